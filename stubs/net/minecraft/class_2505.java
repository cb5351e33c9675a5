package net.minecraft;

/** Stand-in for Minecraft's NBT size limit. */
public record class_2505(long maxBytes) {
	public static class_2505 method_53898() {
		return new class_2505(Long.MAX_VALUE);
	}
}
