package app.sheet.edit3;

import app.border.BorderUtil;
import app.format2.CellStyle;
import app.format2.border.BorderSettings;
import app.table.border.BorderResolver;
import app.text.border.para.ParagraphBorderHelper;
import doc.api.model.text.DocumentModel;
import doc.api.model.text.TextRun;
import doc.api.view.format.RangeStyleBuilder;
import doc.api.view.table.CellView;
import doc.api.view.table.RowView;
import doc.api.view.table.TableView;
import game.commonkit.DlgUtility;

import java.awt.Color;

/**
 * Builds border settings for a table selection. Each border edge is reported as "uniform" with one
 * style, colour and width, as "mixed", or not set at all when every compared edge is -2.
 */
public class FunctionCommands implements RangeStyleBuilder {

	/**
	 * Collects the borders that the selected cells of a table have in common.
	 * A border style of -1 is taken from the table, -2 stands for no border.
	 */
	@Override
	public BorderSettings getBorderSettings(TableView table, long[] selection) {
		BorderSettings settings = new BorderSettings();
		DocumentModel document = table.getDocument();
		long[] ranges = selection;
		boolean caret = ranges[0] == ranges[1];
		// a caret or the whole table is handled as one range per row
		if (ranges[0] == ranges[1] || ranges[0] == table.getStartOffset() && ranges[1] == table.getEndOffset()) {
			int rowCount = table.getRowCount();
			ranges = new long[rowCount * 2];
			for (int row = 0; row < rowCount; row++) {
				ranges[2 * row] = table.getRow(row).getStartOffset();
				ranges[2 * row + 1] = table.getRow(row).getEndOffset();
			}
		}
		int length = ranges.length;
		long firstStart = ranges[0];
		long lastStart = ranges[length - 2];
		long startOffset = ranges[0];
		RowView firstRow = table.getRowAt(ranges[0], document);
		// Offsets are treated as [start, end). If the first range runs to the row's end, stepping
		// back 2 skips the row-end marker and lands in the last real cell. Otherwise stepping back
		// 1 gives the last selected offset. For example, a row ending at 40 yields 38, and a range
		// ending at 25 yields 24.
		long endOffset = ranges[1] == firstRow.getEndOffset() ? firstRow.getEndOffset() - 2L : ranges[1] - 1L;
		boolean multiRow = table.getRowAt(firstStart, document).getIndex() != table.getRowAt(lastStart, document).getIndex();
		boolean multiColumn = table.getCellAt(startOffset, document).getIndex() != table.getCellAt(endOffset, document).getIndex();
		boolean tableMultiRow = table.getDisplayRowCount() > 1;
		// Each row's child count includes a trailing row-end cell. So a count above 2 means at
		// least two real cells, and childCount - 2 is the index of the last real cell.
		boolean tableMultiColumn = table.getRow(0).getChildCount() > 2;
		if (tableMultiRow && tableMultiColumn) {
			settings.setTableMultiRowColumn(true);
		} else if (tableMultiRow && !tableMultiColumn) {
			settings.setTableMultiRow(true);
		} else if (tableMultiColumn && !tableMultiRow) {
			settings.setTableMultiColumn(true);
		} else if (!tableMultiColumn && !tableMultiRow) {
			settings.setTableSingleCell(true);
		}
		// Apply scope is 3 for a caret or the whole table. It is 2 when the selection runs from a
		// cell start to a cell end. It is 0 for a partial selection inside one paragraph, and 2
		// otherwise. Only scopes other than 2 and 3 take the text or paragraph path below.
		if (!BorderResolver.isWholeTableSelected(document, table, ranges) && !caret) {
			// The end offset is stepped back by 1 so that the lookup finds the cell that holds the
			// last selected offset, not the one after it.
			if (ranges[0] == table.getCellAt(ranges[0], document).getStartOffset() && ranges[length - 1] == table.getCellAt(ranges[length - 1] - 1L, document).getEndOffset()) {
				settings.setApplyScope(2);
			} else {
				TextRun paragraph = document.getParagraph(ranges[0]);
				// Scope 0 needs both ends in the same paragraph, with the selection not covering
				// that whole paragraph (its end offset minus 1).
				if (paragraph == document.getParagraph(ranges[length - 1]) && (paragraph.getStartOffset(document) != ranges[0] || paragraph.getEndOffset(document) - 1L != ranges[length - 1])) {
					settings.setApplyScope(0);
				} else {
					settings.setApplyScope(2);
				}
			}
		} else {
			settings.setApplyScope(3);
		}
		// A caret sets both the multi-row-column flag and the single-cell flag, so the caller can
		// offer every option for the cell under the caret.
		if (caret) {
			settings.setCaretSelection(true);
			settings.setSelectionMultiRowColumn(true);
			settings.setSelectionSingleCell(true);
		} else if (multiRow && multiColumn) {
			settings.setSelectionMultiRowColumn(true);
		} else if (multiRow && !multiColumn) {
			settings.setSelectionMultiRow(true);
		} else if (multiColumn && !multiRow) {
			settings.setSelectionMultiColumn(true);
		} else if (!multiColumn && !multiRow) {
			settings.setSelectionSingleCell(true);
		}
		// text inside a cell takes the text or paragraph borders
		if (settings.getApplyScope() != 2 && settings.getApplyScope() != 3) {
			BorderSettings result;
			if (settings.getApplyScope() == 0) {
				result = ParagraphBorderHelper.getTextBorders(document, ranges[0], ranges[length - 1], settings);
			} else {
				result = ParagraphBorderHelper.getParagraphBorders(document, ranges[0], ranges[length - 1], settings);
			}
			return result;
		}
		// The table-level values below are the fallback for every cell edge whose style is -1.
		CellStyle tableBorders = table.getTableFormat().getTableBorders();
		boolean resolveShared = !table.getTableFormat().hasCellSpacing();
		boolean mirror = table.getTableFormat().getDirection() == 1;
		int tableTop = tableBorders.topStyle;
		int tableLeft = tableBorders.leftStyle;
		int tableBottom = tableBorders.bottomStyle;
		int tableRight = tableBorders.rightStyle;
		int tableInsideH = tableBorders.insideHStyle;
		int tableInsideV = tableBorders.insideVStyle;
		int tableDiagonalUp = tableBorders.diagonalUpStyle;
		int tableDiagonalDown = tableBorders.diagonalDownStyle;
		Color tableTopColor = tableBorders.topColor;
		Color tableLeftColor = tableBorders.leftColor;
		Color tableBottomColor = tableBorders.bottomColor;
		Color tableRightColor = tableBorders.rightColor;
		Color tableInsideHColor = tableBorders.insideHColor;
		Color tableInsideVColor = tableBorders.insideVColor;
		Color tableDiagonalUpColor = tableBorders.diagonalUpColor;
		Color tableDiagonalDownColor = tableBorders.diagonalDownColor;
		float tableTopWidth = tableBorders.topWidth;
		float tableLeftWidth = tableBorders.leftWidth;
		float tableBottomWidth = tableBorders.bottomWidth;
		float tableRightWidth = tableBorders.rightWidth;
		float tableInsideHWidth = tableBorders.insideHWidth;
		float tableInsideVWidth = tableBorders.insideVWidth;
		float tableDiagonalUpWidth = tableBorders.diagonalUpWidth;
		float tableDiagonalDownWidth = tableBorders.diagonalDownWidth;
		CellView firstCell = table.getCellAt(ranges[0], document);
		int firstRowIndex = firstCell.getParent().getIndex();
		int firstCellIndex = firstCell.getIndex();
		CellStyle firstBorders = firstCell.getCellFormat().getBorders();
		int firstTop = firstBorders.topStyle;
		int firstLeft = firstBorders.leftStyle;
		int firstBottom = firstBorders.bottomStyle;
		int firstRight = firstBorders.rightStyle;
		int firstDiagonalUp = firstBorders.diagonalUpStyle;
		int firstDiagonalDown = firstBorders.diagonalDownStyle;
		Color firstTopColor = firstBorders.topColor;
		Color firstLeftColor = firstBorders.leftColor;
		Color firstBottomColor = firstBorders.bottomColor;
		Color firstRightColor = firstBorders.rightColor;
		Color firstDiagonalUpColor = firstBorders.diagonalUpColor;
		Color firstDiagonalDownColor = firstBorders.diagonalDownColor;
		float firstTopWidth = firstBorders.topWidth;
		float firstLeftWidth = firstBorders.leftWidth;
		float firstBottomWidth = firstBorders.bottomWidth;
		float firstRightWidth = firstBorders.rightWidth;
		float firstDiagonalUpWidth = firstBorders.diagonalUpWidth;
		float firstDiagonalDownWidth = firstBorders.diagonalDownWidth;
		// An inherited top edge takes the table's outer top in row 0 and the inside horizontal
		// border in any later row.
		if (firstTop == -1) {
			if (firstRowIndex == 0) {
				firstTop = tableTop;
				firstTopColor = tableTopColor;
				firstTopWidth = tableTopWidth;
			} else {
				firstTop = tableInsideH;
				firstTopColor = tableInsideHColor;
				firstTopWidth = tableInsideHWidth;
			}
		}
		// Without cell spacing, neighbouring cells share an edge. BorderResolver works through
		// static fields, so style, colour and width must be written, the resolve call made, and
		// the results read back in this order. Nothing else may use those fields in between.
		if (resolveShared) {
			BorderResolver.style = firstTop;
			BorderResolver.color = firstTopColor;
			BorderResolver.width = firstTopWidth;
			BorderResolver.resolveTop(table, firstCell);
			firstTop = BorderResolver.style;
			firstTopColor = BorderResolver.color;
			firstTopWidth = BorderResolver.width;
		}
		if (firstLeft == -1) {
			if (firstCellIndex == 0) {
				firstLeft = tableLeft;
				firstLeftColor = tableLeftColor;
				firstLeftWidth = tableLeftWidth;
			} else {
				firstLeft = tableInsideV;
				firstLeftColor = tableInsideVColor;
				firstLeftWidth = tableInsideVWidth;
			}
		}
		if (resolveShared) {
			BorderResolver.style = firstLeft;
			BorderResolver.color = firstLeftColor;
			BorderResolver.width = firstLeftWidth;
			BorderResolver.resolveLeft(table, firstCell);
			firstLeft = BorderResolver.style;
			firstLeftColor = BorderResolver.color;
			firstLeftWidth = BorderResolver.width;
		}
		// Bottom and right of the first cell fall back to the inside borders only. They serve
		// below as the reference for the inside horizontal and vertical comparisons, not as outer
		// edges.
		if (firstBottom == -1) {
			firstBottom = tableInsideH;
			firstBottomColor = tableInsideHColor;
			firstBottomWidth = tableInsideHWidth;
		}
		if (firstRight == -1) {
			firstRight = tableInsideV;
			firstRightColor = tableInsideVColor;
			firstRightWidth = tableInsideVWidth;
		}
		if (firstDiagonalUp == -1) {
			firstDiagonalUp = tableDiagonalUp;
			firstDiagonalUpColor = tableDiagonalUpColor;
			firstDiagonalUpWidth = tableDiagonalUpWidth;
		}
		if (firstDiagonalDown == -1) {
			firstDiagonalDown = tableDiagonalDown;
			firstDiagonalDownColor = tableDiagonalDownColor;
			firstDiagonalDownWidth = tableDiagonalDownWidth;
		}
		Object reserved = null;
		CellView lastEndCell = table.getCellAt(ranges[length - 1] - 1L, document);
		// A range that reaches the row end would find the row-end marker, so the real cell before
		// it is used instead.
		CellView lastCell = lastEndCell.isRowEnd() ? lastEndCell.getPrevious() : lastEndCell;
		CellStyle lastBorders = lastCell.getCellFormat().getBorders();
		int lastRowIndex = lastCell.getParent().getIndex();
		int lastCellIndex = lastCell.getIndex();
		int lastBottom = lastBorders.bottomStyle;
		Color lastBottomColor = lastBorders.bottomColor;
		float lastBottomWidth = lastBorders.bottomWidth;
		// move right over merged cells that are still selected
		do {
			CellView next = lastCell.getNext();
			if (next != null && next.isCovered()) {
				next = next.getCoveringCell();
			}
			if (next != null && BorderResolver.isSelected(next, ranges) && !next.isRowEnd()) {
				lastCell = next;
			}
		} while (lastCell.getNext() != null && !lastCell.getNext().isRowEnd() && lastCell.getNext().isCovered() && BorderResolver.isSelected(lastCell.getNext().getCoveringCell(), ranges));
		// The right borders are read after the merge walk, while the bottom borders were read
		// before it from the unmoved cell.
		CellStyle lastRightBorders = lastCell.getCellFormat().getBorders();
		int lastRight = lastRightBorders.rightStyle;
		Color lastRightColor = lastRightBorders.rightColor;
		float lastRightWidth = lastRightBorders.rightWidth;
		if (lastBottom == -1) {
			// Only the table's last row inherits the outer bottom border. Earlier rows inherit the
			// inside horizontal border.
			if (lastRowIndex == table.getRowCount() - 1) {
				lastBottom = tableBottom;
				lastBottomColor = tableBottomColor;
				lastBottomWidth = tableBottomWidth;
			} else {
				lastBottom = tableInsideH;
				lastBottomColor = tableInsideHColor;
				lastBottomWidth = tableInsideHWidth;
			}
		}
		if (resolveShared) {
			BorderResolver.style = lastBottom;
			BorderResolver.color = lastBottomColor;
			BorderResolver.width = lastBottomWidth;
			BorderResolver.resolveBottom(table, lastCell);
			lastBottom = BorderResolver.style;
			lastBottomColor = BorderResolver.color;
			lastBottomWidth = BorderResolver.width;
		}
		if (lastRight == -1) {
			// The last real cell of a row inherits the outer right border, and all others inherit
			// the inside vertical border.
			if (lastCellIndex == lastCell.getParent().getChildCount() - 2) {
				lastRight = tableRight;
				lastRightColor = tableRightColor;
				lastRightWidth = tableRightWidth;
			} else {
				lastRight = tableInsideV;
				lastRightColor = tableInsideVColor;
				lastRightWidth = tableInsideVWidth;
			}
		}
		if (resolveShared) {
			BorderResolver.style = lastRight;
			BorderResolver.color = lastRightColor;
			BorderResolver.width = lastRightWidth;
			BorderResolver.resolveRight(table, lastCell);
			lastRight = BorderResolver.style;
			lastRightColor = BorderResolver.color;
			lastRightWidth = BorderResolver.width;
		}
		// These flags start true and stay true only while every compared edge, and the reference
		// edge, is -2.
		boolean topNone = true;
		boolean bottomNone = true;
		boolean leftNone = true;
		boolean rightNone = true;
		boolean diagonalUpNone = true;
		boolean diagonalDownNone = true;
		boolean insideHorizontalNone = true;
		boolean insideVerticalNone = true;
		// top border: cells of the first selected row
		RowView topRow = table.getRowAt(ranges[0], document);
		CellView topFirstCell = firstCell;
		CellView topEndCell = table.getCellAt(ranges[1] - 1L, document);
		CellView topLastCell = topEndCell.isRowEnd() ? topEndCell.getPrevious() : topEndCell;
		int topFrom = topFirstCell.getIndex();
		int topTo = topLastCell.getIndex();
		boolean topSame = true;
		// Covered cells are skipped so that each merged area is counted once, through its covering
		// cell.
		for (int cellIndex = topFrom; cellIndex <= topTo; cellIndex++) {
			CellView cell = topRow.getCell(cellIndex);
			if (!cell.isCovered()) {
				CellStyle borders = cell.getCellFormat().getBorders();
				int cellTop = borders.topStyle;
				Color cellTopColor = borders.topColor;
				float cellTopWidth = borders.topWidth;
				if (cellTop == -1) {
					// Every cell here lies in the first selected row, so that row's index decides
					// between the outer top and the inside horizontal fallback.
					if (firstRowIndex == 0) {
						cellTop = tableTop;
						cellTopColor = tableTopColor;
						cellTopWidth = tableTopWidth;
					} else {
						cellTop = tableInsideH;
						cellTopColor = tableInsideHColor;
						cellTopWidth = tableInsideHWidth;
					}
				}
				if (resolveShared) {
					BorderResolver.style = cellTop;
					BorderResolver.color = cellTopColor;
					BorderResolver.width = cellTopWidth;
					BorderResolver.resolveTop(table, cell);
					cellTop = BorderResolver.style;
					cellTopColor = BorderResolver.color;
					cellTopWidth = BorderResolver.width;
				}
				if (topNone) {
					topNone = firstTop == -2 && cellTop == -2;
				}
				if (topSame) {
					// Two -2 edges count as equal whatever their colour and width. Otherwise
					// style, colour and width must all match the reference.
					topSame = firstTop == -2 && cellTop == -2 || firstTop == cellTop && DlgUtility.colorEquals(firstTopColor, cellTopColor) && firstTopWidth == cellTopWidth;
				}
				// The scan stops once the edge is known to be both present and mixed, because
				// further cells cannot change the result.
				if (!topNone && !topSame) {
					break;
				}
			}
		}
		if (!topNone) {
			if (topSame) {
				settings.setTopUniform(true);
				// A uniform edge whose style is -2 is reported as style -1.
				settings.setTopStyle(firstTop == -2 ? -1 : firstTop);
				settings.setTopColor(firstTopColor);
				settings.setTopWidth(firstTopWidth);
			} else {
				settings.setTopMixed(true);
			}
		}
		// left border: leftmost selected cell of each range
		boolean leftSame = true;
		// Only start offsets, at even indexes, are visited. Each one gives the leftmost selected
		// cell of its range, after walking left over selected merges.
		for (int index = 0; index < length; index += 2) {
			CellView cell = table.getCellAt(ranges[index], document);
			do {
				CellView previous = cell.getPrevious();
				if (previous != null && previous.isCovered()) {
					previous = previous.getCoveringCell();
				}
				if (previous != null && BorderResolver.isSelected(previous, ranges)) {
					cell = previous;
				}
			} while (cell.getPrevious() != null && cell.getPrevious().isCovered() && BorderResolver.isSelected(cell.getPrevious().getCoveringCell(), ranges));
			int cellIndex = cell.getIndex();
			CellStyle borders = cell.getCellFormat().getBorders();
			int cellLeft = borders.leftStyle;
			Color cellLeftColor = borders.leftColor;
			float cellLeftWidth = borders.leftWidth;
			if (cellLeft == -1) {
				if (cellIndex == 0) {
					cellLeft = tableLeft;
					cellLeftColor = tableLeftColor;
					cellLeftWidth = tableLeftWidth;
				} else {
					cellLeft = tableInsideV;
					cellLeftColor = tableInsideVColor;
					cellLeftWidth = tableInsideVWidth;
				}
			}
			if (resolveShared) {
				BorderResolver.style = cellLeft;
				BorderResolver.color = cellLeftColor;
				BorderResolver.width = cellLeftWidth;
				BorderResolver.resolveLeft(table, cell);
				cellLeft = BorderResolver.style;
				cellLeftColor = BorderResolver.color;
				cellLeftWidth = BorderResolver.width;
			}
			if (leftNone) {
				leftNone = firstLeft == -2 && cellLeft == -2;
			}
			if (leftSame) {
				leftSame = firstLeft == -2 && cellLeft == -2 || firstLeft == cellLeft && DlgUtility.colorEquals(firstLeftColor, cellLeftColor) && firstLeftWidth == cellLeftWidth;
			}
			if (!leftNone && !leftSame) {
				break;
			}
		}
		if (!leftNone) {
			if (leftSame) {
				settings.setLeftUniform(true);
				settings.setLeftStyle(firstLeft == -2 ? -1 : firstLeft);
				settings.setLeftColor(firstLeftColor);
				settings.setLeftWidth(firstLeftWidth);
			} else {
				settings.setLeftMixed(true);
			}
		}
		// bottom border: cells of the last selected row
		boolean bottomSame = true;
		int bottomFrom = table.getCellAt(ranges[length - 2], document).getIndex();
		CellView bottomEndCell = table.getCellAt(ranges[length - 1] - 1L, document);
		CellView bottomLastCell = bottomEndCell.isRowEnd() ? bottomEndCell.getPrevious() : bottomEndCell;
		int bottomTo = bottomLastCell.getIndex();
		// The bottom row is taken from the span of the last cell, so a vertically merged last cell
		// makes the scan use the row where that merge starts.
		int lastStartRow = bottomLastCell.getSpan().getFirstRow();
		int lastEndRow = bottomLastCell.getSpan().getLastRow();
		for (int cellIndex = bottomFrom; cellIndex <= bottomTo; cellIndex++) {
			CellView cell = table.getCell(lastStartRow, cellIndex);
			// Merge starts that reach below the last row are skipped. A covered cell counts only
			// through a covering cell that ends on that same last row.
			if (!cell.isMergeStart() || cell.getSpan().getLastRow() <= lastEndRow) {
				if (cell.isCovered()) {
					if (cell.getCoveringCell().getSpan().getLastRow() != lastEndRow) {
						continue;
					}
					cell = cell.getCoveringCell();
				}
				CellStyle borders = cell.getCellFormat().getBorders();
				int cellBottom = borders.bottomStyle;
				Color cellBottomColor = borders.bottomColor;
				float cellBottomWidth = borders.bottomWidth;
				if (cellBottom == -1) {
					// The choice of fallback uses the last row of the span, not the row where the
					// cell starts.
					if (lastEndRow == table.getRowCount() - 1) {
						cellBottom = tableBottom;
						cellBottomColor = tableBottomColor;
						cellBottomWidth = tableBottomWidth;
					} else {
						cellBottom = tableInsideH;
						cellBottomColor = tableInsideHColor;
						cellBottomWidth = tableInsideHWidth;
					}
				}
				if (resolveShared) {
					BorderResolver.style = cellBottom;
					BorderResolver.color = cellBottomColor;
					BorderResolver.width = cellBottomWidth;
					BorderResolver.resolveBottom(table, cell);
					cellBottom = BorderResolver.style;
					cellBottomColor = BorderResolver.color;
					cellBottomWidth = BorderResolver.width;
				}
				if (bottomNone) {
					bottomNone = lastBottom == -2 && cellBottom == -2;
				}
				if (bottomSame) {
					bottomSame = lastBottom == -2 && cellBottom == -2 || lastBottom == cellBottom && DlgUtility.colorEquals(lastBottomColor, cellBottomColor) && lastBottomWidth == cellBottomWidth;
				}
				if (!bottomNone && !bottomSame) {
					break;
				}
			}
		}
		if (!bottomNone) {
			if (bottomSame) {
				settings.setBottomUniform(true);
				settings.setBottomStyle(lastBottom == -2 ? -1 : lastBottom);
				settings.setBottomColor(lastBottomColor);
				settings.setBottomWidth(lastBottomWidth);
			} else {
				settings.setBottomMixed(true);
			}
		}
		// right border: rightmost selected cell of each range
		boolean rightSame = true;
		// Only end offsets, at odd indexes, are visited. The right edge is read from the last real
		// cell of each range, widened over selected merges.
		for (int index = 1; index < length; index += 2) {
			CellView endCell = table.getCellAt(ranges[index] - 1L, document);
			CellView cell = endCell.isRowEnd() ? endCell.getPrevious() : endCell;
			do {
				CellView next = cell.getNext();
				if (next != null && next.isCovered()) {
					next = next.getCoveringCell();
				}
				if (next != null && BorderResolver.isSelected(next, ranges) && !next.isRowEnd()) {
					cell = next;
				}
			} while (cell.getNext() != null && !cell.getNext().isRowEnd() && cell.getNext().isCovered() && BorderResolver.isSelected(cell.getNext().getCoveringCell(), ranges));
			int cellIndex = cell.getIndex();
			CellStyle borders = cell.getCellFormat().getBorders();
			int cellRight = borders.rightStyle;
			Color cellRightColor = borders.rightColor;
			float cellRightWidth = borders.rightWidth;
			if (cellRight == -1) {
				if (cellIndex == cell.getParent().getChildCount() - 2) {
					cellRight = tableRight;
					cellRightColor = tableRightColor;
					cellRightWidth = tableRightWidth;
				} else {
					cellRight = tableInsideV;
					cellRightColor = tableInsideVColor;
					cellRightWidth = tableInsideVWidth;
				}
			}
			if (resolveShared) {
				BorderResolver.style = cellRight;
				BorderResolver.color = cellRightColor;
				BorderResolver.width = cellRightWidth;
				BorderResolver.resolveRight(table, cell);
				cellRight = BorderResolver.style;
				cellRightColor = BorderResolver.color;
				cellRightWidth = BorderResolver.width;
			}
			if (rightNone) {
				rightNone = lastRight == -2 && cellRight == -2;
			}
			if (rightSame) {
				rightSame = lastRight == -2 && cellRight == -2 || lastRight == cellRight && DlgUtility.colorEquals(lastRightColor, cellRightColor) && lastRightWidth == cellRightWidth;
			}
			if (!rightNone && !rightSame) {
				break;
			}
		}
		if (!rightNone) {
			if (rightSame) {
				settings.setRightUniform(true);
				settings.setRightStyle(lastRight == -2 ? -1 : lastRight);
				settings.setRightColor(lastRightColor);
				settings.setRightWidth(lastRightWidth);
			} else {
				settings.setRightMixed(true);
			}
		}
		boolean insideHorizontalChecked = true;
		// inside horizontal border: bottoms of all rows but the last, tops of all rows but the first
		if (multiRow) {
			boolean bottomSameH = true;
			boolean topSameH = true;
			boolean bottomNoneH = true;
			boolean topNoneH = true;
			int lastRange = length - 2;
			// Used to leave out merged cells that reach the last selected row, since their bottom
			// is an outer edge there.
			int lastRangeRow = table.getRowAt(ranges[lastRange], document).getIndex();
			int rangeIndex = 0;
			bottomRanges:
			while (rangeIndex < lastRange) {
				CellView startCell = table.getCellAt(ranges[rangeIndex], document);
				CellView endCell = table.getCellAt(ranges[rangeIndex + 1] - 1L, document);
				CellView lastInRange = endCell.isRowEnd() ? endCell.getPrevious() : endCell;
				int from = startCell.getIndex();
				int to = lastInRange.getIndex();
				RowView row = (RowView) startCell.getParent();
				int cellIndex = from;
				while (true) {
					if (cellIndex > to) {
						rangeIndex += 2;
						continue bottomRanges;
					}
					CellView cell = row.getCell(cellIndex);
					checkBottom: {
						if (!cell.isMergeStart() || cell.getSpan().getLastRow() < lastRangeRow) {
							if (cell.isCovered()) {
								// The covering cell is skipped when its merge reaches the last
								// selection row. In that case its bottom is the outer bottom, not
								// an inside edge.
								if (cell.getCoveringCell().getSpan().getLastRow() >= lastEndRow) {
									break checkBottom;
								}
								cell = cell.getCoveringCell();
							}
							CellStyle borders = cell.getCellFormat().getBorders();
							int cellBottom = borders.bottomStyle;
							Color cellBottomColor = borders.bottomColor;
							float cellBottomWidth = borders.bottomWidth;
							if (cellBottom == -1) {
								cellBottom = tableInsideH;
								cellBottomColor = tableInsideHColor;
								cellBottomWidth = tableInsideHWidth;
							}
							if (bottomNoneH) {
								bottomNoneH = cellBottom == -2 && firstBottom == -2;
							}
							if (bottomSameH) {
								bottomSameH = firstBottom == -2 && cellBottom == -2 || firstBottom == cellBottom && DlgUtility.colorEquals(firstBottomColor, cellBottomColor) && firstBottomWidth == cellBottomWidth;
							}
							if (!bottomNoneH && !bottomSameH) {
								break;
							}
						}
					}
					cellIndex++;
				}
				// This point is reached only through the early break in the inner loop. It ends
				// the scan of all remaining ranges, because the outcome is already decided.
				break;
			}
			// Starts at the second range, because the first row's top is the outer top edge.
			int topRangeIndex = 2;
			topRanges:
			while (topRangeIndex < length) {
				CellView startCell = table.getCellAt(ranges[topRangeIndex], document);
				CellView endCell = table.getCellAt(ranges[topRangeIndex + 1] - 1L, document);
				CellView lastInRange = endCell.isRowEnd() ? endCell.getPrevious() : endCell;
				int from = startCell.getIndex();
				int to = lastInRange.getIndex();
				RowView row = (RowView) startCell.getParent();
				int cellIndex = from;
				while (true) {
					if (cellIndex > to) {
						topRangeIndex += 2;
						continue topRanges;
					}
					CellView cell = row.getCell(cellIndex);
					// Covered cells have no top of their own inside the selection and are skipped.
					if (!cell.isCovered()) {
						CellStyle borders = cell.getCellFormat().getBorders();
						int cellTop = borders.topStyle;
						Color cellTopColor = borders.topColor;
						float cellTopWidth = borders.topWidth;
						if (cellTop == -1) {
							cellTop = tableInsideH;
							cellTopColor = tableInsideHColor;
							cellTopWidth = tableInsideHWidth;
						}
						if (topNoneH) {
							topNoneH = cellTop == -2 && firstBottom == -2;
						}
						if (topSameH) {
							topSameH = firstBottom == -2 && cellTop == -2 || firstBottom == cellTop && DlgUtility.colorEquals(firstBottomColor, cellTopColor) && firstBottomWidth == cellTopWidth;
						}
						if (!topNoneH && !topSameH) {
							break;
						}
					}
					cellIndex++;
				}
				break;
			}
			boolean insideHNone = bottomNoneH && topNoneH;
			boolean insideHSame = bottomSameH && topSameH;
			if (!insideHNone) {
				if (insideHSame) {
					settings.setInsideHorizontalUniform(true);
					settings.setInsideHorizontalStyle(firstBottom == -2 ? -1 : firstBottom);
					settings.setInsideHorizontalColor(firstBottomColor);
					settings.setInsideHorizontalWidth(firstBottomWidth);
				} else {
					settings.setInsideHorizontalMixed(true);
				}
			}
		}
		boolean insideVerticalChecked = true;
		// inside vertical border: rights and lefts of cells that have a selected neighbour
		if (multiColumn) {
			boolean rightSameV = true;
			boolean leftSameV = true;
			boolean rightNoneV = true;
			boolean leftNoneV = true;
			int rangeIndex = 0;
			rightRanges:
			while (rangeIndex < length) {
				RowView row = table.getRowAt(ranges[rangeIndex], document);
				// The cells are looked up within this range's own row.
				CellView startCell = row.findCell(document, ranges[rangeIndex]);
				CellView endCell = row.findCell(document, ranges[rangeIndex + 1] - 1L);
				CellView lastInRange = endCell.isRowEnd() ? endCell.getPrevious() : endCell;
				int from = startCell.getIndex();
				int to = lastInRange.getIndex();
				int cellIndex = from;
				while (true) {
					if (cellIndex > to) {
						rangeIndex += 2;
						continue rightRanges;
					}
					CellView cell = row.getCell(cellIndex);
					checkRight: {
						// The last cell of a range counts only when its right neighbour is
						// selected and is not the row end. Otherwise its right side is the outer
						// right edge.
						if (cellIndex == to) {
							CellView next = cell.getNext();
							if (next != null && next.isCovered()) {
								next = next.getCoveringCell();
							}
							if (next == null || !BorderResolver.isSelected(next, ranges) || next.isRowEnd()) {
								break checkRight;
							}
						}
						CellStyle borders = cell.getCellFormat().getBorders();
						int cellRight = borders.rightStyle;
						Color cellRightColor = borders.rightColor;
						float cellRightWidth = borders.rightWidth;
						if (cellRight == -1) {
							cellRight = tableInsideV;
							cellRightColor = tableInsideVColor;
							cellRightWidth = tableInsideVWidth;
						}
						if (rightNoneV) {
							rightNoneV = cellRight == -2 && firstRight == -2;
						}
						if (rightSameV) {
							// Right and left sides of inner vertical edges are both compared with
							// the first cell's right border.
							rightSameV = firstRight == -2 && cellRight == -2 || firstRight == cellRight && DlgUtility.colorEquals(firstRightColor, cellRightColor) && firstRightWidth == cellRightWidth;
						}
						if (!rightNoneV && !rightSameV) {
							break;
						}
					}
					cellIndex++;
				}
				break;
			}
			int leftRangeIndex = 0;
			leftRanges:
			while (leftRangeIndex < length) {
				RowView row = table.getRowAt(ranges[leftRangeIndex], document);
				CellView startCell = row.findCell(document, ranges[leftRangeIndex]);
				CellView endCell = row.findCell(document, ranges[leftRangeIndex + 1] - 1L);
				CellView lastInRange = endCell.isRowEnd() ? endCell.getPrevious() : endCell;
				int from = startCell.getIndex();
				int to = lastInRange.getIndex();
				int cellIndex = from;
				while (true) {
					if (cellIndex > to) {
						leftRangeIndex += 2;
						continue leftRanges;
					}
					CellView cell = row.getCell(cellIndex);
					checkLeft: {
						// The first cell of a range counts only when its left neighbour is
						// selected. Otherwise its left side is the outer left edge.
						if (cellIndex == from) {
							CellView previous = cell.getPrevious();
							if (previous != null && previous.isCovered()) {
								previous = previous.getCoveringCell();
							}
							if (previous == null || !BorderResolver.isSelected(previous, ranges)) {
								break checkLeft;
							}
						}
						CellStyle borders = cell.getCellFormat().getBorders();
						int cellLeft = borders.leftStyle;
						Color cellLeftColor = borders.leftColor;
						float cellLeftWidth = borders.leftWidth;
						if (cellLeft == -1) {
							cellLeft = tableInsideV;
							cellLeftColor = tableInsideVColor;
							cellLeftWidth = tableInsideVWidth;
						}
						if (leftNoneV) {
							leftNoneV = cellLeft == -2 && firstRight == -2;
						}
						if (leftSameV) {
							leftSameV = firstRight == -2 && cellLeft == -2 || firstRight == cellLeft && DlgUtility.colorEquals(firstRightColor, cellLeftColor) && firstRightWidth == cellLeftWidth;
						}
						if (!leftNoneV && !leftSameV) {
							break;
						}
					}
					cellIndex++;
				}
				break;
			}
			boolean insideVNone = rightNoneV && leftNoneV;
			boolean insideVSame = rightSameV && leftSameV;
			if (!insideVNone) {
				if (insideVSame) {
					settings.setInsideVerticalUniform(true);
					settings.setInsideVerticalStyle(firstRight == -2 ? -1 : firstRight);
					settings.setInsideVerticalColor(firstRightColor);
					settings.setInsideVerticalWidth(firstRightWidth);
				} else {
					settings.setInsideVerticalMixed(true);
				}
			}
		}
		boolean diagonalUpSame = true;
		int diagonalUpRange = 0;
		// Diagonals are checked for every cell in every range, including covered cells. They fall
		// back to the table diagonal when the cell style is -1.
		diagonalUpRanges:
		while (diagonalUpRange < length) {
			RowView row = table.getRowAt(ranges[diagonalUpRange], document);
			CellView startCell = row.findCell(document, ranges[diagonalUpRange]);
			CellView endCell = row.findCell(document, ranges[diagonalUpRange + 1] - 1L);
			CellView lastInRange = endCell.isRowEnd() ? endCell.getPrevious() : endCell;
			int from = startCell.getIndex();
			int to = lastInRange.getIndex();
			int cellIndex = from;
			while (true) {
				if (cellIndex > to) {
					diagonalUpRange += 2;
					continue diagonalUpRanges;
				}
				CellStyle borders = row.getCell(cellIndex).getCellFormat().getBorders();
				int cellDiagonal = borders.diagonalUpStyle;
				Color cellDiagonalColor = borders.diagonalUpColor;
				float cellDiagonalWidth = borders.diagonalUpWidth;
				if (cellDiagonal == -1) {
					cellDiagonal = tableDiagonalUp;
					cellDiagonalColor = tableDiagonalUpColor;
					cellDiagonalWidth = tableDiagonalUpWidth;
				}
				if (diagonalUpNone) {
					diagonalUpNone = firstDiagonalUp == -2 && cellDiagonal == -2;
				}
				if (diagonalUpSame) {
					diagonalUpSame = firstDiagonalUp == -2 && cellDiagonal == -2 || firstDiagonalUp == cellDiagonal && DlgUtility.colorEquals(firstDiagonalUpColor, cellDiagonalColor) && firstDiagonalUpWidth == cellDiagonalWidth;
				}
				if (!diagonalUpNone && !diagonalUpSame) {
					break;
				}
				cellIndex++;
			}
			break;
		}
		if (!diagonalUpNone) {
			if (diagonalUpSame) {
				settings.setDiagonalUpUniform(true);
				settings.setDiagonalUpStyle(firstDiagonalUp == -2 ? -1 : firstDiagonalUp);
				settings.setDiagonalUpColor(firstDiagonalUpColor);
				settings.setDiagonalUpWidth(firstDiagonalUpWidth);
			} else {
				settings.setDiagonalUpMixed(true);
			}
		}
		boolean diagonalDownSame = true;
		int diagonalDownRange = 0;
		diagonalDownRanges:
		while (diagonalDownRange < length) {
			RowView row = table.getRowAt(ranges[diagonalDownRange], document);
			CellView startCell = row.findCell(document, ranges[diagonalDownRange]);
			CellView endCell = row.findCell(document, ranges[diagonalDownRange + 1] - 1L);
			CellView lastInRange = endCell.isRowEnd() ? endCell.getPrevious() : endCell;
			int from = startCell.getIndex();
			int to = lastInRange.getIndex();
			int cellIndex = from;
			while (true) {
				if (cellIndex > to) {
					diagonalDownRange += 2;
					continue diagonalDownRanges;
				}
				CellStyle borders = row.getCell(cellIndex).getCellFormat().getBorders();
				int cellDiagonal = borders.diagonalDownStyle;
				Color cellDiagonalColor = borders.diagonalDownColor;
				float cellDiagonalWidth = borders.diagonalDownWidth;
				if (cellDiagonal == -1) {
					cellDiagonal = tableDiagonalDown;
					cellDiagonalColor = tableDiagonalDownColor;
					cellDiagonalWidth = tableDiagonalDownWidth;
				}
				if (diagonalDownNone) {
					diagonalDownNone = firstDiagonalDown == -2 && cellDiagonal == -2;
				}
				if (diagonalDownSame) {
					diagonalDownSame = firstDiagonalDown == -2 && cellDiagonal == -2 || firstDiagonalDown == cellDiagonal && DlgUtility.colorEquals(firstDiagonalDownColor, cellDiagonalColor) && firstDiagonalDownWidth == cellDiagonalWidth;
				}
				if (!diagonalDownNone && !diagonalDownSame) {
					break;
				}
				cellIndex++;
			}
			break;
		}
		if (!diagonalDownNone) {
			if (diagonalDownSame) {
				settings.setDiagonalDownUniform(true);
				settings.setDiagonalDownStyle(firstDiagonalDown == -2 ? -1 : firstDiagonalDown);
				settings.setDiagonalDownColor(firstDiagonalDownColor);
				settings.setDiagonalDownWidth(firstDiagonalDownWidth);
			} else {
				settings.setDiagonalDownMixed(true);
			}
		}
		// The apply mode is stored before any display conversion, so that later edits can be
		// compared against the starting state.
		settings.setInitialApplyMode(settings.getApplyMode());
		int applyType = settings.getApplyType();
		// Right and bottom styles are converted for display only for apply type 1, or for type 3
		// when the apply is not mixed.
		if (applyType == 1 || applyType == 3 && !settings.isMixedApply()) {
			settings.setRightStyle(BorderUtil.toDisplayStyle(settings.getRightStyle()));
			settings.setBottomStyle(BorderUtil.toDisplayStyle(settings.getBottomStyle()));
		}
		// All comparisons above use logical left and right. For a table with direction 1, the
		// finished result is mirrored once at the end.
		if (mirror) {
			settings = BorderResolver.mirror(settings, false);
		}
		return settings;
	}
}
