/*
 * Wraps a shape edit that switches the selection between a new set of objects and an original set.
 * In the word-processing view (app type 1), it binds a non-selectable ShapeSelectionCommand to the
 * host's word editor when it is created. It also remembers an object being edited in another
 * active mediator. redo selects the new objects and undo restores the originals, and both pass the
 * edit object, the copy flag and the bound editor to ShapeEditor.
 */
package app.shape.edit;

import game.commonkit.ShapeObjectUtils;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import sheet.edit.Command;
import app.shape.history.ShapeSelectionCommand;

/**
 * 批量修改图形属性命令，记录了原属性和新属性，可以进行重做或撤消以还原或恢复状态
 */
public class WordEditCommand extends Command {

	/**
	 * 新图形和原图形
	 */
	private ISolidObject[] objects, altObjects;

	/**
	 * 操作的图形控制器
	 */
	private ShapeController host;

	/**
	 * 复制模式
	 */
	private boolean copyMode;

	/**
	 * 每个命令都绑定文字编辑命令对象
	 */
	private ShapeSelectionCommand wordEditor;

	/**
	 * 图形编辑对象
	 */
	private ISolidObject editObject;

	/**
	 * 使用指定的原属性和新属性对象创建图形属性修改命令
	 * 
	 * @param host
	 *            关联的图形控制器
	 * @param objects
	 *            新图形
	 * @param altObjects
	 *            原图形
	 */
	public WordEditCommand(ShapeController host, ISolidObject[] objects,
			ISolidObject[] altObjects) {
		this(host, objects, altObjects, false);
	}

	/**
	 * 使用指定的原属性和新属性对象创建图形属性修改命令
	 * 
	 * @param host
	 *            关联的图形控制器
	 * @param objects
	 *            新图形
	 * @param altObjects
	 *            原图形
	 * @param copyMode
	 *            是否为移动或复制
	 */
	public WordEditCommand(ShapeController host, ISolidObject[] objects,
			ISolidObject[] altObjects, boolean copyMode) {
		this.objects = objects;
		this.altObjects = altObjects;
		// If both arrays are the same, or either one is null, both are passed through
		// ShapeObjectUtils.copyObjects before they are stored.
		if (objects == altObjects || objects == null || altObjects == null) {
			this.objects = ShapeObjectUtils.copyObjects(this.objects);
			this.altObjects = ShapeObjectUtils.copyObjects(this.altObjects);
		}
		this.copyMode = copyMode;
		this.host = host;
		
		// Runs after host is assigned, because startWordEdit reads its view and word editor.
		startWordEdit();
		IShapeMediator current = host.getMainControl().getActiveMediator();
		// The main control must always have an active mediator here, because current is
		// dereferenced without a null check.
		if (current != host) {
			if (current.getView() != null
					&& current.getView().isEditing()) {
				editObject = current.getView().getEditObject();
			}
		}
	}

	/**
	 * 启动文字编辑命令
	 */
	private void startWordEdit() {
		if (host.getView() == null) {
			return;
		}
		// Only app type 1 binds an editor. For other types, or with no view, wordEditor stays null
		// and is passed as null on redo and undo.
		if (host.getView().getAppType() == 1) {
			wordEditor = ShapeSelectionCommand.obtain(host.getWord());
			wordEditor.setListener(new ShapeCommandCallback(this));
			wordEditor.start();
			// The bound editor is always made non-selectable, since there is no check like the one
			// in BarcodeEditCommand.
			wordEditor.setSelectable(false);
		}
	}

	/**
	 * 返回默认获取选中图形索引
	 * 
	 * @return 返回图形索引
	 */
	private int getDefaultIndex() {
		// Always -1, used as the default selection index for both directions.
		return -1;
	}

	/**
	 * 重做修改属性命令，绘制并通知图形控制器更新
	 */
	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		
		// Redo selects through selectObjects, while undo uses restoreSelection.
		ShapeEditor.selectObjects(host, objects, editObject, copyMode, getDefaultIndex(), wordEditor);
		return true;
	}

	/**
	 * 撤消修改属性命令，绘制并通知图形控制器更新
	 */
	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		// Restores the original objects, using the edit object and copy flag recorded at
		// construction.
		ShapeEditor.restoreSelection(host, altObjects, editObject, copyMode, getDefaultIndex(), wordEditor);
		return true;
	}

	/**
	 * 释放命令实例，这里主要是针对图形对象的引用等
	 */
	@Override
	public void dispose() {
		objects = null;
		altObjects = null;
	}
}
