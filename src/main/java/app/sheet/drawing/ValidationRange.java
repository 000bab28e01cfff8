/*
 * Rectangular validation area with inclusive rows top..bottom and columns left..right, plus its
 * rule, stored as one DoorData row. The start setters move the far edge with them, and the size
 * setters place the far edge from the start. contains and getOverlap test cells and rectangles
 * against the area. save and delete handle the rule's row together with the area's own row, which
 * links to the rule through column 5.
 */
package app.sheet.drawing;

import emo.doors.DoorData;
import emo.doors.Anchored;

import java.awt.Rectangle;

public class ValidationRange implements Anchored {

	/**
	 * 句柄
	 */
	private int handle;

	/**
	 * 起始行
	 */
	private int top;

	/**
	 * 起始列
	 */
	private int left;

	/**
	 * 结束行
	 */
	private int bottom;

	/**
	 * 结束列
	 */
	private int right;

	/**
	 * 有效性规则
	 */
	private ValidationRule rule;

	/**
	 * 数据有效性
	 * @param top       起始行
	 * @param left      起始列
	 * @param height    高
	 * @param width     宽
	 * @param rule      有效性规则
	 */
	public ValidationRange(int top, int left, int height, int width, ValidationRule rule) {
		// Bounds are inclusive: top 2 with height 3 gives bottom 4.
		this.top = top;
		this.left = left;
		bottom = top + height - 1;
		right = left + width - 1;
		this.rule = rule;
	}

	/**
	 * Row layout: 0 handle, 1 top, 2 left, 3 bottom, 4 right, 5 rule handle. If either row is
	 * missing, the bounds stay 0 and rule stays null.
	 */
	public ValidationRange(DoorData bag, int handle) {
		this.handle = handle;
		Object[] data = bag.getAllAsArray(handle);
		if (data == null)
			return;
		if (bag.getRow((Integer)data[5]) == null)
			return;
		top = (Integer) data[1];
		left = (Integer) data[2];
		bottom = (Integer) data[3];
		right = (Integer) data[4];
		rule = new ValidationRule(bag, (Integer) data[5]);
	}

	public boolean contains(int x, int y) {
		// x is a row and y a column, and cells on the edges count as inside.
		if (x < top || x > bottom || y < left || y > right)
			return false;
		return true;
	}

	public int getTop() {
		return top;
	}

	public int getHeight() {
		return bottom - top + 1;
	}

	public int getLeft() {
		return left;
	}

	public int getWidth() {
		return right - left + 1;
	}

	public int getBottom() {
		return bottom;
	}

	public int getRight() {
		return right;
	}

	public void setWidth(int value) {
		right = left + value - 1;
	}

	public void setHeight(int value) {
		bottom = top + value - 1;
	}

	public void setBottom(int value) {
		bottom = value;
	}

	/**
	 * 移动起始行，保持高度不变
	 */
	public void setTop(int value) {
		// Example: top 2, bottom 4, then setTop(5) gives bottom 7 and top 5, so the height of 3 is
		// kept.
		bottom = bottom + value - top;
		top = value;
	}

	public void setRight(int value) {
		right = value;
	}

	/**
	 * 移动起始列，保持宽度不变
	 */
	public void setLeft(int value) {
		right = right + value - left;
		left = value;
	}

	public int getStartRow() {
		return top;
	}

	public int getStartColumn() {
		return left;
	}

	public int getEndRow() {
		return bottom;
	}

	public int getEndColumn() {
		return right;
	}

	public Rectangle getBounds() {
		// x is the column and y the row, and the inclusive bounds become counts.
		return new Rectangle(left, top, right - left + 1, bottom - top + 1);
	}

	public ValidationRule getRule() {
		return rule;
	}

	public void setRule(ValidationRule rule) {
		this.rule = rule;
	}

	@Override
	public Object clone() {
		try {
			ValidationRange clone = (ValidationRange) super.clone();
			// The rule is cloned so the copy can change on its own. A zero handle makes the copy's
			// first save add a new row.
			if (rule != null)
				clone.rule = (ValidationRule) rule.clone();
			clone.handle = 0;
			return clone;
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	/**
	 * 0：不相交，1：部分相交，2：给定区域完全在本区域内
	 */
	public int getOverlap(int left, int top, int right, int bottom) {
		// Arguments come column first. For an area over rows 0–4 and columns 0–3, (1, 1, 2, 2)
		// gives 2, (3, 3, 6, 6) gives 1, and (5, 0, 6, 1) gives 0.
		int status;
		if (bottom < this.top || top > this.bottom || right < this.left || left > this.right)
			status = 0;
		else {
			if (top >= this.top && bottom <= this.bottom && left >= this.left && right <= this.right)
				status = 2;
			else
				status = 1;
		}
		return status;
	}

	/**
	 * 删除范围
	 * @param   bag    数据袋对象
	 */
	public void delete(DoorData bag) {
		// Acts only while a rule is set, and the area's own row is removed just for handles above
		// 250.
		if (rule != null) {
			rule.delete(bag);
			rule = null;
			if (handle > 250) {
				bag.removeRange(handle);
				handle = 0;
			}
		}
	}

	/**
	 * 保存范围
	 * @param   bag    数据袋对象
	 */
	public int save(DoorData bag) {
		// Needs a rule, whose save supplies column 5. A zero handle adds a new row and then writes
		// that row's handle into column 0.
		if (handle > 0) {
			bag.setAt(handle, 1, top);
			bag.setAt(handle, 2, left);
			bag.setAt(handle, 3, bottom);
			bag.setAt(handle, 4, right);
			bag.setAt(handle, 5, rule.save(bag));
		} else {
			handle = bag.indexOfAll(new Object[] {
				0,
				top,
				left,
				bottom,
				right,
				rule.save(bag) });
			bag.setAt(handle, 0, handle);
		}
		return handle;
	}
}
