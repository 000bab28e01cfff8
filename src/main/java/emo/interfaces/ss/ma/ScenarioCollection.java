package emo.interfaces.ss.ma;

/**
 * The scenarios of a worksheet as the macro object model sees them: added, removed, found by name
 * or index, summarized and merged from another sheet. app.sheet.selection2.NameManager implements it.
 */
public interface ScenarioCollection {
	/** Adds a scenario over the changing cells of formula, numbered getCount() + 1. */
	Scenario add(String name, String formula, String remark);

	Scenario remove(String name);

	Scenario find(String name);

	/** The zero-based index of the named scenario, -1 when there is none. */
	int indexOf(String name);

	/** The scenario at the zero-based index, null when out of range. */
	Scenario get(int index);

	/** Builds a summary of the scenarios with the result cells of formula. */
	void summarize(String formula);

	int getCount();

	/** Copies the scenarios of the named sheet of the named book into this sheet. */
	void merge(String bookName, String sheetName);
}
