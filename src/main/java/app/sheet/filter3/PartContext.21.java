package app.sheet.filter3;
import emo.doors.IntObjectTable;
import emo.doors.DoorData;
import emo.doors.LongObjectTable;
import emo.doors.Document2;
import emo.enative.ENativeMethods;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.SheetContent;
import emo.spreadsheet.CellEditor2;
import emo.file.print.Precision;
import app.style2.WpDocument;
import app.numfmt.NumberParser;
import app.format2.IntList;
import app.format.RangeRef;
import app.export.html.MailCallback;
import app.propset.ProjectPathResolver;
import app.sheet.xlsx.ChartPreviewModel;
import app.office.ooxml.ColorParser;
import app.office.ooxml.Relationships;
import app.docx.drawing.DrawingXmlReader;
import app.xml.nodes.NodeListParser;
import app.shape.ShapeObject;

import java.awt.Color;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

/**
 * Holds the parse state for one workbook: style tables, pane and selection records, caches and
 * lookup maps. dispose releases all of it, and the instance cannot be used afterwards.
 */
public class PartContext implements MailCallback {

    private ProjectPathResolver sheetHolder;

    private ChartPreviewModel context;

    private Relationships relations;

    private CellEditor2 workbook;

    private SheetContent sheet;

    private DoorData docModel;

    private Document2 docFlags;

    private Vector namesList;

    private Vector sheetNames;

    private Vector sheetStates;

    private Vector hyperlinkList;

    private Hashtable numberFormats;

    private Hashtable fonts;
    private Hashtable fills;
    private Hashtable borders;
    private Hashtable dxfStyles2;
    private Hashtable cellXfs;
    private Hashtable cellStyleXfs;

    private Color[] indexedColors;

    /**
     * Shared scratch buffer. parseRangeList and offsetReferences clear and refill it on every
     * call, so neither may run while the other still needs its contents.
     */
    private StringBuffer textBuffer = new StringBuffer();

    private ColorParser palette;

    private IntList hiddenRows;

    private IntList colInfo;

    private RangeRef currentRange;

    private IntObjectTable cellCache;

    /**
     * Created eagerly, unlike most caches, so dispose clears it without a null check.
     */
    private IntObjectTable cache = new IntObjectTable(5);

    private Hashtable cellCache2;

    private Hashtable rowCache;

    private LongObjectTable cellStore;

    private Vector cellStyles3;

    private Vector changeLog;

    private WpDocument dataRangeHelper;

    private boolean dirty;

    private DoorData pageSetup;

    private String[][] cellValues;

    private ShapeObject[][] cellObjects;

    private Integer[] cellSpans;

    private int activeCol;

    private IntObjectTable externalLinkUrls;

    private IntObjectTable colMap;

    private DoorData attrStore;

    public Vector connections;

    private Vector filterList;

    private EdgeDescriptor externalLinkReader;

    private IntList externalLinks;

    private Vector rules;

    private LinkedHashMap formatOverrides;

    private Hashtable externalBooks;

    private DrawingXmlReader cellImageLoader;

    private IntList colorTable;

    private HashMap cellProps = new HashMap<>();

    private HashMap cacheMap;

    private Map dxfStyles;

    private String activeSheetName;

    private IntList cellStore3;

    private NodeListParser fillStyle;

    private NodeListParser fontStyle;

    private NodeListParser bookViews;

    private IntObjectTable calcChain;

    private Vector colorStops;

    private Hashtable customViewIds;

    private IntObjectTable commentMap;

    private Hashtable dataValidations;

    private IntList priorities;

    private Vector autoFilters;

    private Object attributeTable[][];

    private IntObjectTable cellCache3;

    private Map bookmarks;

    private HashMap cellStyleMap;

    private HashMap cellFontMap;

    private HashMap cellBorderMap;

    private Vector definedNames;

    /**
     * Reads pane and selection children until the end tag named closeName. paneRefs slots: 0 and 1
     * get the split width and height as Float, 2 the active pane index, 7 the split type, and 13
     * to 16 the docModel record indices of the four panes. A null in 13 to 16 means no record
     * exists yet.
     */
    private void parseSheetViews(KXmlParser parser, Object[] paneRefs, int rowOffset, int colOffset, float scale, String closeName) throws Exception {
        int type;
        while (true) {
            type = parser.next();
            if (type == KXmlParser.END_TAG && parser.equalsName(closeName)) {
                break;
            }
            if ((type = parser.getEventType()) == KXmlParser.START_TAG) {
                // pane element
                if (parser.equalsName("pane")) {
                    int selectionType;
                    String state = parser.getAttributeValue("state");
                    // frozen panes use type 12, split panes type 3
                    if ("frozen".equals(state) || "frozenSplit".equals(state)) {
                        selectionType = 12;
                    } else {
                        selectionType = 3;
                    }
                    int ph;
                    int pw;
                    // A missing split becomes 0. A decimal value is truncated, e.g. "2.7" gives 2,
                    // and an unparsable value gives 0.
                    if (parser.getAttributeValue("xSplit") == null) {
                        pw = 0;
                    } else if (parser.getAttributeValue("xSplit").indexOf('.') == -1) {
                        pw = NumberParser.parseIntOr(parser.getAttributeValue("xSplit"), 0);
                    } else {
                        pw = (int) NumberParser.parseDoubleOr(parser.getAttributeValue("xSplit"), 0.0);
                    }
                    if (parser.getAttributeValue("ySplit") == null) {
                        ph = 0;
                    } else if (parser.getAttributeValue("ySplit").indexOf('.') == -1) {
                        ph = NumberParser.parseIntOr(parser.getAttributeValue("ySplit"), 0);
                    } else {
                        ph = (int) NumberParser.parseDoubleOr(parser.getAttributeValue("ySplit"), 0.0);
                    }

                    // topLeftCell is the first visible cell of the bottom-right pane. Without it,
                    // ls and lr stay 0.
                    int ls = 0;
                    int lr = 0;
                    RangeRef pr = toRange(parser.getAttributeValue("topLeftCell"));
                    if (pr != null) {
                        ls = pr.row;
                        lr = pr.col;
                    }
                    paneRefs[2] = toPaneIndex(parser.getAttributeValue("activePane"));
                    // Frozen splits count rows and columns, so they are shifted by the offsets. A
                    // zero split stays zero, so "no split" survives.
                    if (selectionType == 12) {
                        if (ph > 0) {
                            ph += rowOffset;
                        }
                        if (pw > 0) {
                            pw += colOffset;
                        }
                    } else {
                        if ("sheetView".equals(closeName)) {
                            // Split sheet views give the split in twentieths of a point. The
                            // integer division runs first, then the zoom scale applies, then +0.5
                            // rounds. Example: ySplit 3010 at scale 1.5 gives 3010/20 = 150,
                            // 150/1.5 = 100, and 100.5 truncates to 100.
                            pw = (int) (pw / 20 / scale + 0.5);
                            ph = (int) (ph / 20 / scale + 0.5);
                        } else {
                            // Other views scale the split by the sheet's unit widths. The fixed
                            // 25.5 and 13.5 include the +0.5 rounding.
                            pw = (int) (pw * Precision.intToUnits(sheet.getBorderWidth()) + 25.5);
                            ph = (int) (ph * Precision.intToUnits(sheet.getLineWidth()) + 13.5);
                        }
                    }
                    paneRefs[0] = (float) pw;
                    paneRefs[1] = (float) ph;
                    // With both splits, all three extra pane records are written. Top-right starts
                    // at (rowOffset, lr), bottom-left at (ls, colOffset) and bottom-right at (ls,
                    // lr).
                    if (pw > 0 && ph > 0) {
                        setPaneCell(paneRefs, paneRefs[14], 14, rowOffset, lr);
                        setPaneCell(paneRefs, paneRefs[15], 15, ls, colOffset);
                        setPaneCell(paneRefs, paneRefs[16], 16, ls, lr);
                        paneRefs[7] = selectionType;
                    } else if (pw > 0) {
                        setPaneCell(paneRefs, paneRefs[14], 14, rowOffset, lr);
                        if (selectionType == 12) {
                            paneRefs[7] = 8;
                        } else {
                            paneRefs[7] = 2;
                        }
                    } else if (ph > 0) {
                        setPaneCell(paneRefs, paneRefs[15], 15, ls, colOffset);
                        if (selectionType == 12) {
                            paneRefs[7] = 4;
                        } else {
                            paneRefs[7] = 1;
                        }
                    } else {
                        paneRefs[7] = selectionType;
                    }
                }
                // selection element
                else if (parser.equalsName("selection")) {
                    // Resolving the pane first creates its record if no pane element made one, so
                    // the setAt calls below always have a row.
                    int selectionPane = getSelectionPane(toPaneIndex(parser.getAttributeValue("pane")), paneRefs);
                    int ps = 0;
                    int pr = 0;
                    RangeRef selection = toRange(parser.getAttributeValue("activeCell"));
                    if (selection != null) {
                        ps = selection.row;
                        pr = selection.col;
                    }
                    // Only a cell that toRange reports as -1/-1 is skipped. A missing activeCell
                    // leaves 0/0 and is still written.
                    if (ps == -1 && pr == -1) {
                        continue;
                    }
                    // Record columns 2 and 3 hold the active cell and column 4 the sqref areas.
                    // That column is null when sqref is absent or empty.
                    docModel.setAt(selectionPane, 2, ps);

                    docModel.setAt(selectionPane, 3, pr);
                    docModel.setAt(selectionPane, 4, parseRanges(parser.getAttributeValue("sqref")));
                }
                // a custom sheet view stops at its autoFilter element
                else if (parser.equalsName("autoFilter") && closeName.equals("customSheetView")) {
                    // Returns with the parser on the autoFilter start tag. The custom view's end
                    // tag is not consumed here.
                    return;
                }
            }
        }
    }

    /**
     * sqref lists areas separated by spaces, so spaces split here as well as commas.
     */
    private emo.doors.CellRange[] parseRanges(String ranges) {
        return parseRangeList(ranges, false);
    }

    /**
     * Splits a reference list into cell ranges. It returns null for null or empty input, or when
     * every token ends in #REF!. Every other token adds exactly one area, so unresolvable ones
     * still count. It overwrites textBuffer and currentRange.
     */
    private emo.doors.CellRange[] parseRangeList(String list, boolean commaSep) {
        if (list == null || list.length() == 0) {
            return null;
        }
        textBuffer.setLength(0);
        textBuffer.append(list);
        Vector ls = new Vector();
        int len = textBuffer.length();
        int prev = 0;
        int i;
        for (i = 0; i < len; i++) {
            char c = textBuffer.charAt(i);
            // Precedence makes a comma always a separator and a space one only when commaSep is
            // false. Two separators in a row yield an empty token.
            if (!commaSep && c == ' ' || c == ',') {
                ls.addElement(textBuffer.substring(prev, i));
                prev = i + 1;
            }
        }
        // Adds the text after the last separator. A trailing separator adds nothing.
        if (i > prev) {
            ls.addElement(textBuffer.substring(prev, i));
        }
        int count = ls.size();
        if (count == 0) {
            return null;
        }
        Vector areas = new Vector();
        // Tokens are walked from the last one, so the result is reversed against the input: "A1
        // C3" gives [C3, A1].
        for (i = count - 1; i >= 0; i--) {
            String range = (String) ls.elementAt(i);
            if (range.endsWith("#REF!")) {
                continue;
            }
            if ((currentRange = toRange(range)) != null) {
                int row = currentRange.row;
                int endRow = currentRange.endRow;
                // A single cell reports -1 as its end, so its range collapses to that cell.
                if (endRow == -1) {
                    endRow = row;
                }
                int col = currentRange.col;
                int endCol = currentRange.endCol;
                if (endCol == -1) {
                    endCol = col;
                }
                areas.add(new emo.doors.CellRange(row, col, endRow, endCol));
            }
            // the selection range is a defined name
            else {
                // Only the first area of a name is used, in the order col, row, endCol, endRow.
                int[][] area = parseNameRefs((String) ls.elementAt(i));
                if (area != null && area.length > 0) {
                    int col = area[0][0];
                    int row = area[0][1];
                    int endCol = area[0][2];
                    // Ends are clamped to the last zero-based column 16383 and row 1048575 of the
                    // 16384 x 1048576 grid.
                    if (endCol > 16383) {
                        endCol = 16383;
                    }
                    int endRow = area[0][3];
                    if (endRow > 1048575) {
                        endRow = 1048575;
                    }
                    // A start outside the grid, or a name that does not resolve, becomes a
                    // placeholder range at 0,0. This keeps one entry per token.
                    if (col <= 16383 && row <= 1048575) {
                        areas.add(new emo.doors.CellRange(row, col, endRow, endCol));
                    } else {
                        areas.add(new emo.doors.CellRange(0, 0, 0, 0));
                    }
                } else {
                    areas.add(new emo.doors.CellRange(0, 0, 0, 0));
                }
            }
        }
        int length = areas.size();
        if (length > 0) {
            emo.doors.CellRange[] ranges = new emo.doors.CellRange[length];
            // The copy keeps the order of areas, so the reversal above stands.
            for (i = length - 1; i >= 0; i--) {
                ranges[i] = (emo.doors.CellRange) areas.get(i);
            }
            return ranges;
        }
        return null;
    }

    /**
     * Matching ignores case. Null, "topLeft" and any unknown name map to 0. These indices are the
     * ones getSelectionPane expects.
     */
    private int toPaneIndex(String pn) {
        if ("topRight".equalsIgnoreCase(pn)) {
            return 1;
        }
        if ("bottomLeft".equalsIgnoreCase(pn)) {
            return 2;
        }
        if ("bottomRight".equalsIgnoreCase(pn)) {
            return 3;
        }
        return 0;
    }

    /**
     * Updates the pane record whose index sits in paneRefs[panePos], or creates one. Callers pass
     * that slot's current value as paneRef, which must be an Integer or null.
     */
    private void setPaneCell(Object[] paneRefs, Object paneRef, int panePos, int row, int col) {
        if (paneRef != null) {
            int ref = ((Integer) paneRef).intValue();
            docModel.setAt(ref, 0, row);
            docModel.setAt(ref, 1, col);
        } else {
            // Record layout: row, col, row again, col again, a one-cell range, then the pane id.
            // Ids 1 to 3 match slots 14 to 16.
            Object[] refs = new Object[6];
            refs[0] = row;
            refs[1] = col;
            refs[2] = row;
            refs[3] = col;
            refs[4] = new emo.doors.CellRange(row, col, row, col);

            switch (panePos) {
                case 14:
                    refs[5] = 1;
                    break;
                case 15:
                    refs[5] = 2;
                    break;
                case 16:
                    refs[5] = 3;
                    break;
                default:
                    refs[5] = 0;
            }
            // Storing the index makes later calls for this pane update the record instead of
            // adding another.
            paneRefs[panePos] = docModel.indexOfAll(refs);
        }
    }

    /**
     * Maps pane 0 to 3 to slot 13 to 16 and returns that pane's docModel record index. Any value
     * above 2 counts as bottom-right.
     */
    private int getSelectionPane(int pane, Object[] paneRefs) {
        int paneRef = 0;
        int refIndex;
        switch (pane) {
            case 0:
                refIndex = 13;
                break;
            case 1:
                refIndex = 14;
                paneRef = 1;
                break;
            case 2:
                refIndex = 15;
                paneRef = 2;
                break;
            default:
                refIndex = 16;
                paneRef = 3;
        }
        int panePos;
        // An existing record is reused, and only its pane id column is rewritten.
        if ((Integer) paneRefs[refIndex] != null) {
            panePos = ((Integer) paneRefs[refIndex]).intValue();
            docModel.setAt(panePos, 5, paneRef);
            return panePos;
        }

        // A new record sets only the pane id. Columns 2 to 4 stay null until the selection fills
        // them.
        Object[] p = new Object[6];

        p[5] = paneRef;
        panePos = docModel.indexOfAll(p);
        paneRefs[refIndex] = panePos;
        return panePos;
    }

    // shifts the row numbers of relative cell references in a formula by the offset
    private String offsetReferences(String mode, int offset) throws Exception {
        // No shift is needed. The input comes back unchanged and textBuffer is left untouched.
        if (offset <= 0) {
            return mode;
        }
        textBuffer.setLength(0);
        textBuffer.append(mode);
        boolean fi = true;
        // p is the token start and t the exclusive token end. p is set only by '$', '(' or a
        // finished token, so text before the first '$' or '(' is never rewritten.
        int p = -1;
        int t = -1;
        int len = textBuffer.length();
        for (int start = 0; start < len; start++) {
            char ch = textBuffer.charAt(start);
            // A token restarts right after '$'. The row part of "A$1" or "$A$1" therefore starts
            // with a digit and is never shifted.
            if (ch == '$' || ch == '(') {
                p = start + 1;
            } else if (ch == ')' || ch == ',' || ch == '+' || ch == '-' || ch == '*' || ch == '/' ||
                    ch == '=' || ch == ':' || ch == '>' || ch == '<' || ch == '&' || ch == '^') {
                t = start;
                // this is to stop skipping the reference if
                // the operator or delimiter follows the '$'
                if (p == t) {
                    p = t + 1;
                }
            }
            // this is to pick up the token if at the end of the formula
            // without a reference delimiter
            else if (start == len - 1) {
                t = start + 1;
            }
            // Example with offset 2: "=SUM(A1:A3)" becomes "=SUM(A3:A5)". The tokens "A1" (ended
            // by ':') and "A3" (ended by ')') are each rewritten.
            if (p > -1 && t > -1 && t > p) {
                ch = textBuffer.charAt(p);
                // make sure it is a letter and a number follows
                if (ch >= 'A' && ch <= 'Z') {
                    for (int i = p + 1; i < t; i++) {
                        ch = textBuffer.charAt(i);
                        if (ch >= '0' && ch <= '9' &&
                                (textBuffer.charAt(i - 1) != '$')) {
                            // Everything from the first row digit up to t must be digits. A token
                            // like "A1B" is not rewritten.
                            for (int k = i + 1; k < t; k++) {
                                if (!((ch = textBuffer.charAt(k)) >= '0' && ch <= '9')) {
                                    fi = false;
                                    break;
                                }
                            }
                            if (fi) {
                                String s = textBuffer.substring(i, t);
                                textBuffer.replace(i, t, String.valueOf(NumberParser.parseRowNumber(s) + offset));
                                // The row can gain digits, e.g. A9 shifted by 2 gives A11, so len
                                // is refreshed.
                                len = textBuffer.length();

                                fi = true;
                                break;
                            }
                        }
                    }
                }
                // The next token starts after this one's delimiter.
                p = t + 1;
                t = -1;
            }
        }
        return textBuffer.toString();
    }

    /**
     * Fills the built-in number formats, keyed by the format id as a string. Ids not listed here,
     * e.g. 27 to 29, are absent and look up as null. An existing table is kept, and these keys are
     * overwritten.
     */
    private void initNumberFormats() {
        if (numberFormats == null) {
            numberFormats = new Hashtable();
        }

        String dataSeperator = ENativeMethods.getLocalDateSeparator();
        numberFormats.put("0", "General");
        numberFormats.put("1", "0");
        numberFormats.put("2", "0.00");
        numberFormats.put("3", "#,##0");
        numberFormats.put("4", "#,##0.00");
        numberFormats.put("5", "\uffe5#,##0;\uffe5-#,##0");
        numberFormats.put("6", "\uffe5#,##0;[Red]\uffe5-#,##0");
        numberFormats.put("7", "\uffe5#,##0.00;\uffe5-#,##0.00");
        numberFormats.put("8", "\uffe5#,##0.00;[Red]\uffe5-#,##0.00");
        numberFormats.put("9", "0%");
        numberFormats.put("10", "0.00%");
        numberFormats.put("11", "0.00E+00");
        numberFormats.put("12", "# ?/?");
        numberFormats.put("13", "# ??/??");
        // Ids 14 and 22 always take the local date separator.
        numberFormats.put("14", "yyyy-m-d;@".replaceAll("-", ENativeMethods.getLocalDateSeparator()));

        // Ids 15 to 17 take the local separator only when it is "."; otherwise they keep "-".
        if (dataSeperator.equals(".")) {
            numberFormats.put("15", "d-mmm-yy".replaceAll("-", dataSeperator));
            numberFormats.put("16", "d-mmm".replaceAll("-", dataSeperator));
            numberFormats.put("17", "mmm-yy".replaceAll("-", dataSeperator));

        } else {
            numberFormats.put("15", "d-mmm-yy");
            numberFormats.put("16", "d-mmm");
            numberFormats.put("17", "mmm-yy");
        }
        numberFormats.put("18", "h:mm AM/PM");
        numberFormats.put("19", "h:mm:ss AM/PM");
        numberFormats.put("20", "h:mm");
        numberFormats.put("21", "h:mm:ss");
        numberFormats.put("22", "yyyy-m-d h:mm".replaceAll("-", ENativeMethods.getLocalDateSeparator()));
        numberFormats.put("23", "$#,##0_);($#,##0)");
        numberFormats.put("24", "$#,##0_);[Red]($#,##0)");
        numberFormats.put("25", "$#,##0.00_);($#,##0.00)");
        numberFormats.put("26", "$#,##0.00_);[Red]($#,##0.00)");
        numberFormats.put("30", "m-d-yy");
        numberFormats.put("31", "yyyy\"\u5e74\"m\"\u6708\"d\"\u65e5\"");
        numberFormats.put("32", "h\"\u65f6\"mm\"\u5206\"");
        numberFormats.put("33", "h\"\u65f6\"mm\"\u5206\"ss\"\u79d2\"");
        numberFormats.put("37", "#,##0;-#,##0");
        numberFormats.put("38", "#,##0;[Red]-#,##0");
        numberFormats.put("39", "#,##0.00;-#,##0.00");
        numberFormats.put("40", "#,##0.00;[Red]-#,##0.00");
        numberFormats.put("41", "_-* #,##0_-;-* #,##0_-;_-* \"-\"_-;_-@_- ");
        numberFormats.put("42", "_ \uffe5 * #,##0_ ;_ \uffe5 * -#,##0_ ;_ \uffe5 * \"-\"_ ;_ @_ ");
        numberFormats.put("43", "_-* #,##0.00_-;-* #,##0.00_-;_-* \"-\"??_-;_-@_- ");
        numberFormats.put("44", "_ \uffe5 * #,##0.00_ ;_ \uffe5 * -#,##0.00_ ;_ \uffe5 * \"-\"??_ ;_ @_ ");
        numberFormats.put("45", "mm:ss");
        numberFormats.put("46", "[h]:mm:ss");
        numberFormats.put("47", "mm:ss.0");
        numberFormats.put("48", "##0.0E+0");
        numberFormats.put("49", "@");
        numberFormats.put("55", "\u4e0a\u5348/\u4e0b\u5348h\"\u65f6\"mm\"\u5206\"");
        numberFormats.put("56", "\u4e0a\u5348/\u4e0b\u5348h\"\u65f6\"mm\"\u5206\"ss\"\u79d2\"");
        numberFormats.put("57", "yyyy\"\u5e74\"m\"\u6708\"");
        numberFormats.put("58", "m\"\u6708\"d\"\u65e5\"");
    }


    /**
     * Built only once. Keys are Doubles from 1.00 to 5.00 in steps of 0.25, so a lookup needs an
     * equal Double, e.g. 1.25 gives 80. Any other scale finds nothing.
     */
    private void initZoomScales() {
        if (dxfStyles == null) {
            dxfStyles = new HashMap();

            dxfStyles.put(new Double(1.00), new Integer(72));
            dxfStyles.put(new Double(1.25), new Integer(80));
            dxfStyles.put(new Double(1.50), new Integer(104));
            dxfStyles.put(new Double(1.75), new Integer(128));
            dxfStyles.put(new Double(2.00), new Integer(136));
            dxfStyles.put(new Double(2.25), new Integer(152));
            dxfStyles.put(new Double(2.50), new Integer(176));
            dxfStyles.put(new Double(2.75), new Integer(184));
            dxfStyles.put(new Double(3.00), new Integer(200));
            dxfStyles.put(new Double(3.25), new Integer(224));
            dxfStyles.put(new Double(3.50), new Integer(240));
            dxfStyles.put(new Double(3.75), new Integer(256));
            dxfStyles.put(new Double(4.00), new Integer(272));
            dxfStyles.put(new Double(4.25), new Integer(288));
            dxfStyles.put(new Double(4.50), new Integer(304));
            dxfStyles.put(new Double(4.75), new Integer(320));
            dxfStyles.put(new Double(5.00), new Integer(336));
        }
    }

    public HashMap getCellStyleMap() {
        return cellStyleMap;
    }

    public void setCellStyleMap(HashMap cellStyleMap) {
        this.cellStyleMap = cellStyleMap;
    }

    public HashMap getCellFontMap() {
        return cellFontMap;
    }

    public void setCellFontMap(HashMap cellFontMap) {
        this.cellFontMap = cellFontMap;
    }

    /**
     * Releases the cached objects instead of relying on gc.
     */
    public void dispose() {
        if (cellStore != null) {
            cellStore.clear();
            cellStore = null;
        }

        if (externalBooks != null) {
            externalBooks.clear();
            externalBooks = null;
        }

        if (namesList != null) {
            namesList.clear();
            namesList = null;
        }

        if (sheetNames != null) {
            sheetNames.clear();
            sheetNames = null;
        }

        if (sheetStates != null) {
            sheetStates.clear();
            sheetStates = null;
        }

        if (hyperlinkList != null) {
            hyperlinkList.clear();
            hyperlinkList = null;
        }

        if (numberFormats != null) {
            numberFormats.clear();
            numberFormats = null;
        }
        if (fonts != null) {
            fonts.clear();
            fonts = null;
        }
        if (fills != null) {
            fills.clear();
            fills = null;
        }
        if (borders != null) {
            borders.clear();
            borders = null;
        }
        if (cellXfs != null) {
            cellXfs.clear();
            cellXfs = null;
        }
        if (cellStyleXfs != null) {
            cellStyleXfs.clear();
            cellStyleXfs = null;
        }
        if (indexedColors != null) {
            for (int i = indexedColors.length - 1; i >= 0; i--) {
                indexedColors[i] = null;
            }
            indexedColors = null;
        }
        textBuffer = null;
        if (palette != null) {
            palette.dispose();
            palette = null;
        }

        if (hiddenRows != null) {
            hiddenRows.release();
            hiddenRows = null;
        }
        if (colInfo != null) {
            colInfo.release();
            colInfo = null;
        }
        if (cellCache != null) {
            cellCache.clear();
            cellCache = null;
        }
        // cache, textBuffer and cellProps are left null, so a second dispose or any later parse
        // call throws NullPointerException.
        cache.clear();
        cache = null;
        if (cellCache2 != null) {
            cellCache2.clear();
            cellCache2 = null;
        }
        if (rowCache != null) {
            rowCache.clear();
            rowCache = null;
        }
        if (cellStyles3 != null) {
            cellStyles3.clear();
            cellStyles3 = null;
        }
        if (changeLog != null) {
            changeLog.clear();
            changeLog = null;
        }
        if (dxfStyles2 != null) {
            dxfStyles2.clear();
            dxfStyles2 = null;
        }

        if (relations != null) {
            relations.release();
            relations = null;
        }

        if (externalLinkUrls != null) {
            externalLinkUrls.clear();
            externalLinkUrls = null;
        }

        if (connections != null) {
            connections.clear();
            connections = null;
        }

        if (colMap != null) {
            colMap.clear();
            colMap = null;
        }

        if (bookmarks != null) {
            bookmarks.clear();
            bookmarks = null;
        }

        if (externalLinkReader != null) {
            externalLinkReader.close();
        }

        dataRangeHelper = null;

        if (cellImageLoader != null) {
            cellImageLoader.release();
            cellImageLoader = null;
        }

        if (colorTable != null) {
            colorTable.release();
            colorTable = null;
        }

        if (filterList != null) {
            Vector group;
            int cnt = filterList.size();
            for (int i = 0; i < cnt; i++) {
                group = (Vector) filterList.elementAt(i);
                if (group != null) {
                    group.clear();
                    group = null;
                }
            }

        }

        if (externalLinks != null) {
            externalLinks.release();
            externalLinks = null;
        }

        if (rules != null) {
            rules.clear();
            rules = null;
        }

        if (formatOverrides != null) {
            formatOverrides.clear();
            formatOverrides = null;
        }

        if (cacheMap != null) {
            cacheMap.clear();
            cacheMap = null;
        }

        if (dxfStyles != null) {
            dxfStyles.clear();
            dxfStyles = null;
        }

        if (activeSheetName != null) {
            activeSheetName = null;
        }

        cellProps.clear();
        cellProps = null;

        sheetHolder = null;


        if (cellStore3 != null) {
            cellStore3.release();
            cellStore3 = null;
        }

        pageSetup = null;

        cellValues = null;
        cellObjects = null;
        cellSpans = null;
        if (fillStyle != null) {
            fillStyle.close();
            fillStyle = null;
        }
        if (fontStyle != null) {
            fontStyle.close();
            fontStyle = null;
        }
        if (bookViews != null) {
            bookViews.close();
            bookViews = null;
        }

        if (calcChain != null) {
            calcChain.clear();
            calcChain = null;
        }

        if (colorStops != null) {
            colorStops.clear();
            colorStops = null;
        }

        if (customViewIds != null) {
            customViewIds.clear();
            customViewIds = null;
        }

        if (commentMap != null) {
            commentMap.clear();
            commentMap = null;
        }

        if (dataValidations != null) {
            dataValidations.clear();
            dataValidations = null;
        }

        if (priorities != null) {
            priorities.release();
            priorities = null;
        }

        if (autoFilters != null) {
            autoFilters.clear();
            autoFilters = null;
        }

        if (attributeTable != null) {
            attributeTable = null;
        }

        if (cellCache3 != null) {
            cellCache3.clear();
            cellCache3 = null;
        }

        if (cellStyleMap != null) {
            cellStyleMap.clear();
            cellStyleMap = null;
        }

        if (cellFontMap != null) {
            cellFontMap.clear();
            cellFontMap = null;
        }

        if (cellBorderMap != null) {
            cellBorderMap.clear();
            cellBorderMap = null;
        }

        if (definedNames != null) {
            definedNames.clear();
            definedNames = null;
        }

        attrStore = null;
    }


    @Override
    public void onStart() {
        context.leaderResolver.begin(workbook);
    }

    @Override
    public void onItem(SheetModel2 sheetModel) {
        context.leaderResolver.handle(sheetModel);
    }
}
