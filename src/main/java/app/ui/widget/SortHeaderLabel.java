/*
 * Paints the fixed column header of the sort-key list: a panel-coloured band with a bottom rule,
 * then one caption per column separated by vertical dividers whose x positions are summed from the
 * same Layout widths the rows use. The first caption is chosen on every paint from
 * owner.owner.isRowOriented(), so a repaint after the orientation changes is enough to update it.
 */
package app.ui.widget;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;

import gui.layout.Layout;
import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Graphics;

class SortHeaderLabel extends ELabel {

    /**
     * List whose owner supplies the orientation flag read in paint.
     */
    final SortKeyList owner;

    public SortHeaderLabel(SortKeyList owner) {
        super();
        this.owner = owner;
    }

    /**
     * Draws a two-pixel divider, light gray with a toolbar-colour line to its right, and restores
     * the previous colour so later text isn't drawn in the divider colour.
     */
    private void drawSeparator(Graphics g, int x, int startY, int endY) {
        Color old = g.getColor();
        g.setColor(Color.lightGray);
        g.drawLine(x, startY, x, endY);
        g.setColor(UIConstants.TOOLBAR_GRADIENT_COLOR_1);
        g.drawLine(x + 1, startY, x + 1, endY);
        g.setColor(old);
    }

    public void paint(Graphics canvas) {
        super.paint(canvas);
        Color old = canvas.getColor();
        canvas.setColor(UIConstants.C2019_PANEL);
        canvas.fillRect(0, 0, Layout.listWidth, LayoutMetrics.headerHeight);
        canvas.setColor(Color.lightGray);
        canvas.drawLine(1, LayoutMetrics.headerHeight - 1, Layout.listWidth - 1, LayoutMetrics.headerHeight - 1);
        canvas.setColor(old);

        int x = 3;

        EBeanUtilities.paintText(canvas,
                owner.owner.isRowOriented() ? "列" : "行",
                UIConstants.DPIAdjust(4),
                UIConstants.DPIAdjust(2),
                this,
                0);

        // Moves x past the key label and column combo, e.g. 3 + keyLabelWidth + 2·gap +
        // columnComboWidth, so the divider and the next caption start at the type column.
        x += Layout.keyLabelWidth + 2 * LayoutMetrics.gap + Layout.columnComboWidth;
        drawSeparator(canvas, x, UIConstants.DPIAdjust(3), LayoutMetrics.headerHeight - UIConstants.DPIAdjust(5));

        EBeanUtilities.paintText(canvas,
                "排序依据",
                x+UIConstants.DPIAdjust(4),
                UIConstants.DPIAdjust(2),
                this,
                0);

        x += Layout.typeComboWidth + LayoutMetrics.gap;
        drawSeparator(canvas, x, UIConstants.DPIAdjust(3), LayoutMetrics.headerHeight - UIConstants.DPIAdjust(5));

        EBeanUtilities.paintText(canvas,
                "次序",
                x+UIConstants.DPIAdjust(4),
                UIConstants.DPIAdjust(2),
                this,
                0);

        drawSeparator(canvas, x + Layout.orderComboWidth, UIConstants.DPIAdjust(3), LayoutMetrics.headerHeight - UIConstants.DPIAdjust(5));
    }
}
