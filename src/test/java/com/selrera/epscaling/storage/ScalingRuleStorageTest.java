/*
 * Checks that the scaling rule round-trips through the world's data folder, and that a partial
 * file loads with defaults filling the gaps.
 */
package com.selrera.epscaling.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selrera.epscaling.math.ReferenceMode;
import com.selrera.epscaling.math.ScalingRule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScalingRuleStorageTest {
    @TempDir
    Path world;

    @Test
    void everyFieldSurvivesSaveAndLoad() {
        MinecraftServer server = new MinecraftServer(world);
        // Every field is set away from the defaults, so each must be written and read back.
        ScalingRule rule = new ScalingRule(true, ReferenceMode.SOFTER_OF_MEDIAN_AND_SCHEDULED, 2.5, 1.5, 0.25, 30,
                2_000.0, 50.0, 1_700_000_000_000L, 400);
        ScalingRuleStorage.get(server).setRule(rule);
        server.saveEverything();
        assertEquals(rule, ScalingRuleStorage.get(new MinecraftServer(world)).rule());
    }

    @Test
    void loadFillsMissingKeysWithDefaultsAndAnUnknownModeWithTheDefaultMode() throws IOException {
        Files.createDirectories(world.resolve("data"));
        // Each line is key=type:value. The unknown mode FASTEST must fall back to the default
        // mode, and omitted keys take default values.
        Files.writeString(world.resolve("data/selrera_ep_scaling_scaling_rule.dat"),
                "enabled=B:true\nreferenceMode=S:FASTEST\nharshness=D:2.5\n");
        ScalingRule rule = ScalingRuleStorage.get(new MinecraftServer(world)).rule();
        ScalingRule defaults = ScalingRule.defaults(0L);
        assertTrue(rule.enabled());
        assertEquals(2.5, rule.harshness());
        assertEquals(defaults.referenceMode(), rule.referenceMode());
        // The start time is copied from the loaded rule, because that missing key need not equal
        // the 0 given to defaults here.
        assertEquals(defaults.withEnabled(true).withHarshness(2.5).withScheduledStartEpochMillis(rule.scheduledStartEpochMillis()), rule);
    }
}
