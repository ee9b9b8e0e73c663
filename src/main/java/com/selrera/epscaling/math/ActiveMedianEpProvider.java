/*
 * Gathers the MAX EP of each online player for whom the bridge yields a value and returns their
 * median, or an empty result when no player has one. Players without a value are skipped rather
 * than counted as zero, so they do not pull the median down.
 */
package com.selrera.epscaling.math;

import com.selrera.epscaling.tensura.TensuraEpBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalDouble;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Computes the server-side median MAX EP reference from currently online players.
 */
public final class ActiveMedianEpProvider {

    private ActiveMedianEpProvider() {
    }

    public static OptionalDouble calculateOnlineMedian(MinecraftServer server) {
        List<Double> values = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            TensuraEpBridge.getPlayerMaxEp(player).ifPresent(values::add);
        }

        if (values.isEmpty()) {
            return OptionalDouble.empty();
        }

        // Sorting is needed for the index picks below; for four values 100, 200, 300 and 400,
        // middle is 2 and the result is (200 + 300) / 2 = 250.
        Collections.sort(values);
        int middle = values.size() / 2;

        if ((values.size() & 1) == 1) {
            return OptionalDouble.of(values.get(middle));
        }

        double lower = values.get(middle - 1);
        double upper = values.get(middle);
        return OptionalDouble.of((lower + upper) / 2.0);
    }
}
