/*
 * Border sizes and thicknesses for drawing, each passed through UIConstants.DPIAdjust once, when
 * the interface is initialized.
 */
package app.ui.style;

import emo.ebeans.UIConstants;

public interface BorderMetrics {
    // 边框尺寸
    int borderOuter = UIConstants.DPIAdjust(42);
    int borderInner = UIConstants.DPIAdjust(56);
    int borderRadius = UIConstants.DPIAdjust(10);
    // 边框厚度
    int borderSmall = UIConstants.DPIAdjust(7);
    int borderHairline = UIConstants.DPIAdjust(2);
    int borderThick = UIConstants.DPIAdjust(8);
    int borderWidth = UIConstants.DPIAdjust(4);
}
