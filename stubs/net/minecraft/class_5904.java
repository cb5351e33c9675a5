package net.minecraft;

/** Stand-in for Minecraft's title packet. */
public record class_5904(class_2561 text) {
}
