/*
 * Shows one page of a DefaultListModel as a vertical stack of full-width EButtons painted by
 * ListButtonUI. setPageSize must run first: it allocates and creates the buttons and stacks them,
 * and until then setModel does nothing. setModel and showPage fill the buttons from the model
 * entries of the requested page and add only the filled ones back to the panel. clear drops the
 * model, icon, items and buttons and detaches this panel as each button's mouse listener.
 */
package app.filebrowser;

import emo.ebeans.EButton;
import emo.ebeans.EPanel;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.Icon;

/**
 * 把按钮作为lablel控件添加到面板上的类
 */
public class ButtonListPanel extends EPanel implements MouseListener {

	private DefaultListModel model;
	private int pageSize = -1;
	private int rowHeight = 22;
	Icon icon;
	private int currentPage = -1;

	private EButton[] buttons;
	private String[] items;
	private int mode;
	public ButtonListPanel(DefaultListModel model, Icon icon, java.util.Iterator<String> itemIterator, String[] names, int mode) {
		setOpaque(false);
		setBorder(null);
		this.model = model;
		this.icon = icon;
		this.items = names;
		this.mode = mode;
	}

	public void buildButtons() {
		if (pageSize > 0) {

			// The array is kept only when its length already equals pageSize; a fresh button is
			// created for every slot either way.
			if (buttons == null || buttons.length != pageSize) {
				buttons = new EButton[pageSize];
			}
			EButton btn;
			for (int i = 0; i < pageSize; i++) {
				btn = new EButton();
				btn.setForeground(Color.WHITE);
				btn.setUI(new ListButtonUI(this));
				btn.addMouseListener(this);
				buttons[i] = btn;

				add(btn);
			}

		}
	}

	private void layoutButtons() {
		EButton btn;
		int x = 0;
		int y = 0;
		for (int i = 0; i < pageSize; i++) {
			btn = buttons[i];
			// Each button spans the panel's current width and the rows stack downward; with
			// rowHeight 22 the tops are 0, 22, 44 and so on.
			btn.setBounds(x, y, getWidth(), rowHeight);
			y += rowHeight;
		}
	}

	public void setPageSize(int pageSize) {
		if (this.pageSize != pageSize) {
			this.buttons = new EButton[pageSize];
			this.pageSize = pageSize;
			// A new page size invalidates the shown page, so -1 makes the next showPage repaint
			// even when it asks for page 0.
			currentPage = -1;
			buildButtons();
			layoutButtons();
		}
	}

	public void setModel(DefaultListModel mode) {
		// Until setPageSize has run, pageSize is -1 and a new model is ignored.
		if (this.pageSize < 0) {
			return;
		}
		this.model = mode;
		// 当模型改变时应优先显示第一页的内容
		currentPage = -1;
		buildButtons();
		showPage(0);
	}

	public void showPage(int pageNo) {
		if (model == null) {
			return;
		}

		if (currentPage != pageNo) {
			// Every child is removed first so that only buttons with a model entry are re-added
			// below.
			removeAll();
			clearReference();
			EButton btn;
			String item;
			for (int i = 0; i < pageSize; i++) {
				// Page pageNo holds model entries pageNo*pageSize to pageNo*pageSize+pageSize-1;
				// with pageSize 5, page 2 is entries 10 to 14. The loop stops at the first index
				// past the model's end, so a last page may show fewer buttons.
				if (pageNo * pageSize + i < model.getSize()) {
					item = (String) model.get(pageNo * pageSize + i);
					btn = buttons[i];
					btn.setText(item);
					int index = (item != null ? item.indexOf(';') : 0);
					
					// A tooltip is set only when ';' is neither the first nor the last character;
					// "a;b" becomes "a     b".
					if (item != null && index > 0
							&& index + 1 < item.length()) {
						btn.setToolTipText(item.substring(0, index)
								+ "     " + item.substring(index + 1, item.length()));
					}
					add(btn);
				} else {
					break;
				}
			}

			layoutButtons();
			updateUI();
			// Recording the page makes a repeated call for the same page a no-op until currentPage
			// is reset.
			currentPage = pageNo;
		}
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setRowHeight(int h) {
		rowHeight = h;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
		Object source = e.getSource();
		for (int i = 0; i < buttons.length; i++) {
			if (source != buttons[i]) {
				continue;
			}
			if (items != null) {
				if (items != null && items.length > i) {
				}
			} else {
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() >= 2) {

				}
			}
		}

	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Each button is detached before its slot is nulled, so the panel no longer receives their
	 * mouse events.
	 */
	public void clear() {
		model = null;
		icon = null;
		currentPage = -1;
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				buttons[i].removeMouseListener(this);
				buttons[i] = null;
			}
			buttons = null;
		}
		items = null;
	}

}
