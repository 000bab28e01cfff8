/*
 * Builds a panel of eight compatibility check boxes and a font-replacement button, then writes
 * changed box states back to the active document. buildControls must run first: it calls
 * loadSettings, which copies the document's current flags into the boolean fields, then creates
 * each box from those values and disables them all when mode is not 1. applySettings compares each
 * box with its copied value and gathers only the differences into one attribute set, which the
 * document receives in a single call.
 */
package app.backup.settings;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.macro.support.tracking.DocumentTracker;
import ui.LayoutMetrics;

import java.awt.FontMetrics;

public class CompatibilityPanel extends EPanel {
    /**
     * Only the value 1 ties the panel to the active document; any other value shows every box
     * unchecked and disabled, and applySettings then writes nothing because tableInfo stays null.
     */
    private int mode;
    private EDialog dialog;
    private ETitle compatTitle;
    private ECheckBox htmlSpacingBox;
    private ECheckBox halfWidthBox;
    private ECheckBox rowHeightBox;
    private ECheckBox wrapTableBox;
    private ECheckBox alignRowsBox;
    private ECheckBox pageBreakBox;
    private ECheckBox wordPunctBox;
    private ECheckBox hangingIndentBox;
    EButton fontReplaceButton;
    /**
     * Set only by loadSettings in mode 1 when an active editor exists; while it is null,
     * applySettings skips all writes.
     */
    private DocumentModel tableInfo;
    private CellFormat tableSettings;
    /**
     * These flags hold the values read at load time and are the baseline that applySettings
     * compares each box against, so a box left unchanged writes nothing.
     */
    private boolean htmlSpacing;
    private boolean halfWidth;
    private boolean rowHeightExact;
    private boolean noWrapAcrossPages;
    private boolean alignRows;
    private boolean pageBreakMark;
    private boolean wordPunct;
    private boolean hangingIndent;
    private AppContext2 docContext;

    public CompatibilityPanel(AppContext2 docContext, EDialog dialog, int mode) {
        this.docContext = docContext;
        this.dialog = dialog;
        this.mode = mode;
    }

    protected void buildControls() {
        // With a null layout each control is placed at absolute coordinates, so y is advanced by
        // hand after every row.
        this.setLayout(null);
        // Must come before the boxes are created, since each box takes its initial checked state
        // from the fields this fills.
        this.loadSettings();
        int indent = 2 * LayoutMetrics.margin;
        int y = 0;
        FontMetrics metrics = (TextFontMetrics)FontCache.getFontMetrics(UIConstants.FONT);
        this.compatTitle = new ETitle("兼容性选项", ConfirmableDialog.baseWidth - LayoutMetrics.margin);
        this.compatTitle.added(this, LayoutMetrics.margin, y);
        y += LayoutMetrics.titleHeight;
        this.htmlSpacingBox = new ECheckBox("不使用 HTML 段落自动调整间距(H)", this.htmlSpacing, 'H', this.dialog);
        this.htmlSpacingBox.added(this, indent, y);
        y += LayoutMetrics.checkBoxSize;
        this.halfWidthBox = new ECheckBox("区分半角字符与全角字符(B)", this.halfWidth, 'B', this.dialog);
        this.halfWidthBox.added(this, indent, y);
        y += LayoutMetrics.checkBoxSize;
        this.rowHeightBox = new ECheckBox("在表格中将行高调整至网格高度(T)", this.rowHeightExact, 'T', this.dialog);
        this.rowHeightBox.added(this, indent, y);
        y += LayoutMetrics.checkBoxSize;
        this.wrapTableBox = new ECheckBox("不允许环绕表格跨页(W)", this.noWrapAcrossPages, 'W', this.dialog);
        this.wrapTableBox.added(this, indent, y);
        y += LayoutMetrics.checkBoxSize;
        this.alignRowsBox = new ECheckBox("独立对齐表格行(A)", this.alignRows, 'A', this.dialog);
        this.alignRowsBox.added(this, indent, y);
        y += LayoutMetrics.checkBoxSize;
        this.pageBreakBox = new ECheckBox("拆分分页符和段落标记(P)", this.pageBreakMark, 'P', this.dialog);
        this.pageBreakBox.added(this, indent, y);
        y += LayoutMetrics.checkBoxSize;
        this.wordPunctBox = new ECheckBox("使用 Word 2003 标点溢出规则(U)", this.wordPunct, 'U', this.dialog);
        this.wordPunctBox.added(this, indent, y);
        y += LayoutMetrics.checkBoxSize;
        this.hangingIndentBox = new ECheckBox("不将悬挂缩进用作项目符号和编号的制表位(G)", this.hangingIndent, 'G', this.dialog);
        this.hangingIndentBox.added(this, indent, y);
        // The button fits its caption plus the indent but is never narrower than the shared
        // minimum; e.g. with margin 5 (indent 10), a caption 80 wide and a minimum of 75, the
        // width is max(75, 90) = 90.
        int labelWidth = indent + metrics.stringWidth("字体替换(S)...");
        int buttonWidth = Math.max(LayoutMetrics.minButtonWidth, labelWidth);
        // The button is anchored from the panel's bottom rather than below the last check box,
        // leaving three button heights plus 25 pixels beneath it; its x puts its right edge one
        // indent in from the base width.
        y = ConfirmableDialog.panelHeight - 3 * LayoutMetrics.buttonHeight - 25;
        this.fontReplaceButton = new EButton("字体替换(S)...", 'S');
        this.fontReplaceButton.added(this, ConfirmableDialog.baseWidth - buttonWidth - indent, y, buttonWidth, this.dialog);
        // Clicks reach the dialog only when it is a ConfirmableDialog; for any other dialog the
        // button gets no listener here.
        if(this.dialog instanceof ConfirmableDialog) {
            this.fontReplaceButton.addActionListener((ConfirmableDialog)this.dialog);
        }

        // Runs last because it needs the boxes created above.
        this.updateEnabledState();
    }

    private void loadSettings() {
        // Outside mode 1 every flag is forced to false, so all boxes start unchecked.
        if(this.mode != 1) {
            this.hangingIndent = false;
            this.wordPunct = false;
            this.pageBreakMark = false;
            this.alignRows = false;
            this.noWrapAcrossPages = false;
            this.rowHeightExact = false;
            this.halfWidth = false;
            this.htmlSpacing = false;
        } else {
            Object ignored = null;
            TextEditor editor = EditorHelper.getActiveEditor(this.docContext);
            // With no active editor the flags keep their values and tableInfo stays null, so
            // applySettings later does nothing.
            if(editor != null) {
                this.tableInfo = editor.getDocument();
                this.tableSettings = this.tableInfo.getEditor();
                // Each getter receives the document itself, cast to CellRef, and reads one flag
                // from the settings object fetched just above.
                this.htmlSpacing = this.tableSettings.isHtmlSpacing((CellRef)this.tableInfo);
                this.halfWidth = this.tableSettings.isHalfWidth((CellRef)this.tableInfo);
                this.rowHeightExact = this.tableSettings.isRowHeightExact((CellRef)this.tableInfo);
                this.noWrapAcrossPages = this.tableSettings.isNoWrapAcrossPages((CellRef)this.tableInfo);
                this.alignRows = this.tableSettings.isAlignRows((CellRef)this.tableInfo);
                this.pageBreakMark = this.tableSettings.isPageBreakMark((CellRef)this.tableInfo);
                this.wordPunct = this.tableSettings.isWordPunct((CellRef)this.tableInfo);
                this.hangingIndent = this.tableSettings.isHangingIndent((CellRef)this.tableInfo);
            }

        }
    }

    private void updateEnabledState() {
        if(this.mode != 1) {
            this.hangingIndentBox.setEnabled(false);
            this.wordPunctBox.setEnabled(false);
            this.pageBreakBox.setEnabled(false);
            this.alignRowsBox.setEnabled(false);
            this.wrapTableBox.setEnabled(false);
            this.rowHeightBox.setEnabled(false);
            this.halfWidthBox.setEnabled(false);
            this.htmlSpacingBox.setEnabled(false);
        }

    }

    protected void applySettings() {
        // Precondition: buildControls has run, so the boxes exist; without a document captured by
        // loadSettings the user's choices are not written.
        if(this.tableInfo != null) {
            boolean changed = false;
            // All changed flags go into this one set, so the document gets a single
            // applyAttributes call however many boxes changed.
            AttributeSet2 attributes = new AttributeSet2();
            // Read once, so every changed flag in this call is either recorded or not.
            boolean recording = this.docContext.isRecording();
            boolean selected = this.halfWidthBox.isSelected();
            // A flag is written and recorded only when its box differs from the loaded value; e.g.
            // loaded false with the box now checked writes true, while loaded true with the box
            // still checked writes nothing.
            if(this.halfWidth != selected) {
                changed = true;
                this.tableSettings.setFlag372(attributes, selected);
                if(recording) {
                    DocumentTracker.recordHalfWidth(selected);
                }
            }

            selected = this.htmlSpacingBox.isSelected();
            if(this.htmlSpacing != selected) {
                changed = true;
                this.tableSettings.setFlag374(attributes, selected);
                if(recording) {
                    DocumentTracker.recordHtmlSpacing(selected);
                }
            }

            selected = this.rowHeightBox.isSelected();
            if(this.rowHeightExact != selected) {
                changed = true;
                this.tableSettings.setFlag373(attributes, selected);
                if(recording) {
                    DocumentTracker.recordRowHeightExact(selected);
                }
            }

            selected = this.wrapTableBox.isSelected();
            if(this.noWrapAcrossPages != selected) {
                changed = true;
                this.tableSettings.setFlag68(attributes, selected);
                if(recording) {
                    DocumentTracker.recordNoWrapAcrossPages(selected);
                }
            }

            selected = this.alignRowsBox.isSelected();
            if(this.alignRows != selected) {
                changed = true;
                // Unlike the other flags, this one also updates the editor view at once, before
                // the attribute set is applied at the end.
                this.docContext.getEditorView().setAlignRows(selected);
                this.tableSettings.setFlag375(attributes, selected);
                if(recording) {
                    DocumentTracker.recordAlignRows(selected);
                }
            }

            selected = this.pageBreakBox.isSelected();
            if(this.pageBreakMark != selected) {
                changed = true;
                this.tableSettings.setWrapped3(attributes, selected);
                if(recording) {
                    DocumentTracker.recordPageBreakMark(selected);
                }
            }

            selected = this.wordPunctBox.isSelected();
            if(this.wordPunct != selected) {
                changed = true;
                this.tableSettings.setShrunk(attributes, selected);
                if(recording) {
                    DocumentTracker.recordWordPunct(selected);
                }
            }

            selected = this.hangingIndentBox.isSelected();
            if(this.hangingIndent != selected) {
                changed = true;
                this.tableSettings.setLocked4(attributes, selected);
                if(recording) {
                    DocumentTracker.recordHangingIndent(selected);
                }
            }

            // If no box changed, the document is not touched.
            if(changed) {
                this.tableInfo.applyAttributes(attributes);
            }

        }
    }

    /**
     * Drops the dialog, the context and several controls; call it only after applySettings, which
     * reads docContext and the boxes.
     */
    @Override
    public void clearReference() {
        this.dialog = null;
        this.compatTitle = null;
        this.htmlSpacingBox = null;
        this.halfWidthBox = null;
        this.rowHeightBox = null;
        this.wrapTableBox = null;
        this.fontReplaceButton = null;
        this.docContext = null;
    }
}
