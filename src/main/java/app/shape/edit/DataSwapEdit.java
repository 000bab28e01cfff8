/*
 * Follows the ContentEdit pattern without relayout: undo stops view editing and clears sheet value
 * 48 at the shape's data pointer, and redo restores the ContentView captured at construction and
 * begins editing the shape in the view if one exists.
 */
package app.shape.edit;

import app.view2.ContentView;
import sheet.edit.Command;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

//对形状进行内容数据交换
public class DataSwapEdit extends Command {
	
	ISolidObject shape;
	IShapeMediator mediator;
	ContentView data;
	
	public DataSwapEdit(ISolidObject shape, IShapeMediator mediator) {
		this.shape = shape;
		this.mediator = mediator;
		data = (ContentView) shape.getDataByPointer();
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		if (mediator.getView() != null)
			mediator.getView().stopEdit();

		shape.getCellObjectSheet().setValue(48, shape.getDataPointer(), null);
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;

		shape.setDataByPointer(data);
		if (mediator.getView() != null)
			mediator.getView().beginEdit(shape);
		return true;
	}

	@Override
	public void release() {
		// data stays referenced after release.
		this.shape = null;
		this.mediator = null;
	}

}
