// Stand-in for Mojang's Brigadier library (not served by any registry here): a command's action.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S> {
    /**
     * Brigadier's Command also declares SINGLE_SUCCESS, which this stub lacks.
     */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
