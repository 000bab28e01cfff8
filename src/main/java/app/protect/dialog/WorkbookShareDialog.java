/*
 * Shows a modal dialog for sharing a workbook with tracked changes and an optional password, then
 * applies that protection. A checkbox turns the password field and OK button on or off. On OK, a
 * non-empty password must be typed again in a confirm dialog and is then encoded into the share
 * attribute array. applyProtection closes the dialog and, if the document guard allows it, does
 * the rest in order: it stores the attribute and resets edit state when the workbook is not yet
 * shared. It then protects each sheet and locks the workbook, flushes and saves, and refreshes the
 * title and menus.
 */
package app.protect.dialog;

import emo.chart.control.ChartControl;
import game.commonkit.ColorUtil;
import game.commonkit.SheetFormulaUtil;
import emo.doors.Document2;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPassword;
import emo.ebeans.ETextArea;
import emo.ebeans.ETitle;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.about.PasswordConfirmDialog;
import app.names.DefinedName;
import app.sheet.edit.ProtectionHandler;
import app.sheet.edit2.TrackChanges;
import app.sheet.view.SheetView;
import app.office.options.ReviewLabels;

import ui.LayoutMetrics;
import ui.layout.DrawSurface;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

public class WorkbookShareDialog extends EDialog implements
		ActionListener {
	private SheetView sheetView;
	private SpreadsheetView sheetData;
	private Document2 docProps;
	/**
	 * Static, so the value returned by init is kept between dialogs and passed to the next one.
	 */
	private static int initState;
	/**
	 * 密码框
	 */
	private EPassword passwordField;
	private ECheckBox shareCheckBox;
	private AppContext2 application;

	/**
	 * 构造函数
	 * 
	 * @param owner
	 * @param sheetData
	 * @param sc
	 */
	public WorkbookShareDialog(Frame owner, SpreadsheetView sheetData, ObjectMediatorHub sc) {
		super(owner, true);
		setTitle("\u4fdd\u62a4\u5171\u4eab\u5de5\u4f5c\u7c3f");
		this.sheetData = sheetData;
		// The hub must really be a SheetView, or this cast throws ClassCastException.
		this.sheetView = (SheetView) sc;
		application = sheetView.getAppContext();
		docProps = sheetData.getDocument();
		initComponents();
		show();
	}

	/**
	 * 对话框初始化
	 */
	private void initComponents() {
		// 标题
		ETitle titleDown = new ETitle("\u4fdd\u62a4\u5de5\u4f5c\u7c3f", DrawSurface.dialogWidth);
		titleDown.added(panel, 0, 0);
		// h is the running vertical offset; each text area takes two line heights.
		int h = LayoutMetrics.lineHeight;
		shareCheckBox = new ECheckBox("\u4ee5\u8ffd\u8e2a\u4fee\u8ba2\u65b9\u5f0f\u5171\u4eab(S)", false, 'S', this, this);
		shareCheckBox.added(panel, 0, h);
		h += LayoutMetrics.lineHeight;
		// 说明
		ETextArea area = new ETextArea("\u7528\u6b64\u65b9\u6cd5\u53ef\u4ee5\u5171\u4eab\u5de5\u4f5c\u7c3f\uff0c\u5e76\u907f\u514d\u4e22\u5931\u4fee\u8ba2\u8bb0\u5f55", panel, 0, h,
				DrawSurface.dialogWidth, LayoutMetrics.lineHeight * 2);
		h += LayoutMetrics.lineHeight + LayoutMetrics.lineHeight;
		// 水平线
		titleDown = new ETitle("", DrawSurface.dialogWidth);
		titleDown.added(panel, 0, h);
		h += LayoutMetrics.lineHeight;
		// 说明
		area = new ETextArea("\u8981\u5b9e\u73b0\u5bf9\u5de5\u4f5c\u7c3f\u7684\u4fdd\u62a4\uff0c\u5bc6\u7801\u53ea\u80fd\u5728\u5de5\u4f5c\u7c3f\u5171\u4eab\u4e4b\u524d\u6dfb\u52a0\u3002", panel, 0, h,
				DrawSurface.dialogWidth, LayoutMetrics.lineHeight * 2);
		h += LayoutMetrics.lineHeight + LayoutMetrics.lineHeight;
		// 密码框
		ELabel label = new ELabel("\u5bc6\u7801(\u53ef\u9009)(P):", 'P');
		passwordField = new EPassword(DrawSurface.contentWidth);
		// 最大长度限制
		passwordField.setLimit(255);
		setDefaultFocus(passwordField);
		passwordField.added(panel, 0, h, label, -1, this);
		// Disabled at start, like OK, until the share checkbox is selected.
		passwordField.setEnabled(false);
		h += LayoutMetrics.lineHeight + LayoutMetrics.lineHeight + LayoutMetrics.lineHeight;

		// 确定按钮
		int x = DrawSurface.contentWidth - LayoutMetrics.buttonWidth * 2 - LayoutMetrics.buttonGap;
		ok = new EButton("\u786e\u5b9a", panel, x, h, this);
		ok.addActionListener(this);
		ok.setEnabled(false);
		x += LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap;
		// 取消按钮
		cancel = new EButton("\u53d6\u6d88", panel, x, h, this);
		h += LayoutMetrics.buttonHeight;

		// The returned state replaces the static field.
		initState = init(initState, DrawSurface.dialogWidth, h + 3);
	}

	// 响应
	@Override
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == shareCheckBox) {
			if (shareCheckBox.isSelected()) {
				passwordField.setEnabled(true);
				ok.setEnabled(true);
			} else {
				passwordField.setEnabled(false);
				ok.setEnabled(false);
			}
		} else if (src == ok) {

			// Attribute (0,1,15) is read as an int array; if it is absent, a new three-element
			// array of zeros is used, so prop[1] stays 0 when no password is set.
			int[] prop = (int[]) sheetData.getAttr(0, 1, 15);
			if (prop == null) {
				prop = new int[3];
			}
			String password = new String(passwordField.getPassword());
			// 有密码
			if (!password.equals("")) {
				// 密码确认对话框
				PasswordConfirmDialog pacDlg = new PasswordConfirmDialog(this,
						"\u8bf7\u518d\u6b21\u8f93\u5165\u5bc6\u7801(R):");
				pacDlg.setPasswordLimit(255);
				pacDlg.show();
				// Cancelling the confirm dialog keeps this dialog open with the password selected
				// for retyping.
				if (!pacDlg.confirmed) {
					passwordField.grabFocus();
					passwordField.selectAll();
					return;
				} else {
					if (password.equals(pacDlg.password)) {
						// 设置密码
						prop[1] = sheetData.getDocumentStore()
						.encodePassword(password);
						applyProtection(prop);

					} else {
						// A mismatch shows a message and keeps the dialog open; nothing is stored.
						passwordField.grabFocus();
						passwordField.selectAll();
						MessageBox.show("w10158");
						return;
					}
				}
			} else {
				applyProtection(prop);
			}
		}
	}

	/**
	 * 工作簿保护
	 * 
	 * @param prop
	 */
	private void applyProtection(int[] prop) {
		// The dialog closes before the guard check, so a failed check leaves everything unchanged.
		close();
		if (application.documentGuard.check(sheetData.getDocument(), 1)) {
			prop[0] = 1;
			// 共享属性
			sheetData.setAttr(0, 1, 15, prop);
			// 共享之前的权限清空
			if (!sheetData.isShared()) {
				resetAfterProtect();
			}
			Vector v = sheetData.getSheets();
			int count = v.size();
			for (int i = 0; i < count; i++) {
				SheetModel2 sheet = (SheetModel2) v.get(i);
				// Sheets whose shape is selected are skipped and get no protection range.
				if (!sheet.isShapeSelected()) {
					protectSheet(sheet);
				}
			}
			// The lock is written when either structure or window is still unlocked.
			if (!sheetData.isStructureLocked() || !sheetData.isWindowLocked()) {
				lockWorkbookFlag();
			}
			// Pending changes are flushed before saving; the document is then marked changed
			// whether or not the save succeeded.
			sheetData.flushChanges();
			try {
				sheetData.getDocumentStore().save(docProps);
			} catch (IOException e) {
			}
			sheetData.getDocument().setChanged(true);
			application.getFrameManager().updateTitle(docProps, docProps.getFileName());
			application.getMenuManager().refresh();
		}
	}

	/**
	 * 锁定工作簿
	 */
	private void lockWorkbookFlag() {
		// A fresh two-element array with only the lock bit in element 0 replaces any earlier value
		// at (0,1,11).
		int[] prop = new int[2];
		prop[0] |= CachedLayoutEngine.lockBit;
		sheetData.setAttr(0, 1, 11, prop);
		application.getProtectionState().setLocked(true);
	}

	/**
	 * 保护工作表
	 * 
	 * @param sheet
	 */
	private void protectSheet(SheetModel2 sheet) {
		// Slot 0 holds the sheet's protection handler; it may be null, and then one is created
		// below.
		ProtectionHandler p = (ProtectionHandler) sheet.getOperations(0);
		SheetClipboard[] ranges = p != null ? p.getRanges() : null;
		DefinedName[] newRanges;
		// Existing ranges are copied, leaving the last slot for the new name.
		if (ranges != null) { 
			newRanges = new DefinedName[ranges.length + 1]; 
			System.arraycopy(ranges, 0, newRanges, 0, ranges.length); 
		} else {
			newRanges = new DefinedName[1];
		}
		DefinedName name = new DefinedName();
		String reference = "=";
		String sname = "\u4fdd\u62a4\u5171\u4eab\u5de5\u4f5c\u7c3f";
		// The reference covers rows 1 to 1048576: "=$1:$1048576" in A1 style or "=R1:R1048576" in
		// R1C1 style.
		reference += (sheet.getSheet().isR1C1Style() ? "R1:R" : "$1:$");
		reference += Integer.toString(1048576);

		name.setName(sheet.getIndex(), sname);
		name.setReference(sheet.getSheet(), reference);
		name.setScope(-1);

		newRanges[newRanges.length - 1] = name;
		if (p == null) {
			p = new ProtectionHandler(sheet);
		}
		p.setRanges(newRanges);
		// Only the first two flags are set, so flags is flagBits[0] OR flagBits[1].
		int count = ProtectionHandler.flagBits.length;
		boolean[] props = new boolean[count];
		props[0] = true;
		props[1] = true;
		int flags = 0;
		for (int i = 0; i < count; i++) {
			if (props[i]) {
				flags |= ProtectionHandler.flagBits[i];
			}
		}
		// Protection is applied with an empty password, and undo for the sheet is recorded only
		// when applyPassword returns true.
		if (p.applyPassword("", flags)) {
			SheetFormulaUtil.getCurrentUndoManager(application).recordSheetUndo(
					sheetData.getUndoKey(), sheet.getIndex());
		}

	}

	/**
	 * 功能：应用共享工作簿之后，重新清理一些相关的设置。
	 */
	private void resetAfterProtect() {
		// Clears all undo history so no earlier step can be undone after sharing.
		SheetFormulaUtil.getCurrentUndoManager(application).clearAll();
		// 剪切信息
		application.getClipBoard().clear(application);
		// 多选清空
		if (application.getMode() == 4) {
			application.getModeController().setSelectObjectMode();
			application.setAction(-5);
			application.getActionManager().setEnabledState(360, false);
		}
		// Shapes, editors and chart selection are cleared only when the view exists and does not
		// own focus.
		if (null != sheetView && !sheetView.isFocusOwner()) {
			sheetView.deselectShape();
			sheetView.clearEditors();
			if (null != sheetView.getChartControl()) {
				sheetView.getChartControl().setStrokeWidth(-1);
				sheetView.getChartControl().getShapeMediator().deSelectAll(true);
			}
		}
		// 共享工作簿清除属性
		docProps.setCellData(600010, 1, 10, null);
		docProps.setCellData(600010, 1, 11, ColorUtil.valueOf(0));
		// 追踪状态启用
		docProps.setCellData(600010, 1, 1, Boolean.TRUE);
		// 追踪码活动列表
		docProps.setCellData(600010, 1, 2, Boolean.TRUE);
		// 追踪码突出显示屏幕修订
		docProps.setCellData(600010, 1, 3, Boolean.FALSE);
		// 筛选数据
		docProps.setCellData(600010, 1, 6, Boolean.TRUE);
		// 突出显示修订的屏幕颜色
		docProps.setCellData(600010, 1, 8, ColorUtil.valueOf(0));
		// 突出显示修订的打印颜色
		docProps.setCellData(600010, 1, 9, ColorUtil.valueOf(0));
		docProps.setCellData(600010, 1, 4, Boolean.FALSE);
		docProps.setCellData(600010, 1, 5, Boolean.FALSE);
		docProps.setAttribute(600010, 1, 12, ReviewLabels.reviewerNames[0]);
		docProps.setCellData(600010, 1, 13,  ColorUtil.valueOf(-1));
		// 撤消修订
		TrackChanges hc = (TrackChanges) sheetData.findEntry(19);
		if (hc != null) {
			hc.refreshSheet();
		}
		// 选择图标名称框输入后再按空格键时可以选中图标
		if (sheetData.getActiveSheet().isChartSelected()) {
			ChartControl cc = sheetView
					.getChartControl();
			if (cc != null) {
				cc.setStrokeWidth(-1);
			}
		}
		// 红线
		if (hc != null) {
			hc.refreshHighlights();
		}
		// Repaints everything, marks the active sheet dirty with that flag, and resets the status
		// text.
		application.repaintAll();
		sheetData.getActiveSheet().markDirty(33554432L);
		sheetView.getAppContext().setStatusText("\u5c31\u7eea");
	}
}
