/*
 * A layout dispatcher that also reports an int count.
 */
package app.geom.render;

public interface ShapeSelection extends LayoutDispatcher {
	int getCount();
}
