package app.graph.formula;

import shape.calc.GraphElement;

/**
 * One tab of the function graph dialog (explicit, parametric, implicit, parabola or
 * trigonometric function): what the user entered on it, for the dialog to build or update the
 * curve from, and whether that differs from the curve being edited.
 */
public interface FunctionParamSource {

    /** The expression of row index (0 the first, 1 the second where the curve has two), or null. */
    String getExpression(int index);

    /** Start of the x (or parameter) range entered. */
    float getXStart();

    /** End of the x (or parameter) range entered. */
    float getXEnd();

    /** Start of the y range entered, or the smallest float where the tab has none. */
    float getYStart();

    /** End of the y range entered, or the largest float where the tab has none. */
    float getYEnd();

    /** Whether x is measured in units of pi (only the trigonometric tab offers it). */
    boolean isPiUnit();

    /** The type code of the curve the tab builds (such as 19 for y = f(x), 12 and 13 parabolas). */
    int getCurveType();

    /** Shows a hint on the expression, such as a parse error, and selects the part it names. */
    void handleEvent(GraphElement element, byte mode);

    /** Whether the pi-unit choice differs from the curve being edited. */
    boolean isUnitChanged();

    /** Whether the expression differs from the curve being edited (true where there is none). */
    boolean isChanged();

    /** Whether the x range differs from the curve being edited (true where there is none). */
    boolean isRangeChanged();

    /** Whether a y range is set. */
    boolean isYRangeEnabled();

    /** Whether the values entered give a degenerate curve (such as a zero coefficient). */
    boolean isDegenerate();

    /** Whether every field holds a valid value; a field that does not is reported to the user. */
    boolean isInputValid();
}
