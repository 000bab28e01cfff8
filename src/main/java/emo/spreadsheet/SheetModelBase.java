/*
 * Base for sheet models. It keeps three Swing EventListenerLists (sheet, selection and row
 * listeners), a list of CellOperations entries sorted by layout mode, and a dirty flag. An
 * EventListenerList stores class and listener in pairs in one flat array, so each fire loop steps
 * by two from the end. markChanged records the row in the shared styleHelper event before marking
 * the given model dirty. dispose must be the last call: it sets the lists to null, and only the
 * remove methods check for null.
 */
package emo.spreadsheet;

import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.ChangeRegionEvent;
import emo.interfaces.spreadsheet.ModelEvent;
import emo.interfaces.spreadsheet.SelectionListener;
import emo.interfaces.spreadsheet.SheetEvent;
import emo.interfaces.spreadsheet.SheetEventListener;
import emo.interfaces.spreadsheet.SheetListener;
import emo.interfaces.spreadsheet.SheetModel2;

import app.sheet.view.SheetView;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.event.EventListenerList;

public abstract class SheetModelBase implements Serializable {

	/**
	 * This flag is changed only through setDirty; markChanged marks the passed model instead of
	 * this flag.
	 */
	boolean dirty;
	
	/**
	 * The same buffer is passed to SheetUtils.getColumnName on every call, so all calls share it.
	 */
	StringBuffer buffer = new StringBuffer();

	boolean enabled = true;

	private EventListenerList modelListeners = new EventListenerList();
	
	protected EventListenerList sheetListeners = new EventListenerList();
	
	private EventListenerList rowListeners = new EventListenerList();
	
	/**
	 * One event object is reused, and markChanged only moves its anchor instead of creating a new
	 * event.
	 */
	protected ChangeRegionEvent styleHelper = new ChangeRegionEvent(this);

	/** 单元格编辑分类的排序列表 **/
	Vector sortedEntries;

	/** 根据列索引获取列名 **/
	public String getColumnName(int col) {
		return SheetUtils.getColumnName(buffer, col);
	}

	public void addSheetListener(SheetListener listener) {
		sheetListeners.add(SheetListener.class, listener);
	}

	public void removeSheetListener(SheetListener listener) {
		if (sheetListeners != null)
			sheetListeners.remove(SheetListener.class, listener);
	}

	/**
	 * Walking from the end means the most recently added listener is notified first. Returns
	 * whether any SheetListener received the event.
	 */
	boolean fireSheetEvent(ChangeRegionEvent event) {
		Object[] list = sheetListeners.getListenerList();
		boolean fire = false;
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == SheetListener.class) {
				((SheetListener) list[i + 1]).onSheetAction(event);
				fire = true;
			}
		}
		return fire;
	}

	/**
	 * Uses the fixed mask 4294967296L, which is bit 32, as the dirty flags; markChangedWithFlags
	 * lets the caller choose the flags.
	 */
	public void markChanged(SheetModel2 model, int rowId) {
		styleHelper.setAnchor(rowId);
		model.markDirty(4294967296L);
	}

	public void markChangedWithFlags(SheetModel2 model, int rowId, long w) {
		styleHelper.setAnchor(rowId);
		model.markDirty(w);
	}

	public void addSelectionListener(SelectionListener listener) {
		modelListeners.add(SelectionListener.class, listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		if (modelListeners != null)
			modelListeners.remove(SelectionListener.class, listener);
	}

	private void fireModelEvent(ModelEvent event) {
		Object[] list = modelListeners.getListenerList();
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == SelectionListener.class) {
				((SelectionListener) list[i + 1]).onSelectionChanged(event);
			}
		}
	}

	public void fireModelChange(int sheetIndex, int style) {
		fireModelEvent(new ModelEvent(this, sheetIndex, style));
	}

	public void addRowListener(SheetEventListener listener) {
		rowListeners.add(SheetEventListener.class, listener);
	}

	public void removeRowListener(SheetEventListener listener) {
		if (rowListeners != null)
			rowListeners.remove(SheetEventListener.class, listener);
	}

	private void fireRowEvent(SheetEvent event) {
		Object[] list = rowListeners.getListenerList();
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == SheetEventListener.class) {
				((SheetEventListener) list[i + 1]).onEvent(event);
			}
		}
	}

	/**
	 * Keeps entries in ascending layout-mode order. It scans from the end for the first entry
	 * whose mode is not greater than the new one and inserts after it, so equal modes stay in
	 * insertion order. E.g. modes [1,3,5] plus a new 3 gives [1,3,new 3,5], and a new 0 goes to
	 * the front. The list is created on first use, and the method always returns true.
	 */
	public boolean addEntry(CellOperations entry) {
		if (sortedEntries != null) {
			int layoutMode = entry.getLayoutMode();
			for (int i = sortedEntries.size() - 1; i >= 0; i--) {
				int layoutModeIn = ((CellOperations) sortedEntries.get(i)).getLayoutMode();
				if (layoutMode >= layoutModeIn) {
					/** 排序插入指定数据 **/
					sortedEntries.insertElementAt(entry, i + 1);
					return true;
				}
			}
			sortedEntries.insertElementAt(entry, 0);
			return true;
		}
		sortedEntries = new Vector();
		sortedEntries.add(entry);
		return true;
	}

	/** 移除entry **/
	public void removeEntry(CellOperations entry) {
		if (sortedEntries != null) {
			sortedEntries.remove(entry);
		}
	}

	/** 移除指定位置layoutMode的entry **/
	public void removeEntryAt(int layoutMode) {
		// Equal modes are stored in insertion order, so scanning from the end removes the most
		// recently added entry with that mode.
		if (sortedEntries != null) {
			for (int i = sortedEntries.size() - 1; i >= 0; i--) {
				if (layoutMode == ((CellOperations) sortedEntries.get(i)).getLayoutMode()) {
					sortedEntries.removeElementAt(i);
					return;
				}
			}
		}
	}

	/** 查询指定位置的entry **/
	public CellOperations findEntry(int layoutMode) {
		// Like removeEntryAt, this returns the latest-added entry for the mode, or null when there
		// is none or the list was never created.
		if (sortedEntries != null) {
			for (int i = sortedEntries.size() - 1; i >= 0; i--) {
				if (layoutMode == ((CellOperations) sortedEntries.get(i)).getLayoutMode()) {
					return (CellOperations) sortedEntries.get(i);
				}
			}
		}
		return null;
	}

	public void fireRowsChanged() {
		fireRowEvent(new SheetEvent(this));
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Besides removing the listener, when it is a SheetView this also removes every other
	 * SheetView whose edit target has the same level byte. The loop reads the array fetched before
	 * these removals, which EventListenerList replaces rather than edits.
	 */
	public void removeSheetListenerDeep(SheetListener listener) {
		if (sheetListeners != null) {
			sheetListeners.remove(SheetListener.class, listener);
			if (listener instanceof SheetView) {
				int level = ((SheetView) listener).getEditTarget().getLevelByte();
				Object[] list = sheetListeners.getListenerList();
				for (int i = list.length - 2; i >= 0; i -= 2) {
					if (list[i] == SheetListener.class) {
						if (list[i + 1] instanceof SheetView) {
							int level2 = ((SheetView) list[i + 1]).getEditTarget().getLevelByte();
							if (level == level2) {
								sheetListeners.remove(SheetListener.class, 
										(SheetListener) list[i + 1]);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Removes every listener pair, then drops the three lists, styleHelper and the entries, so no
	 * other method may be called afterwards.
	 */
	void dispose() {
		Object[] list = sheetListeners.getListenerList();
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == SheetListener.class) {
				sheetListeners.remove(SheetListener.class, 
						(SheetListener) list[i + 1]);
				list[i + 1] = null;
			}
		}
		sheetListeners = null;

		list = modelListeners.getListenerList();
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == SelectionListener.class) {
				modelListeners.remove(SelectionListener.class,
						(SelectionListener) list[i + 1]);
				list[i + 1] = null;
			}
		}
		modelListeners = null;

		list = rowListeners.getListenerList();
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == SheetEventListener.class) {
				rowListeners.remove(SheetEventListener.class,
						(SheetEventListener) list[i + 1]);
				list[i + 1] = null;
			}
		}
		rowListeners = null;
		styleHelper = null;
		sortedEntries = null;
	}
}
