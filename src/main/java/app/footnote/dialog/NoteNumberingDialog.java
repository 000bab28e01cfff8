/*
 * Builds the footnote and endnote settings dialog and runs it. The constructor stores the caller's
 * settings list and controller, then init builds the scope choices, lays out the controls, loads
 * values from the list and shows the dialog. Both radio buttons share one set of format controls.
 * The values for each note type live in a three-slot array (format ID, start number, numbering
 * mode) plus a bracket flag, and every control change writes into the array of the selected type.
 * Combo handlers run only while suppressEvents is true, and dirty, suppressApplyEnable and
 * applyWasEnabled decide when Apply is enabled. Insert and Apply validate the start number, then
 * collectSettings packs the results into a list passed to DocumentController.execute.
 */
package app.footnote.dialog;

import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFont;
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
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;

import app.dialog.numbering.FontProvider;
import app.dialog.numbering.PinyinCellRenderer;
import app.chart.style2.JalsaLioDefaults;
import ui.controls.NumericSpinner;
import app.symbol.SymbolDialog;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.doc.api.control.DocumentController;
import app.layout.border.BorderUtil;

import ui.LayoutMetrics;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 此类用于实现脚注和尾注的对话框
 */
public class NoteNumberingDialog extends EDialog implements ActionListener, EButtonGroupListener, Runnable, TextEventListener, ChangeListener, FocusListener {
    /**
     * 编号方式选项
     */
    final String[] numberingModes = {"连续编号", "每节重新编号", "每页重新编号"};
    
    /**
     * 不含每页重新编号的编号方式选项
     */
    final String[] numberingModesNoPage = {"连续编号", "每节重新编号"};
    
    /**
     * 对话框的位置，传给init并保存其返回值
     */
    private static int savedPosition = 0;

    /**
     * 对话框的宽
     */
    private int DlgWidth;
    
    /**
     *插入脚注\尾注中的位置区域
     */
    private ETitle positionTitle;
    
    /**
     * 插入脚注\尾注中的格式区域
     */
    private ETitle formatTitle;
    
    /**
     * 插入脚注\尾注中的应用更改区域
     */
     private ETitle applyTitle;
     
    /**
     * 应用更改
     */
    private EButton applyButton;
    
    /**
     * 脚注的设置
     * 0:编号格式
     * 1:起始编号
     * 2:编号方式
     */
    int[] footnoteSettings = {0,4,0};
    
    /**
     * 尾注的设置
     * 0:编号格式
     * 1:起始编号
     * 2:编号方式
     */
    int[] endnoteSettings = {4,8,0};
    
    /**
     * 转换
     */
    private EButton convertButton;
    
    /**
     * 脚注单选按钮
     */
    private ERadioButton footnoteRadio;
    
    /**
     * 尾注
     */
    private ERadioButton endnoteRadio;
    
    /**
     * 对存放脚注/尾注的单选按钮组的引用
     */
    private EButtonGroup noteRadioGroup;
    
    /**
     * 脚注中的位置列表框
     */
    private EComboBox footnotePosCombo;
    
    /**
     * 尾注中的位置列表框
     */
    private EComboBox endnotePosCombo;
    
    /**
     * 应用更改应用于选项，选项为所选文字，所选节，本节，整篇文档
     */
    private EComboBox applyScopeCombo;
    
    /**
     * 用户自定义
     */
    private ETextField customMarkField;
    
    /**
     * 符号按钮
     */
    private EButton symbolButton;
    
    /**
     * 编号格式列表
     */
    private EComboBox formatCombo;
    
    /**
     * 方括号
     */
    private ECheckBox bracketCheckBox;
    
    /**
     * 编号格式列表的数据
     */
    private DefaultComboBoxModel formatModel;
    
    /**
     * 编号方式
     */
    private EComboBox numberingCombo;

    /**
     * 起始编号微调按钮
     */
    private NumericSpinner startSpinner;

    /**
     * 决定“将更改应用于”有哪些选项的类型（0到4）
     */
    private int sectionType;

    /**
     * “将更改应用于”的选项
     */
    private Object[] scopeItems;

    /**
     * 与各选项对应的应用范围
     * 0:本节
     * 1:整篇文档
     * 2:所选文字
     * 3:所选节
     */
    private int[] scopeValues;

    /**
     * 0:脚注
     * 1:尾注
     */
    private int noteMode;

    /**
     * 对话框的初始状态
     * 1:脚注单选按钮不可用
     * 2:尾注单选按钮不可用
     */
    private int initialState;

    /**
     * 1:使用自定义标记
     * 0:不使用自定义标记
     */
    private int customMarkMode;

    /**
     * 交给run()执行的操作
     */
    private int pendingAction = -1;

    /**
     * 保存自定义编辑框的符号标记最近一次插入时的插入符位置
     */
    private int caretPosition;

    /**
     * 对话框的设置列表
     */
    private List settingsList;
    
    /**
     * 接收对话框结果的控制器
     */
    private DocumentController resultListener;
    
    /**
     * false时，本次变化不启用应用按钮
     */
    private boolean suppressApplyEnable = true;

    /**
     * 切换单选按钮前applyButton.isEnabled()的值
     */
    private boolean applyWasEnabled;

    /**
     * 父窗体
     */
    private Frame parentFrame;
    
    /**
     * false时，不处理列表框的选择事件
     */
    private boolean suppressEvents = true;
    
    /**
     * 传给转换对话框的符号索引
     */
    private int symbolIndex;
    
    /**
     * 自定义标记被编辑后为true，插入符号后为false
     */
    private boolean customMarkChanged = true;

    /**
     * 插入符号后，自定义标记框获得焦点时需要重新定位插入符
     */
    private boolean pendingFocusSelect;

    /**
     * 自定义标记框失去焦点时的选择起点
     */
    private int selectionStart;
    /**
     * 自定义标记框失去焦点时的选择终点
     */
    private int selectionEnd;

    /**
     * 设置是否已被修改
     */
    private boolean dirty;
    
    /**
     * 脚注位置的初始值
     */
    private int originalFootnotePos;
    
    /**
     * 尾注位置的初始值
     */
    private int originalEndnotePos;
    
    /**
     * 当前编号格式
     */
    private byte currentFormat;
    
    /**
     * 脚注是否使用方括号方式，true为使用
     */
    protected boolean footnoteBracket;
    
    /**
     * 尾注是否使用方括号方式，true为使用
     */
    protected boolean endnoteBracket;
    
    /**
     * 脚注格式的ID
     */
    protected byte footnoteFormat;
    
    /**
     * 尾注格式的ID
     */
    protected byte endnoteFormat;
    
    /**
     * 自定义标记中是否插入了符号
     */
    public static boolean modified;


    /**
     * 创建NoteNumberingDialog类的一个实例
     *
     * @param parent       父窗体
     * @param modal        是否模态
     * @param settings     脚注和尾注的设置项
     * @param listener     接收结果的控制器
     * @param parameters   未使用
     */
    public NoteNumberingDialog(Frame parent, boolean modal, List settings, DocumentController listener, int parameters) {
        // The settings list and controller must be stored before init runs, because initScopeItems
        // and initComponent both read settingsList and the button handlers call resultListener.
        super(parent, modal);
        this.setTitle("脚注和尾注");
        parentFrame = parent;
        settingsList = settings;
        resultListener = listener;
        //变量初始化
        dirty = false;
        symbolIndex = 0;
        // 尾注位置列表框的初始值
        originalEndnotePos = 1;
 
        // init builds, fills and shows the dialog, so it has to be the last step of construction.
        init();
    }
    
    /**
     * 构造函数
     * @param parent        父窗体
     * @param modal         是否模态
     */
    public NoteNumberingDialog(Frame parent, boolean modal) {
        // This constructor leaves settingsList and resultListener null, so the scope combo gets
        // the default two choices and every settings-loading block in initComponent is skipped.
        super(parent, modal);
        this.setTitle("脚注和尾注");
        
        //变量初始化
        dirty = false;
        // These writes match the field initializer of endnoteSettings, so a dialog built without a
        // list starts with endnote format 4 and start number 8.
        endnoteSettings[0] = 4;
        endnoteSettings[1] = 8;
        symbolIndex = 0;
        originalEndnotePos = 1;
 
        init();    
        
    }

    /**
     * 对话框初始化，显示
     */
    private void init() {
        // Scope items must exist first, because initComponent builds applyScopeCombo directly from
        // scopeItems.
        initScopeItems();
        initComponent();
        // show runs only after every control has been created and filled.
        this.show();
    }

    /**
     * 初始化组件
     */
    private void initComponent() {

        // Left margin of the radio and label column; each row below is placed from this x offset.
        final int GapToRadioRight = LayoutMetrics.indent;

        /* 界面字体的度量*/
        FontMetrics fm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        /* 单选按钮及其文字的宽度*/
        int GapToControlLeft = LayoutMetrics.radioHeight + LayoutMetrics.indent+Math.max(fm.stringWidth("脚注(F):"), fm.stringWidth("尾注(E):"));

        /* 标签列的宽度*/
        int GapToLabelRight = Math.max(Math.max(Math.max(fm.stringWidth("编号格式(N):"), fm.stringWidth("自定义标记(U):")), Math.max(Math.max(fm.stringWidth("起始编号(S):"), fm.stringWidth("编号方式(M):")), fm.stringWidth("将更改应用于(P):"))) + LayoutMetrics.indent, GapToControlLeft);

        /* 文本框宽度*/
        int textFeildWidth = UIConstants.DPIAdjust(60);
        /* 按钮宽度*/
        int btnWidth = Math.max(Math.max(fm.stringWidth("符号(Y)..."), fm.stringWidth("转换(C)...")) + LayoutMetrics.indent * 2, LayoutMetrics.buttonWidth);
        
        // The combo width equals button plus gap plus text field, so combos line up with the
        // custom mark row. For example, with a 60-pixel field, 8-pixel indent and 75-pixel button,
        // combos are 143 pixels wide and end exactly where the symbol button ends.
        int comboWidth = btnWidth + LayoutMetrics.indent + textFeildWidth + 0;
        /* 对话框的宽度 */
        DlgWidth = Math.max(GapToRadioRight + GapToLabelRight + comboWidth, 3 * LayoutMetrics.buttonWidth + 2 * LayoutMetrics.buttonGap);

        /* 创建位置标题部分*/
        int y = 0;
        // Each section title is placed first, and its getY result anchors the rows beneath it.
        positionTitle = new ETitle("位置", DlgWidth);
        positionTitle.added(panel, 0, y);

        // From here on, y is the top of the position section.
        y = positionTitle.getY();

        /* 创建脚注单选按钮*/
        footnoteRadio = new ERadioButton("脚注(F):", true, 'F');
        // Radio rows sit one titleHeight below the section title.
        footnoteRadio.added(panel, GapToRadioRight, y + LayoutMetrics.titleHeight);
        /* 创建脚注内容列表框*/
        String[] footnoteContent = new String[]{"页面底端", "文字下方"};
        // Footnote position index 0 or 1 is later read from and written to settings slot 2 and
        // result slot 1.
        footnotePosCombo = new EComboBox(footnoteContent, comboWidth);
        // The combo starts in the label column, which is GapToLabelRight wide, so it lines up with
        // the labelled rows in the format section.
        footnotePosCombo.added(panel, GapToRadioRight + GapToLabelRight, footnoteRadio.getY(), null, GapToLabelRight, this);
        footnotePosCombo.addActionListener(this);

        /* 创建尾注单选按钮*/
        endnoteRadio = new ERadioButton("尾注(E):", false, 'E');
        endnoteRadio.added(panel, GapToRadioRight, footnoteRadio.getY() + LayoutMetrics.radioHeight + LayoutMetrics.rowGap);
        //向存放Radio的"组"内添加Radio
        noteRadioGroup = new EButtonGroup(new ERadioButton[]{footnoteRadio, endnoteRadio}, this, this);
        /* 创建尾注内容列表框*/
        String[] endnoteContent = new String[]{"节的结尾", "文档结尾"};
        // Endnote position index 0 or 1 maps to settings slot 3 and result slot 2.
        endnotePosCombo = new EComboBox(endnoteContent, comboWidth);
        endnotePosCombo.added(panel, GapToRadioRight + GapToLabelRight, endnoteRadio.getY(), null, GapToLabelRight, this);
        endnotePosCombo.addActionListener(this);
        /* 创建转换按钮*/
        convertButton = new EButton("转换(C)...", 'c');
        // The convert button is right-aligned in the row under the endnote radio.
        convertButton.added(panel, DlgWidth - btnWidth, endnoteRadio.getY() + LayoutMetrics.radioHeight + LayoutMetrics.rowGap, btnWidth, this);
        convertButton.addActionListener(this);

        /* 创建"格式"标题部分*/
        formatTitle = new ETitle("格式", DlgWidth);
        // The format section starts one button row below the convert button.
        formatTitle.added(panel, 0, convertButton.getY() + LayoutMetrics.buttonRowHeight);
        //创建风格列表
        formatModel = new DefaultComboBoxModel<>();
        // Combo entries follow the order of numberFormats, so combo index i always means
        // numberFormats[i]; indexToFormat and formatToIndex rely on this order.
        for (int i = 0; i < JalsaLioDefaults.numberFormats.length; i++) {
            formatModel.addElement(BorderUtil.formatText(JalsaLioDefaults.numberFormats[i]));
        }

        /* Sets 编号格式combo */
        formatCombo = new EComboBox(formatModel, comboWidth);
        // The pinyin renderer draws the formatted sample of each entry.
        formatCombo.setRenderer(new PinyinCellRenderer(true));
        formatCombo.added(panel, GapToRadioRight, formatTitle.getY() + LayoutMetrics.titleHeight, new ELabel("编号格式(N):", 'n'), GapToLabelRight, this);
        formatCombo.addActionListener(this);
        // 设置font
        CompositeFont TimesNewRoman = FontProvider.getNumberFont();
        // The number font is applied only when the provider returns one; otherwise the combo keeps
        // its default font.
        if (TimesNewRoman != null) {
            formatCombo.setFont(TimesNewRoman);
        }
        // 创建方括号样式复选框
        int bracket = formatCombo.getY() + LayoutMetrics.comboHeight + LayoutMetrics.rowGap;
        // The action listener for this checkbox is added only later, after layout.
        bracketCheckBox = new ECheckBox("方括号样式(Q): [1],[2],[3], ...", false, 'Q', this);
        bracketCheckBox.added(panel, GapToRadioRight, bracket);

        /* Sets 创建自定义标记标签+符号按钮*/
        int gap = bracket + (LayoutMetrics.comboHeight + LayoutMetrics.rowGap);
        /*创建符号按钮*/
        symbolButton = new EButton("符号(Y)...", 'y', panel, DlgWidth - btnWidth, gap, btnWidth, this);
        // The symbol button shares its row with the custom mark field and is right-aligned like
        // the convert button.
        symbolButton.addActionListener(this);
        //创建用户自定义
        customMarkField = new ETextField("", textFeildWidth);
        // Custom marks are limited to 10 characters.
        customMarkField.setLimit(10);
        customMarkField.added(panel, GapToRadioRight, gap, new ELabel("自定义标记(U):", 'u'), GapToLabelRight, this);
        // Every insert, remove, change or replace in the field's text model reaches
        // updateCustomMarkState through the four TextEventListener methods.
        customMarkField.getTextModel().addTextEventListener(this);
        //判断是否聚焦于customMarkField
        customMarkField.addFocusListener(this);

        // 创建起始编号微调
        startSpinner = new NumericSpinner(1, 1, textFeildWidth);
        //允许触发事件
        startSpinner.setEventFlag(true);
        // The spinner starts at 1; its radix and upper limit are set per format once the settings
        // are loaded.
        startSpinner.added(panel, GapToRadioRight, customMarkField.getY() + LayoutMetrics.fieldHeight + LayoutMetrics.rowGap, new ELabel("起始编号(S):", 's'), GapToLabelRight, this);
        //设置起始页不能小于1
        startSpinner.setMinimumValue(1.0);
        //加一个changeListener
        startSpinner.addChangeListener(this);
        
        /* 创建编号方式 */
        numberingCombo = new EComboBox(numberingModesNoPage, comboWidth);
        // The combo starts with the two modes that endnotes allow; the per-page mode is appended
        // only while footnotes are selected.
        numberingCombo.added(panel, GapToRadioRight, startSpinner.getY() + LayoutMetrics.fieldHeight + LayoutMetrics.rowGap, new ELabel("编号方式(M):", 'm'), GapToLabelRight, this);
        numberingCombo.addActionListener(this);

        /* Sets 创建"更改"标题*/
        applyTitle = new ETitle("应用更改", DlgWidth);
        // The apply section sits one sectionGap below the numbering mode combo.
        applyTitle.added(panel, 0, numberingCombo.getY() + LayoutMetrics.comboHeight + LayoutMetrics.sectionGap);
        
        /* 创建 将更改应用于*/
        applyScopeCombo = new EComboBox(scopeItems, comboWidth);
        // Each entry's position in scopeItems is its index into scopeValues, which collectSettings
        // uses to turn the selection into a scope code.
        applyScopeCombo.added(panel, GapToRadioRight, applyTitle.getY() + LayoutMetrics.titleHeight, new ELabel("将更改应用于(P):", 'p'), GapToLabelRight, this);
        applyScopeCombo.setSelectedIndex(0);
        // The listener is added after the first selection is set, so that selection raises no
        // change event.
        applyScopeCombo.addActionListener(this);

        ETitle empty = null;
        // An untitled title bar, indented to the controls, serves as the separator above the
        // button row.
        empty = new ETitle("", DlgWidth-GapToRadioRight);
        empty.added(panel, GapToRadioRight, applyScopeCombo.getY() + LayoutMetrics.comboHeight );
        /* 按钮行的位置*/
        y = empty.getY() + LayoutMetrics.titleHeight + LayoutMetrics.separatorGap;

        //创建确认按钮
        int  SpaceBound = y + LayoutMetrics.buttonRowHeight;
        // The three buttons are laid out right to left: Apply at the right edge, then Cancel, then
        // Insert, each one buttonWidth plus buttonGap further left.
        applyButton = new EButton("应用(A)", 'a');
        applyButton.added(panel, DlgWidth - LayoutMetrics.buttonWidth, y, this);
        applyButton.addActionListener(this);
        //创建取消按钮
        cancel = new EButton("取消");
        cancel.added(panel, DlgWidth - LayoutMetrics.buttonWidth - LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap, y, this);
        //创建应用/插入按钮
        ok = new EButton("插入(I)", 'i');
        ok.added(panel, DlgWidth - LayoutMetrics.buttonWidth - LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap - LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap, y, this);
        ok.addActionListener(this);
        

        // The position is passed in and replaced by the value that init returns. The field is
        // static, so every later dialog starts from the value left by the previous one.
        savedPosition = this.init(savedPosition, DlgWidth, SpaceBound);

        bracketCheckBox.addActionListener(this);
        // Settings list layout read here: 0 note mode, 1 initial state, 2 and 3 footnote and
        // endnote positions, 4 and 5 the two setting arrays, 7 convert flag, 8 symbol index, 9 and
        // 10 custom text and font, 11 and 12 bracket flags.
        if (settingsList != null) {
            Object notemode = settingsList.get(0);
            // A null entry keeps noteMode at 0, so the dialog opens in footnote mode.
            if (notemode != null) {
                noteMode = ((Integer) notemode).intValue();
            }
            /* 存放当前脚注和尾注对话框的初始状态*/
            initialState = ((Integer) settingsList.get(1)).intValue();
            //暂时关闭事件
            suppressEvents = false;
            /* 给脚注、尾注列表框设置初值*/
            originalFootnotePos = ((Integer) settingsList.get(2)).intValue();
            originalEndnotePos = ((Integer) settingsList.get(3)).intValue();
            // suppressEvents was cleared just before, so these programmatic selections do not
            // reach the combo branch of actionPerformed or mark the dialog dirty.
            footnotePosCombo.setSelectedIndex(originalFootnotePos);
            endnotePosCombo.setSelectedIndex(originalEndnotePos);
            suppressEvents = true;

            // The casts return the caller's own arrays, so later writes in saveSettings change the
            // arrays held in the caller's list.
            footnoteSettings = (int[]) settingsList.get(4);
            endnoteSettings = (int[]) settingsList.get(5);
            // The endnote combo lists only two modes, so a stored mode of 2 or more becomes -1,
            // which leaves the combo with no selection.
            if (endnoteSettings[2] >= 2) {
                endnoteSettings[2] = -1;
            }
            // The format IDs are kept as bytes. formatToIndex turns them back into combo
            // positions, and getMaxNumber uses them for the spinner limit.
            footnoteFormat = (byte) footnoteSettings[0];
            endnoteFormat = (byte) endnoteSettings[0];
            footnoteBracket = ((Boolean) settingsList.get(11)).booleanValue();
            endnoteBracket = ((Boolean) settingsList.get(12)).booleanValue();

            // Endnote mode: the endnote radio is selected, and the format controls are loaded from
            // endnoteSettings.
            if (noteMode == 1) {
                footnotePosCombo.setEnabled(false);
                footnoteRadio.setSelected(false);
                noteRadioGroup.setSelectIndex(1);
                // Initial state 1 locks the dialog to endnotes by disabling the footnote radio.
                if (initialState == 1) {
                    footnoteRadio.setEnabled(false);
                }

                suppressEvents = false;
                formatCombo.setSelectedIndex(formatToIndex(endnoteFormat));
                startSpinner.setRadixAndValue(endnoteFormat, false);
                startSpinner.showValue(endnoteSettings[1]);
                // The upper limit depends on the format; for example format 9 caps the start
                // number at 116.
                startSpinner.setLimit(1.0, getMaxNumber(endnoteFormat), true, false, 1.0);
                numberingCombo.setSelectedIndex(endnoteSettings[2]);
                bracketCheckBox.setSelected(endnoteBracket);
                // While brackets are on, the format combo is disabled; the same rule is kept in
                // selected, the bracket handler and updateCustomMarkState.
                formatCombo.setEnabled(!endnoteBracket);
                suppressEvents = true;
            } else {
                // Footnote mode: the mirror of the endnote branch, reading footnoteSettings, with
                // initial state 2 disabling the endnote radio.
                noteRadioGroup.setSelectIndex(0);
                endnoteRadio.setSelected(false);
                if (initialState == 2) {
                    endnoteRadio.setEnabled(false);
                }

                suppressEvents = false;
                endnotePosCombo.setEnabled(false);
                formatCombo.setSelectedIndex(formatToIndex(footnoteFormat));
                startSpinner.setRadixAndValue(footnoteFormat, false);
                startSpinner.showValue(footnoteSettings[1]);
                startSpinner.setLimit(1.0, getMaxNumber(footnoteFormat), true, false, 1.0);
                // Only footnotes offer per-page renumbering, so the third mode is appended here.
                numberingCombo.addItem(numberingModes[2]);
                // The stored mode is selected only if the combo has that many entries; otherwise
                // the selection is cleared with -1.
                if (footnoteSettings[2] < numberingCombo.getItemCount()) {
                    numberingCombo.setSelectedIndex(footnoteSettings[2]);
                } else {
                    numberingCombo.setSelectedIndex( -1);
                }

                bracketCheckBox.setSelected(footnoteBracket);
                formatCombo.setEnabled(!footnoteBracket);
                suppressEvents = true;
            }
            // The convert button is enabled only when slot 7 holds 1.
            convertButton.setEnabled(((Integer) settingsList.get(7)).intValue() == 1);
        }
        // Loading the values above may have enabled Apply through the spinner listener, so it is
        // disabled again here; the dialog always opens with Apply off.
        applyButton.setEnabled(false);
        if (settingsList != null) {
            // Slot 8 is required whenever a list is given. The custom text and font are applied
            // only when the list has more than nine entries and both are non-null.
            symbolIndex = ((Integer) settingsList.get(8)).intValue();
            if (settingsList.size() > 9 && settingsList.get(9) != null && settingsList.get(10) != null) {
                String string = (String)settingsList.get(9);
                Font font = FontCache.getPointFont((String)settingsList.get(10), 0,(float)12.0);
                customMarkField.setText(string);
                // The mark is shown in its own font at 12 points, so symbol characters render as
                // they will be inserted.
                customMarkField.setFont(font);
            }
        }

        // The static flag starts false for each dialog and is set only after a symbol is inserted.
        modified = false;
    }
    
    /**
     * 将控件的值保存到脚注或尾注的设置中
     * 
     * @param isFootnote 是否是脚注
     */
    private void saveSettings (boolean isFootnote) {
        // 编号格式
        byte numberingFormat = (bracketCheckBox.isEnabled() ? bracketCheckBox.isSelected() : false) ? (byte) 0 : indexToFormat((byte)formatCombo.getSelectedIndex());
        // 起始编号
        int startPage = Math.max((int)(startSpinner.getValue()), 1);
        // 编号方式
        int numberingMode = numberingCombo.getSelectedIndex();
        
        // The numbering format is 0 when the bracket box is enabled and checked; otherwise it
        // comes from the combo. The start number is at least 1. Each slot that differs from the
        // stored value is overwritten and sets dirty; dirty is never cleared here.
        if (isFootnote) {
            if (footnoteSettings[0] != numberingFormat) {
                footnoteSettings[0] = numberingFormat;
                dirty = true;
            }
            if (footnoteSettings[1] != startPage) {
                footnoteSettings[1] = startPage;
                dirty = true;
            }
            if (footnoteSettings[2] != numberingMode) {
                footnoteSettings[2] = numberingMode;
                dirty = true;
            }
        } else {
            if (endnoteSettings[0] != numberingFormat) {
                endnoteSettings[0] = numberingFormat;
                dirty = true;
            }
            if (endnoteSettings[1] != startPage) {
                endnoteSettings[1] = startPage;
                dirty = true;
            }
            if (endnoteSettings[2] != numberingMode) {
                endnoteSettings[2] = numberingMode;
                dirty = true;
            }
        }
    }

    /**
     * 初始化“将更改应用于”的选项及对应的应用范围
     */
    private void initScopeItems() {

        // Without a settings list the scope choices default to this section or the whole document.
        if (settingsList == null) {
            scopeItems = new Object[]{"本节", "整篇文档"};
            scopeValues = new int[]{0, 1};
        } else {
            // Slot 6 must be a non-null Integer, since it is unboxed here. Codes 0 to 4 select the
            // choice sets below, and any other code leaves scopeItems and scopeValues unset.
            sectionType = (Integer) settingsList.get(6);
            switch (sectionType) {
                case 0:
                    scopeItems = new Object[]{"整篇文档"};
                    // Each scopeValues entry is the scope code for the item at the same index: 0
                    // this section, 1 whole document, 2 selected text, 3 selected sections.
                    scopeValues = new int[]{1};
                    break;
                case 1:
                    scopeItems = new Object[]{"本节", "整篇文档"};
                    scopeValues = new int[]{0, 1};
                    break;
                case 2:
                    scopeItems = new Object[]{"所选文字", "整篇文档"};
                    scopeValues = new int[]{2, 1};
                    break;
                case 3:
                    scopeItems = new Object[]{"所选节", "整篇文档"};
                    scopeValues = new int[]{3, 1};
                    break;
                case 4:
                    scopeItems = new Object[]{"所选文字", "所选节", "整篇文档"};
                    scopeValues = new int[]{2, 3, 1};
                    break;
            }
        }

    }

    /**
     * 执行pendingAction指定的焦点、插入符或按钮状态操作
     */
    public void run() {
        // run executes whatever step pendingAction names, so the field must be set before this
        // object is queued, as focusGained does with invokeLater.
        if (pendingAction == 0) {
            if (endnoteRadio.isSelected()) {
                endnoteRadio.requestFocus();
            }
        } else if (pendingAction == 1) {
            customMarkField.requestFocus();
        } else if (pendingAction == 2) {
            // An empty range at caretPosition puts the caret just after the inserted symbol
            // without selecting any text.
            customMarkField.setSelectionRange(caretPosition, caretPosition);
        } else if(pendingAction == 3) {
            // Restores the Apply state saved by selected before a radio switch.
            applyButton.setEnabled(applyWasEnabled);
        }
    }

    /**
     * 切换脚注/尾注单选按钮时，更新格式区域的控件
     */
    public void selected(EButtonGroup group, int index) {
        // Only the note radio group is handled; the state of Apply is remembered first, so the
        // switch alone cannot change it.
        if (group == noteRadioGroup) {
            applyWasEnabled = applyButton.isEnabled();
            //组合选项选择变化时，suppressApplyEnable=false
            suppressApplyEnable = false;
            // 选中脚注单选按钮
            if (index == 0) {
                // Switching to footnotes: the footnote position combo is enabled, and the shared
                // controls are loaded from footnoteSettings while suppressEvents is false.
                noteMode = 0;
                footnotePosCombo.setEnabled(true);
                endnotePosCombo.setEnabled(false);
                suppressEvents = false;
                currentFormat = (byte) footnoteSettings[0];
                formatCombo.setSelectedIndex(formatToIndex(currentFormat));
                // The per-page mode is added back for footnotes, so stored footnote mode 2 can be
                // selected.
                numberingCombo.addItem(numberingModes[2]);
                numberingCombo.setSelectedIndex(footnoteSettings[2]);
                startSpinner.showValue(footnoteSettings[1]);
                bracketCheckBox.setSelected(footnoteBracket);
                formatCombo.setEnabled(!footnoteBracket);
            }// 选中尾注单选按钮
            else {
                // Switching to endnotes: the endnote position combo is enabled, and the shared
                // controls are loaded from endnoteSettings.
                noteMode = 1;
                endnotePosCombo.setEnabled(true);
                footnotePosCombo.setEnabled(false);
                suppressEvents = false;
                currentFormat = (byte) endnoteSettings[0];
                formatCombo.setSelectedIndex(formatToIndex(currentFormat));
                // The per-page mode is removed for endnotes, so the combo holds only the two modes
                // they allow.
                numberingCombo.removeItem(numberingModes[2]);
                numberingCombo.setSelectedIndex(endnoteSettings[2]);
                startSpinner.showValue(endnoteSettings[1]);
                bracketCheckBox.setSelected(endnoteBracket);
                formatCombo.setEnabled(!endnoteBracket);
            }
            // The spinner's limit and radix follow the newly loaded format, so the shown start
            // number stays within range for that format.
            startSpinner.setMaximumValue(getMaxNumber(currentFormat));
            startSpinner.step(0);
            startSpinner.setRadixAndValue(currentFormat, false);
            suppressEvents = true;
            // suppressApplyEnable returns to true, and Apply is set back to the state recorded at
            // the start, whatever the reloads above triggered through stateChanged.
            pendingAction = 3;
            //允许setEnabled(true)
            suppressApplyEnable = true;
            applyButton.setEnabled(applyWasEnabled);
        }
    }

    /**
     * 组件动作监听器
     */
    public void actionPerformed(ActionEvent event) {
        // 处理“转换(C)...”按钮消息
        Object source = event.getSource();
        // Convert opens NumberConvertDialog. If the custom mark is non-blank and its last change
        // was a symbol insertion (customMarkChanged false), -1 is passed instead of symbolIndex.
        if (source == convertButton) {
            NumberConvertDialog dialog;
            // 单击“转换(C)...”按钮
            if (customMarkField.getText().trim().length() >= 1 && customMarkChanged == false)
                dialog = new NumberConvertDialog(NoteNumberingDialog.this, true, -1, resultListener);
            else
                dialog = new NumberConvertDialog(NoteNumberingDialog.this, true, symbolIndex, resultListener);
            // After any conversion the cancel button reads 关闭 instead of 取消.
            if (dialog.hasConverted()) {
                cancel.setText("关闭");
            }
            // Focus returns to the Insert button after the convert dialog.
            ok.requestFocus();
        }
        //当用户确认并且自定义标记以及起始页的内容一致通过检查的时候，在此将保留对话框的当前设置
        else if (source == ok) {
            //使用自定义标记但自定义标记框为空时
            if (customMarkMode == 1 && customMarkField.getText().length() < 1) {
                // In custom mark mode the field must not be empty; the message is shown and the
                // dialog stays open with focus in the field.
                MessageBox.showMessage(this, "c10541");
                //将焦点移至自定义标记框
                customMarkField.requestFocus();
                return;
            }
            // validateStart returns true on an invalid start number, so the dialog is closed and
            // the settings are sent only when it returns false.
            if (!validateStart()) {
                //关闭对话框
                close();
                //保存当前设置
                saveSettings(footnoteRadio.isSelected());
                //收集当前设置到结果列表中
                collectSettings();
                //将结果列表交给控制器处理
                if (resultListener != null) {
                    // Insert closes the dialog first, then saves, collects and hands the list to
                    // the controller; Apply below does the same steps but closes only after the
                    // controller is called.
                    resultListener.execute(settingsList, 19, 5);
                }
            }
        }
        // 点击 “符号(Y)...” 按钮
        else if (source == symbolButton) {
            //实例化符号对话框并显示
            SymbolDialog dialog = new SymbolDialog(parentFrame, true);
            // showDialog returns true only when a symbol was chosen. chosenCode is a code point,
            // so toChars gives one char, or two for a supplementary character.
            if (dialog.showDialog()) {
                // 存在所选符号
                char[] codeChars = Character.toChars(dialog.chosenCode());
                String symbolText = String.valueOf(codeChars);
                if (symbolText.length() > 0) {
                    // Inserting a symbol switches the dialog into custom mark mode.
                    if (customMarkMode == 0) {
                        customMarkMode = 1;
                    }
                    String currentText = customMarkField.getText();
                    String fontName = dialog.chosenFont();
                    Font font = FontCache.getPointFont(fontName, 0, (float)12.0);
                    // For symbol fonts each char is moved up by 0xF000; for example 0x41 becomes
                    // 0xF041.
                    if (FontUtils.isSymbolFont(fontName)) {
                        char[] symbolChars = symbolText.toCharArray();
                        int length = symbolChars.length;
                        char[] shiftedChars = new char[length];
                        for (int i = 0; i < length; i++) {
                            shiftedChars[i] = (char) (symbolChars[i] + 0xf000);
                        }
                        symbolText = new String(shiftedChars);
                    }
                    /*staringText为插入符号后的文本*/
                    String staringText = currentText.substring(0, selectionStart).concat(symbolText).concat(currentText.substring(selectionEnd));
                    // setText fires the text listeners, which set customMarkChanged to true; the
                    // assignment below runs afterwards and sets it back to false, so the mark now
                    // counts as symbol-inserted.
                    customMarkField.setText(staringText);
                    customMarkField.setFont(font);
                    modified = true;

                    /* 符号是否为代理字符*/
                    boolean b = Character.isHighSurrogate(codeChars[0]) || Character.isLowSurrogate(codeChars[0]);
                    /* 如果符号为增补面,位置移位一次*/
                    selectionStart = b ? selectionStart + 1 : selectionStart;
                    // If the symbol is a surrogate pair, selectionStart has already moved one
                    // step, so the caret lands after both chars. For example, from 2 a pair fills
                    // indexes 2 and 3, and the caret goes to 4.
                    customMarkChanged = false;
                    caretPosition = selectionStart + 1;
                    // The caret is placed only once the field regains focus: focusGained sees this
                    // flag and queues run with pendingAction 2.
                    pendingFocusSelect = true;
                    customMarkField.requestFocus();
                }
            }
        }
        //点击 “应用” 按钮
        else if (source == applyButton) {
            //对起始编号的内容进行检查，如果通过检查，保存当前设置，将变量传值给页面处理
            if (!validateStart()) {
                // Apply saves and collects only when the start number is valid, and the dialog
                // closes only when a controller is present.
                saveSettings(footnoteRadio.isSelected());
                collectSettings();
                //保留当前设置并且依然应用
                if (resultListener != null) {
                    resultListener.execute(settingsList, 19, 6);
                    //关闭当前对话框
                    close();
                }
            }
        }
        //处理编号格式、编号方式、脚注位置、尾注位置和应用范围下拉列表框
        else if ((source == formatCombo || source == numberingCombo || source == endnotePosCombo || source == footnotePosCombo || source == applyScopeCombo) && suppressEvents) {
            //如果选中编号方式，编辑框的初始值始终是1
            if (source == numberingCombo) {
                // Any change of the combo handled here resets the shown start number to 1, not
                // only numbering-mode changes.
                startSpinner.showValue(1);
            }
            //判断位置编辑框是否是被修改过的
            if (dirty == false) {
                // Position combos are not part of saveSettings, so a change is detected by
                // comparing with the position loaded at start.
                if (source == footnotePosCombo) {
                    if (originalFootnotePos != footnotePosCombo.getSelectedIndex())
                        dirty = true;
                } else if (source == endnotePosCombo) {
                    if (originalEndnotePos != endnotePosCombo.getSelectedIndex())
                    dirty = true;
                }
            }
            //保留当前设置
            saveSettings(footnoteRadio.isSelected());
            // Apply is enabled only when enabling is allowed, the button is off and something
            // changed; otherwise the suppress flag is reset to true for the next event.
            if (suppressApplyEnable && (applyButton.isEnabled() == false) && dirty) {
                applyButton.setEnabled(true);
            } else {
                suppressApplyEnable = true;
            }
            
            // A new format changes the start number's radix and maximum, so the spinner is updated
            // to match.
            if(source == formatCombo){
                //当前格式为所选的编号格式
                currentFormat = indexToFormat((byte)formatCombo.getSelectedIndex());
                startSpinner.step(0);
                //根据当前选中的编号格式设置编辑框的最大值
                startSpinner.setMaximumValue(getMaxNumber(currentFormat));
                startSpinner.setRadixAndValue(currentFormat, false);
            }
        }
        //当方括号复选按钮被点击时
        else if (source == bracketCheckBox) {
            // The bracket flag is stored for the selected note type, and the format combo is
            // disabled while brackets are on, since saveSettings then stores format 0.
            if (bracketCheckBox.isSelected()) {
                if (footnoteRadio.isSelected())
                    footnoteBracket = true;
                else
                    endnoteBracket = true;
                //禁用编号格式列表
                formatCombo.setEnabled(false);
            } else {
                if (footnoteRadio.isSelected())
                    footnoteBracket = false;
                else
                    endnoteBracket = false;
                formatCombo.setEnabled(true);
            }
            // Toggling the checkbox always enables Apply, without checking dirty.
            applyButton.setEnabled(true);
        }
    }

    /**
     * 检查起始编号的内容
     *
     * @return true: 输入的起始编号范围不在许可范围,弹出提示信息框,将焦点锁在输入框中
     *         false:输入的起始编号正常
     */
    private boolean validateStart() {
        // The start number is checked as text, against a maximum that depends on the current
        // format.
        String startInputTxt = String.valueOf((int)startSpinner.getValue());
        if (startInputTxt.length() < 1) {
            MessageBox.show("w10326");
            return true;
        }

        //检查起始编号范围
        //若输入非法，选中编辑框内容，焦点锁在编辑框
        return checkRange(startInputTxt, 1, getMaxNumber(currentFormat));
    }

    /**
     * 按照类型返回最大值
     *
     * @param type 格式
     * @return 该格式允许的最大起始编号
     */
    private int getMaxNumber(byte type) {
        // The maximum start number depends on the format ID; for example 3 or 4 gives 1014, 31
        // gives 12, and any ID not listed gives 16383.
        int maxVal;
        switch (type) {
            case 0:
            case 14:
            case 34:
            case 35:
            case 38:
            case 39:
               maxVal = 16383;
                break;
            case 1:
            case 2:
            case 10:
            case 11:
            case 16:
                maxVal = 32767;
                break;
            case 3:
            case 4:
                maxVal = 1014;
                break;
            case 9:
                maxVal = 116;
                break;
            case 28:
            case 29:
            case 30:
                maxVal = 10;
                break;
            case 31:
                maxVal = 12;
                break;
            default:
               maxVal = 16383;
        }
        return maxVal;
    }

    /**
     * 检查页号范围的合法性
     *
     * @param input  待检查的数字字符串
     * @param minValue 最小值
     * @param maxValue 最大值
     * @return true: 超出范围或不是整数
     */
    private boolean checkRange(String input, int minValue, int maxValue) {
        // The input is normalized and parsed, then rejected if the value is outside the range or
        // the text contains a dot. For example, with format 9, an input of 120 is above 116 and
        // fails.
        input = DlgUtility.normalizeInput(input);
        int ans;
        ans = FontProvider.parseNumber(input);
        if (ans < minValue || ans > maxValue || input.indexOf('.') > -1) {
            MessageBox.showMessage("w10569", DlgUtility.formatRange(minValue, maxValue), "");
            // On failure the editor text is selected and the editor takes focus, so the user can
            // type a new value at once.
            startSpinner.getEditor().selectAll();
            startSpinner.getEditor().requestFocus();
            return true;
        } else {
            return false;
        }

    }

    /**
     * 将对话框的设置属性保存到变量列表中
     */
    private void collectSettings() {
        // On a new list each add(i, …) appends, giving entries 0 to 10 in order. On an existing
        // list, add inserts at i and moves the older entries to higher indexes.
        if (settingsList == null) {
            settingsList = new Vector(9);
        }
        //脚注和尾注对话框的运行状态
        settingsList.add(0, new Integer((noteMode == 1) ? 1 : 0));
        //保存脚注位置列表框选择索引值
        settingsList.add(1, new Integer(footnotePosCombo.getSelectedIndex()));
        //保存尾注位置列表框选择索引值
        settingsList.add(2, new Integer(endnotePosCombo.getSelectedIndex()));
        //脚注样式
        settingsList.add(3, footnoteSettings);
        //尾注样式
        settingsList.add(4, endnoteSettings);
        // Slots 5 and 6 carry the mark text and its font name only in custom mark mode, and null
        // otherwise.
        if (customMarkMode == 0) {
            settingsList.add(5, null);
        } else {
            settingsList.add(5, customMarkField.getText());
        }

        if (customMarkMode == 1) {
            settingsList.add(6, customMarkField.getFont().getFontName());
        } else {
            settingsList.add(6, null);
        }
        
        // The displayed index is mapped to a scope code; for example, with section type 4, index 1
        // yields 3 (selected sections).
        settingsList.add(7, new Integer(scopeValues[applyScopeCombo.getSelectedIndex()]));
        
        // Brackets are reported only outside custom mark mode, and only when the checkbox is both
        // enabled and selected.
        boolean bracket = (customMarkMode == 1) ? false : (bracketCheckBox.isEnabled() ? bracketCheckBox.isSelected() : false);
        settingsList.add(8, Boolean.valueOf(bracket));
        
        //脚注格式的ID
        settingsList.add(9, Byte.valueOf(footnoteFormat));
        //尾注格式的ID
        settingsList.add(10, Byte.valueOf(endnoteFormat));
    }
       
    /**
     * 设置传给转换对话框的符号索引
     */
    protected void setSymbolIndex(int st) {
        // Convert passes this value to NumberConvertDialog unless the custom mark currently comes
        // from a symbol insertion.
        symbolIndex = st;
    }

    /**
     * 自定义标记文本变化时，更新相关控件的状态
     */
    private void updateCustomMarkState() {
        // Any typed or removed text counts as a user edit, so Convert passes symbolIndex again
        // instead of -1.
        customMarkChanged = true;
        String customerMarkText = customMarkField.getText();
        boolean isFootnote = footnoteRadio.isSelected();

        // An empty mark turns the bracket checkbox back on and copies its state into the selected
        // note type's flag. The format combo is enabled only when brackets are off, and the start
        // spinner is enabled again.
        if (customerMarkText.length() == 0) {
            bracketCheckBox.setEnabled(true);
            boolean bracket = bracketCheckBox.isSelected();
            //没有自定义标记时，方括号选择框恢复编辑，格式选择框将根据方括号复选框的选择状态而发生改变
            if (isFootnote) {
                footnoteBracket = bracket;
            } else {
                endnoteBracket = bracket;
            }
            formatCombo.setEnabled(!bracket);
            //起始编号恢复可用
            startSpinner.setEnabled(true);
            customMarkMode = 0;
        } else {
            // A non-empty mark switches to custom mode, where bracket, format and start number all
            // do not apply, so they are disabled and the bracket flag is cleared.
            customMarkMode = 1;
            // 当用户有定制时，方括号样式不可用
            bracketCheckBox.setEnabled(false);
            //不使用方括号
            if (isFootnote) {
                footnoteBracket = false;
            } else {
                endnoteBracket = false;
            }
            //禁用编号格式和起始编号
            formatCombo.setEnabled(false);
            startSpinner.setEnabled(false);
        }
    }

    /**
     * 当customMarkField的文本变化时
     */
    @Override
    public void textInserted(TextEvent event) {
        // All four text events route to the same update, so the control states always follow the
        // current text.
        updateCustomMarkState();
    }

    /**
     * 当customMarkField的文本变化时
     */
    @Override
    public void textRemoved(TextEvent event) {
        updateCustomMarkState();
    }

    /**
     * 当customMarkField的文本变化时
     */
    @Override
    public void textChanged(TextEvent event) {
        updateCustomMarkState();
    }

    /**
     * 当customMarkField的文本变化时
     */
    @Override
    public void textReplaced(TextEvent event) {
        updateCustomMarkState();
    }

    /**
     * 起始编号变化时保存设置并启用应用按钮
     */
    public void stateChanged(ChangeEvent event) {
        // A change of the start number is saved for the selected note type. When
        // suppressApplyEnable was false, the event only resets the flag, which is how radio
        // switches keep Apply unchanged.
        if (event.getSource() == startSpinner) {
            boolean bIsFootnote = footnoteRadio.isSelected();
            saveSettings(bIsFootnote);
            if (suppressApplyEnable) {
                applyButton.setEnabled(true);
            } else {
                suppressApplyEnable = true;
            }
        }
    }



    /**
     * 测试程序
     */
    public static void main(String[] args) {
        // Starts the dialog without a settings list or controller, using the default scope choices
        // and starting values.
        UIConstants.initialize( -1);
        new NoteNumberingDialog(null, false);
    }

    /**
     * 列表索引转为格式ID
     */
    private static byte indexToFormat(byte type) {
        // -1, meaning no combo selection, is passed through; other indexes outside numberFormats
        // map to format 0.
        if (type == -1) {
            return type;
        }
        byte format;
        format = type;
        int length = JalsaLioDefaults.numberFormats.length;
        if (format < 0 || format >= length) {
            return 0;
        } else {
            return JalsaLioDefaults.numberFormats[format];
        }
    }

    /**
     * 格式ID转为列表索引
     */
    private static byte formatToIndex(byte format) {
        // Returns the position of the first matching format ID, or -1 when the ID is not in
        // numberFormats, which clears the combo selection.
        byte type = -1;
        int length = JalsaLioDefaults.numberFormats.length;
        for (int i = 0; i < length; i++) {
            if (JalsaLioDefaults.numberFormats[i] == format) {
                type = (byte) i;
                break;
            }
        }
        return type;
    }
    
    /**
     * 释放对控件的引用
     */
    protected void extraAction() {
        // The dialog is detached from its controls' listeners before their references are cleared,
        // so later events cannot reach handlers that use the cleared fields.
        ok.removeActionListener(this);
        applyButton.removeActionListener(this);
        convertButton.removeActionListener(this);
        noteRadioGroup.removeEButtonGroupListener(this);
        symbolButton.removeActionListener(this);
        applyScopeCombo.removeActionListener(this);
        this.formatCombo.removeActionListener(this);
        this.numberingCombo.removeActionListener(this);
        this.endnotePosCombo.removeActionListener(this);
        this.footnotePosCombo.removeActionListener(this);
        this.customMarkField.getTextModel().removeTextEventListener(this);
        this.customMarkField.removeFocusListener(this);
        
        // After this, these fields are null; no handler that uses them may run on this dialog
        // again.
        this.formatCombo = null;
        this.applyScopeCombo = null;
        this.endnotePosCombo = null;
        this.footnotePosCombo = null;
        this.noteRadioGroup = null;
        this.endnoteRadio = null;
        this.footnoteRadio = null;
        this.applyButton = null;
        this.convertButton = null;
        this.symbolButton = null;
        this.numberingCombo = null;
        this.startSpinner = null;
        this.customMarkField = null;
        this.parentFrame = null;
    }

    public void focusGained(FocusEvent e) {
        // Runs once after a symbol insertion: pendingAction 2 is queued with invokeLater, so the
        // caret is placed after focus handling finishes, and the flag is cleared.
        if (e.getSource() == customMarkField && pendingFocusSelect == true) {
            pendingAction = 2;
            SwingUtilities.invokeLater(this);
            pendingFocusSelect = false;
        }
    }

    public void focusLost(FocusEvent e) {
        // The selection is saved on focus loss, because clicking the symbol button moves focus
        // away before the insertion needs that range.
        if (e.getSource() == customMarkField) {
            selectionStart = (int) customMarkField.getSelectionStart();
            selectionEnd = (int) customMarkField.getSelectionEnd();
        }
    }
}
