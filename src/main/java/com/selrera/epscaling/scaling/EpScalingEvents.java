/*
 * Hooks server and player events so the scaling applied by EpScalingApplier stays current. A
 * countdown on each post-tick refreshes all online players once per configured interval. Login,
 * respawn and dimension change re-apply scaling to one player, and logout clears it.
 */
package com.selrera.epscaling.scaling;

import com.selrera.epscaling.math.ScalingRule;
import com.selrera.epscaling.storage.ScalingRuleStorage;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class EpScalingEvents {
    /**
     * This counter is shared static state that persists across ticks. Until the first refresh it
     * counts down from the default interval rather than the stored one.
     */
    private static int ticksUntilRefresh = ScalingRule.DEFAULT_REFRESH_INTERVAL_TICKS;

    private EpScalingEvents() {}

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // With nobody online the countdown does not advance, so the first refresh after players
        // join is still a full interval away.
        if (server.getPlayerList().getPlayerCount() == 0) {
            return;
        }

        ticksUntilRefresh--;
        if (ticksUntilRefresh > 0) {
            return;
        }

        ScalingRule rule = ScalingRuleStorage.get(server).rule();
        // The interval is read again at each refresh, so a changed setting takes effect from the
        // next cycle. The floor of 1 makes a zero or negative interval refresh every tick: the
        // counter is set to 1, and the next tick decrements it to 0 and refreshes.
        ticksUntilRefresh = Math.max(1, rule.refreshIntervalTicks());
        EpScalingApplier.refreshAllOnlinePlayers(server);
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            EpScalingApplier.applyScaling(player);
        }
    }

    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            EpScalingApplier.applyScaling(player);
        }
    }

    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            EpScalingApplier.applyScaling(player);
        }
    }

    /**
     * The modifier is removed on logout; the login handler computes it again from current values.
     */
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            EpScalingApplier.clearScaling(player);
        }
    }
}
