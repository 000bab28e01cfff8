package app.sheet.subtotal;

import app.filter.view.RangeLayout;
import app.sheet.edit2.DoorStateCache;
import app.names.DefinedName;
import app.sheet.cells.FillTaskBase;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.CellOperations;
import emo.system.MessageBox;

import java.util.HashMap;
import java.util.Vector;

/**
 * 自动筛选。
 */

public class AutoFilter extends DefinedName implements CellOperations {
	SheetModel2 sheet;


	private CellRange selection;


	boolean anchorLeft = true;


	boolean anchorTop;


	BinderImpl binder;

	boolean enabled = true;

	private int[] cachedIndexes;


	private int[] borderRefs;

	private String[] labels;

	private RangeLayout styleCache;

	boolean autoFit2 = true;

	/**
	 * Returns null when the filter raises no objection to the operation. A message key or false
	 * blocks it, and when show is true the message is also displayed.
	 */
	@Override
	public Object fetchValue(CalcEvent event, boolean show) {
		int eventType = event.getType();

		// These two event types are never checked against the filter.
		if (eventType == 22 || eventType == 40) {
			return null;

		}

		if(sheet.getBook() == null){
			return null;
		}

		if(sheet.getBook().getSelectedSheets() == null){
			return null;
		}
		// Several checks below refuse an operation when more than one sheet is selected.
		int num = sheet.getBook().getSelectedSheets().length;

		// With several sheets selected this event is refused outright. With one sheet it always
		// passes.
		if (eventType == 80) {
			if (num > 1) {
				if (show) {
					MessageBox.showMessage("w11918");

				}

				return false;

			} else {
				return null;

			}
		}

		CellRange[] ranges;
		CellRange[] ranges2;
		SheetModel2[] sheets;
		int x1;
		int y1;
		int x2;
		int y2;


		ranges = event.getRanges();

		ranges2 = event.getTargetRanges();

		sheets = event.getSheets();

		// With no ranges or sheets there is nothing to test, so the operation passes.
		if(ranges == null || sheets == null) {
			return null;
		}

		// Each range is checked in turn. Most branches return on the first non-null range, so
		// later ranges are only reached through a continue.
		for (int k = 0; k < ranges.length; k++) {
			if (ranges[k] == null) {
				continue;

			}

			// x1/y1 are the start/end rows, x2/y2 the start/end columns
			x1 = ranges[k].getStartRow();
			y1 = ranges[k].getEndRow();
			x2 = ranges[k].getStartColumn();
			y2 = ranges[k].getEndColumn();

			// These are the bounds of the filter selection, compared against the event range.
			int startRow = selection.getStartRow();
			int endRow = selection.getEndRow();
			int beginColumn = selection.getStartColumn();
			int endColumn = selection.getEndColumn();
			int getactivity = sheet.getActiveRow();
			int getacCol = sheet.getActiveColumn();
			boolean isEXIST = binder.hasFilter(sheet, getactivity, getacCol, getactivity, getacCol);
			// The arguments go in the order first row, first column, last row, last column. The
			// checks below treat results below 3 differently from 3 and above.
			int relation = classifyRect(sheet, x1, x2, y1, y2);

			if (eventType == 26) {

				if (num > 1 && isEXIST) {
					if (show) {
						MessageBox.showMessage("w11425");

					}

					return "w11425";

				}

				return null;

			} else if (eventType == 2) {
				Object cutType = event.getParameter();

				if (ranges2 != null && ranges2.length > 0 && cutType != null && cutType instanceof String
						&& (String) cutType == "cutInsertPaste") {
					CellRange range = ranges2[0];

					// A cut-insert paste passes only if its target covers the whole filter
					// selection on both axes.
					if (range.getFirstRow() <= startRow && range.getLastRow() >= endRow
							&& range.getFirstColumn() <= beginColumn && range.getLastColumn() >= endColumn) {
						return null;

					}

					MessageBox.showMessage("w10006");

					return "w10006";
				}

				// This counts filters in rows x1..y1 across every column up to index 16383, then
				// in the band shifted up one row. More than one filter there, plus any filter one
				// row higher, blocks the operation.
				int c1 = binder.getFilters(sheet, x1, 0, y1, 16383).length;
				int c2 = binder.getFilters(sheet, x1-1, 0, y1-1, 16383).length;
				if (c1 > 1 && c2 > 0) {
					if (show) {
						MessageBox.showMessage("w11419");

					}

					return "w11419";

				}

				// The operation passes when the range crosses no filter. With several sheets
				// selected, those rows must also hold no filter.
				if (!binder.crossesFilter(sheet, x1, x2, y1, y2) && (num <= 1 || !binder.hasFilter(sheet, x1, 0, y1, 16383))) {
					return null;

				}

				if (show) {
					MessageBox.showMessage("w11419");

				}

				return "w11419";

			} else if (eventType == 3) {
				if (num > 1) {
					if (show) {
						MessageBox.showMessage("w11419");

					}
					
					return "w11419";
				}
				
				// With anchorLeft set, a range that starts at or above the first filter row but
				// ends before the last filter row is refused with its own message.
				if (anchorLeft && (relation == 0 || relation == 2 || x1 <= startRow && y1 >= startRow)
						&& x1 <= startRow && y1 < endRow) {
					if (show) {
						MessageBox.showMessage("w11427");

					}

					return "w11427";

				}

				if (relation < 3) {
					if (x1 <= startRow && endRow <= y1) {
						continue;

					}
					if (x1 <= startRow && endRow <= y1) {
						MessageBox.showMessage("w11419");

						return "w11419";

					}
				}

				return null;

			} else if (eventType == 4 || eventType == 5) {
				// This is the column counterpart of the row check above. Rows 0..1048575 span
				// every row of the columns x2..y2.
				int c1 = binder.getFilters(sheet, 0, x2, 1048575, y2).length;
				int c2 = binder.getFilters(sheet, 0, x2 - 1, 1048575, y2 - 1).length;
				if (c1 > 1 && c2 > 0) {
					if (show) {
						MessageBox.showMessage("w11419");

					}

					return "w11419";

				}

				if (num > 1 && binder.hasFilter(sheet, 0, x2, 1048575, y2)) {
					if (show) {
						MessageBox.showMessage("w11419");

					}

					return false;

				}

				return null;

			} else if (eventType == 6) {
				// The operation passes when the range spans all filter columns, lies fully left,
				// right or below the selection, or does not touch the filter (relation above 2).
				// Even then, an active filter blocks it when the full-width range ends above the
				// first row.
				if (x2 <= beginColumn && y2 >= endColumn || y2 < beginColumn || x2 > endColumn || x1 > endRow
						|| relation > 2) {
					if (x2 <= beginColumn && y2 >= endColumn && y1 < startRow && isFiltered()) {
						if (show) {
							MessageBox.showMessage("w11925");

						}

						return "w11925";

					}

					return null;

				}

				if (show) {
					MessageBox.showMessage("w11419");

				}

				return "w11419";

			} else if (eventType == 7) {
				// This check only runs when show is true. Without it, relation 0 falls through to
				// the later checks.
				if (relation == 0 && show) {
					if (anchorLeft && x1 == startRow) {
						MessageBox.showMessage("w11427");

						return "w11427";

					}

					MessageBox.showMessage("w11419");

					return "w11419";

				}

				if (relation == 2 && anchorLeft && x1 == startRow) {
					if (show) {
						MessageBox.showMessage("w11427");

					}

					return "w11427";

				}

				if (x2 <= beginColumn && y2 >= endColumn || y2 < beginColumn || x2 > endColumn || x1 > endRow) {
					if (relation == 2 && anchorLeft && x1 == startRow) {
						if (show) {
							MessageBox.showMessage("w11427");

						}

						return "w11427";

					}

					if (x2 <= beginColumn && y2 >= endColumn && y1 < startRow && isFiltered()) {
						if (show) {
							MessageBox.showMessage("w11925");

						}

						return "w11925";

					}

					return null;

				}

				if (show) {
					MessageBox.showMessage("w11419");

				}

				return "w11419";

			} else if (eventType == 8) {
				// The operation passes when the range starts on the first filter row and reaches
				// the last row, or lies outside the filter.
				if (x1 == startRow && y1 >= endRow || x1 > endRow || y1 < startRow || x2 > endColumn) {
					return null;

				}

				if (show) {
					MessageBox.showMessage("w11419");

					return "w11419";

				}

				// Passing false to checkShiftedRange tests a column shift, not a row shift.
				return checkShiftedRange(x1, x2, y1, y2, false);

			} else if (eventType == 9) {
				if (x1 <= endRow && y1 >= startRow && x2 <= endColumn) {
					// A range that spans all filter rows but resolves to another filter passes.
					if (x1 <= startRow && y1 >= endRow && binder.getFilter(sheet, x1, x2, y1, y2) != this) {
						return null;
					}

					if (relation == 1) {
						return null;
					}

					if (relation == 2) {
						if (binder.getFilter(sheet, x1, x2, y1, y2) == this) {
							return null;

						}

						// The filter may keep relation 2 if nothing to the right of the range is
						// filtered, or if the filter there passes checkFilter with mode 2.
						if (!binder.hasFilter(sheet, x1, y2 + 1, y1, 16383)
								|| binder.checkFilter(sheet, x1, y2 + 1, y1, 16383, 2)) {
							return null;
						}
					}

					if (show) {
						MessageBox.showMessage("w11419");

					}

					return "w11419";

				}

				return null;

			} else if (eventType == 20) {
				// The operation is refused only when two or more filters meet the range and at
				// least one of them does not classify it as 1. The range is then selected so it
				// can be seen.
				AutoFilter[] autofiltres = binder.getFilters(sheets[0], x1, x2, y1, y2);
				int count = 0;
				if (autofiltres != null && autofiltres.length > 1) {
					int len = autofiltres.length;
					for (int i = 0; i < len; i++) {
						AutoFilter dataBase = autofiltres[i];

						int boundary = dataBase.classifyRect(sheets[0], x1, x2, y1, y2);
						if (boundary == 1) {
							count++;

						}
					}

					if (count == len) {
						return null;

					}

					if (show) {
						MessageBox.showMessage("w11419");

					}

					Vector<CellRange> vector = new Vector<CellRange>();
					vector.add(new CellRange(x1, x2, y1, y2));
					sheet.setSelection(vector);
					return "w11419";

				}

				return null;

			} else if (eventType == 27) {
				if (event.getSheets().length > 1 && relation < 3) {
					if (show) {
						MessageBox.showMessage("w11425");
					}
					return "w11425";
				}

				return probeShiftTarget(relation, x1, x2, y1, show, eventType, show);

			} else if (eventType == 28) {
				if (relation < 3 && (y2 != x2 || y1 != x1)) {
					if (show) {
						MessageBox.showMessage("w11426");
					}
					return "w11426";
				}

				return null;

			} else if (eventType == 31 || eventType == 32) {
				if (num > 1 && (isEXIST || eventType == 32)) {
					if (show) {
						MessageBox.showMessage("w11425");
					}
					return "w11425";
				}

				SheetDocument copy = null;
				int paramType = -1;
				int param = -1;
				SheetModel2 sh;
				Object obj = event.getParameter();
				if(obj instanceof SheetDocument) {
					copy = (SheetDocument) obj;
				} else if(obj instanceof Object[]) {
					copy = (SheetDocument) ((Object[]) obj)[0];
					// An Object[] parameter holds the source document at index 0 and an Integer at
					// index 1.
					param = (Integer) ((Object[]) obj)[1];
				} else if(obj instanceof HashMap) {
					Object p = ((HashMap) obj).get("sourceAppType");
					if(p != null && p instanceof Integer) {
						paramType = (Integer) p;
					}
				} else if("clearFormat".equals(obj)) {
					CellRange cell = ranges[0];

					// Clearing formats passes unless the cell classifies as 2. In that case any
					// positive borderRefs entry in its columns blocks the clear.
					if(classifyRect(sheet, cell.getFirstRow(), cell.getFirstColumn(), cell.getLastRow(), cell.getLastColumn()) != 2) {
						return true;
					}
					if(borderRefs != null && borderRefs.length > 0 ) {
						// borderRefs is indexed from the first selection column. For example, a
						// selection starting at column 3 and a cell over columns 5..6 check
						// indexes 2..3.
						int c = cell.getFirstColumn() - selection.getFirstColumn();
						int end = cell.getLastColumn() - selection.getFirstColumn();
						while(c <= end) {
							if(borderRefs[c] > 0)
								return false;
							c++;
						}
						
					}

					return true;
				}

				// Source area of the paste
				int top;
				int left;
				int bottom;
				int right;
				if (obj != null && copy != null) {
					sh = copy.getSheet();
					top = copy.getStartRow();
					left = copy.getStartColumn();
					// The copy is given as a start and a count, so the last index is start + count
					// - 1. For example, top 4 with 3 rows gives bottom 6.
					bottom = top + copy.getRowCount() - 1;
					right = left + copy.getColumnCount() - 1;
				} else {
					sh = event.getSheets()[0];
					CellRange source = event.getRanges()[0];
					top = source.getStartRow();
					left = source.getStartColumn();
					bottom = source.getEndRow();
					right = source.getEndColumn();
				}

				AutoFilter[] autofilters = binder.getFilters(sh, top,
				left, bottom, right);

				// When pasting across several filters, any filter that classifies the source as 0
				// refuses it, but only if show is true.
				if (eventType == 32 && autofilters != null && autofilters.length > 1) {
					boolean hit = false;
					for (AutoFilter autofilter : autofilters) {
						int c = autofilter.classifyRect(sh, top,
						left, bottom, right);
						if (c == 0)
							hit = true;
					}					
					if (show && hit) {
						MessageBox.showMessage("w11419");

						return "w11419";

					}
				}

				boolean paste = true;
				boolean paste1 = true;
				CellRange[] targets = event.getRanges();
				if(targets != null && targets[0] != null) {
					int targetTop = targets[0].getStartRow();
					int targetLeft = targets[0].getStartColumn();
					int targetBottom = targets[0].getEndRow();
					int targetRight = targets[0].getEndColumn();

					AutoFilter[] autofilters2 = binder.getFilters(sh, targetTop,
					targetLeft, targetBottom, targetRight);
					
					AutoFilter auto2 = binder.getFilter(sh, 
							sh.getActiveRow(), sh.getActiveColumn(),
							sh.getActiveRow(), sh.getActiveColumn());

					if (autofilters2 != null && autofilters2.length > 1) {
						for (int i = 0; i < autofilters2.length; i++) {
							int m1 = autofilters2[i].getRange().getFirstRow();
							int n1 = autofilters2[i].getRange().getLastRow();
							// A target that starts on a filter's first row but is taller than that
							// filter clears paste, which leads to the message at the end of this
							// branch.
							if (m1 == targetTop && targetBottom - targetTop > n1 - m1) {
								paste = false;
							}
							if (eventType == 31 && auto2 != null) {
								int m1_ = auto2.getRange().getFirstColumn();
								int n1_ = auto2.getRange().getLastColumn();
								int n2_ = auto2.getRange().getLastRow();
								if (autofilters2[i] != auto2) {
									int x1_ = autofilters2[i].getRange().getFirstRow();
									int y1_ = autofilters2[i].getRange().getFirstColumn();
									int y2_ = autofilters2[i].getRange().getLastColumn();
									// paste1 stays true only if no other filter starts above the
									// active filter's last row and overlaps its columns. When it
									// stays true, the operation is refused.
									if (x1_ < n2_ && y1_ <= n1_ && y2_ >= m1_) {
										paste1 = false;
									}
								}
							}
						}							
						if (paste1 && eventType == 31) {
							MessageBox.showMessage("w11526");
							return "w11526";
						}
					}
				}	
				// Events other than 31 and 32 always take this path. Events 31 and 32 take it only
				// when paste was not cleared.
				if ((eventType != 32 && eventType != 31) || paste) {
					if (relation < 3 && hasInvalidReference(sh, top, left, bottom, right, true))
						return false;

					AutoFilter tgtDatabase = binder.getFilter(sh, top, left, bottom, right);

					// A result of -1 marks a source that no filter covers.
					int tgtRelation = (tgtDatabase != null) ? tgtDatabase.classifyRect(sh, top, left, bottom, right)
							: -1;

					if (relation < 3 && tgtRelation != 1) {
						if (equals(tgtDatabase) && overlapsLastRow(top, left, bottom, right) && x1 >= startRow && x2 >= beginColumn
								&& y1 > (bottom > endRow ? endRow - 1 : endRow)) {
							MessageBox.showMessage("w11969");

							return "w11969";

						}
					}

					if (tgtDatabase != null && tgtRelation == 1) {
						// If the source lies wholly in another filter, only a start cell inside
						// this filter needs the shift test.
						if (tgtDatabase != this) {
							if (getRange().containsCell(x1, x2)) {
								return probeShiftTarget(relation, x1, x2, y1, show, eventType, show);
							}
						} else {
							if (eventType == 32 && binder.getFilter(sh, x1, x2, y1, y2) != null) {
								return null;
							}
							// A param of -1 or 3 skips the query of operation 46.
							if (param != -1 && param != 3 &&
									sheet.getBook().queryOperation(new SheetModel2[] {
											sheet }, ranges, 46, false) != null) {
								if (show) {
									MessageBox.showMessage("w11417");

								}

								return "w11417";
							}
						}

						return null;
					}

					if (relation > 2) {
						return null;
					}

					return probeShiftTarget(relation, x1, x2, y1, show, eventType, show);
				}

				MessageBox.showMessage("w11526");
				return "w11526";

			} else if (eventType == 41) {

				if (relation < 3 && relation != 1) {
					if (show) {
						MessageBox.showMessage("w11417");
					}

					return "w11417";

				}

				return null;

			} else if(eventType == 43) {
				
				Object obj = event.getParameter();
				CellRange[] targets = event.getTargetRanges();
				CellRange c = new CellRange();
				if(targets != null && targets[0] != null)
					c = targets[0];
				
				AutoFilter db = binder.getFilter(sheet, c.getFirstRow(), c.getFirstColumn(), c.getLastRow(), c.getLastColumn());
				int p = -1;
				if(db != null) {
					p = db.classifyRange(sheet, c);
				}
				// x1 - 3 and x2 - 3 test the range moved three rows up and three columns left.
				int shiftedRelation = classifyRect(sheet, x1 - 3, x2, y1, y2);
				
				AutoFilter dataBase = binder.getFilter(sheet, x1 - 3, x2, y1, y2);
				AutoFilter db1 = binder.getFilter(sheet, x1, x2 - 3, y1, y2);
				
				if(obj != null && obj.equals("R") && obj.equals("R")) {
					if(dataBase == null && db1 == null) {
						return null;
					}
					if(selection.getColumnCount() > 1 && x2 > endColumn - ranges[k].getColumnCount()) {
						return false;
					}
					if(relation > 2 && shiftedRelation < 3) {
						return false;
					}
					if(p == 0) {
						return false;
					}
					if(p == 1) {
						if(c.containsRange(selection)) {
							return null;
						}
						return false;
					}
					if(anchorTop) {
						return false;
					}
					if(p == 2) {
						// Relation 2 passes only when the target lines up with the filter rows.
						// With anchorLeft it may start on the first row or the row below it.
						if((db.anchorLeft && (c.getFirstRow() == startRow || c.getFirstRow() == startRow + 1) && c.getLastRow() == endRow
								- (endRow - c.getLastRow())) || (!db.anchorLeft && c.getFirstRow() == startRow && c.getLastRow() == endRow)) {
							return null;
						}
						
						return false;
					}
				} 
				if(obj != null && obj.equals("I")) {
					if(relation == 2) {
						return null;
					}
					return false;
				}

				return null;

			} else if (eventType == 45) {
				if (event.getSheets().length > 1 && relation < 3) {
					if (show) {
						MessageBox.showMessage("w11425");
					}
					return "w11425";
				}
				// An Integer parameter requires that no filter partly covers the target range.
				if(event.getParameter() instanceof Integer && !hasNoForeignCells(event.getTargetRanges())) {
					if (show) {
						MessageBox.showMessage("w11921");

					}

					return "w11921";
				}
				
				CellRange[] targets = event.getTargetRanges();
				CellRange c = targets != null?targets[0]:null;
				
				if( relation == 1 && c != null && c.containsRange(selection)
						&& (y1 > endRow || x2 < beginColumn || x1 < startRow)) {
					if (show) {
						MessageBox.showMessage("w11834");

					}
			
					return "w11834";
				}
				return probeShiftTarget(relation, x1, x2, y1, show, eventType, show);
			} else if(eventType == 46) {
				AutoFilter name = binder.getFilter(sheet, x1, x2, y1, y2);
				Object obj = event.getParameter();
				if(name != null) {
					if("SETLISTTITLE".equals(obj)) {
						return false;
					}						
					if("N".equals(obj)) {
						if (show) {
							MessageBox.showMessage("w11417");
						}

						return false;
					}
					if(name == this) {
						// The filter's own title row may only change when allCellsFilled passes
						// for the columns up to y2.
						if(name.isTitleRow() && !allCellsFilled(selection.getFirstRow(), selection.getLastColumn(), y2)) {
							if (show) {
								MessageBox.showMessage("w11417");
							}

							return "w11417";
						}
						return null;
					}
					if(classifyRect(sheet, x1, x2, y1, y2) < 3) {
						if (show) {
							MessageBox.showMessage("w11417");
						}

						return "w11417";
					}
				}
				
				if(relation != 0 && relation != 2) {
					// The rectangle is given to checkLocked as column, row, column, row.
					if (FillTaskBase.checkLocked(sheet.getBook().getDocument(), sheet, new int[][] { {x2, x1, y2, y1 } }, true, true, show)) {
						return false;
					}

					Vector vector = sheet.getRangeVector();
					int size = vector != null ? vector.size() : 0;

					for (int i = 0; i < size; i++) {
						CellRange cr2 = (CellRange)vector.get(i);
						// Any stored range for which compareRange returns 0 blocks the operation.
						int cr = compareRange(cr2, x1, x2, y1, y2);
						if(cr == 0) {
							if (show) {
								MessageBox.showMessage("w11417");
							}

							return "w11417";
						}
					}	

					if(DoorStateCache.isProtectedRange(sheet, x1, x2, y1, y2)) {
						return false;
					}
					return null;
				}

				if (show) {
					MessageBox.showMessage("w11417");
				}

				return "w11417";
			} else if(eventType == 48) {
				if(relation > 2) {
					return null; 
				}
				if(relation != 0 && relation != 2) {
					return null;
				}
				Object obj = event.getParameter();
				// A Boolean true passes only when the range starts at or left of the first filter
				// column. Otherwise the operation is refused silently with false.
				if(obj != null && ((Boolean)obj).booleanValue()) {
					return x2 <= beginColumn ? null : Boolean.valueOf(false);
				}
				
				if (show) {
					MessageBox.showMessage("w11417");
				}

				return "w11417";

			} else if (eventType == 50) {
				// This blocks ranges that lie in the filter columns and cross the first row
				// (anchorLeft) or the last row (anchorTop).
				if (anchorLeft && x1 >= startRow
						&& y1 <= startRow
						&& x2 >= beginColumn
						&& y2 <= endColumn) {
					return false;

				} else if (anchorTop
						&& x1 >= endRow
						&& y1 <= endRow
						&& x2 >= beginColumn
						&& y2 <= endColumn) {
					return false;

				} else {
					return null;

				}

			} else if (eventType == 60) {
				if ("C".equals(event.getParameter())) {
					CellRange range = event.getRanges()[0];
					if (classifyRange(event.getSheets()[0], range) < 3) {
						return "w11417";
					}
					return null;

				}

				return validateRanges(event.getRanges(), show);
			} else if (eventType == 75) {
				if (relation < 3) {
					if (show) {
						MessageBox.showMessage("w11417");

					}

					return "w11417";

				} else {
					return null;

				}

			} else if(eventType == 100) {
				if (relation < 3) {
					return false;
				}
				return null;
			} else {
				continue;

			}
		}

		// If no range decided the outcome, event 46 is refused and all other events pass.
		if (eventType == 46) {
			return false;

		} else {
			return null;

		}
	}

	/**
	 * Returns false when a filter classifies the first range as 1 but does not fully contain it.
	 * With no ranges or no filters found, it returns true.
	 */
	private boolean hasNoForeignCells(CellRange[] cellRanges) {
		if(cellRanges != null) {
			CellRange range = cellRanges[0];
			AutoFilter[] dbs = binder.getFiltersInRanges(sheet, cellRanges);
			if(dbs != null && dbs.length >= 1) {
				for(AutoFilter db : dbs) {
					if(db.classifyRange(sheet, range) == 1 && !db.getRange().containsRange(range)) {
						return false;
					}
				}
				return true;
			}
		}
		
		return true;
	}

	/**
	 * Shifts the filter range by the size of the inserted block, along rows when isMove is true
	 * and along columns otherwise, then tests the shifted range. true means allowed. For example,
	 * a filter over columns 2..4 with columns 1..2 inserted becomes columns 4..6, and it passes if
	 * the insertion spans all the filter rows.
	 */
	private Object checkShiftedRange(int firstRow, int firstCol, int lastRow, int lastCol, boolean isMove) {
		CellRange currRange = getRange();
		int newStartCol = currRange.getFirstColumn();
		int newStartRow = currRange.getFirstRow();
		int newEndCol = currRange.getLastColumn();
		int newEndRow = currRange.getLastRow();
		if(isMove) {
			// A block that does not meet the filter leaves it unshifted, so the shift is allowed.
			if(!(firstRow > newEndRow || lastCol < newStartCol || firstCol > newEndCol)) {
				newStartRow += lastRow - firstRow + 1;
				newEndRow += lastRow - firstRow + 1;
			} else {
				return true;
			}
		} else {
			if (!(firstCol > newEndCol || lastRow < newStartRow || firstRow > newEndRow)) {
				newStartCol += lastCol - firstCol + 1;
				newEndCol += lastCol - firstCol + 1;
			} else {
				return true;
			}
		}
		// If the block still overlaps the shifted range, the shift is allowed only when both have
		// the same column width.
		if (!(lastCol < newStartCol || lastRow < newStartRow || firstCol > newEndCol || firstRow > newEndRow)) {
			if (lastCol - firstCol == newEndCol - newStartCol) {
				return true;
			} else {
				MessageBox.showMessage("w11419");
				return "w11419";
			}
		}
		if(isMove) {
			if(!(firstCol > currRange.getFirstColumn() || currRange.getLastColumn() > lastCol)) {
				return true;
			} else {
				MessageBox.showMessage("w11419");
				return "w11419";
			}
		} else {
			if(!(firstRow > currRange.getFirstRow() || currRange.getLastRow() > lastRow)) {
				return true;
			} else {
				MessageBox.showMessage("w11419");
				return "w11419";
			}
		}
	}
}
