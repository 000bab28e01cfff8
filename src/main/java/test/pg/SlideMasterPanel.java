/*
 * Exposes slide-master header/footer and transition properties through getters. Every getter
 * returns a fixed -1, null or false except getSlideMasterTitleHolderID, which reads the title
 * holder id from the group with id 0 of the context's document, cast to GridKey.
 */
package test.pg;

import emo.system.AppContext2;

import app.slide.layout.GridKey;
import app.slide.view.SlideEditorPanel;

public class SlideMasterPanel extends MasterPanel {

	private GridKey slideMaster;

	public SlideMasterPanel(AppContext2 appTarget){
		// A group of another type at id 0 throws ClassCastException here; a null result passes the
		// cast and later yields -1.
		this.slideMaster = (GridKey)((SlideEditorPanel)appTarget.getView()).getDocument().getGroupById(0);
	}

	public int getSlideMasterBodyHolderID() {
		return -1;
	}

	public int getSlideHeaderFooterAutomaticDateIndex() {
		return -1;
	}

	public String getSlideHeaderFooterAutomaticDateString() {
		return null;
	}

	public String getSlideHeaderFooterFixDateContent() {
		return null;
	}

	public String getSlideHeaderFooterFooterContent() {
		return null;
	}

	public boolean isSlideHeaderFooterDefault() {
		return false;
	}

	public boolean isSlideHeaderFooterShowDateAndTime() {
		return false;
	}

	public boolean isSlideHeaderFooterShowFooter() {
		return false;
	}

	public boolean isSlideHeaderFooterShowOnTitleSlide() {
		return false;
	}

	public boolean isSlideHeaderFooterShowSlideNumber() {
		return false;
	}

	public boolean isSlideHeaderFooterUpdateAutomatic() {
		return false;
	}

	public int getSlideTransitionInfoAfterTime() {
		return -1;
	}

	public int[] getSlideTransitionInfoAllEffects() {
		return null;
	}

	public String getSlideTransitionInfoOtherSoundPath() {
		return null;
	}

	public int getSlideTransitionInfoTrasitionDirector() {
		return -1;
	}

	public int getSlideTransitionInfoTrasitionEffect() {
		return -1;
	}

	/**
	 * mode is ignored, and the result is the same as the no-argument version.
	 */
	public int getSlideTransitionInfoTrasitionEffect(int mode) {
		return -1;
	}

	public int getSlideTransitionInfoTrasitionSound() {
		return -1;
	}

	public int getSlideTransitionInfoTrasitionSpeed() {
		return -1;
	}

	public int getSlideTransitionInfoTrasitionType() {
		return -1;
	}

	public boolean isSlideTransitionInfoAuto() {
		return false;
	}

	public boolean isSlideTransitionInfoLoop() {
		return false;
	}

	public boolean isSlideTransitionInfoMouseClick() {
		return false;
	}

	public int getSlideMasterTitleHolderID() {
		// Gives -1 when no group with id 0 was found.
		return slideMaster == null ? -1 : slideMaster.getTitleHolderId();
	}
}
