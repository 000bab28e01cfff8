package constants;

import java.awt.Color;

/**
 * Fixed tables of the shape, picture and chart code: the picture adjustment presets, the
 * default chart colours, and the names an expression of a function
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

	/**
	 * The sharpen and soften presets of a picture, in percent: soften 50 and 25, none, sharpen 25
	 * and 50 (negative values soften).
	 */
	public static final Object[] sharpenValues = {-50.0, -25.0, 0.0, 25.0, 50.0};

	/**
	 * The contrast of the 25 brightness and contrast presets, in percent: five rows of 30 to 70,
	 * each row one contrast; brightnessLevels gives the brightness of the same preset.
	 */
	public static final Object[] contrastLevels = {30.0, 30.0, 30.0, 30.0, 30.0, 40.0, 40.0, 40.0, 40.0, 40.0,
			50.0, 50.0, 50.0, 50.0, 50.0, 60.0, 60.0, 60.0, 60.0, 60.0, 70.0, 70.0, 70.0, 70.0, 70.0};

	/** The brightness of the 25 brightness and contrast presets, in percent: 30 to 70 in each row. */
	public static final Object[] brightnessLevels = {30.0, 40.0, 50.0, 60.0, 70.0, 30.0, 40.0, 50.0, 60.0, 70.0,
			30.0, 40.0, 50.0, 60.0, 70.0, 30.0, 40.0, 50.0, 60.0, 70.0, 30.0, 40.0, 50.0, 60.0, 70.0};

	/** The saturation presets of a picture, in percent (100 leaves the colours as they are). */
	public static final Object[] saturationLevels = {0.0, 33.0, 66.0, 100.0, 200.0, 300.0, 400.0};

	/** The colour temperature presets of a picture, in kelvin (6500 is neutral). */
	public static final Object[] temperatureLevels = {4700.0, 5300.0, 5900.0, 6500.0, 7200.0, 8800.0, 11200.0};

	/**
	 * The pattern fills (TextureGridPanel pattern numbers) that chart series take in turn on a
	 * monochrome screen, by series number modulo 19: slot 0 is black and slot 1 white, so their
	 * entries go unused; slots 2 to 18 take patterns 2 to 18.
	 */
	public static final int[] patternIds = {0, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};

	/**
	 * The same pattern fills for printing, where slot 0 is white and slot 18 black: the patterns
	 * of patternIds move up one slot, slots 1 to 17 taking patterns 2 to 18.
	 */
	public static final int[] texturePalette = {0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 0};

	/** The fill colours that chart series take in turn when no colour scheme is set. */
	public static final Color[] PALETTE = {new Color(0x9999FF), new Color(0x993366), new Color(0xFFFFCC),
			new Color(0xCCFFFF), new Color(0x660066), new Color(0xFF8080), new Color(0x0066CC), new Color(0xCCCCFF),
			new Color(0x000080), new Color(0xFF00FF), new Color(0xFFFF00), new Color(0x00FFFF), new Color(0x800080),
			new Color(0x800000), new Color(0x008080), new Color(0x0000FF)};

	/**
	 * The base colours of the seven one-colour series schemes as hue (0 to 359), saturation and
	 * value (0 to 100), three numbers a scheme: blue, red, green, purple, aqua, orange, grey.
	 */
	public static final float[] SCHEME_HSV = {212F, 58F, 74F, 2F, 60F, 75F, 79F, 52F, 73F, 266F, 38F, 64F,
			192F, 62F, 78F, 27F, 72F, 97F, 0F, 0F, 50F};

	/**
	 * The 16 colours of the default series scheme as hue (0 to 359), saturation and value (0 to
	 * 100): six accent colours, the same six darker, then four of them lighter.
	 */
	public static final float[] DEFAULT_HSV = {212F, 58F, 74F, 2F, 60F, 75F, 79F, 52F, 73F, 266F, 38F, 64F,
			192F, 62F, 78F, 27F, 72F, 97F, 212F, 62F, 46F, 2F, 65F, 47F, 79F, 59F, 46F, 267F, 40F, 38F,
			192F, 69F, 49F, 27F, 96F, 71F, 212F, 44F, 79F, 1F, 45F, 80F, 80F, 39F, 79F, 266F, 28F, 71F};
}
