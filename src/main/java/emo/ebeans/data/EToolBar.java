package emo.ebeans.data;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * A tool bar: its components (getButtons) stand in a row; what has no room goes into the more
 * button at its end. A bar is docked in one of the frame's docks (dock &gt;= 0, 0 north, 1 east,
 * 2 south, 3 west) or floats in a small window of its own (dock &lt; 0).
 * <p>
 * The row is measured into a packed array: entry 0 the dock, 1 the left and right insets,
 * 2 the top and bottom insets, 3 and 4 the left and top insets, 5 the end of the entries that
 * are shown; from entry 6, one entry a component, width | height &lt;&lt; 16 (a null component
 * is a gap of SEPARATOR_SIZE). adjustSizes fits the entries to a width, layout places them.
 */
public abstract class EToolBar extends JComponent implements ActionListener {

	/** The width of the gap a null component stands for. */
	public static final int SEPARATOR_SIZE = 4;
	/** The first entry of the sizes array that holds a component. */
	protected static final int FIRST = 6;

	/** The id of the bar in its manager (-1 for a bar that no manager keeps). */
	public int index;
	/** The manager that keeps the bar, or null. */
	public AbstractBarManager manager;
	/** The dock the bar stands in, or &lt; 0 while it floats. */
	public int dock;
	/** The dock the bar goes back into when it is docked again. */
	public int dockArea;
	/** The button that holds what has no room, or null. */
	public MoreButton more;
	/** 1: the user gave the bar its width; 0x100: kept by copies; 0x200: the bar is dragged. */
	public int componentFlag;
	/** The width kept free at the end of the row, besides the insets. */
	public int moreButtonSise;
	/** The components of the bar, as getButtons gave them. */
	protected Component[] elements;
	/** The window the bar floats in, or null while it is docked. */
	protected Window window;

	/**
	 * @param index the id of the bar in the manager
	 * @param manager the manager that keeps the bar, or null
	 * @param dock the dock of the bar, &lt; 0 for a floating bar
	 * @param sequence the dock the bar goes back into when it is docked again
	 */
	public EToolBar(int index, AbstractBarManager manager, int dock, int sequence) {
		this.index = index;
		this.manager = manager;
		this.dock = dock;
		this.dockArea = sequence;
		setOpaque(true);
	}

	/**
	 * The components of the bar, in their order; a null entry is a gap.
	 */
	protected abstract Component[] getButtons();

	/**
	 * A bar like this one for the dock (a docked bar that floats, a floating one that docks);
	 * a bar that can not be made twice hands itself back, set to the dock.
	 */
	protected EToolBar copy(int newDock) {
		if (newDock >= 0) {
			dockArea = newDock;
		}
		dock = newDock;
		return this;
	}

	/**
	 * Whether the user may add buttons to the bar or take them away.
	 */
	protected boolean canAddOrRemove() {
		return manager != null;
	}

	/**
	 * The title of the bar (of its window while it floats).
	 */
	public String getTitle() {
		return manager != null ? manager.getTitle(index) : null;
	}

	/**
	 * The window the floating bar belongs to.
	 */
	protected Window getFrame() {
		Window w = window != null ? window.getOwner() : null;
		return w != null ? w : SwingUtilities.getWindowAncestor(this);
	}

	/**
	 * The place of the floating bar on the screen: y in the high 16 bits, x in the low 16;
	 * the place it stands now, or one in the upper middle of its frame.
	 */
	protected int getWindowLocation() {
		int x, y;
		if (window != null && window.isVisible()) {
			x = window.getX();
			y = window.getY();
		} else {
			Window frame = getFrame();
			Rectangle r = frame != null ? frame.getBounds() : new Rectangle(0, 0, 0, 0);
			int width = window != null ? window.getWidth() : getPreferredSize().width;
			x = r.x + Math.max(0, (r.width - width) / 2);
			y = r.y + r.height / 5;
		}
		return y << 16 | (char) x;
	}

	/**
	 * Places the floating bar's window at the point, or at getWindowLocation where the point is
	 * null; mode 0 always moves it, another mode only where the place changes.
	 */
	public void setWindowLocation(Point p, int mode) {
		if (window == null) {
			return;
		}
		int x, y;
		if (p != null) {
			x = p.x;
			y = p.y;
		} else {
			int location = getWindowLocation();
			x = (short) location;
			y = location >> 16;
		}
		if (mode == 0 || x != window.getX() || y != window.getY()) {
			window.setLocation(x, y);
		}
	}

	/**
	 * Takes the components from getButtons anew and puts the bar into its dock.
	 */
	public void initialize() {
		if (more != null) {
			more.clear();
		}
		removeAll();
		elements = getButtons();
		setDock(dock);
		if (dock < 0) {
			refresh();
		}
	}

	/**
	 * Puts the bar into the dock: a floating bar (dock &lt; 0) into a window of its own, shown;
	 * a docked one back into its manager's dock.
	 */
	public void setDock(int newDock) {
		dock = newDock;
		if (newDock >= 0) {
			dockArea = newDock;
			if (window != null) {
				Window w = window;
				window = null;
				w.remove(this);
				w.dispose();
			}
			if (manager != null) {
				manager.update();
			}
			revalidate();
			repaint();
			return;
		}
		if (window == null) {
			Container parent = getParent();
			if (parent != null) {
				parent.remove(this);
				parent.validate();
				parent.repaint();
			}
			window = createWindow();
			window.pack();
			setWindowLocation(null, 0);
			window.setVisible(true);
		}
	}

	/**
	 * The window a floating bar stands in: closing it calls closed, a width the user gives it is
	 * kept by the manager.
	 */
	private Window createWindow() {
		Window owner = getFrame();
		final JDialog d = new JDialog(owner);
		d.setTitle(getTitle());
		d.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		d.getContentPane().add(this);
		d.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (window == d) {
					closed();
				}
			}
		});
		d.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				if (window == d && d.isShowing() && getWidth() != getPreferredSize().width) {
					componentFlag |= 1;
					if (manager != null) {
						manager.setWidth(index, getWidth());
					}
				}
			}
		});
		return d;
	}

	/**
	 * Lays the bar out anew; a floating bar's window takes its size.
	 */
	public void refresh() {
		revalidate();
		if (window != null) {
			if ((componentFlag & 1) == 0) {
				window.pack();
			} else {
				window.validate();
			}
		}
		repaint();
	}

	/**
	 * Moves the bar to the point of the screen (a docked bar that is not locked floats there);
	 * drop ends the move.
	 */
	public void moveTo(int x, int y, boolean drop) {
		if (dock >= 0) {
			if (manager != null && manager.isLocked()) {
				return;
			}
			setDock(-1);
		}
		setWindowLocation(new Point(x, y), 0);
		if (drop) {
			componentFlag &= ~0x200;
		} else {
			componentFlag |= 0x200;
		}
	}

	/**
	 * Called when the user closes the floating bar's window: the manager hides the bar, or the
	 * bar is let go.
	 */
	protected void closed() {
		if (manager != null) {
			manager.closeToolBar(index);
			if (window != null) {
				window.setVisible(false);
			}
		} else {
			dispose();
		}
	}

	/**
	 * The sizes array of the components (see the class comment), all of them shown.
	 */
	protected int[] measure() {
		Component[] items = elements;
		int count = items != null ? items.length : 0;
		int[] sizes = new int[FIRST + count];
		Insets insets = getInsets();
		sizes[0] = dock;
		sizes[1] = insets.left + insets.right;
		sizes[2] = insets.top + insets.bottom;
		sizes[3] = insets.left;
		sizes[4] = insets.top;
		sizes[5] = sizes.length;
		for (int i = 0; i < count; i++) {
			Component c = items[i];
			if (c == null) {
				sizes[FIRST + i] = SEPARATOR_SIZE;
			} else if (c.isVisible()) {
				Dimension d = c.getPreferredSize();
				sizes[FIRST + i] = (d.width & 0xFFFF) | d.height << 16;
			}
		}
		return sizes;
	}

	/**
	 * Fits the entries to the width: sizes[5] becomes the end of those that have room (the rest
	 * go into the more button, whose width is kept free then); a gap never ends the row.
	 * @return the height of the bar
	 */
	public int adjustSizes(int[] sizes, int width) {
		int length = sizes.length;
		int available = width - sizes[1] - moreButtonSise;
		int total = 0;
		for (int i = FIRST; i < length; i++) {
			total += sizes[i] & 0xFFFF;
		}
		int end = length;
		if (total > available) {
			available -= MoreButton.WIDTH;
			int used = 0;
			end = FIRST;
			while (end < length && used + (sizes[end] & 0xFFFF) <= available) {
				used += sizes[end++] & 0xFFFF;
			}
			while (end > FIRST && elements[end - 1 - FIRST] == null) {
				end--;
			}
		}
		sizes[5] = end;
		int height = 0;
		for (int i = FIRST; i < end; i++) {
			int h = sizes[i] >>> 16;
			if (h > height) {
				height = h;
			}
		}
		if (end < length && MoreButton.WIDTH > height) {
			height = MoreButton.WIDTH;
		}
		return height + sizes[2];
	}

	/**
	 * Places the entries up to sizes[5] in a row, each as wide as its entry and as high as the
	 * bar; the rest go into more (the more button, or another component that stands for it)
	 * at the end of the row. Without more, they are hidden.
	 */
	public void layout(int[] sizes, Component more) {
		Component[] items = elements;
		int length = sizes.length;
		int end = sizes[5];
		boolean overflow = end < length;
		int x = sizes[3];
		int y = sizes[4];
		int height = getHeight() - sizes[2];
		MoreButton menu = more instanceof MoreButton ? (MoreButton) more : null;
		if (menu != null) {
			menu.clear();
		}
		for (int i = FIRST; i < length; i++) {
			Component c = items[i - FIRST];
			int w = sizes[i] & 0xFFFF;
			if (i < end) {
				if (c != null) {
					if (c.getParent() != this) {
						add(c);
					}
					c.setVisible(true);
					c.setBounds(x, y, w, height);
				}
				x += w;
			} else if (c != null) {
				if (menu != null) {
					menu.add(c);
				} else if (c.getParent() == this) {
					c.setBounds(0, 0, 0, 0);
				}
			}
		}
		if (more != null) {
			if (overflow) {
				if (more.getParent() != this) {
					add(more);
				}
				int w = more.getPreferredSize().width;
				Insets insets = getInsets();
				more.setBounds(getWidth() - insets.right - w, y, w, height);
				more.setEnabled(true);
				more.setVisible(true);
			} else if (more.getParent() == this) {
				more.setVisible(false);
			}
		}
		if (this.more != null && this.more != more && this.more.getParent() == this) {
			this.more.setVisible(false);
		}
	}

	public void doLayout() {
		if (elements == null) {
			return;
		}
		int[] sizes = measure();
		adjustSizes(sizes, getWidth());
		layout(sizes, more);
	}

	public Dimension getPreferredSize() {
		if (isPreferredSizeSet() || elements == null) {
			return super.getPreferredSize();
		}
		int[] sizes = measure();
		int height = adjustSizes(sizes, Integer.MAX_VALUE >> 1);
		int width = sizes[1] + moreButtonSise;
		for (int i = FIRST; i < sizes[5]; i++) {
			width += sizes[i] & 0xFFFF;
		}
		if (manager != null && dock < 0) {
			int given = manager.getWidth(index);
			if (given > 0) {
				width = given;
			}
		}
		return new Dimension(width, height);
	}

	public Dimension getMinimumSize() {
		if (isMinimumSizeSet() || elements == null) {
			return super.getMinimumSize();
		}
		Insets insets = getInsets();
		return new Dimension(insets.left + insets.right + MoreButton.WIDTH + moreButtonSise,
				getPreferredSize().height);
	}

	/**
	 * The more button of the bar opens what has no room.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == more && more != null && !more.isPopupMenuVisible()) {
			more.setPopupMenuVisible(true);
		}
	}

	/**
	 * Lets go of the components and the window of the bar.
	 */
	public void dispose() {
		if (more != null) {
			more.setPopupMenuVisible(false);
			more.clear();
			more = null;
		}
		removeAll();
		elements = null;
		if (window != null) {
			Window w = window;
			window = null;
			w.setVisible(false);
			w.dispose();
		}
		Container parent = getParent();
		if (parent != null) {
			parent.remove(this);
			parent.validate();
			parent.repaint();
		}
	}
}
