package app.geom.render;

import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.draw.pattern.FrameRenderer;

import emo.commonkit.font.FontConfig;

import java.awt.Component;
import java.awt.Paint;

/**
 * A node in the layout tree. It has a parent, previous and next siblings, first and last children,
 * and long offsets into a DocumentModel.
 */
public interface LayoutNode extends Bounds2 {
	LayoutNode getParent();

	void setParent(LayoutNode node);

	TextRun getAnchorInfo();

	Bounds setAnchorInfo(Bounds anchorInfo);

	Bounds2 getChild();

	void addChild(Bounds child);

	void setBounds(float localX, float pt1X, float x, float pt1Y);

	void setPosition(float x, float y);

	void setSize(float width, float height);

	/**
	 * Re-declared from Bounds2. The getLayout accessors and their setters are separate members and
	 * may differ from these values.
	 */
	@Override
	float getHeight();

	@Override
	float getWidth();

	@Override
	float getX();

	@Override
	float getY();

	void drawText(FontConfig loc, LayoutParams param, float x, float y, float width);

	void drawTextBox(FontConfig loc, LayoutParams param, float x, float y, float scaleY);

	/**
	 * The boolean array parameters here and in findPrevious, findNext and hitTest can return flags
	 * to the caller, because Java passes arrays by reference.
	 */
	long computeOffset(long endOffset, boolean direction, boolean[] path, byte y,
	  float x, float pt1Y, boolean isMultiLevelList, boolean isLongEndObjectNeeded);

	long findPrevious(long startOffset, boolean direction, boolean isEndAfterStart, boolean[] isStartMoveCursor, boolean changeLine);

	long findNext(long startOffset, boolean strict, boolean useAnchor, boolean[] ret, boolean flag);

	Bounds splitAt(long curPos, boolean isBegin, Bounds anchorInfo);

	Bounds mergeAt(long start, Bounds ro, boolean isBegin, Bounds anchorInfo);

	long hitTest(float x, float y, boolean[] inCheck, boolean isInside);

	/**
	 * Offset queries take the model so the node can resolve them against that document.
	 */
	long getStartOffset(DocumentModel f);

	long getEndOffset(DocumentModel f);

	long getCaretOffset(DocumentModel f);

	long getLineOffset(DocumentModel f);

	void clearChildren();

	void reset();

	void setWidth(float width);

	float getLayoutWidth();

	void setHeight(float height);

	float getLayoutHeight();

	void setX(float x);

	float getLayoutX();

	void setY(float y);

	float getLayoutY();

	/**
	 * Sibling and child links are set one at a time, so callers keep previous and next consistent
	 * in both directions.
	 */
	void setPrevious(LayoutNode prevElement);

	LayoutNode getPrevious();

	void setNext(LayoutNode nextElement);

	LayoutNode getNext();

	void setFirst(LayoutNode firstElement);

	LayoutNode getFirst();

	LayoutNode getChildAt(long errOffset);

	LayoutNode getChildAtOffset(long offset, boolean startFromEnd);

	void insertBefore(LayoutNode newNode, boolean insertBeforeFlag);

	void appendChild(LayoutNode paras);

	void replaceChild(LayoutNode oldPara, LayoutNode newPara);

	LayoutNode getLast();

	DocumentModel getScaleInfo();

	float getSpacingBefore(byte type);

	float getSpacingAfter(byte type);

	void insertItem(TextEvent msg);

	void removeItem(TextEvent msg);

	float getWeight(byte type);

	Paint getPaint2();

	boolean isFilled();

	void replaceItem(TextEvent msg);

	boolean isAtOffset(long nextOffset, boolean inclusive);

	Component getComponent();

	void setVisibleFlag(boolean locked);

	boolean isVisibleFlag();

	LayoutNode createChild(float insetX, float insetY, float length, float leftInset, LayoutDispatcher parentDisp);

	/**
	 * copy returns a LayoutNode, and whether children come along is up to the implementation.
	 */
	LayoutNode copy();

	boolean isEmptyElement();

	short getType();

	void setType(short type);

	int getIndex();

	boolean contains(float x, float y);

	boolean intersects(float x, float y, float width, float height);

	float getRotation();

	float getAngle(int index);

	Container2 getContainer();

	void setModel(TextRun model);

	void setLeft(float left);

	void setRight(float right);

	void setTop(float top);

	void setBottom(float bottom);

	boolean isLocked();

	int getOrder();

	void setEnabled(boolean enabled);

	boolean isEnabled();

	FrameRenderer getColorModel();
}
