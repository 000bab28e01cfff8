package emo.interfaces.graphics;

import game.commonkit.AttrStyleApplier;
import game.commonkit.AttriFinal;
import game.commonkit.ChartUtils;
import game.commonkit.ColorUtil2;
import game.commonkit.CommonKit;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.ebeans.ColorPanel;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import app.chart.model.ChartModel;
import doc.edit.ShapeEditor;
import app.chart.style.ColorPalette;
import app.editor.element.flow.LinkRemover;
import app.editor.format.common.FormatUtil;
import app.text.layout3.FlowItem;
import app.editor.input.DocumentPanel;
import app.props.ColorScheme;
import app.shape.edit.ShapeToolbarState;
import app.layout4.JalsaLioLayout2;
import app.fill2.ObjectTaskPane;
import app.shape.JalsaLioShape;
import app.align.StyleAttributes;
import app.doc.util.TextEditor;
import app.shape.draw.ShapeUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Action;

// Manages the auto shape and smart art toolbar state and the fill and outline colour menus.
public class IAutoShapeManager {

    private AppContext2 mainControl;

    private int MASK_AUTOSHAPE = 0x20;

    public int index = -1;

    public int selectSize;

    public int totleSelect;
    public ChartModel chartInfo;
    public int selectedState;

    public int textArtIndex = -1;
    public IToolbarInfo objectInfo;
    public boolean selectButton;

    /**
     * Reflects the selected smart art in the toolbar. Each command gets the autoshape mask bit
     * cleared when its check passes and set when it fails. Nothing changes unless the toolbar info
     * reports a smart art type above zero.
     */
    public void updateJalsaLioToolState() {
        if (mainControl.getAutoShapeManager().objectInfo.getContainJalsaLioType() <= 0) {
            return;
        }
        IShapeMediator iSolidEditor = mainControl.getShapeMediator();
        ISolidObject currSolid = iSolidEditor.getCurrentCanvas();
        if (currSolid == null) {
            // Without a current canvas, falls back to the smart art canvas held in the toolbar
            // info. A null result or a non smart art canvas leaves every mask as it was.
            currSolid = mainControl.getAutoShapeManager().objectInfo.getSelectJalsaLioCanvas(null);
        }
        if (currSolid != null && currSolid.isJalsaLio()) {
            JalsaLioShape artShape = (JalsaLioShape) currSolid;
            ActionManager actionManager = mainControl.getActionManager();

            boolean isAddSucc = JalsaLioLayout2.canShowTextPane(artShape);
            actionManager.setMask(905, isAddSucc ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

            ISolidObject[] objs = currSolid.getSelectedObjects();
            ISolidObject[] selObjs = JalsaLioLayout2.getSelectedNodes(artShape, objs);
            // A null node array counts as zero nodes, so every node-dependent check below fails.
            int selObjsLen = selObjs == null ? 0 : selObjs.length;

            isAddSucc = JalsaLioLayout2.canAddBullet(artShape);
            actionManager.setMask(908, isAddSucc && selObjsLen > 0 ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

            boolean isContainTextbox = false;
            isAddSucc = JalsaLioLayout2.canChangeLayout(artShape);
            actionManager.setMask(900, isAddSucc && selObjsLen > 0 ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
            // isContainTextbox becomes true once any structure command is available. It drives
            // command 923 below.
            isContainTextbox = isAddSucc;

            // Checks use the selected nodes when there are any, and otherwise the raw selection.
            ISolidObject[] objs1 = selObjsLen > 0 ? selObjs : objs;
            boolean isAddAround = JalsaLioLayout2.canAddShape(artShape, iSolidEditor, objs1);
            actionManager.setMask(896, isAddAround ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
            actionManager.setMask(897, isAddAround ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
            isContainTextbox = isAddAround ? isAddAround : isContainTextbox;

            isAddSucc = selObjsLen < 1 ? false : JalsaLioLayout2.canPromote(artShape, iSolidEditor, objs1);
            actionManager.setMask(898, isAddSucc ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
            isContainTextbox = isAddSucc ? isAddSucc : isContainTextbox;

            isAddSucc = selObjsLen < 1 ? false : JalsaLioLayout2.canDemote(artShape, iSolidEditor, objs1);
            actionManager.setMask(899, isAddSucc ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
            isContainTextbox = isAddSucc ? isAddSucc : isContainTextbox;

            // canEditStructure runs only when no earlier command qualified. It receives the demote
            // result, because isAddSucc was last set by canDemote.
            if (!isContainTextbox) {
                isContainTextbox = JalsaLioLayout2.canEditStructure(artShape, iSolidEditor, objs1, isAddAround,
                        isAddSucc);
            }
            actionManager.setMask(923, isContainTextbox ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

            isAddSucc = selObjsLen < 1 ? false : JalsaLioLayout2.canChangeDirection(artShape, iSolidEditor, objs1);
            actionManager.setMask(901, isAddSucc ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

            isAddSucc = selObjsLen < 1 ? false : JalsaLioLayout2.canMove(artShape, iSolidEditor, objs1, true);
            actionManager.setMask(903, isAddSucc ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

            isAddSucc = selObjsLen < 1 ? false : JalsaLioLayout2.canMove(artShape, iSolidEditor, objs1, false);
            actionManager.setMask(904, isAddSucc ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

            isAddSucc = false;
            // Swapping is checked only when exactly one node is selected.
            if (selObjs != null && selObjsLen >= 1 && selObjsLen == 1) {
                isAddSucc = JalsaLioLayout2.canSwap(artShape, iSolidEditor, objs1, true);
            }
            actionManager.setMask(906, isAddSucc ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

            isAddSucc = false;
            if (selObjs != null && selObjsLen >= 1 && selObjsLen == 1) {
                isAddSucc = JalsaLioLayout2.canSwap(artShape, iSolidEditor, objs1, false);
            }
            actionManager.setMask(907, isAddSucc ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

            // This mask bit is always cleared for smart art, whatever the selection.
            actionManager.setMask(913, ~MASK_AUTOSHAPE);

            isAddSucc = JalsaLioLayout2.canReset(artShape) && !objectInfo.isInGroup();
            actionManager.setMask(914, isAddSucc ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

            isAddSucc = JalsaLioLayout2.canConvert(artShape) && !objectInfo.isInGroup();
            actionManager.setMask(919, isAddSucc ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);

            // An empty selection returns here and keeps the masks computed above.
            if (objs == null || objs.length <= 0) {
                return;
            }
            // a selected hidden shape disables the node commands
            int columnsCount = objs.length;
            boolean isNeddForceAble = false;
            for (int i = 0; i < columnsCount; i++) {
                if (objs[i].getHide() == 1 && !objs[i].getDrawSelectFlag() && !objs[i].isJalsaLio()) {
                    isNeddForceAble = true;
                    break;
                }
            }
            // This must stay after the checks above. It overrides their results and sets the bit
            // for these node commands.
            if (isNeddForceAble) {
                actionManager.setMask(900, MASK_AUTOSHAPE);
                actionManager.setMask(901, MASK_AUTOSHAPE);
                actionManager.setMask(903, MASK_AUTOSHAPE);
                actionManager.setMask(904, MASK_AUTOSHAPE);
                actionManager.setMask(906, MASK_AUTOSHAPE);
                actionManager.setMask(907, MASK_AUTOSHAPE);
            }
        }
    }

    /**
     * Refreshes toolbar state for selectSize selected objects. It does nothing while the
     * application is disposing, opening or switching.
     */
    private void changeState(int selectSize) {
        if (mainControl.disposing || mainControl.opening || mainControl.switching) {
            return;
        }

        mainControl.uiState.refresh();
        ActionManager actionManager = mainControl.getActionManager();

        boolean isGroupShape = mainControl.getDocumentView().isGroupSelected();
        Component comp = (Component) mainControl.getObject(17, null);
        boolean existCallout = false;
        if (comp instanceof DocumentPanel) {
            TextEditor sce = ((DocumentPanel) comp).getEditor();
            if (sce != null) {
                FlowItem frc = LinkRemover.findFlowItem(sce);
                if (frc != null && frc.getType() == 25) {
                    existCallout = true;
                }
            }
        }

        // A selected group turns on command 902 unless the editor's flow item is of type 25.
        if (isGroupShape && !mainControl.getActionManager().isSelected(902) && !existCallout) {
            mainControl.getActionManager().setSelected(902, true);
        }

        if (chartInfo != null) {
            actionManager.setEnabled(161, true);
            actionManager.setEnabled(323, true);
            actionManager.setEnabled(102, true);
            actionManager.setEnabled(156, true);
            actionManager.setEnabled(105, true);
            actionManager.setEnabled(284, true);
            actionManager.setEnabled(569, true);
            actionManager.setEnabled(510, true);
            actionManager.setEnabled(217, true);

            if (!objectInfo.isEquEdit()) {
                actionManager.setEnabled(515, true);
            }

            actionManager.setMask(325, -33);
        }

        // A null objectInfo or an animation path is handled the same as an empty selection.
        if (selectSize == 0 || objectInfo == null || objectInfo.isAnimationPath()) {
            changeStateNoSelection();

        } else if (selectSize == 1)
            changeStateOneSelection();

        else if (selectSize >= 2) {
            changeStateMultiSelection();
        }

        // The object task pane is refreshed last, after all masks are set.
        if (mainControl != null && mainControl.taskPanes != null) {
            ITaskPanel itp = mainControl.taskPanes.getPanel(67);
            if (itp != null && itp instanceof ObjectTaskPane) {
                ((ObjectTaskPane) itp).refresh();
            }
        }
    }

    /**
     * Deselects commands 545 and 546 and sets the autoshape mask bit on 545 to 547.
     */
    private void resetFuncCoordinates() {
        ActionManager actionManager = mainControl.getActionManager();
        actionManager.setSelected(545, false);
        actionManager.setSelected(546, false);
        actionManager.setMask(545, MASK_AUTOSHAPE);
        actionManager.setMask(546, MASK_AUTOSHAPE);
        actionManager.setMask(547, MASK_AUTOSHAPE);
    }

    public void setTextBoxDirection(int menu) {
        mainControl.getActionManager().setValue(159, menu);

    }

    public boolean canMakeTemplate() {
        if (!objectInfo.canMakeTemplate())
            return false;
        // Needs a selection, no chart or plug-in, no group, and no bit of totleSelect inside
        // 0x7f3dffb0.
        if (objectInfo.canMakeTemplate() && (selectSize > 0) && !objectInfo.containsChartAndPlugIn()
                && !objectInfo.isInGroup() && ((totleSelect & 0x7f3dffb0) == 0))
            return true;

        return false;
    }

    public void setOutliningExpandAll(int flag) {
        mainControl.getActionManager().setValue(454, flag);
        mainControl.getActionManager().setValue(455, flag);
    }

    /**
     * Packs group and index as (group << 8) + index. For example, group 2 and index 5 give 517.
     * Any tag other than 1 means no shape, -1.
     */
    public void setSelectedShape(int tag, int group, int index) {
        setSelectedShape(tag == 1 ? (group << 8) + index : -1);
    }

    /**
     * 设置选中的自选图形。
     *
     * @param shapeCode [0,255]表示自选图形，为-1表示没有选择自选图形
     */
    public void setSelectedShape(int shapeCode) {
        // The code is offset before it is stored. For example, 517 becomes 29189 and -1 becomes
        // 28671.
        shapeCode += 28672;
        mainControl.getActionManager().setValue(357, shapeCode);
        mainControl.getActionManager().setValue(358, shapeCode);

    }

    public void resetButton() {
        resetButton(true);
    }

    /**
     * Passing b resets command 360, but only when bit 1 of the input flags is clear. The rest runs
     * only while selectButton is set, and selectButton is cleared at the end.
     */
    public void resetButton(boolean b) {
        if (b) {
            int intag = mainControl.getInputFlags();
            if ((intag & 1) == 0) {
                mainControl.getActionManager().resetAction(360);
            }
        }
        if (!selectButton)
            return;

        unselectButton();
        mainControl.getActionManager().resetAction(353);
        mainControl.getActionManager().resetAction(386);
        selectButton = false;
    }

    public void unselectButton() {
        // The draw handler is notified only when a shape is chosen or a shape is pending.
        if (index != -1 || mainControl.getPendingShape()[0] != -1) {
            mainControl.getDrawHandler().doSpecial(12, 361, 0, null);
            mainControl.getDrawHandler().doSpecial(11, 361, 0, null);

        }
        mainControl.drawing = false;
        setAutoShape(-1);
    }

    /**
     * 取消选择工具栏中的按钮
     */
    public void reset() {

        setAutoShape(-1, 0);
    }

    public void setAutoShape(int shape) {
        setAutoShape(shape, shape == -1 ? 0 : selectedState);
    }

    /**
     * The state is stored even when the shape is unchanged. The rest is skipped when index already
     * equals shape.
     */
    public void setAutoShape(int shape, int state) {

        selectedState = state;
        if (index == shape)
            return;

        index = shape;
        // The group is the high part of the code. Group 8 maps its low six bits to 128 plus n, for
        // example 0x805 becomes 133. Group 9 maps to 64 plus n, for example 0x905 becomes 69.
        // Other groups are OR'd with 0x6000, for example 0x205 becomes 0x6205. For -1 the OR
        // leaves -1, so value stays -1.
        int group = shape >> 8;
        int value = -1;
        if (group == 8) {
            value = (shape & 0x003f) + 128;
        } else if (group == 9) {
            value = (shape & 0x003f) + 64;
        } else {
            value = shape | 0x6000;
        }

        ActionManager actionManager = mainControl.getActionManager();
        // Group 9 codes skip the first draw handler call.
        if (group != 9 && value != -1)
        {
            mainControl.getDrawHandler().doSpecial(12, 361, 0, null);
        }

        mainControl.getDrawHandler().doSpecial(11, 361, 0, null);

        // These two commands get the value with bit 0x40 cleared. For example, 69 becomes 5.
        actionManager.setValue(344, value & ~0x40);
        actionManager.setValue(345, value & ~0x40);

        actionManager.setValue(361, value);
        actionManager.setValue(362, value);
        actionManager.setValue(364, value);
        actionManager.setValue(102, value);
        actionManager.setValue(924, value);
        actionManager.setValue(926, value);
        // The draw tool is locked only when a real shape value was set.
        if (value != -1 && mainControl.getDrawTool() != null) {
            mainControl.getDrawTool().setLocked(true);
        }
    }

    public int getSelectIndex() {
        return index;
    }

    private void setTextArt(int index) {
        int textArtStyleIndex = index;
        // The style's high part, minus one, becomes the index. For example, 0x300 gives 2. -1
        // stays -1, and the stored value is offset by 32768.
        textArtIndex = textArtStyleIndex == -1 ? -1 : ((textArtStyleIndex >> 8) - 1);
        mainControl.getActionManager().setValue(418, textArtIndex + 32768);
    }

    /**
     * Fills the fill colour menu. In the color variable, Boolean.TRUE marks the none colour,
     * Boolean.FALSE marks a style other than a plain colour, and a Color is the current colour.
     */
    public void getBarColorFill(EMenu menu) {
        Action action = mainControl.actionMap.getAction(320);
        Color[] me = null;
        CallbackHandler excell = null;
        if (mainControl.appType == 2 && mainControl.getDocumentFrame().document != null
                && (excell = mainControl.getCallbackHandler()) != null) {
            me = (Color[]) excell.queryValue(14, null);
        }
        Object color = null;
        int colorType = -1;
        ColorScheme bi = null;
        Color supplyColor = null;
        Boolean multiColor = Boolean.FALSE;
        Boolean noneColor = Boolean.FALSE;

        int[] indexes = null;
        if (mainControl.appType == 2)
            indexes = ShapeUtil.getSelectionIndexes(mainControl);
        int bk;
        // With a selection, the fill comes from the selected objects. Otherwise it comes from the
        // current format. -1 means there is no fill attribute.
        if (selectSize > 0)
            bk = objectInfo.getFillInfo();
        else
            // 取当前参数
            bk = mainControl.getCurrentFormat().fillStyle;
        if (bk != -1 && mainControl.getDocumentFrame().document != null) {
            AttrTable at = mainControl.getDocumentFrame().document.getAttrTable();
            if (!AttriFinal.empty(at, 268435479, bk)) {
                int styleType = at.getValue(268435479, bk, -233);
                boolean hasAttr = DoorsUtil.isSet(styleType);
                if (hasAttr) {
                    if (styleType == 1) {
                        if (!AttriFinal.empty(at, 268435479, bk)
                                && AttriFinal.getColorType(at, 268435479, bk) == -1) {
                            if (AttriFinal.isNoneColor(at, 268435479, bk)) {
                                color = Boolean.TRUE;
                                multiColor = Boolean.TRUE;
                            } else {
                                color = ColorUtil2.toPaletteColor(AttriFinal.getColor(at, 268435479, bk,
                                        mainControl.getColorPalette(), indexes));
                                if (mainControl.appType == 2) {
                                    bi = AttrStyleApplier.getBrushAt(at, 268435479, bk);
                                    colorType = ColorUtil2.resolveColorIndex(
                                            AttriFinal.getGrayMark(at, 268435479, bk), indexes,
                                            true);
                                }
                            }
                        }

                    } else {
                        color = Boolean.FALSE;
                        noneColor = Boolean.TRUE;
                    }
                }
            }
        }

        EMenuItem item = ColorPanel.getButton(menu, "\u586b\u5145\u6548\u679c(F)...", 'F',
                10754, action, false);

        boolean isChartBox = false;
        boolean noBack = false;
        ShapeEditor editor = ChartUtils.findSelectedChart(mainControl, false, false);
        if (editor != null) {
            int type = editor.getFillMode();
            // These fill modes have no background, so the fill effect item is disabled further
            // down.
            if (type == 12 || type == 10 || type == 11 || type == 30 || type == 31 || type == 21) {
                isChartBox = true;
                noBack = true;
            }
            if (type == 4) {
                int dnodeIndex = editor.getHandleSize();
                int style = CommonKit.getShapeStyle(editor.getSelectedShape(), editor.getDrawState(),
                        dnodeIndex);
                // The upper 16 bits of the style hold the draw type. A nonzero upper half in the
                // handle size also counts as a chart box.
                int drawType = (style >> 16) & 0xffff;
                if (drawType == 2 || drawType == 4 || (drawType == 7 && (style & 0xffff) != 2)
                        || dnodeIndex >> 16 > 0) {
                    noBack = true;
                }
                if (dnodeIndex >> 16 > 0) {
                    isChartBox = true;
                }
            }
            if (type == 13 || type == 14) {
                // For modes 13 and 14, the node index is the upper half of the handle size minus
                // one.
                int dnodeIndex = (editor.getHandleSize() >> 16) - 1;
                int style = CommonKit.getShapeStyle(editor.getSelectedShape(), editor.getDrawState(),
                        dnodeIndex);

                int drawType = (style >> 16) & 0xffff;
                if (drawType == 2 || drawType == 4 || (drawType == 7 && (style & 0xffff) != 2)) {
                    noBack = true;
                }
            }
            if (type == 5 || type == 6 || type == 19 || type == 20) {
                noBack = true;
            }

        }
        if (noBack) {
            item.setEnabled(false);
        }

        // Sets the 0x200000 flag on the menu before the colour panel is built. Both menu builders
        // do this.
        menu.exFlag |= 0x200000;

        ColorPanel colorPanel = null;
        if (mainControl.appType == 2 && editor == null) {
            // The newer panel takes only a Color. The Boolean markers are cleared to null.
            if (!(color instanceof Color)) {
                color = null;
            }
            colorPanel = ColorPanel.getColorPanel2020(menu, me, indexes, action,
                    new Object[] { color, colorType, bi, supplyColor, multiColor, noneColor },
                    new Object[] { "\u5176\u4ed6\u989c\u8272(M)..." }, 14, 0);
        } else {
            colorPanel = ColorPanel.getColorPanel(menu,
                    "\u65e0\u586b\u5145\u989c\u8272",
                    "\u65e0\u586b\u5145\u989c\u8272", null, action,
                    color == Boolean.TRUE ? null : color == Boolean.FALSE ? Boolean.TRUE : color,
                    new Object[] { "\u5176\u4ed6\u989c\u8272(M)...", "\u586b\u5145\u6548\u679c(F)..." },
                    mainControl.appType != 0
                            && (mainControl.appType != 1 || editor == null || editor.getFillMode() < 0)
                                    ? (mainControl.appType == 2 ? 0 : 256)
                                            | (me == null ? 0 : (colorType < 0 ? -1 : 1)) & 0xff
                                    : (isChartBox ? 4096 : 0),
                    true);
        }
        if ((mainControl.appType == 1 && editor == null) || mainControl.appType == 3) {
            colorPanel.addTitleMenu("\u81ea\u52a8",
                    "\u81ea\u52a8\u989c\u8272",
                    UIConstants.WINDOW_BACKCOLOR, action, color == Boolean.TRUE ? Boolean.TRUE : Boolean.FALSE,
                    ColorPanel.ITEM_HEIGHT, 51);
        }
    }

    /**
     * Fills the text outline colour menu from the selected text style. A null style is handled as
     * no line with no colour index.
     */
    public void getTextOutline2010(EMenu menu) {
        Action action = mainControl.actionMap.getAction(515);
        StyleAttributes sa = FormatUtil.getSelectedTextStyle(mainControl);
        boolean isNoLine = true;
        if ((sa != null) && (sa.getLineType() != 0 && sa.getLineType() != -2)) {
            isNoLine = false;
        }
        // The menu itself stands in when there is no line colour. It is never a Color, so the
        // newer panel turns it into null.
        Object noBack = sa == null ? null : sa.getLineColor();
        if (noBack == null)
            noBack = menu;

        Color[] colors = null;
        ColorPalette palette = mainControl.getColorPalette();
        int colorType = sa == null ? -1 : sa.getColorIndex();
        ColorScheme color1 = null;
        Color supplyColor = UIConstants.WINDOW_FONTCOLOR;
        Boolean multiColor = Boolean.FALSE;
        Boolean noColor = (sa != null && sa.getLineType() == 0) ? true : false;

        int[] indexes = null;
        if (mainControl.appType == 2 && mainControl.getCallbackHandler() != null) {
            // The style's colour index is dropped unless it is negative or the line type is 1.
            if (!(colorType < 0 || (sa != null && (sa.getLineType() == 1))))
                colorType = -1;

            indexes = ShapeUtil.getSelectionIndexes(mainControl);
            colors = palette.getMappedColors(indexes);
            colorType = ColorUtil2.resolveColorIndex(colorType, indexes, true);

            // Only the low 16 bits are tested. A scheme colour is kept only for indexes 0 to 11.
            // Anything else resets the index to -1.
            if (!((short) colorType < 0 || (short) colorType >= 12)) {
                color1 = sa != null ? sa.getColorScheme() : null;

            } else {
                colorType = -1;
            }
            // Mixed styles clear the colour, the index and the scheme.
            if (sa != null && sa.isMixed()) {
                noBack = null;
                colorType = -1;
                color1 = null;
            }
        } else {
            if (sa != null && sa.isMixed()) {
                noBack = menu;
                colorType = -1;
            }
        }
        menu.exFlag |= 0x200000;
        ColorPanel colorPanel;

        if (mainControl.appType == 2) {

            if (!(noBack instanceof Color)) {
                noBack = null;
            }
            colorPanel = ColorPanel.getColorPanel2020(menu, colors, indexes, action,
                    new Object[] { noBack, colorType, color1, supplyColor, multiColor, noColor },
                    new Object[] { "\u5176\u4ed6\u989c\u8272(M)..." },
                    14, 1);

        } else {
            colorPanel = ColorPanel.getColorPanel(menu,
                    "\u65e0\u8f6e\u5ed3",
                    "\u65e0\u8f6e\u5ed3", null, action,
                    isNoLine ? (Object) Boolean.TRUE : noBack,
                    new Object[] { "\u5176\u4ed6\u989c\u8272(M)..." },
                    (mainControl.appType == 2 ? 0 : 256) | (colors == null ? 0 : (colorType < 0 ? -1 : 1)) & 0xff);
            colorPanel.addTitleMenu("\u81ea\u52a8",
                    "\u81ea\u52a8\u989c\u8272", UIConstants.WINDOW_FONTCOLOR, action,
                    noBack == Boolean.TRUE ? Boolean.TRUE : Boolean.FALSE,
                    ColorPanel.ITEM_HEIGHT, 51);
        }

        ShapeToolbarState objectInfo = (ShapeToolbarState) mainControl.getAutoShapeManager().objectInfo;
        // A locked object, outside edit mode 1, disables every panel component and every menu item
        // already in the menu.
        if ((objectInfo == null ? false : objectInfo.isLocked()) && mainControl.getEditMode() != 1) {
            int counter = colorPanel.getComponentCount();
            for (int i = 0; i < counter; i++) {
                colorPanel.getComponent(i).setEnabled(false);
            }
            counter = menu.getPopupMenu().getComponentCount();
            for (int i = 0; i < counter; i++) {
                Component comp = menu.getPopupMenu().getComponent(i);
                if (comp instanceof EMenuItem) {
                    comp.setEnabled(false);
                }
            }
        }

        // The two trailing items are added after the locking pass, so they stay enabled even when
        // the object is locked.
        menu.addSeparator();
        menu.add(createMenu(4557));
        menu.add(createMenu(4558));
    }

}
