/*
 * Paints a texture tile that is placed and scaled inside an anchor rectangle. Each constructor
 * stores the source image in the shared ImageCache under cacheKey, then fixes the tile origin
 * (anchorX, anchorY) and the scale on each axis. createContext later reads the image back by that
 * key. It builds a transform from the caller's transform, the anchor translation and the scale,
 * and hands rendering to TexturePaintContext with the stored mode.
 */
package emo.dialog.texture;

import app.imagecache.ImageCache;
import app.shape.draw.ShapeUtil;

import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

public class AnchoredTexturePaint extends TexturePaint {

	double anchorX;
	double anchorY;
	double scaleX;
	double scaleY;
	int mode;
	int imageWidth;
	int imageHeight;
	int transparency;
	/**
	 * Key for the image in ImageCache: the given imageId, or this object's hashCode when imageId
	 * is -1.
	 */
	transient int cacheKey = -1;
	
	public AnchoredTexturePaint(BufferedImage txtr, Rectangle2D anchor, int offsetX, int offsetY, float ratioX, float ratioY, int position, int style) {
		this(txtr, anchor, offsetX, offsetY, ratioX, ratioY, position, style, -1);
	}
	public AnchoredTexturePaint(BufferedImage txtr, Rectangle2D anchor, int offsetX, int offsetY, float ratioX, float ratioY, int position, int style, int imageId) {										
		super(txtr, anchor);
		cacheKey = imageId == -1 ? hashCode() : imageId;
		ImageCache.getInstance().putImageByKeyWithNative(cacheKey, txtr, !ShapeUtil.isHiddenVisible(), false);
		// ratioX and ratioY are percentages, so 150 gives a scale of 1.5 and 50 gives 0.5.
		scaleX = ratioX / 100;
		scaleY = ratioY / 100;
		// the scaled size is computed in float precision
		imageWidth = (int)(txtr.getWidth() * (float) scaleX);
		imageHeight = (int)(txtr.getHeight() * (float) scaleY);
		transparency = txtr.getColorModel().getTransparency();
		// position picks one of nine placements of the scaled tile in the anchor, and the offsets
		// shift it afterwards: 1 top centre, 2 top right, 3 middle left, 4 centre, 5 middle right,
		// 6 bottom left, 7 bottom centre, 8 bottom right, any other value top left. Example:
		// anchor x 10 and width 200, with a 100-pixel image at ratio 50 (imageWidth 50), position
		// 4 and offsetX 0, gives anchorX 10 + 100 - 25 = 85. imageWidth / 2 is integer division,
		// so an odd width rounds the centring down.
		switch (position) {										
		case 1:
			anchorX = anchor.getX() + anchor.getWidth() / 2 - imageWidth / 2 + offsetX; 
			anchorY = anchor.getY() + offsetY;
			break;
		case 2:
			anchorX = anchor.getX() + anchor.getWidth() - imageWidth + offsetX;
			anchorY = anchor.getY() + offsetY;
			break;
		case 3:
			anchorX = anchor.getX() + offsetX;                              
			anchorY = anchor.getY() + anchor.getHeight() / 2 - imageHeight / 2 + offsetY;                                    
			break;
		case 4:
			anchorX = anchor.getX() + anchor.getWidth() / 2 - imageWidth / 2 + offsetX;                               
			anchorY = anchor.getY() + anchor.getHeight() / 2 - imageHeight / 2 + offsetY;
			break;
		case 5:
			anchorX = anchor.getX() + anchor.getWidth() - imageWidth + offsetX;                               
			anchorY = anchor.getY() + anchor.getHeight() / 2 - imageHeight / 2 + offsetY;
			break;
		case 6:
			anchorX = anchor.getX() + offsetX;                
			anchorY = anchor.getY() + anchor.getHeight() - imageHeight + offsetY;
			break;
		case 7:
			anchorX = anchor.getX() + anchor.getWidth() / 2 - imageWidth / 2 + offsetX;
			anchorY = anchor.getY() + anchor.getHeight() - imageHeight + offsetY;
			break;
		case 8:
			anchorX = anchor.getX() + anchor.getWidth() - imageWidth + offsetX; 
			anchorY = anchor.getY() + anchor.getHeight() - imageHeight + offsetY;
			break;
		default:
			anchorX = anchor.getX() + offsetX;
			anchorY = anchor.getY() + offsetY;
		};		
		mode = style;
	}
	
	public AnchoredTexturePaint(BufferedImage txtr, Rectangle2D anchor) {
		this(txtr, anchor, -1);		
	}
	
	/**
	 * Stretches the whole image over the anchor, with its origin at the anchor's corner. A 100×50
	 * image in a 200×200 anchor gets scaleX 2 and scaleY 4.
	 */
	public AnchoredTexturePaint(BufferedImage txtr, Rectangle2D anchor, int imageId) {
		super(txtr, anchor);
		cacheKey = imageId == -1 ? hashCode() : imageId;
		imageWidth = txtr.getWidth();
		imageHeight = txtr.getHeight();
		transparency = txtr.getColorModel().getTransparency();
		anchorX = anchor.getX();
		anchorY = anchor.getY();
		scaleX = anchor.getWidth() / imageWidth;
		scaleY = anchor.getHeight() / imageHeight;
		ImageCache.getInstance().putImageByKeyWithNative(cacheKey, txtr, !ShapeUtil.isHiddenVisible(), false);
	}

	/**
	 * Returns the image stored under cacheKey in ImageCache rather than the one held by
	 * TexturePaint.
	 */
	public BufferedImage getImage() {
		return ImageCache.getInstance().getImageByKey(cacheKey);
	}

	public Rectangle2D getAnchorRect() {
		return new Rectangle2D.Double(anchorX, anchorY,
				scaleX * imageWidth, scaleY * imageHeight);
	}
	
    public PaintContext createContext(ColorModel cm,
				      Rectangle deviceBounds,
				      Rectangle2D userBounds,
				      AffineTransform xform,
				      RenderingHints hints)
    {
    	// The cached image is preferred; the superclass's image is the fallback when the cache
    	// returns null for cacheKey.
    	BufferedImage image = ImageCache.getInstance().getImageByKey(cacheKey);
    	if (image == null) {
    		image = super.getImage();
    	}
    	// The caller's transform is cloned, so the translate and scale below leave the one it
    	// passed unchanged; a null transform starts from identity.
    	AffineTransform transform;
    	if (xform == null) {
    		transform = new AffineTransform();
    	} else {
    		transform = (AffineTransform)xform.clone();
    	}
	    // The translate comes after the caller's transform and the scale comes last, so texel (u,
	    // v) lands at the anchor plus (u·scaleX, v·scaleY) before the caller's transform maps it
	    // to the device.
	    transform.translate(anchorX, anchorY);
	    transform.scale(scaleX, scaleY);
	    return TexturePaintContext.create(image, transform, hints, deviceBounds, mode);
    }
	
    /**
     * Reports the transparency of the source image's color model, captured at construction.
     */
    public int getTransparency() {
        return transparency;
    }
    
    public int getCacheKey() {
		return this.cacheKey;
	}
    
}
