package emo.eiobeans;

import java.awt.Graphics;
import java.awt.Graphics2D;

import emo.ebeans.EComboBox;
import emo.ebeans.UIConstants;

/**
 * Combo box form control: it fills its list from a range of cells and writes its value to a
 * linked cell (the sheet reads them); its logical size and scale are those of the sheet.
 */
public class EIOComboBox extends EComboBox implements IBean {

	private String linkedCell = "";
	private String listFillRange = "";
	private int top, width = UIConstants.DPIAdjust(72), height = UIConstants.DPIAdjust(18);
	private boolean inPaint;
	private double widthScale = 1, heightScale = 1;
	private boolean formMode;

	public EIOComboBox() {
		super(new Object[0], UIConstants.DPIAdjust(72));
	}

	public EIOComboBox(Object[] items) {
		super(items, UIConstants.DPIAdjust(72));
	}

	public String getLinkedCell() {
		return linkedCell;
	}

	public void setLinkedCell(String cell) {
		linkedCell = cell == null ? "" : cell;
	}

	public String getListFillRange() {
		return listFillRange;
	}

	public void setListFillRange(String range) {
		listFillRange = range == null ? "" : range;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
		setLocation(getX(), top);
	}

	/**
	 * The logical width while painting for the sheet, else the component's.
	 */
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

	/**
	 * Whether the control is a forms control (else an ActiveX one).
	 */
	public boolean isFormMode() {
		return formMode;
	}

	public void setFormMode(boolean formMode) {
		this.formMode = formMode;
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
