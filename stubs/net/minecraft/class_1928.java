package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's game rules: a boolean rule by name; setting it prints its name and value. */
public class class_1928 {
	public static final String field_20638 = "doImmediateRespawn";

	public class_4310 method_20746(String key) {
		return new class_4310(key);
	}

	public record class_4310(String name) {
		public void method_20758(boolean value, MinecraftServer server) {
			System.out.println("Game rule " + name + " is now set to: " + value);
		}
	}
}
