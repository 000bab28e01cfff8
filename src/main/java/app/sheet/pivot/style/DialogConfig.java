/*
 * Builds the CellStyle2 for one sheet cell of a pivot table from the table's layout and its pivot
 * style. buildCellStyle turns the absolute cell (r, c) into offsets from the table's top-left
 * corner and then follows one of three paths. If the style's name equals a fixed literal, it draws
 * a plain grid of gray 0.75-point borders. If restoreChangedValues holds, it draws a minimal
 * outline. Otherwise it merges style elements in turn: whole table, header and total rows,
 * banding, header cells, subtotal levels, and grand totals. Each element goes through mergeStyles,
 * which takes borders and fills, and applyInheritedStyle, which decides per edge whether the
 * element's border reaches this cell. Later elements overwrite earlier ones, so the order of the
 * steps sets precedence. The cell position is parked in two static fields that applyInheritedStyle
 * reads.
 */
package app.sheet.pivot.style;

import app.format2.CellStyle2;
import app.format2.IntList;
import app.sheet.filter.CellRangeResolver;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.FormulaToken;
import app.sheet.pivot.model.group.GroupItem;
import app.pivot.style.PivotTableStyle;
import app.pivot.FormulaEvaluator;
import app.pivot.PivotStyleManager;
import app.pivot.SheetInteractions;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Holds only static members; buildCellStyle is the entry point and the two private helpers work on
 * the style it is building.
 */
public class DialogConfig {
	/**
	 * Absolute row of the cell being styled. buildCellStyle writes it at the start of each call,
	 * and applyInheritedStyle reads it for the filter-bounds test and the lookup of the cell
	 * below.
	 */
	private static int currentRow;
	/**
	 * Absolute column of the cell being styled, written together with currentRow.
	 * applyInheritedStyle compares it with the definition's column index and uses it in the
	 * filter-bounds test.
	 */
	private static int cellFlag;
	private static final char IDEOGRAPHIC_SPACE = '\u3000';
	private static final char SPACE = ' ';
	private static int MIN_INDEX = 1;
	private static int MAX_BYTE = 255;
	
	/**
	 * Style names used in both methods. In buildCellStyle they form styleSet2, and in
	 * applyInheritedStyle the set that suppresses the pivot left border. The first entry alone
	 * gets a fixed gray bottom line in the header pass.
	 */
	private static String[] pivotStyleNames = {
			"PivotStyleLight8", "PivotStyleLight9",
			"PivotStyleLight10", "PivotStyleLight11",
			"PivotStyleLight12", "PivotStyleLight13", "PivotStyleLight14"
	};
	
	/**
	 * Returns a new CellStyle2 for sheet cell (r, c). The evaluator supplies the definition, the
	 * style, the sheet and the named areas (table, data, header, title/outline, total). Area
	 * bounds are compared directly against the relative dataRow/dataCol, apart from the total
	 * area, which is compared with the absolute row. Early returns skip every later layer: the
	 * plain-grid branch, the restore branch, cells above the table, and the two header adjustments
	 * at the end.
	 */
	public static CellStyle2 buildCellStyle(FormulaEvaluator evaluator, int r, int c) {
		CellRangeResolver match = evaluator.getDefinition();
		PivotTableStyle manager = match.isLinkDate();
		CellStyle2 style = new CellStyle2(evaluator.getSheetModel());
		PivotStyleManager geom = evaluator.getSheetLink();
		CellRange offset = evaluator.getTableRange();
		CellRange dataArea = evaluator.getDataArea();
		CellRange headerArea = evaluator.getHeaderArea();
		CellRange outline = evaluator.getTitleArea();
		SheetModel2 model2 = evaluator.getSheetModel();
		// These must be stored before any call to applyInheritedStyle, which reads them instead of
		// taking the cell as arguments.
		currentRow = r;
		cellFlag = c;
		// Example: with the table range starting at row 5, column 2, cell (7, 3) gives dataRow 2
		// and dataCol 1. Cells above the table give a negative dataRow, which the dataRow < 0
		// branch handles.
		int dataRow = r - offset.getTopRow();
		int dataCol = c - offset.getLeftCol();
		CellRange totalRng = evaluator.getTotalArea();
		// The shape key packs this cell's kind, field and item. compIndex is the kind read back
		// through getRefKind, and later tests compare it against fixed kind codes.
		long geomKey = SheetInteractions.getShapeKey(evaluator, dataRow, dataCol);
		int compIndex = geom.getRefKind(geomKey);
		// no pivot style applied: draw a plain gray grid
		if (!match.restoreChangedValues() && "\u65e0".equals(match.getOrCreateCache(geom).getName())) {
			// size is the number of list entries, less one when isPending2 is false and there are
			// at least two. For example, 3 entries become 2. It later shifts the column where the
			// grand-total left border starts and the right limit of the header check.
			int size = match.getListEntries().size();
			if (!match.isPending2() && match.getListEntries().size() >= 2) {
				size--;
			}
			// Every border in this branch shares this gray with style 0 and width 0.75. The branch
			// returns before any pivot style element is consulted.
			Color color = new Color(153, 153, 153);
			// A cell whose relative row equals the top row of any group range is boxed on all four
			// sides. getGroupRanges may return null, in which case this step is skipped.
			Vector groupRanges = evaluator.getGroupRanges();
			if (groupRanges != null) {
				for (int n = 0; n < groupRanges.size(); n++) {
					if (dataRow == ((CellRange) groupRanges.get(n)).getTopRow() - offset.getTopRow()) {
						style.topSet = true;
						style.topStyle = 0;
						style.topWidth = 0.75F;
						style.topColor = color;
						style.bottomSet = true;
						style.bottomStyle = 0;
						style.bottomWidth = 0.75F;
						style.bottomColor = color;
						style.leftSet = true;
						style.leftStyle = 0;
						style.leftWidth = 0.75F;
						style.leftColor = color;
						style.rightSet = true;
						style.rightStyle = 0;
						style.rightWidth = 0.75F;
						style.rightColor = color;
					}
				}
			}
			// The first relative row always gets a top border. It gets a bottom border too, except
			// in the column equal to the data area's left column.
			if (dataRow == 0) {
				style.topSet = true;
				style.topStyle = 0;
				style.topWidth = 0.75F;
				style.topColor = color;
				if (dataCol != dataArea.getLeftCol()) {
					style.bottomSet = true;
					style.bottomStyle = 0;
					style.bottomWidth = 0.75F;
					style.bottomColor = color;
				}
			}
			// Grand-total rows get a bottom border, and a top border when list entries exist or
			// the cell is at or left of column 0. With isPending2 they are the last rows: for
			// example, rowCount 10 with 3 entries selects dataRow >= 8. Without isPending2, only
			// the data area's bottom row qualifies, and only when row fields are loaded.
			if (match.showsGrandTotalColumn() && (match.isPending2() && dataRow >= dataArea.getRowCount() - match.getListEntries().size() + 1
					|| dataRow == dataArea.getBottomRow() && !match.isLoaded().isEmpty())) {
				if (!match.getListEntries().isEmpty() || dataCol <= 0) {
					style.topSet = true;
					style.topStyle = 0;
					style.topWidth = 0.75F;
					style.topColor = color;
				}
				style.bottomSet = true;
				style.bottomStyle = 0;
				style.bottomWidth = 0.75F;
				style.bottomColor = color;
			}
			// The first column gets a left border from row 0 down. It also gets a right border
			// when row fields exist, or when there is exactly one list entry and there are right
			// items.
			if (dataCol == 0 && dataRow >= 0) {
				style.leftSet = true;
				style.leftStyle = 0;
				style.leftWidth = 0.75F;
				style.leftColor = color;
				if (!match.isLoaded().isEmpty() || !match.getRightItems().isEmpty() && match.getListEntries().size() == 1) {
					style.rightSet = true;
					style.rightStyle = 0;
					style.rightWidth = 0.75F;
					style.rightColor = color;
				}
			}
			// pairedColumns is 1 only when there are exactly two right items and multiple entries.
			// extendRight forces a right border on kind 3 or 4 cells when the layout is not
			// paired, there are multiple entries, the first right item's index is not -2 (or there
			// are no right items), and the cell to the right holds an object.
			int pairedColumns = match.getRightItems().size() == 2 && match.hasMultipleEntries() ? 1 : 0;
			int extendRight = pairedColumns == 0 && (compIndex == 4 || compIndex == 3) && match.hasMultipleEntries()
					&& (match.getRightItems().isEmpty() || ((FilterColumn) match.getRightItems().get(0)).findIndex() != -2) && model2.getCellObject(r, c + 1) != null
					? 1 : 0;
			if (dataCol == headerArea.getRightCol() && dataRow >= 0 || extendRight != 0) {
				style.rightSet = true;
				style.rightStyle = 0;
				style.rightWidth = 0.75F;
				style.rightColor = color;
			}
			// Uses the absolute row r against the total area's bottom. The top line appears only
			// when grand-total columns are shown.
			if (r == totalRng.getBottomRow() && !match.getListEntries().isEmpty()) {
				if (match.showsGrandTotalColumn()) {
					style.topSet = true;
					style.topStyle = 0;
					style.topWidth = 0.75F;
					style.topColor = color;
				}
				style.bottomSet = true;
				style.bottomStyle = 0;
				style.bottomWidth = 0.75F;
				style.bottomColor = color;
			}
			// The outline's starting row and column position the title rows here and the
			// grand-total left border further down.
			int rowStart = outline.getRowStart();
			int colStart = outline.getColumnStart();
			if (dataRow == rowStart) {
				style.topSet = true;
				style.topStyle = 0;
				style.topWidth = 0.75F;
				style.topColor = color;
			}
			// Group lookup is attempted only when both the field index and the item index unpacked
			// from the shape key are positive, and the item's group index is positive as well.
			// Otherwise groupItem stays null and the else-if below cannot fire.
			GroupItem groupItem = null;
			int itemIndex = SheetInteractions.unpackItemIndex(geomKey);
			int fieldIndex = geom.getFieldIndex(geomKey);
			if (fieldIndex > 0 && itemIndex > 0) {
				int groupIndex = match.setType(fieldIndex).getItem(itemIndex).getGroupIndex();
				if (groupIndex > 0) {
					groupItem = match.setType(fieldIndex).getGroupCache().getGroup(groupIndex);
				}
			}
			// The column threshold is colStart minus a shift. The shift is 0 when isPending2 holds
			// or there is exactly one entry; otherwise it is -1 for a single right item with
			// multiple entries, else size. Example: colStart 4 and size 2 select dataCol >= 2. The
			// row must be below row 0 with entries present, be row 1 with no entries, or be a
			// kind-4 cell with multiple entries and an empty cell to its right. Kind 7 cells also
			// get a top line.
			if (match.showsGrandTotalRow() && dataCol >= colStart - (!match.isPending2() && match.getListEntries().size() != 1 ? match.getRightItems().size() == 1 && match.hasMultipleEntries() ? -1 : size : 0)
					&& (dataRow > 0 && !match.getListEntries().isEmpty() || match.getListEntries().isEmpty() && dataRow == 1
					|| compIndex == 4 && match.hasMultipleEntries() && model2.getValueAt(r, c + 1) == null)) {
				style.leftSet = true;
				style.leftStyle = 0;
				style.leftWidth = 0.75F;
				style.leftColor = color;
				if (compIndex == 7) {
					style.topSet = true;
					style.topStyle = 0;
					style.topWidth = 0.75F;
					style.topColor = color;
				}
			} else if (groupItem != null && groupItem.getName() != null && headerArea.contains(dataRow, dataCol) && model2.getValueAt(r, c) != null && match.setType(fieldIndex).isGroupBase()
					&& groupItem.getName().toString().contains("\u6570\u636e\u7ec4") && match.getRightItems().size() > 1) {
				// Reached only when the grand-total test fails. It adds a left border to non-empty
				// header cells of a group-base field whose group name contains the fixed literal,
				// when there is more than one right item.
				style.leftSet = true;
				style.leftStyle = 0;
				style.leftWidth = 0.75F;
				style.leftColor = color;
			}
			// The cell at the data area's top row in column 0 gets both top and bottom borders.
			if (dataRow == dataArea.getTopRow() && dataCol == 0) {
				style.topSet = true;
				style.topStyle = 0;
				style.topWidth = 0.75F;
				style.topColor = color;
				style.bottomSet = true;
				style.bottomStyle = 0;
				style.bottomWidth = 0.75F;
				style.bottomColor = color;
			}
			// With isPending2, more than two row fields, and a first row field whose index is not
			// -2, this row's data columns are scanned for a kind 7 hit. Only whether one is found
			// matters: if so, the cell gets top and bottom borders.
			if (match.isPending2() && match.isLoaded().size() > 2 && ((FilterColumn) match.isLoaded().get(0)).findIndex() != -2) {
				int valueCol = -1;
				for (int col = dataArea.getLeftCol(); col <= dataArea.getRightCol(); col++) {
					if (SheetInteractions.unpackKind(geom.getHitInfo(evaluator, dataRow, col)) == 7) {
						valueCol = col;
						break;
					}
				}
				if (valueCol != -1) {
					style.topSet = true;
					style.topStyle = 0;
					style.topWidth = 0.75F;
					style.topColor = color;
					style.bottomSet = true;
					style.bottomStyle = 0;
					style.bottomWidth = 0.75F;
					style.bottomColor = color;
				}
			}
			// Layouts with more than one column field (right item) get extra lines inside the
			// header rows and at column-group edges.
			if (match.getRightItems().size() > 1) {
				// Covers header rows strictly below the header's top row and header columns up to
				// the right edge. The right edge is pulled in by size + 1 when grand totals and
				// multiple entries are shown.
				if (headerArea.getTopRow() < dataRow && dataRow <= headerArea.getBottomRow() && headerArea.getLeftCol() <= dataCol
						&& dataCol <= headerArea.getRightCol() - (match.showsGrandTotalRow() && match.hasMultipleEntries() ? size + 1 : 0)) {
					// valueRow is the first header row, scanning top + 1 up to but not including
					// the bottom row, whose hit kind in this column is 7, 9 or 10. It is -1 when
					// none is found, and then the cell gets top and bottom lines.
					int valueRow = -1;
					for (int row = headerArea.getTopRow() + 1; row < headerArea.getBottomRow(); row++) {
						int kind = SheetInteractions.unpackKind(geom.getHitInfo(evaluator, row, dataCol));
						if (kind == 7 || kind == 9 || kind == 10) {
							valueRow = row;
							break;
						}
					}
					if (valueRow == -1) {
						style.topSet = true;
						style.topStyle = 0;
						style.topWidth = 0.75F;
						style.topColor = color;
						style.bottomSet = true;
						style.bottomStyle = 0;
						style.bottomWidth = 0.75F;
						style.bottomColor = color;
					}
					// At the value row the cell is boxed on the left, right and top. Rows below it
					// get only left and right lines, and rows above it get only a top line.
					if (dataRow == valueRow) {
						style.rightSet = true;
						style.rightStyle = 0;
						style.rightWidth = 0.75F;
						style.rightColor = color;
						style.leftSet = true;
						style.leftStyle = 0;
						style.leftWidth = 0.75F;
						style.leftColor = color;
						style.topSet = true;
						style.topStyle = 0;
						style.topWidth = 0.75F;
						style.topColor = color;
					}
					if (valueRow != -1 && dataRow > valueRow) {
						style.rightSet = true;
						style.rightStyle = 0;
						style.rightWidth = 0.75F;
						style.rightColor = color;
						style.leftSet = true;
						style.leftStyle = 0;
						style.leftWidth = 0.75F;
						style.leftColor = color;
					}
					if (valueRow != -1 && dataRow < valueRow) {
						style.topSet = true;
						style.topStyle = 0;
						style.topWidth = 0.75F;
						style.topColor = color;
					}
				}
				// inOutline is 1 when the relative cell lies inside the outline rectangle, bounds
				// inclusive.
				int inOutline = outline.getTopRow() <= dataRow && dataRow <= outline.getBottomRow() && outline.getLeftCol() <= dataCol && dataCol <= outline.getRightCol() ? 1 : 0;
				// For paired layouts, a data-first layout (first right item index -2) puts right
				// borders on columns divisible by outline left + second item count - 1. For
				// example, left 1 and count 3 select columns 3, 6, and so on. Otherwise a border
				// falls every entryCount columns from the outline's left: left 1 and 2 entries
				// select columns 2, 4, 6.
				if (pairedColumns != 0) {
					if (((FilterColumn) match.getRightItems().get(0)).findIndex() == -2) {
						int length = ((FilterColumn) match.getRightItems().get(1)).getItems().length;
						if (dataRow > 0 && dataCol % (outline.getLeftCol() + length - 1) == 0) {
							style.rightSet = true;
							style.rightStyle = 0;
							style.rightWidth = 0.75F;
							style.rightColor = color;
						}
					} else {
						int entryCount = match.getListEntries().size();
						if (dataRow > 0 && dataCol > 0 && dataCol >= outline.getLeftCol() && (dataCol - outline.getLeftCol() + 1) % entryCount == 0) {
							style.rightSet = true;
							style.rightStyle = 0;
							style.rightWidth = 0.75F;
							style.rightColor = color;
						}
					}
				}
				// Unpaired layouts with list entries put a right border on every cell inside the
				// outline.
				if (!match.getListEntries().isEmpty() && pairedColumns == 0 && inOutline != 0) {
					style.rightSet = true;
					style.rightStyle = 0;
					style.rightWidth = 0.75F;
					style.rightColor = color;
				}
			}
			return style;
		}
		Object key = null;
		// Restore path. If isExpanded2 holds and the style name differs from the fixed literal,
		// the style comes back empty. Otherwise a gray frame is drawn: top at row 0, left at
		// column 0, bottom on the data area's last row, right on the header's right column. When
		// expanded, row 0 and column 0 also close at the bottom and right.
		if (match.restoreChangedValues()) {
			if (match.isExpanded2() && !"\u65e0".equals(evaluator.getDefinition().isLinkDate().getName())) {
				return style;
			}
			Color fill = new Color(153, 153, 153);
			if (dataRow == 0) {
				style.topSet = true;
				style.topStyle = 0;
				style.topWidth = 0.75F;
				style.topColor = fill;
			}
			if (dataCol == 0) {
				style.leftSet = true;
				style.leftStyle = 0;
				style.leftWidth = 0.75F;
				style.leftColor = fill;
			}
			if (dataRow == dataArea.getBottomRow() || match.isExpanded2() && dataRow == 0) {
				style.bottomSet = true;
				style.bottomStyle = 0;
				style.bottomWidth = 0.75F;
				style.bottomColor = fill;
			}
			if (dataCol == headerArea.getRightCol() || match.isExpanded2() && dataCol == 0) {
				style.rightSet = true;
				style.rightStyle = 0;
				style.rightWidth = 0.75F;
				style.rightColor = fill;
			}
			return style;
		}
		String[] styleNames = {
				"PivotStyleLight15", "PivotStyleLight16",
				"PivotStyleLight17", "PivotStyleLight18",
				"PivotStyleLight19", "PivotStyleLight20", "PivotStyleLight21"
		};
		String[] styleNames3 = {
				"PivotStyleMedium1", "PivotStyleMedium2",
				"PivotStyleMedium3", "PivotStyleMedium4",
				"PivotStyleMedium5", "PivotStyleMedium6",
				"PivotStyleMedium7"
		};
		String[] styleNames4 = {
				"PivotStyleMedium15", "PivotStyleMedium16",
				"PivotStyleMedium17", "PivotStyleMedium18",
				"PivotStyleMedium19", "PivotStyleMedium20",
				"PivotStyleMedium21"
		};
		String[] styleNames5 = {
				"PivotStyleLight1", "PivotStyleLight2",
				"PivotStyleLight3", "PivotStyleLight4",
				"PivotStyleLight5", "PivotStyleLight6", "PivotStyleLight7"
		};
		// Membership of the style name in these sets switches individual layers on or off below.
		// styleSet holds Light1–7, styleSet2 Light8–14, styleSet4 Medium1–7 and styleSet5
		// Medium15–21. HashSet.contains is false for a null name.
		String styleName = manager.getName();
		Set styleSet = new HashSet<>(Arrays.asList(styleNames5));
		Set styleSet2 = new HashSet<>(Arrays.asList(pivotStyleNames));
		new HashSet<>(Arrays.asList(styleNames));
		Set styleSet4 = new HashSet<>(Arrays.asList(styleNames3));
		Set styleSet5 = new HashSet<>(Arrays.asList(styleNames4));
		
		// Each hidden-matrix entry's second value is compared with dataRow to decide whether a
		// cell above the table is the topmost or bottommost such row.
		int[][] hiddens = evaluator.getHiddenMatrix();
		CellStyle2 wholeTable;
		// The whole-table element is merged first, so every later element can overwrite its
		// borders and fills.
		if ((wholeTable = manager.getWholeTable()) != null) {
			mergeStyles(style, wholeTable);
			if (wholeTable.isDefined()) {
				// Above the table, columns that are multiples of 3 count as the left edge and the
				// others as the right edge. atTop turns false if any entry lies above dataRow, and
				// atBottom turns false if any lies below. Example: dataRow -2 with entries -3 and
				// -1 clears both.
				if (dataRow < 0) {
					boolean groupStart = dataCol % 3 == 0;
					boolean atTop = true;
					boolean atBottom = true;
					int n = hiddens.length;
					while (n-- > 0) {
						if (atTop && hiddens[n][1] < dataRow) {
							atTop = false;
						}
						if (atBottom && hiddens[n][1] > dataRow) {
							atBottom = false;
						}
					}
					applyInheritedStyle(evaluator, style, wholeTable, atTop, groupStart, atBottom, !groupStart);
				} else {
					// visibleAbove becomes 0 only when the table's top row is hidden and every row
					// between it and r is hidden too. That cell is then treated as the top edge.
					int visibleAbove = 1;
					if (dataRow != 0 && model2.isRowHidden(offset.getTopRow())) {
						visibleAbove = 0;
						for (int row = offset.getTopRow() + 1; row < r; row++) {
							if (!model2.isRowHidden(row)) {
								visibleAbove = 1;
								break;
							}
						}
					}
					// For styles outside Medium15–21 the whole-table edges always apply. For those
					// styles the row must lie outside the header rows (or column headers must be
					// hidden), with further checks on row fields, entries and grand totals. The
					// row must also lie before the grand-total rows: with isPending2, rowCount 10
					// and 3 entries, that means dataRow < 8.
					if (!styleSet5.contains(styleName) || (!evaluator.showsColumnHeaders() || (dataRow < headerArea.getTopRow() || dataRow > headerArea.getBottomRow()) && (match.getRightItems().isEmpty()
							|| !match.isLoaded().isEmpty() || !match.getListEntries().isEmpty() || !match.showsGrandTotalRow() || dataRow > headerArea.getBottomRow() + 1)) && (match.showsGrandTotalRow()
							? match.isPending2() ? dataRow < dataArea.getRowCount() - match.getListEntries().size() + 1
							: match.isLoaded().isEmpty() && match.getListEntries().isEmpty() ? dataRow <= dataArea.getRowCount() : dataRow != dataArea.getRowCount() : dataRow <= dataArea.getRowCount())) {
						// The bottom edge is the outline's last row when no row fields are loaded,
						// otherwise the data area's last row.
						applyInheritedStyle(evaluator, style, wholeTable, dataRow == 0 || visibleAbove == 0, dataCol == 0,
								dataRow == (match.isLoaded().isEmpty() ? outline.getBottomRow() : dataArea.getBottomRow()), dataCol == headerArea.getRightCol());
					}
				}
			}
		}
		// Cells above the table take only header-row (columns divisible by 3) or total-row
		// elements. Both paths return here, so no later layer reaches them.
		if (dataRow < 0) {
			int groupStart = dataCol % 3 == 0 ? 1 : 0;
			CellStyle2 headerRow;
			if (groupStart != 0 && (headerRow = manager.getHeaderRow()) != null) {
				mergeStyles(style, headerRow);
				if (headerRow.isDefined()) {
					boolean atTop = true;
					boolean atBottom = true;
					int n = hiddens.length;
					while (n-- > 0) {
						if (atTop && hiddens[n][1] < dataRow) {
							atTop = false;
						}
						if (atBottom && hiddens[n][1] > dataRow) {
							atBottom = false;
						}
					}
					applyInheritedStyle(evaluator, style, headerRow, atTop, true, atBottom, true);
				}
			}
			CellStyle2 totalRow;
			if (groupStart == 0 && (totalRow = manager.getTotalRow()) != null) {
				mergeStyles(style, totalRow);
				if (totalRow.isDefined()) {
					boolean atTop = true;
					boolean atBottom = true;
					int n = hiddens.length;
					while (n-- > 0) {
						if (atTop && hiddens[n][1] < dataRow) {
							atTop = false;
						}
						if (atBottom && hiddens[n][1] > dataRow) {
							atBottom = false;
						}
					}
					applyInheritedStyle(evaluator, style, totalRow, atTop, true, atBottom, true);
					return style;
				}
			}
			return style;
		}
		// hasFields is 0 only when there are no list entries and either no row fields or no right
		// items. In that case banding is skipped.
		int hasFields = match.getListEntries().isEmpty() && (match.isLoaded().isEmpty() || match.getRightItems().isEmpty()) ? 0 : 1;
		// The stripe is chosen from the column offset inside the outline. Example: first count 1
		// and second count 2 give stripeSize 3, so offset 4 gives position 1, the second stripe,
		// while offsets 0 and 3 take the first stripe.
		if (evaluator.isBandedRows() && outline.contains(dataRow, dataCol) && hasFields != 0) {
			int oTable = manager.getFirstCount();
			int stripeSize = oTable + manager.getSecondCount();
			int stripePos = (dataCol - outline.getLeftCol()) % stripeSize;
			CellStyle2 firstStripe;
			if (stripePos < oTable && (firstStripe = manager.getFirstRowStripe()) != null) {
				// Light1–7 styles skip merging the first stripe on grand-total rows, and
				// Medium15–21 styles skip its edges there. The row limit is rowCount minus the
				// entry count (or 1) plus 1.
				if (!styleSet.contains(styleName) || dataRow < dataArea.getRowCount() - (match.isPending2() ? match.getListEntries().size() : 1) + 1) {
					mergeStyles(style, firstStripe);
				}
				if (firstStripe.isDefined() && (!styleSet5.contains(styleName) || dataRow < dataArea.getRowCount() - (match.isPending2() ? match.getListEntries().size() : 1) + 1)) {
					applyInheritedStyle(evaluator, style, firstStripe, dataRow == outline.getTopRow(), stripePos == 0, dataRow == outline.getBottomRow(), stripePos == oTable - 1);
				}
			} else {
				CellStyle2 secondStripe;
				if (stripePos >= oTable && (secondStripe = manager.getSecondRowStripe()) != null) {
					mergeStyles(style, secondStripe);
					if (secondStripe.isDefined()) {
						applyInheritedStyle(evaluator, style, secondStripe, dataRow == outline.getTopRow(), stripePos == oTable, dataRow == outline.getBottomRow(), stripePos == stripeSize - 1);
					}
				}
			}
		}
		// Column bands are chosen from the row offset below the outline's top. Example: counts 1
		// and 1 give bandSize 2, so rows alternate. The first band's bottom closes on its last
		// row, except on the row just above the grand total.
		if (evaluator.isBandedColumns() && dataRow >= outline.getTopRow() && hasFields != 0) {
			int firstCount = manager.getMiddleCount();
			int bandSize = firstCount + manager.getLastCount();
			int offsetInOutline = dataRow - outline.getTopRow();
			int bandPos = offsetInOutline % bandSize;
			CellStyle2 firstColumn;
			if (bandPos < firstCount && (firstColumn = manager.getFirstColumnStripe()) != null) {
				if (!styleSet.contains(styleName) || dataRow < dataArea.getRowCount() - (match.isPending2() ? match.getListEntries().size() : 1) + 1) {
					mergeStyles(style, firstColumn);
				}
				if (firstColumn.isDefined()) {
					applyInheritedStyle(evaluator, style, firstColumn, offsetInOutline != 0 && bandPos == 0, dataCol == 0,
							bandPos == firstCount - 1 && dataRow != outline.getBottomRow() - (match.showsGrandTotalRow() ? 1 : 0), dataCol == outline.getRightCol());
				}
			} else {
				CellStyle2 secondColumn;
				if (bandPos >= firstCount && (secondColumn = manager.getHeaderRowDivider()) != null) {
					mergeStyles(style, secondColumn);
					if (secondColumn.isDefined()) {
						applyInheritedStyle(evaluator, style, secondColumn, bandPos == firstCount, dataCol == 0, bandPos == bandSize - 1, dataCol == outline.getRightCol());
					}
				}
			}
		}
		// Header-cell element for row headers. It needs row fields, or right items with exactly
		// one entry, and is skipped for Light8–14 styles that have subtotals.
		CellStyle2 firstHeader;
		if (evaluator.showsRowHeaders() && (firstHeader = manager.getFirstHeaderCell()) != null && dataCol <= dataArea.getRightCol()
				&& (!match.isLoaded().isEmpty() || !match.getRightItems().isEmpty() && match.getListEntries().size() == 1) && (!styleSet2.contains(styleName) || !match.hasSubTotal())) {
			mergeStyles(style, firstHeader);
			if (firstHeader.isDefined()) {
				applyInheritedStyle(evaluator, style, firstHeader, dataRow == 0, true, dataRow == dataArea.getBottomRow(), dataCol == dataArea.getRightCol());
			}
		}
		// This size is the full entry count; unlike the plain-grid branch, it is not reduced.
		int size = match.getListEntries().size();
		CellStyle2 topBorder;
		// The top-border element covers header rows. The four alternatives handle a one-row
		// outline without grand totals, the rows above the outline (or the whole header when there
		// are no fields), the row after the header in expanded column-only layouts, and a layout
		// without entries or right items.
		if (evaluator.showsColumnHeaders() && ((!match.showsGrandTotalRow() || !evaluator.db() && match.isPending() == null) && outline.getTopRow() <= dataArea.getTopRow() && dataRow == outline.getTopRow() && dataRow == outline.getBottomRow()
				|| (size == 0 && match.isLoaded().isEmpty() ? dataRow <= headerArea.getBottomRow() : dataRow < outline.getTopRow())
				|| match.isExpanded2() && size == 0 && match.isLoaded().size() == 0 && match.getRightItems().size() != 0 && dataRow == headerArea.getBottomRow() + 1 && match.showsGrandTotalRow()
				|| !match.isExpanded2() && size == 0 && match.getRightItems().size() == 0 && dataRow <= outline.getTopRow()) && (topBorder = manager.getTopBorder()) != null) {
			mergeStyles(style, topBorder);
			if (topBorder.isDefined() && !styleSet5.contains(styleName) && (match.showsGrandTotalRow() || outline.getTopRow() > dataArea.getTopRow() || dataRow != outline.getTopRow() || dataRow != outline.getBottomRow())) {
				// afterHeader repeats the third alternative, so that row closes its bottom edge
				// like the header's last row.
				int afterHeader = match.isExpanded2() && size == 0 && match.isLoaded().size() == 0 && match.getRightItems().size() != 0 && dataRow == headerArea.getBottomRow() + 1 && match.showsGrandTotalRow()
						? 1 : 0;
				applyInheritedStyle(evaluator, style, topBorder, dataRow == 0, dataCol == 0, dataRow == headerArea.getBottomRow() || afterHeader != 0, dataCol == headerArea.getRightCol());
			}
		}
		CellStyle2 bottomBorder;
		// The bottom-border element styles the corner block above the header's last row and left
		// of its first column. It is used only when both row and column headers are shown.
		if (dataRow < headerArea.getBottomRow() && dataCol < headerArea.getLeftCol() && (bottomBorder = manager.getBottomBorder()) != null && evaluator.showsRowHeaders() && evaluator.showsColumnHeaders()) {
			mergeStyles(style, bottomBorder);
			if (bottomBorder.isDefined()) {
				applyInheritedStyle(evaluator, style, bottomBorder, dataRow == 0, dataCol == 0, dataRow == headerArea.getBottomRow() - 1, dataCol == headerArea.getLeftCol() - 1);
			}
		}
		if (!match.getListEntries().isEmpty() && !match.getRightItems().isEmpty()) {
			// fieldsBeforeData counts the column fields that come before the first field whose
			// index is -2. Example: indices 0, 1, -2, 3 give 2. The count decides how many
			// subtotal levels below can apply.
			int fieldsBeforeData = 0;
			Vector columnFields = match.getRightItems();
			for (int n = 0; n < columnFields.size() && ((FilterColumn) columnFields.get(n)).findIndex() != -2; n++) {
				fieldsBeforeData++;
			}
			IntList nbrNewRows = new IntList();
			int matched = 0;
			CellStyle2 firstTotal;
			// First subtotal level: columns where vertGrid level 0 holds a string-kind token,
			// shifted by the header's left column. Example: header left 2 with tokens at 0 and 3
			// selects columns 2 and 5.
			if (fieldsBeforeData >= 1 && dataRow > 0 && (firstTotal = manager.getFirstTotalCell()) != null && match.getVertGrid() != null) {
				FormulaToken[] morvergrid = match.getVertGrid()[0];
				int length = morvergrid.length;
				while (length-- > 0) {
					if (morvergrid[length] != null && morvergrid[length].isStringKind()) {
						nbrNewRows.add(length + headerArea.getLeftCol());
					}
				}
				if (nbrNewRows.contains(dataCol)) {
					mergeStyles(style, firstTotal);
					// Medium15–21 styles keep the merged fill but skip these edges on grand-total
					// rows, using the same row limit as the whole-table check.
					if (firstTotal.isDefined() && (!styleSet5.contains(styleName) || (match.showsGrandTotalRow()
							? match.isPending2() ? dataRow < dataArea.getRowCount() - match.getListEntries().size() + 1
							: match.isLoaded().isEmpty() && match.getListEntries().isEmpty() ? dataRow <= dataArea.getRowCount() : dataRow != dataArea.getRowCount() : dataRow <= dataArea.getRowCount()))) {
						applyInheritedStyle(evaluator, style, firstTotal, dataRow == 1, true, dataRow == outline.getBottomRow(), true);
					}
					matched = 1;
				}
				nbrNewRows.clear();
			}
			CellStyle2 lastHeader;
			// Second and third levels apply only if no earlier level matched. They take every
			// column covered by that vertGrid level, need more fields before the data field, and
			// start one row further down.
			if (matched == 0 && fieldsBeforeData > 2 && dataRow > 1 && (lastHeader = manager.getLastHeaderCell()) != null) {
				int length = match.getVertGrid()[1].length;
				while (length-- > 0) {
					nbrNewRows.add(length + headerArea.getLeftCol());
				}
				if (nbrNewRows.contains(dataCol)) {
					mergeStyles(style, lastHeader);
					if (lastHeader.isDefined()) {
						applyInheritedStyle(evaluator, style, lastHeader, dataRow == 2, true, dataRow == outline.getBottomRow(), true);
					}
					matched = 1;
				}
				nbrNewRows.clear();
			}
			CellStyle2 lastTotal;
			if (matched == 0 && fieldsBeforeData > 3 && dataRow > 2 && (lastTotal = manager.getLastTotalCell()) != null) {
				int length = match.getVertGrid()[2].length;
				while (length-- > 0) {
					nbrNewRows.add(length + headerArea.getLeftCol());
				}
				if (nbrNewRows.contains(dataCol)) {
					mergeStyles(style, lastTotal);
					if (lastTotal.isDefined()) {
						applyInheritedStyle(evaluator, style, lastTotal, dataRow == 3, true, dataRow == outline.getBottomRow(), true);
					}
				}
			}
		}
		Vector dv = match.isLoaded();
		CellStyle2 cornerCell;
		// Corner-cell element for row-field layouts. If the first row field's index is not -2, or
		// the cell is in the header rows, it applies only to rows with no grid token and only when
		// a field other than the last is sub-grouped. Otherwise it covers from the row after the
		// header to the outline's bottom.
		if (!dv.isEmpty() && (cornerCell = manager.getCornerCell()) != null) {
			if (((FilterColumn) dv.get(0)).findIndex() != -2 || dataRow <= headerArea.getBottomRow()) {
				FormulaToken[][] ftstore = match.isPending();
				int grouped = 0;
				for (int n = 0; n < dv.size(); n++) {
					if (((FilterColumn) dv.get(n)).isSubGrouped() && n != dv.size() - 1) {
						grouped = 1;
						break;
					}
				}
				if (grouped != 0 && dataRow > headerArea.getBottomRow()) {
					int noSubtotal = 1;
					// gridRow is the row index inside the row-field grid. Example: header bottom 1
					// and dataRow 4 give gridRow 2. At most one row number is added, so the first
					// and last entries of the list are the same value.
					int gridRow = dataRow - headerArea.getBottomRow() - 1;
					IntList ilNotSubtotal = new IntList();
					for (int n = 0; n < ftstore.length; n++) {
						if (gridRow < ftstore[n].length && ftstore[n][gridRow] != null) {
							noSubtotal = 0;
							break;
						}
					}
					if (gridRow < ftstore[0].length && noSubtotal != 0) {
						ilNotSubtotal.add(headerArea.getBottomRow() + dataRow - 1);
					}
					if (!ilNotSubtotal.isEmpty() && dataRow >= ilNotSubtotal.get(0) && dataRow <= ilNotSubtotal.last()) {
						mergeStyles(style, cornerCell);
						if (cornerCell.isDefined()) {
							applyInheritedStyle(evaluator, style, cornerCell, dataRow == ilNotSubtotal.get(0), dataCol == 0, dataRow == ilNotSubtotal.last(), dataCol == outline.getRightCol());
						}
					}
				}
			} else {
				mergeStyles(style, cornerCell);
				if (cornerCell.isDefined()) {
					applyInheritedStyle(evaluator, style, cornerCell, dataRow == headerArea.getBottomRow() + 1, dataCol == 0, dataRow == outline.getBottomRow(), dataCol == outline.getRightCol());
				}
			}
		}
		//style for row fields
		if (!match.getListEntries().isEmpty() && !match.isLoaded().isEmpty()) {
			// rowFieldCount drops by one when isPending2 holds. It gates how many subtotal levels
			// below can apply.
			int rowFieldCount = dv.size();
			if (match.isPending2()) {
				rowFieldCount--;
			}
			IntList ilTotal = new IntList();
			int matched = 0;
			CellStyle2 firstColumnAlt;
			// First row subtotal level: rows where isPending level 0 holds a string-kind token,
			// shifted past the header. Example: header bottom 1 with a token at index 2 selects
			// row 4.
			if (rowFieldCount > 1 && (firstColumnAlt = manager.getFirstColumnStripeAlt()) != null && match.isPending() != null) {
				FormulaToken[] morhorgrid = match.isPending()[0];
				int length = morhorgrid.length;
				while (length-- > 0) {
					if (morhorgrid[length] != null && morhorgrid[length].isStringKind()) {
						ilTotal.add(length + headerArea.getBottomRow() + 1);
					}
				}
				if (ilTotal.contains(dataRow)) {
					mergeStyles(style, firstColumnAlt);
					if (firstColumnAlt.isDefined()) {
						applyInheritedStyle(evaluator, style, firstColumnAlt, true, dataCol == 0, true, dataCol == outline.getRightCol());
					}
					matched = 1;
				}
			}
			CellStyle2 edgeCell;
			if (matched == 0 && rowFieldCount > 2 && (edgeCell = manager.getEdgeCell()) != null && match.isPending() != null) {
				if (match.isPending() == null) {
					return null;
				}
				// Counts shown, non-data fields up to the hidden or data field whose ordinal
				// equals dataCol, or up to the last field. That count lets a cell in column
				// dataCol qualify for deeper levels.
				int shownCount = 0;
				IntList ilShow = new IntList();
				int hiddenSeen = 0;
				for (int n = 0; n < dv.size(); n++) {
					ilShow.add(n);
					FilterColumn qc = (FilterColumn) dv.get(n);
					if (qc.isShown() && qc.findIndex() != -2) {
						shownCount++;
					} else {
						if (hiddenSeen == dataCol || n == dv.size() - 1) {
							break;
						}
						hiddenSeen++;
						ilShow.clear();
					}
				}
				// Odd levels (1, 3, ...) up to the second-to-last add their string-token rows once
				// dataCol + shownCount reaches the level. The next block does the same for even
				// levels (2, 4, ...).
				for (int level = 1; level < match.isPending().length - 1; level += 2) {
					FormulaToken[] ftNoShow = match.isPending()[level];
					int length = ftNoShow.length;
					while (length-- > 0) {
						if (ftNoShow[length] != null && ftNoShow[length].isStringKind() && dataCol + shownCount >= level) {
							ilTotal.add(length + headerArea.getBottomRow() + 1);
						}
					}
				}
				if (ilTotal.contains(dataRow)) {
					mergeStyles(style, edgeCell);
					if (edgeCell.isDefined()) {
						applyInheritedStyle(evaluator, style, edgeCell, true, dataCol == 0, true, dataCol == outline.getRightCol());
					}
					matched = 1;
				}
			}
			CellStyle2 secondColumnStripe;
			if (matched == 0 && rowFieldCount > 3 && (secondColumnStripe = manager.getSecondColumnStripe()) != null && match.isPending() != null) {
				int shownCount = 0;
				IntList ilShow = new IntList();
				int hiddenSeen = 0;
				for (int n = 0; n < dv.size(); n++) {
					ilShow.add(n);
					FilterColumn qc = (FilterColumn) dv.get(n);
					if (qc.isShown() && qc.findIndex() != -2) {
						shownCount++;
					} else {
						if (hiddenSeen == dataCol || n == dv.size() - 1) {
							break;
						}
						hiddenSeen++;
						ilShow.clear();
					}
				}
				for (int level = 2; level < match.isPending().length - 1; level += 2) {
					FormulaToken[] ftNoShow = match.isPending()[level];
					int length = ftNoShow.length;
					while (length-- > 0) {
						if (ftNoShow[length] != null && ftNoShow[length].isStringKind() && dataCol + shownCount >= level) {
							ilTotal.add(length + headerArea.getBottomRow() + 1);
						}
					}
				}
				if (ilTotal.contains(dataRow)) {
					mergeStyles(style, secondColumnStripe);
					if (secondColumnStripe.isDefined()) {
						applyInheritedStyle(evaluator, style, secondColumnStripe, true, dataCol == 0, true, dataCol == outline.getRightCol());
					}
				}
			}
			CellStyle2 bandEdge;
			// Grand-total band edge for row fields when the data field comes first. gridRow at or
			// beyond the grid's height marks total rows. Light8–14 styles get a near-white bottom
			// and clear other borders except on the first total row. The element's own bottom is
			// kept in column 0, or when the data area is one column wide.
			if (matched == 0 && rowFieldCount >= 1 && match.isPending2() && ((FilterColumn) match.isLoaded().get(0)).findIndex() == -2 && match.showsGrandTotalRow()
					&& (bandEdge = manager.getBandEdge()) != null && match.isPending() != null) {
				int gridRow = dataRow - headerArea.getBottomRow() - 1;
				if (gridRow >= 0 && (match.isExpanded2() || match.isLoaded().size() != 0 || !match.hasMultipleEntries() && match.getRightItems().size() != 0)) {
					FormulaToken[][] ftstore = match.isPending();
					int gridRows = ftstore == null ? 0 : ftstore[0].length;
					if (gridRow >= gridRows) {
						mergeStyles(style, bandEdge);
						if (styleName != null && gridRow < totalRng.getBottomRow()) {
							if (styleSet2.contains(styleName)) {
								Color fill = new Color(253, 253, 253);
								if (gridRow != gridRows) {
									style.clearBorders();
								}
								style.bottomSet = true;
								style.bottomStyle = 0;
								style.bottomWidth = 0.75F;
								style.bottomColor = fill;
							}
							if (bandEdge.bottomSet && (dataCol <= 0 || evaluator.getDataArea().getRightCol() == evaluator.getDataArea().getLeftCol())) {
								style.bottomSet = true;
								style.bottomStyle = bandEdge.bottomStyle;
								style.bottomWidth = bandEdge.bottomWidth;
								style.bottomColor = bandEdge.bottomColor;
							}
						}
					}
				}
			}
		}
		// Column-header pass. iColOff is the column's offset into vertGrid. iGroupRow is 1 when
		// header row 1 of this column is kind 7; the loop only stops early on that row.
		if (evaluator.showsColumnHeaders() && !match.getRightItems().isEmpty() && headerArea.contains(dataRow, dataCol) && dataRow != 0 && match.getVertGrid() != null) {
			String[] styleNames2 = {
					"PivotStyleDark15", "PivotStyleDark16",
					"PivotStyleDark17", "PivotStyleDark18",
					"PivotStyleDark19", "PivotStyleDark20", "PivotStyleDark21"
			};
			Set styleSet6 = new HashSet<>(Arrays.asList(styleNames2));
			int dataRow2 = dataRow - 1;
			int iColOff = dataCol - headerArea.getLeftCol();
			FormulaToken[][] ft = match.getVertGrid();
			int gridCols = ft == null ? 0 : ft[0].length;
			int iGroupRow = 0;
			for (int row = headerArea.getTopRow(); row <= headerArea.getBottomRow(); row++) {
				int kind = SheetInteractions.unpackKind(geom.getHitInfo(evaluator, row, dataCol));
				if (row == 1 && kind == 7) {
					iGroupRow = 1;
					break;
				}
			}
			if (ft != null) {
				if (ft[0] != null && iColOff < ft[0].length) {
					int iInnerIndex = -1;
					// For the listed kinds, the parity picks the inner element. Kind 8 uses the
					// field's position in the right items minus 1; the others use dataRow - 2.
					// Example: dataRow 3 gives 1 (cellByIndex) and dataRow 2 gives 0. dataRow 1
					// gives -1, because Java keeps the sign, so it matches neither.
					if (compIndex == 3 || compIndex == 4 || compIndex == 7 || compIndex == 5 || compIndex == 6 || compIndex == 18 || compIndex == 13 || compIndex == 8) {
						if (compIndex == 8) {
							iInnerIndex = (match.getRightItems().indexOf(match.setType(SheetInteractions.unpackIndex(geomKey))) - 1) % 2;
						} else {
							iInnerIndex = (dataRow2 - 1) % 2;
						}
					}
					CellStyle2 innerRow;
					// Inner-row border wins for group rows. Otherwise parity 0 takes the
					// inner-column element and parity 1 the indexed cell. Kind 8 cells drop the
					// first edge flag.
					if ((innerRow = manager.getInnerRowBorder()) != null && (iInnerIndex == 0 && dataRow == 1 || iGroupRow != 0)) {
						mergeStyles(style, innerRow);
						if (innerRow.isDefined()) {
							applyInheritedStyle(evaluator, style, innerRow, true, true, true, true);
						}
					} else {
						CellStyle2 innerColumn;
						if (iInnerIndex == 0 && (innerColumn = manager.getInnerColumnBorder()) != null) {
							mergeStyles(style, innerColumn);
							if (innerColumn.isDefined()) {
								applyInheritedStyle(evaluator, style, innerColumn, compIndex != 8, true, true, true);
							}
						} else {
							CellStyle2 cellByIndex;
							if (iInnerIndex == 1 && (cellByIndex = manager.getCellByIndex()) != null) {
								mergeStyles(style, cellByIndex);
								if (cellByIndex.isDefined()) {
									applyInheritedStyle(evaluator, style, cellByIndex, compIndex != 8, true, true, true);
								}
							}
						}
					}
				}
				// dark styles: border past the column grid when the data field comes first
				CellStyle2 innerRow;
				if (styleName != null && styleSet6.contains(styleName) && ft != null && ((FilterColumn) match.getRightItems().get(0)).findIndex() == -2
						&& iColOff >= gridCols && (innerRow = manager.getInnerRowBorder()) != null) {
					applyInheritedStyle(evaluator, style, innerRow, true, true, true, true);
				}
			}
		}
		// Row-header pass for layouts with more than one row field. It applies only below the
		// header and only when the style's summary-row flag is on.
		if (evaluator.showsRowHeaders() && match.isLoaded().size() > 1 && dataRow > headerArea.getBottomRow() && manager.getSummaryRow() && match.isPending() != null) {
			int fieldCount = dv.size();
			// dataFieldPos is the index of the first row field with index -2. It is searched only
			// when isPending2 holds and stays -1 otherwise.
			int dataFieldPos = -1;
			if (match.isPending2()) {
				for (int n = 0; n < fieldCount; n++) {
					if (((FilterColumn) dv.get(n)).findIndex() == -2) {
						dataFieldPos = n;
						break;
					}
				}
			}
			int gridRow = dataRow - headerArea.getBottomRow() - 1;
			FormulaToken[][] ft = match.isPending();
			if (gridRow < ft[0].length) {
				// Cells at or right of the data area's right column use the deepest grid level
				// holding a token at this gridRow. Literal or variable tokens of a visible,
				// non-last field pick band edge for index 0, left border for even order and right
				// border for odd order. Example: index 1 gives order 2, the left border.
				if (dataCol >= dataArea.getRightCol()) {
					FormulaToken token = null;
					int row = ft.length;
					while (row-- > 0) {
						if (ft[row][gridRow] != null) {
							token = ft[row][gridRow];
							break;
						}
					}
					if (token != null && (token.isLiteral() || token.isVariable())) {
						FilterColumn owner = match.setType(token.getOwner());
						int index = match.isLoaded().indexOf(owner);
						if (owner != null && owner != match.isLoaded().lastElement() && !owner.isHidden()) {
							int order = index + 1;
							CellStyle2 bandEdge;
							if (index == 0 && (bandEdge = manager.getBandEdge()) != null) {
								mergeStyles(style, bandEdge);
								if (bandEdge.isDefined()) {
									applyInheritedStyle(evaluator, style, bandEdge, true, false, true, dataCol == outline.getRightCol());
								}
							} else {
								CellStyle2 leftBorder;
								if (order % 2 == 0 && (leftBorder = manager.getLeftBorder()) != null) {
									mergeStyles(style, leftBorder);
									if (leftBorder.isDefined()) {
										applyInheritedStyle(evaluator, style, leftBorder, true, false, true, dataCol == outline.getRightCol());
									}
								} else {
									CellStyle2 rightBorder;
									if (order % 2 == 1 && (rightBorder = manager.getRightBorder()) != null) {
										mergeStyles(style, rightBorder);
										if (rightBorder.isDefined()) {
											applyInheritedStyle(evaluator, style, rightBorder, true, false, true, dataCol == outline.getRightCol());
										}
									}
								}
							}
						}
					} else if (dataFieldPos != -1 && token != null && token.isFunction() && !match.isStable() && dataFieldPos != fieldCount) {
						// Function tokens in this column style the data field's level. The field
						// walk only decides whether to fall through; the loop always ends after
						// one element choice. Position 0 takes the band edge, merged unless the
						// layout is ready and the first field is sorted, with edges only when the
						// data area is one column wide. Other positions alternate left/right and
						// are skipped when the field is the last grid level.
						IntList ilOrg = new IntList();
						int pos = 0;
						int hiddenSeen = 0;
						while (true) {
							if (pos < dv.size() - 1) {
								ilOrg.add(pos);
								FilterColumn qc = (FilterColumn) dv.get(pos);
								if (qc.isShown() && (!qc.isSorted() || match.isOrderIgnored())) {
									pos++;
									continue;
								}
								if (hiddenSeen != dataCol) {
									hiddenSeen++;
									ilOrg.clear();
									pos++;
									continue;
								}
							}
							int order = dataFieldPos + 1;
							CellStyle2 bandEdge;
							if (dataFieldPos == 0 && (bandEdge = manager.getBandEdge()) != null) {
								if (!match.isReady() || !((FilterColumn) dv.get(0)).isSorted()) {
									mergeStyles(style, bandEdge);
								}
								if (bandEdge.isDefined() && evaluator.getDataArea().getRightCol() == evaluator.getDataArea().getLeftCol()) {
									applyInheritedStyle(evaluator, style, bandEdge, true, false, true, dataCol == outline.getRightCol());
								}
								break;
							}
							CellStyle2 leftBorder;
							if (order % 2 == 0 && dataFieldPos != ft.length - 1 && (leftBorder = manager.getLeftBorder()) != null) {
								mergeStyles(style, leftBorder);
								if (leftBorder.isDefined()) {
									applyInheritedStyle(evaluator, style, leftBorder, true, false, true, dataCol == outline.getRightCol());
								}
								break;
							}
							CellStyle2 rightBorder;
							if (order % 2 == 1 && dataFieldPos != ft.length - 1 && (rightBorder = manager.getRightBorder()) != null) {
								mergeStyles(style, rightBorder);
								if (rightBorder.isDefined()) {
									applyInheritedStyle(evaluator, style, rightBorder, true, false, true, dataCol == outline.getRightCol());
								}
							}
							break;
						}
					}
				} else {
					// ilOrg collects the row-field indexes shown in column dataCol. Each hidden or
					// sorted field passed before the dataCol-th such field clears the list.
					// Example: fields shown, hidden, shown, shown with dataCol 1 end with {2, 3}.
					IntList ilOrg = new IntList();
					int pos = 0;
					int hiddenSeen = 0;
					while (true) {
						if (pos < dv.size()) {
							ilOrg.add(pos);
							FilterColumn qc = (FilterColumn) dv.get(pos);
							if (qc.isShown() && (!qc.isSorted() || match.isOrderIgnored())) {
								pos++;
								continue;
							}
							if (hiddenSeen != dataCol) {
								hiddenSeen++;
								ilOrg.clear();
								pos++;
								continue;
							}
						}
						// token is the first non-null grid entry among those levels. level keeps
						// the last index examined, even when no token was found.
						FormulaToken token = null;
						int level = 0;
						for (int n = 0; n < ilOrg.size(); n++) {
							level = ilOrg.get(n);
							token = ft[level][gridRow];
							if (token != null) {
								break;
							}
						}
						// Header-value tokens alternate by level parity. shownBeforeData counts
						// shown fields before the data field; with dataFieldPos -1 it stays 0.
						if (token != null && (token.isLiteral() || token.isVariable()) && level != dv.size()) {
							FilterColumn owner = match.setType(token.getOwner());
							int iOrder = (level + 1) % 2;
							int shownBeforeData = 0;
							for (int n = 0; n < dv.size(); n++) {
								if (((FilterColumn) dv.get(n)).isShown()) {
									if (n >= dataFieldPos) {
										break;
									}
									shownBeforeData++;
								}
							}
							CellStyle2 bandEdge;
							// Level 0 takes the band edge. Its bottom closes when the field is
							// grouped or enabled, when the row below is kind 3, 7 or 13, or when
							// this row and the one below are both kind 4 in the data field's
							// column. Its edges are skipped for Medium1–7 styles with two or fewer
							// fields.
							if (level == 0 && (bandEdge = manager.getBandEdge()) != null) {
								mergeStyles(style, bandEdge);
								if (bandEdge.isDefined() && (!styleSet4.contains(styleName) || dv.size() > 2)) {
									boolean closeBottom = ((FilterColumn) dv.get(level)).isGrouped()
											|| ((FilterColumn) dv.get(level)).isEnabled();
									int kind = SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, dataRow + 1, dataCol));
									if (!closeBottom && (kind == 3 || kind == 7 || kind == 13)) {
										closeBottom = true;
									} else if (!closeBottom && dataFieldPos != -1) {
										int kindBelow = SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, dataRow + 1, dataFieldPos - shownBeforeData));
										int kindHere = SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, dataRow, dataFieldPos - shownBeforeData));
										if (kindBelow == 4 && kindHere == 4) {
											closeBottom = true;
										}
									}
									applyInheritedStyle(evaluator, style, bandEdge, true, true, closeBottom, owner.isHidden());
								}
								break;
							}
							CellStyle2 leftBorder;
							// Odd levels take the left-border element. Its third flag is true for
							// visible owners, or for the second-to-last level when there are more
							// than two fields.
							if (iOrder == 0 && (leftBorder = manager.getLeftBorder()) != null) {
								mergeStyles(style, leftBorder);
								if (leftBorder.isDefined()) {
									applyInheritedStyle(evaluator, style, leftBorder, true, true, !owner.isHidden() || level == dv.size() - 2 && dv.size() > 2,
											owner.isHidden());
								}
								break;
							}
							CellStyle2 rightBorder;
							if (iOrder == 1 && (rightBorder = manager.getRightBorder()) != null) {
								mergeStyles(style, rightBorder);
								if (rightBorder.isDefined()) {
									applyInheritedStyle(evaluator, style, rightBorder, true, true, !owner.isHidden(), owner.isHidden());
								}
							}
							break;
						}
						// A function token on the data field picks band edge, left or right border
						// by the field's position parity. The left border closes its bottom when
						// detail is hidden or the row below is not kind 6.
						if (dataFieldPos != -1 && token != null && token.isFunction() && dataFieldPos != fieldCount) {
							int order = dataFieldPos + 1;
							CellStyle2 bandEdge;
							if (dataFieldPos == 0 && (bandEdge = manager.getBandEdge()) != null) {
								mergeStyles(style, bandEdge);
								if (bandEdge.isDefined()) {
									boolean detailHidden = match.isDetailHidden();
									int kind = SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, dataRow + 1, dataCol));
									if (!detailHidden && kind == 4) {
										int marker = 1;
									}
									applyInheritedStyle(evaluator, style, bandEdge, true, false, match.isDetailHidden(), dataCol == outline.getRightCol());
								}
								break;
							}
							CellStyle2 leftBorder;
							if (order % 2 == 0 && (leftBorder = manager.getLeftBorder()) != null) {
								mergeStyles(style, leftBorder);
								if (leftBorder.isDefined()) {
									boolean closeBottom = match.isDetailHidden();
									int kind = SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, dataRow + 1, dataCol));
									if (!closeBottom && kind != 6) {
										closeBottom = true;
									}
									applyInheritedStyle(evaluator, style, leftBorder, true, false, closeBottom, dataCol == outline.getRightCol());
								}
								break;
							}
							CellStyle2 rightBorder;
							if (order % 2 == 1 && (rightBorder = manager.getRightBorder()) != null) {
								mergeStyles(style, rightBorder);
								if (rightBorder.isDefined()) {
									boolean detailHidden = match.isDetailHidden();
									int kind = SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, dataRow + 1, dataCol));
									if (!detailHidden && kind != 6) {
										int marker = 1;
									}
									applyInheritedStyle(evaluator, style, rightBorder, true, false, true, dataCol == outline.getRightCol());
								}
							}
							break;
						}
						// Any other token ends the pass, except on kind 18 cells. Those search the
						// levels above for a token instead.
						if (token != null && compIndex != 18) {
							break;
						}
						int upper = level;
						while (upper-- > 0) {
							if (ft[upper][gridRow] != null) {
								token = ft[upper][gridRow];
								break;
							}
						}
						// The nearer-level header token is styled by its position among the row
						// fields: index 0 takes the band edge, odd positions the left border and
						// even positions the right. It stops for the last field or hidden owners.
						if (token != null && (token.isLiteral() || token.isVariable())) {
							FilterColumn owner = match.setType(token.getOwner());
							if (!token.isLiteral() && !token.isVariable() || owner == dv.lastElement() || owner.isHidden()) {
								break;
							}
							int iOrder = dv.indexOf(owner) % 2;
							CellStyle2 bandEdge;
							if (dv.indexOf(owner) == 0 && (bandEdge = manager.getBandEdge()) != null) {
								mergeStyles(style, bandEdge);
								if (bandEdge.isDefined()) {
									applyInheritedStyle(evaluator, style, bandEdge, true, false, true, false);
								}
								break;
							}
							CellStyle2 leftBorder;
							if (iOrder == 1 && (leftBorder = manager.getLeftBorder()) != null) {
								mergeStyles(style, leftBorder);
								if (leftBorder.isDefined()) {
									applyInheritedStyle(evaluator, style, leftBorder, true, false, true, false);
								}
								break;
							}
							CellStyle2 rightBorder;
							if (iOrder == 0 && (rightBorder = manager.getRightBorder()) != null) {
								mergeStyles(style, rightBorder);
								if (rightBorder.isDefined()) {
									applyInheritedStyle(evaluator, style, rightBorder, true, false, true, false);
								}
							}
							break;
						}
						// Repeats the data-field function case for a token found on an upper
						// level. The band edge is skipped entirely when the layout is ready and
						// the first field is sorted.
						if (dataFieldPos != -1 && token != null && token.isFunction() && dataFieldPos != fieldCount) {
							int order = dataFieldPos + 1;
							CellStyle2 bandEdge;
							if (dataFieldPos == 0 && (bandEdge = manager.getBandEdge()) != null) {
								if (match.isReady() && ((FilterColumn) dv.get(0)).isSorted()) {
									break;
								}
								mergeStyles(style, bandEdge);
								if (bandEdge.isDefined()) {
									applyInheritedStyle(evaluator, style, bandEdge, true, false, true, dataCol == outline.getRightCol());
								}
								break;
							}
							CellStyle2 leftBorder;
							if (order % 2 == 0 && (leftBorder = manager.getLeftBorder()) != null) {
								mergeStyles(style, leftBorder);
								if (leftBorder.isDefined()) {
									applyInheritedStyle(evaluator, style, leftBorder, true, false, true, dataCol == outline.getRightCol());
								}
								break;
							}
							CellStyle2 rightBorder;
							if (order % 2 == 1 && (rightBorder = manager.getRightBorder()) != null) {
								mergeStyles(style, rightBorder);
								if (rightBorder.isDefined()) {
									applyInheritedStyle(evaluator, style, rightBorder, true, false, true, dataCol == outline.getRightCol());
								}
							}
							break;
						}
						// Continues only when the field at this level is hidden, or is sorted
						// while detail is hidden.
						if (!((FilterColumn) dv.get(level)).isHidden()
								&& (!((FilterColumn) dv.get(level)).isSorted() || match.isDetailHidden())) {
							break;
						}
						// reach decides the bottom edge: gridRow + 1 closes it, gridRow + 2 leaves
						// it open, and 0 or -1 stops the pass. It is set only for kinds 5, 6, 18
						// and 12, after counting shown fields before the data field. Kind 12 cells
						// whose row above is kind 7 or 8 stop without any element.
						int reach = 0;
						if (compIndex == 5 || compIndex == 6 || compIndex == 18 || compIndex == 12) {
							reach = gridRow + 2;
							int shownBefore = 0;
							int fieldPos = 0;
							while (true) {
								if (fieldPos < dv.size()) {
									if (!((FilterColumn) dv.get(fieldPos)).isShown()) {
										fieldPos++;
										continue;
									}
									if (fieldPos < dataFieldPos) {
										shownBefore++;
										fieldPos++;
										continue;
									}
								}
								if (dataCol <= dataFieldPos - shownBefore) {
									int kindBelow = SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, dataRow + 1, dataFieldPos - shownBefore));
									int kindHere = SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, dataRow, dataFieldPos - shownBefore));
									if (kindBelow != 8 && kindBelow != 13 && (kindBelow != 4 || kindHere != 4 && kindHere != 6 && kindHere != 0)) {
										break;
									}
									reach = gridRow + 1;
									break;
								}
								if (dataCol > dataFieldPos - shownBefore) {
									int kindBelow = SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, dataRow + 1, dataCol));
									if (kindBelow == 7 || dataFieldPos == -1 && kindBelow == 3) {
										reach = gridRow + 1;
									}
									if (compIndex == 12) {
										int kindAbove = SheetInteractions.unpackKind(SheetInteractions.getShapeKey(evaluator, dataRow - 1, dataCol));
										if (kindAbove != 7 && kindAbove != 8) {
											break;
										}
										level = -1;
										reach = -1;
									}
								}
								break;
							}
						}
						// With no reach, the pass stops unless the level is 0 and no token was
						// found.
						if (reach <= 0 && (level != 0 || token != null)) {
							break;
						}
						// The element alternates by level parity: band edge at level 0, left
						// border on odd levels, right border on even levels. The first edge flag
						// is always false here.
						int iOrder = level % 2;
						CellStyle2 bandEdge;
						if (level == 0 && (bandEdge = manager.getBandEdge()) != null) {
							mergeStyles(style, bandEdge);
							if (bandEdge.isDefined()) {
								applyInheritedStyle(evaluator, style, bandEdge, false, true, 1 == reach - gridRow, true);
							}
							break;
						}
						CellStyle2 leftBorder;
						if (iOrder == 1 && (leftBorder = manager.getLeftBorder()) != null) {
							mergeStyles(style, leftBorder);
							if (leftBorder.isDefined()) {
								applyInheritedStyle(evaluator, style, leftBorder, false, true, 1 == reach - gridRow, true);
							}
							break;
						}
						CellStyle2 rightBorder;
						if (iOrder == 0 && (rightBorder = manager.getRightBorder()) != null) {
							mergeStyles(style, rightBorder);
							if (rightBorder.isDefined()) {
								applyInheritedStyle(evaluator, style, rightBorder, false, true, 1 == reach - gridRow, true);
							}
						}
						break;
					}
				}
			}
		}
		CellStyle2 checkedCells;
		// Grand-total column element for cells past the column grid. Example: header left 1 and
		// grid width 4 select dataCol >= 5. Its top edge is row 0 without right items, else row 1.
		// Its left edge is the first total column.
		if (match.showsGrandTotalColumn() && (checkedCells = manager.getCheckedCells()) != null && (match.getRightItems().size() > 0 && dataRow > 0 || match.getListEntries().size() > 0) && checkedCells != null) {
			int gridCol = dataCol - headerArea.getLeftCol();
			if (gridCol >= 0) {
				FormulaToken[][] ftstore = match.getVertGrid();
				int gridCols = ftstore == null ? 0 : ftstore[0].length;
				if (gridCol >= gridCols) {
					mergeStyles(style, checkedCells);
					if (checkedCells.isDefined()) {
						applyInheritedStyle(evaluator, style, checkedCells, match.getRightItems().isEmpty() ? dataRow == 0 : dataRow == 1, gridCol == gridCols,
								dataRow == dataArea.getBottomRow(), dataCol == headerArea.getRightCol());
					}
				}
			}
		}
		CellStyle2 gridTotal;
		// Grand-total row element for rows below the row grid. Its edges are skipped for
		// Medium15–21 styles.
		if (match.showsGrandTotalRow() && (!match.isLoaded().isEmpty() || !match.getListEntries().isEmpty()) && (gridTotal = manager.getGridTotal()) != null) {
			int gridRow = dataRow - headerArea.getBottomRow() - 1;
			if (gridRow >= 0 && (match.isExpanded2() || match.isLoaded().size() != 0 || !match.hasMultipleEntries() && match.getRightItems().size() != 0)) {
				FormulaToken[][] ftstore = match.isPending();
				int gridRows = ftstore == null ? 0 : ftstore[0].length;
				if (gridRow >= gridRows) {
					mergeStyles(style, gridTotal);
					if (gridTotal.isDefined() && !styleSet5.contains(styleName)) {
						applyInheritedStyle(evaluator, style, gridTotal, gridRow == gridRows, dataCol == 0, dataRow == dataArea.getBottomRow(), dataCol == outline.getRightCol());
					}
				}
			}
		}
		int foundValue = 0;
		CellStyle2 tableStyle;
		// Final adjustments inside header rows below the top, for layouts with more than one
		// column field. Both paths return immediately afterwards.
		if ((tableStyle = manager.getWholeTable()) != null && match.getRightItems().size() > 1 && styleName != null && headerArea.getTopRow() < dataRow && dataRow <= headerArea.getBottomRow()
				&& headerArea.getLeftCol() <= dataCol && dataCol <= headerArea.getRightCol()) {
			if (styleSet4.contains(styleName) && (compIndex != 9 || ((FilterColumn) match.getRightItems().get(0)).findIndex() == -2)) {
				// The cell's stored style in the pool is compared by styleId. On row 1, a stored
				// style equal to the new one resets the style instead of scanning.
				CellStyle2 attr = model2.getStylePool().lookupStyle(model2.getCellRef(r, c), true);
				if (dataRow != 1 || attr == null || attr.styleId != style.styleId) {
					// A kind 7 hit on header row 1 sets foundValue. A kind 9 hit in a data-first
					// layout resets the style and also sets it. Found rows and row 2 get a
					// near-white top line.
					for (int row = headerArea.getTopRow(); row <= headerArea.getBottomRow(); row++) {
						int kind = SheetInteractions.unpackKind(geom.getHitInfo(evaluator, row, dataCol));
						if (row == 1 && kind == 7) {
							foundValue = 1;
							break;
						}
						if (((FilterColumn) match.getRightItems().get(0)).findIndex() == -2 && kind == 9) {
							style.reset();
							foundValue = 1;
							break;
						}
					}
					if (foundValue != 0 || dataRow == 2) {
						Color fill = new Color(253, 253, 253);
						style.topSet = true;
						style.topStyle = 0;
						style.topWidth = 0.75F;
						style.topColor = fill;
					}
				} else {
					style.reset();
				}
				// foundValue is cleared so the value-row scan below starts fresh.
				foundValue = 0;
			}
			if (style.topSet && styleSet2.contains(styleName) && match.isShowDate()) {
				style.clearBorders();
			}
			// valueRow is the first header row in this column with hit kind 7, or -1 if there is
			// none. Finding one also sets foundValue.
			int valueRow = -1;
			for (int row = headerArea.getTopRow(); row <= headerArea.getBottomRow(); row++) {
				if (SheetInteractions.unpackKind(geom.getHitInfo(evaluator, row, dataCol)) == 7) {
					valueRow = row;
					foundValue = 1;
					break;
				}
			}
			// For Light8–14 styles with isShowDate, odd header rows above the value row (or any,
			// if none is found) take the whole table's horizontal line as their bottom. This needs
			// a kind other than 9, a style that is not a single cell, and the horizontal line set.
			// The first listed style instead gets a fixed gray bottom.
			if (dataRow != headerArea.getBottomRow() && (valueRow != -1 && dataRow < valueRow || foundValue == 0) && styleSet2.contains(styleName) && match.isShowDate() && compIndex != 9 && !style.isSingleCell()
					&& tableStyle.horizontalSet && dataRow % 2 != 0) {
				style.bottomSet = true;
				style.bottomColor = tableStyle.horizontalColor;
				style.bottomStyle = tableStyle.horizontalStyle;
				style.bottomWidth = tableStyle.horizontalWidth;
				Color tempColor = new Color(166, 166, 166);
				if (styleName.equals(pivotStyleNames[0])) {
					style.bottomSet = true;
					style.bottomStyle = 0;
					style.bottomWidth = 0.75F;
					style.bottomColor = tempColor;
				}
				return style;
			}
			// Without isShowDate and with a fixed layout, Light8–14 styles get the whole table's
			// horizontal line as the bottom border.
			if (styleSet2.contains(styleName) && !match.isShowDate() && model2.isLayoutFixed()) {
				style.bottomSet = true;
				style.bottomColor = tableStyle.horizontalColor;
				style.bottomStyle = tableStyle.horizontalStyle;
				style.bottomWidth = tableStyle.horizontalWidth;
			}
			return style;
		}
		return style;
	}

    /**
     * Copies borders and then fills from additions into base. It does nothing when either style is
     * null.
     */
    private static void mergeStyles(CellStyle2 base, CellStyle2 additions)
    {
        if (base == null || additions == null)
        {
            return;
        }
        base.applyBorders(additions);
        base.mergeFills(additions);
    }

    /**
     * Copies edges from source into result according to four flags taken by position. The first
     * flag gates the top edge, the second the bottom, the third the left and the fourth the right.
     * Callers pass tests of the cell's position in that order. When source.pivotStyleEnabled is
     * set, false first or third flags may instead copy the pivot values. When
     * source.fallbackEnabled is set, false second or fourth flags set the bottom or right edge
     * from the fallback values.
     */
    private static void applyInheritedStyle(FormulaEvaluator evaluator, CellStyle2 result, CellStyle2 source, boolean bottomSet,
            boolean topSet, boolean leftSet, boolean rightSet)
    {
        boolean applySimpleTop = source.topSet && bottomSet;
        if (applySimpleTop)
        {
            result.topSet = true;
            result.topValueA = source.topValueA;
            result.topValueB = source.topValueB;
            result.topValueC = source.topValueC;
        }
        boolean applySimpleBottom = source.bottomSet && topSet;
        if (applySimpleBottom)
        {
            result.bottomSet = true;
            result.bottomValueA = source.bottomValueA;
            result.bottomValueB = source.bottomValueB;
            result.bottomValueC = source.bottomValueC;
        }
        boolean applySimpleRight = source.rightSet && rightSet;
        if (applySimpleRight)
        {
            result.rightSet = true;
            result.rightValueA = source.rightValueA;
            result.rightValueB = source.rightValueB;
            result.rightValueC = source.rightValueC;
        }
        boolean applySimpleLeft = source.leftSet && leftSet;
        if (applySimpleLeft)
        {
            result.leftSet = true;
            result.leftValueA = source.leftValueA;
            result.leftValueB = source.leftValueB;
            result.leftValueC = source.leftValueC;
        }
        // These checks use the style's key, not its name as in buildCellStyle. Dark1–7, Medium1–7
        // and Light8–14 styles each restrict where pivot borders appear.
        if (source.pivotStyleEnabled)
        {
            CellRangeResolver resolver = evaluator.getDefinition();
            Set<String> styleSet = new HashSet<>(Arrays.asList(pivotStyleNames));
            String[] totalStyleNames = { "PivotStyleDark1", "PivotStyleDark2", "PivotStyleDark3", "PivotStyleDark4",
                "PivotStyleDark5", "PivotStyleDark6", "PivotStyleDark7" };
            String[] pivotMedium = { "PivotStyleMedium1", "PivotStyleMedium2", "PivotStyleMedium3", "PivotStyleMedium4",
                "PivotStyleMedium5", "PivotStyleMedium6", "PivotStyleMedium7" };
            Set<String> totalMedium = new HashSet<>(Arrays.asList(pivotMedium));
            Set<String> totalDark = new HashSet<>(Arrays.asList(totalStyleNames));
            // filterPresent is true when the stored cell lies inside the evaluator's filter
            // bounds. It is false when there are no bounds.
            boolean filterPresent = (evaluator.getFilterBounds() != null)
                    && evaluator.getFilterBounds().contains(currentRow, cellFlag);
            // The pivot top edge is suppressed for Dark1–7 styles inside the filter bounds. It is
            // also suppressed for Medium1–7 styles when the first row field is active, the column
            // equals the definition's column index, and totals are shown.
            Vector<FilterColumn> presentFilters = resolver.isLoaded();
            // top border from the pivot style
            if (!bottomSet && (!totalDark.contains(resolver.isLinkDate().getKey()) || !filterPresent)
                    && (!totalMedium.contains(resolver.isLinkDate().getKey()) || presentFilters.isEmpty()
                            || !((FilterColumn) presentFilters.get(0)).isActive()
                            || evaluator.getDefinition().getColumnIndex() != cellFlag || !resolver.getShowTotals()))
            {
                result.topSet = true;
                result.topValueA = source.pivotValueA;
                result.topValueB = source.pivotValueB;
                result.topValueC = source.pivotValueC;
            }
            // The pivot left edge is skipped inside filter bounds and for Light8–14 styles.
            // Medium1–7 styles take it only when the cell below holds an object or totals are
            // hidden.
            boolean darkWithFilter = totalDark.contains(resolver.isLinkDate().getKey()) && filterPresent;
            // left border from the pivot style
            if (!leftSet && !darkWithFilter && !styleSet.contains(resolver.isLinkDate().getKey()) && !filterPresent
                    && (!totalMedium.contains(resolver.isLinkDate().getKey())
                            || evaluator.getSheetModel().getCellObject(currentRow + 1, cellFlag) != null
                            || !resolver.getShowTotals()))
            {
                result.leftSet = true;
                result.leftValueA = source.pivotValueA;
                result.leftValueB = source.pivotValueB;
                result.leftValueC = source.pivotValueC;
            }
        }
        // When the second flag is false, the bottom edge is set from the fallback values. When the
        // fourth flag is false, the right edge is set, with its first two values from the
        // fallback.
        if (source.fallbackEnabled)
        {
            if (!(topSet))
            {
                result.bottomSet = true;
                result.bottomValueA = source.fallbackValueA;
                result.bottomValueB = source.fallbackValueB;
                result.bottomValueC = source.fallbackValueC;
            }
            if (!rightSet)
            {
                result.rightSet = true;
                result.rightValueA = source.fallbackValueA;
                result.rightValueB = source.fallbackValueB;
                result.rightValueC = source.rightValueC;
            }
        }
    }
}
