package emo.uof.handlers;

import org.milato.Namespace;

/**
 * The namespaces of the UOF document format. The letter that begins an element's locID names its
 * namespace: u for the common one, t for text processing, s for spreadsheets, g for graphics and
 * p for presentations.
 */
public final class UofConstants {
	private UofConstants() {
	}

	/** The common namespace (locIDs "u..."); locID and attrList attributes always stand in it. */
	public static final Namespace UOF_NS = Namespace.get("uof", "http://schemas.uof.org/cn/2003/uof");

	/** Text processing (locIDs "t..."). */
	public static final Namespace TEXT_NS = Namespace.get("字", "http://schemas.uof.org/cn/2003/uof-wordproc");

	/** Spreadsheets (locIDs "s..."). */
	public static final Namespace STYLE_NS = Namespace.get("表", "http://schemas.uof.org/cn/2003/uof-spreadsheet");

	/** Graphics (locIDs "g..."). */
	public static final Namespace GRAPHIC_NS = Namespace.get("图", "http://schemas.uof.org/cn/2003/graph");

	/** Presentations (locIDs "p..."). */
	public static final Namespace PRESENTATION_NS = Namespace.get("演", "http://schemas.uof.org/cn/2003/uof-slideshow");

	/**
	 * Directions of the wipe, slow entry, cut and fly-in effects, by the level the effect keeps:
	 * the four sides 0 to 3, then the four corners 4 to 7 that only fly-in uses.
	 */
	public static final String[] DIRECTIONS = {
		"from-bottom", "from-left", "from-right", "from-top",
		"from-bottom-left", "from-bottom-right", "from-top-left", "from-top-right"
	};
}
