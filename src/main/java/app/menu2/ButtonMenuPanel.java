/*
 * Shows a horizontally scrolling strip of command buttons, grouped under labelled chips, and
 * tracks which button is selected. rebuild merges two item lists from the popup panel's menu
 * provider into parallel per-item arrays. applyLayout then decides which items are visible, builds
 * the group chips, picks the selection and requests a relayout. layoutItems turns text widths into
 * button widths and a scroll position, which paint, paintItems, getSelectionRect and hover
 * hit-testing all read. Per-slot group keys, selections and group masks live in arrays stored on
 * the context, so every panel built with the same context shares them.
 */
package app.menu2;

import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EShortcut;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuItemData;
import emo.system.ValueResolver;
import emo.system.AppContext2;

import app.codes.LayoutSizes;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * 按钮菜单面板：按分组排列的命令按钮带，可横向滚动。
 */
public class ButtonMenuPanel extends JPanel implements ActionListener
{
	private AppContext2 context;

	/** 各分组的色块：每组在带上占据一段宽度。 */
	public ColorChip[] segments;

	/** 待选中项的标识(Integer 命令 id 或 String 文字)，下次 applyLayout 时消化。 */
	Object selectionKey;

	/**
	 * Owning panel: it supplies the menu provider, fonts, layer index and expanded state, and it
	 * receives the revalidate, repaint and addItem calls.
	 */
	private PopupMenuPanel popupPanel;

	/**
	 * items, labels, widths, flags and layoutWidths are parallel arrays of one length, reallocated
	 * together by rebuild.
	 */
	private MenuData[] items;
	private String[] labels;
	/** 每项文字的宽度。 */
	private int[] widths;
	/** 每项的状态位：低 8 位为分组码，bit8 (0x100) 表示隐藏。 */
	private int[] flags;
	/** 每项排版后占用的宽度。 */
	private int[] layoutWidths;
	/** 每项所属分组的色块(无分组为 null)。 */
	private ColorChip[] buttonSegments;
	/** 当前活动分组码列表。 */
	private int[] activeKeys;
	/**
	 * Set by layoutItems when the gap between buttons has been clamped to its 5-pixel minimum.
	 */
	private boolean compact;
	private int selected;
	/**
	 * Index of the button under the pointer, or -1 when none.
	 */
	private int hovered;
	/**
	 * Set on a press when the pressed button was already selected or the panel was expanded; a
	 * later double-click on that same selected button collapses the panel.
	 */
	private boolean pressed;
	/**
	 * Last result of scroller.handleMouse in updateHover; a nonzero value means the pointer is
	 * over a scroll arrow, so no button is hit.
	 */
	private int pointerZone;
	public MenuScroller scroller;

	/**
	 * Holds this panel as a marker that a press landed on the current item, or the MenuPanel shown
	 * inside an EButtonMenu popup, or null.
	 */
	private Object popup;

	//---------------------------------------------------------------
	// 按槽位缓存：每个槽位各存一份活动分组和选中项.
	//------------------------------------------------------------------
	private int[][] cachedKeys;
	/**
	 * Per-slot selected index, written back whenever rebuild switches slots or setSelected runs.
	 */
	private int[] cachedSelections;

	/** 各槽位的分组掩码(bit = 组码)，初始全置位. */
	private int[] overflowMasks;

	/** 各槽位的分组掩码(bit = 组码)，决定自动选中该组的第几项. */
	private int[] pinMasks;

	/**
	 * Identity hash of the active view at the last applyLayout; a change forces a layout and stops
	 * newly revealed items from taking the selection.
	 */
	private int contextHash;

	//---------------------------------------------------------------
	// 当前使用的缓存槽位
	//------------------------------------------------------------------
	private int slot;

	/**
	 * Flat list of pairs [EAction, mark]; the mark is the list itself when the action was
	 * registered since the last sweep and null otherwise.
	 */
	private java.util.ArrayList listeners;

	//---------------------------------------------------------------
	// 置 true 时下一次 layoutItems 会把选中项滚动到可见区域.
	//------------------------------------------------------------------
	private boolean relayout;

	public ButtonMenuPanel(AppContext2 context, PopupMenuPanel popupPanel)
	{
		// A null layout manager means the panel positions nothing through Swing; button geometry
		// comes only from layoutItems.
		super(null);

		this.context = context;
		this.popupPanel = popupPanel;

		setOpaque(false);
		hovered = -1;
		// -1 means no cache slot is attached yet, so the first rebuild does not write state back
		// into a slot.
		this.slot = -1;

		// Enabling these events routes mouse input to processMouseEvent and
		// processMouseMotionEvent without any registered listener.
		enableEvents(MouseEvent.MOUSE_EVENT_MASK | MouseEvent.MOUSE_MOTION_EVENT_MASK);
		scroller = new MenuScroller(this, 12, false);

		// The first panel created for a context allocates arrays of slotCount()+1 entries and
		// stores them under this class as the key; later panels reuse those same arrays, so
		// selections survive panel recreation. The extra last slot serves layered popups.
		Object[] cache = (Object[]) context.getProperty(ButtonMenuPanel.class);
		if (cache == null)
		{
			final int size = context.slotCount() + 1;
			cachedKeys = new int[size][];
			cachedSelections = new int[size];
			pinMasks = new int[size];
			overflowMasks = new int[size];
			for (int i = 0; i < size; i++)
			{
				// With every bit set, a newly active group does not force the selection into
				// itself until setSelected or applyLayout clears that group's bit.
				overflowMasks[i] = -1;
			}
			context.putProperty(ButtonMenuPanel.class, new Object[]{cachedKeys, cachedSelections, pinMasks, overflowMasks});
		}
		else
		{
			cachedKeys = (int[][]) cache[0];
			cachedSelections = (int[]) cache[1];
			pinMasks = (int[]) cache[2];
			overflowMasks = (int[]) cache[3];
		}
	}

	public void rebuild(int mask)
	{
		// Attach to the cache for current tab and current doc context.
		final int slot0 = slot;
		final int[] key0 = activeKeys;

		final MenuProvider provider = popupPanel.menuHandler;
		// Layered popups use the extra last slot; masks below 3 are slots directly; otherwise the
		// slot comes from the high half, e.g. mask 16383<<16 gives 16383-16381 = 2.
		final int slot = popupPanel.layerIndex != 0 ? context.slotCount() : mask < 3 ? mask : (mask >> 16) - 16381;

		// On a slot change, the outgoing slot's group keys and selection are saved, and the
		// incoming slot's are loaded before items are rebuilt.
		if (slot != slot0)
		{
			if (slot0 >= 0)
			{
				cachedKeys[slot0] = activeKeys;
				cachedSelections[slot0] = selected;
			}
			activeKeys = cachedKeys[slot];
			selected = cachedSelections[slot];
			this.slot = slot;
		}

		// Layered popups use 256 as the base for the menu-object requests passed to the provider.
		final int base = popupPanel.layerIndex == 0 ? 0 : 256;
		ArrayList list = provider.getMenuItems(popupPanel.styleFlags,
				                provider.getMenuObject(-1, base | 2));
		Object group = provider.getMenuObject(-1, base | 3);
		ArrayList list2 = group == null ? null : provider.getMenuItems(-1, group);

		int size = list.size(), g2len = list2 != null ? list2.size() : 0;
		int length = size + g2len;

		items = new MenuData[length];
		flags = new int[length];
		layoutWidths = new int[length];
		labels = new String[length];
		widths = new int[length];

		// 两个列表交错合并：第一列表中带计数的项之后插入第二列表的项
		for (int i = 0, j = -1, idx = 0, step; i < length; i++)
		{
			MenuData data = null;
			// State 255 reads as -1 when cast to byte, so applyLayout never hides such items;
			// list2 items flagged 0x800 get 0 instead, which subjects them to a per-item
			// visibility check.
			int state = 255;
			step = 0;
			if (idx < size && (j < 0 || j >= g2len))
			{
				step = -1;
				data = (MenuData) list.get(idx++);
				if ((data.flag & 0x800) != 0)
				{
					state = data.getValue('\0') & 255;
					if (state > 0) step = 1;
				}
			}
			if (step >= 0 && g2len > 0 && j < g2len)
			{
				if (j < 0) j = 0;
				idx -= step;
				data = (MenuData) list2.get(j++);
				state = (data.flag & 0x800) != 0 ? 0 : 255;
			}
			items[i] = data;
			labels[i] = EBeanUtilities.processText(data.getText(0), 7);
			widths[i] = EBeanUtilities.getTextWidth(labels[i], popupPanel.getTitleFont(), -1, 0);
			flags[i] = state;
		}
		// layoutId 0 forces the layout branch, and key0 lets applyLayout notice that the slot's
		// group keys differ from those in use before the rebuild.
		applyLayout(0, key0, false);
	}

	/**
	 * Scans from the end for a matching id. Ids below 32511 match on the id alone; larger ids must
	 * also be equal objects. Returns the argument when that item is visible, and null when it is
	 * hidden or absent.
	 */
	public Object resolveItem(MenuData menu)
	{
		final short id = menu.id;
		int at = items != null ? items.length : 0;
		while (at-- > 0)
		{
			final MenuData cur = items[at];
			if (id == cur.id && (id < 32511 || menu.equals(cur)))
				return (flags[at] & 0x100) != 0 ? null : menu;
		}
		return null;
	}

	/**
	 * 重新计算各项的显示状态与分组色块，必要时更新选中项并重新布局.
	 */
	public void refresh(int layoutId, int[] keys)
	{
		// While the context is suspended, frozen or updating, the call returns without doing
		// anything, and nothing is queued.
		applyLayout(layoutId, keys,
				context.suspended || context.frozen || context.updating);
	}

	public void applyLayout(int layoutId, int[] keys0, boolean skip)
	{
		if (skip)
		{
			return;
		}

		ColorChip[] icSegs = null;
		int icCount = 0;
		ColorChip current = null;
		byte last = 0;

		ValueResolver resolver = popupPanel.activeMenu;
		Object resolved = this;

		int[] activeKeys = null;
		int activeKey = -1;
		Object item = null;
		ColorChip[] buttonSegments = null;
		boolean changed = false;

		final int len = items != null ? items.length : 0;

		final int[] flags = this.flags;

		// A new active view turns viewHash into the sentinel -1, which forces the layout branch
		// below and blocks the auto-selection at the flag-change check.
		int viewHash = System.identityHashCode(context.getActiveView());
		if (viewHash != contextHash)
		{
			contextHash = viewHash;
			viewHash = -1;
		}

		Object anchor = selectionKey;
		int sel = -1;

		// A pending selection key is consumed by exactly one pass, whether or not it matches a
		// visible item.
		selectionKey = null;
		for (int index1 = 0; index1 < len; index1++)
		{
			int flagBits = flags[index1];
			final MenuData d = items[index1];
			// The low byte, read as signed, sorts items: negative means always shown, 0 means a
			// per-item check, and a positive value is a group code.
			final byte group = (byte) flagBits;
			if (group >= 0)
			{
				boolean finalInsertPlugin = true;
				check:
				{
					// Group-0 items with an action are hidden when isZeroSize says so. Those
					// without an action are asked of the resolver with (id<<16)|0x1060, or of a
					// plugin's resolver with menuOrder; they are hidden when the answer is null.
					if (group == 0)
					{
						final Action a = d.getAction();
						if (a != null)
						{
							finalInsertPlugin = d.isZeroSize(context.menuResource, a);
							if (a instanceof EAction)
							{
								updateListeners(a);
							}
						}
						else
						{
							final int pluginIndex = d.getPluginIndex();
							ValueResolver target = resolver;
							if (pluginIndex > 0 && pluginIndex != popupPanel.styleFlags)
							{
								target = (ValueResolver) context.queryPlugin(
										9, pluginIndex & 0x1fff, null, null);
							}
							final Object ref = target == null ? null : target.resolve((
									( target == resolver ? (int) d.id : (int) d.menuOrder ) << 16) | 0x1060, null);
							finalInsertPlugin = ref != null;
						}
					}
					else if (last != group)
					{
						current = null;
						if (activeKeys == null && resolved == this)
						{
							// 活动分组码列表
							resolved = resolver.resolve(4193, null);
							if (resolved instanceof int[])
							{
								activeKeys = (int[]) resolved;
							}
						}
						int at = activeKeys != null ? activeKeys.length : 0;
						do
						{
							if (at-- <= 0)
							{
								break check;
							}
						}
						while (activeKeys[at] != group);
						finalInsertPlugin = false;
						if (icSegs == null) {
							// Sized for the remaining items as an upper bound; the array is
							// trimmed to icCount before it is published.
							icSegs = new ColorChip[len - index1];
						}
						// Only the group at position 0 of the active-key list becomes activeKey,
						// the group that selection logic favours.
						if (at == 0) {
							activeKey = group;
						}
						current = new ColorChip();
						last = group;
						current.x = group;
						icSegs[icCount++] = current;
						if (buttonSegments == null) {
							buttonSegments = new ColorChip[len];
						}
						buttonSegments[index1] = current;
						// A MenuItemData result is reused for later groups with the group code
						// passed to getText; String or Integer results are resolved again for each
						// group.
						if (!(item instanceof MenuItemData))
						{
							item = resolver.resolve((group<<16)|0x1062, null);
							if (item instanceof Integer)
							{
								item = context.menuResource.getMenuData((Integer)item, 0);
							}
						}
						String name = item instanceof String ? (String) item
								      : item instanceof MenuItemData ? ((MenuItemData) item).getText(0, false, group, null)
								      : "\u672a\u77e5\u5de5\u5177" + group; // 未知工具
						current.label = name;
						current.textWidth = EBeanUtilities.getTextWidth(name, popupPanel.getTitleFont(), -1, 0);
					}
					else if (current != null)
					{
						// 同组连续按钮共享色块
						finalInsertPlugin = false;
						buttonSegments[index1] = current;
					}
				}

				if (finalInsertPlugin)
				{
					flagBits |= 0x100;
				}
				else
				{
					flagBits &= ~0x100;
				}
				if (flagBits != flags[index1])
				{
					flags[index1] = flagBits;
					changed = true;
					// A newly shown item carrying data flag 0x100 becomes the selection candidate,
					// but only when the view is unchanged.
					if (!finalInsertPlugin && sel < 0 && viewHash != -1
							&& (d.flag & 0x100) != 0)
					{
						sel = index1;
					}
				}
			}
			// Anchor matching. Integer 0 restores the previous selection. Any other Integer
			// matches the id in its low 16 bits; when the value does not fit a short, the plugin
			// index in bits 16-28 must match too. For example, (5<<16)|42 needs id 42 and plugin
			// 5. A String matches a label. Only visible items can match.
			if (anchor != null && (flagBits & 0x100) == 0)
			{
				int mid = -1;
				if (anchor instanceof Integer)
				{
					final int val = (Integer) anchor;
					if (val == 0)
					{
						mid = selected; // restore initial selected
					}
					else if (d.id == (short) val &&
							( val == (short) val || d.getPluginIndex() == (val >> 16 & 0x1fff) ) )
					{
						mid = index1;
					}
				}
				else if (anchor instanceof String && anchor.equals(labels[index1]))
				{
					mid = index1;
				}
				if (mid >= 0)
				{
					sel = mid;
					changed = true;
					anchor = null;
				}
			}
		}

		// Sweeps out listeners on actions that were not seen again during this pass.
		updateListeners(null);

		if (changed || layoutId == 0 || (layoutId & 0x800000) != 0 || viewHash == -1)
		{
			if (icSegs != null && icSegs.length != icCount)
			{
				ColorChip[] swap = icSegs;
				icSegs = new ColorChip[icCount];
				System.arraycopy(swap, 0, icSegs, 0, icCount);
			}
			this.segments = icSegs;
			this.buttonSegments = buttonSegments;

			final int[] org = this.activeKeys;
			// Arrays of equal length are compared element by element, so identical contents held
			// in a new array do not count as a change.
			boolean key = activeKeys != org;
			if (key && activeKeys != null && org != null)
			{
				// 逐个比：不只看长度
				final int newLen = activeKeys.length;
				if (newLen == org.length)
				{
					key = false;
					for (int i = 0; i < newLen; i++)
					{
						if (activeKeys[i] != org[i])
						{
							key = true;
							break;
						}
					}
				}
			}
			int showGroup = layoutId & 0x800000;
			if (key)
			{
				this.activeKeys = activeKeys;
				// A new first active group whose overflow bit is clear gets showGroup, which moves
				// the selection into that group below.
				if (activeKey >= 0 && (overflowMasks[slot] & 1<<activeKey) == 0)
				{
					showGroup = 1;
				}
			}
			if ((layoutId == 0) ? keys0 != activeKeys : key)
			{
				popupPanel.handleRequest(10, 0, null);
			}

			int idx1 = selected;
			if (sel >= 0)
			{
				idx1 = sel; // select new command
				if (activeKey >= 0 && (byte) flags[idx1] != activeKey)
				{
					// An explicit candidate outside the first active group marks that group as
					// overflowed, so the selection will not jump back into it later.
					overflowMasks[slot] |= 1<<activeKey;
				}
			}
			else if (activeKey >= 0 && showGroup > 0)
			{
				// Picks the first visible item of the active group. When the group's pin bit is
				// set, it picks the next visible one instead; a single visible item stays selected
				// either way.
				int pinned = pinMasks[slot];
				for (int i = 0; i < len; i++)
				{
					if ( (byte) flags[i] == activeKey && (flags[i] & 0x100) == 0 )
					{
						final int bit = 1<<activeKey;
						overflowMasks[slot] &= ~bit;
						idx1 = i;
						if ((pinned & bit) == 0) break;
						pinned = 0; // 取该组的下一项
					}
				}
			}
			// If the chosen index is out of range or hidden, the first visible item is used; with
			// nothing visible the index stays as it was.
			if (idx1 < 0 || idx1 >= len || (flags[idx1] & 0x100) != 0)
			{
				for (int i = 0; i < len; i++)
				{
					if ((flags[i] & 0x100) == 0)
					{
						idx1 = i;
						break;
					}
				}
			}

			final TextEditor editor = EditorHelper.getActiveEditor(context);
			if (layoutId == 0 || viewHash == -1 || selected != idx1)
			{
				// While the editor is editing, the stored selection is not replaced; editing is
				// stopped, and the current item is shown again.
				if (editor != null && editor.isEditing())
				{
					editor.setEditing(false);
				}
				else {
					selected = idx1;
				}
				setSelected(selected, null);
			}

			if (editor != null && editor.isEditing())
			{
				editor.setEditing(false);
			}

			// Tells the next layoutItems to scroll the selected button into view.
			relayout = true;
			popupPanel.revalidate();
			popupPanel.repaint();
		}
	}

	/**
	 * Index encoding: 8192 plus i is a user pick of item i; 4096 plus k picks the first item under
	 * chip segments[k]; a negative value re-shows the current item; any other value selects that
	 * index directly.
	 */
	public void setSelected(int index, Object service)
	{
		MenuPanel panel = popupPanel.toolbar;
		int last = selected;

		if (index >= 8192)
		{
			selected = index = index & ~8192;
			if (!relayout && (scroller.upState | scroller.downState) != 0)
			{
				relayout = true;
			}

			final ColorChip[] segs = buttonSegments;
			if (segs != null && index != last)
			{
				final ColorChip prev = segs[last];
				final ColorChip next = segs[index];
				int as = prev != null ? 1 << prev.x : 0;
				int bs = next != null ? 1 << next.x : 0;
				int r = activeKeys != null ? 1 << activeKeys[0] : 0;
				// Choosing an item in the first active group clears its overflow bit. The pin bit
				// is set when the item follows another item of the same chip, so applyLayout later
				// reselects a non-first item.
				if (bs != 0 && bs == r)
				{
					overflowMasks[slot] &= ~bs;
					pinMasks[slot] &= ~bs;
					if (index > 0 && segs[index - 1] == next)
						pinMasks[slot] |= bs;
				}
				// Leaving the first active group for an item outside it marks that group
				// overflowed and unpinned.
				if (as != 0 && as == r && as != bs)
				{
					overflowMasks[slot] |= as;
					pinMasks[slot] &= ~as;
				}
			}

			// In expanded mode the item's menu goes into a MenuPanel inside a lazily created
			// EButtonMenu. A popup value of this only clears the marker, which leaves menu0 null,
			// so no menu is shown for that press.
			if (popupPanel.expanded)
			{
				cachedSelections[slot] = index;

				MenuPanel menu0 = null;
				if (popup == this)
				{
					popup = null;
				}
				else if (popup instanceof MenuPanel)
				{
					menu0 = (MenuPanel) popup;
				}
				else
				{
					final EButtonMenu menu = new EButtonMenu(popupPanel, 0, this.getY(), this.getHeight(), 3085);
					menu.exFlag |= 0x5000;
					menu.setActionListener(this);
					popup = menu0 = new MenuPanel(context, popupPanel, null);
					menu0.setPreferredSize(new Dimension(popupPanel.getWidth(),
												context.isCompact() ? LayoutSizes.LAYOUT_SMALL : LayoutSizes.LAYOUT_NORMAL));
					menu.add(menu0);
					menu.show(null, 0, 0);
				}
				if (menu0 != null)
					menu0.showMenu(items[index], service);
				this.repaint();
				return;
			}

			// Same button: open the menu
			if (last == index)
			{
				if (service != null)
					popupPanel.openMenu(panel);
				return;
			}
		}
		else if (index >= 4096)
		{
			final ColorChip key = segments[index & 4095];
			final int idx = selected;
			// With a toolbar present, picking the chip that already holds the selection keeps the
			// current item.
			if (panel != null && buttonSegments[idx] == key)
				return; // keep last selection if the same key

			for (int len = flags.length, i = 0; i < len; i++)
			{
				if (buttonSegments[i] == key)
				{
					setSelected(8192 | i, null);
					return;
				}
			}
			return;
		}
		else if (index < 0)
		{
			index = selected;
		}

		cachedSelections[slot] = index; // save for each tab
		if (panel != null)
		{
			if (items != null && index < items.length)
			{
				panel.showMenu(items[index], service);
				panel.validate();
				// The selection event is sent only when the index actually changed.
				if (index != last) {
					context.sendEvent(3881, context.getSelectionModel().getCaret(),
						context.getScrollModel().position);
				}
			}
			else
			{
				panel.showMenu(null, service); // show empty
			}
			this.repaint();
		}
	}

	/**
	 * First pass: each visible button's base width is its text width, and runs under one chip are
	 * widened evenly when the chip label is wider. For example, label 100 over items 30 and 40
	 * gives a defect of 30, so each gets 15 more: 45 and 55. Second pass: the gap is added, chip
	 * extents are set, and the selection is scrolled into view.
	 */
	public int layoutItems(int width)
	{
		final int itemCount = items != null ? items.length : 0;
		int extra = 0;

		final int[] w = this.layoutWidths;
		final ColorChip[] keys = this.buttonSegments;

		int itemCount2 = 0;
		for (int index = 0; index < itemCount; index++)
		{
			if ((flags[index] & 0x100) != 0)
			{
				continue;
			}
			itemCount2++; // 显示项目

			final ColorChip cur = keys != null ? keys[index] : null;
			int tw = widths[index];
			if (cur != null)
			{
				int stop = index;
				// 同组连续项目
				for (index++; index < itemCount && cur == keys[index]; index++)
					tw += widths[index];

				// 组文字比各项文字总宽还宽时，把差额平分给组内各项.
				final int defect = cur.textWidth - tw;
				final int pad = defect <= 0 ? 0 : defect / (index - stop);
				for (; stop < index; stop++)
				{
					w[stop] = widths[stop] + pad;
					extra += w[stop];
				}
				index--;
			}
			else
			{
				w[index] = tw;
				extra += tw;
			}
		}

		if (extra > 0)
		{
			// 项间距限制在 5 到 30 之间
			int iconW = (width - extra) / itemCount2;
			int small = 0;
			if (iconW >= 30)
			{
				iconW = 30;
			}
			else if (iconW <= 5)
			{
				iconW = 5;
				small = 1;
			}
			compact = small != 0;

			// When a scroll into view is pending, this holds the selected index to scroll to;
			// otherwise -1.
			final int size = relayout ? selected : -1;
			int xNew = 0;
			int need = 0;
			int fixed = 0;
			int padLowest = 0;
			ColorChip cur = null;
			for (int index = 0; index < itemCount; index++)
			{
				int tw = 0;
				if ((flags[index] & 0x100) == 0)
				{
					tw = w[index] + iconW;
					final ColorChip group = keys != null ? keys[index] : null;
					if (group != null)
					{
						if (group == cur)
						{
							cur.width += tw - small;
						}
						else
						{
							group.indent = xNew;
							group.width = tw - small;
							cur = group;
						}
					}
					// need is overwritten for each visible item, so after the loop it is 1 only
					// when the selected button is the last visible one.
					need = index == size ? 1 : 0;
					if (need != 0)
					{
						padLowest = xNew == 0 ? 1 : 0;
						fixed = xNew;
					}
					xNew += tw;
				}
				// Hidden items get width 0, which paint, paintItems and hit-testing skip.
				w[index] = tw;
			}

			final MenuScroller scroll = this.scroller;
			scroll.scroll(width, xNew, 0);
			if (size >= 0)
			{
				relayout = false;

				final int snap = 12;
				final int off = fixed - scroll.scrollPos;
				// When the selected button's left edge is hidden under the left arrow, the strip
				// scrolls so the button starts 12 pixels in, or at 0 if it is the first button.
				if (off < ( scroll.upState != 0 ? snap : 0) )
				{
					scroll.scrollPos = fixed - (padLowest != 0 ? 0 : snap);
					scroll.scroll(width, xNew, 0);
				}
				else if (padLowest == 0)
				{
					// pd is how far the button passes the right edge. Another 12 pixels is
					// reserved for the right arrow unless the button is the last one.
					int pd = off + w[size] - width;
					if (need == 0 && scroll.downState != 0)
					{
						// 右侧箭头占位
						pd += (snap+snap)/2;
					}
					if (pd > 0)
					{
						scroll.scrollPos += pd;
						scroll.scroll(width, xNew, 0);
					}
				}
			}

			// Chip indents are moved from content to viewport coordinates.
			for (int key2 = segments != null ? segments.length : 0; key2-- > 0; )
				segments[key2].indent -= scroll.scrollPos;
			// Returns the used width capped at the panel width, or 0 when no item is visible.
			return xNew > width ? width : xNew;
		}
		return 0;
	}

	/**
	 * 登记或清理已监听的动作：列表中动作与标记成对存放，
	 * 传 null 时移除本轮未再登记(标记为 null)的动作.
	 */
	private void updateListeners(Object action)
	{
		// Registering sets the pair's mark to the list. A sweep walks pairs backwards, clearing
		// each mark and dropping pairs whose mark was already null, so an action survives only if
		// it is registered again before the next sweep.
		java.util.ArrayList list = this.listeners;
		int count = list != null ? list.size() : 0;
		if (action != null)
		{
			int index2 = 0;
			while (index2 < count)
			{
				if (list.get(index2) != action)
					index2 += 2;
				else
				{
					list.set(index2 + 1, list);
					return;
				}
			}
			if (list == null)
			{
				listeners = list = new java.util.ArrayList(4);
			}
			list.add(action);
			list.add(list);
			( (EAction) action ).addListener(this);
		}
		else if (count > 0)
		{
			int i = count;
			while (true)
			{
				i -= 2;
				if (i < 0)
				{
					// The list is dropped only when every pair has been removed.
					if (count <= 0) listeners = null;
					return;
				}
				if (list.set(i + 1, null) == null)
				{
					list.remove(i + 1);
					((EAction) list.remove(i)).removeListener(this);
					count -= 2;
				}
			}
		}
	}

	/**
	 * Reports each visible button to the popup panel in panel coordinates; unless resizing, only
	 * buttons whose centre lies inside the strip are reported.
	 */
	protected void paintItems(boolean resizing)
	{
		final int count = items != null ? items.length : 0;
		int x = 0;
		if (count > 0)
		{
			x = -scroller.scrollPos;
			for (int index = 0; index < count; index++)
			{
				final int w = layoutWidths[index];
				if (w > 0)
				{
					int w2 = x + w / 2;
					if (resizing || w2 >= 0 && w2 < getWidth())
					{
						popupPanel.addItem(x + this.getX(), this.getY(), w, this.getHeight(), items[index], index, null);
					}
					x += w;
				}
			}
		}
	}

	/**
	 * 选中项的横向范围：低 16 位为左边，高 16 位为右边；不可见时返回 0.
	 */
	protected int getSelectionRect()
	{
		final int count = items != null ? items.length : 0;
		// Packed as left in the low 16 bits (cast to char) and right in the high 16 bits. For
		// example, x 20, w 60 and getX 10 give left 29 (x is decremented once) and right 90.
		int x = -scroller.scrollPos;
		for (int index = 0; index < count; index++)
		{
			final int w = layoutWidths[index];
			if (index == selected)
			{
				int end = (x--) + w;
				// A left arrow's position sits in bits 16-30 of upState plus 11; a selection
				// ending before that is hidden and gives 0.
				int xx = scroller.upState >> 16;
				if (xx != 0)
				{
					xx = (xx & 32767) + 11;
					if (end <= xx)
						return 0;
					x = x < xx ? xx : x;
				}
				xx = scroller.downState >> 16;
				if (xx > 0)
				{
					if (x >= xx)
						return 0;
					end = end > xx ? xx : end; // right overflow
				}
				return (char) (x + getX() ) | (end + getX() ) << 16;
			}
			x += w;
		}
		return 0;
	}

	/**
	 * paint.
	 */
	@Override
	public void paint(Graphics g)
	{
		final int width = getWidth();
		final int height = getHeight();

		final int count = items != null ? items.length : 0;

		int x = - scroller.scrollPos;
		final int size = popupPanel.getTitleFont().getSize();

		UI2019 bgui = UI2019.get(g, true);

		for (int index = 0; index < count; index++)
		{
			String text = this.labels[index];
			int w = layoutWidths[index];
			final int sx = x + w;
			if (text != null && w > 0 && sx > 0 && x < width)
			{
				// The highlight is inset by a tenth of the spare width, less one pixel when
				// positive; the division is done on ints before widening to float.
				float movex = (w - widths[index]) / 10;

				if (movex > 0)
				{
					movex -= 1;
				}

				float xx0 = x + movex, y = UIConstants.DPIAdjust(3f), ww = w - 2f * movex,
						  hh = LayoutSizes.TOOLBTN_HEIGHT - UIConstants.DPIAdjust(4f);

				boolean sel = index == selected;
				if (sel || index == hovered)
				{
					if (sel)
					{
						bgui.rect( xx0,  y,  ww,  hh,  hh, 16, UIConstants.C2019_SELECTED, 0f );
					}
					else
					{
						bgui.rect( xx0,  y,  ww,  hh,  hh, 16, UIConstants.C2022_MENUBUTTON_ROLLOVER, 0f );
						bgui.rect( xx0,  y,  ww,  hh,  hh, 16, UIConstants.C2022_MENUBUTTON_ROLLOVER, UIConstants.DPIAdjust(1f));
					}
				}

				g.setColor(sel ? Color.white : UIConstants.C2019_FONT);
				EBeanUtilities.paintText(g, text, x + (w - widths[index]) / 2,
						(LayoutSizes.TOOLBTN_HEIGHT - size) / 2 + (UIConstants.OS==1?1:0),
						popupPanel.getTitleFont(), 0);
			}
			x = sx;
		}
		scroller.paintArrows(g, 0, height);

	}

	/**
	 * processMouseEvent.
	 *
	 * @param e MouseEvent
	 */
	@Override
	protected void processMouseEvent(MouseEvent e)
	{
		switch (e.getID())
		{
			case MouseEvent.MOUSE_PRESSED:
				// Presses over the scroll arrows or away from a button, or with a button other
				// than the left one, leave the selection alone.
				if (scroller.handleMouse(e, 2) == 0 && hovered >= 0 && EBeanUtilities.isLeftButton(e))
				{
					final int sel = selected;
					// A double-click on a button that was already selected and pressed collapses
					// the expanded panel instead of reselecting it.
					if (pressed && sel == hovered && e.getClickCount() >= 2)
					{
						pressed = false;
						popup = null;
						popupPanel.setExpanded(false, true);
						break;
					}
					pressed = sel == hovered || popupPanel.expanded;
					setSelected(8192 | hovered, null);
				}
				break;
			case MouseEvent.MOUSE_RELEASED:
				scroller.handleMouse(e, -1);
				break;
			case MouseEvent.MOUSE_ENTERED:
				updateHover(e);
				break;
			case MouseEvent.MOUSE_EXITED:
				updateHover(null);
				break;
			default:
				break;
		}
		super.processMouseEvent(e);
	}

	@Override
	protected void processMouseMotionEvent(MouseEvent e)
	{
		if (e.getID() == MouseEvent.MOUSE_MOVED)
		{
			updateHover(e);
		}
		super.processMouseMotionEvent(e);
	}

	private void updateHover(MouseEvent e)
	{
		final int x = e == null ? -1 : e.getX();
		final int y = e == null ? -1 : e.getY();
		pointerZone = scroller.handleMouse(e, 0);
		int hit = -1;
		// The hit test subtracts button widths from the scrolled x until it goes negative; presses
		// on arrows or outside the button height hit nothing.
		if (x > 0 && pointerZone == 0)
		{
			// 箭头区域和越界位置不算命中项
			if (y >= 0 && y < LayoutSizes.TOOLBTN_HEIGHT)
			{
				int x2 = x + scroller.scrollPos;
				final int count = items != null ? items.length : 0;
				for (int index = 0; index < count; index++)
				{
					x2 -= layoutWidths[index];
					if (x2 < 0)
					{
						hit = index;
						break;
					}
				}
			}
		}
		if (hovered != hit)
		{
			final int last = hovered;
			hovered = hit;
			// The shortcut registration is changed only when the pointer moves between "over a
			// button" and "over none".
			if ( (hit < 0) != (last < 0) )
			{
				EShortcut.registerEvent(hit < 0 ? -1 : 0, this);
			}
			repaint();
		}
	}

	/**
	 * addImpl.
	 *
	 * @param comp       Component
	 * @param constraint Object
	 * @param index      int
	 */
	@Override
	protected void addImpl(Component comp, Object constraint, int index)
	{
		// addImpl also serves as a signal channel: adding this panel with no parent sweeps
		// listeners; adding it with an index whose low byte is 10 posts a bus event. A null
		// component with index 1 repaints, and a null component with the scroller as constraint
		// relays out the strip. Other components are added normally.
		if (comp != null)
		{
			if (comp == this)
			{
				if (this.getParent() == null)
				{
					updateListeners(null);
				}
				else if ( (byte) index == 10 )
				{
					context.getEventBus().post(16777216);
				}
			}
			else
			{
				super.addImpl(comp, constraint, index);
			}
			return;
		}
		else if (index == 1)
		{
			this.repaint();
		}
		else if (constraint == scroller)
		{
			if (this.segments != null)
			{
				popupPanel.doLayout();
				popupPanel.handleRequest(10, 0, null);
			}
			layoutItems(getWidth());
			popupPanel.repaint();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object obj = e.getSource();
		if (obj instanceof EButtonMenu)
		{
			// An ID-0 event from the button menu clears the popup reference, so the next expanded
			// selection creates a new popup.
			if (popup instanceof MenuPanel && e.getID() == 0)
			{
				popup = null;
				repaint();
			}
		}
		else if (obj instanceof Object[])
		{
			Object[] es = (Object[]) obj;
			// For a left-button press on this panel over the selected button, popup is marked so
			// that setSelected skips re-showing the menu. For any other button, slot 0 of the
			// array is cleared.
			if (es[2] == this && EBeanUtilities.isLeftButton((MouseEvent) es[1]))
			{
				if (hovered == selected)
				{
					// 已是当前项
					popup = this;
				}
				else
				{
					es[0] = null;
				}
			}
		}

	}

	/**
	 * 当前选中项的文字:越界或未选中返回 null.
	 */
	public String getSelectedLabel()
	{
		if (this.selected >= 0 && items != null && this.selected < items.length)
		{
			return labels[this.selected];
		}
		return null;
	}

	/**
	 * Resets the press state and popup reference, then collapses the owning panel.
	 */
	public void close()
	{
		pressed = false; popup = null;
		popupPanel.setExpanded(false, true);
	}

}
