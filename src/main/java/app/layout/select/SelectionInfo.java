/*
 * Declares, without implementing, what a table cell selection must offer; the interface holds no
 * state, so every value it names lives in the implementing class. Point hit tests take their
 * coordinates as two floats and answer with a boolean, while the painting methods take a Graphics
 * and a float. The selection links to TextFlowEditor through its owner and container accessors,
 * and to ShapeNode through its target accessors.
 */
package app.layout.select;

import app.doc.util.TextEditor;
import app.geom.render.Bounds;
import app.layout.page.ShapeNode;
import app.layout.pagestate.TextFlowEditor;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * The selection of cells in a table of a text document as the editor keeps it: the range of
 * cells chosen (start and end index), the handles drawn at its corners and edges and their hit
 * tests, the rubber band being dragged, and the state of the drag.
 */
public interface SelectionInfo {
    /**
     * Unlike the float hit tests further down, this one takes its two coordinates as ints.
     */
    boolean hitTestArrow(int i, int i2);

    void pause();

    void resume();

    boolean isPaused();

    void refreshPosition();

    void setTimeAndLock(long j, boolean z);

    long getTimestamp();

    boolean isLocked();

    /**
     * Takes two longs in one call, while setFrameTime below takes a single one.
     */
    void setFrameTimes(long j, long j2);

    void setFrameTime(long j);

    long getFrameTime();

    void setStartIndex(int i);

    int getStartIndex();

    void setEndIndex(int i);

    int getEndIndex();

    void setHitCode(int i);

    int getHitCode();

    void setOwner(TextFlowEditor textFlowEditor);

    TextFlowEditor getOwner();

    void setSnapEnabled(boolean z);

    void setSelecting(boolean z);

    boolean isSelecting();

    void dispose();

    boolean hasActivePart();

    void setActivePart(int i);

    int getActivePart();

    boolean hitTestStartHandle(float f, float f2);

    boolean hitTestEndHandle(float f, float f2);

    boolean hitTestFillHandle(float f, float f2);

    boolean hitTestArrowIcon(float f, float f2);

    boolean hitTestEdgeHandle(float f, float f2);

    /**
     * Takes the offset as two floats, but getOffset answers with a single Point2D.Float.
     */
    void setOffset(float f, float f2);

    Point2D.Float getOffset();

    void setHovered(boolean z);

    void finishFrame();

    boolean isHovered();

    void drawStartIcon(Graphics graphics, float f);

    void drawEndRect(Graphics graphics, float f);

    /**
     * Overloaded: this form takes only a flag, while the form further down takes four floats.
     */
    void setSelectionRect(boolean z);

    boolean isSelectionRect();

    void clearAll();

    void clearIfInactive();

    boolean isAttached();

    void beginHorizontalLine(float f);

    void beginVerticalLine(float f);

    void setSelectionRect(float f, float f2, float f3, float f4);

    void updateHorizontalLine(float f);

    void updateVerticalLine(float f);

    Point2D.Float getDragEnd();

    void markReset();

    void setLastPoint(float f, float f2);

    void setDragging(boolean z);

    boolean isDragging();

    void setSuppressed(boolean z);

    boolean isSuppressed();

    void setCachedId(long j);

    long getCachedId();

    boolean isAnimating();

    void setAnimating(boolean z);

    void setPendingReset();

    void clearPendingReset();

    boolean isPendingReset();

    boolean isChanged();

    void setChanged(boolean z);

    void paintHandles(Graphics graphics, float f);

    /**
     * Unlike paintHandles, this form also receives a TextEditor beside the Graphics and float.
     */
    void paint(TextEditor textEditor, Graphics graphics, float f);

    void setCursorType(byte b);

    byte getCursorType();

    boolean isHandlesVisible();

    void hideHandles();

    void resetState();

    void onPointerAt(Point point);

    /**
     * The pending target accessors use the same ShapeNode type that getTarget returns.
     */
    ShapeNode getPendingTarget();

    void setPendingTarget(ShapeNode shapeNode);

    boolean isEnabled();

    void setEnabled(boolean z);

    TextFlowEditor getContainer();

    ShapeNode getTarget();

    Bounds getRect();

    Point2D.Float getStartPoint();

}
