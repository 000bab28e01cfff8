package app.sheet.filter3;

import app.drawing.reader.ObjectLayouter;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.DocumentContext;
import app.render.ConditionalFormatColors;
import app.sheet.drawing.ValidationRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

/**
 * Export state for one sheet, used to write its conditional formats and data validations into
 * worksheet XML.
 */
public class ExportContext extends DocumentContext {

    private Namespace x14Namespace;

    private SheetModel2 sheet; // sheet model

    private int defaultColorIndex;

    private Vector dxfList; // dxf entries, their index is written as dxfId

    private Hashtable cellStyles2; // rule id -> {sqref, rule data}

    /**
     * Writes the rules in cellStyles2 as x14 conditional formats inside a new extLst under
     * extElement. With no rules nothing is written, not even the extLst.
     */
    private void writeX14CondFormats(Element extElement) {
        if (cellStyles2 == null || cellStyles2.size() <= 0) return;
        Hashtable extRangeVector = new Hashtable();
        Element extLstNode = extElement.addElement("extLst");
        Element ext = extLstNode.addElement("ext");
        if (x14Namespace == null) {
            // Created once and reused on later calls.
            x14Namespace = new Namespace("x14", "http://schemas.microsoft.com/office/spreadsheetml/2009/9/main");
        }
        ext.add(x14Namespace);
        ext.addAttribute("uri", "{78C0D931-6437-407d-A8EE-F0AAD7539E65}");
        Element condFmtsNode = ext.addElement(new QName("conditionalFormattings", x14Namespace));
        Enumeration e = cellStyles2.keys();
        Object[] rs = null;
        Element condFmtNode = null;
        Element cfRuleNode = null;
        Namespace nameSpace = new Namespace("xm", "http://schemas.microsoft.com/office/excel/2006/main");
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            Object[] allRS = (Object[]) cellStyles2.get(key);
            rs = (Object[]) allRS[1];
            // Rules are grouped by their range string, so each distinct sqref gets a single
            // conditionalFormatting element. Hashtable keys come back in no fixed order, so
            // neither the groups nor their rules follow insertion order.
            condFmtNode = (Element) extRangeVector.get(allRS[0]);
            if (condFmtNode == null) {
                condFmtNode = condFmtsNode.addElement(new QName("conditionalFormatting", x14Namespace));
                condFmtNode.add(nameSpace);
                extRangeVector.put((String) allRS[0], condFmtNode);
            }
            cfRuleNode = condFmtNode.addElement(new QName("cfRule", x14Namespace));
            String type = ruleType(rs);
            cfRuleNode.addAttribute("type", type);
            cfRuleNode.addAttribute("id", key);

            int r = -1;
            if ("dataBar".equals(type)) {
                Element dataBarNode = cfRuleNode.addElement(new QName("dataBar", x14Namespace));
                dataBarNode.addAttribute("minLength", "0");
                dataBarNode.addAttribute("maxLength", "100");
                if (((Integer) rs[13]).intValue() == 0) {
                    dataBarNode.addAttribute("gradient", "0");
                }
                if (((Integer) rs[15]).intValue() == 1) {
                    dataBarNode.addAttribute("border", "1");
                }
                // The same rs[19] test writes negativeBorderColor below, so this attribute and
                // that color always appear together.
                if (rs[19] != null && rs[19] instanceof Integer) {
                    dataBarNode.addAttribute("negativeBarBorderColorSameAsPositive", "0");
                }
                // r doubles as a flag here. It is 1 when the negative bar reuses the positive
                // color, and that suppresses negativeFillColor further down.
                r = 0;
                if (rs[23] != null && ((Boolean) rs[23]).booleanValue()) {
                    dataBarNode.addAttribute("negativeBarColorSameAsPositive", "1");
                    r = 1;
                }
                if (rs[17] != null && rs[17] instanceof Integer) {
                    if (((Integer) rs[17]).intValue() == 1) {
                        dataBarNode.addAttribute("direction", "leftToRight");
                    } else if (((Integer) rs[17]).intValue() == 2) {
                        dataBarNode.addAttribute("direction", "rightToLeft");
                    }
                }
                // A minimum of kind 8 is written as a percent with rs[3] as its formula, and any
                // other kind becomes autoMin. The maximum is a number from rs[4] only when rs[10]
                // is 0; otherwise it is autoMax.
                if (((Integer) rs[1]).intValue() == 8) {
                    Element cfvo = dataBarNode.addElement(new QName("cfvo", x14Namespace));
                    cfvo.addAttribute("type", "percent");
                    cfvo.addElement("xm:f").addText(String.valueOf(rs[3]));
                } else {
                    dataBarNode.addElement(new QName("cfvo", x14Namespace))
                            .addAttribute("type", "autoMin");
                }
                if (((Integer) rs[10]).intValue() == 0) {
                    Element cfvo = dataBarNode.addElement(new QName("cfvo", x14Namespace));
                    cfvo.addAttribute("type", "num");
                    cfvo.addElement("xm:f").addText(String.valueOf(rs[4]));
                } else {
                    dataBarNode.addElement(new QName("cfvo", x14Namespace))
                            .addAttribute("type", "autoMax");
                }
                // The border color is written only when the border is on, matching the border
                // attribute above.
                if (((Integer) rs[15]).intValue() == 1 && rs[16] != null) {
                    dataBarNode.addElement(new QName("borderColor", x14Namespace))
                            .addAttribute("rgb", ColorMapReader.intToHex8(((Integer) rs[16]).intValue()));
                }

                if (r == 0 && rs[18] != null) {
                    dataBarNode.addElement(new QName("negativeFillColor", x14Namespace))
                            .addAttribute("rgb", ColorMapReader.intToHex8(((Integer) rs[18]).intValue()));
                }
                if (rs[19] != null && rs[19] instanceof Integer) {
                    dataBarNode.addElement(new QName("negativeBorderColor", x14Namespace))
                            .addAttribute("rgb", ColorMapReader.intToHex8(((Integer) rs[19]).intValue()));
                }
                if (rs[21] != null) {
                    dataBarNode.addElement(new QName("axisColor", x14Namespace))
                            .addAttribute("rgb", ColorMapReader.intToHex8(((Integer) rs[21]).intValue()));
                }
                // data bar rules get no dxfId
                continue;
            } else if ("iconSet".equalsIgnoreCase(type)) {
                // Priority defaults to 1 when rs[6] is missing or is not an Integer.
                r = 1;
                if (rs.length > 6 && rs[6] instanceof Integer) {
                    r = ((Integer) rs[6]).intValue();
                }
                cfRuleNode.addAttribute("priority", String.valueOf(r));
                Element iconSetNode = cfRuleNode.addElement(new QName("iconSet", x14Namespace));
                Object oValue = null;
                if (rs[10] != null) {
                    oValue = iconSetName((Integer) rs[10]);
                }
                if (oValue != null) {
                    iconSetNode.addAttribute("iconSet", (String) oValue);
                }
                if (rs[11] != null && ((Integer) rs[11]).intValue() == 1) {
                    iconSetNode.addAttribute("custom", "1");
                }
                if (rs[12] != null && ((Integer) rs[12]).intValue() == 0) {
                    iconSetNode.addAttribute("showValue", "0");
                }
                if (rs[13] != null && ((Integer) rs[13]).intValue() == 1) {
                    iconSetNode.addAttribute("reverse", "1");
                }
                // The lowest threshold is always a percent of 0. The remaining thresholds come
                // from rs[24], rs[20], rs[4] and rs[3], in that order.
                addCfvo(iconSetNode, nameSpace, 8, -1, 0, -1, true);
                // The two optional thresholds are written only when the value is a SheetStorage or
                // a number above zero. A zero or negative number counts as absent.
                if (rs[24] != null && (rs[24] instanceof SheetStorage
                        || ((Number) rs[24]).doubleValue() > 0)) {
                    addCfvo(iconSetNode, nameSpace, ((Integer) rs[22]).intValue(), ((Integer) rs[23]).intValue(), rs[24], ((Integer) rs[25]).intValue(), true);
                }
                if (rs[20] != null && (rs[20] instanceof SheetStorage
                        || ((Number) rs[20]).doubleValue() > 0)) {
                    addCfvo(iconSetNode, nameSpace, ((Integer) rs[18]).intValue(), ((Integer) rs[19]).intValue(), rs[20], ((Integer) rs[21]).intValue(), true);
                }
                addCfvo(iconSetNode, nameSpace, ((Integer) rs[15]).intValue(), ((Integer) rs[16]).intValue(), rs[4], ((Integer) rs[17]).intValue(), true);
                addCfvo(iconSetNode, nameSpace, ((Integer) rs[1]).intValue(), ((Integer) rs[2]).intValue(), rs[3], ((Integer) rs[14]).intValue(), true);
                // Icon ids are taken in the order rs[26], rs[25], rs[21], rs[17], rs[14]. A value
                // of -1 writes a NoIcons entry with iconId 0, and a positive id is looked up in
                // the table. Zero or any other negative value writes no cfIcon.
                int[] intA = new int[]{((Integer) rs[26]).intValue(), ((Integer) rs[25]).intValue(), ((Integer) rs[21]).intValue(), ((Integer) rs[17]).intValue(), ((Integer) rs[14]).intValue()};
                // icon ids per icon set: the row is the icon set, the column the icon id within it
                int[][] a = ConditionalFormatColors.iconIds;
                // b carries a match out of the inner loop so the outer search stops too. The first
                // row that holds the id wins, and an id found in no row writes nothing.
                boolean b = false;
                for (int i = 0; i < intA.length; i++) {
                    r = intA[i];
                    if (r == -1) {
                        Element cfIcon = iconSetNode.addElement(new QName("cfIcon", x14Namespace));
                        cfIcon.addAttribute("iconSet", "NoIcons");
                        cfIcon.addAttribute("iconId", "0");
                    } else if (r > 0) {
                        for (int n = 0; n < a.length; n++) {
                            for (int j = 0, len = a[n].length; j < len; j++) {
                                if (r == a[n][j]) {
                                    Element cfIcon = iconSetNode.addElement(new QName("cfIcon", x14Namespace));
                                    // The row index is passed to iconSetName, so table rows must
                                    // follow its 0 to 19 numbering.
                                    cfIcon.addAttribute("iconSet", iconSetName(n));
                                    cfIcon.addAttribute("iconId", String.valueOf(j));
                                    b = true;
                                    break;
                                }
                            }
                            if (b) {
                                b = false;
                                break;
                            }
                        }
                    }
                }
            }
            // r is reset because the icon set branch leaves the last icon id in it.
            r = -1;
            if (rs[5] != null) {
                r = ((Integer) rs[5]).intValue();
            }

            if (r > -1) {
                // dxfId is the position of the style index in dxfList, not the index itself. A
                // style that is not in the list gets no dxfId. Example: dxfList [7, 3] and rs[5] =
                // 3 give dxfId="1".
                int d = dxfList.indexOf(Integer.valueOf(r));
                if (d >= 0) {
                    cfRuleNode.addAttribute("dxfId", String.valueOf(d));
                }
            }
        }
        // write sqref
        e = extRangeVector.keys();
        Element condFmtNode2 = null;
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            condFmtNode2 = (Element) extRangeVector.get(key);
            condFmtNode2.addElement(new QName("sqref", nameSpace)).setText(key);
        }
        // The table is used up here: a second call finds it null and writes nothing.
        cellStyles2.clear();
        cellStyles2 = null;
    }
    /**
     * Twelve random hex digits form the last group after a fixed prefix, for example
     * "...-3F9A0C11B2E7}". Math.random gives no guarantee of uniqueness.
     */
    private static String randomGuid() {
        StringBuffer sb = new StringBuffer();
        int n, i = 0, cnt = 12;
        while (true) {
            if (i >= cnt) {
                break;
            }
            // Math.random() is always below 1, so n is 0 to 15.
            n = (int) (Math.random() * 16);
            sb.append(toHexDigit(n));
            i++;
        }
        return "{0C2537F3-0000-0000-0500-".concat(sb.toString().concat("}"));
    }
    /**
     * Values 0 to 9 map to '0' to '9' (48 is '0'), and 10 to 15 map to uppercase 'A' to 'F'.
     * Anything else gives '0'. Example: 11 gives 65 + 1, which is 'B'.
     */
    private static char toHexDigit(int n) {
        if (n < 10 || n > 15)
            return (n < 0 || n > 9) ? '0' : (char) (n + 48);
        char c = (char) (n + 65 - 10);
        return c;
    }
    /**
     * A null value writes no cfvo. The x14 form puts the value in an f child in the given
     * namespace, and the plain form uses a val attribute. type 4 adds gte="0". seg goes through
     * cfvoType with -1, so seg 0 becomes "num" and an unknown seg leaves out the type attribute.
     */
    private void addCfvo(Element node, Namespace nameSpace, int seg, int type, Object value, int dataType, boolean x14) {
        if (value == null) return;
        Element cfvo = null;
        cfvo = x14 ? node.addElement(new QName("cfvo", x14Namespace)) : node.addElement("cfvo");
        String str = cfvoType(seg, -1);
        if (str != null) {
            cfvo.addAttribute("type", str);
        }
        if (type == 4) {
            cfvo.addAttribute("gte", "0");
        }
        if (x14) {
            cfvo.addElement(new QName("f", nameSpace)).setText(toFormulaString(value));
        } else {
            cfvo.addAttribute("val", toFormulaString(value));
        }
    }
    /**
     * Maps 0 to 19 to icon set names. Any other style gives null, which callers have to check.
     */
    private String iconSetName(int style) {
        String s = null;
        switch (style) {
            case 0:
                s = "3Arrows";
                break;
            case 1:
                s = "3ArrowsGray";
                break;
            case 2:
                s = "3Flags";
                break;
            case 3:
                s = "3TrafficLights1";
                break;
            case 4:
                s = "3TrafficLights2";
                break;
            case 5:
                s = "3Signs";
                break;
            case 6:
                s = "3Symbols";
                break;
            case 7:
                s = "3Symbols2";
                break;
            case 8:
                s = "3Stars";
                break;
            case 9:
                s = "3Triangles";
                break;
            case 10:
                s = "4Arrows";
                break;
            case 11:
                s = "4ArrowsGray";
                break;
            case 12:
                s = "4RedToBlack";
                break;
            case 13:
                s = "4Rating";
                break;
            case 14:
                s = "4TrafficLights";
                break;
            case 15:
                s = "5Arrows";
                break;
            case 16:
                s = "5ArrowsGray";
                break;
            case 17:
                s = "5Rating";
                break;
            case 18:
                s = "5Quarters";
                break;
            case 19:
                s = "5Boxes";
                break;
        }
        return s;
    }
    /**
     * seg1 1 is formula, 8 is percent and 9 is percentile. seg1 0 is num only with seg2 7, 2, 6 or
     * -1; otherwise no type is returned.
     */
    private String cfvoType(int seg1, int seg2) {
        if (seg1 == 1) return "formula";
        if (seg1 == 0 && (seg2 == 7 || seg2 == 2 || seg2 == 6 || seg2 == -1))
            return "num";
        else if (seg1 == 8) return "percent";
        else if (seg1 == 9) return "percentile";
        return null;
    }
    /**
     * Missing or short rule data, a null element 8, or an unknown kind all fall back to cellIs.
     * Kind 4 is refined by elements 1 and 2, and text matches other than 22 to 25 stay cellIs.
     */
    private String ruleType(Object[] ruleDatas) {
        if (ruleDatas == null || ruleDatas.length <= 8 || ruleDatas[8] == null)
            return "cellIs";
        switch (((Integer) ruleDatas[8]).intValue()) {
            // Kinds 0 and 1 both write colorScale.
            case 0:
            case 1:
                return "colorScale";
            case 2:
                return "dataBar";
            case 3:
                return "iconSet";
            case 4:
                if (((Integer) ruleDatas[1]).intValue() == 6)
                    return "containsErrors";
                if (((Integer) ruleDatas[1]).intValue() == 7)
                    return "notContainsErrors";
                if (((Integer) ruleDatas[1]).intValue() == 4)
                    return "containsBlanks";
                if (((Integer) ruleDatas[1]).intValue() == 5)
                    return "notContainsBlanks";
                if (((Integer) ruleDatas[1]).intValue() == 3) return "timePeriod";
                if (((Integer) ruleDatas[1]).intValue() == 2) {
                    if (((Integer) ruleDatas[2]).intValue() == 22) return "containsText";
                    if (((Integer) ruleDatas[2]).intValue() == 23)
                        return "notContainsText";
                    if (((Integer) ruleDatas[2]).intValue() == 24) return "beginsWith";
                    if (((Integer) ruleDatas[2]).intValue() == 25) return "endsWith";
                }
                return "cellIs";
            case 5:
                return "top10";
            case 6:
                return "aboveAverage";
            case 7:
                // Element 2 equal to 36 means duplicates, and every other value is taken as unique
                // values.
                if (36 == ((Integer) ruleDatas[2]).intValue())
                    return "duplicateValues";
                else
                    return "uniqueValues";
            case 8:
                return "expression";
            default:
                return "cellIs";
        }
    }
    private void writeDataValidations(Element worksheetNode) {
        Vector dataValidations = collectValidations();
        // A null or empty list writes no dataValidations element.
        int cnt = dataValidations == null ? 0 : dataValidations.size();
        if (cnt == 0) return;
        Hashtable hashtable = null;
        Hashtable hashtable0 = null;
        String key = null;
        StringBuilder sb = new StringBuilder();
        Object o0 = -1;
        String s = null;
        // neighbouring validations with equal settings are merged into one with a joined sqref
        for (int i = 1; i < cnt; i++) {
            hashtable = (Hashtable) dataValidations.get(i - 1);
            hashtable0 = (Hashtable) dataValidations.get(i);
            int size = hashtable.size();
            if (size == hashtable0.size()) {
                key = "showInputMessage";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {
                    // This closes a run: the joined sqref is stored in the surviving entry at o0
                    // before the buffer is reset.
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "prompt";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {

                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "allowBlank";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {

                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "formula1";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "formula2";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "showDropDown";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "errorStyle";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "errorTitle";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "operator";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "error";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);
                if (valuesDiffer(s, key)) {
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }

                key = "type";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "promptTitle";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);
                if (valuesDiffer(s, key)) {
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                key = "showErrorMessage";
                s = (String) hashtable.get(key);
                key = (String) hashtable0.get(key);

                if (valuesDiffer(s, key)) {
                    if ((int) o0 > -1 && sb.length() > 0) {
                        ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                        o0 = -1;
                        sb.setLength(0);
                    }
                    continue;
                }
                String sq = (String) hashtable.get("sqref");
                String sq0 = (String) hashtable0.get("sqref");
                if (sb.length() == 0) {
                    sb.append(sq).append(" ").append(sq0);
                } else {
                    sb.append(" ").append(sq0);
                }
                // drop the previous entry; the current one moves to its place and takes the joined sqref
                o0 = Integer.valueOf(--i);
                dataValidations.remove((int) o0);
                cnt--;
            } else if ((int) o0 > -1 && sb.length() > 0) {
                ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
                o0 = -1;
                sb.setLength(0);
            }
        }
        // Flushes a run that lasts to the end of the list, since the loop never closes it.
        if ((int) o0 > -1 && sb.length() > 0) {
            ((Hashtable) dataValidations.get((int) o0)).put("sqref", sb.toString());
            o0 = -1;
            sb.setLength(0);
        }
        Element dataValidationsNode = worksheetNode.addElement("dataValidations");
        // count is the number of entries left after merging.
        dataValidationsNode.addAttribute("count", String.valueOf(cnt));
        Element dataValidationNode = null;

        Enumeration en = null;
        Object va = null;
        String[] names = null;
        for (int i = 0; i < cnt; i++) {
            dataValidationNode = dataValidationsNode.addElement("dataValidation");
            hashtable = (Hashtable) dataValidations.get(i);

            en = hashtable.keys();
            va = null;
            // formula1 and then formula2 become child elements, in that order. They are removed so
            // they are not repeated as attributes. Every other key, sqref included, becomes an
            // attribute in Hashtable order.
            names = new String[]{"formula2", "formula1"};
            for (int j = names.length - 1; j >= 0; j--) {
                va = hashtable.get(names[j]);
                if (va != null) {
                    dataValidationNode.addElement(names[j]).setText((String) va);
                }
                hashtable.remove(names[j]);
            }
            while (en.hasMoreElements()) {
                key = (String) en.nextElement();
                dataValidationNode.addAttribute(key, (String) hashtable.get(key));
            }
        }
    }
    /**
     * Two nulls are equal, a null and a value differ, and text is compared without case, so "TRUE"
     * and "true" match.
     */
    private boolean valuesDiffer(String prev, String curr) {
        if (prev == null && curr != null || prev != null && curr == null
                || prev != null && !prev.equalsIgnoreCase(curr))
            return true;
        return false;
    }
    /**
     * The ext is added to an existing extLst instead of creating a second one.
     */
    private void writeMulValidations(Element worksheetNode) {
        int[] intA = (int[]) CellDataStore.getEntryIndexes(210, 19);
        if (intA == null || intA.length <= 0) return;
        Element extLstNode = worksheetNode.element("extLst");
        if (extLstNode == null) {
            extLstNode = worksheetNode.addElement("extLst");
        }
        Element mulValidationsNode = extLstNode.addElement("ext").addElement("mulValidations");
        Object[] datas = null;
        Object[] validationDatas = null;
        int r = -1, c = -1;
        String s = "", ss = "", sqref = null;
        Object o = null;
        for (int i = 0; i < intA.length; i++) {
            datas = CellDataStore.getEntry(intA[i]);
            r = ((Integer) datas[1]).intValue();
            c = ((Integer) datas[2]).intValue();
            ss = (String) datas[3];
            Vector ve = (Vector) datas[4];
            validationDatas = CellDataStore.getEntry(((Integer) datas[5]).intValue());
            // Each entry covers a single cell, so sqref is one cell reference.
            sqref = ColorMapReader.toCellReference(r, c);

            o = validationDatas[3];
            s = formulaToText(o, 0, 0,true);
            // Formula text that starts with '=' and is longer than one character is kept; anything
            // else is quoted. Example: abc becomes "abc", and a lone = becomes "=".
            if (s.length() <= 1 || s.charAt(0) != '=')
                s = new StringBuilder("\"").append(s).append("\"").toString();
            Element mulValidationNode = mulValidationsNode.addElement("mulValidation");
            mulValidationNode.addAttribute("sqref", sqref);
            mulValidationNode.addAttribute("separator", ss);
            mulValidationNode.addElement("operator").addText(s);
            for (int j = 0; j < ve.size(); j++) {
                o = ve.get(j);
                mulValidationNode.addElement("mulVal").addText(String.valueOf(o));
            }
        }
    }
    private boolean isNumericText(String s) {
        if (s == null || s.length() == 0) return false;
        // A leading zero rejects the text unless it is "0%" or starts with "0.". So "007" and "05"
        // give false, while "0" and "0.5" go on to the parser.
        if (s.startsWith("0") && s.length() > 1) {
            if (s.length() == 2) {
                if (!s.startsWith("0".concat("%"))) return false;
            } else if (!s.startsWith("0".concat("."))) {
                return false;
            }

        }

        Object n = sheet.parseValue(s, sheet, 1);
        // Double.equals treats NaN as equal to NaN, so a parsed NaN is rejected here.
        if (n instanceof Number && !n.equals(Double.NaN)) {
            return true;
        }
        return false;
    }

    /**
     * Pairs the i-th stored entry with the i-th sheet validation and stops at the shorter of the
     * two. Returns null when either side is missing or anything throws; the exception is logged.
     */
    private Vector collectValidations() {
        try {
            int[] indexes = (int[]) CellDataStore.getEntryIndexes(210, 10);
            if (indexes == null || indexes.length <= 0) return null;
            Vector vDataValidation = sheet.getValidations();
            if (vDataValidation == null) return null;
            int len = indexes.length;
            int count = Math.min(vDataValidation.size(), len);
            Vector result = new Vector();
            for (int i = 0; i < count; i++) {
                ValidationRange rs = (ValidationRange) vDataValidation.elementAt(i);
                Hashtable h = buildDataValidation(indexes[i], rs);
                result.add(h);
            }
            return result;
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
        return null;
    }

}
