// Stand-in for NeoForge (the host program): fired on the mod bus so that mods register their payloads
// with one side's network.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    private final PayloadRegistrar registrar;

    public RegisterPayloadHandlersEvent(PayloadRegistrar registrar) {
        this.registrar = registrar;
    }

    public PayloadRegistrar registrar(String version) {
        return registrar;
    }
}
