/*
 * Edits how an object on a sheet is shown: scale, alignment, margins, rotation and visibility. The
 * constructor picks a kind code and title from the target's type and lays out four sections. It
 * copies the target's current values in with loadSettings, and only then attaches the checkbox and
 * combo listeners. Enabling follows fixed rules: whole scale chooses between one scale spinner and
 * the width/height pair, fit-to-cell disables scaling and positioning, an unchecked show box
 * disables nearly everything, and kinds 3 and up lose the positioning controls. Confirming writes
 * every value back to the target and sets confirmed.
 */
package app.search;

import game.commonkit.DlgUtility;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.interfaces.spreadsheet.SheetPropertySet;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.spreadsheet.StyledCell;
import app.chart.data.ChartObject;
import app.shape.sync.CustomBarActionListener;
import ui.LayoutMetrics;
import app.layout6.StatusLayout;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CellFormatDialog extends EDialog implements ActionListener, ChangeListener,
        ItemListener {
    private static int lastPosition;  // 对话框最后的位置

    protected boolean confirmed;  // 是否确定
    /**
     * Its selected index 0 to 3 matches 0°, 90°, 180° and 270°; the index itself is what is stored
     * on the target.
     */
    protected EComboBox rotationBox;
    protected ECheckBox wholeScaleCheck;
    protected ECheckBox fitCellSizeCheck;
    protected ECheckBox showCheck;
    /**
     * Percent applied to both axes while whole scale is checked. All three scale spinners run from
     * 10 to 400 with 100 as default.
     */
    protected ESpinner scaleSpinner;
    protected ESpinner widthSpinner;
    protected ESpinner heightSpinner;
    protected EComboBox horizontalAlignBox;
    protected EComboBox verticalAlignBox;
    /**
     * Margin spinners show points; the target stores pixels, and the getters below convert.
     */
    protected ESpinner leftMarginSpinner;
    protected ESpinner topMarginSpinner;
    /**
     * Object being edited. It is read once in loadSettings and written only on confirmation.
     */
    protected SheetPropertySet target;
    /**
     * Set from the target's type: ChartObject gives 0, StyledCell 1, SheetViewport 2,
     * CustomBarActionListener 4, and any other type keeps 0. Kinds 3 and above lose fit-to-cell,
     * alignment and margins, and kind 4 also loses all scaling.
     */
    private int formatKind = 0;//记录格式化种类
    public CellFormatDialog(Frame frame, SheetPropertySet target) {
        super(frame, true);
        // The instanceof tests run in order and the first match decides kind and title.
        if(target instanceof ChartObject){
            formatKind = 0;
            setTitle("设置图表格式");
        }else if(target instanceof StyledCell ){
            formatKind = 1;
            setTitle("图片格式");
        }else if(target instanceof SheetViewport){
            formatKind = 2;
            setTitle("设置链接区域格式");
        }else if(target instanceof CustomBarActionListener){
            formatKind = 4;
            setTitle("设置链接区域格式");
        }
        // Rows stack downward, each DIFF_Y plus gap below the last. Second-column controls start
        // at indent + field width + labelMargin × gap + COLUMN_GAP.
        int y = 0;
        int x = StatusLayout.LABEL_INDENT;
        int band = StatusLayout.DIALOG_WIDTH;
        int band2 = StatusLayout.FIELD_WIDTH;
        int gap = LayoutMetrics.INTERVAL_Y;
        int labelMargin = 6;
        this.target = target; //保留引用
        confirmed = false;
        //=====缩放比例====================
        ETitle title = new ETitle("缩放比例", band);
        title.added(panel, 0, y);
        y += (LayoutMetrics.DIFF_Y + gap);

        // Starts disabled because whole scale starts checked, leaving only the common scale
        // spinner active.
        widthSpinner = new ESpinner(100.0, 1.0, band2, 0, "%", null);
        widthSpinner.setLimit(10.0, 400.0, true, false, 100.0);
        widthSpinner.enableCheck();
        widthSpinner.added(panel, x, y, new ELabel("宽度(H):", 'H'), band2, this);
        widthSpinner.setEnabled(false);

        x += (band2 + labelMargin * gap + StatusLayout.COLUMN_GAP);

        wholeScaleCheck = new ECheckBox("整体缩放(B):", true, 'B', this);
        wholeScaleCheck.added(panel, x, y);
        // The scale spinner shares the checkbox's row, half a gap to its right and with no label
        // of its own.
        x += (wholeScaleCheck.getWidth() + gap/2); //紧连

        scaleSpinner = new ESpinner(100.0, 1.0, StatusLayout.SCALE_FIELD_WIDTH, 0, "%", null);
        scaleSpinner.setLimit(10.0, 400.0, true, false, 100.0);
        scaleSpinner.enableCheck();
        scaleSpinner.added(panel, x, y, null, band2, this);

        //=== 高度
        x = StatusLayout.LABEL_INDENT; //回第一栏
        y += (LayoutMetrics.DIFF_Y + gap);

        heightSpinner = new ESpinner(100.0, 1.0, band2, 0, "%", null);
        heightSpinner.setLimit(10.0, 400.0, true, false, 100.0);
        heightSpinner.enableCheck();
        heightSpinner.added(panel, x, y, new ELabel("高度(V):", 'V'), band2, this);
        heightSpinner.enableCheck();
        heightSpinner.setEnabled(false);

        x += (StatusLayout.COLUMN_GAP + band2 + labelMargin * gap);
        fitCellSizeCheck = new ECheckBox("调整至单元格大小(F)", false, 'F', this);
        fitCellSizeCheck.added(panel, x, y);

        //=== 对齐
        x = StatusLayout.LABEL_INDENT;
        y += (LayoutMetrics.DIFF_Y + gap);
        title = new ETitle("对齐", band);
        title.added(panel, 0, y);
        y += (LayoutMetrics.DIFF_Y + gap);

        horizontalAlignBox = new EComboBox(new String[]{"靠左", "居中", "靠右"}, band2);
        horizontalAlignBox.added(panel, x, y, new ELabel("水平对齐(O):", 'O'), band2, this);

        //垂直对齐
        x += (band2 + labelMargin * gap + StatusLayout.COLUMN_GAP);
        verticalAlignBox = new EComboBox(new String[]{"靠上", "居中", "靠下"}, band2);
        verticalAlignBox.added(panel, x, y, new ELabel("垂直对齐(E):", 'E'), band2, this);

        //=== 调整
        x = StatusLayout.LABEL_INDENT;
        y += (LayoutMetrics.DIFF_Y + gap);
        title = new ETitle("调整", band);
        title.added(panel, 0, y);
        y += (LayoutMetrics.DIFF_Y + gap);

        leftMarginSpinner = new ESpinner(0.0, 1.0, band2, 0, DlgUtility.pointUnit(), null);
        // Upper limit is half the target's cell width, converted from pixels to points and
        // truncated to a whole number; topMarginSpinner does the same with the cell height.
        leftMarginSpinner.setLimit(0.0, (int) (target.getCellWidth() / 2 / DlgUtility.POINT_TO_PIXEL), true, false, 0.0);
        leftMarginSpinner.enableCheck();
        leftMarginSpinner.added(panel, x, y, new ELabel("左边界(L):", 'L'), band2, this);

        x += (band2 + labelMargin * gap + StatusLayout.COLUMN_GAP);
        topMarginSpinner = new ESpinner(0.0, 1.0, band2, 0, DlgUtility.pointUnit(), null);
        topMarginSpinner.setLimit(0.0, (int) (target.getCellHeight() / 2 / DlgUtility.POINT_TO_PIXEL), true, false, 0.0);
        topMarginSpinner.enableCheck();
        topMarginSpinner.added(panel, x, y, new ELabel("顶边界(T):", 'T'), band2, this);

        //=== 旋转角度
        x = StatusLayout.LABEL_INDENT;
        y += (LayoutMetrics.DIFF_Y + gap);
        // A title with no caption acts as the divider above the rotation row.
        title = new ETitle("", band);
        title.added(panel, 0, y);
        y += (LayoutMetrics.DIFF_Y + gap);

        rotationBox = new EComboBox(new String[]{new String("0°"), new String("90°"),
                new String("180°"), new String("270°")}, band2);
        rotationBox.added(panel, x, y, new ELabel("旋转角度(R):", 'R'), band2, this);

        x += (band2 + labelMargin * gap + StatusLayout.COLUMN_GAP);
        showCheck = new ECheckBox("显示(D)", true, 'D', this);
        showCheck.added(panel, x, y);

        //=== 按钮
        y += (LayoutMetrics.DIFF_Y + 2 * LayoutMetrics.BOTTOM_GAP);
        // OK and Cancel are right-aligned to the dialog width, with DIFF_X between them.
        ok = new EButton("确定", panel, band - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.DIFF_X, y, this);
        ok.addActionListener(this);
        cancel = new EButton("取消", panel, band - LayoutMetrics.BUTTON_WIDTH, y, this);
        y += LayoutMetrics.BUTTON_HEIGHT;

        //加载对话框位置
        lastPosition = init(lastPosition, band, y);
        // Must run before the listeners below are attached. Otherwise setting the loaded values
        // would fire the handlers; for example, setSelectedIndex on an alignment box would run
        // itemStateChanged and reset the loaded margin to zero.
        loadSettings(target);

        //需要在对话框构造完成时，补充几个监听
        fitCellSizeCheck.addActionListener(this);  //调整至单元格大小
        wholeScaleCheck.addActionListener(this);  //整体缩放(B)
        horizontalAlignBox.addItemListener(this); //水平对齐(O)
        verticalAlignBox.addItemListener(this);  //垂直对齐(E)
        showCheck.addActionListener(this); //显示(D)
    }

    /**
     * Null settings keep the constructor defaults. Scales arrive as fractions and show as percent,
     * so 0.75 becomes 75. Margins arrive in pixels, are divided by POINT_TO_PIXEL and rounded up
     * to whole points.
     */
    private void loadSettings(SheetPropertySet settings) {
        if (settings != null) {
            showCheck.setSelected(settings.isShown());
            verticalAlignBox.setSelectedIndex(settings.getVerticalAlign());
            horizontalAlignBox.setSelectedIndex(settings.getHorizontalAlign());
            fitCellSizeCheck.setSelected(settings.isFitCellSize());
            wholeScaleCheck.setSelected(settings.isWholeScale());
            scaleSpinner.setValue(settings.getScale() * 100.0F);
            widthSpinner.setValue(settings.getWidthScale() * 100.0F);
            heightSpinner.setValue(settings.getHeightScale() * 100.0F);
            leftMarginSpinner.setValue((int) Math.ceil((double) (settings.getLeftMargin() / DlgUtility.POINT_TO_PIXEL)));
            topMarginSpinner.setValue((int) Math.ceil((double) (settings.getTopMargin() / DlgUtility.POINT_TO_PIXEL)));
            rotationBox.setSelectedIndex(settings.getRotation());

            // These enable steps are partly redone by updateControlStates at the end, which also
            // applies the show and kind rules.
            if (wholeScaleCheck.isSelected()) { //整体缩放
                scaleSpinner.setEnabled(true);
                widthSpinner.setEnabled(false);
                heightSpinner.setEnabled(false);
            } else {
                scaleSpinner.setEnabled(false);
                widthSpinner.setEnabled(true);
                heightSpinner.setEnabled(true);
            }

            // 根据初始状态更新各控件
            if (fitCellSizeCheck.isSelected()) { //调整至单元格大小
                wholeScaleCheck.setEnabled(false);
                scaleSpinner.setEnabled(false);
                widthSpinner.setEnabled(false);
                heightSpinner.setEnabled(false);
                horizontalAlignBox.setEnabled(false);
                verticalAlignBox.setEnabled(false);
                leftMarginSpinner.setEnabled(false);
                topMarginSpinner.setEnabled(false);
            }
            updateControlStates();
        }
    }

    /**
     * 更新各界面控件的可用状态
     */
    private void updateControlStates() {
        // Order matters, because each later block overrides the ones before it: baseline enabling,
        // then the whole-scale choice, then fit-to-cell, then the kind rules last so they always
        // win. Example for kind 4 with show checked: everything is enabled first, the kind ≥ 3
        // block turns off positioning, and the kind 4 block turns off all scaling, leaving
        // rotation and the show box usable.
        if (showCheck.isSelected()) { //只有显示时对话框才能设置东西
            rotationBox.setEnabled(true);
            wholeScaleCheck.setEnabled(true);
            scaleSpinner.setEnabled(true);
            widthSpinner.setEnabled(true);
            heightSpinner.setEnabled(true);

            if(formatKind != 3){
                fitCellSizeCheck.setEnabled(true);
                horizontalAlignBox.setEnabled(true);
                verticalAlignBox.setEnabled(true);
                leftMarginSpinner.setEnabled(true);
                topMarginSpinner.setEnabled(true);
            }

            if (wholeScaleCheck.isSelected()) { //整体缩放
                scaleSpinner.setEnabled(true);
                widthSpinner.setEnabled(false);
                heightSpinner.setEnabled(false);
            } else {
                scaleSpinner.setEnabled(false);
                widthSpinner.setEnabled(true);
                heightSpinner.setEnabled(true);
            }

            if (fitCellSizeCheck.isSelected()) { //调整至单元格大小
                wholeScaleCheck.setEnabled(false);
                scaleSpinner.setEnabled(false);
                widthSpinner.setEnabled(false);
                heightSpinner.setEnabled(false);
                if(formatKind != 3){
                    horizontalAlignBox.setEnabled(false);
                    verticalAlignBox.setEnabled(false);
                    leftMarginSpinner.setEnabled(false);
                    topMarginSpinner.setEnabled(false);
                }
            }
        } else { //不显示
            // The show box itself is never disabled, so visibility can always be turned back on.
            rotationBox.setEnabled(false);
            wholeScaleCheck.setEnabled(false);
            fitCellSizeCheck.setEnabled(false);
            scaleSpinner.setEnabled(false);
            widthSpinner.setEnabled(false);
            heightSpinner.setEnabled(false);
            if(formatKind != 3){
                horizontalAlignBox.setEnabled(false);
                verticalAlignBox.setEnabled(false);
                leftMarginSpinner.setEnabled(false);
                topMarginSpinner.setEnabled(false);
            }
        }
        if(formatKind>=3){
            fitCellSizeCheck.setEnabled(false);
            horizontalAlignBox.setEnabled(false);
            verticalAlignBox.setEnabled(false);
            leftMarginSpinner.setEnabled(false);
            topMarginSpinner.setEnabled(false);
        }
        if(formatKind == 4){
            heightSpinner.setEnabled(false);
            widthSpinner.setEnabled(false);
            wholeScaleCheck.setEnabled(false);
            scaleSpinner.setEnabled(false);
        }
    }

    /**
     * 获得当前选择的垂直对齐方式
     */
    public int getVerticalAlign() {
        return verticalAlignBox.getSelectedIndex();
    }

    /**
     * 获得当前选择的水平对齐方式
     */
    public int getHorizontalAlign() {
        return horizontalAlignBox.getSelectedIndex();
    }

    public int getLeftMargin() {  //像素
        // Converts points back to pixels by multiplying and truncating to int, the reverse of the
        // rounding up in loadSettings.
        return (int) ((double) leftMarginSpinner.getValue() * DlgUtility.POINT_TO_PIXEL);
    }

    public int getTopMargin() {
        return (int) ((double) topMarginSpinner.getValue() * DlgUtility.POINT_TO_PIXEL);
    }

    /**
     * 获得当前选择的文字旋转角度
     */
    public int getRotation() {
        return rotationBox.getSelectedIndex();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    //是否允许整体缩放
    protected boolean isWholeScale() {
        return wholeScaleCheck.isSelected();
    }

    //获得当前整体缩放比例
    protected float getScale() {
        // Spinner percent becomes a fraction: 150 gives 1.5f. The width and height getters do the
        // same.
        return (float) scaleSpinner.getValue() / 100.f;
    }

    //获得当前x轴方向缩放比例
    protected float getWidthScale() {
        return (float) widthSpinner.getValue() / 100.f;
    }

    //获得当前y轴方向缩放比例
    protected float getHeightScale() {
        return (float) heightSpinner.getValue() / 100.f;
    }

    //是否适应单元格大小
    protected boolean isFitCellSize() {
        return fitCellSizeCheck.isSelected();
    }

    protected boolean isShown() {
        return showCheck.isSelected();
    }

    /**
     * 实现ActionListener
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Fit-to-cell on disables scaling and, except for kind 3, positioning. Fit-to-cell off
        // re-enables whole scale and positioning, then picks the active spinners from the
        // whole-scale state. The show and kind rules are not reapplied here.
        if (source == fitCellSizeCheck) { //调整至单元格大小
            if (((ECheckBox) source).isSelected()) {
                wholeScaleCheck.setEnabled(false);
                scaleSpinner.setEnabled(false);
                widthSpinner.setEnabled(false);
                heightSpinner.setEnabled(false);
                if(formatKind != 3){
                    horizontalAlignBox.setEnabled(false);
                    verticalAlignBox.setEnabled(false);
                    leftMarginSpinner.setEnabled(false);
                    topMarginSpinner.setEnabled(false);
                }
            } else {
                wholeScaleCheck.setEnabled(true);
                if(formatKind!=3){
                    horizontalAlignBox.setEnabled(true);
                    verticalAlignBox.setEnabled(true);
                    leftMarginSpinner.setEnabled(true);
                    topMarginSpinner.setEnabled(true);
                }
                if (wholeScaleCheck.isSelected()) {
                    scaleSpinner.setEnabled(true);
                    widthSpinner.setEnabled(false);
                    heightSpinner.setEnabled(false);
                } else {
                    scaleSpinner.setEnabled(false);
                    widthSpinner.setEnabled(true);
                    heightSpinner.setEnabled(true);
                }
            }
            // Keeps keyboard focus on the checkbox just toggled after its neighbours change state;
            // the other two checkbox branches do the same.
            fitCellSizeCheck.requestFocusInWindow();
            return;
        } else if (source == wholeScaleCheck) { //整体缩放
            if (((ECheckBox) source).isSelected()) {
                scaleSpinner.setEnabled(true);
                widthSpinner.setEnabled(false);
                heightSpinner.setEnabled(false);
            } else {
                scaleSpinner.setEnabled(false);
                widthSpinner.setEnabled(true);
                heightSpinner.setEnabled(true);
            }
            wholeScaleCheck.requestFocusInWindow();
            return;
        } else if (source == showCheck) { //显示
            // Visibility affects every control, so the whole rule set is re-run instead of
            // patching a few controls.
            updateControlStates();
            showCheck.requestFocusInWindow();
            return;
        } else { // 确定
            if (target != null) {
                target.setVerticalAlign(getVerticalAlign());
                target.setHorizontalAlign(getHorizontalAlign());
                target.setLeftMargin(getLeftMargin());
                target.setTopMargin(getTopMargin());
                target.setRotation(getRotation());
                target.setFitCellSize(isFitCellSize());
                target.setWholeScale(isWholeScale());
                target.setScale(getScale());
                target.setWidthScale(getWidthScale());
                target.setHeightScale(getHeightScale());

                target.setShown(isShown());

                confirmed = true;
            }
            close();
        }
    }

    /**
     * A change from the width or height spinner switches to per-axis scaling. A change from any
     * other source, such as the scale spinner, switches back to the single scale. Only the
     * spinners' enabled state changes here, not the whole-scale checkbox.
     */
    public void stateChanged(ChangeEvent evt) { //注：两个微调控件监听相同
        // 指定微调控件的内容变化, 意味着我们接下来的缩放比例是由指定的项而决定的
        if (evt.getSource().equals(widthSpinner) || evt.getSource().equals(heightSpinner)) {
            scaleSpinner.setEnabled(false);
            widthSpinner.setEnabled(true);
            heightSpinner.setEnabled(true);
        } else {
            scaleSpinner.setEnabled(true);
            widthSpinner.setEnabled(false);
            heightSpinner.setEnabled(false);
        }
    }

    /**
     * 实现ItemListener
     */
    public void itemStateChanged(ItemEvent e) {
        // Changing one alignment resets only its own margin to zero; the other margin keeps its
        // value.
        Object source = e.getSource();
        if (source == horizontalAlignBox) {
            // 当水平对齐方式改变时, 我们会默认地将左边界设为零
            leftMarginSpinner.setValue(0.0);
        } else if (source == verticalAlignBox) {
            // 当垂直对齐方式改变时, 我们会默认地将顶边界设为零
            topMarginSpinner.setValue(0.0);
        }
    }
}
