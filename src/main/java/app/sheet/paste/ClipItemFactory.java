package app.sheet.paste;

import app.media.MediaObject;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.CommandRouter;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import emo.system.link.IClipBoard;
import game.commonkit.SheetFormulaUtil;
import sheet.edit.CompoundEdit;

import java.awt.Image;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * The sheet clipboard's shared state and helpers: the cells last copied or cut (the item, the view,
 * sheet and ranges they came from, shown with the copy marquee until an edit or Esc ends the copy
 * mode), the clip items and cell blocks made over a range of a named book, the pastes into a
 * view's ranges, the format painter's source, and whether cell edits that arrive from elsewhere
 * (another client's commands) are being applied, during which the paste checks are off.
 */
public class ClipItemFactory {

    /** The one instance, for the callers that reach the state through it. */
    public static final ClipItemFactory instance = new ClipItemFactory();

    /** Set while edits that arrive from elsewhere are applied. */
    private static boolean busy;

    /** Set while the pastes of edits that arrive from elsewhere must leave the copy mode as it is. */
    private static boolean suppressed;

    /** The item of the cells last copied or cut in a sheet, while the copy mode lasts. */
    public static ClipItem current;

    /** Whether the cells of {@link #current} were cut (they move when pasted). */
    public static boolean isCut;

    /** The view and the sheet data the copied cells came from. */
    public static SpreadsheetView clipSheetView;
    public static DoorData clipSheet;

    /** The copied ranges, shown with the marquee. */
    private static Vector clipRanges;

    /** Set while a paste of this class runs. */
    public static boolean pasting;

    /** The paste mode of the paste that runs (0, all of the cells, outside the pastes of this class). */
    private static int pasteType;

    /** Items held for a later paste by the object editors; dropped when their edit is applied. */
    public static ClipItem pendingClip;
    public static ClipItem pendingPaste;
    public static ClipItem lastItem;
    public static ClipItem cachedItem;

    /** The offset of the last duplicated objects; the next duplicate starts from it. */
    public static Point2D lastOffset;

    /** The format painter's source cells. */
    private static ClipItem painterSource;

    /** Marks the start (true) and the end (false) of applying edits that arrive from elsewhere. */
    public static void setClipBusy(boolean flag) {
        busy = flag;
    }

    /** Whether the paste and protection checks are off: edits from elsewhere are being applied. */
    public static boolean isDisabled() {
        return busy;
    }

    /** Marks the start (true) and the end (false) of pastes that must keep the copy mode. */
    public static void setClipSuppressed(boolean flag) {
        suppressed = flag;
    }

    /** Whether a paste of this class is running (a paste made inside the application). */
    public static boolean isInternalPaste() {
        return pasting;
    }

    /** The paste mode of the paste that runs: 0 (all of the cells) but for a paste special. */
    public static int getPasteType() {
        return pasteType;
    }

    /** Whether the copied cells on the clipboard were cut. */
    public static boolean isCutMarked() {
        return isCut;
    }

    public static void setCutMarked(boolean cut) {
        isCut = cut;
    }

    // ---- clip items and cell blocks over a range of a named book ----

    /** The view of the book of the given name, or null when no open book has it. */
    private static SpreadsheetView findView(AppContext2 context, String book) {
        Document2 document = context.getDocumentManager().findBinder(book);
        return document == null ? null : document.getActiveSheet();
    }

    /**
     * A clip item over the rowCount x colCount cells whose first cell is (row, col) on the sheet at
     * sheetIndex of the named book; null when the book is not open.
     */
    public static ClipItem createClipItem(AppContext2 context, String book, int sheetIndex, int row, int col,
            int rowCount, int colCount) {
        SpreadsheetView view = findView(context, book);
        if (view == null) {
            return null;
        }
        return createClipItem(context, view, view.getSheetByIndex(sheetIndex), row, col, rowCount, colCount, false);
    }

    /** A clip item over the rowCount x colCount cells of sheet whose first cell is (row, col). */
    public static ClipItem createClipItem(AppContext2 context, SpreadsheetView view, SheetModel2 sheet, int row,
            int col, int rowCount, int colCount, boolean showHidden) {
        CellBlock block = new CellBlock();
        block.initialize(view, sheet, row, col, row + rowCount - 1, col + colCount - 1, showHidden);
        ClipItem item = new ClipItem(context);
        item.setAssistant(block);
        item.setSourceBinderName(view.getDocument().getTitle());
        item.setSourceSheetID(sheet.getIndex());
        return item;
    }

    /**
     * The block of the rowCount x colCount cells whose first cell is (row, col) on the sheet at
     * sheetIndex of the named book, as the source or the target of a paste; null when the book is
     * not open.
     */
    public static SheetDocument createSheetDocument(AppContext2 context, String book, int sheetIndex, int row,
            int col, int rowCount, int colCount) {
        SpreadsheetView view = findView(context, book);
        if (view == null) {
            return null;
        }
        return new CellBlock(view, view.getSheetByIndex(sheetIndex), row, col, row + rowCount - 1, col + colCount - 1);
    }

    /** Adds the range (r0, c0)-(r1, c1) of sheet to the regions of the block. */
    public static void addRegion(SheetModel2 sheet, CellBlock block, int r0, int c0, int r1, int c1) {
        CellRange[] old = block.sourceRanges;
        int n = old == null ? 0 : old.length;
        CellRange[] ranges = new CellRange[n + 1];
        if (n > 0) {
            System.arraycopy(old, 0, ranges, 0, n);
        }
        ranges[n] = new CellRange(r0, c0, r1, c1);
        block.sourceRanges = ranges;
    }

    /**
     * Records the range (r0, c0)-(r1, c1) of sheet as copied into item: item becomes the copied
     * cells, and with mark the range is shown with the copy marquee.
     */
    public static void addClipRegion(SheetModel2 sheet, ClipItem item, int r0, int c0, int r1, int c1,
            boolean mark) {
        if (current != item) {
            current = item;
            clipRanges = new Vector();
        }
        isCut = item.isCut();
        clipSheetView = sheet.getSheet();
        clipSheet = sheet.getDoorData();
        if (mark) {
            clipRanges.add(new CellRange(r0, c0, r1, c1));
        }
    }

    /**
     * Puts an image (of the object objectId, or of cells) on item as its image data; sheetIndex,
     * when not negative, names the source sheet.
     */
    public static void addImageClip(Image image, ClipItem item, int objectId, int sheetIndex) {
        if (image == null) {
            return;
        }
        item.setData(ClipItem.IMAGE_DATAFLAVOR, image);
        item.setData(ClipItem.BMP_DATAFLAVOR, image);
        if (sheetIndex >= 0) {
            item.setSourceSheetID(sheetIndex);
        }
    }

    /** Lets go of a media object that a paste has taken out of a cell: it is no longer open. */
    public static void releaseMedia(Object value) {
        if (value instanceof MediaObject) {
            ((MediaObject) value).setOpened(false);
        }
    }

    // ---- copy, cut and the copy mode ----

    /** The block over the first of ranges of sheet. */
    private static CellBlock blockOf(SpreadsheetView view, SheetModel2 sheet, Vector ranges) {
        CellRange r = (CellRange) ranges.get(0);
        return new CellBlock(view, sheet, r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn());
    }

    /**
     * Copies the cells of the first of ranges of sheet to the clipboard; with a non-zero mode they
     * are shown with the copy marquee until the copy mode ends.
     */
    public static void copyRanges(SpreadsheetView view, SheetModel2 sheet, Vector ranges, int mode) {
        putOnClipboard(view, sheet, ranges, false, mode != 0);
    }

    /** Cuts the cells of the first of ranges of sheet: they move to where they are pasted. */
    public static void cutRanges(SpreadsheetView view, SheetModel2 sheet, Vector ranges) {
        putOnClipboard(view, sheet, ranges, true, true);
    }

    private static void putOnClipboard(SpreadsheetView view, SheetModel2 sheet, Vector ranges, boolean cut,
            boolean mark) {
        if (view == null || sheet == null || ranges == null || ranges.isEmpty()) {
            return;
        }
        AppContext2 context = view.getAppContext();
        IClipBoard board = context.getClipBoard();
        ClipItem item = board.createClipItem(context);
        CellBlock block = blockOf(view, sheet, ranges);
        item.setAssistant(block);
        item.setSourceBinderName(view.getDocument().getTitle());
        item.setSourceSheetID(sheet.getIndex());
        item.setCut(cut);
        board.addClip(context, item);
        endCopyMode();
        current = item;
        isCut = cut;
        clipSheetView = view;
        clipSheet = sheet.getDoorData();
        clipRanges = new Vector();
        if (mark) {
            clipRanges.add(block.getFormats()[0]);
        }
        view.repaint();
        board.updateState(context);
    }

    /** Ends the copy mode: the marquee goes and a cut is no longer pending. */
    private static void endCopyMode() {
        SpreadsheetView view = clipSheetView;
        current = null;
        isCut = false;
        clipSheetView = null;
        clipSheet = null;
        clipRanges = null;
        if (view != null) {
            view.repaint();
        }
    }

    /** Esc: ends the copy mode of the cells copied in view. */
    public static void cancelCopy(SpreadsheetView view) {
        if (clipSheetView == null || clipSheetView == view) {
            endCopyMode();
        }
    }

    /** Esc outside a cell edit: the copy mode ends, whichever view the cells were copied in. */
    public static void closeClipItems(AppContext2 context) {
        endCopyMode();
    }

    /** Brings the paste commands up to the clipboard's state; with views set, as after a cell change. */
    public static void refreshClipItems(AppContext2 context, boolean views) {
        if (views) {
            refreshViews(context);
        } else {
            refresh(context);
        }
    }

    /** The sheets of view are going (closed, moved or removed): a copy from them ends. */
    public static void clearFor(SpreadsheetView view, AppContext2 context) {
        cancelCopy(view);
        refresh(context);
    }

    public static void detachDocument(SpreadsheetView view, AppContext2 context, boolean closing) {
        clearFor(view, context);
    }

    /** The sheets of view changed: a copy from a sheet that is gone from it ends. */
    public static void rebuildClips(SpreadsheetView view, AppContext2 context) {
        if (clipSheetView != view || clipSheet == null) {
            return;
        }
        boolean found = false;
        Vector sheets = view.getSheets();
        for (int i = 0; sheets != null && i < sheets.size(); i++) {
            if (((SheetModel2) sheets.get(i)).getDoorData() == clipSheet) {
                found = true;
                break;
            }
        }
        if (!found) {
            endCopyMode();
        }
    }

    /**
     * Cells are about to change or have changed: the copy mode ends, unless the change is a paste
     * of this class or comes from elsewhere.
     */
    public static void prepare(AppContext2 context) {
        if (!pasting && !busy && !suppressed) {
            endCopyMode();
        }
    }

    /** Brings the paste commands up to the clipboard's state and repaints the marquee. */
    public static void refresh(AppContext2 context) {
        if (context != null && context.getClipBoard() != null) {
            context.getClipBoard().updateState(context);
        }
        if (clipSheetView != null) {
            clipSheetView.repaint();
        }
    }

    /** Cells changed: the copy mode ends (see {@link #prepare}) and the paste commands follow. */
    public static void refreshViews(AppContext2 context) {
        prepare(context);
        refresh(context);
    }

    /** A sheet view became active: its paste commands follow the clipboard's state. */
    public static void paste(SpreadsheetView view, AppContext2 context, CommandRouter commands) {
        refresh(context);
    }

    /** Another program took the clipboard over: the copied cells are no longer on it. */
    public static void resetPasteOption(AppContext2 context) {
        endCopyMode();
    }

    // ---- paste ----

    /** The clipboard's item to paste in view, or null. */
    private static ClipItem clipOf(SpreadsheetView view) {
        AppContext2 context = view.getAppContext();
        IClipBoard board = context.getClipBoard();
        return board == null ? null : board.getClip(context, true);
    }

    /** Pastes the clipboard into ranges of sheet (and of the sheets at sheetIndexes), all of it. */
    public static void pasteRanges(SpreadsheetView view, SheetModel2 sheet, int[] sheetIndexes, Vector ranges,
            int mode) {
        pasteCells(view, sheet, sheetIndexes, ranges, clipOf(view), mode, 0, false, false);
    }

    /** Pastes the clipboard with the paste-special choices: what (mode), operation, transpose, skip blanks. */
    public static void pasteSpecial(SpreadsheetView view, SheetModel2 sheet, int[] sheetIndexes, Vector ranges,
            int mode, int operation, boolean transpose, boolean skipBlanks) {
        pasteCells(view, sheet, sheetIndexes, ranges, clipOf(view), mode, operation, skipBlanks, transpose);
    }

    /** Pastes clip into ranges of sheet, all of it. */
    public static void pasteClip(SpreadsheetView view, SheetModel2 sheet, Vector ranges, ClipItem clip) {
        pasteCells(view, sheet, null, ranges, clip, -1, 0, false, false);
    }

    /** Pastes the clipboard into ranges of the sheets at sheetIndexes with a paste mode and operation. */
    public static void pasteContent(SpreadsheetView view, Object source, SheetModel2 sheet, int[] sheetIndexes,
            Vector ranges, int mode, int operation) {
        pasteCells(view, sheet, sheetIndexes, ranges, clipOf(view), mode, operation, false, false);
    }

    /** Pastes source into ranges of the sheets at sheetIndexes. */
    public static void pasteClipItems(SpreadsheetView view, SheetModel2 sheet, int[] sheetIndexes, Vector ranges,
            ClipItem source) {
        pasteCells(view, sheet, sheetIndexes, ranges, source, -1, 0, false, false);
    }

    /** Pastes source into ranges of sheet alone, with the given paste mode. */
    public static void pasteClipItemsTo(SpreadsheetView view, SheetModel2 sheet, ClipItem source, Vector ranges,
            byte mode) {
        pasteCells(view, sheet, null, ranges, source, mode, 0, false, false);
    }

    /** Pastes source with the paste-special choices that a remote command carries. */
    public static void pasteClipItemsWith(SpreadsheetView view, SheetModel2 sheet, int[] sheetIndexes,
            Vector ranges, char mode, char operation, boolean transpose, boolean skipBlanks, byte flag,
            ClipItem source, boolean link) {
        pasteCells(view, sheet, sheetIndexes, ranges, source, mode, operation, skipBlanks, transpose);
    }

    /**
     * Pastes item at the first cell of each range, on sheet or on each sheet at sheetIndexes, as
     * one undo step. Cells that were cut move: the source cells outside the target are cleared.
     * An item of text alone is parsed into the cells.
     */
    private static void pasteCells(SpreadsheetView view, SheetModel2 sheet, int[] sheetIndexes, Vector ranges,
            ClipItem item, int mode, int operation, boolean skipBlanks, boolean transpose) {
        if (view == null || item == null || ranges == null || ranges.isEmpty()) {
            return;
        }
        SheetModel2[] sheets;
        if (sheetIndexes == null || sheetIndexes.length == 0) {
            sheets = new SheetModel2[] { sheet };
        } else {
            sheets = new SheetModel2[sheetIndexes.length];
            for (int i = 0; i < sheets.length; i++) {
                sheets[i] = view.getSheetByIndex(sheetIndexes[i]);
            }
        }
        AppContext2 context = view.getAppContext();
        CompoundEdit edit = new CompoundEdit();
        boolean wasPasting = pasting;
        int oldType = pasteType;
        pasting = true;
        pasteType = mode < 0 ? 0 : mode;
        try {
            if (!(item.getAssistant() instanceof CellBlock)) {
                if (!item.isDataFlavorSupported(ClipItem.TEXT_DATAFLAVOR)) {
                    return;
                }
                String text = (String) item.getData(ClipItem.TEXT_DATAFLAVOR);
                for (int s = 0; s < sheets.length; s++) {
                    for (int i = 0; sheets[s] != null && i < ranges.size(); i++) {
                        CellRange r = (CellRange) ranges.get(i);
                        ClipboardPaste.parseAndPaste(sheets[s], r.getStartRow(), r.getStartColumn(), text, "", edit);
                    }
                }
            } else {
                CellBlock source = (CellBlock) item.getAssistant();
                int rows = transpose ? source.height : source.width;
                int cols = transpose ? source.width : source.height;
                Vector targets = new Vector();
                for (int s = 0; s < sheets.length; s++) {
                    for (int i = 0; sheets[s] != null && i < ranges.size(); i++) {
                        CellRange r = (CellRange) ranges.get(i);
                        int row = r.getStartRow();
                        int col = r.getStartColumn();
                        CellBlock target = new CellBlock(view, sheets[s], row, col, row + rows - 1, col + cols - 1);
                        String check = target.formatLabel((byte) -1);
                        if (!busy && !"CORRECT".equals(check)) {
                            MessageBox.show(check);
                            return;
                        }
                        targets.add(target);
                    }
                }
                for (int i = 0; i < targets.size(); i++) {
                    CellBlock target = (CellBlock) targets.get(i);
                    if (operation > 0) {
                        ClipPaster.pasteChecked(context, item, target, operation, skipBlanks, transpose, mode, edit);
                    } else {
                        ClipPaster.paste(item, target, skipBlanks, transpose, mode, edit);
                    }
                }
                if (item.isCut() && !targets.isEmpty()) {
                    clearMoved(source, (CellBlock) targets.get(0), edit);
                }
            }
        } finally {
            pasting = wasPasting;
            pasteType = oldType;
        }
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, view, "\u7c98\u8d34");
        if (item.isCut() && !suppressed) {
            // the cut cells have moved: the cut is used up
            endCopyMode();
        }
        view.repaint();
        refresh(context);
    }

    /** Clears the cells of source that target does not cover (those of a cut that moved). */
    private static void clearMoved(CellBlock source, CellBlock target, CompoundEdit edit) {
        SheetModel2 sheet = source.getCursor();
        if (sheet == null) {
            return;
        }
        int r0 = source.left, c0 = source.top;
        int r1 = r0 + source.width - 1, c1 = c0 + source.height - 1;
        int tr0 = target.left, tc0 = target.top;
        int tr1 = tr0 + target.width - 1, tc1 = tc0 + target.height - 1;
        if (target.getCursor() != sheet || tr0 > r1 || tr1 < r0 || tc0 > c1 || tc1 < c0) {
            sheet.clearRangeWith(r0, c0, r1, c1, edit);
            return;
        }
        // the source less the target: the rows above and below it, then the columns to its sides
        if (r0 < tr0) {
            sheet.clearRangeWith(r0, c0, tr0 - 1, c1, edit);
        }
        if (r1 > tr1) {
            sheet.clearRangeWith(tr1 + 1, c0, r1, c1, edit);
        }
        int mr0 = Math.max(r0, tr0), mr1 = Math.min(r1, tr1);
        if (c0 < tc0) {
            sheet.clearRangeWith(mr0, c0, mr1, tc0 - 1, edit);
        }
        if (c1 > tc1) {
            sheet.clearRangeWith(mr0, tc1 + 1, mr1, c1, edit);
        }
    }

    /** Fills each range down from its first row, as one undo step. */
    public static void fillRanges(SpreadsheetView view, SheetModel2 sheet, Vector ranges) {
        if (view == null || sheet == null || ranges == null) {
            return;
        }
        AppContext2 context = view.getAppContext();
        CompoundEdit edit = new CompoundEdit();
        for (int i = 0; i < ranges.size(); i++) {
            CellRange r = (CellRange) ranges.get(i);
            int row = r.getStartRow(), col = r.getStartColumn();
            int endRow = r.getEndRow(), endCol = r.getEndColumn();
            if (endRow <= row) {
                continue;
            }
            ClipItem item = createClipItem(context, view, sheet, row, col, 1, endCol - col + 1, false);
            CellBlock target = new CellBlock(view, sheet, row + 1, col, endRow, endCol);
            ClipPaster.paste(item, target, false, false, -1, edit);
        }
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, view, "\u586b\u5145");
        view.repaint();
    }

    // ---- the format painter ----

    /**
     * Takes the first of ranges of sheet as the format painter's source; false when there is no
     * range to take.
     */
    public static boolean startPainter(SpreadsheetView view, SheetModel2 sheet, Vector ranges, int mode) {
        painterSource = null;
        if (view == null || sheet == null || ranges == null || ranges.isEmpty()) {
            return false;
        }
        CellRange r = (CellRange) ranges.get(0);
        painterSource = createClipItem(view.getAppContext(), view, sheet, r.getStartRow(), r.getStartColumn(),
                r.getRowCount(), r.getColumnCount(), false);
        return true;
    }

    /** Ends the format painter. */
    public static void clearPainter(AppContext2 context) {
        painterSource = null;
        SheetFormulaUtil.setMode((byte) 0);
    }

    /**
     * Paints the formats of the painter's source over the selection of view, repeating the source
     * block across it, as one undo step; a painter taken once (painter mode 1) ends after it.
     */
    public static void applyFormatPainter(SpreadsheetView view) {
        ClipItem source = painterSource;
        SheetModel2 sheet = view == null ? null : view.getActiveSheet();
        if (source == null || sheet == null) {
            return;
        }
        CellRange[] targets = view.getSelectedRanges();
        if (targets == null) {
            return;
        }
        CompoundEdit edit = new CompoundEdit();
        for (int i = 0; i < targets.length; i++) {
            CellRange r = targets[i];
            CellBlock target = new CellBlock(view, sheet, r.getStartRow(), r.getStartColumn(), r.getEndRow(),
                    r.getEndColumn());
            CellDragDrop.dropCells(source, target, false, false, edit);
        }
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, view, "\u683c\u5f0f\u5237");
        if (SheetFormulaUtil.getMode() == 1) {
            clearPainter(view.getAppContext());
        }
        view.repaint();
    }

    // ---- sizes ----

    /** The height, in pixels at the given scale, of rows first..last, hidden rows left out. */
    public static int computeRowsHeight(SheetModel2 sheet, int first, int last, float scale) {
        float total = 0;
        for (int row = first; row <= last; row++) {
            if (!sheet.isRowHidden(row)) {
                total += sheet.getRowHeight(row);
            }
        }
        return Math.round(total * scale);
    }

    /** The width, in pixels at the given scale, of columns first..last, hidden columns left out. */
    public static int computeColumnsWidth(SheetModel2 sheet, int first, int last, float scale) {
        float total = 0;
        for (int col = first; col <= last; col++) {
            if (!sheet.isColumnHidden(col)) {
                total += sheet.getColumnWidthFor(col, 1f);
            }
        }
        return Math.round(total * scale);
    }
}
