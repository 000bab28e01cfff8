package app.command2;

import app.imagecache.DocumentModel;
import app.slide.view.EditMediator;
import emo.interfaces.graphics.ISolidObject;
import sheet.edit.CompoundEdit;

/**
 * Compound undo step for text and format edits inside shapes. It keeps the document and the
 * shapes the edit touched; after its edits are undone or redone, the shapes are laid out and
 * drawn again and the document's mediator is told of them.
 */
public class EditCommandBase extends CompoundEdit {

	/** The document the edit was made in. */
	protected Object model;
	/** The shapes whose text or format the edit changed, or null. */
	protected ISolidObject[] objects;
	/** The shape whose text the edit was made in, or null for an edit in the document body. */
	protected ISolidObject shape;

	public EditCommandBase(Object model, ISolidObject[] objects) {
		this.model = model;
		this.objects = objects;
	}

	public EditCommandBase(Object model, ISolidObject object) {
		this(model, object == null ? null : new ISolidObject[] {object});
	}

	public void setObjects(ISolidObject[] objects) {
		this.objects = objects;
	}

	/** The shape whose text the edit was made in, or null for an edit in the document body. */
	public ISolidObject getShape() {
		return shape;
	}

	/** Adds shapes the edit also touched; shapes already held are not added twice. */
	public void addObjects(ISolidObject[] more) {
		if (more == null || more.length == 0) {
			return;
		}
		ISolidObject[] old = objects;
		int count = old == null ? 0 : old.length;
		ISolidObject[] all = new ISolidObject[count + more.length];
		if (count > 0) {
			System.arraycopy(old, 0, all, 0, count);
		}
		outer:
		for (int i = 0; i < more.length; i++) {
			for (int j = 0; j < count; j++) {
				if (all[j] == more[i]) {
					continue outer;
				}
			}
			all[count++] = more[i];
		}
		if (count < all.length) {
			ISolidObject[] fit = new ISolidObject[count];
			System.arraycopy(all, 0, fit, 0, count);
			all = fit;
		}
		objects = all;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		refreshObjects();
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		refreshObjects();
		return true;
	}

	/** Lays the shapes out again with their restored text and tells the mediator of them. */
	private void refreshObjects() {
		ISolidObject[] objs = objects;
		if (objs == null) {
			return;
		}
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] != null) {
				objs[i].clearEffectImage();
				objs[i].setWantDoLayout();
			}
		}
		if (model instanceof DocumentModel) {
			EditMediator mediator = ((DocumentModel) model).getMediator();
			if (mediator != null) {
				mediator.synchronizeState(objs);
			}
		}
	}

	@Override
	public void die() {
		super.die();
		model = null;
		objects = null;
	}
}
