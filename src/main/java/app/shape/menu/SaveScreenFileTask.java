/*
 * Writes the screenshot to a PNG file and stores the returned name in the main control's
 * "screenFileName" property, on the event thread where CaptureAndSaveTask queues it.
 */
package app.shape.menu;

import emo.commonkit.image.ImageSaver;

import java.awt.image.BufferedImage;

/**
 * 将屏幕截图保存为文件并记录文件名的任务。
 */
class SaveScreenFileTask implements Runnable {
	private final BufferedImage image;

	final CaptureAndSaveTask owner;

	SaveScreenFileTask(CaptureAndSaveTask owner, BufferedImage image) {
		this.owner = owner;
		this.image = image;
	}

	@Override
    public void run() {
		String fileName = ImageSaver.saveAsPng(image);
		owner.owner.mainControl.putProperty("screenFileName", fileName);
	}
}
