/*
 * Drives each feature end to end through the example host, typing commands, joins, screen clicks
 * and ticks as a player, the console or the host would, then checks the printed text and each
 * player's MAGICULE_GAIN attribute. Every test gets a fresh world folder. Most tests compare the
 * gain, which sits at 100 when unscaled, against the divisor that the expected reference gives.
 * Tests that touch NeoForge.EVENT_BUS, FMLEnvironment.dist or Minecraft.getInstance().screen
 * change static state that later tests share.
 */
package com.selrera.epscaling;

import static com.selrera.epscaling.Hosts.run;
import static com.selrera.epscaling.Hosts.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.selrera.epscaling.client.MathSettingsScreen;
import com.selrera.epscaling.network.OpenMathScreenPayload;
import com.selrera.epscaling.network.SaveMathSettingsPayload;
import com.selrera.epscaling.network.SelreraNetworking;

import examplehost.ExampleHost;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test per job of the mod, driven through the example host as a player would.
 */
class JobsTest {
    /**
     * Growth 0 pins the scheduled reference at its start value, 1000 by default, so expected
     * numbers do not drift with the wall clock.
     */
    private static final String FIXED_SCHEDULE = "/epscaling set scheduledGrowthPerDay 0";

    @TempDir
    Path world;

    /**
     * Reads the final attribute value after modifiers; 100 means no scaling is applied.
     */
    private static double magiculeGain(ExampleHost host, String name) {
        return host.player(name).getAttribute(TensuraAttributes.MAGICULE_GAIN).getValue();
    }

    @Test
    void loadRegistersPayloadsCommandsAndGameListeners() throws Exception {
        // A fresh game bus keeps listeners registered by earlier tests from also answering the
        // command event.
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        IEventBus modBus = BusBuilder.builder().build();
        new SelreraEpScaling(modBus);
        // Set before the payload event is posted so registration takes the client path that the
        // clientbound lookup below relies on.
        FMLEnvironment.dist = Dist.CLIENT;
        PayloadRegistrar registrar = new PayloadRegistrar();
        modBus.post(new RegisterPayloadHandlersEvent(registrar));
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));

        assertNotNull(registrar.serverbound(SaveMathSettingsPayload.TYPE.id()));
        assertNotNull(registrar.clientbound(OpenMathScreenPayload.TYPE.id()));
        // Completing an empty line must offer exactly one root literal.
        assertEquals(List.of("epscaling"), dispatcher.getCompletionSuggestions("", new MinecraftServer(world).createCommandSourceStack()));
    }

    @Test
    void helpIsShownToOperatorsOnly() {
        // Steve is expected to pass the permission check and Alex not, so the root node stays
        // hidden from Alex as an unknown command.
        ExampleHost host = start(world, "Steve=12000", "Alex=3000");
        String help = run(host, "/epscaling", "as Alex /epscaling");
        assertTrue(help.contains("[Steve] /epscaling refresh: refresh online players now"), help);
        assertTrue(help.contains("[Alex] Unknown command: epscaling"), help);
    }

    @Test
    void statusReportsVersionReferencesAndRule() {
        // Notch has no EP data and is left out, so the median of 12000 and 3000 is 7500; the rule
        // starts disabled in stricter mode.
        String status = run(start(world, "Steve=12000", "Alex=3000", "Notch"), "console epscaling status");
        assertTrue(status.contains("[console] Selrera EP Scaling 1.0.0"), status);
        assertTrue(status.contains("Tensura loaded: true"), status);
        assertTrue(status.contains("Active median max EP: 7500"), status);
        assertTrue(status.contains("Reference mode: STRICTER_OF_MEDIAN_AND_SCHEDULED"), status);
        assertTrue(status.contains("EP scaling enabled: false"), status);
    }

    @Test
    void enableScalesPlayersAboveTheReference() {
        ExampleHost host = start(world, "Steve=12000", "Alex=1000");
        // The median is 6500 and the pinned schedule is 1000, and the stricter mode takes 1000.
        // Steve at 12 times the reference expects a divisor of 1 + 1.5 × (12 − 1) = 17.5, while
        // Alex at the reference stays at 100.
        String output = run(host, FIXED_SCHEDULE, "/epscaling enable");
        assertTrue(output.contains("[Steve] EP scaling enabled. Refreshed 2 player(s)."), output);
        assertEquals(100.0 / 17.5, magiculeGain(host, "Steve"), 1e-9);
        assertEquals(100.0, magiculeGain(host, "Alex"), 1e-9);
    }

    @Test
    void disableClearsTheModifiers() {
        ExampleHost host = start(world, "Steve=12000", "Alex=1000");
        String output = run(host, "/epscaling enable", "/epscaling disable", "/epscaling status");
        assertTrue(output.contains("Cleared Selrera modifiers from 2 player(s)."), output);
        assertTrue(output.contains("EP scaling enabled: false"), output);
        assertEquals(100.0, magiculeGain(host, "Steve"), 1e-9);
    }

    @Test
    void refreshRescalesEveryOnlinePlayer() {
        ExampleHost host = start(world, "Steve=12000", "Alex=3000");
        // Median-only mode keeps the schedule out of the result while a median exists.
        run(host, "/epscaling set mode MEDIAN_ONLY", "/epscaling enable");
        double beforeJoin = magiculeGain(host, "Steve");
        // A join alone must not rescale players already online.
        run(host, "join Bob=1000");
        assertEquals(beforeJoin, magiculeGain(host, "Steve"), 1e-9);
        String output = run(host, "/epscaling refresh");
        assertTrue(output.contains("Refreshed EP scaling for 3 player(s)."), output);
        // With Bob the median of 12000, 3000 and 1000 is 3000, so Steve is 4 times it and expects
        // 1 + 1.5 × 3 = 5.5.
        assertEquals(100.0 / 5.5, magiculeGain(host, "Steve"), 1e-9);
    }

    @Test
    void setValidatesEachValueAndOffersModes() {
        ExampleHost host = start(world, "Steve=12000");
        // The command checks each value itself. However, 1e16 passes that check and is refused by
        // the rule instead, and the lowercase mode is accepted and stored in upper case.
        String output = run(host,
                "/epscaling set harshness -1", "/epscaling set exponent 0", "/epscaling set grace -0.5",
                "/epscaling set mode FASTEST", "/epscaling set scheduledStartEp 0",
                "/epscaling set scheduledGrowthPerDay -1", "/epscaling set harshness 1e16",
                "/epscaling set exponent many", "/epscaling set mode softer_of_median_and_scheduled",
                "suggest /epscaling set mode ");
        assertTrue(output.contains("Harshness must be >= 0."), output);
        assertTrue(output.contains("Exponent must be > 0."), output);
        assertTrue(output.contains("Grace must be >= 0."), output);
        assertTrue(output.contains("Mode must be one of: MEDIAN_ONLY, SCHEDULED_ONLY"), output);
        assertTrue(output.contains("Scheduled start EP must be > 0."), output);
        assertTrue(output.contains("Scheduled growth per day must be >= 0."), output);
        assertTrue(output.contains("[Steve] harshness cannot be negative"), output);
        assertTrue(output.contains("Invalid double 'many'"), output);
        assertTrue(output.contains("Reference mode set to SOFTER_OF_MEDIAN_AND_SCHEDULED. Refreshed 1 player(s)."), output);
        assertTrue(output.contains("[suggest] MEDIAN_ONLY, SCHEDULED_ONLY, STRICTER_OF_MEDIAN_AND_SCHEDULED, SOFTER_OF_MEDIAN_AND_SCHEDULED"), output);
    }

    @Test
    void debugEpShowsStoredAndMaxEpOrUnavailable() {
        String output = run(start(world, "Steve=12000", "Notch"), "/epscaling debug ep", "/epscaling debug ep Notch");
        assertTrue(output.contains("[Steve] Current stored EP: 12000"), output);
        assertTrue(output.contains("[Steve] Max EP: 12000"), output);
        assertTrue(output.contains("[Steve] Tensura EP data is unavailable for Notch"), output);
    }

    @Test
    void debugExistenceShowsEnergiesAndGainMultipliers() {
        String output = run(start(world, "Steve=12000", "Notch"), "/epscaling debug existence", "/epscaling debug existence Notch");
        assertTrue(output.contains("[Steve] MP / magicule: 6000"), output);
        assertTrue(output.contains("[Steve] Max AP / aura: 6000"), output);
        assertTrue(output.contains("[Steve] MP gain multiplier: 1"), output);
        assertTrue(output.contains("Tensura existence data is unavailable for Notch"), output);
    }

    @Test
    void debugScaleShowsCalculatedAndAppliedScale() {
        ExampleHost host = start(world, "Steve=12000", "Alex=1000");
        String before = run(host, FIXED_SCHEDULE, "/epscaling debug scale Steve");
        // This is 1/17.5 from the enable case, shown to three places; nothing has been applied
        // yet, so the applied scale is unknown.
        assertTrue(before.contains("Current calculated Selrera scale: 0.057 (5.714%)"), before);
        assertTrue(before.contains("Current applied Selrera scale: unknown"), before);
        String after = run(host, "/epscaling enable", "/epscaling debug scale");
        assertTrue(after.contains("Current applied Selrera scale: 0.057 (5.714%)"), after);
        // The raw value is the base gain of 100 times that scale.
        assertTrue(after.contains("Raw MAGICULE_GAIN value: 5.714"), after);
        assertTrue(after.contains("Selrera modifiers present: true"), after);
    }

    @Test
    void mathOpensTheScreenForPlayersOnly() {
        ExampleHost host = start(world, "Steve=12000");
        // The console is refused first, then Steve's run leaves the settings screen open on the
        // client.
        String output = run(host, "console epscaling math", "/epscaling math");
        assertTrue(output.contains("[console] This command must be run by a player."), output);
        assertInstanceOf(MathSettingsScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void mathScreenSavesThroughTheServer() {
        ExampleHost host = start(world, "Steve=12000", "Alex=1000");
        // Typed fields only change the screen, and Save sends them to the server. Harshness 3 at
        // twelve times the 1000 reference expects 1 + 3 × 11 = 34.
        String screen = run(host, FIXED_SCHEDULE, "/epscaling math", "type Harshness 3", "click Enabled: false", "click Save", "screen");
        assertTrue(screen.contains("[screen] Saved Selrera math settings. Refreshed 2 player(s)."), screen);
        assertTrue(screen.contains("Harshness  <3.000>"), screen);
        assertEquals(100.0 / 34.0, magiculeGain(host, "Steve"), 1e-9);
    }

    @Test
    void mathScreenScrollsResetsRefreshesAndCancels() {
        ExampleHost host = start(world, "Steve=12000");
        // Reset Defaults only refills the fields locally, so the typed 400 reverts to the default
        // 200 without saving.
        String output = run(host, "/epscaling math", "scroll -20", "type Refresh interval ticks 400", "click Reset Defaults", "screen");
        assertTrue(output.contains("Defaults loaded locally. Press Save to apply."), output);
        assertTrue(output.contains("Refresh interval ticks  <200>"), output);
        output = run(host, "scroll -40", "screen");
        // The preview row for ten times the reference shows 1/(1 + 1.5 × 9) = 1/14.5, about 6.9%.
        assertTrue(output.contains("[screen] 900% ahead  6.9%"), output);
        assertTrue(output.contains("[screen] Your max EP:  12000"), output);
        MathSettingsScreen first = (MathSettingsScreen) Minecraft.getInstance().screen;
        run(host, "click Refresh Preview");
        assertInstanceOf(MathSettingsScreen.class, Minecraft.getInstance().screen);
        // Refresh Preview must open a new screen instance rather than reuse the current one.
        assertTrue(first != Minecraft.getInstance().screen);
        run(host, "click Cancel");
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void scalingFollowsLoginRespawnDimensionLogoutAndTicks() {
        ExampleHost host = start(world, "Steve=12000", "Alex=12000");
        // Steve and Alex set a 12000 median, and Carl and Dana join at 1000 while the earlier
        // players keep their gain.
        run(host, "/epscaling set mode MEDIAN_ONLY", "/epscaling enable", "join Carl=1000", "join Dana=1000");
        assertEquals(100.0, magiculeGain(host, "Steve"), 1e-9);
        assertTrue(magiculeGain(host, "Carl") == 100.0 && magiculeGain(host, "Dana") == 100.0);
        // Eve makes five online players with a median of 1000, and the dimension change and the
        // respawn each rescale that player to 1 + 1.5 × 11 = 17.5.
        run(host, "join Eve=1000", "dimension Steve", "respawn Alex");
        assertEquals(100.0 / 17.5, magiculeGain(host, "Steve"), 1e-9);
        assertEquals(100.0 / 17.5, magiculeGain(host, "Alex"), 1e-9);
        var steve = host.player("Steve");
        // The player is kept from before leaving so the gain can still be read once Steve is gone;
        // logout is expected to remove the modifier.
        run(host, "leave Steve");
        assertEquals(100.0, steve.getAttribute(TensuraAttributes.MAGICULE_GAIN).getValue(), 1e-9);
        // Further joins leave Alex's value alone until the periodic refresh.
        run(host, "join Finn=12000", "join Gus=12000");
        assertEquals(100.0 / 17.5, magiculeGain(host, "Alex"), 1e-9);
        // 200 ticks matches the default refresh interval. Online EP is now 1000 three times and
        // 12000 three times, so the median is 6500 and Alex's excess is 5500/6500.
        run(host, "tick 200");
        assertEquals(100.0 / (1.0 + 1.5 * 5500.0 / 6500.0), magiculeGain(host, "Alex"), 1e-9);
    }

    @Test
    void ruleIsSavedWithTheWorld() {
        ExampleHost host = start(world, "Steve=12000");
        // Stopping is expected to save the world, so a new host on the same folder must load the
        // rule back.
        run(host, "/epscaling set harshness 2.5", "/epscaling enable");
        host.stop();
        String status = run(start(world, "Steve=12000"), "/epscaling status");
        assertTrue(status.contains("Harshness: 2.500"), status);
        assertTrue(status.contains("EP scaling enabled: true"), status);
    }

    @Test
    void bridgeSetsAndAddsEpOnlyWithExistenceData() {
        ExampleHost host = start(world, "Steve=12000", "Notch");
        // Set then add gives 500 + 250 = 750, while Notch has no existence data to change; ep hook
        // prints the hooked method's name.
        String output = run(host, "ep Steve set 500", "ep Steve add 250", "ep Notch add 5", "ep hook", "/epscaling debug ep");
        assertTrue(output.contains("[host] EP of Steve is now 750"), output);
        assertTrue(output.contains("[host] Tensura existence data is unavailable"), output);
        assertTrue(output.contains("DeathHandler#gainEPEntity"), output);
        assertTrue(output.contains("[Steve] Current stored EP: 750"), output);
    }

    @Test
    void dedicatedServerRegistersServerOnlyHandlersThatStillServeClients() {
        // A dedicated-server host still opens the screen and saves through it.
        ExampleHost host = new ExampleHost(world, Dist.DEDICATED_SERVER, List.of("Steve=12000"));
        String output = run(host, "/epscaling math", "type Grace zone 0.5", "click Save", "screen");
        assertTrue(output.contains("[screen] Saved Selrera math settings. Refreshed 1 player(s)."), output);
        assertTrue(run(host, "/epscaling status").contains("Grace zone: 0.500"));

        // Registering again under DEDICATED_SERVER and routing packets through that registrar is
        // expected to leave no client handler for the open-screen payload, so openMathScreen must
        // keep the screen closed after Cancel.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        PayloadRegistrar serverOnly = new PayloadRegistrar();
        SelreraNetworking.register(new RegisterPayloadHandlersEvent(serverOnly));
        PacketDistributor.connect(serverOnly, serverOnly, () -> host.player("Steve"));
        run(host, "click Cancel");
        SelreraNetworking.openMathScreen(host.player("Steve"));
        assertNull(Minecraft.getInstance().screen);
    }
}
