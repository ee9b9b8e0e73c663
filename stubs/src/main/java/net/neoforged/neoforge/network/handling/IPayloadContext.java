// Stand-in for NeoForge (the host program): what a payload handler may do: run work on the game
// thread, reply to the sender, and know the player the payload is about.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    CompletableFuture<Void> enqueueWork(Runnable work);

    void reply(CustomPacketPayload payload);

    Player player();
}
