/*
 * A settings dialog with two check boxes, labelled for detail data below and detail data to the
 * right, for the active sheet's outline. loadState reads the current flags from the sheet's
 * OutlineModel, and buildControls then builds the boxes from them, so that order in the
 * constructor matters. On OK the choices are saved with setFlags. Only the directions whose flag
 * changed are then collapsed through the sheet's OutlineController, each followed by a full
 * refresh.
 */
package app.ui.pivot;

import emo.doors.DoorData;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.outline.bar.OutlineController;
import app.outline.bar.OutlineModel;

import ui.LayoutMetrics;
import layout.widget.CheckBoxUtility;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SubtotalDialog extends EDialog implements ActionListener {

	private static int dialogId;
	// 行与行首的距离
	private int checkY = LayoutMetrics.TOP_MARGIN + LayoutMetrics.LINE_HEIGHT;
	/**
	 * Set in buildControls and read by init, so buildControls must run before init.
	 */
	private int width;
	private int buttonY = checkY + LayoutMetrics.LINE_HEIGHT + LayoutMetrics.SECTION_GAP * 2;

	private SpreadsheetView sheet;

	// 对话框的标题
	private ETitle titleLabel;

	private ECheckBox belowBox, rightBox;
	private boolean belowChecked = true, rightChecked = true;

	public SubtotalDialog(Frame f, SpreadsheetView sheet) {
		super(f, true);
		this.sheet = sheet;
		loadState();
		buildControls();
		setTitle("设置");
		buttonY = buttonY + LayoutMetrics.BUTTON_HEIGHT;
		dialogId = init(dialogId, width, buttonY);
		show();
	}

	private void loadState() {
		int sheetId = sheet.getActiveSheet().getIndex();
		DoorData data = sheet.getDoorData(sheetId);
		OutlineModel vModel = new OutlineModel(data, true);
		// isFlagged feeds the below box and isBit2Set the right box.
		belowChecked = vModel.isFlagged();
		rightChecked = vModel.isBit2Set();
	}

	private void buildControls() {
		// 标题 - 方向
		titleLabel = new ETitle("方向", CheckBoxUtility.TITLE_WIDTH);

		// 分组符号方向（行）
		belowBox = new ECheckBox("明细数据下方(B)", belowChecked, 'b', this);
		rightBox = new ECheckBox("明细数据右侧(R)", rightChecked, 'r', this);

		// 获取面板长度
		width = Math.max(EBeanUtilities.getTextWidth(
				"明细数据右侧(R)", UIConstants.FONT, 0, 0)
				+ LayoutMetrics.TEXT_MARGIN + LayoutMetrics.ROW_HEIGHT + CheckBoxUtility.CHECK_INDENT,
				LayoutMetrics.BUTTON_WIDTH * 2 + LayoutMetrics.BUTTON_GAP);
		// The buttons are right-aligned: cancel ends at the right edge and OK sits one button
		// width and gap to its left.
		int btnCancelX = width - LayoutMetrics.BUTTON_WIDTH;
		int btnOkX = btnCancelX - LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.BUTTON_GAP;
		ok = new EButton("确定", panel, btnOkX, buttonY, this);
		cancel = new EButton("取消", panel, btnCancelX, buttonY, this);

		int y = LayoutMetrics.TOP_MARGIN;
		titleLabel.added(panel, 0, 0);
		belowBox.added(panel, CheckBoxUtility.CHECK_INDENT, y);
		rightBox.added(panel, CheckBoxUtility.CHECK_INDENT, checkY);
		ok.addActionListener(this);
		cancel.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == ok) {
			close();
			belowChecked = belowBox.isSelected();
			rightChecked = rightBox.isSelected();
			SheetModel2 sm2 = sheet.getActiveSheet();
			int sheetId = sm2.getIndex();
			DoorData data = sheet.getDoorData(sheetId);
			OutlineModel vModel = new OutlineModel(data, true);
			// XOR against the stored flags marks which direction changed; for example, a stored
			// below flag of true with the box unchecked gives changeRows true.
			boolean changeRows = vModel.isFlagged() ^ belowChecked;
			boolean changeCols = vModel.isBit2Set() ^ rightChecked;
			// The flags are saved even when the sheet has no outline controller; only the collapse
			// and refresh are skipped.
			vModel.setFlags(belowChecked, rightChecked);
			// 2、处理大纲
			OutlineController outline = (OutlineController) sm2.getOperations(20);
			if (outline == null)
				return;
			// Both directions, one or neither are collapsed; when nothing changed, no refresh
			// happens.
			if (changeRows && changeCols) {
				outline.collapseBothGroups(sheet.getAppContext());
				sheet.refreshAll();
			} else if (changeRows) {
				outline.collapseRowGroup(sheet.getAppContext());
				sheet.refreshAll();
			} else if (changeCols) {
				outline.collapseColGroup(sheet.getAppContext());
				sheet.refreshAll();
			}
		}
	}
}
