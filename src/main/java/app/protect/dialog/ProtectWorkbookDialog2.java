/*
 * Shows a dialog that lists the active sheet's permitted commands as checkable rows, pre-checked
 * from the sheet's current protection flags, plus an optional password field. On OK the checked
 * states are gathered, in row order, into a boolean array and passed with the password to the
 * sheet's ProtectionHandler. When protect succeeds, an undo entry is recorded and the handler's
 * selection is reset. A non-empty password must first be typed again in a PasswordConfirmDialog
 * and must match.
 */
package app.protect.dialog;

import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPassword;
import emo.ebeans.ETitle;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;

import app.about.PasswordConfirmDialog;
import app.pivot.PivotStyleManager;
import app.sheet.edit.ProtectionHandler;
import app.office.options.SheetCommands;
import ui.controls.ItemRenderer;
import ui.controls.ListItem;

import ui.LayoutMetrics;
import ui.layout.DrawSurface;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;

public class ProtectWorkbookDialog2 extends EDialog implements
		ActionListener {
	private static final long serialVersionUID = 1L;
	private SpreadsheetView sheetData;
	private ELabel infoLabel;
	private ELabel passwordLabel;
	/**
	 * 密码框
	 */
	private EPassword passwordField;
	private ELabel userLabel;
	/**
	 * 用户列表框
	 */
	private ToggleSelectList userList;
	private DefaultListModel listModel;
	/**
	 * Shared by every instance: it is passed into init and replaced by init's return value, so
	 * what init keeps carries over to the next dialog.
	 */
	private static int initState;

	/**
	 * 构造函数
	 * 
	 * @param owner
	 * @param sheetData
	 */
	public ProtectWorkbookDialog2(Frame owner, SpreadsheetView sheetData) {
		super(owner, true);
		setTitle("\u4fdd\u62a4\u5de5\u4f5c\u8868");
		this.sheetData = sheetData;
		initComponents();
		show();
	}

	/**
	 * 对话框初始化
	 */
	private void initComponents() {
		// 说明
		infoLabel = new ELabel("\u4fdd\u62a4\u5de5\u4f5c\u8868\u53ca\u9501\u5b9a\u7684\u5355\u5143\u683c\u5185\u5bb9");
		infoLabel.added(panel, 0, 0);
		// h is the running vertical offset: each row is placed at h and h is then advanced by that
		// row's height plus a gap, so the final h sets the dialog height.
		int h = LayoutMetrics.lineHeight;
		ETitle title = new ETitle("", DrawSurface.contentWidth);
		title.added(panel, 0, h);
		h += LayoutMetrics.titleHeight + LayoutMetrics.smallGap;
		// 使用此工作表的用户
		userLabel = new ELabel("\u5141\u8bb8\u6b64\u5de5\u4f5c\u8868\u7684\u6240\u6709\u7528\u6237\u8fdb\u884c(O):", 'O');
		listModel = new DefaultListModel<ListItem>();
		int count = SheetCommands.cellCommandNames.length;
		// props[i] is read for every command name, so the decoded array must be at least as long
		// as cellCommandNames.
		boolean[] props = decodeFlags(sheetData.getActiveSheet().getProtectionFlags());
		for (int i = 0; i < count; i++) {
			listModel.addElement(new ListItem(
					SheetCommands.cellCommandNames[i], props[i]));
		}
		userList = new ToggleSelectList(this, DrawSurface.contentWidth, DrawSurface.listHeight);
		userList.setModel(listModel);
		ItemRenderer renderer = new ItemRenderer();
		userList.setCellRenderer(renderer);
		userList.setSelectedIndex(0);
		userList.added(panel, 0, h, userLabel, -1, this);
		userList.disableDoubleClick();
		h += LayoutMetrics.lineHeight + DrawSurface.listHeight + LayoutMetrics.smallGap;
		// 密码
		passwordLabel = new ELabel("\u53d6\u6d88\u4fdd\u62a4\u65f6\u4f7f\u7528\u7684\u5bc6\u7801(\u53ef\u9009)(P):", 'P');
		passwordField = new EPassword(DrawSurface.contentWidth);
		// 最大长度限制
		passwordField.setLimit(255);
		setDefaultFocus(passwordField);
		passwordField.added(panel, 0, h, passwordLabel, -1, this);
		h += LayoutMetrics.textFieldHeight + LayoutMetrics.lineHeight;
		// 水平分隔线
		title = new ETitle("", DrawSurface.contentWidth);
		title.added(panel, 0, h);
		h += LayoutMetrics.titleHeight + LayoutMetrics.sectionGap;
		// 确定按钮
		int x = DrawSurface.contentWidth - LayoutMetrics.buttonWidth * 2 - LayoutMetrics.buttonGap;
		ok = new EButton("\u786e\u5b9a", panel, x, h, this);
		ok.addActionListener(this);
		x += LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap;
		// 取消按钮
		cancel = new EButton("\u53d6\u6d88", panel, x, h, this);
		h += LayoutMetrics.buttonHeight;

		// The dialog height is the final h plus 3.
		initState = init(initState, DrawSurface.dialogWidth, h + 3);
	}

	// 响应
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// 确定
		if (source == ok) {
			String password = new String(passwordField.getPassword());
			// 无密码
			if (password.equals("")) {
				SheetModel2 sheet = sheetData.getActiveSheet();
				int count = listModel.size();
				boolean[] props = new boolean[count];
				for (int i = 0; i < count; i++) {
					// Row i of the list maps to props[i], in the same order the rows were built
					// from cellCommandNames.
					props[i] = userList.isSelected(i);
				}
				// Reuse the handler in slot 0 of the sheet's operations, or create one bound to
				// this sheet when there is none.
				ProtectionHandler ph = (ProtectionHandler) sheet.getOperations(0);
				if (ph == null) {
					ph = new ProtectionHandler(sheet);
				}
				if (ph.protect(password, props)) {
					PivotStyleManager pp = (PivotStyleManager) sheetData
							.findEntry(14);
					// If entry 14 exists and reports pivots for this sheet, a workbook-level undo
					// is recorded; otherwise the undo is scoped to this sheet's index.
					if (pp != null && pp.getPivotsOf(sheet) != null) {
						SheetFormulaUtil.getCurrentUndoManager(sheet.getSheet().getAppContext()).recordUndo(sheetData
								.getUndoKey());
					} else {
						// 上撤销信息
						SheetFormulaUtil.getCurrentUndoManager(sheet.getSheet().getAppContext()).recordSheetUndo(sheetData
								.getUndoKey(), sheet.getIndex());
					}
					ph.resetSelection();
				}

				// The dialog closes whether or not protect succeeded.
				close();
				return;
			} else {
				// 密码确认对话框
				PasswordConfirmDialog pacDlg = new PasswordConfirmDialog(this,
						"\u8bf7\u518d\u6b21\u8f93\u5165\u5de5\u4f5c\u8868\u4fdd\u62a4\u5bc6\u7801(R):");
				pacDlg.setPasswordLimit(255);
				pacDlg.show();
				// Cancelling the confirmation keeps this dialog open and selects the typed
				// password for re-entry.
				if (!pacDlg.confirmed) {
					passwordField.grabFocus();
					passwordField.selectAll();
				} else {
					if (password.equals(pacDlg.password)) {
						// 设置密码
						SheetModel2 sheet = sheetData.getActiveSheet();
						int count = listModel.size();
						boolean[] props = new boolean[count];
						for (int i = 0; i < count; i++) {
							props[i] = userList.isSelected(i);
						}
						ProtectionHandler ph = (ProtectionHandler) sheet.getOperations(0);
						if (ph == null) {
							ph = new ProtectionHandler(sheet);
						}
						// On this path a sheet-scoped undo is recorded without the pivot check
						// made on the empty-password path.
						if (ph.protect(password, props)) {
							// 上撤销信息
							SheetFormulaUtil.getCurrentUndoManager(sheet
									.getSheet().getAppContext()).recordSheetUndo(sheetData.getUndoKey(),
									sheet.getIndex());
							ph.resetSelection();
						}
						close();

						return;
					} else {
						// A mismatch protects nothing, keeps the dialog open, selects the password
						// and shows message w10158.
						passwordField.grabFocus();
						passwordField.selectAll();
						MessageBox.show("w10158");
					}
				}
			}
		}
	}

	/**
	 * 解码标识
	 * 
	 * @param flags
	 * @return
	 */
	private boolean[] decodeFlags(int flags) {
		// Bit flagBits[i] of flags decides props[i]; if flagBits were {1, 2, 4} and flags were 5,
		// the result would be {true, false, true}.
		int count = ProtectionHandler.flagBits.length;
		boolean[] props = new boolean[count];
		for (int i = 0; i < count; i++) {
			props[i] = ((flags & ProtectionHandler.flagBits[i]) != 0);
		}
		return props;
	}

	@Override
	protected void extraAction() {
		// Clears the labels, password field, list and model references; ok and cancel are left as
		// they are.
		infoLabel = null;
		passwordLabel = null;
		passwordField = null;
		userLabel = null;
		userList = null;
		listModel = null;
	}
}
