/*
 * Read-only two-column table model over an array of EventNameItem, in which both columns hand back
 * the whole item for a row.
 */
package app.macro.props;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public final class EventListTableModel implements TableModel {

	private EventListenerList listeners;
	private final EventNameItem[] items;
	private final int columnCount;
	private final String[] columnNames;
	private final Class[] columnClasses;

	public EventListTableModel(EventNameItem[] aitem) {
		// The header strings are fixed. Both column classes are EventNameItem, so JTable looks up
		// the same default renderer and editor type for both columns.
		listeners = new EventListenerList();
		items = aitem;
		columnCount = 2;
		columnNames = new String[] { "\u4E8B\u4EF6\u540D", "\u65B9\u6CD5\u540D"};
		columnClasses = new Class[] { EventNameItem.class, EventNameItem.class };
	}

	public final int getRowCount() {
		// A null array is treated as an empty table.
		if(items == null)
			return 0;
		return items.length;
	}

	public final int getColumnCount() {
		return columnCount;
	}

	public final String getColumnName(int col) {
		return columnNames[col];
	}

	public final Class getColumnClass(int col) {
		return columnClasses[col];
	}

	public final boolean isCellEditable(int row, int col) {
		// Column 1 reports itself editable so that an editor can open, but setValueAt below
		// ignores the value it is given.
		return col != 0;
	}

	public final Object getValueAt(int row, int col) {
		return items[row];
	}

	public final void setValueAt(Object obj, int row, int col) {
	}

	public final void addTableModelListener(TableModelListener l) {
		listeners.add(javax.swing.event.TableModelListener.class, l);
	}

	public final void removeTableModelListener(TableModelListener l) {
		listeners.remove(javax.swing.event.TableModelListener.class, l);
	}
}
