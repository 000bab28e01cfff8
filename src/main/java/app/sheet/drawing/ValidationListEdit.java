/*
 * Undoable command that swaps an ObjectLayer's object Vector with a snapshot taken when the
 * command is built, so it has to be created before the list changes. Undo and redo both perform
 * the swap, and each swap marks the owner's sheet dirty.
 */
package app.sheet.drawing;

import game.commonkit.SheetUtils;
import sheet.edit.Command;

import java.util.Vector;

/**
 * 添加和删除数据验证
 */
class ValidationListEdit extends Command {

	final ObjectLayer owner;
	/**
	 * 被编辑对象
	 */
	private ObjectLayer item;

	/**
	 * 原始区域
	 */
	private Vector ranges;

	public ValidationListEdit(ObjectLayer obj, ObjectLayer item) {
		this(obj, item, true);
	}

	/**
	 * By default the snapshot is a deep copy, so later edits to the live list don't reach it. With
	 * isClone false the live Vector itself is kept. A null list leaves ranges null, and a swap
	 * then sets null.
	 */
	public ValidationListEdit(ObjectLayer obj, ObjectLayer item, boolean isClone) {
		super();
		this.owner = obj;
		this.item = item;
		Vector ris = item.getObjects();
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
		Vector temp = item.getObjects();
		item.setObjects(ranges);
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
