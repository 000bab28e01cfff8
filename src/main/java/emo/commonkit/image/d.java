/*
 * Implements the image service: it keeps an ordered list of picture parsers, each created by class
 * name in init and paired with its ParameterSet, and turns a file path into a BufferedImage.
 * getMetadata asks the parsers in order for the file's ImageOptions and records the index of the
 * first one that answers as its level, and readInfo copies those options into a seven-slot int
 * array. createKeyedImage first tries CachedImageLoader with those facts, then
 * createKeyedImageRaw, which recreates a parser from the level and falls back to ImageIO or
 * ImageIcon. getMetadata runs under a lock; clearCache disposes every parser and leaves both
 * collections null.
 */
package emo.commonkit.image;

import emo.commonkit.font.FontUtils;
import emo.commonkit.image.plugin.bmp.BMPImageReader;
import emo.commonkit.image.plugin.emf.EMFParser;
import emo.commonkit.image.plugin.gif.GIFImageReader;
import emo.commonkit.image.plugin.ico.ICOReader;
import emo.commonkit.image.plugin.jpeg.JPEGReader;
import emo.commonkit.image.plugin.pcx.PCXReader;
import emo.commonkit.image.plugin.png.PNGImageReader;
import emo.commonkit.image.plugin.psd.PSDReader;
import emo.commonkit.image.plugin.tga.TGAReader;
import emo.commonkit.image.plugin.tif.TIFReader;
import emo.commonkit.image.plugin.wmf.WMFParser;
import emo.enative.ENativeMethods;
import emo.system.AppContext2;

import app.drawing.reader.PictureExporter;
import app.slide.view.DelayLoader;

import app.image.codec.plugin.io.FileInputSource;
import app.image.pnm.PgmPictureParser;
import app.image.webp.WebpPictureParser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.ImageIcon;

/**
 * 图片服务类。
 * 
 */
public class d implements ImageInfo {
	/**
	 * Parsers in registration order; a parser's index here becomes the level stored by
	 * getMetadata. Null after clearCache, which makes readInfo and createParser give up early.
	 */
	private ArrayList parsers = new ArrayList();
	/**
	 * Maps each parser instance to the ParameterSet it was created from; createParser matches
	 * class names through it and shutdown removes by equal sets.
	 */
	private Hashtable parserParams = new Hashtable();
	/**
	 * Held around getMetadata, which runs the shared parser instances, including setInput on the
	 * BMP reader, rather than fresh ones.
	 */
	private final ReentrantLock lock = new ReentrantLock();
	protected ClassLoader classLoader;
	
	/**
	 * 切换成ARGB色的颜色数组
	 */
	private Color[] changeColors;
	
	// 状态数组
	public static final int STATUS_ERROR = -2; // 错误

	/**
	 * Both status values go into props[0]; any other value there, including the 0 of a fresh
	 * array, lets createKeyedImage try the cache.
	 */
	public static final int STATUS_UNSUPPORTED = -1; // 不支持

	/**
	 * The interface's name for readInfo: whether the file can be read, with its facts in src_sizes.
	 */
	@Override
	public boolean canLoad(String key, int[] src_sizes) {
		return readInfo(key, src_sizes);
	}

	/**
	 * props needs at least seven slots: [0] status, [1] a validity flag, [2] level, [3] mode, [4]
	 * style, [5] scale times 100 and [6] opacity times 100. The result is the options' isHidden
	 * value.
	 */
	public boolean readInfo(String mPath, int[] props) {
		if (parsers == null || mPath == null) {
			props[0] = STATUS_ERROR;
			return false;
		}
		File file = new File(mPath);
		if (!file.exists() || file.length() <= 0) {
			// With memoryFileMode on, a missing or empty file is not treated as an error, since
			// getMetadata can read such data from PictureExporter.cache.
			if (AppContext2.memoryFileMode){
				
			} else {
				props[0] = STATUS_ERROR;
				return false;				
			}
		}
		ImageOptions opts = DelayLoader.getSharedHelper().getImage(mPath);
		boolean visible = false;
		if (opts != null) {
			if(opts.isFlagSet(-1)){
				props[0] = STATUS_ERROR;
				return false;
			}
			props[1] = 1; // 是否有效
			props[2] = opts.getLevel();
			props[3] = opts.getMode();
			props[4] = opts.getStyle();
			// Example: a scale of 0.5 stores 50 and an opacity of 1.0 stores 100; the cast
			// truncates, so 0.333 gives 33.
			props[5] = (int) (opts.getScale() * 100); // 原始缩放比例
			props[6] = (int) (opts.getOpacity() * 100); // 透明度

			// For level 1 the validity slot is replaced by the locked flag, which getMetadata sets
			// from whether the BMP header's colour model has alpha.
			if (props[2] == 1)
				props[1] = opts.isLocked() ? 1 : 0;
			visible = opts.isHidden();
		}
		//适配SW不支持某些图片类型
		if (!visible || System.getProperty("os.arch").toLowerCase().startsWith("sw")) {
			props[0] = STATUS_UNSUPPORTED;
		}
		return visible;
	}

	@Override
	public BufferedImage createImage(String filePath, int width, int height,
			int trim) {
		return createTransformedImage(filePath, width, height, trim, null);
	}

	@Override
	public BufferedImage createTransformedImage(String filePath, int width, int height,
			int trim, double[] margins) {
		// A fresh zeroed array is passed, so slot 0 starts at 0, which counts as neither error nor
		// unsupported.
		return createKeyedImage(filePath, new int[7], width, height, trim, margins);
	}

	@Override
	public BufferedImage createKeyedImage(String filePath, int[] props,
			int width, int height, int trim, double[] margins) {
		if (filePath == null) {
			return null;
		}
		if (props == null) {
			props = new int[7];
		}
		BufferedImage image = null;
		// The facts are cached and the cached image tried only when readInfo accepts the file;
		// otherwise the raw path uses whatever props[2] holds, which may still be 0 from a fresh
		// array.
		if (readInfo(filePath, props)) {
			ENativeMethods.cacheImage(filePath, props); // 将所得的图片信息缓存至native层
			if (props[0] != STATUS_ERROR && props[0] != STATUS_UNSUPPORTED) {

				// Non-positive sizes take the file's own values from slots 3 and 4.
				if (width <= 0)
					width = props[3];
				if (height <= 0)
					height = props[4];
				// Margins at indices 1 and 3 widen the width and those at 0 and 2 the height.
				// Example: width 100 with margins[1]=10 and margins[3]=10 gives 100/0.8+0.5=125.5,
				// cast to 125.
				if (margins != null) {
					int temp = (int) (width / (1.0 - margins[1] / 100.0 - margins[3] / 100.0) + 0.5);
					height = (int) (height / (1.0 - margins[0] / 100.0 - margins[2] / 100.0) + 0.5);
					width = temp;
				}

				// 拒绝过大的图片，限制为20MP像素，以求避免内存溢出，不更改宽高比
				final long NB_PIXELS = 20000000;
				// Example: 8000 by 4000 is 32,000,000 pixels, so the wider case sets height to
				// 5000*4000/8000=2500 and width to 5000; a taller image is capped at height 4000
				// instead.
				if (height * width > NB_PIXELS) {
					if (height <= width) {
						height = 5000 * height / width;
						width = 5000;
					} else {
						width = 4000 * width / height;
						height = 4000;
					}
				}

				image = CachedImageLoader.createImageFromKey(filePath, width, height,
						props);
				
			}
		}
		// Reached when readInfo rejects the file, when the status is error or unsupported, or when
		// the cache gives null.
		if (image == null) {
			image = createKeyedImageRaw(filePath, props, width, height, trim,
					margins);
		}

		return image;
	}

	/**
	 * 通过解析器插件获得图片
	 */
	@Override
	public BufferedImage createKeyedImageRaw(String filePath, int[] props,
			int width, int height, int trim, double[] margins) {
		PictureParser parser = null;
		// props[2] must hold the level; -1 or a value outside 0 to 12 gives no parser and leads
		// straight to the ImageIO fallback.
		int level = props[2];
		parser = createParser(level);
		BufferedImage image = null;
		if (parser != null) {
			// Only WMF and EMF parsers receive changeColors; other parsers never see what
			// setPalette stored.
			if (parser instanceof WMFParser) {
				((WMFParser) parser).setChangeColor(changeColors);
			} else if (parser instanceof EMFParser) {
				((EMFParser) parser).setChangeColor(changeColors);
			}
			if (margins == null) {
				margins = new double[4]; // 定义margins为数组，避免以后执行复杂的创建
			}
			// The parser is used once and disposed right away, since createParser builds a new
			// instance on each call.
			image = parser.getImage(filePath, width, height, trim, margins);
			parser.dispose();

			// 满足条件时改用ImageIO读取JPEG的光栅数据
			if (parser instanceof JPEGReader) {
				if (((JPEGReader) parser).getExceptionFlag() == 0) {
					if (FontUtils.isJpegRasterSupported()) {
						image = readJpegRaster(filePath, width, height, trim);
						return image;
					}
				}
			}
		}
		// Copies into a 4-byte ABGR buffer when the colour model has alpha, else 3-byte BGR, so
		// callers get one of these two layouts whatever the parser produced.
		if (image != null) {
			int w = image.getWidth();
			int h = image.getHeight();
			BufferedImage im = new BufferedImage(w, h, (image.getColorModel()
					.hasAlpha()) ? BufferedImage.TYPE_4BYTE_ABGR
					: BufferedImage.TYPE_3BYTE_BGR);
			Graphics g = im.getGraphics();
			g.drawImage(image, 0, 0, null);
			return im;
		}

		if (image == null) {
			// 使用ImageIO解析一次
			image = loadWithImageIO(filePath, width, height, trim);
		}
		return image;
	}

	/**
	 * 根据图片的级别创建对应的图片解析器
	 */
	private PictureParser createParser(int level) {
		// Returns a new instance on each call; -1 is rejected up front and unmapped levels fall to
		// the default branch.
		if (parsers == null || level == -1) {
			return null;
		}
		Class clazz = null;
		switch (level) {
		case 0:
			clazz = PNGImageReader.class;
			break;
		case 1:
			clazz = BMPImageReader.class;
			break;
		case 2:
			clazz = GIFImageReader.class;
			break;
		case 3:
			clazz = TIFReader.class;
			break;
		case 4:
			clazz = WMFParser.class;
			break;
		case 5:
			clazz = EMFParser.class;
			break;
		case 6:
			clazz = JPEGReader.class;
			break;
		case 7:
			clazz = PgmPictureParser.class;
			break;
		case 8:
			clazz = PCXReader.class;
			break;
		case 9:
			clazz = PSDReader.class;
			break;
		case 10:
			clazz = ICOReader.class;
			break;
		case 11:
			clazz = TGAReader.class;
			break;
		case 12:
			clazz = WebpPictureParser.class;
			break;
		default:
			break;
		}
		if (clazz == null) {
			return null;
		}
		String className = clazz.getName();
		int count = parsers.size();
		PictureParser parser = null;
		ParameterSet params = null;
		// The class is built only if some registered parser was initialised with exactly this
		// class name, so a level whose class was never registered yields null even though the
		// switch maps it. Creation failures are printed and the search moves on to later entries.
		for (int i = 0; i < count; i++) {
			parser = (PictureParser) parsers.get(i);
			if (parser != null) {
				params = (ParameterSet) parserParams.get(parser);
				if (params != null
						&& className.equals(params
								.getParameter(ParameterSet.CLASS_NAME))) {

					try {
						return (PictureParser) ReflectionHelper.createInstance(className, getClassLoader2());
					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			}
		}
		return null;
	}

	/**
	 * ImageIO 加载方法
	 */
	private BufferedImage loadWithImageIO(String filePath, int width,
			int height, int trim) {
		Image image = null;

		try {
			// Read failures are ignored; a null result falls through to ImageIcon.
			image = ImageIO.read(new File(filePath));
		} catch (Exception e) {
		
		}

		// ImageIO不能读取则使用默认的ImageIcon加载
		if (image != null) {
		} else {
			try {
				image = (new ImageIcon(filePath)).getImage();
			} catch (Exception e) {

			}
		}

		if (image != null) {
			int w = image.getWidth(null);
			int h = image.getHeight(null);

			// Image reports -1 for a size not yet known, so an incomplete ImageIcon load ends in
			// null. Example: a factor of 2 turns 1000 by 800 into 500 by 400, and drawImage scales
			// into that.
			if (w > 0 && h > 0) {
				int factor = ImageUtils.getSampleFactor(w, h, width,
						height, trim);
				w /= factor;
				h /= factor;

				BufferedImage im = new BufferedImage(w, h,
						BufferedImage.TYPE_INT_ARGB);
				Graphics g = im.getGraphics();
				g.drawImage(image, 0, 0, w, h, null);

				return im;
			}
		} else {
			
		}

		return null;
	}

	private BufferedImage readJpegRaster(String filePath, int width,
			int height, int trim) {
		BufferedImage img = null;
		ImageInputStream iis = null;
		ImageReader jr = null;
		try {
			// Takes the first JPEG reader that can read rasters; if none can, jr is left as the
			// last one listed.
			Iterator it = ImageIO.getImageReadersByFormatName("JPEG");
			while (it.hasNext()) {
				jr = (ImageReader) it.next();
				if (jr.canReadRaster()) {
					break;
				}
			}
			// Bytes held in PictureExporter.cache for this path take precedence over the file on
			// disk.
			byte[] array = (byte[]) PictureExporter.cache.get(filePath);
			if (array != null) {
				iis = new MemoryCacheImageInputStream(
						new ByteArrayInputStream(array));
			} else {
				iis = ImageIO.createImageInputStream(new File(filePath));
			}

			jr.setInput(iis);

			int w = jr.getWidth(0);
			int h = jr.getHeight(0);

			int factor = ImageUtils.getSampleFactor(w, h, width, height,
					trim);

			ImageReadParam param = jr.getDefaultReadParam();
			// Subsampling by factor in both directions shrinks the raster that is read, matching w
			// and h divided below.
			param.setSourceSubsampling(factor, factor, 0, 0);

			Raster raster = jr.readRaster(0, param);
			int type;
			// The band count picks the target type; any other count throws, and the catch below
			// then leaves the result null.
			switch (raster.getNumBands()) {
				case 3 : {
					type = BufferedImage.TYPE_3BYTE_BGR;
					break;
				}
				case 4 : {
					type = BufferedImage.TYPE_4BYTE_ABGR;
					break;
				}
				case 1 : {
					type = BufferedImage.TYPE_BYTE_GRAY;
					break;
				}
				default : {
					throw new UnsupportedOperationException();
				}
			}

			if (w > 0 && h > 0) {
				w /= factor;
				h /= factor;

				img = new BufferedImage(w, h,type);
				// convertRaster in mode 2 reads four bands as floats and returns a 3-byte RGB
				// image, which is then drawn into img.
				BufferedImage converted = convertRaster(raster, 2);
				Graphics g = img.getGraphics();
				g.drawImage(converted, 0, 0, null);
				g.dispose();
			}
		} catch (Exception e) {
			// 如果ImageIO不能正确读取则直接忽略此图
		} finally {
			// Closes the stream and disposes the reader whether or not decoding worked; errors
			// while doing so are ignored.
			try {
				if (iis != null) {
					iis.close();
				}
				jr.dispose();
			} catch (Exception e) {

			}
		}

		return img;
	}

	/**
	 * Builds an opaque sRGB image with three interleaved bytes per pixel, in R, G, B order, from
	 * the first four bands of the raster.
	 */
	private BufferedImage convertRaster(Raster raster, int colorSpace) {
		int w = raster.getWidth();
		int h = raster.getHeight();

		byte[] data = new byte[w * h * 3];

		if (colorSpace == 2) {
			float[] sample1 = raster.getSamples(0, 0, w, h, 0,
					(float[]) null);
			float[] sample2 = raster.getSamples(0, 0, w, h, 1,
					(float[]) null);
			float[] sample3 = raster.getSamples(0, 0, w, h, 2,
					(float[]) null);
			float[] sample4 = raster.getSamples(0, 0, w, h, 3,
					(float[]) null);

			// Mode 2 treats bands 0 to 2 as inverted components and band 3 against a base of 220,
			// applies the JFIF YCbCr-to-RGB coefficients, then pulls each result toward 128 by the
			// factor 0.75. Example: samples 127, 127, 127 and 220 give c=m=y=128 and k=0, so every
			// channel is (128-128)*0.75+128=128.
			final float f = 0.75f;

			float colorDepth = 220.0f;
			float c, m, y, k;
			double colorValue;
			for (int i = 0, j = 0, length = sample1.length; i < length; i++, j += 3) {
				k = colorDepth - sample4[i];
				c = 255.0f - sample1[i];
				m = 255.0f - sample2[i];
				y = 255.0f - sample3[i];
				colorValue = (c + (y - 128) * 1.402 - k - 128.0) * f + 128.0;
				// Values below 0 clamp to 0 and those above 255 to (byte)-1, which is 255
				// unsigned; the rest round by adding 0.5.
				data[j] = (colorValue < 0) ? 0
						: (colorValue > 255) ? (byte) -1 : (byte) (colorValue + 0.5);
				colorValue = (c - (m - 128) * 0.34414 - 0.71414 * (y - 128)
						- k - 128.0)
						* f + 128.0;
				data[j + 1] = (colorValue < 0) ? 0
						: (colorValue > 255) ? (byte) -1 : (byte) (colorValue + 0.5);
				colorValue = (c + (m - 128) * 1.772 - k - 128.0) * f + 128.0;
				data[j + 2] = (colorValue < 0) ? 0
						: (colorValue > 255) ? (byte) -1 : (byte) (colorValue + 0.5);
			}
		} else {

			int[] sample1 = raster.getSamples(0, 0, w, h, 0,
					(int[]) null);
			int[] sample2 = raster.getSamples(0, 0, w, h, 1,
					(int[]) null);
			int[] sample3 = raster.getSamples(0, 0, w, h, 2,
					(int[]) null);
			int[] sample4 = raster.getSamples(0, 0, w, h, 3,
					(int[]) null);

			int c, m, y, k;
			float lowRatio;
			// Each channel is 255 minus min(255, k plus its component times k/255). Example:
			// sample 0 of 55 and sample 3 of 155 give c=200 and k=100, a ratio of about 0.392 and
			// a sum of 178.4, so the red byte is 255-178.4=76.6, truncated to 76.
			for (int i = 0, j = 0, length = sample1.length; i < length; i++, j += 3) {
				c = 255 - sample1[i];
				m = 255 - sample2[i];
				y = 255 - sample3[i];
				k = 255 - sample4[i];

				lowRatio = k / 255.0f;
				data[j] = (byte) (255 - Math.min(255, (k + (c * lowRatio))));
				data[j + 1] = (byte) (255 - Math.min(255, (k + (m * lowRatio))));
				data[j + 2] = (byte) (255 - Math.min(255, (k + (y * lowRatio))));
			}
		}

		DataBuffer buffer = new DataBufferByte(data, data.length);

		int[] offsets = { 0, 1, 2 };

		// A scanline stride of w*3 and a pixel stride of 3 match the byte layout filled above.
		WritableRaster newRaster = Raster.createInterleavedRaster(buffer, w, h, w * 3, 3,
				offsets, null);

		ColorSpace space = ColorSpace.getInstance(ColorSpace.CS_sRGB);

		ComponentColorModel model = new ComponentColorModel(space, false, true,
				Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		return new BufferedImage(model, newRaster, true, null);
	}

	/**
	 * The interface's name for getMetadata: the facts of the file (read by the parser that knows it).
	 */
	@Override
	public ImageOptions loadParams(String source) {
		return getMetadata(source);
	}

	/**
	 * Returns the first non-null ImageOptions from the parsers in list order, or null. Its level
	 * is that parser's index in the list, which createParser later reads through its own fixed
	 * table, so registration order decides which class a level recreates.
	 */
	public ImageOptions getMetadata(String filePath) {
		if (filePath == null) {
			return null;
		}
		File file = new File(filePath);
		if (!file.exists() || file.length() <= 0) {
			if (AppContext2.memoryFileMode){
				
			} else {
				return null;				
			}
		}
		lock.lock();
		try {
			ImageOptions opts = null;
			PictureParser picparser = null;
			int j = parsers.size();
			for (int i = 0; i < j; i++) {
				if (parsers != null) {
					picparser = (PictureParser) parsers.get(i);
					// 文件不存在时从缓存中读取图片数据
					if (AppContext2.memoryFileMode && !new File(filePath).exists()) {
						byte[] array = (byte[]) PictureExporter.cache.get(filePath);
						if (array != null) {
							opts = picparser.getMetedata(array);
						}
					} else {
						opts = picparser.getMetedata(filePath);
					}
					if (picparser == null || opts == null) {
						continue;
					}
					opts.setLevel(i);
					opts.setHidden(true);
					// BMP需要读取文件头以判断是否带透明通道
					if (i == 1) {
						BMPImageReader bmp = null;
						try {
							FileInputSource fis = new FileInputSource(filePath, 0, 0);
							if (fis != null) {
								bmp = (BMPImageReader) picparser;
								bmp.setInput(fis);
								bmp.readHeader();
								opts.setLocked(bmp.getOriginalColorModel().hasAlpha());
							}
						} catch (Exception e) {
							// BMP解析异常
							opts.setFlagAt(0, true);
							opts.setHidden(false);
						}
					}
					// For these six indices the hidden flag is always cleared; for the others it
					// stays true only when both mode and style are positive. Either way, the first
					// parser that answers ends the search.
					if ((i != 4) && (i != 5) && (i != 8) && (i != 9)
							&& (i != 10) && (i != 11)) {
						if ((opts.getMode() <= 0) || (opts.getStyle() <= 0)) {
							opts.setHidden(false);
						}
						return opts;
					}

					opts.setHidden(false);
					return opts;
				}
			}
		} finally {
			lock.unlock();
		}
		return null;
	}

	@Override
	public void init(ParameterSet set) {
		if (set == null) {
			return;
		}
		// A set without class-name is ignored; a class that fails to load or cast is printed and
		// not added. The set itself is stored, not a copy, so entries added to it later are seen
		// through getConfig.
		String className = set.getParameter(ParameterSet.CLASS_NAME);
		if (className != null) {
			try {

				PictureParser parser = (PictureParser) ReflectionHelper.createInstance(className, getClassLoader2());
				if (this.parserParams == null) {
					this.parserParams = new Hashtable();
				}
				this.parserParams.put(parser, set);
				this.addParser(parser);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private PictureParser newParserInstance(PictureParser parser) {
		PictureParser result = null;
		String className = ((ParameterSet) parserParams.get(parser)).getParameter(ParameterSet.CLASS_NAME);
		if (className != null) {
			try {
				result = (PictureParser) ReflectionHelper.createInstance(className, getClassLoader2());
			} catch (Exception e) {

			}
		}
		return result;
	}

	@Override
	public void shutdown(ParameterSet set) {
		if (set == null) {
			return;
		}
		Enumeration iterator = parserParams.keys();
		PictureParser parser = null;
		while (iterator.hasMoreElements()) {
			parser = (PictureParser) iterator.nextElement();
			// Every parser whose stored set equals the given one is dropped from both the map and
			// the list.
			if (set.equals(parserParams.get(parser))) {
				parserParams.remove(parser);
				removeParser(parser);
			}
		}
	}

	private void addParser(PictureParser parser) {
		parsers.add(parser);
	}

	private void removeParser(PictureParser parser) {
		parsers.remove(parser);
	}

	@Override
	public ParameterSet getConfig(PictureParser parser) {
		return (ParameterSet) parserParams.get(parser);
	}

	@Override
	public Iterator listReaders() {
		// Iterates the live list in registration order.
		return parsers.iterator();
	}

	/**
	 * Caches this class's loader on first use; clearCache resets it, so the next call reads it
	 * again.
	 */
	public ClassLoader getClassLoader2() {
		if (classLoader != null) {
			return classLoader;
		}
		classLoader = getClass().getClassLoader();
		return classLoader;
	}

	@Override
	public void clearCache() {
		classLoader = null;
		PictureParser parser = null;
		// Every parser is disposed before the list is emptied; afterwards both collections are
		// null, so readInfo reports an error and createParser returns null.
		int size = parsers.size();
		for (int i = 0; i < size; i++) {
			parser = (PictureParser) parsers.get(i);
			if (parser != null) {
				parser.dispose();
			}
		}
		parsers.clear();
		parsers = null;
		parserParams.clear();
		parserParams = null;
	}

	/**
	 * 设置原图中可以切换成ARGB数值的颜色。目前仅支持矢量图片
	 */
	@Override
	public void setPalette(Color[] colors) {
		changeColors = colors;
	}
}
