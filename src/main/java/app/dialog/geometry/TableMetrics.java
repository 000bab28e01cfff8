package app.dialog.geometry;

import emo.ebeans.UIConstants;

import ui.CurveFlags;

/**
 * DPI-scaled sizes used to lay out tables and split panels.
 */
public interface TableMetrics {
    /**
     * Interface fields initialize in order, so a derived value may only use fields declared above
     * it.
     */
    int ROW_HEADER_WIDTH = UIConstants.DPIAdjust(40);
    int HEADER_HEIGHT = UIConstants.DPIAdjust(36);
    int CELL_WIDTH = UIConstants.DPIAdjust(135);
    int CELL_HEIGHT = UIConstants.DPIAdjust(100);
    /**
     * Unscaled, 100 + 30 = 130; each part is scaled separately, so rounding may differ from
     * scaling 130 directly.
     */
    int CELL_PADDED_HEIGHT = CELL_HEIGHT + UIConstants.DPIAdjust(30);
    int COL_WIDTH_WIDE = UIConstants.DPIAdjust(220);
    int ROW_TITLE_HEIGHT = UIConstants.DPIAdjust(60);
    int TOP_PADDING = UIConstants.DPIAdjust(90);
    /**
     * Follows CurveFlags.H_GAP, so changing that gap moves this offset.
     */
    int TOP_OFFSET = TOP_PADDING + CurveFlags.H_GAP;
    int COL_WIDTH_ALT = UIConstants.DPIAdjust(219);
    int TABLE_WIDTH = UIConstants.DPIAdjust(425);
    int TABLE_WIDTH_PADDED = TABLE_WIDTH + UIConstants.DPIAdjust(20);
    int COL_WIDTH_MID = UIConstants.DPIAdjust(350);
    int TABLE_HEIGHT = UIConstants.DPIAdjust(103);
    int TABLE_MIN_WIDTH = UIConstants.DPIAdjust(160);
    // Five lines with eight spacings between and around them.
    int ROW_BLOCK_HEIGHT = CurveFlags.LINE_HEIGHT * 5 + CurveFlags.LINE_SPACING * 8;
    int TABLE_HEIGHT_INNER = TABLE_HEIGHT - UIConstants.DPIAdjust(20);
    int TABLE_MIN_HEIGHT = UIConstants.DPIAdjust(160);
    int PAD_TOP_LARGE = UIConstants.DPIAdjust(40);
    int LEFT_PANEL = UIConstants.DPIAdjust(90);
    int RIGHT_PANEL = UIConstants.DPIAdjust(200);
    int SPLIT_GAP = UIConstants.DPIAdjust(150);
    /**
     * Unscaled, 90 + 200 - 150 = 140, minus the horizontal gap; raising SPLIT_GAP or H_GAP shrinks
     * it and can drive it negative.
     */
    int SPLIT_WIDTH = LEFT_PANEL + RIGHT_PANEL - CurveFlags.H_GAP - SPLIT_GAP;
    int PAD_X = UIConstants.DPIAdjust(50);
    int PAD_Y = UIConstants.DPIAdjust(110);
    int LABEL_H = UIConstants.DPIAdjust(170);
    int LABEL_W = UIConstants.DPIAdjust(60);
    int BTN_W = UIConstants.DPIAdjust(140);
    int BTN_H = UIConstants.DPIAdjust(130);
    int SMALL_W = UIConstants.DPIAdjust(80);
    int SMALL_H = UIConstants.DPIAdjust(100);
    int MINI_W = UIConstants.DPIAdjust(70);
    int MINI_H = UIConstants.DPIAdjust(110);
    int GRID_W = UIConstants.DPIAdjust(100);
    /**
     * Follows the shared button width rather than a scaled literal.
     */
    int BASE_GAP = CurveFlags.BUTTON_WIDTH;
    int ITEM_W = UIConstants.DPIAdjust(200);
    int ITEM_H = UIConstants.DPIAdjust(180);
    int ITEM_W2 = UIConstants.DPIAdjust(200);
    int ITEM_W3 = UIConstants.DPIAdjust(300);
    int ITEM_H2 = UIConstants.DPIAdjust(100);
    /**
     * Twenty scaled units wider than BASE_GAP.
     */
    int BASE_GAP_PLUS = CurveFlags.BUTTON_WIDTH + UIConstants.DPIAdjust(20);
    int SMALL_Y = UIConstants.DPIAdjust(53);
    int SMALL_X = UIConstants.DPIAdjust(20);
    int WIDE_W = UIConstants.DPIAdjust(350);
    int WIDE_H = UIConstants.DPIAdjust(100);
    int TALL_H = UIConstants.DPIAdjust(212);
    int TALL_W = UIConstants.DPIAdjust(78);
    int TINY_A = UIConstants.DPIAdjust(2);
    int TINY_B = UIConstants.DPIAdjust(16);
    int TINY_C = UIConstants.DPIAdjust(4);
    /** Width of a one-field naming dialog: its name field, with OK and Cancel centred below. */
    int nameFieldWidth = UIConstants.DPIAdjust(200);
    /** The sheet tab of the page setup dialog (PrintTablePanel). */
    int panelWidth = UIConstants.DPIAdjust(400);
    int tabHeight = UIConstants.DPIAdjust(330);
    /** A page of that dialog's tabbed pane: the tab height less the row of tabs. */
    int panelHeight = tabHeight - UIConstants.DPIAdjust(30);
    /** Full-width fields of a page: the page width less a 12 margin on either side. */
    int contentWidth = panelWidth - UIConstants.DPIAdjust(24);
    /**
     * The page preview of the page and margins tabs; its height is also that of the header and
     * footer preview fields, two of which stand with six rows of controls in panelHeight.
     */
    int previewWidth = UIConstants.DPIAdjust(100);
    int previewHeight = UIConstants.DPIAdjust(30);
    /** The print title rows and columns: their range fields and the labels before them. */
    int shortFieldWidth = UIConstants.DPIAdjust(100);
    int shortLabelWidth = UIConstants.DPIAdjust(100);
    /** The comments and error cells combos. */
    int commentComboWidth = UIConstants.DPIAdjust(150);
    int errorComboWidth = UIConstants.DPIAdjust(100);
    /** The page alignment combos and the labels before them. */
    int alignItemWidth = UIConstants.DPIAdjust(60);
    int alignComboWidth = UIConstants.DPIAdjust(90);
    /** Offset of the print order picture from the left of its section. */
    int iconOffset = UIConstants.DPIAdjust(110);
    /** The margins title of the page tab, less the width of one field. */
    int pageMarginTitleWidth = UIConstants.DPIAdjust(250);
    /** The labels of the header and footer distance spinners. */
    int pageNumberWidth = UIConstants.DPIAdjust(60);
    /** The "apply to" combo under the page preview. */
    int applyComboWidth = UIConstants.DPIAdjust(100);
    /** What the layout tab's controls leave free beside the preview column. */
    int columnOffset = UIConstants.DPIAdjust(140);
    /** The slide size tab: from an orientation radio button to the picture of the next one. */
    int iconColumnWidth = UIConstants.DPIAdjust(90);
    /** The slide size tab: the start number label, and the column its spinner ends in. */
    int spinnerLabelWidth = UIConstants.DPIAdjust(120);
    int spinnerColumnWidth = UIConstants.DPIAdjust(150);
}
