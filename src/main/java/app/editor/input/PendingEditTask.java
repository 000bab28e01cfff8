/*
 * Runnable that brings a document pane's caret up to date with its pending regions and refreshes
 * the views. Once the pane is closed, it stops the pane's update timer instead.
 */
package app.editor.input;

import emo.interfaces.graphics.ISolidObject;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;

class PendingEditTask implements Runnable {

	private final TextEditor view;
	final DocumentPane owner;

	PendingEditTask(DocumentPane docPane, TextEditor view) {
		this.owner = docPane;
		this.view = view;
	}

	@Override
	public void run() {
		if (this.owner.isClosed()) {
			if (this.owner.getUpdateTimer() != null)
				this.owner.getUpdateTimer().stop();
			return;
		}
		try {
			if (this.owner.getCaret() != null) {
				if (!this.owner.isEmbeddedMode()) {
					// Style index 5 at the caret is replaced by the index at the single selected
					// shape's position. Index 1 or 2 clears the caret's frame flag before the
					// caret is updated with the pending regions.
					int type = EditorHelper.getStyleIndex(this.owner.getCaret()
							.getDot());
					if (type == 5) {
						ISolidObject[] objs = this.view.getShapeMediator()
								.getSelectedObjects();
						if ((objs != null) && (objs.length == 1)) {
							type = EditorHelper.getStyleIndex(this.view.getDocument()
									.getPosition(objs[0].getPositionID()));
						}
					}

					if ((type == 1) || (type == 2)) {
						((CaretPainter) this.owner.getCaret()).setFrameFlag(false);
					}
					this.owner.getCaret().update(this.owner.pendingRegions);
				}
				// The views are refreshed whenever pending regions exist, including in embedded
				// mode.
				if ((this.owner.pendingRegions != null) && (this.owner.pendingRegions.count() > 0))
					DocumentViewUtils.refreshAllViews(this.view);
			}
		} catch (Exception err) {
		}
	}
}
