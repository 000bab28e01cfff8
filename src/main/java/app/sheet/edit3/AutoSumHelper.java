/*
 * Answers table questions about an editor's selection and performs table edits. It widens offset
 * ranges to rows, cells or whole tables, hit-tests drags, runs enable checks, applies borders and
 * fills, evens row heights and inserts a sum formula. Offsets are mapped through TableHelper and
 * BorderResolver to tables (ShapeNode), rows (ContainerNode) and cells (PageLayout). Selections
 * arrive either as plain start/end pairs or count-prefixed from getSelections and
 * getMultiSelection: element 0 holds the pair count and the pairs start at index 2. Several
 * methods create BorderResolver.cachedOwners and cachedBlocks as one-slot arrays when null, then
 * branch on compareObjectRange's result code.
 */
package app.sheet.edit3;

import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.layout.flow.TextFrame;
import app.doc.model.DocumentModel;
import game.commonkit.ShapeObjectUtils;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import app.sheet.edit4.RangeEditor;
import app.layout.flow.GeometryUtil;
import app.editor.input.TextContent;
import app.editor.input.CaretPainter;
import app.barcode.SolidObjectModel;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.page.ContainerNode;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.border2.BorderHelper;
import app.border2.CursorFinder;
import app.geom.render.LayoutNode;
import app.geom.render.Bounds;
import java.util.ArrayList;
import app.model.table.frame.FrameBox;
import app.layout.pagestate.TextFlowEditor;
import app.layout.flow.ContainerBox;
import app.text.layout3.BlockLayout;
import app.text.layout3.CellBorder;
import app.text.layout3.FormulaNode;
import app.text.layout3.LayoutUtils;
import app.text.layout3.ParagraphBox;
import app.text.layout3.TableBox;
import app.text.layout3.TextObject;
import app.text.layout3.TextSpan;
import app.style2.TextEditUtil;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import game.commonkit.CellAttributes3;
import emo.doors.CellRange;
import emo.system.MessageBox;
import app.doc.util.EditorHelper;
import app.attrs.CellFormat;
import app.attrs.AttributeSet2;
import app.border.BorderUtil;
import app.commands.ActionCommand;
import app.commands.CellRefAction;
import app.layout.flow.LayoutRow;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.editor.dispatch.Dispatch;
import app.draw.style.BorderStyle;
import app.layout.page.TextStyle;
import app.doc.model.TextRun;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import app.border2.CalcContext;
import app.editor.input.LockedTextHelper;
import app.layout.select.SelectionInfo;
import app.chart.style2.ShapeStyle;
import app.format2.CellStyle;
import app.chart.style2.LineWidthManager;
import app.layout.pagestate.PageStateExtended;
import app.table.util.TableViewUtil;
import app.word.edit.field.FieldItem;
import app.word.edit.field.FieldManager;
import app.word.edit.field.FieldRegistry;
import app.word.view.ViewOptions;
import java.awt.geom.Point2D;
import game.commonkit.SheetUtils;
import app.sheet.view.SheetView;
import app.format2.TableSpec;
import app.shape.JalsaLioShape;
import app.layout.align.BorderApplier;
import app.contentcontrol.ContentControls;
import app.barcode.ShapeLayoutUtil;
import app.text.view.DocumentNavigation;
import app.text.view.TextEditorView;
import app.attrs.FtRangeAttr;
import app.editor.input.DocumentPane;
import app.text.layout3.DrawObjectFactory;
import app.editor.layout.LayoutRangeUtil;
import app.sheet.edit4.SegmentChange;
import app.format.border.TableMenuHandler2;
import app.sheet.table.TableLayoutDialog;
import app.doc.model.TextEvent;
import javax.swing.JComponent;

/**
 * Selection-range helpers for positions that lie inside tables: widening ranges to rows,
 * cells or whole tables, hit-testing drags, and checks on the current selection.
 */
public class AutoSumHelper {
    /** Flag set through setUpdateSuppressed */
    public static boolean enabled = false;
    /** True while the confirmation prompt of confirmSheetFlag is suppressed */
    private static boolean initialized = false;
    /**
     * Separator that writeSumFormula searches for between collected references. The collectors
     * append a literal ',' character after each reference, so this value and those appends must
     * stay the same character.
     */
    private static final String REF_COMMA = ",";

    /**
     * Whether the selection lies inside tables and the editor found for the resulting table
     * is attached and frames exactly that table.
     */
    public static boolean isRangeEditable(TextEditor editor) {
        // Every later check needs hasListItems to report true first; when it is false the
        // selection ranges are never read.
        DocumentModel doc = editor.getDocument();
        if (!app.editor.input.DocumentViewUtils.hasListItems(doc)) return false;

        // Plain start/end pairs: element 0 is the first start and the last element is the last
        // end. A size of 2 is one range, and larger sizes hold several ranges.
        long[] ranges = app.border2.BorderResolver.getSelectionRanges(editor);
        long start = ranges[0];
        int size = ranges.length;
        long end = ranges[size - 1];

        // First and last selection positions coincide
        if (start == end) {
            // A caret with no extent passes when a table holds that offset and the editor found
            // for it is unlocked. getFrameAttr must also return that very table object, which is
            // compared by identity.
            app.layout.page.ShapeNode table = app.border2.TableHelper.getTableAt(start, doc);
            if (table == null) return false;
            app.layout.pagestate.TextFlowEditor view = app.border2.CursorFinder.findCursor(table, editor);
            if (view == null || view.isLocked() || view.getFrameAttr() != table) return false;
            return true;
        }

        if (size == 2) {
            // One range: both ends must be in the same top-level table
            app.layout.page.ShapeNode first = app.border2.TableHelper.findTopTable(ranges[0], doc);
            if (first == null) return false;
            // The end is exclusive, so the last selected character ranges[1] - 1 is probed.
            // Probing ranges[1] itself would look at the position after a selection that ends
            // exactly at the table's end.
            app.layout.page.ShapeNode last = app.border2.TableHelper.findTopTable(ranges[1] - 1L, doc);
            if (last == null) return false;
            if (first == last) {
                // The identity check below compares against findTable's result for the whole
                // range, not against first.
                app.layout.page.ShapeNode table = app.border2.BorderResolver.findTable(doc, ranges[0], ranges[1]);
                app.layout.pagestate.TextFlowEditor view = app.border2.CursorFinder.findCursor(table, editor);
                if (view == null || view.isLocked() || view.getFrameAttr() != table) return false;
                return true;
            }
            return false;
        }

        // Several ranges: each must lie inside a table
        for (int i = 0; i < size; i += 2) {
            // Each pair's last character must be in a table that also contains the pair's start,
            // so a pair starting in text before the table fails here.
            app.layout.page.ShapeNode table = app.border2.TableHelper.getTableAt(ranges[i + 1] - 1L, doc);
            if (table == null || !table.containsOffset(ranges[i])) return false;
            // tableEnd lets the loop below skip every later pair that starts before this table
            // ends, so a table holding several pairs is checked once. The outer i += 2 then moves
            // past the last skipped pair.
            long tableEnd = table.getEndOffset();
            while (i + 2 < size && ranges[i + 2] < tableEnd) i += 2;
        }

        // After every pair passes, the decision rests on the table found for the editor's
        // selection start and end. Its editor is cast to TextFrame before the same lock and
        // identity checks.
        app.layout.page.ShapeNode table = app.border2.BorderResolver.findTable(doc, editor.getSelectionStart(), editor.getSelectionEnd());
        if (table == null) return false;

        TextFrame view = (TextFrame) app.border2.CursorFinder.findCursor(table, editor);
        if (view == null || view.isLocked() || view.getFrameAttr() != table) return false;
        return true;
    }

    public static long[] rangeAtPoint(TextEditor editor, java.awt.Point p, int flags) {
        return null;
    }

    /**
     * Expands {@code start}/{@code end} to encompass whole table rows where they fall inside a table.
     * Returns the widened range, or the ordered {@code {start, end}} when both fall outside a table.
     */
    public static long[] normalizeRange(TextEditor editor, long start, long end) {
        // lo and hi put the inputs in order, so a backward drag gives the same result as a forward
        // one. Every array returned here is ordered lo, then hi.
        boolean ascending = end >= start;
        long lo = ascending ? start : end;
        long hi = ascending ? end : start;

        long[] result = null;
        // Each end is mapped to the table holding it, or to null when it lies outside every table.
        app.layout.page.ShapeNode tableLo = app.border2.TableHelper.getTableAt(lo, editor.getDocument());
        app.layout.page.ShapeNode tableHi = app.border2.TableHelper.getTableAt(hi, editor.getDocument());

        // An end sitting exactly on a table's start offset belongs to the text before the table
        // and is treated as outside. For example, hi = 120 with a table starting at 120 leaves hi
        // unchanged instead of widening it to a row end.
        if (tableHi != null && tableHi.getStartOffset() == hi) tableHi = null;

        if (tableLo == null && tableHi == null) {
            // Neither endpoint is inside a table
            result = new long[]{lo, hi};
        } else if (tableLo != null && tableHi != null) {
            // Example: lo in row 2 and hi in row 4 of one table give {start of row 2, end of row
            // 4}. The row values from getStartTime and getEndTime are used as offsets.
            if (tableLo == tableHi) {
                // Start and end are in the same table: extend to row boundaries
                result = new long[]{
                    tableLo.getRowAtOffset(lo, editor.getDocument()).getStartTime(),
                    tableHi.getRowAtOffset(hi, editor.getDocument()).getEndTime()
                };
            } else {
                // Start and end are in different tables
                result = new long[]{tableLo.getStartOffset(), tableHi.getEndOffset()};
            }
        } else if (tableLo != null && tableHi == null) {
            // Start is in a table, end is not
            result = new long[]{tableLo.getRowAtOffset(lo, editor.getDocument()).getStartTime(), hi};
        } else {
            // End is in a table, start is not
            result = new long[]{lo, tableHi.getRowAtOffset(hi, editor.getDocument()).getEndTime()};
        }

        // Ends in two different tables widen to the first table's start and the second table's
        // end, not to row bounds. When only one end is in a table, only that end widens to its
        // row.
        return result;
    }

    /**
     * Widens {@code start}/{@code end} to the boundaries of whole tables at either end.
     * Returns {@code null} when both ends lie in the same table, and the ordered
     * {@code {start, end}} when both fall outside a table.
     */
    public static long[] trimRange(TextEditor editor, long start, long end) {
        // Uses the same ordering and table lookup as normalizeRange, but any widening goes to
        // whole tables instead of rows.
        boolean ascending = end >= start;
        long lo = ascending ? start : end;
        long hi = ascending ? end : start;

        long[] result = null;
        app.layout.page.ShapeNode tableLo = app.border2.TableHelper.getTableAt(lo, editor.getDocument());
        app.layout.page.ShapeNode tableHi = app.border2.TableHelper.getTableAt(hi, editor.getDocument());

        // Same start-offset rule as normalizeRange: an end exactly at a table's start counts as
        // outside that table.
        if (tableHi != null && tableHi.getStartOffset() == hi) tableHi = null;

        if (tableLo == null && tableHi == null) {
            // Neither endpoint is inside a table
            result = new long[]{lo, hi};
        } else if (tableLo != null && tableHi != null) {
            // Null for two ends in one table lets callers tell a selection inside one table from
            // one that crosses table edges. For example, lo = 130 and hi = 170 in a table spanning
            // 120..200 return null.
            if (tableLo == tableHi) {
                // Start and end are in the same table: no range
                result = null;
            } else {
                // Start and end are in different tables: extend to table boundaries
                result = new long[]{tableLo.getStartOffset(), tableHi.getEndOffset()};
            }
        } else if (tableLo != null && tableHi == null) {
            // Start is in a table, end is not
            result = new long[]{tableLo.getStartOffset(), hi};
        } else {
            // End is in a table, start is not
            result = new long[]{lo, tableHi.getEndOffset()};
        }

        // With one end in a table, only that end moves: a start goes to its table's start, an end
        // to its table's end.
        return result;
    }

    /**
     * Expands {@code start}/{@code end} outward to whole rows of any table they enter; when both
     * ends lie in the same table the range is split per row by {@link #spanRange}.
     */
    public static long[] extendRange(TextEditor editor, long start, long end) {
        // Orders the ends like normalizeRange and follows the same table-edge rules, except that
        // two ends in one table are split into per-row pairs.
        boolean ascending = end >= start;
        long lo = ascending ? start : end;
        long hi = ascending ? end : start;

        long[] result = null;
        app.layout.page.ShapeNode tableLo = app.border2.TableHelper.getTableAt(lo, editor.getDocument());
        app.layout.page.ShapeNode tableHi = app.border2.TableHelper.getTableAt(hi, editor.getDocument());

        // An end exactly at a table's start is treated as outside, as in normalizeRange.
        if (tableHi != null && tableHi.getStartOffset() == hi) tableHi = null;

        if (tableLo == null && tableHi == null) {
            // Neither endpoint is inside a table
            result = new long[]{lo, hi};
        } else if (tableLo != null && tableHi != null) {
            // spanRange receives the original start and end, not lo and hi. It swaps rows and
            // columns itself, so a backward drag still yields ascending row pairs.
            if (tableLo == tableHi) {
                // Start and end are in the same table: use spanRange for proper extension
                result = spanRange(editor, start, end);
            } else {
                // Start and end are in different tables
                result = new long[]{tableLo.getStartOffset(), tableHi.getEndOffset()};
            }
        } else if (tableLo != null && tableHi == null) {
            // Start is in a table, end is not
            result = new long[]{tableLo.getRowAtOffset(lo, editor.getDocument()).getStartTime(), hi};
        } else {
            // End is in a table, start is not
            result = new long[]{lo, tableHi.getRowAtOffset(hi, editor.getDocument()).getEndTime()};
        }

        // Two different tables widen to both tables' outer edges, while a single end inside a
        // table widens to the bounds of that end's row.
        return result;
    }

    /**
     * Splits a selection inside a table into per-row start/end position pairs covering the
     * selected columns. Returns {@code {start, end}} when it stays within one cell and
     * {@code null} when {@code start} is not in a table.
     */
    public static long[] spanRange(TextEditor editor, long start, long end) {
        DocumentModel doc = editor.getDocument();
        // The table is looked up from start alone; end is then resolved as a cell of that table.
        app.layout.page.ShapeNode table = app.border2.TableHelper.findTableContaining(doc, start);
        if (table != null) {
            app.layout.page.PageLayout startLayout = table.getCellAtOffset(start, doc);
            // end is exclusive, so end - 1 names the last selected character. The start != end
            // test below keeps an empty range away from the per-row split.
            app.layout.page.PageLayout endLayout = table.getCellAtOffset(end - 1L, doc);
            if (startLayout != endLayout && start != end) {
                // Column bounds come from getFirst of the start cell and getLastRow of the end
                // cell, and row bounds from getDepth of each. The two swaps make both bounds
                // ascending, so a drag from lower right to upper left splits the same way as the
                // reverse.
                int col1 = startLayout.getRange().getFirst();
                int col2 = endLayout.getRange().getLastRow();
                int row1 = startLayout.getRange().getDepth();
                int row2 = endLayout.getRange().getDepth();

                if (row1 > row2) {
                    int temp = row1;
                    row1 = row2;
                    row2 = temp;
                }

                if (col1 > col2) {
                    int temp = col1;
                    col1 = col2;
                    col2 = temp;
                }

                // One start/end pair per row: rows 3 to 5 give rowCount 3 and a result of six
                // elements.
                int rowCount = row2 - row1 + 1;
                long[] result = new long[rowCount * 2];
                int r = row1;
                // The list stores the start cell of row i at index 2*(i - row1) and its end cell
                // right after it. Adding them in that order keeps each list index equal to its
                // slot in result.
                java.util.ArrayList list = new java.util.ArrayList();
                int i = row1;

                while (i <= row2) {
                    app.layout.page.ContainerNode row = table.getContainerAt(r++);
                    // findByPosition(col1) gives this row's cell at the left column of the block.
                    app.layout.page.PageLayout pl = row.findByPosition(col1);
                    list.add(2 * (i - row1), pl);
                    // When that cell is visible and its range already reaches col2, it serves as
                    // both start and end of the row. Otherwise the cell at col2 is looked up for
                    // the end.
                    if (pl.isVisible() && col2 <= pl.getRange().getLastRow()) {
                        list.add(2 * (i - row1) + 1, pl);
                    } else {
                        pl = row.findByPosition(col2);
                        list.add(2 * (i - row1) + 1, pl);
                    }

                    ++i;
                }

                i = 0;

                // The second pass converts each stored pair of cells into offsets: the start
                // position of the left cell and the end position of the right cell.
                for (r = row1; i < rowCount; ++i) {
                    table.getContainerAt(r++);
                    result[2 * i] = ((app.layout.page.PageLayout)list.get(2 * i)).getStartPos();
                    result[2 * i + 1] = ((app.layout.page.PageLayout)list.get(2 * i + 1)).getEndPos();
                }

                return result;
            } else {
                // Both ends in one cell, or start == end, come back unchanged and in their
                // original order.
                return new long[]{start, end};
            }
        } else {
            // Null tells callers that start is outside every table.
            return null;
        }
    }

    /**
     * Sums getSize over this layout and every earlier sibling reached by getPrevious, giving the
     * extent from the first sibling through this one. Sizes 30, 40 and 50 with layout as the third
     * give 120.
     */
    public static float totalWidth(app.layout.page.PageLayout layout) {
        app.layout.page.PageLayout ptr = layout.getPrevious();
        float totalWidth = layout.getSize();

        while(ptr != null) {
            totalWidth += ptr.getSize();
            ptr = ptr.getPrevious();
        }

        return totalWidth;
    }

    public static long[] rangeForOffset(TextEditor editor, long charOffset) {
        return null;
    }

    public static long[] rangeForCell(TextEditor editor, long charOffset) {
        return null;
    }

    /**
     * Returns true when the two screen points hit different character positions and the range
     * between them passes {@code BorderResolver.checkRangeSpan}.
     */
    public static boolean hasSelectionChanged(TextEditor editor, java.awt.Point p1, java.awt.Point p2) {
        // flagBuffer is a shared one-element array kept on BorderResolver and created here on
        // first use. Both viewToModel calls below receive it.
        if (app.border2.BorderResolver.flagBuffer == null) {
            app.border2.BorderResolver.flagBuffer = new boolean[]{true};
        }

        // The caret position is handed to viewToModel as the reference offset for mapping both
        // points.
        long charOffset = editor.getCursor().getPosition();
        long index1 = editor.getEditorUI().viewToModel(charOffset, (float)p1.getX(), (float)p1.getY(), app.border2.BorderResolver.flagBuffer, false);
        long index2 = editor.getEditorUI().viewToModel(charOffset, (float)p2.getX(), (float)p2.getY(), app.border2.BorderResolver.flagBuffer, false);
        // Points that map to the same offset mean no change, and checkRangeSpan is not consulted.
        return index1 != index2 && app.border2.BorderResolver.checkRangeSpan(editor, null, index1, index2);
    }

    /**
     * Descends through nested tables, starting from {@code parent} (or the top level when
     * {@code null}), while {@code start} and {@code end} stay in the same cell, and returns
     * the table where they separate.
     */
    public static app.layout.page.ShapeNode findCommonSection(DocumentModel doc, app.layout.page.ShapeNode parent, long start, long end) {
        // For a single point the answer is the table holding it: a top-level table when parent is
        // null, otherwise a table nested in parent.
        if (start == end) {
            // Single point: find containing table
            return parent == null ? app.border2.TableHelper.getTableAt(start, doc) : app.border2.TableHelper.findSubTable(parent, start, doc);
        } else {
            app.layout.page.ShapeNode table1 = null;
            app.layout.page.ShapeNode table2 = null;

            // Each recursion level looks one nesting level deeper: top-level tables first, then
            // the tables inside the parent table passed down.
            if (parent == null) {
                table1 = app.border2.TableHelper.findTopTable(start, doc);
                table2 = app.border2.TableHelper.findTopTable(end, doc);
            } else {
                table1 = app.border2.TableHelper.findSubTable(parent, start, doc);
                table2 = app.border2.TableHelper.findSubTable(parent, end, doc);
            }

            if (table1 == null && table1 == table2) {
                // Neither position is in a table
                return parent;
            } else if (table1 != null && table2 == null) {
                // Start is in a table, end is not
                return parent;
            } else if (table1 != null && table2 != table1) {
                // Both are in different tables
                return table1;
            } else if (table1 != null && table1 == table2) {
                // Both are in the same table
                app.layout.page.PageLayout layout1 = table1.getCellAtOffset(start, doc);
                app.layout.page.PageLayout layout2 = table1.getCellAtOffset(end, doc);

                // Ends in different cells of one table stop the descent at that table. Ends in the
                // same cell recurse into it to look for a nested table where they separate, and
                // fall back to parent when the recursion returns null.
                if (layout1 != layout2) {
                    return table1;
                } else {
                    app.layout.page.ShapeNode subTable = findCommonSection(doc, table1, start, end);
                    return subTable != null ? subTable : parent;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Finds the table in which {@code start} and {@code end} lie, starting from {@code parent}
     * (or the top level when {@code null}).
     */
    public static app.layout.page.ShapeNode findOverlapSection(DocumentModel doc, app.layout.page.ShapeNode parent, long start, long end) {
        // A single point uses the same lookup as findCommonSection.
        if (start == end) {
            // Single point: find containing table
            return parent == null ? app.border2.TableHelper.getTableAt(start, doc) : app.border2.TableHelper.findSubTable(parent, start, doc);
        } else {
            app.layout.page.ShapeNode table1 = null;
            app.layout.page.ShapeNode table2 = null;

            // As in findCommonSection, a null parent means top-level tables; otherwise the tables
            // nested directly in parent are used.
            if (parent == null) {
                table1 = app.border2.TableHelper.findTopTable(start, doc);
                table2 = app.border2.TableHelper.findTopTable(end, doc);
            } else {
                table1 = app.border2.TableHelper.findSubTable(parent, start, doc);
                table2 = app.border2.TableHelper.findSubTable(parent, end, doc);
            }

            if (table1 == null && table1 == table2) {
                // Neither position is in a table
                return null;
            } else if (table1 != null && table2 != table1) {
                // Both are in different tables
                return table1;
            } else if (table1 != null && table1 == table2) {
                // Both are in the same table
                app.layout.page.PageLayout layout1 = table1.getCellAtOffset(start, doc);
                app.layout.page.PageLayout layout2 = table1.getCellAtOffset(end, doc);

                // Ends in different cells return this table. With a shared cell the nested
                // recursion still runs before this same table is returned.
                if (layout1 != layout2) {
                    return table1;
                } else {
                    // table1 and table2 are the same table here
                    return findOverlapSection(doc, table1, start, end) == null ? table1 : table2;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Selects the given range in the editor.
     */
    public static void applySelection(long start, long end, TextEditor editor) {
        // Passes the caret's current extended state along, so a selection that was being extended
        // stays extended after selectRange.
        app.border2.BorderResolver.selectRange(start, end, editor.getCursor().isExtended(), editor);
    }

    /**
     * Resolves a drag (press at {@code p1}, current at {@code p2}) into character ranges,
     * widened to table rows or cells where the ends fall inside tables.
     */
    public static long[] selectionBetweenPoints(TextEditor editor, java.awt.Point p1, java.awt.Point p2) {
        // Creates the shared flag buffer on first use, as hasSelectionChanged does, before either
        // point is mapped.
        if (app.border2.BorderResolver.flagBuffer == null) {
            app.border2.BorderResolver.flagBuffer = new boolean[]{true};
        }

        DocumentModel doc = editor.getDocument();
        long charOffset = editor.getCursor().getPosition();
        long index1 = editor.getEditorUI().viewToModel(charOffset, (float)p1.getX(), (float)p1.getY(), app.border2.BorderResolver.flagBuffer, false);
        long index2 = editor.getEditorUI().viewToModel(charOffset, (float)p2.getX(), (float)p2.getY(), app.border2.BorderResolver.flagBuffer, false);
        long[] ranges;
        // Both points on the same offset yield an empty pair rather than null.
        if (index1 == index2) {
            ranges = new long[]{index1, index2};
        } else {
            long lineEnd = -1L;
            long lo;
            long hi;
            // Only a forward drag computes lineEnd, by mapping the second point again with the
            // last viewToModel argument set to true. A backward drag keeps -1, which cannot equal
            // ef + 1 for non-negative offsets, so computeRangeSpans leaves its end alone.
            if (index1 <= index2) {
                lo = index1;
                hi = index2;
                lineEnd = editor.getEditorUI().viewToModel(charOffset, (float)p2.getX(), (float)p2.getY(), app.border2.BorderResolver.flagBuffer, true);
            } else {
                lo = index2;
                hi = index1;
            }
            ranges = computeRangeSpans(doc, null, lo, hi, lineEnd);
        }
        return ranges;
    }

    /**
     * Resolves {@code sf} and {@code ef} into a character range within {@code parent} (or top-level).
     * Both full and partial table rows are handled; {@code lineEnd} is used as an explicit end override.
     */
    private static long[] computeRangeSpans(DocumentModel doc, app.layout.page.ShapeNode parent, long sf, long ef, long lineEnd) {
        long[] ranges = null;
        app.layout.page.ShapeNode table1 = null;
        app.layout.page.ShapeNode table2 = null;

        // Determine which tables the start and end positions belong to
        if (parent == null) {
            // Top-level tables are looked up by offset alone. Once recursion passes a parent
            // table, only tables nested directly in it are considered.
            table1 = app.border2.TableHelper.getTableAt(sf, doc);
            table2 = app.border2.TableHelper.getTableAt(ef, doc);
        } else {
            table1 = app.border2.TableHelper.findSubTable(parent, sf, doc);
            table2 = app.border2.TableHelper.findSubTable(parent, ef, doc);
        }

        // Start in a table and end outside: the start drops back to its row's start, and the end
        // stays where it is unless lineEnd overrides it.
        if (table1 != null && table2 == null) {
            // Start is in a table, end is not
            if (lineEnd == ef + 1L && (parent == null || parent != null && parent.getCellAtOffset(ef, doc).getEndPos() > ef)) {
                // The end moves to lineEnd only when lineEnd is exactly ef + 1. Inside a parent
                // table it also needs the parent cell at ef to extend past ef. For example, ef =
                // 200 with lineEnd = 201 ends the range at 201.
                ef = lineEnd;
            }

            ranges = new long[]{table1.getRowAtOffset(sf, doc).getStartTime(), ef};
        } else if (table1 == null && table2 != null) {
            // Start is not in a table, end is in a table
            ranges = new long[]{sf, table2.getRowAtOffset(ef, doc).getEndTime()};
        } else if (table1 != null && table2 != null && table1 != table2) {
            // Both are in different tables
            ranges = new long[]{table1.getRowAtOffset(sf, doc).getStartTime(), table2.getRowAtOffset(ef, doc).getEndTime()};
        } else if (table1 != null && table1 == table2) {
            // Both are in the same table
            app.layout.page.PageLayout layout1 = table1.getCellAtOffset(sf, doc);
            // Two offsets in one cell recurse with table1 as parent, so a table nested in that
            // cell can decide the range. Different cells build a block of rows by columns below.
            app.layout.page.PageLayout layout2 = table1.getCellAtOffset(ef, doc);
            if (layout1 == layout2) {
                ranges = computeRangeSpans(doc, table1, sf, ef, lineEnd);
            } else {
                // Rows come from the row positions at each end. Columns come from the smaller
                // getFirst and the larger getLastRow of the two cells, so the block covers both
                // cells whichever lies further left.
                int row1 = table1.getRowAtOffset(sf, doc).getPosition();
                int row2 = table1.getRowAtOffset(ef, doc).getPosition();
                int col1 = layout1.getRange().getFirst() <= layout2.getRange().getFirst() ? layout1.getRange().getFirst() : layout2.getRange().getFirst();
                int col2 = layout1.getRange().getLastRow() <= layout2.getRange().getLastRow() ? layout2.getRange().getLastRow() : layout1.getRange().getLastRow();
                // lineStart and lineEnd2 bound the two end cells. When they equal the table's own
                // start and end, a single pair covering the table replaces the per-row split.
                long lineStart = Math.min(layout1.getStartPos(), layout2.getStartPos());
                long lineEnd2 = Math.max(layout1.getEndPos(), layout2.getEndPos());

                if (lineStart != table1.getStartOffset() || lineEnd2 != table1.getEndOffset()) {
                    // One pair per row from row1 to row2: rows 2 to 4 give six entries.
                    int totalLen = (row2 - row1 + 1) * 2;
                    ranges = new long[totalLen];

                    for (int i = 0; i < totalLen; i += 2) {
                        // The cell at (row, col1) supplies each pair's start, and the row's own
                        // start is used when no cell sits there. Likewise, the row end replaces a
                        // missing cell at col2.
                        app.layout.page.PageLayout tempLayout = table1.findLayout(i / 2 + row1, col1);
                        if (tempLayout != null) {
                            ranges[i] = tempLayout.getStartPos();
                        } else {
                            ranges[i] = table1.getContainerAt(i / 2 + row1).getStartTime();
                        }

                        tempLayout = table1.findLayout(i / 2 + row1, col2);
                        if (tempLayout != null) {
                            ranges[i + 1] = tempLayout.getEndPos();
                        } else {
                            ranges[i + 1] = table1.getContainerAt(i / 2 + row1).getEndTime();
                        }
                    }

                    return ranges;
                } else {
                    ranges = new long[]{lineStart, lineEnd2};
                }
            }
        } else {
            // When neither end is in a table, sf and ef are kept as given.
            ranges = new long[]{sf, ef};
        }

        return ranges;
    }

    /**
     * Returns false when the editor is protected or has no app context; in modes 1 and 3 also
     * when the cell at the selection start is covered or locked, has a restricted alignment,
     * the view kind is 10, or the selection ends differ in {@code getCharAt}.
     */
    public static boolean canEditAtCursor(TextEditor editor) {
        long pos1 = editor.getSelectionStart();
        long pos2 = editor.getSelectionEnd();
        DocumentModel doc = editor.getDocument();
        // A protected editor is rejected before any table lookup.
        if (editor.isProtected()) return false;

        AppContext2 context = editor.getMainControl();
        // A missing main control also rejects. The table checks that follow apply only in modes 1
        // and 3; any other mode returns true from here.
        if (context == null) return false;

        if (context.mode == 1 || context.mode == 3) {
            if (app.editor.input.DocumentViewUtils.hasListItems(doc)) {
                app.layout.page.ShapeNode table = app.border2.TableHelper.getTableAt(pos1, doc);
                if (table != null) {
                    // Rejects when the cell at the start is full or its text style is locked.
                    app.layout.page.PageLayout layout = table.getCellAtOffset(pos1, doc);
                    app.layout.page.TextStyle style = layout.getTextStyle();
                    if (layout.isFull() || style.isLockedStyle()) return false;

                    // With style index 5, alignment values 1 to 3 reject. For example, alignment 2
                    // returns false, while alignment 0 or 4 passes.
                    int kind = EditorHelper.getStyleIndex(pos1);
                    if (kind == 5) {
                        int strategy = style.getAlignment();

                        if (strategy > 0 && strategy < 4) return false;
                    }

                    // View kind 10 rejects, but only when the start is inside a table.
                    if (editor.getViewSettings().getKind() == 10) return false;
                }
            }

            // Runs in modes 1 and 3 even when the start is outside a table: the characters at the
            // two selection ends must be equal.
            if (doc.getCharAt(pos1) != doc.getCharAt(pos2)) return false;
        }

        return true;
    }

    /**
     * Returns true when the document has no list items. Otherwise it returns true only when the
     * editor is not protected and the selection start is either outside every table or in a cell
     * that is neither full nor locked-style.
     */
    public static boolean isCellLocked(TextEditor editor) {
        long pos1 = editor.getSelectionStart();
        if (!app.editor.input.DocumentViewUtils.hasListItems(editor.getDocument())) {
            return true;
        } else {
            app.layout.page.ShapeNode table = app.border2.TableHelper.getTableAt(pos1, editor.getDocument());
            return !editor.isProtected() && (table == null || !table.getCellAtOffset(pos1, editor.getDocument()).isFull() && !table.getCellAtOffset(pos1, editor.getDocument()).getTextStyle().isLockedStyle());
        }
    }

    public static boolean isSelectable(TextEditor editor) {
        return app.border2.BorderResolver.isSingleSelection(editor);
    }

    /**
     * Returns true when the cursor may be moved to the selection start: the cell at the start is
     * not covered and a selection inside the table stays within that cell without spanning the
     * whole table.
     */
    public static boolean canMoveCursor(TextEditor editor) {
        long pos1 = editor.getSelectionStart();
        long pos2 = editor.getSelectionEnd();

        // With no list items, or with the start outside any table, the cursor may move.
        if (!app.editor.input.DocumentViewUtils.hasListItems(editor.getDocument())) {
            return true;
        } else {
            app.layout.page.ShapeNode table = app.border2.TableHelper.getTableAt(pos1, editor.getDocument());
            if (table == null) {
                return true;
            } else {
                app.layout.page.PageLayout layout = table.getCellAtOffset(pos1, editor.getDocument());
                // A full cell at the start blocks the move.
                if (!layout.isFull()) {
                    // A collapsed caret, or a selection reaching outside the table on either side,
                    // is allowed.
                    if (pos1 == pos2) {
                        return true;
                    } else if (pos1 < table.getStartOffset() || pos2 > table.getEndOffset()) {
                        return true;
                    } else {
                        // A selection inside the table passes when it is not exactly the whole
                        // table and its last character pos2 - 1 lies in the same cell as its
                        // start.
                        return (pos1 != table.getStartOffset() || pos2 != table.getEndOffset()) && layout == table.getCellAtOffset(pos2 - 1L, editor.getDocument());
                    }
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Returns true when {@code found} is set and the row at {@code pos} is the first row or the
     * preceding row's layout is covered.
     */
    public static boolean isPrecededByBreak(TextEditor editor, boolean found, app.layout.page.ShapeNode table, long pos) {
        // Without found the result is false and the table is not touched.
        if (found) {
            int depth = table.getRowAtOffset(pos, editor.getDocument()).getPosition();
            // Row position 0 has no predecessor and counts as true. Otherwise isCovered on the
            // preceding row's layout decides.
            if (depth == 0) {
                return true;
            } else {
                return table.getContainerAt(depth - 1).getLayout().isCovered();
            }
        } else {
            return false;
        }
    }

    /**
     * A protected editor defers to isRangeEditable. Otherwise only the selection start is checked:
     * it must be in a table whose found editor, cast to TextFrame, is unlocked and frames that
     * same table.
     */
    protected static boolean isSelectionValid(TextEditor editor) {
        if (editor.isProtected()) return isRangeEditable(editor);

        if (!app.editor.input.DocumentViewUtils.hasListItems(editor.getDocument())) return false;

        app.layout.page.ShapeNode table = app.border2.TableHelper.getTableAt(editor.getSelectionStart(), editor.getDocument());
        if (table == null) return false;

        TextFrame view = (TextFrame) app.border2.CursorFinder.findCursor(table, editor);
        if (view == null || view.isLocked() || view.getFrameAttr() != table) return false;
        return true;
    }

    /**
     * With {@code b} set: a single selection needs its cell not covered, several ranges are
     * checked by {@code BorderResolver.isRangeClear}. Otherwise defers to {@code TextWrapper.isSimpleCell}.
     */
    public static boolean canDelete(TextEditor editor, boolean b, app.layout.page.ShapeNode table) {
        if (b) {
            // Without a multi-selection, the cell at the caret position (not at the selection
            // start) must not be covered.
            if (editor.getMultiSelection() == null) {
                return !table.getCellAtOffset(editor.getCursor().getPosition(), editor.getDocument()).isCovered();
            } else {
                long[] selections = app.border2.BorderResolver.getSelectionRanges(editor);
                // A single pair tests only the first offset's cell, using isFull. More pairs go to
                // isRangeClear for the whole table.
                if (selections.length == 2) {
                    return !table.getCellAtOffset(selections[0], editor.getDocument()).isFull();
                } else {
                    return app.border2.BorderResolver.isRangeClear(table, selections);
                }
            }
        } else {
            // When b is false, TextWrapper.isSimpleCell decides and table is ignored.
            return app.sort.TextWrapper.isSimpleCell(editor);
        }
    }

    /**
     * Returns false whenever b is false. Otherwise it follows canDelete, with extra handling for
     * the table end and the edit action.
     */
    public static boolean canPasteInto(TextEditor editor, boolean b, app.layout.page.ShapeNode table) {
        if (b) {
            if (editor.getMultiSelection() == null) {
                long pos = editor.getCursor().getPosition();
                // A caret exactly at the table's end offset is moved back one, so the lookup lands
                // on the table's last cell instead of past it.
                if (pos == table.getEndOffset()) pos--;

                return !table.getCellAtOffset(pos, editor.getDocument()).isFull();
            } else {
                long[] array = app.border2.BorderResolver.getSelectionRanges(editor);
                if (array.length == 2) {
                    // A single pair also needs classifyEditAction with argument 2 to return
                    // something other than 1.
                    int tag = app.border2.BorderResolver.classifyEditAction(editor, (byte) 2);
                    return !table.getCellAtOffset(array[0], editor.getDocument()).isFull() && tag != 1;
                } else {
                    return app.border2.BorderResolver.isRangeClear(table, array);
                }
            }
        } else return false;
    }

    /**
     * Returns true when every row of the selected block has a covered layout.
     * Without selected indexes only the row at the cursor is checked.
     */
    public static boolean isBlockUnlocked(TextEditor editor, app.layout.page.ShapeNode table) {
        // getMultiSelection is count-prefixed: ranges[0] is the pair count, the first pair starts
        // at index 2 and the last end sits at 2 * count + 1. With three pairs, that last end is
        // index 7.
        long[] ranges = editor.getMultiSelection();
        if (ranges == null) {
            long pos = editor.getCursor().getPosition();
            // As in canPasteInto, a caret at the table end is pulled back one character.
            if (pos == table.getEndOffset()) pos--;

            return table.getRowAtOffset(pos, editor.getDocument()).getLayout().isCovered();
        } else {
            app.layout.page.ContainerNode startRow = table.getRowAtOffset(ranges[2], editor.getDocument());
            app.layout.page.ContainerNode endRow = table.getRowAtOffset(ranges[2 * (int) ranges[0] + 1] - 1L, editor.getDocument());
            // The first and last rows must both be covered before the rows between them are
            // checked.
            if (startRow.getLayout().isCovered() && endRow.getLayout().isCovered()) {
                int firstRow = startRow.getPosition();
                int lastRow = endRow.getPosition();

                // Only rows strictly between the first and last are checked; for rows 3 and 4 the
                // loop body does not run.
                for (int i = firstRow + 1; i <= lastRow - 1; ++i) {
                    if (!table.getContainerAt(i).getLayout().isCovered()) {
                        return false;
                    }
                }

                return true;
            } else return false;
        }
    }

    /**
     * canFormat through canClear all return isSelectable, which is
     * BorderResolver.isSingleSelection. They differ only in name, so giving one command its own
     * rule means changing just that method.
     */
    public static boolean canFormat(TextEditor editor) {
        return isSelectable(editor);
    }

    public static boolean canSort(TextEditor editor) {
        return isSelectable(editor);
    }

    public static boolean canFilter(TextEditor editor) {
        return isSelectable(editor);
    }

    public static boolean canMerge(TextEditor editor) {
        return isSelectable(editor);
    }

    public static boolean canCopy(TextEditor editor) {
        return isSelectable(editor);
    }

    public static boolean canPaste(TextEditor editor) {
        return isSelectable(editor);
    }

    public static boolean canClear(TextEditor editor) {
        return isSelectable(editor);
    }


    /**
     * Maps an action id to offset ranges built from the current selection, or returns null when
     * there is no editable table.
     */
    public static long[] resolveRange(TextEditor pane, int actionId) {
        long[] range = null;
        // Action 43 ignores the selection and returns one start/end pair per root table. Three
        // root tables give six offsets, and an empty list gives null.
        if (actionId == 43) {
            ArrayList tables = TableHelper.getRootTables(pane.getDocument());
            if (tables == null) {
                return null;
            } else {
                int len = tables.size();
                if (len > 0) {
                    range = new long[len * 2];
                    for (int i = 0; i < len; i++) {
                        ShapeNode table = (ShapeNode) tables.get(i);
                        range[i * 2] = table.getStart();
                        range[i * 2 + 1] = table.getEnd();
                    }
                    return range;
                } else {
                    return null;
                }
            }
        }

        // A protected editor uses the caret's selection span, falling back to the plain selection
        // when the caret has none. An unprotected editor uses the full selection ranges.
        if (pane.isProtected()) {
            range = ((CaretPainter) pane.getCaret()).getSelectionSpan();
            if (range == null) {
                range = new long[]{pane.getSelectionStart(), pane.getSelectionEnd()};
            }
        } else {
            range = BorderResolver.getSelectionRanges(pane);
        }

        if (range == null) {
            return null;
        } else {
            // The table spanning the first and last offsets must exist and report editable page
            // info; otherwise null is returned.
            ShapeNode table = BorderResolver.findTable(pane.getDocument(), range[0], range[range.length - 1]);
            if (table == null || !table.getPageInfo().isEditable()) {
                return null;
            }

            int len = range.length;
            long[] values = null;
            PageLayout startLayout, endLayout;
            int leftEdge, rightEdge;
            int span;
            switch (actionId) {
                // Action 24: span tracks the smallest left edge and right the largest right edge
                // over all pairs. Both edges and the table are then passed to computeRanges.
                case 24:
                    span = Integer.MAX_VALUE;
                    int right = Integer.MIN_VALUE;
                    Object firstCell = null;
                    Object lastCell = null;
                    int lastIndex = -1;

                    for (int i = 0; i < range.length; i += 2) {
                        startLayout = table.getCellAtOffset(range[i], pane.getDocument());
                        leftEdge = startLayout.getRange().getLeft();
                        if (leftEdge < span) {
                            span = leftEdge;
                        }

                        // A pair ending within its start cell uses that cell's right edge.
                        // Otherwise the cell holding the last character supplies it, stepping one
                        // more character back when that cell isVisible.
                        if (range[i + 1] <= startLayout.getEnd()) {
                            rightEdge = startLayout.getRange().getRight();
                        } else {
                            endLayout = table.getCellAtOffset(range[i + 1] - 1L, pane.getDocument());
                            if (endLayout.isVisible()) {
                                endLayout = table.getCellAtOffset(range[i + 1] - 2L, pane.getDocument());
                            }

                            rightEdge = endLayout.getRange().getRight();
                        }

                        if (rightEdge > right) {
                            right = rightEdge;
                        }
                    }

                    values = BorderResolver.computeRanges(span, right, table);
                    break;
                // Action 25: each pair becomes the row that holds its start. Both values read
                // range[i], so a pair reaching into a later row still yields only one row.
                case 25:
                    values = new long[len];

                    for (int i = 0; i < len; i += 2) {
                        values[i] = table.getRowAtOffset(range[i], pane.getDocument()).getStart();
                        values[i + 1] = table.getRowAtOffset(range[i], pane.getDocument()).getEnd();
                    }
                    break;
                // Action 26: a single pair inside one cell widens to that cell. Anything else
                // returns the original array.
                case 26:
                    if (len / 2 == 1 && range[1] <= table.getCellAtOffset(range[0], pane.getDocument()).getEnd()) {
                        values = new long[]{table.getCellAtOffset(range[0], pane.getDocument()).getStart(), table.getCellAtOffset(range[0], pane.getDocument()).getEnd()};
                    } else {
                        values = range;
                    }
                    break;
                // Action 27 selects the whole table.
                case 27:
                    values = new long[]{table.getStart(), table.getEnd()};
                    break;
                // Any other action id leaves values null.
                default:
                    break;
            }

            return values;
        }
    }

    /**
     * Decides whether the selected ranges form a rectangular cell block that can be merged. It
     * checks the four corner cells and then scans the block's top row, right column, bottom row
     * and left column.
     */
    public static boolean canMergeRange(TextEditor pane, long[] range) {
        // Needs an unprotected editor and at least one pair. An empty first pair is rejected at
        // once.
        if (!pane.isProtected() && range != null && range.length >= 2) {
            if (range[0] == range[1]) {
                return false;
            } else {
                // The table holding the last selected character must also contain the first
                // offset.
                ShapeNode table = TableHelper.getTableAt(range[range.length - 1] - 1L, pane.getDocument());
                if (table != null && table.containsOffset(range[0])) {
                    // A table whose getFlipCount is 1 and whose getAnchor is 2 is rejected.
                    if (table.getFlipCount() == 1 && table.getAnchor() == 2) {
                        return false;
                    } else {
                        // start is the first offset, end the start of the last pair, endCell the
                        // last character of the first pair, and endTableCell the last character of
                        // the last pair. Together they locate the block's corners.
                        long start = range[0];
                        long end = range[range.length - 2];
                        long endCell = range[1] - 1L;
                        long endTableCell = range[range.length - 1] - 1L;
                        PageLayout startLayout = table.getCellAtOffset(start, pane.getDocument());
                        // For a single pair, the end must stay within the table and must reach
                        // past the start cell.
                        if (range.length == 2) {
                            if (table.getEnd() < range[1]) {
                                return false;
                            }

                            if (range[1] <= startLayout.getEnd()) {
                                return false;
                            }

                            // A single pair that reaches its row's end is treated as a block
                            // spanning rows. end becomes the start of the row holding the last
                            // character, and endCell the last character of the first row.
                            if (table.getRowAtOffset(range[0], pane.getDocument()).getEnd() <= range[1]) {
                                end = table.getRowAtOffset(range[1] - 1L, pane.getDocument()).getStart();
                                endCell = table.getRowAtOffset(range[0], pane.getDocument()).getEnd() - 1L;
                            }
                        }

                        // Any last end beyond the table end rejects.
                        if (range[range.length - 1] > table.getEnd()) {
                            return false;
                        }

                        // startRow and startLeft come from the top-left cell, and endRow and
                        // endLeft from the cell at the last pair's start. endTop and endRightCol
                        // come from the end of the first pair, and tableEndRow and tableEndRight
                        // from the final cell.
                        PageLayout firstLayout = table.getCellAtOffset(start, pane.getDocument());
                        int startRow = firstLayout.getRange().getTop();
                        int startLeft = firstLayout.getRange().getLeft();
                        PageLayout lastStartLayout = table.getCellAtOffset(end, pane.getDocument());
                        int endRow = lastStartLayout.getRange().getBottom();
                        int endLeft = lastStartLayout.getRange().getLeft();
                        PageLayout endLayout = table.getCellAtOffset(endCell, pane.getDocument());
                        // A visible end cell is replaced by its previous sibling before its range
                        // is read. The final cell gets the same treatment below.
                        if (endLayout.isVisible()) {
                            endLayout = endLayout.getPrevious();
                        }

                        int endTop = endLayout.getRange().getTop();
                        int endRightCol = endLayout.getRange().getRight();
                        PageLayout tableEndLayout = table.getCellAtOffset(endTableCell, pane.getDocument());
                        if (tableEndLayout.isVisible()) {
                            tableEndLayout = tableEndLayout.getPrevious();
                        }

                        int tableEndRow = tableEndLayout.getRange().getBottom();
                        int tableEndRight = tableEndLayout.getRange().getRight();
                        // A visible top-left cell rejects. Otherwise the corners must line up
                        // before any scanning happens.
                        if (firstLayout.isVisible()) {
                            return false;
                        } else if (startRow == endTop && endRow == tableEndRow && (startLeft == endLeft || endRightCol == tableEndRight)) {
                            // A top-left cell that already reaches the bottom row lets endLeft
                            // take startLeft. A first-row end cell reaching it lets tableEndRight
                            // take endRightCol. Both pairs of edges must then agree before the
                            // scans.
                            if (firstLayout.getRange().getBottom() == endRow) {
                                endLeft = startLeft;
                            }

                            if (endLayout.getRange().getBottom() == tableEndRow) {
                                tableEndRight = endRightCol;
                            }

                            if (endLeft == startLeft && tableEndRight == endRightCol) {
                                int i;
                                // Cells strictly between the left and right columns of the top row
                                // must not be visible.
                                for (i = startLeft + 1; i < endRightCol; i++) {
                                    if (table.getCellAt(startRow, i).isVisible()) {
                                        return false;
                                    }
                                }

                                // Each row from endTop up to, but not including, the bottom row
                                // needs a non-visible cell at the right column. That cell must end
                                // exactly at that column and must not start left of startLeft.
                                for (i = endTop; i < tableEndRow; i++) {
                                    PageLayout cell = table.getCellAt(i, endRightCol);
                                    if (cell == null || cell.isVisible() || cell.getRange().getRight() != endRightCol || cell.getRange().getLeft() < startLeft) {
                                        return false;
                                    }
                                }

                                // Bottom-row cells between the edges, resolved to their span owner
                                // when visible, must end on the bottom row and pass
                                // isMatchingBorder against the selection.
                                for (i = endLeft + 1; i < tableEndRight; i++) {
                                    PageLayout cell = table.getCellAt(endRow, i);
                                    if (cell.isVisible()) {
                                        cell = cell.getSpanOwner();
                                    }

                                    if (cell.getRange().getBottom() != endRow || !BorderHelper.isMatchingBorder(cell, range)) {
                                        return false;
                                    }
                                }

                                // Left-column cells above the bottom row must start at startLeft
                                // and end no further right than endRightCol.
                                for (i = startRow; i < endRow; i++) {
                                    PageLayout cell = table.getCellAt(i, startLeft);
                                    if (cell.getRange().getLeft() != startLeft || cell.getRange().getRight() > endRightCol) {
                                        return false;
                                    }
                                }

                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Decides whether the ranges cover a complete rectangular block. It checks the first pair's
     * row, the right edge against the final cell, the bottom row back to the left column, and how
     * each later pair starts and ends.
     */
    public static boolean isCompleteBlock(TextEditor pane, long[] range, ShapeNode table, boolean includeHidden) {
        // Needs an unprotected editor and a non-null range; an empty first pair returns false.
        if (!pane.isProtected() && range != null) {
            if (range[0] == range[1]) {
                return false;
            } else {
                ShapeNode cursorOnTable = table;
                // The table comes from the argument. When it is null and includeHidden is false,
                // it is looked up from the last selected character. With includeHidden true, a
                // null table returns false.
                if (cursorOnTable == null && !includeHidden) {
                    cursorOnTable = TableHelper.getTableAt(range[range.length - 1] - 1L, pane.getDocument());
                }

                if (cursorOnTable == null) {
                    return false;
                } else if (!cursorOnTable.containsOffset(range[0]) || range.length == 2 && cursorOnTable.getCellAtOffset(range[0], pane.getDocument()).getEnd() >= range[1]) {
                    // The table must contain the first offset, and a single pair must reach beyond
                    // the end of its start cell.
                    return false;
                } else {
                    PageLayout startLayout = cursorOnTable.getCellAtOffset(range[0], pane.getDocument());
                    // A visible start cell rejects at once.
                    if (startLayout.isVisible()) {
                        return false;
                    }

                    // The cell at the first pair's last character marks the top-right corner of
                    // the block.
                    PageLayout endLayout = cursorOnTable.getCellAtOffset(range[1] - 1L, pane.getDocument());
                    if (startLayout.getNext() == endLayout && endLayout.isVisible() && range.length == 2 && startLayout.isVisible()) {
                        return false;
                    }

                    // startRow and startLeft come from the start cell. After a visible end cell is
                    // replaced by its previous sibling, both corners of the first pair must sit on
                    // the same top row.
                    int startRow = startLayout.getRange().getTop();
                    int startLeft = startLayout.getRange().getLeft();
                    if (endLayout.isVisible()) {
                        endLayout = endLayout.getPrevious();
                    }

                    int endRow = endLayout.getRange().getTop();
                    int endRight = endLayout.getRange().getRight();
                    if (startRow != endRow) {
                        return false;
                    }

                    // lastLayout is the cell at the overall last character, stepped back when
                    // visible. Its bottom and right edges set tableEndRow and tableEndRight.
                    PageLayout lastLayout = cursorOnTable.getCellAtOffset(range[range.length - 1] - 1L, pane.getDocument());
                    if (lastLayout.isVisible()) {
                        lastLayout = lastLayout.getPrevious();
                    }

                    int tableEndRow = lastLayout.getRange().getBottom();
                    int tableEndRight = lastLayout.getRange().getRight();
                    // The first pair's right edge may not fall short of the final cell's right
                    // edge.
                    if (endRight < tableEndRight) {
                        return false;
                    }

                    if (endRight > tableEndRight) {
                        // the cells after the last one must reach exactly the right edge of the first row
                        lastLayout = lastLayout.getNext();
                        if (lastLayout == null || lastLayout.isVisible()) {
                            return false;
                        }

                        // Walks forward from the final cell. Each next cell must exist, be
                        // non-visible and not pass endRight, until one ends exactly at endRight.
                        // With endRight 5, next cells ending at 4 and then 5 pass, while one
                        // ending at 6 fails.
                        int right = lastLayout.getRange().getRight();
                        if (right > endRight) {
                            return false;
                        }

                        while (right != endRight) {
                            lastLayout = lastLayout.getNext();
                            if (lastLayout == null || lastLayout.isVisible()) {
                                return false;
                            }

                            right = lastLayout.getRange().getRight();
                            if (right > endRight) {
                                return false;
                            }
                        }
                    }

                    // A visible start or end cell that reaches below the final row rejects.
                    if (startLayout.isVisible() && startLayout.getRange().getBottom() > tableEndRow) {
                        return false;
                    }

                    if (endLayout.isVisible() && endLayout.getRange().getBottom() > tableEndRow) {
                        return false;
                    }

                    // Every cell between the first pair's start and end cells, reached by getNext,
                    // must be non-visible.
                    while (startLayout != endLayout) {
                        startLayout = startLayout.getNext();
                        if (startLayout.isVisible()) {
                            return false;
                        }

                        if (startLayout.isVisible() && startLayout.getRange().getBottom() > tableEndRow) {
                            return false;
                        }
                    }

                    // the last row must end at the same bottom edge back to the left column
                    PageLayout rowCell = lastLayout.getPrevious();
                    // Walking left from the cell before lastLayout, each cell, or its span owner
                    // when visible, must end on tableEndRow. The walk stops at the cell starting
                    // at startLeft and fails if it runs out of cells or passes further left.
                    while (rowCell != null && rowCell.getRange().getLeft() >= startLeft) {
                        if (rowCell.isVisible()) {
                            if (rowCell.getSpanOwner().getNode().getBottom() != tableEndRow) {
                                return false;
                            }
                        } else if (rowCell.getRange().getBottom() != tableEndRow) {
                            return false;
                        }

                        if (rowCell.getRange().getLeft() == startLeft) {
                            break;
                        }

                        rowCell = rowCell.getPrevious();
                        if (rowCell == null || rowCell.getRange().getLeft() < startLeft) {
                            return false;
                        }
                    }

                    // Each later pair must begin at the left column, or directly after a visible
                    // cell that starts no further left than startLeft.
                    int len = range.length;
                    for (int i = 2; i < len; i += 2) {
                        PageLayout layout = cursorOnTable.getCellAtOffset(range[i], pane.getDocument());
                        if (layout.getRange().getLeft() != startLeft) {
                            layout = layout.getPrevious();
                            if (layout == null || !layout.isVisible()) {
                                return false;
                            }

                            if (layout.isVisible() && layout.getRange().getLeft() < startLeft) {
                                return false;
                            }
                        }

                        // A one-character pair whose cell is not visible skips the right-edge
                        // check; a visible one rejects.
                        if (range[i + 1] - range[i] == 1L) {
                            if (layout.isVisible()) {
                                return false;
                            }

                            if (!layout.isVisible()) {
                                continue;
                            }
                        }

                        // Each later pair's end cell, stepped back when visible, must end at
                        // endRight or be followed by a visible cell.
                        PageLayout rangeEnd = cursorOnTable.getCellAtOffset(range[i + 1] - 1L, pane.getDocument());
                        if (rangeEnd.isVisible()) {
                            rangeEnd = rangeEnd.getPrevious();
                        }

                        if (rangeEnd.getRange().getRight() != endRight) {
                            PageLayout next = rangeEnd.getNext();
                            if (next == null || !next.isVisible()) {
                                return false;
                            }
                        }
                    }

                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Walks the pairs from the last: i is a pair's end index and i - 1 its start, so a
     * four-element array is checked at i = 3 and then at i = 1. Returns false when either end cell
     * is missing or hidden, or when a cell between them is hidden.
     */
    public static boolean isFreeOfSpans(ShapeNode table, long[] range) {
        for (int i = range.length - 1; i > 0; i -= 2) {
            PageLayout startLayout = table.getCellAtOffset(range[i - 1], table.getDocument());
            PageLayout endLayout = table.getCellAtOffset(range[i] - 1L, table.getDocument());
            if (startLayout != null && endLayout != null) {
                if (!startLayout.getTextStyle().isHidden() && !endLayout.getTextStyle().isHidden()) {
                    // The cells strictly between the two ends are visited by index count, one
                    // getNext per step; indexes 2 and 6 walk cells 3, 4 and 5.
                    int startRow = startLayout.getIndex() + 1;
                    int endRow = endLayout.getIndex() - 1;

                    for (int j = startRow; j <= endRow; j++) {
                        startLayout = startLayout.getNext();
                        if (startLayout.getTextStyle().isHidden()) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true as soon as any non-hidden cell of a pair spans more than one offset (getEnd -
     * getStart > 1). This covers both end cells and every cell between them, walked the same way
     * as in isFreeOfSpans.
     */
    public static boolean hasMergedCells(ShapeNode table, long[] range) {
        for (int i = range.length - 1; i > 0; i -= 2) {
            PageLayout startLayout = table.getCellAtOffset(range[i - 1], table.getDocument());
            PageLayout endLayout = table.getCellAtOffset(range[i] - 1L, table.getDocument());
            if (!startLayout.getTextStyle().isHidden() && startLayout.getEnd() - startLayout.getStart() > 1L) {
                return true;
            }

            if (!endLayout.getTextStyle().isHidden() && endLayout.getEnd() - endLayout.getStart() > 1L) {
                return true;
            }

            int startRow = startLayout.getIndex() + 1;
            int endRow = endLayout.getIndex() - 1;

            for (int j = startRow; j <= endRow; j++) {
                startLayout = startLayout.getNext();
                if (!startLayout.getTextStyle().isHidden() && startLayout.getEnd() - startLayout.getStart() > 1L) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Resizes rows through RangeEditor using per-column heights from getRangeBounds. When the view
     * mode is 1, running OLE objects in those rows are stopped first.
     */
    public static PageLayout createRangeShape(TextEditor pane, long[] range) {
        return RangeEditor.resizeRowsToFit(pane, pane.getDocument(), range, getRangeBounds(pane, range));
    }

    /**
     * Adjusts row spans of the range with the row heights from getRangeRects. When one object is
     * selected, a type 22 object is first replaced by its selected children, and the first child
     * is deselected if it holds TextContent.
     */
    public static long[] applyRangeOperation(TextEditor pane, long[] range, boolean addColumn, int headerRows, int footerRows) {
        ISolidObject[] objects = pane.getShapeMediator().getSelectedObjects();
        if (objects != null && objects.length == 1) {
            if (objects[0].getObjectType() == 22) {
                objects = ShapeObjectUtils.getSelectedChildren(objects);
            }

            if (objects != null && objects[0].getDataByPointer() instanceof TextContent) {
                pane.getShapeMediator().deSelect(objects[0]);
            }
        }

        return RangeEditor.adjustSpans(pane, pane.getDocument(), range, addColumn, headerRows, footerRows, getRangeRects(pane, range));
    }

    /**
     * Returns the height of the cell's row as the only entry of getRowHeights for that row, or 0
     * when item or cell is null.
     */
    public static float measureCellHeight(TextEditor pane, TextFrame item, ContainerNode cell) {
        if (item != null && cell != null) {
            int row = cell.getPosition();
            float[] heights = GeometryUtil.getRowHeights(item, row, row);
            return heights[0];
        } else {
            return 0.0F;
        }
    }

    private static float[] getRangeRects(TextEditor pane, long[] range) {
        // The table comes from findItemForRange. ri1 is the row of the first offset, and ri2 the
        // row of the last pair's start.
        ShapeNode ste = BorderResolver.findItemForRange(pane, range);
        int ri1 = ste.getRowAtOffset(range[0], pane.getDocument()).getPosition();
        PageLayout cl = ste.getCellAtOffset(range[range.length - 2], pane.getDocument());
        int ri2;
        // When that cell is visible, ri2 is taken from the cell at its range's bottom and right
        // indexes instead.
        if (cl.isVisible()) {
            cl = ste.getCellAt(cl.getRange().getBottom(), cl.getRange().getRight());
            ri2 = cl.getRow().getPosition();
        } else {
            ri2 = cl.getRow().getPosition();
        }

        // In view mode 1, running OLE objects between the start of row ri1 and the end of row ri2
        // are marked as not running and sent opOleObject(3) before the rows are measured.
        if (pane.getViewState().mode == 1) {
            IShapeMediator shapes = pane.getShapeMediator();
            if (shapes != null) {
                SolidObjectModel model = (SolidObjectModel) shapes.getModel();
                if (model != null) {
                    long start = ste.getRowAt(ri1).getStart();
                    long length = ste.getRowAt(ri2).getEnd() - start;
                    ISolidObject[] objects = model.getObjectsInRange(start, length);
                    if (objects != null) {
                        for (int i = 0; i < objects.length; i++) {
                            if (objects[i].getDataByPointer() instanceof OleObject) {
                                OleObject ole = (OleObject) objects[i].getDataByPointer();
                                if (ole.isOleRunning()) {
                                    ole.setOleRunning(false);
                                    ole.opOleObject(3);
                                }
                            }
                        }
                    }
                }
            }
        }

        TextFrame item = (TextFrame) CursorFinder.findCursor(ste, pane);
        // Row heights for rows ri1 through ri2 of the editor frame that shows this table.
        return GeometryUtil.getRowHeights(item, ri1, ri2);
    }

    /**
     * Resolves rows and stops OLE objects exactly as getRangeRects does, but returns
     * getColumnHeights for those rows.
     */
    private static float[] getRangeBounds(TextEditor pane, long[] range) {
        ShapeNode ste = BorderResolver.findItemForRange(pane, range);
        int ri1 = ste.getRowAtOffset(range[0], pane.getDocument()).getPosition();
        PageLayout cl = ste.getCellAtOffset(range[range.length - 2], pane.getDocument());
        int ri2;
        if (cl.isVisible()) {
            cl = ste.getCellAt(cl.getRange().getBottom(), cl.getRange().getRight());
            ri2 = cl.getRow().getPosition();
        } else {
            ri2 = cl.getRow().getPosition();
        }

        if (pane.getViewState().mode == 1) {
            IShapeMediator shapes = pane.getShapeMediator();
            if (shapes != null) {
                SolidObjectModel model = (SolidObjectModel) shapes.getModel();
                if (model != null) {
                    long start = ste.getRowAt(ri1).getStart();
                    long length = ste.getRowAt(ri2).getEnd() - start;
                    ISolidObject[] objects = model.getObjectsInRange(start, length);
                    if (objects != null) {
                        for (int i = 0; i < objects.length; i++) {
                            if (objects[i].getDataByPointer() instanceof OleObject) {
                                OleObject ole = (OleObject) objects[i].getDataByPointer();
                                if (ole.isOleRunning()) {
                                    ole.setOleRunning(false);
                                    ole.opOleObject(3);
                                }
                            }
                        }
                    }
                }
            }
        }

        TextFrame item = (TextFrame) CursorFinder.findCursor(ste, pane);
        return GeometryUtil.getColumnHeights(item, ri1, ri2);
    }

    /**
     * Starts from the node's own bounds and adds each ancestor's width and height until an
     * ancestor of kind 14 or 18 is reached; reaching the root without one returns null. Bounds of
     * 10 by 5 with one parent of 3 by 2 below a kind 14 ancestor give 13 by 7.
     */
    public static Bounds computeTotalSize(LayoutNode node) {
        if (node == null) {
            return null;
        } else {
            Bounds total = node.fillBounds(new Bounds());
            for (LayoutNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
                if (parent.getKind() == 14 || parent.getKind() == 18) {
                    return total;
                }

                total.width += parent.getWidth();
                total.height += parent.getHeight();
            }

            return null;
        }
    }

    /**
     * Paints one selection piece for a layout node inside a table and returns its rectangle, or
     * null when the node is skipped. The parent's class or type (BlockLayout, TextSpan,
     * ParagraphBox, 3 or 40) decides which offsets and insets shape the rectangle.
     */
    public static Rectangle paintSelection(TextEditor textEditor, Graphics graphics, 
            long startOffset, long endOffset, Bounds bounds, LayoutNode layoutNode, 
            float paintOriginX, float paintOriginY, float zoom, Color defaultColor) {
        LayoutNode parent = layoutNode.getParent();
        boolean isBlock = parent instanceof BlockLayout;
        boolean isTextSpan = parent instanceof TextSpan;
        
        // Within a paragraph, only the span that is the paragraph's first type 41 child is
        // painted; any other span returns null.
        if (isTextSpan) {
            TextSpan span = (TextSpan) parent;
            if (span.getParent() instanceof ParagraphBox) {
                ParagraphBox paragraphBox = (ParagraphBox) span.getParent();
                LayoutNode firstChild = paragraphBox.getFirstChild();
                while (firstChild != null && firstChild.getType() != 41) {
                    firstChild = firstChild.getNext();
                }
                if (span != firstChild) {
                    return null;
                }
            }
        } else if (parent instanceof ParagraphBox) {
            // A paragraph parent holding any type 41 child returns null; that child's span is
            // handled by the branch above.
            ParagraphBox paragraphBox = (ParagraphBox) parent;
            LayoutNode firstChild = paragraphBox.getFirstChild();
            while (firstChild != null && firstChild.getType() != 41) {
                firstChild = firstChild.getNext();
            }
            if (firstChild != null && firstChild.getType() == 41) {
                return null;
            }
        }
        
        float paintX = paintOriginX;
        float paintY = paintOriginY;
        Rectangle selectionRect = new Rectangle();
        float leftMargin = 0.0F;
        float rightMargin = 0.0F;
        Rectangle clipBounds = graphics.getClipBounds();
        Color originalColor = graphics.getColor();
        // View mode 2 uses a translucent grey (alpha 0.3) instead of defaultColor. The original
        // color is put back after filling.
        Color transparentColor = new Color(0.45F, 0.45F, 0.45F, 0.3F);
        
        if (textEditor.mainControl.getViewMode() == 2) {
            graphics.setColor(transparentColor);
        } else {
            graphics.setColor(defaultColor);
        }
        
        // Climbs to the nearest type 3 ancestor, the table node. Its text direction becomes
        // tableType, which stays 2 when no such ancestor exists.
        LayoutNode currentNode = parent;
        while (currentNode != null && currentNode.getType() != 3) {
            currentNode = currentNode.getParent();
        }
        
        LayoutNode tableNode = currentNode;
        byte tableType = 2;
        if (tableNode != null) {
            tableType = (byte) tableNode.getTextDirection();
        }
        
        DocumentModel docModel = textEditor.getDocument();
        // The start and end offsets of the node and of the table decide below whether the table's
        // outer insets are added to this piece.
        long startCharIndex = layoutNode.getStartOffset(docModel);
        long endCharIndex = layoutNode.getEndOffset(docModel);
        
        long tableStartIndex = tableNode.getStartOffset(docModel);
        long tableEndIndex = tableNode.getEndOffset(docModel);
        
        int adjustedStart = 0;
        int adjustedEnd = 0;
        
        // adjustedStart marks an unmerged span piece at the table start. For tableType other than
        // 0 that is the first child. For tableType 0 it is the last child, or the first child when
        // the cell's layout flag is 2.
        if (isTextSpan) {
            ShapeNode tableShape = TableHelper.findTableContaining(docModel, startCharIndex);
            byte layoutFlag = tableShape.getCellAtOffset(startCharIndex, docModel).getFormat().getLayoutFlag();
            
            TextSpan textSpan = (TextSpan) parent;
            LayoutNode spanParent = parent.getParent();
            
            boolean needsStartAdjust = false;
            if (!textSpan.isMerged()) {
                boolean matchesStart = (tableType != 0 && textSpan.getFirstChild() == layoutNode) || 
                        (tableType == 0 && (textSpan.getLastChild() == layoutNode && layoutFlag != 2 || 
                        textSpan.getFirstChild() == layoutNode && layoutFlag == 2));
                needsStartAdjust = matchesStart && tableStartIndex == spanParent.getStartOffset(docModel);
            }
            
            if (needsStartAdjust) {
                adjustedStart = 1;
            }
            // adjustedEnd mirrors the start rule at the table end. A merged span only needs the
            // table end to coincide with the end of the span's parent.
            if ((textSpan.isMerged() && tableEndIndex == spanParent.getEndOffset(docModel)) || (!textSpan.isMerged() && ((tableType != 0 && textSpan.getLastChild() == layoutNode) || (tableType == 0 && (textSpan.getFirstChild() == layoutNode && layoutFlag != 2 || textSpan.getLastChild() == layoutNode && layoutFlag == 2))) && tableEndIndex == spanParent.getEndOffset(docModel))) {
                adjustedEnd = 1;
            }
        } else if (parent.getType() == 3) {
            // For table-level parents, the offsets come from the node itself (type 3) or from the
            // parent (type 40).
            startCharIndex = layoutNode.getStartOffset(docModel);
            endCharIndex = layoutNode.getEndOffset(docModel);
        } else if (parent.getType() == 40) {
            startCharIndex = parent.getStartOffset(docModel);
            endCharIndex = parent.getEndOffset(docModel);
        }
        
        FrameBox containerBox;
        
        // A tableType other than 2 and 3 lays the rectangle out from the x origin and the
        // container height. Types 2 and 3 use the y origin instead and take the top and bottom
        // insets where these use left and right.
        if (tableType != 2 && tableType != 3) {
            paintX += layoutNode.getOrigin((byte) 0);
            
            // paintY is reduced by the y of every ancestor up to the first ContainerBox, which
            // then becomes containerBox.
            while (currentNode != null && !(currentNode instanceof ContainerBox)) {
                paintY -= currentNode.getY();
                currentNode = currentNode.getParent();
            }
            
            // A span in a paragraph directly inside a BlockLayout adds back the table node's y.
            if (isTextSpan && parent instanceof TextSpan && 
                    parent.getParent() instanceof ParagraphBox && 
                    parent.getParent().getParent() instanceof BlockLayout) {
                paintY += tableNode.getY();
            }
            
            short layoutType = layoutNode.getTextDirection();
            // A span with a previous sibling and a direction other than 3 subtracts that sibling's
            // height.
            if (isTextSpan && parent.getPrevious() != null && layoutType != 3) {
                paintY -= parent.getPrevious().getHeight();
            }
            
            float widthExtra = 0.0F;
            float heightExtra = 0.0F;
            
            containerBox = (ContainerBox) currentNode;
            float spanWidth;
            float spanHeight;
            
            // tableType 1 puts the table's right inset on the leading side and its left inset on
            // the trailing side, and shifts paintX left by the trailing inset. Other types use
            // left, then right.
            if (tableType == 1) {
                if (startCharIndex == tableStartIndex || adjustedStart != 0) {
                    leftMargin = tableNode.getRightInset();
                }
                if (endCharIndex == tableEndIndex || adjustedEnd != 0) {
                    rightMargin = tableNode.getLeftInset();
                    paintX -= rightMargin;
                }
                
                spanWidth = layoutNode.getExtent((byte) 0) + rightMargin + leftMargin;
                spanHeight = containerBox.getHeight();
                
                // For a block, the first piece runs from paintY down to the node's bottom, and the
                // last piece starts at the node's y and runs to the container's bottom.
                if (isBlock) {
                    float originalPaintY = paintY;
                    boolean hasPrevSibling = layoutNode.getPrevious() != null;
                    if (!hasPrevSibling) {
                        spanHeight = paintOriginY + layoutNode.getExtent((byte) 1) - paintY;
                    }
                    
                    if (layoutNode.getNext() == null) {
                        if (hasPrevSibling) {
                            paintY = paintOriginY + layoutNode.getY();
                        }
                        spanHeight = originalPaintY + containerBox.getHeight() - layoutNode.getY();
                    }
                }
            } else {
                spanHeight = containerBox.getHeight();
                if (isTextSpan) {
                    spanWidth = layoutNode.getExtent((byte) 0);
                } else {
                    if (startCharIndex == tableStartIndex || adjustedStart != 0) {
                        leftMargin = tableNode.getLeftInset();
                        paintX -= leftMargin;
                    }
                    
                    if (endCharIndex == tableEndIndex || adjustedEnd != 0) {
                        rightMargin = tableNode.getRightInset();
                    }
                    
                    spanWidth = layoutNode.getExtent((byte) 0) + rightMargin + leftMargin;
                }
            }
            
            // Scaling both edges and then subtracting keeps adjacent pieces flush after rounding.
            // paintX 10.4, spanWidth 5.3 and zoom 2 give x 20 and width 31 - 20 = 11.
            selectionRect.x = (int) (paintX * zoom);
            selectionRect.y = (int) (paintY * zoom);
            selectionRect.width = (int) ((paintX + spanWidth) * zoom) - selectionRect.x;
            selectionRect.height = (int) ((paintY + spanHeight) * zoom) - selectionRect.y;
            
            TextSpan textSpan = null;
            ParagraphBox paragraphBox = null;
            // Span rectangles are raised by the paragraph's y.
            if (isTextSpan) {
                textSpan = (TextSpan) parent;
                paragraphBox = (ParagraphBox) textSpan.getParent();
                selectionRect.y -= (int) (paragraphBox.getY() * zoom);
            }
            
            // Span pieces are widened by the span and paragraph insets. Merged spans cover both
            // sides. For tableType 1, and for tableType 0 with direction 2, the first child gains
            // the right insets and other children the left ones; other cases reverse this.
            if (tableType == 1) {
                if (isTextSpan) {
                    if (textSpan.isMerged()) {
                        selectionRect.x -= (int) ((textSpan.getLeftInset() + paragraphBox.getLeftInset()) * zoom);
                        selectionRect.width = (int) ((textSpan.getExtent((byte) 0) + rightMargin + leftMargin + paragraphBox.getLeftInset() + paragraphBox.getRightInset()) * zoom);
                    } else if (textSpan.getFirstChild() == layoutNode) {
                        selectionRect.width += (int) ((textSpan.getRightInset() + paragraphBox.getRightInset()) * zoom);
                    } else {
                        selectionRect.x -= (int) ((textSpan.getLeftInset() + paragraphBox.getLeftInset()) * zoom);
                        selectionRect.width += (int) ((textSpan.getLeftInset() + paragraphBox.getLeftInset()) * zoom);
                    }
                }
            } else if (tableType == 0 && layoutNode.getTextDirection() == 2) {
                if (isTextSpan) {
                    if (textSpan.isMerged()) {
                        selectionRect.x -= (int) ((textSpan.getLeftInset() + paragraphBox.getLeftInset()) * zoom);
                        selectionRect.width = (int) ((textSpan.getExtent((byte) 0) + rightMargin + leftMargin + paragraphBox.getLeftInset() + paragraphBox.getRightInset()) * zoom);
                    } else if (textSpan.getFirstChild() == layoutNode) {
                        selectionRect.width += (int) ((textSpan.getRightInset() + paragraphBox.getRightInset()) * zoom);
                    } else {
                        selectionRect.x -= (int) ((textSpan.getLeftInset() + paragraphBox.getLeftInset()) * zoom);
                        selectionRect.width += (int) ((textSpan.getLeftInset() + paragraphBox.getLeftInset()) * zoom);
                    }
                }
            } else if (isTextSpan) {
                if (textSpan.isMerged()) {
                    selectionRect.x -= (int) ((textSpan.getLeftInset() + paragraphBox.getLeftInset()) * zoom);
                    selectionRect.width = (int) ((textSpan.getExtent((byte) 0) + rightMargin + leftMargin + paragraphBox.getLeftInset() + paragraphBox.getRightInset()) * zoom);
                } else if (textSpan.getFirstChild() == layoutNode) {
                    selectionRect.x -= (int) ((textSpan.getLeftInset() + paragraphBox.getLeftInset()) * zoom);
                    selectionRect.width += (int) ((textSpan.getLeftInset() + paragraphBox.getLeftInset()) * zoom);
                } else {
                    selectionRect.width += (int) ((textSpan.getRightInset() + paragraphBox.getRightInset()) * zoom);
                }
            }
        } else {
            // Types 2 and 3: paintY takes the y origin. The x offsets of the ancestors up to the
            // one of type 29 are subtracted from paintX and summed in totalHeight, and that
            // ancestor becomes the container.
            paintY += layoutNode.getOrigin((byte) 1);
            float totalHeight = 0.0F;
            
            while (currentNode != null && currentNode.getType() != 29) {
                totalHeight += currentNode.getX();
                paintX -= currentNode.getX();
                currentNode = currentNode.getParent();
            }
            
            containerBox = (ContainerBox) currentNode;
            // A frame type 36 container gets no table insets. Otherwise the top inset is added
            // before the piece and the bottom inset after it, moving paintY up by the top inset.
            if (containerBox.getFrameType() != 36) {
                if (startCharIndex == tableStartIndex || adjustedStart != 0) {
                    leftMargin = tableNode.getTopInset();
                    paintY -= leftMargin;
                }
                
                if (endCharIndex == tableEndIndex || adjustedEnd != 0) {
                    rightMargin = tableNode.getBottomInset();
                }
            }
            
            // maxHeight is the container's width, and currentHeight is the node's vertical extent
            // plus insets. In a frame type 36 container, equal table and container heights add 1;
            // heights one apart add 2 when the container's parent has no next sibling.
            float maxHeight = containerBox.getWidth();
            float currentHeight = layoutNode.getExtent((byte) 1) + rightMargin + leftMargin;
            if (containerBox.getFrameType() == 36) {
                int heightDiff = (int) Math.abs(tableNode.getHeight() - containerBox.getHeight());
                if (heightDiff <= 1) {
                    if (heightDiff == 0) {
                        currentHeight += 1.0F;
                    } else if (containerBox.getParent().getNext() == null) {
                        currentHeight += (float) (heightDiff + 1);
                    }
                }
            }
            
            TextFlowEditor textFlowEditor = containerBox.getFirstChildModel();
            // The first container of a non-tight flow trims its top margin (alignment 0) or bottom
            // margin (alignment 1) from the band, except in view mode 2.
            if (!textFlowEditor.isTight() && containerBox.getPrevious() == null) {
                if (textFlowEditor.getAlignment() == 0) {
                    if (textEditor.mainControl.getViewMode() != 2) {
                        paintX += containerBox.getTopMargin();
                        totalHeight -= containerBox.getTopMargin();
                        maxHeight -= containerBox.getTopMargin();
                    }
                } else if (textFlowEditor.getAlignment() == 1 && 
                        textEditor.mainControl.getViewMode() != 2) {
                    maxHeight -= containerBox.getBottomMargin();
                }
            }
            
            selectionRect.x = (int) (paintX * zoom);
            selectionRect.y = (int) (paintY * zoom);
            selectionRect.width = (int) ((paintX + maxHeight) * zoom) - selectionRect.x;
            selectionRect.height = (int) ((paintY + currentHeight) * zoom) - selectionRect.y;
            
            if (isTextSpan) {
                TextSpan textSpan = (TextSpan) parent;
                ParagraphBox paragraphBox = (ParagraphBox) textSpan.getParent();
                // In view mode 1 for a non-tight flow, x is reset to the summed ancestor x offsets
                // up to a CellBorder or FormulaNode, less the table decoration's text end. The
                // clip is then narrowed to that band.
                if (textEditor.mainControl.getViewMode() == 1 && !textFlowEditor.isTight()) {
                    LayoutNode child = paragraphBox.getParent();
                    float decorationWidth = 0.0F;
                    
                    // Sum the ancestors' x offsets up to the enclosing border or formula node
                    while (child != null) {
                        decorationWidth += child.getX();
                        child = child.getParent();
                        if (child != null && (child instanceof CellBorder || child instanceof FormulaNode)) {
                            break;
                        }
                    }
                    
                    LayoutNode tableAncestor = paragraphBox.getParent();
                    while (tableAncestor != null && tableAncestor.getType() != 3) {
                        tableAncestor = tableAncestor.getParent();
                    }
                    
                    TextObject textObject = ((TableBox) tableAncestor).getDecoration();
                    if (textObject != null) {
                        decorationWidth -= textObject.getTextEnd() + paragraphBox.getParent().getX();
                        if (!textFlowEditor.isTight() && containerBox.getPrevious() == null && 
                                textFlowEditor.getAlignment() == 0 && 
                                textEditor.mainControl.getViewMode() != 2) {
                            decorationWidth += containerBox.getTopMargin();
                        }
                    }
                    
                    selectionRect.width = (int) (selectionRect.width + selectionRect.x - decorationWidth * zoom);
                    selectionRect.x = (int) (decorationWidth * zoom);
                    graphics.setClip(selectionRect.x, graphics.getClipBounds().y, selectionRect.width, graphics.getClipBounds().height);
                }
                
                // Span pieces are extended vertically by the span and paragraph insets, the same
                // way the other branch widens them horizontally.
                if (textSpan.isMerged()) {
                    selectionRect.y -= (int) ((textSpan.getTopInset() + paragraphBox.getTopInset()) * zoom);
                    selectionRect.height = (int) ((textSpan.getExtent((byte) 1) + rightMargin + leftMargin + paragraphBox.getTopInset() + paragraphBox.getBottomInset()) * zoom);
                } else if (textSpan.getFirstChild() == layoutNode) {
                    selectionRect.y -= (int) ((textSpan.getTopInset() + paragraphBox.getTopInset()) * zoom);
                    selectionRect.height += (int) ((textSpan.getTopInset() + paragraphBox.getTopInset()) * zoom);
                } else {
                    selectionRect.height += (int) ((textSpan.getBottomInset() + paragraphBox.getBottomInset()) * zoom);
                }
            }
        }
        
        float clipX = clipBounds.x;
        float clipY = clipBounds.y;
        float clipWidth = clipBounds.width;
        float clipHeight = clipBounds.height;
        
        // Unless the container allows overflow, the clip is narrowed to its intersection with the
        // selection rectangle.
        if (containerBox == null || !containerBox.isOverflowAllowed()) {
            float clipX2 = Math.max(clipBounds.x, selectionRect.x);
            float clipWidth2 = Math.min(clipBounds.x + clipBounds.width, selectionRect.x + selectionRect.width) - clipX2;
            float clipY2 = Math.max(clipBounds.y, selectionRect.y);
            float clipHeight2 = Math.min(clipBounds.y + clipBounds.height, selectionRect.y + selectionRect.height) - clipY2;
            graphics.clipRect((int) clipX2, (int) clipY2, (int) clipWidth2, (int) clipHeight2);
        }
        
        boolean isParagraphEnd = false;
        // A type 40 parent whose next sibling starts with a type 41 child marks a paragraph end,
        // which is filled as well.
        if (parent != null && parent.getType() == 40) {
            if (parent.getNext() != null && parent.getNext().getFirstChild() != null && 
                    parent.getNext().getFirstChild().getType() == 41) {
                isParagraphEnd = true;
            }
        }
        
        // Only table-level pieces, the first or last pieces of spans and blocks, and paragraph
        // ends are filled; other pieces only return their rectangle. A color with alpha 0 or less
        // paints in XOR mode against white.
        if (parent == tableNode || 
                (isTextSpan || isBlock) && (layoutNode.getNext() == null || layoutNode.getPrevious() == null) || 
                isParagraphEnd) {
            if (defaultColor.getAlpha() <= 0) {
                graphics.setXORMode(Color.white);
            }
            graphics.fillRect(selectionRect.x, selectionRect.y, selectionRect.width, selectionRect.height);
            graphics.setPaintMode();
            graphics.setClip(clipBounds);
            graphics.setColor(originalColor);
        }
        
        return selectionRect;
    }

    public static Rectangle computeRectangle(TextEditor textEditor, DocumentModel docModel, 
            LayoutNode layoutNode, long startOffset, long endOffset, Rectangle existingBounds, 
            int paintMode, boolean endDocument) {
        // The ends are swapped into ascending order. Null is returned unless at least one end has
        // an editable cell.
        if (startOffset > endOffset) {
            long temp = startOffset;
            startOffset = endOffset;
            endOffset = temp;
        }
        
        boolean isRowDirty = BorderResolver.hasEditableCell(docModel, startOffset);
        boolean isColumnDirty = BorderResolver.hasEditableCell(docModel, endOffset - 1L);
        
        if (!isRowDirty && !isColumnDirty) {
            return null;
        }
        
        Bounds newBounds = new Bounds();
        Bounds updatedBounds = new Bounds();
        
        LayoutNode startNode = null;
        LayoutNode endNode = null;
        
        Bounds startBounds = LayoutUtils.computeBounds(
                startNode, endDocument, newBounds, layoutNode);
        Bounds endBounds = LayoutUtils.computeBounds(
                endNode, endDocument, updatedBounds, layoutNode);
        
        if (startBounds == null) {
            startBounds = endBounds;
        }
        if (endBounds == null) {
            endBounds = startBounds;
        }
        
        // For paint modes 0 and 4, existingBounds is rewritten in place to start 3 units above the
        // start bounds and end 3 below the end bounds. Start y 100, end y 140 and end height 20
        // give y 97 and height 66. Other modes return existingBounds unchanged.
        if (paintMode == 0 || paintMode == 4) {
            existingBounds.x = 0;
            existingBounds.y = (int) (startBounds.y - 3.0F);
            existingBounds.width = (int) startBounds.width;
            existingBounds.height = (int) (Math.abs(endBounds.y - startBounds.y) + 
                    endBounds.getHeight() + 6.0F);
        }
        
        System.out.println("ft paintRect=" + existingBounds);
        return existingBounds;
    }

    /**
     * True when TextEditUtil.getCellOf gives the same value for the caret dot and for the offset
     * under the point.
     */
    public static boolean isSameCellAt(TextEditor textEditor, Point point) {
        boolean sameCell = false;
        long currentOffset = textEditor.getCaret().getDot();
        long targetOffset = textEditor.viewToModel((float) point.getX(), (float) point.getY());
        if (TextEditUtil.getCellOf(targetOffset) == TextEditUtil.getCellOf(currentOffset)) {
            sameCell = true;
        }
        return sameCell;
    }

    public static boolean hasSpan(TextEditor textEditor, long[] rangePair) {
        return false;
    }

    /**
     * The second value is passed on and used by applyRange as a length, so the covered text runs
     * from startOffset to startOffset + endOffset.
     */
    public static void clearRange(DocumentModel docModel, long startOffset, 
            long endOffset, boolean endDocument) {
        applyRange(docModel, null, startOffset, endOffset, endDocument);
    }

    private static void applyRange(DocumentModel docModel, ShapeNode parentShape, 
            long startOffset, long endOffset, boolean endDocument) {
        ShapeNode startTable;
        ShapeNode endTable;
        
        // At the top level, tables are looked up by offset. Once recursion supplies a parent, only
        // tables nested in it count.
        if (parentShape == null) {
            startTable = TableHelper.getTableAt(startOffset, docModel);
            endTable = TableHelper.getTableAt(startOffset + endOffset, docModel);
        } else {
            startTable = TableHelper.findSubTable(
                    parentShape, startOffset, docModel);
            endTable = TableHelper.findSubTable(
                    parentShape, startOffset + endOffset, docModel);
        }
        
        // Start strictly inside a table and end outside: the part from startOffset to the table
        // end is updated through updateRangeLayout, then removeText takes the length past the
        // table. Start 50, length 100 and a table ending at 80 give {50, 80} and a removal of 70.
        if (startTable != null && 
                startTable.getStart() < startOffset && endTable == null) {
            long[] nestedRange = {startOffset, startTable.getEnd()};
            long remaining = startOffset + endOffset - startTable.getEnd();
            RangeEditor.updateRangeLayout(docModel, nestedRange);
            docModel.removeText(startOffset, remaining);
        } else if (startTable == null && endTable != null && 
                endTable.getEnd() > startOffset + endOffset) {
            // Start outside and end inside a table that extends past it: the text before the table
            // is removed first, then the in-table remainder is updated.
            long[] nestedRange = {startOffset, startOffset + endOffset - endTable.getStart()};
            docModel.removeText(startOffset, endTable.getStart() - startOffset);
            RangeEditor.updateRangeLayout(docModel, nestedRange);
        } else if (startTable != null && endTable != null && startTable != endTable) {
            // Ends in two different tables: both in-table parts are updated, around a removal of
            // the span between the two tables' ends.
            long[] nestedRange = {startOffset, startTable.getEnd()};
            long between = endTable.getEnd() - startTable.getEnd();
            long[] nestedRange2 = {startOffset, startOffset + endOffset - endTable.getStart()};
            RangeEditor.updateRangeLayout(docModel, nestedRange);
            docModel.removeText(startOffset, between);
            RangeEditor.updateRangeLayout(docModel, nestedRange2);
        } else if (startTable != null && endTable == startTable && 
                (startTable.getStart() < startOffset || 
                startTable.getEnd() > startOffset + endOffset)) {
            // Same table with a partial overlap: different cells clear the cell range, with
            // endDocument choosing clearRangeInTable over applyRows. A single cell recurses with
            // this table as parent, so nested tables are handled.
            if (startTable.getCellAtOffset(startOffset, docModel) != startTable.getCellAtOffset(startOffset + endOffset, docModel)) {
                long[] nestedRange = {startOffset, startOffset + endOffset};
                if (endDocument) {
                    TableHelper.clearRangeInTable(startOffset, endOffset, docModel);
                } else {
                    RangeEditor.applyRows(docModel, nestedRange, true);
                }
            } else {
                applyRange(docModel, startTable, startOffset, endOffset, endDocument);
            }
        } else {
            // Any remaining case removes the text directly.
            docModel.removeText(startOffset, endOffset);
        }
    }

    /**
     * Returns -1 when no table is found. Otherwise it returns the number of columns from the start
     * cell's first column to the end cell's last column.
     */
    public static int countChars(TextEditor textEditor, long[] rangePair) {
        int charCount = -1;
        long startOffset = rangePair[0];
        long endOffset = rangePair[rangePair.length - 1];
        DocumentModel docModel = textEditor.getDocument();
        boolean isSameSide = startOffset == endOffset;
        // A collapsed range probes its start, otherwise the last selected character. When both
        // ends lie in the same object, the table selected by BorderHelper replaces the one found.
        ShapeNode tableNode = TableHelper.getTableAt(
                isSameSide ? startOffset : endOffset - 1L, docModel);
        isSameSide = BorderResolver.isSameObjectAt(docModel, startOffset, endOffset);
        if (isSameSide) {
            tableNode = BorderHelper.getSelectedTable(docModel, rangePair);
        }
        
        if (tableNode == null) {
            return charCount;
        }
        
        // A caret counts the columns of its own cell: getFirst 2 and getLastRow 4 give 3.
        if (startOffset == endOffset) {
            charCount = tableNode.getCellAtOffset(startOffset, docModel).getRange().getLastRow() - 
                    tableNode.getCellAtOffset(startOffset, docModel).getRange().getFirst() + 1;
        } else {
            long effectiveEnd = endOffset;
            // An end exactly at its row's end is pulled back one before end - 1 is probed, so the
            // probe lands one character earlier.
            if (effectiveEnd == tableNode.getRowAtOffset(effectiveEnd - 1L, docModel).getEnd()) {
                effectiveEnd--;
            }
            charCount = tableNode.getCellAtOffset(effectiveEnd - 1L, docModel).getRange().getLastRow() - 
                    tableNode.getCellAtOffset(startOffset, docModel).getRange().getFirst() + 1;
        }
        
        return charCount;
    }

    /**
     * Subtracts one for each pair after the first that covers a whole row, meaning it starts at
     * the row start and ends at the row end or one before. Three pairs whose last two are full
     * rows turn 5 into 3.
     */
    public static int adjustCount(ShapeNode tableNode, long[] rangePair, int totalCount) {
        int totalCount2 = rangePair.length / 2;
        
        DocumentModel docModel = tableNode.getDocument();
        
        for (int i = 1; i < totalCount2; i++) {
            long startOffset = rangePair[2 * i];
            long endOffset = rangePair[2 * i + 1];
            ContainerNode cellBorder = tableNode.getRowAtOffset(startOffset, docModel);
            long cellEnd = cellBorder.getEnd();
            
            if (startOffset == cellBorder.getStart() && (endOffset == cellEnd || endOffset == cellEnd - 1L)) {
                totalCount--;
            }
        }
        
        return totalCount;
    }

    /**
     * Returns -1 without a table. Otherwise it returns the difference in cell index between the
     * last considered cell and the start cell, plus one.
     */
    public static int measureLength(TextEditor textEditor, long[] rangePair) {
        long startOffset = rangePair[0];
        long endOffset = rangePair[rangePair.length - 1];
        DocumentModel docModel = textEditor.getDocument();
        boolean isSameSide = startOffset == endOffset;
        ShapeNode tableNode = TableHelper.getTableAt(
                isSameSide ? startOffset : endOffset - 1L, docModel);
        isSameSide = BorderResolver.isSameObjectAt(docModel, startOffset, endOffset);
        if (isSameSide) {
            tableNode = BorderHelper.getSelectedTable(docModel, rangePair);
        }
        
        if (tableNode == null) {
            return -1;
        }
        
        // A single pair ending at its row's end backs off two characters, and any other non-empty
        // pair backs off one. With several pairs, only the first pair's end is used. A row ending
        // at 60 with the pair {40, 60} probes offset 58.
        if (rangePair.length == 2) {
            long blockEnd = tableNode.getRowAtOffset(startOffset, docModel).getEnd();
            if (blockEnd == endOffset) {
                endOffset = blockEnd - 2L;
            } else if (endOffset > startOffset) {
                endOffset--;
            }
        } else {
            long rangeEnd = rangePair[1];
            long blockEnd = tableNode.getRowAtOffset(startOffset, docModel).getEnd();
            if (blockEnd == rangeEnd) {
                endOffset = blockEnd - 2L;
            } else {
                endOffset = rangeEnd - 1L;
            }
        }
        
        return tableNode.getCellAtOffset(endOffset, docModel).getIndex() - 
                tableNode.getCellAtOffset(startOffset, docModel).getIndex() + 1;
    }

    /**
     * A countChars result of 1 becomes 15. A selection of whole rows multiplies the count by 16,
     * so three columns of whole rows give 48. Other counts pass through unchanged.
     */
    public static int measureSize(TextEditor textEditor, long[] rangePair) {
        int sizeValue = 0;
        sizeValue = countChars(textEditor, rangePair);
        if (sizeValue == 1) {
            sizeValue = 15;
        } else if (isWholeLines(textEditor, rangePair)) {
            sizeValue *= 16;
        }
        return sizeValue;
    }

    /**
     * Computes 64 minus the row position of the start, plus measureLength: row 2 and length 3 give
     * 65. Returns -1 when no table spans the range.
     */
    public static int measureOffset(TextEditor textEditor, long[] rangePair) {
        int offsetVal = 0;
        long startOffset = rangePair[0];
        long endOffset = rangePair[rangePair.length - 1];
        DocumentModel docModel = textEditor.getDocument();
        ShapeNode tableNode = BorderResolver.findTable(docModel, startOffset, endOffset);
        
        if (tableNode == null) {
            return -1;
        }
        
        ContainerNode cellNode = tableNode.getRowAtOffset(startOffset, docModel);
        int bottomOffset = cellNode.getPosition();
        int lengthVal = measureLength(textEditor, rangePair);
        offsetVal = 64 - bottomOffset + lengthVal;
        
        return offsetVal;
    }

    /**
     * Finds the table from the first pair's end, or end - 1 when that pair is non-empty. When both
     * ends are in one object, BorderHelper's selected table replaces it.
     */
    public static boolean isWholeLines(TextEditor textEditor, long[] rangePair) {
        boolean allWholeLines = false;
        DocumentModel docModel = textEditor.getDocument();
        long startOffset = rangePair[0] == rangePair[1] ? rangePair[1] : rangePair[1] - 1L;
        ShapeNode tableNode = TableHelper.getTableAt(startOffset, docModel);
        boolean isSameSide = BorderResolver.isSameObjectAt(docModel, rangePair[0], rangePair[rangePair.length - 1]);
        if (isSameSide) {
            tableNode = BorderHelper.getSelectedTable(docModel, rangePair);
        }
        
        if (tableNode == null) {
            return allWholeLines;
        }
        
        ContainerNode startCell = null;
        ContainerNode endCell = null;
        
        // Every pair must be non-empty, start at its row's start, and end at the row end or one
        // before; any failure returns false.
        for (int i = 0; i < rangePair.length; i += 2) {
            if (rangePair[i] == rangePair[i + 1]) {
                return false;
            }
            startCell = tableNode.getRowAtOffset(rangePair[i], docModel);
            endCell = tableNode.getRowAtOffset(rangePair[i + 1] - 1L, docModel);
            if (startCell.getStart() != rangePair[i]) {
                return false;
            }
            if (endCell.getEnd() != rangePair[i + 1] && endCell.getEnd() - 1L != rangePair[i + 1]) {
                return false;
            }
        }
        
        return true;
    }

    public static boolean hasAttribute(ShapeNode tableNode, long offset) {
        boolean hasAttr = false;
        DocumentModel docModel = tableNode.getDocument();
        // False when no cell is at the offset; otherwise the result of the cell format's
        // hasAttribute.
        PageLayout layoutNode = tableNode.getCellAtOffset(offset, docModel);
        if (layoutNode == null) {
            return false;
        }
        hasAttr = layoutNode.getFormat().hasAttribute();
        return hasAttr;
    }

    /**
     * The new RangeProbe is returned only when prepare succeeds. On failure, release is called
     * before null is returned.
     */
    public static RangeProbe createHandle(TextEditor textEditor, long offset) {
        RangeProbe textHandle = new RangeProbe();
        if (textHandle.prepare(textEditor, offset)) {
            return textHandle;
        }
        textHandle.release();
        return null;
    }

    public static void updateToolbarState(TextEditor editor, boolean isSelecting)
    {
        // With no context nothing is updated. Otherwise each remaining path ends by setting action
        // 820 to a state value from 0 to 3.
        AppContext2 c = editor.getContext();
        if (c == null) {
            return;
        }
        // Sets BorderResolver.enabled before the current edit action is classified.
        BorderResolver.enabled = true;
        int type;
        // When not selecting, the type comes from classifyEditAction with argument 1. While
        // selecting, it is the selection layer's mode, or -1 when there is no layer.
        if(!isSelecting)
            type = BorderResolver.classifyEditAction(editor, (byte) 1);
        else
        {
            if (editor.findSelectionLayer() == null)
                type = -1;
            else
                type = editor.getSelectionLayer().getMode();
        }
        if(isSelecting && type == -1)
        {
            // With no content holder and some selected objects, a single text-content object
            // switches the layer to mode 31. Action 820 goes to 0 either way, and the method
            // returns.
            ISolidObject[] objs = editor.getShapeMediator().getSelectedObjects();
            if(editor.getContentHolder() == null
                    && objs != null)
            {
                if(AutoSumHelper.getSingleSelectedData(objs) != null)
                    editor.getSelectionLayer().setMode(31);
                c.getActionManager().setState(820, 0);
                return;
            }
            if(editor.getSelections() == null)
            {
                // Without selections, the table is looked up one character before the paragraph
                // start at the caret. No table gives mode 28 (when a layer exists) and state 0, a
                // protected table mode 32 and state 0, and any other table mode 30 and state 2.
                ShapeNode table = null;
                if(DocumentViewUtils.hasListItems(editor.getDocument()))
                    table = TableHelper.getTableAt(EditorHelper.findParagraphStart(editor.getDocument(),
                            editor.getCaret().getDot(), -2) - 1, editor.getDocument());
                if(table == null)
                {
                    if(editor.findSelectionLayer() != null)
                        editor.getSelectionLayer().setMode(28);
                    c.getActionManager().setState(820, 0);
                } else if(table.isProtected())
                {
                    editor.getSelectionLayer().setMode(32);
                    c.getActionManager().setState(820, 0);
                } else
                {
                    editor.getSelectionLayer().setMode(30);
                    c.getActionManager().setState(820, 2);
                }
            } else
            {
                // With selections: both cache arrays null give mode -1. A cached block without an
                // owner gives 33 when it ends at the selection's last end and 28 otherwise. An
                // owner gives mode 29 and state 2; anything else gives state 0.
                if(BorderResolver.cachedOwners == null && BorderResolver.cachedBlocks == null)
                {
                    editor.getSelectionLayer().setMode(-1);
                    c.getActionManager().setState(820, 0);
                } else if(BorderResolver.cachedOwners[0] == null && BorderResolver.cachedBlocks[0] != null)
                {
                    long sel[] = editor.getSelections();
                    // The last end of the count-prefixed selection sits at 2 * count + 1, which is
                    // index 5 for two pairs.
                    if(BorderResolver.cachedBlocks[0].getEnd() == sel[(int)(2 * sel[0] + 1)])
                        editor.getSelectionLayer().setMode(33);
                    else
                        editor.getSelectionLayer().setMode(28);
                    c.getActionManager().setState(820, 0);
                } else if(BorderResolver.cachedOwners[0] != null && BorderResolver.cachedBlocks[0] == null || BorderResolver.cachedOwners[0] != null && BorderResolver.cachedBlocks[0] != null)
                {
                    editor.getSelectionLayer().setMode(29);
                    c.getActionManager().setState(820, 2);
                } else
                    c.getActionManager().setState(820, 0);
            }
        } else if(type != 4 && type != 0 && type != 5)
        {
            // Types other than 0, 4 and 5: types 2 and 3 map to states 2 and 3, and types 6 to 10
            // map to state 1. Type 1 maps to state 1 only when no canvas, auto shape, text box,
            // ink mark or function graph selection is active.
            if(type == 2)
                c.getActionManager().setState(820, 2);
            else if(type == 3)
                c.getActionManager().setState(820, 3);
            else if(type == 6 ||
                    type == 10 ||
                    type == 8 ||
                    type == 7 ||
                    type == 9)
                c.getActionManager().setState(820, 1);
            else if(type == 1)
            {
                if(c.getSelectionState().selectCanvas == -1 &&
                        c.getSelectionState().selectAutoShape == -1 &&
                        c.getSelectionState().selectTextBox == -1 &&
                        c.getSelectionState().selectInkMark == -1 &&
                        c.getSelectionState().selectFunctionGraph == -1)
                    c.getActionManager().setState(820, 1);
                else
                    c.getActionManager().setState(820, 0);
            }
        } else
            c.getActionManager().setState(820, 0);
    }

    /**
     * 平均分布行高
     * @param editor
     */
    public static void applyColumnWidthToTable(TextEditor editor, ShapeNode table)
    {
        // Passes the editor's count-prefixed selections through; null selections make
        // applyColumnWidth cover the whole table.
        applyColumnWidth(editor, table,editor.getSelections());
    }

    /**
     * 平均分布行高
     * @param editor
     */
    public static void applyColumnWidthToSelection(TextEditor editor)
    {
        // Without selections the table at the selection start is used; otherwise the owner of the
        // selected ranges.
        long[] sels = editor.getSelections();
        ShapeNode table = null;
        if(sels == null){
            table = TableHelper.getTableAt(editor.getSelectionStart(), editor.getDocument());
        }else{
            table = BorderResolver.findOwnerItem(editor.getDocument(), sels);
        }
        applyColumnWidth(editor, table, sels);
    }

    /**
     * 行高
     * @param editor
     * @param table
     * @param sels
     */
    public static void applyColumnWidth(TextEditor editor, ShapeNode table, long[] sels)
    {
        // A null table does nothing, and a one-row table shows message w10017 and stops.
        if (table == null) return;
        if(table.getRowsSize() == 1)
        {
            MessageBox.show("w10017");	//$NON-NLS-0$
            return;
        }
        float height = 0;
        int params = 0;
        // params is the selection's pair count, and 0 means every row of the table.
        if(sels != null)
            params = (int) sels[0];
        DocumentModel doc = editor.getDocument();
        TextFrame helper = (TextFrame)CursorFinder.findTextFlow(editor, table.getEnd() - 1);

        // With one pair: an end inside the start cell switches to the whole table. An end at the
        // cell's end, or anywhere within or at the end of the start row, shows the message and
        // changes nothing.
        if ( params == 1)
        {
            PageLayout cell = table.getCellAtOffset(sels[2], doc);
            if ( cell == null ) return;
            ContainerNode row = table.getRowAtOffset(sels[2], doc);
            if ( cell.contains(sels[3]) )
                params = 0;
            else if ( cell.getEnd() == sels[3] ||
                    row.contains(sels[3]) ||
                    row.getEnd() == sels[3])
            {
                MessageBox.show("w10017");	//$NON-NLS-0$
                return;
            }
        }
        // start and end are row indexes: the row of the first pair's start and the row of the last
        // pair's last character, or 0 and the last row for the whole table.
        int start = params == 0 ? 0 :
                table.getRowAtOffset(sels[2], doc).getIndex();
        int end = params == 0 ? table.getRowCount() - 1
                : table.getRowAtOffset(sels[2 * params + 1] - 1, doc).getIndex();
        int count = end - start + 1;
        float[] rowsHeight = null;
        float avgHeight = 0;
        float optRowsHeight[] = new float [count];	//最适合的高度.
        float setRowsHeight[] = new float [count];
        ContainerNode[] rows = new ContainerNode[count];
        // In view mode 2 the height is the average of the rows' measured heights, raised to the
        // largest content height plus row gap. The row gap is asked with a flag telling whether
        // the row is the table's last.
        if (editor.getContext() != null && editor.getContext().getViewMode() == 2)
        {
            float actRowsHeight[] = new float [count];	//实际的高度。
            int rowCount = table.getRowsSize();	//总行数.
            for(int i = 0; i < count; i ++) {
                rows[i] = table.getRowAt(start);
                LayoutRow r = (LayoutRow) helper.getRow(start);
                optRowsHeight[i] = r.getHeight();
                actRowsHeight[i] = r.getContentHeight() + helper.getLayoutHelper().getRowGap(r,
                        start == rowCount - 1);
                start++;
                avgHeight += optRowsHeight[i];
            }
            height = avgHeight / count;
            for(int i = 0; i < count; i ++) {	//选中行的最大的高度。
                height = height > actRowsHeight[i]? height : actRowsHeight[i];
            }
        }
        else
        {
            // Otherwise the average of the fitted heights is raised to the largest set height. A
            // row's set height is its fixed height when its height mode is 1, and its measured
            // height otherwise. Fitted heights 20, 30, 40 and set heights 25, 45, 20 give 45.
            rowsHeight = GeometryUtil.getRowHeights(helper, start, end);
            float[] fitRowsHeight = GeometryUtil.getFittedRowHeights(helper, start, end);
            for(int i = 0; i < count; i++)
            {
                rows[i] = table.getRowAt(start);
                if(rows[i].getAttributes().getHeightMode() == 1)
                {
                    setRowsHeight[i] = rows[i].getAttributes().getHeight();
                }
                else
                {
                    setRowsHeight[i] = rowsHeight[i];
                }
                avgHeight += fitRowsHeight[i];
                start++;
            }
            height = avgHeight / count;
            for(int i = 0; i < count; i++)
            {
                height = height < setRowsHeight[i] ? setRowsHeight[i] : height;
            }
        }
        // Each row's merge range decides how the height is applied. A merge over three rows
        // spreads 45 as 15 per row, starting at the merge's first row; a single row takes 45 at
        // its first row.
        for(int i = 0; i < count; i ++)
        {
            CellRange merge = rows[i].getMergeRange();
            int RowSpan = merge.getRowCount();
            int startRow = merge.getFirstRow();
            if(RowSpan > 1)
            {
                float heightS = height / RowSpan;
                for (int r = 0; r < RowSpan; r ++)
                    table.setRowHeightAt(startRow ++, heightS);
            }else
                table.setRowHeightAt(startRow, height);
        }
        // The table is marked as changed once, after all rows are set.
        RangeEditor.markFormatChanged(table);
        return ;
    }

    /**
     * Applies the fill data of the table's editor to the current selections. Returns without
     * change when the table or its editor is missing.
     */
    public static void applyRangeFormat(TextEditor editor, ShapeNode table)
    {
        DocumentModel doc = editor.getDocument();
        long[] sel = editor.getSelections();
        if (table == null)return;
        TextFlowEditor helper = CursorFinder.findCursor(table, editor);
        if (helper == null)return;
        RangeEditor.applyFillSeries(doc, sel , helper.getFillData());
    }

    public static void applyRangeFormatToSelection(TextEditor editor)
    {
        DocumentModel doc = editor.getDocument();
        long[] sels = editor.getSelections();
        // Without selections, a table that isHeaderOnly accepts shows w10049. Otherwise the owner
        // of the cell selections supplies the fill data for the full selection ranges.
        if(sels == null)
        {
            ShapeNode table =TableHelper.getTableAt(editor.getSelectionStart(), doc);
            if(AutoSumHelper.isHeaderOnly(table))
            {
                MessageBox.show("w10049");	//$NON-NLS-0$
                return;
            }
            ShapeNode owner = BorderResolver.findOwnerItem(doc, (editor).getCellSelections());
            long[] trueRanges = BorderResolver.getSelectionRanges(editor);
            TextFlowEditor helper = CursorFinder.findCursor(owner, editor);
            if (helper != null)
                RangeEditor.applyFillSeries(doc, trueRanges, helper.getFillData());
        }else
        {
            // With selections, an owner for which isPartialMerge returns false shows w10049 and
            // stops.
            ShapeNode owner = BorderResolver.findOwnerItem(doc, sels);
            long[] trueRanges = BorderResolver.getSelectionRanges(editor);
            TextFlowEditor helper = CursorFinder.findCursor(owner, editor);
            if(owner != null && !isPartialMerge(editor, owner, trueRanges))
            {
                MessageBox.show("w10049");
                return;      //$NON-NLS-0$
            }
            if (helper != null)
                RangeEditor.applyFillSeries(doc, trueRanges,
                        CursorFinder.findCursor
                                (owner, editor).getFillData());
        }
        return ;
    }

    /**
     * Border state 3 returns true when some pair spans more than one cell. States 2, 4 and 9
     * return true outright, and every other state returns false.
     */
    public static boolean isPartialMerge(TextEditor context, ShapeNode headerTable, long ranges[])
    {
        int itemType = BorderResolver.getBorderState(context);
        if(itemType == 3)
        {
            DocumentModel doc = context.getDocument();
            int i = 0;
            for(int cnt = ranges.length; i < cnt; i += 2){
                if(headerTable.getCellAtOffset(ranges[i], doc) != headerTable.getCellAtOffset(ranges[i + 1] - 1, doc))
                    return true;
            }
        }
        if(itemType == 4 || itemType == 2 || itemType == 9)
            return true;
        return false;
    }

    /**
     * One row: true only for header type 2. Several rows are scanned from the last upward, and
     * every row must have entry count 2. Counts 2, 2, 2 give true; 2, 3, 2 stop at the middle row
     * and give false.
     */
    public static boolean isHeaderOnly(ShapeNode header)
    {
        int rows = header.getRowCount();
        boolean isHeader = false;
        if(rows == 1)
        {
            if(header.getHeaderType() == 2)
                isHeader = true;
            return isHeader;
        }
        for(int i = rows - 1; i >= 0; i --){
            if(header.getRowAt(i).getEntryCount() != 2)
                break;
            if(i == 0)
                isHeader = true;
        }
        return isHeader;
    }

    public static AttributeSet2 fillCellColor(TextEditor editor, Color clr)
    {
        DocumentModel doc = editor.getDocument();
        // color 0 stands for no color. Otherwise the fill effect is encoded from clr, with white
        // as the other color, through CellAttributes3.
        int color = clr == null ? 0 : CellAttributes3.encodeEffect(Dispatch.getAttributeContext(editor.getDocument()), 268435479, -1, 0, -1, null, Color.WHITE, -1, null,clr, 0);
        int selectType = 0;
        // Without plain selection ranges, only the cell at the selection start is filled. A
        // command is recorded first while the document records, and null is returned.
        long[] sels = ((CaretPainter)editor.getCaret()).getSelectionRanges2();
        if (sels == null) {
            ShapeNode table = TableHelper.getTableAt(editor.getSelectionStart(), doc);
            if (table == null) return null;
            PageLayout cell = table.getCellAtOffset(editor.getSelectionStart(), doc);
            long[] range = {cell.getStart(), cell.getEnd()};
            if (doc.isRecording())
                doc.fireCommand(new ActionCommand(table, range, 12));
            cell.getTextStyle().setFillColor(color);
            RangeEditor.updateRangeGroups(table, range);
        } else {
            // 查找表格的owner
            if (BorderResolver.cachedOwners == null) {
                // Both one-slot caches are created together, so compareObjectRange can write the
                // owner and block tables it finds.
                BorderResolver.cachedOwners = new ShapeNode[1];
                BorderResolver.cachedBlocks = new ShapeNode[1];
            }
            // compareObjectRange classifies the span from the first offset to the last selected
            // character. The cases below turn its result into selectType 0, 1 or 2.
            switch (BorderResolver.compareObjectRange(doc, null,
                    BorderResolver.cachedOwners,
                    BorderResolver.cachedBlocks, sels[0],
                    sels[sels.length - 1] - 1)) {
                case 0 :
                    // Result 0 uses the table at the first offset. A pair that does not match a
                    // cell exactly gives 1, or 0 when the leaf element at the start runs past the
                    // pair's end. An exact cell match gives 2.
                    BorderResolver.cachedOwners[0] = TableHelper.getTableAt(sels[0], doc);
                    if (BorderResolver.cachedOwners[0] == null) {
                        selectType = 0;
                    } else if (BorderResolver.cachedOwners[0].getCellAtOffset(sels[0],
                            doc).getStart() != sels[0] ||
                            (BorderResolver.cachedOwners[0].getCellAtOffset(sels[0],
                                    doc).getEnd() != sels[1]
                                    && BorderResolver.cachedOwners[0].getCellAtOffset(sels[0],
                                    doc).getEnd() - 1 != sels[1])) {
                        if (doc.getLeafElement(sels[0]).getEnd(doc) > sels[1]) {
                            selectType = 0;
                        } else {
                            selectType = 1;
                        }
                    } else {
                        selectType = 2;
                    }
                    break;
                case 1 :

                    // Results 1 to 3 step the cached block or owner up to its parent node; no
                    // parent gives 0, and a parent gives 1.
                    BorderResolver.cachedBlocks[0] = (ShapeNode) BorderResolver.cachedBlocks[0].getParentNode();
                    if (BorderResolver.cachedBlocks[0] == null) {
                        selectType = 0;
                    } else {
                        selectType = 1;
                    }
                    break;
                case 2 :
                    BorderResolver.cachedOwners[0] = (ShapeNode) BorderResolver.cachedOwners[0].getParentNode();
                    if (BorderResolver.cachedOwners[0] == null) {
                        selectType = 0;
                    } else {
                        selectType = 1;
                    }
                    break;
                case 3 :

                    BorderResolver.cachedOwners[0] = (ShapeNode) BorderResolver.cachedOwners[0].getParentNode();
                    if (BorderResolver.cachedOwners[0] == null) {
                        selectType = 0;
                    } else {
                        selectType = 1;
                    }
                    break;
                case 4 :
                    selectType = 2;
                    break;
                default :
                    break;
            }
            // Types 0 and 1 go to line shading built by createShadedView and return
            // applyLineRange's result. Type 2 fills the cells through applyToRanges.
            if (selectType == 0 || selectType == 1) {
                BorderStyle style = createShadedView(doc, clr, selectType);
                return BorderUtil.applyLineRange(style, editor, editor.getSelections());
            }
            applyToRanges(doc, editor.getSelections(), color);
            if(BorderResolver.cachedOwners[0] != null){
                int[] type = BorderResolver.cachedOwners[0].getStyle().getStyleIds();
                long[] ranges = editor.getSelections();
                // An owner with style id 1 to 105 also gets the table style's fill. This needs the
                // selection array to have more than three elements, element 0 to equal the table
                // start plus one, and element 3 to equal the table end.
                if(type[0] <= 105 && type[0] > 0){
                    if(ranges.length > 3
                            && ranges[0] == BorderResolver.cachedOwners[0].getStart() + 1
                            &&  ranges[3] == BorderResolver.cachedOwners[0].getEnd()){
                        BorderResolver.cachedOwners[0].getStyle().setFillColor(color);
                    }
                }
            }
            return null;
        }
        return null;
    }

    public static void autoAdjustTable(TextEditor editor, int resizeType, boolean showLayout)
    {
        // The table comes from the selection start or from the owner of the selections. A
        // CellRefAction is recorded first while the document records.
        ShapeNode table = null;
        long [] sels = editor.getSelections();
        DocumentModel doc = editor.getDocument();
        if(sels == null){
            table = TableHelper.getTableAt(editor.getSelectionStart(), doc);
        }else{
            table = BorderResolver.findOwnerItem(doc, sels);
        }
        if(table == null)
            return;
        DocumentModel document = editor.getDocument();
        if (document.isRecording())
            document.fireCommand(new CellRefAction(table));
        String name = null;
        // resizeType 0, 1 and 2 each pick an edit name. Other values leave it null, so the stack
        // mode and the name are skipped after a successful fit.
        switch(resizeType)
        {
            case 0:
                name = "根据内容自动调整表格";
                break;

            case 1:
                name = "根据窗口自动调整表格";
                break;

            case 2:
                name = "自动调整固定列宽";
                break;
        }
        // The selection is rebuilt as a count-prefixed array holding one pair that covers the
        // whole table; index 1 is filler.
        sels = new long[]{1, 0, table.getStart(), table.getEnd()};
        int align = EditorHelper.getCellAlignment(document);
        // Cell alignment 4 stops before any fitting.
        if(align == 4) return;
        if(SelectionUtil.applyAutoFit(editor, align, sels))
        {
            RangeEditor.markFormatChanged(table);
            if(name != null)
            {
                RangeEditor.setChartStackMode(table, resizeType, true);
                if(showLayout)
                {
                    editor.setEditName(name);
                }
            }
            return;
        }
    }

    public static void applyBorderStyle(TextEditor editor, ShapeNode table, byte bordertype, byte lineType) {
        // Falls back to the plain selection when the caret has no ranges. A single pair is
        // expanded into per-row runs of the table through buildRun before being applied.
        if (table == null) return;
        long[] sels = ((CaretPainter)editor.getCaret()).getSelectionRanges2();
        if (sels == null)
            sels = new long[]{editor.getSelectionStart(), editor.getSelectionEnd()};
        if(sels.length == 2)
            sels = BorderResolver.buildRun(sels[0], sels[1], table);
        applyBorderToRange(editor, table, sels, bordertype, lineType);
    }

    public static void applyBorderToSelection(TextEditor editor, byte bordertype, byte lineType)
    {
        long[] sels = ((CaretPainter)editor.getCaret()).getSelectionRanges2();
        if(sels == null)
            sels = new long[] { editor.getSelectionStart(), editor.getSelectionEnd()};
        int len = sels.length;
        ShapeNode table = null;
        // A collapsed first pair uses the table at that offset. Otherwise the owner of the
        // selections is used, with a single pair split into runs.
        if(sels[0] == sels[1])
        {
            table = TableHelper.getTableAt(sels[0], editor.getDocument());
        }
        else
        {
            table = BorderResolver.findOwnerItem(editor.getDocument(), editor.getSelections());
            if(len == 2)
                sels = BorderResolver.buildRun(sels[0], sels[1], table);
        }
        if (table == null) return;
        applyBorderToRange(editor, table, sels, bordertype, lineType);
    }

    public static void applyBorderToRange(TextEditor editor, ShapeNode table, long[] sels, byte bordertype, byte lineType)
    {
        DocumentModel doc = editor.getDocument();
        // border is the position of the leaf element at the first offset. applyCellBorder flips
        // border types 0 and 2 for items at a different position.
        CellFormat style = doc.getEditor();
        AttributeSet2 set = new AttributeSet2();
        int len = sels.length;
        int border = style.getPosition( doc.getLeafElement(sels[0]));
        PageLayout cell;
        if(len != 2)
        {
            // Several pairs: each pair is one row, and its cells from the start index through the
            // end index are updated, leaving out a trailing filler cell.
            for(int i = 0; i < len; i += 2)
            {
                long begin = sels[i];
                long end = sels[i + 1];
                ContainerNode row = table.getRowAtOffset(begin, doc);
                PageLayout first = table.getCellAtOffset(begin, doc);
                PageLayout last = table.getCellAtOffset(end - 1, doc);
                int start = first.getIndex();
                int endCol = last.getIndex();
                if(last.isFiller())
                {
                    endCol--;
                    cell = table.getCellAtOffset((end - 1) - 1,doc);
                }
                int z = endCol - start + 1;
                // Non-filler visible cells get their border lines adjusted for their merge type.
                // applyCellBorder runs for every cell in the span.
                for(int j = 0; j < z; j++)
                {
                    cell = row.getChild(start++);
                    if(!(cell).isFiller() && (cell).isVisible())
                        ((cell.getTextStyle())).setBorderLines(resolveBorderStyle(cell.getTextStyle(), lineType));
                    applyCellBorder(doc, cell, style,set, border, bordertype);
                }
            }
            return;
        }
        cell = table.getCellAtOffset(sels[0], doc);
        // A single pair spanning past its start cell: exactly the whole table updates every entry
        // of every row. Otherwise the cells of the start row from the start cell to the end cell
        // are updated.
        if(cell.getEnd() < sels[1]){
            if(table.getStart() == sels[0] && table.getEnd() == sels[1])
            {
                int rowCount = table.getRowCount();
                for(int i = 0; i < rowCount; i++)
                {
                    ContainerNode row = table.getRowAt(i);
                    int colCount = row.getEntryCount();
                    for(int j = 0; j < colCount; j++)
                    {
                        cell = row.getChild(j);
                        if(!(cell).isFiller() && (cell).isVisible())
                            ((cell.getTextStyle())).setBorderLines(resolveBorderStyle(cell.getTextStyle(), lineType));
                        applyCellBorder(doc, cell, style, set, border, bordertype);
                    }
                }
                return;	// applying style to whole table.
            }
            ContainerNode row = table.getRowAtOffset(sels[0], doc);
            int start = row.getIndex();
            PageLayout last = table.getCellAtOffset(sels[1] - 1, doc);
            int startCol = cell.getIndex();
            int endCol = last.getIndex();
            if(last.isFiller())
                endCol--;
            int num = endCol - startCol + 1;
            for(int j = 0; j < num; j++)
            {
                cell = table.getCellAt(start, startCol++);
                if(!(cell).isFiller() && (cell).isVisible())
                    ((cell.getTextStyle())).setBorderLines(resolveBorderStyle(cell.getTextStyle(), lineType));
                applyCellBorder(doc, cell, style, set, border, bordertype);
            }
        }else{
            ( cell.getTextStyle()).setBorderLines(resolveBorderStyle(cell.getTextStyle(), lineType));
            // A single cell: after applying, shape selections of object type 0, 24 or 1 are
            // cleared, and the caret selects the cell unless the view type is 14.
            applyCellBorder(doc, cell, style, set, border, bordertype);
            ISolidObject[] objs = editor.getShapeMediator().getSelectedObjects();
            if(objs != null && objs[0] != null &&
                    (objs[0].getObjectType() == 0 ||
                            objs[0].getObjectType() == 24
                            ||objs[0].getObjectType() == 1)){
                editor.getShapeMediator().deSelectAll();

            }
            if(doc.getViewType() != 14)	{
                editor.getCaret().moveToSelection(new long[]{cell.getStart(), cell.getEnd()},
                        0);
            }
        }
    }

    private static void applyCellBorder(DocumentModel doc, PageLayout cell, CellFormat style, AttributeSet2 set,
                                        int posStyle, byte bordertype) {

        // A cell with an item count other than 1 processes its items from last to first. Kind 0
        // items become tables whose cells are all handled recursively; other items get the border
        // type applied over their own extent.
        if(cell.getItemCount() != 1)
        { // 递归
            ArrayList tables = cell.getItems();
            for(int h = tables.size() - 1; h >= 0; h --)
            {
                TextRun cellItem = (TextRun)tables.get(h);
                if(cellItem.getKind(doc) == 0)
                {
                    ShapeNode cellTable = TableHelper.createTableFromCell(cellItem, doc);
                    for(int c = cellTable.getRowsSize() - 1;c >= 0;c--)
                    {
                        ContainerNode cellRow = cellTable.getRowAt(c);
                        for(int i= cellRow.getEntryCount() - 1; i >= 0; i--){
                            applyCellBorder(doc, cellRow.getChild(i), style, set, posStyle, bordertype);
                        }
                    }
                }else
                {
                    // 根据上下文确定边框
                    style.setBorderType(set, resolveBorderType(cellItem, style, posStyle,bordertype));
                    doc.applyAttributes(cellItem.getStart(doc), cellItem.getLength(doc),
                            set);
                }
            }
        } else
        {
            // A single item applies the border type over the whole cell.
            long begin = cell.getStart();
            style.setBorderType(set, resolveBorderType(doc.getLeafElement(begin), style, posStyle, bordertype));
            doc.applyAttributes(begin, (cell.getEnd()	- begin), set);
        }
    }

    protected static int resolveBorderType(TextRun pos, CellFormat style, int posStyle, int bordertype)
    {
        // For a position different from posStyle, types 0 and 2 swap and other types stay.
        // posStyle 1, position 2 and type 0 give 2.
        if(style.getPosition(pos) != posStyle)
        {
            if(bordertype == 0) {
                bordertype = 2;
            } else if(bordertype == 2) {
                bordertype = 0;
            }
        }
        return bordertype;
    }

    protected static int resolveBorderStyle(TextStyle paraStyle, int lineType)
    {

        // Merge types 1 and 3 swap line types 0 and 2 and keep 1; any other line type, such as 3,
        // becomes 2. Other merge types return lineType unchanged.
        byte value = paraStyle.getMergeType();
        if(value == 1 || value == 3)
        {
            if(lineType != 1)
                lineType = lineType == 2 ? 0 : 2;
        }
        return lineType;
    }

    public static long  autoFitRange(TextEditor editor, boolean showLayout
    )
    {
        // Returns -2 for a locked editor; otherwise the value of RangeEditor.shiftAt from the
        // first selection offset.
        if (editor.isLocked()) return -2;
        long begin = BorderResolver.getSelectionRanges(editor)[0];
        long end = RangeEditor.shiftAt(editor, editor.getDocument(), begin,showLayout);
        return end;

    }

    public static boolean isFullRows(TextEditor controller, long[] sel, ShapeNode table)
    {
        DocumentModel doc = controller.getDocument();
        // A selection that matches the table bounds does not count. Otherwise the result is true
        // when the first offset is a row start and the last end is a row end.
        if(BorderResolver.matchesTableBounds(controller, sel, table))
            return false;
        long begin = sel[0];
        long end = sel[sel.length - 1];
        ContainerNode low = table.getRowAtOffset(begin, doc);
        ContainerNode high = table.getRowAtOffset(end - 1, doc);
        if(low.getStart() == begin && high.getEnd() == end)
            return true;
        return false;
    }

    public static boolean isFullCells(TextEditor controller, long[] sel, ShapeNode table)
    {
        DocumentModel doc = controller.getDocument();
        // Full rows are excluded. The result is true when the first offset is a cell start and the
        // last end is the end of the cell holding the last character.
        if(isFullRows(controller, sel, table))
            return false;
        long begin = sel[0];
        long end = sel[sel.length - 1];
        PageLayout low = table.getCellAtOffset(begin, doc);
        PageLayout high = table.getCellAtOffset(end - 1, doc);
        if(low.getStart() == begin && high.getEnd() == end)
            return true;
        return false;
    }

    public static boolean isRangeStart(TextEditor controller, ShapeNode table, long beginPos)
    {
        DocumentModel doc = controller.getDocument();
        // True when beginPos is the start of the row holding it.
        ContainerNode row = table.getRowAtOffset(beginPos, doc);
        if(row.getStart() == beginPos)
            return true;
        return false;
    }

    public static int getCellIndex(TextEditor context)
    {
        long pos = context.getSelectionStart();
        // The table at the selection start is used without a null check, so the start must be
        // inside a table.
        ShapeNode table = TableHelper.getTableAt(pos, context.getDocument());
        return table.getCellAtOffset(pos, context.getDocument()).getIndex();
    }

	/**
	 * Follows the tables from each range start to its range end and returns whether
	 * more than one table step was needed in total.
	 */
	public static boolean isMultiRange(TextEditor te, long[] ranges) {

		// ranges is count-prefixed, so its first pair sits at indexes 2 and 3.
		DocumentModel doc = te.getDocument();
		ShapeNode table = TableHelper.getTableAt(ranges[2], doc);
		if (table == null) {
			return false;
		}
		int r = 0;
		// Follows tables from the first pair's start, looking up the table at each table's end
		// until one ends exactly at the pair end, and counts each hop in r. A missing table
		// returns false.
		while (table.getEnd() != ranges[3]) {
			table = TableHelper.getTableAt(table.getEnd(), doc);
			if (table == null) {
				return false;
			}
			r++;
		}
		int f = (int) ranges[0];
		for (int t = 2; t < f; t += 2) {
			table = TableHelper.getTableAt(ranges[t], doc);
			if (table == null) {
				return false;
			}
			while (table.getEnd() != ranges[t + 1]) {
				table = TableHelper.getTableAt(table.getEnd(), doc);
				if (table == null) {
					return false;
				}
				r++;
			}
			r++;
		}
		// More than one hop in total makes the result true.
		return r > 1;
	}

	/**
	 * Creates a style for the document whose color index is built from the given color.
	 */
	public static ShapeStyle createShadedView(DocumentModel d, Color t, int f) {

		ShapeStyle vstyle = new ShapeStyle(d);
		// The color index is built in three CellAttributes3 steps, each taking the previous index.
		// The result is stored in the style along with f as its style index.
		int pIndex = CellAttributes3.setPictureMode(Dispatch.getContext(d), 268435479, -1, 0);
		pIndex = CellAttributes3.setSecondaryColor(Dispatch.getContext(d), 268435479, pIndex, t);
		int sIndex = CellAttributes3.setFillColor(Dispatch.getContext(d), 268435479, pIndex, null);
		vstyle.setColorIndex(sIndex);
		vstyle.setStyleIndex(f);
		vstyle.setChanged(true);
		// After setChanged, the pattern and the selection state are set again from their own
		// current values.
		vstyle.setPattern(vstyle.getPattern());
		vstyle.setSelected(vstyle.isSelected());
		return vstyle;
	}

	/**
	 * Applies the attribute to the cells covered by each range, recording a command
	 * when the document tracks changes.
	 */
	private static void applyToRanges(DocumentModel document, long[] range, int attr) {

		if (BorderResolver.cachedOwners == null) {
			BorderResolver.cachedOwners = new ShapeNode[1];
			BorderResolver.cachedBlocks = new ShapeNode[1];
		}
		ShapeNode stable = null;
		// Walks the count-prefixed pairs from the last (m = count) down to the first. Each pair is
		// classified by compareObjectRange and sets attr through its cells' text styles.
		for (int m = (int) range[0]; m > 0; m--) {
			long startOff = range[2 * m];
			long endOff = range[2 * m + 1];
			long[] sub = {startOff, endOff};
			switch (BorderResolver.compareObjectRange(document, null, BorderResolver.cachedOwners, BorderResolver.cachedBlocks, startOff, endOff - 1)) {
				// Results 0 to 3 set one cell: for 0, the table at the start; for 1, the parent of
				// the cached block; for 2 and 3, the owner's parent, using the end cell for 2 and
				// the start cell for 3. Each records an ActionCommand first while changes are
				// tracked.
				case 0:
					BorderResolver.cachedOwners[0] = TableHelper.getTableAt(startOff, document);
					if (BorderResolver.cachedOwners[0] != null) {
						stable = BorderResolver.cachedOwners[0];
						if (document.isTrackChanges()) {
							document.addCommand(new ActionCommand(stable, sub, 12));
						}
						PageLayout t = BorderResolver.cachedOwners[0].getCellAtOffset(startOff, document);
						t.getTextStyle().setAttrAt(attr);
					}
					break;
				case 1:
					BorderResolver.cachedBlocks[0] =
							(ShapeNode) BorderResolver.cachedBlocks[0].getParentNode();
					if (BorderResolver.cachedBlocks[0] != null) {
						stable = BorderResolver.cachedBlocks[0];
						if (document.isTrackChanges()) {
							document.addCommand(new ActionCommand(stable, sub, 12));
						}
						PageLayout t = BorderResolver.cachedBlocks[0].getCellAtOffset(startOff, document);
						t.getTextStyle().setAttrAt(attr);
					}
					break;
				case 2:
					BorderResolver.cachedOwners[0] =
							(ShapeNode) BorderResolver.cachedOwners[0].getParentNode();
					if (BorderResolver.cachedOwners[0] != null) {
						stable = BorderResolver.cachedOwners[0];
						if (document.isTrackChanges()) {
							document.addCommand(new ActionCommand(stable, sub, 12));
						}
						PageLayout t = BorderResolver.cachedOwners[0].getCellAtOffset(endOff, document);
						t.getTextStyle().setAttrAt(attr);
					}
					break;
				case 3:
					BorderResolver.cachedOwners[0] =
							(ShapeNode) BorderResolver.cachedOwners[0].getParentNode();
					if (BorderResolver.cachedOwners[0] != null) {
						stable = BorderResolver.cachedOwners[0];
						if (document.isTrackChanges()) {
							document.addCommand(new ActionCommand(stable, sub, 12));
						}
						PageLayout t = BorderResolver.cachedOwners[0].getCellAtOffset(startOff, document);
						t.getTextStyle().setAttrAt(attr);
					}
					break;
				case 4:
					// Result 4 splits the pair into runs within the cached owner. It sets every
					// cell from the start column to the end column in each run's row, using the
					// previous cell when the end is a merge tail.
					long[] rails = BorderResolver.buildRun(startOff, endOff, BorderResolver.cachedOwners[0]);
					int i = rails.length;
					stable = BorderResolver.cachedOwners[0];
					if (document.isTrackChanges()) {
						document.addCommand(new ActionCommand(stable, sub, 12));
					}
					for (int j = 0; j < i; j += 2) {
						PageLayout start = BorderResolver.cachedOwners[0].getCellAtOffset(rails[j], document);
						PageLayout end = BorderResolver.cachedOwners[0].getCellAtOffset(rails[j + 1] - 1, document);
						if (end.isMergeTail()) {
							end = end.getPrevious();
						}
						int r = start.getRange().getDepth();
						int colStart = start.getColumnIndex();
						int colEnd = end.getColumnIndex();
						for (int k = colStart; k <= colEnd; k++) {
							PageLayout t = (BorderResolver.cachedOwners[0].getCellAt(r, k));
							t.getTextStyle().setAttrAt(attr);
						}
					}
					break;
			}
			// After each pair, the touched table's range groups are refreshed and stable is
			// cleared for the next pair.
			if (stable != null) {
				RangeEditor.updateRangeGroups(stable, sub);
				stable = null;
			}
		}
	}

	/**
	 * Checks whether the selection ends on the row given by the table's getRotation();
	 * for several ranges every range must also start in a merge-tail cell.
	 */
	public static boolean isSameStateRange(ShapeNode root, long[] ranges) {

		PageLayout box = null;
		boolean succ = true;
		// A caret compares only its cell's end row with the table's getRotation.
		if (ranges[0] == ranges[1]) {
			box = root.getCellAtOffset(ranges[0], root.getDocument());
			boolean val = box.getRange().getEndRow() == root.getRotation();
			if (!val) {
				return false;
			}
			return true;
		}

		// The loop runs from the last pair's start down to the first. After it, box holds the
		// first pair's start cell, whose end row is compared.
		for (int k = ranges.length - 2; k >= 0; k -= 2) {
			box = root.getCellAtOffset(ranges[k], root.getDocument());
			if (!box.isMergeTail()) {
				return false;
			}
		}
		if (succ && box.getRange().getEndRow() == root.getRotation()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether every range starts in a merge-tail cell.
	 */
	public static boolean isAllSatisfied(ShapeNode root, long[] ranges) {

		// A collapsed first pair checks only its own cell; otherwise each pair's start cell must
		// be a merge tail.
		if (ranges[0] == ranges[1]) {
			PageLayout box = root.getCellAtOffset(ranges[0], root.getDocument());
			return box.isMergeTail();
		}

		for (int k = ranges.length - 2; k >= 0; k -= 2) {
			PageLayout tbox = root.getCellAtOffset(ranges[k], root.getDocument());
			if (!tbox.isMergeTail()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the text frame of the solid object at the selection position, or null.
	 */
	public static TextFrame findSolidTable(TextEditor te) {

		// Finds the object at the caret bounds; only TextContent data yields a frame.
		ISolidObject solid = SelectionUtil.getSelectedObject(te, te.getCaretBounds());
		TextFrame tframe = null;
		if (solid != null) {
			SolidContentInterface content = solid.getDataByPointer();
			if (content != null && content instanceof TextContent) {
				tframe = ((TextContent) content).getTextFrame();
			}
		}
		return tframe;
	}

	/**
	 * Tests whether the selection position hits an element of type 4 in the solid object's frame.
	 */
	public static boolean isPointInTable(TextEditor te) {

		TextFrame tframe = findSolidTable(te);
		if (tframe != null) {
			// x comes from the editor's caret bounds and y from the inner editor's caret bounds.
			// The row of the hit character must have element type 4.
			int target = tframe.hitChar((float) te.getCaretBounds().getX(), (float) te.getEditor().getCaret().getCaretBounds().getY(), BorderResolver.getFlagCache(), false);
			if (tframe.findRow(target).getElementType() == 4) {
				return true;
			}
		}

		return false;
	}

	public static int getNoSelection(TextEditor te) {
		return -1;
	}

	/**
	 * Returns start and end of the container around the caret or the cached ranges,
	 * or null when there is none.
	 */
	public static long[] getSelectionBounds(TextEditor te) {

		CaretPainter caret = (CaretPainter) te.getCaret();
		// Without copied ranges, the container around the caret in its top-level table is
		// returned.
		long[] ranges = caret.copyRanges();
		if (ranges == null) {
			ShapeNode root = TableHelper.findTopTable(te.getCaret().getDot(), te.getDocument());
			if (root == null) {
				return null;
			}
			ContainerNode cont = root.getContainer(te.getCaret().getDot(), te.getDocument());
			long[] sels = {cont.getStart(), cont.getEnd()};
			return sels;
		} else {
			// With ranges in one object, a top-level table gives the span from the container at
			// the first offset to the container at the last character. A nested table gives only
			// the top-level container around the first offset.
			if (BorderResolver.isSameObjectAt(te.getDocument(), ranges[0], ranges[ranges.length - 1])) {
				ShapeNode t = TableHelper.getTableAt(ranges[ranges.length - 1] - 1, te.getDocument());
				if (t.getParentNode() == null) {
					long[] res = {t.getContainer(ranges[0], te.getDocument()).getStart(), t.getContainer(ranges[ranges.length - 1] - 1, te.getDocument()).getEnd()};
					return res;
				} else {
					t = TableHelper.findTopTable(ranges[0], te.getDocument());
					ContainerNode cont = t.getContainer(ranges[0], te.getDocument());
					long[] sels = {cont.getStart(), cont.getEnd()};
					return sels;
				}
			} else {
				return null;
			}
		}
	}

	/**
	 * Refresh the calculation result in a cell.
	 */
	public static void refreshCellResult(TextEditor te, ShapeNode root, int row, int col) {

		// beginEdit and endEdit bracket the whole refresh, and endEdit runs even when the cell
		// holds no SheetStorage.
		te.beginEdit();
		te.flushUpdates();
		int sh = root.getSheetIndex();
		SheetModel2 sheet = TableHelper.getSheetAt(te.getDocument(), sh);
		Object obj = root.getCellEntry(row, col).getValue();
		// Only a SheetStorage value is stored as the sheet's cell result and recalculated.
		if (obj instanceof SheetStorage) {
			TableHelper.applyTableAttributes(te.getDocument(), root);
			sheet.setCellResult((SheetStorage) obj, row, col);
			CalcContext.recalculate(te, (SheetStorage) obj, row, col, root);
		}
		te.setEditName("更新计算结果");
		te.endEdit();
	}

	/**
	 * Moves the range bounds to the borderless cell at the given offset;
	 * returns whether the range changed.
	 */
	public static boolean updateRangeBounds(TextEditor te, long[] srcRange, long des) {

		DocumentModel doc = te.getDocument();
		ShapeNode root = TableHelper.getTableAt(des, doc);
		if (root != null) {
			// Only a borderless cell at des changes srcRange, which is written in place.
			PageLayout lay = root.getCellAtOffset(des, doc);
			if (lay.getTextStyle().isBorderless()) {
				long start = lay.getStart();
				long end = lay.getEnd();
				// des past both values moves srcRange[1] to the cell end, and des before both
				// moves it to the cell start; otherwise both take the cell bounds. srcRange {10,
				// 20} with des 35 in cell 30..40 becomes {10, 40}.
				if (des > srcRange[0] && des > srcRange[1]) {
					if (srcRange[1] != end) {
						srcRange[1] = end;
						return true;
					}
				} else if (des < srcRange[0] && des < srcRange[1]) {
					if (srcRange[1] != start) {
						srcRange[1] = start;
						return true;
					}
				} else {
					if (start != srcRange[0] || end != srcRange[1]) {
						srcRange[0] = start;
						srcRange[1] = end;
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns the selected cell block as {first row, first column, last row, last column}.
	 */
	public static long[] getRangeExtent(TextEditor te) {

		long[] ranges = new long[4];
		DocumentModel doc = te.getDocument();
		// Without selections, the caret's cell gives the same row and column twice: getDepth
		// supplies the row and getColumnIndex the column.
		if (te.getSelections() == null) {
			ShapeNode t = TableHelper.getTableAt(te.getCaret().getDot(), doc);
			PageLayout l = t.getCellAtOffset(te.getCaret().getDot(), doc);
			ranges[0] = ranges[2] = l.getRange().getDepth();
			ranges[1] = ranges[3] = l.getColumnIndex();
			return ranges;
		}
		// The border range of the selection region is classified by compareObjectRange, and
		// results 0 to 3 each give a single cell.
		long[] src = BorderHelper.getBorderRange(te, te.getSelectionRegion());
		if (BorderResolver.cachedOwners == null) {
			BorderResolver.cachedOwners = new ShapeNode[1];
			BorderResolver.cachedBlocks = new ShapeNode[1];
		}
		switch (BorderResolver.compareObjectRange(doc, null, BorderResolver.cachedOwners, BorderResolver.cachedBlocks, src[0], src[src.length - 1] - 1)) {
			case 0:
				ShapeNode t = TableHelper.getTableAt(src[0], doc);
				PageLayout l = t.getCellAtOffset(src[0], doc);
				ranges[0] = ranges[2] = l.getRange().getDepth();
				ranges[1] = ranges[3] = l.getColumnIndex();
				return ranges;
			case 1:
				ShapeNode stable = (ShapeNode) BorderResolver.cachedBlocks[0].getParentNode();
				l = stable.getCellAtOffset(src[0], doc);
				ranges[0] = ranges[2] = l.getRange().getDepth();
				ranges[1] = ranges[3] = l.getColumnIndex();
				return ranges;
			case 2:
			case 3:
				stable = (ShapeNode) BorderResolver.cachedOwners[0].getParentNode();
				l = stable.getCellAtOffset(src[src.length - 1] - 1, doc);
				ranges[0] = ranges[2] = l.getRange().getDepth();
				ranges[1] = ranges[3] = l.getColumnIndex();
				return ranges;
			case 4:
				// Result 4 takes the row and column of the first cell and the last column from the
				// first pair's end cell. The last row comes from the final cell, stepped back when
				// it is a merge tail.
				PageLayout begin = BorderResolver.cachedOwners[0].getCellAtOffset(src[0], doc);
				ranges[0] = begin.getRange().getDepth();
				ranges[1] = begin.getColumnIndex();
				PageLayout end = BorderResolver.cachedOwners[0].getCellAtOffset(src[1] - 1, doc);
				ranges[3] = end.getColumnIndex();
				end = BorderResolver.cachedOwners[0].getCellAtOffset(src[src.length - 1] - 1, doc);
				if (end.isMergeTail()) {
					end = end.getPrevious();
				}
				ranges[2] = end.getRange().getDepth();
				return ranges;

		}
		// An unmatched result returns four zeros.
		return ranges;
	}

	/**
	 * Selects the span between two offsets of the same segment; returns whether a selection was set.
	 */
	public static boolean selectRange(TextEditor te, byte type, long src, long des) {

		// des -1, or offsets in different segments, return false.
		if (des == -1) {
			return false;
		}
		if (SelectionUtil.getSegment(src) != SelectionUtil.getSegment(des)) {
			return false;
		}

		SelectionInfo info = te.getCurrentSelectionInfo();
		// editState is reset to -1 so computeRangeSpan can record the direction, which
		// moveToSelection then receives.
		BorderResolver.editState = -1;
		long[] range = BorderResolver.compactRanges(computeRangeSpan(te, type, src, des, info));
		if (range != null) {
			te.getCaret().moveToSelection(range, BorderResolver.editState);
			return true;
		}
		return false;
	}

	/**
	 * Computes the ranges between two offsets for the selection unit (1, 4 or 0)
	 * and stores the selection direction in BorderResolver.editState.
	 */
	protected static long[] computeRangeSpan(TextEditor te, byte unit, long src, long des, SelectionInfo info) {

		// Both offsets are adjusted for locked text, with the true flag on the earlier one: src
		// for a forward selection, des for a backward one.
		if (des >= src) {
			des = LockedTextHelper.adjustCaretPos(te, des, false);
			src = LockedTextHelper.adjustCaretPos(te, src, true);
		} else {
			des = LockedTextHelper.adjustCaretPos(te, des, true);
			src = LockedTextHelper.adjustCaretPos(te, src, false);
		}
		DocumentModel doc = te.getDocument();
		ShapeNode srcRoot = TableHelper.getTableAt(src, doc);
		ShapeNode desRoot = TableHelper.getTableAt(des, doc);

		// When neither offset is in a table, every unit returns null.
		if (srcRoot == null && desRoot == null) {
			return null;
		}
		// Unit 1 takes whole containers at any end inside a table, with editState 0 forward and 1
		// backward. src 120 in a container 100..150 with des 300 outside gives {100, 300}.
		if (unit == 1) {

			if (des >= src) {
				BorderResolver.editState = 0;
			} else {
				BorderResolver.editState = 1;
			}

			long selStart = Math.min(src, des);
			long selEnd = Math.max(src, des);
			if (des > src) {
				selStart = srcRoot != null ? srcRoot.getContainer(src, doc).getStart() : selStart;
			} else {
				selStart = desRoot != null ? desRoot.getContainer(des, doc).getStart() : selStart;
			}
			if (des < src) {
				selEnd = srcRoot != null ? srcRoot.getContainer(src, doc).getEnd() : selEnd;
			} else {
				selEnd = desRoot != null ? desRoot.getContainer(des, doc).getEnd() : selEnd;
			}

			return new long[]{selStart, selEnd};
		} else if (unit == 4) {
			if (srcRoot == null) {
				return null;
			}
			if (srcRoot == desRoot) {
				ShapeNode stable = srcRoot;
				PageLayout srcBox = stable.getCellAtOffset(src, doc);
				PageLayout desBox = stable.getCellAtOffset(des, doc);

				int startRow = srcBox.getRange().getStartRow();
				if (startRow <= desBox.getRange().getStartRow()) {
					BorderResolver.editState = 0;
				} else {
					BorderResolver.editState = 1;
				}
				startRow = Math.min(srcBox.getRange().getStartRow(), desBox.getRange().getStartRow());
				int endRow = Math.max(srcBox.getRange().getEndRow(), desBox.getRange().getEndRow());

				long[] blocks = new long[stable.getRowCount() * 2];
				BorderResolver.buildSelectionRanges(te, stable, startRow, endRow, blocks);
				return blocks;
			} else {
				return new long[]{srcRoot.getStart(), srcRoot.getEnd()};
			}
		} else if (unit == 0) {
			// Unit 0 in one table: when the cell at des covers src, that cell is the selection;
			// otherwise a rectangle of rows and columns is built.
			if (srcRoot == desRoot) {
				PageLayout srcBox = srcRoot.getCellAtOffset(des, doc);

				if (srcBox.isCovering(src)) {
					PageLayout lay = srcBox;
					if (src <= des) {
						BorderResolver.editState = 0;
					} else {
						BorderResolver.editState = 1;
					}
					return new long[]{lay.getStart(), lay.getEnd()};
				}

				PageLayout startBox = null;
				PageLayout endBox = null;
				// editState records direction: 0 forward and 2 backward, each raised by one (to 1
				// or 3) when the columns had to be swapped.
				if (src > des) {
					startBox = srcRoot.getCellAtOffset(des, doc);
					endBox = srcRoot.getCellAtOffset(src, doc);
					BorderResolver.editState = 2;
				} else {
					startBox = srcRoot.getCellAtOffset(src, doc);
					endBox = srcRoot.getCellAtOffset(des, doc);

					BorderResolver.editState = 0;
				}

				int startRow = startBox.getRange().getMinRow();
				int endRow = endBox.getRange().getMaxRow();
				int startCol = startBox.getRange().getStartRow();
				int endCol = endBox.getRange().getEndRow();
				if (startCol > endCol) {
					int temp = startCol;
					startCol = endCol;
					endCol = temp;

					if (BorderResolver.editState == 2) {
						BorderResolver.editState = 3;
					} else {
						BorderResolver.editState = 1;
					}
				}

				// One pair per row from startRow to endRow, filled by fillRangeBounds for the
				// column band.
				long[] cells = new long[(endRow - startRow + 1) * 2];
				BorderResolver.fillRangeBounds(te, srcRoot, startRow, endRow, startCol, endCol, cells);

				return cells;
			} else {
				// Ends in different tables: each end inside a table widens to its container, the
				// earlier end to the container start and the later end to the container end.
				// editState is 1 for backward and 0 for forward.
				long desStart = des;
				long srcEnd = src;

				if (des < src) {
					desStart = des;
					srcEnd = src;

					BorderResolver.editState = 1;

					if (srcRoot != null) {
						srcEnd = srcRoot.getContainer(srcEnd, doc).getEnd();
					}
					if (desRoot != null) {
						desStart = desRoot.getContainer(desStart, doc).getStart();
					}
				} else {
					desStart = src;
					srcEnd = des;

					BorderResolver.editState = 0;

					if (srcRoot != null) {
						desStart = srcRoot.getContainer(desStart, doc).getStart();
					}
					if (desRoot != null) {
						srcEnd = desRoot.getContainer(srcEnd, doc).getEnd();
					}
				}
				return new long[]{desStart, srcEnd};
			}
		}
		return null;
	}

	public static long[] getHitRange(TextEditor te, int pos, Point2D.Float p, SelectionInfo info) {
		ShapeNode frame = info.getTarget();
		DocumentModel model = te.getDocument();
		// Hit kinds 27, 28 and 65 return the whole target frame when its options are valid.
		if (pos == 27 || pos == 28 || pos == 65) {
			if (!frame.getOptions().isValid()) {
				return null;
			}
			
			long off = frame.getStart();
			long end = frame.getEnd();
			long[] range = new long[]{off, end};
			return range;
		}
		
		// Other kinds use the frame under the point and the offset from GeometryUtil.getNextId.
		// Kind 26 returns that cell, 25 its row and 24 a column span; any other kind returns null.
		long off = GeometryUtil.getNextId();
		TextFlowEditor editor = GeometryUtil.getFrameAt(te, p.x, p.y);
		ShapeNode f = editor.getFrame();
		switch(pos){
		case 26:
			if (!f.getOptions().isValid()) {
				return null;
			}
			
			PageLayout layout = f.getCellAtOffset(off, model);
			return new long[] { layout.getStart(), layout.getEnd() };
			
		case 25:
			info.setCurrentEditor(editor);
			if (!f.getOptions().isValid()) {
				return null;
			}
			
			ContainerNode container = f.getRowAtOffset(off, te.getDocument());
			return new long[] { container.getStart(), container.getEnd() };
			
		case 24:
			info.setCurrentEditor(editor);
			if (!f.getOptions().isValid()) {
				return null;
			}
			
			// For kind 24, a frame nested in the first row of an outer table, whose layout node
			// sits within 2 units of the editor's y, may be replaced by an enclosing frame through
			// getShapeNode.
			if (f.getParentNode() != null) {
				ShapeNode outer = (ShapeNode) f.getParentNode();
				if (outer.getRowAtOffset(f.getStart(), model).getIndex() == 0) {
					LayoutNode root = TableViewUtil.getLayoutNode(outer, te);
					LayoutNode node = null;
					if (root != null) {
						node = root.findNode(f.getStart());
					}
					
					if (node == null && root != null) {
						long start = f.getStart();
						for (node = root.getFirstChild(); node != null && !node.contains(start, false); node = node.getNext()) {
						}
					}
					
					if (node != null && Math.abs(node.getY() - editor.getY()) < 2.0F) {
						// Without a multi-selection, this happens when the caret is outside f but
						// inside a table that contains f.
						if (te.getMultiSelection() == null) {
							long caret = te.getCaret().getDot();
							if (!f.containsOffset(caret)) {
								ShapeNode table = TableHelper.findTableContaining(model, caret);
								if (table != null && table.containsOffset(f.getStart()) && table.containsOffset(f.getEnd())) {
									f = getShapeNode(root, f, caret, info);
								}
							}
						} else {
							long[] ranges = ((CaretPainter) te.getCaret()).getSelectionRanges();
							if (ranges == null) {
								ranges = new long[] { te.getSelectionStart(), te.getSelectionEnd() };
							}
							
							if (BorderResolver.cachedOwners == null) {
								BorderResolver.cachedOwners = new ShapeNode[1];
								BorderResolver.cachedBlocks = new ShapeNode[1];
							}
							
							// how the selection lies relative to the tables it touches
							switch (BorderResolver.compareObjectRange(model, null, BorderResolver.cachedOwners,
									BorderResolver.cachedBlocks, ranges[0], ranges[ranges.length - 1] - 1L)) {
							case 0:
								if (!f.containsOffset(ranges[0])) {
									ShapeNode table = TableHelper.findTableContaining(model, ranges[0]);
									if (table != null && table.containsOffset(f.getStart()) && table.containsOffset(f.getEnd())) {
										f = getShapeNode(root, f, ranges[0], info);
									}
								}
								break;
							case 1: {
								if (f.containsOffset(ranges[0]) && f.containsOffset(ranges[ranges.length - 1])) {
									break;
								}
								
								ShapeNode table = TableHelper.findTableContaining(model, ranges[ranges.length - 1] - 1L);
								if (table.containsOffset(f.getStart()) && table.containsOffset(f.getEnd())) {
									f = getShapeNode(root, f, ranges[ranges.length - 1] - 1L, info);
								}
								break;
							}
							case 2:
							case 4: {
								if (f.containsOffset(ranges[0]) && f.containsOffset(ranges[ranges.length - 1])) {
									break;
								}
								
								ShapeNode table = TableHelper.findTableContaining(model, ranges[0]);
								if (table.containsOffset(f.getStart()) && table.containsOffset(f.getEnd())) {
									f = getShapeNode(root, f, ranges[0], info);
								}
								break;
							}
							case 3: {
								if (f.containsOffset(ranges[0]) && f.containsOffset(ranges[ranges.length - 1])) {
									break;
								}
								
								ShapeNode table1 = TableHelper.findTableContaining(model, ranges[0]);
								ShapeNode table2 = TableHelper.findTableContaining(model, ranges[ranges.length - 1] - 1L);
								if (table1 == table2) {
									if (table1.containsOffset(f.getStart()) && table1.containsOffset(f.getEnd())) {
										f = getShapeNode(root, f, ranges[0], info);
									}
									break;
								}
								
								if (table1.containsOffset(f.getStart()) && table1.containsOffset(f.getEnd())) {
									f = getShapeNode(root, f, ranges[0], info);
									break;
								}
								
								if (table2.containsOffset(f.getStart()) && table2.containsOffset(f.getEnd())) {
									f = getShapeNode(root, f, ranges[ranges.length - 1] - 1L, info);
								}
								break;
							}
							default:
								break;
							}
						}
					}
				}
			}
			
			// A block field at the offset, outside edit mode, yields its content without its first
			// and last characters.
			FieldManager fields = FieldRegistry.getFieldManager(model);
			FieldItem field = fields == null ? null : fields.findField(off, false);
			boolean editMode = ViewOptions.isEditMode(te.getContext());
			if (field != null && field.isBlock() && !editMode) {
				return new long[] { field.getStartOffset(model) + 1L, field.getEndOffset(model) - 1L };
			}
			
			PageLayout cell = f.getCellAtOffset(off, te.getDocument());
			return BorderResolver.getColumnSpan(cell.getRange().getStartColumn(), cell.getRange().getEndColumn(), f);
		}
		
		return null;
	}

	// Walks up from ref until it holds fpos; gives up as soon as a row passed on the way does not start at index 0.
	private static ShapeNode getShapeNode(LayoutNode ref, ShapeNode frame, long fpos, SelectionInfo info) {
		// Each pass climbs two parents to a node treated as a LayoutRow, and the loop step climbs
		// one more before the next contains test. On success, info must be an EditorSelection and
		// the node reached a TextFlowEditor.
		boolean found = true;
		for (; !ref.contains(fpos, false); ref = ref.getParent()) {
			ref = ref.getParent().getParent();
			if (((LayoutRow) ref).getFirstCell().getIndex() != 0) {
				found = false;
				break;
			}
		}
		
		if (found) {
			((EditorSelection) info).setCurrentEditor((TextFlowEditor) ref);
			return ((EditorSelection) info).getCurrentEditor().getFrame();
		}
		
		return frame;
	}

	/**
	 * range[0] becomes the start of row m, and range[1] the end of row n.
	 */
	protected static void getColumnRange(TextEditor te, ShapeNode frame, int m, int n, long[] range) {
		ContainerNode sp = frame.getRowAt(m);
		ContainerNode ep = frame.getRowAt(n);
		
		range[0] = sp.getStart();
		range[1] = ep.getEnd();
	}

	protected static PageLayout getSelectionColumn(TextEditor te, ShapeNode frame) {
		long fpos1 = te.getSelectionStart();
		long fpos2 = te.getSelectionEnd();
		// Returns the cell at the selection start only when the selection is exactly that cell's
		// start and end; otherwise null.
		if (frame.containsOffset(fpos1)) {
			DocumentModel model = frame.getDocument();
			PageLayout layout = frame.getCellAtOffset(fpos1, model);
			if (layout.getStart() == fpos1 && layout.getEnd() == fpos2) {
				return layout;
			}
		}
		
		return null;
	}

	protected static PageLayout[] getSelectionCells(TextEditor te, ShapeNode frame, int level) {
		PageLayout[] cells = null;
		long[] ranges = ((CaretPainter)te.getCaret()).getSelectionRanges();
		// Missing caret ranges fall back to the plain selection, and null is returned when neither
		// end lies in frame.
		if (ranges == null || ranges.length < 2) {
			long fpos1 = te.getSelectionStart();
			long fpos2 = te.getSelectionEnd();
			if (frame.containsOffset(fpos1) || frame.containsOffset(fpos2)) {
				ranges = new long[] { fpos1, fpos2 };
			} else {
				return null;
			}
		}
		
		if (ranges != null && ranges.length >= 2) {
			ArrayList<PageLayout> cells2 = new ArrayList<PageLayout>();
			int rows = frame.getRowCount();
			// For each row, the cell in column level is examined. An unlocked cell is replaced by
			// its parent before its extent is tested against the ranges.
			for (int i = 0; i < rows; ++i) {
				PageLayout layout = frame.getCellAt(i, level);
				PageLayout ref = layout;
				if (layout != null) {
					if (!layout.isLocked()) {
						layout = layout.getParent();
					}
					
					long off = layout.getStart();
					long range = layout.getEnd();
					// A cell wholly within the ranges that ends at column level and starts on row
					// i contributes locked cells of the next column. These are its next sibling
					// when it is not visible, or the level + 1 cells of every row it spans, after
					// which i skips past those rows.
					if (inRanges(off, ranges) && inRanges(range - 1L, ranges)) {
						CellRange range2 = layout.getRange();
						if (range2.getEndColumn() == level && range2.getStartRow() == i) {
							if (!layout.isVisible()) {
								ref = layout.getNext();
								if (ref != null && ref.isLocked()) {
									cells2.add(ref);
								}
							} else {
								int cell2 = range2.getEndRow();
								for (int j = range2.getStartRow(); j <= cell2; ++j) {
									ref = frame.getCellAt(j, level + 1);
									if (ref != null && ref.isLocked()) {
										cells2.add(ref);
									}
								}
								i = cell2;
							}
						}
					} else if (!layout.isVisible()) {
						// A cell not wholly selected contributes only next-column cells that are
						// locked and themselves lie wholly within the ranges.
						ref = ref.getNext();
						if (ref != null && ref.isLocked() && inRanges(ref.getStart(), ranges) && inRanges(ref.getEnd() - 1L, ranges)) {
							cells2.add(ref);
						}
					} else {
						int cell2 = layout.getRange().getEndRow();
						for (int j = layout.getRange().getStartRow(); j <= cell2; ++j) {
							ref = frame.getCellAt(j, level + 1);
							if (ref != null && ref.isLocked() && inRanges(ref.getStart(), ranges)
									&& inRanges(ref.getEnd() - 1L, ranges)) {
								cells2.add(ref);
							}
						}
						i = cell2;
					}
				}
			}
			
			// An empty result is returned as null rather than as an empty array.
			if (cells2.size() == 0) {
				return null;
			}
			
			PageLayout[] cells3 = new PageLayout[cells2.size()];
			cells = cells2.toArray(cells3);
		}
		
		return cells;
	}

	public static PageLayout[] getColumnCells(TextEditor editor, TextFrame tframe, PageLayout layout, float wadj,
			boolean[] noteFlag) {
		ShapeNode frame = tframe.getFrame();
		PageLayout[] cells = null;
		long[] ranges = ((CaretPainter)editor.getCaret()).getSelectionRanges();
		if (ranges == null || ranges.length < 2) {
			long fpos1 = editor.getSelectionStart();
			long fpos2 = editor.getSelectionEnd();
			if (frame.containsOffset(fpos1) || frame.containsOffset(fpos2)) {
				ranges = new long[] { fpos1, fpos2 };
			} else {
				return null;
			}
		}
		
		// level is the start column of the given layout. Only locked cells starting at that column
		// are collected across the selected rows.
		int level = layout.getRange().getStartColumn();
		// noteFlag is read, then reset: a set flag with a negative wadj disables the space check.
		// Afterwards the flag is set again when a check fails.
		boolean valid = noteFlag[0] && wadj < 0.0F ? false : frame.getOptions().isEnabled();
		noteFlag[0] = false;
		boolean check = valid && !tframe.isTight();
		if (ranges != null && ranges.length >= 2) {
			ArrayList<PageLayout> cells2 = new ArrayList<PageLayout>();
			int range1 = frame.getCellAtOffset(ranges[0], editor.getDocument()).getRange().getStartRow();
			int range2 = frame.getCellAtOffset(ranges[ranges.length - 1] - 1L, editor.getDocument()).getRange().getEndRow();
			
			for (int i = range1; i <= range2; ++i) {
				PageLayout cell = frame.getCellAt(i, level);
				if (cell != null && cell.isLocked() && cell.getRange().getStartColumn() == level) {
					// Narrowing (wadj < 0) checks a non-visible cell itself, and widening (wadj >
					// 0) checks its previous sibling. Once a check fails, valid stays false and
					// later cells are not checked.
					if (valid && check && (wadj < 0.0F && !cell.isVisible() || wadj > 0.0F && cell.getPrevious() != null)) {
						valid = isSpaceAvailable(tframe, wadj > 0.0F ? cell.getPrevious() : cell, wadj);
						noteFlag[0] = valid ? false : true;
					}
					
					cells2.add(cell);
				}
			}
			
			if (cells2.size() == 0) {
				return null;
			}
			
			PageLayout[] cells3 = new PageLayout[cells2.size()];
			cells = cells2.toArray(cells3);
		}
		
		return cells;
	}

	public static PageLayout[] getSpanCells(TextEditor editor, TextFrame tframe, PageLayout layout, float wadj,
			boolean[] noteFlag) {
		ShapeNode frame = tframe.getFrame();
		// Cells come from every range offset that GeometryUtil.getRangesOf reports for the
		// layout's start, one cell per offset.
		long[] ranges = GeometryUtil.getRangesOf(tframe, layout.getStart(), false);
		if (ranges != null && ranges.length > 0) {
			DocumentModel model = editor.getDocument();
			int count = ranges.length;
			PageLayout[] cells = new PageLayout[count];
			
			for (int i = 0; i < count; ++i) {
				cells[i] = frame.getCellAtOffset(ranges[i], model);
			}
			
			boolean valid = noteFlag[0] && wadj < 0.0F ? false : frame.getOptions().isEnabled();
			noteFlag[0] = false;
			boolean check = valid && !tframe.isTight();
			int range1 = frame.getCellAtOffset(ranges[0], editor.getDocument()).getRange().getStartRow();
			int range2 = frame.getCellAtOffset(ranges[count - 1], editor.getDocument()).getRange().getEndRow();
			
			// The space check uses the given layout, or its previous sibling when widening, and
			// sets noteFlag when it fails.
			for (int i = range1; i <= range2; ++i) {
				if (valid && check && (wadj < 0.0F || wadj > 0.0F && layout.getPrevious() != null)) {
					valid = isSpaceAvailable(tframe, wadj > 0.0F ? layout.getPrevious() : layout, wadj);
					noteFlag[0] = valid ? false : true;
				}
			}
			
			return cells;
		}
		
		return null;
	}

	public static boolean isSpaceAvailable(TextFrame tframe, PageLayout layout, float change) {
		// False only when the state at the layout's start exists, is not laid out, and its width
		// less the absolute change falls below the minimum. Width 40, change -15 and minimum 30
		// give 25, so false.
		PageStateExtended state = tframe.getRenderParams().getStateAt(layout.getStart());
		if (state != null && !state.isLaidOut()
				&& state.getWidth() - Math.abs(change) < GeometryUtil.getMinWidth(state)) {
			return false;
		}
		
		return true;
	}

	// Bit mask of the border positions that already carry the current line style and width.
	public static int getBorderFlags(TextEditor te) {
		// Returns 0 unless isAutoSumTarget accepts the selection, a table holds its first offset
		// and a context exists.
		if (!isAutoSumTarget(te, null)) {
			return 0;
		}
		
		boolean whole = te.isWholeSelection();
		long[] range = BorderResolver.getSelectionRanges(te);
		DocumentModel model = te.getDocument();
		ShapeNode frame = TableHelper.getTableAt(range[0], model);
		if (frame == null) {
			return 0;
		}
		
		AppContext2 ctx = te.getContext();
		if (ctx == null) {
			return 0;
		}
		
		// Whole selections, and selections spanning several objects, are replaced by
		// BorderHelper's variants before the table is resolved again for same-object ranges.
		if (whole) {
			range = BorderHelper.getSelectionRangesWithFlag(te, true);
		} else if (!BorderResolver.isSameObjectAt(model, range[0], range[range.length - 1])) {
			range = BorderHelper.getSelectionRangesFallback(te);
		}
		
		ShapeNode sn = frame;
		if (BorderResolver.isSameObjectAt(model, range[0], range[range.length - 1])) {
			sn = BorderHelper.getTableByRanges(model, range);
		}
		
		boolean zmode = ctx.displayMode == 1 || ctx.displayMode == 3;
		CellStyle defaultStyle = sn.getOptions().getDefaultStyle();
		// A collapsed first pair is widened by one in the array held in range, so that range[1] -
		// 1 probes the caret's own character.
		range[1] = range[0] == range[1] ? range[1] + 1 : range[1];
		// Display modes 1 and 3 read the current width and selected position; other modes read the
		// active width and table index. A -1 becomes -2 and ends with 0.
		float width = zmode ? LineWidthManager.getInstance().getWidth()
				: LineWidthManager.getInstance().getActiveWidth();
		int style1 = zmode ? LineWidthManager.getInstance().getSelectedPosition()
				: LineWidthManager.getInstance().getActiveTableIndex();
		style1 = style1 == -1 ? -2 : style1;
		if (style1 == -2) {
			return 0;
		}
		
		boolean left = hasUniformLeftBorder(model, sn, range, style1, width, defaultStyle);
		boolean right = hasUniformRightBorder(model, sn, range, style1, width, defaultStyle);
		boolean top = hasUniformTopBorder(model, sn, range, style1, width, defaultStyle);
		boolean bottom = hasUniformBottomBorder(model, sn, range, style1, width, defaultStyle);
		boolean single = checkCellsUniform(model, sn, range, style1, width, defaultStyle);
		boolean ext = checkCellsAligned(model, sn, range, style1, width, defaultStyle);
		int mergeFlag = getSharedBorderState(model, sn, range, style1, width, defaultStyle);
		int alignFlag = getAlignmentState(model, sn, range, style1, width, defaultStyle);
		boolean outR = false;
		boolean inverse = false;
		// mergeFlag 2 (a single pair) defers to alignFlag, and alignFlag 2 (no pair spanning rows)
		// defers to mergeFlag. A one-pair, one-row selection therefore leaves both outR and
		// inverse false.
		switch (mergeFlag) {
		case 0:
			outR = false;
			break;
		case 1:
			outR = true;
			break;
		case 2:
			outR = alignFlag == 1;
			break;
		}
		
		switch (alignFlag) {
		case 0:
			inverse = false;
			break;
		case 1:
			inverse = true;
			break;
		case 2:
			inverse = mergeFlag == 1;
			break;
		}
		
		// Bits: 1 for all four sides, 2 for those plus outR and inverse, 4 left, 8 top, 16 outR,
		// 32 single, 64 outR with inverse, 128 right, 256 bottom, 512 inverse and 1024 ext.
		// Matching left, right and top alone gives 4 + 8 + 128 = 140.
		int flags = 0;
		if (left && right && top && bottom) {
			flags |= 1;
		}
		
		if (left && right && top && bottom && outR && inverse) {
			flags |= 2;
		}
		
		if (left) {
			flags |= 4;
		}
		
		if (top) {
			flags |= 8;
		}
		
		if (outR) {
			flags |= 16;
		}
		
		if (single) {
			flags |= 32;
		}
		
		if (outR && inverse) {
			flags |= 64;
		}
		
		if (right) {
			flags |= 128;
		}
		
		if (bottom) {
			flags |= 256;
		}
		
		if (inverse) {
			flags |= 512;
		}
		
		if (ext) {
			flags |= 1024;
		}
		
		return flags;
	}

	private static boolean hasUniformLeftBorder(DocumentModel model, ShapeNode frame, long[] range, int style1,
			float width, CellStyle defaultStyle) {
		// Walks the first pair's row by cell index from the start cell to the end cell, dropping a
		// visible end cell, and compares leftStyle and leftWidth with style1 and width.
		PageLayout cell = frame.getCellAtOffset(range[0], model);
		if (cell == null) {
			return false;
		}
		
		PageLayout cell2 = frame.getCellAtOffset(range[1] - 1, model);
		if (cell2 == null) {
			return false;
		}
		
		int s = cell.getIndex();
		int end = cell2.getIndex();
		if (cell2.isVisible()) {
			--end;
		}
		
		int axis = cell.getRow().getIndex();
		int f = s;
		
		for (int l = end; f <= l; ++f) {
			PageLayout temp = frame.getLayoutAt(axis, f);
			if (temp == null) {
				return false;
			}
			
			if (!temp.isHidden()) {
				CellStyle style = temp.getCellFormat().getStyleData();
				int style2 = style.leftStyle;
				float width2 = style.leftWidth;
				// An unset style (-1) falls back to the default left values on row index 0 and to
				// defaultStyleA and defaultWidthA elsewhere. Hidden cells are skipped.
				if (style2 == -1) {
					boolean left = temp.getRow().getIndex() == 0;
					style2 = left ? defaultStyle.leftStyle : defaultStyle.defaultStyleA;
					width2 = left ? defaultStyle.leftWidth : defaultStyle.defaultWidthA;
				}
				
				if (style2 != style1 || width2 != width) {
					return false;
				}
			}
		}
		
		return true;
	}

	private static boolean hasUniformTopBorder(DocumentModel model, ShapeNode frame, long[] range, int style1,
			float width, CellStyle defaultStyle) {
		int k = range.length;
		
		// Checks the start cell of every pair that is neither hidden nor visible, comparing
		// topStyle and topWidth. Unset values use the default top values for cell index 0 and
		// defaultStyleB otherwise.
		for (int i = 0; i < k; i += 2) {
			PageLayout cell1 = frame.getCellAtOffset(range[i], model);
			if (cell1 == null) {
				return false;
			}
			
			if (!cell1.isHidden() && !cell1.isVisible()) {
				CellStyle style = cell1.getCellFormat().getStyleData();
				int style2 = style.topStyle;
				float width2 = style.topWidth;
				if (style2 == -1) {
					boolean top = cell1.getIndex() == 0;
					style2 = top ? defaultStyle.topStyle : defaultStyle.defaultStyleB;
					width2 = top ? defaultStyle.topWidth : defaultStyle.defaultWidthB;
				}
				
				if (style2 != style1 || width2 != width) {
					return false;
				}
			}
		}
		
		return true;
	}

	private static boolean hasUniformRightBorder(DocumentModel model, ShapeNode frame, long[] range, int style1,
			float width, CellStyle defaultStyle) {
		int k = range.length;
		// Walks the last pair's row from its start cell to its end cell and compares bottomStyle
		// and bottomWidth. Unset values use the default bottom values on the table's last row and
		// defaultStyleA elsewhere.
		PageLayout cell1 = frame.getCellAtOffset(range[k - 2], model);
		if (cell1 == null) {
			return false;
		}
		
		PageLayout cell2 = frame.getCellAtOffset(range[k - 1] - 1, model);
		if (cell2 == null) {
			return false;
		}
		
		int s = cell1.getIndex();
		int end = cell2.getIndex();
		if (cell2.isVisible()) {
			--end;
		}
		
		int axis = cell1.getRow().getIndex();
		int f = s;
		
		for (int l = end; f <= l; ++f) {
			PageLayout temp = frame.getLayoutAt(axis, f);
			if (temp == null) {
				return false;
			}
			
			if (!temp.isHidden()) {
				CellStyle style = temp.getCellFormat().getStyleData();
				int style3 = style.bottomStyle;
				float width2 = style.bottomWidth;
				if (style3 == -1) {
					boolean last = temp.getRow().getIndex() == frame.getRowCount() - 1;
					style3 = last ? defaultStyle.bottomStyle : defaultStyle.defaultStyleA;
					width2 = last ? defaultStyle.bottomWidth : defaultStyle.defaultWidthA;
				}
				
				if (style3 != style1 || width2 != width) {
					return false;
				}
			}
		}
		
		return true;
	}

	private static boolean hasUniformBottomBorder(DocumentModel model, ShapeNode frame, long[] range, int style1,
			float width, CellStyle defaultStyle) {
		int k = range.length;
		
		// Checks the end cell of every pair, stepped back when visible, comparing rightStyle and
		// rightWidth. Unset values use the default right values when the cell index is the entry
		// count minus 2, and defaultStyleB otherwise.
		for (int i = 1; i < k; i += 2) {
			PageLayout cell1 = frame.getCellAtOffset(range[i] - 1, model);
			if (cell1 == null) {
				return false;
			}
			
			if (!cell1.isHidden()) {
				if (cell1.isVisible()) {
					cell1 = cell1.getPrevious();
				}
				
				CellStyle style = cell1.getCellFormat().getStyleData();
				int style2 = style.rightStyle;
				float width2 = style.rightWidth;
				if (style2 == -1) {
					boolean last = cell1.getIndex() == cell1.getRow().getEntryCount() - 2;
					style2 = last ? defaultStyle.rightStyle : defaultStyle.defaultStyleB;
					width2 = last ? defaultStyle.rightWidth : defaultStyle.defaultWidthB;
				}
				
				if (style2 != style1 || width2 != width) {
					return false;
				}
			}
		}
		
		return true;
	}

	private static int getSharedBorderState(DocumentModel model, ShapeNode frame, long[] range, int style1, float width,
			CellStyle defaultStyle) {
		int k = range.length;
		// A single pair returns 2. Otherwise bottomStyle is compared across every pair except the
		// last and leftStyle across every pair except the first, with unset values taken from
		// defaultStyleA. Any mismatch or missing cell returns 0, and a full match returns 1.
		if (k == 2) {
			return 2;
		} else {
			for (int i = 0; i < k - 2; i += 2) {
				PageLayout cell1 = frame.getCellAtOffset(range[i], model);
				if (cell1 == null) {
					return 0;
				}
				
				PageLayout cell2 = frame.getCellAtOffset(range[i + 1] - 1, model);
				if (cell2 == null) {
					return 0;
				}
				
				int axis = cell1.getRow().getIndex();
				int s = cell1.getIndex();
				int end = cell2.getIndex();
				if (cell2.isVisible()) {
					--end;
				}
				
				int j;
				for (j = s; j <= end; ++j) {
					PageLayout temp = frame.getLayoutAt(axis, j);
					if (temp == null) {
						return 0;
					}
					
					if (!temp.isHidden()) {
						CellStyle style = temp.getCellFormat().getStyleData();
						int style2 = style.bottomStyle;
						float width2 = style.bottomWidth;
						if (style2 == -1) {
							style2 = defaultStyle.defaultStyleA;
							width2 = defaultStyle.defaultWidthA;
						}
						
						if (style2 != style1 || width2 != width) {
							return 0;
						}
					}
				}
			}
			
			for (int i = 2; i < k; i += 2) {
				PageLayout cell1 = frame.getCellAtOffset(range[i], model);
				if (cell1 == null) {
					return 0;
				}
				
				PageLayout cell2 = frame.getCellAtOffset(range[i + 1] - 1, model);
				if (cell2 == null) {
					return 0;
				}
				
				int axis = cell1.getRow().getIndex();
				int s = cell1.getIndex();
				int end = cell2.getIndex();
				if (cell2.isVisible()) {
					--end;
				}
				
				int j;
				for (j = s; j <= end; ++j) {
					PageLayout temp = frame.getLayoutAt(axis, j);
					if (temp == null) {
						return 0;
					}
					
					if (!temp.isHidden()) {
						CellStyle style = temp.getCellFormat().getStyleData();
						int style2 = style.leftStyle;
						float width2 = style.leftWidth;
						if (style2 == -1) {
							style2 = defaultStyle.defaultStyleA;
							width2 = defaultStyle.defaultWidthA;
						}
						
						if (style2 != style1 || width2 != width) {
							return 0;
						}
					}
				}
			}
			
			return 1;
		}
	}

    // Returns 0 on a mismatch, 1 when multi-row ranges all match, 2 when no range spans more than one row.
    private static int getAlignmentState(DocumentModel documentModel, ShapeNode doc, long[] ranges,
                                         int alignment, float lineSpacing, CellStyle defaultStyle) {
        // alignment and lineSpacing receive the style and width chosen in getBorderFlags.
        int rangeCount = ranges.length;
        boolean sameRowRange = false;
        for (int rangeIndex = 0; rangeIndex < rangeCount; rangeIndex += 2) {
            PageLayout startCell = doc.getCellAtOffset(ranges[rangeIndex], documentModel);
            if (startCell == null) {
                return 0;
            }
            int spanIndex = startCell.getRange().getDepth();
            PageLayout endCell = doc.getCellAtOffset(ranges[rangeIndex + 1] - 1, documentModel);
            if (endCell == null) {
                return 0;
            }
            int startRow = startCell.getRowIndex();
            int endRow = endCell.getRowIndex();
            // A partial end cell drops its row, so a pair ending in a partial cell on row 4 covers
            // rows only up to 3.
            int finalEndRow = endCell.isPartialEnd() ? endRow - 1 : endRow;
            if (startRow != finalEndRow) {
                sameRowRange = true;
                // Rows except the last compare lowerKind and lowerSize, and rows except the first
                // compare upperKind and upperSize. Cells come from getCellAt with the start cell's
                // depth as first argument, skipped cells are ignored, and -1 takes the default
                // kind and size.
                for (int row = startRow; row < finalEndRow; ++row) {
                    PageLayout cell = doc.getCellAt(spanIndex, row);
                    if (cell == null) {
                        return 0;
                    }
                    if (cell.isSkipped()) continue;
                    CellStyle cellFormat = cell.getFormat().getStyle();
                    int cell_aligh_type = cellFormat.lowerKind;
                    float cell_line_space = cellFormat.lowerSize;
                    if (cell_aligh_type == -1) {
                        cell_aligh_type = defaultStyle.defaultKind;
                        cell_line_space = defaultStyle.defaultSize;
                    }
                    if (cell_aligh_type == alignment && cell_line_space == lineSpacing) continue;
                    return 0;
                }
                for (int row = startRow + 1; row <= finalEndRow; ++row) {
                    PageLayout cell = doc.getCellAt(spanIndex, row);
                    if (cell == null) {
                        return 0;
                    }
                    if (cell.isSkipped()) continue;
                    CellStyle cellFormat = cell.getFormat().getStyle();
                    int cell_aligh_type = cellFormat.upperKind;
                    float cell_line_space = cellFormat.upperSize;
                    if (cell_aligh_type == -1) {
                        cell_aligh_type = defaultStyle.defaultKind;
                        cell_line_space = defaultStyle.defaultSize;
                    }
                    if (cell_aligh_type == alignment && cell_line_space == lineSpacing) continue;
                    return 0;
                }
            }
        }
        boolean sameAlignment = !sameRowRange;
        return sameAlignment ? 2 : 1;
    }

    private static boolean checkCellsUniform(DocumentModel documentModel, ShapeNode doc, long[] ranges,
                                             int alignment, float lineSpacing, CellStyle defaultStyle) {
        int rangeCount = ranges.length;
        // Same row walk as getAlignmentState, but every row, including the first and last,
        // compares leadingKind and leadingSize, with unset values taken from the default leading
        // values.
        for (int rangeIndex = 0; rangeIndex < rangeCount; rangeIndex += 2) {
            PageLayout startCell = doc.getCellAtOffset(ranges[rangeIndex], documentModel);
            if (startCell == null) {
                return false;
            }
            int spanIndex = startCell.getRange().getDepth();
            PageLayout endCell = doc.getCellAtOffset(ranges[rangeIndex + 1] - 1, documentModel);
            if (endCell == null) {
                return false;
            }
            int startRow = startCell.getRowIndex();
            int endRow = endCell.getRowIndex();
            int finalEndRow = endCell.isPartialEnd() ? endRow - 1 : endRow;
            for (int row = startRow; row <= finalEndRow; ++row) {
                PageLayout cell = doc.getCellAt(spanIndex, row);
                if (cell == null) {
                    return false;
                }
                if (cell.isSkipped()) continue;
                CellStyle cellFormat = cell.getFormat().getStyle();
                int cell_aligh_type = cellFormat.leadingKind;
                float cell_line_space = cellFormat.leadingSize;
                if (cell_aligh_type == -1) {
                    cell_aligh_type = defaultStyle.leadingKind;
                    cell_line_space = defaultStyle.leadingSize;
                }
                if (cell_aligh_type == alignment && cell_line_space == lineSpacing) continue;
                return false;
            }
        }
        return true;
    }

    private static boolean checkCellsAligned(DocumentModel documentModel, ShapeNode doc, long[] ranges,
                                             int alignment, float lineSpacing, CellStyle defaultStyle) {
        int rangeCount = ranges.length;
        // Same walk again, comparing trailingKind and trailingSize, with the default trailing
        // values used when unset.
        for (int rangeIndex = 0; rangeIndex < rangeCount; rangeIndex += 2) {
            PageLayout startCell = doc.getCellAtOffset(ranges[rangeIndex], documentModel);
            if (startCell == null) {
                return false;
            }
            int spanIndex = startCell.getRange().getDepth();
            PageLayout endCell = doc.getCellAtOffset(ranges[rangeIndex + 1] - 1, documentModel);
            if (endCell == null) {
                return false;
            }
            int startRow = startCell.getRowIndex();
            int endRow = endCell.getRowIndex();
            int finalEndRow = endCell.isPartialEnd() ? endRow - 1 : endRow;
            for (int row = startRow; row <= finalEndRow; ++row) {
                PageLayout cell = doc.getCellAt(spanIndex, row);
                if (cell == null) {
                    return false;
                }
                if (cell.isSkipped()) continue;
                CellStyle cellFormat = cell.getFormat().getStyle();
                int cell_aligh_type = cellFormat.trailingKind;
                float cell_line_space = cellFormat.trailingSize;
                if (cell_aligh_type == -1) {
                    cell_aligh_type = defaultStyle.trailingKind;
                    cell_line_space = defaultStyle.trailingSize;
                }
                if (cell_aligh_type == alignment && cell_line_space == lineSpacing) continue;
                return false;
            }
        }
        return true;
    }

    public static boolean isAutoSumTarget(TextEditor ctrl, ShapeNode layoutData) {
        if (!DocumentViewUtils.hasListItems(ctrl.getDocument())) {
            return false;
        }
        // A protected editor is judged by isRangeEditable alone.
        if (ctrl.isProtected()) {
            return AutoSumHelper.isRangeEditable(ctrl);
        }
        long[] ranges = BorderResolver.getSelectionRanges(ctrl);
        if (layoutData == null) {
            layoutData = BorderResolver.findTable(ctrl.getDocument(), ranges[0], ranges[ranges.length - 1]);
        }
        // A single pair ending exactly one past a table's end still resolves to that table: a
        // table ending at 300 with the pair {250, 301} resolves to it.
        if (layoutData == null && ranges.length == 2) {
            ShapeNode doc = TableHelper.findTableContaining(ctrl.getDocument(), ranges[0]);
            if (doc != null && ranges[1] == doc.getEnd() + 1) {
                layoutData = doc;
            }
        }
        if (layoutData == null) {
            return false;
        }
        // The table's editor must exist and be unlocked, the ranges must pass isRangeClear, and
        // isSelectionValid must also agree.
        LayoutNode root = CursorFinder.findCursor(layoutData, ctrl);
        if (root == null || root.isLocked()) {
            return false;
        }
        return BorderResolver.isRangeClear(layoutData, ranges) ? AutoSumHelper.isSelectionValid(ctrl) : false;
    }

    public static boolean isAutoSumRange(TextEditor ctrl) {
        if (!DocumentViewUtils.hasListItems(ctrl.getDocument())) {
            return false;
        }
        CaretPainter caret = (CaretPainter) ctrl.getCaret();
        long[] ranges = caret.getSelectionRanges();
        // Without caret ranges, the result is true when the caret's cell is not a partial end; no
        // table gives false.
        if (ranges == null) {
            ShapeNode doc = TableHelper.getTableAt(ctrl.getCaret().getDot(), ctrl.getDocument());
            if (doc == null) {
                return false;
            }
            PageLayout cell = doc.getCellAtOffset(ctrl.getCaret().getDot(), ctrl.getDocument());
            return !cell.isPartialEnd();
        }
        if (BorderResolver.cachedOwners == null) {
            BorderResolver.cachedOwners = new ShapeNode[1];
            BorderResolver.cachedBlocks = new ShapeNode[1];
        }
        // The last end is passed to compareObjectRange as is, without subtracting one. Only result
        // 4 can give true, through isRangeClear on the cached owner.
        int compareResult = BorderResolver.compareObjectRange(ctrl.getDocument(), null, BorderResolver.cachedOwners, BorderResolver.cachedBlocks, ranges[0], ranges[ranges.length - 1]);
        if (compareResult == 4) {
            return BorderResolver.isRangeClear(BorderResolver.cachedOwners[0], ranges);
        }
        return false;
    }

    public static void autoSumCell(TextEditor controller, ShapeNode node, int columnIndex, int rowIndex) {
        if (node == null) {
            return;
        }
        // getCellAt receives columnIndex first and rowIndex second, and the formula is inserted at
        // the start offset of that cell.
        PageLayout cell = node.getCellAt(columnIndex, rowIndex);
        if (cell == null) {
            return;
        }
        long pos = cell.getStart();
        AutoSumHelper.insertSumFormula(controller, node, pos);
    }

    private static void insertSumFormula(TextEditor controller, ShapeNode shapeNode, long ranges2) {
        DocumentModel documentModel = controller.getDocument();
        if (shapeNode == null) {
            return;
        }
        PageLayout rangesCell = shapeNode.getCellAtOffset(ranges2, documentModel);
        if (rangesCell == null) {
            return;
        }
        int result = 0;
        // An empty cell format prompts with w21060. An answer of 2 cancels, and any other answer
        // locks CalcContext before continuing.
        boolean isEmpty = rangesCell.getFormat().isEmptyFormat();
        if (isEmpty) {
            result = MessageBox.show("w21060");
            if (result == 2) {
                return;
            }
            CalcContext.setLocked(true);
        }
        // confirmAndRestore returning true cancels. Otherwise prepareEdit opens the edit that
        // writeSumFormula later closes with endEdit.
        if (BorderResolver.confirmAndRestore(controller)) {
            return;
        }
        controller.getDocument().prepareEdit();
        int rowIndex = rangesCell.getRowIndex();
        // columns is the cell range's depth and curRow its row. Nonzero columns scan positions 0
        // to columns - 1 in that row; zero columns sum the cells above instead.
        int columns = rangesCell.getRange().getDepth();
        CellRange cellPosition = rangesCell.getRange();
        int curRow = cellPosition.getRow();
        int validCellCount = 0;
        if (columns != 0) {
            StringBuffer sb = new StringBuffer();
            int column = -1;
            int row = -1;
            int sheet = -1;
            int columnDepth = 1;
            int rowDepth = -1;
            int col = 0;
            while (col < columns) {
                // getItemNear may return null, and a null at the final position still flushes the
                // pending reference. The first item starts a reference, items sharing its getRow
                // value and sheet extend its row count, and any other item flushes it and starts a
                // new one.
                PageLayout nearItem = shapeNode.getItemNear(col, curRow);
                if (nearItem == null) {
                    if (++col >= columns) {
                        String startref = SheetUtils.getRefText(0, 0, column, row, columnDepth, rowDepth, false, false);
                        sb.append(startref).append(',');
                    }
                    continue;
                }
                PageLayout itemCell = nearItem.getParent();
                CellRange tsr = itemCell.getRange();
                int cRow = tsr.getRow();
                int cCol = tsr.getColumn();
                int cSheet = tsr.getSheet();
                if (column == -1) {
                    column = cRow;
                    row = cCol;
                    sheet = cSheet;
                    columnDepth = tsr.getWidth();
                    rowDepth = tsr.getRowCount();
                    col += rowDepth;
                } else if (cRow == column && cSheet == sheet) {
                    rowDepth += tsr.getRowCount();
                    col += tsr.getRowCount();
                } else {
                    String startref = SheetUtils.getRefText(0, 0, column, row, columnDepth, rowDepth, false, false);
                    sb.append(startref).append(',');
                    column = cRow;
                    row = cCol;
                    sheet = cSheet;
                    columnDepth = tsr.getWidth();
                    rowDepth = tsr.getRowCount();
                    col += tsr.getRowCount();
                }
                // Each flushed reference is appended with a trailing comma, which writeSumFormula
                // removes and then splits on.
                if (col >= columns) {
                    String startref = SheetUtils.getRefText(0, 0, column, row, columnDepth, rowDepth, false, false);
                    sb.append(startref).append(',');
                }
                // Skipped and empty-format cells still take part in the references but are not
                // counted as numeric.
                if (itemCell.isSkipped() || itemCell.getFormat().isEmptyFormat()) continue;
                long start = itemCell.getStart();
                long end = itemCell.getEnd();
                SheetView sv = AutoSumHelper.getSheetView(controller);
                // The text read leaves out the cell's last character: a cell from 100 to 105 reads
                // 4 characters starting at 100.
                String temp = documentModel.getString(start, end - start - 1);
                double num = sv.evaluateRange(temp, null, 3);
                // A value that evaluates to NaN does not count as numeric.
                if (Double.isNaN(num)) continue;
                ++validCellCount;
            }
            // No numeric cell: on row 0, message w11045 ends the action. Otherwise the buffer is
            // rebuilt from the cells above through appendCellRefs, and finding no numeric cell
            // there also ends it.
            if (validCellCount == 0) {
                if (rowIndex == 0) {
                    MessageBox.show("w11045");
                    return;
                }
                sb = new StringBuffer();
                validCellCount = AutoSumHelper.appendCellRefs(controller, shapeNode, documentModel, columns, rowIndex, sb);
                if (validCellCount == 0) {
                    MessageBox.show("w11045");
                    return;
                }
                AutoSumHelper.writeSumFormula(shapeNode, controller, cellPosition.getColumn(), cellPosition.getRow(), sb);
                return;
            }
            AutoSumHelper.writeSumFormula(shapeNode, controller, cellPosition.getColumn(), cellPosition.getRow(), sb);
        } else {
            if (rowIndex == 0) {
                MessageBox.show("w11045");
                return;
            }
            StringBuffer sb = new StringBuffer();
            validCellCount = AutoSumHelper.appendCellRefs(controller, shapeNode, documentModel, columns, rowIndex, sb);
            if (validCellCount == 0) {
                MessageBox.show("w11045");
                return;
            }
            AutoSumHelper.writeSumFormula(shapeNode, controller, cellPosition.getColumn(), cellPosition.getRow(), sb);
        }
    }

    public static void autoSumSelection(TextEditor controller) {
        long dot;
        // Selections are count-prefixed, so ranges[2] is the first pair's start; without
        // selections the caret dot is used.
        long[] ranges = controller.getSelections();
        if (ranges == null) {
            dot = controller.getCaret().getDot();
        } else {
            dot = ranges[2];
        }
        ShapeNode doc = TableHelper.getTableAt(dot, controller.getDocument());
        AutoSumHelper.insertSumFormula(controller, doc, dot);
    }

    private static int appendCellRefs(TextEditor controller, ShapeNode shapeNode, DocumentModel documentModel, int columns, int rowIndex, StringBuffer sb) {
        int validCellCount = 0;
        // Walks from rowIndex - 1 down to 0 with columns as the fixed first argument, appending a
        // reference and a comma for every cell. rowIndex 3 appends cells 2, 1 and 0 in that order;
        // only cells whose text evaluates to a number are counted.
        int col = rowIndex - 1;
        while (col >= 0) {
            PageLayout parent = shapeNode.getCellAt(columns, col);
            CellRange parentPosition = parent.getRange();
            long start = parent.getStart();
            long end = parent.getEnd();
            String startref = SheetUtils.getRefText(0, 0, parentPosition.getRow(), parentPosition.getColumn(), parentPosition.getWidth(), parentPosition.getRowCount(), false, false);
            sb.append(startref).append(',');
            if (!parent.isSkipped() && !parent.getFormat().isEmptyFormat()) {
                SheetView sv = AutoSumHelper.getSheetView(controller);
                String temp = documentModel.getString(start, end - start - 1);
                double num = sv.evaluateRange(temp, null, 3);
                if (!Double.isNaN(num)) {
                    ++validCellCount;
                }
            }
            --col;
        }
        return validCellCount;
    }

    private static SheetView getSheetView(TextEditor controller) {
        // The main control is refreshed before its sheet view is cast and returned.
        AppContext2 appContext = controller.getMainControl();
        appContext.refresh();
        return (SheetView) appContext.getSheetView();
    }

    // Turns the collected comma separated cell references into a =SUM(...) formula, joining adjacent ones into ranges.
    private static void writeSumFormula(ShapeNode shapeNode, TextEditor controller, int column, int row, StringBuffer sb) {
        // An empty buffer writes nothing.
        if (sb == null || sb.length() <= 0) {
            return;
        }
        // Removes the trailing comma left by the collectors.
        sb.deleteCharAt(sb.length() - 1);
        int textLength = sb.length() - 1;
        String eachTab = null;
        int colonIdx = sb.indexOf(":");
        // Without any ':', several references become one range from the last to the first:
        // 'r3,r2,r1' becomes =SUM(r1:r3). A single reference r becomes =SUM(r).
        if (colonIdx == -1) {
            int firstIdx = sb.indexOf(REF_COMMA);
            int secIdx = sb.lastIndexOf(REF_COMMA);
            if (firstIdx != secIdx) {
                String begin = sb.substring(0, firstIdx);
                String end = sb.substring(secIdx + 1, sb.length());
                sb.delete(0, sb.length());
                sb.append("=SUM(");
                sb.append(end);
                sb.append(':');
                sb.append(begin);
                sb.append(')');
            } else {
                sb.insert(0, "=SUM(");
                sb.append(')');
            }
            eachTab = sb.toString();
        } else {
            // When some reference already contains ':', the pieces between commas and colons are
            // copied into sssb. Runs are joined by ':' and the rest stay comma separated, and the
            // result is then wrapped in =SUM( and ).
            StringBuffer sssb = new StringBuffer();
            textLength = sb.length() - 1;
            int firstIdx = sb.indexOf(REF_COMMA);
            int nextEachHead = 0;
            if (firstIdx != -1) {
                while (true) {
                    if (colonIdx == -1) {
                        if (firstIdx == -1) {
                            sssb.append(sb.substring(nextEachHead + 1, textLength + 1));
                            break;
                        }
                        int trIdx = sb.lastIndexOf(REF_COMMA, textLength);
                        int tdidx = sb.indexOf(REF_COMMA, nextEachHead + 1);
                        String td = sb.substring(nextEachHead + 1, tdidx);
                        sssb.append(sb.substring(trIdx + 1, textLength + 1)).append(":").append(td);
                        break;
                    }
                    if (firstIdx == -1) {
                        sssb.append(sb.substring(nextEachHead + 1, textLength + 1));
                        break;
                    }
                    if (colonIdx > firstIdx) {
                        int trIdx = sb.lastIndexOf(REF_COMMA, colonIdx);
                        if (trIdx == firstIdx) {
                            sssb.append(sb.substring(nextEachHead == 0 ? nextEachHead : nextEachHead + 1, trIdx + 1));
                        } else {
                            String td = sb.substring(nextEachHead == 0 ? nextEachHead : nextEachHead + 1, firstIdx);
                            int lastNext = sb.lastIndexOf(REF_COMMA, trIdx - 1);
                            sssb.append(sb.substring(lastNext + 1, trIdx)).append(":").append(td).append(',');
                        }
                        firstIdx = sb.indexOf(REF_COMMA, colonIdx + 1);
                        sssb.append(sb.subSequence(trIdx + 1, firstIdx == -1 ? textLength + 1 : firstIdx + 1));
                        nextEachHead = firstIdx;
                        if (nextEachHead == -1) break;
                        colonIdx = sb.indexOf(":", firstIdx + 1);
                        firstIdx = sb.indexOf(REF_COMMA, firstIdx + 1);
                        continue;
                    }
                    sssb.append(sb.substring(nextEachHead == 0 ? nextEachHead : nextEachHead + 1, firstIdx + 1));
                    nextEachHead = firstIdx;
                    colonIdx = sb.indexOf(":", firstIdx + 1);
                    firstIdx = sb.indexOf(REF_COMMA, firstIdx + 1);
                }
                sssb.insert(0, "=SUM(");
                sssb.append(')');
                eachTab = sssb.toString();
            } else {
                sb.insert(0, "=SUM(");
                sb.append(')');
                eachTab = sb.toString();
            }
        }
        // endEdit is called before parsing. Only a SheetStorage result is stored, auto-summed and
        // closed with the named edit.
        SheetModel2 sheetModel = TableHelper.getSheetAt(controller.getDocument(), shapeNode.getSheetIndex());
        controller.endEdit();
        Object formula = sheetModel.parseFormula(eachTab, column, row);
        if (formula instanceof SheetStorage) {
            TableHelper.applyTableAttributes(controller.getDocument(), shapeNode);
            sheetModel.setFormula((SheetStorage) formula, column, row);
            CalcContext.applyAutoSum(controller, (SheetStorage) formula, column, row, shapeNode);
            controller.endEdit("自动求和");
        }
    }

    public static boolean inRanges(long pos, long[] ranges) {
        // Null ranges contain nothing.
        if (ranges == null) {
            return false;
        }
        int i = 0;
        while (i < ranges.length) {
            // Pairs may be in either order. Forward pairs are half-open [start, end); reversed
            // pairs cover from the second value up to but excluding the first. {30, 20} contains
            // 20 but not 30, and an equal pair contains nothing.
            if (ranges[i] < ranges[i + 1]) {
                if (pos >= ranges[i] && pos < ranges[i + 1]) {
                    return true;
                }
            } else if (pos < ranges[i] && pos >= ranges[i + 1]) {
                return true;
            }
            i += 2;
        }
        return false;
    }

    public static long getDefaultValue(TextEditor controller, long minpos) {
        return 0L;
    }

    public static void applySumToRange(TextEditor controller) {
        AppContext2 appctx = controller.getMainControl();
        if (appctx == null) {
            return;
        }
        String splitter = "*";
        // The delimiter comes from detectDelimiter: 3 reads option (0, 73, 6), with '*' as the
        // fallback; 1 is tab, 2 comma, 4 space, and anything else a newline.
        byte splitType = BorderApplier.detectDelimiter(controller);
        if (splitType == 3) {
            splitter = (String) appctx.getOptions().getValue(0, 73, 6);
            if (splitter == null) {
                splitter = "*";
            }
        } else {
            splitter = splitType == 1 ? "\t" : (splitType == 2 ? "," : (splitType == 4 ? " " : "\n"));
        }
        char splitchar = splitter.charAt(0);
        int row = TableTextConverter.countLinesAtCursor(controller, splitchar);
        // More than 63 rows hands off to doSpecial(6, 217) instead of converting.
        if (row > 63) {
            appctx.getCommands().doSpecial(6, 217, -1, controller);
            return;
        }
        int column = TableTextConverter.countLinesForChar(controller, row, splitchar);
        long[] ranges = BorderResolver.getSelectionRanges(controller);
        ISolidObject[] selectedObjects = controller.getShapeMediator().getSelectedObjects(0);
        // A selected JalsaLio of object type 21 replaces the range with the one-character span at
        // its position.
        if (selectedObjects != null && selectedObjects[0].isJalsaLio() && selectedObjects[0].getObjectType() == 21) {
            long pos = ShapeLayoutUtil.getPositionOf(controller.getDocument(), selectedObjects[0]);
            ranges[0] = pos;
            ranges[1] = pos + 1;
        }
        // Converts the text from the first offset, over the length up to the last end, using the
        // counted columns and rows.
        TableTextConverter.insertTableFromText(controller, ranges[0], ranges[ranges.length - 1] - ranges[0], splitchar, column, row, false);
    }

    public static void autoSumDispatch(AppContext2 appContext2, TextEditor controller) {
        if (appContext2 == null) {
            return;
        }
        // Context kind 2 runs doSpecial(3, 191) and skips the type dispatch.
        if (appContext2.kind == 2) {
            appContext2.getCommands().doSpecial(3, 191, -1, null);
        } else {
            // type is the selected object's kind, or -1 with selections and 0 without; a kind of
            // -2 becomes 0.
            int type = controller.getSelectedObject() != null ? controller.getSelectedObject().getKind() : (controller.getSelections() != null ? -1 : 0);
            ISolidObject[] objects = controller.getShapeMediator().getSelectedObjects();
            if (type == -2) {
                type = 0;
            }
            // Type 31 copies the selected text object into a table.
            if (type == 31) {
                AutoSumHelper.copySelectionAsText(controller);
            } else if (type == 0 || type == 30 || type == 32) {
                // For types 0, 30 and 32, a single group is replaced by its selected objects, and
                // a JalsaLio inside a JalsaLioShape by the current canvas.
                if (objects != null && objects.length == 1) {
                    if (objects[0].isGroup()) {
                        objects = objects[0].getSelectedObjects();
                    }
                }
                if (objects != null && objects[0].isJalsaLio()) {
                    ISolidObject xparent = objects[0].getParentObject();
                    if (xparent instanceof JalsaLioShape) {
                        objects[0] = controller.getShapeMediator().getCurrentCanvas();
                    }
                }
                // Type 0 with a non-editing object of layout type 6 (but not object type 6)
                // converts text to a table. A non-chart, non-editing object is copied as text,
                // with doSpecial(6, 191) as the fallback on any exception; anything else runs
                // doSpecial(6, 191).
                if (type == 0 && objects != null && objects[0].getObjectType() != 6 && objects[0].getLayoutType() == 6 && !objects[0].isEditing()) {
                    AutoSumHelper.applySumToRange(controller);
                } else if (type == 0 && objects != null && !objects[0].isChartType() && !objects[0].isEditing()) {
                    try {
                        AutoSumHelper.copySelectionAsText(controller);
                    }
                    catch (Exception e) {
                        appContext2.getCommands().doSpecial(6, 191, -1, controller);
                    }
                } else {
                    appContext2.getCommands().doSpecial(6, 191, -1, controller);
                }
            } else if (type == 6 || type == 9 || type == 8 || type == 7 || type == 2 || type == 3) {
                // Types 2, 3 and 6 to 9 apply a TableSpec(1, 5).
                controller.getOperator().applyTableSpec(controller, new TableSpec(1, 5), false);
            } else if (type == -1 || type == 4 || type == 5) {
                // Types -1, 4 and 5: a one-character pair ending in a line break at its anchor, or
                // a single field span, goes to doSpecial; other selections convert.
                long[] rr = controller.getSelections();
                if (rr != null && (rr[0] == 1L && rr[3] - rr[2] == 1L && (controller.getSelectedText().endsWith("\n") || controller.getSelectedText().endsWith("\r")) && DocumentNavigation.getAnchor(controller, rr[3]) == rr[3] || ContentControls.isSingleFieldSpan(controller, rr[2], rr[3]))) {
                    appContext2.getCommands().doSpecial(6, 191, -1, controller);
                } else {
                    AutoSumHelper.applySumToRange(controller);
                }
            } else if (type == 28) {
                if (objects != null && objects[0].isJalsaLio()) {
                    ISolidObject xparent = objects[0].getParentObject();
                    if (xparent instanceof JalsaLioShape) {
                        objects[0] = controller.getShapeMediator().getCurrentCanvas();
                    }
                }
                // Type 28 converts only for a non-editing object of layout type 6.
                if (objects != null && objects[0].getLayoutType() == 6 && !objects[0].isEditing()) {
                    AutoSumHelper.applySumToRange(controller);
                } else {
                    appContext2.getCommands().doSpecial(6, 191, -1, controller);
                }
            } else if (type == 33) {
                AutoSumHelper.applySumToRange(controller);
            } else if (type == 29) {
                // Type 29 converts only when the cached owner starts at the first selection offset
                // and, when a cached block exists, that block ends at the last selection end.
                long[] ranges = controller.getSelections();
                boolean range2 = false;
                if (BorderResolver.cachedOwners[0] != null && BorderResolver.cachedBlocks[0] == null) {
                    if (BorderResolver.cachedOwners[0].getStart() == ranges[2]) {
                        range2 = true;
                    }
                } else if (BorderResolver.cachedOwners[0] != null && BorderResolver.cachedBlocks[0] != null && BorderResolver.cachedOwners[0].getStart() == ranges[2] && BorderResolver.cachedBlocks[0].getEnd() == ranges[2 * (int) ranges[0] + 1]) {
                    range2 = true;
                }
                if (range2) {
                    AutoSumHelper.applySumToRange(controller);
                } else {
                    appContext2.getCommands().doSpecial(6, 191, -1, controller);
                }
            } else if (type == 1) {
                long[] ranges = controller.getSelections();
                // Type 1 defers to doSpecial when start or end markers are pending or the pair is
                // a single field span.
                if (BorderResolver.getPendingStarts()[0] != null || BorderResolver.getPendingEnds()[0] != null || ContentControls.isSingleFieldSpan(controller, ranges[2], ranges[3])) {
                    appContext2.getCommands().doSpecial(6, 191, -1, controller);
                } else {
                    AutoSumHelper.applySumToRange(controller);
                }
            }
        }
        // In mode 1 the IME secondary is notified after any dispatch, which needs controller to be
        // a TextEditorView.
        if (appContext2.getMode() == 1) {
            ((TextEditorView) controller).getImeSecondary().notifyEvent(36, 1, appContext2, controller);
        }
    }

    public static void copySelectionAsText(TextEditor editor) {
		AppContext2 appContext = editor.getMainControl();
		if (appContext == null) {
			return;
		}
		
		// The single selected object must hold TextContent, and its offsets bound the text to
		// convert.
		TextContent textObject = getSingleSelectedData(editor.getShapeMediator().getSelectedObjects());
		long selBegin = textObject.getStartOffset();
		long selEnd = textObject.getEndOffset();
		long selCount = selEnd - selBegin;
		int limit = 1;
		
		// Texts of more than one character are converted. A newline delimiter forces one column;
		// other delimiters count the columns between the offsets.
		if (selCount > 1) {
			String text = "*";
			byte type = BorderApplier.detectDelimiterInRange(editor, selBegin, selEnd);
			if (type == 3) {
				Object object = appContext.getOptions().getValue(0, 73, 6);
				text = object == null ? "*" : (String) object;
			} else if (type == 1) {
				text = "\t";
			} else if (type == 2) {
				text = ",";
			} else if (type == 4) {
				text = " ";
			} else {
				text = "\n";
			}

			char ch = text.charAt(0);
			if (ch == '\n' || ch == '\r') {
				limit = 1;
			} else {
				limit = TableTextConverter.countLinesBetween(editor, ch, selBegin, selEnd);
			}
			int pageLineNum = TableTextConverter.countWrappedLines(editor, selBegin, selEnd, limit, ch);
			TableTextConverter.insertTableFromText(editor, selBegin, selCount, ch, pageLineNum, limit, false);
		} else {
			// One character or less runs doSpecial(6, 191) instead.
			appContext.getCommands().doSpecial(6, 191, -1, editor);
		}
	}

    /**
	 * Executes the insert row command in text table
	 * @param editor the associated text editor object
	 * @param object the number of rows to insert, as an Integer
	 */
	public static void insertRows(TextEditor editor, Object object) {
		// Stops when checkEditable with 0 fails.
		if (!editor.getActionHandler().checkEditable(editor, 0)) {
			return;
		}
		editor.beginUpdate();
		editor.lockView();
		// The table is the one holding the character before the caret's paragraph start.
		long mark = EditorHelper.findParagraphStart(editor.getDocument(), editor.getCaret().getDot(), -2) - 1L;
		ShapeNode ss = TableHelper.getTableAt(mark, editor.getDocument());
		int index = ss.getItemCount();
		int count = ((Integer)object).intValue();
		// count rows are inserted after row index - 1, where index is the table's item count.
		RangeEditor.insertLines(editor, ss, index - 1, count, false);
		editor.endUpdate();
		// The inserted rows are then selected: with index 5 and count 2, rows 5 and 6.
		if (count == 1) {
			ContainerNode container = ss.getRowAt(index);
			editor.getCaret().moveToSelection(
					new long[] {container.getStartTime(), container.getEndTime()}, 0);
		} else {
			editor.getCaret().moveToSelection(
					new long[] {ss.getRowAt(index).getStartTime(), ss.getRowAt(index + count - 1).getEndTime()}, 0);
		}		
		editor.setEditName("\u63d2\u5165\u884c");
		// Command 15 runs after the edit is named.
		editor.getActionHandler().runCommand(editor, 15);
	}

	/**
	 * Opens the table layout dialog for selection types 30 and 32,
	 * otherwise applies the command state of the editor
	 * @param editor the associated text editor object
	 */
	public static void openCustomDialog(TextEditor editor) {
		// Selection types 30 and 32 open the dialog, unless the table at the caret's paragraph is
		// blocked (which shows w11070) or confirmAndRestore returns true.
		int selectionType = editor.getCurrentSelectionInfo().getType();
		if (selectionType == 30 || selectionType == 32) {
			ShapeNode tTable = TableHelper.getTableAt(
					EditorHelper.findParagraphStart(editor.getDocument(), 
							editor.getCaret().getDot(), -2) - 1L, editor.getDocument());
			if (tTable != null && tTable.getInfo().isBlocked()) {
				MessageBox.show("w11070");
				return;
			}
			
			if (!BorderResolver.confirmAndRestore(editor)) {
				AppContext2 appContext = editor.getMainControl();
				if (appContext == null) {
					editor.getDocument().refresh();
					return;
				}
				// The dialog receives the table host and the menu handler from command method set
				// 6. The document is refreshed afterwards, and also when there is no main control.
				new TableLayoutDialog(appContext.getTableHost(), true, 
						(TableMenuHandler2) appContext.getCommands().getMethods(6));
				editor.getDocument().refresh();
			}
		} else {
			editor.getActionHandler().applyCommandState(editor, true);
		}
	}

	/**
     * Judges whether the layout containing the first offset begins at the second offset
     * @param editor the associated text editor object
     * @param off1 the text offset whose layout is checked
     * @param off2 the expected starting offset
     * @return if the layout begins at the specified position
     */
    public static boolean isRangeEndingAt(TextEditor editor, long off1, long off2) {
        ShapeNode shapeNode = TableHelper.getTableAt(off1, editor.getDocument());
        if (shapeNode == null) {
            return false;
        }
        // Compares the start of the row holding off1 with off2; false when off1 is outside every
        // table.
        return shapeNode.getRowAtOffset(off1, editor.getDocument()).getStartTime() == off2;
    }

    /**
     * Select the cells within the specified area
     * @param editor the associated text editor object
     * @param startRow the starting row of the area
     * @param startColumn the starting column of the area
     * @param endRow the ending row of the area
     * @param endColumn the ending column of the area
     * @param shapeNode the specified ShapeNode object
     */
    public static void selectCellRange(TextEditor editor, int startRow, int startColumn, int endRow, int endColumn, ShapeNode shapeNode) {
        PageLayout layout = shapeNode.getLayoutAt(startRow, startColumn);
        PageLayout layout2 = shapeNode.getLayoutAt(startRow, endColumn);
        // level1 is the first index of the start cell and level2 the last index of the cell at
        // endColumn, both read in startRow.
        int level1 = layout.getRange().getFirstIndex();
        int level2 = layout2.getRange().getLastIndex();
        
        long[] ranges = new long[(endRow - startRow + 1) * 2];
        int count = 0;
        for (int level = startRow; level <= endRow; level++) {
            int first = shapeNode.getRowAt(level).getIndex3();
            int last = shapeNode.getRowAt(level).getRows();
            // In each row, the columns are clamped into that row's getIndex3..getRows span: level1
            // 0 in a row starting at 1 uses 1.
            ranges[count++] = shapeNode.getCellAt(level, (level1 < first || level1 > last ? first : level1)).getStartOffset();
            ranges[count++] = shapeNode.getCellAt(level, (level2 < first || level2 > last ? last : level2)).getEndOffset();
        }
        // The caret is placed at the first start before the ranges are selected.
        editor.getCaret().setPosition(ranges[0]);
        editor.getCaret().moveToSelection(ranges, 0);
    }

    /**
     * Applies the spacing values of the layout's ranges that overlap the model
     * @param layout the PageLayout object whose ranges are processed
     * @param model the document model receiving the attributes
     * @param flag for 1..3 and 5..7 values below 6 are raised to 6, otherwise values up to 6 are cleared
     */
    public static void layoutCellSpacing(PageLayout layout, DocumentModel model, int flag) {
    	CellFormat tableFormat = model.getEditor();
        AttributeSet2 attributeSet = new AttributeSet2();
        
        ArrayList children = layout.getChildren();
        int sz = children.size();
        // Children are processed from last to first. A segment with no overlaps is skipped, and
        // one attribute set is reused for every segment.
        for (int i = sz - 1; i >= 0; i--) {
        	FtRangeAttr segment = (FtRangeAttr) children.get(i);
            if (segment.countOverlaps(model) == 0) {
            	continue;
            }
            
            float width = tableFormat.getMeasure(segment);
            float height = tableFormat.getRightIndent(segment);
            // Flags 1 to 3 and 5 to 7 raise values below 6 to 6; other flags clear values of 6 or
            // less to 0. Width 4 gives 6 under flag 2 and 0 under flag 0, while width 8 stays 8
            // either way.
            if ((flag > 0 && flag < 4) || (flag >= 5 && flag <= 7)) {
            	if (width < 6.0F) {
            		tableFormat.setLeftIndent(attributeSet, 6.0F);
            	} else {
            		tableFormat.setLeftIndent(attributeSet, width);
            	}
            	if (height < 6.0F) {
            		tableFormat.setRightIndent(attributeSet, 6.0F);
            	} else {
            		tableFormat.setRightIndent(attributeSet, height);
            	}
            } else {
            	if (width <= 6.0F) {
            		tableFormat.setLeftIndent(attributeSet, 0.0F);
            	} else {
            		tableFormat.setLeftIndent(attributeSet, width);
            	}
            	if (height <= 6.0F) {
            		tableFormat.setRightIndent(attributeSet, 0.0F);
            	} else {
            		tableFormat.setRightIndent(attributeSet, height);
            	}
            }
            model.applyAttributes(segment.getStartPos(), segment.getEndPosIn(model), attributeSet);
        }
    }

    /**
     * Cleans the data segment borders within the specified cells
     * @param table the ShapeNode object containing the offsets
     * @param offsets the array for the offset list
     */
    public static void clearSpanBorders(ShapeNode table, long[] offsets) {
        DocumentModel model = table.getDocument();
        CellFormat tableFormat = model.getEditor();
        long startoff;
        long endoff;
        // Documents without records are left unchanged.
        if (!model.hasRecords()) {
            return;
        }

        long lastoff = 0;
        for (int i = 0; i < offsets.length; i++) {
            // Offsets before the end of the last cleared row are skipped, so each row is cleared
            // at most once.
            if (offsets[i] < lastoff) {
                continue;
            }

            ContainerNode itemContainer = table.getRowAtOffset(offsets[i], model);
            if (itemContainer == null) {
                continue;
            }
            startoff = itemContainer.getStartTime();
            endoff = itemContainer.getEndTime();
            
            // When the row's last record has placeholder ids, the row's int array is cleared,
            // unless the record at the offset has value 12 at index 0. Otherwise only a cell one
            // offset long is cleared.
            if (tableFormat.getPlaceholderIds(model.getRecordAt(endoff - 1)) != null) {
            	int[] ids = tableFormat.getPlaceholderIds(model.getRecordAt(offsets[i]));
            	if (ids == null || tableFormat.getRecordValue(ids, 0) != 12) {
                    AttributeSet2 attributeSet = new AttributeSet2();
                    tableFormat.setIntArray(attributeSet, null);
                    table.getDocument().applyAttributes(startoff, endoff - startoff, attributeSet);
                    lastoff = endoff;
            	}
            } else {
            	PageLayout layout = table.getCellAtOffset(offsets[i], model);
            	startoff = layout.getStartOffset();
            	endoff = layout.getEndOffset();
    	        if (endoff - startoff == 1) {
	                AttributeSet2 attributeSet = new AttributeSet2();
	                tableFormat.setIntArray(attributeSet, null);
	                table.getDocument().applyAttributes(endoff, endoff - startoff, attributeSet);
    	        }
            }
        }
    }

    /**
     * Judges whether the offset lies outside every range of the editor's range array
     * @param editor the associated text editor object
     * @param off the specified text offset
     * @return true if no range contains the offset
     */
    public static boolean isOutsideRanges(TextEditor editor, long off) {
        long[] offsets = editor.getSelections();
        // offsets is count-prefixed, with the count read from offsets[0]. A pair contains off when
        // start <= off < end.
        for (int i = (int) offsets[0]; i >= 0; --i) {
            if ((offsets[2 * i] <= off) && (offsets[2 * i + 1] > off)) {
               return false;
            }
        }
        return true;
    }

    /**
     * Updates the content of the status bar
     * @param appContext the passed AppContext2 object
     * @param editor the specified text editor object
     */
    public static void updateStatusBar(AppContext2 appContext, TextEditor editor) {
        if (appContext == null) {
            return;
        }
        
        // Nothing happens when the status bar is missing or hidden.
        if (appContext.statusBar == null || !((JComponent) appContext.statusBar).isVisible()) {
            return;
        }
        
        if (editor == null) {
            appContext.statusBar.setStatusText("");
            appContext.statusBar.setRightText("");            
        } else {
            // With selections, the caret offset is reduced by one before CalcContext receives it.
            long loc = editor.getSelections() == null ? 
                    editor.getCaret().getDot() : editor.getCaret().getDot() - 1;
            CalcContext.setCaretOffset(editor, loc);
        }
    }

    /**
     * Judges the operation range type
     * @param editor the specified text editor object
     * @param shNodeape the specified ShapeNode object
     * @param ranges the specified range list
     * @return 2 when every range starts in a continued layout,
     * 1 when the ranges cannot be handled as one block, 0 otherwise
     */
    public static int classifyRangeOperation(TextEditor editor, ShapeNode shNodeape, long[] ranges) {
        int RowRange = 0;
        int ColRange = 0;

        int j = 0, k = 0;

        int len = ranges.length;
        PageLayout layout = shNodeape.getCellAtOffset(ranges[0], 
        		shNodeape.getDocument());
        // Returns 2 when every pair starts in a continued cell.
        for ( ; j < len && shNodeape.getCellAtOffset(ranges[j],
                shNodeape.getDocument()).isContinued(); 
                j += 2) {
            if (j == len - 2) {
                return 2;
        	}
        }
        
        // A selection reaching past the first cell must be a complete block; otherwise 1 is
        // returned.
        if (layout.getEndOffset() < ranges[len - 1]
        		&& !isCompleteBlock(editor, ranges, shNodeape, false)) {
            return 1;
        }

        // For each pair, RowRange is the first index of its start cell and ColRange the last index
        // of the cell holding its end, or of the previous cell when that one is continued. A
        // visible cell met on the way returns 1.
        for (j = 0; j < len; j += 2) {
            layout = shNodeape.getCellAtOffset(ranges[j],
                    shNodeape.getDocument());
            RowRange = layout.getRange().getFirstIndex();
            while (true) {
                if (layout.isVisible()) {
                    return 1;
                }
                
                if (ranges[j + 1] <= layout.getEndOffset()) {
                    if (layout.isContinued()) {
                        ColRange = layout.getPrevious().getRange().getLastIndex();
                    } else {
                        ColRange = layout.getRange().getLastIndex();
                    }
                    break;
                }
                layout = layout.getNext();
            }
        }
        
        // Every row from the last one down to the row of the selection end must
        // hold plain cells across the column span
        ContainerNode container = shNodeape.getRowAtOffset(
                ranges[0] == ranges[1] ? ranges[0] : ranges[len - 1] - 1, shNodeape.getDocument());
        k = container.getPosition();
        // Rows are indexed from getFlipCount() - 1 down to k. A null, continued or visible cell
        // returns 1, and 0 means every check passed.
        for (j = shNodeape.getFlipCount() - 1; j >= k; j--) {
            layout = shNodeape.getCellAt(j, RowRange);
            while (true) {
                if (layout == null || layout.isContinued() || layout.isVisible()) {
                    return 1;
                }
                
                if (RowRange >= ColRange) {
                    break;
                }
                layout = layout.getNext();
                RowRange++;
            }
        }
        return 0;
    }

	/**
	 * Shows the confirmation prompt when needed and stores whether it is suppressed afterwards
	 * @param flag whether further prompts are suppressed
	 * @param editor the associated text editor
	 * @param off the specified position offset, or -1 for the cursor
	 * @return false if the prompt was answered with 2
	 */
    public static boolean confirmSheetFlag(boolean flag, TextEditor editor, long off) {
		int sub = 0;
    	// Prompt q21048 shows only when BorderResolver.enabled2 is set, the document has records,
    	// prompts are not suppressed and the offset is outside a marker range. An offset of -1
    	// means the caret dot.
    	if (BorderResolver.enabled2 && editor.getDocument().hasRecords() &&
        		!initialized && !EditorHelper.isInMarkerRange(
        		editor.getDocument(), (off == -1 ? editor
        		.getCaret().getDot() : off))) {
    		sub = MessageBox.show("q21048");
        }
    	// flag is stored whatever the answer, so a true flag suppresses later prompts until
    	// resetPromptFlag runs or a false flag is passed.
    	if (!flag) {
    		initialized = false;
    	} else {
    		initialized = true;
    	}
    	return sub != 2;
    }

    /**
     * Reset the confirmation dialog flag
     */
    public static void resetPromptFlag() {
        initialized = false;
    }

    /**
     * Judges whether there is a cell at the specified location
     * @param model the specified model object to judge
     * @param off the specified text offset
     * @return whether there is a cell
     */    
    public static boolean hasCellAt(DocumentModel model, long off) {
        if (!DocumentViewUtils.hasListItems(model)) {
            return false;
        }
        
        // True when the offset is in a table; false when there are no list items.
        ShapeNode shapeNode = TableHelper.getTableAt(off, model);
        if (shapeNode != null) {
            return true;
        }
        return false;
    }

	/**
	 * Judges whether the last cells of all rows share the same record type, which must be 1 or 2
	 * @param tTable the table to check
	 * @return the result of the check
	 */
	public static boolean allRowsSameType(ShapeNode tTable) {
		DocumentModel model = tTable.getDocument();
		CellFormat tableFormat = model.getEditor();
		int topcnt = tTable.getItemCount();
		ContainerNode rowBox = tTable.getRowAt(0);
		// Reads the record value at index 0 of the placeholder ids of each row's last entry. The
		// first row must give 1 or 2, and every other row the same value.
		int[] IDs = tableFormat.getPlaceholderIds(model
				.getRecordAt(rowBox.getChildAt(rowBox.getEntryCount() - 1).getStartOffset()));
		int firstType = tableFormat.getRecordValue(IDs, 0);
		if (firstType != 2 && firstType != 1) {
			return false;
		}
		
		for (int i = 1; i < topcnt; i++) {
			rowBox = tTable.getRowAt(i);
			IDs = tableFormat.getPlaceholderIds(model
					.getRecordAt(rowBox.getChildAt(rowBox.getEntryCount() - 1).getStartOffset()));
			int type = tableFormat.getRecordValue(IDs, 0);
			if (type != firstType) {
				return false;
			}
		}
		return true;
	}

	/**
     * Keeps only the ranges that lie within the bounds of the table
     * @param table the ShapeNode object giving the bounds
     * @param selRanges the array containing all selected offsets
     * @return the filtered offset array
     */
    public static long[] clipRangesToBounds(ShapeNode table, long[] selRanges) {
        int count = selRanges.length;
        long[] offsets = new long[4];

        long startOffset = table.getStartOffset();
        long endOffset = table.getEndOffset();

        // Keeps only pairs wholly inside the table, growing the buffer four at a time and trimming
        // it at the end. Table 100..200 with {90, 110, 120, 130, 150, 160} gives {120, 130, 150,
        // 160}, which exactly fills the buffer and is returned as is.
        int k = 0;
        for (int i = 0; i < count; i += 2) {
            if (selRanges[i] < startOffset || selRanges[i + 1] > endOffset) {
                continue;
            }

            if (k == offsets.length) {
                long[] temp = new long[k + 4];
                System.arraycopy(offsets, 0, temp, 0, k);
                offsets = temp;
            }
            offsets[k] = selRanges[i];
            offsets[k + 1] = selRanges[i + 1];
            k += 2;
        }
        
        if (k == offsets.length) {
            return offsets;
        }

        long[] temp = new long[k];
        System.arraycopy(offsets, 0, temp, 0, k);
        return temp;
    }

    /**
     * Deselects the selected objects that hold no text content and selects the focused object
     * @param editor the associated text editor object
     * @param flag when true the current selection is kept
     */
	public static void deselectNonDataObjects(TextEditor editor, boolean flag) {
		// Mode 14 changes nothing.
		if (editor.getMode() == 14) {
			return;
		}

		ISolidObject[] days = editor.getShapeMediator().getSelectedObjects();
		// Unless flag is set, each selected object without TextContent is deselected together with
		// its root parent.
		if (days != null && !flag) {
			int sz = days.length;
			for (int i = 0; i < sz; i += 1) {
				if (!(days[i].getDataByPointer() instanceof TextContent)) {
					editor.getShapeMediator().deSelect(days[i]);
					ISolidObject dParent = ShapeObjectUtils.getRootParent(days[i]);
					if (dParent != null) {
						editor.getShapeMediator().deSelect(dParent);
					}
				}
			}
		}

		// A focused object that is not selected and not of type 23 is selected, and its state is
		// synchronized.
		if (editor.getFocusedObject() != null) {
			ISolidObject focsObj = editor.getFocusedObject().getSolidObject();
			if (!focsObj.isSelected() && focsObj.getObjectType() != 23) {
				focsObj.setSelected(editor.getShapeMediator().getView(), true);
				editor.getShapeMediator().synchronizeState(focsObj);
			}
		}
	}

	/**
	 * Gets the table cell object that is currently selected
	 * @param days any selected object that may contain table cell
	 * @return the text content of the only selected object, or null
	 */
	public static TextContent getSingleSelectedData(ISolidObject[] days) {
		TextContent dataObj = null;
		// Only a single selection counts. A type 22 object is replaced by its selected children,
		// and the first child's TextContent is returned.
		if (days.length == 1) {
			if (days[0].getObjectType() == 22) {
				days = ShapeObjectUtils.getSelectedChildren(days);
			}
			if (days != null && days[0].getDataByPointer() instanceof TextContent) {
				dataObj = (TextContent) days[0].getDataByPointer();
			}
		}
		return dataObj;
	}

    /**
     * Adjusts the cursor for new selection range
     * @param editor the associated text editor object
     * @param selStart the text offset for selection beginning
     * @param selEnd the text offset for selection ending
     * @param reset whether to go on when the selection ranges are not collapsed
     */
    public static void updateSelectionCursor(TextEditor editor, long selStart, long selEnd, boolean reset) {
    	long[] ranges = BorderResolver.getSelectionRanges(editor);
		// Returns early for an empty range array, or for a non-empty selection unless reset is
		// set.
		if (ranges != null && (ranges.length == 0 || ranges[ranges.length - 1] > ranges[0] && !reset)) {
			return;
		}
    	
		SelectionInfo selectionInfo = editor.getCurrentSelectionInfo();
		ShapeNode shNodeape = selectionInfo.getActiveShape();
		if (selStart != selEnd) {
			repaintAffectedObjects(editor, selStart, selEnd);
			// A real selection repaints the affected objects, then adjusts at the end and at the
			// start, passing the end call's result as the start call's back flag.
			adjustSpanAt(editor, selStart, false, adjustSpanAt(editor, selEnd, true, false, 0), selEnd);
		} else if (selectionInfo.isShapeMode() && shNodeape != null) {
			// In shape mode with an active shape, the adjustment runs at the shape's end offset,
			// or at the selection start when that end is negative. When the end equals the start,
			// it runs only while the cursor is visible.
			long endOffset = shNodeape.getEndOffset();			
			if (endOffset != selStart) {
				adjustSpanAt(editor, endOffset < 0 ? selStart : endOffset, endOffset < 0, false, 0);
			} else if (editor.getCaret().isCursorVisible()) {
				adjustSpanAt(editor, endOffset, true, false, 0);
			}
		} else if (!selectionInfo.isShapeMode()) {
			// Outside shape mode, a caret adjusts at its own offset.
			adjustSpanAt(editor, selEnd, true, false, 0);
		}
    }

    /**
     * Changes the highlighted row/column when the selection is changed by locating its cursor
     * @param view the associated document pane
     * @param off the offset for current selection
     * @param reset whether the shape mode is entered
     * 
     * @return the boolean value of result after cursor positioning
     */
    public static boolean moveCursorTo(DocumentPane view, long off, boolean reset) {
    	// With back set, adjustSpanAt skips the switches made for an adjacent table; only the
    	// list-based toggle can apply.
    	return adjustSpanAt(view, off, reset, true, 0);
    }

    /**
     * Changes the highlighted row/column when the selection is changed by locating its cursor
     * @param editor the associated text editor object
     * @param off the offset for current selection
     * @param reset whether the shape mode is entered
     * @param back when true only the first case is handled
     * @param caret the offset of current caret
     * 
     * @return the boolean value of result after cursor positioning
     */
	private static boolean adjustSpanAt(TextEditor editor, long off, boolean reset, boolean back, long caret) {
		DocumentModel model = editor.getDocument();
		ShapeNode ss = TableHelper.getTableAt(off, model);
		SelectionInfo selectionInfo = editor.getCurrentSelectionInfo();
		// Needs a table with shapes at off and selection info; otherwise the result is false.
		if (ss != null && ss.getShapes() != null && selectionInfo != null) {
			PageLayout layout = ss.getCellAtOffset(off, model);
			long nbeg = layout.getStartOffset();
			// Acts only when off is the last character of its cell, and a table must also hold off
			// - 1.
			if (layout.getEndOffset() == off + 1) {
				ShapeNode nSs = TableHelper.getTableAt(off - 1, model);
				if (nSs == null) {
					return false;
				}
				
				ShapeNode saveSS = selectionInfo.getActiveShape();
				// When that table is the same or starts before the cell, leaving shape mode fires
				// flag 2048 at the saved shape's end. Entering shape mode fires 1024 when the
				// caret is in the cell just after off in the next table.
				if (nSs == ss || nSs.getStartOffset() < nbeg) {
					if (!back && !reset && selectionInfo.isShapeMode() && saveSS != null) {
						long nOff = saveSS.getEndOffset();
						ShapeNode rss = TableHelper.getTableAt(nOff, model);
						TextEvent evt = model.createNode(model, nOff,
								1, 2097152, 0);
						evt.addChange(new SegmentChange(rss, rss, -1, null, null, 2048));
						selectionInfo.setShapeMode(false);
						selectionInfo.setActiveShape(null);
						model.fireChangedUpdate(evt);
						editor.endUpdate();
						return true;
					} else if (!back && !reset && !selectionInfo.isShapeMode()
							&& saveSS == null) {
						ShapeNode rss = TableHelper.getTableAt(caret, model);
						ShapeNode sSs = TableHelper.getTableAt(off + 1, model);
						if (sSs != null && sSs != ss && rss == sSs) {
							PageLayout odPage = sSs.getCellAtOffset(off + 1, model);
							if (odPage.getStartOffset() <= caret && odPage.getEndOffset() > caret) {
								TextEvent evt = model
										.createNode(model, off + 1, 1, 2097152, 0);
								evt.addChange(new SegmentChange(
										sSs, sSs, -1, null, null, 1024));
								selectionInfo.setShapeMode(true);
								selectionInfo.setActiveShape(ss);
								model.fireChangedUpdate(evt);
								editor.endUpdate();
								return true;
							}
						}
					}
					return false;
				}
				
                CellFormat tableFormat = model.getEditor();
                TextRun run = model.getLeafElement(off);
                // Otherwise, when the run at off has a negative list index or level, reset enters
                // shape mode with the earlier table active (1024), and no reset leaves it (2048).
                // Each path fires the change and ends the update.
                if (tableFormat.getListIndex(run) < 0 || tableFormat.getListLevel(run) < 0) {                    	
                	if (reset) {
    					TextEvent evt = model.createNode(model, off,
    							1, 2097152, 0);
    					evt.addChange(new SegmentChange(ss, ss, -1, null, null, 1024));
    					selectionInfo.setShapeMode(true);
    					selectionInfo.setActiveShape(nSs);
    					model.fireChangedUpdate(evt);
    					editor.endUpdate();
    				} else {
    					TextEvent evt = model.createNode(model, off,
    							1, 2097152, 0);
    					evt.addChange(new SegmentChange(ss, ss, -1, null, null, 2048));
    					selectionInfo.setShapeMode(false);
    					selectionInfo.setActiveShape(null);
    					model.fireChangedUpdate(evt);
    					editor.endUpdate();
    				}
    				return true;
                }
                return false;
			}
			return false;
		} else {
			return false;
		}
	}

    /**
     * Repaints all objects affected by the specified range
     * @param editor the associated text editor object
     * @param selStart the text offset for selection beginning
     * @param selEnd the text offset for selection ending
     */
    private static void repaintAffectedObjects(TextEditor editor, long selStart, long selEnd) {
        SelectionInfo selectionInfo = editor.getCurrentSelectionInfo();
        
        // When both ends fall into the same node, repaint only if a repaint is pending
        LayoutNode body1 = GeometryUtil.findLayoutNode(editor, selStart, false);
        ContainerBox p1 = null;
        if (body1 != null) {
        	// p1 is the container box at the start; a missing one stops the repaint.
        	p1 = (ContainerBox) CursorFinder.findCursorTarget(body1, selStart, false);
        	if (p1 == null) {
        		return;
        	}
        	// An end inside the same box marks a pending repaint when one text object is selected
        	// without focus. Otherwise it returns unless a repaint is already pending.
        	if (LayoutRangeUtil.isOffsetInside(p1, false, selEnd)) {
            	ISolidObject[] days = editor.getShapeMediator().getSelectedObjects();
            	if (editor.getFocusedObject() == null && days != null && getSingleSelectedData(days) != null) {
                	selectionInfo.setPendingRepaint(true);
            	} else if (!selectionInfo.isPendingRepaint()) {
                	return;
            	}
            }        	
        }
        
        LayoutNode body2 = GeometryUtil.findLayoutNode(editor, selEnd, false);
        PageStateExtended p2 = null;
        if (body2 != null) {
        	p2 = CursorFinder.findCursorTarget(body2, selEnd, false);
        	if (p2 == null) {
        		return;
        	}
        }
        
        if (!selectionInfo.isPendingRepaint() && p1 == p2) {
        	return;
        }

        // Two specific type-bit values at the start repaint the whole editor. Other values repaint
        // each box's zoomed bounds, padded by 1 on the left and top and 2 on the right and bottom.
        long dFlags = TextEditUtil.getTypeBits(selStart);
        if (dFlags != 1152921504606846976L && dFlags != 2305843009213693952L) {
	        if (p1 != null && p1.getBounds().isValid()) {
		        float factor = editor.getZoomFactor();
		        Bounds bounds = DrawObjectFactory.defaultInstance();
		        GeometryUtil.computeBounds(p1, bounds);
		        editor.repaintRegion(
		                (int) (bounds.left * factor) - 1,
		                (int) (bounds.top * factor) - 1,
		                (int) (bounds.right * factor) + 2,
		                (int) (bounds.bottom * factor) + 2);
		        bounds.flush();
	        }
        
	        if (p2 != null && p2.getBounds().isValid()) {
		        float factor = editor.getZoomFactor();
		        Bounds bounds = DrawObjectFactory.defaultInstance();
		        GeometryUtil.computeBounds((ContainerBox) p2, bounds);
		        editor.repaintRegion(
		                (int) (bounds.left * factor) - 1,
		                (int) (bounds.top * factor) - 1,
		                (int) (bounds.right * factor) + 2,
		                (int) (bounds.bottom * factor) + 2);
		        bounds.flush();
	        }
        } else {
            editor.repaint();
        }
    }

    /**
     * Sets the {@link AutoSumHelper#enabled} flag
     * @param f the new value of the flag
     */
    public static void setUpdateSuppressed(boolean f) {
    	// The only place in this class that writes enabled.
    	enabled = f;
    }
}
