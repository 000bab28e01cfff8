/*
 * Undoable command that swaps a RangeEditor's range Vector with a snapshot taken when the command
 * is built, so it has to be created before the ranges change. Undo and redo both perform the swap
 * and mark the owner's sheet dirty.
 */
package app.sheet.drawing;

import game.commonkit.SheetUtils;
import sheet.edit.Command;

import java.util.Vector;

/**
 * 添加和删除区域
 */
public class ValidationRangeListEdit extends Command {

	final RangeEditor owner;
	/**
	 * 被编辑对象
	 */
	private RangeEditor item;

	/**
	 * 原始区域
	 */
	private Vector ranges;

	public ValidationRangeListEdit(RangeEditor owner, RangeEditor item) {
		this(owner, item, true);
	}

	/**
	 * The default snapshot is a deep copy, detached from the live Vector. With isClone false the
	 * live Vector is kept as is. With no ranges the snapshot is null, and a swap then sets null.
	 */
	public ValidationRangeListEdit(RangeEditor obj, RangeEditor item, boolean isClone) {
		super();
		this.owner = obj;
		this.item = item;
		Vector ris = item.getRanges();
		if (ris != null)
			this.ranges = isClone ? (Vector) SheetUtils.deepCopy(ris) : ris;
	}

	/**
	 * 撤消
	 */
	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		swapRanges();
		return true;
	}

	/**
	 * 重做
	 */
	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		swapRanges();
		return true;
	}

	/**
	 * 交换propertys
	 */
	private void swapRanges() {
		Vector temp = item.getRanges();
		item.setRanges(ranges);
		ranges = temp;
		owner.sheet.markDirty(33554432L);
	}

	/**
	 * 释放动作
	 */
	@Override
	public void release() {
		super.release();
		// Release empties the held Vector before dropping it.
		if (ranges != null) {
			ranges.clear();
			ranges = null;
		}
	}
}
