/*
 * Undoable edit that restores the saved index and saved flag of a set of slide layouts, or
 * restores document-level saved indexes. The constructor captures the state: from each layout when
 * hasIndex is false, or from the owner's getSavedIndexes when it is true. The swap flag picks the
 * direction. When swap is true the state is applied on undo; when it is false it is applied on
 * redo, and the other direction only calls the base Command.
 */
package app.command2;

import app.view.layout.event.SlideEvent;
import app.imagecache.DocumentModel;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SlideLayout;
import app.sheet.edit5.AttrApplier;
import sheet.edit.Command;

/**
 * 恢复版式保存的索引与标志的编辑action
 */
public class ObjectsUpdateAction extends Command {

	private DocumentModel owner;
	/**
	 * 要恢复保存状态的版式
	 */
	private SlideLayout[] sources;
	/**
	 * 保存的索引
	 */
	private int[] savedIndexes;
	/**
	 * 保存的标志
	 */
	private boolean[] savedFlags;
	
	/**
	 * 是否使用PresentationModel中保存的索引
	 */
	private boolean fromSnapshot;
	/**
	 * true表示在撤销时应用保存的状态，false表示在重做时应用
	 */
	private boolean redo;

	/**
	 * When hasIndex is true, savedFlags stays null; applyState only reads it when fromSnapshot is
	 * false, so this path never touches it.
	 */
	public ObjectsUpdateAction(DocumentModel owner, SlideLayout[] sources, boolean hasIndex, boolean swap) {
		this.owner = owner;
		this.sources = sources;
		this.redo = swap;
		if (!hasIndex) {
			savedIndexes = new int[sources.length];
			savedFlags = new boolean[sources.length];
			for (int i=0; i<sources.length; i++) {
				savedIndexes[i] = sources[i].getSavedIndex();
				savedFlags[i] = sources[i].isSavedFlag();
			}
			this.fromSnapshot = hasIndex;
		} else {
			savedIndexes = owner.getSavedIndexes();
			this.fromSnapshot = hasIndex;
		}
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		if (redo) {
			applyState();
		}
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		if (!redo) {
			applyState();
		}
		return true;
	}

	private void applyState() {
		// The editor is switched to panel 5 before any state is written.
		if (owner.getViewMode() != 5) {
			owner.getSlideEditorPanel().switchToPanel(5);
		}
		if (!fromSnapshot) {
			for (int i = 0; i<sources.length; i++) {
				int newIndex = savedIndexes[i];
				PresentationSlide[] shapes = sources[i].getChildSlides(false);
				sources[i].setSavedIndex(newIndex);
				sources[i].setSavedFlag(savedFlags[i]);
				// After a layout's index and flag are restored, each of its child slides is
				// refreshed; a null or empty child list is skipped.
				if (shapes != null && shapes.length > 0) {
					for (int j = 0; j < shapes.length; j++) {
						AttrApplier.refreshSlideObjects(shapes[j]);
					}
				}
			}
		}
		else {
			owner.restoreIndexes(savedIndexes);
		}
		// Event id 111 is posted for the snapshot path and 129 for the per-layout path; the
		// layouts are attached as sources in both cases.
		SlideEvent slideEvent = new SlideEvent(this, fromSnapshot ? 111 : 129);
		slideEvent.setSources(sources);
		owner.setActionSink(slideEvent);
	}

	@Override
	public void die() {
		super.die();
		sources = null;
		savedIndexes = null;
		owner = null;
	}
}
