/*
 * Draws one of several background templates (stave, frame, lines, double lines, boxes, grid,
 * ruler) into a Graphics2D, inside a width by height area inset 10% on each side. Each style
 * builds its GeneralPath geometry on first use in unscaled units and caches it in a field. paint
 * then translates to the given point plus the scaled inset, scales by zx and zy, draws the cached
 * geometry at each row offset, and undoes the scale and translation. Cached paths reflect the
 * construction size and the first style code seen, so reset is needed to rebuild them. The
 * caller's stroke is restored on exit; the colour is not.
 */
package app.slide.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Vector;

public class GridPainter {

	/**
	 * Style codes for paint; any value above 1000 also draws a grid whose column count comes from
	 * style / 1000.
	 */
	public static final int STYLE_LINES = 0;
	public static final int STYLE_DOUBLE_LINES = 1;
	public static final int STYLE_GRID = 2;
	public static final int STYLE_BOXES = 3;
	public static final int STYLE_RULER = 4;
	public static final int STYLE_STAVE = 5;
	public static final int STYLE_FRAME = 6;
	public static final int STYLE_BLANK = 7;
	public static final int STYLE_EMPTY = 8;
	/**
	 * Lazily built paths kept until reset; blankPath and emptyPath stay empty, so those styles
	 * draw nothing.
	 */
	private GeneralPath stavePath;
	private GeneralPath framePath;
	private GeneralPath blankPath;
	
	/**
	 * Index 0 is drawn black and index 1 red.
	 */
	private Vector doubleLinePaths;
	private GeneralPath gridBoxPath;
	private GeneralPath emptyPath;
	/**
	 * Index 0 holds solid cell lines, index 1 dashed half-cell lines.
	 */
	private Vector gridPaths;
	/**
	 * Index 0 holds one ruler row with ticks, index 1 the centre axes with arrowheads.
	 */
	private Vector rulerPaths;

	/**
	 * Static 2-unit round stroke shared by all painters and used by most styles.
	 */
	private static BasicStroke defaultStroke = new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	private static Color frameColor = new Color(0, 190, 0);

	/**
	 * Full area size; paint draws into its central 80%.
	 */
	private int width;
	private int height;

	public GridPainter(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * point is the area's top-left in device space and zx, zy scale path units to it. A style not
	 * handled below draws nothing, and only the stroke is restored.
	 */
	@SuppressWarnings("unchecked")
	public void paint(Graphics2D g2d, double zx, double zy, Point2D point, int style) {
		Stroke ostroke = g2d.getStroke();
		// w and h are the total insets: for a 1000 by 750 area, w = 200 and h = 150, so drawing
		// covers 800 by 600 starting 100, 75 in.
		int w = (int) (width * 0.2f);
		int h = (int) (height * 0.2f);
		int tmpWdith = width - w;
		int tmpHeight = height - h;
		if (style == STYLE_STAVE) { // 五线谱模式
			if (stavePath == null) {
				stavePath = new GeneralPath();
				// 高音谱号
				stavePath.moveTo(16, 49);
				stavePath.curveTo(16, 49, 11, 45, 16, 39);
				stavePath.curveTo(16, 39, 27, 49, 16, 61);
				stavePath.curveTo(16, 61, 0, 46, 16, 28);
				stavePath.curveTo(16, 28, 23, 15, 16, 0);
				stavePath.lineTo(16, 74);
				stavePath.curveTo(16, 74, 13, 80, 10, 74);
				stavePath.lineTo(10, 70);
				for (int i = 0; i < 5; i++) {
					stavePath.moveTo(0, 15 + i * 12);
					stavePath.lineTo(tmpWdith, 15 + i * 12);
				}
				float vz = (float) tmpWdith / 4;
				for (int i = 1; i < 5; i++) {
					stavePath.moveTo(vz * i, 15);
					stavePath.lineTo(vz * i, 15 + 48);
				}
			}
			Rectangle r1 = stavePath.getBounds();
			// Each stave takes its bounding height plus a 50-unit gap, with one gap fewer than
			// staves: for a bounding height of 80 and tmpHeight 600, num = 650 / 130 = 5 and vy =
			// (600 - 400) / 4 + 80 = 130.
			int num = (50 + tmpHeight) / (r1.height + 50);
			float vy = ((float) tmpHeight - r1.height * num) / (num - 1) + r1.height;
			double tx = point.getX() + (w / 2) * zx;
			double ty = point.getY() + (h / 2) * zy;
			g2d.translate(tx, ty);
			g2d.scale(zx, zy);
			g2d.setStroke(defaultStroke);
			g2d.setColor(Color.black);
			// Each offset is undone right after drawing, so offsets don't accumulate.
			for (int i = 0; i < num; i++) {
				g2d.translate(0, vy * i);
				g2d.draw(stavePath);
				g2d.translate(0, -vy * i);
			}
			g2d.scale(1 / zx, 1 / zy);
			g2d.translate(-tx, -ty);
		} else if (style == STYLE_FRAME) {
			if (framePath == null) {
				// Fixed geometry independent of width and height: an 800 by 520 outline with a
				// centre line, a 140-unit circle, and three nested bracket shapes plus an arc at
				// each end.
				framePath = new GeneralPath();
				framePath.moveTo(40, 50);
				framePath.lineTo(840, 50);
				framePath.lineTo(840, 570);
				framePath.lineTo(40, 570);
				framePath.closePath();

				framePath.moveTo(40, 280);
				framePath.lineTo(20, 280);
				framePath.lineTo(20, 335);
				framePath.lineTo(40, 335);

				framePath.moveTo(40, 240);
				framePath.lineTo(80, 240);
				framePath.lineTo(80, 375);
				framePath.lineTo(40, 375);

				framePath.moveTo(40, 155);
				framePath.lineTo(165, 155);
				framePath.lineTo(165, 465);
				framePath.lineTo(40, 465);
				framePath.moveTo(165, 255);
				framePath.curveTo(165, 255, 195, 310, 165, 365);

				
				framePath.moveTo(440, 50);
				framePath.lineTo(440, 570);
				Ellipse2D e = new Ellipse2D.Float(370, 240, 140, 140);
				framePath.append(e, false);
				
				framePath.moveTo(840, 280);
				framePath.lineTo(860, 280);
				framePath.lineTo(860, 335);
				framePath.lineTo(840, 335);

				framePath.moveTo(840, 240);
				framePath.lineTo(795, 240);
				framePath.lineTo(795, 375);
				framePath.lineTo(840, 375);

				framePath.moveTo(840, 465);
				framePath.lineTo(710, 465);
				framePath.lineTo(710, 155);
				framePath.lineTo(840, 155);
				framePath.moveTo(710, 255);
				framePath.curveTo(710, 255, 680, 310, 710, 365);
				
			}
			Rectangle r1 = framePath.getBounds();
			// The bounds, grown by 20 units on each side and 50 above and below, form the green
			// background, and the whole is centred in the region: with bounds x 20 to 860 and y 50
			// to 570, r2 is 880 by 620, so an 800 by 600 region gives offsets of -40 and -10.
			Rectangle r2 = new Rectangle(r1.x - 20, r1.y - 50, r1.width + 40, r1.height + 100);
			double tx = point.getX() + (w / 2 + (tmpWdith - r2.width) / 2) * zx;
			double ty = point.getY() + (h / 2 + (tmpHeight - r2.height) / 2) * zy;
			g2d.translate(tx, ty);
			g2d.scale(zx, zy);
			g2d.setStroke(defaultStroke);
			g2d.setColor(frameColor);
			g2d.fill(r2);
			g2d.setColor(Color.black);
			g2d.draw(framePath);
			g2d.scale(1 / zx, 1 / zy);
			g2d.translate(-tx, -ty);
		} else if (style == STYLE_BLANK) {
			if (blankPath == null) { // 空白模式
				blankPath = new GeneralPath();
			}
		} else if (style == STYLE_DOUBLE_LINES) {// 双线模式
			float padding = 80;// 上下与容器的间距
			int tranHeight = 30;// 每行高度
			// One band is black lines at 0, 30 and 90 with a red line at 60, spanning 90 units.
			if (doubleLinePaths == null) {
				doubleLinePaths = new Vector();
				GeneralPath doubleLine = new GeneralPath();
				doubleLine.moveTo(0, 0);
				doubleLine.lineTo(tmpWdith, 0);
				doubleLine.moveTo(0, tranHeight);
				doubleLine.lineTo(tmpWdith, tranHeight);
				doubleLine.moveTo(0, tranHeight * 3);
				doubleLine.lineTo(tmpWdith, tranHeight * 3);
				doubleLinePaths.add(doubleLine);

				GeneralPath doubleLine2 = new GeneralPath();
				doubleLine2.moveTo(0, tranHeight * 2);
				doubleLine2.lineTo(tmpWdith, tranHeight * 2);
				doubleLinePaths.add(doubleLine2);
			}

			// Bands keep at least 80 units between them; with integer division, tmpHeight 600
			// gives num = 680 / 170 = 4 and vh = (600 - 360) / 3 = 80, so bands start at 0, 170,
			// 340 and 510.
			int num = (int) ((tmpHeight + padding) / (padding + tranHeight * 3));
			float vh = (tmpHeight - tranHeight * 3 * num) / (num - 1);
			double tx = point.getX() + (w / 2) * zx;
			double ty = point.getY() + (h / 2) * zy;
			g2d.translate(tx, ty);
			g2d.scale(zx, zy);
			for (int i = 0; i < num; i++) {
				g2d.translate(0, (vh + tranHeight * 3) * i);
				g2d.setStroke(defaultStroke);
				g2d.setColor(Color.black);
				g2d.draw((GeneralPath) doubleLinePaths.get(0));
				g2d.setColor(Color.red);
				g2d.draw((GeneralPath) doubleLinePaths.get(1));
				g2d.translate(0, -(vh + tranHeight * 3) * i);
			}
			g2d.scale(1 / zx, 1 / zy);
			g2d.translate(-tx, -ty);

		} else if (style == STYLE_LINES) {// 单线模式
			// One line per 72 units: tmpHeight 600 gives num = 8 and vh = 75, and the loop runs
			// num + 1 times, so nine lines cover 0 to 600.
			int num = (int) ((tmpHeight) / 72f);
			float vh = (float) tmpHeight / num;
			double tx = point.getX() + (w / 2) * zx;
			double ty = point.getY() + (h / 2) * zy;
			g2d.translate(tx, ty);
			g2d.scale(zx, zy);
			g2d.setStroke(defaultStroke);
			g2d.setColor(Color.black);
			for (int i = 0; i < num + 1; i++) {
				g2d.drawLine(0, (int) (vh * i), tmpWdith, (int) (vh * i));
			}
			g2d.scale(1 / zx, 1 / zy);
			g2d.translate(-tx, -ty);
		} else if (style == STYLE_BOXES) {// 方格模式
			int wi, he, sp;// wi:方格宽，he：方格高，sp：格间距
			wi = 35;
			he = 45;
			sp = 15;
			// Fits whole 35-unit cells, then widens them to fill the width: 800 gives numSq = 22
			// and vwSq of about 36.4. The left edge comes from drawRect.
			int numSq = (tmpWdith) / wi;
			float vwSq = (float) tmpWdith / numSq;
			if (gridBoxPath == null) {
				gridBoxPath = new GeneralPath();
				gridBoxPath.moveTo(0, 0);
				gridBoxPath.lineTo(tmpWdith, 0);
				gridBoxPath.moveTo(0, he);
				gridBoxPath.lineTo(tmpWdith, he);
				for (int i = 1; i < numSq + 1; i++) {
					gridBoxPath.moveTo(vwSq * i, 0);
					gridBoxPath.lineTo(vwSq * i, he);
				}
			}
			// Rows of 45-unit cells with at least 15 units between: 600 gives numRow = 585 / 60 =
			// 9 and vhSq = 195 / 10 + 45 = 64 with integer division. The loop draws rows at
			// offsets vhSq times 1 through numRow - 1, and drawRect adds the outer border.
			int numRow = (tmpHeight - sp) / (he + sp);
			float vhSq = (tmpHeight - he * numRow) / (numRow + 1) + he;
			double tx = point.getX() + (w / 2) * zx;
			double ty = point.getY() + (h / 2) * zy;
			g2d.translate(tx, ty);
			g2d.scale(zx, zy);
			g2d.setStroke(defaultStroke);
			g2d.setColor(Color.red);
			for (int j = 0; j < numRow - 1; j++) {
				g2d.translate(0, vhSq * (j + 1));
				g2d.draw(gridBoxPath);
				g2d.translate(0, -vhSq * (j + 1));
			}
			g2d.drawRect(0, 0, tmpWdith, tmpHeight);
			g2d.scale(1 / zx, 1 / zy);
			g2d.translate(-tx, -ty);
		} else if (style == STYLE_EMPTY) {
			if (emptyPath == null) { // 无背景
				emptyPath = new GeneralPath();
			}
		} else if (style > 1000 || style == STYLE_GRID) {//网格模式
			BasicStroke dash = new BasicStroke(1.5f, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND);
			BasicStroke dash2 = new BasicStroke(1f, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_MITER, 1f, new float[] { 3, 2 }, 0);
			// Cells are 60 wide for STYLE_GRID; otherwise tmpWdith is divided by style / 1000, so
			// style 10000 at width 800 gives n = 80, 10 columns and 600 / 80 = 7 rows.
			int n = style == STYLE_GRID ? 60 : tmpWdith / (style / 1000);
			int numCln = (int) (tmpWdith / (float) n);// 网格列数
			float vwCln = tmpWdith / (float) numCln;// 每格宽
			int numRow = (int) (tmpHeight / vwCln);// 网格行数
			// One cell-high strip with a solid outline for each cell and dashed lines through each
			// cell's middle both ways, drawn once per row.
			if (gridPaths == null) {
				gridPaths = new Vector();
				GeneralPath dashPath = new GeneralPath();
				GeneralPath dash2Path = new GeneralPath();
				dashPath.moveTo(0, 0);
				dashPath.lineTo(tmpWdith, 0);
				dashPath.moveTo(0, vwCln);
				dashPath.lineTo(tmpWdith, vwCln);
				dash2Path.moveTo(0, vwCln / 2f);
				dash2Path.lineTo(tmpWdith, vwCln / 2f);
				for (int i = 0; i < numCln + 1; i++) {
					dashPath.moveTo(vwCln * i, 0);
					dashPath.lineTo(vwCln * i, vwCln);
					if (i < numCln) {
						dash2Path.moveTo(vwCln * i + vwCln / 2f, 0);
						dash2Path.lineTo(vwCln * i + vwCln / 2f, vwCln);
					}
				}
				gridPaths.add(dashPath);
				gridPaths.add(dash2Path);
			}
			GeneralPath dashPath = (GeneralPath) gridPaths.get(0);
			GeneralPath dash2Path = (GeneralPath) gridPaths.get(1);
			double tx = point.getX() + (w / 2) * zx;
			double ty = point.getY() + (h / 2) * zy;
			g2d.translate(tx, ty);
			g2d.scale(zx, zy);
			for (int i = 0; i < numRow; i++) {
				g2d.translate(0, vwCln * i);
				g2d.setStroke(dash);
				g2d.setColor(Color.red);
				g2d.draw(dashPath);

				g2d.setColor(new Color(80, 0, 0));
				g2d.setStroke(dash2);
				g2d.draw(dash2Path);

				g2d.translate(0, -vwCln * i);
			}
			g2d.scale(1 / zx, 1 / zy);
			g2d.translate(-tx, -ty);
		} else if (style == STYLE_RULER) {
			// 标尺模式
			BasicStroke dash = new BasicStroke(1f, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND);
			float width = 45;//单位尺宽
			float height = 55;//单位尺高
			int num; // 长度尺数量
			int hei; // 高度尺数量
			int num0;// tmpWdith/vz;
			int hei0;// 保证尺为偶数
			Color gethc;// 刻度线颜色
			float vz;// 长度尺间距
			float vh;// 高度尺间距
			// Counts are rounded up to even so a centre tick exists: 800 by 600 gives num = 17,
			// num0 = 18 and vz of about 44.4, and hei0 = 10 with vh = 60.
			num = (int) (tmpWdith / width);
			hei = (int) (tmpHeight / height);
			num0 = num % 2 == 0 ? num : num + 1;
			hei0 = hei % 2 == 0 ? hei : hei + 1;
			gethc = new Color(195, 20, 20, 255);
			vz = tmpWdith / (float) num0;
			vh = tmpHeight / (float) hei0;
			if (rulerPaths == null) {
				rulerPaths = new Vector();
				GeneralPath dashPath = new GeneralPath();
				dashPath.moveTo(0, 0);
				dashPath.lineTo(tmpWdith, 0);
				dashPath.moveTo(0, vh);
				dashPath.lineTo(tmpWdith, vh);
				// The last tick would fall on the right edge, so only internal ticks are added.
				for (int i = 0; i < num0; i++) {
					float vzz = (vz * (i + 1));
					if (i != num0 - 1) {
						dashPath.moveTo(vzz, 0);
						dashPath.lineTo(vzz, vh);
					}
				}
				int tt = 5;
				GeneralPath dash2Path = new GeneralPath();
				// Horizontal and vertical axes through the centre, with arrowheads at the right
				// end and the top.
				dash2Path.moveTo(0, tmpHeight / 2);
				dash2Path.lineTo(tmpWdith, tmpHeight / 2);
				dash2Path.lineTo(tmpWdith - tt, tmpHeight / 2 - tt);
				dash2Path.lineTo(tmpWdith - tt, tmpHeight / 2 + tt);
				dash2Path.lineTo(tmpWdith, tmpHeight / 2);

				dash2Path.moveTo(tmpWdith / 2, 0);
				dash2Path.lineTo(tmpWdith / 2 - tt, 0 + tt);
				dash2Path.lineTo(tmpWdith / 2 + tt, 0 + tt);
				dash2Path.lineTo(tmpWdith / 2, 0);
				dash2Path.lineTo(tmpWdith / 2, tmpHeight);
				rulerPaths.add(dashPath);
				rulerPaths.add(dash2Path);
			}
			GeneralPath drawPath = (GeneralPath) rulerPaths.get(0);
			GeneralPath zhiPath = (GeneralPath) rulerPaths.get(1);
			double tx = point.getX() + (w / 2) * zx;
			double ty = point.getY() + (h / 2) * zy;
			g2d.translate(tx, ty);
			g2d.scale(zx, zy);
			if (defaultStroke == null) {
				defaultStroke = new BasicStroke(2f, BasicStroke.CAP_ROUND,
						BasicStroke.JOIN_ROUND);
			}
			// The axes are drawn after the row offset is undone, so each pass draws them in the
			// same place.
			for (int i = 0; i < hei0; i++) {
				g2d.translate(0, vh * i);
				g2d.setStroke(dash);
				g2d.setColor(gethc);
				g2d.draw(drawPath);
				g2d.translate(0, -vh * i);
				g2d.setColor(Color.black);
				g2d.setStroke(defaultStroke);
				g2d.draw(zhiPath);
				if (i != hei0 - 1) {
					// Labels step by 5 from the centre: with hei0 = 10, rows above the middle read
					// 20, 15, 10, 5 right of the axis, and rows below read -5 to -20 left of it.
					// The centre row and the bottom edge get none.
					if (i < hei0 / 2 - 1) {
						g2d.drawString("  " + (hei0 / 2 - i - 1) * 5, tmpWdith
								/ 2, vh * (i + 1) + 5f);
					} else if (i > (hei0 / 2 - 1)) {
						g2d.drawString("  " + (hei0 / 2 - i - 1) * 5, tmpWdith
								/ 2 - 30, vh * (i + 1) + 5f);
					}
				}
			}

			// With num0 = 18, ticks left of centre read -40 to -5 above the axis, the centre tick
			// reads 0 below it, and ticks to the right read 5 to 40 below it.
			for (int i = 0; i < num0; i++) {
				if (i != num0 - 1) {
					if (i < num0 / 2 - 1) {
						g2d.drawString((i + 1 - num0 / 2) * 5 + "",
								vz * (i + 1) - 5, tmpHeight / 2 - 10);
					} else if (i == (num0 / 2 - 1)) {
						g2d.drawString("0", vz * (i + 1) + 5, tmpHeight / 2
								+ 20);
					} else {
						g2d.drawString((i + 1 - num0 / 2) * 5 + "",
								vz * (i + 1) - 5, tmpHeight / 2 + 20);
					}
				}
			}
			g2d.scale(1 / zx, 1 / zy);
			g2d.translate(-tx, -ty);
		}
		g2d.setStroke(ostroke);
	}

	/**
	 * Drops every cached path so the next paint rebuilds it; width and height stay as given at
	 * construction.
	 */
	public void reset() {
		if (stavePath != null) {
			stavePath.reset();
			stavePath = null;
		}
		if (framePath != null) {
			framePath.reset();
			framePath = null;
		}
		if (blankPath != null) {
			blankPath.reset();
			blankPath = null;
		}
		if (doubleLinePaths != null) {
			doubleLinePaths.clear();
			doubleLinePaths = null;
		}
		if (gridBoxPath != null) {
			gridBoxPath.reset();
			gridBoxPath = null;
		}
		if(emptyPath != null){
			emptyPath.reset();
			emptyPath = null;
		}
		if (gridPaths != null) {
			gridPaths.clear();
			gridPaths = null;
		}
		if (rulerPaths != null) {
			rulerPaths.clear();
			rulerPaths = null;
		}
	}

	/**
	 * A Vector set here replaces the grid cache and must hold the two GeneralPath entries that
	 * paint casts.
	 */
	public Vector getGridPaths() {
		return gridPaths;
	}

	public void setGridPaths(Vector gridPaths) {
		this.gridPaths = gridPaths;
	}

}
