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
}
