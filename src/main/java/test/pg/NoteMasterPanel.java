/*
 * Exposes note-master header/footer properties through getters that return fixed values, with
 * isNoteHeaderFooterUpdateAutomatic the only one returning true. The constructor looks up the note
 * master from the document of the view found by findContext(null), cast to SlideEditorPanel.
 */
package test.pg;

import emo.system.AppContext2;

import app.slide.model.layout.NoteMaster;
import app.slide.view.SlideEditorPanel;

public class NoteMasterPanel extends MasterPanel {

	private NoteMaster noteMaster;

	public NoteMasterPanel() {
		// The cast fails with ClassCastException if the current view is not a SlideEditorPanel.
		this.noteMaster = ((SlideEditorPanel)AppContext2.findContext(null).getView()).getDocument().getNoteMaster();
	}

	public int getNoteHeaderFooterAutomaticDateIndex() {
		return -1;
	}

	public String getNoteHeaderFooterAutomaticDateString() {
		return null;
	}

	public String getNoteHeaderFooterFixDateContent() {
		return null;
	}

	public String getNoteHeaderFooterFooterContent() {
		return null;
	}

	public String getNoteHeaderFooterHeaderContent() {
		return null;
	}

	public boolean isNoteHeaderFooterDefault() {
		return false;
	}

	public boolean isNoteHeaderFooterShowDateAndTime() {
		return false;
	}

	public boolean isNoteHeaderFooterShowFooter() {
		return false;
	}

	public boolean isNoteHeaderFooterShowHeader() {
		return false;
	}

	public boolean isNoteHeaderFooterShowSlideNumber() {
		return false;
	}

	public boolean isNoteHeaderFooterUpdateAutomatic() {
		return true;
	}

}
