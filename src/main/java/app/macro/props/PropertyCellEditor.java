/*
 * Edits the event and method cells of the property table with a one-row panel holding a combo box.
 * The combo's first entry is the current event or method name and its second entry removes the
 * handler. getTableCellEditorComponent records the cell value and rebuilds the combo. Choosing an
 * entry runs actionPerformed, which connects or disconnects through MacroWorkbench.macros(),
 * updates the value's selected or marked flag, and then tells registered CellEditorListeners that
 * editing stopped. populateCombo and actionPerformed must agree on one test, whether the host's
 * first selected value is a MacroObjectBean, because it decides whether value is cast to
 * EventNameItem or MethodBinding.
 */
package app.macro.props;

import app.desktop.FrameLayout;
import app.macro.core.MacroWorkbench;

import emo.ebeans.EComboBox;
import emo.macro.model.MacroTreeNode;
import emo.macro.model.MacroObjectBean;
import emo.macro.modules.form.FormNames;
import emo.macro.modules.form.Layer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.EventSetDescriptor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.EventObject;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

public final class PropertyCellEditor implements TableCellEditor, PropertyChangeListener, ActionListener {
	
	/**
	 * Created on the first notification and reused for every later editingStopped or
	 * editingCanceled call, since its only content is this editor as source.
	 */
	private ChangeEvent changeEvent;
	
	private final EventListenerList listeners = new EventListenerList();
	private final JPanel panel = new JPanel();
	
	/**
	 * The cell value handed in by the table; getCellEditorValue returns this same object, so a
	 * choice shows up only through the flags actionPerformed sets on it.
	 */
	private Object value;
	private EComboBox combo;
	private int row, column;
	
	public PropertyCellEditor() {
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		// Listens to its own panel, so propertyChange sees the panel's ancestor changes.
		panel.addPropertyChangeListener(this);
	}
	
	@Override
	public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		
		this.value = value;
		this.row = row;
		this.column = column;
		
		// Rebuilt on every edit, so the combo always matches the value and selection of the cell
		// being edited.
		populateCombo();
		
		return panel;
	}
	
	@Override
	public final Object getCellEditorValue() {
		return value;
	}
	
	@Override
	public final boolean isCellEditable(EventObject event) {
		return true;
	}
	
	@Override
	public final boolean shouldSelectCell(EventObject event) {
		return true;
	}
	
	
	@Override
	public final boolean stopCellEditing() {
		fireEditingStopped();
		return true;
	}
	
	
	@Override
	public final void cancelCellEditing() {
		fireEditingCanceled();
	}
	
	
	private static void onAncestorChanged() {}
	

	@Override
	public final void addCellEditorListener(CellEditorListener listener) {
		listeners.add(CellEditorListener.class, listener);
	}
	
	@Override
	public final void removeCellEditorListener(CellEditorListener listener) {
		listeners.remove(CellEditorListener.class, listener);
	}

	@Override
	public final void propertyChange(PropertyChangeEvent event) {
		// Only an ancestor change with a non-null new value, that is the panel being placed into a
		// container, reaches onAncestorChanged.
		if(event.getPropertyName().equals("ancestor") && event.getNewValue() != null) {
			onAncestorChanged();
		}
	}
	
	
	private void fireEditingStopped() {
		
		Object[] localListeners = listeners.getListenerList();
		
		// EventListenerList keeps class and listener as pairs in one flat array, so the loop steps
		// by two from the last pair and notifies listeners in reverse order of registration.
		for(int i = localListeners.length - 2; i >= 0; i -= 2) {
			if(localListeners[i] == CellEditorListener.class) {
				if(changeEvent == null) {
					changeEvent = new ChangeEvent(this);
				}
				((CellEditorListener)localListeners[i + 1]).editingStopped(changeEvent);
			}
		}
	}
	
	private void fireEditingCanceled() {
		
		Object[] localListeners = listeners.getListenerList();
		
		for(int i = localListeners.length - 2; i >= 0; i -= 2) {
			if(localListeners[i] == CellEditorListener.class) {
				if(changeEvent == null) {
					changeEvent = new ChangeEvent(this);
				}
				((CellEditorListener)localListeners[i + 1]).editingCanceled(changeEvent);
			}
		}
	}
	
	
	private void populateCombo() {
		
		// The same panel serves every cell, so the combo from the previous edit is dropped first.
		panel.removeAll();
		
		combo = new EComboBox();
		
		combo.setBackground(Color.white);
		panel.add(combo);
		
		// A MacroObjectBean here means the cell holds an EventNameItem; any other value means it
		// holds a MethodBinding.
		Object macroBean = MacroWorkbench.current().getHost().getValues()[0];
		
		// 宏对象事件
		if(macroBean instanceof MacroObjectBean) {
			combo.addItem(((EventNameItem)value).getName());
		} else {
		// 方法调用
			combo.addItem(((MethodBinding)value).getMethod().getName());
		}
		
		combo.addItem("Remove Event Handler");
		
		// The listener is attached after both items are added, so it handles only selections made
		// once the combo is filled in.
		combo.addActionListener(this);
		
		// With a macro tree node selected, form names are unlocked and the active frame is laid
		// out for that node; actionPerformed repeats this after unbinding an element.
		MacroTreeNode treeNode = MacroWorkbench.macros().getSelectedNode();
		if(treeNode != null) {
			FormNames.setLocked(false);
			FrameLayout.arrange(MacroWorkbench.getActiveFrame(), treeNode);
		}
	}
	
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		
		// Index 0, the current name, means connect; index 1, Remove Event Handler, means
		// disconnect.
		boolean connected = (combo.getSelectedIndex() == 0);
		Object[] select = MacroWorkbench.current().getHost().getValues();
		
		if(select[0] instanceof MacroObjectBean) {
			
			EventNameItem eventNameItem = (EventNameItem)value;
			combo.setPopupVisible(false);
			
			if(connected) {
				MacroWorkbench.macros().addSubNode((MacroObjectBean)select[0], eventNameItem.getName());
				eventNameItem.setSelected(true);
			} else {
				MacroWorkbench.macros().removeSubNode((MacroObjectBean)select[0], eventNameItem.getName());
				eventNameItem.setSelected(false);
			}
			
			fireEditingStopped();
			
		} else {
			
			MethodBinding meth = (MethodBinding)value;
			combo.setPopupVisible(false);
			
			EventSetDescriptor esd = meth.getEventSetDescriptor();
			Method method = meth.getMethod();
			
			// Only a single selected Layer is bound through bindElement or unbindElement; any
			// other selection, including several values, goes through bindEvent or unbindEvent.
			if(select.length == 1 && select[0] instanceof Layer) {
				
				if(connected) {
					MacroWorkbench.macros().bindElement(esd, method);
					meth.setMarked(true);
				} else {
					MacroWorkbench.macros().unbindElement(esd, method);
					meth.setMarked(false);
					
					MacroTreeNode treeNode = MacroWorkbench.macros().getSelectedNode();
					if(treeNode != null) {
						FormNames.setLocked(false);
						FrameLayout.arrange(MacroWorkbench.getActiveFrame(), treeNode);
					}
				}
				
			} else {
				if(connected) {
					MacroWorkbench.macros().bindEvent(esd, method);
					meth.setMarked(true);
				} else {
					MacroWorkbench.macros().unbindEvent(esd, method);
					meth.setMarked(false);
				}
			}
			// Every path through this method ends editing, so the table takes the value back once
			// per selection.
			fireEditingStopped();
		}
	}
}
