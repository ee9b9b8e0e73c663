// Stand-in for the Tensura mod (a host program here): the existence data attached to each player,
// kept by the player's id so that it outlives respawns as Tensura's does.
package io.github.manasmods.tensura.storage;

import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class TensuraStorages {
    private static final Map<UUID, IExistence> EXISTENCES = new HashMap<>();

    private TensuraStorages() {
    }

    public static IExistence getExistenceFrom(Player player) {
        return EXISTENCES.get(player.getUUID());
    }

    public static void setExistence(Player player, IExistence existence) {
        EXISTENCES.put(player.getUUID(), existence);
    }
}
