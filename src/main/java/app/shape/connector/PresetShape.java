package app.shape.connector;

import emo.doors.DoorData;

import java.awt.Paint;

/**
 * A shape drawn from a preset geometry: the path, formulas and adjust values that FrameEdge
 * holds, kept in table 26 of its sheet. A preset shape may carry a paint of its own; while it has
 * one, a highlighted shape keeps its line paint instead of the highlight paint.
 */
public class PresetShape extends FrameEdge {

	private transient Paint customPaint;

	public PresetShape() {
	}

	public PresetShape(DoorData sheet) {
		super(sheet);
	}

	public Paint getCustomPaint() {
		return customPaint;
	}

	public void setCustomPaint(Paint customPaint) {
		this.customPaint = customPaint;
		setChanged(true);
	}

	/**
	 * Tells the shape that its entry in table {@code table} of {@code doc} moved to
	 * {@code index}; an index of -1 means the entry leaves the table, so the shape lets go of that
	 * sheet.
	 */
	public void boundsChanged(DoorData doc, int table, int index) {
		setBoundsChange(true);
		if (index < 0 && sheet == doc) {
			sheet = null;
		}
	}
}
