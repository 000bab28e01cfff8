package emo.interfaces.graphics;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.ColorPanel;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.system.ActionManager;
import emo.system.AppContext2;

import app.chart.model.ChartModel;
import app.symbol.RecentFilesMenu;
import app.document.format.util.FormatUtil;
import app.document.menu.background.PageBackColorMenu;
import app.animation.effect.SelectionMenu;
import app.pagesetup.PageSetupMenu;
import app.editor.input.TextContent;
import app.shape.edit.ShapeToolbarState;
import app.shape.connector.IconStyles;
import app.align.ShadowPanel;
import app.align.StyleAttributes;
import app.text.layout.menu.PropoerPathMenu;
import app.text.layout.menu.TextBorderMenu;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Action;

public class IAutoShapeManager {
    private int MASK_AUTOSHAPE = 32;
    public int selectChart = -1;
    public int selectEquation = -1;
    public int selectSize;
    private AppContext2 mainControl;
    public IToolbarInfo objectInfo;
    private IToolbarInfo defaultObjectInfo;
    public ChartModel chartInfo;
    private int[] lastObject;
    public int selectedState;
    public int totleSelect;

    public void process(EMenu popmenu, int id) {
        boolean isWordart = false;
        if (mainControl.getShapeManager().objectInfo != null) {
            isWordart = ((ShapeToolbarState) mainControl.getShapeManager().objectInfo).hasChartObject();
        }

        switch (id) {
            case 4556:
            case 4610:
                getTextOutline2010(popmenu);
                break;
            case 462:
                if (isWordart) {
                    getBarColorFill(popmenu);
                } else {
                    getBarColorFill2010(popmenu);
                }
                break;
            case 466:
                getFontColor(popmenu);
                break;
            case 4521:
                getFontColor2010(popmenu);
                break;
            case 563:
            case 4487:
                getDrawingLineColor2010(popmenu, id == 4487);
                break;
            case 570:
                getDrawingThreeD(popmenu);
                break;
            case 672:
                get3DDirection(popmenu);
                break;
            case 675:
                getLight(popmenu);
                break;
            case 684:
                get3DSettingColor(popmenu);
                break;
            case 658:
                getShadowSettingColor(popmenu);
                break;
            case 4454:
                createGradientMenu(popmenu);
                break;
            case 4523:
                createGradientMenuForText(popmenu);
                break;
            case 569:
            case 4489: {
                popmenu.add(createMenu(1502));
                popmenu.add(createMenu(1504));
                popmenu.add(createMenu(1514));
                popmenu.add(createMenu(1524));
                popmenu.addSeparator();
                popmenu.add(createMenu(1530));
                int pattern = mainControl.getShapeManager().objectInfo == null ? -1
                        : ((ShapeToolbarState) mainControl.getShapeManager().objectInfo).getPatternIndex();
                // A negative pattern index means no pattern is known, so -1 is passed on and
                // clears the selection. Otherwise the index is offset by 50, so pattern 0 selects
                // item 50 and pattern 3 selects item 53.
                int patternIndex = pattern < 0 ? -1 : 50 + pattern;
                // This reads objectInfo directly, while the lines above guard against the shape
                // manager's objectInfo being null. If this objectInfo is null when the shadow is
                // not enabled, the call throws.
                boolean enabled = isShadowEnabled() ||
                        objectInfo.isChartHasShadow();
                mainControl.getActionManager().setEnabled3(830, enabled);
                if (enabled) {
                    // Item 830 is enabled first, and then its state mask is narrowed with the
                    // complement of MASK_AUTOSHAPE (32). This clears only that one bit and keeps
                    // every other enable flag. The same pair of steps appears in cases 4509 and
                    // 4490.
                    mainControl.getActionManager().setEnabledState(830, ~MASK_AUTOSHAPE);
                }
                // The selection is set after the enable state, and it is set even when the item is
                // disabled, so a stale highlight is cleared.
                mainControl.getActionManager().setSelectedIndex(830, patternIndex);
            }
            break;
            case 4504:
                popmenu.add(createMenu(4505));
                popmenu.add(createMenu(4507));
                popmenu.addSeparator();
                popmenu.add(createMenu(4508));
                break;
            case 4560: {
                popmenu.add(createMenu(4561));
                popmenu.add(createMenu(4563));
                popmenu.add(createMenu(4573));
                popmenu.add(createMenu(4583));
                popmenu.addSeparator();
                Component color = createMenu(4589);
                popmenu.add(color);

                StyleAttributes attrs = FormatUtil.getSelectedStyle(mainControl);
                int index = attrs == null ? -1 : ShadowPanel.presetIndexOf(attrs);

                // Shadow presets are offset by 202, so preset 0 selects item 202. A missing style
                // or an unknown preset gives -1.
                int shadowIndex = index < 0 ? -1 : 202 + index;
                boolean enable = mainControl.getActionManager().isEnabled3(515);
                // When the selection has a chart object, the shadow item stays disabled unless the
                // app type is 1, even if action 515 is enabled.
                if (isWordart && mainControl.getAppType() != 1) {
                    enable = false;
                }
                mainControl.getActionManager().setEnabled3(831,
                        enable);
                mainControl.getActionManager().setSelectedIndex(831,
                        shadowIndex);


            } break;
            case 4590: {
                popmenu.add(createMenu(4591));
                popmenu.add(createMenu(4593));
                popmenu.addSeparator();
                Component other = createMenu(4603);
                popmenu.add(other);

                StyleAttributes attrs = FormatUtil.getSelectedStyle(mainControl);
                int index = attrs == null ? -1 : IconStyles.findShadowStyleIndex(attrs);

                // This uses the same rule as case 4560, but with the icon-style lookup and an
                // offset of 226, so style 2 selects item 228.
                int shadowIndex = index < 0 ? -1 : 226 + index;
                boolean enable = mainControl.getActionManager().isEnabled3(515);
                if (isWordart && mainControl.getAppType() != 1) {
                    enable = false;
                }
                mainControl.getActionManager().setEnabled3(831,
                        enable);
                mainControl.getActionManager().setSelectedIndex(831,
                        shadowIndex);
            } break;
            case 4509: {
                popmenu.add(createMenu(4510));
                popmenu.add(createMenu(4512));
                popmenu.add(createMenu(4513));
                popmenu.add(createMenu(4514));
                popmenu.add(createMenu(4515));
                popmenu.add(createMenu(4516));
                popmenu.addSeparator();
                Component width = createMenu(4517);
                popmenu.add(width);

                int colIndex = mainControl.getShapeManager().objectInfo == null ? -1
                        : (int) ((ShapeToolbarState) mainControl.getShapeManager().objectInfo).getLineWidthSettings()[0];
                int linewidIndex = colIndex < 0 ? -1 : 85 + colIndex;

                boolean enable = isShadowEnabled();
                mainControl.getActionManager().setEnabled3(830, enable);
                if (enable) {
                    mainControl.getActionManager().setEnabledState(830, ~MASK_AUTOSHAPE);
                }
                mainControl.getActionManager().setSelectedIndex(830,
                        linewidIndex);


            } break;
            case 4490: {
                popmenu.add(createMenu(4491));
                popmenu.add(createMenu(4493));
                popmenu.addSeparator();
                Component on = createMenu(4503);
                popmenu.add(on);

                int reflectIndex = mainControl.getShapeManager().objectInfo == null ? -1
                        : (int) ((ShapeToolbarState) mainControl.getShapeManager().objectInfo).getReflectSettings()[0];
                int selectIndex = reflectIndex < 0 ? -1 : 74 + reflectIndex;

                boolean enable2 = isShadowEnabled();
                mainControl.getActionManager().setEnabled3(830, enable2);
                if (enable2) {
                    mainControl.getActionManager().setEnabledState(830, ~MASK_AUTOSHAPE);
                }
                mainControl.getActionManager().setSelectedIndex(830,
                        selectIndex);
            } break;
            case 4460: {
                // This sets flag bit 0x200000 on the menu before any items are added. Bits set
                // earlier are kept.
                popmenu.exFlag |= 0x200000;
                popmenu.add(createMenu(4461));
                popmenu.addSeparator();
                Component createMenu = createMenu(4486);
                popmenu.add(createMenu);
                // The item for 4486 follows the enabled state of action 320, and the selection on
                // 320 is then cleared with -1.
                createMenu.setEnabled(mainControl.getActionManager().isEnabled3(320));
                mainControl.getActionManager().setSelectedIndex(320, -1);
            } break;
            case 4702: {
                getProtectedEyeModeColor(popmenu);
                break;
            }
            case 4181: {
                RecentFilesMenu recentFiles = new RecentFilesMenu(mainControl, popmenu);
                recentFiles.populateMenu();
                break;
            } case 8254: {
                PageSetupMenu setupMenu = new PageSetupMenu(mainControl, popmenu);
                setupMenu.buildMenu();
                break;
            } case 8274: {
                new PageBackColorMenu(mainControl, popmenu).buildMenu();
                break;
            } case 8521: {
                new SelectionMenu(mainControl, popmenu).refresh();
                break;
            }
            case 8482:
                TextBorderMenu menu = new TextBorderMenu(mainControl, popmenu);
                // The menu object is passed to its own openIn method.
                menu.openIn(menu);
                break;
            case 8712:
                new PropoerPathMenu(mainControl, popmenu).buildMenu();
                break;
            case 8525: {
                Action action = mainControl.resources.getAction(755);
                // The highlight picker uses a translucent yellow with alpha 70 out of 255 as its
                // automatic colour. The current view highlight colour is what the picker marks as
                // selected.
                ColorPanel.getColorPanel(popmenu, "\u81ea\u52a8", "\u81ea\u52a8\u989c\u8272",
                        new Color(255, 255, 100, 70), action, mainControl.getView().getHighlightColor(),
                        "\u5176\u4ed6\u989c\u8272(M)...", 0);
            } break;
            case 8832: {
                Action action = mainControl.resources.getAction(1088);
                Color fontColor = mainControl.getObjectSettings().fontColor;
                ColorPanel.getPanel(popmenu, "\u81ea\u52a8", "\u81ea\u52a8", UIConstants.OBJECT_FONTCOLOR, action, fontColor,
                        "\u5176\u4ed6\u989c\u8272(M)...", 0, 0, 0);
            } break;
            case 8833: {
                Action action = mainControl.resources.getAction(1089);
                int borderStyle = mainControl.getObjectSettings().borderStyle;
                // 第一项为无边框，其后为 12 种边框样式
                EMenuItem noBorder = EMenuItem.create("  ".concat("\u65e0\u8fb9\u6846"), null, null, 0, 32800, 132);
                noBorder.setAction(action);
                noBorder.setPreferredSize(UIConstants.DPIAdjust(116), UIConstants.DPIAdjust(29));
                noBorder.setSelected(borderStyle == 0);
                popmenu.add(noBorder);
                // Styles 1 through 12 use icons 8657 through 8668. The style number is packed into
                // the item value shifted left by 8, so style 3 gives 768. An item is selected when
                // the current border style equals its number.
                for (int i = 1; i <= 12; i++) {
                    EMenuItem styleItem = EMenuItem.create(null, mainControl.resources.getIcon(8657 + i - 1), null, i << 8,
                            32800, 132);
                    styleItem.setAction(action);
                    styleItem.setPreferredSize(UIConstants.DPIAdjust(116), UIConstants.DPIAdjust(29));
                    styleItem.setSelected(borderStyle == i);
                    popmenu.add(styleItem);
                }
            } break;

        }
    }

    /**
     * 判断是否设置了阴影
     */
    public boolean isShadowEnabled() {
        // The checks run in order, and any exclusion returns -1. The exclusions are: no info, an
        // animation path, an all-free-table selection that is not being edited, a
        // free-table-and-chart selection, or bit 0x80000 set in totleSelect. Only after those
        // checks is the real shadow count read.
        int shadowCount = objectInfo == null ? -1 :
                objectInfo.isAnimationPath() ? -1 :
                        objectInfo.isAllPGFreeTable() && !objectInfo.isEditing() ? -1 :
                                objectInfo.isAllPGFreeTableAndChart() ? -1 :
                                        (totleSelect & 0x80000) != 0 ? -1 :
                                                objectInfo.getShadowCount();
        // Only a positive count enables the shadow. A count of 0, like -1, disables it.
        boolean shadowEnabled = shadowCount > 0;
        if (shadowEnabled) {
            return true;
        }
        return false;
    }

    /**
     * 显示菜单的时候设置菜单项的状态
     */
    public void setStatusWhenCreateMenu(int id) {
        // With no object info, no menu state is changed.
        if (objectInfo == null) {
            return;
        }
        ActionManager emanager = mainControl.getActionManager();
        switch (id) {
            case 578:
                emanager.setSelectedIndex(379,
                        objectInfo.getPictureMode());
                break;
            case 638:
                emanager.setSelectedIndex(421,
                        objectInfo.getWordartAlignType());
                break;
            case 643:
                emanager.setSelectedIndex(422,
                        objectInfo.getWordartPitchType());
                break;
            case 665: {
                emanager.setSelectedIndex(435,
                        objectInfo.get3DDepthType());
                // Items 435 and 436 both take the 3D depth type. Item 436 is enabled only in
                // perspective.
                emanager.setSelectedIndex(436,
                        objectInfo.get3DDepthType());
                if (objectInfo.isPerspective()) {
                    emanager.setEnabled3(436, true);
                } else {
                    emanager.setEnabled3(436, false);
                }
                break;
            }
        }
    }

    public void dispose() {
    }

    /**
     * The default info is disposed before objectInfo. If both fields hold the same object, it is
     * disposed twice. Afterwards objectInfo points at the disposed default.
     */
    public void disposeStatic() {
        defaultObjectInfo.dispose();
        lastObject = null;
        objectInfo.dispose();
        objectInfo = defaultObjectInfo;
    }

    public int getSelectSize() {
        return selectSize;
    }

    public IToolbarInfo getObjectInfo() {
        return objectInfo;
    }

    public void setObjectInfo(IToolbarInfo objectInfo) {
        this.objectInfo = objectInfo;
    }

    public int getSelectedState() {
        return selectedState;
    }

    public int getSelectEquation() {
        return selectEquation;
    }

    public IToolbarInfo getDefaultObjectInfo() {
        return defaultObjectInfo;
    }

    public void setDefaultObjectInfo(IToolbarInfo defaultObjectInfo) {
        this.defaultObjectInfo = defaultObjectInfo;
        // Setting the default also makes it the current object info.
        this.objectInfo = defaultObjectInfo;
    }

    public ChartModel getChartInfo() {
        return chartInfo;
    }

    public void setChartInfo(ChartModel chartInfo) {
        this.chartInfo = chartInfo;
    }

    public boolean isChartEdit() {
        // When selectChart is -1, no chart is selected, and objectInfo is not read.
        if (selectChart == -1) {
            return false;
        }
        if (objectInfo.isChartEdit()) {
            return true;
        }
        return false;
    }

    public boolean isEquEdit() {
        if (objectInfo == null) {
            return false;
        } else if (objectInfo.isEquEdit()) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for null or empty input. With several objects, the result is true if any
     * flattened object holds non-JalsaLio text. When not recursing, it is also true if any
     * top-level object holds JalsaLio text. With a single object, the result is true if the
     * JalsaLio type is 2 or the object holds text. A single group is checked again on its children
     * with isRecursion set, and the JalsaLio-text rule does not apply to those children.
     */
    public boolean canTextArt(ISolidObject[] obj, boolean isRecursion) {
        boolean rst = false;
        boolean jalsaLioTxt = false;
        if (obj == null) {
            return rst;
        }
        if (obj.length > 1) {
            // The group-flattened array is searched for plain text, while the second loop looks
            // only at the top-level objects for JalsaLio text.
            ISolidObject[] oj = ShapeObjectUtils.flattenGroupArray(obj);
            for (int i = 0; oj != null && i < oj.length; i++) {
                if (!(oj[i].getDataByPointer() instanceof TextContent)) {
                    continue;
                }
                if (oj[i].isJalsaLio()) {
                    continue;
                } else {
                    rst = true;
                    break;
                }
            }
            for (int i = 0; obj != null && i < obj.length; i++) {
                if (!(obj[i].getDataByPointer() instanceof TextContent)) {
                    continue;
                } else if (obj[i].isJalsaLio() && !isRecursion) {
                    jalsaLioTxt = true;
                }
            }
        } else if (obj.length == 1) {
            // This dereferences the manager's objectInfo without a null check.
            boolean isSel = mainControl.getShapeManager().objectInfo.getContainJalsaLioType() == 2;
            boolean hasTextContent = (obj[0].getDataByPointer() instanceof TextContent);
            if (isSel || hasTextContent) {
                rst = true;
            } else if (obj[0].isGroup()) {
                return canTextArt(obj[0].getObjects(), true);
            }
        }
        if (jalsaLioTxt) {
            rst = true;
        }
        return rst;
    }
}
