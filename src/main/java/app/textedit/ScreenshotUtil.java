/*
 * Saves an image to a file the user picks, or puts an image on the system clipboard. saveImage
 * opens one of two file dialogs, chosen by UIConstants.OS, both offering jpg, png and bmp with a
 * timestamped default name, and writes through ImageIO in the format named by the file extension.
 */
package app.textedit;

import emo.ebeans.UIConstants;

import app.filedialog.FileFilter;
import app.savedialog.FileSaveDialog;
import app.shape.menu.FileDialogs;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

public class ScreenshotUtil {

	public static boolean saveImage(ScreenshotPanel screenshot, BufferedImage bi) {
		File file = null;
		FileSaveDialog fsd = null;
		int os = UIConstants.OS;
		// The default name is this prefix plus a 14-digit yyyyMMddHHmmss timestamp.
		String name = "screencature_";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		name = name + sdf.format(new Date());
		if (UIConstants.OS == 1) {
			File[] files = FileDialogs.chooseFiles(screenshot.getFrame(), screenshot.getFrame().getHost(), 1, false, null, new String[] {
				"*.jpg", "JPEG 文件交换格式",
				"*.png", "可移植网络图形",
				"*.bmp", "Windows 位图"
			}, null, true, name);
			if (files != null && files.length > 0) {
				file = files[0];
			}
		} else {
			fsd = new FileSaveDialog(screenshot.getFrame().getHost(), screenshot.getFrame(), 2);
			FileFilter filter = new FileFilter("jpg", "JPEG 文件交换格式");
			fsd.addFilter(filter);
			fsd.selectFilter(filter);
			fsd.addFilter(new FileFilter("png", "可移植网络图形"));
			fsd.addFilter(new FileFilter("bmp", "Windows 位图"));
			fsd.setStartPath(name);
			fsd.show();
			file = fsd.chooseFile();
			fsd.releaseResources();
		}
		if (file != null) {
			String path = file.getAbsolutePath();
			// The text after the last dot is the ImageIO format name, e.g. shot.png gives png. A
			// write error is only printed; true is returned whenever a file was chosen.
			String ext = path.substring(path.lastIndexOf(".") + 1);
			try {
				ImageIO.write(bi, ext, new File(path));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (fsd != null) {
				fsd.releaseResources();
			}
			return true;
		} else {
			return false;
		}
	}

	public static void copyToClipboard(BufferedImage bi) {
		try {
			// A null image is ignored, and clipboard errors are printed, not thrown.
			if (bi == null) {
				return;
			}
			ImageTransferable transfer = new ImageTransferable(bi);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transfer, null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
