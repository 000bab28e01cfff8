/*
 * Holds per-context pointer state: four reference points (start, previous, anchor and current),
 * drag, scroll, hover and lock flags, a mode byte, a timestamp and a cursor. HitState reads these
 * points through the owner's input state to run its hit tests. Two static flags are shared by
 * every instance, and setHovering writes one of them. The point setters keep the given Point
 * object itself, so later changes the caller makes to it show up here.
 */
package app.doc.util;

import java.awt.Cursor;
import java.awt.Point;

public class PointerState {
    private boolean dragging;
    private Point startPoint;
    private ActionContext owner;
    private Point previousPoint;
    private Point anchorPoint;
    private Point currentPoint;
    private byte mode;
    private boolean enabled;
    private boolean suppressed;
    private long timestamp;
    private boolean dragStarted;
    private boolean moved;
    private boolean locked;
    private int dragButton;
    private boolean scrolling;
    private boolean hovering;
    /**
     * Static, so one value is shared across all PointerState instances; it is set through an
     * instance method but read statically.
     */
    private static boolean globalActive;
    private boolean consumed;
    private Cursor cursor;
    /**
     * Also static; both setGlobalEnabled and setHovering write it, so whichever runs last decides
     * its value.
     */
    private static boolean globalEnabled;
    private boolean reversed;

    public PointerState(ActionContext ctx) {
        // Each point starts as a Point at the origin, so the getters return non-null until reset
        // or a setter passes null.
        this.startPoint = new Point();
        this.previousPoint = new Point();
        this.anchorPoint = new Point();
        this.currentPoint = new Point();
        this.mode = 0;
        this.enabled = true;
        this.suppressed = false;
        // Stays -1 until setDragButton is called; setPreviousPoint compares this value against 1.
        this.dragButton = -1;
        this.owner = ctx;
    }

    public Point getStartPoint() {
        return this.startPoint;
    }

    public void setStartPoint(Point point) {
        this.startPoint = point;
    }

    /**
     * Returns null when there is no owner, as after reset, or when the owner has no hit context.
     */
    public HitState getHitState() {
        if (this.owner == null || this.owner.getHitContext() == null) {
            return null;
        }
        return this.owner.getHitContext().getHitState();
    }

    public void setPreviousPoint(Point point) {
        // The previous point is frozen while locked with drag button 1.
        if (getDragButton() == 1 && isLocked()) {
            return;
        }
        this.previousPoint = point;
    }

    public Point getPreviousPoint() {
        return this.previousPoint;
    }

    public void setAnchorPoint(Point point) {
        this.anchorPoint = point;
    }

    public Point getCurrentPoint() {
        return this.currentPoint;
    }

    public void setCurrentPoint(Point point) {
        this.currentPoint = point;
    }

    public Point getAnchorPoint() {
        return this.anchorPoint;
    }

    public void setMode(byte b) {
        this.mode = b;
    }

    public byte getMode() {
        return this.mode;
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setSuppressed(boolean z) {
        this.suppressed = z;
    }

    public boolean isSuppressed() {
        return this.suppressed;
    }

    public void setTimestamp(long j) {
        this.timestamp = j;
    }

    public void setDragStarted(boolean z) {
        this.dragStarted = z;
    }

    public boolean isDragStarted() {
        return this.dragStarted;
    }

    public void setMoved(boolean z) {
        this.moved = z;
    }

    public boolean isMoved() {
        return this.moved;
    }

    public boolean isScrolling() {
        return this.scrolling;
    }

    public void setScrolling(boolean z) {
        this.scrolling = z;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setHovering(boolean z) {
        this.hovering = z;
        // Mirrored into the shared flag as well.
        globalEnabled = z;
    }

    public boolean isHovering() {
        return this.hovering;
    }

    public void setGlobalActive(boolean z) {
        globalActive = z;
    }

    public static boolean isGlobalActive() {
        return globalActive;
    }

    public void setLocked(boolean z) {
        this.locked = z;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setDragButton(int i) {
        this.dragButton = i;
    }

    public int getDragButton() {
        return this.dragButton;
    }

    public void setConsumed(boolean z) {
        this.consumed = z;
    }

    public boolean isConsumed() {
        return this.consumed;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return this.cursor;
    }

    public void setGlobalEnabled(boolean z) {
        globalEnabled = z;
    }

    public static boolean isGlobalEnabled() {
        return globalEnabled;
    }

    public void setDragging(boolean z) {
        this.dragging = z;
    }

    public boolean isDragging() {
        return this.dragging;
    }

    public boolean isReversed() {
        return this.reversed;
    }

    public void setReversed(boolean z) {
        this.reversed = z;
    }

    /**
     * Clears the points and the owner but leaves the flags, mode and static fields as they are.
     * Afterwards the point getters return null and getHitState returns null.
     */
    public void reset() {
        this.startPoint = null;
        this.owner = null;
        this.previousPoint = null;
        this.anchorPoint = null;
        this.currentPoint = null;
    }
}
