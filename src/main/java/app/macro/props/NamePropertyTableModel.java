/*
 * Shows one Name property row for the MacroFormWindow that is the table's first value, and renames
 * the selected macro tree node when the value cell is edited. The row is editable only while a
 * name is present. setValueAt checks the name's validity, asks MacroState whether the name is free
 * for the selected node, and then checks the 64-character limit. Each failure shows a warning and
 * leaves the name unchanged.
 */
package app.macro.props;

import app.desktop.AppContext2;
import app.macro.run.MacroFormWindow;
import app.macro.run.MacroState;
import emo.macro.model.BinderImpl;
import emo.macro.model.MacroTreeNode;
import emo.macro.modules.form.FormNames;
import emo.system.MessageBox;

import javax.swing.table.DefaultTableModel;

public final class NamePropertyTableModel extends DefaultTableModel {

	private final MacroFormWindow form;
	private Object name;

	public NamePropertyTableModel(EditableTable rptt) {
		form = (MacroFormWindow) rptt.getValues()[0];
		name = form.getName();
	}

	public final int getRowCount() {
		return 1;
	}

	public final int getColumnCount() {
		return 2;
	}

	public final boolean isCellEditable(int row, int col) {
		if (col == 1) {
			if (name != null)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	public final String getColumnName(int col) {
		return col != 0 ? col == 1 ? "\u5C5E\u6027\u503C" : null : "\u5C5E\u6027\u540D";
	}

	public final Object getValueAt(int row, int col) {
		return col != 0 ? col == 1 ? ((Object) (name)) : null : "Name";
	}

	public final void setValueAt(Object obj, int row, int col) {
		Object obj1 = getValueAt(row, col);
		if (col == 1) {
			if (!FormNames.isValidName(String.valueOf(obj))) {
				MessageBox.showMessage(AppContext2.getMainFrame(AppContext2.getAppContext()), "w10566");
				return;
			}
			MacroTreeNode macrotreenode = ((BinderImpl)AppContext2.getController()).getSelectedNode();
			MacroState macrostate = MacroState.getInstance();
			boolean flag = macrostate.isNameAvailable(macrotreenode, String.valueOf(obj), 3);
			// Re-entering the current name returns here, before the availability result is
			// checked, so it does not raise the availability warning.
			if (obj1 != null && obj != null && obj1.equals(obj))
				return;
			if (!flag) {
				MessageBox.showMessage(AppContext2.getMainFrame(AppContext2.getAppContext()), "W10570");
				return;
			}
			if (String.valueOf(obj).length() > 64) {
				MessageBox.showMessage(AppContext2.getMainFrame(AppContext2.getAppContext()), "w10876");
				return;
			}
			macrostate.renameNode(macrotreenode, String.valueOf(obj));
			name = obj;
		}
	}

}
