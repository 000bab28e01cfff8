/*
 * Undoable change to the visibility of a set of slide layouts. Redo applies each layout's own
 * flag, while undo gives every layout the same single flag, and both then refresh the outline and
 * panel.
 */
package app.command2;

import sheet.edit.Command;
import app.imagecache.DocumentModel;
import app.slide.layout.SlideLayout;

public final class ShapeVisibilityCommand extends Command {
	private SlideLayout[] shapes;
	private boolean[] flags;
	private boolean visibleFlag;
	private DocumentModel editor;
	public ShapeVisibilityCommand(DocumentModel publicEd, SlideLayout[] shapes,
			boolean[] f, boolean flag) {
		this.editor = publicEd;
		this.shapes = shapes;
		this.flags = f;
		this.visibleFlag = flag;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		// The flags array must be at least as long as shapes, because entries are read by the same
		// index.
		for (int i = 0; i < shapes.length; i++)
			shapes[i].setVisible(flags[i]);
		notifyChanged();
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		for (int i = 0; i < shapes.length; i++)
			shapes[i].setVisible(visibleFlag);
		notifyChanged();
		return true;
	}

	/**
	 * The outline is updated only when an outline panel exists; the panel binder is always
	 * refreshed.
	 */
	private void notifyChanged() {
		if (editor.getViewport().getOutlinePanel() != null)
			editor.getViewport().getOutlinePanel().getOutlineView()
					.updateLayouts(shapes);
		editor.getViewport().getPanelBinder()
				.refresh(478);
	}

	@Override
	public void release() {
		super.release();

		shapes = null;
		flags = null;
		editor = null;
	}


}
