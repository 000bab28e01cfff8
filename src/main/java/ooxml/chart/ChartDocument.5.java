package ooxml.chart;

import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.CellReferenceParser;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;

import app.numfmt.NumberParser;
import app.format2.IntList;
import app.cell.RangeArea;
import app.attr.SeriesRefAttr;
import app.chart.style2.CharacterStyle;
import app.chart.data.ChartUtil;
import app.format.presets.FormatConstants;
import app.office.ooxml.ChartPreviewModel;
import app.office.ooxml.ChartTheme;
import app.sheet.filter3.PartContext;
import app.xml.nodes.NodeListParser;
import app.names.DefinedName;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import org.kxml2.io.XmlPullParser;

public class ChartDocument implements Callable {

    private DoorData document;
    private int chartId;
    private SheetContent sheet;
    private CellEditor2 sheet2;
    private ChartPreviewModel chartContext;
    private PartContext chartTheme;
    private boolean dirty;
    private CharacterStyle baseStyle;
    private int axisIndex;
    private int minIndex = Integer.MAX_VALUE;
    private Vector seriesList;
    private int chartType = 2;
    private int chartCount;
    private IntList cellRange;
    private boolean basedOnClustered;
    private ChartTheme listener;
    private boolean hasLegend;
    private String axisLabel2;
    private String axisLabel3;
    private boolean hasDataLabels;
    private List customNames;
    private float bottomMargin = -1.0F;
    private boolean hasLayoutSeen;
    private int anchorY;
    private boolean hasFill;
    private boolean hasLine;
    private boolean builtinFormats;
    private boolean externalRef;

    private SeriesRefAttr parseFormulaRef(String input) {
        if (input == null || input.length() == 0) {
            return null;
        }
        if (this.chartTheme != null) {
            input = this.chartTheme.resolveSheetRefs(input);
        }
        if (input.contains("*REF!") || input.contains("#REF!")) {
            SeriesRefAttr errAttr = new SeriesRefAttr(this.sheet.getWorkbook().getDocument(), this.sheet2.getName(), this.sheet.size(), 0, 0, 0, 0, false);
            errAttr.setFlags(262144);
            return errAttr;
        }
        String sheetPrefix = null;
        if (input != null) {
            int excl = input.indexOf("!");
            if (excl > 0 && excl < input.length() && input.indexOf("$") == -1) {
                String sheetName = input.substring(0, excl);
                String ref = input.substring(excl + 1);
                try {
                    if (ref.length() > 0 && this.chartTheme != null && this.chartTheme.connections != null && this.chartTheme.connections.size() > 0) {
                        SheetContent handler = this.sheet;
                        int defCount = this.chartTheme.connections.size();
                        for (int i = 0; i < defCount; i++) {
                            DefinedName defName = (DefinedName) this.chartTheme.connections.elementAt(i);
                            if (defName != null && ref.equals(defName.getName())) {
                                boolean sheetMatch = false;
                                int defSheet = defName.getSheetIndex();
                                int namedSheet = this.sheet2.getSheetIdByName(sheetName);
                                if (defSheet == -1 && namedSheet == -100) {
                                    sheetMatch = true;
                                } else if (defSheet >= 0 && defSheet == namedSheet) {
                                    sheetMatch = true;
                                    handler = (SheetContent) this.sheet2.getSheetByName(sheetName);
                                }
                                if (sheetMatch && defName.getFormula() != null) {
                                    RangeArea[] sfc = handler.buildFormat(defName.getFormula(), 0, 0);
                                    if (sfc != null && sfc.length > 0) {
                                        int cellCount = sfc.length;
                                        int[] startRows = new int[cellCount];
                                        int[] startCols = new int[cellCount];
                                        int[] endRows = new int[cellCount];
                                        int[] endCols = new int[cellCount];
                                        for (int j = 0; j < cellCount; j++) {
                                            startRows[j] = sfc[j].startRow;
                                            startCols[j] = sfc[j].startCol;
                                            endRows[j] = sfc[j].endRow;
                                            endCols[j] = sfc[j].endCol;
                                        }
                                        int sheetIndex = (sfc[0] != null) ? sfc[0].resolveSheetIndex(this.sheet2.getWorkbook().getDocument().getBook()) : handler.size();
                                        SeriesRefAttr attr2 = new SeriesRefAttr(handler.getWorkbook().getDocument(), this.sheet2.getName(), sheetIndex, startRows, startCols, endRows, endCols, false);
                                        if (sheetIndex == -100) {
                                            attr2.setFlags(attr2.getFlags() | 0x10000);
                                        }
                                        return attr2;
                                    }
                                }
                            }
                        }
                    }
                    if (CellReferenceParser.parseAtRangeDefault(ref, this.sheet2.getActiveSheet(), 0, 0) == null) {
                        return null;
                    }
                    SeriesRefAttr attr2 = new SeriesRefAttr(this.sheet.getWorkbook().getDocument());
                    ChartHelper.loadRangeRef(sheetName + "!" + ref, 2, attr2, this.sheet);
                    return attr2;
                }
                catch (Exception ignore) {
                    return null;
                }
            }
        }
        IntList[] rangeList = new IntList[4];
        if (input.charAt(0) == '(') {
            // a parenthesized reference lists several ranges separated by commas
            String r = input.substring(1, input.length() - 1);
            Vector vector = new Vector();
            int pt = r.indexOf(",");
            while (true) {
                int start = (r.charAt(0) == '(') ? 1 : 0;
                String ref2 = ((pt > 0 && r.charAt(pt - 1) == ')') ? r.substring(start, pt - 1) : r.substring(start, pt));
                vector.addElement(ref2);
                r = r.substring(pt + 1);
                pt = r.indexOf(",");
                if (pt <= 0) {
                    break;
                }
            }
            vector.addElement(r);
            for (int vc = vector.size(), k = 0; k < vc; ++k) {
                sheetPrefix = this.parseCellAddress(rangeList, (String)vector.elementAt(k));
            }
        } else {
            if ("{}".equalsIgnoreCase(input) || input.indexOf("!") == -1) {
                return null;
            }
            sheetPrefix = this.parseCellAddress(rangeList, input);
        }
        int type = 0;
        if (rangeList != null) {
            if (sheetPrefix == null) {
                sheetPrefix = "";
            }
            String strRang = null;
            if (sheetPrefix.startsWith("'") && sheetPrefix.endsWith("'") && sheetPrefix.length() > 1) {
                sheetPrefix = sheetPrefix.substring(1, sheetPrefix.length() - 1);
            }
            boolean useName = false;
            if (sheetPrefix.startsWith("[")) {
                int index = sheetPrefix.lastIndexOf("]");
                if (index > 1) {
                    strRang = sheetPrefix.substring(1, index);
                }
                sheetPrefix = sheetPrefix.substring(index + 1);
                useName = true;
            } else if (sheetPrefix.startsWith("\\")) {
                int st = sheetPrefix.lastIndexOf("[");
                int en = sheetPrefix.lastIndexOf("]");
                if (st > 2 && en > 1 && st < en) {
                    strRang = sheetPrefix.substring(2, st).concat(sheetPrefix.substring(st + 1, en));
                    sheetPrefix = sheetPrefix.substring(en + 1);
                }
                useName = true;
            } else if (sheetPrefix.length() > 2 && sheetPrefix.substring(2).startsWith("\\")) {
                int st = sheetPrefix.lastIndexOf("[");
                int en = sheetPrefix.lastIndexOf("]");
                if (st > 4 && en > 3 && st < en) {
                    strRang = sheetPrefix.substring(0, st).concat(sheetPrefix.substring(st + 1, en));
                    sheetPrefix = sheetPrefix.substring(en + 1);
                }
                useName = true;
            } else {
                strRang = this.sheet2.getName();
                type = this.sheet2.getSheetIdByName(sheetPrefix);
                if (type == -100 || this.externalRef) {
                    useName = true;
                }
            }
            SeriesRefAttr strRef = new SeriesRefAttr(this.sheet.getWorkbook().getDocument(), strRang, type, (rangeList[0] == null) ? null : rangeList[0].toArray(), (rangeList[1] == null) ? null : rangeList[1].toArray(), (rangeList[2] == null) ? null : rangeList[2].toArray(), (rangeList[3] == null) ? null : rangeList[3].toArray(), useName);
            strRef.text = sheetPrefix;
            if (sheetPrefix.equals("#REF")) {
                strRef.setFlags(strRef.getFlags() | 0x20000);
            } else if (type == -100) {
                strRef.setFlags(strRef.getFlags() | 0x10000);
            }
            return strRef;
        }
        return null;
    }

    private String parseCellAddress(IntList[] rangeList, String strRef) {
        int state;
        int isRangeRef = 0;
        strRef.charAt(0);
        int len = strRef.length();
        for (int i = 0; i < len; ++i) {
            if (strRef.charAt(i) == '$') {
                ++isRangeRef;
            }
        }
        int strPos = strRef.indexOf('$');
        String type = null;
        if (strPos > 1) {
            // skip the '$' signs that belong to the sheet name
            int lastExcl = strRef.lastIndexOf('!');
            while (strPos < lastExcl) {
                strPos = strRef.indexOf('$', strPos + 1);
                --isRangeRef;
            }
            type = strRef.substring(0, strPos - 1);
            ++strPos;
        } else {
            strPos = strRef.indexOf('!', 0);
            while (strRef.indexOf('!', strPos + 1) != -1) {
                strPos = strRef.indexOf('!', strPos + 1);
            }
            if (strPos != -1) {
                type = strRef.substring(0, strPos);
            }
        }
        int startX = 0;
        int startY = 0;
        int endX = 0;
        int endY = 0;
        if (strPos > 0 && strPos < strRef.length()) {
            String addre = strRef.substring(strPos);
            int off = addre.indexOf(":");
            if (isRangeRef == 2 && off != -1) {
                // whole rows or whole columns; column letters are read in base 26
                if (addre.charAt(0) < 'A') {
                    startX = Integer.parseInt(addre.substring(0, off)) - 1;
                }
                else if (off == 1) {
                    startY = addre.charAt(0) - 65;
                }
                else if (off == 2) {
                    startY = (addre.charAt(0) - 64) * 26 + (addre.charAt(1) - 65);
                }
                else if (off == 3) {
                    startY += (addre.charAt(0) - 64) * 26 * 26 + (addre.charAt(1) - 64) * 26;
                    startY += addre.charAt(2) - 65;
                }
                off = addre.indexOf("$");
                if (off > 0 && off < addre.length() - 1) {
                    addre = addre.substring(off + 1);
                    int alen = addre.length();
                    if (addre.charAt(0) < 'A') {
                        endX = Integer.parseInt(addre) - 1;
                        if (this.sheet != null) {
                            state = this.sheet.getLastColumn(endX);
                            endY = ((state > 0) ? state : 0);
                        }
                    } else {
                        if (alen == 1) {
                            endY = addre.charAt(0) - 65;
                        }
                        else if (alen == 2) {
                            endY = (addre.charAt(0) - 64) * 26 + (addre.charAt(1) - 65);
                        }
                        else if (alen == 3) {
                            endY += (addre.charAt(0) - 64) * 26 * 26 + (addre.charAt(1) - 64) * 26;
                            endY += addre.charAt(2) - 65;
                        }
                        if (this.sheet != null) {
                            state = this.sheet.getRowCount(endY) - 1;
                            endX = ((state > 0) ? state : 0);
                        }
                    }
                }
            }
            else {
                state = addre.indexOf('$');
                if (state == 1) {
                    startY = addre.charAt(0) - 65;
                }
                else if (state == 2) {
                    startY = (addre.charAt(0) - 64) * 26 + (addre.charAt(1) - 65);
                }
                else if (state == 3) {
                    startY += (addre.charAt(0) - 64) * 26 * 26 + (addre.charAt(1) - 64) * 26;
                    startY += addre.charAt(2) - 65;
                }
                if (addre.startsWith("R")) {
                    String rowCol = addre.substring(state + 1);
                    int es = rowCol.indexOf(58);
                    if (es > 0) {
                        int c1i;
                        int c2i;
                        final String subrange = rowCol.substring(0, es);
                        final String subrange2 = rowCol.substring(es + 4);
                        c1i = subrange.indexOf(67);
                        c2i = subrange2.indexOf(67);
                        if (c1i > 0 && c2i > 0) {
                            startX = Integer.parseInt(subrange.substring(0, c1i)) - 1;
                            startY = Integer.parseInt(subrange.substring(c1i + 1)) - 1;
                            endX = Integer.parseInt(subrange2.substring(0, c2i)) - 1;
                            endY += Integer.parseInt(subrange2.substring(c2i + 1)) - 1;
                            if (startX >= 0 && startY >= 0 && startX <= endX && startY <= endY) {
                                if (rangeList[0] == null || rangeList[1] == null || rangeList[2] == null || rangeList[3] == null) {
                                    rangeList[0] = new IntList();
                                    rangeList[1] = new IntList();
                                    rangeList[2] = new IntList();
                                    rangeList[3] = new IntList();
                                }
                                rangeList[0].add(startX);
                                rangeList[1].add(startY);
                                rangeList[2].add(endX);
                                rangeList[3].add(endY);
                                return type;
                            }
                        }
                    }
                }
                addre = addre.substring(state + 1);
                if (isRangeRef == 4) {
                    final int es = addre.indexOf(58);
                    startX = Integer.parseInt(addre.substring(0, es)) - 1;
                    addre = addre.substring(es + 2);
                    state = addre.indexOf('$');
                    if (state == 1) {
                        endY = addre.charAt(0) - 65;
                    }
                    else if (state == 2) {
                        endY = (addre.charAt(0) - 64) * 26 + (addre.charAt(1) - 65);
                    }
                    else if (state == 3) {
                        endY += (addre.charAt(0) - 64) * 26 * 26 + (addre.charAt(1) - 64) * 26;
                        endY += addre.charAt(2) - 65;
                    }
                    addre = addre.substring(state + 1);
                    endX = Integer.parseInt(addre) - 1;
                }
                else if (isRangeRef == 2) {
                    startX = Integer.parseInt(addre.substring(0)) - 1;
                    endX = startX;
                    endY = startY;
                }
            }
        }
        if (rangeList[0] == null || rangeList[1] == null || rangeList[2] == null || rangeList[3] == null) {
            rangeList[0] = new IntList();
            rangeList[1] = new IntList();
            rangeList[2] = new IntList();
            rangeList[3] = new IntList();
        }
        rangeList[0].add(startX);
        rangeList[1].add(startY);
        rangeList[2].add(endX);
        rangeList[3].add(endY);
        return type;
    }

    private String[] readLevelLabels(XmlPullParser parser, int mainSerIndex, int targetId) throws Exception {
        String[] num = null;
        int ptIndex = 0;
        int level = 0;
        this.customNames = new ArrayList();
        String find = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(find)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("formatCode")) {
                    String code = null;
                    if (parser.next() == 4) {
                        code = parser.getText();
                        if (this.builtinFormats && !this.dirty) {
                            if ("m/d/yyyy".equals(code)) {
                                code = FormatConstants.dateFormats[8];
                            }else if("[$-F800]dddd, mmmm dd, yyyy".equals(code)) {
                                code = FormatConstants.dateFormats[3];
                            }
                            if (code != null) {
                                if (targetId == 16237) {
                                    this.axisLabel2 = code;
                                }
                                else if (targetId == 16238) {
                                    this.axisLabel3 = code;
                                }
                            }
                        }
                    }
                    if (!this.hasLegend && !this.hasLayoutSeen) {
                        this.applyNumberFormat(code, null, 655360, mainSerIndex);
                    }
                }
                else if (parser.equalsName("ptCount")) {
                    final String val = parser.getAttributeValue("val");
                    final int count = NumberParser.parseInt(val, 0);
                    if (count > 0) {
                        num = new String[count];
                        for (int i = 0; i < count; ++i) {
                            num[i] = "";
                        }
                    }
                }
                else if (parser.equalsName("pt")) {
                    final String header = parser.getAttributeValue("idx");
                    ptIndex = NumberParser.parseInt(header, 0);
                    if (num != null && ptIndex >= 0 && ptIndex < num.length) {
                        while (parser.next() != 3 || !parser.equalsName("pt")) {
                            if (parser.getEventType() == 2 && parser.equalsName("v") && parser.next() == 4) {
                                num[ptIndex] = parser.getText();
                            }
                        }
                    }
                }
                else if (parser.equalsName("lvl")) {
                    // "&sxmk&" separates the labels of one level from those of the next
                    if (level > 0) {
                        if (level == 1) {
                            this.customNames.add("&sxmk&");
                        }
                        for (int j = 0; j < ((num != null) ? num.length : 0); ++j) {
                            this.customNames.add("");
                        }
                        this.customNames.add("&sxmk&");
                    }
                    while (parser.next() != 3 || !parser.equalsName("lvl")) {
                        if (parser.getEventType() == 2 && parser.equalsName("pt")) {
                            String text = "";
                            final String idx = parser.getAttributeValue("idx");
                            while (parser.next() != 3 || !parser.equalsName("pt")) {
                                if (parser.getEventType() == 2 && parser.equalsName("v") && parser.next() == 4) {
                                    text = parser.getText();
                                }
                            }
                            if (level > 0) {
                                final int count = level * (ptIndex + 1) + NumberParser.parseInt(idx, 0);
                                if (count >= 0 && count < this.customNames.size()) {
                                    this.customNames.set(count, text);
                                }
                            }
                            else {
                                if (num != null && ptIndex >= 0 && ptIndex < num.length) {
                                    num[ptIndex] = text;
                                    this.customNames.add(num[ptIndex]);
                                }
                                ++ptIndex;
                            }
                        }
                    }
                    ++level;
                }
            }
        }
        boolean allNull = true;
        final int total = (num == null) ? 0 : num.length;
        for (int k = 0; k < total; ++k) {
            if (num[k] != null) {
                allNull = false;
                break;
            }
        }
        if (allNull) {
            num = null;
        }
        return num;
    }

    private double[] parseNumbers(String[] data) {
        if (data != null) {
            final int length = data.length;
            final double[] num = new double[length];
            for (int i = 0; i < length; ++i) {
                num[i] = NumberParser.parseDouble(data[i], Double.NaN);
            }
            return num;
        }
        return null;
    }

    private void applySeriesStyle(int serIndex, int styleId) {
        if (this.chartType <= 0) {
            return;
        }
        final int test = styleId >> 16;
        final int type = styleId & 0xF;
        if ((test == 2 && type != 6) || (test == 4 && type != 0) || (test == 7 && type != 2)) {
            int th = 3;
            if (this.chartType == 2 || this.chartType == 10) {
                if (this.chartType == 10) {
                    th = 4;
                }
                final int color = this.resolveSeriesColor(serIndex);
                if (color != Integer.MAX_VALUE) {
                    CommonKit.setChildAttribute(this.document, this.chartId, 655360, serIndex, 72, -151, color);
                }
            }
            if (this.listener != null) {
                final Color color2 = this.chartContext.getTheme().getColor("accent" + (serIndex + 1));
                if (color2 != null) {
                    CommonKit.setChildAttribute(this.document, this.chartId, 655360, serIndex, 72, -151, color2.getRGB());
                }
                final NodeListParser ln = this.listener.getLineStyle(0);
                if (ln != null) {
                    final int n = NumberParser.parseInt(ln.getAttributeValue("w"), 9525);
                    final float pt = n * 3;
                    final float pt2 = pt / 12700.0f;
                    if (pt2 <= 0.5f) {
                        th = 1;
                    }
                    else if (pt2 <= 1.5f) {
                        th = 2;
                    }
                    else if (pt2 <= 2.5f) {
                        th = 3;
                    }
                    else {
                        th = 4;
                    }
                }
            }
            CommonKit.setChildAttribute(this.document, this.chartId, 655360, serIndex, 72, -155, 2);
            CommonKit.setChildAttribute(this.document, this.chartId, 655360, serIndex, 72, -153, th);
        }
        else {
            final int color = this.resolveSeriesColor(serIndex);
            if (color != Integer.MAX_VALUE) {
                CommonKit.setAttribute(this.document, this.chartId, 655360, serIndex, 66, ChartUtil.addColor(this.document, 2, color));
            }
        }
    }

    private void readDataPoint(XmlPullParser parser, int serIndex, boolean labels) throws Exception {
        // series index in the high 16 bits, point index in the low 16 bits
        int pointIndex = serIndex << 16;
        while (parser.next() != 3 || !parser.equalsName("dPt")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("idx")) {
                    final String val = parser.getAttributeValue("val");
                    pointIndex += NumberParser.parseInt(val, 0);
                }
                else if (parser.equalsName("marker")) {
                    this.parseMarker(parser, 327680, pointIndex);
                }
                else if (parser.equalsName("explosion")) {
                    final String val = parser.getAttributeValue("val");
                    final int nv = NumberParser.parseInt(val, -1);
                    if (nv >= 0) {
                        CommonKit.setIntAttribute(this.document, this.chartId, 327680, pointIndex, 16426, nv);
                    }
                }
                else if (parser.equalsName("spPr")) {
                    final boolean fill = this.parseShapeProperties(parser, 327680, pointIndex, 74, 68);
                    CommonKit.setAttribute(this.document, this.chartId, 327680, pointIndex, -178, fill ? 1 : 0);
                    final int color = CommonKit.getAttribute(this.document, this.chartId, 327680, pointIndex, 68);
                    if (color == -1) {
                        int colorIndex;
                        if (labels) {
                            colorIndex = this.resolveSeriesColor(pointIndex & 0xFFFF);
                        }
                        else {
                            colorIndex = this.resolveSeriesColor(pointIndex >> 16);
                        }
                        if (colorIndex != Integer.MAX_VALUE) {
                            CommonKit.setAttribute(this.document, this.chartId, 327680, pointIndex, 68, ChartUtil.addColor(this.document, 2, colorIndex));
                        }
                    }
                }
                else if (parser.equalsName("pictureOptions")) {
                    this.parsePictureOptions(parser, 327680, pointIndex, 68);
                }
            }
        }
    }

}
