/*
 * Extends BufferedImage with plain fields for a clip rectangle, scale and shear factors, an origin
 * and dirty/locked flags, which the class stores but never reads itself. Its getGraphics passes a
 * fresh createGraphics context through FontConfig.wrap, so code that calls getGraphics gets the
 * wrapped context while code that calls createGraphics gets the unwrapped one.
 */
package app.shape.edit;

import emo.commonkit.font.FontConfig;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class ImageBuffer extends BufferedImage{
	/**
	 * The clip edges and clipWidth/clipHeight are separate fields, and no setter derives one from
	 * the others, so callers must set them together.
	 */
	private int clipLeft;
	private int clipTop;
	private int clipRight;
	private int clipBottom;
	private int clipWidth;
	private int clipHeight;
	/**
	 * Scale and shear start at 0.0, not 1.0, until they are set.
	 */
	private double scaleX;
	private double scaleY;
	private double shearX;
	private double shearY;
	private int originX;
	private int originY;
	private boolean dirty;
	private boolean locked;
	
	public boolean isDirty() {return dirty;}

	public void setDirty(boolean dirty) {  this.dirty = dirty;  }

	public ImageBuffer(int width, int height, int imageType) {
		// BufferedImage throws IllegalArgumentException for sizes that are not positive, so such
		// sizes become 1; for example, (0, 50) gives a 1x50 image.
		super(width <= 0 ? 1 : width, height <= 0 ? 1 : height, imageType);
	}

	public int getClipLeft() {
		return clipLeft;
	}

	public void setClipLeft(int clipLeft) {
		this.clipLeft = clipLeft;
	}

	public int getClipTop() {
		return clipTop;
	}

	public void setClipTop(int clipTop) {
		this.clipTop = clipTop;
	}

	public int getClipRight() {
		return clipRight;
	}

	public void setClipRight(int clipRight) {
		this.clipRight = clipRight;
	}

	public int getClipBottom() {
		return clipBottom;
	}

	public void setClipBottom(int clipBottom) {
		this.clipBottom = clipBottom;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public void setClipWidth(int clipWidth) {
		this.clipWidth = clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public void setClipHeight(int clipHeight) {
		this.clipHeight = clipHeight;
	}

	public double getScaleX() {
		return scaleX;
	}

	public void setScaleX(double scaleX) {
		this.scaleX = scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}

	public void setScaleY(double scaleY) {
		this.scaleY = scaleY;
	}

	public double getShearX() {
		return shearX;
	}

	public void setShearX(double shearX) {
		this.shearX = shearX;
	}

	public double getShearY() {
		return shearY;
	}

	public void setShearY(double shearY) {
		this.shearY = shearY;
	}
	
	public void setOrigin(int originX, int originY){
		this.originX = originX;
		this.originY = originY;
	}
	
	public int getOriginX(){return originX;}
	
	public int getOriginY(){return originY;}

	@Override
	public Graphics getGraphics(){
		// createGraphics already returns a Graphics2D, so the cast cannot fail.
		Graphics g = this.createGraphics();
		return FontConfig.wrap((Graphics2D) g);
	}
	
	public void flushImage(){
		// Delegates to Image.flush and leaves the dirty and locked flags unchanged.
		flush();
	}

	/** Whether the pixels have an alpha channel. */
	public boolean hasAlpha() {
		// Depends on the constructor's imageType: TYPE_INT_ARGB gives true, TYPE_INT_RGB gives
		// false.
		return getColorModel().hasAlpha();
	}

	public boolean isLocked() {  return locked;  }

	public void setLocked(boolean locked) {  this.locked = locked;   }
}
