package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1309;
import net.minecraft.class_1934;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Stand-in for the dedicated server's start: loads the mods of fabric.mod.json as Fabric Loader does,
 * starts the world folder given (default "world") and runs console lines until stop or end of input.
 */
public final class Main {
	private static boolean modsLoaded;

	public static void main(String[] args) throws Exception {
		// The first argument is read as the world folder here, whereas the real server's Main
		// parses named options such as --world.
		run(Path.of(args.length > 0 ? args[0] : "world"), new BufferedReader(new InputStreamReader(System.in)));
	}

	public static void run(Path world, BufferedReader console) throws Exception {
		if (!modsLoaded) loadMods();
		MinecraftServer server = new MinecraftServer(world);
		server.start();
		String line;
		// A stop line ends the loop here without going through the dispatcher, unlike the server,
		// where stop is a registered command.
		while (!server.stopRequested && (line = console.readLine()) != null && !line.trim().equals("stop")) {
			try {
				runLine(server, line.trim());
			} catch (RuntimeException e) {
				System.out.println("Bad console line: " + line + " (" + e + ")");
			}
		}
		server.stop();
	}

	/** Creates and initialises each main entrypoint of every fabric.mod.json on the class path, once. */
	private static void loadMods() throws Exception {
		for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
			try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				// Only string entries under main are read; Fabric Loader also accepts object
				// entries with an adapter and value, which would throw here.
				for (JsonElement entry : JsonParser.parseReader(reader).getAsJsonObject()
						.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
					((ModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
				}
			}
		}
		modsLoaded = true;
	}

	private static void runLine(MinecraftServer server, String line) {
		String[] words = line.split("\\s+", 3);
		List<class_3222> players = server.method_3760().method_14571();
		switch (words[0]) {
			case "join" -> players.add(new class_3222(words[1], words.length > 2 ? words[2] : "en_us"));
			case "op" -> find(server, words[1]).orElseThrow().permissionLevel = 4;
			case "leave" -> players.remove(find(server, words[1]).orElseThrow());
			case "tick" -> {
				for (int i = Integer.parseInt(words[1]); i > 0; i--) server.tick();
			}
			case "kill" -> {
				class_1309 dead = find(server, words[1]).map(class_1309.class::cast).orElseGet(class_1309::new);
				ServerLivingEntityEvents.AFTER_DEATH.invoke(listener -> listener.accept(dead, "kill"));
			}
			case "gamemode" -> find(server, words[2]).orElseThrow().method_7336(Arrays.stream(class_1934.values())
					.filter(mode -> mode.id.equals(words[1])).findFirst().orElseThrow());
			case "as" -> execute(server, find(server, words[1]).orElseThrow(), words[2]);
			default -> execute(server, null, line.startsWith("/") ? line.substring(1) : line);
		}
	}

	private static Optional<class_3222> find(MinecraftServer server, String name) {
		return server.method_3760().method_14571().stream().filter(player -> player.name.equals(name)).findFirst();
	}

	/** Runs a command for a player, or for the console when the player is null. */
	private static void execute(MinecraftServer server, class_3222 player, String command) {
		class_2168 source = new class_2168(server, player);
		try {
			server.dispatcher.execute(command, source);
		} catch (CommandSyntaxException e) {
			source.method_9213(class_2561.method_43470(e.getMessage()));
		}
	}
}
