package app.shape.connector;

import java.awt.geom.GeneralPath;

/**
 * One part of a shape's path: the figures between two "e" commands of its path, with whether the
 * part is stroked and filled, how its lines join, and how its fill is lightened or darkened
 * (colorMode: 0 as it is, 1 and 2 lighter, 3 and 4 darker).
 */
public class SubPath {

	GeneralPath path;
	int colorMode;
	private final boolean stroked;
	private final boolean filled;
	private final int joinStyle;

	public SubPath(GeneralPath path, boolean stroked, boolean filled, int joinStyle) {
		this.path = path;
		this.stroked = stroked;
		this.filled = filled;
		this.joinStyle = joinStyle;
	}

	public GeneralPath getPath() {
		return path;
	}

	public GeneralPath getShape() {
		return path;
	}

	public boolean isStroked() {
		return stroked;
	}

	public boolean isFilled() {
		return filled;
	}

	public boolean isNoStroke() {
		return !stroked;
	}

	public boolean isNoFill() {
		return !filled;
	}

	/** Whether the part is drawn at all. */
	public boolean isVisible() {
		return stroked || filled;
	}

	/** A part that is only filled: an ornament of a line rather than the line itself. */
	public boolean isDecoration() {
		return !stroked;
	}

	public int getJoinStyle() {
		return joinStyle;
	}

	public int getColorMode() {
		return colorMode;
	}
}
