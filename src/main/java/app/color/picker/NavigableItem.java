package app.color.picker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

/**
 * A grid of pictures (textures, patterns, arrows) of which one can be chosen with the mouse or,
 * in a ComponentGroup, with the keys. An optional header row of the width of the grid comes
 * first; its cells are counted in the indexes but can't be chosen. Choosing fires an action
 * whose command is the index of the item.
 */
public class NavigableItem extends JComponent {

	private final int rows;
	private final int columns;
	private final Object header;
	private final int gap;
	private Image[] images;
	private String[] toolTips;
	private int itemWidth = 16;
	private int itemHeight = 16;
	private int selectedIndex = -1;
	private boolean menuMode;
	private final EventListenerList listeners = new EventListenerList();

	/**
	 * @param rows the rows of items
	 * @param columns the items a row
	 * @param header the title of a header row, or null for none
	 * @param gap the space around each item
	 */
	public NavigableItem(int rows, int columns, Object header, int gap) {
		this.rows = rows;
		this.columns = columns;
		this.header = header;
		this.gap = gap;
		setFocusable(true);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				int index = indexAt(e.getX(), e.getY());
				if (index >= 0) {
					setSelection(index, index / NavigableItem.this.columns, index % NavigableItem.this.columns, true);
					fireSelection(index, true);
				}
			}
		});
	}

	private int firstItem() {
		return hasHeaderRow() ? columns : 0;
	}

	/** The index of the item at x, y, or -1. */
	public int indexAt(int x, int y) {
		int col = x / (itemWidth + 2 * gap);
		int row = y / (itemHeight + 2 * gap);
		int index = row * columns + col;
		return col < columns && index >= firstItem() && index < getItemCount() ? index : -1;
	}

	public boolean hasHeaderRow() {
		return header != null;
	}

	public int getItemCount() {
		return (rows + (hasHeaderRow() ? 1 : 0)) * columns;
	}

	public int getColumnCount() {
		return columns;
	}

	public void setImages(Image[] images) {
		this.images = images;
		repaint();
	}

	public void setToolTips(String[] toolTips) {
		this.toolTips = toolTips;
		setToolTipText(toolTips != null && toolTips.length > 0 ? "" : null);
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		int index = indexAt(e.getX(), e.getY()) - firstItem();
		return toolTips != null && index >= 0 && index < toolTips.length ? toolTips[index] : null;
	}

	public void setItemWidth(int width) {
		this.itemWidth = width;
		revalidate();
	}

	public void setItemHeight(int height) {
		this.itemHeight = height;
		revalidate();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
		repaint();
	}

	/** Chooses item index (counted after the header row); -1 chooses none. */
	public void select(int index) {
		setSelectedIndex(index < 0 ? -1 : index + firstItem());
	}

	/** The row of the chosen item (0 where none is chosen). */
	public int getRow() {
		return selectedIndex < 0 ? 0 : selectedIndex / columns;
	}

	/** The column of the chosen item (0 where none is chosen). */
	public int getColumn() {
		return selectedIndex < 0 ? 0 : selectedIndex % columns;
	}

	/**
	 * Chooses the item at index (-1 for none); where index is -1 and select holds, the item at
	 * row and column is chosen.
	 */
	public void setSelection(int index, int row, int column, boolean select) {
		if (index < 0 && select && row >= 0 && column >= 0) {
			index = row * columns + column;
		}
		setSelectedIndex(index >= firstItem() && index < getItemCount() ? index : -1);
		if (select && selectedIndex >= 0) {
			requestFocusInWindow();
		}
	}

	public void addActionListener(ActionListener l) {
		listeners.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listeners.remove(ActionListener.class, l);
	}

	/** Tells the listeners that the item at index was chosen (when chosen holds). */
	public void fireSelection(int index, boolean chosen) {
		if (!chosen || index < 0) {
			return;
		}
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(index - firstItem()));
		for (ActionListener l : listeners.getListeners(ActionListener.class)) {
			l.actionPerformed(e);
		}
	}

	public void setMenuMode(boolean menuMode) {
		this.menuMode = menuMode;
	}

	public boolean isMenuMode() {
		return menuMode;
	}

	/** Readies the grid to be shown in a popup menu. */
	public void prepareForMenu() {
		setMenuMode(true);
		setSelectedIndex(-1);
	}

	/** Readies the grid to be shown in a panel. */
	public void prepareForPanel() {
		setMenuMode(false);
	}

	@Override
	public Dimension getPreferredSize() {
		int r = rows + (hasHeaderRow() ? 1 : 0);
		return new Dimension(columns * (itemWidth + 2 * gap), r * (itemHeight + 2 * gap));
	}

	@Override
	protected void paintComponent(Graphics g) {
		int cw = itemWidth + 2 * gap;
		int ch = itemHeight + 2 * gap;
		if (hasHeaderRow()) {
			g.setColor(getForeground());
			g.drawString(String.valueOf(header), gap, ch - gap - 2);
		}
		for (int i = firstItem(); i < getItemCount(); i++) {
			int x = (i % columns) * cw;
			int y = (i / columns) * ch;
			int k = i - firstItem();
			if (images != null && k < images.length && images[k] != null) {
				g.drawImage(images[k], x + gap, y + gap, itemWidth, itemHeight, this);
			}
			if (i == selectedIndex) {
				g.setColor(new Color(0x3c7fb1));
				g.drawRect(x, y, cw - 1, ch - 1);
			}
		}
	}
}
