/*
 * Button, icon and label sizes, each computed once from its own literal through
 * UIConstants.DPIAdjust at interface initialization; no field reads another, so each can be tuned
 * alone.
 */
package app.ui.sizes;

import emo.ebeans.UIConstants;

/**
 * 按钮尺寸配置
 */
public interface ButtonSizes {

    // 按钮大小
    int buttonWidth = UIConstants.DPIAdjust(230);
    int buttonHeight = UIConstants.DPIAdjust(122);
    int buttonGap = UIConstants.DPIAdjust(190);

    // 图标尺寸
    int iconWidth = UIConstants.DPIAdjust(85);
    int iconHeight = UIConstants.DPIAdjust(30);
    int iconGap = UIConstants.DPIAdjust(15);
    int iconPadding = UIConstants.DPIAdjust(20);

    // 标签大小
    int labelWidth = UIConstants.DPIAdjust(175);
    int labelHeight = UIConstants.DPIAdjust(40);
    int labelGap = UIConstants.DPIAdjust(125);
}
