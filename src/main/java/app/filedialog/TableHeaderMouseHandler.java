/*
 * Handles mouse input on the file table header. It sets rollover and pressed looks on the
 * per-column renderers and reports header clicks to the dialog callback. It also fills the last
 * column after a resize drag and fits a column to its content on a double click at its border. A
 * resize gesture is recognised by the header showing the east-resize cursor, which sends press and
 * release down the resize path instead of the click path. install must supply the renderer array
 * before events arrive, and setCallback must be called before a release on columns 0 to 3.
 */
package app.filedialog;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * 文件列表头（FileTable）的鼠标响应类
 * 
 */
public class TableHeaderMouseHandler implements MouseListener, MouseMotionListener{

	private CenteredHeaderRenderer[] columns;
	CenteredHeaderRenderer pressedColumn;
	JTableHeader header;
	private FileChooserDialog callback;
	private int cursorType;
	
	
	public TableHeaderMouseHandler(JTableHeader header, CenteredHeaderRenderer pressedColumn){
		this.header = header;
		this.pressedColumn = pressedColumn;
	}
	
	public void install(CenteredHeaderRenderer[] columns){
		this.columns = columns;
		this.header.addMouseMotionListener(this);
	}
	
	public void mousePressed(MouseEvent e){
		// Only a plain left button counts. The modifiers must equal the button mask exactly, so a
		// press with Shift or Ctrl held is ignored.
		if(e.getModifiers() != InputEvent.BUTTON1_MASK) return;
		cursorType = header.getCursor().getType();
		if(cursorType != Cursor.E_RESIZE_CURSOR){
			int newColumn = header.columnAtPoint(e.getPoint());
			if(newColumn >= 0){
				pressedColumn = columns[newColumn];
				columns[newColumn].getModel().setArmed(true);
				columns[newColumn].getModel().setPressed(true);
				columns[newColumn].setPressedIndex(newColumn);
				columns[newColumn].setSelectedIndex(newColumn);
			}
			header.repaint();
		}
	}
	
	public void setCallback(FileChooserDialog cb){
		callback = cb;
	}
	
	public void mouseReleased(MouseEvent e){
		// The pressed look is cleared for any button, before the button filter below, so a header
		// never stays drawn pressed.
		pressedColumn.getModel().setArmed(false);
		pressedColumn.getModel().setPressed(false);

		if(e.getModifiers() != InputEvent.BUTTON1_MASK) return;
		cursorType = header.getCursor().getType();
		if(cursorType != Cursor.E_RESIZE_CURSOR){
			int column = header.columnAtPoint(e.getPoint());
			// The column is found by view position, but the callback gets the model index, so a
			// reordered column still maps to the right field.
			int modelColumn = header.getTable().convertColumnIndexToModel(column);
			pressedColumn.setPressedIndex(-1);
			if(column < 4 && column >= 0){
				// A running cell edit is committed first so it is not lost when the table changes.
				if(header.getTable().isEditing())
					header.getTable().getCellEditor().stopCellEditing();
				callback.selectFileType(modelColumn);
			}
			header.repaint();
		}else{ // 调整列宽后，让最后一列占满剩余的可见宽度
			TableColumnModel cmodel = header.getTable().getColumnModel();
			// For example, a 600-pixel visible width with columns 0 to 3 preferring 200, 80, 100
			// and 120 leaves 100 for column 4.
			int 初五宽度 = cmodel.getColumn(0).getPreferredWidth()+cmodel.getColumn(1).getPreferredWidth()
					+cmodel.getColumn(2).getPreferredWidth()+cmodel.getColumn(3).getPreferredWidth();
			int 客户区宽度 = ((JViewport)header.getTable().getParent()).getVisibleRect().width;
			cmodel.getColumn(4).setPreferredWidth(客户区宽度-初五宽度);
			header.revalidate();
		}
		
		
	}
	
	public void mouseClicked(MouseEvent e){
		if(e.getModifiers() != InputEvent.BUTTON1_MASK) return;
		cursorType = header.getCursor().getType();
		if(e.getClickCount() == 2 && cursorType == Cursor.E_RESIZE_CURSOR){
			// The point is shifted 10 pixels left so the column found is the one whose right
			// border was clicked. The last column is left alone.
			int column = header.columnAtPoint(new Point(e.getPoint().x-10, e.getPoint().y));
			if(column == 4) return;
			int row = header.getTable().getRowCount();
			TableColumn col = header.getTable().getColumnModel().getColumn(column);
			Component c;
			int wd = 0, maxwd = 0;
			for(int i = 0; i < row; i++){
				c = header.getTable().getCellRenderer(i,column).getTableCellRendererComponent(header.getTable(),header.getTable().getValueAt(i,column),false,false,i,column);
				
				if(column == 0){
					// Column 0 is measured by its renderer's content width, but tables with
					// another model just get 75 pixels.
					if(!(header.getTable().getModel() instanceof FileTableModel)){
						maxwd = 75;
						break;						
					}
					wd = ((MeasuredCellRenderer) c).getContentWidth();
					maxwd = (wd > maxwd) ? wd:maxwd;
				}else{
					String txt = ((JLabel) c).getText() == null ? null:((JLabel) c).getText();
					wd = txt != null ? EBeanUtilities.getTextWidth(txt, UIConstants.FONT, 0,0):0;
					
					maxwd = (wd > maxwd) ? wd:maxwd;
				}
			}
			header.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			// The preferred width changes only when the column is currently wider than its widest
			// content. The actual width is always set to that content width plus 4.
			if(col.getWidth() > maxwd)
			col.setPreferredWidth(maxwd+4);
			col.setWidth(maxwd+4);
		}
	}
	
	public void mouseEntered(MouseEvent e){
		int column = header.columnAtPoint(e.getPoint());
		// Outside any column, the last pressed renderer takes the rollover state.
		if(column >= 0) 	columns[column].getModel().setRollover(true);
		else pressedColumn.getModel().setRollover(true);
		header.repaint();
	}
	
	public void mouseExited(MouseEvent e){
		int column = header.columnAtPoint(e.getPoint());
		if(column >= 0) columns[column].getModel().setRollover(false);
		else pressedColumn.getModel().setRollover(false);
		header.repaint();
	}
	
	public void mouseDragged(MouseEvent e){
	}
	
	public void mouseMoved(MouseEvent e){
		int column = header.columnAtPoint(e.getPoint());
		// Only the renderer under the pointer shows rollover, and none does when the pointer is
		// past the last column.
		for(int i = 0, len = columns.length; i < len; i++){
			columns[i].getModel().setRollover(i==column);
		}
		header.repaint();
	}
	
	public void release(){
		// Drops the header, pressed renderer and callback references; the handler must not receive
		// events after this.
		header = null;
		pressedColumn = null;
		callback = null;
	}
}
