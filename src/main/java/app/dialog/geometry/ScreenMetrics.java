package app.dialog.geometry;

import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.Toolkit;

/**
 * DPI-scaled sizes that may depend on the screen.
 */
public interface ScreenMetrics {
    /**
     * Scaled once at class initialization; only MAX_HEIGHT also depends on the screen.
     */
    int TITLE_HEIGHT = UIConstants.DPIAdjust(84);
    int MENU_HEIGHT = UIConstants.DPIAdjust(110);
    int DIALOG_MIN_WIDTH = UIConstants.DPIAdjust(200);
    int ICON_MARGIN = UIConstants.DPIAdjust(22);
    int MAX_WIDTH = UIConstants.DPIAdjust(750);
    // Limited by the screen height unless the flag is set.
    int MAX_HEIGHT = AppContext2.ignoreScreenSize ? UIConstants.DPIAdjust(520) : Math.min(UIConstants.DPIAdjust(520), Toolkit.getDefaultToolkit().getScreenSize().height - UIConstants.DPIAdjust(25));
    int MIN_HEIGHT = UIConstants.DPIAdjust(150);
    int LARGE_HEIGHT = UIConstants.DPIAdjust(600);
    int PREF_WIDTH = UIConstants.DPIAdjust(240);
    int ITEM_HEIGHT = UIConstants.DPIAdjust(67);

    /** The file dialog's height: the largest dialog height that fits the screen. */
    int defaultHeight = MAX_HEIGHT;
    /** The file dialog's width: the places bar on the left and the file list on the right. */
    int defaultWidth = MAX_WIDTH;
    int leftWidth = UIConstants.DPIAdjust(150);
    int rightWidth = defaultWidth - leftWidth;
    /**
     * Where the file list (and the fields put in its place) starts in a file dialog's content
     * panel: right of the places bar.
     */
    int leftInset = leftWidth;
    int leftMargin = leftWidth;
    int insetX = leftWidth;
    int dialogInsetX = leftWidth;
    /** Height of the file dialog's title row; the list starts 16 below it. */
    int headerHeight = UIConstants.DPIAdjust(32);
    /** Widths of the file dialog's buttons, of its field labels and of a name field beside one. */
    int buttonWidth = UIConstants.DPIAdjust(90);
    int labelWidth = UIConstants.DPIAdjust(70);
    int fieldWidth = UIConstants.DPIAdjust(220);
    int spacing = UIConstants.DPIAdjust(6);
}
