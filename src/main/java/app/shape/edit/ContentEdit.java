/*
 * Undo stops view editing, forces a relayout of the captured JalsaLioData, notifies the active
 * editor's controller in app mode 1, and clears sheet value 48 at the shape's data pointer. Redo
 * puts the captured data back on the shape and, when a view exists, stops all editing before
 * beginning edit on the shape.
 */
package app.shape.edit;
import app.jalsalio.JalsaLioData;
import sheet.edit.Command;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * Undo or redo of JalsaLio content. The data captured at construction is relaid out on undo and
 * reattached and re-edited on redo.
 */
public class ContentEdit extends Command {

		ISolidObject shape;
		IShapeMediator mediator;
		JalsaLioData content;

		public ContentEdit(ISolidObject shape, IShapeMediator mediator) {
			this.shape = shape;
			this.mediator = mediator;
			// The cast assumes the shape's data is JalsaLioData; a null is kept, and undo then
			// skips the relayout.
			content = (JalsaLioData) shape.getDataByPointer();
		}

		@Override
		public boolean undo() {
			if (!super.undo())
				return false;

			if (mediator.getView() != null)
				mediator.getView().stopEdit();

			if (content != null) {
				content.setRefreshNeeded(true);
				content.updateLayout();
				if (mediator.getMainControl().appMode == 1){
					JalsaLioData attr = (JalsaLioData) shape.getDataByPointer();
					attr.activeEditor().getEditor().getController().notifyShapeChanged(shape);
				}
			}
			shape.getCellObjectSheet().setValue(48, shape.getDataPointer(), null);
			return true;
		}

		@Override
		public boolean redo() {
			if (!super.redo())
				return false;

			shape.setDataByPointer(content);
			if (mediator.getView() != null) {
				mediator.stopAll();
				mediator.getView().beginEdit(shape);
				if (content != null && content.activeEditor() != null && content.activeEditor().getEditorType() == 14)
					content.activeEditor().getEditor().getController().fireChange((byte) 6, ((app.editor.input.TextContent)content).getOrCreateModel(), false);
				mediator.resetCursor();
			}
			return true;
		}

		@Override
		public void release() {
			// content stays set after release, while getShape returns null from then on.
			this.shape = null;
			this.mediator = null;
		}

		public ISolidObject getShape() {
			return shape;
		}

	}
