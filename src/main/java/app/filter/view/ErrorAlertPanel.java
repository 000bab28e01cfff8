/*
 * Builds the error-alert page of a data validation settings dialog: a checkbox that turns the
 * alert on, a combo with three alert styles, an icon for the chosen style, and title and message
 * fields. initComponents creates the controls and loads their values from the dialog's cellRange,
 * so the other methods expect it to have run. updateEnabled disables the combo and both fields and
 * clears the icon when the checkbox is off, and the two listeners keep the icon and enabled state
 * in step with user changes. checkInput caps the title at 30 characters and the message at 300.
 */
package app.filter.view;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import ui.LayoutMetrics;
import ui.dialog.DialogMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * "数据有效性"错误警告页面类.
 *
 */
public class ErrorAlertPanel extends EPanel implements ItemListener, ActionListener {

	private ELabel iconLabel;
	private ETitle title;
	protected EComboBox styleCombo;
	protected ECheckBox enableCheck;
	protected ETextField titleField;
	protected ETextArea messageArea;

	/**
	 * 创建出错警告页面.
	 *
	 */
	public ErrorAlertPanel() {
		super(null);
	}

	/*
	 * 初始化控件.
	 * @param dialog 对话框
	 */
	@Override
	public void initComponents(EDialog dialog) {
		// The dialog must be an ErrorSettingsDialog, or the cast fails.
		this.buildControls((ErrorSettingsDialog) dialog);
	}

	/*
	 * 构造控件集合.
	 * @param dialog 设置对话框
	 */
	private void buildControls(ErrorSettingsDialog dialog) {
		// 输入无效数据时显示出错警告复选框
		enableCheck = new ECheckBox(" 输入无效数据时显示出错警告(S) ", true, 'S', dialog);
		enableCheck.added(this, DialogMetrics.leftX, DialogMetrics.topY);
		enableCheck.addActionListener(this);

		// 标题:
		title = new ETitle(" 输入无效数据时显示下列出错警告", LayoutMetrics.titleWidth);
		// Vertical positions step by rowHeight + rowGap: the title sits one step down, the combo
		// and title field two, the message four and the icon five.
		title.added(this, DialogMetrics.leftX, DialogMetrics.topY + LayoutMetrics.rowHeight + LayoutMetrics.rowGap);

		// 样式(Y):
		styleCombo = new EComboBox(new String[] { "终止", "警告", "信息" },
				LayoutMetrics.columnWidth * 3 / 2);
		styleCombo.added(
				this, LayoutMetrics.comboX, DialogMetrics.topY + 2 * (LayoutMetrics.rowHeight + LayoutMetrics.rowGap),
				new ELabel("样式(Y):", 'Y'), -1, dialog);
		styleCombo.addItemListener(this);

		// 图标
		iconLabel = new ELabel();
		EBeanUtilities.added(iconLabel, this, DialogMetrics.iconX,
				DialogMetrics.topY + 5 * (LayoutMetrics.rowHeight + LayoutMetrics.rowGap), LayoutMetrics.columnWidth,
				2 * LayoutMetrics.lineHeight);

		// 标题(T):
		titleField = new ETextField(null, LayoutMetrics.fieldWidth);
		titleField.added(this, DialogMetrics.fieldX + LayoutMetrics.columnWidth * 3 / 2,
				DialogMetrics.topY + 2 * (LayoutMetrics.rowHeight + LayoutMetrics.rowGap), 
				new ELabel("标题(T):", 'T'), -1, dialog);
		titleField.setLimit(-31);

		// 出错信息(E):
		messageArea = new ETextArea(LayoutMetrics.fieldWidth, 4
				* LayoutMetrics.rowHeight, true);
		messageArea.added(this, DialogMetrics.fieldX + LayoutMetrics.columnWidth * 3 / 2,
				DialogMetrics.topY + 4 * (LayoutMetrics.rowHeight + LayoutMetrics.rowGap), new ELabel("出错信息(E):",
						'E'), -1, dialog);

		// The icon is set from the combo's default first, then updateEnabled refreshes it after
		// the stored style is selected.
		this.updateIcon();

		// 设置属性初始值
		this.enableCheck.setSelected(dialog.cellRange.isShowError());
		// The stored alert style is used directly as the combo index, in the order the three
		// styles are listed.
		this.styleCombo.setSelectedIndex(dialog.cellRange.getAlertStyle());
		this.titleField.setText(dialog.cellRange.getErrorTitle());
		this.messageArea.setText(dialog.cellRange.getErrorMessage());
		this.updateEnabled();
	}

	/*
	 * 更新界面.
	 */
	protected void updateEnabled() {
		boolean enable = this.enableCheck.isSelected();
		// With the alert off, the icon is removed rather than disabled, and the combo and both
		// fields cannot be edited.
		if (!enable) {
			this.iconLabel.setIcon(null);
		} else {
			this.updateIcon();
		}
		this.styleCombo.setEnabled(enable);
		this.titleField.setEnabled(enable);
		this.messageArea.setEnabled(enable);
	}

	/*
	 * 重设控件属性值.
	 */
	protected void resetControls() {
		// default values
		this.enableCheck.setSelected(true);
		// Defaults: alert on, first style, and empty title and message.
		this.styleCombo.setSelectedIndex(0);
		this.titleField.setText("");
		this.messageArea.setText("");
		this.updateEnabled();
	}

	/*
	 * 交互操作行为监听器.
	 * @param e 选择事件
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() != this.styleCombo) {
			return;
		}
		this.updateIcon();
	}

	// 更新警告图标
	private void updateIcon() {
		// Maps combo index 0 to icon 1055 and index 1 to 1063. Index 2, or no selection (-1),
		// falls back to 1050.
		int index = this.styleCombo.getSelectedIndex();
		int id = 1050;
		if (index == 0) {
			id = 1055;
		} else if (index == 1) {
			id = 1063;
		}
		this.iconLabel.setIcon(ImageLoader.getCachedIcon(id, true));
	}

	/*
	 * 相关动作监听器.
	 * @param e 动作事件对象
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Any action re-applies the enabled state, and a checkbox toggle also takes focus back.
		this.updateEnabled();
		if (e.getSource() == this.enableCheck) {
			this.enableCheck.grabFocus();
		}
	}

	/**
	 * 检查错误警告各项输入值是否有效。
	 * 
	 * @return 如果有效，则返回 <code>true</code>；否则为 <code>false</code>。
	 *
	 */
	boolean checkInput() {
		// Before initComponents has run, titleField is null and the check passes. The title is
		// checked first: a 31-character title shows a message and focuses that field before the
		// message length is looked at.
		if (this.titleField != null) {
			int n = this.titleField.getText().length();
			if (n > 30) {
				MessageBox.show("w10565");
				this.titleField.requestFocus();
				return false;
			}
			n = this.messageArea.getText().length();
			if(n > 300) {
				MessageBox.show("w10567");
				this.messageArea.requestFocus();
				return false;
			}
		}
		return true;
	}
}
