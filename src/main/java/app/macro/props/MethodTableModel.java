/*
 * Two-column table model that pairs each Method with the MethodBinding at the same index. The
 * arrays must be parallel and at least as long as each other, because the row count comes from
 * methods alone. enableMethod marks the binding whose method name matches. dispose clears the
 * bindings and drops both arrays, after which the model reports zero rows.
 */
package app.macro.props;

import java.lang.reflect.Method;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public final class MethodTableModel implements TableModel{

	public void dispose() {
		if (infos != null) {
			for(int i = 0; i < infos.length;i++) {
				infos[i].clear();
				infos[i] = null;
			}
			infos = null;
		}
		if (methods != null) {
			for(int i = 0; i < methods.length; i++)
				methods[i] = null;
			methods = null;
		}
	}

	public MethodTableModel(Method[] methods, MethodBinding[] infos) {
		this.methods = methods;
		this.infos = infos;
	}

	private EventListenerList listeners = new EventListenerList();
	private MethodBinding[] infos;
	private Method[] methods;
	private final int columnCount = 2;
	private final String[] columnNames = new String[] { "\u4E8B\u4EF6\u540D", "\u65B9\u6CD5\u540D"};
	private final Class[] columnClasses = new Class[] {Method.class,MethodBinding.class};
	
	/**
	 * Matches by name only, so among overloaded methods the first one in array order is marked.
	 * Any exception, for example after dispose has nulled the arrays, is caught, and in that case
	 * nothing is marked.
	 */
	public final void enableMethod(Method method) {
		try {
			int l = methods.length;
			for(int i = 0; i < l; i++) {
				Method m2 = methods[i];
				if (m2.getName().equals(method.getName())) {
					infos[i].setMarked(true);
					break;
				}
			}
		}catch(Exception ex) {
		}
	}

	public final int getRowCount() {
		if(methods == null)
			return 0;
		return methods.length;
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
		return col != 0;
	}

	public final Object getValueAt(int row, int col) {
		// Column 0 yields the Method; any other column yields its MethodBinding.
		if (col == 0)
			return methods[row];
		else
			return infos[row];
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
