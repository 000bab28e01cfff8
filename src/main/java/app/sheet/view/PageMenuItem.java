/*
 * Wraps a menu item for ChartTypeMenu. The constructor copies text, icon, masks, flag, exFlag,
 * action, order and menuData from the source item. processEvent handles mouse events itself,
 * sharing mouseState, pressedItem and selectedItem with the owning menu. Mouse events never reach
 * super.processEvent, while other events do.
 */
package app.sheet.view;

import emo.ebeans.EMenuItem;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;

public class PageMenuItem extends EMenuItem {

	ChartTypeMenu menu;
	public byte theme;
	final QuickAnalysisBar owner;	

	public PageMenuItem(QuickAnalysisBar owner, EMenuItem item, ChartTypeMenu menu, boolean flag) {
		super(item.getText(), item.getIcon(), item.masks, item.flag);
		this.owner = owner;
		this.exFlag = item.exFlag;
		if(flag)
			this.exFlag |= 0x200000;
		setAction(item.getAction());
		this.order = item.order;
		this.menuData = item.menuData;
		this.menu = menu;
		this.theme = owner.self.layoutFlags;
	}

	protected void processEvent(AWTEvent e) {
		if (e instanceof MouseEvent) {
			int id = e.getID();
			EMenuItem item = (EMenuItem) e.getSource();

			// After a keyboard relayout (mouseState 1), this swallows in order an exit from
			// pressedItem, the next enter and the next move. Any other event resets mouseState to
			// 0 and is handled normally.
			if (menu.mouseState > 0) {
				// 重新布局后吸收随之产生的退出、进入、移动事件
				if (menu.mouseState == 1) {
					if (id == MouseEvent.MOUSE_EXITED && menu.pressedItem == item) {
						menu.mouseState = MouseEvent.MOUSE_EXITED;
						return;
					}
					menu.mouseState = 0;
				}
				if (menu.mouseState == MouseEvent.MOUSE_EXITED) {
					if (id == MouseEvent.MOUSE_ENTERED) {
						menu.mouseState = MouseEvent.MOUSE_ENTERED;
						menu.pressedItem = item;
						return;
					}
					menu.mouseState = 0;
				}
				if (menu.mouseState == MouseEvent.MOUSE_ENTERED) {
					if (id == MouseEvent.MOUSE_MOVED) {
						menu.mouseState = 0;
						return;
					}
					menu.mouseState = 0;
				}
			}

			if (!item.isEnabled())
				return;

			switch (id) {
			case MouseEvent.MOUSE_MOVED:
				if (!item.isFocusable())
					item.setPath(0);
				break;
			case MouseEvent.MOUSE_ENTERED:
				// Entering an item drops the keyboard selection made by ChartTypeMenu.
				if(menu.selectedItem != null){
					menu.selectedItem.setSelected(false);
					menu.selectedItem = null;
				}
				
				menu.pressedItem = item;
				item.setPath(0);
				item.setPath(-2);
				item.setMasks(-65);
				break;
			case MouseEvent.MOUSE_EXITED:
				item.setPath(-2);
				break;
			default:
				break;
			}
		} else {
			super.processEvent(e);
		}
	}

}
