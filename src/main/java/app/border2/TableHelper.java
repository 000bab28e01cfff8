/*
 * Static helpers that keep a document's list of tables ordered by offset and answer offset queries
 * against it: which table, cell or row holds a position, and whether a range touches, covers or
 * lies inside a table. Lookups go one of two ways: findTableContaining binary-searches the model's
 * table list, while getTableAt reads the leaf text run at the offset and follows its attribute
 * 16048 into the document's entry slot 89. Several scans drop stale list entries from the shared
 * list while they run, so calling them changes the model's list. Registration sets a table's
 * document, grid and cell layout, refreshes its sheet door settings, stores a snapshot as property
 * 18 and inserts the table in order. Other helpers cover slide free-table selection, fitting row
 * heights to a frame, unit rounding, merging adjacent tables, and sheet cell attributes and
 * styles.
 */
package app.border2;

import game.commonkit.CollectionUtil;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.ReflectUtil;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import app.editor.input.TextContent;
import app.draw.frame.FrameGeometry;
import app.draw.frame.FrameShape;
import app.text.layout3.TextFrame;
import app.draw.style.DrawView;
import app.draw.style.FrameStyle;
import app.layout.flow.ContainerBox;
import app.layout.flow.LayoutRow;
import app.layout.flow.TableLayout;
import app.slide.view.SlideEditorPanel;
import text.lookup.OffsetLocator;
import text.lookup.ShortPairTable;
import app.attrs.CellFormat;
import app.layout.page.ContainerNode;
import app.layout.page.ObjectStyle;
import app.layout.page.PageLayout;
import app.layout.page.PageNode;
import app.layout.page.ShapeNode;
import app.text.layout.view.CellView;
import app.print.sheet.PageView;
import app.doc.model.DocumentModel;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.text.model.geom.LayoutRange;
import app.text.model.geom.LayoutSelection;
import app.format2.CellStyle2;
import app.attrs.BitMaskUtil;
import app.attrs.CellHelper;
import app.wp.core.DocumentView;
import app.attrs.RowSpanElement;
import app.wp.data.CompareContext;
import app.wp.edit.DocTypeUtil;
import app.doc.util.TextEditor;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Vector;

public class TableHelper {

    /**
     * Resolves the table that a text run points at; returns null when the run has no usable
     * attribute 16048, and may still return null if the document slot at that index is empty.
     */
    public static ShapeNode getFreeTableOf(TextRun run, DocumentModel docModel) {
        if (hasTableIndex(run, docModel)) {
            // attribute 16048 holds the index of the table in door slot 89
            int refIndex = ShortPairTable.lookup(run.getAttrs(), 16048);
            return (ShapeNode) docModel.getDocument().getEntry(89, refIndex);
        }
        return null;
    }

    /**
     * A null run or a null attribute set counts as having no table index; otherwise any lookup
     * result of 0 or more is taken as an index, so a negative result marks absence. docModel is
     * not read.
     */
    public static boolean hasTableIndex(TextRun run, DocumentModel docModel) {
        if (run == null || run.getAttrs() == null)
            return false;
        return ShortPairTable.lookup(run.getAttrs(), 16048) >= 0;
    }

    /**
     * Starts from the table that findTableContaining picks for the position and climbs
     * getParentNode to the outermost table. The cast assumes every ancestor is a ShapeNode; no
     * table at the position gives null.
     */
    public static ShapeNode findTopTable(long position, DocumentModel docModel) {
        PageNode node = findTableContaining(docModel, position);
        if (node != null) {
            while (node.getParentNode() != null)
                node = node.getParentNode();
            return (ShapeNode) node;
        }
        return null;
    }

    /**
     * The position is not read. The result is true only when the run's table exists and has a
     * parent, so it reports nesting rather than a following table; a null run gives false and the
     * boxed result is never null.
     */
    public static Boolean hasNextTable(long position, DocumentModel docModel, TextRun run) {
        Boolean nextTable = false;
        PageNode node = run == null ? null : getFreeTableOf(run, docModel);
        if (node != null && node.getParentNode() != null)
            nextTable = true;
        return nextTable;
    }

    /**
     * Goes through the leaf run at the position rather than the table list, so it finds the table
     * that the run itself records, not the one found by offset search; negative positions give
     * null through getCellAt.
     */
    public static ShapeNode getTableAt(long position, DocumentModel docModel) {
        TextRun run = getCellAt(docModel, position);
        if (run != null)
            return getFreeTableOf(run, docModel);
        return null;
    }

    /**
     * Negative positions are rejected here so OffsetLocator is only asked about offsets of 0 or
     * more.
     */
    public static TextRun getCellAt(DocumentModel docModel, long position) {
        if (position < 0L)
            return null;
        return OffsetLocator.findNode(docModel, position);
    }

    /**
     * Walks the offset-ordered table list and folds each run of tables that touch end to start,
     * and that canMergeTables accepts, into one table through mergeInto. An empty list or a null
     * first entry ends the pass at once.
     */
    public static void mergeAdjacentTables(TextEditor editor, DocumentModel docModel) {
        ArrayList tables = getTableList(docModel);
        int count = tables != null ? tables.size() : 0;
        if (count < 1)
            return;
        ShapeNode current = (ShapeNode) tables.get(0);
        if (current == null)
            return;
        for (int k = 1; k < count; k++) {
            ShapeNode next = (ShapeNode) tables.get(k);
            // Tables touch only when the first one's end offset equals the next one's start
            // exactly; a gap of even one offset keeps them apart and moves the walk on.
            if (current.getEndOffset() == next.getStartOffset() && canMergeTables(current, next)) {
                // After a merge k is stepped back and the size reread, so the entry that then sits
                // at index k, once the merge has changed the list, is tested against the merged
                // result; tables A, B and C that touch end to start can so become one.
                current = current.mergeInto(editor, docModel, next);
                k--;
                count = tables != null ? tables.size() : 0;
            } else {
                current = next;
            }
        }
    }

    /**
     * Inserts the table at the index found by indexForPosition so the list stays ordered. A table
     * with no previous-table link is left out while the option "SS configTextBox" is set.
     */
    public static void addTable(DocumentModel docModel, ShapeNode table) {
        if (table.getPrevTable() == null && docModel.getOptions().getString("SS configTextBox") != null)
            return;
        ArrayList tables = getTableList(docModel);
        tables.add(indexForPosition(tables, table.getStartOffset()), table);
    }

    /**
     * Binary search for where a table starting at startTime belongs, compared against end offsets.
     * Trace with ends 10, 20, 30: startTime 15 meets mid 1 (end 20), the previous end 10 is below
     * 15, so 1; startTime 35 runs past mid 2 and gives 3; startTime 5 narrows to mid 0 and gives
     * 0. A startTime equal to an end offset is not greater than it, so it goes to the lower
     * branch. An empty list gives 0.
     */
    public static int indexForPosition(ArrayList tables, long startTime) {
        int size = tables.size();
        if (size > 0) {
            int low = 0;
            int high = size - 1;
            while (low <= high) {
                int mid = (low + high) >> 1;
                ShapeNode table = (ShapeNode) tables.get(mid);
                if (startTime > table.getEndOffset()) {
                    if (mid == size - 1) {
                        return size;
                    }
                    ShapeNode nextTable = (ShapeNode) tables.get(mid + 1);
                    if (startTime < nextTable.getEndOffset()) {
                        return mid + 1;
                    }
                    low = mid + 1;
                } else {
                    if (mid == 0) {
                        return mid;
                    }
                    ShapeNode prevTable = (ShapeNode) tables.get(mid - 1);
                    if (startTime > prevTable.getEndOffset()) {
                        return mid;
                    }
                    high = mid - 1;
                }
            }
            return size - 1;
        }
        return 0;
    }

    /**
     * Returns what the model holds, and the helpers here add to, remove from and clear the
     * returned list directly, so those changes show in the model.
     */
    public static ArrayList getTableList(DocumentModel docModel) {
        return docModel.getTableItems();
    }

    /**
     * Finds the parent's cell at the position, then scans that cell's nested tables in order for
     * the first whose half-open span [start, end) holds the position; null when the position is in
     * no cell or in no nested table of that cell.
     */
    public static ShapeNode findSubTable(ShapeNode parent, long position, DocumentModel docModel) {
        PageLayout layout = parent.getCellAtOffset(position, docModel);
        if (layout == null)
            return null;
        ArrayList children = layout.getItems();
        int count = 0;
        if (children != null) {
            count = children.size();
        }
        for (int k = 0; k < count; k++) {
            ShapeNode child = (ShapeNode) children.get(k);
            if (position >= child.getStartOffset() && position < child.getEndOffset()) {
                return child;
            }
        }
        return null;
    }

    /**
     * Collects the tables lying inside the given one: start at or after its start and end strictly
     * before its end, the table itself excluded. A nested table ending on the very last offset of
     * the outer table is therefore not included.
     */
    public static ArrayList getTablesInside(ShapeNode table, DocumentModel docModel) {
        ArrayList result = new ArrayList();
        long startTime = table.getStartOffset();
        long endTime = table.getEndOffset();
        ArrayList allTables = docModel.getTableItems();
        int k = 0;
        while (k < allTables.size()) {
            ShapeNode current = (ShapeNode) allTables.get(k);
            // An entry counts as stale when its last offset, end minus 1, no longer leads to a
            // table with a text run; stale entries are removed from the model's list. After a
            // removal k is not advanced, because the next entry has moved into index k and would
            // otherwise be skipped.
            ShapeNode owner = getTableAt(current.getEndOffset() - 1L, docModel);
            if (owner == null || owner.getTextRun() == null) {
                allTables.remove(current);
                continue;
            }
            if (!current.equals(table) && current.getStartOffset() >= startTime && current.getEndOffset() < endTime) {
                result.add(current);
            }
            k++;
        }
        return result;
    }

    /**
     * Returns the tables with no parent, after the same stale-entry pruning as getTablesInside, so
     * this call can also shrink the model's list.
     */
    public static ArrayList getRootTables(DocumentModel docModel) {
        ArrayList allTables = docModel.getTableItems();
        ArrayList result = new ArrayList();
        int k = 0;
        while (k < allTables.size()) {
            ShapeNode current = (ShapeNode) allTables.get(k);
            ShapeNode owner = getTableAt(current.getEndOffset() - 1L, docModel);
            if (owner == null || owner.getTextRun() == null) {
                allTables.remove(current);
                continue;
            }
            if (current.getParentNode() == null) {
                result.add(current);
            }
            k++;
        }
        return result;
    }

    /**
     * A free table is returned only when exactly one object is selected and it is a free table, or
     * when that one object is a group in which exactly one child is selected and that child is a
     * free table. Every other selection gives null.
     */
    public static ISolidObject getSelectedFreeTable(app.imagecache.DocumentModel slideModel) {
        if (slideModel == null || slideModel.getSelection() == null)
            return null;
        ISolidObject[] selected = slideModel.getSelection().getSelectedObjects();
        if (selected == null || selected.length != 1 || selected[0] == null)
            return null;
        if (selected[0].isPGFreeTable())
            return selected[0];
        ArrayList selectedChildren = new ArrayList();
        if (selected[0].isGroup()) {
            ISolidObject[] children = selected[0].getObjects();
            for (ISolidObject child : children) {
                if (child.isSelected()) {
                    selectedChildren.add(child);
                }
            }
        }
        if (selectedChildren.size() == 1 && ((ISolidObject) selectedChildren.get(0)).isPGFreeTable())
            return (ISolidObject) selectedChildren.get(0);
        return null;
    }

    /**
     * Only contexts of kind 2 whose handler is a SlideEditorPanel are looked at; a null context
     * gives null.
     */
    public static ISolidObject getSelectedFreeTableFromEvent(AppContext2 context) {
        if (context == null || context.getKind() != 2)
            return null;
        CallbackHandler handler = context.getHandler();
        if (handler != null && handler instanceof SlideEditorPanel) {
            app.imagecache.DocumentModel slideModel = ((SlideEditorPanel) handler).getDocument();
            return getSelectedFreeTable(slideModel);
        }
        return null;
    }

    /**
     * Reaches the editor through the object's content, which must be a TextContent; other content
     * kinds and objects that are not free tables give null.
     */
    public static TextEditor getSheetFromObject(ISolidObject object) {
        if (object == null || !object.isPGFreeTable())
            return null;
        SolidContentInterface content = object.getDataByPointer();
        if (content != null && content instanceof TextContent)
            return ((TextContent) content).getEditor();
        return null;
    }

    /**
     * Unlike getSelectedFreeTableFromEvent, the context is read before any null test, so callers
     * must pass a non-null context. An editor comes back only when the selected free table is not
     * currently being edited.
     */
    public static TextEditor getEditingSheet(AppContext2 context) {
        if (context.getKind() != 2)
            return null;
        CallbackHandler handler = context.getHandler();
        if (handler == null || !(handler instanceof SlideEditorPanel))
            return null;
        app.imagecache.DocumentModel slideModel = ((SlideEditorPanel) handler).getDocument();
        ISolidObject object = getSelectedFreeTable(slideModel);
        if (object != null && !object.isEditing()) {
            return getSheetFromObject(object);
        }
        return null;
    }

    /**
     * Maps a free-table object to its table by taking the start position of its content's span in
     * the editor's document and searching that document's table list with findTableContaining.
     */
    public static ShapeNode getTableOfObject(ISolidObject object) {
        if (object == null || !object.isPGFreeTable())
            return null;
        SolidContentInterface content = object.getDataByPointer();
        if (content == null || !(content instanceof TextContent))
            return null;
        RowSpanElement span = ((TextContent) content).getContent();
        DocumentModel docModel = ((TextContent) content).getEditor().getDocument();
        return findTableContaining(docModel, span.getStartPosition(docModel));
    }

    /**
     * Builds two values per row, in row order: the start of the row's first child and the end of
     * the child at entry count minus 2, following the row layout that isRowBlank and
     * findAdjacentCell use, where the last entry is not a cell. Three rows give six values; a null
     * table gives null.
     */
    public static long[] getTableRanges(ShapeNode table) {
        long[] result = null;
        if (table != null) {
            ArrayList ranges = new ArrayList();
            ArrayList children = table.getShapes();
            for (int k = 0; k < children.size(); k++) {
                ContainerNode row = (ContainerNode) children.get(k);
                int cellCount = row.getEntryCount();
                ranges.add(Long.valueOf(row.getChild(0).getStartPos()));
                ranges.add(Long.valueOf(row.getChild(cellCount - 1 - 1).getEndPos()));
            }
            result = new long[ranges.size()];
            for (int k = 0; k < ranges.size(); k++) {
                result[k] = ((long) ranges.get(k));
            }
            return result;
        }
        return result;
    }

    /**
     * True only for sheets whose door settings offset lies from 500000 up to 599999; a missing
     * sheet, door data or settings gives false.
     */
    public static boolean isInReservedRange(SheetModel2 sheet) {
        if (sheet != null && sheet.getDoorData() != null && sheet.getDoorData().getSettings() != null) {
            int offset = sheet.getDoorData().getSettings().getOffset();
            if (500000 <= offset && offset < 600000)
                return true;
        }
        return false;
    }

    /**
     * Attaches a free-table object's content to an editor, using the object's own editor when none
     * is passed. Objects that are not free tables, or that are being edited, are left alone.
     */
    public static void bindObjectToSheet(ISolidObject object, TextEditor editor) {
        if (object == null || !object.isPGFreeTable() || object.isEditing())
            return;
        if (editor == null) {
            editor = getSheetFromObject(object);
        }
        // The cast holds because isPGFreeTable was checked above; getSheetFromObject reads the
        // same content only when it is a TextContent.
        TextContent content = (TextContent) object.getDataByPointer();
        content.setEditor(editor);
        editor.getDocFlagTimer(content);
        int contentType = content.getObjectType();
        TextFrame textFrame = content.getTextLayout();
        // Only content of object type 14 gets its text frame wired into the editor's selection and
        // its shape.
        if (contentType == 14) {
            // The layout is set only when the editor has no content holder or already holds this
            // content, so a selection owned by another content is not taken over, and only when
            // the selection does not already point at this text frame, so the same frame is not
            // set twice.
            if ((editor.getContentHolder() == null || editor.getContentHolder() == content) && (editor.getEditorState().getSelection().getLayoutRef() == null || editor.getEditorState().getSelection().getLayoutRef() != textFrame)) {
                editor.getEditorState().getSelection().setLayout((byte) 6, textFrame, false);
            }
            ISolidObject solidShape = content.getSolidObject();
            if (solidShape != null && textFrame != null)
                textFrame.setShape(solidShape);
        }
    }

    /**
     * Gathers the nested tables held by start cells across the table's rows from first to last
     * row. It goes one level down only, since tables nested inside those are not visited. No
     * nested tables gives null rather than an empty array; docModel is not read.
     */
    public static ShapeNode[] collectNestedTables(ShapeNode parent, DocumentModel docModel) {
        int rowStart = parent.getFirstRow();
        int rowEnd = parent.getLastRow();
        ArrayList nested = new ArrayList();
        for (int r = rowStart; r <= rowEnd; r++) {
            ContainerNode row = parent.getRowAt(r);
            int cellCount = row.getEntryCount();
            for (int j = 0; j < cellCount; j++) {
                PageLayout cell = row.getChild(j);
                if (cell.isStartCell()) {
                    ArrayList children = cell.getItems();
                    if (children != null) {
                        int count = children.size();
                        for (int m = 0; m < count; m++) {
                            nested.add((ShapeNode) children.get(m));
                        }
                    }
                }
            }
        }
        if (nested.size() > 0) {
            return (ShapeNode[]) nested.toArray(new ShapeNode[0]);
        }
        return null;
    }

    /**
     * Same walk as collectNestedTables, but the result is a list that is empty, never null, when
     * nothing is nested.
     */
    public static ArrayList collectNestedTableList(ShapeNode parent, DocumentModel docModel) {
        int rowStart = parent.getFirstRow();
        int rowEnd = parent.getLastRow();
        ArrayList nested = new ArrayList();
        for (int r = rowStart; r <= rowEnd; r++) {
            ContainerNode row = parent.getRowAt(r);
            int cellCount = row.getEntryCount();
            for (int j = 0; j < cellCount; j++) {
                PageLayout cell = row.getChild(j);
                if (cell.isStartCell()) {
                    ArrayList children = cell.getItems();
                    if (children != null) {
                        int count = children.size();
                        for (int m = 0; m < count; m++) {
                            nested.add((ShapeNode) children.get(m));
                        }
                    }
                }
            }
        }
        return nested;
    }

    /**
     * Empties the model's own table list, so every later offset lookup through the list finds
     * nothing until tables are added again.
     */
    public static void clearTables(DocumentModel docModel) {
        ArrayList tables = getTableList(docModel);
        tables.clear();
    }

    /**
     * True when some table lies wholly inside the closed range: startOffset at or before its start
     * and endOffset at or after its end. Stale entries are pruned from the model's list along the
     * way, as in getTablesInside.
     */
    public static boolean hasTableInRange(DocumentModel docModel, long startOffset, long endOffset) {
        ArrayList allTables = docModel.getTableItems();
        int k = 0;
        while (k < allTables.size()) {
            ShapeNode current = (ShapeNode) allTables.get(k);
            ShapeNode owner = getTableAt(current.getEndOffset() - 1L, docModel);
            if (owner == null || owner.getTextRun() == null) {
                allTables.remove(current);
                continue;
            }
            if (startOffset <= current.getStartOffset() && endOffset >= current.getEndOffset())
                return true;
            k++;
        }
        return false;
    }

    /**
     * True when some table of the document overlaps [startOffset, endOffset): it starts before the
     * range end and ends after the range start, whether it lies partly or wholly inside.
     */
    public static boolean intersectsTable(DocumentModel docModel, long startOffset, long endOffset) {
        // This scan does not prune stale entries, so a table whose run is gone can still count as
        // an overlap.
        ArrayList tables = getTableList(docModel);
        if (tables == null)
            return false;
        for (int k = 0; k < tables.size(); k++) {
            ShapeNode table = (ShapeNode) tables.get(k);
            if (table.getStartOffset() < endOffset && table.getEndOffset() > startOffset)
                return true;
        }
        return false;
    }

    /**
     * True only for a non-null, non-empty list.
     */
    public static boolean hasTables(DocumentModel docModel) {
        ArrayList tables = docModel.getTableItems();
        if (tables != null) {
            if (tables.size() > 0)
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * Returns the earliest table start tied to the range, or -1 for negative input or no table. A
     * table holding startOffset wins outright; otherwise the start comes from the tables
     * getTablesInRange finds, or from the top table at endOffset.
     */
    public static long getMinStart(DocumentModel docModel, long startOffset, long endOffset) {
        if (startOffset < 0 || endOffset < 0)
            return -1L;
        ShapeNode table = findTableContaining(docModel, startOffset);
        if (table != null)
            return table.getStartOffset();
        ShapeNode[] tables = getTablesInRange(docModel, startOffset, endOffset);
        int count = tables.length;
        // getTablesInRange always leaves one trailing slot null, so a length below 2 means it
        // found no table. Example: range 100 to 300, no table at 100, tables starting at 120 and
        // 200 give [t120, t200, null], length 3, and the minimum is 120.
        if (count < 2) {
            table = findTopTable(endOffset, docModel);
            if (table != null)
                return table.getStartOffset();
            return -1L;
        }
        // Index 0 is filled whenever the length is 2 or more, because found tables are stored from
        // index 0 with the null slot last.
        long minStart = tables[0].getStartOffset();
        for (int k = 0; k < count; k++) {
            table = tables[k];
            if (table == null)
                continue;
            minStart = Math.min(minStart, table.getStartOffset());
        }
        return minStart;
    }

    /**
     * Returns the tables between startIdx and endIdx of the ordered list, in an array one longer
     * than the count whose last slot stays null; callers either loop to length minus 1 or skip
     * nulls. An empty list, or an index search that fails or crosses, gives a one-slot array
     * holding null.
     */
    public static ShapeNode[] getTablesInRange(DocumentModel docModel, long startPos, long endPos) {
        ArrayList tables = getTableList(docModel);
        if (tables == null || tables.size() == 0)
            return new ShapeNode[1];
        int startIdx = findStartIndex(tables, startPos);
        int endIdx = findEndIndex(tables, endPos);
        // Example with ends 10, 20, 30: startPos 15 gives start index 1 and endPos 30 gives end
        // index 2, so the tables at indexes 1 and 2 are returned.
        if (startIdx == -1 || endIdx == -1 || startIdx > endIdx)
            return new ShapeNode[1];
        ShapeNode table = findTableContaining(docModel, startPos);
        ShapeNode[] result;
        // When startPos sits inside a table that starts earlier, every table starting before
        // startPos is dropped, so only tables that begin within the range remain.
        if (table == null || table.getStartOffset() == startPos) {
            int count = endIdx - startIdx + 1;
            result = new ShapeNode[count + 1];
            for (int k = 0; k < count; k++) {
                result[k] = (ShapeNode) tables.get(startIdx + k);
            }
            return result;
        } else {
            ArrayList filtered = new ArrayList();
            int count = endIdx - startIdx + 1;
            for (int k = 0; k < count; k++) {
                ShapeNode t = (ShapeNode) tables.get(startIdx + k);
                if (t.getStartOffset() >= startPos)
                    filtered.add(t);
            }
            int size = filtered.size();
            result = new ShapeNode[size + 1];
            for (int k = 0; k < size; k++) {
                result[k] = (ShapeNode) filtered.get(k);
            }
            return result;
        }
    }

    /**
     * Binary search for the first index whose table ends after the position. With ends 10, 20, 30:
     * position 15 gives 1, position 20 gives 2 and position 35 gives 3, the list size. At index 0
     * the first table counts only when the position is at or before its start, so a position
     * inside that table gives 1. The result is -1 for an empty list.
     */
    public static int findStartIndex(ArrayList tables, long position) {
        int size = tables.size();
        if (size > 0) {
            int low = 0;
            int high = size - 1;
            while (low <= high) {
                int mid = (low + high) >> 1;
                ShapeNode midTable = (ShapeNode) tables.get(mid);
                long midEnd = midTable.getEndOffset();
                if (position > midEnd) {
                    if (mid == size - 1)
                        return size;
                    ShapeNode nextTable = (ShapeNode) tables.get(mid + 1);
                    if (position < nextTable.getEndOffset())
                        return mid + 1;
                    // A position equal to the next table's end also lies past that table, so the
                    // index after it is returned.
                    if (position == nextTable.getEndOffset())
                        return mid + 2;
                    low = mid + 1;
                } else if (position >= midEnd) {
                    return mid + 1;
                } else if (mid == 0) {
                    ShapeNode first = (ShapeNode) tables.get(mid);
                    return (first.getStartOffset() < position) ? mid + 1 : mid;
                } else {
                    ShapeNode prevTable = (ShapeNode) tables.get(mid - 1);
                    if (position >= prevTable.getEndOffset())
                        return mid;
                    high = mid - 1;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Binary search for the last index whose table ends at or before the position. With ends 10,
     * 20, 30: position 25 gives 1, position 30 gives 2, position 40 gives 2, and position 5,
     * before the first end, gives -1, which getTablesInRange treats as no tables.
     */
    public static int findEndIndex(ArrayList tables, long position) {
        int size = tables.size();
        if (size > 0) {
            int low = 0;
            int high = size - 1;
            while (low <= high) {
                int mid = (low + high) >> 1;
                ShapeNode midTable = (ShapeNode) tables.get(mid);
                long midEnd = midTable.getEndOffset();
                if (position > midEnd) {
                    if (mid == size - 1)
                        return size - 1;
                    ShapeNode nextTable = (ShapeNode) tables.get(mid + 1);
                    if (position < nextTable.getEndOffset())
                        return mid;
                    if (position == nextTable.getEndOffset())
                        return mid + 1;
                    low = mid + 1;
                } else if (position >= midEnd) {
                    return mid;
                } else if (mid == 0) {
                    return -1;
                } else {
                    ShapeNode prevTable = (ShapeNode) tables.get(mid - 1);
                    if (position >= prevTable.getEndOffset())
                        return mid - 1;
                    high = mid - 1;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Collects ids for the selected door objects. A door with slot count 4 adds its duplicate's
     * size, but only in compact mode and when no object exists at its settings offset and that
     * offset minus 100000 is among the targets. A door with count 1 adds the sheet index of each
     * table in its slot 89. Nothing found gives null.
     */
    public static int[] collectSelectedObjectIds(Document2 docModel) {
        int[] selectedIndexes = docModel.getSelectedIndexes();
        int selectionCount = selectedIndexes.length;
        ArrayList validObjects = new ArrayList();
        int[] targets = docModel.getContext().getOptions().getTargets(docModel);
        int totalCount = docModel.getContext().getHelper().getCountOf(docModel, 1, null) + docModel.getContext().getHelper().getCountOf(docModel, 2, null);
        // Compact mode holds when the counts of kinds 1 and 2 added together fall below the number
        // of targets.
        boolean compact = totalCount < targets.length;
        for (int k = 0; k < selectionCount; k++) {
            DoorData door = docModel.getObject(selectedIndexes[k]);
            if (door.getSlotCount() == 4) {
                if (compact) {
                    int objectId = door.getSettings().getOffset();
                    if (docModel.getObject(objectId) == null && containsInt(objectId - 100000, targets)) {
                        validObjects.add(Integer.valueOf(door.duplicate().size()));
                    }
                }
            } else if (door != null && door.getCount() == 1) {
                int shapeCount = door.getIndexAt(89);
                if (shapeCount > 0) {
                    for (int j = 0; j < shapeCount; j++) {
                        Object obj = door.getEntry(89, j);
                        if (obj != null) {
                            validObjects.add(Integer.valueOf(((ShapeNode) obj).getSheetIndex()));
                        }
                    }
                }
            }
        }
        if (validObjects.size() > 0) {
            Object[] allObjects = validObjects.toArray();
            int resultCount = allObjects.length;
            int[] results = new int[resultCount];
            for (int k = 0; k < resultCount; k++) {
                results[k] = (int) (Integer) allObjects[k];
            }
            return results;
        }
        return null;
    }

    /**
     * Linear search; a null array is treated as empty and gives false.
     */
    public static boolean containsInt(int value, int[] array) {
        int length = array == null ? 0 : array.length;
        for (int k = 0; k < length; k++) {
            if (value == array[k])
                return true;
        }
        return false;
    }

    /**
     * True when a table begins exactly at the position (its first offset), the counterpart of
     * isTableEnd.
     */
    public static boolean isTableStart(long position, DocumentModel docModel) {
        ShapeNode table = getTableAt(position, docModel);
        return table != null && position == table.getStartOffset();
    }

    /**
     * Despite its name, this tests the cell: true when the position is the first offset of the
     * cell of the table found through getTableAt.
     */
    public static boolean isStartOfTable(long position, DocumentModel docModel) {
        ShapeNode table = getTableAt(position, docModel);
        return startsAtPosition(table, position, docModel);
    }

    /**
     * Example: for a cell spanning [40, 45), position 40 gives true and 41 gives false; a null
     * table or no cell gives false.
     */
    public static boolean startsAtPosition(ShapeNode table, long position, DocumentModel docModel) {
        if (table != null) {
            PageLayout layout = table.getCellAtOffset(position, docModel);
            if (layout != null && layout.getStartPos() == position)
                return true;
        }
        return false;
    }

    /**
     * True when the position sits just past a cell, that is, the cell holding position minus 1
     * ends exactly at the position, within the table found at the position itself.
     */
    public static boolean isEndBoundary(long position, DocumentModel docModel) {
        ShapeNode table = getTableAt(position, docModel);
        return endsAtPosition(table, position, docModel);
    }

    /**
     * Looks up the cell at position minus 1 because a cell's end offset is exclusive. Example: a
     * cell [40, 45) gives true for position 45.
     */
    public static boolean endsAtPosition(ShapeNode table, long position, DocumentModel docModel) {
        if (table != null) {
            PageLayout layout = table.getCellAtOffset(position - 1L, docModel);
            if (layout != null && layout.getEndPos() == position)
                return true;
        }
        return false;
    }

    /**
     * Treats [startPos, endPos) as half-open, so it checks startPos and endPos minus 1: both must
     * fall in the same table and in the same cell. Example: a cell [40, 45) gives true for (41,
     * 45) and false for (41, 46).
     */
    public static boolean isSameCellSpan(long startPos, long endPos, DocumentModel docModel) {
        ShapeNode endTable = getTableAt(endPos - 1L, docModel);
        ShapeNode startTable = getTableAt(startPos, docModel);
        if (startTable != null && endTable != null && startTable == endTable) {
            PageLayout startCell = startTable.getCellAtOffset(startPos, docModel);
            PageLayout endCell = startTable.getCellAtOffset(endPos - 1L, docModel);
            if (startCell != null && endCell != null && startCell == endCell)
                return true;
        }
        return false;
    }

    /**
     * True when the cell holding the position reports isVisible. The table comes from the table
     * list through findTableContaining, whereas isMergeStart finds its table through the run at
     * the position.
     */
    public static boolean isCellMerged(long position, DocumentModel docModel) {
        ShapeNode table = findTableContaining(docModel, position);
        if (table != null) {
            PageLayout layout = table.getCellAtOffset(position, docModel);
            if (layout != null && layout.isVisible())
                return true;
        }
        return false;
    }

    /**
     * Same test as isCellMerged against a table the caller supplies; a null table gives false.
     */
    public static boolean isMergedAt(ShapeNode table, long position, DocumentModel docModel) {
        if (table != null) {
            PageLayout layout = table.getCellAtOffset(position, docModel);
            if (layout != null && layout.isVisible())
                return true;
        }
        return false;
    }

    /**
     * Adds to the isVisible test the rule that the position must be the cell's first offset.
     */
    public static boolean isMergeStart(long position, DocumentModel docModel) {
        ShapeNode table = getTableAt(position, docModel);
        if (table != null) {
            PageLayout layout = table.getCellAtOffset(position, docModel);
            if (layout != null && layout.isVisible() && layout.getStartPos() == position)
                return true;
        }
        return false;
    }

    /**
     * True when the position is the table's last offset, end minus 1. Example: a table [100, 160)
     * gives true at 159.
     */
    public static boolean isTableEnd(long position, DocumentModel docModel) {
        ShapeNode table = getTableAt(position, docModel);
        if (table != null && position == table.getEndOffset() - 1L)
            return true;
        return false;
    }

    /**
     * True when the position is the last offset of a table cell, the cell's end minus 1 (its end
     * mark). Example: for a cell [40, 45), position 44.
     */
    public static boolean isCellEnd(long position, DocumentModel docModel) {
        ShapeNode table = getTableAt(position, docModel);
        if (table != null) {
            PageLayout layout = table.getCellAtOffset(position, docModel);
            if (layout != null && position == layout.getEndPos() - 1L)
                return true;
        }
        return false;
    }

    /**
     * Same as isTableEnd for a table the caller already holds; docModel is not read.
     */
    public static boolean isTableEndAt(ShapeNode table, long position, DocumentModel docModel) {
        if (table != null && position == table.getEndOffset() - 1L)
            return true;
        return false;
    }

    /**
     * Compares the cells at startPos and endPos itself, not endPos minus 1, so the range end is
     * taken as inclusive. Two missing cells compare equal and also give true.
     */
    public static boolean isSameSpan(ShapeNode table, long startPos, long endPos, DocumentModel docModel) {
        if (table != null) {
            PageLayout startCell = table.getCellAtOffset(startPos, docModel);
            PageLayout endCell = table.getCellAtOffset(endPos, docModel);
            if (startCell == endCell)
                return true;
            return false;
        }
        return false;
    }

    /**
     * Finds the table at startPos and then runs the same cell comparison as isSameSpan, so it
     * reports whether both positions share one cell, not only one table.
     */
    public static boolean isSameTable(long startPos, long endPos, DocumentModel docModel) {
        ShapeNode table = getTableAt(startPos, docModel);
        if (table != null) {
            PageLayout startCell = table.getCellAtOffset(startPos, docModel);
            PageLayout endCell = table.getCellAtOffset(endPos, docModel);
            if (startCell == endCell)
                return true;
            return false;
        }
        return false;
    }

    public static boolean hasTableAt(DocumentModel docModel, long position) {
        if (hasTables(docModel)) {
            PageNode table = findTableContaining(docModel, position);
            if (table != null)
                return true;
            return false;
        }
        return false;
    }

    /**
     * Binary search of the table list for a table whose [start, end) holds the position. The list
     * is ordered by end offset, and an enclosing table can start before the tables ahead of it, so
     * the search looks beyond the midpoint in both directions before it answers.
     */
    public static ShapeNode findTableContaining(DocumentModel docModel, long position) {
        ArrayList tables = getTableList(docModel);
        int count = tables != null ? tables.size() : 0;
        if (count > 0) {
            int low = 0;
            int high = count - 1;
            while (low <= high) {
                int mid = (low + high) >> 1;
                ShapeNode table = (ShapeNode) tables.get(mid);
                long endTime = table.getEndOffset();
                if (position >= table.getStartOffset() && position < endTime) {
                    // On a direct hit resolveTable still prefers the lowest-indexed table below
                    // mid that also holds the position, and falls back to mid's own table.
                    return resolveTable(tables, table, mid, position);
                } else if (position >= endTime) {
                    low = mid + 1;
                } else {
                    // The position lies before mid's start. A later entry, which ends later, may
                    // start at or before the position, so one is looked for from mid plus 1; when
                    // one is found, an earlier containing table is preferred if it really holds
                    // the position.
                    ShapeNode found = findTableFrom(tables, position, mid + 1);
                    if (found != null) {
                        ShapeNode resolved = resolveTable(tables, found, mid, position);
                        return (resolved != null && resolved.isContaining(position)) ? resolved : found;
                    }
                    high = mid - 1;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the first table from startIdx on whose start is at or before the position; its end
     * is not checked.
     */
    public static ShapeNode findTableFrom(ArrayList tables, long position, int startIdx) {
        int size = tables.size();
        for (int k = startIdx; k < size; k++) {
            ShapeNode table = (ShapeNode) tables.get(k);
            if (position >= table.getStartOffset())
                return table;
        }
        return null;
    }

    /**
     * At index 0 the first list entry is returned whatever was passed in; otherwise the first
     * table among indexes 0 to idx minus 1 that holds the position, else the current one.
     */
    public static ShapeNode resolveTable(ArrayList tables, ShapeNode current, int idx, long position) {
        if (idx == 0)
            return (ShapeNode) tables.get(idx);
        ShapeNode result = findContainingTable(tables, position, idx - 1);
        return result != null ? result : current;
    }

    /**
     * Scans indexes 0 through maxIdx inclusive and returns the first half-open [start, end) span
     * holding the position.
     */
    private static ShapeNode findContainingTable(ArrayList tables, long position, int maxIdx) {
        for (int k = 0; k <= maxIdx; k++) {
            ShapeNode table = (ShapeNode) tables.get(k);
            if (position >= table.getStartOffset() && position < table.getEndOffset()) {
                return table;
            }
        }
        return null;
    }

    /**
     * Checks one column across rows startRow through endRow inclusive and stops at the first cell
     * whose format reports content.
     */
    public static boolean hasFlagInRows(ShapeNode table, int startRow, int endRow, int cellCol) {
        for (int k = startRow; k <= endRow; k++) {
            PageLayout cell = table.getCellAt(k, cellCol);
            if (cell.getFormat().hasContent())
                return true;
        }
        return false;
    }

    /**
     * Goes through getRootTables, so stale table entries are pruned from the model's list before
     * the content check.
     */
    public static boolean hasRootTableWithContent(DocumentModel docModel) {
        ArrayList rootTables = getRootTables(docModel);
        return anyTableHasContent(rootTables);
    }

    /**
     * A null or empty list has no content; otherwise any table with content is enough.
     */
    private static boolean anyTableHasContent(ArrayList tables) {
        if (tables == null || tables.size() == 0)
            return false;
        int count = tables.size();
        for (int t = 0; t < count; t++) {
            ShapeNode table = (ShapeNode) tables.get(t);
            if (tableHasContent(table))
                return true;
        }
        return false;
    }

    /**
     * Here the cell count is the row's full item count. Null cells are skipped, and each cell's
     * nested tables are searched recursively, so content at any depth counts.
     */
    private static boolean tableHasContent(ShapeNode table) {
        int rowCount = table.getRowCount();
        for (int r = 0; r < rowCount; r++) {
            ContainerNode row = table.getRowAt(r);
            int cellCount = row.getItems().size();
            for (int c = 0; c < cellCount; c++) {
                PageLayout cell = row.getChild(c);
                if (cell == null)
                    continue;
                if (cell.getFormat().hasContent())
                    return true;
                ArrayList children = cell.getItems();
                if (anyTableHasContent(children))
                    return true;
            }
        }
        return false;
    }

    /**
     * Unit 3 is only rounded to thousandths; any other unit is rounded and then passed to
     * DlgUtility.toUnit. The cast to int truncates before roundInt, so 12.3456 becomes 12345
     * before the division by 1000.
     */
    public static float normalizeLength(float value, int unit) {
        if (unit == 3) {
            return roundToThousandth(value);
        }
        return DlgUtility.toUnit(roundToThousandth(value), unit);
    }

    /**
     * Mirrors normalizeLength the other way: non-3 units go through DlgUtility.fromUnit first, and
     * the scaled value is rounded by roundUnit at thousandths before dividing back.
     */
    public static float roundLength(float value, int unit) {
        float scaled;
        if (unit == 3) {
            scaled = value * 1000.0F;
        } else {
            scaled = DlgUtility.fromUnit(value, unit) * 1000.0F;
        }
        return DlgUtility.roundUnit(scaled) / 1000.0F;
    }

    public static float roundToThousandth(float value) {
        return DlgUtility.roundInt((int) (value * 1000.0F)) / 1000.0F;
    }

    /**
     * With checkAutoFit false the range is always cleared; with it true, clearing happens only
     * when the document options report auto-fit.
     */
    public static void clearCellsIfNeeded(ShapeNode table, long startPos, long endPos, DocumentModel docModel, boolean checkAutoFit) {
        boolean shouldClear = !checkAutoFit;
        if (checkAutoFit) {
            shouldClear = docModel.getMainDoors().getDocument().getContext().getOptions().isAutoFit();
        }
        if (shouldClear) {
            clearCellRange(table, startPos, endPos, docModel);
        }
    }

    /**
     * The last offset cleared is startPos plus endPos minus 1, so endPos counts offsets from
     * startPos: startPos 40 and endPos 10 reach offset 49. When either end falls outside a cell
     * nothing is cleared.
     */
    public static void clearCellRange(ShapeNode table, long startPos, long endPos, DocumentModel docModel) {
        PageLayout startCell = table.getCellAtOffset(startPos, docModel);
        if (startCell == null)
            return;
        PageLayout endCell = table.getCellAtOffset(startPos + endPos - 1L, docModel);
        if (endCell == null)
            return;
        ContainerNode startRow = (ContainerNode) startCell.getParentNode();
        ContainerNode endRow = (ContainerNode) endCell.getParentNode();
        int startRowIdx = startCell.getParentNode().getIndex();
        int endRowIdx = endRow.getIndex();
        int endColIdx = endCell.getIndex();
        int startColIdx = startCell.getIndex();
        // Across rows, the end row is cleared from endCol down to its first cell, the start row
        // from its last cell, at entry count minus 2, down to startCol, and every whole row in
        // between on all of its entries; each pass runs from high index to low.
        if (startRowIdx != endRowIdx) {
            for (int k = endColIdx; k >= 0; k--) {
                endRow.getChild(k).clear();
            }
            int lastCol = startRow.getEntryCount() - 2;
            for (int k = lastCol; k >= startColIdx; k--) {
                startRow.getChild(k).clear();
            }
            if (endRowIdx - startRowIdx > 1) {
                for (int r = endRowIdx - 1; r > startRowIdx; r--) {
                    ContainerNode middleRow = table.getRowAt(r);
                    for (int k = middleRow.getEntryCount() - 1; k >= 0; k--) {
                        middleRow.getChild(k).clear();
                    }
                }
            }
        } else {
            // Within one row only the cells from endCol back to startCol are cleared.
            for (int k = endColIdx; k >= startColIdx; k--) {
                startRow.getChild(k).clear();
            }
        }
    }

    /**
     * The table is found at the range's last offset, startPos plus endPos minus 1, with the same
     * counting as clearCellRange.
     */
    public static void clearRangeInTable(long startPos, long endPos, DocumentModel docModel) {
        ShapeNode table = getTableAt(startPos + endPos - 1L, docModel);
        clearCellRange(table, startPos, endPos, docModel);
    }

    /**
     * Fits row heights in two passes. The first turns rowHeights, whose last entry is not a row,
     * into row ratios that fill the frame. The second sets absolute heights so the rows sum to
     * contentHeight, respecting minimum heights. Each pass acts only when the average gap per row
     * is 1 or more.
     */
    public static void adjustRowHeights(TableLayout layout, float frameHeight, float contentHeight, float[] rowHeights, float[] minHeights, ShapeNode table) {
        float adjustedFrameHeight = frameHeight;
        if (layout.getRowHeightInfo() != null) {
            // The layout's inset plus 1 is taken off the frame height before comparing, so the
            // rows are fitted to the usable height only.
            adjustedFrameHeight -= layout.getRowHeightInfo().getInset(0.0F) + 1.0F;
        }
        ObjectStyle style = table.getStyle();
        float baseHeight = style.getBaseSize();
        float sumHeights = 0.0F;
        int rowCount = rowHeights.length - 1;
        for (int k = 0; k < rowCount; k++) {
            sumHeights += rowHeights[k];
        }
        float sumMinHeights = 0.0F;
        int length = minHeights.length;
        for (int k = 0; k < length; k++) {
            sumMinHeights += minHeights[k];
        }
        // Example: usable height 300, row heights 100, 100 and 50 give sum 250 and an average gap
        // of 50 / 3, about 16.7, so ratios are rebuilt with scale 1.2 as 120, 120 and 60.
        float avgDiff = Math.abs((adjustedFrameHeight - sumHeights) / rowCount);
        boolean needsRebuild = avgDiff >= 1.0F;
        if (needsRebuild) {
            style.setFlag(false);
            style.setMode((byte) 4);
            if (sumHeights == 0.0F) {
                table.getStyle().setAutoFill(true);
                for (int k = 0; k < rowCount; k++) {
                    // With no heights to scale, every row gets the integer share 100 / rowCount,
                    // so three rows get 33 each.
                    int ratioVal = 100 / rowCount;
                    table.setRatio(k, ratioVal);
                }
            } else {
                float scale = adjustedFrameHeight / sumHeights;
                for (int k = 0; k < rowCount; k++) {
                    table.setRatio(k, rowHeights[k] * scale);
                }
            }
            // Ratios are turned back into row offsets and cell width codes before the style value
            // is reset to 0.
            layoutTableRows(table);
            style.setValue(0.0F);
        }
        float sumSpecified = 0.0F;
        // A row keeps its specified height when it has one and otherwise uses its laid-out
        // baseline plus spacing; either way it is raised to its minimum height.
        float[] specifiedHeights = BinderImpl.getRowHeights(layout, null);
        float[] adjustedHeights = new float[specifiedHeights.length];
        for (int k = 0, sc = specifiedHeights.length; k < sc; k++) {
            LayoutRow row = (LayoutRow) layout.getChildAt(k);
            float rowHeight = row.getBaseline() + layout.getRowHeightInfo().getSpacing(row, k == length - 1);
            if (specifiedHeights[k] == 0.0F) {
                adjustedHeights[k] = rowHeight;
            } else {
                adjustedHeights[k] = specifiedHeights[k];
            }
            if (minHeights[k] > adjustedHeights[k]) {
                adjustedHeights[k] = minHeights[k];
            }
        }
        for (int k = 0, ah = adjustedHeights.length; k < ah; k++) {
            sumSpecified += adjustedHeights[k];
        }
        if (sumSpecified == 0.0F)
            return;
        // When no minimums are given, or they sum below the chosen heights, the chosen heights
        // become the minimums, so the scale below never shrinks rows beneath them.
        if (sumMinHeights == 0.0F || sumMinHeights < sumSpecified) {
            sumMinHeights = sumSpecified;
            minHeights = adjustedHeights;
        }
        boolean useSpecified = sumSpecified != 0.0F;
        float currentHeight = useSpecified ? sumSpecified : sumMinHeights;
        avgDiff = Math.abs((contentHeight - currentHeight) / length);
        needsRebuild = avgDiff >= 1.0F;
        if (!needsRebuild)
            return;
        // Example: minimums summing to 200 with contentHeight 240 give scale 1.2; a middle row
        // with minimum 50 and base size 5 becomes (50 - 5) x 1.2 = 54.
        float scale = contentHeight / sumMinHeights;
        if (baseHeight > 0.0F) {
            for (int k = 0; k < length; k++) {
                LayoutRow row = (LayoutRow) layout.getChildAt(k);
                float minH = row.getBaseline();
                float spacing = layout.getRowHeightInfo().getSpacing(row, k == length - 1);
                float rowHeight = minH == 0 ? row.getHeight() : minH + spacing;
                ContainerNode rowNode = table.getRowAt(k);
                if (rowNode != null) {
                    float newHeight;
                    // The first and last rows give up 1.5 base sizes instead of one before
                    // scaling.
                    if (k == 0 || k == length - 1) {
                        newHeight = (minHeights[k] - 1.5F * baseHeight) * scale;
                    } else {
                        newHeight = (minHeights[k] - baseHeight) * scale;
                    }
                    // When shrinking, a row is never set below its laid-out height, and a blank
                    // row never below its spacing; a row set taller than laid out has its row
                    // format state set to 1.
                    if (scale < 1.0F) {
                        if (newHeight < rowHeight)
                            newHeight = rowHeight;
                    }
                    if (isRowBlank(rowNode)) {
                        if (newHeight < spacing)
                            newHeight = spacing;
                    }
                    if (newHeight > rowHeight) {
                        rowNode.getRowFormat().setState(1);
                    }
                    table.setHeight(k, newHeight);
                }
            }
        } else {
            for (int k = 0; k < length; k++) {
                LayoutRow row = (LayoutRow) layout.getChildAt(k);
                float minH = row.getBaseline();
                float spacing = layout.getRowHeightInfo().getSpacing(row, k == length - 1);
                float rowHeight = minH == 0 ? row.getHeight() : minH + spacing;
                ContainerNode rowNode = table.getRowAt(k);
                if (rowNode != null) {
                    // Without a base size each minimum is only scaled, and the laid-out floor
                    // applies only to rows whose baseline is nonzero.
                    float newHeight = minHeights[k] * scale;
                    if (scale < 1.0F && minH != 0) {
                        if (newHeight < rowHeight)
                            newHeight = rowHeight;
                    }
                    if (isRowBlank(rowNode)) {
                        if (newHeight < spacing)
                            newHeight = spacing;
                    }
                    if (newHeight > rowHeight) {
                        rowNode.getRowFormat().setState(1);
                    }
                    table.setHeight(k, newHeight);
                }
            }
        }
    }

    /**
     * Runs only the ratio pass of adjustRowHeights: a null layout skips the inset deduction, and
     * the style value is not reset after laying out rows.
     */
    public static void adjustRowHeightsSimple(TableLayout layout, float frameHeight, float[] rowHeights, ShapeNode table) {
        float adjustedFrameHeight = frameHeight;
        if (layout != null && layout.getRowHeightInfo() != null) {
            adjustedFrameHeight -= layout.getRowHeightInfo().getInset(0.0F) + 1.0F;
        }
        ObjectStyle style = table.getStyle();
        float sumHeights = 0.0F;
        int rowCount = rowHeights.length - 1;
        for (int k = 0; k < rowCount; k++) {
            sumHeights += rowHeights[k];
        }
        float diff = adjustedFrameHeight - sumHeights;
        float avgDiff = Math.abs(diff / rowCount);
        boolean needsRebuild = avgDiff >= 1.0F;
        if (needsRebuild) {
            style.setFlag(false);
            style.setMode((byte) 4);
            if (sumHeights == 0.0F) {
                table.getStyle().setAutoFill(true);
                for (int k = 0; k < rowCount; k++) {
                    int ratioVal = 100 / rowCount;
                    table.setRatio(k, ratioVal);
                }
            } else {
                float scale = adjustedFrameHeight / sumHeights;
                for (int k = 0; k < rowCount; k++) {
                    table.setRatio(k, rowHeights[k] * scale);
                }
            }
            layoutTableRows(table);
        }
    }

    /**
     * The row's last entry is not a cell. The row is blank unless some cell is not full and has
     * alignment 0 or 4; the first such cell ends the scan.
     */
    public static boolean isRowBlank(ContainerNode row) {
        boolean blank = true;
        int cellCount = row.getEntryCount() - 1;
        for (int k = 0; k < cellCount; k++) {
            PageLayout cell = row.getChild(k);
            byte alignment = cell.getFormat().getAlignment();
            if (!cell.isFull() && (alignment == 0 || alignment == 4)) {
                blank = false;
                break;
            }
        }
        return blank;
    }

    /**
     * Rows at or beyond the layout's row count are left alone. A blank row, by the isRowBlank
     * test, gets the DPI-adjusted height 27.7; any other row gets 0.
     */
    public static void updateRowHeight(ShapeNode table, TextEditor editor, int row) {
        if (table == null)
            return;
        if (row >= ((TableLayout) BinderImpl.getTableLayout(table, editor)).getChildCount())
            return;
        ContainerNode rowNode = table.getRowAt(row);
        int cellCount = rowNode.getEntryCount() - 1;
        boolean blank = true;
        for (int k = 0; k < cellCount; k++) {
            PageLayout cell = rowNode.getChild(k);
            byte alignment = cell.getFormat().getAlignment();
            if (!cell.isFull() && (alignment == 0 || alignment == 4)) {
                blank = false;
                break;
            }
        }
        if (blank) {
            table.setHeight(row, UIConstants.DPIAdjust(27.7F));
        } else
            table.setHeight(row, 0.0F);
    }

    /**
     * Gives 0 for a null layout or a row beyond it. The blank test here looks only at alignment,
     * not at isFull, and a blank row returns 27.7 without DPI adjustment. Otherwise the result is
     * the tallest cell box in the layout row.
     */
    public static float getRowHeight(ShapeNode table, TableLayout layout, TextEditor editor, int row) {
        if (layout == null)
            return 0.0F;
        int frameRows = layout.getChildCount();
        float rowHeight = 0.0F;
        if (row >= frameRows) {
            return rowHeight;
        }
        ContainerNode rowNode = table.getRowAt(row);
        int cellCount = rowNode.getEntryCount() - 1;
        boolean blank = true;
        for (int k = 0; k < cellCount; k++) {
            byte alignment = rowNode.getChild(k).getFormat().getAlignment();
            if (alignment == 0 || alignment == 4) {
                blank = false;
                break;
            }
        }
        if (blank) {
            return 27.7F;
        }
        LayoutRow layoutRow = (LayoutRow) layout.getChildAt(row);
        for (int k = 0; k < cellCount; k++) {
            rowHeight = Math.max(((ContainerBox) layoutRow.getParagraph(k)).getHeight(), rowHeight);
        }
        return rowHeight;
    }

    /**
     * Uses the editor's layout for the table, else one found from the cell style's range at the
     * table's start, else returns 0. Each row adds its getRowHeight plus the style's base size,
     * and the layout totals and two paddings are added at the end.
     */
    public static float getTableHeight(CellStyle2 cellStyle, ShapeNode table, TextEditor editor) {
        TableLayout layout = (TableLayout) BinderImpl.getTableLayout(table, editor);
        if (layout == null) {
            layout = (TableLayout) BinderImpl.findTableLayout((LayoutRange) cellStyle.getRange(), table.getStartOffset());
        }
        if (layout == null) {
            return 0.0F;
        }
        int count = layout.getChildCount();
        float result = 0.0F;
        for (int k = 0; k < count; k++) {
            result = result + getRowHeight(table, layout, editor, k) + table.getStyle().getBaseSize();
        }
        return result + layout.getTotalHeight() + layout.getTotalWidth() + layout.getPadding((byte) 2) + layout.getPadding((byte) 3);
    }

    /**
     * Sums getRowHeight over the layout's rows with no base size or layout totals, so it stays
     * below getTableHeight for the same table.
     */
    public static float getTotalRowHeight(TableLayout layout, ShapeNode table, TextEditor editor) {
        if (layout == null)
            return 0.0F;
        int count = layout.getChildCount();
        float totalHeight = 0.0F;
        for (int k = 0; k < count; k++) {
            totalHeight += getRowHeight(table, layout, editor, k);
        }
        return totalHeight;
    }

    /**
     * For each row whose first cell starts after column 0, the row offset is the width of the
     * skipped columns minus the base size. Example: first cell at column 2, widths 30 and 40, base
     * 5 give offset 65, or 25 in percent mode when the table height is 260.
     */
    public static void layoutTableRows(ShapeNode table) {
        int rowCount = table.getRowCount();
        float tableHeight = table.getHeight();
        float baseSize = table.getStyle().getBaseSize();
        for (int r = 0; r < rowCount; r++) {
            ContainerNode row = table.getRowAt(r);
            int cellSpan = row.getChild(0).getRange().getStart();
            if (cellSpan > 0) {
                float spanWidth = 0.0F;
                for (int c = 0; c < cellSpan; c++) {
                    spanWidth += table.getColumnWidth(c);
                }
                spanWidth -= baseSize;
                if (table.getStyle().isPercent()) {
                    spanWidth = 100.0F * spanWidth / tableHeight;
                }
                row.setOffset(spanWidth);
            }
            int cellCount = row.getEntryCount() - 1;
            for (int c = 0; c < cellCount; c++) {
                PageLayout cell = row.getChild(c);
                // Only start cells get a width code; cells covered by a span are left untouched.
                if (cell.isStartCell()) {
                    cell.getFormat().setWidthCode(computeCellPercent(table, cell, tableHeight));
                }
            }
        }
    }

    /**
     * Percent mode sums column widths over the cell's range, inclusive at both ends, less the base
     * size, and returns the share of totalSize. Example: width 65 of 260 is 25 percent, stored as
     * 25000. Otherwise it sums row heights over the same range, less the other size, and truncates
     * that to int.
     */
    public static int computeCellPercent(ShapeNode table, PageLayout cell, float totalSize) {
        ObjectStyle style = table.getStyle();
        boolean usePercent = style.isPercent();
        float baseSize = usePercent ? style.getBaseSize() : style.getOtherSize();
        CellRange range = cell.getRange();
        int start = range.getStart();
        int end = range.getEnd();
        float width = 0.0F;
        for (int k = start; k <= end; k++) {
            width += usePercent ? table.getColumnWidth(k) : table.getRowHeight(k);
        }
        float size = width - baseSize;
        // percent widths are stored in thousandths
        return (int) (usePercent ? 100.0F * size / totalSize * 1000.0F : size);
    }

    /**
     * Restores end-offset order after offsets change, which the binary searches above depend on; a
     * null list is skipped.
     */
    public static void sortTables(DocumentModel docModel) {
        ArrayList tables = getTableList(docModel);
        if (tables != null) {
            insertionSortTables(tables);
        }
    }

    /**
     * Insertion sort by end offset, ascending. Only a strictly greater left end moves an entry, so
     * tables with equal ends keep their order.
     */
    public static void insertionSortTables(ArrayList tables) {
        int size = tables.size();
        for (int i = 0; i < size; i++) {
            int j = i;
            while (j > 0) {
                ShapeNode left = (ShapeNode) tables.get(j - 1);
                ShapeNode right = (ShapeNode) tables.get(j);
                if (left.getEndOffset() > right.getEndOffset()) {
                    swapTables(tables, j, j - 1);
                    j--;
                } else {
                    break;
                }
            }
        }
    }

    public static void swapTables(ArrayList tables, int i, int j) {
        // Called with i one above j: for [A, B, C] with i 1 and j 0, the removes and adds leave
        // [B, A, C].
        ShapeNode temp = (ShapeNode) tables.get(i);
        tables.remove(i);
        tables.add(i, (ShapeNode) tables.get(j));
        tables.remove(j);
        tables.add(j, temp);
    }

    /**
     * Acts only when the style has a fill value or the table is taller than the given height. An
     * auto style on a root table stores its height as a percent of the given one, so 150 against
     * 200 gives 75; a nested auto table is left alone, and a non-auto style stores the absolute
     * height.
     */
    public static void adjustHeight(ShapeNode table, float height) {
        ObjectStyle style = table.getStyle();
        float currentHeight = table.getHeight();
        if (style.getFillValue() != 0.0F || currentHeight > height) {
            if (style.isAuto()) {
                if (table.getParentNode() == null) {
                    float percent = 100.0F * currentHeight / height;
                    style.setValue(percent);
                }
            } else {
                style.setValue(currentHeight);
            }
        }
    }

    /**
     * Same as adjustHeight, except that an auto root table gets the percent only when its fill
     * value is 0, so a filled auto table keeps its value.
     */
    public static void adjustHeightMin(ShapeNode table, float height) {
        ObjectStyle style = table.getStyle();
        float currentHeight = table.getHeight();
        if (style.getFillValue() != 0.0F || currentHeight > height) {
            if (style.isAuto()) {
                if (table.getParentNode() == null && style.getFillValue() == 0.0F) {
                    float percent = 100.0F * currentHeight / height;
                    style.setValue(percent);
                }
            } else {
                style.setValue(currentHeight);
            }
        }
    }

    /**
     * Unpacks an ARGB int. Masking with 0xFF discards the sign bits that >> copies down, so
     * 0x80FF0000 gives red 255, green 0, blue 0, alpha 128.
     */
    public static Color toColor(int argb) {
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = (argb >> 0) & 0xFF;
        int a = (argb >> 24) & 0xFF;
        return ColorUtil.getColor(r, g, b, a);
    }

    /**
     * Builds a run from the text and a new element of type 10000. In the element's start row,
     * column 0 gets a paragraph spanning [startTime, startTime + text length) and column 1 gets
     * the run.
     */
    public static RowSpanElement createTextCell(DoorData doorData, DocumentModel docModel, long startTime, String text) {
        TextRun textRun = BitMaskUtil.createRun(docModel, null, text.toCharArray());
        RowSpanElement span = (RowSpanElement) BitMaskUtil.createElement(docModel, doorData, (short) 10000);
        int startRow = span.getStartRow(docModel);
        CellHelper.setValue(docModel, doorData, startRow, 0, BitMaskUtil.createParagraph(docModel, null, startTime, startTime + text.length()));
        CellHelper.setValue(docModel, doorData, startRow, 1, textRun);
        return span;
    }

    /**
     * The array holds the pair count at index 0 and pairs of start and end from index 2, and index
     * 1 is not read: {2, x, 100, 120, 130, 150} holds [100, 120) and [130, 150). It matches when
     * the table at the last offset spans exactly from the first value to the last, or when every
     * pair lies inside it, starting at a cell start and ending at a cell end.
     */
    public static boolean matchesRanges(long[] ranges, DocumentModel docModel) {
        int rangeCount = (int) ranges[0];
        long[] rangeValues = new long[rangeCount * 2];
        for (int k = 0; k < rangeCount * 2; k++) {
            rangeValues[k] = ranges[k + 2];
        }
        long firstVal = rangeValues[0];
        long lastVal = rangeValues[rangeValues.length - 1];
        // The last value is an exclusive end, so its table is found at that value minus 1 unless
        // the values are not increasing.
        long checkPos = firstVal < lastVal ? lastVal - 1 : firstVal;
        ShapeNode table = getTableAt(checkPos, docModel);
        if (table == null)
            return false;
        if (table.getStartOffset() == rangeValues[0] && table.getEndOffset() == rangeValues[rangeValues.length - 1])
            return true;
        for (int k = 0; k < rangeCount; k++) {
            long rangeStart = rangeValues[k * 2];
            long rangeEnd = rangeValues[k * 2 + 1];
            if (table.getStartOffset() > rangeStart || rangeEnd > table.getEndOffset()) {
                return false;
            }
            long endCheck = rangeEnd > rangeStart ? rangeEnd - 1 : rangeStart;
            PageLayout startCell = table.getCellAtOffset(rangeStart, docModel);
            PageLayout endCell = table.getCellAtOffset(endCheck, docModel);
            if (startCell.getStartPos() == rangeStart && endCell.getEndPos() == rangeEnd) {
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Unlike matchesRanges, the array is read as plain offsets with no count header: the tables at
     * the first value and at the last value minus 1 are found, and their common table is returned.
     */
    public static ShapeNode getTableForRanges(DocumentModel docModel, long[] ranges) {
        long firstVal = ranges[0];
        long lastVal = ranges[ranges.length - 1];
        long checkPos1 = firstVal;
        ShapeNode table1 = getTableAt(checkPos1, docModel);
        long checkPos2 = firstVal < lastVal ? lastVal - 1 : firstVal;
        ShapeNode table2 = getTableAt(checkPos2, docModel);
        if (table1 == null || table2 == null)
            return null;
        return findCommonTable(table1, table2);
    }

    /**
     * Identical tables give that table; if either is a root, the one ending later wins; siblings
     * give their parent. Otherwise only a moves up a level and the search repeats against b.
     */
    public static ShapeNode findCommonTable(ShapeNode a, ShapeNode b) {
        if (a == b)
            return a;
        long endA = a.getEndOffset();
        long endB = b.getEndOffset();
        ShapeNode parentA = (ShapeNode) a.getParentNode();
        ShapeNode parentB = (ShapeNode) b.getParentNode();
        if (parentA == null || parentB == null)
            return endA > endB ? a : b;
        if (parentA == parentB)
            return parentA;
        return findCommonTable(parentA, b);
    }

    /**
     * Null entries, such as getTablesInRange's trailing slot, are skipped. Each table leaves the
     * model's list, its run loses its shape reference, and its slot 89 entry, found through the
     * run's attribute 16048, is cleared when present.
     */
    public static void removeTables(DocumentModel docModel, ShapeNode[] tables) {
        ArrayList allTables = getTableList(docModel);
        for (ShapeNode table : tables) {
            if (table == null)
                continue;
            allTables.remove(table);
            TextRun text = table.getTextRun();
            if (text != null) {
                int refIndex = ShortPairTable.lookup(text.getAttrs(), 16048);
                text.setShapeRef(null);
                if (CellHelper.getValueAt(docModel.getDocument(), 89, refIndex) != null) {
                    CellHelper.setValue(docModel, docModel.getDocument(), 89, refIndex, null);
                }
            }
        }
    }

    /**
     * The range end is startPos plus endPos, so endPos counts offsets from startPos, as in
     * clearRangeInTable.
     */
    public static void removeTablesInRange(DocumentModel docModel, long startPos, long endPos) {
        ShapeNode[] tables = getTablesInRange(docModel, startPos, startPos + endPos);
        removeTables(docModel, tables);
    }

    /**
     * True when the range [startPos, endPos) covers a table's start, or when startPos falls inside
     * a table. Example for a table [100, 200): (50, 101) and (150, 160) give true, (50, 100) gives
     * false. Stale entries are pruned along the way.
     */
    public static boolean overlapsTableStart(DocumentModel docModel, long startPos, long endPos) {
        ArrayList allTables = docModel.getTableItems();
        int k = 0;
        while (k < allTables.size()) {
            ShapeNode table = (ShapeNode) allTables.get(k);
            ShapeNode owner = getTableAt(table.getEndOffset() - 1L, docModel);
            if (owner == null || owner.getTextRun() == null) {
                allTables.remove(table);
                continue;
            }
            long tableStart = table.getStartOffset();
            long tableEnd = table.getEndOffset();
            if ((startPos <= tableStart && endPos > tableStart) || (startPos >= tableStart && startPos < tableEnd)) {
                return true;
            }
            k++;
        }
        return false;
    }

    /**
     * True when [startPos, endPos] lies within one table, endPos being allowed to equal the table
     * end; stale entries are pruned as in the other scans.
     */
    public static boolean containsRange(DocumentModel docModel, long startPos, long endPos) {
        ArrayList allTables = docModel.getTableItems();
        int k = 0;
        while (k < allTables.size()) {
            ShapeNode table = (ShapeNode) allTables.get(k);
            ShapeNode owner = getTableAt(table.getEndOffset() - 1L, docModel);
            if (owner == null || owner.getTextRun() == null) {
                allTables.remove(table);
                continue;
            }
            long tableStart = table.getStartOffset();
            long tableEnd = table.getEndOffset();
            if (startPos >= tableStart && endPos <= tableEnd)
                return true;
            k++;
        }
        return false;
    }

    /**
     * A visible cell gives false. Otherwise the position must lie in the cell's first run, so
     * offsets in later runs of the cell also give false.
     */
    public static boolean isCellTextArea(long position, DocumentModel docModel) {
        ShapeNode table = getTableAt(position, docModel);
        if (table != null) {
            PageLayout layout = table.getCellAtOffset(position, docModel);
            if (layout != null && layout.isVisible())
                return false;
            TextRun run = (TextRun) layout.getRuns().get(0);
            if (position >= run.getStartPosition(docModel) && position < run.getEndPosition(docModel))
                return true;
        }
        return false;
    }

    public static Document2 getSheetOf(DocumentModel docModel) {
        return docModel.getDocument().getBinder();
    }

    /**
     * Uses the document's duplicate when it is a sheet model with a ready sheet; otherwise falls
     * back to the binder's active sheet.
     */
    public static SpreadsheetView getSheetModel(DocumentModel docModel) {
        if (docModel.getDocument() != null && docModel.getDocument().duplicate() instanceof SheetModel2
                && ((SheetModel2) docModel.getDocument().duplicate()).getSheet().isReady()) {
            return ((SheetModel2) docModel.getDocument().duplicate()).getSheet();
        }
        return getSheetOf(docModel).getActiveSheet();
    }

    /**
     * Goes through getSheetModel's view, so the sheet is looked up by id in whichever view that
     * method picks.
     */
    public static SheetModel2 getSheetAt(DocumentModel docModel, int index) {
        SpreadsheetView view = getSheetModel(docModel);
        return view.getSheetById(index);
    }

    public static DoorData getDoorsAt(int index, DocumentModel docModel) {
        SheetModel2 sheet = getSheetAt(docModel, index);
        return sheet.getDoorData();
    }

    /**
     * Like getFreeTableOf, but it also ties the table to this cell and, for a table without a
     * style, registers it in the model. A table that already has a style comes back without being
     * registered again.
     */
    public static ShapeNode createTableFromCell(TextRun cell, DocumentModel docModel) {
        if (hasTableIndex(cell, docModel)) {
            int refIndex = ShortPairTable.lookup(cell.getAttrs(), 16048);
            ShapeNode table = (ShapeNode) docModel.getDocument().getEntry(89, refIndex);
            // The previous-table link is set before addTable, which skips tables without one while
            // the "SS configTextBox" option is set.
            if (table != null && table.getPrevTable() == null) {
                table.setPrevTable(cell);
            }
            if (table != null && table.getStyle() == null) {
                SpreadsheetView view = getSheetModel(docModel);
                SheetModel2 sheet = null;
                if (view != null) {
                    sheet = getSheetAt(docModel, table.getSheetIndex());
                }
                if (sheet != null) {
                    // While a sheet with no merged ranges is still loading, they are taken from
                    // its property (201, 17), and each range is copied into a new CellRange before
                    // going into the sheet's vector.
                    if (sheet.getMergedRanges() == null && sheet.getSheet().isLoading()) {
                        Object value = sheet.getProperty(201, 17);
                        if (value instanceof CellRange[]) {
                            CellRange[] ranges = (CellRange[]) value;
                            int length = ranges.length;
                            CellRange[] copies = new CellRange[length];
                            for (int k = 0; k < length; k++) {
                                copies[k] = new CellRange(ranges[k]);
                            }
                            sheet.setMergedRanges(CollectionUtil.toVector(copies));
                        }
                    }
                    // Same registration order as registerTable: document, grid, cell layout, door
                    // refresh, snapshot as property 18, then ordered insert.
                    table.setDocument(docModel);
                    table.setGrid(table.computeGrid());
                    table.layoutCells();
                    refreshDoorSettings(table.getSheetIndex(), docModel);
                    docModel.setProperty(18, TableSnapshot.create(docModel));
                    addTable(docModel, table);
                }
            }
            return table;
        }
        return null;
    }

    /**
     * When no view is found, one is built by reflection from the named class with the sheet binder
     * as argument.
     */
    public static int getActiveSheetIndex(DocumentModel docModel) {
        SpreadsheetView view = getSheetModel(docModel);
        if (view == null) {
            view = (SpreadsheetView) ReflectUtil.newInstanceWithArgs("emo.spreadsheet.CellEditor2", getSheetOf(docModel));
        }
        return view.getActiveSheet().getIndex();
    }

    /**
     * The cell attribute 32708 holds an index into door slot 23, and -1 means no object. An empty
     * slot entry falls back to the cell value, kept only when it is a RowSpanElement.
     */
    public static Object getCellObject(SheetModel2 sheet, int row, int col) {
        int index = sheet.findCellIndex(row, col, 32708);
        if (index == -1) {
            return null;
        }
        Object value = sheet.getDoorData().getEntry(23, index);
        if (value == null) {
            Object cellValue = sheet.getCellValue(row, col);
            return cellValue instanceof RowSpanElement ? cellValue : null;
        }
        return value;
    }

    /**
     * Decides whether two tables may become one. A table never merges with itself. When neither
     * has wrap type 2 they must share a parent, be neither locked nor fixed, be positioned alike,
     * match in first border and alignment type, have no break between the paragraph and run
     * attributes at the first table's last offset, and, when the second has a frame style, share
     * an equal one.
     */
    public static boolean canMergeTables(ShapeNode first, ShapeNode second) {
        if (first == second) {
            return false;
        }
        int firstWrap = first.getStyle().getWrapType();
        int secondWrap = second.getStyle().getWrapType();
        if (firstWrap != 2 && secondWrap != 2) {
            if (first.getParentNode() != second.getParentNode()) {
                return false;
            }
            ObjectStyle firstStyle = first.getStyle();
            ObjectStyle secondStyle = second.getStyle();
            if (firstStyle.isLocked() || secondStyle.isLocked()) {
                return false;
            }
            if (firstStyle.isFixed() || secondStyle.isFixed()) {
                return false;
            }
            // One positioned table and one not can never merge; when both are positioned,
            // hasSamePosition must agree.
            if (firstStyle.isPositioned() && !secondStyle.isPositioned() || !firstStyle.isPositioned() && secondStyle.isPositioned()) {
                return false;
            }
            if (firstStyle.isPositioned() && secondStyle.isPositioned() && !hasSamePosition(first, second)) {
                return false;
            }
            if (firstStyle.getBorders()[0] == secondStyle.getBorders()[0] && firstStyle.getAlignmentType() == secondStyle.getAlignmentType()) {
                DocumentModel docModel = first.getDocument();
                long lastPos = first.getEndOffset() - 1L;
                CellRef paragraphAttrs = docModel.getParagraphElement(lastPos).getCellRef();
                CellRef runAttrs = docModel.getLeafElement(lastPos).getCellRef();
                DocumentView view = docModel.getView();
                if (view.isBreakBetween(paragraphAttrs, runAttrs, new CompareContext())) {
                    return false;
                }
                TextRun secondRun = docModel.getLeafElement(second.getStartOffset());
                FrameStyle secondFrame = ((DrawView) view).getFrameStyle(secondRun);
                if (secondFrame != null) {
                    TextRun firstRun = docModel.getLeafElement(first.getStartOffset());
                    FrameStyle firstFrame = ((DrawView) view).getFrameStyle(firstRun);
                    if (firstFrame == null || !firstFrame.equals(secondFrame)) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        // a wrap type of 2 only merges with a table whose wrap type is 0
        if (firstWrap != secondWrap) {
            if (firstWrap != 0 && secondWrap != 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Every alignment, wrap distance and flag must match. Explicit horizontal or vertical
     * positions are compared only when the alignment type is -1.
     */
    public static boolean hasSamePosition(ShapeNode first, ShapeNode second) {
        if (first.getHorAlignTo() != second.getHorAlignTo()) {
            return false;
        }
        if (first.getHorAlignType() != second.getHorAlignType()) {
            return false;
        }
        if (first.getHorAlignType() == -1 && first.getHorPosition() != second.getHorPosition()) {
            return false;
        }
        if (first.getVerAlignTo() != second.getVerAlignTo()) {
            return false;
        }
        if (first.getVerAlignType() != second.getVerAlignType()) {
            return false;
        }
        if (first.getVerAlignType() == -1 && first.getVerPosition() != second.getVerPosition()) {
            return false;
        }
        if (first.getLevelLeft() != second.getLevelLeft()) {
            return false;
        }
        if (first.getLevelRight() != second.getLevelRight()) {
            return false;
        }
        if (first.getLevelUp() != second.getLevelUp()) {
            return false;
        }
        if (first.getLevelDown() != second.getLevelDown()) {
            return false;
        }
        if (first.isAllowOverlap() != second.isAllowOverlap()) {
            return false;
        }
        if (first.isMovedByText() != second.isMovedByText()) {
            return false;
        }
        return true;
    }

    /**
     * After length offsets are removed at startPos, tries to merge the tables on either side of
     * the gap, at startPos minus 1 and startPos plus length. It acts only when startPos is past 0
     * and the gap ends within the area length.
     */
    public static void mergeAfterRemove(DocumentModel docModel, long startPos, long length) {
        if (startPos > 0L && startPos + length <= docModel.getAreaLength(startPos)) {
            long before = startPos - 1L;
            long after = startPos + length;
            ShapeNode parent = (ShapeNode) getTableAt(before, docModel).getParentNode();
            ShapeNode previous;
            ShapeNode next;
            // At root level the top tables on both sides are compared; inside a parent table only
            // the nested tables of the parent's cells are, so tables at different depths are not
            // merged.
            if (parent == null) {
                previous = findTopTable(before, docModel);
                next = findTopTable(after, docModel);
            } else {
                previous = findSubTable(parent, before, docModel);
                next = findSubTable(parent, after, docModel);
            }
            if (next != null && canMergeTables(previous, next)) {
                // The table about to be absorbed is stored under the user-data key
                // "MergeTableByRemove" before mergeInto runs.
                docModel.putUserData("MergeTableByRemove", next);
                previous.mergeInto(null, docModel, next);
            }
        }
    }

    /**
     * Collects the cells from startPos to startPos plus length, the end clamped to the table's
     * last offset. Across rows the order is: rest of the start row, the end row up to endCol, then
     * the rows in between, which is not document order. Positions outside any cell give null.
     */
    public static PageLayout[] getCellsInRange(DocumentModel docModel, ShapeNode table, long startPos, long length) {
        long tableEnd = table.getEndOffset();
        long endPos = startPos + length;
        if (endPos > tableEnd - 1L) {
            endPos = tableEnd - 1L;
        }
        PageLayout startCell = table.getCellAtOffset(startPos, docModel);
        PageLayout endCell = table.getCellAtOffset(endPos, docModel);
        if (startCell != null && endCell != null) {
            int startRow = startCell.getParentNode().getIndex();
            int startCol = startCell.getIndex();
            int endRow = endCell.getParentNode().getIndex();
            int endCol = endCell.getIndex();
            ArrayList cells = new ArrayList<>();
            if (startRow == endRow) {
                for (int c = startCol; c <= endCol; c++) {
                    cells.add(table.getCellAt(startRow, c));
                }
            } else {
                int cellCount = startCell.getParentNode().getChildCount();
                for (int c = startCol; c < cellCount; c++) {
                    cells.add(table.getCellAt(startRow, c));
                }
                for (int c = 0; c <= endCol; c++) {
                    cells.add(table.getCellAt(endRow, c));
                }
                for (int r = startRow + 1; r < endRow; r++) {
                    int rowCells = table.getRowAt(r).getEntryCount();
                    for (int c = 0; c < rowCells; c++) {
                        cells.add(table.getCellAt(r, c));
                    }
                }
            }
            PageLayout[] result = new PageLayout[cells.size()];
            cells.toArray(result);
            return result;
        }
        return null;
    }

    /**
     * Searches rows from the span's start row up to but excluding its end row for one whose column
     * 0 holds the very run found at the position, compared by identity; -1 when none does or the
     * span is null.
     */
    public static int findSpanRow(DocumentModel docModel, DoorData doorData, RowSpanElement span, long position) {
        if (span == null) {
            return -1;
        }
        int row = span.getStartRow(docModel);
        int endRow = span.getEndRow(docModel);
        TextRun run = docModel.getLeafElement(position);
        for (; row < endRow; row++) {
            if (run == (TextRun) CellHelper.getValueAt(doorData, row, 0)) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Lengths below 2 mean no tables, because of the trailing null slot; otherwise each table adds
     * its changes to the running total passed through accumulateChanges.
     */
    public static int countChanges(DocumentModel docModel, long startPos, long length) {
        int result = 0;
        ShapeNode[] tables = getTablesInRange(docModel, startPos, startPos + length);
        int count = tables.length - 1;
        if (count > 0) {
            for (int k = 0; k < count; k++) {
                result = tables[k].accumulateChanges(docModel, result);
            }
            return result;
        }
        return result;
    }

    /**
     * Lays the cells end to end from the given position, each keeping its length. Example: from
     * 200, cells of length 3 and 5 start at 200 and 203, and the next starts at 208. The list is
     * then resorted, since end offsets moved.
     */
    public static void relocateCells(ShapeNode table, long position) {
        int rowCount = table.getRowCount();
        for (int r = 0; r < rowCount; r++) {
            ContainerNode row = table.getRowAt(r);
            int cellCount = row.getEntryCount();
            for (int c = 0; c < cellCount; c++) {
                PageLayout cell = row.getChild(c);
                cell.setStartTime(position);
                position += cell.getEndPos() - cell.getStartPos();
            }
        }
        sortTables(table.getDocument());
    }

    /**
     * Points the sheet door's settings offset at the document's index, then writes entry (1, 4)
     * back with its own current value.
     */
    public static void refreshDoorSettings(int id, DocumentModel docModel) {
        DoorData door = getDoorsAt(id, docModel);
        door.getSettings().setOffset(docModel.getDocument().getIndex());
        door.setValue(1, 4, door.getEntry(1, 4));
    }

    /**
     * Ignored document types return at once. When slot 89 has entries the table list is replaced
     * by a new empty one and each table is registered again; nothing in the slot leaves the old
     * list as it was.
     */
    public static void loadTables(DocumentModel docModel) {
        int docType = docModel.getDocType();
        if (DocTypeUtil.isIgnored(docType)) {
            return;
        }
        int count = CellHelper.getValueCount(docModel.getDocument(), 89);
        if (count > 0) {
            docModel.setTableItems(new ArrayList<>());
            for (int k = 0; k < count; k++) {
                Object entry = docModel.getDocument().getEntry(89, k);
                if (entry != null) {
                    ShapeNode table = (ShapeNode) entry;
                    SpreadsheetView view = getSheetModel(docModel);
                    if (view != null) {
                        SheetModel2 sheet = view.getSheetById(table.getSheetIndex());
                        if (sheet != null) {
                            if (sheet.getMergedRanges() == null && sheet.getSheet().isLoading()) {
                                Object value = sheet.getProperty(201, 17);
                                if (value instanceof CellRange[]) {
                                    CellRange[] ranges = (CellRange[]) value;
                                    int length = ranges.length;
                                    CellRange[] copies = new CellRange[length];
                                    for (int m = 0; m < length; m++) {
                                        copies[m] = new CellRange(ranges[m]);
                                    }
                                    sheet.setMergedRanges(CollectionUtil.toVector(copies));
                                }
                            }
                            table.setDocument(docModel);
                            table.setGrid(table.computeGrid());
                            ArrayList cells;
                            // Documents of type 14 lay cells out in a frame; all other types use
                            // plain cell layout.
                            if (docType == 14) {
                                cells = table.layoutCellsInFrame();
                            } else {
                                cells = table.layoutCells();
                            }
                            // A table whose layout gives null is removed from slot 89 and not
                            // added to the list.
                            if (cells == null) {
                                CellHelper.setValue(docModel, docModel.getDocument(), 89, k, null);
                            } else {
                                refreshDoorSettings(table.getSheetIndex(), docModel);
                                docModel.setProperty(18, TableSnapshot.create(docModel));
                                addTable(docModel, table);
                            }
                        }
                    }
                }
            }
        }
    }

    public static void refreshTableView(DocumentModel docModel, ShapeNode table) {
        getSheetAt(docModel, table.getSheetIndex()).refreshTable(docModel, table.getFirstRow(), table.getFirstCol(), table.getLastRow(), table.getLastCol());
    }

    /**
     * Creates the table list on first use, then registers the table in the same order as
     * loadTables, always with plain cell layout.
     */
    public static void registerTable(DocumentModel docModel, ShapeNode table) {
        if (docModel.getTableItems() == null) {
            docModel.setTableItems(new ArrayList<>());
        }
        table.setDocument(docModel);
        table.setGrid(table.computeGrid());
        table.layoutCells();
        refreshDoorSettings(table.getSheetIndex(), docModel);
        docModel.setProperty(18, TableSnapshot.create(docModel));
        addTable(docModel, table);
    }

    /**
     * Same as registerTable except that cells are laid out in a frame, as loadTables does for type
     * 14.
     */
    public static void registerTableInFrame(DocumentModel docModel, ShapeNode table) {
        if (docModel.getTableItems() == null) {
            docModel.setTableItems(new ArrayList<>());
        }
        table.setDocument(docModel);
        table.setGrid(table.computeGrid());
        table.layoutCellsInFrame();
        refreshDoorSettings(table.getSheetIndex(), docModel);
        docModel.setProperty(18, TableSnapshot.create(docModel));
        addTable(docModel, table);
    }

    public static void setCellAttr(SheetModel2 sheet, int row, int col, int attr, int value) {
        sheet.setCellAttributeRange(row, col, attr, value);
    }

    /**
     * A non-null value is added to door slot 23 and its index stored in attribute 32708; null
     * stores -1, which getCellObject reads as no object.
     */
    public static void setCellObject(SheetModel2 sheet, int row, int col, Object value) {
        int index = -1;
        if (value != null) {
            index = sheet.getDoorData().addObject(23, value);
        }
        setCellAttr(sheet, row, col, 32708, index);
    }

    /**
     * Same as setCellAttr; the mode argument is not read.
     */
    public static void applyCellAttr(SheetModel2 sheet, int row, int col, int attr, int value, int mode) {
        sheet.setCellAttributeRange(row, col, attr, value);
    }

    /**
     * Same as setCellObject; the mode reaches applyCellAttr, which does not read it.
     */
    public static void applyCellObject(SheetModel2 sheet, int row, int col, Object value, int mode) {
        int index = -1;
        if (value != null) {
            index = sheet.getDoorData().addObject(23, value);
        }
        applyCellAttr(sheet, row, col, 32708, index, mode);
    }

    /**
     * Only a cell whose style is pending is looked at; the first merged range holding it is
     * returned. With no match, a copy of the style marked resolved and not pending is stored, so
     * later calls for that cell skip the scan and give null.
     */
    public static CellRange findMergedRange(SheetModel2 sheet, int row, int col) {
        CellStyle2 style = getCellStyle(sheet, row, col);
        if (style != null && style.pending) {
            Vector ranges = sheet.getMergedRanges();
            if (ranges != null) {
                int size = ranges.size();
                for (int k = 0; k < size; k++) {
                    CellRange range = (CellRange) ranges.get(k);
                    if (range != null && range.contains(row, col)) {
                        return range;
                    }
                }
            }
            if (style.pending) {
                CellStyle2 copy = copyCellStyle(sheet, row, col);
                copy.resolved = true;
                copy.pending = false;
                setCellStyle(sheet, row, col, copy);
            }
        }
        return null;
    }

    public static CellStyle2 getCellStyle(SheetModel2 sheet, int row, int col) {
        return sheet.getSheet().getSheetFlags().styleAt(sheet.resolveIndex(row, col));
    }

    /**
     * Returns a clone of the stored style, or a new style on the main doors when the cell has
     * none, so callers can change the result freely.
     */
    public static CellStyle2 copyCellStyleAt(DocumentModel docModel, int sheetId, int row, int col) {
        CellStyle2 style = getCellStyleAt(docModel, sheetId, row, col);
        if (style != null) {
            return (CellStyle2) style.clone();
        }
        return new CellStyle2(docModel.getMainDoors());
    }

    public static CellStyle2 copyCellStyle(SheetModel2 sheet, int row, int col) {
        CellStyle2 style = getCellStyle(sheet, row, col);
        if (style != null) {
            return (CellStyle2) style.clone();
        }
        return new CellStyle2(sheet);
    }

    /**
     * The style is added to the sheet's flags and the returned index stored for the cell.
     */
    public static void setCellStyle(SheetModel2 sheet, int row, int col, CellStyle2 style) {
        sheet.setStyleIndex(row, col, sheet.getSheet().getSheetFlags().add(style));
    }

    public static CellStyle2 getCellStyleAt(DocumentModel docModel, int sheetId, int row, int col) {
        SheetModel2 sheet = getSheetAt(docModel, sheetId);
        return sheet.getSheet().getSheetFlags().styleAt(sheet.resolveIndex(row, col));
    }

    /**
     * Moves to the neighbouring cell. Backward from a row's first cell it goes to the previous
     * row's last cell, at entry count minus 2, and the very first cell stays put. Forward it goes
     * to the next cell, one further when that cell is visible and has a successor, and stays put
     * at the end. A skipped result repeats the step from there.
     */
    public static PageLayout findAdjacentCell(PageLayout cell, boolean backward) {
        PageLayout result;
        if (backward) {
            if (cell.getIndex() == 0) {
                int rowIdx = cell.getParentNode().getIndex();
                if (rowIdx == 0) {
                    result = cell;
                } else {
                    ContainerNode previousRow = ((ShapeNode) cell.getParentNode().getParentNode()).getRowAt(rowIdx - 1);
                    result = previousRow.getChild(previousRow.getEntryCount() - 2);
                }
            } else {
                result = cell.getPrevious();
            }
        } else {
            PageLayout next = cell.getNext();
            if (next != null) {
                if (next.isVisible()) {
                    PageLayout afterNext = next.getNext();
                    if (afterNext == null) {
                        result = next;
                    } else {
                        result = afterNext;
                    }
                } else {
                    result = next;
                }
            } else {
                result = cell;
            }
        }
        if (result.isSkipped()) {
            return findAdjacentCell(result, backward);
        }
        return result;
    }

    /**
     * Widths come from the first row; a cell covered by a span uses its owner's format, and a
     * missing cell leaves 0 for that column.
     */
    public static float[] getColumnWidths(ShapeNode table) {
        table.getStyle();
        int columnCount = table.getColumnCount();
        float[] widths = new float[columnCount];
        for (int k = 0; k < columnCount; k++) {
            PageLayout cell = table.getCellAt(0, k);
            if (cell != null) {
                CellFormat format;
                if (cell.isStartCell()) {
                    format = cell.getFormat();
                } else {
                    format = cell.getParent().getFormat();
                }
                widths[k] = format.getContentWidth() + format.getPadding();
            }
        }
        return widths;
    }

    /**
     * Gives a cell's bounds for the position, or null when no page, table or cell view is found.
     * With zoomed set, the point is divided by the zoom for the view lookups and the result is
     * scaled back.
     */
    public static Bounds getCellBounds(TextEditor editor, Bounds bounds, boolean zoomed, Point2D.Float point, long position) {
        float zoom = 0.0F;
        float x = point.x;
        float y = point.y;
        if (zoomed) {
            zoom = editor.getZoom();
            point.x /= zoom;
            point.y /= zoom;
        }
        float offsetX = 0.0F;
        float offsetY = 0.0F;
        LayoutSelection selection = editor.getEditorState().getSelection();
        if (selection != null) {
            LayoutSelection parentLayout = selection.getParentLayout();
            // A parent layout of type 16 or 14 supplies an origin that is taken off before zoom
            // scaling and added back after, so it stays unscaled: origin 10, x 30 and zoom 2 give
            // (30 - 10) x 2 + 10 = 50.
            if (parentLayout != null && (parentLayout.getLayoutType() == 16 || parentLayout.getLayoutType() == 14)) {
                offsetX = parentLayout.getX();
                offsetY = parentLayout.getY();
            }
        }
        PageView pageView = ViewLocator.findView(editor, position, false, point);
        if (pageView != null) {
            PageView tableView = (PageView) ViewLocator.findTableView(pageView, position, false);
            if (tableView != null) {
                CellView cellView = BinderImpl.getCellView(tableView, position, false);
                if (cellView != null) {
                    // A passed-in bounds object is reset and reused; otherwise a new one is made.
                    if (bounds == null) {
                        bounds = new Bounds();
                    } else {
                        bounds.setBounds(0.0F, 0.0F, 0.0F, 0.0F);
                    }
                    long kind = BitMaskUtil.getTypeBits(position);
                    Bounds frameBounds;
                    // For the two type-bit values tested here the inner cell bounds are used and,
                    // when a frame is found at the point, mapped through that frame; the point is
                    // restored from the saved x and y first.
                    if (kind != 1152921504606846976L && kind != 2305843009213693952L) {
                        frameBounds = FrameGeometry.mapBounds(cellView, bounds);
                    } else {
                        frameBounds = FrameGeometry.mapInnerBounds(cellView, bounds);
                        FrameShape frame = FrameGeometry.findFrameAt(editor, point.x, point.y);
                        point.x = x;
                        point.y = y;
                        if (frame != null) {
                            frameBounds = FrameGeometry.mapFrameBounds(frame, frameBounds);
                        }
                    }
                    float baseX = frameBounds.x;
                    float baseY = frameBounds.y;
                    Bounds result = cellView.getBoundsIn(frameBounds, zoomed ? editor.getZoom() : 1.0F);
                    result.setBounds(baseX + result.x, baseY + result.y, result.width, result.height);
                    result.x -= offsetX;
                    result.y -= offsetY;
                    if (zoomed) {
                        result.x *= zoom;
                        result.y *= zoom;
                        result.width *= zoom;
                        result.height *= zoom;
                    }
                    result.x += offsetX;
                    result.y += offsetY;
                    return result;
                }
            }
        }
        // On the null path the point gets its saved coordinates back, so the zoom division does
        // not leak to the caller.
        point.x = x;
        point.y = y;
        return null;
    }
}
