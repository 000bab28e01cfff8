/*
 * Tabbed panel with a property tab and, in property mode, an event tab; each tab is a scroll pane
 * whose viewport receives a table. createTables builds the tables lazily, and setValues and
 * refreshColors call it when a table is missing. setModel, setData, refresh and getValues expect
 * propertyTable to exist already. A click on the pane or on either table shows the macro
 * controller's selected node.
 */
package app.macro.props;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.macro.model.MacroController;
import emo.macro.model.MacroTreeNode;
import emo.macro.modules.form.FormNames;
import emo.system.AppContext2;
import emo.system.DocumentFrame;
import app.view.control.ViewContext;
import app.desktop.FrameLayout;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public final class PropertyTabbedPane extends ETabbedPane implements MouseListener{
	
	//属性面板模式
	public static final int MOUSE_MODE_PROPERTY = 0;
	//事件模式
	public static final int MOUSE_MODE_EVENT = 1;
	//面板上的工作模式
	private int mode = MOUSE_MODE_PROPERTY;
	private EditableTable propertyTable;
	private PropertyTable eventTable;
	/**
	 * These are flags that are only stored and returned here; this class bases no decision on
	 * them.
	 */
	private boolean editable;
	private boolean changed;
	private AppContext2 context;
	private Frame frame;
	
	/**
	 * 显示属性面板
	 * @param context
	 * @param frame
	 */
	public PropertyTabbedPane(AppContext2 context, Frame frame) {
		this.context = context;
		this.frame = frame;
		// A DocumentFrame host switches the pane to event mode, in which buildPanes leaves out the
		// event tab.
		if (frame instanceof DocumentFrame) {
			this.mode = MOUSE_MODE_EVENT;
		}
		// The pane listens to its own clicks, and createTables adds the same listener to both
		// tables.
		this.addMouseListener(this);
		buildPanes();
	}
	
	
	public final void refreshColors() {
		propertyPane.setBackground(UIConstants.OBJECT_BACKCOLOR);
		eventPane.setBackground(UIConstants.OBJECT_BACKCOLOR);
		this.setBackground(UIConstants.OBJECT_BACKCOLOR);
		// Both tables are rebuilt if either one is missing, so the header colouring below has
		// tables to work on.
		if ((propertyTable == null) || (eventTable == null)) {
			createTables();
		}
		eventTable.getTableHeader().setBackground(UIConstants.OBJECT_BACKCOLOR);
		propertyTable.getTableHeader().setBackground(UIConstants.OBJECT_BACKCOLOR);
	}
	
	private JScrollPane propertyPane;
	private JScrollPane eventPane;

	private void buildPanes() {
		// propertyTable is still null at this point; createTables later puts the tables into these
		// panes' viewports.
		propertyPane = EBeanUtilities.getPane(this.propertyTable, 16);
		eventPane = EBeanUtilities.getPane(this.propertyTable, 16);
		propertyPane.setOpaque(true);
		eventPane.setOpaque(true);
		propertyPane.getViewport().setBackground(Color.white);
		eventPane.getViewport().setBackground(Color.white);
		addTab("\u5C5E\u6027", propertyPane);
		// In event mode the event pane is created but never added as a tab.
		if (mode == MOUSE_MODE_PROPERTY) {
			addTab("\u4E8B\u4EF6", eventPane);
		}
	}

	/**
	 * 返回所在窗口。
	 * @return
	 */
	public Frame getFrame(){
		return frame;
	}

	/**
	 * 返回工作模式
	 * @return
	 */
	public int getMode(){
		return mode;
	}

	public void setModel(SheetModel2 model, ViewContext vc){
		propertyTable.setModel(model, vc);
	}

	public void setData(DoorData data, ViewContext vc){
		propertyTable.setData(data, vc);
	}

	public void refresh(ViewContext vc){
		propertyTable.refresh(vc);
	}
	
	public JScrollPane getPropertyPane() {
		return propertyPane;
	}

	public JScrollPane getEventPane() {
		return eventPane;
	}

	public void setPropertyTable(EditableTable rptt) {
		propertyTable = rptt;
	}

	public void setEventTable(PropertyTable rptt) {
		eventTable = rptt;
	}
	
	public final EditableTable getPropertyTable() {
		return propertyTable;
	}
	
	public final PropertyTable getEventTable() {
		return eventTable;
	}
	
	/**
	 * buildPanes must have run first, because the new tables are added to the existing panes'
	 * viewports. Each call creates fresh tables and replaces the stored ones. The local variables
	 * shadow the fields of the same names, so the setters are what store the new tables.
	 */
	public void createTables() {
		PropertyTabbedPane ref = this;
		JScrollPane eventPane = ref.getEventPane();
		JScrollPane propPane = ref.getPropertyPane();
		
		PropertyTable eventTable = new PropertyTable();
		ref.setEventTable(eventTable);
		EditableTable propertyTable = new EditableTable(context, ref);
		ref.setPropertyTable(propertyTable);
		
		// All columns resize together so the tables follow the pane's width.
		eventTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		propertyTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		eventPane.getViewport().add(eventTable);
		propPane.getViewport().add(propertyTable); 
		
		eventTable.addMouseListener(this);
		propertyTable.addMouseListener(this);		
	}
	
	public final boolean isChanged(){
		return changed;
	}
	
	public final void setChanged(boolean value){
		changed = value;
	}

	public final boolean isEditable(){
		return editable;
	}

	public final void setEditable(boolean b){
		editable = b;
	}

	/**
	 * Synchronized so that two concurrent setValues calls do not both create tables; the values go
	 * to the property table only.
	 */
	public final synchronized void setValues(Object object[]){
		if (propertyTable == null) {
			createTables();
		}
		propertyTable.setValues(object);
	}

	public final Object[] getValues(){
		return propertyTable.getValues();
	}

	/** Shows or hides the component of the property table's cell being edited, if any. */
	public final void setEditorVisible(boolean b){
		if (propertyTable != null && propertyTable.getEditorComponent() != null) {
			propertyTable.getEditorComponent().setVisible(b);
		}
	}

	public final void mouseClicked(MouseEvent mouseevent){
		// Uses the desktop AppContext2's static controller, not the context field. With no
		// controller or no selected node, a click does nothing.
		MacroController controller = app.desktop.AppContext2.getController();
		if(controller == null)
			return;
		MacroTreeNode node = controller.getSelectedNode();
		if(node != null){
			FormNames.setEditing(false);
			FrameLayout.showNode(context, node);
		}
	}

	public final void mousePressed(MouseEvent e) {
	}

	public final void mouseReleased(MouseEvent e) {
	}

	public final void mouseEntered(MouseEvent e) {
	}
	
	public final void mouseExited(MouseEvent e) {
	}

}
