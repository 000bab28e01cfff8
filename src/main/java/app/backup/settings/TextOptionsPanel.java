/*
 * Builds an options page for language and complex-script text: caret movement and viewing
 * direction radios, a right-to-left worksheet checkbox, and a language combo whose role depends on
 * documentMode. In document mode the combo picks the default document language; otherwise it picks
 * numerals and sits beside syllable-break and stretch checkboxes. initComponents calls
 * loadSettings first to snapshot the current options, lays out the widgets at absolute positions
 * and sets their enablement through updateEnabled. Changing the language combo fires
 * itemStateChanged, which presets the direction, caret and worksheet choices when switching into
 * or out of a right-to-left language. applySettings writes each option only when it differs from
 * the snapshot, recording changes through DocumentTracker while the app is recording.
 */
package app.backup.settings;
import ui.LayoutMetrics;
import ui.UiMetrics;
import ui.dialog.DialogMetrics2;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import app.macro.support.tracking.DocumentTracker;
import emo.ebeans.EButtonGroup;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.FontMetrics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class TextOptionsPanel extends EPanel implements ItemListener {
    private EDialog dialog;
    private ETitle sectionTitle;
    private ELabel directionLabel;
    private ELabel moveLabel;
    private EComboBox languageBox;
    private ERadioButton rightToLeftRadio;
    private ERadioButton leftToRightRadio;
    private ERadioButton visualRadio;
    private ERadioButton logicalRadio;
    private EButtonGroup directionGroup;
    private EButtonGroup cursorGroup;
    private ECheckBox workTableCheck;
    private ECheckBox syllableCheck;
    private ECheckBox stretchCheck;
    private AppContext2 app;
    /**
     * Enabled states of two actions from the action manager; the first gates the direction radios
     * and the second the worksheet checkbox.
     */
    private boolean bidiEnabled;
    private boolean workTableEnabled;
    /**
     * Chooses between the default-language layout and the numeral, syllable and stretch layout, in
     * layout, enablement and apply alike.
     */
    private boolean documentMode;
    /**
     * currentIndex is the combo's previous selection, compared by itemStateChanged; initialIndex
     * is the loaded value that applySettings compares against.
     */
    private int currentIndex;
    private int initialIndex;
    /**
     * Snapshot values: cursorMode 0 is logical and 1 visual, viewDirection 0 left-to-right and 1
     * right-to-left, matching each radio group's order.
     */
    private int cursorMode;
    private int viewDirection;
    private boolean workTableView;
    private boolean breakBySyllable;
    private boolean stretchMode;
    private boolean initialized;
    /**
     * Mode passed by the caller; 0 is the only value that lets the direction radios and worksheet
     * checkbox be enabled, and -1 disables the syllable and stretch checkboxes.
     */
    private int type;

    public TextOptionsPanel(AppContext2 app, EDialog dialog, int type) {
        this.app = app;
        this.dialog = dialog;
        this.type = type;
    }

    protected void initComponents() {
        this.setLayout(null);
        this.loadSettings();
        int left = LayoutMetrics.indent * 2;
        int titleWidth = DialogMetrics2.contentWidth - LayoutMetrics.indent;
        int titleTop = 0;
        int top = 0;
        FontMetrics metrics = ((TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT));
        // Radio columns sit at one and two thirds of the width remaining after the left margin.
        int column = (DialogMetrics2.contentWidth - left) / 3;
        String[] names;
        int boxWidth;
        // Document mode puts the language title and combo at the top and pushes everything else
        // down; otherwise the general title is only created here and placed later, below the
        // direction block.
        if(this.documentMode) {
            this.sectionTitle = new ETitle("语言", titleWidth);
            this.sectionTitle.added(this, LayoutMetrics.indent, titleTop);
            int boxTop = titleTop + LayoutMetrics.titleStep;
            names = new String[]{"中文(简体)", "阿拉伯语", "俄语", "法语", "哈萨克语", "朝鲜语", "柯尔克孜族语", "豪撒语", "老挝语", "蒙古语(西里尔文)", "缅甸语", "日语", "斯瓦希里语", "泰语", "土耳其语", "维吾尔语", "西班牙语", "藏语", "印度尼西亚语", "英语", "越南语", "中文(繁体)"};
            // Width fits the longest of the first three names only, plus comboSize and 20.
            boxWidth = LayoutMetrics.comboSize + Math.max(metrics.stringWidth(names[0]), Math.max(metrics.stringWidth(names[1]), metrics.stringWidth(names[2]))) + 20;
            int labelWidth = DialogMetrics2.contentWidth / 3 - left - 2;
            this.languageBox = new EComboBox(names, boxWidth);
            this.languageBox.added(this, left, boxTop, new ELabel("默认文档语言(D):", 'D'), labelWidth, this.dialog);
            // The loaded selection is set before the item listener is attached, so opening the
            // page does not run itemStateChanged.
            this.languageBox.setSelectedIndex(this.initialIndex);
            this.languageBox.addItemListener(this);
            top = boxTop + LayoutMetrics.comboSize;
        }
        else {
            this.sectionTitle = new ETitle("常规", titleWidth);
            names = new String[]{"阿拉伯语", "印地语"};
            boxWidth = LayoutMetrics.comboSize + Math.max(metrics.stringWidth(names[0]), metrics.stringWidth(names[1])) + 20;
        }

        this.moveLabel = new ETitle("复杂文种的光标控制", titleWidth);
        this.moveLabel.added(this, LayoutMetrics.indent, top);
        int row = top + LayoutMetrics.titleStep;
        this.moveLabel = new ELabel("移动");
        this.moveLabel.added(this, left, row);
        this.logicalRadio = new ERadioButton("逻辑(G)", this.cursorMode == 0, 'G');
        this.logicalRadio.added(this, column, row);
        this.visualRadio = new ERadioButton("直观(V)", this.cursorMode == 1, 'V');
        this.visualRadio.added(this, 2 * column, row);
        // No group listener: selections are read back only in applySettings or set by
        // itemStateChanged.
        this.cursorGroup = new EButtonGroup(new ERadioButton[]{this.logicalRadio, this.visualRadio}, this.dialog, null);
        row += LayoutMetrics.radioStep;
        this.directionLabel = new ETitle("查看方向", titleWidth);
        this.directionLabel.added(this, LayoutMetrics.indent, row);
        row += LayoutMetrics.titleStep;
        this.directionLabel = new ELabel("默认");
        this.directionLabel.added(this, left, row);
        this.leftToRightRadio = new ERadioButton("从左向右(L)", this.viewDirection == 0, 'L');
        this.leftToRightRadio.added(this, column, row);
        this.rightToLeftRadio = new ERadioButton("从右向左(R)", this.viewDirection == 1, 'R');
        this.rightToLeftRadio.added(this, 2 * column, row);
        this.directionGroup = new EButtonGroup(new ERadioButton[]{this.leftToRightRadio, this.rightToLeftRadio}, this.dialog, null);
        row = row + LayoutMetrics.radioStep;
        this.workTableCheck = new ECheckBox("从右向左查看当前工作表(W)", this.workTableView, 'W', this.dialog);
        this.workTableCheck.added(this, column + 2, row);
        row += LayoutMetrics.checkStep;
        if(!this.documentMode) {
            this.sectionTitle.added(this, LayoutMetrics.indent, row);
            row += LayoutMetrics.titleStep;
            this.syllableCheck = new ECheckBox("按音节断行(Y)", this.breakBySyllable, 'Y');
            this.syllableCheck.added(this, left, row);
            row += LayoutMetrics.checkStep;
            this.stretchCheck = new ECheckBox("拉长字符模式(M)", this.stretchMode, 'M');
            this.stretchCheck.added(this, left, row);
            row += LayoutMetrics.checkStep;

            // In this mode the combo lists numeral languages and gets no item listener.
            this.languageBox = new EComboBox(names, boxWidth);

            this.languageBox.added(this, left + LayoutMetrics.gap, row, new ELabel("数字(N):", 'D'), metrics.stringWidth("数字(N):") + LayoutMetrics.indent, this.dialog);

            this.languageBox.setSelectedIndex(this.initialIndex);
        }

        this.initialized = true;
        // Initial enablement is true for any loaded language except index 0, whereas later changes
        // pass whether the new language is right-to-left.
        this.updateEnabled(this.initialIndex != 0);
    }

    /**
     * Reads every widget, so initComponents must have run. Outside document mode the language
     * combo is written as the numeral language, and in document mode as the default language, each
     * only when it differs from initialIndex.
     */
    protected void applySettings() {
        boolean selected;
        AppContext2 context = this.app;
        boolean recording = context.isRecording();
        int index = this.cursorGroup.getSelectIndex();
        if(index != this.cursorMode) {
            this.app.getOptions().setCaretFlagE(this.app, index);
            if(recording) {
                DocumentTracker.recordCursorMovement(index);
            }
        }

        index = this.directionGroup.getSelectIndex();
        if(index != this.viewDirection) {
            this.app.getOptions().imeBuffer(this.app, index);
            if(recording) {
                DocumentTracker.recordViewDirection(index);
            }
        }

        boolean rightToLeft = this.workTableCheck.isSelected();
        if(rightToLeft != this.workTableView) {
            this.app.getOptions().setSheetRightToLeft(this.app, rightToLeft);
            if(recording) {
                DocumentTracker.recordSheetRightToLeft(rightToLeft);
            }
        }

        int languageIndex = this.languageBox.getSelectedIndex();
        if(!this.documentMode) {
            selected = this.syllableCheck.isSelected();
            if(selected != this.breakBySyllable) {
                this.app.getOptions().setBreakBySyllable(this.app, selected);
                if(recording) {
                    DocumentTracker.recordSyllableBreak(selected);
                }
            }

            selected = this.stretchCheck.isSelected();
            if(selected != this.stretchMode) {
                this.app.getOptions().setStretchMode(this.app, selected);
                if(recording) {
                    DocumentTracker.recordStretchMode(selected);
                }
            }

            if(languageIndex != this.initialIndex) {
                this.app.getOptions().insertText(languageIndex);
                if(recording) {
                    DocumentTracker.recordNumeralLanguage(languageIndex);
                }
            }

            return;
        }

        if(languageIndex != this.initialIndex) {
            this.app.getOptions().setDefaultLanguage(this.app, languageIndex);
            if(recording) {
                DocumentTracker.recordDefaultLanguage(languageIndex);
            }
        }
    }

    private void loadSettings() {
        // Fixed to true here, so the default language is snapshotted into both currentIndex and
        // initialIndex.
        this.documentMode = true;
        this.bidiEnabled = this.app.getActionManager().isEnabled3(326);
        this.workTableEnabled = this.app.getActionManager().isEnabled3(327);
        if(this.documentMode) {
            this.currentIndex = this.app.getOptions().getDefaultLanguage();
            this.initialIndex = this.currentIndex;
        }
        else {
            this.initialIndex = this.app.getOptions().insertFragment();
            this.breakBySyllable = this.app.getOptions().isBreakBySyllable(this.app);
            this.stretchMode = this.app.getOptions().isStretchMode(this.app);
        }

        this.cursorMode = this.app.getOptions().getCaretMovement();
        this.viewDirection = this.app.getOptions().getTextRange();
        this.workTableView = this.app.getOptions().isSheetRightToLeft(this.app);
    }

    /**
     * Document mode gates the caret radios by the flag alone, and the direction radios and
     * worksheet checkbox also by type 0 and the matching action state; for example, type 1 keeps
     * those three disabled even for Arabic. Otherwise the flag is ignored. The syllable and
     * stretch checkboxes exist only outside document mode, hence the null checks.
     */
    private void updateEnabled(boolean enabled) {
        if(this.documentMode) {
            this.logicalRadio.setEnabled(enabled);
            this.visualRadio.setEnabled(enabled);
            this.leftToRightRadio.setEnabled(this.type == 0 && enabled && this.bidiEnabled);
            this.rightToLeftRadio.setEnabled(this.type == 0 && enabled && this.bidiEnabled);
            this.workTableCheck.setEnabled(this.type == 0 && enabled && this.workTableEnabled);
        }
        else {
            this.leftToRightRadio.setEnabled(this.type == 0 && this.bidiEnabled);
            this.rightToLeftRadio.setEnabled(this.type == 0 && this.bidiEnabled);
            this.workTableCheck.setEnabled(this.type == 0 && this.workTableEnabled);
            this.languageBox.setEnabled(this.type != 0);
        }

        if(this.syllableCheck != null) {
            this.syllableCheck.setEnabled(this.type != -1);
        }

        if(this.stretchCheck == null) {
            return;
        }

        this.stretchCheck.setEnabled(this.type != -1);
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        // indices 1 and 15 of the language list are the right-to-left languages
        int arabic = 1;
        int selectedIndex = this.languageBox.getSelectedIndex();
        int uyghur = 15;
        // Skipped only when both the old and new selections are right-to-left. For example,
        // English (19) to Arabic (1) selects right-to-left viewing, leaves the caret mode alone
        // and enables the controls; Arabic to English forces logical caret and left-to-right
        // viewing and disables them; Arabic to Uyghur (15) changes nothing but currentIndex.
        if(selectedIndex != arabic && selectedIndex != uyghur || this.currentIndex != arabic && this.currentIndex != uyghur) {
            boolean rightToLeft = selectedIndex == arabic || selectedIndex == uyghur;
            if(!rightToLeft) {
                this.cursorGroup.setSelectIndex(0);
            }

            this.directionGroup.setSelectIndex(rightToLeft ? 1 : 0);
            // The worksheet checkbox follows the direction only for type 0 or when the workspace
            // has a non-null current entry.
            if(this.type == 0 || this.app.getWorkspace().current != null) {
                this.workTableCheck.setSelected(rightToLeft);
            }

            this.updateEnabled(rightToLeft);
        }

        // Updated on every event so the next change compares against this selection.
        this.currentIndex = selectedIndex;
    }

    /**
     * Clears references only after initComponents has run; app and the remaining fields keep their
     * references.
     */
    public void release() {
        if(this.initialized) {
            this.dialog = null;
            this.sectionTitle = null;
            this.directionLabel = null;
            this.moveLabel = null;
            this.languageBox = null;
            this.rightToLeftRadio = null;
            this.leftToRightRadio = null;
            this.visualRadio = null;
            this.logicalRadio = null;
            this.directionGroup = null;
            this.cursorGroup = null;
            this.workTableCheck = null;
        }
    }
}
