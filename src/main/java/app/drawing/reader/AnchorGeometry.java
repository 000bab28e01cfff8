package app.drawing.reader;

/**
 * Where a shape read from a file stands: its box (in pixels), the child box it gives its members
 * when it is a group, its flips and rotation, and the cells it is anchored to on a sheet with the
 * offsets into them. The readers fill it while reading an anchor or a transform and lay the shape
 * out from it once the shape is built.
 */
public class AnchorGeometry {

	/** The box of the shape. */
	public float left;
	public float top;
	public float right;
	public float bottom;

	/** The child box of a group (as DrawingReader reads it from chOff/chExt). */
	public float chLeft;
	public float chTop;
	public float chRight;
	public float chBottom;

	/** The child box of a group, as the sheet drawing reader keeps it. */
	public float childLeft;
	public float childTop;
	public float childRight;
	public float childBottom;

	public boolean flipHorizontal;
	public boolean flipVertical;

	/** The flips, as the sheet drawing reader keeps them. */
	public boolean flipH;
	public boolean flipV;

	/** Rotation in degrees. */
	public float rotation;

	/** The box a VML shape gives by its style, before its text is laid out. */
	public float boundsLeft;
	public float boundsTop;
	public float boundsRight;
	public float boundsBottom;

	/** The cells of a sheet anchor (-1 where the shape is not anchored to cells). */
	public int startRow;
	public int startColumn;
	public int endRow;
	public int endColumn;

	/** Offsets into the anchor cells, in pixels. */
	public float startHorScale;
	public float startVerScale;
	public float endHorScale;
	public float endVerScale;

	/** Offsets into the anchor cells, as the VML client data gives them. */
	public float startCellHorScale;
	public float startCellVerScale;
	public float endCellHorScale;
	public float endCellVerScale;
}
