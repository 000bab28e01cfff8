/*
 * Field width and height, each its own DPIAdjust result computed at interface initialization.
 */
package app.ui.sizes;

import emo.ebeans.UIConstants;

/**
 * 字段尺寸配置
 */
public interface FieldSizes {

    int fieldWidth = UIConstants.DPIAdjust(300);
    int fieldHeight = UIConstants.DPIAdjust(110);
}
