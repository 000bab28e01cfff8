/*
 * Writes AWT images to disk as bmp, jpg, gif, png or tiff, chosen by a numeric format id. The
 * public entry points take the id from the caller or from a file extension and pass it to
 * writeImage. writeImage checks the arguments, turns the image into a BufferedImage suited to the
 * target, then hands it to one per-format writer. The bmp and jpg writers try ImageIO first and
 * fall back to JAI through a temporary png. The tiff writer always goes through a png that
 * writeImage itself writes. Every path reports success as a boolean, and only saveWithFormat turns
 * that into a path.
 */
package emo.commonkit.image;

import game.commonkit.ColorUtil;
import game.commonkit.DocumentFileKit;
import emo.commonkit.image.plugin.gif.GifWriter;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

/**
 * 图片保存类
 */
public class ImageSaver {

	/**
	 * 保存成指定格式的图片，保存在temp目录下
	 * 
	 * @param image
	 *            Image
	 * @param formatId
	 *            格式
	 * @return 图片路径
	 */
	public static String saveWithFormat(Image image, int formatId) {
		// The temp name is built from the BinderImpl.CHINESE entry at formatId, so formatId must
		// be a valid index into that array; a failed write returns null instead of the path.
		String picPath = DocumentFileKit.newTempPath(BinderImpl.CHINESE[formatId]);
		if (writeImage(image, picPath, formatId)) {
			return picPath;
		}
		return null;
	}

	/**
	 * 保存指定文件名的图片
	 * 
	 * @param image
	 *            Image图片
	 * @param fileName
	 *            文件名
	 */
	public static boolean saveToFileName(Image image, String fileName) {
		if (fileName == null) {
			return false;
		}
		// The extension runs from the last dot to the end, dot included, so "a.b.PNG" yields
		// ".png" after lowercasing; a name with no dot is rejected.
		int dotIndex = fileName.lastIndexOf(".");
		if (dotIndex < 0) {
			return false;
		}
		String ext = fileName.substring(dotIndex);
		if (ext != null) {
			ext = ext.toLowerCase();
		}
		// The lowercase extension is compared with BinderImpl.CHINESE entries. Ids 0 and 1 both
		// write as 0, 7 and 8 both write as 7, and an unmatched extension returns false without
		// writing.
		if (BinderImpl.CHINESE[4].equals(ext)) {
			return writeImage(image, fileName, 4);
		} else if (BinderImpl.CHINESE[3].equals(ext)) {
			return writeImage(image, fileName, 3);
		} else if (BinderImpl.CHINESE[0].equals(ext) || BinderImpl.CHINESE[1].equals(ext)) {
			return writeImage(image, fileName, 0);
		} else if (BinderImpl.CHINESE[7].equals(ext) || BinderImpl.CHINESE[8].equals(ext)) {
			return writeImage(image, fileName, 7);
		} else if (BinderImpl.CHINESE[2].equals(ext)) {
			return writeImage(image, fileName, 2);
		}
		return false;
	}

	/**
	 * 保存成透明png图片，保存在temp目录下
	 * 
	 * @param image
	 * @return 图片路径
	 */
	public static String saveAsPng(Image image) {
		// Format id 3 is the one that writeImage sends to writePng.
		return saveWithFormat(image, 3);
	}

	/**
	 * 由指定类型保存一个图片
	 * 
	 * @param image
	 *            图片
	 * @param path
	 *            保存的路径
	 * @param type
	 *            图片类型
	 * @return 是否是保存成功
	 */
	public static boolean writeImage(Image image, String path, int type) {
		// 参数检查
		if (image == null || path == null || image.getWidth(null) <= 0 || image.getHeight(null) <= 0) {
			return false; // 参数有错
		}

		// 类型: 4 bmp, 0/1 jpg, 2 gif, 3 png, 7/8 tiff
		if (type != 4 && type != 2 && type != 0 && type != 1 && type != 3 && type != 7 && type != 8) {
			return false; // 类型不匹配
		}
		Image resultImage = null;

		// A BufferedImage with alpha headed for id 4, 0 or 1 is drawn over ColorUtil.BACKGROUND in
		// an opaque TYPE_3BYTE_BGR copy, so its transparent pixels take that colour; any other
		// BufferedImage is passed on as is.
		if (image instanceof BufferedImage) {
			// 判断是否需要对透明背景色的处理
			if (((BufferedImage) image).getColorModel().hasAlpha()
					&& (type == 4 || type == 1 || type == 0)) {
				int w = image.getWidth(null);
				int h = image.getHeight(null);
				resultImage = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR); // 转成不透明的图片
				Graphics2D g2 = (Graphics2D) resultImage.getGraphics();
				g2.setColor(ColorUtil.BACKGROUND);
				g2.fillRect(0, 0, w, h);
				g2.drawImage(image, 0, 0, null);
			} else {
				resultImage = (BufferedImage) image;
			}
		} else {
			// 原图非缓冲图片处理
			int w = image.getWidth(null);
			int h = image.getHeight(null);
			// Any other Image is drawn into a new BufferedImage: opaque BGR over the background
			// colour for ids 4, 0 and 1, ARGB for all other ids so transparency is kept.
			int imageType = (type == 4 | type == 0 | type == 1) ? BufferedImage.TYPE_3BYTE_BGR
					: BufferedImage.TYPE_INT_ARGB;
			resultImage = new BufferedImage(w, h, imageType); 
			Graphics2D g2 = (Graphics2D) resultImage.getGraphics();
			if (imageType == BufferedImage.TYPE_3BYTE_BGR) {
				g2.setColor(ColorUtil.BACKGROUND);
				g2.fillRect(0, 0, w, h);
			}
			g2.drawImage(image, 0, 0, null);
		}

		// 不同类型的保存
		if (type == 4) {
			return writeBmp((BufferedImage) resultImage, path);
		} else if (type == 2) {
			// The gif writer gets the original image, not resultImage, so the conversion above
			// does not apply to gif output.
			GifWriter gf = new GifWriter();
			return gf.write(image, path);
		} else if (type == 0 || type == 1) {
			return writeJpg((BufferedImage) resultImage, path);
		} else if (type == 3) {
			return writePng((BufferedImage) resultImage, path);
		} else {
			return writeTiff((BufferedImage) resultImage, path);
		}
	}

	/**
	 * 保存bmp格式图片
	 * 
	 * @param image
	 * @param path
	 * @return
	 */
	private static boolean writeBmp(BufferedImage image, String path) {
		File bmpFile = null;
		try {
			bmpFile = new File(path);
			// ImageIO.write returns false when no writer for the format is installed, and only
			// then is the JAI route tried.
			if (ImageIO.write(image, "bmp", bmpFile)) {
				return true;
			}

			// 先删除该已生成bmp文件
			if (bmpFile.exists()) {
				// Any file left by the failed attempt is removed, so the size check below sees
				// only JAI output.
				bmpFile.delete();
			}

			// 生成bmp文件
			// 先保存成临时的png文件
			String tempPath = DocumentFileKit.getTempDir() + System.currentTimeMillis() + ".png";
			// The image is stored as a temporary png named after the current millisecond in the
			// temp dir, loaded back, and stored again in the target format.
			JAI.create("filestore", image, tempPath, "png", null);

			// 然后用jai生成bmp图片
			RenderedOp temp = JAI.create("fileload", tempPath);
			JAI.create("filestore", temp, path, "bmp", null);

			File tempFile = new File(tempPath);
			if (tempFile.exists()) {
				tempFile.delete();
			}
			temp.dispose();
			temp = null;
			// Success of the JAI route is judged only by the target file existing with a nonzero
			// length.
			if (bmpFile != null && bmpFile.exists() && bmpFile.length() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			// An IOException is printed and reported as false.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 保存jpg格式图片
	 * 
	 * @param image
	 * @param path
	 * @return
	 */
	private static boolean writeJpg(BufferedImage image, String path) {
		File jpgFile = null;
		try {
			jpgFile = new File(path);
			// Same ImageIO-then-JAI sequence as writeBmp, with jpg as the format name.
			if (ImageIO.write(image, "jpg", jpgFile)) {
				return true;
			}

			// 先删除该已生成jpg文件
			if (jpgFile.exists()) {
				jpgFile.delete();
			}

			// 生成jpg文件
			// 先保存成临时的png文件
			String tempPath = DocumentFileKit.getTempDir() + System.currentTimeMillis() + ".png";
			JAI.create("filestore", image, tempPath, "png", null);

			// 然后用jai生成jpg图片
			RenderedOp temp = JAI.create("fileload", tempPath);
			JAI.create("filestore", temp, path, "jpg", null);

			File tempFile = new File(tempPath);
			if (tempFile.exists()) {
				tempFile.delete();
			}
			temp.dispose();
			temp = null;
			if (jpgFile != null && jpgFile.exists() && jpgFile.length() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 用jdk方法保存png图片
	 * 
	 * @param image
	 * @param path
	 * @return 成功与否
	 */
	private static boolean writePng(BufferedImage image, String path) {
		File pngFile = null;
		try {
			pngFile = new File(path);
			if (ImageIO.write(image, "png", pngFile)) {
				return true;
			}

			// 先删除该已生成png文件
			if (pngFile.exists()) {
				pngFile.delete();
			}

			// 生成png文件
			JAI.create("filestore", image, path, "png", null);
			// Here JAI writes the png straight to path, with no temporary file.
			if (pngFile != null && pngFile.exists() && pngFile.length() > 0) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 用JAI的方法生png图片保存tiff
	 * 
	 * @param image
	 * @param path
	 * @return 成功与否
	 */
	private static boolean writeTiff(BufferedImage image, String path) {
		try {
			// 先保存成临时的png文件
			String tempPath = DocumentFileKit.getTempDir() + System.currentTimeMillis() + ".png";
			// The temporary png comes from writeImage with id 3, so it passes the same argument
			// checks and goes through writePng; the tiff is then converted from that file.
			if (!writeImage(image, tempPath, 3)) {
				return false;
			}
			// 然后用jai生成Tiff图片
			RenderedOp temp = JAI.create("fileload", tempPath);
			JAI.create("filestore", temp, path, "tiff", null);
			temp.dispose();
			temp = null;

			File file = new File(path);
			if (file.exists() && file.length() > 0) {
				return true;
			}
		} catch (Exception e) {
			// Any exception, including runtime failures inside JAI, is printed and reported as
			// false.
			e.printStackTrace();
		}
		return false;
	}

}
