/*
 * Redoes and undoes grouping for parallel arrays, where groups[i] owns childObjects[i]. Redo
 * rebuilds each group's children, or adds the extra children to a non-group, working from the last
 * entry to the first. Undo notifies each group that its connectors changed and resizes the
 * children of real groups. owner supplies the mediator used for resizing.
 */
package app.shape.edit;

import emo.interfaces.graphics.ISolidObject;
import app.shape.GroupShape;
import sheet.edit.CompoundEdit;

/**
 * 实现图形组合、分解的撤销和重做操作
 */
class GroupingCommand extends CompoundEdit {

	private GroupShape[] groups;
	private ISolidObject[][] childObjects;
	final ShapeEditor owner;

	/**
	 * 创建一个记录组合状态的命令
	 */
	public GroupingCommand(ShapeEditor owner, GroupShape[] group, ISolidObject[][] childShape) {
		this.owner = owner;
		groups = group;
		childObjects = childShape;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		
		applyGrouping(false);
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		
		applyGrouping(true);
		return true;
	}
	
	/**
	 * 撤消和还原组合操作
	 * @param isUndo 是否为撤消
	 */
	private void applyGrouping(boolean isUndo) {
		int length;
		int i;
		if(isUndo) {
			for (i = groups.length - 1; i >= 0; i--) {
				groups[i].onConnectorsChanged();
				
				if(groups[i].isGroup()) {
					// childObjects[i] must not be null for a group here, because its length is
					// read without a check.
					for (int j = childObjects[i].length - 1; j >= 0; j--) {
						childObjects[i][j].resetContentSize(owner.mediator);
					}
				}
			}
			return;
		}
		
		for (i = groups.length - 1; i >= 0; i--) {
			boolean isGroup = groups[i].isGroup();// 判断是否是组合
			if (childObjects[i] != null) {
				length = childObjects[i].length;// 初始化原子元素个数
				if (isGroup) {
					// All children are detached first, so re-adding the recorded ones does not
					// leave duplicates.
					groups[i].setSubByPointer(null, true);// 移除所有的子对象
					groups[i].onObjectsChanged(childObjects[i]);// 在组合中重新添加子对象
					groups[i].resetContentSize(owner.mediator);
				} else {
					// 不是组合
					if (length - 1 > 0) {// 原子图形至少有2个
						length = childObjects[i].length;
						for (int j = 1; j < length; j++) { // 不是组合则从第二个开始添加
							groups[i].addChild(childObjects[i][j], false);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 释放命令实例，这里主要是针对图形对象的引用等
	 */
	@Override
	public void dispose() {
		int i;
		if (groups != null) {
			for (i = groups.length - 1; i >= 0; i--) {
				groups[i] = null;
				if (childObjects[i] != null && childObjects[i].length > 0) {
					for (int j = childObjects[i].length - 1; j >= 0; j--) {
						childObjects[i][j] = null;
					}
				}
				childObjects[i] = null;
			}
			groups = null;
			childObjects = null;
		}
	}
}
