/*
 * Implements IBean on a label by keeping a logical width and height beside the component's real
 * size. getWidth and getHeight report the logical values only while setInPaint(true) is in force,
 * and paint then draws through a scaled copy of the Graphics. While inPaint stays on, every caller
 * of getWidth and getHeight, Swing layout included, sees the logical size. Top and left read and
 * move the component's own location.
 */
package emo.eiobeans;

import java.awt.Graphics;
import java.awt.Graphics2D;

import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;

/**
 * Label form control: a caption, or a picture, placed on a form.
 */
public class EIOLabel extends ELabel implements IBean {

	private String linkedCell = "";
	private String listFillRange = "";
	/**
	 * Logical size, 72 by 18 after DPI adjustment until a setter changes it.
	 */
	private int width = UIConstants.DPIAdjust(72), height = UIConstants.DPIAdjust(18);
	private boolean inPaint;
	private double widthScale = 1, heightScale = 1;

	public EIOLabel() {
		super("EIOLabel");
		// Starts the real size equal to the logical size, so both readings agree until layout
		// resizes the label.
		setSize(width, height);
	}

	public String getLinkedCell() {
		return linkedCell;
	}

	public void setLinkedCell(String cell) {
		linkedCell = cell == null ? "" : cell;
	}

	public void setListFillRange(String range) {
		listFillRange = range == null ? "" : range;
	}

	/**
	 * Example: after setWidth(100) and a layout resize to 80, this returns 80 normally and 100
	 * while inPaint is on.
	 */
	public int getWidth() {
		return inPaint ? width : super.getWidth();
	}

	public void setWidth(int width) {
		this.width = width;
		// super.getHeight keeps the real height here, since getHeight would give the logical one
		// while inPaint is on.
		setSize(width, super.getHeight());
	}

	public int getHeight() {
		return inPaint ? height : super.getHeight();
	}

	public void setHeight(int height) {
		this.height = height;
		setSize(super.getWidth(), height);
	}

	public void setInPaint(boolean inPaint) {
		this.inPaint = inPaint;
	}

	public void setWidthScale(double scale) {
		widthScale = scale;
	}

	public void setHeightScale(double scale) {
		heightScale = scale;
	}

	public void paint(Graphics g) {
		// Only a scale other than 1 makes a copy. Drawing on the copy keeps the scale out of the
		// caller's Graphics, and the copy is then disposed. With widthScale 2 a 100-wide label is
		// drawn 200 pixels wide.
		if (inPaint && (widthScale != 1 || heightScale != 1)) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.scale(widthScale, heightScale);
			super.paint(g2);
			g2.dispose();
		} else {
			super.paint(g);
		}
	}

	public int getTop() {
		return getY();
	}

	public void setTop(int top) {
		setLocation(getX(), top);
	}

	public int getLeft() {
		return getX();
	}

	public void setLeft(int left) {
		setLocation(left, getY());
	}

	/** The control keeps its own size; the form's zoom does not change it. */
	public void setZoom(float zoom) {
	}
}
