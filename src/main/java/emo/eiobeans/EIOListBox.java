/*
 * Wraps a Swing list (through EList) as a form-control bean whose properties, such as name,
 * colours, font, enabled and visible state, selection mode, cursor, position, size, fill range and
 * linked cell, are kept in fields and announced to bean tools by property-change events. Items are
 * added and removed through the DefaultListModel held in defaultModel, which is re-read whenever
 * the list's model is replaced. Most setters store the value, pass it to the superclass and then
 * fire a change carrying the old value, and the matching getters return the stored field rather
 * than asking the superclass. When the parent is not a FormWindow or EIOGroupBox, painting is
 * scaled by two factors while the width and height getters report the stored logical size.
 */
package emo.eiobeans;

import emo.ebeans.EList;
import emo.ebeans.UIConstants;

import app.view.control.FormWindow;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.event.ListSelectionListener;

public class EIOListBox extends EList implements ListSelectionListener, Serializable, IBean {
	static final long serialVersionUID = -5062530806378240425L;
	private String name = "ListBox";
	private Color background;
	private Color foreground;
	/**
	 * Returned by getFont from the start, but only handed to the superclass once setFont is
	 * called.
	 */
	private java.awt.Font font = EIOConstants.FONT;
	private boolean enabled = true;
	private boolean visible = true;
	private int selectionMode;
	private int cursor;
	/**
	 * Logical size, 71 DPI-adjusted by default, used for the initial size and reported by getWidth
	 * and getHeight during a scaled paint; only setWidth and setHeight change these fields.
	 */
	private int width = UIConstants.DPIAdjust(71);
	private int height = UIConstants.DPIAdjust(71);
	/**
	 * Captured from the bounds when field initializers run, after the superclass constructor;
	 * afterwards setTop and setLeft use them only as the old value of their events.
	 */
	private int top = getBounds().y;
	private int left = getBounds().x;
	private String listFillRange = "";
	private String linkedCell = "";
	DefaultListModel defaultModel;
	/**
	 * True only while paint runs the superclass paint under scaling, which switches getWidth and
	 * getHeight to the logical size.
	 */
	private boolean inPaint;
	/**
	 * Factors applied to the Graphics in paint; 1.0 leaves drawing unscaled.
	 */
	private double widthScale = 1.0;
	private double heightScale = 1;
	private boolean formMode = false;
	
	public EIOListBox() {
		super(new DefaultListModel(), UIConstants.DPIAdjust(72), UIConstants.DPIAdjust(72), false);
		// The width and height fields are already set here because field initializers run right
		// after the super call.
		super.setSize(width, height);

		// Must run before any item method, since they all use defaultModel.
		initModel();

		// Goes through the overriding setBackground, so the background field is filled and a
		// change fired; without this, getBackground would return null.
		setBackground(java.awt.Color.WHITE);

		setBorder(new javax.swing.border.LineBorder(java.awt.Color.gray, 1));
	}

	public EIOListBox(Object items[]) {
		super(items, UIConstants.DPIAdjust(72), UIConstants.DPIAdjust(72), false);
		super.setSize(width, height);

		initModel();

		setBackground(java.awt.Color.WHITE);

		setBorder(new javax.swing.border.LineBorder(java.awt.Color.gray, 1));
	}

	public EIOListBox(Vector items) {
		super(items, UIConstants.DPIAdjust(72), UIConstants.DPIAdjust(72), false);
		super.setSize(width, height);

		initModel();

		setBackground(java.awt.Color.WHITE);

		setBorder(new javax.swing.border.LineBorder(java.awt.Color.gray, 1));
	}

	private void initModel() {
		// The cast requires the superclass to hold a DefaultListModel.
		defaultModel = (DefaultListModel)super.getModel();

		// Guarantees defaultModel is non-null afterwards.
		if (defaultModel == null) {
			defaultModel = new DefaultListModel();
		}

		// With -1, Swing computes each row's height from its renderer instead of using one fixed
		// height.
		super.setFixedCellHeight(-1);
	}

	/**
	 * @see javax.swing.event.ListSelectionListener#valueChanged
	 */
	public void valueChanged(javax.swing.event.ListSelectionEvent event) {
	}

	public void addItem(Object item) {
		defaultModel.addElement(item);
		// A null old value means the event is always delivered, even when the same item is added
		// twice.
		firePropertyChange("item", null, item);
	}

	public void addItem(int index, Object item) {
		// index must be in 0..size; DefaultListModel throws ArrayIndexOutOfBoundsException
		// otherwise.
		defaultModel.add(index, item);
		firePropertyChange("item", null, item);
	}

	public Object getItem(int index) {
		// Out-of-range indexes yield null instead of an exception: with three items, indexes 0 to
		// 2 return elements, while 3 or -1 return null.
		if (index < defaultModel.getSize() && index >= 0) {
			return defaultModel.getElementAt(index);
		}
		return null;
	}

	public void removeAllItem() {
		defaultModel.removeAllElements();
		firePropertyChange("model", null, defaultModel);
	}

	public void removeItem(int index) {
		// Unlike getItem, there is no range check, so a bad index makes DefaultListModel throw.
		defaultModel.remove(index);
		firePropertyChange("model", null, defaultModel);
	}

	/**
	 * @see java.awt.Component#isFocusable
	 */
	public boolean isFocusable() {
		return true;
	}

	/**
	 * @see java.awt.Component#getMinimumSize
	 */
	public java.awt.Dimension getMinimumSize() {
		// Fixed floor regardless of item count or font.
		return new java.awt.Dimension(UIConstants.DPIAdjust(50), UIConstants.DPIAdjust(50));
	}

	/**
	 * @see java.awt.Component#getName
	 */
	public String getName() {
		return name;
	}

	/**
	 * @see java.awt.Component#setName
	 */
	public void setName(String newName) {
		String oldValue = name;
		name = newName;
		super.setName(name);
	}

	/**
	 * @see java.awt.Component#isVisible
	 */
	public boolean isVisible() {
		// Reports the stored flag kept by setVisible, not the superclass state.
		return visible;
	}

	public boolean getVisible() {
		return isVisible();
	}

	/**
	 * @see java.awt.Component#setVisible
	 */
	public void setVisible(boolean newVisible) {
		boolean oldValue = visible;
		visible = newVisible;
		super.setVisible(visible);
		// The boolean overload fires only when the old and new values differ.
		firePropertyChange("visible", oldValue, newVisible);
	}

	public void setForeColor(java.awt.Color color) {
		setForeground(color);
	}

	public java.awt.Color getForeColor() {
		return getForeground();
	}

	/**
	 * @see java.awt.Component#setForeground
	 */
	public void setForeground(java.awt.Color newForeground) {
		Color oldValue = foreground;
		foreground = newForeground;
		super.setForeground(foreground);
		firePropertyChange("foreground", oldValue, foreground);
	}

	/**
	 * @see java.awt.Component#getForeground
	 */
	public java.awt.Color getForeground() {
		return foreground;
	}

	/**
	 * @see java.awt.Component#setBackground
	 */
	public void setBackground(java.awt.Color newBackground) {
		Color oldValue = background;
		background = newBackground;
		super.setBackground(background);
		firePropertyChange("background", oldValue, background);
	}

	/**
	 * @see java.awt.Component#getBackground
	 */
	public java.awt.Color getBackground() {
		return background;
	}

	public void setBackColor(java.awt.Color color) {
		setBackground(color);
	}

	public java.awt.Color getBackColor() {
		return getBackground();
	}

	/**
	 * @see java.awt.Component#getToolTipText
	 */
	public String getToolTipText() {
		return super.getToolTipText();
	}

	/**
	 * @see java.awt.Component#setToolTipText
	 */
	public void setToolTipText(String text) {
		String oldValue = getToolTipText();
		// text must not be null, as equals is called on it; an empty string becomes null, which
		// removes the tooltip.
		if (text.equals("")) {
			text = null;
		}
		super.setToolTipText(text);
		firePropertyChange("toolTipText", oldValue, text);
	}

	public String getControlTipText() {
		return getToolTipText();
	}

	public void setControlTipText(String text) {
		setToolTipText(text);
	}

	/**
	 * @see java.awt.Component#isEnabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @see java.awt.Component#setEnabled
	 */
	public void setEnabled(boolean newEnabled) {
		boolean oldValue = enabled;
		enabled = newEnabled;
		super.setEnabled(enabled);
		firePropertyChange("enabled", oldValue, enabled);
	}

	/**
	 * @see java.awt.Component#getFont
	 */
	public Font getFont() {
		return font;
	}

	/**
	 * @see java.awt.Component#setFont
	 */
	public void setFont(Font newFont) {
		Font oldValue = font;
		font = newFont;
		super.setFont(font);
		firePropertyChange("font", oldValue, font);
	}

	/**
	 * @see emo.ebeans.EList#setSelectionMode
	 */
	public void setSelectionMode(int newSelectionMode) {
		int oldValue = selectionMode;
		selectionMode = newSelectionMode;
		super.setSelectionMode(selectionMode);
		firePropertyChange("selectionMode", oldValue, selectionMode);
	}

	/**
	 * @see emo.ebeans.EList#getSelectionMode
	 */
	public int getSelectionMode() {
		return selectionMode;
	}

	public void setMousePointer(int cursorType) {
		int oldValue = cursor;
		cursor = cursorType;
		java.awt.Cursor cursor2 = null;
		// -1 selects the platform default cursor; other values must be predefined java.awt.Cursor
		// types, for example 12 gives the hand cursor, and anything outside that range makes
		// getPredefinedCursor throw IllegalArgumentException.
		if (cursorType == -1) {
			cursor2 = java.awt.Cursor.getDefaultCursor();
		} else {
			cursor2 = java.awt.Cursor.getPredefinedCursor(cursorType);
		}
		setCursor(cursor2);
		firePropertyChange("mousePointer", oldValue, cursorType);
	}

	public int getMousePointer() {
		return cursor;
	}

	public int getTop() {
		// Read from the live bounds; the top field is not consulted.
		return getBounds().y;
	}

	public void setTop(int newTop) {
		// The stored top only supplies the old value for the event; position comes from the
		// bounds.
		int oldValue = top;
		top = newTop;
		java.awt.Rectangle r = getBounds();
		setBounds(r.x, top, r.width, r.height);
		firePropertyChange("top", oldValue, top);
	}

	public int getLeft() {
		return getBounds().x;
	}

	public void setLeft(int newLeft) {
		int oldValue = left;
		left = newLeft;
		java.awt.Rectangle r = getBounds();
		setBounds(left, r.y, r.width, r.height);
		firePropertyChange("left", oldValue, left);
	}

	public int getWidth() {
		// During a scaled paint, layout sees the logical width: with width 142 and widthScale 0.5
		// the list lays out for 142 and is drawn 71 pixels wide.
		if (inPaint) {
			return width;
		} else {
			return super.getWidth();
		}
	}

	public void setWidth(int newWidth) {
		int oldValue = width;
		width = newWidth;
		java.awt.Rectangle r = getBounds();
		setBounds(r.x, r.y, width, r.height);
		firePropertyChange("width", oldValue, width);
	}

	public int getHeight() {
		if (inPaint) {
			return height;
		} else {
			return super.getHeight();
		}
	}

	public void setHeight(int newHeight) {
		int oldValue = height;
		height = newHeight;

		java.awt.Rectangle r = getBounds();
		setBounds(r.x, r.y, r.width, height);
		firePropertyChange("height", oldValue, height);
	}

	public java.awt.Rectangle getBounds() {
		return super.getBounds();
	}

	public void setBounds(java.awt.Rectangle rectangle) {
		super.setBounds(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
	}

	/**
	 * These appearance properties are fixed: getters return constants and setters discard their
	 * argument.
	 */
	public int getSpecialEffect() {
		return 0;
	}

	public void setSpecialEffect(int effect) {
	}

	public Color getBorderColor() {
		return null;
	}

	public void setBorderColor(java.awt.Color color) {
	}

	public int getBorderStyle() {
		return 0;
	}

	public void setBorderStyle(int style) {
	}

	public boolean isLocked() {
		return false;
	}

	public void setLocked(boolean locked) {
	}

	public int getMultiSelect() {
		// Multi-select is an alias for the selection mode, so both names share one value and one
		// change event.
		return getSelectionMode();
	}

	public void setMultiSelect(int mode) {
		setSelectionMode(mode);
	}

	public int getTextAlign() {
		return 0;
	}

	public void setTextAlign(int align) {
	}

	public String getMouseIcon() {
		return "";
	}

	public void setMouseIcon(String icon) {
	}

	public String getTag() {
		return "";
	}

	public void setTag(String tag) {
	}

	public int getListStyle() {
		return 0;
	}

	public void setListStyle(int style) {
	}

	public void setZoom(float zoom) {
	}

	public String getListFillRange() {
		return listFillRange;
	}

	/**
	 * Only stored and announced; this class never reads it to fill items.
	 */
	public void setListFillRange(String range) {
		String oldValue = listFillRange;
		listFillRange = range;
		firePropertyChange("listFillRange", oldValue, listFillRange);
	}

	public void setLinkedCell(String cell) {
		String oldValue = linkedCell;
		linkedCell = cell;
		firePropertyChange("linkedCell", oldValue, cell);
	}

	public String getLinkedCell() {
		return linkedCell;
	}

	public void setModel(javax.swing.ListModel model) {
		super.setModel(model);
		// The new model must be a DefaultListModel, or the cast throws after the list has already
		// switched to it.
		defaultModel = (DefaultListModel)super.getModel();
	}

	public void paint(java.awt.Graphics g) {
		java.awt.Container c = getParent();

		// Inside these containers the list paints at its real size with no scaling.
		if (c != null && (c instanceof FormWindow || c instanceof emo.eiobeans.EIOGroupBox)) {
			super.paint(g);
			return;
		}
		java.awt.Graphics2D g2d = (java.awt.Graphics2D)g;
		// Scaling the Graphics before painting makes the whole list, text included, draw larger or
		// smaller.
		g2d.scale(widthScale, heightScale);
		// Set around the superclass paint so the width and height getters return the logical size
		// throughout it.
		inPaint = true;
		super.paint(g2d);
		inPaint = false;
	}

	public void setWidthScale(double scale) {
		// No repaint is requested; the new factor takes effect at the next paint.
		widthScale = scale;
	}

	public void setHeightScale(double scale) {
		heightScale = scale;
	}
	
	public void setInPaint(boolean painting) {
		// Lets outside code switch the width and height getters to the logical size, as paint
		// does.
		inPaint = painting;
	}

	public void setFormMode(boolean mode) {
		boolean oldValue = formMode;
		formMode = mode;
		firePropertyChange("formMode", oldValue, formMode);
	}

	public boolean isFormMode() {
		return formMode;
	}
}
