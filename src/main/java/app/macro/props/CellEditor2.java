/*
 * Edits table and tree cells through one text field and leaves value handling and edit decisions
 * to an EditorHandler. The constructor wires in a TextFieldEditorHandler and registers it as the
 * field's action listener, so pressing Enter calls stopCellEditing, which fires editing-stopped to
 * the table or tree listeners. The get...EditorComponent methods load the cell's value into the
 * field before returning it, and getCellEditorValue reads the field's text back through the
 * handler.
 */
package app.macro.props;

import emo.ebeans.ETextField;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellEditor;

public class CellEditor2 extends AbstractCellEditor implements TableCellEditor, TreeCellEditor {
	/**
	 * 需要编辑的Java组件。
	 */
	protected JComponent component;
	/**
	 * 编辑器所对应的处理器
	 */
	protected EditorHandler handler;
	/**
	 * 鼠标点击次数。
	 */
	protected int clickCount;
	
	public CellEditor2(ETextField component) {
		clickCount = 1;
		this.component = component;
		// Two clicks are needed because the handler compares a mouse event's click count with this
		// field, so a single click does not start editing.
		clickCount = 2;
		handler = new TextFieldEditorHandler(this, this, component);
		component.addActionListener(handler);
	}
	

	public Component getComponent() {
		return component;
	}

	public void setClickCount(int clickCount2) {
		clickCount = clickCount2;
	}

	public int getClickCount() {
		return clickCount;
	}

	public Object getCellEditorValue() {
		return handler.getValue();
	}

	public boolean isCellEditable(EventObject eventobject) {
		return handler.isCellEditable(eventobject);
	}

	public boolean shouldSelectCell(EventObject eventobject) {
		return handler.shouldSelectCell(eventobject);
	}

	public boolean stopCellEditing() {
		return handler.stopEditing();
	}

	public void cancelCellEditing() {
		handler.cancelEditing();
	}

	/**
	 * Re-declared here so that EditorHandler, which is in this package, can fire these listener
	 * events.
	 */
	protected void fireEditingStopped() {
		super.fireEditingStopped();
	}

	protected void fireEditingCanceled() {
		super.fireEditingCanceled();
	}

	public Component getTreeCellEditorComponent(JTree jtree, Object obj, boolean flag, boolean flag1, boolean flag2, int i) {
		String s = jtree.convertValueToText(obj, flag, flag1, flag2, i, false);
		handler.setValue(s);
		return component;
	}

	public Component getTableCellEditorComponent(JTable table, Object obj, boolean flag, int i, int j) {
		handler.setValue(obj);

		// For a check box editor only, it copies the background and border from the cell's
		// renderer, asked as if the cell had focus, so the editor looks like the rendered cell.
		if (component instanceof JCheckBox) {
			Component component1 = table.getCellRenderer(i, j).getTableCellRendererComponent(table, obj, flag, true, i, j);
			if (component1 != null) {
				component.setOpaque(true);
				component.setBackground(component1.getBackground());
				if (component1 instanceof JComponent) {
					component
							.setBorder(((JComponent) component1).getBorder());
				}
			} else {
				component.setOpaque(false);
			}
		}
		return component;
	}

}
