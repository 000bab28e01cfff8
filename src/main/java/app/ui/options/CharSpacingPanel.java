/*
 * Adds character-spacing controls to an inherited punctuation options panel and writes the user's
 * choices back to the active document. loadSettings copies three flags and two texts from the
 * active editor's document into inherited fields. layoutControls places two radio groups and a
 * checkbox below the superclass's controls, preselecting each group from those flags, so
 * loadSettings has to run before it. needsRefresh then compares each group's selection with its
 * loaded flag, pushes differences through the editor into the caller's undo set, and saves a
 * five-entry list to the document when the default checkbox is ticked.
 */
package app.ui.options;

import emo.ebeans.ELabel;

import emo.ebeans.EButtonGroup;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ERadioButton;
import emo.system.AppContext2;

import app.attrs.AttributeSet2;
import app.doc.util.ActionContext;
import app.doc.util.EditorHelper;
import app.macro.support.tracking.DocumentTracker;
import app.options.proofing.PunctuationPanel;

import app.doc.model.CellRef;

import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import java.util.ArrayList;

/**
 * 字距调整选项面板
 *
 */
public class CharSpacingPanel extends PunctuationPanel {

    private ERadioButton onlyWesternRadio;
    private ERadioButton westernPunctRadio;
    private EButtonGroup spacingGroup;

    private ERadioButton noCompressRadio;
    private ERadioButton compressPunctRadio;
    private EButtonGroup compressGroup;

    private ECheckBox newDocDefaultCheck;

    public CharSpacingPanel(AppContext2 appContext2, EDialog dialog) {
        super(appContext2, dialog);
    }

    /**
     * 从文档设置中加载标点符号相关的配置参数
     */
    @Override
    public void loadSettings() {
        // With no active editor every inherited field keeps its earlier value, so settings may
        // stay null; needsRefresh checks for that before touching anything.
        ActionContext docView = EditorHelper.getActiveEditor(app);

        if (docView != null) {
            settings = docView.getDocument();
            settingsEditor = settings.getEditor();

            // Each query casts the document to CellRef; the three booleans set the radio defaults
            // in layoutControls and are the baseline needsRefresh compares against.
            sortEnabled = settingsEditor.isReversed((CellRef) settings);
            ignoreMode = settingsEditor.isVertical((CellRef) settings);
            customMode = settingsEditor.isRightToLeft((CellRef) settings);

            // This only ever raises modified; a false customMode leaves whatever value modified
            // already had.
            if (customMode) {
                modified = true;
            }

            this.postPunctValue = settingsEditor.getText((CellRef) settings);
            this.prePunctValue = settingsEditor.getAltText((CellRef) settings);
        }
    }

    @Override
    protected int layoutControls(int yPos) {
        // Layout continues from the y where the superclass stopped, and the returned y (after the
        // checkbox plus a group gap) tells the caller where further content may start.
        int base = super.layoutControls(yPos);
        int y = base;

        int labelX = LayoutMetrics.groupGap + LayoutMetrics.smallGap + DialogMetrics2.indent;
        new ELabel("字距调整").added(this, labelX, y);
        y += LayoutMetrics.labelHeight;

        // The first radio is selected when sortEnabled is false and the second when it is true, so
        // group index 1 always corresponds to sortEnabled true, which is how needsRefresh decodes
        // it.
        this.onlyWesternRadio = new ERadioButton("只用于西文(L)", !this.sortEnabled, 'L');
        this.onlyWesternRadio.added(this, labelX + DialogMetrics2.indent, y);
        y += LayoutMetrics.radioHeight;

        this.westernPunctRadio = new ERadioButton("用于西文和标点符号(P)", this.sortEnabled, 'P');
        this.westernPunctRadio.added(this, labelX + DialogMetrics2.indent, y);

        this.spacingGroup = new EButtonGroup(new ERadioButton[]{
                this.onlyWesternRadio, this.westernPunctRadio
        }, this.parentDialog, null);

        y += LayoutMetrics.radioHeight + LayoutMetrics.smallGap;

        new ELabel("字符间距控制:").added(this, labelX, y);
        y += LayoutMetrics.labelHeight;

        // Same scheme as the spacing group: index 1 of compressGroup corresponds to ignoreMode
        // being true.
        this.noCompressRadio = new ERadioButton("不压缩(D)", !this.ignoreMode, 'D');
        this.noCompressRadio.added(this, labelX + DialogMetrics2.indent, y);
        y += LayoutMetrics.radioHeight;

        this.compressPunctRadio = new ERadioButton("只压缩标点符号(C)", this.ignoreMode, 'C');
        this.compressPunctRadio.added(this, labelX + DialogMetrics2.indent, y);

        this.compressGroup = new EButtonGroup(new ERadioButton[]{
                this.noCompressRadio, this.compressPunctRadio
        }, this.parentDialog, null);
        y += LayoutMetrics.radioHeight + LayoutMetrics.smallGap;

        // The checkbox always starts unticked, so the document save in needsRefresh happens only
        // if the user ticks it during this session.
        this.newDocDefaultCheck = new ECheckBox("设为新文档的默认值(T)", false, 'T', this.parentDialog);
        this.newDocDefaultCheck.added(this, labelX, y);
        y += LayoutMetrics.checkBoxHeight + LayoutMetrics.groupGap;

        return y;
    }

    @Override
    public boolean needsRefresh(AttributeSet2 undoSet) {

        // With no document loaded there is no baseline to compare, so the panel reports no change
        // and writes nothing.
        if (settings == null) {
            return false;
        }

        boolean changed = false;
        boolean trackingEnabled = app.isTrackingEnabled();

        // Index 1 maps to true; for example, picking the second spacing radio while sortEnabled
        // was false gives true != false and leads to setReversed(undoSet, true).
        boolean newWesternOnly = this.spacingGroup.getSelectIndex() == 1;
        boolean newPunctOnly = this.compressGroup.getSelectIndex() == 1;

        if (this.sortEnabled != newWesternOnly) {
            changed = true;
            // The new value is written into the undoSet supplied by the caller rather than applied
            // directly.
            this.settingsEditor.setReversed(undoSet, newWesternOnly);
            if (trackingEnabled) {
                // Tracking is checked once at the start of the method; the record also carries
                // whether the default checkbox is ticked.
                DocumentTracker.recordSpacingForPunct(newWesternOnly, this.newDocDefaultCheck.isSelected());
            }
        }

        if (this.ignoreMode != newPunctOnly) {
            changed = true;
            this.settingsEditor.setVertical(undoSet, newPunctOnly);
            if (trackingEnabled) {
                DocumentTracker.recordCompressPunct(newPunctOnly, this.newDocDefaultCheck.isSelected());
            }
        }

        // A ticked default box counts as a change even when neither radio group differs from the
        // loaded flags.
        if (this.newDocDefaultCheck.isSelected()) {
            changed = true;
            // modeGroup, postPunctField and prePunctField are inherited; both field texts pass
            // through dedupeChars before being stored.
            boolean flag2 = this.modeGroup.getSelectIndex() == 1;
            String firstStr = dedupeChars(this.postPunctField.getText());
            String suffixStr = dedupeChars(this.prePunctField.getText());

            char[] prefix = firstStr.toCharArray();
            char[] suffix = suffixStr.toCharArray();

            // The list order is fixed: spacing flag, compression flag and mode flag as Integer 1
            // or 0, then the deduplicated post-punctuation text and the pre-punctuation text as
            // strings.
            ArrayList configList = new ArrayList();
            configList.add(Integer.valueOf(newWesternOnly ? 1 : 0));
            configList.add(Integer.valueOf(newPunctOnly ? 1 : 0));
            configList.add(Integer.valueOf(flag2 ? 1 : 0));
            configList.add(String.valueOf(prefix));
            configList.add(String.valueOf(suffix));

            saveToDocument(settings, configList);
        }

        return changed;
    }

    @Override
    public void clearReference() {
        // Superclass references are released first, then this panel's own controls and the dialog.
        super.clearReference();
        parentDialog = null;
        this.newDocDefaultCheck = null;
        this.onlyWesternRadio = null;
        this.westernPunctRadio = null;
        this.noCompressRadio = null;
        this.compressPunctRadio = null;
        this.spacingGroup = null;
        this.compressGroup = null;
    }
}
