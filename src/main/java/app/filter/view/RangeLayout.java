/*
 * Keeps one CellDropdown2 per column of a filter range that sits on one sheet row, from startCol
 * to endCol. The model comes either from the constructor (fromSheetModel true) or from the handler
 * in operation slot 5 of the sheet's edit target. loadModel reads the row and column bounds,
 * createCells builds the dropdowns, layoutCells positions and zooms them, and applyModel pushes
 * per-column flags and selected rows into them. paint and findCellAt only consider cells inside
 * the bounds of one pane. The model is cast to AutoFilterRange throughout, so it must be one.
 */
package app.filter.view;

import app.sheet.edit.SheetUtil;
import app.range.model.AutoFilterRange;
import app.range.model.FilterCondition;
import app.range.model.FilterUtils;
import app.range.model.Layout;
import app.range.model.RangeEditHandler;
import app.filter.dialog.CellArea;
import app.sheet.view.SheetView;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.ActionManager;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.TreeMap;

/**
 * 自动筛选布局管理器
 * 
 * 
 */
public class RangeLayout {

	/** 指示列所在表格索引 */
	private int sheetIndex;

	/** 指示起始列 */
	private int startCol;

	/** 指示结束列 */
	protected int endCol;

	/** 指示列数 */
	private int colCount;

	/** 是否可用 */
	private boolean enabled = true;

	/**
	 * View that the cells draw on and whose zoom, pane bounds and action manager are read; while
	 * it is null, findCellAt returns null and setEnabledFlag changes nothing.
	 */
	private SheetView sheet;

	/** 模型是否由构造方法传入 */
	private boolean fromSheetModel = false;

	/**
	 * Filter model shared by all the layout steps; it is replaced by loadModel when non-null, by
	 * applyModel and by setModel, and paint fills it lazily from the sheet when null.
	 */
	private SheetGrid model;

	/**
	 * 下拉列表框数据对象
	 */
	protected CellDropdown2[] cells;

	@Override
	protected void finalize() {
	}

	/**
	 * 初始化
	 * 
	 * @param sheet
	 * @param model
	 */
	public RangeLayout(SheetView sheet, SheetGrid model) {
		// loadModel runs before sheet is set, which works because cells is still null so it does
		// not rebuild; createCells then needs sheet for its zoom, so the assignments must come
		// before it.
		loadModel(model);

		this.sheet = sheet;
		fromSheetModel = true;
		this.model = model;
		createCells();
		reload(sheet, model);
	}

	/**
	 * 初始化，模型取自表格的筛选处理对象
	 * 
	 * @param sheet
	 */
	public RangeLayout(SheetView sheet) {
		// Without a handler in slot 5 the constructor returns early, leaving sheet, model and
		// cells all null.
		RangeEditHandler pro = (RangeEditHandler) sheet.getEditTarget().getOperations(5);
		if (pro == null) {
			return;
		}

		this.loadModel(pro.getRange());

		this.sheet = sheet;
		this.fromSheetModel = false;
		this.createCells();
		// Only applyModel runs here, so the cells keep the positions they were given in
		// createCells until layoutCells is called.
		this.applyModel(this.model);
	}

	/**
	 * 重新布局并应用模型
	 * 
	 * @param sheet
	 * @param model
	 */
	public void reload(SheetView sheet, SheetGrid model) {
		layoutCells(sheet);
		applyModel(model);
	}

	/**
	 * 加载模型信息
	 * 
	 * @param model
	 */
	private void loadModel(SheetGrid model) {
		// The row comes from getFrozenRow and the column bounds from getHiddenRows and
		// getHiddenColumns; reversed bounds are swapped, so colCount is at least 1, e.g. 7 and 4
		// become 4..7 with colCount 4.
		sheetIndex = model.getFrozenRow();
		startCol = model.getHiddenRows();
		endCol = model.getHiddenColumns();
		this.model = model != null ? model : this.model;

		if (startCol > endCol) {
			int temp = startCol;
			startCol = endCol;
			endCol = temp;
		}
		colCount = endCol - startCol + 1;
		// When the column count no longer matches the existing cells, the array is rebuilt, the
		// old first cell's style is copied onto every new cell and the model is reapplied.
		if (cells != null && colCount != cells.length) {
			Layout style = cells[0].getHost();
			createCells();
			setCellStyle(style);
			applyModel(model);
		}
	}

	/**
	 * 根据模型对象更新界面
	 * 
	 * @param model
	 */
	public void applyModel(SheetGrid model) {
		// A null model leaves the current state untouched.
		if (model == null) {
			return;
		}
		this.model = model;

		// Row heights serve as per-column flags; if their count differs from the number of cells,
		// the method returns before changing anything.
		int[] cellRights = model.getRowHeights();
		int size = cellRights.length;
		if (size != cells.length) {
			return;
		}
		// f carries a nonzero flag from a column that is inactive (or any column when
		// fromSheetModel is true) to the next active column. Example with flags [1,0], column 0
		// inactive, column 1 active: column 0 sets f, column 1 is then flagged true and f is
		// cleared.
		boolean f = false;
		for (int i = 0; i < size; i++) {
			// A value of 7 is treated as 0 and written back into the array.
			if (cellRights[i] == 7) {
				cellRights[i] = 0;
			}
			setCellFlag(i, cellRights[i] != 0);
			// The per-column condition also resets and reapplies that column's selected rows
			// through applyRanges.
			applyRanges(i, ((AutoFilterRange) model).getColumns()[i], ((AutoFilterRange) model).getSheet());
			if (((AutoFilterRange) model).getSheetAt(i).getActive() && !fromSheetModel) {
				if (cellRights[i] != 0 || f) {
					setCellFlag(i, true);
					f = false;
				}
			} else {
				if (cellRights[i] != 0) {
					f = true;
				}
			}
		}

		setEnabledFlag(true);

		// A null or empty width array ends here; otherwise, if no width is greater than -1, every
		// cell's selected row is cleared.
		int[] widths = model.getColumnWidths();
		if (widths == null || widths.length == 0) {
			return;
		}
		f = false;
		for (int i = 0; i < widths.length; i++) {
			if (widths[i] > -1) {
				f = true;
				break;
			}
		}

		if (!f) {
			setCellIndex(-1, -1);
		}
	}

	/**
	 * 初始化每列下拉列表框数据模型
	 */
	private void createCells() {
		// Column i maps to sheet column startCol + i; the span found in the previous iteration is
		// passed back into findSpan.
		FilterCondition[] c = null;
		if (model != null) {
			c = ((AutoFilterRange) model).getColumns();
		}

		cells = new CellDropdown2[colCount];
		CellRange range = null;
		float zoom = sheet.getZoom();
		for (int i = 0; i < colCount; i++) {
			SheetModel2 table = ((AutoFilterRange) model).getSheet();
			range = FilterUtils.findSpan(table == null ? sheet.getEditTarget() : table,
					range, sheetIndex, i + startCol);
			// For an inactive condition with a span, the dropdown is placed at the span's first
			// column; active conditions and columns without a span use startCol + i.
			if (!c[i].getActive()) {
				if (range != null) {
					cells[i] = new CellDropdown2(this, sheet, sheetIndex,
							range.getStartColumn(), c[i].getActive());
					cells[i].applyZoom(zoom, this);
				} else {
					cells[i] = new CellDropdown2(this, sheet, sheetIndex, i + startCol,
							c[i].getActive());
					cells[i].applyZoom(zoom, this);
				}
			} else {
				cells[i] = new CellDropdown2(this, sheet, sheetIndex, i + startCol,
						c[i].getActive());
				cells[i].applyZoom(zoom, this);
			}
		}
	}

	/**
	 * 绘制下拉框
	 * 
	 * @param g
	 * @param sheet
	 * @param frozen
	 */
	public void paint(Graphics g, SheetView sheet, int frozen) {

		// 判断是否可用
		if (!enabled) {
			return;
		}

		// The model is fetched lazily from slot 5 of the edit target when none is held yet.
		if (model == null) {
			RangeEditHandler pro = (RangeEditHandler) sheet.getEditTarget().getOperations(5);
			model = pro != null ? pro.getRange() : null;
		}

		// 起始行
		int startRow = sheet.getRowPixels(frozen);
		int endRow = sheet.getRowPosition(frozen);
		int startColumn = sheet.getRowPadding(frozen);
		int endColumn = sheet.getColumnPosition(frozen);

		CellDropdown2 cd = null;
		// A cell is painted only if its row and column fall inside the bounds the sheet reports
		// for the given pane, and only when isAutoSize is true.
		for (int i = 0; i < cells.length; i++) {
			cd = cells[i];

			if (startRow <= cd.rowIndex && cd.rowIndex <= endRow
					&& startColumn <= cd.colIndex && cd.colIndex <= endColumn) {

				if (cd.isAutoSize()) {
					cd.paintCell(g, sheet, frozen);
				}
			}
		}
	}

	/**
	 * 更新数据
	 * 
	 * @param sheet
	 */
	public synchronized void update(SheetView sheet) {
		// Returns without change for a null sheet, a null edit target or, when the model is not
		// from the constructor, a missing slot 5 handler.
		if (sheet == null) {
			return;
		}
		SheetModel2 sheetModel = sheet.getEditTarget();
		if (sheetModel == null) {
			return;
		}

		SheetGrid model;

		// 是否使用构造时传入的模型
		if (fromSheetModel) {
			// 工作表对象的筛选
			model = this.model;
		} else {
			RangeEditHandler pro = (RangeEditHandler) sheetModel.getOperations(5);
			if (pro == null) {
				return;
			}
			model = pro.getRange();
		}
		// loadModel refreshes the bounds and may rebuild the cells if the column count changed.
		loadModel(model);

		// Each cell is re-indexed to the current row and to column startCol + i before layout,
		// since the bounds may have moved.
		if (cells != null && cells.length > 0) {
			for (int i = 0; i < cells.length; i++) {
				if (cells[i] != null) {
					cells[i].rowIndex = sheetIndex;
					cells[i].colIndex = i + startCol;
				}
			}
		}
		layoutCells(sheet);
	}

	/**
	 * 布局每列
	 */
	public synchronized void layoutCells(SheetView sheet) {
		if (sheet == null)
			return;

		CellDropdown2 c = null;
		float zoom = sheet.getZoom();
		CellRange range = null;
		// Every cell is marked shown; cells that are not auto-sized move to the start of their
		// span only when a span exists and otherwise keep their position, while auto-sized cells
		// go to startCol + i.
		for (int i = 0; i < cells.length; i++) {
			c = cells[i];
			c.setShown(true);
			range = FilterUtils.findSpan(((AutoFilterRange) model).getSheet(), range, sheetIndex, i
					+ startCol);
			if (!c.isAutoSize()) {
				if (range != null) {
					c.setPosition(sheetIndex, range.getStartColumn());
				}
			} else {
				c.setPosition(sheetIndex, i + startCol);
			}
			c.applyZoom(zoom, this);
		}
	}

	/**
	 * 设置选中列
	 * 
	 * @param selectedColumn
	 * @param flag
	 */
	public void setCellFlag(int selectedColumn, boolean flag) {
		cells[selectedColumn].setActive(flag);
	}

	/**
	 * 按下标设置某列
	 * 
	 * @param column
	 * @param pendingCol
	 * @param pendingRow
	 * @param maxRows
	 * @param dirty
	 * @param maxHeight
	 * @param cellArea
	 * @param cellMap
	 * @param sheet
	 */
	public void configureCell(int column, int pendingCol, int pendingRow,
			int maxRows, boolean dirty, int maxHeight,
			CellArea cellArea, TreeMap cellMap, Object[] sheet) {
		// column is a 0-based array index and a null cell is ignored. The arguments are passed on
		// under other names: pendingCol sets the item height, maxHeight the max rows, pendingRow
		// the pending index and maxRows the pending column.
		CellDropdown2 c = cells[column];
		if (c != null) {
			c.setItemHeight(pendingCol);
			c.setEditorState(cellArea.sheetRef);
			c.setMaxRows(maxHeight);
			c.setItems(cellArea.cells);
			c.setPendingIndex(pendingRow);
			c.setPendingCol(maxRows);
			c.setItemCodes(cellArea.bounds);
			c.setDirty(dirty);
			c.setColumnSpan(cellArea.kind);
			c.setCellMap(cellMap);
			c.setValues(sheet);
		}
	}

	/**
	 * 设置下拉面板的可视状态
	 * 
	 * @param flag
	 * @param selectedColumn
	 */
	public void setCellVisible(boolean flag, int selectedColumn) {
		cells[selectedColumn].showList(flag, true);
	}

	/**
	 * 按列号设置某列，列号超出范围时抛出异常
	 * 
	 * @param column
	 * @param pendingCol
	 * @param pendingRow
	 * @param maxRows
	 * @param dirty
	 * @param maxHeight
	 * @param cellArea
	 * @param cellMap
	 * @param sheet
	 */
	public void configureColumn(int column, int pendingCol, int pendingRow,
			int maxRows, boolean dirty, int maxHeight,
			CellArea cellArea, TreeMap cellMap, Object[] sheet) {
		// Columns outside startCol..endCol throw a NullPointerException carrying the bounds; valid
		// ones are converted to an index, e.g. startCol 3 and column 5 give cell 2.
		if (column < startCol || column > endCol) {
			throw new NullPointerException("col:" + column + ",startCol:"
					+ startCol + ",endCol:" + endCol);
		}
		configureCell(column - startCol, pendingCol, pendingRow, maxRows, dirty,
				maxHeight, cellArea, cellMap, sheet);
	}

	/**
	 * 设置主题样式
	 * 
	 * @param draw
	 */
	public void setCellStyle(Layout draw) {
		// Applies the same host to all colCount cells; loadModel uses this to carry the style over
		// after a rebuild.
		for (int i = 0; i < colCount; i++) {
			cells[i].setHost(draw);
		}
	}

	/**
	 * 获取布局类
	 * 
	 * @return
	 */
	public Layout getStyle() {
		Layout draw = null;
		if (cells != null) {
			// The first cell's host stands for the whole layout, since setCellStyle gives every
			// cell the same one.
			draw = cells[0].getHost();
		}
		return draw;
	}

	/**
	 * 返回指定处的下拉列表框
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public CellDropdown2 findCellAt(int x, int y) {
		// 自动筛选没有启用
		if (!enabled) {
			return null;
		}
		if (sheet != null) {
			// 起始行
			int column = SheetUtil.getPaneIndex(sheet, false, x, y);
			int startRow = sheet.getRowPixels(column);
			int endRow = sheet.getRowPosition(column);
			int startColumn = sheet.getRowPadding(column);
			int endColumn = sheet.getColumnPosition(column);

			CellDropdown2 cd = null;
			for (int i = 0; i < colCount; i++) {
				cd = cells[i];

				if (startRow <= cd.rowIndex && cd.rowIndex <= endRow
						&& startColumn <= cd.colIndex && cd.colIndex <= endColumn) {

					if (cd.hitTest(x, y)) {
						return cd;
					}
				}
			}
		}

		return null;
	}

	/**
	 * 设置是否可用，并同步命令状态
	 */
	public void setEnabledFlag(boolean flag) {
		// With no sheet the enabled field itself is not updated either.
		if (sheet == null)
			return;
		this.enabled = flag;
		ActionManager ms = sheet.getAppContext().getActionManager();
		if (ms != null) {
			// Which command flag is toggled depends on whether the model reports pending; property
			// 1139 is set in both cases.
			if (model != null && ((AutoFilterRange) model).isPending()) {
				ms.setSelectedFlag(1139, flag);
			} else {
				ms.setSelectedFlag(224, flag);
			}

			ms.setProperty(1139, 8, 0, flag);
		}
	}

	/**
	 * 返回表格对象
	 * 
	 * @return
	 */
	public SheetView getSheet() {
		return sheet;
	}

	/**
	 * 是否有下拉列表弹出
	 * 
	 * @return
	 */
	public boolean hasCells() {
		// Scans from the last cell to the first and skips null entries.
		int i = cells.length;
		while (i-- > 0) {
			CellDropdown2 cell = cells[i];
			if (cell != null && cell.isPopupVisible()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 返回原来屏幕区域并更新
	 * 
	 * @param v
	 * @return
	 */
	public Rectangle getBounds(boolean v) {
		// Spans from the left edge of the startCol cell to the right edge of the endCol cell on
		// the row.
		Rectangle res = sheet.computeCellRect(sheet.getGridIndex(),
				sheetIndex, startCol, false);

		if (v) {
			CellRange target = sheet.getEditTarget().getRangeAt(sheetIndex, endCol);
			// When v is true and the range at the end column reaches further right, endCol is
			// widened for good, e.g. endCol 5 with a range ending at 7 becomes 7.
			if (target != null && target.getEndColumn() > endCol) {
				endCol = target.getEndColumn();
			}
		}
		Rectangle coverage = sheet.computeCellRect(sheet.getGridIndex(),
				sheetIndex, endCol, false);
		res.setBounds(res.x, res.y, (coverage.x + coverage.width - res.x),
				res.height);
		return res;
	}

	/**
	 * 该下拉框是否包含处理
	 * 
	 * @param sheetIndex
	 * @param col
	 * @return
	 */
	public boolean containsCol(int sheetIndex, int col) {
		// Both column bounds are inclusive.
		if (sheetIndex != this.sheetIndex)
			return false;
		if (col >= startCol && col <= endCol) {
			return true;
		}
		return false;
	}

	/**
	 * 设置表格对象
	 * 
	 * @param sheet
	 */
	public void setSheet(SheetView sheet) {
		this.sheet = sheet;
		if (cells != null && cells.length > 0) {
			for (int i = 0; i < cells.length; i++) {
				cells[i].setSheet(sheet);
			}
		}
	}

	/**
	 * 设置模型
	 * 
	 * @param model
	 */
	public void setModel(SheetGrid model) {
		this.model = model;
	}

	/**
	 * 返回模型
	 * 
	 * @return
	 */
	public SheetGrid getModel() {
		return model;
	}

	/**
	 * 设置某列的选中行，两参数都为 -1 时清除全部列
	 * 
	 * @param column
	 * @param pendingRow
	 */
	public void setCellIndex(int column, int pendingRow) {
		// 全部更新
		if (pendingRow == -1 && column == -1) {
			// Only the pair (-1, -1) clears every cell; any other call treats column as an array
			// index.
			for (int i = 0; i < this.cells.length; i++) {
				this.cells[i].setSelectedRow(-1);
			}
			return;
		}
		CellDropdown2 c = cells[column];
		if (c != null) {
			c.setSelectedRow(pendingRow);
		}
	}

	/**
	 * 
	 * @param unlocked
	 */
	public void setUnlocked(boolean[] unlocked) {
		if (cells != null && cells.length > 0) {
			for (int i = 0; i < cells.length; i++) {
				// A null array makes every cell auto-sized; otherwise the array needs at least one
				// entry per cell.
				cells[i].setAutoSize(unlocked == null || unlocked[i]);
			}
		}
	}

	/**
	 * 设置选择项索引
	 * 
	 * @param index
	 * @param filter
	 * @param sheet
	 */
	public void applyRanges(int index, FilterCondition filter,
			SheetModel2 sheet) {
		if (cells == null || filter == null || sheet == null) {
			return;
		}
		if (filter.toParams(sheet) == null) {
			return;
		}
		// This column's selection is cleared before the entries are applied.
		this.setCellIndex(index, -1);
		int[][] b = filter.toParams(sheet).getEntries();
		if (b == null || b.length == 0) {
			return;
		}
		// Each entry's first element picks the target cell, which may differ from index. The row
		// is the last element for length 5, element 2 for length 3 and element 2 minus 2 for
		// length 4, e.g. {1, x, 6, y} gives cell 1 row 4; other lengths are ignored.
		for (int i = 0; i < b.length; i++) {
			if (b[i].length == 5) {
				cells[b[i][0]].setSelectedRow(b[i][4]);
			}
			if (b[i].length == 3) {
				cells[b[i][0]].setSelectedRow(b[i][2]);
			}
			if (b[i].length == 4) {
				cells[b[i][0]].setSelectedRow(b[i][2] - 2);
			}
		}
	}

	/**
	 * Stores m as the model's group level; getRefIndex reads it back, or returns -1 without a
	 * model.
	 */
	public void setDisplayMode(int m) {
		if (model != null) {
			((AutoFilterRange) model).setGroupLevel(m);
		}
	}

	public int getRefIndex() {
		if (model != null) {
			return ((AutoFilterRange) model).getGroupLevel();
		}
		return -1;
	}
}
