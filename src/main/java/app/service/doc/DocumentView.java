/*
 * Declares the operations a document view must offer the document service, with no code of its
 * own: every member is abstract, so all state and behaviour live in the implementing class.
 * Several operations come in matched pairs: a getter with its setter, an add with its remove, and
 * a range setter taking long bounds beside a ByIndex form taking int indexes.
 */
package app.service.doc;

import g.a9.a.menu.DocumentTarget;
import java.io.File;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeListener;

/**
 * A document view as the document service drives it: zoom and display mode, scroll position,
 * selection, visible, highlight and draw ranges, toolbars, ruler, grid and margin display, page
 * size and layout. DocumentViewAdapter adapts a text editor to it.
 */
public interface DocumentView {

	void resetView();

	void setDisplayMode(int mode);

	void setScrollPosition(int a, int b);

	void setSelectionRect(int a, int b, int c, int d);

	int getLayoutValue(int a);

	int getPageIndex();

	int getPageCount();

	void setFloatOption(int a, float b);

	float getFloatOption(int a);

	void setToolbarValue(int a);

	void setToolbarEnabled(boolean a);

	void setToolbarVisible(boolean a);

	void setToolbarAttached(boolean a);

	void setOptionFlag(int a, boolean b);

	void setLayoutMode(int a);

	int getLayoutMode();

	void setBackgroundMode(int a);

	/**
	 * The highlight takes a CellFormatInfo, the same type that createRange builds from two long
	 * bounds.
	 */
	void setRangeHighlight(CellFormatInfo a, long b, long c);

	CellFormatInfo createRange(long a, long b);

	void setFitWidth(boolean a);

	void fitToPage();

	void fitToWidth();

	void rotateLeft();

	void rotateRight();

	/**
	 * Bounds are read and written as the same PageSettings type, so a value from the getter can be
	 * passed back to the setter.
	 */
	PageSettings getContentBounds();

	void setContentBounds(PageSettings a);

	void setAutoScroll(boolean flag);

	void setSmoothScroll(boolean flag);

	/**
	 * Each range kind (visible, selection, highlight, text selection, draw) has two setters: this
	 * form takes long bounds, and its ByIndex sibling takes int start and end indexes.
	 */
	void setVisibleRange(long start, long end);

	void setVisibleRangeByIndex(int start, int end);

	void setSelectionRange(long a, long b);

	void setSelectionRangeByIndex(int start, int end);

	void setHighlightRangeByIndex(int start, int end);

	void setHighlightRange(long start, long end);

	int getVisiblePageIndex();

	void setStatusVisible(boolean a);

	void setTextSelection(long a, long b);

	void setTextSelectionByIndex(int start, int end);

	void setDrawRange(long a, long b);

	void setDrawRangeByIndex(int start, int end);

	void setRulerVisible(boolean a);

	boolean isRulerVisible();

	void setContextMenu(JPopupMenu a);

	JPopupMenu getContextMenu();

	JComponent getComponent();

	void setLocked(boolean a);

	void setReadOnly(boolean a);

	void setEditable(boolean a);

	/**
	 * Each of these is-getters has a matching set-method just below it for the same display flag.
	 */
	boolean isShowGrid();

	boolean isShowMargin();

	boolean isShowHeader();

	boolean isShowFooter();

	boolean isShowLabels();

	void setShowLabels(boolean a);

	void setShowGrid(boolean a);

	void setShowMargin(boolean a);

	void setShowHeader(boolean a);

	void setShowFooter(boolean a);

	/**
	 * Selection listeners are ChangeListeners and format listeners are DocumentTargets; each kind
	 * has its own add and remove pair.
	 */
	void addSelectionListener(ChangeListener a);

	void removeSelectionListener(ChangeListener a);

	void setSnapToGrid(boolean a);

	boolean isSnapToGrid();

	void addFormatListener(DocumentTarget a);

	void removeFormatListener(DocumentTarget a);

	void showFindBar();

	void showReplaceBar();

	void setPageScale(int a, int b);

	boolean isDocumentEditable();

	void reflowContent(boolean flag);

	void setGridStyle(boolean flag, int a);

	void setLineStyle(boolean flag, int a);

	void setMargin(int a);

	void setBorderStyle(boolean flag, int a);

	void setSelectionEnabled(boolean flag);

	boolean isDocumentOpen();

	void setPageWidth(int pageWidth);

	void setPageHeight(int pageHeight);

	void refreshPages();

	File exportImageFile();

	void updateLayout();

	void executeCommand(Command a, int b);

	/**
	 * The left and right values are ints, and their setters close the interface.
	 */
	int getLeftValue();

	int getRightValue();

	void setLeftValue(int leftValue);

	void setRightValue(int rightValue);
}
