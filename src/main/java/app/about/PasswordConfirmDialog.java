package app.about;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPassword;
import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Asks for a password a second time, to confirm the one typed in the owner dialog. After show
 * returns, confirmed says whether OK was pressed and password holds what was typed; the owner
 * compares it with the first entry.
 */
public class PasswordConfirmDialog extends EDialog implements ActionListener {

	/** Whether the dialog was closed with OK. */
	public boolean confirmed;

	/** The password typed, set when OK is pressed. */
	public String password;

	private EPassword passwordField;

	/**
	 * @param prompt the label of the password field; a letter in brackets, such as "(R)", is its
	 *            mnemonic
	 */
	public PasswordConfirmDialog(Dialog owner, String prompt) {
		super(owner, true);
		setTitle("确认密码");
		int height = LayoutMetrics.lineHeight + LayoutMetrics.rowHeight + LayoutMetrics.fieldGap
				+ LayoutMetrics.rowHeight + LayoutMetrics.bottomMargin;
		passwordField = new EPassword(DialogMetrics2.fieldWidth);
		passwordField.added(panel, 0, 0, new ELabel(prompt, mnemonicOf(prompt)), -1, this);
		ok = new EButton("确定", panel, DialogMetrics2.dialogWidth - LayoutMetrics.buttonWidth * 2 - LayoutMetrics.buttonGap,
				height - LayoutMetrics.rowHeight, this);
		cancel = new EButton("取消", panel, DialogMetrics2.dialogWidth - LayoutMetrics.buttonWidth, ok.getY(), this);
		init(0, DialogMetrics2.dialogWidth, height);
		ok.addActionListener(this);
		cancel.addActionListener(this);
		passwordField.grabFocus();
	}

	/** The letter in brackets at the end of the prompt, or 0. */
	private static char mnemonicOf(String prompt) {
		int open = prompt.lastIndexOf('(');
		return open >= 0 && open + 2 < prompt.length() && prompt.charAt(open + 2) == ')' ? prompt.charAt(open + 1) : 0;
	}

	/** The most characters the password may have. */
	public void setPasswordLimit(int limit) {
		passwordField.setLimit(limit);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == ok) {
			password = new String(passwordField.getPassword());
			confirmed = true;
			close();
		} else if (event.getSource() == cancel) {
			confirmed = false;
			password = null;
		}
	}

	@Override
	protected void extraAction() {
		ok.removeActionListener(this);
		cancel.removeActionListener(this);
	}
}
