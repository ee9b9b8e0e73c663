// Stand-in for Mojang's Brigadier library: a command that cannot be parsed or run as typed.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
