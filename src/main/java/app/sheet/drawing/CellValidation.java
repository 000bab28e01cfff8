/*
 * Holds a data validation anchored at one cell (row, col), with its rule, a prompt and a Vector of
 * ranges, and stores it as one row of a DoorData bag. save writes the rule first and keeps the
 * rule's handle in column 5. The bag constructor reads that handle back and rebuilds the rule.
 * delete removes the rule's row and then the validation's own row. A handle of 0 means no row yet,
 * so the first save creates one.
 */
package app.sheet.drawing;

import emo.doors.DoorData;
import emo.doors.Anchored;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * 单元格数据有效性
 */
public class CellValidation implements Anchored {

	/**
	 * Row handle in the bag; it is 0 until saved and is reset after delete removes the row.
	 */
	private int handle;

	/**
	 * 起始行
	 */
	private int row;

	/**
	 * 起始列
	 */
	private int col;

	/**
	 * 有效性规则
	 */
	private ValidationRule rule;

	/**
	 * 提示
	 */
	private String prompt;

	/**
	 * 区域
	 */
	private Vector ranges;

	/**
	 * 数据有效性
	 * @param row       行
	 * @param col       列
	 * @param rule      规则
	 * @param prompt    提示
	 * @param ranges    区域
	 */
	public CellValidation(int row, int col, ValidationRule rule, String prompt, Vector ranges) {
		this.row = row;
		this.col = col;
		this.rule = rule;
		setPrompt(prompt);
		setRanges(ranges);
	}

	/**
	 * Row layout: 0 handle, 1 row, 2 col, 3 prompt, 4 ranges, 5 rule handle. If this row or the
	 * rule's row is missing, the fields keep their defaults and rule stays null.
	 */
	public CellValidation(DoorData bag, int handle) {
		this.handle = handle;
		Object[] data = bag.getAllAsArray(handle);
		if (data == null)
			return;
		if (bag.getRow((Integer)data[5]) == null)
			return;
		row = (Integer) data[1];
		col = (Integer) data[2];
		prompt = (String) data[3];
		ranges = (Vector) data[4];
		rule = new ValidationRule(bag, (Integer) data[5]);
	}

	public boolean isAt(int x, int y) {
		// x is compared with the row and y with the column.
		if (row == x && col == y)
			return true;
		return false;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public int getColumn() {
		return col;
	}

	public void setColumn(int col) {
		this.col = col;
	}

	/** The ranges given with the validation, as getRanges. */
	public Vector getModels() {
		return ranges;
	}

	public Rectangle getBounds() {
		// x holds the column and y the row, and the rectangle covers only the anchor cell.
		return new Rectangle(col, row, 1, 1);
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
			// Object's clone copies fields, so the ranges Vector is shared with the copy; only the
			// rule is cloned.
			CellValidation clone = (CellValidation) super.clone();
			if (rule != null)
				clone.rule = (ValidationRule) rule.clone();
			// A zero handle makes the copy's first save add a new row instead of overwriting the
			// original's row.
			clone.handle = 0;
			return clone;
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	/**
	 * 删除范围
	 * @param   bag    数据袋对象
	 */
	public void delete(DoorData bag) {
		// Nothing is removed when rule is already null, so a second call leaves the bag untouched.
		if (rule != null) {
			//从数据袋删除上下限
			rule.delete(bag);
			rule = null;
			// The validation's own row is removed only for handles above 250.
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
		// rule must be non-null here, because its save supplies column 5 in both branches.
		if (handle > 0) {
			bag.setAt(handle, 1, row);
			bag.setAt(handle, 2, col);
			bag.setAt(handle, 3, prompt);
			bag.setAt(handle, 4, ranges);
			bag.setAt(handle, 5, rule.save(bag));
		} else {
			// The array is built before the handle is known, so column 0 starts as 0 and is
			// overwritten with the handle that indexOfAll returns.
			handle = bag.indexOfAll(new Object[] {
				0,
				row,
				col,
				prompt,
				ranges,
				rule.save(bag) });
			bag.setAt(handle, 0, handle);
		}
		return handle;
	}

	/**
	 * 获取提示
	 */
	public String getPrompt() {
		return prompt;
	}

	/**
	 * 设置提示
	 */
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	/**
	 * 获取区域
	 */
	public Vector getRanges() {
		return ranges;
	}

	/**
	 * 设置区域
	 */
	public void setRanges(Vector ranges) {
		this.ranges = ranges;
	}
}
