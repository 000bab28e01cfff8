package emo.commonkit.font;

/**
 * A glyph known by its name, as the character order comparator sorts them.
 */
class GlyphNameEntry {

	/** The glyph name. */
	final String name;

	GlyphNameEntry(String name) {
		this.name = name;
	}
}
