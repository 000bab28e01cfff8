package app.editor.input;

import game.commonkit.ShapeObjectUtils;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ActionManager;
import emo.system.CommandStateController;

import app.render3.BarcodeData;
import app.doc.util.EditorHelper;
import app.editor.shape.view.SelectionMediator;
import app.color.picker.ColorTable;
import app.align.ColorHistory;
import app.shape.JalsaLioShape;

import java.awt.Color;

public class InkToolbarState extends app.doc.util.ShapeStateHandler {

    private boolean isJalsaLioDataSelected(app.doc.util.TextEditor pane) {
        SelectionMediator shapeContainer = (SelectionMediator) pane.getShapeMediator();
        ISolidObject[] objs = shapeContainer == null ? null : shapeContainer.getSelectedObjects();
        if (objs != null && objs.length > 0 && objs[0].isJalsaLio()) {
            for (int i = 0; i < objs.length; i++) {
                Object data = objs[i].getDataByPointer();
                if (data instanceof app.diagram.model.data.JalsaLioData) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据选中对象和编辑状态更新命令的状态
     */
    private void updateFormatButtons(app.doc.util.TextEditor pane, int cmdType) {
        ActionManager actionManager = mainControl.getActionManager();
        CommandStateController stateController = mainControl.getCommandStateController();

        int mask = 16;
        IShapeMediator shapeContainer = pane.getShapeMediator();
        ISolidObject[] selectedObjs = shapeContainer.getSelectedObjects();

        {
            boolean gray = false;
            if (selectedObjs != null) {
                int type = selectedObjs[0].getObjectType();
                if (type != 19 && type != 15) {
                    if (!selectedObjs[0].isJalsaLio() && selectedObjs[0].getParentObject() instanceof JalsaLioShape) {
                        gray = true;
                    }
                } else {
                    gray = true;
                }
            }
            actionManager.setCheckStatus(895, gray ? mask : ~mask);
        }

        if (isSpecialCommand(cmdType)) {
            app.doc.util.TextFormatHandler atts = pane.getFormatHandler();
            if (atts.isSelectionEmpty()) {
                actionManager.setCheckStatus(151, ~mask);
                actionManager.setCheckStatus(783, ~mask);
                actionManager.setCheckStatus(798, ~mask);
                actionManager.setCheckStatus(799, ~mask);
                actionManager.setState(151, 7);
            } else {
                if (atts.isSoftBreak()) {
                    actionManager.setCheckStatus(151, mask);
                    actionManager.setCheckStatus(783, mask);
                    actionManager.setCheckStatus(798, mask);
                    actionManager.setCheckStatus(799, mask);
                } else {
                    long currentPos = pane.getSelectionStart();
                    if (cmdType != 100 && (!EditorHelper.isSpecialMarker(currentPos)
                            || SelectionUtil.canEditAt(pane, currentPos))) {
                        if (hasSpecialTarget(pane)) {
                            actionManager.setCheckStatus(151, ~mask);
                            actionManager.setCheckStatus(783, ~mask);
                            actionManager.setCheckStatus(798, ~mask);
                            actionManager.setCheckStatus(799, mask);
                            actionManager.setState(151, 16);
                        } else {
                            actionManager.setCheckStatus(151, mask);
                            actionManager.setCheckStatus(798, cmdType == 102 ? ~mask : mask);
                            actionManager.setCheckStatus(799, cmdType == 102 ? mask : ~mask);
                            actionManager.setCheckStatus(385, cmdType == 102 ? mask : ~mask);
                            actionManager.setState(151, 1);
                        }
                    } else {
                        actionManager.setCheckStatus(151, ~mask);
                        actionManager.setCheckStatus(783, ~mask);
                        actionManager.setCheckStatus(798, ~mask);
                        actionManager.setCheckStatus(799, ~mask);
                        stateController.updateToolbarState(mapCommandToType(pane, cmdType));
                    }
                }
            }
        } else {
            int cmdState = getSelectionDefaultState(pane);
            actionManager.setCheckStatus(151, ~mask);
            actionManager.setCheckStatus(783, ~mask);
            actionManager.setCheckStatus(798, ~mask);
            actionManager.setCheckStatus(799, ~mask);
            stateController.updateToolbarState(mapCommandToType(pane, cmdState));
        }
    }

    private void updateMarkPenState(app.doc.util.TextEditor ctrl) {
        ActionManager actionManager = mainControl.getActionManager();
        IShapeMediator shapeContainer = ctrl.getShapeMediator();
        boolean ismark = shapeContainer.getView().isInkMark();
        boolean isOnlyInk = ctrl.isInkOnly();
        mainControl.getActionManager().setSelectedFlag(528, !isOnlyInk);
        actionManager.setEnabled3(529, ismark);

        int type = shapeContainer.getMarkPenType();
        if (type >= 10) {
            actionManager.setState(526, mainControl.extendedMarkPen ? type - 9 : -1);
        } else {
            actionManager.setState(526, type - (mainControl.extendedMarkPen ? 2 : 1));
        }
        if (!actionManager.isSelected(527)) {
            actionManager.setSelectedIndex(526, type);
        }
        int fc = -1;
        if (shapeContainer.getAppType() == 1) {
            Object srtc = shapeContainer.getMarkTexture();
            if (srtc == Boolean.TRUE){
                ColorHistory.setMarkColor(UIConstants.WINDOW_FONTCOLOR);
            } else if (srtc instanceof Color){
                Color drc = (Color)srtc;
                for (int i = 0; i < ColorTable.CHART_COLORS.length; i++) {
                    if (drc.equals(ColorTable.CHART_COLORS[i])) {
                        fc = i;
                        break;
                    }
                }
                ColorHistory.setMarkColor(drc);
            }
        }
        actionManager.setSelectedIndex(958, fc);
        ColorHistory.setMarkPenType(type);
        ColorHistory.setMarkLineStyle(type, shapeContainer.getMarkLineStyle());
        actionManager.setSelectedFlag(527, shapeContainer.getMarkRubberMode());
    }

    /**
     * 转换命令类型
     */
    private int mapCommandToType(app.doc.util.TextEditor pane, int cmdType) {
        int ret;
        switch (cmdType) {
            case -106:
            case 105:
                ret = 14;
                break;
            case -29:
            case 28:
            case 104:
                ret = 8;
                break;
            case -28:
            case -27:
            case -26:
            case 25:
            case 26:
            case 27:
                ret = 13;
                break;
            case -25:
            case 24: {
                ISolidObject[] objs = mainControl.getActiveMediator().getSelectedObjects();
                if (objs != null && objs.length == 1) {
                    BarcodeData barcodeData = (BarcodeData) objs[0].getDataByPointer();
                    if (barcodeData != null) {
                        if (barcodeData.getTagType() > 0) {
                            ret = 17;
                        } else {
                            ret = 11;
                        }
                        break;
                    }
                }
                ret = 1;
            }
            break;
            case -23:
            case -18:
            case -16:
            case -14:
            case 13:
            case 15:
            case 17:
            case 22:
            case 102:
            case 108:
                ret = 1;
                break;
            case -22:
            case 21: {
                //这里获取所选的图形
                ISolidObject[] objs = ShapeObjectUtils.getSelectedChildren(pane.getShapeMediator().getSelectedObjectsAndComment(2));
                ret = 12;
                if (objs != null && objs[0] != null) {
                    if (objs[0].isJalsaLioCan()) {
                        ret = 2;
                    } else if (objs[0].isOrganization()) {
                        ret = 15;
                    }
                }
            }
            break;
            case -19:
            case 18:
            case 103:
                ret = 10;
                break;
            case -15:
            case -4:
            case 3:
            case 14:
                ret = 6;
                break;
            case -9:
            case 8:
                ret = 4;
                break;
            case -8:
            case 7:
            case 100: {
                //这里获取所选的图形
                ISolidObject[] objs2 = ShapeObjectUtils.getSelectedChildren(pane.getShapeMediator().getSelectedObjectsAndComment(2));
                if (objs2[0].getObjectType() == 1) {
                    ret = 2;
                } else if (objs2[0].getObjectType() == 7) {
                    ret = 8;
                } else {
                    ret = 5;
                }
            }
            break;
            case -7:
            case -6:
            case -1:
            case 0:
            case 5:
            case 6:
                ret = 5;
                break;
            case -3:
            case 2:
                ret = 3;
                break;
            case -2:
            case 1:
                ret = 2;
                break;
            case 16:
                ret = -1;
                break;
            case 101:
            case 106:
                ret = -1;
                break;
            case 107:
                ret = 2;
                break;
            case 109:
                ret = 8;
                break;
            case 122:
                ret = 16;
                break;
            default:
                ret = 1;
                break;
        }
        return ret;
    }

    private void disableUnusedItems() {
        CommandStateController stateController = mainControl.getCommandStateController();
        stateController.enableItem(138);
        stateController.enableItem(139);
        stateController.enableItem(1144);
        stateController.enableItem(818);
        stateController.enableItem(140);
        stateController.enableItem(141);
        stateController.enableItem(160);
        stateController.enableItem(1135);
        stateController.enableItem(161);
        stateController.enableItem(576);
        stateController.enableItem(312);
        stateController.enableItem(95);
        stateController.enableItem(97);
        stateController.enableItem(98);
        stateController.enableItem(99);
        stateController.enableItem(569);
        stateController.enableItem(295);
        stateController.enableItem(297);
        stateController.enableItem(298);
        stateController.enableItem(299);
        stateController.enableItem(299);
        stateController.enableItem(299);
        stateController.enableItem(300);
        stateController.enableItem(301);
        stateController.enableItem(312);
        stateController.enableItem(310);
        stateController.enableItem(313);
        stateController.enableItem(314);
        stateController.enableItem(311);
        stateController.enableItem(317);
        stateController.enableItem(318);
        stateController.enableItem(319);
        stateController.enableItem(321);
        stateController.enableItem(322);
        stateController.enableItem(323);
        stateController.enableItem(324);
        stateController.enableItem(576);
        stateController.enableItem(325);
        stateController.enableItem(325);
        stateController.enableItem(513);
        stateController.enableItem(931);
        stateController.enableItem(514);
        stateController.enableItem(515);
        stateController.enableItem(516);
        stateController.enableItem(517);
        stateController.enableItem(518);
        stateController.enableItem(519);
        stateController.enableItem(116);
        stateController.enableItem(1155);
        stateController.enableItem(1156);
        stateController.enableItem(117);
        stateController.enableItem(118);
        stateController.enableItem(119);
        stateController.enableItem(124);
        stateController.enableItem(125);
        stateController.enableItem(128);
        stateController.enableItem(1015);
        stateController.enableItem(130);
        stateController.enableItem(131);
        stateController.enableItem(130);
        stateController.enableItem(133);
        stateController.enableItem(121);
        stateController.enableItem(571);
        stateController.enableItem(113);
        stateController.enableItem(1118);
    }

    private void setLockedFlags(boolean isEditCode) {
        ActionManager actionManager = mainControl.getActionManager();
        int lock = 536870912;

        actionManager.setCheckStatus(139, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(1144, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(300, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(301, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(312, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(317, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(318, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(818, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(311, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(313, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(314, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(140, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(446, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(447, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(459, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(448, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(449, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(450, isEditCode ? ~lock : lock);
        actionManager.setCheckStatus(451, isEditCode ? ~lock : lock);
        actionManager.setEnabledState(141, isEditCode ? ~lock : lock);
        actionManager.setEnabledState(160, isEditCode ? ~lock : lock);
        actionManager.setEnabledState(-80, isEditCode ? ~lock : lock);
        actionManager.setEnabledState(-81, isEditCode ? ~lock : lock);
    }

    private void setHiddenFlags(boolean isEditCode) {
        ActionManager actionManager = mainControl.getActionManager();
        int hide = 536870912;

        actionManager.setCheckStatus(9, isEditCode ? ~hide : hide);
        actionManager.setCheckStatus(156, isEditCode ? ~hide : hide);
        actionManager.setCheckStatus(775, isEditCode ? ~hide : hide);
        actionManager.setCheckStatus(844, isEditCode ? ~hide : hide);
        actionManager.setCheckStatus(777, isEditCode ? ~hide : hide);
    }

    private void clearDisabledFlags() {
        ActionManager actionManager = mainControl.getActionManager();
        int flag = 536870912;

        actionManager.setCheckStatus(163, flag);
        actionManager.setCheckStatus(394, flag);
        actionManager.setCheckStatus(142, flag);
        actionManager.setCheckStatus(793, flag);
        actionManager.setCheckStatus(128, flag);
        actionManager.setCheckStatus(1015, flag);
        actionManager.setCheckStatus(400, flag);
        actionManager.setCheckStatus(399, flag);
        actionManager.setCheckStatus(414, flag);
        actionManager.setCheckStatus(415, flag);
        actionManager.setCheckStatus(295, flag);
        actionManager.setCheckStatus(152, flag);
        actionManager.setCheckStatus(153, flag);
        actionManager.setCheckStatus(1101, flag);
        actionManager.setCheckStatus(104, flag);
        actionManager.setCheckStatus(103, flag);
        actionManager.setCheckStatus(526, flag);
        actionManager.setCheckStatus(527, flag);
        actionManager.setCheckStatus(360, flag);
        actionManager.setCheckStatus(366, flag);
        actionManager.setCheckStatus(367, flag);
        actionManager.setCheckStatus(528, flag);
        actionManager.setCheckStatus(529, flag);
        actionManager.setCheckStatus(510, flag);
        actionManager.setCheckStatus(398, flag);
        actionManager.setCheckStatus(141, flag);
        actionManager.setCheckStatus(856, flag);
        actionManager.setCheckStatus(857, flag);
    }

    private void disableCommands() {
        CommandStateController stateController = mainControl.getCommandStateController();
        stateController.disableItemRaw(110);
        stateController.disableItemRaw(81);
        stateController.disableItemRaw(138);
        stateController.disableItemRaw(295);
        stateController.disableItemRaw(297);
        stateController.disableItemRaw(298);
        stateController.disableItemRaw(299);
        stateController.disableItemRaw(322);
        stateController.disableItemRaw(73);
        stateController.disableItemRaw(66);
        stateController.disableItemRaw(21);
        stateController.disableItemRaw(20);
        stateController.disableItemRaw(22);
        stateController.disableItemRaw(339);
        stateController.disableItemRaw(154);
        stateController.disableItemRaw(40);
        stateController.disableItemRaw(38);
        stateController.enableItem(216);
        stateController.disableItemRaw(58);
        stateController.disableItemRaw(18);
        stateController.disableItemRaw(19);
        stateController.disableItemRaw(338);
        stateController.disableItemRaw(513);
        stateController.disableItemRaw(931);
        stateController.disableItemRaw(515);
        stateController.disableItemRaw(516);
        stateController.disableItemRaw(784);
        stateController.disableItemRaw(798);
        stateController.disableItemRaw(354);
        stateController.disableItemRaw(355);
        stateController.disableItemRaw(783);
    }

    public void updateInkToolbar(app.doc.util.TextEditor editor){
        if (editor instanceof DocumentPane){
            int lock = 4;
            boolean isStartIme = ((DocumentPane) editor).isImeActive();
            ActionManager am = mainControl.getActionManager();
            if (!isStartIme) {
                am.andStatus(~lock);
                am.setCheckStatus(115, ~lock);
                am.setCheckStatus(762, ~lock);

                am.setCheckStatus(587, ~lock);
                am.setCheckStatus(586, ~lock);
                am.setCheckStatus(584, ~lock);
                am.setCheckStatus(585, ~lock);
            } else {
                am.orStatusChars("",lock);
                am.setCheckStatus(115, lock);
                am.setCheckStatus(762, lock);
                am.setCheckStatus(587, lock);
                am.setCheckStatus(586, lock);
                am.setCheckStatus(584, lock);
                am.setCheckStatus(585, lock);
            }
        }
    }
}
