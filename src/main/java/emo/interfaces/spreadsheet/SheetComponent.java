package emo.interfaces.spreadsheet;

import emo.doors.Disposable;
import emo.doors.Document2;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import javax.swing.JComponent;
import sheet.edit.ActionList;

/**
 * A sheet embedded in another document and edited in place: its editor, the sheet model, the rows
 * and columns it shows, and its content size.
 */
public interface SheetComponent extends Disposable {
	JComponent getEditor();
	SheetModel2 getSheetModel();
	void setRowCount(int i);
	void setColumnCount(int i);
	int getRowCount();
	int getColumnCount();
	float getOffsetX();
	float getOffsetY();
	void repaint2();
	void setSolidObject(Object o);
	Object getSolidObject();
	Object getData();
	void setSheetIndex(int i);
	void setRowHeight(int i);
	Object endEdit(JComponent jComponent);
	boolean isResized();
	Object getOwner();
	void setSheetId(int i);
	void setRangeEnd(int i);
	Object getContentWidth(boolean b);
	Object getContentHeight(boolean b);
	SheetModel2 getCell();
	void setCell(SheetModel2 sheetModel2);
	void copySheets(SpreadsheetView spreadsheetView0, int[] i1);

	/** Sets the width scale, in percent of the natural size. */
	void setWidthScale(float percent);

	/** The width scale; with zoom, multiplied by the view's zoom. */
	float getWidthScale(boolean zoom);

	/** The height scale; with zoom, multiplied by the view's zoom. */
	float getHeightScale(boolean zoom);

	/** The offset of the shown content at the given scale. */
	float getOffsetZoom(float scale);
	void setPageCount(int count);
	int getPageCountValue();
	int getContentType();

	/** Paints the embedded sheet into the given bounds, rotated and scaled. */
	void paint(Graphics g, float x, float y, float width, float height, float rotateRad, int type,
			float scaleX, float scaleY, boolean selBorder, int color, boolean page);
	boolean canEdit();

	/** Starts editing in place inside parent, over the given bounds. */
	void beginEdit(JComponent parent, float x, float y, float width, float height, double delta, float startscale);
	void stopEdit(JComponent parent);

	/** Ends editing and returns the edits made, to be undone as one. */
	ActionList finishEdit(JComponent component);
	boolean isEditable();
	boolean isEditing();
	int getClickMode();
	void clearContent();
	boolean hasContent();
	void applyFormat(int kind);
	void fireAttrChange(int type);

	/** A picture of the content, as shown when not editing. */
	Image getImage();

	/** Sets the workbook the embedded sheet comes from. */
	void setRange(Document2 doc);
	void resetSize(float width, float height);
	void resetSize(float x, float y, float width, float height, double scale);
	void setSize(int width, int height);
	int getIndex();
	void setIndex(int index);
	float getScaledValue(float value);
	SheetComponent withScale(float px);
	void setMode(int index);
	int getMode();
	void setOrigin(int x, int y);
	void setVisible(boolean flag);
	void dispose();
	void reset();

	/** Hands a mouse event on to the sheet being edited in place. */
	void dispatchEvent(MouseEvent e, JComponent parent, float x, float y, float width, float height, double delta,
			float startscale, float percent);
	Point2D getEditorOffset();
	void paintBounds(SpreadsheetView editor, int[] selectIndexes);
}
