package app.text.run;

import java.awt.Color;

/**
 * A gradient fill: its width and height, its angle, and the stop colours with their offsets,
 * weights and margins. The arrays are copied by clone.
 */
public class GradientStyle implements Cloneable {

	public byte width;

	public byte height;

	public float angle;

	public Color[] colors;

	public float[] offsets;

	public float[] weights;

	public float[] margins;

	protected Object clone() throws CloneNotSupportedException {
		GradientStyle o = (GradientStyle) super.clone();
		o.colors = colors != null ? colors.clone() : null;
		o.offsets = offsets != null ? offsets.clone() : null;
		o.weights = weights != null ? weights.clone() : null;
		o.margins = margins != null ? margins.clone() : null;
		return o;
	}
}
