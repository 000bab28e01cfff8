/*
 * A Swing checkbox bean for a form designer. It keeps its own copies of text, name, size,
 * position, selection, visibility and linked cell, and fires a property change for each so bound
 * editors and listeners see the edit. Many form-control properties are accepted but ignored, and
 * their getters return -1, null or false. Outside a FormWindow or EIOGroupBox, paint scales the
 * graphics by widthScale/heightScale and sets inPaint, so getWidth/getHeight report the stored
 * size during that paint. paintIcon replaces the look-and-feel box with a drawn square whose fill,
 * border and mark depend on getState(), enabled, pressed and rollover.
 */
package emo.eiobeans;

import emo.ebeans.ECheckBox;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import app.view.control.FormWindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.Serializable;

public class EIOCheckBox extends ECheckBox implements Serializable, IBean {

	private static final long serialVersionUID = -540996519967687526L;
	/**
	 * Cached selection; isSelected refreshes it from the button model on every read, so clicks are
	 * picked up.
	 */
	private boolean selected;
	/**
	 * Only stored and reported through property change events; nothing in this class reads it.
	 */
	private String linkedCell;

	/**
	 * Stored size that getWidth/getHeight report while inPaint is set; these defaults are also the
	 * initial component size applied in init.
	 */
	private int width = UIConstants.DPIAdjust(107);
	private int height = UIConstants.DPIAdjust(17);
	/**
	 * Read from getBounds() during field initialisation, before the constructor body runs, and
	 * afterwards only used as the old value in "top"/"left" events.
	 */
	private int top = getBounds().y;
	private int left = getBounds().x;
	private int cursor = 0;
	private String text = "EIOCheckBox";
	private String name;

	/**
	 * True only for the duration of a scaled super.paint call.
	 */
	private boolean inPaint;
	/**
	 * Both factors stay 1 until setWidthScale/setHeightScale are called, so scaled painting is a
	 * no-op by default.
	 */
	private double widthScale = 1;
	private double heightScale = 1;
	private boolean visible = true;

    public EIOCheckBox() {
    	init();
    }

    private void init() {
		setOpaque(true);
		setText(this.text);
		super.setSize(this.width, this.height);
	}

	/**
	 * A value of -1 selects the default cursor; any other value goes to
	 * Cursor.getPredefinedCursor, which throws IllegalArgumentException for values outside its
	 * predefined cursor range.
	 */
	public void setMousePointer(int mousePointer) {
		int oldValue = cursor;
		cursor = mousePointer;
		Cursor _cursor = null;
		if (cursor == -1) {
			_cursor = Cursor.getDefaultCursor();
		} else
			_cursor = Cursor.getPredefinedCursor(cursor);
		setCursor(_cursor);
		firePropertyChange("mousePointer", oldValue, mousePointer);
	}

	public int getMousePointer() {
		return cursor;
	}

	public void setText(String text) {
		this.text = text;
		super.setText(text);
	}

	public String getText() {
		return text;
	}

	/**
	 * getName returns this stored copy rather than asking the superclass.
	 */
	public void setName(String name) {
		this.name = name;
		super.setName(name);
	}

	public  String getName() {
		return name;
	}

    public void setBackground(Color background) {
        super.setBackground(background);
    }
    
    public Color getBackground() {
        return super.getBackground();
    }
    
    public void setForeground(Color foreground) {
        super.setForeground(foreground);
    }
    
    public Color getForeground() {
        return super.getForeground();
    }    
    
	public void setAutoSize(boolean autoSize) {
	}

	public boolean isAutoSize() {
		return false;
	}

	public void setBackColor(Color color) {
		setBackground(color);
	}

	public Color getBackColor() {
		return getBackground();
	}

	public void setBackStyle(int style) {
	}

	public int getBackStyle() {
		return -1;
	}

	public Color getBorderColor() {
		return null;
	}

	public void setBorderColor(Color color) {
	}

	public void setBorderStyle(int style) {
	}

	public int getBorderStyle() {
		return -1;
	}

	public void setControlTipText(String controlTipText) {
		setToolTipText(controlTipText);
	}

	public String getControlTipText() {
		return getToolTipText();
	}

	public void setForeColor(Color color) {
		setForeground(color);
	}

	public Color getForeColor() {
		return getForeground();
	}

	public void setListStyle(int style) {
	}

	public int getListStyle() {
		return -1;
	}

	public void setLocked(boolean locked) {
	}

	public boolean isLocked() {
		return false;
	}

	public void setMaxLength(int length) {
	}

	public int getMaxLength() {
		return -1;
	}

	public void setMouseIcon(String icon) {
	}

	public String getMouseIcon() {
		return null;
	}

	public void setSpecialEffect(int effect) {
	}

	public int getSpecialEffect() {
		return -1;
	}

	public void setTag(String tag) {
	}

	public String getTag() {
		return null;
	}

	/**
	 * Treats the value as the label text, not as the checked state.
	 */
	public void setValue(String value) {
		setText(value);
	}
   
	/**
	 * The event's old value is the stored field, which can differ from the real y if the bounds
	 * were moved by another route; getTop reads the live bounds instead.
	 */
	public void setTop(int top) {
		int oldValue = this.top;
    	this.top = top;
    	Rectangle r = getBounds();
    	setBounds(r.x, this.top, r.width, r.height);
		firePropertyChange("top", oldValue, this.top);
    }

	public int getTop() {
    	return getBounds().y;
    }

	public void setLeft(int left) {
		int oldValue = this.left;
		this.left = left;
	    Rectangle r = getBounds();
	    setBounds(this.left, r.y, r.width, r.height);
		firePropertyChange("left", oldValue, this.left);
	}

    public int getLeft() {
    	return getBounds().x;
    }

    /**
     * The stored value also becomes what getHeight returns during a scaled paint.
     */
    public void setHeight(int height) {
		int oldValue = this.height;
		this.height = height;
	    Rectangle r = getBounds();
	    setBounds(r.x, r.y, r.width, this.height);
		firePropertyChange("height", oldValue, this.height);
	}

    // While painting scaled, report the unscaled size
    public int getHeight() {
		if(inPaint) return height;
		return super.getHeight();
    }

    public void setWidth(int width) {
		int oldValue = this.width;
		this.width = width;
		Rectangle r = getBounds();
	    setBounds(r.x, r.y, this.width, r.height);
		firePropertyChange("width", oldValue, this.width);
	}
    
    /**
     * Same as getHeight: inside a scaled paint it returns the last setWidth value (DPIAdjust(107)
     * by default) so the superclass lays out at the unscaled size.
     */
    public int getWidth() {
		if(inPaint) return width;
		return super.getWidth();
    }
    
    public Rectangle getBounds() {
    	return super.getBounds();
    }
    
    /**
     * Goes straight to the four-argument setBounds, so the stored width, height, top and left
     * fields and their events are not updated.
     */
    public void setBounds(Rectangle bounds) {
    	super.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
    }

	public void setWordWrap(boolean wordWrap) {
	}

	public boolean isEnabled() {
		return super.isEnabled();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	public Font getFont() {
		return super.getFont();
	}

	public void setFont(Font font) {
		super.setFont(font);
	}

	public boolean getWordWrap() {
		return false;
	}

	public void setZoom(float zoom) {
	}

	public void setCaption(String str) {
	}
	
	public String getCaption() {
		return getText();
	}
	
	/**
	 * Ignored; the checked state changes only through setSelected or user clicks, and getValue
	 * reads it back.
	 */
	public void setValue(boolean value) {
	}

	public boolean getValue() {
		return isSelected();
	}
	
	/**
	 * Updates the cache and the button model together before firing, so listeners reading
	 * isSelected see the new state.
	 */
	public void setSelected(boolean selected) {
	    boolean oldValue = this.selected;
	    this.selected = selected;
       super.setSelected(this.selected);
       firePropertyChange("selected", oldValue, this.selected);
    }

    public boolean isSelected() {
       this.selected = super.isSelected();
       return this.selected;
    }

	public void setLinkedCell(String linkedCell) {
		String oldValue = this.linkedCell;
	    this.linkedCell = linkedCell;
	    firePropertyChange("linkedCell", oldValue, this.linkedCell);
	}

	public String getLinkedCell() {
		return this.linkedCell;
	}

	public void setVisible(boolean visible) {
    	boolean oldValue = this.visible;
		this.visible = visible;
       	super.setVisible(this.visible);
       	firePropertyChange("visible", oldValue, this.visible);
	}

	/**
	 * Returns the last value given to setVisible (true at start) rather than querying the
	 * superclass.
	 */
	public boolean isVisible() {
		return this.visible;
	}

	public void paint(Graphics g) {
		Container parent = getParent();
		// Inside a form window or group box the component paints at its real size; anywhere else
		// the graphics are scaled, e.g. widthScale 2 draws a 107-wide layout across 214 device
		// pixels.
		if(parent != null && (parent instanceof FormWindow || parent instanceof EIOGroupBox)){
			super.paint(g);
		}else{
			Graphics2D g2 = (Graphics2D)g;
			g2.scale(widthScale, heightScale);
			inPaint = true;
			super.paint(g2);
			inPaint = false;
		}
	}

	/**
	 * State 0 gives an empty box, 1 a box with a filled inner square, and higher values a filled
	 * box with a white tick; pressed needs both pressed and armed, and neither pressed nor
	 * rollover applies when disabled.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		boolean enabled = isEnabled();
		boolean pressed = enabled && model.isPressed() && model.isArmed();
		boolean rollover = enabled && model.isRollover();
		int state = getState();

		UI2019 context = UI2019.get(g, true);
		int size = UIConstants.DPIAdjust(14);
		int arc = UIConstants.DPIAdjust(6);
		int ariclSize = UIConstants.DPIAdjust(4);
		// Moves the box down by DPIAdjust(2).
		y += UIConstants.DPIAdjust(2);

		// States above 1 take the selected palette for the whole box; states 0 and 1 use the
		// unselected palette, and disabled overrides pressed and rollover.
		Color bgc = state > 1 ? (enabled ? pressed ? UIConstants.C2019_CHECK_PRESSED_SELECTED :
				rollover ? UIConstants.C2019_CHECK_ROLLOVER_SELECTED : UIConstants.C2019_SELECTED :
					UIConstants.C2019_CHECK_DISABLED_SELECTED) :
					 enabled ? pressed ? UIConstants.C2019_CHECK_PRESSED : rollover ? UIConstants.C2019_CHECK_ROLLOVER : UIConstants.C2019_CHECK_NORMAL : UIConstants.C2019_CHECK_DISABLED;
		context.rect(x, y, size, size, arc, 0, bgc, 0f);
		
		// Only unselected-looking states get an outline; the half-pixel offset lands the one-pixel
		// stroke on whole pixels.
		if(state < 2) {
			bgc = pressed ? UIConstants.C2019_CHECK_PRESSED_BORDER : rollover ? UIConstants.C2019_CHECK_ROLLOVER_BORDER : UIConstants.C2019_CHECK_NORMAL_BORDER;
			context.rect(x + 0.5f, y + 0.5f, size, size, arc, 0, bgc, UIConstants.DPIAdjust(1.0f));
		}
		// State 1 draws a filled inner square, higher states draw a tick
		if(state == 1) {
			// With DPIAdjust leaving values unchanged, size 14 and inset 3 give an 8-pixel square
			// starting 3 pixels in on each side.
			int h = UIConstants.DPIAdjust(3);
			int s = size - 2 * h;
			bgc = enabled ? pressed ? UIConstants.C2019_CHECK_PRESSED_SELECTED :
				rollover ? UIConstants.C2019_CHECK_ROLLOVER_SELECTED : UIConstants.C2019_SELECTED :
					UIConstants.C2019_CHECK_DISABLED_SELECTED;
			context.rect(x + h, y + h, s, s, 0, ariclSize, bgc, 0f);
		}
		else if(state != 0){
			context.tick(x,y,size,Color.white);
		}
	}

	public void setWidthScale(double widthScale) {
		this.widthScale = widthScale;
	}

	public void setHeightScale(double heightScale) {
		this.heightScale = heightScale;
	}

	public void setInPaint(boolean b) {
		this.inPaint = b;
	}

	public void setListFillRange(String str) {
	}

	/**
	 * An empty string becomes null and clears the tooltip; an event fires unless old and new are
	 * equal non-null strings, e.g. "a" to "a" fires nothing but "a" to "" fires with new value
	 * null.
	 */
	public void setToolTipText(String s) {
		String oltS = getToolTipText();
		if("".equals(s)){
			s = null;
		}
		super.setToolTipText(s);
		if(oltS != null && s != null){
			if(oltS.equals(s)){
				return;
			}else{
				firePropertyChange("toolTipText", oltS, s);
			}
		}else{
			firePropertyChange("toolTipText", oltS, s);
		}
	}
	public String getToolTipText(){
		return super.getToolTipText();
	}
}
