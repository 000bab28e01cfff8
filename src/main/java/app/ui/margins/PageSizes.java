/*
 * Page margin, width and gap sizes as independent DPIAdjust results; pageContentWidth is its own
 * literal, not pageWidth minus the margins, so margin edits leave it unchanged.
 */
package app.ui.margins;

import emo.ebeans.UIConstants;

/**
 * 页面尺寸配置
 *
 * <p>
 * 存储页面各部分的尺寸定义。
 * 使用 {@link UIConstants#DPIAdjust(int)} 进行DPI缩放。
 * </p>
 */
public interface PageSizes {

    // 页面边距
    int pageMarginTop = UIConstants.DPIAdjust(20);
    int pageWidth = UIConstants.DPIAdjust(330);
    int pageMarginLeft = UIConstants.DPIAdjust(303);
    int pageMarginRight = UIConstants.DPIAdjust(70);
    int pageContentWidth = UIConstants.DPIAdjust(352);
    int pageMarginBottom = UIConstants.DPIAdjust(58);
    int pageGap = UIConstants.DPIAdjust(30);
}
