package emo.interfaces.graphics;

/**
 * One formula of a shape's geometry (an entry of IBaseShape.getFormula()).
 */
public interface IFormula {
	/** The text of the formula: the operation and its operands, separated by spaces. */
	String getFormula();
}
