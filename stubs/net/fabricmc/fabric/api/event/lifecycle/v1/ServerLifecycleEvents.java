package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.Consumer;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

/** Stand-in for Fabric API's server start and stop events. */
public final class ServerLifecycleEvents {
	/**
	 * Listeners are plain Consumers here; Fabric declares a ServerStarted interface.
	 */
	public static final Event<Consumer<MinecraftServer>> SERVER_STARTED = new Event<>();
	public static final Event<Consumer<MinecraftServer>> SERVER_STOPPING = new Event<>();
	public static final Event<Consumer<MinecraftServer>> SERVER_STOPPED = new Event<>();
}
