package app.sheet.subtotal;

import app.format2.CellStyle2;
import app.layout.BorderMatcher;
import app.layout.RangeStyler;
import app.sheet.edit.AddressFormat;
import app.sheet.edit.RangeHelper;
import app.filter.dialog.ConditionState;
import app.sheet.calc.RecalcController;
import formula.eval.CellEvaluator;
import sheet.formula.text.FormulaUtil;
import app.names.DefinedName;
import app.sheet.border2.ListTableView;
import app.sheet.view.SheetView;
import app.numfmt.ArgSeparator;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CellOperations;
import java.util.Vector;

public class AutoFilter extends DefinedName implements CellOperations {

	SheetModel2 sheet;

	private CellRange selection;

	boolean anchorLeft = true;

	boolean anchorTop;

	private int[] cachedIndexes;

	private CellData[] filterItems;

	private String[] labels;

	boolean autoSelect = true;

	boolean pendingRefresh;

	private boolean deferUpdates;

	public SheetGrid attributeHolder;

	boolean enabled = true;

	private CellRange lastRange;

	public void applySubtotal(String subtotal, boolean clear, CompoundEdit edit) {
		SheetView view = (SheetView) this.sheet.getSpreadsheet().getContext().getActiveView();
		if (view == null)
			return;
		SpreadsheetView app2 = this.sheet.getSpreadsheet();
		int indexes[] = app2.getSelectedSheetIndexes();
		Object obj = null;
		int functionNo = functionCode(subtotal);
		// Names not known to functionCode give -1, so the whole method does nothing for them.
		if (functionNo > 0) {
			Vector ranges = SheetUtils.normalizeRanges(view.getEditTarget(), view
					.getSelectedDoors());
			int n = ranges != null ? ranges.size() : 0;
			// Only a single selected block is handled; several disjoint blocks leave the sheet
			// unchanged.
			if (n > 1)
				return;
			SheetModel2 sheet = app2.getActiveSheet();
			if (sheet == null)
				return;
			app2.setChanged(true);
			boolean hasRowHeights = false;
			if (attributeHolder != null && attributeHolder.getRowHeights() != null) {
				for (int i : attributeHolder.getRowHeights()) {
					if (i > 0)
						hasRowHeights = true;
				}
			}

			String subFormula = null;

			// Any positive row height recorded in the attribute holder selects the SUBTOTAL form,
			// which skips rows hidden by the filter; otherwise the plain function is written.
			if (hasRowHeights) {
				switch (functionNo) {
				case 101:
					subFormula = "=SUBTOTAL(101,";
					break;
				case 102:
					subFormula = "=SUBTOTAL(102,";
					break;
				case 103:
					subFormula = "=SUBTOTAL(103,";
					break;
				case 104:
					subFormula = "=SUBTOTAL(104,";
					break;
				case 105:
					subFormula = "=SUBTOTAL(105,";
					break;
				case 109:
					subFormula = "=SUBTOTAL(109,";
					break;
				default:
					break;
				}
			} else {
				switch (functionNo) {
				case 101:
					subFormula = "=AVERAGE(";
					break;
				case 102:
					subFormula = "=COUNT(";
					break;
				case 103:
					subFormula = "=COUNTA(";
					break;
				case 104:
					subFormula = "=MAX(";
					break;
				case 105:
					subFormula = "=MIN(";
					break;
				case 109:
					subFormula = "=SUM(";
					break;
				default:
					break;
				}
			}
			CompoundEdit ca = null;
			boolean endCa = true;
			// When no edit is passed in, a compound edit is created here and closed, labelled and
			// registered for undo at the end; a caller's edit is left open for the caller.
			if (edit == null) {
				endCa = false;
				ca = new CompoundEdit();
			} else {
				ca = edit;
			}

			Vector oldRanges = sheet.getSelectedRanges();
			Vector newRanges = new Vector();

			CellRange cCellRange = (CellRange) view.getEditTarget().getRanges()[0]
					.clone();

			CellRange filterContentRange = (CellRange) getContentRange().clone();

			for (int n1 = 0; n1 < n; n1++) {
				CellRange range = (CellRange) ranges.get(n1);
				int x1 = range.startRow();
				int y1 = range.startColumn();
				int x2 = range.endRow();
				int y2 = range.endColumn();
				int tmpX2 = x2;
				int tmpY2 = y2;
				if (!clear) {
					// Counts down over every selected sheet index, writing the same subtotal row
					// into each grouped sheet.
					for (int i = indexes.length; i-- > 0;) {
						SheetModel2 sheet1 = app2.getSheet(indexes[i]);
						if (sheet1 == null)
							continue;

						// Without a total row, cells are shifted first to make room for the result
						// row below the data.
						if (!anchorTop)
							shiftCells(true, ca);

						x2 = selection.getEndRow();
						if (y1 < selection.getStartColumn()) {
							y1 = selection.getStartColumn();
							y2 = selection.getEndColumn();
						}

						for (int iCel = y1; iCel <= y2; iCel++) {
							// last visible row above the original end row
							int endRow;
							// Walks up from the original end row past hidden rows, so the
							// formula's last reference row is the nearest visible row at or above
							// it.
							for (endRow = tmpX2; view.getEditTarget().isRowHidden(endRow); endRow--)
								;

							// With a title row in the selection, the first row is a header and is
							// skipped so the formula does not include it; a selection that ends on
							// the start row keeps it.
							if (anchorLeft && x1 == selection.getStartRow() && tmpX2 != selection.getStartRow()) {
								x1 = x1 + 1;
							}
							// When the filter range already has a total row at its end, that row
							// is excluded so the new formula does not refer to its own cell.
							if (anchorTop && endRow == selection.getEndRow())
								endRow--;

							String strRange = null;
							String anotherStr = null;
							if ("QA_SUBTOTAL".equals(subtotal)) {
								strRange = SheetUtils.getRangeText(y1, x1, 1, 1)
										+ ":"
										+ SheetUtils.getRefText(sheet1
												.getBookName(), sheet1.getSheetName(), iCel, endRow,
												1, 1, false, SheetFormulaUtil.isEnabled());
							} else if ("QA_SUBTOTAL_PERCENTAGE".equals(subtotal)) {
								strRange = view.formatRef(x1, iCel, endRow, iCel);
								anotherStr = AddressFormat.format(x1, y1, endRow, y2);
							} else {
								strRange = view.formatRef(x1, iCel, endRow, iCel);
							}
							CellStyle2 cell = sheet1.getCellStyle(x2, iCel);
							if (cell == null) {
								cell = new CellStyle2(sheet1);
							}

							try {
								// The percentage form divides the column's subtotal by a SUBTOTAL
								// over the whole selected block and formats the result cell as
								// "0%".
								if ("QA_SUBTOTAL_PERCENTAGE"
										.equals(subtotal)) {
									obj = FormulaUtil
											.parse(
													subFormula
															+ strRange
															+ ")/"
															+ "SUBTOTAL"
															+ '(' + functionNo
															+ ArgSeparator
																	.separator()
															+ anotherStr
															+ ")",
													sheet1, endRow, iCel);
									cell.hasNumberFormat = true;
									cell.formatType = 6;
									cell.formatPattern = "0%";
									sheet1.setCellStyle(x2, iCel, cell,
													false, ca);
								} else {
									obj = FormulaUtil
											.parse(
													subFormula
															+ strRange
															+ ")", sheet1,
													x2, iCel);
								}
							} catch (Exception e) {
								// A formula that fails to parse leaves obj null, and null is then
								// written as the cell value.
								obj = null;
							}
							sheet1.setCellValue(x2, iCel, obj, ca);
						}

						RecalcController.applyRectFlag(app2, app2
								.getSheet(indexes[i]), x2, y1, x2, y2, true);
						RangeHelper.refreshArea(app2, sheet1, x2, y1, 1,
								y2 - y1 + 1, true);

						// The number format of each result cell follows the style found for its
						// formula; COUNT (102) and COUNTA (103) are forced to General because a
						// count should not take, for example, a currency format from the data.
						for (int iCel = y1; iCel <= y2; iCel++) {

							int f = BorderMatcher.findStyleIndex(
									sheet,
									x2,
									iCel,
									((SheetStorage) obj)
											.getFormatId());

							if (f != -1) {
								CellStyle2 cell = sheet.getSpreadsheet()
										.getStyleTable().getStyle(f);
								if (cell.hasNumberFormat) {
									CellStyle2 newCellStyle2 = new CellStyle2(
											sheet);
									newCellStyle2.hasNumberFormat = true;
									if (functionNo == 102
											|| functionNo == 103) {
										newCellStyle2.formatType = 0;
										newCellStyle2.formatPattern = "General";
									} else {
										newCellStyle2.formatType = cell.formatType;
										newCellStyle2.formatPattern = cell.formatPattern;
									}

									sheet.setStyle(
											x2, iCel,
											newCellStyle2, null);
								}
							}
						}
					}
				} else {
					// The clear branch writes row totals into the column to the right of the
					// selection when the selection starts at or above the content and reaches at
					// most one column past it, or when it is one row starting left of the content.
					if ((getContentRange().startRow() >= x1 && y2 <= getContentRange()
							.getEndColumn() + 1)
							|| (y1 < getContentRange().getStartColumn() && x1 == x2)) {
						x1 = getContentRange().startRow();
						x2 = getContentRange().endRow();
						for (int i = indexes.length; i-- > 0;) {

							SheetModel2 sheet1 = app2.getSheet(indexes[i]);
							if (sheet1 == null)
								continue;

							// Same header and total-row exclusions as the column case, applied to
							// the rows of the content range.
							if (anchorLeft && x1 == selection.getStartRow()) {
								x1 += 1;
							}
							if (anchorTop && x2 == selection.getEndRow()) {
								x2 -= 1;
							}

							for (int iCel = x1; iCel <= x2; iCel++) {
								for (int endCol = tmpY2; view.getEditTarget().isColumnHidden(endCol); endCol--)
									;
								String strRange = view.formatRef(iCel, y1,
										iCel, selection.getEndColumn());

								CellStyle2 cell = sheet1
										.getSpreadsheet().getStyleTable().findStyle(sheet1.getStyleIndex(iCel, selection.getEndColumn()), true);
								if (cell == null) {
									cell = new CellStyle2(sheet1);
								}

								try {
									obj = FormulaUtil.parse(subFormula
											+ strRange + ")", sheet1,
											iCel, y2);
								} catch (Exception e) {
									obj = null;
								}

								// The existing total row keeps its contents; only data rows get a
								// row formula.
								if (anchorTop && iCel == selection.getEndRow()) {
									continue;
								}

								sheet1.setCellValue(iCel, selection.getEndColumn() + 1,
										obj, ca);
								sheet1.setStyle(iCel, selection.getEndColumn() + 1,
										cell, ca);

							}

							sheet.getSpreadsheet().getStyleTable().findStyle(
									sheet.getStyleIndex(selection.getStartRow() + 1, selection.getEndColumn() + 1), true);

							app2
									.runCommand(
											new SheetModel2[] { sheet1 },
											new CellRange[] { new CellRange(
													x1, getRange().getEndColumn() + 1, x2,
													getRange().getEndColumn() + 1) }, 26,
											ca);

							sheet.getSpreadsheet().getStyleTable().findStyle(
									sheet.getStyleIndex(selection.getStartRow() + 1, selection.getEndColumn() + 1), true);

							RecalcController.applyRect(app2, app2
									.getSheet(indexes[i]), x1, getRange().getEndColumn() + 1,
									x2, getRange().getEndColumn() + 1);
							RangeHelper.refreshArea(app2, sheet1, x1, getRange().getEndColumn() + 1,
									x2 - x1 + 1, 1, true);
						}
					} else if (getContentRange().startRow() != x1) {
						switch (functionNo) {
						case 101:
							subFormula = "=SUBTOTAL(101,";
							break;
						case 102:
							subFormula = "=SUBTOTAL(102,";
							break;
						case 103:
							subFormula = "=SUBTOTAL(103,";
							break;
						case 104:
							subFormula = "=SUBTOTAL(104,";
							break;
						case 105:
							subFormula = "=SUBTOTAL(105,";
							break;
						case 109:
							subFormula = "=SUBTOTAL(109,";
							break;
						default:
							break;
						}
						if (ranges != null && ranges.size() > 0) {
							CellRange ar1 = (CellRange) ranges.get(0);
							int x = ar1.getStartRow();
							int y = ar1.getStartColumn();
							int x11 = ar1.getEndRow();
							int y11 = ar1.getEndColumn();
							int contentX = getContentRange().getStartRow();
							for (int iCel = x; iCel <= x11; iCel++) {
								for (int kkk = y; kkk <= y11; kkk++) {
									// Each formula covers its column from the start of the content
									// down to the row just above the target cell, offset by the
									// target's distance from the block start.
									int xxx = contentX + iCel - x;
									int yyy = kkk;
									int ppp = iCel - 1;
									int qqq = kkk;
									String strRange = view.formatRef(xxx, yyy, ppp, qqq);
									sheet
											.setCellValue(iCel, kkk, FormulaUtil
													.parse(subFormula
															.concat(strRange),
															sheet, iCel, kkk), ca);
								}
							}
							RecalcController.applyRectFlag(app2, sheet, x, y, x11,
									y11, true);
							RangeHelper.refreshArea(app2, sheet, x, y, x11,
									y11, true);
						}

						if (y2 > getRange().getEndColumn()) {
							if (y2 > selection.getEndColumn()
									&& x2 > selection.getEndRow()) {
								// Records the old selection before it grows by one row, so undo
								// can restore it.
								ca.addEdit(new SettingSwapAction(this,
										selection,
										0));
								selection.setEndRow(selection.getEndRow() + 1);
							}

							app2.runCommand(new SheetModel2[] { sheet },
													new CellRange[] { new CellRange(
															x1,
															selection.getEndColumn() + 1,
															x2, y2) }, 26, ca);
						}
					}
				}

				// After writing, the selection is moved or extended so it includes the new totals,
				// for example one row lower when it began on the title row.
				CellRange c = new CellRange((CellRange) oldRanges.get(0));
				if (!clear) {
					if (c.startRow() == getRange().startRow() && isTitleRow()
							&& c.getEndRow() <= getContentRange().getEndRow()) {
						c.setStartRow(c.startRow() + 1);
						c.setEndRow(c.endRow() + 1);
						newRanges.add(c);

						view.getEditTarget().setSelectedRanges(newRanges, true);
					} else if (c.startRow() == getContentRange().getStartRow()
							&& c.getEndRow() <= getContentRange().getEndRow()) {
						c.setEndRow(c.endRow() + 1);
						newRanges.add(c);

						view.getEditTarget().setSelectedRanges(newRanges, true);
					} else if (c.startColumn() < getContentRange().getStartColumn()
							&& c.getStartRow() < getContentRange().getStartRow()) {
						c.setStartColumn(getContentRange().startColumn());
						c.setStartRow(getContentRange().startRow());
						c.setEndRow(getContentRange().endRow() + 1);
						newRanges.add(c);

						view.getEditTarget().setSelectedRanges(newRanges, true);
					} else if (c.startColumn() < getContentRange().getStartColumn()) {
						c.setStartColumn(getContentRange().startColumn());
						c.setEndColumn(getContentRange().endColumn());
						c.setStartRow(c.startRow());
						c.setEndRow(getContentRange().endRow() + 1);
						newRanges.add(c);

						view.getEditTarget().setSelectedRanges(newRanges, true);
					} else {
						c.setStartRow(getContentRange().startRow());
						c.setEndRow(c.endRow());
						newRanges.add(c);

						view.getEditTarget().setSelectedRanges(newRanges, true);
					}
				} else {
					if (y1 < getContentRange().getStartColumn() && range.startRow() == range.endRow()) {
						c.setEndColumn(getContentRange().endColumn());
						newRanges.add(c);

						view.getEditTarget().setSelectedRanges(newRanges, true);
					} else if (x1 == x2 && y2 > y1 && y2 <= getContentRange().getEndColumn()
							&& getContentRange().getStartRow() == getContentRange().getEndRow()) {
						if (isTitleRow() && c.startRow() == getRange().startRow()) {
							c.setStartRow(getContentRange().startRow());
						}
						c.setEndColumn(getContentRange().endColumn());
						newRanges.add(c);

						view.getEditTarget().setSelectedRanges(newRanges, true);
					} else if (range.getStartRow() == getRange().getStartRow() && x2 > x1
							&& range.getEndColumn() > filterContentRange.getEndColumn()) {
						c.setStartRow(getContentRange().getStartRow());
						c.setEndColumn(c.getEndColumn());

						newRanges.add(c);

						view.getEditTarget().setSelectedRanges(newRanges, true);
					} else {
						if (x1 <= getContentRange().getStartRow()) {
							c.setStartRow(getContentRange().startRow());
						} else {
							c.setStartRow(x1);
						}
						c.setEndColumn(c.endColumn());

						newRanges.add(c);

						view.getEditTarget().setSelectedRanges(newRanges, true);
					}
				}
			}
			// Only an edit created by this method is ended and labelled; the label stays empty for
			// subtotal names other than the six listed.
			if (ca != null && endCa == false) {
				ca.end();
				String applyCmd = "";
				if (subtotal.equals("SUM")) {
					applyCmd = "自动求和";
				} else if (subtotal.equals("AVERAGE")) {
					applyCmd = "平均值";
				} else if (subtotal.equals("COUNTA")) {
					applyCmd = "计数值";
				} else if (subtotal.equals("COUNT")) {
					applyCmd = "计数";
				} else if (subtotal.equals("MAX")) {
					applyCmd = "最大值";
				} else if (subtotal.equals("MIN")) {
					applyCmd = "最小值";
				}

				SheetFormulaUtil.applyToSheet(ca, app2, applyCmd);
				// The undo entry just registered is taken to be a ListTableView, so it can restore
				// the old selection and active cell.
				CompoundEdit undoAction = (CompoundEdit) SheetFormulaUtil
						.getCurrentUndoManager(sheet.getSpreadsheet().getContext())
						.lastEdit();
				((ListTableView) undoAction).setRanges(oldRanges, newRanges);
				((ListTableView) undoAction).setActiveCell(cCellRange.startRow(),
						cCellRange.startColumn());
			}
			sheet.getSpreadsheet().getContext().changeSupport.fire(0);
			view.getEditTarget().fireChange(33554432L);
			return;
		}
	}

	private String localizedFunctionName(String subtotal) {
		if ("SUM".equals(subtotal)) {
			return "求和";
		} else if ("AVERAGE".equals(subtotal)) {
			return "平均值";
		} else if ("COUNTA".equals(subtotal)) {
			return "计数";
		} else if ("QA_SUBTOTAL_PERCENTAGE".equals(subtotal)) {
			return "汇总百分比";
		} else if ("QA_SUBTOTAL".equals(subtotal)) {
			return "汇总";
		} else {
			return null;
		}
	}

	// SUBTOTAL function number for the given function name
	private int functionCode(String strFunction) {
		if ("SUM".equals(strFunction)) {
			return 109;
		} else if ("AVERAGE".equals(strFunction)) {
			return 101;
		} else if ("COUNTA".equals(strFunction)) {
			return 103;
		} else if ("MAX".equals(strFunction)) {
			return 104;
		} else if ("MIN".equals(strFunction)) {
			return 105;
		} else if ("COUNT".equals(strFunction)) {
			return 102;
		} else if ("QA_SUBTOTAL_PERCENTAGE".equals(strFunction)) {
			return 109;
		} else if ("QA_SUBTOTAL".equals(strFunction)) {
			return 109;
		}
		return -1;
	}

	/**
	 * 0 means no function (-1); 2, 3, 6 and 8 have their own mappings, and any other value v maps
	 * to 100 + v, for example 4 gives 104.
	 */
	private int mapFunctionCode(int function) {
		switch (function) {
		case 0:
			return -1;
		case 2:
			return 103;
		case 3:
			return 102;
		case 6:
			return 109;
		case 8:
			return 110;
		default:
			return 100 + function;
		}
	}

	/**
	 * x2 is the row of the result cell, so the reference stops at x2 - 1; in R1C1 mode, with x1 =
	 * 5 and x2 = 9, it is R[-4]C:R[-1]C.
	 */
	private String buildRangeReference(int x1, int x2, int y) {
		String topLeft = null;
		String bottomRight = null;
		if (SheetFormulaUtil.ssEnabled) {
			topLeft = "R[-" + (x2 - x1) + "]C";
			bottomRight = "R[-1]C";
		} else {
			CellRange contentRange = getContentRange();
			// When the reference spans the whole content column (one row more with a total row
			// present), a structured reference to the column title is used; '@' is escaped with a
			// leading quote.
			if (x1 == contentRange.getStartRow()
					&& ((!anchorTop && x2 == contentRange.getEndRow()) || (anchorTop && x2 - 1 == contentRange
							.getEndRow()))) {
				String temp = getTitleText(y - contentRange.getStartColumn() + 1);
				if (temp.indexOf('@') > -1) {
					temp = temp.replace("@", "'@");
				}
				return "[" + temp + "]" + ")";
			} else {
				topLeft = SheetUtils
						.getRangeAddress(x1, y, x1, y);
				bottomRight = SheetUtils.getRangeAddress(x2 - 1, y,
						x2 - 1, y);
			}

		}
		// The closing parenthesis is included, so callers append only the function prefix.
		return topLeft.concat(":").concat(bottomRight).concat(")");
	}

	/**
	 * Returns null for an empty formula or one that fails to parse or recalculate; a parsed
	 * formula is recalculated before it is returned.
	 */
	private Object evaluateFormula(SheetModel2 sheet, int row, int col,
			String formula) {
		if (formula == null || formula.length() == 0) {
			return null;
		}
		Object result;
		try {
			result = FormulaUtil.parseFormula(
					formula, sheet, row, col);
			if (result instanceof SheetStorage) {
				CellEvaluator
						.recalcCell((SheetStorage) result,
								sheet, row, col);
			}
		} catch (Exception ignore) {
			return null;
		}
		return result;
	}

	public boolean shiftRange(int command, int firstRow, int firstCol, int lastRow, int lastCol, CompoundEdit edit) {
		return shiftRangeWithOptions(command, firstRow, firstCol, lastRow, lastCol, edit, true, false, false);
	}

	/**
	 * The range is first clipped to the selection; deferUpdates is reset on every exit.
	 */
	public boolean shiftRangeWithOptions(int command, int firstRow, int firstCol, int lastRow, int lastCol, CompoundEdit edit, boolean notifyChanges, boolean forceMove, boolean deferUpdates) {
		if (deferUpdates) {
			this.deferUpdates = true;
		}
		int rangeMinX = selection.startRow();
		int rangeMaxX = selection.endRow();
		int rangeMinY = selection.startColumn();
		int rangeMaxY = selection.endColumn();
		lastCol = lastCol > rangeMaxY ? rangeMaxY : lastCol;
		lastRow = lastRow > rangeMaxX ? rangeMaxX : lastRow;
		firstRow = firstRow < rangeMinX ? rangeMinX : firstRow;
		firstCol = firstCol < rangeMinY ? rangeMinY : firstCol;
		if (!tryShiftRange(command, firstRow, firstCol, lastRow, lastCol, edit, notifyChanges, forceMove)) {
			this.deferUpdates = false;
			return false;
		}
		boolean atLeft = firstCol == rangeMinY;
		boolean atRight = lastCol == rangeMaxY;
		switch (command) {
		case 0:
			resizeSelection(atLeft, false, firstCol, lastCol, edit);
			break;
		case 1:
			// Command 1 inserts the same number of columns right after lastCol; with columns 3 to
			// 4 the new ones are 5 to 6.
			int rightColumn = lastCol + lastCol - firstCol + 1;
			resizeSelection(false, rightColumn > rangeMaxY, lastCol + 1, rightColumn, edit);
			break;
		case 3:
			// Inserting rows below the last row extends the range by the number of rows inserted.
			if (rangeMaxX == lastRow)
				applyRange(rangeMinX, rangeMinY, rangeMaxX + 1 + lastRow - firstRow, rangeMaxY, edit, 1, rangeMaxY);
			break;
		default:
			break;
		}
		this.deferUpdates = false;
		lastRange = new CellRange(rangeMinX, rangeMinY, rangeMaxX, rangeMaxY);
		return true;
	}

	// 0/1: insert columns, 2/3: insert rows, 4: delete columns, 5: delete rows
	private boolean tryShiftRange(int command, int firstRow, int firstCol, int lastRow, int lastCol, CompoundEdit edit, boolean notifyChanges, boolean forceMove) {
		SpreadsheetView app2 = sheet.getSpreadsheet();
		int rangeMinX = selection.startRow();
		int rangeMaxX = selection.endRow();
		int rangeMinY = selection.startColumn();
		int rangeMaxY = selection.endColumn();
		// Makes sure a condition object exists before the shifts below, which may rely on it.
		if (attributeHolder != null && attributeHolder.getCondition() == null) {
			ConditionState conditionalFilter = new ConditionState();
			attributeHolder.setCondition(conditionalFilter);
		}
		if (command == 0 || command == 1) {
			CellRange ar = command == 0 ? new CellRange(rangeMinX, firstCol, rangeMaxX, lastCol)
					: new CellRange(rangeMinX, lastCol + 1, rangeMaxX, lastCol + lastCol - firstCol + 1);
			// Every branch checks protection first and changes nothing when the target cells are
			// protected.
			if (app2.checkProtection(new SheetModel2[] { sheet }, new CellRange[] { ar }, 8, notifyChanges) != null) {
				return false;
			}
			if (command == 0) {
				if (attributeHolder != null) {
					ActionList action = insertRangeCells(firstCol, lastCol - firstCol + 1);
					if (edit != null)
						edit.addEdit(action);
				}
			} else {
				if (attributeHolder != null) {
					ActionList action = insertRangeCells(lastCol + 1, lastCol - firstCol + 1);
					if (edit != null)
						edit.addEdit(action);
				}
			}
			app2.insertCells(new SheetModel2[] { sheet }, new CellRange[] { ar }, 8, false, edit);
		} else if (command == 2 || command == 3) {
			CellRange ar = command == 2 ? new CellRange(firstRow, rangeMinY, lastRow, rangeMaxY)
					: new CellRange(lastRow + 1, rangeMinY, lastRow + (lastRow - firstRow + 1), rangeMaxY);
			if (app2.checkProtection(new SheetModel2[] { sheet }, new CellRange[] { ar }, 6, notifyChanges) != null) {
				return false;
			}
			if (command == 2) {
				if (attributeHolder != null) {
					ActionList action = insertSpace(firstRow, lastRow - firstRow + 1);
					if (edit != null)
						edit.addEdit(action);
				}
			} else {
				if (attributeHolder != null) {
					ActionList action = insertSpace(lastRow + 1, lastRow - firstRow + 1);
					if (edit != null)
						edit.addEdit(action);
				}
			}
			app2.insertRange(new SheetModel2[] { sheet }, new CellRange[] { ar }, 6, false, -1, edit);
			if (command == 2) {
				// Rows inserted above are given the range's style.
				RangeStyler.applyStyleToArea(
						sheet, (short) 127, firstRow,
						rangeMinY, lastRow,
						rangeMaxY, null);
			}
		} else if (command == 4) {
			CellRange ar = new CellRange(rangeMinX, firstCol, rangeMaxX, lastCol);
			if (app2.checkProtection(new SheetModel2[] { sheet }, new CellRange[] { ar }, 9, notifyChanges) != null) {
				return false;
			}
			app2.removeCells(new SheetModel2[] { sheet }, new CellRange[] { ar }, 9, edit);
		} else if (command == 5) {
			CellRange ar = new CellRange(firstRow, rangeMinY, lastRow, rangeMaxY);
			if (app2.checkProtection(new SheetModel2[] { sheet }, new CellRange[] { ar }, 7, notifyChanges) != null) {
				return false;
			}
			// The total-row flag is saved before the delete so undo can restore it.
			edit.addEdit(new SettingSwapAction(this, anchorTop, 2));
			// Deleting a row at the range edge drops the total row and clears the cached filter
			// items and indexes.
			if (coversRowEdge(firstRow, rangeMinY, lastRow, rangeMaxY) && !forceMove) {
				anchorTop = false;
				autoSelect = true;
				filterItems = null;
				cachedIndexes = null;
			}
			app2.removeCells(new SheetModel2[] { sheet }, new CellRange[] { ar }, 7, edit);
			// A range must keep at least two rows; when it would shrink below that, a row is
			// inserted back below the first row.
			if (selection.getRowCount() < 2 && !anchorTop && anchorLeft) {
				CellRange[] ranges = { new CellRange(selection.getStartRow() + 1, selection.getStartColumn(), selection.getStartRow() + 1, selection.getEndColumn()) };
				app2.insertCells(new SheetModel2[] { sheet }, ranges, 6, false, edit);
				selection.setEndRow(selection.endRow() + 1);
			}
			if (selection.getRowCount() < 3 && anchorTop && !forceMove
					&& (anchorLeft || (!anchorLeft && selection.getRowCount() < 2))) {
				refreshSubtotalRows(selection.getEndRow(), selection.getEndRow() + 1, edit);
				if (!anchorLeft)
					selection.setStartRow(selection.getStartRow() - 1);
			}
		}
		return true;
	}
}
