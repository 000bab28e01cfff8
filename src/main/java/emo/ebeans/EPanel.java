package emo.ebeans;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Panel of the kit. By default it lays nothing out: its children are placed at fixed bounds
 * (added, setBounds) and its preferred size covers them. With a title it is a group of a
 * dialog: the title label at its top left and a line after it.
 */
public class EPanel extends JPanel {

	/** Type bit: an opaque panel that fills its background. */
	public static final int OPAQUE = 2;
	/** Type bit: lay the children out in a row (with DOCK) instead of a column. */
	public static final int ROW = 0x10;
	/** Type bit: a dock of bars that lays its children out one after another. */
	public static final int DOCK = 0x100;

	/** The type bits the panel was made with. */
	public int mode;

	private ELabel titleLabel;
	private int titleWidth;
	private Component titleComponent;
	/** The order keys of a dock's children. */
	private final java.util.Map<Component, Integer> slotKeys = new java.util.HashMap<>();

	public EPanel() {
		super(null);
		setOpaque(false);
	}

	public EPanel(LayoutManager layout) {
		super(layout);
		setOpaque(false);
	}

	/**
	 * @param type bits OPAQUE, DOCK and ROW
	 */
	public EPanel(int type) {
		super(null);
		mode = type;
		setOpaque((type & OPAQUE) != 0);
		if ((type & DOCK) != 0) {
			setLayout(new BoxLayout(this, (type & ROW) != 0 ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
		}
	}

	/**
	 * A titled group of the size.
	 */
	public EPanel(String title, int width, int height) {
		this(title, width, height, null);
	}

	/**
	 * A titled group of the size.
	 * @param titleComponent shown at the top left instead of a title label (a check box that
	 *        enables the group, say); null for the label
	 */
	public EPanel(String title, int width, int height, Component titleComponent) {
		this();
		setSize(width, height);
		setPreferredSize(new Dimension(width, height));
		this.titleComponent = titleComponent;
		if (titleComponent != null) {
			add(titleComponent);
			Dimension d = titleComponent.getPreferredSize();
			titleComponent.setBounds(0, 0, d.width, d.height);
		} else {
			titleLabel = new ELabel(title, EBeanUtilities.mnemonicOf(title));
			add(titleLabel);
			Dimension d = titleLabel.getPreferredSize();
			titleLabel.setBounds(0, 0, d.width, d.height);
		}
	}

	public ELabel getTitleLabel() {
		return titleLabel;
	}

	/**
	 * Sets the title's text.
	 */
	public void setText(String text) {
		if (titleLabel != null) {
			titleLabel.setText(text);
			setTitleWidth(titleWidth);
		}
	}

	public String getText() {
		return titleLabel == null ? null : titleLabel.getText();
	}

	public void setMnemonic(char mnemonic) {
		if (titleLabel != null) {
			titleLabel.setDisplayedMnemonic(mnemonic);
		}
	}

	/**
	 * Gives the title this width (0: its text's width); the line starts after it.
	 */
	public void setTitleWidth(int width) {
		titleWidth = width;
		if (titleLabel != null) {
			Dimension d = titleLabel.getPreferredSize();
			titleLabel.setSize(width > 0 ? width : d.width, d.height);
			repaint();
		}
	}

	/**
	 * Enables or disables the panel with all its children.
	 */
	public void setPanelEnabled(boolean enabled) {
		setEnabled(enabled);
		setEnabled(this, enabled);
	}

	private static void setEnabled(Container c, boolean enabled) {
		for (Component child : c.getComponents()) {
			child.setEnabled(enabled);
			if (child instanceof Container && !(child instanceof EComboBox)) {
				setEnabled((Container) child, enabled);
			}
		}
	}

	/**
	 * Adds the panel at x, y in its size (its preferred size when it has none).
	 */
	public void added(Container parent, int x, int y) {
		EBeanUtilities.added(this, parent, x, y, getWidth(), getHeight());
	}

	/**
	 * In a dock the index a child is added with is its order key, not a position: the children
	 * stand in the order of their keys, those added without one after the rest.
	 */
	protected void addImpl(Component comp, Object constraints, int index) {
		if ((mode & DOCK) == 0) {
			super.addImpl(comp, constraints, index);
			return;
		}
		int key = index < 0 ? Integer.MAX_VALUE : index;
		index = 0;
		for (Component c : getComponents()) {
			if (c != comp && slotKeys.getOrDefault(c, Integer.MAX_VALUE) > key) {
				break;
			}
			index += c != comp ? 1 : 0;
		}
		super.addImpl(comp, constraints, index);
		slotKeys.put(comp, key);
	}

	public void remove(int index) {
		slotKeys.remove(getComponent(index));
		super.remove(index);
	}

	/**
	 * Without a layout the preferred size covers the children where they stand.
	 */
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet() || getLayout() != null) {
			return super.getPreferredSize();
		}
		Rectangle r = new Rectangle();
		for (Component c : getComponents()) {
			if (c.isVisible()) {
				r = r.union(c.getBounds());
			}
		}
		java.awt.Insets in = getInsets();
		return new Dimension(r.x + r.width + in.right, r.y + r.height + in.bottom);
	}

	protected void paintComponent(Graphics g) {
		if (isOpaque() && UIConstants.C2019_PANEL != null && !isBackgroundSet()) {
			g.setColor(UIConstants.C2019_PANEL);
			g.fillRect(0, 0, getWidth(), getHeight());
		} else {
			super.paintComponent(g);
		}
		Component title = titleLabel != null ? titleLabel : titleComponent;
		if (title != null && title.isVisible()) {
			int x = title.getX() + (titleLabel != null && titleWidth <= 0 ? titleLabel.getPreferredSize().width : title.getWidth());
			int y = title.getY() + title.getHeight() / 2;
			x += UIConstants.DPIAdjust(6);
			g.setColor(UIConstants.C2019_RADIO_DISABLED != null ? UIConstants.C2019_RADIO_DISABLED : java.awt.Color.LIGHT_GRAY);
			g.drawLine(x, y, getWidth() - 1, y);
		}
	}

	/**
	 * Paints the panel and its children, then {@link #paintLast(Graphics)} over them.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		paintLast(g);
	}

	/**
	 * Called at the end of painting, after the children: what subclasses draw over them.
	 */
	protected void paintLast(Graphics g) {
	}

	/**
	 * Builds the panel's controls for the dialog that holds it. The kit's tabbed pane calls it
	 * once for each of its pages, when the page is first shown; a plain panel builds nothing.
	 * @param dialog the dialog the panel stands in
	 */
	protected void initComponents(EDialog dialog) {
	}

	/**
	 * Drops what the panel holds, so that a closed dialog is not kept alive by it.
	 */
	public void clearReference() {
		if (titleLabel != null) {
			titleLabel.setLabelFor(null);
		}
		titleComponent = null;
	}
}
