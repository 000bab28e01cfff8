/*
 * Shows a dialog where the user picks a field category, then a field type, then that type's
 * options, and turns the choices into a field code string that is passed to the host controller.
 * Selecting a row in the name list sets switchCode. That drives layoutForCode, which rebuilds the
 * middle and right panes from widgets that are created once and reused, and records them in
 * components so clearPanel can take them down at the next switch. In edit mode (mode 1) the
 * constructor preselects the field's type and defers run() with invokeLater, so loadFieldValues
 * can parse the old code into the widgets just laid out. OK runs buildFieldCode, which reads the
 * shared widgets, options, switchNames and checkBoxes; confirm then inserts mode, type number and
 * text at the front of args and calls host.execute. The static lastResult and lastTypeIndex carry
 * state from one dialog instance to the next.
 */
package app.field.dialog;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.mt.GestureScrollPane;

import app.fields.FieldCodeUtil;

import app.doc.api.control.DocumentController;

import ui.LayoutMetrics;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 域对话框
 */
public class FieldDialog extends EDialog implements ActionListener, ListSelectionListener, Runnable, MouseListener {

    /**
     * fontmetrics.
     */
    FontMetrics fontMetrics;
    /**
     * 滚动面板.
     */
    private JScrollPane scrollPane;
    /**
     * 对话框默认宽度.
     */
    public final static int dialogWidth = UIConstants.DPIAdjust(589);
    /**
     * 对话框默认高度.
     */
    public final static int dialogHeight = UIConstants.DPIAdjust(380);
    /**
     * 短列表高度.
     */
    private int shortListHeight = UIConstants.DPIAdjust(95);
    /**
     * 中列表高度.
     */
    private int mediumListHeight = UIConstants.DPIAdjust(160);
    /**
     * 高列表高度.
     */
    private int tallListHeight = UIConstants.DPIAdjust(225);
    /**
     * 上一次退出时的结果.
     */
    public static int lastResult = 0;
    /**
     * 当前域类型编号.
     */
    private int switchCode = -1;
    /**
     * 配置模式.
     */
    private int mode = -1;
    /**
     * 上一次选择"类别"的索引.
     */
    private static int lastTypeIndex = 0;
    /**
     * 参数列表.
     */
    private List args;
    /**
     * 主机接口.
     */
    private DocumentController host;
    /**
     * 当前域代码.
     */
    private String fieldCode;
    /**
     * 当前选项列表.
     */
    private String[] options;
    /**
     * 格式值.
     */
    private String selectedValue;
    /**
     * 开关名.
     */
    private String[] switchNames;
    /**
     * 依赖界面组件.
     */
    private JComponent[] components;
    /**
     * 当前类别的域类型编号列表.
     */
    private int[] codeList;
    /**
     * 说明文字域.
     */
    private ETextArea descriptionArea;
    /**
     * 类别列表.
     */
    private EComboBox typeCombo;
    /**
     * 域名列表.
     */
    private EList nameList;
    /**
     * 是否准备完毕.
     */
    private boolean ready = true;
    /**
     * 域名列表模型.
     */
    private DefaultListModel listModel;
    /**
     * 保留格式复选框.
     */
    private ECheckBox keepFormatCheck;
    /**
     * 域属性标题.
     */
    private ETitle propertiesTitle;
    /**
     * 高级特性标题.
     */
    private ETitle advancedTitle;
    /**
     * 常用组件区与选项区分隔符.
     */
    private JSeparator separator;
    /**
     * 域选项区标题.
     */
    private ETitle optionsTitle;
    /**
     * “格式”标签.
     */
    private ELabel formatLabel;
    /**
     * “数字格式”标签.
     */
    private ELabel numberLabel;
    /**
     * “格式”列表.
     */
    private EList formatList;
    /**
     * “数字格式”列表.
     */
    private EList numberList;
    /**
     * 输入行标签.
     */
    private ELabel fieldLabel;
    /**
     * 输入行.
     */
    private ETextField inputField;
    /**
     * 高级按钮.
     */
    private EButton advancedButton;
    /**
     * 第二个“格式”标签.
     */
    private ELabel secondFormatLabel;
    /**
     * “格式”第二个下拉框.
     */
    private EComboBox secondFormatCombo;
    /**
     * “数字格式”标签.
     */
    private ELabel numberFormatLabel;
    /**
     * “数字格式”下拉框.
     */
    private EComboBox numberFormatCombo;
    /**
     * 第三个“格式”标签.
     */
    private ELabel thirdFormatLabel;
    /**
     * 提供一个格式下拉框.
     */
    private EComboBox formatCombo;
    /**
     * “此域没有合适的域选项”标签.
     */
    private ELabel emptyHintLabel;
    /**
     * 第一个复选框.
     */
    private ECheckBox firstCheckBox;
    /**
     * 第二个复选框.
     */
    private ECheckBox secondCheckBox;
    /**
     * 第三个复选框.
     */
    private ECheckBox thirdCheckBox;
    /**
     * 第四个复选框.
     */
    private ECheckBox fourthCheckBox;
    /**
     * 第五个复选框.
     */
    private ECheckBox fifthCheckBox;
    /**
     * 第六个复选框.
     */
    private ECheckBox sixthCheckBox;
    /**
     * 第七个复选框.
     */
    private ECheckBox seventhCheckBox;
    /**
     * 复选框数组.
     */
    private ECheckBox[] checkBoxes = new ECheckBox[7];
    /**
     * 内容区域高度.
     */
    private int contentHeight;
    /**
     * 内容区第一行Y坐标.
     */
    private int rowY;
    /**
     * 中间区域左边X坐标.
     */
    private int leftX;
    /**
     * 右边区域左边X坐标.
     */
    private int rightX;
    /**
     * 列表宽度.
     */
    private int listWidth;
    /**
     * 右边区域宽度.
     */
    private int rightWidth;
    /**
     * 高级特性区域宽度.
     */
    private int advancedWidth;
    /**
     * 需要插入的域代码.
     */
    private String fieldText;
    /**
     * 禁用标志.
     */
    private boolean[] disabledFlags = new boolean[5];
    /**
     * 书签名列表.
     */
    private String[] bookmarkNames;
    /**
     * “自动文集”名称列表.
     */
    private String[] captionNames;
    /**
     * 样式名列表.
     */
    private String[] styleNames;
    /**
     * 日期域格式表.
     */
    private String[] dateFormats;
    /**
     * 是否第一次加载.
     */
    private boolean firstLoad = true;
    /**
     * 待初始化值.
     */
    private int pendingInit;

    /**
     * 创建并显示域对话框.
     * @param parent 父窗格
     * @param modal 是否模式
     * @param args 参数
     * @param host 主机
     */
    public FieldDialog(Frame parent, boolean modal, List args, DocumentController host) {
        // The base dialog must exist before any state is set. The argument list is kept for two
        // jobs: reading the field being edited, and returning the result, because confirm and the
        // advanced button insert three values at its front.
        super(parent, modal);
        setTitle("域");
        this.args = args;
        this.host = host;
        // When given, args holds the mode at index 0. In edit mode (1), index 1 is the field's
        // type number and index 2 its current code text, and the date-format branch of
        // layoutForCode also reads index 3 as a Boolean. A first entry that is not an Integer
        // leaves mode at -1, which initComponents treats like edit mode and so falls back to the
        // first row.
        if (this.args != null) {
            Object arg = this.args.get(0);
            if (arg != null && arg instanceof Integer) {
                mode = (int) arg;
            }
            if (mode == 1) {
                // Both casts expect edit mode to supply an Integer type number and a String code.
                // Selecting the row later replaces fieldCode with the table template, so
                // loadFieldValues reads index 2 again to get the original text back.
                switchCode = (int) this.args.get(1);
                fieldCode = (String) this.args.get(2);
            }
        } else {
            // With no argument list the dialog opens in insert mode 0, and initComponents then
            // restores the category that was chosen last.
            mode = 0;
        }
        // The widgets must exist before init sizes the dialog and show displays it. initComponents
        // also queues run() on the event thread, so loading an existing field and moving focus
        // happen on a later event-thread turn, after these steps.
        initComponents();
        // init receives the value that the previous dialog instance stored, together with the
        // fixed DPI-scaled size. Its return value goes back into the static lastResult, so the
        // next instance starts from it.
        lastResult = init(lastResult, dialogWidth, dialogHeight);
        show();
    }

    /**
     * Standalone launcher: it sets up the UI constants and builds an insert-mode dialog with no
     * parent window, no argument list and no host.
     */
    public static void main(String[] args) {
        UIConstants.initialize(-1);
        new FieldDialog(null, true, null, null);
    }

    /**
     * 创建对话框的固定组件: 类别、域名列表、说明、标题区及保留格式复选框.
     */
    private void initComponents() {
        // These metrics for the shared UI font are kept so layoutForCode can measure the
        // mark-index button label in case 87 and widen the button to fit it.
        fontMetrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        // Cancel sits at the bottom-right corner. Its x is the dialog width minus one button
        // width, and its y is the dialog height minus the button's preferred height, so its bottom
        // edge touches the dialog's bottom edge.
        cancel = new EButton("取消");
        cancel.added(panel, dialogWidth - LayoutMetrics.buttonWidth, dialogHeight - cancel.getPreferredSize().height, this);
        ok = new EButton("确定");
        // OK sits one button width plus one horizontal gap left of Cancel. Example: with
        // dialogWidth 589, a button width of 80 and hGap 10, Cancel starts at x 509 and OK at x
        // 419.
        ok.added(panel, dialogWidth - LayoutMetrics.buttonWidth * 2 - LayoutMetrics.hGap,
                dialogHeight - ok.getPreferredSize().height, this);
        // actionPerformed sends an OK click to confirm, which builds the code string and closes
        // the dialog.
        ok.addActionListener(this);
        int x = 0;
        int y = 0;
        // margin is the width of the vertical separators. leftWidth (130) is the category/name
        // column and the local rightWidth (170) is the middle properties column, both DPI-scaled.
        // The field also named rightWidth is set further down and holds the width of the options
        // column on the far right.
        int margin = UIConstants.DPIAdjust(4);
        int leftWidth = UIConstants.DPIAdjust(130);
        int rightWidth = UIConstants.DPIAdjust(170);

        // The left column's heading sits at the panel origin. Every control below it is placed at
        // least one rowHeight lower.
        new ETitle("请选择域", leftWidth).added(panel, x, y);
        JSeparator sign = new JSeparator(JSeparator.VERTICAL);
        sign.setForeground(UIConstants.C2019_BUTTON_NORMAL_BORDER);
        // contentHeight is the vertical space left for the property and option controls after
        // three rows, two button rows and one gap. Example: dialogHeight 380, rowHeight 20,
        // buttonRowHeight 30 and vGap 5 give 380 - (60 + 60 + 5) = 255.
        contentHeight = dialogHeight - (LayoutMetrics.rowHeight * 3 + 2 * LayoutMetrics.buttonRowHeight + LayoutMetrics.vGap);
        // The separator between the left and middle columns starts one row down, is margin wide
        // and contentHeight tall, and sits just right of the left column.
        EBeanUtilities.added(sign, panel, leftWidth + margin, LayoutMetrics.rowHeight, margin, contentHeight);

        // rowY is the first content row, one rowHeight below the headings. layoutForCode positions
        // almost everything relative to it.
        rowY = y + LayoutMetrics.rowHeight;
        ELabel classes = new ELabel("类别(C):", 'c');
        classes.added(panel, x, rowY);
        // Document type 1 picks the Chinese category names; any other type picks the English list.
        // host must be non-null here, because this line calls through it.
        String[] typeNames = host.getIMainControl().getDocumentType() == 1
                ? FieldTables.typeNamesCn : FieldTables.typeNamesEn;
        typeCombo = new EComboBox(typeNames, leftWidth - margin);
        typeCombo.added(panel, x, rowY, classes, -1, this);
        // actionPerformed answers this combo by emptying and refilling the name list with the
        // chosen category's field types.
        typeCombo.addActionListener(this);

        // The field-name label goes below the category label, its combo and one gap, so the list
        // follows the combo without overlapping it.
        int nameY = rowY + (LayoutMetrics.rowHeight + LayoutMetrics.comboHeight + LayoutMetrics.vGap);
        ELabel fieldName = new ELabel("域名(F):", 'f');
        fieldName.added(panel, x, nameY);
        // The list's height is what remains after six rows, two button rows and two gaps are taken
        // from the dialog height. This leaves room for the description block below it.
        nameList = new EList(new Object[0], leftWidth - margin,
                dialogHeight - (LayoutMetrics.rowHeight * 6 + 2 * LayoutMetrics.buttonRowHeight + 2 * LayoutMetrics.vGap), true);
        nameList.added(panel, x, nameY, fieldName, -1, this);
        listModel = new DefaultListModel();
        // Category 0 fills the list at first, so it has rows before any combo event. Field type
        // numbers start at 50, so each per-code FieldTables array is indexed by code - 50; for
        // example, code 73 reads entry 23. codeList stays parallel to the list rows, and row i
        // maps to type codeList[i].
        codeList = FieldTables.switchCodesByType[0];
        int size = codeList.length;
        for (int i = 0; i < size; i++) {
            listModel.addElement(FieldTables.fieldNames[codeList[i] - 50]);
        }
        nameList.setModel(listModel);
        // valueChanged, with nameList as the source, drives everything that depends on the field
        // type: switchCode, options, switchNames, the description text and the whole right-hand
        // layout.
        nameList.addListSelectionListener(this);
        int descriptionHeight = LayoutMetrics.rowHeight * 2;
        int lastX = x;
        x += LayoutMetrics.hGap;
        // The description area sits above the button row and is two rows tall. It is shifted right
        // by one gap and spans the left and middle columns less that gap. lastX keeps the
        // unshifted x so the caption can line up with the column edge.
        descriptionArea = new ETextArea("", panel, x, dialogHeight - LayoutMetrics.buttonRowHeight - (descriptionHeight + LayoutMetrics.vGap),
                leftWidth + rightWidth - LayoutMetrics.hGap, descriptionHeight);
        // The "说明:" caption goes one rowHeight above the description area, at the column's left
        // edge.
        new ELabel("说明".concat(":")).added(panel, lastX, dialogHeight - LayoutMetrics.buttonRowHeight
                - (descriptionHeight + LayoutMetrics.vGap) - LayoutMetrics.rowHeight);
        // This local rightX is the x of the middle column, two gaps past the left column. It is
        // kept as leftX, which layoutForCode uses for every property control.
        int rightX = leftWidth + 2 * LayoutMetrics.hGap;
        leftX = rightX;

        //域属性
        propertiesTitle = new ETitle("域属性", rightWidth);
        propertiesTitle.added(panel, rightX, 0);
        // Lists and inputs in the middle column get this width: the column width minus a gap plus
        // the separator margin.
        listWidth = rightWidth - LayoutMetrics.hGap + margin;

        //域属性(高级选项)
        advancedWidth = dialogWidth - rightX;
        advancedTitle = new ETitle("域属性", advancedWidth);
        advancedTitle.added(panel, rightX, 0);

        //域选项
        rightX += rightWidth;
        separator = new JSeparator(JSeparator.VERTICAL);
        separator.setForeground(UIConstants.C2019_BUTTON_NORMAL_BORDER);
        int separatorHeight = dialogHeight - (LayoutMetrics.buttonRowHeight + LayoutMetrics.rowHeight + LayoutMetrics.vGap);
        // The second separator runs from one row down almost to the button row, a taller span than
        // the first separator.
        EBeanUtilities.added(separator, panel, rightX + margin, LayoutMetrics.rowHeight, margin, separatorHeight);
        rightX += LayoutMetrics.hGap + margin;
        this.rightX = rightX;
        optionsTitle = new ETitle("域选项", dialogWidth - rightWidth - leftWidth);
        optionsTitle.added(panel, rightX, 0);
        // The options column width is the dialog width minus both fixed columns and four gaps.
        // Example: 589 - 170 - 130 - 40 = 249 with hGap 10. Case code centers the empty-hint label
        // within this width and sizes the date checkbox pane to it.
        rightWidth = dialogWidth - rightWidth - leftWidth - 4 * LayoutMetrics.hGap;
        this.rightWidth = rightWidth;

        // A new field defaults to keeping its format. In edit mode the box starts checked only if
        // the existing code already carries the MERGEFORMAT switch, so reopening and confirming
        // keeps that choice as it was.
        boolean existNixFormat = true;
        if (mode == 1) {
            existNixFormat = FieldCodeUtil.hasSwitch(fieldCode, "\\* MERGEFORMAT", true);
        }
        keepFormatCheck = new ECheckBox("更新时保留原格式(V)", existNixFormat, 'v', this);
        keepFormatCheck.added(panel, rightX, dialogHeight - 2 * LayoutMetrics.buttonRowHeight - LayoutMetrics.vGap);
        // In edit mode only category 0's type list is searched for the field's type. A type not
        // listed there falls back to the first row, and pendingInit stays 0, so run() loads none
        // of the old values.
        if (mode != 0) {
            boolean exist = false;
            int[] list = FieldTables.switchCodesByType[0];
            int length = list.length;
            for (int i = 0; i < length; i++) {
                // On a match, the code below selects the category and then row i. Because ready is
                // true, selecting the row fires valueChanged, which sets switchCode and lays out
                // that type's widgets before the deferred load fills them.
                if (switchCode == list[i]) {
                    // 初始化所属"类别"选项
                    typeCombo.setSelectedIndex(0);

                    // 切换列表选项
                    nameList.setSelectedIndex(i);
                    nameList.ensureIndexIsVisible(i);
                    exist = true;
                    break;
                }
            }
            if (exist) {
                // pendingInit 1 tells run() to call loadFieldValues. The early return keeps run()
                // from being queued a second time by the call at the end of this method.
                pendingInit = 1;
                SwingUtilities.invokeLater(this);
                return;
            } else {
                // Fallback for a type not found in category 0: show the first category and select
                // its first field so the panes are not empty.
                typeCombo.setSelectedIndex(0);
                nameList.setSelectedIndex(0);
            }
        } else {
            // Insert mode restores the static lastTypeIndex, so a new dialog reopens on the
            // category the user chose last time. Selecting row 0 then lays out that category's
            // first type.
            typeCombo.setSelectedIndex(lastTypeIndex);
            nameList.setSelectedIndex(0);
        }
        // Even without values to load, run() still executes once, to give the name list the
        // keyboard focus after the dialog appears.
        SwingUtilities.invokeLater(this);
    }

    /**
     * 装载指定域代码列表的值.
     * @param code 域类型编号
     */
    private void loadFieldValues(int code) {
        // The text is read again from args index 2 because selecting the row in valueChanged
        // replaced fieldCode with the empty template from FieldTables.codes. Without this, every
        // case below would parse the template instead of the field being edited.
        fieldCode = (String) args.get(2);
        // Each case fills the same widget set that layoutForCode built for that code, so the two
        // switches must stay in step. A code with no case here keeps the defaults chosen by the
        // layout.
        switch (code) {
            case 55:
                // The list entry equal to the field's first argument is selected and scrolled into
                // view. If no entry matches, whatever selection the layout made is left as it was.
                formatList.setSelectedValue(FieldCodeUtil.getFirstArg(fieldCode), true);
                break;
            case 56:
            case 57:
            case 58:
            case 77:
            case 97:
            case 98:
            case 99:
                formatList.setSelectedValue(FieldCodeUtil.getFirstArg(fieldCode), true);
                // getNumberFormatIndex gives the number-format row for the field's numeric
                // picture. Selecting that row makes valueChanged copy the matching NUMBER_FORMATS
                // entry into inputField.
                numberList.setSelectedIndex(FieldCodeUtil.getNumberFormatIndex(fieldCode));
                break;
            case 64:
                // The auto-text entry is found by an index lookup against the document's entries,
                // since this list is filled from the host rather than from a fixed table.
                formatList.setSelectedIndex(FieldCodeUtil.getAutoTextIndex(host.getIMainControl(), fieldCode));
                break;
            case 70:
                // Code 70 maps the bookmark argument and the \f, \h and \p switches onto the list
                // and the first three boxes, in that order.
                formatList.setSelectedValue(FieldCodeUtil.getArgument(fieldCode, code), true);
                firstCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\f", true));
                // checkBoxes[0] is the same box as firstCheckBox once it has been created, so this
                // call sets it again from getState() == 2. buildFieldCode reads the checkBoxes
                // array, not the named fields.
                checkBoxes[0].setSelected(firstCheckBox.getState() == 2);
                secondCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\h", true));
                checkBoxes[1].setSelected(secondCheckBox.getState() == 2);
                thirdCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\p", true));
                checkBoxes[2].setSelected(thirdCheckBox.getState() == 2);
                break;
            case 71:
                formatList.setSelectedValue(FieldCodeUtil.getArgument(fieldCode, code), true);
                // For code 71 the number-format combo and the second format combo come from the
                // code's numeric picture and its first argument. The two checkboxes come from \h
                // and \p.
                numberFormatCombo.setSelectedIndex(FieldCodeUtil.getNumberFormatIndex(fieldCode));
                secondFormatCombo.setSelectedItem(FieldCodeUtil.getFirstArg(fieldCode));
                firstCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\h", true));
                checkBoxes[0].setSelected(firstCheckBox.getState() == 2);
                secondCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\p", true));
                checkBoxes[1].setSelected(secondCheckBox.getState() == 2);
                break;
            case 73:
                formatList.setSelectedValue(FieldCodeUtil.getArgument(fieldCode, code), true);
                // Combo entry 0 is the no-format choice, the case format 0 that a code without a
                // case switch gives.
                formatCombo.setSelectedIndex(FieldCodeUtil.getCaseFormat(fieldCode));
                // buildFieldCode pairs checkBoxes[i] with switchNames[i]. For a reopened field to
                // rebuild unchanged, the switch names for this code must list \f, \h, \n, \p, \r,
                // \t and \w in the order these seven boxes are filled.
                firstCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\f", true));
                checkBoxes[0].setSelected(firstCheckBox.getState() == 2);
                secondCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\h", true));
                checkBoxes[1].setSelected(secondCheckBox.getState() == 2);
                thirdCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\n", true));
                checkBoxes[2].setSelected(thirdCheckBox.getState() == 2);
                fourthCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\p", true));
                checkBoxes[3].setSelected(fourthCheckBox.getState() == 2);
                fifthCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\r", true));
                checkBoxes[4].setSelected(fifthCheckBox.getState() == 2);
                sixthCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\t", true));
                checkBoxes[5].setSelected(sixthCheckBox.getState() == 2);
                seventhCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\w", true));
                checkBoxes[6].setSelected(seventhCheckBox.getState() == 2);
                break;
            case 74:
                formatList.setSelectedValue(FieldCodeUtil.getArgument(fieldCode, code), true);
                // Code 74 reads six switches in the order \l, \n, \p, \r, \t, \w into boxes 0 to
                // 5. The same pairing rule with switchNames applies as for code 73.
                firstCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\l", true));
                checkBoxes[0].setSelected(firstCheckBox.getState() == 2);
                secondCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\n", true));
                checkBoxes[1].setSelected(secondCheckBox.getState() == 2);
                thirdCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\p", true));
                checkBoxes[2].setSelected(thirdCheckBox.getState() == 2);
                fourthCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\r", true));
                checkBoxes[3].setSelected(fourthCheckBox.getState() == 2);
                fifthCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\t", true));
                checkBoxes[4].setSelected(fifthCheckBox.getState() == 2);
                sixthCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\w", true));
                checkBoxes[5].setSelected(sixthCheckBox.getState() == 2);
                break;
            case 75:
            case 76:
            case 78:
            case 79:
            case 80: {
                // clearPanel only hides inputField between layouts, so it is shown again here. It
                // takes the picture that follows the \@ switch, and buildFieldCode puts that
                // picture back after \@ when the user confirms.
                inputField.setVisible(true);
                inputField.setText(FieldCodeUtil.getSwitchValue(fieldCode, "\\@"));

                // The name's position among the document's date formats selects the list row. A
                // negative result clears the selection rather than leaving the layout's default
                // row 0, which would otherwise look like the stored format.
                int index = FieldCodeUtil.getIndexOfName(host.getIMainControl(), fieldCode);
                if (index < 0) {
                    formatList.clearSelection();
                } else {
                    formatList.setSelectedIndex(index);
                    formatList.ensureIndexIsVisible(index);
                }
                // Only code 76 has the checkbox. It is set from the \l switch, and buildFieldCode
                // appends the checked switch names after the date picture.
                if (code == 76) {
                    firstCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\l", true));
                }
                break;
            }
            case 88:
            case 89:
            case 95:
            case 100:
            case 102:
            case 109:
            case 110:
            case 111:
            case 117:
                // Text-plus-format types put the field's free text into the input line.
                // getCaseFormat gives the format row, where row 0 stands for no format switch.
                inputField.setVisible(true);
                inputField.setText(FieldCodeUtil.getSwitchText(fieldCode));
                formatList.setSelectedIndex(FieldCodeUtil.getCaseFormat(fieldCode));
                break;
            case 90:
                // Code 90 selects the list entry equal to the field's argument. The list may
                // include document-specific names that layoutForCode merged into options.
                formatList.setSelectedValue(FieldCodeUtil.getArgument(fieldCode, 90), true);
                break;
            case 91:
                formatList.setSelectedIndex(FieldCodeUtil.getCaseFormat(fieldCode));
                // Code 91 takes its format row from the case format and the first checkbox from
                // the \p switch.
                firstCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\p", true));
                checkBoxes[0].setSelected(firstCheckBox.getState() == 2);
                break;
            case 92:
                formatList.setSelectedIndex(FieldCodeUtil.getCaseFormat(fieldCode));
                break;
            case 93:
                // Code 93 combines the first argument, the number format and the \k and \m
                // switches, matching the two checkboxes that layoutForCode adds for this code.
                formatList.setSelectedValue(FieldCodeUtil.getFirstArg(fieldCode), true);
                numberList.setSelectedIndex(FieldCodeUtil.getNumberFormatIndex(fieldCode));
                firstCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\k", true));
                checkBoxes[0].setSelected(firstCheckBox.getState() == 2);
                secondCheckBox.setSelected(FieldCodeUtil.hasSwitch(fieldCode, "\\m", true));
                checkBoxes[1].setSelected(secondCheckBox.getState() == 2);
                break;
            case 94:
                // The first four characters ("Info".length() = 4) are dropped before the switch
                // text is extracted. The category row comes from getInfoIndex and the format combo
                // from the case format.
                formatList.setSelectedIndex(FieldCodeUtil.getInfoIndex(fieldCode));
                inputField.setVisible(true);
                inputField.setText(FieldCodeUtil.getSwitchText(fieldCode.substring("Info".length())));
                formatCombo.setSelectedIndex(FieldCodeUtil.getCaseFormat(fieldCode));
                break;
            case 96:
                formatList.setSelectedIndex(FieldCodeUtil.getCaseFormat(fieldCode));
                break;
            case 101:
                formatList.setSelectedIndex(FieldCodeUtil.getCaseFormat(fieldCode));
                break;
            case 124:
                // The presence of this switch text selects row 1, and its absence selects row 0.
                formatList.setSelectedIndex(FieldCodeUtil.hasSwitch(fieldCode, "\\& selecte", true) ? 1 : 0);
                break;
            case 125:
                // The mapping is reversed compared with code 124: the presence of "\& positive"
                // selects row 0 and its absence selects row 1.
                formatList.setSelectedIndex(FieldCodeUtil.hasSwitch(fieldCode, "\\& positive", true) ? 0 : 1);
                break;
            case 126:
                // Code 126 takes its format row from the case format and its prompt text from the
                // switch text, in the layout order of list first and input below.
                formatList.setSelectedIndex(FieldCodeUtil.getCaseFormat(fieldCode));
                inputField.setVisible(true);
                inputField.setText(FieldCodeUtil.getSwitchText(fieldCode));
                break;
            default:
                break;
        }
    }

    /**
     * 按域类型编号布置域属性与域选项组件.
     * @param code 域类型编号
     */
    private void layoutForCode(int code) {
        // clearPanel takes the previous type's widgets off the panel first. formatLabel,
        // formatList, inputField and the checkboxes are shared by many types, so each case below
        // resets their text, mnemonic, data, bounds and visibility instead of assuming fresh
        // widgets.
        clearPanel();
        Font font = null;
        switch (code) {
            case 55:
            case 92:
            case 96: {
                showAdvancedPane(false);
                // The label is created on first use. Later types only change its text and
                // mnemonic, because the same label object serves every case that shows it.
                if (formatLabel == null) {
                    formatLabel = new ELabel("格式(T):", 't');
                } else {
                    formatLabel.setText("格式(T):");
                    formatLabel.setDisplayedMnemonic('t');
                }
                formatLabel.added(panel, leftX, rowY);
                // On first use the list is created and registered for selection and mouse events.
                // Later calls swap its data and move it, so the listeners are added only once and
                // valueChanged and mousePressed are not triggered twice.
                if (formatList == null) {
                    int height = shortListHeight;
                    // Code 55 gets a list 13 scaled units taller than the short height. The bounds
                    // applied below use the same extra height.
                    if (code == 55) {
                        height = shortListHeight + UIConstants.DPIAdjust(13);
                    }
                    formatList = new EList(FieldTables.formatItemsByCode[code - 50], listWidth, height, true);
                    formatList.addListSelectionListener(this);
                    formatList.addMouseListener(this);
                    formatList.setTitleLabel(formatLabel);
                    formatList.added(panel, leftX, rowY, formatLabel, -1, this);
                } else {
                    formatList.setListData(FieldTables.formatItemsByCode[code - 50]);
                    formatList.setTitleLabel(formatLabel);
                    int height = shortListHeight;
                    if (code == 55) {
                        height = shortListHeight + UIConstants.DPIAdjust(13);
                    }
                    formatList.setBounds(leftX, rowY + LayoutMetrics.rowHeight, listWidth, height);
                    formatList.setVisible(true);
                    // Scrolling to a one-pixel rectangle near the origin brings the swapped data
                    // back to its top rows instead of keeping the previous type's scroll position.
                    formatList.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
                }
                if (code == 55) {
                    if (font != null) {
                        formatList.setFont(font);
                    }
                } else {
                    formatList.setFont(UIConstants.FONT);
                }
                // options holds one entry per list row. valueChanged and buildFieldCode read
                // options[selectedIndex], so the table and the list data must have the same order
                // and length.
                options = FieldTables.optionsByCode[code - 50];
                // The container two levels above the list gets the final size and position, so the
                // visible box matches the height chosen above for this code.
                EBeanUtilities.setBounds(formatList.getParent().getParent(), panel, leftX,
                        rowY + LayoutMetrics.rowHeight, listWidth, (code == 55) ? shortListHeight + 13 : shortListHeight);
                // Code 55 starts with no row selected. The other two select row 0, which
                // valueChanged turns into a null selectedValue, so buildFieldCode then appends
                // only a space.
                if (code != 55) {
                    formatList.setSelectedIndex(0);
                } else {
                    formatList.setSelectedIndex(-1);
                }
                formatList.ensureIndexIsVisible(0);

                if (emptyHintLabel == null) {
                    emptyHintLabel = new ELabel("此域没有合适的域选项");
                }
                // The "no options" hint is centered in the options column. Example: with
                // rightWidth 249, a label 130 wide, contentHeight 255 and rowHeight 20, it sits at
                // rightX + 59 and rowY + 117.
                emptyHintLabel.added(panel, rightX + (rightWidth - emptyHintLabel.getPreferredSize().width) / 2,
                        rowY + (contentHeight - LayoutMetrics.rowHeight) / 2);
                // components lists exactly what this layout added. The next clearPanel call
                // removes or hides these, so any widget added in a case must also be recorded
                // here.
                components = new JComponent[3];
                components[0] = formatLabel;
                components[1] = formatList;
                components[2] = emptyHintLabel;
                break;
            }
            case 56:
            case 57:
            case 58:
            case 77:
            case 97:
            case 98:
            case 99: {
                showAdvancedPane(false);
                if (formatLabel == null) {
                    formatLabel = new ELabel("格式(T):", 't');
                } else {
                    formatLabel.setText("格式(T):");
                    formatLabel.setDisplayedMnemonic('t');
                }
                formatLabel.added(panel, leftX, rowY);
                if (formatList == null) {
                    formatList = new EList(FieldTables.formatItemsByCode[code - 50], listWidth,
                            shortListHeight + 13, true);
                    formatList.addListSelectionListener(this);
                    formatList.addMouseListener(this);
                    formatList.setTitleLabel(formatLabel);
                    formatList.added(panel, leftX, rowY, formatLabel, -1, this);
                } else {
                    formatList.setListData(FieldTables.formatItemsByCode[code - 50]);
                    formatList.setTitleLabel(formatLabel);
                    formatList.setBounds(leftX, rowY + LayoutMetrics.rowHeight, listWidth, shortListHeight + UIConstants.DPIAdjust(13));
                    formatList.setVisible(true);
                    formatList.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
                }
                if (font != null) {
                    formatList.setFont(font);
                }
                // These numeric types share the format list with a second block below it: a label,
                // a free number-picture input and a list of preset number formats.
                options = FieldTables.optionsByCode[code - 50];
                EBeanUtilities.setBounds(formatList.getParent().getParent(), panel, leftX, rowY + LayoutMetrics.rowHeight,
                        listWidth, shortListHeight + UIConstants.DPIAdjust(13));
                formatList.setSelectedIndex(0);
                formatList.ensureIndexIsVisible(0);

                // shortCut is where the number block starts. Example: with shortListHeight 95 and
                // rowHeight 20 it is 155. The label sits at 155, inputField at 175 and the preset
                // list at 195.
                int shortCut = shortListHeight + LayoutMetrics.rowHeight * 3;
                if (numberLabel == null) {
                    numberLabel = new ELabel("数字格式(U):", 'u');
                }
                if (inputField == null) {
                    inputField = new ETextField();
                }
                // inputField is shared with other types. It is made editable, emptied and
                // re-placed, because clearPanel only hid it and it may still hold text from the
                // previous type.
                inputField.setEditable(true);
                inputField.setText("");
                inputField.added(panel, leftX, shortCut + LayoutMetrics.rowHeight);
                inputField.setSize(listWidth, inputField.getPreferredSize().height);
                inputField.setVisible(true);

                // The preset list is built once and resized to the short height. On reuse only an
                // existing selection is cleared, so the list starts unselected and the emptied
                // input stays empty until the user picks a preset.
                if (numberList == null) {
                    numberList = new EList(FieldTables.NUMBER_FORMATS, listWidth, tallListHeight, true);
                    numberList.addListSelectionListener(this);
                    numberList.addMouseListener(this);
                    numberList.added(panel, leftX, shortCut, numberLabel, -1, this);
                    EBeanUtilities.setBounds(numberList.getParent().getParent(), panel, leftX,
                            shortCut + LayoutMetrics.rowHeight * 2, listWidth, shortListHeight);
                    numberList.setTitleLabel(numberLabel);
                    numberList.clearSelection();
                } else {
                    if (numberList.getSelectedIndex() > -1) {
                        numberList.clearSelection();
                    }
                    numberList.setVisible(true);
                }
                numberList.ensureIndexIsVisible(0);
                if (emptyHintLabel == null) {
                    emptyHintLabel = new ELabel("此域没有合适的域选项");
                }
                emptyHintLabel.added(panel, rightX + (rightWidth - emptyHintLabel.getPreferredSize().width) / 2,
                        rowY + (contentHeight - LayoutMetrics.rowHeight) / 2);
                // inputField and numberList are recorded so clearPanel hides them and does not
                // remove them.
                components = new JComponent[5];
                components[0] = formatList;
                components[1] = formatLabel;
                components[2] = emptyHintLabel;
                components[3] = numberList;
                components[4] = inputField;
                break;
            }
            case 59: {
                // Types that are configured in a separate advanced dialog show only an explanatory
                // label and one button. The wide advanced title replaces the normal pair of
                // titles.
                showAdvancedPane(true);
                disabledFlags[4] = disabledFlags[3] = disabledFlags[2] = disabledFlags[1] = disabledFlags[0] = false;
                if (formatLabel == null) {
                    formatLabel = new ELabel("单击下面的按钮可设置高级域选项");
                } else {
                    formatLabel.setText("单击下面的按钮可设置高级域选项");
                }
                formatLabel.added(panel, leftX, rowY);
                if (advancedButton == null) {
                    advancedButton = new EButton("题注(P)...", 'p');
                    advancedButton.addActionListener(this);
                } else {
                    advancedButton.setText("题注(P)...");
                    advancedButton.setMnemonic('p');
                }
                // The button is indented by one rowHeight and narrowed by the same amount, so its
                // right edge lines up with the list column. A click reaches actionPerformed, which
                // closes this dialog and asks the host for the advanced dialog.
                advancedButton.added(panel, leftX + LayoutMetrics.rowHeight, rowY + LayoutMetrics.rowHeight + LayoutMetrics.vGap,
                        listWidth - LayoutMetrics.rowHeight, this);
                components = new JComponent[2];
                components[0] = formatLabel;
                components[1] = advancedButton;
                break;
            }
            case 60: {
                showAdvancedPane(true);
                disabledFlags[4] = disabledFlags[3] = disabledFlags[2] = disabledFlags[1] = disabledFlags[0] = false;
                if (formatLabel == null) {
                    formatLabel = new ELabel("单击下面的按钮可设置高级域选项");
                } else {
                    formatLabel.setText("单击下面的按钮可设置高级域选项");
                }
                formatLabel.added(panel, leftX, rowY);
                if (advancedButton == null) {
                    advancedButton = new EButton("公式(L)...", 'l');
                    advancedButton.addActionListener(this);
                } else {
                    advancedButton.setText("公式(L)...");
                    advancedButton.setMnemonic('l');
                }
                advancedButton.added(panel, leftX + LayoutMetrics.rowHeight, rowY + LayoutMetrics.rowHeight + LayoutMetrics.vGap,
                        listWidth - LayoutMetrics.rowHeight, this);
                components = new JComponent[2];
                components[0] = formatLabel;
                components[1] = advancedButton;
                break;
            }
            case 64:
                showAdvancedPane(false);
                if (formatLabel == null) {
                    formatLabel = new ELabel("“自动文集”名称(N):", 'n');
                } else {
                    formatLabel.setText("“自动文集”名称(N):");
                    formatLabel.setDisplayedMnemonic('n');
                }
                formatLabel.added(panel, leftX, rowY);
                // Auto-text names are fetched from the host on the first visit and kept for the
                // rest of this dialog's life. Later visits to code 64 reuse the same array without
                // asking the host again.
                if (captionNames == null) {
                    if (host != null) {
                        captionNames = (String[]) host.execute(null, 11, 33);
                    }
                }
                if (formatList == null) {
                    formatList = new EList(captionNames, listWidth, mediumListHeight, true);
                    formatList.addListSelectionListener(this);
                    formatList.addMouseListener(this);
                    formatList.setTitleLabel(formatLabel);
                    formatList.added(panel, leftX, rowY, formatLabel, -1, this);
                } else {
                    formatList.setListData(captionNames);
                    formatList.setTitleLabel(formatLabel);
                    formatList.setBounds(leftX, rowY + LayoutMetrics.rowHeight, listWidth, mediumListHeight);
                    formatList.setVisible(true);
                    formatList.setFont(UIConstants.FONT);
                    formatList.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
                }
                // Names can be wider than the column, so the list is allowed to scroll
                // horizontally.
                formatList.needHorScroll();
                // options points at the same array as captionNames. buildFieldCode reads
                // captionNames by the selected index and wraps the name in quotes.
                options = captionNames;
                EBeanUtilities.setBounds(formatList.getParent().getParent(), panel,
                        leftX, rowY + LayoutMetrics.rowHeight, listWidth, mediumListHeight);
                formatList.setSelectedIndex(0);
                formatList.ensureIndexIsVisible(0);

                if (emptyHintLabel == null) {
                    emptyHintLabel = new ELabel("此域没有合适的域选项");
                }
                emptyHintLabel.added(panel, rightX + (rightWidth - emptyHintLabel.getPreferredSize().width) / 2,
                        rowY + (contentHeight - LayoutMetrics.rowHeight) / 2);
                components = new JComponent[3];
                components[0] = formatList;
                components[1] = formatLabel;
                components[2] = emptyHintLabel;
                break;
            case 70:
                showAdvancedPane(false);
                if (formatLabel == null) {
                    formatLabel = new ELabel("书签名称(N):", 'n');
                } else {
                    formatLabel.setText("书签名称(N):");
                    formatLabel.setDisplayedMnemonic('n');
                }
                formatLabel.added(panel, leftX, rowY);
                // Bookmark names are fetched once and shared by codes 70, 71 and 73. Entry 0 is
                // overwritten with "(无)", so for 71 and 73 the builder treats index 0 or less as
                // "no bookmark".
                if (bookmarkNames == null) {
                    if (host != null) {
                        bookmarkNames = (String[]) host.execute(null, 11, 30);
                    }
                    bookmarkNames[0] = "(无)";
                    // The argument of the field being edited is looked up in the fetched names. If
                    // it is missing it is appended, so a field that refers to a name the document
                    // no longer lists can still show its current value.
                    String switchValue = FieldCodeUtil.getArgument((String) args.get(2), 70);
                    if (switchValue != null && switchValue.length() > 0) {
                        boolean exist = false;
                        for (int j = 0; j < bookmarkNames.length; j++) {
                            if (bookmarkNames[j] != null && bookmarkNames[j].equals(switchValue)) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            // The array grows by one. Example: fetched names that become ["(无)",
                            // "A", "B"] and an argument "C" give ["(无)", "A", "B", "C"], and
                            // loadFieldValues can then select "C" by value.
                            String[] refNames = new String[bookmarkNames.length + 1];
                            System.arraycopy(bookmarkNames, 0, refNames, 0, bookmarkNames.length);
                            refNames[bookmarkNames.length] = switchValue;
                            bookmarkNames = refNames;
                        }
                    }
                }
                options = bookmarkNames;
                if (formatList == null) {
                    formatList = new EList(bookmarkNames, listWidth, mediumListHeight, true);
                    formatList.addListSelectionListener(this);
                    formatList.addMouseListener(this);
                    formatList.setTitleLabel(formatLabel);
                    formatList.added(panel, leftX, rowY, formatLabel, -1, this);
                } else {
                    formatList.setListData(bookmarkNames);
                    formatList.setTitleLabel(formatLabel);
                    formatList.setBounds(leftX, rowY + LayoutMetrics.rowHeight, listWidth, mediumListHeight);
                    formatList.setVisible(true);
                    formatList.setFont(UIConstants.FONT);
                    formatList.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
                }
                EBeanUtilities.setBounds(formatList.getParent().getParent(), panel,
                        leftX, rowY + LayoutMetrics.rowHeight, listWidth, mediumListHeight);
                // The length check guards against an empty array. With no rows the selection is
                // cleared, and buildFieldCode then writes no name.
                if (bookmarkNames.length > 0) {
                    formatList.setSelectedIndex(0);
                    formatList.ensureIndexIsVisible(0);
                } else {
                    formatList.clearSelection();
                }
                // Each checkbox is created once and stored in its checkBoxes slot. On reuse its
                // text, mnemonic and state are reset, so a box never carries a check from a
                // previous type into the built code.
                if (firstCheckBox == null) {
                    firstCheckBox = new ECheckBox("插入引用标记(R)", false, 'r', this);
                    checkBoxes[0] = firstCheckBox;
                } else {
                    firstCheckBox.setText("插入引用标记(R)");
                    firstCheckBox.setMnemonic('r');
                    firstCheckBox.setSelected(false);
                }
                // The first box sits two pixels above the row under the options title. Each
                // further box is one preferred checkbox height plus one vGap lower.
                firstCheckBox.added(panel, rightX, rowY + LayoutMetrics.rowHeight - 2);
                if (secondCheckBox == null) {
                    secondCheckBox = new ECheckBox("创建到脚注的超链接(H)", false, 'h', this);
                    checkBoxes[1] = secondCheckBox;
                } else {
                    secondCheckBox.setText("创建到脚注的超链接(H)");
                    secondCheckBox.setMnemonic('h');
                    secondCheckBox.setSelected(false);
                }
                secondCheckBox.added(panel, rightX, rowY + LayoutMetrics.rowHeight - 2
                        + firstCheckBox.getPreferredSize().height + LayoutMetrics.vGap);
                if (thirdCheckBox == null) {
                    thirdCheckBox = new ECheckBox("引用位置(P)", false, 'p', this);
                    checkBoxes[2] = thirdCheckBox;
                } else {
                    thirdCheckBox.setText("引用位置(P)");
                    thirdCheckBox.setMnemonic('p');
                    thirdCheckBox.setSelected(false);
                }
                thirdCheckBox.added(panel, rightX, rowY + LayoutMetrics.rowHeight - 2
                        + firstCheckBox.getPreferredSize().height * 2 + LayoutMetrics.vGap * 2);

                components = new JComponent[5];
                components[0] = formatLabel;
                components[1] = formatList;
                components[2] = firstCheckBox;
                components[3] = secondCheckBox;
                components[4] = thirdCheckBox;
                break;
            case 71:
                showAdvancedPane(false);
                if (formatLabel == null) {
                    formatLabel = new ELabel("书签名称(N):", 'n');
                } else {
                    formatLabel.setText("书签名称(N):");
                    formatLabel.setDisplayedMnemonic('n');
                }
                formatLabel.added(panel, leftX, rowY);
                if (bookmarkNames == null) {
                    if (host != null) {
                        bookmarkNames = (String[]) host.execute(null, 11, 30);
                    }
                    bookmarkNames[0] = "(无)";
                    String switchValue = FieldCodeUtil.getArgument((String) args.get(2), 71);
                    if (switchValue != null && switchValue.length() > 0) {
                        boolean exist = false;
                        for (int j = 0; j < bookmarkNames.length; j++) {
                            if (bookmarkNames[j] != null && bookmarkNames[j].equals(switchValue)) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            String[] refNames = new String[bookmarkNames.length + 1];
                            System.arraycopy(bookmarkNames, 0, refNames, 0, bookmarkNames.length);
                            refNames[bookmarkNames.length] = switchValue;
                            bookmarkNames = refNames;
                        }
                    }
                }
                options = bookmarkNames;
                if (formatList == null) {
                    formatList = new EList(bookmarkNames, listWidth, mediumListHeight, true);
                    formatList.addListSelectionListener(this);
                    formatList.addMouseListener(this);
                    formatList.setTitleLabel(formatLabel);
                    formatList.added(panel, leftX, rowY, formatLabel, -1, this);
                } else {
                    formatList.setListData(bookmarkNames);
                    formatList.setTitleLabel(formatLabel);
                    formatList.setBounds(leftX, rowY + LayoutMetrics.rowHeight, listWidth, mediumListHeight);
                    formatList.setVisible(true);
                    formatList.setFont(UIConstants.FONT);
                    formatList.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
                }
                EBeanUtilities.setBounds(formatList.getParent().getParent(), panel,
                        leftX, rowY + LayoutMetrics.rowHeight, listWidth, mediumListHeight);
                if (bookmarkNames.length > 0) {
                    formatList.setSelectedIndex(0);
                    formatList.ensureIndexIsVisible(0);
                } else {
                    formatList.clearSelection();
                }

                if (numberFormatLabel == null) {
                    numberFormatLabel = new ELabel("数字格式(U):", 'u');
                }
                if (numberFormatCombo == null) {
                    numberFormatCombo = new EComboBox(FieldTables.NUMBER_FORMATS, listWidth);
                }
                // The number-format combo sits four rows plus a gap above the bottom of the
                // content area, and the second format combo two rows above it. Both hang below the
                // bookmark list.
                numberFormatCombo.added(panel, leftX, rowY + contentHeight - LayoutMetrics.rowHeight * 4 - LayoutMetrics.vGap,
                        numberFormatLabel, -1, this);
                // Index -1 means no number format. buildFieldCode adds a numeric switch only for
                // an index above 0.
                numberFormatCombo.setSelectedIndex(-1);

                if (secondFormatLabel == null) {
                    secondFormatLabel = new ELabel("格式(T):", 't');
                } else {
                    secondFormatLabel.setText("格式(T):");
                    secondFormatLabel.setDisplayedMnemonic('t');
                }
                secondFormatLabel.added(panel, leftX, rowY + contentHeight - LayoutMetrics.rowHeight * 2);
                if (secondFormatCombo == null) {
                    secondFormatCombo = new EComboBox(FieldTables.secondFormatItems, listWidth);
                } else {
                    // The combo is emptied and given a fresh model built from the table, so items
                    // from an earlier code 71 visit are not left next to the new ones.
                    secondFormatCombo.removeAllItems();
                    secondFormatCombo.setModel(new DefaultComboBoxModel<String>(FieldTables.secondFormatItems));
                }
                secondFormatCombo.added(panel, leftX, rowY + contentHeight - LayoutMetrics.rowHeight * 2, secondFormatLabel, -1, this);
                // Row 0 of the second format combo adds nothing in buildFieldCode. Only indices
                // above 0 append an entry from the options table for code 71.
                secondFormatCombo.setSelectedIndex(0);

                if (font != null) {
                    secondFormatCombo.setFont(font);
                }

                if (firstCheckBox == null) {
                    firstCheckBox = new ECheckBox("到段落的超链接(H)", false, 'h', this);
                    checkBoxes[0] = firstCheckBox;
                } else {
                    firstCheckBox.setText("到段落的超链接(H)");
                    firstCheckBox.setMnemonic('h');
                    firstCheckBox.setSelected(false);
                }
                firstCheckBox.added(panel, rightX, rowY + LayoutMetrics.rowHeight - 2);
                if (secondCheckBox == null) {
                    secondCheckBox = new ECheckBox("段落位置(P)", false, 'p', this);
                    checkBoxes[1] = secondCheckBox;
                } else {
                    secondCheckBox.setText("段落位置(P)");
                    secondCheckBox.setMnemonic('p');
                    secondCheckBox.setSelected(false);
                }
                secondCheckBox.added(panel, rightX, rowY + LayoutMetrics.rowHeight - 2
                        + firstCheckBox.getPreferredSize().height + LayoutMetrics.vGap);

                // All eight widgets are recorded, including the two labels passed along with the
                // combos, so clearPanel can remove them when the type changes.
                components = new JComponent[8];
                components[0] = formatLabel;
                components[1] = formatList;
                components[2] = secondFormatLabel;
                components[3] = secondFormatCombo;
                components[4] = firstCheckBox;
                components[5] = secondCheckBox;
                components[6] = numberFormatLabel;
                components[7] = numberFormatCombo;
                break;
            // Code 73 combines the bookmark list with a format combo. It also stacks seven switch
            // checkboxes in the options column, one row apart.
            case 73:
                showAdvancedPane(false);
                if (formatLabel == null) {
                    formatLabel = new ELabel("书签名称(N):", 'n');
                } else {
                    formatLabel.setText("书签名称(N):");
                    formatLabel.setDisplayedMnemonic('n');
                }
                formatLabel.added(panel, leftX, rowY);
                if (bookmarkNames == null) {
                    if (host != null) {
                        bookmarkNames = (String[]) host.execute(null, 11, 30);
                    }
                    bookmarkNames[0] = "(无)";
                    String switchValue = FieldCodeUtil.getArgument((String) args.get(2), 73);
                    if (switchValue != null && switchValue.length() > 0) {
                        boolean exist = false;
                        for (int j = 0; j < bookmarkNames.length; j++) {
                            if (bookmarkNames[j] != null && bookmarkNames[j].equals(switchValue)) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            String[] refNames = new String[bookmarkNames.length + 1];
                            System.arraycopy(bookmarkNames, 0, refNames, 0, bookmarkNames.length);
                            refNames[bookmarkNames.length] = switchValue;
                            bookmarkNames = refNames;
                        }
                    }
                }
                options = bookmarkNames;
                if (formatList == null) {
                    formatList = new EList(bookmarkNames, listWidth, mediumListHeight, true);
                    formatList.addListSelectionListener(this);
                    formatList.addMouseListener(this);
                    formatList.setTitleLabel(formatLabel);
                    formatList.added(panel, leftX, rowY, formatLabel, -1, this);
                } else {
                    formatList.setListData(bookmarkNames);
                    formatList.setTitleLabel(formatLabel);
                    formatList.setBounds(leftX, rowY + LayoutMetrics.rowHeight, listWidth, mediumListHeight);
                    formatList.setVisible(true);
                    formatList.setFont(UIConstants.FONT);
                    formatList.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
                }
                EBeanUtilities.setBounds(formatList.getParent().getParent(), panel,
                        leftX, rowY + LayoutMetrics.rowHeight, listWidth, mediumListHeight);
                if (bookmarkNames.length > 0) {
                    formatList.setSelectedIndex(0);
                    formatList.ensureIndexIsVisible(0);
                } else {
                    formatList.clearSelection();
                }

                if (thirdFormatLabel == null) {
                    thirdFormatLabel = new ELabel("格式(T):", 't');
                } else {
                    thirdFormatLabel.setText("格式(T):");
                    thirdFormatLabel.setDisplayedMnemonic('t');
                }
                if (formatCombo == null) {
                    // The combo's items come from thirdFormatItems, but buildFieldCode takes the
                    // switch text from the options table at the same index. The two tables must
                    // stay aligned row by row.
                    formatCombo = new EComboBox(FieldTables.thirdFormatItems, listWidth);
                } else {
                    formatCombo.removeAllItems();
                    formatCombo.setModel(new DefaultComboBoxModel<String>(FieldTables.thirdFormatItems));
                }
                // thirdFormatLabel is passed along with the combo when it is added, rather than
                // being placed on its own.
                formatCombo.added(panel, leftX, rowY + contentHeight - LayoutMetrics.rowHeight * 2, thirdFormatLabel, -1, this);
                formatCombo.setSelectedIndex(0);

                if (firstCheckBox == null) {
                    firstCheckBox = new ECheckBox("包括并递增引用编号(E)", false, 'e', this);
                    checkBoxes[0] = firstCheckBox;
                } else {
                    firstCheckBox.setText("包括并递增引用编号(E)");
                    firstCheckBox.setMnemonic('e');
                    firstCheckBox.setSelected(false);
                }
                // The k-th box (counting from 0) lands at rowY + rowHeight - 2 + k × (preferred
                // height + vGap). Example: with height 20 and vGap 5 the seventh box, k = 6, is
                // 150 pixels below the first.
                firstCheckBox.added(panel, rightX, rowY + LayoutMetrics.rowHeight - 2);
                if (secondCheckBox == null) {
                    secondCheckBox = new ECheckBox("到段落的超链接(H)", false, 'h', this);
                    checkBoxes[1] = secondCheckBox;
                } else {
                    secondCheckBox.setText("到段落的超链接(H)");
                    secondCheckBox.setMnemonic('h');
                    secondCheckBox.setSelected(false);
                }
                secondCheckBox.added(panel, rightX, rowY + LayoutMetrics.rowHeight - 2
                        + firstCheckBox.getPreferredSize().height + LayoutMetrics.vGap);
                if (thirdCheckBox == null) {
                    thirdCheckBox = new ECheckBox("来自已标记段落的段落号(M)", false, 'm', this);
                    checkBoxes[2] = thirdCheckBox;
                } else {
                    thirdCheckBox.setText("来自已标记段落的段落号(M)");
                    thirdCheckBox.setMnemonic('m');
                    thirdCheckBox.setSelected(false);
                }
                thirdCheckBox.added(panel, rightX, rowY + LayoutMetrics.rowHeight - 2
                        + firstCheckBox.getPreferredSize().height * 2 + LayoutMetrics.vGap * 2);
                if (fourthCheckBox == null) {
                    fourthCheckBox = new ECheckBox("段落相关位置(P)", false, 'p', this);
                    checkBoxes[3] = fourthCheckBox;
                } else {
                    fourthCheckBox.setText("段落相关位置(P)");
                    fourthCheckBox.setMnemonic('p');
                    fourthCheckBox.setSelected(false);
                }
                fourthCheckBox.added(panel, rightX, rowY + LayoutMetrics.rowHeight - 2
                        + firstCheckBox.getPreferredSize().height * 3 + LayoutMetrics.vGap * 3);
                if (fifthCheckBox == null) {
                    fifthCheckBox = new ECheckBox("相关上下文中的段落号(X)", false, 'x', this);
                    checkBoxes[4] = fifthCheckBox;
                } else {
                    fifthCheckBox.setText("相关上下文中的段落号(X)");
                    fifthCheckBox.setMnemonic('x');
                    fifthCheckBox.setSelected(false);
                }
                fifthCheckBox.added(panel, rightX, rowY + LayoutMetrics.rowHeight - 2
                        + firstCheckBox.getPreferredSize().height * 4 + LayoutMetrics.vGap * 4);
                if (sixthCheckBox == null) {
                    sixthCheckBox = new ECheckBox("取消所有没有分隔符号的字符(S)", false, 's', this);
                    checkBoxes[5] = sixthCheckBox;
                } else {
                    sixthCheckBox.setText("取消所有没有分隔符号的字符(S)");
                    sixthCheckBox.setMnemonic('s');
                    sixthCheckBox.setSelected(false);
                }
                sixthCheckBox.added(panel, rightX, rowY + LayoutMetrics.rowHeight - 2
                        + firstCheckBox.getPreferredSize().height * 5 + LayoutMetrics.vGap * 5);
                if (seventhCheckBox == null) {
                    seventhCheckBox = new ECheckBox("全部上下文的段落号(G)", false, 'g', this);
                    checkBoxes[6] = seventhCheckBox;
                } else {
                    seventhCheckBox.setText("全部上下文的段落号(G)");
                    seventhCheckBox.setMnemonic('g');
                    seventhCheckBox.setSelected(false);
                }
                seventhCheckBox.added(panel, rightX, rowY + LayoutMetrics.rowHeight - 2
                        + firstCheckBox.getPreferredSize().height * 6 + LayoutMetrics.vGap * 6);

                components = new JComponent[11];
                components[0] = formatLabel;
                components[1] = formatList;
                components[2] = thirdFormatLabel;
                components[3] = formatCombo;
                components[4] = firstCheckBox;
                components[5] = secondCheckBox;
                components[6] = thirdCheckBox;
                components[7] = fourthCheckBox;
                components[8] = fifthCheckBox;
                components[9] = sixthCheckBox;
                components[10] = seventhCheckBox;
                break;
            case 74: // 样式引用
                showAdvancedPane(false);
                if (formatLabel == null) {
                    formatLabel = new ELabel("样式名(N):", 'n');
                } else {
                    formatLabel.setText("样式名(N):");
                    formatLabel.setDisplayedMnemonic('n');
                }
                formatLabel.added(panel, leftX, rowY);
                // Style names are fetched once with a host request and cached, in the same way as
                // bookmarks but with no "(无)" entry. For code 74, index 0 is therefore a real
                // style.
                if (styleNames == null) {
                    if (host != null) {
                        styleNames = (String[]) host.execute(null, 11, 32);
                    }
                }
                options = styleNames;
                if (formatList == null) {
                    formatList = new EList(styleNames, listWidth, mediumListHeight, true);
                    formatList.addListSelectionListener(this);
                    formatList.addMouseListener(this);
                    formatList.setTitleLabel(formatLabel);
                    formatList.added(panel, leftX, rowY, formatLabel, -1, this);
                } else {
                    formatList.setListData(styleNames);
                    formatList.setTitleLabel(formatLabel);
                    formatList.setBounds(leftX, rowY + LayoutMetrics.rowHeight, listWidth, mediumListHeight);
                    formatList.setVisible(true);
                    formatList.setFont(UIConstants.FONT);
                    formatList.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
                }
                EBeanUtilities.setBounds(formatList.getParent().getParent(), panel,
                        leftX, rowY + LayoutMetrics.rowHeight, listWidth, mediumListHeight);
                // An empty style list leaves nothing selected. buildFieldCode then writes the
                // field code without a style name, because it checks for an index below 0.
                if (styleNames.length > 0) {
                    formatList.setSelectedIndex(0);
                    formatList.ensureIndexIsVisible(0);
                } else {
                    formatList.clearSelection();
                }

                if (firstCheckBox == null) {
                    firstCheckBox = new ECheckBox("从页面底端向顶端搜索(B)", false, 'b', this);
                    checkBoxes[0] = firstCheckBox;
                } else {
                    firstCheckBox.setText("从页面底端向顶端搜索(B)");
                    firstCheckBox.setMnemonic('b');
                    firstCheckBox.setSelected(false);
                }
                // The six style-reference boxes are stacked by rowHeight steps plus one extra vGap
                // per row, rather than by the checkbox's preferred height as in code 73.
                firstCheckBox.added(panel, rightX, rowY + LayoutMetrics.rowHeight - 2);
                if (secondCheckBox == null) {
                    secondCheckBox = new ECheckBox("插入段落编号(G)", false, 'g', this);
                    checkBoxes[1] = secondCheckBox;
                } else {
                    secondCheckBox.setText("插入段落编号(G)");
                    secondCheckBox.setMnemonic('g');
                    secondCheckBox.setSelected(false);
                }
                secondCheckBox.added(panel, rightX, rowY + LayoutMetrics.rowHeight * 2 - 2 + LayoutMetrics.vGap);
                if (thirdCheckBox == null) {
                    thirdCheckBox = new ECheckBox("插入段落位置(P)", false, 'p', this);
                    checkBoxes[2] = thirdCheckBox;
                } else {
                    thirdCheckBox.setText("插入段落位置(P)");
                    thirdCheckBox.setMnemonic('p');
                    thirdCheckBox.setSelected(false);
                }
                thirdCheckBox.added(panel, rightX, rowY + LayoutMetrics.rowHeight * 3 - 2 + LayoutMetrics.vGap * 2);
                if (fourthCheckBox == null) {
                    fourthCheckBox = new ECheckBox("在相关上下文中插入段落号(X)", false, 'x', this);
                    checkBoxes[3] = fourthCheckBox;
                } else {
                    fourthCheckBox.setText("在相关上下文中插入段落号(X)");
                    fourthCheckBox.setMnemonic('x');
                    fourthCheckBox.setSelected(false);
                }
                fourthCheckBox.added(panel, rightX, rowY + LayoutMetrics.rowHeight * 4 - 2 + LayoutMetrics.vGap * 3);
                if (fifthCheckBox == null) {
                    fifthCheckBox = new ECheckBox("取消所有没有分隔符号的字符(D)", false, 'd', this);
                    checkBoxes[4] = fifthCheckBox;
                } else {
                    fifthCheckBox.setText("取消所有没有分隔符号的字符(D)");
                    fifthCheckBox.setMnemonic('d');
                    fifthCheckBox.setSelected(false);
                }
                fifthCheckBox.added(panel, rightX, rowY + LayoutMetrics.rowHeight * 5 - 2 + LayoutMetrics.vGap * 4);
                if (sixthCheckBox == null) {
                    sixthCheckBox = new ECheckBox("在全部上下文中插入段落号(S)", false, 's', this);
                    checkBoxes[5] = sixthCheckBox;
                } else {
                    sixthCheckBox.setText("在全部上下文中插入段落号(S)");
                    sixthCheckBox.setMnemonic('s');
                    sixthCheckBox.setSelected(false);
                }
                sixthCheckBox.added(panel, rightX, rowY + LayoutMetrics.rowHeight * 6 - 2 + LayoutMetrics.vGap * 5);

                components = new JComponent[8];
                components[0] = formatLabel;
                components[1] = formatList;
                components[2] = firstCheckBox;
                components[3] = secondCheckBox;
                components[4] = thirdCheckBox;
                components[5] = fourthCheckBox;
                components[6] = fifthCheckBox;
                components[7] = sixthCheckBox;
                break;
            case 75:
            case 76:
            case 78:
            case 79:
            case 80: {
                showAdvancedPane(false);
                // The date and time types put the picture input line at the top and a list of
                // ready-made formats below it. Picking a format copies its sample into the input.
                if (fieldLabel == null) {
                    fieldLabel = new ELabel("日期格式(D):", 'D');
                } else {
                    fieldLabel.setText("日期格式(D):");
                    fieldLabel.setDisplayedMnemonic('D');
                }
                if (inputField == null) {
                    inputField = new ETextField();
                }
                inputField.added(panel, leftX, rowY, fieldLabel, -1, this);
                inputField.setSize(listWidth, inputField.getPreferredSize().height);
                inputField.setVisible(true);
                inputField.setEditable(true);
                inputField.setText("");

                // The list starts below the label row, the input's height and one gap. Example:
                // with rowHeight 20, input height 24 and vGap 5 it is 49 below rowY.
                int nextY = rowY + LayoutMetrics.rowHeight + inputField.getPreferredSize().height + LayoutMetrics.vGap;
                // Date formats are loaded once per dialog. Edit mode builds them from the
                // document, the existing code and the Boolean at args index 3; insert mode asks
                // the host. The array is then reused for every date type.
                if (dateFormats == null) {
                    if (mode == 1) {
                        dateFormats = FieldCodeUtil.loadDateFormats(host.getIMainControl(),
                                (String) args.get(2), (Boolean) args.get(3));
                    } else {
                        if (host != null) {
                            dateFormats = (String[]) host.execute(null, 11, 34);
                        }
                    }
                }
                // keepList records whether the list existed before this call. That decides whether
                // the sample for row 0 must be written into the input line.
                boolean keepList = true;
                if (formatList == null) {
                    formatList = new EList(dateFormats, listWidth, tallListHeight, true);
                    formatList.addListSelectionListener(this);
                    formatList.addMouseListener(this);
                    formatList.added(panel, leftX, nextY, null, -1, this);
                    keepList = false;
                } else {
                    formatList.setListData(dateFormats);
                    formatList.setVisible(true);
                    formatList.setFont(UIConstants.FONT);
                    formatList.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
                }
                formatList.needHorScroll();
                // options still comes from the code's table, but for date codes valueChanged and
                // mousePressed read dateSamples, not options, so that table is not consulted here.
                options = FieldTables.optionsByCode[code - 50];
                EBeanUtilities.setBounds(formatList.getParent().getParent(), panel, leftX,
                        nextY, listWidth, tallListHeight);
                formatList.setSelectedIndex(0);
                // 新建的列表需要用示例格式填充输入行
                if (!keepList) {
                    String[] dateSamples = FieldCodeUtil.getDateSamples(host.getIMainControl());
                    inputField.setText(dateSamples[formatList.getSelectedIndex()]);
                }
                formatList.ensureIndexIsVisible(0);

                // Only code 76 gets the checkbox. Its long label is placed inside a scroll pane
                // created once, two line heights tall and rightWidth wide, with a horizontal
                // scrollbar when the text overflows.
                if (code == 76) {
                    if (firstCheckBox == null) {
                        firstCheckBox = new ECheckBox("从“插入”菜单插入最后使用的格式日期(L)", false, 'l', this);
                        checkBoxes[0] = firstCheckBox;
                    } else {
                        firstCheckBox.setText("从“插入”菜单插入最后使用的格式日期(L)");
                        firstCheckBox.setMnemonic('l');
                        firstCheckBox.setSelected(false);
                    }
                    if (scrollPane == null) {
                        scrollPane = EBeanUtilities.getPane(firstCheckBox, 16);
                        if (scrollPane instanceof GestureScrollPane) {
                            int mode = ((GestureScrollPane) scrollPane).mode;
                            ((GestureScrollPane) scrollPane).mode = mode | 0x200;
                        }
                        scrollPane.setBorder(null);
                        scrollPane.getViewport().getView().setBackground(UIConstants.C2019_PANEL);
                        scrollPane.getViewport().setBorder(null);
                        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                    }
                    // The pane is added afresh on each visit. clearPanel removes scrollPane
                    // explicitly because components holds the checkbox, not the pane.
                    EBeanUtilities.added(scrollPane, panel, rightX, rowY + LayoutMetrics.rowHeight - 2, rightWidth,
                            2 * LayoutMetrics.lineHeight);
                    components = new JComponent[4];
                    components[0] = formatList;
                    components[1] = inputField;
                    components[2] = fieldLabel;
                    components[3] = firstCheckBox;
                } else {
                    if (emptyHintLabel == null) {
                        emptyHintLabel = new ELabel("此域没有合适的域选项");
                    }
                    emptyHintLabel.added(panel, rightX + (rightWidth - emptyHintLabel.getPreferredSize().width) / 2,
                            rowY + (contentHeight - LayoutMetrics.rowHeight) / 2);
                    components = new JComponent[4];
                    components[0] = formatList;
                    components[1] = inputField;
                    components[2] = fieldLabel;
                    components[3] = emptyHintLabel;
                }
                break;
            }
            case 81:
                showAdvancedPane(true);
                disabledFlags[4] = disabledFlags[3] = disabledFlags[2] = disabledFlags[1] = disabledFlags[0] = false;
                if (formatLabel == null) {
                    formatLabel = new ELabel("单击下面的按钮可设置高级域选项");
                } else {
                    formatLabel.setText("单击下面的按钮可设置高级域选项");
                }
                formatLabel.added(panel, leftX, rowY);
                if (advancedButton == null) {
                    advancedButton = new EButton("索引(X)...", 'x');
                    advancedButton.addActionListener(this);
                } else {
                    advancedButton.setText("索引(X)...");
                    advancedButton.setMnemonic('x');
                }
                advancedButton.added(panel, leftX + LayoutMetrics.rowHeight, rowY + LayoutMetrics.rowHeight + LayoutMetrics.vGap,
                        listWidth - LayoutMetrics.rowHeight, this);
                components = new JComponent[2];
                components[0] = formatLabel;
                components[1] = advancedButton;
                break;
            case 86:
                showAdvancedPane(true);
                disabledFlags[4] = disabledFlags[3] = disabledFlags[2] = disabledFlags[1] = disabledFlags[0] = false;
                if (formatLabel == null) {
                    formatLabel = new ELabel("单击下面的按钮可设置高级域选项");
                } else {
                    formatLabel.setText("单击下面的按钮可设置高级域选项");
                }
                formatLabel.added(panel, leftX, rowY);
                if (advancedButton == null) {
                    advancedButton = new EButton("目录(T)...", 't');
                    advancedButton.addActionListener(this);
                } else {
                    advancedButton.setText("目录(T)...");
                    advancedButton.setMnemonic('t');
                }
                advancedButton.added(panel, leftX + LayoutMetrics.rowHeight, rowY + LayoutMetrics.rowHeight + LayoutMetrics.vGap,
                        listWidth - LayoutMetrics.rowHeight, this);
                components = new JComponent[2];
                components[0] = formatLabel;
                components[1] = advancedButton;
                break;
            case 87: {
                showAdvancedPane(true);
                disabledFlags[4] = disabledFlags[3] = disabledFlags[2] = disabledFlags[1] = disabledFlags[0] = false;
                if (formatLabel == null) {
                    formatLabel = new ELabel("单击下面的按钮可设置高级域选项");
                } else {
                    formatLabel.setText("单击下面的按钮可设置高级域选项");
                }
                formatLabel.added(panel, leftX, rowY);
                // The button is widened if its label needs more room. Example: listWidth 164 and
                // rowHeight 20 give 144; a label 130 wide plus two 10-pixel gaps needs 150, so the
                // button is 150 wide.
                int width = listWidth - LayoutMetrics.rowHeight;
                int buttonWidth = 2 * LayoutMetrics.hGap + fontMetrics.stringWidth("标记索引项(M)...");
                width = Math.max(width, buttonWidth);
                if (advancedButton == null) {
                    advancedButton = new EButton("标记索引项(M)...", 'm');
                    advancedButton.addActionListener(this);
                } else {
                    advancedButton.setText("标记索引项(M)...");
                    advancedButton.setMnemonic('m');
                }
                advancedButton.added(panel, leftX + LayoutMetrics.rowHeight, rowY + LayoutMetrics.rowHeight + LayoutMetrics.vGap,
                        width, this);
                components = new JComponent[2];
                components[0] = formatLabel;
                components[1] = advancedButton;
                break;
            }
            case 88:
            case 89:
            case 95:
            case 100:
            case 102:
            case 109:
            case 110:
            case 111: {
                showAdvancedPane(false);
                // These types share one layout and differ only in the caption above the input
                // line. Types not named here get "新名称:".
                if (code == 100) {
                    if (fieldLabel == null) {
                        fieldLabel = new ELabel("新主题:");
                    } else {
                        fieldLabel.setText("新主题:");
                    }
                } else if (code == 95) {
                    if (fieldLabel == null) {
                        fieldLabel = new ELabel("新关键词:");
                    } else {
                        fieldLabel.setText("新关键词:");
                    }
                } else if (code == 109) {
                    if (fieldLabel == null) {
                        fieldLabel = new ELabel("新地址:");
                    } else {
                        fieldLabel.setText("新地址:");
                    }
                } else if (code == 110) {
                    if (fieldLabel == null) {
                        fieldLabel = new ELabel("新缩写:");
                    } else {
                        fieldLabel.setText("新缩写:");
                    }
                } else if (code == 89) {
                    if (fieldLabel == null) {
                        fieldLabel = new ELabel("新批注:");
                    } else {
                        fieldLabel.setText("新批注:");
                    }
                } else if (code == 102) {
                    if (fieldLabel == null) {
                        fieldLabel = new ELabel("新标题:");
                    } else {
                        fieldLabel.setText("新标题:");
                    }
                } else if (fieldLabel == null) {
                    fieldLabel = new ELabel("新名称:");
                } else {
                    fieldLabel.setText("新名称:");
                }
                fieldLabel.setDisplayedMnemonic(':');
                if (inputField == null) {
                    inputField = new ETextField();
                }
                inputField.setEditable(true);
                inputField.setText("");
                inputField.added(panel, leftX, rowY, fieldLabel, -1, this);
                inputField.setSize(listWidth, inputField.getPreferredSize().height);
                inputField.setVisible(true);

                if (formatLabel == null) {
                    formatLabel = new ELabel("格式(T):", 't');
                } else {
                    formatLabel.setText("格式(T):");
                    formatLabel.setDisplayedMnemonic('t');
                }
                // The format list goes below the input line, one label row lower, in the same way
                // as the date layout.
                int nextY = rowY + LayoutMetrics.rowHeight + inputField.getPreferredSize().height + LayoutMetrics.vGap;
                formatLabel.added(panel, leftX, nextY);
                if (formatList == null) {
                    formatList = new EList(FieldTables.formatItemsByCode[code - 50], listWidth, shortListHeight, true);
                    formatList.addListSelectionListener(this);
                    formatList.addMouseListener(this);
                    formatList.setTitleLabel(formatLabel);
                    formatList.added(panel, leftX, nextY, formatLabel, -1, this);
                } else {
                    formatList.setListData(FieldTables.formatItemsByCode[code - 50]);
                    formatList.setTitleLabel(formatLabel);
                    formatList.setBounds(leftX, nextY + LayoutMetrics.rowHeight, listWidth, shortListHeight);
                    formatList.setVisible(true);
                    formatList.setFont(UIConstants.FONT);
                    formatList.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
                }
                options = FieldTables.optionsByCode[code - 50];
                EBeanUtilities.setBounds(formatList.getParent().getParent(), panel, leftX,
                        nextY + LayoutMetrics.rowHeight, listWidth, shortListHeight);
                // Row 0 selected here makes valueChanged set selectedValue to null. The built code
                // then carries only the typed text and no format switch.
                formatList.setSelectedIndex(0);
                formatList.ensureIndexIsVisible(0);

                if (emptyHintLabel == null) {
                    emptyHintLabel = new ELabel("此域没有合适的域选项");
                }
                emptyHintLabel.added(panel, rightX + (rightWidth - emptyHintLabel.getPreferredSize().width) / 2,
                        rowY + (contentHeight - LayoutMetrics.rowHeight) / 2);
                components = new JComponent[5];
                components[0] = fieldLabel;
                components[1] = inputField;
                components[2] = formatLabel;
                components[3] = formatList;
                components[4] = emptyHintLabel;
                break;
            }
            case 90: { // 公式
                showAdvancedPane(false);
                if (formatLabel == null) {
                    formatLabel = new ELabel("属性(P):", 'p');
                } else {
                    formatLabel.setText("属性(P):");
                    formatLabel.setDisplayedMnemonic('p');
                }
                formatLabel.added(panel, leftX, rowY);
                options = FieldTables.formatItemsByCode[code - 50];
                // Format names from the document's settings are merged with the fixed table into a
                // new array that is then sorted. The table itself is never sorted in place, and
                // with no extra names options is the table unchanged.
                String[] docExtras = host.getIMainControl().getDocument().getSettings().getFormatNames();
                if (docExtras != null && docExtras.length > 0) {
                    String[] extraOptions = new String[options.length + docExtras.length];
                    System.arraycopy(options, 0, extraOptions, 0, options.length);
                    System.arraycopy(docExtras, 0, extraOptions, options.length, docExtras.length);
                    options = extraOptions;
                    DlgUtility.sort(options, false);
                }
                if (formatList == null) {
                    formatList = new EList(options, listWidth, mediumListHeight, true);
                    formatList.addListSelectionListener(this);
                    formatList.addMouseListener(this);
                    formatList.setTitleLabel(formatLabel);
                    formatList.added(panel, leftX, rowY, formatLabel, -1, this);
                } else {
                    formatList.setListData(options);
                    formatList.setTitleLabel(formatLabel);
                    formatList.setBounds(leftX, rowY + LayoutMetrics.rowHeight, listWidth, mediumListHeight);
                    formatList.setVisible(true);
                    formatList.setFont(UIConstants.FONT);
                    formatList.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
                }
                EBeanUtilities.setBounds(formatList.getParent().getParent(), panel, leftX,
                        rowY + LayoutMetrics.rowHeight, listWidth, mediumListHeight);
                // Row 0 of the possibly sorted list is selected. buildFieldCode trims and quotes
                // whichever entry is selected at confirm time.
                formatList.setSelectedIndex(0);
                formatList.ensureIndexIsVisible(0);

                if (emptyHintLabel == null) {
                    emptyHintLabel = new ELabel("此域没有合适的域选项");
                }
                emptyHintLabel.added(panel, rightX + (rightWidth - emptyHintLabel.getPreferredSize().width) / 2,
                        rowY + (contentHeight - LayoutMetrics.rowHeight) / 2);
                components = new JComponent[3];
                components[0] = formatList;
                components[1] = formatLabel;
                components[2] = emptyHintLabel;
                break;
            }
            case 91:
            case 101:
                showAdvancedPane(false);
                if (formatLabel == null) {
                    formatLabel = new ELabel("格式(T):", 't');
                } else {
                    formatLabel.setText("格式(T):");
                    formatLabel.setDisplayedMnemonic('t');
                }
                formatLabel.added(panel, leftX, rowY);
                if (formatList == null) {
                    formatList = new EList(FieldTables.formatItemsByCode[code - 50], listWidth, shortListHeight, true);
                    formatList.addListSelectionListener(this);
                    formatList.addMouseListener(this);
                    formatList.setTitleLabel(formatLabel);
                    formatList.added(panel, leftX, rowY, formatLabel, -1, this);
                } else {
                    formatList.setListData(FieldTables.formatItemsByCode[code - 50]);
                    formatList.setTitleLabel(formatLabel);
                    formatList.setBounds(leftX, rowY + LayoutMetrics.rowHeight, listWidth, shortListHeight);
                    formatList.setVisible(true);
                    formatList.setFont(UIConstants.FONT);
                    formatList.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
                }
                options = FieldTables.optionsByCode[code - 50];
                EBeanUtilities.setBounds(formatList.getParent().getParent(), panel, leftX,
                        rowY + LayoutMetrics.rowHeight, listWidth, shortListHeight);
                formatList.setSelectedIndex(0);
                formatList.ensureIndexIsVisible(0);
                // A single checkbox adds the first switch name for these two types when checked.
                // buildFieldCode reads firstCheckBox directly here, not checkBoxes.
                if (firstCheckBox == null) {
                    firstCheckBox = new ECheckBox("添加路径到文件名(P)", false, 'p', this);
                    checkBoxes[0] = firstCheckBox;
                } else {
                    firstCheckBox.setText("添加路径到文件名(P)");
                    firstCheckBox.setMnemonic('p');
                    firstCheckBox.setSelected(false);
                }
                firstCheckBox.added(panel, rightX, rowY + LayoutMetrics.rowHeight - 2);
                components = new JComponent[3];
                components[0] = formatLabel;
                components[1] = formatList;
                components[2] = firstCheckBox;
                break;
            // 文件大小
            case 93: {
                showAdvancedPane(false);
                if (formatLabel == null) {
                    formatLabel = new ELabel("格式(T):", 't');
                } else {
                    formatLabel.setText("格式(T):");
                    formatLabel.setDisplayedMnemonic('t');
                }
                formatLabel.added(panel, leftX, rowY);
                // The file-size type reuses the numeric layout: a format list, number picture
                // input and preset list. It adds two size-unit checkboxes, so buildFieldCode
                // handles code 93 together with the numeric group.
                if (formatList == null) {
                    formatList = new EList(FieldTables.formatItemsByCode[code - 50], listWidth,
                            shortListHeight + 13, true);
                    formatList.addListSelectionListener(this);
                    formatList.addMouseListener(this);
                    formatList.setTitleLabel(formatLabel);
                    formatList.added(panel, leftX, rowY, formatLabel, -1, this);
                } else {
                    formatList.setListData(FieldTables.formatItemsByCode[code - 50]);
                    formatList.setTitleLabel(formatLabel);
                    formatList.setBounds(leftX, rowY + LayoutMetrics.rowHeight,
                            listWidth, shortListHeight + 13);
                    formatList.setVisible(true);
                    formatList.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
                }

                if (font != null) {
                    formatList.setFont(font);
                }
                options = FieldTables.optionsByCode[code - 50];
                EBeanUtilities.setBounds(formatList.getParent().getParent(), panel, leftX,
                        rowY + LayoutMetrics.rowHeight, listWidth, shortListHeight + UIConstants.DPIAdjust(13));
                formatList.setSelectedIndex(0);
                formatList.ensureIndexIsVisible(0);

                int shortCut = shortListHeight + LayoutMetrics.rowHeight * 3;
                if (numberLabel == null) {
                    numberLabel = new ELabel("数字格式(U):", 'u');
                }
                if (inputField == null) {
                    inputField = new ETextField();
                }
                inputField.setEditable(true);
                inputField.setText("");
                inputField.added(panel, leftX, shortCut + LayoutMetrics.rowHeight);
                inputField.setSize(listWidth, inputField.getPreferredSize().height);
                inputField.setVisible(true);

                if (numberList == null) {
                    numberList = new EList(FieldTables.NUMBER_FORMATS, listWidth, tallListHeight, true);
                    numberList.addListSelectionListener(this);
                    numberList.addMouseListener(this);
                    numberList.added(panel, leftX, shortCut, numberLabel, -1, this);
                    EBeanUtilities.setBounds(numberList.getParent().getParent(), panel, leftX,
                            shortCut + LayoutMetrics.rowHeight * 2, listWidth, shortListHeight);
                    numberList.setTitleLabel(numberLabel);
                    numberList.clearSelection();
                } else {
                    if (numberList.getSelectedIndex() > -1) {
                        numberList.clearSelection();
                    }
                    numberList.setVisible(true);
                }
                numberList.ensureIndexIsVisible(0);

                if (firstCheckBox == null) {
                    firstCheckBox = new ECheckBox("以 KB 表示的文件大小(K)", false, 'k', this);
                    checkBoxes[0] = firstCheckBox;
                } else {
                    firstCheckBox.setText("以 KB 表示的文件大小(K)");
                    firstCheckBox.setMnemonic('k');
                    firstCheckBox.setSelected(false);
                }
                firstCheckBox.added(panel, rightX, rowY + LayoutMetrics.rowHeight - 2);
                if (secondCheckBox == null) {
                    secondCheckBox = new ECheckBox("以 MB 表示的文件大小(M)", false, 'm', this);
                    checkBoxes[1] = secondCheckBox;
                } else {
                    secondCheckBox.setText("以 MB 表示的文件大小(M)");
                    secondCheckBox.setMnemonic('m');
                    secondCheckBox.setSelected(false);
                }
                // The second box is placed from the first box's actual y plus the fixed checkbox
                // height and two gaps, rather than from its preferred size.
                secondCheckBox.added(panel, rightX, firstCheckBox.getY() + LayoutMetrics.checkBoxHeight + 2 * LayoutMetrics.vGap);
                components = new JComponent[5];
                components[0] = formatList;
                components[1] = inputField;
                components[2] = numberList;
                components[3] = firstCheckBox;
                components[4] = secondCheckBox;
                break;
            }
            //信息域
            case 94: {
                showAdvancedPane(false);
                if (fieldLabel == null) {
                    fieldLabel = new ELabel("新值:", ':');
                } else {
                    fieldLabel.setText("新值:");
                    fieldLabel.setDisplayedMnemonic(':');
                }
                fieldLabel.added(panel, leftX, rowY);
                //输入框
                if (inputField == null) {
                    inputField = new ETextField();
                }
                inputField.setEditable(true);
                inputField.setText("");
                inputField.added(panel, leftX, rowY, fieldLabel, -1, this);
                inputField.setSize(listWidth, inputField.getPreferredSize().height);
                inputField.setVisible(true);

                if (formatLabel == null) {
                    formatLabel = new ELabel("信息分类(N):", 'n');
                } else {
                    formatLabel.setText("信息分类(N):");
                    formatLabel.setDisplayedMnemonic('n');
                }
                // The category list starts below the value input. Its height is tallListHeight
                // less three rows and a gap, which leaves room for the format combo below.
                int nextY = rowY + LayoutMetrics.rowHeight + inputField.getPreferredSize().height + LayoutMetrics.vGap;
                formatLabel.added(panel, leftX, nextY);

                // options holds the category keywords. buildFieldCode writes
                // options[selectedIndex] right after the field code, before any quoted value.
                options = FieldTables.formatItemsByCode[code - 50];
                //信息列表
                if (formatList == null) {
                    formatList = new EList(options, listWidth, tallListHeight - 3 * LayoutMetrics.rowHeight - LayoutMetrics.vGap, true);
                    formatList.addListSelectionListener(this);
                    formatList.addMouseListener(this);
                    formatList.setTitleLabel(formatLabel);
                    formatList.added(panel, leftX, nextY, formatLabel, -1, this);
                } else {
                    formatList.setListData(options);
                    formatList.setTitleLabel(formatLabel);
                    formatList.setBounds(leftX, nextY + LayoutMetrics.rowHeight, listWidth,
                            tallListHeight - 3 * LayoutMetrics.rowHeight - LayoutMetrics.vGap);
                    formatList.setVisible(true);
                    formatList.setFont(UIConstants.FONT);
                    formatList.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
                }
                EBeanUtilities.setBounds(formatList.getParent().getParent(), panel, leftX,
                        nextY + LayoutMetrics.rowHeight, listWidth, tallListHeight - 3 * LayoutMetrics.rowHeight - LayoutMetrics.vGap);
                formatList.setSelectedIndex(0);
                formatList.ensureIndexIsVisible(0);

                //组合框
                if (thirdFormatLabel == null) {
                    thirdFormatLabel = new ELabel("格式(T):", 't');
                }
                if (formatCombo == null) {
                    formatCombo = new EComboBox(FieldTables.thirdFormatItems, listWidth);
                }
                // The format combo sits at rowY + tallListHeight + vGap, below the shortened
                // category list. Combo index 0 adds nothing to the built code.
                formatCombo.added(panel, leftX, rowY + tallListHeight + LayoutMetrics.vGap, thirdFormatLabel, -1, this);
                formatCombo.setSelectedIndex(0);

                if (emptyHintLabel == null) {
                    emptyHintLabel = new ELabel("此域没有合适的域选项");
                }
                emptyHintLabel.added(panel, rightX + (rightWidth - emptyHintLabel.getPreferredSize().width) / 2,
                        rowY + (contentHeight - LayoutMetrics.rowHeight) / 2);
                components = new JComponent[7];
                components[0] = formatLabel;
                components[1] = formatList;
                components[2] = fieldLabel;
                components[3] = inputField;
                components[4] = thirdFormatLabel;
                components[5] = formatCombo;
                components[6] = emptyHintLabel;
                break;
            }
            case 117: {
                showAdvancedPane(false);
                if (fieldLabel == null) {
                    fieldLabel = new ELabel("域名(N):", 'n');
                } else {
                    fieldLabel.setText("域名(N):");
                    fieldLabel.setDisplayedMnemonic('n');
                }
                if (inputField == null) {
                    inputField = new ETextField();
                }

                inputField.setEditable(true);
                inputField.added(panel, leftX, rowY, fieldLabel, -1, this);
                inputField.setSize(listWidth, inputField.getPreferredSize().height);
                inputField.setVisible(true);
                inputField.setText("");

                if (formatLabel == null) {
                    formatLabel = new ELabel("格式(T):", 't');
                } else {
                    formatLabel.setText("格式(T):");
                    formatLabel.setDisplayedMnemonic('t');
                }
                // Same arrangement as the text-plus-format types: the input for the field name on
                // top, and the format list one label row below it.
                int nextY = rowY + LayoutMetrics.rowHeight + inputField.getPreferredSize().height + LayoutMetrics.vGap;
                formatLabel.added(panel, leftX, nextY);
                if (formatList == null) {
                    formatList = new EList(FieldTables.formatItemsByCode[code - 50], listWidth, shortListHeight, true);
                    formatList.addListSelectionListener(this);
                    formatList.addMouseListener(this);
                    formatList.setTitleLabel(formatLabel);
                    formatList.added(panel, leftX, nextY, formatLabel, -1, this);
                } else {
                    formatList.setListData(FieldTables.formatItemsByCode[code - 50]);
                    formatList.setTitleLabel(formatLabel);
                    formatList.setBounds(leftX, nextY + LayoutMetrics.rowHeight, listWidth, shortListHeight);
                    formatList.setVisible(true);
                    formatList.setFont(UIConstants.FONT);
                    formatList.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
                }
                options = FieldTables.optionsByCode[code - 50];
                EBeanUtilities.setBounds(formatList.getParent().getParent(), panel, leftX,
                        nextY + LayoutMetrics.rowHeight, listWidth, shortListHeight);
                formatList.setSelectedIndex(0);
                formatList.ensureIndexIsVisible(0);

                if (emptyHintLabel == null) {
                    emptyHintLabel = new ELabel("此域没有合适的域选项");
                }
                emptyHintLabel.added(panel, rightX + (rightWidth - emptyHintLabel.getPreferredSize().width) / 2,
                        rowY + (contentHeight - LayoutMetrics.rowHeight) / 2);
                components = new JComponent[5];
                components[0] = fieldLabel;
                components[1] = inputField;
                components[2] = formatLabel;
                components[3] = formatList;
                components[4] = emptyHintLabel;
                break;
            }
            case 124:
            case 125: {
                showAdvancedPane(false);
                if (formatLabel == null) {
                    formatLabel = new ELabel("格式(T):", 't');
                } else {
                    formatLabel.setText("格式(T):");
                    formatLabel.setDisplayedMnemonic('t');
                }
                formatLabel.added(panel, leftX, rowY);
                if (formatList == null) {
                    formatList = new EList(FieldTables.formatItemsByCode[code - 50], listWidth, shortListHeight, true);
                    formatList.addListSelectionListener(this);
                    formatList.addMouseListener(this);
                    formatList.setTitleLabel(formatLabel);
                    formatList.added(panel, leftX, rowY, formatLabel, -1, this);
                } else {
                    formatList.setListData(FieldTables.formatItemsByCode[code - 50]);
                    formatList.setTitleLabel(formatLabel);
                    formatList.setBounds(leftX, rowY + LayoutMetrics.rowHeight, listWidth, shortListHeight);
                    formatList.setVisible(true);
                    formatList.setFont(UIConstants.FONT);
                    formatList.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
                }
                options = FieldTables.optionsByCode[code - 50];
                EBeanUtilities.setBounds(formatList.getParent().getParent(), panel, leftX,
                        rowY + LayoutMetrics.rowHeight, listWidth, shortListHeight);
                formatList.setSelectedIndex(0);
                // selectedValue is set directly, so buildFieldCode has a value even if no
                // selection event reaches valueChanged. For 124 and 125, row 0 is a real choice
                // and is not cleared to null.
                selectedValue = options[formatList.getSelectedIndex()];
                formatList.ensureIndexIsVisible(0);

                if (emptyHintLabel == null) {
                    emptyHintLabel = new ELabel("此域没有合适的域选项");
                }
                emptyHintLabel.added(panel, rightX + (rightWidth - emptyHintLabel.getPreferredSize().width) / 2,
                        rowY + (contentHeight - LayoutMetrics.rowHeight) / 2);
                components = new JComponent[3];
                components[0] = formatList;
                components[1] = formatLabel;
                components[2] = emptyHintLabel;
                break;
            }
            case 126: {
                showAdvancedPane(false);
                if (formatLabel == null) {
                    formatLabel = new ELabel("格式(T):", 't');
                } else {
                    formatLabel.setText("格式(T):");
                    formatLabel.setDisplayedMnemonic('t');
                }
                formatLabel.added(panel, leftX, rowY);
                if (formatList == null) {
                    formatList = new EList(FieldTables.formatItemsByCode[code - 50], listWidth, shortListHeight, true);
                    formatList.addListSelectionListener(this);
                    formatList.addMouseListener(this);
                    formatList.setTitleLabel(formatLabel);
                    formatList.added(panel, leftX, rowY, formatLabel, -1, this);
                } else {
                    formatList.setListData(FieldTables.formatItemsByCode[code - 50]);
                    formatList.setTitleLabel(formatLabel);
                    formatList.setBounds(leftX, rowY + LayoutMetrics.rowHeight, listWidth, shortListHeight);
                    formatList.setVisible(true);
                    formatList.setFont(UIConstants.FONT);
                    formatList.scrollRectToVisible(new Rectangle(1, 1, 1, 1));
                }
                options = FieldTables.optionsByCode[code - 50];
                EBeanUtilities.setBounds(formatList.getParent().getParent(), panel, leftX,
                        rowY + LayoutMetrics.rowHeight, listWidth, shortListHeight);
                formatList.setSelectedIndex(0);
                formatList.ensureIndexIsVisible(0);

                if (fieldLabel == null) {
                    fieldLabel = new ELabel("提示信息(I):", 'i');
                } else {
                    fieldLabel.setText("提示信息(I):");
                    fieldLabel.setDisplayedMnemonic('i');
                }
                if (inputField == null) {
                    inputField = new ETextField();
                }

                inputField.setEditable(true);
                inputField.setText("");
                // The prompt label and input go one row below the format list, which is
                // shortListHeight tall under its own label row.
                fieldLabel.added(panel, leftX, rowY + shortListHeight + LayoutMetrics.rowHeight);
                inputField.added(panel, leftX, rowY + shortListHeight + LayoutMetrics.rowHeight, fieldLabel, -1, this);
                inputField.setSize(listWidth, inputField.getPreferredSize().height);
                inputField.setVisible(true);

                if (emptyHintLabel == null) {
                    emptyHintLabel = new ELabel("此域没有合适的域选项");
                }
                emptyHintLabel.added(panel, rightX + (rightWidth - emptyHintLabel.getPreferredSize().width) / 2,
                        rowY + (contentHeight - LayoutMetrics.rowHeight) / 2);
                components = new JComponent[5];
                components[0] = formatList;
                components[1] = formatLabel;
                components[2] = emptyHintLabel;
                components[3] = fieldLabel;
                components[4] = inputField;
                break;
            }
            default:
                break;
        }
        // The panel's children changed, so a repaint is requested to show the new layout.
        repaint();
    }

    /**
     * 显示高级构件.
     * @param toggled 是否高级构件
     */
    private void showAdvancedPane(boolean toggled) {
        // In advanced mode only the wide title spanning both columns is shown. In normal mode the
        // properties title, the column separator and the options title are shown instead, so the
        // two title sets never appear together.
        propertiesTitle.setVisible(!toggled);
        separator.setVisible(!toggled);
        optionsTitle.setVisible(!toggled);

        advancedTitle.setVisible(toggled);
    }

    /**
     * 清除面板构件.
     */
    private void clearPanel() {
        // On the first layout nothing has been recorded yet, so there is nothing to remove.
        if (components == null) {
            return;
        }
        // scrollPane and formatLabel are removed outside the loop. scrollPane is never listed in
        // components, and formatLabel is removed here even when a layout did not record it.
        if (scrollPane != null) {
            panel.remove(scrollPane);
        }
        if (formatLabel != null) {
            panel.remove(formatLabel);
        }
        // Every recorded widget is handled. Lists are hidden so they can be reused with their
        // existing containers, and inputField is only hidden. Every other widget, the two lists
        // included, is passed to panel.remove and addRemovedComponent.
        int size = components.length;
        for (int i = 0; i < size; i++) {
            if (components[i] == formatList) {
                formatList.setVisible(false);
            } else if (components[i] == numberList) {
                numberList.setVisible(false);
            }
            if (components[i] == inputField) {
                inputField.setVisible(false);
            } else {
                panel.remove(components[i]);
                addRemovedComponent(components[i]);
            }
        }
    }

    /**
     * 建立域代码.
     */
    private void buildFieldCode() {
        // The code starts from the type's template. switchNames is refreshed at the same time, so
        // checkBoxes[i] pairs with switchNames[i] for the current type.
        fieldCode = FieldTables.codes[switchCode - 50];
        switchNames = FieldTables.switchNamesByCode[switchCode - 50];
        // The formula type builds only "=(" and returns at once. It skips every case below and the
        // MERGEFORMAT suffix at the end.
        if (switchCode == 60) {
            fieldText = "=(";
            return;
        }
        switch (switchCode) {
            case 55:
            case 92:
            case 96:
            case 124:
            case 125:
                // A null selectedValue, which comes from row 0 of these lists except for 124 and
                // 125, leaves just a trailing space. Otherwise the value sits between spaces.
                // Example: template "X" and value "Y" give "X Y ".
                fieldText = fieldCode.concat(selectedValue == null ? " " : ' ' + selectedValue + ' ');
                break;
            case 56:
            case 57:
            case 58:
            case 77:
            case 93:
            case 97:
            case 98:
            case 99: {
                // The selected format option is appended after a space. options must have been set
                // for this type by valueChanged or by the layout.
                String concate = ' ' + options[formatList.getSelectedIndex()];
                fieldText = fieldCode.concat(concate);
                //扩展输入数字格式
                String format = inputField.getText();
                // A non-blank picture is trimmed, quoted and placed after \#. Example: template
                // "X", option "Y" and picture "0.00" give X Y \# "0.00" followed by a space, and
                // with keep-format checked \* MERGEFORMAT and a space follow.
                if (format != null && format.trim().length() != 0) {
                    fieldText = fieldText.concat(" \\# \"" + format.trim() + "\"" + ' ');
                } else {
                    fieldText = fieldText.concat(" ");
                }
                // For the file-size type, each checked box appends its switch name. The loop runs
                // over switchNames.length and expects a box to exist at each of those indices.
                if (switchCode == 93) {
                    int size = switchNames.length;
                    for (int i = 0; i < size; i++) {
                        if (checkBoxes[i].isSelected()) {
                            fieldText += (' ' + switchNames[i]);
                        }
                    }
                    fieldText = fieldText.concat(" ");
                }
                break;
            }
            case 64: {
                // The name comes from captionNames at the selected index and is quoted. A
                // selection of -1 would fail, which is why layoutForCode selects row 0 for this
                // type.
                String name = captionNames[formatList.getSelectedIndex()];
                fieldText = fieldCode.concat(" \"" + name + "\"" + ' ');
                break;
            }
            case 70:
            case 74: {
                // Codes 70 and 74 leave out the name only when nothing is selected. The selected
                // entry, "(无)" included, is otherwise quoted and appended.
                if (formatList.getSelectedIndex() < 0) {
                    fieldText = fieldCode;
                } else {
                    fieldText = fieldCode.concat(" \"" + formatList.getSelectedValue().toString() + "\"");
                }
                int size = switchNames.length;
                for (int i = 0; i < size; i++) {
                    if (checkBoxes[i].isSelected()) {
                        fieldText += (' ' + switchNames[i]);
                    }
                }
                fieldText = fieldText.concat(" ");
                break;
            }
            case 71: {
                // Codes 71 and 73 treat index 0 as "no bookmark", because layoutForCode put "(无)"
                // into entry 0 of the shared name array.
                if (formatList.getSelectedIndex() <= 0) {
                    fieldText = fieldCode;
                } else {
                    fieldText = fieldCode.concat(" \"" + formatList.getSelectedValue().toString() + "\"");
                }
                // The number-format switch comes from numberFormatSwitches at the combo's index.
                // Index 0 and -1 add nothing.
                if (numberFormatCombo.getSelectedIndex() > 0) {
                    fieldText += (' ' + FieldTables.numberFormatSwitches[numberFormatCombo.getSelectedIndex()]);
                }
                if (secondFormatCombo.getSelectedIndex() > 0) {
                    fieldText += (' ' + FieldTables.optionsByCode[switchCode - 50][secondFormatCombo.getSelectedIndex()]);
                }
                int size = switchNames.length;
                for (int i = 0; i < size; i++) {
                    if (checkBoxes[i].isSelected()) {
                        fieldText += (' ' + switchNames[i]);
                    }
                }
                fieldText = fieldText.concat(" ");
                break;
            }
            case 73: {
                String[] optionItems = FieldTables.optionsByCode[switchCode - 50];
                if (formatList.getSelectedIndex() <= 0) {
                    fieldText = fieldCode;
                } else {
                    fieldText = fieldCode.concat(" \"" + formatList.getSelectedValue().toString() + "\"");
                }
                // Entry toc of the options table for code 73 supplies the format switch text.
                // Index 0 is the no-format choice and adds nothing.
                int toc = formatCombo.getSelectedIndex();
                if (toc > 0) {
                    fieldText = fieldText.concat(" ").concat(optionItems[toc]);
                }
                int size = switchNames.length;
                for (int i = 0; i < size; i++) {
                    if (checkBoxes[i].isSelected()) {
                        fieldText += (' ' + switchNames[i]);
                    }
                }
                fieldText = fieldText.concat(" ");
                break;
            }
            case 75:
            case 78:
            case 79:
            case 80: {
                // Date types wrap a non-blank picture after \@ in quotes. Example: template "X"
                // and picture "yyyy" give X \@ "yyyy" followed by a space. A blank input gives
                // just the template and a space.
                String format = inputField.getText();
                if (format != null && format.trim().length() != 0) {
                    fieldText = fieldCode.concat(" \\@ \"" + format.trim() + "\"" + ' ');
                    break;
                }
                fieldText = fieldCode.concat(" ");
                break;
            }
            case 76: {
                String format = inputField.getText();
                if (format != null && format.trim().length() != 0) {
                    fieldText = fieldCode.concat(" \\@ \"" + format.trim() + "\"" + ' ');
                } else {
                    fieldText = fieldCode.concat(" ");
                }
                // Code 76 additionally appends checked switch names after the date picture, then
                // one more space.
                int size = switchNames.length;
                for (int i = 0; i < size; i++) {
                    if (checkBoxes[i].isSelected()) {
                        fieldText += (' ' + switchNames[i]);
                    }
                }
                fieldText = fieldText.concat(" ");
                break;
            }
            case 88:
            case 89:
            case 95:
            case 100:
            case 102:
            case 109:
            case 110:
            case 111:
            case 117: {
                // The trimmed text goes between spaces, then the format value or a space, and the
                // whole string starts with a space. Example: template "X", text "abc" and a null
                // value give " X abc  ".
                String content = inputField.getText();
                if (content != null && content.trim().length() != 0) {
                    fieldText = ' '
                            + fieldCode.concat(' ' + content.trim() + ' ')
                            .concat(selectedValue == null ? " " : ' ' + selectedValue + ' ');
                    break;
                }
                fieldText = ' '
                        + fieldCode.concat(selectedValue == null ? " " : ' ' + selectedValue + ' ');
                break;
            }
            case 90: {
                // The option is padded and then trimmed before quoting, so only the bare name
                // lands in quotes. Example: option "abc" appends "abc" in quotes followed by a
                // space.
                String str = ' ' + options[formatList.getSelectedIndex()] + ' ';
                fieldText = fieldCode.concat(" \"" + str.trim() + "\"" + ' ');
                break;
            }
            case 91:
            case 101: {
                String concate = ' ' + options[formatList.getSelectedIndex()] + ' ';
                fieldText = fieldCode.concat(concate);
                if (firstCheckBox.isSelected()) {
                    fieldText = fieldText + ' ' + switchNames[0] + ' ';
                }
                break;
            }
            case 94: {
                String value = inputField.getText();
                // The category keyword comes first. A non-blank value follows in quotes, then the
                // format switch for a combo index above 0, then a space.
                fieldText = fieldCode.concat(' ' + options[formatList.getSelectedIndex()]);
                if (value != null && value.trim().length() != 0) {
                    fieldText = fieldText.concat(" \"" + value.trim() + "\"" + ' ');
                } else {
                    fieldText = fieldText.concat(" ");
                }
                String[] optionItems = FieldTables.optionsByCode[switchCode - 50];
                int toc = formatCombo.getSelectedIndex();
                if (toc > 0) {
                    fieldText = fieldText.concat(optionItems[toc]);
                }
                fieldText = fieldText.concat(" ");
                break;
            }
            case 126: {
                // The prompt text is quoted first and the selected format option follows. The
                // order differs from the layout, which shows the list above the input.
                String content = inputField.getText();
                if (content != null && content.trim().length() != 0) {
                    fieldText = fieldCode.concat(" \"" + content.trim() + "\"" + ' ');
                } else {
                    fieldText = fieldCode.concat(" ");
                }
                fieldText = fieldText + options[formatList.getSelectedIndex()] + ' ';
                break;
            }
            default:
                break;
        }
        // 字符串为空
        if (fieldText == null) {
            // Types with no case here reach this point with fieldText still null, because
            // refreshCode and the list handler reset it. They get the bare template plus a space.
            fieldText = fieldCode.concat(" ");
        }
        // 保留格式
        if (keepFormatCheck.isSelected()) {
            // The suffix is appended last, so it follows every other switch. The formula type
            // returned earlier and never gets it.
            fieldText = fieldText.concat("\\* MERGEFORMAT").concat(" ");
        }
    }

    /**
     * 确定.
     */
    private void confirm() {
        // fieldText must be rebuilt from the widgets' current state before it is handed to the
        // host.
        buildFieldCode();
        if (host != null) {
            // Formulas go to the host as request 124 with the "=(" text. Every other type goes as
            // request 11, sub-code 0.
            if (switchCode == 60) {
                if (args != null) {
                    // These calls insert at indices 0, 1 and 2, so existing entries shift back by
                    // three. Example: an edit list [1, 73, "old"] becomes [1, 73, new text, 1, 73,
                    // "old"].
                    args.add(0, Integer.valueOf(mode));
                    args.add(1, Integer.valueOf(switchCode));
                    args.add(2, fieldText);
                }
                host.execute(args, 124, 0);
            } else {
                if (args != null) {
                    args.add(0, Integer.valueOf(mode));
                    args.add(1, Integer.valueOf(switchCode));
                    args.add(2, fieldText);
                }
                host.execute(args, 11, 0);
            }
        }
        // The dialog closes after the host request, and it also closes when host is null, in which
        // case nothing is sent.
        close();
    }

    private void refreshCode() {
        // Clearing fieldText makes the next buildFieldCode start from the template. The layout is
        // then rebuilt for the current switchCode.
        fieldText = null;
        layoutForCode(switchCode);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Three sources are handled: OK, the advanced button and the category combo. Cancel is not
        // handled in this method.
        Object source = e.getSource();
        if (source == ok) {
            confirm();
        } else if (source == advancedButton) {
            // The advanced path closes this dialog before asking the host for the advanced dialog
            // with request 11, sub-code 31, using the same three-value prefix on args that confirm
            // uses.
            close();
            if (host != null) {
                if (args != null) {
                    args.add(0, Integer.valueOf(mode));
                    args.add(1, Integer.valueOf(switchCode));
                    // For formulas the template held in fieldCode is passed. Other types pass
                    // fieldText as it stands, without calling buildFieldCode first.
                    if (switchCode == 60) {
                        args.add(2, fieldCode);
                    } else {
                        args.add(2, fieldText);
                    }
                }
                host.execute(args, 11, 31);
            }
        } else if (source == typeCombo) {
            // Picking the category that is already shown does nothing. The one exception is the
            // first event, which must fill the list even when the index equals the restored
            // lastTypeIndex.
            if (!firstLoad && typeCombo.getSelectedIndex() == lastTypeIndex) {
                return;
            }
            firstLoad = false;
            // ready is cleared while the model is emptied and refilled. The selection events fired
            // meanwhile then reach valueChanged but are ignored, so no layout runs against a
            // half-filled codeList.
            ready = false;
            listModel.removeAllElements();
            // The static index is updated so the next insert-mode dialog reopens on this category.
            // codeList is replaced to stay parallel to the new rows.
            lastTypeIndex = typeCombo.getSelectedIndex();
            codeList = FieldTables.switchCodesByType[lastTypeIndex];
            int size = codeList.length;
            for (int i = 0; i < size; i++) {
                listModel.addElement(FieldTables.fieldNames[codeList[i] - 50]);
            }
            ready = true;
            // Selecting row 0 after ready is set again fires valueChanged once, which lays out the
            // new category's first type.
            nameList.setSelectedIndex(0);
        }
    }


    @Override
    public void valueChanged(ListSelectionEvent e) {
        Object source = e.getSource();
        // The name list counts only when ready and not mid-adjustment, so a drag or a refill does
        // not rebuild the layout repeatedly.
        if (source == nameList && ready && !e.getValueIsAdjusting()) {
            int index = nameList.getSelectedIndex();
            // -1 occurs when the list is emptied or cleared. There is no type to show, so the
            // current layout stays.
            if (index == -1) {
                return;
            }
            // The row index is mapped through codeList to a type number. fieldCode and switchNames
            // then come from the code - 50 entries of their tables.
            switchCode = codeList[index];
            fieldCode = FieldTables.codes[switchCode - 50];
            // Bookmark and auto-text types skip the table here, because layoutForCode fills
            // options with the names fetched from the host.
            if (switchCode != 64 && switchCode != 70 && switchCode != 71 && switchCode != 73) {
                options = FieldTables.optionsByCode[switchCode - 50];
            }
            switchNames = FieldTables.switchNamesByCode[switchCode - 50];
            descriptionArea.setText(FieldTables.descriptionsByCode[switchCode - 50]);
            refreshCode();
            // OK is enabled as soon as a type is chosen, because buildFieldCode can produce at
            // least the bare template for any code.
            ok.setEnabled(true);
        } else if (source == formatList && !e.getValueIsAdjusting()) {
            // An empty selection is ignored. selectedValue keeps its previous value until a row is
            // picked or a new layout sets it.
            if (formatList.getSelectedIndex() < 0) {
                return;
            }
            if (formatList.getSelectedIndex() >= 0) {
                // For date types the row maps to a sample picture, not to options, so
                // selectedValue is left as it was.
                if (switchCode != 75 && switchCode != 76 && switchCode != 78 && switchCode != 79 && switchCode != 80) {
                    selectedValue = options[formatList.getSelectedIndex()];
                }
            } else {
                selectedValue = null;
            }
            switch (switchCode) {
                case 75:
                case 76:
                case 78:
                case 79:
                case 80: {
                    // Picking a date format replaces whatever the user typed with that format's
                    // sample. dateSamples must be in the same order as the list rows.
                    String[] dateSamples = FieldCodeUtil.getDateSamples(host.getIMainControl());
                    inputField.setText(dateSamples[formatList.getSelectedIndex()]);
                    break;
                }
                // For these two types, row 0 is a real choice and keeps the value just read.
                case 124:
                case 125:
                    break;
                default:
                    // For the other types, row 0 means "no format": selectedValue becomes null and
                    // buildFieldCode appends only a space.
                    if (formatList.getSelectedIndex() <= 0) {
                        selectedValue = null;
                    }
                    break;
            }
            // Any selection change invalidates the cached text, so buildFieldCode starts over at
            // confirm time.
            fieldText = null;
        } else if (source == numberList && !e.getValueIsAdjusting()) {
            // Picking a preset copies it into inputField, where the user can still edit it.
            // buildFieldCode quotes that text after the \# switch.
            if (numberList.getSelectedIndex() > -1) {
                inputField.setText(FieldTables.NUMBER_FORMATS[numberList.getSelectedIndex()]);
            }
        }
    }

    @Override
    public void run() {
        //装载已有域的设置
        if (pendingInit == 1) {
            // The load runs only in the edit path that found the type in category 0. By now
            // valueChanged has built the widgets for args index 1, so loadFieldValues can fill
            // them.
            loadFieldValues(((Integer) args.get(1)).intValue());
        }
        // Focus goes to the name list in every path, so the keyboard starts on the field-type
        // choice.
        nameList.requestFocus();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Only presses on the format list are handled. The other mouse callbacks are empty because
        // this class registers itself only to catch this case.
        Object source = e.getSource();
        if (source == formatList) {
            switch (switchCode) {
                case 75:
                case 76:
                case 78:
                case 79:
                case 80: {
                    // A press on the date list refills an empty input line with the selected row's
                    // sample, so clicking the row again restores a picture the user erased. Text
                    // that is already present is kept.
                    if (inputField.getText() != null && inputField.getText().length() == 0) {
                        String[] dateSamples = FieldCodeUtil.getDateSamples(host.getIMainControl());
                        inputField.setText(dateSamples[formatList.getSelectedIndex()]);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * 释放资源.
     */
    @Override
    protected void extraAction() {
        // These references are dropped so the closed dialog holds no host, arguments or widget
        // state.
        args = null;
        host = null;
        scrollPane = null;
        optionsTitle = null;
        advancedTitle = null;
        propertiesTitle = null;
        selectedValue = null;
        fieldCode = null;
        switchNames = null;
        options = null;
        if (components != null) {
            int size = components.length;
            for (int i = 0; i < size; i++) {
                components[i] = null;
            }
            components = null;
        }
        codeList = null;
        descriptionArea = null;
        formatCombo = null;
        numberFormatCombo = null;
        secondFormatCombo = null;
        typeCombo = null;
        // The dialog is removed as a listener from the three lists before the references go, so
        // late events do not reach a dialog whose fields are now null.
        if (nameList != null) {
            nameList.removeListSelectionListener(this);
            nameList = null;
        }
        // formatList and numberList lose the selection and mouse listeners this class added in
        // layoutForCode. nameList had only a selection listener.
        if (formatList != null) {
            formatList.removeListSelectionListener(this);
            formatList.removeMouseListener(this);
        }
        if (numberList != null) {
            numberList.removeListSelectionListener(this);
            numberList.removeMouseListener(this);
        }
        listModel = null;
        seventhCheckBox = null;
        sixthCheckBox = null;
        fifthCheckBox = null;
        fourthCheckBox = null;
        thirdCheckBox = null;
        secondCheckBox = null;
        firstCheckBox = null;
        keepFormatCheck = null;
        separator = null;
        advancedButton = null;
        emptyHintLabel = null;
        thirdFormatLabel = null;
        numberFormatLabel = null;
        secondFormatLabel = null;
        fieldLabel = null;
        numberLabel = null;
        formatLabel = null;
        inputField = null;
        checkBoxes = null;
        fontMetrics = null;
    }

}
