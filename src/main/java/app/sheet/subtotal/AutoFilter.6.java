package app.sheet.subtotal;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.CellOperations;

import app.format2.CellStyle2;
import app.names.DefinedName;
import app.tablestyle.StyleManager;
import sheet.edit.CompoundEdit;

/**
 * 记录区域及其首行、末行和各列的样式；
 */
public class AutoFilter extends DefinedName implements CellOperations {

    SheetModel2 sheet;
    private CellRange selection;
    // 是否有首行
    boolean anchorLeft = true;
    // 是否有末行
    boolean anchorTop;

    // 各列的标题文字
    private String[] cellNames;
    // 首行中各列的样式索引
    private int[] colStyles;
    // 末行中各列的样式索引
    private int[] cachedIndexes;
    // 整个区域、首行、末行的样式索引及各自的边框样式索引
    private int[] borderIds;
    // 中间各行中各列的样式索引
    private int[] borderRefs;
    // 整个区域、首行、末行所用的样式名
    private String[] labels;
    // 中间各行中各列所用的样式名
    private String[] notes;
    private StyleManager filterStyle;

    /**
     * 设置指定区域的单元格的样式；
     *
     * @param firstRow
     *            区域的第一行
     * @param startcol
     *            区域的第一列
     * @param endrow
     *            区域的最后一行
     * @param endcol
     *            区域的最后一列
     * @param newStyle
     *            样式数据对象
     */
    public void applyBorder(int firstRow, int startcol, int endrow,
                            int endcol, CellRange range, CellStyle2 newStyle, CompoundEdit edit) {

        if (newStyle == null)
            return;
        // 该区域是否属于某个筛选区域
        boolean contains = false;
        // contains is set by testing the stored selection, not the range passed in. So it depends
        // only on whether this region lies inside one of the sheet's filter ranges.
        CellRange[] rangeFilter = sheet.getFilterRanges();
        for (int i = 0; i < rangeFilter.length; i++) {
            if (rangeFilter[i].contains(selection)) {
                contains = true;
                break;
            }
        }


        // borderIds holds six slots in pairs. Slot 0 is the whole region's style, 1 its border, 2
        // the first row's style, 3 its border, 4 the last row's style and 5 its border. -1 means
        // nothing is recorded for that slot.
        if (borderIds == null) {
            borderIds = new int[6];
            borderIds = fillInts(borderIds, -1);
        }

        SheetFlags m = sheet.getBook().getStylePool();
        int count = 0;
        // Despite their names, these four flags track the top, bottom, left and right borders.
        // count is the number of edges that are present and not cleared (style -1). Later it
        // decides whether the middle rows drop their edge borders.
        boolean dh_up = newStyle.hasTopBorder && newStyle.topBorderStyle != -1;
        boolean dv_up = newStyle.hasBottomBorder && newStyle.bottomBorderStyle != -1;
        boolean dh_down = newStyle.hasLeftBorder
                && newStyle.leftBorderStyle != -1;
        boolean dv_down = newStyle.hasRightBorder
                && newStyle.rightBorderStyle != -1;
        if (dh_up)
            count++;

        if (dh_down)
            count++;
        if (dv_up)
            count++;
        if (dv_down)
            count++;
        if (edit != null) {
            // Every SettingSwapAction gets a clone of the array, so an undo restores the values
            // from before this call even though the live array is changed in place below.
            edit.addEdit(new SettingSwapAction(this, borderIds.clone(), 15));
        }
        if (contains) {
            if (dh_up || dh_down || dv_up || dv_down) {
                CellStyle2 cellStyle = null;
                // Start from the region's recorded border style if there is one, then merge the
                // new borders over it. Merging into a fresh CellStyle2 leaves the pooled style at
                // borderIds[1] unchanged.
                if (borderIds[1] > -1)
                    cellStyle = m.getStyle(borderIds[1], true);
                CellStyle2 cellStyle1 = new CellStyle2(sheet);
                cellStyle1.merge(cellStyle);
                cellStyle1.merge(newStyle);
                borderIds[1] = m.addStyle(cellStyle1);

            } else if (newStyle.usesNamedStyle) {
                String name = filterStyle.getStyleName(newStyle.namedStyleId);
                if (name != null) {
                    int newMeetIndex = filterStyle.getStyleIndex(name);
                    CellStyle2 style = m.getStyle(newMeetIndex, true);
                    if (style != null) {
                        // Only styles whose flags have bit 8 set replace the region border. A
                        // named style with no edge borders resets slot 1 to -1, so the default
                        // border is used.
                        boolean isCommon = (filterStyle.getStyleFlags(name) & 8) != 0;
                        boolean styleLeft = style.hasLeftBorder && style.leftBorderStyle != -1;
                        boolean styleRight = style.hasRightBorder
                                && style.rightBorderStyle != -1;
                        boolean styleTop = style.hasTopBorder && style.topBorderStyle != -1;
                        boolean styleBottom = style.hasBottomBorder && style.bottomBorderStyle != -1;
                        if (isCommon) {
                            if (!styleLeft && !styleRight && !styleTop && !styleBottom) {
                                // 样式无边框，使用默认边框
                                borderIds[1] = -1;
                            } else {
                                borderIds[1] = m.addStyle(style);
                            }
                        }
                    }
                }
            }
        }

        StyleManager styleManager = (StyleManager) sheet.getBook()
                .getManager(1);
        // labels is created only when a named style is first applied. Later code writes
        // labels[0..2] only under usesNamedStyle, so a null labels is never indexed.
        if (newStyle.usesNamedStyle && labels == null) {
            labels = new String[3];
        }
        // This records borderIds a second time, after the filter-range branch may already have
        // changed slot 1. Undoing both entries returns slot 1 to its value before the call.
        if (edit != null) {
            edit.addEdit(new SettingSwapAction(this, borderIds.clone(), 15));
            if (labels != null)
                edit.addEdit(new SettingSwapAction(this, labels.clone(), 18));
        }
        int first = selection.getStartRow();
        int startCol = selection.getStartColumn();
        int end = selection.getEndRow();
        int endCol = selection.getEndColumn();
        // 设置的区域与本区域相交
        if (range.intersects(selection)) {
            int index = 1;
            // Index 1 is the region-wide border slot. The clone lets the edge edits below build a
            // new pooled style instead of changing the one already shared at that index.
            CellStyle2 cellStyle = m.getStyle(borderIds[index], true);
            if (cellStyle == null) {
                cellStyle = new CellStyle2(sheet);
            }
            CellStyle2 cellStyle1 = (CellStyle2) cellStyle.clone();

            if (range.contains(selection)) {
                // 单列且跨越全部行：处理左右边框
                if (!newStyle.usesNamedStyle && (firstRow == first
                        && endrow == end
                        && startcol == endcol)) {
                    CellStyle2 cellStyle2 = null;
                    if (startcol == startCol) {
                        cellStyle2 = new CellStyle2(sheet);
                        cellStyle2.hasLeftBorder = newStyle.hasLeftBorder;
                        cellStyle2.leftBorderColor = newStyle.leftBorderColor;
                        cellStyle2.leftBorderStyle = newStyle.leftBorderStyle;
                        cellStyle2.leftBorderWidth = newStyle.leftBorderWidth;
                        cellStyle1.applyLeftBorder(cellStyle2);
                        // The border now lives in the region record, so the cell-level left border
                        // on that column is cleared with style -1. borderMask 4 limits the write
                        // to the left edge.
                        if (newStyle.hasLeftBorder) {
                            CellStyle2 underNewStyle = new CellStyle2(
                                    sheet);
                            underNewStyle.hasLeftBorder = true;
                            underNewStyle.leftBorderStyle = -1;
                            underNewStyle.borderMask = 4;
                            sheet.setRangeStyle(first, startcol, end, startcol,
                                    underNewStyle, edit);
                        }

                    }

                    if (startcol == endCol) {
                        cellStyle2 = new CellStyle2(sheet);
                        cellStyle2.hasRightBorder = newStyle.hasRightBorder;
                        cellStyle2.rightBorderColor = newStyle.rightBorderColor;
                        cellStyle2.rightBorderStyle = newStyle.rightBorderStyle;
                        cellStyle2.rightBorderWidth = newStyle.rightBorderWidth;
                        cellStyle1.applyRightBorder(cellStyle2);
                        // Same as the left edge: the column's own right border is cleared so that
                        // only the recorded border draws. borderMask 8 selects the right edge.
                        if (newStyle.hasRightBorder) {

                            CellStyle2 underNewStyle = new CellStyle2(
                                    sheet);
                            underNewStyle.hasRightBorder = true;
                            underNewStyle.rightBorderStyle = -1;
                            underNewStyle.borderMask = 8;
                            sheet.setRangeStyle(first, startcol, end, startcol,
                                    underNewStyle, edit);
                        }
                    }
                    // cellStyle2 is non-null only if an edge column matched. Otherwise the pool is
                    // not touched.
                    if (cellStyle2 != null) {
                        borderIds[index] = m.addStyle(cellStyle1);
                    }
                }
                // 单行且跨越全部列：处理上下边框
                if (!newStyle.usesNamedStyle && (startcol == startCol
                        && endCol == endcol && firstRow == endrow)) {
                    CellStyle2 cellStyle2 = null;
                    if (firstRow == end) {
                        cellStyle2 = new CellStyle2(sheet);
                        cellStyle2.hasBottomBorder = newStyle.hasBottomBorder;
                        cellStyle2.bottomBorderColor = newStyle.bottomBorderColor;
                        cellStyle2.bottomBorderStyle = newStyle.bottomBorderStyle;
                        cellStyle2.bottomBorderWidth = newStyle.bottomBorderWidth;
                        cellStyle1.applyBottomBorder(cellStyle2);
                        if (newStyle.hasBottomBorder) {

                            CellStyle2 underNewStyle = new CellStyle2(
                                    sheet);
                            underNewStyle.hasBottomBorder = true;
                            underNewStyle.bottomBorderStyle = -1;
                            // borderMask values follow one scheme: 1 top, 2 bottom, 4 left, 8
                            // right. Each clears only that edge on the cells.
                            underNewStyle.borderMask = 2;
                            sheet.setRangeStyle(firstRow, startCol, firstRow,
                                    endCol, underNewStyle, edit);
                        }
                    }
                    if (firstRow == first) {
                        cellStyle2 = new CellStyle2(sheet);
                        cellStyle2.hasTopBorder = newStyle.hasTopBorder;
                        cellStyle2.topBorderColor = newStyle.topBorderColor;
                        cellStyle2.topBorderStyle = newStyle.topBorderStyle;
                        cellStyle2.topBorderWidth = newStyle.topBorderWidth;
                        cellStyle1.applyTopBorder(cellStyle2);
                        if (newStyle.hasTopBorder) {

                            CellStyle2 underNewStyle = new CellStyle2(
                                    sheet);
                            underNewStyle.hasTopBorder = true;
                            underNewStyle.topBorderStyle = -1;
                            underNewStyle.borderMask = 1;
                            sheet.setRangeStyle(firstRow, startCol, firstRow,
                                    endCol, underNewStyle, edit);
                        }
                    }
                    if (cellStyle2 != null) {
                        borderIds[index] = m.addStyle(cellStyle1);
                    }
                }
            }

            // 设置的区域覆盖整个区域
            if (firstRow <= first && startcol <= startCol && endrow >= end && endcol >= endCol) {

                if (!newStyle.isBorderOnly() && anchorLeft) {
                    borderIds[3] = -1;

                }
                if (newStyle.usesNamedStyle && styleManager != null) {
                    labels[0] = styleManager.getStyleName(newStyle.namedStyleId);
                    int selectStyleIndex = styleManager.getStyleIndex(labels[0]);
                    // Merging happens only when both indexes are above 0. An index of 0, like -1,
                    // is treated as no style here.
                    if (selectStyleIndex > 0 && borderIds[0] > 0) {
                        CellStyle2 style1 = m.getStyle(borderIds[0]);
                        CellStyle2 style2 = m.getStyle(selectStyleIndex);
                        style1 = mergeStyle(style1, style2);
                        borderIds[0] = m.addStyle(style1);

                    }
                    // 两者都只有边框，设置默认边框
                    if (selectStyleIndex > 0 && borderIds[1] > 0
                            && m.getStyle(borderIds[1]).isBorderOnly()
                            && m.getStyle(selectStyleIndex).isBorderOnly())
                        borderIds[1] = -1;
                } else {
                    CellStyle2 firstStyle2 = m
                            .getStyle(borderIds[0]);
                    if (firstStyle2 == null) {
                        firstStyle2 = new CellStyle2(sheet);
                    }

                    CellStyle2 style1 = (CellStyle2) firstStyle2.clone();
                    if (!newStyle.isBorderOnly()) {
                        style1.merge(newStyle);
                        borderIds[0] = m.addStyle(style1);
                        // A fill-only style (every edge style -1) is also merged into the region
                        // border and stored as the last-row border. This keeps slots 1 and 5 in
                        // step with the new non-border settings.
                        if (borderIds != null && borderIds.length > 2
                                && borderIds[1] > 0
                                && newStyle.bottomBorderStyle == -1
                                && newStyle.topBorderStyle == -1
                                && newStyle.leftBorderStyle == -1
                                && newStyle.rightBorderStyle == -1) {
                            cellStyle1.merge(newStyle);
                            borderIds[1] = m.addStyle(cellStyle1);
                            borderIds[5] = m.addStyle(newStyle);
                        }
                    } else if (firstRow == first && startcol == startCol && endrow == end && endcol == endCol) {
                        // 四周都有边框
                        if (newStyle.hasBottomBorder && newStyle.hasTopBorder && newStyle.hasLeftBorder && newStyle.hasRightBorder) {
                            if (newStyle.bottomBorderStyle != -1 && newStyle.topBorderStyle != -1 && newStyle.leftBorderStyle != -1 && newStyle.rightBorderStyle != -1) {
                                cellStyle1.merge(newStyle);
                                borderIds[1] = m.addStyle(cellStyle1);

                                // The outer edges move into borderIds[1], so the matching cell
                                // borders along each side of the region are cleared. Without this
                                // they would draw twice.
                                CellStyle2 ca = new CellStyle2(sheet);
                                ca.hasLeftBorder = true;
                                ca.leftBorderStyle = -1;
                                ca.borderMask = 4;
                                sheet.setRangeStyle(first, startCol, end,
                                        startCol, ca, edit);

                                ca = new CellStyle2(sheet);
                                ca.hasRightBorder = true;
                                ca.rightBorderStyle = -1;
                                ca.borderMask = 8;
                                sheet.setRangeStyle(first, endCol, end,
                                        endCol, ca, edit);

                                ca = new CellStyle2(sheet);
                                ca.hasBottomBorder = true;
                                ca.bottomBorderStyle = -1;
                                ca.borderMask = 2;
                                sheet.setRangeStyle(end, startCol, end, endCol,
                                        ca, edit);
                                borderIds[5] = m.addStyle(newStyle);

                                ca = new CellStyle2(sheet);
                                ca.hasTopBorder = true;
                                ca.topBorderStyle = -1;
                                ca.borderMask = 1;
                                sheet.setRangeStyle(first, startCol, first, endCol,
                                        ca, edit);

                            }
                        }
                    }
                }
            }
        }
        // 首行
        if (anchorLeft) {
            // With a last row, the last data row is end - 1. A range reaching that row from above
            // the region counts as covering the first row for naming purposes.
            int newFirst = anchorTop ? end - 1 : end;
            if (((endrow == first)
                    || (endrow >= newFirst && first >= firstRow))
                    && startcol <= startCol && endcol >= endCol) {
                if (newStyle.usesNamedStyle && styleManager != null) {
                    labels[1] = styleManager.getStyleName(newStyle.namedStyleId);
                }
            }

            // This first-row block applies when the range ends on the first row, or covers from at
            // or above the first row down to the region's end.
            if ((endrow == first)
                    || (endrow >= end && first >= firstRow)) {
                if ((startcol <= startCol && endcol >= endCol)) {
                    if (newStyle.usesNamedStyle && styleManager != null) {
                        labels[1] = styleManager.getStyleName(newStyle.namedStyleId);
                        int selectStyleIndex = styleManager.getStyleIndex(labels[1]);
                        if (selectStyleIndex > 0 && borderIds[2] > 0) {
                            CellStyle2 style1 = m.getStyle(borderIds[2]);
                            CellStyle2 style2 = m.getStyle(selectStyleIndex);
                            style1 = mergeStyle(style1, style2);
                            borderIds[2] = m.addStyle(style1);

                        }
                        // 两者都只有边框，设置默认边框
                        if (selectStyleIndex > 0 && borderIds[3] > 0
                                && m.getStyle(borderIds[3]).isBorderOnly()
                                && m.getStyle(selectStyleIndex)
                                .isBorderOnly())
                            borderIds[3] = -1;
                    } else {
                        CellStyle2 otherStyle = m
                                .getStyle(borderIds[2]);

                        if (otherStyle == null) {
                            otherStyle = new CellStyle2(sheet);
                        }

                        CellStyle2 style1 = (CellStyle2) otherStyle.clone();
                        style1.merge(newStyle);
                        // The first-row style slot holds no borders. Its borders live in slot 3,
                        // so all four edges are stripped before pooling.
                        style1.hasBottomBorder = false;
                        style1.hasTopBorder = false;

                        style1.hasRightBorder = false;
                        style1.hasLeftBorder = false;
                        style1.bottomBorderStyle = -1;
                        style1.topBorderStyle = -1;

                        style1.leftBorderStyle = -1;
                        style1.rightBorderStyle = -1;
                        borderIds[2] = m.addStyle(style1);

                        CellStyle2 otherStyle1 = m
                                .getStyle(borderIds[3]);

                        // The first-row border is updated when the new style has a bottom border,
                        // or when the range covers the region and a border is already recorded.
                        if ((newStyle.hasBottomBorder && newStyle.bottomBorderStyle != -1)
                                || (range.contains(selection) && otherStyle1 != null)) {
                            if (otherStyle1 != null) {
                                otherStyle1.merge(newStyle);
                                borderIds[3] = m.addStyle(otherStyle1);
                            } else {
                                CellStyle2 style2 = (CellStyle2) newStyle.clone();
                                borderIds[3] = m.addStyle(style2);
                            }
                        }
                    }
                } else {
                    if (edit != null) {
                        // This passes colStyles itself, not a clone, unlike the other undo
                        // records.
                        edit.addEdit(new SettingSwapAction(this, colStyles, 13));
                    }
                    // For a partial-width range, each column's first-row style is stored per
                    // column. An index is the column minus startCol; for example, with the region
                    // at columns 3..7, column 5 maps to colStyles[2].
                    if (!newStyle.isBorderOnly() || !selection.contains(range)) {
                        int s = startcol > startCol ? startcol : startCol;
                        int e = endcol > endCol ? endCol : endcol;
                        // The array is rebuilt at -1 whenever the region's width has changed, so
                        // stale per-column indexes are dropped.
                        if (colStyles == null
                                || colStyles.length != endCol - startCol + 1) {
                            colStyles = new int[endCol - startCol + 1];

                            colStyles = fillInts(colStyles, -1);
                        }
                        for (int i = s; i <= e; i++) {
                            CellStyle2 itemStyle1 = m
                                    .getStyle(colStyles[i - startCol]);
                            if (itemStyle1 == null) {
                                itemStyle1 = new CellStyle2(sheet);
                            }

                            CellStyle2 style1 = (CellStyle2) itemStyle1.clone();
                            style1.merge(newStyle);
                            colStyles[i - startCol] = m.addStyle(style1);
                        }
                    }
                }
            }
        }
        // 末行
        if (anchorTop && endrow == end) {
            if ((startcol <= startCol && endcol >= endCol)) {
                if (newStyle.usesNamedStyle && styleManager != null) {
                    labels[2] = styleManager.getStyleName(newStyle.namedStyleId);
                    int selectStyleIndex = styleManager.getStyleIndex(labels[2]);
                    if (selectStyleIndex > 0 && borderIds[4] > 0) {
                        CellStyle2 style1 = m.getStyle(borderIds[4]);
                        CellStyle2 style2 = m.getStyle(selectStyleIndex);
                        style1 = mergeStyle(style1, style2);
                        borderIds[4] = m.addStyle(style1);

                    }
                    // 两者都只有边框，设置默认边框
                    if (selectStyleIndex > 0 && borderIds[5] > 0
                            && m.getStyle(borderIds[5]).isBorderOnly()
                            && m.getStyle(selectStyleIndex).isBorderOnly())
                        borderIds[5] = -1;
                } else {
                    CellStyle2 oldStyle = m.getStyle(borderIds[4]);

                    if (oldStyle == null) {
                        oldStyle = new CellStyle2(sheet);
                    }

                    CellStyle2 style1 = (CellStyle2) oldStyle.clone();
                    style1.merge(newStyle);
                    // The last-row style keeps its left and right borders, but its top and bottom
                    // are stripped. A top border goes to slot 5 instead.
                    style1.hasBottomBorder = false;
                    style1.hasTopBorder = false;
                    style1.bottomBorderStyle = -1;
                    style1.topBorderStyle = -1;

                    borderIds[4] = m.addStyle(style1);

                    if (newStyle.hasTopBorder && newStyle.topBorderStyle != -1) {
                        borderIds[5] = m
                                .addStyle(newStyle);
                    }
                }
            } else if (!newStyle.isBorderOnly() || !selection.contains(range)) {
                int s = startcol > startCol ? startcol : startCol;
                int e = endcol > endCol ? endCol : endcol;
                if (cachedIndexes == null
                        || cachedIndexes.length != endCol - startCol + 1) {
                    cachedIndexes = new int[endCol - startCol + 1];

                    cachedIndexes = fillInts(cachedIndexes, -1);
                }
                for (int i = s; i <= e; i++) {
                    CellStyle2 itemStyle1 = m
                            .getStyle(cachedIndexes[i - startCol]);
                    if (itemStyle1 == null) {
                        itemStyle1 = new CellStyle2(sheet);
                    }

                    // No clone is made here; itemStyle1 is merged and then pooled.
                    itemStyle1.merge(newStyle);
                    cachedIndexes[i - startCol] = m.addStyle(itemStyle1);
                }
            }
        }

        // 中间各行
        int righFirstRow = anchorLeft ? first + 1 : first;
        int rightEndRow = anchorTop ? end - 1 : end;
        if (firstRow <= righFirstRow && endrow >= rightEndRow) {
            boolean requireLeft = false, requireRight = false, requireDown = false, requireUp = false;

            // A single-column range on the region's right or left edge sets the require flags,
            // which decide whether the edge-only path below is taken.
            if (startcol == endcol && startcol == endCol && newStyle.hasRightBorder
                    && newStyle.rightBorderStyle != -1)
                requireLeft = true;
            if (startcol == endcol && startcol == startCol && newStyle.hasLeftBorder
                    && newStyle.leftBorderStyle != -1)
                requireRight = true;
            if (startcol == endcol && startcol == startCol && newStyle.hasTopBorder
                    && newStyle.topBorderStyle != -1)
                requireDown = true;
            if (startcol == endcol && startcol == startCol && newStyle.hasBottomBorder
                    && newStyle.bottomBorderStyle != -1)
                requireUp = true;
            int row = anchorLeft ? first + 1 : first;
            int rowEnd = anchorTop ? end - 1 : end;
            int cstart = startcol < startCol ? startCol : startcol;
            int cend = endcol > endCol ? endCol : endcol;
            // The header texts are reloaded when missing or when the column count has changed.
            // Their length sizes borderRefs and notes.
            if (cellNames == null || cellNames.length != selection.getColumnCount()) {
                cellNames = getHeaderTexts();
            }
            if (newStyle != null) {
                // This edge-only path records only the first clamped column and then returns, so
                // the per-column loop below is skipped.
                if (range.contains(selection) && (requireLeft || requireRight)) {
                    if (requireDown || requireUp) {
                        if (edit != null) {
                            edit.addEdit(new SettingSwapAction(this, borderRefs == null ? null
                                    : borderRefs.clone(), 14));
                            edit.addEdit(new SettingSwapAction(this, notes == null ? null
                                    : notes.clone(), 17));
                        }

                        if (borderRefs == null) {
                            borderRefs = new int[cellNames.length];
                            borderRefs = fillInts(borderRefs, -1);
                        }
                        CellStyle2 otherStyle = m
                                .getStyle(borderRefs[cstart - startCol]);
                        if (otherStyle == null) {
                            otherStyle = new CellStyle2(sheet);
                        }

                        CellStyle2 style1 = (CellStyle2) otherStyle.clone();
                        style1.merge(newStyle);
                        if (requireLeft) {
                            style1.hasRightBorder = true;
                            style1.rightBorderStyle = -1;
                            style1.borderMask = 8;
                        }
                        if (requireRight) {
                            style1.hasLeftBorder = true;
                            style1.leftBorderStyle = -1;
                            style1.borderMask = 4;
                        }
                        boolean hasBottom = false;
                        if (borderIds != null) {
                            CellStyle2 borderStyle = m.getStyle(borderIds[1], true);
                            if (borderStyle != null
                                    && borderStyle.hasBottomBorder
                                    && borderStyle.bottomBorderStyle != -1) {
                                hasBottom = true;
                            }
                        }
                        // A bottom border is cleared here unless the region border itself already
                        // has one.
                        if (style1.hasBottomBorder && style1.bottomBorderStyle != -1 && !hasBottom) {
                            style1.bottomBorderStyle = -1;
                            style1.borderMask = 2;
                        }
                        borderRefs[cstart - startCol] = m.addStyle(style1);
                    }
                    return;
                }
                if (edit != null) {
                    edit.addEdit(new SettingSwapAction(this, borderRefs == null ? null
                            : borderRefs.clone(), 14));
                    edit.addEdit(new SettingSwapAction(this, notes == null ? null
                            : notes.clone(), 17));
                }

                if (borderRefs == null) {
                    borderRefs = new int[cellNames.length];
                    borderRefs = fillInts(borderRefs, -1);
                }
                if (newStyle.usesNamedStyle && notes == null) {
                    notes = new String[cellNames.length];
                }
                for (int i = cstart; i <= cend; i++) {
                    if (newStyle.usesNamedStyle && styleManager != null) {
                        notes[i - startCol] = styleManager
                                .getStyleName(newStyle.namedStyleId);
                        int selectStyleIndex = styleManager
                                .getStyleIndex(notes[i - startCol]);
                        if (selectStyleIndex > 0
                                && borderRefs[i - startCol] > 0) {
                            CellStyle2 style1 = m.getStyle(borderRefs[i - startCol]);
                            CellStyle2 style2 = m.getStyle(selectStyleIndex);
                            style1 = mergeStyle(style1, style2);
                            borderRefs[i - startCol] = m.addStyle(style1);
                        }

                    } else {
                        CellStyle2 otherStyle = m
                                .getStyle(borderRefs[i - startCol]);
                        if (otherStyle == null) {
                            otherStyle = new CellStyle2(sheet);
                        }

                        CellStyle2 style1 = (CellStyle2) otherStyle.clone();

                        style1.merge(newStyle);
                        boolean hasBorder = false;
                        CellStyle2 borderStyle = null;
                        if (borderIds != null) {
                            borderStyle = m.getStyle(borderIds[1], true);
                            if (borderStyle != null
                                    && borderStyle.hasBottomBorder
                                    && borderStyle.bottomBorderStyle != -1) {
                                hasBorder = true;
                            }
                        }

                        // Inside a filter range, a style setting at most one edge and no diagonal
                        // loses all four cell edges. The outer columns also defer to the region's
                        // left and right borders.
                        if (contains) {
                            // 无斜线且最多设置了一条边框时，去掉四周边框
                            if (((!newStyle.hasDiagonalDown || newStyle.diagonalDownStyle == -1) && (!newStyle.hasDiagonalUp || newStyle.diagonalUpStyle == -1)) &&
                                    count <= 1) {
                                if (style1.hasBottomBorder) {
                                    style1.hasBottomBorder = false;
                                    style1.bottomBorderStyle = -1;
                                }
                                if (style1.hasTopBorder) {
                                    style1.hasTopBorder = false;
                                    style1.topBorderStyle = -1;
                                }
                                if (style1.hasLeftBorder) {
                                    style1.hasLeftBorder = false;
                                    style1.leftBorderStyle = -1;
                                }
                                if (style1.hasRightBorder) {
                                    style1.hasRightBorder = false;
                                    style1.rightBorderStyle = -1;
                                }
                            }

                            if (i == startCol && borderStyle != null) {
                                if (borderStyle.hasLeftBorder
                                        && borderStyle.leftBorderStyle != -1) {
                                    style1.resetLeftBorder();
                                }
                            }
                            if (i == endCol && borderStyle != null) {
                                if (borderStyle.hasRightBorder
                                        && borderStyle.rightBorderStyle != -1) {
                                    style1.resetRightBorder();
                                }
                            }
                        }
                        borderRefs[i - startCol] = m.addStyle(style1);
                    }
                }
                // Every path that reaches the middle rows ends the method here.
                return;
            }
        }
    }

    // src不是"常规"样式时返回dest与src合并后的样式，否则返回src
    private CellStyle2 mergeStyle(CellStyle2 dest,  CellStyle2 src) {
        String meetStyleName = ((StyleManager) sheet.getBook().getManager(1)).getStyleName(src.namedStyleId);
        // This compares string references, not contents, so the else branch runs only when the
        // name is the very same string object as the literal; an equal but distinct string still
        // takes the merge branch.
        if (meetStyleName != "\u5e38\u89c4") {
            CellStyle2 result = (CellStyle2) dest.clone();
            result.merge(src);
            return result;
        } else {
            return src;
        }
    }

    /**
     * 去除target中与source相同的设置
     */
    private CellStyle2 stripMatchingBorder(CellStyle2 target, CellStyle2 source) {
        if (source.hasPattern) {
            if (source.pattern == null && target.pattern == null) {
                target.hasPattern = false;
            }
            if (source.pattern != null && source.pattern.equals(target.pattern)) {
                target.hasPattern = false;
                target.pattern = null;
            }
        }
        if (source.hasAlignment() && source.alignment == target.alignment) {
            target.alignmentSet = false;
            target.alignment = 0;
        }
        return target;
    }

    /**
     * 清除指定区域内记录的样式；
     *
     * @param firstRow
     *            区域的第一行
     * @param startcol
     *            区域的第一列
     * @param endrow
     *            区域的最后一行
     * @param endcol
     *            区域的最后一列
     */
    public void clearBorder(int firstRow, int startcol, int endrow,
                            int endcol, CompoundEdit edit) {
        // There is nothing to clear until applyBorder has created the slots.
        if (borderIds == null)
            return;

        if (edit != null) {
            edit.addEdit(new SettingSwapAction(this, borderIds.clone(), 15));
            if (labels != null)
                edit.addEdit(new SettingSwapAction(this, labels.clone(), 18));
        }

        int first = selection.getStartRow();
        int startCol = selection.getStartColumn();
        int end = selection.getEndRow();
        int endCol = selection.getEndColumn();
        // 首行
        if (anchorLeft && firstRow <= first && endrow == first) {
            if (startcol <= startCol && endcol >= endCol) {
                borderIds[2] = -1;
                if (labels != null)
                    labels[1] = null;
            }
        }
        // 末行
        if (anchorTop && firstRow == end && endrow >= end) {
            if (startcol <= startCol && endcol >= endCol) {
                borderIds[4] = -1;
                if (labels != null)
                    labels[2] = null;
            }
        }
        // 中间各行
        int righFirstRow = anchorLeft ? first + 1 : first;
        int rightEndRow = anchorTop ? end - 1 : end;
        if (firstRow <= righFirstRow && endrow >= rightEndRow && startcol <= endCol && endcol >= startCol) {
            // If borderRefs was sized for a different width, the column indexes would not line up,
            // so nothing is cleared.
            if (borderRefs == null || borderRefs.length != endCol - startCol + 1)
                return;
            if (edit != null) {
                edit.addEdit(new SettingSwapAction(this, borderRefs.clone(), 14));
            }
            // The loop is clamped to the columns the range and the region share. Each maps to
            // index i - startCol.
            int s = startcol > startCol ? startcol : startCol;
            int e = endcol < endCol ? endcol : endCol;
            for (int i = s; i <= e; i++) {
                borderRefs[i - startCol] = -1;
                if (notes != null)
                    notes[i - startCol] = null;
            }
        }
    }

}
