package emo.interfaces.ss.ma;

import app.model.attr.AttributeSink;
import app.ui.listener.DrawListener;
import app.text.attrs.FontAttributes;
import app.ui.listener.FormatListener;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import java.util.Vector;

/**
 * The sheets of one workbook, as a collection that the macro object model walks and edits.
 * app.sheet.selection2.WorkbookBridge implements it.
 */
public interface SheetCollection {
    SpreadsheetView getActiveSheet();
    MWorksheet createSheet();
    MWorksheet getSheetAt(int index);
    MWorksheet[] getSheetRange(int index, int count, byte mode);
    boolean removeSheets(String[] names);
    void moveToNewWorkbook(String[] names);
    void moveSheets(String[] names, String workbookName, String targetSheetName);
    Workbook2 copySheetsToNew(String[] names);
    void copySheets(String[] names, String workbookName, String targetSheetName);
    boolean setSheetLocked(String sheetName, boolean flag);
    void setRangeHidden(String[] names);
    void setCurrentCell(int index);
    void setCurrentCellByName(String name);
    void hideSelection();
    boolean setCellFormat(String sheetName, String format);
    MWorksheet[] getAllSheets();
    MWorksheet getCurrentSheet();
    void setZoomLevel(int zoom);
    SheetEditor getSheetEditor();
    void setFormatListener(FormatListener listener);
    void setSortListener(AttributeSink attrSink);
    void setChangeListener(FontAttributes attrAppend);
    void setDrawListener(DrawListener listener);
    int getSheetCount();
    boolean isSaveEnabled();
    void setSaveEnabled(boolean flag);
    void setPageSetup(boolean isAllSheet, int headRows, int headColumns, String range, boolean isEditLock, boolean isChangeTrack);
    boolean isEditLocked();
    boolean isDirty();
    int getSheetIndex(String sheetName);
    MWorksheet getCellByIndex(int index);
    MWorksheet getCellById(int id);
    MWorksheet getCellByName(String name);
    String[] getCellNames();
    MWorksheet toWorksheet(SheetModel2 sheet);
    boolean canPasteRange(SearchOptions range);
    void pasteRange(SearchOptions range);
    void setProtection(boolean isProtection);
    MNames getCellList();
    void flush();
    StyleRegistry getRowSet();
    boolean hasUnsavedChanges();
    void clearSelection();
    void refreshView();
    void setReadOnly(boolean readOnly);
    boolean hasData();
    boolean protectWorkbook(final boolean protectStructure, final boolean protectWindow, final String password);
    boolean isSheetProtected();
    boolean isWorkbookProtected();
    Vector findCells(final String s, final boolean matchCase);
    boolean applyFilter(String password);
    void exportFile(int type, String fileName, String formatName, String savePath1, String savePath2, Object ep) throws Exception;
    void endEdit();
    void recalculate();

    /**
     * Makes the named sheet the only selected one.
     */
    void selectSheet(String name);

    String[] getSelectedSheetNames();

    void setSelectedSheets(String[] names);
}
