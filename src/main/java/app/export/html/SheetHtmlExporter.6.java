package app.export.html;
import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.IntObjectTable;
import emo.file.print.Precision;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetNumber;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Vector;
import org.milato.Element;
import org.milato.io.HTMLWriter;
import org.milato.io.OutputFormat;
import org.milato.tree.ContentListFacade;
import org.milato.tree.DefaultAttribute;

import app.attrs.RowSpanElement;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.draw.attr.LineFormat;
import app.shape.ShapeObject;
import app.export.io.BitFlags;
import app.drawing.reader.ObjectLayouter;
import app.chart.interaction.SheetShapeModel;
import app.layout.region.RegionSnapshot;
import app.text.encoding.charset.EncodingConstants;
import sun.text.IntHashtable;

public class SheetHtmlExporter {

	private OutputFormat outputFormat;
	private int rowCount;
	private int columnCount;
	private SpreadsheetView workbook;
	private SheetFlags styleTable;
	protected SheetModel2 sheet;
	private DoorData currentSheet;
	private IntObjectTable styleTable2;
	private ChartSettings xmlContext;
	private IntList commentList;
	private Config colorPalette;
	private HashMap objectsByRow;
	private StringBuffer styleBuffer = new StringBuffer();
	private int styleBufferTextPos;
	private IntHashtable cellKeys;
	protected int currentRow;
	protected int currentColumn;
	protected int rowSpan;
	protected int colSpan;
	private Vector mergedRanges;
	private int[] columnWidths;
	private int[] columnWidths2;
	private boolean initialized;
	private Vector cellStyles;
	private Vector fontList;
	private int[] rowIndexes;
	private int[] columnIndexes;
	private HashMap colorNames = new HashMap<>();
	private HashMap colorCache;
	private CellStyle2 defaultStyle2;
	private int lastRow;
	private int lastColumn;
	private boolean autoFit;
	private Vector drawObjects;
	private int[][] cellFlags;
	protected boolean inlineStyles;
	private boolean autoWrap = true;
	private Vector cellValues;

	private void writeTableBody(Element element) {
		try {
			FileOutputStream out;
			HTMLWriter writer;
			Element rowElement;
			boolean[] columnVisibility;
			int dimBits;
			boolean rowDraw;
			int cellKey;

			// This must run before writeColumns and trimRowCount. It can enlarge rowCount and
			// columnCount so that floating objects still get cells.
			indexObjectRows();
			columnWidths2 = (int[]) currentSheet.getAt(217, 4);
			writeColumns(element);

			SheetContent sc = (SheetContent) sheet;
			RegionSnapshot rss = sc.getOverlay();
			if (null != rss) {
				if (colorPalette == null) {
					colorPalette = new Config(1, xmlContext, this);
					colorPalette.init();
				}
				Rectangle[] bounds = rss.regions;

				ShapeObject so = new ShapeObject(currentSheet, 1, 3, null, null);
				rowElement = element.addElement("tr");
				rowElement.addAttribute("height", "0");
				Element cellElement = rowElement.addElement("td");

				int i = 0;

				for (int len = bounds.length; i < len; i++) {
					Rectangle r = bounds[i];
					so.setStartEnd(r.x, r.y,
							r.x + r.width, r.y + r.height);
					// If a region has the same size as the one before it, inline styles are
					// switched on for that single object. The flag is cleared again after each
					// write.
					if (i >= 1) {
						Rectangle r1 = bounds[i - 1];
						if (r.width == r1.width
								&& r.height == r1.height) {
							inlineStyles = true;
						}
					}
					AttrTable att = so.getShareAttLib();
					
					// Every overlay outline is drawn with a 1.35 line width and a red line colour
					// on a shared shape object. That object is reused for all regions.
					so.setLineAttLib(LineFormat.applyWidth(att, so.getLineAttRow(), so.getLineAttLib(), 1.35F));
					
					so.setLineOtherLib(CellAttributes3.applyLineColor(att, so.getFillAttRow(), so.getLineOtherLib(), Color.RED));
					ObjectLayouter.extendShapeData(so);
					colorPalette.writeObject(sheet.getSheetContext().getAppContext(), cellElement, so, false, 0, 0);
					inlineStyles = false;
				}
			}

			int[] mergeIndexes = (int[]) currentSheet.getAt(210, 9);
			Object[] mergedRow = null;
			if (mergeIndexes != null && mergeIndexes.length > 0) {
				mergedRow = (Object[]) currentSheet.getRow(mergeIndexes[0]).clone();
			}
			Vector mergeRanges = null;
			int[] rangeIndexes = (int[]) currentSheet.getAt(210, 7);
			if (rangeIndexes != null && rangeIndexes.length > 0) {
				int len = rangeIndexes.length;
				mergeRanges = new Vector(len * 4 / 3 + 1);
				// The rows are collected in reverse index order, so cellFlags below follows that
				// reversed order as well.
				for (int i = len - 1; i >= 0; i--) {
					mergeRanges.addElement((Object[]) currentSheet.getRow(rangeIndexes[i]).clone());
				}
			}
			if (mergeRanges != null && mergeRanges.size() > 0) {
				int len = mergeRanges.size();
				cellFlags = new int[len][4];
				for (int i = 0; i < len; i++) {
					Object[] row = (Object[]) mergeRanges.elementAt(i);
					cellFlags[i][0] = (Integer.parseInt(row[1].toString()));
					// Each entry stores an inclusive end as start + count - 1. For example, a row
					// field of 4 with a count of 3 covers rows 4 to 6.
					cellFlags[i][1] = (Integer.parseInt(row[3].toString()) + Integer.parseInt(row[1].toString()) - 1);
					cellFlags[i][2] = (Integer.parseInt(row[2].toString()));
					cellFlags[i][3] = (Integer.parseInt(row[4].toString()) + Integer.parseInt(row[2].toString()) - 1);
				}
			}
			if (outputFormat == null) {
				outputFormat = new OutputFormat("  ", !xmlContext.compact);
				outputFormat.setEncoding(EncodingConstants.defaultEncoding);
			}

			String fileName = BitFlags.createTempName(".tmp");
			out = new FileOutputStream(fileName);
			writer = new HTMLWriter(out, outputFormat);
			dimBits = sheet.getDefaultRowHeight();
			// The row count is trimmed after the column count is fixed, because the trailing-row
			// scan reads columnCount through hasValueInRow.
			trimRowCount(dimBits);

			columnVisibility = null;

			if (columnCount > 0) {
				columnVisibility = new boolean[columnCount];
				int i = columnCount - 1;
				while (i >= 0) {
					columnVisibility[i] = sheet.isColumnHidden(i);
					i--;
				}
			}
			rowDraw = sheet.isLocked2();
			cellKey = 0;
			
			rowElement = element.addElement("tr");

			currentRow = 0;
			for (; currentRow < rowCount; currentRow++) {
				int rowStyle = sheet.getRowStyleIndex(currentRow);
				// A true result means the row is past the trimmed end and has no objects. Its
				// cells are dropped and the loop moves on. writeRowAttributes may itself advance
				// currentRow when it folds several identical rows into one.
				if (writeRowAttributes(rowElement, rowStyle, dimBits)) {
					rowElement.removeAllChild();
					continue;
				}
				// Each row gets its own block of keys: 5 * 100000 + 12 = 500012 for row 5, column
				// 12. The scheme only stays unique while the column count is below 100000.
				cellKey = currentRow * 100000;
				boolean rowHidden = sheet.isRowHidden(currentRow);
				currentColumn = 0;
				// currentColumn is advanced by writeCell
				while (currentColumn < columnCount) {
					// cellKeys is read with no null check, so it must be filled before this method
					// runs. A value of 1 marks the top-left cell of a merged block.
					int groupInfo = this.cellKeys.get(cellKey + currentColumn);

					rowSpan = 1;
					colSpan = 1;
					if (groupInfo == 1) {
						updateMergeSpan();
					} else if (isInMergedRange(currentRow, currentColumn)) {
						currentColumn++;
						continue;
					}
					// columnVisibility is only allocated when columnCount > 0. That holds here,
					// because the loop body only runs while currentColumn < columnCount.
					boolean hidden = columnVisibility[currentColumn] || rowHidden || rowDraw;
					Element cellElement = rowElement.addElement("td");

					writeCell(cellElement, rowStyle, mergedRow, mergeRanges, groupInfo, hidden, null);
				}

				if (cellValues != null) {
					cellValues.clear();
					cellValues = null;
				}
				// Each row is written out and then emptied, so only one tr element stays in memory
				// at a time. The same element is reused for every row.
				writer.write(rowElement, true);
				rowElement.removeAllChild();

				// Flushing every 300 rows keeps the writer's buffer bounded on large sheets.
				if ((currentRow + 1) % 300 == 0) {
					writer.flush();
				}
			}

			// The reused tr element has already been streamed to the temp file, so it is detached
			// from the tree. The tree keeps only a reference text that names the file.
			element.remove(rowElement);
			
			writer.flush();
			writer.close();
			element.addText("#RefFile@noEncode".concat(fileName));
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

	/**
	 * The scan is linear over the ranges, and the bounds are inclusive on both axes. It returns
	 * false when no ranges are recorded.
	 */
	private boolean isInMergedRange(int row, int column) {
		if (mergedRanges == null || mergedRanges.size() <= 0)
			return false;
		for (int i = mergedRanges.size() - 1; i >= 0; i--) {
			CellRange r = (CellRange) mergedRanges
					.elementAt(i);
			int r1 = r.getStartRow();
			int r2 = r.getEndRow();
			int c1 = r.getStartColumn();
			int c2 = r.getEndColumn();
			if (r1 <= row && row <= r2 && c1 <= column && column <= c2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Objects are grouped by anchor row. Index 0 of each pair holds the object ids and index 1
	 * holds their anchor columns, in matching order. Comments (type 10) are anchored at their
	 * comment cell instead of their start cell.
	 */
	private void indexObjectRows() {
		objectsByRow = new HashMap();

		int[] overlaps = (int[]) currentSheet.getValue(201, 43);

		if (overlaps != null && overlaps.length != 0) {
			for (int overlap : overlaps) {
				ISolidObject so = (ISolidObject) currentSheet.getAt(49, overlap);
				if (so != null) {
					int startRow;
					int j;
					if (so.getObjectType() == 10) {
						startRow = so.getCommentRow();
						j = so.getCommentColumn();
					} else {
						startRow = so.getStartRow();
						j = so.getStartColumn();
					}
					IntList[] scripts = (IntList[]) objectsByRow.get(startRow);
					if (scripts == null) {
						scripts = new IntList[2];
						scripts[0] = new IntList();
						scripts[1] = new IntList();
						objectsByRow.put(startRow, scripts);
					}
					scripts[0].add(overlap);
					scripts[1].add(j);
					if (startRow >= rowCount) {
						rowCount = (startRow + 1);
					}
					if (j >= columnCount) {
						columnCount = (j + 1);
					}
				}
			}
		}
	}

	/**
	 * This walks back from the last row and stops at the first row that has objects, styled cells,
	 * values, or a row format that differs from the default. rowCount ends up one past that row.
	 * It can become 0 when nothing is found.
	 */
	private void trimRowCount(int defaultWidth) {
		Object value;
		CellData cell;
		SheetNumber sn;
		int flag;
		int row1rowCount = rowCount;
		int lastSpanned = sheet.getRowCount() + 1;
		while (row1rowCount >= 0 && !hasObjectsInRow(row1rowCount)) {
			// Row sizes are looked up one below the counter, so row1rowCount works as a 1-based
			// row number here.
			int rowSize = sheet.getRowSize(row1rowCount - 1) + 1;
			if (row1rowCount < lastSpanned && rowSize > 0) {
				flag = 0;
				int i = rowSize;
				while (--i >= 0) {
					cell = sheet.getCellObject(row1rowCount - 1, i - 1);
					if (cell != null) {
						if (cell.getStyleIndex() >= 0) {
							flag = 1;
							break;
						}
						if (i > 0) {
							value = cell.getValue();
							if (value != null || ((DoorsObject) cell).getDoorsObjectType() == 2822400) {
								flag = 1;
								break;
							}
						} else {
							Object value1 = cell.getValue();
							if (value1 instanceof SheetNumber) {
								sn = (SheetNumber) cell.getValue();
								// A row record counts as non-default when its height differs from
								// the sheet default, when it is hidden, or when it carries a style
								// byte.
								if (sn.getPrecision() != defaultWidth || sn.isBold() || sn.getStyleByte() > 0) {
									flag = 1;
									break;
								}
							}
						}
					}
				}
				if (flag != 0)
					break;
			} else {
				int rowSpan = workbook.countSpanRows(sheet, row1rowCount - 1, row1rowCount - 1) + 1;
				if (rowSpan > 0) {
					int j = 0;
					for (int k = rowSpan; --k >= 0;) {
						if (styleTable.indexOfStyle(workbook.resolveCellRef(sheet, row1rowCount - 1, k - 1, null, true)) > 0) {
							j = 1;
							break;
						}
					}
					if (j != 0)
						break;
				}
			}
			row1rowCount--;
		}
		rowCount = (row1rowCount + 1);
	}

	/**
	 * Each column is written as a col element. Neighbours with identical attributes are merged
	 * into one col with a SPAN, and the total pixel width becomes the table width.
	 */
	private void writeColumns(Element colGroupElement) {
		int i;
		Object visible;
		int defaultWidth;
		CellData data;
		SheetNumber number;
		int styleIndex;
		boolean last;
		Element column;
		int[] levels;
		int lowerBound;
		int k;

		visible = currentSheet.getAt(201, 4);
		boolean hidden = visible != null ? (((Number) visible).intValue() & 0x2) == 2
				: false;
		defaultWidth = sheet.getDefaultColumnWidth();
		// The array is sized columnCount + 1 because the loop fills indexes 0 through columnCount.
		columnWidths = new int[columnCount + 1];
		i = columnCount;
		while (i >= 0) {
			columnWidths[i] = sheet.getColumnWidth(i);
			i--;
		}
		columnCount = computeColumnCount(sheet, columnCount,
				defaultWidth);
		// If computeColumnCount grew past the measured widths, every width is reset to the
		// default. Widths read earlier are dropped.
		if (columnCount >= columnWidths.length) {
			columnWidths = new int[columnCount];
			for (int j = columnCount - 1; j >= 0; j--) {
				columnWidths[j] = defaultWidth;
			}
		}
		colGroupElement.addAttribute("border", "0");
		colGroupElement.addAttribute("cellpadding", "1");
		colGroupElement.addAttribute("cellspacing", "0");
		colGroupElement.addAttribute("nowrap", "true");

		colGroupElement.addAttribute("STYLE", "border-collapse:collapse;table-layout:fixed");

		// When there is no column record, only the table width is written. It is the default width
		// times the column count, for example 64 * 10 = 640.
		if (sheet.getRowSize(-1) == 0) {
			colGroupElement.addAttribute("width", cachedIntString(defaultWidth * columnCount));
			return;
		}

		levels = (int[]) currentSheet.getAt(218, 4);
		lowerBound = levels != null ? levels.length : 0;

		int pixelWidth = 0;
		int spanCount;
		Element previous = null;
		spanCount = 1;
		currentColumn = 1;
		while (currentColumn <= columnCount) {
			last = hidden;
			k = defaultWidth;
			column = colGroupElement.addElement("col");
			data = sheet.getCellObject(-1, currentColumn - 1);
			
			styleBuffer.setLength(0);
			if (data != null) {
				styleIndex = data.getStyleIndex();
				if (styleIndex >= 0) {
					CellStyle2 format2 = (CellStyle2) styleTable2.get(styleIndex);
					column.addAttribute("class", getStyleId(format2, false));
				}
			}
			if (currentColumn - 1 < lowerBound && levels[currentColumn - 1] > 0) {
				styleBuffer.append("mso-outline-level".concat(":"));
				styleBuffer.append(levels[currentColumn - 1]);
				styleBuffer.append(';');
			}
			if (data != null) {
				number = (SheetNumber) data.getValue();
				if (number != null) {
					if (number.isItalic()) {
						styleBuffer.append("mso-width-source:userset;");
					}
					int width = number.getWidth();
					if (width >= 0) {
						k = width;
					}
					last = number.isBold();
				}
			}

			if (last) {
				column.addAttribute("width", "0");
				styleBuffer.append("display:none");
				styleBuffer.append(';');
				styleBuffer.append("mso-width-alt:");
				// For hidden columns, the width is written only as an alternate value scaled by
				// 32. A width of 64 gives 2048.
				styleBuffer.append(cachedIntString(k * 32));
			} else {
				column.addAttribute("width", cachedIntString(k));
				styleBuffer.append("width");
				styleBuffer.append(":");
				styleBuffer.append(Double.toString(Precision.toPoints(k)));
				styleBuffer.append("pt");
			}
			pixelWidth += k;
			columnWidths[currentColumn - 1] = k;

			column.addAttribute("STYLE", styleBuffer.toString());

			// A column is only compared against the start of its current run. If the attributes
			// match, the new col is removed and the run's SPAN count goes up by one.
			if (previous == null || !hasSameAttributes(previous, column)) {
				if (spanCount != 1) {
					previous.addAttribute("SPAN", "" + spanCount);
				}
				previous = column;
				spanCount = 1;
				currentColumn++;
			} else {
				spanCount++;
				colGroupElement.remove(column);
				currentColumn++;
			}
		}
		if (spanCount != 1) {
			previous.addAttribute("SPAN", "" + spanCount);
		}
		colGroupElement.addAttribute("width", cachedIntString(pixelWidth));
	}

	/**
	 * Only the attributes of the first element are checked against the second. Extra attributes on
	 * the second element are not compared. An element with no attributes yields false.
	 */
	private boolean hasSameAttributes(Element columnElement, Element nextColumnElement) {
		boolean result = false;
		ContentListFacade facade = (ContentListFacade) columnElement.attributes();
		int i = 0;
		for (int len = facade.size(); i < len; i++) {
			DefaultAttribute attr = (DefaultAttribute) facade.get(i);
			if (nextColumnElement.attribute(attr.getName()) == null) {
				result = false;
				break;
			}
			String otherValue = nextColumnElement.attribute(attr.getName()).getValue();
			result = attr.getValue().equals(otherValue);
			if (!result) {
				break;
			}
		}
		return result;
	}

	/**
	 * The column count is widened to the rightmost visible text cell in any visible row. Cells
	 * with text that spills over add extra default-width columns, for example 200 - 64 = 136, then
	 * 136 / 64 + 1 = 3 more. Row and column scans are capped at 1048576 and 16384.
	 */
	private int computeColumnCount(SheetModel2 sheet, int defaultColumnCount, int defaultColumnWidth) {
		int colCount = defaultColumnCount;
		CellStyle2 tempStyle2 = new CellStyle2(workbook.getAppContext());
		int[] ss = null;
		int row = sheet.getRowCount();
		if (row > 1048576) {
			row = 1048576;
		}
		int j = row;
		rows: while (--j >= 0) {
			if (sheet.isRowHidden(j)) {
				continue;
			}
			int cellCount = sheet.getRowHeightAt(j);
			if (cellCount > 16384) {
				cellCount = 16384;
			}
			int col = cellCount;
			CellData cd;
			Object obj;
			// rightmost visible cell holding text or a number
			do {
				if (--col < 0) {
					continue rows;
				}
				cd = sheet.getCellObject(j, col);
			} while (cd == null || (obj = cd.getValue()) == null || sheet.isColumnHidden(col)
					|| !(obj instanceof String) && !(obj instanceof RowSpanElement) && !(obj instanceof SheetStorage));
			CellStyle2 cellStyle = (CellStyle2) styleTable2.get(cd.getStyleIndex());
			if (cellStyle == null) {
				cellStyle = tempStyle2;
			}
			// Only cells that do not wrap, do not shrink, and do not use alignment 3 can spill
			// over. Once the count reaches 16383, the spill check runs for every cell.
			if (!cellStyle.wrapText && !cellStyle.shrinkToFit && cellStyle.alignment != 3 || colCount >= 16383) {
				int overflowX = sheet.findRowBreak(j, col, false) - columnWidths[col];
				if (overflowX > 0) {
					overflowX = overflowX / defaultColumnWidth + 1;
					if (overflowX + col + 1 > colCount) {
						colCount = overflowX + col + 1;
					}
					continue;
				}
				if (col + 1 > colCount) {
					colCount = col + 1;
				}
				if (ss == null) {
					ss = ((SheetShapeModel) sheet.getShapeModel()).getSelectionBounds();
				}
				if (ss[1] + 1 > colCount) {
					colCount = ss[1] + 1;
				}
				if (colCount >= 16383) {
					colCount = 16383;
					if (colCount > cellCount) {
						colCount = cellCount;
						if (ss[1] + 1 > cellCount) {
							colCount = ss[1] + 1;
						}
					}
				}
			}
		}
		return colCount;
	}

	/**
	 * This writes the height and style for the row, then returns true only when the row is past
	 * the sheet's rows, is the last row, and has no objects. Consecutive rows that match can be
	 * folded into one tr with mso-xlrowspan, and currentRow is advanced past them.
	 */
	private boolean writeRowAttributes(Element rowElement, int rowStyle, int defaultHeight) {
		int currentRowIndex = currentRow + 1; 
		int copyCount = 1;
		int rowSize = sheet.getRowCount();
		if (currentRowIndex <= rowSize) {
			int j = 0;
			int rowDimensionSize = sheet.getRowSize(currentRowIndex - 1);
			boolean specialRow = rowDimensionSize <= 0 && !hasValueInRow(currentRowIndex - 1);
			j = specialRow ? 1 : 0;
			styleBufferTextPos = -1;
			copyCount = 1;
			CellData nextCellObject = sheet.getCellObject(currentRowIndex - 1, -1);
			int rowHeight;
			if (currentRow != 0 && !hasObjectsInRow(currentRow)) {
				if (j != 0 || rowDimensionSize <= 0) {
					if (j == 0) {
						rowHeight = writeRowHeight(rowElement, rowStyle, nextCellObject != null ? (SheetNumber) nextCellObject.getValue() : null,
								defaultHeight);
						while (currentRow < rowCount) {
							int n = 1;
							if (currentRowIndex + 1 < rowSize) {
								int rowDimensionSize2 = sheet.getRowSize(currentRowIndex);
								boolean specialRow2 = rowDimensionSize2 <= 0 && !hasValueInRow(currentRowIndex);
								n = specialRow2 ? 1 : 0;
							}
							if ((n != 0) || sheet.getCellObject(currentRowIndex, -1) != nextCellObject)
								break;
							if ((!hasObjectsInRow(currentRow)) || (!hasObjectsInRow(currentRow + 1)))
								break;
							copyCount++;
							currentRowIndex++;
							currentRow++;
						}
					} else {
						rowHeight = writeRowHeight(rowElement, rowStyle, null, defaultHeight);
						while (currentRow < rowCount) {
							int n = 1;
							if (currentRowIndex + 1 < rowSize) {
								int rowDimensionSize2 = sheet.getRowSize(currentRowIndex);
								boolean specialRow2 = rowDimensionSize2 <= 0 && !hasValueInRow(currentRowIndex);
								n = specialRow2 ? 1 : 0;
							}
							if ((n != 0) || !hasObjectsInRow(currentRow))
								break;
							if (!hasObjectsInRow(currentRow + 1))
								break;
							copyCount++;
							currentRowIndex++;
							currentRow++;
						}
					}
				} else if (nextCellObject != null) {
					rowHeight = writeRowHeight(rowElement, rowStyle, (SheetNumber) nextCellObject.getValue(), defaultHeight);
				} else {
					rowHeight = writeRowHeight(rowElement, rowStyle, null, defaultHeight);
				}
			} else {
				if (j == 0 && nextCellObject != null) {
					rowHeight = writeRowHeight(rowElement, rowStyle, (SheetNumber) nextCellObject.getValue(), defaultHeight);
				} else {
					rowHeight = writeRowHeight(rowElement, rowStyle, null, defaultHeight);
				}
			}
			if ((j != 0) && (!hasObjectsInRow(currentRow))) {
				int k = 1;
				while (currentRow < rowCount) {
					if ((sheet.getRowSize(currentRow + 1) > 0) || (hasObjectsInRow(currentRow)) || (hasObjectsInRow(currentRow + 1)))
						break;
					rowHeight += sheet.getRowHeight(currentRow);
					k++;
					currentRow++;
				}
				rowElement.removeAttribute("height", true);
				rowElement.addAttribute("height", cachedIntString(rowHeight));
				styleBuffer.setLength(0);
				styleBuffer.append("height");
				styleBuffer.append(":");
				styleBuffer.append(Double.toString(Precision.toPoints(rowHeight)));
				styleBuffer.append("pt");
				styleBuffer.append(';');
				styleBuffer.append("mso-xlrowspan");
				styleBuffer.append(":");
				styleBuffer.append(cachedIntString(k));
			}
			if (copyCount > 1) {
				rowElement.addAttribute("height", cachedIntString(rowHeight * copyCount));
				// The single-row height text that writeRowHeight left behind is cut off, so only
				// the multiplied height for the folded rows remains.
				if (styleBufferTextPos > 0) {
					styleBuffer.delete(styleBufferTextPos, styleBuffer.length());
				}
				styleBuffer.append("height");
				styleBuffer.append(":");
				styleBuffer.append(Double.toString(Precision.toPoints(rowHeight) * copyCount));
				styleBuffer.append("pt");
				styleBuffer.append(';');
				styleBuffer.append("mso-xlrowspan");
				styleBuffer.append(":");
				styleBuffer.append(cachedIntString(copyCount));
			}

			if (styleBuffer.length() > 0) {
				rowElement.addAttribute("style", styleBuffer.toString());
			}
			return false;
		}
		if ((currentRowIndex == rowCount) && (!hasObjectsInRow(currentRow))) {
			return true;
		}
		rowElement.addAttribute("height", cachedIntString(defaultHeight));
		return false;
	}

	private boolean hasObjectsInRow(int row) {
		if (objectsByRow == null || objectsByRow.size() == 0)
			return false;
		return objectsByRow.get(row) != null;
	}

	private boolean hasValueInRow(int rowIndex) {
		for (int j = 0; j < columnCount; j++) {
			if (workbook.getSheetFlags().indexOfStyle(workbook.resolveCellRef(sheet, rowIndex, j, null, true)) > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The rowIndex parameter is actually a style index; a negative value means no class is set.
	 * styleBufferTextPos is set to where the height text starts, so that callers can replace it
	 * later.
	 */
	private int writeRowHeight(Element rowElement, int rowIndex, SheetNumber sheetNumber, int defaultHeight) {
		int height = defaultHeight;
		styleBuffer.setLength(0);
		if ((columnWidths2 != null) && (columnWidths2.length > currentRow)
				&& (columnWidths2[currentRow] > 0)) {
			styleBuffer.append("mso-outline-level".concat(":"));
			styleBuffer.append(columnWidths2[currentRow]);
			styleBuffer.append(';');
		}
		if (sheetNumber != null) {
			int rowStyle = sheetNumber.getPrecision();
			if (rowStyle > 0) {
				height = rowStyle;
			}
			if (rowIndex >= 0) {
				CellStyle2 rowCellStyle = (CellStyle2) styleTable2.get(rowIndex);
				boolean b = false;
				rowElement.addAttribute("class", getStyleId(rowCellStyle, b));
			}
			if (sheetNumber.isItalic()) {
				styleBuffer.append("mso-height-source:userset;");
			}
			if (sheetNumber.isBold()) {
				styleBuffer.append("display:none");

				rowElement.addAttribute("height", "0");
				if (height != defaultHeight) {
					styleBuffer.append(';');
					styleBuffer.append("mso-height-alt:");
					styleBuffer.append(cachedIntString(height));
					styleBuffer.append("pt");
				}
			} else {
				rowElement.addAttribute("height", cachedIntString(height));
				styleBufferTextPos = styleBuffer.length();
				styleBuffer.append(';');
				styleBuffer.append("height");
				styleBuffer.append(":");
				styleBuffer.append(Double.toString(Precision.toPoints(height)));
				styleBuffer.append("pt");
			}
		} else {
			rowElement.addAttribute("height", cachedIntString(height));
			styleBufferTextPos = styleBuffer.length();
			styleBuffer.append(';');
			styleBuffer.append("height");
			styleBuffer.append(":");
			styleBuffer.append(Double.toString(Precision.toPoints(height)));
			styleBuffer.append("pt");
		}
		return height;
	}

	/**
	 * Objects anchored at this column are placed in the cell. In the last cell of the row, objects
	 * anchored further right are placed there too. Placed ids are removed from the list, so each
	 * object is written only once. Comments are queued rather than drawn.
	 */
	private boolean writeFloatingObjects(Element rowElement, IntList[] floatColumns, int rowIndex, int columnIndex) {
		boolean dependentFloat = false;
		if (floatColumns != null
				&& hasMergedRow(floatColumns[1], columnIndex)) {
			boolean lastInRow = sheet.getRowHeightAt(currentRow) <= currentColumn + colSpan;
			AppContext2 ctx = workbook.getAppContext().getAppContext();
			int len = floatColumns[0].size();
			for (int k = 0; k < len; k++) {
				int so = floatColumns[0].get(k);
				ISolidObject ds = (ISolidObject) currentSheet.getAt(49, so);
				boolean placeHere = false;
				if (ds != null) {
					int column = ds.getStartColumn();
					if (column < 0) {
						float refX = ds.getRotateAngle();
						if (refX != 0.0F) {
							column = 0;
						}
					}
					if (ds.getObjectType() == 10) {
						column = ds.getCommentColumn();
					}
					placeHere = lastInRow ? column >= columnIndex : column == columnIndex;
				}
				if (placeHere) {
					if (ds.getObjectType() == 10) {
						if (commentList == null) {
							commentList = new IntList(5);
						}
						commentList.add(so);
						if (rowElement.attributeValue("STYLE") == null) {
							rowElement.addAttribute("STYLE", "overflow:visible");
							autoWrap = false;
						}
					} else {
						dependentFloat = true;
						colorPalette.writeObject(ctx, rowElement, ds, false, currentRow, currentColumn);
					}
					// The index and length are decremented after each removal so the element that
					// shifts into slot k is not skipped.
					floatColumns[0].removeAt(k);
					k--;
					len--;
				}
			}
		}
		return dependentFloat;
	}

}
