/*
 * A horizontal strip of menu components that shows as many items as fit and then an overflow
 * arrow. rebuildItems loads items from the host's provider and clears cached widths. layoutItems
 * measures the items, decides how many are visible and places the arrow. doLayout positions the
 * visible items, so it depends on layoutItems having run first. The arrow then either opens a
 * submenu with the hidden items or, when everything fits, a customisation menu whose choices
 * rewrite the stored item list.
 */
package app.menu2;

import app.codes.LayoutSizes;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.EShortcut;
import emo.ebeans.data.AbstractBarManager;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuItemData;
import emo.system.AppContext2;
import emo.system.MenuResource;
import emo.system.TabStrip;
import emo.system.TaskPaneBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

@SuppressWarnings({"unchecked", "rawtypes", "deprecation"})
public class OverflowMenuPanel extends EPanel implements ActionListener {
	private AppContext2 app;
    private PopupMenuPanel host;
	private Object[] menuItems;
    private int visibleCount;
    private int[] itemWidths;
    private int overflowWidth;
	private int alignRight;
	private OverflowArrowButton overflowButton;
    private Object[] sourceItems;
    private OverflowMenuPanel parentPanel;

    /**
	 * @param app 应用程序上下文
	 * @param host 平面菜单面板
	 */
	public OverflowMenuPanel(AppContext2 app, PopupMenuPanel host, int alignRight) {
		this.app = app;
		this.host = host;
		this.alignRight = alignRight;
		// Event mask 16 enables mouse events on this panel.
		enableEvents(16L);
	}

	// Recycles the previous items, then merges the list's normal items with its custom items when
	// those exist. Clearing itemWidths forces the next layoutItems to measure again.
	public void rebuildItems(int pi_listId) {
		if(menuItems != null) {
			EMenu.checkRecycle(menuItems);
		}

		MenuProvider mhandler = host.menuHandler;
		int flags = host.styleFlags;
		Object menuObj = mhandler.getMenuObject(pi_listId, 1);
		Object[] normalItems = mhandler.getComponents(flags, menuObj, 256);
		Object[] customItems = mhandler.getComponents(flags, mhandler.getMenuObject(pi_listId, 5), 256);
		Object[] res = customItems != null ? new Object[] {normalItems, customItems} : normalItems;
		menuItems = MenuItemData.getComponents(res, app.menuResource, flags, 0x4201);
		itemWidths = null;
		if(overflowButton != null) {
			// Drops the old item components but keeps the arrow as the only child.
			removeAll();
			add(overflowButton);
		}
	}

	public int layoutItems(int avW) {
		int size = menuItems != null ? menuItems.length : 0;
		// Each width entry is packed: the low 16 bits hold the width, and for plain components the
		// high 16 bits hold the height.
		if(itemWidths == null) {
			itemWidths = new int[size];
			for(int i = 0; i < size; i++) {
				Object item = menuItems[i];
				if(item instanceof EMenuItem) {
					EMenuItem menu = (EMenuItem)item;
					menu.flag |= 0x2000000;
					itemWidths[i] = menu.getPreferredInfo();
				} else if(item instanceof Component) {
					Dimension prefSize = ((Component)item).getPreferredSize();
					itemWidths[i] = prefSize.width | (prefSize.height << 16);
				}
			}
		}

		// The start leaves room for the arrow plus a margin of 4 or 8.
		int x = alignRight != 0 ? LayoutSizes.buttonWidth + 4 : LayoutSizes.buttonWidth + 8;
		int lastVisible = size;
		// Packing stops at the first component that would pass avW. Example: start S, widths 30
		// and 40, avW = S+60. The first gives S+30 and fits; the second gives S+70, which is too
		// wide, so visibleCount = 1 and x = S+30.
		for(int i = 0; i < size; i++) {
			Object item = menuItems[i];
			if(item instanceof Component) {
				Component comp = (Component)item;
				if(comp.getParent() != this) {
					add(comp);
				}
				// 低16位为宽度
				int newX = x + (char) itemWidths[i];
				if(newX > avW) {
					lastVisible = i;
					break;
				}
				x = newX;
			}
		}

		visibleCount = lastVisible;
		// The packed width is measured from the arrow's reserved start. paintComponent uses it to
		// place the second separator.
		overflowWidth = x - (LayoutSizes.buttonWidth + 4);
		OverflowArrowButton arrow = overflowButton;
		boolean expanded = visibleCount == size;
		// The arrow's label and glyph depend on the expanded state, so a stale arrow is removed
		// and rebuilt.
		if(arrow != null && arrow.expanded != expanded) {
			remove(arrow);
			arrow = null;
		}
		if(arrow == null) {
			overflowButton = arrow = new OverflowArrowButton(expanded ? "\u81ea\u5b9a\u4e49" : "\u5176\u4ed6\u63a7\u4ef6", expanded);
			arrow.setActionListener(this);
			add(arrow);
		}
		// The arrow sits at the end of the packed items, inside the slack reserved at the start.
		arrow.setBounds(x - (alignRight != 0 ? LayoutSizes.buttonWidth + 2 : LayoutSizes.buttonWidth), 1, LayoutSizes.buttonWidth, LayoutSizes.buttonHeight);
		if(expanded) {
			arrow.setEnabled((app.statusFlags & 8) == 0);
		}
		// Clamped, so callers never get more than the width they offered.
		return x > avW ? avW : x;
	}

	// Does nothing when the parent tab strip reports a negative style. Otherwise it hands this
	// panel's items to the host at a position below the host's height.
	protected void showPopup() {
		if(getParent() instanceof TabStrip) {
			int barStyle = ((TabStrip)getParent()).getStyle();
			if(barStyle < 0) {
				return;
			}
		}
		int gap = LayoutSizes.buttonHeight - LayoutSizes.buttonInset + host.getHeight();
		if(alignRight != 0) {
			host.collectItems(this, 0, 0 + gap, -1);
		} else {
			int popupX = getX();
			int popupY = gap + getY();
			// With the low layout bits clear and a task pane sidebar present, the popup starts at
			// the sidebar's right edge.
			if((app.mainView.layoutFlags & 3) == 0 && app.mainView.sideBar != null && app.mainView.sideBar instanceof TaskPaneBar) {
				popupX = ((TaskPaneBar)app.mainView.sideBar).getWidth();
			}
			if((getParent() instanceof TabStrip && (((TabStrip)getParent()).getStyle() & 3) == 2)) {
				popupY = app.mainView.getHeight() + host.getHeight() - (LayoutSizes.buttonHeight * 3);
			}
			host.collectItems(this, popupX, popupY, -1);
			// A collapsed arrow is registered separately so it stays reachable from the host.
			if (!overflowButton.expanded){
				host.addItem(getX() + overflowButton.getX(), getY() + overflowButton.getY(), overflowButton.getWidth(), overflowButton.getHeight(), null, null, overflowButton);
			}
		}
	}

	@Override
	public void paintComponent(Graphics g) {
		// In left-aligned mode it draws white separators at the start and after the packed items.
		// A negative alignRight is a one-shot signal: it becomes 1 and the host opens this panel
		// on first paint.
		if(alignRight == 0) {
			g.setColor(Color.white);
			g.drawLine(1, 3, 1, LayoutSizes.buttonHeight - 4);
			g.drawLine(overflowWidth + 1, 3, overflowWidth + 1, LayoutSizes.buttonHeight - 4);
		} else if (alignRight < 0) {
			alignRight = 1;
			host.openMenu(this);
		}
	}

	@Override
	public void doLayout() {
		int size = itemWidths != null ? itemWidths.length : 0;
		// Items start at x 2 or 4. Items past visibleCount are detached so they are not shown.
		int startX = alignRight != 0 ? 2 : 4;
		for(int i = 0; i < size; i++) {
			Object item = menuItems[i];
			if(item instanceof Component) {
				Component comp = (Component)item;
				int tag = (char) itemWidths[i];
				if(i < visibleCount) {
					if(comp.getParent() != this) {
						add(comp);
					}
					comp.setBounds(startX, 1, (char) tag, LayoutSizes.buttonHeight);
					startX += (char) tag;
				} else if(comp.getParent() == this) {
					remove(comp);
				}
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		MenuProvider mhandler = host.menuHandler;
		if(src == overflowButton) {
			// An event with ID 0 from the arrow clears sourceItems, so later item clicks are not
			// treated as customisation choices.
			if(e.getID() == 0) {
				sourceItems = null;
			} else if(overflowButton.expanded) {
				MenuResource res = app.menuResource;
				Object addObj = mhandler.getDataItem(-1, 4189, 0);
				// Candidate items are kept in sourceItems so that a later click can map its order
				// back to an id.
				Object[] addItems = (Object[])(sourceItems = mhandler.getComponents(host.styleFlags, addObj, 0x4100));
				Object[] myItems = mhandler.getComponents(host.styleFlags, mhandler.getMenuObject(-1, 1), 0x4100);
				int count = addItems != null ? addItems.length : 0;
				int extra = 0x4100 | (res.getFlag() << 16);
				for(int i = 0; i < count; i++) {
					addItems[i] = MenuItemData.getComponent(addItems[i], res, host.styleFlags, extra, 0);
					if(addItems[i] instanceof MenuItemData) {
						boolean inList = false;
						short id = ((MenuItemData)addItems[i]).id;
						int j = myItems != null ? myItems.length : 0;
						while(j-- > 0) {
							if(myItems[j] instanceof MenuItemData) {
								if(id == ((MenuItemData)myItems[j]).id) {
									// A matched entry is nulled, so each current entry marks at
									// most one candidate as already in the list.
									myItems[j] = null;
									inList = true;
									break;
								}
							}
						}
						EMenuItem mi = ((MenuItemData)addItems[i]).getAddOrRemoveMenuItem(res, inList);
						mi.setEnabled(true);
						mi.flag |= 0x40000000;
						mi.setMasks(-16385);
						mi.addActionListener(this);
						// order records the candidate's index in sourceItems.
						mi.order = i;
						overflowButton.add(mi);
					}
				}
			} else {
				// The overflow submenu gets alignRight 1, or -1 when dialog state bit 0x10000 is
				// set, so that it opens itself on first paint.
				OverflowMenuPanel submenu = new OverflowMenuPanel(app, host, ((EShortcut.dialogState & 0x10000) == 0) ? 1 : -1);
				submenu.parentPanel = this;
				int param = menuItems.length - visibleCount;
				submenu.menuItems = new Object[param];
				System.arraycopy(menuItems, visibleCount, submenu.menuItems, 0, param);
				// Width 32767 lets every hidden item fit on one row. The returned width becomes
				// the submenu's preferred width.
				submenu.setPreferredSize(new Dimension(submenu.layoutItems(32767), LayoutSizes.buttonHeight + 2));
				overflowButton.add(submenu);
			}
		} else if(sourceItems != null) {
			int hit = ((EMenuItem)src).order;
			short id = ((MenuItemData)sourceItems[hit]).id;
			Object listObj = mhandler.getMenuObject(-1, 1);
			MenuData listData = listObj instanceof MenuData ? (MenuData)listObj : null;
			Object listRes = listData != null ? listData.getElements() : listObj;
			Object[] myItems = mhandler.getComponents(host.styleFlags, listObj, 0x4100);
			int count = myItems != null ? myItems.length : 0;
			int j = count;
			// This toggles the clicked id: an id already in the list is removed at its index, and
			// an absent id is appended.
			while(j-- > 0) {
				if(myItems[j] instanceof MenuItemData && id == ((MenuItemData)myItems[j]).id) {
					listRes = AbstractBarManager.expandArray(listRes, j, -1);
					id = -1;
					break;
				}
			}
			if(id != -1) {
				listRes = AbstractBarManager.processData(listRes, count, 1, id, null);
			}
			if(listRes != null) {
				Object default_list = mhandler.getMenuObject(-1, 257);
				Object ori = default_list instanceof MenuData ? ((MenuData)default_list).getElements() : default_list;
				// A list equal to the default list (menu object 257) is stored as null.
				listRes = MenuData.equals(listRes, ori) ? null : listRes;
			}
			mhandler.setValue(-1, 1, listRes);
		}
	}
}
