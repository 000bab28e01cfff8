package app.dropdown;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDefaultPopupFactory;
import emo.ebeans.EPopup;
import emo.ebeans.ScreenUtil;
import emo.ebeans.UIConstants;

import app.attrs.CellFormat;
import app.sheet.edit.ArgStateHolder;
import emo.interfaces.spreadsheet.SheetCommands;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

public class CompletionPopup
{
	private boolean popupShowing;

	private CompletionList      list;
	private JScrollPane         scrollPane;
	private SheetCommands             host;
	private ArgStateHolder          helper;
	private CellFormat          tooltip;

	private EPopup               popup;
	private int              popupOffset;

	/**
	 * constructs a CompletionPopup with specified host.
	 *
	 * @param host a SpreadSheet.
	 */
	protected CompletionPopup(SheetCommands host)
	{
		this.host  = host;
		helper     = new ArgStateHolder();
		tooltip    = new CellFormat(host.getEditState());
	}

	/**
	 * handles key behavior.
	 *
	 * @param e a KeyEvent.
	 */
	protected void handleKey(KeyEvent e)
	{
		if (list == null)
		{
			e.consume();
			return;
		}

		int sel = list.getSelectedIndex();
		// A selection outside the model, which can follow a setItems call, is ignored.
		if (sel < -1 || sel >= list.getModel().getSize())
		{
			e.consume();
			return;
		}

		int max = list.getModel().getSize() - 1;
		int hicount = list.getVisibleRowCount();

		int mod = e.getModifiers();
		int code = e.getKeyCode();
		if (e.getID() == KeyEvent.KEY_PRESSED)
		{
			// Enter and Alt+Down are left unconsumed
			if (code == KeyEvent.VK_ENTER)
			{
				commitSelection();
				return;
			}
			if (code == KeyEvent.VK_TAB)
			{
				commitSelection();
				e.consume();
				return;
			}

			if ((mod & KeyEvent.ALT_MASK) != 0)
			{
				if (code == KeyEvent.VK_DOWN)
				{
					hidePopup();
					return;
				}
			}

			if (code == KeyEvent.VK_UP || code == KeyEvent.VK_LEFT)
			{
				if (sel > 0) selectIndex(sel - 1);
			}
			else if (code == KeyEvent.VK_DOWN || code == KeyEvent.VK_RIGHT)
			{
				if (sel < max) selectIndex(sel + 1);
			}
			else if (code == KeyEvent.VK_HOME)
			{
				selectIndex(0);
			}
			else if (code == KeyEvent.VK_END)
			{
				selectIndex(max);
			}
			else if (code == KeyEvent.VK_PAGE_UP)
			{
				// Moves by one row less than a page so the last visible row stays in view, e.g. 12
				// rows step by 11.
				sel = sel - (hicount - 1);
				if (sel < 0) sel = 0;
				selectIndex(sel);
			}
			else if (code == KeyEvent.VK_PAGE_DOWN)
			{
				sel = sel + (hicount - 1);
				if (sel > max) sel = max;
				selectIndex(sel);
			}
			else if (code == KeyEvent.VK_ESCAPE)
			{
				hidePopup();
			}
		}
		e.consume();

		return;
	}

	/**
	 * Selects specified cell of the list.
	 *
	 * @param index selected index in the list.
	 */
	protected void selectIndex(int index)
	{
		if (list != null)
		{
			list.setSelectionInterval(index, index);
			list.ensureIndexIsVisible(index);
		}
	}

	protected void showDetail()
	{
		if (! scrollPane.isShowing())
			return;

		int index = list.getSelectedIndex();
		if (index < 0) {
			return;
		}
		int first = list.getFirstVisibleIndex();
		int last = list.getLastVisibleIndex();

		int y = 0;

		if (first >= 0)
		{
			// The selection is clamped to the visible rows so the tip aligns with a shown cell.
			if (index < first)
				index = first;
			if (index > last)
				index = last;
			Rectangle r = list.getCellBounds(first, index);
			Rectangle s = list.getCellBounds(0, 0);
			// Offset of the selected row from the top of the first visible row.
			y = r.height - s.height;
		}

		String[] tips = null;
		String name = getSelectedName();

		// judge the type by the _?.
		if (name.endsWith("_function"))
		{
			name = name.substring(0, name.length() - 9);
			tips = helper.findComment(host.getRootContext(), name + "_Comment");
		}
		if (tips == null || tips[1] == null)
		{
			tooltip.setVisible(false);
			return;
		}

		int screen = ScreenUtil.getScreen(host.getEditState());
		Rectangle bound = (Rectangle) ScreenUtil.getBounds(screen).clone();
		Insets inset = ScreenUtil.getScreenInsets(screen, host.getEditState());
		bound.setSize(bound.width - inset.left - inset.right, bound.height - inset.top
						- inset.bottom);
		Rectangle scbound = new Rectangle(0, 0, bound.width, bound.height);

		// now figuring the width and height of tooltip dialog.
		tooltip.layoutTip(host.getEditState(), tips[1], null, 2);

		// figuring which location to put the dialog,
		// prepare to show.
		Point point = scrollPane.getLocationOnScreen();
		int tx, ty;
		tx = point.x + popupOffset;
		if (tx + tooltip.getWidth() > bound.x + bound.width)
		{
			tx = point.x - tooltip.getWidth();
		}

		ty = point.y;
		ty += y;
		tooltip.showAt(tx, ty, scbound);
	}

	/**
	 * Gets the name of currently selected object in the list.
	 *
	 * @return name the name the selects object.
	 */
	protected String getSelectedName()
	{
		return (String) list.getSelectedValue();
	}

	/**
	 * hides the popup.
	 */
	protected void hidePopup()
	{
		EDefaultPopupFactory.recyclePopup(popup, scrollPane, true);
		popupShowing = false;
		tooltip.hideTip(true);
	}

	/**
	 * sets a new list for this CompletionPopup.
	 *
	 * @param invoker invoker of the list.
	 * @param items a new list set to this CompletionPopup.
	 */
	protected void setItems(Container invoker, String[] items)
	{
		if (list == null)
		{
			list = new CompletionList(this, items);
			list.setFocusable(false);

			scrollPane = EBeanUtilities.getPane(list, 20);
			scrollPane.setFocusable(false);

		}

		list.setListData(items);
		// At most 12 rows are shown; a longer list also reserves width for the scroll bar.
		int hicount = 12;
		if (hicount > list.getModel().getSize())
		{
			hicount = list.getModel().getSize();
			popupOffset = computeWidth(false);
		}
		else
		{
			popupOffset = computeWidth(true);
		}
		list.setVisibleRowCount(hicount);
	}

	/**
	 * shows the popup with detail.
	 *
	 * @param x the x position of coordinates system.
	 * @param y the y position of coordinates system.
	 * @param showdetail a flag to show detail or not.
	 */
	protected void showPopup(int x, int y, boolean showdetail)
	{
		popupShowing = true;
		// Without detail a fresh popup is always built; with detail an existing one is reused.
		if (popup == null || (popup != null && !showdetail))
		{
			if (popup != null)
				EDefaultPopupFactory.recyclePopup(popup, scrollPane, true);
			popup = EDefaultPopupFactory.getPopup(scrollPane, host.getEditState(), x, y, 512);
		}
		popup.show(host.getEditState(), x, y);
		if (showdetail) {
			showDetail();
		} else {
			// Selecting the first row fires showDetail through the list.
			list.setSelectedIndex(0);
		}
	}

	/**
	 * returns a flag of popup's showing or not.
	 *
	 * @return <b>true</b> if popup is showing; otherwise <b>false</b>.
	 */
	protected boolean isShowing()
	{
		return popupShowing;
	}

	/**
	 * commits selected item in the list to cell editor.
	 */
	protected void commitSelection()
	{
		String name = getSelectedName();
		boolean hidepop = true;
		// judge the type by the _?.
		if (name.endsWith("_function"))
		{
			hidepop = false;
		}

		host.refreshAll();
		if (hidepop)
			hidePopup();
	}

	/**
	 * returns proper width of the popup.
	 *
	 * @return an max width.
	 */
	protected int getPopupWidth()
	{
		int maxwidth = 0;
		int hicount = 12;
		if (hicount > list.getModel().getSize())
		{
			hicount = list.getModel().getSize();
			maxwidth = computeWidth(false);
		}
		else
		{
			maxwidth = computeWidth(true);
		}
		maxwidth += 6;
		return maxwidth;
	}

	/**
	 * returns proper height of the popup.
	 *
	 * @return an max height.
	 */
	protected int getPopupHeight()
	{
		return list.getPreferredScrollableViewportSize().height + 6;
	}

	/**
	 * returns the widest cell width in pixels plus a margin.
	 *
	 * @param flag whether to add room for the scroll bar
	 * @return max width.
	 */
	private int computeWidth(boolean flag)
	{
		ListModel model = list.getModel();
		int compo = 0;
		int rows = model.getSize();
		int curwidth = 0;
		ListCellRenderer listcellrenderer = list.getCellRenderer();
		for (int index = 0; index < rows; index++)
		{
			String value = (String) model.getElementAt(index);
			Component component = listcellrenderer.getListCellRendererComponent(
					list, value, index, false, false);
			curwidth = component.getPreferredSize().width;
			if (curwidth > compo)
				compo = curwidth;
		}

		// scroll bar
		compo += UIConstants.DPIAdjust(5) + (flag ? UIConstants.DPIAdjust(16) : 0);
		return compo;
	}

	public SheetCommands getHost()
	{
		return host;
	}

	public void dispose()
	{
		// Everything is released so the list and tip no longer reference this popup or the host.
		EDefaultPopupFactory.recyclePopup(popup, scrollPane, true);
		popupShowing = false;
		if (tooltip != null)
		{
			tooltip.release();
			tooltip = null;
		}
		if (list != null)
		{
			list.release();
			list = null;
		}
		scrollPane = null;
		host = null;
		helper = null;
	}

} // end of class CompletionPopup
