package app.doc.util;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.attrs.AttributeSet2;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.editor.input.FormatController;
import app.jalsalio.JalsaLioData;
import app.text.core.edit.SelectionLayer;
import app.view.text.caret.CaretState;
import sheet.edit.CompoundEdit;

import java.awt.Font;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import javax.swing.Action;
import javax.swing.border.Border;

/**
 * The text view that edit actions, caret events and the view's helpers (hit state, pointer state,
 * input method support) work on: the text editor component (TextEditor implements it).
 */
public interface ActionContext {
    String getText();
    String getText(long index, long len);
    void select(long f, long s);
    boolean canEdit(long sel, long size);
    boolean canEdit(long sel, long size, int context);
    /** The bounds of the character at pos in the editor's coordinates. */
    Rectangle modelToView(long pos, boolean backward);
    int getViewType();
    AppContext2 getMainControl();
    void beginEdit();
    void beginEdit(CompoundEdit change);
    void endEdit(String presentationName);
    void endEdit(String undoString, String redoString, long caretPos, boolean arg3);
    boolean registerKeyAction(String strKeyStroke, Action action, int type);
    DocumentModel getDocument();
    CaretState getCaret();
    void setBorder(Border border);
    float getZoom();
    boolean isEmbedded();
    CellRef getInputAttributes();
    IShapeMediator getShapeMediator();
    IShapeMediator getShapeMediator(DocumentModel doc);
    Rectangle2D getObjectBounds(ISolidObject so, Point p);
    AppContext2 getContext();
    /** The table that holds the view's client data. */
    Hashtable getClientTable();
    long getCaretPosition();
    FormatController getController();
    SelectionStyler getSelectionStyler();
    int getViewMode();
    int getEditorType();
    float getZoomFactor();
    void endEdit();
    void beginUpdate();
    void endUpdate();
    CellRef getCellRef();
    void applySelectionStyle(AttributeSet2 attributes);
    void insertString(long pos, String text, CellRef attributes);
    JalsaLioData getContentHolder();
    void scrollTo(Point point);
    void scrollTo(int x, int y);
    void setCaret(CaretState caret);
    /** The layer that paints the view's selection (TextEditor.getSelectionLayer). */
    SelectionLayer getSelectionLayer();
    /** Puts layer in place of the view's selection layer (TextEditor.setSelectionLayer). */
    void setSelectionLayer(SelectionLayer layer);
    /** Keeps tracker as the view's object tracker (ObjectTracker.create). */
    void registerTracker(ObjectTracker tracker);
    /** Drops tracker if it is the view's object tracker (ObjectTracker.release). */
    void unregisterTracker(ObjectTracker tracker);

    // Of the component that the view is.
    Border getBorder();
    Font getFont();
    Color getForeground();
    Point getLocationOnScreen();
    void repaint();
    void setFocusTraversalKeysEnabled(boolean enabled);
    void addMouseListener(MouseListener l);
    void removeMouseListener(MouseListener l);
    void addMouseMotionListener(MouseMotionListener l);
    void removeMouseMotionListener(MouseMotionListener l);
}
