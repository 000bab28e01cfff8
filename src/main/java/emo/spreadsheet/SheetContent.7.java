package emo.spreadsheet;

import game.commonkit.CellPool;
import game.commonkit.DlgUtility;
import emo.doors.Anchored;
import emo.doors.BaseSheet;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.file.print.PageSetup;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.FilterListener;
import emo.interfaces.spreadsheet.PanelContext;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.cells.edit.RowChangeTask;
import app.layout.RangeExpander;
import app.layout.RowAutoFit;
import sheet.edit.CompoundEdit;
import app.view.common.model.ViewModel;
import app.sheet.drawing2.AttributeTable;

import java.awt.Color;
import java.util.Vector;

import javax.swing.event.EventListenerList;

public class SheetContent extends BaseSheet implements Anchored, Disposable, SheetModel2 {

	public SpreadsheetView sheet;
	private DoorData docData;
	public CellGrid cellTable;
	public int sheetIndex;
	private byte displayMode;
	private byte flags;
	private byte anchorType;
	public int activeId = -1;
	private boolean editable;
	private float scaleX = 1.0F;
	private float scaleY = 1.0F;
	public ViewModel viewModel;
	private ShapeModel shapeModel;
	private PageSetup printer;
	private boolean viewFlag;

	/**
	 * When split flag bits 4 or 8 are set, all four panes receive the value. Otherwise only the
	 * active pane does.
	 */
	@Override
	public void setAttributeAt(int row, int attr1, int attr2) {
		if (row == -1) {
			row = sheet.getActiveViewIndex();
		}
		AttributeTable sg = findCellGroup(row);
		if (sg != null) {
			if ((sg.getSplitFlags() & 12) != 0) {
				sg.setPaneValue(0, attr1, attr2);
				sg.setPaneValue(1, attr1, attr2);
				sg.setPaneValue(2, attr1, attr2);
				sg.setPaneValue(3, attr1, attr2);
			} else {
				sg.setPaneValue(sg.getActivePane(), attr1, attr2);
			}

		}
	}

	@Override
	public int[] getFirstCell() {
		return cellTable.findFirstCell();
	}

	@Override
	public int[] getUsedOrigin() {
		return cellTable.findUsedOrigin();
	}

	@Override
	public void clearRanges(CellRange[] ranges, CompoundEdit compedit) {
		boolean canDispatch = sheet.isEventEnabled();
		sheet.setEventEnabled(false);
		try {
			CellRange range;
			for (int i = ranges.length - 1; i >= 0; i--) {
				range = ranges[i];
				int size = RangeExpander.getDefaultSize(range.getRowSpan(),
						range.getColumnSpan());
				// Sizes 50 and 30 turn column wrapping off. The old flags are recorded first so an
				// undo can restore them.
				if ((size == 50 || size == 30) && isWrapColumns()) {
					if (compedit != null) {
						compedit.addEdit(new RowChangeTask(this, flags, false));
					}
					setWrapColumns(false);
				}
				updateRowHeightRange(range.getStartColumn(), range.getStartRow(),
						range.getEndColumn(), getRowCount() - 1, compedit);
			}
            sheet.fireRangesChanged(this, ranges, 15, compedit);
		} finally {
			sheet.setEventEnabled(canDispatch);
		}
	}

	/**
	 * Works like clearRanges but notifies with type 13. Sizes 50 and 10 reset row wrapping and the
	 * line width.
	 */
	@Override
	public void updateRanges(CellRange[] ranges, CompoundEdit cmp) {
		boolean canDispatch = sheet.isEventEnabled();
		sheet.setEventEnabled(false);
        try {
    		CellRange range;
    		int startRow, endRow, i, j, row;
    		for (i = ranges.length - 1; i >= 0; i--) {
    			range = ranges[i];
    			int size = RangeExpander.getDefaultSize(range.getRowSpan(),
    					range.getColumnSpan());
    			if (size == 50 || size == 10) {
    				if (isWrapRows()) {
    					if (cmp != null) {
    						cmp.addEdit(new RowChangeTask(this, flags, true));
    					}
    					setWrapRows(false);
    				}

    				// A positive activeId takes the height from that style. Otherwise the sheet
    				// default row height is used.
    				if (activeId > -1) {
    					setLineWidth(RowAutoFit.getStyleHeight(((ChartPreviewModel) sheet).styleTable.getStyle(activeId)));
    				} else {
    					setLineWidth(sheet.getDefaultRowHeight());
    				}
    			}

    			startRow = range.getStartRow();
    			endRow = range.getEndRow();
    			// The end row is clamped to the last existing row. A range that starts past that
    			// row is skipped.
    			endRow = Math.min(getRowCount() - 1, endRow);
    			if (endRow < startRow) {
    				continue;
    			}

    			int[] rowHeight = RowAutoFit.computeRowHeights(this, startRow,
    					endRow, 1,null);
    			for (j = rowHeight.length - 1; j >= 0; j--) {
    				row = startRow + j;
    				// Any row flag is cleared before the height is compared. A row whose height
    				// already matches but is fixed has its fixed flag cleared.
    				if (hasRowFlag(row)) {
    					clearRowFlag(row, false, cmp);
    				}
					if (getRowHeight(row) != rowHeight[j]) {
    					setRowHeight(row, rowHeight[j], false, cmp);
    				} else if (isRowFixed(row)) {
						setRowFlag(row, false, cmp);
					}
    			}
    		}
            sheet.fireRangesChanged(this, ranges, 13, cmp);
        } finally {
            sheet.setEventEnabled(canDispatch);
        }
	}

	/*
	 * Binary search in a sorted list of row numbers; returns the row if present, else -1.
	 */
	private static int findCeilingValue(Vector rows, int row) {
		int low = 0;
		int high = rows.size() - 1;
		while (low <= high) {
			int mid = low + (high - low >> 1);
			if ((((Integer)rows.get(mid)).intValue() > row)) {
				high = mid - 1;
			} else if ((((Integer)rows.get(mid)).intValue() >= row)) {
				return ((Integer)rows.get(mid)).intValue();
			} else {
				low = mid + 1;
			}
		}
		return -1;
	}

	/**
	 * Does nothing while bit 0x1 of anchorType is set. Rows that are fixed, or found in chartList,
	 * keep their height.
	 */
	@Override
	public void adjustRowHeights(int startRow, int endRow) {
		if ((anchorType & 0x1) == 0x1) {
			return ;
		}
		boolean canDispatch = sheet.isEventEnabled();
		try {
			sheet.setEventEnabled(false);
			int rowCount = getRowLimit();
			rowCount = rowCount - 1 > endRow ? endRow : rowCount - 1;
			while (startRow <= rowCount) {
				if (!isRowFixed(startRow)
					&& (chartList == null || findCeilingValue(chartList, startRow) < 0)) {
					int height = getRowHeight(startRow);
					int newHeight = RowAutoFit.measureRowHeight(this, startRow);
					// Differences of one unit are ignored. For example, 20 becoming 21 is left
					// alone, but 20 becoming 22 is applied.
					if (height != newHeight && Math.abs(height - newHeight) >= 2) {
						setRowHeight(startRow, newHeight, false, null);
					}
				}
				startRow++;
			}

			if (startRow <= rowCount) {
				int[] newRowHeights = RowAutoFit.measureRowHeights(this,
						startRow, rowCount);
				for (int j = newRowHeights.length - 1; j >= 0; j--) {
					int i = startRow + j;
					if (!isRowFixed(i)
							&& getRowHeight(i) != newRowHeights[j]) {
						setRowHeight(i, newRowHeights[j], false,
								null);
					}
				}
			}
		} finally {
			// chartList is cleared even when an exception is thrown, so it is consumed by exactly
			// one call.
			chartList = null;
			sheet.setEventEnabled(canDispatch);
		}
	}

	@Override
	public void fitRows(int startRow, int endRow) {
		fitRowRange(startRow, endRow, 1, null);
	}

	@Override
	public void fitRowsWithEdit(int startRow, int endRow, CompoundEdit cmp) {
		fitRowRange(startRow, endRow, 0, cmp);
	}

	@Override
	public void fitRowRange(int startRow, int endRow, int mode, CompoundEdit edit) {
		boolean canDispatch = sheet.isEventEnabled();
		sheet.setEventEnabled(false);
		try {
			if (endRow - startRow + 1 == 1048576 && !isFlagged()) {
				int max = sheet.getDefaultRowHeight();
				if (activeId >= 1) {
					max = RowAutoFit.getStyleHeight(((ChartPreviewModel) sheet).styleTable.getStyle(activeId));
				}

				for (int i = getItemCount(-1) - 1; i >= 0; i--) {
					int width = RowAutoFit.getStyleHeight(((ChartPreviewModel) sheet).styleTable.getStyle(getColumnValue(i)));
					if (width > max) {
						max = width;
					}
				}
				if (max != getLineWidth()) {
					updateLineWidth(max, edit);
				}
			}
			// Only rows below getRowCount are measured. If none remain, listeners are still told
			// about the full requested range.
			int lastRow = Math.min(getRowCount() - 1, endRow);
			if (lastRow < startRow) {
				sheet.fireRangeChanged(this, new CellRange(startRow, 0, endRow,
						16383), 14, edit);
				return;
			}
			int[] rowHeight = RowAutoFit.computeRowHeights(this, startRow, lastRow,
							mode, edit);
			boolean rowChanged = false;
			for (int j = rowHeight.length - 1; j >= 0; j--) {
				int row = startRow + j;
				if (getRowHeightChecked(row, true) != rowHeight[j]) {
					// Mode 2 writes heights even for fixed rows. The other modes leave fixed rows
					// untouched.
					if (mode == 2) {
						rowChanged = true;
						setRowHeightInternal(row, rowHeight[j], edit);
					} else if (!isRowFixed(row)) {
						rowChanged = true;
						setRowHeight(row, rowHeight[j], false, edit);
					}
				}
			}
			// Listeners are notified only when some row height actually changed.
			if (rowChanged) {
				sheet.fireRangeChanged(this, new CellRange(startRow, 0, endRow,
						16383), 14, edit);
			}
		} finally {
			sheet.setEventEnabled(canDispatch);
		}
	}
	
	@Override
	public void updateRowHeightRange(int startRow, int startCol,
			int endRow, int endCol, CompoundEdit edit) {
		int columnCount = getColumnCount();
        for (int i = startRow; i <= endRow; i++) {
            if (i < columnCount) {
                int currHeight = getRowHeightCached(i, true);
                int contentHeight = RowAutoFit.computeContentSize(this, startCol, endCol, i);
                if (!isRowCustom(i) && currHeight != contentHeight) {
					setRowBaseHeight(i, contentHeight, false, edit);
				} else {
					 if (currHeight != contentHeight) {
						 setRowBaseHeight(i, contentHeight, false, edit);
					 }
					if (isRowCustom(i)) {
						clearRowFlagAt(i, false, edit);
					}
				}
            }
       }
	}

	/**
	 * The count arguments are converted to inclusive end coordinates. For example, row 5 with
	 * count 3 tests rows 5 to 7.
	 */
	@Override
	public boolean isRangeFree(final int row, final int col,
			final int rowCount, final int colCount) {
		return !hitTestShape(row, col, row + rowCount - 1,
				col + colCount - 1, false);
	}

	@Override
	public boolean isActiveRowFlagged() {
		return isRowFlagged(-1);
	}

	@Override
	public boolean isRowFlagged(int row) {
		AttributeTable sg = findCellGroup(row);
		if (sg == null) {
			return false;
		} else
			return sg.isFlagged();
	}

	/**
	 * The property is marked dirty even when no group exists for the row.
	 */
	@Override
	public void setRowFlagged(boolean fixed, int row) {

		AttributeTable sg = findCellGroup(row);
		if (sg != null) {
			sg.setFlagged(fixed);
		}
		
		markDirty(0x80000000L);

	}

	@Override
	public boolean isEditable() {
		return editable;
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
		markDirty(0x40000000L);
	}

	@Override
	public void setGroupRange(int start, int end, int row) {
		AttributeTable sg = findCellGroup(row);
		if (sg != null) {
			sg.setRange(start, end);

			sheet.refresh();
		}
	}

	@Override
	public int getActiveSubStart() {
		return this.getSubStart(-1);
	}

	@Override
	public int getActiveSubEnd() {
		return this.getSubEnd(-1);
	}

	@Override
	public int getSubStart(int row) {
		AttributeTable sg = findCellGroup(row);
		return (sg == null ? 0 : sg.getStart());
	}

	@Override
	public int getSubEnd(int row) {
		AttributeTable sg = findCellGroup(row);
		return (sg == null ? 0 : sg.getEnd());
	}

	@Override
	public void setRowColor(int row, Color color) {
		cellTable.setRowColor(row, color);
	}

	@Override
	public Color getRowColor(int row) {
		return cellTable.getRowColor(row);
	}

	@Override
	public void setColumnColor(int col, Color color) {
		cellTable.setColumnColor(col, color);
	}

	@Override
	public Color getColumnColor(int col) {
		return cellTable.getColumnColor(col);
	}

	/**
	 * Duplicate ids are ignored, and the array grows by exactly one element per new group. In
	 * single mode every group, old and new, is unlocked and made inactive.
	 */
	@Override
	public synchronized void addCellGroup(int value) {
		int len;
		if (cellGroups != null) {
			len = cellGroups.length;
			for (int i = --len; i >= 0; i--) {
				if (cellGroups[i].getId() == value) {
					return;
				}
			}
			len = cellGroups.length;
			AttributeTable[] newCellGroup = new AttributeTable[len + 1];
			System.arraycopy(cellGroups, 0, newCellGroup, 0, len);

			cellGroups = newCellGroup;
		} else {
			cellGroups = new AttributeTable[1];
			len = 0;
		}
		cellGroups[len] = new AttributeTable(this);
		cellGroups[len].setId(value);
		cellGroups[len].setLocked(isLocked6());
        if (isSingleMode()) {
            for(int i = cellGroups.length -1; i >= 0; i--) {
                cellGroups[i].setLocked(false);
                cellGroups[i].setActive(false);
			}
        }
	}

	/**
	 * Only the first group with a matching id is removed. It is detached before the array is
	 * shrunk.
	 */
	@Override
	public void removeCellGroup(int value) {

		if (cellGroups == null || cellGroups.length == 0) {
			return;
		}
		int len = cellGroups.length;
		for (int i = 0; i < len; i++) {
			if (cellGroups[i].getId() == value) {
				cellGroups[i].detach(this);
				AttributeTable newCellGroups[] = new AttributeTable[len - 1];
				System.arraycopy(cellGroups, 0, newCellGroups, 0, i);
				System.arraycopy(cellGroups, i + 1, newCellGroups, i, len - i - 1);
				cellGroups = newCellGroups;
				break;
			}
		}
	}

	@Override
	public void setActiveGroupFlag(boolean flag) {
		this.setGroupFlag(flag, -1);
	}

	@Override
	public boolean isActiveGroupFlag() {
		return this.isGroupFlag(-1);
	}

	@Override
	public void setGroupFlag(boolean flag, int row) {
		AttributeTable sg = findCellGroup(row);
		if (sg != null) {
			sg.setGroupFlag(flag);
		}
	}

	@Override
	public boolean isGroupFlag(int row) {
		AttributeTable sg = findCellGroup(row);
		return (sg == null ? false : sg.isGroupFlag());
	}

	@Override
	public boolean isGroupVisible(int row) {
		AttributeTable sg = findCellGroup(row);
		return (sg == null ? true : sg.isVisible());
	}

	@Override
	public void setGroupVisible(boolean visible, int row) {
		AttributeTable sg = findCellGroup(row);
		if (sg != null) {
			sg.setVisible(visible);
		}
	}

	/**
	 * The group is re-keyed to the row before its values are replaced by index.
	 */
	@Override
	public void setGroupValues(Object[] values, int row) {
		AttributeTable g = findCellGroup(row);
		if (g != null) {
			g.setValues(values, true);
			g.setId(row);
			replaceValues(g.getIndex(), values);
		}
	}

	@Override
	public AttributeTable[] getCellGroups() {
		return cellGroups;
	}

	/**
	 * A row of -1 means the active view index. Null slots are skipped.
	 */
	@Override
	public AttributeTable findCellGroup(int row) {
		if (row == -1) {
			row = sheet.getActiveViewIndex();
		}
		if (cellGroups != null) {
			int size = cellGroups.length;
			for (int i = 0; i < size; i++) {
				if (cellGroups[i] != null) {
					if (cellGroups[i].getId() == row) {
						return (cellGroups[i]);
					}
				}
			}
		} else {
			return null;
		}
		return null;
	}

	@Override
	public ShapeModel getShapeModel() {
		return shapeModel;
	}

	@Override
	public void setDisplayFlag(boolean flag) {
		this.setDisplayMode((flag ? (byte) 1 : (byte) 0));
	}

	/**
	 * Only modes 0 to 4 count as valid, even though modes 10, 20 and 30 have their own checks.
	 */
	@Override
	public boolean isDisplayModeValid() {
		if(displayMode != 0 && displayMode != 1
			&& displayMode != 2 && displayMode != 3
			&& displayMode != 4) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isSingleMode() {
		return isModeOne();
	}

	@Override
	public boolean isModeOne() {
		if(displayMode == 1) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isModeTen() {
		if(displayMode == 10) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isModeTwenty() {
		if(displayMode == 20) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isModeThirty() {
		if(displayMode == 30) {
			return true;
		}
		return false;
	}

	@Override
	public void setDisplayMode(byte displayMode) {
		this.displayMode = displayMode;
		setIntProperty(201, 3, displayMode);
	}

	@Override
	public int getDisplayMode() {
		return displayMode;
	}

	/**
	 * Valid indices are 1 through 65536 inclusive. An index of 0 is invalid.
	 */
	@Override
	public boolean isSheetIndexValid() {
		if (sheetIndex > 0
				&& sheetIndex <= 65536) {
			return true;
		}
		return false;
	}

	/**
	 * A null listener is not added, but the listener list is still created.
	 */
	@Override
	public synchronized void addFilterListener(FilterListener aListener) {
		if (this.listenerList == null) {
			this.listenerList = new EventListenerList();
		}
		if (aListener != null) {
			listenerList.add(FilterListener.class, aListener);
		}
	}

	@Override
	public synchronized void removeFilterListener(FilterListener aListener) {
		if (listenerList != null) {
			listenerList.remove(FilterListener.class, aListener);
		}
	}

	/**
	 * Passes the first entry of the object list as the event payload, or null when the list is
	 * empty or absent.
	 */
	@Override
	public boolean fireEvent(int type) {
		Vector list = getObjectList();
		return fireEventTo(type, (list != null && list.size() > 0)? (CellRange) list.get(0): null);
	}

	/**
	 * Listeners are stored as class/instance pairs, so the walk goes from the last pair down in
	 * steps of two. The first listener that returns false stops dispatch and makes the result
	 * false. An exception from a listener also stops dispatch, but the result is true.
	 */
	@Override
	public boolean fireEventTo(int type, Object obj) {
		if (listenerList == null) {
			return true;
		}
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == FilterListener.class) {
				
				try{
					if(!((FilterListener) listeners[i + 1]).handleEvent(createFilterEvent(type, obj))) {
						return false;
					}
				}catch (Exception e) {
					return true;
				}
			}
		}
		return true;
	}

	/**
	 * Only types 4, 16, 32, 64 and 128 carry obj. Types 1, 2 and 8 drop it. Type 0 and any value
	 * that is not listed yield null.
	 */
	@Override
	public PanelContext createFilterEvent(int type, Object obj) {
		switch (type) {
		case 0:
			return null;
		case 1:
			return new PanelContext(this, getBook(), null, 1);
		case 2:
			return new PanelContext(this, getBook(), null, 2);
		case 4:
			return new PanelContext(this, getBook(), obj, 4);
		case 8:
			return new PanelContext(this, getBook(), null, 8);
		case 16:
			return new PanelContext(this, getBook(), obj, 16);
		case 32:
			return new PanelContext(this, getBook(), obj, 32);
		case 64:
			return new PanelContext(this, getBook(), obj, 64);
		case 128:
			return new PanelContext(this, getBook(), obj, 128);
		default:
			return null;
		}
	}

	@Override
	public float getScaleX() {
		return scaleX;
	}

	@Override
	public void setScaleX(final float scaleX) {
		this.scaleX = scaleX;
		this.setFloatProperty(202, 16, scaleX);
	}

	@Override
	public void setScaleY(final float scaleY) {
		this.scaleY = scaleY;
		this.setFloatProperty(202, 17, scaleY);
	}

	@Override
	public float getScaleY() {
		return scaleY;
	}

	@Override
	public int resolveValue(int row, int col) {
		int index = getCellValueIndex(row, col);
		if (index != -1) {
			return index;
		}

		index = getCellValueIndex(row, -1);
		if (index != -1) {
			return index;
		}

		index = getCellValueIndex(-1, col);
		if (index != -1) {
			return index;
		}

		return activeId;

	}

	/**
	 * Indices are shifted by one, so -1 maps to slot 0. That slot holds the whole-row or
	 * whole-column entry.
	 */
	@Override
	public int getCellValueIndex(int row, int col) {
		if (cellTable == null) {
			return -1;
		}

		CellData data = (CellData) cellTable.getCell(row + 1, col + 1);
		return data == null ? -1 : data.getIndex();
	}

	/**
	 * Lookup order is cell, then column, then row, then activeId. The result is -2 when all of
	 * these are -1. resolveValue checks the row entry before the column entry.
	 */
	@Override
	public int resolveIndex(int row, int col) {
		int index = getCellValueIndex(row, col);
		if (index == -1) {
			index = getColumnValue(col);
		}
		if (index == -1) {
			index = getRowValue(row);
		}
		if (index == -1) {
			index = activeId;
		}
		if (index == -1) {
			index = -2;
		}
		return index;
	}

	/**
	 * An existing cell is replaced through withIndex rather than changed in place. A missing cell
	 * is taken from the pool.
	 */
	@Override
	public void setCellEntry(int row, int col, int index) {
		CellData obj = getCellObject(row, col);
		CellData res = null;
		if (obj == null) {
			res = CellPool.findOrCreateCell(null, index);
		} else {
			res = obj.withIndex(index);
		}
		cellTable.setCell(row + 1, col + 1, res);
	}

	@Override
	public int getColumnValue(int col) {
		return getCellValueIndex(-1, col);
	}

	@Override
	public void setCellAttributeAt(int col, int row, int value) {
		setCellAttribute(-1, col, row, value);
	}

	@Override
	public int getCellAttributeAt(int col, int row) {
		return getCellAttribute(-1, col, row);
	}

	@Override
	public void setColumnEntry(int col, int index) {
		setCellEntry(-1, col, index);
	}

	@Override
	public int getRowValue(int row) {
		return getCellValueIndex(row, -1);
	}

	@Override
	public void setRowCellAttribute(int row, int col, int value) {
		setCellAttribute(row, -1, col, value);
	}

	@Override
	public int getRowCellAttribute(int row, int col) {
		return getCellAttribute(row, -1, col);
	}

	@Override
	public void setRowEntry(int row, int index) {
		setCellEntry(row, -1, index);
	}

	protected void setFlagBit(boolean flag) {
		if (flag) {
			anchorType |= 0x1;
		} else {
			anchorType &= ~0x1;
		}
		setIntProperty(201, 5, anchorType);
	}

	@Override
	public boolean isFlagged() {
		if ( (anchorType & 0x1) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void setAnchorType(byte type) {
		this.anchorType = type;
		setIntProperty(201, 5, anchorType);
	}

	@Override
	public byte getAnchorType() {
		return anchorType;
	}

	/**
	 * Built lazily on first call and cached afterwards. Defaults from PrintSettings are applied
	 * only when the document holds no stored value under 201/42.
	 */
	@Override
	public PageSetup getPrinter() {
		if (printer == null) {
			Object obj = docData.getValue(201, 42);
			printer = PageSetup.wrap(sheet.getOwner(), docData, 0);
			if (obj == null) {
				PrintSettings settings = sheet.getPrintSettings();
				if (settings == null) {
					settings = new PrintSettings();
					sheet.setPrintSettings(settings);
				}
				// Paper size is loaded from the settings only when OS is 0 and a positive paper
				// width is known. Otherwise the wrapped PageSetup keeps its own size.
				if (UIConstants.OS == 0) {
					settings.load();
					if (settings.getPaperWidth() > 0.0) {
						printer.setPaperId(settings.getPaperId());
						double w = settings.getPaperWidth();
						double h = settings.getPaperHeight();
						// Orientation 0 stores the paper's height as the page width, so a 210 x
						// 297 sheet becomes 297 wide.
						if (settings.getOrientation() == 0) {
							printer.setWidth(h);
							printer.setHeight(w);
						} else {
							printer.setWidth(w);
							printer.setHeight(h);
						}
					}
				}
				printer.setScale(settings.getScale());
                // Single mode always prints landscape. The page is rotated here only when the
                // settings say orientation 1, since orientation 0 was already rotated above.
                if(isSingleMode()) {
                    if(settings.getOrientation() == 1) {
                        double d = printer.getWidth();
                        printer.setWidth(printer.getHeight());
                        printer.setHeight(d);
                    }
                    printer.setLandscape(true);
                    swapPageMargins(printer);
                } else {
    				boolean isLandscape = settings.getOrientation() == 0;
    				printer.setLandscape(isLandscape);
    				if (isLandscape) {
    					swapPageMargins(printer);
    				}
                }
            }
        }
        return printer;
    }

	/**
	 * Rotates the margins a quarter turn rather than swapping pairs. With left 1, top 2, right 3
	 * and bottom 4, the result is left 4, top 3, right 1 and bottom 2. The local names do not
	 * match the getters they read from.
	 */
	private void swapPageMargins(PageSetup page) {
		double left = page.getLeftMargin();
		double right = page.getTopMargin();
		double top = page.getRightMargin();
		page.setLeftMargin(page.getBottomMargin());
		page.setTopMargin(top);
		page.setRightMargin(left);
		page.setBottomMargin(right);
	}
	
    @Override
    public boolean hasPrinter() {
        return getProperty(201, 42) == null ? false : true;
	}

	@Override
	public void setPrinter(PageSetup pageSetup) {
		this.printer = pageSetup;
	}

	private AttributeTable[] cellGroups;

    public int cachedColCount;

	private EventListenerList listenerList;

	private static int defaultWidth = DlgUtility.scaleSize(409.0F);
	
	private boolean autoFit = false;

	private Vector chartList;
}
