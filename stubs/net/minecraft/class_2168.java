package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's command source: a player, or the console (permission level 4) when null. */
public class class_2168 {
	private final MinecraftServer server;
	private final class_3222 player;

	public class_2168(MinecraftServer server, class_3222 player) {
		this.server = server;
		this.player = player;
	}

	public class_3222 method_44023() {
		return player;
	}

	public MinecraftServer method_9211() {
		return server;
	}

	public boolean method_9259(int level) {
		return (player == null ? 4 : player.permissionLevel) >= level;
	}

	public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
		method_9213(feedback.get());
	}

	/** A player gets the message as a chat line, the console as a plain line. */
	public void method_9213(class_2561 message) {
		if (player != null) player.method_43496(message);
		else System.out.println(message.getString());
	}
}
