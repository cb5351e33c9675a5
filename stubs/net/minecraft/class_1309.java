package net.minecraft;

/** Stand-in for Minecraft's living entity, such as a mob that dies. */
public class class_1309 {
}
