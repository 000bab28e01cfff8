/*
 * A dialog that groups or ungroups the active sheet's outline, with a radio pair choosing rows or
 * columns. The constructor builds the controls, sizes the dialog and shows it. On OK the dialog
 * closes, and then it either creates or reuses the sheet's OutlineController to group the
 * selection, or toggles the selected rows when ungrouping.
 */
package app.ui.pivot;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.outline.bar.OutlineController;

import ui.LayoutMetrics;
import layout.widget.CheckBoxUtility;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class GroupDialog extends EDialog implements ActionListener, EButtonGroupListener {

	private ERadioButton rowsRadio, colsRadio;
	/**
	 * Static, so the id returned by init is passed back the next time the dialog opens.
	 */
	private static int dialogId;
	// 行与行首的距离
	private int rowY = LayoutMetrics.TOP_MARGIN, secondRowY = rowY + LayoutMetrics.ROW_HEIGHT, buttonY = secondRowY
			+ LayoutMetrics.ROW_HEIGHT + LayoutMetrics.SECTION_GAP;
	/**
	 * The title and dialog width equal two buttons plus the gap between them.
	 */
	private int titleWidth = LayoutMetrics.BUTTON_WIDTH * 2 + LayoutMetrics.BUTTON_GAP;

	private SpreadsheetView sheet;

	// 对话框的标题
	private ETitle titleLabel;

	private boolean byRow = true;
	private boolean grouping = true;

	public GroupDialog(Frame f, SpreadsheetView sheet, boolean grouping) {
		super(f, true);
		this.sheet = sheet;
		this.grouping = grouping;
		initControls();
		// The button height is added so the dialog height covers the button row placed at buttonY.
		buttonY = buttonY + LayoutMetrics.BUTTON_HEIGHT;
		dialogId = init(dialogId, titleWidth, buttonY);
		show();
	}

	private void initControls() {
		if (grouping) {
			titleLabel = new ETitle("组合", titleWidth);
			setTitle("组合");
		} else {
			titleLabel = new ETitle("取消组合", titleWidth);
			setTitle("取消组合");
		}
		rowsRadio = new ERadioButton("行(R)", true, 'r');
		colsRadio = new ERadioButton("列(C)", false, 'c');

		ok = new EButton("确定", panel, 0, buttonY, this);
		cancel = new EButton("取消", panel, LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.BUTTON_GAP, buttonY, this);

		titleLabel.added(panel, 0, 0);
		rowsRadio.added(panel, CheckBoxUtility.RADIO_INDENT, rowY);
		colsRadio.added(panel, CheckBoxUtility.RADIO_INDENT, secondRowY);

		ok.addActionListener(this);
		cancel.addActionListener(this);

		// The group keeps the radios exclusive and reports choices to selected, which maps id 0 to
		// rows and 1 to columns.
		new EButtonGroup(new ERadioButton[] { rowsRadio, colsRadio }, this, this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only OK is handled here; other sources do nothing in this method.
		if (e.getSource() == ok) {
			close();
			// The controller may be absent. Grouping then creates one, while ungrouping with none
			// does nothing.
			OutlineController outline = (OutlineController) sheet.getActiveSheet().getOperations(20);
			if (grouping) {
				if (outline == null)
					outline = new OutlineController(sheet.getActiveSheet());
				outline.groupCells(sheet.getSelectedIndices(), byRow);
			} else {
				if (outline != null)
					outline.toggleSelectedRows(byRow);
			}
		}
	}

	@Override
	public void selected(EButtonGroup e, int id) {
		switch (id) {
		case 0:
			byRow = true;
			break;
		case 1:
			byRow = false;
			break;
		}
	}
}
