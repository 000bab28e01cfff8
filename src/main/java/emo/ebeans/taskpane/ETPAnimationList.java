package emo.ebeans.taskpane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

/**
 * The list of the custom animation pane: groups of rows, group 0 first, one row a cell from the
 * renderer. The index of a row holds its group in the high 16 bits and its place in the low ones;
 * the title row of a group takes the index just below the group's first ((group << 16) - 1).
 * Several rows can be selected: Ctrl toggles a row, Shift extends from the anchor. A selected row
 * shows a drop-down arrow at its right end that opens the renderer's popup menu, a drag draws the
 * line where the rows would go, and the hint is drawn while the list has no rows.
 * The action listeners get the event id 0 when the keyboard moved the selection, 1 on a double
 * click, 2 for the Delete key and 3 when a press selected rows.
 */
public class ETPAnimationList extends EPanel {

	private static final int KEY_SELECTED = 0, OPENED = 1, DELETED = 2, PRESS_SELECTED = 3;

	private final ICellRenderer renderer;
	private final String hint;
	private final Font font;
	/** The height of a row; 0 takes the cell's preferred height, at least a line of the font. */
	private final int cellHeight;
	private final JScrollPane pane;
	/** The groups: title, values, count shown, tips (one per value, or null). */
	private final ArrayList<Object[]> groups = new ArrayList<Object[]>();
	/** The rows in order: their indexes, components and tips. */
	private final ArrayList<Integer> rowIndexes = new ArrayList<Integer>();
	private final ArrayList<Component> rowCells = new ArrayList<Component>();
	private final ArrayList<Object> rowTips = new ArrayList<Object>();
	/** The selected indexes in ascending order, or null. */
	private int[] selected;
	private boolean selectMode;
	private int anchor = -1;
	/** The index of the row under the last press or drag point, -1 for none. */
	private int mouseIndex = -1;
	private boolean dragged;
	private double mouseX, mouseY;
	/** Whether the last press fell on a row already selected, to narrow the selection on release. */
	private boolean pressOnSelected;

	/**
	 * @param renderer gives the component, tips and popup menu of each row
	 * @param hint the text shown while the list has no rows
	 * @param font the font of the hint and the titles
	 * @param cellHeight the height of a row, 0 for the cell's own
	 */
	public ETPAnimationList(ICellRenderer renderer, String hint, Font font, int cellHeight) {
		this.renderer = renderer;
		this.hint = hint;
		this.font = font;
		this.cellHeight = cellHeight;
		setOpaque(true);
		setBackground(UIConstants.WINDOW_BACKCOLOR);
		setFocusable(true);
		setToolTipText("");
		pane = EBeanUtilities.getPane(this, 0x14);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				pressed(e);
			}

			public void mouseReleased(MouseEvent e) {
				released(e);
			}
		});
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				keyed(e);
			}
		});
	}

	public JScrollPane getScrollPane() {
		return pane;
	}

	/**
	 * Adds a group.
	 * @param title its title, or null for none
	 * @param count how many of items it shows
	 * @param items its rows' values
	 * @param tips the tip of each row, or null
	 */
	public void addGroup(String title, int count, Object[] items, Object[] tips) {
		groups.add(new Object[] {title, items == null ? new Object[0] : items, count, tips});
		rebuild();
	}

	/**
	 * Replaces group index; groups up to it that do not stand yet are added empty.
	 */
	public void modifyGroup(int index, String title, int count, Object[] items, Object[] tips) {
		while (groups.size() < index) {
			groups.add(new Object[] {null, new Object[0], 0, null});
		}
		Object[] g = {title, items == null ? new Object[0] : items, count, tips};
		if (index < groups.size()) {
			groups.set(index, g);
		} else {
			groups.add(g);
		}
		rebuild();
	}

	/**
	 * The selected indexes in ascending order, or null when none is selected.
	 */
	public int[] getSelectedIndex() {
		return selected == null ? null : selected.clone();
	}

	/**
	 * Selects the rows of the indexes (null or none clears the selection).
	 * @param mode whether the selection was made in the list (see getSelectMode)
	 */
	public void setSelectedIndex(int[] indexes, boolean mode) {
		if (indexes == null || indexes.length == 0) {
			selected = null;
			anchor = -1;
		} else {
			selected = indexes.clone();
			Arrays.sort(selected);
			anchor = selected[0];
		}
		selectMode = mode;
		repaint();
	}

	/**
	 * Whether the selection was made in the list, so that its rows' effects are to be changed.
	 */
	public boolean getSelectMode() {
		return selectMode;
	}

	/**
	 * The index of the row under the last press or drag point, -1 when there is none.
	 */
	public int getmouseIndex() {
		return mouseIndex;
	}

	/**
	 * The top left corner of the row under the last press or drag point, null when there is none.
	 */
	public Point getCellPoint() {
		int row = rowIndexes.indexOf(mouseIndex);
		return row < 0 ? null : rowCells.get(row).getLocation();
	}

	/**
	 * The height of the row under the last press or drag point (of the first row when there is
	 * none).
	 */
	public int getCellHeigh() {
		int row = rowIndexes.indexOf(mouseIndex);
		if (row < 0) {
			row = 0;
		}
		return row < rowCells.size() ? rowCells.get(row).getHeight() : rowHeight(null);
	}

	/**
	 * Whether a drag is going on; while it is, the line where the rows would go is drawn.
	 */
	public void setDragged(boolean dragged) {
		this.dragged = dragged;
		repaint();
	}

	/**
	 * The point the drag has reached, which also sets the row under the mouse.
	 */
	public void setCurMousePoint(double x, double y) {
		mouseX = x;
		mouseY = y;
		mouseIndex = indexAt((int) x, (int) y);
	}

	/**
	 * Whether the press of e fell on the drop-down arrow of the selected row index.
	 * @param show whether to show the row's popup menu then
	 */
	public boolean onPopupMenuArrow(int index, MouseEvent e, boolean show) {
		Rectangle arrow = arrowBounds(index);
		if (arrow == null || !arrow.contains(e.getX(), e.getY())) {
			return false;
		}
		if (show) {
			showPopup(index, arrow.x, arrow.y + arrow.height);
		}
		return true;
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	public String getToolTipText(MouseEvent e) {
		int row = rowIndexes.indexOf(indexAt(e.getX(), e.getY()));
		Object tip = row < 0 ? null : rowTips.get(row);
		if (tip instanceof Object[]) {
			StringBuilder sb = new StringBuilder("<html>");
			for (Object line : (Object[]) tip) {
				if (sb.length() > 6) {
					sb.append("<br>");
				}
				sb.append(line);
			}
			return sb.append("</html>").toString();
		}
		return tip == null ? null : tip.toString();
	}

	public Dimension getPreferredSize() {
		int height = 0;
		for (Component c : rowCells) {
			height += rowHeight(c);
		}
		return new Dimension(0, height);
	}

	public void doLayout() {
		int width = getWidth();
		int y = 0;
		for (Component c : rowCells) {
			int h = rowHeight(c);
			c.setBounds(0, y, width, h);
			y += h;
		}
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (rowCells.isEmpty() && hint != null) {
			paintHint(g);
			return;
		}
		if (selected != null) {
			g.setColor(UIConstants.POPUP_SELECTED_BACKCOLOR != null ? UIConstants.POPUP_SELECTED_BACKCOLOR : Color.LIGHT_GRAY);
			for (int index : selected) {
				int row = rowIndexes.indexOf(index);
				if (row >= 0) {
					Rectangle r = rowCells.get(row).getBounds();
					g.fillRect(r.x, r.y, r.width, r.height);
				}
			}
		}
	}

	protected void paintChildren(Graphics g) {
		super.paintChildren(g);
		Color line = UIConstants.MENU_FONTCOLOR != null ? UIConstants.MENU_FONTCOLOR : Color.BLACK;
		g.setColor(line);
		if (selected != null) {
			for (int index : selected) {
				Rectangle a = arrowBounds(index);
				if (a != null) {
					// a small triangle pointing down, centred in the arrow box
					int w = a.width / 2, cx = a.x + a.width / 2, cy = a.y + a.height / 2 - w / 4;
					g.fillPolygon(new int[] {cx - w / 2, cx + w / 2, cx}, new int[] {cy, cy, cy + w / 2}, 3);
				}
			}
		}
		int row = rowIndexes.indexOf(mouseIndex);
		if (dragged && row >= 0) {
			Rectangle r = rowCells.get(row).getBounds();
			int y = mouseY - r.y < r.height / 2 ? r.y : r.y + r.height - 2;
			g.fillRect(r.x, y, r.width, 2);
		}
	}

	private void paintHint(Graphics g) {
		Font f = font != null ? font : getFont();
		FontMetrics fm = g.getFontMetrics(f);
		g.setFont(f);
		g.setColor(UIConstants.DISABLED_TEXT_COLOR != null ? UIConstants.DISABLED_TEXT_COLOR : Color.GRAY);
		int margin = UIConstants.DPIAdjust(8);
		int width = Math.max(fm.charWidth('W'), getWidth() - 2 * margin);
		int y = margin + fm.getAscent();
		int start = 0;
		// breaks the text wherever the next character would pass the width
		for (int i = 1; i <= hint.length(); i++) {
			if (i == hint.length() || fm.stringWidth(hint.substring(start, i + 1)) > width) {
				g.drawString(hint.substring(start, i), margin, y);
				y += fm.getHeight();
				start = i;
			}
		}
	}

	private int rowHeight(Component c) {
		if (cellHeight > 0) {
			return cellHeight;
		}
		int line = getFontMetrics(font != null ? font : getFont()).getHeight() + UIConstants.DPIAdjust(8);
		return c == null ? line : Math.max(line, c.getPreferredSize().height);
	}

	private Rectangle arrowBounds(int index) {
		int row = rowIndexes.indexOf(index);
		if (row < 0 || !isSelectedIndex(index) || isTitle(index)) {
			return null;
		}
		Rectangle r = rowCells.get(row).getBounds();
		int w = Math.min(r.width, UIConstants.DPIAdjust(16));
		return new Rectangle(r.x + r.width - w, r.y, w, r.height);
	}

	private void showPopup(int index, int x, int y) {
		int row = rowIndexes.indexOf(index);
		if (renderer == null || row < 0) {
			return;
		}
		Object value = valueAt(index);
		if (!renderer.hasPopupMenu(this, value, index)) {
			return;
		}
		Component[] items = renderer.getPopupMenus(this, value, index);
		if (items != null && items.length > 0) {
			JPopupMenu popup = new JPopupMenu();
			for (Component item : items) {
				popup.add(item);
			}
			popup.show(this, x, y);
		}
	}

	private static boolean isTitle(int index) {
		return ((index + 1) & 0xFFFF) == 0;
	}

	private boolean isSelectedIndex(int index) {
		return selected != null && Arrays.binarySearch(selected, index) >= 0;
	}

	private Object valueAt(int index) {
		int g = index >>> 16, i = index & 0xFFFF;
		if (g >= groups.size()) {
			return null;
		}
		Object[] items = (Object[]) groups.get(g)[1];
		return i < items.length ? items[i] : null;
	}

	private int indexAt(int x, int y) {
		for (int row = 0; row < rowCells.size(); row++) {
			if (rowCells.get(row).getBounds().contains(x, y)) {
				return rowIndexes.get(row);
			}
		}
		return -1;
	}

	private void fire(int id) {
		ActionEvent a = new ActionEvent(this, id, null);
		for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
			l.actionPerformed(a);
		}
	}

	private void pressed(MouseEvent e) {
		mouseX = e.getX();
		mouseY = e.getY();
		mouseIndex = indexAt(e.getX(), e.getY());
		pressOnSelected = false;
		if (!isEnabled()) {
			return;
		}
		requestFocusInWindow();
		int index = mouseIndex;
		if (index < 0 || isTitle(index)) {
			return;
		}
		if (onPopupMenuArrow(index, e, true)) {
			return;
		}
		boolean popup = EBeanUtilities.isPopupTrigger(e);
		if (popup || (!e.isControlDown() && !e.isShiftDown())) {
			if (isSelectedIndex(index)) {
				pressOnSelected = !popup;
			} else {
				select(new int[] {index}, index);
			}
		} else if (e.isControlDown()) {
			int[] next;
			if (isSelectedIndex(index)) {
				next = new int[selected.length - 1];
				for (int i = 0, j = 0; i < selected.length; i++) {
					if (selected[i] != index) {
						next[j++] = selected[i];
					}
				}
			} else {
				next = selected == null ? new int[] {index} : Arrays.copyOf(selected, selected.length + 1);
				next[next.length - 1] = index;
			}
			select(next, index);
		} else {
			extendTo(index);
		}
		fire(PRESS_SELECTED);
		if (popup) {
			showPopup(index, e.getX(), e.getY());
		} else if (e.getClickCount() == 2) {
			fire(OPENED);
		}
	}

	private void released(MouseEvent e) {
		if (pressOnSelected && !dragged && selected != null && selected.length > 1 && isEnabled()) {
			select(new int[] {mouseIndex}, mouseIndex);
			fire(PRESS_SELECTED);
		}
		pressOnSelected = false;
	}

	private void keyed(KeyEvent e) {
		if (!isEnabled() || rowIndexes.isEmpty()) {
			return;
		}
		int code = e.getKeyCode();
		if (code == KeyEvent.VK_DELETE) {
			if (selected != null) {
				fire(DELETED);
			}
			return;
		}
		if (code == KeyEvent.VK_A && e.isControlDown()) {
			ArrayList<Integer> all = new ArrayList<Integer>();
			for (int index : rowIndexes) {
				if (!isTitle(index)) {
					all.add(index);
				}
			}
			int[] next = new int[all.size()];
			for (int i = 0; i < next.length; i++) {
				next[i] = all.get(i);
			}
			select(next, anchor);
			fire(KEY_SELECTED);
			return;
		}
		if (e.isControlDown()) {
			return;
		}
		int current = rowIndexes.indexOf(anchor < 0 ? -1 : (selected != null ? selected[selected.length - 1] : anchor));
		int last = rowIndexes.size() - 1;
		int page = Math.max(1, pane.getViewport().getExtentSize().height / Math.max(1, getCellHeigh()));
		int target;
		switch (code) {
			case KeyEvent.VK_UP:
				target = current < 0 ? 0 : current - 1;
				break;
			case KeyEvent.VK_DOWN:
				target = current + 1;
				break;
			case KeyEvent.VK_PAGE_UP:
				target = current - page;
				break;
			case KeyEvent.VK_PAGE_DOWN:
				target = current + page;
				break;
			case KeyEvent.VK_HOME:
				target = 0;
				break;
			case KeyEvent.VK_END:
				target = last;
				break;
			default:
				return;
		}
		target = Math.max(0, Math.min(last, target));
		// title rows are passed over in the direction of the move
		int step = target < current ? -1 : 1;
		while (target >= 0 && target <= last && isTitle(rowIndexes.get(target))) {
			target += step;
		}
		if (target < 0 || target > last) {
			return;
		}
		int index = rowIndexes.get(target);
		if (e.isShiftDown() && anchor >= 0) {
			extendTo(index);
		} else {
			select(new int[] {index}, index);
		}
		scrollRectToVisible(rowCells.get(target).getBounds());
		e.consume();
		fire(KEY_SELECTED);
	}

	/**
	 * Selects the rows from the anchor to index, both ends included, titles left out.
	 */
	private void extendTo(int index) {
		int from = rowIndexes.indexOf(anchor), to = rowIndexes.indexOf(index);
		if (from < 0) {
			select(new int[] {index}, index);
			return;
		}
		int lo = Math.min(from, to), hi = Math.max(from, to);
		ArrayList<Integer> range = new ArrayList<Integer>();
		for (int row = lo; row <= hi; row++) {
			if (!isTitle(rowIndexes.get(row))) {
				range.add(rowIndexes.get(row));
			}
		}
		int[] next = new int[range.size()];
		for (int i = 0; i < next.length; i++) {
			next[i] = range.get(i);
		}
		int keep = anchor;
		select(next, -1);
		anchor = keep;
	}

	private void select(int[] indexes, int newAnchor) {
		setSelectedIndex(indexes, true);
		if (newAnchor >= 0) {
			anchor = newAnchor;
		}
	}

	/**
	 * Makes the rows of the groups again, keeping the selected indexes that still stand.
	 */
	private void rebuild() {
		removeAll();
		rowIndexes.clear();
		rowCells.clear();
		rowTips.clear();
		for (int g = 0; g < groups.size(); g++) {
			Object[] grp = groups.get(g);
			Object[] items = (Object[]) grp[1];
			Object[] tips = (Object[]) grp[3];
			int count = Math.min(items.length, (Integer) grp[2] > 0 ? (Integer) grp[2] : items.length);
			if (grp[0] != null && g > 0) {
				ELabel t = new ELabel((String) grp[0]);
				if (font != null) {
					t.setFont(font);
				}
				addRow((g << 16) - 1, t, null);
			}
			for (int i = 0; i < count; i++) {
				int index = (g << 16) | i;
				Component c = renderer == null ? new ELabel(String.valueOf(items[i]))
						: renderer.getCellRenderer(this, items[i], index, isSelectedIndex(index), false);
				if (c == null) {
					continue;
				}
				if (c instanceof JComponent) {
					((JComponent) c).setToolTipText(null);
				}
				addRow(index, c, tips != null && i < tips.length ? tips[i] : null);
			}
		}
		if (selected != null) {
			int n = 0;
			for (int index : selected) {
				if (rowIndexes.contains(index) && !isTitle(index)) {
					selected[n++] = index;
				}
			}
			selected = n == 0 ? null : Arrays.copyOf(selected, n);
		}
		revalidate();
		repaint();
	}

	private void addRow(int index, Component c, Object tip) {
		rowIndexes.add(index);
		rowCells.add(c);
		rowTips.add(tip);
		add(c);
	}
}
