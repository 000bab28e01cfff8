package app.shape.connector;

import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IVector2D;

/**
 * One pair of an adjust handle (its position, a clamp range, a polar centre or a radius limit):
 * two expressions, each a number, an adjust value ("#n"), a formula result ("@n") or a named
 * position, and the values they came to when last evaluated against the shape.
 */
public class AdjustPair implements Cloneable, IVector2D {

	/** The first expression (x, or the radius of a polar handle). */
	String firstExpr;
	/** The second expression (y, or the angle of a polar handle). */
	String secondExpr;
	/** The value of the first expression. */
	double first;
	/** The value of the second expression. */
	double second;

	/** The first expression (x, or the radius of a polar handle). */
	public String getXFormula() {
		return firstExpr;
	}

	/** The second expression (y, or the angle of a polar handle). */
	public String getYFormula() {
		return secondExpr;
	}

	/** Evaluates both expressions against the shape. */
	void evaluate(IBaseShape shape) {
		first = AdjParser.evaluate(shape, firstExpr, true);
		second = AdjParser.evaluate(shape, secondExpr, false);
	}

	/** The index of the adjust value that the first (or second) expression names, -1 for none. */
	int getAdjustIndex(boolean firstOne) {
		return indexAfter(firstOne ? firstExpr : secondExpr, '#');
	}

	/** The index of the formula that the first (or second) expression names, -1 for none. */
	int getFormulaIndex(boolean firstOne) {
		return indexAfter(firstOne ? firstExpr : secondExpr, '@');
	}

	private static int indexAfter(String expr, char mark) {
		if (expr != null && expr.length() > 1 && expr.charAt(0) == mark) {
			return AdjParser.parseIndex(expr, 1, -1);
		}
		return -1;
	}

	/** Trades the two expressions and their values. */
	void swap() {
		String expr = firstExpr;
		firstExpr = secondExpr;
		secondExpr = expr;
		double value = first;
		first = second;
		second = value;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
