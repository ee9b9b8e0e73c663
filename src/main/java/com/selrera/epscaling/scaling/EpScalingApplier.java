/*
 * Computes a gain-reduction factor for each player from their max EP and a reference EP, and
 * either applies it as a temporary modifier on the magicule and aura gain attributes or removes
 * it. Public entry points load the rule from the server's saved data and resolve the reference EP
 * from the current wall-clock time. They then hand both to private overloads that do the work. The
 * batch refresh resolves the reference once and reuses it for every player. Scaling is cleared
 * whenever the rule is disabled, the player has no server, either EP is unknown, or the factor
 * reaches 1.
 */
package com.selrera.epscaling.scaling;

import com.selrera.epscaling.math.ActiveMedianEpProvider;
import com.selrera.epscaling.math.EpScalingFormula;
import com.selrera.epscaling.math.ReferenceEpResolver;
import com.selrera.epscaling.math.ScalingRule;
import com.selrera.epscaling.math.ScheduledReferenceCalculator;
import com.selrera.epscaling.storage.ScalingRuleStorage;
import com.selrera.epscaling.tensura.TensuraEpBridge;
import com.selrera.epscaling.tensura.TensuraGainMultiplierBridge;

import java.util.OptionalDouble;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class EpScalingApplier {
    private EpScalingApplier() {}

    /**
     * Re-reads the rule and reference EP on every call, so a single login or respawn always sees
     * the latest settings and the current online median.
     */
    public static void applyScaling(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            clearScaling(player);
            return;
        }

        ScalingRule rule = ScalingRuleStorage.get(server).rule();
        OptionalDouble referenceEp = resolveReferenceEp(server, rule, System.currentTimeMillis());
        applyScaling(player, rule, referenceEp);
    }

    public static void clearScaling(ServerPlayer player) {
        TensuraGainMultiplierBridge.clearTemporaryGainScale(player);
    }

    /**
     * Resolving the rule and reference once keeps every player in this pass measured against the
     * same reference. The count covers all players visited, including those whose scaling was
     * cleared.
     */
    public static int refreshAllOnlinePlayers(MinecraftServer server) {
        ScalingRule rule = ScalingRuleStorage.get(server).rule();
        OptionalDouble referenceEp = resolveReferenceEp(server, rule, System.currentTimeMillis());

        int refreshed = 0;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            applyScaling(player, rule, referenceEp);
            refreshed++;
        }
        return refreshed;
    }

    public static int clearAllOnlinePlayers(MinecraftServer server) {
        int cleared = 0;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            clearScaling(player);
            cleared++;
        }
        return cleared;
    }

    public static boolean isScalingApplied(ServerPlayer player) {
        return TensuraGainMultiplierBridge.hasTemporaryGainScale(player);
    }

    /**
     * Reads back whatever modifier is currently on the player rather than recomputing it, so it
     * can lag behind calculateScale until the next refresh.
     */
    public static OptionalDouble getCurrentAppliedScale(ServerPlayer player) {
        return TensuraGainMultiplierBridge.getCurrentAppliedScale(player);
    }

    /**
     * Computes the factor without touching any attributes.
     */
    public static OptionalDouble calculateScale(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return OptionalDouble.empty();
        }
        ScalingRule rule = ScalingRuleStorage.get(server).rule();
        OptionalDouble referenceEp = resolveReferenceEp(server, rule, System.currentTimeMillis());
        return calculateScale(player, rule, referenceEp);
    }

    /**
     * Both the scheduled value and the online median are always computed, and the rule's reference
     * mode then decides how they combine. Callers pass the time explicitly so that one instant is
     * used throughout.
     */
    public static OptionalDouble resolveReferenceEp(MinecraftServer server, ScalingRule rule, long nowEpochMillis) {
        OptionalDouble scheduled = ScheduledReferenceCalculator.calculate(rule, nowEpochMillis);
        OptionalDouble median = ActiveMedianEpProvider.calculateOnlineMedian(server);
        return ReferenceEpResolver.resolve(rule.referenceMode(), median, scheduled);
    }

    private static void applyScaling(ServerPlayer player, ScalingRule rule, OptionalDouble referenceEp) {
        if (!rule.enabled()) {
            clearScaling(player);
            return;
        }

        OptionalDouble scale = calculateScale(player, rule, referenceEp);
        if (scale.isEmpty()) {
            clearScaling(player);
            return;
        }

        // Math.min and Math.max pass NaN through, so the isFinite check still catches it after
        // clamping. A factor of exactly 1 means no reduction, so the modifier is removed instead
        // of being kept with an amount of zero.
        double clampedScale = Math.max(0.0, Math.min(1.0, scale.getAsDouble()));
        if (!Double.isFinite(clampedScale) || clampedScale >= 1.0) {
            clearScaling(player);
            return;
        }
        TensuraGainMultiplierBridge.applyTemporaryGainScale(player, clampedScale);
    }

    private static OptionalDouble calculateScale(ServerPlayer player, ScalingRule rule, OptionalDouble referenceEp) {
        // Scaling is based on the player's maximum EP, not their current EP.
        OptionalDouble playerEp = TensuraEpBridge.getPlayerMaxEp(player);
        if (playerEp.isEmpty() || referenceEp.isEmpty()) {
            return OptionalDouble.empty();
        }

        double scale = EpScalingFormula.multiplier(playerEp.getAsDouble(), referenceEp.getAsDouble(), rule);
        // A non-finite result from the formula becomes empty, which makes applyScaling clear the
        // modifier. A finite result is clamped to [0, 1], so for example 1.7 becomes 1.0 and -0.2
        // becomes 0.0.
        return Double.isFinite(scale) ? OptionalDouble.of(Math.max(0.0, Math.min(1.0, scale))) : OptionalDouble.empty();
    }
}
