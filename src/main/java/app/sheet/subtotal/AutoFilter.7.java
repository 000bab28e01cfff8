package app.sheet.subtotal;

import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.MessageBox;

import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.NumberToken;
import app.sheet.calc.RecalcController;
import app.filter.view.RangeLayout;
import app.style.StyleNameTable;
import app.numfmt.ArgSeparator;
import app.format2.CellStyle2;
import app.value.CellValue;
import app.task.CellRangeUndo;
import app.task.RangeSnapshotUndo;
import app.layout.RangeStyler;
import app.layout.BorderMatcher;
import app.names.DefinedName;
import emo.spreadsheet.CellOperations;
import sheet.edit.CompoundEdit;
import java.util.Arrays;

public class AutoFilter extends DefinedName implements CellOperations {
	SheetModel2 sheet;
	private CellRange tableRange;
	boolean refMode = true;
	TableStyleManager styleManager;
	boolean convertCellFormats = true;
	TableStyle tableStyle = null;
	private int[] elementStyles;
	private int[] columnStyles;
	private String[] elementStyleNames;
	private String[] columnStyleNames;
	boolean refFormulas;
	private RangeLayout layout;
	boolean active = true;

	/**
	 * Reads the table's styles from the sheet into elementStyles, elementStyleNames, columnStyles
	 * and columnStyleNames, then applies them through applyRangeStyles. The arrays are created
	 * lazily, so any of them may still be null afterwards. Slots that were never found hold -1 or
	 * null.
	 */
	public void captureRangeStyles(int startRow, int startCol, int endRow, int endCol, CompoundEdit compoundEdit) {
		int firstIndex = this.sheet.getTableStyleIndex(startRow, startCol);
		StyleNameTable nameTable = (StyleNameTable) this.sheet.getBook().getService(1);
		// the first row counts only when every column shares the first cell's style
		boolean uniformRow = true;
		for (int col = startCol + 1; col <= endCol; col++) {
			int index = this.sheet.getTableStyleIndex(startRow, col);
			// An index of 0 or below, or any index different from the first cell's, means the row
			// is not uniform. A one-column range skips this loop and stays uniform.
			if (index <= 0 || index != firstIndex) {
				uniformRow = false;
				break;
			}
		}
		if (uniformRow) {
			CellStyle2 style = this.sheet.getTableFormats().getCellStyle(firstIndex);
			if (style != null && style.hasStyleName) {
				if (this.elementStyleNames == null) {
					this.elementStyleNames = new String[3];
				}
				this.elementStyleNames[1] = nameTable.getName(style.styleNameIndex);
			}
			if (this.elementStyles == null) {
				this.elementStyles = new int[6];
				this.elementStyles = fillArray(this.elementStyles, -1);
			}
			if (style != null) {
				// The stored row style is a clone with all four borders and their indexes cleared,
				// so slot 2 keeps fill and font but no edges. indexOfStyle then gives the index of
				// that stripped copy.
				CellStyle2 copy = (CellStyle2) style.clone();
				copy.topBorder = false;
				copy.bottomBorder = false;
				copy.leftBorder = false;
				copy.rightBorder = false;
				copy.topBorderIndex = -1;
				copy.bottomBorderIndex = -1;
				copy.leftBorderIndex = -1;
				copy.rightBorderIndex = -1;
				this.elementStyles[2] = this.sheet.getTableFormats().indexOfStyle(copy);
			} else {
				this.elementStyles[2] = firstIndex;
			}
		}
		// per column style, depending on how many rows the range has
		if (endRow - startRow < 3) {
			for (int col = startCol; col <= endCol; col++) {
				int count = 0;
				for (int row = startRow; row <= endRow; row++) {
					int index = this.sheet.getTableStyleIndex(row, col);
					if (index >= 0) {
						if (this.sheet.getTableStyleIndex(row + 1, col) != index) {
							break;
						}
						count++;
						if (count == endRow - startRow) {
							CellStyle2 style = this.sheet.getTableFormats().getCellStyle(index);
							if (style != null && style.hasStyleName) {
								if (this.columnStyleNames == null) {
									this.columnStyleNames = new String[endCol - startCol + 1];
								}
								this.columnStyleNames[col - startCol] = nameTable.getName(style.styleNameIndex);
							}
							if (this.columnStyles == null) {
								this.columnStyles = new int[endCol - startCol + 1];
								this.columnStyles = fillArray(this.columnStyles, -1);
							}
							this.columnStyles[col - startCol] = index;
						}
					}
				}
			}
		}
		// With exactly 4 rows, the first row is skipped. The column counts only when rows
		// startRow+1 to endRow agree in unbroken pairs, reaching count 2.
		if (endRow - startRow == 3) {
			for (int col = startCol; col <= endCol; col++) {
				int count = 0;
				for (int row = startRow + 1; row <= endRow; row++) {
					int index = this.sheet.getTableStyleIndex(row, col);
					if (index >= 0) {
						if (this.sheet.getTableStyleIndex(row + 1, col) != index) {
							break;
						}
						count++;
						if (count == endRow - startRow - 1) {
							CellStyle2 style = this.sheet.getTableFormats().getCellStyle(index);
							if (style != null && style.hasStyleName) {
								if (this.columnStyleNames == null) {
									this.columnStyleNames = new String[endCol - startCol + 1];
								}
								this.columnStyleNames[col - startCol] = nameTable.getName(style.styleNameIndex);
							}
							if (this.columnStyles == null) {
								this.columnStyles = new int[endCol - startCol + 1];
								this.columnStyles = fillArray(this.columnStyles, -1);
							}
							this.columnStyles[col - startCol] = index;
						}
					}
				}
			}
		}
		// With exactly 5 rows, pairs do not have to be consecutive. Any two equal adjacent pairs
		// among the inner rows are enough, and the column's first match wins through the break.
		if (endRow - startRow == 4) {
			int matches = 0;
			for (int col = startCol; col <= endCol; col++) {
				for (int row = startRow + 1; row < endRow; row++) {
					int index = this.sheet.getTableStyleIndex(row, col);
					if (index >= 0) {
						if (index == this.sheet.getTableStyleIndex(row + 1, col)) {
							matches++;
						}
						if (matches == 2) {
							CellStyle2 style = this.sheet.getTableFormats().getCellStyle(index);
							if (style != null && style.hasStyleName) {
								if (this.columnStyleNames == null) {
									this.columnStyleNames = new String[endCol - startCol + 1];
								}
								this.columnStyleNames[col - startCol] = nameTable.getName(style.styleNameIndex);
							}
							if (this.columnStyles == null) {
								this.columnStyles = new int[endCol - startCol + 1];
								this.columnStyles = fillArray(this.columnStyles, -1);
							}
							this.columnStyles[col - startCol] = index;
							break;
						}
					}
				}
				// matches must be reset per column, or a pair found in one column would carry over
				// into the next.
				matches = 0;
			}
		}
		// Longer ranges only look at the rows from endRow-4 to endRow, using the same rule of two
		// matching pairs.
		if (endRow - startRow > 4) {
			int matches = 0;
			for (int col = startCol; col <= endCol; col++) {
				for (int row = endRow - 4; row < endRow; row++) {
					int index = this.sheet.getTableStyleIndex(row, col);
					if (index >= 0) {
						if (index == this.sheet.getTableStyleIndex(row + 1, col)) {
							matches++;
						}
						if (matches == 2) {
							CellStyle2 style = this.sheet.getTableFormats().getCellStyle(index);
							if (style != null && style.hasStyleName) {
								if (this.columnStyleNames == null) {
									this.columnStyleNames = new String[endCol - startCol + 1];
								}
								this.columnStyleNames[col - startCol] = nameTable.getName(style.styleNameIndex);
							}
							if (this.columnStyles == null) {
								this.columnStyles = new int[endCol - startCol + 1];
								this.columnStyles = fillArray(this.columnStyles, -1);
							}
							this.columnStyles[col - startCol] = index;
							break;
						}
					}
				}
				matches = 0;
			}
		}
		// Styles are applied before the check below. If no column style was found at all, defaults
		// are applied and the border and uniformity steps are skipped.
		applyRangeStyles(startRow, startCol, endRow, endCol, compoundEdit);
		if (this.columnStyles == null) {
			applyDefaultStyles(startRow, startCol, endRow, endCol);
			return;
		}
		SheetFlags formats = this.sheet.getTableFormats();
		CellStyle2 rowStyle;
		// Slot 1 must resolve to a style. If that row style already has a left or right border,
		// the outer column styles lose that edge, so the edge lives in one place only.
		if (this.elementStyles != null && this.elementStyles.length > 1
				&& (rowStyle = formats.findCellStyle(this.elementStyles[1], true)) != null && this.columnStyles.length > 0) {
			CellStyle2 firstStyle = formats.findCellStyle(this.columnStyles[0], true);
			if (firstStyle != null && rowStyle.leftBorder && rowStyle.leftBorderIndex != -1) {
				CellStyle2 copy = (CellStyle2) firstStyle.clone();
				copy.clearLeftBorder();
				this.columnStyles[0] = formats.indexOfStyle(copy);
			}
			CellStyle2 lastStyle = formats.findCellStyle(this.columnStyles[this.columnStyles.length - 1], true);
			if (lastStyle != null && rowStyle.rightBorder && rowStyle.rightBorderIndex != -1) {
				CellStyle2 copy = (CellStyle2) lastStyle.clone();
				copy.clearRightBorder();
				this.columnStyles[this.columnStyles.length - 1] = formats.indexOfStyle(copy);
			}
		}
		// The loop compares every column against column 0. A differing index clears the flag only
		// when the names are absent or do not tell the columns apart, as the condition reads.
		boolean uniformColumns = true;
		for (int col = this.columnStyles.length - 1; col > 0; col--) {
			if (this.columnStyles[0] != this.columnStyles[col]
					&& (this.columnStyleNames == null
							|| this.columnStyleNames[0] == null && this.columnStyleNames[col] == null
							|| this.columnStyleNames[0] != null && this.columnStyleNames[0].equals(this.columnStyleNames[col]))) {
				uniformColumns = false;
				break;
			}
		}
		if (uniformColumns) {
			CellStyle2 namedStyle = null;
			if (this.columnStyleNames != null && this.columnStyleNames[0] != null) {
				namedStyle = this.sheet.getTableFormats().getCellStyle(nameTable.indexOf(this.columnStyleNames[0]));
			}
			if (namedStyle != null) {
				if (this.elementStyleNames == null) {
					this.elementStyleNames = new String[3];
				}
				this.elementStyleNames[0] = this.columnStyleNames[0];
			}
			// An index of 0 is treated as no style, so slot 0 is left at -1.
			if (this.columnStyles[0] > 0) {
				if (this.elementStyles == null) {
					this.elementStyles = new int[6];
					this.elementStyles = fillArray(this.elementStyles, -1);
				}
				// Borders are stripped just as for the row style, so slot 0 holds only the body
				// look.
				CellStyle2 copy = (CellStyle2) this.sheet.getTableFormats().getCellStyle(this.columnStyles[0]).clone();
				copy.topBorder = false;
				copy.bottomBorder = false;
				copy.leftBorder = false;
				copy.rightBorder = false;
				copy.topBorderIndex = -1;
				copy.bottomBorderIndex = -1;
				copy.leftBorderIndex = -1;
				copy.rightBorderIndex = -1;
				this.elementStyles[0] = this.sheet.getTableFormats().indexOfStyle(copy);
			}
		}
	}

	/**
	 * Fills the array in place and returns the same array, which lets the callers assign it in one
	 * line.
	 */
	private int[] fillArray(int[] values, int value) {
		Arrays.fill(values, value);
		return values;
	}

	/**
	 * Reapplies the operation to the given row. Each formula cell in totalRow is then rebuilt as
	 * SUBTOTAL over the table's rows, keeping the function number found in that formula.
	 */
	private void refreshSubtotalFormulas(int row, int totalRow, CompoundEdit compoundEdit) {
		CellRange[] rowRanges = {new CellRange(row, tableRange.getFirstColumn(), row, tableRange.getLastColumn())};
		this.sheet.getBook().applyRangeOperation(new SheetModel2[]{this.sheet}, rowRanges, 6, true, compoundEdit);
		int firstCol = tableRange.getFirstColumn();
		for (int offset = 0; offset < tableRange.getColumnCount(); offset++) {
			Object value = this.sheet.getCellValue(totalRow, firstCol + offset);
			if (value instanceof SheetStorage) {
				long function = 0;
				FormulaToken[] tokens = ((CellValue) value).getItems();
				// A null token list means the formula is stored elsewhere. Only formula type 1 is
				// looked up, through the shared-formula slot given by getCount.
				if (tokens == null) {
					CellValue cellValue = (CellValue) value;
					// shared formulas keep their tokens in the sheet's shared formula table
					if (cellValue.getFormulaType() == 1) {
						tokens = this.sheet.getSharedFormulas()[cellValue.getCount()].getFormula().getItems();
					}
				}
				// The last number token in the formula wins. If there is none, the function number
				// stays 0.
				for (FormulaToken token : tokens) {
					if (token.getType() == 0) {
						function = ((NumberToken) token).value;
					}
				}
				String formula = "=SUBTOTAL(" + function + ArgSeparator.getSeparator();
				// refMode moves the first row down by one so the header row is left out. For
				// example, with startRow 4 the reference starts at row 5.
				this.sheet.setCellValue(totalRow, firstCol + offset, evaluateFormula(this.sheet, totalRow, firstCol + offset, formula + buildRangeReference((this.refMode ? 1 : 0) + tableRange.getStartRow(), totalRow, firstCol + offset)));
			}
		}
	}

	/**
	 * Writes a saved total cell back into the table's last row. A formula is rebuilt against the
	 * current range, so rows that were added or removed are picked up. Any other content is copied
	 * back as it is.
	 */
	private void restoreTotalCell(CellData cellData, int col) {
		int firstRow;
		Object value = cellData.getValue();
		int lastRow = tableRange.getEndRow();
		if (value instanceof SheetStorage) {
			long function = 0;
			for (FormulaToken token : ((SheetStorage) value).getItems()) {
				if (token.getType() == 0) {
					function = ((NumberToken) token).value;
				}
			}
			String formula = "=SUBTOTAL(" + function + ArgSeparator.getSeparator();
			if (this.refMode) {
				firstRow = tableRange.getStartRow() + 1;
			} else {
				firstRow = tableRange.getStartRow();
			}
			String concat = formula.concat(buildRangeReference(firstRow, lastRow, col));
			this.sheet.setCellValue(lastRow, col, evaluateFormula(this.sheet, lastRow, col, concat));
			return;
		}
		this.sheet.setCellData(lastRow, col, cellData);
	}

	/**
	 * Options 0 to 3 choose the change. Any other value still refreshes the style state and
	 * records an empty edit. All changes are grouped into one undo step.
	 */
	public void applyTableStyle(boolean enabled, int option) {
		CompoundEdit compoundEdit = new CompoundEdit();
		switch (option) {
			case 0:
				setLocked(enabled, compoundEdit);
				break;
			case 1:
				setHidden(enabled, compoundEdit);
				break;
			case 2:
				setWrapText(enabled, compoundEdit);
				break;
			case 3:
				setAutoFit(enabled, compoundEdit);
				break;
		}
		this.styleManager.refreshStyleState();
		compoundEdit.end();
		SheetFormulaUtil.applyToSheet(compoundEdit, this.sheet.getBook(), "\u4fee\u6539\u8868\u6837\u5f0f\u5e03\u5c40");
	}

	public TableStyle getTableStyle() {
		return this.tableStyle;
	}

	public void refreshRangeBorders(boolean skip, CompoundEdit compoundEdit) {
		if (skip) {
			return;
		}
		int startRow = tableRange.getStartRow();
		int endRow = tableRange.getEndRow();
		int startCol = tableRange.getStartColumn();
		int endCol = tableRange.getEndColumn();
		RangeStyler.applyAttribute(this.sheet, (short) 92, startRow, startCol, endRow, endCol, compoundEdit);
	}

	boolean isConvertCellFormats() {
		return convertCellFormats;
	}

	/**
	 * The action stops unless the confirm dialog returns 0, or if the memory check returns
	 * anything other than null. The ranges are notified before the table is deleted, so listeners
	 * still see it as a table.
	 */
	public void convertTableToRange() {
		int rowCount = tableRange.getRowCount();
		int colCount = tableRange.getColumnCount();
		int sizeLimit = this.sheet.getBook().getSizeLimit();
		if (MessageBox.showConfirm("c51982") != 0) {
			return;
		}
		if (SheetUtils.checkMemoryForSize(sizeLimit, rowCount, colCount, true) != null) {
			return;
		}
		CompoundEdit compoundEdit = new CompoundEdit();
		SheetModel2[] sheets = {this.sheet};
		CellRange[] ranges = {this.tableRange};
		CellRange[] contentRanges = {getContentRange()};
		this.sheet.getBook().notifyRangeChange(sheets, contentRanges, sheets, contentRanges, new Object[]{"CONVERTORANGE", getName()}, 46, true, compoundEdit);
		this.sheet.getBook().notifyRangeRemoved(sheets, ranges, sheets, ranges, true, 46, false, compoundEdit);
		this.styleManager.deleteCell(this, compoundEdit);
		// When a header is shown, its row is left out of the refresh.
		this.sheet.refreshRanges(new CellRange[]{new CellRange(isHeaderShown() ? tableRange.getFirstRow() + 1 : tableRange.getFirstRow(), tableRange.getFirstColumn(), tableRange.getLastRow(), tableRange.getLastColumn())}, false, compoundEdit);
		if (this.convertCellFormats) {
			SheetFlags formats = this.sheet.getBook().getCellFormats();
			int startRow = tableRange.getStartRow();
			int startCol = tableRange.getStartColumn();
			int endRow = tableRange.getEndRow();
			int endCol = tableRange.getEndColumn();
			// The snapshot is taken before any cell style is rewritten, so undo can restore the
			// table look.
			compoundEdit.addEdit(new RangeSnapshotUndo(this.sheet, startRow, startCol, endRow, endCol));
			for (int row = startRow; row <= endRow; row++) {
				for (int col = startCol; col <= endCol; col++) {
					int styleIndex = formats.indexOfStyle(buildStyleAt(row, col));
					// Cells with their own style index of 1 or above get a freshly resolved style.
					// Any other cell takes the style built from the table.
					if (this.sheet.getCellStyleIndex(row, col) >= 1) {
						CellStyle2 cellStyle = new CellStyle2(this.sheet);
						this.sheet.setCellStyleIndex(row, col, this.sheet.getBook().getCellFormats().indexOfStyle(resolveBounds(this.sheet, row, col, cellStyle)));
					} else {
						this.sheet.setCellStyleIndex(row, col, styleIndex);
					}
				}
			}
		}
		this.sheet.fireChange(4194304L);
		compoundEdit.end();
		SheetFormulaUtil.applyToSheet(compoundEdit, this.sheet.getBook(), "\u5c06\u8868\u8f6c\u6362\u4e3a\u533a\u57df");
	}

	/**
	 * Code -1 clears the total cell. Any other negative code leaves the current value in place. A
	 * code of 0 or above writes a SUBTOTAL over the data rows of the column.
	 */
	public void updateSubtotalFormula(int col, int function) {
		String formula;
		if (this.sheet.getBook().checkEditable(this.sheet, this.tableRange, true, 26, true) != null) {
			return;
		}
		int code = mapFunctionCode(function);
		int lastRow = tableRange.getEndRow();
		Object value = this.sheet.getCellValue(lastRow, col);
		if (code >= 0) {
			String prefix = "=SUBTOTAL(" + code + ArgSeparator.getSeparator();
			if (this.refMode) {
				formula = prefix + buildRangeReference(tableRange.getStartRow() + 1, lastRow, col);
			} else {
				formula = prefix + buildRangeReference(tableRange.getStartRow(), lastRow, col);
			}
			value = evaluateFormula(this.sheet, lastRow, col, formula);
		}
		if (code == -1) {
			value = null;
		}
		// The undo is created before the cell changes, so it records the old value.
		CellRangeUndo cellRangeUndo = new CellRangeUndo(this.sheet, lastRow, col, lastRow, col);
		this.sheet.setCellValue(lastRow, col, value);
		if (value instanceof SheetStorage) {
			this.sheet.getBook().getCellFormats().getCellStyle(this.sheet.getCellStyleIndex(lastRow, col));
			int styleIndex = BorderMatcher.findSourceStyle(this.sheet, lastRow, col, ((SheetStorage) value).getPayload());
			// If no source style matches the formula's payload, the column's own data rows are
			// used to find a number format.
			if (styleIndex == -1) {
				styleIndex = findSummaryFormulaIndex(col);
			}
			if (styleIndex != -1) {
				CellStyle2 sourceStyle = this.sheet.getBook().getCellFormats().getCellStyle(styleIndex);
				if (sourceStyle.hasNumberFormat) {
					CellStyle2 totalStyle = new CellStyle2(this.sheet);
					totalStyle.hasNumberFormat = true;
					// counting functions get the general format
					if (code == 102 || code == 103) {
						totalStyle.numberFormatIndex = 0;
						totalStyle.numberFormatCode = "General";
					} else {
						totalStyle.numberFormatIndex = sourceStyle.numberFormatIndex;
						totalStyle.numberFormatCode = sourceStyle.numberFormatCode;
					}
					this.sheet.applyCellStyle(lastRow, col, totalStyle, null);
				}
			}
		}
		RecalcController.recalcRange(this.sheet.getBook(), this.sheet, lastRow, col, lastRow, col);
		this.sheet.fireChange(2L);
		SheetFormulaUtil.applyToSheet(cellRangeUndo, this.sheet.getBook(), "\u66f4\u6539\u6c47\u603b\u884c\u516c\u5f0f");
	}

	/**
	 * Picks a style index with a number format from the data rows. These rows leave out the total
	 * row, and also the header when refMode is set. Returns -1 when nothing fits.
	 */
	private int findSummaryFormulaIndex(int col) {
		int startRow = tableRange.getStartRow();
		int endRow = tableRange.getEndRow();
		int firstDataRow = this.refMode ? startRow + 1 : startRow;
		int lastDataRow = endRow - 1;
		int row = lastDataRow;
		int result = -1;
		SheetFlags formats = this.sheet.getBook().getCellFormats();
		// With 1 or 2 data rows, the nearest formatted cell from the bottom wins.
		if ((lastDataRow - firstDataRow) + 1 < 3) {
			while (true) {
				if (row < firstDataRow) {
					break;
				}
				CellStyle2 cellStyle = formats.getCellStyle(this.sheet.getCellStyleIndex(row, col));
				if (cellStyle != null && cellStyle.hasNumberFormat) {
					result = formats.indexOfStyle(cellStyle);
					break;
				}
				row--;
			}
			return result;
		}
		// With 3 or 4 data rows, the second formatted cell from the bottom wins, or the only one
		// if there is just one.
		if ((lastDataRow - firstDataRow) + 1 < 5) {
			int formatted = 0;
			while (true) {
				if (row < firstDataRow) {
					break;
				}
				CellStyle2 cellStyle = formats.getCellStyle(this.sheet.getCellStyleIndex(row, col));
				if (cellStyle != null) {
					if (cellStyle.hasNumberFormat) {
						result = formats.indexOfStyle(cellStyle);
						formatted++;
					}
					if (formatted == 2) {
						break;
					}
				}
				row--;
			}
			return result;
		}
		// larger ranges: look at the last five data rows only
		int matches = 0;
		int formatted = 0;
		int firstFormatted = -1;
		// Two adjacent pairs with the same number format return at once. Otherwise, at least 4
		// formatted cells among the five rows return the lowest one. Any other case returns -1.
		for (int current = lastDataRow; current >= lastDataRow - 4; current--) {
			CellStyle2 cellStyle = formats.getCellStyle(this.sheet.getCellStyleIndex(current, col));
			if (cellStyle != null) {
				if (current > lastDataRow - 4) {
					CellStyle2 above = formats.getCellStyle(this.sheet.getCellStyleIndex(current - 1, col));
					if (cellStyle.hasNumberFormat && above != null && above.hasNumberFormat && cellStyle.numberFormatIndex == above.numberFormatIndex) {
						matches++;
					}
				}
				if (matches == 2) {
					return formats.indexOfStyle(cellStyle);
				}
				if (cellStyle.hasNumberFormat && ++formatted == 1) {
					firstFormatted = formats.indexOfStyle(cellStyle);
				}
				if (formatted >= 4 && current == lastDataRow - 4) {
					return firstFormatted;
				}
			}
		}
		return result;
	}
}
