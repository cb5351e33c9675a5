package net.minecraft;

/** Stand-in for Minecraft's title times packet, in ticks. */
public record class_5905(int fadeIn, int stay, int fadeOut) {
}
