/*
 * Paints a small preview of a named cell style as a Swing icon. The constructor resolves a
 * CellStyle2 from the item's color, falling back to a clone of the sheet's default style.
 * paintIcon fills the background, draws the item's name in that style's font and then strokes the
 * four borders on top. A gradient background is used only when bit 0x10 of the item's style is set
 * and the style has a gradient fill; otherwise the background is white. When the host component is
 * disabled, every colour is passed through toGray. drawText relies on measureText to leave the
 * string to draw, full or cut with "...", in the shared truncatedText field. Oversized fonts are
 * clamped by writing new fonts into the cached style.
 */
package emo.ss.dialog.format;

import emo.doors.AttrTable;
import emo.ebeans.UIConstants;
import emo.file.print.AlternationPainter;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.CellEditor2;

import ui.LayoutMetrics;

import game.commonkit.DlgUtility;
import game.commonkit.ColorUtil;
import game.commonkit.SheetUtils;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontUtils;
import game.commonkit.CellAttributes3;

import app.text.run.FillStyle;
import app.format2.CellStyle2;
import app.chart.style2.BorderLine;
import app.chart.style2.ChartStyle;
import app.border.ui.EdgeStroke;
import app.border.ui.EdgeStrokeFactory;
import app.shape.draw.ShapeUtil;
import model.text.bidi.CharArrayOps;
import app.tablestyle.ObjectAttribute;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.JPanel;

public class FormatPreviewIcon extends JPanel implements Icon {

	private String text;
	private ObjectAttribute item;
	private CellStyle2 style;
	private SpreadsheetView sheet;

	/**
	 * The drawing area is inset from the icon size; painting adds the 4 and 3 back, so fills and
	 * borders still span the whole icon.
	 */
	private int width = LayoutMetrics.ICON_WIDTH - 4;
	private int height = LayoutMetrics.ICON_HEIGHT - 3;
	private int marginX = 1, marginY = 1; // 字符到cell边缘的距离
	/**
	 * Written by measureText and read by drawText in the same paint. It holds either the full name
	 * or a shortened prefix ending in three dots.
	 */
	private char[] truncatedText;
	/**
	 * When true, the font is derived two points smaller and the 18-point cap in drawText is
	 * skipped.
	 */
	private boolean shrinkFont ; // 是否缩小字体

	public FormatPreviewIcon(ObjectAttribute item, SpreadsheetView sheet) {

		this.text = item.getName();
		setToolTipText(text);

		setOpaque(false);

		this.item = item;
		setPreferredSize(new Dimension(LayoutMetrics.ICON_WIDTH, LayoutMetrics.ICON_HEIGHT));
		this.sheet = sheet;
		// findStyle may return null for an unknown color; the cloned default style guarantees that
		// later painting always has a style to read fonts and fills from.
		style = ((CellEditor2)sheet).getDefaultFormatter().findStyle(item.getColor(), new CellStyle2(sheet.getDocument()));
		if (style == null) {
			style = (CellStyle2)sheet.getDefaultStyle().clone();
		}
		shrinkFont = false;

	}

	public ObjectAttribute getItem() {
		return item;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Without a sheet or document nothing is painted, since fonts and fill renderers are both
		// obtained through the sheet.
		if(sheet != null && sheet.getDocument() != null){
			Shape oldClip = g.getClip();
			// The clip is narrowed before translating, so this rectangle is in the caller's
			// coordinates; the saved clip is restored once painting ends.
			g.clipRect(3, 3, LayoutMetrics.ICON_WIDTH + 10, LayoutMetrics.ICON_HEIGHT + 10);
			g.translate(x, y);
			ChartStyle cs = StyleDialog.createBorderFormat(style);
			boolean enabled = c.isEnabled();
			// Bit 0x10 of the item style chooses a style-driven background; otherwise a plain
			// white rectangle is drawn.
			if ((item.getStyle() & 0x10) != 0) {
				fillCellBackground((Graphics2D)g, style, 0, 0, width + 4, height + 3, enabled);
			} else {
				g.setColor(Color.white);
				g.fillRect(0, 0, width + 4, height + 3);
			}
			// Text is drawn before the borders so the border lines stay visible over any glyphs
			// that reach the edges.
			drawText(g, enabled);
			drawBorders((Graphics2D)g, cs, enabled);
			g.translate(-x, -y);

			g.setClip(oldClip);
		}
	}

	private void drawBorders(Graphics2D g, ChartStyle cs, boolean enabled) {

		// Borders run from the one-pixel margin to the full icon extent (width + 4, height + 3);
		// the dir codes 1 to 4 tell drawStrokes which side it is stroking.
		double starX = marginX, starY = marginY, endX = width + 4, endY = height + 3;

		drawBorderSide(g, starX, starY, endX, starY, 1, cs.getTopLine(),
				cs.isTopMixed(), cs.isTopPresent(), enabled); // 上边

		drawBorderSide(g, starX, endY, endX, endY, 2, cs.getLeftLine(), cs.isLeftMixed(),
				cs.isLeftPresent(), enabled); // 下边

		drawBorderSide(g, starX, starY, starX, endY, 3, cs.getBottomLine(), cs.isBottomMixed(),
				cs.isBottomPresent(), enabled); // 左边

		drawBorderSide(g, endX, starY, endX, endY, 4, cs.getRightLine(), cs.isRightMixed(),
				cs.isRightPresent(), enabled); // 右边

	}

	/**
	 * Draws a side only when its flags mark it mixed or present and its BorderLine maps to a
	 * non-null EdgeStroke; a line without a color uses the window font color.
	 */
	private void drawBorderSide(Graphics2D g2, double x1, double y1, double x2, double y2,
			int dir, BorderLine bl,
			boolean line1, boolean line2, boolean enabled) {
		Object a2d = null;
		BasicStroke lines1 = null;
		ChartStyle cStyle = StyleDialog.createBorderFormat(style);
		if (line1 || line2) {
			EdgeStroke edge = (bl == null) ? null
					: EdgeStrokeFactory.create(bl.getLineType(), bl.getLineWidth());
			// 根据边框线的类型，识别要绘制的边框线
			if (edge != null) {
				// 各种边框分别用相应数量的线条绘制
				drawStrokes(g2, cStyle, (bl.getColor() == null ? UIConstants.WINDOW_FONTCOLOR : bl.getColor()), edge, // 边框颜色
						x1, y1, x2, y2, dir, enabled);
			}
		}
	}

	/**
	 * Strokes one border side. A two-stroke edge draws its outer line full length and shortens the
	 * inner line at each end where the neighbouring side exists, so the inner lines meet. Any
	 * other edge draws only its first stroke. The pen is moved by (-1,-1) for the whole call and
	 * restored afterwards, and the OS and OS_RELEASE branches shift lines by one pixel per
	 * platform.
	 */
	private void drawStrokes(Graphics2D g2, ChartStyle cStyle, Color color, EdgeStroke edge, double x1, double y1, double x2,
			double y2, int dir, boolean enabled) {

		Stroke oldStroke = g2.getStroke();
		Color oldColor = g2.getColor();
		// 两条线的边框分别绘制，其余只用第一条线绘制
		BasicStroke[] strokes = edge.getStrokes();
		float[] offsets = edge.getOffsets();

		g2.setColor(enabled ? color : ColorUtil.getColor(toGray(color)));
		g2.translate(-1, -1);

		if (strokes.length == 2) {

			// Gap between the two strokes of a double line, used both to shorten the inner line
			// and to size the background strip filled between the lines.
			float offset = offsets[1] - offsets[0];
			// Double lines move one further pixel up and left on top of the translate above.
			x1--;
			y1--;
			x2--;
			y2--;
			// These flags decide whether the inner line is pulled in at each end.
			boolean isTopExist = (cStyle.isBottomMixed() || cStyle.isBottomPresent());
			boolean isBottomExist = (cStyle.isRightMixed() || cStyle.isRightPresent());
			boolean isLeftExist = (cStyle.isTopMixed() || cStyle.isTopPresent());
			boolean isRightExist = (cStyle.isLeftMixed() || cStyle.isLeftPresent());
			if (dir == 1 || dir == 2) {
				// 上、下边框
				float shortside1 = offset;
				float shortside2 = offset;
				// Example with offset 2 and both neighbours present: the inner line starts 2
				// pixels in and ends 3 pixels short. A missing neighbour sets that end's cut to 0,
				// so the line runs the full length.
				if (!isTopExist) {
					shortside1 = 0;
				}
				if (!isBottomExist) {
					shortside2 = 0;
				} else {
					shortside2 = shortside2 + 1;
				}
				if (dir == 1) {
					// 上边框
					if (UIConstants.OS != 1) { // 按平台调整偏移
						drawStrokeLine(g2, strokes[0], x1, y1 + offsets[0], x2 + 1, y2 + offsets[0], true);
						drawStrokeLine(g2, strokes[1], x1 + shortside1, y1 + offsets[1], x2 + 1 - shortside2,
								y2 + offsets[1], true);
					} else if (UIConstants.OS_RELEASE != 3) {
						drawStrokeLine(g2, strokes[0], x1, y1 - 1 + offsets[0], x2 + 1,
								y2 - 1 + offsets[0], true);
						drawStrokeLine(g2, strokes[1], x1 + shortside1, y1 - 1 + offsets[1], x2 + 1 - shortside2,
								y2 - 1 + offsets[1], true);

					} else {
						drawStrokeLine(g2, strokes[0], x1, y1 + offsets[0], x2 + 1, y2 + offsets[0], true);
						drawStrokeLine(g2, strokes[1], x1 + shortside1, y1 + offsets[1], x2 + 1 - shortside2,
								y2 + offsets[1], true);
					}
				} else {
					// 下边框

					if ((item.getStyle() & 0x10) != 0) {
						// With a filled background, the strip between the two bottom lines is
						// repainted with the background before the lines are drawn, so it matches
						// the cell fill.
						float dx = offsets[1] - offsets[0];// 双线之间背景的宽度
						fillCellBackground(g2, style, (float)(x1 + shortside1), (float)(y1 + offsets[0] + 1), (float)(x2 - x1), dx, enabled);
					}
					if (UIConstants.OS != 1) {
						drawStrokeLine(g2, strokes[1], x1, y1 + offsets[1], x2 + 1, y2 + offsets[1], true);
						drawStrokeLine(g2, strokes[0], x1 + shortside1, y1 + offsets[0], x2 + 1 - shortside2,
								y2 + offsets[0], true);
					} else if (UIConstants.OS_RELEASE != 3) {
						drawStrokeLine(g2, strokes[1], x1, y1 - 1 + offsets[1], x2 + 1,
								y2 - 1 + offsets[1], true);
						drawStrokeLine(g2, strokes[0], x1 + shortside1, y1 - 1 + offsets[0], x2 + 1 - shortside2,
								y2 - 1 + offsets[0], true);
					} else {
						drawStrokeLine(g2, strokes[1], x1, y1 + offsets[1], x2 + 1, y2 + offsets[1], true);
						drawStrokeLine(g2, strokes[0], x1 + shortside1, y1 + offsets[0], x2 + 1 - shortside2,
								y2 + offsets[0], true);
					}

				}
			}
			if (dir == 3 || dir == 4) {
				// 左、右边框
				float shortside1 = offset;
				float shortside2 = offset;
				if (!isLeftExist) {
					shortside1 = 0;
				}
				if (!isRightExist) {
					shortside2 = 0;
				}
				if (dir == 3) {
					// 左边框
					if (UIConstants.OS != 1) {
						drawStrokeLine(g2, strokes[0], x1, y1 + offsets[0], x2 + 1, y2 + offsets[0] + 1, true);
						drawStrokeLine(g2, strokes[1], x1 + offsets[1], y1 + shortside1, x2 + 1 + offsets[1],
								y2 + 1 - shortside2, true);
					} else if (UIConstants.OS_RELEASE != 3) {
						drawStrokeLine(g2, strokes[0], x1, y1 + offsets[0], x2 + 1, y2 + 1 + offsets[0], true);
						drawStrokeLine(g2, strokes[1], x1 - 1 + offsets[1], y1 + 1 + shortside1,
								x2 + offsets[1], y2 + 1 - shortside2, true);
					} else {
						drawStrokeLine(g2, strokes[0], x1, y1 + offsets[0], x2 + 1, y2 + 1 + offsets[0], true);
						drawStrokeLine(g2, strokes[1], x1 + offsets[1], y1 + shortside1, x2 + 1 + offsets[1],
								y2 + 1 - shortside2, true);
					}

				} else {
					// 右边框
					if (UIConstants.OS != 1) {

						drawStrokeLine(g2, strokes[0], x1, y1 + offsets[0], x2 + 1, y2 + offsets[0] + 1, true);
						drawStrokeLine(g2, strokes[1], x1 - offsets[1], y1 + shortside1, x2 + 1 - offsets[1],
								y2 + 1 - shortside2, true);
					} else if (UIConstants.OS_RELEASE != 3) {
						drawStrokeLine(g2, strokes[0], x1, y1 + offsets[0], x2 + 1, y2 + 1 - offsets[0], true);
						drawStrokeLine(g2, strokes[1], x1 - offsets[1], y1 + shortside1, x2 + 1 - offsets[1],
								y2 + 1 * 2 - shortside2, true);
					} else {
						drawStrokeLine(g2, strokes[0], x1, y1 + 1 + offsets[0], x2 + 1, y2 + 1 * 2 - offsets[0],
								true);
						drawStrokeLine(g2, strokes[1], x1 - offsets[1], y1 + shortside1, x2 + 1 - offsets[1],
								y2 + 1 - shortside2, true);
					}
				}
			}
		} else {
			// A single stroke is drawn without the one-pixel trim; only the top side is raised by
			// one pixel.
			drawStrokeLine(g2, strokes[0], x1, dir == 1 ? y1 - 1 : y1, x2, dir == 1 ? y2 - 1 : y2,
					false);
		}

		// Undoing the translate and restoring stroke and colour leaves the Graphics as the caller
		// passed it, because drawStrokes runs once per side.
		g2.translate(1, 1);
		g2.setStroke(oldStroke);
		g2.setColor(oldColor);

	}

	/**
	 * With fitZoom and a stroke exactly 1 wide, a vertical line starts one pixel higher and a
	 * horizontal line ends one pixel sooner. For example, (0,5)-(10,5) becomes (0,5)-(9,5).
	 */
	private void drawStrokeLine(Graphics2D g, BasicStroke stroke, double x1, double y1, double x2, double y2,
			boolean fitZoom) {

		g.setStroke(stroke);

		if (fitZoom) {
			if (stroke.getLineWidth() == 1) {
				if (x1 == x2) {
					y1 = y1 - 1;
				} else {
					x2 = x2 - 1;
				}
			}
		}
		Line2D.Double line = new Line2D.Double();
		line.setLine(x1, y1, x2, y2);
		g.draw(line);

	}

	private void fillCellBackground(Graphics2D g2, CellStyle2 style, float x, float y, float width, float height, boolean enabled) {
		// A gradient is used only when the style has gradientFill and a positive fillId. If the
		// renderer returns no paint, the plain fill below is used instead.
		if (style.gradientFill && style.fillId > 0) {
			// 背景色渐变
			AttrTable attr = sheet.getDocument().getAttrTable();
			// The global quick-render flag is forced off only while the paint is built, then
			// restored, so other shape drawing keeps its setting.
			boolean opt = ShapeUtil.isQuickRender();
			ShapeUtil.setQuickRender(false);
			Paint paint = ((AttributeStore)sheet.getSheetFlags()).getRenderer(style.fillId).createPaint(
					attr, 268435479, style.fillId, new Rectangle2D.Float(x, y, width, height), false, null, enabled ? 0 : 1, false, 0, null);
			ShapeUtil.setQuickRender(opt);
			if (paint != null) {
				Paint old = g2.getPaint();
				g2.setPaint(paint);
				// An active AlternationPainter fills the rectangle whenever the fill type is known
				// (not -1); its third argument is false only for fill type 3.
				if (AlternationPainter.active && CellAttributes3.getFillType(attr, 268435479, style.fillId) != -1) {
					AlternationPainter.fill(g2, new Rectangle((int)x, (int)y, (int)width, (int)height), CellAttributes3.getFillType(attr, 268435479, style.fillId) == 3 ? false : true, true);
				} else {
					// The width is taken as the difference of truncated edges, not as a truncated
					// width, so adjacent fills line up. For x 1.5 and width 2.7 this gives 4 - 1 =
					// 3, where truncating the width would give 2.
					g2.fillRect((int)x, (int)y, (int)(x + width) - (int)x, (int)(y + height) - (int)y);
				}
				g2.setPaint(old);
				return;
			}
		}

		Color oldColor = g2.getColor();
		// The plain fill is always white, or the gray of white when disabled; the style's own
		// colour is not used here.
		Color color = enabled ? Color.white : ColorUtil.getColor(toGray(Color.white));

		g2.setColor(color);
		g2.fillRect((int)x, (int)y, (int)(x + width) - (int)x, (int)(y + height) - (int)y);
		g2.setColor(oldColor);
	}

	/**
	 * Draws the item name on one line in the style's font and colour. It shapes and reorders bidi
	 * text when needed, caps the font size, measures and truncates through measureText, positions
	 * by alignment and then draws truncatedText.
	 */
	private void drawText(Graphics g, boolean enabled) {
		CompositeFont baseFont, font;
		Graphics2D g2 = (Graphics2D)g;
		FontConfig g_config = FontConfig.wrap(g2);
		byte txtDirection = (byte)sheet.getDefaultStyle().textDirection;
		int length, lineCount;
		char[] charValues = null;
		float[] lineFlags = null;
		float[] lineWidths = null;
		String str = item.getName();

		length = str.length();
		char[] charArray = new char[length];
		str.getChars(0, length, charArray, 0);
		Color color = this.style.fontColor == null ? UIConstants.WINDOW_FONTCOLOR : this.style.fontColor;
		charValues = charArray;
		if (charValues == null || charValues.length < length)
			charValues = new char[length];
		str.getChars(0, length, charValues, 0);
		// Bidi text is shaped and reordered on a copy. Without explicit direction marks, an even
		// txtDirection passes -2 and an odd one passes -1; for example, direction 0 gives -2.
		boolean isSymbols = CharArrayOps.hasBidi(charValues, 0, length);
		if (isSymbols) {
			char[] tmp2 = new char[length];
			System.arraycopy(charValues, 0, tmp2, 0, length);
			charValues = tmp2;
			FontUtils.shapeChars(charValues, 0, length, 0);
			CharArrayOps.applyBidi(charValues, (app.attrs.BidiRunCache.isExplicit(charValues) ? (int)txtDirection : (txtDirection % 2 == 0 ? -2
					: -1)), txtDirection, 0, length);
		}

		FillStyle rc = style.getFillStyle(null);

		// The cap is 18 points in pixels, scaled by DPIZoom.
		float fontMaxSize = (float)(DlgUtility.toPixels(18.0F) * UIConstants.DPIZoom);

		float fontSize = DlgUtility.fontSizeToPixels(style.latinFont.getSize());

		// The capped fonts are written back into the cached style, so later paints start from the
		// reduced size; the pixel cap is turned back into points and divided by DPIZoom.
		if (fontSize > fontMaxSize && shrinkFont != true) {

			style.eastAsianFont = SheetUtils.createFont(style.eastAsianFont.getFontName(), style.eastAsianFont.getStyle(), (float)(DlgUtility.toPoints(fontMaxSize) / UIConstants.DPIZoom));
			style.latinFont = SheetUtils.createFont(style.latinFont.getFontName(), style.latinFont.getStyle(), (float)(DlgUtility.toPoints(fontMaxSize) / UIConstants.DPIZoom));

		} else if (UIConstants.DPIZoom > 1.0) {

			style.eastAsianFont = SheetUtils.createFont(style.eastAsianFont.getFontName(), style.eastAsianFont.getStyle(), fontSize);
			fontSize = DlgUtility.fontSizeToPixels(style.latinFont.getSize());
			style.latinFont = SheetUtils.createFont(style.latinFont.getFontName(), style.latinFont.getStyle(), fontSize);

		}
		baseFont = (CompositeFont)app.layout.RowAutoFit.createFont(style, 1.0F);
		// baseFont is built from the possibly rewritten style fonts at scale 1.
		font = shrinkFont == true ? (CompositeFont)baseFont.deriveFont((float)(baseFont.getSize() - 2)) : baseFont;
		CompositeFontMetrics cfm = FontCache.getCompositeFontMetrics(font);

		float lineHeight = (cfm.roman.getLineHeight(rc));
		float lineHeight_cjk = (cfm.cjk.getLineHeight(rc));

		g_config.applyFont(font, rc);

		g_config.setColor(enabled ? color : ColorUtil.getColor(toGray(color)));

		lineCount = 1;

		// 1.判断是否为中日韩
		if (lineFlags == null || lineCount + 1 > lineFlags.length) {
			lineFlags = new float[lineCount + 1];
		}
		int line = 0;
		// If the CJK line height is larger, each flag starts at 0 and a line is marked 1 at its
		// first wide character. Otherwise each flag starts at 1 and a line is marked 0 at its
		// first non-wide character. Either way the rest of that line is skipped, and scanning
		// stops once the line index reaches the array length (2 here).
		if (lineHeight < lineHeight_cjk) {
			for (int i = 0; i <= lineCount; i++) {
				lineFlags[i] = 0;
			}
			boolean isWideChars = true;
			for (int i = 0; i < length; i++) {
				isWideChars = SheetUtils.isWideChar(charValues[i]);
				if (isWideChars == true) {
					lineFlags[line++] = 1;
					while (i < length && charValues[i] != '\n') {
						i++;
					}
				} else if (charValues[i] == '\n') {
					line++;
				}
				if (line >= lineFlags.length) {
					break;
				}
			}
		} else {
			for (int i = 0; i <= lineCount; i++) {
				lineFlags[i] = 1;
			}
			boolean isWideChars = false;
			for (int i = 0; i < length; i++) {
				char ch = charValues[i];
				isWideChars = SheetUtils.isWideChar(ch);
				if (isWideChars == false) {
					if (ch == '\n') {
						line++;
					} else {
						lineFlags[line++] = 0;
						while (i < length && charValues[i] != '\n') {
							i++;
						}
					}
					if (line >= lineFlags.length) {
						break;
					}
				}
			}

		}
		// 计算初N个字符占用的宽度，来计算显示字符的个数
		lineWidths = measureText(cfm, rc, font, lineCount, style, lineWidths, charValues, length);

		// 计算文本区域的左上角的x位置
		float xWellPosition = (float)computeTextX(lineWidths, width, 0, txtDirection) + 3;
		float yWellPosition = 0;
		float lineA = cfm.getHeight();
		// The baseline is raised only by how much the font height exceeds the drawing height; for
		// example, a height of 24 against 20 moves the text up 4.
		yWellPosition = marginX + UIConstants.DPIAdjust(3) - ((lineA > height) ? (lineA - height) : 0); // 如果行高超出height，才进行偏移
		if (truncatedText != null) {
			// reverseChars works in place on truncatedText, so the reversal is applied just before
			// drawing.
			reverseChars(isSymbols, txtDirection, truncatedText, truncatedText.length);
			app.text.layout.LineBreaker.drawEmphasized(truncatedText, truncatedText.length, xWellPosition + 0, yWellPosition, g_config, cfm, style,
					(byte)0, FontUtils.getDefaultFlags(), 0, txtDirection, font.styleFlags, 1.0f);
		}

		g_config.dispose();
	}

	@Override
	public int getIconWidth() {
		// The reported size is the full icon size, not the inset drawing width and height.
		return LayoutMetrics.ICON_WIDTH;
	}

	@Override
	public int getIconHeight() {
		return LayoutMetrics.ICON_HEIGHT;
	}

	/**
	 * Returns 0 when there is no sheet, otherwise the sheet's type code.
	 */
	private int getLevel() {
		int level = 0;
		if (sheet != null) {
			level = SheetUtils.getTypeCode(sheet); // check the level
		}
		return level;
	}

	/**
	 * Alignment 2 centres, 3 right-aligns, and any other value left-aligns; txtDirection 1 mirrors
	 * each case. Example: width 60 and text 20 centre at 1 + 40 / 2 = 21, or at 60 - 1 - 20 = 39
	 * right to left.
	 */
	private float computeTextX(float[] len, float length, int offset, byte txtDirection) {
		int align = this.style.horizontalAlign;
		switch (align) {
		case 2:
			// 居中
			if (txtDirection == 1) {

				return length - 1 - (length - len[offset]) / 2;

			} else {

				return 1 + (length - len[offset]) / 2;
			}
		case 3: {
			// 右对齐
			if (txtDirection == 1) {

				return (length - LayoutMetrics.LEFT_MARGIN);
			} else {
				return length - len[offset] - LayoutMetrics.RIGHT_MARGIN;
			}
		}
		default: {
			if (txtDirection == 1) {
				if (align == 0) {

					return length - LayoutMetrics.LEFT_MARGIN;
				} else {

					return len[offset] + LayoutMetrics.RIGHT_MARGIN;
				}
			} else {

				return LayoutMetrics.LEFT_MARGIN;
			}
		}
		}
	}

	/**
	 * Reverses only when there are no bidi characters and the direction is 1, since bidi text was
	 * already reordered; "abc" becomes "cba".
	 */
	private void reverseChars(boolean isSymbols, byte txtDirection, char[] charValues, int length) {
		// 从右到左且无双向字符时翻转字符顺序
		if ((!isSymbols) && txtDirection == 1) {
			for (int i = 0; i < length / 2; i++) {
				char tmp = charValues[i];
				charValues[i] = charValues[length - i - 1];
				charValues[length - i - 1] = tmp;

			}
		}
	}

	/**
	 * Returns a copy of chars[start, end), dropping a leading newline. It returns null for null,
	 * empty or zero-length input or an empty range, and the same array unchanged when start or end
	 * lies outside length.
	 */
	private char[] trimText(char[] chars, int start, int end, int length) {
		if (chars == null || chars.length == 0 || length == 0)
			return null;
		if (start >= length || end > length)
			return chars;

		if (chars[start] == '\n')
			start++;
		if (end <= start)
			return null;

		char[] rc = new char[end - start];
		System.arraycopy(chars, start, rc, 0, end - start);
		return rc;
	}

	/**
	 * Adds glyph widths into ws[0]. Once the total passes width - 2, it rescans from the start and
	 * keeps the prefix before the character at which the advance passes width minus the ellipsis
	 * width, then appends "..." and returns. Only ws[0] carries a result; the other lineCount
	 * entries are zeroed. Text that fits is stored whole in truncatedText.
	 */
	private float[] measureText(CompositeFontMetrics fontsms, FillStyle rc, CompositeFont f, int lineCount, CellStyle2 sty,
			float[] ws, char[] charValues, int iLength) {
		if (ws == null || lineCount + 1 > ws.length) {
			ws = new float[lineCount + 1];
		}
		for (int i = 0; i <= lineCount; i++) {
			ws[i] = 0;
		}
		float xAdv = 0;
		// The ellipsis reserve is three dot widths plus 2; with a dot 2 wide it is 8, so on a
		// width of 60 the cut comes after an advance of 52.
		float ellipsisWidth = fontsms.glyphWidth('.', rc, FontUtils.defaultBold(), f.styleFlags) * 3 + 2;
		// 限定文本块的长度范围
		for (int j = 0; j < iLength; j++) {
			ws[0] = fontsms.glyphWidth(charValues[j], rc, FontUtils.defaultBold(), f.styleFlags) + ws[0];
			if (ws[0] > width - 2) {
				xAdv = 0;
				ws[0] = 0;
				for (int i = 0; i < iLength; i++) {
					xAdv = fontsms.glyphWidth(charValues[i], rc, FontUtils.defaultBold(), f.styleFlags) + xAdv;
					// trimText excludes character i and returns null at i = 0, which is why the
					// check below also requires a non-null prefix.
					truncatedText = trimText(charValues, 0, i, iLength);
					if (xAdv > width - ellipsisWidth && truncatedText != null) {
						char[] result = new char[truncatedText.length + 3];
						System.arraycopy(truncatedText, 0, result, 0, truncatedText.length);
						result[result.length - 1] = '.';
						result[result.length - 2] = '.';
						result[result.length - 3] = '.';
						truncatedText = result;
						ws[0] += ellipsisWidth;
						return ws;
					}
					ws[0] = xAdv;
				}
			}
		}
		truncatedText = charValues;
		return ws;

	}

	/**
	 * Converts to luminance with weights 0.3, 0.59 and 0.11, keeps the alpha and packs the same
	 * gray into R, G and B as an ARGB int. Pure red gives 255 * 0.3 = 76.5, truncated to 76 in
	 * each channel.
	 */
	private int toGray(Color c) {
		int r = (int)(c.getRGB() >> 16 & 0xff);
		int g = (int)(c.getRGB() >> 8 & 0xff);
		int b = (int)((c.getRGB() >> 0 & 0xff));
		int gray = (int)(r * 0.3 + g * 0.59 + b * 0.11);

		return (((((0 + c.getAlpha() << 8) + gray << 8) + gray) << 8) + gray);
	}
}
