/*
 * Arrow button for the quick analysis bar: it keeps a reference to its bar and paints its own
 * arrow in colors chosen by the enabled state and the look-and-feel flag.
 */
package app.sheet.view;

import emo.ebeans.EArrowButton;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;

import java.awt.Graphics;

/**************************************************************************
 *                       即时分析工具栏的箭头按钮                           *
 **************************************************************************/
public class BarArrowButton extends EArrowButton {

    /**
     * 所属的即时分析工具栏
     */
    final QuickAnalysisBar bar;

    public BarArrowButton(QuickAnalysisBar bar, int type) {
        super(type, bar.host.enhancedUI);
        this.bar = bar;
    }

    /**
     * 绘制箭头
     */
    @Override
    public void paint(Graphics g) {
        // With the custom look disabled, an enabled arrow uses the component foreground; otherwise
        // fixed palette colors are used for both states.
        if (UIConstants.disableEIOLAF) {
            g.setColor(isEnabled() ? getForeground() : UIConstants.OBJECT_DARKER_BACKCOLOR);
        }
        else {
            g.setColor(isEnabled() ? UIConstants.C2019_TPLIST_ARROW : UIConstants.C2019_DISABLED_INNER_FONT);
        }
        // The three sizes are DPI-scaled, and the color just set is passed again only when the
        // host uses the enhanced UI, otherwise null.
        EBeanUtilities.drawArrow(g,
                UIConstants.DPIAdjust(3), UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(5),
                type, bar.host.enhancedUI ? g.getColor() : null);
    }

}
