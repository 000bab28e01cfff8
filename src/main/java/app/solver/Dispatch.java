package app.solver;

/**
 * The solver parameters dialog as the constraint dialog sees it: it lists the constraints, tells
 * which one is selected, takes a new or changed constraint and comes back to the front.
 */
public interface Dispatch {

	/** Index of the constraint selected in the list, into SolverModel's constraints. */
	int getSelectedConstraintIndex();

	/** Adds the constraint to the list and to the model. */
	void addConstraint(Constraint constraint);

	/** Puts the constraint in place of the selected one. */
	void replaceConstraint(Constraint constraint);

	/** Shows the dialog again. */
	void show();
}
