/*
 * Builds a vertical strip of page buttons for a navigation pane from the menu items that
 * context.findPage supplies, and lets the user scroll the strip with arrows that react to
 * hovering. rebuild makes one PooledMenuItem per item and keys it by order in buttonsByOrder. It
 * then arranges the buttons into visibleButtons and, for app types 0 to 2, filters them against a
 * per-type saved order list kept in the host options under keys (0, 6, 42). doLayout positions the
 * buttons and sets the arrow states that paintComponent and processMouseMotionEvent read. A
 * check-box overflow menu (subItems) chooses which buttons show, and each change runs selectOrder,
 * saveSelection and refresh, which rebuilds the strip.
 */
package emo.system;

import app.comment.RevisionPanel;
import app.constants.NavigationMetrics;
import app.dialog.line.widget.SwingUtils;
import app.pdf.view.PdfSupport;
import app.sheet.view.SheetView;
import g.x.b.OfdExporter;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.data.IResource;
import emo.ebeans.taskpane.ITaskPanel;
import ui.LayoutMetrics;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.Timer;

public class ToolbarPanel extends JPanel implements ActionListener
{

	/**
	 * Supplies the page list, the host application (menu resource, options, appType, style flags)
	 * and panel switching.
	 */
	NavigationPanel				context;

	/**
	 * Receives the mouse events that the arrows do not consume, and its level selects the narrower
	 * button indent in doLayout.
	 */
	private DockedTaskPanel		host;

	/**
	 * Filled by context.findPage in rebuild and may hold null entries, which both passes over it
	 * skip.
	 */
	private Vector				items						= new Vector();

	/**
	 * Buttons that are laid out, in display order. doLayout stacks them top to bottom,
	 * containsOrder scans them, and saveSelection records their orders.
	 */
	private Vector				visibleButtons				= new Vector();

	/**
	 * For app types 0 to 2, every candidate button in display order, shown or not. ensureSubItems
	 * leaves out the last entry, so check boxes cover indices 0 to size-2.
	 */
	ArrayList					allButtons					= new ArrayList();

	/**
	 * Maps an item's order, autoboxed to Integer, to its button. A second item with the same order
	 * replaces the first button.
	 */
	private Hashtable			buttonsByOrder				= new Hashtable();

	/**
	 * Order of the current page. Its button starts selected and stays in the strip even when
	 * filtering would drop it.
	 */
	private int					selectedOrder;

	/**
	 * Set by rebuild. refresh skips rebuilding only when this is true, no sub items exist and the
	 * selected order is shown by default. selectOrder clears it to force a rebuild.
	 */
	private boolean				dirty						= false;

	/**
	 * Check boxes of the overflow menu in one 38-slot array. Each app type owns the slice
	 * [getSubItemStart(), subItemEnd()): 0..9 for type 0, 10..21 for type 1 and 21..36 for type 2.
	 */
	MenuCheckBox[]				subItems;

	/**
	 * Viewport that doLayout places below the upper arrow and shortens by the arrows' heights.
	 */
	private JPanel				contentPanel;

	/**
	 * Holds every shown button at full strip height and is scrolled by placing it at y =
	 * -scrollOffset inside contentPanel.
	 */
	private JPanel				buttonPanel;

	/**
	 * 0 while the arrow is hidden, otherwise (y << 16) | rolloverFlag. doLayout always puts the
	 * upper arrow at y = 1.
	 */
	private int					upperArrowState;

	/**
	 * Same packing as upperArrowState. The y in the high bits is the bottom edge of the shortened
	 * viewport.
	 */
	private int					lowerArrowState;

	/**
	 * Pixels the button panel is shifted up. The timer changes it by 4 per tick and doLayout
	 * clamps it.
	 */
	private int					scrollOffset				= 0;

	/**
	 * Created on hover over an arrow. Constructed with 500 ms and then given a 20 ms delay, so it
	 * first fires after 500 ms and then every 20 ms.
	 */
	private javax.swing.Timer	scrollTimer;

	private int					pressedArrowState;									// state of the arrow that
																					// started the timer

	static int					arrowHeight					= UIConstants.DPIAdjust(10);

	/**
	 * One row per app type 0 to 2, holding up to 16 orders padded with -1. A row whose first entry
	 * is -1 means no saved choice, and the whole array is persisted as the options value (0, 6,
	 * 42).
	 */
	int[][]						savedOrders;

	public ToolbarPanel(NavigationPanel context, DockedTaskPanel host, int selectedOrder)
	{
		super();
		this.context = context;
		this.host = host;
		this.selectedOrder = selectedOrder;

		setOpaque(false);

		// Builds the buttons straight away, which needs context.host set up because rebuild reads
		// its menu resource, options and appType.
		rebuild();

		// Turns on mouse and motion events without listeners, so the overridden processMouseEvent
		// and processMouseMotionEvent receive them.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	private void rebuild()
	{
		// Marks the strip as freshly built so that the next refresh can skip another rebuild.
		dirty = true;
		EMenuItem item;
		items.clear();
		visibleButtons.clear();
		buttonsByOrder.clear();
		allButtons.clear();
		// Cleared first so that a stale array is not reused when the stored option is no longer an
		// int[][].
		savedOrders = null;
		// Each call adds a new viewport to this panel, and refresh empties the old content before
		// calling rebuild.
		contentPanel = new JPanel(null);
		contentPanel.setOpaque(false);
		add(contentPanel);
		buttonPanel = new JPanel(null);
		buttonPanel.setOpaque(false);

		IResource res = context.host.menuResource;
		PooledMenuItem menuItem;
		context.findPage(host, selectedOrder, items, 1);

		int useAt = context.host.appType;
		int order;
		if (items != null)
		{
			for (int i = 0, size = items.size(); i < size; i++)
			{
				item = (EMenuItem) items.get(i);
				if (item == null)
					continue;

				menuItem = PooledMenuItem.createItem(null, null, item.getText(), item.order << 16, 32768, 16384);
				order = item.order;
				// Picks a resource icon per known order, and orders without a case get no icon
				// here. Order 13 is the only one that also gets a resource action attached.
				switch (order)
				{
					case 0 :
						menuItem.setIcon(res.getIcon(8019));
						break;
					case 1 :
						menuItem.setIcon(res.getIcon(8020));
						break;
					case 2 :
						menuItem.setIcon(res.getIcon(8018));
						break;
					case 4 :
						menuItem.setIcon(res.getIcon(8021));
						break;
					case 6 :
						menuItem.setIcon(res.getIcon(8022));
						break;
					case 9 :
						menuItem.setIcon(res.getIcon(8026));
						break;
					case 12 :
						menuItem.setIcon(res.getIcon(8491));
						break;
					case 13 :
						menuItem.setIcon(res.getIcon(8614));
						menuItem.setAction(context.host.menuResource.getAction(1080));
						break;
					case 64 :
						menuItem.setIcon(res.getIcon(8492));
						break;
					case 65 :
						menuItem.setIcon(res.getIcon(8027));
						break;
					case 66 :
						menuItem.setIcon(res.getIcon(8028));
						break;
					case 67 :
						menuItem.setIcon(res.getIcon(8490));
						break;
					case 256 :
						menuItem.setIcon(res.getIcon(8023));
						break;
					case 272 :
						menuItem.setIcon(res.getIcon(8025));
						break;
					case 512 :
						menuItem.setIcon(res.getIcon(8023));
						break;
					case 513 :
						menuItem.setIcon(res.getIcon(8029));
						break;
					case 514 :
						menuItem.setIcon(res.getIcon(8033));
						break;
					case 515 :
						menuItem.setIcon(res.getIcon(8032));
						break;
					case 516 :
						menuItem.setIcon(res.getIcon(8030));
						break;
					case 517 :
						menuItem.setIcon(res.getIcon(8031));
						break;
					case 518 :
						menuItem.setIcon(res.getIcon(8331));
						break;
					case 4112 :
						menuItem.setIcon(res.getIcon(8648));
						break;
					case 16384 :
						menuItem.setIcon(res.getIcon(8392));
						break;
					case 16388 :
						menuItem.setIcon(res.getIcon(8393));
						break;
					case 16392 :
						menuItem.setIcon(res.getIcon(8030));
						break;
					case 16396 :
						menuItem.setIcon(res.getIcon(8031));
						break;
					default :
						break;
				}
				// user defined pages bring their own icon
				if (order >= 18432)
				{
					// Overrides any icon that the switch above set.
					menuItem.setIcon(item.getIcon());
				}
				menuItem.addActionListener(this);
				// Only the button whose order equals selectedOrder starts selected. The enabled
				// state is copied from the source item.
				menuItem.setSelected(order == selectedOrder);
				menuItem.setEnabled(item.isEnabled());
				buttonsByOrder.put(order, menuItem);
			}

			// The order of the add calls fixes the display order: 2, 0, the type-specific orders,
			// then 67, 1, 4, 6, 13, 9, user pages in item order, and 12 last. For app type 1 with
			// all present this gives 2, 0, 64, 256, 272, 4112, 67, 1, 4, 6, 13, 9, …, 12.
			if (!buttonsByOrder.isEmpty())
			{
				if (buttonsByOrder.get(2) != null)
					visibleButtons.add((PooledMenuItem) buttonsByOrder.get(2));
				if (buttonsByOrder.get(0) != null)
					visibleButtons.add((PooledMenuItem) buttonsByOrder.get(0));
				if (useAt == 0)
				{
					if (buttonsByOrder.get(64) != null)
						visibleButtons.add((PooledMenuItem) buttonsByOrder.get(64));
					if (buttonsByOrder.get(66) != null)
						visibleButtons.add((PooledMenuItem) buttonsByOrder.get(66));
				}
				else if (useAt == 1)
				{
					if (buttonsByOrder.get(64) != null)
						visibleButtons.add((PooledMenuItem) buttonsByOrder.get(64));
					if (buttonsByOrder.get(256) != null)
						visibleButtons.add((PooledMenuItem) buttonsByOrder.get(256));
					if (buttonsByOrder.get(272) != null)
						visibleButtons.add((PooledMenuItem) buttonsByOrder.get(272));
					if (buttonsByOrder.get(4112) != null)
						visibleButtons.add((PooledMenuItem) buttonsByOrder.get(4112));
				}
				else if (useAt == 2)
				{
					if (buttonsByOrder.get(64) != null)
						visibleButtons.add((PooledMenuItem) buttonsByOrder.get(64));
					if (buttonsByOrder.get(512) != null)
						visibleButtons.add((PooledMenuItem) buttonsByOrder.get(512));
					if (buttonsByOrder.get(513) != null)
						visibleButtons.add((PooledMenuItem) buttonsByOrder.get(513));
					if (buttonsByOrder.get(514) != null)
						visibleButtons.add((PooledMenuItem) buttonsByOrder.get(514));
					if (buttonsByOrder.get(515) != null)
						visibleButtons.add((PooledMenuItem) buttonsByOrder.get(515));
					if (buttonsByOrder.get(516) != null)
						visibleButtons.add((PooledMenuItem) buttonsByOrder.get(516));
					if (buttonsByOrder.get(517) != null)
						visibleButtons.add((PooledMenuItem) buttonsByOrder.get(517));
					if (buttonsByOrder.get(518) != null)
						visibleButtons.add((PooledMenuItem) buttonsByOrder.get(518));
				}
				else if (PdfSupport.isPdfType(useAt))
				{
					if (buttonsByOrder.get(16384) != null)
						visibleButtons.add((PooledMenuItem) buttonsByOrder.get(16384));
					if (buttonsByOrder.get(16388) != null)
						visibleButtons.add((PooledMenuItem) buttonsByOrder.get(16388));
				}
				else if (OfdExporter.isOfdType(useAt))
				{
					if (buttonsByOrder.get(16392) != null)
					{
						visibleButtons.add((PooledMenuItem) buttonsByOrder.get(16392));
					}
					if (buttonsByOrder.get(16396) != null)
					{
						visibleButtons.add((PooledMenuItem) buttonsByOrder.get(16396));
					}

				}
				if (buttonsByOrder.get(67) != null)
					visibleButtons.add((PooledMenuItem) buttonsByOrder.get(67));
				if (buttonsByOrder.get(1) != null)
					visibleButtons.add((PooledMenuItem) buttonsByOrder.get(1));
				if (buttonsByOrder.get(4) != null)
					visibleButtons.add((PooledMenuItem) buttonsByOrder.get(4));
				if (buttonsByOrder.get(6) != null)
					visibleButtons.add((PooledMenuItem) buttonsByOrder.get(6));
			}
			// These run even when the map is empty, because get then returns null and nothing is
			// added.
			if (buttonsByOrder.get(13) != null)
				visibleButtons.add((PooledMenuItem) buttonsByOrder.get(13));
			if (buttonsByOrder.get(9) != null)
				visibleButtons.add((PooledMenuItem) buttonsByOrder.get(9));
			// Second pass over the items so that user pages (order 18432 and up) keep their item
			// order. Each one was put into the map in the first loop, so get finds it.
			for (int i = 0, size = items.size(); i < size; i++)
			{
				item = (EMenuItem) items.get(i);
				if (item == null)
					continue;
				order = item.order;
				if (order >= 18432)
				{
					visibleButtons.add((PooledMenuItem) buttonsByOrder.get(order));
				}
			}
			// Order 12 is appended last, so for app types 0 to 2 it ends up as the last entry of
			// allButtons whenever it exists.
			if (buttonsByOrder.get(12) != null)
				visibleButtons.add((PooledMenuItem) buttonsByOrder.get(12));

			// Any stored value other than int[][], including null, leaves savedOrders null and the
			// default visibility rules apply.
			Object bc = context.host.getOptions().getValue(0, 6, 42);
			if (bc instanceof int[][])
			{
				savedOrders = (int[][]) bc;
			}
			Vector tempList = new Vector();
			// For app types 0 to 2 each button is filtered and then collected into allButtons.
			// Other app types put every button on the panel and leave visibleButtons unfiltered.
			for (Object obj : visibleButtons)
			{
				PooledMenuItem button = (PooledMenuItem) obj;
				if (button == null)
					continue;
				if (useAt == 0 || useAt == 1 || useAt == 2)
				{
					// With a saved row, a button is kept only if its order appears in the row.
					// Kept buttons follow visibleButtons order, not the row's order.
					if (savedOrders != null && savedOrders[useAt][0] != -1)
					{
						boolean isHide = false;
						// isHide stops matching after the first hit, so an order listed twice in
						// the row still adds the button only once.
						for (int j = 0; j < savedOrders[useAt].length; j++)
						{
							boolean isVisible = false;
							if (isHide == false && savedOrders[useAt][j] != -1 && button.order == savedOrders[useAt][j])
							{
								isVisible = true;
								isHide = true;
							}
							if (isVisible == true)
							{
								tempList.add(button);
								buttonPanel.add(button);
							}
						}
						// the selected page stays visible even if it was not saved
						if (isHide == false && button.order == selectedOrder && button.order != 0)
						{
							tempList.add(button);
							buttonPanel.add(button);
						}
					}
					else
					{
						// Without a saved row, the default set from isVisibleFor is shown, plus
						// the selected page.
						if (isVisibleFor(button.order, useAt) || button.order == selectedOrder)
						{
							tempList.add(button);
							buttonPanel.add(button);
						}
					}
					allButtons.add(button);
				}
				else
				{
					buttonPanel.add(button);
				}
			}
			if (useAt == 0 || useAt == 1 || useAt == 2)
			{
				// Checks whether the overflow button (order 12) survived the filtering.
				boolean findMore = false;
				for (int i = 0; i < tempList.size(); i++)
				{
					if (((PooledMenuItem) tempList.get(i)).order == 12)
					{
						findMore = true;
					}
				}
				// When it did not and saved orders exist, the last entry of allButtons is appended
				// so the overflow menu stays reachable.
				if (findMore == false && savedOrders != null)
				{
					buttonPanel.add((Component) allButtons.get(allButtons.size() - 1));
					tempList.add((PooledMenuItem) allButtons.get(allButtons.size() - 1));
				}
				visibleButtons = tempList;
				// Builds the check boxes without a menu when the selected page is outside the
				// default set or the last slot of this app type's slice is still empty.
				if (!isVisibleFor(selectedOrder, useAt) || (subItems != null && subItems[subItemEnd() - 1] == null))
				{
					ensureSubItems(null);
				}
				// May replace the filtered list again when the host finds a chart editor.
				updateForEditor();
				if (context.hasLayout())
				{
					// Writes the orders now shown back to the options, but only when the context
					// reports a layout.
					saveSelection(useAt, visibleButtons, null);
				}
			}
		}
		// Attached last so that contentPanel holds the fully populated button panel.
		contentPanel.add(buttonPanel);
	}

	/**
	 * Works in two modes picked by temp. A Vector records the orders of visibleButtons, and temp
	 * is used only as a marker. The subItems array records the indices of the ticked boxes after
	 * syncing the boxes that share temp2's index. Slots past the entries get -1, entries past 16
	 * are dropped, and the result is stored in the options. For example, shown orders [2, 0, 66,
	 * 12] become the row [2, 0, 66, 12, -1, …].
	 */
	private void saveSelection(int useAt, Object temp, Object temp2)
	{
		if (savedOrders == null)
		{
			// Created on first use with every row's first entry set to -1, which means no saved
			// choice for that app type.
			savedOrders = new int[3][16];
			savedOrders[0][0] = -1;
			savedOrders[1][0] = -1;
			savedOrders[2][0] = -1;
		}
		if (temp instanceof Vector)
		{
			for (int i = 0; i < savedOrders[useAt].length; i++)
			{
				if (i < visibleButtons.size() && visibleButtons.get(i) != null)
				{
					savedOrders[useAt][i] = ((PooledMenuItem) visibleButtons.get(i)).order;
				}
				else
				{
					savedOrders[useAt][i] = -1;
				}
			}
		}
		if (temp == subItems)
		{
			int start = getSubItemStart();
			int end = subItemEnd();
			ArrayList subItemsList = new ArrayList(end);

			// If the boxes were never built the list stays empty and the row is written as all -1.
			if (subItems != null && subItems[getSubItemStart()] != null)// sub items already created
			{
				for (int i = start; i < end; i++)
				{
					if (subItems[i] != null)
					{
						if (subItems[i].getIndex() == ((MenuCheckBox) temp2).getIndex())// sync entries sharing the
						// clicked item's index
						{
							subItems[i].setSelected(((MenuCheckBox) temp2).isSelected());
						}

						if (subItems[i].isSelected())
						{
							subItemsList.add(subItems[i].getIndex());
						}
					}
				}
			}
			// Slot i receives the i-th ticked index, in slice order.
			for (int i = 0; i < savedOrders[useAt].length; i++)
			{
				if (i < subItemsList.size() && subItemsList.get(i) != null)
				{
					savedOrders[useAt][i] = (Integer) subItemsList.get(i);
				}
				else
				{
					savedOrders[useAt][i] = -1;
				}
			}
		}
		context.host.getOptions().setValue(0, 6, 42, savedOrders);
	}

	/**
	 * When the host lookup finds "mainChartEditor", the strip is cut down to orders 64 and 67,
	 * whichever exist, in that order.
	 */
	public void updateForEditor()
	{
		if (context.host.lookup("mainChartEditor") != null)
		{
			visibleButtons.clear();
			buttonPanel.removeAll();
			if (buttonsByOrder.get(64) != null)
			{
				visibleButtons.add((PooledMenuItem) buttonsByOrder.get(64));
				buttonPanel.add((Component) buttonsByOrder.get(64));
			}
			if (buttonsByOrder.get(67) != null)
			{
				visibleButtons.add((PooledMenuItem) buttonsByOrder.get(67));
				buttonPanel.add((Component) buttonsByOrder.get(67));
			}
		}
	}

	/**
	 * End of this app type's slice, exclusive. Type 1 gives 10 + 12 = 22, and any other type gives
	 * 0 + 0 = 0, an empty slice.
	 */
	private int subItemEnd()
	{
		int useAt = context.host.appType;
		int subItemNumbers = 0;
		switch (useAt)
		{
			case 0:
			{
				subItemNumbers = 10;
				break;
			}
			case 1:
			{
				subItemNumbers = 12;
				break;
			}
			case 2:
			{
				subItemNumbers = 16;
				break;
			}
			default:
				break;
		}
		return getSubItemStart() + subItemNumbers;
	}

	/**
	 * True only without c2019 style, with the array allocated and with fewer than 7 filled slots.
	 * For example, 7 built boxes give false. ensureSubItems reallocates the array when this is
	 * true.
	 */
	private boolean hasRoomForSubItems()
	{
		if (context.host.c2019Style == true)
			return false;
		if (subItems != null)
		{
			int hasRightCheckBoxes = 0;
			for (int i = 0; i < subItems.length; i++)
			{
				if (subItems[i] != null)
				{
					hasRightCheckBoxes++;
				}
			}
			if (hasRightCheckBoxes < 8 - 1)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Default visibility with no saved row: a type-specific set plus orders 0, 1, 2, 9, 12, 13 and
	 * 67 for every type. For example, (272, 1) is true, (272, 0) is false and (9, any) is true.
	 */
	private boolean isVisibleFor(int order, int app)
	{
		boolean visible = false;
		switch (app)
		{
			case 0 :
				switch (order)
				{
					case 66 :
						visible = true;
						break;
				}

				break;
			case 1 :
				switch (order)
				{
					case 256 :
						visible = true;
						break;
					case 257 :
						visible = true;
						break;
					case 272 :
						visible = true;
						break;
				}
				break;
			case 2 :
				switch (order)
				{
					case 513 :
						visible = true;
						break;
					case 516 :
						visible = true;
						break;
					case 517 :
						visible = true;
						break;
				}
				break;
		}
		// items shown for every application
		switch (order)
		{
			case 0 :
				visible = true;
				break;
			case 1 :
				visible = true;
				break;
			case 2 :
				visible = true;
				break;
			case 9 :
				visible = true;
				break;
			case 12 :
				visible = true;
				break;
			case 13 :
				visible = true;
				break;
			case 67 :
				visible = true;
				break;
		}

		return visible;
	}

	public void setSelectedOrder(int selectedOrder)
	{
		this.selectedOrder = selectedOrder;
	}

	public int getSelectedOrder()
	{
		return selectedOrder;
	}

	@Override
	public void doLayout()
	{
		int start = 0;
		int height = getHeight();
		// Buttons start at this x and fill the rest of the width. The compact indent applies in
		// c2019 style or when the docked host is nested (level > 0).
		int width = start + (context.host.c2019Style ? NavigationMetrics.compactButtonX
				: (host != null && host.level > 0 ? NavigationMetrics.compactButtonX : NavigationMetrics.buttonX));
		int y = 0;
		int buttonY = y;

		if (visibleButtons != null)
		{
			int total = visibleButtons.size();
			int h = LayoutMetrics.buttonHeight;
			int margin = LayoutMetrics.buttonGap;
			// Height needed for n buttons with n-1 gaps. With a 24 px button and a 4 px gap, 5
			// buttons need 5*24 + 4*4 = 136.
			int buttonAreaHeight = total * h + (total - 1) * margin;

			if (height < buttonAreaHeight)
			{
				// At the top no upper arrow is drawn, and a negative offset left by the upper
				// timer is reset to 0.
				if (scrollOffset <= 0)
				{
					upperArrowState = 0;
					scrollOffset = 0;
				}
				else
				{
					// Shows the upper arrow at y = 1 and keeps its rollover flag in the low 16
					// bits. The viewport then starts below the arrow.
					upperArrowState = (1 << 16) | (short) upperArrowState;
					y += arrowHeight;
					height -= arrowHeight;
				}
				// If scrolling went past the end, the offset is pulled back so the last button
				// sits on the viewport's bottom edge.
				if (scrollOffset > 0 && height >= buttonAreaHeight - scrollOffset)
				{
					scrollOffset = buttonAreaHeight - height;
				}
				if (height >= buttonAreaHeight - scrollOffset)
				{
					lowerArrowState = 0;
				}
				else
				{
					height -= arrowHeight;
					// The lower arrow sits right below the shortened viewport. A negative height
					// is treated as 0 for the arrow's y.
					lowerArrowState = ((y + (height < 0 ? 0 : height)) << 16) | (short) lowerArrowState;
				}

				// Stops the timer once the arrow it was started from is hidden, or its state value
				// has changed, because the two states are compared by value.
				if (scrollTimer != null)
				{
					if ((upperArrowState == 0 && pressedArrowState != lowerArrowState)
							|| (lowerArrowState == 0 && pressedArrowState != upperArrowState))
					{
						scrollTimer.stop();
						scrollTimer = null;
						pressedArrowState = 0;
					}
				}
			}
			else
			{
				// Everything fits, so scrolling and arrows are reset and the button panel takes
				// the full height.
				scrollOffset = 0;
				lowerArrowState = upperArrowState = 0;
				buttonAreaHeight = height;
			}
			for (Object obj : visibleButtons)
			{
				PooledMenuItem button = (PooledMenuItem) obj;
				// Button y values are relative to buttonPanel and always start at 0, because
				// buttonY was taken before y moved past the upper arrow.
				button.setBounds(width, buttonY, getWidth() - width, h);
				buttonY = buttonY + h + margin;
			}
			contentPanel.setBounds(0, start + y, getWidth(), height);
			// Moving the panel up by scrollOffset inside the clipping viewport produces the
			// scroll.
			buttonPanel.setBounds(0, -scrollOffset, getWidth(), buttonAreaHeight);
		}
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public void refresh()
	{
		// With check boxes built, or a selected page outside the default set, only the viewport's
		// children are removed. Otherwise everything is cleared through clearAll.
		if (hasSubItems() || !isVisibleFor(selectedOrder, context.host.appType))
		{
			contentPanel.removeAll();
			// For order 4112 the task panel is laid out again when it is a RevisionPanel.
			if (selectedOrder == 4112)
			{
				ITaskPanel panel = context.getTaskPanel(selectedOrder);
				if (panel instanceof RevisionPanel)
				{
					((RevisionPanel) panel).doLayout();
				}
			}
		}
		else
		{
			clearAll();
		}
		// Rebuilds unless the strip is freshly built, has no sub items and the selected page is
		// shown by default.
		if (!(dirty == true && hasSubItems() == false && isVisibleFor(selectedOrder, context.host.appType)))
		{
			rebuild();
			dirty = true;
		}
		doLayout();
		repaint();
	}

	private void clearAll()
	{
		// Also empties the lookup collections so that rebuild starts from nothing.
		EBeanUtilities.clearComponent(this);
		items.clear();
		visibleButtons.clear();
		buttonsByOrder.clear();
		allButtons.clear();
	}

	public void selectOrder(int oldOrder, int newOrder)
	{
		// Does nothing when the order is unchanged or is 13. replacePanel is passed the current
		// selectedOrder, not oldOrder.
		if (oldOrder != newOrder && newOrder != 13)
		{
			context.replacePanel(selectedOrder, newOrder);

			if (!buttonsByOrder.isEmpty())
			{
				if (buttonsByOrder.get(oldOrder) != null)
					((PooledMenuItem) buttonsByOrder.get(oldOrder)).setSelected(false);
				if (buttonsByOrder.get(newOrder) != null)
					((PooledMenuItem) buttonsByOrder.get(newOrder)).setSelected(true);
			}
			selectedOrder = newOrder;
			int start = getSubItemStart();
			int end = subItemEnd();
			// Ticks the check box for the new page in this app type's slice and refreshes for each
			// match.
			if (subItems != null && subItems[getSubItemStart()] != null)
			{
				for (int i = start; i < end; i++)
				{
					if (subItems[i] != null)
					{
						if (newOrder == subItems[i].getIndex())
						{
							subItems[i].setSelected(true);
							refresh();
						}
					}
				}
			}

			// Inside this branch newOrder never equals oldOrder, so this condition holds. dirty is
			// cleared and refresh always rebuilds.
			if (!(isVisibleFor(newOrder, context.host.appType) && newOrder == oldOrder))
			{
				dirty = false;
				refresh();
			}
		}
	}

	private void showOverflowMenu(PooledMenuItem button)
	{
		// Opens the menu level with the clicked button, moved up so it starts no lower than the
		// panel height minus one button height.
		final int height = Integer.min(getHeight() - button.getHeight(), button.getY());
		EButtonMenu menu = new EButtonMenu(this, LayoutMetrics.menuOffset, height + LayoutMetrics.menuOffset, 0,
				8192);
		menu.exFlag |= 8;
		ensureSubItems(menu);
		add(menu);
		menu.show(null, 0, 0);
	}

	/**
	 * Returns the check-box array and, when a menu is given, fills it. Boxes are built once per
	 * slice and reused on later calls.
	 */
	private MenuCheckBox[] ensureSubItems(EButtonMenu menu)
	{

		// A new array discards every slice. This happens when there is no array yet, when
		// hasRoomForSubItems is true, or in host mode 1.
		if (subItems == null || hasRoomForSubItems() || context.host.getMode() == 1)
		{
			subItems = new MenuCheckBox[38];
		}
		// Leaves out the last entry of allButtons, which the display order puts last.
		int count = allButtons.size() - 1;
		int start = getSubItemStart();
		// Builds the boxes if either the first or the last slot of the slice is empty, and
		// otherwise reuses the existing boxes in slot order.
		if (subItems[start] == null || subItems[subItemEnd() - 1] == null)
		{
			// build the check boxes of the overflow menu
			String[] itemNames = new String[count];
			for (int i = 0; i < count; i++)
			{
				itemNames[i] = ((PooledMenuItem) allButtons.get(i)).getToolTipText();
			}
			int maxWidthString = SwingUtils.maxStringWidth(itemNames, getFontMetrics(UIConstants.FONT), 0);

			// Every box gets the same width: the widest tooltip text plus the menu's left and
			// right insets.
			int windowWidth = maxWidthString + LayoutMetrics.menuLeftInset + LayoutMetrics.menuRightInset;
			for (int i = 0; i < count; i++)
			{
				MenuCheckBox check = new MenuCheckBox(this, ((PooledMenuItem) allButtons.get(i)).getToolTipText(),
						false, (char) 0);
				// Boxes fill the slice from its start in allButtons order. Each box is ticked when
				// its order is currently shown.
				subItems[start++] = check;
				check.addActionListener(this);

				check.setIndex(((PooledMenuItem) allButtons.get(i)).order);
				check.setSelected(containsOrder(check.getIndex()));
				// The box for order 1 follows its button's enabled state. It is unticked and
				// disabled while the active view has a selection handler, and unticked when its
				// button is showing but the box is disabled.
				if (check.getIndex() == 1)
				{
					check.setEnabled(((PooledMenuItem) allButtons.get(i)).isEnabled());
					if (context != null && context.host != null)
					{
						SheetView view = (SheetView) context.host.getActiveView();
						if (view != null)
						{
							if (view.getSelectionHandler() != null)
							{
								check.setSelected(false);
								check.setEnabled(false);
							}
						}
					}
					if (((PooledMenuItem) allButtons.get(i)).isShowing() && !check.isEnabled())
					{
						check.setSelected(false);
					}
				}
				check.setVisible(true);
				// The last box is given a height of twice the menu gap instead of the normal item
				// height.
				if (i == count - 1)
				{
					check.setPreferredSize(new Dimension(windowWidth, LayoutMetrics.menuGap * 2));
				}
				else
				{
					check.setPreferredSize(new Dimension(windowWidth, LayoutMetrics.menuItemHeight));
				}
				if (menu != null)
					menu.add(check);
			}
		}
		else
		{
			if (menu != null)
			{
				for (int i = 0; i < count; i++)
				{
					menu.add(subItems[start++]);
				}
			}
		}
		return subItems;
	}

	/**
	 * Linear scan that compares item.order against the given order.
	 */
	private boolean containsOrder(int order)
	{
		Iterator iter = visibleButtons.iterator();
		PooledMenuItem item = null;

		while (iter.hasNext())
		{
			item = (PooledMenuItem) iter.next();
			if (item.order == order)
				return true;
		}
		return false;
	}

	/**
	 * First slot of this app type's slice. Types other than 0, 1 and 2 get 0.
	 */
	private int getSubItemStart()
	{
		int i = 0;
		int useAt = context.host.appType;
		switch (useAt)
		{
			case 0 :
				i = 0;
				break;
			case 1 :
				i = 10;
				break;
			case 2 :
				i = 21;
				break;
		}
		return i;
	}

	/**
	 * set enabled of the order component
	 *
	 * @param order
	 * @param enabled
	 */
	public void setOrderEnabled(int order, boolean enabled)
	{
		// A non-negative order enables or disables that one button. An unknown order returns here
		// without touching the check boxes.
		if (order >= 0)
		{
			if (buttonsByOrder != null && buttonsByOrder.get(order) != null)
			{
				((PooledMenuItem) buttonsByOrder.get(order)).setEnabled(enabled);
			}
			else
			{
				return;
			}
			int start = getSubItemStart();
			// Matching check boxes are updated only when the slice is built and hasRoomForSubItems
			// is false.
			if (subItems != null && (!hasRoomForSubItems()) && subItems[start] != null)
			{
				for (int i = start; i < subItemEnd(); i++)
				{
					if (subItems[i] != null)
					{
						if (subItems[i].getIndex() == order)
						{
							subItems[i].setEnabled(enabled);
						}
					}
				}
			}
		}
		else
		{
			// A negative order switches a fixed group of buttons for the current app type at once.
			int app = context.host.appType;
			if (buttonsByOrder != null)
			{
				if (app == 0)
				{
					if (buttonsByOrder.get(64) != null)
						((PooledMenuItem) buttonsByOrder.get(64)).setEnabled(enabled);
					if (buttonsByOrder.get(65) != null)
						((PooledMenuItem) buttonsByOrder.get(65)).setEnabled(enabled);
					if (buttonsByOrder.get(66) != null)
						((PooledMenuItem) buttonsByOrder.get(66)).setEnabled(enabled);
					if (buttonsByOrder.get(67) != null)
						((PooledMenuItem) buttonsByOrder.get(67)).setEnabled(enabled);

				}
				else if (app == 1)
				{
					if (buttonsByOrder.get(64) != null)
						((PooledMenuItem) buttonsByOrder.get(64)).setEnabled(enabled);
					if (buttonsByOrder.get(256) != null)
						((PooledMenuItem) buttonsByOrder.get(256)).setEnabled(enabled);
					if (buttonsByOrder.get(272) != null)
						((PooledMenuItem) buttonsByOrder.get(272)).setEnabled(enabled);
					if (buttonsByOrder.get(67) != null)
						((PooledMenuItem) buttonsByOrder.get(67)).setEnabled(enabled);
					if (buttonsByOrder.get(4112) != null)
						((PooledMenuItem) buttonsByOrder.get(4112)).setEnabled(enabled);

				}
				else if (app == 2)
				{
					if (buttonsByOrder.get(512) != null)
						((PooledMenuItem) buttonsByOrder.get(512)).setEnabled(enabled);
					if (buttonsByOrder.get(513) != null)
						((PooledMenuItem) buttonsByOrder.get(513)).setEnabled(enabled);
					if (buttonsByOrder.get(514) != null)
						((PooledMenuItem) buttonsByOrder.get(514)).setEnabled(enabled);
					if (buttonsByOrder.get(515) != null)
						((PooledMenuItem) buttonsByOrder.get(515)).setEnabled(enabled);
					if (buttonsByOrder.get(516) != null)
						((PooledMenuItem) buttonsByOrder.get(516)).setEnabled(enabled);
					if (buttonsByOrder.get(517) != null)
						((PooledMenuItem) buttonsByOrder.get(517)).setEnabled(enabled);
					if (buttonsByOrder.get(518) != null)
						((PooledMenuItem) buttonsByOrder.get(518)).setEnabled(enabled);
					if (buttonsByOrder.get(67) != null)
						((PooledMenuItem) buttonsByOrder.get(67)).setEnabled(enabled);
					if (buttonsByOrder.get(64) != null)
						((PooledMenuItem) buttonsByOrder.get(64)).setEnabled(enabled);
				}
				else if (PdfSupport.isPdfType(app))
				{
					if (buttonsByOrder.get(16384) != null)
						((PooledMenuItem) buttonsByOrder.get(16384)).setEnabled(enabled);
					if (buttonsByOrder.get(16388) != null)
						((PooledMenuItem) buttonsByOrder.get(16388)).setEnabled(enabled);
				}
				else if (OfdExporter.isOfdType(app))
				{
					if (buttonsByOrder.get(16392) != null)
						((PooledMenuItem) buttonsByOrder.get(16392)).setEnabled(enabled);
					if (buttonsByOrder.get(16396) != null)
						((PooledMenuItem) buttonsByOrder.get(16396)).setEnabled(enabled);
				}
			}
		}
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		boolean isC2019 = context.host.c2019Style;
		int w = LayoutMetrics.arrowWidth;
		int x = 0;
		int wordStart;
		int useAt = context.host.appType;
		if (useAt == 0 || useAt == 1 || useAt == 2)
		{
			if (context.host.lookup("mainChartEditor") == null)
			{
				// Separator drawn 3 px above the last button's top. With 5 buttons, 24 px high and
				// 4 px apart, that is y = 4*28 - 3 = 109.
				int y = (visibleButtons.size() - 1) * (LayoutMetrics.buttonHeight + LayoutMetrics.buttonGap) - 3;
				g.setColor(Color.LIGHT_GRAY);
				wordStart = UIConstants.DPIAdjust(8);
				g.drawLine(wordStart, y, UIConstants.DPIAdjust(34), y);
			}
		}
		for (int i = 0; i < 2; i++)
		{
			// The arrow's y comes from the high 16 bits, and a nonzero low half (rollover) selects
			// the highlighted colours.
			int state = i == 0 ? upperArrowState : lowerArrowState;

			if (state != 0)
			{
				int y = state >> 16;

				if (isC2019)
				{
					g.setColor((((short) state != 0) ? UIConstants.C2019_THUMB_PRESSED_BORDER
							: UIConstants.C2019_BUTTON_NORMAL));
					g.fillRect(x + 1, y + 1, w - 3, arrowHeight - 1);
					g.drawRect(x, y, w - 3, arrowHeight - 1);
					g.setColor(UIConstants.C2019_MENUSCROLL_ARROW);
				}
				else
				{
					g.setColor(((short) state != 0) ? UIConstants.MENU_ROLLOVER_GRADIENT_COLOR_2
							: UIConstants.OBJECT_BACKCOLOR);
					g.fillRect(x + 1, y + 1, w - 3, arrowHeight - 1);
					g.setColor(((short) state != 0) ? UIConstants.MENU_BORDER_COLOR : UIConstants.DISABLED_TEXT_COLOR);
					g.drawRect(x, y, w - 3, arrowHeight - 1);
					g.setColor(Color.black);
				}
				// The direction argument is 1 when this state equals the upper state and 0
				// otherwise.
				EBeanUtilities.drawArrow(g, y + UIConstants.DPIAdjust(3), x + (w >> 1), UIConstants.DPIAdjust(4),
						state == upperArrowState ? 1 : 0,
						UIConstants.C2019_MENUSCROLL_ARROW);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{

		Object obj = e.getSource();

		// Each timer tick moves 4 px in the direction of the arrow that started the timer, then
		// relayouts so doLayout can clamp the offset and update the arrows.
		if (obj == scrollTimer)
		{
			int scroll = scrollOffset;
			if (pressedArrowState == upperArrowState)
			{
				// Near the top the offset becomes -4, which doLayout resets to 0 while hiding the
				// upper arrow.
				if (scroll <= arrowHeight)
				{
					scroll = 0;
				}
				scrollOffset = scroll - 4;
			}
			else
			{
				// Starting from the top, the first step also skips the arrow height. With
				// arrowHeight 10 the offset goes from 0 to 14, making room for the upper arrow
				// that is about to appear.
				if (scroll == 0)
				{
					scroll = arrowHeight;
				}
				scrollOffset = scroll + 4;
			}
			revalidate();
			repaint();
		}
		else
		{
			if (obj instanceof PooledMenuItem)
			{
				PooledMenuItem item = (PooledMenuItem) obj;
				int order = item.order;
				// Order 13 buttons are skipped here because their attached resource action handles
				// the click.
				if (order == 13)
				{
					return;
				}
				if (order == 12)
				{// show the overflow menu
					showOverflowMenu(item);
					return;
				}
				else
				{
					selectOrder(selectedOrder, order);
				}
			}
			if (obj instanceof MenuCheckBox)
			{
				// Handles only clicks with no known pointer position or with the pointer within
				// textWidth. Clicks to the right of the text are ignored.
				if (!(((MenuCheckBox) obj).getMousePosition() != null && ((MenuCheckBox) obj).getMousePosition().getX() > ((MenuCheckBox) obj).textWidth))
				{
					int order = 0;
					int start = getSubItemStart();
					int end = subItemEnd() - 1;
					int copySubItemEnd = end;
					int useAt = context.host.appType;
					// Ticking a box selects its page, and ticking order 0 also sets
					// context.sticky.
					if (((MenuCheckBox) obj).isSelected())
					{
						order = ((MenuCheckBox) obj).getIndex();
						if (order == 0)
						{
							context.sticky = true;
						}
					}
					else
					{
						int hasCheckBox = 0;
						int index = ((MenuCheckBox) obj).getIndex();
						// Scans the slice from its end down, syncing boxes with the same index and
						// counting the ticked ones. order ends as the ticked index in the lowest
						// slot, or 0 if none is ticked.
						for (; end > start - 1; end--)
						{
							if (subItems[end] != null)
							{
								if (index == subItems[end].getIndex())
								{
									subItems[end].setSelected(((MenuCheckBox) obj).isSelected());
								}
								if (subItems[end].isSelected())
								{
									hasCheckBox++;
									order = subItems[end].getIndex();
								}
							}
						}
						if (index == 0)
						{
							context.sticky = false;
						}
						// When the only box still ticked is order 13, or none is ticked,
						// context.showLeft is called with -10 and false.
						if (hasCheckBox == 1)
						{
							for (int i = copySubItemEnd; i > start - 1; i--)
							{
								if (subItems[i] != null)
								{
									if (subItems[i].isSelected() && subItems[i].getIndex() == 13)
									{
										context.showLeft(-10, false);
									}
								}
							}
						}
						if (hasCheckBox == 0)// no item is checked any more
						{
							context.showLeft(-10, false);
						}
					}
					// selectOrder ignores order 13 and the current order. The tick state is saved
					// and the strip rebuilt either way.
					selectOrder(selectedOrder, order);
					saveSelection(useAt, subItems, obj);
					refresh();
				}
			}
		}
	}

	/**
	 * Does in code what clicking a check box does, using the first box anywhere in the array with
	 * this order. Requires subItems to be built and to contain that order.
	 */
	public void setSubItemSelected(int order, boolean select)
	{
		MenuCheckBox temp = null;
		for (int i = 0; i < subItems.length; i++)
		{
			if (subItems[i] != null && subItems[i].getIndex() == order)
			{
				temp = subItems[i];
				subItems[i].setSelected(select);
				break;
			}
		}

		int order2 = 0;
		int start = getSubItemStart();
		int end = subItemEnd() - 1;
		int copySubItemEnd = end;
		int useAt = context.host.appType;
		if (temp.isSelected())
		{
			order2 = temp.getIndex();
			if (order2 == 0)
			{
				context.sticky = true;
			}
		}
		else
		{
			int hasCheckBox = 0;
			int index = temp.getIndex();
			for (; end > start - 1; end--)
			{
				if (subItems[end] != null)
				{
					if (index == subItems[end].getIndex())
					{
						subItems[end].setSelected(temp.isSelected());
					}
					if (subItems[end].isSelected())
					{
						hasCheckBox++;
						order2 = subItems[end].getIndex();
					}
				}
			}
			if (index == 0)
			{
				context.sticky = false;
			}
			if (hasCheckBox == 1)
			{
				for (int i = copySubItemEnd; i > start - 1; i--)
				{
					if (subItems[i] != null)
					{
						if (subItems[i].isSelected() && subItems[i].getIndex() == 13)
						{
							context.showLeft(-10, false);
						}
					}
				}
			}
			if (hasCheckBox == 0)// no item is checked any more
			{
				context.showLeft(-10, false);
			}
		}
		selectOrder(selectedOrder, order2);
		saveSelection(useAt, subItems, temp);
		refresh();

	}

	/**
	 * True as soon as the array is allocated, even when every slot is empty.
	 */
	private boolean hasSubItems()
	{
		if (subItems != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	protected void processMouseEvent(MouseEvent e)
	{
		if (isEnabled() == false)
			return;
		int ID = e.getID();
		// Enter and exit go to the motion handler so the arrow rollover updates. All other mouse
		// events are passed to the docked host.
		if (ID == MouseEvent.MOUSE_EXITED || ID == MouseEvent.MOUSE_ENTERED)
		{
			processMouseMotionEvent(e);
			return;
		}
		host.processMouseEvent(e);
	}

	@Override
	protected void processMouseMotionEvent(MouseEvent e)
	{
		// Handles only unmodified events while an arrow is shown, and consumes them. Otherwise the
		// event goes to the host.
		if (e.getModifiers() == 0 && (upperArrowState | lowerArrowState) != 0)
		{
			for (int i = 0; i < 2; i++)
			{
				int rolloverState = i == 0 ? upperArrowState : lowerArrowState;

				if (rolloverState != 0)
				{
					int x = e.getX(), y = e.getY(), t;
					int arrowY = (rolloverState >> 16);
					// Hit test against the arrow box, which spans x from DPIAdjust(3) for
					// arrowWidth and y from arrowY for arrowHeight.
					t = (x >= UIConstants.DPIAdjust(3) && y >= arrowY
							&& x < UIConstants.DPIAdjust(3) + LayoutMetrics.arrowWidth && y < arrowY
							+ arrowHeight ? 1 : 0);

					if ((short) rolloverState != t)
					{
						rolloverState = (arrowY << 16) | t;
						if (i == 0)
							upperArrowState = rolloverState;
						else
							lowerArrowState = rolloverState;

						repaint(0, arrowY, LayoutMetrics.arrowWidth, arrowHeight);
						// Entering an arrow restarts the scroll timer and remembers this state.
						// Leaving it stops and discards the timer.
						if (t != 0)
						{
							if (scrollTimer == null)
							{
								scrollTimer = new Timer(500, this);
								scrollTimer.setDelay(20);
							}
							else
								scrollTimer.stop();

							scrollTimer.start();
							pressedArrowState = rolloverState;
						}
						else if (scrollTimer != null)
						{
							scrollTimer.stop();
							scrollTimer = null;
							pressedArrowState = 0;
						}
					}
				}
			}
			return;
		}
		host.processMouseMotionEvent(e);
	}

	/**
	 * Stops the timer and clears and nulls the lookup collections. rebuild and refresh call clear
	 * on them, so they must not run after this.
	 */
	public void dispose()
	{
		if (items != null)
		{
			items.clear();
			items = null;
		}
		if (visibleButtons != null)
		{
			visibleButtons.clear();
			visibleButtons = null;
		}
		if (buttonsByOrder != null)
		{
			buttonsByOrder.clear();
			buttonsByOrder = null;
		}
		if (scrollTimer != null)
		{
			scrollTimer.stop();
			scrollTimer = null;
		}
	}

}
