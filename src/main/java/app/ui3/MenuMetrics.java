/*
 * Holds eight int constants, each set once when the interface initializes, from
 * UIConstants.DPIAdjust.
 */
package app.ui3;

import emo.ebeans.UIConstants;

/**
 * MenuMetrics 菜单条度量数据接口
 *
 */
public interface MenuMetrics {

    int MENU_1 = UIConstants.DPIAdjust(2);
    /**
     * Multiplies after adjusting, so this is five times the adjusted 2 rather than the adjusted
     * 10.
     */
    int MENU_2 = 5 * UIConstants.DPIAdjust(2);

    int MENU_3 = UIConstants.DPIAdjust(245);
    int MENU_4 = UIConstants.DPIAdjust(480);
    int MENU_5 = UIConstants.DPIAdjust(100);
    int MENU_6 = UIConstants.DPIAdjust(193);
    int MENU_7 = UIConstants.DPIAdjust(188);
    int MENU_8 = UIConstants.DPIAdjust(33);
}
