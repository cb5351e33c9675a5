package net.fabricmc.fabric.api.entity.event.v1;

import java.util.function.BiConsumer;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1309;

/** Stand-in for Fabric API's death event: the living entity and the damage source. */
public final class ServerLivingEntityEvents {
	public static final Event<BiConsumer<class_1309, Object>> AFTER_DEATH = new Event<>();
}
