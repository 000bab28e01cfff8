/*
 * Wraps a picture file as a document object and renders it to a BufferedImage sized from its
 * stored dimensions and the screen resolution, caching the result in the shared ImageCache under
 * an MD5-based key. filePath is the local file, linkPath the link form and originalPath the path
 * first given; the save and open hooks decide which of filePath and linkPath survive, and getBytes
 * writes linkPath and originalPath. imageInfo, filled by refreshImageInfo, drives both sizing and
 * whether anything is drawn. renderImage either loads at once or passes the work to a DelayLoader,
 * which later calls delayloading. Most remaining DoorsObject hooks return fixed values or do
 * nothing.
 */
package emo.doors;

import doc.api.NamedPicture;
import app.dalsavia.AppState;
import app.dalsavia.RecordStream;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import app.io.content.ContentHelper;
import app.shape.draw.ArrayUtils2;
import app.shape.draw.ShapeUtil;
import app.imagecache.ImageCache;
import app.slide.view.DelayLoader;
import game.commonkit.DlgUtility;
import game.commonkit.OleFileUtils;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageInfo;
import emo.commonkit.image.ImageUtils;
import emo.commonkit.image.d;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.IDelayLoading;
import emo.net.Md5Util;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

public final class ImageObject2 implements DoorsObject, NamedPicture, IDelayLoading {
	
	/**
	 * 图元资源路径
	 */
	private transient String filePath;
	/**
	 * 链接路径
	 */
	private String linkPath;

	/**
	 * 原始路径
	 */
	private String originalPath;

	/**
	 * -1 means this object holds no image in the cache.
	 */
	private transient int cacheKey = -1;
	/**
	 * 缩放比率，生成缓存键时乘以100
	 */
	private transient float scaleX = 1.0F;
	private transient float scaleY = 1.0F;

	/**
	 * Last target size chosen by renderImage; also used for the cache key and for releasing the
	 * image.
	 */
	private transient int pixelWidth;
	private transient int pixelHeight;
	

	/**
	 * int[7]，由 d.readInfo 填充；[0] 为 -2 时不绘制
	 */
	private transient int[] imageInfo;
	
	private transient Object host;
	
	public ImageObject2() {
	}
	
	/**
	 * Both path fields start equal, and image info is read at once.
	 */
	public ImageObject2(String pFilePath) {
		this.filePath = pFilePath;
		this.originalPath = pFilePath;
		this.refreshImageInfo();
	}

	public BufferedImage getImage(Document2 document) {
		return this.renderImage(document, null, false);
	}
	
	public BufferedImage getImage(Document2 doc, Shape shape) {
		return this.renderImage(doc, shape, false);
	}

	public BufferedImage renderImage(Document2 doc, Shape shape, boolean deferred) {
		if (this.filePath == null) {
			return null;
		}

		// Missing info or a first value of 0 triggers a re-read; a first value of -2 means the
		// picture is never drawn.
		if (this.imageInfo == null || this.imageInfo[0] == 0) {
			this.refreshImageInfo();
		} else if (this.imageInfo[0] == -2) {
			return null;
		}

		BufferedImage image = null;
		try {
			boolean nativeMode = false;
			
			// Values 3 and 4 are the natural size; 5 and 6 divided by 100 act as the resolution
			// divisor, with 96 used when either is not positive. Example: natural width 200,
			// screen resolution 120, divisor 96 gives 200*120/96+0.5 = 250.5, so 250.
			float naturalWidth = this.imageInfo[3];
			float naturalHeight = this.imageInfo[4];
			float percentWidth = this.imageInfo[5] / 100.0F;
			float percentHeight = this.imageInfo[6] / 100.0F;
			boolean hiddenVisible = ShapeUtil.isHiddenVisible();
			
			float drawWidth;
			float drawHeight;
			if (percentWidth > 0.0F && percentHeight > 0.0F) {
				drawWidth = (int) (naturalWidth * DlgUtility.screenResolution / percentWidth + 0.5F);
				drawHeight = (int) (naturalHeight * DlgUtility.screenResolution / percentHeight + 0.5F);
			} else {
				drawWidth = (int) (naturalWidth * DlgUtility.screenResolution / 96.0F + 0.5F);
				drawHeight = (int) (naturalHeight * DlgUtility.screenResolution / 96.0F + 0.5F);
			}

			Rectangle2D bounds = shape != null ? shape.getBounds2D() : null;
			if (shape != null) {
				this.pixelWidth = bounds == null ? (int) drawWidth : (int) (bounds.getWidth() + 0.5);
				this.pixelHeight = bounds == null ? (int) drawHeight : (int) (bounds.getHeight() + 0.5);
				
				// Targets above 3000 times DPIZoom are replaced by 1024 (width) or 768 (height)
				// times DPIZoom, and non-positive ones become 1.
				if (this.pixelWidth > 3000.0 * UIConstants.DPIZoom) {
					this.pixelWidth = (int) (1024.0 * UIConstants.DPIZoom);
				} else if (this.pixelWidth <= 0) {
					this.pixelWidth = 1;
				}
				
				if (this.pixelHeight > 3000.0 * UIConstants.DPIZoom) {
					this.pixelHeight = (int) (768.0 * UIConstants.DPIZoom);
				} else if (this.pixelHeight <= 0) {
					this.pixelHeight = 1;
				}
				
				// A cached image is reused only when its ratio to the draw size equals the stored
				// scale; on a hit, any different key held before is removed so the object keeps
				// one cache entry.
				int key = this.computeCacheKey(this.filePath, this.pixelWidth, this.pixelHeight, this.scaleX, this.scaleY);
				image = ImageCache.getInstance().getImageByKey(key);
				if (image != null) {
					float ratioX = drawWidth / image.getWidth(null);
					float ratioY = drawHeight / image.getHeight(null);
					if (ratioX == this.scaleX && ratioY == this.scaleY) {
						if (this.cacheKey != -1 && key != this.cacheKey) {
							ImageCache.getInstance().removeImageByKey(this.cacheKey);
						}

						this.cacheKey = key;
						return image;
					}
				}
			} else { // shape == null
				// Without a shape the draw size is the target, and the cache is consulted only
				// when a document is given.
				this.pixelWidth = (int) drawWidth;
				this.pixelHeight = (int) drawHeight;
				this.cacheKey = this
						.computeCacheKey(this.filePath, this.pixelWidth, this.pixelHeight, this.scaleX, this.scaleY);
				if (doc != null) {
					image = ImageCache.getInstance().getImageByKey(this.cacheKey);
				}

				if (image != null) {
					return image;
				}
			}

			if (image != null) {
				return image;
			}
			
			
			// Scale before loading is draw size over target size.
			this.scaleX = drawWidth / this.pixelWidth;
			this.scaleY = drawHeight / this.pixelHeight;
			if (!deferred) {
				if (this.imageInfo[0] != 0 && this.imageInfo[0] != -2) {
					image = CachedImageLoader.createImageFromKey(this.filePath, this.pixelWidth, this.pixelHeight, this.imageInfo);
				}

				if (image == null) {
					image = ImageUtils
							.loadImage(this.filePath, nativeMode, this.pixelWidth, this.pixelHeight, -1, hiddenVisible, null);
				}

				if (image != null) {
					// Scale is recomputed from the size actually loaded, and the key rebuilt so it
					// encodes that scale.
					this.scaleX = drawWidth / image.getWidth();
					this.scaleY = drawHeight / image.getHeight();
					this.cacheKey = this
							.computeCacheKey(this.filePath, this.pixelWidth, this.pixelHeight, this.scaleX, this.scaleY);
					ImageCache.getInstance().putImageByKeyWithNative(this.cacheKey, image, !hiddenVisible, false);
				}

				return image;
			} else {
				// Deferred loading returns null at once; the arguments are passed in the order
				// delayloading reads them.
				DelayLoader loader = DelayLoader.forDocument(null);

				Object[] args = new Object[] { hiddenVisible, this.scaleX, this.scaleY, nativeMode };
				loader.request(this, args);
				return null;
			}
		} catch (Exception ex) {
			// On any exception the image obtained so far is returned, possibly null.
			ex.printStackTrace();
			return image;
		}
	}
	
	
	public String getOriginalPath() {
		return this.originalPath;
	}

	public String getLinkPath() {
		return this.linkPath;
	}

	@Override
	public String getName() {
		return this.linkPath;
	}

	@Override
	public String getPicturePath() {
		return this.resolvePicturePath();
	}

	public String resolvePicturePath() {
		if (this.linkPath == null) {
			// Without a link, a compressed picture is expanded next to it by replacing its last
			// 'z' with 'f', e.g. pic.emz becomes pic.emf; only a successful expansion repoints
			// both paths, and an IOException leaves them unchanged.
			if (this.filePath != null && (this.filePath.endsWith(".emz") || this.filePath.endsWith("wmz"))) {
				String wmfPath = this.filePath.substring(0, this.filePath.lastIndexOf('z')) + 'f';

				try {
					if (OleFileUtils.decompress(this.filePath, wmfPath)) {
						this.originalPath = wmfPath;
						this.filePath = wmfPath;
					}
				} catch (IOException ex) {
				}

			}

			if (this.filePath == null) {
				this.filePath = this.originalPath;
			}
			return this.filePath;
		}

		// With a link, the file path is rebuilt from it when missing, localized for .emf and .wmf
		// links, and trimmed.
		if (this.filePath == null) {
			this.filePath = ContentHelper.resolveFilePath(this.linkPath, this.filePath);
		}

		if (this.linkPath != null && (this.linkPath.endsWith(".emf") || this.linkPath.endsWith(".wmf"))) {
			this.filePath = ContentHelper.localizePath(this.linkPath, this.filePath);
		}

		if (this.filePath != null) {
			this.filePath = this.filePath.trim();
		}

		return this.filePath;
	}
	
	public void refreshPath() {
		this.filePath = ContentHelper.resolveFilePath(this.linkPath, this.filePath);
	}

	private void resolveLinkPath(DoorData pData) {
		if (this.filePath == null) {
			this.filePath = ContentHelper.resolveFilePath(this.linkPath, this.filePath);
		}
		
		this.linkPath = ContentHelper.makeLinkPath(this.linkPath, this.filePath, false, pData);
	}
	
	public void setFilePath(String pPath) {
		// An identical reference does nothing. A path equal ignoring case keeps the link but still
		// re-reads info; a different path drops the link.
		if(this.filePath == pPath) return;
		
		if(this.filePath == null || !this.filePath.equalsIgnoreCase(pPath)) {
			this.filePath = pPath;
			this.linkPath = null;
		}
		
		this.refreshImageInfo();
	}
	
	
	/**
	 * The info array is reused and zeroed, so a failed read leaves value 0, which renderImage
	 * treats as needing a re-read. Only a provider of type d fills it, and a successful read is
	 * also passed to ENativeMethods.cacheImage.
	 */
	private void refreshImageInfo() {
		this.resolvePicturePath();
		if(imageInfo == null)
			imageInfo = new int[7];
		else ArrayUtils2.fillInts(imageInfo, 0);
		
		ImageInfo provider = CachedImageLoader.getInfoProvider();
		if (provider instanceof d) {
			d imp = (d) provider;
			if (imp.readInfo(this.filePath, imageInfo)) {
				ENativeMethods.cacheImage(filePath, imageInfo);
			}
		}
	}
	
	public int getCacheKey() {
		return this.cacheKey;
	}
	
	

	@Override
	public Object clone() {
		try {
			// The copy gets a localized file path and no link; when the source has a cached image
			// it is acquired so the copy can use the same key.
			ImageObject2 copy = (ImageObject2) super.clone();
			copy.filePath = ContentHelper.localizePath(this.linkPath, this.filePath);
			copy.linkPath = null;
			copy.cacheKey = -1;
			if (this.cacheKey != -1) {
				ImageCache.getInstance().acquireImageByKey(this.cacheKey);
				copy.cacheKey = this.cacheKey;
			}
			return copy;
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	public void releaseImage(Document2 docment) {
		// Both the cache entry and the document's image registry entry are released, the latter by
		// path, identity hash and pixel size.
		if (this.cacheKey != -1) {
			ImageCache.getInstance().removeImageByKey(this.cacheKey);
			docment.getImageRegistry()
					.release(this.filePath, this.hashCode(), this.pixelWidth, this.pixelHeight, false);
		}

	}

	@Override
	public DoorsObject clone(DoorData doorA, int lineIdxA, DoorData doorB, int lineIdxB, int count) {
		return (DoorsObject) this.clone();
	}

	@Override
	public void apply(DoorData pData, int index, int length) {
	}

	@Override
	public void blend(DoorData docA, int lineIdxA, DoorData docB, int lineIdxB, int index, int length) {
	}

	@Override
	public int getDoorsObjectType() {
		return 4980736;
	}

	@Override
	public int getInternalType() {
		return 4980736;
	}

	@Override
	public long getLongValue(int flag) {
		return -1L;
	}

	@Override
	public byte[] getBytes(DoorData pData, int index) {
		// adjustBeforeSave keeps either linkPath or filePath, so whether the link is written
		// depends on the mode and the link state.
		this.adjustBeforeSave(pData, -1, -1);
		ByteWriter writer = new ByteWriter();
		if (this.linkPath != null) {
			writer.write(BinaryCodec.encodeString(this.linkPath));
		}

		if (this.originalPath != null) {
			writer.write(BinaryCodec.encodeString(this.originalPath));
		}

		this.adjustAfterSave(pData, -1, -1);
		return writer.toByteArray();
	}

	public int computeCacheKey(String pPath, int pWidth, int pHeight, float pScaleX, float pScaleY){
		// Path, width, height and both scales times 100 (truncated) are concatenated before
		// hashing; e.g. a.png, 250, 180, 1.0, 1.0 gives a.png250180100100. Scales differing by
		// less than 0.01 can give the same key.
		StringBuffer buffer = new StringBuffer(pPath);
		buffer.append(pWidth);
		buffer.append(pHeight);
		buffer.append((int) (pScaleX * 100.0F));
		buffer.append((int) (pScaleY * 100.0F));
		return Md5Util.md5DigitSum(buffer.toString());
	}

	/*---------------------------------------DoorsObject--------------------------------------------------------*/

	@Override
	public void adjustBeforeSave(DoorData pData, int flag, int defaultValue) {
		// The link is computed first; in mode 1 or when the picture is linked only the link is
		// kept, otherwise only the file path.
		this.resolveLinkPath(pData);
		if ((AppState.getMode() == 1 || ContentHelper.isLinked(this.linkPath, this.filePath))) {
			this.filePath = null;
		} else {
			this.linkPath = null;
		}
	}

	@Override
	public void adjustAfterSave(DoorData pData, int flag, int defaultValue) {
	}

	@Override
	public void adjustAfterOpen(DoorData pData, int flag, int defaultValue) {
		// After loading, the link is normalized and registered with the data before the local file
		// path is rebuilt from it.
		this.linkPath = ContentHelper.normalizeLinkPath(this.linkPath, this.filePath);
		ContentHelper.registerLink(this.linkPath, pData);
		this.filePath = ContentHelper.resolveFilePath(this.linkPath, this.filePath);
	}

	@Override
	public long writeSegment(RecordStream stream, long offset, DoorData data, int index, int segment) throws IOException {
		return 0L;
	}

	@Override
	public long writeSegmentHeader(RecordStream stream, DoorData data, int index, int segment) throws IOException {
		return 0L;
	}

	@Override
	public long getSentinel() {
		return -10000L;
	}

	@Override
	public void setTimestamp(long timestamp) {
	}

	@Override
	public long getCountOf(int type, int index, int start, int end, long offset) {
		return 0L;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Only identity counts as equal.
		if(this == obj) return true;

		return false;
	}

	@Override
	public int getAttrType() {
		return 0;
	}

	@Override
	public int getLevel() {
		return 0;
	}

	public float getScaleX() {
		return this.scaleX;
	}
	
	public float getScaleY() {
		return this.scaleY;
	}

	@Override
	public boolean delayloading(Object[] args) {
		// Arguments are read by position: args[0] and args[3] as flags, args[1] and args[2]
		// truncated to int as the size for createImageFromKey, which is tried only when
		// imageInfo[0] is positive; the cache key uses the stored pixel size and scale fields.
		boolean nativeMode = (Boolean) args[0];
		int width = (int) ((Double) args[1]).doubleValue();
		int height = (int) ((Double) args[2]).doubleValue();
		boolean nativeFlag = (Boolean) args[3];
		BufferedImage image = null;

		if (this.imageInfo[0] > 0) {
			image = CachedImageLoader.createImageFromKey(this.filePath, width, height, this.imageInfo);
		}

		if (image == null) {
			image = ImageUtils
					.loadImage(this.filePath, nativeFlag, this.pixelWidth, this.pixelHeight, this.hashCode(), nativeMode, null);
		}

		if (image != null) {
			this.cacheKey = this
					.computeCacheKey(this.filePath, this.pixelWidth, this.pixelHeight, this.scaleX, this.scaleY);
			ImageCache.getInstance().putImageByKeyWithNative(this.cacheKey, image, !nativeMode, false);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object getHost() {
		return this.host;
	}

	@Override
	public void finishLoad() {
	}

	public void setHost(Object host) {
		this.host = host;
	}
	
}
