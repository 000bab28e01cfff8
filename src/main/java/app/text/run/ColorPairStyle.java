/*
 * Pairs a fill color and a stroke color with an int mode, and offers a clone that passes both
 * colors through ColorUtil.copyColor, a reset to null colors and a hash over all three.
 */
package app.text.run;

import game.commonkit.ColorUtil;

import java.awt.Color;

public class ColorPairStyle implements Cloneable {

	public Color fillColor;

	public Color strokeColor;

	public int mode;

	protected Object clone() throws CloneNotSupportedException {
		try {
			ColorPairStyle o = (ColorPairStyle) super.clone();
			o.fillColor = ColorUtil.copyColor(this.fillColor);
			o.strokeColor = ColorUtil.copyColor(strokeColor);
			o.mode = mode;
			return o;
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	public void reset() {
		this.fillColor = null;
		this.strokeColor = null;
	}

	public int computeHash() {
		int h = 0;
		// Folds mode, fill and stroke in that order with multiplier 31, and a null color counts as
		// 0: mode 2 with both colors null gives 2, then 62, then 1922.
		h = 31 * h + mode;
		h = 31 * h + (fillColor == null ? 0 : fillColor.hashCode());
		h = 31 * h + (strokeColor == null ? 0 : strokeColor.hashCode());
		return h;
	}
}
