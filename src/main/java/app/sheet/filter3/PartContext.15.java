package app.sheet.filter3;

import emo.doors.IntObjectTable;
import emo.doors.DoorData;
import emo.doors.CellRange;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;
import app.numfmt.NumberParser;
import app.format2.IntList;
import app.format2.CellStyle2;
import app.export.html.MailCallback;
import app.xml.nodes.NodeListParser;
import sheet.formula.text.FormulaUtil;

import java.awt.Color;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

public class PartContext implements MailCallback {

    private CellEditor2 workbook;
    private SheetContent sheet;
    private DoorData docModel;
    private AttributeStore styleSheet;
    private boolean dirty;
    private Vector rules;
    /**
     * Data bar entry arrays by rule id, kept across calls so a rule with the same id fills the
     * same entry.
     */
    private HashMap cellProps = new HashMap();
    private int defaultPosition = 1;
    private boolean abortRequested;
    private Vector colorStops;
    private Hashtable customViewIds;
    private IntObjectTable commentMap;
    private Hashtable dataValidations;
    /**
     * Priorities handed out so far. The list is created on first use and shared by all
     * conditionalFormatting elements read by this instance.
     */
    private IntList priorities;
    private int cellCount2;
    private Object[][] attributeTable;

    // Reads one conditionalFormatting element: its cfRule entries (dxf style, priority, data bar,
    // icon set, expression and text rules) and the sqref ranges they apply to, then appends the
    // resulting format index to the output list.
    private void readConditionalFormatting2(KXmlParser parser, IntList output) throws Exception {
        String sqref = null;
        String dxfId = null;
        int priority = 1;
        Vector ruleList = null;
        int ruleCount = 0;
        // Event types follow XmlPullParser: 2 is START_TAG, 3 END_TAG, 4 TEXT. The loop ends at
        // the closing conditionalFormatting tag.
        while (parser.next() != 3 || !parser.equalsName("conditionalFormatting")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("cfRule")) {
                    int dxfIndex = -1;
                    dxfId = parser.getAttributeValue("dxfId");
                    if (dxfId != null) {
                        CellStyle2 dxfStyle = new CellStyle2(workbook.getWorkbook());
                        readDxf(dxfId, dxfStyle, false, true);
                        dxfIndex = Integer.valueOf(styleSheet.indexOfStyle(dxfStyle)).intValue();
                    }
                    String priorityText = parser.getAttributeValue("priority");
                    // A rule without a priority attribute keeps the value from the previous cfRule
                    // in this element, or 1 for the first one.
                    if (priorityText != null) {
                        if (priorities == null) {
                            priorities = new IntList();
                        }
                        Integer priorityValue = Integer.valueOf(priorityText);
                        if (priorityValue != null) {
                            // Zero or negative priorities become -1 and are not recorded, so they
                            // never push later duplicates up.
                            if (priorityValue.intValue() < 1) {
                                priority = -1;
                            } else {
                                // Priorities stay unique across every conditionalFormatting read
                                // by this instance: a repeat is replaced by one above the highest
                                // recorded. For example, with 1, 2 and 5 recorded, a second 2
                                // becomes 6.
                                if (priorities.contains(priorityValue)) {
                                    int highest = -1;
                                    for (int idx = 0; idx < priorities.size(); idx++) {
                                        if (highest < priorities.get(idx)) {
                                            highest = priorities.get(idx);
                                        }
                                    }
                                    priorityValue = Integer.valueOf(highest + 1);
                                }
                                priority = priorityValue.intValue();
                                priorities.add(priorityValue);
                            }
                        }
                    }
                    String stopText = parser.getAttributeValue("stopIfTrue");
                    boolean stopIfTrue = stopText != null && stopText.length() > 0;
                    // The priority is recorded and the dxfId style added before the type is
                    // checked, so a rule skipped below still reserves its number. Skipping leaves
                    // the rule's children to the outer loop, which only acts on sqref.
                    String ruleType = parser.getAttributeValue("type");
                    if (ruleType == null) {
                        continue;
                    }
                    String ruleId = parser.getAttributeValue("id");
                    Object[] values;
                    if ("dataBar".equalsIgnoreCase(ruleType)) {
                        // An entry stored earlier under the same id is reused and filled further.
                        // A fresh entry has 25 slots, which readDataBar fills up to index 24.
                        Object[] existing = (Object[]) cellProps.get(ruleId);
                        if (existing == null) {
                            existing = new Object[25];
                        }
                        values = readDataBar(parser, existing);
                        if (values == null) {
                            continue;
                        }
                    } else if ("iconSet".equalsIgnoreCase(ruleType)) {
                        values = readIconSet(parser);
                        if (values == null) {
                            continue;
                        }
                    } else if ("expression".equalsIgnoreCase(ruleType)) {
                        values = new Object[10];
                        values[1] = Integer.valueOf(1);
                        values[2] = Integer.valueOf(0);
                        values[5] = Integer.valueOf(-1);
                        values[8] = Integer.valueOf(8);
                        while (parser.next() != 3 || !parser.equalsName("cfRule")) {
                            if (parser.getEventType() == 2) {
                                if (parser.equalsName("f")) {
                                    if (parser.next() == 4) {
                                        String formula = parser.getText();
                                        // Only the first "_xlfn." match is removed before "=" is
                                        // prefixed.
                                        formula = "=".concat(formula.replaceFirst("_xlfn.", ""));
                                        values[3] = FormulaUtil.evaluateReference(formula, sheet, 0, 0);
                                    }
                                } else if (parser.equalsName("dxf")) {
                                    // An embedded dxf replaces the style index taken from the
                                    // dxfId attribute.
                                    NodeListParser dxfParser = new NodeListParser(parser, "dxf");
                                    CellStyle2 dxfStyle = new CellStyle2(workbook.getWorkbook());
                                    readDxf(dxfParser, dxfStyle, false, true);
                                    dxfIndex = Integer.valueOf(styleSheet.indexOfStyle(dxfStyle)).intValue();
                                }
                            }
                        }
                    } else if ("containsText".equalsIgnoreCase(ruleType)) {
                        values = new Object[10];
                        values[1] = Integer.valueOf(2);
                        values[2] = Integer.valueOf(22);
                        values[5] = Integer.valueOf(-1);
                        values[8] = Integer.valueOf(4);
                        int formulaCount = 0;
                        while (parser.next() != 3 || !parser.equalsName("cfRule")) {
                            if (parser.getEventType() == 2) {
                                if (parser.equalsName("f")) {
                                    if (parser.next() == 4) {
                                        String text = parser.getText();
                                        // The first f is kept as plain text in slot 3. Each later
                                        // f is stored with "=" in slot 9, and the last one wins.
                                        if (formulaCount == 0) {
                                            values[3] = text;
                                            formulaCount++;
                                        } else {
                                            values[9] = "=".concat(text);
                                        }
                                    }
                                } else if (parser.equalsName("dxf")) {
                                    NodeListParser dxfParser = new NodeListParser(parser, "dxf");
                                    CellStyle2 dxfStyle = new CellStyle2(workbook.getWorkbook());
                                    readDxf(dxfParser, dxfStyle, false, true);
                                    dxfIndex = Integer.valueOf(styleSheet.indexOfStyle(dxfStyle)).intValue();
                                }
                            }
                        }
                    } else {
                        continue;
                    }
                    // A slot 0 that is already set, as on a reused data bar entry, is kept;
                    // otherwise it takes this rule's priority.
                    if (values[0] == null) {
                        values[0] = Integer.valueOf(priority);
                    }
                    values[7] = stopIfTrue ? Boolean.TRUE : Boolean.FALSE;
                    // Slot 5 always ends up as the style index, -1 when the rule has no dxf.
                    values[5] = Integer.valueOf(dxfIndex);
                    if (ruleList == null) {
                        ruleList = new Vector();
                    }
                    ruleList.add(values);
                    ruleCount++;
                    continue;
                }
                if (parser.equalsName("sqref") && parser.next() == 4) {
                    sqref = parser.getText();
                }
            }
        }
        // Each range is read as start column, start row, end column, end row. CellRange takes rows
        // first, hence the swapped order below.
        int[][] ranges = parseRangeList(sqref);
        int rangeCount = ranges.length;
        CellRange[] cellRanges = new CellRange[rangeCount];
        boolean noValidRange = true;
        for (int idx = 0; idx < rangeCount; idx++) {
            // A range must start within the zero-based limits of 16383 columns and 1048575 rows;
            // ends past them are clamped. A range starting outside them is kept as a null entry.
            if (ranges[idx][0] <= 16383 && ranges[idx][1] <= 1048575) {
                if (ranges[idx][2] > 16383) {
                    ranges[idx][2] = 16383;
                }
                if (ranges[idx][3] > 1048575) {
                    ranges[idx][3] = 1048575;
                }
                int top = ranges[idx][1];
                int left = ranges[idx][0];
                cellRanges[idx] = new CellRange(top, left, ranges[idx][3], ranges[idx][2]);
                noValidRange = false;
            } else {
                cellRanges[idx] = null;
            }
        }
        if (noValidRange || cellRanges == null || ruleCount == 0) {
            return;
        }
        int rangeLen = cellRanges.length;
        // The block is anchored on the first range, so nothing is output when that one is out of
        // bounds, even if later ranges are valid.
        if (cellRanges[0] == null) {
            return;
        }
        int[] ruleIndexes = new int[ruleCount];
        int n = ruleCount;
        // Walking backwards still puts each index at its own position, so ruleIndexes follow
        // document order. The pool gets a shallow copy of each rule array, so the array held in
        // cellProps for a data bar id can be filled again later.
        while (--n >= 0) {
            Object[] ruleClone = (Object[]) ((Object[]) ruleList.get(n)).clone();
            ruleIndexes[n] = docModel.indexOfAll(ruleClone);
        }
        // Slots 1 to 4 hold the first range as start row, start column, height and width; for
        // example, rows 4 to 9 give a height of 6. A seventh slot carrying all ranges is added
        // only when there is more than one.
        Object[] block = new Object[rangeLen > 1 ? 7 : 6];
        int firstRow = cellRanges[0].getStartRow();
        int firstCol = cellRanges[0].getStartColumn();
        block[1] = Integer.valueOf(firstRow);
        block[2] = Integer.valueOf(firstCol);
        block[3] = Integer.valueOf(cellRanges[0].getEndRow() - firstRow + 1);
        block[4] = Integer.valueOf(cellRanges[0].getEndColumn() - firstCol + 1);
        block[5] = ruleIndexes;
        if (rangeLen > 1) {
            block[6] = cellRanges;
        }
        // Slot 0 holds the block's own pool index, which is known only after indexing, so it is
        // written back afterwards.
        int styleId = docModel.indexOfAll(block);
        docModel.setAt(styleId, 0, styleId);
        output.append(styleId);
    }

    /**
     * Reads a dataBar cfRule into entry: the first two cfvo as minimum and maximum, then display
     * flags and colours. The entry is stored in cellProps under the rule id, where a nested id
     * element overrides the attribute.
     */
    private Object[] readDataBar(KXmlParser parser, Object[] entry) throws Exception {
        String[] valueTypes = new String[2];
        String[] valueStrings = new String[2];
        int index = 0;
        Color barColor = null;
        Color negativeFill = null;
        Color borderColor = null;
        Color negativeBorder = null;
        Color axisColor = null;
        String ruleId = parser.getAttributeValue("id");
        String showValue = null;
        boolean gradientFlag = false;
        String axisPosition = null;
        boolean borderFlag = false;
        String direction = null;
        boolean negativeSameAsPositive = false;
        while (parser.next() != 3 || !parser.equalsName("cfRule")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("dataBar")) {
                    showValue = parser.getAttributeValue("showValue");
                    // Gradient is on unless the attribute is "0"; border and
                    // negativeBarColorSameAsPositive are on only when "1".
                    gradientFlag = !"0".equalsIgnoreCase(parser.getAttributeValue("gradient"));
                    axisPosition = parser.getAttributeValue("axisPosition");
                    borderFlag = "1".equalsIgnoreCase(parser.getAttributeValue("border"));
                    direction = parser.getAttributeValue("direction");
                    negativeSameAsPositive = "1".equalsIgnoreCase(parser.getAttributeValue("negativeBarColorSameAsPositive"));
                } else if (parser.equalsName("cfvo") && index < valueTypes.length) {
                    valueTypes[index] = parser.getAttributeValue("type");
                    valueStrings[index] = parser.getAttributeValue("val");
                    if (valueStrings[index] == null) {
                        while (parser.next() != 3 || !parser.equalsName("cfvo")) {
                            if (parser.getEventType() == 2 && parser.equalsName("f") && parser.next() == 4) {
                                valueStrings[index] = parser.getText();
                            }
                        }
                    }
                    index++;
                } else if (parser.equalsName("negativeFillColor")) {
                    negativeFill = parseTabColor(parser);
                } else if (parser.equalsName("axisColor")) {
                    axisColor = parseTabColor(parser);
                } else if (parser.equalsName("color") || parser.equalsName("fillcolor") || parser.equalsName("fillColor")) {
                    barColor = parseTabColor(parser);
                } else if (parser.equalsName("borderColor")) {
                    borderColor = parseTabColor(parser);
                } else if (parser.equalsName("negativeBorderColor")) {
                    negativeBorder = parseTabColor(parser);
                } else if (parser.equalsName("id") && parser.next() == 4) {
                    ruleId = parser.getText();
                }
            }
        }
        String minType = valueTypes[0];
        String minValue = valueStrings[0];
        if ("min".equalsIgnoreCase(minType)) {
            entry[1] = Integer.valueOf(0);
            entry[2] = Integer.valueOf(38);
        } else if ("formula".equalsIgnoreCase(minType)) {
            entry[1] = Integer.valueOf(1);
            minValue = "=" + minValue;
        } else if ("percent".equalsIgnoreCase(minType)) {
            entry[1] = Integer.valueOf(8);
        } else if ("percentile".equalsIgnoreCase(minType)) {
            entry[1] = Integer.valueOf(9);
        } else if ("num".equalsIgnoreCase(minType)) {
            entry[1] = Integer.valueOf(0);
        } else {
            entry[1] = Integer.valueOf(40);
        }
        // Every type other than min puts 6 into slot 2.
        if (!"min".equalsIgnoreCase(minType)) {
            entry[2] = Integer.valueOf(6);
        }
        // Numeric percent and num values are normalised through NumberParser; anything else is
        // evaluated as a formula with "=" prefixed.
        if ("percent".equalsIgnoreCase(minType) || "num".equalsIgnoreCase(minType)) {
            if (!isNumericValue(minValue)) {
                minValue = "=" + minValue;
            } else {
                minValue = String.valueOf(NumberParser.parse(minValue));
            }
        }
        entry[3] = FormulaUtil.evaluateReference(minValue, sheet, 0, 0);
        entry[8] = Integer.valueOf(2);
        // Slots are filled by pre-increment from 9, and every branch below advances exactly one,
        // so positions stay fixed: 10 and 11 hold the maximum type codes, 12 show value, 13
        // gradient, 14 bar colour, 15 border flag, 16 border colour, 17 direction, 18 negative
        // fill, 19 negative border, 20 axis position, 21 axis colour, 22 to 24 the trailing flags.
        // Index 24 is the last slot of the 25-slot array the caller creates.
        int slot = 9;
        String maxType = valueTypes[1];
        String maxValue = valueStrings[1];
        if ("max".equalsIgnoreCase(maxType)) {
            slot++;
            entry[slot] = Integer.valueOf(0);
            slot++;
            entry[slot] = Integer.valueOf(39);
        } else if ("formula".equalsIgnoreCase(maxType)) {
            slot++;
            entry[slot] = Integer.valueOf(1);
            maxValue = "=" + maxValue;
        } else if ("percent".equalsIgnoreCase(maxType)) {
            slot++;
            entry[slot] = Integer.valueOf(8);
        } else if ("percentile".equalsIgnoreCase(maxType)) {
            slot++;
            entry[slot] = Integer.valueOf(9);
        } else if ("num".equalsIgnoreCase(maxType)) {
            slot++;
            entry[slot] = Integer.valueOf(0);
        } else {
            slot++;
            entry[slot] = Integer.valueOf(40);
        }
        if (!"max".equalsIgnoreCase(maxType)) {
            slot++;
            entry[slot] = Integer.valueOf(6);
        }
        if ("percent".equalsIgnoreCase(maxType) || "num".equalsIgnoreCase(maxType) || "percentile".equalsIgnoreCase(maxType)) {
            if (!isNumericValue(maxValue)) {
                maxValue = "=" + maxValue;
            } else {
                maxValue = String.valueOf(NumberParser.parse(maxValue));
            }
        }
        entry[4] = FormulaUtil.evaluateReference(maxValue, sheet, 0, 0);
        entry[5] = Integer.valueOf(-1);
        slot++;
        // Show value is set only when the slot is empty, so a reused entry keeps its earlier
        // setting. An absent attribute or any value other than "0" gives 1.
        if (entry[slot] == null) {
            if (showValue != null && "0".equalsIgnoreCase(showValue)) {
                entry[slot] = Integer.valueOf(0);
            } else {
                entry[slot] = Integer.valueOf(1);
            }
        }
        slot++;
        entry[slot] = gradientFlag ? Integer.valueOf(1) : Integer.valueOf(0);
        // A missing bar, negative fill or axis colour leaves its slot untouched, null in a fresh
        // entry. The two border colours fall back to black instead.
        if (barColor != null) {
            slot++;
            entry[slot] = Integer.valueOf(barColor.getRGB());
        } else {
            slot++;
        }
        slot++;
        entry[slot] = borderFlag ? Integer.valueOf(1) : Integer.valueOf(0);
        if (borderColor != null) {
            slot++;
            entry[slot] = Integer.valueOf(borderColor.getRGB());
        } else {
            slot++;
            entry[slot] = Integer.valueOf(Color.BLACK.getRGB());
        }
        int directionFlag = 0;
        if ("leftToRight".equalsIgnoreCase(direction)) {
            directionFlag = 1;
        } else if ("rightToLeft".equalsIgnoreCase(direction)) {
            directionFlag = 2;
        }
        slot++;
        entry[slot] = Integer.valueOf(directionFlag);
        if (negativeFill != null) {
            slot++;
            entry[slot] = Integer.valueOf(negativeFill.getRGB());
        } else {
            slot++;
        }
        if (negativeBorder != null) {
            slot++;
            entry[slot] = Integer.valueOf(negativeBorder.getRGB());
        } else {
            slot++;
            entry[slot] = Integer.valueOf(Color.BLACK.getRGB());
        }
        if ("middle".equalsIgnoreCase(axisPosition)) {
            slot++;
            entry[slot] = Integer.valueOf(1);
        } else if ("none".equalsIgnoreCase(axisPosition)) {
            slot++;
            entry[slot] = Integer.valueOf(2);
        } else {
            slot++;
            entry[slot] = Integer.valueOf(0);
        }
        if (axisColor != null) {
            slot++;
            entry[slot] = Integer.valueOf(axisColor.getRGB());
        } else {
            slot++;
        }
        slot++;
        entry[slot] = negativeBorder == null ? Boolean.TRUE : Boolean.FALSE;
        slot++;
        entry[slot] = negativeSameAsPositive ? Boolean.TRUE : Boolean.FALSE;
        slot++;
        entry[slot] = Integer.valueOf(0);
        if (ruleId != null) {
            cellProps.put(ruleId, entry);
        }
        return entry;
    }

    private boolean isNumericValue(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        // Leading zeros are only accepted for "0%" or decimals like "0.5".
        if (text.startsWith("0") && text.length() > 1) {
            // For example, "0%" and "0.25" go on to evaluation, while "00" and "012" are rejected
            // here. A plain "0" skips this check.
            if (text.length() == 2) {
                if (!text.startsWith("0".concat("%"))) {
                    return false;
                }
            } else if (!text.startsWith("0".concat("."))) {
                return false;
            }
        }
        Double number = sheet.evaluateWith(text, sheet, 1);
        // Double.equals treats NaN as equal to itself, unlike ==, so a NaN result is rejected
        // here; instanceof is also false for null.
        if (!(number instanceof Number) || number.equals(Double.NaN)) {
            return false;
        }
        return true;
    }

    /**
     * Reads an iconSet cfRule with up to five cfvo and five cfIcon elements. Fewer than three cfvo
     * returns null, and the caller then drops the rule.
     */
    private Object[] readIconSet(KXmlParser parser) throws Exception {
        String[] values = new String[5];
        String[] types = new String[5];
        String[] gteFlags = new String[5];
        String[] iconSets = new String[5];
        String[] iconIds = new String[5];
        int count = 0;
        int iconCount = 0;
        String iconSetName = null;
        boolean customFlag = false;
        boolean showValueFlag = true;
        boolean reverse = false;
        while (parser.next() != 3 || !parser.equalsName("cfRule")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("iconSet")) {
                    customFlag = "1".equalsIgnoreCase(parser.getAttributeValue("custom"));
                    showValueFlag = !"0".equalsIgnoreCase(parser.getAttributeValue("showValue"));
                    reverse = "1".equalsIgnoreCase(parser.getAttributeValue("reverse"));
                    iconSetName = parser.getAttributeValue("iconSet");
                } else if (parser.equalsName("cfvo") && count < types.length) {
                    types[count] = parser.getAttributeValue("type");
                    values[count] = parser.getAttributeValue("val");
                    gteFlags[count] = parser.getAttributeValue("gte");
                    if (values[count] == null) {
                        while (parser.next() != 3 || !parser.equalsName("cfvo")) {
                            if (parser.getEventType() == 2 && parser.equalsName("f") && parser.next() == 4) {
                                values[count] = parser.getText();
                            }
                        }
                    }
                    count++;
                } else if (parser.equalsName("cfIcon") && iconCount < iconSets.length) {
                    iconSets[iconCount] = parser.getAttributeValue("iconSet");
                    iconIds[iconCount] = parser.getAttributeValue("iconId");
                    iconCount++;
                }
            }
        }
        if (count < 3) {
            return null;
        }
        Object[] entry = new Object[27];
        // Thresholds are taken from the top down: the last cfvo fills slots 1 to 3, the one before
        // it slot 4 and the middle slots, and so on. With five cfvo, the first one contributes
        // only its icon in slot 26.
        String topType = types[count - 1];
        String topValue = values[count - 1];
        if ("formula".equalsIgnoreCase(topType)) {
            entry[1] = Integer.valueOf(1);
            topValue = "=" + topValue;
        } else if ("percent".equalsIgnoreCase(topType)) {
            entry[1] = Integer.valueOf(8);
        } else if ("percentile".equalsIgnoreCase(topType)) {
            entry[1] = Integer.valueOf(9);
        } else {
            entry[1] = Integer.valueOf(0);
        }
        // A gte of "0" gives 4; an absent or any other value gives 6.
        entry[2] = "0".equalsIgnoreCase(gteFlags[count - 1]) ? Integer.valueOf(4) : Integer.valueOf(6);
        if ("percent".equalsIgnoreCase(topType) || "num".equalsIgnoreCase(topType) || "percentile".equalsIgnoreCase(topType)) {
            if (!isNumericValue(topValue)) {
                topValue = "=" + topValue;
            } else {
                topValue = String.valueOf(NumberParser.parse(topValue));
            }
        }
        entry[3] = FormulaUtil.evaluateReference(topValue, sheet, 0, 0);
        entry[5] = Integer.valueOf(-1);
        entry[8] = Integer.valueOf(3);
        // Slots are filled by pre-increment from 9: 10 set index, 11 custom, 12 show value, 13
        // reverse, 14 top icon, 15 to 17 middle type, gte code and icon, 18 to 21 lower type, gte
        // code, value and icon, 22 to 25 the fourth threshold from the top, 26 the fifth icon.
        // Index 26 is the last slot of the 27-slot array.
        int pos = 9;
        // Without an iconSet attribute the set is taken as 3TrafficLights1, which iconSetIndex
        // maps to 3.
        if (iconSetName == null) {
            iconSetName = "3TrafficLights1";
        }
        pos++;
        entry[pos] = iconSetIndex(iconSetName);
        pos++;
        entry[pos] = customFlag ? Integer.valueOf(1) : Integer.valueOf(0);
        pos++;
        entry[pos] = showValueFlag ? Integer.valueOf(1) : Integer.valueOf(0);
        pos++;
        entry[pos] = reverse ? Integer.valueOf(1) : Integer.valueOf(0);
        // Without cfIcon elements every threshold takes an icon from the rule's own set.
        if (iconCount == 0) {
            // For example, three thresholds give ids 0, 1, 2, or 2, 1, 0 when reversed.
            for (int k = 0; k < count; k++) {
                iconSets[k] = iconSetName;
                iconIds[k] = Integer.toString(!reverse ? k : count - k - 1);
            }
        }
        pos++;
        entry[pos] = Integer.valueOf(getIconSetIndex(iconSets[count - 1], iconIds[count - 1]));
        String midType = types[count - 2];
        String midValue = values[count - 2];
        if ("formula".equalsIgnoreCase(midType)) {
            pos++;
            entry[pos] = Integer.valueOf(1);
            midValue = "=" + midValue;
        } else if ("percent".equalsIgnoreCase(midType)) {
            pos++;
            entry[pos] = Integer.valueOf(8);
        } else if ("percentile".equalsIgnoreCase(midType)) {
            pos++;
            entry[pos] = Integer.valueOf(9);
        } else {
            pos++;
            entry[pos] = Integer.valueOf(0);
        }
        pos++;
        entry[pos] = "0".equalsIgnoreCase(gteFlags[count - 2]) ? Integer.valueOf(4) : Integer.valueOf(6);
        pos++;
        entry[pos] = Integer.valueOf(getIconSetIndex(iconSets[count - 2], iconIds[count - 2]));
        if ("percent".equalsIgnoreCase(midType) || "num".equalsIgnoreCase(midType)) {
            if (!isNumericValue(midValue)) {
                midValue = "=" + midValue;
            } else {
                midValue = String.valueOf(NumberParser.parse(midValue));
            }
        }
        entry[4] = FormulaUtil.evaluateReference(midValue, sheet, 0, 0);
        String lowType = types[count - 3];
        String lowValue = values[count - 3];
        if ("formula".equalsIgnoreCase(lowType)) {
            pos++;
            entry[pos] = Integer.valueOf(1);
            lowValue = "=" + lowValue;
        } else if ("percent".equalsIgnoreCase(lowType)) {
            pos++;
            entry[pos] = Integer.valueOf(8);
        } else if ("percentile".equalsIgnoreCase(lowType)) {
            pos++;
            entry[pos] = Integer.valueOf(9);
        } else {
            pos++;
            entry[pos] = Integer.valueOf(0);
        }
        pos++;
        entry[pos] = "0".equalsIgnoreCase(gteFlags[count - 3]) ? Integer.valueOf(4) : Integer.valueOf(6);
        if ("percent".equalsIgnoreCase(lowType) || "num".equalsIgnoreCase(lowType)) {
            if (!isNumericValue(lowValue)) {
                lowValue = "=" + lowValue;
            } else {
                lowValue = String.valueOf(NumberParser.parse(lowValue));
            }
        }
        pos++;
        entry[pos] = FormulaUtil.evaluateReference(lowValue, sheet, 0, 0);
        pos++;
        entry[pos] = Integer.valueOf(getIconSetIndex(iconSets[count - 3], iconIds[count - 3]));
        // With exactly three cfvo there is no fourth threshold: the type is null, so the type code
        // is 0, the gte code 6 and the icon 0.
        String extraType = count > 3 ? types[count - 4] : null;
        String extraValue = count > 3 ? values[count - 4] : null;
        if ("formula".equalsIgnoreCase(extraType)) {
            pos++;
            entry[pos] = Integer.valueOf(1);
            extraValue = "=" + extraValue;
        } else if ("percent".equalsIgnoreCase(extraType)) {
            pos++;
            entry[pos] = Integer.valueOf(8);
        } else if ("percentile".equalsIgnoreCase(extraType)) {
            pos++;
            entry[pos] = Integer.valueOf(9);
        } else {
            pos++;
            entry[pos] = Integer.valueOf(0);
        }
        if (count > 3) {
            pos++;
            entry[pos] = "0".equalsIgnoreCase(gteFlags[count - 4]) ? Integer.valueOf(4) : Integer.valueOf(6);
        } else {
            pos++;
            entry[pos] = Integer.valueOf(6);
        }
        if ("percent".equalsIgnoreCase(extraType) || "num".equalsIgnoreCase(extraType)) {
            if (!isNumericValue(extraValue)) {
                extraValue = "=" + extraValue;
            } else {
                extraValue = String.valueOf(NumberParser.parse(extraValue));
            }
        }
        pos++;
        entry[pos] = FormulaUtil.evaluateReference(extraValue, sheet, 0, 0);
        pos++;
        entry[pos] = count > 3 ? Integer.valueOf(getIconSetIndex(iconSets[count - 4], iconIds[count - 4])) : Integer.valueOf(0);
        pos++;
        entry[pos] = count > 4 ? Integer.valueOf(getIconSetIndex(iconSets[count - 5], iconIds[count - 5])) : Integer.valueOf(0);
        return entry;
    }

    /**
     * Names match case-insensitively. 3TrafficLights1 and any unknown name fall through to 3, the
     * one index no listed name returns.
     */
    private int iconSetIndex(String name) {
        if ("3Arrows".equalsIgnoreCase(name)) {
            return 0;
        }
        if ("3ArrowsGray".equalsIgnoreCase(name)) {
            return 1;
        }
        if ("3Flags".equalsIgnoreCase(name)) {
            return 2;
        }
        if ("3TrafficLights2".equalsIgnoreCase(name)) {
            return 4;
        }
        if ("3Signs".equalsIgnoreCase(name)) {
            return 5;
        }
        if ("3Symbols".equalsIgnoreCase(name)) {
            return 6;
        }
        if ("3Symbols2".equalsIgnoreCase(name)) {
            return 7;
        }
        if ("3Stars".equalsIgnoreCase(name)) {
            return 8;
        }
        if ("3Triangles".equalsIgnoreCase(name)) {
            return 9;
        }
        if ("4Arrows".equalsIgnoreCase(name)) {
            return 10;
        }
        if ("4ArrowsGray".equalsIgnoreCase(name)) {
            return 11;
        }
        if ("4RedToBlack".equalsIgnoreCase(name)) {
            return 12;
        }
        if ("4Rating".equalsIgnoreCase(name)) {
            return 13;
        }
        if ("4TrafficLights".equalsIgnoreCase(name)) {
            return 14;
        }
        if ("5Arrows".equalsIgnoreCase(name)) {
            return 15;
        }
        if ("5ArrowsGray".equalsIgnoreCase(name)) {
            return 16;
        }
        if ("5Rating".equalsIgnoreCase(name)) {
            return 17;
        }
        if ("5Quarters".equalsIgnoreCase(name)) {
            return 18;
        }
        if ("5Boxes".equalsIgnoreCase(name)) {
            return 19;
        }
        return 3;
    }
}
