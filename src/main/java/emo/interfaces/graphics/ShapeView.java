package emo.interfaces.graphics;

import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import java.awt.Cursor;
import java.awt.geom.Point2D;
import javax.swing.JComponent;

/**
 * The view a document's shapes are shown and edited in: its mediator, scale and location, the
 * shape being edited, and the editing states (picture clip, line edit, ink marks, drag and drop).
 */
public interface ShapeView {
	IShapeMediator getMediator();
	int getAppType();
	void setPictureClip(boolean b);
	boolean isPictureClip();
	void setIsPCChange(boolean b);
	void stopEdit();
	void stopEdit(ISolidObject iSolidObject);
	double getViewScale();
	boolean isEditing();
	Point2D getViewLocation();
	Point2D getViewLocation(ObjectMediatorHub objectMediatorHub0, SheetModel2 sheetModel21, int i2);
	JComponent getComponent();
	ISolidObject getEditObject();
	int getEditMode();
	void beginEdit();
	void beginEdit(ISolidObject iSolidObject);
	boolean isPCChange();
	double getWHScale();
	JComponent getEditor();
	boolean isInkMark();
	void setInkMark(boolean b);
	boolean isDndDragging();
	boolean isDraging();
	void stopMedia(boolean b);
	void setCursor(Cursor cursor);
	boolean isNeedInsertLink();
	void recalcTextBox(ISolidObject iSolidObject0, int i1);
	boolean isLineEdit();
	void setNeedInsertLink(boolean b);
	void setLineEdit(boolean b);
	void repaint(ISolidObject[] iSolidObject0, boolean b1);
	boolean isDrawAbsorb();
	void setDndDragging(boolean b);

	/**
	 * Sets the drag-and-drop state together with the mouse modifiers of the press that began it
	 * (-1 where none); views that keep no modifiers take only the state.
	 */
	default void setDndDragging(boolean b, int modifiersEx) {
		setDndDragging(b);
	}
	void changeEditorBackground();
	void resetEditorBounds();
	boolean isInsertMark();
	void setInsertMark(boolean b);
	void setChanged(boolean b);
	void stopChartEdit();
	void setDragState(boolean b);
	boolean isNeedInsertInkMarkLater();
	void insertInkMarkNow();
	void setChartEdit(boolean b);
	Point2D getViewLocation(ObjectMediatorHub p0, int p1, int p2);

	/**
	 * Asks for the view to be painted again once the events waiting now are done (a repaint
	 * request, not an immediate paint), as after each step of a drag or a timer.
	 */
	default void repaintDelay() {
		getComponent().repaint();
	}
}
