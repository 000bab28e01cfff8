package emo.file.io.newbook;

import emo.ebeans.UIConstants;
import ui.LayoutMetrics;

/**
 * The layout of the new-document dialog (NewDialog), DPI-scaled: a window about 580 wide whose
 * tabs each hold the file list on the left, the preview on the right, the view buttons above the
 * preview and the up-level and import buttons above the right end of the list.
 */
public interface PanelMetrics {
    /** The whole panel of the dialog, tabs and button row. */
    int DIALOG_WIDTH = UIConstants.DPIAdjust(580);
    int DIALOG_HEIGHT = UIConstants.DPIAdjust(400);
    /** The tabbed pane, at the top left of the panel; the button row lies below it. */
    int TAB_WIDTH = DIALOG_WIDTH;
    int TAB_HEIGHT = UIConstants.DPIAdjust(360);
    /** The square view, up-level and import buttons. */
    int BUTTON_SIZE = UIConstants.DPIAdjust(24);
    /** The file list (or icon panel) of a tab, below the row of buttons. */
    int LIST_X = UIConstants.DPIAdjust(8);
    int LIST_Y = UIConstants.DPIAdjust(40);
    int LIST_WIDTH = UIConstants.DPIAdjust(370);
    int LIST_HEIGHT = UIConstants.DPIAdjust(280);
    /** The preview, right of the list and as high as it. */
    int PREVIEW_X = LIST_X + LIST_WIDTH + UIConstants.DPIAdjust(8);
    int PREVIEW_Y = LIST_Y;
    int PREVIEW_WIDTH = UIConstants.DPIAdjust(180);
    int PREVIEW_HEIGHT = LIST_HEIGHT;
    /** The "no preview" label, centred in the preview. */
    int LABEL_X = (PREVIEW_WIDTH - LayoutMetrics.LABEL_WIDTH) / 2;
    int LABEL_Y = (PREVIEW_HEIGHT - LayoutMetrics.LABEL_HEIGHT) / 2;
    /** The first of the large-icon, list and detail buttons, above the preview. */
    int BUTTON_X = PREVIEW_X;
    /** The up-level button; the import button follows it, ending at the right end of the list. */
    int UP_BUTTON_X = LIST_X + LIST_WIDTH - BUTTON_SIZE * 2 - UIConstants.DPIAdjust(10);
}
