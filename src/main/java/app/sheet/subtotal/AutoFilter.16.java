package app.sheet.subtotal;

import app.format2.CellStyle2;
import app.task.CellRangeUndo;
import app.names.DefinedName;
import app.tablestyle.StyleManager;
import sheet.edit.CompoundEdit;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.CellOperations;
import emo.system.MessageBox;
import java.util.Vector;

public class AutoFilter extends DefinedName implements CellOperations {

    SheetModel2 sheet;

    private CellRange selection;

    boolean anchorLeft = true;

    boolean anchorTop;

    boolean horizontalRepeat;

    boolean autoFit = true;

    boolean anchorRight;

    boolean anchorBottom;

    TableStyleManager cache;

    boolean enabled = true;

    TableStyle editor = null;

    private CellData[] filterItems;

    private int[] borderIds;

    int cacheKey = -1;

    public SheetGrid attributeHolder;

    private StyleManager filterStyle;

    boolean autoFit2 = true;

    /**
     * Moves the last row down one while down is true, marking it as the total row and moving
     * objects of type 46 along; returns false if merged cells are in the way or the shift cannot
     * be made. With down false nothing changes and true is returned.
     */
    public boolean shiftCells(boolean down, CompoundEdit edit) {
        int row = selection.getEndRow();
        int firstCol = selection.getStartColumn();
        int lastCol = selection.getEndColumn();
        // The start row read here is unused; the same value is read again further down.
        selection.getStartRow();
        boolean keepHeaderStyle;
        if (down) {
            CellRange backup = selection;
            // A merged range crossing the row below stops the move with a message and changes
            // nothing.
            if(hasOverlap(row + 1, firstCol, row + 1, lastCol, true)){
                MessageBox.showMessage("w11417");
                return false;
            }
            // If the row below holds data, or an object of type 46 lies within the table plus one
            // row, the cells must shift; the table cannot simply grow into that row.
            keepHeaderStyle = findFirstOccupiedRow(row + 1, firstCol, row + 1, lastCol) != -1 || sheet.getBook().findObject(sheet, new CellRange(selection.getStartRow(), firstCol, row + 1, lastCol), 46, false) != null;
            // When a shift is not possible or fails, the table instead takes over the empty row
            // below, recording an undo for the old range first.
            if(hasOverlap(row + 2, firstCol, 1048575, lastCol, true) || !shiftRangeWithOptions(3, row, firstCol, row, lastCol, edit, keepHeaderStyle, false, true)){
                if(keepHeaderStyle){
                    return false;
                }
                if(edit != null){
                    edit.addEdit(new SettingSwapAction(this, selection, 0));
                }
                selection.setEndRow(row + 1);
                // Extends borders and attributes over the new last row; the count is the table
                // width, e.g. columns 2..5 give 4.
                applyBorderRange(false, false, true, 1, 0, 0, edit, lastCol - firstCol + 1);
                applyRangeAttrs(edit, true);
            }
            int left = selection.getStartColumn();
            int top = selection.getEndRow();
            if(edit != null)
                edit.addEdit(new CellRangeUndo(sheet, top, left, top, lastCol));
            // filterItems is indexed from the first column, so it must hold at least lastCol -
            // left + 1 entries; null entries leave their cells unchanged.
            if(filterItems != null){
                for(int i = left; i <= lastCol; i++){
                    if(filterItems[i - left] != null){
                        sheet.setCellContent(top, i, filterItems[i - left].getContent());
                        sheet.setCellAttributes(top, i, filterItems[i - left].getAttributes());
                    }
                }
            }
            // The old anchorTop value is recorded for undo before it is overwritten.
            if(edit != null)
                edit.addEdit(new SettingSwapAction(this, anchorTop, 2));
            anchorTop = down;
            refreshRange(selection);
            SheetModel2[] sheets = {sheet};
            CellRange[] destRanges = {new CellRange(selection.getLastRow(), selection.getFirstColumn(), selection.getLastRow(), selection.getLastColumn())};
            // Objects anchored to the old range follow to the new last row.
            sheet.getBook().moveObjects(sheets, destRanges, sheets, new CellRange[]{backup}, "S", 46, false, edit);
            sheet.markChanged(selection.getFirstRow(), selection.getFirstColumn(), selection.getLastRow(), selection.getLastColumn(), 0x100000000000L);
        }
        return true;
    }

    /**
     * True when a merged range crosses the given block without matching its column span; ranges
     * are checked from last to first.
     */
    private boolean hasOverlapRange(int firstRow, int firstCol, int lastRow, int lastCol) {
        Vector list = sheet.getMergedRanges();
        if (list == null) {
            return false;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            CellRange range = (CellRange) list.get(i);
            int cmp = compareRange(range, firstRow, firstCol, lastRow, lastCol);
            // Result codes 2 and 0 from compareRange are each treated as a crossing unless the
            // merged range's columns fit.
            if (cmp == 2) {
                if (firstCol != range.getFirstColumn() || lastCol != range.getLastColumn()) {
                    return true;
                }
            } else if (cmp == 0 && (range.getStartColumn() < firstCol || range.getEndColumn() > lastCol)) {
                return true;
            }
        }
        return false;
    }

    public boolean getVertical() {
        return anchorTop;
    }

    public boolean getHorizontalRepeat() {
        return horizontalRepeat;
    }

    public boolean getVerticalRepeat() {
        return autoFit;
    }

    public boolean getRightEdge() {
        return anchorRight;
    }

    public boolean getBottomEdge() {
        return anchorBottom;
    }

    public boolean hasListener() {
        if (attributeHolder != null) {
            return true;
        }
        return false;
    }

    @Override
    public CellStyle2 resolveBounds(SheetModel2 sheet, int row, int col, CellStyle2 result) {
        CellStyle2 autoStyle = buildStyleAt(row, col);
        CellStyle2 rawExisting = sheet.getBook().getStylePool().getCellStyle(sheet.getCellStyleIndex(row, col), true);
        if (filterStyle == null) {
            filterStyle = (StyleManager) sheet.getBook().getManager(1);
        }
        boolean autoFiltered = false;
        if (rawExisting == null) {
            CellStyle2 normalStyle = sheet.getBook().getStylePool().getStyle(filterStyle.getStyleIndex("常规"));
            if (normalStyle != null) {
                rawExisting = new CellStyle2(sheet);
                rawExisting.horizontalAlign = normalStyle.horizontalAlign;
                rawExisting.horizontalAlignSet = normalStyle.horizontalAlignSet;
                rawExisting.verticalAlign = normalStyle.verticalAlign;
                rawExisting.verticalAlignSet = normalStyle.verticalAlignSet;
                rawExisting.wrapText = normalStyle.wrapText;
                rawExisting.wrapTextSet = normalStyle.wrapTextSet;
                rawExisting.indent = normalStyle.indent;
                rawExisting.indentSet = normalStyle.indentSet;
                autoFiltered = true;
            }
        }
        // With no target object, one style alone is returned as is and is not copied.
        if (result == null) {
            if (autoStyle == null) {
                return rawExisting;
            }
            if (rawExisting == null) {
                return autoStyle;
            }
            result = new CellStyle2(sheet);
        }
        if (autoStyle == null) {
            result.merge(rawExisting);
        } else if (rawExisting == null) {
            result.merge(autoStyle);
        } else {
            CellStyle2 existingClone = (CellStyle2) rawExisting.clone();
            CellStyle2 normalStyle = sheet.getBook().getStylePool().getStyle(filterStyle.getStyleIndex("常规"));
            if ((rawExisting.fontSet  || rawExisting.hasFontAttributes()) && normalStyle != null) {
                stripMatchingBorder(existingClone, normalStyle);
            }
            if (existingClone.font == null && existingClone.fontSet) {
                existingClone.fontSet = false;
            }
            result.merge(autoStyle);
            result.merge(existingClone);
            // Bold and italic from the table style stay on even when the cell's own style clears
            // them.
            if (autoStyle.bold && !result.bold) {
                result.bold = true;
            }
            if (autoStyle.italic && !result.italic) {
                result.italic = true;
            }
            // autoFiltered marks a style built from "常规", which does not carry a font, so the font
            // choice between cell and "常规" is skipped.
            if (rawExisting.font != null && normalStyle.font == null && !autoFiltered) {
                result.font = rawExisting.font;
            }
            if (rawExisting.font == null && normalStyle.font != null && !autoFiltered) {
                result.font = normalStyle.font;
            }
            if (rawExisting.fillSet && !rawExisting.fillColorSet) {
                result.applyFillColor(autoStyle);
            }
            CellStyle2 cellStyle2 = mergeStyles(result, autoStyle, rawExisting);
            boolean isBorder = autoStyle.bold;
            // Cells on an active edge (first row, total row, first or last column) take bold from
            // the table style unless already bold.
            if(!cellStyle2.bold && ((anchorLeft && row == selection.getFirstRow()) || (anchorTop && row == selection.getLastRow()) || (anchorRight && col == selection.getFirstColumn()) || (anchorBottom && col == selection.getLastColumn())))
                cellStyle2.setBold(isBorder);
            copyBorders(row, col, cellStyle2);
            // The total row drops its top border color when the cell above already has a bottom border.
            if (anchorTop && row == selection.getLastRow()) {
                // Reads the style of the row above, so the last row must not be row 0 here.
                CellStyle2 rawExisting2 = sheet.getBook().getStylePool().getCellStyle(sheet.getCellStyleIndex(row - 1, col), true);
                if (rawExisting2 != null && rawExisting2.bottomBorderColor != -1) {
                    cellStyle2.topBorderColor = -1;
                }
            }
            return cellStyle2;
        }
        return result;
    }

    /**
     * Copies an edge from the table style where the cell has that border set with colour -1 (no
     * colour); codes 1-6 are top, left, right, bottom, inner horizontal, inner vertical as used
     * here.
     */
    private CellStyle2 mergeStyles(CellStyle2 result, CellStyle2 autoStyle, CellStyle2 rawExisting) {
        boolean isBorder = autoStyle.hasTopBorder;
        int color = autoStyle.topBorderColor;
        if (isBorder && color != -1 && rawExisting.hasTopBorder && rawExisting.topBorderColor == -1) {
            result.setBorderColor(1, color);
            result.topBorderStyle = autoStyle.topBorderStyle;
            result.topBorderWidth = autoStyle.topBorderWidth;
        }
        isBorder = autoStyle.hasRightBorder;
        color = autoStyle.rightBorderColor;
        if (isBorder && color != -1 && rawExisting.hasRightBorder && rawExisting.rightBorderColor == -1) {
            result.setBorderColor(3, color);
            result.rightBorderStyle = autoStyle.rightBorderStyle;
            result.rightBorderWidth = autoStyle.rightBorderWidth;
        }
        isBorder = autoStyle.hasBottomBorder;
        color = autoStyle.bottomBorderColor;
        if (isBorder && color != -1 && rawExisting.hasBottomBorder && rawExisting.bottomBorderColor == -1) {
            result.setBorderColor(4, color);
            result.bottomBorderStyle = autoStyle.bottomBorderStyle;
            result.bottomBorderWidth = autoStyle.bottomBorderWidth;
        }
        isBorder = autoStyle.hasLeftBorder;
        color = autoStyle.leftBorderColor;
        if (isBorder && color != -1 && rawExisting.hasLeftBorder && rawExisting.leftBorderColor == -1) {
            result.setBorderColor(2, color);
            result.leftBorderStyle = autoStyle.leftBorderStyle;
            result.leftBorderWidth = autoStyle.leftBorderWidth;
        }
        isBorder = autoStyle.hasInnerVertical;
        color = autoStyle.innerVerticalColor;
        if (isBorder && color != -1 && rawExisting.hasInnerVertical && rawExisting.innerVerticalColor == -1) {
            result.setBorderColor(6, color);
            result.innerVerticalStyle = autoStyle.innerVerticalStyle;
            result.innerVerticalWidth = autoStyle.innerVerticalWidth;
        }
        isBorder = autoStyle.hasInnerHorizontal;
        color = autoStyle.innerHorizontalColor;
        if (isBorder && autoStyle.innerHorizontalColor != -1 && rawExisting.hasInnerHorizontal && rawExisting.innerHorizontalColor == -1) {
            result.setBorderColor(5, color);
            result.innerHorizontalStyle = autoStyle.innerHorizontalStyle;
            result.innerHorizontalWidth = autoStyle.innerHorizontalWidth;
        }
        return result;
    }

    /**
     * Returns null while the table is disabled; otherwise builds the table-style layer for one
     * cell from the whole-table, stripe, edge and corner parts.
     */
    CellStyle2 buildStyleAt(int row, int col) {
        if (!enabled) {
            return null;
        }
        if (editor == null) {
            editor = cache.getTableStyle();
        }
        CellStyle2 cellStyle2 = new CellStyle2(sheet);
        boolean isGroupStart = false;
        int tmp = selection.getStartRow();
        int autoFilterLeft = selection.getStartColumn();
        int autoFilterTop = selection.getEndRow();
        int autoFilterRight = selection.getEndColumn();
        // Offsets of the cell inside the table; hidden rows and columns are skipped below.
        int curCol = row - tmp;
        int curRow = col - autoFilterLeft + 1;
        int firstRow = tmp;
        int firstCol = autoFilterLeft;
        int lastVisibleRow = autoFilterTop;
        int lastVisibleCol = autoFilterRight;
        int lastNumber = sheet.getHiddenRowCount(true, row);
        if (lastNumber > 0) {
            // Hidden rows between the first row and this row are subtracted so stripes follow
            // visible rows; getHiddenRowCount(true, r) is taken as hidden rows above r.
            curCol -= lastNumber - sheet.getHiddenRowCount(true, tmp);
        }
        // The visible-offset corrections are skipped when the hidden-row count equals 1048575, the
        // last row index also used as the sheet bottom in shiftCells.
        if (sheet.getHiddenRowCount(true, -1) != 1048575) {
            for (int i = firstCol; i < col; i++) {
                if (sheet.isColumnHidden(i)) {
                    curRow--;
                }
            }
            for (int i = lastVisibleRow; i >= firstRow && sheet.isRowHidden(i); i--) {
                lastVisibleRow--;
            }
            for (int i = autoFilterRight; i >= firstCol && sheet.isColumnHidden(i); i--) {
                lastVisibleCol--;
            }
            // With anchorLeft off, or the first row hidden, the first row is not treated as the
            // header, so every offset moves up by one and curCol 0 (header styling) never occurs.
            if (!anchorLeft || sheet.isRowHidden(firstRow)) {
                curCol++;
            }
            // isGroupStart marks a cell on the last row while anchorTop is set; such cells get
            // total-row styling and no stripes.
            if (anchorTop && row == autoFilterTop) {
                isGroupStart = true;
            }
        }

        boolean atLastRow = row == lastVisibleRow;
        boolean atFirstRow = row == firstRow;
        boolean atFirstCol = col == firstCol;
        boolean atLastCol = col == lastVisibleCol;
        boolean addDollar2 = row == lastVisibleRow;
        int i = row;
        // For a body row that is neither first nor last, skip hidden rows below it; if the next
        // visible row is the total row, this row keeps its bottom border like a last row.
        if (!isGroupStart && !atFirstRow && !addDollar2) {
            while (sheet.isRowHidden(++i))
                ;
            if (anchorTop && i == autoFilterTop) {
                addDollar2 = true;
            }
        } else if (isGroupStart && addDollar2) {
            addDollar2 = false;
        }
        boolean atTotalCorner = anchorTop && row == autoFilterTop && col == autoFilterRight;

        int rowStripeSize = editor.getFirstRowStripeSize();
        int columnStripeSize = editor.getFirstColumnStripeSize();
        int rowStripeGap = editor.getSecondRowStripeSize();
        int columnStripeGap = editor.getSecondColumnStripeSize();
        // A stripe cycle is the first band plus the second band; e.g. first size 1 and second size
        // 2 give a cycle of 3, so remainder 1 takes the first stripe and remainders 2 and 0 take
        // the second.
        int layerHorizontal = columnStripeSize + columnStripeGap;
        int layerVertical = rowStripeSize + rowStripeGap;
        // Each table element keeps an outer border only on the table's edge; an inner line takes
        // the place of a bottom or right border inside the table, then the inner fields are
        // cleared.
        if (editor.getWholeTable() != null) {
            CellStyle2 temp = (CellStyle2) editor.getWholeTable().clone();
            if (temp != null && temp.hasBorder()) {
                if (!atFirstRow && temp.hasTopBorder) {
                    temp.clearTopBorder();
                }
                if (!atFirstCol && temp.hasLeftBorder) {
                    temp.clearLeftBorder();
                }
                if (!atLastRow && (temp.hasBottomBorder || temp.hasInnerHorizontal)) {
                    temp.clearBottomBorder();
                    if (temp.hasInnerHorizontal) {
                        temp.setBorderColor(4, temp.innerHorizontalColor);
                        temp.bottomBorderStyle = temp.innerHorizontalStyle;
                        temp.bottomBorderWidth = temp.innerHorizontalWidth;
                        temp.clearInnerHorizontal();
                    }
                }
                if (!atLastCol && (temp.hasRightBorder || temp.hasInnerVertical)) {
                    temp.clearRightBorder();
                    if (temp.hasInnerVertical) {
                        temp.setBorderColor(3, temp.innerVerticalColor);
                        temp.rightBorderStyle = temp.innerVerticalStyle;
                        temp.rightBorderWidth = temp.innerVerticalWidth;
                        temp.clearInnerVertical();
                    }
                }
            }
            cellStyle2.merge(temp);
        }
        int stripe;
        // Column stripes use curRow, which starts at 1, so remainder 1..columnStripeSize is the
        // first band; the header row (curCol 0) and total row never get stripes.
        if (editor.getFirstColumnStripe() != null && horizontalRepeat && !isGroupStart && curCol > 0) {
            stripe = curRow % layerHorizontal;
            if (stripe <= columnStripeSize && stripe > 0) {
                CellStyle2 temp2 = (CellStyle2) editor.getFirstColumnStripe().clone();
                if (temp2 != null && temp2.hasBorder()) {
                    if (curCol > 1 && temp2.hasTopBorder) {
                        temp2.clearTopBorder();
                    }
                    if (stripe != 1 && temp2.hasLeftBorder)
                        temp2.clearLeftBorder();
                    if (!addDollar2 && (temp2.hasBottomBorder || temp2.hasInnerHorizontal)) {
                        temp2.clearBottomBorder();
                        if (temp2.hasInnerHorizontal) {
                            temp2.setBorderColor(4, temp2.innerHorizontalColor);
                            temp2.bottomBorderStyle = temp2.innerHorizontalStyle;
                            temp2.bottomBorderWidth = temp2.innerHorizontalWidth;
                            temp2.clearInnerHorizontal();
                        }
                    }
                    if (stripe != columnStripeSize && !atLastCol && (temp2.hasRightBorder || temp2.hasInnerVertical)) {
                        temp2.clearRightBorder();
                        if (temp2.hasInnerVertical) {
                            temp2.setBorderColor(3, temp2.innerVerticalColor);
                            temp2.rightBorderStyle = temp2.innerVerticalStyle;
                            temp2.rightBorderWidth = temp2.innerVerticalWidth;
                            temp2.clearInnerVertical();
                        }
                    }
                }
                cellStyle2.merge(temp2);
            }
        }
        if (editor.getSecondColumnStripe() != null && horizontalRepeat && !isGroupStart && curCol > 0) {
            stripe = curRow % layerHorizontal;
            // Remainder 0 is the last column of the second band, so it keeps its right border.
            if (stripe > columnStripeSize || stripe == 0) {
                CellStyle2 temp2 = (CellStyle2) editor.getSecondColumnStripe().clone();
                if (temp2 != null && temp2.hasBorder()) {
                    if (curCol > 1 && temp2.hasTopBorder) {
                        temp2.clearTopBorder();
                    }
                    if (stripe != (columnStripeSize + 1) % layerHorizontal && temp2.hasLeftBorder) {
                        temp2.clearLeftBorder();
                    }
                    if (!addDollar2 && (temp2.hasBottomBorder || temp2.hasInnerHorizontal)) {
                        temp2.clearBottomBorder();
                        if (temp2.hasInnerHorizontal) {
                            temp2.setBorderColor(4, temp2.innerHorizontalColor);
                            temp2.bottomBorderStyle = temp2.innerHorizontalStyle;
                            temp2.bottomBorderWidth = temp2.innerHorizontalWidth;
                            temp2.clearInnerHorizontal();
                        }
                    }
                    if (stripe != 0 && !atLastCol && (temp2.hasRightBorder || temp2.hasInnerVertical)) {
                        temp2.clearRightBorder();
                        if (temp2.hasInnerVertical) {
                            temp2.setBorderColor(3, temp2.innerVerticalColor);
                            temp2.rightBorderStyle = temp2.innerVerticalStyle;
                            temp2.rightBorderWidth = temp2.innerVerticalWidth;
                            temp2.clearInnerVertical();
                        }
                    }
                }
                cellStyle2.merge(temp2);
            }
        }
        if (editor.getFirstRowStripe() != null && autoFit && !isGroupStart && curCol > 0) {
            // Row stripes count from curCol 1, the first body row, with the same band arithmetic
            // as column stripes.
            stripe = curCol % layerVertical;
            if (stripe <= rowStripeSize && stripe > 0) {
                CellStyle2 temp2 = (CellStyle2) editor.getFirstRowStripe().clone();
                if (temp2 != null && temp2.hasBorder()) {
                    if (stripe != 1 && temp2.hasTopBorder) {
                        temp2.clearTopBorder();
                    }
                    if (curRow != 1 && temp2.hasLeftBorder) {
                        temp2.clearLeftBorder();
                    }
                    if (!addDollar2 && stripe != rowStripeSize && (temp2.hasBottomBorder || temp2.hasInnerHorizontal)) {
                        temp2.clearBottomBorder();
                        if (temp2.hasInnerHorizontal) {
                            temp2.setBorderColor(4, temp2.innerHorizontalColor);
                            temp2.bottomBorderStyle = temp2.innerHorizontalStyle;
                            temp2.bottomBorderWidth = temp2.innerHorizontalWidth;
                            temp2.clearInnerHorizontal();
                        }
                    }
                    if (!atLastCol && (temp2.hasRightBorder || temp2.hasInnerVertical)) {
                        temp2.clearRightBorder();
                        if (temp2.hasInnerVertical) {
                            temp2.setBorderColor(3, temp2.innerVerticalColor);
                            temp2.rightBorderStyle = temp2.innerVerticalStyle;
                            temp2.rightBorderWidth = temp2.innerVerticalWidth;
                            temp2.clearInnerVertical();
                        }
                    }
                }
                cellStyle2.merge(temp2);
            }
        }
        if (editor.getSecondRowStripe() != null && autoFit && !isGroupStart && curCol > 0) {
            stripe = curCol % layerVertical;
            if (stripe > rowStripeSize || stripe == 0) {
                CellStyle2 temp2 = (CellStyle2) editor.getSecondRowStripe().clone();
                if (temp2 != null && temp2.hasBorder()) {
                    // The second band's first row has remainder (rowStripeSize + 1) %
                    // layerVertical; only that row keeps a top border.
                    if (stripe != (rowStripeSize + 1) % layerVertical && temp2.hasTopBorder) {
                        temp2.clearTopBorder();
                    }
                    if (curRow != 1 && temp2.hasLeftBorder) {
                        temp2.clearLeftBorder();
                    }
                    if (!addDollar2 && stripe != 0 && (temp2.hasBottomBorder || temp2.hasInnerHorizontal)) {
                        temp2.clearBottomBorder();
                        if (temp2.hasInnerHorizontal) {
                            temp2.setBorderColor(4, temp2.innerHorizontalColor);
                            temp2.bottomBorderStyle = temp2.innerHorizontalStyle;
                            temp2.bottomBorderWidth = temp2.innerHorizontalWidth;
                            temp2.clearInnerHorizontal();
                        }
                    }
                    if (!atLastCol && (temp2.hasRightBorder || temp2.hasInnerVertical)) {
                        temp2.clearRightBorder();
                        if (temp2.hasInnerVertical) {
                            temp2.setBorderColor(3, temp2.innerVerticalColor);
                            temp2.rightBorderStyle = temp2.innerVerticalStyle;
                            temp2.rightBorderWidth = temp2.innerVerticalWidth;
                            temp2.clearInnerVertical();
                        }
                    }
                }
                cellStyle2.merge(temp2);
            }
        }
        // Element styles merge after the stripes, so later calls override earlier ones field by
        // field; the corner cells merge last and win.
        if (editor.getLastColumn() != null && atLastCol && anchorBottom) {
            CellStyle2 temp = (CellStyle2) editor.getLastColumn().clone();
            if (temp != null && temp.hasBorder()) {
                if (curCol != 1 && temp.hasTopBorder) {
                    temp.clearTopBorder();
                }
                if (!atLastRow && (temp.hasBottomBorder || temp.hasInnerHorizontal)) {
                    temp.clearBottomBorder();
                    if (temp.hasInnerHorizontal) {
                        temp.setBorderColor(4, temp.innerHorizontalColor);
                        temp.bottomBorderStyle = temp.innerHorizontalStyle;
                        temp.bottomBorderWidth = temp.innerHorizontalWidth;
                        temp.clearInnerHorizontal();
                    }
                }
            }
            cellStyle2.merge(temp);
        }
        if (editor.getFirstColumn() != null && curRow == 1 && anchorRight) {
            CellStyle2 temp = (CellStyle2) editor.getFirstColumn().clone();
            if (temp != null && temp.hasBorder()) {
                if (curCol != 1 && temp.hasTopBorder) {
                    temp.clearTopBorder();
                }
                if (!atLastRow && (temp.hasBottomBorder || temp.hasInnerHorizontal)) {
                    temp.clearBottomBorder();
                    if (temp.hasInnerHorizontal) {
                        temp.setBorderColor(4, temp.innerHorizontalColor);
                        temp.bottomBorderStyle = temp.innerHorizontalStyle;
                        temp.bottomBorderWidth = temp.innerHorizontalWidth;
                        temp.clearInnerHorizontal();
                    }
                }
            }
            cellStyle2.merge(temp);
        }

        if (editor.getHeaderRow() != null && curCol == 0) {
            CellStyle2 temp = (CellStyle2) editor.getHeaderRow().clone();
            if (temp != null && temp.hasBorder()) {
                if (curRow != 1 && temp.hasLeftBorder) {
                    temp.clearLeftBorder();
                }
                if (!atLastCol && (temp.hasRightBorder || temp.hasInnerVertical)) {
                    temp.clearRightBorder();
                    if (temp.hasInnerVertical) {
                        temp.setBorderColor(3, temp.innerVerticalColor);
                        temp.rightBorderStyle = temp.innerVerticalStyle;
                        temp.rightBorderWidth = temp.innerVerticalWidth;
                        temp.clearInnerVertical();
                    }
                }
            }
            cellStyle2.merge(temp);
        }
        if (editor.getTotalRow() != null && isGroupStart) {
            CellStyle2 temp = (CellStyle2) editor.getTotalRow().clone();
            if (temp != null && temp.hasBorder()) {
                if (curRow != 1 && temp.hasLeftBorder) {
                    temp.clearLeftBorder();
                }
                if (!atLastCol && (temp.hasRightBorder || temp.hasInnerVertical)) {
                    temp.clearRightBorder();
                    if (temp.hasInnerVertical) {
                        temp.setBorderColor(3, temp.innerVerticalColor);
                        temp.rightBorderStyle = temp.innerVerticalStyle;
                        temp.rightBorderWidth = temp.innerVerticalWidth;
                        temp.clearInnerVertical();
                    }
                }
            }
            cellStyle2.merge(temp);
        }
        if (editor.getFirstHeaderCell() != null && curCol == 0 && curRow == 1 && anchorRight) {
            cellStyle2.merge(editor.getFirstHeaderCell());
        }
        if (editor.getLastHeaderCell() != null && curCol == 0 && atLastCol && anchorBottom) {
            cellStyle2.merge(editor.getLastHeaderCell());
        }
        if (editor.getFirstTotalCell() != null && isGroupStart && curRow == 1 && anchorRight) {
            cellStyle2.merge(editor.getFirstTotalCell());
        }
        if (editor.getLastTotalCell() != null && isGroupStart && atTotalCorner && anchorBottom) {
            cellStyle2.merge(editor.getLastTotalCell());
        }
        // Inner lines were only needed to derive edges above; clearing them keeps them out of the
        // final cell style.
        if (cellStyle2.hasInnerHorizontal) {
            cellStyle2.clearInnerHorizontal();
        }
        if (cellStyle2.hasInnerVertical) {
            cellStyle2.clearInnerVertical();
        }
        return cellStyle2;
    }

    /**
     * Always removes the listener; ids below 250 are not kept in the sheet's id list and are only
     * dropped from the listener.
     */
    void unregisterListener() {
        sheet.removeListener(this);
        if (cacheKey < 250) {
            return;
        }
        Object obj = sheet.getProperty(210, 16);
        if (obj instanceof int[]) {
            int[] cacheKeys = (int[]) obj;
            int len = cacheKeys.length;
            for (int i = 0; i < len; i++) {
                if (cacheKeys[i] == cacheKey) {
                    sheet.releaseId(cacheKey);
                    // Rebuilds the list without the matched id; an empty list is stored as null.
                    int[] newCacheKeys = new int[len - 1];
                    System.arraycopy(cacheKeys, 0, newCacheKeys, 0, i);
                    System.arraycopy(cacheKeys, i + 1, newCacheKeys, i, len - i - 1);
                    sheet.setProperty(210, 16, newCacheKeys.length > 0 ? newCacheKeys : null);
                    if (attributeHolder != null)
                        attributeHolder.update(sheet);
                    break;
                }
            }
        }
        // Reset so a second call removes nothing more.
        cacheKey = -1;
    }

    /**
     * Only with anchorTop on: true when the block covers the last row and overlaps the table's
     * columns.
     */
    public boolean containsRange2(int firstRow, int firstCol, int lastRow, int lastCol) {
        if (!anchorTop)
            return false;
        else
            return firstRow <= selection.getEndRow() && lastRow >= selection.getEndRow() && firstCol <= selection.getEndColumn() && lastCol >= selection.getStartColumn();
    }
}
