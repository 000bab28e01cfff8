/*
 * Menu entry for one pivot table style that also opens a six-command popup for it, on a
 * right-button release inside the entry or on Shift+F10. Each popup item has this object as its
 * listener, so actionPerformed dispatches on the item's order code, 1001 to 1006, to apply the
 * style, open a CellRange dialog on it, remove it or make it the default through the style
 * manager. Some commands are disabled for the none style, or for a style missing from the
 * manager's stored list.
 */
package app.filter.menu;

import app.pivot.PivotStyleManager;
import app.pivot.style.PivotTableStyle;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.ActionManager;
import emo.system.MessageBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

public class CellMenuItem extends EMenuItem implements MouseListener,ActionListener,KeyListener{

	private PivotStyleManager sheet;
	private PivotTableStyle cell;
	/**
	 * True when this exact instance, compared by reference, is among the stored styles at
	 * construction; nothing updates it afterwards.
	 */
	private boolean inSelection;
	
	public CellMenuItem(PivotStyleManager sheet,PivotTableStyle cell,String title,Object obj,int order,int flags){
		super(title,obj,order|0x8000,flags);
		this.sheet = sheet;
		this.cell = cell;
		PivotTableStyle[] selects = sheet.getStoredStyles();
		for(int i=0;i<selects.length;i++){
			if(cell == selects[i]) 
				inSelection = true;
		}
		exFlag |= 0x200000;
		addMouseListener(this);
		addActionListener(this);
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) { 
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		// Button 3 is the right button, and the release point must fall inside the item, edges
		// included, so moving off the item before releasing opens nothing.
		if(e.getButton() == 3&&this.isEnabled()){
			if(e.getX()>=0 && e.getX()<=this.getWidth() && e.getY()>=0 && e.getY()<=this.getHeight()){
				EButtonMenu menu = new EButtonMenu();
				menu.exFlag = 10;
				EMenuItem item1 = EMenuItem.create("应用并清除格式(C)",'C',1001,this);
				EMenuItem item2 = EMenuItem.create("应用并保留格式(M)",'M',1002,this);
				EMenuItem item3 = EMenuItem.create("修改(Y)...",'Y',1003,this);
				EMenuItem item4 = EMenuItem.create("复制(P)...",'P',1004,this);
				EMenuItem item5 = EMenuItem.create("删除(L)",'L',1005,this);
				EMenuItem item = EMenuItem.create("设为默认值(D)",'D',1006,this);
				menu.add(item1);
				menu.add(item2);
				menu.addSeparator();
				menu.add(item3);
				menu.add(item4);
				menu.add(item5);
				menu.addSeparator();
				menu.add(item);
				// The none style cannot take order 1001 or 1004, and a style outside the stored
				// list cannot take 1003 or 1005.
				if(sheet.isNoneStyle(cell)){
					item1.setEnabled(false);
					item4.setEnabled(false);
				}
				if(!inSelection){
					item3.setEnabled(false);
					item5.setEnabled(false);
				}
				menu.show(this, e.getX(), e.getY());
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();
		// mark becomes true when any sheet of the view is being edited; it blocks orders 1003 and
		// 1005 only.
		boolean mark = false;
		Vector markers = sheet.getView().getSheets();
		int i = 0;
		for(;i<markers.size();i++){
			SheetModel2 mi = (SheetModel2)markers.get(i);
			if(mi.isEditing()){
				mark = true;
				break;
			}
		}
		SpreadsheetView sheetHost = sheet.getView();
		ActionManager manager = sheetHost.getAppContext().getActionManager();
		if(object instanceof EMenuItem){
			EMenuItem item = (EMenuItem)object;
			if(item.order==1001){ //clear
				sheet.applyStyle(cell,false);
			}else if(item.order==1002){ // keep
				sheet.applyStyle(cell,true);
			}else if(item.order==1003){
				if(mark){
					return;
				}
				// Orders 1003 and 1004 open the same CellRange dialog on this style, in mode 1 and
				// mode 2 respectively.
				new CellRange(sheetHost.getAppContext().getMainFrame(),true,1,sheet,cell);
				manager.setProperty(530,-3, -1, null);
			}else if(item.order==1004){
				new CellRange(sheetHost.getAppContext().getMainFrame(),true,2,sheet,cell);
				manager.setProperty(530,-3, -1, null);
			}else if(item.order==1005){
				// Any answer other than 0 to the confirmation cancels; the editing check comes
				// after the question.
				if(MessageBox.ask("w21917",cell.getName(),"")!=0){
					return;
				}
				if(mark){
					return;
				}
				sheet.removeStyle(cell);
				manager.setProperty(530,-3, -1, null);
				sheet.refreshStyles();
			}else if(item.order==1006){
				sheet.setDefaultStyle(cell);
			}
		}
		
	}
	
	public PivotTableStyle getCell(){
		return cell;
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// getModifiers() equal to 1 means Shift alone, so Shift+F10 opens the same popup, anchored
		// at the item's lower left corner.
		if(e.getKeyCode()==KeyEvent.VK_F10&&e.getModifiers()==1){
			EButtonMenu menu = new EButtonMenu();
			menu.exFlag = 2;
			EMenuItem item1 = EMenuItem.create("应用并清除格式(C)",'C',1001,this);
			EMenuItem item2 = EMenuItem.create("应用并保留格式(M)",'M',1002,this);
			EMenuItem item3 = EMenuItem.create("修改(Y)...",'Y',1003,this);
			EMenuItem item4 = EMenuItem.create("复制(P)...",'P',1004,this);
			EMenuItem item5 = EMenuItem.create("删除(L)",'L',1005,this);
			EMenuItem item = EMenuItem.create("设为默认值(D)",'D',1006,this);
			menu.add(item1);
			menu.add(item2);
			menu.addSeparator();
			menu.add(item3);
			menu.add(item4);
			menu.add(item5);
			menu.addSeparator();
			menu.add(item);
			if(sheet.isNoneStyle(cell)){
				item1.setEnabled(false);
				item4.setEnabled(false);
			}
			if(!inSelection){
				item3.setEnabled(false);
				item5.setEnabled(false);
			}
			menu.show(this, 0, this.getHeight());
		}
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
	}

}
