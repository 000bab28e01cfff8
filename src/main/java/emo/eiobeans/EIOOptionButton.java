package emo.eiobeans;

import java.awt.Graphics;
import java.awt.Graphics2D;

import emo.ebeans.ERadioButton;
import emo.ebeans.UIConstants;

/**
 * Option button form control: the option buttons of one group name exclude each other, and
 * the chosen one's place goes to the linked cell (the sheet writes it).
 */
public class EIOOptionButton extends ERadioButton implements IBean {

	private String groupName = "";
	private String linkedCell = "";
	private String listFillRange = "";
	private int width = UIConstants.DPIAdjust(72), height = UIConstants.DPIAdjust(18);
	private boolean inPaint;
	private double widthScale = 1, heightScale = 1;

	public EIOOptionButton() {
		super("OptionButton", false, (char) 0);
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String name) {
		groupName = name == null ? "" : name;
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
