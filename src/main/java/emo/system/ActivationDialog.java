/*
 * Shows an activation-code prompt owned by the main frame, with a text field and buttons to
 * activate or cancel. The constructor builds the controls, sizes the dialog from the bottom edge
 * they reach, and then shows it. Activate copies the field text into code and closes; cancel
 * closes and leaves code empty. Activate stays enabled only while the field holds text, through
 * the focus and key-release handlers here and the text-model updates in ActivationField.
 */
package emo.system;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class ActivationDialog extends EDialog implements ActionListener,
		FocusListener, KeyListener {

	private int dialogWidth;
	private int bottomY;
	private int dialogHeight;
	private ActivationField codeField;

	public String code = "";

	public ActivationDialog(AppContext2 OwnerAppContext) {
		super(OwnerAppContext.getMainFrame(), true);
		super.setTitle("欢迎使用示例套件");
		dialogWidth = UIConstants.DPIAdjust(430);
		buildControls();
		dialogHeight = this.init(dialogHeight, dialogWidth, bottomY);// 确保 init()
																		// 方法在buildControls()之后
		this.show();
	}

	private void buildControls() {
		int x = LayoutMetrics.edgeMargin;
		int y = LayoutMetrics.edgeMargin;
		ELabel vtLabel = new ELabel("请输入激活码: ");
		vtLabel.added(panel, x, y);
		y += vtLabel.getY() + LayoutMetrics.rowGap;
		codeField = new ActivationField(this, null, UIConstants
				.DPIAdjust(300));
		codeField.setSize(UIConstants.DPIAdjust(300),
				UIConstants.DPIAdjust(40));
		codeField.added(panel, x, y);
		codeField.addKeyListener(this);
		codeField.addFocusListener(this);
		// Attaches the field to its text model, so text changes that arrive without a key release
		// also update the activate button.
		codeField.registerListener();

		y += vtLabel.getY() + UIConstants.DPIAdjust(40);
		ok = new EButton("激活",
				panel, dialogWidth - LayoutMetrics.buttonOffset * 2
						- LayoutMetrics.buttonGap, y, this);
		cancel = new EButton("取消", panel, dialogWidth
				- LayoutMetrics.buttonOffset, y, this);
		ok.addActionListener(this);
		cancel.addActionListener(this);
		// bottomY is the lowest edge the controls reach, and init turns it into the dialog height,
		// so it must be set before init runs.
		bottomY = y + LayoutMetrics.buttonGap + 2 * LayoutMetrics.bottomMargin;
	}

	public void actionPerformed(ActionEvent e) {
		final Object source = e.getSource();
		if (source.equals(ok)) {
			setCode(codeField.getText());
			super.close();
		}
		if (source.equals(cancel)) {
			super.close();
		}
	}

	/**
	 * Re-evaluates the activate button when the field gains focus, which covers text that is
	 * already present before any typing.
	 */
	public void focusGained(FocusEvent e) {
		if (((ETextField) e.getSource()).getText() == null
				|| ((ETextField) e.getSource()).getText()
						.equals("")) {
			this.ok.setEnabled(false);
		} else {
			this.ok.setEnabled(true);
		}
	}

	public void focusLost(FocusEvent e) {

	}

	public void keyTyped(KeyEvent e) {

	}

	public void keyPressed(KeyEvent e) {

	}

	public void keyReleased(KeyEvent e) {

		// Checked after each key release, so deletions and insertions both update the button.
		if (((ETextField) e.getSource()).getText().equals("")) {
			this.ok.setEnabled(false);
		} else {
			this.ok.setEnabled(true);
		}
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
