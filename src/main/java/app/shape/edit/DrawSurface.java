package app.shape.edit;

import java.awt.image.BufferedImage;

/**
 * An image that the shape effects (shadows, glow, soft edges, reflections) draw into and keep in
 * their caches. Besides the pixels it knows where it stands: the position (x, y) and size of the
 * shape bounds it was drawn for, and the padding (offsetX, offsetY) around them that leaves room
 * for a blur to spread. Four further values of the shape it was made from are carried along from
 * image to image. The effects make it themselves, so that the filters they run with it as
 * destination hand it back.
 */
public class DrawSurface extends BufferedImage {

	private int x;
	private int y;
	private int boundsWidth;
	private int boundsHeight;
	private int offsetX;
	private int offsetY;
	private double attributeA;
	private double attributeB;
	private double attributeC;
	private double attributeD;

	public DrawSurface(int width, int height, int imageType) {
		super(width, height, imageType);
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getBoundsWidth() {
		return boundsWidth;
	}

	public void setBoundsWidth(int boundsWidth) {
		this.boundsWidth = boundsWidth;
	}

	public int getBoundsHeight() {
		return boundsHeight;
	}

	public void setBoundsHeight(int boundsHeight) {
		this.boundsHeight = boundsHeight;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public double getAttributeA() {
		return attributeA;
	}

	public void setAttributeA(double value) {
		attributeA = value;
	}

	public double getAttributeB() {
		return attributeB;
	}

	public void setAttributeB(double value) {
		attributeB = value;
	}

	public double getAttributeC() {
		return attributeC;
	}

	public void setAttributeC(double value) {
		attributeC = value;
	}

	public double getAttributeD() {
		return attributeD;
	}

	public void setAttributeD(double value) {
		attributeD = value;
	}

	/** Whether the pixels have an alpha channel. */
	public boolean hasAlpha() {
		return getColorModel().hasAlpha();
	}
}
