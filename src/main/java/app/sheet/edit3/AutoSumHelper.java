package app.sheet.edit3;

import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.layout.flow.TextFrame;
import app.text.model.DocumentModel;

/**
 * Selection-range helpers for positions that lie inside tables: widening ranges to rows,
 * cells or whole tables, hit-testing drags, and checks on the current selection.
 */
public class AutoSumHelper {
    public static boolean enabled = false;
    private static boolean initialized = false;

    /**
     * Whether the selection lies inside tables and the editor found for the resulting table
     * is attached and frames exactly that table.
     */
    public static boolean isRangeEditable(TextEditor editor) {
        DocumentModel doc = editor.getDocumentModel();
        if (!app.editor.input.DocumentViewUtils.hasListItems(doc)) return false;

        long[] ranges = app.border2.BorderResolver.getSelectionRanges(editor);
        long start = ranges[0];
        int size = ranges.length;
        long end = ranges[size - 1];

        // First and last selection positions coincide
        if (start == end) {
            app.layout.page.ShapeNode table = app.border2.TableHelper.getTableAt(start, doc);
            if (table == null) return false;
            app.layout.pagestate.TextFlowEditor view = app.border2.CursorFinder.findEditorFor(table, editor);
            if (view == null || view.isDetached() || view.getFrame() != table) return false;
            return true;
        }

        if (size == 2) {
            // One range: both ends must be in the same top-level table
            app.layout.page.ShapeNode first = app.border2.TableHelper.findTopTable(ranges[0], doc);
            if (first == null) return false;
            // The last position is end minus one because a range end is exclusive; looking up at
            // the end itself could land in whatever follows the table.
            app.layout.page.ShapeNode last = app.border2.TableHelper.findTopTable(ranges[1] - 1L, doc);
            if (last == null) return false;
            if (first == last) {
                app.layout.page.ShapeNode table = app.border2.BorderResolver.findTable(doc, ranges[0], ranges[1]);
                app.layout.pagestate.TextFlowEditor view = app.border2.CursorFinder.findEditorFor(table, editor);
                if (view == null || view.isDetached() || view.getFrame() != table) return false;
                return true;
            }
            return false;
        }

        // Several ranges: each must lie inside a table
        for (int i = 0; i < size; i += 2) {
            // The table is taken at the last position of the range, then the range start must also
            // lie in it, so a range that leaves its table fails.
            app.layout.page.ShapeNode table = app.border2.TableHelper.getTableAt(ranges[i + 1] - 1L, doc);
            if (table == null || !table.containsPosition(ranges[i])) return false;
            long tableEnd = table.getEndPos();
            while (i + 2 < size && ranges[i + 2] < tableEnd) i += 2;
        }

        // Having checked each range, the editor is then looked up for the table that spans the
        // whole selection, not for each range's table.
        app.layout.page.ShapeNode table = app.border2.BorderResolver.findTable(doc, editor.getSelectionStart(), editor.getSelectionEnd());
        if (table == null) return false;

        TextFrame view = (TextFrame) app.border2.CursorFinder.findEditorFor(table, editor);
        if (view == null || view.isDetached() || view.getFrame() != table) return false;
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
        boolean ascending = end >= start;
        long lo = ascending ? start : end;
        long hi = ascending ? end : start;

        long[] result = null;
        app.layout.page.ShapeNode tableLo = app.border2.TableHelper.getTableAt(lo, editor.getDocumentModel());
        app.layout.page.ShapeNode tableHi = app.border2.TableHelper.getTableAt(hi, editor.getDocumentModel());

        // An end that sits exactly on a table's first position touches the table without entering
        // it, so it is treated as outside; otherwise a range ending just before a table would be
        // widened across it.
        if (tableHi != null && tableHi.getStartPos() == hi) tableHi = null;

        if (tableLo == null && tableHi == null) {
            // Neither endpoint is inside a table
            result = new long[]{lo, hi};
        } else if (tableLo != null && tableHi != null) {
            if (tableLo == tableHi) {
                // Start and end are in the same table: extend to row boundaries
                result = new long[]{
                    tableLo.getNodeAt(lo, editor.getDocumentModel()).getStartPos(),
                    tableHi.getNodeAt(hi, editor.getDocumentModel()).getEndPos()
                };
            } else {
                // Start and end are in different tables
                result = new long[]{tableLo.getStartPos(), tableHi.getEndPos()};
            }
        } else if (tableLo != null && tableHi == null) {
            // Start is in a table, end is not
            result = new long[]{tableLo.getNodeAt(lo, editor.getDocumentModel()).getStartPos(), hi};
        } else {
            // End is in a table, start is not
            result = new long[]{lo, tableHi.getNodeAt(hi, editor.getDocumentModel()).getEndPos()};
        }

        return result;
    }

    /**
     * Widens {@code start}/{@code end} to the boundaries of whole tables at either end.
     * Returns {@code null} when both ends lie in the same table, and the ordered
     * {@code {start, end}} when both fall outside a table.
     */
    public static long[] trimRange(TextEditor editor, long start, long end) {
        boolean ascending = end >= start;
        long lo = ascending ? start : end;
        long hi = ascending ? end : start;

        long[] result = null;
        app.layout.page.ShapeNode tableLo = app.border2.TableHelper.getTableAt(lo, editor.getDocumentModel());
        app.layout.page.ShapeNode tableHi = app.border2.TableHelper.getTableAt(hi, editor.getDocumentModel());

        // As in normalizeRange, an end exactly at a table's start does not count as inside that
        // table.
        if (tableHi != null && tableHi.getStartPos() == hi) tableHi = null;

        if (tableLo == null && tableHi == null) {
            // Neither endpoint is inside a table
            result = new long[]{lo, hi};
        } else if (tableLo != null && tableHi != null) {
            if (tableLo == tableHi) {
                // Start and end are in the same table: no range
                result = null;
            } else {
                // Start and end are in different tables: extend to table boundaries
                result = new long[]{tableLo.getStartPos(), tableHi.getEndPos()};
            }
        } else if (tableLo != null && tableHi == null) {
            // Start is in a table, end is not
            result = new long[]{tableLo.getStartPos(), hi};
        } else {
            // End is in a table, start is not
            result = new long[]{lo, tableHi.getEndPos()};
        }

        return result;
    }

    /**
     * Expands {@code start}/{@code end} outward to whole rows of any table they enter; when both
     * ends lie in the same table the range is split per row by {@link #spanRange}.
     */
    public static long[] extendRange(TextEditor editor, long start, long end) {
        boolean ascending = end >= start;
        long lo = ascending ? start : end;
        long hi = ascending ? end : start;

        long[] result = null;
        app.layout.page.ShapeNode tableLo = app.border2.TableHelper.getTableAt(lo, editor.getDocumentModel());
        app.layout.page.ShapeNode tableHi = app.border2.TableHelper.getTableAt(hi, editor.getDocumentModel());

        // As in normalizeRange, an end exactly at a table's start does not count as inside that
        // table.
        if (tableHi != null && tableHi.getStartPos() == hi) tableHi = null;

        if (tableLo == null && tableHi == null) {
            // Neither endpoint is inside a table
            result = new long[]{lo, hi};
        } else if (tableLo != null && tableHi != null) {
            if (tableLo == tableHi) {
                // Start and end are in the same table: use spanRange for proper extension
                result = spanRange(editor, start, end);
            } else {
                // Start and end are in different tables
                result = new long[]{tableLo.getStartPos(), tableHi.getEndPos()};
            }
        } else if (tableLo != null && tableHi == null) {
            // Start is in a table, end is not
            result = new long[]{tableLo.getNodeAt(lo, editor.getDocumentModel()).getStartPos(), hi};
        } else {
            // End is in a table, start is not
            result = new long[]{lo, tableHi.getNodeAt(hi, editor.getDocumentModel()).getEndPos()};
        }

        return result;
    }

    /**
     * Splits a selection inside a table into per-row start/end position pairs covering the
     * selected columns. Returns {@code {start, end}} when it stays within one cell and
     * {@code null} when {@code start} is not in a table.
     */
    public static long[] spanRange(TextEditor editor, long start, long end) {
        DocumentModel doc = editor.getDocumentModel();
        app.layout.page.ShapeNode table = app.border2.TableHelper.findTableContaining(doc, start);
        if (table != null) {
            app.layout.page.PageLayout startLayout = table.getLayoutAt(start, doc);
            // End minus one because end is exclusive; with start equal to end the lookup falls one
            // before start, which is why equal ends are excluded just below.
            app.layout.page.PageLayout endLayout = table.getLayoutAt(end - 1L, doc);
            // Different cells are needed to build a block; the same cell, or an empty range, keeps
            // the plain pair.
            if (startLayout != endLayout && start != end) {
                int col1 = startLayout.getRange().getFirst();
                int col2 = endLayout.getRange().getLast();
                int row1 = startLayout.getNode().getDepth();
                int row2 = endLayout.getNode().getDepth();

                // A backward selection gives rows and columns in reverse order; both are swapped
                // so the loop runs from low to high.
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

                // Two entries per row, start then end. For rows 2 to 4 that is 3 rows and 6
                // positions.
                int rowCount = row2 - row1 + 1;
                long[] result = new long[rowCount * 2];
                int r = row1;
                java.util.ArrayList list = new java.util.ArrayList();
                int i = row1;

                while (i <= row2) {
                    app.layout.page.ContainerNode row = table.getContainerAt(r++);
                    app.layout.page.PageLayout pl = row.getLayoutAt(col1);
                    list.add(2 * (i - row1), pl);
                    // When the layout at the first column is visible and already reaches the last
                    // column, it spans the whole block width and serves as the row's end too;
                    // otherwise the row's end comes from the layout at the last column.
                    if (pl.isVisible() && col2 <= pl.getRange().getLast()) {
                        list.add(2 * (i - row1) + 1, pl);
                    } else {
                        pl = row.getLayoutAt(col2);
                        list.add(2 * (i - row1) + 1, pl);
                    }

                    ++i;
                }

                i = 0;

                for (r = row1; i < rowCount; ++i) {
                    // This call's result is unused; only the counter advance matters for this
                    // loop.
                    table.getContainerAt(r++);
                    result[2 * i] = ((app.layout.page.PageLayout)list.get(2 * i)).getStartPos();
                    result[2 * i + 1] = ((app.layout.page.PageLayout)list.get(2 * i + 1)).getEndPos();
                }

                return result;
            } else {
                return new long[]{start, end};
            }
        } else {
            return null;
        }
    }

    /**
     * Sums the size of this layout and of every layout before it along the getPrevious chain,
     * giving the distance to its far edge. Sizes 10, 20 and 30 give 60.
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
        // The shared flag buffer is created lazily and reused by every hit test below.
        if (app.border2.BorderResolver.flagBuffer == null) {
            app.border2.BorderResolver.flagBuffer = new boolean[]{true};
        }

        long charOffset = editor.getCursor().getPosition();
        long index1 = editor.getHitTester().hitTest(charOffset, (float)p1.getX(), (float)p1.getY(), app.border2.BorderResolver.flagBuffer, false);
        long index2 = editor.getHitTester().hitTest(charOffset, (float)p2.getX(), (float)p2.getY(), app.border2.BorderResolver.flagBuffer, false);
        // Equal hit positions mean no drag distance, so the span check is skipped.
        return index1 != index2 && app.border2.BorderResolver.checkRangeSpan(editor, null, index1, index2);
    }

    /**
     * Descends through nested tables, starting from {@code parent} (or the top level when
     * {@code null}), while {@code start} and {@code end} stay in the same cell, and returns
     * the table where they separate.
     */
    public static app.layout.page.ShapeNode findCommonSection(DocumentModel doc, app.layout.page.ShapeNode parent, long start, long end) {
        // With no width there is nothing to separate, so only the innermost table at that point at
        // this level is returned.
        if (start == end) {
            // Single point: find containing table
            return parent == null ? app.border2.TableHelper.getTableAt(start, doc) : app.border2.TableHelper.findSubTable(parent, start, doc);
        } else {
            app.layout.page.ShapeNode table1 = null;
            app.layout.page.ShapeNode table2 = null;

            if (parent == null) {
                table1 = app.border2.TableHelper.findTopTable(start, doc);
                table2 = app.border2.TableHelper.findTopTable(end, doc);
            } else {
                table1 = app.border2.TableHelper.findSubTable(parent, start, doc);
                table2 = app.border2.TableHelper.findSubTable(parent, end, doc);
            }

            // With table1 null this only holds when table2 is null too; a null table1 with a
            // non-null table2 falls to the final branch and returns null.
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
                app.layout.page.PageLayout layout1 = table1.getLayoutAt(start, doc);
                app.layout.page.PageLayout layout2 = table1.getLayoutAt(end, doc);

                // Different cells at this level mean the positions part here, so this table is the
                // answer.
                if (layout1 != layout2) {
                    return table1;
                } else {
                    // Same cell: descend into tables nested in that cell; if none split them, fall
                    // back to parent.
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
        if (start == end) {
            // Single point: find containing table
            return parent == null ? app.border2.TableHelper.getTableAt(start, doc) : app.border2.TableHelper.findSubTable(parent, start, doc);
        } else {
            app.layout.page.ShapeNode table1 = null;
            app.layout.page.ShapeNode table2 = null;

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
                app.layout.page.PageLayout layout1 = table1.getLayoutAt(start, doc);
                app.layout.page.PageLayout layout2 = table1.getLayoutAt(end, doc);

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
        app.border2.BorderResolver.selectRange(start, end, editor.getCursor().isExtended(), editor);
    }

    /**
     * Resolves a drag (press at {@code p1}, current at {@code p2}) into character ranges,
     * widened to table rows or cells where the ends fall inside tables.
     */
    public static long[] selectionBetweenPoints(TextEditor editor, java.awt.Point p1, java.awt.Point p2) {
        if (app.border2.BorderResolver.flagBuffer == null) {
            app.border2.BorderResolver.flagBuffer = new boolean[]{true};
        }

        DocumentModel doc = editor.getDocumentModel();
        long charOffset = editor.getCursor().getPosition();
        long index1 = editor.getHitTester().hitTest(charOffset, (float)p1.getX(), (float)p1.getY(), app.border2.BorderResolver.flagBuffer, false);
        long index2 = editor.getHitTester().hitTest(charOffset, (float)p2.getX(), (float)p2.getY(), app.border2.BorderResolver.flagBuffer, false);
        long[] ranges;
        // No movement gives an empty range at the hit position.
        if (index1 == index2) {
            ranges = new long[]{index1, index2};
        } else {
            long lineEnd = -1L;
            long lo;
            long hi;
            if (index1 <= index2) {
                lo = index1;
                hi = index2;
                // The line-end hit test is only done for a forward drag; a backward drag keeps -1,
                // which never equals ef + 1, so no end override applies.
                lineEnd = editor.getHitTester().hitTest(charOffset, (float)p2.getX(), (float)p2.getY(), app.border2.BorderResolver.flagBuffer, true);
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
            table1 = app.border2.TableHelper.getTableAt(sf, doc);
            table2 = app.border2.TableHelper.getTableAt(ef, doc);
        } else {
            table1 = app.border2.TableHelper.findSubTable(parent, sf, doc);
            table2 = app.border2.TableHelper.findSubTable(parent, ef, doc);
        }

        if (table1 != null && table2 == null) {
            // Start is in a table, end is not
            if (lineEnd == ef + 1L && (parent == null || parent != null && parent.getLayoutAt(ef, doc).getEndPos() > ef)) {
                ef = lineEnd;
            }

            ranges = new long[]{table1.getNodeAt(sf, doc).getStartPos(), ef};
        } else if (table1 == null && table2 != null) {
            // Start is not in a table, end is in a table
            ranges = new long[]{sf, table2.getNodeAt(ef, doc).getEndPos()};
        } else if (table1 != null && table2 != null && table1 != table2) {
            // Both are in different tables
            ranges = new long[]{table1.getNodeAt(sf, doc).getStartPos(), table2.getNodeAt(ef, doc).getEndPos()};
        } else if (table1 != null && table1 == table2) {
            // Both are in the same table
            app.layout.page.PageLayout layout1 = table1.getLayoutAt(sf, doc);
            app.layout.page.PageLayout layout2 = table1.getLayoutAt(ef, doc);
            // Same cell: repeat the analysis one nesting level down, inside that cell.
            if (layout1 == layout2) {
                ranges = computeRangeSpans(doc, table1, sf, ef, lineEnd);
            } else {
                int row1 = table1.getNodeAt(sf, doc).getDepth();
                int row2 = table1.getNodeAt(ef, doc).getDepth();
                // Columns are the smallest first and the largest last of both cells, so merged
                // cells of different widths still give a block that covers both.
                int col1 = layout1.getRange().getFirst() <= layout2.getRange().getFirst() ? layout1.getRange().getFirst() : layout2.getRange().getFirst();
                int col2 = layout1.getRange().getLast() <= layout2.getRange().getLast() ? layout2.getRange().getLast() : layout1.getRange().getLast();
                long lineStart = Math.min(layout1.getStartPos(), layout2.getStartPos());
                long lineEnd2 = Math.max(layout1.getEndPos(), layout2.getEndPos());

                // When the two cells already span the whole table, one range for the table is
                // enough; otherwise ranges are built per row.
                if (lineStart != table1.getStartPos() || lineEnd2 != table1.getEndPos()) {
                    // Two entries per row, from row1 through row2; this assumes row1 is not below
                    // row2, which holds when sf is before ef.
                    int totalLen = (row2 - row1 + 1) * 2;
                    ranges = new long[totalLen];

                    for (int i = 0; i < totalLen; i += 2) {
                        // A missing layout at a row and column, for example under a merged cell,
                        // falls back to the row's own start or end.
                        app.layout.page.PageLayout tempLayout = table1.findLayout(i / 2 + row1, col1);
                        if (tempLayout != null) {
                            ranges[i] = tempLayout.getStartPos();
                        } else {
                            ranges[i] = table1.getContainerAt(i / 2 + row1).getStartPos();
                        }

                        tempLayout = table1.findLayout(i / 2 + row1, col2);
                        if (tempLayout != null) {
                            ranges[i + 1] = tempLayout.getEndPos();
                        } else {
                            ranges[i + 1] = table1.getContainerAt(i / 2 + row1).getEndPos();
                        }
                    }

                    return ranges;
                } else {
                    ranges = new long[]{lineStart, lineEnd2};
                }
            }
        } else {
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
        DocumentModel doc = editor.getDocumentModel();
        if (editor.isProtected()) return false;

        AppContext2 context = editor.getAppContext();
        if (context == null) return false;

        // Only modes 1 and 3 apply the cell checks; any other mode with an unprotected editor and
        // a context passes.
        if (context.mode == 1 || context.mode == 3) {
            if (app.editor.input.DocumentViewUtils.hasListItems(doc)) {
                app.layout.page.ShapeNode table = app.border2.TableHelper.getTableAt(pos1, doc);
                if (table != null) {
                    app.layout.page.PageLayout layout = table.getLayoutAt(pos1, doc);
                    app.layout.page.TextStyle style = layout.getStyle();
                    if (layout.isCovered() || style.isLockedStyle()) return false;

                    int kind = app.editor.input.SelectionUtil.getKind(pos1);
                    if (kind == 5) {
                        int strategy = style.getAlignment();

                        // Alignment values 1 to 3 block editing only when the position's kind is
                        // 5.
                        if (strategy > 0 && strategy < 4) return false;
                    }

                    if (editor.getViewSettings().getKind() == 10) return false;
                }
            }

            // Both selection ends must hold the same character, in a table or not.
            if (doc.getCharAt(pos1) != doc.getCharAt(pos2)) return false;
        }

        return true;
    }

    public static boolean isCellLocked(TextEditor editor) {
        long pos1 = editor.getSelectionStart();
        if (!app.editor.input.DocumentViewUtils.hasListItems(editor.getDocumentModel())) {
            return true;
        } else {
            app.layout.page.ShapeNode table = app.border2.TableHelper.getTableAt(pos1, editor.getDocumentModel());
            // Unlike its name suggests, this returns true when the position is editable: not
            // protected and either outside a table or in a cell neither covered nor locked. With
            // no list items it is always true.
            return !editor.isProtected() && (table == null || !table.getLayoutAt(pos1, editor.getDocumentModel()).isCovered() && !table.getLayoutAt(pos1, editor.getDocumentModel()).getStyle().isLockedStyle());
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

        if (!app.editor.input.DocumentViewUtils.hasListItems(editor.getDocumentModel())) {
            return true;
        } else {
            app.layout.page.ShapeNode table = app.border2.TableHelper.getTableAt(pos1, editor.getDocumentModel());
            if (table == null) {
                return true;
            } else {
                app.layout.page.PageLayout layout = table.getLayoutAt(pos1, editor.getDocumentModel());
                if (!layout.isCovered()) {
                    if (pos1 == pos2) {
                        return true;
                    } else if (pos1 < table.getStartPos() || pos2 > table.getEndPos()) {
                        return true;
                    } else {
                        // Inside the table the whole table may not be selected, and start and last
                        // character must share one cell; end minus one since end is exclusive.
                        return (pos1 != table.getStartPos() || pos2 != table.getEndPos()) && layout == table.getLayoutAt(pos2 - 1L, editor.getDocumentModel());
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
        if (found) {
            // Depth is used as the row index here, so depth 0 is the first row.
            int depth = table.getNodeAt(pos, editor.getDocumentModel()).getDepth();
            if (depth == 0) {
                return true;
            } else {
                return table.getContainerAt(depth - 1).getLayout().isCovered();
            }
        } else {
            return false;
        }
    }

    protected static boolean isSelectionValid(TextEditor editor) {
        // A protected editor uses the stricter range check over all selections rather than only
        // the start.
        if (editor.isProtected()) return isRangeEditable(editor);

        if (!app.editor.input.DocumentViewUtils.hasListItems(editor.getDocumentModel())) return false;

        app.layout.page.ShapeNode table = app.border2.TableHelper.getTableAt(editor.getSelectionStart(), editor.getDocumentModel());
        if (table == null) return false;

        TextFrame view = (TextFrame) app.border2.CursorFinder.findEditorFor(table, editor);
        if (view == null || view.isDetached() || view.getFrame() != table) return false;
        return true;
    }

    /**
     * With {@code b} set: a single selection needs its cell not covered, several ranges are
     * checked by {@code BorderResolver.isRangeClear}. Otherwise defers to {@code TextWrapper.isSimpleCell}.
     */
    public static boolean canDelete(TextEditor editor, boolean b, app.layout.page.ShapeNode table) {
        if (b) {
            if (editor.getSelectedIndexes() == null) {
                return !table.getLayoutAt(editor.getCursor().getPosition(), editor.getDocumentModel()).isCovered();
            } else {
                long[] selections = app.border2.BorderResolver.getSelectionRanges(editor);
                if (selections.length == 2) {
                    return !table.getLayoutAt(selections[0], editor.getDocumentModel()).isCovered();
                } else {
                    return app.border2.BorderResolver.isRangeClear(table, selections);
                }
            }
        } else {
            return app.sort.TextWrapper.isSimpleCell(editor);
        }
    }

    public static boolean canPasteInto(TextEditor editor, boolean b, app.layout.page.ShapeNode table) {
        if (b) {
            if (editor.getSelectedIndexes() == null) {
                long pos = editor.getCursor().getPosition();
                // A cursor at the table's end position is past the last cell, so one is stepped
                // back to reach that cell.
                if (pos == table.getEndPos()) pos--;

                return !table.getLayoutAt(pos, editor.getDocumentModel()).isCovered();
            } else {
                long[] array = app.border2.BorderResolver.getSelectionRanges(editor);
                if (array.length == 2) {
                    // With one range, pasting also requires the edit class for action 2 to differ
                    // from 1.
                    int tag = app.border2.BorderResolver.classifyEditAction(editor, (byte) 2);
                    return !table.getLayoutAt(array[0], editor.getDocumentModel()).isCovered() && tag != 1;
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
        long[] ranges = editor.getSelectedIndexes();
        if (ranges == null) {
            long pos = editor.getCursor().getPosition();
            // As in canPasteInto, a cursor at the table's end is moved back into the last cell.
            if (pos == table.getEndPos()) pos--;

            return table.getNodeAt(pos, editor.getDocumentModel()).getLayout().isCovered();
        } else {
            app.layout.page.ContainerNode startRow = table.getNodeAt(ranges[2], editor.getDocumentModel());
            // ranges[0] holds the range count and pairs start at index 1, so the last range end is
            // at 2 * count + 1; minus one since it is exclusive.
            app.layout.page.ContainerNode endRow = table.getNodeAt(ranges[2 * (int) ranges[0] + 1] - 1L, editor.getDocumentModel());
            if (startRow.getLayout().isCovered() && endRow.getLayout().isCovered()) {
                int firstRow = startRow.getDepth();
                int lastRow = endRow.getDepth();

                // The first and last rows are checked above, so only the rows between them remain.
                for (int i = firstRow + 1; i <= lastRow - 1; ++i) {
                    if (!table.getContainerAt(i).getLayout().isCovered()) {
                        return false;
                    }
                }

                return true;
            } else return false;
        }
    }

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

}
