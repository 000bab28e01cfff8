/*
 * Implements an undoable text-content command whose constructor picks one of two modes. Mode 0
 * stores a shape and a visibility flag, and mode 1 stores two sets of content bindings:
 * objectData, editData and index for redo, and undoData, redoData and redoIndex for undo. For mode
 * 1, both redo and undo rebind the sheet data and its text frame to their set, then refresh the
 * open editor's view.
 */
package app.command2;

import app.shape.draw.ShapeUtil;
import app.shape.draw.TextAutoFitter;
import app.attrs.TextDocument;
import sheet.edit.Command;
import app.attrs.RowSpanElement;
import app.editor.service.PaintService;
import app.doc.util.TextEditor;
import app.slide.layout.PresentationSlide;
import app.sheet.edit5.AttrApplier;
import app.sheet.edit5.EditorHelper;
import app.editor.input.TextContent;
import app.text.layout3.TextFrame;
import app.text.view.TextFrameView;
import emo.interfaces.graphics.ISolidObject;

public final class CellObjectAction extends Command {

	private ISolidObject shape;
	private TextContent sheetData;
	private boolean visible;
	private int index;
	private RowSpanElement objectData;
	private RowSpanElement editData;
	private int redoIndex;
	private RowSpanElement undoData;
	private RowSpanElement redoData;

	/**
	 * Set only by the constructors: 0 selects the visibility path and 1 the content-rebinding
	 * path, and any other value makes redo and undo do nothing beyond the superclass call.
	 */
	private int mode;

	public CellObjectAction(ISolidObject shape, boolean visible) {
		this.shape = shape;
		this.visible = visible;
		mode = 0;
	}

	public CellObjectAction(ISolidObject shape, TextContent sheetData, RowSpanElement objectData,
			RowSpanElement editData, int index, RowSpanElement undoData, RowSpanElement redoData, int redoIndex) {
		this.shape = shape;
		this.sheetData = sheetData;
		this.objectData = objectData;
		this.editData = editData;
		this.index = index;
		this.undoData = undoData;
		this.redoData = redoData;
		this.redoIndex = redoIndex;
		mode = 1;
	}

	@Override
	public boolean redo() {
		super.redo();
		switch (mode) {
		case 0:
			// Redo passes the stored flag and undo passes its negation; setVisible acts only on
			// true, so one of the two directions is a no-op.
			setVisible(visible);
			break;
		case 1:
			TextFrame textFrame = sheetData.getTextFrame();

			// The index is set before bindFrame and attachElement, and the frame is pointed at the
			// new content before rebindHost gets the model of the now-active editor.
			sheetData.setIndex(index);
			sheetData.bindFrame(objectData, textFrame);
			sheetData.attachElement(editData);
			TextDocument model = sheetData.activeEditor().getTextDocument();
			if (textFrame != null) {
				textFrame.setContentRef(objectData);
				textFrame.rebindHost(model);
			}
			refreshView(textFrame, model, index);
			break;
		}
		return true;
	}

	@Override
	public boolean undo() {
		super.undo();
		switch (mode) {
		case 0:
			setVisible(!visible);
			break;
		case 1:
			TextFrame textFrame = sheetData.getTextFrame();

			sheetData.setIndex(redoIndex);
			sheetData.bindFrame(undoData, textFrame);
			sheetData.attachElement(redoData);
			TextDocument model = sheetData.activeEditor().getTextDocument();

			if (textFrame != null) {
				textFrame.setContentRef(undoData);
				textFrame.rebindHost(model);
				textFrame.refreshShape();
				// The shape is refreshed once, then again only when adjustTextSizeToShape reports
				// true, so the frame reflects the resized text.
				if (EditorHelper.adjustTextSizeToShape(model, shape)) {
					textFrame.refreshShape();
				}
			} else {
				// With no frame, the text is fitted against the active editor's model, and a frame
				// is then created if the sheet data still lacks one.
				EditorHelper.adjustTextSizeToShape(sheetData.activeEditor().getModel(), shape);
				if (sheetData.getTextFrame() == null) {
					sheetData.ensureFrame();
				}
			}
			// Undo also fits text against the view of the document owning the model; redo has no
			// such step.
			TextAutoFitter.adjustTextSize(shape, ShapeUtil.getDocumentOf(model).getMediator().getView(), 1);
			refreshView(textFrame, model, redoIndex);
			break;
		}
		return true;
	}

	// Refreshes the open editor's view when it shows the given frame
	private void refreshView(TextFrame frame, TextDocument model, int type) {
		// The editor type is derived from the index: an index of 14 looks up type 10, and any
		// other index, for example 3, looks up type 14.
		int editorType = 14;
		if (type == 14) {
			editorType = 10;
		}

		TextEditor editor = PaintService.getPaintService().findEditor(model.getDocumentId(), editorType);
		// The view is refreshed only when it shows this exact frame instance, compared by
		// reference.
		if (editor.getContext().getView().getFrame() == frame) {
			((TextFrameView) editor.getContext().getView()).refresh();
		}
	}

	private void setVisible(boolean visible) {
		// With false nothing happens; with true the shape data is reapplied using the layout of
		// the shape's parent, which must be a PresentationSlide.
		if (visible)
			AttrApplier.applyShapeData(shape.getCellObjectSheet(), shape,
					((PresentationSlide) shape.getParent()).getLayout());
	}

	@Override
	public void release() {
		shape = null;
		editData = null;
		objectData = null;
		sheetData = null;
		undoData = null;
		redoData = null;
	}
}
