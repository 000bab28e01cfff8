/*
 * Collects the current password, a new password and its confirmation, and on OK asks the shared
 * ShareAccountManager instance to change the password. buildLayout sizes the label column from the
 * widest caption, stacks the three rows and right-aligns OK and Cancel below them. actionPerformed
 * then checks the entries and uses the service's return code to decide whether to close or show a
 * message.
 */
package app.cloud.account;

import ui.LayoutMetrics;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPassword;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 修改密码的对话框
 */
public class ChangePasswordDialog extends EDialog implements ActionListener {

	private EPassword currentPasswordField;		// 当前的密码
	private EPassword newPasswordField;			// 要改的的密码
	private EPassword confirmPasswordField;		// 确认的密码

	/**
	 * Static, so the height returned by init is kept across every instance of this dialog and fed
	 * back into the next init call.
	 */
	private static int layoutHeight;

	public ChangePasswordDialog(EDialog parent, boolean modal) {
		super(parent, modal);
		setTitle("修改密码");
		buildLayout();
		onInit();
	}

	private void buildLayout() {
		int x = LayoutMetrics.hGap;
		int y = LayoutMetrics.vGap;
		// Field width is two button widths plus one button gap plus 50 DPI-scaled pixels, so the
		// field column is wider than the button row by that extra amount.
		int width = 2*LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap + UIConstants.DPIAdjust(50);

		int maxw = measureLabelWidth();
		int aw = maxw + width + 2*LayoutMetrics.hGap;	    // 宽度

		ELabel label = null;

		// 当前密码
		label = new ELabel("当前密码: ");
		currentPasswordField = new EPassword(width);
		currentPasswordField.added(panel, x, y, label, maxw, this);

		// 新密码
		y += LayoutMetrics.rowHeight + LayoutMetrics.vGap;
		label = new ELabel("新密码: ");
		newPasswordField = new EPassword(width);
		newPasswordField.added(panel, x, y, label, maxw, this);
		// Only the new and confirmation fields are limited to 16 characters; the current password
		// field gets no limit.
		newPasswordField.setLimit(16);

		// 确认密码
		y += LayoutMetrics.rowHeight + LayoutMetrics.vGap;
		label = new ELabel("确认密码: ");
		confirmPasswordField = new EPassword(width);
		confirmPasswordField.added(panel, x, y, label, maxw, this);
		confirmPasswordField.setLimit(16);

		// 确定按钮 和 取消按钮
		y += LayoutMetrics.rowHeight + LayoutMetrics.vGap*2;
		// OK, the gap and Cancel end hGap before the right edge: with aw 400, buttonWidth 80,
		// buttonGap 10 and hGap 10, OK sits at x 220 and Cancel at 310, ending at 390.
		ok = new EButton("确定", panel,
			aw - 2*LayoutMetrics.buttonWidth-LayoutMetrics.buttonGap-LayoutMetrics.hGap,
			y, this);
		ok.addActionListener(this);

		cancel = new EButton("取消", panel,
			aw -LayoutMetrics.buttonWidth-LayoutMetrics.hGap,
			y, this);

		y += LayoutMetrics.buttonHeight + LayoutMetrics.vGap;
		layoutHeight = init(layoutHeight, aw, y);
	}


	public void onInit() {
	}

	// 获取最长的label的宽度
	private int measureLabelWidth() {
		Font font = panel.getFont();
		String names[] = {
			"当前密码: ",
			"新密码: ",
			"确认密码: "
		};

		int count = names.length;
		int maxw = 0;
		for (int i=0; i<count; i++) {
			maxw = Math.max(
			(int)(getFontMetrics(font).getStringBounds(names[i], null).getWidth()), maxw);
		}
		return maxw;
	}

	/** 监听确定按钮事件 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == ok) {

			// 对密码进行前期处理
			String newp1 = newPasswordField.getText();
			String newp2 = confirmPasswordField.getText();
			String cps = currentPasswordField.getText();

			if (newp1.equals(newp2)) {	// 判断第一次和第二次输入的内容是否一致
				// 验证对否正确输入
				if(cps.equals(newp1) == false) {
					int ret = ShareAccountManager.getInstance(
					).changePassword(cps, newp1);
					// Return code 0 closes the dialog, 1 shows a message and puts focus back on
					// the current password, 2 shows another message; any other code leaves the
					// dialog open with no message.
					if (ret == 0) {
						close();
					}else if (ret == 1) {
                        MessageBox.show("w10128");
						currentPasswordField.requestFocus();
					}else if (ret == 2) {
						MessageBox.show("w11810");
					}
				} else {
                    // A new password identical to the current one closes the dialog without
                    // calling the service.
                    close();
				}
			}else{		// 第一次和第二次输入的密码不一致
				MessageBox.show("w11558");
				newPasswordField.requestFocus();
			}
		}
	}
	protected void extraAction() {
		currentPasswordField = null;
		newPasswordField = null;
		confirmPasswordField = null;
	}

}
