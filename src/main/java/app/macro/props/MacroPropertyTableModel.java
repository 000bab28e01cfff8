/*
 * Shows one Name property row for the MacroDocument that is the table's first value, and renames
 * the document node when the value cell is edited. The value cell is locked while the name is
 * RecordMacros. setValueAt checks validity, rename permission and a 64-character limit, and shows
 * a warning and returns on the first failure.
 */
package app.macro.props;

import app.desktop.AppContext2;
import emo.macro.model.MacroDocument;
import emo.macro.modules.form.FormNames;
import emo.system.MessageBox;

import javax.swing.table.DefaultTableModel;

public final class MacroPropertyTableModel extends DefaultTableModel {

	private final MacroDocument document;
	private Object name;

	public MacroPropertyTableModel(EditableTable rptt) {
		document = (MacroDocument) rptt.getValues()[0];
		name = document.getName();
	}

	public final int getRowCount() {
		return 1;
	}

	public final int getColumnCount() {
		return 2;
	}

	public final boolean isCellEditable(int row, int col) {
				if(col == 1){
					if(name == null || !String.valueOf(name).equals("RecordMacros"))
						return true;
					else
						return false;
				}else{
					return false;
				}
	}

	public final String getColumnName(int col) {
		return col != 0 ? col == 1 ?"\u5C5E\u6027\u503C":null : "\u5C5E\u6027\u540D";
	}

	public final Object getValueAt(int row, int col) {
		return col != 0 ? col == 1 ? name : null : "Name";
	}

	public final void setValueAt(Object obj, int row, int col) {
		Object obj1 = getValueAt(row, col);
		if (col == 1) {
			if (!FormNames.isValidName(String.valueOf(obj))) {
				MessageBox.showMessage(AppContext2.getMainFrame(AppContext2.getAppContext()), "w10545");
				return;
			}
			if (!AppContext2.getController().canRename(AppContext2.getController().getDoc(), String.valueOf(obj1), String.valueOf(obj))) {
				MessageBox.showMessage(AppContext2.getMainFrame(AppContext2.getAppContext()), "w10224");
				return;
			}
			if (String.valueOf(obj).length() > 64) {
				MessageBox.showMessage(AppContext2.getMainFrame(AppContext2.getAppContext()), "w10876");
				return;
			}
			// An unchanged name returns here only after every check has passed, so it still goes
			// through validation and can still raise those warnings.
			if (String.valueOf(obj1).equals(String.valueOf(obj)))
				return;
			AppContext2.getController().renameNode(document, (String) name, String.valueOf(obj));
			name = obj;
		}
	}
}
