/*
 * Small and large offsets, each computed once through UIConstants.DPIAdjust.
 */
package app.ui.sizes;

import emo.ebeans.UIConstants;

/**
 * 偏移尺寸配置
 */
public interface OffsetSizes {

    int offsetSmall = UIConstants.DPIAdjust(10);
    int offsetLarge = UIConstants.DPIAdjust(180);
}
