package emo.interfaces.graphics;

import game.commonkit.ChartUtils;
import emo.system.ActionManager;
import emo.system.AppContext2;

/**
 * 管理selectionStateChange相关的操作
 */
public class IAutoShapeManager {
    /* 是否有选定图表对象 */
    public int selectChart = -1;
    public int selectLinkedChart = -1;

    public IToolbarInfo objectInfo;
    public int totleSelect;
    public boolean groupObject;

    private int MASK_AUTOSHAPE = 1 << 5;

    private AppContext2 mainControl;
    /**
     * 用于动态更新图表工具栏区域
     */
    public doc.edit.ToolbarListener chartInfo;

    /**
     * 当选择了1个自选图形这样相关项的状态
     */
    private void changeStateOneSelection() {
        // Each setEnabledState below passes either MASK_AUTOSHAPE (bit 5, value 32) or its
        // complement ~MASK_AUTOSHAPE (-33), so every action ID is switched on or off for the
        // autoshape bit through the sign of the mask.
        emo.system.ActionManager action = mainControl.getActionManager();

        // Runs before the explicit settings below, so any state it sets for the same action IDs is
        // overwritten here.
        _changeStateOneSelection();

        action.setEnabledState(319, MASK_AUTOSHAPE);
        // Action 154 is set off here, but the chart branch further down sets it on again, so for
        // charts the later call decides.
        action.setEnabledState(154, ~MASK_AUTOSHAPE);

        if(mainControl.mode == 0){
            if(objectInfo.isSheetChart()){
                action.setEnabledState(277, MASK_AUTOSHAPE);
                action.setEnabledState(278, MASK_AUTOSHAPE);
                action.setEnabledState(425, MASK_AUTOSHAPE);
                action.setEnabledState(366, MASK_AUTOSHAPE);
            }else{
                action.setEnabledState(277, ~MASK_AUTOSHAPE);
                action.setEnabledState(278, ~MASK_AUTOSHAPE);
                action.setEnabledState(425, ~MASK_AUTOSHAPE);
                // Action 366 is set only when bits 5 and 21 of totleSelect are both clear; in any
                // other case it keeps the value left by earlier code.
                if(objectInfo.canLine() && !objectInfo.isChartEdit()
                        && (totleSelect & (1 << 5)) == 0 && (totleSelect & (1 << 21)) ==0)
                    action.setEnabledState(366, ~MASK_AUTOSHAPE);
            }
        }

        // Modes 1 and 3 decide action 288 only from isSheetChart or groupObject; the equation and
        // bit-4 checks apply only in the other modes.
        if(mainControl.mode == 1 ||
                mainControl.mode == 3){
            boolean enable = objectInfo.isSheetChart() || groupObject;
            action.setEnabledState(288, enable ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
        }else if(!objectInfo.isEquationSingle() && (totleSelect & (1 << 4)) == 0){
            final boolean isChartMediator = mainControl.getMediator() instanceof app.chart.mouse.ChartMediator;
            if (mainControl.mode == 0 && (objectInfo.isSheetChart() || selectChart != -1)) {
                action.setEnabledState(288, MASK_AUTOSHAPE);
                action.setEnabledState(277, MASK_AUTOSHAPE);
                action.setEnabledState(278, MASK_AUTOSHAPE);
                action.setEnabledState(425, MASK_AUTOSHAPE);
                // Inside a group, or when the mediator is a ChartMediator, action 822 takes the
                // plain mask instead of the complement.
                if (!isChartMediator && !objectInfo.isInGroup())
                    action.setEnabledState(822, ~MASK_AUTOSHAPE);
                else
                    action.setEnabledState(822, MASK_AUTOSHAPE);
            } else {
                action.setEnabledState(288, groupObject ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
                action.setEnabledState(277, ~MASK_AUTOSHAPE);
                action.setEnabledState(278, ~MASK_AUTOSHAPE);
                action.setEnabledState(425, ~MASK_AUTOSHAPE);
                // With a ChartMediator, action 822 is left alone on this path.
                if (!isChartMediator) {
                    action.setEnabledState(822, ~MASK_AUTOSHAPE);
                }
            }
        }else{
            /*公式 有文字环绕  */
            action.setEnabledState(288, MASK_AUTOSHAPE);
        }
        // selectChart == -1 means no chart is selected, and the same holds for selectLinkedChart
        // below.
        if(!objectInfo.isSheetChart() && (selectChart == -1 || groupObject || objectInfo.isInGroup())
                && !objectInfo.isChartShapeSelected()){
            action.setEnabledState(571, objectInfo.isSSCommondEditing() ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
            action.setEnabledState(294, ~MASK_AUTOSHAPE);
            action.setEnabledState(85, ~MASK_AUTOSHAPE);
            action.setEnabledState(784, ~MASK_AUTOSHAPE);
            action.setEnabledState(130, ~MASK_AUTOSHAPE);
            action.setEnabledState(131, ~MASK_AUTOSHAPE);
            // Action 130 is set a second time with the same value, which has no further effect.
            action.setEnabledState(130, ~MASK_AUTOSHAPE);
            action.setEnabledState(132, ~MASK_AUTOSHAPE);
            action.setEnabledState(133, ~MASK_AUTOSHAPE);
            action.setEnabledState(561, ~MASK_AUTOSHAPE);
            action.setEnabledState(25, ~MASK_AUTOSHAPE);
            action.setEnabledState(103, ~MASK_AUTOSHAPE);
        }else{
            action.setEnabledState(294, MASK_AUTOSHAPE);
            action.setEnabledState(784, MASK_AUTOSHAPE);
            action.setEnabledState(130, ~MASK_AUTOSHAPE);
            action.setEnabledState(131, MASK_AUTOSHAPE);
            action.setEnabledState(154, MASK_AUTOSHAPE);
            action.setEnabledState(103, MASK_AUTOSHAPE);
            action.setEnabledState(25, MASK_AUTOSHAPE);
            // Action 561 turns on only in mode 0 when a chart toolbar listener exists and
            // ChartUtils reports a chart model.
            if(mainControl.mode == 0 && chartInfo != null
                    && ChartUtils.hasChartModel(mainControl)){
                action.setEnabledState(561, MASK_AUTOSHAPE);
            }else{
                action.setEnabledState(561, ~MASK_AUTOSHAPE);
            }
            if(objectInfo.isChartShapeSelected()){
                if(objectInfo.isEditing()){
                    action.setEnabledState(24, MASK_AUTOSHAPE);
                    action.setEnabledState(285, MASK_AUTOSHAPE);
                    action.setEnabledState(286, MASK_AUTOSHAPE);
                }else{
                    action.setEnabledState(24, ~MASK_AUTOSHAPE);
                    action.setEnabledState(285, ~MASK_AUTOSHAPE);
                    action.setEnabledState(286, ~MASK_AUTOSHAPE);
                }
            }
        }
        // The chart toolbar is refreshed only when no active shape editor exists, so an open
        // editor keeps the toolbar it shows.
        if(chartInfo != null && selectChart != -1
                && !groupObject && objectInfo.isObjectChart()){
            if(mainControl.getShapeEditor() == null || !mainControl.getShapeEditor().isActive())
                chartInfo.setToolbarInfo(objectInfo);
        }else if(selectLinkedChart != -1 && !groupObject){
            // Value 2 here is a literal state, not the autoshape mask; 331 is enabled only when a
            // linked chart is selected without grouping.
            action.setEnabledState(329, 2);
            action.setEnabled(331, true);
            action.setEnabled(330, false);
            action.setEnabledState(328, 2);
            action.setEnabledState(332, 2);
            action.setEnabledState(333, 2);
            action.setEnabledState(334, 2);
            action.setEnabledState(335, 2);
            action.setEnabledState(336, 2);
            action.setEnabledState(337, 2);
            if (chartInfo != null) {
                chartInfo.clearToolbar();
            }
        }else{
            action.setEnabledState(329, 2);
            action.setEnabled(331, false);
            action.setEnabled(330, false);
            action.setEnabledState(328, 2);
            action.setEnabledState(332, 2);
            action.setEnabledState(333, 2);
            action.setEnabledState(334, 2);
            action.setEnabledState(335, 2);
            action.setEnabledState(336, 2);
            action.setEnabledState(337, 2);

            action.setEnabledState(308, 8);
            action.setEnabledState(307, 8);
            action.setEnabledState(309, 8);
            if (chartInfo != null) {
                chartInfo.clearToolbar();
            }
        }
        // The chart menus are refreshed only when the object is not inside a group.
        if(!objectInfo.isInGroup()){
            ChartUtils.refreshChartMenus(ChartUtils.getSelectedChart(mainControl));
        }

        if(mainControl.mode == 0){
            // Bits 0, 2 and 10 of totleSelect (mask value 1029) turn off actions 159 and 160
            // unless groupObject is set.
            if((totleSelect & ((1 << 2) | (1 << 0) | (1 << 10))) != 0 && !groupObject){
                action.setEnabledState(159, ~MASK_AUTOSHAPE);
                action.setEnabledState(160, ~MASK_AUTOSHAPE);
            }else{
                action.setEnabledState(160, MASK_AUTOSHAPE);
            }
        }

        final int styleIndex = objectInfo.getTextDirection();
        setTextBoxDirection(styleIndex);

        // This overrides the mask-based state given to 561 earlier through the separate setEnabled
        // call.
        if (!objectInfo.isInGroup() && !objectInfo.isInText() && !objectInfo.isInCANVAS())
            action.setEnabled(561, true);
        else
            action.setEnabled(561, false);
        action.setEnabled(136, objectInfo.canAddHyperLink());
        // This is inverted compared with most toggles here: an object that can edit text gets the
        // complement mask.
        action.setEnabledState(564, objectInfo.canEditText() ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
        // Org-chart connector lines need a leader that has children and must not be in text
        // editing.
        boolean organizationLine = !objectInfo.isEditing() && objectInfo.isInOrgnization() && objectInfo.isLeaderWithChild();
        //组织结构添加连接线
        action.setEnabledState(38, organizationLine ? MASK_AUTOSHAPE : ~MASK_AUTOSHAPE);
    }

}
