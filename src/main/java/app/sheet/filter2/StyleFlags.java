/*
 * Holds a name and five boolean text style flags.
 */
package app.sheet.filter2;

public class StyleFlags {
	private String name;
	private boolean strike;
	private boolean hidden;
	private boolean underline;
	private boolean italic;
	private boolean bold;
}
