package constants;

/**
 * Fixed tables of the shape and picture code. Here: the names an expression of a function
 * graph (a curve shape drawn from a formula) may use, as the expression field lists them: the
 * constants, then the functions, each with the number of its arguments (FUNCTION_NAMES and
 * ARGUMENT_COUNTS run in parallel).
 */
public final class ShapeTypeTable {

	private ShapeTypeTable() {
	}

	/** The named constants: the circle ratio and the base of the natural logarithm. */
	public static final String[] CONSTANT_NAMES = {"pi", "e"};

	/** The functions, the trigonometric and hyperbolic ones with their inverses first. */
	public static final String[] FUNCTION_NAMES = {"sin", "cos", "tan", "cot", "sec", "csc",
			"arcsin", "arccos", "arctan", "arccot", "arcsec", "arccsc",
			"sinh", "cosh", "tanh", "coth", "sech", "csch",
			"arsinh", "arcosh", "artanh", "arcoth", "arsech", "arcsch",
			"abs", "sqrt", "exp", "ln", "lg", "log2", "log", "pow"};

	/** The number of arguments of each function of FUNCTION_NAMES: 1, or 2 for log and pow. */
	public static final int[] ARGUMENT_COUNTS = {1, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1, 2, 2};
}
