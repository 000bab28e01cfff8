package vba.excel;

import tools.sheet.condition.rule.DatabarConfig;

import vba.office.OfficeBaseImpl;

/**
 * A data bar condition format of a range, as FormatConditions hands it out: the data bar rule
 * whose bar, bar border and axis colours FormatColor sets through getMDatabar.
 */
public class Databar extends OfficeBaseImpl {

	private DatabarConfig mDatabar;

	public Databar(Application application, Object parent, DatabarConfig databar) {
		super(application, parent);
		mDatabar = databar;
	}

	/**
	 * @return the data bar rule this object wraps
	 */
	protected DatabarConfig getMDatabar() {
		return mDatabar;
	}
}
