package app.export.html;

import app.common.markup.constants.EncodingConstants;
import app.format2.CellStyle2;
import app.format2.IntList;
import emo.doors.IntObjectTable;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import org.milato.Element;

public class SheetHtmlExporter {

	protected String name;
	private int columnCount;
	private SpreadsheetView workbook;
	private SheetFlags styleTable;
	protected SheetModel2 sheet;
	private IntObjectTable styleTable2;
	private IntObjectTable borderCache;
	private HashMap rowObjects;
	private StringBuffer styleBuffer = new StringBuffer();
	protected int currentRow;
	protected int currentColumn;
	protected int rowSpan;
	private int mergeRowSpan;
	protected int colSpan;
	private int mergeColSpan;
	private int[] columnWidths;
	private boolean borderEnabled;
	private int[] rowIndexes;
	private int[] columnIndexes;
	private Vector cellRanges;
	private int[][] cellFlags;
	private CellStyle2 baseStyle;
	protected boolean inlineStyles;
	private boolean autoWrap = true;
	private Vector mergedRanges;

	/**
	 * 写单元格：样式、浮动对象、边框及合并列
	 * @param element 单元格元素
	 * @param extra
	 * @param filterValues
	 * @param ranges
	 * @param mode
	 * @param wrap 是否允许换行
	 * @param cellObjects
	 */
	private void writeCell(Element element, int extra, Object[] filterValues, Vector ranges, int mode,
			boolean wrap, HashMap cellObjects) {
		if (!wrap) {
			element.addAttribute("nowrap", "true");
		}
		element.setIgnoreFormat(true);
		CellData cellData = sheet.getCell(this.currentRow, this.currentColumn);
		baseStyle = workbook.getCellStyle(sheet, this.currentRow, this.currentColumn, null, true);
		if (cellObjects != null) {
			writeObjects(sheet, element,
					(ArrayList) cellObjects.get(this.currentRow + "," + this.currentColumn),
					this.currentRow, this.currentColumn);
		}
		boolean hasObjects = false;
		IntList[] floatingObjects = null;
		// In mode 1, floating objects are gathered from every row and column that the spanned
		// block covers. Otherwise only the anchor cell is checked.
		if (mode == 1 && rowObjects != null && rowObjects.size() > 0) {
			int lastRow = this.currentRow + rowSpan;
			for (int row = this.currentRow; row < lastRow; row++) {
				floatingObjects = (IntList[]) rowObjects.get(row);
				if (floatingObjects != null) {
					int lastColumn = this.currentColumn + colSpan;
					for (int column = this.currentColumn; column < lastColumn; column++) {
						if (writeFloatingObjects(element, floatingObjects, row, column)) {
							hasObjects = true;
						}
					}
				}
			}
		} else if (rowObjects != null && rowObjects.size() > 0) {
			floatingObjects = (IntList[]) rowObjects.get(this.currentRow);
			if (floatingObjects != null) {
				hasObjects = writeFloatingObjects(element, floatingObjects, this.currentRow, this.currentColumn);
			}
		}
		if (hasObjects) {
			element.addAttribute("align", "left");
			element.addAttribute("valign", "top");
			if (colSpan > 1) {
				element.addAttribute("colspan", cachedIntString(colSpan));
			}
			if (rowSpan > 1) {
				element.addAttribute("rowspan", cachedIntString(rowSpan));
			}
			int width = 0;
			// The outer cell spans colSpan columns, so its width is the sum of those column
			// widths. For example, widths 64 and 80 with colSpan 2 give 144.
			for (int column = this.currentColumn; column < this.currentColumn + colSpan; column++) {
				width += columnWidths[column];
			}
			int height = 0;
			for (int row = this.currentRow; row < this.currentRow + rowSpan; row++) {
				height += sheet.getRowHeight(row);
			}
			element.addAttribute("width", cachedIntString(width));
			element.addAttribute("height", cachedIntString(height));
			Element span = element.addElement("SPAN");
			span.addAttribute("style", "mso-ignore:vglayout2");
			Element table = span.addElement("table");
			table.addAttribute("cellpadding", "0");
			table.addAttribute("cellspacing", "0");
			// The inner cell is made one unit narrower when the outer cell has a right border, so
			// that the border still fits inside the declared width.
			if (baseStyle != null && baseStyle.hasRightBorder && baseStyle.rightBorderType != -1) {
				width--;
			}
			// From here on, element is the inner td of the nested table. All later style, class
			// and text go there and not on the outer cell.
			element = table.addElement("tr").addElement("td");
			if (!wrap) {
				element.addAttribute("nowrap", "true");
			}
			element.addAttribute("width", cachedIntString(width));
			element.addAttribute("height", cachedIntString(height));
		}
		if (cellData == null) {
			// styleBuffer collects declarations that each start with ';'. That is why output uses
			// substring(1), and why a length of 1 or less means nothing was added.
			styleBuffer.setLength(0);
			// A cell with no data that lies inside one of the given ranges gets only its border
			// styling and placeholder text. It advances a single column and does no horizontal
			// merging.
			if (!wrap && isInRangeArray(cellFlags, ranges)) {
				writeCellBorders(resolveStyleIndex(element, ranges, -1), extra, element, mode);
				if (styleBuffer.length() > 1) {
					element.addAttribute("style", styleBuffer.substring(1));
					element.addText(EncodingConstants.EMPTY_CELL_TEXT);
				}
				// Empty cells always move on by exactly one column here. mergeColumns may then
				// advance currentColumn further.
				this.currentColumn++;
				return;
			}
			int styleIndex = lookupStyleIndex(this.currentRow, this.currentColumn);
			if (styleIndex >= 0) {
				element.addAttribute("class", getStyleId((CellStyle2) styleTable2.get(styleIndex), true));
			} else if (baseStyle != null) {
				element.addAttribute("class", getStyleId(baseStyle, false));
			}
			writeCellBorders(styleIndex, extra, element, mode);
			this.currentColumn++;
			// A cell that holds floating objects is laid out as a fixed nested table, so it is
			// never merged with its empty neighbours.
			if (hasObjects) {
				if (styleBuffer.length() > 1) {
					element.addAttribute("style", styleBuffer.substring(1));
				}
				return;
			}
			mergeColumns(element, floatingObjects == null ? null : floatingObjects[1], ranges, styleIndex);
			if (styleBuffer.length() > 1) {
				element.addAttribute("style", styleBuffer.substring(1));
				if (!wrap) {
					element.addText(EncodingConstants.EMPTY_CELL_TEXT);
				}
			}
			return;
		}
		styleBuffer.setLength(0);
		CellStyle2 style = workbook.getCellStyle(sheet, this.currentRow, this.currentColumn, null, true);
		int styleIndex = styleTable.indexOfStyle(style);
		// The style is cached under its table index before the negative-index fallback. A style
		// not found in the table is therefore stored under that negative key.
		if (!styleTable2.containsKey(styleIndex)) {
			styleTable2.put(styleIndex, style);
		}
		if (styleIndex < 0) {
			// 行样式、列样式、默认样式
			styleIndex = sheet.getRowStyleIndex(this.currentRow);
			if (styleIndex < 0) {
				styleIndex = sheet.getColumnStyleIndex(this.currentColumn);
			}
			if (styleIndex < 0) {
				styleIndex = sheet.getDefaultStyleIndex();
			}
		}
		writeCellAttributes(element, cellData, styleIndex, extra, wrap);
		if (filterValues != null && filterValues.length > 0) {
			writeAutoFilter(element, filterValues);
		}
		// When wrapping is allowed, range-based style resolution and the border pass are skipped,
		// and only the styles from writeCellAttributes and the autofilter are kept.
		if (wrap) {
			if (styleBuffer.length() > 1) {
				// An existing style attribute is extended rather than replaced. The buffer keeps
				// its leading ';' so that it acts as a separator.
				if (element.attributeValue("style") != null) {
					element.addAttribute("style",
							element.removeAttribute("style", false).concat(styleBuffer.toString()));
				} else {
					element.addAttribute("style", styleBuffer.substring(1));
				}
			}
			// Cells with data move on by colSpan, so the spanned columns are not written again.
			this.currentColumn += colSpan;
			return;
		}
		if (ranges != null && ranges.size() > 0) {
			styleIndex = resolveStyleIndex(element, ranges, styleIndex);
		}
		writeCellBorders(styleIndex, extra, element, mode);
		if (styleBuffer.length() > 1) {
			if (element.attributeValue("style") != null) {
				element.addAttribute("style",
						element.removeAttribute("style", false).concat(styleBuffer.toString()));
			} else {
				element.addAttribute("style", styleBuffer.substring(1));
			}
		}
		this.currentColumn += colSpan;
		autoWrap = true;
	}

	/**
	 * Returns the style table index for a cell, falling back to row, column and then sheet default
	 * style when the cell's own style is not in the table. The first time a positive index is
	 * seen, its style is stored in styleTable2 and marked in borderCache, so later lookups of that
	 * index skip the store. Index 0 takes the fallback branch but is returned unchanged, because
	 * only -1 triggers the row, column and default lookups.
	 */
	private int lookupStyleIndex(int row, int col) {
		// 获取基础样式
		CellStyle2 baseStyleObj = workbook.getCellStyle(sheet, row, col, null, true);
		int index = styleTable.indexOfStyle(baseStyleObj);

		// A negative index, index 0, or an index already in borderCache all return here without
		// touching the caches.
		if (index <= 0 || borderCache.containsKey(index)) {
			// 从行样式中获取
			if (index == -1) {
				index = sheet.getRowStyleIndex(row);
			}
			// 从列样式中获取
			if (index == -1) {
				index = sheet.getColumnStyleIndex(col);
			}
			// 从默认样式中获取
			if (index == -1) {
				index = sheet.getDefaultStyleIndex();
			}
			return index;
		}

		// 存储基础样式索引
		styleTable2.put(index, baseStyleObj);
		// borderCache only marks that this index has been registered; its value is not read in
		// this class.
		borderCache.put(index, "style" + index);

		return index;
	}

	/**
	 * 写单元格边框样式
	 * @param styleIndex 样式索引
	 * @param extra
	 * @param element 单元格元素
	 * @param mode 为1时处理跨行跨列边框
	 */
	private void writeCellBorders(int styleIndex, int extra, Element element, int mode) {

		// With borders enabled, each edge is decided against the neighbouring cell so that a
		// shared edge is drawn once. Otherwise appendCellBorders writes the cell's own borders
		// directly.
		if (borderEnabled) {
			if (mode == 1) {
				// For a cell that spans rows, the bottom edge comes from the last spanned row. If
				// that row has none, it comes from the top edge of the row just below the span.
				if (mergeRowSpan > 1) {
					/*
					 * 跨行处理，判断是否有下边
					 */
					if (!hasBorderAt(styleIndex, 3)) {
						/*
						 * 当前跨行单元格的最后一行单元格的底边边框（当前无边框）
						 */
						CellStyle2 bottomStyle = workbook.getCellStyle(sheet, currentRow + mergeRowSpan - 1,
								currentColumn, null, true);
						if (hasBorderOn(bottomStyle, 3)) {
							// 添加底边边框
							styleBuffer.append(';');
							styleBuffer.append("border-bottom");
							styleBuffer.append(":");
							styleBuffer.append(
									borderWidthName(bottomStyle.bottomBorderType, bottomStyle.bottomBorderWidth));
							styleBuffer.append(" ");
							styleBuffer.append(borderStyleName(bottomStyle.bottomBorderType));
							styleBuffer.append(" ");
							styleBuffer.append(
									borderColorName(bottomStyle.bottomBorderColor));
						} else {
							/*
							 * 跨行单元格下一行单元格的顶边边框
							 */
							CellStyle2 topStyle = workbook.getCellStyle(sheet, currentRow + mergeRowSpan,
									currentColumn, null, true);
							if (hasBorderOn(topStyle, 2)
									|| hasBorderOn(sheet.getFormatStyle(currentRow + 1, currentColumn),
											2)) {
								// 不存在cell，则使用格式样式
								if (topStyle == null) {
									topStyle = sheet.getFormatStyle(currentRow + 1,
											currentColumn);// 取格式属性
								}
								// 添加底边边框
								styleBuffer.append(';');
								styleBuffer.append("border-bottom");
								styleBuffer.append(":");
								styleBuffer.append(
										borderWidthName(topStyle.topBorderType, topStyle.topBorderWidth));
								styleBuffer.append(" ");
								styleBuffer.append(borderStyleName(topStyle.topBorderType));
								styleBuffer.append(" ");
								styleBuffer.append(
										borderColorName(topStyle.topBorderColor));
							}
						}
					} else {
						/*
						 * 当前跨行单元格的最后一行单元格的底边边框（当前有边框）
						 */
						CellStyle2 bottomStyle = workbook.getCellStyle(sheet, currentRow + mergeRowSpan - 1,
								currentColumn, null, true);
						if (hasBorderOn(bottomStyle, 3)) {
							CellStyle2 cellStyle = (CellStyle2) styleTable2
									.get(styleIndex);
							// Matching borders add nothing here. A border is written only when the
							// row below the span shows a different top edge.
							if (cellStyle.bottomBorderWidth == bottomStyle.bottomBorderWidth
									&& cellStyle.bottomBorderType == bottomStyle.bottomBorderType
									&& cellStyle.bottomBorderColor == bottomStyle.bottomBorderColor) {// 最后一行单元格的底边边框与当前单元格底边边框一致
								/*
								 * 判断跨行单元格的后一行单元格是否有不同的顶边边框（有则添加底边边框）
								 */
								CellStyle2 topStyle = workbook.getCellStyle(sheet, currentRow + mergeRowSpan,
										currentColumn, null, true);
								if (hasBorderOn(topStyle, 2)
										&& (cellStyle.bottomBorderWidth != topStyle.topBorderWidth
												|| cellStyle.bottomBorderType != topStyle.topBorderType
												|| cellStyle.bottomBorderColor != topStyle.topBorderColor)) {
									// 添加底边边框
									styleBuffer.append(';');
									styleBuffer.append("border-bottom");
									styleBuffer.append(":");
									styleBuffer.append(
											borderWidthName(topStyle.topBorderType,
													topStyle.topBorderWidth));
									styleBuffer.append(" ");
									styleBuffer.append(
											borderStyleName(topStyle.topBorderType));
									styleBuffer.append(" ");
									styleBuffer.append(
											borderColorName(topStyle.topBorderColor));
								}
							} else {// 最后一行单元格的底边边框与当前单元格底边边框不一致，添加底边边框
								styleBuffer.append(';');
								styleBuffer.append("border-bottom");
								styleBuffer.append(":");
								styleBuffer.append(borderWidthName(bottomStyle.bottomBorderType,
										bottomStyle.bottomBorderWidth));
								styleBuffer.append(" ");
								styleBuffer.append(
										borderStyleName(bottomStyle.bottomBorderType));
								styleBuffer.append(" ");
								styleBuffer.append(
										borderColorName(bottomStyle.bottomBorderColor));
							}
						}
					}
				}

				// The column span is handled the same way as the row span. The right edge comes
				// from the last spanned column, or else from the left edge of the column just past
				// the span.
				if (mergeColSpan > 1) {
					/*
					 * 跨列处理，判断是否有右边边框
					 */
					if (!hasBorderAt(styleIndex, 1)) {
						// 获取跨列单元格最后一列单元格右边边框
						CellStyle2 rightStyle = workbook.getCellStyle(sheet, currentRow, currentColumn
								+ mergeColSpan - 1,
								null, true);
						if (hasBorderOn(rightStyle, 1)) {// 跨列最后一列单元格右边有边框，则添加右边边框
							styleBuffer.append(';');
							styleBuffer.append("border-right");
							styleBuffer.append(":");
							styleBuffer
									.append(borderWidthName(rightStyle.rightBorderType, rightStyle.rightBorderWidth));
							styleBuffer.append(" ");
							styleBuffer.append(
									borderStyleName(rightStyle.rightBorderType));
							styleBuffer.append(" ");
							styleBuffer.append(borderColorName(rightStyle.rightBorderColor));
						} else {
							/*
							 * 跨列单元格后一列单元格的左边边框
							 */
							CellStyle2 leftStyle = workbook.getCellStyle(sheet, currentRow, currentColumn
									+ mergeColSpan,
									null, true);
							if (hasBorderOn(leftStyle, 0)
									|| hasBorderOn(
											sheet.getFormatStyle(currentRow, currentColumn + 1),
											0)) {
								if (leftStyle == null) {
									leftStyle = sheet.getFormatStyle(currentRow,
											currentColumn + 1);// 取格式属性
								}
								// 存在左边边框，写入右边边框
								styleBuffer.append(';');
								styleBuffer.append("border-right");
								styleBuffer.append(":");
								styleBuffer.append(
										borderWidthName(leftStyle.leftBorderType, leftStyle.leftBorderWidth));
								styleBuffer.append(" ");
								styleBuffer
										.append(borderStyleName(leftStyle.leftBorderType));
								styleBuffer.append(" ");
								styleBuffer.append(
										borderColorName(leftStyle.leftBorderColor));
							}
						}
					} else {// 有右边边框
						/*
						 * 当前跨列单元格的最后一列单元格的右边边框（当前有边框）
						 */
						CellStyle2 rightStyle = workbook.getCellStyle(sheet, currentRow, currentColumn
								+ mergeColSpan - 1,
								null, true);
						if (hasBorderOn(rightStyle, 1)) {
							CellStyle2 cellStyle = (CellStyle2) styleTable2
									.get(styleIndex);
							if (cellStyle.rightBorderWidth == rightStyle.rightBorderWidth
									&& cellStyle.rightBorderType == rightStyle.rightBorderType
									&& cellStyle.rightBorderColor == rightStyle.rightBorderColor) {// 右边框一致，判断后一列是否有不同的左边边框，有则写入右边边框
								CellStyle2 leftStyle = workbook.getCellStyle(sheet, currentRow,
										currentColumn + mergeColSpan,
										null, true);
								if (hasBorderOn(leftStyle, 0)
										&& (cellStyle.rightBorderWidth != leftStyle.leftBorderWidth
												|| cellStyle.rightBorderType != leftStyle.leftBorderType
												|| cellStyle.rightBorderColor != leftStyle.leftBorderColor)) {
									styleBuffer.append(';');
									styleBuffer.append("border-right");
									styleBuffer.append(":");
									styleBuffer
											.append(borderWidthName(leftStyle.leftBorderType,
													leftStyle.leftBorderWidth));
									styleBuffer.append(" ");
									styleBuffer.append(
											borderStyleName(leftStyle.leftBorderType));
									styleBuffer.append(" ");
									styleBuffer.append(
											borderColorName(leftStyle.leftBorderColor));
								}
							} else {// 添加右边框
								styleBuffer.append(';');
								styleBuffer.append("border-right");
								styleBuffer.append(":");
								styleBuffer.append(
										borderWidthName(rightStyle.rightBorderType, rightStyle.rightBorderWidth));
								styleBuffer.append(" ");
								styleBuffer.append(borderStyleName(rightStyle.rightBorderType));
								styleBuffer.append(" ");
								styleBuffer.append(
										borderColorName(rightStyle.rightBorderColor));
							}
						}
					}
				}
			}

			// 当前单元格非第一行单元格 且 当前单元格有顶边, 不写顶边边框
			if (currentRow > 0 && hasBorderAt(styleIndex, 2)) {
				styleBuffer.append(';');
				styleBuffer.append("border-top:none");
			}
			// 当前单元格非第一列单元格 且 当前单元格有左边, 不写左边边框
			if (currentColumn > 0 && hasBorderAt(styleIndex, 0)
					&& (mergedRanges == null || !mergedRanges.contains(currentColumn))) {
				styleBuffer.append(';');
				styleBuffer.append("border-left:none");
			}

			// Without its own bottom border, a cell borrows the top border of the cell below. When
			// that cell has no style, the sheet's format style for that position is used.
			if (!hasBorderAt(styleIndex, 3)) {
				CellStyle2 bottomStyle = workbook.getCellStyle(sheet, currentRow + 1, currentColumn,
						null, true);
				if (hasBorderOn(bottomStyle, 2)
						|| hasBorderOn(sheet.getFormatStyle(currentRow + 1, currentColumn),
								2)) {
					if (bottomStyle == null) {
						bottomStyle = sheet.getFormatStyle(currentRow + 1, currentColumn);// 取格式属性
					}
					styleBuffer.append(';');
					styleBuffer.append("border-bottom");
					styleBuffer.append(":");
					styleBuffer
							.append(borderWidthName(bottomStyle.topBorderType, bottomStyle.topBorderWidth));
					styleBuffer.append(" ");
					styleBuffer.append(borderStyleName(bottomStyle.topBorderType));
					styleBuffer.append(" ");
					styleBuffer.append(borderColorName(bottomStyle.topBorderColor));
				}
			} else {
				CellStyle2 bottomStyle = workbook.getCellStyle(sheet, currentRow + 1, currentColumn,
						null, true);
				CellStyle2 cellStyle = (CellStyle2) styleTable2.get(styleIndex);
				// With its own bottom border, a cell repeats the border only when the cell below
				// defines a different top edge, so that the lower cell's version is the one shown.
				if (hasBorderOn(bottomStyle, 2)
						&& (cellStyle.bottomBorderWidth != bottomStyle.topBorderWidth
								|| cellStyle.bottomBorderType != bottomStyle.topBorderType
								|| cellStyle.bottomBorderColor != bottomStyle.topBorderColor)) {// 后一行单元格顶边边框与当前单元格底边边框不同，写入底边边框
					styleBuffer.append(';');
					styleBuffer.append("border-bottom");
					styleBuffer.append(":");
					styleBuffer
							.append(borderWidthName(bottomStyle.topBorderType, bottomStyle.topBorderWidth));
					styleBuffer.append(" ");
					styleBuffer.append(borderStyleName(bottomStyle.topBorderType));
					styleBuffer.append(" ");
					styleBuffer.append(borderColorName(bottomStyle.topBorderColor));
				}
			}

			if (!hasBorderAt(styleIndex, 1)) {
				CellStyle2 rightStyle = workbook.getCellStyle(sheet, currentRow, currentColumn + 1,
						null, true);
				if (hasBorderOn(rightStyle, 0)
						|| hasBorderOn(
								sheet.getFormatStyle(currentRow, currentColumn + 1),
								0)) {
					if (rightStyle == null) {
						rightStyle = sheet.getFormatStyle(currentRow, currentColumn + 1);// 取格式属性
					}
					styleBuffer.append(';');
					styleBuffer.append("border-right");
					styleBuffer.append(":");
					styleBuffer
							.append(borderWidthName(rightStyle.leftBorderType, rightStyle.leftBorderWidth));
					styleBuffer.append(" ");
					styleBuffer.append(borderStyleName(rightStyle.leftBorderType));
					styleBuffer.append(" ");
					styleBuffer.append(borderColorName(rightStyle.leftBorderColor));
				} else if (colSpan > 1) {// 处理跨列边框
					CellStyle2 lastStyle = workbook.getCellStyle(sheet, currentRow, currentColumn
							+ colSpan - 1,
							null, true);
					if (lastStyle != null && lastStyle.hasRightBorder
							&& lastStyle.rightBorderType != -1) {
						styleBuffer.append(';');
						styleBuffer.append("border-right");
						styleBuffer.append(":");
						styleBuffer
								.append(borderWidthName(lastStyle.rightBorderType, lastStyle.rightBorderWidth));
						styleBuffer.append(" ");
						styleBuffer.append(borderStyleName(lastStyle.rightBorderType));
						styleBuffer.append(" ");
						styleBuffer.append(borderColorName(lastStyle.rightBorderColor));
					}
				}
			} else {
				CellStyle2 rightStyle = workbook.getCellStyle(sheet, currentRow, currentColumn + 1,
						null, true);
				CellStyle2 cellStyle = (CellStyle2) styleTable2.get(styleIndex);
				if (hasBorderOn(rightStyle, 0)
						&& (cellStyle.rightBorderWidth != rightStyle.leftBorderWidth
								|| cellStyle.rightBorderType != rightStyle.leftBorderType
								|| cellStyle.rightBorderColor != rightStyle.leftBorderColor)) {
					styleBuffer.append(';');
					styleBuffer.append("border-right");
					styleBuffer.append(":");
					styleBuffer.append(
							borderWidthName(rightStyle.leftBorderType, rightStyle.leftBorderWidth));
					styleBuffer.append(" ");
					styleBuffer.append(borderStyleName(rightStyle.leftBorderType));
					styleBuffer.append(" ");
					styleBuffer.append(borderColorName(rightStyle.leftBorderColor));
				}
			}
		} else if (styleIndex >= 0) {// 是否有边框
			appendCellBorders(styleIndex, element);
		}
	}

	/**
	 * 写单元格边框及背景色
	 * @param styleIndex
	 * @param element
	 */
	private void appendCellBorders(int styleIndex,
			Element element) {
		// Here the cell's own borders are written. The left and top edges are skipped when the
		// previous cell already draws them, unless that neighbour has borderFlag set with no
		// matching opposite border.
		CellStyle2 cellStyle = (CellStyle2) styleTable2.get(styleIndex);
		if ((cellStyle.hasLeftBorder) //左边
				&& (cellStyle.leftBorderType != -1)) {
			CellStyle2 tempStyle = null;
			if (currentColumn - 1 >= 0) {
				tempStyle = workbook.getCellStyle(sheet, currentRow, currentColumn - 1,
						null, true);
			}

			if (!hasAdjacentBorder(currentRow, currentColumn, false,
					true, 1)
					|| (tempStyle != null && tempStyle.borderFlag
							&& tempStyle.rightBorderType == -1)) {
				styleBuffer.append(';');
				styleBuffer.append("border-left");
				styleBuffer.append(":");
				styleBuffer
						.append(borderWidthName(cellStyle.leftBorderType, cellStyle.leftBorderWidth));
				styleBuffer.append(" ");
				styleBuffer.append(borderStyleName(cellStyle.leftBorderType));
				styleBuffer.append(" ");
				styleBuffer.append(borderColorName(cellStyle.leftBorderColor));
			}
		}

		if ((cellStyle.hasRightBorder)
				&& (cellStyle.rightBorderType != -1)) {
			styleBuffer.append(';');
			styleBuffer.append("border-right");
			styleBuffer.append(":");
			styleBuffer
					.append(borderWidthName(cellStyle.rightBorderType, cellStyle.rightBorderWidth));
			styleBuffer.append(" ");
			styleBuffer.append(borderStyleName(cellStyle.rightBorderType));
			styleBuffer.append(" ");
			styleBuffer.append(borderColorName(cellStyle.rightBorderColor));
		} else if (colSpan > 1) {// 处理跨列边框
			CellStyle2 lastStyle = workbook.getCellStyle(sheet, currentRow, currentColumn + colSpan
					- 1,
					null, true);
			if (lastStyle != null && lastStyle.hasRightBorder && lastStyle.rightBorderType != -1) {
				styleBuffer.append(';');
				styleBuffer.append("border-right");
				styleBuffer.append(":");
				styleBuffer
						.append(borderWidthName(lastStyle.rightBorderType, lastStyle.rightBorderWidth));
				styleBuffer.append(" ");
				styleBuffer.append(borderStyleName(lastStyle.rightBorderType));
				styleBuffer.append(" ");
				styleBuffer.append(borderColorName(lastStyle.rightBorderColor));
			}
		}

		if ((cellStyle.hasTopBorder)
				&& (cellStyle.topBorderType != -1)) {
			CellStyle2 tempStyle = null;
			if (currentRow - 1 >= 0) {
				tempStyle = workbook.getCellStyle(sheet, currentRow - 1,
						currentColumn, null, true);
			}
			if (!hasAdjacentBorder(currentRow, currentColumn, true,
					true, 3)
					|| (tempStyle != null && tempStyle.borderFlag
							&& tempStyle.bottomBorderType == -1)) {
				styleBuffer.append(';');
				styleBuffer.append("border-top");
				styleBuffer.append(":");
				styleBuffer
						.append(borderWidthName(cellStyle.topBorderType, cellStyle.topBorderWidth));
				styleBuffer.append(" ");
				styleBuffer.append(borderStyleName(cellStyle.topBorderType));
				styleBuffer.append(" ");
				styleBuffer.append(borderColorName(cellStyle.topBorderColor));
			}
		}

		if ((cellStyle.hasBottomBorder)
				&& (cellStyle.bottomBorderType != -1)) {
			styleBuffer.append(';');
			styleBuffer.append("border-bottom");
			styleBuffer.append(":");
			styleBuffer
					.append(borderWidthName(cellStyle.bottomBorderType, cellStyle.bottomBorderWidth));
			styleBuffer.append(" ");
			styleBuffer.append(borderStyleName(cellStyle.bottomBorderType));
			styleBuffer.append(" ");
			styleBuffer.append(borderColorName(cellStyle.bottomBorderColor));
		} else if (rowSpan > 1) {// 处理跨行边框
			CellStyle2 lastStyle = workbook.getCellStyle(sheet, currentRow + rowSpan - 1,
					currentColumn,
					null, true);
			if (lastStyle != null && lastStyle.hasBottomBorder && lastStyle.bottomBorderType != -1) {
				styleBuffer.append(';');
				styleBuffer.append("border-bottom");
				styleBuffer.append(":");
				styleBuffer
						.append(borderWidthName(lastStyle.bottomBorderType, lastStyle.bottomBorderWidth));
				styleBuffer.append(" ");
				styleBuffer.append(borderStyleName(lastStyle.bottomBorderType));
				styleBuffer.append(" ");
				styleBuffer.append(borderColorName(lastStyle.bottomBorderColor));
			}
		}
		if (cellStyle.hasBackground) {
			Color backgroundColor = getBackgroundColor(cellStyle);
			if (backgroundColor != null) {
				// The null check has already excluded a null colour, so colorToString always
				// receives a non-null value here.
				element.addAttribute("bgcolor", backgroundColor == null ? "windowtext" : colorToString(backgroundColor, "windowtext"));
			}
		}
	}

	/**
	 * 判断相邻单元格在指定方位是否有边框
	 * @param row
	 * @param column
	 * @param alongRows 为true时取相邻行，否则取相邻列
	 * @param previous 为true时取前一个，否则取后一个
	 * @param side 0左 1右 2上 3下
	 */
	private boolean hasAdjacentBorder(int row, int column, boolean alongRows, boolean previous, int side) {
		// When explicit row and column index lists exist, the neighbour is the adjacent entry in
		// that list, not the adjacent sheet coordinate. A coordinate missing from the list counts
		// as having no border.
		if (rowIndexes != null && columnIndexes != null) {
			int index = -1;
			if (alongRows) {
				int length = rowIndexes.length;
				while (--length >= 0) {
					if (rowIndexes[length] == row) {
						index = length;
						break;
					}
				}
			} else {
				int length = columnIndexes.length;
				while (--length >= 0) {
					if (columnIndexes[length] == column) {
						index = length;
						break;
					}
				}
			}
			if (index < 0) {
				return false;
			}
			if (previous) {
				if (--index < 0) {
					return false;
				}
			} else {
				index++;
				if (alongRows) {
					if (index >= rowIndexes.length) {
						return false;
					}
				} else if (index >= columnIndexes.length) {
					return false;
				}
			}
			if (alongRows) {
				row = rowIndexes[index];
			} else {
				column = columnIndexes[index];
			}
			return hasBorderAt(sheet.getStyleIndex(row, column), side);
		}
		if (previous) {
			if (alongRows) {
				if (--row < 0) {
					return false;
				}
			} else if (--column < 0) {
				return false;
			}
		} else if (alongRows) {
			// Without index lists, row 65535 and column 255 are the last positions checked.
			// Stepping past them, or below 0, counts as having no border.
			if (++row > 65535) {
				return false;
			}
		} else if (++column > 255) {
			return false;
		}
		return hasBorderAt(sheet.getStyleIndex(row, column), side);
	}

	/**
	 * 样式表中的样式在指定方位是否有边框
	 * @param styleIndex
	 * @param side 0左 1右 2上 3下
	 */
	private boolean hasBorderAt(int styleIndex, int side) {
		// Negative indexes and indexes that were never cached in styleTable2 both report no
		// border.
		if (styleIndex < 0) {
			return false;
		}
		CellStyle2 style = (CellStyle2) styleTable2.get(styleIndex);
		if (style == null) {
			return false;
		}
		switch (side) {
			case 0:
				// A side counts as bordered only when its flag is set and its type is not
				// negative. A type of -1 therefore means the side has no border.
				return style.hasLeftBorder && style.leftBorderType >= 0;
			case 1:
				return style.hasRightBorder && style.rightBorderType >= 0;
			case 2:
				return style.hasTopBorder && style.topBorderType >= 0;
			case 3:
				return style.hasBottomBorder && style.bottomBorderType >= 0;
			default:
				return false;
		}
	}

	/**
	 * 样式在指定方位是否有边框
	 * @param style
	 * @param side 0左 1右 2上 3下
	 */
	private boolean hasBorderOn(CellStyle2 style, int side) {
		if (style == null) {
			return false;
		}
		switch (side) {
			case 0:
				return style.hasLeftBorder && style.leftBorderType >= 0;
			case 1:
				return style.hasRightBorder && style.rightBorderType >= 0;
			case 2:
				return style.hasTopBorder && style.topBorderType >= 0;
			case 3:
				return style.hasBottomBorder && style.bottomBorderType >= 0;
			default:
				return false;
		}
	}

	/**
	 * 列表中是否含有指定列；负值与第0列匹配
	 */
	private boolean hasMergedRow(IntList mergedColumns, int column) {
		if (mergedColumns != null) {
			int index = mergedColumns.size();
			while (--index >= 0) {
				// A negative entry matches column 0 only.
				if (mergedColumns.get(index) == column || (mergedColumns.get(index) < 0 && column == 0)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 合并单元格
	 * @param element
	 * @param mergedColumns
	 * @param ranges
	 * @param styleIndex
	 */
	private void mergeColumns(Element element, IntList mergedColumns,
			Vector ranges, int styleIndex) {
		// stepLength counts the current cell, so a value of 1 means no merge took place.
		int stepLength = 1;
		// The merge scans right from the current column and absorbs empty neighbours until one
		// differs. currentColumn is left on the first column that was not absorbed.
		while (currentColumn < columnCount) {

			CellStyle2 bottomStyleOfNextCell = workbook.getCellStyle(sheet, currentRow + 1, currentColumn,
					null, true);
			if (bottomStyleOfNextCell == null) {
				int newStyleIndex = sheet.getRowStyleIndex(currentRow + 1);
				if (newStyleIndex == -1) {
					newStyleIndex = sheet.getColumnStyleIndex(currentColumn);
				}
				if (newStyleIndex == -1) {
					newStyleIndex = sheet.getDefaultStyleIndex();
				}
				if (newStyleIndex >= 0) {
					bottomStyleOfNextCell = (CellStyle2) styleTable2.get(newStyleIndex);// 取格式属性
				}
			}

			CellStyle2 rightStyleOfCurrentCell = workbook.getCellStyle(sheet, currentRow, currentColumn + 1,
					null, true);
			if (bottomStyleOfNextCell == null) {
				int newStyleIndex = sheet.getRowStyleIndex(currentRow);
				if (newStyleIndex == -1) {
					newStyleIndex = sheet.getColumnStyleIndex(currentColumn + 1);
				}
				if (newStyleIndex == -1) {
					newStyleIndex = sheet.getDefaultStyleIndex();
				}
				if (newStyleIndex >= 0) {
					bottomStyleOfNextCell = (CellStyle2) styleTable2.get(newStyleIndex);// 取格式属性
				}
			}

			CellStyle2 bottomStyleOfleftCell = workbook.getCellStyle(sheet, currentRow + 1, currentColumn - 1,
					null, true);
			if (bottomStyleOfNextCell == null) {
				int newStyleIndex = sheet.getRowStyleIndex(currentRow + 1);
				if (newStyleIndex == -1) {
					newStyleIndex = sheet.getColumnStyleIndex(currentColumn - 1);
				}
				if (newStyleIndex == -1) {
					newStyleIndex = sheet.getDefaultStyleIndex();
				}
				if (newStyleIndex >= 0) {
					bottomStyleOfNextCell = (CellStyle2) styleTable2.get(newStyleIndex);// 取格式属性
				}
			}
			CellStyle2 leftStyleOfLeftCell = workbook.getCellStyle(sheet, currentRow, currentColumn - 2,
					null, true);
			if (bottomStyleOfNextCell == null) {
				int newStyleIndex = sheet.getRowStyleIndex(currentRow);
				if (newStyleIndex == -1) {
					newStyleIndex = sheet.getColumnStyleIndex(currentColumn - 2);
				}
				if (newStyleIndex == -1) {
					newStyleIndex = sheet.getDefaultStyleIndex();
				}
				if (newStyleIndex >= 0) {
					bottomStyleOfNextCell = (CellStyle2) styleTable2.get(newStyleIndex);// 取格式属性
				}
			}
			// 单元格内容为空、并且没有合并，样式及上下、左右边框和列宽一致，才继续合并
			if (sheet.getCell(currentRow, currentColumn) != null
					|| hasMergedRow(mergedColumns, currentColumn)
					|| isInRangeArray(cellFlags, ranges)
					|| styleIndex != lookupStyleIndex(currentRow, currentColumn)
					|| hasBorderOn(bottomStyleOfNextCell, 2)
					|| hasBorderOn(rightStyleOfCurrentCell, 0)
					|| hasBorderOn(bottomStyleOfleftCell, 2)
					|| hasBorderOn(leftStyleOfLeftCell, 1)
					|| sheet.getColumnWidth(currentColumn - 1) != sheet.getColumnWidth(currentColumn)) {
				break;
			}
			++stepLength;
			++currentColumn;
		}
		if (stepLength > 1) {
			// colSpan only grows here, so a wider span already set by the caller is kept.
			if (stepLength > colSpan) {
				colSpan = stepLength;
			}
			// The width assumes default-width columns. For example, 3 merged cells with a default
			// width of 64 give width 192 and colspan 3.
			element.addAttribute("width", cachedIntString(stepLength * sheet.getDefaultColumnWidth()));
			element.addAttribute("colspan", cachedIntString(stepLength));
			styleBuffer.append(';');
			styleBuffer.append("mso-ignore");
			styleBuffer.append(":");
			styleBuffer.append("colspan");
		}
	}
}
