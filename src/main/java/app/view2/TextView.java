/*
 * Declares an editable text view with a caret and selection, undo and redo, input-method handling,
 * font and alignment settings, and shape editing through IShapeMediator. As a SymbolListener it
 * receives symbol and font insertions, and it also inherits GrabTextHandler. It is bound to an
 * AppContext2 through bindModel and to a PageView through setPageView. Each item operation, such
 * as select, insert, remove, cut, paste, order and the setItem setters, takes an AppContext2 as
 * the item it acts on.
 */
package app.view2;

import app.symbol.SymbolListener;
import emo.doors.DoorData;
import emo.enative.GrabTextHandler;
import emo.interfaces.graphics.IShapeMediator;
import emo.system.AppContext2;
import emo.system.link.ClipItem;
import sheet.edit.UndoManager2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.im.InputMethodRequests;

import javax.swing.text.Keymap;

public interface TextView extends SymbolListener,GrabTextHandler {

	public abstract void bindModel(AppContext2 appContext2);
	
	public abstract boolean isEditable();
	
	public abstract void refresh();
	
	public abstract boolean isSelected();
	
	public abstract void setFocusable(boolean focusable);
	
	public abstract void selectItem(AppContext2 item);
	
	public abstract boolean hasItem(AppContext2 item);
	
	public abstract void setItemIndex(AppContext2 item, int index);
	
	public abstract void removeItem(AppContext2 item);
	
	public abstract void insertItem(AppContext2 item);

	public abstract boolean isDirty();

	/**
	 * Paired with getPageView. getPageModel is a second getter with the same PageView return type.
	 */
	public abstract void setPageView(PageView view);

	public abstract PageView getPageView();

	public abstract void paintComponent(Graphics g);

	public abstract void drawLine(int arg0, int arg1, int arg2, Graphics2D g2d);

	/**
	 * Both onInsert methods are restated from a parent interface and receive their arguments as
	 * strings.
	 */
	@Override
	public abstract void onInsert(String symbolId, String uri);
	@Override
	public abstract void onInsertFont(String arg0, String arg1, int arg2);

	public abstract void setAlignment(int arg0);

	public abstract void clearSelection();

	public abstract void applyStyle(DoorData arg0, short arg1);

	public abstract void setFontSize(short arg0);

	public abstract void insertChar(char arg0);

	/**
	 * insertChar, insertText and insertTextAt take chars. getCharCodes, setCharCodes and
	 * replaceChars instead pass characters as short arrays.
	 */
	public abstract void insertText(char[] arg0);

	public abstract void insertTextAt(char[] arg0, int arg1);

	public abstract void addShapes(ViewItem[] arg0);

	public abstract void removeShapes(ViewItem[] arg0);

	public abstract void setZoom(int arg0);

	public abstract void drawRect(int arg0, int arg1, int arg2, int arg3, int arg4);

	public abstract int getLineHeight(int arg0);

	public abstract void setTitle(String arg0);

	public abstract void undo();

	public abstract void cutItem(AppContext2 arg0);

	public abstract void pasteItem(AppContext2 arg0);

	public abstract void redo();

	public abstract void selectAll();

	/**
	 * canUndo and canRedo let a caller check availability before calling undo or redo.
	 */
	public abstract boolean canUndo();

	public abstract boolean canRedo();

	public abstract void updateLayout();

	public abstract int getCaretPosition();

	public abstract int getSelectionStart();

	public abstract int getSelectionEnd();

	public abstract void setLocation(int arg0, int arg1);

	public abstract void processInputMethodEvent(InputMethodEvent arg0);

	public abstract void handleInputMethodText(InputMethodEvent arg0);

	/**
	 * In AWT, a component's getInputMethodRequests supplies the object that an input method
	 * queries for on-the-spot editing. Both getters here return that type.
	 */
	public abstract InputMethodRequests createInputMethodRequests();

	public abstract InputMethodRequests getInputMethodRequests();

	public abstract void handleFocusChange(FocusEvent arg0);

	public abstract void scrollToCaret();

	public abstract void setOvertype(boolean arg0);

	public abstract boolean isWrapping();

	public abstract void setWrapping(boolean arg0);

	/**
	 * Returns characters as short codes, not chars; setCharCodes and replaceChars take the same
	 * short form.
	 */
	public abstract short[] getCharCodes();

	public abstract void setCharCodes(short[] arg0, boolean arg1);

	public abstract int getTextLength();

	public abstract void setTextLength(int arg0);

	public abstract void replaceChars(int arg0, short[] arg1);

	public abstract void setLabel(String arg0);

	public abstract void setScale(float arg0);

	public abstract Point getCaretforIME();

	public abstract void setKeymap(Keymap arg0);

	public abstract void setStyleSheet(UndoManager2 arg0);

	public abstract boolean isPrintable();

	public abstract boolean canInsertAt(ViewItem arg0, int arg1);

	public abstract PageView getPageModel();

	public abstract void setPageIndex(int arg0);

	public abstract void setItemOrder(AppContext2 arg0, int arg1);

	public abstract void getItemBounds(AppContext2 arg0);

	public abstract void moveShape(IShapeMediator arg0, int arg1, int arg2, boolean arg3);

	public abstract void selectShape(IShapeMediator arg0);

	public abstract void groupShape(IShapeMediator arg0);

	public abstract void ungroupShape(IShapeMediator arg0);

	/**
	 * Returns the pasted content as ViewItems, the same array type that addShapes and removeShapes
	 * take.
	 */
	public abstract ViewItem[] pasteClipItem(ClipItem arg0, DoorData arg1);

	public abstract void setItemScale(AppContext2 arg0, float arg1);

	public abstract void setItemVisible(AppContext2 arg0, boolean arg1);

	public abstract void setItemLocked(AppContext2 arg0, boolean arg1);

	public abstract void setItemSelected(AppContext2 arg0, boolean arg1);

	public abstract void setItemLayer(AppContext2 arg0, int arg1);

	/**
	 * The only item setter that takes both an int and a Color after the item.
	 */
	public abstract void setItemFill(AppContext2 arg0, int arg1, Color arg2);

	public abstract void setItemBorderColor(AppContext2 arg0, Color arg1);

	public abstract void setItemTextColor(AppContext2 arg0, Color arg1);

	public abstract void setItemName(AppContext2 arg0, String arg1);

	public abstract void setItemFlag(AppContext2 arg0, int arg1, boolean arg2);

	/**
	 * Returns the model as an untyped Object, so callers cast to whatever the implementation
	 * holds.
	 */
	public abstract Object getModel();
	
}
