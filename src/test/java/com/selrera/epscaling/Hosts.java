/*
 * Test helper around the example host: start opens a client-side host on a world folder with the
 * given players, and run feeds typed lines to it in order. capture sends System.out to an
 * in-memory UTF-8 stream while an action runs and returns what was printed, which is the text
 * tests search.
 */
package com.selrera.epscaling;

import examplehost.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.api.distmarker.Dist;

/**
 * Starts the example host and runs typed lines on it, returning what it printed.
 */
public final class Hosts {
    private Hosts() {
    }

    public static ExampleHost start(Path world, String... players) {
        return new ExampleHost(world, Dist.CLIENT, List.of(players));
    }

    public static String run(ExampleHost host, String... lines) {
        return capture(() -> {
            for (String line : lines) {
                host.handle(line);
            }
        });
    }

    public static String capture(Runnable action) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored in finally so a throwing action still gives the console back.
            System.setOut(console);
        }
        return output.toString(StandardCharsets.UTF_8);
    }
}
