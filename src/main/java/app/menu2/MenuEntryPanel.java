/*
 * Lays out one group of menu entries as a panel and shrinks it when space runs short. The
 * constructor turns each entry's MenuData into per-slot arrays: forms, modes and kinds. measure()
 * is driven by its caller with coded widths. A negative width computes the desired layout,
 * Integer.MAX_VALUE commits it, and any other width steps entries down to smaller kinds until
 * enough width is saved. If nothing can shrink, the group collapses to a fixed icon-and-title
 * size, and a left press then pops up a copy panel holding the real components. Sizes travel as
 * packed ints (width in the low 16 bits, height above), and positions as four ints per entry in
 * rowBounds.
 */
package app.menu2;

import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuItemData;
import emo.ebeans.data.PluginUtility;
import emo.system.MenuResource;

import app.codes.LayoutSizes;

import app.constants.IconSpacing;

import ui.LayoutMetrics;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class MenuEntryPanel extends EPanel implements ActionListener {

	public MenuData menuData;
	private EAction action;
	protected EMenuItem actionItem;
	/**
	 * Copy of the MenuData flag bits; bits 0x800, 0x1000, 0x2000 and 0x2000000 each select
	 * behaviour below.
	 */
	private int flags;

	private MenuResource context;

	/**
	 * Same array the constructor resolved in place: MenuItemData, Component, Integer markers or
	 * sizes, null for a separator, or "" for a slot to skip.
	 */
	private Object[] components;
	/**
	 * All parallel to components. sizeCache has four slots per entry, one per kind 0..3; types
	 * holds the kind each entry was last measured at, plus 0x100.
	 */
	private int[] forms, types, groups, modes, preferredSizes, kinds, sizeCache;
	/**
	 * Live objects per entry (components, or int[] separator bounds after layout); a private copy
	 * panel shares this very array.
	 */
	private Object[] items;
	/**
	 * Base item per entry from getItem with no icon, kept so kind 0 and the EPanel shrink loop
	 * reuse one object.
	 */
	private Object[] cachedItems;

	private PopupMenuPanel owner;
	private PopupMenuPanel listener;
	/**
	 * Two icon slots per entry: slot i*2 for the normal icon, i*2+1 for the 0x4000 variant used by
	 * mode-1 entries at kind 2 or more.
	 */
	private Object[] iconCache;

	private String text;
	private String title;
	/**
	 * Starts as the title's text width and grows by 20 DPI-adjusted pixels when an action item is
	 * added; layoutItems never returns less than this.
	 */
	private int titleWidth;
	/**
	 * Low byte of levelAndForm; bits 4-7 form the base threshold measure subtracts from
	 * availableWidth.
	 */
	private int level;

	/**
	 * Entries per column (3, or 2 with flag bit 0x2000); measure may raise 2 to 3.
	 */
	private int columns;
	protected int extraSpace;
	
	private boolean compact;
	private boolean pressed;
	public boolean expanded;
	/**
	 * Set when measure collapses the group; the next Integer.MAX_VALUE call turns it into
	 * expanded.
	 */
	private boolean fixedSize;

	/**
	 * Holds the last value layoutItems returned (a width), or the collapsed minimum once fixedSize
	 * is set.
	 */
	private int contentHeight;
	private int cachedMinSize;

	/**
	 * Four ints per entry: x, y, width, height, relative to the margins.
	 */
	private int[] rowBounds;
	private int layoutMode;
	private boolean zeroSize;
	/**
	 * kind|0x100 of the item resolveItem last built per entry; lower values force a rebuild.
	 */
	private int[] states;

	public MenuEntryPanel(PopupMenuPanel owner, MenuResource context, MenuData item, boolean compact) {
		this.owner = owner;
		this.context = context;
		this.compact = compact;
		this.menuData = item;
		this.flags = item.flag;
		// The unprocessed text is kept for the collapsed view; only the title is passed through
		// processText with mode 15.
		title = text = item.getText(2);
		title = EBeanUtilities.processText(title, 15);
		if (title != null)
			titleWidth = EBeanUtilities.getTextWidth(title, UIConstants.TITLE_FONT, 0, 0);
		int info = item.levelAndForm;
		// A zero low byte means no level/form stored inline, so value 022 of the item is used
		// instead.
		if ((byte) info == 0)
			info = item.getValue('\22');
		level = (byte) info;
		Action act = item.getAction();
		// Only an EAction on an entry with flag bit 0x800 is tracked. Its listener callback
		// reaches actionPerformed, and its zero-size state can hide the whole panel.
		if (act instanceof EAction && (flags & 0x800) != 0) {
			action = (EAction) act;
			action.addListener(this);
			zeroSize = item.isZeroSize(context, null);
			// Orders of 0x7ff0 and up keep the listener but get no corner action button.
			if (item.menuOrder >= 0x7ff0)
				act = null;
		}
		// The corner button is sized and placed by layoutItems at the bottom right; titleWidth
		// grows so the title never runs under it.
		if (act != null) {
			Icon icon = context.getIcon(0x14BC);
			EMenuItem b = new EMenuItem(null, icon, 0x8000, 0x44000088);
			b.exFlag |= compact ? 0x2400 : 0x400;
			actionItem = b;
			b.menuData = item;
			b.setAction(act);
			b.order = item.menuOrder;
			add(b);
			titleWidth += UIConstants.DPIAdjust(20);
		}
		int pluginID = item.getPluginIndex();
		Object compRef = item.getCompElements(0);
		Object[] items = MenuItemData.getComponents(compRef, context, -1, 256);
		int count = items != null ? items.length : 0;
		components = items != null ? items : new Object[0];
		forms = new int[count];
		modes = new int[count];
		kinds = new int[count];
		// Two icon slots per entry, see iconCache.
		iconCache = new Object[count*2];
		// Context flags go in the upper half so the lower bits stay free for the 0x4100 request
		// flags.
		int baseFlags = context.getFlag() << 16;
		for (int i = 0; i < count; i++) {
			Object e = items[i];
			// Identity comparison: a "" slot keeps kinds, forms and modes at 0, and computeLayout
			// later gives it size -1.
			if (e == "") continue;
			if (e instanceof Integer) {
				int key = (Integer) e;
				// group start / group end markers
				if (key == 0x0EFFFFFF || key == 0x1EFFFFFF)
					continue;
			}
			// Markers skip this call and stay as Integer objects; computeLayout copies them into
			// preferredSizes, where layoutRows, layoutRange and computeWidth recognise them.
			Object comp = MenuItemData.getComponent(e, context, pluginID, baseFlags | 0x4100, 0);
			if (comp instanceof MenuItemData) {
				MenuItemData itemData = (MenuItemData) comp;
				info = itemData.levelAndForm & 0xff;
				if (info == 0)
					info = (byte) itemData.getValue('\22');
				// Derives the starting kind: 0 full component, 1 large, 2 medium, 3 icon only. Bit
				// 0x200 (514, 515) marks entries whose icon is never looked up.
				int type = -1;
				int uiStyle = itemData.flag;
				int menuStatus = uiStyle & 0xf;
				int mode = (uiStyle & 16) == 0 ? 0 : itemData.getValue('\4');
				if (mode == 1)
					type = 1;
				else if ((menuStatus & 8) == 0) {
					if (mode == 2)
						type = 514;
				} else if (menuStatus == 12) {
					// Status 12 points at other menu data. If that cannot be found, the type is
					// 515: kind 3 with bit 0x200 set.
					MenuItemData subItem = getReferencedData(itemData);
					if (subItem == null)
						type = 515;
					else {
						itemData = subItem;
						type = 2;
					}
				} else if (mode == 5)
					type = 0;
				// No explicit mode matched, so hiddenStyle decides. Both 0x3000 bits give kind 2;
				// an icon with a style other than 0x1000 gives kind 3; anything else gives 514.
				if (type < 0) {
					int style2 = itemData.hiddenStyle & 0x3000;
					type = style2 == 0x3000 ? 2 : style2 != 0x1000 && itemData.iconID >= 0 ? 3 : 514;
				}
				kinds[i] = type | 0x100;
				// Low nibble of forms says which smaller kinds are allowed: 4 allows kind 1, 2
				// allows kind 2, 1 allows kind 3. Defaults apply only when none are stored. For
				// example, type 1 gets 3, so it may drop to kind 2 and then kind 3.
				if ((info & 0xf) == 0 && type < 3) {
					if (type == 0) {
						if (itemData.iconID >= 0) {
							// A kind-0 entry with an icon may shrink to every kind; mode 1 then
							// selects the alternate icon slot for kinds 2 and 3.
							info |= 7;
							mode = 1;
						}
					} else if (type == 1)
						info |= 3;
					else {
						if (itemData.iconID >= 0)
							info |= 1;
					}
				}
				modes[i] = mode;
				forms[i] = info;
				e = comp;
			} else
				e = comp == null && e instanceof Integer && (short) ((Integer) e).intValue() == -1 ? null
						: comp instanceof Component ? comp : "";
			// Written back into the array also held by components, so later passes see resolved
			// values.
			items[i] = e;
		}
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	/**
	 * Builds the popup copy. It shares the items array and calls attachItems on the original,
	 * which reparents the original's components into this panel and returns its width.
	 */
	private MenuEntryPanel(MenuEntryPanel owner, PopupMenuPanel listener) {
		this.owner = owner.owner;
		title = owner.title;
		titleWidth = owner.titleWidth;
		items = owner.items;
		// Rebuilds preferredSizes at the initial kinds so the popup shows the full, unshrunk
		// group.
		owner.computeLayout();
		setPreferredSize(new Dimension(owner.attachItems(this), this.owner.extended ? LayoutSizes.extendedPanelHeight : LayoutSizes.panelHeight));
		this.listener = listener;
	}

	/**
	 * With all set, every size slot is marked -1. Otherwise only entries with a cached base item
	 * are released, and just their kind-0 slot is reset.
	 */
	protected void clearCache(boolean all) {
		int[] cache = sizeCache;
		Object[] cached = cachedItems;
		int count = cache != null && cached != null ? cached.length : 0;
		if (all) {
			for (int i = count*4; i-- > 0;)
				cache[i] = -1;
			return;
		}
		for (int i = 0; i < count; i++) {
			if (cached[i] == null) continue;
			releaseItems(i);
			cached[i] = null;
			items[i] = null;
			cache[i*4] = -1;
		}
	}

	public void clearReference() {
		if (menuData != null) {
			if (action != null)
				action.removeListener(this);
			iconCache = null;
			releaseItems(-1);
		}
	}

	/**
	 * A negative index releases every entry; otherwise only that one. Each component is removed
	 * from its parent, and an EMenuItem is recycled unless its exFlag is -1.
	 */
	private void releaseItems(int idx) {
		int count = items != null ? items.length : 0;
		int start = idx < 0 ? 0 : idx;
		int end = idx < 0 ? count : idx;
		while (start < count && start <= end) {
			Object comp = items[start++];
			if (comp instanceof Component) {
				Container container = ((Component) comp).getParent();
				if (container != null)
					container.remove((Component) comp);
				if (comp instanceof EMenuItem) {
					EMenuItem b = (EMenuItem) comp;
					if (b.exFlag != -1)
						b.recycle();
				}
			}
		}
	}

	/**
	 * Adding the panel to itself is used as a command channel: the index selects the command and
	 * constraints carries its argument. Every other add behaves normally.
	 */
	protected void addImpl(Component comp, Object constraints, int index) {
		if (comp != this) {
			super.addImpl(comp, constraints, index);
			return;
		}
		int type;
		// Command 97 pops up a button menu holding a copy panel. constraints is the PopupMenuPanel
		// that paintLast on the copy opens.
		if (index == 97) {
			int paintFlag = owner.extended ? LayoutSizes.extendedPanelHeight : LayoutSizes.panelHeight;
			// Height and this panel's width are packed into one int, height low and width shifted
			// by 16.
			EButtonMenu button = new EButtonMenu(this, 0, 0, paintFlag|getWidth()<<16, 0x0C0D);
			button.exFlag |= 0x3002;
			button.flag |= 0x40000000;
			button.setActionListener(this);
			button.add(new MenuEntryPanel(this, (PopupMenuPanel) constraints));
			// The copy holds this same items array, so the component entries are cleared for both;
			// resolveItem treats a null entry as needing a new item.
			type = items != null ? items.length : 0;
			while (type-- > 0) {
				if (items[type] instanceof Component)
					items[type] = null;
			}
			button.show(null, 0, 0);
			return;
		}
		// Low byte 10 is a zero-size refresh aimed at a menu order in the upper bits. A negative
		// order matches any entry; for example, index 0x50A targets menuOrder 5.
		int order = index >> 8;
		if ((byte) index == 10 && action != null
				&& (order < 0 || order == menuData.menuOrder)) {
			boolean flag = constraints == null ? false : menuData.isZeroSize(null,
					constraints);
			// Only a real change drops the size cache and revalidates, so repeated notifications
			// cost nothing.
			if (flag != zeroSize) {
				zeroSize = flag;
				sizeCache = null; // force recalculation
				this.revalidate();
			}
		} else if (index == 96 && expanded) {
			((Object[]) constraints)[0] = menuData;
		}
	}

	protected void processMouseEvent(MouseEvent e) {
		if (expanded && e.getID() == MouseEvent.MOUSE_PRESSED) {
			// A press the popup button already reported through actionPerformed sets pressed, so
			// it is consumed instead of opening a second popup; the flag is cleared on every
			// press.
			if (!pressed && EBeanUtilities.isLeftButton(e))
				addImpl(this, null, 97);
			pressed = false;
		}
		super.processMouseEvent(e);
	}

	public void actionPerformed(ActionEvent event) {
		Object src = event != null ? event.getSource() : null;
		// A null event drops the whole size cache; measure then reallocates it and clears dynamic
		// icons.
		if (event == null) {
			sizeCache = null; // force recalculation
			this.revalidate();
		} else if (src instanceof Object[]) {
			Object[] obj = (Object[]) src;
			// Source array layout: element 1 is the MouseEvent and element 2 the target panel.
			if (obj[2] == this && EBeanUtilities.isLeftButton((MouseEvent)obj[1]))
				pressed = true;
		}
	}

	public void paintComponent(Graphics g) {
		Rectangle clip = g.getClipBounds();
		int w = this.getWidth();
		int h = this.getHeight();
		PaintGraphics ep = PaintGraphics.get(w, h);
		// The right-edge divider is drawn only when the clip reaches an edge of the panel.
		if (menuData != null && (clip.x <= 0 || clip.y <= 0 || clip.x + clip.width >= w - 2 || clip.y + clip.height >= h - 2)) {
			ep.color = 0xFFE1E1E1;
			ep.drawLine(w-1, 13, w-1, h-36);
		}
		int adj = UIConstants.DPIAdjust(32);
		ep.color = 0xFFE1E1E1;
		if (expanded) {
			ep.color = 0xFFE1E1E1;
			// Outline of a 32-pixel (DPI-adjusted) box centred horizontally in the top half of a
			// large item.
			ep.drawRect((w-adj)/2,(LayoutSizes.largeItemHeight/2-adj)/2+1,adj-1,adj-1);
		}
		ep.paint(g, 0, 0);
		int ypos = h - UIConstants.DPIAdjust(16);
		if (expanded) {
			Icon i = menuData.getIcon(context, 1, 0, null);
			if (i != null)
				EBeanUtilities.paintIcon(g, i, 0, 0, w, LayoutSizes.largeItemHeight/2);
			int len = EBeanUtilities.checkText(g, UIConstants.TITLE_FONT, text, UIConstants.TITLE_FONT, w, 7);
			g.setColor(UIConstants.C2019_TPLIST_ARROW);
			// The arrow sits below the text line and is centred on the text width when checkText
			// reports one.
			EBeanUtilities.drawArrow(g, LayoutSizes.largeItemHeight/2+LayoutSizes.titleGap+LayoutSizes.titleHeight*3/2-2, (len==0?w:w+len)/2, UIConstants.DPIAdjust(3), 0, UIConstants.C2019_TPLIST_ARROW);
		} else if (title != null) {
			// The title is painted only when the clip overlaps its centred box at the bottom of
			// the panel.
			if (clip.y + clip.height >= ypos && clip.x + clip.width >= (w-titleWidth)/2
					&& clip.x < (w+titleWidth)/2) {
				g.setColor(Color.darkGray);
				EBeanUtilities.paintText(g, title, (w-titleWidth)/2, ypos, UIConstants.TITLE_FONT, 0);
			}
		}
	}

	/**
	 * Opens the popup once, on the copy's first paint, so the panel already has its size and
	 * place.
	 */
	protected void paintLast(Graphics g) {
		PopupMenuPanel q = listener;
		if (q != null) {
			listener = null;
			q.openMenu(this);
		}
	}

	/**
	 * Needs types, preferredSizes and items from an earlier measure. Each entry is resolved at its
	 * current kind and reparented into p. Flag bit 0x2000000 on the action item marks that it
	 * lives in a panel other than this one.
	 */
	private int attachItems(EPanel p) {
		EMenuItem b = actionItem;
		if (b != null && b.getParent() != p) {
			b.flag = p == this ? (b.flag&(~0x2000000))
					: b.flag|0x2000000;
			b.masks = b.masks & (~(3));
			p.add(b);
		}
		Object[] comps = components;
		int count = comps != null ? comps.length : 0;
		for (int i = 0; i < count; i++) {
			Object item = comps[i];
			if (item instanceof MenuItemData)
				item = resolveItem(i, item, (byte) types[i]);
			else
				items[i] = item;
			if (item instanceof Component) {
				if (item instanceof EMenuItem) {
					EMenuItem eb = (EMenuItem) item;
					eb.exFlag = compact ? (eb.exFlag | 0x2000) : (eb.exFlag & (~0x2000));
					eb.exFlag |= 0x400;
					// A button's preferred size may change with the compact bit, so it is read
					// again here.
					preferredSizes[i] = eb.getPreferredInfo();
				}
				Component comp = (Component) item;
				if (comp.getParent() != p)
					p.add(comp);
			}
		}
		// Real layout: bounds are set on the children and the width with margins is returned.
		return layoutItems(true);
	}

	public int measure(int availableWidth, int requestedWidth, int mode) {
		Object[] comps = components;
		// A zero-size panel or one with no entries asks for no space at all.
		if (zeroSize || comps == null)
			return 0;
		layoutMode = mode;
		int count = comps.length;
		// First call, or after a cache reset: every slot is -1, and the arrays are allocated only
		// once.
		if (sizeCache == null) {
			rowBounds = null;
			sizeCache = new int[count*4];
			for (int i = count*4; i-- > 0;)
				sizeCache[i] = -1;
			if (types == null) {
				types = new int[count];
				preferredSizes = new int[count];
				states = new int[count];
				groups = new int[count];
				items = new Object[count];
				cachedItems = new Object[count];
			} else {
				// drop cached icons of dynamic items
				for (int i = 0; i < count; i++) {
					// Entries with flag bit 0x40000 lose their cached icons, so the next measure
					// fetches fresh ones.
					if (comps[i] instanceof MenuItemData
							&& (((MenuItemData) comps[i]).flag & 0x40000) != 0)
						iconCache[i*2+1] = iconCache[i*2] = null;
				}
			}
		}
		if (availableWidth == Integer.MAX_VALUE) {
			boolean state = fixedSize;
			// Entering the collapsed state removes the children; the popup copy adds them again
			// when it is built.
			if (state != expanded) {
				if (state)
					this.removeAll();
				expanded = state;
			}
			if (state)
				return contentHeight;
			return attachItems(this);
		}
		if (availableWidth < 0) { // for calculating desired layout
			fixedSize = false;
			int r = contentHeight = computeLayout();
			return r;
		}
		// A collapsed group has nothing left to give.
		if (fixedSize)
			return 0;
		int base = (level >> 4)&0x0f;
		if (availableWidth < base)
			return 0;
		int i, j;
		boolean visible = false;
		boolean recalculate = false;
		// groups[i] becomes the next smaller kind allowed by forms, or 0 if none. For example,
		// kind 0 with forms 7 tests bit 4 and gets 1; kind 2 with form 1 gets 3.
		for (i = 0; i < count; i++) {
			int flag = types[i];
			if (flag <= 0)
				continue;
			j = (byte) flag;
			while (j++ < 3 && (forms[i] & (1<<(3-j))) == 0);
			groups[i] = j <= 3 ? j : 0;
		}

		nextItem:
		for (i = count; i-- > 0;) {
			if (types[i] == 0x100 && availableWidth >= base + (forms[i] >> 4)) {
				Object item = resolveItem(i, comps[i], -1);
				if (item instanceof EPanel) {
					int pref = measureItem(i, comps[i], 0, false);
					do {
						((EPanel) item).add((EPanel) item,
								preferredSizes, i);
						if (pref == preferredSizes[i])
							continue nextItem;
						recalculate = true;
						pref = preferredSizes[i];
						int h = layoutItems(false);
						if ((contentHeight - h) >= requestedWidth)
							return (contentHeight = h);
					} while (true);
				}
			}
		}

		int width, span, flag, form, flagMask;
		boolean special = false;
		int maxMeasure = 0;
		for (i = count; i-- > 0;) {
			int group = groups[i];
			if (group <= 0) {
				continue;
			}
			// x of this entry's column; maxMeasure tracks the largest x seen so far, scanning from
			// the end.
			width = rowBounds == null ? 0 : rowBounds[i*4];
			if (width > maxMeasure)
				maxMeasure = width;
			form = forms[i] >> 4;
			// Kind-0 entries need two more units of space before they shrink.
			if (kinds[i] == 0x100)
				form += 2;
			flag = (byte)types[i];
			span = 0;
			flagMask = 0;
			// A large item followed by a full column of medium items is left alone. Otherwise up
			// to columns-1 earlier matching large items form a run, and a lone large item is not
			// shrunk.
			if (flag == 1) {
				special = true;
				int next = 0;
				for (int k = i+1; k < count; k++) {
					if ((byte)types[k] == 2)
						next++;
					else if (comps[k] != "") {
						if (comps[k] != null)
							next = 0;
						break;
					}
				}
				if (next != columns-1) {
					for (int k = i; k-- > 0; span++) {
						if (span >= columns-1) {
							break;
						}
						if (!(flag == (byte) types[k] && form == (forms[k]>>4)
								&& group == groups[k]))
							break;
					}
					if (span == 0)
						continue;
					if (availableWidth < base + form + (byte)group) {
						i -= span;
						visible = true;
						continue;
					}
					int mask = 0;
					for (int k = i+1; k < count; k++) {
						if (comps[k] == null)
							break;
						if (!(comps[k] instanceof Integer) && preferredSizes[k] > 0) {
							mask = 1;
							break;
						}
					}
					// With no visible entry after it before a separator, the pair is
					// trial-measured at both kinds and types is restored afterwards. Shrinking
					// only proceeds where it reduces width.
					if (mask == 0) {
						int group1 = types[i];
						int group2 = types[i-1];
						int size1 = measureItem(i, comps[i], flag, false);
						int size2 = measureItem(i-1, comps[i-1], flag, false);
						width = (char) measureItem(i, comps[i], group, false);
						int dup = (char) measureItem(i-1, comps[i-1], group, false);
						types[i] = group1;
						types[i-1] = group2;
						if ((char) size1 + (char) size2 <= (width < dup ? dup : width)) {
							if (span == 1)
								continue;
						} else
							span = 1;
					} else if (span == 1 && next == 0 && group == 2)
						continue;
				}
			} else if (flag == 2 && group == 3 && (flags & 0x1000) == 0) {
				span = i;
				int start = i;
				while (start-- > 0 && width == rowBounds[start*4])
					span = start;
				int end = i;
				int scan = i;
				while (++scan < count && width == rowBounds[scan*4])
					end = scan;
				boolean op = false;
				for (int k = span; k <= end; k++) {
					if (!(flag == (byte) types[k] && form == (forms[k]>>4)
							&& group == groups[k])) {
						op = true;
					} else if (k <= i && comps[k] instanceof MenuItemData
							&& (((MenuItemData) comps[k]).flag&0x0f) == 12)
						flagMask |= (1<<i-k);
				}
				// A column of mixed entries, or the first column sitting at the rightmost x, is
				// skipped whole unless it holds split entries.
				if (flagMask == 0 && (op || (span == 0 && width == maxMeasure))) {
					i = span;
					continue;
				}
				span = i-span;
			}
			visible = true;
			j = (byte) group;
			// Remeasures the run at the smaller kind, only the marked split entries when any were
			// found, then relays out. It returns as soon as the saving reaches requestedWidth.
			if (availableWidth >= base + form + j) {
				int first = i - span;
				for (int k = i; k >= first; k--) {
					if (flagMask == 0 || (flagMask & (1<<i-k)) != 0)
						preferredSizes[k] = measureItem(k, (MenuItemData) comps[k], j, false);
				}
				i -= span;
				recalculate = true;
				int h = layoutItems(false);
				if ((contentHeight - h) >= requestedWidth)
					return (contentHeight = h);
			}
		}
		// At exactly base+4 a two-column group with large items, or in flow mode, switches to
		// three per column as a last step.
		if (availableWidth == base+4 && columns == 2 && (special || (flags & 0x1000) != 0)) {
			recalculate = true;
			columns = 3;
		} else if (!visible && availableWidth > base+4) {
			short iconID = menuData.iconID;
			int pluginID = iconID < 0 ? menuData.getPluginIndex() : 0;
			if (pluginID != 0 && PluginUtility.getPluginInfo(null, 34, pluginID&0x1fff, null, null) != null) {
				iconID = 0;
			}
			if (iconID >= 0) {
				// collapsed size: title text plus padding, at least half a large item
				int min = this.cachedMinSize;
				if (min == 0) {
					if (text != null)
						min = EBeanUtilities.checkText(null, null, text, UIConstants.TITLE_FONT, 0, 7) + LayoutSizes.itemPadding*2;
					if (min < LayoutSizes.largeItemHeight/2+6)
						min = LayoutSizes.largeItemHeight/2+6;
					this.cachedMinSize = min;
				}
				// With iconID 0 it collapses only if that makes it narrower than now.
				if (iconID > 0 || contentHeight > min) {
					this.fixedSize = true;
					return (contentHeight = min);
				}
			}
		}
		int height;
		if (recalculate)
			height = (contentHeight = layoutItems(false));
		else
			height = contentHeight;
		return height;
	}

	// calculate initial layout
	private int computeLayout() {
		columns = (flags & 0x2000) == 0 ? 3 : 2;
		Object[] comps = components;
		int maxSize = 0;
		int count = comps.length;
		for (int i = 0; i < count; i++) {
			int kind = kinds[i];
			int size = -1;
			Object comp = comps[i];
			if (kind > 0)
				size = measureItem(i, (MenuItemData)comp, (byte)kind, true);
			else if (comp == null) {
				if (maxSize != LayoutSizes.separatorSize)
					size = LayoutSizes.separatorSize;
			} else if (comp instanceof Integer)
				size = ((Integer) comp).intValue();
			if ((short) size > 0)
				maxSize = size;
			preferredSizes[i] = size;
		}
		return layoutItems(false);
	}

	private Object resolveItem(int idx, Object comp, int kind) {
		// A negative kind returns the cached base item, built once with no icon.
		if (kind < 0) {
			Object r = cachedItems[idx];
			if (r == null) {
				r = ((MenuItemData)comp).getItem(context, null,
						513, 0);
				cachedItems[idx] = r;
			}
			return r;
		}
		int flag = states[idx];
		Object r = items[idx];
		// Rebuilds when the kind changed since the last build or the entry was cleared. Asking for
		// a kind other than the initial one passes kind<<8; 4096 requests an item without an icon
		// for entries marked 0x200.
		if (flag < 0x100 || (byte) flag != kind || r == null) {
			states[idx] = kind|0x100;
			if (kind == 0)
				r = resolveItem(idx, comp, -1);
			else {
				MenuItemData item = (MenuItemData) comp;
				Object icon = iconCache[idx*2+(modes[idx] == 1&&kind >= 2?1:0)];
				flag = kinds[idx];
				r = item.getItem(context, icon,
						513,
						(kind == (byte) flag ? 0 : (kind << 8))
								| (icon == null && (flag & 0x200) != 0 ? 4096 : 0));
			}
			// The replaced component is detached and recycled before the new one is stored.
			if (r != items[idx]) {
				releaseItems(idx);
				items[idx] = r;
			}
		}
		return r;
	}

	private MenuItemData getReferencedData(MenuItemData item) {
		// The referenced menu id is combined with the plugin index in the upper 16 bits.
		int menuID = item.getValue('\2');
		MenuItemData subItem;
		if (menuID > 0) {
			Object data = context.getMenuData(menuID|(item.getPluginIndex()<<16), 0);
			subItem = data instanceof MenuItemData ? (MenuItemData) data : null;
		} else
			subItem = null;
		return subItem;
	}

	/**
	 * Returns width | height<<16 for one entry at a kind. It caches the result per kind and always
	 * records the kind in types[idx]. Callers that only probe must restore types.
	 */
	private int measureItem(int idx, Object comp, int kind, boolean visible) {
		int info = sizeCache[idx*4+kind];
		types[idx] = kind|0x100;
		// Kind 0 measures the real component; a panel may also fill sizeCache itself. info is
		// reset to -1 so the size is read from the component afterwards.
		if (kind == 0 && (info < 0 || visible)) { // measure item
			comp = resolveItem(idx, comp, -1);
			if (comp instanceof EPanel) {
				try {
					info = -1;
					((EPanel) comp).add((EPanel) comp, sizeCache, -1);
				} catch (Throwable t) {
				}
			}
		}
		if (info >= 0)
			return info;
		if (kind == 0) {
			if (comp instanceof Component) {
				if (comp instanceof EMenuItem) {
					info = ((EMenuItem) comp).getPreferredInfo();
				} else {
					Dimension d = ((Component) comp).getPreferredSize();
					info = d.width | (d.height<<16);
				}
			}
		} else {
			MenuItemData item = (MenuItemData) comp;
			int flag = item.flag;
			// Hidden zero-size entries report 0 and are not cached.
			if ((flag & 0x800) != 0 && item.isZeroSize(null, null))
				return 0;
			int menuStatus = flag & 0x0f;
			int mode = modes[idx];
			MenuItemData info2 = menuStatus != 12 ? item : getReferencedData(item);
			Icon icon = null;
			Object obj = null;
			if (info2 != null && (kinds[idx]&0x200) == 0) {
				int flags = (mode == 1&&kind>=2) ? 0x4000 : 0;
				int iidx = idx*2+(flags == 0 ? 0 : 1);
				obj = iconCache[iidx];
				if (obj == null)
					iconCache[iidx] = obj = info2.getIcon(context, 1|flags, -1, null);
				if (obj != null)
					icon = (Icon) obj;
			}
			int wi = icon != null ? icon.getIconWidth() : 0;
			String s = null;
			if (info2 != null && kind >= 1 && kind != 3) {
				s = info2.getText(513, true, -1, null);
				if (s != null) {
					s = s.length() == 0 ? null : EBeanUtilities.processText(s, kind > 1 ? 15 : 7);
				}
			}
			// Large kind: width is the text width or half a large item minus padding, whichever is
			// more, plus padding on both sides. For example, with largeItemHeight 64, padding 4
			// and text 40 wide, the width is 48.
			if (kind == 1) {
				int tt = LayoutSizes.largeItemHeight/2-LayoutSizes.itemPadding*2;
				if (s != null) {
					wi = EBeanUtilities.checkText(null, null, s, UIConstants.TITLE_FONT, 0, (menuStatus&8) == 0 ? 0 : UIConstants.DPIAdjust(9));
					if (wi > tt)
						tt = wi;
				}
				info = (LayoutSizes.largeItemHeight<<16)|(tt + LayoutSizes.itemPadding*2);
			} else if ((menuStatus&8) == 0) {
				if (s != null) {
					if (mode == 2)
						wi += UIConstants.DPIAdjust(16);
					// calculate text width at first
					int tw = EBeanUtilities.getTextWidth(s, UIConstants.TITLE_FONT, 0, 32);
					tw += wi + (icon != null ? IconSpacing.iconGap * 2 : IconSpacing.iconGap);
					tw += IconSpacing.textMargin*2;
					// Setting bit 0 makes the width odd; the height is the standard item height.
					info = tw|1|(LayoutMetrics.itemHeight<<16);
				} else if (owner.extended)
					info = LayoutMetrics.extendedItemWidth|(LayoutMetrics.extendedItemHeight<<16);
				else
					info = LayoutMetrics.itemWidth|(LayoutMetrics.itemHeight<<16);
			} else if (menuStatus == 12) {
				if (wi != 0)
					wi = UIConstants.DPIAdjust(20);
				if (s != null) {
					wi += 2 + EBeanUtilities.getTextWidth(s, UIConstants.TITLE_FONT, 0, 0);
				}
				// Split entries widen by the item's iconID in DPI-adjusted pixels, or by 100 when
				// there is none and flag bits 0x3000000 are set.
				short h = item.iconID;
				if (h < 0)
					h = (flag&0x3000000) != 0 ? (short) 100 : (short) 0;
				wi += UIConstants.DPIAdjust(h);
				info = wi|((owner.extended ? LayoutSizes.extendedSplitHeight : LayoutSizes.splitHeight)<<16);
			} else {
				int width;
				if (menuStatus == 13 || menuStatus == 10 || menuStatus == 11) {
					width = LayoutSizes.groupControlWidth;
				} else
					width = LayoutSizes.controlWidth;
				if (s == null) {
					if (owner.extended) {
						info = (LayoutSizes.itemPadding + LayoutMetrics.extendedItemWidth) | (LayoutMetrics.extendedItemHeight << 16);
					} else
						info = (width+LayoutSizes.controlPadding)|(LayoutSizes.controlHeight<<16);
				} else {
					int tw = EBeanUtilities.getTextWidth(s, UIConstants.TITLE_FONT, 0, 32);
					wi += width + (wi != 0 ? IconSpacing.iconGap : 0) + tw
							+ IconSpacing.iconGap / (width > 0 && wi > 0 ? 2 : 1) + IconSpacing.textMargin * 2;
					info = wi|1|(LayoutMetrics.itemHeight<<16);
				}
			}
		}
		sizeCache[idx*4+kind] = info;
		return info;
	}

	/**
	 * Chooses flow mode (computeWidth and layoutRange) when flag bit 0x1000 is set and every
	 * non-marker entry is shorter than half the group height. Otherwise it uses columns
	 * (layoutRows). With realsize it also applies bounds to the components.
	 */
	private int layoutItems(boolean realsize) {
		if (zeroSize)
			return 0;
		boolean extended = owner.extended;
		int mask = flags & 0x1000;
		Object[] comps = items;
		int count = comps == null ? 0 : comps.length;
		int[] pref = preferredSizes;
		for (int i = 0; i < count && mask != 0; i++) {
			int w = pref[i];
			if ((w >> 16) < (extended ? LayoutSizes.extendedGroupHeight : LayoutSizes.groupHeight) / 2
					|| components[i] instanceof Integer)
				continue;
			mask = 0;
		}
		int[] b = rowBounds;
		if (b == null && count > 0 && (realsize || mask == 0))
			rowBounds = b = new int[count*4];
		// Only the low 16 bits, the width, are used; the height half is discarded.
		int width = (char) (count == 0 ? 0 : (mask != 0 ? computeWidth() : layoutRows(realsize ? null : b)));
		if (width < titleWidth)
			width = titleWidth;
		int adj = (extended ? LayoutSizes.extendedMargin /2 : 0) + LayoutSizes.sideMargin;
		if (realsize && count > 0) {
			int offsetx = layoutMode == 0 ? LayoutSizes.compactMargin : adj;
			if (mask != 0) {
				int res = layoutRange(0, count, 0, 0, b, width);
				int r = res >> 16;
				if (width < r)
					width = r;
			} else
				layoutRows(b);
			for (int i = 0, k = 0; i < count; i++, k+=4) {
				int item = pref[i];
				if (item == LayoutSizes.separatorSize) {
					if (b[k+3] == 0)
						continue;
					int y = b[k+1]+LayoutSizes.topMargin;
					// A separator's entry is replaced by its x, top and bottom; a zero-height
					// separator is left as it was.
					comps[i] = new int[]{ b[k]+offsetx, y, y+b[k+3]};
				} else if (item >= 0 && comps[i] instanceof Component) {
					// For this one title, the item is re-centred horizontally inside the collapsed
					// width whenever the first entry was resolved at a state other than its
					// starting kind.
					if ("数据透视表样式".equals(title) && states[0] != kinds[0]) {
						 //选中元素居中显示
						int tx = (contentHeight-offsetx*2-b[k+2])/2;
						b[k] = tx;
					}
					((Component) comps[i]).setBounds(b[k]+offsetx, b[k+1]+LayoutSizes.topMargin,
							b[k+2], b[k+3]);
				}
			}
		}
		// Adds side margins on both sides plus one pixel; compact layoutMode 0 swaps the side
		// margin for the narrower compact margin.
		width += 2*adj + 1 - (layoutMode==0 ? LayoutSizes.sideMargin - LayoutSizes.compactMargin : 0);
		if (realsize) {
			if (actionItem != null) {
				int size = UIConstants.DPIAdjust(15);
				actionItem.setBounds(width - UIConstants.DPIAdjust(20), (extended ? LayoutSizes.extendedPanelHeight : LayoutSizes.panelHeight) - UIConstants.DPIAdjust(18), size, size);
			}
		}
		return width;
	}

	// shifts items down: the range before lastIdx by a sixth, the rest by a quarter of the group height
	private void addSpacing(int[] b, int start, int lastIdx, int count) {
		// Only the y slot is changed. For example, a group height of 66 moves the first range down
		// 11 and the rest down 16.
		int extend = owner.extended ? LayoutSizes.extendedGroupHeight : LayoutSizes.groupHeight;
		int offset = 1;
		int oi = start<<2;
		while (start++ < lastIdx) {
			b[oi+offset] += extend / 6;
			oi += 4;
		}
		while (lastIdx++ < count) {
			b[oi+offset] += extend / 4;
			oi += 4;
		}
	}

	// stretches marked menu items to the given column width
	private void applyItemHeight(int[] b, int start, int count, int height) {
		// Here height is the widest width in the column. Only EMenuItems with exFlag bit 4 are
		// widened to it, and only when flag bit 0x2000000 is set.
		if (height <= 0)
			return;
		if ((flags & 0x2000000) == 0)
			return;
		int r = (start<<2)+2;
		for (; start < count; start++, r+=4) {
			if (b[r] <= 0)
				continue;
			Object it = items[r/4];
			if (it instanceof EMenuItem && (((EMenuItem) it).exFlag&4) != 0)
				b[r] = height;
		}
	}

	// returns width | height<<16
	private int layoutRows(int[] b) {
		int h, w, sz, k;
		boolean extended = owner.extended;
		int ntx = 0, lastRow = 0, nty = 0, tx2 = 0;
		int ti = -1, trow = -1, ti2 = -1;
		int detect = 0, wrapped = 0, ei = 0, unit = 0, lastGap;
		Object[] comps = items;
		int count = comps.length;
		for (int i = 0, last = 0; i < count; i++, last += 4) {
			sz = preferredSizes[i];
			if (sz <= 0) continue;
			w = (short) sz; // width
			h = sz >> 16; // height
			if (sz == 0x0EFFFFFF) { // group start
				if (ti < 0)
					ti = i+1;
				continue;
			}
			if (sz == 0x1EFFFFFF) { // group end
				// Group end: the whole group is measured as one horizontal flow, with width from
				// the upper 16 bits and row height from bits 8-15; an empty group is dropped.
				k = ti > 0 ? layoutRange(ti, i, 0, 0, null, 32767) : 0;
				w = k >> 16;
				h = (char) k >> 8;
				if (w == 0) {
					ti = -1;
					continue;
				}
			} else if (ti > 0)
				continue;
			if (sz == LayoutSizes.separatorSize)
				h = (extended ? LayoutSizes.extendedGroupHeight : LayoutSizes.groupHeight)+1;
			if (ei == 0 && nty+h <= (extended ? LayoutSizes.extendedGroupHeight : LayoutSizes.groupHeight)
					&& detect != columns)
				lastGap = 0;
			else {
				// Closing a column: a two-entry column is spread vertically and marked items are
				// stretched before x moves on by the column width plus the gap.
				if (b != null) {
					if (detect == 2)
						addSpacing(b, trow, ti2, i);
					applyItemHeight(b, trow, i, lastRow);
				}
				ntx += lastRow + LayoutSizes.columnGap;
				// A column after a separator starts 9 pixels closer; unit makes the next group
				// pull back one gap as well.
				if (sz == LayoutSizes.separatorSize) {
					ntx -= UIConstants.DPIAdjust(9);
					unit = 1;
				}
				lastRow = 0;
				nty = 0;
				detect = 0;
				ei = 0;
				lastGap = 1;
				wrapped = 1;
			}
			if (b != null) {
				if (detect == 0)
					trow = ti > 0 ? ti : i;
				else if (detect == 1)
					ti2 = ti > 0 ? ti : i;
				if (sz == LayoutSizes.separatorSize) { // SEPARATOR
					b[last] = ntx + 2;
					b[last+1] = nty+4 + (extended ? LayoutSizes.topMargin : 0);
					b[last+3] = (extended ? LayoutSizes.extendedGroupHeight : LayoutSizes.groupHeight)-4;
				} else if (ti > 0) {
					if (unit != 0 && lastGap == 0) {
						ntx -= LayoutSizes.columnGap;
						unit = 0;
					}
					w = layoutRange(ti, i, ntx, nty, b, 32767) >> 16;
				} else {
					b[last] = ntx;
					// Medium items sit 4 below the row top, items taller than a row sit at the
					// top, and the rest are centred. For example, rowHeight 22 and h 16 give an
					// offset of 3.
					b[last+1] = h >= LayoutSizes.mediumItemHeight && h < LayoutSizes.largeItemHeight ? nty+4 + (extended ? LayoutSizes.topMargin : 0)
							: (h > (extended ? LayoutSizes.extendedRowHeight : LayoutSizes.rowHeight) ? nty
							: (nty+((extended ? LayoutSizes.extendedRowHeight : LayoutSizes.rowHeight)-h)/2));
					b[last+2] = w;
					b[last+3] = h;
				}
			}
			detect++;
			ti = -1;
			if (lastRow < w)
				lastRow = w;
			k = nty + h;
			if (tx2 < k)
				tx2 = k;
			// Short items advance by rowHeight-1, so adjacent rows share one pixel.
			nty += h >= (extended ? LayoutSizes.extendedRowHeight : LayoutSizes.rowHeight) ? h : ((extended ? LayoutSizes.extendedRowHeight : LayoutSizes.rowHeight)-1);
			if (h > (extended ? LayoutSizes.extendedRowHeight : LayoutSizes.rowHeight))
				ei = 1;
		}
		if (b != null) {
			applyItemHeight(b, trow, count, lastRow);
			// The last column is spread only if no column wrap happened or flag bit 0x2000 is set.
			if (detect == 2 && (wrapped == 0 || (flags & 0x2000) != 0))
				addSpacing(b, trow, ti2, count);
		}
		return ntx + lastRow | (tx2<<16);
	}

	/**
	 * Sums block widths plus gaps in flow mode, counting a marker group as one block and
	 * collapsing double separators by nulling their items entries. It then widens a target line
	 * from total/columns until the flow fits in `columns` rows.
	 */
	public int computeWidth() {
		Object[] comps = items;
		int count = comps.length;
		int base = 0, result = 0, detect = -1;
		int last = 0;
		for (int i = 0; i < count; i++) {
			int next = preferredSizes[i];
			if (next <= 0) {
				continue;
			}
			short span = (short) next;
			int size;
			if (span < 0) {
				if (next == 0x0EFFFFFF) { // group start
					detect = 0;
					continue;
				}
				if (detect > 0 && last == LayoutSizes.separatorSize)
					detect -= LayoutSizes.separatorSize;
				size = detect;
				detect = -1;
			} else {
				if (next == LayoutSizes.separatorSize) {
					comps[i] = null;
					if (last == next)
						continue;
				}
				last = next;
				size = span + LayoutSizes.columnGap;
			}
			if (detect >= 0) {
				if (detect > 0 || next != LayoutSizes.separatorSize)
					detect += size;
			} else {
				base += size;
				if (result < size)
					result = size;
			}
		}
		// For example, blocks 100, 80 and 60 wide (gaps included) with three columns start at
		// max(240/3, 100) = 100 and grow by 10 per pass.
		int width = base / columns;
		if (width < result)
			width = result;
		while (true) {
			int res = layoutRange(0, count, 0, 0, null, width);
			if ((res & 0xff) <= columns || width >= base)
				return res >> 16;
			width += 10;
		}
	}

	// returns row count | row height<<8 | width<<16
	private int layoutRange(int from, int size, int tx, int ty,
			int[] bounds, int boundsLimit) {
		// Flows entries left to right from tx, wrapping only at top level. Group blocks are first
		// summed and then laid out by a recursive call at the position they land on.
		int lastRow = 0, tx2 = tx, firstItem = -1, lastRange = -1, wraps = 0;
		int midItem = -1, lastItem = -1, groupStart = 0, tx0 = tx, ti2 = 0;
		int rowHeight = owner.extended ? LayoutSizes.extendedRowHeight : LayoutSizes.rowHeight;
		for (int index = from; index < size; index++) {
			int sz = preferredSizes[index];
			int w = (short) sz; // width
			int h = sz >> 16; // height
			if (w < 0) {
				if (sz == 0x0EFFFFFF) { // group start
					lastItem = 0;
					midItem = 0;
					groupStart = index+1;
					continue;
				}
				if (groupStart > 0) {
					w = midItem;
					h = lastItem;
					midItem = -1;
				}
			}
			if (w <= 0)
				continue;
			if (firstItem < 0)
				firstItem = index;
			if (midItem >= 0) {
				if (sz == LayoutSizes.separatorSize
						&& (tx0 <= 0 || ti2 == sz)) {
					if (midItem == 0)
						groupStart = index+1;
				} else {
					midItem += w;
					if (midItem < h)
						midItem = h;
				}
				ti2 = sz;
				continue;
			}
			int last = ti2;
			if (groupStart <= 0)
				ti2 = sz;
			int ti = index << 2;
			if (sz == LayoutSizes.separatorSize) {
				// Doubled separators, separators at a row start and separators that would overflow
				// take no space.
				if (last == sz || tx0 == 0 || (tx0+w >= boundsLimit))
					continue;
				tx0--; // reduce space
				if (bounds != null) {
					bounds[ti] = tx0+2;
					bounds[ti+1] = ty+(LayoutSizes.controlHeight-16)/2;
					bounds[ti+3] = 16;
				}
			} else {
				tx0 += (tx0 == 0 ? 0 : LayoutSizes.columnGap);
				// Wraps to a new row only at top level; a row advances by its tallest item or
				// rowHeight-1.
				if (from == 0 && tx0 > 0 && (tx0+w > boundsLimit)
						&& last != LayoutSizes.separatorSize
						&& (groupStart < 0 || ti2 != LayoutSizes.separatorSize
						|| (w > 0
						&& (tx0+w-ti2 > boundsLimit)))) {
					tx0 = 0;
					ty += (lastRow > rowHeight ? lastRow : rowHeight - 1);
					if (lastRange < 0)
						lastRange = groupStart <= 0 ? index : groupStart;
					wraps++;
				}
				if (groupStart > 0) {
					w = layoutRange(groupStart, index, tx0, ty, bounds, boundsLimit) >> 16;
					groupStart = 0;
				} else if (bounds != null) {
					bounds[ti] = tx0;
					bounds[ti+1] = ty+(h >= rowHeight ? 0 : (rowHeight-h)/2);
					bounds[ti+2] = w;
					bounds[ti+3] = h;
				}
			}
			if (w > 0) {
				tx0 += w;
				if (tx0 > tx2)
					tx2 = tx0 + LayoutSizes.columnGap;
				if (index == size-1)
					tx2 -= LayoutSizes.columnGap;
				if (tx0 > tx2)
					tx2 = tx0;
				if (lastRow < h)
					lastRow = h;
			}
		}
		// When the items fill exactly two rows, the rows are spread with addSpacing from the first
		// placed entry.
		if (bounds != null && wraps == 1 && from == 0)
			addSpacing(bounds, firstItem, lastRange, size);
		return wraps + 1 | (lastRow<<8) | (tx2-tx) << 16;
	}

}
