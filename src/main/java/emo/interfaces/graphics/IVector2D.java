package emo.interfaces.graphics;

/**
 * A pair of expressions, one for x and one for y, as an adjust handle or a text box corner keeps
 * them: each a number, an adjust value ("#n"), a formula result ("@n") or a named position.
 */
public interface IVector2D {
	String getXFormula();
	String getYFormula();
}
