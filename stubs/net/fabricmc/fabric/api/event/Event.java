package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Stand-in for Fabric API's event: its listeners, called in the order they registered. */
public final class Event<T> {
	private final List<T> listeners = new ArrayList<>();

	public void register(T listener) {
		listeners.add(listener);
	}

	/** The host's side: calls every listener in order. */
	public void invoke(Consumer<T> call) {
		listeners.forEach(call);
	}
}
