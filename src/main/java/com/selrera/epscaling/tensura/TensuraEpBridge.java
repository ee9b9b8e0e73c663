/*
 * Reads and writes a player's Tensura energy values. Maximum values come from EnergyHelper, and
 * current EP, magicule and aura come from the player's IExistence data. Readers return an empty
 * OptionalDouble when the data is unavailable or a runtime exception is thrown. Writers throw
 * IllegalStateException when the existence data is missing.
 */
package com.selrera.epscaling.tensura;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.server.level.ServerPlayer;

public final class TensuraEpBridge {
    private TensuraEpBridge() {}

    public static OptionalDouble getPlayerEp(ServerPlayer player) {
        // Mapping through a stream turns the Optional<Double> into an OptionalDouble, which is
        // empty when no existence data was found.
        return getExistence(player)
                .map(IExistence::getEP)
                .stream()
                .mapToDouble(Double::doubleValue)
                .findFirst();
    }

    public static OptionalDouble getPlayerMaxEp(ServerPlayer player) {
        return getEnergyValue(() -> EnergyHelper.getMaxEP(player));
    }

    public static OptionalDouble getPlayerMaxMagicule(ServerPlayer player) {
        return getEnergyValue(() -> EnergyHelper.getMaxMagicule(player));
    }

    public static OptionalDouble getPlayerMaxAura(ServerPlayer player) {
        return getEnergyValue(() -> EnergyHelper.getMaxAura(player));
    }

    public static OptionalDouble getPlayerMagicule(ServerPlayer player) {
        return getExistence(player)
                .map(IExistence::getMagicule)
                .stream()
                .mapToDouble(Double::doubleValue)
                .findFirst();
    }

    public static OptionalDouble getPlayerAura(ServerPlayer player) {
        return getExistence(player)
                .map(IExistence::getAura)
                .stream()
                .mapToDouble(Double::doubleValue)
                .findFirst();
    }

    /**
     * The value is set before markDirty is called on the same existence object.
     */
    public static void setPlayerEp(ServerPlayer player, long newEp) {
        IExistence existence = getExistenceOrThrow(player);
        existence.setEP(newEp);
        existence.markDirty();
    }

    /**
     * The sum is computed and stored as a double, and only the returned value is rounded. For
     * example, EP 100.6 plus a delta of 5 stores 105.6 and returns 106.
     */
    public static long addPlayerEp(ServerPlayer player, long delta) {
        IExistence existence = getExistenceOrThrow(player);
        double newEp = existence.getEP() + delta;
        existence.setEP(newEp);
        existence.markDirty();
        return Math.round(newEp);
    }

    /**
     * Returns a fixed descriptive string naming a Tensura method signature; nothing is called or
     * looked up.
     */
    public static String findEpAwardHook() {
        return "io.github.manasmods.tensura.handler.DeathHandler#gainEPEntity(LivingEntity gainer, LivingEntity killed, double amount)";
    }

    /**
     * A null result and a runtime exception from Tensura are both reported as empty.
     */
    private static Optional<IExistence> getExistence(ServerPlayer player) {
        try {
            return Optional.ofNullable(TensuraStorages.getExistenceFrom(player));
        } catch (RuntimeException exception) {
            return Optional.empty();
        }
    }

    /**
     * Lets every max-value getter share one try/catch, so a failing EnergyHelper call yields empty
     * instead of propagating.
     */
    private static OptionalDouble getEnergyValue(EnergyValueReader reader) {
        try {
            return OptionalDouble.of(reader.read());
        } catch (RuntimeException exception) {
            return OptionalDouble.empty();
        }
    }

    private static IExistence getExistenceOrThrow(ServerPlayer player) {
        return getExistence(player).orElseThrow(() -> new IllegalStateException("Tensura existence data is unavailable"));
    }

    @FunctionalInterface
    private interface EnergyValueReader {
        double read();
    }
}
