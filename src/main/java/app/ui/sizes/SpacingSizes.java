/*
 * Small, medium and large spacing, each an independent DPIAdjust result.
 */
package app.ui.sizes;

import emo.ebeans.UIConstants;

/**
 * 间距尺寸配置
 */
public interface SpacingSizes {

    int spaceSmall = UIConstants.DPIAdjust(10);
    int spaceMedium = UIConstants.DPIAdjust(25);
    int spaceLarge = UIConstants.DPIAdjust(60);
}
