/*
 * Shows a modal dialog that lets the user protect the workbook's structure and optionally set a
 * password. The constructor lays out the controls and then shows the dialog, so it blocks until
 * the dialog closes. actionPerformed enables the OK button only while a box is checked, and on OK
 * packs the choices into a flag array. A non-empty password must be re-entered in a confirmation
 * dialog before protectBook is called; an empty one goes through setAttr and a full refresh
 * instead.
 */
package app.protect.dialog;

import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPassword;
import emo.ebeans.ETitle;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;

import app.about.PasswordConfirmDialog;

import ui.LayoutMetrics;
import ui.layout.DrawSurface;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 保护工作簿对话框。
 * <p>
 * 用户可选择保护结构和/或窗口，并可选设置密码。
 */
public class ProtectWorkbookDialog extends EDialog implements ActionListener {
	/**
	 * Bit values ORed into the first element of the array passed to the sheet; as distinct powers
	 * of two they combine without overlap, so structure alone gives 1 and structure plus window
	 * gives 3.
	 */
	public static int STRUCTURE_FLAG = 1;
	public static int WINDOW_FLAG = 2;
	public static int PASSWORD_FLAG = 4;

	/**
	 * Shared by all instances: init receives the previous value and its result is stored back here
	 * for the next dialog.
	 */
	private static int lastY = 0;

	private ECheckBox structureBox;
	private ECheckBox windowBox;
	private EPassword passwordField;
	private SpreadsheetView sheet;

	/**
	 * 构造保护工作簿对话框。
	 *
	 * @param frame 父窗口框架
	 * @param sheet 电子表格视图
	 */
	public ProtectWorkbookDialog(Frame frame, SpreadsheetView sheet) {
		super(frame, true);
		this.setTitle("保护工作簿");
		this.sheet = sheet;
		buildLayout();
		// buildLayout must run first so every control exists before the modal dialog blocks here.
		show();
	}

	/**
	 * 排版对话框内所有控件。
	 */
	private void buildLayout(){
		new ETitle("保护工作簿", DrawSurface.TITLE_W).added(this.panel, 0, 0);
		int y = LayoutMetrics.GAP;
		this.structureBox = new ECheckBox("结构(S)", true, 'S',
				this, this);
		this.structureBox.added(this.panel, 0, y);
		y += LayoutMetrics.GAP;
		this.windowBox = new ECheckBox("窗口(W)", false, 'W',
				this, this);
		this.windowBox.added(this.panel, 0, y);
		this.windowBox.setEnabled(false);
		y += LayoutMetrics.GAP;
		new ETitle("", DrawSurface.TITLE_W).added(this.panel, 0, y);
		y += LayoutMetrics.GAP;
		ELabel l = new ELabel("密码(可选)(P):", 'P');
		this.passwordField = new EPassword(DrawSurface.PASSWORD_W);
		this.passwordField.setLimit(255);
		this.setDefaultFocus(this.passwordField);
		this.passwordField.added(this.panel, 0, y, l, -1, this);
		// Three gaps leave room below the labelled password row before the button row.
		y = y + LayoutMetrics.GAP + LayoutMetrics.GAP + LayoutMetrics.GAP;
		int x = DrawSurface.PASSWORD_W
				- LayoutMetrics.BUTTON_MARGIN * 2
				- LayoutMetrics.BUTTON_GAP;
		this.ok = new EButton("确定", this.panel, x, y, this);
		this.ok.addActionListener(this);
		x += LayoutMetrics.BUTTON_MARGIN + LayoutMetrics.BUTTON_GAP;
		this.cancel = new EButton("取消", this.panel, x, y, this);
		y += LayoutMetrics.BOTTOM_MARGIN;
		lastY = init(lastY, DrawSurface.TITLE_W, y + 3);
	}

	/**
	 * 处理确定/取消事件。
	 *
	 * @param arg0 动作事件
	 */
	@Override
	public void actionPerformed(ActionEvent arg0) {
		Object source = arg0.getSource();
		// Only a click on either check box reaches this branch; OK stays enabled only while at
		// least one box is checked, so protecting nothing cannot be confirmed.
		if(source == this.structureBox || source == this.windowBox){
			if(this.structureBox.isSelected() || this.windowBox.isSelected())
				this.ok.setEnabled(true);
			else
				this.ok.setEnabled(false);
		}else if(source == this.ok){
			// Only i[0] receives flags and i[1] stays 0; starting from 0 the clear branches leave
			// bits unset, so structure checked alone gives i[0] = 1.
			int []i = new int[2];
			if(this.structureBox.isSelected())
				i[0] |= ProtectWorkbookDialog.STRUCTURE_FLAG;
			else
				i[0] &= ~ProtectWorkbookDialog.STRUCTURE_FLAG;
			// The window bit also needs the box to be enabled; buildLayout disables it, so while
			// it stays disabled this bit is cleared.
			if(this.windowBox.isEnabled() && this.windowBox.isSelected())
				i[0] |= ProtectWorkbookDialog.WINDOW_FLAG;
			else
				i[0] &= ~ProtectWorkbookDialog.WINDOW_FLAG;
			String password = new String(this.passwordField.getPassword());
			// Cancelling the confirmation returns with the password selected and this dialog still
			// open.
			if (!password.equals("")) {
				PasswordConfirmDialog dialog = new PasswordConfirmDialog(this,
						"请再次输入密码(R):");
				dialog.setPasswordLimit(255);
				dialog.show();
				if (!dialog.confirmed) {
					this.passwordField.grabFocus();
					this.passwordField.selectAll();
					return;
				}
				// On a mismatch the dialog stays open with the text selected for retyping before
				// the message is shown.
				if (password.equals(dialog.password)) {
					this.sheet.protectBook(i,password);
					this.sheet.getAppContext().getController().update(false);
					this.close();
				} else {
					this.passwordField.grabFocus();
					this.passwordField.selectAll();
					MessageBox.show("w10158");
				}
			}else{
				// Without a password the flags go through setAttr, and the whole view is refreshed
				// afterwards.
				this.sheet.setAttr(0, 1, 11, i);
				this.sheet.getAppContext().getController().update(false);
				this.sheet.refreshAll();
				this.close();
			}
		}
	}
}
