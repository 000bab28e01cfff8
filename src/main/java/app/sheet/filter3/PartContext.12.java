package app.sheet.filter3;

import emo.doors.IntObjectTable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.SheetContent;
import app.numfmt.NumberParser;
import app.format2.IntList;
import app.format2.CellStyle2;
import app.export.html.MailCallback;
import app.xml.nodes.NodeListParser;
import app.docx.drawing.DrawingXmlReader;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

/**
 * Parsing context for a sheet part. It holds the workbook, sheet, dxf and style tables that filter
 * parsing reads.
 */
public class PartContext implements MailCallback
{
	
    private emo.spreadsheet.CellEditor2 workbook;
	private SheetContent sheet;
	private DoorData docModel;
	private Document2 docFlags;
	private Hashtable dxfStyles2;
	private AttributeStore styleSheet;
	private app.export.biff.CellStore cellGrid;
	private int columnGroupLevel;
	private int dataBaseEnd;
	private Hashtable externalBooks;
	private DrawingXmlReader cellImageLoader;
	private int autoFilterId;
	private IntObjectTable commentMap;
	private Hashtable dataValidations;
	private int colorFilterCode;
	private int cellCount2;
	private Object[][] attributeTable;
	/**
	 * Reads the children of one filterColumn into vals. When filterType is given, it also stores
	 * the column's kind in filterType[col]. Slots: 0 top, 1 top-N count, 2 percent, 3/4 first
	 * operator and value, 5 and/or, 6/7 second operator and value, 11 blank, 12 listed strings, 13
	 * date groups, 14 dynamic period, 9/18 colour or icon. top10, dynamicFilter, colorFilter and
	 * iconFilter return at once, leaving the parser before the end of filterColumn. A negative
	 * flag asks for wildcard detection on customFilter. A positive flag makes filter only set
	 * vals[4].
	 */
	protected void parseFilter(KXmlParser parser, Object[] vals, int[] filterType, int col, int flag) throws Exception {
        Vector strValList = null;
        Vector dateValList = null;
        int filterCount = 0;
        // event 2 is a start tag, event 3 an end tag; stop at the end of <filterColumn>
        while (parser.next() != 3 || !parser.equalsName("filterColumn")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("filter")) {
                    if (flag > 0) {
                        vals[4] = parser.getAttributeValue("val");
                        continue;
                    }
                    if (null == strValList) {
                        strValList = new Vector();
                    }
                    // "_x000a_" is the OOXML escape for a line feed, so values with line breaks
                    // compare against real newlines.
                    strValList.add(parser.getAttributeValue("val").replaceAll("_x000a_", "\n"));
                    continue;
                }
                // Each group becomes an int array whose length follows the grouping: year gives
                // {year}, month gives {year, month}, and so on up to six fields for second. An
                // unknown grouping adds nothing, but the list is still created. A missing
                // attribute makes parseInt throw.
                if (parser.equalsName("dateGroupItem")) {
                    if (null == dateValList) {
                        dateValList = new Vector();
                    }
                    String grouping = parser.getAttributeValue("dateTimeGrouping");
                    if ("year".equals(grouping)) {
                        int[] groupVal = new int[]{Integer.parseInt(parser.getAttributeValue("year"))};
                        dateValList.add(groupVal);
                        continue;
                    }
                    if ("month".equals(grouping)) {
                        int[] groupVal = new int[]{Integer.parseInt(parser.getAttributeValue("year")), Integer.parseInt(parser.getAttributeValue("month"))};
                        dateValList.add(groupVal);
                        continue;
                    }
                    if ("day".equals(grouping)) {
                        int[] groupVal = new int[]{Integer.parseInt(parser.getAttributeValue("year")), Integer.parseInt(parser.getAttributeValue("month")), Integer.parseInt(parser.getAttributeValue("day"))};
                        dateValList.add(groupVal);
                        continue;
                    }
                    if ("hour".equals(grouping)) {
                        int[] groupVal = new int[]{Integer.parseInt(parser.getAttributeValue("year")), Integer.parseInt(parser.getAttributeValue("month")), Integer.parseInt(parser.getAttributeValue("day")), Integer.parseInt(parser.getAttributeValue("hour"))};
                        dateValList.add(groupVal);
                        continue;
                    }
                    if ("minute".equals(grouping)) {
                        int[] groupVal = new int[]{Integer.parseInt(parser.getAttributeValue("year")), Integer.parseInt(parser.getAttributeValue("month")), Integer.parseInt(parser.getAttributeValue("day")), Integer.parseInt(parser.getAttributeValue("hour")), Integer.parseInt(parser.getAttributeValue("minute"))};
                        dateValList.add(groupVal);
                        continue;
                    }
                    if ("second".equals(grouping)) {
                        int[] groupVal = new int[]{Integer.parseInt(parser.getAttributeValue("year")), Integer.parseInt(parser.getAttributeValue("month")), Integer.parseInt(parser.getAttributeValue("day")), Integer.parseInt(parser.getAttributeValue("hour")), Integer.parseInt(parser.getAttributeValue("minute")), Integer.parseInt(parser.getAttributeValue("second"))};
                        dateValList.add(groupVal);
                        continue;
                    }
                    continue;
                }
                if (parser.equalsName("customFilter")) {
                    ++filterCount;
                    String val = parser.getAttributeValue("val");
                    String oper = parser.getAttributeValue("operator");
                    if (flag < 0) {
                        // "**" collapses to a single "*", so stripping both ends below cannot
                        // leave an empty value. A lone "*" is kept as is and flag stays negative.
                        if ("**".equals(val)) {
                            val = "*";
                        } else if (val.length() > 1) {
                            // leading/trailing wildcards select the "ends with"/"begins with"/"contains" variants
                            boolean startSt = val.startsWith("*");
                            boolean endSt = val.endsWith("*");
                            boolean notEqual = "notEqual".equalsIgnoreCase(oper);
                            // Example: "*abc*" with no operator sets 14, is trimmed to "abc" and
                            // gets code 11. "abc*" sets 10, is trimmed to "abc" and gets code 7.
                            if (startSt && endSt) {
                                if (!notEqual) {
                                    flag = 14;
                                } else {
                                    flag = 15;
                                }
                            } else if (startSt) {
                                if (!notEqual) {
                                    flag = 12;
                                } else {
                                    flag = 13;
                                }
                            } else if (endSt) {
                                if (!notEqual) {
                                    flag = 10;
                                } else {
                                    flag = 11;
                                }
                            }
                        }
                    } else if (flag >= 18 && flag <= 25 && val.matches("^\\d+\\.\\d+$")) {
                        // Only plain digits-dot-digits strings are re-parsed, and only for flags
                        // 18 to 25. Signs, exponents and integers pass through unchanged.
                        val = String.valueOf(NumberParser.parseDecimal(val));
                    }
                    // Trimming follows flag. A caller may also pass 10 to 15 directly, in which
                    // case the wildcard check has not run.
                    if (flag == 10 || flag == 11) {
                        val = val.substring(0, val.length() - 1);
                    } else if (flag == 12 || flag == 13) {
                        val = val.substring(1, val.length());
                    } else if (flag == 14 || flag == 15) {
                        val = val.substring(1, val.length() - 1);
                    }
                    int comCode = PartContext.operatorCode(oper, flag);
                    // Only the first two customFilter elements fill slots; a third is counted but
                    // dropped. Setting vals[7] to "" clears any second value left from earlier
                    // content.
                    if (filterCount == 1) {
                        vals[3] = comCode;
                        vals[4] = val;
                        vals[7] = "";
                    } else if (2 == filterCount) {
                        vals[6] = comCode;
                        vals[7] = val;
                    }
                    // flag is reset to -1 only when filterType is given, so each later
                    // customFilter gets its own wildcard check. Otherwise the flag from the first
                    // one carries on to the next. An empty value then marks the column as matching
                    // blanks.
                    if (null == filterType) continue;
                    flag = -1;
                    if (!val.isEmpty()) continue;
                    vals[11] = true;
                    continue;
                }
                if (parser.equalsName("filters")) {
                    // Only the presence of blank matters, not its value.
                    if (parser.getAttributeValue("blank") == null) continue;
                    vals[3] = 1;
                    if (filterType != null) {
                        filterType[col] = 10;
                        vals[11] = true;
                        vals[12] = new String[0];
                    }
                    if (flag <= 0) continue;
                    // With a positive flag, vals[12] becomes a one-element array holding null,
                    // replacing the empty one.
                    vals[12] = new String[1];
                    continue;
                }
                if (parser.equalsName("top10")) {
                    // For flags 2 and 3 the raw string is kept in vals[4]. For any other flag, the
                    // parsed number goes to vals[1].
                    if (2 == flag || 3 == flag) {
                        vals[4] = parser.getAttributeValue("val");
                    } else {
                        vals[1] = NumberParser.parseNumber(parser.getAttributeValue("val"));
                    }
                    vals[7] = "";
                    // top and percent are tested for presence only, so percent="0" still counts as
                    // a percent filter.
                    boolean percent = parser.getAttributeValue("percent")!=null;
                    boolean top = parser.getAttributeValue("top")!=null;
                    vals[0] = top;
                    vals[2] = percent;
                    if (filterType != null) {
                        // Top or bottom, by count or by percent, map to kinds 2, 5, 3 and 6.
                        if (top && !percent) {
                            filterType[col] = 2;
                        } else if (!top && !percent) {
                            filterType[col] = 5;
                        } else if (top && percent) {
                            filterType[col] = 3;
                        } else if (!top && percent) {
                            filterType[col] = 6;
                        }
                    }
                    return;
                }
                if (parser.equalsName("customFilters")) {
                    // When filterType is given, vals[5] is inverted. and="1" leaves false with
                    // kind 1; anything else leaves true with kind 4.
                    if ("1".equals(parser.getAttributeValue("and"))) {
                        vals[5] = true;
                        if (filterType == null) continue;
                        filterType[col] = 1;
                        vals[5] = false;
                        continue;
                    }
                    vals[5] = false;
                    if (filterType == null) continue;
                    filterType[col] = 4;
                    vals[5] = true;
                    continue;
                }
                if (parser.equalsName("dynamicFilter")) {
                    String type = parser.getAttributeValue("type");
                    // aboveAverage and belowAverage write filterType[col] before the flag check,
                    // so filterType must be non-null for them. For other types, a flag above -1
                    // stores a pair from val and maxVal with codes 4 and 5. If flag exceeds 49,
                    // nothing is stored.
                    if ("aboveAverage".equalsIgnoreCase(type)) {
                        vals[3] = 3;
                        filterType[col] = 13;
                        return;
                    }
                    if ("belowAverage".equalsIgnoreCase(type)) {
                        vals[3] = 5;
                        filterType[col] = 14;
                        return;
                    }
                    if (flag > -1) {
                        if (flag > 49) {
                            return;
                        }
                        vals[3] = 4;
                        vals[4] = parser.getAttributeValue("val");
                        vals[6] = 5;
                        vals[7] = parser.getAttributeValue("maxVal");
                        return;
                    }
                    // Period codes are 0 to 15 for relative periods, 20 to 23 for Q1 to Q4, and 30
                    // to 41 for M1 to M12; for example, M5 gives 34. An unknown type leaves
                    // filterType and vals[14] untouched.
                    if (type.equals("tomorrow")) {
                        filterType[col] = 16;
                        vals[14] = 0;
                        return;
                    }
                    if (type.equals("today")) {
                        filterType[col] = 16;
                        vals[14] = 1;
                        return;
                    }
                    if (type.equals("yesterday")) {
                        filterType[col] = 16;
                        vals[14] = 2;
                        return;
                    }
                    if (type.equals("nextWeek")) {
                        filterType[col] = 16;
                        vals[14] = 3;
                        return;
                    }
                    if (type.equals("thisWeek")) {
                        filterType[col] = 16;
                        vals[14] = 4;
                        return;
                    }
                    if (type.equals("lastWeek")) {
                        filterType[col] = 16;
                        vals[14] = 5;
                        return;
                    }
                    if (type.equals("nextMonth")) {
                        filterType[col] = 16;
                        vals[14] = 6;
                        return;
                    }
                    if (type.equals("thisMonth")) {
                        filterType[col] = 16;
                        vals[14] = 7;
                        return;
                    }
                    if (type.equals("lastMonth")) {
                        filterType[col] = 16;
                        vals[14] = 8;
                        return;
                    }
                    if (type.equals("nextQuarter")) {
                        filterType[col] = 16;
                        vals[14] = 9;
                        return;
                    }
                    if (type.equals("thisQuarter")) {
                        filterType[col] = 16;
                        vals[14] = 10;
                        return;
                    }
                    if (type.equals("lastQuarter")) {
                        filterType[col] = 16;
                        vals[14] = 11;
                        return;
                    }
                    if (type.equals("nextYear")) {
                        filterType[col] = 16;
                        vals[14] = 12;
                        return;
                    }
                    if (type.equals("thisYear")) {
                        filterType[col] = 16;
                        vals[14] = 13;
                        return;
                    }
                    if (type.equals("lastYear")) {
                        filterType[col] = 16;
                        vals[14] = 14;
                        return;
                    }
                    if (type.equals("yearToDate")) {
                        filterType[col] = 16;
                        vals[14] = 15;
                        return;
                    }
                    if (type.equals("Q1")) {
                        filterType[col] = 16;
                        vals[14] = 20;
                        return;
                    }
                    if (type.equals("Q2")) {
                        filterType[col] = 16;
                        vals[14] = 21;
                        return;
                    }
                    if (type.equals("Q3")) {
                        filterType[col] = 16;
                        vals[14] = 22;
                        return;
                    }
                    if (type.equals("Q4")) {
                        filterType[col] = 16;
                        vals[14] = 23;
                        return;
                    }
                    if (type.equals("M1")) {
                        filterType[col] = 16;
                        vals[14] = 30;
                        return;
                    }
                    if (type.equals("M2")) {
                        filterType[col] = 16;
                        vals[14] = 31;
                        return;
                    }
                    if (type.equals("M3")) {
                        filterType[col] = 16;
                        vals[14] = 32;
                        return;
                    }
                    if (type.equals("M4")) {
                        filterType[col] = 16;
                        vals[14] = 33;
                        return;
                    }
                    if (type.equals("M5")) {
                        filterType[col] = 16;
                        vals[14] = 34;
                        return;
                    }
                    if (type.equals("M6")) {
                        filterType[col] = 16;
                        vals[14] = 35;
                        return;
                    }
                    if (type.equals("M7")) {
                        filterType[col] = 16;
                        vals[14] = 36;
                        return;
                    }
                    if (type.equals("M8")) {
                        filterType[col] = 16;
                        vals[14] = 37;
                        return;
                    }
                    if (type.equals("M9")) {
                        filterType[col] = 16;
                        vals[14] = 38;
                        return;
                    }
                    if (type.equals("M10")) {
                        filterType[col] = 16;
                        vals[14] = 39;
                        return;
                    }
                    if (type.equals("M11")) {
                        filterType[col] = 16;
                        vals[14] = 40;
                        return;
                    }
                    if (type.equals("M12")) {
                        filterType[col] = 16;
                        vals[14] = 41;
                    }
                    return;
                }
                if (parser.equalsName("colorFilter")) {
                    String dxf = parser.getAttributeValue("dxfId");
                    // A colorFilter without dxfId is skipped and the loop goes on.
                    if (dxf == null) continue;
                    vals[4] = "";
                    vals[7] = "";
                    // The dxf node is shared, so it is rewound before each read. Only a dxf whose
                    // first element is fill is used.
                    NodeListParser dxfNode = (NodeListParser)this.dxfStyles2.get(dxf);
                    if (dxfNode != null) {
                        dxfNode.setPosition(0);
                        if (2 == dxfNode.next() && dxfNode.equalsName("fill")) {
                            CellStyle2 style = new CellStyle2(this.workbook.getWorkbook());
                            // The presence of cellColor decides kind 12; its value is not read, so
                            // cellColor="0" also yields 12.
                            if (parser.getAttributeValue("cellColor")!=null) {
                                filterType[col] = 12;
                                this.readDxfFill(dxfNode, style, vals, false);
                            } else {
                                filterType[col] = 11;
                                if (this.readDxfFill(dxfNode, style, vals, true)) {
                                    vals[8] = true;
                                    // style.color goes to slot 9 and the style's index in
                                    // styleSheet to slot 18. A fill without colour sets slot 10
                                    // and stores -1.
                                    if (style.hasColor) {
                                        vals[9] = style.color;
                                        vals[18] = this.styleSheet.indexOf(style);
                                    } else {
                                        vals[10] = true;
                                        vals[18] = -1;
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
                if (!parser.equalsName("iconFilter")) continue;
                filterType[col] = 17;
                String iconSet = parser.getAttributeValue("iconSet");
                String iconId = parser.getAttributeValue("iconId");
                // A missing iconId stores -1 in slot 9.
                vals[9] = iconId != null ? this.getIconSetIndex(iconSet, iconId) : -1;
                vals[18] = this.iconSetIndex(iconSet);
                return;
            }
            if (parser.getEventType() != 3) continue;
            // Collected values are committed at the end of filters. toArray fills strVals itself
            // because it is exactly len long, so strVals[0] and strVals[1] are usable below. Dates
            // are applied after strings, so when both are present the kind ends as 10.
            if (parser.equalsName("filters")) {
                if (null != strValList) {
                    int len = strValList.size();
                    filterType[col] = 10;
                    String[] strVals = new String[len];
                    vals[12] = strValList.toArray(strVals);
                    // one or two values are stored as a custom "equals" filter
                    if (len <= 2) {
                        filterType[col] = 4;
                        vals[5] = true;
                        vals[3] = 1;
                        vals[4] = strVals[0];
                        if (len == 2) {
                            vals[6] = 1;
                            vals[7] = strVals[1];
                        }
                    }
                }
                if (null != dateValList) {
                    filterType[col] = 10;
                    vals[13] = dateValList.toArray(new int[dateValList.size()][]);
                }
                continue;
            }
            // A new customFilters group starts again from slots 3/4.
            if (parser.equalsName("customFilters")) {
                filterCount = 0;
            }
        }
    }

    /**
     * Maps an OOXML operator name to a comparison code. A missing or empty operator means equals:
     * 1, or 7/9/11 for the wildcard flags 10/12/14. notEqual gives 2, or 8/10/12 for flags
     * 11/13/15. Unknown operators fall back to 1.
     */
    private static int operatorCode(String value, int dataType) {
        if (null == value || value.length() == 0) {
            if (dataType == 10) {
                return 7;
            }
            if (dataType == 12) {
                return 9;
            }
            if (dataType == 14) {
                return 11;
            }
            return 1;
        }
        if ("notEqual".equalsIgnoreCase(value)) {
            if (dataType == 11) {
                return 8;
            }
            if (dataType == 13) {
                return 10;
            }
            if (dataType == 15) {
                return 12;
            }
            return 2;
        }
        if ("greaterThan".equalsIgnoreCase(value)) {
            return 3;
        }
        if ("greaterThanOrEqual".equalsIgnoreCase(value)) {
            return 4;
        }
        if ("lessThan".equalsIgnoreCase(value)) {
            return 5;
        }
        if ("lessThanOrEqual".equalsIgnoreCase(value)) {
            return 6;
        }
        return 1;
    }

    /**
     * Splits the rows after columnGroupLevel, up to and including dataBaseEnd, into visible and
     * hidden lists. It stores them under docModel key 216: slot 0 holds visible rows, slot 1 the
     * bounds, slot 2 hidden rows. It does nothing unless dataBaseEnd is past columnGroupLevel.
     * Example: bounds 2 and 5 with row 4 hidden store {3, 5}, {2, 5} and {4}.
     */
    private void markRowRanges() {
        if (dataBaseEnd <= columnGroupLevel) {
            return;
        }
        IntList fails = new IntList();
        IntList unfails = new IntList();
        for (int i = columnGroupLevel + 1; i <= dataBaseEnd; ++i) {
            // Rows with no cell object get applyFontSize before they are classified, so empty rows
            // are still listed.
            if (sheet.getCellObject(i) == null) {
                cellGrid.applyFontSize(i, -1, 0, 14.4f, 0, 1, true);
            }
            if (sheet.isRowHidden(i)) {
                fails.add(i);
                continue;
            }
            unfails.add(i);
        }
        docModel.setAt(216, 0, unfails.toArray());
        docModel.setAt(216, 1, new int[]{columnGroupLevel, dataBaseEnd});
        // Slot 2 is written only if some row is hidden; otherwise any earlier value stays.
        if (fails.size() > 0) {
            docModel.setAt(216, 2, fails.toArray());
        }
        fails.clear();
        fails = null;
        unfails.clear();
        unfails = null;
    }

}
