package net.minecraft;

/** Stand-in for Minecraft's server world: the overworld's time of day. */
public class class_3218 {
	public long timeOfDay;

	public long method_8532() {
		return timeOfDay;
	}
}
