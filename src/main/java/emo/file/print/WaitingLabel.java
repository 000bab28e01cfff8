/*
 * Label that paints four centred lines: a wait notice, "printing page N", the printer and the file
 * name. It uses the owning dialog's font, metrics and fields, and it writes the running yPos into
 * the dialog because drawInfoLine draws at that position.
 */
package emo.file.print;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import ui.LayoutMetrics;

import java.awt.Graphics;

public class WaitingLabel extends ELabel {

	final PrintProgressDialog dialog;

	public WaitingLabel(PrintProgressDialog printProgressDialog) {
		dialog = printProgressDialog;
	}

	@Override
	public void paint(Graphics graphics) {
		graphics.setFont(dialog.font);
		int fontHeight = dialog.fontMetrics.getHeight();
		// Each line advances by the font height plus a third of spacing in integer maths; spacing
		// 12 gives a step of 4.
		dialog.yPos = LayoutMetrics.spacing * 1 / 3;
		String tip = "请稍候";
		int textWidth = dialog.fontMetrics.stringWidth(tip);
		int xPos = (dialog.dialogWidth - textWidth) / 2;
		EBeanUtilities.paintText(graphics, tip, xPos, dialog.yPos, dialog.font, 0);
		dialog.yPos += fontHeight + LayoutMetrics.spacing * 1/ 3;

		tip = "正在打印第 " + String.valueOf(dialog.pageNumber) + " 页";
		textWidth = dialog.fontMetrics.stringWidth(tip);
		xPos = (dialog.dialogWidth - textWidth) / 2;
		EBeanUtilities.paintText(graphics, tip, xPos, dialog.yPos, dialog.font, 0);
		dialog.yPos += fontHeight + LayoutMetrics.spacing * 1/ 3;

		tip = "打印机: " + dialog.printerName;
		dialog.drawInfoLine(graphics, tip);

		dialog.yPos += fontHeight + LayoutMetrics.spacing * 1/ 3;
		tip = "文件名: " + dialog.fileName;
		dialog.drawInfoLine(graphics, tip);
	}

}
