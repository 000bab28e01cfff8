package emo.chart.control;

import game.commonkit.ObjectRenderUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SwingUtilities;

import app.sheet.view.SheetView;
import app.chart.interaction.EmbeddedShapeView;
import chart.render.ChartColors;
import office.doc.kit.api.DocumentController;

public class ChartAccess implements DocumentController {

	private static Color fillColor = new Color(212, 212, 212);
	private static Color darkBorder = new Color(136, 136, 136);

	private static Color selectionColor = new Color(87, 124, 164);
	/**
	 * Alpha 128 makes the round handle fill half transparent.
	 */
	private static Color highlightColor = new Color(157, 230, 230, 128);

	private static Rectangle cachedBounds;

	public static Rectangle[] handles = new Rectangle[8];

	/**
	 * With off at half of handleSize, each 6 px handle is centred on its point. A corner at x =
	 * 100 covers 97 to 102. Zero width or height skips handles that would coincide with ones
	 * already drawn.
	 */
	public static void drawHandles(Graphics g, Rectangle bounds) {
		int off = 3;
		int handleSize = 6;
		Color ocolor = g.getColor();

		// draw dark outline
		g.setColor(darkBorder);
		g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);

		// x, y
		g.setColor(Color.white);
		g.fillRect(bounds.x - off, bounds.y - off, handleSize, handleSize);
		g.setColor(darkBorder);
		g.drawRect(bounds.x - off, bounds.y - off, handleSize, handleSize);

		// x+width, y+height
		if (bounds.width != 0 && bounds.height != 0) {
			g.setColor(Color.white);
			g.fillRect(bounds.x + bounds.width - off, bounds.y
					+ bounds.height - off, handleSize, handleSize);
			g.setColor(darkBorder);
			g.drawRect(bounds.x + bounds.width - off, bounds.y
					+ bounds.height - off, handleSize, handleSize);
		}

		// x+width, y
		if (bounds.width != 0) {
			g.setColor(Color.white);
			g.fillRect(bounds.x + bounds.width - off, bounds.y - off, handleSize, handleSize);
			g.setColor(darkBorder);
			g.drawRect(bounds.x + bounds.width - off, bounds.y - off, handleSize, handleSize);
		}

		// x, y+height
		if (bounds.height != 0) {
			g.setColor(Color.white);
			g.fillRect(bounds.x - off, bounds.y + bounds.height - off, handleSize, handleSize);
			g.setColor(darkBorder);
			g.drawRect(bounds.x - off, bounds.y + bounds.height - off, handleSize, handleSize);
		}

		// x + width/2, y+height
		if (bounds.width != 0 && bounds.height != 0) {
			g.setColor(Color.white);
			g.fillRect(bounds.x + bounds.width / 2 - off, bounds.y
					+ bounds.height - off, handleSize, handleSize);
			g.setColor(darkBorder);
			g.drawRect(bounds.x + bounds.width / 2 - off, bounds.y
					+ bounds.height - off, handleSize, handleSize);
		}

		// x+width/2, y
		if (bounds.width != 0) {
			g.setColor(Color.white);
			g.fillRect(bounds.x + bounds.width / 2 - off, bounds.y - off, handleSize, handleSize);
			g.setColor(darkBorder);
			g.drawRect(bounds.x + bounds.width / 2 - off, bounds.y - off, handleSize, handleSize);
		}

		// x+width, y+height/2
		if (bounds.width != 0 && bounds.height != 0) {
			g.setColor(Color.white);
			g.fillRect(bounds.x + bounds.width - off, bounds.y
					+ bounds.height / 2 - off, handleSize, handleSize);
			g.setColor(darkBorder);
			g.drawRect(bounds.x + bounds.width - off, bounds.y
					+ bounds.height / 2 - off, handleSize, handleSize);
		}

		// x, y+height/2
		if (bounds.height != 0) {
			g.setColor(Color.white);
			g.fillRect(bounds.x - off, bounds.y + bounds.height / 2 - off, handleSize, handleSize);
			g.setColor(darkBorder);
			g.drawRect(bounds.x - off, bounds.y + bounds.height / 2 - off, handleSize, handleSize);
		}
		g.setColor(ocolor);
	}

	public static void drawCornerHandles(Graphics g, Rectangle bounds) {
		int off = 3;
		int handleSize = 6;
		Color ocolor = g.getColor();

		// draw dark outline
		g.setColor(darkBorder);
		g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);

		// x, y
		g.setColor(Color.white);
		g.fillRect(bounds.x - off, bounds.y - off, handleSize, handleSize);
		g.setColor(darkBorder);
		g.drawRect(bounds.x - off, bounds.y - off, handleSize, handleSize);

		// x+width, y+height
		if (bounds.width != 0 && bounds.height != 0) {
			g.setColor(Color.white);
			g.fillRect(bounds.x + bounds.width - off, bounds.y
					+ bounds.height - off, handleSize, handleSize);
			g.setColor(darkBorder);
			g.drawRect(bounds.x + bounds.width - off, bounds.y
					+ bounds.height - off, handleSize, handleSize);
		}

		// x+width, y
		if (bounds.width != 0) {
			g.setColor(Color.white);
			g.fillRect(bounds.x + bounds.width - off, bounds.y - off, handleSize, handleSize);
			g.setColor(darkBorder);
			g.drawRect(bounds.x + bounds.width - off, bounds.y - off, handleSize, handleSize);
		}

		// x, y+height
		if (bounds.height != 0) {
			g.setColor(Color.white);
			g.fillRect(bounds.x - off, bounds.y + bounds.height - off, handleSize, handleSize);
			g.setColor(darkBorder);
			g.drawRect(bounds.x - off, bounds.y + bounds.height - off, handleSize, handleSize);
		}
		g.setColor(ocolor);
	}

	public static void drawRoundHandles(Graphics g, Rectangle bounds) {
		int off = 3;
		int handleSize = 6;
		Color ocolor = g.getColor();

		// draw dark outline
		g.setColor(darkBorder);
		g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);

		// x, y
		g.setColor(highlightColor);
		// A square is filled under the circular outline.
		g.fillRect(bounds.x - off, bounds.y - off, handleSize, handleSize);
		g.setColor(selectionColor);
		g.drawArc(bounds.x - off, bounds.y - off, handleSize, handleSize, 0, 360);

		// x+width, y+height
		if (bounds.width != 0 && bounds.height != 0) {
			g.setColor(highlightColor);
			g.fillRect(bounds.x + bounds.width - off, bounds.y
					+ bounds.height - off, handleSize, handleSize);
			g.setColor(selectionColor);
			g.drawArc(bounds.x + bounds.width - off, bounds.y + bounds.height
					- off, handleSize, handleSize, 0, 360);
		}

		// x+width, y
		if (bounds.width != 0) {
			g.setColor(highlightColor);
			g.fillRect(bounds.x + bounds.width - off, bounds.y - off, handleSize, handleSize);
			g.setColor(selectionColor);
			g.drawArc(bounds.x + bounds.width - off, bounds.y - off, handleSize, handleSize, 0, 360);
		}

		// x, y+height
		if (bounds.height != 0) {
			g.setColor(highlightColor);
			g.fillRect(bounds.x - off, bounds.y + bounds.height - off, handleSize, handleSize);
			g.setColor(ChartAccess.selectionColor);
			g.drawArc(bounds.x - off, bounds.y + bounds.height - off, handleSize, handleSize, 0, 360);
		}
		g.setColor(ocolor);
	}

	/**
	 * Here x and y are the top-left corner of the handle, not its centre as in the other methods.
	 */
	public static void drawRoundHandle(Graphics g, int x, int y, int w, int h) {
		Color ocolor = g.getColor();
		// x, y
		g.setColor(highlightColor);
		g.fillRect(x, y, w, h);
		g.setColor(ChartAccess.selectionColor);
		g.drawArc(x, y, w, h, 0, 360);
		g.setColor(ocolor);
	}

	/**
	 * Draws only the left and right middle handles, with no zero size check.
	 */
	public static void drawMidHandles(Graphics g, Rectangle bounds) {
		// XOR mode means a second identical call erases these marks. setPaintMode at the end is
		// needed, or later painting on g would stay in XOR.
		g.setXORMode(Color.white);
		Color ocolor = g.getColor();
		g.setColor(Color.gray);

		int off = 3;
		int handleSize = 6;

		// x+width, y+height/2
		g.fillRect(bounds.x + bounds.width - off, bounds.y + bounds.height / 2 - off, handleSize, handleSize);
		// x, y+height/2
		g.fillRect(bounds.x - off, bounds.y + bounds.height / 2 - off, handleSize, handleSize);

		g.setColor(ocolor);
		g.setPaintMode();
	}

	/**
	 * Handles are inset by a 1 px border inside a component of size getDragMode() by
	 * getSnapMode(). For example, w = 200 puts the top middle handle at x = 97 and the right ones
	 * at x = 193.
	 */
	public static void drawComponentHandles(Graphics g, ChartControl chart) {
		g.setXORMode(Color.white);
		Color ocolor = g.getColor();
		g.setColor(Color.gray);

		int handleSize = 6;
		int border = 1;
		int w = chart.getDragMode();
		int h = chart.getSnapMode();

		// x, y
		g.fillRect(border, border, handleSize, handleSize);
		// x+width/2, y
		g.fillRect(border + (w - 2 * border) / 2 - handleSize / 2, border,
				handleSize, handleSize);
		// x+width, y
		g.fillRect(w - handleSize - border, border, handleSize, handleSize);
		// x, y+height/2
		g.fillRect(border, border + (h - 2 * border) / 2 - handleSize / 2,
				handleSize, handleSize);
		// x+width, y+height/2
		g.fillRect(w - handleSize - border,
				border + (h - 2 * border) / 2 - handleSize / 2, handleSize,
				handleSize);
		// x, y+height
		g.fillRect(border, h - border - handleSize, handleSize, handleSize);
		// x+width/2, y+height
		g.fillRect(border + (w - 2 * border) / 2 - handleSize / 2,
				h - border - handleSize, handleSize, handleSize);
		// x+width, y+height
		g.fillRect(w - handleSize - border, h - border - handleSize,
				handleSize, handleSize);

		g.setColor(ocolor);
		g.setPaintMode();
	}

	/**
	 * Unlike drawCornerMarks, this draws all four corners even when w or h is 0. Coincident
	 * corners then cancel each other out under XOR.
	 */
	public static void drawRectHandles(Graphics g, int x, int y, int w, int h) {
		g.setXORMode(Color.white);
		Color ocolor = g.getColor();
		g.setColor(Color.gray);

		int off = 3;
		int handleSize = 6;

		// x1, y1
		g.fillRect(x - off, y - off, handleSize, handleSize);
		// x2, y1
		g.fillRect(x + w - off, y - off, handleSize, handleSize);
		// x1, y2
		g.fillRect(x - off, y + h - off, handleSize, handleSize);
		// x2, y2
		g.fillRect(x + w - off, y + h - off, handleSize, handleSize);

		g.setColor(ocolor);
		g.setPaintMode();
	}

	/**
	 * Zero width or height would place two marks on the same spot. In XOR mode the second fill
	 * would cancel the first, so the guards draw only one.
	 */
	public static void drawCornerMarks(Graphics g, Rectangle bounds) {
		g.setXORMode(Color.white);
		Color ocolor = g.getColor();
		g.setColor(Color.gray);

		int off = 3;
		int handleSize = 6;

		// x, y
		g.fillRect(bounds.x - off, bounds.y - off, handleSize, handleSize);

		// x+width, y+height
		if (bounds.width != 0 && bounds.height != 0) {
			g.fillRect(bounds.x + bounds.width - off, bounds.y + bounds.height - off, handleSize, handleSize);
		}

		// x+width, y
		if (bounds.width != 0) {
			g.fillRect(bounds.x + bounds.width - off, bounds.y - off, handleSize, handleSize);
		}

		// x, y+height
		if (bounds.height != 0) {
			g.fillRect(bounds.x - off, bounds.y + bounds.height - off, handleSize,
					handleSize);
		}

		g.setColor(ocolor);
		g.setPaintMode();
	}

	/**
	 * Paints the selection frame and eight round handle dots around the chart, widening the clip
	 * so the dots are not cut off. The frame width comes from getDragMode() and its height from
	 * getSnapMode(). Graphics colour, translation and clip are all restored before returning.
	 */
	public static void drawBoundsFrame(Graphics g, ChartControl chart) {
		// paint 8 dots and frame
		int w = (int) ChartColors.scaleToView(
				ChartColors.getBorderWidth(chart.document, -1, chart.getTickCount()), chart.getScale());
		// The frame is inset by half the scaled border width. For example, w = 4 with
		// getDragMode() = 200 gives x = 2 and width = 196.
		int x = w / 2, y = w / 2, width = chart.getDragMode() - w, height = chart
				.getSnapMode() - w;
		int mid_x, mid_y;
		mid_x = width / 2;
		mid_y = height / 2;
		Color ocolor = g.getColor();

		Shape oclip = g.getClip();

		g.translate(x, y);

		Rectangle clip = oclip.getBounds();

		Rectangle edgeBounds = null;
		Rectangle docBounds = null;
		SheetView sw = null;

		Component pp = chart.getParent();

		// Walks up the parent chain and stops at the first EmbeddedShapeView. For a chart in a
		// sheet it may stop earlier, at the first SheetView. Only one of edgeBounds and docBounds
		// is set.
		while (pp != null) {
			if (pp instanceof EmbeddedShapeView) {
				edgeBounds = SwingUtilities.convertRectangle(chart, clip, (EmbeddedShapeView) pp);
				break;
			} else if (chart.isInSheet()) {
				if (pp instanceof SheetView) {
					sw = (SheetView) pp;

					docBounds = sw.getBounds();
					break;
				}
			}

			pp = pp.getParent();
		}

		// A clip that starts at 0 or less is pulled 5 px left. If both the view edge and the clip
		// lie within 5 px of the left, the clip snaps to the edge.
		if (edgeBounds != null && edgeBounds.x >= 0 && edgeBounds.y >= 0) {
			int dragUpOffset = clip.x > 0 ? 0 : 5;
			clip.x = clip.x - dragUpOffset;
			if (edgeBounds.x <= 5 && clip.x <= 5) {
				clip.x = edgeBounds.x;
			}

			if (chart.isInSheet()) {
				int dragLeftOffset = height < 582 ? (clip.y > 0 ? 0 : 10) : 0;
				clip.y = clip.y - dragLeftOffset;
				// The clip height grows to at least the frame height. For example, a clip height
				// of 150 with height 196 becomes 196.
				int diff = height < clip.height ? 0 : height - clip.height;
				clip.height = clip.height + diff;
			} else {
				int dragOffset = clip.y > 0 ? 0 : 5;
				clip.y = clip.y - dragOffset;
				if (edgeBounds.y <= 5 && clip.y <= 5) {
					clip.y = edgeBounds.y;
				}
			}
		} else {
			int dragOffset = clip.x > 0 ? 0 : 10;
			clip.x = clip.x - dragOffset;

			if (chart.isInSheet()) {
				int dragOffset2 = height < 582 ? (clip.y > 0 ? 0 : 10) : 0;
				clip.y = clip.y - dragOffset2;
				int diff = height < clip.height ? 0 : height - clip.height;
				clip.height = clip.height + diff;
			} else {
				int dragOffset2 = clip.y > 0 ? 0 : 10;
				clip.y = clip.y - dragOffset2;
			}
		}

		// The extra 20 px is added only when the clip already spans the frame and starts at a
		// negative y or x. A fixed 15 px and 10 px margin is always added after it.
		int diff = clip.height >= height ? 20 : 0;
		int widthDiff = clip.width >= width ? 20 : 0;
		clip.height += (clip.y >= 0 ? 0 : diff);
		clip.height += 15;

		clip.width += (clip.x > 0 ? 0 : widthDiff);
		clip.width += 10;

		// In a sheet, width and height are capped at the sheet bounds minus the value from
		// dispatchCommand. That value must be an Integer, because a null would throw when unboxed.
		if (docBounds != null) {
			int sbWidth = (Integer) sw.dispatchCommand(50, (Integer) sw
					.dispatchCommand(12, null));
			clip.width = docBounds.width - sbWidth <= clip.width ? docBounds.width - sbWidth : clip.width;
			clip.height = docBounds.height - sbWidth <= clip.height ? docBounds.height - sbWidth : clip.height;
		}

		// A clip.y of 5 or less is shifted a further 5 px up.
		g.setClip(clip.x, clip.y > 5 ? clip.y : clip.y - 5, clip.width, clip.height);

		Point[] handles = {
		new Point(x, y), new Point(mid_x, y), new Point(width, y),
				new Point(width, mid_y), new Point(width, height),
				new Point(mid_x, height), new Point(x, height),
				new Point(x, mid_y) };

		g.setColor(ChartAccess.fillColor);
		g.drawRect(x, y, width, height);
		// handle dots
		if (!ObjectRenderUtil.chartPaintFlag) {
			for (int i = 0; i < handles.length; ++i) {
				g.setColor(Color.white);
				// Each dot is 10 px wide and centred on its point, so it reaches 5 px past the
				// frame on every side.
				g.fillOval(handles[i].x - 5, handles[i].y - 5, 10, 10);
				g.setColor(ChartAccess.fillColor);
				g.drawOval(handles[i].x - 5, handles[i].y - 5, 10, 10);
			}
		}
		// Translation is undone before the clip is restored, because oclip was read in
		// untranslated coordinates.
		g.translate(-x, -y);
		g.setColor(ocolor);

		g.setClip(oclip);
	}

	public static void drawOutlineFrame(Graphics g, ChartControl chart) {
		// paint 8 dots and frame
		int w = (int) ChartColors.scaleToView(
				ChartColors.getBorderWidth(chart.document, -1, chart.getTickCount()), chart.getScale());
		int x = w / 2, y = w / 2, width = chart.getDragMode() - w, height = chart
				.getSnapMode() - w;
		int mid_x, mid_y;
		mid_x = width / 2;
		mid_y = height / 2;
		Color ocolor = g.getColor();

		Shape oclip = g.getClip();

		g.translate(x, y);

		Rectangle clip = oclip.getBounds();

		// Widens the clip by 5 px on each side, which matches the dot radius, so the edge dots
		// stay whole.
		g.setClip(clip.x - 5, clip.y - 5, clip.width + 10, clip.height + 10);

		Point[] handles = {
		new Point(x, y), new Point(mid_x, y), new Point(width, y),
				new Point(width, mid_y), new Point(width, height),
				new Point(mid_x, height), new Point(x, height),
				new Point(x, mid_y) };

		g.setColor(ChartAccess.fillColor);
		g.drawRect(x, y, width, height);
		// handle dots
		for (int i = 0; i < handles.length; ++i) {
			g.setColor(Color.white);
			g.fillOval(handles[i].x - 5, handles[i].y - 5, 10, 10);
			g.setColor(ChartAccess.fillColor);
			g.drawOval(handles[i].x - 5, handles[i].y - 5, 10, 10);
		}
		g.translate(-x, -y);
		g.setColor(ocolor);

		g.setClip(oclip);
	}

}
