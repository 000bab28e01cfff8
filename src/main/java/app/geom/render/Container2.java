/*
 * Declares what a layout container offers: start and end dispatchers, selection clearing, moving
 * and point hit tests, a range over long positions, adding, inserting, removing and replacing text
 * events, node lookup by index, attached tag and data objects, paint, image, size and border. Only
 * getNodeType has a body, and it builds on getType.
 */
package app.geom.render;

import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.text.run.CharStyle;

import java.awt.Image;
import java.awt.Paint;

public interface Container2 {
	LayoutDispatcher getStartNode();

	LayoutDispatcher getEndNode();

	boolean isEmpty();

	void clearSelection();

	void moveBy(float oldX, float oldY);

	boolean containsPoint(float x, float y);

	void setRange(long msg, long index, long first);

	boolean isInRange(long index, long first, long last);

	BlockProperties getRange();

	void addItem(TextEvent msg);

	void insertItem(TextEvent msg);

	void removeItem(TextEvent msg);

	void replaceItem(TextEvent msg);

	LayoutNode getElementAt(long index);

	LayoutNode findElement(long index, boolean param2);

	LayoutNode findElementAt(int index, long value);

	void setScale(DocumentModel docModel);

	void setTag(Object tag);

	Object getTag();

	void setData(Object data);

	Object getData();

	LayoutNode getParentElement();

	int getIndex();

	Paint getPaint();

	Image getImage();

	int getWidthValue();

	int getHeightValue();

	Bounds getBorder();

	void setBorder(Bounds border);

	TextEvent getAnchor();

	CharStyle getBounds();

	void reset();

	/**
	 * The kind of layout node this container is, the same numbers as LayoutNode.getType.
	 */
	short getType();

	/**
	 * The kind of this container as an int, as LayoutNode.getNodeType gives a node's.
	 */
	default int getNodeType() {
		// The short from getType widens to int with its sign kept, so a type of 3 returns 3 and a
		// type of -1 returns -1.
		return getType();
	}

}
