// Stand-in for Minecraft (the host program): access to the registries while loading and saving data.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
