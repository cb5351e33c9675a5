package net.minecraft;

import java.io.IOException;
import java.nio.file.Path;
import net.kyori.adventure.nbt.BinaryTagIO;

/** Stand-in for Minecraft's NBT file IO: gzip NBT files, read and written by adventure-nbt. */
public class class_2507 {
	public static class_2487 method_30613(Path file, class_2505 limit) throws IOException {
		return new class_2487(BinaryTagIO.reader(limit.maxBytes()).read(file, BinaryTagIO.Compression.GZIP));
	}

	public static void method_30614(class_2487 nbt, Path file) throws IOException {
		BinaryTagIO.writer().write(nbt.tag, file, BinaryTagIO.Compression.GZIP);
	}
}
