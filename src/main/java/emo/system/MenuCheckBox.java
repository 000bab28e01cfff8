/*
 * A menu check box that paints its own label text and a rounded check square, and reacts to the
 * mouse only over the painted text. paint stores the text's right edge in textWidth.
 * processMouseEvent and processMouseMotionEvent use it as the hit limit, so before the first paint
 * textWidth is 0 and presses at any x above 0 are dropped. Both handlers also ignore a pointer
 * whose parent y lies below child count times DPIAdjust(20). paintIcon reads hovered and the
 * button model to pick colors for states 0, 1 and above 1.
 */
package emo.system;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ECheckBox;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
 * 选项复选框显示.<br>
 */
class MenuCheckBox extends ECheckBox
{
	/**
	 * Compared in paintIcon with one entry of owner.subItems to choose the icon's y.
	 */
	private int index;
	private String text;

	/**
	 * Right edge of the painted text plus its left indent, recomputed on each paint; a mouse x
	 * beyond it counts as outside the item.
	 */
	int textWidth;
	
	private boolean hovered;
    /**
     * Hover value at the last motion repaint, so motion repaints only when hover changes.
     */
    boolean lastHovered = false;
	final ToolbarPanel owner;

	public MenuCheckBox(ToolbarPanel owner, String text, boolean selected, char mnemonic)
	{
		super(null, selected, mnemonic, null, null);
		this.owner = owner;

		this.text = text;
	}

	public void setIndex(int i)
	{
		index = i;
	}

	public int getIndex()
	{
		return index;
	}

    @Override
    protected void processMouseEvent(MouseEvent e)
    {
        if (e.getID() == MouseEvent.MOUSE_EXITED)
        {
            hovered = false;
            repaint();
        }
        if (e.getID() == MouseEvent.MOUSE_ENTERED && e.getX() < textWidth)
        {
            hovered = true;
            repaint();
        }
        if (e.getID() == MouseEvent.MOUSE_PRESSED)
        {
            if (e.getX() > textWidth)
                return;
            
            // A press below the rows, each taken as DPIAdjust(20) high, is dropped: with 5
            // children and DPIAdjust(20) giving 20, a parent y of 110 exceeds 100.
            if (e.getComponent().getParent() != null && e.getComponent().getParent().getMousePosition() != null)
            {
                if (e.getComponent().getParent().getMousePosition().getY() > e.getComponent().getParent().getComponentCount()*UIConstants.DPIAdjust(20))
                    return;
            }
        }
        if (e.getID() == MouseEvent.MOUSE_RELEASED && e.getX() > textWidth)
        {
            return;
        }
        super.processMouseEvent(e);
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e)
    {
        // Motion events are not passed to super; hover is recomputed here and repainted only when
        // the parent reports a mouse position.
        if (e.getX() < textWidth)
        {
            hovered = true;
        }
        else
        {
            hovered = false;
        }

        if (e.getComponent() != null && e.getComponent().getParent() != null && e.getComponent().getParent().getMousePosition() != null)
        {
            if (e.getComponent().getParent().getMousePosition().getY() > e.getComponent().getParent().getComponentCount()*UIConstants.DPIAdjust(20))
                hovered = false;
            if (lastHovered != hovered)
            {
                lastHovered = hovered;
                repaint(); // 状态有变化才重绘
            }
        }
    }

	@Override
	public void paint(Graphics g)
	{
		// Text starts DPIAdjust(38) in, leaving room for the icon; its returned width plus that
		// indent becomes textWidth before super paints.
		textWidth = EBeanUtilities.paintText(g, text, UIConstants.DPIAdjust(38), UIConstants.DPIAdjust(2), this, 0) + UIConstants.DPIAdjust(38);
		super.paint(g);
	}

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
		int xo = LayoutMetrics.iconIndent;
		int mode = owner.context.host.viewMode;
		// off picks the subItems block for the view mode (1 gives 10, 2 gives 21, else 0); mode 1
		// with 3 buttons checks subItems[11].
		int off = mode==1? 10 : (mode==2? 21 : 0);
		int e = owner.allButtons==null? 0 : owner.allButtons.size();
		if(owner.subItems!=null && ((MenuCheckBox)c).getIndex() == owner.subItems[off+e-2].index)
		 y = UIConstants.DPIAdjust(2);

        boolean enable = isEnabled();

        int state = getState();

        boolean over = false;
        if(enable)
            over = hovered;

        // The pressed look needs the model both pressed and armed, and a disabled box ignores
        // hover and press.
        boolean b = false;
        if(enable)
            b =model.isPressed() && model.isArmed();

        UI2019 ui = UI2019.get(g, true);
        int s = UIConstants.DPIAdjust(14);
        int r = UIConstants.DPIAdjust(6);
        y += UIConstants.DPIAdjust(1);
        // A state above 1 fills with a selected color and later gets a white tick; states 0 and 1
        // use unchecked fills plus a border.
        ui.rect(xo, y, s, s, r, 0, state > 1 ?
                (enable ?
                        (b ? UIConstants.C2019_CHECK_PRESSED_SELECTED : (over ? UIConstants.C2019_CHECK_ROLLOVER_SELECTED : UIConstants.C2019_SELECTED)) :
                        UIConstants.C2019_CHECK_DISABLED_SELECTED):
                (enable ?
                        (b ? UIConstants.C2019_CHECK_PRESSED : (over ? UIConstants.C2019_CHECK_ROLLOVER : UIConstants.C2019_CHECK_NORMAL)) :
                        UIConstants.C2019_CHECK_DISABLED), 0);
        if (state < 2)
        {
            ui.rect(xo, y, s, s, r, 0, b ? UIConstants.C2019_CHECK_PRESSED_BORDER : (over ? UIConstants.C2019_CHECK_ROLLOVER_BORDER : UIConstants.C2019_CHECK_NORMAL_BORDER), UIConstants.DPIAdjust(1.0F));
        }
        // State 1 adds a smaller filled square inset by w per side: unscaled, 14 - 2*3 = 8 units
        // wide.
        if (state == 1)
        {
            Color color = enable ? (b ? UIConstants.C2019_CHECK_PRESSED_SELECTED : (over ? UIConstants.C2019_CHECK_ROLLOVER_SELECTED : UIConstants.C2019_SELECTED)) : UIConstants.C2019_CHECK_DISABLED_SELECTED;
            int w = UIConstants.DPIAdjust(3);
            int sub = s - w * 2;
            ui.rect(xo + w, y + w, sub, sub, 0, UIConstants.DPIAdjust(4), color, 0);
        }
        else if (state != 0)
        {
            ui.tick(xo, y, s, Color.white);
        }
    }
}
