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
    /**
     * Most later values chain on earlier fields and CurveFlags gaps; they initialize in
     * declaration order, so a field may only refer to ones above it, and changing a base value
     * moves every value derived from it.
     */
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
     * Also the value of TAB_X, FORM1_ROW2_Y and the other ROW2_Y fields of the forms; they are
     * computed alike but separately, so editing one formula does not update the others.
     */
    int COL1_X = LEFT_MARGIN + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    /**
     * Centers a line inside a row by halving the leftover height; integer division drops an odd
     * pixel, for example (40 - 21) / 2 = 9.
     */
    int COL1_CENTER_X = COL1_X + (ROW_HEIGHT - CurveFlags.LINE_HEIGHT) / 2;
    /**
     * Though named as a y position, it also serves as a width in LIST_WIDTH and in every
     * FORMn_DIALOG_WIDTH.
     */
    int ROW2_Y = TOP_Y + FIELD_HEIGHT + CurveFlags.H_GAP;
    int COL2_X = LEFT_MARGIN + CurveFlags.LINE_HEIGHT + ROW_HEIGHT + CurveFlags.V_GAP * 3;
    /**
     * Unscaled with H_GAP 5: 130 + 130 + 5 = 265, minus 110, 10 and 12 gives 133.
     */
    int LIST_WIDTH = ROW2_Y - BUTTON_WIDTH - CurveFlags.H_GAP * 2 - PAD_MEDIUM;
    int LIST_Y = TOP_Y + CurveFlags.H_GAP;
    int ICON_SIZE = UIConstants.DPIAdjust(60);
    int ICON_COL_X = PAD_MEDIUM + ICON_SIZE;
    int TAB_X = LEFT_MARGIN + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int TAB_X2 = TAB_X + CurveFlags.LINE_HEIGHT;
    int TAB_X3 = TAB_X2 + CurveFlags.LINE_HEIGHT;
    int TAB_X4 = TAB_X3 + CurveFlags.LINE_HEIGHT;
    int WIDE_LABEL = UIConstants.DPIAdjust(150);
    /**
     * Four line heights past TAB_X plus one more gap; MAIN_X and every FORMn_DIALOG_HEIGHT start
     * from here.
     */
    int LAST_X = TAB_X4 + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int MAIN_X = LAST_X;
    /**
     * Both reuse the tab columns, so moving a tab column also moves these.
     */
    int SUB_X = TAB_X3;
    int SUB_Y = TAB_X4;
    int SMALL_BUTTON_WIDTH = UIConstants.DPIAdjust(90);
    int SMALL_BUTTON_HEIGHT = UIConstants.DPIAdjust(90);
    int SMALL_BUTTON_GAP = UIConstants.DPIAdjust(90);
    int MINI_WIDTH = UIConstants.DPIAdjust(80);
    int MINI_HEIGHT = UIConstants.DPIAdjust(80);
    int MINI_GAP = UIConstants.DPIAdjust(70);
    int MINI_SIZE = UIConstants.DPIAdjust(80);
    /**
     * Each form lays out three columns with gaps, then sizes its dialog as form width plus ROW2_Y
     * plus one gap.
     */
    int FORM1_FIELD_X = PAD_MEDIUM + SMALL_BUTTON_WIDTH;
    int FORM1_FIELD2_X = FORM1_FIELD_X + SMALL_BUTTON_GAP + 2 * CurveFlags.H_GAP;
    /**
     * Sums button width, height and gap as three columns: unscaled 90 + 90 + 90 plus three
     * horizontal gaps.
     */
    int FORM1_WIDTH = SMALL_BUTTON_WIDTH + SMALL_BUTTON_HEIGHT + SMALL_BUTTON_GAP + 3 * CurveFlags.H_GAP;
    int FORM1_INDENT_X = PAD_MEDIUM + MINI_WIDTH;
    int FORM1_INDENT_WIDTH = FORM1_WIDTH - FORM1_INDENT_X - CurveFlags.H_GAP * 2;
    int FORM1_ROW2_Y = LEFT_MARGIN + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM1_ROW3_Y = FORM1_ROW2_Y + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM1_DOUBLE_ROW_HEIGHT = CurveFlags.LINE_HEIGHT * 2;
    int FORM1_INNER_WIDTH = FORM1_WIDTH - PAD_MEDIUM * 2;
    /**
     * The dialog is the form width plus a right pane of ROW2_Y and one gap; the side button and
     * icon x values are then measured back from this right edge.
     */
    int FORM1_DIALOG_WIDTH = FORM1_WIDTH + ROW2_Y + CurveFlags.H_GAP;
    int FORM1_SECTION_HEIGHT = LEFT_MARGIN + CurveFlags.LINE_HEIGHT * 2 + CurveFlags.V_GAP * 2 + FORM1_DOUBLE_ROW_HEIGHT;
    /**
     * Leaves room for a wide label, an icon column and one gap at the right edge.
     */
    int FORM1_ICON_X = FORM1_DIALOG_WIDTH - WIDE_LABEL - ICON_COL_X - CurveFlags.H_GAP;
    int FORM1_SIDE_X = FORM1_DIALOG_WIDTH - WIDE_LABEL;
    int FORM1_LOWER_ICON_X = FORM1_ICON_X;
    int FORM1_SIDE_BUTTON_X = FORM1_SIDE_X + CurveFlags.H_GAP;
    int FORM1_RIGHT_X = FORM1_WIDTH + CurveFlags.H_GAP;
    /**
     * Below the first section by one vertical gap, measured from MAIN_X.
     */
    int FORM1_SECTION2_Y = MAIN_X + FORM1_SECTION_HEIGHT + CurveFlags.V_GAP;
    int LEFT_COLUMN_W = UIConstants.DPIAdjust(90);
    int ACTION_W = FORM1_WIDTH - LEFT_COLUMN_W - CurveFlags.H_GAP * 6;
    int FORM1_FIRST_ROW_END = LEFT_MARGIN + CurveFlags.LINE_HEIGHT;
    int FORM1_GROUP_HEIGHT = LEFT_MARGIN + CurveFlags.LINE_HEIGHT * 2 + CurveFlags.V_GAP * 3;
    int FORM1_RIGHT_PANE_X = FORM1_WIDTH + CurveFlags.H_GAP;
    /**
     * Adds an x offset, COL2_X, to a y offset; FORM3_LOWER_Y repeats this with one more gap.
     */
    int FORM1_LOWER_Y = MAIN_X + COL2_X;
    int FORM1_LOWER_LABEL_WIDTH = UIConstants.DPIAdjust(130);
    int FORM1_LOWER_FIELD_WIDTH = ROW2_Y - FORM1_LOWER_LABEL_WIDTH - PAD_MEDIUM - CurveFlags.H_GAP;
    int FORM1_LOWER_ROW2_Y = LEFT_MARGIN + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM1_LOWER_GROUP_HEIGHT = LEFT_MARGIN + CurveFlags.LINE_HEIGHT * 2 + CurveFlags.V_GAP * 3;
    int FORM1_LOWER_RIGHT_X = FORM1_RIGHT_X;
    int FORM1_BOTTOM_Y = FORM1_LOWER_Y + FORM1_LOWER_GROUP_HEIGHT + CurveFlags.V_GAP;
    int FORM1_LOWER_LABEL2_WIDTH = UIConstants.DPIAdjust(100);
    int FORM1_LOWER_FIELD2_X = FORM1_LOWER_RIGHT_X + FORM1_LOWER_LABEL2_WIDTH + CurveFlags.H_GAP;
    int FORM1_LOWER_FIELD2_WIDTH = ROW2_Y - FORM1_LOWER_LABEL2_WIDTH - CurveFlags.H_GAP;
    /**
     * Stacks title offset, both sections, window decoration and five vertical gaps; the button row
     * is measured up from here.
     */
    int FORM1_DIALOG_HEIGHT = LAST_X + FORM1_SECTION_HEIGHT + FORM1_GROUP_HEIGHT + CurveFlags.DECORATION_HEIGHT + CurveFlags.V_GAP * 5;
    int FORM1_MINI_OFFSET = MINI_GAP + CurveFlags.H_GAP;
    /**
     * Two buttons fit at the right with one gap before the edge; cancel follows the OK button one
     * button width plus a gap further right.
     */
    int FORM1_OK_X = FORM1_DIALOG_WIDTH - CurveFlags.BUTTON_WIDTH * 2 - CurveFlags.H_GAP;
    /**
     * The button row sits one line height and one gap above the bottom edge.
     */
    int FORM1_BUTTON_Y = FORM1_DIALOG_HEIGHT - CurveFlags.V_GAP - CurveFlags.LINE_HEIGHT;
    int FORM1_CANCEL_X = FORM1_OK_X + CurveFlags.BUTTON_WIDTH + CurveFlags.H_GAP;
    int FORM2_COLUMN1_WIDTH = UIConstants.DPIAdjust(80);
    int FORM2_COLUMN2_WIDTH = UIConstants.DPIAdjust(90);
    int FORM2_COLUMN3_WIDTH = UIConstants.DPIAdjust(90);
    int FORM2_INDENT = UIConstants.DPIAdjust(80);
    int FORM2_LABEL_WIDTH = UIConstants.DPIAdjust(80);
    int FORM2_LABEL2_WIDTH = UIConstants.DPIAdjust(80);
    int FORM2_FIELD_X = PAD_MEDIUM + FORM2_COLUMN1_WIDTH;
    int FORM2_FIELD2_X = FORM2_FIELD_X + FORM2_COLUMN3_WIDTH + CurveFlags.H_GAP;
    /**
     * Same column-plus-three-gaps pattern as FORM1, with independent column widths.
     */
    int FORM2_WIDTH = FORM2_COLUMN1_WIDTH + FORM2_COLUMN2_WIDTH + FORM2_COLUMN3_WIDTH + 3 * CurveFlags.H_GAP;
    int FORM2_INDENT_X = PAD_MEDIUM + FORM2_INDENT;
    int FORM2_INDENT_WIDTH = FORM2_WIDTH - FORM2_INDENT_X - CurveFlags.H_GAP * 2;
    int FORM2_DIALOG_WIDTH = FORM2_WIDTH + ROW2_Y + CurveFlags.H_GAP;
    int FORM2_ICON_X = FORM2_DIALOG_WIDTH - WIDE_LABEL - ICON_COL_X - CurveFlags.H_GAP;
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
     * Keeps two horizontal gaps between the small control and the dialog edge.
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
    int FORM2_SECTION2_FIELD_X = FORM2_SECTION2_LABEL_WIDTH + CurveFlags.H_GAP;
    int FORM2_SECTION2_FIELD_WIDTH = FORM2_WIDTH - FORM2_SECTION2_LABEL_WIDTH - CurveFlags.H_GAP;
    int FORM2_SECTION2_ROW2_Y = FORM2_SECTION2_Y + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM2_RIGHT_PANE_X = FORM2_WIDTH + CurveFlags.H_GAP;
    /**
     * Unlike FORM1 and FORM3, this adds the section height rather than COL2_X.
     */
    int FORM2_LOWER_Y = MAIN_X + FORM2_SECTION_HEIGHT;
    int FORM2_LOWER_LABEL_WIDTH = UIConstants.DPIAdjust(130);
    int FORM2_LOWER_FIELD_WIDTH = ROW2_Y - FORM2_LOWER_LABEL_WIDTH - PAD_MEDIUM - CurveFlags.H_GAP;
    int FORM2_LOWER_ROW2_Y = LEFT_MARGIN + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM2_LOWER_GROUP_HEIGHT = LEFT_MARGIN + CurveFlags.LINE_HEIGHT * 2 + CurveFlags.V_GAP * 3;
    /**
     * Uses two trailing gaps where FORM1 uses five, so the forms end at different heights for the
     * same sections.
     */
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
    int FORM3_WIDTH = FORM3_COLUMN1_WIDTH + FORM3_COLUMN2_WIDTH + FORM3_COLUMN3_WIDTH + 3 * CurveFlags.H_GAP;
    int FORM3_INDENT_X = PAD_MEDIUM + FORM3_INDENT;
    int FORM3_INDENT_WIDTH = FORM3_WIDTH - FORM3_INDENT_X - CurveFlags.H_GAP * 2;
    /**
     * Steps by two gaps after the third column, not one as in FORM2.
     */
    int FORM3_FIELD2_X = FORM3_FIELD_X + FORM3_COLUMN3_WIDTH + CurveFlags.H_GAP * 2;
    int FORM3_WIDE_INDENT = UIConstants.DPIAdjust(110);
    int FORM3_WIDE_INDENT_X = PAD_MEDIUM + FORM3_WIDE_INDENT;
    int FORM3_WIDE_INDENT_WIDTH = FORM3_WIDTH - FORM3_WIDE_INDENT_X - CurveFlags.H_GAP * 2;
    int FORM3_ROW2_Y = LEFT_MARGIN + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM3_ROW3_Y = FORM3_ROW2_Y + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM3_ROW4_Y = FORM3_ROW3_Y + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM3_DOUBLE_ROW_HEIGHT = CurveFlags.LINE_HEIGHT * 2;
    int FORM3_INNER_WIDTH = FORM3_WIDTH - PAD_MEDIUM * 2;
    /**
     * Three lines and three gaps, one row more than the other forms' sections.
     */
    int FORM3_SECTION_HEIGHT = LEFT_MARGIN + CurveFlags.LINE_HEIGHT * 3 + CurveFlags.V_GAP * 3 + FORM3_DOUBLE_ROW_HEIGHT;
    int FORM3_SECTION2_LABEL_WIDTH = UIConstants.DPIAdjust(80);
    int FORM3_SECTION2_FIELD_WIDTH = FORM3_WIDTH - FORM3_SECTION2_LABEL_WIDTH - CurveFlags.H_GAP;
    int FORM3_SECTION2_FIELD_X = FORM3_SECTION2_LABEL_WIDTH + CurveFlags.H_GAP;
    int FORM3_SECTION2_Y = MAIN_X + FORM3_SECTION_HEIGHT + CurveFlags.V_GAP;
    int FORM3_RIGHT_X = FORM3_WIDTH + CurveFlags.H_GAP;
    int FORM3_LOWER_Y = MAIN_X + COL2_X + CurveFlags.V_GAP;
    int FORM3_LOWER_ROW2_Y = FORM3_LOWER_Y + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM3_LOWER_ROW3_Y = FORM3_LOWER_ROW2_Y + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM3_LOWER_ROW4_Y = FORM3_LOWER_ROW3_Y + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM3_LOWER_LABEL_WIDTH = UIConstants.DPIAdjust(100);
    int FORM3_LOWER_FIELD_X = FORM3_LOWER_LABEL_WIDTH + CurveFlags.H_GAP;
    int FORM3_LOWER_FIELD_WIDTH = ROW2_Y - FORM3_LOWER_FIELD_X;
    int FORM3_LOWER_ROW5_Y = FORM3_LOWER_ROW4_Y + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM3_RIGHT_LABEL_WIDTH = UIConstants.DPIAdjust(100);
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
     * Keeps the preview two gaps in from the form's right edge.
     */
    int FORM3_PREVIEW_X = FORM3_WIDTH - FORM3_PREVIEW_WIDTH - 2 * CurveFlags.H_GAP;
    int FORM3_OPTION_ROW2_Y = LEFT_MARGIN + CurveFlags.LINE_HEIGHT + CurveFlags.V_GAP;
    int FORM3_SPIN_X = FORM3_SPIN_LABEL_WIDTH + CurveFlags.H_GAP;
    int FORM3_UNIT_X = FORM3_SPIN_X + FORM3_SPIN_WIDTH + CurveFlags.H_GAP;
    int FORM3_PREVIEW_BLOCK_HEIGHT = FORM3_PREVIEW_HEIGHT + FORM3_PREVIEW_MARGIN + CurveFlags.V_GAP;
    int FORM3_DIALOG_WIDTH = FORM3_WIDTH + ROW2_Y + CurveFlags.H_GAP;
    /**
     * Adds the preview block and one extra line height instead of a second group.
     */
    int FORM3_DIALOG_HEIGHT = LAST_X + FORM3_SECTION_HEIGHT + FORM3_PREVIEW_BLOCK_HEIGHT + CurveFlags.LINE_HEIGHT + CurveFlags.DECORATION_HEIGHT + CurveFlags.V_GAP * 3;
    int FORM3_ICON_X = FORM3_DIALOG_WIDTH - WIDE_LABEL - ICON_COL_X - CurveFlags.H_GAP;
    int FORM3_SIDE_BUTTON_X = FORM3_DIALOG_WIDTH - WIDE_LABEL + CurveFlags.H_GAP;
    int FORM3_LOWER_ICON_X = FORM3_ICON_X;
    int FORM3_LOWER_SIDE_BUTTON_X = FORM3_SIDE_BUTTON_X;
    int FORM3_OK_X = FORM3_DIALOG_WIDTH - CurveFlags.BUTTON_WIDTH * 2 - CurveFlags.H_GAP;
    int FORM3_BUTTON_Y = FORM3_DIALOG_HEIGHT - CurveFlags.V_GAP - CurveFlags.LINE_HEIGHT;
    int FORM3_CANCEL_X = FORM3_OK_X + CurveFlags.BUTTON_WIDTH + CurveFlags.H_GAP;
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
    int FORM4_WIDTH = FORM4_COLUMN1_WIDTH + FORM4_COLUMN2_WIDTH + FORM4_COLUMN3_WIDTH + 3 * CurveFlags.H_GAP;
    /**
     * The ALT variants mirror FORM4 field by field with their own column widths; their literals
     * equal the base ones, so the pair stays equal only while edited together.
     */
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
    /**
     * Shares FORM1's section position, so changes to FORM1 geometry move FORM4 too.
     */
    int FORM4_SECTION2_Y = FORM1_SECTION2_Y;
    int FORM4_LOWER_FIELD_WIDTH = FORM4_WIDTH - FORM4_LOWER_INDENT;
    int FORM4_ALT_LOWER_FIELD_WIDTH = FORM4_ALT_WIDTH - FORM4_LOWER_INDENT;
    int FORM4_RIGHT_PANE_X = FORM4_WIDTH + CurveFlags.H_GAP * 2;
    int FORM4_ALT_RIGHT_PANE_X = FORM4_ALT_WIDTH + CurveFlags.H_GAP * 2;
    int FORM4_RIGHT_LABEL_WIDTH = UIConstants.DPIAdjust(60);
    int FORM4_RIGHT_INDENT = FORM4_RIGHT_LABEL_WIDTH;
    int FORM4_RIGHT_FIELD_WIDTH = ROW2_Y - FORM4_RIGHT_LABEL_WIDTH - CurveFlags.H_GAP;
    int FORM4_DIALOG_WIDTH = FORM4_WIDTH + ROW2_Y + CurveFlags.H_GAP;
    int FORM4_ALT_DIALOG_WIDTH = FORM4_ALT_WIDTH + ROW2_Y + CurveFlags.H_GAP;
    int FORM4_ICON_X = FORM4_DIALOG_WIDTH - WIDE_LABEL - ICON_COL_X - CurveFlags.H_GAP;
    int FORM4_ALT_ICON_X = FORM4_ALT_DIALOG_WIDTH - WIDE_LABEL - ICON_COL_X - CurveFlags.H_GAP;
    int FORM4_LOWER_ICON_X = FORM4_ICON_X;
    int FORM4_ALT_LOWER_ICON_X = FORM4_ALT_ICON_X;
    int FORM4_SIDE_BUTTON_X = FORM4_DIALOG_WIDTH - WIDE_LABEL + CurveFlags.H_GAP;
    int FORM4_ALT_SIDE_BUTTON_X = FORM4_ALT_DIALOG_WIDTH - WIDE_LABEL + CurveFlags.H_GAP;
    /**
     * Uses FORM1's section height, not FORM4's own; the two match only while their formulas agree.
     */
    int FORM4_DIALOG_HEIGHT = LAST_X + FORM1_SECTION_HEIGHT + CurveFlags.LINE_HEIGHT + CurveFlags.DECORATION_HEIGHT + CurveFlags.V_GAP * 3;
    int FORM4_OK_X = FORM4_DIALOG_WIDTH - CurveFlags.BUTTON_WIDTH * 2 - CurveFlags.H_GAP;
    int FORM4_ALT_OK_X = FORM4_ALT_DIALOG_WIDTH - CurveFlags.BUTTON_WIDTH * 2 - CurveFlags.H_GAP;
    int FORM4_BUTTON_Y = FORM4_DIALOG_HEIGHT - CurveFlags.V_GAP - CurveFlags.LINE_HEIGHT;
    int FORM4_CANCEL_X = FORM4_OK_X + CurveFlags.BUTTON_WIDTH + CurveFlags.H_GAP;
    int FORM4_ALT_CANCEL_X = FORM4_ALT_OK_X + CurveFlags.BUTTON_WIDTH + CurveFlags.H_GAP;
    /**
     * Queried once at class initialization; the bounds exclude areas such as taskbars and are not
     * refreshed if the screen layout changes.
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
     * Each step adds one scaled pixel: unscaled 24, then 25, then 26.
     */
    int PANE_SMALL_ICON_BOX = PANE_SMALL_ICON_SIZE + UIConstants.DPIAdjust(1);
    int PANE_SMALL_ICON_FRAME = PANE_SMALL_ICON_BOX + UIConstants.DPIAdjust(1);
    int PANE_DETAIL_WIDTH = UIConstants.DPIAdjust(200);
    int PANE_DETAIL_HEIGHT = UIConstants.DPIAdjust(70);
    /**
     * Unscaled, 300 - 36 - 230 = 34 of horizontal space left beside the list and button.
     */
    int PANE_SPACER_WIDTH = PANE_FIELD_WIDTH - PANE_BUTTON_WIDTH - PANE_LIST_WIDTH;
    int PANE_CONTENT_WIDTH = UIConstants.DPIAdjust(250);
    int PANE_CONTENT_HEIGHT = UIConstants.DPIAdjust(228);
    int PANE_TITLE_HEIGHT = UIConstants.DPIAdjust(44);
    int PANE_INFO_WIDTH = UIConstants.DPIAdjust(129);
    int PANE_INFO_HEIGHT = UIConstants.DPIAdjust(57);
    int PANE_TAB_HEIGHT = UIConstants.DPIAdjust(32);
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
     * Unscaled, 230 - 65 = 165.
     */
    int PANE_REMAINING_WIDTH = PANE_LIST_WIDTH - PANE_THUMB_WIDTH;
}
