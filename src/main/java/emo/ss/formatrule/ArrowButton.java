/*
 * Draws a direction arrow over the normal EButton painting; the dialog creates its up button with
 * direction 1 and its down button with direction 0. The constructor stores the direction, and
 * paint passes it to EBeanUtilities.drawArrow. Flag bits of the inherited type field and the
 * button model decide where the arrow sits, and the enabled state, focus and look-and-feel switch
 * decide its color.
 */
package emo.ss.formatrule;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;

class ArrowButton extends EButton
{

    private int direction;
    final FormatRuleDialog owner;

    public ArrowButton(FormatRuleDialog owner, int direction)
    {

        super();
        this.owner=owner;
        this.direction=direction;

    }

    /**
     * Paint the button.
     */
    public void paint(Graphics g)
    {
        super.paint(g);

        int theWidth = getWidth();
        int theHeight = getHeight();

        // A button under 4 DPI-adjusted pixels in either dimension gets only the base painting and
        // no arrow.
        if (theHeight < UIConstants.DPIAdjust(4) || theWidth < UIConstants.DPIAdjust(4))
        {
            return;
        }

        int saveType = type;
        Color theBg = getBackground();

        int arrowSize = Math.min(theHeight, theWidth);
        arrowSize = UIConstants.DPIAdjust(5);
        if(arrowSize < UIConstants.DPIAdjust(3)){
            arrowSize = UIConstants.DPIAdjust(3);
        }
        int xOffset = 1;
        int yOffset = 1;
        int w = theWidth - 1 >> 1;
        // If type lacks bit 131072, or the button is pressed and armed, both offsets start at 0
        // instead of 1.
        if (((saveType & 131072) == 0) || (model.isPressed() && model.isArmed()))
        {
            xOffset--;
            yOffset--;
        }
        // With bit 2 set, the arrow is centered horizontally and w is taken from the height. For
        // example, width 20 and arrowSize 5 give xOffset 1 + 7 = 8. Otherwise the arrow is
        // centered vertically.
        if ((saveType & 2) != 0)
        {
            xOffset += (theWidth - arrowSize) >> 1;
            w = theHeight - 1 >> 1;
        }
        else
        {
            yOffset += (theHeight - arrowSize) >> 1;
        }

        g.translate(xOffset, yOffset);

        if (isEnabled())
        {
            g.setColor(UIConstants.disableEIOLAF ? getForeground() : model.isPressed() || hasFocus() ? Color.WHITE : UIConstants.C2019_TPLIST_ARROW);
        }
        else
        {
            // A disabled button draws the arrow twice: first shifted one pixel right and down in
            // the lighter color, then unshifted in the darker color.
            g.setColor((saveType & 64) == 0 ? theBg.brighter()
                       : UIConstants.disableEIOLAF ? UIConstants.OBJECT_BRIGHTER_BACKCOLOR : UIConstants.C2019_DISABLED_INNER_FONT);
            g.translate(1, 1);
            EBeanUtilities.drawArrow(g, 0, w, arrowSize, direction, UIConstants.disableEIOLAF ? null : g.getColor());
            g.translate(-1, -1);

            g.setColor((saveType & 64) == 0 ? theBg.darker()
                       : UIConstants.disableEIOLAF ? UIConstants.OBJECT_BRIGHTER_BACKCOLOR : UIConstants.C2019_DISABLED_INNER_FONT);
        }

        EBeanUtilities.drawArrow(g, 0, w, arrowSize, direction, UIConstants.disableEIOLAF ? null : g.getColor());

        // Restores the origin moved above, so later painting with the same Graphics is not offset.
        g.translate(-xOffset, -yOffset);
    }
}
