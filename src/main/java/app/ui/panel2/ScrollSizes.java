/*
 * Scroll pane sizes, each a standalone DPIAdjust result computed once at interface initialization;
 * none depends on another field.
 */
package app.ui.panel2;

import emo.ebeans.UIConstants;

/**
 * 滚动面板尺寸配置
 */
public interface ScrollSizes {

    // 滚动面板大小
    int scrollWidth = UIConstants.DPIAdjust(410);
    int scrollHeight = UIConstants.DPIAdjust(300);
    int scrollInset = UIConstants.DPIAdjust(10);
    /**
     * scrollThumb, scrollMargin and scrollPad all start from 30 but are separate, so each can
     * change alone.
     */
    int scrollThumb = UIConstants.DPIAdjust(30);
    int scrollTrack = UIConstants.DPIAdjust(100);
    int scrollMargin = UIConstants.DPIAdjust(30);
    int scrollPad = UIConstants.DPIAdjust(30);
    int scrollViewWidth = UIConstants.DPIAdjust(300);
    int scrollStep = UIConstants.DPIAdjust(20);
    int scrollBlock = UIConstants.DPIAdjust(50);
    int scrollLength = UIConstants.DPIAdjust(150);
}
