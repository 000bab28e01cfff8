package app.chart.style2;

import java.awt.Color;
import java.awt.Image;

/**
 * One border line: its style (the index of its dash pattern, or of its art pattern for an art
 * border), its colour and its width in points. A line keeps the width it was made with as its
 * default width, so a width list can go back to it; an art border line may carry the image it is
 * drawn with.
 */
public class BorderLine {

	private final int type;
	private Color color;
	private float width;
	private final float defaultWidth;
	private Image image;

	public BorderLine(int type, Color color, float width) {
		this.type = type;
		this.color = color;
		this.width = width;
		this.defaultWidth = width;
	}

	/** The style index of the line. */
	public int getType() {
		return type;
	}

	/** The style index of the line; the same as getType. */
	public int getStyle() {
		return type;
	}

	/** The style index of the line; the same as getType. */
	public int getStyleId() {
		return type;
	}

	/** The style index of the line; the same as getType. */
	public int getStyleIndex() {
		return type;
	}

	/** The style index of the line; the same as getType. */
	public int getLineType() {
		return type;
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

	/** The width of the line; the same as getWidth. */
	public float getLineWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getDefaultWidth() {
		return defaultWidth;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	/** Whether the other line has the same style, colour and width. */
	public boolean sameAs(BorderLine other) {
		return other != null && other.type == type && other.width == width
				&& (color == null ? other.color == null : color.equals(other.color));
	}
}
