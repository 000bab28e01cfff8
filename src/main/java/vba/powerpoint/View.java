/*
 * Wraps a presentation's window view, mostly as log-only stubs routed through the inherited
 * invoke. The real work is done by getType, which derives a view-type number from the main control
 * and mPresentation.x(), and by the zoom accessors, which read and write mControl. mControl is
 * taken from the presentation in the constructor and fetched again in getZoomImpl if it is still
 * null. Slide, printing, paste and player calls only log, and those that return an object return
 * null.
 */
package vba.powerpoint;

import app.imagecache.DocumentModel;
import app.ui.view.AttrOps;
import app.ui.view.CellStyle;

import vba.office.AbstractApplication;
import vba.office.OfficeBaseImpl;

public class View extends OfficeBaseImpl {

	private static final short clsid = 0x1069;

	/**
	 * Casts presentation to DocumentModel for mPresentation. A null presentation passes the cast
	 * and leaves mControl null.
	 */
	public View(Object shell, Object core, CellStyle presentation) {
		super(shell, core);
		mPresentation = (DocumentModel) presentation;
		if (presentation != null) {
			mControl = presentation.bk();
		}
	}

	public int getDisplaySlideMiniature() {
		return (Integer) invoke(this, "getDisplaySlideMiniatureImpl", null, null);
	}

	public int getDisplaySlideMiniatureImpl() {
		writeLog("View::getDisplaySlideMiniature");
		return 0;
	}

	public void setDisplaySlideMiniature(int value) {
		invoke(this, "setDisplaySlideMiniatureImpl", new Class[] { int.class }, new Object[] { value });
	}

	public void setDisplaySlideMiniatureImpl(int value) {
		writeLog("View::setDisplaySlideMiniature(" + value + ")");
	}

	public float getMediaControlsHeight() {
		// Float-valued properties cast invoke's result to Float, while the int ones cast to
		// Integer.
		return (Float) invoke(this, "getMediaControlsHeightImpl", null, null);
	}

	public float getMediaControlsHeightImpl() {
		writeLog("View::getMediaControlsHeight");
		return 0;
	}

	public float getMediaControlsLeft() {
		return (Float) invoke(this, "getMediaControlsLeftImpl", null, null);
	}

	public float getMediaControlsLeftImpl() {
		writeLog("View::getMediaControlsLeft");
		return 0;
	}

	public float getMediaControlsTop() {
		return (Float) invoke(this, "getMediaControlsTopImpl", null, null);
	}

	public float getMediaControlsTopImpl() {
		writeLog("View::getMediaControlsTop");
		return 0;
	}

	public int getMediaControlsVisible() {
		return (Integer) invoke(this, "getMediaControlsVisibleImpl", null, null);
	}

	public int getMediaControlsVisibleImpl() {
		writeLog("View::getMediaControlsVisible");
		return 0;
	}

	public float getMediaControlsWidth() {
		return (Float) invoke(this, "getMediaControlsWidthImpl", null, null);
	}

	public float getMediaControlsWidthImpl() {
		writeLog("View::getMediaControlsWidth");
		return 0;
	}

	public PrintOptions getPrintOptions() {
		return (PrintOptions) invoke(this, "getPrintOptionsImpl", null, null);
	}

	public PrintOptions getPrintOptionsImpl() {
		writeLog("View::getPrintOptions");
		return null;
	}

	public Object getSlide() {
		return invoke(this, "getSlideImpl", null, null);
	}

	public Object getSlideImpl() {
		writeLog("View::getSlide");
		return null;
	}

	public void setSlide(Object value) {
		invoke(this, "setSlideImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setSlideImpl(Object value) {
		writeLog("View::setSlide(" + value + ")");
	}

	public int getType() {
		return (Integer) invoke(this, "getTypeImpl", null, null);
	}

	public int getTypeImpl() {
		writeLog("View::getType");
		// This check runs before the switch, so when I().d on the application's main control
		// equals 2 the result is 10 whatever mPresentation.x() returns.
		if (((AbstractApplication) getApplication()).getMainControl().I().d == 2) {
			return 10;
		}

		// maps the presentation's internal view mode to a PowerPoint view type
		switch (mPresentation.x()) {
		case 0:
			return 9;// PP_VIEW_NORMAL = 9,
		case 3:
			return 7;
		// Example: x() of 5 gives 2 and x() of 9 gives 3. An unlisted mode such as 1 falls to
		// default and gives 0.
		case 5:
			return 2;
		case 7:
			return 4;
		case 8:
			return 5;
		case 9:
			return 3;
		default:
			return 0;
		}
	}

	/**
	 * mPresentation is set once in the constructor. mControl may start null and is filled from
	 * mPresentation.bk() either there or in getZoomImpl.
	 */
	private DocumentModel mPresentation;
	private AttrOps mControl;

	public int getZoom() {
		return (Integer) invoke(this, "getZoomImpl", null, null);
	}

	public int getZoomImpl() {
		writeLog("View::getZoom");
		// Fetches mControl again if the constructor got none, then falls back to 0 when bk() still
		// returns null.
		if(mControl==null){
			mControl=mPresentation.bk();
		}
		return mControl != null ? mControl.E() : 0;
	}

	public void setZoom(int value) {
		invoke(this, "setZoomImpl", new Class[] { int.class }, new Object[] { value });
	}

	public void setZoomImpl(int value) {
		writeLog("View::setZoom(" + value + ")");
		// Only values from 10 to 400 inclusive reach F. For example, 400 is applied, while 5 or
		// 401 is dropped without any error.
		if (10 <= value && value <= 400) {
			mControl.F(value);
		}
	}

	public int getZoomToFit() {
		return (Integer) invoke(this, "getZoomToFitImpl", null, null);
	}

	public int getZoomToFitImpl() {
		writeLog("View::getZoomToFit");
		// Maps the boolean from H() to 1 or 0, so this getter never returns -1.
		return mControl.H() ? 1 : 0;
	}

	public void setZoomToFit(int value) {
		invoke(this, "setZoomToFitImpl", new Class[] { int.class }, new Object[] { value });
	}

	public void setZoomToFitImpl(int value) {
		writeLog("View::setZoomToFit(" + value + ")");
		// Both 1 and -1 count as on. Any other value, such as 0 or 2, turns the setting off.
		if (value == 1 || value ==-1) {
			mControl.G(true);
		} else {
			mControl.G(false);
		}
	}

	public void gotoSlide(int index) {
		invoke(this, "gotoSlideImpl", new Class[] { int.class }, new Object[] { index });
	}

	public void gotoSlideImpl(int index) {
		writeLog("View::gotoSlide(" + index + ")");
	}

	public void paste() {
		invoke(this, "pasteImpl", null, null);
	}

	public void pasteImpl() {
		writeLog("View::paste");
	}

	public void pasteSpecial(int dataType, int disIcon, String iconFileName, int iconIndex, String iconLabel,
			int link) {
		// The Class array must list the six parameter types in the same order as the values in the
		// Object array and the pasteSpecialImpl signature.
		invoke(this, "pasteSpecialImpl",
				new Class[] { int.class, int.class, String.class, int.class, String.class, int.class },
				new Object[] { dataType, disIcon, iconFileName, iconIndex, iconLabel, link });
	}

	public void pasteSpecialImpl(int dataType, int disIcon, String iconFileName, int iconIndex, String iconLabel,
			int link) {
		writeLog("View::pasteSpecial(" + dataType + "," + disIcon + "," + iconFileName + "," + iconIndex + ","
				+ iconLabel + "," + link + ")");
	}

	public Player player(Object arg) {
		return (Player) invoke(this, "playerImpl", new Class[] { Object.class }, new Object[] { arg });
	}

	/**
	 * Always returns null after logging, so callers of player get no Player object.
	 */
	public Player playerImpl(Object arg) {
		writeLog("View::player(" + arg + ")");
		return null;
	}

	public void printOut(int from, int to, String stylesource, int pagerelation, int clrmode) {
		// The types and values follow printOutImpl's order: from, to, stylesource, pagerelation,
		// clrmode.
		invoke(this, "printOutImpl",
				new Class[] { int.class, int.class, String.class, int.class, int.class },
				new Object[] { from, to, stylesource, pagerelation, clrmode });
	}

	public void printOutImpl(int from, int to, String stylesource, int pagerelation, int clrmode) {
		writeLog("View::printOut(" + from + "," + to + "," + stylesource + "," + pagerelation + "," + clrmode + ")");
	}

}
