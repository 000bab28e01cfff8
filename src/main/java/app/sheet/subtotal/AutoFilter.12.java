package app.sheet.subtotal;

import game.commonkit.SheetFormulaUtil;
import game.commonkit.CellPool;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.spreadsheet.CellOperations;
import emo.system.MessageBox;

import app.model.calc.Calculator;
import app.model.cell.CellContent;
import app.task.CellRangeUndo;
import app.filter.dialog.ConditionState;
import app.filter.view.RangeLayout;
import app.sheet.calc.RecalcController;
import formula.eval.PasteHelper;
import app.names.DefinedName;
import app.tablestyle.StyleManager;
import app.format2.CellStyle2;
import sheet.edit.CompoundEdit;

public class AutoFilter extends DefinedName implements CellOperations {

    SheetModel2 sheet;

    private CellRange selection;

    boolean anchorLeft = true;

    boolean anchorTop;

    private int[] cachedIndexes;

    private int[] borderIds;

    private int[] borderRefs;

    private String[] labels;

    private String[] notes;

    boolean autoSelect = true;

    boolean dirty2;

    private boolean deferUpdates;

    private RangeLayout styleCache;

    public SheetGrid attributeHolder;

    private StyleManager filterStyle;

    boolean autoFit2 = true;

    private boolean busy = false;

    private CellRange lastRange;

    /**
     * Resizes the list to the given range.
     */
    public boolean resizeList(int top, int left, int bottom, int right) {
        CompoundEdit pos;
        pos = new CompoundEdit();
        if (sheet.getView().notifyChange(new SheetModel2[] { sheet }, new CellRange[] { new CellRange(top, left, bottom, right) },
                new SheetModel2[] { sheet }, new CellRange[] { new CellRange(selection) }, null, 46, false) != null
                || hasInvalidReference(sheet, top, left, bottom, right, false)) {
            MessageBox.show("w11417");
            return false;
        }
        if (selection.contains(top, left, bottom, right)) {
            return true;
        }
        CellRange[] oldRanges = new CellRange[] { (CellRange) selection.clone() };
        if (anchorTop && bottom < selection.getBottom()) {
            ++bottom;
        }
        Object result = shiftRange(top, left, bottom, right, pos, false, false);
        if (result instanceof String) {
            return false;
        }
        SheetModel2[] oldSheets = new SheetModel2[] { sheet };
        CellRange[] newRanges = new CellRange[] { selection };
        Object[] flag = new Object[] { "E", anchorLeft };
        sheet.getView().notifyChangeDetail(oldSheets, oldRanges, oldSheets, newRanges, flag, 46, false, pos);
        fillSeries(pos, left, right, 1);
        pos.end();
        SheetFormulaUtil.applyToSheet(pos, sheet.getView(), "调整列表大小");
        return true;
    }

    /**
     * Moves the list to the given range. Returns the message key when the change is refused.
     */
    public Object shiftRange(int top, int left, int bottom, int right, CompoundEdit edit, boolean force, boolean toTop) {
        // A range already inside the current selection is not a move. Nothing is recorded and the
        // method returns true instead of an edit.
        if (selection.contains(top, left, bottom, right)) {
            return true;
        }
        int oldLeft = selection.getLeft();
        int oldBottom = selection.getRow2();
        selection.getRow1();
        selection.getCol2();
        // When the last row is anchored and the list holds data, only a forced call may change the
        // bottom row. Growing and shrinking each have their own message key, which is also
        // returned so the caller can tell the refusal apart from an edit.
        if (anchorTop && hasData() && !force) {
            if (bottom > oldBottom) {
                MessageBox.show("w11925");
                return "w11925";
            }
            if (bottom < oldBottom) {
                MessageBox.show("w11926");
                return "w11926";
            }
        }
        // The cell move is recorded with the old selection and content range before applyRange
        // replaces selection. After that call the old bounds can only be read from the locals
        // taken above.
        PasteHelper.recordCellMove(sheet, (CellRange) selection.clone(), new CellRange(top, left, bottom, right),
                (CellRange) getContentRange().clone(), anchorTop, edit);
        int[] savedRefs = this.borderRefs;
        if (anchorTop && bottom != oldBottom && !force) {
            // the last row moves to the new bottom, the cells it passes are put back
            CellRange[] oldRowRanges = new CellRange[] { new CellRange(oldBottom, left, oldBottom, right) };
            CellRange[] nextRowRanges = new CellRange[] { new CellRange(bottom + 1, left, bottom + 1, right) };
            SheetModel2[] sheets = new SheetModel2[] { sheet };
            SpreadsheetView view = sheet.getView();
            int num = right - left + 1;
            // Both rows are read before applyRange and the row updates run. These arrays are the
            // only copy of the old last row and of the row at the new bottom.
            CellData[] oldCD = new CellData[right - left + 1];
            CellData[] newCD = new CellData[right - left + 1];
            for (int i = 0; i < num; i++) {
                oldCD[i] = sheet.getCell(oldBottom, left + i);
                newCD[i] = sheet.getCell(bottom, left + i);
            }
            // toTop reverses the sign given to fillSeries for the columns between the current
            // right edge and the new right edge.
            applyRange(top, left, bottom, right, edit, toTop ? -1 : 1, selection.getRight());
            CellRange[] newRanges = new CellRange[] { new CellRange(top, left, bottom, right) };
            CellRange[] oldRanges = new CellRange[] { new CellRange(top, left, oldBottom, right) };
            // The order of the row calls differs by direction. When shrinking, rows are removed
            // before the following row is updated. When growing, the following row is updated
            // first, then the old last row is removed, and applyRange runs a second time.
            if (bottom < oldBottom) {
                view.removeRows(sheets, oldRowRanges, 7, edit);
                view.notifyChangeDetail(sheets, newRanges, sheets, oldRanges, "LIST_CHANGE", 103, false, edit);
                view.updateRows(sheets, nextRowRanges, 6, false, edit);
            } else {
                // A pending recalculation is requested around the row update, but only when the
                // sheet has an editor and the view has a calculation cache.
                if (sheet.hasEditor() && view.getCalcCache() != null) {
                    Calculator.getInstance(sheets[0].getView(), null).setRecalcPending(true);
                }
                view.updateRows(sheets, nextRowRanges, 6, false, edit);
                if (sheet.hasEditor() && view.getCalcCache() != null) {
                    Calculator.getInstance(sheets[0].getView(), null).setRecalcPending(true);
                }
                view.removeRows(sheets, oldRowRanges, 7, edit);
                applyRange(top, left, bottom, right, edit, 1, selection.getRight());
            }
            // oldCD is passed as the change detail, so listeners receive the cells of the old last
            // row.
            view.notifyChangeDetail(sheets, newRanges, sheets, oldRanges, oldCD, 104, false, edit);
            if (edit != null) {
                edit.add(new CellRangeUndo(sheet, bottom, left, bottom, right));
            }
            // fillOld and fillNew are decided from whether the target rows already have a row
            // slot. Only then are empty or unstyled cells replaced by pooled cells with style
            // index -2 instead of being stored as they are.
            boolean fillOld = false;
            if (sheet.getRowSlot(bottom) != -1) {
                fillOld = true;
            }
            boolean fillNew = false;
            // The row next to the new bottom is bottom + 1 when shrinking and bottom - 1 when
            // growing. The same choice is made again below for the write and for writetitleRow.
            if (sheet.getRowSlot(bottom < oldBottom ? bottom + 1 : bottom - 1) != -1) {
                fillNew = true;
            }
            for (int c = 0; c < num; c++) {
                // Content held in sheet storage is cloned before it is written back. Other cells
                // are put directly, which may be null when no pooled cell was created.
                if (oldCD[c] != null && oldCD[c].getContent() instanceof SheetStorage) {
                    sheet.setCellData(bottom, left + c, (CellContent) ((CellContent) oldCD[c].getContent()).clone());
                    sheet.setStyleIndex(bottom, left + c, oldCD[c].getStyleIndex());
                } else {
                    if (fillOld) {
                        if (oldCD[c] != null) {
                            if (oldCD[c].getStyleIndex() == -1) {
                                oldCD[c] = CellPool.findOrCreateCell(oldCD[c].getContent(), -2);
                            }
                        } else {
                            oldCD[c] = CellPool.findOrCreateCell(null, -2);
                        }
                    }
                    sheet.putCell(bottom, left + c, oldCD[c]);
                }
                if (newCD[c] != null && newCD[c] instanceof SheetStorage) {
                    sheet.setCellData(bottom, left + c, (CellContent) ((CellContent) newCD[c].getContent()).clone());
                    sheet.setStyleIndex(bottom, left + c, newCD[c].getStyleIndex());
                } else {
                    if (fillNew) {
                        if (newCD[c] != null) {
                            if (newCD[c].getStyleIndex() == -1) {
                                newCD[c] = CellPool.findOrCreateCell(newCD[c].getContent(), -2);
                            }
                        } else {
                            newCD[c] = CellPool.findOrCreateCell(null, -2);
                        }
                    }
                    sheet.putCell(bottom < oldBottom ? bottom + 1 : bottom - 1, left + c, newCD[c]);
                    // The column style from borderRefs is reapplied to the row next to the new
                    // bottom, merged over the style selected by that column's note.
                    if (this.borderRefs != null && this.borderRefs[c] > 0) {
                        int styleIndex = 0;
                        if (notes != null && filterStyle != null) {
                            styleIndex = filterStyle.getStyleIndex(notes[c]);
                        }
                        SheetFlags sheetflags = sheet.getStyleFlags();
                        CellStyle2 oldstyle = sheetflags.getCellStyle(styleIndex);
                        CellStyle2 newstyle = new CellStyle2(sheet);
                        CellStyle2 opt = sheet.getStyleFlags().getCellStyleFlag(this.borderRefs[c], true);
                        int writetitleRow = bottom < oldBottom ? bottom + 1 : bottom - 1;
                        // When that row is the selection's bottom row and updates are deferred,
                        // the left border of the column style is kept only if borderIds[5] carries
                        // a left border with a set line style. Otherwise all of the copy's
                        // attributes are cleared before the merge.
                        if (writetitleRow == selection.getBottom() && deferUpdates && opt != null && opt.hasLeftBorder) {
                            opt = (CellStyle2) opt.clone();
                            if (borderIds != null && borderIds.length >= 6 && borderIds[5] > 0) {
                                CellStyle2 cellstyle3 = sheetflags.getCellStyleFlag(borderIds[5], true);
                                if (!cellstyle3.hasLeftBorder || cellstyle3.leftStyle == -1) {
                                    opt.clearAll();
                                }
                            } else {
                                opt.clearAll();
                            }
                        }
                        newstyle.mergeFrom(oldstyle);
                        newstyle.mergeFrom(opt);
                        sheet.applyCellStyle(writetitleRow, left + c, newstyle, edit);
                    }
                }
            }
            // With defer set to true, only the cells outside lastRange receive the list border
            // attributes. applyRange set lastRange to the old bounds.
            applyRangeAttrs(edit, true);
            RecalcController.applyRect(sheet.getView(), sheet, top, left, bottom, right);
            // After a move that anchors the last row, the edit is returned without the fillSeries
            // calls used on the other path.
            return edit;
        }
        applyRange(top, left, bottom, right, edit, toTop ? -1 : 1, selection.getRight());
        // Columns added at the left are filled from the new left edge up to the column before the
        // old left edge.
        if (left < oldLeft) {
            fillSeries(edit, left, oldLeft - 1, 1);
        }
        if (!toTop) {
            fillSeries(edit, left, right, 1);
        }
        return edit;
    }

    private void applyRange(int top, int left, int bottom, int right, CompoundEdit edit, int sign, int lastRight) {
        int oldBottom = selection.getRow2();
        int oldLeft = selection.getCol1();
        int oldRight = selection.getCol2();
        int oldTop = selection.getRow1();
        int blank = 0;
        // The old selection is recorded before it is replaced, so undo can restore it.
        if (edit != null) {
            edit.add(new CachedLayoutEngine(this, selection, 0));
        }
        boolean setBorder = true;
        selection = new CellRange(top, left, bottom, right);
        selection.setCol1(left);
        // When the left edge moves right, the dropped columns keep their column style only on the
        // rows from oldBottom + 1 down to the new bottom. The last of those rows has its style
        // reset. With anchorTop, the anchored last row is excluded.
        if (left > oldLeft) {
            // the columns dropped at the left keep their column styles
            if (borderRefs != null && borderRefs.length > 0) {
                SheetFlags sf = sheet.getStyleFlags();
                for (int c = oldLeft; c < left; c++) {
                    CellStyle2 srcStyle = sf.getCellStyleFlag(borderRefs[c - oldLeft], true);
                    if (srcStyle != null) {
                        int end = anchorTop ? bottom - 1 : bottom;
                        for (int row = oldBottom + 1; row <= end; row++) {
                            CellStyle2 style = sf.getCellStyleFlag(sheet.getCellKey(row, c), true);
                            CellStyle2 dstStyle;
                            if (style == null) {
                                dstStyle = new CellStyle2(sheet);
                            } else {
                                dstStyle = (CellStyle2) style.clone();
                            }
                            dstStyle.mergeFrom(srcStyle);
                            if (row == end) {
                                dstStyle.reset();
                            }
                            sheet.putCellStyle(row, c, dstStyle, edit);
                        }
                    }
                }
            }
            if (borderRefs != null) {
                if (edit != null) {
                    edit.add(new CachedLayoutEngine(this, borderRefs, 14));
                }
                // This drops the entries of the removed left columns. For example, with oldLeft 2
                // and left 4, newRefs[0] takes borderRefs[2]. The new array is sized to the new
                // width, and the loop stops copying when the old array runs out.
                int len = left - oldLeft;
                int length = borderRefs.length;
                int[] newRefs = new int[right - left + 1];
                for (int i = 0; i < length; i++) {
                    if (len < length && len <= right - left + 1) {
                        newRefs[i] = borderRefs[len++];
                    }
                }
                borderRefs = newRefs;
            }
            if (notes != null) {
                if (edit != null) {
                    edit.add(new CachedLayoutEngine(this, notes, 17));
                }
                int len = left - oldLeft;
                int length = notes.length;
                String[] newNotes = new String[right - left + 1];
                for (int i = 0; i < length; i++) {
                    if (len < length && len <= right - left + 1) {
                        newNotes[i] = notes[len++];
                    }
                }
                notes = newNotes;
            }
        }
        // fillSeries runs from lastRight, which callers pass as the right edge before the move, to
        // the new right edge.
        fillSeries(edit, lastRight, right, sign);
        syncSelection(sheet.getView(), getFormulaText());
        if (bottom != oldBottom || right != oldRight) {
            setBorder = true;
            // delta is the first column that leaves the range when the right edge shrinks. It is
            // used only when right < oldRight, where it becomes right + 1.
            int delta = oldRight == right ? left : right + 1;
            // The top row of the columns leaving the list is refreshed, but only when the first
            // row is anchored and no other update is in progress.
            if (anchorLeft && right < oldRight && !busy) {
                sheet.getView().refreshRange(sheet, top, delta, top, oldRight, edit);
            }
            if (anchorLeft && left > oldLeft && !busy) {
                sheet.getView().refreshRange(sheet, top, oldLeft, top, left - 1, edit);
            }
            if (edit != null) {
                edit.add(new CachedLayoutEngine(this, selection, 0));
            }
            selection.setCol2(right);
            selection.setRow2(bottom);
            syncSelection(sheet.getView(), getFormulaText());
        }
        // setBorder is always true here, so the filter state is created when missing. With an
        // edit, the insertion is recorded for undo instead of applied directly.
        if (attributeHolder != null && setBorder) {
            ConditionState filter = attributeHolder.getFilter();
            if (filter == null) {
                filter = new ConditionState();
                attributeHolder.setFilter(filter);
            }
            if (edit != null) {
                edit.add(insertOrDeleteRange(filter, top, left, bottom, right, false));
            } else {
                insertCells(filter, top, left, bottom, right);
            }
            // The frozen column comes from the selection's bottom row, minus one when the last row
            // is anchored.
            attributeHolder.setFrozenColumn(anchorTop ? selection.getBottom() - 1 : selection.getBottom());
        }
        // When the left edge moves left, the entries move right by oldLeft - left. For example,
        // with oldLeft 5 and left 3, the old entry 0 lands at index 2. The array keeps its old
        // length, so entries pushed past the end are dropped.
        if (left < oldLeft) {
            // columns added at the left move the stored column values to the right
            if (borderRefs != null) {
                if (edit != null) {
                    edit.add(new CachedLayoutEngine(this, borderRefs, 14));
                }
                int len = borderRefs.length;
                int[] newRefs = new int[len];
                int j = 0;
                for (int i = oldLeft - left; i < right - left + 1; i++) {
                    if (i < len && j < len) {
                        newRefs[i] = borderRefs[j++];
                    }
                }
                borderRefs = newRefs;
            }
            if (notes != null) {
                if (edit != null) {
                    edit.add(new CachedLayoutEngine(this, notes, 17));
                }
                int len = notes.length;
                String[] newNotes = new String[len];
                int j = 0;
                for (int i = oldLeft - left; i < right - left + 1; i++) {
                    if (i < len && j < len) {
                        newNotes[i] = notes[j++];
                    }
                }
                notes = newNotes;
            }
        }
        // lastRange holds the bounds before this call. applyRangeAttrs with defer subtracts it, so
        // only newly covered cells are styled.
        lastRange = new CellRange(oldTop, oldLeft, oldBottom, oldRight);
        // The booleans report growth at the left, right and bottom. The integers are those growth
        // amounts plus the old width. Negative amounts mean the list shrank on that side.
        applyStyleFill(oldLeft - left > 0, right - oldRight > 0, bottom - oldBottom > 0, bottom - oldBottom,
                oldLeft - left, right - oldRight, edit, oldRight - oldLeft + 1);
        refreshStyles(edit, right - oldRight > 0, oldLeft, oldRight);
        sheet.markDirtyRange(selection.getTop(), selection.getLeft(), selection.getBottom(), selection.getRight(), 17592186044416L);
        sheet.markDirty(4194304L);
    }

    /**
     * Updates the styles of the columns added at the right.
     */
    public void refreshStyles(CompoundEdit edit, boolean fillStyle, int left, int right) {
        SheetFlags flags = sheet.getView().getStyleFlags();
        int row1 = selection.getRow1();
        int col1 = selection.getCol1();
        int row2 = selection.getRow2();
        selection.getCol2();
        // Column styles are reapplied only when borderRefs has entries and columns were added at
        // the right.
        if (borderRefs != null && borderRefs.length > 0) {
            selection.getCol1();
            int col2 = selection.getCol2();
            int _row1 = row1;
            int _row2 = row2;
            // The first row is skipped when anchorLeft is set, and the last row when anchorTop is
            // set, so these rows keep their own borders.
            if (anchorLeft) {
                _row1++;
            }
            if (anchorTop) {
                _row2--;
            }
            if (fillStyle) {
                // The name resolved for the old columns decides whether its style already supplies
                // a bottom border with a line style. If it does, the bottom-cell reset below is
                // skipped.
                String text = resolveName(left, right, flags, col1);
                boolean textOk = false;
                if (text != null) {
                    CellStyle2 s_l = flags.getCellStyleFlag(filterStyle.getStyleIndex(text), true);
                    if (s_l != null && s_l.hasBottomBorder && s_l.bottomStyle != -1) {
                        textOk = true;
                    }
                }
                CellStyle2 s_l = null;
                if (borderIds != null) {
                    s_l = flags.getCellStyleFlag(borderIds[0], true);
                }
                // Only the columns added beyond the old right edge are restyled. _col indexes
                // borderRefs relative to the current left edge.
                for (int i = right + 1; i <= col2; i++) {
                    int _col = i - selection.getCol1();
                    if (borderRefs != null && borderRefs[_col] > -1) {
                        CellStyle2 _s = flags.getCellStyleFlag(borderRefs[_col], true);
                        sheet.applyStyleRange(_row1, i, _row2, i, _s, edit);
                        if (anchorLeft && _s != null) {
                            CellStyle2 first = (CellStyle2) _s.clone();
                            // On the first row, a left border with a line style is cleared by
                            // setting its style to -1.
                            if (first.hasLeftBorder && first.leftStyle != -1) {
                                first.leftStyle = -1;
                                sheet.applyStyleRange(_row1, i, _row1, i, first, edit);
                            }
                        }
                        // bottom cell
                        if (!textOk && (s_l == null || s_l.hasBottomBorder && s_l.bottomStyle == -1)) {
                            CellStyle2 last = flags.getCellStyle(sheet.getCellKey(_row2, i));
                            if (last != null) {
                                CellStyle2 cleared = (CellStyle2) last.clone();
                                cleared.reset();
                                cleared.hasBottomBorder = true;
                                sheet.putCellStyle(_row2, i, cleared, edit);
                            }
                        }
                    }
                }
            }
        }
        applyRangeAttrs(edit, true);
    }

    /**
     * Picks a name shared by the given columns, judged by equal borderRefs and equal notes.
     * Indexes are relative to col1, except in the widest case. When no style was found and
     * borderIds[0] or labels is set, the first label is returned instead, or null when labels is
     * null.
     */
    private String resolveName(int left, int right, SheetFlags stylelistmanager, int col1) {
        boolean iseverejudge = false;
        int akey = -1;
        String tack = null;
        int distance = right - left + 1;
        if (!iseverejudge) {
            // A single column resolves only when its borderRefs entry is positive, and then
            // returns null because tack is left unset.
            if (distance == 1 && borderRefs[0] > 0) {
                CellStyle2 keystyle = null;
                Object keycolor = null;
                CellStyle2 stylefill = new CellStyle2(sheet);
                if (notes != null && notes[0] != null) {
                    keystyle = stylelistmanager.getCellStyle(filterStyle.getStyleIndex(notes[0]));
                    keystyle.textSet = true;
                    keystyle.textRef = filterStyle.getTextIndex(filterStyle.getName(notes[0]));
                }
                CellStyle2 borderstyle = stylelistmanager.getCellStyle(borderRefs[0]);
                if (keystyle == null && borderstyle == null) {
                    int noStyle = -1;
                }
                if (keystyle != null) {
                    stylefill.mergeFrom(keystyle);
                }
                if (borderstyle != null) {
                    stylefill.mergeFrom(borderstyle);
                }
                akey = stylelistmanager.indexOfStyle(stylefill);
                iseverejudge = true;
            }
            // For two or three columns, every column must match the first one's borderRefs entry.
            // A column whose notes match sets tack to the first column's note.
            if (distance <= 3 && distance > 1) {
                boolean isanalogy = true;
                for (int i = left; i <= right; i++) {
                    if (borderRefs[i - col1] != borderRefs[left - col1]) {
                        isanalogy = false;
                        iseverejudge = false;
                        break;
                    }
                    if (notes == null || notes[i - col1] == null && notes[left - col1] == null
                            || notes[i - col1] != null && notes[i - col1].equals(notes[left - col1])) {
                        iseverejudge = true;
                        tack = notes == null ? null : notes[left - col1];
                    }
                }
                if (iseverejudge) {
                    CellStyle2 keystyle = null;
                    Object keycolor = null;
                    CellStyle2 stylefill = new CellStyle2(sheet);
                    if (notes != null && notes[left - col1] != null) {
                        keystyle = stylelistmanager.getCellStyle(filterStyle.getStyleIndex(notes[left - col1]));
                        keystyle.textSet = true;
                        keystyle.textRef = filterStyle.getTextIndex(filterStyle.getName(notes[left - col1]));
                    }
                    CellStyle2 borderstyle = stylelistmanager.getCellStyle(borderRefs[left - col1]);
                    if (keystyle == null && borderstyle == null) {
                        int noStyle = -1;
                    }
                    if (keystyle != null) {
                        stylefill.mergeFrom(keystyle);
                    }
                    if (borderstyle != null) {
                        if (borderstyle.hasBorders() && !isanalogy) {
                            // keep the border flags but drop their line styles
                            CellStyle2 bordermain = (CellStyle2) borderstyle.clone();
                            if (bordermain.hasLeftBorder && bordermain.leftStyle >= 0) {
                                bordermain.hasLeftBorder = true;
                                bordermain.leftStyle = -1;
                            }
                            if (bordermain.hasTopBorder && bordermain.topStyle >= 0) {
                                bordermain.hasTopBorder = true;
                                bordermain.topStyle = -1;
                            }
                            if (bordermain.hasRightBorder && bordermain.rightStyle >= 0) {
                                bordermain.hasRightBorder = true;
                                bordermain.rightStyle = -1;
                            }
                            if (bordermain.hasBottomBorder && bordermain.bottomStyle >= 0) {
                                bordermain.hasBottomBorder = true;
                                bordermain.bottomStyle = -1;
                            }
                            stylefill.mergeFrom(bordermain);
                        } else {
                            stylefill.mergeFrom(borderstyle);
                        }
                    }
                    akey = stylelistmanager.indexOfStyle(stylefill);
                }
            }
            // Four columns need two matching pairs that start from the same column. The first such
            // column supplies the style and the name.
            if (distance == 4) {
                int analogycount = 0;
                for (int i = left; i <= right; i++) {
                    for (int j = i + 1; j <= right; j++) {
                        if (borderRefs[i - col1] == borderRefs[j - col1] && (notes == null
                                || notes[i - col1] == null && notes[j - col1] == null
                                || notes[i - col1] != null && notes[i - col1].equals(notes[j - col1]))) {
                            analogycount++;
                        }
                        if (analogycount == 2) {
                            CellStyle2 keystyle = null;
                            Object keycolor = null;
                            CellStyle2 stylefill = new CellStyle2(sheet);
                            if (notes != null && notes[i - col1] != null) {
                                keystyle = stylelistmanager.getCellStyle(filterStyle.getStyleIndex(notes[i - col1]));
                                keystyle.textSet = true;
                                keystyle.textRef = filterStyle.getTextIndex(filterStyle.getName(notes[i - col1]));
                            }
                            CellStyle2 borderstyle = stylelistmanager.getCellStyle(borderRefs[i - col1]);
                            if (keystyle == null && borderstyle == null) {
                                int noStyle = -1;
                            }
                            if (keystyle != null) {
                                stylefill.mergeFrom(keystyle);
                            }
                            if (borderstyle != null) {
                                stylefill.mergeFrom(borderstyle);
                            }
                            akey = stylelistmanager.indexOfStyle(stylefill);
                            int judged = 1;
                            tack = notes == null ? null : notes[i - col1];
                            break;
                        }
                    }
                    if (analogycount == 2) {
                        break;
                    }
                    analogycount = 0;
                }
            }
            // wider lists only compare their last five columns
            if (distance > 4) {
                // For wider lists only the last five columns are compared, and startrow is an
                // index into the arrays, not a row. For example, with distance 7 and left equal to
                // col1, indexes 2 to 6 are compared.
                int startrow = distance - 5 + left - col1;
                int endrow = startrow + 5;
                int analogycount = 0;
                for (int i = startrow; i < endrow; i++) {
                    for (int j = i + 1; j < endrow; j++) {
                        if (borderRefs[i] == borderRefs[j] && (notes == null
                                || notes[i] == null && notes[j] == null
                                || notes[i] != null && notes[i].equals(notes[j]))) {
                            analogycount++;
                        }
                        if (analogycount == 2) {
                            CellStyle2 keystyle = null;
                            Object keycolor = null;
                            CellStyle2 stylefill = new CellStyle2(sheet);
                            if (notes != null && notes[i] != null) {
                                keystyle = stylelistmanager.getCellStyle(filterStyle.getStyleIndex(notes[i]));
                                keystyle.textSet = true;
                                keystyle.textRef = filterStyle.getTextIndex(filterStyle.getName(notes[i]));
                            }
                            CellStyle2 borderstyle = stylelistmanager.getCellStyle(borderRefs[i]);
                            if (keystyle == null && borderstyle == null) {
                                int noStyle = -1;
                            }
                            if (keystyle != null) {
                                stylefill.mergeFrom(keystyle);
                            }
                            if (borderstyle != null) {
                                stylefill.mergeFrom(borderstyle);
                            }
                            akey = stylelistmanager.indexOfStyle(stylefill);
                            int judged = 1;
                            tack = notes == null ? null : notes[i];
                            break;
                        }
                    }
                    if (analogycount == 2) {
                        break;
                    }
                    analogycount = 0;
                }
            }
        }
        // akey stays negative when no combined style was found, or when indexOfStyle found no
        // match.
        if ((borderIds != null && borderIds[0] > 0 || labels != null) && akey < 0) {
            tack = labels == null ? null : labels[0];
        }
        return tack;
    }

    /**
     * Applies the list border attributes, to the whole range or only to the part added since the last range.
     */
    public void applyRangeAttrs(CompoundEdit edit, boolean defer) {
        if (borderIds == null) {
            return;
        }
        SheetFlags sf = sheet.getView().getStyleFlags();
        CellRange[] sync = { selection };
        if (defer) {
            if (lastRange == null) {
                return;
            }
            sync = selection.subtract(lastRange);
        }
        if (sync == null) {
            return;
        }
        for (int ha = 0; ha < sync.length; ha++) {
            CellRange cell = sync[ha];
            int row1 = cell.getRow1();
            int col1 = cell.getCol1();
            int row2 = cell.getRow2();
            int col2 = cell.getCol2();
            int styleId = borderIds[1];
            // The first row of the selection takes only the bottom border of the style in
            // borderIds[3].
            if (anchorLeft && borderIds[3] > 0 && row1 == selection.getRow1()) {
                CellStyle2 borderstyle = sf.getCellStyleFlag(borderIds[3], true);
                CellStyle2 newstyle = new CellStyle2(sheet);
                newstyle.hasBottomBorder = true;
                newstyle.bottomStyle = borderstyle.bottomStyle;
                newstyle.bottomColor = borderstyle.bottomColor;
                newstyle.bottomColorIndex = borderstyle.bottomColorIndex;
                newstyle.mode = 2;
                sheet.applyStyleRange(row1, col1, row1, col2, newstyle, edit);
            }
            // The last row of the selection takes only the left border of the style in
            // borderIds[5]. This happens when that row is anchored, or when updates are deferred
            // and autoSelect is set.
            if ((anchorTop || deferUpdates && autoSelect) && borderIds[5] > 0 && row2 == selection.getRow2()) {
                CellStyle2 borderstyle = sf.getCellStyleFlag(borderIds[5], true);
                CellStyle2 newstyle = new CellStyle2(sheet);
                newstyle.hasLeftBorder = true;
                newstyle.leftStyle = borderstyle.leftStyle;
                newstyle.leftColor = borderstyle.leftColor;
                newstyle.leftColorIndex = borderstyle.leftColorIndex;
                newstyle.mode = 1;
                sheet.applyStyleRange(row2, col1, row2, col2, newstyle, edit);
            }
        }
    }
}
