/*
 * Layout sizes and positions for four option dialog forms (FORM1 to FORM4, the last with an ALT
 * variant), a set of pane measures, the print dialog, the print progress dialog, the print pane
 * and the print settings dialog. Most values are a scaled constant or a sum of names declared
 * above them and of the gaps, line height, button sizes and decoration height of CurveFlags. An
 * initializer may not read a later name, so moving lines can break compilation. Names such as
 * width, height, labelWidth, headerHeight or PANEL_WIDTH recur in sibling metrics interfaces, so a
 * class implementing two of them must qualify those names.
 */
package app.dialog.geometry;

import emo.ebeans.UIConstants;

import ui.CurveFlags;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

/**
 * DPI-scaled sizes and positions for several form layouts; most values are
 * derived from earlier ones plus the shared gaps and line height.
 */
public interface WindowMetrics {
    int WINDOW_WIDTH = UIConstants.DPIAdjust(380);
    int TITLE_HEIGHT = UIConstants.DPIAdjust(110);
    int PAD_SMALL = UIConstants.DPIAdjust(6);
    int PAD_MEDIUM = UIConstants.DPIAdjust(12);
    int LEFT_MARGIN = UIConstants.DPIAdjust(18);
    int LABEL_WIDTH = UIConstants.DPIAdjust(120);
    int BUTTON_WIDTH = UIConstants.DPIAdjust(110);
    int TOP_Y = UIConstants.DPIAdjust(130);
    int ROW_HEIGHT = UIConstants.DPIAdjust(40);
    int FIELD_HEIGHT = UIConstants.DPIAdjust(130);
    int GAP_TINY = UIConstants.DPIAdjust(6);
    /**
     * Left start of the first column: the left margin, one line height and one vertical gap. TAB_X
     * and each FORMn_ROW2_Y use the same sum, one as an x and the other as a y inside a section,
     * so a change to LEFT_MARGIN moves all of them.
     */
    int COL1_X = LEFT_MARGIN + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    /**
     * Centres an item one line tall across a ROW_HEIGHT span that starts at COL1_X. The integer
     * division drops an odd pixel: with ROW_HEIGHT 40 and a LINE_HEIGHT of 21, (40 - 21) / 2 gives
     * 9, and the spare pixel lies after the item.
     */
    int COL1_CENTER_X = COL1_X + (ROW_HEIGHT - CurveFlags.LINE_HEIGHT) / 2;
    /**
     * One field height and one horizontal gap below TOP_Y. The value also serves as the width of
     * each form's right pane: every FORMn_DIALOG_WIDTH is FORMn_WIDTH + ROW2_Y + H_GAP while
     * FORMn_RIGHT_X is FORMn_WIDTH + H_GAP, and the lower and right field widths subtract their
     * labels from it. Unscaled, with an H_GAP of 5: 130 + 130 + 5 = 265.
     */
    int ROW2_Y = TOP_Y + FIELD_HEIGHT + CurveFlags.H_GAP;
    /**
     * Left margin, one line, one row height and three vertical gaps. FORM1_LOWER_Y and
     * FORM3_LOWER_Y add it to MAIN_X, so it also sets how far below the forms' top their lower
     * groups begin.
     */
    int COL2_X = LEFT_MARGIN + CurveFlags.LINE_HEIGHT + ROW_HEIGHT + CurveFlags.V_GAP * 3;
    /**
     * ROW2_Y less a button, two horizontal gaps and the medium pad, so list, gaps, pad and a
     * BUTTON_WIDTH button together span the right pane. Unscaled, with an H_GAP of 5: 265 - 110 -
     * 10 - 12 = 133.
     */
    int LIST_WIDTH = ROW2_Y - BUTTON_WIDTH - CurveFlags.H_GAP * 2 - PAD_MEDIUM;
    int LIST_Y = TOP_Y + CurveFlags.H_GAP;
    int ICON_SIZE = UIConstants.DPIAdjust(60);
    /**
     * Each FORMn_ICON_X subtracts this, with WIDE_LABEL and a gap, from the dialog's right edge.
     */
    int ICON_COL_X = PAD_MEDIUM + ICON_SIZE;
    /**
     * A run of positions one line height apart with no gap between them, starting where COL1_X
     * starts; TAB_X4 is three line heights right of TAB_X. The forms copy these steps, and SUB_X
     * and SUB_Y reuse them.
     */
    int TAB_X = LEFT_MARGIN + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int TAB_X2 = TAB_X + CurveFlags.LINE_HEIGHT;
    int TAB_X3 = TAB_X2 + CurveFlags.LINE_HEIGHT;
    int TAB_X4 = TAB_X3 + CurveFlags.LINE_HEIGHT;
    int WIDE_LABEL = UIConstants.DPIAdjust(150);
    /**
     * One line and one vertical gap past TAB_X4. As MAIN_X it is the top of each form's first
     * section, and every FORMn_DIALOG_HEIGHT starts its sum from it, so widening the tab run moves
     * every form down and makes each dialog taller.
     */
    int LAST_X = TAB_X4 + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int MAIN_X = LAST_X;
    int SUB_X = TAB_X3;
    int SUB_Y = TAB_X4;
    /**
     * FORM1 uses all three of these as its column widths, so FORM1_WIDTH and everything built on
     * it move with them.
     */
    int SMALL_BUTTON_WIDTH = UIConstants.DPIAdjust(90);
    int SMALL_BUTTON_HEIGHT = UIConstants.DPIAdjust(90);
    int SMALL_BUTTON_GAP = UIConstants.DPIAdjust(90);
    int MINI_WIDTH = UIConstants.DPIAdjust(80);
    int MINI_HEIGHT = UIConstants.DPIAdjust(80);
    int MINI_GAP = UIConstants.DPIAdjust(70);
    int MINI_SIZE = UIConstants.DPIAdjust(80);
    /**
     * FORM1's first field follows the medium pad and the first column; its second field starts a
     * further column width and two horizontal gaps on.
     */
    int FORM1_FIELD_X = PAD_MEDIUM + SMALL_BUTTON_WIDTH;
    int FORM1_FIELD2_X = FORM1_FIELD_X + SMALL_BUTTON_GAP + 2 * CurveFlags.H_GAP;
    /**
     * Three columns and three horizontal gaps. Unscaled, with an H_GAP of 5: 90 + 90 + 90 + 15 =
     * 285, which makes FORM1_DIALOG_WIDTH 285 + 265 + 5 = 555.
     */
    int FORM1_WIDTH = SMALL_BUTTON_WIDTH + SMALL_BUTTON_HEIGHT + SMALL_BUTTON_GAP + 3 * CurveFlags.H_GAP;
    int FORM1_INDENT_X = PAD_MEDIUM + MINI_WIDTH;
    /**
     * What remains right of the indent, keeping two gaps at the end: 285 - (12 + 80) - 10 = 183
     * unscaled, with an H_GAP of 5.
     */
    int FORM1_INDENT_WIDTH = FORM1_WIDTH - FORM1_INDENT_X - CurveFlags.H_GAP * 2;
    /**
     * Rows inside a FORM1 section, measured from the section's top: the first row ends at
     * LEFT_MARGIN + LINE_HEIGHT, and each later row starts one line and one vertical gap below the
     * one before.
     */
    int FORM1_ROW2_Y = LEFT_MARGIN + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM1_ROW3_Y = FORM1_ROW2_Y + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM1_DOUBLE_ROW_HEIGHT = CurveFlags.LINE_HEIGHT * 2;
    int FORM1_INNER_WIDTH = FORM1_WIDTH - PAD_MEDIUM * 2;
    int FORM1_DIALOG_WIDTH = FORM1_WIDTH + ROW2_Y + CurveFlags.H_GAP;
    /**
     * The margin, two single rows with their gaps and one double row, so four line heights in all.
     * With LINE_HEIGHT 20 and V_GAP 5: 18 + 40 + 10 + 40 = 108 unscaled. FORM4_DIALOG_HEIGHT uses
     * this value rather than FORM4's own.
     */
    int FORM1_SECTION_HEIGHT = LEFT_MARGIN + CurveFlags.LINE_HEIGHT * 2 + CurveFlags.V_GAP * 2 + FORM1_DOUBLE_ROW_HEIGHT;
    /**
     * Measured back from the right edge: the side column of WIDE_LABEL, one gap, then the icon
     * column of ICON_COL_X, so the icon column ends one gap before the side column. Unscaled, with
     * an H_GAP of 5: 555 - 150 - 72 - 5 = 328.
     */
    int FORM1_ICON_X = FORM1_DIALOG_WIDTH - WIDE_LABEL - ICON_COL_X - CurveFlags.H_GAP;
    int FORM1_SIDE_X = FORM1_DIALOG_WIDTH - WIDE_LABEL;
    int FORM1_LOWER_ICON_X = FORM1_ICON_X;
    /**
     * One gap inside the side column; FORM2 to FORM4 reach the same sum directly as DIALOG_WIDTH -
     * WIDE_LABEL + H_GAP.
     */
    int FORM1_SIDE_BUTTON_X = FORM1_SIDE_X + CurveFlags.H_GAP;
    int FORM1_RIGHT_X = FORM1_WIDTH + CurveFlags.H_GAP;
    /**
     * FORM4_SECTION2_Y copies this value, so a change to FORM1's section height also moves FORM4's
     * second section.
     */
    int FORM1_SECTION2_Y = MAIN_X + FORM1_SECTION_HEIGHT + CurveFlags.V_GAP;
    int LEFT_COLUMN_W = UIConstants.DPIAdjust(90);
    /**
     * Form width less the left column and six gaps: 285 - 90 - 30 = 165 unscaled, with an H_GAP of
     * 5.
     */
    int ACTION_W = FORM1_WIDTH - LEFT_COLUMN_W - CurveFlags.H_GAP * 6;
    int FORM1_FIRST_ROW_END = LEFT_MARGIN + CurveFlags.LINE_HEIGHT;
    int FORM1_GROUP_HEIGHT = LEFT_MARGIN + CurveFlags.LINE_HEIGHT * 2 + CurveFlags.V_GAP * 3;
    int FORM1_RIGHT_PANE_X = FORM1_WIDTH + CurveFlags.H_GAP;
    /**
     * The lower group starts COL2_X below MAIN_X; FORM3 adds one vertical gap more, while FORM2
     * starts it right after its section height.
     */
    int FORM1_LOWER_Y = MAIN_X + COL2_X;
    int FORM1_LOWER_LABEL_WIDTH = UIConstants.DPIAdjust(130);
    /**
     * Fills the right pane after the label, the medium pad and one gap: 265 - 130 - 12 - 5 = 118
     * unscaled, with an H_GAP of 5.
     */
    int FORM1_LOWER_FIELD_WIDTH = ROW2_Y - FORM1_LOWER_LABEL_WIDTH - PAD_MEDIUM - CurveFlags.H_GAP;
    /**
     * Relative to the lower group's top, like FORM1_ROW2_Y; FORM3's lower rows are absolute
     * instead, counted from FORM3_LOWER_Y.
     */
    int FORM1_LOWER_ROW2_Y = LEFT_MARGIN + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM1_LOWER_GROUP_HEIGHT = LEFT_MARGIN + CurveFlags.LINE_HEIGHT * 2 + CurveFlags.V_GAP * 3;
    int FORM1_LOWER_RIGHT_X = FORM1_RIGHT_X;
    int FORM1_BOTTOM_Y = FORM1_LOWER_Y + FORM1_LOWER_GROUP_HEIGHT + CurveFlags.V_GAP;
    int FORM1_LOWER_LABEL2_WIDTH = UIConstants.DPIAdjust(100);
    /**
     * The second lower field starts after the right pane's left edge, its label and a gap, and its
     * width is the pane less label and gap, so it ends exactly at FORM1_DIALOG_WIDTH.
     */
    int FORM1_LOWER_FIELD2_X = FORM1_LOWER_RIGHT_X + FORM1_LOWER_LABEL2_WIDTH + CurveFlags.H_GAP;
    int FORM1_LOWER_FIELD2_WIDTH = ROW2_Y - FORM1_LOWER_LABEL2_WIDTH - CurveFlags.H_GAP;
    /**
     * Top of the first section, the section, one group, the decoration and five vertical gaps. The
     * forms differ in the middle terms and gap count: FORM2 uses its lower group and two gaps,
     * FORM3 its preview block and a line with three, FORM4 FORM1's section and a line with three.
     */
    int FORM1_DIALOG_HEIGHT = LAST_X + FORM1_SECTION_HEIGHT + FORM1_GROUP_HEIGHT + CurveFlags.DECORATION_HEIGHT + CurveFlags.V_GAP * 5;
    int FORM1_MINI_OFFSET = MINI_GAP + CurveFlags.H_GAP;
    /**
     * OK stands two buttons and a gap left of the right edge and Cancel one button and a gap right
     * of OK, so Cancel ends at the edge: (W - 2B - g) + B + g + B = W. The button row starts one
     * line and one gap above the bottom. Each form and the print dialog place their pair across
     * the width this way.
     */
    int FORM1_OK_X = FORM1_DIALOG_WIDTH - CurveFlags.BUTTON_WIDTH * 2 - CurveFlags.H_GAP;
    int FORM1_BUTTON_Y = FORM1_DIALOG_HEIGHT - CurveFlags.V_GAP - CurveFlags.LINE_HEIGHT;
    int FORM1_CANCEL_X = FORM1_OK_X + CurveFlags.BUTTON_WIDTH + CurveFlags.H_GAP;
    int FORM2_COLUMN1_WIDTH = UIConstants.DPIAdjust(80);
    int FORM2_COLUMN2_WIDTH = UIConstants.DPIAdjust(90);
    int FORM2_COLUMN3_WIDTH = UIConstants.DPIAdjust(90);
    int FORM2_INDENT = UIConstants.DPIAdjust(80);
    int FORM2_LABEL_WIDTH = UIConstants.DPIAdjust(80);
    int FORM2_LABEL2_WIDTH = UIConstants.DPIAdjust(80);
    int FORM2_FIELD_X = PAD_MEDIUM + FORM2_COLUMN1_WIDTH;
    /**
     * FORM2's second field is one gap past the first field and third column, where FORM1 and FORM3
     * use two.
     */
    int FORM2_FIELD2_X = FORM2_FIELD_X + FORM2_COLUMN3_WIDTH + CurveFlags.H_GAP;
    /**
     * Unscaled, with an H_GAP of 5: 80 + 90 + 90 + 15 = 275, so FORM2_DIALOG_WIDTH is 275 + 265 +
     * 5 = 545.
     */
    int FORM2_WIDTH = FORM2_COLUMN1_WIDTH + FORM2_COLUMN2_WIDTH + FORM2_COLUMN3_WIDTH + 3 * CurveFlags.H_GAP;
    int FORM2_INDENT_X = PAD_MEDIUM + FORM2_INDENT;
    int FORM2_INDENT_WIDTH = FORM2_WIDTH - FORM2_INDENT_X - CurveFlags.H_GAP * 2;
    int FORM2_DIALOG_WIDTH = FORM2_WIDTH + ROW2_Y + CurveFlags.H_GAP;
    int FORM2_ICON_X = FORM2_DIALOG_WIDTH - WIDE_LABEL - ICON_COL_X - CurveFlags.H_GAP;
    /**
     * Same sum as FORM1_SIDE_BUTTON_X; a second side button stands three more gaps to the right.
     */
    int FORM2_SIDE_BUTTON_X = FORM2_DIALOG_WIDTH - WIDE_LABEL + CurveFlags.H_GAP;
    int FORM2_LOWER_ICON_X = FORM2_ICON_X;
    int FORM2_SIDE_BUTTON2_X = FORM2_SIDE_BUTTON_X + CurveFlags.H_GAP * 3;
    int FORM2_RIGHT_X = FORM2_WIDTH + CurveFlags.H_GAP;
    int FORM2_TAB_X = TAB_X;
    int FORM2_TAB_X2 = TAB_X2;
    int FORM2_TAB_X3 = TAB_X3;
    int FORM2_TAB_X4 = TAB_X4;
    int FORM2_SMALL_WIDTH = UIConstants.DPIAdjust(30);
    int FORM2_SMALL_HEIGHT = UIConstants.DPIAdjust(36);
    /**
     * Right-aligned two gaps inside the dialog edge, with the third tab step as its y: 545 - 30 -
     * 10 = 505 unscaled, with an H_GAP of 5.
     */
    int FORM2_SMALL_X = FORM2_DIALOG_WIDTH - FORM2_SMALL_WIDTH - 2 * CurveFlags.H_GAP;
    int FORM2_SMALL_Y = FORM2_TAB_X3;
    int FORM2_ROW2_Y = LEFT_MARGIN + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM2_ROW3_Y = FORM2_ROW2_Y + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM2_DOUBLE_ROW_HEIGHT = CurveFlags.LINE_HEIGHT * 2;
    int FORM2_INNER_WIDTH = FORM2_WIDTH - PAD_MEDIUM * 2;
    int FORM2_SECTION_HEIGHT = LEFT_MARGIN + CurveFlags.LINE_HEIGHT * 2 + CurveFlags.V_GAP * 2 + FORM2_DOUBLE_ROW_HEIGHT;
    int FORM2_SECTION2_Y = MAIN_X + FORM2_SECTION_HEIGHT + CurveFlags.V_GAP;
    int FORM2_SECTION2_LABEL_WIDTH = UIConstants.DPIAdjust(80);
    /**
     * Section-two fields start one gap after their label and take the rest of the form width, so
     * they end at FORM2_WIDTH.
     */
    int FORM2_SECTION2_FIELD_X = FORM2_SECTION2_LABEL_WIDTH + CurveFlags.H_GAP;
    int FORM2_SECTION2_FIELD_WIDTH = FORM2_WIDTH - FORM2_SECTION2_LABEL_WIDTH - CurveFlags.H_GAP;
    int FORM2_SECTION2_ROW2_Y = FORM2_SECTION2_Y + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM2_RIGHT_PANE_X = FORM2_WIDTH + CurveFlags.H_GAP;
    /**
     * No gap is added here, so the lower group starts one vertical gap above FORM2_SECTION2_Y.
     */
    int FORM2_LOWER_Y = MAIN_X + FORM2_SECTION_HEIGHT;
    int FORM2_LOWER_LABEL_WIDTH = UIConstants.DPIAdjust(130);
    int FORM2_LOWER_FIELD_WIDTH = ROW2_Y - FORM2_LOWER_LABEL_WIDTH - PAD_MEDIUM - CurveFlags.H_GAP;
    int FORM2_LOWER_ROW2_Y = LEFT_MARGIN + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM2_LOWER_GROUP_HEIGHT = LEFT_MARGIN + CurveFlags.LINE_HEIGHT * 2 + CurveFlags.V_GAP * 3;
    int FORM2_DIALOG_HEIGHT = LAST_X + FORM2_SECTION_HEIGHT + FORM2_LOWER_GROUP_HEIGHT + CurveFlags.DECORATION_HEIGHT + CurveFlags.V_GAP * 2;
    int FORM2_OK_X = FORM2_DIALOG_WIDTH - CurveFlags.BUTTON_WIDTH * 2 - CurveFlags.H_GAP;
    int FORM2_BUTTON_Y = FORM2_DIALOG_HEIGHT - CurveFlags.V_GAP - CurveFlags.LINE_HEIGHT;
    int FORM2_CANCEL_X = FORM2_OK_X + CurveFlags.BUTTON_WIDTH + CurveFlags.H_GAP;
    int FORM3_TAB_X4 = TAB_X4;
    int FORM3_TAB_X3 = TAB_X3;
    int FORM3_COLUMN1_WIDTH = UIConstants.DPIAdjust(90);
    int FORM3_COLUMN2_WIDTH = UIConstants.DPIAdjust(110);
    int FORM3_COLUMN3_WIDTH = UIConstants.DPIAdjust(90);
    int FORM3_INDENT = UIConstants.DPIAdjust(90);
    int FORM3_LABEL_WIDTH = UIConstants.DPIAdjust(80);
    int FORM3_LABEL2_WIDTH = UIConstants.DPIAdjust(70);
    int FORM3_FIELD_X = PAD_MEDIUM + FORM3_COLUMN1_WIDTH;
    /**
     * Unscaled, with an H_GAP of 5: 90 + 110 + 90 + 15 = 305, so FORM3_DIALOG_WIDTH is 305 + 265 +
     * 5 = 575.
     */
    int FORM3_WIDTH = FORM3_COLUMN1_WIDTH + FORM3_COLUMN2_WIDTH + FORM3_COLUMN3_WIDTH + 3 * CurveFlags.H_GAP;
    int FORM3_INDENT_X = PAD_MEDIUM + FORM3_INDENT;
    int FORM3_INDENT_WIDTH = FORM3_WIDTH - FORM3_INDENT_X - CurveFlags.H_GAP * 2;
    int FORM3_FIELD2_X = FORM3_FIELD_X + FORM3_COLUMN3_WIDTH + CurveFlags.H_GAP * 2;
    /**
     * A wider indent: 305 - (12 + 110) - 10 = 173 unscaled, with an H_GAP of 5, against 193 for
     * FORM3_INDENT_WIDTH.
     */
    int FORM3_WIDE_INDENT = UIConstants.DPIAdjust(110);
    int FORM3_WIDE_INDENT_X = PAD_MEDIUM + FORM3_WIDE_INDENT;
    int FORM3_WIDE_INDENT_WIDTH = FORM3_WIDTH - FORM3_WIDE_INDENT_X - CurveFlags.H_GAP * 2;
    int FORM3_ROW2_Y = LEFT_MARGIN + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM3_ROW3_Y = FORM3_ROW2_Y + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    /**
     * FORM3 has a fourth row, so FORM3_SECTION_HEIGHT counts three single lines and three gaps
     * before the double row, one line and gap more than FORM1.
     */
    int FORM3_ROW4_Y = FORM3_ROW3_Y + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM3_DOUBLE_ROW_HEIGHT = CurveFlags.LINE_HEIGHT * 2;
    int FORM3_INNER_WIDTH = FORM3_WIDTH - PAD_MEDIUM * 2;
    int FORM3_SECTION_HEIGHT = LEFT_MARGIN + CurveFlags.LINE_HEIGHT * 3 + CurveFlags.V_GAP * 3 + FORM3_DOUBLE_ROW_HEIGHT;
    int FORM3_SECTION2_LABEL_WIDTH = UIConstants.DPIAdjust(80);
    int FORM3_SECTION2_FIELD_WIDTH = FORM3_WIDTH - FORM3_SECTION2_LABEL_WIDTH - CurveFlags.H_GAP;
    int FORM3_SECTION2_FIELD_X = FORM3_SECTION2_LABEL_WIDTH + CurveFlags.H_GAP;
    int FORM3_SECTION2_Y = MAIN_X + FORM3_SECTION_HEIGHT + CurveFlags.V_GAP;
    int FORM3_RIGHT_X = FORM3_WIDTH + CurveFlags.H_GAP;
    /**
     * Absolute y of FORM3's lower group, COL2_X and one gap below MAIN_X; its rows step one line
     * and one gap each from here, unlike the group-relative lower rows of FORM1 and FORM2.
     */
    int FORM3_LOWER_Y = MAIN_X + COL2_X + CurveFlags.V_GAP;
    int FORM3_LOWER_ROW2_Y = FORM3_LOWER_Y + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM3_LOWER_ROW3_Y = FORM3_LOWER_ROW2_Y + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM3_LOWER_ROW4_Y = FORM3_LOWER_ROW3_Y + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM3_LOWER_LABEL_WIDTH = UIConstants.DPIAdjust(100);
    int FORM3_LOWER_FIELD_X = FORM3_LOWER_LABEL_WIDTH + CurveFlags.H_GAP;
    /**
     * Label, gap and field together span ROW2_Y: 265 - 105 = 160 unscaled, with an H_GAP of 5.
     */
    int FORM3_LOWER_FIELD_WIDTH = ROW2_Y - FORM3_LOWER_FIELD_X;
    int FORM3_LOWER_ROW5_Y = FORM3_LOWER_ROW4_Y + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM3_RIGHT_LABEL_WIDTH = UIConstants.DPIAdjust(100);
    /**
     * As with FORM1's second lower field, the right field ends exactly at FORM3_DIALOG_WIDTH.
     */
    int FORM3_RIGHT_FIELD_X = FORM3_RIGHT_X + FORM3_RIGHT_LABEL_WIDTH + CurveFlags.H_GAP;
    int FORM3_RIGHT_FIELD_WIDTH = ROW2_Y - FORM3_RIGHT_LABEL_WIDTH - CurveFlags.H_GAP;
    int FORM3_SECTION2_ROW_END = FORM3_SECTION2_Y + CurveFlags.LINE_HEIGHT;
    int FORM3_OPTION_LABEL_WIDTH = UIConstants.DPIAdjust(100);
    int FORM3_OPTION_WIDTH = UIConstants.DPIAdjust(80);
    int FORM3_SPIN_LABEL_WIDTH = UIConstants.DPIAdjust(50);
    int FORM3_SPIN_WIDTH = UIConstants.DPIAdjust(70);
    int FORM3_UNIT_WIDTH = UIConstants.DPIAdjust(60);
    int FORM3_PREVIEW_WIDTH = UIConstants.DPIAdjust(65);
    int FORM3_PREVIEW_HEIGHT = UIConstants.DPIAdjust(65);
    int FORM3_PREVIEW_MARGIN = UIConstants.DPIAdjust(16);
    int FORM3_PREVIEW_INSET = UIConstants.DPIAdjust(16);
    int FORM3_OPTION_X = FORM3_OPTION_LABEL_WIDTH + CurveFlags.H_GAP;
    /**
     * Right-aligned two gaps inside the form: 305 - 65 - 10 = 230 unscaled, with an H_GAP of 5.
     */
    int FORM3_PREVIEW_X = FORM3_WIDTH - FORM3_PREVIEW_WIDTH - 2 * CurveFlags.H_GAP;
    int FORM3_OPTION_ROW2_Y = LEFT_MARGIN + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM3_SPIN_X = FORM3_SPIN_LABEL_WIDTH + CurveFlags.H_GAP;
    /**
     * Spinner and unit each follow the item before them after one gap: 50 + 5 = 55, then 55 + 70 +
     * 5 = 130, unscaled with an H_GAP of 5.
     */
    int FORM3_UNIT_X = FORM3_SPIN_X + FORM3_SPIN_WIDTH + CurveFlags.H_GAP;
    /**
     * The preview, its margin and one vertical gap; FORM3_DIALOG_HEIGHT adds this block where
     * FORM2 adds a lower group.
     */
    int FORM3_PREVIEW_BLOCK_HEIGHT = FORM3_PREVIEW_HEIGHT + FORM3_PREVIEW_MARGIN + CurveFlags.V_GAP;
    int FORM3_DIALOG_WIDTH = FORM3_WIDTH + ROW2_Y + CurveFlags.H_GAP;
    int FORM3_DIALOG_HEIGHT = LAST_X + FORM3_SECTION_HEIGHT + FORM3_PREVIEW_BLOCK_HEIGHT + CurveFlags.LINE_HEIGHT + CurveFlags.DECORATION_HEIGHT + CurveFlags.V_GAP * 3;
    int FORM3_ICON_X = FORM3_DIALOG_WIDTH - WIDE_LABEL - ICON_COL_X - CurveFlags.H_GAP;
    int FORM3_SIDE_BUTTON_X = FORM3_DIALOG_WIDTH - WIDE_LABEL + CurveFlags.H_GAP;
    int FORM3_LOWER_ICON_X = FORM3_ICON_X;
    int FORM3_LOWER_SIDE_BUTTON_X = FORM3_SIDE_BUTTON_X;
    int FORM3_OK_X = FORM3_DIALOG_WIDTH - CurveFlags.BUTTON_WIDTH * 2 - CurveFlags.H_GAP;
    int FORM3_BUTTON_Y = FORM3_DIALOG_HEIGHT - CurveFlags.V_GAP - CurveFlags.LINE_HEIGHT;
    int FORM3_CANCEL_X = FORM3_OK_X + CurveFlags.BUTTON_WIDTH + CurveFlags.H_GAP;
    /**
     * Each ALT width is declared separately with the same argument as its plain counterpart, so
     * every ALT value equals the plain one until an argument changes. Both variants share the
     * indent, FORM4_DIALOG_HEIGHT and FORM4_BUTTON_Y, which have no ALT form.
     */
    int FORM4_COLUMN1_WIDTH = UIConstants.DPIAdjust(80);
    int FORM4_ALT_COLUMN1_WIDTH = UIConstants.DPIAdjust(80);
    int FORM4_COLUMN2_WIDTH = UIConstants.DPIAdjust(90);
    int FORM4_ALT_COLUMN2_WIDTH = UIConstants.DPIAdjust(90);
    int FORM4_COLUMN3_WIDTH = UIConstants.DPIAdjust(90);
    int FORM4_ALT_COLUMN3_WIDTH = UIConstants.DPIAdjust(90);
    int FORM4_INDENT = UIConstants.DPIAdjust(80);
    int FORM4_LABEL_WIDTH = UIConstants.DPIAdjust(80);
    int FORM4_FIELD_X = PAD_MEDIUM + FORM4_COLUMN1_WIDTH;
    int FORM4_ALT_FIELD_X = PAD_MEDIUM + FORM4_ALT_COLUMN1_WIDTH;
    /**
     * Unscaled, with an H_GAP of 5: 80 + 90 + 90 + 15 = 275, the same as FORM2_WIDTH.
     */
    int FORM4_WIDTH = FORM4_COLUMN1_WIDTH + FORM4_COLUMN2_WIDTH + FORM4_COLUMN3_WIDTH + 3 * CurveFlags.H_GAP;
    int FORM4_ALT_WIDTH = FORM4_ALT_COLUMN1_WIDTH + FORM4_ALT_COLUMN2_WIDTH + FORM4_ALT_COLUMN3_WIDTH + 3 * CurveFlags.H_GAP;
    int FORM4_CONTENT_Y = LAST_X;
    int FORM4_ROW2_Y = LEFT_MARGIN + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM4_INDENT_X = PAD_MEDIUM + FORM4_INDENT;
    int FORM4_INDENT_WIDTH = FORM4_WIDTH - FORM4_INDENT_X - CurveFlags.H_GAP * 2;
    int FORM4_ALT_INDENT_WIDTH = FORM4_ALT_WIDTH - FORM4_INDENT_X - CurveFlags.H_GAP * 2;
    int FORM4_FIELD_END_X = FORM4_FIELD_X + FORM4_COLUMN3_WIDTH;
    int FORM4_ALT_FIELD_END_X = FORM4_ALT_FIELD_X + FORM4_ALT_COLUMN3_WIDTH;
    int FORM4_ROW3_Y = FORM4_ROW2_Y + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM4_DOUBLE_ROW_HEIGHT = CurveFlags.LINE_HEIGHT * 2;
    int FORM4_INNER_WIDTH = FORM4_WIDTH - PAD_MEDIUM * 2;
    int FORM4_ALT_INNER_WIDTH = FORM4_ALT_WIDTH - PAD_MEDIUM * 2;
    int FORM4_SECTION_HEIGHT = LEFT_MARGIN + CurveFlags.LINE_HEIGHT * 2 + CurveFlags.V_GAP * 2 + FORM4_DOUBLE_ROW_HEIGHT;
    int FORM4_RIGHT_X = FORM4_WIDTH + CurveFlags.H_GAP;
    int FORM4_ALT_RIGHT_X = FORM4_ALT_WIDTH + CurveFlags.H_GAP;
    int FORM4_LOWER_LABEL_WIDTH = UIConstants.DPIAdjust(90);
    int FORM4_LOWER_INDENT = FORM4_LOWER_LABEL_WIDTH;
    int FORM4_SECTION2_Y = FORM1_SECTION2_Y;
    int FORM4_LOWER_FIELD_WIDTH = FORM4_WIDTH - FORM4_LOWER_INDENT;
    int FORM4_ALT_LOWER_FIELD_WIDTH = FORM4_ALT_WIDTH - FORM4_LOWER_INDENT;
    /**
     * FORM4's right pane starts two gaps past the form, while FORM4_RIGHT_X keeps one.
     */
    int FORM4_RIGHT_PANE_X = FORM4_WIDTH + CurveFlags.H_GAP * 2;
    int FORM4_ALT_RIGHT_PANE_X = FORM4_ALT_WIDTH + CurveFlags.H_GAP * 2;
    int FORM4_RIGHT_LABEL_WIDTH = UIConstants.DPIAdjust(60);
    int FORM4_RIGHT_INDENT = FORM4_RIGHT_LABEL_WIDTH;
    /**
     * Right-pane field: 265 - 60 - 5 = 200 unscaled, with an H_GAP of 5.
     */
    int FORM4_RIGHT_FIELD_WIDTH = ROW2_Y - FORM4_RIGHT_LABEL_WIDTH - CurveFlags.H_GAP;
    int FORM4_DIALOG_WIDTH = FORM4_WIDTH + ROW2_Y + CurveFlags.H_GAP;
    int FORM4_ALT_DIALOG_WIDTH = FORM4_ALT_WIDTH + ROW2_Y + CurveFlags.H_GAP;
    int FORM4_ICON_X = FORM4_DIALOG_WIDTH - WIDE_LABEL - ICON_COL_X - CurveFlags.H_GAP;
    int FORM4_ALT_ICON_X = FORM4_ALT_DIALOG_WIDTH - WIDE_LABEL - ICON_COL_X - CurveFlags.H_GAP;
    int FORM4_LOWER_ICON_X = FORM4_ICON_X;
    int FORM4_ALT_LOWER_ICON_X = FORM4_ALT_ICON_X;
    int FORM4_SIDE_BUTTON_X = FORM4_DIALOG_WIDTH - WIDE_LABEL + CurveFlags.H_GAP;
    int FORM4_ALT_SIDE_BUTTON_X = FORM4_ALT_DIALOG_WIDTH - WIDE_LABEL + CurveFlags.H_GAP;
    int FORM4_DIALOG_HEIGHT = LAST_X + FORM1_SECTION_HEIGHT + CurveFlags.LINE_HEIGHT + CurveFlags.DECORATION_HEIGHT + CurveFlags.V_GAP * 3;
    int FORM4_OK_X = FORM4_DIALOG_WIDTH - CurveFlags.BUTTON_WIDTH * 2 - CurveFlags.H_GAP;
    int FORM4_ALT_OK_X = FORM4_ALT_DIALOG_WIDTH - CurveFlags.BUTTON_WIDTH * 2 - CurveFlags.H_GAP;
    int FORM4_BUTTON_Y = FORM4_DIALOG_HEIGHT - CurveFlags.V_GAP - CurveFlags.LINE_HEIGHT;
    int FORM4_CANCEL_X = FORM4_OK_X + CurveFlags.BUTTON_WIDTH + CurveFlags.H_GAP;
    int FORM4_ALT_CANCEL_X = FORM4_ALT_OK_X + CurveFlags.BUTTON_WIDTH + CurveFlags.H_GAP;
    /**
     * Read once when the interface is initialized, so later changes to screens or task bars don't
     * update these values. In a headless environment getMaximumWindowBounds throws
     * HeadlessException, and the access that initializes this interface fails.
     */
    GraphicsEnvironment GRAPHICS_ENVIRONMENT = GraphicsEnvironment.getLocalGraphicsEnvironment();
    Rectangle MAX_WINDOW_BOUNDS = GRAPHICS_ENVIRONMENT.getMaximumWindowBounds();
    int MAX_WINDOW_WIDTH = MAX_WINDOW_BOUNDS.width;
    int MAX_WINDOW_HEIGHT = MAX_WINDOW_BOUNDS.height;
    int PANE_LABEL_WIDTH = UIConstants.DPIAdjust(90);
    int PANE_FIELD_WIDTH = UIConstants.DPIAdjust(300);
    int PANE_BUTTON_WIDTH = UIConstants.DPIAdjust(36);
    int PANE_ITEM_HEIGHT = UIConstants.DPIAdjust(65);
    int PANE_ICON_SIZE = UIConstants.DPIAdjust(48);
    int PANE_HEADER_HEIGHT = UIConstants.DPIAdjust(40);
    int PANE_SMALL_ICON_SIZE = UIConstants.DPIAdjust(24);
    int PANE_CAPTION_HEIGHT = UIConstants.DPIAdjust(35);
    int PANE_CAPTION_WIDTH = UIConstants.DPIAdjust(60);
    int PANE_LIST_WIDTH = UIConstants.DPIAdjust(230);
    int PANE_LIST_ITEM_HEIGHT = UIConstants.DPIAdjust(52);
    /**
     * Each one larger than the size before: the small icon, a box around it and a frame around the
     * box.
     */
    int PANE_SMALL_ICON_BOX = PANE_SMALL_ICON_SIZE + UIConstants.DPIAdjust(1);
    int PANE_SMALL_ICON_FRAME = PANE_SMALL_ICON_BOX + UIConstants.DPIAdjust(1);
    int PANE_DETAIL_WIDTH = UIConstants.DPIAdjust(200);
    int PANE_DETAIL_HEIGHT = UIConstants.DPIAdjust(70);
    /**
     * What a field row leaves after its button and list: 300 - 36 - 230 = 34 unscaled; a list and
     * button wider than the field make it negative.
     */
    int PANE_SPACER_WIDTH = PANE_FIELD_WIDTH - PANE_BUTTON_WIDTH - PANE_LIST_WIDTH;
    int PANE_CONTENT_WIDTH = UIConstants.DPIAdjust(250);
    int PANE_CONTENT_HEIGHT = UIConstants.DPIAdjust(228);
    int PANE_TITLE_HEIGHT = UIConstants.DPIAdjust(44);
    int PANE_INFO_WIDTH = UIConstants.DPIAdjust(129);
    int PANE_INFO_HEIGHT = UIConstants.DPIAdjust(57);
    int PANE_TAB_HEIGHT = UIConstants.DPIAdjust(32);
    /**
     * 90 + 300 = 390 unscaled.
     */
    int PANE_TOTAL_WIDTH = PANE_LABEL_WIDTH + PANE_FIELD_WIDTH;
    int PANE_LINE_HEIGHT = UIConstants.DPIAdjust(30);
    int PANE_ENTRY_HEIGHT = UIConstants.DPIAdjust(34);
    int PANE_TOOL_SIZE = UIConstants.DPIAdjust(36);
    int PANE_THUMB_WIDTH = UIConstants.DPIAdjust(65);
    int PANE_INSET = UIConstants.DPIAdjust(5);
    int PANE_TEXT_HEIGHT = UIConstants.DPIAdjust(28);
    int PANE_VIEW_WIDTH = UIConstants.DPIAdjust(304);
    int PANE_VIEW_HEIGHT = UIConstants.DPIAdjust(92);
    /**
     * 230 - 65 = 165 unscaled.
     */
    int PANE_REMAINING_WIDTH = PANE_LIST_WIDTH - PANE_THUMB_WIDTH;

    /*
     * The print dialog: a printer group over the full width, then a left and a right column of
     * groups (range and copies, content and scale), an optional style row and the button row. Rows
     * in a group start below its title and step by one line height and a small gap; the UPPER_CASE
     * and camelCase names of a measure are kept equal.
     */
    int leftX = PAD_MEDIUM;
    int labelX = leftX;
    int LABEL_X = leftX;
    int labelWidth = LABEL_WIDTH;
    /**
     * Rows are measured from their group's top, the first below the title band. With a decoration
     * of 20, TEXT_OFFSET 4 and LINE_HEIGHT 20, chosen for the example, rows start at 24, 48, 72,
     * 96 and 120.
     */
    int firstRowY = CurveFlags.DECORATION_HEIGHT + CurveFlags.TEXT_OFFSET;
    int secondRowY = firstRowY + CurveFlags.LINE_HEIGHT + CurveFlags.TEXT_OFFSET;
    int thirdRowY = secondRowY + CurveFlags.LINE_HEIGHT + CurveFlags.TEXT_OFFSET;
    int fourthRowY = thirdRowY + CurveFlags.LINE_HEIGHT + CurveFlags.TEXT_OFFSET;
    int fifthRowY = fourthRowY + CurveFlags.LINE_HEIGHT + CurveFlags.TEXT_OFFSET;
    int FIRST_ROW_Y = firstRowY;
    int SECOND_ROW_Y = secondRowY;
    int THIRD_ROW_Y = thirdRowY;
    int FOURTH_ROW_Y = fourthRowY;
    int FIFTH_ROW_Y = fifthRowY;
    int commentRowY = secondRowY;
    int modelRowY = thirdRowY;
    int portRowY = fourthRowY;
    int statusRowY = fifthRowY;
    int leftPanelWidth = UIConstants.DPIAdjust(250);
    int rightPanelWidth = UIConstants.DPIAdjust(200);
    int rangePanelWidth = leftPanelWidth;
    int RANGE_PANEL_WIDTH = leftPanelWidth;
    int copiesPanelWidth = rightPanelWidth;
    /**
     * The narrowest right column; the old dialog widens it to fit its labels.
     */
    int MIN_SIDE_PANEL_WIDTH = rightPanelWidth;
    /**
     * The right column starts one gap past the left one and mainPanelWidth ends with it, so the
     * printer group spans both: 250 + 5 + 200 = 455 unscaled, with an H_GAP of 5.
     */
    int rightPanelX = leftPanelWidth + CurveFlags.H_GAP;
    int copiesPanelX = rightPanelX;
    int scalePanelX = rightPanelX;
    int SIDE_PANEL_X = rightPanelX;
    int SCALE_PANEL_X = rightPanelX;
    int mainPanelWidth = rightPanelX + rightPanelWidth;
    int dialogWidth = mainPanelWidth;
    /**
     * Values start after the label column: 12 + 120 = 132 unscaled.
     */
    int valueX = labelX + labelWidth;
    int valueWidth = UIConstants.DPIAdjust(160);
    int VALUE_WIDTH = valueWidth;
    int valueLabelWidth = valueWidth;
    int wideLabelWidth = valueWidth;
    /**
     * The check boxes and the duplex box of the printer group stand in a column right of the values.
     */
    int rightColumnX = valueX + valueWidth + CurveFlags.H_GAP;
    int OPTIONS_X = rightColumnX;
    int propertiesButtonWidth = CurveFlags.BUTTON_WIDTH;
    int PROPERTIES_BUTTON_WIDTH = propertiesButtonWidth;
    /**
     * The properties button is flush with the right edge, and the printer combo fills from valueX
     * to one gap before it. With a BUTTON_WIDTH of 80: 455 - 80 = 375, and 375 - 5 - 132 = 238 for
     * the combo.
     */
    int propertiesButtonX = mainPanelWidth - propertiesButtonWidth;
    int PROPERTIES_BUTTON_X = propertiesButtonX;
    int printerComboWidth = propertiesButtonX - CurveFlags.H_GAP - valueX;
    int PRINTER_COMBO_WIDTH = printerComboWidth;
    int printerBoxWidth = printerComboWidth;
    int printToFileY = secondRowY;
    int PRINT_TO_FILE_Y = printToFileY;
    int REVERSE_PRINT_Y = thirdRowY;
    int duplexComboY = fourthRowY;
    int DUPLEX_COMBO_Y = duplexComboY;
    int ENVELOPE_CHECK_Y = fifthRowY;
    /**
     * rightColumnX is 132 + 160 + 5 = 297, so the combo is 455 - 297 - 5 = 153 wide, unscaled with
     * an H_GAP of 5.
     */
    int duplexComboWidth = mainPanelWidth - rightColumnX - CurveFlags.H_GAP;
    int SMALL_COMBO_WIDTH = UIConstants.DPIAdjust(84);
    int scaleComboWidth = SMALL_COMBO_WIDTH;
    /**
     * A square two line heights on a side, flush with the right edge and starting at the second
     * row.
     */
    int ENVELOPE_BUTTON_WIDTH = CurveFlags.LINE_HEIGHT * 2;
    int ENVELOPE_BUTTON_HEIGHT = CurveFlags.LINE_HEIGHT * 2;
    int ENVELOPE_BUTTON_X = mainPanelWidth - ENVELOPE_BUTTON_WIDTH;
    int ENVELOPE_BUTTON_Y = secondRowY;
    /**
     * With the fifth row at 120, LINE_HEIGHT 20 and V_GAP 5: 145.
     */
    int printerPanelHeight = fifthRowY + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int PRINTER_PANEL_HEIGHT = printerPanelHeight;
    /**
     * Group tops are dialog positions while rows are group-relative; the range and copies groups
     * start one vertical gap below the printer group.
     */
    int secondPanelY = printerPanelHeight + CurveFlags.V_GAP;
    int panelRowY = secondPanelY;
    int MIDDLE_PANEL_Y = secondPanelY;
    /**
     * The three range radios share the first row, a third of the group apart.
     */
    int currentPageX = labelX + (leftPanelWidth - labelX) / 3;
    int CURRENT_PAGE_X = currentPageX;
    int currentPageRadioX = currentPageX;
    /**
     * Multiplied before dividing: with labelX 12 and width 250 unscaled, the offsets are 238 / 3 =
     * 79 and 476 / 3 = 158, giving x of 91 and 170.
     */
    int SELECTION_X = labelX + (leftPanelWidth - labelX) * 2 / 3;
    int pageRowY = secondRowY;
    int PAGE_ROW_Y = pageRowY;
    int pageRangeY = pageRowY;
    int pageNumberRowY = pageRowY;
    int pageFieldX = currentPageX;
    int PAGE_FIELD_X = pageFieldX;
    int pageRangeFieldX = pageFieldX;
    /**
     * Also the page number field under a print preview.
     */
    int pageFieldWidth = UIConstants.DPIAdjust(60);
    int PAGE_FIELD_WIDTH = pageFieldWidth;
    /**
     * From the page field to the medium pad before the group's right edge: 250 - 91 - 12 = 147
     * unscaled.
     */
    int pageRangeFieldWidth = leftPanelWidth - pageRangeFieldX - PAD_MEDIUM;
    int hintY = thirdRowY;
    int HINT_Y = hintY;
    /**
     * 250 - 12 - 6 = 232 unscaled.
     */
    int hintWidth = leftPanelWidth - labelX - PAD_SMALL;
    int HINT_WIDTH = hintWidth;
    int hintHeight = CurveFlags.LINE_HEIGHT * 2;
    int HINT_HEIGHT = hintHeight;
    /**
     * The copies group takes the same height so both columns end level, and thirdPanelY starts one
     * gap below them.
     */
    int rangePanelHeight = hintY + hintHeight + CurveFlags.V_GAP;
    int RANGE_PANEL_HEIGHT = rangePanelHeight;
    int copiesPanelHeight = rangePanelHeight;
    int COPIES_PANEL_HEIGHT = copiesPanelHeight;
    int copiesLabelWidth = UIConstants.DPIAdjust(80);
    int spinnerWidth = UIConstants.DPIAdjust(60);
    int SPINNER_WIDTH = spinnerWidth;
    int copiesSpinnerWidth = spinnerWidth;
    /**
     * The collate picture stands under the copies spinner, its check box right of it, centred on it.
     */
    int collateIconX = labelX;
    int collateIconY = secondRowY;
    int collateIconWidth = UIConstants.DPIAdjust(80);
    /**
     * Two lines less one TEXT_OFFSET: 40 - 4 = 36 with LINE_HEIGHT 20 and TEXT_OFFSET 4.
     */
    int collateIconHeight = CurveFlags.LINE_HEIGHT * 2 - CurveFlags.TEXT_OFFSET;
    int COLLATE_ICON_X = collateIconX;
    int COLLATE_ICON_Y = collateIconY;
    int COLLATE_ICON_WIDTH = collateIconWidth;
    int COLLATE_ICON_HEIGHT = collateIconHeight;
    int iconX = collateIconX;
    int iconY = collateIconY;
    int iconWidth = collateIconWidth;
    int iconHeight = collateIconHeight;
    int collateX = collateIconX + collateIconWidth + CurveFlags.H_GAP;
    /**
     * Integer division drops an odd pixel: with a 36 picture and LINE_HEIGHT 20, the box sits (36
     * - 20) / 2 = 8 below the picture's top.
     */
    int collateY = collateIconY + (collateIconHeight - CurveFlags.LINE_HEIGHT) / 2;
    int COLLATE_X = collateX;
    int COLLATE_Y = collateY;
    int collateBoxX = collateX;
    int collateBoxY = collateY;
    int collateCheckX = collateX;
    int collateCheckY = collateY;
    int thirdPanelY = secondPanelY + rangePanelHeight + CurveFlags.V_GAP;
    int scalePanelY = thirdPanelY;
    int SCALE_PANEL_Y = thirdPanelY;
    /**
     * Halfway across the content group: 12 + 238 / 2 = 131 unscaled.
     */
    int workbookRadioX = labelX + (leftPanelWidth - labelX) / 2;
    int sheetRadioY = secondRowY;
    int contentPanelHeight = secondRowY + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int scalePanelHeight = contentPanelHeight;
    int SCALE_PANEL_HEIGHT = scalePanelHeight;
    /**
     * Right column less labelX, the combo and a gap: 200 - 12 - 84 - 5 = 99 unscaled, with an
     * H_GAP of 5.
     */
    int scaleLabelWidth = rightPanelWidth - labelX - scaleComboWidth - CurveFlags.H_GAP;
    int paperFitY = secondRowY;
    int SCALE_ROW_Y = secondRowY;
    /**
     * The old dialog puts its two content boxes, without a group, beside the scale group's rows.
     */
    int CONTENT_ROW_Y = thirdPanelY + firstRowY;
    int PRINT_PAGES_ROW_Y = thirdPanelY + secondRowY;
    int CONTENT_LABEL_WIDTH = scaleLabelWidth;
    /**
     * 250 - 99 - 5 = 146 unscaled, with an H_GAP of 5.
     */
    int CONTENT_COMBO_WIDTH = leftPanelWidth - CONTENT_LABEL_WIDTH - CurveFlags.H_GAP;
    int printStyleX = labelX;
    int printStyleY = thirdPanelY + contentPanelHeight + CurveFlags.V_GAP;
    int styleComboX = valueX;
    int styleComboMinWidth = UIConstants.DPIAdjust(150);
    /**
     * BUTTON_ROW_Y and DIALOG_HEIGHT put the buttons on the style row's y; buttonY and
     * dialogHeight put them one line and two vertical gaps below it, so dialogHeight exceeds
     * DIALOG_HEIGHT by LINE_HEIGHT + 2 * V_GAP.
     */
    int BUTTON_ROW_Y = printStyleY;
    int buttonY = printStyleY + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP * 2;
    int DIALOG_HEIGHT = BUTTON_ROW_Y + CurveFlags.BUTTON_HEIGHT;
    int dialogHeight = buttonY + CurveFlags.BUTTON_HEIGHT;
    int previewButtonWidth = CurveFlags.BUTTON_WIDTH;
    int optionsButtonX = previewButtonWidth + CurveFlags.H_GAP;
    int optionsButtonWidth = CurveFlags.BUTTON_WIDTH;
    int OPTIONS_BUTTON_WIDTH = optionsButtonWidth;
    /**
     * Cancel ends flush with mainPanelWidth: (455 - 2B - g) + B + g + B = 455.
     */
    int okButtonX = mainPanelWidth - CurveFlags.BUTTON_WIDTH * 2 - CurveFlags.H_GAP;
    int cancelButtonX = okButtonX + CurveFlags.BUTTON_WIDTH + CurveFlags.H_GAP;
    /*
     * The print progress dialog: a message over one centred button.
     */
    int width = UIConstants.DPIAdjust(300);
    int height = UIConstants.DPIAdjust(120);
    int panelInset = PAD_MEDIUM;
    /*
     * The print pane: a sidebar of large buttons, a scrolling column of settings (headings, drop-down
     * boxes and links) and the page preview with its page bar at the bottom. The panes name one
     * measure in several words; they are kept equal.
     */
    /**
     * The pane spans the widest window the screen allows.
     */
    int panelWidth = MAX_WINDOW_WIDTH;
    int PANEL_WIDTH = panelWidth;
    /**
     * Height of one margin preset entry: the page thumbnail and three rows of margin values.
     */
    int panelHeight = UIConstants.DPIAdjust(80);
    int buttonSize = UIConstants.DPIAdjust(32);
    int SIDEBAR_BUTTON_SIZE = buttonSize;
    /**
     * Centres the sidebar buttons; also the height of the page bar's field and its offset from the
     * bottom.
     */
    int buttonInset = CurveFlags.BUTTON_HEIGHT;
    int NAV_OFFSET = buttonInset;
    int navOffset = buttonInset;
    /**
     * With a BUTTON_HEIGHT of 24: 32 + 48 = 80 unscaled.
     */
    int sidebarWidth = buttonSize + buttonInset * 2;
    int SIDEBAR_WIDTH = sidebarWidth;
    int sidebarTop = UIConstants.DPIAdjust(40);
    int SIDEBAR_TOP = sidebarTop;
    int settingsWidth = UIConstants.DPIAdjust(300);
    int leftPaneWidth = settingsWidth;
    int OPTIONS_WIDTH = settingsWidth;
    int paneWidth = settingsWidth;
    int MENU_WIDTH = settingsWidth;
    int wideMenuItemWidth = settingsWidth;
    int settingsLeft = UIConstants.DPIAdjust(24);
    int settingsX = settingsLeft;
    int leftPaneX = settingsLeft;
    int paneLeft = settingsLeft;
    int OPTIONS_LEFT = settingsLeft;
    /**
     * The preview begins right after the sidebar and the settings column: 80 + 300 = 380 with an
     * 80 sidebar.
     */
    int previewLeft = sidebarWidth + settingsWidth;
    int PREVIEW_LEFT = previewLeft;
    /**
     * The settings start below the pane's title; the preview starts level with them.
     */
    int headerHeight = UIConstants.DPIAdjust(64);
    int OPTIONS_TOP = headerHeight;
    int titleBottom = headerHeight;
    int topOffset = headerHeight;
    int previewTop = headerHeight;
    int contentTop = headerHeight;
    /**
     * The halving rounds down, so an odd TEXT_OFFSET of 5 adds 2.
     */
    int labelHeight = CurveFlags.LINE_HEIGHT + CurveFlags.TEXT_OFFSET / 2;
    int SECTION_LABEL_HEIGHT = labelHeight;
    int headingHeight = labelHeight;
    int titleHeight = labelHeight;
    int rowSpacing = labelHeight;
    int spacing = PAD_SMALL;
    int ROW_GAP = spacing;
    int rowGap = spacing;
    int smallGap = spacing;
    int SMALL_GAP = spacing;
    int gap = spacing;
    int titleWidth = UIConstants.DPIAdjust(200);
    int TITLE_WIDTH = titleWidth;
    int titleOffset = titleWidth / 2;
    int TITLE_OFFSET = titleOffset;
    /**
     * 300 - 2 * 24 = 252 unscaled.
     */
    int comboWidth = settingsWidth - settingsLeft * 2;
    int DROPDOWN_WIDTH = comboWidth;
    int fullWidth = comboWidth;
    int menuWidth = comboWidth;
    int MENU_ITEM_WIDTH = comboWidth;
    int menuItemWidth = comboWidth;
    int CUSTOM_ITEM_WIDTH = comboWidth;
    int customShowItemWidth = comboWidth;
    int orientationItemWidth = comboWidth;
    /**
     * A drop-down box shows an icon beside two lines of text.
     */
    int comboHeight = CurveFlags.LINE_HEIGHT * 2 + CurveFlags.TEXT_OFFSET;
    int DROPDOWN_HEIGHT = comboHeight;
    int fieldHeight = comboHeight;
    int menuHeight = comboHeight;
    int MENU_ITEM_HEIGHT = comboHeight;
    int menuItemHeight = comboHeight;
    int orientationItemHeight = comboHeight;
    int MENU_HEADER_HEIGHT = CurveFlags.LINE_HEIGHT + PAD_SMALL;
    int HEADER_HEIGHT = MENU_HEADER_HEIGHT;
    int headerItemHeight = MENU_HEADER_HEIGHT;
    /**
     * Item texts wider than the box less its icon and arrow get shortened.
     */
    int MAX_LABEL_WIDTH = comboWidth - comboHeight - CurveFlags.BUTTON_HEIGHT;
    /**
     * With LINE_HEIGHT 20, TEXT_OFFSET 4 and BUTTON_HEIGHT 24, comboHeight is 44 and the limit is
     * 252 - 44 - 24 = 184.
     */
    int maxLabelWidth = MAX_LABEL_WIDTH;
    int maxTextWidth = MAX_LABEL_WIDTH;
    /**
     * The page layout pictures stand three in a row of the box's width.
     */
    int LAYOUT_ITEM_WIDTH = comboWidth / 3;
    /**
     * 252 / 3 = 84 unscaled; a width not divisible by three leaves up to two pixels unused.
     */
    int layoutItemWidth = LAYOUT_ITEM_WIDTH;
    int LAYOUT_ITEM_HEIGHT = UIConstants.DPIAdjust(64);
    int layoutItemHeight = LAYOUT_ITEM_HEIGHT;
    int marginIconSize = UIConstants.DPIAdjust(32);
    int captionWidth = LABEL_WIDTH;
    int SECTION_LABEL_WIDTH = captionWidth;
    int linkWidth = captionWidth;
    int linkHeight = CurveFlags.LINE_HEIGHT;
    int boxHeight = linkHeight;
    int LABEL_HEIGHT = CurveFlags.LINE_HEIGHT;
    /**
     * The links stand right of the settings, one line height and a gap short of the box's right end,
     * so that a second link one step further right still ends with the box.
     */
    int linkLeft = settingsLeft + comboWidth - captionWidth - CurveFlags.LINE_HEIGHT - CurveFlags.TEXT_OFFSET;
    /**
     * With LINE_HEIGHT 20 and TEXT_OFFSET 4, unscaled: 24 + 252 - 120 - 20 - 4 = 132, and a link
     * there is 120 wide.
     */
    int LINK_LEFT = linkLeft;
    int linkX = linkLeft;
    int sectionX = linkLeft;
    /**
     * The print button is two units square; the copies caption is one unit wide.
     */
    int unit = UIConstants.DPIAdjust(40);
    int buttonUnit = unit;
    int iconSize = unit;
    int captionColumn = unit;
    int FIELD_LABEL_WIDTH = unit;
    /**
     * The page bar at the bottom: its buttons are this high and stand this far above the bottom edge;
     * it also spaces the copies caption from the print button.
     */
    int navHeight = CurveFlags.BUTTON_HEIGHT;
    int toolbarHeight = navHeight;
    int gapMedium = navHeight;
    int separatorOffset = navHeight;
    int navButtonWidth = navHeight;
    int narrowWidth = navHeight;
    /**
     * Bar height plus a small pad: 24 + 6 = 30 with a BUTTON_HEIGHT of 24; all the names below
     * share it.
     */
    int navBottom = navHeight + PAD_SMALL;
    int bottomOffset = navBottom;
    int toolbarOffset = navBottom;
    int bottomBarHeight = navBottom;
    int footerHeight = navBottom;
    int PAGE_BAR_OFFSET = navBottom;
    int edgeOffset = UIConstants.DPIAdjust(20);
    int toolbarInset = UIConstants.DPIAdjust(36);
    int separatorWidth = PAD_MEDIUM;
    int toolbarFieldWidth = pageFieldWidth;
    int PAGE_LABEL_WIDTH = UIConstants.DPIAdjust(60);
    int pageCountWidth = PAGE_LABEL_WIDTH;
    int compactWidth = PAGE_LABEL_WIDTH;
    int zoomWidth = UIConstants.DPIAdjust(48);
    /**
     * A page caption as high as the page field beside it.
     */
    int tallHeight = CurveFlags.margin + CurveFlags.LINE_HEIGHT + CurveFlags.TEXT_OFFSET;
    int pageLabelHeight = tallHeight;
    /*
     * The print settings dialog: the settings column (MENU_WIDTH) beside a preview twice as wide, with
     * the page bar centred under the preview.
     */
    int SHORT_LABEL_WIDTH = UIConstants.DPIAdjust(50);
    /**
     * Two page labels less one gap: 120 - 5 = 115 unscaled, with an H_GAP of 5.
     */
    int CHECKBOX_WIDTH = PAGE_LABEL_WIDTH * 2 - CurveFlags.H_GAP;
    /**
     * The button height plus a small gap above and below: 24 + 12 = 36 with a BUTTON_HEIGHT of 24.
     */
    int PAGE_FIELD_HEIGHT = CurveFlags.BUTTON_HEIGHT + SMALL_GAP * 2;
    /**
     * A third of the page bar (two buttons, the field and the page count), so that 3/2 of it is half
     * the bar.
     */
    int ARROW_OFFSET = (CurveFlags.BUTTON_HEIGHT * 2 + PAGE_FIELD_WIDTH + PAGE_LABEL_WIDTH) / 3;
    /**
     * For ARROW_OFFSET with BUTTON_HEIGHT 24: (48 + 60 + 60) / 3 = 56, and 3/2 of it, 84, is half
     * the 168 bar. This gap is one button height and two vertical gaps.
     */
    int BUTTON_ROW_GAP = CurveFlags.BUTTON_HEIGHT + CurveFlags.V_GAP * 2;
}
