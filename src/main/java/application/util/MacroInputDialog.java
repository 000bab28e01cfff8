package application.util;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The input box of the script API (Dialogs.showInputDialog): the prompt over one text field, with
 * OK and Cancel. The caller shows it; getText returns what was typed when OK closed it, null when
 * it was cancelled or closed.
 */
class MacroInputDialog extends EDialog implements ActionListener {

	private ETextField inputField;
	private String text;

	MacroInputDialog(Frame owner, boolean modal, String title, String prompt) {
		super(owner, modal);
		build(title, prompt);
	}

	MacroInputDialog(Dialog owner, boolean modal, String title, String prompt) {
		super(owner, modal);
		build(title, prompt);
	}

	private void build(String title, String prompt) {
		setTitle(title);
		int width = DialogMetrics2.dialogWidth;
		int top = 0;

		ELabel promptLabel = new ELabel(prompt);
		EBeanUtilities.added(promptLabel, panel, 0, top, width, LayoutMetrics.labelHeight);
		top += LayoutMetrics.labelHeight + LayoutMetrics.fieldGap;

		inputField = new ETextField(null, width);
		EBeanUtilities.added(inputField, panel, 0, top, width, LayoutMetrics.rowHeight);
		top += LayoutMetrics.rowHeight + LayoutMetrics.fieldGap * 2;

		ok = new EButton("确定");
		ok.added(panel, width - LayoutMetrics.buttonWidth * 2 - LayoutMetrics.buttonGap, top, this);
		cancel = new EButton("取消");
		cancel.added(panel, width - LayoutMetrics.buttonWidth, top, this);
		ok.addActionListener(this);
		cancel.addActionListener(this);
		setButton(ok, cancel);
		setDefaultFocus(inputField);

		init(0, width, top + LayoutMetrics.buttonHeight);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == ok) {
			text = inputField.getText();
			setDialogResult(-1);
		} else {
			text = null;
		}
		close();
	}

	/**
	 * What was typed, once OK closed the dialog; null after Cancel or the close box.
	 */
	String getText() {
		return text;
	}

	@Override
	protected void extraAction() {
		ok.removeActionListener(this);
		cancel.removeActionListener(this);
		super.extraAction();
	}
}
