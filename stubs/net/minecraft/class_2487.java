package net.minecraft;

import net.kyori.adventure.nbt.CompoundBinaryTag;

/**
 * Stand-in for Minecraft's NBT compound, held as an adventure-nbt compound. method_10562 returns a
 * copy, so a changed child compound is put back with method_10566.
 */
public class class_2487 {
	public CompoundBinaryTag tag;

	public class_2487(CompoundBinaryTag tag) {
		this.tag = tag;
	}

	public class_2487 method_10562(String key) {
		return new class_2487(tag.getCompound(key));
	}

	public void method_10544(String key, long value) {
		tag = tag.putLong(key, value);
	}

	public void method_10556(String key, boolean value) {
		tag = tag.putBoolean(key, value);
	}

	public void method_10551(String key) {
		tag = tag.remove(key);
	}

	public void method_10566(String key, class_2487 value) {
		tag = tag.put(key, value.tag);
	}
}
