package g.a9.a.menu;

/**
 * The state the scrolling of a document view shares between its scroll bars, caret and layout,
 * so that one does not react to a scroll another is making: set while the scroll is going on.
 */
public final class ScrollViewport {

	private ScrollViewport() {
	}

	/** The scroll bars are being updated from the view. */
	public static boolean updating;
	/** A scroll is being carried out. */
	public static boolean inProgress;
	/** The caret is moving and scrolls the view along. */
	public static boolean caretMoving;
	/** The view is busy laying out and takes no scroll. */
	public static boolean busy;
	/** The user is dragging or pressing a scroll bar. */
	public static boolean scrolling;
	/** The program scrolls, not the user. */
	public static boolean programmaticScroll;
	/** A page was scrolled by the keys or the bar's track. */
	public static boolean pageScrolled;
	/** The bar's track is being pressed. */
	public static boolean trackScrolling;
	/** A scroll waits until the layout is done. */
	public static boolean scrollPending;
	/** The selection grows instead of collapsing (set on entry to a drag from the top margin). */
	public static boolean topMargin;
}
