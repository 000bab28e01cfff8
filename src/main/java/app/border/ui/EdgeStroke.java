package app.border.ui;

import java.awt.BasicStroke;

/**
 * One border line drawn as parallel strokes: the strokes from the outer side inwards, the offset
 * of each stroke's centre line from the first one's, and the width of the whole band in pixels.
 */
public class EdgeStroke {

	private final BasicStroke[] strokes;
	private final float[] offsets;
	private final int totalWidth;

	public EdgeStroke(BasicStroke[] strokes, float[] offsets, int totalWidth) {
		this.strokes = strokes;
		this.offsets = offsets;
		this.totalWidth = totalWidth;
	}

	public BasicStroke[] getStrokes() {
		return strokes;
	}

	/** The offsets belong to this object; a caller may shift them for its own drawing. */
	public float[] getOffsets() {
		return offsets;
	}

	public int getTotalWidth() {
		return totalWidth;
	}
}
