package vba.excel;

import emo.interfaces.ss.ma.ScenarioCollection;
import vba.office.OfficeBaseImpl;

/**
 * One scenario of a worksheet, as Worksheet.scenarios hands it out: the sheet's scenario
 * collection and the scenario found in it, by index or by name.
 */
public class Scenario extends OfficeBaseImpl {

	private ScenarioCollection mScenarios;
	private emo.interfaces.ss.ma.Scenario mScenario;

	public Scenario(Object application, Object parent, ScenarioCollection scenarios,
			emo.interfaces.ss.ma.Scenario scenario) {
		super(application, parent);
		mScenarios = scenarios;
		mScenario = scenario;
	}
}
