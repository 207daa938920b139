/*
 * Converts a boxed Character to a one-character string; a null input throws NullPointerException.
 */
package app.core;

public class CharText {
	public static String characterToString(Character input) {
		return input.toString();
	}
}
