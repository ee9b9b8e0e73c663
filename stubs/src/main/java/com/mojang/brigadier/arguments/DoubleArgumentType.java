// Stand-in for Mojang's Brigadier library: a floating-point argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType {
    private DoubleArgumentType() {
    }

    public static ArgumentType<Double> doubleArg() {
        return word -> {
            try {
                // Double.parseDouble accepts NaN, Infinity and exponents, which Brigadier's reader
                // rejects.
                return Double.parseDouble(word);
            } catch (NumberFormatException exception) {
                throw new CommandSyntaxException("Invalid double '" + word + "'");
            }
        };
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }
}
