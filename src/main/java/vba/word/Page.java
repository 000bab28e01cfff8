/*
 * Wraps one laid-out page snapshot for macro code, turning its bounds into whole-number position
 * and size values and passing the same snapshot to the Breaks and Rectangles objects it creates.
 */
package vba.word;

import engine.wp.model.HistorySnapshot;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class Page extends OfficeBaseImpl {
	private Rectangles rectangles;
	private Breaks breaks;
	private HistorySnapshot mPage;
	private final static short clsid = 151;

	public Page(Application app, Object parent, HistorySnapshot p) {
		super(app, parent);
		mPage = p;
	}

	public HistorySnapshot getPage() {
		writeLog( "Page::getPage"); //$NON-NLS-1$
		return mPage;
	}

	public Breaks getBreaks() {
		writeLog( "Page::getBreaks"); //$NON-NLS-1$
		// Built on the first call and kept in the field, so later calls return the same Breaks
		// object.
		if (breaks == null)
			breaks = new Breaks((Application) getApplication(), getParent(), mPage);
		return breaks;
	}

	public Rectangles getRectangles() {
		writeLog( "Page::getRectangles"); //$NON-NLS-1$
		if (rectangles == null)
			return new Rectangles((Application) getApplication(), getParent(), mPage);
		else
			return rectangles;
	}

	public int getLeft() {
		writeLog( "Page::getLeft"); //$NON-NLS-1$
		// The bounds value is converted by Utilities.changeUnit from unit code 6 to unit code 3,
		// then rounded to no decimals before the int cast; height, top and width below use the
		// same steps.
		return (int) WPUtil.round(Utilities.changeUnit(6, 3, mPage.getBounds().left), 0);
	}

	public int getHeight() {
		writeLog( "Page::getHeight"); //$NON-NLS-1$
		return (int) WPUtil.round(Utilities.changeUnit(6, 3, mPage.getBounds().height), 0);
	}

	public int getTop() {
		writeLog( "Page::getTop"); //$NON-NLS-1$
		return (int) WPUtil.round(Utilities.changeUnit(6, 3, mPage.getBounds().top), 0);
	}

	public int getWidth() {
		writeLog( "Page::getWidth"); //$NON-NLS-1$
		return (int) WPUtil.round(Utilities.changeUnit(6, 3, mPage.getBounds().width), 0);
	}

}
