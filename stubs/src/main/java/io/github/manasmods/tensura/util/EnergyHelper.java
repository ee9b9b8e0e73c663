// Stand-in for the Tensura mod (a host program here): a player's maximum energies; max EP is max
// magicule plus max aura. Throws when the player has no existence data.
package io.github.manasmods.tensura.util;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.entity.player.Player;

public final class EnergyHelper {
    private EnergyHelper() {
    }

    public static double getMaxEP(Player player) {
        return getMaxMagicule(player) + getMaxAura(player);
    }

    public static double getMaxMagicule(Player player) {
        return existence(player).getMaxMagicule();
    }

    public static double getMaxAura(Player player) {
        return existence(player).getMaxAura();
    }

    private static IExistence existence(Player player) {
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        if (existence == null) {
            throw new IllegalStateException(player.getGameProfile().getName() + " has no existence data");
        }
        return existence;
    }
}
