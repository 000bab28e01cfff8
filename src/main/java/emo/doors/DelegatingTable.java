/*
 * Sheet whose table contents come from a separate DoorData delegate. The delegate is found through
 * a link id stored at cell (0, 9) and is resolved lazily by copy(). Item and index accessors
 * forward to the delegate. Range edits from setRange and the indexed hooks act on this sheet's own
 * cells through BaseSheet methods instead.
 */
package emo.doors;

import sheet.edit.SheetRange;

public final class DelegatingTable extends BaseSheet {
	
	
	/**
	 * Target of the forwarding methods; null until copy() or setDelegate sets it, and cleared
	 * again by dispose().
	 */
	private DoorData delegate;

	
	public transient boolean dirty;

	
	/**
	 * Types 1 and 2 store the same long at (0, 234), and type 1 also calls reset(). Every instance
	 * then writes 0 at (0, 7), which copy() reads on a linked object.
	 */
	protected DelegatingTable(Binder data, int type, int index) {
		super(data, type, index);
		switch (type) {
		case 1: 
			setValue(0, 234, 8213L);
			reset();
			break;
		case 2: 
			setValue(0, 234, 8213L);
			break;
		default:
			break;
		}
		mode = 0;
		setValue(0, 7, 0);
	}

	
	@Override
	public void setBinder(Binder data) {
		super.setBinder(data);
		if (delegate != null) {
			delegate.setBinder(data);
		}
	}

	
	@Override
	public void dispose() {
		// Nulling the delegate after disposing it makes a later copy() resolve it again from the
		// link id at (0, 9).
		super.dispose();
		if (delegate != null) {
			delegate.dispose();
			delegate = null;
		}
	}

	
	@Override
	public int indexOfAll(Object[] objs) {
		// As in each forwarding method below, a missing delegate yields -1, null or a no-op
		// instead of an exception.
		if (delegate == null)
			return -1;
		return delegate.indexOfAll(objs);
	}

	
	@Override
	public Object getItem(int row, int col) {
		if (delegate == null)
			return null;
		return delegate.getItem(row, col);
	}

	
	@Override
	public void setItem(int row, int col, Object obj) {
		if (delegate != null)
			delegate.setItem(row, col, obj);
	}

	
	@Override
	public void setItems(int row, int col, Object[] objs) {
		if (delegate != null)
			delegate.setItems(row, col, objs);
	}

	
	@Override
	public int fillFrom(int row, Object[] objs) {
		if (delegate == null)
			return -1;
		return delegate.fillFrom(row, objs);
	}

	
	@Override
	public void setValueAt(int row, int col, Object value) {
		if (delegate != null)
			delegate.setValueAt(row, col, value);
	}

	
	
	@Override
	public Object[] getRow(int row) {
		if (delegate == null)
			return null;
		return delegate.getRow(row);
	}

	
	@Override
	public int indexOf(int row, int col) {
		if (delegate == null)
			return -1;
		return delegate.indexOf(row, col);
	}

	
	@Override
	public int findIndex(int row, int start, int end) {
		if (delegate == null)
			return -1;
		return delegate.findIndex(row, start, end);
	}

	
	@Override
	public void removeRange(int row) {
		if (delegate == null)
			return;
		delegate.removeRange(row);
	}

	
	@Override
	public Object getEntry(int low, int high) {
		if (delegate == null)
			return null;
		return delegate.getEntry(low, high);
	}

	
	@Override
	public int indexOfValue(int address, Object val) {
		if (delegate == null)
			return -1;
		return delegate.indexOfValue(address, val);
	}

	
	@Override
	public int lastIndexOfValue(int address, Object val) {
		if (delegate == null)
			return -1;
		return delegate.lastIndexOfValue(address, val);
	}

	
	@Override
	public void insertItem(int address, int flags, Object val) {
		if (delegate != null)
			delegate.insertItem(address, flags, val);
	}

	
	@Override
	public void removeItem(int row, int count) {
		if (delegate != null)
			delegate.removeItem(row, count);
	}

	
	@Override
	public int replaceItem(int row, int count, Object value) {
		if (delegate == null)
			return -1;
		return delegate.replaceItem(row, count, value);
	}

	
	@Override
	public TableData getSettings() {
		if (delegate != null) {
			return delegate.getSettings();
		}
		return null;
	}

	
	@Override
	public DoorData copy() {
		// Returns the cached delegate, or resolves it. The Integer at (0, 9) is looked up through
		// owner.findObject, and that object's value at (0, 7) picks the result. With 1, the object
		// itself becomes the delegate. With 0, the value this class's constructor writes, the
		// object is cast to DelegatingTable and wrapped in a ProxyNode. A missing link, object or
		// type, or any other value, returns null and leaves the delegate unset.
		if (delegate != null) {
			return delegate;
		}
		Object link = getValue(0, 9);
		if (link == null) {
			return null;
		}
		int linkid = ((Integer) link).intValue();
		DoorData base = owner.findObject(linkid);
		if (base != null) {
			Object type = base.getValue(0, 7);
			if (type == null) {
				return null;
			}
			int btype = ((Integer) type).intValue();
			if (btype == 1) {
				delegate = base;
				return base;
			} else if (btype == 0) {
				return delegate = new ProxyNode(this, (DelegatingTable) base);
			}
		}
		return null;
	}

	
	protected void setDelegate(ProxyNode newDelegate) {
		delegate = newDelegate;
		// Storing the handle lets copy() find the proxy again after dispose() clears the field.
		setValue(0, 9, newDelegate.getHandle());
	}

	
	@Override
	public void setRange(SheetRange origRng, SheetRange newRng, boolean resize) {
		// A null newRng deletes origRng's area. A null origRng inserts newRng's area and then
		// writes its cells into it, and two ranges only copy cells. The range type picks whole
		// columns, a cell block or whole rows; for a block, resize chooses shifting cells over the
		// column-based edit.
		if (newRng == null) {
			int r = origRng.getStartRow();
			int c = origRng.getStartColumn();
			int row = origRng.getRowCount();
			int col = origRng.getColumnCount();
			switch (origRng.getType()) {
			case 10:
				deleteAllColumns(c, col);
				break;
			case 20:
				if (resize) {
					deleteCellsShiftUp(r, c, row, col);
				} else
					deleteColumns(r, c, row, col);
				break;
			case 30:
				deleteRows(r, row);
				break;
			default:
				break;
			}
		} else if (origRng == null) {
			int r = newRng.getStartRow();
			int c = newRng.getStartColumn();
			int row = newRng.getRowCount();
			int col = newRng.getColumnCount();
			switch (newRng.getType()) {
			case 10:
				insertAllColumns(c, col);
				copyRange(newRng, newRng);
				break;
			case 20:
				if (resize) {
					insertCellsShiftDown(r, c, row, col);
				} else
					insertColumns(r, c, row, col);
				copyRange(newRng, newRng);
				break;
			case 30:
				insertRows(r, row);
				copyRange(newRng, newRng);
				break;
			default:
				break;
			}
		} else {
			copyRange(origRng, newRng);
		}
	}

	/**
	 * Walks origRng's rows and columns from its start cell, taking values from newRng's grid at
	 * the same offset. Null values and positions past a short or null grid row clear the cell, but
	 * only if it holds something. Example: a 2 by 3 range with cells {{a, b}} writes a and b, then
	 * clears column three and all of row two where set.
	 */
	private void copyRange(SheetRange origRng, SheetRange newRng) {
		int r = origRng.getStartRow();
		int c = origRng.getStartColumn();
		Object[][] newdata = newRng.getCells();
		int row = 0;
		int col = 0;
		int rows = origRng.getRowCount();
		int cols = origRng.getColumnCount();
		// A null or empty grid returns before any write, so nothing is cleared.
		if (newdata == null)
			return;

		row = newdata.length;

		if (row == 0)
			return;
		for (int i = 0; i < rows; i++) {
			col = 0;
			if (i < row) {
				col = newdata[i] == null ? 0 : newdata[i].length;
			}
			for (int j = 0; j < cols; j++) {
				if (j < col) {

					if (newdata[i][j] != null) {
						putObject(i + r, j + c, newdata[i][j]);
					} else if (getValue(i + r, j + c) != null) {
						putObject(i + r, j + c, null);
					}
				} else {

					if (getValue(i + r, j + c) != null) {
						putObject(i + r, j + c, null);
					}
				}

			}
		}
	}

	
	@Override
	public void putIndexed(int r, int c, Object obj) {
		putObject(r, c, obj);

	}

	
	@Override
	public Object getIndexed(int r, int c) {
		return getValue(r, c);
	}

	
	@Override
	public void setIndexedInt(int r, int c, int val) {
		// Maps onto insertColumns with a row count of one and val as the column count, the
		// argument order setRange uses.
		insertColumns(r, c, 1, val);

	}

	
	@Override
	public void setIndexedFlag(int r, int c, int val) {
		// Likewise maps onto deleteColumns with one row and val columns.
		deleteColumns(r, c, 1, val);
	}

}
