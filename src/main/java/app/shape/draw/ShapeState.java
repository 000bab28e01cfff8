package app.shape.draw;

import game.commonkit.DlgUtility;
import emo.file.print.PrintSettings;

import app.view.layout.SheetContext;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * The state the pages of a presentation's print preview are drawn from: the print settings, the
 * paper, the presentation, what is printed and where a slide stands on the page.
 */
public class ShapeState {

	/** The print settings the pages are drawn with. */
	public static PrintSettings options;

	/** The paper size in points. */
	public static Dimension2D pageSize;

	/** The presentation whose slides are printed. */
	public static SheetContext sheet;

	/** What is printed: 0 slides, 1 handouts, 2 notes pages, 3 outline. */
	public static int mode;

	/**
	 * The handout arrangement, as ShapeUtil.computeRectLayout takes it; 1 rules lines beside each
	 * slide.
	 */
	public static int labelType;

	/** Left edge of the slide on the page, in points. */
	public static float rectX;

	/** Top edge of the slide on the page, in points. */
	public static float rectY;

	/** Width of the slide on the page, in points. */
	public static float rectWidth;

	/** Height of the slide on the page, in points. */
	public static float rectHeight;

	/** Horizontal scale of the slide content drawn into the slide rectangle. */
	public static float insetX;

	/** Vertical scale of the slide content drawn into the slide rectangle. */
	public static float insetY;

	/**
	 * The rectangles the slides of one page take, in pixels at zoom 1. A slides page holds one
	 * slide in the slide rectangle; a turned presentation swaps its width and height.
	 */
	public static Rectangle2D[] getLayoutRects() {
		float scale = DlgUtility.POINT_TO_PIXEL;
		boolean rotated = sheet != null && sheet.isLocked();
		float width = rotated ? rectHeight : rectWidth;
		float height = rotated ? rectWidth : rectHeight;
		return new Rectangle2D[] { new Rectangle2D.Float(rectX * scale, rectY * scale, width * scale, height * scale) };
	}
}
