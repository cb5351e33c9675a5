package net.minecraft;

/** Stand-in for Minecraft's client options: the player's language. */
public record class_8791(String comp_1951) {
}
