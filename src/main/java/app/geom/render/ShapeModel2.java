package app.geom.render;

/**
 * One object acting as node, dispatcher, style settings and container. LayoutNode and Container2
 * both declare reset, getIndex and the item methods, so one implementation serves both.
 */
public interface ShapeModel2
		extends LayoutNode, LayoutDispatcher, StyleSettings, Container2 {
	void refresh();

	/** Both supertypes give getType() as an int; one implementation serves both. */
	@Override
	default int getNodeType() {
		return LayoutNode.super.getNodeType();
	}
}
