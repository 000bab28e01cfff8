/*
 * Shows one Name property row for the MacroAttribute that is the table's first value, and renames
 * that attribute when its value cell is edited. setValueAt checks that the name is valid, that the
 * controller allows the rename, and that it is at most 64 characters. Only then does it rename
 * through the controller and update the cached name. Each failed check shows a warning and leaves
 * everything unchanged.
 */
package app.macro.props;

import app.desktop.AppContext2;
import emo.macro.model.MacroAttribute;
import emo.macro.model.BinderImpl;
import emo.macro.modules.form.FormNames;
import emo.system.MessageBox;

import java.io.File;

import javax.swing.table.DefaultTableModel;

public final class FileNamePropertyTableModel extends DefaultTableModel {

	private final MacroAttribute attribute;
	private Object name;

	public FileNamePropertyTableModel(EditableTable rptt) {
		attribute = (MacroAttribute) rptt.getValues()[0];
		// For example, with / as the separator, dir/sub/Macro1.xml gives Macro1.
		String s = attribute.getName();
		// file name without directory and extension
		name = s.substring(s.lastIndexOf(File.separator) + 1, s.lastIndexOf("."));
	}

	public final int getRowCount() {
		return 1;
	}

	public final int getColumnCount() {
		return 2;
	}

	public final boolean isCellEditable(int row, int col) {
				if(col == 1){
					if(name  != null)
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
		// The old name is read before any change so that it can be passed to canRename.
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
			BinderImpl macrocontroller = (BinderImpl) AppContext2.getController();
			macrocontroller.renameAttribute(attribute, (String) name, String.valueOf(obj));
			name = obj;
		}
	}
}
