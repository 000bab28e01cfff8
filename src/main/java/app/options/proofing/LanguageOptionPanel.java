/*
 * Builds an options page for document language and for cursor movement in complex scripts, with
 * every control placed at fixed coordinates. The constructor reads stored options into fields,
 * builds controls from those fields, then sets which controls are enabled. With multiLanguage set,
 * as loadSettings does, the page shows a 24-item document-language combo above logical and visual
 * movement radios. The other layout offers syllable-break and stretch check boxes and a two-item
 * numeral combo. Combo changes switch the radios on or off through itemStateChanged. applySettings
 * writes back only values that differ from those loaded, and logs each one to DocumentTracker when
 * document tracking is on.
 */
package app.options.proofing;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButtonGroup;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.macro.support.tracking.DocumentTracker;

import ui.LayoutMetrics;

import ui.dialog.DialogMetrics2;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class LanguageOptionPanel extends EPanel implements OptionPanel, ItemListener {
    protected AppContext2 application;
    protected OptionDialog dialog;
    private int previousLanguageIndex;
    /**
     * Combo index seen at the previous item event. It starts as the stored language, so the first
     * change is compared against that.
     */
    private int selectedLanguageIndex;
    protected boolean multiLanguage;
    /**
     * Stored value as read by loadSettings. applySettings compares the combo index against it to
     * decide whether to write.
     */
    private int languageIndex;
    /**
     * 0 selects the logical radio and 1 the visual one, matching the button-group indices read in
     * applySettings.
     */
    private int inputMode;
    private boolean syllableBreakEnabled;
    private boolean longStringModeEnabled;
    protected EComboBox languageCombo;
    protected ERadioButton logicalModeRadio;
    protected ERadioButton visualModeRadio;
    private EButtonGroup inputModeGroup;
    protected ECheckBox syllableBreakBox;
    protected ECheckBox longStringModeBox;
    /**
     * Combo position of the stored language after mapLanguageIndex has reordered it.
     */
    private int defaultLanguageIndex;

    /**
     * The call order matters. layoutControls reads the fields that loadSettings fills, and
     * refreshControls touches the controls that layoutControls creates. Calling refreshControls
     * before layout would dereference null controls.
     */
    public LanguageOptionPanel(AppContext2 appContext2, EDialog d) {
        this.application = appContext2;
        this.dialog = (OptionDialog) d;
        loadSettings();
        layoutControls();
        refreshControls();
        this.setSize(getSize());
    }

    @Override
    public void layoutControls() {
        // With a null layout, each control sits at explicit coordinates, and textY carries the
        // running vertical position down the page.
        this.setLayout(null);
        int textX = LayoutMetrics.GAP + LayoutMetrics.INSET;
        int textY = LayoutMetrics.GAP + LayoutMetrics.INSET;
        // One fifth of the usable width; the two radios sit at one and two times this offset.
        int labelOffset = (DialogMetrics2.PANEL_WIDTH - DialogMetrics2.INDENT) / 5;
        FontMetrics fm;
        String spelllanguage[];

        fm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        // Document-language branch: a heading, then the combo, whose label is measured with the
        // font metrics so the combo starts just after the text.
        if (multiLanguage) {
            int delta = dialog.addLabel("选择文档语言", this, textX, textY);
            textY = textY + delta;
            spelllanguage = new String[]{"中文(简体)", "阿拉伯语", "俄语", "法语",
                    "哈萨克语", "朝鲜语", "柯尔克孜族语",
                    "豪撒语", "老挝语", "蒙古语(西里尔文)",
                    "蒙古语(传统蒙古文)", "缅甸语", "日语", "斯瓦希里语",
                    "泰语", "土耳其语", "维吾尔语", "西班牙语",
                    "藏语", "印度尼西亚语", "英语", "越南语",
                    "中文(繁体)","印地语"};

            languageCombo = new EComboBox(spelllanguage, DialogMetrics2.COMBO_WIDTH);
            // Preselects the mapped position, not the raw stored value.
            languageCombo.setSelectedIndex(defaultLanguageIndex);
            languageCombo.added(this, DialogMetrics2.INDENT * 2, textY, new ELabel("默认文档语言(D):", 'D'),
                    fm.stringWidth("默认文档语言(D):") + LayoutMetrics.GAP, dialog);

            languageCombo.addItemListener(this);


            textY += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.GAP;
        } else {
            // Only these two entries are offered in the other layout, where the combo picks the
            // numeral language.
            spelllanguage = new String[]{"阿拉伯语", "印地语"};
        }

        textY = textY + dialog.addLabel("复杂文种的光标控制", this, textX, textY);
        new ELabel("移动").added(this, DialogMetrics2.INDENT * 2, textY);

        // An inputMode other than 0 or 1 leaves both radios unselected.
        logicalModeRadio = new ERadioButton("逻辑(G)", inputMode == 0, 'G');
        logicalModeRadio.added(this, labelOffset, textY);

        visualModeRadio = new ERadioButton("直观(V)", inputMode == 1, 'V');
        visualModeRadio.added(this, labelOffset * 2, textY);

        // The group order fixes the indices: logical is 0 and visual is 1.
        inputModeGroup = new EButtonGroup(new ERadioButton[]{logicalModeRadio, visualModeRadio}, dialog, null);
        textY = textY + LayoutMetrics.RADIO_HEIGHT;

        // The check boxes exist only in this layout, so later code tests them for null before use.
        if (!multiLanguage) {
            int delta = dialog.addLabel("选择文档语言", this, textX, textY);
            textY = textY + delta;

            syllableBreakBox = new ECheckBox("按音节断行(Y)", syllableBreakEnabled, 'Y');
            syllableBreakBox.added(this, DialogMetrics2.INDENT, textY);
            textY += LayoutMetrics.CHECKBOX_HEIGHT;

            longStringModeBox = new ECheckBox("拉长字符模式(M)", longStringModeEnabled, 'M');
            longStringModeBox.added(this, DialogMetrics2.INDENT, textY);
            textY += LayoutMetrics.CHECKBOX_HEIGHT;

            languageCombo = new EComboBox(spelllanguage, DialogMetrics2.COMBO_WIDTH);
            languageCombo.added(this, DialogMetrics2.INDENT + LayoutMetrics.INSET, textY, new ELabel("数字(N):", 'N'),
                    fm.stringWidth("数字(N):") + LayoutMetrics.GAP, dialog);
            languageCombo.setSelectedIndex(languageIndex);
            languageCombo.addItemListener(this);
        }

        // The result is not used here; the call hands subclasses the bottom of the content plus
        // one gap.
        getExtraHeight(textY + LayoutMetrics.GAP);
    }

    /**
     * Hook for subclasses; returns 0 here.
     */
    protected int getExtraHeight(int height) {
        return 0;
    }

    /**
     * In the multi-language layout, en directly enables both radios. The other layout instead
     * enables the combo when previousLanguageIndex is not 0. The check boxes, when present, are
     * enabled when previousLanguageIndex is not -1.
     */
    protected void setControlsEnabled(boolean en) {
        if (multiLanguage) {
            logicalModeRadio.setEnabled(en);
            visualModeRadio.setEnabled(en);
        } else {
            languageCombo.setEnabled(previousLanguageIndex != 0);
        }
        if (syllableBreakBox != null) {
            syllableBreakBox.setEnabled(previousLanguageIndex != -1);
        }
        if (longStringModeBox != null) {
            longStringModeBox.setEnabled(previousLanguageIndex != -1);
        }
    }

    @Override
    public void loadSettings() {
        // Forcing this to true makes the first branch run. It also makes layoutControls build the
        // document-language combo rather than the check boxes.
        this.multiLanguage = true;
        if (this.multiLanguage) {
            // The stored index and the last-seen combo index both start from the same read.
            this.languageIndex = this.selectedLanguageIndex = application.getOptions().readInt81_1();
            this.defaultLanguageIndex = mapLanguageIndex(this.languageIndex);
        } else {
            this.languageIndex = application.getOptions().readInt81_5();
            this.syllableBreakEnabled = application.getOptions().isPageLocked(application);
            this.longStringModeEnabled = application.getOptions().isBorderVisible(application);
        }
        this.inputMode = application.getOptions().readInt81_2();
    }

    /**
     * Maps a stored language index to its combo position: values 10..21 move up by one, 22 moves
     * to 10, and all others stay. Example: stored 15 gives 16, stored 22 gives 10, and stored 5
     * gives 5.
     */
    private int mapLanguageIndex(int i) {
        if (i >= 10 && i <= 21) {
            return i + 1;
        }
        if (i == 22) {
            return 10;
        }
        return i;
    }

    @Override
    public Dimension getSize() {
        return new Dimension(DialogMetrics2.PANEL_WIDTH, DialogMetrics2.PANEL_HEIGHT);
    }

    @Override
    public void applySettings() {

        // Tracking is sampled once, so every write below is either logged or not logged,
        // consistently.
        boolean docTrack = this.application.isDocumentTracking();
        int selectIndex;
        selectIndex = inputModeGroup.getSelectIndex();
        // The cursor mode is written only when the group index differs from the loaded value.
        if (selectIndex != inputMode) {
            this.application.getOptions().setInt81_2AndUpdateDoc(this.application, selectIndex);
            if (docTrack) {
                DocumentTracker.recordCursorMovement(selectIndex);
            }
        }

        selectIndex = this.languageCombo.getSelectedIndex();
        if (multiLanguage) {
            // The raw combo index is compared with languageIndex, then converted with
            // unmapLanguageIndex before writing. The tracker still receives the unconverted combo
            // index.
            if (selectIndex != languageIndex) {
                selectIndex = unmapLanguageIndex(selectIndex);
                this.application.getOptions().setInt81_1AndUpdateMenu(this.application, selectIndex);
                if (docTrack) {
                    DocumentTracker.recordDefaultLanguage(languageCombo.getSelectedIndex());
                }
            }
        } else {
            // The other layout writes each check box and the numeral combo only when its value
            // differs from the one loaded.
            boolean lock = syllableBreakBox.isSelected();
            if (lock != syllableBreakEnabled) {
                this.application.getOptions().setPageLocked(this.application, lock);
                if (docTrack) {
                    DocumentTracker.recordSyllableBreak(lock);
                }
            }
            lock = longStringModeBox.isSelected();
            if (lock != longStringModeEnabled) {
                this.application.getOptions().setBorderVisible(this.application, lock);
                if (docTrack) {
                    DocumentTracker.recordStretchMode(lock);
                }
            }
            if (selectIndex != languageIndex) {
                this.application.getOptions().writeInt81_5(selectIndex);
                if (docTrack) {
                    DocumentTracker.recordNumeralLanguage(languageCombo.getSelectedIndex());
                }
            }
        }

        // This runs on every apply, whether or not the language changed. It is skipped only when
        // the selected text is 阿拉伯语 or 维吾尔语.
        if (!"阿拉伯语".equals(this.languageCombo.getSelectedText()) &&
                !"维吾尔语".equals(this.languageCombo.getSelectedText())) {
            this.application.getActionManager().setProperty(326, 10, -1, "");
        }
    }

    /**
     * Turns a combo position back into a stored index: 10 becomes 22, values 11..21 drop by one,
     * and all others stay. Example: combo 16 gives 15 and combo 10 gives 22.
     */
    private int unmapLanguageIndex(int i) {
        if (i == 10) {
            return 22;
        }
        if (i > 10 && i <= 21) {
            return i - 1;
        }
        return i;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Indices 1 and 15 are the combo entries that enable the movement radios. Moving from one
        // of them to the other changes nothing. Any other move forces logical mode when the new
        // entry is neither of them, then enables or disables the radios to match. Example: 0 to 1
        // enables the radios, and 1 to 4 selects logical and disables them.
        int select = languageCombo.getSelectedIndex();
        boolean changed1 = (select == 1 || select == 15) && (selectedLanguageIndex == 1 || selectedLanguageIndex == 15);
        boolean changed2 = select == 1 || select == 15;
        if (changed1) {
            // do nothing
        } else {
            if (!changed2) {
                inputModeGroup.setSelectIndex(0);
            }
            onModeChanged(changed2);
            setControlsEnabled(changed2);
        }

        // Recorded after the test, so the next event compares against this selection.
        selectedLanguageIndex = select;
        this.revalidate();
        this.repaint();
    }

    /**
     * Hook for subclasses, told whether the new entry is 1 or 15; it does nothing here.
     */
    protected void onModeChanged(boolean changed) {
    }

    @Override
    public boolean isApplicable() {
        return true;
    }

    @Override
    public void refreshControls() {
        // The radios are enabled first, but the setControlsEnabled call at the end decides. In the
        // multi-language layout, they stay enabled only when the stored index is not 0, so a
        // stored 0 leaves them disabled.
        if (this.multiLanguage) {
            this.logicalModeRadio.setEnabled(true);
            this.visualModeRadio.setEnabled(true);
        } else {
            this.languageCombo.setEnabled(previousLanguageIndex != 0);
        }
        if (this.syllableBreakBox != null) {
            // The check boxes, when present, follow the dialog's mode first; setControlsEnabled
            // may then override them.
            this.syllableBreakBox.setEnabled(this.dialog.dialogMode != -1);
        }
        if (this.longStringModeBox != null) {
            this.longStringModeBox.setEnabled(this.dialog.dialogMode != -1);
        }
        setControlsEnabled(this.languageIndex != 0);
    }

    @Override
    public void clearReference() {
        super.clearReference();
        // The listener is detached before the combo reference is dropped, so the combo stops
        // calling back into this panel.
        if (this.languageCombo != null) {
            this.languageCombo.removeItemListener(this);
        }
        this.languageCombo = null;
        this.logicalModeRadio = null;
        this.visualModeRadio = null;
        this.inputModeGroup = null;
        this.syllableBreakBox = null;
        this.longStringModeBox = null;
        this.application = null;
        this.dialog = null;
    }
}
