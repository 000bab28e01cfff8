/*
 * Keeps the application's shared ViewState and action states in step with a SheetView.
 * syncFromSheet pulls selection, comment, zoom, protection and layer facts from the active sheet
 * model. applyEditState derives font, style, mode and alignment states from the content and style
 * being edited. onPropertyChanged applies single named changes pushed from elsewhere. All three
 * write fields of the view's ObjectStateController painter and share the ViewState taken from the
 * app context at construction; syncFromSheet writes state without refreshing commands, while
 * onPropertyChanged refreshes or updates CommandStateController itself.
 */
package app.sheet.view;

import app.doc.model.TextRun;
import app.format2.CellStyle2;
import app.chart.style2.CharacterStyle;
import app.chart.interaction.SheetShapeModel;
import app.sheet.edit.SheetUtil;
import app.tablestyle.StyleManager;
import game.commonkit.DocumentFileKit;
import game.commonkit.SheetUtils;
import emo.commonkit.font.FontUtils;
import emo.doors.CellRange;
import emo.doors.DoorsConfig;
import emo.doors.Disposable;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.ActionManager;
import emo.system.CommandStateController;
import emo.system.ViewState;

import java.util.Vector;

public class SheetStateSync implements Disposable {

    private ViewState viewState;
    private SheetView owner;
    private static boolean firstUpdate = true;

    /**
     * Property names accepted by onPropertyChanged; they are matched with equals, so names must be
     * exact.
     */
    protected static final String DISPLAY_OBJECT_KEY = "DISPLAY_OBJECT";
    protected static final String HAS_SHEET_HIDDEN_KEY = "HAS_SHEET_HIDDEN";
    protected static final String CELL_ADDRESS_INPUT_KEY = "CELL_ADDRESS_INPUT";
    protected static final String SHEETNAME_EDITING_KEY = "SHEETNAME_EDITING";
    protected static final String CELL_SELECTION_KEY = "CELL_SELECTION";
    protected static final String MULTI_SHEET_SELECTION_KEY = "MULTI_SHEET_SELECTION";
    protected static final String MULTI_SHEET_SELECTION_FOR_MACRO_KEY = "MULTI_SHEET_SELECTION_FOR_MACRO";
    protected static final String ZOOM_KEY = "ZOOM";

    public SheetStateSync(SheetView view) {
        this.owner = view;
        this.viewState = view.getAppContext().getViewState();
    }

    protected void syncFromSheet() {
        SpreadsheetView sheet = this.owner.getSheet();
        SheetModel2 model = sheet.getActiveSheet();

        // commentInSelection becomes true if any selected range holds the anchor cell of any
        // comment; the break leaves only the inner loop, and a null comment list leaves the flag
        // false.
        Vector ranges = model.getSelectionList();
        Vector comments = ((SheetShapeModel)model.getShapeModel()).getComments();
        int count = ranges.size();
        this.viewState.commentInSelection = false;
        for (int i = 0; i < count; i++) {
            CellRange range = (CellRange)ranges.get(i);
            if (comments != null) {
                for (int k = 0; k < comments.size(); k++) {
                    ISolidObject obj = (ISolidObject)comments.get(k);
                    if (range.contains(obj.getCommentRow(), obj.getCommentColumn())) {
                        this.viewState.commentInSelection = true;
                        break;
                    }
                }
            }
        }
        this.viewState.zoom = model.getZoomFactor();
        // Zoom is shown as a whole percent by truncation: 1.25 gives 125%, 0.333 gives 33%.
        this.owner.getAppContext().getActionManager().setLabel(294, (int)(this.viewState.zoom * 100.0f) + "%");
        this.viewState.layerVisible = model.isLayerVisible();

        ObjectStateController targetPainter = this.owner.getPainter();
        targetPainter.selectedRanges = this.owner.getSelectionHandler().getSelectedRanges();
        int selectionFlags = model.getProtectionFlags();
        // Protection bits under mask 3 drive action 277 and bits under mask 12 drive 278: flags 4
        // gives 277 state 0 and 278 state 1.
        this.owner.getAppContext().getActionManager().setState(277, (selectionFlags & 3) != 0 ? 1 : 0);
        this.owner.getAppContext().getActionManager().setState(278, (selectionFlags & 12) != 0 ? 1 : 0);
        targetPainter.flagValue = this.owner.getSelectionModel().getSelectionFlag();

        // pendingDirection is 1 or -1 by isPendingState only when a pending state exists,
        // otherwise 0.
        if (this.owner.getAppContext().hasPendingState()) {
            this.viewState.pendingDirection = this.owner.getAppContext().isPendingState() ? (byte)1 : (byte)-1;
        } else {
            this.viewState.pendingDirection = (byte)0;
        }
        // Any count other than exactly one range, including none, counts as multi-select.
        this.viewState.multiSelect = this.owner.getSelectionModel().getRanges().length != 1;
        targetPainter.isReadOnly = sheet.getSelectedItems().length != 0;
        targetPainter.hideFlag = model.getLayerMap() != null;
        this.viewState.visibleFlag = !sheet.isHidden();
    }

    /**
     * Pushes the edited content and style into viewState and the action manager. typeHint stays 0
     * for a Number, for empty text, for text led by other characters, and for a SheetStorage the
     * style allows objects for. Text led by a word or full-width character gets 1, and so does any
     * other object, null included.
     */
    protected void applyEditState(SpreadsheetView sheet, Object state, CellStyle2 style, int hiddenFlag, int zoomLevel, int attrs) {
        int typeHint = 0;
        // This field is static, so the reset is seen process-wide and not only by this view.
        CharacterStyle.applyOnSet = false;
        if (firstUpdate) {
            firstUpdate = false;
        }

        boolean needFontMapping = false;
        if (state instanceof String) {
            String text = (String)state;
            if (text.length() > 0) {
                char ch = text.charAt(0);
                if (SheetUtils.isWordChar(ch) || SheetUtils.isFullWidthChar(ch)) {
                    typeHint = 1;
                } else if (needFontMapping && FontUtils.isWideChar(ch)) {
                    typeHint = 2;
                }
            }
        } else if (state instanceof TextRun) {
            String trimmed = SheetUtils.getTrimmedText((TextRun)state);
            if (trimmed != null && trimmed.length() > 0) {
                char ch = trimmed.charAt(0);
                if (SheetUtils.isWordChar(ch) || SheetUtils.isFullWidthChar(ch)) {
                    typeHint = 1;
                } else if (needFontMapping && FontUtils.isWideChar(ch)) {
                    typeHint = 2;
                }
            }
        } else if (!(state instanceof Number) && (style == null || !style.allowsObjects || !(state instanceof SheetStorage))) {
            typeHint = 1;
        }

        ActionManager actionManager = this.owner.getAppContext().getActionManager();
        // With a style, fontFamily defaults to defaultFamily, but a symbol font in primaryFamily
        // wins over one in fallbackFamily.
        if (style != null) {
            if (typeHint == 2) {
                this.viewState.fontFamily = style.primaryFamily;
            } else {
                this.viewState.fontFamily = style.defaultFamily;
                if (DocumentFileKit.isSymbolFont(style.primaryFamily)) {
                    this.viewState.fontFamily = style.primaryFamily;
                } else if (DocumentFileKit.isSymbolFont(style.fallbackFamily)) {
                    this.viewState.fontFamily = style.fallbackFamily;
                }
            }

            this.viewState.fontSize = style.fontSize;
            this.viewState.bold = (style.styleFlags & 1) != 0;
            this.viewState.italic = (style.styleFlags & 2) != 0;
            this.viewState.underlined = style.underlineEnabled && style.underlineType > 0;
            this.viewState.underlineStyle = style.underlineType;
            this.viewState.underlineColor = style.underlineColor;

            this.viewState.styleKind = style.styleKind;
            this.viewState.isDefaultMode = style.mode == 0;
            actionManager.setSelectedIndex(326, style.mode);
            // Action 302 is forced on for styleKind 5 or 7 or level 3; otherwise it follows
            // allowAuto.
            actionManager.setSelectedFlag(302, style.styleKind != 5 &&
                    style.styleKind != 7 &&
                    style.level != 3 ? style.allowAuto : true);
            this.viewState.level = style.level;
            this.viewState.extraData = style.extra;
            this.viewState.index = style.index;

            // findEntry(1) is cast to StyleManager; when absent, the style list and fontName are
            // left untouched.
            StyleManager styleManager = (StyleManager)sheet.findEntry(1);
            if (styleManager != null) {
                actionManager.setValue2(295, "data", styleManager.getAllStyleNames());
                actionManager.setValue2(295, "displayData", null);
                this.viewState.fontName = styleManager.getStyleName(style.styleId);
            }
        } else {
            // From here style refers to the sheet default style, so the mark, alignment and
            // variant flags below read that default rather than staying off.
            style = sheet.getDefaultStyle();
            if (typeHint == 2) {
                this.viewState.fontFamily = style.primaryFamily;
            } else {
                // typeHint 0 picks the primary fallback name, 1 the secondary.
                this.viewState.fontFamily = typeHint == 0 ? DoorsConfig.primaryFallbackName : DoorsConfig.secondaryFallbackName;
            }

            this.viewState.fontSize = DoorsConfig.fontHeight;
            this.viewState.bold = false;
            this.viewState.italic = false;
            this.viewState.underlined = false;
            int modeId = SheetUtils.getNumericCode(this.owner.getAppContext());
            this.viewState.isDefaultMode = modeId == 0;
            actionManager.setSelectedIndex(326, modeId);

            this.viewState.styleKind = 0;
            actionManager.setSelectedFlag(302, false);
            this.viewState.level = this.viewState.level == 2 ? 2 : this.viewState.level;
            this.viewState.extraData = null;
            this.viewState.index = 0;

            StyleManager styleManager = (StyleManager)sheet.findEntry(1);
            String[] styleNames = styleManager == null ? null : styleManager.getAllStyleNames();
            if (styleNames != null) {
                actionManager.setValue2(295, "data", styleNames);
                actionManager.setValue2(295, "displayData", null);
                // A fixed style name is shown only when a style list exists.
                this.viewState.fontName = "常规";
            }
        }

        // An explicit hiddenFlag overrides the option: 2 means inMode and 1 means not; 0 falls
        // back to checking the option's mode for 2.
        this.viewState.modeSpecified = hiddenFlag != 0;
        this.viewState.inMode = this.viewState.modeSpecified ? hiddenFlag == 2 : this.owner.getAppContext().getOptions().getMode() == 2;
        this.viewState.viewOffset = zoomLevel;

        ObjectStateController targetPainter = this.owner.getPainter();
        // Bits 1, 2 and 4 of attrs enable actions 1170 to 1172, one each: attrs 5 enables 1170 and
        // 1172.
        actionManager.setEnabled3(1170, (attrs & 1) > 0);
        actionManager.setEnabled3(1171, (attrs & 2) > 0);
        actionManager.setEnabled3(1172, (attrs & 4) > 0);

        if ((attrs & 2) > 0) {
            targetPainter.editMode = 1;
        } else {
            targetPainter.editMode = 0;
        }
        targetPainter.editMode = attrs;
        targetPainter.attachedData = state;

        actionManager.setSelectedFlag(513, style == null ? false : style.hasMark ? style.markValue == 2 : false);

        // secondMarkValue 1 selects index 5 and 2 selects 6; anything else, or no second mark,
        // gives -1.
        boolean isPinyin = style == null ? false : style.hasSecondMark ? style.secondMarkValue == 1 : false;
        boolean isIMES = style == null ? false : style.hasSecondMark ? style.secondMarkValue == 2 : false;
        actionManager.setSelectedIndex(514, isPinyin ? 5 : (isIMES ? 6 : -1));

        boolean left = style == null ? false : style.hasBits ? (style.bitMask & 1) != 0 : false;
        boolean center = style == null ? false : style.hasBits ? (style.bitMask & 2) != 0 : false;
        boolean right = style == null ? false : style.hasBits ? (style.bitMask & 4) != 0 : false;
        boolean justify = style == null ? false : style.hasBits ? (style.bitMask & 8) != 0 : false;
        // Left wins over right, and right over justify: bitMask 12 has right and justify set and
        // gives 8. Center is reported on its own on 516.
        actionManager.setSelectedIndex(515, left ? 7 : (right ? 8 : (justify ? 9 : -1)));
        actionManager.setSelectedIndex(516, center ? 1 : -1);

        int vertical = -1;
        // variant 0 gives -1, 1 gives 10 and any other value 11, sent to both 518 and 517.
        if (style != null && style.variant != 0)
            vertical = style.variant == 1 ? 10 : 11;
        actionManager.setSelectedIndex(518, vertical);
        actionManager.setSelectedIndex(517, vertical);

        boolean overlap = SheetUtil.hasPartialOverlap(sheet.getActiveSheet());
        actionManager.setSelectedState(304, 1, overlap);
        actionManager.setProperty(304, 8, 1, overlap);

        // These four actions are enabled on every call regardless of the content.
        actionManager.setEnabled3(37, true);
        actionManager.setEnabled3(38, true);
        actionManager.setEnabled3(20, true);
        actionManager.setEnabled3(21, true);
    }

    /**
     * Routes one named property change into viewState or the painter, then refreshes command
     * state; unknown names do nothing. newValue is read as a Boolean or Float when it is one;
     * otherwise boolValue stays false and floatVal stays 1.0, so a ZOOM change with a non-Float
     * value resets zoom to 1.0.
     */
    public void onPropertyChanged(String propName, Object newValue) {
        boolean boolValue = false;
        float floatVal = 1.0F;
        ObjectStateController targetPainter = this.owner.getPainter();
        CommandStateController cmdState = this.owner.getAppContext().getCommandState();

        if (newValue instanceof Boolean) {
            boolValue = ((Boolean) newValue).booleanValue();
        } else if (newValue instanceof Float) {
            floatVal = ((Float) newValue).floatValue();
        }

        if (propName.equals(DISPLAY_OBJECT_KEY)) {
            this.viewState.visibleFlag = boolValue;
            cmdState.refresh();
        } else if (propName.equals(HAS_SHEET_HIDDEN_KEY)) {
            targetPainter.isReadOnly = boolValue;
            cmdState.refresh();
        } else if (propName.equals(SHEETNAME_EDITING_KEY)) {
            targetPainter.flagValue = boolValue;
            // Sheet-name editing marks command state busy instead of refreshing it.
            cmdState.setBusy(boolValue);
        } else if (propName.equals(CELL_SELECTION_KEY)) {
            // newValue must be a CellRange array here or the cast throws.
            targetPainter.selectedRanges = (CellRange[]) newValue;
            cmdState.refresh();
        } else if (propName.equals(MULTI_SHEET_SELECTION_KEY)) {
            this.viewState.multiSelect = boolValue;
            // Commands are updated only outside view mode 4 and painter mode 16384; the macro
            // variant below always refreshes.
            if (this.owner.getAppContext().getViewMode() != 4 && targetPainter.currentMode != 16384) {
                cmdState.update(-1);
            }
        } else if (propName.equals(MULTI_SHEET_SELECTION_FOR_MACRO_KEY)) {
            this.viewState.multiSelect = boolValue;
            cmdState.refresh();
        } else if (propName.equals(ZOOM_KEY)) {
            SheetView activeView = (SheetView) this.owner.getAppContext().getActiveView();
            // Zoom is applied only when the active view edits the same target, so a zoom change
            // from another view is ignored.
            if (activeView != null && activeView.getEditTarget() == this.owner.getEditTarget()) {
                this.viewState.zoom = floatVal;
                cmdState.refresh();
            }
        }
    }

    @Override
    public void dispose() {
        // Every method dereferences owner or viewState, so none may be called after dispose.
        this.owner = null;
        this.viewState = null;
    }
}
