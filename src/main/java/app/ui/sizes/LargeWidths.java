/*
 * One large width from DPIAdjust(450), the same literal as defaultWidth but not linked to it.
 */
package app.ui.sizes;

import emo.ebeans.UIConstants;

/**
 * 大尺寸配置
 */
public interface LargeWidths {

    int largeWidth = UIConstants.DPIAdjust(450);
}
