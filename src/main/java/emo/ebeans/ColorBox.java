package emo.ebeans;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.Icon;
import javax.swing.JColorChooser;

import app.props.ColorScheme;
import ui.LayoutMetrics;

/**
 * A colour picker: it shows the chosen colour and, pressed, drops down a colour panel with the
 * colours of its scheme, "none" (when getNoneText gives a text), "automatic" (when it has an
 * automatic colour) and "more colours" (a colour chooser). Choosing tells its action listeners.
 * getColor is the colour chosen (null for automatic or none); getScheme the index of the scheme
 * colour chosen (-1 for another), getExtra the variant of that scheme colour (its ColorScheme,
 * null for the plain colour). The drop-down is built anew each time it opens: the box hears an
 * event from itself (its id 0 only recycles the old items) and subclasses add their own items.
 */
public class ColorBox extends EMenu implements ActionListener, Titleable {

	/** Property of the last custom colour, the one "more colours" starts from. */
	public static final int CUSTOM = 9;
	/** Order of the "automatic" entry of the drop-down. */
	public static final int ORDER_AUTO = 40;
	/** Order of the "more colours" entry. */
	public static final int ORDER_MORE = 41;
	/** Order of the "none" entry. */
	public static final int ORDER_NONE = 59;

	/** The colour chosen, or null. */
	protected Color color;
	/** The automatic colour, or null. */
	protected Color autoColor;
	/** The scheme colours offered, and their tool tips. */
	protected Color[] schemeColors;
	protected String[] schemeTips;
	/** The variant of the scheme colour chosen, or null. */
	protected ColorScheme extra;
	/** The index of the scheme colour chosen, or -1. */
	protected int scheme = -1;
	/** The "more colours" entry: its text (null for none), tool tip and mnemonic. */
	protected String moreText, moreTip;
	protected char moreMnemonic;
	/** Whether the drop-down offers "automatic", whether it is chosen, whether "none" is. */
	protected boolean hasAuto;
	protected boolean auto;
	protected boolean none;
	private int effectLib = -1;
	private final int kind;
	private ELabel titleLabel;
	private String prefix;
	private WeakReference dialog;

	public ColorBox(int width) {
		this(width, 0);
	}

	/**
	 * @param kind 0 a fill colour, 1 a line colour (its swatch is a bar)
	 */
	public ColorBox(int width, int kind) {
		this.kind = kind;
		// The box opens its drop-down through open, not by the plain toggle of a button menu.
		for (ActionListener l : getActionListeners()) {
			removeActionListener(l);
		}
		setPreferredSize(new Dimension(width, LayoutMetrics.COMBO_HEIGHT));
		setSize(width, LayoutMetrics.COMBO_HEIGHT);
		setFocusable(true);
		setFont(UIConstants.FONT);
		setBackground(Color.WHITE);
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
		scheme = indexOf(color);
		extra = null;
		auto = false;
		none = false;
		repaint();
	}

	/**
	 * The colour that shows: the one chosen, or the automatic one; null for none.
	 */
	public Color getRealColor() {
		if (none) {
			return null;
		}
		return color != null && !auto ? color : autoColor;
	}

	/**
	 * The automatic colour; null takes "automatic" out of the drop-down.
	 */
	public void setAutoColor(Color auto) {
		autoColor = auto;
		hasAuto = auto != null;
		repaint();
	}

	/**
	 * The colours offered, their tool tips, the one selected (-1 for none) and the variant of the
	 * selected one (null for the plain colour).
	 */
	public void setScheme(Color[] colors, String[] tips, int selected, ColorScheme extra) {
		this.schemeColors = colors;
		this.schemeTips = tips;
		if (colors != null && selected >= 0 && selected < colors.length) {
			color = colors[selected];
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
		moreMnemonic = mnemonic;
	}

	/**
	 * The fill effect library chosen from the drop-down, -1 for none.
	 */
	public int getEffectLib() {
		return effectLib;
	}

	/**
	 * The text of the "none" entry of the drop-down; null, as here, leaves the entry out.
	 */
	protected String getNoneText() {
		return null;
	}

	/**
	 * Whether "none" is the current choice.
	 */
	public boolean isNoFill() {
		return none;
	}

	/**
	 * Takes the colour chosen from the drop-down as the box's effect: the colour, the index of
	 * the scheme colour (-1 for another) and its variant. Subclasses store it in their effect
	 * tables.
	 */
	public void setEffectColor(Color color, int scheme, ColorScheme schemeColors) {
		// A plain colour takes the place of any fill effect.
		effectLib = -1;
	}

	/**
	 * No colour chosen.
	 */
	public void clearSelected() {
		color = null;
		scheme = -1;
		extra = null;
		auto = false;
		none = false;
		repaint();
	}

	private int indexOf(Color c) {
		for (int i = 0; c != null && schemeColors != null && i < schemeColors.length; i++) {
			if (c.equals(schemeColors[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Pressing the box opens its drop-down; its listeners hear only the colours chosen.
	 */
	protected void fireActionPerformed(ActionEvent e) {
		if (e.getSource() == this) {
			open(0);
		} else {
			fireSuperActionPerformed(e);
		}
	}

	/**
	 * Tells the listeners of the box.
	 */
	protected void fireSuperActionPerformed(ActionEvent e) {
		super.fireActionPerformed(e);
	}

	/**
	 * Opens the drop-down below the box: type 0 builds it anew (the old items recycled), another
	 * type shows what it holds.
	 */
	protected void open(int type) {
		if (!isEnabled()) {
			return;
		}
		if (type == 0) {
			checkRecycle(this);
			actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
		}
		requestFocusInWindow();
		setPopupMenuVisible(true);
	}

	/**
	 * An event of the box itself builds the drop-down (id 0 only recycles its items); one of an
	 * item of the drop-down takes what the item stands for and tells the listeners.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == this) {
			if (e.getID() == 0) {
				checkRecycle(this);
				return;
			}
			buildColors();
			return;
		}
		if (!(source instanceof EMenuItem)) {
			return;
		}
		EMenuItem item = (EMenuItem) source;
		if (item.order == ORDER_AUTO) {
			auto = true;
			none = false;
			color = null;
			scheme = -1;
			extra = null;
			setEffectColor(null, -1, null);
		} else if (item.order == ORDER_NONE) {
			none = true;
			auto = false;
			color = null;
			scheme = -1;
			extra = null;
		} else if (item.order == ORDER_MORE) {
			String title = EBeanUtilities.removeMnemonic(moreText);
			Object last = getProperty(CUSTOM);
			Color c = JColorChooser.showDialog(EBeanUtilities.getWindow(this), title,
					last instanceof Color ? (Color) last : getRealColor());
			if (c == null) {
				return;
			}
			setProperty(CUSTOM, c);
			choose(c, -1);
		} else {
			Icon icon = item.getIcon();
			if (!(icon instanceof ColorIcon)) {
				return;
			}
			Color c = ((ColorIcon) icon).color;
			choose(c, indexOf(c));
		}
		repaint();
		fireSuperActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
	}

	private void choose(Color c, int index) {
		color = c;
		scheme = index;
		extra = null;
		auto = false;
		none = false;
		setEffectColor(c, index, null);
	}

	/**
	 * Fills the drop-down: a colour panel with "none", "automatic" and the scheme colours, and
	 * "more colours" below it.
	 */
	private void buildColors() {
		EMenuItem more = null;
		if (moreText != null) {
			more = EMenuItem.create(moreText, null, moreTip, ORDER_MORE << 8 | moreMnemonic, 0x8000, 0x120);
			more.addActionListener(this);
		}
		String noneText = getNoneText();
		int specialCnt = (noneText != null ? 1 : 0) + (hasAuto ? 1 : 0);
		Color selected = scheme < 0 && !auto && !none ? color : null;
		ColorPanel panel = ColorPanel.getPanel(this, null, null, null, this, selected, more,
				specialCnt << 8 | (schemeColors == null ? 0 : (scheme < 0 ? 0xFF : 1)), 0, 0);
		if (noneText != null) {
			panel.addTitleMenu(noneText, noneText, null, this, !auto && isNoFill(), 0, ORDER_NONE);
		}
		if (hasAuto) {
			panel.addTitleMenu("\u81ea\u52a8", "\u81ea\u52a8\u989c\u8272", autoColor, this, auto,
					noneText == null ? 0 : UIConstants.DPIAdjust(24), ORDER_AUTO);
		}
		if (schemeColors != null) {
			panel.addColors(this, specialCnt * UIConstants.DPIAdjust(24), schemeColors, schemeTips, scheme);
		}
	}

	/**
	 * Lets go of what the box holds, when its dialog is done with: the items of its drop-down,
	 * its listeners, its title label, its dialog and its colours.
	 */
	public void clearReference() {
		checkRecycle(this);
		for (ActionListener l : getActionListeners()) {
			removeActionListener(l);
		}
		titleLabel = null;
		dialog = null;
		schemeColors = null;
		schemeTips = null;
		extra = null;
	}

	protected void paintComponent(Graphics g) {
		int w = getWidth(), h = getHeight();
		int arrow = UIConstants.DPIAdjust(12);
		paintBackground(g);
		int in = UIConstants.DPIAdjust(3);
		if (kind == 1) {
			paintTexture(g, new Rectangle(in, h / 2 - 1, w - arrow - 2 * in, 3));
		} else {
			paintTexture(g, new Rectangle(in, in, w - arrow - 2 * in, h - 2 * in));
		}
		g.setColor(isEnabled() ? Color.DARK_GRAY : Color.GRAY);
		EBeanUtilities.drawArrow(g, h / 2 - 2, w - arrow / 2 - 1, 4, 0, null);
	}

	protected void paintBorder(Graphics g) {
		g.setColor(UIConstants.C2019_GENERAL_BORDER != null ? UIConstants.C2019_GENERAL_BORDER : Color.GRAY);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}

	/**
	 * Enter on the box opens its drop-down.
	 * @return 1 when the box took it, -1 when it refused it (disabled)
	 */
	public int checkEnter(boolean open) {
		if (!isEnabled()) {
			return -1;
		}
		open(0);
		return 1;
	}

	/**
	 * Paints the swatch of the colour that shows into the rectangle.
	 */
	protected void paintTexture(Graphics g, Rectangle rect) {
		Color c = getRealColor();
		if (c != null) {
			g.setColor(c);
			g.fillRect(rect.x, rect.y, rect.width, rect.height);
		}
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
			titleLabel.setEnabled(enabled);
		}
	}

	public void added(Container parent, int x, int y, ELabel label, int labelWidth, Object dialog) {
		EBeanUtilities.added(this, this, parent, x, y, label, labelWidth);
		if (dialog != null) {
			this.dialog = EBeanUtilities.add(dialog, this, label == null ? 0 : label.getDisplayedMnemonic());
		}
	}
}
