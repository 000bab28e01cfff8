/*
 * Extends an inherited spell-check options panel with checkboxes for checking while typing,
 * checking Chinese and hiding errors, plus a button that rechecks the document. loadSettings reads
 * the starting values from the document settings, and getExtraHeight creates the controls from
 * them. actionPerformed keeps the dependent boxes enabled only while the typing check is ticked,
 * and records the working hide-errors and Chinese values in fields. applySettings writes those
 * values to the application options. Every use of spellOptionBox and grammarOptionBox is
 * null-guarded.
 */
package app.ui.options;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.commonkit.spell.spelling.ControlSpelling;
import emo.commonkit.spell.spelling.SpellCheckDialog;
import emo.commonkit.spell.spelling.SpellCheckThread;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.macro.support.tracking.DocumentTracker;
import app.options.proofing.SpellCheckOptionPanel;
import app.settings.DocumentSettings;

import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;

/**
 * 拼写检查选项面板
 * 用于控制键入时检查、隐藏拼写错误
 *
 */
public class SpellCheckPanel extends SpellCheckOptionPanel {

    private EButton checkDocButton;
    private ECheckBox checkOnTypeBox;
    private ECheckBox hideErrorsBox;
    private ECheckBox checkChineseBox;
    private ECheckBox spellOptionBox;
    private ECheckBox grammarOptionBox;
    /**
     * checkOnType, checkChinese and hideErrorsOriginal come from loadSettings; hideErrorsChecked,
     * checkChinese and the two option flags are the working values applySettings writes.
     */
    private boolean checkOnType;
    private boolean checkChinese;
    /**
     * Set while actionPerformed changes hideErrorsBox itself, so the hideErrorsBox branch does not
     * mistake that change for a user choice.
     */
    private boolean suppressEvents;
    /**
     * Becomes true once the user clicks hideErrorsBox; it decides whether that choice survives
     * re-enabling the typing check.
     */
    private boolean hideErrorsUserSet;
    private boolean hideErrorsOriginal;
    private boolean hideErrorsChecked;
    private boolean spellOptionChecked;
    private boolean grammarOptionChecked;

    public SpellCheckPanel(AppContext2 appContext2, EDialog dialog) {
        super(appContext2, dialog);
    }

    /**
     * 加载设置
     */
    @Override
    public void loadSettings() {
        super.loadSettings();
        DocumentSettings settings = this.dialog.application.getDocumentSettings();
        this.checkOnType = settings.isPrintDraft();
        this.checkChinese = settings.isWrapText();
        this.hideErrorsOriginal = settings.isSoftBreak();
        // Hiding is forced on when typing check is off; for example, checkOnType false and a
        // stored false still give hideErrorsChecked true.
        this.hideErrorsChecked = !this.checkOnType || this.hideErrorsOriginal;
    }

    /**
     * 刷新界面控件
     */
    @Override
    public void refreshControls() {
        super.refreshControls();

        // Before getExtraHeight has created the controls this refresh changes nothing beyond the
        // superclass.
        if (this.checkOnTypeBox != null) {
            this.checkOnTypeBox.setSelected(this.checkOnType);

            if (this.checkChineseBox != null) {
                this.checkChineseBox.setSelected(this.checkChinese);
                this.checkChineseBox.setEnabled(this.checkOnType);
            }

            if (this.spellOptionBox != null) {
                this.spellOptionBox.setSelected(this.spellOptionChecked);
                this.spellOptionBox.setEnabled(this.checkOnType);
            }

            if (this.grammarOptionBox != null) {
                this.grammarOptionBox.setSelected(this.grammarOptionChecked);
                this.grammarOptionBox.setEnabled(this.checkOnType);
            }

            // Recomputed from the loaded values, which discards any working choice the user made
            // in hideErrorsBox.
            this.hideErrorsChecked = (!this.checkOnType || this.hideErrorsOriginal);
            this.hideErrorsBox.setSelected(this.hideErrorsChecked);
            this.hideErrorsBox.setEnabled(this.checkOnType);
        }
    }

    /**
     * 布局控件并返回下一行的位置
     */
    @Override
    protected int getExtraHeight(int y) {
        int labelX = LayoutMetrics.groupGap + LayoutMetrics.smallGap;
        int offset = 0;

        // y advances by the value addLabel returns.
        y += this.dialog.addLabel("在文字处理中更正拼写和语法时", this, labelX, y);

        int boxX = labelX + DialogMetrics2.indent;

        this.checkOnTypeBox = new ECheckBox("键入时检查拼写(C)", this.checkOnType, 'C', this.dialog);
        this.checkOnTypeBox.added(this, boxX, offset + y);
        y += LayoutMetrics.checkBoxHeight;
        this.checkOnTypeBox.addActionListener(this);

        this.checkChineseBox = new ECheckBox("同时检查中文(H)", this.checkChinese, 'H', this.dialog);
        this.checkChineseBox.added(this, boxX, y);
        this.checkChineseBox.addActionListener(this);
        y += LayoutMetrics.checkBoxHeight + LayoutMetrics.buttonGap;

        FontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        // The button label depends on whether a spelling check has already been run.
        String buttonText = ControlSpelling.hasChecked() ? "重新检查文档(K)" : "检查文档(K)";
        // The width is the button gap plus the label's pixel width in the dialog font.
        int buttonWidth = LayoutMetrics.buttonGap + metrics.stringWidth(buttonText);

        this.checkDocButton = new EButton(buttonText, 'K', this, boxX, y, buttonWidth, this.dialog);
        this.checkDocButton.addActionListener(this);
        y += LayoutMetrics.buttonHeight + LayoutMetrics.buttonGap;

        y += this.dialog.addLabel("例外项", this, labelX, y);

        // The box starts from the stored value, not from the forced hideErrorsChecked;
        // refreshControls sets its final state.
        this.hideErrorsBox = new ECheckBox("隐藏文档中的拼写错误(E)", this.hideErrorsOriginal, 'E', this.dialog);
        this.hideErrorsBox.added(this, boxX, y);
        this.hideErrorsBox.addActionListener(this);
        y += LayoutMetrics.checkBoxHeight + LayoutMetrics.buttonGap;

        return y;
    }

    /**
     * 应用设置
     */
    @Override
    public void applySettings() {
        super.applySettings();

        // This stays false when the typing box does not exist, which then forces both optional
        // options off below.
        boolean checkOnTypeSelected = false;

        boolean tracking = this.application.isTrackingEnabled();
        this.modified = false;

        if (this.checkOnTypeBox != null) {
            checkOnTypeSelected = this.checkOnTypeBox.isSelected();

            // The option is written only on a change, and the dialog mode is passed along with it.
            if (this.checkOnType != checkOnTypeSelected) {
                this.application.getOptions().setPrintDraft(this.application, checkOnTypeSelected,
                        this.dialog.dialogMode);

                if (tracking) {
                    DocumentTracker.recordTypingCheck(checkOnTypeSelected, this.dialog.dialogMode);
                }
            }
        }

        if (this.hideErrorsBox != null) {
            // Compares the loaded value with the working value kept by actionPerformed, not with
            // the box's current selection.
            if (this.hideErrorsOriginal != this.hideErrorsChecked) {
                this.application.getOptions().setSoftBreak(this.hideErrorsChecked,
                        this.dialog.dialogMode);

                if (tracking) {
                    DocumentTracker.recordHideErrors(this.hideErrorsChecked, this.dialog.dialogMode);
                }
            }

            // The spell-check thread is shut down whenever the hide-errors box exists, whether or
            // not its value changed.
            SpellCheckThread.shutdown();
        }

        if (this.checkChineseBox != null) {
            // The working Chinese value is written whenever the box exists, even if it was never
            // changed.
            this.application.getOptions().setWrapText(this.checkChinese);
        }

        if (this.spellOptionBox != null) {
            // Each optional option is saved as on only if both it and the typing check are ticked.
            boolean enabled = checkOnTypeSelected && this.spellOptionBox.isSelected();
            this.application.getOptions().setFitToPage(enabled);
        }

        if (this.grammarOptionBox != null) {
            boolean enabled = checkOnTypeSelected && this.grammarOptionBox.isSelected();
            this.application.getOptions().setCompactView(enabled);
        }

        if (this.modified) {
            this.checkDocButton.setEnabled(false);
            EditorHelper.getTextService().refreshSpelling(this.application, 1);
        }
    }

    /**
     * 动作事件处理
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        super.actionPerformed(event);

        Object source = event.getSource();

        // Toggling the typing check enables or disables every dependent box to match its new
        // state.
        if (source == this.checkOnTypeBox) {
            boolean hideErrorsEnabled = this.checkOnTypeBox.isSelected();
            this.hideErrorsBox.setEnabled(hideErrorsEnabled);

            if (this.checkChineseBox != null) {
                this.checkChineseBox.setEnabled(hideErrorsEnabled);
            }

            if (this.spellOptionBox != null) {
                this.spellOptionBox.setEnabled(hideErrorsEnabled);
            }

            if (this.grammarOptionBox != null) {
                this.grammarOptionBox.setEnabled(hideErrorsEnabled);
            }

            this.suppressEvents = true;

            // The spell and grammar boxes are auto-ticked and the hide-errors logic changes only
            // when this options lookup returns null.
            boolean menuEnabled = AppContext2.findContext(this.dialog).getOptions().getValue(0, 11, 1) == null;

            if (this.spellOptionBox != null && this.grammarOptionBox != null
                    && menuEnabled && hideErrorsEnabled) {
                this.spellOptionBox.setSelected(true);
                this.grammarOptionBox.setSelected(true);
            }

            // 更新隐藏错误复选框选中状态
            boolean hideErrorsSelected;
            // Unticking the typing check shows hiding as on without altering hideErrorsChecked.
            // Re-ticking it keeps hiding only if the user had set it; with no earlier click the
            // result is false.
            if (hideErrorsEnabled) {
                if (menuEnabled) {
                    hideErrorsSelected = this.hideErrorsUserSet && this.hideErrorsChecked;
                    this.hideErrorsChecked = hideErrorsSelected;
                } else {
                    hideErrorsSelected = this.hideErrorsChecked;
                }
            } else {
                hideErrorsSelected = true;
            }
            this.hideErrorsBox.setSelected(hideErrorsSelected);
            this.suppressEvents = false;

        } else if (source == this.hideErrorsBox) {
            // Only genuine user clicks update the working value.
            if (!this.suppressEvents) {
                this.hideErrorsUserSet = true;
                this.hideErrorsChecked = this.hideErrorsBox.isSelected();
            }

        } else if (source == this.checkChineseBox) {
            this.checkChinese = this.checkChineseBox.isSelected();

        } else if (this.spellOptionBox != null && source == this.spellOptionBox) {
            this.spellOptionChecked = this.spellOptionBox.isSelected();

        } else if (this.grammarOptionBox != null && source == this.grammarOptionBox) {
            this.grammarOptionChecked = this.grammarOptionBox.isSelected();

        } else if (source == this.checkDocButton) {
            // The document is rechecked only when the prompt returns 0.
            int confirmResult = MessageBox.prompt(this.dialog, "c50789");

            if (confirmResult == 0) {
                // The button is disabled so the same recheck cannot be started twice from this
                // dialog.
                this.checkDocButton.setEnabled(false);

                SpellCheckDialog spellDialog = SpellCheckDialog.getInstance();
                spellDialog.clear();

                AppContext2 host = AppContext2.findContext(this.dialog);
                EditorHelper.getTextService().refreshSpelling(host, 1);
            }
        }
    }

    @Override
    public void clearReference() {
        super.clearReference();
        // Superclass references go first; the two optional boxes are cleared too if they were set.
        this.checkOnTypeBox = null;
        this.hideErrorsBox = null;
        this.checkChineseBox = null;

        if (this.spellOptionBox != null) {
            this.spellOptionBox = null;
        }

        if (this.grammarOptionBox != null) {
            this.grammarOptionBox = null;
        }

        this.checkDocButton = null;
    }

}
