package app.dialog.geometry;

import emo.ebeans.UIConstants;

/**
 * DPI-scaled sizes used to lay out panels.
 */
public interface PanelMetrics {
    /**
     * All sizes are scaled once when the interface is first initialized; they are independent
     * literals, so editing one never shifts another.
     */
    int HEADER_WIDTH = UIConstants.DPIAdjust(309);
    int HEADER_HEIGHT = UIConstants.DPIAdjust(112);
    int SMALL_GAP = UIConstants.DPIAdjust(5);
    int BORDER_WIDTH = UIConstants.DPIAdjust(1);
    int INNER_GAP = UIConstants.DPIAdjust(5);
    int ROW_HEIGHT = UIConstants.DPIAdjust(32);
    int LIST_WIDTH = UIConstants.DPIAdjust(268);
    int PANEL_WIDTH = UIConstants.DPIAdjust(480);
    int PANEL_HEIGHT = UIConstants.DPIAdjust(130);
    int BUTTON_HEIGHT = UIConstants.DPIAdjust(110);
    int PANEL_MIN_WIDTH = UIConstants.DPIAdjust(330);
    int PANEL_MIN_HEIGHT = UIConstants.DPIAdjust(305);
    int TAB_HEIGHT = UIConstants.DPIAdjust(130);
    int PAD_LEFT = UIConstants.DPIAdjust(5);
    int PAD_TOP = UIConstants.DPIAdjust(5);
    int PAD_RIGHT = UIConstants.DPIAdjust(5);
    int PAD_BOTTOM = UIConstants.DPIAdjust(5);
    int PAD_LARGE = UIConstants.DPIAdjust(10);
    /**
     * The added zero leaves the scaled value unchanged.
     */
    int CONTENT_WIDTH = UIConstants.DPIAdjust(580) + 0;
    int CONTENT_HEIGHT = UIConstants.DPIAdjust(330) + 0;
    /**
     * Two units narrower than CONTENT_WIDTH before scaling, and twenty-six units shorter in
     * height.
     */
    int PREVIEW_WIDTH = UIConstants.DPIAdjust(578) + 0;
    int PREVIEW_HEIGHT = UIConstants.DPIAdjust(304) + 0;
    int WIDE_WIDTH = UIConstants.DPIAdjust(400);
    int COLUMN_A_WIDTH = UIConstants.DPIAdjust(222);
    int COLUMN_B_WIDTH = UIConstants.DPIAdjust(231);
    int COLUMN_C_WIDTH = UIConstants.DPIAdjust(349);
    int ICON_GAP = UIConstants.DPIAdjust(36);
    int ICON_PAD = UIConstants.DPIAdjust(6);
    int LABEL_GAP = UIConstants.DPIAdjust(17);
    int FIELD_A_WIDTH = UIConstants.DPIAdjust(209);
    int FIELD_B_WIDTH = UIConstants.DPIAdjust(208);
    int OPTION_WIDTH = UIConstants.DPIAdjust(340);
    int OPTION_HEIGHT = UIConstants.DPIAdjust(257);
    int SPACER = UIConstants.DPIAdjust(5);
    int ITEM_GAP = UIConstants.DPIAdjust(8);
    int EDIT_WIDTH = UIConstants.DPIAdjust(351);
    int EDIT_HEIGHT = UIConstants.DPIAdjust(30);
    int EDIT_GAP = UIConstants.DPIAdjust(8);
    int FOOTER_WIDTH = UIConstants.DPIAdjust(450);
    int FOOTER_HEIGHT = UIConstants.DPIAdjust(22);
    /**
     * The list of files of the recovery prompt (PendingDialog), and the margin beside it.
     */
    int listWidth = UIConstants.DPIAdjust(268);
    int listHeight = UIConstants.DPIAdjust(130);
    int margin = UIConstants.DPIAdjust(10);
    /**
     * The open-password prompt (PasswordDialog): its size, and the top of its hint line, one
     * label row below the message.
     */
    int width = UIConstants.DPIAdjust(320);
    int height = UIConstants.DPIAdjust(120);
    int hintTop = UIConstants.DPIAdjust(40);
    /**
     * The modify-password prompt (PasswordDialog2): its narrowest width, and its height, which
     * holds four text lines, the password row and the button row.
     */
    int DIALOG_WIDTH = UIConstants.DPIAdjust(300);
    int DIALOG_HEIGHT = UIConstants.DPIAdjust(170);
}
