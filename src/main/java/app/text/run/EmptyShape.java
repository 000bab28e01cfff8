/*
 * A LayoutNode that keeps no state: each setter, link call and text-event callback does nothing,
 * and each getter returns a fixed answer, mostly null, 0 or false. It can fill a place where a
 * node is required while nothing is laid out, hit or drawn, and a subclass can override only the
 * members it needs. getOriginX, getNodeAt and drawContent work by calling other methods of this
 * class, so overriding those methods changes them too.
 */
package app.text.run;

import app.geom.render.Bounds;
import app.geom.render.Container2;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.draw.pattern.FrameRenderer;
import emo.commonkit.font.FontConfig;

import java.awt.Component;
import java.awt.Paint;

public class EmptyShape implements LayoutNode {

	/**
	 * Links are not kept: after setPrevious, linkPrevious or setNext, getPrevious and getNext
	 * still return null.
	 */
	public void setPrevious(LayoutNode prev) {
	}

	/**
	 * Insert, remove and change events are ignored, since there is no layout state to update.
	 */
	public void onTextInserted(TextEvent e) {
	}

	public void resetLayout() {
	}

	/**
	 * False for any offset and direction, so no position is ever reported inside this node.
	 */
	public boolean isOffsetInside(long time, boolean forward) {
		return false;
	}

	public boolean contains(float x, float y) {
		return false;
	}

	public void linkPrevious(LayoutNode prev, boolean forward) {
	}

	public void relayout() {
	}

	/**
	 * Returns null for every frame and dispatcher, so a caller gets no node back from laying this
	 * one out.
	 */
	public LayoutNode layout(float x, float y, float w, float h, LayoutDispatcher layoutDispatcher) {
		return null;
	}

	public float getRatioX() {
		return 0;
	}

	public float getLeftMargin() {
		return 0;
	}

	/**
	 * The x where the content begins: the place plus the left margin (both 0 here, unless a subclass
	 * gives them).
	 */
	public float getOriginX() {
		return getX() + getLeftMargin();
	}

	public float getTopMargin() {
		return 0;
	}

	public float getRightMargin() {
		return 0;
	}

	public float getBottomMargin() {
		return 0;
	}

	public float getBaseline() {
		return 0;
	}

	/**
	 * Answers itself rather than a wrapped element.
	 */
	public LayoutNode asElement() {
		return this;
	}

	public LayoutNode getNext() {
		return null;
	}

	/**
	 * Routes through findNodeAt with forward set to false, so a subclass that overrides findNodeAt
	 * changes this lookup as well.
	 */
	public LayoutNode getNodeAt(long time) {
		return findNodeAt(time, false);
	}

	public LayoutNode findNodeAt(long time, boolean forward) {
		return null;
	}

	public Component getComponent() {
		return null;
	}

	public short getGroupIndex() {
		return 0;
	}

	public DocumentModel getDocument() {
		return null;
	}

	public long getStartOffset(DocumentModel docModel) {

		return 0;
	}

	public long getEndOffset(DocumentModel docModel) {

		return 0;
	}

	public TextRun getTextRun() {
		return null;
	}

	public long getTextLength(DocumentModel docModel) {

		return 0;
	}

	public float getWidth() {
		return 0;
	}

	public LayoutNode getPrevious() {
		return null;
	}

	public float getInsetBefore(byte type) {
		return 0;
	}

	public float getInsetAfter(byte type) {
		return 0;
	}

	public float getTextContentHeight() {
		return 0;
	}

	public LayoutNode getTopNode() {
		return null;
	}

	public LayoutNode getLastChild() {
		return null;
	}

	public long findVerticalOffset(long offset, boolean atCursorStart, boolean[] fcut,
				  byte attrFlag, float fx, float fy, boolean flag, boolean laterLine) {

		return 0;
	}

	public LayoutNode getFirstChild() {
		return null;
	}

	public long getPreviousOffset(long offset, boolean forBackSpace, boolean disableNextLine,
				  boolean[] fcut, boolean contain) {

		return 0;
	}

	public long getNextOffset(long offset, boolean forCursorStart, boolean disableNextLine, boolean[] fcut, boolean being) {

		return 0;
	}

	public LayoutNode getParent() {
		return null;
	}

	public float getFlank() {
		return 0;
	}

	public long getLastOffset(DocumentModel docModel) {

		return 0;
	}

	public float getLayoutWidth() {
		return 0;
	}

	public int getNodeType() {
		return 0;
	}

	/**
	 * The Bounds passed in comes back unchanged, neither filled nor replaced; null in gives null
	 * out.
	 */
	public Bounds getBounds(Bounds bounds) {
		return bounds;
	}

	public float getHeight() {
		return 0;
	}

	public float getX() {
		return 0;
	}

	public float getY() {
		return 0;
	}

	public void replaceNode(LayoutNode prev, LayoutNode old) {
	}

	public void onTextRemoved(TextEvent e) {
	}

	public boolean isEmpty() {
		return false;
	}

	public boolean isValid() {
		return false;
	}

	/**
	 * No point or rectangle ever hits this node, matching contains and isOffsetInside.
	 */
	public boolean hitTest(float fx, float fy) {
		return false;
	}

	public boolean intersects(float x, float y, float width, float height) {
		return false;
	}

	/**
	 * Returns pbounds untouched and ignores the offset; getRangeBounds below likewise returns
	 * pbounds and ignores ppbounds.
	 */
	public Bounds getCaretBounds(long offset, boolean atCursorStart, Bounds pbounds) {
		return pbounds;
	}

	public Bounds getRangeBounds(long offset, Bounds ppbounds, boolean containLine, Bounds pbounds) {
		return pbounds;
	}

	public void draw(FontConfig config, LayoutParams p, float x, float y, float l) {
	}

	/**
	 * Delegates to draw, which does nothing here; a subclass that overrides draw gets content
	 * drawing too.
	 */
	public void drawContent(FontConfig config, LayoutParams p, float x, float y, float ll) {
		draw(config, p, x, y, ll);
	}

	public void onTextChanged(TextEvent e) {
	}

	public void setRatioX(float ratx) {
	}

	public void setBounds(Bounds bounds) {
	}

	public void setFrame(float x, float y, float w, float h) {
	}

	public void setNext(LayoutNode nlr) {
	}

	public void setGroupIndex(short groupIndex) {
	}

	public void setValid(boolean b) {
	}

	public void setTextContentHeight(float textContentHeight) {
	}

	public void setLocation(float x, float y) {
	}

	public void setLastChild(LayoutNode l) {
	}

	public void setFirstChild(LayoutNode nh) {
	}

	public void setParent(LayoutNode na) {
	}

	public void setFlank(float flank) {
	}

	public void setSize(float x, float y) {
	}

	public void setLayoutWidth(float layoutWidth) {
	}

	/**
	 * Gives -1 for any point, unlike the offset getters above, which answer 0.
	 */
	public long getOffsetAt(float fx, float fy, boolean[] fcut, boolean laterLine) {
		return -1;
	}

	public float getLength() {
		return 0;
	}

	/**
	 * Gives 1 for every index, so a size multiplied by it stays the same, e.g. 12 * 1 = 12.
	 */
	public float getScale(int index) {
		return 1;
	}

	public Container2 getContainer() {
		return null;
	}

	public void setTextRun(TextRun run) {
	}

	public void setLength(float length) {
	}

	public void setInitBottom(float initBottom) {
	}

	public void setInitTop(float initBottom) {
	}

	public void setRatio(float ratio) {
	}

	public int getState() {
		return 0;
	}

	public void setTop(boolean top) {
	}

	public boolean isTop() {
		return false;
	}

	public boolean isHidden() {
		return false;
	}

	public void setHidden(boolean hidden) {
	}

	public FrameRenderer getColorModel() {
		return null;
	}

	public float getExceedHeight(byte contentExceed) {
		return 0;
	}

	public Paint getBackgroundPaint() {
		return null;
	}

	/**
	 * Answers true although draw paints nothing.
	 */
	public boolean isPaintable() {
		return true;
	}
}
