package app.view.text.caret;

import app.doc.util.PositionState;
import app.geom.render.Bounds;
import app.text.run.LayoutEvent;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * The caret of a text editor: the dot where typing goes, the mark at the other end of the
 * selection, the selection ranges and how the caret is shown. Offsets are document offsets; back
 * tells that the caret sits at the end of the run before the offset rather than at the start of
 * the run after it.
 */
public interface CaretState {
	void install();

	void uninstall();

	void paint(Graphics g);

	boolean isActive();

	void setActive(boolean active);

	void setPoint(Point point);

	Point getPoint();

	void moveCaret(long offset, boolean back, boolean scroll, boolean shift, boolean keepMark);

	void updateCaretBounds();

	void moveTo(long offset, boolean back);

	boolean isBack();

	void setBack(boolean back);

	void moveCaretToward(long offset);

	void extendTo(long offset, boolean scroll);

	void selectTo(long offset);

	void placeDot(long offset, boolean back);

	void setDotVisible(long offset, boolean back);

	void moveAndRange(long offset, boolean back, boolean shift, boolean keepMark);

	long getDot();

	long getPreviousDot();

	void setDotAndScroll(long offset, boolean back);

	void setDotSelection(long offset, boolean back);

	void selectToward(long offset);

	void extendToward(long offset);

	void replaceSelection(long start, long end, boolean extend);

	void resetSelection(long mark, long dot);

	/** Drops the selection without moving the caret: the mark joins the dot. */
	void clearSelection();

	void setRange(long mark, long dot, boolean back);

	void setMotion(byte motion);

	void setExtraState(byte extraState);

	void clearExtraState();

	byte getExtraState();

	byte getMotion();

	void stopPlayback();

	void setBlinkDelay(int blinkDelay);

	int getBlinkDelay();

	void moveToSelection(long[] positions, int mode);

	void extendToSelection(long[] positions, int mode);

	void applySelection(long[] positions, int mode, boolean scroll, boolean back);

	void selectRanges(long[] positions);

	void extendRanges(long[] positions);

	void onRangeChanged(long start, long end);

	void setSelectionMode(int mode);

	int getSelectionMode();

	long[] getSelectionRanges();

	void setCaretColor(Color caretColor);

	Color getCaretColor();

	void setBlinkState(boolean scroll);

	void onDocumentChanged(LayoutEvent event);

	void scrollToDot(long offset, boolean back);

	Bounds getCaretRect(long offset, boolean back, Bounds target);

	void setDotOnly(long offset);

	void setMarkOnly(long offset);

	void clearBack(long offset);

	void setMark(long offset);

	void setMarkQuiet(long offset);

	long getMark();

	void stopBlink();

	void dispose();

	void setPainting(boolean painting);

	boolean isPainting();

	long[] getRangeBuffer(long[] buffer);

	void setSelectionFlag(boolean selectionFlag);

	/** Whether the caret is being moved as part of a selection (a drag, or a range being set). */
	void setSelecting(boolean selecting);

	void fireCaretUpdate();

	void setStrokeWidth(float width);

	Point2D.Float getPointerLocation();

	void setPointerLocation(float x, float y);

	int getCaretX();

	int getCaretY();

	int getCaretHeight();

	void setSource(boolean source);

	void setUpdate(boolean update);

	void setEnabledFlag(boolean enabledFlag);

	/** Whether the caret takes its bounds anew when it moves; callers save it, set it and put it back. */
	boolean isEnabledFlag();

	boolean isBlockFlag();

	void setBlockFlag(boolean blockFlag);

	Rectangle getCaretBounds();

	void setRepaintFlag(boolean repaintFlag);

	void setSavedDot(long savedDot);

	long getSavedDot();

	void setGlobalBlink(boolean blink);

	boolean isGlobalBlink();

	PositionState saveState();

	void restoreSavedState(PositionState state);

	void setTrackFlag(boolean trackFlag);

	long getDotValue();

	boolean isPaintSuppressed();

	void setPaintSuppressed(boolean paintSuppressed);

	long[] getSelectionRanges2();

	void setEFlag(boolean eFlag);

	boolean getEFlag();

	void setVisibleFlag(boolean visibleFlag);

	boolean isVisibleFlag();

	boolean getFocusFlag();

	void setFocusFlag(boolean focusFlag);

	void setPaintEnabled(boolean paintEnabled);

	boolean isPaintEnabled();

	void setRepaintFlag2(boolean repaintFlag2);

	boolean isRepaintFlag2();

	void setSelectionRetained(boolean selectionRetained);

	boolean isSelectionRetained();

	void setScrollEnabled(boolean scrollEnabled);

	boolean isScrollEnabled();

	/** Sets the selection ranges, given as start and end pairs; null clears them. */
	void setRanges(long[] ranges);

	/** Scrolls the dot back into view. */
	void refreshCaret();

	void setKeyFlag(boolean keyFlag);

	boolean isKeyFlag();

	/**
	 * Batch mode is held while several caret moves or ranges are applied in a row; callers set it
	 * back to its earlier value before the selection is refreshed.
	 */
	void setBatchMode(boolean batchMode);

	boolean isBatchMode();

	/** Held while a drop sets the selection; callers set it back to its earlier value. */
	void setPrintMode(boolean printMode);

	boolean isPrintMode();

	/**
	 * True while an input method composes text at the caret.
	 */
	boolean isComposing();

	void setComposing(boolean composing);

	/*
	 * Members built from the ones above.
	 */

	/**
	 * Puts the dot at the offset and drops the selection.
	 */
	default void setPosition(long offset) {
		moveTo(offset, false);
	}

	/**
	 * Moves the dot and keeps the mark, so the selection grows or shrinks to the offset.
	 */
	default void moveDot(long offset) {
		extendTo(offset, true);
	}

	/**
	 * The lower end of the selection.
	 */
	default long getStart() {
		return Math.min(getDot(), getMark());
	}

	/**
	 * The upper end of the selection.
	 */
	default long getEnd() {
		return Math.max(getDot(), getMark());
	}

	default void setStart(long start) {
		setRange(start, getEnd(), isBack());
	}

	default void setEnd(long end) {
		setRange(getStart(), end, isBack());
	}

	default boolean isSelecting() {
		return getDot() != getMark();
	}

	default Point2D.Float getCaretPoint() {
		return getPointerLocation();
	}

	/**
	 * While adjusting, the caret sends no updates; they resume when adjusting ends.
	 */
	default void setAdjusting(boolean adjusting) {
		setUpdate(!adjusting);
	}

	/**
	 * A suspended caret neither follows edits nor paints until it is resumed; callers suspend it
	 * while a shape is deselected or the text under it changes, then put it back at an offset.
	 */
	default void setSuspended(boolean suspended) {
		setUpdate(!suspended);
		setPaintEnabled(!suspended);
	}

	/**
	 * After the text under the caret was laid out anew: the caret takes its bounds from the new
	 * layout and tells the editor's caret listeners, so what shows the caret's place follows.
	 */
	default void refreshEditor() {
		updateCaretBounds();
		fireCaretUpdate();
	}

	/**
	 * Whether the character format at the caret is kept for the next typed text when the caret
	 * moves; undo and redo of a shape edit record it with the selection and give it back.
	 */
	boolean isKeepStyle();

	void setAutoScroll(boolean autoScroll);

	/**
	 * Moves the dot to the offset and scrolls it into view; the selection is dropped.
	 */
	default void moveCaret(long offset) {
		moveCaret(offset, false, true, false, false);
	}

	default void moveCaret(long offset, boolean back) {
		moveCaret(offset, back, true, false, false);
	}

	default void placeDot(long offset) {
		placeDot(offset, false);
	}

	/**
	 * Drops the selection and leaves the caret at the dot.
	 */
	default void resetSelection() {
		resetSelection(getDot(), getDot());
	}

	/** Whether the dot stands after the mark, so the selection was made forward. */
	default boolean isForward() {
		return getDot() >= getMark();
	}

	/**
	 * Turns the selection so that it runs forward (the dot after the mark) or reversed (the dot
	 * before the mark); its ends stay where they are.
	 */
	default void setForward(boolean forward) {
		if (forward != isForward()) {
			setRange(getDot(), getMark(), isBack());
		}
	}

	/**
	 * Whether the caret is extending a selection: the dot moves while the mark stays, and the caret
	 * waits to blink until the dot comes to rest.
	 */
	boolean isExtending();

	void setExtending(boolean extending);

}
