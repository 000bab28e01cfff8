/*
 * Pairs a cached ImageBuffer with the source it was made from and a pivot point. Release resets a
 * GlyphCacheEntry source, then flushes and drops the image.
 */
package app.shape.edit;

import emo.commonkit.font.GlyphCacheEntry;

class ImageHolder
{
	/**
	 * 对应的源数据
	 */
	Object resource;

	/**
	 * 缓存的图像
	 */
	ImageBuffer image;

	int pivotX, pivotY;

	public void release()
	{
		if (this.resource != null && this.resource instanceof GlyphCacheEntry)
			((GlyphCacheEntry) this.resource).reset();

		this.resource = null;

		if (this.image != null)
		{
			this.image.flushImage();
			this.image = null;
		}
	}
}
