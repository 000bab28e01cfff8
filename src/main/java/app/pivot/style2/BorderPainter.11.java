package app.pivot.style2;

import app.common.CellStyle;
import app.layout.RangeStyler;
import app.sheet.pivot.command.PivotDefinition;
import app.pivot.FormulaEvaluator;
import app.sheet.pivot.engine.PivotTableManager;
import app.pivot.SheetInteractions;
import app.sheet.pivot.model.PivotLayout;
import app.sheet.pivot.filter.border.BorderEdge;
import app.sheet.pivot.filter.border.RecordItem;
import app.sheet.filter2.Binding;
import app.sheet.pivot.model.field.PivotField;
import app.sheet.pivot.model.field.PivotItem;
import app.sheet.pivot.model.field.SubtotalCell;
import sheet.edit.CompoundEdit;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import java.util.Arrays;
import java.util.Vector;

public class BorderPainter {
	private static int MAX_BYTE = 255;

	/** Apply collected cell ranges to the pivot table styles */
	private static void applyRanges(FormulaEvaluator fe, Binding binding, BorderEdge groupBorder, int color, SheetFlags viewBind, boolean horizontal, CompoundEdit undoEdit) {
		// Each entry is an Object[]: [0] is the CellRange, [3] the int[] ranges and [4] the
		// CellStyle. Only these slots are read here.
		Vector regions = collectBorderCells(fe, horizontal);
		SheetModel2 sm = fe.getSheet();
		int count = regions.size();
		for (int i = 0; i < count; i++) {
			Object[] entry = (Object[]) regions.get(i);
			CellRange area = (CellRange) entry[0];
			int[] groupRanges = groupBorder.getRanges();
			Vector items = groupBorder.getItems();
			if (items != null && !items.isEmpty()) {
				// Items are walked from last to first. Each item whose indexes equal the entry's
				// style indexes styles the area again.
				for (int j = items.size() - 1; j >= 0; j--) {
					int[] entryRanges = (int[]) entry[3];
					int[] range = ((RecordItem) items.get(j)).getRanges();
					CellStyle tagStyle = (CellStyle) entry[4];
					boolean sameRanges = entryRanges == null || Arrays.equals(groupRanges, entryRanges);
					// A null entry range matches any group range. A null group range matches any
					// entry.
					if ((groupRanges == null || sameRanges) && tagStyle != null && Arrays.equals(range, tagStyle.getIndexes())) {
						// -1 only clears the area, 1 clears it before the style is applied
						if (color == -1) {
							RangeStyler.applyStyleToArea(sm, (short)255, area.getStartCol(), area.getStartRow(), area.getEndCol(), area.getEndRow(), undoEdit);
						} else {
							if (color == 1) {
								RangeStyler.applyStyleToArea(sm, (short)255, area.getStartCol(), area.getStartRow(), area.getEndCol(), area.getEndRow(), undoEdit);
							}
							applyCellStyle(binding, viewBind, sm, area.getStartCol(), area.getStartRow(), area.getEndCol(), area.getEndRow(), color, undoEdit);
						}
					}
				}
			} else if (groupRanges == null) {
				if (color == -1) {
					RangeStyler.applyStyleToArea(sm, (short)255, area.getStartCol(), area.getStartRow(), area.getEndCol(), area.getEndRow(), undoEdit);
				} else {
					if (color == 1) {
						RangeStyler.applyStyleToArea(sm, (short)255, area.getStartCol(), area.getStartRow(), area.getEndCol(), area.getEndRow(), undoEdit);
					}
					applyCellStyle(binding, viewBind, sm, area.getStartCol(), area.getStartRow(), area.getEndCol(), area.getEndRow(), color, undoEdit);
				}
			} else {
				int[] entryRanges = (int[]) entry[3];
				// A group without items matches an entry with no ranges or one inside the group
				// span. An entry whose first value is MAX_BYTE also matches a group whose first
				// value is count - 1, and the reverse holds too.
				if (entryRanges == null
						|| containsRect(groupRanges, entryRanges)
						|| (entryRanges[0] == MAX_BYTE && groupRanges[0] == count - 1)
						|| (groupRanges[0] == MAX_BYTE && entryRanges[0] == count - 1)) {
					if (color == -1) {
						RangeStyler.applyStyleToArea(sm, (short)255, area.getStartCol(), area.getStartRow(), area.getEndCol(), area.getEndRow(), undoEdit);
					} else {
						if (color == 1) {
							RangeStyler.applyStyleToArea(sm, (short)255, area.getStartCol(), area.getStartRow(), area.getEndCol(), area.getEndRow(), undoEdit);
						}
						applyCellStyle(binding, viewBind, sm, area.getStartCol(), area.getStartRow(), area.getEndCol(), area.getEndRow(), color, undoEdit);
					}
				}
			}
		}
	}

	/*
	 * Returns the position of the header item at the given cell among the items of the field,
	 * or -1 when the cell holds no such item.
	 */
	private static int indexOfObject(FormulaEvaluator fe, int x, int y, long type, int tag) {
		int kd = SheetInteractions.unpackType(type);
		PivotLayout layout = fe.getLayout();
		int index = -1;
		switch (kd) {
			case 2:
				{
					Object o = fe.getRowHeaderItem(x, y, true);
					if (o instanceof PivotItem) {
						// indexOf also gives -1 when the item is not among the field's items.
						return layout.getField(tag).getItems().indexOf(o);
					}
					break;
				}
			case 3:
				{
					Object o = fe.getColumnHeaderItem(x, y, true);
					if (o instanceof PivotItem) {
						return layout.getField(tag).getItems().indexOf(o);
					}
					break;
				}
			default:
				break;
		}
		return index;
	}

	/*
	 * Styles the cells of the data area that belong to the items selected in the edge.
	 */
	private static void applyToDataArea(FormulaEvaluator fe, BorderEdge groupBorder, int color, SheetFlags viewBind, boolean horizontal, Vector pending, Binding binding,
			boolean lastRows, boolean lastColumns, CompoundEdit undoEdit) {
		Vector items = groupBorder.getItems();
		PivotLayout layout = fe.getLayout();
		SheetModel2 sm = fe.getSheet();
		PivotTableManager manager = fe.getTableManager();
		// A layout with no page fields, an empty row or column axis and no data fields has no data
		// area to style.
		if (!layout.hasPageFields() && (layout.getColumnFields().isEmpty() || layout.getRowFields().isEmpty()) && layout.getDataFields().isEmpty()) {
			return;
		}
		CellRange dataRange = fe.getDataRange();
		CellRange origin = fe.getOrigin();
		CellRange tableRange = fe.getTableRange();
		int tableLeft = tableRange.getStartCol();
		int tableRight = tableRange.getEndCol();
		int tableTop = tableRange.getStartRow();
		int nextCol = tableLeft + 1;
		// Stops when the table has no data range.
		if (dataRange == null) {
			return;
		}
		int originCol = origin.getStartCol();
		int originRow = origin.getStartRow();
		int left = dataRange.getStartCol();
		int top = dataRange.getStartRow();
		int dataCount = layout.getDataFields().size();
		// The total column and total row are left out of the block unless the layout has no field
		// on that axis, or only the data field.
		int right = layout.hasTotalColumn() ? dataRange.getEndCol() - 1 : dataRange.getEndCol();
		int bottom = layout.hasTotalRow() ? dataRange.getEndRow() - 1 : dataRange.getEndRow();
		int rowFieldCount = layout.getRowFields().size();
		int columnFieldCount = layout.getColumnFields().size();
		if (rowFieldCount == 0 || rowFieldCount == 1 && layout.dataInRowFields()) {
			bottom = dataRange.getEndRow();
		}
		if (columnFieldCount == 0 || columnFieldCount == 1 && layout.dataInColumnFields()) {
			right = dataRange.getEndCol();
		}
		// Example for the last rows: with the data in rows, a data range ending at row 20 and 3
		// data fields, top becomes 18, so the final 3 rows are styled. Otherwise only row 20 is
		// styled.
		if (lastRows) {
			if (layout.dataInRowFields()) {
				top = dataRange.getEndRow() - dataCount + 1;
			} else {
				top = dataRange.getEndRow();
			}
			bottom = dataRange.getEndRow();
		}
		if (lastColumns) {
			if (layout.dataInColumnFields()) {
				left = dataRange.getEndCol() - dataCount + 1;
			} else {
				left = dataRange.getEndCol();
			}
			right = dataRange.getEndCol();
		}
		boolean hasDataItem = false;
		if (items != null) {
			for (int j = 0; j < items.size(); j++) {
				int fieldIndex = ((RecordItem) items.get(j)).getFieldIndex();
				PivotField field = layout.getField(fieldIndex);
				if (fieldIndex == -2) {
					hasDataItem = true;
				}
				// these field types are styled later through the binding
				if (field != null && (field.getType() == 0 || field.getType() == 4)) {
					pending.add(binding);
					return;
				}
			}
		}
		// With several data fields shown in a single row field, the totals are kept in the block.
		if (layout.getDataFields().size() > 1 && layout.getRowFields().size() == 1 && layout.dataInRowFields()) {
			right = dataRange.getEndCol();
			bottom = dataRange.getEndRow();
		}
		if (items != null && items.size() != 0) {
			for (int col = left; col <= right; col++) {
				for (int row = top; row <= bottom; row++) {
					// This vector is discarded right after creation.
					new Vector<>().add(new CellRange(col, row, col, row));
					// the label cell left of this data cell, searched from the right
					Vector labelCells = new Vector<>();
					// Scans the row from the right edge of the table. Kind 7 cells take the
					// nearest non-kind-7 value above them and the scan continues. Kinds 4 and 17
					// take the cell to their left, or the one diagonally above-left when that cell
					// is empty.
					for (int c = tableRight; c >= tableLeft; c--) {
						if (sm.getCellValue(c, row) != null) {
							int kind = manager.getCellKind(SheetInteractions.getCellInfo(fe, c - origin.getStartCol(), row - origin.getStartRow()));
							if (kind == 7) {
								for (int r = row - 1; r >= tableTop; r--) {
									Object value = sm.getCellValue(c, r);
									int kindAbove = manager.getCellKind(SheetInteractions.getCellInfo(fe, c - origin.getStartCol(), r - origin.getStartRow()));
									if (value != null && kindAbove != 7) {
										labelCells.add(new CellRange(c, r, c, r));
										break;
									}
								}
								continue;
							}
							if (kind != 4 && kind != 17) {
								labelCells.add(new CellRange(c, row, c, row));
								break;
							}
							if (c - 1 >= tableLeft) {
								if (sm.getCellValue(c - 1, row) != null) {
									labelCells.add(new CellRange(c - 1, row, c - 1, row));
									break;
								}
								labelCells.add(new CellRange(c - 1, row - 1, c - 1, row - 1));
								break;
							}
						}
					}
					boolean paint = true;
					boolean subtotalMatch = true;
					boolean rowMatch = true;
					boolean headerMatch = true;
					boolean checkHeader = true;
					boolean rowCheck = true;
					int subtotalId = -2;
					int level = 0;
					if (items != null) {
						for (int j = 0; j < items.size(); j++) {
							RecordItem item = (RecordItem) items.get(j);
							int fieldIndex = item.getFieldIndex();
							boolean found = false;
							if (fieldIndex != -2) {
								// The header cell is the row just above the data range in the
								// current column. Cell info offsets are relative to the origin.
								long headerInfo = SheetInteractions.getCellInfo(fe, col - origin.getStartCol(), dataRange.getStartRow() - origin.getStartRow() - 1);
								int headerField = SheetInteractions.getFieldIndex(headerInfo);
								// A type 2 field must be confirmed by the column header. It stays
								// unmatched until one item's field equals the header field.
								if (checkHeader && layout.getField(fieldIndex).getType() == 2) {
									headerMatch = false;
								}
								if (!headerMatch && headerField == fieldIndex) {
									headerMatch = true;
									checkHeader = false;
								}
								for (int k = 0; k < layout.getColumnFields().size(); k++) {
									if (((PivotField) layout.getColumnFields().get(k)).getIndex() == fieldIndex) {
										headerField = fieldIndex;
										break;
									}
								}
								int k = 0;
								while (k < layout.getRowFields().size()) {
									if (((PivotField) layout.getRowFields().get(k)).getIndex() != fieldIndex) {
										k++;
										continue;
									}
									headerField = fieldIndex;
									if (rowCheck) {
										rowMatch = false;
									}
									break;
								}
								int cellType = SheetInteractions.getCellType(headerInfo);
								// Types 4 and 6 mark data headers. These need a data item in the
								// edge. Otherwise the field owning them is taken to be the one
								// just before the data field position.
								if (cellType == 4 || cellType == 6) {
									if (!hasDataItem) {
										paint = false;
										break;
									}
									Vector fields = layout.getColumnFields();
									int dataPos = -1;
									for (int m = 0; m < fields.size(); m++) {
										if (((PivotField) fields.get(m)).getIndex() == -2) {
											dataPos = m;
											break;
										}
									}
									if (dataPos != 0) {
										headerField = ((PivotField) fields.get(dataPos - 1)).getIndex();
									}
								}
								if (headerField != fieldIndex) {
									long rowInfo = SheetInteractions.getCellInfo(fe, dataRange.getStartCol() - origin.getStartCol() - 1, row - origin.getStartRow());
									int rowField = SheetInteractions.getFieldIndex(rowInfo);
									cellType = SheetInteractions.getCellType(rowInfo);
									if (cellType == 4 || cellType == 6) {
										Vector fields = layout.getRowFields();
										int dataPos = -1;
										for (int m = 0; m < fields.size(); m++) {
											if (((PivotField) fields.get(m)).getIndex() == -2) {
												dataPos = m;
												break;
											}
										}
										if (dataPos != 0) {
											rowField = ((PivotField) fields.get(dataPos - 1)).getIndex();
										}
									}
									// The item's field appears neither in the column header nor in
									// the row label, so this item clears paint. The loop still
									// checks the rest.
									if (rowField != fieldIndex) {
										paint = false;
										continue;
									}
								}
								int[] ranges = item.getRanges();
								if (ranges == null && lastColumns == groupBorder.isColumnSelection()) {
									Object parent = null;
									int[] parentIndexes = fe.getParentItemIndexes(layout.getField(fieldIndex).getType(), labelCells, fieldIndex);
									if (layout.getRowFields().size() != 0 && parentIndexes != null) {
										rowMatch = true;
										rowCheck = false;
									}
									if (!groupBorder.isColumnSelection() && cellType == 12) {
										paint = false;
									} else {
										paint = true;
									}
								} else {
									Vector cell = new Vector<>();
									cell.add(new CellRange(col, row, col, row));
									int type = layout.getField(fieldIndex).getType();
									int[] cellIndexes = null;
									int[] parentIndexes = null;
									if (type == 2 || type == 3) {
										cellIndexes = fe.getItemIndexesAt(type, cell, fieldIndex);
										if (!labelCells.isEmpty()) {
											parentIndexes = fe.getParentItemIndexes(type, labelCells, fieldIndex);
										}
									}
									// Only a cell that resolves to exactly one item index can
									// match. An empty ranges array accepts any such index.
									if (cellIndexes != null && cellIndexes.length == 1) {
										if (ranges != null && ranges.length != 0) {
											for (int m = ranges.length - 1; m >= 0; m--) {
												// A parent index that matches a range sets rowMatch,
												// which is checked after the loop.
												if (layout.getRowFields().size() != 0 && parentIndexes != null && parentIndexes.length > 0
														&& ranges[m] == parentIndexes[0]) {
													rowMatch = true;
													rowCheck = false;
												}
												if (ranges[m] == cellIndexes[0]) {
													found = true;
													break;
												}
											}
										} else {
											found = true;
										}
										if (!found) {
											paint = false;
										}
									} else {
										paint = false;
									}
								}
							} else if (layout.getDataFields().size() != 1) {
								if (layout.dataInColumnFields()) {
									Vector fields = layout.getColumnFields();
									int dataPos = -1;
									int fieldCount = fields.size();
									for (int m = 0; m < fields.size(); m++) {
										if (((PivotField) fields.get(m)).getIndex() == -2) {
											dataPos = m;
											break;
										}
									}
									if (groupBorder.isColumnSelection()) {
										int offset = col - left;
										int[] ranges = item.getRanges();
										if (ranges != null) {
											for (int m = ranges.length - 1; m >= 0; m--) {
												if (ranges[m] == offset) {
													found = true;
													break;
												}
											}
										}
									}
									if (layout.isCompactForm()) {
										long info = manager.lookupCellInfo(fe, col - originCol, top - 1 - originRow);
										if (SheetInteractions.getCellType(info) == 4) {
											int dataIndex = SheetInteractions.getFieldIndex(info);
											int[] ranges = item.getRanges();
											if (ranges != null) {
												for (int m = ranges.length - 1; m >= 0; m--) {
													if (ranges[m] == dataIndex) {
														found = true;
														break;
													}
												}
											}
										} else if (dataPos == 0) {
											for (int c = col; c >= left; c--) {
												long columnInfo = manager.lookupCellInfo(fe, c - originCol, top - 1 - originRow);
												if (SheetInteractions.getCellType(columnInfo) == 4) {
													int dataIndex = SheetInteractions.getFieldIndex(columnInfo);
													int[] ranges = item.getRanges();
													if (ranges != null) {
														for (int m = ranges.length - 1; m >= 0; m--) {
															if (ranges[m] == dataIndex) {
																found = true;
																break;
															}
														}
													}
													break;
												}
											}
										}
										if (!found) {
											paint = false;
											break;
										}
									} else {
										// Without compact form, the data header sits fieldCount -
										// dataPos rows above the data block. Example: 3 column
										// fields with the data at position 1 puts it 2 rows above
										// top.
										long info = manager.lookupCellInfo(fe, col - originCol, top - (fieldCount - dataPos) - originRow);
										if (SheetInteractions.getCellType(info) != 4) {
											paint = false;
											break;
										}
										int dataIndex = SheetInteractions.getFieldIndex(info);
										int[] ranges = item.getRanges();
										if (ranges != null) {
											for (int m = ranges.length - 1; m >= 0; m--) {
												if (ranges[m] == dataIndex) {
													int hit = 1;
													break;
												}
											}
										}
									}
								} else {
									Vector fields = layout.getRowFields();
									int dataPos = -1;
									int fieldCount = fields.size();
									for (int m = 0; m < fields.size(); m++) {
										if (((PivotField) fields.get(m)).getIndex() == -2) {
											dataPos = m;
											break;
										}
									}
									long info = manager.lookupCellInfo(fe, left - (fieldCount - dataPos) - originCol, row - originRow);
									int cellType = SheetInteractions.getCellType(info);
									if (cellType != 4 && cellType != 6) {
										if (cellType == 8) {
											int depth = -1;
											int[] ranges = item.getRanges();
											// depth counts the consecutive type 8 cells directly
											// above this row. It stays -1 if the scan reaches row
											// 0 without leaving them.
											for (int r = row; r > 0; r--) {
												if (SheetInteractions.getCellType(manager.lookupCellInfo(fe, col - originCol, r - originRow)) != 8) {
													depth = row - r - 1;
													break;
												}
											}
											if (ranges != null) {
												for (int m = ranges.length - 1; m >= 0; m--) {
													if (ranges[m] == depth) {
														found = true;
														break;
													}
												}
											}
											if (!found) {
												paint = false;
												break;
											}
										} else {
											if (groupBorder.isRowSelection() || groupBorder.isColumnSelection()) {
												int offset = row - top;
												int[] ranges = item.getRanges();
												if (ranges != null) {
													for (int m = ranges.length - 1; m >= 0; m--) {
														if (ranges[m] == offset) {
															found = true;
															break;
														}
													}
												}
											}
											if (!found) {
												paint = false;
												break;
											}
										}
									} else {
										int dataIndex = SheetInteractions.getFieldIndex(info);
										int[] ranges = item.getRanges();
										if (ranges != null) {
											for (int m = ranges.length - 1; m >= 0; m--) {
												if (ranges[m] == dataIndex) {
													found = true;
													break;
												}
											}
										}
										if (!found) {
											paint = false;
											break;
										}
									}
								}
							} else {
								paint = true;
							}
							// Scans the row for a type 7 cell of this field and compares its
							// subtotal id with the item's. The first equal id stops the scan. An
							// unequal last cell leaves subtotalMatch false.
							if (item.getSubtotalId() != -2) {
								for (int c = tableLeft + 1; c <= tableRight; c++) {
									long info = manager.lookupCellInfo(fe, c - origin.getStartCol(), row - origin.getStartRow());
									int cellType = SheetInteractions.getCellType(info);
									int cellField = SheetInteractions.getFieldIndex(info);
									if (cellType == 7 && cellField == fieldIndex) {
										SubtotalCell subtotal = (SubtotalCell) fe.getCellObject(c - origin.getStartCol(), row - origin.getStartRow(), 8);
										if (subtotal != null) {
											subtotalId = subtotal.getSubtotalId();
										}
									} else {
										int unmatched = 0;
									}
									if (subtotalId == item.getSubtotalId()) {
										subtotalMatch = true;
										break;
									}
									subtotalMatch = false;
								}
							}
						}
						if (!headerMatch) {
							paint = false;
						}
						// A missing row match only blocks painting when a label cell was found and
						// neither the last rows nor the last columns are being styled.
						if (!labelCells.isEmpty() && !lastRows && !lastColumns && !rowMatch) {
							paint = false;
						}
					}
					if (!subtotalMatch) {
						paint = false;
					}
					if (paint) {
						if (color == -1) {
							RangeStyler.applyStyleToArea(sm, (short)255, col, row, col, row, undoEdit);
						} else {
							if (color == 1) {
								RangeStyler.applyStyleToArea(sm, (short)255, col, row, col, row, undoEdit);
							}
							applyCellStyle(binding, viewBind, sm, col, row, col, row, color, undoEdit);
						}
						// Records on the edge whether the last rows (2) or the last columns (3)
						// were painted.
						if (lastRows || lastColumns) {
							groupBorder.setSelectionType(lastRows ? 2 : 3);
						}
					}
				}
			}
			return;
		}
		if (lastRows && lastColumns && (!layout.hasTotalColumn() || !layout.hasTotalRow())) {
			// When both the last rows and the last columns are requested, the block area is styled
			// only if the layout has both a total row and a total column; otherwise nothing is
			// painted here.
			return;
		}
		if (color == -1) {
			RangeStyler.applyStyleToArea(sm, (short)255, left, top, right, bottom, undoEdit);
		} else {
			if (color == 1) {
				RangeStyler.applyStyleToArea(sm, (short)255, left, top, right, bottom, undoEdit);
			}
			applyCellStyle(binding, viewBind, sm, left, top, right, bottom, color, undoEdit);
		}
	}

	/*
	 * True when the span described by inner lies within the span described by outer
	 * ({index, length, start} triples).
	 */
	private static boolean containsRect(int[] outer, int[] inner) {
		if (outer != null && inner != null) {
			// Example: outer {3,4,2} spans 2..5 and inner {3,2,3} spans 3..4, so the result is
			// true. A different first value never matches.
			if (outer[0] == inner[0] && inner[2] >= outer[2] && inner[1] + inner[2] <= outer[1] + outer[2]) {
				return true;
			}
			return false;
		}
		return false;
	}

	/*
	 * Rebuilds the pivot table with the given id on the sheet, creating and registering it
	 * when the sheet does not hold it yet.
	 */
	public static void reloadPivot(SheetModel2 sheet, int pivotId) {
		PivotTableManager manager = (PivotTableManager) sheet.getWorkbook().getService(14);
		SheetComponent[] tables = manager != null ? manager.getPivotTables(sheet) : null;
		if (tables != null) {
			int length = tables.length;
			while (length-- > 0) {
				if (((FormulaEvaluator) tables[length]).id == pivotId) {
					Object[] info = sheet.getPivotInfo(pivotId);
					if (info == null) {
						continue;
					}
					// Slot 6 of the pivot info holds the definition id that the refresh uses.
					int definitionId = (Integer) info[6];
					PivotDefinition definition = new PivotDefinition(definitionId, sheet);
					((FormulaEvaluator) tables[length]).refresh(definition, sheet, -1);
					return;
				}
			}
		}
		FormulaEvaluator fe = new FormulaEvaluator(sheet, pivotId);
		// The new table is registered only when the workbook provides the manager service. It is
		// refreshed either way.
		if (manager != null) {
			manager.addPivotTable(fe);
		}
		fe.refresh(fe.getDefinition(), sheet, -1);
	}

	/*
	 * Returns the pieces of range that lie outside cut, or null when cut covers range entirely.
	 */
	public static Vector subtractRange(CellRange range, CellRange cut) {
		// Returns null, not an empty vector, when cut covers range entirely. Callers must check
		// for null.
		if (cut.contains(range)) {
			return null;
		}
		int x1 = range.getX1();
		int y1 = range.getY1();
		int x2 = range.getX2();
		int y2 = range.getY2();
		Vector pieces = new Vector<>();
		// A cut that misses range leaves the same range object as the only piece.
		if (!cut.intersects(x1, y1, x2, y2)) {
			pieces.add(range);
			return pieces;
		}
		int maxX1 = Math.max(x1, cut.getX1());
		int maxY1 = Math.max(y1, cut.getY1());
		int minX2 = Math.min(x2, cut.getX2());
		int minY2 = Math.min(y2, cut.getY2());
		// Pieces are built top strip first, then side strips, then bottom strip. Example: range
		// (0,0)-(4,4) minus cut (1,1)-(2,2) gives overlap x 1..2, y 1..2. The first pieces are the
		// top (0,0)-(4,0), the left (0,1)-(0,4) and the right (3,1)-(4,4).
		if (y1 != maxY1) {
			pieces.add(new CellRange(x1, y1, x2, maxY1 - 1));
			if (x1 != maxX1) {
				pieces.add(new CellRange(x1, maxY1, maxX1 - 1, y2));
			}
			if (x2 != minX2) {
				pieces.add(new CellRange(minX2 + 1, maxY1, x2, y2));
			}
			// y1 moves to the bottom row of the overlap, so the side pieces added below start
			// there and do not repeat the rows already covered by the top piece.
			y1 = minY2;
		}
		if (y2 != minY2) {
			pieces.add(new CellRange(x1, minY2 + 1, x2, y2));
			if (x1 != maxX1) {
				CellRange piece = new CellRange(x1, y1, maxX1 - 1, minY2);
				if (!pieces.contains(piece)) {
					pieces.add(piece);
				}
			}
			if (x2 != minX2) {
				CellRange piece = new CellRange(minX2 + 1, y1, x2, minY2);
				if (!pieces.contains(piece)) {
					pieces.add(piece);
				}
			}
		}
		// No pieces yet means the cut spans the full height of range, so only the left and right
		// side strips can remain.
		if (pieces.size() == 0) {
			if (x1 != maxX1) {
				CellRange piece = new CellRange(x1, y1, maxX1 - 1, minY2);
				if (!pieces.contains(piece)) {
					pieces.add(piece);
				}
			}
			if (x2 != minX2) {
				CellRange piece = new CellRange(minX2 + 1, y1, x2, minY2);
				if (!pieces.contains(piece)) {
					pieces.add(piece);
				}
			}
		}
		return pieces;
	}

}
