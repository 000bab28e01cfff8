/*
 * Builds a settings panel of display options, fills it from the host's options and the active
 * spreadsheet view, and writes back only the options the user changed. The constructor only stores
 * its arguments, and buildControls does the real setup: it sets one mode flag from mode, snapshots
 * the current values into the *Old and *Mode fields through loadSettings, creates and places every
 * control, then enables or disables controls through updateEnabledState. applyChanges compares
 * each control against its snapshot, passes each difference to DocumentSettings, and also reports
 * it to DocumentTracker while the host is recording. clearReference drops the control and host
 * references once the panel is no longer needed.
 */
package app.backup.settings;
import ui.LayoutMetrics;
import ui.UiMetrics;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.ColorBox;
import emo.ebeans.EButtonGroup;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.doors.Document2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.model.DocumentModel;
import app.settings.DocumentSettings;
import app.macro.support.tracking.DocumentTracker;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Uses absolute positioning (null layout). Each control is placed with an x column and a running y
 * offset that buildControls computes from font metrics.
 */
public class DisplayOptionsPanel extends EPanel implements ActionListener {

    /**
     * Set to true at the end of buildControls, just before the enabled states are computed.
     * Nothing else in this panel reads it.
     */
    boolean initialized;

    private AppContext2 host;
    private EDialog dialog;
    /**
     * Only 0 to 3 set a mode flag in buildControls. With any other value all four flags stay
     * false, and applyChanges then writes only the shared settings.
     */
    private int mode;
    private ETitle displayTitle;
    private ETitle objectTitle;
    private ETitle commentTitle;
    private ETitle formatTitle;
    private ETitle outlineTitle;
    private ECheckBox taskPaneCheck;
    private ECheckBox slideTaskPaneCheck;
    private EComboBox sheetTagCombo;
    private ECheckBox autoWrapCheck;
    private ECheckBox statusBarCheck;
    private ECheckBox pageBreakCheck;
    private ECheckBox formulaCheck;
    private ECheckBox horizontalScrollCheck;
    private ECheckBox verticalScrollCheck;
    private ECheckBox cellIconCheck;
    private ECheckBox worksheetTagCheck;
    private ECheckBox zeroValueCheck;
    private ECheckBox gridlineCheck;
    private ColorBox colorBox;
    private ELabel colorLabel;
    private ECheckBox rowHeaderCheck;
    private ECheckBox rightClickMenuCheck;
    private ECheckBox popupMenuButtonCheck;
    private ECheckBox lastSlideBlackCheck;
    private ECheckBox bodyBorderCheck;
    private ECheckBox rulerCheck;
    private ECheckBox bookmarkCheck;
    private ECheckBox publicDomainCheck;
    private ERadioButton showAllRadio;
    private ERadioButton hideAllRadio;
    private ERadioButton noCommentRadio;
    private ERadioButton indicatorRadio;
    private ERadioButton indicatorAndCommentRadio;
    private ECheckBox tabCharCheck;
    private ECheckBox hideTextCheck;
    private ECheckBox paragraphMarkCheck;
    private ECheckBox spaceCheck;
    private ECheckBox allCheck;
    private ECheckBox controlCharCheck;
    /**
     * The gridline colour read from the view in mode 0. applySheetOptions compares the colour box
     * against it, so a colour is written only when it differs, including a change to or from null.
     */
    private Color savedColor;
    private EButtonGroup group1;
    private EButtonGroup group2;
    private EComboBox formulaBarCombo;
    private ETitle imageTitle;
    private ECheckBox clearImageCheck;
    private ECheckBox smoothImageCheck;
    private boolean clearImageOld;
    private boolean smoothImageOld;
    private boolean statusBarOld;
    private boolean cellIconOld;
    private boolean horizontalScrollOld;
    private boolean verticalScrollOld;
    private boolean worksheetTagOld;
    private boolean rightClickMenuOld;
    private boolean popupMenuOld;
    private boolean lastSlideOld;
    private boolean bodyBorderOld;
    private boolean rulerOld;
    private boolean bookmarkOld;
    private boolean publicDomainOld;
    private boolean tabCharOld;
    private boolean hideTextOld;
    private boolean paragraphMarkOld;
    private boolean spaceOld;
    private boolean allOld;
    private boolean controlCharOld;
    /**
     * For this field and the next four, 0 means shown (checked), 1 means hidden (unchecked), and
     * any other value makes buildControls use the longer check box constructor. A value is read
     * from the view only in mode 0 with an active sheet. Otherwise it keeps its default of 0.
     */
    private int formulaMode;
    private int pageBreakMode;
    private int zeroValueMode;
    private int gridlineMode;
    private int rowHeaderMode;
    private int worksheetGroupOld;
    private int formulaBarOld;
    private boolean taskPaneOld;
    private boolean slideTaskPaneOld;
    private boolean autoWrapOld;
    private int sheetTagOld;
    /**
     * Index into group1: 0 for showAllRadio and 1 for hideAllRadio, matching the order in which
     * they are passed to the button group.
     */
    private int group1Old;
    /**
     * Exactly one of the next four flags is set by buildControls from mode: 0 selects
     * selectionMode, 1 objectMode, 2 slideMode, 3 documentMode. scrollEnabled is set for modes 0
     * and 1.
     */
    boolean selectionMode;
    boolean objectMode;
    boolean scrollEnabled;
    boolean slideMode;
    boolean documentMode;
    /**
     * Document of the active editor, captured by loadSettings in object mode only.
     * applyDocumentOptions passes it to setAllMarksVisible.
     */
    private DocumentModel sheetRange;

    /**
     * Only stores the arguments. No controls exist until buildControls runs, so
     * updateEnabledState, applyChanges and the other apply methods need buildControls to have run
     * first.
     */
    public DisplayOptionsPanel(AppContext2 host, EDialog dialog, int mode) {
        this.host = host;
        this.dialog = dialog;
        this.mode = mode;
    }

    /**
     * Must be called once before applyChanges. It creates every control field those methods read,
     * and the snapshot fields set here are the baseline that each change is measured against.
     */
    protected void buildControls() {
        if (mode == 0) {
            selectionMode = true;
            scrollEnabled = true;
        } else if (mode == 1) {
            objectMode = true;
            scrollEnabled = true;
        } else if (mode == 2) {
            slideMode = true;
        } else if (mode == 3) {
            documentMode = true;
        }

        setLayout(null);
        SpreadsheetView view = null;
        // The active document is read only to seed the sheet-level states. In modes other than 0,
        // view stays null and those states keep their defaults.
        Document2 doc = host.getMainControl().getActiveDocument();
        if (mode == 0 && doc != null) {
            view = doc.getActiveSheet();
            if (view != null) {
                pageBreakMode = view.getPageBreakState();
                formulaMode = view.getFormulaState();
                gridlineMode = view.getGridlineState();
                if (selectionMode) {
                    savedColor = view.getGridlineColor();
                }

                zeroValueMode = view.getZeroValueState();
                rowHeaderMode = view.getHeaderState();
            }
        }

        // Runs before any control is built, because most check box constructors below take the
        // loaded *Old values as their initial selection.
        this.loadSettings(view);
        FontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        // i1 is the full width used for section titles: the dialog's base width less one gap.
        int i1 = ConfirmableDialog.baseWidth - (LayoutMetrics.gap);
        displayTitle = new ETitle("\u663e\u793a", i1);
        // Same three-way pattern for each sheet-level check box: state 0 builds it checked, state
        // 1 unchecked, and any other state uses the constructor that also takes this panel as
        // listener and a final true.
        if (rowHeaderMode == 0) {
            rowHeaderCheck = new ECheckBox("\u884c\u5934\u5217\u6807(O)", true, 'O', dialog);
        } else if (rowHeaderMode == 1) {
            rowHeaderCheck = new ECheckBox("\u884c\u5934\u5217\u6807(O)", false, 'O', dialog);
        } else {
            rowHeaderCheck = new ECheckBox("\u884c\u5934\u5217\u6807(O)", true, 'O', dialog, this, true);
        }

        if (pageBreakMode == 0) {
            pageBreakCheck = new ECheckBox("\u5206\u9875\u7b26(K)", true, 'k', dialog);
        } else if (pageBreakMode == 1) {
            pageBreakCheck = new ECheckBox("\u5206\u9875\u7b26(K)", false, 'k', dialog);
        } else {
            pageBreakCheck = new ECheckBox("\u5206\u9875\u7b26(K)", true, 'k', dialog, this, true);
        }

        if (formulaMode == 0) {
            formulaCheck = new ECheckBox("\u516c\u5f0f(R)", true, 'r', dialog);
        } else if (formulaMode == 1) {
            formulaCheck = new ECheckBox("\u516c\u5f0f(R)", false, 'r', dialog);
        } else {
            formulaCheck = new ECheckBox("\u516c\u5f0f(R)", true, 'r', dialog, this, true);
        }

        // The sheet tab check box takes its state from loadSettings. That state is only read from
        // the view when one exists, so without a view it starts unchecked.
        worksheetTagCheck = new ECheckBox("\u5de5\u4f5c\u8868\u6807\u7b7e(E)", worksheetTagOld, 'e', dialog);
        if (zeroValueMode == 0) {
            zeroValueCheck = new ECheckBox("\u96f6\u503c(Z)", true, 'Z', dialog);
        } else if (zeroValueMode == 1) {
            zeroValueCheck = new ECheckBox("\u96f6\u503c(Z)", false, 'Z', dialog);
        } else {
            zeroValueCheck = new ECheckBox("\u96f6\u503c(Z)", true, 'Z', dialog, this, true);
        }

        if (gridlineMode == 0) {
            gridlineCheck = new ECheckBox("\u7f51\u683c\u7ebf(G)", true, 'G', dialog);
        } else if (gridlineMode == 1) {
            gridlineCheck = new ECheckBox("\u7f51\u683c\u7ebf(G)", false, 'G', dialog);
        } else {
            gridlineCheck = new ECheckBox("\u7f51\u683c\u7ebf(G)", true, 'G', dialog, this, true);
        }

        publicDomainCheck = new ECheckBox("\u516c\u6587\u57df\u6807\u8bb0(2)", publicDomainOld, '2', dialog, this);
        // i2 is the space left for the colour label before the colour box: the label text width
        // plus a fixed label gap.
        int i2 = (UiMetrics.DialogLayout.DialogMetrics2.labelGap) + metrics.stringWidth("\u989c\u8272(C):");
        // The colour box width is the larger of a fixed minimum and the width of its text plus two
        // combo heights.
        int max = Math.max(metrics.stringWidth("\u81ea\u52a8") + (LayoutMetrics.comboHeight * 2), UiMetrics.DialogLayout.DialogMetrics2.colorBoxWidth);
        colorLabel = new ELabel("\u989c\u8272(C):", 'C');
        colorBox = new ColorBox(max);
        colorBox.setMore("\u5176\u4ed6\u989c\u8272(M)...", "\u5176\u4ed6\u989c\u8272", 'M');
        cellIconCheck = new ECheckBox("\u5c06\u65b0\u5efa\u5e94\u7528\u7684\u56fe\u6807\u7f6e\u4e8e\u5355\u5143\u683c\u5185(W)", cellIconOld, 'W', dialog);
        statusBarCheck = new ECheckBox("\u72b6\u6001\u680f(U)", statusBarOld, 'u', dialog);
        taskPaneCheck = new ECheckBox("\u542f\u52a8\u4efb\u52a1\u9762\u677f(1)", taskPaneOld, '1', dialog);
        horizontalScrollCheck = new ECheckBox("\u6c34\u5e73\u6eda\u52a8\u6761(H)", horizontalScrollOld, 'h', dialog);
        verticalScrollCheck = new ECheckBox("\u5782\u76f4\u6eda\u52a8\u6761(V)", verticalScrollOld, 'v', dialog);
        String[] ss = new String[]{"\u4e0d\u663e\u793a", "\u59cb\u7ec8\u663e\u793a", "\u81ea\u52a8\u663e\u793a"};
        // Each combo is as wide as its widest entry plus two combo heights, so the longest of its
        // three items fits.
        int i3 = Math.max(metrics.stringWidth("\u4e0d\u663e\u793a"), Math.max(metrics.stringWidth("\u59cb\u7ec8\u663e\u793a"), metrics.stringWidth("\u81ea\u52a8\u663e\u793a"))) + (LayoutMetrics.comboHeight * 2);
        formulaBarCombo = new EComboBox(ss, i3);
        String[] ss1 = new String[]{"\u4e0d\u663e\u793a", "\u59cb\u7ec8\u663e\u793a", "\u9009\u53d6\u65f6\u663e\u793a"};
        int i4 = Math.max(metrics.stringWidth("\u4e0d\u663e\u793a"), Math.max(metrics.stringWidth("\u59cb\u7ec8\u663e\u793a"), metrics.stringWidth("\u9009\u53d6\u65f6\u663e\u793a"))) + (LayoutMetrics.comboHeight * 2);
        sheetTagCombo = new EComboBox(ss1, i4);
        bodyBorderCheck = new ECheckBox("\u6b63\u6587\u8fb9\u6846(X)", bodyBorderOld, 'X', dialog);
        rulerCheck = new ECheckBox("\u6807\u5c3a(R)", rulerOld, 'R', dialog);
        bookmarkCheck = new ECheckBox("\u4e66\u7b7e(O)", bookmarkOld, 'o', dialog);
        lastSlideBlackCheck = new ECheckBox("\u4ee5\u9ed1\u8272\u5e7b\u706f\u7247\u7ed3\u5c3e(B)", lastSlideOld, 'b', dialog);
        popupMenuButtonCheck = new ECheckBox("\u5f39\u51fa\u5f0f\u83dc\u5355\u6309\u94ae(M)", popupMenuOld, 'm', dialog);
        rightClickMenuCheck = new ECheckBox("\u53f3\u51fb\u9f20\u6807\u5f39\u51fa\u5feb\u6377\u83dc\u5355(O)", rightClickMenuOld, 'o', dialog);
        slideTaskPaneCheck = new ECheckBox("\u63d2\u5165\u65b0\u5e7b\u706f\u7247\u65f6\uff0c\u663e\u793a\u5e7b\u706f\u7247\u7248\u5f0f\u4efb\u52a1\u9762\u677f(2)", slideTaskPaneOld, '2', dialog);
        objectTitle = new ETitle("\u5bf9\u8c61", i1);
        showAllRadio = new ERadioButton("\u5168\u90e8\u663e\u793a(L)", false, 'L');
        hideAllRadio = new ERadioButton("\u5168\u90e8\u9690\u85cf(I)", true, 'I');
        commentTitle = new ETitle("\u6279\u6ce8", i1);
        noCommentRadio = new ERadioButton("\u4e0d\u663e\u793a(N)", true, 'N');
        indicatorRadio = new ERadioButton("\u663e\u793a\u6307\u793a\u7b26(D)", false, 'd');
        indicatorAndCommentRadio = new ERadioButton("\u663e\u793a\u6307\u793a\u7b26\u548c\u6279\u6ce8(A)", false, 'a');
        formatTitle = new ETitle("\u683c\u5f0f\u6807\u8bb0", i1);
        tabCharCheck = new ECheckBox("\u5236\u8868\u7b26(T)", tabCharOld, 'T', dialog);
        hideTextCheck = new ECheckBox("\u9690\u85cf\u6587\u5b57(D)", hideTextOld, 'd', dialog);
        paragraphMarkCheck = new ECheckBox("\u6bb5\u843d\u6807\u8bb0(P)", paragraphMarkOld, 'p', dialog);
        spaceCheck = new ECheckBox("\u7a7a\u683c(S)", spaceOld, 'S', dialog);
        allCheck = new ECheckBox("\u5168\u90e8(L)", allOld, 'L', dialog);
        controlCharCheck = new ECheckBox("\u63a7\u5236\u5b57\u7b26(3)", controlCharOld, '3', dialog);
        // Above 1.5x DPI zoom the outline title takes only half the width, leaving the right half
        // for the image section placed further down.
        if ((UIConstants.DPIZoom) > 1.5) {
            outlineTitle = new ETitle("\u5927\u7eb2\u89c6\u56fe\u548c\u666e\u901a\u89c6\u56fe\u9009\u9879", (i1 / 2) - (LayoutMetrics.gap));
        } else {
            outlineTitle = new ETitle("\u5927\u7eb2\u89c6\u56fe\u548c\u666e\u901a\u89c6\u56fe\u9009\u9879", i1);
        }
        autoWrapCheck = new ECheckBox("\u7a97\u53e3\u5185\u81ea\u52a8\u6362\u884c(4)", autoWrapOld, '4', dialog);
        // Column layout: i5 is the x of the first column, i8 of the second, and i12 of the third.
        // i6, i10 and i11 are the widest label plus check box size for the first, second and third
        // columns.
        int i5 = (LayoutMetrics.gap) * 2;
        int i6 = (LayoutMetrics.checkBoxHeight) + Math.max(metrics.stringWidth("\u72b6\u6001\u680f(U)"), Math.max(metrics.stringWidth("\u5de5\u4f5c\u8868\u6807\u7b7e(E)"), Math.max(metrics.stringWidth("\u7f16\u8f91\u680f(F):"), metrics.stringWidth("\u5168\u90e8\u663e\u793a(L)"))));
        // i7 is the width of the colour label plus colour box, which also sits in the first
        // column, so the second column must clear it too.
        int i7 = (UiMetrics.DialogLayout.DialogMetrics2.labelGap) + metrics.stringWidth("\u989c\u8272(C):") + (UiMetrics.DialogLayout.DialogMetrics2.colorBoxWidth);
        // The second column starts past the wider of the first column's labels and the colour row,
        // but never before the fixed column width. Example: i5 10, gap 5, i6 120, i7 100,
        // columnWidth 130 gives i8 = 10 + 5 + max(120, 120) = 135.
        int i8 = i5 + (LayoutMetrics.gap) + Math.max(Math.max(i6, i7), (UiMetrics.DialogLayout.DialogMetrics2.columnWidth) - i5);
        // i9 is half the width remaining after the second column's start. It is the reference used
        // to decide where the third column goes.
        int i9 = (ConfirmableDialog.baseWidth - i8) / 2;
        int i10 = (LayoutMetrics.checkBoxHeight) + Math.max(metrics.stringWidth("\u542f\u52a8\u4efb\u52a1\u9762\u677f(1)"), Math.max(metrics.stringWidth("\u6c34\u5e73\u6eda\u52a8\u6761(H)"), Math.max(metrics.stringWidth("\u5782\u76f4\u6eda\u52a8\u6761(V)"), metrics.stringWidth("\u663e\u793a\u6307\u793a\u7b26(D)"))));
        int i11 = (LayoutMetrics.checkBoxHeight) + Math.max(metrics.stringWidth("\u4ee5\u9ed1\u8272\u5e7b\u706f\u7247\u7ed3\u5c3e(B)"), metrics.stringWidth("\u5f39\u51fa\u5f0f\u83dc\u5355\u6309\u94ae(M)"));
        int i12;
        // If the second column is wider than i9, the third column follows it directly. If only the
        // third column is wider than i9, it is right-aligned to the base width. Otherwise the
        // start is clamped between those two limits. Example: base 500, i8 150, i9 175, i10 120,
        // i11 100, gap 5 gives min(max(275, 175), 325) = 275.
        if (i10 > i9) {
            i12 = i8 + i10 + (LayoutMetrics.gap);
        } else if (i11 > i9) {
            i12 = ConfirmableDialog.baseWidth - i11;
        } else {
            int max1 = Math.max(i11, i9);
            i12 = Math.min(Math.max(i8 + i10 + (LayoutMetrics.gap), i9), ConfirmableDialog.baseWidth - max1);
        }

        // i13 is the running y position, and each row advances it by the height of the row just
        // placed.
        int i13 = 0;
        displayTitle.added(this, LayoutMetrics.gap, i13);
        i13 += LayoutMetrics.titleHeight;
        pageBreakCheck.added(this, i5, i13);
        taskPaneCheck.added(this, i8, i13);
        bodyBorderCheck.added(this, i12, i13);
        i13 += LayoutMetrics.checkBoxHeight;
        statusBarCheck.added(this, i5, i13);
        horizontalScrollCheck.added(this, i8, i13);
        rulerCheck.added(this, i12, i13);
        i13 += LayoutMetrics.checkBoxHeight;
        formulaCheck.added(this, i5, i13);
        verticalScrollCheck.added(this, i8, i13);
        lastSlideBlackCheck.added(this, i12, i13);
        i13 += LayoutMetrics.checkBoxHeight;
        worksheetTagCheck.added(this, i5, i13);
        bookmarkCheck.added(this, i8, i13);
        popupMenuButtonCheck.added(this, i12, i13);
        i13 += LayoutMetrics.checkBoxHeight;
        zeroValueCheck.added(this, i5, i13);
        rowHeaderCheck.added(this, i8, i13);
        // The last check box of this row goes in the third column only if rowHeaderCheck ends
        // before i12. Otherwise it is right-aligned so that its text ends one gap before the title
        // width.
        int i19 = (i8 + rowHeaderCheck.getWidth() <= i12) ? i12 : i1 - metrics.stringWidth("\u53f3\u51fb\u9f20\u6807\u5f39\u51fa\u5feb\u6377\u83dc\u5355(O)") - (LayoutMetrics.gap);
        rightClickMenuCheck.added(this, i19, i13);
        i13 += LayoutMetrics.checkBoxHeight;
        gridlineCheck.added(this, i5, i13);
        cellIconCheck.added(this, i8, i13);
        i13 += LayoutMetrics.checkBoxHeight;
        // The colour box is added together with its label at the first column, and the label takes
        // i2 of width in front of the box.
        colorBox.added(this, i5, i13, colorLabel, i2, dialog);
        if (selectionMode) {
            colorBox.setColor(savedColor);
        }

        // publicDomainCheck starts at the second column, or just past the colour box when the box
        // reaches beyond it.
        int i22 = (colorBox.getX() + colorBox.getWidth()) + (LayoutMetrics.gap);
        int i23 = (i22 > i8) ? i22 : i8;
        publicDomainCheck.added(this, i23, i13);
        // The edit-bar combo goes one gap past the end of publicDomainCheck's text and box, but
        // never left of the third column.
        int max1 = Math.max((i23 + metrics.stringWidth("\u516c\u6587\u57df\u6807\u8bb0(2)") + (LayoutMetrics.checkBoxHeight)) + (LayoutMetrics.gap), i12);
        int i25 = metrics.stringWidth("\u7f16\u8f91\u680f(F):") + (LayoutMetrics.gap);
        formulaBarCombo.added(this, max1, i13, new ELabel("\u7f16\u8f91\u680f(F):", 'F'), i25, dialog);
        i13 += LayoutMetrics.comboHeight + LayoutMetrics.rowGap;
        int i27 = i5;
        // mode 1 selects a different label for the sheet tag combo. The combo itself is built the
        // same in every mode.
        String s1 = mode != 1 ? "\u7c98\u8d34\u94fe\u63a5\u5e95\u7eb9(3):" : "\u57df\u548c\u7c98\u8d34\u94fe\u63a5\u5e95\u7eb9(3):";
        int i28 = metrics.stringWidth(s1) + (LayoutMetrics.gap);
        sheetTagCombo.added(this, i27, i13, new ELabel(s1, '3'), i28, dialog);
        i13 += LayoutMetrics.comboHeight + LayoutMetrics.rowGap;
        slideTaskPaneCheck.added(this, i5, i13);
        i13 += LayoutMetrics.comboHeight + LayoutMetrics.rowGap;
        objectTitle.added(this, LayoutMetrics.gap, i13);
        i13 += LayoutMetrics.titleHeight;
        showAllRadio.added(this, i5, i13);
        hideAllRadio.added(this, i8, i13);
        // The group is created after both radios are placed. Its selection is set later, and only
        // in selection mode.
        group1 = new EButtonGroup(new ERadioButton[]{showAllRadio, hideAllRadio}, dialog, null);
        i13 += LayoutMetrics.radioHeight + LayoutMetrics.rowGap;
        commentTitle.added(this, LayoutMetrics.gap, i13);
        i13 += LayoutMetrics.titleHeight;
        noCommentRadio.added(this, i5, i13);
        indicatorRadio.added(this, i8, i13);
        indicatorAndCommentRadio.added(this, i12, i13);
        group2 = new EButtonGroup(new ERadioButton[]{noCommentRadio, indicatorRadio, indicatorAndCommentRadio}, dialog, null);
        i13 += LayoutMetrics.radioHeight + LayoutMetrics.rowGap;
        formatTitle.added(this, LayoutMetrics.gap, i13);
        i13 += LayoutMetrics.titleHeight;
        tabCharCheck.added(this, i5, i13);
        hideTextCheck.added(this, i8, i13);
        paragraphMarkCheck.added(this, i12, i13);
        i13 += LayoutMetrics.checkBoxHeight;
        spaceCheck.added(this, i5, i13);
        allCheck.added(this, i8, i13);
        i13 += LayoutMetrics.checkBoxHeight;
        outlineTitle.added(this, LayoutMetrics.gap, i13);
        i13 += LayoutMetrics.titleHeight;
        autoWrapCheck.added(this, i5, i13);
        // At high DPI, i13 steps back one check box height so the image section shares rows with
        // the outline section in the right half. Otherwise the image section is stacked below
        // autoWrapCheck.
        if ((UIConstants.DPIZoom) > 1.5) {
            i13 -= LayoutMetrics.checkBoxHeight;
            imageTitle = new ETitle("\u56fe\u7247\u663e\u793a", (i1 / 2) - (1 * LayoutMetrics.gap));
            imageTitle.added(this, (i1 / 2) + (1 * LayoutMetrics.gap), i13);
            i13 += LayoutMetrics.titleHeight;
            // The image options are snapshotted here rather than in loadSettings, because their
            // check boxes are created only in this branch.
            clearImageOld = host.getOptions().isKerning();
            clearImageCheck = new ECheckBox("\u5927\u56fe\u7247\u6e05\u6670\u663e\u793a(U)", clearImageOld, '5', dialog);
            clearImageCheck.added(this, (i1 / 2) + (1 * LayoutMetrics.gap), i13);
            smoothImageOld = host.getOptions().isHinting();
            smoothImageCheck = new ECheckBox("\u56fe\u50cf\u5e73\u6ed1\u5904\u7406(H)", smoothImageOld, '6', dialog);
            smoothImageCheck.added(this, (i1 / 2) + metrics.stringWidth("\u5927\u56fe\u7247\u6e05\u6670\u663e\u793a(U)") + (LayoutMetrics.checkBoxHeight) + (LayoutMetrics.gap), i13);
        } else {
            i13 += LayoutMetrics.checkBoxHeight;
            imageTitle = new ETitle("\u56fe\u7247\u663e\u793a", i1);
            imageTitle.added(this, i5, i13);
            i13 += LayoutMetrics.titleHeight;
            clearImageOld = host.getOptions().isKerning();
            clearImageCheck = new ECheckBox("\u5927\u56fe\u7247\u6e05\u6670\u663e\u793a(U)", clearImageOld, '5', dialog);
            clearImageCheck.added(this, i5, i13);
            smoothImageOld = host.getOptions().isHinting();
            smoothImageCheck = new ECheckBox("\u56fe\u50cf\u5e73\u6ed1\u5904\u7406(H)", smoothImageOld, '6', dialog);
            smoothImageCheck.added(this, i12, i13);
        }
        // Restores the loaded combo selections after both combos exist. Both indices come straight
        // from settings, so they are assumed to lie within 0 to 2.
        sheetTagCombo.setSelectedIndex(sheetTagOld);
        formulaBarCombo.setSelectedIndex(formulaBarOld);
        // Outside selection mode, both radio groups keep the selections given at construction:
        // hideAllRadio and noCommentRadio.
        if (selectionMode) {
            group1.setSelectIndex(group1Old);
            group2.setSelectIndex(worksheetGroupOld);
        }
        // updateEnabledState comes last because it calls setEnabled on nearly every control
        // created above, including group1 and group2.
        initialized = true;
        updateEnabledState(view);
        Object o = null;
    }

    /**
     * Fills the snapshot fields that buildControls uses as initial control states and that the
     * apply methods compare against. view may be null.
     */
    private void loadSettings(SpreadsheetView view) {
        DocumentSettings settings = host.getOptions();
        horizontalScrollOld = settings.isHorizontalBarShown(host, mode);
        verticalScrollOld = settings.isVerticalBarShown(host, mode);
        statusBarOld = settings.isShowTips();
        cellIconOld = settings.isAutoRunAllowed(host, null);
        formulaBarOld = settings.getRowSpacing();
        taskPaneOld = settings.isToolbarVisible();
        // Without a view, worksheetTagOld keeps its current value (false on first use).
        if (view != null) {
            worksheetTagOld = view.isSheetTabVisible();
        }

        // Inverted into an index for group1: visible maps to 0 (showAllRadio) and hidden maps to
        // 1.
        group1Old = settings.isObjectsVisible(host) ? 0 : 1;
        worksheetGroupOld = settings.getCommentDisplay();
        bookmarkOld = settings.isBookmarkVisible();
        publicDomainOld = settings.isFieldMarksVisible();
        tabCharOld = settings.isTabMarksVisible();
        spaceOld = settings.isSpaceMarksVisible();
        paragraphMarkOld = settings.isMarkVisible(host);
        // In object mode, the active editor's values replace the settings-based tabCharOld and
        // spaceOld. They also set the hidden-text, all-marks and control-character snapshots,
        // which otherwise stay false.
        if (objectMode) {
            TextEditor editor = EditorHelper.getActiveEditor(host);
            if (editor != null) {
                sheetRange = editor.getDocument();
                allOld = settings.isFrozen(sheetRange);
                tabCharOld = editor.isCaretStyleA();
                spaceOld = editor.spaceMarks();
                hideTextOld = editor.isCaretStyleF();
                controlCharOld = settings.isControlCharsVisible();
            }
        }

        // Body border is read only in object mode. In every other mode it starts unchecked.
        bodyBorderOld = objectMode ? settings.isBoundaryVisible() : false;
        rulerOld = settings.isEnabledForMode(mode);
        sheetTagOld = settings.getDisplayMode();
        autoWrapOld = settings.isWrapToWindow();
        rightClickMenuOld = settings.isRightClickMenu();
        lastSlideOld = settings.isEndWithBlackSlide();
        popupMenuOld = settings.isPopupMenuButton();
        slideTaskPaneOld = settings.isSlideLayoutPane();
    }

    /**
     * Enables each control only in the modes whose apply method reads it. For example, the four
     * slide-only controls are enabled only when slideMode is set.
     */
    private void updateEnabledState(SpreadsheetView view) {
        slideTaskPaneCheck.setEnabled(slideMode);
        popupMenuButtonCheck.setEnabled(slideMode);
        lastSlideBlackCheck.setEnabled(slideMode);
        rightClickMenuCheck.setEnabled(slideMode);
        // isDefault stays true unless a view exists and its active sheet reports a lock. As a
        // result the gridline, header, formula, zero-value, colour and page-break controls are
        // enabled only in selection mode with an unlocked sheet.
        boolean isDefault = true;
        // Scroll bars are toggled only in object and slide modes: enabled in object mode
        // (scrollEnabled) and disabled in slide mode. In the other modes their construction state
        // is kept.
        if (objectMode || slideMode) {
            horizontalScrollCheck.setEnabled(scrollEnabled);
            verticalScrollCheck.setEnabled(scrollEnabled);
        } else if (view != null) {
            isDefault = view.getActiveSheet().isDisplayLocked();
        }

        bookmarkCheck.setEnabled(objectMode);
        publicDomainCheck.setEnabled(objectMode);
        bodyBorderCheck.setEnabled(objectMode);
        rulerCheck.setEnabled(objectMode || slideMode);
        tabCharCheck.setEnabled(objectMode);
        spaceCheck.setEnabled(objectMode);
        paragraphMarkCheck.setEnabled(objectMode);
        hideTextCheck.setEnabled(objectMode);
        allCheck.setEnabled(objectMode);
        controlCharCheck.setEnabled(objectMode);
        outlineTitle.setEnabled(objectMode);
        autoWrapCheck.setEnabled(objectMode);
        statusBarCheck.setEnabled(!host.isStatusBarLocked());
        group1.setEnabled(selectionMode);
        group2.setEnabled(selectionMode);
        cellIconCheck.setEnabled(selectionMode && host.getEmbedIndex() == -1);
        // Casting dialog to ConfirmableDialog means this panel must be hosted in one, or a
        // ClassCastException is thrown here.
        worksheetTagCheck.setEnabled(selectionMode && !((ConfirmableDialog) dialog).restricted);
        rowHeaderCheck.setEnabled(selectionMode && !isDefault);
        // Page breaks also depend on the sheet of the view returned by the view manager for id 23.
        // That view must be a SpreadsheetView with an active sheet, or the cast or call fails.
        pageBreakCheck.setEnabled(selectionMode && !((SpreadsheetView) host.getViewManager().getView(23, null)).getActiveSheet().isPageBreakLocked() && !isDefault && !((ConfirmableDialog) dialog).restricted);
        formulaCheck.setEnabled(selectionMode && !isDefault);
        zeroValueCheck.setEnabled(selectionMode && !isDefault);
        gridlineCheck.setEnabled(selectionMode && !isDefault);
        colorLabel.setEnabled(selectionMode && !isDefault);
        colorBox.setEnabled(selectionMode && !isDefault);
        // The sheet tag combo is disabled only in mode 3.
        sheetTagCombo.setEnabled(mode != 3);
    }

    /**
     * Writes every changed option back. The shared options come first, then exactly one
     * mode-specific method chosen by the flag set in buildControls. view is used only in selection
     * mode.
     */
    protected void applyChanges(SpreadsheetView view) {
        boolean selected = cellIconCheck.isSelected();
        // Read once, so every recordXxx call in this pass uses the same recording state.
        boolean tracking = host.isRecording();
        DocumentSettings settings = host.getOptions();
        // Each option follows the same rule: do nothing when the control still matches its
        // snapshot, otherwise update the setting and record the change only while recording.
        if (cellIconOld != selected) {
            settings.setAutoRunAllowed(host, null, selected);
            if (tracking) {
                DocumentTracker.recordCellIcon(selected);
            }
        }

        boolean selected1 = statusBarCheck.isSelected();
        if (statusBarOld != selected1) {
            settings.setStatusBarVisible(host, selected1, mode);
            if (tracking) {
                DocumentTracker.recordStatusBar(selected1, mode);
            }
        }

        boolean selected2 = taskPaneCheck.isSelected();
        if (taskPaneOld != selected2) {
            settings.setStatusBar(selected2);
            if (tracking) {
                DocumentTracker.recordTaskPane(selected2);
            }
        }

        int selectedIndex = sheetTagCombo.getSelectedIndex();
        if (sheetTagOld != selectedIndex) {
            settings.setDisplayMode(selectedIndex);
            if (tracking) {
                DocumentTracker.recordPasteLinkShading(selectedIndex);
            }
        }

        // The edit-bar combo index, the clear-image option and the smooth-image option are written
        // without a tracker call.
        int selectedIndex1 = formulaBarCombo.getSelectedIndex();
        if (formulaBarOld != selectedIndex1) {
            settings.applyRowHeight(host, selectedIndex1);
        }

        boolean selected3 = clearImageCheck.isSelected();
        if (clearImageOld != selected3) {
            settings.setKerning(selected3);
        }

        boolean selected4 = smoothImageCheck.isSelected();
        if (smoothImageOld != selected4) {
            settings.setHinting(selected4);
        }

        if (selectionMode) {
            applySheetOptions(view, tracking);
        } else if (objectMode) {
            applyDocumentOptions(tracking);
        } else if (slideMode) {
            applySlideOptions(tracking);
        } else if (documentMode) {
            applyScrollOptions(tracking);
        }
    }

    /**
     * Used in document mode (mode 3). It writes the scroll bar and ruler choices and passes mode
     * so that the setters and the tracker know which mode the change applies to.
     */
    private void applyScrollOptions(boolean z1) {
        boolean selected = horizontalScrollCheck.isSelected();
        DocumentSettings settings = host.getOptions();
        if (horizontalScrollOld != selected) {
            settings.setHorizontalScrollBarVisible(host, selected, mode);
            if (z1) {
                DocumentTracker.recordHorizontalScrollbar(selected, mode);
            }
        }

        boolean selected1 = verticalScrollCheck.isSelected();
        if (verticalScrollOld != selected1) {
            settings.setVerticalScrollBarVisible(host, selected1, mode);
            if (z1) {
                DocumentTracker.recordVerticalScrollbar(selected1, mode);
            }
        }

        boolean selected2 = rulerCheck.isSelected();
        if (rulerOld != selected2) {
            settings.setRulerShown(host, selected2, mode);
            if (z1) {
                DocumentTracker.recordRuler(selected2, mode);
            }
        }

    }

    /**
     * Selection-mode apply. view must be non-null when either radio group changed, because its
     * active sheet is then marked dirty.
     */
    private void applySheetOptions(SpreadsheetView view, boolean z1) {
        boolean selected = horizontalScrollCheck.isSelected();
        DocumentSettings settings = host.getOptions();
        if (horizontalScrollOld != selected) {
            settings.setHorizontalScrollBarVisible(host, selected, mode);
            if (z1) {
                DocumentTracker.recordHorizontalScrollbar(selected, mode);
            }
        }

        boolean selected1 = verticalScrollCheck.isSelected();
        if (verticalScrollOld != selected1) {
            settings.setVerticalScrollBarVisible(host, selected1, mode);
            if (z1) {
                DocumentTracker.recordVerticalScrollbar(selected1, mode);
            }
        }

        // The null-aware test treats null to null as unchanged. It treats null to a colour, and a
        // colour to null, as changes.
        Color color = colorBox.getColor();
        if (savedColor == null && color != null || savedColor != null && !savedColor.equals(color)) {
            settings.setGridlineColor(host, color);
            if (z1) {
                DocumentTracker.recordGridColor(color);
            }
        }

        // Map the check box state to the view's encoding: 0 shown, 1 hidden, -1 mixed (left unchanged).
        int i1 = gridlineCheck.getState() - 2;
        if (i1 == -2) {
            i1 = 1;
        }

        if (i1 != gridlineMode && i1 != -1) {
            boolean z2 = i1 != 1;
            settings.setGridlinesVisible(host, z2);
            if (z1) {
                DocumentTracker.recordGridlines(z2);
            }
        }

        // Same mapping as for gridlines. For example, state 2 gives 0, so headers are shown; state
        // 0 gives -2, remapped to 1, so headers are hidden; state 1 gives -1 and is skipped.
        int i2 = rowHeaderCheck.getState() - 2;
        if (i2 == -2) {
            i2 = 1;
        }

        if (i2 != rowHeaderMode && i2 != -1) {
            boolean z2 = i2 != 1;
            settings.setHeadersVisible(host, z2);
            if (z1) {
                DocumentTracker.recordHeaders(z2);
            }
        }

        boolean selected2 = worksheetTagCheck.isSelected();
        if (worksheetTagOld != selected2) {
            settings.setSheetTabsVisible(host, selected2);
            if (z1) {
                DocumentTracker.recordSheetTabs(selected2);
            }
        }

        // i3 becomes 1 when zero values or formulas change. Only those two changes trigger the
        // repaint mark below.
        int i3 = 0;
        int i4 = zeroValueCheck.getState() - 2;
        if (i4 == -2) {
            i4 = 1;
        }

        if (i4 != zeroValueMode && i4 != -1) {
            boolean z2 = i4 != 1;
            settings.setZeroValuesVisible(host, z2);
            if (z1) {
                DocumentTracker.recordZeroValues(z2);
            }
            i3 = 1;
        }

        int i5 = formulaCheck.getState() - 2;
        if (i5 == -2) {
            i5 = 1;
        }

        if (i5 != formulaMode && i5 != -1) {
            boolean z2 = i5 != 1;
            settings.setFormulasVisible(host, z2);
            if (z1) {
                DocumentTracker.recordFormulas(z2);
            }
            i3 = 1;
        }

        int i6 = pageBreakCheck.getState() - 2;
        if (i6 == -2) {
            i6 = 1;
        }

        if (i6 != pageBreakMode && i6 != -1) {
            boolean z2 = i6 != 1;
            settings.setPageBreaksVisible(host, z2);
            if (z1) {
                DocumentTracker.recordPageBreaks(z2);
            }
        }

        // The sheet is looked up again from the active document rather than taken from view, and
        // nothing is marked if no document or sheet is active.
        if (i3 != 0) {
            Document2 doc2 = host.getMainControl().getActiveDocument();
            if (doc2 != null) {
                SpreadsheetView view2 = doc2.getActiveSheet();
                if (view2 != null) {
                    view2.getActiveSheet().markDirty(33554432L);
                    Object o = null;
                }
            }
        }

        // group1Old is 0 when isObjectsVisible was true and 1 otherwise, so index 0 maps back to true
        // here.
        int selectIndex = group1.getSelectIndex();
        if (group1Old != selectIndex) {
            settings.setObjectsVisible(host, selectIndex == 0);
            view.getActiveSheet().markDirty(33554432L);
            if (z1) {
                DocumentTracker.recordShowObjects(selectIndex == 0);
            }
        }

        // The comment group's index is stored and compared as is, with noCommentRadio at 0,
        // indicatorRadio at 1 and indicatorAndCommentRadio at 2.
        int selectIndex1 = group2.getSelectIndex();
        if (worksheetGroupOld != selectIndex1) {
            settings.setCommentDisplay(host, selectIndex1);
            view.getActiveSheet().markDirty(33554432L);
            if (z1) {
                DocumentTracker.recordComments(selectIndex1);
            }
        }

    }

    /**
     * Object-mode apply. The editor-related snapshots used here were loaded only when an active
     * editor existed; otherwise they start false.
     */
    private void applyDocumentOptions(boolean z1) {
        boolean selected = horizontalScrollCheck.isSelected();
        DocumentSettings settings = host.getOptions();
        if (horizontalScrollOld != selected) {
            settings.setHorizontalScrollBarVisible(host, selected, mode);
            if (z1) {
                DocumentTracker.recordHorizontalScrollbar(selected, mode);
            }
        }

        boolean selected1 = verticalScrollCheck.isSelected();
        if (verticalScrollOld != selected1) {
            settings.setVerticalScrollBarVisible(host, selected1, mode);
            if (z1) {
                DocumentTracker.recordVerticalScrollbar(selected1, mode);
            }
        }

        boolean selected2 = bookmarkCheck.isSelected();
        if (bookmarkOld != selected2) {
            settings.setBookmarksVisible(host, selected2);
            if (z1) {
                DocumentTracker.recordBookmarks(selected2);
            }
        }

        boolean selected3 = publicDomainCheck.isSelected();
        if (publicDomainOld != selected3) {
            settings.setFieldMarksVisible(host, selected3);
        }

        boolean selected4 = tabCharCheck.isSelected();
        if (tabCharOld != selected4) {
            settings.setTabMarksVisible(host, selected4);
            if (z1) {
                DocumentTracker.recordTabMarks(selected4);
            }
        }

        boolean selected5 = spaceCheck.isSelected();
        if (spaceOld != selected5) {
            settings.setSpaceMarksVisible(host, selected5);
            if (z1) {
                DocumentTracker.recordSpaceMarks(selected5);
            }
        }

        boolean selected6 = paragraphMarkCheck.isSelected();
        if (paragraphMarkOld != selected6) {
            settings.setParagraphMarksVisible(host, selected6);
            if (z1) {
                DocumentTracker.recordParagraphMarks(selected6);
            }
        }

        boolean selected7 = hideTextCheck.isSelected();
        if (hideTextOld != selected7) {
            settings.setHiddenTextVisible(host, selected7);
            if (z1) {
                DocumentTracker.recordHiddenText(selected7);
            }
        }

        boolean selected8 = allCheck.isSelected();
        if (allOld != selected8) {
            // Uses the document captured in loadSettings, which stays null if no editor was active
            // when the panel was built.
            settings.setAllMarksVisible(host, sheetRange, selected8);
            if (z1) {
                DocumentTracker.recordAllMarks(selected8);
            }
        }

        boolean selected9 = controlCharCheck.isSelected();
        if (controlCharOld != selected9) {
            settings.setControlCharsVisible(host, selected9);
        }

        // The objectMode check always holds here, because applyChanges calls this method only in
        // object mode.
        boolean selected10;
        if (objectMode) {
            selected10 = bodyBorderCheck.isSelected();
            if (bodyBorderOld != selected10) {
                settings.setTextBoundariesVisible(host, selected10);
                if (z1) {
                    DocumentTracker.recordTextBoundaries(selected10);
                }
            }
        }

        selected10 = rulerCheck.isSelected();
        if (rulerOld != selected10) {
            settings.setRulerShown(host, selected10, mode);
            if (z1) {
                DocumentTracker.recordRuler(selected10, mode);
            }
        }

        boolean selected11 = autoWrapCheck.isSelected();
        if (autoWrapOld != selected11) {
            settings.setWrapToWindow(host, selected11);
            if (z1) {
                DocumentTracker.recordWrapToWindow(selected11);
            }
        }

    }

    /**
     * Slide-mode apply. Three of its settings are written through setters that do not take host.
     */
    private void applySlideOptions(boolean z1) {
        boolean selected = popupMenuButtonCheck.isSelected();
        DocumentSettings settings = host.getOptions();
        if (popupMenuOld != selected) {
            settings.setPopupMenuButton(selected);
            if (z1) {
                DocumentTracker.recordPopupMenuButton(selected);
            }
        }

        boolean selected1 = lastSlideBlackCheck.isSelected();
        if (lastSlideOld != selected1) {
            settings.setEndWithBlackSlide(selected1);
            if (z1) {
                DocumentTracker.recordEndWithBlackSlide(selected1);
            }
        }

        boolean selected2 = rightClickMenuCheck.isSelected();
        if (rightClickMenuOld != selected2) {
            settings.setRightClickMenu(selected2);
            if (z1) {
                DocumentTracker.recordRightClickMenu(selected2);
            }
        }

        boolean selected3 = slideTaskPaneCheck.isSelected();
        if (slideTaskPaneOld != selected3) {
            settings.setSlideLayoutPane(host, selected3);
            if (z1) {
                DocumentTracker.recordSlideLayoutPane(selected3);
            }
        }

        // The ruler change in slide mode is written without a tracker call.
        boolean selected4 = rulerCheck.isSelected();
        if (rulerOld != selected4) {
            settings.setRulerShown(host, selected4, mode);
        }

    }

    /**
     * When one indicator radio fires while the other is selected, the other one is cleared, so at
     * most one of the two stays selected.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == indicatorAndCommentRadio) {
            if (indicatorRadio.isSelected()) {
                indicatorRadio.setSelected(false);
            }
        } else if (source == indicatorRadio) {
            if (indicatorAndCommentRadio.isSelected()) {
                indicatorAndCommentRadio.setSelected(false);
            }
        }

    }

    /**
     * Nulls the host, dialog and control references. After this, buildControls, updateEnabledState
     * and the apply methods would dereference null fields, so this must be the last call made on
     * the panel.
     */
    @Override
    public void clearReference() {
        dialog = null;
        displayTitle = null;
        objectTitle = null;
        commentTitle = null;
        formatTitle = null;
        formulaBarCombo = null;
        statusBarCheck = null;
        pageBreakCheck = null;
        formulaCheck = null;
        horizontalScrollCheck = null;
        verticalScrollCheck = null;
        cellIconCheck = null;
        worksheetTagCheck = null;
        zeroValueCheck = null;
        gridlineCheck = null;
        colorBox = null;
        colorLabel = null;
        rowHeaderCheck = null;
        rightClickMenuCheck = null;
        popupMenuButtonCheck = null;
        lastSlideBlackCheck = null;
        bodyBorderCheck = null;
        rulerCheck = null;
        bookmarkCheck = null;
        publicDomainCheck = null;
        showAllRadio = null;
        hideAllRadio = null;
        noCommentRadio = null;
        indicatorRadio = null;
        indicatorAndCommentRadio = null;
        tabCharCheck = null;
        hideTextCheck = null;
        paragraphMarkCheck = null;
        spaceCheck = null;
        allCheck = null;
        controlCharCheck = null;
        savedColor = null;
        group1 = null;
        group2 = null;
        outlineTitle = null;
        slideTaskPaneCheck = null;
        sheetTagCombo = null;
        autoWrapCheck = null;
        host = null;
        clearImageCheck = null;
        smoothImageCheck = null;
        imageTitle = null;
    }
}
