package emo.interfaces.graphics;

import app.shape.connector.FrameEdge;
import emo.doors.DoorData;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * The geometry of a shape: its kind, adjust values, outline and fill paths, end points and arrow
 * heads, bounds, flips and rotation, and the sheet it stands on.
 */
public interface IBaseShape {
	void setAdj(String s);
	void setAdj(int i0, int i1);
	int getType();
	GeneralPath getShape();
	/** The outline path of the shape as it is drawn for the object (its size and adjust values). */
	GeneralPath getShape(ISolidObject object);
	float getStartX();
	float getStartY();
	float getEndX();
	float getEndY();
	GeneralPath getFillShape();
	/** The path filled for the object: the outline less the subpaths that are not filled. */
	GeneralPath getFillShape(ISolidObject object);
	int getBeginArrowStyle();
	int[] getAdj();
	int getEndArrowStyle();
	void setEndArrowStyle(int i);
	void rotateLine(double d);
	void changeProperty(ISolidObject iSolidObject0, int i1, IShapeMediator iShapeMediator2);
	boolean isArrowOK();
	void setEndArrowSize(int i);
	int getBeginArrowSize();
	int getEndArrowSize();
	float getCenterX();
	float getCenterY();
	void setISheet(DoorData doorData);
	boolean hasSwitch();
	void setSheetID(int i);
	void setSheetViewID(int i);
	void flip(boolean b0, boolean b1);
	void setBeginArrowStyle(int i);
	float getHeight();
	void setBookName(String s);
	Point2D[] getMorphPoint();
	float getWidth();
	int getJoinStyle();
	Rectangle2D.Float getRectBounds();
	boolean isHorizonFlip();
	float getOriginX();
	float getOriginY();
	float getCoordWidth();
	float getCoordHeight();
	void setType(int i);
	Point2D getCenterPoint();
	boolean isVerticalFlip();
	void setPath(String s);
	void setName(String s);
	void setFormula(String s);
	void setPathElementForFC(int i0, String s1);
	String getConnectorString();
	String getConnectorAngle();
	String getTextRectString();
	void setBeginArrowSize(int i);
	int[] getCustomizedTextRect();
	void startChangeMorph();
	void setChanged(boolean b);
	void setJoinStyle(String s);
	void setPathElement(int i0, String s1);
	void setPathForFC(String s);
	void setCoordSizeForFC(String s);
	void changeType(IBaseShape iBaseShape);
	Shape getCutLine(ISolidObject iSolidObject);
	boolean hasArrow();
	void clearState();
	void copy(IBaseShape iBaseShape);
	void setTextBoxForRect();
	FrameEdge clone(boolean b);
	void dispose();
	void setCoordOriginForFC(String s);
	void setFormulaForFC(String[] s0, boolean b1);
	void setHandlerForFC(String[] s0, boolean b1);
	void setLimo(boolean b);
	boolean isLimo();
	IAdjustHandler[] getHandler();
	ArrayList getFormula();
	Point2D[] getConnectorPoints();
	void changeFlip();
	void setStartPoint(float f0, float f1);
	void setEndPoint(float f0, float f1);
	void setArrowChange();
	void setStartEnd(float f0, float f1, float f2, float f3);
	Shape getArrowShape();
	boolean isSpecialGradient();
	void setHorizonFlip(boolean b);
	void setVerticalFlip(boolean b);
	Rectangle2D.Float getTextSize();
	void updateAimByPoint(ISolidObject iSolidObject);
	ISolidObject getStartAim();
	void setStartAimID(int i);
	ISolidObject getEndAim();
	void setEndAimID(int i);
	void initData(ISolidObject iSolidObject0, int i1);
	void setFinish();
	int getLineType();
	void setAdj(int[] p0);
	void setCustomizedTextRect(int left, int top, int right, int bottom);
	/** The id of the sheet the shape stands on (setSheetID), -1 after clearSSInfo. */
	int getSheetID();
	/** The id of the sheet view the shape stands in (setSheetViewID). */
	int getSheetViewID();
	/** The name of the book the shape's sheet belongs to (setBookName). */
	String getBookName();
	/** Forgets the sheet, sheet view and book the shape stood on. */
	void clearSSInfo();
	/** The path string the shape was set up with (setPath). */
	String getPath();
	/** The name of the shape (setName). */
	String getName();
	/** The text of the shape, where the kind has one. */
	String getText();
	/** Whether the shape's path is filled. */
	boolean hasFill();
	/** Whether the shape's path is stroked. */
	boolean hasStroke();
	/** Whether the path must be built again: changed, not built yet or a full rebuild pending (setChanged). */
	boolean isChanged();
	/** Whether the centre point is kept fixed (not followed from the end points). */
	boolean isCacheCenter();
	/** Keeps the centre point where the end points put it now, or lets it follow them again. */
	void setCacheCenter(boolean b);
	/** Whether the bounds changed since the flag was cleared. */
	boolean isBoundsChange();
	void setBoundsChange(boolean b);
	/** The size of a shape inserted by a click. */
	void setDefaultSize(float f);
	/** The path drawn to highlight the shape (its outline where it has no highlight path of its own). */
	GeneralPath getHighlightPath();
	/** The outline path of the shape (getShape). */
	GeneralPath getShirrShape();
	GeneralPath getShirrShape(ISolidObject object);
	/** Moves the start and end points by the offsets given (mode: which points move). */
	void moveByValue(float dx1, float dy1, float dx2, float dy2, int mode);
	/** Moves the handle point of the index to the point. */
	void setMorphPoint(Point2D point, int index);
	/** Shapes the shape to the text's bounds. */
	void changeShapeByText(ISolidObject object, float x, float y, float width, float height);
	/** Takes the geometry of the shape dragged (the copy) over when a drag ends. */
	void dragFinish(IBaseShape shape);
	/** Follows the shape dragged: its adjust values (copy set) or its handle points. */
	void dragChange(IBaseShape shape, boolean copy);
	/** Sets the shape up from the corners dragged while inserting it. */
	void insert(float x1, float y1, float x2, float y2, double d1, double d2, Point2D point, int i);
	/** Ends inserting the shape: its points go from the view (scales d1, d2 and the offset point) to the model. */
	void insertFinish(double d1, double d2, Point2D point);
	/** Inserts the shape in its default size by a click at x, y (view scales d1, d2, offset point). */
	void clickInsert(float x, float y, double d1, double d2, Point2D point);
}
