/*
 * Checks that the settings screen refuses each bad field value before anything is sent, by typing
 * the value, pressing Save and reading the screen's status line.
 */
package com.selrera.epscaling.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selrera.epscaling.Hosts;

import examplehost.ExampleHost;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MathSettingsScreenTest {
    @Test
    void saveRefusesInvalidFieldsOnTheClient(@TempDir Path world) {
        ExampleHost host = Hosts.start(world, "Steve=12000");
        Hosts.run(host, "/epscaling math");
        // Each row gives a scroll amount, a field label, a bad value, a good value typed back
        // afterwards so the next row starts valid, and the expected message. 99999 days passes the
        // screen's own check and is refused by the rule.
        String[][] cases = {
            {"0", "Harshness", "NaN", "1.5", "Harshness must be a number >= 0"},
            {"0", "Exponent", "0", "1", "Exponent must be a number > 0"},
            {"0", "Grace zone", "-1", "0", "Grace zone must be a number >= 0"},
            {"0", "Scheduled start EP", "0", "1000", "Scheduled start EP must be > 0"},
            {"-10", "Growth per day", "-5", "100", "Growth per day must be a number >= 0"},
            {"0", "Active window days", "1.5", "14", "Active window days must be a whole number >= 0"},
            {"0", "Active window days", "99999", "14", "activePlayerWindowDays cannot be negative"},
            {"0", "Refresh interval ticks", "10", "200", "Refresh interval must be at least 20 ticks"},
        };
        for (String[] check : cases) {
            String screen = Hosts.run(host, "scroll " + check[0], "type " + check[1] + " " + check[2], "click Save", "screen",
                    "type " + check[1] + " " + check[3]);
            assertTrue(screen.contains("[screen] " + check[4]), screen);
        }
    }
}
