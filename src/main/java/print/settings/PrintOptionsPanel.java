/*
 * Builds and drives one page of an options dialog covering editing, paste, slide show, print,
 * display and font replacement settings. loadSettings copies document options and the print
 * settings for the dialog mode into plain fields, layoutControls stacks labelled groups from top
 * to bottom and builds each control from those fields, and refreshControls then sets combo
 * selections and which controls are enabled. While the page is open, actionPerformed and selected
 * keep dependent controls in step. applySettings compares the controls with the loaded fields and
 * writes changes back, reporting them to DocumentTracker when recording is on; clearReference
 * releases the controls.
 */
package print.settings;

import app.backup.settings.DialogResources;
import app.font.replace.FontReplaceDialog;
import app.macro.support.tracking.DocumentTracker;
import app.options.proofing.SaveOptionsPanel;
import app.settings.DocumentSettings;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.UIConstants;
import emo.file.print.PrintController;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;

import static ui.LayoutMetrics.BUTTON_HEIGHT;
import static ui.LayoutMetrics.BUTTON_MIN_WIDTH;
import static ui.LayoutMetrics.CHECK_BOX_HEIGHT;
import static ui.LayoutMetrics.COMBO_BOX_HEIGHT;
import static ui.LayoutMetrics.GROUP_GAP;
import static ui.LayoutMetrics.RADIO_BUTTON_HEIGHT;
import static ui.LayoutMetrics.ROW_GAP;
import static ui.LayoutMetrics.TEXT_PADDING;
import static ui.dialog.DialogMetrics2.COMBO_BOX_MIN_WIDTH;
import static ui.dialog.DialogMetrics2.INDENT;

/**
 * Fields without a Check, Combo or Radio suffix hold the values as loaded and serve as the
 * baseline for change detection in applySettings, so they must not be updated while the page is
 * open. The two static frame fields are shared by every instance and outlive a single opening of
 * the page.
 */
public class PrintOptionsPanel extends SaveOptionsPanel implements EButtonGroupListener {

    /**
     * 编辑选项“键入内容替换所选文字”选项.
     */
    private boolean replaceSelected;
    /**
     * 编辑选项“允许拖放式文本编辑”选项.
     */
    private boolean dragEditEnabled;
    /**
     * 剪切、复制和粘贴“用 Insert 键粘贴”选项.
     */
    private boolean pasteInsertEnabled;
    /**
     * 保真度“将窗体数据保存为带分隔符的文本文件”选项.
     */
    private boolean saveTextFileEnabled;
    /**
     * 幻灯片放映“鼠标右键单击时显示菜单”选项.
     */
    private boolean rightClickMenuEnabled;
    /**
     * 幻灯片放映“弹出式菜单按钮”选项.
     */
    private boolean popupMenuEnabled;
    /**
     * 幻灯片放映“以黑幻灯片结束”选项.
     */
    private boolean blackEndEnabled;
    /**
     * 打印栏选“使用最近用过的打印设置”.
     */
    private boolean useRecent;
    /**
     * 打印内容选项下标.
     */
    private byte contentIndex;
    /**
     * 打印颜色选项下标.
     */
    private byte colorIndex;
    /**
     * 打印栏选“根据纸张调整大小”选项.
     */
    private boolean scaleToPaper;
    /**
     * 打印栏选“幻灯片加框”选项.
     */
    private boolean frameSlides;
    /**
     * 打印栏选“打印隐藏幻灯片”选项.
     */
    private boolean hideHidden;
    /**
     * 记录是否曾修改过幻灯片加框选项，在各次打开之间保留.
     */
    private static boolean frameSetAny;
    /**
     * 记录用户选择的幻灯片加框状态.
     */
    private static boolean frameSlidesValue;
    /**
     * 本次是否修改过幻灯片加框选项.
     */
    private boolean frameSetByUser;
    /**
     * 打印栏选“打印隐藏文字”选项.
     */
    private boolean printHiddenText;
    /**
     * 隐藏文字打印方式下拉框的选项下标.
     */
    private int hiddenTextIndex;
    /**
     * 隐藏文字打印方式是否为非首项.
     */
    private boolean hiddenTextSet;
    /**
     * 显示栏“粘贴链接底纹”下拉框选项下标.
     */
    private int pasteLinkIndex;
    /**
     * 显示栏“显示标尺”选项.
     */
    private boolean showRulerFlag;
    /**
     * 显示栏“显示状态栏”选项.
     */
    private boolean showStatusFlag;
    /**
     * 显示栏“显示任务面板”选项.
     */
    private boolean showTaskPaneFlag;
    /**
     * 显示栏“插入幻灯片时，显示幻灯片版式任务面板”选项.
     */
    private boolean showSlideTaskPaneFlag;
    /**
     * “插入幻灯片时，显示幻灯片版式任务面板”选项的组件.
     */
    private ECheckBox showStatusCheck;
    /**
     * “显示任务面板”选项的组件.
     */
    private ECheckBox showTaskPaneCheck;
    /**
     * “显示状态栏”选项的组件.
     */
    private ECheckBox showRulerCheck;
    /**
     * “显示标尺”选项的组件.
     */
    private ECheckBox showRulerCheck2;
    /**
     * “键入内容替换所选文字”选项的组件.
     */
    private ECheckBox replaceSelectedCheck;
    /**
     * “允许拖放式文本编辑”选项的组件.
     */
    private ECheckBox dragEditCheck;
    /**
     * “用 Insert 键粘贴”选项的组件.
     */
    private ECheckBox pasteInsertCheck;

    /**
     * “字体替换”按钮的组件.
     */
    private EButton fontReplaceButton;
    /**
     * “将窗体数据保存为带分隔符的文本文件”选项的组件.
     */
    private ECheckBox saveTextFileCheck;
    /**
     * “鼠标右键单击时显示菜单”选项的组件.
     */
    private ECheckBox rightClickMenuCheck;
    /**
     * “弹出式菜单按钮”选项的组件.
     */
    private ECheckBox popupMenuCheck;
    /**
     * “以黑幻灯片结束”选项的组件.
     */
    private ECheckBox blackEndCheck;
    /**
     * “使用最近用过的打印设置”选项的组件.
     */
    private ERadioButton useRecentRadio;
    /**
     * “使用下列打印设置”选项的组件.
     */
    private ERadioButton usePrintSettingsRadio;
    /**
     * 打印设置单选按钮组.
     */
    private EButtonGroup settingsGroup;
    /**
     * 打印内容选项的组件.
     */
    private EComboBox contentCombo;
    /**
     * 打印颜色选项的组件.
     */
    private EComboBox colorCombo;
    /**
     * “根据纸张调整大小”选项的组件.
     */
    private ECheckBox scaleToPaperCheck;
    /**
     * “幻灯片加框”选项的组件.
     */
    private ECheckBox frameSlidesCheck;
    /**
     * “打印隐藏幻灯片”选项的组件.
     */
    private ECheckBox hideHiddenSlidesCheck;
    /**
     * “打印隐藏文字”选项的组件.
     */
    private ECheckBox printHiddenTextCheck;
    /**
     * 隐藏文字打印方式下拉框.
     */
    private EComboBox hiddenTextCombo;
    /**
     * “粘贴链接底纹”选项的组件.
     */
    private EComboBox pasteLinkModeCombo;

    public PrintOptionsPanel(AppContext2 context, EDialog dialog) {
        super(context, dialog);
    }

    /**
     * Each label call and helper returns the height it used, and sy accumulates those heights so
     * each group starts below the previous one. Controls are constructed with the loaded field
     * values, so loadSettings must already have run.
     */
    @Override
    public void layoutControls() {
        // sx is the label column; cx indents the controls of each group by INDENT under their
        // label.
        int sx = GROUP_GAP + ROW_GAP;
        int sy = GROUP_GAP + ROW_GAP;
        int cx = sx + INDENT;
        FontMetrics fontMetrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);

        sy += dialog.addLabel("编辑选项", this, sx, sy);
        replaceSelectedCheck = new ECheckBox("键入内容替换所选文字(T)", replaceSelected, 'T', dialog);
        replaceSelectedCheck.added(this, cx, sy);
        sy += CHECK_BOX_HEIGHT;
        dragEditCheck = new ECheckBox("允许拖放式文本编辑(D)", dragEditEnabled, 'D', dialog);
        dragEditCheck.added(this, cx, sy);

        sy += CHECK_BOX_HEIGHT + GROUP_GAP;
        sy += dialog.addLabel("剪切、复制和粘贴", this, sx, sy);
        pasteInsertCheck = new ECheckBox("用 Insert 键粘贴(U)", pasteInsertEnabled, 'U', dialog);
        pasteInsertCheck.added(this, cx, sy);

        sy += CHECK_BOX_HEIGHT + GROUP_GAP;
        // “图形对象选项”
        sy += dialog.addLabel("图形对象选项", this, sx, sy);
        // Helpers take the control column and current y and return the y at which the next group
        // should start.
        sy = addGraphicOptions(cx, sy);

        sy += dialog.addLabel("显示", this, sx, sy);
        sy = addDisplayOptions(cx, sy);

        sy += dialog.addLabel("幻灯片放映", this, sx, sy);

        rightClickMenuCheck = new ECheckBox("鼠标右键单击时显示菜单(E)", rightClickMenuEnabled, 'E', dialog);
        rightClickMenuCheck.added(this, cx, sy);
        sy += CHECK_BOX_HEIGHT;
        popupMenuCheck = new ECheckBox("弹出式菜单按钮(M)", popupMenuEnabled, 'M', dialog);
        popupMenuCheck.added(this, cx, sy);
        sy += CHECK_BOX_HEIGHT;
        blackEndCheck = new ECheckBox("以黑幻灯片结束(B)", blackEndEnabled, 'B', dialog);
        blackEndCheck.added(this, cx, sy);
        sy += CHECK_BOX_HEIGHT + GROUP_GAP;
        sy += dialog.addLabel("打印", this, sx, sy);
        // This resolves to the override below, so the print group gets this class's print controls
        // ahead of the inherited duplex controls.
        sy = layoutDuplexOptions(cx, sy);

        sy += dialog.addLabel("保存", this, sx, sy);
        sy = addSaveOptions(cx, sy);

        sy += dialog.addLabel("共享该文档时保留保真度", this, sx, sy);
        saveTextFileCheck = new ECheckBox("将窗体数据保存为带分隔符的文本文件(V)", saveTextFileEnabled, 'V', dialog);
        saveTextFileCheck.added(this, cx, sy);

        sy += CHECK_BOX_HEIGHT + TEXT_PADDING;
        sy += dialog.addLabel("集成文件选项", this, sx, sy);
        sy = addIntegrationOptions(cx, sy);

        sy += dialog.addLabel("常规", this, sx, sy);
        sy = addGeneralOptions(cx, sy);

        sy += dialog.addLabel("安全选项", this, sx, sy);
        sy = addSecurityOptions(cx, sy);

        sy += dialog.addLabel("兼容性选项", this, sx, sy);

        // The button is at least BUTTON_MIN_WIDTH wide and grows to fit its caption plus padding
        // on both sides.
        int dw = Math.max(BUTTON_MIN_WIDTH, TEXT_PADDING * 2 + fontMetrics.stringWidth("字体替换(F)..."));
        fontReplaceButton = new EButton("字体替换(F)...", 'F');
        fontReplaceButton.added(this, cx, sy, dw, dialog);
        fontReplaceButton.addActionListener(this);
        sy += BUTTON_HEIGHT + GROUP_GAP;
        // Added rather than assigned, so height already counted in contentHeight by other code is
        // kept.
        contentHeight += sy;
    }

    @Override
    protected int layoutDuplexOptions(int cx, int sy) {
        FontMetrics fontMetrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        useRecentRadio = new ERadioButton("使用最近用过的打印设置(R)", true, 'R');
        useRecentRadio.added(this, cx, sy);
        sy += RADIO_BUTTON_HEIGHT;
        usePrintSettingsRadio = new ERadioButton("使用下列打印设置(P):", false, 'P');
        usePrintSettingsRadio.added(this, cx, sy);
        // The group reports changes to selected(), which enables or resets the custom print
        // controls.
        settingsGroup = new EButtonGroup(new ERadioButton[]{useRecentRadio, usePrintSettingsRadio}, dialog, this);

        // tw is the shared caption column: the wider of the two captions plus padding, so both
        // combos line up.
        int d = Math.max(fontMetrics.stringWidth("打印内容(W):"), fontMetrics.stringWidth("颜色/灰度(G):"));
        int tw = d + TEXT_PADDING;
        // Combo width fits the longest handout caption plus two combo heights of extra room, and
        // never falls below COMBO_BOX_MIN_WIDTH.
        int cw = Math.max(COMBO_BOX_MIN_WIDTH, Math.max(fontMetrics.stringWidth("讲义(每页 2 张幻灯片)"), Math.max(fontMetrics.stringWidth("讲义(每页 3 张幻灯片)"), fontMetrics.stringWidth("讲义(每页 6 张幻灯片)"))) + COMBO_BOX_HEIGHT * 2);
        // 打印设置各项所在列的固定横坐标
        cx = INDENT + RADIO_BUTTON_HEIGHT + TEXT_PADDING;

        sy += RADIO_BUTTON_HEIGHT;
        contentCombo = new EComboBox(DialogResources.viewNames, cw);
        contentCombo.added(this, cx, sy, new ELabel("打印内容(W):", 'W'), tw, dialog);
        contentCombo.addActionListener(this);
        sy += COMBO_BOX_HEIGHT + ROW_GAP;
        colorCombo = new EComboBox(DialogResources.sharedLabels, cw);
        colorCombo.added(this, cx, sy, new ELabel("颜色/灰度(G):", 'G'), tw, dialog);
        sy += COMBO_BOX_HEIGHT + ROW_GAP;
        scaleToPaperCheck = new ECheckBox("根据纸张调整大小(F)", scaleToPaper, 'F', dialog);
        scaleToPaperCheck.added(this, cx, sy);
        sy += CHECK_BOX_HEIGHT;
        frameSlidesCheck = new ECheckBox("幻灯片加框(M)", frameSlides, 'M', dialog);
        frameSlidesCheck.added(this, cx, sy);
        frameSlidesCheck.addActionListener(this);
        sy += CHECK_BOX_HEIGHT;
        hideHiddenSlidesCheck = new ECheckBox("打印隐藏幻灯片(H)", hideHidden, 'H', dialog);
        hideHiddenSlidesCheck.added(this, cx, sy);
        sy += CHECK_BOX_HEIGHT + GROUP_GAP;
        // cw is recomputed for the hidden text combo from its three captions, this time with no
        // minimum width.
        cw = Math.max(fontMetrics.stringWidth("不打印隐藏文字"), Math.max(fontMetrics.stringWidth("打印隐藏文字"), fontMetrics.stringWidth("套打隐藏文字"))) + COMBO_BOX_HEIGHT * 2;
        printHiddenTextCheck = new ECheckBox("打印隐藏文字(I)：", printHiddenText, 'I', dialog);
        printHiddenTextCheck.added(this, cx, sy);
        // This x is measured from the panel's left edge rather than from cx: the checkbox caption
        // width plus four indents.
        int comboX = fontMetrics.stringWidth("打印隐藏文字(I)：") + INDENT * 4;
        hiddenTextCombo = new EComboBox(DialogResources.hiddenTextOptions, cw);
        hiddenTextCombo.added(this, comboX, sy);
        // This listener lets actionPerformed enable the combo only while the checkbox is ticked.
        printHiddenTextCheck.addActionListener(this);
        sy += CHECK_BOX_HEIGHT;
        // The inherited controls are placed at the fixed column computed above, not at the cx
        // passed in.
        return super.layoutDuplexOptions(cx, sy);
    }

    @Override
    public void selected(EButtonGroup bg, int index) {
        boolean selected = index == 1;
        if (!selected) {
            // 选择最近使用过的打印设置
            this.contentCombo.setSelectedIndex(0);
            this.colorCombo.setSelectedIndex(0);
            this.scaleToPaperCheck.setSelected(selected);
            this.frameSlidesCheck.setSelected(selected);
            this.hideHiddenSlidesCheck.setSelected(selected);
        }
        this.contentCombo.setEnabled(selected);
        this.colorCombo.setEnabled(selected);
        this.scaleToPaperCheck.setEnabled(selected);
        this.frameSlidesCheck.setEnabled(selected);
        this.hideHiddenSlidesCheck.setEnabled(selected);
    }

    @Override
    protected int addExtraDisplayOptions(int cx, int sy) {
        showRulerCheck2 = new ECheckBox("显示标尺(R)", showRulerFlag, 'R', dialog);
        showRulerCheck2.added(this, cx, sy);
        sy += CHECK_BOX_HEIGHT;
        showRulerCheck = new ECheckBox("显示状态栏(U)", this.showStatusFlag, 'u', dialog);
        showRulerCheck.added(this, cx, sy);
        sy += CHECK_BOX_HEIGHT;
        showTaskPaneCheck = new ECheckBox("显示任务面板(N)", this.showTaskPaneFlag, 'N', dialog);
        showTaskPaneCheck.added(this, cx, sy);
        sy += CHECK_BOX_HEIGHT;
        showStatusCheck = new ECheckBox("插入幻灯片时，显示幻灯片版式任务面板(S)", this.showSlideTaskPaneFlag, 'S', dialog);
        showStatusCheck.added(this, cx, sy);
        sy += COMBO_BOX_HEIGHT;
        String items[] = {"不显示", "始终显示", "选取时显示"};
        // Width fits the longest item plus two combo heights; tw is the caption width plus
        // padding.
        int dw = Math.max(fontMetrics.stringWidth("不显示"), Math.max(fontMetrics.stringWidth("始终显示"), fontMetrics.stringWidth("选取时显示")));
        dw += COMBO_BOX_HEIGHT * 2;
        int tw = fontMetrics.stringWidth("粘贴链接底纹(H):");
        tw += TEXT_PADDING;
        pasteLinkModeCombo = new EComboBox(items, dw);
        // The combo is created in every mode, so refreshControls and applySettings, which use it
        // unconditionally, always find it; it is placed on the panel and takes up height only when
        // the run mode is -1.
        if (context.getRunMode() == (byte) -1) {
            pasteLinkModeCombo.added(this, cx, sy, new ELabel("粘贴链接底纹(H):", '3'), tw, dialog);
            sy += CHECK_BOX_HEIGHT + ROW_GAP;
        }
        return sy;
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        DocumentSettings docSettings = context.getOptions();

        printJob = new PrintController(context, dialog.dialogMode);
        printPreview = printJob.getSettings(dialog.dialogMode);

        replaceSelected = docSettings.isShowHeader();
        dragEditEnabled = docSettings.isShowFooter();
        pasteInsertEnabled = docSettings.isWordWrap();
        saveTextFileEnabled = docSettings.isHighlight();
        rightClickMenuEnabled = docSettings.isShowTitleBar();
        blackEndEnabled = docSettings.isShowScrollbar();
        popupMenuEnabled = docSettings.isToolbarVisible();

        this.useRecent = printPreview.isUseRecentSettings();
        this.contentIndex = printPreview.getContentIndex();
        this.colorIndex = printPreview.getColorIndex();
        this.scaleToPaper = printPreview.isScaleToPaper();
        this.frameSlides = printPreview.isFrameSlides();
        this.hideHidden = printPreview.isPrintHidden();

        this.printHiddenText = docSettings.isPrintHiddenText();
        this.hiddenTextSet = docSettings.getActionListeners();
        // The combo index is derived from one boolean, so it starts only at 0 or 1: false gives 0,
        // true gives 1.
        this.hiddenTextIndex = this.hiddenTextSet ? 1 : 0;
        this.pasteLinkIndex = docSettings.getDisplayMode();

        this.showSlideTaskPaneFlag = docSettings.isFullScreen2();
        // Ruler visibility is read per dialog mode, matching the mode-specific setter used in
        // applySettings.
        this.showRulerFlag = docSettings.isEnabledForMode(dialog.dialogMode);
        this.showStatusFlag = docSettings.isShowTips();
        this.showTaskPaneFlag = docSettings.isToolbarVisible();
    }

    @Override
    public boolean isApplicable() {
        return super.isApplicable();
    }

    @Override
    public void applySettings() {
        super.applySettings();

        boolean selected = replaceSelectedCheck.isSelected();
        boolean canTrack = context.isRecording();
        DocumentSettings docSettings = context.getOptions();

        if (this.replaceSelected != selected) {
            docSettings.setShowHeader(selected);
            if (canTrack) {
                DocumentTracker.recordReplaceSelection(selected);
            }
        }

        selected = dragEditCheck.isSelected();
        if (this.dragEditEnabled != selected) {
            docSettings.setShowFooter(selected);
            if (canTrack) {
                DocumentTracker.recordDragEdit(selected);
            }
        }

        selected = pasteInsertCheck.isSelected();
        if (this.pasteInsertEnabled != selected) {
            docSettings.setWordWrap(selected);
            if (canTrack) {
                DocumentTracker.recordInsertPaste(selected);
            }
        }
        selected = saveTextFileCheck.isSelected();
        if (this.saveTextFileEnabled != selected) {
            docSettings.setHighlight(selected);
            context.isRecording();
        }
        selected = popupMenuCheck.isSelected();
        if (this.popupMenuEnabled != selected) {
            docSettings.setShowToolbar(selected);
            if (canTrack) {
                DocumentTracker.recordPopupMenuButton(selected);
            }
        }
        selected = blackEndCheck.isSelected();
        if (this.blackEndEnabled != selected) {
            docSettings.setShowScrollbar(selected);
            if (canTrack) {
                DocumentTracker.recordEndWithBlackSlide(selected);
            }
        }
        selected = rightClickMenuCheck.isSelected();
        if (this.rightClickMenuEnabled != selected) {
            docSettings.setShowTitleBar(selected);
            if (canTrack) {
                DocumentTracker.recordRightClickMenu(selected);
            }
        }
        // Group index 0 is use recent. The two print-source flags are always written as opposites,
        // and only when the choice differs from the loaded one.
        selected = settingsGroup.getSelectIndex() == 0;
        if (this.useRecent != selected) {
            this.printPreview.setUseRecentSettings(selected);
            this.printPreview.setUseCustomSettings(!selected);
        }
        // With custom settings chosen, every print field is written whether or not it changed;
        // with use recent none are, and printPreview keeps what it loaded.
        if (!selected) {
            // Indices are narrowed to byte to match the stored type, and each choice's display
            // text is stored alongside its index.
            byte index = (byte) contentCombo.getSelectedIndex();
            printPreview.setContentName(contentCombo.getSelectedItem().toString());
            printPreview.setContentIndex(index);

            index = (byte) colorCombo.getSelectedIndex();
            printPreview.setColorMode(colorCombo.getSelectedItem().toString());
            printPreview.setColorIndex(index);

            selected = scaleToPaperCheck.isSelected();
            printPreview.setScaleToPaper(selected);
            selected = frameSlidesCheck.isSelected();
            // frameSetAny is static and can only turn true here, once the frame checkbox was
            // clicked on this page and custom settings were applied; from then on every page uses
            // the remembered frame state instead of the per-content default.
            frameSetAny = frameSetAny || this.frameSetByUser;
            printPreview.setFrameSlides(selected);
            selected = hideHiddenSlidesCheck.isSelected();
            printPreview.setPrintHidden(selected);
        }
        // The print settings are saved on every apply, whichever radio is chosen.
        printJob.saveSettings(dialog.dialogMode, printPreview);
        selected = printHiddenTextCheck.isSelected();
        if (this.printHiddenText != selected) {
            printPreview.setPrintHiddenText(context, selected);
            if (canTrack) {
                DocumentTracker.recordPrintHidden(selected);
            }
        }
        // Any non-zero index means true. The comparison is made on the index, so a move between
        // two non-zero entries also writes: loaded 1 and chosen 2 calls setPrintOverprint(true).
        int index = hiddenTextCombo.getSelectedIndex();
        selected = index != 0;
        if (this.hiddenTextIndex != index) {
            context.getOptions().setPrintOverprint(selected);
            if (canTrack) {
                DocumentTracker.recordHiddenTextMode(selected);
            }
        }
        index = pasteLinkModeCombo.getSelectedIndex();
        // The chosen shading index is stored directly as the display mode.
        if (this.pasteLinkIndex != index) {
            docSettings.setDisplayMode(index);
            if (canTrack) {
                DocumentTracker.recordPasteLinkShading(index);
            }
        }

        // showRulerCheck carries the status-bar option (showStatusFlag), while showRulerCheck2
        // carries the ruler; the pairing here must match the one in addExtraDisplayOptions.
        selected = showRulerCheck.isSelected();
        if (this.showStatusFlag != selected) {
            docSettings.setStatusBarVisible(context, selected, dialog.dialogMode);
            if (canTrack) {
                DocumentTracker.recordStatusBar(selected, dialog.dialogMode);
            }
        }
        selected = showTaskPaneCheck.isSelected();
        if (this.showTaskPaneFlag != selected) {
            docSettings.setStatusBar(selected);
            if (canTrack) {
                DocumentTracker.recordTaskPane(selected);
            }
        }
        selected = showRulerCheck2.isSelected();
        if (this.showRulerFlag != selected) {
            docSettings.setRulerShown(context, selected, dialog.dialogMode);
            if (canTrack) {
                DocumentTracker.recordRuler(selected, dialog.dialogMode);
            }
        }
        selected = showStatusCheck.isSelected();
        if (this.showSlideTaskPaneFlag != selected) {
            docSettings.setFullScreen(context, selected);
            if (canTrack) {
                DocumentTracker.recordShowLayoutTaskPane(selected);
            }
        }
    }

    /**
     * 控件事件处理.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // The superclass handles its own controls first; the event source is then matched by
        // identity against this page's controls.
        super.actionPerformed(evt);
        Object obj = evt.getSource();
        if (obj == this.fontReplaceButton) {
            // When FontUtils reports that fonts in the current view can be replaced, the replace
            // dialog opens with those fonts; otherwise a message is shown, looked up by its key.
            if (FontUtils.canReplaceFonts(this.dialog.docView)) {
                new FontReplaceDialog(this.dialog, true, FontUtils.getReplaceFonts(this.dialog.docView), this.dialog.docView, this.dialog.callback);

            } else {
                MessageBox.showMessage(this.dialog, "w11004");
            }
        } else if (obj == this.contentCombo) {
            // Content index 5 disables framing. Until the user clicks the frame checkbox on this
            // page or any applied page, the box follows a per-content default: indices 1, 2 and 3
            // tick it, so choosing 2 ticks it and choosing 0 clears it. After a click, the
            // remembered value is used instead, except that index 5 always clears it; for example,
            // tick, pick 5 gives cleared and disabled, then pick 0 restores the tick.
            int index = contentCombo.getSelectedIndex();
            // 第 5 项不可使用幻灯片加框
            this.frameSlidesCheck.setEnabled(index != 5);
            if (!this.frameSetAny && !this.frameSetByUser) {
                this.frameSlidesCheck.setSelected(index == 1 || index == 2 || index == 3);
            } else {
                this.frameSlidesCheck.setSelected((index != 5) && this.frameSlidesValue);
            }
        } else if (obj == frameSlidesCheck) {
            // Stores the choice in the static field and marks this page as user-set, which
            // switches contentCombo handling from defaults to the remembered value.
            frameSlidesValue = frameSlidesCheck.isSelected();
            frameSetByUser = true;
        } else if (obj == this.printHiddenTextCheck) {
            this.hiddenTextCombo.setEnabled(this.printHiddenTextCheck.isSelected());
            // Focus is returned to the checkbox after the combo is enabled or disabled.
            this.printHiddenTextCheck.requestFocus();
        }
    }

    @Override
    public void refreshControls() {
        super.refreshControls();
        this.settingsGroup.setSelectIndex(this.useRecent ? 0 : 1);
        boolean selected = !this.useRecent;
        this.colorCombo.setEnabled(selected);
        this.scaleToPaperCheck.setEnabled(selected);
        // The content index is selected before the frame checkbox's enabled state reads it back.
        this.contentCombo.setSelectedIndex(this.contentIndex);
        this.frameSlidesCheck.setEnabled(selected && this.contentCombo.getSelectedIndex() != 5);
        this.contentCombo.setEnabled(selected);
        this.hideHiddenSlidesCheck.setEnabled(selected);
        this.colorCombo.setSelectedIndex(this.colorIndex);
        this.pasteLinkModeCombo.setSelectedIndex(this.pasteLinkIndex);
        // The status bar checkbox is disabled when the context is embedded.
        this.showRulerCheck.setEnabled(!context.isEmbedded());
        // The combo follows the checkbox, whose state was set from printHiddenText when it was
        // built.
        this.hiddenTextCombo.setEnabled(this.printHiddenTextCheck.isSelected());
        this.hiddenTextCombo.setSelectedIndex(this.hiddenTextIndex);
    }

    @Override
    public void clearReference() {
        super.clearReference();

        replaceSelectedCheck = null;
        dragEditCheck = null;
        pasteInsertCheck = null;
        if (fontReplaceButton != null) {
            fontReplaceButton.removeActionListener(dialog);
        }
        fontReplaceButton = null;
        saveTextFileCheck = null;
        rightClickMenuCheck = null;
        popupMenuCheck = null;
        blackEndCheck = null;
        useRecentRadio = null;
        usePrintSettingsRadio = null;
        if (settingsGroup != null) {
            settingsGroup.removeEButtonGroupListener(this);
        }
        settingsGroup = null;

        contentCombo = null;
        colorCombo = null;
        scaleToPaperCheck = null;
        frameSlidesCheck = null;
        hideHiddenSlidesCheck = null;
        if (printHiddenTextCheck != null) {
            printHiddenTextCheck.removeActionListener(this);
        }
        hiddenTextCombo = null;
        printHiddenTextCheck = null;
        showStatusCheck = null;
        showRulerCheck2 = null;
        showRulerCheck = null;
        showTaskPaneCheck = null;
    }
}
