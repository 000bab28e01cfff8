package app.chart.style2;

import app.props.ColorScheme;

import java.awt.Color;

/**
 * One pen of the ink and line tools: its line type (the index; -1 for none), its colour, its
 * width in points and the colour operations (scheme) applied to its colour.
 */
public class FrameEdge {

	private int index;
	private Color color;
	private float width;
	private ColorScheme scheme;

	/**
	 * @param index the line type
	 * @param color the colour, or null for the default one
	 * @param width the width in points
	 */
	public FrameEdge(int index, Color color, float width) {
		this.index = index;
		this.color = color;
		this.width = width;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	/** The colour operations applied to the pen's colour, null when the colour is given directly. */
	public ColorScheme getScheme() {
		return scheme;
	}

	public void setScheme(ColorScheme scheme) {
		this.scheme = scheme;
	}
}
