package app.sheet.filter3;
import emo.ebeans.UIConstants;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.SheetContent;
import app.numfmt.NumberParser;
import app.format2.IntList;
import app.export.html.MailCallback;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

public class PartContext implements MailCallback {
    private SheetContent sheet;
    private int[] cellStyles;
    private AttributeStore styleSheet;
    private app.export.biff.CellStore cellGrid;
    private int defaultFontSize;
    private IntList hiddenRows;
    private boolean hasAutoFilter;
    private int columnGroupLevel;
    private int dataBaseEnd;
    private int activeRow;
    private int activeCol;
    private int emptyStyle;
    private boolean hasStyles;
    private boolean hasDefaultRowHeight;
    private int colorFilterCode;
    private boolean applyFlag;
    private Vector autoFilters;
    private Object[][] attributeTable;
    private int customPropCount;
    private boolean hasCustomHeight;
    private boolean customHeightApplied;

    /**
     * Reads one row element and its cells. A row without "r" follows the last row read, and rows
     * past index 1048575 are skipped.
     */
    private void parseRow(KXmlParser parser) {
        String rowValue = parser.getAttributeValue("r");
        int rowIndex = 0;
        if (rowValue == null) {
            if (activeRow < 0) {
                activeRow = 0;
            }
            // Without "r", the row takes the running counter, which then moves on one. A negative
            // counter starts again at 0.
            rowIndex = activeRow++;
            activeCol = 0;
        } else {
            int parsedRow = NumberParser.parseInt(rowValue);
            // "r" is 1-based, so r="5" gives row index 4 and the next row without "r" gets 5. A
            // value of 0 or less leaves the row at 0 and the counter unchanged.
            if (parsedRow > 0) {
                rowIndex = parsedRow - 1;
                activeRow = rowIndex + 1;
            }
        }
        if (rowIndex > 1048575) {
            return;
        }
        // colorFilterCode holds the last row index here, so the column counter only resets when
        // the row changes.
        if (rowIndex != colorFilterCode) {
            activeCol = 0;
            colorFilterCode = rowIndex;
        }
        String spansValue = parser.getAttributeValue("spans");
        // For spans "1:5" the end is 4, as a 0-based column. Without spans it is 0, and it is
        // capped at column 16383.
        int spanEnd = spansValue != null ? NumberParser.parseIntOr(spansValue.substring(spansValue.lastIndexOf(":") + 1), 0) - 1
                : 0;
        int lastCol = spanEnd > 16383 ? 16383 : spanEnd;
        parser.getAttributeValue("customFormat");
        String heightValue = parser.getAttributeValue("ht");
        int zeroHeight = 0;
        int rowFlags = 0;
        int hasHeight = 1;
        if (heightValue != null) {
            hasHeight = heightValue.equalsIgnoreCase("NA") ? 0 : 1;
            if (hasHeight != 0) {
                customHeightApplied = true;
                // A height of 0.05 or less counts as zero and hides the row.
                if (NumberParser.parseFloat(heightValue) <= 0.05F) {
                    zeroHeight = 1;
                }
            }
        }
        String customHeightValue = parser.getAttributeValue("customHeight");
        float height = 0.0F;
        if (UIConstants.OS == 1 || heightValue != null || color.BitFlags.parseBoolean(customHeightValue)) {
            height = heightValue != null && hasHeight != 0 ? NumberParser.parseFloat(heightValue) : (float) emo.file.print.Precision.intToUnits(defaultFontSize);
        }
        if (UIConstants.OS == 0 && heightValue == null && !hasDefaultRowHeight) {
            height = (float) emo.file.print.Precision.intToUnits(19.0);
        } else if (UIConstants.OS == 1 && heightValue == null && defaultFontSize == 0) {
            height = (float) emo.file.print.Precision.intToUnits(20.0);
        }
        if (zeroHeight == 0) {
            rowFlags |= color.BitFlags.parseBoolean(customHeightValue) ? 2 : 0;
        }
        String hiddenValue = parser.getAttributeValue("hidden");
        if (zeroHeight != 0 || hiddenValue != null && ("1".equals(hiddenValue) || Boolean.valueOf(hiddenValue))) {
            rowFlags |= 1;
        }
        if ((rowFlags & 1) == 1) {
            // A hidden row stored with height exactly 0 gets the default height instead.
            if (heightValue != null && NumberParser.parseFloat(heightValue) == 0.0F) {
                height = (float) emo.file.print.Precision.intToUnits(defaultFontSize);
            }
            if (hiddenRows == null) {
                hiddenRows = new IntList();
            }
            hiddenRows.add(rowIndex);
        }
        int styleIndex = NumberParser.parseIntOr(parser.getAttributeValue("s"), -1);
        int styleId;
        if (hasStyles) {
            // A style index past the style table becomes -1, meaning no style.
            styleId = styleIndex != -1 ? styleIndex < cellStyles.length ? cellStyles[styleIndex] : -1 : styleIndex;
        } else {
            styleId = -1;
        }
        int outlineLevel = NumberParser.parseIntOr(parser.getAttributeValue("outlineLevel"), 0);
        if (outlineLevel > 0) {
            hasAutoFilter = true;
            app.outline.bar.OutlineController.setRowFlag(rowIndex, outlineLevel);
        }
        if (hasDefaultRowHeight && height == 0.0F) {
            height = (float) emo.file.print.Precision.intToUnits(defaultFontSize);
        }
        emptyStyle = styleId;
        applyFlag = false;
        boolean cellsOk = true;
        customPropCount = 0;
        int heightUnits = (int) emo.file.print.Precision.toAreaUnits(height);
        try {
            // reads the row's cells up to the closing row tag
            while (parser.next() != 3 || !parser.equalsName("row")) {
                if (parser.getEventType() == 2 && parser.equalsName("c")) {
                    cellsOk &= readCell(parser, rowIndex, cellsOk);
                }
            }
        } catch (Exception ex) {}
        if (rowIndex < 20000 || !cellsOk) {
            cellGrid.applyFontSize(rowIndex, styleId, rowFlags, height, outlineLevel, lastCol, rowIndex > columnGroupLevel && rowIndex <= dataBaseEnd);
        }
        if (!applyFlag || cellsOk) {
            if (cellsOk && !color.BitFlags.parseBoolean(customHeightValue) && !hasCustomHeight) {
                if (styleId == -1) {
                    customPropCount = Math.max(sheet.getLineWidth(), customPropCount);
                } else {
                    customPropCount = Math.max(app.layout.RowAutoFit.getFontHeight(styleSheet.styleAt(styleId)), customPropCount);
                }
                // Height is only reset when it differs by 2 or more units, so a fitted 300 against
                // 299 stays as is.
                if (customPropCount != heightUnits && Math.abs(customPropCount - heightUnits) >= 2) {
                    sheet.setRowHeight(rowIndex, customPropCount, false, null);
                }
            }
            sheet.addPendingId(rowIndex);
        }
    }
}
