package app.sheet.subtotal;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.MainFrame;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.spreadsheet.CellOperations;
import emo.system.MessageBox;

import app.core.text.TextValue;
import app.format2.CellStyle2;
import app.range.model.FormatUndoCommand;
import app.range.model.RangeEditHandler;
import app.sheet.view.SheetView;
import app.sheet.edit2.DoorStateCache;
import app.sheet.edit2.RangeHelper;
import app.sheet.cells.FillTaskBase;
import app.names.DefinedName;
import app.filter.dialog.ConditionState;
import app.filter.view.RangeLayout;
import app.pivot.SheetInteractions;
import sheet.edit.CompoundEdit;
import java.util.Vector;

public class AutoFilter extends DefinedName implements CellOperations {
	SheetModel2 sheet;
	private CellRange selection;
	boolean anchorLeft = true;
	boolean anchorTop;
	boolean keepFormat;
	private String[] cellNames;
	ActionTarget editor = null;
	private int[] colStyles;
	private int[] cachedIndexes;
	private CellData[] filterItems;
	private int[] borderIds;
	private int[] borderRefs;
	private String[] notes;
	private RangeLayout styleCache;
	boolean autoFit2 = true;

	// Resizes the per-column arrays after the rows fromRow..toRow changed and
	// gives the affected entries unique names based on the neighbouring one.
	public void fillSeries(CompoundEdit undo, int fromRow, int toRow, int direction) {
		Vector<Object> values = new Vector<Object>();
		Vector<Object> batch = new Vector<Object>();
		int startRow = this.selection.getFirstRow();
		int startCol = this.selection.getLeft();
		int endRow = this.selection.getLastRow();
		int total = endRow - startRow + 1;
		int filled = toRow - fromRow + 1;
		values.setSize(total);
		// The undo edit records the arrays before any of them is replaced, so all four swaps must
		// be added ahead of the resize.
		if (undo != null) {
			undo.add(new SettingSwapAction(this, this.cellNames, 8));
			undo.add(new SettingSwapAction(this, this.colStyles, 13));
			undo.add(new SettingSwapAction(this, this.borderRefs, 14));
			undo.add(new SettingSwapAction(this, this.notes, 17));
		}
		if (this.cellNames != null && this.cellNames.length != total) {
			String[] tempNames = new String[total];
			int[] tempBorders = new int[total];
			String[] tempNotes = new String[total];
			if (this.borderRefs != null) {
				for (int i = this.borderRefs.length - 1; i >= 0; i--) {
					if (i < total) {
						tempBorders[i] = this.borderRefs[i];
					}
				}
			}
			if (this.notes != null) {
				for (int i = this.notes.length - 1; i >= 0; i--) {
					if (i < total) {
						tempNotes[i] = this.notes[i];
					}
				}
			}
			CellData[] tempItems = null;
			if (this.filterItems != null) {
				// The old items are only carried over when an undo edit is given. Without one, the
				// items start empty at the new length.
				if (undo != null && total != this.filterItems.length) {
					undo.add(new SettingSwapAction(this, this.filterItems, 20));
					tempItems = new CellData[total];
					int bound = Math.min(total, this.filterItems.length);
					for (int i = 0; i < bound; i++) {
						tempItems[i] = this.filterItems[i];
					}
				}
				else {
					tempItems = new CellData[total];
				}
			}
			int[] tempStyles = new int[total];
			int i = startRow;
			while (i < fromRow) {
				if (i - startRow < total && i - startRow < this.cellNames.length) {
					tempNames[i - startRow] = this.cellNames[i - startRow];
					if (this.colStyles != null) {
						tempStyles[i - startRow] = this.colStyles[i - startRow];
					}
					if (this.borderRefs != null && i - startRow < this.borderRefs.length) {
						tempBorders[i - startRow] = this.borderRefs[i - startRow];
					}
					if (this.notes != null && i - startRow < this.notes.length) {
						tempNotes[i - startRow] = this.notes[i - startRow];
					}
				}
				if (this.filterItems != null && i - startRow < total && i - startRow < this.filterItems.length) {
					tempItems[i - startRow] = this.filterItems[i - startRow];
				}
				++i;
			}
			// Shrinking: entries after toRow move back by the number of removed rows.
			if (total <= this.cellNames.length) {
				i = toRow + 1;
				// The loop runs past endRow by filled rows, because endRow already reflects the
				// smaller selection and the old entries sit filled positions further down.
				while (i <= endRow + filled) {
					if (i - startRow < this.cellNames.length && i - startRow - filled >= 0) {
						// Example: with startRow 0 and filled 2, the old entry at index 5 lands at
						// index 3.
						tempNames[i - startRow - filled] = this.cellNames[i - startRow];
						if (this.colStyles != null) {
							tempStyles[i - startRow - filled] = this.colStyles[i - startRow];
						}
						if (this.borderRefs != null && i - startRow < this.borderRefs.length) {
							tempBorders[i - startRow - filled] = this.borderRefs[i - startRow];
						}
						if (this.notes != null && i - startRow < this.notes.length) {
							tempNotes[i - startRow - filled] = this.notes[i - startRow];
						}
					}
					if (this.filterItems != null && i - startRow < this.filterItems.length && i - startRow - filled >= 0) {
						tempItems[i - startRow - filled] = this.filterItems[i - startRow];
					}
					++i;
				}
				this.cellNames = tempNames;
				if (this.colStyles != null) {
					this.colStyles = tempStyles;
				}
				if (this.borderRefs != null) {
					this.borderRefs = tempBorders;
				}
				if (this.borderRefs != null) {
					this.notes = tempNotes;
				}
				if (this.filterItems != null) {
					this.filterItems = tempItems;
				}
				if (this.filterItems != null) {
					// The cached indexes are rebuilt from the moved items, so a null item maps to
					// -1 and a present item maps to its getIndex().
					this.cachedIndexes = new int[this.filterItems.length];
					this.cachedIndexes = this.fillInts(this.cachedIndexes, -1);
					for (int k = 0; k < this.filterItems.length; k++) {
						this.cachedIndexes[k] = this.filterItems[k] == null ? -1 : this.filterItems[k]
								.getIndex();
					}
				}
				// Shrinking ends here, so the tail below for growing never runs when the arrays
				// got shorter or kept their length.
				return;
			}
			// Growing: entries after toRow move forward by filled, reading from i - startRow -
			// filled in the old arrays.
			for (i = toRow + 1; i <= endRow; ++i) {
				tempNames[i - startRow] = this.cellNames[i - startRow - filled];
				if (this.colStyles != null) {
					tempStyles[i - startRow] = this.colStyles[i - startRow - filled];
				}
				if (this.borderRefs != null && i - startRow - filled < this.borderRefs.length) {
					tempBorders[i - startRow] = this.borderRefs[i - startRow - filled];
				}
				if (this.notes != null && i - startRow - filled < this.notes.length) {
					tempNotes[i - startRow] = this.notes[i - startRow - filled];
				}
				if (this.filterItems == null || i - startRow - filled >= this.filterItems.length) {
					continue;
				}
				tempItems[i - startRow] = this.filterItems[i - startRow - filled];
			}
			// New trailing slots take the style in borderIds[2] when it is positive. Otherwise
			// they keep the 0 from the fresh int array.
			if (this.borderIds != null && this.borderIds[2] > 0) {
				for (int k = this.cellNames.length; k < total; k++) {
					tempStyles[k] = this.borderIds[2];
				}
			}
			this.cellNames = tempNames;
			if (this.colStyles != null) {
				this.colStyles = tempStyles;
			}
			if (this.borderRefs != null) {
				this.borderRefs = tempBorders;
			}
			if (this.notes != null) {
				this.notes = tempNotes;
			}
			if (this.filterItems != null) {
				this.filterItems = tempItems;
			}
			if (this.filterItems != null) {
				this.cachedIndexes = new int[this.filterItems.length];
				this.cachedIndexes = this.fillInts(this.cachedIndexes, -1);
				for (int k = 0; k < this.filterItems.length; k++) {
					this.cachedIndexes[k] = this.filterItems[k] == null ? -1 : this.filterItems[k]
							.getIndex();
				}
			}
		}
		// When cellNames was null, none of the resizing above ran, so every array is created here
		// at the current selection size.
		if (this.cellNames == null) {
			this.cellNames = new String[total];
		}
		if (this.colStyles == null || this.colStyles.length != total) {
			this.colStyles = new int[total];
			// Styles start at -1 rather than 0, and the same holds for cachedIndexes below.
			this.colStyles = this.fillInts(this.colStyles, -1);
		}
		if (this.filterItems == null || this.filterItems.length != total) {
			this.filterItems = new CellData[total];
		}
		if (this.cachedIndexes == null || this.cachedIndexes.length != total) {
			this.cachedIndexes = new int[total];
			this.cachedIndexes = this.fillInts(this.cachedIndexes, -1);
		}
		// A negative direction only resizes the arrays and gives no entries new names.
		if (direction < 0) {
			return;
		}
		int inserted = values.size();
		for (int k = startRow; k < fromRow; k++) {
			Object val = this.readCellValue(startCol, k, true);
			// When toRow is -1, empty cells above the change are skipped so they do not take up
			// slots in the name list.
			if (toRow == -1) {
				if (val.equals("")) {
					continue;
				}
			}
			if (inserted > k - startRow) {
				values.setElementAt(val, k - startRow);
			}
		}
		for (int i = this.selection.getTop(); i <= endRow; ++i) {
			batch.add(this.readCellValue(startCol, i, false));
		}
		for (int i = toRow + 1; i <= endRow; ++i) {
			Object val = this.readCellValue(startCol, i, true);
			values.setElementAt(val, i - startRow);
		}
		String baseText = "列";
		if (values != null) {
			// The base name comes from the first changed row when that is the selection top, or
			// else from the row just above it.
			baseText = fromRow > 0 ? this.readDisplayText(startCol, fromRow == this.selection.getTop()
					? fromRow : fromRow - 1) : null;
		}
		String prefix = "列";
		if (baseText == null || baseText.length() == 0) {
			baseText = "列";
		}
		// Numbering starts at 2 unless direction is 1, and a trailing number in the base text can
		// override that.
		long seed = 2L;
		if (direction == 1) {
			seed = 1L;
		}
		// Split a trailing number off the base text so numbering continues from it.
		if (baseText != null && baseText.length() > 1 && direction == 1) {
			int idx = 0;
			// idx stops on the last non-digit. Example: for "列12" idx is 0, so the prefix is "列"
			// and the seed is 12.
			for (idx = baseText.length() - 1; idx >= 0; --idx) {
				char ch = baseText.charAt(idx);
				if (ch < '0') {
					break;
				}
				if (ch > '9') {
					break;
				}
			}
			// Digits are split off only when at least one trailing digit exists. Otherwise the
			// whole text stays as the base.
			if (idx < baseText.length() - 1) {
				prefix = baseText.substring(0, idx + 1);
				baseText = baseText.substring(idx + 1);
				try {
					seed = Long.parseLong(baseText);
				}
				catch (NumberFormatException _ex) {
					seed = 1L;
				}
			}
		}
		for (int i = 0; i < filled; i++) {
			Object val = this.readCellValue(startCol, i + fromRow, false);
			// A null cell value stops the naming, and later rows keep whatever names the list
			// already holds.
			if (val == null) {
				return;
			}
			if (val.equals("")) {
				if (direction == 1 || direction == 2) {
					baseText = prefix;
				}
				if (direction == 3) {
					// Direction 3 with no base text stops here, because there is nothing to number
					// from.
					if (baseText == null) {
						return;
					}
					if (baseText.equals("列")) {
						val = this.appendNumber(baseText, 1L);
					}
					else {
						val = baseText;
					}
				}
				else {
					val = this.appendNumber(baseText, seed);
				}
			}
			int len = values == null ? 0 : values.size();
			// With an empty list the value is stored directly and becomes the base for the next
			// row.
			if (len == 0) {
				String name = "";
				name = val instanceof TextValue ? SheetUtils.getTrimmedText((TextValue)val)
						: (String)val;
				values.setElementAt(val, i + fromRow - startRow);
				baseText = name;
				continue;
			}
			String baseName = "";
			baseName = val instanceof TextValue ? SheetUtils.getTrimmedText((TextValue)val)
					: (String)val;
			int idx = indexOfName(values, val);
			boolean duplicate = false;
			int target = i + fromRow;
			if (idx >= 0 && target >= startRow && target <= endRow) {
				// A clash further down the list is recorded as a duplicate only for directions
				// other than 1 and 2, and only when the cell is not numeric. That later entry is
				// then renamed in place of the current one.
				if (idx > fromRow + i - startRow && direction != 1) {
					if (direction != 2) {
						if (!(this.sheet.getCellValue(startCol, i + fromRow) instanceof Number)) {
							duplicate = true;
							values.setElementAt(val, fromRow + i - startRow);
						}
					}
				}
				int idx2 = indexOfName(batch, val);
				indexOfName(values, val);
				// Keep numbering until the name is unique.
				while (!isUniqueName(values, val) || idx2 > 0 && idx2 != i) {
					if (direction != 3) {
						if (direction != 2) {
							val = this.appendNumber(baseText, seed);
						}
						else {
							val = this.appendNumber(baseName, seed);
						}
					}
					else {
						val = this.appendNumber(baseName, seed);
					}
					idx2 = indexOfName(batch, val);
					int idx3 = indexOfName(values, val);
					if (!duplicate && idx3 > fromRow + i - startRow && direction != 1) {
						if (direction != 2) {
							if (!(this.sheet.getCellValue(startCol, i + fromRow) instanceof Number)) {
								duplicate = true;
								idx = idx3;
								values.setElementAt(val, fromRow + i - startRow);
							}
						}
					}
					++seed;
				}
				// After a duplicate, the last unused seed is given back, and the new name goes to
				// the clashing entry at idx.
				if (duplicate) {
					--seed;
					values.setElementAt(val, idx);
				}
				else if (fromRow + i - startRow < len) {
					values.setElementAt(val, fromRow + i - startRow);
				}
				else if (fromRow + i - startRow >= len) {
					values.add(val);
				}
				continue;
			}
			int destIdx = fromRow + i - startRow;
			// Rows outside the selection are not written into the list.
			if (target < startRow || target > endRow) continue;
			if (destIdx < len) {
				values.setElementAt(val, destIdx);
			}
			else if (destIdx >= len) {
				values.add(val);
			}
		}
		// Text values are trimmed and nulls become "", so every cellNames entry ends up as a
		// String.
		for (int k = 0; k < this.cellNames.length; k++) {
			Object value = values.get(k);
			value = value instanceof TextValue ? SheetUtils.getTrimmedText((TextValue)value)
					: value;
			if (value == null) {
				value = "";
			}
			if (value == null) {
				continue;
			}
			this.cellNames[k] = (String)value;
		}
		// Cell contents are only written back when anchorLeft is set. cellNames is updated either
		// way.
		if (this.anchorLeft) {
			this.writeCells(startRow, values, false, undo);
		}
	}

	public void applyAt(int x) {
		this.applyOperation(this.sheet.getTopRow(),
				this.sheet.getLeftColumn(), this.sheet.getViewBottom(), x, false);
	}

	public void applyRegion(int top, int bottom, Vector sheetView, int flag) {
		this.applyOperation(top, bottom, sheetView, flag, false);
	}

	public void applyOperation(int x, int startRow, Vector sheet, int index,
			boolean flipRows) {
		CellRange range2 = null;
		int size = sheet == null ? 0 : sheet.size();
		int i = 0;
		// Take the first range holding the cell, clamped to the selection.
		while (i < size) {
			range2 = (CellRange) ((CellRange) sheet.get(i)).clone();
			if (!range2.contains(x, startRow)) {
				i++;
				continue;
			}
			if (range2.getLeft() < this.selection.getLeft()) {
				range2.setLeft(this.selection.getLeft());
			}
			if (range2.getTop() < this.selection.getTop()) {
				range2.setTop(this.selection.getTop());
			}
			if (range2.getRight() > this.selection.getRight()) {
				range2.setRight(this.selection.getRight());
			}
			if (range2.getBottom() > this.selection.getBottom()) {
				range2.setBottom(this.selection.getBottom());
			}
			break;
		}
		// In the cases below, 0 and 3 leave out the first column when anchorLeft is set and the
		// last column when anchorTop is set. Cases 1, 2 and 4 take the full selection width or
		// height.
		switch (index) {
			case 0: {
				boolean created = false;
				if (range2 == null) {
					range2 = new CellRange();
					range2.setTop(startRow);
					range2.setBottom(startRow);
					created = true;
				}
				// When the cell sits on the left edge of an existing range, that edge column is
				// kept even with anchorLeft set.
				if (this.anchorLeft && x == this.selection.getLeft() && !created) {
					range2.setLeft(this.selection.getLeft());
				}
				else {
					range2.setLeft(this.anchorLeft
							? this.selection.getLeft() + 1
							: this.selection.getLeft());
				}
				if (this.anchorTop && x == this.selection.getRight()) {
					range2.setRight(this.selection.getRight());
					break;
				}
				range2.setRight(this.anchorTop ? this.selection.getRight() - 1
						: this.selection.getRight());
				break;
			}
			case 1: {
				if (range2 == null) {
					range2 = new CellRange();
					range2.setTop(startRow);
					range2.setBottom(startRow);
				}
				range2.setLeft(this.selection.getLeft());
				range2.setRight(this.selection.getRight());
				break;
			}
			case 2: {
				if (range2 == null) {
					range2 = new CellRange();
					range2.setLeft(x);
					range2.setRight(x);
				}
				range2.setTop(this.selection.getTop());
				range2.setBottom(this.selection.getBottom());
				break;
			}
			case 3: {
				if (range2 == null) {
					range2 = new CellRange();
				}
				range2.setLeft(this.anchorLeft ? this.selection.getLeft() + 1
						: this.selection.getLeft());
				range2.setRight(this.anchorTop ? this.selection.getRight() - 1
						: this.selection.getRight());
				range2.setTop(this.selection.getTop());
				range2.setBottom(this.selection.getBottom());
				this.sheet.invalidateRange(x, startRow);
				break;
			}
			case 4: {
				if (range2 == null) {
					range2 = new CellRange();
				}
				range2.setLeft(this.selection.getLeft());
				range2.setRight(this.selection.getRight());
				range2.setTop(this.selection.getTop());
				range2.setBottom(this.selection.getBottom());
				this.sheet.invalidateRange(x, startRow);
				break;
			}
			default:
				return;
		}
		// With no range list, the result is selected on the sheet directly. Otherwise it goes
		// through the active view, and flipRows appends it to the list as an extra selection.
		if (sheet == null) {
			Vector<CellRange> roles = new Vector<CellRange>();
			roles.add(range2);
			this.sheet.selectRanges(roles, range2.getLeft(), range2.getTop(),
					true);
		} else {
			SheetView sv = (SheetView) this.sheet.getHost().getDocument().getActiveView();
			if (sv != null) {
				if (flipRows) {
					sheet.add(range2);
					sv.getSelectionHandler().addSelection(sheet, -1, true);
				} else {
					sv.getSelectionHandler().setSelection(range2, this.sheet.getTopRow(),
							this.sheet.getLeftColumn(), true, 8);
				}
			}
		}
	}

	// Turns numeric values in the data column into their display text.
	public void refreshNumbers(int startRow, int startCol, int endRow, int endCol) {
		// The column bounds are checked against the selection's row span, and pos acts as a row
		// against startRow and endRow, so the argument roles are swapped here.
		if (startCol > this.selection.getLastRow() ||
				endCol < this.selection.getFirstRow()) {
			return;
		}
		int pos = this.selection.getDataColumn();
		if (startCol < this.selection.getFirstRow()) {
			startCol = this.selection.getFirstRow();
		}
		if (endCol >= this.selection.getLastRow()) {
			endCol = this.selection.getLastRow();
		}
		// Nothing changes unless anchorTop is set and the data position lies inside the requested
		// range.
		if (!this.anchorTop ||
				endRow < pos || startRow > pos) {
			return;
		}
		for (int c = startCol; c <= endCol; ++c) {
			Object val = this.sheet.getCellValue(pos, c);
			CellStyle2 xf = this.sheet.getCellStyle(pos, c);
			if (!(val instanceof Number)) continue;
			if (xf != null) {
				String text = SheetUtils.toDisplayString(this.sheet.getContext(), val, xf);
				this.sheet.setCellText(pos, c, text);
				continue;
			}
			this.sheet.setCellText(pos, c, val.toString());
		}
	}

	public boolean isNumericColumn(int left, int top, int right, int dataRow) {
		Object val;
		for (int c = left; c <= right; ++c) {
			CellStyle2 xf = this.sheet.getCellStyleAt(c, top);
			// An active style of type 4 or 5 marks the column as non-numeric, whatever its values
			// are.
			if (xf != null && xf.active && (xf.type == 4 || xf.type == 5)) {
				return false;
			}
			val = this.sheet.getCellValue(c, top);
			if (val == null) continue;
			if (val instanceof Number) continue;
			// The first cell that is neither empty nor a Number decides the answer. A storage
			// object counts as numeric only when its payload is a Number.
			if (val instanceof SheetStorage && (val = ((SheetStorage)val).getPayload()) != null && val instanceof Number) {
				return true;
			}
			return false;
		}
		return true;
	}

	public boolean isEditable(int left, int top, int right, int bottom,
			CompoundEdit undo, boolean complete) {
		boolean showDialog = !complete;
		return this.canEditRange(left, top, right, bottom, showDialog, undo);
	}

	public boolean canEditRange(int left, int top, int right, int bottom,
			boolean showDialog, CompoundEdit undo) {
		int i;
		RangeEditHandler rh = (RangeEditHandler) this.sheet.getRangeHandler(5);
		SheetGrid sr = null;
		if (rh != null) {
			sr = rh.getRange();
		}
		if (sr != null) {
			int r1 = sr.getFrozenRow();
			int c1 = sr.getHiddenRows();
			int r2 = sr.getFrozenColumn();
			int c2 = sr.getHiddenColumns();
			int hasIntersect = this.getOverlapType(this.sheet, r1, c1, r2, c2);
			// Overlap types below 3 are checked against the header row. A range starting below it,
			// or one that only partly covers the selection columns, refuses the edit.
			if (hasIntersect < 3) {
				if (r1 > this.selection.getHeaderRow()) {
					if (showDialog) {
						MessageBox.showMessage("w11417");
					}
					return false;
				}
				if (hasIntersect == 1 || r1 < this.selection.getHeaderRow() ||
						r1 == this.selection.getHeaderRow() && c1 >= this.selection.getFirstRow() && c2 <= this.selection.getLastRow()) {
					ConditionState ft = sr.getFilter();
					if (ft == null) {
						ft = new ConditionState();
						sr.setFilter(ft);
					}
					if (undo != null) {
						Vector<CellRange> undoRanges = new Vector<CellRange>();
						undoRanges.add(new CellRange(sr.getFrozenRow(), sr.getHiddenRows(), sr.getFrozenColumn(), sr.getHiddenColumns()));
						undo.add(new FormatUndoCommand(ft, this.sheet, undoRanges, 1));
					}
					ft.apply(this.sheet, null);
				}
				else if (r1 == this.selection.getHeaderRow() &&
						(c1 < this.selection.getFirstRow() && c2 < this.selection.getLastRow() ||
						c1 > this.selection.getFirstRow() && c2 > this.selection.getLastRow())) {
					if (showDialog) {
						MessageBox.showMessage("w11417");
					}
					return false;
				}
			}
		}
		// The checks run in order and the first block ends the method. Only the overlap and
		// view-range refusals show the message, and only when showDialog is set.
		if (FillTaskBase.isBlockedByFill(this.sheet.getContext().getSheetIndex(), this.sheet, new int[][]{{top, left, bottom, right}}, true, true)) {
			return false;
		}
		Vector<CellRange> vecAreas = this.sheet.getViewRanges();
		int cnt = vecAreas == null ? 0 : vecAreas.size();
		for (i = 0; i < cnt; i++) {
			CellRange range = (CellRange)vecAreas.get(i);
			// A view range equal to the target range refuses the edit.
			if (this.compareRange(range, left, top, right, bottom) != 0) continue;
			if (showDialog) {
				MessageBox.showMessage("w11417");
			}
			return false;
		}
		if (RangeHelper.isRegionBlocked(this.sheet, left, top, right - left + 1, bottom - top + 1)) {
			return false;
		}
		if (DoorStateCache.checkRectOpening(this.sheet, left, top, right, bottom)) {
			return false;
		}
		return true;
	}

	private boolean canInsertAt(boolean bColumn, int threadId, int startPos, int endPos, int pageIdx, boolean silent) {
		if (bColumn) {
			int i;
			int height = this.sheet.getRowHeight(threadId);
			// Only a column insert scans for stored cells. With silent set, or when the user
			// confirms, the scan stops and the checks continue.
			for (i = startPos; i <= pageIdx && height > startPos; i++) {
				Object cell = this.sheet.getCellValue(threadId, i);
				if (!(cell instanceof SheetStorage)) continue;
				if (silent || MessageBox.showMessage("q51429") == 0) break;
				return false;
			}
		}
		if (this.isRangeFree(endPos + 1, startPos, endPos + 1, startPos - 1)) {
			if (!bColumn) {
				Object obj = this.sheet.getContext().checkNamedRanges(new SheetModel2[]{this.sheet}, new CellRange[]{new CellRange(threadId, startPos, threadId, pageIdx)}, "list", 6, !silent);
				if (obj != null) {
					return false;
				}
				Object ret = this.sheet.getContext().checkRange(this.sheet, new CellRange(threadId, startPos, endPos + 1, pageIdx), 1, 6, !silent);
				if (ret != null) {
					return false;
				}
			} else if (threadId == endPos
					&& this.sheet.getContext().checkRanges(new SheetModel2[]{this.sheet}, new CellRange[]{new CellRange(threadId + 1, startPos, threadId + 1, pageIdx)}, 6, !silent) != null) {
				return false;
			}
		} else if (!bColumn || threadId == endPos) {
			Object rc;
			MainFrame sh = SheetInteractions.findAt(this.sheet, endPos + 1, startPos);
			// A pivot object whose range spans exactly startPos..pageIdx next to the insertion
			// point refuses a column insert that sits at endPos.
			if (bColumn && threadId == endPos && sh != null && sh.getRange().getTop() == startPos && sh.getRange().getBottom() == pageIdx) {
				MessageBox.showMessage("w10941");
				return false;
			}
			// 1048575 is the last sheet row; use the current column instead.
			if (endPos == 1048575) {
				int _col = this.sheet.getCurrentColumn() < 0 ? 0 : this.sheet.getCurrentColumn();
				rc = this.sheet.getContext().checkRange(this.sheet, new CellRange(threadId, startPos, _col, pageIdx), 1, 6, !silent);
			} else {
				rc = this.sheet.getContext().checkRange(this.sheet, new CellRange(threadId, startPos, endPos, pageIdx), 1, 6, !silent);
			}
			if (rc != null) {
				return false;
			}
		}
		return true;
	}
}
