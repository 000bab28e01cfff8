/*
 * Represents one style entry (an ObjectAttribute) as a menu item that works with a StyleManager.
 * Releasing the right mouse button over it opens a popup with apply, modify, copy and delete
 * commands, numbered 1001 to 1004. actionPerformed dispatches on the source item's order value.
 * Apply goes to the controller, modify and copy open StyleDialog, and delete removes the style
 * through the controller. Copy and delete are refused with a message while the sheet is protected.
 */
package emo.ss.dialog.format;

import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;
import emo.system.ActionManager;

import app.tablestyle.ObjectAttribute;
import app.tablestyle.StyleManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class FormatMenuItem extends EMenuItem implements MouseListener, ActionListener {
	private StyleManager controller;
	private ObjectAttribute item;
	public FormatMenuItem(StyleManager controller, ObjectAttribute item, String name, Object owner, int type, int id) {
		super(name, owner, type | 0x8000, id);
		this.controller = controller;
		this.item = item;
		this.exFlag |= 0x200000;

		// The item listens to its own mouse and action events, so no outside wiring is needed.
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

	/**
	 * 右键释放后显示菜单。
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3 && this.isEnabled()) {
			
			Object component = e.getSource();// 得到鼠标所在控件
			int order = 0;
			// The order is read from the event source, and only when that source is an EMenuItem;
			// any other source leaves order at 0, so delete stays enabled.
			if (component instanceof EMenuItem) {
				EMenuItem menu = (EMenuItem)component;
				order = menu.order;
			}
			
			EButtonMenu menu = new EButtonMenu();
			menu.exFlag = 10;
			
			// These numbers are the values actionPerformed tests against menu.order to pick a
			// command.
			EMenuItem apply = EMenuItem.create("应用(P)", 'P', 1001, this);
			EMenuItem modify = EMenuItem.create("修改(M)...", 'M', 1002, this);
			EMenuItem copy = EMenuItem.create("复制(D)...", 'D', 1003, this);
			EMenuItem delete = EMenuItem.create("删除(L)", 'L', 1004, this);

			menu.add(apply);
			menu.addSeparator();
			
			menu.add(modify);
			menu.add(copy);
			menu.add(delete);
			
			// An order of 100 disables delete, and every other order enables it.
			if(order == 100){
				delete.setEnabled(false);
			}else{
				delete.setEnabled(true);
			}

			// The popup opens at the click position, relative to this item.
			menu.show(this, e.getX(), e.getY());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o instanceof EMenuItem) {
			EMenuItem menu = (EMenuItem)o;

			SpreadsheetView sheet = controller.getWorkbook();

			// 选中图层对象时不响应菜单命令
			if (sheet != null
					&& (menu.order == 1001 || menu.order == 1002 || menu.order == 1003 || menu.order == 1004)
					&& sheet.getCellValues(sheet.getSelectedCells(), sheet.getSelectedRanges(), 24) != null) {
				
				return;
			}
			// 应用
			if (menu.order == 1001) {
				controller.applyStyleToSelection(item);
			}
			// 修改
			else if (menu.order == 1002) {
				// Modify and copy both open StyleDialog. The last argument tells whether the item is
				// copied (true) or edited in place (false).
				new StyleDialog(sheet.getAppContext().getFrame(),
						sheet, item, false);
			}
			// 复制
			else if (menu.order == 1003) {
				// 状态不允许时给出提示
				if (sheet.isProtected()) {
					MessageBox.showMessage(sheet.getAppContext().getFrame(), "w13009");
					return;
				}

				new StyleDialog(sheet.getAppContext().getFrame(), sheet,
						item, true);
			}
			// 删除
			else if (menu.order == 1004) {
				// 状态不允许时给出提示
				if (sheet.isProtected()) {
					MessageBox.showMessage(sheet.getAppContext().getFrame(), "w13009");
					return;
				}

				// The editing state, the action-manager property and the style UI are updated only
				// when tryRemoveStyle reports success.
				if (controller.tryRemoveStyle(item)) {
					ActionManager manager = sheet.getAppContext().getActionManager();
					sheet.setEditing(false);
					manager.setProperty(149, -3, -1, null);
					controller.refreshStyleUi();
				}

			}
		}
	}

	public ObjectAttribute getItem() {
		return item;
	}
}
