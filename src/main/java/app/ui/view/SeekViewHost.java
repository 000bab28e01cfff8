package app.ui.view;

import app.ui.kit.ScrollInfo;

/**
 * The view settings of one document window as its view menu and the macro object model see
 * them: the view mode (modes 0 and 2 are page aligned, 1 and 3 are not), the seek target (main
 * text, headers, footers, notes), the scroll state, the layout-ready and mark flags and the text
 * lock (app.control.ViewModeController).
 */
public interface SeekViewHost {

	/** The window's view mode, 0 to 3. */
	int getViewMode();

	/** Whether the view mode is page aligned (modes 0 and 2). */
	boolean isPageAligned();

	/**
	 * Moves between the page-aligned modes and their wide pair: 1 maps 0 to 2 and 1 to 3, 0 maps
	 * them back.
	 */
	void shiftViewMode(int dir);

	/** Steps between the page-aligned pair and the unaligned pair, backward or forward. */
	void stepViewMode(boolean backward);

	/** The index of the seek target in the window's seek settings. */
	int getSeekIndex();

	/** The window's scroll state. */
	ScrollInfo getScrollInfo();

	/** Sets the index of the seek target in the window's seek settings. */
	void setSeekIndex(int index);

	/** Whether the window's layout is ready. */
	boolean isLayoutReady();

	/** Marks the window's layout ready or not. */
	void setLayoutReady(boolean v);

	/** Moves the caret to the part of the document of this seek kind. */
	void seekTo(int kind);

	/** The seek kind of the part of the document the caret is in; 0 for the main text. */
	int getSeekKind();

	/** Sets the window's mark flag. */
	void setMarkFlag(boolean flag);

	/** The window's mark flag. */
	boolean isMarkFlag();

	/** Locks or unlocks the document's text. */
	void setTextLocked(boolean lock);

	/** Whether the document's text is unlocked. */
	boolean isTextUnlocked();

	/** Applies or clears the view attribute 476 at the point of the window's cursor. */
	void applyAttr476(boolean flag);
}
