/*
 * Shows line-breaking, character-spacing and alignment options of a DrawSource as check boxes with
 * states 0, 1 or 2 and an alignment combo, and records what changed. initComponents snapshots the
 * bean through loadSettings, lays out the widgets, and enables them according to spacingEnabled,
 * mode and the context's panel mode. saveSettings writes the widget states into a given bean and
 * marks flags that differ from the snapshot. applyChanges sets the settings bean's changed flags
 * by comparing it with the same snapshot. Compact mode hides the spacing section, the options
 * button and the preview.
 */
package app.ui.typeset;

import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.attrs.CellFormat;
import app.options.proofing.OptionDialog;
import app.style.dialog.ParagraphPreview;
import app.chart.style2.DrawSource;
import app.style2.AttrStyleManager;
import app.doc.model.DocumentModel;
import app.doc.model.CellRef;

import ui.LayoutMetrics;

import layout.geometry.CellVisitState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TypesettingPanel extends EPanel implements ActionListener {

	private AppContext2 context;
	/**
	 * True only when the dialog is a ParagraphDialog that reports compact mode. It hides the
	 * spacing boxes and the preview, and moves the alignment row up under the overflow box.
	 */
	private boolean compactMode;
    private byte firstLastMode;
    private byte wordWrapMode;
    private byte punctOverflowMode;
    /**
     * These three are loaded only when spacingEnabled is true; otherwise they keep 0 and
     * saveSettings skips their boxes.
     */
    private byte compressLeadingPunct;
    private byte chineseWesternSpacing;
    private byte digitSpacing;
    private int mode;
    
    private int alignment;
    private ECheckBox firstLastCheck;
    private ECheckBox punctOverflowCheck;
    private ECheckBox wordWrapCheck;
    private ECheckBox compressCheck;
    private ECheckBox spacingCheck;
    private ECheckBox digitSpacingCheck;
    private EComboBox alignCombo;
    private EButton optionsButton;
   
    private ETitle mainTitle;
    private ETitle spacingTitle;
    
	private EDialog dialog;
    private ParagraphPreview previewPanel;
    /**
     * The bean passed in: loadSettings reads it, saveSettings consults its changed flags, and
     * applyChanges writes them.
     */
    private DrawSource settings;
    private boolean spacingEnabled = true;
    /**
     * Set by saveSettings and never cleared.
     */
    private boolean changed;

    public TypesettingPanel(AppContext2 context, EDialog dialog, ParagraphPreview previewPanel, DrawSource settings, int mode, boolean spacingEnabled) {
        this.dialog = dialog;
        this.context = context;
        this.compactMode = dialog instanceof ParagraphDialog? ((ParagraphDialog)dialog).isCompactMode() : false;
        this.previewPanel = previewPanel;
        this.settings = settings;
        this.mode = mode;
        this.spacingEnabled = spacingEnabled;
    }

    protected void initComponents() {
        // Runs first because every widget below is built from the snapshot fields it fills.
        loadSettings(settings);
        setLayout(null);
        final int w = ParagraphDialog.contentWidth;

        final int x = LayoutMetrics.GAP;
        int y = 0;
        int width = w - x - LayoutMetrics.GAP;
        mainTitle = new ETitle(compactMode ? "\u5e38\u89c4" : "\u6362\u884c", width);
        mainTitle.added(this, x, y);

        int cx = x * 2;
        int cy = mainTitle.getY() + LayoutMetrics.TITLE_SPACING;
        
        //按中文习惯控制首尾字符
        firstLastCheck = new ECheckBox("\u6309\u4e2d\u6587\u4e60\u60ef\u63a7\u5236\u9996\u5c3e\u5b57\u7b26(U)",
                firstLastMode == 2, 'U', dialog, null, mode == 2 ? true : firstLastMode == 1);
        // setState restores the exact 0, 1 or 2 flag, since the constructor only learns whether it
        // is 2. Its last argument is true in mode 2, or when the flag is 1 (and, for the spacing
        // boxes, spacingEnabled also holds).
        firstLastCheck.setState(firstLastMode);

        firstLastCheck.added(this, cx, cy);
        cy = firstLastCheck.getY() + LayoutMetrics.ROW_HEIGHT;

       //allow word division
        wordWrapCheck = new ECheckBox("\u5141\u8bb8\u897f\u6587\u5728\u5355\u8bcd\u4e2d\u95f4\u6362\u884c(W)",
                wordWrapMode == 2, 'W', dialog, null, mode == 2 ? true : wordWrapMode == 1);
        wordWrapCheck.setState(wordWrapMode);
        wordWrapCheck.added(this, cx, cy);
        cy = wordWrapCheck.getY() + LayoutMetrics.ROW_HEIGHT;

        //allow punct out border
        punctOverflowCheck = new ECheckBox("\u5141\u8bb8\u6807\u70b9\u6ea2\u51fa\u8fb9\u754c(N)",
                punctOverflowMode == 2, 'N', dialog, null, mode == 2 ? true : punctOverflowMode == 1);
        punctOverflowCheck.setState(punctOverflowMode);
        punctOverflowCheck.added(this, cx, cy);
        cy = punctOverflowCheck.getY() + LayoutMetrics.ROW_HEIGHT;
        TextEditor editor = EditorHelper.getActiveEditor(context);
        DocumentModel target = null;
        if(editor != null)target = editor.getCurrentTarget();
        CellFormat attrs = target != null ? target.getEditor() : null;
        // The overflow box is disabled only when there is a current target, the context's docType
        // is 1 and the target's editor, cast to AttrStyleManager, reports the flag attribute for
        // the target cast to CellRef; with no editor or no target it stays enabled.
        if(target != null && context.docType == 1&& ((AttrStyleManager)attrs).getFlagAttr((CellRef)target)) {
            punctOverflowCheck.setEnabled(false);
        } else {
            punctOverflowCheck.setEnabled(true);
        }
        
        // Outside compact mode the spacing title goes one row plus a group gap below the overflow
        // box, and cy moves one row below the title. In compact mode the three spacing boxes are
        // built but never added.
        if (!compactMode) {
        	spacingTitle = new ETitle("\u5b57\u7b26\u95f4\u8ddd",
            		(w - x - LayoutMetrics.GAP)
            		);
            spacingTitle.added(this, x, punctOverflowCheck.getY() + LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GROUP_GAP);
            cy = spacingTitle.getY() + LayoutMetrics.ROW_HEIGHT;
        }
        
        
        //compress header punct spaces
        compressCheck = new ECheckBox("\u5141\u8bb8\u884c\u9996\u6807\u70b9\u538b\u7f29(C)",
                compressLeadingPunct == 2, 'C', dialog, null, mode == 2 ? true : spacingEnabled && compressLeadingPunct == 1);
        // The spacing boxes exist even in compact mode, because the setEnabled calls below and
        // saveSettings dereference them.
        compressCheck.setState(compressLeadingPunct);
        if (!compactMode)
        	compressCheck.added(this, cx, cy);

        //adjust Chinese and Western
        spacingCheck = new ECheckBox("\u81ea\u52a8\u8c03\u6574\u4e2d\u6587\u4e0e\u897f\u6587\u7684\u95f4\u8ddd(E)",
                chineseWesternSpacing == 2, 'E', dialog, null, mode == 2 ? true : spacingEnabled && chineseWesternSpacing == 1);
        spacingCheck.setState(chineseWesternSpacing);
        if (!compactMode)
        	spacingCheck.added(this, cx, compressCheck.getY() + LayoutMetrics.ROW_HEIGHT);

      //adjust Chinese and Digit
        digitSpacingCheck = new ECheckBox("\u81ea\u52a8\u8c03\u6574\u4e2d\u6587\u4e0e\u6570\u5b57\u7684\u95f4\u8ddd(S)",
                digitSpacing == 2, 'S', dialog, null, mode == 2 ? true : spacingEnabled && digitSpacing == 1);
        digitSpacingCheck.setState(digitSpacing);
        if (!compactMode)
        	digitSpacingCheck.added(this, cx, spacingCheck.getY() + LayoutMetrics.ROW_HEIGHT);


        //text align
        ELabel label = new ELabel("\u6587\u672c\u5bf9\u9f50\u65b9\u5f0f(A):", 'A');
        
        alignCombo = new EComboBox(DrawSource.alignOptions, UIConstants.DPIAdjust(100));
        // The alignment row sits a group gap below the overflow box in compact mode, or below the
        // digit-spacing box otherwise. The combo then shows the index loaded from the bean.
        alignCombo.added(this, cx, compactMode ? punctOverflowCheck.getY() + LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GROUP_GAP : digitSpacingCheck.getY() + LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GROUP_GAP, label, label.getPreferredSize().width, dialog);
        alignCombo.setSelectedIndex(alignment);

        //option button
        int buttonWidth = LayoutMetrics.BUTTON_WIDTH + UIConstants.DPIAdjust(10);
        // Placed one gap right of the combo on the same row and widened by 10 scaled pixels;
        // hidden in compact mode.
        optionsButton = new EButton("\u9009\u9879(O)...", 'O', this, alignCombo.getX() + alignCombo.getWidth() + LayoutMetrics.GAP, alignCombo.getY(), buttonWidth, dialog);
        if(compactMode) {
        	optionsButton.setVisible(false);
        }
        //preview
        
        if (!compactMode) {
	        // Outside compact mode the dialog is cast to ParagraphDialog; with a ruler the preview
	        // title sits 12 pixels lower.
	        if(((ParagraphDialog)dialog).hasRuler()) {
	            ETitle previewTitle = new ETitle(
	            		"\u9884\u89c8",
	            		((w - 2 * LayoutMetrics.GAP))
	            		);
	
	            previewTitle.added(this,
	                    LayoutMetrics.GAP, CellVisitState.topEdge + 12);
	
	        } else {
	            ETitle previewTitle = new ETitle("\u9884\u89c8", ((w - 2 * LayoutMetrics.GAP)
	            		));
	            previewTitle.added(this,
	                    LayoutMetrics.GAP, CellVisitState.topEdge);
	        }
	        this.add(previewPanel);
        }

        // The spacing boxes are enabled only when spacing is allowed and mode is not 1. The
        // options button also needs a panel mode other than 0, and only when enabled does it get
        // this panel as its listener.
        compressCheck.setEnabled(spacingEnabled && mode != 1);
        spacingCheck.setEnabled(spacingEnabled && mode != 1);
        digitSpacingCheck.setEnabled(spacingEnabled && mode != 1);
        optionsButton.setEnabled(spacingEnabled && context.getPanelMode() != 0);
        if(optionsButton.isEnabled())
        {
            optionsButton.addActionListener(this);
        }
    }

    protected void requestInitialFocus() {
        firstLastCheck.requestFocus();
    }

    private void loadSettings(DrawSource bean) {
        firstLastMode = bean.getFirstLastMode();
        wordWrapMode = bean.getWordWrapMode();
        punctOverflowMode = bean.getPunctOverflowMode();
        if(spacingEnabled) {
            compressLeadingPunct = bean.getCompressLeadingPunct();
            chineseWesternSpacing = bean.getChineseWesternSpacing();
            digitSpacing = bean.getDigitSpacing();
        }
        alignment = bean.getAlignment();
    }

    void release() {
        // Needs initComponents to have run, since it dereferences optionsButton before clearing
        // the references.
        optionsButton.removeActionListener(this);
        optionsButton = null;
        punctOverflowCheck = null;
        wordWrapCheck = null;
        firstLastCheck = null;
        compressCheck = null;
        spacingCheck = null;
        digitSpacingCheck = null;
        alignCombo = null;
        previewPanel = null;
        spacingTitle = null;
        mainTitle = null;
        dialog = null;
        settings = null;
        context = null;
    }

    void applyChanges() {
        // Each changed flag on settings becomes whether the bean differs from the snapshot, which
        // clears flags for values back at their originals. The spacing flags are compared even
        // when spacingEnabled is false, with their snapshot values left at 0.
        settings.setFirstLastChanged(firstLastMode != settings.getFirstLastMode());
        settings.setWordWrapChanged(wordWrapMode != settings.getWordWrapMode());
        settings.setPunctOverflowChanged(punctOverflowMode != settings.getPunctOverflowMode());
        settings.setCompressLeadingPunctChanged(compressLeadingPunct != settings.getCompressLeadingPunct());
        settings.setChineseWesternSpacingChanged(chineseWesternSpacing != settings.getChineseWesternSpacing());
        settings.setDigitSpacingChanged(digitSpacing != settings.getDigitSpacing());
        settings.setAlignmentChanged(alignment != settings.getAlignment());
    }

    /**
     * Only the options button is handled: it opens an OptionDialog, passing 3 when the panel mode
     * is 2 and 4 otherwise, then returns focus to the dialog's ok button.
     */
    public void actionPerformed(ActionEvent actionevent) {
        if(actionevent.getSource() == optionsButton) {
            new OptionDialog(context, dialog, true, context.optionsMode, null, context.getPanelMode() == 2 ? 3 : 4);
            ((EDialog)dialog).ok.requestFocus();
            return;
        }
    }

    /**
     * Writes every widget state into bean. A check-box flag counts as changed when its state is
     * not 1 and either differs from the snapshot or is already marked in settings. For example,
     * snapshot 1 with state 0 marks a change, while any box left at 1 marks none. The spacing
     * boxes are read only when spacingEnabled is true.
     */
    protected void saveSettings(DrawSource bean) {
        byte newVal = (byte)firstLastCheck.getState();
        bean.setFirstLastMode(newVal);
        if(newVal != 1 && (newVal != firstLastMode || settings.isFirstLastChanged())) {
            bean.setFirstLastChanged(true);
            changed = true;
        }
        
        newVal = (byte)wordWrapCheck.getState();
        bean.setWordWrapMode(newVal);
        if(newVal != 1 && (newVal != wordWrapMode || settings.isWordWrapChanged())) {
            bean.setWordWrapChanged(true);
            changed = true;
        }
        
        newVal = (byte)punctOverflowCheck.getState();
        bean.setPunctOverflowMode(newVal);
        if(newVal != 1 && (newVal != punctOverflowMode || settings.isPunctOverflowChanged())) {
            bean.setPunctOverflowChanged(true);
            changed = true;
        }
        
        if(spacingEnabled) {
            newVal = (byte)compressCheck.getState();
            bean.setCompressLeadingPunct(newVal);
            if(newVal != 1 && (newVal != compressLeadingPunct || settings.isCompressLeadingPunctChanged())) {
                bean.setCompressLeadingPunctChanged(true);
                changed = true;
            }
            
            newVal = (byte)spacingCheck.getState();
            bean.setChineseWesternSpacing(newVal);
            if(newVal != 1 && (newVal != chineseWesternSpacing || settings.isChineseWesternSpacingChanged())) {
                bean.setChineseWesternSpacingChanged(true);
                changed = true;
            }
            
            newVal = (byte)digitSpacingCheck.getState();
            bean.setDigitSpacing(newVal);
            if(newVal != 1 && (newVal != digitSpacing || settings.isDigitSpacingChanged())) {
                bean.setDigitSpacingChanged(true);
                changed = true;
            }
        }
        
        // Alignment uses a different rule: any index other than -1 that differs from the loaded
        // index counts as a change, and no earlier changed flag is consulted.
        newVal = (byte)alignCombo.getSelectedIndex();
        bean.setAlignment(newVal);
        if(newVal != -1 && newVal != alignment) {
            bean.setAlignmentChanged(true);
            changed = true;
        }
    }

    protected boolean isChanged() {
        return changed;
    }
}
