/*
 * Draws a ruler shape: an axis line ending in an arrowhead, with major and minor ticks, optional
 * grid lines and numeric labels, all placed around an origin given by setOrigin. The orientation
 * field chooses a horizontal axis through originY or a vertical one through originX. The static
 * angle field, set by setAngle and shared by every instance, chooses how far the axis extends
 * across the shape's box. Lengths are held in pixels in memory and in points in the saved bytes:
 * the adjust hooks convert them around open and save, and getBytes appends the ruler fields after
 * the superclass bytes. setOrigin and setAngle must be called before paint, because the origin is
 * not saved.
 */
package ruler;

import game.commonkit.DlgUtility;
import game.commonkit.SheetUtils;
import emo.commonkit.font.FontCache;
import game.commonkit.CellAttributes3;
import emo.dialog.texture.TexturePaintFactory;
import emo.doors.DoorsObject;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.shape.ShapeObject;
import app.shape.draw.ShapeUtil;
import app.chart.style.ColorPalette;
import app.listformat.ShapeBorderAttributes;
import app.storage.ByteWriter;
import app.storage.BinaryCodec;
import app.tools.geom.ScratchPath;
import app.export.graphics.ExtendedGraphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.text.NumberFormat;

/**
 * A shape object of type 25 whose drawing is done entirely in paint; the fields below are its
 * settings and are persisted by getBytes, except those marked transient.
 */
public class Ruler extends ShapeObject {

	/**
	 * 0 draws the axis horizontally at originY and 1 draws it vertically at originX; any other
	 * value leaves paint with only its setup and cleanup.
	 */
	private int orientation;
	/**
	 * When set, paint flips the sign of the labels and moves the arrowhead to the start of the
	 * axis.
	 */
	private boolean reversed;
	/**
	 * Pixel distance between major ticks while in memory; paint divides it by subdivisions + 1 to
	 * get the minor step, for example 19 / (4 + 1) = 3.8 pixels.
	 */
	private float labelSpacing = 19.0f;
	/**
	 * Value added per major tick, so the label at the n-th major tick reads n * scale2.
	 */
	private float scale2 = 1.0f;
	/**
	 * Length of a major tick in pixels; minor ticks use half of it, and labels above a horizontal
	 * axis are raised by it.
	 */
	private float tickLength = 5.0f;
	/**
	 * Number of minor ticks between two major ticks; a major tick falls on every (subdivisions +
	 * 1)-th step.
	 */
	private int subdivisions = 4;
	// 绘制刻度
	private boolean drawTicks = true;
	// 显示次刻度
	private boolean minorTicks = true;
	/**
	 * When set, each major tick is replaced by a line reaching maxValue pixels to both sides of
	 * the axis.
	 */
	private boolean showGrid;
	// 显示标签
	private boolean showLabels;
	// 标签的摆放位置
	private short labelSide = 1; // 0----0 左上 1----1 右下
	// 精度
	private byte decimalDigits;
	/**
	 * Point size of the label font; paint rebuilds the cached font whenever the cached size
	 * differs from this value.
	 */
	private int fontSize = 10;

	// 标尺原点坐标
	private transient float originX;
	/**
	 * Transient, so getBytes never writes the origin and it starts at 0 after loading until
	 * setOrigin is called.
	 */
	private transient float originY;
	/**
	 * Cached label font and its metrics, built lazily in paint and cleared by dispose.
	 */
	private transient Font font;
	private transient FontMetrics fontMetrics;

	/**
	 * Angle in degrees, static and so shared by all rulers: setAngle on any instance changes how
	 * every ruler paints.
	 */
	private static int angle;
	
	/**
	 * A new ruler gets object type 25, the same type the loading constructor passes to its
	 * superclass.
	 */
	public Ruler() {
		this.setObjectType(25);
	}

	/**
	 * Builds the ruler from stored data through the superclass with object type 25.
	 */
	public Ruler(DoorData dd) {
		super(dd, 25);
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}

	public boolean isDrawTicks() {
		return drawTicks;
	}

	public void setDrawTicks(boolean drawTicks) {
		this.drawTicks = drawTicks;
	}

	public boolean isMinorTicks() {
		return minorTicks;
	}

	public void setMinorTicks(boolean minorTicks) {
		this.minorTicks = minorTicks;
	}

	public short getLabelSide() {
		return labelSide;
	}

	public void setLabelSide(short side) {
		labelSide = side;
	}

	public float getScale() {
		return scale2;
	}

	public void setScale(float scale) {
		scale2 = scale;
	}

	public float getTickLength() {
		return tickLength;
	}

	public void setTickLength(float length) {
		tickLength = length;
	}

	public float getLabelSpacing() {
		return labelSpacing;
	}

	public void setLabelSpacing(float spacing) {
		labelSpacing = spacing;
	}

	public int getSubdivisions() {
		return subdivisions;
	}

	public void setSubdivisions(int subdivisions) {
		this.subdivisions = subdivisions;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public boolean isReversed2() {
		return reversed;
	}

	public void setReversed2(boolean reversed) {
		this.reversed = reversed;
	}

	/**
	 * Sets the point the ticks and labels are measured from; paint reads it both directly and
	 * through local copies.
	 */
	public void setOrigin(float x, float y) {
		originX = x;
		originY = y;
	}

	public void setDecimalDigits(byte decimalDigits) {
		this.decimalDigits = decimalDigits;
	}

	public byte getDecimalDigits() {
		return decimalDigits;
	}

    /**
     * Resolves the line paint, draws the axis line, then loops over tick positions drawing ticks,
     * grid lines and labels, and finally fills the arrowhead.
     */
    @Override
    public void paint(Graphics g, double sx, double sy, Point2D pt, boolean sel, boolean printer,
            int printx, int printy, boolean shapePrint, boolean trust, boolean textOver) {
		Graphics2D g2d = (Graphics2D) g;
		Paint oldPaint = g2d.getPaint();
		Stroke oldStroke = g2d.getStroke();

		// The palette and palette indices feed resolvePaint, which yields the paint used for the
		// axis and ticks.
		AppContext2 context = AppContext2.findContext(null);
		ColorPalette palette = context.getPalette(document);
		int[] index = context.getPaletteIndices(document);
		Paint defPaint = getLineInfo().resolvePaint(this.attrTable, getFillAttRow(), getLineOtherLib(), null, false, palette, 0, false, 2, false, this.getParentObject() != null, index);
		// For printy 1, 2 or SheetUtils.NO_INDEX a solid colour is forced to black, and for values
		// above 90 the paint is inverted; other values keep it as resolved.
		if (printy == 1 || printy == 2 || printy == SheetUtils.NO_INDEX) {
			if (defPaint instanceof Color)
				defPaint = Color.black;
		} else if (printy > 90) {
			defPaint = ShapeUtil.invertPaint(defPaint);
		} 
		Paint paint = defPaint;
		// A null paint returns here, before the selection flag is set, so nothing needs to be
		// undone.
		if(defPaint == null) {
			return;
		}
		// The document is marked selected for the whole drawing, and the finally block clears the
		// flag even if drawing throws.
		document.setSelected(true);
		try {
			g2d.setPaint(defPaint);
			
			// 非纯色时，标签改用填充颜色
			if (!(defPaint instanceof Color))
				paint = CellAttributes3.getFillColor(this.attrTable, getFillAttRow(), getLineOtherLib());
			int style = ShapeBorderAttributes.getBeginArrowSize(this.attrTable, getLineAttRow(), getPaintLineLib());
			float arrScale = ShapeBorderAttributes.getArrowScale(this.attrTable, getLineAttRow(), getPaintLineLib()) * DlgUtility.POINT_TO_PIXEL;
			// The offset is taken from the arrow scale before the clamp below, so scales under 1
			// give a smaller offset than the stroke uses.
			double offset = TexturePaintFactory.getPatternOffset(3, 5, arrScale);
			arrScale = arrScale < 1.0f ? 1.0f : arrScale;
			g2d.setStroke(TexturePaintFactory.createStroke(style, arrScale));

			// The font is rebuilt only when missing or when fontSize changed; the new font is set
			// on this Graphics only on rebuild.
			if(font == null || font.getSize() != fontSize) {
				font = FontCache.getPointFont(UIConstants.FONT_SCHEME[2], Font.PLAIN, fontSize);
				g2d.setFont(font);
				fontMetrics = FontCache.getFontMetrics(font);
			}
			
		// Integer division happens before the float conversion, so ascent 9 and descent 2 give 5,
		// not 5.5.
		final float txtHeight = (fontMetrics.getAscent() + fontMetrics.getDescent()) / (int) 2;
			
			final float space = labelSpacing / (float) (subdivisions + 1);
			NumberFormat decimalFormat = null;
			if (showLabels) {
				// The minimum and maximum fraction digits are equal, so every label shows exactly
				// decimalDigits decimals, for example 2 with one digit shows as 2.0 in the default
				// locale.
				decimalFormat = NumberFormat.getNumberInstance();
				decimalFormat.setMaximumFractionDigits(decimalDigits);// 小数精度
				decimalFormat.setMinimumFractionDigits(decimalDigits);
			}
			String str;
			// Exactly 0, 90, 180 and 270 degrees give cases 0 to 3, and the open ranges between
			// them give cases 4 to 7; 360 or more, or a negative angle, keeps case 0.
			int orientation2 = 0;// 0:水平; 1:竖直; 2:水平反向; 3:竖直反向; 4:斜度上倾; 5:斜度上倾反向;
									// 6:斜度下倾; 7:斜度下倾反向;

			double ag2 = Math.toRadians(angle);
			double ag3 = 0;
			switch (angle) {
			case 0:
				break;
			case 90:
				orientation2 = 1;
				break;
			case 180:
				orientation2 = 2;
				break;
			case 270:
				orientation2 = 3;
				break;
			}
			// Within the slanted ranges ag3 is the angle left to the next right angle, for example
			// 135 degrees gives case 5 with ag3 equal to 45 degrees; in case 4 ag3 stays 0 and ag2
			// is used instead.
			if (angle > 0 && angle < 90) {
				orientation2 = 4;
			}

			if (angle > 90 && angle < 180) {
				ag3 = Math.toRadians(180 - angle);
				orientation2 = 5;
			}

			if (angle > 180 && angle < 270) {
				ag3 = Math.toRadians(270 - angle);
				orientation2 = 6;
			}

			if (angle > 270 && angle < 360) {
				ag3 = Math.toRadians(360 - angle);
				orientation2 = 7;
			}

			final float x = getX();
			final float y = getY();
			final float width = getWidth();
			final float height = getHeight();
			final float ox = this.originX;
			final float oy = this.originY;

			// The shape's diagonal is the lowest value maxValue can return, so ticks cover at
			// least that many steps even when the clip is small.
			float bevel = (float) Math.sqrt(width * width + height * height);
			float maxValue = maxValue(g2d.getClip(), bevel);
			if (orientation == 0) {
				float start = getX();
				float end = start + getWidth();// 水平线两端

				// 刻度个数相关
				int start1 = 0;
				int end1 = 0;
				double interval = 0;
				float amount = 0;
				float each = 0;
				Shape shape1 = null;
				if (reversed) {
					ScratchPath.line.setLine(start + offset, this.originY, end - offset, this.originY);
				} else {
					ScratchPath.line.setLine(start, this.originY, end - offset, this.originY);
				}
				// Each case replaces the axis line with a segment through the origin spanning the
				// shape's box along the chosen direction, and stores the first and last tick index
				// in minor steps from ox, with the end shortened by twice the arrow offset.
				switch (orientation2) {
				case 0:
					ScratchPath.line.setLine(x, oy, x + width - offset, oy);
					// For example x = 100, width = 200, ox = 150, space = 3.8 and offset 0 give
					// start1 = -13 and end1 = 39, since the cast truncates toward zero.
					start1 = (int) ((x - ox) / space);
					end1 = (int) ((x + width - ox - 2 * offset) / space);
					// 画箭头
					shape1 = TexturePaintFactory.createArrow(3,
							5, arrScale, x + width, oy, 0);

					break;
				case 1:
					// At 90 degrees the box's vertical extent around oy is laid out along the
					// horizontal line: oy - y before the origin and y + height - oy after it.
					ScratchPath.line.setLine(ox - (oy - y), oy, y + height - oy + ox, oy);
					start1 = (int) ((ox - (oy - y) - ox)/ space);
					end1 = (int) ((y + height - oy + ox - ox - 2 * offset)/ space);
					// 画箭头
					shape1 = TexturePaintFactory.createArrow(3,
							5, arrScale, y + height - oy + ox, oy, 0);
					break;
				case 2:
					ScratchPath.line.setLine(ox - (x + width - ox), oy, ox + (ox - x), oy);
					start1 = (int) ((ox - (x + width - ox) - ox)/ space);
					end1 = (int) ((ox + (ox - x) - ox - 2 * offset)/ space);
					// 画箭头
					shape1 = TexturePaintFactory.createArrow(3,
							5, arrScale, ox + (ox - x), oy, 0);
					break;
				case 3:
					ScratchPath.line.setLine(ox - (y + height - oy), oy, ox + (oy - y), oy);
					start1 = (int) ((ox - (y + height - oy) - ox)/ space);
					end1 = (int) ((ox + (oy - y) - ox - 2 * offset)/ space);
					// 画箭头
					shape1 = TexturePaintFactory.createArrow(3,
							5, arrScale, ox + (oy - y), oy, 0);
					break;
				case 4: // 斜度上倾
					// Distances to the top and bottom edges are divided by sin of the angle; if
					// the run toward the bottom edge is longer than the room to the right edge,
					// the end is cut at the right edge using cos instead.
					double line1 = (y + height - oy) / Math.tan(ag2);
					float pointCut = (float) (ox - (oy - y) / Math.sin(ag2));
					float pointCut2 = (float) (ox + (y + height - oy) / Math.sin(ag2));
					if (line1 > x + width - ox) {
						pointCut2 = (float) (ox + (x + width - ox) / Math.cos(ag2));
					}
					ScratchPath.line.setLine(pointCut, oy, pointCut2, oy);
					// 刻度个数相关
					start1 = (int) ((pointCut - ox) / space);
					end1 = (int) ((pointCut2 - ox - 2 * offset) / space);
					// 画箭头
					shape1 = TexturePaintFactory.createArrow(3,
							5, arrScale, pointCut2, oy, 0);

				    break;
				case 5:// 斜度上倾反向
					// Same construction as case 4, but the test against the left edge uses the
					// complementary angle ag3.
					double line2 = (y + height - oy) / Math.tan(ag3);
					pointCut = (float) (ox - (oy - y) / Math.sin(ag2));
					pointCut2 = (float) (ox + (y + height - oy) / Math.sin(ag2));
					if (line2 > ox - x) {
						pointCut2 = (float) (ox + (ox - x) / Math.cos(ag3));
					}
					// 刻度个数相关
					ScratchPath.line.setLine(pointCut, oy, pointCut2, oy);
					start1 = (int) ((pointCut - ox) / space);
					end1 = (int) ((pointCut2 - ox - 2 * offset) / space);
					// 画箭头
					shape1 = TexturePaintFactory.createArrow(3,
							5, arrScale, pointCut2, oy, 0);
					break;
				case 6:// 斜度下倾
					// The far end is measured with cos of ag3 to the top edge, or with sin of ag3
					// to the left edge when that edge is reached first.
					double line3 = (oy - y) * Math.tan(ag3);
					pointCut = (float) (ox - (y + height - oy) / Math.cos(ag3));
					pointCut2 = (float) (ox + (oy - y) / Math.cos(ag3));
					if (line3 > ox - x) {
						pointCut2 = (float) (ox + (ox - x) / Math.sin(ag3));
					}
					// 刻度个数相关
					ScratchPath.line.setLine(pointCut, oy, pointCut2, oy);
					start1 = (int) ((pointCut - ox) / space);
					end1 = (int) ((pointCut2 - ox - 2 * offset) / space);
					// 画箭头
					shape1 = TexturePaintFactory.createArrow(3,
							5, arrScale, pointCut2, oy, 0);
					break;
				case 7:// 斜度下倾反向
					// The far end is measured with sin of ag3 to the top edge, or with cos of ag3
					// to the right edge when that edge is reached first.
					double line4 = (oy - y) / Math.tan(ag3);
					pointCut = (float) (ox - (y + height - oy) / Math.sin(ag3));
					pointCut2 = (float) (ox + (oy - y) / Math.sin(ag3));
					if (line4 > x + width - ox) {
						pointCut2 = (float) (ox + (x + width - ox) / Math.cos(ag3));
					}
					// 刻度个数相关
					ScratchPath.line.setLine(pointCut, oy, pointCut2, oy);
					start1 = (int) ((pointCut - ox) / space);
					end1 = (int) ((pointCut2 - ox - 2 * offset) / space);
					// 画箭头
					shape1 = TexturePaintFactory.createArrow(3,
							5, arrScale, pointCut2, oy, 0);
					break;
				default:
					break;
				}
				g2d.draw(ScratchPath.line);
				if (showLabels) {
					// start1 / (subdivisions + 1) is integer division, so -13 with subdivisions 4
					// gives -2, and the end label from 39 gives 7; these two strings measure the
					// widest label.
					str = decimalFormat.format(start1 / (subdivisions + 1) * scale2);
					String zstr = decimalFormat.format(end1 / (subdivisions + 1) * scale2);
					float tx1 = fontMetrics.stringWidth(str);
					float tx2 = fontMetrics.stringWidth(zstr);
					float txwidth = Math.max(tx1, tx2);
					// 按标签宽度决定每隔几个大刻度标注一次
					float subTmp = txwidth / labelSpacing;
					float am = txwidth % labelSpacing;
					int aa = (int) subTmp;
					interval = (aa) + (am > 0 ? 1 : 0);
				} else {
					interval = 1;
				}
				// maxValue serves as the tick-index bound, so the loop steps from -maxValue to
				// maxValue in minor steps of space pixels.
				for (int i = (int) -maxValue; i <= maxValue; i++) {
					each = this.originX + i * space;
					// A major tick sits at each multiple of subdivisions + 1; index 0 is excluded,
					// so the origin gets neither a major tick nor a label.
					if (i % (subdivisions + 1) == 0 && i != 0) {
						if (showLabels) {
							// For example i = 10, subdivisions 4 and scale2 1 give 2, shown as -2
							// when reversed.
							float toDraw = i * scale2 / (subdivisions + 1);
							str = decimalFormat.format(reversed ? -toDraw : toDraw);
							float textWidth = fontMetrics.stringWidth(str);
							// Only major indices divisible by interval get text; with interval 2
							// the majors ..., -2, 2, 4, ... are labelled.
							if (i / (subdivisions + 1) % interval == 0) {
								g2d.setPaint(paint);
								if (labelSide == 1) {
									// For ExtendedGraphics the label is drawn one character at a
									// time at integer positions, advancing x by each character's
									// width.
									if(g2d instanceof ExtendedGraphics) {
										char[] cs = str.toCharArray();
										char[] each2 = new char[1];
										each2[0] = ' ';
										int txx = (int) (each - textWidth / 2);
										// labelSide 1 puts the text below the axis, two half text
										// heights under originY.
										int txy = (int) (this.originY + 2 * txtHeight);
										for(int j = 0; j < cs.length; j ++) {
											each2[0] = cs[j];
											g2d.drawString(new String(each2, 0, 1), txx, txy);
											txx += fontMetrics.charWidth(cs[j]);
										}
									} else {
										g2d.drawString(str, each - textWidth / 2, this.originY + 2 * txtHeight);
									}
								}
								else if(labelSide == 0) {
									if(g2d instanceof ExtendedGraphics) {
										char[] cs = str.toCharArray();
										char[] each2 = new char[1];
										each2[0] = ' ';
										int txx = (int) (each - textWidth / 2);
										// labelSide 0 puts the text above the axis, clear of the
										// tick by tickLength plus a third of the half text height.
										int txy = (int) (this.originY - txtHeight / 3 - tickLength);
										for(int j = 0; j < cs.length; j ++) {
											each2[0] = cs[j];
											g2d.drawString(new String(each2, 0, 1), txx, txy);
											txx += fontMetrics.charWidth(cs[j]);
										}
									} else {
										g2d.drawString(str, each - textWidth / 2, this.originY - txtHeight / 3 - tickLength);
									}
								}
								// Restores the line paint, because labels may use the fill colour
								// when the line paint is not solid.
								g2d.setPaint(defPaint);
							}
						}
						// With minor ticks off, i jumps by subdivisions and the loop's increment
						// lands on the next major index.
						if (!minorTicks) {
							i = i + subdivisions;
						}
						// With ticks off the loop skips the draw below, so only labels appear.
						if (!drawTicks) {
							continue;
						}
						// Major ticks rise from the axis, toward smaller y.
						ScratchPath.line.setLine(each, this.originY, each, this.originY - tickLength);
						if (showGrid) {
							// The grid line replaces the tick segment, so the tick itself is not
							// drawn when the grid is on.
							ScratchPath.line.setLine(each, this.originY - maxValue, each, this.originY + maxValue);
						}
					} else {
						if (drawTicks && minorTicks) {
							ScratchPath.line.setLine(each, this.originY, each, this.originY - tickLength / 2);
						}
					}
					// ScratchPath.line is one shared line object, so each segment is drawn right
					// after it is set.
					g2d.draw(ScratchPath.line);
				}
				// Stroke style 0 is set before filling the arrowhead, so the dash style chosen for
				// the axis does not affect it.
				g2d.setStroke(TexturePaintFactory.createStroke(0, arrScale));
				// A reversed ruler gets its arrowhead at getX() pointing at 180 degrees instead of
				// the one built by the switch.
				if(reversed)
					shape1 = TexturePaintFactory.createArrow(3, 5, arrScale, start, this.originY, 180);
				g2d.fill(shape1);
			} else if (orientation == 1) {
				if(angle == 90) {
					orientation2 = 1;
				}
				float start = getY();
				float end = start + getHeight();// 垂直线两端
				// 刻度个数相关
				int start1 = 0;
				int end1 = 0;
				double interval = 0;
				float amount = 0;
				float each = 0;
				Shape shape1 = null;
				if (reversed) {
					ScratchPath.line.setLine(this.originX, start, this.originX, end - offset);
				} else {
					ScratchPath.line.setLine(this.originX, start + offset, this.originX, end);
				}
				switch (orientation2) {
				case 0:
					// At 0 degrees the axis runs from y + offset to the bottom of the box, leaving
					// room for the arrowhead at y.
					ScratchPath.line.setLine(ox, y + offset, ox, y + height);
					start1 = (int) ((y - oy + 2 * offset) / space);
					end1 = (int) ((y + height - oy) / space);
					// 画箭头
					shape1 = TexturePaintFactory.createArrow(3,
							5, arrScale, ox, y, -90);
					break;
				case 1:
					ScratchPath.line.setLine(ox, oy - (x + width - ox), ox, oy + ox - x);
					start1 = (int) ((oy - (x + width - ox) - oy + 2 * offset)/ space);
					end1 = (int) ((oy + ox - x - oy)/ space);
					// 画箭头
					shape1 = TexturePaintFactory.createArrow(3,
							5, arrScale, ox, oy - (x + width - ox), -90);
					break;
				case 2:
					ScratchPath.line.setLine(ox, oy - (y + height - oy), ox, oy + (oy - y));
					start1 = (int) ((oy - (y + height - oy) - oy + 2 * offset)/ space);
					end1 = (int) ((oy + (oy - y) - oy)/ space);
					// 画箭头
					shape1 = TexturePaintFactory.createArrow(3,
							5, arrScale, ox, oy - (y + height - oy), -90);
					break;
				case 3:
					ScratchPath.line.setLine(ox, oy - (ox - x), ox, oy + (x + width - ox));
					start1 = (int) ((oy - (ox - x) - oy + 2 * offset)/ space);
					end1 = (int) ((oy + (x + width - ox) - oy)/ space);
					// 画箭头
					shape1 = TexturePaintFactory.createArrow(3,
							5, arrScale, ox, oy - (ox - x), -90);
					break;
				case 4:
					// The top end is cut at the right edge, using sin of ag2, when the run
					// measured with tan exceeds the room to the right of ox.
					double line5 = (oy - y) * Math.tan(ag2); 
					float pointCut5 = (float) (oy - (oy - y) / Math.cos(ag2));
					float pointCut6 = (float) (oy + (y + height - oy) / Math.cos(ag2));
		          if(line5 > x + width - ox)
				        {
				          pointCut5 = (float) (oy - (x+width - ox) / Math.sin(ag2));
				        }
					ScratchPath.line.setLine(ox, pointCut5, ox, pointCut6);
					start1 =  (int) ((pointCut5 - oy + 2 * offset) / space);
					end1 = (int) ((pointCut6 - oy)/ space);
					shape1 = TexturePaintFactory.createArrow(3,
							5, arrScale, ox, pointCut5, -90);
					break;
				case 5:
					// The two sub-branches differ only in the top end: cut at the right edge with
					// sin of ag3, or at the bottom-edge distance with cos of ag3.
					double line6 = (y + height - oy) * Math.tan(ag3);
		          if(line6 > x + width - ox)
				        {
		        	float pointCut7 = (float) (oy - (x+width - ox) / Math.sin(ag3));
		  			float	pointCut8 = (float) (oy + (oy - y) / Math.cos(ag3));
		  			
		  			ScratchPath.line.setLine(ox, pointCut7, ox, pointCut8);
		  			start1 = (int) ((pointCut7 - oy + 2 * offset) / space);
		  			end1 = (int) ((pointCut8 - oy)/ space);
		  			shape1 = TexturePaintFactory.createArrow(3,
		  					5, arrScale, ox, pointCut7, -90);
				        }
		          else
		          {
		        	  float pointCut7 = (float) (oy - (y + height - oy)/ Math.cos(ag3));
			  			  float	pointCut8 = (float) (oy + (oy - y)/ Math.cos(ag3));
			  			
			  			ScratchPath.line.setLine(ox, pointCut7, ox, pointCut8);
			  			start1 = (int) ((pointCut7 - oy + 2 * offset) / space);
			  			end1 = (int) ((pointCut8 - oy)/ space);
			  			shape1 = TexturePaintFactory.createArrow(3,
			  					5, arrScale, ox, pointCut7, -90);
		          }
					break;
				case 6:
					// The top end is cut at the left edge with cos of ag3 when that edge is
					// reached first, otherwise at the bottom-edge distance with sin of ag3.
					double line7 = (y + height - oy) / Math.tan(ag3);
		          if(line7 > ox - x)
				        {
		        	float pointCut7 = (float) (oy - (ox - x) / Math.cos(ag3));
		  			float	pointCut8 = (float) (oy + (oy - y) / Math.sin(ag3));
		  			ScratchPath.line.setLine(ox, pointCut7, ox, pointCut8);
		  			start1 = (int) ((pointCut7 - oy + 2 * offset) / space);
		  			end1 = (int) ((pointCut8 - oy)/ space);
		  			shape1 = TexturePaintFactory.createArrow(3,
		  					5, arrScale, ox, pointCut7, -90);
				        }
		          else
		          {
		        	  float pointCut7 = (float) (oy - (y + height - oy)/ Math.sin(ag3));
			  			float	pointCut8 = (float) (oy + (oy - y)/ Math.sin(ag3));
			  			ScratchPath.line.setLine(ox, pointCut7, ox, pointCut8);
			  			start1 = (int) ((pointCut7 - oy + 2 * offset) / space);
			  			end1 = (int) ((pointCut8 - oy)/ space);
			  			shape1 = TexturePaintFactory.createArrow(3,
			  					5, arrScale, ox, pointCut7, -90);
		          }
					break;
				case 7:
					// The top end starts at the top-edge distance with cos of ag3 and is moved to
					// the left edge with sin of ag3 when that edge is reached first.
					double line8 = (oy - y) * Math.tan(ag3);
					double pointCut7 = (float) (oy - (oy - y) / Math.cos(ag3));
					double	pointCut8 = (float) (oy + (y + height - oy) / Math.cos(ag3));
		          if(line8 > ox - x)
				        {
		        	  pointCut7 = (float) (oy - (ox - x) / Math.sin(ag3));
				        }
					ScratchPath.line.setLine(ox, (float) pointCut7, ox, (float) pointCut8);
					start1 = (int) ((pointCut7 - oy + 2 * offset) / space);
					end1 = (int) ((pointCut8 - oy)/ space);
					shape1 = TexturePaintFactory.createArrow(3,
							5, arrScale, ox, (float) pointCut7, -90);
					break;
				}
				g2d.draw(ScratchPath.line);
				if (showLabels) {
					str = decimalFormat.format(start1 / (subdivisions + 1) * scale2);
					String zstr = decimalFormat.format(end1 / (subdivisions + 1) * scale2);
					float tx1 = fontMetrics.stringWidth(str);
					float tx2 = fontMetrics.stringWidth(zstr);
					float txwidth = Math.max(tx1, tx2);
					float subTmp = txwidth / labelSpacing;
					float am = txwidth % labelSpacing;
					int aa = (int) subTmp;
					interval = (aa) + (am > 0 ? 1 : 0);
				} else {
					interval = 1;
				}
				for (int i = (int) -maxValue; i <= maxValue; i++) {
					each = this.originY + i * space;
					if (i % (subdivisions + 1) == 0 && i != 0) {
						if (showLabels) {
							float toDraw = i * scale2 / (subdivisions + 1);
							// Java 2D y grows downward, so an unreversed vertical ruler negates
							// the value: i = -10 with subdivisions 4 and scale2 1 lies above the
							// origin and reads 2.
							str = decimalFormat.format(reversed ? toDraw : -toDraw);
							float textWidth = fontMetrics.stringWidth(str);
							if (i / (subdivisions + 1) % interval == 0) {
								g2d.setPaint(paint);
								if (labelSide == 0) {
									if(g2d instanceof ExtendedGraphics) {
										char[] cs = str.toCharArray();
										char[] each2 = new char[1];
										each2[0] = ' ';
										// labelSide 0 right-aligns the text just left of the axis;
										// the baseline sits one half text height below the tick.
										int txx = (int) (this.originX - textWidth - txtHeight / 3);
										int txy = (int) (each + txtHeight);
										for(int j = 0; j < cs.length; j ++) {
											each2[0] = cs[j];
											g2d.drawString(new String(each2, 0, 1), txx, txy);
											txx += fontMetrics.charWidth(cs[j]);
										}
									} else {
										g2d.drawString(str, this.originX - textWidth - txtHeight / 3,
												each + txtHeight);
									}
								}
								else if(labelSide == 1) {
									if(g2d instanceof ExtendedGraphics) {
										char[] cs = str.toCharArray();
										char[] each2 = new char[1];
										each2[0] = ' ';
										// labelSide 1 starts the text past the tick end, a third
										// of the half text height to the right.
										int txx = (int) (this.originX + tickLength + txtHeight / 3);
										int txy = (int) (each + txtHeight);
										for(int j = 0; j < cs.length; j ++) {
											each2[0] = cs[j];
											g2d.drawString(new String(each2, 0, 1), txx, txy);
											txx += fontMetrics.charWidth(cs[j]);
										}
									} else {
										g2d.drawString(str, this.originX + tickLength + txtHeight / 3,
												each + txtHeight);
									}
								}
								g2d.setPaint(defPaint);
							}

						}
						if (!minorTicks) {
							i = i + subdivisions;
						}
						if (!drawTicks) {
							continue;
						}
						// Major ticks extend from the axis to the right by tickLength.
						ScratchPath.line.setLine(this.originX, each, this.originX + tickLength, each);
						if (showGrid) {
							ScratchPath.line.setLine(this.originX - maxValue, each, this.originX + maxValue, each);
						}
					} else {
						if (drawTicks && minorTicks) {
							ScratchPath.line.setLine(this.originX, each, this.originX + tickLength / 2, each);
						}
					}
					g2d.draw(ScratchPath.line);
				}
				g2d.setStroke(TexturePaintFactory.createStroke(0, arrScale));
				if(reversed)
					shape1 = TexturePaintFactory.createArrow(3, 5, arrScale, this.originX, end, 90);
				g2d.fill(shape1);
			}
			
			// Paint and stroke are restored only when drawing completes; the finally block resets
			// only the selection flag.
			g2d.setPaint(oldPaint);
			g2d.setStroke(oldStroke);
		} finally {
			document.setSelected(false);
		}
	}

    // 返回裁剪区域四角到原点的最大距离与给定长度中的较大者
	private float maxValue(Shape clip, float maxValue) {
	    // The four corners of the clip's bounding rectangle are measured from the current origin
	    // fields.
	    float[] upperleft = new float[] { (float) clip.getBounds().getX(),(float) clip.getBounds().getY()};//左上
	    float[] upperright = new float[] { (float) (clip.getBounds().getX() + clip.getBounds().getWidth()),(float) clip.getBounds().getY()};//右上
	    float[] bottomright = new float[] { (float) (clip.getBounds().getX() + clip.getBounds().getWidth()),(float) (clip.getBounds().getY() + clip.getBounds().getHeight())};//右下
	    float[] bottomleft = new float[] { (float) clip.getBounds().getX(),(float) (clip.getBounds().getY() + clip.getBounds().getHeight())};//左下
	    float up = (float) Math.sqrt((upperleft[0] - originX)*(upperleft[0] - originX)+(upperleft[1] - originY)*(upperleft[1] - originY));
	    float ur = (float) Math.sqrt((upperright[0] - originX)*(upperright[0] - originX)+(upperright[1] - originY)*(upperright[1] - originY));
	    float br = (float) Math.sqrt((bottomright[0] - originX)*(bottomright[0] - originX)+(bottomright[1] - originY)*(bottomright[1] - originY));
	    float bl = (float) Math.sqrt((bottomleft[0] - originX)*(bottomleft[0] - originX)+(bottomleft[1] - originY)*(bottomleft[1] - originY));
		// For example origin (0, 0), clip bounds 0, 0, 300, 400 and a diagonal of 100 give 500,
		// the distance to the bottom-right corner.
		return Math.max(bl, Math.max(br, Math.max(ur, Math.max(up, maxValue))));
	}
	
	@Override
	public int getInternalType() {
		// Both type accessors return the same constant.
		return 1781760;
	}

	@Override
	public int getDoorsObjectType() {
		return 1781760;
	}

	@Override
	public void adjustAfterOpen(DoorData dd, int from, int format2) {
		// Each length is multiplied by POINT_TO_PIXEL twice, so a stored value v becomes v times
		// its square in memory.
		super.adjustAfterOpen(dd, from, format2);
		labelSpacing *= DlgUtility.POINT_TO_PIXEL;
		labelSpacing *= DlgUtility.POINT_TO_PIXEL;
		tickLength *= DlgUtility.POINT_TO_PIXEL;
		tickLength *= DlgUtility.POINT_TO_PIXEL;

	}
	
	@Override
	public void adjustBeforeSave(DoorData dd, int to,int format2) {
		// Divides the two lengths twice by POINT_TO_PIXEL, undoing adjustAfterOpen before the
		// fields are written.
		super.adjustBeforeSave(dd, to, format2);
		labelSpacing /= DlgUtility.POINT_TO_PIXEL;
		labelSpacing /= DlgUtility.POINT_TO_PIXEL;
		tickLength /= DlgUtility.POINT_TO_PIXEL;
		tickLength /= DlgUtility.POINT_TO_PIXEL;
	}
	
	@Override
	public void adjustAfterSave(DoorData dd, int to, int format) {
		// Multiplies the lengths back after writing, so the in-memory values match those before
		// adjustBeforeSave.
		super.adjustAfterSave(dd, to, format);
		labelSpacing *= DlgUtility.POINT_TO_PIXEL;
		labelSpacing *= DlgUtility.POINT_TO_PIXEL;
		tickLength *= DlgUtility.POINT_TO_PIXEL;
		tickLength *= DlgUtility.POINT_TO_PIXEL;
	}

	/**
	 * Copies every saved setting except the origin, then resets this ruler's own attributes in the
	 * sheet's attribute table, which requires the ruler to belong to a sheet.
	 */
	public void copyFrom(Ruler r) {
		this.orientation = r.orientation;
		this.reversed = r.reversed;
		this.labelSpacing = r.labelSpacing;
		this.scale2 = r.scale2;
		this.tickLength = r.tickLength;
		this.subdivisions = r.subdivisions;
		this.drawTicks = r.drawTicks;
		this.minorTicks = r.minorTicks;
		this.showGrid = r.showGrid;
		this.showLabels = r.showLabels;
		this.labelSide = r.labelSide;
		this.decimalDigits = r.decimalDigits;
		this.fontSize = r.fontSize;
		AttrTable attrTable = getCellObjectSheet().getSheetData().getAttrTable();
		// The line colour falls back to black, and the arrow scale 0.75 with begin arrow size 0
		// are the values paint reads for its stroke and arrowhead.
		this.setFillAttLib(this.getFillInfo().resolveFill(attrTable, this.getFillAttRow(), this.getFillAttLib(), false));
		this.setLineOtherLib(this.getLineInfo().resolveLineColor(attrTable, this.getFillAttRow(),this.getLineOtherLib(), Color.BLACK));
		this.setLineAttLib(ShapeBorderAttributes.setArrowScale(attrTable, getLineAttRow(), getLineAttLib(), 0.75f));
		this.setLineAttLib(ShapeBorderAttributes.setBeginArrowSize(attrTable, getLineAttRow(), getLineAttLib(), 0)); 
	}

	@Override
	public DoorsObject clone(DoorData sdd, DoorData ddd, int sect, boolean copyReference) {
		// Returns the superclass clone cast to Ruler with nothing ruler-specific added here.
		Ruler newRuler = (Ruler) super.clone(sdd, ddd, sect, copyReference);
		if (getSectionType(sect) == 3) {
			return newRuler;
		}
		return newRuler;
	}
	
	@Override
	public void dispose() {
		// Clearing the caches makes the next paint rebuild the font and metrics.
		font = null;
		fontMetrics = null;
		super.dispose();
	}

	@Override
	public byte[] getBytes(DoorData document, int mode) {
		// Converts lengths to points first and restores them at the end, so the written floats are
		// in points while the object stays in pixels.
		adjustBeforeSave(document, -1, -1);
		ByteWriter buf = new ByteWriter();
		byte[] b = super.getBytes(document, mode);
		if (b != null) {
			buf.write(b);
		}
		// Each reserve grows the buffer by n bytes and the value is written into those last n
		// bytes; the order is orientation, reversed, labelSpacing, scale2, tickLength,
		// subdivisions, then four flags as ints.
		buf.reserve(4);
		BinaryCodec.writeInt(buf.buffer, buf.length - 4, orientation);
		buf.reserve(4);
		BinaryCodec.writeInt(buf.buffer, buf.length - 4, this.reversed == true ? 1:0);
		buf.reserve(4);
		BinaryCodec.writeInt(buf.buffer, buf.length - 4, Float.floatToIntBits(this.labelSpacing));
		buf.reserve(4);
		BinaryCodec.writeInt(buf.buffer, buf.length - 4, Float.floatToIntBits(this.scale2));
		buf.reserve(4);
		BinaryCodec.writeInt(buf.buffer, buf.length - 4, Float.floatToIntBits(this.tickLength));
		buf.reserve(4);
		BinaryCodec.writeInt(buf.buffer, buf.length - 4, this.subdivisions);
		buf.reserve(4);
		// The seventh int written here is the reversed flag again.
		BinaryCodec.writeInt(buf.buffer, buf.length - 4, this.reversed == true ? 1:0);
		buf.reserve(4);
		BinaryCodec.writeInt(buf.buffer, buf.length - 4, this.minorTicks == true ? 1:0);
		buf.reserve(4);
		BinaryCodec.writeInt(buf.buffer, buf.length - 4, this.showGrid == true ? 1:0);
		buf.reserve(4);
		BinaryCodec.writeInt(buf.buffer, buf.length - 4, this.showLabels == true ? 1:0);
		buf.reserve(2);
		// The record ends with labelSide as a short, decimalDigits as a single byte and fontSize
		// as an int, adding 47 bytes after the superclass bytes.
		BinaryCodec.putShort(buf.buffer, buf.length - 2, this.labelSide);
		buf.reserve(1);
		buf.buffer[buf.length-1] = this.decimalDigits;
		buf.reserve(4);
		BinaryCodec.writeInt(buf.buffer, buf.length - 4, this.fontSize);
		adjustAfterSave(document, -1, -1);
		return buf.toByteArray();
	}
	
	/**
	 * Copies the same settings as copyFrom but leaves the fill, line colour and arrow attributes
	 * untouched.
	 */
	public void copyProperties(Ruler r) {
		this.orientation =  r.getOrientation();
		this.reversed = r.isReversed2();
		this.labelSpacing =r.getLabelSpacing();
		this.scale2 = r.getScale();
		this.tickLength = r.getTickLength();
		this.subdivisions = r.getSubdivisions();
		this.drawTicks = r.isDrawTicks();
		this.minorTicks = r.isMinorTicks();
		this.showGrid = r.isShowGrid();
		this.showLabels = r.isShowLabels();
		this.labelSide = r.getLabelSide();
		this.decimalDigits = r.getDecimalDigits();
		this.fontSize = r.fontSize;
	}

    /**
     * Writes the static angle, so the value applies to every ruler drawn afterwards, not only this
     * one.
     */
    public void setAngle(int theta) {
        angle = theta;
    }
    
}
