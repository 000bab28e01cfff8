/*
 * Declares the operations of a cell table as abstract methods only, with no shared state or fixed
 * call order. Most queries take a long document offset and answer a sheet, a cell type, a row or
 * column, counts or spans. Other methods return text runs by row and column or by offset, and hook
 * into edits such as insert, remove, paste, copy, text replacement and disposal.
 */
package app.style2;

import app.attrs.RowSpanElement;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;
import emo.doors.DoorData;
import emo.system.link.ClipItem;

/**
 * A table that maps the offsets of a document onto the rows of a sheet. RowCellTable implements it.
 */
public interface CellTable {
    DoorData getSheet(long offset);

    int getCellType(long offset);

    int getDefaultHeight(long offset);

    DoorData getSheetFor(long offset);

    int getCellRow(long offset);

    int getCellColumn(long offset);

    int getRowCount(long offset);

    int getLeftCount(long offset);

    int getRightCount(long offset);

    void initializeFirstRow();

    void updateRows(TextEvent e, RowSpanElement exclude);

    TextRun getCell(int row, int col);

    int getSpan(long offset);

    int findIndexIn(long offset);

    RowSpanElement getRowCell(long offset, int index);

    int getRowLength(long element);

    LayoutNode[] getRanges(TextEvent e, LayoutNode node);

    int getCellSpan(long offset);

    /**
     * This and getRowEnd take the document as an argument, together with a long element value
     * rather than an offset.
     */
    long getPosition(DocumentModel doc, long element);

    long getRowEnd(DocumentModel doc, long element);

    boolean isEditable(long start, long end, TextEvent e, short flag);

    TextRun getCellAtOffset(long offset);

    boolean isValid();

    /**
     * The hooks from here to onCopy take either a new text run, a start and end offset, or an
     * offset with a clipboard item.
     */
    void onInsert(TextRun newValue);

    void onRemove(long start, long end);

    void onPaste(long offset, ClipItem item);

    void onCopy(long offset, ClipItem item);

    boolean canMerge(long end, long toStart);

    void replaceText(long start, long end, String text, CellRef cell);

    String adjustText(long element, String text, CellRef cell);

    void fixAttributes(long start, long end);

    void dispose();
}
