/*
 * Drop-cap settings dialog. The constructor reads the caller's params list, or falls back to
 * defaults, and lays out three style buttons, a font combo and two spinners while accumulating
 * yOffset as the dialog height. It then fills the controls and shows the dialog. Choosing style 0
 * disables the font and spinner controls. On OK the input is validated and the chosen font, style,
 * line count, stored-unit distance and a style-changed flag go back into params at indices 1 to 5.
 * The dialog then closes and owner.execute is called with 72 and 0.
 */
package app.elrinor;

import game.commonkit.DlgUtility;
import game.commonkit.UnitConverter;
import emo.commonkit.font.FontFileParseKit;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;

import app.chart.style2.NumberUtils2;
import ui.controls.AlignIconButton;
import app.align.AlignIconUi;

import ui.LayoutMetrics;
import app.panel.geometry.ButtonGeometry;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.doc.api.control.DocumentController;

public class ElriNorDialog extends EDialog implements EButtonGroupListener, ChangeListener, ActionListener {

    private static final long serialVersionUID = 1L;
    private List params;
    private DocumentController owner;
    /**
     * Static, so the value returned by init is kept across dialog instances and passed into the
     * next init call.
     */
    private static int resultCode;
    private boolean wordMode = false;
    /**
     * Field initializers run in order, so wordMode is already false here, and as the class stands
     * the width is ButtonGeometry.DIALOG_WIDTH.
     */
    private int dialogWidth = wordMode ? ButtonGeometry.DIALOG_WIDTH + LayoutMetrics.ROW_HEIGHT : ButtonGeometry.DIALOG_WIDTH;
    /**
     * Grows as buildLayout places each row; its final value is the height passed to init.
     */
    private int yOffset; // 对话框高度
    private int appType; // 应用类型
    private final int baseWidth = 1584;
    private double maxSpacing;
    private double[] spacingDefaults = {0.1, 0.1, 1.0, 1.0, 1.0};
    private AlignIconUi dropSettings;
    private AlignIconButton[] dropButtons;
    private ELabel[] labels = new ELabel[3];
    private EButtonGroup buttonGroup;
    private EComboBox fontCombo;
    private ESpinner lineSpinner;
    private ESpinner distanceSpinner;
    private int selectedStyle;
    private boolean disableMulti;
    private String fontName;
    private int lineCount;
    private float distance;
    private int initialStyle, offsetX, offsetY;
    /**
     * Set after the first execute, so a repeated OK action does not send the params again.
     */
    private boolean applied;

    // 首字下沉对话框
    public ElriNorDialog(Frame frame, boolean modal, List params, DocumentController owner) {
        super(frame, modal);
        this.params = params;
        this.owner = owner;
        setTitle("首字下沉");
        // loadParams must come first because buildLayout reads offsetX and offsetY and applyValues
        // writes the loaded values into the widgets that buildLayout creates.
        loadParams();
        buildLayout();
        applyValues();
        addListeners();
        resultCode = init(resultCode, dialogWidth, yOffset);
        show();
    }

    // 布局
    private void buildLayout() {
        FontMetrics fontMetrics = getFontMetrics(UIConstants.FONT);
        appType = owner.getIMainControl().getOptions().getStartupDocType();
        // Upper limit for the distance spinner: baseWidth converted by DlgUtility.toUnit for the
        // startup document type.
        maxSpacing = DlgUtility.toUnit(baseWidth, appType);
        // 第一行：位置
        new ETitle("位置", dialogWidth)
                .added(panel, 0, yOffset);
        yOffset += LayoutMetrics.ROW_HEIGHT;

        if (dropSettings == null) {
            // 按钮图标UI
            dropSettings = new AlignIconUi((byte) 10);
            // An offset of -1 becomes 0 before it reaches the icon UI.
            dropSettings.setOffsetX(offsetX == -1 ? 0 : offsetX);
            dropSettings.setOffsetY(offsetY == -1 ? 0 : offsetY);
        }
        dropButtons = new AlignIconButton[3];
        dropButtons[0] = new AlignIconButton('N', false, 0);
        dropButtons[1] = new AlignIconButton('D', false, 1);
        dropButtons[2] = new AlignIconButton('M', false, 2);
        int stride = LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.BUTTON_GAP; // 步长
        int gap = UIConstants.DPIAdjust(8); // 间距数
        if (wordMode) { // 放大后步长
            stride += gap;
        }
        for (int i = 0; i < 3; i++) { // 按钮平铺间隔排列
            dropButtons[i].setUI(dropSettings);
            dropButtons[i].added(panel,
                    (wordMode ? gap : ButtonGeometry.BUTTON_LEFT) + (i % 3) * stride,
                    ButtonGeometry.BUTTON_TOP,
                    LayoutMetrics.BUTTON_WIDTH, // 按钮宽
                    LayoutMetrics.BUTTON_HEIGHT, this); // 按钮高度
            dropButtons[i].setHelpText("位置");
        }
        buttonGroup = new EButtonGroup(dropButtons, this, this); // 按钮组

        // 按钮下方文字
        // 无(N)
        int strWidth = fontMetrics.stringWidth("无(N)"); // 字符串宽度
        // Centers the label under the first button; for example, a 60-wide button and a 30-wide
        // string give an offset of 15 from the button's left edge, and later labels add one or two
        // strides.
        int x = (wordMode ? gap : ButtonGeometry.BUTTON_LEFT) + (LayoutMetrics.BUTTON_WIDTH - strWidth) / 2; // 中心
        (labels[0] = new ELabel("无(N)", 'N')).added(panel, x, ButtonGeometry.BUTTON_TOP + LayoutMetrics.BUTTON_HEIGHT);

        if (wordMode) {
            // 首词下沉(D)
            strWidth = fontMetrics.stringWidth("首词下沉(D)");
            x = gap + (LayoutMetrics.BUTTON_WIDTH - strWidth) / 2 + stride;
            (labels[1] = new ELabel("首词下沉(D)", 'D')).added(panel, x, ButtonGeometry.BUTTON_TOP + LayoutMetrics.BUTTON_HEIGHT);

            // 首字符下沉(M)
            strWidth = fontMetrics.stringWidth("首字符下沉(M)");
            x = gap + (LayoutMetrics.BUTTON_WIDTH - strWidth) / 2 + 2 * stride;
            (labels[2] = new ELabel("首字符下沉(M)", 'M')).added(panel, x, ButtonGeometry.BUTTON_TOP + LayoutMetrics.BUTTON_HEIGHT);
        } else {
            // 下沉(D)
            strWidth = fontMetrics.stringWidth("下沉(D)");
            x = ButtonGeometry.BUTTON_LEFT + (LayoutMetrics.BUTTON_WIDTH - strWidth) / 2 + stride;
            (labels[1] = new ELabel("下沉(D)", 'D')).added(panel, x, ButtonGeometry.BUTTON_TOP + LayoutMetrics.BUTTON_HEIGHT);

            // 悬挂(M)
            strWidth = fontMetrics.stringWidth("悬挂(M)");
            x = ButtonGeometry.BUTTON_LEFT + (LayoutMetrics.BUTTON_WIDTH - strWidth) / 2 + 2 * stride;
            (labels[2] = new ELabel("悬挂(M)", 'M')).added(panel, x, ButtonGeometry.BUTTON_TOP + LayoutMetrics.BUTTON_HEIGHT);
        }

        // 第二行：选项
        yOffset += LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.ROW_HEIGHT;
        new ETitle("选项", dialogWidth).added(panel, 0, yOffset);

        // 字体
        yOffset += LayoutMetrics.ROW_HEIGHT;
        fontCombo = new EComboBox(NumberUtils2.getFontNames(), dialogWidth - LayoutMetrics.LABEL_INDENT);
        fontCombo.added(panel, LayoutMetrics.LABEL_INDENT, yOffset, new ELabel("字体(F):", 'F'), -1, this);
        fontCombo.setEditable(true);

        // 下沉行数
        yOffset += LayoutMetrics.ROW_HEIGHT + LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.ROW_GAP;
        int w = LayoutMetrics.spinnerWidth; // 微调宽度
        lineSpinner = new ESpinner(yOffset, 1.0, w, 0, "", this);
        lineSpinner.setLimit(1.0, 10.0, false, false, 3.0);
        lineSpinner.enableCheck();
        lineSpinner.enableBlank();
        lineSpinner.added(panel, LayoutMetrics.LABEL_INDENT, yOffset,
                new ELabel("下沉行数(L):", 'L'), dialogWidth - w - LayoutMetrics.LABEL_INDENT, this);
        // 距正文
        yOffset += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.ROW_GAP;

        // Type 2 shows one decimal place, and every other type shows two.
        int decimals = appType == 2 ? 1 : 2;
        // The default step comes from spacingDefaults[appType], so appType must be 0 to 4 or this
        // line throws.
        distanceSpinner = new ESpinner(0.0, spacingDefaults[appType], w, decimals, DlgUtility.getUnitName(appType), this);
        // Accepted range is 0 to maxSpacing; validateInput checks the same bounds on OK.
        distanceSpinner.setLimit(0, maxSpacing, false, false, 0.0);
        distanceSpinner.enableCheck();
        distanceSpinner.enableBlank();
        distanceSpinner.setDisplayOptions(true, false);
        distanceSpinner.added(panel, LayoutMetrics.LABEL_INDENT, yOffset,
                new ELabel("距正文(X):", 'X'), dialogWidth - w - LayoutMetrics.LABEL_INDENT, this);

        // 分隔线
        yOffset += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.ROW_GAP;
        new ETitle("", dialogWidth).added(panel, 0, yOffset);

        yOffset += LayoutMetrics.SEPARATOR_HEIGHT + LayoutMetrics.ROW_GAP; // 确定取消按钮
        // OK sits two button widths plus a gap from the right edge, and Cancel sits one button
        // width from it.
        ok = new EButton("确定", panel, dialogWidth - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.BUTTON_GAP - 0, yOffset, this);
        cancel = new EButton("取消", panel, dialogWidth - LayoutMetrics.BUTTON_WIDTH - 0, yOffset, this);
        yOffset += LayoutMetrics.BUTTON_HEIGHT;

        setButton(ok, cancel);
    }

    // 赋值
    private void applyValues() {
        // The loaded style picks the button, and updateEnabled at the end brings the option
        // controls into line with it.
        buttonGroup.setSelectIndex(selectedStyle);
        // disableMulti greys out the third style button and its label.
        dropButtons[2].setEnabled(!disableMulti);
        labels[2].setEnabled(!disableMulti);
        fontCombo.editor.setText(fontName);
        lineSpinner.setValue(lineCount);
        // The stored distance is converted to the display unit here and converted back with
        // denormalizeUnit on OK.
        distanceSpinner.setValue(UnitConverter.normalizeUnit(appType, distance));
        updateEnabled();
    }

    // 事件添加
    private void addListeners() {
        buttonGroup.addEButtonGroupListener(this);
        ok.addActionListener(this);
    }

    // 读取参数
    private void loadParams() {
        if (params != null) {
            // Reads by fixed index: 0 flag, 1 font, 2 style, 3 lines, 4 distance, 6 and 7 icon
            // offsets. Index 5 is not read, and a value of another type throws ClassCastException.
            disableMulti = (Boolean) params.get(0);
            fontName = (String) params.get(1);
            selectedStyle = (Integer) params.get(2);
            lineCount = (Integer) params.get(3);
            distance = (Float) params.get(4);
            offsetX = (Integer) params.get(6);
            offsetY = (Integer) params.get(7);
            // Kept so OK can report whether the style changed.
            initialStyle = selectedStyle;
        } else {
            // Without params, disableMulti and initialStyle keep their defaults of false and 0.
            selectedStyle = 0;
            fontName = "Times New Roman";
            lineCount = 3;
            distance = 0.0f;
            offsetX = 0;
            offsetY = 0;
        }
    }

    // 单选
    @Override
    public void selected(EButtonGroup group, int selectIndex) {
        if (group == buttonGroup) {
            this.selectedStyle = selectIndex;
            updateEnabled();
        }
    }

    // 根据样式启用或禁用选项
    private void updateEnabled() {
        // Style 0 disables font, line count and distance; any other style enables all three.
        fontCombo.setEnabled(this.selectedStyle != 0);
        lineSpinner.setEnabled(this.selectedStyle != 0);
        distanceSpinner.setEnabled(this.selectedStyle != 0);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == ok) {
            if (owner != null) {
                // When validation fails nothing is written or sent, and the dialog stays open with
                // focus on the rejected field.
                if (this.validateInput()) {
                    String fontName = this.fontCombo.editor.getText().trim();
                    // A typed font name is kept only if, after trimming, it matches a name from
                    // the installed font list; otherwise the name loaded from params is used.
                    if (FontFileParseKit.getAllFontName().contains(fontName)) {
                        // List.add(index, value) inserts and shifts later elements instead of
                        // replacing them; indices 1 to 5 are written in ascending order.
                        this.params.add(1, fontName);
                    } else {
                        this.params.add(1, this.fontName);
                    }
                    this.params.add(2, buttonGroup.getSelectIndex());
                    this.params.add(3, (int) lineSpinner.getValue());
                    this.params.add(4, UnitConverter.denormalizeUnit(appType, (float) distanceSpinner.getValue()));
                    // True when the selected style differs from the one loaded when the dialog
                    // opened.
                    this.params.add(5, initialStyle != buttonGroup.getSelectIndex());
                    this.close();
                    // The dialog is closed before this point, and applied ensures execute runs at
                    // most once per dialog.
                    if (!applied) {
                        // 设置参数下发
                        owner.execute(params, 72, 0);
                        applied = true;
                    }
                }
            }
        }
    }

    // 验证用户操作是否有效，提交前操作
    public boolean validateInput() {
        // 下沉行数字符判断
        String spinnerInputStr = this.lineSpinner.getEditor().getText().trim();
        // Any character other than 0 to 9, including a sign or decimal point, is rejected; empty
        // text passes this loop and reaches the range check.
        for (int i = 0; i < spinnerInputStr.length(); i++) {
            if (spinnerInputStr.charAt(i) < '0' || spinnerInputStr.charAt(i) > '9') {
                MessageBox.showMessage(this, "w10326");
                this.lineSpinner.getEditor().requestFocus();
                this.lineSpinner.getEditor().selectAll();
                return false;
            }
        }

        // 行数超出范围
        if ((this.lineSpinner.getValue() > 10) || (this.lineSpinner.getValue() < 1)) {
            // Reports the allowed range 1 to 10 and reselects the text so the user can retype it.
            MessageBox.showMessageWith(this, "w10275", " 1  和  10 ");
            this.lineSpinner.getEditor().requestFocus();
            this.lineSpinner.getEditor().selectAll();
            return false;
        }

        this.distanceSpinner.getEditor().getText().trim();
        // A true result from checkOutOfRange means the distance lies outside 0 to maxSpacing, and
        // the dialog then stays open.
        if (DlgUtility.checkOutOfRange(this, (float) this.maxSpacing, 0f, this.distanceSpinner, DlgUtility.getDefaultUnitName(), false)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void extraAction() {
        // Cleanup hook that unregisters this dialog from the button group and drops the widget
        // references.
        buttonGroup.removeEButtonGroupListener(this);
        buttonGroup = null;
        dropSettings = null;
        dropButtons = null;
        fontCombo = null;
        lineSpinner = null;
        distanceSpinner = null;
    }
}
