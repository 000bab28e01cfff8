/*
 * Exposes handout-master properties through getters. Most return fixed values (-1, null or false),
 * and only the print option is read from the model. The handout master is fetched during field
 * initialization from the document of the view found by findContext(null), cast to
 * SlideEditorPanel.
 */
package test.pg;

import emo.system.AppContext2;

import app.slide.model.layout.HandoutMaster;
import app.slide.view.SlideEditorPanel;

public class HandoutMasterPanel extends MasterPanel {

	/**
	 * Runs before any constructor body, so a missing context or a view that is not a
	 * SlideEditorPanel fails while the panel is being created.
	 */
	private HandoutMaster handoutMaster = ((SlideEditorPanel)AppContext2.findContext(null).getView()).getDocument().getHandoutMaster();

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
		return false;
	}

	public int getHandoutMasterPrintOption() {
		// Gives -1 when the document has no handout master.
		return handoutMaster == null ? -1 : handoutMaster.getPrintOption();
	}

}
