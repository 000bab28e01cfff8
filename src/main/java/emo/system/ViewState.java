package emo.system;

import game.commonkit.ChartUtils;
import game.commonkit.ColorUtil2;
import emo.commonkit.font.FontFileParseKit;
import app.chart.style2.NumberUtils2;
import app.props.ColorScheme;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.interfaces.spreadsheet.ObjectMediatorHub;

import java.awt.Color;

/**
 * Holds the current formatting and view state, and pushes it into the owner's action controls.
 */
public class ViewState {

    AppContext2 owner;

    public String fontName;

    public String fontFamily;

    public float fontSize;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public Color fontColor;
    public boolean shadow;
    public boolean outline;
    public boolean strikeThrough;
    public int alignment;
    public int pageCount;
    public int lineCount;
    public int columnCount;
    public boolean printable;
    public Color fillColor;
    public int lineSpacing;
    public ColorScheme colorScheme;
    public int styleIndex;
    public int weight;
    public Object cachedValue;
    public Color borderColor;
    public int pointLevel = 6;
    public boolean visibleFlag;
    public Color backgroundColor;
    public int markerIndex = -1;
    public ColorScheme secondaryScheme;
    public int margin;
    public float scale;
    public byte encoding;
    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    public int indentLevel;
    public byte charset;
    public boolean wrapText;
    public boolean shrinkToFit;
    public boolean locked;
    public boolean hidden;
    public boolean merged;
    public boolean editable;
    public int rotation;
    public int indent = -1;
    public boolean selectedFlag;
    public boolean focusedFlag;
    public int lineStyle = 1;
    public int cellPadding = 8;
    public int zoomLevel = 1;
    public int tabStop = -1;
    public ColorScheme activeScheme;
    public int dirty;
    public int orientation;
    public int alignH = 2;
    public Color gridColor;
    public int gridStyle = -1;
    public ColorScheme gridScheme;
    public int gridWidth = 2;
    public Color guideColor;
    public int guideStyle = -1;
    public ColorScheme guideScheme;
    public Object guideData;
    public Object cacheData;
    public int stepSize = 1;
    public ColorScheme stepScheme;
    public Object resultA;
    public Object resultB;
    public Object resultC;
    public boolean pendingFlag;
    public boolean dirtyFlag;
    public boolean busyFlag;
    public int pendingCount;
    public boolean enabledFlag;
    public boolean focusFlag;
    public boolean autoFit = true;
    public boolean suppressed;
    public int selectionMode = 0;
    public String[] fontNames;

    public String[] fontFamilies;

    public int scaleMode = 0;
    public int defaultSize = 14;
    public int defaultStyle = 2;
    public boolean modified;
    /** Line spacing shown as automatic, and the spacing item index it maps to. */
    public boolean autoSpacing;
    public int spacingIndex;
    /** The colour, palette index and scheme of the theme colour menu. */
    public Color themeColor;
    public int themeIndex;
    public ColorScheme themeTint;
    /** The line colour, its palette index and scheme. */
    public Color lineColor;
    public int lineColorIndex;
    public ColorScheme lineColorTint;
    /** The fill colour's palette index (-2: no fill) and scheme. */
    public int fillColorIndex;
    public ColorScheme fillColorTint;
    /** The spacing colour and its mode (0: not yet read). */
    public Color spacingColor;
    public int colorMode;
    /** 1 when the default text colour is black, else -1. */
    public int textColorMode;
    public Color inkColor;
    /** The view mode: 1 is the read-only page view in which editing commands are off. */
    public int viewMode;
    /** The display mode that menu state 0x105F reports: -1, 1 or 2, and 0 for the normal view. */
    public int mode;
    /** The document is open for reading only. */
    public boolean readOnly;
    public boolean viewOnly;
    /** The document kind, as the document type constants number it. */
    public int docType;
    public boolean protectedMode;
    /** 0 while the sheet is unprotected, 1 while its protection is shown in force. */
    public int protectionMode;
    /** The panes are frozen. */
    public boolean frozen;
    /** The line types, colours, palette indexes and schemes of the two border sides last applied. */
    public int index1;
    public int index2;
    public Color color1;
    public Color color2;
    public int colorIndex1;
    public int colorIndex2;
    public ColorScheme scheme1;
    public ColorScheme scheme2;
    /** The underline last chosen, and the one last applied to a shape. */
    public int underlineType;
    public Color underlineColor;
    public int underlineColorType;
    public int underlineColorIndex;
    public ColorScheme underlineScheme;
    public int underlineStyle;
    public boolean underlined;
    public int appliedUnderlineType;
    public Color appliedUnderlineColor;
    public int appliedUnderlineColorType;
    public ColorScheme appliedUnderlineScheme;
    /** The border shares the underline's type, colour and scheme by default. */
    public int borderType;
    public int borderColorIndex;
    public ColorScheme borderScheme;
    public int predefinedStyle;
    /** The border (index of border menu 319) last applied to the cells; subcode 449 applies it again. */
    public int borderIndex;
    /** The value the menu item held before a preview began, put back when the preview ends. */
    public Object lastMenuValue;
    /** Selection state of the sheet's drawing layer. */
    public boolean shapeSelected;
    public boolean canvasSelected;
    public boolean inFrame;
    public boolean commentShown;
    public boolean commentInSelection;
    public boolean multiSelect;
    public boolean verticalText;
    public boolean penMode;
    public Object arrangeData;
    /** A state update waits for the next refresh. */
    public boolean pendingUpdate;
    /** Cell input and in-cell editing. */
    public boolean inputMode;
    public boolean inlineEdit;
    public boolean linkMode;
    public boolean formulaMode;
    public boolean showSelection = true;
    /** The depth of nested batch edits; while above 0 only the models are told of changes. */
    public int batchDepth;
    public boolean expandToTable = true;
    /** The active sheet's zoom factor (1 is 100%) and layer visibility. */
    public float zoom = 1.0f;
    public boolean layerVisible;
    /** 1 or -1 while a state change is pending in that direction, else 0. */
    public byte pendingDirection;
    public int styleKind;
    public boolean isDefaultMode;
    public int level;
    public Object extraData;
    public int index;
    public boolean modeSpecified;
    public boolean inMode;
    public int viewOffset;
    public int defaultFillInfo;
    public boolean shapeFill;
    public int wordArtIndex;

    /**
     * The owner supplies the action manager and command queue used by every apply method.
     */
    public ViewState(AppContext2 owner) {
        this.owner = owner;
    }

    /**
     * When bit 30 of flags is clear, the resolved value is written back as property 9.
     */
    public Object resolveMenuValue(int id, int code, int flags, EMenuItem item) {
        Object value = null;
        // Button menus read their current value back from property 9 instead of mapping the code.
        if (item instanceof EButtonMenu) {
            value = owner.actionManager.getProperty(id, 9);
        } else if (code == 40) {
            value = Boolean.FALSE;
        } else if (code == 50) {
            value = null;
        } else if (code >= 64 && code < 134) {
            value = ColorUtil2.paletteColor(code);
        }
        if ((flags & 1073741824) == 0) {
            owner.actionManager.setProperty(id, 9, 111, value);
        }

        // Id 323 stores into resultA, and every other id stores into resultB.
        if (id == 323) {
            this.resultA = value;
        } else {
            this.resultB = value;
        }

        return value;
    }

    /**
     * Only the low 8 bits are kept, so 0x1FF becomes 255. The same index goes to all eight colour
     * actions before one refresh.
     */
    public void applyColorIndex(int index) {
        int colorIndex = index & 255;
        this.dirty = colorIndex;
        ActionManager actions = this.owner.actionManager;
        actions.setSelectedIndex(55, colorIndex);
        actions.setSelectedIndex(56, colorIndex);
        actions.setSelectedIndex(59, colorIndex);
        actions.setSelectedIndex(57, colorIndex);
        actions.setSelectedIndex(58, colorIndex);
        actions.setSelectedIndex(267, colorIndex);
        actions.setSelectedIndex(268, colorIndex);
        actions.setSelectedIndex(269, colorIndex);
        this.owner.commands.refresh(1025);
    }

    /**
     * When nothing is selected outside edit mode, and force is false, styles 4, 5 and 7 become -1,
     * 4 and 5.
     */
    public void applyPageStyle(int style, boolean force) {
        int value = style;
        AppContext2 context = this.owner;
        if (context.editMode == 0 && context.autoShapeManager.selectSize == 0 && !force) {
            ObjectMediatorHub hub = context.getMediatorHub();
            boolean remap = true;
            // The remap is skipped when the hub reports true for query 36 and a chart type is
            // active.
            if (hub != null && hub.invoke(36, null) == Boolean.TRUE && ChartUtils.getChartType(this.owner) >= 0) {
                remap = false;
            }

            if (remap) {
                if (style == 4) {
                    value = -1;
                } else if (style == 5) {
                    value = 4;
                } else if (style == 7) {
                    value = 5;
                }
            }
        }

        ActionManager actions;
        if (value > 0) {
            actions = this.owner.actionManager;
            actions.setSelectedIndex(300, value & 255);
            // Action 301 gets the value itself only if it fits in 8 bits, otherwise 5. For
            // example, 0x105 yields 5.
            actions.setSelectedIndex(301, value >> 8 == 0 ? value : 5);
        } else {
            // Zero or negative values go to both actions unmasked.
            actions = this.owner.actionManager;
            actions.setSelectedIndex(300, value);
            actions.setSelectedIndex(301, value);
        }
    }

    /**
     * Pushes the font fields into their actions. The font name label is left unchanged when
     * fontName is null.
     */
    public void applyCharFormat(boolean force) {
        ActionManager actions = this.owner.actionManager;
        if (this.fontName != null) {
            actions.setLabel(295, this.fontName);
        }

        actions.setLabel(297, FontFileParseKit.getRealFamily(this.fontFamily));
        actions.setLabel(298, NumberUtils2.format(this.fontSize));
        actions.setSelectedState(299, 1, this.bold);
        actions.setSelectedState(299, 2, this.italic);
        // Shadow wins over outline, and -1 means neither is set.
        actions.setSelectedIndex(931, this.shadow ? 14 : (this.outline ? 4 : -1));
        actions.setSelectedState(784, 13, this.strikeThrough);
        actions.setProperty(299, 8, 3, this.underline ? Boolean.TRUE : Boolean.FALSE);

        this.applyPageStyle(this.alignment, force);
        // The printable flag is shown only in edit mode 0 and is forced off otherwise.
        if (this.owner.editMode == 0) {
            actions.setSelectedFlag(306, this.printable);
        } else {
            actions.setSelectedFlag(306, false);
        }

        int count = this.pageCount;
        actions.setSelectedIndex(303, count);
        actions.setState(303, count);
    }

    /**
     * The settings flag is stored first so that the refresh below sees the new state.
     */
    public void applyEditMode(boolean enabled) {
        app.settings.DocumentSettings settings = this.owner.docSettings;
        ActionManager actions = this.owner.actionManager;
        settings.enabled = enabled;
        if (enabled) {
            actions.setCheckStatus(18, 2);
            actions.setCheckStatus(19, 2);
        } else {
            actions.setCheckStatus(18, -3);
            actions.setCheckStatus(19, -3);
        }

        actions.setSelectedFlag(188, enabled);
        actions.setState(188, enabled ? 1 : 0);
        actions.setCheckStatus(426, enabled ? -3 : 2);
        this.owner.commands.refresh(2048);
        // Option 15 is persisted only while view flag bit 5 is clear.
        if ((this.owner.viewFlags & 32) == 0) {
            settings.setOption(15, enabled, false);
        }

    }


}
