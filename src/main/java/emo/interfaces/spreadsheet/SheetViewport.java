package emo.interfaces.spreadsheet;

import emo.doors.Document2;
import emo.system.AppContext2;

/**
 * The part of a sheet a view or printed page shows: the rows and columns from first to last, the
 * scale and rotation, and whether headers and grid lines show.
 */
public interface SheetViewport {
	int getScale();
	SheetModel2 getSheet();
	float getScaleY();
	int getTop();
	int getBottom();
	boolean needsCellPaint();
	int getLeft();
	int getRight();
	void setTop(int i);
	void setBottom(int i);
	int getScaleX();
	void setLinked(boolean b);
	Object getInt(int i);
	boolean isUniformScale();
	Document2 getDocumentId();
	boolean isPrintable();
	int getFirstColumn();
	int getFirstRow();
	int getLastColumn();
	int getLastRow();
	SheetModel2 getSheetIndex();
	void setInt(int i0, int i1);
	boolean needsRepaint();
	/** Points the link at the document of the given name and registers it with that document's sheet. */
	void drawCaption(AppContext2 appContext, String newName);
	void setScale(float f);
	void setShowHeaders(boolean b);
	void setShowGrid(boolean b);
	void setRotation(int i);
	void setUniformScale(boolean b);
	int getRotation();
	boolean isForPrint();
	Object getViewWidth();
	Object getViewHeight();
	Object getHeight();
	boolean hasFixedWidth();
	Object getWidth();
	void setVisible(boolean b);
	void open();
	int getFlagValue();
	Object getWidthPx();
	Object getHeightPx();
	void setRight(int i);
	void setLeft(int i);
	int getIdIndex(int i);
	void activate();
	int getAlignX();
	int getAlignY();
	void setAutoFit(boolean b);
	void setHeaderRow(boolean b);
	void setRowOffset(int i);
	void setColOffset(int i);
	void setTextCells(char[][] c);
	void setAutoHeight(boolean b);
	void dispose();
	Object getSettingsHolder();
	Object getCursorCell();
	boolean isOpen();
	void setScaleX(float f);
	void setScaleY(float f);
	boolean isTextMode();
	Object getTextLines();
	int getOffsetX();
	int getOffsetY();
	void setPaintScale(float f);
	Object scaledWidth(float f);
	Object scaledHeight(float f);
	void setPaintState(int i);
}
