package app.text.run;

import game.commonkit.ColorUtil;

import java.awt.Color;

/**
 * The shading behind the text: kind 1 is a solid colour (colorA, with colorB the transparency
 * applied to it), other kinds a gradient; gamma is the margin around the text (in pixels), and
 * columns, rows, depth and frames are kept where the attributes set them.
 */
public class ShadingStyle implements Cloneable {

	public byte kind;

	public Color colorA;

	public int colorB;

	public GradientStyle gradient;

	public float gamma;

	public int columns;

	public int rows;

	public int depth;

	public int frames;

	protected Object clone() throws CloneNotSupportedException {
		ShadingStyle o = (ShadingStyle) super.clone();
		o.colorA = ColorUtil.copyColor(colorA);
		o.gradient = gradient != null ? (GradientStyle) gradient.clone() : null;
		return o;
	}
}
