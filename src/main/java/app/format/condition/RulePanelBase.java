package app.format.condition;

import emo.ebeans.EPanel;

import app.sheet.range.ConditionalRule;

/**
 * A rule editor shown inside the conditional format panel: it loads the values of a rule into
 * its controls, checks them and writes them back into a rule.
 */
public abstract class RulePanelBase extends EPanel {

	/**
	 * Shows the values of the rule; a null rule or a rule of another kind than formatType shows
	 * the defaults. The range is the one the rule applies to.
	 */
	protected abstract void loadFormat(ConditionalRule format, int formatType, int startRow, int startCol,
			int totalRows, int totalCols);

	/** Checks the entered values, telling the user about a wrong one; false keeps the dialog open. */
	protected abstract boolean validateInput();

	/** Writes the entered values into the rule and returns the rule to keep. */
	public abstract ConditionalRule applyFormat(ConditionalRule format);

	/** Drops the references to the controls when the dialog closes. */
	public abstract void release();
}
