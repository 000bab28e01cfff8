package emo.eiobeans;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

import emo.ebeans.UIConstants;

/**
 * Spin button form control: an up and a down arrow that step its value by one between its
 * minimum and maximum value. A change of the value is told as the property "value", which the
 * form writes to the linked cell.
 */
public class EIOSpinButton extends JPanel implements IBean {

	private double value;
	private int minimumValue = 0;
	private int maximumValue = 100;
	private String linkedCell = "";
	private String listFillRange = "";
	private int width = UIConstants.DPIAdjust(17), height = UIConstants.DPIAdjust(34);
	private boolean inPaint;
	private double widthScale = 1, heightScale = 1;

	public EIOSpinButton() {
		super(new GridLayout(2, 1));
		BasicArrowButton up = new BasicArrowButton(SwingConstants.NORTH);
		BasicArrowButton down = new BasicArrowButton(SwingConstants.SOUTH);
		up.addActionListener(e -> setValue(value + 1));
		down.addActionListener(e -> setValue(value - 1));
		add(up);
		add(down);
		setSize(width, height);
	}

	public double getValue() {
		return value;
	}

	/**
	 * Sets the value, kept between the minimum and the maximum value.
	 */
	public void setValue(double value) {
		double old = this.value;
		this.value = Math.max(minimumValue, Math.min(maximumValue, value));
		if (old != this.value) {
			firePropertyChange("value", Double.valueOf(old), Double.valueOf(this.value));
		}
	}

	public void setMinimumValue(int minimum) {
		minimumValue = minimum;
		if (value < minimum) {
			setValue(minimum);
		}
	}

	public void setMaximumValue(int maximum) {
		maximumValue = maximum;
		if (value > maximum) {
			setValue(maximum);
		}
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
