/*
 * A Command that keeps a reference to the WordEditCommand it was created for. It serves as that
 * command's word-editor listener.
 */
package app.shape.edit;

import sheet.edit.Command;

/**
 * 图形编辑命令的文字编辑监听对象
 */
class ShapeCommandCallback extends Command {

	final WordEditCommand obj;

	ShapeCommandCallback(WordEditCommand obj) {
		this.obj = obj;
	}
}
