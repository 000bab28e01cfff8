package app.filebrowser;

import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Font;

/**
 * Fonts, colours and DPI-scaled sizes of the start page: the file browser, the new-file panel,
 * the template and cloud panels.
 */
public interface AppStyles {
    /** Style 1 is Font.BOLD and 0 is Font.PLAIN; the sizes pass through DPIAdjust. */
    Font titleFont = new Font(UIConstants.FONT_NAME, 1, UIConstants.DPIAdjust(16));
    Font labelFont = new Font(UIConstants.FONT_NAME, 0, UIConstants.DPIAdjust(12));
    Font buttonFont = new Font(UIConstants.FONT_NAME, 0, UIConstants.DPIAdjust(12));
    Font toggleFont = new Font(UIConstants.FONT_NAME, 0, UIConstants.DPIAdjust(12));
    Font searchFont = new Font(UIConstants.FONT_NAME, 0, UIConstants.DPIAdjust(12));
    Font TITLE_FONT = new Font(UIConstants.FONT_NAME, 1, UIConstants.DPIAdjust(18));
    Font LABEL_FONT = new Font(UIConstants.FONT_NAME, 0, UIConstants.DPIAdjust(13));
    Font SMALL_FONT = new Font(UIConstants.FONT_NAME, 0, UIConstants.DPIAdjust(11));

    Color textColor = new Color(0x333333);
    Color TEXT_COLOR = textColor;
    Color textForeground = textColor;
    Color foregroundColor = textColor;
    Color buttonForeground = new Color(0x444444);
    Color hintForeground = new Color(0x999999);
    Color hintBackground = new Color(0xffffe1);
    Color separatorColor = new Color(0xd5d5d5);
    /** The accent of the page, and of each document type: all, 0 text, 1 sheet, 2 presentation. */
    Color ACCENT_COLOR = new Color(0x2b79d8);
    Color ACCENT_ALL = ACCENT_COLOR;
    Color ACCENT_TYPE_0 = new Color(0x2b579a);
    Color ACCENT_TYPE_1 = new Color(0x217346);
    Color ACCENT_TYPE_2 = new Color(0xd24726);

    int topInset = UIConstants.DPIAdjust(20);
    int leftInset = UIConstants.DPIAdjust(20);
    int RIGHT_INSET = UIConstants.DPIAdjust(10);
    int logoOffset = UIConstants.DPIAdjust(10);
    int logoWidth = UIConstants.DPIAdjust(150);
    int logoHeight = UIConstants.DPIAdjust(40);
    int logoGap = UIConstants.DPIAdjust(30);
    int buttonBaseWidth = UIConstants.DPIAdjust(120);
    int buttonHeight = UIConstants.DPIAdjust(32);
    int buttonGap = UIConstants.DPIAdjust(10);
    int titleHeight = UIConstants.DPIAdjust(24);
    int titleGap = UIConstants.DPIAdjust(16);
    int LABEL_HEIGHT = UIConstants.DPIAdjust(20);
}
