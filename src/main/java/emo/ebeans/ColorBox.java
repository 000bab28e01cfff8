package emo.ebeans;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import app.props.ColorScheme;
import ui.LayoutMetrics;

/**
 * A colour picker: it shows the chosen colour and, pressed, drops down the colours of its
 * scheme, "automatic" (when it has an automatic colour) and "more colours" (a colour chooser).
 * Choosing tells its action listeners. getColor is the colour chosen (null for automatic);
 * getScheme the index of the scheme colour chosen (-1 for another), getExtra the variant of
 * that scheme colour (its ColorScheme, null for the plain colour).
 */
public class ColorBox extends JComponent implements Titleable {

	/** Property of the last custom colour chosen, shown in the drop-down. */
	public static final int CUSTOM = 9;

	private Color color;
	private Color autoColor;
	private Color[] colors = new Color[0];
	private String[] names;
	/** The variant of the scheme colour chosen, or null. */
	protected ColorScheme extra;
	/** The index of the scheme colour chosen, or -1. */
	protected int scheme = -1;
	private String moreText, moreTip;
	private int effectLib = -1;
	private final int kind;
	private ELabel titleLabel;
	private String prefix;
	private WeakReference dialog;
	private final HashMap<Integer, Color> properties = new HashMap<Integer, Color>();

	public ColorBox(int width) {
		this(width, 0);
	}

	/**
	 * @param kind 0 a fill colour, 1 a line colour (its swatch is a bar)
	 */
	public ColorBox(int width, int kind) {
		this.kind = kind;
		setPreferredSize(new Dimension(width, LayoutMetrics.COMBO_HEIGHT));
		setSize(width, LayoutMetrics.COMBO_HEIGHT);
		setFocusable(true);
		setFont(UIConstants.FONT);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (isEnabled() && EBeanUtilities.isLeftButton(e)) {
					requestFocusInWindow();
					showColors();
				}
			}
		});
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
		scheme = indexOf(color);
		extra = null;
		repaint();
	}

	/**
	 * The colour that shows: the one chosen, or the automatic one.
	 */
	public Color getRealColor() {
		return color != null ? color : autoColor;
	}

	/**
	 * The automatic colour; null takes "automatic" out of the drop-down.
	 */
	public void setAutoColor(Color auto) {
		autoColor = auto;
		repaint();
	}

	/**
	 * The colours offered, their names, the one selected (-1 for none) and the variant of the
	 * selected one (null for the plain colour).
	 */
	public void setScheme(Color[] colors, String[] names, int selected, ColorScheme extra) {
		this.colors = colors == null ? new Color[0] : colors;
		this.names = names;
		if (selected >= 0 && selected < this.colors.length) {
			color = this.colors[selected];
			scheme = selected;
			this.extra = extra;
		} else {
			scheme = -1;
			this.extra = null;
		}
		repaint();
	}

	/**
	 * The index of the scheme colour chosen, or -1.
	 */
	public int getScheme() {
		return scheme;
	}

	/**
	 * The variant of the scheme colour chosen, or null.
	 */
	public ColorScheme getExtra() {
		return extra;
	}

	/**
	 * The "more colours" entry: its text, tool tip and mnemonic.
	 */
	public void setMore(String text, String tip, char mnemonic) {
		moreText = text;
		moreTip = tip;
	}

	public void setProperty(int key, Color value) {
		properties.put(key, value);
	}

	public Color getProperty(int key) {
		return properties.get(key);
	}

	/**
	 * The fill effect library chosen from the drop-down, -1 for none.
	 */
	public int getEffectLib() {
		return effectLib;
	}

	/**
	 * No colour chosen.
	 */
	public void clearSelected() {
		color = null;
		scheme = -1;
		extra = null;
		repaint();
	}

	private int indexOf(Color c) {
		for (int i = 0; c != null && i < colors.length; i++) {
			if (c.equals(colors[i])) {
				return i;
			}
		}
		return -1;
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	private void choose(Color c, int scheme) {
		color = c;
		this.scheme = scheme;
		extra = null;
		repaint();
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "color");
		for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
			l.actionPerformed(e);
		}
	}

	/**
	 * Drops down the colours.
	 */
	private void showColors() {
		final JPopupMenu popup = new JPopupMenu();
		if (autoColor != null) {
			JMenuItem auto = new JMenuItem("\u81ea\u52a8");
			auto.setIcon(new ColorIcon(autoColor, UIConstants.DPIAdjust(12)));
			auto.addActionListener(e -> choose(null, -1));
			popup.add(auto);
		}
		int cols = Math.min(10, Math.max(1, colors.length));
		JPanel grid = new JPanel(new GridLayout(0, cols, 2, 2));
		for (int i = 0; i < colors.length; i++) {
			final int index = i;
			JButton b = new JButton(new ColorIcon(colors[i], UIConstants.DPIAdjust(12)));
			b.setMargin(new java.awt.Insets(1, 1, 1, 1));
			if (names != null && i < names.length) {
				b.setToolTipText(names[i]);
			}
			b.addActionListener(e -> {
				popup.setVisible(false);
				choose(colors[index], index);
			});
			grid.add(b);
		}
		if (colors.length > 0) {
			popup.add(grid);
		}
		Color custom = properties.get(CUSTOM);
		if (custom != null) {
			JMenuItem last = new JMenuItem(new ColorIcon(custom, UIConstants.DPIAdjust(12)));
			last.addActionListener(e -> choose(custom, -1));
			popup.add(last);
		}
		if (moreText != null) {
			JMenuItem more = new JMenuItem(EBeanUtilities.removeMnemonic(moreText));
			more.setToolTipText(moreTip);
			more.addActionListener(e -> {
				Color c = JColorChooser.showDialog(this, EBeanUtilities.removeMnemonic(moreText), getRealColor());
				if (c != null) {
					properties.put(CUSTOM, c);
					choose(c, -1);
				}
			});
			popup.add(more);
		}
		popup.show(this, 0, getHeight());
	}

	protected void paintComponent(Graphics g) {
		int w = getWidth(), h = getHeight();
		int arrow = UIConstants.DPIAdjust(12);
		g.setColor(isEnabled() ? Color.WHITE : getBackground());
		g.fillRect(0, 0, w, h);
		Color c = getRealColor();
		int in = UIConstants.DPIAdjust(3);
		if (c != null) {
			g.setColor(c);
			if (kind == 1) {
				g.fillRect(in, h / 2 - 1, w - arrow - 2 * in, 3);
			} else {
				g.fillRect(in, in, w - arrow - 2 * in, h - 2 * in);
			}
		}
		g.setColor(UIConstants.C2019_GENERAL_BORDER != null ? UIConstants.C2019_GENERAL_BORDER : Color.GRAY);
		g.drawRect(0, 0, w - 1, h - 1);
		g.setColor(isEnabled() ? Color.DARK_GRAY : Color.GRAY);
		EBeanUtilities.drawArrow(g, h / 2 - 2, w - arrow / 2 - 1, 4, 0, null);
	}

	public void setTitleLabel(ELabel label) {
		titleLabel = label;
		if (label != null) {
			label.setLabelFor(this);
		}
	}

	public ELabel getTitleLabel() {
		return titleLabel;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (titleLabel != null) {
			titleLabel.setColor(enabled);
		}
	}

	public void added(Container parent, int x, int y, ELabel label, int labelWidth, Object dialog) {
		EBeanUtilities.added(this, this, parent, x, y, label, labelWidth);
		if (dialog != null) {
			this.dialog = EBeanUtilities.add(dialog, this, label == null ? 0 : label.getDisplayedMnemonic());
		}
	}
}
