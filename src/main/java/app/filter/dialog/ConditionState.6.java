package app.filter.dialog;

import app.dalsavia.CellSyncSender;
import app.numfmt.DoubleUtil;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.sheet.data.fill.Cell;
import app.sheet.fill.FillHandler;
import formula.eval.CellDrawing;
import sheet.formula.text.FormulaUtil;
import app.range.model.AutoFilterRange;
import app.range.model.ConditionRenderer;
import app.range.model.FilterCondition;
import app.range.model.FilterUtils;
import app.range.model.FormatUndoCommand;
import app.range.model.Layout;
import app.range.model.RangeEditHandler;
import app.sheet.range.CellLookup;
import app.shape.sync.RangeHelper;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.sheet.view.SheetView;
import app.attrs.RowSpanElement;
import sheet.edit.CompoundEdit;
import game.commonkit.CellAttributes3;
import game.commonkit.CompareContext;
import game.commonkit.SheetFormulaUtil;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.EventContext;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Container;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

//筛选范围条件类。
public class ConditionState implements Layout, ConditionRenderer, Serializable {
	private FilterCondition criteria;
	private boolean blankCell;
	private SheetGrid range;
	private boolean[] hiddenRows;
	boolean active;
	private int row;
	private boolean fillColorSet;
	private Vector colorList;
	private boolean enabled;
	private boolean locked;
	private boolean byRow;
	public boolean dirty2;
	private boolean pendingRefresh;
	private boolean done; // 智能表格的标记
	private int levelCount = 0;

	//把日期加到队列中(年、月、日、小时、分钟、秒)
	private int addSpan(ArrayList vector, int y, int M, int d, int H, int m,
			int s, int value) {
		// Builds a tree of year, month, day, hour, minute and second nodes. It returns 1 when a
		// new node is inserted and 0 when the exact date to the second is already present.
		int size = vector.size();
		YearUnit yearUnit;
		MonthUnit monthUnit;
		DayUnit dayUnit;
		HourUnit hourUnit;
		MinuteUnit minuteUnit;
		SecondUnit secondUnit;
		int i;
		for (i = 0; i < size; i++) {
			yearUnit = (YearUnit) vector.get(i);
			if (y > yearUnit.value)
				continue;
			else if (y == yearUnit.value) {
				// Each matched node's level is incremented as the walk passes it, so repeated
				// dates still count even when 0 is returned.
				yearUnit.level++;
				ArrayList vector1 = yearUnit.units;
				int size1 = vector1.size();
				int j;
				for (j = 0; j < size1; j++) {
					monthUnit = (MonthUnit) vector1.get(j);
					if (M > monthUnit.value)
						continue;
					else if (M == monthUnit.value) {
						monthUnit.level++;
						ArrayList vector2 = monthUnit.units;
						int size2 = vector2.size();
						int k;
						for (k = 0; k < size2; k++) {
							dayUnit = (DayUnit) vector2.get(k);
							if (d > dayUnit.value)
								continue;
							else if (d == dayUnit.value) {
								dayUnit.level++;
								ArrayList vector3 = dayUnit.units;
								int size3 = vector3.size();
								int n;
								for (n = 0; n < size3; n++) {
									hourUnit = (HourUnit) vector3.get(n);
									// Hour, minute and second lists use the reversed comparison,
									// so they are kept in descending order. Year, month and day
									// lists are ascending.
									if (hourUnit.value > H)
										continue;
									else if (hourUnit.value == H) {
										ArrayList vector4 = hourUnit.units;
										int size4 = vector4.size();
										int p;
										for (p = 0; p < size4; p++) {
											minuteUnit = (MinuteUnit) vector4
													.get(p);
											if (minuteUnit.value > m) {
												continue;
											} else if (minuteUnit.value == m) {
												minuteUnit.level++;
												ArrayList vector5 = minuteUnit.units;
												int size5 = vector5.size();
												int q;
												for (q = 0; q < size5; q++) {
													secondUnit = (SecondUnit) vector5
															.get(q);
													if (secondUnit.value > s) {
														continue;
													} else if (secondUnit.value == s) {
														secondUnit.level++;
														return 0;
													} else
														break;
												}
												secondUnit = new SecondUnit(s,
														value);
												minuteUnit.units.add(q,
														secondUnit);
												return 1;
											} else
												break;
										}
										vector4.add(p, new MinuteUnit(
												m, s, value));
										return 1;
									} else
										break;
								}
								hourUnit = new HourUnit(H, m, s, value);
								dayUnit.units.add(n, hourUnit);
								return 1;
							} else
								break;
						}
						vector2.add(k, new DayUnit(d, H, m, s, value));
						return 1;
					} else
						break;
				}
				vector1.add(j, new MonthUnit(M, d, H, m, s, value));
				return 1;
			} else
				break;
		}
		// Inserted before the first larger year, or at the end, which keeps the list ascending.
		vector.add(i, new YearUnit(y, M, d, H, m, s, value));
		return 1;
	}

	private Object parseNumber(String str, SheetModel2 sheet) {
		if (isNumeric(str)) {
			// Strings passing the character check are still evaluated and discarded unless the
			// result is a Number.
			Object number = FormulaUtil.evaluateReference(str, sheet, 0, 0);
			if (number instanceof Number) {
				return number;
			}
		}
		return null;
	}

	private boolean isNumeric(String str) {
		// Only checks that every character is in the allowed set. An empty string passes.
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char ch = str.charAt(i);
			if (!(ch >= '0' && ch <= '9' || ch == '-' || ch == '$'
					|| ch == 65509 || ch == ':' || ch == '/' || ch == '.'
					|| ch == 'E' || ch == ' ' || ch == '(' || ch == ')'
					|| ch == '%' || ch == ',' || ch == '+'))
				return false;
		}
		return true;
	}

	private boolean hasChartAt(SheetModel2 sheet, int row, int start, int end) {
		if (sheet == null) {
			return false;
		}
		// Both start and end columns are inclusive.
		for (int i = start; i <= end; i++) {
			Object object = sheet.getCellValue(row, i);
			if (object instanceof SheetStorage) {
				if (CellDrawing.isDrawing((SheetStorage) object, sheet)) {
					return true;
				}
			}
		}
		return false;
	}

	private double[] collectNumbers(SheetModel2 sheet, int startRow,
			int endRow, int col, boolean needClearTemp) {
		// Sized to the data rows below the header at startRow. hiddenRows[0] belongs to row
		// startRow + 1.
		int capacity = endRow - startRow;
		double[] numbers = new double[capacity];
		int count = 0;
		Object cellValue;
		double[] newArray;
		for (int i = startRow + 1; i <= endRow; i++) {
			// Rows removed by earlier filters are hidden again, but only when the state is not
			// locked.
			if (hiddenRows[i - startRow - 1] && !locked && !sheet.isRowHidden(i)) {
				// 已筛掉的行保持隐藏
				sheet.setRowHidden(i, true, null);
				if (needClearTemp) {
					sheet.setChangeFlag(70368744177664L);
				}
			}
			cellValue = FilterUtils.getValue(sheet.getCellValue(i, col));
			if (cellValue instanceof Number) {
				if (count == capacity) {
					capacity = capacity * 2;
					newArray = new double[capacity];
					System.arraycopy(numbers, 0, newArray, 0, count);
					numbers = newArray;
				}
				numbers[count++] = ((Number) cellValue).doubleValue();
			}
		}
		// Callers get null, not an empty array, when the column holds no numbers.
		if (count == 0) {
			return null;
		}
		// The result is always trimmed to count and sorted ascending.
		if (count < capacity) {
			newArray = new double[count];
			System.arraycopy(numbers, 0, newArray, 0, count);
			numbers = newArray;
			//排序
			Arrays.sort(numbers);
		} else {
			Arrays.sort(numbers);
		}
		return numbers;
	}

	// 从小到大排序.
	private int insertSortedPair(Vector list, String str, Object number) {
		// 二分查找法
		int start = 0;
		// The list holds alternating pairs of (Number, String or Vector of Strings), so the search
		// runs over pair indexes. Example: with [1,"a",3,"c"], inserting 2,"b" ends with pos 1 and
		// places the new pair at indexes 2 and 3.
		int end = list.size() / 2;
		int pos = end / 2;

		while (start < end) {
			double num = ((Number) number).doubleValue();
			double compareNum = ((Number) list.get(pos * 2)).doubleValue();
			double compare = DoubleUtil.compare(num, compareNum);

			if (compare < 0) {
				if (end == pos) {
					pos--;
					break;
				}
				end = pos;
				pos = (start + end) / 2;
				continue;
			} else if (compare == 0) {
				// Equal numbers share one slot. Differing texts are collected into a Vector, and
				// case-insensitive duplicates are not added.
				Object values = list.get(pos * 2 + 1);
				if (!(values instanceof String)) {
					Vector vec = (Vector) values;
					int i = vec.size();
					while (--i >= 0) {
						if (str.equalsIgnoreCase((String) vec.get(i))) {
							return 0;
						}
					}
					// 加入新的字符
					vec.add(str);
				} else {// 如果里面只有一个字符串
					if (!str.equalsIgnoreCase(values.toString())) {
						Vector vec = new Vector();
						vec.add(values);
						vec.add(str);
						list.set(pos * 2 + 1, vec);
					} else {
						//相同的项只是记录一次
						return 0;
					}
				}
				return 1;
			}
			// >
			if (start == pos) {
				pos++;
				break;
			}
			start = pos;
			pos = (start + end) / 2;
		}
		list.insertElementAt(number, pos * 2);
		list.insertElementAt(str, pos * 2 + 1);
		return 1;
	}

	// 如果str不在列表list里面则将其按序插入, 返回是否插入过
	private int insertSortedString(Vector list, String str) {
		int start = 0;
		int end = list.size();
		int pos = end / 2;

		while (start < end) {
			int compare = CompareContext.compare(str, (String) list.get(pos), false);
			if (compare < 0) {
				if (end == pos) {
					pos--;
					break;
				}
				end = pos;
				pos = (start + end) / 2;
				continue;
			} else if (compare <= 0) {
				return 0;
			}
			//大于的情况
			if (start == pos) {
				pos++;
				break;
			}
			start = pos;
			pos = (start + end) / 2;
		}
		list.insertElementAt(str, pos);
		return 1;
	}

	// 将list1里面所有在list2里面出现的字符串从list1里删除, 返回删除的个数.
	private int removeMatching(Vector list1, Vector list2) {
		// Both lists must be sorted with the same CompareContext ordering, because this is a
		// single merge walk.
		int s2 = 0;
		int n2 = list2.size();
		int len = list1.size();
		int cred = 0;
		for (int i = 0; i < len && s2 < n2;) {
			String sh1 = (String) list1.get(i);

			while (s2 < n2) {
				int compare = CompareContext.compare(sh1, (String) list2.get(s2),
						false);

				if (compare < 0) {
					break;
				} // sh1 < sh2 或 sh1 不在 list2 内

				// s2 moves on before the removal, so each entry of list2 removes at most one entry
				// of list1.
				s2++;
				if (compare != 0) {
					continue;
				} // sh1 > sh2

				// sh1 == sh2
				list1.remove(i);
				// Offsets the i++ below, so the element that moved into slot i is examined next.
				i--;
				len--;
				cred++;
				break;
			}
			i++;
		}
		return cred;
	}

	// 指定范围内(共同一个标题)筛选应用。
	public void applyFilterWithParent(AppContext2 appContext,
			Container container, Object value, int start, int end, int type,
			int condition, boolean flag, CompoundEdit undoEdit) {
		SheetView sheetView = (container instanceof SheetView) ? (SheetView) container
				: null;

		int oldDelayID = -1;
		if (sheetView == null)
			sheetView = (SheetView) appContext.getActiveView();
		if (sheetView != null) {
			oldDelayID = sheetView.getDelayId();
		}

		SpreadsheetView sp = sheetView.getSpreadsheetView();
		boolean odm = sp.isRepaintEnabled();
		// Repaint is turned off for the whole filter pass and then set back to its previous state,
		// not forced on.
		sp.setRepaintEnabled(false);
		applyFilter(sp.getActiveSheet(), sheetView, value, start, end, type, condition,
				flag, undoEdit, false);
		sp.setRepaintEnabled(odm);

		if (sheetView != null) {
			// 给予筛选过程去除延迟绘画,一次性更新
			sheetView.setDelayId(oldDelayID);
			// 刷新
			sheetView.refresh();
			if (sheetView.getViewState().instantMode
					&& sheetView.getShell(-1, null) != null) {
				// 更新即时面板
				if (!sheetView.getInstantPanel().isUpdated()) {
					sheetView.updateInstantPanel();
				}
				if (sheetView.getMainControl().getInstantBar() != null) {
					sheetView.getMainControl().getInstantBar().close();
				}
				// 重新设置参数
				sheetView.getInstantPanel().setPending(false);
			}
		}
	}

	/**
	 * In the branch for type 2 or less, end is used as the row and start as the column. Both
	 * branches return null, so callers get their results only through the sheet and the sync
	 * message.
	 */
	public Object applyFilter(SheetModel2 sheet, SheetView sv, Object value,
			int end, int start, int type, int condition,
			boolean topDown, CompoundEdit edit, boolean callFormula) {
		SpreadsheetView sptv = sheet.getSpreadsheetView();
		// Before filtering, an open popup is hidden and an active cell edit is stopped.
		if (type <= 2) {
			if (sv != null) {
				EventContext ec = sv.getEditContext();
				if (sv.isPopupVisible())
					sv.hidePopup();
				if (ec.getEditState() != 0) {// 如果有编辑状态则取消
					ec.stopEdit("");
				}
			}

			// A table-style filter at the cell takes precedence over the sheet's range handler.
			TableStyleManager smart = (TableStyleManager) sheet.getSpreadsheetView().getManager(10);
			range = null;
			done = false;

			AutoFilter filter = null;
			if (smart != null) {
				filter = smart.findFilter(sheet, end, start, end, start);
				if (filter != null) {
					range = filter.getRange();
					done = true;
				}
			}
			if (range == null) {
				RangeEditHandler rm = (RangeEditHandler) sheet.getHandler(5);
				range = rm != null ? rm.getRange() : null;
			}
			if (range == null)
				return null;

			// Despite the name, this is the column count minus one, so the default flags array has
			// one entry per column.
			int rows = range.getEndColumn() - range.getStartColumn();
			int[] rws = range.getColumnFlags();
			if (rws == null) {
				rws = new int[rows + 1];
			}

			// Conditions are indexed by the column's offset from the range's first column.
			AutoFilterRange afr = (AutoFilterRange) range;
			// 获得类型的条件。
			FilterCondition acondition = afr.getCondition(start - range.getStartColumn());
			// 填充模式
			Cell cells;
			if (sv != null) {
				cells = acondition.getFillPattern(sv.getSheet());
			} else {
				cells = acondition.getFillPattern(sheet);
			}

			// 填充模式
			Object obj = FillHandler.fillWithOptions(sheet, end, start, range, type,
					condition, value, cells, rws, callFormula, filter);
			Cell rg = obj != null ? (Cell) obj : null;
			return null;
		}
		done = false;
		try {
			CompoundEdit undoEdit = edit;

			TableStyleManager smart = (TableStyleManager) sptv
					.getManager(10);
			ConditionState filterState = null;
			AutoFilter filter = null;
			if (smart != null) {
				filter = smart.findFilter(sheet, end, start, end, start);
				if (filter != null) {
					if (filter.getRange() == null) {
						filter.createRange(undoEdit);
						filterState = filter.getRange().getFilterState();
						// 范围智能表格首次建立智能表格，无筛选条件对象。
						if (filterState == null) {
							filterState = new ConditionState();
							filterState.setRange(filter.getRange());
						}
					}
					done = true;
					if (filterState == null) {
						filterState = filter.getRange().getFilterState();
						// 范围智能表格首次建立智能表格，无筛选条件对象。
						if (filterState == null) {
							filterState = new ConditionState();
							filterState.setRange(filter.getRange());
							filterState.setBlankCell(blankCell);
						}
					}
				}
			}
			if (filterState == null) {
				RangeEditHandler rm = (RangeEditHandler) sheet.getHandler(5);
				// 范围表第一次建立
				SheetGrid range = rm != null ? rm.getRange() : null;
				if (range == null)
					return null;

				filterState = range.getFilterState();
				if (filterState == null) {
					filterState = new ConditionState();
					filterState.setBlankCell(blankCell);
					filterState.setRange(range);
					filterState.setHiddenRows(hiddenRows);
				} else {
					if (filterState.range == null) {
						filterState.setRange(range);
					}
				}

				// Holds the range's start column. Condition indexes are offsets from it.
				int baseRow = range.getStartColumn();
				if (!((AutoFilterRange) range).getCondition(start - baseRow)
						.hasCondition()) {
					CellRange cr = sheet.getMergedRange(range.getStartRow(),
							start);
					if (cr != null) {
						int mergedBase = cr.getStartColumn();
						// 合并单元格时，看合并区域的起始列是否已有筛选条件。
						if (!((AutoFilterRange) range).getCondition(
								mergedBase - baseRow).hasCondition()) {
							// For a merged header, the condition goes to the merged area's first
							// column unless that column already has one.
							filterState.row = mergedBase;
						} else {
							filterState.row = start;
						}
					} else {
						filterState.row = start;
					}
				} else {
					filterState.row = start;
				}
			}

			// Assigns this instance's field, not filterState's.
			criteria = filterState.getCriteria();
			// 通过筛选完全获取到完整的范围表。
			SheetGrid op3 = null;
			if (done) {
				if (filter != null) {
					op3 = (AutoFilterRange) ((AutoFilterRange) filter.getRange())
							.clone();
				}
			} else {
				RangeEditHandler rm = (RangeEditHandler) sheet.getHandler(5);
				op3 = rm != null ? (AutoFilterRange) ((AutoFilterRange) rm
						.getRange()).clone() : null;
			}
			// The range and hidden-row flags are cloned before the rule is applied, so the undo
			// command holds the pre-filter state.
			boolean[] hidtmp = null;
			if (filterState.getHiddenRows() != null)
				hidtmp = (boolean[]) filterState.getHiddenRows().clone();
			else
				hidtmp = new boolean[op3.getEndRow() - op3.getStartRow()];
			FormatUndoCommand undo2 = null;
			// The undo command is registered before anything changes. It is discarded below if the
			// rule cannot be resolved.
			if (undoEdit != null) {
				undo2 = new FormatUndoCommand(filterState.copyState(),
						(SheetGrid) op3.clone(), sheet, filter, hidtmp,
						2);
				undoEdit.addEdit(undo2);
			}
			boolean oldE = criteria.getEnabled();
			// The criteria stay disabled while the rule is resolved. The old flag is restored only
			// when resolution fails with -1.
			criteria.setEnabled(false);
			int returnvalue = filterState.resolveIconKind(value, type, condition, sheet,
					end, start, callFormula);
			if (returnvalue == -1) {
				if (undoEdit != null) {
					undoEdit.discard();
				}
				criteria.setEnabled(oldE);
			}
			if (returnvalue != -1 && filterState != null) {
				boolean appState = false;
				if (criteria != null) {
					appState = criteria.getEnabled();
				}
				int length = 0, start1 = 0;
				int[][] runs = null;
				Object result = null;
				if (value instanceof Object[]) {
					Object[] values = (Object[]) value;
					length = values.length;
					start1 = 0;
					// With blank cells present and topDown set, the first value is skipped.
					if (filterState.blankCell) {
						appState = topDown;
						if (appState) {
							start1 = 1;
						}
					}
					ArrayList runVec = new ArrayList(); // int[]
					ArrayList strVec = new ArrayList(); // String
					for (int i = start1; i < length; i++) {
						Object objs2 = values[i];
						if (callFormula && (objs2 instanceof ArrayList)) {
							Object[] param = new Object[((ArrayList) objs2)
									.size()];
							((ArrayList) objs2).toArray(param);
							int[] is = new int[param.length];
							for (int m = 0; m < param.length; m++) {
								// Under callFormula, each text must be a plain integer, or
								// parseInt throws NumberFormatException.
								is[m] = Integer.parseInt((String) param[m]);
							}
							objs2 = is;
						}
						if (objs2 instanceof int[]) {
							runVec.add((int[]) objs2);
						} else {
							strVec.add((String) objs2);
						}
					}
					length = runVec.size();
					runs = new int[length][];
					for (int i = 0; i < length; i++) {
						int[] rs = (int[]) runVec.get(i);
						runs[i] = rs;
					}
					result = strVec.toArray(new String[strVec.size()]);
				} else if (returnvalue == 11 || returnvalue == 12
						|| returnvalue == 17) {
					// Rule kinds 11, 12 and 17 take the value as given. Kind 16 takes the
					// condition number instead.
					result = value;
				} else if (returnvalue == 16) {
					result = new Integer(condition);
				}
				filterState.applyRule(sheet, end, start,
						returnvalue, runs, result, appState);

				// The update covers the bounds from before filtering, so rows outside the new
				// range are refreshed too.
				if (op3 != null)
					sheet.getSpreadsheetView().updateRange(sheet,
							new CellRange(op3.getStartRow(), op3.getStartColumn(),
									op3.getEndRow(), op3.getEndColumn()), 10, undoEdit);
				op3 = null;
				// 重新获取筛选后的范围表。
				if (done) {
					if (filter != null) {
						op3 = (AutoFilterRange) ((AutoFilterRange) filter.getRange())
								.clone();
					}
				} else {
					RangeEditHandler rm = (RangeEditHandler) sheet
							.getHandler(5);
					op3 = rm != null ? (AutoFilterRange) ((AutoFilterRange) rm
							.getRange()).clone() : null;
				}
				CellSyncSender.sendPlainVectors(
						sheet.getSpreadsheetView(),
						String.valueOf(']'),
						new int[] { sheet.getSheetIndex() },
						sheet.getBookId(),
						null,
						new Object[] { op3, end, start, returnvalue,
								result });
			}
		}

		finally {
			if (sv != null) {
				if (done) {
					// Table-style filters and range filters restore different delay IDs.
					sv.setDelayId(14);
				} else {
					sv.setDelayId(10);
				}
			}
			// The edit is closed here only under callFormula. Otherwise the caller closes it, as
			// applyFilterToView does.
			if (edit != null && callFormula) {
				edit.end();
				SheetFormulaUtil.applyToSheet(edit, sptv, "筛选");
			}
		}
		return null;
	}

	@Override
	public void applyFilterToView(AppContext2 appContext, Container container,
			int end, int start, int type, int condition, Object value,
			boolean topDown) {
		CompoundEdit undoEdit = new CompoundEdit();
		// The parameter names swap twice on the way down: this call binds end to start, and
		// applyFilterWithParent passes start into applyFilter's end. The values therefore reach
		// applyFilter as end and start again.
		applyFilterWithParent(appContext, container, value, end, start, type, condition, topDown, undoEdit);
		if (undoEdit != null) {
			undoEdit.end();
			SheetFormulaUtil.applyToSheet(undoEdit, ((container instanceof SheetView) ? (SheetView) container
							: (SheetView) appContext.getActiveView()).getSpreadsheetView(), "筛选");
		}
	}

	// 按单元格背景色筛选：不匹配的行隐藏，匹配的行显示
	private void highlightChangedRows(SheetModel2 table, int rowStart,
			int end, int col, FilterCondition interval, IntList hiddenList2,
			IntList visibleList2, boolean update) {

		AttrTable attrTable = table.getWorkbook().getAttrTable();
		boolean vi = interval.isAutomatic();
		int tail = interval.getColor();
		CellStyle2 attr;
		CellStyle2 attr2;

		Color cl = null;
		// The loop starts at the range's start row, while hiddenRows is indexed from rowStart. The
		// two must be the same row.
		for (int i = getRange().getStartRow() + 1; i <= end; i++) {
			table.markRow(i, Color.blue);
			attr = CellLookup.getStyle(table, i, col);
			attr2 = FilterUtils.getCellStyle(i, col, table);

			int indexStandard = table.getSpreadsheetView().getStyleTable().indexOf(attr);

			// Rows hidden by another column's filter stay hidden and are not tested.
			if (hiddenRows[i - rowStart - 1]) {
				if (!locked && !table.isRowHidden(i)) {
					table.setRowHidden(i, true, null);
				}
				continue;
			}
			// 不是隐藏的行情况
			int type = -1;
			if (attr != null) {
				// A cell's own background wins when positive. Otherwise the style from FilterUtils
				// is used, then the cell's own value.
				type = attr.backColor > 0 ? attr.backColor : attr2 != null ? attr2.backColor : attr.backColor;
			}

			cl = getCellColor(type, table.getSpreadsheetView());
			Color checkColor = getCellColor(tail, table.getSpreadsheetView());

			if (byRow) {
				if (vi) {
					if (attr != null
							&& CellAttributes3.isFlag(attrTable,
									268435479,
									type)) {
						hiddenRows[i - rowStart - 1] = true;
						// When locked, only hiddenRows is updated and the sheet's rows are left as
						// they are.
						if (locked) {
							continue;
						}
						hiddenList2.add(i);
						table.setRowHidden(i, true, null);
						continue;
					}
				} else if (!(type != -1 && type == tail)
						&& !(cl != null && checkColor != null && checkColor
								.getRGB() == cl.getRGB())) {
					hiddenRows[i - rowStart - 1] = true;
					if (locked) {
						continue;
					}
					hiddenList2.add(i);
					table.setRowHidden(i, true, null);
					continue;
				}
			} else {
				// Outside byRow mode, a cell with no style always stays visible.
				if (!(attr == null || (type == tail) || (cl != null && checkColor != null && checkColor
						.getRGB() == cl.getRGB()))) {
					hiddenRows[i - rowStart - 1] = true;
					if (locked) {
						continue;
					}
					hiddenList2.add(i);
					table.setRowHidden(i, true, null);
					continue;
				}
			}

			if (locked) {
				continue;
			}
			// 筛选出的行显示
			if (true) {
				visibleList2.add(i);
				table.setRowHidden(i, false, null);
				interval.setLevel(indexStandard);
			}
		}
		if (table.getSettings().getCount(80) > 0) {
			RangeHelper.refreshRows(rowStart + 1, end, table);
		}
		if (update) {
			// The change flag is set only when the caller asks for it through update.
			table.setChangeFlag(70368744177664L);
		}
	}

	/**
	 * 按字体颜色筛选：不匹配的行隐藏，匹配的行显示
	 * 
	 * @param table
	 *            工作表
	 * @param rowStart
	 *            标题所在行
	 * @param end
	 *            结束行
	 * @param col
	 *            作为筛选的列号
	 * @param interval
	 *            筛选的FilterCondition对象
	 * @param hiddenList2
	 *            隐藏的行
	 * @param visibleList2
	 *            显示的行
	 * @param update
	 *            是否设置修改标记
	 */
	private void refreshChangedRows(SheetModel2 table, int rowStart,
			int end, int col, FilterCondition interval, IntList hiddenList2,
			IntList visibleList2, boolean update) {

		boolean vi = interval.isAutomatic();
		int tail = interval.getColor();
		Object obj;
		CellStyle2 attr;
		CellStyle2 attrInterval;
		attrInterval = null;

		for (int i = getRange().getStartRow() + 1; i <= end; i++) {
			table.markRow(i, Color.blue);
			attr = CellLookup.getStyle(table, i, col);
			// With no font color of its own, the cell falls back to the style from FilterUtils.
			if (attr != null && attr.fontColor == null) {
				attr = FilterUtils.getCellStyle(i, col, table);
			}
			attrInterval = null;
			if (attr != null) {
				attrInterval = (CellStyle2) attr.clone();
				// For automatic color, the style is looked up with the window font color so it
				// matches the standard entry.
				if (interval.isAutomatic()) {
					attrInterval.fontColor = UIConstants.WINDOW_FONTCOLOR;
					attrInterval.autoColor = true;
				}
			}

			int indexStandard = table.getSpreadsheetView().getStyleTable()
					.indexOf(attrInterval);
			obj = FilterUtils.getValue(table.getCellValue(i, col));
			if (hiddenRows[i - rowStart - 1]) {
				if (!locked && !table.isRowHidden(i)) {
					table.setRowHidden(i, true, null);
				}
				continue;
			}
			// Rich-text cells are checked run by run through hasColorMatch.
			if (obj instanceof RowSpanElement) {
				if (!hasColorMatch(table, obj, vi, tail, i, col)) {
					hiddenRows[i - rowStart - 1] = true;
					if (locked) {
						continue;
					}
					hiddenList2.add(i);
					table.setRowHidden(i, true, null);
					continue;
				}
			} else if (vi && attr != null && attr.fontColor != null
					&& !UIConstants.WINDOW_FONTCOLOR.equals(attr.fontColor)
					|| !vi
					&& (attr == null || attr.fontColor == null || tail != attr.fontColor
					.getRGB())) {
				// Automatic mode hides cells with an explicit non-default font color. Otherwise a
				// row is hidden when it has no font color or its RGB differs from tail. Here tail
				// is compared as an RGB value, while the background filter also compares it as a
				// color index.
				hiddenRows[i - rowStart - 1] = true;
				if (locked) {
					continue;
				}
				hiddenList2.add(i);
				table.setRowHidden(i, true, null);
				continue;
			}
			if (locked) {
				continue;
			}
			// 筛选出的行显示
			if (true) {
				visibleList2.add(i);
				table.setRowHidden(i, false, null);
				interval.setLevel(indexStandard);
			}
		}
		if (table.getSettings().getCount(80) > 0) {
			RangeHelper.refreshRows(rowStart + 1, end, table);
		}
		if (update) {
			table.setChangeFlag(70368744177664L);
		}
	}

}
