package com.mojang.brigadier.exceptions;

/** Stand-in for Brigadier's exception for a line that names no command. */
public class CommandSyntaxException extends Exception {
	public CommandSyntaxException(String message) {
		super(message);
	}
}
