package vba.excel;

import emo.interfaces.ss.ma.ScenarioCollection;
import vba.office.OfficeBaseImpl;

/**
 * The scenarios of a worksheet, as Worksheet.scenarios hands them out when no index is given:
 * the sheet's scenario collection.
 */
public class Scenarios extends OfficeBaseImpl {

	private ScenarioCollection mScenarios;

	public Scenarios(Object application, Object parent, ScenarioCollection scenarios) {
		super(application, parent);
		mScenarios = scenarios;
	}
}
