/*
 * List sizes, each an independent literal passed through UIConstants.DPIAdjust when the interface
 * initializes; no field is derived from another.
 */
package app.ui.dialog;

import emo.ebeans.UIConstants;

/**
 * 列表组件尺寸配置
 */
public interface ListSizes {

    // 列表大小
    int listWidth = UIConstants.DPIAdjust(410);
    int listHeight = UIConstants.DPIAdjust(372);
    int listItemHeight = UIConstants.DPIAdjust(130);
    int listItemWidth = UIConstants.DPIAdjust(242);
    int listViewWidth = UIConstants.DPIAdjust(250);
    int listHeaderHeight = UIConstants.DPIAdjust(80);
    int listRowGap = UIConstants.DPIAdjust(150);
    int listBorder = UIConstants.DPIAdjust(8);
    int listIconWidth = UIConstants.DPIAdjust(162);
    int listMaxHeight = UIConstants.DPIAdjust(200);
    int listInset = UIConstants.DPIAdjust(6);
    int listScrollWidth = UIConstants.DPIAdjust(127);
    /**
     * listPad, listMargin and listPadding all start from 10 but are separate fields, so changing
     * one leaves the others unchanged.
     */
    int listPad = UIConstants.DPIAdjust(10);
    int listGap = UIConstants.DPIAdjust(20);
    int listMargin = UIConstants.DPIAdjust(10);
    int listPadding = UIConstants.DPIAdjust(10);
    int listMinHeight = UIConstants.DPIAdjust(75);
    int listStep = UIConstants.DPIAdjust(70);
    /**
     * listCaret and listSelection share 4, and listSeparator and listFooter share 32, with no link
     * between the fields of either pair.
     */
    int listCaret = UIConstants.DPIAdjust(4);
    int listSelection = UIConstants.DPIAdjust(4);
    int listSeparator = UIConstants.DPIAdjust(32);
    int listFooter = UIConstants.DPIAdjust(32);
}
