package emo.interfaces.spreadsheet;

import app.doors.model.ViewHandle;
import app.imagecache.DocumentModel;
import app.props.CellAddress;
import emo.doors.Document2;
import emo.file.print.PageSetup;
import emo.system.AppContext2;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The part of a sheet a view or printed page shows: the rows and columns from first to last, the
 * scale and rotation, and whether headers and grid lines show.
 */
public interface SheetViewport {
	float getScale();
	SheetModel2 getSheet();
	float getScaleY();
	int getTop();
	int getBottom();
	boolean needsCellPaint();
	int getLeft();
	int getRight();
	void setTop(int i);
	void setBottom(int i);
	float getScaleX();
	void setLinked(boolean b);
	Object getInt(int i);
	boolean isUniformScale();
	Document2 getDocumentId();
	boolean isPrintable();
	int getFirstColumn();
	int getFirstRow();
	int getLastColumn();
	int getLastRow();
	int getSheetIndex();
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
	int getWidthPx();
	int getHeightPx();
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
	/** The address of the range the viewport shows. */
	CellAddress getAddress();
	int getHAlign();
	int getVAlign();
	int getGapX();
	int getGapY();
	boolean isWholeRow();
	char[][] getTextCells();
	int getMode();
	void setHAlign(int hAlign);
	void setVAlign(int vAlign);
	void setGapX(int gapX);
	void setGapY(int gapY);
	boolean isBordered();
	void setBordered(boolean bordered);
	boolean isClipped();
	void setClipped(boolean clipped);
	void setMode(int mode);
	boolean isVisible();
	String getCaption();
	String getSheetName();
	void setSheetIndex(int sheetIndex);
	void setKindCode(int kind);
	int getKindCode();
	boolean isEditable();
	void setEditable(boolean editable);
	float computeWidth(float scale);
	float computeHeight(float scale);
	float getExpandedWidth(float scale);
	float getExpandedHeight(float scale);
	/** Selects the shown range in its sheet. */
	void selectInSheet();
	int getOutlineLevel();
	float measureHeight(float scale);
	float computeSpan(float scale);
	int getSpan();
	/** A copy of this viewport over the given source. */
	SheetViewport cloneAs(Object source);
	void setWithHeader(boolean withHeader);
	boolean isWithHeader();
	/** The rows repeated on every page, from and to. */
	void setRepeatRows(int from, int to);
	/** The columns repeated on every page, from and to. */
	void setRepeatCols(int from, int to);
	int getRepeatFrom();
	int getRepeatTo();
	int getColRepeatFrom();
	int getColRepeatTo();
	boolean isAutoHeight();
	void setWholeRow(boolean wholeRow);
	int[][] getRowLayout();
	void setRowHeight(int index, int height, DocumentModel doc);
	void setAttribute(int key, int value);
	int getAttribute(int key);
	String getSavedName();
	boolean isSuppressed();
	void setSuppressed(boolean suppressed);
	/** Drops the cached sizes, so they are measured again when next read. */
	void invalidateCache();
	void setPixelLeft(int value);
	void setPixelTop(int value);
	void setPixelRight(int value);
	void setPixelBottom(int value);
	void setPixelY(int value);
	void setPixelX(int value);
	int getPixelX();
	int getPixelY();
	int getPixelLeft();
	int getPixelTop();
	int getPixelRight();
	int getPixelBottom();
	int getRowOffset();
	int getColOffset();
	void setSizeRatio(float ratio);
	void reset();
	/** Sets the shown sheet, range, repeated rows and columns, scale and page setup at once. */
	void applyPageSetup(SpreadsheetView sm, int sheetIndex, int fromRow, int fromCol, int endRow, int endCol,
			int repeatRowFrom, int repeatColFrom, int repeatRowTo, int repeatColTo, float scale, PageSetup pageSetup);
	int getViewIndex();
	void setViewIndex(int index);
	void attachViewHandle(ViewHandle viewHandle);
	/** The part of the viewport between the columns, on the left or the right side of a split. */
	SheetViewport getRowSlice(int startCol, int endCol, boolean left);
	/** The part of the viewport between the rows. */
	SheetViewport getColumnSlice(int startRow, int endRow);
	void paintCell(SpreadsheetView sheet, Graphics g, Rectangle bounds, boolean selected, float scale);
	void paintRect(SpreadsheetView sheet, Graphics g, Rectangle rect, boolean grid, float scaleX, float scaleY, int clip);
	int fitRows(int idx, int width);
	void attachContainer(Container container);
}
