package emo.ebeans.taskpane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;

/**
 * A list of the task pane: groups of cells, each group under its title, the cells in rows of
 * a column count. The renderer gives the component of each cell; a click selects the cell and
 * tells the action listeners. The index of a cell holds its group in the high 16 bits and its
 * place in the low ones.
 */
public class ETPList extends EPanel {

	private final int columns;
	private final ICellRenderer renderer;
	private int cellWidth, cellHeight;
	private final JScrollPane pane;
	private final ArrayList<Object[]> groups = new ArrayList<Object[]>();
	private int current = -1;
	private int[] disabled = new int[0];
	private boolean titleMid;
	private boolean showPopupMenu;
	private final MouseAdapter press;
	/** The cell the mouse is over, -1 for none. */
	private int mouseIndex = -1;
	/** The number of cells each group shows, by group; null before the first group. */
	protected int[] cellCounts;

	/**
	 * @param columns cells in a row
	 * @param width the width of the list's pane
	 * @param height the height of the list's pane
	 * @param cellWidth the width of a cell (0: the row's width shared out)
	 * @param cellHeight the height of a cell
	 */
	public ETPList(int columns, ICellRenderer renderer, int width, int height, int cellWidth, int cellHeight) {
		this.columns = Math.max(1, columns);
		this.renderer = renderer;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		setOpaque(true);
		pane = EBeanUtilities.getPane(this, 0x14);
		pane.setPreferredSize(new Dimension(width, height));
		pane.setSize(width, height);
		press = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.getSource() != ETPList.this) {
					e = javax.swing.SwingUtilities.convertMouseEvent((Component) e.getSource(), e, ETPList.this);
				}
				int index = indexAt(e.getX(), e.getY());
				showPopupMenu = index >= 0 && EBeanUtilities.isPopupTrigger(e) && renderer != null
						&& renderer.hasPopupMenu(ETPList.this, valueAt(index), index);
				if (index >= 0 && isEnabledIndex(index)) {
					setCurrentIndex(index);
					ActionEvent a = new ActionEvent(ETPList.this, ActionEvent.ACTION_PERFORMED, String.valueOf(index), e.getModifiers());
					for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
						l.actionPerformed(a);
					}
				}
				if (showPopupMenu) {
					Component[] items = renderer.getPopupMenus(ETPList.this, valueAt(index), index);
					if (items != null && items.length > 0) {
						JPopupMenu popup = new JPopupMenu();
						for (Component item : items) {
							popup.add(item);
						}
						popup.show(ETPList.this, e.getX(), e.getY());
					}
				}
			}

			public void mouseMoved(MouseEvent e) {
				if (e.getSource() != ETPList.this) {
					e = javax.swing.SwingUtilities.convertMouseEvent((Component) e.getSource(), e, ETPList.this);
				}
				setMouseIndex(e.getX(), e.getY());
			}

			public void mouseExited(MouseEvent e) {
				if (e.getSource() != ETPList.this) {
					e = javax.swing.SwingUtilities.convertMouseEvent((Component) e.getSource(), e, ETPList.this);
				}
				setMouseIndex(e.getX(), e.getY());
			}
		};
		addMouseListener(press);
		addMouseMotionListener(press);
	}

	public JScrollPane getScrollPane() {
		return pane;
	}

	/**
	 * Adds a group.
	 * @param title its title, or null for none
	 * @param count how many of items it shows
	 * @param items its cells' values
	 * @param extra the owner's data of the group
	 */
	public void addGroup(String title, int count, Object[] items, Object extra) {
		groups.add(new Object[] {title, items == null ? new Object[0] : items, count, extra});
		rebuild();
	}

	/**
	 * Replaces group index (adding it when it is the next one).
	 */
	public void modifyGroup(int index, String title, int count, Object[] items, Object extra) {
		Object[] g = {title, items == null ? new Object[0] : items, count, extra};
		if (index >= 0 && index < groups.size()) {
			groups.set(index, g);
		} else {
			groups.add(g);
		}
		rebuild();
	}

	/**
	 * Shows the cells at the given size from now on (large previews), and lays them out again.
	 */
	public void setLargeCell(int width, int height) {
		cellWidth = width;
		cellHeight = height;
		rebuild();
	}

	/**
	 * Marks the cell at x, y (in the list's coordinates) as the one the mouse is over: a cell
	 * that is a button shows its rollover state, the others lose it. Outside every cell none is
	 * marked. Subclasses hold the mark still while their popup menu is open.
	 */
	protected void setMouseIndex(int x, int y) {
		int index = indexAt(x, y);
		if (index == mouseIndex) {
			return;
		}
		mouseIndex = index;
		for (Component c : getComponents()) {
			if (c instanceof javax.swing.AbstractButton) {
				Object o = ((javax.swing.JComponent) c).getClientProperty("etp.index");
				boolean over = o instanceof Integer && (Integer) o == index && c.isEnabled();
				((javax.swing.AbstractButton) c).getModel().setRollover(over);
			}
		}
		repaint();
	}

	public int getCurrentIndex() {
		return current;
	}

	public void setCurrentIndex(int index) {
		current = index;
		rebuild();
	}

	/**
	 * Cells that cannot be chosen.
	 */
	public void setDisabledIndexes(int[] indexes) {
		disabled = indexes == null ? new int[0] : indexes;
		rebuild();
	}

	/**
	 * Whether titles are centred.
	 */
	public void setTitleMid(boolean mid) {
		titleMid = mid;
		rebuild();
	}

	/**
	 * Whether the last press asked for the cell's popup menu.
	 */
	public boolean isShowPopupMenu() {
		return showPopupMenu;
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	private boolean isEnabledIndex(int index) {
		for (int d : disabled) {
			if (d == index) {
				return false;
			}
		}
		return true;
	}

	private Object valueAt(int index) {
		int g = index >>> 16, i = (char) index;
		if (g >= groups.size()) {
			return null;
		}
		Object[] items = (Object[]) groups.get(g)[1];
		return i < items.length ? items[i] : null;
	}

	private int indexAt(int x, int y) {
		for (Component c : getComponents()) {
			if (c.getBounds().contains(x, y)) {
				Object o = ((javax.swing.JComponent) c).getClientProperty("etp.index");
				if (o instanceof Integer) {
					return (Integer) o;
				}
			}
		}
		return -1;
	}

	/**
	 * Lays the titles and cells out again.
	 */
	private void rebuild() {
		removeAll();
		mouseIndex = -1;
		int width = pane.getPreferredSize().width - pane.getVerticalScrollBar().getPreferredSize().width;
		int cw = cellWidth > 0 ? cellWidth : Math.max(1, width / columns);
		int y = 0;
		cellCounts = new int[groups.size()];
		for (int g = 0; g < groups.size(); g++) {
			Object[] grp = groups.get(g);
			if (grp[0] != null) {
				ELabel t = new ELabel((String) grp[0]);
				t.setHorizontalAlignment(titleMid ? ELabel.CENTER : ELabel.LEFT);
				EBeanUtilities.added(t, this, 0, y, width, 0);
				y += t.getHeight();
			}
			Object[] items = (Object[]) grp[1];
			int count = Math.min(items.length, (Integer) grp[2] > 0 ? (Integer) grp[2] : items.length);
			cellCounts[g] = count;
			for (int i = 0; i < count; i++) {
				int index = (g << 16) | i;
				Component c = renderer == null ? new ELabel(String.valueOf(items[i]))
						: renderer.getCellRenderer(this, items[i], index, index == current, false);
				if (c == null) {
					continue;
				}
				if (c instanceof javax.swing.JComponent) {
					((javax.swing.JComponent) c).putClientProperty("etp.index", index);
					Object tip = renderer == null ? null : renderer.getCellToolTip(this, items[i], index);
					((javax.swing.JComponent) c).setToolTipText(tip == null ? null : tip.toString());
				}
				c.setEnabled(isEnabledIndex(index));
				c.removeMouseListener(press);
				c.addMouseListener(press);
				c.removeMouseMotionListener(press);
				c.addMouseMotionListener(press);
				int h = cellHeight > 0 ? cellHeight : c.getPreferredSize().height;
				EBeanUtilities.added(c, this, (i % columns) * cw, y + (i / columns) * h, cw, h);
				if (i % columns == columns - 1 || i == count - 1) {
					if (i == count - 1) {
						y += (i / columns + 1) * h;
					}
				}
			}
		}
		setPreferredSize(new Dimension(width, y));
		revalidate();
		repaint();
	}
}
