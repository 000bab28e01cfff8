/*
 * Builds the events and methods table, with one PropertyCellEditor for both EventNameItem and
 * MethodBinding cells, DrawSurface as the default cell renderer, and HeaderRenderer for column
 * headers. Dragging is its only mouse handling, and it selects the row under the pointer.
 */
package app.macro.props;

import emo.ebeans.UIConstants;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JTable;

public final class PropertyTable extends JTable implements MouseMotionListener, MouseListener {
	
	private final PropertyCellEditor eventEditor;
	private final DrawSurface objectRenderer;
	
	
	public PropertyTable() {
		
		setFont(UIConstants.FONT);
		setGridColor(UIConstants.C2019_BUTTON_NORMAL_BORDER);
		setRowHeight(UIConstants.DPIAdjust(16));
		
		getTableHeader().setFont(UIConstants.FONT);
		getTableHeader().setReorderingAllowed(false);
		
		eventEditor = new PropertyCellEditor();
		
		// One editor instance serves both cell types, and it tells them apart by the host's
		// selection rather than by the cell class.
		setDefaultEditor(MethodBinding.class, eventEditor);
		
		objectRenderer = new DrawSurface();
		
		setDefaultRenderer(Object.class, objectRenderer);
		setDefaultEditor(EventNameItem.class, eventEditor);
		
		getTableHeader().setReorderingAllowed(false);
		getTableHeader().setBackground(UIConstants.OBJECT_BACKCOLOR);
		
		getTableHeader().setDefaultRenderer(new HeaderRenderer());
		
		setBackground(UIConstants.OBJECT_BACKCOLOR);
		
		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		
		addMouseMotionListener(this);
		addMouseListener(this);
	}
	
	@Override
	public final void mouseClicked(MouseEvent event) {}
	
	@Override
	public final void mouseDragged(MouseEvent event) {
		
		JTable table = (JTable)event.getSource();
		// rowAtPoint gives -1 outside the rows, and setRowSelectionInterval rejects that with an
		// exception, which is caught and ignored so the selection stays as it was.
		int row = table.rowAtPoint(event.getPoint());
		
		try {
			table.setRowSelectionInterval(row, row);
		} catch(Exception e) {}
	}
	
	@Override
	public final void mouseEntered(MouseEvent event) {}
	
	@Override
	public final void mouseExited(MouseEvent event) {}
	
	@Override
	public final void mouseMoved(MouseEvent event) {}
	
	@Override
	public final void mousePressed(MouseEvent event) {}
	
	@Override
	public final void mouseReleased(MouseEvent event) {}
}
