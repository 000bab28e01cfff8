package emo.interfaces.graphics;

import java.awt.geom.Point2D;
import sheet.edit.ActionList;

/**
 * The shapes of a document or page: their layers, adding and removing them (with the undo
 * actions), the grid they snap to, and the change events of the model.
 */
public interface ShapeModel {
	Object call(int i0, Object o1);
	ISolidObject[] getCurrentObjects();
	void fireStateChangeEvent(Object o);
	ISolidObject[] getAllObjects(boolean b);
	boolean isConstrainGrid();
	ActionList removeObjects(ISolidObject[] iSolidObject0, int i1);
	ActionList addObject(ISolidObject iSolidObject);
	int getLayer(ISolidObject iSolidObject);
	void fireUndoableEditUpdate(ActionList actionList0, String s1);
	Point2D getOrigin();
	double getGridWidth();
	double getGridHeight();
	ActionList insertObject(int i0, ISolidObject iSolidObject1, int i2);
	ActionList removeObject(ISolidObject iSolidObject0, int i1);

	/** Whether moved and resized shapes are held to their constraints. */
	boolean isConstrainObject();
	void addStateChangeListener(ShapeChangeListener l);
	void removeStateChangeListener(ShapeChangeListener l);

	/** The layers the model's shapes lie in. */
	int[] getLayers();

	/** Gives the shape a new id that no other shape of the model has. */
	void setObjectID(ISolidObject obj);

	/** The shapes in the order the Tab key walks them. */
	ISolidObject[] getAllObjectsForTabAction();

	/** Adds the shape at the given page or position; returns the undo action. */
	ActionList addObject(ISolidObject obj, long pageId);

	/** Adds the shape to the model, at the head of its list when addToHead. */
	ActionList addObjectToModel(ISolidObject obj, long pageId, boolean addToHead);

	/** The index of the shape at the given point, or -1. */
	int getObjectByPoint(int x, int y);
	ActionList insertObjects(ISolidObject[] objects, int position, int flag, boolean b);
}
