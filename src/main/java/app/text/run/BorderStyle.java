/*
 * Holds a mutable set of border drawing values: a color plus numeric settings for width, dashes,
 * opacity, scale, gaps, offsets, pattern and repeat count, with a clone that rebuilds the color
 * and a reset that clears it.
 */
package app.text.run;

import game.commonkit.ColorUtil;

import java.awt.Color;

public class BorderStyle implements Cloneable {

	public Color color;

	public float lineWidth;

	public float dashOffset;

	public float dashLength;

	public float opacity;

	public float scale;

	public int pattern;

	public float gapX;

	public float gapY;

	public float offsetX;

	public float offsetY;

	public int repeat;

	protected Object clone() throws CloneNotSupportedException {
		try {
			BorderStyle o = (BorderStyle) super.clone();
			o.pattern = pattern;
			if (color != null) {
				// A non-null color is rebuilt through ColorUtil from the packed ARGB int that
				// getRGB returns, with the flag argument set to true.
				o.color = ColorUtil.createColor(color.getRGB(), true);
			} else {
				o.color = ColorUtil.copyColor(color);
			}
			o.lineWidth = lineWidth;
			o.dashOffset = dashOffset;
			o.dashLength = dashLength;
			o.opacity = opacity;
			o.scale = scale;
			o.gapX = gapX;
			o.gapY = gapY;
			o.offsetX = offsetX;
			o.offsetY = offsetY;
			o.repeat = repeat;
			return o;
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	/**
	 * Only the color is cleared; every numeric field keeps its value.
	 */
	public void reset() {
		this.color = null;
	}
}
