/*
 * Undoable command for one validation range held by a RangeEditor. In mode 0 it swaps the range's
 * current bounds with stored ones; in mode 1 it takes out or puts back a range that was added, and
 * mode 2 does the reverse for a range that was removed. Undo and redo run opposite steps, but only
 * after the base Command accepts the call. Each then marks the owner's sheet dirty with the same
 * flag.
 */
package app.sheet.drawing;

import sheet.edit.Command;

/**
 * 修改区域位置和大小
 */
class CellRangeEdit extends Command {
	final RangeEditor owner;

	/**
	 * 待编辑区域
	 */
	private ValidationRange range;

	/**
	 * 原起始行
	 */
	private int oldTop;

	/**
	 * 原起始列
	 */
	private int oldLeft;

	/**
	 * 原结束行
	 */
	private int oldBottom;

	/**
	 * 原结束列
	 */
	private int oldRight;

	private int mode;
	/**
	 * 被编辑对象
	 */
	private RangeEditor target;

	/**
	 * Captures the bounds for a move or resize. Mode stays 0 and target stays null, so only the
	 * bounds swap can run.
	 */
	public CellRangeEdit(RangeEditor owner, ValidationRange range) {
		super();
		this.owner = owner;
		this.range = range;
		oldTop = range.getTop();
		oldLeft = range.getLeft();
		oldBottom = range.getBottom();
		oldRight = range.getRight();
	}

	/**
	 * Bounds are captured only for mode 0; modes 1 and 2 act on target instead.
	 */
	public CellRangeEdit(RangeEditor owner, RangeEditor immediate, ValidationRange range, int mode) {
		super();
		this.owner = owner;
		this.target = immediate;
		this.range = range;
		this.mode = mode;
		if (mode == 0) {
			oldTop = range.getTop();
			oldLeft = range.getLeft();
			oldBottom = range.getBottom();
			oldRight = range.getRight();
		}
	}

	/**
	 * 撤消
	 */
	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		if (mode == 0) {
			swapBounds();
		} else if (mode == 1) {
			// Mode 1 records an addition, so undoing it takes the range back out of target.
			target.removeRangeItem(range, null);
		} else if (mode == 2) {
			// Mode 2 records a removal, so undoing it puts the range back into target.
			target.addRangeItem(range);
		}
		owner.sheet.markDirty(33554432L);
		return true;
	}

	/**
	 * 重做
	 */
	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		if (mode == 0) {
			swapBounds();
		} else if (mode == 1) {
			target.addRangeItem(range);
		} else if (mode == 2) {
			target.removeRangeItem(range, null);
		}
		owner.sheet.markDirty(33554432L);
		return true;
	}

	/**
	 * 交换propertys
	 */
	private void swapBounds() {
		// setTop and setLeft also shift bottom and right, so bottom and right are written after
		// them to land on the stored values.
		int temp = range.getTop();
		range.setTop(oldTop);
		oldTop = temp;
		temp = range.getLeft();
		range.setLeft(oldLeft);
		oldLeft = temp;
		temp = range.getBottom();
		range.setBottom(oldBottom);
		oldBottom = temp;
		temp = range.getRight();
		range.setRight(oldRight);
		oldRight = temp;
	}

	/**
	 * 释放动作
	 */
	@Override
	public void release() {
		super.release();
		// Drops the range reference once the command is released.
		range = null;
	}
}
