package app.scheme.cell;

/**
 * The function a goal seek solves: the value of the target cell as a function of the value put
 * into the variable cell.
 */
public interface CachedLayoutEngine {

	/**
	 * Puts value into the variable cell, recalculates, and answers the target cell's value.
	 */
	double evaluate(double value);

	/**
	 * The variable cell's value before the search changed it.
	 */
	double getValue();
}
