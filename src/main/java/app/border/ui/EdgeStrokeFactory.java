package app.border.ui;

import java.awt.BasicStroke;
import java.util.HashMap;

/**
 * Builds the strokes of a border line style at a width. The styles run as the border dialog's
 * style list: 0 single, 1 dotted, 2 dashed with small gaps, 3 dashed with large gaps, 4 dash-dot,
 * 5 dash-dot-dot, 6 double, 7 triple, 8-10 thin-thick, thick-thin and thin-thick-thin with a small
 * gap, 11-13 the same with a medium gap, 14-16 with a large gap, 17 wavy, 18 double wavy, 19
 * dash-dot stroked, 20 embossed, 21 engraved, 22 outset, 23 inset. A single colour can't show
 * waves or 3D, so those are drawn as plain lines.
 */
public class EdgeStrokeFactory {

	/** The cache behind getStroke; BorderDialog disposes it and drops it when it closes. */
	public static EdgeStrokeFactory shared;

	private final HashMap<Long, EdgeStroke> cache = new HashMap<>();

	/**
	 * The strokes of a line style at a width in pixels, or null for an unknown style.
	 */
	public static EdgeStroke create(int type, float width) {
		float w = width;
		// the thin line of a compound style is one pixel, or the width where that is less
		float thin = Math.min(1f, w);
		// dash lengths grow with the width, and stay at least one pixel
		float u = Math.max(w, 1f);
		float[] bands;
		float[] dash = null;
		switch (type) {
		case 0: // single
		case 17: // wavy
		case 20: // embossed
		case 21: // engraved
		case 22: // outset
		case 23: // inset
			bands = new float[] { w };
			break;
		case 1: // dotted
			bands = new float[] { w };
			dash = new float[] { u, u };
			break;
		case 2: // dashed, small gaps
			bands = new float[] { w };
			dash = new float[] { 3 * u, u };
			break;
		case 3: // dashed, large gaps
			bands = new float[] { w };
			dash = new float[] { 4 * u, 3 * u };
			break;
		case 4: // dash-dot
		case 19: // dash-dot stroked
			bands = new float[] { w };
			dash = new float[] { 3 * u, u, u, u };
			break;
		case 5: // dash-dot-dot
			bands = new float[] { w };
			dash = new float[] { 3 * u, u, u, u, u, u };
			break;
		case 6: // double
		case 18: // double wavy
			bands = new float[] { w, w, w };
			break;
		case 7: // triple
			bands = new float[] { w, w, w, w, w };
			break;
		case 8:
		case 9:
		case 10:
			bands = compound(type - 8, thin, thin, w);
			break;
		case 11:
		case 12:
		case 13:
			bands = compound(type - 11, thin, w / 2, w);
			break;
		case 14:
		case 15:
		case 16:
			bands = compound(type - 14, thin, w, w);
			break;
		default:
			return null;
		}
		// bands alternate line, gap, line ...; each offset is a line's centre less the first one's
		int n = (bands.length + 1) / 2;
		BasicStroke[] strokes = new BasicStroke[n];
		float[] offsets = new float[n];
		float top = 0;
		for (int i = 0; i < bands.length; i++) {
			if (i % 2 == 0) {
				strokes[i / 2] = new BasicStroke(bands[i], BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
				offsets[i / 2] = top + bands[i] / 2 - bands[0] / 2;
			}
			top += bands[i];
		}
		return new EdgeStroke(strokes, offsets, Math.round(top));
	}

	/** kind 0 thin-thick, 1 thick-thin, 2 thin-thick-thin. */
	private static float[] compound(int kind, float thin, float gap, float thick) {
		switch (kind) {
		case 0:
			return new float[] { thin, gap, thick };
		case 1:
			return new float[] { thick, gap, thin };
		default:
			return new float[] { thin, gap, thick, gap, thin };
		}
	}

	/**
	 * The strokes of a line style at a width through the shared cache. Each call gets its own
	 * offsets, so a caller that shifts them leaves the cache as it was.
	 */
	public static EdgeStroke getStroke(int style, float scale) {
		if (shared == null) {
			shared = new EdgeStrokeFactory();
		}
		return shared.get(style, scale);
	}

	private EdgeStroke get(int style, float scale) {
		Long key = ((long) style << 32) | (Float.floatToIntBits(scale) & 0xFFFFFFFFL);
		EdgeStroke stroke = cache.get(key);
		if (stroke == null) {
			stroke = create(style, scale);
			if (stroke == null) {
				return null;
			}
			cache.put(key, stroke);
		}
		return new EdgeStroke(stroke.getStrokes(), stroke.getOffsets().clone(), stroke.getTotalWidth());
	}

	/** Empties the cache. */
	public void dispose() {
		cache.clear();
	}
}
