package app.sheet.filter3;
import emo.doors.IntObjectTable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.SheetContent;
import app.numfmt.NumberParser;
import app.format2.IntList;
import app.export.html.MailCallback;
import app.xml.nodes.NodeListParser;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

/**
 * The methods shown turn conditionalFormatting elements and their cfRule children into rule
 * records in doorData.
 */
public class PartContext implements MailCallback {
    private emo.spreadsheet.CellEditor2 sheetEditor;

    private SheetContent sheet;
    private emo.doors.DoorData doorData;
    private Document2 document;
    private AttributeStore attributeStore;

    private Map dxfStyles;

    private boolean abortRequested;

    private boolean dirty;

    private Vector rules;

    private HashMap cellProps = new HashMap();

    private int anchorMode = -1;

    private int columnIndex;

    private boolean hasStyles;

    private boolean hasDefaultRowHeight;

    private boolean autoRecalc;

    private int linkCount;

    private IntList cellStore3;

    private NodeListParser nodeListA;
    private NodeListParser nodeListB;
    private NodeListParser nodeListC;

    private IntObjectTable calcChain;

    private Vector colorStops;

    private Hashtable customViewIds;

    private IntList priorities;

    private Object[][] attributeTable;

    /**
     * Called on the conditionalFormatting start tag. Appends the doorData index of the built
     * record to ruleIds, and appends nothing when sqref gives no range or no rule is kept.
     */
    private void readConditionalFormatting(KXmlParser parser, IntList ruleIds) throws Exception {
        String ref = parser.getAttributeValue("sqref");
        int[][] ranges = parseRangeList(ref);

        int len = (ranges == null ? 0 : ranges.length);
        boolean isEmpty = true;
        emo.doors.CellRange[] refs = new emo.doors.CellRange[len];

        for (int i = 0; i < len; i++) {
            // parseRangeList gives column, row, column, row. Columns are clamped to 16383 and rows
            // to 1048575 before CellRange takes them row first.
            if (ranges[i][0] > 16383) ranges[i][0] = 16383;
            if (ranges[i][1] > 1048575) ranges[i][1] = 1048575;
            if (ranges[i][2] > 16383) ranges[i][2] = 16383;
            if (ranges[i][3] > 1048575) ranges[i][3] = 1048575;
            refs[i] = new emo.doors.CellRange(
                    ranges[i][1], ranges[i][0], ranges[i][3], ranges[i][2]);
            isEmpty = false;
        }
        // Only a missing or empty sqref leaves isEmpty true. The element's rules are then not
        // read.
        if (isEmpty) return;

        Object[] attrData = null;
        int priority = 1;
        int dxfId = -1;
        int type = 0;
        Vector ruleVec = null;
        int ruleCount = 0;
        ArrayList dParam = new ArrayList();

        // Only the end tag of conditionalFormatting stops this loop. The cfRule end tag, and any
        // children a reader such as readFormulaValue leaves unread, are passed over here.
        while (parser.next() != KXmlParser.END_TAG
                || !parser.equalsName("conditionalFormatting")) {
            if (parser.getEventType() == KXmlParser.START_TAG
                    && parser.equalsName("cfRule")) {
                // This is reset for each rule so that a rule without dxfId does not keep the
                // previous rule's style.
                dxfId = -1;
                String dxf = parser.getAttributeValue("dxfId");
                if (dxf != null) {
                    app.format2.CellStyle2 st = new app.format2.CellStyle2(sheetEditor.getWorkbook());
                    readDxf(dxf, st, false, true);
                    // The value kept is the index attributeStore returns for the parsed style, not
                    // the dxfId from the file.
                    dxfId = Integer.valueOf(attributeStore.getStyleIndex(st));
                }

                // Without a priority attribute the rule keeps the previous rule's priority
                String val = parser.getAttributeValue("priority");
                if (val != null) {
                    // The field outlives this call, so priorities stay unique across every
                    // conditionalFormatting element this context reads.
                    if (priorities == null) {
                        priorities = new IntList();
                    }
                    Integer p = Integer.valueOf(val);
                    if (p != null) {
                        // A priority below 1 is stored as -1 and is not recorded, so it never
                        // pushes later rules up.
                        if (p < 1) {
                            priority = -1;
                        } else {
                            // A priority already taken moves past the highest one seen
                            if (priorities.contains(p)) {
                                int maxP = -1;
                                for (int q = 0; q < priorities.size(); q++) {
                                    if (maxP < priorities.get(q)) {
                                        maxP = priorities.get(q);
                                    }
                                }
                                // Example: with 1, 2 and 5 recorded, a second 2 becomes 6. The 6
                                // is recorded too, so a later 6 becomes 7.
                                p = maxP + 1;
                            }
                            priority = p;
                            priorities.add(p);
                        }
                    }
                }

                val = parser.getAttributeValue("stopIfTrue");
                // Any non-empty stopIfTrue value counts as set.
                boolean isStop = (val != null && val.length() > 0);

                boolean hasFormatting = true;
                val = parser.getAttributeValue("type");
                if ("cellIs".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    String operator = parser.getAttributeValue("operator");
                    attrData[1] = 0;
                    attrData[2] = parseOperator(operator);
                    attrData[5] = -1;
                    attrData[8] = 4;
                    // With several ranges, the per-range shifted formulas are kept in dParam. For
                    // a single range, only the slots are filled.
                    if (refs.length > 1) {
                        dParam.add(readFormulaList(parser, attrData, true, refs));
                    } else {
                        readRuleExpression(parser, attrData, true);
                    }
                } else if ("expression".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    attrData[1] = 1;
                    attrData[2] = 0;
                    attrData[5] = -1;
                    attrData[8] = 8;
                    if (refs.length > 1) {
                        dParam.add(readFormulaList(parser, attrData, true, refs));
                    } else {
                        readRuleExpression(parser, attrData, true);
                    }
                } else if ("top10".equalsIgnoreCase(val)) {
                    attrData = readTop10Rule(parser);
                } else if ("aboveAverage".equalsIgnoreCase(val)) {
                    attrData = readAboveAverageRule(parser);
                } else if ("duplicateValues".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    attrData[1] = 0;
                    attrData[2] = 36;
                    attrData[5] = -1;
                    attrData[8] = 7;
                } else if ("uniqueValues".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    attrData[1] = 0;
                    attrData[2] = 37;
                    attrData[5] = -1;
                    attrData[8] = 7;
                } else if ("containsErrors".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    attrData[1] = 6;
                    attrData[2] = 0;
                    attrData[3] = readFormulaValue(parser);
                    dParam.add(collectRangeRefs(refs, attrData));
                    attrData[5] = -1;
                    attrData[8] = 4;
                } else if ("notContainsErrors".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    attrData[1] = 7;
                    attrData[2] = 0;
                    attrData[3] = readFormulaValue(parser);
                    dParam.add(collectRangeRefs(refs, attrData));
                    attrData[5] = -1;
                    attrData[8] = 4;
                } else if ("containsBlanks".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    attrData[1] = 4;
                    attrData[2] = 0;
                    attrData[3] = readFormulaValue(parser);
                    dParam.add(collectRangeRefs(refs, attrData));
                    attrData[5] = -1;
                    attrData[8] = 4;
                } else if ("notContainsBlanks".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    attrData[1] = 5;
                    attrData[2] = 0;
                    attrData[3] = readFormulaValue(parser);
                    dParam.add(collectRangeRefs(refs, attrData));
                    attrData[5] = -1;
                    attrData[8] = 4;
                } else if ("timePeriod".equalsIgnoreCase(val)) {
                    attrData = readTimePeriodRule(parser);
                    // readTimePeriodRule leaves the parser on the cfRule start tag, so the formula
                    // is read here.
                    attrData[3] = readFormulaValue(parser);
                    dParam.add(collectRangeRefs(refs, attrData));
                } else if ("colorScale".equalsIgnoreCase(val)) {
                    attrData = readColorScaleRule(parser);
                } else if ("iconSet".equalsIgnoreCase(val)) {
                    attrData = readIconSet(parser);
                } else if ("containsText".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    String text = parser.getAttributeValue("text");
                    attrData[1] = 2;
                    attrData[2] = 22;
                    readRuleFormula(parser, attrData);
                    dParam.add(collectRangeRefs(refs, attrData));
                    attrData[5] = -1;
                    attrData[8] = 4;
                    // This runs after readRuleFormula, so a non-empty text attribute replaces the
                    // f text it put in slot 9.
                    if (text != null && text.length() > 0) {
                        attrData[9] = text;
                    }
                } else if ("notContainsText".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    String text = parser.getAttributeValue("text");
                    attrData[1] = 2;
                    attrData[2] = 23;
                    readRuleFormula(parser, attrData);
                    dParam.add(collectRangeRefs(refs, attrData));
                    attrData[5] = -1;
                    attrData[8] = 4;
                    if (text != null && text.length() > 0) {
                        attrData[9] = text;
                    }
                } else if ("beginsWith".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    String text = parser.getAttributeValue("text");
                    attrData[1] = 2;
                    attrData[2] = 24;
                    readRuleFormula(parser, attrData);
                    dParam.add(collectRangeRefs(refs, attrData));
                    attrData[5] = -1;
                    attrData[8] = 4;
                    if (text != null && text.length() > 0) {
                        attrData[9] = text;
                    }
                } else if ("endsWith".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    String text = parser.getAttributeValue("text");
                    attrData[1] = 2;
                    attrData[2] = 25;
                    readRuleFormula(parser, attrData);
                    dParam.add(collectRangeRefs(refs, attrData));
                    attrData[5] = -1;
                    attrData[8] = 4;
                    if (text != null && text.length() > 0) {
                        attrData[9] = text;
                    }
                } else if ("dataBar".equalsIgnoreCase(val)) {
                    String guid = parser.getAttributeValue("id");
                    // The map size is compared after readDataBar to tell whether it stored this
                    // bar in cellProps.
                    int oldMapLen = cellProps.size();
                    if (cellProps.get(guid) != null) {
                        // A data bar whose id is already in cellProps is skipped, so the same bar
                        // is not read twice.
                        continue;
                    }
                    attrData = readDataBar(parser, new Object[25]);
                    if (attrData == null) continue;
                    // Data bars kept in cellProps are not added to this rule list
                    if (guid != null || cellProps.size() > oldMapLen) {
                        hasFormatting = false;
                    }
                }

                // A reader that rejects its rule returns null and the rule is dropped.
                // readColorScaleRule does this for anything other than two or three colors.
                if (attrData == null) continue;
                attrData[0] = priority;
                attrData[7] = isStop;
                // This is written after the type readers, so it replaces the -1 placeholder and
                // anything readFormulaList stored at slot 5 from a third formula.
                attrData[5] = dxfId;

                if (hasFormatting) {
                    if (ruleVec == null) {
                        ruleVec = new Vector();
                    }
                    ruleVec.add(attrData);
                    ruleCount += 1;
                }
            }
        }

        if (refs == null || ruleCount == 0) return;

        int insLen = refs.length;
        if (refs[0] == null) return;

        int[] baseId = new int[ruleCount];
        for (int i = 0; i < ruleCount; i++) {
            Object[] item = (Object[]) ruleVec.elementAt(i);
            // dParam entries are matched to rules by position. With several ranges, each entry
            // holds one shifted-copy array per formula, and slot 3+s takes element 0 of array s.
            if (dParam != null && dParam.size() > 0 && i < dParam.size()) {
                ArrayList removeData = (ArrayList) dParam.get(i);
                if (insLen > 1 && removeData != null) {
                    if (item[3] instanceof emo.interfaces.spreadsheet.SheetStorage) {
                        int dataLen = removeData.size();
                        for (int s = 0; s < dataLen; s++) {
                            item[3 + s] = ((emo.interfaces.spreadsheet.SheetStorage[]) removeData.get(s))[0];
                        }
                    }
                }
            }
            // Each rule is converted and stored in doorData, and baseId keeps the returned indexes
            // in rule order.
            baseId[i] = doorData.indexOfAll(convertValues(item));
        }

        // Slot 0 holds the record's own index. Slots 1 and 2 hold the start row and column of the
        // first range, and slots 3 and 4 its row and column count. Slot 5 holds the rule indexes,
        // and slot 6 all ranges when there are several. Example: rows 2 to 5 and column 1 alone
        // give 4 rows and 1 column.
        Object[] data2 = new Object[(insLen > 1 ? 7 : 6)];
        int startRow = refs[0].getStartRow();
        int startCol = refs[0].getStartColumn();
        data2[1] = startRow;
        data2[2] = startCol;
        data2[3] = (refs[0].getEndRow() - startRow + 1);
        data2[4] = (refs[0].getEndColumn() - startCol + 1);
        data2[5] = baseId;
        if (insLen > 1) {
            data2[6] = refs;
        }
        int id = doorData.indexOfAll(data2);
        // The index is known only after indexOfAll, so slot 0 is filled afterwards.
        doorData.setAt(id, 0, id);
        ruleIds.append(id);
    }

    /**
     * Returns a one-element list holding the per-range shifted copies of slot 3. Returns null for
     * a single range or when slot 3 is not SheetStorage, and the caller still adds that null to
     * dParam.
     */
    private ArrayList collectRangeRefs(emo.doors.CellRange[] refs, Object[] removeData) {
        if (refs.length > 1 && removeData[3] instanceof emo.interfaces.spreadsheet.SheetStorage) {
            ArrayList removeData2 = new ArrayList();
            removeData2.add(formula.eval.CellDrawing.createShiftedCopies(
                    (emo.interfaces.spreadsheet.SheetStorage) removeData[3], refs));
            return removeData2;
        }
        return null;
    }

    /**
     * Builds a new array, leaving the input array itself unchanged.
     */
    private Object[] convertValues(Object[] values) {
        int len = values.length;
        Object[] objects = new Object[len];
        for (int i = 0; i < len; i++) {
            objects[i] = emo.doors.DoorsUtil.convertValue(values[i]);
        }
        return objects;
    }

    /**
     * Reads the text of the first formula element in the current cfRule and stops there, returning
     * null if none is found. When the first evaluation returns a String, the text is evaluated
     * again with a leading "=".
     */
    private Object readFormulaValue(KXmlParser parser) throws Exception {
        String formula = null;
        Object sources = null;
        while (parser.next() != KXmlParser.END_TAG || !parser.equalsName("cfRule")) {
            if (parser.getEventType() == KXmlParser.START_TAG && parser.equalsName("formula")) {
                if (parser.next() == KXmlParser.TEXT) {
                    formula = parser.getText();
                }
                sources = sheet.formula.text.FormulaUtil.evaluateReference(formula, sheet, 0, 0);
                if (sources instanceof String) {
                    sources = sheet.formula.text.FormulaUtil.evaluateReference("=".concat(formula), sheet, 0, 0);
                }
                break;
            }
        }
        return sources;
    }

    /**
     * Reads to the end of the cfRule. Each formula element overwrites slot 3, so the last one
     * wins. The text of an f element goes to slot 9 with a leading "=".
     */
    private void readRuleFormula(KXmlParser parser, Object[] attributes) throws Exception {
        String formula = null;
        Object sources = null;
        while (parser.next() != KXmlParser.END_TAG || !parser.equalsName("cfRule")) {
            if (parser.getEventType() == KXmlParser.START_TAG) {
                if (parser.equalsName("formula")) {
                    if (parser.next() == KXmlParser.TEXT) {
                        formula = parser.getText();
                    }
                    sources = sheet.formula.text.FormulaUtil.evaluateReference(formula, sheet, 0, 0);
                    if (sources instanceof String) {
                        sources = sheet.formula.text.FormulaUtil.evaluateReference("=".concat(formula), sheet, 0, 0);
                    }
                    attributes[3] = sources;
                } else if (parser.equalsName("f") && parser.next() == KXmlParser.TEXT) {
                    attributes[9] = "=" + parser.getText();
                }
            }
        }
    }

    private void readRuleExpression(KXmlParser parser, Object[] attributes, boolean isExpression)
            throws Exception {
        readFormulaList(parser, attributes, isExpression, null);
    }

    /**
     * Stores formula n in slot 3+n and skips further formulas once the slots run out. Shifted
     * copies are added to the returned list only when isExpression is false, there are several
     * ranges and the value is a CellValue. Otherwise the list is empty.
     */
    private ArrayList readFormulaList(KXmlParser parser, Object[] attributes,
                                      boolean isExpression, emo.doors.CellRange[] refs) throws Exception {
        String formula = null;
        ArrayList removeData = new ArrayList();
        Object sources = null;
        int index = 0;
        while (parser.next() != KXmlParser.END_TAG || !parser.equalsName("cfRule")) {
            if (parser.getEventType() == KXmlParser.START_TAG && parser.equalsName("formula")
                    && 3 + index < attributes.length
                    && parser.next() == KXmlParser.TEXT) {
                formula = parser.getText();
                // The first "_xlfn." marker is removed before evaluation.
                formula = formula.replaceFirst("_xlfn.", "");
                if (isExpression) {
                    attributes[3 + index] = sheet.formula.text.FormulaUtil.evaluateReference("=".concat(formula), sheet, 0, 0);
                } else {
                    attributes[3 + index] = sheet.formula.text.FormulaUtil.evaluateReference(formula, sheet, 0, 0);
                    if (attributes[3 + index] instanceof String) {
                        attributes[3 + index] =
                                sheet.formula.text.FormulaUtil.evaluateReference("=".concat(formula), sheet, 0, 0);
                    } else if (refs != null && refs.length > 1 &&
                            attributes[3 + index] instanceof app.value.CellValue) {
                        removeData.add(formula.eval.CellDrawing.createShiftedCopies(
                                (app.value.CellValue) attributes[3 + index], refs));
                    }
                }
                index++;
            }
        }
        return removeData;
    }

    /**
     * Subtype 8 is top count, 10 top percent, 9 bottom count and 11 bottom percent. Any non-empty
     * bottom or percent attribute counts as set. A rank that is missing, unparsable or outside 1
     * to 1000 becomes 10, so rank 0 or 1500 both give 10.
     */
    private Object[] readTop10Rule(KXmlParser parser) {
        Object[] attributes = new Object[10];
        attributes[1] = 0;
        attributes[8] = 5;
        int popValue2 = 0;
        boolean isTop = false;
        String value = parser.getAttributeValue("bottom");
        if (value == null || value.length() == 0) {
            isTop = true;
        }
        value = parser.getAttributeValue("percent");
        if (isTop) {
            popValue2 = (value == null || value.length() == 0) ? 8 : 10;
        } else {
            popValue2 = (value == null || value.length() == 0) ? 9 : 11;
        }
        attributes[2] = popValue2;
        value = parser.getAttributeValue("rank");
        if (value != null) {
            try {
                Integer sts = Integer.valueOf(value);
                if (sts != null) {
                    if (sts < 1 || sts > 1000) {
                        attributes[3] = 10;
                    } else {
                        attributes[3] = sts;
                    }
                }
            } catch (Exception ex) {
                attributes[3] = 10;
            }
        } else {
            attributes[3] = 10;
        }
        return attributes;
    }

    /**
     * A missing aboveAverage means above. A stdDev of 1 to 3 picks its own subtype, and an
     * equalAverage of 1 overrides it. Example: aboveAverage 0 with stdDev 2 gives 19, or 15 if
     * equalAverage is also 1.
     */
    private Object[] readAboveAverageRule(KXmlParser parser) {
        Object[] rule = new Object[10];
        rule[1] = 0;

        String aboveAv = parser.getAttributeValue("aboveAverage");
        String stdDev = parser.getAttributeValue("stdDev");
        String equalAv = parser.getAttributeValue("equalAverage");

        if ("0".equalsIgnoreCase(aboveAv)) {
            if ("1".equalsIgnoreCase(stdDev)) {
                rule[2] = 17;
            } else if ("2".equalsIgnoreCase(stdDev)) {
                rule[2] = 19;
            } else if ("3".equalsIgnoreCase(stdDev)) {
                rule[2] = 21;
            } else {
                rule[2] = 13;
            }
            if ("1".equalsIgnoreCase(equalAv)) {
                rule[2] = 15;
            }
        } else {
            if ("1".equalsIgnoreCase(stdDev)) {
                rule[2] = 16;
            } else if ("2".equalsIgnoreCase(stdDev)) {
                rule[2] = 18;
            } else if ("3".equalsIgnoreCase(stdDev)) {
                rule[2] = 20;
            } else {
                rule[2] = 12;
            }
            if ("1".equalsIgnoreCase(equalAv)) {
                rule[2] = 14;
            }
        }
        rule[8] = 6;
        return rule;
    }

    /**
     * An unknown or missing timePeriod leaves slot 2 null. The parser is not advanced.
     */
    private Object[] readTimePeriodRule(KXmlParser parser) {
        Object[] attributes = new Object[10];
        attributes[1] = 3;
        String value = parser.getAttributeValue("timePeriod");
        if ("today".equalsIgnoreCase(value)) {
            attributes[2] = 27;
        } else if ("yesterday".equalsIgnoreCase(value)) {
            attributes[2] = 26;
        } else if ("tomorrow".equalsIgnoreCase(value)) {
            attributes[2] = 28;
        } else if ("lastWeek".equalsIgnoreCase(value)) {
            attributes[2] = 30;
        } else if ("thisWeek".equalsIgnoreCase(value)) {
            attributes[2] = 31;
        } else if ("nextWeek".equalsIgnoreCase(value)) {
            attributes[2] = 32;
        } else if ("lastMonth".equalsIgnoreCase(value)) {
            attributes[2] = 33;
        } else if ("thisMonth".equalsIgnoreCase(value)) {
            attributes[2] = 34;
        } else if ("nextMonth".equalsIgnoreCase(value)) {
            attributes[2] = 35;
        } else if ("last7Days".equalsIgnoreCase(value)) {
            attributes[2] = 29;
        }
        attributes[8] = 4;
        return attributes;
    }

    /**
     * Needs two or three colors and at least as many cfvo entries, else returns null. Point i
     * pairs cfvo i with color i, and extra cfvo entries are ignored. Slots 1 to 3 hold the first
     * point's kind, subtype and value, and slot 10 holds its color. With two colors, slots 11 to
     * 13 hold 0, 2, 0. With three, slots 11 and 12 hold the middle kind and subtype, slot 4 its
     * value and slot 13 its color. Slots 14 to 16 and slot 17 then hold the last point and its
     * color, which fills all 18 slots.
     */
    private Object[] readColorScaleRule(KXmlParser parser) throws Exception {
        Vector colors = null;
        Vector vals = null;
        Vector nums = null;
        String val = null;
        colors = new Vector();
        vals = new Vector();
        nums = new Vector();

        while (parser.next() != KXmlParser.END_TAG || !parser.equalsName("cfRule")) {
            if (parser.getEventType() == KXmlParser.START_TAG) {
                if (parser.equalsName("cfvo")) {
                    nums.addElement(parser.getAttributeValue("type"));
                    vals.addElement(parser.getAttributeValue("val"));
                } else if (parser.equalsName("color")) {
                    colors.add(parseTabColor(parser));
                }
            }
        }
        int len = colors.size();
        if (len < 2 || len > 3 || nums.size() < len || vals.size() < len) return null;
        Object[] rule = new Object[18];

        int i = 0;
        String type = (String) nums.elementAt(i);
        val = (String) vals.elementAt(i);
        if ("formula".equalsIgnoreCase(type)) {
            rule[1] = 1;
            rule[2] = 0;
            val = "=".concat(val);
        } else if ("num".equalsIgnoreCase(type)) {
            rule[1] = 0;
            rule[2] = 7;
        } else if ("percent".equalsIgnoreCase(type)) {
            rule[1] = 8;
            rule[2] = 7;
        } else if ("percentile".equalsIgnoreCase(type)) {
            rule[1] = 9;
            rule[2] = 7;
        } else { // min and other types
            rule[1] = 0;
            rule[2] = 38;
        }
        // Numeric values are normalized through NumberParser, and anything else is evaluated as a
        // formula.
        if ("percent".equalsIgnoreCase(type) || "num".equalsIgnoreCase(type) || "percentile".equalsIgnoreCase(type)) {
            if (!isNumericValue(val)) {
                val = "=" + val;
            } else {
                val = NumberParser.parse(val) + "";
            }
        }
        rule[3] = sheet.formula.text.FormulaUtil.evaluateReference(val, sheet, 0, 0);
        rule[5] = -1;
        // Color and point slots start at rule[10]
        int index = 9;
        Color color = (Color) colors.elementAt(i);
        i++;
        rule[++index] = color != null ? color.getRGB() : null;
        if (len == 2) {
            rule[8] = 0; // 2 points
            rule[++index] = 0;
            rule[++index] = 2;
            rule[++index] = 0;
        } else if (len == 3) {
            rule[8] = 1; // 3 points
            type = (String) nums.elementAt(i);
            val = (String) vals.elementAt(i);
            if ("formula".equalsIgnoreCase(type)) {
                rule[++index] = 1;
                rule[++index] = 0;
                val = "=".concat(val);
            } else if ("percent".equalsIgnoreCase(type)) {
                rule[++index] = 8;
                rule[++index] = 2;
            } else if ("percentile".equalsIgnoreCase(type)) {
                rule[++index] = 9;
                rule[++index] = 2;
            } else { // num and other types
                rule[++index] = 0;
                rule[++index] = 2;
            }
            if ("percent".equalsIgnoreCase(type) || "num".equalsIgnoreCase(type) || "percentile".equalsIgnoreCase(type)) {
                if (!isNumericValue(val)) {
                    val = "=" + val;
                } else {
                    val = NumberParser.parse(val) + "";
                }
            }
            rule[4] = sheet.formula.text.FormulaUtil.evaluateReference(val, sheet, 0, 0);
            color = (Color) colors.elementAt(i++);
            rule[++index] = color != null ? color.getRGB() : null;
        }
        type = (String) nums.elementAt(i);
        val = (String) vals.elementAt(i);
        if ("formula".equalsIgnoreCase(type)) {
            rule[++index] = 1;
            rule[++index] = 0;
            val = "=".concat(val);
        } else if ("num".equalsIgnoreCase(type)) {
            rule[++index] = 0;
            rule[++index] = 6;
        } else if ("percent".equalsIgnoreCase(type)) {
            rule[++index] = 8;
            rule[++index] = 6;
        } else if ("percentile".equalsIgnoreCase(type)) {
            rule[++index] = 9;
            rule[++index] = 6;
        } else { // max and other types
            rule[++index] = 0;
            rule[++index] = 39;
        }
        if ("percent".equalsIgnoreCase(type) || "num".equalsIgnoreCase(type) || "percentile".equalsIgnoreCase(type)) {
            if (!isNumericValue(val)) {
                val = "=" + val;
            } else {
                val = NumberParser.parse(val) + "";
            }
        }
        rule[++index] = sheet.formula.text.FormulaUtil.evaluateReference(val, sheet, 0, 0);
        color = (Color) colors.elementAt(i);
        rule[++index] = color != null ? color.getRGB() : null;
        return rule;
    }

}
