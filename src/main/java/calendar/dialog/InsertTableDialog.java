/*
 * A dialog that asks for a column count and a row count, pre-filled from a TableSpec or from the
 * AlignParams defaults. initComponents sizes the panel from the label and title widths, places two
 * bounded spinners and OK/Cancel buttons, then shows the dialog. On OK the spinner values are
 * written back into the spec, which is passed at most once to the callback before the dialog
 * closes. extraAction detaches the listener and drops the references.
 */
package calendar.dialog;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;

import app.doc.api.control.DocumentController;
import app.format2.TableSpec;

import ui.LayoutMetrics;
import uikit.dialog.AlignParams;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class InsertTableDialog extends EDialog implements ActionListener {
	private String title;
	/**
	 * Shared by all instances: init receives the previous value and returns the one to keep.
	 */
	private static int lastLayout;

	private boolean applied;

	private ESpinner columnSpinner, rowSpinner;

	private TableSpec tableSize;

	private DocumentController callback;

	private int rowLimit;

	private int columnLimit;

	public InsertTableDialog(Frame frame, boolean modal, Object spec,
			DocumentController callback) {
		super(frame, modal);
		setTitle("插入工作表表格");
		title = "插入工作表表格";
		tableSize = spec == null ? new TableSpec(AlignParams.defaultRows, AlignParams.defaultColumns) : (TableSpec) spec;
		this.callback = callback;
		columnLimit = 20;
		rowLimit = 20;
		initComponents();
	}

	/**
	 * This form has no callback, so OK only updates the spec; it allows up to 50 rows instead of
	 * 20.
	 */
	public InsertTableDialog(Frame frame, boolean modal, String title,
			TableSpec spec) {
		super(frame, modal);
		setTitle(title);
		this.title = title;
		this.tableSize = spec == null ? new TableSpec(AlignParams.defaultRows, AlignParams.defaultColumns) : spec;
		rowLimit = 50;
		columnLimit = 20;
		initComponents();
	}

	private void initComponents() {
		TextFontMetrics fontMetrics = (TextFontMetrics) FontCache
				.getFontMetrics(UIConstants.FONT);

		int colLabelWidth = fontMetrics.stringWidth("列数(C):");
		int rowLabelWidth = fontMetrics.stringWidth("行数(R):");
		int lableWidth = Math.max(colLabelWidth, rowLabelWidth) + LayoutMetrics.padding;
		int width1 = AlignParams.spinnerWidth;
		// The panel width is the largest of the minimum, the title plus three paddings, and label
		// plus spinner; for example 200, 180 and 230 give 230.
		int width2 = 3 * LayoutMetrics.padding + fontMetrics.stringWidth(title);
		int panelWidth = Math.max(AlignParams.minDialogWidth, Math.max(width2,
				lableWidth + width1));
		// Each spinner takes the panel width left after the label column.
		columnSpinner = new ESpinner(6, 1, panelWidth - lableWidth);
		columnSpinner.setLimit(1.0, columnLimit, true, false, 1.0);
		columnSpinner.enableCheck();// 检查
		columnSpinner.added(this.panel, 0, 0, new ELabel("列数(C):", 'c'),
				lableWidth, this);

		// The row spinner sits one row height plus spacing below the column spinner.
		int startY = LayoutMetrics.rowHeight

		+ LayoutMetrics.spacing;
		rowSpinner = new ESpinner(10, 1, panelWidth - lableWidth);
		rowSpinner.setLimit(1.0, rowLimit, true, false, 1.0);
		rowSpinner.enableCheck();// 检查
		rowSpinner.added(this.panel, 0, startY,
				new ELabel("行数(R):", 'r'), lableWidth, this);
		if (this.tableSize != null) {
			columnSpinner.setValue(tableSize.getColumns());
			rowSpinner.setValue(tableSize.getRows());
		}
		startY += LayoutMetrics.rowHeight + LayoutMetrics.sectionGap;
		// 创建下边的两个按钮
		ok = new EButton("确定", this.panel, panelWidth - 2
				* LayoutMetrics.buttonWidth - LayoutMetrics.padding,
				startY, this);

		cancel = new EButton("取消", this.panel, panelWidth
				- LayoutMetrics.buttonWidth, startY, this);
		// 定义窗体高
		startY += LayoutMetrics.buttonHeight;
		// show() is called inside the constructor, so a modal dialog's constructor returns only
		// after the dialog closes.
		lastLayout=init(lastLayout, panelWidth, startY);
		ok.addActionListener(this);
		show();
	}

	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();
		if (object == ok) {
			if (tableSize != null) {
				// Spinner values are cast to int, and the spec is updated even when OK is pressed
				// again.
				int bz = (int) columnSpinner.getValue();
				tableSize.setColumns(bz);
				bz = (int) rowSpinner.getValue();
				tableSize.setRows(bz);
			}
			// applied makes the callback run only on the first OK, even if actionPerformed fires
			// again.
			if (applied)
				return;
			applied = true;
			if (callback != null) {
				callback.execute(tableSize, 36, 0);
			}
			close();
		}
	}

	public boolean isApplied() {
		return this.applied;
	}

	@Override
	protected void extraAction() {
		ok.removeActionListener(this);
		columnSpinner = null;
		rowSpinner = null;
		tableSize = null;
	}
}
