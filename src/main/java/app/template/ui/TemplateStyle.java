package app.template.ui;

import emo.ebeans.UIConstants;

import java.awt.Color;

/**
 * Sizes and colors of the recent document list of the start page. Layout mode 0 is the home page,
 * mode 1 a wider page with more room on the left and between the two columns.
 */
public interface TemplateStyle {
    /**
     * One document row: a title line from 10 to 30 and a detail line from 30 to 50, with 10 below.
     */
    int itemHeight = UIConstants.DPIAdjust(60);
    /**
     * The narrowest a document row gets; its texts leave 200 for the icon, date and size.
     */
    int minItemWidth = UIConstants.DPIAdjust(300);
    int leftMarginMode0 = UIConstants.DPIAdjust(20);
    int leftMarginMode1 = UIConstants.DPIAdjust(40);
    /** The space beside each column when the rows stand in two columns. */
    int itemGapMode0 = UIConstants.DPIAdjust(20);
    int itemGapMode1 = UIConstants.DPIAdjust(40);
    Color panelBackground = Color.WHITE;
    /** The line after each group's title (today, this week, earlier). */
    Color separatorColor = new Color(0xd5d5d5);
}
