// Stand-in for Minecraft (the host program): chat text colours.
package net.minecraft;

public enum ChatFormatting {
    AQUA,
    GOLD,
    GREEN,
    RED
}
