package chart.render;

import app.chart.data.BorderEditor;
import app.chart.data.ChartUtil;
import app.chart.surface.AxisRenderer;
import app.chart.surface.SurfaceRenderer;
import app.attrs.TextLeaf;
import app.doc.util.ChartPartBase;
import app.draw.shape.jalsalio.JalsaLioData;
import app.format2.CellStyle2;
import emo.chart.control.AuxHandleSet;
import emo.chart.control.AxisDescriptor;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.CommonKit;
import emo.doors.DoorObject;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;

public abstract class AbstractCellRenderer extends ChartPartBase {
	private double scale = 1.0;
	protected int[] itemIds;
	protected ChartControl chartControl;
	protected AxisDescriptor primaryAxis;
	protected AxisDescriptor secondaryAxis;
	public boolean active = true;
	protected double minDistance = Double.MAX_VALUE;
	protected Rectangle[][] labelBounds;
	protected boolean pending;
	private int hoveredIndex = -1;
	private boolean editing;

	public int hitTest(int mode, Point point) {
		if (itemIds == null) {
			return 0;
		}
		int pointIndex = getPointIndex();
		AuxHandleSet aux = chartControl.getAuxHandles();
		int result = 0;
		if (point != null) {
			// The point is shifted into label coordinates here and shifted back before returning,
			// so the caller's Point comes back unchanged. Any early return added between the two
			// shifts would leave it moved.
			point.x -= chartControl.getAuxHandles().getOffsetX();
			point.y -= chartControl.getAuxHandles().getOffsetY();
		}
		
		if (labelBounds != null) {
			Rectangle rectangle = new Rectangle();
			for (int row = labelBounds.length - 1; row >= 0; row--) {
				int id = itemIds[row];
				for (int col = labelBounds[0].length - 1; col >= 0; col--) {
					if (labelBounds[row][col] != null) {
						float scaleX = chartControl.getScale();
						float scaleY = chartControl.getRotationAngle();
						int bx = (int) (labelBounds[row][col].x * scaleX);
						int by = (int) (labelBounds[row][col].y * scaleY);
						int bw = (int) (labelBounds[row][col].width * scaleX);
						int bh = (int) (labelBounds[row][col].height * scaleY);
						rectangle.setBounds(bx, by, bw, bh);
						// The hit area is grown by 4 pixels on each side, so a 20 by 10 label
						// tests as 28 by 18.
						rectangle.x -= 4;
						rectangle.y -= 4;
						rectangle.width += 8;
						rectangle.height += 8;
						// These clamps keep the hit area inside the visible area with a 3 pixel
						// margin. They mirror where the label is actually drawn, so clicks still
						// land on labels pushed against an edge.
						if (rectangle.x + aux.getOffsetX() < 0) {
							rectangle.x = 3 - aux.getOffsetX();
						}
						if (rectangle.y + aux.getOffsetY() < 0) {
							rectangle.y = 3 - aux.getOffsetY();
						}
						if (rectangle.x + bw + aux.getOffsetX() + 3 > chartControl.getDragMode()) {
							rectangle.x = chartControl.getDragMode() - bw - aux.getOffsetX() - 3;
						}
						if (rectangle.y + bh + aux.getOffsetY() + 3 > chartControl.getSnapMode()) {
							rectangle.y = chartControl.getSnapMode() - bh - aux.getOffsetY() - 3;
						}
					}

					// When the current cell has no bounds, the rectangle still holds the last cell
					// that had bounds (or is empty), so that old rectangle is tested again for
					// this cell.
					if (rectangle.contains(point)) {
						if (id != hoveredIndex) {
							hoveredIndex = id;
						}

						// result packs (item + 1) in the high word and (column + 1) in the low word
						if (mode == 0) {
							if (pointIndex == itemIds[row]) {
								// In mode 0 the column is packed only when the hit row's item is
								// the current point index; any other row reports the item alone
								// with a low word of 0. For example, item 2 and column 3 pack to
								// (3 << 16) + 4 = 196612.
								result = (itemIds[row] + 1 << 16) + (col + 1);
							} else {
								result = (itemIds[row] + 1 << 16);
							}
						} else {
							result = (itemIds[row] + 1 << 16) + col + 1;
						}
						// Setting both loop indexes to -1 ends the inner and outer loops at once,
						// so the first hit wins. Rows and columns are scanned from last to first,
						// so the most recently drawn label takes the hit.
						row = col = -1;
					}
				}
			}
		}

		if (point != null) {
			point.x += chartControl.getAuxHandles().getOffsetX();
			point.y += chartControl.getAuxHandles().getOffsetY();
		}
		return result;
	}
	
	public void ensureSelectionVisible(int dx, int dy) {
		// The handle value uses the same packing as hitTest, (item + 1) << 16 plus (column + 1).
		// Subtracting 1 turns a 0 word into -1, which means nothing is selected.
		int row = (chartControl.getHandleSize() >> 16) - 1;
		int col = (chartControl.getHandleSize() & 0xFFFF) - 1;
		if (row != -1 && col != -1) {
			// The key used to store the offsets is the unshifted (row << 16) + col, unlike the +1
			// form that hitTest returns.
			int key = (row << 16) + col;
			float scaleX = chartControl.getScale();
			float scaleY = chartControl.getRotationAngle();
			int offX = chartControl.getAuxHandles().getOffsetX();
			int offY = chartControl.getAuxHandles().getOffsetY();
			Rectangle rectangle = getLabelBounds(row, col);
			if (rectangle == null) {
				return;
			}
			
			int w = (int) (rectangle.width * scaleX);
			int h = (int) (rectangle.height * scaleY);
			int x0 = (int) (rectangle.x * scaleX) + offX;
			int y0 = (int) (rectangle.y * scaleY) + offY;
			int dragW = chartControl.getDragMode();
			int dragH = chartControl.getSnapMode();
			
			int targetX = x0 + dx;
			int targetY = y0 + dy;
			// The target position is clamped to stay inside the drag and snap extents with a 3
			// pixel margin. The left and top clamps run last, so they win when the label is wider
			// or taller than the area.
			if (x0 + dx + w + 4 > dragW) {
				targetX = dragW - w - 3;
			}
			if (y0 + dy + h > dragH) {
				targetY = dragH - h - 3;
			}
			if (dx + x0 < 0) {
				targetX = 3;
			}
			if (dy + y0 < 0) {
				targetY = 3;
			}
			
			int[] pos = getRangePositionByIndex(row, col, rectangle.width, rectangle.height);
			int flipFlag = 0;
			// With a secondary axis and zero origins, a label drawn beyond the axis cross position
			// has its vertical offset stored negated, unless an edge overflow case applies first.
			if ((secondaryAxis != null) && (chartControl.getOriginY() == 0) && (chartControl.getOriginX() == 0)) {
				int limit = secondaryAxis.toPosition(secondaryAxis.getCrossValue(), active);
				if (pos[1] > limit) {
					flipFlag = 1;
				}
			}
			
			// A negative leftOver or topOver, or a positive rightOver or bottomOver, means the
			// default position already spills past the edge. The overflow is added so the stored
			// offset cancels it.
			float leftOver = pos[0] * scaleX + offX - 3.0F;
			float rightOver = pos[0] * scaleX + offX + w + 3.0F - dragW;
			float topOver = pos[1] * scaleY + offY - 3.0F;
			float bottomOver = pos[1] * scaleY + offY + h + 3.0F - dragH;
			if (leftOver < 0.0F) {
				// Offsets are stored as fractions of the drag width (16447) or snap height
				// (16448), not as pixels. For example, 50 pixels across a width of 500 is stored
				// as 0.1.
				CommonKit.setItemFloat(chartControl.document, chartControl.chartIndex, 327680, key, 16447,
						(targetX - (pos[0] * scaleX + offX) + leftOver) * 1.0F / chartControl.getDragMode());
			} else if (rightOver > 0.0F) {
				CommonKit.setItemFloat(chartControl.document, chartControl.chartIndex, 327680, key, 16447,
						(targetX - (pos[0] * scaleX + offX) + rightOver) * 1.0F / chartControl.getDragMode());
			} else {
				CommonKit.setItemFloat(chartControl.document, chartControl.chartIndex, 327680, key, 16447,
						(targetX - (pos[0] * scaleX + offX)) * 1.0F / chartControl.getDragMode());
			}
			
			if (topOver < 0.0F) {
				CommonKit.setItemFloat(chartControl.document, chartControl.chartIndex, 327680, key, 16448,
						(targetY - (pos[1] * scaleY + offY) + topOver) * 1.0F / chartControl.getSnapMode());
			} else if (bottomOver > 0.0F) {
				CommonKit.setItemFloat(chartControl.document, chartControl.chartIndex, 327680, key, 16448,
						(targetY - (pos[1] * scaleY + offY) + bottomOver) * 1.0F / chartControl.getSnapMode());
			} else if (flipFlag != 0) {
				CommonKit.setItemFloat(chartControl.document, chartControl.chartIndex, 327680, key, 16448,
						-(targetY - (pos[1] * scaleY + offY)) * 1.0F / chartControl.getSnapMode());
			} else {
				CommonKit.setItemFloat(chartControl.document, chartControl.chartIndex, 327680, key, 16448,
						(targetY - (pos[1] * scaleY + offY)) * 1.0F / chartControl.getSnapMode());
			}
		}
	}
	
	public boolean isEditing2() {
		if (ChartUtil.getObjects(chartControl.document, chartControl.chartIndex, 327680) != null) {
			return true;
		}
		return false;
	}
	
	public void paintSelection(Graphics graphics, int x, int y, int w, int h, int mode) {
		Rectangle rectangle = getLabelBounds(
				(chartControl.getHandleSize() >> 16) - 1, (chartControl.getHandleSize() & 0xFFFF) - 1);
		if (rectangle == null) {
			return;
		}
		float scaleX = chartControl.getScale();
		float scaleY = chartControl.getRotationAngle();
		ChartAccess.drawSelection(graphics, x, y, w, h, mode, (int) (rectangle.x * scaleX),
				(int) (rectangle.y * scaleY), (int) (rectangle.width * scaleX),
				(int) (rectangle.height * scaleY), chartControl);
	}
	
	public Rectangle getSelectionBounds(int key) {
		int row = (key >> 16) - 1;
		int col = (key & 0xFFFF) - 1;
		if (row != -1 && col != -1) {
			Rectangle rectangle = getLabelBounds(row, col);
			if (rectangle == null) {
				return null;
			}
			
			Rectangle rectangle1 = new Rectangle(rectangle);
			// The selection bounds are a copy grown by 2 pixels per side, so the stored label
			// bounds are never changed.
			rectangle1.x -= 2;
			rectangle1.y -= 2;
			rectangle1.width += 4;
			rectangle1.height += 4;
			return rectangle1;
		}
		return null;
	}
	
	public Area getBorderArea(int key) {
		Rectangle rectangle = getLabelBounds((key >> 16) - 1, (key & 0xFFFF) - 1);
		if (rectangle == null) {
			return new Area();
		}
		
		Rectangle rectangle1 = new Rectangle(rectangle);
		// The border area is a ring that reaches 6 pixels outside and 6 pixels inside the label
		// bounds. For labels under 12 pixels wide or tall, the inner rectangle has a negative size
		// and nothing is subtracted.
		Area area = new Area(new Rectangle(rectangle1.x - 6, rectangle1.y - 6,
				rectangle1.width + 12, rectangle1.height + 12));
		area.subtract(new Area(new Rectangle(rectangle1.x + 6, rectangle1.y + 6,
				rectangle1.width - 12, rectangle1.height - 12)));
		return area;
	}
	
	public float getMarginLeft(int index) {
		return CommonKit.getItemFloat(chartControl.document, chartControl.chartIndex, 327680, index, 16447);
	}

	public float getMarginTop(int index) {
		return CommonKit.getItemFloat(chartControl.document, chartControl.chartIndex, 327680, index, 16448);
	}

	public float getMarginRight(int index) {
		return CommonKit.getItemFloat(chartControl.document, chartControl.chartIndex, 327680, index, 16226);
	}

	public float getMarginBottom(int index) {
		return CommonKit.getItemFloat(chartControl.document, chartControl.chartIndex, 327680, index, 16227);
	}

	public float getPaddingLeft(int index) {
		return CommonKit.getItemFloat(chartControl.document, chartControl.chartIndex, 327680, index, 16228);
	}

	public float getPaddingTop(int index) {
		return CommonKit.getItemFloat(chartControl.document, chartControl.chartIndex, 327680, index, 16229);
	}
	
	protected String formatCell(int row, int col) {
		int itemId = itemIds[row];
		int key = (itemIds[row] << 16) + col;
		int defaultFmt = CommonKit.getChartInt(chartControl.document, chartControl.chartIndex, 196608, 31);
		int rowFmt = CommonKit.getItemInt(chartControl.document, chartControl.chartIndex, 655360, itemId, 31);
		int cellFmt = CommonKit.getItemInt(chartControl.document, chartControl.chartIndex, 327680, key, 31);
		// The format falls back from the cell, to the row, to the chart default, with -1 meaning
		// unset at each level.
		int fmtId = cellFmt == -1 ? (rowFmt == -1 ? defaultFmt : rowFmt) : cellFmt;
		String defaultFmtText = defaultFmt == -1 ? null : CommonKit.getPoolString(chartControl.document, 268435491, defaultFmt, 125);
		String[] labels = chartControl.getLabelsAlt(itemId);
		double[] values = chartControl.getSeriesValues(itemId);
		String seriesName = chartControl.formatSeriesLabel(itemId, 0, false, true);
		String rowFmtText = rowFmt == -1 ? null : CommonKit.getPoolString(chartControl.document, 268435491, rowFmt, 125);
		String fmtText = rowFmtText == null ? defaultFmtText : rowFmtText;
		int spare1 = -1;
		int spare2 = -1;
		int spare3 = 0;
		Object spareObj1 = null;
		int spare4 = 1;
		int spare5 = 1;
		int spare6 = 0;
		Object spareObj2 = null;
		boolean defaultMode = isDefaultMode();
		boolean primary;
		String[] textA;
		String[] textB;
		if (defaultMode) {
			primary = chartControl.hasPrimaryFlag();
			textA = chartControl.getTextTable() == null ? null : chartControl.getTextTable()[0];
			textB = chartControl.getTextTableAux() == null ? null : chartControl.getTextTableAux()[0];
		} else {
			primary = chartControl.hasSecondaryFlag();
			textA = chartControl.getTextTableAlt() == null ? null : chartControl.getTextTableAlt()[0];
			textB = chartControl.getTextTableAux2() == null ? null : chartControl.getTextTableAux2()[0];
		}
		String[] joined = BorderEditor.joinLabels(chartControl, defaultMode);
		if (joined != null) {
			textB = joined;
		}
		
		Object spareObj3 = null;
		Object spareObj4 = null;
		Object spareObj5 = null;
		String sizeText = null;
		double targetValue = 0.0;
		int signMode = CommonKit.getChartFlags(chartControl.document, chartControl.chartIndex, 196608, 31, -134);
		int styleIdx = CommonKit.getItemInt(chartControl.document, chartControl.chartIndex, 655360, itemId, 25);
		boolean plainFlag = CommonKit.getItemInt(chartControl.document, chartControl.chartIndex, 655360, itemId, -175) == 1;
		int baseFlags = CommonKit.getItemFlags(chartControl.document, chartControl.chartIndex, 655360, itemId, 31, -134);
		double cellScale = pickAxis(true).getDisplayUnit();
		double ratio = getKind() == 4 ? primaryAxis.getDisplayUnit() : 1.0;
		int typeFlag = getKind() == 4 ? 1 : 0;
		int styleVal;
		String styleText;
		if (!plainFlag && styleIdx != -1) {
			styleVal = CommonKit.getPoolInt(chartControl.document, 268435485, styleIdx, -260);
		    	styleText = CommonKit.getPoolString(chartControl.document, 268435485, styleIdx, 124);
		} else {
			CellStyle2 style = BorderEditor.getCellRangeByFlags(
					chartControl.document, chartControl.chartIndex, true, defaultMode, itemIds[row], true);
			if (style != null) {
				styleVal = style.formatId;
				styleText = style.formatCode;
			} else {
				styleVal = 0;
				styleText = null;
			}
		}
		
		int altIdx = CommonKit.getItemInt(chartControl.document, chartControl.chartIndex, 327680, key, 25);
		int useIdx = altIdx == -1 ? styleIdx : altIdx;
		int valueId;
		String valueText;
		if (useIdx == styleIdx) {
			valueId = styleVal;
			valueText = styleText;
		} else {
			valueId = CommonKit.getPoolInt(chartControl.document, 268435485, useIdx, -260);
			valueText = CommonKit.getPoolString(chartControl.document, 268435485, useIdx, 124);
		}
		
		int flagX;
		if (fmtId == rowFmt) {
			flagX = baseFlags;
		} else {
			flagX = CommonKit.getItemFlags(chartControl.document, chartControl.chartIndex, 327680, key, 31, -134);
		}
		boolean boolOpt = readBoolOption(key, plainFlag);
		int merged = mergeFlags(signMode, baseFlags, flagX);
		String cellText;
		// This picks the source of the cell text. The first branch formats numeric or text-table
		// values with the value format, and the others use labels or the auxiliary text table as
		// given.
		if (!primary && (!boolOpt || ((typeFlag == 0) || (ratio != 1.0)) && typeFlag != 0)) {
			if (getKind() == 4 || getKind() == 8) {
				chartControl.getLabels(itemId);
				double[] subValues = chartControl.getValues(itemId);
				cellText = col < subValues.length ? formatNumber(subValues[col] / ratio, valueId, valueText) : "";
			} else if (textA != null && col < textA.length) {
				String rawText = textA[col];
				if (rawText != null) {
					cellText = formatValueText(rawText, valueId, valueText);
				} else {
					cellText = "";
				}
			} else {
				cellText = "";
			}
		} else if (getKind() == 4 || getKind() == 8) {
			String[] subLabels = chartControl.getLabels(itemId);
			double[] subValues = chartControl.getValues(itemId);
			if (subLabels != null && col < subLabels.length) {
				cellText = subLabels[col];
			} else {
				cellText = col < subValues.length ? formatNumber(subValues[col], 0, null) : "";
			}
		} else if (textB != null && col < textB.length) {
			cellText = textB[col];
		} else {
			cellText = "";
		}
		
		if (getKind() == 8) {
			double[] targets = chartControl.getTargetValues(itemId);
			targetValue = targets != null && col < targets.length ? targets[col] : 0.0;
			if (boolOpt) {
				CellStyle2 style = BorderEditor.getCellRangeByFlagsEx(
						chartControl.document, chartControl.chartIndex, false, defaultMode, key, false, true);
				int styleIdx2;
				String styleText2;
				if (style != null) {
					styleIdx2 = style.formatId;
					styleText2 = style.formatCode;
				} else {
					styleIdx2 = 0;
					styleText2 = null;
				}
				sizeText = formatNumber(targetValue, styleIdx2, styleText2);
			} else {
				sizeText = formatNumber(targetValue, valueId, valueText);
			}
		}
		
		StringBuffer text = buildCellText(key, fmtId, seriesName, labels == null ? null : labels[col],
				cellText, fmtText, !Double.isNaN(values[col]) && !Double.isInfinite(values[col])
						? values[col] / cellScale : 0.0,
				targetValue, sizeText, false,
				valueId, valueText, merged, boolOpt, primary, true);
		return  text == null ? null : text.toString();
	}

	protected String getPrefixText(int row, int col, boolean flagA, boolean flagB) {
		return null;
	}
	
	protected String getSuffixText(int row, int col, boolean flag) {
		return null;
	}
	
	protected StringBuffer buildCellTextBasic(int key, int cell, String prefix, String suffix, String altText,
			String defaultSep, double rawValue, double percentValue, boolean isOther, int numFormat,
			String formatPattern, int flagBits, boolean useCellText, boolean extraFlag) {
		return buildCellText(key, cell, prefix, suffix, altText, defaultSep, rawValue, percentValue,
				null, isOther, numFormat, formatPattern, flagBits, useCellText, extraFlag, false);
	}

	protected StringBuffer buildCellText(int key, int cellId, String prefix, String suffix, String altText,
			String defaultSep, double rawValue, double percentValue, String pctText, boolean isOther,
			int numFormat, String formatPattern, int flagBits, boolean useCellText, boolean extraFlag, boolean addNewline) {
		double scaled;
		// When the scale is 100 and bit 3 (percentage) is set, the value is left unscaled.
		if (scale == 100.0 && ((flagBits >> 3 & 1) == 1)) {
			scaled = rawValue / 1.0;
		} else {
			scaled = rawValue / scale;
		}
		
		if (cellId == -1) {
			return null;
		}
		
		pending = false;
		// Bits 0 to 5 of flagBits select the parts of the text. A value of exactly 32, where only
		// the pending bit is set, produces no text at all.
		if (((flagBits & 0x3F) != 0) && (flagBits != 32)) {
			if (((flagBits >> 5) & 1) == 1) {
				pending = true;
			}
			
			// The separator and the text are built in shared static buffers that are cleared on
			// every call. The returned StringBuffer is overwritten by the next call, so callers
			// must copy it before calling again.
			StringBuffer out = HmtxTable.separatorBuffer;
			out.setLength(0);
			DoorObject obj = ChartUtil.getObject(chartControl.document, chartControl.chartIndex, 327680, key);
			// Objects of type 3670016 or 4325376 attached to the cell supply the whole text and
			// bypass all flag-driven assembly.
			if (obj != null && obj.getDoorsObjectType() == 3670016) {
				out.append(((JalsaLioData) obj).getText());
				return out;
			} else if (obj != null && obj.getDoorsObjectType() == 4325376) {
				out.append(((TextLeaf) obj).getText());
				return out;
			} else if (CommonKit.getPoolInt(chartControl.document, 268435491, cellId, -135) == 0) {
				out.append(CommonKit.getPoolString(chartControl.document, 268435491, cellId, 126));
				return out;
			} else {
				String sep = CommonKit.getPoolString(chartControl.document, 268435491, cellId, 125);
				// A line break replaces the default comma only when the prefix is off, the
				// category is on, the value is off and the percentage is on.
				int newlineMode = (chartControl.prefersLineBreak() && ((flagBits & 1) == 0) && ((flagBits >> 1 & 1) == 1) &&
						((flagBits >> 2 & 1) == 0) && ((flagBits >> 3 & 1) == 1)) ? 1 : 0;
	            if (sep == null) {
	            		if (defaultSep == null) {
	            			if (newlineMode != 0) {
	            				out.append('\n');
	            			} else {
	            				out.append(",");
	            			}
	            		} else {
	            			out.append(defaultSep);
	            		}
	            } else {
	            		out.append(sep);
	            }
	            // A space follows every separator except a lone newline.
	            if ((out.length() != 1) || (out.charAt(0) != '\n')) {
	            		out.append(' ');
	            }
	            
	            StringBuffer sb = HmtxTable.textBuffer;
	            sb.setLength(0);
				if ((flagBits & 1) == 1) {
            			sb.append(prefix);
				}
				if (((flagBits >> 1) & 1) == 1) {
					if (sb.length() > 0) {
						sb.append(out);
					}
					if (!isOther) {
						if (altText == null) {
							sb.append("");
						} else {
							sb.append(altText);
						}
					} else {
						// The fixed text for grouped "other" items replaces the category text.
						sb.append("\u5176\u4ed6");
					}
				}
				
				if (((flagBits >> 2) & 1) == 1) {
					if (sb.length() > 0) {
						sb.append(out);
					}
					
					if (chartControl.getOptions().isGeneralFormat()) {
						if (useCellText) {
							sb.append(suffix);
						} else {
							sb.append(formatNumber(scaled, 0, "General"));
						}
					} else {
						boolean sameScale;
						// A cell's own text is used only when the relevant axis has a display unit
						// of 1, or for kinds 3 and 6. Otherwise the scaled number is formatted so
						// that the display unit is applied.
						if (this instanceof SurfaceRenderer) {
							AxisRenderer axis = (AxisRenderer) chartControl.getAuxHandles().getElement(0);
							sameScale = axis != null && axis.getDisplayUnit() == 1.0 || axis == null;
						} else {
							sameScale = secondaryAxis != null && secondaryAxis.getDisplayUnit() == 1.0 || secondaryAxis == null;
						}

						if (useCellText && sameScale) {
							sb.append(suffix);
						} else if (useCellText && (getKind() == 3 || getKind() == 6)) {
							sb.append(suffix);
						} else {
							sb.append(formatNumber(scaled, numFormat, formatPattern));
						}
					}
				}
				
				if ((getKind() == 3 || getKind() == 6) && ((flagBits >> 3 & 1) == 1)) {
					if (sb.length() > 0) {
						sb.append(out);
					}

					if (numFormat != 6 && numFormat != 0) {
						sb.append(formatNumber(percentValue, numFormat, formatPattern));
					} else if ("0%".equals(formatPattern)) {
						sb.append(formatNumber(percentValue, 6, "0%"));
					} else if ("General".equals(formatPattern)) {
						sb.append(formatNumber(percentValue, numFormat, formatPattern));
					} else {
						// A pattern without a percent sign is swapped for the pool format of
						// numFormat, unless that is missing or "0", before being formatted as a
						// percentage.
						if (formatPattern != null && !formatPattern.contains("%")) {
							String orig = formatPattern;
							String pctFmt = CommonKit.getPoolString(chartControl.document, 268435485, numFormat, 124);
							formatPattern = pctFmt != null && !pctFmt.equals("0") ? pctFmt : orig;
						}

						sb.append(formatNumber(percentValue, 6, formatPattern));
					}
				}
				
				// For kind 8, the size text is appended only for positive percentValue with bit 4
				// set.
				if (getKind() == 8 && percentValue > 0.0 && ((flagBits >> 4 & 1) == 1)) {
					if (sb.length() > 0) {
						sb.append(out);
					}
					sb.append(pctText);
				}
				if (addNewline && sb.length() > 0) {
					sb.append('\n');
				}
				return sb;
			}
		} else {
			return null;
		}
	}
	
}
