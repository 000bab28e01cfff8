/*
 * Captures the screen and queues InsertImageTask on the Swing event thread to put the image into
 * the current document. When UIConstants.DPIZoom exceeds 1 the screenshot is first scaled down by
 * that factor, and a failed capture is reported with a message box after the dialog is dismissed.
 */
package app.shape.menu;

import emo.ebeans.UIConstants;
import emo.system.MessageBox;

import app.textedit.ScreenCaptureDialog;

import java.awt.Image;

import javax.swing.SwingUtilities;

/**
 * 截屏并将捕获的屏幕截图插入到当前文档中的任务。
 */
class CaptureScreenTask implements Runnable {
	private final boolean showWindow;

	final InsertMenuActions owner;

	CaptureScreenTask(InsertMenuActions owner, boolean show) {
		this.owner = owner;
		showWindow = show;
	}

	@Override
    public void run() {
		ScreenCaptureDialog capture = new ScreenCaptureDialog(owner.mainControl);
		if (showWindow) {
			owner.mainControl.getFrame().setVisible(true); // recall main frame
		}

		Image img = capture.getScreenshot();
		if (UIConstants.DPIZoom > 1.0 && img != null) {
			// Each side is divided by the zoom and rounded, so at a zoom of 1.5 a 1920 by 1081
			// capture becomes 1280 by (int)(720.67 + 0.5) = 721.
			img = capture.getScreenshot().getScaledInstance(
					(int)(capture.getScreenshot().getWidth() / UIConstants.DPIZoom + 0.5),
					(int)(capture.getScreenshot().getHeight() / UIConstants.DPIZoom + 0.5), Image.SCALE_SMOOTH);
		}
		final Image image = img;
		boolean error = capture.isFailed();
		capture.dismiss();

		if (image != null) {
			SwingUtilities.invokeLater(new InsertImageTask(this, image));
		}

		if (error) {
			MessageBox.show("w12040");
		}
	}
}
