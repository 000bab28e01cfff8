package app.geom.render;

import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.draw.pattern.FrameRenderer;
import app.draw.pattern.PooledFrameBorder;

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

	/**
	 * Marks the node as hidden text: it stays laid out in the tree but is not shown (a line whose
	 * whole range is hidden, a hidden run).
	 */
	void setHidden(boolean hidden);

	boolean isHidden();

	LayoutNode createChild(float insetX, float insetY, float length, float leftInset, LayoutDispatcher parentDisp);

	/**
	 * copy returns a LayoutNode, and whether children come along is up to the implementation.
	 */
	Object copy();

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

	/**
	 * The paragraph spacing kept above and below the node's content.
	 */
	float getSpaceBefore();

	float getSpaceAfter();

	/**
	 * The first-line indent of the node's content; negative for a hanging indent.
	 */
	float getIndent();

	byte getOrientation();

	/**
	 * The box this one is linked to: the part it goes on in, or came from.
	 */
	LayoutNode getLinkedNode();

	/**
	 * The part of this node that goes on after a break, or null.
	 */
	LayoutNode getContinuation();

	PooledFrameBorder getBorderDecor();

	/**
	 * The size of the content along an axis (0 the width, 1 the height): the node's size less
	 * its margins.
	 */
	float getLayoutSize(byte axis);

	/**
	 * Takes child out of the child chain; dispose also releases it.
	 */
	void removeChild(LayoutNode child, boolean dispose);

	/**
	 * Takes child and every sibling after it out of the child chain.
	 */
	void removeFrom(LayoutNode child, boolean dispose);

	/**
	 * Releases the node and its children.
	 */
	void dispose();

	void setState(int state);

	/**
	 * Sets the end offset as a length from the node's start offset.
	 */
	void setEndOffset(long length);

	/**
	 * Set while a layout pass runs over the node.
	 */
	void setLayingOut(boolean layingOut);

	/**
	 * Marks the node for layout again (a new node, or one whose text changed).
	 */
	void setDirty(boolean dirty);

	/**
	 * Whether a layout pass has finished over the node since its text last changed.
	 */
	boolean isLaidOut();

	/**
	 * Set on a node that a break cut in two.
	 */
	void setSplit(boolean split);

	/*
	 * Setters of the margins the getLeftMargin group reads, and of the indents.
	 */
	void setMarginLeft(float left);

	void setMarginTop(float top);

	void setMarginRight(float right);

	void setMarginBottom(float bottom);

	void setLeftIndent(float indent);

	void setRightIndent(float indent);

	float getRightIndent();

	/**
	 * Makes first the first child and this node the parent of it and of every sibling after it.
	 */
	void setFirstChild(LayoutNode first);

	/**
	 * The space kept before the node's first line along the line (what a leading indent takes).
	 */
	float getLeadingSpace();

	void setDirectionValue(short direction);

	/**
	 * The border drawn around the node, or null.
	 */
	Object getBorder();

	/**
	 * The direction the node's text runs in: 0 and 1 across, 2 and 3 down.
	 */
	short getTextDirection();

	/**
	 * The start of the range of the element the node was made for, which may lie before the part
	 * this node shows.
	 */
	long getContentStart(DocumentModel doc);

	/**
	 * The gap kept before the node's content along the line, and its setter.
	 */
	float getStartGap();

	void setStartGap(float gap);

	void setSpaceBefore(float space);

	/**
	 * The outermost layout the node stands in.
	 */
	Container2 getRootLayout();

	/**
	 * The border of the frame drawn around the node, or null.
	 */
	PooledFrameBorder getFrameBorder();

	/**
	 * Whether the node was given an index (its place among numbered nodes).
	 */
	boolean hasIndex();

	/**
	 * The x where the node's content begins: its place plus its left margin.
	 */
	float getOriginX();

	/**
	 * Writes the node's place and size into bounds (a new one when bounds is null) and returns it.
	 */
	Bounds getBounds(Bounds bounds);

	/**
	 * The caret's rectangle at offset, in the coordinates of this node's parent; leading tells on
	 * which side of the offset the caret stands. A node that holds no text of its own asks the child
	 * that holds the offset and moves its answer by its own place; a node with no such child leaves
	 * bounds as it is. Lines and runs override it.
	 */
	default Bounds getCaretBounds(long offset, boolean leading, Bounds bounds) {
		LayoutNode child = getChildAtOffset(offset, leading);
		if (child == null) {
			return bounds;
		}
		Bounds result = child.getCaretBounds(offset, leading, bounds);
		if (result != null) {
			result.x += getX();
			result.y += getY();
		}
		return result;
	}

	/**
	 * Draws the node with its parent's origin at x and y. A node that draws nothing of its own
	 * draws its shown children at its own origin; nodes that draw text, a frame or a background
	 * override it.
	 */
	default void paint(FontConfig g, LayoutParams params, float x, float y, float scale) {
		float px = x + getX();
		float py = y + getY();
		for (LayoutNode child = getFirst(); child != null; child = child.getNext()) {
			if (child.isVisibleFlag()) {
				child.paint(g, params, px, py, scale);
			}
		}
	}

	/*
	 * The members below answer from the members above by default; a node that keeps its own
	 * answer (its kind, its offsets, its margins) overrides them.
	 */

	default LayoutNode getFirstChild() {
		return getFirst();
	}

	default LayoutNode getLastChild() {
		return getLast();
	}

	default LayoutNode getParentNode() {
		return getParent();
	}

	/**
	 * The topmost ancestor, or this node when it has no parent.
	 */
	default LayoutNode getRootNode() {
		LayoutNode node = this;
		while (node.getParent() != null) {
			node = node.getParent();
		}
		return node;
	}

	/**
	 * Whether the node holds no children; a node that is a frame of its own overrides it.
	 */
	default boolean isLeaf() {
		return getFirst() == null;
	}

	default int getChildCount() {
		int count = 0;
		for (LayoutNode child = getFirst(); child != null; child = child.getNext()) {
			count++;
		}
		return count;
	}

	default LayoutNode findNode(long offset) {
		return getChildAt(offset);
	}

	/**
	 * Takes this node out of its parent's child chain and joins its siblings to each other.
	 */
	default void detach() {
		LayoutNode previous = getPrevious();
		LayoutNode next = getNext();
		LayoutNode parent = getParent();
		if (previous != null) {
			previous.setNext(next);
		} else if (parent != null) {
			parent.setFirst(next);
		}
		if (next != null) {
			next.setPrevious(previous);
		}
		setPrevious(null);
		setNext(null);
		setParent(null);
	}

	default int getNodeType() {
		return getType();
	}

	default short getKind() {
		return getType();
	}

	default int kind() {
		return getType();
	}

	default long getStart(DocumentModel doc) {
		return getStartOffset(doc);
	}

	default long getRangeStart(DocumentModel doc) {
		return getStartOffset(doc);
	}

	default long getStartPosition(DocumentModel doc) {
		return getStartOffset(doc);
	}

	default long getStartPos(DocumentModel doc) {
		return getStartOffset(doc);
	}

	default long getEnd(DocumentModel doc) {
		return getEndOffset(doc);
	}

	default long getRangeEnd(DocumentModel doc) {
		return getEndOffset(doc);
	}

	default long getEndPosition(DocumentModel doc) {
		return getEndOffset(doc);
	}

	default long getEndPos(DocumentModel doc) {
		return getEndOffset(doc);
	}

	/**
	 * The length of the document range the node shows.
	 */
	default long getLength(DocumentModel doc) {
		return getEndOffset(doc) - getStartOffset(doc);
	}

	default boolean containsOffset(long offset, boolean inclusive) {
		return isAtOffset(offset, inclusive);
	}

	default long findPosition(long offset, boolean direction, boolean[] path, byte mode, float x, float y,
	  boolean isMultiLevelList, boolean isLongEndObjectNeeded) {
		return computeOffset(offset, direction, path, mode, x, y, isMultiLevelList, isLongEndObjectNeeded);
	}

	/**
	 * The size along an axis: 0 is the width, 1 the height.
	 */
	default float getExtent(byte axis) {
		return axis == 0 ? getWidth() : getHeight();
	}

	default float getSize(byte axis) {
		return getExtent(axis);
	}

	/**
	 * The position along an axis: 0 is x, 1 is y.
	 */
	default float getOrigin(byte axis) {
		return axis == 0 ? getX() : getY();
	}

	default float getRight() {
		return getX() + getWidth();
	}

	default float getBottom() {
		return getY() + getHeight();
	}

	default void setLocation(float x, float y) {
		setPosition(x, y);
	}

	float getLeftMargin();

	float getTopMargin();

	float getRightMargin();

	float getBottomMargin();

	default float getMarginLeft() {
		return getLeftMargin();
	}

	default float getMarginTop() {
		return getTopMargin();
	}

	default float getMarginRight() {
		return getRightMargin();
	}

	default float getMarginBottom() {
		return getBottomMargin();
	}

	/**
	 * Insets between the node's bounds and its content; a node that draws no frame has none.
	 */
	default float getLeftInset() {
		return 0f;
	}

	default float getTopInset() {
		return 0f;
	}

	default float getRightInset() {
		return 0f;
	}

	default float getBottomInset() {
		return 0f;
	}

	default TextRun getTextRun() {
		return getAnchorInfo();
	}

	default TextRun getModel() {
		return getAnchorInfo();
	}

	default DocumentModel getDocument() {
		return getScaleInfo();
	}

	/**
	 * The component the node is laid out for.
	 */
	default Component getContext() {
		return getComponent();
	}

	default void setDisabled(boolean disabled) {
		setEnabled(!disabled);
	}

	/**
	 * A collapsed node stays in the tree but is not shown.
	 */
	default void setCollapsed(boolean collapsed) {
		setVisibleFlag(!collapsed);
	}

	default boolean isCollapsed() {
		return !isVisibleFlag();
	}
}
