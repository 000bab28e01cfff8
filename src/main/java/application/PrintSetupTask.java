/*
 * Runnable that shows the print setup dialog for the print job's product type on the given frame,
 * then stores the dialog's result on the owning EDialogs.
 */
package application;

import application.workbooks.workbook.print.Print;

import app.print.setup.PrintInformation;

import java.awt.Frame;

class PrintSetupTask implements Runnable {

	final EDialogs dialogs;

	private final Print print;

	private final Frame frame;

	PrintSetupTask(EDialogs dialogs, Print print, Frame frame) {
		this.dialogs = dialogs;
		this.print = print;
		this.frame = frame;
	}

	@Override
	public void run() {
		dialogs.writeDebugLog("EDialogs::run");
		PrintInformation info = print.getMPrintInformation();
		info.showDialog(frame, print.getProductType());
		// The result is read only after showDialog returns, so dialogs.result is meaningful only
		// once run has finished.
		dialogs.result = info.getResult();
	}

}
