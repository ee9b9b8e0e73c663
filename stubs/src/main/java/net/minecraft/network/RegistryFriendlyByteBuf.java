// Stand-in for Minecraft (the host program): the packet buffer used by play-phase payloads.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/**
 * Minecraft's constructor also takes a RegistryAccess; this one has none.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
