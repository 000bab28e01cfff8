/*
 * A menu button that draws its own arrow glyph on top of the default painting. The expanded state
 * is fixed at construction, so a change of state needs a new button. Expanded draws a horizontal
 * line and one arrow; collapsed draws two arrows next to each other.
 */
package app.menu2;

import app.codes.LayoutSizes;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;

class OverflowArrowButton extends EButtonMenu {
    boolean expanded;

    OverflowArrowButton(String label, boolean expanded) {
        super(label, null, 1, 32, 0x42002008);
        this.expanded = expanded;
    }

    @Override
    public void paint(Graphics graphics) {
        super.paint(graphics);
        // Plain black or gray is used when the styled look is disabled, themed colours otherwise.
        // The second choice in each pair applies to a disabled button.
        Color color = UIConstants.disableEIOLAF
                ? (isEnabled() ? Color.black : Color.gray)
                : (isEnabled() ? UIConstants.C2019_TPLIST_ARROW : UIConstants.C2019_DISABLED_INNER_FONT);
        graphics.setColor(color);
        // All offsets go through DPIAdjust, so the glyph scales with screen density.
        int smallOffset = UIConstants.DPIAdjust(3);
        int topY = UIConstants.DPIAdjust(8);
        int yOffset = topY + UIConstants.DPIAdjust(3);
        if (expanded) {
            graphics.drawLine(smallOffset, topY, LayoutSizes.buttonWidth - smallOffset, topY);
            EBeanUtilities.drawArrow(graphics, yOffset, LayoutSizes.buttonWidth / 2, UIConstants.DPIAdjust(3), 0, graphics.getColor());
        } else {
            EBeanUtilities.drawArrow(graphics, smallOffset, UIConstants.DPIAdjust(9), smallOffset, 2, graphics.getColor());
            EBeanUtilities.drawArrow(graphics, UIConstants.DPIAdjust(7), UIConstants.DPIAdjust(9), smallOffset, 2, graphics.getColor());
        }
    }
}
