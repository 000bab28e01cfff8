/*
 * Takes a screenshot with ScreenCaptureDialog, shows the main frame again when asked, closes the
 * dialog, and, if an image came back, queues SaveScreenFileTask on the Swing event thread to write
 * it to a file.
 */
package app.shape.menu;

import app.textedit.ScreenCaptureDialog;

import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

/**
 * 截屏并将屏幕截图保存为文件的任务。
 */
class CaptureAndSaveTask implements Runnable {
	private final boolean showWindow;

	final InsertMenuActions owner;

	CaptureAndSaveTask(InsertMenuActions owner, boolean show) {
		this.owner = owner;
		showWindow = show;
	}

	@Override
    public void run() {
		ScreenCaptureDialog capture = new ScreenCaptureDialog(owner.mainControl);
		if (showWindow) {
			owner.mainControl.getFrame().setVisible(true); // recall main frame
		}

		final BufferedImage image = capture.getScreenshot();
		capture.dismiss();
		// A null screenshot queues nothing, so no file name is recorded.
		if (image != null) {
			SwingUtilities.invokeLater(new SaveScreenFileTask(this, image));
		}
	}
}
