package emo.enative;

import java.io.File;

/**
 * Bridge to the native PDF engine (PDFium, library EPDF), which is not shipped with the program.
 * USE_PDFIUM is 0 when the library loaded and -1 when it did not; the PDF view checks it and,
 * without the library, renders through its Java engine, so none of the natives below is called.
 * Every document is addressed by the handle hDoc that open fills in; the engine reports back
 * through call.
 */
public abstract class EPDF {

	public static final int USE_PDFIUM;

	static {
		boolean loaded = false;
		if (ENativeMethods.getOSType() == 1) {
			loaded = ENativeMethods.loadLib("/EPDF.dll", "EPDF", false);
		} else if (ENativeMethods.getOSType() == 2) {
			// Only a library file under the library home is used on OS type 2.
			String filePath = ENativeMethods.getLibHome().concat("/EPDF.so");
			if (new File(filePath).exists()) {
				try {
					System.load(filePath);
					loaded = true;
				} catch (UnsatisfiedLinkError e) {
				}
			}
		}
		USE_PDFIUM = loaded ? 0 : -1;
	}

	/** Native document handle; 0 while no document is open. */
	public long hDoc;

	/**
	 * Opens a document into hDoc, shown in window hwnd. Mode 0 takes source as a file path, mode 1
	 * as a byte array. Returns 0 on success and 4 when the password is missing or wrong.
	 */
	public native int open(long hwnd, Object source, String password, int mode);

	/**
	 * Called by the engine: n 0 and 1 move the vertical and horizontal scroll bar to value, 2 asks
	 * for the view state to be applied, 3 for a repaint, 4 follows a mouse press, 5 tracks the mouse.
	 */
	protected abstract void call(int n, int value);

	/** Sets (n positive) or clears (n negative, as a mask) status bits; 8 closes the document. */
	protected static native void status(long hDoc, int n);

	protected static native void refresh(long hDoc, long hwnd);

	/**
	 * Fills info with the view state: index 0 to 3 the view size and position, 4 and 5 the image
	 * size, 6 the current page, 7 and 8 the zoom mode and percent.
	 */
	protected static native void getViewInfo(long hDoc, int[] info);

	protected static native void bounds(long hDoc, int screenX, int screenY, int width, int height,
			int visibleX, int visibleY, int visibleWidth, int visibleHeight);

	protected static native void fillImage(long hDoc, int[] pixels, int[] info);

	protected static native void printPage(long hDoc, int page, int[] pixels, int width, int height, int rotate);

	public static native int pageCount(long hDoc);

	/** Returns width and height of a page, rotated by the view when rotated is true. */
	public static native float[] pageSize(long hDoc, int page, boolean rotated);

	public static native void gotoPage(long hDoc, int page);

	/** Sets the zoom in percent; 0 to 2 pick a fit mode. Returns the zoom in percent. */
	public static native int zoom(long hDoc, int percent);

	public static native void rotate(long hDoc, int degrees);

	/** Scrolls to x and y; -1 leaves that axis unchanged. */
	public static native void scroll(long hDoc, int x, int y);

	/**
	 * Lays out the document for a viewport of width by height and puts the view size into
	 * cache[0] and cache[1]. Returns whether the content is wider than the viewport.
	 */
	public static native boolean peek(long hDoc, int width, int height, int scrollBarWidth, int[] cache);

	/** Returns the child bookmarks of bookmark (0 for the top level), or null when there are none. */
	public static native long[] getBookmark(long hDoc, long bookmark);

	public static native String getTitle(long hDoc, long bookmark);

	public static native void gotoBookmark(long hDoc, long bookmark);

	/** Searches one page for text with the given flags and returns the number of hits. */
	public static native int search(long hDoc, int page, String text, int flags);

	/**
	 * Works on the search hits: op 3 returns the text of hit index on page, 2 selects it; -1 and -2
	 * clear the hits.
	 */
	public static native Object searchInfo(long hDoc, int page, int index, int op);
}
