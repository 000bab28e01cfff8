/*
 * Three small icon sizes, each an independent DPIAdjust result set at interface initialization.
 */
package app.ui.sizes;

import emo.ebeans.UIConstants;

/**
 * 图标尺寸配置
 */
public interface IconSizes {

    // 图标尺寸
    int iconSmall = UIConstants.DPIAdjust(10);
    int iconTiny = UIConstants.DPIAdjust(4);
    int iconPad = UIConstants.DPIAdjust(20);
}
