package emo.chart.control;

import game.commonkit.CommonKit;
import emo.commonkit.font.CompositeTextLayout;
import emo.commonkit.font.FontMetricsEx;
import emo.commonkit.font.NativeFont;
import emo.doors.AttrTable;

import app.chart.data.ChartUtil;
import chart.render.ChartColors;
import chart.render.TextLabel;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.doc.util.TextEditor;
import app.text.run.FillStyle;
import app.render.shape.model.ShapeModel;
import app.render.shape.model.ShapeNode;
import app.render.shape.paint.ShapePainter;
import emo.commonkit.font.FontConfig;
import app.ui.chart.ChartPart;
import app.ui.chart.ChartSelectable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class AxisDescriptor implements ChartPart, ChartSelectable {
	private int originX;
	private int originY;
	private int width;
	private int height;
	public int mode;
	public int gap2;
	protected int extent = 1;
	protected boolean reversed;
	private boolean autoScale2;
	private double baseAngle;
	private int defaultFontSize = 14;
	private boolean autoFit = true;
	protected boolean enabled4;
	public int count = 0;
	private int alignment = 1;
	public double barWidth = 1.0;
	private double maxValue;
	private double accumulated;
	private int count2;
	public Vector items = new Vector<>();
	public ChartControl chart;// The chart to which this axis belongs
	private String label;
	private int stepCount = 1;
	private int flags;
	private int position;
	protected byte[][] gridMask;

	private void drawSeries(Graphics g, int surface, int textAngle,
			boolean panning, int blackRec, float scaleX, float scaleY) {
		int startIdx = firstSelectedIndex();
		int endIdx = lastSelectedIndex();
		// firstSelectedIndex returns items.size() and lastSelectedIndex returns -1 when no label
		// is enabled, so the endIdx test skips all drawing in that case. Inside this block items
		// is never empty, so step below is at least 1.
		if (startIdx >= 0 && startIdx <= items.size() && endIdx >= 0 && endIdx <= items.size()) {
			int n = getMode();
			int span = items.size();
			// Mode 1 with more than one item divides by the gaps between items, otherwise by the
			// item count. For example, 5 items gives a step of 4 in mode 1 and 5 otherwise.
			int step = span > 1 ? (n == 1 ? span - 1 : span) : span;
			int start = 0;
			int end = items.size() - 1;
			boolean isMultiLine = isMultiLine() && !isReversed();
			if (isMultiLine) {
				int length = (mode != 0 && mode != 1 ? chart.getTextTableAux2() : chart.getTextTableAux())[0].length;
				// Clamp the step to maxValue + 1 when the table row is longer. For example, a row
				// length of 10 with maxValue 4 gives a step of 5. Only the last step items, from
				// total - step to total - 1, are drawn in this pass.
				step = length - 1 > (int) maxValue ? (int) maxValue + 1 : length;
				int total = items.size();
				start = total - step;
				end = total - 1;
			}
			boolean vertical = isVertical();
			int w;
			int h;
			if (isLocked()) {
				w = chart.getWidthPixels() / 3;
				h = chart.getHeightPixels() / 3;
			} else if (vertical) {
				if (isSpecial()) {
					Rectangle rect = chart.getPlotArea().getInnerBounds();
					if (canMoveBack()) {
						w = getLabelSpan();
					} else {
						w = rect.width - getLabelSpan();
					}
				} else if (n == 1 && chart.getOwnerIndex() == 8) {
					// A width of Integer.MAX_VALUE leaves the label width unbounded.
					w = Integer.MAX_VALUE;
				} else {
					if (canMoveBack()) {
						w = (int) (Math.abs(originX) * scaleX + width * scaleX);
					} else {
						w = (int) (chart.getPlotArea().getRight(scaleX) - originX * scaleX);
					}
				}
				if (n == 1) {
					h = (int) (chart.getPlotArea().getPlotSize().height * scaleY / step);
				} else {
					h = (int) (chart.getPlotArea().getPlotSize().height * scaleY);
				}
			} else {
				h = (int) (chart.getHeightPixels() * scaleY / 2.0F);
				if (textAngle == 0 && n != 2) {
					w = (int) (chart.getPlotArea().getPlotSize().width * scaleX / step);
				} else if (n == 1) {
					w = (int) (chart.getPlotArea().getPlotSize().width * scaleX / step);
				} else {
					w = (int) (chart.getPlotArea().getPlotSize().width * scaleX);
				}
			}
			boolean autoPos = CommonKit.getIntAttr(chart.document, chart.chartIndex,
					131072, mode, 26, -149) == 1;
			boolean verAuto = n == 0 && CommonKit.getIntAttr(chart.document,
					chart.chartIndex, 131072, mode, 29, -139) == 1 && textAngle == 0
					&& !CommonKit.hasFlag(CommonKit.getIntAttr(chart.document, chart.chartIndex,
							131072, mode, 29, -140), 5);
			boolean print;
			if (isMultiLine) {
				print = count2 == 0 && surface == 0;
			} else {
				// The inner angle test always holds, so this comes down to surface 0 with either
				// angle 0 or mode 0 or 2.
				print = (textAngle == 0 || (Math.abs(textAngle) != 90 || Math.abs(textAngle) == 90)
						&& (n == 0 || n == 2)) && surface == 0;
			}
			// The print overrides below run in order and later ones win. The fill check at the end
			// can still turn printing off.
			if (flags == 4 && Math.abs(textAngle) == 90 && n == 1 && surface == 0) {
				print = true;
			}
			if (verAuto && surface == 0) {
				print = true;
			}
			int textStyleId = CommonKit.getAttrIndex(chart.document, chart.chartIndex, 131072, mode, 26);
			AttrTable aq = chart.document.getModel().getAttrTable();
			int overpass = aq.getAttr(268435486, textStyleId, -149);
			boolean skipOverlap;
			// Integer.MAX_VALUE from the attribute table is treated the same as 1.
			if (overpass == Integer.MAX_VALUE) {
				skipOverlap = true;
			} else {
				skipOverlap = overpass == 1;
			}
			if (flags != 4 && !skipOverlap && surface == 0) {
				print = true;
			}
			if (isMultiLine && n == 0 && skipOverlap && surface == 0) {
				print = true;
			}
			AttributeSet2 oldStyle2 = null;
			AttributeSet2 oldStyle3 = null;
			if (n == 3 || n == 0) {
				// Use the smaller of the two scales, so the text size follows the tighter axis.
				FillStyle lineFill = ChartColors.getFillStyle(StyleUtil.createStyledNode(computePixelSize(false,
						chart.getScale() < chart.getRotationAngle() ? chart.getScale() : chart.getRotationAngle()),
						chart.document.getModel().getAttrTable(), AttrOps.defaultScope));
				if (lineFill.pattern != 0 && lineFill.weight != 0) {
					print = false;
				}
			}
			// In the non-print path the renderer's leading and trailing styles are replaced. The
			// current ones are kept in oldStyle2 and oldStyle3, and the end of the method puts
			// them back.
			if (!print) {
				ShapePainter painter = chart.prepareRenderer(null);
				TextEditor editor = painter.getEditor();
				ShapeModel model = editor.getModel();
				ShapeNode startNode = painter.getStartNode(painter.getResolver().resolve(model));
				oldStyle2 = new AttributeSet2(startNode, model);
				int formatId = model.getFormat().getFormatId(oldStyle2);
				model.getFormat().setFormatId(oldStyle2, formatId);
				ShapeNode endNode = painter.getEndNode();
				oldStyle3 = new AttributeSet2(endNode, model);
				int width2 = model.getFormat().getWidth2(oldStyle3);
				model.getFormat().setWidth2(oldStyle3, width2);
				// On surface 1 the start and end values swap roles; see createLeadingMark and
				// createTrailingMark.
				painter.setTrailingStyle(createTrailingMark(editor, surface == 1));
				painter.setLeadingStyle(createLeadingMark(editor, surface == 1));
				if (surface == 1) {
					if (getMode() == 1) {
						painter.setMergeType(5);
					} else {
						painter.setMergeType(1);
					}
				} else {
					painter.setMergeType(0);
				}
			}
			double rotation = Math.toRadians(textAngle);
			int size = computePixelSize(false, scaleX < scaleY ? scaleX : scaleY);
			chart.getTextEditor().applyStyle(size, chart.document);
			FontMetricsEx metrics = null;
			CompositeTextLayout textLayout = null;
			NativeFont font = null;
			FillStyle pp = null;
			Color color = null;
			boolean highlighted = false;
			int newColor = 0;
			int oldColor = 0;
			// If flag bit 5 is set, the label step comes from stepCount, otherwise from the chart.
			// It must be at least 1 for these loops to advance.
			int labelStep = CommonKit.hasFlag(CommonKit.getIntAttr(chart.document, chart.chartIndex,
					131072, mode, 29, -140), 5) ? stepCount : chart.getScale2();
			if (!print) {
				for (int i = start; i <= end; i += labelStep) {
					if (((TextLabel) items.elementAt(i)).isHighlighted()) {
						highlighted = true;
						break;
					}
				}
				// The value returned here is kept in oldColor. After the loop it is written back
				// with putAttr.
				oldColor = aq.putAttr(268435470, -1, -1, 268435470, size, -1);
				if (highlighted) {
					newColor = CommonKit.getColorAttr(chart.document, 268435470, size, -303, Color.RED.getRGB());
				}
			} else {
				metrics = ChartColors.getFontMetrics(size, chart.document);
				textLayout = CompositeTextLayout.create((Graphics2D) g);
				FontConfig fs = StyleUtil.createStyledNode(size, chart.document.getModel().getAttrTable(),
						AttrOps.defaultScope);
				pp = ChartColors.getFillStyle(fs);
				font = (NativeFont) metrics.getFont();
				textLayout.setFont(font, pp);
				if (fs != null && fs.getColor() != null) {
					color = fs.getColor();
				} else {
					color = Color.black;
				}
			}
			boolean shadowed = false;
			int shadowFlag = shadowed ? 1 : 0;
			for (int i = start; i <= end; i += labelStep) {
				// Thin out rotated labels that do not fit the chart width
				if (!isVertical() && textAngle == -90 && surface == 1) {
					// When no metrics exist (the non-print path), a height of 250 is assumed. For
					// example, a width of 1000 gives gap 4. With 3 labels, 4 < 6, so only the
					// first, the last and indices divisible by 4 are drawn.
					int fontHeight = metrics != null ? metrics.getHeight() : 250;
					int gap = chart.getWidthPixels() / fontHeight;
					if (gap < (end - start + 1) * 2) {
						int[] ids = ChartUtil.getItemIds(chart.document, chart.chartIndex);
						if (ids != null && ids.length > 0 && i != start && i != end && i % gap != 0) {
							continue;
						}
					}
				}
				TextLabel item = (TextLabel) items.elementAt(i);
				if (item.isHighlighted()) {
					chart.getTextEditor().applyStyle(newColor, chart.document);
				} else {
					chart.getTextEditor().applyStyle(oldColor, chart.document);
				}
				item.draw(g, rotation, w, h, vertical, surface, textAngle, print,
						metrics, textLayout, color, font, pp, shadowed,
						(byte) shadowFlag, panning, blackRec, scaleX, scaleY);
			}
			// Write the color attributes back after the loop, so later drawing sees them
			// unchanged.
			if (highlighted) {
				aq.putAttr(268435470, newColor, -1, -1, -1, -1);
			}
			if (!print) {
				aq.putAttr(268435470, oldColor, -1, -1, -1, -1);
			}
			FontMetricsEx multiMetrics = null;
			// Dispose the first layout before the multi-line pass creates its own.
			if (textLayout != null) {
				textLayout.dispose();
				textLayout = null;
			}
			if (isMultiLine) {
				int minX = 0;
				int minY = 0;
				int maxX = (chart.getX() < 0 ? 0 : chart.getX()) + chart.getWidthPixels();
				int maxY = (chart.getY() < 0 ? 0 : chart.getY()) + chart.getHeightPixels();
				// Walk backwards from the label just before the first enabled one down to index 0.
				// The walk stops at the first label lying wholly outside the chart rectangle.
				int from = startIdx - 1;
				int to = 0;
				int cellW;
				int cellH;
				if (isVertical()) {
					// The cross-axis dimension gets half the full size, and the along-axis
					// dimension gets one step of the plot size.
					cellW = (int) (chart.getPlotArea().getFullSize().width * scaleX) / 2;
					cellH = (int) (chart.getPlotArea().getPlotSize().height * scaleY) / step;
				} else {
					cellW = (int) (chart.getPlotArea().getFullSize().width * scaleX) / step;
					cellH = (int) (chart.getPlotArea().getPlotSize().height * scaleY) / 2;
				}
				int multiSurface = 0;
				int angle;
				double multiRotation;
				// Vertical multi-line labels are rotated 90 degrees and go through the renderer.
				// Horizontal ones are printed directly with a fresh layout.
				if (vertical) {
					angle = 90;
					multiRotation = Math.toRadians(90.0);
					print = false;
					ShapePainter painter = chart.prepareRenderer(null);
					TextEditor editor = painter.getEditor();
					ShapeModel model = editor.getModel();
					ShapeNode startNode = painter.getStartNode(painter.getResolver().resolve(model));
					oldStyle2 = new AttributeSet2(startNode, model);
					CellFormat renderer = model.getFormat();
					renderer.setFormatId(oldStyle2, renderer.getFormatId(oldStyle2));
					ShapeNode endNode = painter.getEndNode();
					oldStyle3 = new AttributeSet2(endNode, model);
					renderer.setWidth2(oldStyle3, renderer.getWidth2(oldStyle3));
					painter.setTrailingStyle(createTrailingMark(editor, multiSurface == 1));
					painter.setLeadingStyle(createLeadingMark(editor, multiSurface == 1));
					if (multiSurface == 1) {
						if (getMode() != 0 && getMode() != 2) {
							painter.setMergeType(5);
						} else {
							painter.setMergeType(1);
						}
					} else {
						painter.setMergeType(0);
					}
					// Pre-scan over the same visible range to decide whether a highlight color is
					// needed.
					for (int i = from; i >= to; i--) {
						TextLabel item = (TextLabel) items.elementAt(i);
						if (item.getY() > maxY || item.getY() + item.getHeight() < minY
								|| item.getX() > maxX || item.getX() + item.getWidth() < minX) {
							break;
						}
						if (item.isHighlighted()) {
							highlighted = true;
							break;
						}
					}
					oldColor = aq.putAttr(268435470, -1, -1, 268435470, size, -1);
					if (highlighted) {
						newColor = CommonKit.getColorAttr(chart.document, 268435470, size, -303, Color.RED.getRGB());
					}
				} else {
					angle = 0;
					multiRotation = 0.0;
					multiMetrics = ChartColors.getFontMetrics(size, chart.document);
					textLayout = CompositeTextLayout.create((Graphics2D) g);
					FontConfig fs = StyleUtil.createStyledNode(size, chart.document.getModel().getAttrTable(),
							AttrOps.defaultScope);
					pp = ChartColors.getFillStyle(fs);
					font = (NativeFont) multiMetrics.getFont();
					textLayout.setFont(font, pp);
					if (fs != null && fs.getColor() != null) {
						color = fs.getColor();
					} else {
						color = Color.black;
					}
					print = true;
				}
				for (int i = from; i >= to; i--) {
					TextLabel item = (TextLabel) items.elementAt(i);
					if (item.getY() > maxY || item.getY() + item.getHeight() < minY
							|| item.getX() > maxX || item.getX() + item.getWidth() < minX) {
						break;
					}
					// Highlight text if it is selected
					if (item.isHighlighted()) {
						chart.getTextEditor().applyStyle(newColor, chart.document);
					} else {
						chart.getTextEditor().applyStyle(oldColor, chart.document);
					}
					// Count the merged cells that follow this label in the grid
					int strideCount = 1;
					// gridMask rows are stored bottom-up. A 0 starts a cell and each following 1
					// widens it by one stride. For example, with 3 rows of 4, i = 5 gives row 1
					// and k 1. If that row is {0,0,1,1}, strideCount becomes 3.
					int row = gridMask.length - 1 - i / gridMask[0].length;
					int k = i % gridMask[0].length;
					if (row >= 0 && gridMask[row][k] == 0) {
						while (k != gridMask[0].length - 1 && gridMask[row][k + 1] == 1) {
							k++;
							strideCount++;
						}
					}
					// Draw the label
					item.draw(g, multiRotation,
							vertical ? cellW : cellW * strideCount,
							vertical ? cellH * strideCount : cellH, vertical, multiSurface, angle,
							print, multiMetrics, textLayout,
							color, font, pp, shadowed, (byte) shadowFlag, panning,
							blackRec, scaleX, scaleY);
				}
				if (highlighted) {
					aq.putAttr(268435470, newColor, -1, -1, -1, -1);
				}
				if (!print) {
					aq.putAttr(268435470, oldColor, -1, -1, -1, -1);
				}
				if (textLayout != null) {
					textLayout.dispose();
					textLayout = null;
				}
			}
			// Give the renderer back the leading and trailing styles saved before drawing.
			if (!print) {
				chart.getRendererA().setLeadingStyle(oldStyle2);
				chart.getRendererA().setTrailingStyle(oldStyle3);
			}
		}
	}

	/**
	 * Returns items.size() when no label is enabled.
	 */
	private int firstSelectedIndex() {
		int startIdx = 0;
		int size = items.size();
		for (; startIdx < size; startIdx++) {
			if (((TextLabel) items.elementAt(startIdx)).enabled) break;
		}
		return startIdx;
	}

	/**
	 * Returns -1 when no label is enabled.
	 */
	private int lastSelectedIndex() {
		int endIdx = items.size() - 1;
		for (; endIdx >= 0; endIdx--) {
			if (((TextLabel) items.elementAt(endIdx)).enabled) break;
		}
		return endIdx;
	}

	/**
	 * Pinned axes never take hits. Reversed axes in modes other than 0 and 2 are tested as a box
	 * plus radial spokes. Other reversed axes test only their labels.
	 */
	public boolean hitTest(int caller, Point p, float scalevX,
			float scalevY) {
		if (isPinned()) {
			return false;
		}
		if (isReversed()) {
			if (mode != 0 && mode != 2) {
				// scratchRect is shared, so its bounds are only valid until the next setBounds.
				Rectangle rect = ChartColors.scratchRect;
				rect.setBounds((int) (originX * scalevX),
						(int) (originY * scalevY),
						(int) (width * scalevX), (int) (height * scalevY));
				if (rect.contains(p)) {
					return true;
				}
				int gap3 = chart.getSideCount();
				int fromX = (int) ((originX + width) * scalevX);
				int fromY = (int) ((originY + height) * scalevY);
				// There is one spoke per side, starting at the box's far corner with length
				// height. Spoke i sits at angle 2*PI*i/gap3. Because cos(PI - a) is -cos(a), spoke
				// 0 points up. With 4 sides the spokes point up, right, down and left.
				for (int i = 0; i < gap3; ++i) {
					int endX = (int) (Math.sin(Math.PI * 2 / gap3 * i)
							* (height * scalevX)) + fromX;
					int endY = (int) (Math.cos(Math.PI - (Math.PI * 2 / gap3 * i))
							* (height * scalevY)) + fromY;
					Rectangle line = ChartColors.getLineBounds(fromX, fromY,
							endX, endY);
					if (line.contains(p)) {
						// Caller 0 records the spoke index. drawRotatedHandles later reads it back
						// through getHandleSize to place its end handle.
						if (caller == 0) {
							chart.setHandleSize(i);
						}
						return true;
					}
				}
				return false;
			}
			int span = items.size();
			Rectangle rect = ChartColors.scratchRect;
			for (int i = 0; i < span; ++i) {
				TextLabel itmp = (TextLabel) items.elementAt(i);
				rect.setBounds((int) (itmp.getX() * scalevX),
						(int) (itmp.getY() * scalevY),
						(int) (itmp.getWidth() * scalevX),
						(int) (itmp.getHeight() * scalevY));
				if (rect.contains(p)) {
					return true;
				}
			}
			return false;
		}
		// Check the label bounds first, then each item. Special axes also check the second label
		// bounds.
		Rectangle bounds = getLabelBounds(false, scalevX, scalevY);
		if (bounds != null && bounds.contains(p)) {
			return true;
		}
		int span = items.size();
		Rectangle rect = ChartColors.scratchRect;
		for (int i = 0; i < span; ++i) {
			TextLabel block = (TextLabel) items.elementAt(i);
			rect.setBounds((int) (block.getX() * scalevX),
					(int) (block.getY() * scalevY),
					(int) (block.getWidth() * scalevX),
					(int) (block.getHeight() * scalevY));
			if (rect.contains(p)) {
				return true;
			}
		}
		if (isSpecial()) {
			Rectangle bounds2 = getLabelBounds(true, scalevX, scalevY);
			if (bounds2 != null && bounds2.contains(p)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Draw the appropriate handles when an axis is selected.
	 * 
	 * @param g
	 *            a <code>Graphics</code> drawing context.
	 */
	public void drawHandles(Graphics g) {
		// drawHandles and drawRotatedHandles call each other on the opposite orientation. This
		// ends because isVertical gives the same answer to both.
		if (isVertical()) {
			drawRotatedHandles(g);
		} else {
			float scaleX = chart.getScale();
			// getRotationAngle serves as the vertical scale here.
			float scaleY = chart.getRotationAngle();
			int w = (int) (getSpanA() * scaleX);
			int h = (int) (getSpanX() * scaleX);
			int y = (int) (getOriginPosition() * scaleY);
			// Subtracting half the 6-pixel side centers each handle on its point.
			int gap2 = 3;
			int side = 6;
			if (isReversed()) {
				int span = items.size();
				for (int i = 0; i < span; ++i) {
					TextLabel item = (TextLabel) items.elementAt(i);
					AttrOps.drawRoundHandle(g, (int) (item.getX() * scaleX) - gap2,
							(int) ((item.getY() + item.getHeight() / 2) * scaleY)
									- gap2, side, side);
					AttrOps.drawRoundHandle(g,
							(int) ((item.getX() + item.getWidth()) * scaleX)
									- gap2,
							(int) ((item.getY() + item.getHeight() / 2) * scaleY)
									- gap2, side, side);
				}

			} else {
				AttrOps.drawRoundHandle(g, h - gap2, y - gap2, side, side);
				AttrOps.drawRoundHandle(g, h + w - gap2, y - gap2, side, side);
			}
		}
	}

	public void drawRotatedHandles(Graphics g) {
		if (!isVertical()) {
			drawHandles(g);
		} else {
			int w = (int) (getSpanW() * chart.getRotationAngle());
			int h = (int) (getSpanY() * chart.getRotationAngle());
			int y = (int) (getOriginPosition() * chart.getScale());
			int gap2 = 3;
			int side = 6;
			if (!isReversed()) {
				AttrOps.drawRoundHandle(g, y - gap2, h - gap2, side, side);
				AttrOps.drawRoundHandle(g, y - gap2, h + w - gap2, side, side);
			} else {
				int gap3 = chart.getSideCount();
				int fromX = (int) ((originX + width) * chart.getScale());
				int fromY = (int) ((originY + height) * chart.getRotationAngle());
				// This uses the same spoke formula as hitTest, so the handle lands on the spoke
				// that was hit.
				int endX = (int) (Math.sin(Math.PI * 2 / gap3 * chart.getHandleSize())
						* (height * chart.getScale()));
				int endY = (int) (Math.cos(Math.PI - (Math.PI * 2 / gap3 * chart
						.getHandleSize()))
						* (height * chart.getRotationAngle()));
				endX += fromX;
				endY += fromY;
				AttrOps.drawRoundHandle(g, fromX - gap2, fromY - gap2, side, side);
				AttrOps.drawRoundHandle(g, endX - gap2, endY - gap2, side, side);
			}
		}
	}

	/**
	 * Method to read the value displayed at the axis.
	 * 
	 * @return the value displayed at the axis.
	 */
	public int getDisplayValue() {
		// Returns 0 when attribute -256 is nonzero. In automatic mode (-149 equal to 1) it returns
		// count2, otherwise attribute -255.
		int value = 0;
		if (CommonKit.getIntAttr(chart.document, chart.chartIndex,
				131072, mode, 26, -256) == 0) {
			if (CommonKit.getIntAttr(chart.document, chart.chartIndex,
					131072, mode, 26, -149) == 1) {
				value = count2;
			} else {
				value = CommonKit.getIntAttr(chart.document, chart.chartIndex,
						131072, mode, 26, -255);
			}
		}
		return value;
	}

	public int getStartValue() {
		return CommonKit.getIntAttr(chart.document, chart.chartIndex,
				131072, mode, 26, -259);
	}

	public int getEndValue() {
		return CommonKit.getIntAttr(chart.document, chart.chartIndex,
				131072, mode, 26, -258);
	}

	/**
	 * Maps start values 0 to 4 straight to a format id. Other values leave the style unset. When
	 * last is true the end value is used instead.
	 */
	private AttributeSet2 createLeadingMark(TextEditor handler, boolean last) {
		CellFormat renderer = handler.getModel().getFormat();
		AttributeSet2 style = new AttributeSet2();
		int type = last ? getEndValue() : getStartValue();
		switch (type) {
		case 0:
			renderer.setFormatId(style, 0);
			break;
		case 1:
			renderer.setFormatId(style, 1);
			break;
		case 2:
			renderer.setFormatId(style, 2);
			break;
		case 3:
			renderer.setFormatId(style, 3);
			break;
		case 4:
			renderer.setFormatId(style, 4);
			break;
		default:
			break;
		}
		return style;
	}

	private AttributeSet2 createTrailingMark(TextEditor handler, boolean last) {
		CellFormat renderer = handler.getModel().getFormat();
		AttributeSet2 style = new AttributeSet2();
		// Here last selects the start value, the reverse of createLeadingMark. Values 3 and 4
		// share width 3.
		int type = last ? getStartValue() : getEndValue();
		switch (type) {
		case 0:
			renderer.setWidth2(style, 0);
			break;
		case 1:
			renderer.setWidth2(style, 1);
			break;
		case 2:
			renderer.setWidth2(style, 2);
			break;
		case 3:
		case 4:
			renderer.setWidth2(style, 3);
			break;
		default:
			break;
		}
		return style;
	}

	/**
	 * Method used to see if user has clicked near tick measurements.
	 * 
	 * @param mouseRegion
	 *            the identifier of the region where the mouse events occur.
	 * @param p
	 *            the cursor position.
	 * @return a boolean value indicating if this <code>AxisDescriptor</code>
	 *         must be selected or not.
	 */
	public boolean hitTestEdge(int mouseRegion, Point p) {
		if (isPinned()) {
			return false;
		}
		boolean axisSelected = false;
		float scaleX = chart.getScale();
		float scaleY = chart.getRotationAngle();
		Rectangle clp = chart.getPlotArea().getClipBounds();
		int axisDepth = (int) (chart.getPlotArea().getDepthX() * chart.getScale());
		int axisDepthType = (int) (chart.getPlotArea().getDepthY() * chart.getRotationAngle());
		boolean vertical = isVertical();
		int fromX = (int) ((originX + width) * scaleX);
		int fromY = (int) ((originY + height) * scaleY);
		int warpRadius = (int) (height * scaleY);
		if (getMode() == 0) {
			if (isLocked()) {
				return false;
			}
			// Mode 0 tests every tick from -barWidth/2 up to one step past maxValue. The interval
			// attribute must be positive for this loop to end.
			double tickUnit = ChartColors.computeStep(extent);
			double interval = CommonKit.getIntAttr(chart.document, chart.chartIndex,
					131072, mode, 29, -136);
			double v1 = -barWidth / 2.0;
			double v2 = tickUnit + maxValue;
			for (; v1 <= v2; v1 += interval) {
				int absHeight;
				if (vertical) {
					absHeight = (int) (toPixel(v1) * scaleY);
				} else {
					absHeight = (int) (toPixel(v1) * scaleX);
				}
				axisSelected = isPointOnAxis(mouseRegion, p, absHeight, clp, axisDepth,
						axisDepthType);
				if (axisSelected) {
					return axisSelected;
				}
			}
			return axisSelected;
		}
		// Mode 1 tests only enabled items. Reversed axes use the spoke test at each item's angle.
		if (getMode() == 1) {
			if (isLocked()) {
				return false;
			}
			boolean reversedAxis = isReversed();
			int span = items.size();
			for (int i = 0; i < span; ++i) {
				TextLabel item = (TextLabel) items.elementAt(i);
				if (item.enabled) {
					if (reversedAxis) {
						axisSelected = hitTestSeries(mouseRegion, p,
								(int) (toPixel(item.angle) * scaleY),
								fromX, fromY, warpRadius);
					} else {
						int offset3;
						if (vertical) {
							offset3 = (int) (toPixel(item.angle) * scaleY);
						} else {
							offset3 = (int) (toPixel(item.angle) * scaleX);
						}
						axisSelected = isPointOnAxis(mouseRegion, p, offset3, clp, axisDepth,
								axisDepthType);
					}
					if (axisSelected) {
						return axisSelected;
					}
				}
			}
			return axisSelected;
		}
		// Any other mode falls back to an area hit test.
		axisSelected = hitTestArea(p, 1, scaleX, scaleY);
		return axisSelected;
	}
}
