package emo.interfaces.graphics;

import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes3;
import game.commonkit.ChartUtils;
import game.commonkit.ColorUtil;
import game.commonkit.ColorUtil2;
import game.commonkit.ShapeObjectUtils;
import emo.doors.AttrTable;
import emo.ebeans.ColorPanel;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.ObjectView;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.ImageLoader;

import app.chart.style.ColorPalette;
import app.shape.draw.ShapeUtil;
import app.format.text.style.FormatUtil;
import app.layout.align.BorderApplier;
import app.resources.tables.colors.ColorMarks;
import app.office.labels.PresetTables;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ShapeToolbarState;
import app.shape.connector.IconStyles;
import app.align.StyleAttributes;
import app.props.ColorScheme;
import app.view.chart.AttrOps;
import app.view.layout.DrawObject;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Action;

/**
 * 自选图形相关的管理
 *
 */

public class IAutoShapeManager{
    /**
     * Only read through objectInfo when selectSize > 0; otherwise the menus fall back to the
     * format state or -1.
     */
    public int selectSize;
    public IToolbarInfo objectInfo;
    /**
     * Bit mask passed to setMask; the complement ~MASK_AUTOSHAPE is used where an action should
     * stay available for autoshapes, the plain value where it should not.
     */
    private int MASK_AUTOSHAPE = 32;
    private AppContext2 mainControl;

    /**
     * Builds the fill-colour drop-down. appMode 2 gets the themed getColorPanel2020 panel unless a
     * chart is selected; other modes get the classic panel, plus an "auto" entry in modes 1 and 3
     * and the gradient/texture items when extendedMenus is set.
     */
    public void getBarColorFill2010(EMenu jpmFillColor) {
        Action fillAction = mainControl.actionManager.getAction(320);
        ISolidObject[] shapeEx;
        Color[] c_OldColor2003 = null;
        // Theme colours are only queried in mode 2 with an open document; a null result later
        // selects the non-theme layout flag.
        if (mainControl.appMode == 2 && mainControl.getActiveView().document != null) {
            CallbackHandler h = mainControl.getCallbackHandler();
            if (h != null)
                c_OldColor2003 = (Color[]) h.queryValue(14, null);
        }

        // color is three-state: Boolean.TRUE means automatic fill, Boolean.FALSE means no fill, a
        // Color is an explicit fill, and null means unknown or mixed.
        Object color = null;
        int colorIndex = -1;
        ColorScheme colorScheme = null;
        Object filler = null;
        Boolean bottomAttri = Boolean.FALSE;
        Boolean isTail = Boolean.FALSE;
        int[] mapping = null;
        if(mainControl.appMode == 2){
            mapping = ShapeUtil.getSelectionIndexes(mainControl);
        }
        // An index of -1 means no attribute entry, so the current colour stays null and nothing is
        // pre-selected.
        int iObjectIndex = selectSize > 0 ? objectInfo.getFillInfo() : mainControl.getFormatState().fillIndex;
        if (iObjectIndex != -1 && mainControl.getActiveView().document != null) {
            AttrTable clibcfmt = mainControl.getActiveView().document.getAttrTable();
            if (!CellAttributes3.isUnset(clibcfmt, 0x10000017, iObjectIndex))
                if (CellAttributes3.hasFill(clibcfmt, 0x10000017, iObjectIndex)) {
                    // Only a fill style of -1 is treated as a solid colour here; any other style
                    // leaves color null, so no swatch is marked.
                    if (!CellAttributes3.isUnset(clibcfmt, 0x10000017, iObjectIndex)
                            && CellAttributes3.getFillStyle(clibcfmt, 0x10000017, iObjectIndex) == -1) {
                        if (CellAttributes3.isAutoFill(clibcfmt, 0x10000017, iObjectIndex)) {
                            color = Boolean.TRUE;
                            bottomAttri = Boolean.TRUE;
                        } else {
                            color = ColorUtil2.toPaletteColor(CellAttributes3.getFillColor(clibcfmt, 0x10000017, iObjectIndex, mainControl.getColorPalette(), mapping));
                            if(mainControl.appMode == 2){
                                colorScheme = AttrStyleApplier.getBrushAt(clibcfmt, 0x10000017, iObjectIndex);
                                // The last argument true asks resolveColorIndex to map the stored
                                // index through the selection's colour mapping; the result is only
                                // meaningful in mode 2.
                                colorIndex = ColorUtil2.resolveColorIndex(CellAttributes3.getFillColorIndex(clibcfmt, 0x10000017, iObjectIndex), mapping, true);
                            }
                        }
                    }
                } else {
                    color = Boolean.FALSE;
                    isTail = Boolean.TRUE;
                }
        }

        int typeInfo = 0;
        AttrOps info = ChartUtils.findSelectedChart(mainControl, false, false);
        if (info != null) {
            int type = info.getChartType();
            // These chart types, and type 4 with non-zero high flag bits, switch the classic panel
            // to the 4096 layout in mode 0.
            if (type == 12 || type == 10 || type == 11 || type == 30
                    || type == 31 || type == 21)
                typeInfo = 1;
            if (type == 4 && (info.getChartFlags() >> 16) > 0)
                typeInfo = 1;
        }

        // Sets bit 0x200000 on the menu before the panel is built; every colour-menu builder here
        // does the same.
        jpmFillColor.exFlag |= 0x200000;
        ColorPanel colorPanel;
        if(mainControl.appMode == 2 && info == null){
            // The 2020 panel expects either a Color or null, so the TRUE/FALSE markers for auto
            // and no fill are dropped.
            if (!(color instanceof Color))
                color = null;
            colorPanel = ColorPanel.getColorPanel2020(jpmFillColor, c_OldColor2003, mapping, fillAction,
                    new Object[]{color, colorIndex, colorScheme, filler, bottomAttri, isTail},
                    new Object[]{"其他颜色(M)..."},
                    14, 0);
        } else{
            // Maps the three-state value onto the classic panel: auto (TRUE) becomes null, and no
            // fill (FALSE) becomes TRUE, which marks the "no fill" entry.
            colorPanel = ColorPanel.getColorPanel(jpmFillColor, "无填充颜色", "无填充颜色", null, fillAction,
                    (color == Boolean.TRUE ? null : (color == Boolean.FALSE ? Boolean.TRUE : color)),
                    new Object[]{"其他颜色(M)..."},
                    mainControl.appMode == 0 ?
                            (typeInfo == 0 ? 0 : 4096) :
                            (mainControl.appMode == 2 ?
                                    0 :
                                    256
                            ) | ((c_OldColor2003 == null ? 0 : colorIndex < 0 ? -1 : 1) & 0xff));
        }

        if(mainControl.appMode == 1 ||
                mainControl.appMode == 3){
            colorPanel.addTitleMenu("自动", "自动颜色", UIConstants.WINDOW_BACKCOLOR,
                    fillAction,
                    color == Boolean.TRUE ? Boolean.TRUE : Boolean.FALSE,
                    ColorPanel.ITEM_HEIGHT, 51);
        }

        shapeEx = mainControl.getSelection() == null ? null : ShapeObjectUtils.getSelectedChildren(mainControl.getSelection().getSelectedObjects());
        // In mode 0, with no selected solid children, the gradient, texture and pattern items are
        // not added.
        if (mainControl.appMode == 0
                && (shapeEx == null || shapeEx.length == 0)) return;

        if(mainControl.extendedMenus) {
            jpmFillColor.addSeparator();
            jpmFillColor.add(createMenu(4453));
            // The cast requires action 4454 to produce an EMenuItem. createMenu returns null for
            // non-Component controls, and a null value passes this cast.
            jpmFillColor.add((EMenuItem)createMenu(4454));
            jpmFillColor.add(createMenu(4460));
        }
    }

    /**
     * Builds the gradient submenu. The first action in the submenu is always added; which preset
     * variants are offered depends on whether the current fill is a two-colour gradient (type1 ==
     * 2) or a single colour.
     */
    private void createGradientMenu(EMenu menu){
        menu.exFlag |= 0x200000;
        Component jmi = createMenu(4455);
        menu.add(jmi);

        ISolidObject[] objs = ShapeObjectUtils.getSelectedChildren(mainControl.getSelection() != null ? mainControl.getSelection().getSelectedObjects() : null);
        // The single free-table path reads attributes of objs[0] only, so it relies on objs
        // holding at least one element when this returns true.
        boolean singSingleFreeTable = AttLibUtil.isSingleFreeTableWithContent(objs);
        int type = -1;
        int neg = 0;
        int type1 = 4;
        int[] ps = null;
        if(singSingleFreeTable){
            DrawObject drawingObject = objs[0].getParent();
            ColorPalette palette = drawingObject == null ? mainControl.getColorPalette() : drawingObject.getColorPalette();
            int[] idxs = drawingObject == null ? null : drawingObject.getColorMapping();
            int index = BorderApplier.getSelectionIndex(objs);
            AttrTable clibcfmt = objs[0].getShareAttLib();
            type1 = CellAttributes3.getFillType(clibcfmt, 0x10000017, index);
            int neg1 = CellAttributes3.getFillStyle(clibcfmt, 0x10000017, index);
            // Normalises the fill to menu categories: 0 when the fill type is 0; otherwise style 0
            // gives 2, styles 1 and 3 give 3, style 2 gives 4, and any other style keeps the raw
            // fill type.
            type1 = (type1 == 0 ? 0 : (neg1 == 0 ? 2 : (neg1 == 1 || neg1 == 3 ? 3 : (neg1 == 2 ? 4 : type1))));

            if (type1 == 2){
                Object[] objs1 = AttLibUtil.getGradientInfo(clibcfmt, 0x10000017, index, palette, idxs);
                // A gradient whose fifth info entry is null counts as single-colour. It is
                // downgraded to type1 1, and neg = 1 forces both light and dark variants to
                // appear.
                if (objs1 != null && objs1.length > 4 && objs1[4] == null){
                    type1 = 1;
                    neg = 1;
                }
            }

            int fl = CellAttributes3.getGradientType(clibcfmt, 0x10000017, index);
            boolean is = fl == 0 ? true : false;
            // ps is {gradientType, parameter}: the angle for linear gradients (type 0) and the
            // focus otherwise. It is matched against the preset variant table below.
            int fk = is ? CellAttributes3.getGradientAngle(clibcfmt, 0x10000017, index) : CellAttributes3.getGradientFocus(clibcfmt, 0x10000017, index);
            ps = new int[]{fl, fk};
        }else{
            type1 = AttLibUtil.getSelectionFillType(objs);
            if (type1 == 2){
                Object[] is = AttLibUtil.getSelectionGradientInfo(objs);
                if(is != null && is.length > 4 && is[4] == null){
                    type1 = 1;
                    neg = 1;
                }
            }
            ps = AttLibUtil.getSelectionGradientParams(objs);
        }

        type = type1 == 2 ? 1 : 2;
        int index = -1, value = -1;
        if (type == 1){
            menu.add(createMenu(4458));
            if (ps != null){
                int fl = ps[0], fl2 = ps[1];
                // Searches the 13 preset variants for one whose type and angle (type 0) or focus
                // (type 1) match. When there is no match, index stays -1 and value stays -1.
                for(int i = 0; i < 13; i++){
                    int[] is = IconStyles.getVariantParams(i);
                    if(is[0] == fl && (fl == 0 && is[1] == fl2 || fl == 1 && is[2] == fl2)){
                        index = i;
                        break;
                    }
                }
            }
            boolean enable = (mainControl.getActionStates().isEnabled(320));
            // Preset values start at 340, so variant 3 maps to action value 343.
            value = index < 0 ? -1 : (340 + index);
            mainControl.getActionStates().setEnabled(830, enable);
            if (enable){
                mainControl.getActionStates().setMask(830, ~MASK_AUTOSHAPE);
            }
            mainControl.getActionStates().setValue(830, value);
        }else if(type == 2){
            Color bColor = null;
            if(type1 == 1 && objs != null && objs.length > 0){
                ISolidObject solidObject = objs[0];
                DrawObject drawingObject = solidObject.getParent();
                ColorPalette palette = drawingObject == null ? mainControl.getColorPalette() : drawingObject.getColorPalette();
                int[] idxs = drawingObject == null ? null : drawingObject.getColorMapping();
                bColor = CellAttributes3.getFillColor(solidObject.getShareAttLib(), 0x10000017, solidObject.getFillAttLib(), palette, idxs);
            }

            // A white base colour suppresses the lighter variant and a black one the darker
            // variant, since neither could change. A single-colour gradient (neg != 0) always
            // offers both. When bColor is null, both are shown.
            if (neg != 0 || !Color.white.equals(bColor)){
                menu.add(createMenu(4456));
            }
            if (neg != 0 || !Color.black.equals(bColor)){
                menu.add(createMenu(4457));
            }
        }
        menu.addSeparator();
        menu.add(jmi = createMenu(4459));
        // Action 830 is set again here, after the separator item, so its enabled state and mask
        // also cover the type 2 branch, which does not set them above.
        boolean enable = (mainControl.getActionStates().isEnabled(320));
        mainControl.getActionStates().setEnabled(830, enable);
        if(enable)
            mainControl.getActionStates().setMask(830, ~MASK_AUTOSHAPE);
        mainControl.getActionStates().setValue(830, value);
        // Dereferences objectInfo without a null check, so it relies on objectInfo being set
        // whenever this menu is built.
        mainControl.getActionStates().setEnabled(1096, enable && !objectInfo.hasCanvas());
        jmi.setEnabled(enable);
    }
    
    /**
     * Text counterpart of createGradientMenu. It draws the state from the current text style and
     * uses action 831, with preset values based at 545, instead of 830 and 340.
     */
    private void createGradientMenuForText(EMenu menu) {
        menu.add(createMenu(4524));

        StyleAttributes style = FormatUtil.getTextStyle(mainControl);
        int type1 = style.getFillType();
        int neg = 0;
        if (type1 == 2 && style.isSingleColorGradient()) {
            type1 = 1;
            neg = 1;
        }

        int type = type1 == 2 ? 1 : 2;
        int index = -1, value = -1;
        if (type == 1) {
            menu.add(createMenu(4527));
            int fl = style.getGradientType();
            // The parameter is a float here, so matching against the integer variant table needs
            // an exact integral value.
            float fl2 = fl == 0 ? style.getGradientAngle() : style.getGradientFocus();
            for (int i = 0; i < 13; i++) {
                int[] is = IconStyles.getVariantParams(i);
                if (is[0] == fl && (fl == 0 && is[1] == fl2 || fl == 1 && is[2] == fl2)) {
                    index = i;
                    break;
                }
            }
            
            value = index < 0 ? -1 : (545 + index);
        } else if (type == 2) {
            Color bColor = null;
            if (type1 == 1) {
                int colorIndex = style.getColorIndex();
                if (colorIndex >= 0) {
                    ColorPalette colorPalette = mainControl.getColorPalette();
                    if (colorPalette != null) {
                        ColorScheme colorScheme = style.getColorScheme();
                        // The theme colour comes from the palette plus the colour mapping,
                        // adjusted by the scheme if there is one. When that yields nothing, the
                        // explicit style colour is used, then the default colour.
                        bColor = colorScheme != null ? colorScheme.adjustColor(colorPalette.getColor(mainControl.getColorMapping(), colorIndex), 0) : colorPalette.getColor(mainControl.getColorMapping(), colorIndex);
                    }
                }
                
                if (bColor == null) {
                    bColor = style.getColor();
                    if (bColor == null) {
                        bColor = IconStyles.getDefaultColor(mainControl);
                    }
                }
            }

            if (neg != 0 || !Color.white.equals(bColor))
                menu.add(createMenu(4525));
            if (neg != 0 || !Color.black.equals(bColor))
                menu.add(createMenu(4526));
        }
        menu.addSeparator();
        menu.add(createMenu(4528));
        boolean enable = mainControl.getActionStates().isEnabled(515);
        mainControl.getActionStates().setEnabled(831, enable);
        
        mainControl.getActionStates().setValue(831, value);
    }

    private Component createMenu(int actionID){
        // The control flags are the action manager's flag in the high 16 bits OR 2. Controls that
        // are not AWT Components come back as null.
        Object button = mainControl.actionManager.createControl(actionID, (mainControl.actionManager.getFlag() << 16) | 2);
        return button instanceof Component ? (Component)button : null;
    }

    /**
     * Returns the preset shadow index only for a plain preset: any X/Y offset, or shadow off,
     * gives -1. It also refreshes the shadow action masks as a side effect.
     */
    public int getSelectedShadowTypeIndex(){
        // The cast assumes objectInfo is a ShapeToolbarState whenever anything is selected.
        int selectedShadowType = selectSize > 0 ? ((ShapeToolbarState)objectInfo).getShadowTypeIndex() : -1;
        int x = objectInfo == null ? 0 : objectInfo.getXOff();
        int y = objectInfo == null ? 0 : objectInfo.getYOff();
        setShadowState();
        // Dereferences objectInfo even when the null checks above chose 0 offsets, so objectInfo
        // must be non-null here.
        if (x != 0 || y != 0 || !objectInfo.isShadowOn())
            selectedShadowType = -1;
        return selectedShadowType;
    }

    public void getDrawingShadow2010(EMenu jpmShadow){
        jpmShadow.add(createMenu(1502));
        jpmShadow.add(createMenu(1504));
        jpmShadow.add(createMenu(1514));
        jpmShadow.add(createMenu(1524));
        jpmShadow.addSeparator();
        EMenuItem smi = ColorPanel.getButton(jpmShadow, "阴影设置(S)...", 'S', 5383, mainControl.actionManager.getAction(373),
                mainControl.viewState.isVisible(16));
        jpmShadow.add(smi);
    }

    public void getDrawingShadow(EMenu jpmShadow) {
        EMenuItem smi = ColorPanel.getButton(jpmShadow, "阴影设置(S)...", 'S', 5383, mainControl.actionManager.getAction(373),
                mainControl.viewState.isVisible(16));
        ColorPanel shadowSettingPanel = ColorPanel.getPanel(jpmShadow, null, null, null, null, null, smi,
                0, 4 * ColorPanel.PALLETTE_OTHER,
                6 * ColorPanel.PALLETTE_OTHER + ColorPanel.PALLETTE_TOP * 2);
        Action right_shadow_shadow = mainControl.actionManager.getAction(0x172);
        Action right_shadow_Noshadow = mainControl.actionManager.getAction(0x173);
        Action right_shadow_move = mainControl.actionManager.getAction(0x174);
        int type = selectSize > 0 ? objectInfo.getShadowType() : -1;
        int x = objectInfo == null ? 0 : objectInfo.getXOff();
        int y = objectInfo == null ? 0 : objectInfo.getYOff();
        setShadowState();
        // "No shadow" is selected for type 20 or for a known type with shadow switched off.
        shadowSettingPanel.addTitleMenu("无阴影", null, null, right_shadow_Noshadow,
                type == 20 || type != -1 && !objectInfo.isShadowOn() ? true : false,
                0, 20);
        // Twenty preset buttons use icons 1469–1488 and shadowLabels[0..19]. Each preset is bound
        // to one of three shadow actions by index.
        for (int i = 0; i < 20; i++) {
            EMenuItem btn = shadowSettingPanel.createButton(i,
                    ImageLoader.getIcon(1469 + i),
                    PresetTables.shadowLabels[i],
                    0x400 | ColorPanel.PALLETTE_OTHER,
                    5120);
            if (i == 0 || i == 1 || i == 4 || i == 5 || i == 0x0D)
                btn.setAction(right_shadow_Noshadow);
            else if (i == 0x0C || i == 0x10 || i == 0x11)
                btn.setAction(right_shadow_move);
            else
                btn.setAction(right_shadow_shadow);
            // A preset is marked only when it matches the type with zero offsets and shadow on,
            // which agrees with getSelectedShadowTypeIndex.
            if (i == type && x == 0 && y == 0 && objectInfo.isShadowOn())
                btn.setSelected(true);
            shadowSettingPanel.add(btn);
        }
    }

    private void setShadowState() {
        // The shadow count picks the mask set. -1 (nothing or an animation path selected) masks
        // all three actions. 5 leaves only the no-shadow action available, and 8 also the move
        // action. Any other count leaves all three available.
        int shadowOn = objectInfo == null || objectInfo.isAnimationPath() ? -1 : objectInfo.getShadowCount();
        if (shadowOn == -1) {//没有支持阴影的对象选中
            mainControl.getActionStates().setMask(0x172, MASK_AUTOSHAPE);
            mainControl.getActionStates().setMask(0x173, MASK_AUTOSHAPE);
            mainControl.getActionStates().setMask(0x174, MASK_AUTOSHAPE);
        } else if (shadowOn == 5) {
            mainControl.getActionStates().setMask(0x172, MASK_AUTOSHAPE);
            mainControl.getActionStates().setMask(0x173, ~MASK_AUTOSHAPE);
            mainControl.getActionStates().setMask(0x174, MASK_AUTOSHAPE);
        } else if (shadowOn == 8) {
            mainControl.getActionStates().setMask(0x172, MASK_AUTOSHAPE);
            mainControl.getActionStates().setMask(0x173, ~MASK_AUTOSHAPE);
            mainControl.getActionStates().setMask(0x174, ~MASK_AUTOSHAPE);
        } else {
            mainControl.getActionStates().setMask(0x172, ~MASK_AUTOSHAPE);
            mainControl.getActionStates().setMask(0x173, ~MASK_AUTOSHAPE);
            mainControl.getActionStates().setMask(0x174, ~MASK_AUTOSHAPE);
        }
    }

    private void set3DState() {
        // 3D is available only with a selection that supports 3D and is not entirely PG free
        // tables.
        boolean state = selectSize > 0 && objectInfo.canMake3D() && !objectInfo.isAllPGFreeTable() ? true : false;
        mainControl.getActionStates().setMask(0x176, state ? ~MASK_AUTOSHAPE : MASK_AUTOSHAPE);
    }

    //护眼模式的自动颜色菜单
    public void getProtectedEyeModeColor(EMenu jpmDefaultColor) {
        Action defaultColorAction = mainControl.actionManager.getAction(0x39F);
        Color autoColor = mainControl.getViewSettings().getProtectedEyeColor();
        // Fixed RGB 207,232,204 is the auto colour swatch for this menu.
        ColorPanel.getColorPanel(jpmDefaultColor, "自动", "自动颜色",
                ColorUtil.colorOf(207,232,204), defaultColorAction, autoColor, "其他颜色(M)...", 0);
    }

    public void getFontColor(EMenu jpmLineColor) {
        ColorPanel panel = null;
        Action theAction = mainControl.actionManager.getAction(0x142);
        Object colorData = null;
        StyleAttributes textProperty = FormatUtil.getTextStyle(mainControl);
        ObjectView iss = mainControl.getSheetView() == null ? null : mainControl.getSheetView().getObjectView();
        // Text style outside an object view: a non-solid fill is shown as the sentinel colour
        // (1,1,1) instead of a real colour.
        if (textProperty != null && iss == null) {
            colorData = textProperty.getFillType() == 1 ? textProperty.getColor() : new Color(1, 1, 1);
        } else
            colorData = mainControl.getFormatState().fontColor;
        Color autoColor = UIConstants.WINDOW_FONTCOLOR;
        Color[] themeColors = null;
        int representedIndex = -1;
        ColorScheme scheme = null;
        String autoText = "自动";
        Boolean isTrans = Boolean.FALSE;
        CallbackHandler jhd;
        int[] mappingTable = null;
        int noteIndex2 = mainControl.getFormatState().fontColorMode;
        AttrOps attrs = ChartUtils.findSelectedChart(mainControl, false, false);
        if (mainControl.appMode == 2 && (jhd = mainControl.getCallbackHandler()) != null && attrs == null) {
            int oldColor = mainControl.getFormatState().fontColorIndex;
            mappingTable = ShapeUtil.getSelectionIndexes(mainControl);
            themeColors = (Color[]) jhd.queryValue(14, null);
            // Assumes the queried theme array is non-null and has at least two entries. Entry 1 is
            // the automatic font colour.
            autoColor = themeColors[1];
            representedIndex = ColorUtil2.resolveColorIndex(oldColor, mappingTable, true);
            // Comparing in the low 16 bits keeps only the 12 theme slots (0–11). Anything else
            // drops the theme index and the scheme.
            if ((short) representedIndex >= 0 && (short) representedIndex < 12)
                scheme = mainControl.getFormatState().colorScheme;
            else
                representedIndex = -1;
            if (representedIndex >= 0)
                colorData = scheme != null ? scheme.adjustColor(themeColors[mappingTable != null ? mappingTable[representedIndex] : representedIndex], 0) : themeColors[mappingTable != null ? mappingTable[representedIndex] : representedIndex];
            autoText = null;
        } else {
            // Passing the menu itself as colorData is a marker value, distinct from any Color or
            // null, used for "no specific colour".
            if (noteIndex2 == -2 && colorData == null)
                colorData = jpmLineColor;
            if (textProperty != null && textProperty.isMixed()) {
                colorData = jpmLineColor;
                representedIndex = -1;
            }
        }
        jpmLineColor.exFlag |= 0x200000;
        if (mainControl.appMode == 2 && attrs == null) {
            if (!(colorData instanceof Color))
                colorData = null;
            ColorPanel.getColorPanel2020(jpmLineColor, themeColors, mappingTable, theAction, new Object[] { colorData, representedIndex, scheme, autoColor, isTrans, Boolean.FALSE }, "其他颜色(M)...", 12, 0);
        } else {
            panel = ColorPanel.getColorPanel(jpmLineColor, autoText, "自动颜色", autoColor, theAction, colorData, "其他颜色(M)...", themeColors == null ? 0 : representedIndex < 0 ? -1 : 1);
            if (themeColors != null)
                panel.addColors(theAction, autoText != null ? ColorPanel.ITEM_HEIGHT : 0, themeColors,
                        mainControl.getActionStates().isEnabled(0x142) ? ColorMarks.active : null, representedIndex);
        }

    }

    //字体颜色
    public void getFontColor2010(EMenu jpmLineColor) {
        Action theAction = mainControl.actionManager.getAction(0x142);

        StyleAttributes textProperty = FormatUtil.getTextStyle(mainControl);
        // Without a text style this defers entirely to getFontColor.
        if (textProperty == null) {
            getFontColor(jpmLineColor);
            return;
        }
        int colorMode = textProperty.getFillType();
        Object colorData = colorMode == 1 ? textProperty.getColor() : new Color(1, 1, 1);
        Color autoColor = UIConstants.WINDOW_FONTCOLOR;
        Boolean isTrans = Boolean.FALSE;
        Color[] themeColors = null;
        int representedIndex = textProperty.getColorIndex();
        ColorScheme scheme = textProperty.getColorScheme();
        int colorIndex2 = textProperty.getThemeColorIndex();
        int[] mappingTable2 = null;
        ColorPalette colorPalette = null;
        CallbackHandler jhd;

        colorPalette = mainControl.getColorPalette();
        if (mainControl.appMode == 2 && (jhd = mainControl.getCallbackHandler()) != null) {
            int oldColor = mainControl.getFormatState().fontColorIndex;
            mappingTable2 = ShapeUtil.getSelectionIndexes(mainControl);

            // Fill mode 0 (none) clears the colour and theme index. Modes other than 1 (solid)
            // clear only the theme index.
            if (colorMode == 0) {
                colorData = null;
                oldColor = -1;
            } else if (colorMode != 1) {
                oldColor = -1;
            }

            themeColors = (Color[]) jhd.queryValue(14, null);
            // Reads colorPalette without a null check in mode 2.
            autoColor = colorPalette.getColor(mappingTable2, 1);
            if(colorIndex2 >= 0){
                autoColor = AttrStyleApplier.resolveColor(mainControl.getColorTheme(), mappingTable2, colorIndex2);
            }

            representedIndex = ColorUtil2.resolveColorIndex(oldColor, mappingTable2, true);
            if ((short) representedIndex >= 0 && (short) representedIndex < 12)
                scheme = mainControl.getFormatState().colorScheme;
            else
                representedIndex = -1;
            if (textProperty.isMixed()) {
                colorData = null;
                representedIndex = -1;
            }
            if (representedIndex == -1){
                // colorIndex2 -2 clears the shown colour. A valid theme index with solid fill but
                // no matched slot sets isTrans, the fifth panel argument.
                if(colorIndex2 == -2) colorData = null;
                else if(colorIndex2 >=0 && colorMode == 1) isTrans = Boolean.TRUE;
            }
        } else {
            if (textProperty.isMixed()) {
                colorData = jpmLineColor;
                representedIndex = -1;
            }

            if (colorIndex2 == -2 && representedIndex == -1) {
                colorData = jpmLineColor;
            }
        }
        jpmLineColor.exFlag |= 0x200000;
        int flag = 0;
        boolean disable = textProperty.getFillType() == 0 ? true : false;
        if (mainControl.appMode == 2) {
            if (!(colorData instanceof Color))
                colorData = null;
            ColorPanel.getColorPanel2020(jpmLineColor, themeColors, mappingTable2, theAction, new Object[] { colorData, representedIndex, scheme, autoColor, isTrans, disable }, new Object[] { "其他颜色(M)..." }, 14, 0);
        } else {
            // flag is always 0 here, so mode 0 always uses layout 0. Other modes follow the fill
            // menu's encoding.
            ColorPanel panel = ColorPanel.getColorPanel(jpmLineColor, "无填充颜色", "无填充颜色", null, theAction, (disable ? Boolean.TRUE : colorData), new Object[] { "其他颜色(M)..." }, mainControl.appMode == 0 ? (flag == 0 ? 0 : 4096) : (mainControl.appMode == 2 ? 0 : 256) | ((themeColors == null ? 0 : representedIndex < 0 ? -1 : 1) & 0xff));
            if (mainControl.appMode == 1
                    || mainControl.appMode == 3) {
                // With no concrete colour, no theme slot, and a theme index that is valid or -2,
                // "auto" is ticked instead, unless the selection is mixed.
                if ((colorData == null || colorData == jpmLineColor) && representedIndex == -1 && (colorIndex2 >= 0 || colorIndex2 == -2) && !textProperty.isMixed()) {
                    colorData = Boolean.TRUE;
                }
                panel.addTitleMenu("自动", "自动颜色", UIConstants.WINDOW_FONTCOLOR, theAction, colorData == Boolean.TRUE ? Boolean.TRUE : Boolean.FALSE, ColorPanel.ITEM_HEIGHT, 51);
            }
        }
        // 81920 is a view-manager state tested alongside a non-zero selection type to decide
        // whether the extra items are added.
        boolean isMultipleCol = mainControl.getViewManager().hasState(81920);
        if (mainControl.extendedMenus && (mainControl.getSelectionType() != 0 || isMultipleCol)) {
            jpmLineColor.addSeparator();
            jpmLineColor.add(createMenu(4522));
            jpmLineColor.add((EMenuItem) createMenu(4523));
            jpmLineColor.add(createMenu(4529));
        }
    }

}
