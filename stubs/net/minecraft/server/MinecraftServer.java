package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.minecraft.class_1928;
import net.minecraft.class_2168;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;

/**
 * Stand-in for Minecraft's dedicated server: a world folder with its level.dat, the players, the
 * ticks and the overworld's time of day; it fires the Fabric events as it starts, ticks and stops.
 */
public class MinecraftServer {
	public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
	private final class_3324 players = new class_3324();
	private final class_3218 overworld = new class_3218();
	private final class_1928 gameRules = new class_1928();
	private final Path world;
	private int ticks;
	private long time;
	boolean stopRequested;

	public MinecraftServer(Path world) {
		this.world = world;
	}

	public class_3324 method_3760() {
		return players;
	}

	public int method_3780() {
		return ticks;
	}

	public class_3218 method_30002() {
		return overworld;
	}

	public class_1928 method_3767() {
		return gameRules;
	}

	public Path method_27050(class_5218 path) {
		return world.resolve(path.relativePath()).normalize();
	}

	/** Only asks for the stop; the console loop stops after the running command. */
	public void method_3747(boolean waitForShutdown) {
		stopRequested = true;
	}

	/** Registers the commands, creates the world if missing, reads its seed and time, then fires SERVER_STARTED. */
	void start() throws IOException {
		CommandRegistrationCallback.EVENT.invoke(callback -> callback.register(dispatcher, null, null));
		if (!Files.exists(levelDat())) {
			Files.createDirectories(world);
			CompoundBinaryTag seed = CompoundBinaryTag.builder().putLong("seed", new Random().nextLong()).build();
			writeLevel(CompoundBinaryTag.builder().put("WorldGenSettings", seed).putBoolean("initialized", true).build());
		}
		CompoundBinaryTag data = readLevel();
		time = data.getLong("Time");
		overworld.timeOfDay = data.getLong("DayTime");
		System.out.println("World " + world + ": seed " + data.getCompound("WorldGenSettings").getLong("seed")
				+ ", day time " + overworld.timeOfDay);
		ServerLifecycleEvents.SERVER_STARTED.invoke(listener -> listener.accept(this));
	}

	void tick() {
		ticks++;
		overworld.timeOfDay++;
		ServerTickEvents.END_SERVER_TICK.invoke(listener -> listener.accept(this));
	}

	/** Fires SERVER_STOPPING, writes the time back into level.dat, then fires SERVER_STOPPED. */
	void stop() throws IOException {
		ServerLifecycleEvents.SERVER_STOPPING.invoke(listener -> listener.accept(this));
		writeLevel(readLevel());
		ServerLifecycleEvents.SERVER_STOPPED.invoke(listener -> listener.accept(this));
	}

	private Path levelDat() {
		return world.resolve("level.dat");
	}

	private CompoundBinaryTag readLevel() throws IOException {
		return class_2507.method_30613(levelDat(), class_2505.method_53898()).method_10562("Data").tag;
	}

	private void writeLevel(CompoundBinaryTag data) throws IOException {
		data = data.putLong("Time", time + ticks).putLong("DayTime", overworld.timeOfDay);
		class_2507.method_30614(new class_2487(CompoundBinaryTag.builder().put("Data", data).build()), levelDat());
	}
}
