package app.editor.input;

import emo.ebeans.InstantBar;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IToolbarInfo;

import app.doc.util.EditorHelper;
import app.doc.util.ShapeStateHandler;
import app.doc.util.TextEditor;
import app.chart.ui.ToolbarSection;
import app.style2.SprmUtil;
import app.barcode.ShapeLayoutUtil;
import app.doors.model.ClipUtils;
import app.doors.model.NamedEntry;
import app.layout4.LayoutRules;
import app.shape.JalsaLioShape;
import app.chart.mouse.ChartMediator;
import app.text.proof.status.SpellStatusSink;
import emo.system.ActionManager;
import emo.system.CommandStateController;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartAccess;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.ChartUtils;
import game.commonkit.ObjectRenderUtil;

import javax.swing.JLabel;

public class InkToolbarState extends ShapeStateHandler {
    // Cleared once command 3845 is refused for the current document.
    private boolean defaultEnabled = true;
    // Whether the edited object was a JalsaLio at the last refresh.
    boolean lastJalsaLioSelected;

    @Override
    public void refresh(boolean force, TextEditor editor) {
        initDefaults();

        TextEditor pane = editor;
        if (pane == null) {
            return;
        }

        int command = resolveCommandType(pane);

        ActionManager am = mainControl.getActionManager();
        CommandStateController cs = mainControl.getCommandStateController();

        boolean forceRefresh = false;
        if (command == 18 || command == -19
            || command == 7 || command == -8
            || command == 104 || command == 28 || command == -29
            || command == 34 || command == -35) {
            forceRefresh = true;
        }

        if (command == 100) {
            IShapeMediator mediator = pane.getShapeMediator();
            if (mediator != null) {
                ISolidObject obj = mediator.getEditObject();
                if (obj != null) {
                    if (!obj.isJalsaLio() && lastJalsaLioSelected) {
                        forceRefresh = true;
                    }
                    lastJalsaLioSelected = obj.isJalsaLio();
                }
            }
        }

        if (commandType != command || force || forceRefresh) {
            if (isSpecialCommand(commandType) && !isSpecialCommand(command)) {
                am.andStatus(-131073);
                am.andStatus(-65537);
            }
            commandType = command;
            am.andStatus(-9);
            updateButtons(pane, command);
            IToolbarInfo info = mainControl.getToolbar().objectInfo;
            if (info.isInOrgnization() && command == -22) {
                am.setEnabled3(357, false);
            } else {
                am.setEnabled3(357, true);
            }
            if (command < 0 && command != -2) {
                cs.disableItemRaw(141);
            }
        }

        String ext = mainControl.getFileInfo().getPath();
        if (ext.toLowerCase().endsWith("") || ext.toLowerCase().endsWith("")
            || ext.toLowerCase().endsWith("") || ext.toLowerCase().endsWith("")
            || ext.toLowerCase().endsWith("doc") || ext.toLowerCase().endsWith("")
            || ext.toLowerCase().endsWith("dot") || ext.toLowerCase().endsWith("")
            || ext.toLowerCase().endsWith("") || ext.toLowerCase().endsWith("")
            || ext.toLowerCase().endsWith("") || ext.toLowerCase().endsWith("")) {
            am.setEnabled3(1028, true);
        } else {
            am.setEnabled3(1028, false);
        }

        onRefresh(pane, command);
        if (defaultEnabled && !mainControl.isCommandAllowed(3845, pane.getDocument().getSettings().getKey(), null)) {
            defaultEnabled = false;
        }
    }

    @Override
    protected void onRefresh(TextEditor editor, int command) {
        TextEditor pane = editor;
        ActionManager am = mainControl.getActionManager();
        CommandStateController cs = mainControl.getCommandStateController();

        int alignQ = EditorHelper.getCellAlignment(pane.getDocument());
        int selectionType = 0;

        boolean readOnly = EditorHelper.isCellEnabled(pane.getDocument());
        updateHint(readOnly, pane);

        if (SelectionUtil.canEditAt(pane, pane.getSelectionStart()) && alignQ == 2) {
            updateSelectionState(0, pane);
            am.setState(170, 1);
            clearDisabledFlags();
        } else {
            selectionState = -1;
            updateSelectionState(alignQ, pane);
        }

        updateInkToolbar(pane);

        if (command == 18 || command == -19) {
            IToolbarInfo info = mainControl.getToolbar().objectInfo;
            am.setCheckStatus(550, info.docFieldContentLocked() ? 8 : -9);
            am.setCheckStatus(551, 8);
        }

        onSelectionChange(pane, pane.getEditMode());

        int shapeType = SelectionUtil.getPositionType(pane.getCaret().getOffset());
        setPenMode(shapeType);

        updateGroupEnabled(pane);
        updateLayoutType(pane);
        updateMarkPenState(pane);
        updateClipFlag(pane);
        onDetach(pane);
        updateMenuFlags(command);
        updateTextPosition(pane);

        onPrepare(pane, 1);

        boolean isDocWriter = pane instanceof DocumentPane && pane.getEditState().active;
        am.setStatusChars("", isDocWriter ? 8192 : ~8192);

        boolean isInkMark = pane.getShapeMediator().getView().isInkMark();
        am.setStatusChars("", isInkMark ? 4096 : ~4096);

        SpellStatusSink spellSink = pane.getStatusSink();
        if (spellSink != null && spellSink instanceof LevelCommand) {
            JLabel label = ((LevelCommand) spellSink).label;
            if (label != null) {
                label.setEnabled(!isInkMark);
            }
        }

        boolean disabledType = EditorHelper.isDisabledType(pane);
        setFormatEnabled(disabledType);

        boolean imeActive = pane instanceof DocumentPane && ((DocumentPane) pane).isImeActive();
        boolean editState = pane.getViewType() != 23 && !imeActive && !isInkMark;
        SprmUtil.setEditState(mainControl, editState);
        SprmUtil.updateEditState(mainControl);

        boolean layoutGood = hasValidLayout(pane);
        pane.getInputHandler().setFlag(pane, 0, layoutGood);
        pane.getInputHandler().setFlag(pane, 1, isNotPage(pane));

        if (mainControl.codeEnabled) {
            boolean hasCode = mainControl.getCodeManager().getModule(-1) != null;
            am.setSelectedFlag(686, hasCode);
            if (am.isEnabled3(686) && am.isSelected(686)) {
                am.setCheckStatus(687, -17);
                am.setCheckStatus(688, -17);
            }
        }

        pane.getToolbarUpdater().begin();
        pane.getToolbarUpdater().setRange(pane.getRoot(), pane.getSelectionStart(), pane.getSelectionEnd());
        pane.getToolbarUpdater().updateTextTools();
        pane.getToolbarUpdater().updateParagraphTools();

        updateFormatButtons(pane, command);

        if (command == 102) {
            pane.getToolbarUpdater().updateShapeTools();
            return;
        }

        if (isSpecialCommand(command)) {
            pane.getToolbarUpdater().updateObjectTools();

            if (command == 100) {
                cs.setEnabledFlag(288, true);
            }

            am.setEnabled3(319, false);

            if (command != 106) {
                pane.getShapeMediator().setRibbonObjectData();
            } else {
                ((DocumentPane) pane).refreshRibbonTools();
                ((DocumentPane) pane).refreshRibbonData();
            }

            InstantBar bar = ((DocumentPane) pane).getInstantBar(-1, null);
            if (bar != null && !(bar instanceof ToolbarSection)) {
                bar.close();
            }
        } else {
            ISolidObject[] selectedObjects = pane.getShapeMediator().getSelectedObjects();
            selectedObjects = ShapeObjectUtils.getSelectedChildren(selectedObjects);
            if (selectedObjects != null && selectedObjects.length == 1
                && selectedObjects[0].getObjectType() == 21
                && selectedObjects[0].isJalsaLio()) {
                JalsaLioShape jalsaLio = (JalsaLioShape) selectedObjects[0];
                selectedObjects = LayoutRules.collectAllNodes(jalsaLio);
            }

            pane.getToolbarUpdater().updateSelection(selectedObjects, command);

            ISolidObject[] objs = pane.getShapeMediator().getSelectedObjects();
            boolean jalsaLioPresent = false;
            if (objs != null && objs.length > 0) {
                int len = objs.length;
                boolean first = objs[0].isJalsaLioCan();
                if (!first) {
                    for (int i = 0; i < len; i++) {
                        boolean jalsaLio = objs[i].isJalsaLio();
                        if (jalsaLio) {
                            jalsaLioPresent = true;
                            break;
                        }
                    }
                }
            }

            if (objs != null && objs.length > 1) {
                for (int i = 0; i < objs.length; i++) {
                    ISolidObject obj = objs[i];
                    if (obj.isGroup()) {
                        ISolidObject[] groupChildren = obj.getDirectChild();
                        if (groupChildren != null) {
                            boolean found = false;
                            for (int j = 0; j < groupChildren.length; j++) {
                                ISolidObject child = groupChildren[j];
                                int childType = child.getObjectType();
                                if (childType == -3 || childType == 2) {
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                cs.enableItem(515);
                                cs.enableItem(322);
                            }
                        }
                    }
                }
            }

            am.setEnabled3(20, !jalsaLioPresent);
            am.setEnabled3(21, !jalsaLioPresent);
            cs.enableItem(25);

            if (command == 110 && pane.getToolbarUpdater().isObjectMode()) {
                pane.getToolbarUpdater().updateObjectTools();
            } else {
                pane.getToolbarUpdater().updateLineTools();
                pane.getToolbarUpdater().updateShapeTools();
                pane.getToolbarUpdater().updateFillTools();
            }

            if (command != 106) {
                pane.getShapeMediator().setRibbonObjectData();
            }

            boolean hasInk = ObjectRenderUtil.anyObjectHasFlag(objs);
            if (hasInk) {
                cs.enableItem(288);
            }
        }

        boolean chartSelected = true;
        ChartControl chartCtrl = (ChartControl) ChartUtils.findSelectedChart(mainControl, false, false);
        if (chartCtrl != null) {
            IShapeMediator mediator = chartCtrl.getMediator();
            if (mediator != null && mediator instanceof ChartMediator) {
                ChartMediator chartMediator = (ChartMediator) mediator;
                ISolidObject[] sel = chartMediator.getSelectedObjects();
                if (sel != null) {
                    chartSelected = false;
                }
            }
            if (chartSelected) {
                if (chartCtrl.isReady()) {
                    ChartAccess.applyCellFlags(mainControl);
                }
                ChartAccess.updateFlagsForState(chartCtrl);
            }
        }

        if (ClipUtils.isActive()) {
            NamedEntry[] result = ClipUtils.getEntries(mainControl);
            ClipUtils.setEnabled(mainControl, result != null && result.length > 0);
        }

        handleActionText(pane, null);
        updateObjectToolbar(pane);

        boolean mode = canEditObject(pane, command);
        mode = mode && !isInkMark;
        SprmUtil.setObjectEditState(mainControl, mode);
        SprmUtil.setObjectToolsState(mainControl, true);
    }

    private void updateObjectToolbar(TextEditor editor) {
        IToolbarInfo info = mainControl.getToolbar().objectInfo;
        int type = info.getContainJalsaLioType();
        boolean textbox = info.isInGroup();
        boolean inTextBox = info.isSelectObjectInTextBox();

        boolean jalsaLioExt = type > 1000;
        if (jalsaLioExt) {
            type -= 1100;
        }

        ActionManager am = mainControl.getActionManager();

        int jalsaLio = type == 1 ? 1 : 0;
        int single = (type == 1 || type == 2) ? 1 : 0;
        boolean multiple = type == 2;
        boolean group = type == 3;

        boolean editing = info.isEditing();
        boolean textEditable = info.canEditText();

        boolean enable = single == 0 && !multiple && !group;
        boolean rangeFree = isRangeFree(editor);

        am.setEnabled3(313, enable);
        am.setEnabled3(314, enable);
        am.setEnabled3(311, enable);
        am.setEnabled3(140, enable);

        if (type <= 0) {
            return;
        }

        am.setEnabled3(934, single == 0);

        CommandStateController cs = mainControl.getCommandStateController();
        cs.setEnabledFlag(288, single == 0 && !multiple);
        cs.setEnabledFlag(325, !group);
        cs.setEnabledFlag(284, jalsaLioExt);
        cs.setEnabledFlag(161, !group);
        cs.setEnabledFlag(323, jalsaLioExt);
        cs.setEnabledFlag(164, false);

        cs.setEnabledFlag(300, (single != 0 || multiple) && rangeFree);
        cs.setEnabledFlag(301, (single != 0 || multiple) && rangeFree);
        cs.setEnabledFlag(312, false);
        cs.setEnabledFlag(576, multiple);
        cs.setEnabledFlag(921, jalsaLio != 0 || group);
        cs.setEnabledFlag(777, jalsaLioExt && !inTextBox);
        cs.setEnabledFlag(9, jalsaLioExt && !inTextBox);
        cs.setEnabledFlag(844, jalsaLioExt && !inTextBox);
        cs.setEnabledFlag(160, jalsaLio != 0 && isJalsaLioDataSelected(editor));
        cs.setEnabledFlag(1135, jalsaLio != 0 && isJalsaLioDataSelected(editor));

        ISolidObject[] selectedObj = editor.getShapeMediator().getSelectedObjects(0);
        cs.setEnabledFlag(141, (multiple || group || single != 0 || editing) && selectedObj[0].getLayoutType() == 6);

        cs.setEnabledFlag(818, jalsaLioExt);
        cs.setEnabledFlag(139, jalsaLioExt || jalsaLio != 0);
        cs.setEnabledFlag(1144, jalsaLioExt || jalsaLio != 0);

        if (multiple || group || single != 0) {
            cs.setEnabledFlag(299, true);
            cs.setEnabledFlag(514, true);
            cs.setEnabledFlag(513, true);

            int pos = SelectionUtil.getPositionType(editor.getSelectionStart());
            if (pos == 5) {
                IShapeMediator mediator = editor.getShapeMediator();
                if (mediator != null) {
                    ISolidObject[] sel = mediator.getSelectedObjects();
                    if (sel != null && sel.length > 0) {
                        pos = SelectionUtil.getPositionType(ShapeLayoutUtil.getPositionOf(editor.getDocument(), sel[0]));
                    }
                }
            }

            boolean disable = pos == 3 || pos == 4;
            cs.setEnabledFlag(775, !inTextBox && !disable);

            cs.setEnabledFlag(166, false);

            if (textEditable || multiple) {
                cs.setEnabledFlag(515, true);
                cs.setEnabledFlag(1016, true);
                cs.setEnabledFlag(322, true);
            }

            cs.setEnabledFlag(323, false);
            cs.setEnabledFlag(321, false);
            if (mainControl.getActionManager().isSelected(321)) {
                editor.getFormatPainter().setActive(false);
            }
            cs.setEnabledFlag(143, false);
            cs.setEnabledFlag(324, false);
            cs.setEnabledFlag(144, false);
            cs.setEnabledFlag(578, false);
            cs.setEnabledFlag(583, false);
            cs.setEnabledFlag(157, false);
            cs.setEnabledFlag(219, false);
            cs.setEnabledFlag(114, jalsaLio == 0);
            cs.setEnabledFlag(153, false);
            cs.setEnabledFlag(1101, false);
            cs.setEnabledFlag(101, false);
            cs.setEnabledFlag(102, false);
            cs.setEnabledFlag(94, false);
            cs.setEnabledFlag(92, false);
            cs.setEnabledFlag(95, false);
            cs.setEnabledFlag(96, false);
            cs.setEnabledFlag(97, false);
            cs.setEnabledFlag(98, false);
            cs.setEnabledFlag(99, false);
            cs.setEnabledFlag(155, true);
            cs.setEnabledFlag(587, false);
            cs.setEnabledFlag(690, false);
            cs.setEnabledFlag(691, false);
            cs.setEnabledFlag(357, !multiple);
        }

        cs.setEnabledFlag(317, jalsaLio == 0 && rangeFree);
        cs.setEnabledFlag(318, jalsaLio == 0 && rangeFree);
        cs.setEnabledFlag(293, jalsaLio == 0);
        if (jalsaLio == 0 && !jalsaLioExt) {
            cs.disableItem(349);
        } else {
            cs.enableItem(349);
        }

        cs.setEnabledFlag(346, group);
        cs.setEnabledFlag(347, type == -3 || textbox);

        editor.getMenuState().setItemEnabled(191, single == 0 && !multiple);
        editor.getMenuState().setItemEnabled(569, jalsaLioExt);
        editor.getMenuState().setItemEnabled(510, jalsaLioExt);
        editor.getMenuState().setItemEnabled(217, jalsaLioExt);
        cs.setEnabledFlag(121, jalsaLioExt && single == 0 && !multiple);

        cs.setEnabledFlag(25, false);
        cs.setEnabledFlag(27, false);
        cs.setEnabledFlag(26, false);
    }
}
