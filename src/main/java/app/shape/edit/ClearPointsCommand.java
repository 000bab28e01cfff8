/*
 * Records a set of shapes and calls clearPoint on each one in array order, the same way for both
 * redo and undo. The array must not be null when either runs.
 */
package app.shape.edit;

import emo.interfaces.graphics.ISolidObject;
import sheet.edit.Command;

/**
 * 图形清除点命令，记录了图形集合，可用于撤消或重做此命令
 */
public class ClearPointsCommand extends Command {
	/**
	 * 图形集合
	 */
	ISolidObject[] objects;
	
	public ClearPointsCommand(ISolidObject[] objects)
	{
		this.objects = objects;
	}
	
	@Override
	public boolean redo() {
		if(!super.redo())
			return false;
		
		clearPoints();
		return true;
	}
	
	@Override
	public boolean undo() {
		if(!super.undo())
			return false;
		
		clearPoints();
		return true;
	}
	
	/**
	 * 对图形集合执行清除点操作
	 */
	private void clearPoints()
	{
		int len = objects.length;
		for (int i = 0; i < len; i++) {
			objects[i].clearPoint();
		}
	}
	
	@Override
	public void dispose() {
		objects = null;
	}
}
