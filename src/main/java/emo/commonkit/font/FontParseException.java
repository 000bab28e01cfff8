/*
 * Checked exception that adds nothing to Exception; only the implicit no-argument constructor
 * exists.
 */
package emo.commonkit.font;

public class FontParseException extends Exception {
	
}
