package app.sheet.subtotal;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetFlags;

import app.names.DefinedName;
import emo.spreadsheet.CellOperations;
import emo.doors.CellRange;
import app.format2.CellStyle2;
import sheet.edit.CompoundEdit;
import app.task.CellRangeUndo;
import app.tablestyle.StyleManager;

public class AutoFilter extends DefinedName implements CellOperations {
    SheetModel2 sheet;
    private CellRange selection;
    boolean anchorLeft = true;
    boolean anchorTop;
    private int[] borderIds;
    private int[] borderRefs;
    private String[] labels;
    private String[] notes;
    private boolean deferUpdates;

    /**
     * Copies each side of the style in borderIds[1] as a separate one-sided style; borderMask 1,
     * 2, 4 and 8 selects the left, right, top and bottom side. The left side goes to row t from l
     * to r, right to row b, top to column l, and bottom to column r.
     */
    private void copyEdgeBorders(CompoundEdit edit, int t, int l, int b, int r) {
        CellStyle2 temple = sheet.getWorkbook().getStyleTable().getStyle(borderIds[1]);
        if (temple == null) {
            return;
        }
        if (temple.hasLeftBorder && temple.leftBorderStyle != -1) {
            CellStyle2 s = new CellStyle2(sheet);
            s.hasLeftBorder = true;
            s.leftBorderStyle = temple.leftBorderStyle;
            s.leftBorderColor = temple.leftBorderColor;
            s.leftBorderWidth = temple.leftBorderWidth;
            s.borderMask = 1;
            sheet.setBorders(t, l, t, r, s, edit);
        }
        if (temple.hasRightBorder && temple.rightBorderStyle != -1) {
            CellStyle2 s = new CellStyle2(sheet);
            s.hasRightBorder = true;
            s.rightBorderStyle = temple.rightBorderStyle;
            s.rightBorderColor = temple.rightBorderColor;
            s.rightBorderWidth = temple.rightBorderWidth;
            s.borderMask = 2;
            sheet.setBorders(b, l, b, r, s, edit);
        }
        if (temple.hasTopBorder && temple.topBorderStyle != -1) {
            CellStyle2 s = new CellStyle2(sheet);
            s.hasTopBorder = true;
            s.topBorderStyle = temple.topBorderStyle;
            s.topBorderColor = temple.topBorderColor;
            s.topBorderWidth = temple.topBorderWidth;
            s.borderMask = 4;
            sheet.setBorders(t, l, b, l, s, edit);
        }
        if (temple.hasBottomBorder && temple.bottomBorderStyle != -1) {
            CellStyle2 s = new CellStyle2(sheet);
            s.hasBottomBorder = true;
            s.bottomBorderStyle = temple.bottomBorderStyle;
            s.bottomBorderColor = temple.bottomBorderColor;
            s.bottomBorderWidth = temple.bottomBorderWidth;
            s.borderMask = 8;
            sheet.setBorders(t, r, b, r, s, edit);
        }
    }

    /**
     * Writes cleared borders, with a style of -1, for each side that the style in borderIds[1]
     * defines. columnStyles is indexed from leftCol, so it needs at least rightCol - leftCol + 1
     * entries.
     */
    public void applyBorders(int topRow, int leftCol, int bottomRow, int rightCol, CompoundEdit edit, int[] columnStyles) {
        if (borderIds == null) {
            return;
        }
        boolean extendLeft = true;
        boolean extendRight = true;
        SheetFlags sf = sheet.getWorkbook().getStyleTable();
        // A top border on the first column's style keeps the left edge from being cleared, and a
        // bottom border on the last column's style does the same for the right edge.
        if (columnStyles != null) {
            CellStyle2 lastStyle = sf.getStyle(columnStyles[rightCol - leftCol]);
            if (lastStyle != null && lastStyle.hasBottomBorder && lastStyle.bottomBorderStyle != -1) {
                extendRight = false;
            }
            CellStyle2 firstStyle = sf.getStyle(columnStyles[0]);
            if (firstStyle != null && firstStyle.hasTopBorder && firstStyle.topBorderStyle != -1) {
                extendLeft = false;
            }
        }
        if (borderIds[1] > 0) {
            CellStyle2 s;
            CellStyle2 temple = sheet.getWorkbook().getStyleTable().getStyle(borderIds[1]);
            if (temple.hasLeftBorder && temple.leftBorderStyle != -1) {
                s = new CellStyle2(sheet);
                s.hasLeftBorder = true;
                s.leftBorderStyle = -1;
                s.borderMask = 1;
                sheet.setBorders(topRow, leftCol, topRow, rightCol, s, edit);
            }
            if (temple.hasRightBorder && temple.rightBorderStyle != -1) {
                s = new CellStyle2(sheet);
                s.hasRightBorder = true;
                s.rightBorderStyle = -1;
                s.borderMask = 2;
                if (columnStyles != null) {
                    // Columns whose own style already has a right border are skipped, and those
                    // cells keep their border.
                    for (int i = leftCol; i <= rightCol; ++i) {
                        CellStyle2 columnStyle = sf.getStyle(columnStyles[i - leftCol]);
                        if (columnStyle != null && columnStyle.hasRightBorder && columnStyle.rightBorderStyle != -1) continue;
                        sheet.setCellBorder(bottomRow, i, s, edit);
                    }
                } else {
                    sheet.setBorders(bottomRow, leftCol, bottomRow, rightCol, s, edit);
                }
            }
            if (temple.hasTopBorder && temple.topBorderStyle != -1 && extendLeft) {
                s = new CellStyle2(sheet);
                s.hasTopBorder = true;
                s.topBorderStyle = -1;
                s.borderMask = 4;
                sheet.setBorders(topRow, leftCol, bottomRow, leftCol, s, edit);
            }
            if (temple.hasBottomBorder && temple.bottomBorderStyle != -1 && extendRight) {
                s = new CellStyle2(sheet);
                s.hasBottomBorder = true;
                s.bottomBorderStyle = -1;
                s.borderMask = 8;
                sheet.setBorders(topRow, rightCol, bottomRow, rightCol, s, edit);
            }
        }
    }

    /**
     * Restyles the selection's header rows (top), trailing rows (bottom) and trailing columns
     * (left), taking row styles from borderRefs and notes, which are indexed by row offset from
     * the selection's start row. An anchored first column and an anchored last column are styled
     * on their own first and then left out of the later passes.
     */
    private void applyBorderRange(boolean top, boolean bottom, boolean left, int leftCount, int topCount, int bottomCount, CompoundEdit edit, int mode) {
        // There is nothing to apply when no border, label, reference or note data is set.
        if (borderIds == null && labels == null && borderRefs == null && notes == null) {
            return;
        }
        StyleManager styleManager = (StyleManager) sheet.getWorkbook().getManager(1);
        int l = selection.getStartColumn();
        int t = selection.getStartRow();
        int r = selection.getEndColumn();
        int b = selection.getEndRow();
        // left2, top2 and bottom2 mark the edges of the untouched body. Trailing columns run from
        // left2+1 to r, header rows from t to top2-1, and trailing rows from bottom2+1 to b. A
        // negative count is treated as zero.
        int left2 = r - (leftCount > 0 ? leftCount : 0);
        int bottom2 = b - (bottomCount > 0 ? bottomCount : 0);
        int top2 = t + (topCount > 0 ? topCount : 0);
        SheetFlags sf = sheet.getStyleTable();
        if (anchorLeft) {
            int cellStyleId = -1;
            int tmpBorderId = -1;
            int tmpBottomId = -1;
            if (borderIds != null) {
                if (borderIds[2] > 0) {
                    cellStyleId = borderIds[2];
                } else if (borderIds[0] > 0) {
                    cellStyleId = borderIds[0];
                }
                if (borderIds[3] > 0) {
                    tmpBottomId = borderIds[3];
                }
            }
            if (labels != null) {
                tmpBorderId = styleManager.getStyleId(labels[1]);
            }
            if (cellStyleId > 0 || tmpBorderId > 0 || tmpBottomId > 0) {
                // 记录原有单元格信息  l, t, l, b
                if (edit != null) {
                    edit.addEdit(new CellRangeUndo(sheet, l, t, l, b));
                }
                if (top) {
                    for (int row = t; row < top2; ++row) {
                        CellStyle2 columnStyle = sf.getStyle(cellStyleId);
                        CellStyle2 labelStyle = sf.getStyle(tmpBorderId);
                        CellStyle2 bottomStyle = sf.getStyle(tmpBottomId);
                        CellStyle2 current = sf.getStyle(sheet.getCellStyleId(l, row));
                        CellStyle2 underneathCell = new CellStyle2(sheet);
                        if (current != null) {
                            underneathCell.merge(current);
                        }
                        // The style parts are layered in a fixed order: existing cell, label,
                        // column, then bottom.
                        underneathCell.merge(labelStyle);
                        underneathCell.merge(columnStyle);
                        underneathCell.merge(bottomStyle);
                        sheet.setCellStyleId(l, row, sf.addStyle(underneathCell));
                    }
                }
                if (bottom) {
                    for (int row = bottom2 + 1; row <= b; ++row) {
                        CellStyle2 columnStyle = sf.getStyle(cellStyleId);
                        CellStyle2 labelStyle = sf.getStyle(tmpBorderId);
                        CellStyle2 bottomStyle = sf.getStyle(tmpBottomId);
                        CellStyle2 current = sf.fetchStyle(sheet.getCellStyleId(l, row), true);
                        CellStyle2 underneathCell = new CellStyle2(sheet);
                        if (current != null) {
                            underneathCell.merge(current);
                        }
                        underneathCell.merge(labelStyle);
                        underneathCell.merge(columnStyle);
                        underneathCell.merge(bottomStyle);
                        sheet.setCellStyleId(l, row, sf.addStyle(underneathCell));
                    }
                }
            }
            // The anchored first column is finished, so the remaining passes start one column to
            // the right.
            ++l;
        }
        if (anchorTop) {
            int midBorderId = -1;
            int midCellId = -1;
            if (borderIds != null) {
                // The style of borderIds[4] is preferred, with borderIds[0] used when borderIds[4]
                // is not set.
                midBorderId = borderIds[4] > 0 ? borderIds[4] : (borderIds[0] > 0 ? borderIds[0] : -1);
            }
            if (labels != null) {
                midCellId = labels[2] != null ? styleManager.getStyleId(labels[2]) : styleManager.getStyleId(labels[0]);
            }
            if (midBorderId > 0 || midCellId > 0) {
                if (edit != null) {
                    edit.addEdit(new CellRangeUndo(sheet, r, t, r, b));
                }
                if (top) {
                    for (int top3 = t; top3 < top2; ++top3) {
                        sheet.setCellStyleId(r, top3, midBorderId);
                    }
                }
                if (bottom) {
                    for (int b2 = bottom2 + 1; b2 <= b; ++b2) {
                        sheet.setCellStyleId(r, b2, midBorderId);
                    }
                }
            }
            // The anchored last column is finished, so the remaining passes stop one column to the
            // left, and the left pass works within this narrower range.
            --r;
        }

        // flag is the number of body rows between the header and trailing rows. For example, rows
        // 2 to 11 with topCount 1 and bottomCount 2 give top2 = 3, bottom2 = 9 and flag = 7.
        int flag = bottom2 - top2 + 1;
        // borderRefs must hold exactly one entry per selected row. A size mismatch stops the
        // method after the anchored columns have already been styled.
        if (borderRefs != null && borderRefs.length != b - t + 1) {
            return;
        }
        // Created lazily, with every entry set to -1, meaning no style for that row.
        if (borderRefs == null) {
            borderRefs = new int[b - t + 1];
            fillInts(borderRefs, -1);
        }
        boolean found = false;
        int selStyleId = -1;
        int selStyleId2 = -1;
        String selNote = null;
        if (top || bottom) {
            // 批量数分支
            if (!found) {
                if (flag == 1 && borderRefs[0] > 0) {
                    CellStyle2 regularFont = null;
                    CellStyle2 s = new CellStyle2(sheet);
                    if (notes != null && notes[0] != null) {
                        regularFont = sf.getStyle(styleManager.getStyleId(notes[0]));
                        regularFont.hasNamedStyle = true;
                        regularFont.namedStyleIndex = styleManager.getNameIndex(styleManager.getNamedStyle(notes[0]));
                    }
                    CellStyle2 refStyle = sf.getStyle(borderRefs[0]);
                    if (regularFont == null && refStyle == null) {
                        selStyleId = -1;
                    }
                    if (regularFont != null) {
                        s.merge(regularFont);
                    }
                    if (refStyle != null) {
                        s.merge(refStyle);
                    }
                    selStyleId = sf.addStyle(s);
                    found = true;
                }
                // Two or three body rows: every row must carry the same borderRefs id, or found is
                // cleared. When the ids match but the notes differ, the borders are stripped from
                // the copied style so that inner row borders are not repeated into the header and
                // trailing rows.
                if (flag <= 3 && flag > 1) { // 行数2至3时
                    boolean divideAllSame = true;
                    for (int i = top2; i <= bottom2; ++i) {
                        if (borderRefs[i - t] != borderRefs[top2 - t]) {
                            divideAllSame = false;
                            found = false;
                            break;
                        }
                        if (notes == null || notes[i - t] == null && notes[top2 - t] == null
                                || notes[i - t] != null && notes[i - t].equals(notes[top2 - t])) {
                            found = true;
                            selStyleId2 = borderRefs[top2 - t];
                            selNote = notes == null ? null : notes[top2 - t];
                        }
                    }
                    if (found) {
                        CellStyle2 regularFont = null;
                        CellStyle2 s = new CellStyle2(sheet);
                        if (notes != null && notes[top2 - t] != null) {
                            regularFont = sf.getStyle(styleManager.getStyleId(notes[top2 - t]));
                            regularFont.hasNamedStyle = true;
                            regularFont.namedStyleIndex = styleManager.getNameIndex(styleManager.getNamedStyle(notes[top2 - t]));
                        }
                        CellStyle2 refStyle = sf.getStyle(borderRefs[top2 - t]);

                        if (regularFont == null && refStyle == null) {
                            selStyleId = -1;
                        }
                        if (regularFont != null) {
                            s.merge(regularFont);
                        }
                        if (refStyle != null) {
                            if (refStyle.hasBorders() && !divideAllSame) {
                                // use a copy of the style with every border cleared
                                CellStyle2 cellStyle2 = (CellStyle2) refStyle.clone();
                                if (cellStyle2.hasLeftBorder && cellStyle2.leftBorderStyle >= 0) {
                                    cellStyle2.hasLeftBorder = true;
                                    cellStyle2.leftBorderStyle = -1;
                                }
                                if (cellStyle2.hasTopBorder && cellStyle2.topBorderStyle >= 0) {
                                    cellStyle2.hasTopBorder = true;
                                    cellStyle2.topBorderStyle = -1;
                                }
                                if (cellStyle2.hasBottomBorder && cellStyle2.bottomBorderStyle >= 0) {
                                    cellStyle2.hasBottomBorder = true;
                                    cellStyle2.bottomBorderStyle = -1;
                                }
                                if (cellStyle2.hasRightBorder && cellStyle2.rightBorderStyle >= 0) {
                                    cellStyle2.hasRightBorder = true;
                                    cellStyle2.rightBorderStyle = -1;
                                }
                                s.merge(cellStyle2);
                                selStyleId2 = sf.addStyle(cellStyle2);
                            } else {
                                s.merge(refStyle);
                            }
                        }

                        selStyleId = sf.addStyle(s);
                    }
                }
                // Exactly four body rows: the first row whose style and note match two of the rows
                // after it supplies the style. If no row qualifies, found stays false and the
                // fallback below applies.
                if (flag == 4) { //批量数位4时
                    int sameCount = 0;
                    for (int i = top2; i <= bottom2; ++i) {
                        for (int m = i + 1; m <= bottom2; ++m) {
                            if (borderRefs[i - t] == borderRefs[m - t] && (notes == null
                                    || notes[i - t] == null && notes[m - t] == null
                                    || notes[i - t] != null && notes[i - t].equals(notes[m - t]))) {
                                ++sameCount;
                            }
                            if (sameCount != 2) continue;
                            CellStyle2 regularFont = null;
                            CellStyle2 s = new CellStyle2(sheet);
                            if (notes != null && notes[i - t] != null) {
                                regularFont = sf.getStyle(styleManager.getStyleId(notes[i - t]));
                                regularFont.hasNamedStyle = true;
                                regularFont.namedStyleIndex = styleManager.getNameIndex(styleManager.getNamedStyle(notes[i - t]));
                            }
                            CellStyle2 refStyle = sf.getStyle(borderRefs[i - t]);
                            if (regularFont == null && refStyle == null) {
                                selStyleId = -1;
                            }
                            if (regularFont != null) {
                                s.merge(regularFont);
                            }
                            if (refStyle != null) {
                                s.merge(refStyle);
                                selStyleId2 = borderRefs[i - t];
                            }
                            selStyleId = sf.addStyle(s);
                            found = true;
                            selNote = notes == null ? null : notes[i - t];
                            break;
                        }
                        if (sameCount == 2) break;
                        sameCount = 0;
                    }
                }
                // Five or more body rows: only a five-entry window of borderRefs is searched, and
                // it is indexed directly rather than relative to t. For example, with flag 7 and
                // topCount 1, begin is 3 and end is 8, so entries 3 to 7 are compared.
                if (flag > 4) { //批量数大于4时
                    int begin = flag - 5 + topCount;
                    int end = begin + 5;
                    int sameCount = 0;
                    // sameCount counts how many later entries in the window match entry i, for
                    // both style id and note. It is reset for each i, so a style is chosen only
                    // when one entry has two matches among the entries after it.
                    for (int i = begin; i < end; ++i) {
                        for (int j = i + 1; j < end; ++j) {
                            if (borderRefs[i] == borderRefs[j] && (notes == null || notes[i] == null && notes[j] == null
                                    || notes[i] != null && notes[i].equals(notes[j]))) {
                                ++sameCount;
                            }
                            if (sameCount != 2) continue;
                            CellStyle2 regularFont = null;
                            CellStyle2 s = new CellStyle2(sheet);
                            if (notes != null && notes[i] != null) {
                                regularFont = sf.getStyle(styleManager.getStyleId(notes[i]));
                                regularFont.hasNamedStyle = true;
                                regularFont.namedStyleIndex = styleManager.getNameIndex(styleManager.getNamedStyle(notes[i]));
                            }
                            CellStyle2 refStyle = sf.getStyle(borderRefs[i]);
                            if (regularFont == null && refStyle == null) {
                                selStyleId = -1;
                            }
                            if (regularFont != null) {
                                s.merge(regularFont);
                            }
                            if (refStyle != null) {
                                s.merge(refStyle);
                            }
                            selStyleId = sf.addStyle(s);
                            found = true;
                            selStyleId2 = borderRefs[i];
                            selNote = notes == null ? null : notes[i];
                            break;
                        }
                        if (sameCount == 2) break;
                        sameCount = 0;
                    }
                }
            }
            // fall back to the whole-range style when no repeated style was found
            if ((borderIds != null && borderIds[0] > 0 || labels != null) && selStyleId < 0) {
                CellStyle2 regularFont = null;
                CellStyle2 s = new CellStyle2(sheet);
                if (labels != null) {
                    regularFont = sf.getStyle(styleManager.getStyleId(labels[0]));
                }
                CellStyle2 newsMidCellStyle = borderIds != null ? sf.getStyle(borderIds[0]) : null;
                if (regularFont == null && newsMidCellStyle == null) {
                    selStyleId = -1;
                }
                if (regularFont != null) {
                    s.merge(regularFont);
                }
                if (newsMidCellStyle != null) {
                    s.merge(newsMidCellStyle);
                }
                selStyleId = sf.addStyle(s);

                found = true;
                selStyleId2 = borderIds != null ? borderIds[0] : -1;
                selNote = labels == null ? null : labels[0];
            }
        }
        if (left) {
            if (edit != null) {
                edit.addEdit(new CellRangeUndo(sheet, left2 + 1, t, r, b));
            }
            for (int i = left2 + 1; i <= r; ++i) {
                for (int j = t; j <= b; ++j) {
                    int newStyle = -1;
                    if (notes != null && styleManager != null) {
                        newStyle = styleManager.getStyleId(notes[j - t]);
                    }
                    if (borderRefs[j - t] <= 0 && newStyle <= 0) continue;
                    CellStyle2 regularFont = borderIds != null ? sf.getStyle(borderIds[1]) : null;
                    CellStyle2 newsMidCellStyle = sf.getStyle(borderRefs[j - t]);
                    CellStyle2 cellStyle2 = sf.getStyle(newStyle);
                    CellStyle2 mainCell = sf.fetchStyle(sheet.getCellStyleId(i, j), true);
                    CellStyle2 leftCell = sf.fetchStyle(sheet.getCellStyleId(i - 1, j), true);
                    CellStyle2 news = new CellStyle2(sheet);
                    if (mainCell != null) {
                        news.merge(mainCell);
                    }
                    news.merge(cellStyle2);
                    // While deferUpdates is set, the left border is dropped from a copy of the row
                    // style, unless borderIds[5] names a style that has its own left border. The
                    // shared style in the table is not modified.
                    if (deferUpdates && newsMidCellStyle != null && newsMidCellStyle.hasLeftBorder) {
                        newsMidCellStyle = (CellStyle2) newsMidCellStyle.clone();
                        if (borderIds != null && borderIds.length >= 6 && borderIds[5] > 0) {
                            CellStyle2 news2 = sf.fetchStyle(borderIds[5], true);
                            if (!news2.hasLeftBorder || news2.leftBorderStyle == -1) {
                                newsMidCellStyle.removeLeftBorder();
                            }
                        } else {
                            newsMidCellStyle.removeLeftBorder();
                        }
                    }
                    // carry the neighbouring cell's top and bottom borders over
                    if (leftCell != null) {
                        CellStyle2 addedCell = null;
                        if (leftCell.hasTopBorder && leftCell.topBorderStyle != -1) {
                            if (addedCell == null) {
                                addedCell = new CellStyle2(sheet);
                            }
                            addedCell.hasTopBorder = true;
                            addedCell.topBorderStyle = leftCell.topBorderStyle;
                            addedCell.topBorderWidth = leftCell.topBorderWidth;
                            addedCell.topBorderColor = leftCell.topBorderColor;
                        }
                        if (leftCell.hasBottomBorder && leftCell.bottomBorderStyle != -1) {
                            if (addedCell == null) {
                                addedCell = new CellStyle2(sheet);
                            }
                            addedCell.hasBottomBorder = true;
                            addedCell.bottomBorderStyle = leftCell.bottomBorderStyle;
                            addedCell.bottomBorderWidth = leftCell.bottomBorderWidth;
                            addedCell.bottomBorderColor = leftCell.bottomBorderColor;
                        }
                        news.merge(addedCell);
                    }
                    news.merge(newsMidCellStyle);
                    // The rightmost column takes a cleared right border only when style
                    // borderIds[1] explicitly clears it.
                    if (i == r && regularFont != null && regularFont.hasRightBorder && regularFont.rightBorderStyle == -1) {
                        news.hasRightBorder = true;
                        news.rightBorderStyle = -1;
                    }
                    sheet.setCellStyleId(i, j, sf.addStyle(news));
                }
            }
        }

        if (top && found && selStyleId > 0) {
            if (edit != null) {
                edit.addEdit(new CellRangeUndo(sheet, l, t, r, top2 - 1));
            }
            for (int j = t; j <= top2 - 1; ++j) {
                for (int k = l; k <= r; ++k) {
                    CellStyle2 regularFont = borderIds != null ? sf.getStyle(borderIds[1]) : null;
                    CellStyle2 newsMidCellStyle = sf.getStyle(selStyleId);
                    CellStyle2 cellStyle2 = sf.getStyle(sheet.getCellStyleId(k, j));
                    CellStyle2 s2 = new CellStyle2(sheet);
                    if (cellStyle2 != null) {
                        s2.merge(cellStyle2);
                    }
                    s2.merge(newsMidCellStyle);
                    // Outer left and right borders are cleared only when no note was chosen and
                    // borderIds[1] is absent or clears that side.
                    if (selNote == null && k == l && (regularFont == null || regularFont.hasLeftBorder && regularFont.leftBorderStyle == -1)) {
                        s2.hasLeftBorder = true;
                        s2.leftBorderStyle = -1;
                    }
                    if (selNote == null && k == r && (regularFont == null || regularFont.hasRightBorder && regularFont.rightBorderStyle == -1)) {
                        s2.hasRightBorder = true;
                        s2.rightBorderStyle = -1;
                    }
                    sheet.setCellStyleId(k, j, sf.addStyle(s2));
                    // The row's reference is overwritten with the chosen style, so later calls
                    // find these rows sharing one style.
                    borderRefs[j - t] = selStyleId2;
                    if (notes == null) continue;
                    notes[j - t] = selNote;
                }
            }
        }

        if (bottom && found && selStyleId > 0) {
            if (edit != null) {
                edit.addEdit(new CellRangeUndo(sheet, l, bottom2 + 1, r, b));
            }
            for (int j = bottom2 + 1; j <= b; ++j) {
                for (int k = l; k <= r; ++k) {
                    CellStyle2 regularFont = borderIds != null ? sf.getStyle(borderIds[1]) : null;
                    CellStyle2 newsMidCellStyle = borderIds != null ? sf.getStyle(borderIds[3]) : null;
                    CellStyle2 cellStyle2 = sf.getStyle(selStyleId);
                    CellStyle2 s2 = sf.getStyle(sheet.getCellStyleId(k, j));
                    CellStyle2 news = new CellStyle2(sheet);
                    // Unlike the header pass, the chosen style goes under the cell's existing
                    // style here, with the existing style merged on top of it.
                    news.merge(cellStyle2);
                    if (s2 != null) {
                        news.merge(s2);
                    }
                    if (selNote == null && k == l && (newsMidCellStyle == null || newsMidCellStyle.hasLeftBorder && newsMidCellStyle.leftBorderStyle == -1)) {
                        news.hasLeftBorder = false;
                        news.leftBorderStyle = -1;
                    }
                    boolean notin = false;
                    // A chosen note whose style has its own right border keeps that border on the
                    // last column.
                    if (selNote != null) {
                        CellStyle2 cs2 = sf.fetchStyle(styleManager.getStyleId(selNote), true);
                        if (cs2 != null && cs2.hasRightBorder && cs2.rightBorderStyle != -1) {
                            notin = true;
                        }
                    }
                    if (!notin && k == r && (regularFont == null || regularFont.hasRightBorder && regularFont.rightBorderStyle == -1)) {
                        news.hasRightBorder = false;
                        news.rightBorderStyle = -1;
                    }
                    sheet.setCellStyleId(k, j, sf.addStyle(news));
                    borderRefs[j - t] = selStyleId2;
                    if (notes == null) continue;
                    notes[j - t] = selNote;
                }
            }
        }
    }
}
