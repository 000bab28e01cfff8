/*
 * Declares one document window as a macro sees it: set and get pairs for size and place, set and
 * is pairs for what the view shows, the active cell and selection, links to the windows around it,
 * and AWT component and focus listeners. Size and place can be set together through setSize and
 * setPosition or one edge at a time through setHeight, setWidth, setLeft and setTop.
 */
package app.api.macro;

import tools.word.model.DocumentBody;
import app.doc.util.TextEditor;
import app.ui.view.SeekViewHost;
import emo.doors.Document2;
import emo.interfaces.ss.ma.CellEntryList;
import emo.interfaces.ss.ma.SheetEntry;
import emo.interfaces.ss.ma.MRange;
import emo.interfaces.ss.ma.SheetCollection;
import emo.system.ActionInfo;
import java.awt.Color;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;

/**
 * One document window as the macro object model sees it: its place and size, what it
 * shows, its selection and its neighbours (app.control.SheetWindow).
 */
public interface MacroWindow {

	void setSize(int width, int height);
	/**
	 * Top comes before left here, the reverse of the x-then-y order that setSize follows with
	 * width and height.
	 */
	void setPosition(int top, int left);
	void setState(int state);
	boolean activate();
	void setSelectable(boolean selectable);
	boolean isVisible();
	void close();
	String getTitle();
	void setTitle(String title);
	Document2 getDocument();
	DocumentBody getDocumentView();
	SheetCollection getSheet();
	SeekViewHost getMenu();
	WindowSettings getSettings();
	WindowFormat getFormat();
	MacroWindow getActiveWindow();
	/**
	 * getPreviousWindow and getNextWindow return MacroWindow objects, so a caller can step from
	 * window to window.
	 */
	MacroWindow getPreviousWindow();
	MacroWindow getNextWindow();
	SheetEntry getScrollModel();
	CellEntryList getScrollBarModel();
	void setShowRuler(boolean visible);
	boolean isShowHeaders();
	void setShowGrid(boolean visible);
	boolean isShowGrid();
	void setShowBorders(boolean visible);
	boolean isShowBorders();
	void setShowTabs(boolean visible);
	boolean isShowTabs();
	void setShowPageBreaks(boolean visible);
	boolean isShowPageBreaks();
	void setShowFormulas(boolean visible);
	boolean isShowFormulas();
	void setShowNotes(boolean visible);
	boolean isShowNotes();
	void setResizable(boolean resizable);
	boolean isResizable();
	/**
	 * Column comes before row here, while the active cell is read and set through separate row and
	 * column calls.
	 */
	void selectCell(int col, int row, boolean extend);
	boolean isProtected();
	void setBackgroundColor(Color color);
	Color getBackgroundColor();
	int getHeight();
	void setHeight(int height);
	int getWidth();
	void setWidth(int width);
	int getLeft();
	void setLeft(int left);
	int getTop();
	void setTop(int top);
	int getIndex();
	void setName(String name);
	String getName();
	/**
	 * Each axis is converted by its own call, so X and Y need not scale alike.
	 */
	int pointsToScreenX(int points);
	int pointsToScreenY(int points);
	ActionInfo getInternalFrame();
	MRange getSelection();
	int getActiveRow(boolean logical);
	int getActiveColumn(boolean logical);
	void setActiveRow(int row);
	void setActiveColumn(int column);
	boolean isActive();
	/**
	 * Lock, lock mask and zoom each take the TextEditor they apply to, so they belong to that
	 * editor rather than to the window.
	 */
	boolean isLocked(TextEditor shape);
	void setLocked(TextEditor shape, boolean locked);
	long getLockMask(TextEditor shape);
	void setZoom(TextEditor shape, long zoom);
	int getZIndex();
	int getHeaderWidth();
	void setHeaderWidth(int width);
	int getHeaderHeight();
	void setHeaderHeight(int height);
	/**
	 * These follow the AWT add and remove pattern, so a listener is removed by passing the same
	 * object that was added.
	 */
	void addComponentListener(ComponentListener listener);
	void removeComponentListener(ComponentListener listener);
	void addFocusListener(FocusListener listener);
	void removeFocusListener(FocusListener listener);
	boolean isPrintPreview();
	void setPrintMode(boolean value);
}
