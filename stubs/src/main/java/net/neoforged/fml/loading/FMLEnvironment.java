// Stand-in for NeoForge's mod loader FML (the host program): the side the game was launched as,
// set by whoever launches it (here the example host).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Not final and CLIENT by default here; FML's is final, set by its loader.
     */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
