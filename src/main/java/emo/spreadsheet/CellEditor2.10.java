package emo.spreadsheet;

import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.Disposable;
import emo.doors.IntObjectTable;
import emo.doors.Document2;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.spreadsheet.ChangeListener2;
import emo.interfaces.spreadsheet.SheetEditHandler;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.Updatable;
import emo.system.MessageBox;
import emo.system.AppContext2;
import app.dalsavia.CellSyncSender;
import app.chart.data.ChartObject;
import app.fileio.codec.BitFlags;
import app.format2.CellStyle2;
import app.sheet.calc.RecalcController;
import app.style2.CellLookup;
import app.draw.barcode.BarcodeData;
import sheet.edit.CompoundEdit;
import game.commonkit.ReflectUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import java.util.Vector;
import emo.file.ole.OleObject;

/**
 * 表格视图控制: 事件分发, 监听器与更新器的管理, 行列命令的处理,
 * 以及使用标记的收集和子对象的释放.
 */
public class CellEditor2 extends SheetModelBase implements Disposable, SpreadsheetView, Runnable {

	/**
	 * 所属文档.
	 */
	Document2 document;

	/**
	 * 表格模型的集合.
	 */
	private Vector items = new Vector(0, 1);

	/**
	 * 按编号存放的表格模型.
	 */
	private IntObjectTable cellMap;

	/**
	 * 其他表格模型的集合.
	 */
	private Vector dependentItems;

	/**
	 * 当前表格模型.
	 */
	private SheetModel2 activeCell;

	/**
	 * 活动工作表的索引.
	 */
	public int activeIndex = -1;

	/**
	 * 表格编辑处理器.
	 */
	private SheetEditHandler factory;

	/**
	 * 表格更改监听器.
	 */
	private ChangeListener2 adapter;

	/**
	 * 更新器.
	 */
	private Updatable callback;

	/**
	 * 传给更新器的数据.
	 */
	private Object cachedResult;

	/**
	 * 是否正在通过更新器更新.
	 */
	private boolean dirty9;

	/**
	 * 视图更新监听器的集合.
	 */
	private Vector listeners = new Vector();

	/**
	 * 嵌入标识.
	 */
	boolean embedded;

	/**
	 * 版本号.
	 */
	private int version;

	/**
	 * 为 true 时, 存在子图表编辑器则使用其 AppContext.
	 */
	private boolean attached;

	/**
	 * 锁定标识.
	 */
	boolean locked = false;

	/**
	 * 检查事件能否执行. 不能执行时返回错误信息, 否则返回 null.
	 * 
	 * @param activeCells
	 *            选中的表格模型.
	 * @param activeRanges
	 *            选中的单元格区域.
	 * @param operateCells
	 *            操作的表格模型.
	 * @param ranges
	 *            操作的单元格区域.
	 * @param value
	 *            数据.
	 * @param action
	 *            事件ID.
	 * @param doNotit
	 *            是否弹出提示信息框.
	 */
	@Override
	public Object checkAction(SheetModel2[] activeCells, CellRange[] activeRanges, SheetModel2[] operateCells,
			CellRange[] ranges, Object value, int action, boolean doNotit) {

		switch (action) {
		case 2:
		case 4:
		case 6:
		case 8:
			// Codes 2, 4, 6 and 8 reject an invalid selection with Boolean false. Otherwise they
			// fall through on purpose into the capacity check shared with 101 and 102.
			if (this.isInvalidSelection(activeRanges))
				return Boolean.valueOf(false);
		case 101:
		case 102:
			// The capacity check returns the message key "w10004" itself, so callers that pass
			// doNotit as false still get a non-null result and can show the message later.
			if (this.fitsCapacityFor(activeCells, activeRanges, action) == false) {
				if (doNotit == true)
					MessageBox.showMessage("w10004");
				return "w10004";
			}

			break;
		case 70:
			// A protected sheet blocks code 70. The caller gets the key "w11414" whether or not
			// the box is shown.
			if (this.isProtected() == true) {
				if (doNotit == true)
					MessageBox.showMessage("w11414");
				return "w11414"; // 不支持此操作.
			}

			break;
		case 80:
			// A value that is not a Boolean counts as true. This includes a null value.
			Object errorCode = this.validateOperation(activeCells, operateCells,
					value instanceof Boolean ? ((Boolean) value).booleanValue()
							: true);
			if (errorCode != null)
				return errorCode;
			break;
		default:
			break;
		}

		// With no registered entries, only the built-in checks above apply, and the per-sheet
		// validateAction loop below is skipped as well.
		if (this.sortedEntries == null)
			return null;

		ActionTarget perameters = new ActionTarget();
		perameters.setActiveCells(activeCells);
		perameters.setActiveRanges(activeRanges);
		perameters.setOperateCells(operateCells);
		perameters.setOperateRanges(ranges);
		perameters.setActionId(action);
		perameters.setValue(value);

		int size = this.sortedEntries.size();
		// Entries are asked in list order and the first non-null error wins. Later entries and the
		// sheets are then not consulted.
		for (int i = 0; i < size; i++) {
			Object errorCode = ((CellOperations) this.sortedEntries.get(i))
					.fetchValue(perameters, doNotit);
			if (errorCode != null) {
				perameters.release();
				return errorCode;
			}
		}

		if (activeCells != null) {
			for (int i = 0; i < activeCells.length; i++) {
				Object errorCode = activeCells[i].validateAction(perameters, doNotit);
				if (errorCode != null) {
					perameters.release();
					return errorCode;
				}
			}
		}

		// Codes 27, 41 and 45 reach the array memory check only while the active sheet has an edit
		// index of 0 or more. Code 28 always reaches it.
		switch (action) {
		case 27:
		case 41:
		case 45:
			if (this.activeCell.getEditIndex() < 0) {
				break;
			}
		case 28:
			Object errorCode = SheetUtils.checkMemoryForArray(
					activeCells.length, activeRanges, doNotit);
			if (errorCode != null)
				return errorCode;
			break;
		}

		perameters.release();
		return null;
	}

	private void notifyOtherHosts() {
		Vector v = this.gK().getDocumentGroup().getDocuments();
		if (v == null || v.size() <= 0)
			return;
		int i = v.size();
		// The loop walks the documents from last to first and skips this view. Every other open
		// spreadsheet view gets action 5, with this view as the data.
		while (i-- > 0) {
			Document2 book = (Document2) v.get(i);
			SpreadsheetView ct = book.getSpreadsheetView();
			if (ct != null && ct != this)
				ct.notifyAction(null, 5, this, null);
		}
	}

	/**
	 * 触发此事件. 若有处理对象, 执行处理事件.
	 * 
	 * @param cells
	 *            SheetModel 对象.
	 * @param actionID
	 *            事件ID.
	 * @param edit
	 *            可撤消事件对象.
	 */

	private void fireEvent(SheetModel2[] cells, int actionID, CompoundEdit edit) {
		notifyAction(cells, actionID, null, edit);
	}

	/**
	 * 触发此事件. 若有处理对象, 执行处理事件.
	 * 
	 * @param cells
	 *            SheetModel 对象.
	 * @param actionID
	 *            事件ID.
	 * @param data
	 *            数据.
	 * @param edit
	 *            可撤消事件对象.
	 */
	@Override
	public void notifyAction(SheetModel2[] cells, int actionID, Object data, CompoundEdit edit) {
		// With no entries, no listener can be registered, so the notification is dropped.
		if (this.sortedEntries == null)
			return;
		ActionInfo actionInfo = new ActionInfo();
		actionInfo.setCells(cells);
		actionInfo.setType(actionID);
		actionInfo.setData(data);

		int size = this.sortedEntries.size();

		for (int i = 0; i < size; i++) {
			Object obj = this.sortedEntries.get(i);
			// Only entries that implement SheetActionListener are told. Other entries in the same
			// list are passed over.
			if (obj instanceof SheetActionListener)
				((SheetActionListener) obj).onSheetAction(actionInfo, edit);
		}
	}

	/**
	 * 执行事件.
	 * 
	 * @param activeCell
	 *            活动单元格.
	 * @param actionID
	 *            事件ID.
	 * @param edit
	 *            可撤消事件对象.
	 */
	@Override
	public void fireAction(SheetModel2 activeCell, int actionID, CompoundEdit edit) {
		fireActionOnCells(new SheetModel2[] { activeCell }, null, actionID, edit);
	}

	/**
	 * 执行事件.
	 * 
	 * @param activeCell
	 *            活动单元格.
	 * @param activeRanges
	 *            选中的单元格区域.
	 * @param actionID
	 *            事件ID.
	 * @param edit
	 *            可撤消事件对象.
	 */
	@Override
	public void fireActionInRange(SheetModel2 activeCell, CellRange activeRanges, int actionID, CompoundEdit edit) {
		fireActionInRanges(activeCell, activeRanges != null ? new CellRange[] { activeRanges }
				: null, actionID, edit);
	}

	/**
	 * 执行事件.
	 * 
	 * @param activeCell
	 *            活动单元格, 表示选中单元格.
	 * @param activeRanges
	 *            CellRange 对象.
	 * @param actionID
	 *            事件ID.
	 * @param edit
	 *            可撤消事件对象.
	 */
	@Override
	public void fireActionInRanges(SheetModel2 activeCell, CellRange[] activeRanges,
			int actionID, CompoundEdit edit) {
		fireActionOnCells(new SheetModel2[] { activeCell }, activeRanges, actionID, edit);
	}

	/**
	 * 执行事件.
	 * 
	 * @param activeCells
	 *            SheetModel数组, 表示选中单元格.
	 * @param ranges
	 *            选中的单元格区域.
	 * @param actionID
	 *            事件ID.
	 * @param edit
	 *            可撤消事件对象.
	 */
	@Override
	public void fireActionOnCells(SheetModel2[] activeCells, CellRange[] ranges,
			int actionID, CompoundEdit edit) {
		fireValueActionOnCells(activeCells, ranges, null, actionID, false, edit);
	}

	/**
	 * 执行事件.
	 * 
	 * @param activeCells
	 *            SheetModel数组, 表示选中单元格.
	 * @param ranges
	 *            选中的单元格区域.
	 * @param actionID
	 *            事件ID.
	 * @param doNotit
	 *            是否弹出提示信息框.
	 * @param edit
	 *            可撤消事件对象.
	 */
	@Override
	public void fireActionOnCellsPrompt(SheetModel2[] activeCells, CellRange[] ranges, int actionID,
			boolean doNotit, CompoundEdit edit) {
		fireValueActionOnCells(activeCells, ranges, null, actionID, doNotit, edit);
	}

	/**
	 * 执行事件.
	 * 
	 * @param activeCell
	 *            活动单元格.
	 * @param activeRanges
	 *            选中的单元格区域.
	 * @param value
	 *            数据.
	 * @param actionID
	 *            事件ID.
	 * @param doNotit
	 *            是否弹出提示信息框.
	 * @param edit
	 *            可撤消事件对象.
	 */
	@Override
	public void fireValueAction(SheetModel2 activeCell, CellRange[] activeRanges,
			Object value, int actionID, boolean doNotit, CompoundEdit edit) {
		fireFullAction(new SheetModel2[] { activeCell }, activeRanges, null, null, value,
				actionID, doNotit, edit);
	}

	/**
	 * 执行事件.
	 * 
	 * @param activeCells
	 *            SheetModel 对象组.
	 * @param ranges
	 *            选中的单元格区域.
	 * @param value
	 *            数据.
	 * @param actionID
	 *            事件ID.
	 * @param doNotit
	 *            是否弹出提示信息框.
	 * @param edit
	 *            可撤消事件对象.
	 */
	@Override
	public void fireValueActionOnCells(SheetModel2[] activeCells, CellRange[] ranges, Object value,
			int actionID, boolean doNotit, CompoundEdit edit) {
		fireFullAction(activeCells, ranges, null, null, value, actionID, doNotit, edit);
	}

	/**
	 * 执行事件.
	 * 
	 * @param activeCells
	 *            SheetModel 对象组.
	 * @param ranges
	 *            选中的单元格区域.
	 * @param op_cells
	 *            操作的SheetModel 对象组, 即操作单元格.
	 * @param op_ranges
	 *            操作的单元格区域, 即操作单元格区域.
	 * @param actionID
	 *            事件ID.
	 * @param doNotit
	 *            是否弹出提示信息框.
	 * @param edit
	 *            可撤消事件对象.
	 */
	@Override
	public void fireOperateAction(SheetModel2[] activeCells, CellRange[] ranges, SheetModel2[] op_cells,
			CellRange[] op_ranges, int actionID, boolean doNotit,
			CompoundEdit edit) {
		fireFullAction(activeCells, ranges, op_cells, op_ranges, null, actionID, doNotit, edit);
	}

	/**
	 * 执行事件.
	 * 
	 * @param activeCells
	 *            SheetModel 对象组.
	 * @param ranges
	 *            选中的单元格区域.
	 * @param op_cells
	 *            操作的SheetModel 对象组, 即操作单元格.
	 * @param op_ranges
	 *            操作的单元格区域, 即操作单元格区域.
	 * @param value
	 *            数据.
	 * @param actionID
	 *            事件ID.
	 * @param doNotit
	 *            是否弹出提示信息框.
	 * @param edit
	 *            可撤消事件对象.
	 */
	@Override
	public void fireFullAction(SheetModel2[] activeCells, CellRange[] ranges, SheetModel2[] op_cells,
			CellRange[] op_ranges, Object value, int actionID, boolean doNotit,
			CompoundEdit edit) {
		ActionTarget actiontrigger = new ActionTarget();
		actiontrigger.setActiveCells(activeCells);
		actiontrigger.setActiveRanges(ranges);
		actiontrigger.setOperateCells(op_cells);
		actiontrigger.setOperateRanges(op_ranges);
		actiontrigger.setValue(value);
		actiontrigger.setActionId(actionID);
		actiontrigger.setPrompt(doNotit);
		dispatchRequest(activeCells, actiontrigger, edit);
	}

	/**
	 * 发生对应的事件.
	 * 
	 * @param cells
	 *            SheetModel 对象组.
	 * @param target
	 *            事件信息.
	 * @param edit
	 *            可撤消事件对象.
	 */
	private void dispatchRequest(SheetModel2[] cells, ActionTarget target,
			CompoundEdit edit) {
		// Order matters here. Registered entries apply first, then each passed sheet, and the
		// recalculation dispatch runs last so it sees both results.
		if (this.sortedEntries != null) {
			int c = this.sortedEntries.size();
			for (int i = 0; i < c; i++) {
				((CellOperations) this.sortedEntries.get(i)).applyStyle(target, edit);
			}
		}

		// cells must not be null. Every fire method wraps a single sheet into a one-element array
		// before arriving here.
		for (int i = 0; i < cells.length; i++) {
			cells[i].applyAction(target, edit);
		}

		RecalcController.dispatchEvent(target);
	}

	/**
	 * 填充单元格.
	 * 
	 * @param cell
	 *            SheetModel 对象.
	 * @param activeRanges
	 *            选中的单元格区域.
	 * @param type
	 *            类型.
	 * @param finalCellId
	 *            数据.
	 */
	@Override
	public void fillRanges(SheetModel2 cell, CellRange[] activeRanges, int type,
			int minorOrder, int fillMode, Object finalCellId) {
		if (this.sortedEntries != null) {
			int c = this.sortedEntries.size();
			for (int i = 0; i < c; i++) {
				((CellOperations) this.sortedEntries.get(i)).fillRange(cell, activeRanges, type,
						minorOrder, fillMode, finalCellId);
			}
		}
		// Entries fill first and the sheet fills its own cells afterwards, with the same
		// arguments.
		cell.fillCells(cell, activeRanges, type, minorOrder, fillMode, finalCellId);
	}

	/**
	 * 返回单元格样式.
	 * 
	 * @param cell
	 *            SheetModel 对象.
	 * @param col
	 *            单元格的列索引.
	 * @param row
	 *            单元格的行索引.
	 * @param style
	 *            CellStyle 对象.
	 * @param priority
	 *            优先级.
	 */
	@Override
	public CellStyle2 getCellStyle(SheetModel2 cell, int col, int row, CellStyle2 style,
			int priority) {
		if (this.sortedEntries != null) {
			int c = this.sortedEntries.size();
			for (int i = 0; i < c; i++) {
				CellOperations operation = (CellOperations) this.sortedEntries
						.get(i);
				// Entries are walked in ascending layout mode. The scan stops at the first mode
				// above priority, and the first exact match decides the style. If none matches,
				// the sheet's own style is used.
				int order = operation.getLayoutMode();
				if (order > priority)
					break;
				if (order == priority)
					return operation.resolveBounds(cell, col, row, style);
			}
		}
		return cell.getOwnCellStyle(col, row, style, priority);
	}

	/**
	 * 返回数据区域.
	 * 
	 * @param cell
	 *            SheetModel 对象.
	 * @param activeRanges
	 *            选中的单元格区域.
	 * @param index
	 * @return activeRanges
	 */
	@Override
	public CellRange[] getDataRange(SheetModel2 cell, CellRange activeRanges, int index) {
		return getDataRanges(cell, new CellRange[] { activeRanges }, null, index);
	}

	/**
	 * 返回数据区域.
	 * 
	 * @param cell
	 *            SheetModel 对象.
	 * @param activeRanges
	 *            选中的单元格区域.
	 * @param position
	 *            位置数据.
	 * @param index
	 * @return activeRanges
	 */
	@Override
	public CellRange[] getDataRanges(SheetModel2 cell, CellRange[] activeRanges, Object position,
			int index) {
		if (this.sortedEntries != null) {
			int c = this.sortedEntries.size();
			for (int i = 0; i < c; i++) {
				// The first entry that returns a non-null range array wins. The sheet's own
				// mapping is only the fallback.
				CellRange[] rs = ((CellOperations) this.sortedEntries.get(i)).mapCells(
						cell, activeRanges, position, index);
				if (rs != null)
					return rs;
			}
		}
		return cell.mapOwnRanges(cell, activeRanges, position, index);
	}

	/**
	 * 返回行数.
	 * 
	 * @param cell
	 *            SheetModel 对象.
	 * @param start
	 *            起始行.
	 * @param end
	 *            结束行.
	 * @return count
	 */
	@Override
	public int getMaxRow(SheetModel2 cell, int start, int end) {

		int count = cell.getRowExtent(start, end);

		// 1048575 is the row cap. Once the sheet alone reaches it, entries are not asked.
		if (count >= 1048575)
			return 1048575;

		if (this.sortedEntries != null) {
			// A negative start is treated as 0 and a negative end as 1048575, the whole sheet.
			// These are only applied for the entry queries; the sheet call above got the raw
			// values.
			if (start < 0)
				start = 0;
			if (end < 0)
				end = 1048575;
			int c = this.sortedEntries.size();
			for (int i = 0; i < c; i++) {
				int rc = ((CellOperations) this.sortedEntries.get(i)).countRows(cell, start,
						end);
				// The result is the largest count among the sheet and all entries, never a sum.
				if (rc > count)
					count = rc;
			}
		}
		return count;
	}

	/**
	 * 返回指定范围的列数.
	 * 
	 * @param cell
	 *            SheetModel 对象.
	 * @param start
	 *            起始位置.
	 * @param end
	 *            结束位置.
	 * @return count
	 */
	@Override
	public int getMaxColumn(SheetModel2 cell, int start, int end) {
		int count = cell.getColumnExtent(start, end);

		// 16383 is the column cap, handled the same way as the row cap in getMaxRow.
		if (count >= 16383)
			return 16383;

		if (this.sortedEntries != null) {
			int c = this.sortedEntries.size();
			if (start < 0)
				start = 0;
			if (end < 0)
				end = 16383;
			for (int i = 0; i < c; i++) {
				int rc = ((CellOperations) this.sortedEntries.get(i)).countColumns(cell,
						start, end);
				if (rc > count)
					count = rc;
			}
		}
		return count;
	}

	/**
	 * 标记使用标记.
	 * 
	 * @param cellFlags
	 * @param flags
	 */
	private void collectUsage(int[] cellFlags, boolean[][] flags) {
		// 标记当前工作表
		if (cellFlags != null && this.activeIndex >= 0
				&& this.activeIndex < cellFlags.length) {
			// The active sheet's slot is counted once here, but only when the index falls inside
			// cellFlags.
			cellFlags[this.activeIndex] += 1;
		}
		int c = this.items.size();
		for (int i = 0; i < c; i++) {
			((SheetModel2) this.items.get(i)).markUsage(cellFlags, flags);
		}
		// Sheets are marked from the item list, the dependent list and the numbered table in turn.
		// A sheet held in more than one of them is marked more than once.
		c = this.dependentItems != null ? this.dependentItems.size() : 0;
		for (int i = 0; i < c; i++) {
			((SheetModel2) this.dependentItems.get(i)).markUsage(cellFlags, flags);
		}
		if (this.cellMap != null) {
			Object[] cells = cellMap.values();
			c = cells.length;
			for (int i = 0; i < c; i++) {
				((SheetModel2) cells[i]).markUsage(cellFlags, flags);
			}
		}
		if (this.sortedEntries == null)
			return;
		c = this.sortedEntries.size();
		for (int i = 0; i < c; i++) {
			((CellOperations) this.sortedEntries.get(i)).markFlags(cellFlags, flags);
		}
	}

	/**
	 * 释放对象.
	 */

	private void disposeChildren() {
		if (this.sortedEntries == null)
			return;
		int i = this.sortedEntries.size();
		// The walk runs from the end, so an entry that removes itself from the list during dispose
		// does not make the loop skip its neighbour. Chart objects are unregistered from the
		// sheet; every other entry must be a CellOperations.
		while (--i >= 0) {
			if (this.sortedEntries.get(i) != null && this.sortedEntries.get(i) instanceof ChartObject)
				((ChartObject) sortedEntries.get(i)).unregisterFromSheet();
			else
				((CellOperations) this.sortedEntries.get(i)).dispose();
		}
	}

	/**
	 * 执行命令.
	 * 
	 * @param host
	 *            Object[0]:命令 Object[1]:参数
	 */
	@Override
	public void runCommand(Object host) {
		Object[] opt = (Object[]) host;

		int type = ((Integer) opt[0]).intValue();

		switch (type) {

		case 0:
		case 1:
			// Only the first active range decides whether the selection is whole rows.
			CellRange range = (CellRange) getActiveSheetRows().get(0);
			int rangeType = SheetUtils.getRangeType(range.getStartRow(), range
					.getStartColumn(), range.getEndRow(), range.getEndColumn());

			boolean infoRow = rangeType == 0;
			int option = ((Integer) opt[1]).intValue();

			if (type == 0) {
				if (option == 2) {
					infoRow = false;
					rangeType = 2;
				} else if (option == 4) {
					infoRow = false;
					rangeType = 1;
				}
				boolean isUp = (option == 2 || option == 6);
				// The two flags are packed as row bit then up bit and mapped to insert codes. For
				// example, whole rows and not up gives 2<<0... that is, (1<<1)|0 = 2, which maps
				// to 8. No rows and up gives 1, which maps to 2.
				int error = (infoRow ? 1 : 0) << 1 | (isUp ? 1 : 0);

				if (error == 0) {
					error = 4;
				} else if (error == 1) {
					error = 2;
				} else if (error == 2) {
					error = 8;
				} else if (error == 3) {
					error = 6;
				}

				// After the mapping, an explicit column option still forces the code. Option 2
				// gives rangeType 2 and isUp true, so the mapped code stands; option 4 gives
				// rangeType 1 and isUp false, so it stands too. Only other options that land on
				// these range types are overridden to 2 or 4.
				if (rangeType == 2) {
					if (!isUp)
						error = 2;
				} else if (rangeType == 1) {
					if (isUp)
						error = 4;
				}

				this.insertCells(error);
			} else {
				if (option == 3) {
					infoRow = false;
					rangeType = 2;
				} else if (option == 5) {
					infoRow = false;
					rangeType = 1;
				}
				boolean isUp = (option == 3 || option == 7);
				// Delete uses the same packing as insert, with each code one higher: 0→5, 1→3, 2→9
				// and 3→7. Options 3 and 5 play the roles that 2 and 4 play for insert.
				int error = (infoRow ? 1 : 0) << 1 | (isUp ? 1 : 0);

				if (error == 0) {
					error = 5;
				} else if (error == 1) {
					error = 3;
				} else if (error == 2) {
					error = 9;
				} else if (error == 3) {
					error = 7;
				}

				if (rangeType == 2) {
					if (!isUp)
						error = 3;
				} else if (rangeType == 1) {
					if (isUp)
						error = 5;
				}

				this.deleteContent(error);
			}

			break;
		case 2:
			this.setRowHeightByIndex(((Integer) opt[1]).intValue());
			break;
		case 3:
			this.setColumnWidthAt(((Integer) opt[1]).intValue());
			break;
		case 4:
			this.setRowHeightTo(((Integer) opt[1]).intValue());

			break;
		case 5:
			this.setColumnWidthTo(((Integer) opt[1]).intValue());

			break;
		case 6:
			// A null range here means the hide flag applies to the current selection.
			this.setRowHidden(null, ((Boolean) opt[1]).booleanValue());
			break;
		case 7:
			this.setColumnHidden(null, ((Boolean) opt[1]).booleanValue());
			break;
		case 8:
			clearCells(this.getSelectedCells(), this.getActiveSheetRows());
			break;
		case 9:
			clearCellFormat();
			break;
		case 10:
			clearCellContents();
			break;
		}
	}

	/**
	 * 设置更新器.
	 * 
	 * @param callback
	 *            更新器.
	 * @param data
	 *            数据.
	 */
	@Override
	public void setUpdater(Updatable callback, Object data) {
		this.callback = callback;
		cachedResult = data;
	}

	/**
	 * 通过更新器更新.
	 */
	@Override
	public void runUpdater() {
		if (this.callback != null) {
			// The flag is true only for the duration of the update call, so isUpdating lets code
			// called from inside the updater detect re-entry.
			this.dirty9 = true;
			this.callback.update(cachedResult);
			this.dirty9 = false;
		}
	}

	/**
	 * 返回是否正在更新的标识.
	 * 
	 * @return dirty9
	 */
	@Override
	public boolean isUpdating() {
		return dirty9;
	}

	/**
	 * 返回表格编辑处理器.
	 * 
	 * @return factory
	 */
	@Override
	public SheetEditHandler getEditHandler() {
		// The handler is created on first use and then reused.
		if (this.factory == null)
			this.factory = (SheetEditHandler) ReflectUtil.newInstance2("g.a5.c.g");
		return this.factory;
	}

	/**
	 * 返回表格更改监听器.
	 * 
	 * @return adapter
	 */
	@Override
	public ChangeListener2 getChangeListener() {
		if (this.adapter == null)
			this.adapter = new EditHintController(this);
		return this.adapter;
	}

	/**
	 * 返回是否有表格模型处于标记状态.
	 */
	@Override
	public boolean hasMarkedSheet() {
		int i = this.items.size();

		while (--i >= 0) {
			SheetModel2 cell = (SheetModel2) this.items.elementAt(i);
			if (cell != null && cell.isMarked()) {
				return true;
			}
		}
		if (this.dependentItems == null)
			return false;

		i = this.dependentItems.size();
		while (--i >= 0) {
			SheetModel2 cell = (SheetModel2) this.dependentItems.elementAt(i);
			if (cell != null && cell.isMarked()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 返回内容标识位.
	 * 
	 * @return res
	 */
	@Override
	public int getContentFlags() {
		int res = 0;
		// Bit 2 is set when the document checker accepts the document.
		if (gK().getDocumentChecker().checkDocument(
				document, 0))
			res |= 2;

		int index = this.items.size();
		while (--index >= 0) {
			SheetModel2 cell = (SheetModel2) this.items.elementAt(index);
			if (cell == null)
				continue;
			DoorData cache = cell.getDoorData();
			int[] ids = (int[]) CellLookup.lookup(cache, 77, 1);
			if (ids != null) {
				int count = 0;
				Object obj = CellLookup.lookup(cache, 78, 1);
				if (obj != null)
					count = ((Integer) obj).intValue();
				int type = 49;
				// Objects are looked up by the ids stored under key 77, up to the count stored
				// under key 78. A missing count leaves it at 0, so no object is read.
				for (int i = 0; i < count; i++) {
					obj = CellLookup.lookup(cache, type, ids[i]);
					ISolidObject so = (ISolidObject) obj;
					if (so != null && so.getObjectType() == 24) {
						BarcodeData fd = (BarcodeData) so.getDataByPointer();
						// Bit 1 is set by a type 24 object whose barcode data is in mode 0. Bit
						// 0x10 is set by an object of type 25, 26 or 27.
						if (fd.getMode() == 0) {
							res |= 1;
						}
					} else if (so != null
							&& (so.getObjectType() == 26
									|| so.getObjectType() == 25 || so.getObjectType() == 27)) {
						res |= 0x10;
					}
				}
			}
		}
		return res;
	}

	/**
	 * 为表格的更新状态添加监听.
	 * 
	 * @param listener
	 *            指定的视图更新监听器
	 */
	@Override
	public void addViewListener(Object listener) {
		listeners.add(listener);
	}

	/**
	 * 为表格的更新状态移除监听.
	 * 
	 * @param listener
	 *            指定的视图更新监听器
	 */
	@Override
	public void removeViewListener(Object listener) {
		listeners.remove(listener);
	}

	/**
	 * type 为 0 时移除同步处理对象, 否则在没有时创建.
	 */
	@Override
	public void setSyncEnabled(int type) {
		// The sync handler is found under code 101. A new one is only created when none is found,
		// so repeated enabling keeps a single handler.
		CellOperations so = findEntry(101);
		if (type == 0) {
			if (so != null)
				removeEntry(so);
		} else {
			if (so == null)
				new CellSyncSender(this);
		}
	}

	/**
	 * 设置切换模式. 已处于该模式时再次开启, 先执行撤消.
	 */
	@Override
	public void setToggleMode(boolean on) {
		// Turning the mode on while it is already on first undoes the pending preview, so the old
		// preview is not left applied under the new one.
		if (on && this.isToggleMode()) {
			SheetFormulaUtil.getMenuPreviewUndoManager(
					this.gK()).undo();
		}
		gK().toggleMode = on;
	}

	@Override
	public boolean isToggleMode() {
		return gK().toggleMode;
	}

	/**
	 * 判断选中区域的单元格数量是否都不超过 1125.
	 * 
	 * @return true 可以复制 false 不可以复制
	 */
	@Override
	public boolean fitsCopyLimit() {
		Vector app = this.getActiveSheetRows();
		int len = app.size();
		int sumC = 0;
		int sumR = 0;
		SheetModel2 activeCell = this.getActiveSheet();
		for (int i = 0; i < len; i++) {
			CellRange list = (CellRange) app.get(i);
			// eColumn and eRow hold the start and end column of the range, despite their names.
			// Here row is a column count and col is a row count.
			int eColumn = list.getStartColumn();
			int eRow = list.getEndColumn();
			int row = activeCell.getUsedColumnSpan(eColumn, eRow);
			int col = activeCell.getUsedRowSpan(list.getStartRow(), list.getEndRow());

			// Used spans are clipped to the range's own size. For example, a 3x5 range with a
			// 10x10 used area gives 3*5 = 15.
			row = row > list.getColumnCount() ? list.getColumnCount() : row;
			col = col > list.getRowCount() ? list.getRowCount() : col;

			if (list.isFullRow() && (row > 16383 || list.getColumnCount() > 16383))
				return false;

			if (list.isFullColumn() && col > 16383)
				return false;
			// Each range is tested alone against 1125 cells. The product is not added up across
			// ranges.
			sumC = col * row;

			if (sumC > 1125) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 保存由 pathName 计算出的键值. 键值存入 idx[1].
	 */
	@Override
	public void storeKey(int[] idx, String pathName) {
		// The key goes into idx[1], and the whole array is stored under attribute 11.
		idx[1] = BitFlags.computeKey(pathName);
		putAttribute(0, 1, 11, idx);
	}

	/**
	 * 校验 pathName 是否与保存的键值相符.
	 * 
	 * @param pathName
	 *            待校验的字符串.
	 * @return true 相符 false 不相符
	 */
	@Override
	public boolean matchesKey(String pathName) {
		int[] array = (int[]) getAttribute(0, 1, 11);

		// A stored key of 0 or below counts as no key, and matching falls through to the attribute
		// 16 string check.
		if (array != null && array[1] > 0) {
			int m = array[1];
			if (m > 0) {
				int c = BitFlags.computeKey(pathName);
				if (c - m == 0) {
					return true;
				} else {
					// On a key mismatch, the app state gets a second chance to verify the entry
					// and activate it.
					if (getAppState().verifyEntry(pathName, array[1])) {
						getAppState().activateEntry(array[1]);
						return true;
					}
					return false;
				}
			}
		}

		String begin = null;
		String end = null;
		int size = -1;
		Object ret = getAttribute(0, 1, 16);
		if (ret instanceof String[]) {
			String[] temp = (String[]) ret;
			begin = temp[0];
			end = temp[1];
			// Attribute 16 must hold at least three strings, the third one numeric. Otherwise
			// parseInt throws.
			size = Integer.parseInt(temp[2]);
		}
		if (begin == null || end == null || size <= 0)
			return false;

		if (pathName == null || pathName.length() == 0)
			return false;

		if (BitFlags.matches(pathName, begin, end, size)) {
			// A successful match clears attribute 16, so the string form can match only once.
			putAttribute(0, 1, 16, null);
			return true;
		}
		return false;
	}

	/**
	 * 校验 pathName 是否与另一组保存的键值相符.
	 * 
	 * @param pathName
	 *            待校验的字符串.
	 * @return true 相符 false 不相符
	 */
	@Override
	public boolean matchesAltKey(String pathName) {
		int[] url = (int[]) getAttribute(0, 1, 15);
		if (url != null && url[1] > 0) {
			int m = url[1];
			if (m > 0) {
				int c = BitFlags.computeKey(pathName);
				if (c - m == 0) {
					return true;
				} else {
					if (getAppState().verifyEntry(pathName, url[1])) {
						getAppState().activateEntry(url[1]);
						return true;
					}
					return false;
				}
			}
		}
		String path = null;
		String key = null;
		String head = null;
		int len = -1;
		Object ret = getAttribute(0, 1, 17);
		if (ret instanceof String[]) {
			String[] temp = (String[]) ret;
			path = temp[0];
			key = temp[1];
			head = temp[2];
			// Attribute 17 needs four strings, the fourth numeric. The path element may be null
			// and is handed over as is.
			len = Integer.parseInt(temp[3]);
		}
		if (key == null || head == null || len <= 0)
			return false;

		if (pathName == null || pathName.length() == 0)
			return false;

		if (BitFlags.matchesWith(head, key, pathName, len, path)) {
			// As in matchesKey, success clears attribute 17 so it is used once.
			putAttribute(0, 1, 17, null);
			return true;
		}
		return false;
	}

	@Override
	public boolean isEmbedded() {
		return embedded;
	}

	@Override
	public void setEmbedded(boolean isStuff) {
		embedded = isStuff;
	}

	@Override
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * 返回版本号.
	 * 
	 * @return version
	 */
	@Override
	public int getVersion() {
		return version;
	}

	/**
	 * 设置锁定标识.
	 * 
	 * @param locked
	 */
	@Override
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * 返回锁定标识.
	 * 
	 * @return locked
	 */
	@Override
	public boolean isLocked() {
		return this.locked;
	}

	/**
	 * 处于嵌入状态, 存在子图表编辑器且 attached 为 true 时, 返回子图表编辑器的 AppContext.
	 * 否则返回工作簿的 AppContext.
	 */
	@Override
	public AppContext2 gK() {
		AppContext2 app = getWorkbook().getAppContext();
		// The sub chart editor's context is used only in embed mode, and only when attached is
		// true and the property is set.
		if(app.embedMode != 0) {
			Object subChartEditorObj = app.getProperty("subChartEditor");
			if(subChartEditorObj != null && this.attached) {
				return (AppContext2) subChartEditorObj;
			}
		}
		return app;
	}

	/**
	 * 改变所有表格模型注册过的 AppContext.
	 * @param app
	 */
	@Override
	public void setCellsContext(AppContext2 app) {
		if(items == null) {
			return;
		}
		SheetModel2 c;
		// Only the item list is updated. Dependent sheets and the numbered table keep their
		// context.
		for(Object cell : items) {
			c = (SheetModel2) cell;
			c.setAppContext(app);
		}
	}

	private void stopOleObjects(SheetModel2 cell) {
		ShapeModel sc = cell.getShapeModel();
		if (sc == null) {
			return;
		}
		ISolidObject[] shapes = sc.getAllObjects(true);
		if (shapes == null) {
			return;
		}
		for (int j = 0; j < shapes.length; j++) {
			if (shapes[j].getDataByPointer() instanceof OleObject) {
				OleObject ole = (OleObject) shapes[j].getDataByPointer();
				// Only running OLE objects get operation 3.
				if (ole.isOleRunning()) {
					ole.opOleObject(3);
				}
			}
		}
	}

}
