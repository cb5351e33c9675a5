package net.minecraft;

/** Stand-in for Minecraft's text: its parts appended as plain text; formatting is not shown. */
public class class_2561 {
	private final StringBuilder text;

	private class_2561(String text) {
		this.text = new StringBuilder(text);
	}

	public static class_2561 method_43470(String text) {
		return new class_2561(text);
	}

	public static class_2561 method_43473() {
		return new class_2561("");
	}

	public class_2561 method_10852(class_2561 sibling) {
		text.append(sibling.text);
		return this;
	}

	public class_2561 method_27692(class_124 formatting) {
		return this;
	}

	public class_2561 method_27695(class_124... formattings) {
		return this;
	}

	public String getString() {
		return text.toString();
	}
}
