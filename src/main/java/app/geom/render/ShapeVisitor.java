/*
 * A layout dispatcher that also visits FormatOptions with an int material.
 */
package app.geom.render;

import app.attrs.FormatOptions;

public interface ShapeVisitor extends LayoutDispatcher {
	void visit(FormatOptions options, int material);
}
