/*
 * Builds and runs a spelling options panel inside a dialog. buildUi lays out absolutely positioned
 * check boxes and a check-document button, then loadSettings copies flags from the owner's
 * AppContext2 options into paired boolean fields and into the boxes. Those fields keep the loaded
 * values, so saveSettings writes back only the flags whose boxes now differ, and records each
 * change through DocumentTracker while the context is recording. actionPerformed keeps the boxes
 * that depend on the typing check in step with it, and tracks the hide-errors choice apart from
 * what that box shows. The mode value decides which controls react: modes 1 and 3 wire the typing
 * group, and only mode 1 wires the button.
 */
package app.backup.settings;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.commonkit.spell.spelling.ControlSpelling;
import emo.commonkit.spell.spelling.SpellCheckDialog;
import emo.commonkit.spell.spelling.SpellCheckThread;
import app.macro.support.tracking.DocumentTracker;
import app.settings.DocumentSettings;
import app.doc.util.EditorHelper;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;
import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Each option pairs a check box with a boolean that holds the value read at load time;
 * saveSettings compares the two to decide what to write.
 */
public class SpellOptionsPanel extends EPanel implements ActionListener {
    /**
     * Set at the end of buildUi, once every component exists and just before loadSettings runs.
     */
    boolean initialized;
    private ETitle spellTitle;
    private ETitle toolsTitle;
    private EDialog owner;
    private int mode;
    private ECheckBox typingCheck;
    private ECheckBox hideErrorsCheck;
    private ECheckBox ignoreNumbersCheck;
    private ECheckBox ignoreCapitalizedCheck;
    private ECheckBox ignoreMixedCaseCheck;
    private ECheckBox repeatedWordCheck;
    private ECheckBox compoundWordCheck;
    private ECheckBox ignoreAllCapsCheck;
    private ECheckBox ignoreInternetCheck;
    private ECheckBox caseSensitiveCheck;
    private ECheckBox suggestCheck;
    private EButton checkButton;
    private boolean ignoreNumbers;
    private boolean ignoreCapitalized;
    private boolean ignoreMixedCase;
    private boolean repeatedWord;
    private boolean compoundWord;
    private boolean ignoreAllCaps;
    private boolean ignoreInternet;
    private boolean caseSensitive;
    private boolean suggest;
    private boolean typingEnabled;
    private boolean hideErrors;
    /**
     * Hide-errors value that saveSettings writes; it can differ from the box's shown state,
     * because the box is forced checked while typing check is off.
     */
    private boolean hideErrorsValue;
    /**
     * True only while actionPerformed sets boxes itself, so that hide-box events raised during
     * that window are not taken as user choices.
     */
    private boolean suppressEvents;
    /**
     * Becomes true the first time the user toggles the hide box; nothing in this class resets it.
     */
    private boolean hideErrorsUserSet;
    private ECheckBox chineseCheck;
    private boolean chineseEnabled;
    private ECheckBox autoCorrectCheck;
    private ECheckBox autoCheckCheck;
    private boolean autoCorrectEnabled;
    private boolean autoCheckEnabled;

    /**
     * Stores the owner and mode only and creates no components; buildUi must run before
     * loadSettings, saveSettings or actionPerformed touch any box.
     */
    public SpellOptionsPanel(EDialog dialog, int mode) {
        owner = dialog;
        this.mode = mode;
    }

    protected void buildUi() {
        // A null layout means every component is placed at explicit coordinates, and each row sits
        // one rowHeight below the previous one.
        setLayout(null);
        int checkX = 2 * LayoutMetrics.indent;
        int titleWidth = ConfirmableDialog.baseWidth - LayoutMetrics.indent;
        spellTitle = new ETitle("拼写", titleWidth);
        spellTitle.added(this, LayoutMetrics.indent, 0);
        FontMetrics textFontMetrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        int y = spellTitle.getY() + LayoutMetrics.titleSpacing;
        // Boxes start from the boolean fields' current values; loadSettings, called at the end of
        // this method, then sets the real selections.
        typingCheck = new ECheckBox("键入时检查拼写(C)", typingEnabled, 'C', owner);
        typingCheck.added(this, checkX, y);
        chineseCheck = new ECheckBox("同时检查中文(H)", chineseEnabled, 'H', owner);
        chineseCheck.added(this, ConfirmableDialog.baseWidth / 2, y);
        int hideY = y + LayoutMetrics.rowHeight;
        hideErrorsCheck = new ECheckBox("隐藏文档中的拼写错误(E)", hideErrors, 'E', owner);
        hideErrorsCheck.added(this, checkX, hideY);
        int suggestY = hideY + LayoutMetrics.rowHeight;
        suggestCheck = new ECheckBox("总提出更正建议(L)", suggest, 'L', owner);
        suggestCheck.added(this, checkX, suggestY);
        // The eight word-rule boxes stack from ignoreY in steps of one rowHeight, offsets 0 to 7,
        // so the case-sensitive box sets where the tools title goes.
        int ignoreY = suggestY + LayoutMetrics.rowHeight;
        ignoreNumbersCheck = new ECheckBox("忽略带数字的单词(D) (如 Y2K)", ignoreNumbers, 'D', owner);
        ignoreNumbersCheck.added(this, checkX, ignoreY);
        ignoreCapitalizedCheck = new ECheckBox("忽略首字母大写的单词(P) (如 Shanghang)", ignoreCapitalized, 'P', owner);
        ignoreCapitalizedCheck.added(this, checkX, ignoreY + LayoutMetrics.rowHeight);
        ignoreMixedCaseCheck = new ECheckBox("忽略大小写混合的单词(M) (如 superBase)", ignoreMixedCase, 'M', owner);
        ignoreMixedCaseCheck.added(this, checkX, ignoreY + (LayoutMetrics.rowHeight * 2));
        ignoreAllCapsCheck = new ECheckBox("忽略所有字母都大写的单词(W) (如 ASAD)", ignoreAllCaps, 'W', owner);
        ignoreAllCapsCheck.added(this, checkX, ignoreY + (LayoutMetrics.rowHeight * 3));
        ignoreInternetCheck = new ECheckBox("忽略 Internet 和文件地址(F)", ignoreInternet, 'F', owner);
        ignoreInternetCheck.added(this, checkX, ignoreY + (LayoutMetrics.rowHeight * 4));
        compoundWordCheck = new ECheckBox("提醒复合词(T) (如 co-operation)", compoundWord, 'T', owner);
        compoundWordCheck.added(this, checkX, ignoreY + (LayoutMetrics.rowHeight * 5));
        repeatedWordCheck = new ECheckBox("提醒重复的单词(R) (如 the the)", repeatedWord, 'R', owner);
        repeatedWordCheck.added(this, checkX, ignoreY + (LayoutMetrics.rowHeight * 6));
        caseSensitiveCheck = new ECheckBox("区分大小写(S)", caseSensitive, 'S', owner);
        caseSensitiveCheck.added(this, checkX, ignoreY + (LayoutMetrics.rowHeight * 7));
        // The button label depends on whether ControlSpelling reports an earlier check; both
        // labels share the K mnemonic.
        String buttonText = ControlSpelling.hasChecked() ? "重新检查文档(K)" : "检查文档(K)";
        // The button width is the label's pixel width in the UI font plus three indents, so it
        // fits whichever label was chosen.
        int checkButtonWidth = textFontMetrics.stringWidth(buttonText) + (LayoutMetrics.indent * 3);
        toolsTitle = new ETitle("校对工具", titleWidth);
        toolsTitle.added(this, LayoutMetrics.indent, caseSensitiveCheck.getY() + LayoutMetrics.titleSpacing);
        checkButton = new EButton(buttonText, 'K', this, DialogMetrics2.buttonX, toolsTitle.getY() + LayoutMetrics.titleSpacing, checkButtonWidth, owner);
        if (typingCheck != null) {
            // Only modes 1 and 3 listen to the typing group; in any other mode the typing box is
            // disabled, so its dependants never change state here.
            if (mode == 1 || mode == 3) {
                typingCheck.addActionListener(this);
                hideErrorsCheck.addActionListener(this);
                if (chineseCheck != null) {
                    chineseCheck.addActionListener(this);
                }
                if (autoCorrectCheck != null) {
                    autoCorrectCheck.addActionListener(this);
                }
                if (autoCheckCheck != null) {
                    autoCheckCheck.addActionListener(this);
                }
            } else {
                typingCheck.setEnabled(false);
            }
        }
        // The check button works only in mode 1 and is disabled otherwise.
        if (mode == 1) {
            checkButton.addActionListener(this);
        } else {
            checkButton.setEnabled(false);
        }
        initialized = true;
        // Must follow construction, since loadSettings calls setSelected on every box.
        loadSettings();
    }

    private void loadSettings() {
        // Reads every flag from the owner context's options, keeps it in its field as the baseline
        // for saveSettings, and mirrors it into the matching box.
        DocumentSettings settings = AppContext2.findContext(owner).getOptions();
        ignoreNumbers = settings.isCheckUpdates();
        ignoreNumbersCheck.setSelected(ignoreNumbers);
        ignoreCapitalized = settings.isSyncScroll();
        ignoreCapitalizedCheck.setSelected(ignoreCapitalized);
        ignoreMixedCase = settings.isAskBeforeSave();
        ignoreMixedCaseCheck.setSelected(ignoreMixedCase);
        repeatedWord = settings.isShowGridlines();
        repeatedWordCheck.setSelected(repeatedWord);
        compoundWord = settings.isSnapEnabled();
        compoundWordCheck.setSelected(compoundWord);
        ignoreAllCaps = settings.isShowRulers();
        ignoreAllCapsCheck.setSelected(ignoreAllCaps);
        ignoreInternet = settings.isAutoSpell();
        ignoreInternetCheck.setSelected(ignoreInternet);
        caseSensitive = settings.isCaseSensitive();
        caseSensitiveCheck.setSelected(caseSensitive);
        suggest = settings.isSuggestCorrections();
        suggestCheck.setSelected(suggest);
        if (typingCheck != null) {
            typingEnabled = settings.isPrintDraft();
            typingCheck.setSelected(typingEnabled);
            hideErrors = settings.isSoftBreak();
            // The hide box shows checked whenever typing check is off. For example, typingEnabled
            // false and hideErrors false give true; typingEnabled true and hideErrors false give
            // false.
            hideErrorsValue = !typingEnabled || hideErrors;
            hideErrorsCheck.setSelected(hideErrorsValue);
            // The dependent boxes are editable only in modes 1 and 3, and only while typing check
            // is on.
            hideErrorsCheck.setEnabled((mode == 1 || mode == 3) && typingEnabled);
            chineseEnabled = settings.isWrapText();
            if (chineseCheck != null) {
                chineseCheck.setSelected(chineseEnabled);
                chineseCheck.setEnabled((mode == 1 || mode == 3) && typingEnabled);
            }
            autoCorrectEnabled = settings.isFitToPage();
            if (autoCorrectCheck != null) {
                autoCorrectCheck.setSelected(autoCorrectEnabled);
                autoCorrectCheck.setEnabled((mode == 1 || mode == 3) && typingEnabled);
            }
            autoCheckEnabled = settings.isCompactView();
            if (autoCheckCheck != null) {
                autoCheckCheck.setSelected(autoCheckEnabled);
                autoCheckCheck.setEnabled((mode == 1 || mode == 3) && typingEnabled);
            }
        }
    }

    /**
     * Each option is written only when its box differs from the value loaded earlier, so untouched
     * options cause no writes and no recorded macro steps.
     */
    protected void saveSettings() {
        AppContext2 context = AppContext2.findContext(owner);
        boolean recording = context.isRecording();
        // Only the eight word-rule boxes set this flag; suggestion, typing and hide-errors changes
        // never trigger the refresh at the end.
        boolean changed = false;
        boolean numbersSelected = ignoreNumbersCheck.isSelected();
        if (ignoreNumbers != numbersSelected) {
            changed = true;
            context.getOptions().setCheckUpdates(numbersSelected);
            if (recording) {
                DocumentTracker.recordIgnoreWithNumbers(numbersSelected, mode);
            }
        }
        boolean capitalizedSelected = ignoreCapitalizedCheck.isSelected();
        if (ignoreCapitalized != capitalizedSelected) {
            changed = true;
            context.getOptions().setSyncScroll(capitalizedSelected);
            if (recording) {
                DocumentTracker.recordIgnoreCapitalized(capitalizedSelected, mode);
            }
        }
        boolean mixedCaseSelected = ignoreMixedCaseCheck.isSelected();
        if (ignoreMixedCase != mixedCaseSelected) {
            changed = true;
            context.getOptions().setAskBeforeSave(mixedCaseSelected);
            if (recording) {
                DocumentTracker.recordIgnoreMixedCase(mixedCaseSelected, mode);
            }
        }
        boolean repeatedSelected = repeatedWordCheck.isSelected();
        if (repeatedWord != repeatedSelected) {
            changed = true;
            context.getOptions().setShowGridlines(repeatedSelected);
            if (recording) {
                DocumentTracker.recordMarkRepeated(repeatedSelected, mode);
            }
        }
        boolean compoundSelected = compoundWordCheck.isSelected();
        if (compoundWord != compoundSelected) {
            changed = true;
            context.getOptions().setSnapToGrid(compoundSelected);
            if (recording) {
                DocumentTracker.recordCompoundHint(compoundSelected, mode);
            }
        }
        boolean allCapsSelected = ignoreAllCapsCheck.isSelected();
        if (ignoreAllCaps != allCapsSelected) {
            changed = true;
            context.getOptions().setShowRulers(allCapsSelected);
            if (recording) {
                DocumentTracker.recordIgnoreAllCaps(allCapsSelected, mode);
            }
        }
        boolean internetSelected = ignoreInternetCheck.isSelected();
        if (ignoreInternet != internetSelected) {
            changed = true;
            context.getOptions().setAutoSpell(internetSelected);
            if (recording) {
                DocumentTracker.recordIgnoreInternet(internetSelected, mode);
            }
        }
        boolean caseSelected = caseSensitiveCheck.isSelected();
        if (caseSensitive != caseSelected) {
            changed = true;
            context.getOptions().setShowWhitespace(caseSelected);
            if (recording) {
                DocumentTracker.recordCaseSensitive(caseSelected, mode);
            }
        }
        // reused below: holds the typing check state, or the suggestion state if there is no typing check box
        boolean lastSelected = suggestCheck.isSelected();
        if (suggest != lastSelected) {
            context.getOptions().setSmoothScroll(lastSelected);
            if (recording) {
                DocumentTracker.recordSuggestCorrections(lastSelected);
            }
        }
        if (typingCheck != null) {
            lastSelected = typingCheck.isSelected();
            if (typingEnabled != lastSelected) {
                context.getOptions().setPrintDraft(context, lastSelected, mode);
                if (recording) {
                    DocumentTracker.recordTypingCheck(lastSelected, mode);
                }
            }
        }
        if (hideErrorsCheck != null) {
            // Compares against hideErrorsValue rather than the box, because the box can show
            // checked merely because typing check is off.
            if (hideErrors != hideErrorsValue) {
                context.getOptions().setSoftBreak(hideErrorsValue, mode);
                if (recording) {
                    DocumentTracker.recordHideErrors(hideErrorsValue, mode);
                }
            }
            // Runs whenever a hide box exists, whether or not its value changed.
            SpellCheckThread.shutdown();
        }
        // Written every time from the field that actionPerformed keeps, not from a comparison with
        // the loaded value.
        if (chineseCheck != null) {
            context.getOptions().setWrapText(chineseEnabled);
        }
        if (autoCorrectCheck != null) {
            // Saved as on only when lastSelected is also on, so turning typing check off also
            // stores this option as off.
            context.getOptions().setFitToPage(lastSelected && autoCorrectCheck.isSelected());
        }
        if (autoCheckCheck != null) {
            context.getOptions().setCompactView(lastSelected && autoCheckCheck.isSelected());
        }
        // In mode 1, a change to any word rule disables the check button and asks the text service
        // to refresh the context.
        if (mode == 1 && changed) {
            checkButton.setEnabled(false);
            EditorHelper.getTextService().refresh(context, 1);
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        AppContext2 context;
        Object source = actionEvent.getSource();
        // Toggling typing check turns its dependent boxes on or off, then sets the hide box's
        // shown state under suppressEvents.
        if (source == typingCheck) {
            boolean typingSelected = typingCheck.isSelected();
            hideErrorsCheck.setEnabled(typingSelected);
            if (chineseCheck != null) {
                chineseCheck.setEnabled(typingSelected);
            }
            if (autoCorrectCheck != null) {
                autoCorrectCheck.setEnabled(typingSelected);
            }
            if (autoCheckCheck != null) {
                autoCheckCheck.setEnabled(typingSelected);
            }
            suppressEvents = true;
            // noEntry is true when the options return null for this getValue lookup; it selects
            // the default path in the lines below.
            boolean noEntry = AppContext2.findContext(owner).getOptions().getValue(0, 11, 1) == null;
            if (autoCorrectCheck != null && autoCheckCheck != null && noEntry && typingSelected) {
                autoCorrectCheck.setSelected(true);
                autoCheckCheck.setSelected(true);
            }
            boolean selectHidden;
            if (typingSelected) {
                // With typing on and no stored entry, the hide value becomes hideErrorsUserSet &&
                // hideErrorsValue. So if the user never touched the hide box, it is cleared to
                // false; if there is an entry, the current value is kept.
                selectHidden = hideErrorsValue = noEntry ? hideErrorsUserSet && hideErrorsValue : hideErrorsValue;
            } else {
                // shown as hidden while typing check is off, the stored value stays
                selectHidden = true;
            }
            hideErrorsCheck.setSelected(selectHidden);
            suppressEvents = false;
        } else if (source == hideErrorsCheck) {
            // Events raised while suppressEvents is set are ignored, so only real user clicks
            // change the saved hide-errors value.
            if (!suppressEvents) {
                hideErrorsUserSet = true;
                hideErrorsValue = hideErrorsCheck.isSelected();
            }
        } else if (source == chineseCheck) {
            chineseEnabled = chineseCheck.isSelected();
        } else if (autoCorrectCheck != null && source == autoCorrectCheck) {
            autoCorrectEnabled = autoCorrectCheck.isSelected();
        } else if (autoCheckCheck != null && source == autoCheckCheck) {
            autoCheckEnabled = autoCheckCheck.isSelected();
        } else if (source == checkButton && MessageBox.prompt(owner, "c50789") == 0) {
            checkButton.setEnabled(false);
            SpellCheckDialog.getWordList().clear();
            context = AppContext2.findContext(owner);
            EditorHelper.getTextService().refresh(context, 1);
        }
    }

    @Override
    public void clearReference() {
        spellTitle = null;
        toolsTitle = null;
        owner = null;
        typingCheck = null;
        hideErrorsCheck = null;
        chineseCheck = null;
        autoCorrectCheck = null;
        autoCheckCheck = null;
        ignoreNumbersCheck = null;
        ignoreCapitalizedCheck = null;
        ignoreMixedCaseCheck = null;
        repeatedWordCheck = null;
        compoundWordCheck = null;
        ignoreAllCapsCheck = null;
        ignoreInternetCheck = null;
        caseSensitiveCheck = null;
        suggestCheck = null;
        checkButton = null;
    }
}
