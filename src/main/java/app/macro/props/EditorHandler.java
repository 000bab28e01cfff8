/*
 * Holds an edited value and makes the edit decisions for a CellEditor2: enough mouse clicks start
 * editing, and action and item events both end editing by calling back into the editor.
 */
package app.macro.props;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.EventObject;

public class EditorHandler implements ActionListener, ItemListener, Serializable {

	protected Object value;
	final CellEditor2 editor;

	protected EditorHandler(CellEditor2 cellEditor) {
		editor = cellEditor;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object obj) {
		value = obj;
	}

	public boolean isCellEditable(EventObject eventobject) {
		// A mouse event starts editing only when its click count reaches the editor's clickCount;
		// with 2, a single click returns false. Keyboard and other events always start editing.
		if (eventobject instanceof MouseEvent) {
			int clickCount = ((MouseEvent) eventobject).getClickCount();
			if (clickCount >= editor.clickCount)
				return true;
			else
				return false;
		} else {
			return true;
		}
	}

	public boolean shouldSelectCell(EventObject eventobject) {
		return true;
	}

	public boolean canStopEditing(EventObject eventobject) {
		return true;
	}

	public boolean stopEditing() {
		editor.fireEditingStopped();
		return true;
	}

	public void cancelEditing() {
		editor.fireEditingCanceled();
	}

	public void actionPerformed(ActionEvent actionevent) {
		editor.stopCellEditing();
	}

	public void itemStateChanged(ItemEvent itemevent) {
		editor.stopCellEditing();
	}
}
