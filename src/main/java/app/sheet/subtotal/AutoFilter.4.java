package app.sheet.subtotal;

import app.format2.CellStyle2;
import app.filter.dialog.ConditionState;
import app.names.DefinedName;
import app.sheet.view.SheetView;
import sheet.edit.Command;
import sheet.edit.CompoundEdit;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.CellOperations;
import emo.system.MessageBox;
import java.util.Vector;

public class AutoFilter extends DefinedName implements CellOperations {
    SheetModel2 sheet;
    private CellRange selection;
    boolean anchorLeft = true;
    boolean anchorTop;
    boolean autoFit = true;
    BinderImpl cache;
    private int[] cachedIndexes;
    private CellData[] filterItems;
    private int[] borderRefs;
    boolean autoSelect = true;
    public SheetGrid attributeHolder;
    boolean autoFit2 = true;
    private CellRange lastRange;

    // Returns false when a blocking range is in the way, null when nothing applies,
    // otherwise the result of the edit check on the rows below the filter.
    private Object probeShiftTarget(int op, int row, int col, int endRow, boolean warn, int insColumn, boolean offsetByAnchor) {
        int handledItemCount = 0;
        int top = selection.getStartRow();
        int bottom = selection.getEndRow();
        int filterLeft = selection.getStartColumn();
        int filterRight = selection.getEndColumn();
        boolean targetBefore = false;
        boolean targetAfter = false;

        if (op == 0 || (op == 2 || op == 1) && anchorTop && endRow == bottom) {
            if (row < top || row > bottom || col < filterLeft || col > filterRight || !(endRow >= bottom)) {
                return null;
            }
        } else {
            return null;
        }
        // With insColumn 45, anchorTop set and the row on the filter's last row, there is nothing
        // to check.
        if (insColumn == 45 && anchorTop && row == bottom) {
            return null;
        }

        // Searches the filter's columns from the row just below the filter. The search runs one
        // row further when anchorTop is set, matching the +1 used for every later bound.
        handledItemCount = findFirstOccupiedRow(bottom + 1, filterLeft, anchorTop ? endRow + 1 : endRow, filterRight);
        if (!anchorTop) {
            // Without anchorTop, a first occupied row directly under the filter means nothing
            // applies.
            if (handledItemCount == bottom + 1) {
                return null;
            }
            // Without anchorTop, a range crossing the filter's columns on the row just below it
            // also means nothing applies.
            if (hasOverlap(bottom + 1, filterLeft, bottom + 1, filterRight, true)) {
                return null;
            }
        }
        // A range that straddles the filter's column edges in the band below blocks the edit. It
        // returns false, not null, so the caller can tell a blocked edit from one that does not
        // apply.
        targetBefore = hasOverlap(bottom + 1, filterLeft, anchorTop ? endRow + 1 : endRow, filterRight, true);

        if (targetBefore) {
            if (warn) {
                MessageBox.showWarning("w11417");
            }
            return false;
        }
        // -1 from findFirstOccupiedRow means no occupied row was found, and the method returns
        // null.
        if (handledItemCount != -1) {
            // Checks from the band's end down to row 1048575 for ranges crossing the filter's
            // column edges.
            targetAfter = hasOverlap(anchorTop ? endRow + 1 : endRow, filterLeft, 1048575, filterRight, true);
            if (targetAfter) {
                if (warn) {
                    MessageBox.showWarning("w11417");
                }
                return false;
            }
            // Worked example with bottom 10, endRow 15 and first occupied row 12. With anchorTop
            // the check covers rows 10..14 (10 + 15 - 12 + 1). Without anchorTop it covers rows
            // 11..14 (11 + 15 - 12).
            int off1 = anchorTop ? bottom : bottom + 1;
            int off2 = off1 + endRow - handledItemCount;
            if (anchorTop) off2++;
            return sheet.getBook().validateEdit(sheet, new CellRange(off1, filterLeft, off2, filterRight), 6, offsetByAnchor);
        }
        return null;
    }

    // True when a range of the sheet overlaps the rectangle; with excludeContain set,
    // only ranges reaching outside its columns count.
    private boolean hasOverlap(int r1, int c1, int r2, int c2, boolean excludeContain) {
        // A null range list counts as no overlap.
        Vector ranges = sheet.getRangeList();
        if (ranges == null) return false;

        // Stops at the first hit. The scan order does not change the boolean result.
        for (int i = ranges.size() - 1; i >= 0; --i) {
            CellRange curRange = (CellRange) ranges.get(i);
            // Only a partial overlap (code 0) counts. A range lying inside or containing the
            // rectangle is ignored.
            if (compareRange(curRange, r1, c1, r2, c2) == 0
                    && (!excludeContain || curRange.getStartColumn() < c1 || curRange.getEndColumn() > c2)) {
                return true;
            }
        }
        return false;
    }

    // 1: the range lies inside the rectangle, 2: it contains the rectangle, 0: they overlap, 3: apart
    private int compareRange(CellRange range, int r1, int c1, int r2, int c2) {
        int curCol1 = range.getStartColumn();
        int curRow1 = range.getStartRow();
        int curRow2 = range.getEndRow();
        int curCol2 = range.getEndColumn();
        // The containment tests come first, so a range equal to the rectangle returns 1, never 2
        // or 0.
        if (curRow1 >= r1 && curCol1 >= c1 && curRow2 <= r2 && curCol2 <= c2) return 1;
        if (curRow1 <= r1 && curCol1 <= c1 && curRow2 >= r2 && curCol2 >= c2) return 2;
        // Returns 3 when the range ends before the rectangle starts, or starts after it ends, on
        // either axis.
        if (c2 < curCol1 || r2 < curRow1 || c1 > curCol2 || r1 > curRow2) return 3;
        return 0;
    }

    @Override
    public void applyStyle(CalcEvent event, CompoundEdit compoundEdit) {
        // Before-events pass through only for type 3, so the filter can be removed while the
        // deleted rows still exist. Every other type is handled after the change.
        if (event.isBefore()) {
            if (event.getType() != 3) return;
        }
        int type = event.getType();
        switch (type) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 101:
            case 102: {
                // Only the first sheet of the event is used. The first range supplies dRows and
                // dCols for every branch below.
                SheetModel2 sheetArr = event.getSheets()[0];
                CellRange[] selectionRects = event.getRanges();
                CellRange selectionRect = selectionRects[0];
                int eventRow1 = selectionRect.getStartRow();
                int eventRow2 = selectionRect.getEndRow();
                int eventCol1 = selectionRect.getStartColumn();
                int eventCol2 = selectionRect.getEndColumn();
                // row1..col2 hold the filter bounds from before this event. The selection is
                // changed in place below, while these stay fixed.
                int row1 = selection.getStartRow();
                int row2 = selection.getEndRow();
                int col1 = selection.getStartColumn();
                int col2 = selection.getEndColumn();
                int dRows, dCols;
                dRows = eventRow2 - eventRow1 + 1;
                dCols = eventCol2 - eventCol1 + 1;

                Vector intVector = new Vector();
                boolean caught = false;
                Command state = null;

                ConditionState conditionState = null;
                // The condition state is created on first use so that shiftCells always receives a
                // non-null state when attributeHolder is set.
                if (attributeHolder != null) {
                    conditionState = attributeHolder.getConditionState();
                    if (conditionState == null) {
                        conditionState = new ConditionState();
                        attributeHolder.setConditionState(conditionState);
                    }
                }
                if (type == 3) {
                    // Type 3 handles each range in the event in turn.
                    for (CellRange range : selectionRects) {
                        int selRow1 = range.getFirstRow();
                        int selCol1 = range.getFirstColumn();
                        int selRow2 = range.getLastRow();
                        int selCol2 = range.getLastColumn();
                        int cmd = selRow2 - selRow1 + 1;
                        // A deletion covering every filter row removes the filter before the rows
                        // go.
                        if (selRow1 <= row1 && selRow2 >= row2 && event.isBefore()) {
                            cache.removeFilter(this, compoundEdit);
                        }
                        // In the before phase nothing after this point runs, so only the first
                        // range is looked at.
                        if (event.isBefore()) return;
                        // With no compound edit the changes are applied directly and nothing is
                        // recorded for undo.
                        if (compoundEdit != null) {
                            if (attributeHolder != null) {
                                compoundEdit.addEdit(deleteRows(selRow1, cmd));
                            }
                        } else {
                            if (attributeHolder != null) {
                                deleteRows(selRow1, cmd);
                            }
                        }

                        // Rows deleted wholly above the filter move both of its ends up. For
                        // example, filter rows 10..20 with rows 3..5 deleted (cmd 3) become rows
                        // 7..17.
                        if (selRow2 < row1) {
                            // The layout edit is created before the selection is moved.
                            state = new CachedLayoutEngine(this, selection, 0);
                            selection.setStartRow(selection.getFirstRow() - cmd);
                            selection.setEndRow(selection.getLastRow() - cmd);
                            caught = true;
                        } else if (selRow1 - 1 < row2) {
                            boolean b = coversRowEdge(selRow1, selCol1, selRow2, selCol2);
                            state = new CachedLayoutEngine(this, selection, 0);
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(new CachedLayoutEngine(this, anchorTop, 2));
                            }
                            // Deleting from the row under the header through the end leaves only
                            // the header. With anchorLeft one data row below it is kept and passed
                            // through performEdit first.
                            if (selRow1 == row1 + 1 && selRow2 >= row2) {
                                // b from coversRowEdge decides whether the cached filter items and
                                // indexes are dropped and auto-select is turned back on.
                                if (b) {
                                    anchorTop = false;
                                    autoSelect = true;
                                    filterItems = null;
                                    cachedIndexes = null;
                                }
                                if (anchorLeft) {
                                    CellRange range2 = new CellRange(selection.getFirstRow() + 1, selection.getFirstColumn(),
                                            selection.getFirstRow() + 1, selection.getLastColumn());
                                    sheetArr.getBook().performEdit(sheetArr, range2, 6, false, compoundEdit);
                                    selection.setEndRow(selection.getFirstRow() + 1);
                                } else {
                                    selection.setEndRow(row1);
                                }
                                caught = true;
                            } else if (selRow2 < row2) {
                                // When fewer than 3 rows would remain with both anchors set, the
                                // two rows under the header are refreshed and one extra row is
                                // kept.
                                if ((row2 - dRows - selection.getFirstRow() + 1) < 3 && anchorTop && anchorLeft) {
                                    refreshSubtotalRows(selection.getFirstRow() + 1, selection.getFirstRow() + 2, compoundEdit);
                                    selection.setEndRow(selection.getLastRow() - cmd + 1);
                                } else {
                                    selection.setEndRow(selection.getLastRow() - cmd);
                                }
                                caught = true;
                            } else if (row2 - row1 > 1) {
                                if (b) {
                                    anchorTop = false;
                                    autoSelect = true;
                                    filterItems = null;
                                    cachedIndexes = null;
                                }
                                selection.setEndRow(selRow1 - 1);
                                caught = true;
                            }
                        }
                        // lastRange always records the bounds from before this event.
                        lastRange = new CellRange(row1, col1, row2, col2);
                    }
                }
                switch (type) {
                    case 2:
                    case 101:
                    case 102: {
                        for (int n = 0; n < selectionRects.length; ++n) {
                            if (selectionRects[n] == null) continue;
                            int selRow1 = selectionRects[n].getStartRow();
                            int selRow2 = selectionRects[n].getEndRow();
                            int cmd = selRow2 - selRow1 + 1;

                            // Rows inserted at or above the filter's first row push the whole
                            // filter down by cmd.
                            if (row1 >= selRow1) {
                                if (compoundEdit != null) {
                                    compoundEdit.addEdit(new CachedLayoutEngine(this, selection, 0));
                                    if (attributeHolder != null) {
                                        compoundEdit.addEdit(insertSpace(selRow1, cmd));
                                    }
                                } else {
                                    if (attributeHolder != null) {
                                        insertSpace(selRow1, cmd);
                                    }
                                }
                                selection.setStartRow(selection.getStartRow() + cmd);
                                selection.setEndRow(selection.getEndRow() + cmd);
                                caught = true;
                            }
                            else if (selRow1 <= row2) {
                                if (compoundEdit != null) {
                                    if (attributeHolder != null) {
                                        compoundEdit.addEdit(insertSpace(selRow1, cmd));
                                    }
                                    // In this branch the layout edit goes after the space edit,
                                    // while in the branch above it goes before.
                                    compoundEdit.addEdit(new CachedLayoutEngine(this, selection, 0));
                                } else {
                                    if (attributeHolder != null) {
                                        insertSpace(selRow1, cmd);
                                    }
                                }
                                selection.setEndRow(selection.getEndRow() + cmd);
                                SheetView sheetView = (SheetView) sheetArr.getBook().getMediator().getView();
                                // Hit handling in the view is reset only when anchorTop is set.
                                if (sheetView != null && anchorTop) {
                                    sheetView.getHitHandler().reset();
                                }
                                caught = true;
                            }
                        }

                        lastRange = new CellRange(row1, col1, row2, col2);
                        SheetModel2[] s1 = new SheetModel2[]{sheetArr};
                        // The notification passes a clone of the already updated selection,
                        // together with the live selection object.
                        CellRange selection1 = (CellRange) selection.clone();
                        CellRange[] selection2 = new CellRange[]{selection};
                        Object[] obj1 = new Object[]{"INSERT", anchorLeft};
                        CellRange[] selArray = new CellRange[]{selection1};
                        sheetArr.getBook().fireRangeChanged(s1, selArray, s1, selection2, obj1, 46, false, compoundEdit);

                        // Inserted rows that fall strictly inside the filter take the per-column
                        // border styles.
                        for (int n = 0; n < selectionRects.length; ++n) {
                            if (selectionRects[n] == null) continue;
                            int selRow1 = selectionRects[n].getStartRow();
                            int selRow2 = selectionRects[n].getEndRow();
                            boolean b;
                            int i = 0;
                            // With anchorLeft an insert on the filter's first row does not count,
                            // and with anchorTop an insert on its last row does not count.
                            if (anchorLeft) {
                                if (anchorTop) {
                                    b = (selRow2 < selection.getEndRow()) && (selRow1 > selection.getStartRow());
                                } else {
                                    b = (selRow2 <= selection.getEndRow()) && (selRow1 > selection.getStartRow());
                                }
                            } else {
                                if (anchorTop) {
                                    b = (selRow2 < selection.getEndRow()) && (selRow1 >= selection.getStartRow());
                                } else {
                                    b = (selRow2 <= selection.getEndRow()) && (selRow1 >= selection.getStartRow());
                                }
                            }
                            SheetFlags flags = sheetArr.getSheetFlags();
                            if (b) {
                                for (int n1 = selRow1; n1 <= selRow2; ++n1) {
                                    for (int m1 = col1; m1 <= col2; ++m1) {
                                        // borderRefs is indexed by the column's offset from col1.
                                        // Only entries above 0 refer to a style.
                                        if (borderRefs != null && borderRefs[m1 - col1] > 0) {
                                            CellStyle2 cs;
                                            // A cell with no style starts from a new default
                                            // style.
                                            if ((cs = flags.getCellStyleFlag(sheetArr.getStyleIndex(n1, m1), true)) == null) {
                                                cs = new CellStyle2(sheetArr);
                                            }
                                            // The existing style is cloned before merging so the
                                            // style object held by other cells is not changed.
                                            CellStyle2 newCs = (CellStyle2) cs.clone();
                                            newCs.mergeStyle(flags.getCellStyleFlag(borderRefs[m1 - col1], true));
                                            sheetArr.setCellStyle(n1, m1, newCs, compoundEdit);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        // Columns inserted at or before the filter's first column shift the whole
                        // filter right.
                        if (eventCol1 <= col1) {
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(new CachedLayoutEngine(this, selection, 0));
                                if (attributeHolder != null) {
                                    compoundEdit.addEdit(deleteCells(eventCol1, dCols));
                                }
                            } else {
                                if (attributeHolder != null) {
                                    deleteCells(eventCol1, dCols);
                                }
                            }
                            selection.setStartColumn(col1 + dCols);
                            selection.setEndColumn(col2 + dCols);
                            caught = true;
                        } else if (eventCol1 > col1 && eventCol1 <= col2) {
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(new CachedLayoutEngine(this, selection, 0));
                                if (attributeHolder != null) {
                                    compoundEdit.addEdit(deleteCells(eventCol1, dCols));
                                }
                            } else {
                                if (attributeHolder != null) {
                                    deleteCells(eventCol1, dCols);
                                }
                            }
                            selection.setEndColumn(col2 + dCols);
                            fillSeries(compoundEdit, eventCol1, eventCol2, 3);
                            intVector.removeAllElements();
                            caught = true;
                        }

                        lastRange = new CellRange(row1, col1, row2, col2);
                        SheetModel2[] s1 = new SheetModel2[]{sheetArr};
                        CellRange selection1 = (CellRange) selection.clone();
                        CellRange[] selection2 = new CellRange[]{selection};
                        Object[] obj1 = new Object[]{"INSERT", anchorLeft};
                        CellRange[] selArray = new CellRange[]{selection1};
                        sheetArr.getBook().fireRangeChanged(s1, selArray, s1, selection2, obj1, 46, false, compoundEdit);
                        break;
                    }
                    case 5: {
                        // Deleting columns that cover the whole filter removes it, and nothing
                        // else runs for this type.
                        if (eventCol1 <= col1 && eventCol2 >= col2) {
                            cache.removeFilter(this, compoundEdit);
                            break;
                        }
                        // Columns deleted wholly to the left move both of the filter's edges left
                        // by dCols.
                        if (eventCol2 < col1) {
                            if (compoundEdit != null) {
                                if (attributeHolder != null) {
                                    compoundEdit.addEdit(shiftCells(sheetArr, conditionState, eventCol1, dCols));
                                }
                                compoundEdit.addEdit(new CachedLayoutEngine(this, selection, 0));
                            } else {
                                if (attributeHolder != null) {
                                    shiftCells(sheetArr, conditionState, eventCol1, dCols);
                                }
                            }
                            selection.setStartColumn(col1 - dCols);
                            selection.setEndColumn(col2 - dCols);
                            caught = true;
                        } else if (eventCol1 > col1 && eventCol2 <= col2) {
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(new CachedLayoutEngine(this, selection, 0));
                                if (attributeHolder != null) {
                                    compoundEdit.addEdit(shiftCells(sheetArr, conditionState, eventCol1, dCols));
                                }
                            } else {
                                if (attributeHolder != null) {
                                    shiftCells(sheetArr, conditionState, eventCol1, dCols);
                                }
                            }
                            selection.setEndColumn(col2 - dCols);
                            fillSeries(compoundEdit, eventCol1, eventCol2, 1);
                            caught = true;
                        } else if (eventCol1 <= col1 && eventCol2 < col2) {
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(new CachedLayoutEngine(this, selection, 0));
                                if (attributeHolder != null) {
                                    compoundEdit.addEdit(shiftCells(sheetArr, conditionState, eventCol1, dCols));
                                }
                            } else {
                                if (attributeHolder != null) {
                                    shiftCells(sheetArr, conditionState, eventCol1, dCols);
                                }
                            }
                            selection.setStartColumn(eventCol1);
                            selection.setEndColumn(col2 - dCols);
                            fillSeries(compoundEdit, col1, eventCol2, 1);
                            caught = true;
                        } else if (eventCol1 <= col2 && eventCol2 >= col2) {
                            // Number of filter columns cut from the right. For example, with the
                            // filter on columns 2..8 and deletion from column 6, newCol2 is 3 and
                            // the end becomes column 5.
                            int newCol2 = col2 - eventCol1 + 1;
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(new CachedLayoutEngine(this, selection, 0));
                                if (attributeHolder != null) {
                                    compoundEdit.addEdit(shiftCells(sheetArr, conditionState, eventCol1, newCol2));
                                }
                            } else {
                                if (attributeHolder != null) {
                                    shiftCells(sheetArr, conditionState, eventCol1, newCol2);
                                }
                            }
                            selection.setStartColumn(col1);
                            selection.setEndColumn(col2 - newCol2);
                            fillSeries(compoundEdit, eventCol1, col2, 1);
                            caught = true;
                        }
                        lastRange = new CellRange(row1, col1, row2, col2);
                        SheetModel2[] s1 = new SheetModel2[]{sheetArr};
                        CellRange selection1 = (CellRange) selection.clone();
                        CellRange[] selection2 = new CellRange[]{selection};
                        Object[] obj1 = new Object[]{"DELETE", anchorLeft};
                        CellRange[] selArray = new CellRange[]{selection1};
                        sheetArr.getBook().fireRangeChanged(s1, selArray, s1, selection2, obj1, 46, false, compoundEdit);
                        break;
                    }
                    case 6:
                        // Cells inserted below the filter do not affect it.
                        if (eventRow1 > row2) break;

                        // A full-width insertion in the filter's upper part pushes the whole
                        // filter down by dRows.
                        if (eventCol1 <= col1 && eventCol2 >= col2 && eventRow2 < row1 + dRows) {
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(new CachedLayoutEngine(this, selection, 0));
                                if (attributeHolder != null) {
                                    compoundEdit.addEdit(insertSpace(eventRow1, dRows));
                                }
                            } else {
                                if (attributeHolder != null) {
                                    insertSpace(eventRow1, dRows);
                                }
                            }
                            selection.setStartRow(row1 + dRows);
                            selection.setEndRow(row2 + dRows);
                            caught = true;
                        } else if (col1 == eventCol1 && col2 == eventCol2 && eventRow1 > row1
                                && sheetArr.getBook().validateEdit(sheetArr, new CellRange(row1, col1, row2 + dRows, col2), 46, false) == null) {
                            shiftRange(row1, col1, row2 + dRows, col2, compoundEdit, true, false);
                        } else {
                            // Otherwise the range is extended only when classifyRect returns 2.
                            int dir = classifyRect(sheetArr, eventRow1, eventCol1, eventRow2, eventCol2);
                            if (dir == 2) {
                                shiftRange(row1, col1, row2 + eventRow2 - eventRow1 + 1, col2, compoundEdit, true, false);
                            }
                        }
                        break;
                    case 7:
                        // Full-width cells deleted above the filter move it up by dRows.
                        if (eventRow2 < row1 && col1 >= eventCol1 && col2 <= eventCol2) {
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(new CachedLayoutEngine(this, selection, 0));
                                if (attributeHolder != null) {
                                    compoundEdit.addEdit(deleteRows(eventRow1, dRows));
                                }
                            } else {
                                if (attributeHolder != null) {
                                    deleteRows(eventRow1, dRows);
                                }
                            }
                            selection.setStartRow(row1 - dRows);
                            selection.setEndRow(row2 - dRows);
                            caught = true;
                        }
                        else {
                            int dir = classifyRect(sheetArr, eventRow1, eventCol1, eventRow2, eventCol2);
                            if (dir == 2) {
                                // Deleting exactly the filter's rows removes it. The AttrOps state
                                // is recorded so that undo can restore it.
                                if (eventRow2 == row2 && eventRow1 == row1) {
                                    state = new AttrOps(cache, this, false, hasListener());
                                    cache.removeFilter(this, compoundEdit);
                                    break;
                                }
                                int height = eventRow2 - eventRow1 + 1;
                                // A filter spanning fewer than 3 rows keeps its end row even
                                // though rows are deleted.
                                if ((row2 - row1) < 2) {
                                    height = 0;
                                }
                                if (compoundEdit != null) {
                                    compoundEdit.addEdit(new CachedLayoutEngine(this, selection, 0));
                                    if (attributeHolder != null) {
                                        compoundEdit.addEdit(deleteRows(eventRow1, dRows));
                                    }
                                } else {
                                    if (attributeHolder != null) {
                                        deleteRows(eventRow1, dRows);
                                    }
                                }
                                selection.setEndRow(row2 - height);
                                caught = true;
                            } else if (eventRow2 >= row2 && eventRow1 <= row1 && col1 >= eventCol1 && col2 <= eventCol2) {
                                cache.removeFilter(this, compoundEdit);
                            }
                        }
                        break;
                    case 8:
                        // eventRow1 is compared with row1 + dCols here, a column count, not with
                        // dRows.
                        if (eventCol1 <= col1 && eventRow2 >= row2 && eventRow1 < row1 + dCols) {
                            // Cells are deleted only when the insertion starts left of the filter,
                            // not when it starts on its first column.
                            if (eventCol1 != col1) {
                                if (compoundEdit != null) {
                                    if (attributeHolder != null) {
                                        compoundEdit.addEdit(deleteCells(eventCol1, dCols));
                                    }
                                } else {
                                    if (attributeHolder != null) {
                                        deleteCells(eventCol1, dCols);
                                    }
                                }
                            }
                            if (compoundEdit != null) {
                                compoundEdit.addEdit(new CachedLayoutEngine(this, selection, 0));
                            }
                            selection.setStartColumn(col1 + dCols);
                            selection.setEndColumn(col2 + dCols);
                            caught = true;
                        }
                        else {
                            int dir = classifyRect(sheetArr, eventRow1, eventCol1, eventRow2, eventCol2);
                            if (dir == 2) {
                                int ein = eventCol2 - eventCol1 + 2;
                                state = new CachedLayoutEngine(this, selection, 0);
                                if (eventCol1 == col1) {
                                    selection.setStartColumn(col1 + dCols);
                                    selection.setEndColumn(col2 + dCols);
                                    fillSeries(compoundEdit, eventCol1, eventCol2, 1);
                                    selection.setStartColumn(eventRow1);
                                } else {
                                    selection.setEndColumn(col2 + ein - 1);
                                    // Header texts of the inserted column and of its left
                                    // neighbour. A trailing run of digits and dots is read as a
                                    // number from each.
                                    String s1 = getFilterTexts()[eventCol1 - col1];
                                    String s2 = getFilterTexts()[eventCol1 - col1 - 1];
                                    int k = 0;
                                    int k1 = 0;
                                    double ein1 = 0;
                                    double ein2 = 0;
                                    // find where the trailing number of each text begins
                                    if (s1 != null && s2 != null) {
                                        // The loop stops on the last character that is not a digit
                                        // or dot. k ends at -1 when the whole text is numeric.
                                        for (k = s1.length() - 1; k >= 0; k--) {
                                            if (s1.charAt(k) != '.' && !Character.isDigit(s1.charAt(k))) break;
                                        }
                                        for (k1 = s2.length() - 1; k1 >= 0; k1--) {
                                            if (s2.charAt(k1) != '.' && !Character.isDigit(s2.charAt(k1))) break;
                                        }
                                    }

                                    String intS1 = s1.substring(s1.length() - 1);
                                    String intS2 = s2.substring(s2.length() - 1);

                                    // Worked example with the left header "Col3" and this header
                                    // "Col4": ein1 is 3 and ein2 is 4. Because ein1 is not
                                    // greater, mode 3 is used. A falling pair, such as 4 then 3,
                                    // uses mode 1.
                                    if (k + 1 != s1.length() - 1) {
                                        intS1 = s1.substring(k + 1, s1.length());
                                    }
                                    if (k1 + 1 != s2.length() - 1) {
                                        intS2 = s2.substring(k1 + 1, s2.length());
                                    }
                                    // An empty trailing part leaves its value at 0.
                                    if (intS1.length() != 0) {
                                        ein2 = Double.valueOf(intS1);
                                    }
                                    if (intS2.length() != 0) {
                                        ein1 = Double.valueOf(intS2);
                                    }
                                    if (ein1 > ein2) {
                                        fillSeries(compoundEdit, eventCol1, eventCol2, 1);
                                    } else {
                                        fillSeries(compoundEdit, eventCol1, eventCol2, 3);
                                    }
                                }
                                // The definition formula is rewritten and the sheet is marked
                                // changed even though caught stays false in this branch.
                                updateDefinition(sheetArr.getBook(), getFormulaText());
                                sheetArr.markChanged(4194304L);
                            }
                        }
                        lastRange = new CellRange(row1, col1, row2, col2);
                        break;
                    case 9: {
                        int dir = classifyRect(sheetArr, eventRow1, eventCol1, eventRow2, eventCol2);
                        if (dir == 2) {
                            // Deleting exactly the filter's columns inside it removes the filter.
                            if (eventCol1 == col1 && eventCol2 == col2) {
                                state = new AttrOps(cache, this, false, hasListener());
                                cache.removeFilter(this, compoundEdit);
                                break;
                            }
                            int ein = eventCol2 - eventCol1 + 1;
                            if (compoundEdit != null) {
                                if (attributeHolder != null) {
                                    compoundEdit.addEdit(shiftCells(sheetArr, conditionState, eventCol1, dCols));
                                }
                                compoundEdit.addEdit(new CachedLayoutEngine(this, selection, 0));
                            } else {
                                if (attributeHolder != null) {
                                    shiftCells(sheetArr, conditionState, eventCol1, dCols);
                                }
                            }
                            // ein is the deleted column count, so the end moves left by that many.
                            selection.setEndColumn(col2 - ein);
                            fillSeries(compoundEdit, eventCol1, eventCol2, 1);
                            caught = true;
                        } else if (eventRow2 >= row2 && eventRow1 <= row1 && col2 >= eventCol1) {
                            // When the deletion covers the filter entirely, its cells are shifted,
                            // an AttrOps edit is recorded and the filter is detached instead of
                            // removed.
                            if (eventCol1 <= col1 && eventCol2 >= col2) {
                                if (compoundEdit != null) {
                                    if (attributeHolder != null) {
                                        compoundEdit.addEdit(shiftCells(sheetArr, conditionState, col1, col2 - col1 + 1));
                                    }
                                    compoundEdit.addEdit(new AttrOps(cache, this, false, hasListener()));
                                } else if (attributeHolder != null) {
                                    shiftCells(sheetArr, conditionState, col1, col2 - col1 + 1);
                                }
                                cache.detachFilter(this);
                            } else {
                                if (compoundEdit != null) {
                                    compoundEdit.addEdit(new CachedLayoutEngine(this, selection, 0));
                                    if (attributeHolder != null) {
                                        compoundEdit.addEdit(shiftCells(sheetArr, conditionState, eventCol1, dCols));
                                    }
                                } else {
                                    if (attributeHolder != null) {
                                        shiftCells(sheetArr, conditionState, eventCol1, dCols);
                                    }
                                }
                                selection.setStartColumn(col1 - dCols);
                                selection.setEndColumn(col2 - dCols);
                                caught = true;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Types 2, 3, 4 and 5 get one more change notification, tagged INSERT, after any
                // sent above.
                if (type == 2 || type == 4 || type == 3 || type == 5) {
                    lastRange = new CellRange(row1, col1, row2, col2);
                    SheetModel2[] s1 = new SheetModel2[]{sheetArr};
                    CellRange selection1 = (CellRange) selection.clone();
                    CellRange[] selection2 = new CellRange[]{selection};
                    Object[] obj1 = new Object[]{"INSERT", anchorLeft};
                    CellRange[] selArray = new CellRange[]{selection1};
                    sheetArr.getBook().fireRangeChanged(s1, selArray, s1, selection2, obj1, 46, false, compoundEdit);
                }

                // Only a change to the filter bounds rebuilds the cells and rewrites the
                // definition formula.
                if (caught) {
                    fillCells(eventCol1, intVector, false, compoundEdit);
                    updateDefinition(sheetArr.getBook(), getFormulaText());
                }
                // The saved state is added after all other edits of this event.
                if (compoundEdit != null && state != null) {
                    compoundEdit.addEdit(state);
                }
                break;
            }
            case 82: {
                // A copy event duplicates the filter onto the first target sheet.
                copyFor(event.getTargetSheets()[0]);
                break;
            }
            case 83: {
                // Type 83 disposes of the filter.
                dispose();
                break;
            }
            default:
                break;
        }
    }
}
