// Stand-in for NeoForge (the host program): the game event bus, a real net.neoforged bus. It is not
// final here so that the example host can start a fresh game, with a fresh bus, more than once per JVM.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}
