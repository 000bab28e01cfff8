/*
 * Shows a page of nine spelling-option check boxes inside an option dialog and writes any changed
 * choices back to the application's options. The constructor first copies the current option
 * values into boolean fields, then builds the boxes from those values at fixed coordinates, then
 * sets each box's selection from the same fields. applySettings compares every box with that
 * load-time snapshot, writes only the values that differ, and, when document tracking is on,
 * records each change through DocumentTracker. clearReference drops the boxes and the application
 * and dialog references, so no other method may run after it.
 */
package app.options.proofing;

import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.system.AppContext2;

import app.settings.DocumentSettings;
import app.macro.support.tracking.DocumentTracker;

import ui.LayoutMetrics;

import ui.dialog.DialogMetrics2;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*模块说明：拼写检查 */
public class SpellCheckOptionPanel extends EPanel implements OptionPanel, ActionListener {
    protected int offset;

    /**
     * Application context; applySettings reads its tracking flag and writes changed values into
     * its options object.
     */
    protected AppContext2 application;
    /**
     * Set by casting the EDialog passed to the constructor, so any other dialog type fails there
     * with a ClassCastException.
     */
    protected OptionDialog dialog;
    /**
     * Reset to false at the start of applySettings and set to true when any box other than the
     * suggest-corrections box differs from its snapshot.
     */
    protected boolean modified;

    private ECheckBox ignoreAllCapsBox;
    private ECheckBox ignoreWithNumbersBox;
    private ECheckBox ignoreInitialCapsBox;
    private ECheckBox ignoreMixedCaseBox;
    private ECheckBox ignoreInternetBox;

    private ECheckBox markRepeatedBox;
    private ECheckBox compoundHintBox;
    private ECheckBox suggestCorrectionsBox;
    private ECheckBox caseSensitiveBox;
    /**
     * Snapshot of option values taken by loadSettings; layoutControls uses them as initial states
     * and applySettings compares boxes against them to find what changed.
     */
    private boolean ignoreWithNumbers;
    private boolean ignoreInitialCaps;
    private boolean ignoreMixedCase;
    private boolean markRepeated;
    private boolean compoundHint;
    private boolean ignoreAllCaps;
    private boolean ignoreInternet;
    private boolean caseSensitive;
    private boolean suggestCorrections;

    /**
     * Order matters: loadSettings fills the snapshot that layoutControls passes to each ECheckBox,
     * and refreshControls dereferences boxes that only exist once layoutControls has run.
     */
    public SpellCheckOptionPanel(AppContext2 emo, EDialog d) {
        this.application = emo;
        this.dialog = (OptionDialog) d;
        loadSettings();
        layoutControls();
        refreshControls();
        // Fixes the panel to the constant size reported by getSize.
        this.setSize(getSize());
    }

    @Override
    public void layoutControls() {
        // With no layout manager, each box stays exactly at the coordinates handed to added.
        this.setLayout(null);
        int x = LayoutMetrics.GAP + LayoutMetrics.INSET;
        int y = LayoutMetrics.GAP + LayoutMetrics.INSET;
        // addLabel returns the height the label took, which moves y down to the first box.
        int delta = dialog.addLabel("在Nimbus程序中更正拼写时", this, x, y);
        y = y + delta;
        // Boxes are indented under the label by DialogMetrics2.INDENT.
        int wordSelectX = x + DialogMetrics2.INDENT;
        ignoreAllCapsBox = new ECheckBox("忽略全部大写的单词(U)", ignoreAllCaps, 'U', dialog);
        ignoreAllCapsBox.added(this, wordSelectX, y);
        y = y + LayoutMetrics.CHECKBOX_HEIGHT;

        ignoreWithNumbersBox = new ECheckBox("忽略包含数字的单词(B)", ignoreWithNumbers, 'B', dialog);
        ignoreWithNumbersBox.added(this, wordSelectX, y);
        y = y + LayoutMetrics.CHECKBOX_HEIGHT;

        ignoreInitialCapsBox = new ECheckBox("忽略首字母大写的单词(P)", ignoreInitialCaps, 'P', dialog);
        ignoreInitialCapsBox.added(this, wordSelectX, y);
        y = y + LayoutMetrics.CHECKBOX_HEIGHT;

        ignoreMixedCaseBox = new ECheckBox("忽略大小写混合的单词(M)", ignoreMixedCase, 'M', dialog);
        ignoreMixedCaseBox.added(this, wordSelectX, y);
        y = y + LayoutMetrics.CHECKBOX_HEIGHT;

        ignoreInternetBox = new ECheckBox("忽略 Internet 和文件地址(F)", ignoreInternet, 'F', dialog);
        ignoreInternetBox.added(this, wordSelectX, y);
        y = y + LayoutMetrics.CHECKBOX_HEIGHT;

        markRepeatedBox = new ECheckBox("标记重复单词(R)", markRepeated, 'R', dialog);
        markRepeatedBox.added(this, wordSelectX, y);
        y = y + LayoutMetrics.CHECKBOX_HEIGHT;

        compoundHintBox = new ECheckBox("提醒复合词(T)", compoundHint, 'T', dialog);
        compoundHintBox.added(this, wordSelectX, y);
        y = y + LayoutMetrics.CHECKBOX_HEIGHT;

        suggestCorrectionsBox = new ECheckBox("总提出更正建议(L)", suggestCorrections, 'L', dialog);
        suggestCorrectionsBox.added(this, wordSelectX, y);
        y = y + LayoutMetrics.CHECKBOX_HEIGHT;

        caseSensitiveBox = new ECheckBox("区分大小写(S)", caseSensitive, 'S', dialog);
        caseSensitiveBox.added(this, wordSelectX, y);
        // The ninth box sits at the starting y plus the label height plus eight CHECKBOX_HEIGHT
        // steps; one more step plus SECTION_GAP gives the bottom edge passed to the hook.
        getExtraHeight(y + LayoutMetrics.CHECKBOX_HEIGHT + LayoutMetrics.SECTION_GAP);


    }

    /**
     * Hook that receives the y just below the last box; this class ignores it and returns 0, and
     * layoutControls discards the result.
     */
    protected int getExtraHeight(int i) {
        return 0;
    }

    @Override
    public void refreshControls() {
        // Sets every box back to the snapshot values, so calling it again discards unapplied
        // clicks.
        suggestCorrectionsBox.setSelected(suggestCorrections);
        caseSensitiveBox.setSelected(caseSensitive);
        ignoreWithNumbersBox.setSelected(ignoreWithNumbers);
        ignoreInitialCapsBox.setSelected(ignoreInitialCaps);
        ignoreMixedCaseBox.setSelected(ignoreMixedCase);
        markRepeatedBox.setSelected(markRepeated);
        compoundHintBox.setSelected(compoundHint);
        ignoreAllCapsBox.setSelected(ignoreAllCaps);
        ignoreInternetBox.setSelected(ignoreInternet);
    }

    @Override
    public void loadSettings() {
        // Reads through the dialog's app reference, so the dialog field must be assigned first, as
        // the constructor does.
        DocumentSettings settings = dialog.app.getOptions();
        ignoreWithNumbers = settings.isCheckUpdates();   //ignoreWithNumbers
        ignoreInitialCaps = settings.isSyncScroll();   //ignoreInitialCaps
        ignoreMixedCase = settings.isAskBeforeSave();      //ignoreMixedCase
        markRepeated = settings.isShowGridlines();          //markRepeated
        compoundHint = settings.isSnapEnabled();           //compoundHint
        ignoreAllCaps = settings.isShowRulers();          //ignoreAllCaps
        ignoreInternet = settings.isAutoSpell();         //ignoreInternet
        caseSensitive = settings.isCaseSensitive();          //caseSensitive
        suggestCorrections = settings.isSuggestCorrections();     //suggestCorrections
    }

    @Override
    public Dimension getSize() {
        return new Dimension(DialogMetrics2.PANEL_WIDTH, DialogMetrics2.PANEL_HEIGHT);
    }

    @Override
    public void applySettings() {
        // The tracking flag is read once and used for every option below.
        boolean docTrack = this.application.isDocumentTracking();
        this.modified = false;
        boolean selected = ignoreWithNumbersBox.isSelected();
        // Each block follows one pattern: an unchanged box is skipped, a changed one is written to
        // the options object and, if tracking is on, recorded with the dialog's mode.
        if (ignoreWithNumbers != selected) {
            this.modified = true;
            this.application.getOptions().setCheckUpdates(selected);
            //当需要记录文档变化时
            if (docTrack) {
                DocumentTracker.recordIgnoreWithNumbers(selected, dialog.dialogMode);
            }
        }

        selected = ignoreInitialCapsBox.isSelected();
        if (ignoreInitialCaps != selected) {
            this.modified = true;
            this.application.getOptions().setSyncScroll(selected);
            if (docTrack) {
                DocumentTracker.recordIgnoreInitialCaps(selected, dialog.dialogMode);
            }
        }

        selected = ignoreMixedCaseBox.isSelected();
        if (ignoreMixedCase != selected) {
            this.modified = true;
            this.application.getOptions().setAskBeforeSave(selected);
            if (docTrack) {
                DocumentTracker.recordIgnoreMixedCase(selected, dialog.dialogMode);
            }
        }

        selected = markRepeatedBox.isSelected();
        if (markRepeated != selected) {
            this.modified = true;
            this.application.getOptions().setShowGridlines(selected);
            if (docTrack) {
                DocumentTracker.recordMarkRepeated(selected, dialog.dialogMode);
            }
        }

        selected = compoundHintBox.isSelected();
        if (compoundHint != selected) {
            this.modified = true;
            this.application.getOptions().setSnapToGrid(selected);
            if (docTrack) {
                DocumentTracker.recordCompoundHint(selected, dialog.dialogMode);
            }
        }

        selected = ignoreAllCapsBox.isSelected();
        if (ignoreAllCaps != selected) {
            this.modified = true;
            this.application.getOptions().setShowRulers(selected);
            if (docTrack) {
                DocumentTracker.recordIgnoreAllCaps(selected, dialog.dialogMode);
            }
        }

        selected = ignoreInternetBox.isSelected();
        if (ignoreInternet != selected) {
            this.modified = true;
            this.application.getOptions().setAutoSpell(selected);
            if (docTrack) {
                DocumentTracker.recordIgnoreInternet(selected, dialog.dialogMode);
            }
        }

        selected = caseSensitiveBox.isSelected();
        if (caseSensitive != selected) {
            this.modified = true;
            this.application.getOptions().setShowWhitespace(selected);
            if (docTrack) {
                DocumentTracker.recordCaseSensitive(selected, dialog.dialogMode);
            }
        }
        // Unlike the blocks above, this one leaves modified unchanged and records the change
        // without a dialog mode.
        selected = suggestCorrectionsBox.isSelected();
        if (suggestCorrections != selected) {
            this.application.getOptions().setSmoothScroll(selected);
            if (docTrack) {
                DocumentTracker.recordSuggestCorrections(selected);
            }
        }
    }

    @Override
    public boolean isApplicable() {
        // The page is offered in every context.
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    public void clearReference() {
        // Runs the superclass cleanup first, then nulls every box and both references;
        // refreshControls or applySettings called afterward would throw NullPointerException.
        super.clearReference();
        this.ignoreWithNumbersBox = null;
        this.ignoreInitialCapsBox = null;
        this.ignoreMixedCaseBox = null;
        this.markRepeatedBox = null;
        this.compoundHintBox = null;
        this.ignoreAllCapsBox = null;
        this.ignoreInternetBox = null;
        this.caseSensitiveBox = null;
        this.suggestCorrectionsBox = null;
        this.application = null;
        this.dialog = null;
    }
}
