package app.sheet.subtotal;

import game.commonkit.UndoUtil;
import emo.doors.CellArea;
import emo.doors.DataObject;
import emo.interfaces.spreadsheet.AdvancedFilter;
import emo.interfaces.spreadsheet.Book;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.FilterState;
import emo.interfaces.spreadsheet.Sheet;
import emo.spreadsheet.FilterHolder;
import emo.system.WindowEntry;
import emo.system.WindowManager;

import app.format2.Bounds;
import app.sheet.control.view.SheetPane;
import app.sheet.filter.AutoFilterData;
import app.sheet.filter.ColumnCondition;
import app.sheet.filter.FilterEdit;
import app.sheet.filter.SheetFilters;
import app.names.DefinedName;
import app.sheet.model.range.CellRange;
import app.sheet.ui.data.FilterExecutor;
import app.sheet.ui.popup.FilterButtonBar;
import app.sheet.view.SheetView;
import sheet.edit.CompoundEdit;
import java.awt.Rectangle;

public class AutoFilter extends DefinedName implements FilterHolder {

	Sheet sheet;
	private CellArea selection;
	boolean anchorLeft = true;
	private CellData[] filterItems;
	private FilterButtonBar popup;
	public FilterState filterState;
	boolean autoFit2 = true;


	public boolean[] getCheckedStates() {
		if(filterState == null)
			return null;
		
		ColumnCondition[] m = ((AutoFilterData)filterState).getConditions();
		boolean[] states = null;
		if(m != null && m.length > 0){
			states = new boolean[m.length];
			for(int i = 0; i< m.length; i++)
				states[i] = m[i].isChecked();
		}
		return states;
	}

	public void setCheckedStates(boolean[] checkStates) {
		if(filterState == null)
			return;
		ColumnCondition[] m = ((AutoFilterData)filterState).getConditions();
		if(m == null || m.length == 0)
			return;
		for(int i= 0;i < m.length; i++)
			m[i].setChecked(checkStates == null || checkStates[i]);
	}

	public void disableFilter() {
		// The state is cloned before buildCommand runs, because buildCommand clears the filter and
		// sets filterState to null. The clone decides whether any filtered columns need recording.
		FilterState fs = filterState == null ? null : (AutoFilterData)((DataObject)filterState).clone(); 
		CompoundEdit command = new CompoundEdit();
		buildCommand(command);
		// When no edits were collected, the method returns before firing the action or posting an
		// undo.
		if (command.isEmpty())
			return ;
		
		if (fs != null) {
			int[] array = fs.getFilterColumns();
			if (array != null && array.length > 0) {
				sheet.getBook().recordEdit(sheet, selection, 
						10, command);
			}
		}			
		
		sheet.getBook().getMainControl().getActionManager().fireAction(225, 4);
		command.end();
		UndoUtil.postEdit(command, sheet.getBook(), "禁用自动筛选");
	}

	public void buildCommand(CompoundEdit command) {
		if(command != null)
			command.addEdit(new FilterEdit(this, this.filterState == null ? 
					this.filterState : (AutoFilterData)((DataObject)this.filterState).clone(), this.sheet, 0));
		
		// Checked states are recorded only when autoFit2 is false. Otherwise new conditions
		// default to checked, so there is nothing extra to restore.
		if( !autoFit2 && command != null)	{
			boolean[] statusMember = getCheckedStates();
			Object[] command2Object = new Object[]{statusMember, autoFit2};	
			command.addEdit(new AutoFilterEdit(this, command2Object, 19));
		}
		clearFilter();
	}

	public void applyFilter() {
		if (anchorLeft) {
			FilterExecutor data = null;
			if (filterState != null) {
				data = filterState.getExecutor();
				if (data == null) {
					data = new FilterExecutor();
					filterState.setExecutor(data);
				}
			} else
				data = new FilterExecutor();
			updateFilter(sheet, data, true);
		}
	}


	public void clearFilter() {
		// The first row of the selection is the only registered area. It must be unregistered
		// before the filter is dropped.
		unregisterRange(new CellArea(selection.getFirstRow(), selection
				.getFirstColumn(), selection.getFirstRow(), selection.getLastColumn()));

		FilterExecutor data = null;
		if (filterState != null) {
			data = filterState.getExecutor();
			if (data == null) {
				data = new FilterExecutor();
				filterState.setExecutor(data);
			}
		} else
			data = new FilterExecutor();
		updateFilter(sheet, data, false);
	}

	private void updateFilter(Sheet sheet, FilterExecutor data, boolean openState) {
		sheet.getBook();
		CellArea area = getInnerRange();

		// 如果是关闭自动筛选,执行下面的操作
		if (openState == false) {
			removeFilter(sheet, data);
			this.filterState = null;
			return;
		}

		// Advanced filters and any identical auto filter are removed before the new state is
		// built, so that only one filter covers the range.
		clearOverlappingFilters(sheet, area, data);
		clearMatchingFilter(sheet, area);
		buildFilterData(sheet, area, data);

	}
	private void clearOverlappingFilters(Sheet sheet, CellArea area, FilterExecutor data){
		SheetFilters filterPane = (SheetFilters)((Sheet)sheet).getExtension(5);
		if(filterPane == null)
			return;
		AdvancedFilter fs = filterPane.getAdvancedFilter();
		if(fs == null) return;
		
		int left = area.getLeft();
		int top = area.getTop();
		int right = area.getRight();
		int bottom = area.getBottom();

		Bounds range = fs.getRange();
		if( intersects(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(),
				left, top, right, bottom)) {
			((SheetPane) sheet
					.getPane()).getDropDown().setOwner(null);
			data.clearAdvancedFilter(sheet);
			filterPane.setAdvancedFilter(null);
		}
	}

	private void clearMatchingFilter(Sheet sheet, CellArea area){
		SheetFilters holder = (SheetFilters)((Sheet)sheet).getExtension(5);
		FilterState fs = holder != null ? holder.getAutoFilter() : null;
		if(fs == null)
			return;
		int left = area.getLeft();
		int top = area.getTop();
		int right = area.getRight();
		int bottom = area.getBottom();

		int rs = fs.getStartRow();
		int ts = fs.getStartColumn();
		int rr = fs.getEndRow();
		int br = fs.getEndColumn();
		
		// The bounds are compared field by field against a shared convention: left with the start
		// row, top with the start column, right with the end row, bottom with the end column. Only
		// an exact match removes the registered filter and releases the stored entry.
		if(left == rs && top == ts && right == rr && right == rr && bottom == br ) {
			fs.remove(sheet);
			Object actionInfo = sheet.getAttribute(210, 9);
			if(actionInfo instanceof int[])
				sheet.getBook().getSheetData(sheet.getId()).release(((int[])actionInfo)[0]);
			sheet.setAttribute(210, 9, null);
		}
	}

	private void buildFilterData(Sheet sheet, CellArea area, FilterExecutor data){
		int left = area.getLeft();
		int top = area.getTop();
		int right = area.getRight();
		int bottom = area.getBottom();

		// This count is bottom - top + 1, so bottom and top must be the column bounds. For
		// example, top 2 and bottom 6 give five conditions.
		int columnNum = bottom - top + 1;

		ColumnCondition[] conditions = new ColumnCondition[columnNum];
		int[] tds = new int[columnNum];

		CellRange dc = null;
		Object fp = sheet.getBook().getAttribute(sheet.getId(), 210,
				8);
		if (fp != null && fp instanceof int[]) {
			int fr = ((int[])fp)[0];
			dc = CellRange.of(((Sheet)sheet).getDocument(), fr);
		}
		for (int i = 0; i < tds.length; i++) {
			conditions[i] = new ColumnCondition();
			conditions[i].setChecked(autoFit2);
		}
		// An existing state is kept, and the freshly built conditions are then discarded. New
		// conditions start checked or unchecked according to autoFit2.
		if (filterState == null)	{
			filterState = new AutoFilterData(sheet,
					left, right, top, bottom, tds, conditions);
			((AutoFilterData)filterState).setAllChecked(autoFit2);
		}

		int fc = -1;
		AutoFilterRegistry ct = ((AutoFilterRegistry)((Sheet)sheet).getBook().getRegistry(10));
		if (dc != null && ct.find(this.getName()) != null) {
			int[][] datas = dc.getCriteria();
			if (datas != null && datas.length > 0
					&& classifyRect(sheet, dc.startRow, dc.startColumn, dc.startRow
						+ dc.rowCount - 1, dc.startColumn + dc.columnCount - 1) <= 2) {
				
				for (int i = 0; i < datas.length; i++) {
					// The offset always uses the column stored in the last criteria row, not the
					// current row's column. Each row is cloned before it is modified, so the
					// arrays held by the range stay unchanged.
					int offset = this.filterState.getStartColumn() + datas[datas.length - 1][0];
					datas[i] = datas[i].clone();
					
					// 根据条件数组的长度确定该列的筛选类型
					if(datas[i].length == 5)	{
						if(datas[i][1] == 3)	{
							datas[i][2] = ((AutoFilterData)filterState).resolveValue(datas[i],
									offset);
							fc = 5;
						}else	{
							datas[i][3] = ((AutoFilterData)filterState).resolveValue(datas[i],
									offset);
							fc = datas[i][1] + 1;
						}
					}
					// A three-element row carries its filter type at index 2. A four-element row
					// always maps to type 7. Any other length keeps the type from the previous
					// row, or -1.
					if(datas[i].length == 3)
						fc = datas[i][2];
					if(datas[i].length == 4)
						fc = 7;

					filterState.setColumnFilter(datas[i][0], fc);
					// datas[i][0] indexes conditions directly, so it must be below columnNum.
					// Every condition receives the whole criteria array.
					conditions[datas[i][0]].setFilterType((byte) dc
							.getType());
					conditions[datas[i][0]].setFilterValue(dc.getValue());
					conditions[datas[i][0]].setCriteria(datas);
				}
			}
		}
		data.applyAutoFilter(filterState);
		this.refreshPopups(sheet, data);
		((Sheet)sheet).fireChange(1l << 33);
	}

	private void refreshPopups(Sheet sheet, FilterExecutor data) {
		if(sheet == null)
			return;
		Book model = sheet.getBook();
		boolean oldState = model.isNotifying();
		// Notification is paused while button bars are rebuilt, and the previous setting is
		// restored afterwards.
		model.setNotifying(false);
		if (!((Sheet)sheet).isSuspended()) {
			boolean findActioninfo = false;
			WindowManager mgr = ((Sheet) sheet)
					.getBook().getMainControl().getWindowManager();
			WindowEntry infos[] = mgr.findWindows(null,
					mgr.activeWindow.document, null, false,
					false);
			// When two or more windows show the document, every sheet view gets its own button
			// bar, but only the last one stays in popup. Otherwise only the active view gets one.
			if (infos != null && infos.length >= 2) {
				findActioninfo = true;
				for (int i = 0; i < infos.length; i++) {
					SheetView window = null;
					Object obj = infos[i].getAttribute(3, null);
					if (obj != null && (obj instanceof SheetView)) {
						window = (SheetView) obj;
						FilterButtonBar popup = new FilterButtonBar(
								window, filterState);
						setPopup(popup);
						popup.setExecutor(data);
						Rectangle rec = popup.getBounds(false);
						window.repaintArea(
								window.getCanvas(),
								rec.x, rec.y, rec.width,
								rec.height, (byte) 1);
					}
				}
			}
			if (!findActioninfo) {
				SheetView window = (SheetView) ((Sheet) sheet)
						.getBook().getMainControl().getActiveView();
				if (window != null) {
					FilterButtonBar popup = new FilterButtonBar(
							window, filterState);
					setPopup(popup);
					popup.setExecutor(data);
					Rectangle rec = popup.getBounds(false);
					window.repaintArea(window
							.getCanvas(), rec.x, rec.y,
							rec.width, rec.height,
							(byte) 1);
				}
			}
		}
		model.setNotifying(oldState);
	}

	/**
	 * The first four arguments are one area as start row, start column, end row and end column.
	 * The last four are the other area in the same order. End bounds are treated as exclusive.
	 */
	private boolean intersects(int sa, int sb, int ea, int eb, int la,
			int lb, int ma, int mb) {
		if ((sa <= la && la < ea && (sb <= lb && lb < eb || sb <= lb && lb < eb))
				|| (la <= sa && sa < ma || la <= ea && ea < ma)
				&& lb <= sb && sb < mb)
			return true;
		return false;
	}

	private void removeFilter(Sheet sheet, FilterExecutor data) {
		if (filterState == null || data == null)
			return;
		SheetPane gn = (SheetPane) sheet
				.getPane();
		gn.getDropDown().setOwner(null);
		boolean flag = false;
		int fields[] = filterState.getColumnStates();
		int i = fields.length;
		// A positive column state means at least one column filters rows, so hidden rows must be
		// restored. Otherwise it is enough to clear the criteria and the result.
		while (i-- > 0) {
			if (fields[i] > 0) {
				flag = true;
				break;
			}
		}
		if (flag)
			data.restore(sheet, filterState, this);
		else {
			filterState.setCriteria(null);
			filterState.setResult(null);
		}
		if (popup != null) {
			SheetView view = popup.getView();
			// The bounds are taken before the bar is hidden and discarded, so the old button area
			// can still be repainted.
			Rectangle rec = popup.getBounds(true);
			this.popup.setVisible(false);
			setPopup(null);
			this.filterState = null;
			if (view == null)
				return;
			boolean findActioninfo = false;
			WindowManager mgr = ((Sheet) sheet)
					.getBook().getMainControl().getWindowManager();
			WindowEntry infos[] = mgr.findWindows(null,
					mgr.activeWindow.document, null, false,
					false);
			if (infos != null && infos.length > 1) {
				findActioninfo = true;
				for (int i1 = 0; i1 < infos.length; i1++) {
					SheetView window = null;
					Object obj = infos[i1].getAttribute(3, null);
					if (obj != null && (obj instanceof SheetView)) {
						window = (SheetView) obj;
						window.repaintArea(view.getCanvas(),
								rec.x, rec.y, rec.width, rec.height,
								(byte) 1);
					}
				}
			}
			if (!findActioninfo) {
				view.repaintArea(view.getCanvas(),
						rec.x, rec.y, rec.width, rec.height,
						(byte) 1);
			}
		}
	}

	/**
	 * 替换自动筛选状态,并更新登记的首行区域
	 */
	public void setFilterState(FilterState filterState) {
		if (this.filterState != null) {
			// Only the header row of the state, from its start column to its end column, is
			// registered. The old row is unregistered before the new one is registered.
			this.unregisterRange(new CellArea(this.filterState.getStartRow(), this.filterState.getStartColumn(),
					this.filterState.getStartRow(), this.filterState.getEndColumn()));
		}
		this.filterState = filterState;
		if (filterState != null) {
			this.registerRange(new CellArea(filterState.getStartRow(), filterState.getStartColumn(),
					filterState.getStartRow(), filterState.getEndColumn()));
		}
	}

	public FilterState getFilterState() {
		return this.filterState;
	}

	public void setPopup(FilterButtonBar popup) {
		this.popup = popup;
	}

	public FilterButtonBar getPopup() {
		return this.popup;
	}

	/**
	 * 检查范围与选择区域的冲突,返回提示键,无冲突时返回null
	 * 
	 * @param ranges
	 * @param bFlag
	 *            false:与选择区域相交即冲突,true:相交且不包含选择区域时冲突
	 */
	private Object validateRanges(CellArea[] ranges, boolean bFlag) {
		// Ranges are scanned from last to first, and the first intersecting range decides the
		// result.
		for (int i = ranges.length; i-- > 0;) {
			if (!bFlag && selection.intersects(ranges[i]))
				return "w11417";
			else if (bFlag && selection.intersects(ranges[i])) {
				return ranges[i].contains(selection) ? null : "w11434";
			}
		}
		return null;
	}
}
