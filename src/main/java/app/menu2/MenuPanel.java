/*
 * Shows one menu as a horizontal strip of entries. showMenu builds a MenuEntryPanel for each item,
 * plus filtered extra items for ids of 4096 and above, inside an inner holder panel. doLayout
 * measures the entries, shrinks them to fit the width and lets the scroller handle any overflow.
 * paintLast performs an opening request that was deferred until after a paint. addImpl with a null
 * component is a callback path that can close the host menu or repaint the active entry.
 */
package app.menu2;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.EShortcut;
import emo.ebeans.PaintGraphics;
import emo.ebeans.data.MenuData;
import emo.system.AppContext2;
import emo.system.MenuResource;
import emo.system.ToolBarManager;

import app.constants.DialogConfig;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Timer;

public class MenuPanel extends EPanel implements ActionListener {
	private MenuData menuData;
	private int itemCount;
	private MenuEntryPanel[] items;
	private MenuScroller scrollBar;
	private PopupMenuPanel host;
	private MenuEntryPanel activeItem;
	private ButtonMenuPanel listener;
	private EPanel itemHolder;
	private Object pendingOpen;
	private Timer hoverTimer;
	private AppContext2 environment;

	MenuPanel(AppContext2 environment, PopupMenuPanel host, ButtonMenuPanel listener) {
		super(1024);
		this.environment = environment;
		this.host = host;
		this.listener = listener;
		// mouse and mouse motion events
		this.enableEvents(16L | 32L);
		this.itemHolder = new EPanel();
		this.add(this.itemHolder);
		this.scrollBar = new MenuScroller(this, DialogConfig.scrollerStyle, false);
		// Registration under 0 is undone by clearReference with -1, so the two calls belong
		// together.
		EShortcut.registerEvent(0, this);
	}

	protected void setItemsHighlighted(boolean highlighted) {
		// items stays null until showMenu has built entries, so this method relies on showMenu
		// having run first.
		MenuEntryPanel[] entries = this.items;
		int count = entries.length;

		for (int i = 0; i < count; ++i) {
			MenuEntryPanel entry = entries[i];
			entry.clearCache(highlighted);
		}

	}

	public void showMenu(MenuData menu, Object openRequest) {
		// The entries are rebuilt only for a different menu or a null one; showing the same menu
		// again just clears the entry caches.
		if (menu == null || menu != this.menuData) {
			MenuResource resource = this.environment.menuResource;
			ToolBarManager toolBarManager = this.environment.toolBars;
			ArrayList<MenuData> extraItems = null;
			if (menu != null) {
				short id = (short) menu.id;
				this.host.activeMenu.resolve(id << 16 | 4163, null);
				if (id >= 4096) {
					Object extraMenu = this.host.menuHandler.getMenuObject(-1, id << 16 | 4);
					extraItems = this.host.menuHandler.getMenuItems(-1, extraMenu);
				}
			}

			this.activeItem = null;
			// The scroll position is reset so that a newly built menu starts at its left end.
			this.scrollBar.scrollPos = 0;
			this.menuData = menu;
			EBeanUtilities.clearComponent(this.itemHolder);
			ArrayList<MenuData> entries = this.host.menuHandler.getMenuItems(-1, this.menuData);
			int extraCount = extraItems != null ? extraItems.size() : 0;

			for (int j = 0; j < extraCount; ++j) {
				MenuData data = (MenuData) extraItems.get(j);
				// Extra items with a non-negative id are always kept. A negative id is kept only
				// when its low 12 bits give a toolbar flag of 0 under mask 3584.
				if (data.id >= 0 || toolBarManager.getExFlag(data.id & 4095, 3584) == 0) {
					entries.add(data);
				}
			}

			// itemCount and items are replaced together, because doLayout loops over itemCount and
			// indexes items with it.
			this.itemCount = entries.size();
			this.items = new MenuEntryPanel[this.itemCount];

			for (int i = 0; i < this.itemCount; ++i) {
				MenuEntryPanel entry = new MenuEntryPanel(this.host, resource, (MenuData) entries.get(i), this.host.toolbar == null);
				this.items[i] = entry;
				this.itemHolder.add(entry);
			}
		} else {
			this.setItemsHighlighted(false);
		}

		// The request is kept until paintLast, so the host opens the menu only after the new
		// entries have been painted once.
		this.pendingOpen = openRequest;
		this.revalidate();
		this.repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		int width = this.getWidth();
		int height = this.getHeight();
		Rectangle clip = g.getClipBounds();
		g.setColor(Color.white);
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
		// The bottom border line is redrawn only when the clip reaches or passes an edge; a
		// repaint strictly inside skips it.
		if (clip.x <= 0 || clip.y <= 0 || clip.x + clip.width >= width || clip.y + clip.height >= height) {
			g.setColor(PaintGraphics.tabLineColor);
			g.drawLine(0, height - 1, width - 1, height - 1);
		}

	}

	@Override
	protected void paintLast(Graphics g) {
		this.scrollBar.paintArrows(g, 0, this.getHeight());
		if (this.pendingOpen != null) {
			this.pendingOpen = null;
			this.host.openMenu(this);
		}

	}

	@Override
	protected void processMouseEvent(MouseEvent event) {
		super.processMouseMotionEvent(event);
		if (event.getID() == MouseEvent.MOUSE_EXITED) {
			this.scrollBar.handleMouse((MouseEvent) null, 1);
		}

	}

	@Override
	protected void processMouseMotionEvent(MouseEvent event) {
		super.processMouseMotionEvent(event);
		if (event.getID() == MouseEvent.MOUSE_MOVED) {
			this.scrollBar.handleMouse(event, 1);
			// A null component sends the event into addImpl's callback branches and adds no child.
			this.add((Component) null, event);
		}
	}

	/**
	 * First every entry reports its natural width. Then up to 10 passes go from the last entry
	 * backwards, asking each one to give up the remaining overflow (total - available). A negative
	 * result is ignored. A result of 0 keeps the recorded width but still counts as a change if
	 * that width was non-zero. A pass with no change ends the loop.
	 */
	@Override
	public void doLayout() {
		int count = this.itemCount;
		int[] widths = new int[count];
		int total = 0;
		int available = this.getWidth();

		try {
			for (int i = 0; i < count; ++i) {
				MenuEntryPanel item = this.items[i];
				if (item != null) {
					int width = item.measure(-1, 0, i);
					total += width;
					widths[i] = width;
				}
			}

			// shrink items from the end until they fit, at most 10 passes
			for (int pass = 0; total > available && pass < 10; ++pass) {
				boolean changed = false;

				for (int index = count; index-- > 0 && total > available;) {
					MenuEntryPanel item = this.items[index];
					if (item != null) {
						int width = item.measure(pass, total - available, index);
						if (width >= 0) {
							int previous = widths[index];
							if (width == 0) {
								if (previous != 0) {
									changed = true;
								}
							} else {
								changed = true;
								total += width - previous;
								widths[index] = width;
							}
						}
					}
				}

				if (!changed) {
					break;
				}
			}
		} catch (Throwable ignored) {
			;
		}

		int fullWidth = 0;

		MenuEntryPanel item;
		for (int i = 0; i < count; ++i) {
			item = this.items[i];
			if (item != null) {
				// The widths used for placement come from this call with Integer.MAX_VALUE and
				// replace the ones found in the shrink passes.
				int width = item.measure(Integer.MAX_VALUE, 0, i);
				fullWidth += width;
				widths[i] = width;
			}
		}

		// The scroller packs the holder's x into the low 16 bits, read as a signed short, and its
		// width into the high bits; e.g. 0x00C80010 gives x 16 and width 200.
		int bounds = this.scrollBar.scroll(this.getWidth(), fullWidth, 0);
		this.itemHolder.setBounds((short) bounds, 0, bounds >> 16, this.getHeight());
		// Entries are placed left to right from minus the scroll position, with a 1-pixel top
		// inset and a height 2 pixels smaller than the panel.
		int x = -this.scrollBar.scrollPos;
		int itemHeight = this.getHeight() - 2;

		for (int i = 0; i < count; ++i) {
			item = this.items[i];
			if (item != null) {
				item.setBounds(x, 1, widths[i], itemHeight);
				x += widths[i];
			}
		}

	}

	@Override
	public void clearReference() {
		EShortcut.registerEvent(-1, this);
	}

	@Override
	protected void addImpl(Component component, Object constraints, int index) {
		// A real component is added as usual. A null component with the scroller as constraint
		// closes the host menu and lays the panel out again. Any other null call repaints the
		// active entry only when index is 1.
		if (component != null) {
			super.addImpl(component, constraints, index);
		} else if (constraints == this.scrollBar) {
			this.host.closeMenu();
			this.revalidate();
		} else {
			MenuEntryPanel active = this.activeItem;
			if (active != null && index == 1) {
				active.repaint();
			}
		}

	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The active entry is cleared, its extraSpace is set to 0, and it is repainted in its
		// plain state.
		MenuEntryPanel active = this.activeItem;
		if (active != null) {
			this.activeItem = null;
			active.extraSpace = 0;
			active.repaint();
		}

	}
}
