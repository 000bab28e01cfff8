package emo.interfaces.ss.ma;

/**
 * One scenario of a worksheet: its name, comment, changing cells (formula) with their values, and
 * the hidden and protected flags. app.names.ScenarioModel is it; ScenarioCollection returns it.
 */
public interface Scenario {
	String getName();

	void setName(String value);

	String getDescription();

	void setDescription(String desc);

	boolean isHidden();

	void setHidden(boolean hidden);

	boolean isProtected();

	void setProtected(boolean protectd);

	/** The changing cells, as a reference text. */
	String getFormula();

	void setFormula(String formula);

	/** The values of the changing cells, one a range. */
	String[] getNames();

	void setNames(String[] values);

	/** Removes the scenario from its sheet. */
	void remove();
}
