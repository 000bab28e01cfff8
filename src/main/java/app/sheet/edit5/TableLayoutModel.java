/*
 * Row-cell table for a document laid out as a table, whose base row and fixed cell type come from
 * the owning imagecache document's width and fixed width. initializeFirstRow seeds a row element,
 * a range element and a carriage-return run when the main data has no value at the fixed cell
 * type. When an edit adds or removes elements, updateRows shifts the row spans of the following
 * cells through shiftCells and refreshes CurveFlags. replaceText runs only when
 * CellVisitState.canReplace allows it; it shortens the removed length so a paragraph end is kept
 * in certain border-style cases, and it releases pending objects.
 */
package app.sheet.edit5;

import emo.doors.DoorData;
import emo.system.link.ClipItem;

import app.attrs.AttributeSet2;
import app.attrs.CellHelper;
import app.attrs.ElementChange;
import app.attrs.RowSpanElement;
import app.command2.ObjectEdit;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.RowCellTable;
import app.style2.TextEditUtil;
import app.style2.WpDocument;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;

import java.util.ArrayList;
import java.util.Iterator;

public final class TableLayoutModel extends RowCellTable {
    private int baseWidth;
    private int fixedWidth;

    public TableLayoutModel(DocumentModel var1) {
        super(var1);
        // Precondition: the owning context is a non-null imagecache DocumentModel; otherwise
        // construction throws.
        app.imagecache.DocumentModel var2 = (app.imagecache.DocumentModel) ShapeUtil.getDocumentOf(var1);
        this.baseWidth = var2.getWidth();
        this.fixedWidth = var2.getFixedWidth();
        this.renumberRows(this.baseWidth);
    }

    @Override
    public int getCellType(long var1) {
        // Every offset maps to the fixed width as its cell type.
        return this.fixedWidth;
    }

    @Override
    public int getCellRow(long var1) {
        int var3 = TextEditUtil.getRowOffset(var1);
        // Same rule as the page model: the base width plus the offset's row offset.
        return this.baseWidth + var3;
    }

    @Override
    public void initializeFirstRow() {
        DoorData var1 = this.document.getMainData();
        // Sheets 3 and 6 are ensured before any cell is read or written.
        this.document.ensureSheet(3);
        this.document.ensureSheet(6);
        int var2 = this.getCellType(0L);
        // Seeding happens only when column 1 at the fixed cell type is empty, so repeated calls do
        // not duplicate the first row.
        if (var1.getValue(var2, 1) == null) {
            int var3 = this.getCellRow(0L);
            DoorData var4 = this.getSheet(0L);
            DoorData var6 = this.getSheet(0L);
            // Writes a row element covering cell type to cell type plus one at the first row, then
            // a range element for offsets 0 to 1 in column 0 and a carriage-return run in column
            // 1.
            TextRun var5 = TextEditUtil.createRowElement(this.document, null, var2, var2 + 1);
            CellLookup.putElement(this.document, var6, var3, 0, var5);
            var5 = TextEditUtil.createRangeElement(this.document, new AttributeSet2(), 0L, 1L);
            CellLookup.putElement(this.document, var4, var2, 0, var5);
            var5 = TextEditUtil.createTextRun(this.document, null, new char[]{'\r'});
            CellLookup.putElement(this.document, var4, var2, 1, var5);
        }

    }

    @Override
    public void updateRows(TextEvent var1, RowSpanElement var2) {
        // Events without an element change leave the rows untouched.
        ElementChange var3 = var1.getChange();
        if (var3 != null) {
            long var4 = var1.getOffset();
            int var6 = var3.getIndex();
            // The delta is the count of added minus removed elements; 3 added and 1 removed shift
            // the following rows by 2.
            int var7 = var3.getAdded().length - var3.getRemoved().length;
            if (var2 != null) {
                // A given element replaces the change index with its start row as the row used to
                // find the column.
                var6 = var2.getStartRow(this.document);
            }

            if (var7 != 0) {
                int var8 = this.baseWidth;
                int var9 = TextEditUtil.getColumnAt(this.document, var6, var4);
                // Shifting starts at the base row and the column found at the event offset;
                // passing false also moves the first cell's end row.
                shiftCells(this.document, var8, var9, var7, false);
                CurveFlags.refresh(this.document.getContainer());
            }

        }
    }

    // Moves the row span of every cell from the given row and column on by the given delta.
    private static void shiftCells(DocumentModel var0, int var1, int var2, int var3, boolean var4) {
        if (var3 != 0) {
            long var5 = 0L;
            // When the flag is false, the first cell only has its end row moved, which grows or
            // shrinks it; full shifting then starts at the next column.
            RowSpanElement var7 = (RowSpanElement) var0.getElementAt(var5, var1, var2);
            if (!var4) {
                var7.setEndRow(var7.getEndRow(var0) + var3);
                CellHelper.setValue(var0, var7.getSheet(), var1, var2, var7);
                ++var2;
            }

            // Rows are walked up to the index the section table gives for one key; after each row
            // the column resets to 0, so only the first row starts part way along.
            for (; var1 <= var0.getSectionTable(var5).findIndex(4611686018427387904L); var2 = 0) {
                RowSpanElement var8;
                // For the two rows the section table gives for these keys, columns are read up to
                // the stored value count; every other row is walked until its first empty cell.
                if (var1 != var0.getSectionTable(var5).findIndex(1152921504606846976L) && var1 != var0.getSectionTable(var5).findIndex(2305843009213693952L)) {
                    while ((var8 = (RowSpanElement) var0.getElementAt(var5, var1, var2)) != null) {
                        var8.setStartRow(var8.getStartRow(var0) + var3);
                        var8.setEndRow(var8.getEndRow(var0) + var3);
                        CellHelper.setValue(var0, var8.getSheet(), var1, var2, var8);
                        ++var2;
                    }
                } else {
                    DoorData var9 = var0.getSectionTable(var5).getData(0L);
                    int var10 = CellHelper.getValueCount(var9, var1);

                    // Every column below the stored count is checked, and empty ones are passed
                    // over instead of ending the row.
                    for (int var14 = var2; var14 < var10; ++var14) {
                        if ((var8 = (RowSpanElement) var0.getElementAt(var5, var1, var14)) != null) {
                            var8.setStartRow(var8.getStartRow(var0) + var3);
                            var8.setEndRow(var8.getEndRow(var0) + var3);
                            CellHelper.setValue(var0, var9, var1, var14, var8);
                        }
                    }
                }

                ++var1;
            }

        }
    }

    @Override
    public boolean isEditable(long var1, long var3, TextEvent var5, short var6) {
        // Code 101 is always allowed; code 111 is refused when the range starts exactly at a
        // paragraph start other than offset 0 and either that paragraph or the one at offset plus
        // length has border style ref 0.
        switch (var6) {
            case 101:
                return true;
            case 111:
                TextRun var7 = this.document.getParagraphElement(var1);
                if (var1 != 0L && var7.getStartPosition(this.document) == var1
                        && (this.document.getStyleManager().getBorderStyleRef(var7) == 0
                        || this.document.getStyleManager().getBorderStyleRef(this.document.getParagraphElement(var1 + var3)) == 0)) {
                    return false;
                }

                return true;
            default:
                return true;
        }
    }

    @Override
    public void onRemove(long var1, long var3) {
        TextFormatUtils.adjustEditingRange(this.document, var1, var3);
    }

    @Override
    public void onPaste(long var1, ClipItem var3) {
    }

    @Override
    public void onCopy(long var1, ClipItem var3) {
    }

    @Override
    public boolean canMerge(long var1, long var3) {
        return false;
    }

    @Override
    public void replaceText(long var1, long var3, String var5, CellRef var6) {
        WpDocument var7 = (WpDocument) this.document;
        // Nothing changes when CellVisitState.canReplace rejects the replacement.
        if (CellVisitState.canReplace(var7, var1, var3, var5)) {
            TextRun var8 = var7.getParagraphElement(var1);
            // Special handling applies when the starting paragraph has border style ref 0 and the
            // edit begins exactly at its start.
            if (var7.getStyleManager().getBorderStyleRef(var8.getCellRef()) == 0 && var1 == var8.getStartPosition(var7)) {
                long var9 = var8.getEndPosition(var7);
                // The range runs past this paragraph and ends on a paragraph end: the text after
                // the paragraph is removed first so earlier offsets stay valid, then the
                // paragraph's content except its last character. A paragraph from 10 to 20 and a
                // range from 10 to 30 remove 20 to 30, then 10 to 19.
                if (var1 + var3 > var9 && var1 + var3 == var7.getParagraphElement(var1 + var3 - 1L).getEndPosition(var7)) {
                    var7.removeText(var9, var1 + var3 - var9);
                    var7.removeText(var1, var9 - var1 - 1L);
                    if (var5 != "\n" && var5 != "\r") {
                        var7.insertPlainText(var1, var5, var6);
                    }
                } else if (var1 + var3 == var9) {
                    --var3;
                    if (var3 > 0L) {
                        var7.removeText(var1, var3);
                    }

                    if (var5 != "\n" && var5 != "\r") {
                        var7.insertPlainText(var1, var5, var6);
                    }
                } else {
                    // Otherwise the length is cut by one only when the range ends on a paragraph
                    // end.
                    if (var1 + var3 == var7.getParagraphElement(var1 + var3 - 1L).getEndPosition(var7)) {
                        --var3;
                    }

                    if (var3 > 0L) {
                        var7.removeText(var1, var3);
                    }

                    // Each pending object id is released and gets an ObjectEdit command fired,
                    // then the list is cleared; this runs before the insertion and once more after
                    // the whole replacement.
                    ArrayList var11 = var7.getPendingObjectIds();
                    if (var11 != null) {
                        app.imagecache.DocumentModel var12 = (app.imagecache.DocumentModel) ShapeUtil.getDocumentOf(var7);
                        Iterator var13 = var11.iterator();

                        while (var13.hasNext()) {
                            Integer var14 = (Integer) var13.next();
                            ChartPreviewModel.releaseObject(var14, var12);
                            var7.fireCommand(new ObjectEdit(var12, var14, false));
                        }

                        var11.clear();
                    }

                    var7.insertString(var1, var5, var6);
                }
            } else {
                // General case: the last character is kept when the range ends on a paragraph end
                // and any one of these holds: the start is not at a leaf start, either end
                // paragraph lacks a positive border ref, both ends share a parent index, or the
                // range ends at the paragraph end of its start.
                TextRun var16 = var7.getParagraphElement(var1 + var3 - 1L);
                TextRun var19 = var7.getParagraphElement(var1);
                TextRun var20 = var7.getLeafElement(var1);
                int var10 = ((AttrStyleManager) var7.getStyleManager()).getBorderStyleRef(var19.getCellRef());
                int var17 = ((AttrStyleManager) var7.getStyleManager()).getBorderStyleRef(var16.getCellRef());
                int var18 = TextFormatUtils.findParentIndexDefault(var7, var1);
                int var21 = TextFormatUtils.findParentIndexDefault(var7, var1 + var3 - 1L);
                if (var1 + var3 == var16.getEndPosition(var7) && (var1 != var20.getStartPosition(var7) || var10 <= 0 || var17 <= 0 || var18 == var21 || var7.getParagraphEnd(var1) == var1 + var3)) {
                    --var3;
                }

                if (var3 > 0L) {
                    var7.removeText(var1, var3);
                }

                ArrayList var22 = var7.getPendingObjectIds();
                if (var22 != null) {
                    app.imagecache.DocumentModel var15 = (app.imagecache.DocumentModel) ShapeUtil.getDocumentOf(var7);
                    Iterator var13 = var22.iterator();

                    while (var13.hasNext()) {
                        Integer var14 = (Integer) var13.next();
                        ChartPreviewModel.releaseObject(var14, var15);
                        var7.fireCommand(new ObjectEdit(var15, var14, false));
                    }

                    var22.clear();
                }

                var7.insertString(var1, var5, var6);
            }

            // A final sweep releases any objects that became pending during the insertion.
            ArrayList var21 = var7.getPendingObjectIds();
            if (var21 != null) {
                app.imagecache.DocumentModel var22 = (app.imagecache.DocumentModel) ShapeUtil.getDocumentOf(var7);
                Iterator var17 = var21.iterator();

                while (var17.hasNext()) {
                    Integer var18 = (Integer) var17.next();
                    ChartPreviewModel.releaseObject(var18, var22);
                    var7.fireCommand(new ObjectEdit(var22, var18, false));
                }

                var21.clear();
            }

        }
    }
}
