package net.minecraft;

/** Stand-in for Minecraft's player connection: a title packet is printed, title times are not shown. */
public class class_3244 {
	private final String name;

	public class_3244(String name) {
		this.name = name;
	}

	public void method_14364(Object packet) {
		if (packet instanceof class_5904 title) {
			System.out.println("[" + name + " title] " + title.text().getString());
		}
	}
}
