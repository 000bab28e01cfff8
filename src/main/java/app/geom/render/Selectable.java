/*
 * Declares one query: whether the object can be selected.
 */
package app.geom.render;

public interface Selectable {
	boolean isSelectable();
}
