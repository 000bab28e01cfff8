/*
 * Undoable command for a CellValidation in an ObjectLayer. Mode 0 swaps the item's anchor cell
 * with a stored row and column. Mode 1 undoes or redoes an addition through target, and mode 2
 * does the same for a removal. Each step then marks the owner's sheet dirty.
 */
package app.sheet.drawing;

import sheet.edit.Command;

/**
 * 添加和删除区域
 */
class CellValidationEdit extends Command {

	final ObjectLayer owner;

	/**
	 * 待编辑的单元格数据有效性
	 */
	private CellValidation item;
	
	private ObjectLayer target;

	/**
	 * 原行
	 */
	private int oldRow;

	/**
	 * 原列
	 */
	private int oldCol;

	private int mode;

	/**
	 * Move-only form: mode stays 0 and target stays null.
	 */
	public CellValidationEdit(ObjectLayer owner, CellValidation item) {
		super();
		this.owner = owner;
		this.item = item;
		oldRow = item.getRow();
		oldCol = item.getCol();
	}

	public CellValidationEdit(ObjectLayer owner, ObjectLayer immediate, CellValidation item, int mode) {
		super();
		this.owner = owner;
		this.target = immediate;
		this.item = item;
		this.mode = mode;
		if (mode == 0) {
			oldRow = item.getRow();
			oldCol = item.getCol();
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
			swapItemCoords();
		} else if (mode == 1) {
			// Undoing an addition removes the item, and redoing it appends the item again.
			target.removeValidation(item, null);
		} else if (mode == 2) {
			// Undoing a removal appends the item back to target.
			target.appendValidation(item);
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
			swapItemCoords();
		} else if (mode == 1) {
			target.appendValidation(item);
		} else if (mode == 2) {
			target.removeValidation(item, null);
		}
		owner.sheet.markDirty(33554432L);
		return true;
	}

	/**
	 * 交换propertys
	 */
	private void swapItemCoords() {
		// setRow and setCol only assign, so each swap exchanges the live and stored cell and a
		// second swap restores the first.
		int temp = item.getRow();
		item.setRow(oldRow);
		oldRow = temp;
		temp = item.getCol();
		item.setCol(oldCol);
		oldCol = temp;
	}

	/**
	 * 释放动作
	 */
	@Override
	public void release() {
		super.release();
		item = null;
	}
}
