package emo.file.io.newbook;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * A scrolling list of icons with their names, one of which can be selected. With large icons the
 * items stand in a grid, each name under its icon; otherwise each item is one row, the name beside
 * the icon. A double click on an item hands it to the owner dialog as an action.
 */
public class IconPanel extends EPanel {

	/** The scroll pane the panel is shown in; it is what stands in the parent. */
	public JScrollPane view;

	/** The height of one row of items. */
	protected int rowHeight;

	private final Vector<ImageIcon> icons = new Vector<ImageIcon>();
	private final Vector<String> names = new Vector<String>();
	private final boolean largeIcons;
	private final int viewWidth;
	private final int viewHeight;
	private int cellWidth;
	private int selectedIndex = -1;
	private EDialog owner;

	/**
	 * @param width the width of the visible area
	 * @param height the height of the visible area
	 * @param largeIcons true for a grid of large icons, false for one item a row
	 * @param owner the dialog that receives double-clicked items
	 */
	public IconPanel(int width, int height, boolean largeIcons, EDialog owner) {
		this.viewWidth = width;
		this.viewHeight = height;
		this.largeIcons = largeIcons;
		this.owner = owner;
		setBackground(Color.white);
		setOpaque(true);
		setFocusable(true);
		enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK);
		this.view = new JScrollPane(this, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.view.setSize(width, height);
		this.view.setPreferredSize(new Dimension(width, height));
		this.view.getViewport().setBackground(Color.white);
		adjustRowHeight(true);
	}

	public void setOwner(EDialog owner) {
		this.owner = owner;
	}

	/** Adds an item at the end. */
	public void addItem(ImageIcon icon, String name) {
		this.icons.add(icon);
		this.names.add(name);
		adjustRowHeight(true);
	}

	/**
	 * Removes the item at index; a removed selected item passes the selection to the item that
	 * takes its place, any other selected item stays selected.
	 */
	public void removeItem(int index) {
		if (index < 0 || index >= this.names.size()) {
			return;
		}
		this.icons.remove(index);
		this.names.remove(index);
		if (index < this.selectedIndex) {
			this.selectedIndex--;
		} else if (this.selectedIndex >= this.names.size()) {
			this.selectedIndex = this.names.size() - 1;
		}
		adjustRowHeight(true);
	}

	/** The name of the item at index, or null when there is none. */
	public String getItemName(int index) {
		return index >= 0 && index < this.names.size() ? this.names.get(index) : null;
	}

	/** The index of the selected item, -1 when none is. */
	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	/** Selects the item at index (-1 for none) and scrolls it into view. */
	public void setSelectedIndex(int index) {
		if (index < -1 || index >= this.names.size()) {
			return;
		}
		this.selectedIndex = index;
		if (index >= 0) {
			scrollRectToVisible(getItemBounds(index));
		}
		repaint();
	}

	/** Selects the first item of that name; a name not listed leaves the selection as it is. */
	public void selectName(String name) {
		int index = this.names.indexOf(name);
		if (index >= 0) {
			setSelectedIndex(index);
		}
	}

	/** Shows a line around the visible area or none. */
	public void setBorderPainted(boolean b) {
		this.view.setBorder(b ? UIManager.getBorder("ScrollPane.border") : BorderFactory.createEmptyBorder());
	}

	/**
	 * Works out the row height and the cell width from the icons and the font; with complete the
	 * preferred size of the panel follows the new layout.
	 */
	public void adjustRowHeight(boolean complete) {
		FontMetrics fm = getFontMetrics(getFont());
		int iconWidth = 16;
		int iconHeight = 16;
		for (ImageIcon icon : this.icons) {
			if (icon != null) {
				iconWidth = Math.max(iconWidth, icon.getIconWidth());
				iconHeight = Math.max(iconHeight, icon.getIconHeight());
			}
		}
		if (this.largeIcons) {
			this.rowHeight = iconHeight + fm.getHeight() + 12;
			this.cellWidth = Math.max(iconWidth + 16, fm.charWidth('W') * 6);
		} else {
			this.rowHeight = Math.max(iconHeight, fm.getHeight()) + 4;
			this.cellWidth = this.viewWidth;
		}
		if (complete) {
			int rows = (this.names.size() + getColumns() - 1) / getColumns();
			setPreferredSize(new Dimension(this.viewWidth - 20, Math.max(rows * this.rowHeight, this.viewHeight - 4)));
			revalidate();
			repaint();
		}
	}

	/**
	 * Adds the panel, in its scroll pane, to parent at x, y; a dialog given becomes the owner that
	 * receives double-clicked items.
	 */
	public void addTo(Container parent, int x, int y, Object dialog) {
		if (dialog instanceof EDialog) {
			this.owner = (EDialog) dialog;
		}
		EBeanUtilities.added(this.view, parent, x, y, this.viewWidth, this.viewHeight);
	}

	/** Drops the items and the owner. */
	public void release() {
		this.icons.clear();
		this.names.clear();
		this.selectedIndex = -1;
		this.owner = null;
	}

	private int getColumns() {
		return this.largeIcons ? Math.max(1, (this.viewWidth - 20) / Math.max(1, this.cellWidth)) : 1;
	}

	private Rectangle getItemBounds(int index) {
		int columns = getColumns();
		return new Rectangle(index % columns * this.cellWidth, index / columns * this.rowHeight, this.cellWidth,
				this.rowHeight);
	}

	private int indexAt(int x, int y) {
		int columns = getColumns();
		int column = x / Math.max(1, this.cellWidth);
		if (column >= columns) {
			return -1;
		}
		int index = y / Math.max(1, this.rowHeight) * columns + column;
		return index < this.names.size() ? index : -1;
	}

	@Override
	protected void processMouseEvent(MouseEvent evt) {
		if (evt.getID() == MouseEvent.MOUSE_PRESSED) {
			requestFocus();
			int index = indexAt(evt.getX(), evt.getY());
			if (index >= 0) {
				setSelectedIndex(index);
			}
		} else if (evt.getID() == MouseEvent.MOUSE_CLICKED && evt.getClickCount() == 2 && this.selectedIndex >= 0
				&& this.owner instanceof ActionListener) {
			((ActionListener) this.owner).actionPerformed(
					new ActionEvent(this, ActionEvent.ACTION_PERFORMED, this.names.get(this.selectedIndex)));
		}
		super.processMouseEvent(evt);
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		FontMetrics fm = g.getFontMetrics(getFont());
		g.setFont(getFont());
		for (int i = 0; i < this.names.size(); i++) {
			Rectangle r = getItemBounds(i);
			ImageIcon icon = this.icons.get(i);
			String name = this.names.get(i);
			if (i == this.selectedIndex) {
				g.setColor(UIManager.getColor("List.selectionBackground"));
				g.fillRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
			}
			g.setColor(i == this.selectedIndex ? UIManager.getColor("List.selectionForeground") : getForeground());
			if (this.largeIcons) {
				if (icon != null) {
					icon.paintIcon(this, g, r.x + (r.width - icon.getIconWidth()) / 2, r.y + 4);
				}
				String text = name == null ? "" : name;
				int textWidth = fm.stringWidth(text);
				g.drawString(text, r.x + Math.max(2, (r.width - textWidth) / 2), r.y + r.height - 6 - fm.getDescent());
			} else {
				int textX = r.x + 4;
				if (icon != null) {
					icon.paintIcon(this, g, textX, r.y + (r.height - icon.getIconHeight()) / 2);
					textX += icon.getIconWidth() + 4;
				}
				g.drawString(name == null ? "" : name, textX, r.y + (r.height + fm.getAscent() - fm.getDescent()) / 2);
			}
		}
	}
}
