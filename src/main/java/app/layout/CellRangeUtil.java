/*
 * Static helpers for sheet cell data: selection text, copyable and displayable forms of a stored
 * value, and a pruning pass over shape-linked sheets. The pass starts in applyToAllCells, which
 * hands each ShapeNode entry to processCellObject. That method checks the entry count against the
 * shape's cell area and lists the cell indexes that the shape's rows and columns resolve to. It
 * then clears the other slot 23 entries and finishes in clearUncoveredCells. Every clearing step
 * writes null through replaceItem.
 */
package app.layout;

import app.attrs.RowSpanElement;
import app.attrs.CellHelper;
import app.layout.page.ShapeNode;
import app.doc.model.TextRun;
import app.props.ErrorValue;
import app.media.MediaObject;
import app.names.LinkRange;
import game.commonkit.SheetUtils;
import emo.commonkit.font.FontFileParseKit;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;

import java.util.Arrays;
import java.util.Vector;

public class CellRangeUtil {
    public static String getSelectionText(SheetModel2 sheetModel) {
        return SheetUtils.getRangesText(SheetUtils.collapseMergedRanges(sheetModel, sheetModel.getSelectionList()));
    }

    public static Object toCopyableValue(Object value) {
        // A SheetStorage wrapper is unwrapped first, so the type checks below see its payload.
        if (value instanceof SheetStorage) {
            value = ((SheetStorage)value).getPayload();
        }
        // Number, Boolean, String and ErrorValue pass through unchanged. TextRun, MediaObject and
        // LinkRange are converted, and any other type yields null.
        if (!(value instanceof Number) && !(value instanceof Boolean) && !(value instanceof String) && !(value instanceof ErrorValue)) {
            if (value instanceof TextRun) {
                return SheetUtils.getPlainText((TextRun)value);
            }
            if (value instanceof MediaObject) {
                return ((MediaObject)value).clone();
            }
            if (value instanceof LinkRange) {
                return ((LinkRange)value).toString();
            }
            return null;
        }
        return value;
    }

    public static boolean canDisplayValue(String fontName, int style, Object value) {
        // Only the first character is tested against the font. An empty string, empty or null
        // trimmed text, and any other value type all count as displayable.
        if (value instanceof String) {
            if (((String)value).length() == 0) {
                return true;
            }
            return FontFileParseKit.canDisplay(fontName, style, ((String)value).charAt(0));
        }
        if (value instanceof RowSpanElement) {
            String text = SheetUtils.getTrimmedText((RowSpanElement)value);
            if (text == null || text.length() == 0) {
                return true;
            }
            return FontFileParseKit.canDisplay(fontName, style, text.charAt(0));
        }
        return true;
    }

    public static void applyToAllCells(Document2 document) {
        int[] ids = document.getDataIds();
        for (int id : ids) {
            DoorData doorData = document.getObject(id);
            // Only objects with a count of exactly 1 and a slot count other than 4 are visited.
            // Slot 89 gives how many shape entries to process.
            if (doorData == null || doorData.getCount() != 1 || doorData.getSlotCount() == 4) continue;
            int count = doorData.getIndexAt(89);
            if (count <= 0) continue;
            for (int i = 0; i < count; ++i) {
                Object entry = doorData.getEntry(89, i);
                if (entry == null) continue;
                CellRangeUtil.processCellObject(document, (ShapeNode)entry);
            }
        }
    }

    private static void processCellObject(Document2 document, ShapeNode shapeNode) {
        DoorData doorData = shapeNode.getSheetModel();
        // Without a sheet model on the shape, one is looked up in the data table by sheet index.
        // If neither yields one, the shape is skipped.
        if (doorData == null) {
            doorData = document.getDataTable().findData(shapeNode.getSheetIndex());
            if (doorData == null) {
                return;
            }
        }
        SheetModel2 sheetModel = (SheetModel2) doorData;
        DoorData attributes = sheetModel.getAttributes();
        int count = attributes.getIndexAt(23);
        // isRangeValid returns false when the slot 23 count matches the cell count it derives from
        // the shape, and the shape is then left untouched.
        if (!CellRangeUtil.isRangeValid(shapeNode, sheetModel, count)) {
            return;
        }
        int[] indexes = CellRangeUtil.collectCellIndexes(sheetModel, attributes, shapeNode, count);
        int length = indexes.length;
        // Fewer found indexes than entries means some slot 23 entries are not reached by the
        // shape, so those are cleared. This call also sorts indexes in place, so binders are built
        // in ascending index order.
        if (length != count) {
            CellRangeUtil.clearUnlistedCells(attributes, indexes, count);
        }
        RowSpanElement[] binders = new RowSpanElement[length];
        for (int i = 0; i < length; ++i) {
            Object entry = attributes.getEntry(23, indexes[i]);
            // A missing or non-RowSpanElement entry at any listed index stops the pass before any
            // slot from 251 on is cleared.
            if (entry == null || !(entry instanceof RowSpanElement)) {
                return;
            }
            binders[i] = (RowSpanElement)entry;
        }
        CellRangeUtil.clearUncoveredCells(attributes, binders);
    }

    // Clears every slot from 251 on that no binder's span covers
    private static void clearUncoveredCells(DoorData doorData, RowSpanElement[] binders) {
        int start = 251;
        int lastIndex = doorData.getLastIndex();
        int length = binders.length;
        if (length == 0) {
            return;
        }
        // When slot 210, position 8 holds an int[], its first element names a slot that clearRange
        // leaves alone.
        Object selection = doorData.getAt(210, 8);
        int keepIndex = -1;
        if (selection != null && selection instanceof int[]) {
            keepIndex = ((int[])selection)[0];
        }
        int[] bounds = new int[length * 2];
        for (int i = 0; i < length; ++i) {
            bounds[2 * i] = (int) binders[i].getStart();
            bounds[2 * i + 1] = (int) binders[i].getEnd();
        }
        // Starts and ends are sorted together and read in pairs, and each gap between one pair's
        // end and the next pair's start is cleared. Example: spans 260-270 and 280-290 with last
        // index 300 clear 251-259, 271-279 and 291-300.
        Arrays.sort(bounds);
        if (bounds[0] > start) {
            CellRangeUtil.clearRange(doorData, start, bounds[0] - 1, keepIndex);
        }
        for (int i = 1; i < length; ++i) {
            int previousEnd = bounds[2 * i - 1];
            int nextStart = bounds[2 * i];
            if (nextStart - previousEnd <= 1) continue;
            CellRangeUtil.clearRange(doorData, previousEnd + 1, nextStart - 1, keepIndex);
        }
        int boundsLength = bounds.length;
        if (lastIndex > bounds[boundsLength - 1]) {
            CellRangeUtil.clearRange(doorData, bounds[boundsLength - 1] + 1, lastIndex, keepIndex);
        }
    }

    private static boolean isRangeValid(ShapeNode shapeNode, SheetModel2 sheetModel, int count) {
        Vector mergedRanges = sheetModel.getMergedRanges();
        // With no merged ranges, true needs count to differ from the product. Otherwise each
        // merged range subtracts its area minus one. Example: flip count 3 times anchor 4 gives
        // 12; one merged 2x2 range leaves 9, so count 9 returns false and count 10 true.
        int cellCount = shapeNode.getFlipCount() * shapeNode.getAnchor();
        if (count == cellCount) {
            if (mergedRanges == null || mergedRanges.size() == 0) {
                return false;
            }
        } else if (mergedRanges != null) {
            int size = mergedRanges.size();
            for (int i = 0; i < size; ++i) {
                CellRange cellRange = (CellRange)mergedRanges.get(i);
                cellCount -= cellRange.getRowCount() * cellRange.getColumnCount() - 1;
            }
            if (cellCount == count) {
                return false;
            }
            return true;
        }
        return true;
    }

    private static int[] collectCellIndexes(SheetModel2 sheetModel, DoorData doorData, ShapeNode shapeNode, int count) {
        int[] indexes = new int[count];
        // Rows run from getFirstRow to getLastRow and columns from getLayer to getRotation.
        // Indexes outside 0 to count-1 are dropped, and the array is trimmed to the number kept.
        int firstRow = shapeNode.getFirstRow();
        int firstColumn = shapeNode.getLayer();
        int lastRow = shapeNode.getLastRow();
        int lastColumn = shapeNode.getRotation();
        int found = 0;
        for (int row = firstRow; row <= lastRow; ++row) {
            for (int column = firstColumn; column <= lastColumn; ++column) {
                int index = sheetModel.findCellIndex(row, column, 32708);
                if (index >= 0 && index < count) {
                    indexes[found++] = index;
                }
            }
        }
        int[] result = new int[found];
        System.arraycopy(indexes, 0, result, 0, found);
        return result;
    }

    private static void clearUnlistedCells(DoorData doorData, int[] indexes, int count) {
        if (indexes == null || indexes.length == 0) {
            return;
        }
        // Example: indexes 5 and 2 with count 7 are sorted to 2, 5. The slot 23 entries at 0, 1,
        // 3, 4 and 6 are then cleared.
        Arrays.sort(indexes);
        int length = indexes.length;
        int first = indexes[0];
        if (first > 0) {
            for (int i = 0; i < first; ++i) {
                CellRangeUtil.clearCell(doorData, 23, i);
            }
        }
        for (int i = 1; i < length; ++i) {
            if (indexes[i] - indexes[i - 1] <= 1) continue;
            for (int j = indexes[i - 1] + 1; j < indexes[i]; ++j) {
                CellRangeUtil.clearCell(doorData, 23, j);
            }
        }
        int last = indexes[length - 1];
        if (count > length) {
            for (int i = last + 1; i < count; ++i) {
                CellRangeUtil.clearCell(doorData, 23, i);
            }
        }
    }

    private static void clearRange(DoorData doorData, int from, int to, int keepIndex) {
        // keepIndex is honoured only when it is positive and inside from..to. Every value of each
        // other slot in the range is cleared, and slots with no values are skipped.
        if (keepIndex > 0 && keepIndex >= from && keepIndex <= to) {
            for (int i = from; i <= to; ++i) {
                int valueCount;
                if ((valueCount = CellHelper.getValueCount(doorData, i)) <= 0 || i == keepIndex) continue;
                for (int j = 0; j < valueCount; ++j) {
                    CellRangeUtil.clearCell(doorData, i, j);
                }
            }
        } else {
            for (int i = from; i <= to; ++i) {
                int valueCount;
                if ((valueCount = CellHelper.getValueCount(doorData, i)) <= 0) continue;
                for (int j = 0; j < valueCount; ++j) {
                    CellRangeUtil.clearCell(doorData, i, j);
                }
            }
        }
    }

    private static void clearCell(DoorData doorData, int slot, int index) {
        doorData.replaceItem(slot, index, null);
    }
}
