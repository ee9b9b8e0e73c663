/*
 * Registers the mod's four custom payloads and runs the server side of the math settings exchange.
 * Each client request is moved onto the main server thread and checked for a server player with
 * permission level 4. It is then answered with an open-screen payload or a saved-settings reply.
 * Both kinds of reply carry a preview built from the stored rule, the current time, the online
 * median EP and the player's own EP.
 */
package com.selrera.epscaling.network;

import com.selrera.epscaling.client.SelreraClientNetworking;
import com.selrera.epscaling.math.ActiveMedianEpProvider;
import com.selrera.epscaling.math.EpScalingFormula;
import com.selrera.epscaling.math.ReferenceEpResolver;
import com.selrera.epscaling.math.ScalingRule;
import com.selrera.epscaling.math.ScheduledReferenceCalculator;
import com.selrera.epscaling.scaling.EpScalingApplier;
import com.selrera.epscaling.storage.ScalingRuleStorage;
import com.selrera.epscaling.tensura.TensuraEpBridge;

import java.util.OptionalDouble;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class SelreraNetworking {
    private SelreraNetworking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload is registered under version "1", so a change to any payload's wire format
        // calls for changing this string.
        PayloadRegistrar registrar = event.registrar("1");

        // On a physical client, the client-side class registers the client-bound payloads with
        // real handlers. A dedicated server still registers them, with no-op handlers, so that it
        // knows their types and codecs when sending.
        if (FMLEnvironment.dist.isClient()) {
            SelreraClientNetworking.registerPayloads(registrar);
        } else {
            registrar.playToClient(
                    OpenMathScreenPayload.TYPE,
                    OpenMathScreenPayload.STREAM_CODEC,
                    SelreraNetworking::ignoreClientPayload
            );
            registrar.playToClient(
                    MathSettingsSavedPayload.TYPE,
                    MathSettingsSavedPayload.STREAM_CODEC,
                    SelreraNetworking::ignoreClientPayload
            );
        }

        registrar.playToServer(
                SaveMathSettingsPayload.TYPE,
                SaveMathSettingsPayload.STREAM_CODEC,
                SelreraNetworking::handleSaveMathSettings
        );
        registrar.playToServer(
                RequestMathScreenPayload.TYPE,
                RequestMathScreenPayload.STREAM_CODEC,
                SelreraNetworking::handleRequestMathScreen
        );
    }

    public static void openMathScreen(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, buildOpenPayload(player));
    }

    private static void handleSaveMathSettings(SaveMathSettingsPayload payload, IPayloadContext context) {
        // Saving touches world storage and online players, so the work is queued onto the main
        // thread. If anything thrown escapes the queued work, the exceptionally branch replies
        // with a generic failure.
        context.enqueueWork(() -> saveMathSettings(payload, context))
                .exceptionally(exception -> {
                    context.reply(MathSettingsSavedPayload.failure("Failed to save Selrera math settings."));
                    return null;
                });
    }

    private static void saveMathSettings(SaveMathSettingsPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            context.reply(MathSettingsSavedPayload.failure("Math settings can only be saved by a server player."));
            return;
        }

        // Permission level 4 is the highest operator level, so only full operators pass this
        // check.
        if (!player.createCommandSourceStack().hasPermission(4)) {
            context.reply(MathSettingsSavedPayload.failure("You do not have permission to edit Selrera EP Scaling."));
            return;
        }

        ScalingRule newRule;
        try {
            // An IllegalArgumentException from conversion becomes "Invalid settings: " plus its
            // message, and nothing is stored.
            newRule = payload.rule().toRule();
        } catch (IllegalArgumentException exception) {
            context.reply(MathSettingsSavedPayload.failure("Invalid settings: " + exception.getMessage()));
            return;
        }

        MinecraftServer server = player.getServer();
        ScalingRuleStorage storage = ScalingRuleStorage.get(server);
        // The rule is stored before refreshing so the refresh sees it. The returned count feeds
        // the reply text, as in "Refreshed 3 player(s).", and the reply's rule is then read back
        // from storage.
        storage.setRule(newRule);
        int refreshed = EpScalingApplier.refreshAllOnlinePlayers(server);
        ScalingRule savedRule = storage.rule();

        context.reply(MathSettingsSavedPayload.success(
                "Saved Selrera math settings. Refreshed " + refreshed + " player(s).",
                ScalingRuleData.fromRule(savedRule),
                buildPreviewData(server, player, savedRule)
        ));
    }

    private static void handleRequestMathScreen(RequestMathScreenPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> requestMathScreen(context))
                .exceptionally(exception -> {
                    context.reply(MathSettingsSavedPayload.failure("Failed to refresh Selrera math settings."));
                    return null;
                });
    }

    private static void requestMathScreen(IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            context.reply(MathSettingsSavedPayload.failure("Math settings can only be opened by a server player."));
            return;
        }

        if (!player.createCommandSourceStack().hasPermission(4)) {
            context.reply(MathSettingsSavedPayload.failure("You do not have permission to open Selrera EP Scaling settings."));
            return;
        }

        context.reply(buildOpenPayload(player));
    }

    private static OpenMathScreenPayload buildOpenPayload(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        ScalingRule rule = ScalingRuleStorage.get(server).rule();

        return new OpenMathScreenPayload(
                ScalingRuleData.fromRule(rule),
                buildPreviewData(server, player, rule)
        );
    }

    private static MathPreviewData buildPreviewData(
            MinecraftServer server,
            ServerPlayer player,
            ScalingRule rule
    ) {
        // The scheduled reference comes from the rule and the current wall-clock millis, and the
        // median covers only online players. The rule's mode picks which of the two becomes the
        // used reference.
        long now = System.currentTimeMillis();
        OptionalDouble scheduled = ScheduledReferenceCalculator.calculate(rule, now);
        OptionalDouble median = ActiveMedianEpProvider.calculateOnlineMedian(server);
        OptionalDouble usedReference = ReferenceEpResolver.resolve(rule.referenceMode(), median, scheduled);
        OptionalDouble playerEp = TensuraEpBridge.getPlayerMaxEp(player);

        OptionalDouble scale = calculateScale(playerEp, usedReference, rule);
        return new MathPreviewData(
                scheduled,
                median,
                usedReference,
                playerEp,
                scale,
                ModList.get().isLoaded("tensura"),
                rule.enabled()
        );
    }

    /**
     * Returns empty when either input is missing or when the formula gives NaN or infinity.
     * Otherwise it clamps into 0 to 1, so 1.3 becomes 1.0, -0.2 becomes 0.0 and 0.45 stays 0.45.
     */
    private static OptionalDouble calculateScale(
            OptionalDouble playerEp,
            OptionalDouble referenceEp,
            ScalingRule rule
    ) {
        if (playerEp.isEmpty() || referenceEp.isEmpty()) {
            return OptionalDouble.empty();
        }

        double scale = EpScalingFormula.multiplier(playerEp.getAsDouble(), referenceEp.getAsDouble(), rule);
        if (!Double.isFinite(scale)) {
            return OptionalDouble.empty();
        }

        return OptionalDouble.of(Math.max(0.0D, Math.min(1.0D, scale)));
    }

    /**
     * These no-op methods let the dedicated server register the client-bound payloads.
     */
    private static void ignoreClientPayload(OpenMathScreenPayload payload, IPayloadContext context) {
    }

    private static void ignoreClientPayload(MathSettingsSavedPayload payload, IPayloadContext context) {
    }
}
