/*
 * Builds and runs one page of an options dialog whose content depends on an integer mode. The page
 * covers cell editing, text editing, paste, undo and picture-insert settings. loadSettings takes a
 * snapshot of the current options into the *Saved fields. buildControls must run first: it lays
 * out the controls with absolute coordinates, preselects them from that snapshot and calls
 * updateEnabled to enable only the controls that apply to the mode. saveSettings later compares
 * each control with its snapshot and writes only the options that differ, also recording them
 * through DocumentTracker while the application is recording. clearReference detaches the
 * listeners and drops the component references.
 */
package app.backup.settings;

import app.layout3.LayoutOptions;
import app.about.render.ImagePasteRenderer;
import app.macro.support.tracking.DocumentTracker;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.MessageBox;
import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Panel for one options page; it also listens to three checkboxes and the currency button so it
 * can toggle dependent controls and open a sub-dialog.
 */
public class CellOptionsPanel extends EPanel implements ActionListener {
    private AppContext2 app;// 应用程序
    private EDialog dialog;// 窗口
    /**
     * Selects which sections are built, which controls are enabled and which save path runs; the
     * code distinguishes the values 0, 1, 2, 3 and 4.
     */
    private int mode;
    private ETitle cellTitle;
    private ETitle textTitle;
    private ETitle pasteTitle;
    private ETitle sectionTitle;
    private ECheckBox editInCellBox;
    private ECheckBox extendedListBox;
    private ECheckBox dragBox;
    private ECheckBox autoPercentBox;
    private ECheckBox overwarnBox;
    private ECheckBox enterMoveBox;
    private EComboBox directionCombo;
    private EComboBox batchOrderCombo; // 批量插入对象排列方向
    private EComboBox controlInsertCombo; // 控件插入方式
    private ECheckBox autoDecimalBox;
    private ESpinner decimalSpinner;
    private ECheckBox textReplaceBox;
    private ECheckBox dragTextBox;
    private ECheckBox memoryInputBox;
    private ECheckBox formulaMemoryBox;
    private ECheckBox showPasteBox;
    private ECheckBox copyFormatBox; // 数据带格式复制到外部
    private ECheckBox insPasteBox;
    private ECheckBox batchBox; // 启动批量处理
    private ECheckBox formulaRefBox; // 自动创建控件标签
    private ECheckBox openDocBox;
    private ECheckBox chineseSegBox;
    private ESpinner undoSpinner;
    private EComboBox formatCombo;
    private EButton currencyButton;
    /**
     * For modes 1 and 3 each entry is an {altIndexMap value, unit name} pair drawn by
     * ImagePasteRenderer; for other modes it holds three plain strings.
     */
    private Object[] formatItems;

    /**
     * Set to true once buildControls has registered this panel as a listener, so clearReference
     * removes the listeners only if they were actually added.
     */
    boolean editSettingsChanged;

    /**
     * The *Saved fields hold the option values read by loadSettings; saving compares them with the
     * controls so unchanged options are neither written nor recorded.
     */
    private boolean editInCellSaved;
    private boolean extendedListSaved;
    private boolean dragSaved;
    private boolean autoPercentSaved;
    private boolean overwarnSaved;
    private boolean enterMoveSaved;
    private boolean autoDecimalSaved;
    private boolean memoryInputSaved;
    private boolean formulaMemorySaved;
    private boolean showPasteSaved;
    private boolean copyFormatSaved; // 数据带格式复制到外部
    private boolean textReplaceSaved;
    private boolean dragTextSaved;
    private boolean insPasteSaved;
    private boolean batchSaved; // 启动批量处理
    private boolean formulaRefSaved; // 自动创建控件标签
    private boolean openDocSaved;
    private boolean chineseSegSaved;
    private int controlInsertSaved;
    private int directionSaved;
    private int batchOrderSaved;
    private int decimalSaved;
    private int undoSaved;
    /**
     * Loaded only in modes 1 and 3; in every other mode it keeps its default of 0.
     */
    private int formatSavedIndex;
    /**
     * In mode 0 buildControls rewrites this from the stored option value into the matching combo
     * index, so from then on it is compared directly with formatCombo indexes.
     */
    private int pasteFormatSaved;

    public CellOptionsPanel(AppContext2 app, EDialog dialog, int mode) {
        this.dialog = dialog;
        this.mode = mode;
        this.app = app;
    }

    /**
     * Reads each setting from app.getOptions(); the picture-insert mode source depends on mode,
     * and the undo limit is read per mode.
     */
    private void loadSettings() {// 读保存参数
        editInCellSaved = app.getOptions().isInlineEditing();
        dragSaved = app.getOptions().isCellDragEnabled();
        overwarnSaved = app.getOptions().isAlertOverwrite();
        autoPercentSaved = app.getOptions().isAutoPercentEntry();
        extendedListSaved = app.getOptions().isExtendListFormat();
        enterMoveSaved = app.getOptions().isMoveAfterEnter();
        autoDecimalSaved = app.getOptions().isFixedDecimal();
        openDocSaved = app.getOptions().isClickToOpenDocument();

        batchOrderSaved = app.getOptions().getBatchInsertDirection();
        directionSaved = app.getOptions().getEnterDirection();
        decimalSaved = app.getOptions().getFixedDecimalPlaces();
        memoryInputSaved = app.getOptions().isAutoCompleteEnabled();
        formulaMemorySaved = app.getOptions().isFormulaAutoComplete();
        showPasteSaved = app.getOptions().isPasteOptionsOn();
        copyFormatSaved = app.getOptions().isCopyWithFormat();// 数据带格式复制到外部
        textReplaceSaved = app.getOptions().isReplaceSelection();
        dragTextSaved = app.getOptions().isTextDragDrop();
        insPasteSaved = app.getOptions().isInsKeyPaste();
        batchSaved = app.getOptions().isBatchProcessing();
        formulaRefSaved = app.getOptions().isAutoCreateControlLabel();
        if (mode == 1) {
            formatSavedIndex = app.getOptions().getTextPictureInsertMode();
        } else if (mode == 3) {
            formatSavedIndex = app.getOptions().getFormPictureInsertMode();
        }
        pasteFormatSaved = app.getOptions().getSheetPictureInsertMode();

        // The undo limit is kept separately for each mode, so the same mode value must be passed
        // back when saving.
        undoSaved = app.getOptions().getUndoLimit(mode);
        controlInsertSaved = app.getOptions().getControlInsertMode(); // 控件插入方式
        chineseSegSaved = app.getOptions().isSegmentEnabled();
    }

    /**
     * Builds the page top to bottom, with y0 as the running vertical cursor advanced by title and
     * row heights. Controls for the second column share the x position anchorX2. Mode-specific
     * sections and controls are built only when their mode applies, so several fields can stay
     * null.
     */
    protected void buildControls() {
        setLayout(null);
        loadSettings();
        // Direction labels (down, right, up, left); the selected index is stored as is for both
        // the Enter-move direction and the batch-insert direction.
        String[] direct = new String[]{"向下", "向右", "向上", "向左"};

        if (mode == 1 || mode == 3) {
            int count = LayoutOptions.unitNames.length;
            // The [count][2] allocation is replaced entry by entry in the loop below.
            formatItems = new Object[count][2];
            for (int i = 0; i < count; i++) {
                formatItems[i] = new Object[]{
                        LayoutOptions.altIndexMap[i], LayoutOptions.unitNames[i]
                };
            }
        } else {
            formatItems = new Object[]{
                    "浮于工作表上方", "嵌入单元格（显示图标）", "嵌入单元格（显示对象）"
            };
        }

        // Left column starts at two indents; pw is the title width, one indent narrower than the
        // dialog's base width.
        int x0 = 2 * LayoutMetrics.indent;
        int y0 = 0;
        int pw = ConfirmableDialog.baseWidth - LayoutMetrics.indent;

        FontMetrics fm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        int confw = ConfirmableDialog.baseWidth / 2;
        // w1 is the widest left-column label plus a rowHeight allowance for the check box itself;
        // the overwrite-warning text gets one more rowHeight because that box sits further right,
        // at 2 * x0.
        int w1 = Math.max(Math.max(fm.stringWidth("直接在单元格内编辑(C)"),
                Math.max(fm.stringWidth("允许单元格拖放(A)"), fm.stringWidth("输入内容替换所选内容(T)"))),
                Math.max(fm.stringWidth("覆盖内容前提出警告(B)") + LayoutMetrics.rowHeight,
                        fm.stringWidth("自动进行百分比输入(E)"))) + LayoutMetrics.rowHeight;
        // w2 is the widest right-column need: either a label and field pair or the Ins-paste text,
        // plus rowHeight.
        int w2 = LayoutMetrics.rowHeight + Math.max(DialogMetrics2.labelWidth + DialogMetrics2.fieldWidth,
                fm.stringWidth("使用 Ins 键粘贴(K)"));

        // Chooses where the second column starts. For example, with baseWidth 400, confw is 200.
        // If w1 is 220, anchorX2 = x0 + 220. If w1 is 150 and w2 is 230, anchorX2 = 400 - 230 =
        // 170. If w1 is 150, w2 is 180 and indent is 8, then mw = 200 and anchorX2 = min(max(174,
        // 200), 200) = 200.
        int anchorX2;
        if (w1 > confw) {
            anchorX2 = x0 + w1;
        } else if (w2 > confw) {
            anchorX2 = ConfirmableDialog.baseWidth - w2;
        } else {
            int mw = Math.max(w2, confw);
            anchorX2 = Math.min(Math.max(w1 + 3 * LayoutMetrics.indent, confw),
                    ConfirmableDialog.baseWidth - mw);
        }

        cellTitle = new ETitle("编辑单元格", pw);
        cellTitle.added(this, LayoutMetrics.indent, y0);
        y0 += LayoutMetrics.titleHeight;

        editInCellBox = new ECheckBox("直接在单元格内编辑(C)", editInCellSaved, 'C', dialog);
        editInCellBox.added(this, x0, y0);

        enterMoveBox = new ECheckBox("按 Enter 键后移动(M)", enterMoveSaved, 'm', dialog);
        enterMoveBox.added(this, anchorX2, y0);
        y0 += LayoutMetrics.rowHeight;

        dragBox = new ECheckBox("允许单元格拖放(A)", dragSaved, 'A', dialog);
        dragBox.added(this, x0, y0);

        directionCombo = new EComboBox(direct, DialogMetrics2.fieldWidth);
        // The direction combo is indented by rowHeight so it lines up under the Enter-move check
        // box text.
        directionCombo.added(this, anchorX2 + LayoutMetrics.rowHeight, y0, new ELabel("方向(D):", 'D'), DialogMetrics2.labelWidth, dialog);
        y0 += LayoutMetrics.rowHeight;

        overwarnBox = new ECheckBox("覆盖内容前提出警告(B)", overwarnSaved, 'B', dialog);
        overwarnBox.added(this, 2 * x0, y0);

        autoDecimalBox = new ECheckBox("自动设置小数点(F)", autoDecimalSaved, 'F', dialog);
        autoDecimalBox.added(this, anchorX2, y0);
        y0 += LayoutMetrics.rowHeight;

        autoPercentBox = new ECheckBox("自动进行百分比输入(E)", autoPercentSaved, 'E', dialog);
        autoPercentBox.added(this, x0, y0);

        decimalSpinner = new ESpinner(decimalSaved, 1, DialogMetrics2.fieldWidth);
        // The decimal-places spinner accepts values from -300 to 300.
        decimalSpinner.setLimit(-300, 300, true, false, 2);
        decimalSpinner.enableCheck();
        decimalSpinner.added(this, anchorX2 + LayoutMetrics.rowHeight, y0, new ELabel("位数(P):", 'P'), DialogMetrics2.labelWidth, dialog);
        y0 += LayoutMetrics.rowHeight;

        extendedListBox = new ECheckBox("扩展列表格式(X)", extendedListSaved, 'X', dialog);
        extendedListBox.added(this, x0, y0);
        y0 += LayoutMetrics.rowHeight + LayoutMetrics.sectionGap;

        textTitle = new ETitle("文本编辑", pw);
        textTitle.added(this, LayoutMetrics.indent, y0);
        y0 += LayoutMetrics.titleHeight;

        textReplaceBox = new ECheckBox("输入内容替换所选内容(T)",
                textReplaceSaved, 'T', dialog);
        textReplaceBox.added(this, x0, y0);

        insPasteBox = new ECheckBox("使用 Ins 键粘贴(K)", insPasteSaved, 'K', dialog);
        insPasteBox.added(this, anchorX2, y0);
        y0 += LayoutMetrics.rowHeight;

        dragTextBox = new ECheckBox("拖放式文本编辑(G)", dragTextSaved, 'G', dialog);
        dragTextBox.added(this, x0, y0);

        memoryInputBox = new ECheckBox("记忆式键入(T)", memoryInputSaved, 'T', dialog);
        memoryInputBox.added(this, anchorX2, y0);
        y0 += LayoutMetrics.rowHeight;

        formulaMemoryBox = new ECheckBox("公式记忆式输入(R)", formulaMemorySaved, 'R', dialog);
        formulaMemoryBox.added(this, anchorX2, y0);

        // The external-format copy box exists only when UIConstants.OS is 0, so it may stay null;
        // updateEnabled and saveSettings both check for that.
        if (UIConstants.OS == 0) {
            copyFormatBox = new ECheckBox("数据带格式复制到外部(N)", copyFormatSaved, 'N', dialog);
            copyFormatBox.added(this, x0, y0);
        }

        y0 += LayoutMetrics.rowHeight;

        // Mode 3 adds a form-editing section with the batch-processing and auto-label boxes, which
        // saveSettings reads only in that mode.
        if (mode == 3) {
            y0 += LayoutMetrics.sectionGap;
            sectionTitle = new ETitle("表单编辑", pw);
            sectionTitle.added(this, LayoutMetrics.indent, y0);
            y0 += LayoutMetrics.titleHeight;

            batchBox = new ECheckBox("启动批量处理(H)", batchSaved, 'H', dialog);
            batchBox.added(this, x0, y0);

            // wx is the space to the right of the decimal spinner. Placing the box at baseWidth
            // minus its text, a rowHeight box allowance and wx makes it end where the spinner
            // ends, so decimalSpinner must already be placed here.
            int wx = ConfirmableDialog.baseWidth - decimalSpinner.getX() - decimalSpinner.getWidth();
            int x = ConfirmableDialog.baseWidth - fm.stringWidth("从数据源添加节点时自动创建控件标签(R)") -
                    LayoutMetrics.rowHeight - wx;
            String list1 = "从数据源添加节点时自动创建控件标签(R)";
            formulaRefBox = new ECheckBox(list1, formulaRefSaved, 'R', dialog);
            formulaRefBox.added(this, x, y0);
            y0 += LayoutMetrics.rowHeight;
        }

        y0 += LayoutMetrics.sectionGap;

        // The paste-options section is built only in modes 0 and 1, so showPasteBox stays null in
        // the other modes.
        if (mode == 0 || mode == 1) {
            pasteTitle = new ETitle("剪切和粘贴选项", pw);
            pasteTitle.added(this, LayoutMetrics.indent, y0);
            y0 += LayoutMetrics.titleHeight;

            showPasteBox = new ECheckBox("显示粘贴选项按钮(S)", showPasteSaved, 'S', dialog);
            showPasteBox.added(this, x0, y0);
            y0 += LayoutMetrics.rowHeight;
        }

        sectionTitle = new ETitle("其他", pw);
        sectionTitle.added(this, LayoutMetrics.indent, y0);
        y0 += LayoutMetrics.titleHeight;

        int ux = fm.stringWidth("可撤消次数(U):") + LayoutMetrics.labelGap;
        undoSpinner = new ESpinner(undoSaved, 1, DialogMetrics2.spinnerWidth);
        int n = 128;
        if (mode == 1) {
            n = 128;
        }
        // The undo count is limited to the range 5 to n.
        undoSpinner.setLimit(5, n, true, false, 16);
        undoSpinner.enableCheck();
        undoSpinner.added(this, x0, y0, new ELabel("可撤消次数(U):", 'U'), ux, dialog);
        y0 = y0 + LayoutMetrics.spinnerRowHeight;

        // Created in every mode but shown only when getHostType is negative; when it is hidden it
        // keeps its saved state, so saveSettings finds no change for it.
        openDocBox = new ECheckBox("在导航面板中通过单击打开文档(L)", openDocSaved, 'L', dialog);
        int v = app.getHostType();
        if (v < 0) {
            openDocBox.added(this, x0, y0);
            y0 += LayoutMetrics.rowHeight;
        }
        y0 += LayoutMetrics.sectionGap;

        int ox = DialogMetrics2.comboWidth;
        // In mode 0 the combo is widened to the longest of its three texts plus two rowHeights,
        // but never narrower than comboWidth.
        if (mode == 0) {
            int max = Math.max(fm.stringWidth("浮于工作表上方"),
                    fm.stringWidth("嵌入单元格（显示图标）"));
            max = Math.max(Math.max(fm.stringWidth("嵌入单元格（显示对象）"), max) + LayoutMetrics.rowHeight * 2, DialogMetrics2.comboWidth);
            ox = max;
        }

        formatCombo = new EComboBox(formatItems, ox);
        int mx = fm.stringWidth("图片插入/粘贴方式(I):") + LayoutMetrics.indent;
        // Modes 1 and 3 fill the combo with pairs, which need the custom renderer to display.
        if (mode == 1 || mode == 3) {
            formatCombo.setRenderer(new ImagePasteRenderer());
        }
        formatCombo.added(this, x0, y0, new ELabel("图片插入/粘贴方式(I):", 'I'), mx, dialog);
        y0 += LayoutMetrics.rowHeight + LayoutMetrics.sectionGap;

        chineseSegBox = new ECheckBox("鼠标双击选中文本时，中文进行分词选取(H)", chineseSegSaved, 'H', dialog);
        chineseSegBox.added(this, x0, y0);
        y0 += LayoutMetrics.rowHeight;

        // Mode 3 shows a control-insert combo; every other mode shows the batch-insert direction
        // combo instead, so exactly one of the two fields is non-null.
        if (mode == 3) {
            // Sized to the longer of its two choices plus room for the arrow and an indent.
            int b1 = Math.max(fm.stringWidth("嵌入型"), fm.stringWidth("浮于文字上方")) + LayoutMetrics.comboHeight + LayoutMetrics.indent;
            controlInsertCombo = new EComboBox(new String[]{"嵌入型", "浮于文字上方"}, b1);
            int labelWidth = fm.stringWidth("控件插入方式(O):") + LayoutMetrics.indent;
            controlInsertCombo.added(this, x0, y0, new ELabel("控件插入方式(O):", 'O'), labelWidth, dialog);
            controlInsertCombo.setSelectedIndex(controlInsertSaved);

            y0 = y0 + LayoutMetrics.comboHeight + LayoutMetrics.comboGap;
        } else {
            batchOrderCombo = new EComboBox(direct, DialogMetrics2.fieldWidth);
            int labelWidth = fm.stringWidth("批量插入对象的排列方向(O):") + LayoutMetrics.indent;
            batchOrderCombo.added(this, x0, y0, new ELabel("批量插入对象的排列方向(O):", 'O'), labelWidth, dialog);
            batchOrderCombo.setSelectedIndex(batchOrderSaved);
            y0 = y0 + LayoutMetrics.comboHeight + LayoutMetrics.comboGap;
        }

        int bw = 3 * LayoutMetrics.indent + fm.stringWidth("自定义货币格式(Y)...");
        String curStr = "自定义货币格式(Y)...";
        // Right-aligned: its left edge is baseWidth minus its own width.
        currencyButton = new EButton(curStr, 'Y', this, ConfirmableDialog.baseWidth - bw, y0, bw, dialog);

        dragBox.addActionListener(this);
        enterMoveBox.addActionListener(this);
        autoDecimalBox.addActionListener(this);
        currencyButton.addActionListener(this);
        editSettingsChanged = true;

        if (batchOrderCombo != null) {
            batchOrderCombo.setSelectedIndex(batchOrderSaved);
        }
        directionCombo.setSelectedIndex(directionSaved);

        // Example: a stored value of 2 selects index 0, 0 selects index 1 and 1 selects index 2.
        // saveCellSettings applies the inverse mapping.
        if (mode == 0) {
            // 保存值与下拉框顺序错开一项
            pasteFormatSaved = pasteFormatSaved == 2 ? 0 : pasteFormatSaved + 1;
            formatCombo.setSelectedIndex(pasteFormatSaved);
        } else if (mode == 1 || mode == 3) {
            formatCombo.setSelectedIndex(formatSavedIndex);
        } else {
            formatCombo.setSelectedIndex(0);
        }
        // Runs after all selections are set, because the dependent controls' enabled state is
        // derived from the parent boxes' selection.
        updateEnabled();
    }

    /**
     * pb enables the cell-editing controls only in mode 0; tb enables the text-editing controls in
     * modes 1, 2 and 4.
     */
    private void updateEnabled() {// 更新状态
        boolean pb = false;
        boolean tb = false;

        if (mode == 0) {
            pb = true;
        } else if (mode == 1) {
            tb = true;
        } else if (mode == 2) {
            tb = true;
        } else if (mode == 4) {
            tb = true;
        }

        editInCellBox.setEnabled(pb);
        dragBox.setEnabled(pb);
        enterMoveBox.setEnabled(pb);
        autoDecimalBox.setEnabled(pb);
        autoPercentBox.setEnabled(pb);
        if (batchOrderCombo != null) {
            batchOrderCombo.setEnabled(pb);
        }

        extendedListBox.setEnabled(pb);
        currencyButton.setEnabled(pb);
        textReplaceBox.setEnabled(tb);
        dragTextBox.setEnabled(tb);
        memoryInputBox.setEnabled(pb);
        formulaMemoryBox.setEnabled(pb);
        insPasteBox.setEnabled(tb);

        if (copyFormatBox != null) {
            copyFormatBox.setEnabled(pb || mode == 1);
        }

        formatCombo.setEnabled(pb || mode == 1 || mode == 3);
        // A dependent control is enabled only when its parent box is both enabled and checked; for
        // example, outside mode 0 the direction combo stays disabled even if Enter-move is
        // checked.
        overwarnBox.setEnabled(dragBox.isEnabled() && dragBox.isSelected());
        directionCombo.setEnabled(enterMoveBox.isEnabled() && enterMoveBox.isSelected());
        decimalSpinner.setEnabled(autoDecimalBox.isEnabled() && autoDecimalBox.isSelected());
        if (chineseSegBox != null) {
            chineseSegBox.setEnabled(mode == 1);
        }
    }

    /**
     * Call only after buildControls, since it reads the controls directly. The recording state is
     * read once and shared by the helper methods. Mode 0 saves cell settings, modes 1 to 3 save
     * text settings, and mode 4 takes neither branch; the undo limit and click-to-open option are
     * handled for every mode.
     */
    protected void saveSettings() {
        boolean tracking = app.isRecording();

        if (mode == 0) {
            saveCellSettings(tracking);
        } else if (mode == 1 || mode == 2 || mode == 3) {
            saveTextSettings(tracking);
        }

        int undo = (int) undoSpinner.getValue();
        if (undoSaved != undo) {
            // Passes mode so that only this mode's undo limit changes.
            app.getOptions().setUndoLimit(app, undo, mode);
            if (tracking) {
                DocumentTracker.recordUndoLimit(undo, mode);
            }
        }

        boolean hot = openDocBox.isSelected();
        if (openDocSaved != hot) {
            app.getOptions().setClickToOpenDocument(app, hot);
            if (app.isRecording()) {
                DocumentTracker.recordClickToOpenDocument(hot);
            }
        }

        // Null outside modes 0 and 1, where the paste section was not built.
        if (showPasteBox != null) {
            boolean ss = showPasteBox.isSelected();
            if (showPasteSaved != ss) {
                app.getOptions().setShowPasteOptions(ss);
                app.isRecording();
            }
        }

        if (copyFormatBox != null) {
            boolean cf = copyFormatBox.isSelected();
            if (copyFormatSaved ^ cf) {
                app.getOptions().setCopyWithFormat(app, cf);
                app.isRecording();
            }
        }


        // Only mode 3 built these controls; in other modes batchBox, formulaRefBox and
        // controlInsertCombo are null.
        if (mode == 3) {
            boolean bk = batchBox.isSelected();
            if (batchSaved != bk) {
                app.getOptions().setBatchProcessing(bk);
            }

            boolean fk = formulaRefBox.isSelected();
            if (formulaRefSaved != fk) {
                app.getOptions().setAutoCreateControlLabel(fk);
            }

            int xk = controlInsertCombo.getSelectedIndex();
            // An index of -1 means nothing is selected, so the stored mode is left unchanged.
            if (xk > -1 && controlInsertSaved != xk) {
                app.getOptions().setControlInsertMode(xk);
            }
        }
    }

    /**
     * True when the spinner differs from the undo limit read at load time.
     */
    protected boolean isUndoChanged() {
        return undoSaved != (int) undoSpinner.getValue();
    }

    /**
     * Shows the message with key w20342; if the user's answer is 2, focus returns to the undo
     * spinner and validation fails, otherwise it passes.
     */
    protected boolean validateInput() {
        if (MessageBox.showMessage(dialog, "w20342") == 2) {
            undoSpinner.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Mode 0 path; each option is written and, when tracking, recorded only if it differs from its
     * snapshot.
     */
    private void saveCellSettings(boolean tracking) {
        boolean ec = editInCellBox.isSelected();
        if (editInCellSaved != ec) {
            app.getOptions().setEditInCell(ec);
            if (tracking) {
                DocumentTracker.recordDirectEdit(ec);
            }
        }

        boolean d = dragBox.isSelected();
        if (dragSaved != d) {
            app.getOptions().setCellDragEnabled(d);
            if (tracking) {
                DocumentTracker.recordCellDragEnabled(d);
            }
        }

        boolean oc = overwarnBox.isSelected();
        if (overwarnSaved != oc) {
            app.getOptions().setOverwriteWarning(oc);
            if (tracking) {
                DocumentTracker.recordOverwriteWarning(oc);
            }
        }

        boolean ap = autoPercentBox.isSelected();
        if (autoPercentSaved != ap) {
            app.getOptions().setAutoPercent(ap);
            if (tracking) {
                DocumentTracker.recordPercentInput(ap);
            }
        }

        boolean me = extendedListBox.isSelected();
        if (extendedListSaved != me) {
            app.getOptions().setExtendListFormat(me);
            if (tracking) {
                DocumentTracker.recordExtendFormat(me);
            }
        }

        boolean em = enterMoveBox.isSelected();
        if (enterMoveSaved != em) {
            app.getOptions().setMoveAfterEnter(em);
            if (tracking) {
                DocumentTracker.recordMoveAfterEnter(em);
            }
        }

        // Skips writing when no direction is selected, which getSelectedIndex reports as -1.
        int ed = directionCombo.getSelectedIndex();
        if (ed > -1 && directionSaved != ed) {
            app.getOptions().setEnterMoveDirection(ed);
            if (tracking) {
                DocumentTracker.recordDirection(ed);
            }
        }

        // Converts the combo index back to the stored value: index 0 becomes 2 and index 2 becomes
        // 1. pasteFormatSaved already holds a combo index, so it is compared before the
        // conversion.
        int ef = formatCombo.getSelectedIndex();
        if (pasteFormatSaved != ef) {
            if (ef == 0) {
                ef = 2;
            } else {
                --ef;
            }
            app.getOptions().setSheetPictureInsertMode(ef);
            if (tracking) {
                DocumentTracker.recordSheetPictureInsertMode(ef);
            }
        }

        if (batchOrderCombo != null) {
            int eo = batchOrderCombo.getSelectedIndex();
            if (eo > -1 && batchOrderSaved != eo) {
                app.getOptions().setBatchInsertDirection(eo);
                if (tracking) {
                    DocumentTracker.recordBatchDirection(eo);
                }
            }
        }

        // The flag and the place count are written together whenever either one changed, so the
        // setter always receives both.
        int numDec = (int) decimalSpinner.getValue();
        boolean autoDecimal = autoDecimalBox.isSelected();
        if (decimalSaved != numDec || autoDecimalSaved != autoDecimal) {
            app.getOptions().setAutoDecimal(app, autoDecimal, numDec);
            if (tracking) {
                DocumentTracker.recordAutoDecimal(autoDecimal, numDec);
            }
        }

        boolean memInput = memoryInputBox.isSelected();
        if (memInput ^ memoryInputSaved) {
            app.getOptions().setAutoComplete(memInput);
        }

        boolean cm = formulaMemoryBox.isSelected();
        if (cm != formulaMemorySaved) {
            app.getOptions().setFormulaAutoComplete(cm);
        }
    }

    /**
     * Text-editing path for modes 1 to 3; mode 3 also saves its form-only options afterwards in
     * saveSettings.
     */
    private void saveTextSettings(boolean tracking) {
        boolean ri = textReplaceBox.isSelected();
        if (textReplaceSaved != ri) {
            app.getOptions().setTypingReplacesSelection(ri);
            if (tracking) {
                DocumentTracker.recordReplaceSelection(ri);
            }
        }

        boolean d = dragTextBox.isSelected();
        if (dragTextSaved != d) {
            app.getOptions().setTextDragDrop(d);
            if (tracking) {
                DocumentTracker.recordTextDragDrop(d);
            }
        }

        boolean ip = insPasteBox.isSelected();
        if (insPasteSaved != ip) {
            app.getOptions().setInsKeyPaste(ip);
            if (tracking) {
                DocumentTracker.recordInsertPaste(ip);
            }
        }

        int fi = formatCombo.getSelectedIndex();
        // In mode 2 the combo is disabled and starts at 0, which matches the default
        // formatSavedIndex, so nothing is written.
        if (fi != formatSavedIndex) {
            if (mode == 1) {
                app.getOptions().setTextPictureInsertMode(fi);
                if (tracking) {
                    DocumentTracker.recordTextPictureInsertMode(fi);
                }
            } else if (mode == 3) {
                app.getOptions().setFormPictureInsertMode(fi);
            }
        }

        if (chineseSegBox != null) {
            boolean se = chineseSegBox.isSelected();
            if (chineseSegSaved != se) {
                app.getOptions().setChineseWordSelect(se);
            }
        }
    }

    /**
     * Keeps the dependent controls in step with their parent check box and returns focus to that
     * box; the currency button opens its own settings dialog owned by this dialog.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source == dragBox) {
            overwarnBox.setEnabled(dragBox.isSelected());
            dragBox.requestFocus();
        } else if (source == enterMoveBox) {
            directionCombo.setEnabled(enterMoveBox.isSelected());
            enterMoveBox.requestFocus();
        } else if (source == autoDecimalBox) {
            decimalSpinner.setEnabled(autoDecimalBox.isSelected());
            autoDecimalBox.requestFocus();
        } else if (source == currencyButton) {
            BackupSettingsController scf = new BackupSettingsController(app);
            scf.showSettingsDialog(dialog);
        }
    }

    /**
     * Listeners are removed only when buildControls added them (see editSettingsChanged), which
     * avoids dereferencing null boxes on a page that was never built.
     */
    @Override
    public void clearReference() {
        if (editSettingsChanged) {
            dragBox.removeActionListener(this);
            enterMoveBox.removeActionListener(this);
            autoDecimalBox.removeActionListener(this);
            currencyButton.removeActionListener(this);
        }
        dialog = null;
        cellTitle = null;
        textTitle = null;
        sectionTitle = null;
        pasteTitle = null;
        editInCellBox = null;
        extendedListBox = null;
        dragBox = null;
        autoPercentBox = null;
        overwarnBox = null;
        enterMoveBox = null;
        directionCombo = null;
        batchOrderCombo = null;
        autoDecimalBox = null;
        textReplaceBox = null;
        decimalSpinner = null;
        dragTextBox = null;
        memoryInputBox = null;
        formulaMemoryBox = null;
        showPasteBox = null;
        insPasteBox = null;
        openDocBox = null;
        undoSpinner = null;
        formatCombo = null;
        currencyButton = null;
        formatItems = null;
        copyFormatBox = null;
        app = null;
    }

}
