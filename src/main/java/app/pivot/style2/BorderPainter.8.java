package app.pivot.style2;

import app.format2.CellStyle2;
import app.pivot.table.data.PivotSource;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.FormulaToken;
import app.pivot.FormulaEvaluator;
import app.pivot.PivotStyleManager;
import app.pivot.SheetInteractions;
import sheet.edit.CompoundEdit;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import java.util.Vector;

/**
 * Paints pivot-table style borders over the cells of a view. All state is per call except the
 * unused static fields.
 */
public class BorderPainter {
	private static int cellFlag;
	private static int MIN_INDEX = 1;
	private static int MAX_BYTE = 255;
	/**
	 * One past the largest byte value (256). It is used as a sentinel in styleValue slots,
	 * distinct from any real span of 0 to 255.
	 */
	private static int BYTE_RANGE = BorderPainter.MAX_BYTE + 1;
	private static String[] pivotStyleNames = {"PivotStyleLight8", "PivotStyleLight9", "PivotStyleLight10", "PivotStyleLight11",
		"PivotStyleLight12", "PivotStyleLight13", "PivotStyleLight14"};

	/**
	 * Applies the style borders to the cells of the view that lie in the row or column field area
	 * of the pivot table.
	 */
	private static void drawStyleBorders(FormulaEvaluator parent, boolean isLeft, Vector vCur,
			CellRange view, int tableStyleNum, CompoundEdit edit, CellStyle2 custom) {
		PivotSource pivot = parent.getPivotSource();
		// True only when the pivot is neither stable nor has a source id. It gates whether
		// partial-span style values are passed for left-hand fields.
		boolean noOverlap = !pivot.isStable() && !pivot.getSourceId();
		Vector fieldsA = isLeft ? pivot.getLeftItems() : pivot.getRightItems();
		CellRange bounds = parent.getOffset();
		int fcount = fieldsA.size();
		int functionIndex = -1;
		int functionField = -1;
		boolean hasTotal = false;
		int varKey = -1;
		CellRange colHeader2 = parent.getHeaderArea();
		int startColor = -1;
		int endColor = -1;
		int startColor2 = -1;
		// k holds the bottom row of the header span. It starts at -1 so the range check below
		// fails unless a branch assigns it.
		int k = startColor2;
		if (!vCur.isEmpty()) {
			Object[] selector = (Object[]) vCur.get(0);
			// The first entry of vCur is a pair of the anchor range and the field key. The span
			// starts one column right of the anchor.
			startColor = ((CellRange) selector[0]).getLeft() + 1;
			CellRange header = parent.getColumnHeaderBounds();
			if (isLeft) {
				// With summaries below, the last header column is excluded from the span.
				endColor = pivot.isSummaryBelow() ? header.getRight() - 1 : header.getRight();
			} else {
				endColor = colHeader2.getRight() + bounds.getLeft();
			}
			startColor2 = ((CellRange) selector[0]).getTop();
			if (isLeft) {
				k = header.getBottom();
			} else {
				// The header area is relative to the pivot origin, so the origin's top is added.
				// With filters enabled the span ends one row higher.
				k = bounds.getTop() + (pivot.isFilterEnabled() ? colHeader2.getBottom() - 1 : colHeader2.getBottom());
			}
			// A cast failure here means vCur's first entry does not carry an Integer key in slot
			// 1.
			varKey = (Integer) selector[1];
		} else if (!isLeft && pivot.hasMultipleEntries()) {
			// -2 marks the multi-entry case with no explicit field. The branches below test for it
			// instead of a real field index.
			varKey = -2;
			startColor = colHeader2.getLeft() + bounds.getLeft();
			startColor2 = colHeader2.getTop() + bounds.getTop();
			endColor = colHeader2.getRight() + bounds.getLeft();
			k = colHeader2.getBottom() + bounds.getTop();
		}

		Vector selection = new Vector<>();
		int left = -1, top = -1, right = -1, bottom = -1;
		// Any -1 endpoint means no span was derived, and the view is not clipped against it.
		if (startColor >= 0 && endColor >= 0 && startColor2 >= 0 && k >= 0) {
			// Clamps the span to the view. For example, a span of columns 3 to 9 in a view of 5 to
			// 7 yields columns 5 to 7.
			left = startColor < view.getLeft() ? view.getLeft() : startColor;
			right = endColor > view.getRight() ? view.getRight() : endColor;
			top = startColor2 < view.getTop() ? view.getTop() : startColor2;
			bottom = k > view.getBottom() ? view.getBottom() : k;
			if (isLeft) {
				// For unstable pivots the left span covers only fcount rows from its top. For
				// example, top 10 with 3 fields ends at row 12 unless the view ends sooner.
				top = pivot.isStable() ? top : (startColor2 > view.getTop() ? startColor2 : view.getTop());
				bottom = pivot.isStable() ? bottom : (k + fcount - 1 < view.getBottom() ? k + fcount - 1 : view.getBottom());
			}
			if (left <= right && top <= bottom)
				selection.add(new CellRange(left, top, right, bottom));
		}

		// This overrides the clipped span with the row-header columns over the full view height.
		// It applies only when painting from the view's left edge.
		if (pivot.getWrapItems().size() > 1 && pivot.getRightItems().size() == 1 && pivot.hasMultipleEntries() && !isLeft) {
			CellRange headerRange = parent.getRowHeaderBounds();
			left = headerRange.getLeft();
			right = headerRange.getRight();
			top = view.getTop();
			bottom = view.getBottom();
			if (headerRange.getLeft() != view.getLeft())
				return;
		}
		// This overrides the span with the data rows across the full view width. It applies only
		// when the view starts at the data top.
		if (pivot.getWrapItems().size() > 1 && pivot.getLeftItems().size() == 1 && pivot.isPending2() && isLeft) {
			CellRange dataRange = parent.getDataBounds();
			left = view.getLeft();
			right = view.getRight();
			top = dataRange.getTop();
			bottom = dataRange.getBottom();
			if (dataRange.getTop() != view.getTop())
				return;
		}

		if (left == -1 && right == -1 && top == -1 && bottom == -1)
			return;

		CellRange allRange = parent.getClipBounds();
		int cols = left, rows = top, cole = right, rowe = bottom;
		// The clip bounds replace an endpoint only when the view extends past them. Otherwise the
		// span value computed above stays.
		cols = allRange != null ? view.getLeft() < allRange.getLeft() ? allRange.getLeft() : cols : cols;
		rows = allRange != null ? view.getTop() < allRange.getTop() ? allRange.getTop() : rows : rows;
		cole = allRange != null ? view.getRight() > allRange.getRight() ? allRange.getRight() : cole : cole;
		rowe = allRange != null ? view.getBottom() > allRange.getBottom() ? allRange.getBottom() : rowe : rowe;
		SheetModel2 acm = parent.getSheet();
		PivotStyleManager styleSheetLink = parent.getSheetLink();

		// rows already handled as part of a total column
		Vector gKeys = new Vector<>();
		for (int currColumn = cols; currColumn <= cole; currColumn++) {
			// The label allows the data-area branch to stop the whole row scan once a non-partial
			// shape has been dispatched.
			rowLoop: for (int currRow = rows; currRow <= rowe; currRow++) {
				Vector hv = new Vector<>();
				hv.add(new CellRange(currColumn, currRow, currColumn, currRow));
				CellRange dRange = parent.getRowHeaderBounds();
				boolean visited = false;
				if (dRange.contains(currColumn, currRow)) {
					if (!gKeys.isEmpty()) {
						for (int k1 = 0; k1 < gKeys.size(); k1++) {
							if ((Integer) gKeys.get(k1) == currRow)
								visited = true;
						}
					}
					if (!visited) {
						Vector ilayerList = new Vector<>();
						Vector indexList = new Vector<>();
						int groupLeft = dRange.getLeft();
						int groupRight = dRange.getRight();
						int groupTop = dRange.getTop();
						int groupDown = dRange.getBottom();
						int l = groupLeft + 1;
						int up = -1;
						int down = -1;
						int totalColumn = -1;
						// Scans upward for the nearest non-total cell. kind 7 is the marker for a
						// total cell.
						for (int n = currRow; n >= groupTop; n--) {
							int kind = styleSheetLink.getRefKind(SheetInteractions.getShapeKey(parent, currColumn - bounds.getLeft(), n - bounds.getTop()));
							if (acm.getCellAt(currColumn, n) != null && kind != 7) {
								up = n;
								break;
							}
						}
						// Scans downward for the first total cell. Finding one also sets hasTotal.
						for (int n = currRow; n <= groupDown; n++) {
							int kind = styleSheetLink.getRefKind(SheetInteractions.getShapeKey(parent, currColumn - bounds.getLeft(), n - bounds.getTop()));
							if (acm.getCellAt(currColumn, n) != null && kind == 7) {
								hasTotal = true;
								down = n;
								break;
							}
						}
						// Scans the group columns after the first one for a total column in this
						// row.
						for (int n = l; n < groupRight; n++) {
							if (SheetInteractions.unpackKind(styleSheetLink.getHitInfo(parent, n - bounds.getLeft(), currRow - bounds.getTop())) == 7) {
								hasTotal = true;
								totalColumn = n;
								break;
							}
						}
						// This is the no-total path. A totalColumn of 0 is treated the same as no
						// total column.
						if (!hasTotal || totalColumn <= 0) {
							int dsize = currColumn - groupLeft - 1;
							Vector source = new Vector<>();
							if (pivot.hasMultipleEntries()) {
								for (int c = currColumn; c >= groupLeft; c--) {
									int kind = styleSheetLink.getRefKind(SheetInteractions.getShapeKey(parent, c - bounds.getLeft(), currRow - bounds.getTop()));
									if (kind == 4) {
										Object obj = parent.getCellContent(c - bounds.getLeft(), currRow - bounds.getTop(), 8);
										if (obj != null && obj instanceof FormulaToken) {
											FormulaToken token = (FormulaToken) obj;
											int type = token.getArg();
											int valueIndex = token.getOwner();
											ilayerList.add(new int[] { type });
											indexList.add(valueIndex);
											break;
										}
									}
									if (kind == 6) {
										for (int l2 = currRow; l2 >= groupTop; l2--) {
											Object obj = parent.getCellContent(c - bounds.getLeft(), l2 - bounds.getTop(), 8);
											if (obj != null && obj instanceof FormulaToken) {
												FormulaToken token = (FormulaToken) obj;
												int type = token.getArg();
												int valueIndex = token.getOwner();
												ilayerList.add(new int[] { type });
												indexList.add(valueIndex);
												break;
											}
										}
									}
								}
								// This narrows down to the next occupied cell below. It only
								// happens when multiple entries exist.
								for (int c = currRow + 1; c < groupDown; c++) {
									if (acm.getCellAt(currColumn, c) != null) {
										down = c;
										break;
									}
								}
							}
							// Probes each column from the one after groupLeft through the current
							// column, one cell at a time. Only field types 2 and 3 contribute
							// layers.
							for (int c = 0; c <= dsize; c++) {
								source.add(new CellRange(groupLeft + 1 + c, currRow, groupLeft + 1 + c, currRow));
								for (int j = 0; j < fieldsA.size(); j++) {
									FilterColumn fl = (FilterColumn) fieldsA.get(j);
									int type = fl.getType();
									if (type == 3 || type == 2) {
										int[] t = parent.hitTestRange(type, source, fl.findIndex());
										if (t != null && t.length > 0) {
											ilayerList.add(t);
											indexList.add(fl.findIndex());
										}
									}
								}
								source.removeAllElements();
							}
							int[] styleValue = { -1, 1, -1 };
							styleValue[2] = BYTE_RANGE;
							// Slot 0 is the row offset from the group's top cell. For example,
							// currRow 8 with up 5 gives 4.
							styleValue[0] = currRow - up + 1;
							if (down - up > 1) {
								// If the view starts on the last row before the total, MAX_BYTE
								// marks the span as an end piece.
								if (rows == down - 1) {
									styleValue[0] = MAX_BYTE;
									styleValue[1] = down - rows + 1;
								} else if (rowe < down - 1) {
									styleValue[1] = rowe - currRow + 1;
									// Advancing currRow makes the loop skip the rows this single
									// dispatch already covers.
									currRow = rowe;
								} else {
									styleValue[1] = BYTE_RANGE;
									if (rows == up)
										styleValue = null;
									// This jumps to just before the total row, so the inner loop
									// resumes there. The spanned rows are not revisited.
									currRow = down - 1;
								}
							} else
								styleValue = null;
							if (currColumn == groupRight)
								styleValue = null;
							Object[] detailValue = new Object[6];
							detailValue[0] = -1;
							detailValue[1] = 0;
							detailValue[2] = styleValue;
							detailValue[3] = true;
							detailValue[4] = false;
							detailValue[5] = pivot.isStable();
							if (!ilayerList.isEmpty() && !indexList.isEmpty()) {
								dispatchShape(parent, 9, 0, tableStyleNum, detailValue, ilayerList,
										indexList, edit, custom);
								hasTotal = false;
								// hasTotal is reset here, since a later iteration could otherwise
								// inherit it from this group.
								continue;
							}
							// With no layers collected, the whole method stops, including the
							// remaining columns.
							return;
						}
						int[] styleValue = { -1, 1, -1 };
						if (currColumn == totalColumn) {
							gKeys.add(currRow);
							int dsize = currColumn - groupLeft - 1;
							styleValue[0] = MAX_BYTE;
							// Here currColumn equals totalColumn, so this is always 1.
							styleValue[2] = currColumn - totalColumn + 1;
							// The last total row is fully covered when the view reaches the
							// group's right edge, so no partial style is passed.
							if (currRow == down && cole >= groupRight) {
								styleValue = null;
							} else {
								styleValue[1] = cole - totalColumn + 1;
							}
							if (styleSheetLink.getRefKind(SheetInteractions.getShapeKey(parent, currColumn - bounds.getLeft(), currRow - bounds.getTop())) == 7) {
								if (pivot.getWrapItems().size() > 1) {
									int offset = -1;
									// n stops above groupTop. The last assignment in the loop
									// wins, so offset comes from the lowest non-total row scanned.
									for (int n = currRow; n > groupTop; n--) {
										if (styleSheetLink.getRefKind(SheetInteractions.getShapeKey(parent, currColumn - bounds.getLeft(), n - bounds.getTop())) != 7) {
											offset = currRow - n - 1;
										}
									}
									if (offset != -1) {
										ilayerList.add(new int[] { offset });
										// -2 in the index list marks an offset layer rather than a
										// field index.
										indexList.add(-2);
									}
								}
								for (int j = 0; j < fieldsA.size(); j++) {
									FilterColumn fl = (FilterColumn) fieldsA.get(j);
									int type = fl.getType();
									if (type == 2 || type == 3) {
										int[] t = parent.getSelectedIndices(type, hv, fl.findIndex());
										if (t != null && t.length > 0) {
											ilayerList.add(t);
											indexList.add(fl.findIndex());
											FormulaToken token = (FormulaToken) parent.getCellContent(currColumn - bounds.getLeft(), currRow - bounds.getTop(), 8);
											if (token != null) {
												functionIndex = token.getFunctionIndex();
												functionField = fl.findIndex();
											}
										}
									}
								}
							} else {
								Vector source = new Vector<>();
								for (int c = 0; c <= dsize; c++) {
									source.add(new CellRange(groupLeft + 1 + c, currRow, groupLeft + 1 + c, currRow));
									for (int j = 0; j < fieldsA.size(); j++) {
										FilterColumn fl = (FilterColumn) fieldsA.get(j);
										int type = fl.getType();
										if (type == 2 || type == 3) {
											int[] t = parent.hitTestRange(type, source, fl.findIndex());
											if (t != null && t.length > 0) {
												ilayerList.add(t);
												indexList.add(fl.findIndex());
											}
										}
									}
									source.removeAllElements();
								}
							}
						}
						if (currColumn > totalColumn) {
							gKeys.add(currRow);
							styleValue[0] = MAX_BYTE;
							if (cole < groupRight) {
								// This is the span from the total column to here. For example,
								// total column 4 and current column 6 give 3.
								styleValue[2] = currColumn - totalColumn + 1;
								styleValue[1] = cole - currColumn + 1;
							} else {
								styleValue[2] = currColumn - totalColumn + 1;
								styleValue[1] = MAX_BYTE;
							}
							// At the group's right edge the horizontal extent becomes the
							// sentinel, overriding the values just set.
							if (currColumn == groupRight) {
								styleValue[2] = BYTE_RANGE;
								styleValue[1] = cole - currColumn + 1;
							}
							if (pivot.getWrapItems().size() > 1) {
								int offset = -1;
								for (int n = currRow; n > groupTop; n--) {
									if (styleSheetLink.getRefKind(SheetInteractions.getShapeKey(parent, currColumn - bounds.getLeft(), n - bounds.getTop())) != 7) {
										offset = currRow - n - 1;
									}
								}
								if (offset != -1) {
									ilayerList.add(new int[] { offset });
									indexList.add(-2);
								}
							}
							for (int j = 0; j < fieldsA.size(); j++) {
								FilterColumn fl = (FilterColumn) fieldsA.get(j);
								int type = fl.getType();
								if (type == 2 || type == 3) {
									int[] t = parent.getSelectedIndices(type, hv, fl.findIndex());
									if (t != null && t.length > 0) {
										ilayerList.add(t);
										indexList.add(fl.findIndex());
										for (int c = groupLeft; c <= groupRight; c++) {
											if (fl.getType() == 3
													&& SheetInteractions.unpackKind(styleSheetLink.getHitInfo(parent, c - bounds.getLeft(), currRow - bounds.getTop())) == 7) {
												FormulaToken token = (FormulaToken) parent.getCellContent(c - bounds.getLeft(), currRow - bounds.getTop(), 8);
												if (token != null) {
													functionIndex = token.getFunctionIndex();
													functionField = fl.findIndex();
												}
											}
										}
									}
								}
							}
						}
						if (currColumn < totalColumn) {
							int dsize = currColumn - groupLeft - 1;
							Vector source = new Vector<>();
							if (currRow == down - 1) {
								styleValue[0] = MAX_BYTE;
								styleValue[2] = BYTE_RANGE;
							} else {
								styleValue[0] = currRow - up + 1;
								// This extends to just before the total row when the view reaches
								// it. Otherwise it covers the view's row count.
								if (down != -1 && rowe >= down - 1) {
									styleValue[1] = BYTE_RANGE;
									currRow = down - 1;
								} else {
									styleValue[1] = rowe - rows + 1;
									// This skips the rows the dispatched span covers. It assumes
									// currRow started at rows.
									currRow = currRow + rowe - rows;
								}
								styleValue[2] = BYTE_RANGE;
							}
							if (pivot.getWrapItems().size() > 1) {
								// Only the first kind 4 cell found upward is used. The scan breaks
								// even if it holds no token.
								for (int n = currRow; n >= groupTop; n--) {
									if (styleSheetLink.getRefKind(SheetInteractions.getShapeKey(parent, currColumn - bounds.getLeft(), n - bounds.getTop())) == 4) {
										FormulaToken token = (FormulaToken) parent.getCellContent(currColumn - bounds.getLeft(), n - bounds.getTop(), 8);
										if (token != null) {
											int type = token.getArg();
											int valueIndex = token.getOwner();
											ilayerList.add(new int[] { type });
											indexList.add(valueIndex);
										}
										break;
									}
								}
							}
							for (int c = 0; c <= dsize; c++) {
								source.add(new CellRange(groupLeft + 1 + c, currRow, groupLeft + 1 + c, currRow));
								for (int j = 0; j < fieldsA.size(); j++) {
									FilterColumn fl = (FilterColumn) fieldsA.get(j);
									int type = fl.getType();
									if (type == 2 || type == 3) {
										int[] t = parent.hitTestRange(type, source, fl.findIndex());
										if (t != null && t.length > 0) {
											ilayerList.add(t);
											indexList.add(fl.findIndex());
										}
									}
								}
								source.removeAllElements();
							}
						}
						if (!ilayerList.isEmpty()) {
							Object[] detailValue = new Object[6];
							detailValue[0] = -1;
							detailValue[1] = 0;
							detailValue[2] = styleValue;
							detailValue[3] = true;
							detailValue[4] = false;
							// Unlike the other dispatches, this slot is the negated source id
							// rather than isStable.
							detailValue[5] = !pivot.getSourceId();
							dispatchShapeWithLayer(parent, 9, 0, tableStyleNum, functionIndex, functionField, detailValue,
									ilayerList, indexList, edit, custom);
						}
					}
				} else if (parent.getDataBounds().contains(currColumn, currRow)) {
					// Only fieldIndex 0 does work. The loop always breaks at the end of its first
					// pass.
					for (int fieldIndex = 0; fieldIndex < fcount && !hv.isEmpty(); fieldIndex++) {
						if (fieldIndex == 0) {
							// Left fields are probed as type 2 and right fields as type 3. A
							// varKey of -2 has no field, so k2 stays null.
							int[] k2 = varKey != -2 ? parent.hitTestRange(isLeft ? 2 : 3, hv, varKey) : null;
							if (varKey == -2) {
								if (pivot.isPending2()) {
									if (pivot.isStable()) {
										// One shape is dispatched per kind 4 header cell on the
										// first view row.
										for (int a1 = cols; a1 <= cole; a1++) {
											long info = styleSheetLink.getHitInfo(parent,
													a1 - bounds.getLeft(), rows - bounds.getTop());
											if (SheetInteractions.unpackKind(info) == 4) {
												int p = SheetInteractions.unpackIndex(info);
												Vector ilayerList = new Vector<>();
												Object[] detailValue = new Object[6];
												ilayerList.add(new int[] { p });
												detailValue[0] = -1;
												detailValue[1] = 0;
												detailValue[2] = null;
												detailValue[3] = true;
												detailValue[4] = false;
												detailValue[5] = pivot.isStable();
												Vector indexList = new Vector<>();
												indexList.add(varKey);
												dispatchShape(parent, 9, 0, tableStyleNum, detailValue, ilayerList,
														indexList, edit, custom);
											}
										}
									} else {
										for (int a1 = cols; a1 <= cole; a1++) {
											if (SheetInteractions.unpackKind(styleSheetLink.getHitInfo(parent,
													a1 - bounds.getLeft(), rows - bounds.getTop())) == 4) {
												Vector ilayerList = new Vector<>();
												Object[] detailValue = new Object[6];
												ilayerList.add(k2);
												detailValue[0] = -1;
												detailValue[1] = 0;
												// Slot 0 encodes the row position in the field
												// stack. 0 means first and MAX_BYTE means last;
												// otherwise it is the raw offset. For example, with
												// 3 fields, a view starting 2 rows down gives
												// MAX_BYTE.
												int startRow = rows - startColor2 == 0 ? 0 : rows - startColor2 == fcount - 1 ? MAX_BYTE : rows - startColor2;
												int[] styleValue = { startRow, rowe == k ? startRow == MAX_BYTE ? MIN_INDEX : BYTE_RANGE
														: rowe - rows + 1, BYTE_RANGE };
												detailValue[2] = noOverlap && isLeft && rowe - rows + 1 != fcount ? styleValue : null;
												detailValue[3] = true;
												detailValue[4] = false;
												detailValue[5] = pivot.isStable();
												Vector indexList = new Vector<>();
												indexList.add(varKey);
												dispatchShape(parent, 9, 0, tableStyleNum, detailValue, ilayerList,
														indexList, edit, custom);
											}
										}
									}
								} else {
									int nPreRow = -1;
									int nCurRow = -1;
									int[] nDrawRange = new int[3];
									// This walks the header column, grouping consecutive rows with
									// the same index. Each run overlapping the view is dispatched
									// once.
									for (int a1 = startColor2; a1 <= k; a1++) {
										long info = styleSheetLink.getHitInfo(parent,
												startColor - bounds.getLeft(), a1 - bounds.getTop());
										int bkind1 = SheetInteractions.unpackKind(info);
										if (bkind1 == 4 || bkind1 == 6) {
											int nCurIndex2 = SheetInteractions.unpackIndex(info);
											if (nPreRow == -1 && bkind1 == 4) {
												nPreRow = nCurIndex2;
												nCurRow = a1;
											}
											if (a1 == rows && nPreRow == nCurIndex2) {
												nDrawRange[0] = a1 - nCurRow;
											}
											if (a1 == rowe && nPreRow == nCurIndex2) {
												int kind2 = SheetInteractions.unpackKind(styleSheetLink.getHitInfo(parent,
														startColor - bounds.getLeft(), a1 + 1 - bounds.getTop()));
												// This condition reduces to kind2 == 6.
												if (kind2 != 4 && (kind2 == 4 || kind2 == 6)) {
													nDrawRange[1] = rowe - nCurRow + 1;
												} else {
													nDrawRange[1] = BYTE_RANGE;
												}
												nDrawRange[2] = BYTE_RANGE;
												Vector ilayerList = new Vector<>();
												Object[] detailValue = new Object[6];
												ilayerList.add(new int[] { nPreRow });
												detailValue[0] = -1;
												detailValue[1] = 0;
												// A span starting at the run top and reaching its
												// end means full coverage, so no style value is
												// passed.
												detailValue[2] = nDrawRange[0] == 0 && nDrawRange[1] == BYTE_RANGE ? null : nDrawRange;
												detailValue[3] = true;
												detailValue[4] = false;
												detailValue[5] = pivot.isStable();
												Vector indexList = new Vector<>();
												indexList.add(varKey);
												dispatchShape(parent, 9, 0, tableStyleNum, detailValue, ilayerList,
														indexList, edit, custom);
												break;
											}
											// When the index changes, a run that ended before the
											// view is discarded. A run inside the view is flushed
											// before the next starts.
											if (nPreRow != nCurIndex2 && a1 <= rowe) {
												if (a1 < rows) {
													nPreRow = nCurIndex2;
													nCurRow = a1;
													nDrawRange = new int[3];
													nDrawRange[0] = 0;
												} else {
													if (nDrawRange[0] == 0) {
														nDrawRange = null;
													} else {
														nDrawRange[1] = BYTE_RANGE;
														nDrawRange[2] = BYTE_RANGE;
													}
													Vector ilayerList = new Vector<>();
													Object[] detailValue = new Object[6];
													ilayerList.add(new int[] { nPreRow });
													detailValue[0] = -1;
													detailValue[1] = 0;
													detailValue[2] = nDrawRange;
													detailValue[3] = true;
													detailValue[4] = false;
													detailValue[5] = pivot.isStable();
													Vector indexList = new Vector<>();
													indexList.add(varKey);
													dispatchShape(parent, 9, 0, tableStyleNum, detailValue, ilayerList,
															indexList, edit, custom);
													nPreRow = nCurIndex2;
													nCurRow = a1;
													nDrawRange = new int[3];
													nDrawRange[0] = 0;
												}
											}
										}
									}
								}
							}
							if (k2 != null) {
								// If every item of the field is selected, the field key goes in
								// slot 0 and no partial style is passed.
								if (k2.length == pivot.getEntry(varKey).getItems().size()) {
									Object[] detailValue = new Object[6];
									Vector ilayerList = new Vector<>();
									detailValue[0] = varKey;
									detailValue[1] = 0;
									detailValue[2] = null;
									detailValue[3] = true;
									detailValue[4] = false;
									detailValue[5] = pivot.isStable();
									Vector indexList = new Vector<>();
									indexList.add(varKey);
									ilayerList.add(k2);
									dispatchShape(parent, 9, 0, tableStyleNum, detailValue, ilayerList,
											indexList, edit, custom);
								} else if (k2.length > 0) {
									Vector ilayerList = new Vector<>();
									Object[] detailValue = new Object[6];
									CellRange hd = parent.getTotalBounds();
									// This covers the total row from its left edge up to one
									// before its right edge. The layer is dropped and the column
									// loop moves to the end.
									if (currColumn == hd.getLeft() && cole == hd.getRight() - 1) {
										k2 = null;
										currColumn = hd.getRight() - 1;
									}
									ilayerList.add(k2);
									detailValue[0] = -1;
									detailValue[1] = 0;
									int startRow = rows - startColor2 == 0 ? 0 : rows - startColor2 == fcount - 1 ? MAX_BYTE : rows - startColor2;
									int[] styleValue = { startRow, rowe == k ? startRow == MAX_BYTE ? MIN_INDEX : BYTE_RANGE
											: rowe - rows + 1, BYTE_RANGE };
									boolean display = noOverlap && isLeft && rowe - rows + 1 != fcount;
									detailValue[2] = display ? styleValue : null;
									detailValue[3] = true;
									detailValue[4] = false;
									detailValue[5] = pivot.isStable();
									Vector indexList = new Vector<>();
									indexList.add(varKey);
									dispatchShape(parent, 9, 0, tableStyleNum, detailValue, ilayerList,
											indexList, edit, custom);
									if (!display)
										break rowLoop;
								}
							}
							for (int k3 = fieldIndex + 1; k3 < fcount; k3++) {
								// Stable pivots use the view's first row. Otherwise they use the
								// field's fixed row in the stack, clamped to the view.
								int k4 = pivot.isStable() ? rows : startColor2 + k3;
								if (k4 < rows)
									k4 = rows;
								if (!isLeft || !noOverlap && !pivot.getSourceId() || startColor2 + k3 <= rowe) {
									if (isLeft && pivot.isStable()) {
										rows = k4;
										rowe = k4;
									}
									Vector ilayerList = new Vector<>();
									Vector indexList = new Vector<>();
									Vector source = new Vector<>();
									source.add(new CellRange(currColumn, currRow, currColumn, currRow));
									int[] rangeSet = null;
									if (((FilterColumn) fieldsA.get(k3)).findIndex() == -2) {
										// -2 fields take their layers from span edges rather than
										// a range hit test. The field is skipped when none are
										// found.
										collectSpanEdges(parent, ilayerList, indexList, currColumn, startColor, k + 1);
										if (ilayerList.isEmpty())
											continue;
									} else {
										rangeSet = parent.hitTestRange(isLeft ? 2 : 3, source,
												((FilterColumn) fieldsA.get(k3)).findIndex());
										// For unstable left fields, the field's row must lie
										// within the view's rows.
										if (rangeSet == null || rangeSet.length == 0
												|| isLeft && !pivot.isStable() && (rowe < startColor2 + k3 || rows > startColor2 + k3))
											continue;
									}
									// This adds the selections of all preceding fields as outer
									// layers, in field order.
									for (int n = 0; n < k3; n++) {
										int j5 = ((FilterColumn) fieldsA.get(n)).findIndex();
										if (varKey == -2) {
											for (int c = currColumn; c >= startColor; c--) {
												long info = styleSheetLink.getHitInfo(parent, c - bounds.getLeft(),
														currRow - bounds.getTop());
												if (SheetInteractions.unpackKind(info) == 4) {
													int p = SheetInteractions.unpackIndex(info);
													ilayerList.add(new int[] { p });
													indexList.add(-2);
													break;
												}
											}
										} else {
											ilayerList.add(parent.getSelectedIndices(isLeft ? 2 : 3, source, j5));
											indexList.add(j5);
										}
									}
									if (rangeSet != null) {
										ilayerList.add(rangeSet);
										indexList.add(((FilterColumn) fieldsA.get(k3)).findIndex());
									}
									Object[] detailValue = new Object[6];
									detailValue[0] = -1;
									detailValue[1] = 0;
									// This uses the same encoding as above, but relative to field
									// k3's position in the stack.
									int startRow = rows - startColor2 == k3 ? 0 : rows - startColor2 == fcount - 1 - k3 ? MAX_BYTE : rows - startColor2 - k3;
									int[] styleValue = { startRow, rowe == k ? startRow == MAX_BYTE ? MIN_INDEX : BYTE_RANGE
											: rowe - rows + 1, BYTE_RANGE };
									boolean partial = noOverlap && isLeft && rowe - rows + 1 < fcount - k3;
									detailValue[2] = partial ? styleValue : null;
									detailValue[3] = true;
									detailValue[4] = false;
									detailValue[5] = pivot.isStable();
									dispatchShape(parent, 9, 0, tableStyleNum, detailValue, ilayerList,
											indexList, edit, custom);
									if (!partial)
										break rowLoop;
								}
							}
							break;
						}
					}
				}
			}
		}
	}
}
