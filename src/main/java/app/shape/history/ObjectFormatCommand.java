package app.shape.history;

import app.doc.util.TextEditor;
import app.shape.edit.BarcodeEditCommand;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * 图形文字格式修改命令：在图形文字所在的编辑器中打开，收集格式修改，重做或撤消时与图形一起
 * 刷新，并恢复该编辑器的选择状态。
 */
public class ObjectFormatCommand extends BarcodeEditCommand {

	/**
	 * 使用修改后和修改前的图形创建格式修改命令
	 * @param control 关联的图形控制器
	 * @param objects 新图形
	 * @param altObjects 原图形（与新图形为同一数组时，两者各自复制一份）
	 * @param editor 图形文字所在的编辑器，命令在其中打开
	 */
	public ObjectFormatCommand(IShapeMediator control, ISolidObject[] objects, ISolidObject[] altObjects, TextEditor editor) {
		// The word editor is not looked up from the mediator: the one the caller found for the
		// shapes is bound instead.
		super(control, objects, altObjects, false, -1, false, false);
		bindWordEditor(editor);
	}
}
