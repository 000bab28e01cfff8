/*
 * Modal dialog that sets a new area for an existing AutoFilter table. The field starts with the
 * table's current range. On OK the typed text is resolved against the active sheet, checked
 * against the current range and passed to resizeList. The dialog closes only when that call
 * returns true.
 */
package app.table.dialog;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERange;
import emo.ebeans.ETextArea;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.props.CellAddress;
import app.sheet.subtotal.AutoFilter;
import app.datasource.dialog2.DataImportDialog;
import app.sheet.view.SheetView;
import ui.LayoutMetrics;
import app.layout6.DialogLayoutB;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ResizeTableDialog extends EDialog implements ActionListener {

	private AppContext2 owner;
	private AutoFilter table;
	
	private ERange rangeInput;
	
	/**
	 * Shared by every instance: init receives it and its return value replaces it, so the state
	 * carries over to the next dialog that opens.
	 */
	private static int dialogState;


	public ResizeTableDialog(AppContext2 parent, Frame owner, AutoFilter table) {
		super(owner, true);
		
		this.owner = parent;
		this.setTitle("调整列表大小");
		
		this.table = table;
		
		CellRange cr = table.getRange();

		
		int y = 0;
		int x = 0;
		rangeInput = new ERange("", DialogLayoutB.rangeWidth, 1);
		rangeInput.added(this.panel, x, y, new ELabel("为表选择新的数据区域(S):", 'S'), -1, this);
		rangeInput.setText(SheetUtils.getRangeText(cr.getStartColumn(), cr.getStartRow(), cr.getLastColumn(), cr.getLastRow()));
		
		// The note sits just below the range field, in an area 21 units wide and 3 units tall.
		y += LayoutMetrics.rowHeight + LayoutMetrics.unit * 2 - 3;
		new ETextArea("注释：标题必须保持在同一行上，结果表区域必须重叠原始表区域。", panel, x, y, LayoutMetrics.unit * 21, LayoutMetrics.unit * 3);
		
		y += LayoutMetrics.unit * 3 + LayoutMetrics.sectionGap;

		ok = new EButton("确定");
		cancel = new EButton("取消");

		y += LayoutMetrics.unit + LayoutMetrics.spacing * 2;
		// OK starts seven units in; cancel sits one button width plus a gap to its right, and the
		// dialog's width extends past cancel by a margin and two units.
		x = LayoutMetrics.unit * 7;
		this.ok.added(this.panel, x, y, this);
		this.ok.addActionListener(this);

		x += LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap;
		this.cancel.added(this.panel, x, y, this);
		this.setButton(this.ok, this.cancel);

		y += LayoutMetrics.rowHeight + LayoutMetrics.spacing;
		x += LayoutMetrics.buttonWidth + LayoutMetrics.margin + LayoutMetrics.unit * 2;
		dialogState = this.init(dialogState, x, y);
	}

	/**
	 * 事件处理
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == this.ok) {
			SpreadsheetView useObj = ((SheetView) this.owner.getCurrentView()).getSheet();

			String expression = rangeInput.editor.getText();
			CellAddress cellAddress = DataImportDialog.evaluateFormula(expression, useObj.getActiveSheet());
			// An address that can't be resolved keeps the dialog open with focus in the field.
			if (cellAddress == null) {
				rangeInput.editor.requestFocus();
				return;
			}
			
			CellRange cr = table.getRange();
			
			int sRow = cr.getStartRow();
			int sCol = cr.getStartColumn();
			int eCol = cr.getEndColumn();
			
			int nsRow = cellAddress.getStartRow();
			int neRow = cellAddress.getEndRow();

			int nsCol = cellAddress.getStartColumn();
			int neCol = cellAddress.getEndColumn();

			
			// 首行必须不变，且新区域须与原有列范围重叠
			if (nsRow != sRow || neCol < sCol || nsCol > eCol || (table.hasHeaderRow() && nsRow == sRow && neRow == sRow)) {
				MessageBox.show("w11430");
				rangeInput.editor.requestFocus();
				return;
			}
			
			
			
			// Arguments are start row, start column, end row, end column; a false result leaves
			// the dialog open.
			boolean b = table.resizeList(nsRow, nsCol, neRow, neCol);
			
			
			if (b) {
				close();
			}
		}
	}
}
