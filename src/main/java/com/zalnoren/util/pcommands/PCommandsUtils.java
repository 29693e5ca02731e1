/*
 * Output helpers for pluggable commands: runs of one character, used to pad columns and draw
 * lines.
 */
package com.zalnoren.util.pcommands;

import java.io.PrintStream;

/**
 * Static helpers for printing command output.
 */
public class PCommandsUtils {

	/**
	 * Pads a line from the current length out to the target column; nothing is printed when the
	 * line is already that long.
	 */
	public static void printSpaces(PrintStream stream, int target, int current) {
		printChars(stream, ' ', target - current, false);
	}

	/**
	 * Prints the char count times, then a line end when newLine is set.
	 */
	public static void printChars(PrintStream stream, char c, int count, boolean newLine) {
		for (int i = 0; i < count; i++) {
			stream.print(c);
		}
		if (newLine) {
			stream.println();
		}
	}
}
