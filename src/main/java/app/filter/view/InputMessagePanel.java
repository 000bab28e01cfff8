/*
 * A data-validation panel for the input message, with a check box that turns the message on, a
 * title field and a message area. initComponents builds the controls and loads their starting
 * values from the ErrorSettingsDialog's cellRange. Every check box action then enables or disables
 * the two text inputs to match the box. resetInput returns all three controls to their defaults.
 */
package app.filter.view;

import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;

import ui.LayoutMetrics;
import layout.panel.PanelMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 数据有效性消息提示面板
 */
public class InputMessagePanel extends EPanel implements ActionListener {

    /**
     * 选项组标题
     */
    private ETitle titleLabel;

    /**
     * 是否启用提示消息 勾选框
     */
    protected ECheckBox enableBox;

    /**
     * 提示消息标题 输入框
     */
    protected ETextField titleField;

    /**
     * 提示消息内容 文本域
     */
    protected ETextArea messageArea;

    /**
     *
     * @wbp.parser.constructor
     */
    public InputMessagePanel() {
        super(null);
    }

    @Override
    public void initComponents(EDialog dlg) {
        // The dialog passed in must be an ErrorSettingsDialog, or this cast throws ClassCastException.
        buildComponents((ErrorSettingsDialog) dlg);
    }

    /** 构造组件 */
    private void buildComponents(ErrorSettingsDialog dlg) {
        // The dialog is passed in so the S, T and M mnemonics can be registered with it. Rows are
        // stacked in steps of rowHeight plus vGap: the check box at step 0, the title label at 1,
        // the field at 2 and the message area at 4.
        this.enableBox = new ECheckBox(" 选定单元格时显示输入信息(S) ", true, 'S', dlg);
        this.enableBox.added(this, PanelMetrics.left, PanelMetrics.top);
        this.enableBox.addActionListener(this);
        this.titleLabel = new ETitle(" 选定单元格时显示下列输入信息", PanelMetrics.titleWidth);
        this.titleLabel.added(this, PanelMetrics.left, PanelMetrics.top + LayoutMetrics.rowHeight + PanelMetrics.vGap);
        this.titleField = new ETextField(null, PanelMetrics.fieldWidth);
        this.titleField.added(this, PanelMetrics.fieldLeft, PanelMetrics.top + 2 * (LayoutMetrics.rowHeight + PanelMetrics.vGap), new ELabel("标题(T):", 'T'), -1, dlg);
        this.titleField.setLimit(-31);
        this.messageArea = new ETextArea(PanelMetrics.fieldWidth, 4 * LayoutMetrics.rowHeight, true);
        this.messageArea.added(this, PanelMetrics.fieldLeft, PanelMetrics.top + 4 * (LayoutMetrics.rowHeight + PanelMetrics.vGap), new ELabel("输入信息(M):", 'M'), -1, dlg);
        this.messageArea.setLimit(300);

        // 此处进行初始化参数
        this.enableBox.setSelected(dlg.cellRange.isShowMessage());
        this.titleField.setText(dlg.cellRange.getTitle());
        this.messageArea.setText(dlg.cellRange.getMessage());
        updateEnabled();
    }

    /**
     * 更新组件使用状态
     */
    protected void updateEnabled() {
        boolean enabled = this.enableBox.isSelected();
        this.titleField.setEnabled(enabled);
        this.messageArea.setEnabled(enabled);
    }


    /**
     * 重置输入值
     */
    protected void resetInput() {
        // Defaults to enabled with an empty title and message, then re-syncs the enabled state.
        this.enableBox.setSelected(true);
        this.titleField.setText("");
        this.messageArea.setText("");
        updateEnabled();
    }

    /**
     * 勾选框事件响应
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Any action re-syncs the inputs. Focus returns to the check box only when the box itself
        // fired the event.
        updateEnabled();
        if (this.enableBox == e.getSource()) {
            this.enableBox.requestFocus();
        }
    }

    /**
     * 是否可编辑
     */
    boolean isEditable() {
        return true;
    }

}
