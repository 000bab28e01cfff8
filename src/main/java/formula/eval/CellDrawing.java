package formula.eval;

import app.geom.CellRect;
import app.sheet.formula.text.token.Area3DToken;
import app.sheet.formula.text.token.AreaToken;
import app.sheet.formula.text.token.ArcObject;
import app.sheet.formula.text.token.FormulaToken;
import app.sheet.formula.text.token.NameToken;
import app.sheet.formula.text.token.RectObject;
import app.sheet.paste.CellBlock;
import app.value.CellValue;
import game.commonkit.CellReferenceParser;
import emo.doors.CellRange;
import emo.doors.ConfigStore;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

// Adjusts formula tokens and cell areas when cells are moved, copied, resized or shifted between sheets.
// Token types: 3 and 17 are single-cell tokens, 4 and 18 area tokens, 107 name tokens.
public final class CellDrawing {
    private int count;
    private static boolean initialized = false;
    private static boolean enabled = false;
    private static FormulaToken formulaError;
    public HashMap map = new HashMap<>();
    private static Vector list = new Vector<>();
    private static HashMap sharedMap = new HashMap<>();
    private static HashMap extraMap = new HashMap<>();

    public static Object adjustOnMove(SheetModel2 sheetDst, CellRange rangeDst,
                                      SheetModel2 sheetSrc, CellRange rangeSrc,
                                      Object value,
                                      SpreadsheetView docSrc,
                                      SheetModel2 sheetRef) {
        if (value instanceof SheetStorage) {
            SheetStorage formula = (SheetStorage) ((CellValue) value).clone();
            FormulaToken[] items = formula.getItems();
            Vector overlapRanges = new Vector();

            int left1 = rangeSrc.getLeft();
            int top1 = rangeSrc.getTop();
            int right1 = rangeSrc.getRight();
            int bottom1 = rangeSrc.getBottom();

            int left2 = rangeDst.getLeft();
            int top2 = rangeDst.getTop();
            int right2 = rangeDst.getRight();
            int bottom2 = rangeDst.getBottom();

            String sheetBookRef1 = sheetSrc.getView().getSheetName();
            String sheetBookRef2 = sheetDst.getView().getSheetName();
            int sheetId1 = sheetSrc.getSheetIndex();
            int sheetId2 = sheetDst.getSheetIndex();
            // Both deltas are source minus destination, the opposite sign of adjustOnCopy; their
            // absolute values are what count below. dltRow is a column difference and dltCell a
            // row difference, since it compares left edges and top edges.
            int dltRow = left1 - left2;
            int dltCell = top1 - top2;

            SpreadsheetView view = sheetSrc.getView();
            SpreadsheetView view2 = sheetDst.getView();
            int indexList[] = view.getSheetIds();
            ConfigStore settings = view.getSettings().getStore();

            Hashtable indexTable = new Hashtable();
            for (int i = 0; i < indexList.length; i++)
                indexTable.put(String.valueOf(indexList[i]), String.valueOf(indexList[i]));

            int rc = 1;
            FillRangeInfo storage = getScratch(docSrc, docSrc.getSettings());
            int len = items.length;

            // collect the references that lie inside both the source and the destination block
            for (int k = 0; k < len; k++) {
                FormulaToken token = items[k];
                short n = token.getType();
                switch (n) {
                    case 3:
                    case 4:
                    case 17:
                    case 18: {
                        String sheetName = storage.getSheetName(docSrc);
                        if (sheetName == null || sheetName.length() == 0)
                            sheetName = docSrc.getSheetName();

                        int firstIndex = storage.getFirstIndex(docSrc);
                        int lastIndex = storage.getLastIndex(docSrc);

                        CellRect cellRect = CellReferenceParser.cloneWithContext(token, sheetRef);

                        int left = cellRect.left;
                        int right = Math.max(cellRect.right, left);
                        int top = cellRect.top;
                        int bottom = Math.max(cellRect.bottom, top);

                        boolean contains = true;
                        int startIndex = firstIndex == -1 ? sheetId1 : firstIndex;
                        int endIndex = lastIndex == -1 ? sheetId1 : lastIndex;
                        int lowIndex = startIndex > endIndex ? endIndex : startIndex;
                        int highIndex = lowIndex < endIndex ? endIndex : lowIndex;
                        for (int i = lowIndex; i <= highIndex; i++) {
                            if (indexTable.get(String.valueOf(i)) == null) {
                                contains = false;
                                break;
                            }
                        }
                        // A reference counts as same-sheet only when every sheet index in its span
                        // is in the view's id table. It must also name the destination sheet and
                        // begin at the destination index.
                        boolean sameSheet = contains && sheetBookRef2.equals(sheetName) && lowIndex == sheetId2;

                        // Only references lying fully inside both the source block and the
                        // destination block are collected. They let the second pass skip any
                        // reference that encloses one of them.
                        if (left >= left2 && right <= right2 && top >= top2 && bottom <= bottom2 && left >= left1 && right <= right1
                                && top >= top1 && bottom <= bottom1 && sameSheet)
                            overlapRanges.add(new int[]{left, top, right, bottom});
                        break;
                    }
                    default:
                        break;
                }
            }

            for (int k = 0; k < len; k++) {
                FormulaToken token = items[k];
                short type = token.getType();
                if (type == 3 || type == 4 || type == 17 || type == 18) {
                    storage.bind(settings, token);
                    boolean invalidate = false;
                    int index = storage.getIndex();

                    String sheet = storage.getSheetName(docSrc);
                    if (sheet == null || sheet.length() == 0)
                        sheet = docSrc.getSheetName();
                    int firstIndex = storage.getFirstIndex(docSrc);
                    int lastIndex = storage.getLastIndex(docSrc);

                    if (index == -1) {
                        firstIndex = sheetRef.getSheetIndex();
                        lastIndex = sheetRef.getSheetIndex();
                    }

                    int startIndex = firstIndex == -1 ? sheetId1 : firstIndex;
                    // The -1 check is on startIndex, which was already replaced by sheetId1 when
                    // it was -1. So a lastIndex of -1 passes through unchanged here, unlike in the
                    // first pass.
                    int endIndex = startIndex == -1 ? sheetId1 : lastIndex;
                    int lowIndex = startIndex > endIndex ? endIndex : startIndex;
                    int highIndex = lowIndex < endIndex ? endIndex : lowIndex;

                    boolean contains = true;
                    for (int i = lowIndex; i <= highIndex; i++) {
                        if (indexTable.get(String.valueOf(i)) == null) {
                            contains = false;
                            break;
                        }
                    }
                    if (!contains || !sheetBookRef1.equals(sheet) || !sheetBookRef1.equals(sheet)
                            || sheetId1 < lowIndex || sheetId1 > highIndex)
                        continue;

                    int left = storage.getLeft();
                    int right = Math.max(storage.getRight(), left);
                    int top = storage.getTop();
                    int bottom = Math.max(storage.getBottom(), top);

                    // The ternary picks the axis. When the reference's rows fit in both blocks on
                    // the destination sheet, only column overlap is tested. Otherwise its columns
                    // must fit in both, and row overlap is tested. A hit leaves the token
                    // untouched.
                    if (top >= top1 && bottom <= bottom1 && top >= top2 && bottom <= bottom2 && lowIndex == sheetId2 && sheetBookRef2.equals(sheet)
                            ? left2 <= left && right2 >= left && right2 >= left1 && right1 <= right
                            || left2 <= right && right2 >= right && left2 <= right1 && left1 >= left
                            : left >= left1 && right <= right1 && left >= left2 && right <= right2 && lowIndex == sheetId2 && sheetBookRef2.equals(sheet)
                            && (top2 <= top && bottom2 >= top && bottom2 >= top1 && bottom1 <= bottom
                            || top2 <= bottom && bottom2 >= bottom && top2 <= bottom1 && top1 >= top))
                        continue;

                    int length = overlapRanges.size();
                    if (length > 0) {
                        boolean covered = false;
                        for (int i = 0; i < length; i++) {
                            int[] arr = (int[]) overlapRanges.get(i);
                            if (arr[1] >= top && arr[3] <= bottom && arr[0] >= left && arr[2] <= right) {
                                covered = true;
                                break;
                            }
                        }
                        if (covered)
                            continue;
                    }

                    // The reference lies wholly in the source block. It survives only if the
                    // destination overlaps it along one edge on the same sheet; otherwise it
                    // becomes the error token.
                    if (top1 <= top && bottom1 >= bottom && left1 <= left && right1 >= right) {
                        if (left2 <= left && right2 >= right &&
                                (top2 >= top && top2 <= bottom
                                        || bottom2 >= top && bottom2 <= bottom)
                                && sheetBookRef2.equals(sheet)
                                && lowIndex == sheetId2
                                || top2 <= top && bottom2 >= bottom &&
                                (left2 >= left && left2 <= right
                                        || right2 >= left && right2 <= right)
                                && sheetBookRef2.equals(sheet)
                                && lowIndex == sheetId2)
                            continue;
                        invalidate = true;
                    } else if (top1 <= top && bottom1 >= bottom &&
                            (left1 >= left && left1 <= right ||
                                    right1 >= left && right1 <= right)) {
                        if (left2 >= left && right2 <= right && left1 >= left && right1 <= right && top2 <= top && bottom2 >= bottom
                                && sheetBookRef2.equals(sheet) && lowIndex == sheetId2) {
                            // Example: a move by 3 columns (|dltRow| = 3) into a destination whose
                            // left edge equals the reference's left and spans only 2 columns
                            // (right2 - left + 1 = 2). Since 2 < 3, the reference is invalidated.
                            if (left2 == left && right2 - left + 1 < Math.abs(dltRow)) {
                                invalidate = true;
                            } else {
                                if (right2 != right || right - left2 + 1 >= Math.abs(dltRow))
                                    continue;
                                invalidate = true;
                            }
                        } else if (right2 >= left && left2 <= right && top2 <= top && bottom2 >= bottom || left1 < left || right1 > right
                                ? (!sheetBookRef2.equals(sheet) || lowIndex != sheetId2) && (left1 > left || right1 < left)
                                && (left1 > right || right1 < right)
                                : left1 != left && right1 != right) {
                            continue;
                        }
                        // The reference is trimmed to the part outside the source block. Example:
                        // left = 2, right1 = 5 moves the left edge to 2 + (5 - 2 + 1) = 6.
                        if (left1 < left) {
                            FillRangeInfo.setLeft(left + (right1 - left + 1), token);
                        } else if (right1 > right) {
                            // Example: right = 8, left1 = 6 moves the right edge to 8 - (8 - 6 +
                            // 1) = 5, just before the source block.
                            FillRangeInfo.setRight(right - (right - left1 + 1), token);
                        }
                    } else if (left1 <= left && right1 >= right &&
                            (top1 >= top && top1 <= bottom || bottom1 >= top && bottom1 <= bottom)) {
                        if (top2 >= top && bottom2 <= bottom && top1 >= top && bottom1 <= bottom && left2 <= left && right2 >= right
                                && sheetBookRef2.equals(sheet) && lowIndex == sheetId2) {
                            if (top2 == top && bottom2 - top + 1 < Math.abs(dltCell)) {
                                invalidate = true;
                            } else {
                                if (bottom2 != bottom || bottom - top2 + 1 >= Math.abs(dltCell))
                                    continue;
                                invalidate = true;
                            }
                        } else if (bottom2 >= top && top2 <= bottom && left2 <= left && right2 >= right || top1 < top || bottom1 > bottom
                                ? (!sheetBookRef2.equals(sheet) || lowIndex != sheetId2) && (top1 > top || bottom1 < top)
                                && (top1 > bottom || bottom1 < bottom)
                                : top1 != top && bottom1 != bottom) {
                            continue;
                        }
                        // This does the same trimming as the column case above, applied to rows
                        // with top1 and bottom1.
                        if (top1 < top) {
                            FillRangeInfo.setTop(top + (bottom1 - top + 1), token);
                        } else if (bottom1 > bottom) {
                            FillRangeInfo.setBottom(bottom - (bottom - top1 + 1), token);
                        }
                    }

                    if (invalidate) {
                        // The token is replaced in place by the shared error token. Later passes
                        // never see the original.
                        items[k] = formulaError;
                        PasteHelper.changed = true;
                        continue;
                    }
                }
                if (type == 107) {
                    NameToken nameToken = (NameToken) token;
                    // A name index is translated through the destination view's mapping and back
                    // into the source view's index space. The mask reads the short as unsigned
                    // first.
                    nameToken.nameIndex = (short) view.remapIndex(view2.mapIndex(nameToken.nameIndex & 0xffff));
                } else if (type == 17) {
                    removeReference(docSrc, type, token);
                } else if (type == 18) {
                    removeReference(docSrc, type, token);
                }
            }
            return formula;
        } else {
            return value;
        }
    }

    public static SheetStorage shiftBy(SheetStorage formula,
                                       int dltRow, int dltCell, CellRange range) {
        return shiftPart(formula, dltRow, dltCell, null, 0, 0, range);
    }

    private static SheetStorage shiftPart(SheetStorage formula,
                                          int dltRow, int dltCell, SheetModel2 sheet,
                                          int firstRow, int firstCol, CellRange range) {
        // A storage of size 3 is not shifted, and the caller gets null instead of the formula.
        if (formula.getSize() == 3)
            return null;

        FormulaToken[] items;
        if (formula.getSize() == 1) {
            // the tokens belong to a shared cell area; shift relative to its anchor
            CellArea area = sheet.getCellArea(formula.getCount());
            items = area.getStorage().getItems();
            // The extra offset is how far firstRow and firstCol lie from the anchor of the shared
            // area. The shared tokens end up relative to the requested cell.
            dltRow += firstRow - area.getRow();
            dltCell += firstCol - area.getColumn();
        } else {
            items = formula.getItems();
        }

        offsetParts(items, dltRow, dltCell, range);
        return formula;
    }

    public static Object adjustOnCopyPair(CellBlock docClip,
                                          CellBlock docDst, Object value,
                                          SpreadsheetView docSrc, SheetModel2 sheetRef, boolean keepGroup) {

        SheetModel2 sheetSrc = docClip.getSheet();
        // Only the first range of each block is used. Multi-range blocks are treated as their
        // first range.
        CellRange rangeSrc = docClip.ranges[0];
        SheetModel2 sheetDst = docDst.getSheet();
        CellRange rangeDst = docDst.ranges[0];
        return adjustOnCopy(sheetSrc, rangeSrc, sheetDst, rangeDst,
                value, docSrc, sheetRef, keepGroup);
    }

    public static Object adjustOnCopy(SheetModel2 sheetSrc, CellRange rangeSrc,
                                      SheetModel2 sheetDst, CellRange rangeDst,
                                      Object value, SpreadsheetView docSrc,
                                      SheetModel2 sheetRef, boolean keepGroup) {
        if (value instanceof SheetStorage) {
            SheetStorage formula =
                    (SheetStorage) ((CellValue) value).clone();
            FormulaToken[] items = formula.getItems();

            int rc = 0;
            int left = rangeSrc.getLeft();
            int top = rangeSrc.getTop();
            int right = rangeSrc.getRight();
            int bottom = rangeSrc.getBottom();

            // dltRow is a column difference and dltCell a row difference (destination minus
            // source). Example: source left 2 and destination left 5 give dltRow = 3.
            int dltRow = rangeDst.getLeft() - left;
            int dltCell = rangeDst.getTop() - top;
            String name2 = sheetDst.getView().getSheetName();
            SpreadsheetView view2 = sheetDst.getView();
            int sheetId2 = sheetDst.getSheetIndex();

            String name1 = sheetSrc.getView().getSheetName();
            int sheetId1 = sheetSrc.getSheetIndex();
            SpreadsheetView view = sheetSrc.getView();
            int indexList[] = view.getSheetIds();
            // The id array returned by the view is sorted in place.
            Arrays.sort(indexList);

            Hashtable indexTable = new Hashtable();
            for (int i = 0; i < indexList.length; i++)
                indexTable.put(String.valueOf(indexList[i]), String.valueOf(indexList[i]));

            int len = items.length;
            ConfigStore settings = view.getSettings().getStore();
            FillRangeInfo storage = getScratch(docSrc, docSrc.getSettings());
            for (int k = 0; k < len; k++) {
                FormulaToken token = items[k];
                short type = token.getType();
                if (type == 3 || type == 4 || type == 17 || type == 18) {
                    storage.bind(settings, token);
                    int index = storage.getIndex();
                    boolean moveStorage = false;
                    String sheet = storage.getSheetName(docSrc);
                    if (sheet == null || sheet.length() == 0)
                        sheet = docSrc.getSheetName();

                    int startIndex = storage.getFirstIndex(docSrc);
                    int endIndex = storage.getLastIndex(docSrc);

                    if (index == -1) {
                        startIndex = sheetRef.getSheetIndex();
                        endIndex = sheetRef.getSheetIndex();
                    }

                    if (startIndex == -1)
                        startIndex = sheetId1;
                    if (endIndex == -1)
                        endIndex = sheetId1;

                    int lowIndex = startIndex > endIndex ? endIndex : startIndex;
                    int highIndex = lowIndex < endIndex ? endIndex : lowIndex;

                    // A reference is skipped unless it names the source sheet and its sheet span
                    // includes the source index. A multi-sheet span must also end at the source
                    // sheet.
                    if (sheetId1 != highIndex && lowIndex != highIndex || !name1.equals(sheet) || !name1.equals(sheet)
                            || sheetId1 < lowIndex || sheetId1 > highIndex)
                        continue;

                    int refLeft = storage.getLeft();
                    int refRight = storage.getRight();
                    int refTop = storage.getTop();
                    int refBottom = storage.getBottom();

                    // A right of -1 marks a single-cell reference. With keepGroup, copying it to a
                    // different sheet turns it into the error token.
                    if (refRight == -1) {
                        if (keepGroup && !name2.equals(name1)) {
                            PasteHelper.changed = true;
                            items[k] = formulaError;
                            continue;
                        }
                        // A single cell is shifted only when it lies inside the copied block.
                        // References outside it are left as they were.
                        if (refLeft >= left && refLeft <= right && refTop >= top && refTop <= bottom) {
                            refLeft += dltRow;
                            refTop += dltCell;
                            FillRangeInfo.setLeft(refLeft, token);
                            FillRangeInfo.setTop(refTop, token);
                            moveStorage = true;
                        }
                    } else {
                        boolean invalidate = false;
                        if (refLeft >= left && refRight <= right && refTop >= top && refBottom <= bottom) {
                            if (keepGroup && !name2.equals(name1)) {
                                invalidate = true;
                            } else {
                                refLeft += dltRow;
                                refTop += dltCell;
                                refRight += dltRow;
                                refBottom += dltCell;
                                FillRangeInfo.setLeft(refLeft, token);
                                FillRangeInfo.setRight(refRight, token);
                                FillRangeInfo.setTop(refTop, token);
                                FillRangeInfo.setBottom(refBottom, token);
                                moveStorage = true;
                            }
                        } else if (top <= refTop && bottom >= refBottom) {
                            if (right >= refRight && left >= refLeft && left <= refRight) {
                                if (dltCell == 0 && sheetId1 == sheetId2 && name1.equals(name2) && refRight + dltRow >= refLeft
                                        && (dltRow >= 0 || Math.abs(dltRow) <= refRight - left + 1) && refRight + dltRow >= refLeft) {
                                    refRight += dltRow;
                                    FillRangeInfo.setRight(refRight, token);
                                }
                            } else if (left <= refLeft && right >= refLeft && right < refRight && dltCell == 0 && sheetId1 == sheetId2
                                    && name1.equals(name2) && refLeft + dltRow <= refRight
                                    && (dltRow <= 0 || Math.abs(dltRow) <= right - refLeft + 1) && refLeft + dltRow <= refRight
                                    && (refLeft != 0 || refRight != 1048575)) {
                                refLeft += dltRow;
                                FillRangeInfo.setLeft(refLeft, token);
                            }
                        } else if (left <= refLeft && right >= refRight) {
                            if (bottom >= refBottom && top >= refTop && top <= refBottom) {
                                // This is the row counterpart of the column rule. Any column
                                // shift, a sheet change, or an edge that would cross over leaves
                                // the token unchanged.
                                if (dltRow != 0 || sheetId1 != sheetId2 || !name1.equals(name2) || refBottom + dltCell < refTop
                                        || dltCell < 0 && Math.abs(dltCell) > refBottom - top + 1)
                                    continue;
                                if (refBottom + dltCell >= refTop) {
                                    refBottom += dltCell;
                                    FillRangeInfo.setBottom(refBottom, token);
                                }
                            } else if (top <= refTop && bottom >= refTop && bottom < refBottom) {
                                if (dltRow != 0 || sheetId1 != sheetId2 || !name1.equals(name2) || refTop + dltCell > refBottom
                                        || dltCell > 0 && Math.abs(dltCell) > bottom - refTop + 1)
                                    continue;
                                if (refTop + dltCell <= refBottom) {
                                    refTop += dltCell;
                                    FillRangeInfo.setTop(refTop, token);
                                }
                            }
                        }
                        if (invalidate) {
                            items[k] = formulaError;
                            PasteHelper.changed = true;
                            continue;
                        }
                    }
                    if (type != 17 && type != 18) {
                        // A moved plain reference going to another sheet is rebuilt as a 3D token.
                        // The open and fixed flags carry over, and the style index encodes the
                        // destination sheet.
                        if (moveStorage && (sheetId1 != sheetId2 || !name1.equals(name2))) {
                            boolean isFirstUnbound = storage.isLeftOpen();
                            boolean isTopUnbound = storage.isTopOpen();
                            boolean isLastUnbound = storage.isRightOpen();
                            boolean isBottomUnbound = storage.isBottomOpen();
                            int styleIndex = docSrc.encodeRange(view2.getBookId(),
                                    view2.getSheetId(), view2.getSheetAt(sheetId2)
                                            .getRow(), view2.getSheetAt(sheetId2).getRow());

                            if (type == 3) {
                                ArcObject cellToken = new ArcObject(refLeft, refTop, !isFirstUnbound, !isTopUnbound);
                                cellToken.setStyleIndex(styleIndex);
                                items[k] = cellToken;
                            } else if (type == 4) {
                                Area3DToken areaToken = new Area3DToken(refLeft, refTop, refRight, refBottom, !isFirstUnbound, !isTopUnbound,
                                        !isLastUnbound, !isBottomUnbound);
                                areaToken.setStyleIndex(styleIndex);
                                items[k] = areaToken;
                            }
                        }
                    } else {
                        // The token is left as is when its sheet index no longer resolves to a
                        // view.
                        Object[] ids = docSrc.lookupSheet(storage.getIndex());
                        if (ids == null || ids[0] == null)
                            continue;
                        SpreadsheetView docRef = (SpreadsheetView) ids[0];
                        int[] ids1 = (int[]) ids[1];
                        int startIndex_ = docRef.getIndexOf(ids1[0]);
                        int endIndex_ = docRef.getIndexOf(ids1[1]);
                        if (moveStorage && (!name1.equals(name2) || sheetId1 != sheetId2) && startIndex_ != -1 && endIndex_ != -1) {
                            // For an existing 3D span, an endpoint equal to the source sheet is
                            // redirected to the destination sheet. Other endpoints keep their
                            // indexes.
                            int firstSheet = startIndex_ == sheetId1 ? sheetId2 : startIndex_;
                            int lastSheet = endIndex_ == sheetId1 ? sheetId2 : endIndex_;

                            int styleIndex = docSrc.encodeRange(view2.getBookId(),
                                    view2.getSheetId(), view2.getSheetAt(firstSheet)
                                            .getRow(), view2.getSheetAt(lastSheet).getRow());
                            if (type == 17)
                                ((ArcObject) token).styleIndex = styleIndex;
                            else
                                ((Area3DToken) token).styleIndex = styleIndex;
                        }
                    }
                }
                if (type == 107) {
                    NameToken nameToken = (NameToken) token;
                    nameToken.nameIndex = (short) view2.remapIndex(view.mapIndex(nameToken.nameIndex & 0xffff));
                } else if (type == 17) {
                    removeReference(docSrc, type, token);
                } else if (type == 18) {
                    removeReference(docSrc, type, token);
                }
            }
            return formula;
        } else {
            return value;
        }
    }

    public static Object adjustOnResize(Object value,
                                        SpreadsheetView docSrc, CellRange areaSrc,
                                        CellRange areaDst, CellRange areaRef, boolean iSHSplit) {
        if (value instanceof SheetStorage) {
            SheetStorage formula =
                    (SheetStorage) ((CellValue) value).clone();
            FormulaToken[] items = formula.getItems();

            int size = items.length, delta;
            ConfigStore settings = docSrc.getSettings().getStore();
            FillRangeInfo storage = getScratch(docSrc, docSrc.getSettings());

            for (int k = 0; k < size; k++) {
                FormulaToken token = items[k];
                short type = token.getType();

                switch (type) {
                    case 3:
                    case 4:
                    case 17:
                    case 18:
                        storage.bind(settings, token);
                        // Resizing adjusts only the right edge, by the change in the source area's
                        // right. It applies when the reference fits the ref rows inside the source
                        // area, or when areaRef is a single row.
                        if ((storage.top <= areaRef.getStartRow() && storage.right >= areaRef.getEndRow()
                                && areaSrc.contains(storage.top, storage.left, storage.right, storage.bottom))
                                || areaRef.getStartRow() == areaRef.getEndRow()) {
                            delta = areaDst.getRight() - areaSrc.getRight();

                            //判断是否被拆分成两份
                            if (delta < 0 && iSHSplit && storage.right >= areaSrc.getEndRow())
                                delta = delta - 1;

                            FillRangeInfo.setRight(storage.right + delta, token);
                        }
                        break;
                    default:
                }
                if (type == 17) {
                    removeReference(docSrc, type, token);
                } else if (type == 18) {
                    removeReference(docSrc, type, token);
                }
            }
            return formula;
        } else {
            return value;
        }
    }

    public static SheetStorage[] createShiftedCopies(SheetStorage storageBase,
                                                     CellRange[] areas) {
        int length = areas.length;

        // find base row and column
        int baseRow = 1048575;
        int baseCell = 16383;
        for (int i = 0; i < length; i++) {
            CellRange range = areas[i];
            int top = range.getStartRow();
            int left = range.getStartCol();
            if (top < baseRow)
                baseRow = top;
            if (left < baseCell)
                baseCell = left;
        }

        SheetStorage[] storages = new SheetStorage[length];
        for (int i = 0; i < length; i++) {
            CellRange range = areas[i];

            // get positions
            int row = range.getStartRow();
            int cell = range.getStartCol();

            // get row and column difference to base
            int dltRow = row - baseRow;
            int dltCell = cell - baseCell;

            // clone base storage
            SheetStorage result = (SheetStorage) storageBase.clone();
            // shift clone
            shiftBy(result, dltRow, dltCell, null);

            storages[i] = result;
        }
        return storages;
    }

    private static void offsetParts(FormulaToken[] items, int dltRow,
                                    int dltCell, CellRange adjustRange) {
        if (dltRow != 0 || dltCell != 0) {
            int increaseValue;
            for (FormulaToken token : items) {
                short n = token.getType();
                switch (n) {
                    case 3:
                    case 17:
                        AreaToken arc = (AreaToken) token;
                        CellRange range = new CellRange(arc.row, arc.col, arc.row, arc.col);
                        // Single-cell type-3 references are shifted only when they overlap
                        // adjustRange, or when adjustRange is null. Type 17 is always shifted.
                        if (n != 3 || adjustRange == null || adjustRange.overlaps(range)) {
                            if (dltRow != 0) {
                                increaseValue = arc.row + dltRow;
                                arc.row = increaseValue;
                            }
                            if (dltCell != 0) {
                                increaseValue = arc.col + dltCell;
                                arc.col = increaseValue;
                            }
                        }
                        break;
                    case 4:
                    case 18:
                        RectObject area = (RectObject) token;
                        // whole-column and whole-row areas are not shifted
                        if (dltRow != 0 && (area.firstRow != 0 || area.lastRow != 1048575)) {
                            if (area.firstRowRelative) {
                                increaseValue = area.firstRow + dltRow;
                                area.firstRow = increaseValue;
                            }
                            if (area.lastRowRelative) {
                                increaseValue = area.lastRow + dltRow;
                                area.lastRow = increaseValue;
                            }
                        }
                        if (dltCell != 0 && (area.firstCol != 0 || area.lastCol != 16383)) {
                            if (area.firstColRelative) {
                                increaseValue = area.firstCol + dltCell;
                                area.firstCol = increaseValue;
                            }
                            if (area.lastColRelative) {
                                increaseValue = area.lastCol + dltCell;
                                area.lastCol = increaseValue;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
