/*
 * Draws a direction arrow as an Icon on its own button and recolours the button's background when
 * the mouse enters and leaves it. The constructors store the direction in the inherited type bits,
 * with 0x10000000 always added. getBorder, paint and paintIcon each test bits of type (0x10, 0x40,
 * 0x50, 0x100, 0x10000, 0x20000) to pick the border, whole-button drawing and arrow layout. The
 * static factories instead return EArrowButton instances and do not build this class.
 */
package app.widget;

import emo.ebeans.EArrowButton;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.Border;

/**
 * ArrowButton用于显示方向箭头
 */
public class ArrowButton extends EButton implements Icon, MouseListener {
    private boolean ribbon;
    private int colorScheme;

    /**
     * Returns ".B13" when bit 0x10 of type is set and ".B05" otherwise.
     */
    @Override
    public String getName() {
        if ((type & 0x10) != 0) {
            return ".B13";
        }
        return ".B05";
    }

    // ---------------------------------------------------------------------
    // 构造区
    // ---------------------------------------------------------------------
    /**
     * 构造一个方向箭头
     * @param direction 箭头方向
     * @param colorScheme 鼠标进入时的背景配色
     */
    public ArrowButton(int direction, int colorScheme) {
        this(direction, false, colorScheme);
    }

    /**
     * The direction is passed up with 0x10000000 OR-ed in, so type is never zero after
     * construction; ribbon is recorded after the listener is added but is only read in paint.
     */
    public ArrowButton(int direction, boolean ribbon, int colorScheme) {
        super(direction | 0x10000000);
        this.colorScheme = colorScheme;
        setMargin(EBorder.NO_INSETS);      //设置边距
        setRequestFocusEnabled(false);     //请求聚焦不可用
        setFocusable(false);               //聚焦不可用
        setOpaque(false);                  //透明
        addMouseListener(this);
        this.ribbon = ribbon;
    }

    public static JButton createButton(int direction) {
        return EArrowButton.getButton(direction, false);
    }

    /**
     * 创建方向箭头按钮，方向值 3、5、7 先转换为 2、0、3
     * @param direction
     * @param ribbon
     */
    public static JButton createDirectionButton(int direction, boolean ribbon) {
        // Maps 3 to 2, 5 to 0 and 7 to 3, passes any other value through unchanged, then adds bit
        // 0x40 before building the EArrowButton.
        if (direction == 3) {
            direction = 2;
        }
        else if (direction == 5) {
            direction = 0;
        }
        else if (direction == 7) {
            direction = 3;
        }
        return new EArrowButton(direction | 0x40, ribbon);
    }
    // ---------------------------------------------------------------------
    // 显示区
    // ---------------------------------------------------------------------
    /**
     * 取得首选大小
     */
    public Dimension getPreferredSize() {
        // An explicitly set preferred size wins; otherwise the button is a DPI-scaled 16 by 16
        // square.
        return isPreferredSizeSet() ? super.getPreferredSize()
                : new Dimension(UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(16));
    }

    /**
     * 取得最小大小
     */
    public Dimension getMinimumSize() {
        return new Dimension(UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(5));
    }

    /**
     * 取得最大大小
     */
    public Dimension getMaximumSize() {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
    // ---------------------------------------------------------------------
    // UI区
    // ---------------------------------------------------------------------
    public void updateUI() {
        // Only acts while type is still 0, setting it to the same 0x10000000 bit the constructors
        // add before updating; once type is nonzero later calls do nothing.
        if (type == 0) {
            type = 0x10000000;
            super.updateUI();
        }
    }

    /**
     * The button is its own icon, so the look and feel paints the arrow through paintIcon.
     */
    public Icon getIcon() {
        return this;
    }

    /**
     * 取得边框
     */
    public Border getBorder() {
        int type = this.type;
        // 这些类型不显示边框
        if ((type & 0x140) != 0) {
            return null;
        }

        boolean isBorder = (type & 0x10) > 0;  // 是否为通用边框
        if (isEnabled() || isBorder) {
          // The pressed-looking border is used when bit 0x20000 is set, or when bit 0x10000 is set
          // and the model is currently pressed; otherwise the raised or sharp one.
          if (!((type & 0x20000) == 0
                && ((type & 0x10000) == 0 || !getModel().isPressed()))) {
              return isBorder ? EBorder.PANE_BORDER : EBorder.LOWER_BORDER;
          }
          return isBorder ? EBorder.SHARP_BORDER : EBorder.RAISE_BORDER;
        }
        // A disabled button without bit 0x10 has no border; with it, a plain gray line.
        return isBorder ? BorderFactory.createLineBorder(Color.gray) : null;
    }
    // 以下实现了Icon接口-------------------------------------------------------------
    public void paintIcon(Component c, Graphics g, int ox, int oy) {
        int w = this.getWidth();
        int h = this.getHeight();
        // Below 4 scaled pixels in either dimension nothing is drawn.
        if (h < UIConstants.DPIAdjust(4) || w < UIConstants.DPIAdjust(4)) {
            return;
        }
        final int type = this.type;

        final Color foreground = c.getBackground();

        // With bit 0x40 a two-pixel bevel is drawn, or a single dark rectangle when pressed, and
        // the arrow area shrinks by two pixels and shifts by one.
        if ((type & 0x40) != 0) {
          if (this.model.isPressed()) {
            g.setColor(UIConstants.OBJECT_DARKER_BACKCOLOR);
            g.drawRect(0, 0, w - 1, h - 1);
          }
          else {
            drawBevel(g, w, h, 1, foreground, Color.black);
            g.translate(1, 1);
            drawBevel(g, w - UIConstants.DPIAdjust(2), h - UIConstants.DPIAdjust(2), 1,
                        UIConstants.OBJECT_BRIGHTER_BACKCOLOR,
                        UIConstants.OBJECT_DARKER_BACKCOLOR);
            g.translate( -1, -1);
          }
          w -= UIConstants.DPIAdjust(2);
          h -= UIConstants.DPIAdjust(2);
          ox++;
          oy++;
        }
        int half = Math.min(h, w);
        // Taking DPIAdjust(n) as n, a 16 by 16 area gives half = min(13, 7) = 7, and the floor of
        // 3 keeps tiny buttons drawable.
        half = Math.min( (half-UIConstants.DPIAdjust(3)) *2/ 2, (half-UIConstants.DPIAdjust(2))/2);
        if(half<UIConstants.DPIAdjust(3)){
            half = UIConstants.DPIAdjust(3);
        }
        int iP = (w - 1) >> 1;
        //箭头
        if ((type & 0x20000) == 0
            || (this.model.isPressed() && this.model.isArmed()))
        {
            ox--;
            oy--;
        }
        // Bit 0x2 centres the arrow horizontally and uses the vertical middle as iP: with w = h =
        // 16 and half = 7, ox grows by 4 and iP is 7.
        if ( (type & 2) != 0) {
            ox += (w - half) >> 1;
            iP = (h - 1) >> 1;
        }
        else {
            oy += (h - half) >> 1;
        }
        g.translate(ox, oy);
        if (this.isEnabled()) {
            g.setColor(c.getForeground());
        }
        else {
            // Disabled arrows are drawn twice, a lighter copy offset by one pixel and then a
            // darker one at the origin, with shades taken from the component's background.
            g.setColor( ( (type & 0x40) == 0)
                        ? foreground.brighter() : UIConstants.OBJECT_BRIGHTER_BACKCOLOR);
            g.translate(1, 1);
            EBeanUtilities.drawArrow(g, 0, iP, half, type, null);
            g.translate( -1, -1);
            g.setColor( ( (type & 0x40) == 0)
                        ? foreground.darker() : UIConstants.OBJECT_DARKER_BACKCOLOR);
        }
        EBeanUtilities.drawArrow(g, 0, iP, half, type, null);
        // Undoes the translation so the Graphics origin is left as it was received.
        g.translate( -ox, -oy);
    }

    public int getIconWidth() {
        return this.getWidth() - UIConstants.DPIAdjust(2);
    }

    /**
     * Draws the top and left edges in bright and the bottom and right edges in dark; iOut trims
     * the top edge's right end and extends the right edge upward.
     */
    static void drawBevel(Graphics g, int w, int h, int iOut, Color bright, Color dark) {
        g.setColor(bright);
        w--;
        g.drawLine(0, 0, w - iOut, 0);
        h--;
        g.drawLine(0, 1, 0, h);
        g.setColor(dark);
        g.drawLine(0, h, w, h);
        g.drawLine(w, 1 - iOut, w, h);
    }

    public int getIconHeight() {
        return this.getHeight() - UIConstants.DPIAdjust(2);
    }

    public void paint(java.awt.Graphics g) {
        final int type = this.type;

        // Bit 0x100 makes the button paint nothing at all.
        if ((type & 0x100) != 0) {
            return;
        }
        // Bits 0x40 or 0x10 hand the whole button to the EBeanUtilities painters unless
        // disableEIOLAF is set, choosing the ribbon variant from the constructor flag.
        if ((type & 0x50) != 0 && !UIConstants.disableEIOLAF) {
            if(ribbon){
                EBeanUtilities.drawArrowButton4Ribbon((Graphics2D)g, 0, 0, getWidth()
                        , getHeight()
                        , type | 0x2000, isEnabled(),
                        (type & 0x10000) != 0,
                        this.getModel().isPressed());
            }else{
                EBeanUtilities.drawArrowButton((Graphics2D)g, 0, 0, getWidth()
                        , getHeight()
                        , type | 0x2000, isEnabled(),
                        (type & 0x10000) != 0,
                        this.getModel().isPressed());
            }
            return;
        }

        // The constructor makes the button non-opaque, so by default the background colour set on
        // mouse entry is filled here before the normal paint.
        if (!this.isOpaque()) {
          g.setColor(this.getBackground());
          g.fillRect(0, 0, getWidth(), getHeight());
        }
        super.paint(g);
    }

    boolean isPressedStyle() {
        if ((this.type & 0x10000) != 0) {
          return true;
        }
        return false;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    	// Schemes 1 to 3 each pick a fixed background; any other value leaves the background
    	// unchanged on entry.
    	if (colorScheme == 1) {
    		setBackground(new Color(213, 225, 242));
    	}
    	else if (colorScheme == 2) {
    		setBackground(new Color(211, 240, 224));
    	}
    	else if (colorScheme == 3) {
    		setBackground(new Color(252, 228, 220));
		}
    }

    @Override
    public void mouseExited(MouseEvent e) {
    	// Exit always resets to white, whatever the scheme.
    	setBackground(Color.WHITE);
    }
}
