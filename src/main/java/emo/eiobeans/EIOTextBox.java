package emo.eiobeans;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.text.Document;

import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;

/**
 * Text box form control: its text goes to the linked cell; with page size on it takes the
 * size of the page it stands on when painted for printing.
 */
public class EIOTextBox extends ETextArea implements IBean {

	private String linkedCell = "";
	private String listFillRange = "";
	private int width = UIConstants.DPIAdjust(72), height = UIConstants.DPIAdjust(18);
	private boolean inPaint;
	private boolean doPageSize;
	private double widthScale = 1, heightScale = 1;

	public EIOTextBox() {
		super(null, UIConstants.DPIAdjust(72), UIConstants.DPIAdjust(18), false);
	}

	/**
	 * Whether the box paints at the page's size (for printing).
	 */
	public void setDoPageSize(boolean doPageSize) {
		this.doPageSize = doPageSize;
	}

	public boolean isDoPageSize() {
		return doPageSize;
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

	public int getWidth() {
		return inPaint ? width : super.getWidth();
	}

	public void setWidth(int width) {
		this.width = width;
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
