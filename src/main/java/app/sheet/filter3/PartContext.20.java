package app.sheet.filter3;

import app.data.misc.ParseUtil;
import app.engine.CellPosition;
import app.format2.IntList;
import app.sheet.SheetDocument;
import app.sheet.common.PartReader;
import app.sheet.common.TextChecks;
import app.sheet.format.FontAttributes;
import app.sheet.infra.ErrorLog;
import app.sheet.markup.BufferedParser;
import app.sheet.text.font.FontNames;
import app.sheet.text.font.FontSizes;
import emo.doors.CellRange;
import emo.doors.Model;
import emo.doors.RecordTable;
import emo.uof.handlers.UofUtil;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.Workbook;

import java.awt.Color;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

/**
 * Reads the parts of a worksheet: fonts, sheet views and custom sheet views.
 */
public class PartContext implements PartReader {
    private SheetDocument document;
    private Workbook workbook;
    private Sheet sheet;
    private RecordTable sheetTable;
    private RecordTable bookTable;
    private Model model;
    private Color[] palette;
    private boolean stylesRead;
    private boolean sheetDone;
    /** Entries of four: sheet index, view id, whether rows (else columns), range text. */
    private Vector hiddenRanges;
    /** Custom view guid to view id. */
    private Hashtable customViewIds;
    private int sheetCount;
    private Object[][] pendingCells;
    private Vector pendingObjects;
    public boolean stopped;
    private boolean hasFilter;
    private HashMap nameMap;

    private FontAttributes readBufferedFont(BufferedParser parser, FontAttributes font, String endTag) {
        try {
            parser.reset(0);
            font.clear();
            String text = "";
            while (parser.next() != 3 || !parser.equalsName(endTag)) {
                if (parser.getEventType() == 2) {
                    if (parser.equalsName("sz")) {
                        font.setSize(FontSizes.convert(UofUtil.parseFloat(parser.getAttributeValue("val"), 11.0F)));
                        continue;
                    }
                    if (parser.equalsName("rFont")) {
                        String attributeValue = parser.getAttributeValue("val");
                        if (FontNames.isAsian(attributeValue)) {
                            font.setAsianName(attributeValue);
                        }
                        font.setName(attributeValue);
                        if (!"Symbol".equals(attributeValue) && !"Webdings".equals(attributeValue)
                                && !"Wingdings".equals(attributeValue) && !"Wingdings 2".equals(attributeValue)
                                && !"Wingdings 3".equals(attributeValue)) {
                            if ("Tahoma".equals(attributeValue)) {
                                font.setComplexName(attributeValue);
                                font.setHighAnsiName(attributeValue);
                            }
                            continue;
                        }
                        font.setSymbolName(attributeValue);
                        continue;
                    }
                    if (parser.equalsName("scheme")) {
                        String attributeValue = parser.getAttributeValue("val");
                        font.setName(document.getTheme().getFontName(attributeValue));
                        continue;
                    }
                    if (parser.equalsName("b")) {
                        if (!"false".equalsIgnoreCase(parser.getAttributeValue("val"))) {
                            font.setBold(true);
                        }
                        continue;
                    }
                    if (parser.equalsName("i")) {
                        if (!"false".equalsIgnoreCase(parser.getAttributeValue("val"))) {
                            font.setItalic(true);
                        }
                        continue;
                    }
                    if (parser.equalsName("strike")) {
                        String attributeValue = parser.getAttributeValue("val");
                        if (!"false".equalsIgnoreCase(attributeValue) && !"0".equalsIgnoreCase(attributeValue)) {
                            font.setStrike(1);
                        }
                        continue;
                    }
                    if (parser.equalsName("u")) {
                        String attributeValue = parser.getAttributeValue("val");
                        if (attributeValue != null && !attributeValue.equalsIgnoreCase("single")
                                && !attributeValue.equalsIgnoreCase("singleAccounting")) {
                            if (!attributeValue.equalsIgnoreCase("double")
                                    && !attributeValue.equalsIgnoreCase("doubleAccounting")) {
                                continue;
                            }
                            font.setUnderline(3);
                            continue;
                        }
                        font.setUnderline(2);
                        continue;
                    }
                    if (parser.equalsName("vertAlign")) {
                        String attributeValue = parser.getAttributeValue("val");
                        if (attributeValue.equalsIgnoreCase("superscript")) {
                            font.setScript(1);
                            continue;
                        }
                        if (attributeValue.equalsIgnoreCase("subscript")) {
                            font.setScript(2);
                        }
                        continue;
                    }
                    if (parser.equalsName("color")) {
                        font.setColor(readColor(parser));
                        font.setUnderlineColor(readColor(parser));
                    }
                }
            }
            return font;
        } catch (Exception e1) {
            ErrorLog.log(e1);
        }
        return font;
    }

    private FontAttributes readFont(KXmlParser parser, FontAttributes font, String endTag) {
        try {
            font.clear();
            String text = "";
            while (parser.next() != 3 || !parser.equalsName(endTag)) {
                if (parser.getEventType() == 2) {
                    if (parser.equalsName("sz")) {
                        font.setSize(FontSizes.convert(UofUtil.parseFloat(parser.getAttributeValue("val"), 11.0F)));
                        continue;
                    }
                    if (parser.equalsName("rFont")) {
                        String attributeValue = parser.getAttributeValue("val");
                        if (FontNames.isAsian(attributeValue)) {
                            font.setAsianName(attributeValue);
                        }
                        font.setName(attributeValue);
                        if (!"Symbol".equals(attributeValue) && !"Webdings".equals(attributeValue)
                                && !"Wingdings".equals(attributeValue) && !"Wingdings 2".equals(attributeValue)
                                && !"Wingdings 3".equals(attributeValue)) {
                            if ("Tahoma".equals(attributeValue)) {
                                font.setComplexName(attributeValue);
                                font.setHighAnsiName(attributeValue);
                            }
                            continue;
                        }
                        font.setSymbolName(attributeValue);
                        continue;
                    }
                    if (parser.equalsName("scheme")) {
                        String attributeValue = parser.getAttributeValue("val");
                        font.setName(document.getTheme().getFontName(attributeValue));
                        continue;
                    }
                    if (parser.equalsName("b")) {
                        if (!"false".equalsIgnoreCase(parser.getAttributeValue("val"))) {
                            font.setBold(true);
                        }
                        continue;
                    }
                    if (parser.equalsName("i")) {
                        if (!"false".equalsIgnoreCase(parser.getAttributeValue("val"))) {
                            font.setItalic(true);
                        }
                        continue;
                    }
                    if (parser.equalsName("strike")) {
                        String attributeValue = parser.getAttributeValue("val");
                        if (!"false".equalsIgnoreCase(attributeValue) && !"0".equalsIgnoreCase(attributeValue)) {
                            font.setStrike(1);
                        }
                        continue;
                    }
                    if (parser.equalsName("u")) {
                        String attributeValue = parser.getAttributeValue("val");
                        if (attributeValue != null && !attributeValue.equalsIgnoreCase("single")
                                && !attributeValue.equalsIgnoreCase("singleAccounting")) {
                            if (!attributeValue.equalsIgnoreCase("double")
                                    && !attributeValue.equalsIgnoreCase("doubleAccounting")) {
                                continue;
                            }
                            font.setUnderline(3);
                            continue;
                        }
                        font.setUnderline(2);
                        continue;
                    }
                    if (parser.equalsName("vertAlign")) {
                        String attributeValue = parser.getAttributeValue("val");
                        if (attributeValue.equalsIgnoreCase("superscript")) {
                            font.setScript(1);
                            continue;
                        }
                        if (attributeValue.equalsIgnoreCase("subscript")) {
                            font.setScript(2);
                        }
                        continue;
                    }
                    if (parser.equalsName("color")) {
                        font.setColor(readColor(parser));
                        font.setUnderlineColor(readColor(parser));
                    }
                }
            }
            return font;
        } catch (Exception e1) {
            ErrorLog.log(e1);
        }
        return font;
    }

    /** Stores one default view per sheet view count, showing or hiding grid lines and headers. */
    private void createDefaultViews(boolean visible) {
        Integer count = (Integer) workbook.getTable(600001).get(5, 1);
        int viewCount = count != null ? count.intValue() : 1;
        int[] viewIds = new int[viewCount];
        Integer zero = 0;
        for (int index = viewCount - 1; index >= 0; index--) {
            Object[] view = new Object[17];
            view[12] = index;
            Object[] anchor = new Object[6];
            view[3] = visible;
            view[5] = visible;
            anchor[0] = zero;
            anchor[1] = zero;
            anchor[2] = zero;
            anchor[3] = zero;
            anchor[4] = new CellRange();
            anchor[5] = zero;
            view[13] = sheetTable.add(anchor);
            viewIds[index] = sheetTable.add(view);
        }
        sheetTable.set(210, 1, viewIds);
    }

    private boolean readSheetViewZoom(KXmlParser parser) throws Exception {
        IntList viewIds = new IntList();
        boolean zoomToFit = false;
        while (parser.next() != 3 || !parser.equalsName("sheetViews")) {
            if (parser.getEventType() == 2 && parser.equalsName("sheetView")) {
                zoomToFit = ParseUtil.toInt(parser.getAttributeValue("zoomToFit"), 0) == 1;
                String attributeValue = parser.getAttributeValue("zoomScale");
                if (attributeValue == null) {
                    attributeValue = parser.getAttributeValue("zoomScaleNormal");
                }
                int zoom = -1;
                if (TextChecks.hasText(attributeValue)) {
                    zoom = ParseUtil.toInt(attributeValue, -1);
                }
                if (zoom > 9 && zoom < 401 && !zoomToFit) {
                    Object[] view = new Object[17];
                    view[11] = zoom / 100.0F;
                    viewIds.add(sheetTable.add(view));
                }
            }
        }
        if (viewIds.size() > 0) {
            sheetTable.set(210, 1, viewIds.toArray());
        }
        return zoomToFit;
    }

    private boolean readZoomToFit(KXmlParser parser) throws Exception {
        boolean zoomToFit = false;
        while (parser.next() != 3 || !parser.equalsName("sheetViews")) {
            if (parser.getEventType() == 2 && parser.equalsName("sheetView")) {
                zoomToFit = ParseUtil.toInt(parser.getAttributeValue("zoomToFit"), 0) == 1;
            }
        }
        return zoomToFit;
    }

    private void readSheetViews(KXmlParser parser) throws Exception {
        IntList viewIds = new IntList();
        int index = 0;
        while (parser.next() != 3 || !parser.equalsName("sheetViews")) {
            if (parser.getEventType() == 2 && parser.equalsName("sheetView")) {
                viewIds.add(readSheetView(parser, index));
                index++;
            }
        }
        if (viewIds.size() > 0) {
            sheetTable.set(210, 1, viewIds.toArray());
        }
    }

    private int readSheetView(KXmlParser parser, int index) throws Exception {
        Object[] view = new Object[17];
        view[6] = "1".equals(parser.getAttributeValue("showFormulas"))
                || "true".equals(parser.getAttributeValue("showFormulas"));
        view[3] = !"0".equals(parser.getAttributeValue("showGridLines"))
                && !"false".equals(parser.getAttributeValue("showGridLines"));
        view[5] = !"0".equals(parser.getAttributeValue("showRowColHeaders"))
                && !"false".equals(parser.getAttributeValue("showRowColHeaders"));
        view[7] = 0;
        view[9] = !"0".equals(parser.getAttributeValue("showZeros"))
                && !"false".equals(parser.getAttributeValue("showZeros"));
        if ("1".equals(parser.getAttributeValue("rightToLeft"))) {
            sheetTable.set(201, 19, Boolean.TRUE);
        }
        boolean showOutline = true;
        if ("0".equals(parser.getAttributeValue("showOutlineSymbols"))) {
            showOutline = false;
        }
        sheetTable.set(201, 41, showOutline);
        Object[] anchor = new Object[6];
        anchor[0] = 0;
        anchor[1] = 0;
        anchor[5] = 0;
        CellPosition topLeft = parseCellPosition(parser.getAttributeValue("topLeftCell"));
        if (topLeft != null) {
            anchor[0] = topLeft.row;
            anchor[1] = topLeft.column;
        }
        if ("0".equals(parser.getAttributeValue("defaultGridColor"))) {
            // map the color index onto the palette
            int colorIndex = Integer.parseInt(parser.getAttributeValue("colorId"));
            if (colorIndex <= 7) {
                colorIndex += 8;
            } else if (colorIndex > 64) {
                colorIndex -= 56;
                if (colorIndex > 64) {
                    colorIndex -= 56;
                }
            }
            if (colorIndex >= 0 && colorIndex < palette.length && palette[colorIndex] != null) {
                view[4] = palette[colorIndex].getRGB();
            }
        }
        if ("1".equals(parser.getAttributeValue("tabSelected"))) {
            int[] sheetIds = (int[]) bookTable.get(11, 1);
            if (sheetIds != null && index < sheetIds.length) {
                int[] selected = (int[]) bookTable.get(sheetIds[index], 6);
                if (selected != null) {
                    int sheetIndex = sheet.getIndex();
                    if (sheetIndex == 1) {
                        selected[0] = sheetIndex - 1;
                    } else if (selected.length > 1) {
                        for (int i1 = 1; i1 < selected.length; i1++) {
                            if (selected[i1] == 0) {
                                selected[i1] = sheetIndex - 1;
                                break;
                            }
                        }
                    }
                    bookTable.set(sheetIds[index], 6, selected);
                }
            }
        }
        String viewType = parser.getAttributeValue("view");
        int zoom = ParseUtil.toInt(parser.getAttributeValue("zoomScale"), 100);
        if (zoom < 10 || zoom > 400) {
            zoom = 100;
        }
        if ("pageBreakPreview".equals(viewType)) {
            view[8] = true;
            view[10] = zoom / 100.0F;
            int normalZoom = ParseUtil.toInt(parser.getAttributeValue("zoomScaleNormal"), 100);
            view[11] = (normalZoom >= 10 && normalZoom <= 400 ? normalZoom : 100) / 100.0F;
        } else if ("pageLayout".equals(viewType)) {
            view[8] = false;
            int layoutZoom = ParseUtil.toInt(parser.getAttributeValue("zoomScaleSheetLayoutView"), 100);
            view[10] = (layoutZoom >= 10 && layoutZoom <= 400 ? layoutZoom : 100) / 100.0F;
            int normalZoom = ParseUtil.toInt(parser.getAttributeValue("zoomScaleNormal"), 100);
            zoom = normalZoom >= 10 && normalZoom <= 400 ? normalZoom : 100;
            view[11] = zoom / 100.0F;
        } else {
            view[8] = false;
            int layoutZoom = ParseUtil.toInt(parser.getAttributeValue("zoomScaleSheetLayoutView"), 100);
            view[10] = (layoutZoom >= 10 && layoutZoom <= 400 ? layoutZoom : 100) / 100.0F;
            view[11] = zoom / 100.0F;
        }
        float scale = zoom / 100.0F;
        view[12] = index;
        view[13] = sheetTable.add(anchor);
        if (topLeft != null) {
            readViewChildren(parser, view, topLeft.row, topLeft.column, scale, "sheetView");
        } else {
            readViewChildren(parser, view, 0, 0, scale, "sheetView");
        }
        return sheetTable.add(view);
    }

    private void readCustomSheetViews(KXmlParser parser) throws Exception {
        if (customViewIds != null && customViewIds.size() > 0) {
            RecordTable table = workbook.getTable(600009);
            while (parser.next() != 3 || !parser.equalsName("customSheetViews")) {
                if (parser.getEventType() == 2 && parser.equalsName("customSheetView")) {
                    readCustomSheetView(parser, table);
                }
            }
        }
    }

    private void readCustomSheetView(KXmlParser parser, RecordTable table) throws Exception {
        String attributeValue = parser.getAttributeValue("guid");
        if (attributeValue != null && customViewIds.containsKey(attributeValue)) {
            int viewId = (Integer) customViewIds.get(attributeValue);
            int sheetIndex = sheet.getIndex();
            Object[] view = new Object[17];
            view[0] = 0.0F;
            view[1] = 0.0F;
            view[2] = 0;
            view[7] = 0;
            view[12] = 0;
            Object[] anchor = new Object[6];
            Integer zero = 0;
            anchor[5] = zero;
            anchor[1] = zero;
            anchor[0] = zero;
            table.setInt(2305 + sheetIndex, viewId, sheetIndex);
            String attributeValue1 = parser.getAttributeValue("showPageBreaks");
            if (!"true".equalsIgnoreCase(attributeValue1) && !"1".equals(attributeValue1)) {
                table.set(1793 + sheetIndex, viewId, false);
            } else {
                table.set(1793 + sheetIndex, viewId, true);
            }
            String attributeValue2 = parser.getAttributeValue("showFormulas");
            if (!"true".equalsIgnoreCase(attributeValue2) && !"1".equals(attributeValue2)) {
                view[6] = false;
            } else {
                view[6] = true;
            }
            String attributeValue3 = parser.getAttributeValue("showGridLines");
            if (!"false".equalsIgnoreCase(attributeValue3) && !"0".equals(attributeValue3)) {
                view[3] = true;
            } else {
                view[3] = false;
            }
            String attributeValue4 = parser.getAttributeValue("showRowCol");
            if (!"false".equalsIgnoreCase(attributeValue4) && !"0".equals(attributeValue4)) {
                view[5] = true;
            } else {
                view[5] = false;
            }
            String attributeValue5 = parser.getAttributeValue("zeroValues");
            if (!"false".equalsIgnoreCase(attributeValue5) && !"0".equals(attributeValue5)) {
                view[9] = true;
            } else {
                view[9] = false;
            }
            String attributeValue6 = parser.getAttributeValue("state");
            if (!"hidden".equalsIgnoreCase(attributeValue6) && !"veryHidden".equals(attributeValue6)) {
                table.set(257 + sheetIndex, viewId, false);
            } else {
                table.set(257 + sheetIndex, viewId, true);
            }
            if ("pageBreakPreview".equalsIgnoreCase(parser.getAttributeValue("view"))) {
                view[8] = true;
            } else {
                view[8] = false;
            }
            float scale = ParseUtil.toFloat(parser.getAttributeValue("scale"), 100.0F);
            if (scale < 10.0F || scale > 400.0F) {
                scale = 100.0F;
            }
            if ((Boolean) view[8]) {
                view[10] = scale / 100.0F;
                view[11] = 1.0F;
            } else {
                view[10] = 1.0F;
                view[11] = scale / 100.0F;
            }
            String attributeValue7 = parser.getAttributeValue("colorId");
            if (attributeValue7 != null) {
                // map the color index onto the palette
                int colorIndex = Integer.parseInt(attributeValue7);
                if (colorIndex <= 7) {
                    colorIndex += 8;
                } else if (colorIndex > 64) {
                    colorIndex -= 56;
                    if (colorIndex > 64) {
                        colorIndex -= 56;
                    }
                }
                if (colorIndex >= 0 && colorIndex < palette.length && palette[colorIndex] != null) {
                    view[4] = palette[colorIndex].getRGB();
                }
            }
            CellPosition topLeft = parseCellPosition(parser.getAttributeValue("topLeftCell"));
            if (topLeft != null) {
                anchor[0] = topLeft.row;
                anchor[1] = topLeft.column;
            } else {
                anchor[0] = anchor[1] = 0;
            }
            int rowCount = sheet.getRowCount();
            if (("true".equalsIgnoreCase(parser.getAttributeValue("hiddenRows"))
                    || "1".equals(parser.getAttributeValue("hiddenRows"))) && hiddenRanges != null) {
                boolean[] hidden = new boolean[rowCount];
                int i = 0;
                while (i < hiddenRanges.size() - 3) {
                    if (sheetIndex == ((Integer) hiddenRanges.elementAt(i)).intValue()
                            && viewId == ((Integer) hiddenRanges.elementAt(i + 1)).intValue()
                            && (Boolean) hiddenRanges.elementAt(i + 2)) {
                        CellRange[] ranges = parseRangeList((String) hiddenRanges.remove(i + 3), true);
                        if (ranges == null) {
                            hiddenRanges.remove(i);
                            hiddenRanges.remove(i);
                            hiddenRanges.remove(i);
                            continue;
                        }
                        for (int i1 = ranges.length - 1; i1 >= 0; i1--) {
                            if (ranges[i1] != null) {
                                CellRange range = ranges[i1];
                                if (range.getEndRow() >= rowCount) {
                                    boolean[] previous = hidden;
                                    hidden = new boolean[range.getEndRow() + 1];
                                    System.arraycopy(previous, 0, hidden, 0, rowCount);
                                    rowCount = range.getEndRow() + 1;
                                }
                                int row = range.getStartRow();
                                int endRow = range.getEndRow();
                                for (; row <= endRow; row++) {
                                    hidden[row] = true;
                                }
                            }
                        }
                        hiddenRanges.remove(i);
                        hiddenRanges.remove(i);
                        hiddenRanges.remove(i);
                        continue;
                    }
                    i += 4;
                }
                table.setInt(769 + sheetIndex, viewId, rowCount);
                table.put(513 + sheetIndex, viewId, hidden);
            } else {
                table.setInt(769 + sheetIndex, viewId, rowCount);
                if (rowCount > 0) {
                    table.put(513 + sheetIndex, viewId, new boolean[rowCount]);
                }
            }
            int columnCount = sheet.getColumnCount();
            if (("true".equalsIgnoreCase(parser.getAttributeValue("hiddenColumns"))
                    || "1".equals(parser.getAttributeValue("hiddenColumns"))) && hiddenRanges != null) {
                boolean[] hidden = new boolean[columnCount];
                int i = 0;
                while (i < hiddenRanges.size() - 3) {
                    if (sheetIndex == ((Integer) hiddenRanges.elementAt(i)).intValue()
                            && viewId == ((Integer) hiddenRanges.elementAt(i + 1)).intValue()
                            && !(Boolean) hiddenRanges.elementAt(i + 2)) {
                        CellRange[] ranges = parseRangeList((String) hiddenRanges.remove(i + 3), true);
                        if (ranges == null) {
                            hiddenRanges.remove(i);
                            hiddenRanges.remove(i);
                            hiddenRanges.remove(i);
                            continue;
                        }
                        for (int i1 = ranges.length - 1; i1 >= 0; i1--) {
                            if (ranges[i1] != null) {
                                CellRange range = ranges[i1];
                                if (range.getEndColumn() >= columnCount) {
                                    boolean[] previous = hidden;
                                    hidden = new boolean[range.getEndColumn() + 1];
                                    System.arraycopy(previous, 0, hidden, 0, columnCount);
                                    columnCount = range.getEndColumn() + 1;
                                }
                                int column = range.getStartColumn();
                                int endColumn = range.getEndColumn();
                                for (; column <= endColumn; column++) {
                                    hidden[column] = true;
                                }
                            }
                        }
                        hiddenRanges.remove(i);
                        hiddenRanges.remove(i);
                        hiddenRanges.remove(i);
                        continue;
                    }
                    i += 4;
                }
                table.setInt(1281 + sheetIndex, viewId, columnCount);
                table.put(1025 + sheetIndex, viewId, hidden);
            } else {
                table.setInt(1281 + sheetIndex, viewId, columnCount);
                if (columnCount > 0) {
                    table.put(1025 + sheetIndex, viewId, new boolean[columnCount]);
                }
            }
            view[13] = sheetTable.add(anchor);
            if (topLeft != null) {
                readViewChildren(parser, view, topLeft.row, topLeft.column, scale, "customSheetView");
            } else {
                readViewChildren(parser, view, 0, 0, scale, "customSheetView");
            }
            if (parser.getEventType() == 2 && "autoFilter".equals(parser.getName())) {
                CellRange range = parseRanges(parser.getAttributeValue("ref"))[0];
                if (range != null && range.getStartRow() <= 1048575 && range.getStartColumn() <= 16383
                        && range.getEndRow() <= 1048575 && range.getEndColumn() <= 16383) {
                    int filterId = readAutoFilter(parser, range, false);
                    if (filterId > 0) {
                        table.set(1537 + sheetIndex, viewId, new int[]{filterId});
                    }
                }
            }
            // each view record holds its 17 values in one row block
            int row = 3728 + 256 * (viewId - 1) + sheetIndex - 1;
            table.setInt(row, 0, 17);
            for (int i1 = 0; i1 < 17; i1++) {
                table.put(row, i1 + 1, view[i1]);
            }
        }
    }
}
