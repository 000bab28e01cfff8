/*
 * Modal dialog that asks for an optional result-cell range and, on OK, runs a DrawSurface over the
 * host's scenario data and those cells. An empty field passes null as the cell list. When the
 * range fails to parse or holds more than 32 cells, the dialog stays open and refocuses the field.
 * Once OK gets past those checks, the dialog closes itself and the host. Otherwise extraAction
 * shows the host again.
 */
package g.a4.h.protect;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERange;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;

import app.sheet.model.fill.DrawSurface;
import app.macro.support.common.ColorSetter;

import ui.metrics.Big5FontNameComparator;
import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class SchemeSummaryDialog extends EDialog implements ActionListener { // 显示方案摘要对话框
	private Vector cells;
	private SpreadsheetView sheet;
	private DrawSurface merger;
	private SchemeMergeHost host;
	private ERange cellRange; // 结果单元格
	private boolean confirmed;

	/**
	 * Shared across instances and updated from each init call.
	 */
	private static int dialogId;

	public SchemeSummaryDialog(Frame f, SchemeMergeHost p, SpreadsheetView sv) {
		super(f, true);
		host = p;
		sheet = sv;
		setTitle("\u65b9\u6848\u6458\u8981");

		cellRange = new ERange("", Big5FontNameComparator.summaryWidth, 4113);
		cellRange.added(panel, 0, 0,
				new ELabel("\u7ed3\u679c\u5355\u5143\u683c(R):", 'R')
				, -1, this);

		ok = new EButton("\u786e\u5b9a", panel, Big5FontNameComparator.summaryWidth - 2*LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap
				, Big5FontNameComparator.summaryHeight - LayoutMetrics.buttonHeight, this);
		ok.addActionListener(this);
		cancel = new EButton("\u53d6\u6d88", panel, Big5FontNameComparator.summaryWidth - LayoutMetrics.buttonWidth
				, Big5FontNameComparator.summaryHeight - LayoutMetrics.buttonHeight, null);

		dialogId = init(dialogId, Big5FontNameComparator.summaryWidth, Big5FontNameComparator.summaryHeight);
	}

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == ok) {
			String range = cellRange.getText().trim();
			if (range.length() <= 0) cells = null;
			else {
				// A leading "=" is stripped so the range can be typed the way it would be in a
				// formula.
				if (range.startsWith("=")) range = range.substring(1);
				if ((cells = CustomBarActionListener.parseRange(sheet, range, true)) == null) {
					cellRange.editor.requestFocus();
					return;
				}
			}

			if (cells != null && cells.size() > 32) {
				MessageBox.showMessage(this, "w10777");//组过大
				cellRange.editor.requestFocus();
				return;
			}

			// In design mode only a message is shown, but the dialog and host still close below.
			// The range is saved only when the DrawSurface actually runs.
			if (sheet.isDesignMode()) MessageBox.show("w11414");//当前设计状态下不可以用本命令
			else {
				ColorSetter.saveResultCells(sheet.getAppContext(), range);//保存上一次输入记录
				merger = new DrawSurface(sheet
						, sheet.getActiveSheet(), host.getScenarioData(), cells);
				merger.execute();
			}

			confirmed = true;
			close();
			host.close();
		}
	}

	protected void extraAction() {
		// Brings the host back whenever this dialog closes without the OK path setting confirmed.
		if (!confirmed) host.show();
	}
}
