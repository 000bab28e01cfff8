package ui.dialog.metrics;

import emo.ebeans.UIConstants;

import ui.CurveFlags;

/**
 * DPI-scaled sizes used to lay out dialog components.
 */
public interface DialogMetrics {
    /**
     * Interface fields are implicitly static final, so each size is computed once on class
     * initialization and stays fixed if the scale factor changes later.
     */
    int SPACING_TINY = UIConstants.DPIAdjust(3);
    int ROW_HEIGHT = UIConstants.DPIAdjust(20);
    int SPACING_SMALL = UIConstants.DPIAdjust(10);
    int SPACING_XS = UIConstants.DPIAdjust(6);
    int SPACING_MEDIUM = UIConstants.DPIAdjust(12);
    int BUTTON_WIDTH = UIConstants.DPIAdjust(50);
    int LABEL_WIDTH = UIConstants.DPIAdjust(60);
    int DIALOG_WIDTH = UIConstants.DPIAdjust(395);
    /**
     * Height adds the shared vertical gap and subtracts one scaled pixel, so it moves whenever
     * CurveFlags.V_GAP changes.
     */
    int DIALOG_HEIGHT = UIConstants.DPIAdjust(358) + CurveFlags.V_GAP - UIConstants.DPIAdjust(1);
    int DIALOG_WIDTH_WIDE = UIConstants.DPIAdjust(380);
    int MARGIN_LARGE = UIConstants.DPIAdjust(15);
    /**
     * Same shape as DIALOG_HEIGHT but from a base twenty units taller.
     */
    int DIALOG_HEIGHT_LARGE = UIConstants.DPIAdjust(378) + CurveFlags.V_GAP - UIConstants.DPIAdjust(1);
    int FIELD_WIDTH = UIConstants.DPIAdjust(50);
    int FIELD_HEIGHT = UIConstants.DPIAdjust(40);
    int LIST_WIDTH = UIConstants.DPIAdjust(315);
    /** The width of the content of the dialog: that of its list. */
    int CONTENT_WIDTH = LIST_WIDTH;
    int LIST_HEIGHT = UIConstants.DPIAdjust(30);
    /** Left of the rows and group panels of a function page. */
    int PANEL_X = UIConstants.DPIAdjust(6);
    /** Left of a check box inside a group panel. */
    int CHECKBOX_X = UIConstants.DPIAdjust(10);
    /** Left of the field of a row, right of its label. */
    int fieldLeft = UIConstants.DPIAdjust(84);
    /** Width of the field a function is typed into. */
    int inputWidth = UIConstants.DPIAdjust(120);
    /** Width of a field that spans the row of a group panel. */
    int FULL_FIELD_WIDTH = UIConstants.DPIAdjust(200);
    /** Height of a function page. */
    int contentHeight = UIConstants.DPIAdjust(300);
}
