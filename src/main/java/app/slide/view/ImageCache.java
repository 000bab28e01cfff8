/*
 * Caches image parameters under a hash of the file's path, last-modified time and length, so a
 * changed file at the same path gets a new key and is loaded again. getImage computes the key,
 * looks in the lazily created table, and on a miss loads through CachedImageLoader. It stores the
 * result unless it is null or its index is 12.
 */
package app.slide.view;

import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageOptions;

import app.shape.draw.ShapeUtil;

import java.io.File;
import java.util.Hashtable;

/**
 * 记录或缓存图片的类。由于同一文件名的图片可能会被反复使用，采用此类可以避免重复从文件中读取图片数据。
 */
public class ImageCache {

	Hashtable cache; // 图片列表

	ImageCache() {
	}

	/**
	 * 由文件的绝对路径获取图片。
	 * 
	 * @param fileName
	 *            文件绝对路径。
	 * @return 图片对象。
	 */
	public ImageOptions getImage(String fileName) {

		int imgID = computeKey(fileName);
		// -1 marks a missing file, which returns null without touching the loader or the table.
		if (imgID == -1)
			return null;

		ImageOptions option = getCachedImage(imgID);
		if (option == null) {
			option = CachedImageLoader.getService().loadParams(fileName);
			if (option != null && option.getIndex() != 12)
				putImage(imgID, option);
		}

		return option;
	}

	/**
	 * 将图片存入缓冲区。
	 * 
	 * @param imgID
	 *            图片具有的唯一识别码。
	 * @param option
	 *            图片。
	 * 
	 * @return 图片的数据。
	 */
	ImageOptions putImage(Integer imgID, ImageOptions option) {
		if (cache == null)
			cache = new Hashtable();

		// The first option stored for a key is kept. Later puts return the given option but do not
		// replace it.
		if (!cache.containsKey(imgID))
			cache.put(imgID, option);

		return option;
	}

	/**
	 * 从缓冲区获取图片。
	 * 
	 * @param imgID
	 *            图片具有的唯一识别码。
	 * 
	 * @return 图片的数据。
	 */
	ImageOptions getCachedImage(Integer imgID) {
		if (cache != null && cache.containsKey(imgID)) {
			return (ImageOptions) cache.get(imgID);
		} else {
			return null;
		}
	}

	/**
	 * 获取此图片文件相对应的唯一识别码。
	 * 
	 * @param fileName
	 *            图片文件的绝对路径。
	 * @return 识别码。不存在时返回 -1。
	 */
	int computeKey(String fileName) {
		File file = new File(fileName);
		if (file.exists())
			// 路径+最后修改时间+文件大小
			return ShapeUtil.hashObjects(new Object[] { fileName, file.lastModified(), file.length() });
		return -1;
	}

	/*
	 * 清除缓存
	 */
	void clear() {
		if (cache != null) {
			cache.clear();
			// Nulling the table makes getCachedImage report misses until putImage creates a new
			// one.
			cache = null;
		}
	}

}
