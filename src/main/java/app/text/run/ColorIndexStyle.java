package app.text.run;

import game.commonkit.ColorUtil;

import java.awt.Color;

/**
 * A solid fill: its colour and the weight (the transparency amount) applied to that colour.
 */
public class ColorIndexStyle implements Cloneable {

	public Color color;

	public float weight;

	protected Object clone() throws CloneNotSupportedException {
		ColorIndexStyle o = (ColorIndexStyle) super.clone();
		o.color = ColorUtil.copyColor(color);
		return o;
	}
}
