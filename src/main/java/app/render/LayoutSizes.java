/*
 * Defines layout sizes and message keys, several of which are computed from LayoutMetrics fields.
 * The derived widths form a chain: LAYOUT_DIST_SECOND_LEFT_TO_SHOW feeds LAYOUT_DIST_WIDTH, which
 * in turn feeds LAYOUT_DIST_HEIGHT and LAYOUT_QUICK_TOOL_RIGHT_WIDTH, so changing
 * LayoutMetrics.BASIC_HEIGHT moves all of them.
 */
package app.render;

import ui.LayoutMetrics;

public interface LayoutSizes
{

    int HEAD_HIGH = 4;
    int COMBOX_HEIGHT = 20;
    int CHART_TYPES_HIGH = COMBOX_HEIGHT - 2;
    int TOOL_BAR_HEIGHT = 20;
    int TAB_WIDTH = 30;
    int OPERATE_WIDTH = 10;
    int OPERATE_SEP = 6;
    int OPERATE_DEVICE_GAP = OPERATE_SEP;
    int OPERATE_DESIGN_GAP = 8;
    int OPERATE_SYS_GAP = 100;
    int OPERATE_BLANK_WIDTH = 1;
    int SCROLL_BORDER_WIDTH = 5;
    int BUTTON_AREA_HEIGHT = 40;
    int DIALOG_WIDTH = 372;
    int DIALOG_HEIGHT = 225;
    /**
     * Six times BASIC_HEIGHT; with a BASIC_HEIGHT of 20 this is 120, which makes LAYOUT_DIST_WIDTH
     * 141 and LAYOUT_DIST_HEIGHT 171.
     */
    int LAYOUT_DIST_SECOND_LEFT_TO_SHOW = LayoutMetrics.BASIC_HEIGHT * 6;
    int LAYOUT_DIST_WIDTH = 20 + LAYOUT_DIST_SECOND_LEFT_TO_SHOW + 1;
    int LAYOUT_DIST_HEIGHT = LAYOUT_DIST_WIDTH + 30;
    /**
     * Takes the larger of BASIC_HEIGHT and LAYOUT_DIST_HIGH, and keeps BASIC_HEIGHT when the two
     * are equal.
     */
    int LAYOUT_INFO_LEFT_WIDTH = LayoutMetrics.BASIC_HEIGHT >= LayoutMetrics.LAYOUT_DIST_HIGH ? LayoutMetrics.BASIC_HEIGHT : LayoutMetrics.LAYOUT_DIST_HIGH;
    int LAYOUT_INFO_RIGHT_WIDTH = LayoutMetrics.BASIC_HEIGHT + 4 * (LayoutMetrics.BLANK_TITLE_BOTTOM_WIDTH + 6);
    /**
     * This goes negative whenever LAYOUT_DIST_HIGH is larger than BASIC_HEIGHT + 4 *
     * (BLANK_TITLE_BOTTOM_WIDTH + 6).
     */
    int LAYOUT_INFO_WIDTH = LAYOUT_INFO_RIGHT_WIDTH - LAYOUT_INFO_LEFT_WIDTH;
    int LAYOUT_QUICK_TOOL_RIGHT_WIDTH = LAYOUT_INFO_RIGHT_WIDTH + 3 * LayoutMetrics.BASIC_HEIGHT + LAYOUT_DIST_WIDTH;
    int SIMPLE_PANEL_WIDTH = 602;
    int SIMPLE_PANEL_BTN_WIDTH = 581;
    int LEADING_ELEMENTS = 1;
    int COMPARE_BAR_SIZE = 65;
    int RESET_SYS_DEFAULT_FONT_WIDTH = 4097;

    /**
     * Some keys here repeat ValidationCodes: STRING_PROMPT_NORMAL matches SCOPE, NULL_STRING
     * matches PROMPT_BUSINESS, and NO_REGION_UDL matches BASIC_INFO_CODE_4501.
     */
    String STRING_PROMPT_NORMAL = "w10011";
    String ID_DOT_TIME = "w10071";
    String COLOR_PROMPT = "w10107";
    String COLOR_DONOT_CHANGE_PROMPT = "w10108";
    String COLOR_DIFFERENT_PROMPT = "w10109";
    String FONT_GB_SYS_PROMPT = "w10114";
    String FONT_NAME_WN_PROMPT = "w10115";
    String FONT_NAME_HEADMASTER_PROMPT = "w10116";
    String TYPE_TO_SYSINNER_PROMPT = "w10113";
    String TYPE_NOT_SUPPORT = "w10205";
    String NULL_STRING = "w10008";
    String ASSIGN_SCOPE_PROMPT = "w10112";
    String COLOR_PROMPT_DEFAULT = "w20060";
    String COLOR_PROMPT_OTHER = "w20009";
    String COLOR_SELECT_ALREADY_USED = "w10412";
    String COLOR_SELECT_ALREADY_HAS = "w10411";
    String COLOR_GRAY_PROMPT = "w10343";
    String NO_REGION_UDL = "w10505";
    String TYPE_ERROR_UDL = "w20506";
    String SKIN_ERROR_PROMPT = "w10523";
}
