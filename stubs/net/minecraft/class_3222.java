package net.minecraft;

/** Stand-in for Minecraft's server player: what the player is sent is printed as a line. */
public class class_3222 extends class_1309 {
	public final String name;
	public final class_3225 field_13974 = new class_3225();
	public final class_3244 field_13987;
	public int permissionLevel;
	private final class_8791 options;
	private String lastActionBar;

	public class_3222(String name, String language) {
		this.name = name;
		field_13987 = new class_3244(name);
		options = new class_8791(language);
	}

	public class_8791 method_53823() {
		return options;
	}

	public boolean method_7336(class_1934 mode) {
		if (field_13974.mode == mode) return false;
		field_13974.mode = mode;
		System.out.println("[" + name + "] game mode: " + mode.id);
		return true;
	}

	/** The action bar (overlay) is printed only when it differs from the last one. */
	public void method_7353(class_2561 message, boolean overlay) {
		String text = message.getString();
		if (!overlay) {
			System.out.println("[" + name + "] " + text);
		} else if (!text.equals(lastActionBar)) {
			lastActionBar = text;
			System.out.println("[" + name + " action bar] " + text);
		}
	}

	public void method_43496(class_2561 message) {
		method_7353(message, false);
	}
}
