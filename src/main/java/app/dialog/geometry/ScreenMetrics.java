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
}
