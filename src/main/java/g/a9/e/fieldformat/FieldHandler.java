/*
 * Reads and writes per-field properties as integer sprm entries in a field's attribute list;
 * strings and string arrays are stored in the document's attribute table and referenced by the
 * returned key. createField inserts a field through the FieldManager (handler 5) and then writes
 * properties taken from a positional value list whose layout depends on field type 131, 132 or
 * 133. Date and time sub-types insert a nested field with a \@ picture and copy its rendered text.
 * updateText and formatValue turn stored properties into display text, while refreshFields and
 * getFieldValues walk every field in the document. The instance fields carry values between steps
 * of createField and are read again by updateText, so call order matters.
 */
package g.a9.e.fieldformat;

import app.attrs.AttributeSet2;
import app.chart.style2.BookmarkEntry;
import app.datetime.DateFormatPatterns;
import app.doc.layout.DocumentHelper2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.field.dialog.FieldTables;
import app.fields.FieldCodeUtil;
import app.fields.FieldManager;
import emo.doors.CellRange;
import app.style2.SprmUtil;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import emo.doors.AttrTable;
import emo.system.AppContext2;
import sheet.formula.text.FormulaUtil;
import tools.text.base.BorderUtil;
import app.fields.CharInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Registered under handler kind 24 (see getKind); refreshFields and getFieldValues fetch the
 * handler through doc.getHandler(24) rather than using this instance.
 */
public class FieldHandler implements AttrOps {

    /**
     * These fields are scratch state filled by createField from its value list and read later by
     * updateText, which reloads the first four from the field only while formatString is still
     * null.
     */
    private int fieldType;
    private String formatString;
    private int maxLength;
    private int formatIndex;
    private String fieldName;
    private boolean locked;
    private boolean hidden;
    private String tooltip;
    /**
     * Selects which stored flag getFieldValues reads as a checkbox's checked state: the uppercase
     * flag when true, the numbered flag otherwise.
     */
    private boolean legacyMode;
    private AppContext2 locale;
    private FieldManager fields;
    private DocumentModel document;

    /**
     * Every field insertion and lookup in this class goes through the handler-5 FieldManager, cast
     * here once for this document.
     */
    public FieldHandler(DocumentModel docModel) {
        document = docModel;
        locale = docModel.getAppContext();
        fields = (FieldManager) docModel.getHandler(5);
    }

    /**
     * Integer.MIN_VALUE is the value the getters treat as "entry not set", so an unset field type
     * reads as 0.
     */
    public int getFieldType(CharInfo charInfo) {
        int fieldType = SprmUtil.getValue(charInfo.getAttributes(), 16612);
        if (fieldType == Integer.MIN_VALUE) {
            return 0;
        }
        return fieldType;
    }

    public void setFieldType(CharInfo charInfo, int fieldType) {
        charInfo.setAttributes(SprmUtil.setSprm(charInfo.getAttributes(), 16612, fieldType));
    }

    /**
     * The table lookup runs only for a non-negative key, so both an unset entry (MIN_VALUE) and a
     * cleared one (-1) yield null.
     */
    public String getFormatString(CharInfo charInfo) {
        int tkey = SprmUtil.getValue(charInfo.getAttributes(), 16613);
        String string = null;
        if (tkey >= 0) {
            string = (String) document.getAttrTable().getObject(536870966, tkey);
        }
        return string;
    }

    /**
     * A null or empty string writes nothing, so this cannot clear a format string stored earlier;
     * the previous key stays in place.
     */
    public void setFormatString(CharInfo charInfo, String formatString) {
        if (formatString != null && formatString.length() > 0) {
            int tkey = document.getAttrTable().addObject(formatString, 536870966);
            charInfo.setAttributes(SprmUtil.setSprm(charInfo.getAttributes(), 16613, tkey));
        }
    }

    /**
     * An unset maximum reads as Integer.MAX_VALUE, so the truncation checks in formatValue and the
     * build methods never shorten the text.
     */
    public int getMaxLength(CharInfo charInfo) {
        int maxLen = SprmUtil.getValue(charInfo.getAttributes(), 16614);
        if (maxLen == Integer.MIN_VALUE) {
            return Integer.MAX_VALUE;
        }
        return maxLen;
    }

    public void setMaxLength(CharInfo charInfo, int maxLength) {
        charInfo.setAttributes(SprmUtil.setSprm(charInfo.getAttributes(), 16614, maxLength));
    }

    public int getFormatIndex(CharInfo charInfo) {
        int formatIdx = SprmUtil.getValue(charInfo.getAttributes(), 16615);
        if (formatIdx == Integer.MIN_VALUE) {
            return 0;
        }
        return formatIdx;
    }

    public void setFormatIndex(CharInfo charInfo, int formatIndex) {
        charInfo.setAttributes(SprmUtil.setSprm(charInfo.getAttributes(), 16615, formatIndex));
    }

    public String getFieldName(CharInfo charInfo) {
        int tkey = SprmUtil.getValue(charInfo.getAttributes(), 16616);
        String string = null;
        if (tkey >= 0) {
            string = (String) document.getAttrTable().getObject(536870966, tkey);
        }
        return string;
    }

    /**
     * Unlike the other string setters, a null or empty name still writes the entry, storing -1 so
     * that getFieldName then returns null and an older name is cleared.
     */
    public void setFieldName(CharInfo charInfo, String fieldName) {
        int tkey = -1;
        if (fieldName != null && fieldName.length() > 0) {
            tkey = document.getAttrTable().addObject(fieldName, 536870966);
        }
        charInfo.setAttributes(SprmUtil.setSprm(charInfo.getAttributes(), 16616, tkey));
    }

    /**
     * Any non-zero value counts as locked. If getValue yields Integer.MIN_VALUE for a missing
     * entry, as the other getters assume, that value is non-zero and also reads as locked.
     */
    public boolean isLocked(CharInfo charInfo) {
        int lockint = SprmUtil.getValue(charInfo.getAttributes(), 16617);
        if (lockint != 0) {
            return true;
        }
        return false;
    }

    public void setLocked(CharInfo charInfo, boolean locked) {
        charInfo.setAttributes(SprmUtil.setSprm(charInfo.getAttributes(), 16617, locked ? 1 : 0));
    }

    /**
     * Only the exact value 1 counts as hidden, so an unset entry reads as false.
     */
    public boolean isHidden(CharInfo charInfo) {
        int hidden = SprmUtil.getValue(charInfo.getAttributes(), 16618);
        if (hidden == 1) {
            return true;
        }
        return false;
    }

    public void setHidden(CharInfo charInfo, boolean hidden) {
        charInfo.setAttributes(SprmUtil.setSprm(charInfo.getAttributes(), 16618, hidden ? 1 : 0));
    }

    public String getTooltip(CharInfo charInfo) {
        int tkey = SprmUtil.getValue(charInfo.getAttributes(), 16619);
        String string = null;
        if (tkey >= 0) {
            string = (String) document.getAttrTable().getObject(536870966, tkey);
        }
        return string;
    }

    public void setTooltip(CharInfo charInfo, String tooltip) {
        if (tooltip != null && tooltip.length() > 0) {
            int tkey = document.getAttrTable().addObject(tooltip, 536870966);
            charInfo.setAttributes(SprmUtil.setSprm(charInfo.getAttributes(), 16619, tkey));
        }
    }

    /**
     * Same non-zero test as isLocked, so only a stored 0 reads as not wrapped.
     */
    public boolean isWrapped(CharInfo charInfo) {
        int wrapint = SprmUtil.getValue(charInfo.getAttributes(), 16620);
        if (wrapint != 0) {
            return true;
        }
        return false;
    }

    public void setWrapped(CharInfo charInfo, boolean wrapped) {
        charInfo.setAttributes(SprmUtil.setSprm(charInfo.getAttributes(), 16620, wrapped ? 1 : 0));
    }

    /**
     * This getter and getOutlineLevelOrDefault read the same entry and differ only in the default
     * for an unset value: 0 here, 10 there.
     */
    public int getOutlineLevel(CharInfo charInfo) {
        int level = SprmUtil.getValue(charInfo.getAttributes(), 16621);
        if (level == Integer.MIN_VALUE) {
            return 0;
        }
        return level;
    }

    public int getOutlineLevelOrDefault(CharInfo charInfo) {
        int level = SprmUtil.getValue(charInfo.getAttributes(), 16621);
        if (level == Integer.MIN_VALUE) {
            return 10;
        }
        return level;
    }

    public void setOutlineLevel(CharInfo charInfo, int outlineLevel) {
        charInfo.setAttributes(SprmUtil.setSprm(charInfo.getAttributes(), 16621, outlineLevel));
    }

    /**
     * Only an exact 1 reads as true; getFieldValues uses this as the checkbox state when
     * legacyMode is off.
     */
    public boolean isNumbered(CharInfo charInfo) {
        int numint = SprmUtil.getValue(charInfo.getAttributes(), 16622);
        if (numint == 1) {
            return true;
        }
        return false;
    }

    public void setNumbered(CharInfo charInfo, boolean numbered) {
        charInfo.setAttributes(SprmUtil.setSprm(charInfo.getAttributes(), 16622, numbered ? 1 : 0));
    }

    /**
     * The entry holds the key of an int[] in the attribute table, and each int in that array is
     * the key of one option string. Returns null when the entry is unset or the array is missing
     * or empty.
     */
    public String[] getOptions(CharInfo charInfo) {
        String[] listValues = null;
        int listkey = SprmUtil.getValue(charInfo.getAttributes(), 16623);
        if (listkey == Integer.MIN_VALUE) {
            return listValues;
        }
        int[] intArray = (int[]) document.getAttrTable().getObject(536870967, listkey);
        if (intArray != null && intArray.length > 0) {
            listValues = new String[intArray.length];
            for (int i = 0; i < intArray.length; i++) {
                listValues[i] = (String) document.getAttrTable().getObject(536870966, intArray[i]);
            }
            return listValues;
        } else
            return listValues;
    }

    /**
     * Static variant that takes the attribute table explicitly and returns "" instead of null; it
     * resolves every option but returns only the first.
     */
    public static String getFirstOption(CharInfo charInfo, AttrTable attrTable) {
        String[] listValues = null;
        int listkey = SprmUtil.getValue(charInfo.getAttributes(), 16623);
        if (listkey == Integer.MIN_VALUE) {
            return "";
        }
        int[] intArray = (int[]) attrTable.getObject(536870967, listkey);
        if (intArray != null && intArray.length > 0) {
            listValues = new String[intArray.length];
            for (int i = 0; i < intArray.length; i++) {
                listValues[i] = (String) attrTable.getObject(536870966, intArray[i]);
            }
        }
        return listValues == null ? "" : listValues[0];
    }

    /**
     * Tests the field's own type from getType, not the stored sub-type attribute.
     */
    public static boolean isChoiceField(CharInfo charInfo) {
        int fieldType = charInfo.getType();
        return fieldType == 133;
    }

    /**
     * Each option string is added to the table first, then the array of their keys is added and
     * its key stored. For {"A","B"} the two string keys, say k1 and k2, form int[]{k1,k2}, stored
     * under a third key. A null or empty array stores MIN_VALUE, which getOptions reads as unset.
     */
    public void setOptions(CharInfo charInfo, String[] listValues) {
        if (listValues != null && listValues.length > 0) {
            int len = listValues.length;
            int[] indexArray = new int[len];
            for (int i = 0; i < len; i++) {
                indexArray[i] = document.getAttrTable().addObject(listValues[i], 536870966);
            }
            int tkey = document.getAttrTable().addObject(indexArray, 536870967);
            charInfo.setAttributes(SprmUtil.setSprm(charInfo.getAttributes(), 16623, tkey));
        } else {
            charInfo.setAttributes(SprmUtil.setSprm(charInfo.getAttributes(), 16623, Integer.MIN_VALUE));
        }
    }

    /**
     * getFieldValues prefers this text over the formatted value of a type-131 field whenever it is
     * non-null.
     */
    public String getHelpText(CharInfo charInfo) {
        int tkey = SprmUtil.getValue(charInfo.getAttributes(), 16624);
        String string = null;
        if (tkey >= 0) {
            string = (String) document.getAttrTable().getObject(536870966, tkey);
        }
        return string;
    }

    /**
     * Like setTooltip, a null or empty text leaves the stored key unchanged.
     */
    public void setHelpText(CharInfo charInfo, String helpText) {
        if (helpText != null && helpText.length() > 0) {
            int tkey = document.getAttrTable().addObject(helpText, 536870966);
            charInfo.setAttributes(SprmUtil.setSprm(charInfo.getAttributes(), 16624, tkey));
        }
    }

    /**
     * Only an exact 1 reads as true; getFieldValues uses this as the checkbox state in legacy
     * mode.
     */
    public boolean isUppercase(CharInfo charInfo) {
        int upperint = SprmUtil.getValue(charInfo.getAttributes(), 16625);
        if (upperint == 1) {
            return true;
        }
        return false;
    }

    public void setUppercase(CharInfo charInfo, boolean uppercase) {
        charInfo.setAttributes(SprmUtil.setSprm(charInfo.getAttributes(), 16625, uppercase ? 1 : 0));
    }

    /**
     * Index into the list from getOptions, used by getFieldValues to pick the selected entry; an
     * unset value reads as 0, the first option.
     */
    public int getOrder(CharInfo charInfo) {
        int order = SprmUtil.getValue(charInfo.getAttributes(), 16626);
        if (order == Integer.MIN_VALUE) {
            return 0;
        }
        return order;
    }

    public void setOrder(CharInfo charInfo, int order) {
        charInfo.setAttributes(SprmUtil.setSprm(charInfo.getAttributes(), 16626, order));
    }

    public boolean isLegacyMode() {
        return legacyMode;
    }

    public void setLegacyMode(boolean legacyMode) {
        this.legacyMode = legacyMode;
    }

    @Override
    public CharInfo createField(long pos, int fieldType, String fieldCode, Object data, boolean isUpdateField) {
        List values = (List) data;
        CharInfo ci = null;

        // Run attributes come from the active editor's input attributes; when caretModel reports a
        // positive value, a copy without sprm 16040 is used instead. With no active editor an
        // empty attribute set is used.
        TextEditor editor = EditorHelper.getActiveEditor(locale);
        AttributeSet2 runas = null;
        if (editor != null) {
            runas = (AttributeSet2) editor.getInputAttributes();
            if (document.getStyleManager().caretModel(runas) > 0) {
                runas = new AttributeSet2(SprmUtil.remove(runas.getRawAttributes(document), 16040));
            }

        } else {
            runas = new AttributeSet2();
        }

        // Layout for 131: 2 sub-type, 3 format string, 4 max length, 5 format index, 6 name, 7
        // locked, 8 hidden, 9 tooltip.
        if (fieldType == 131) {

            this.fieldType = (Integer) values.get(2);
            this.formatString = (String) values.get(3);
            this.maxLength = (Integer) values.get(4);
            this.formatIndex = (Integer) values.get(5);
            this.fieldName = (String) values.get(6);

            // The field must exist before any property is written, since every setter updates ci's
            // attributes.
            ci = fields.insertField(pos, fieldType, fieldCode);
            // Sub-types 3 and 4 insert a nested date or time field and copy its text, using the
            // formatIndex and maxLength just read from the list.
            if (this.fieldType == 3) {
                insertDateField(document, ci, formatIndex, maxLength, runas);
            } else if (this.fieldType == 4) {
                insertTimeField(document, ci, formatIndex, maxLength, runas);
            }

            setFieldType(ci, this.fieldType);
            setFormatString(ci, this.formatString);
            // 域结果长度
            setMaxLength(ci, this.maxLength);
            // 域结果格式类型
            setFormatIndex(ci, this.formatIndex);

            // These three values are only collected here; they are written after the branch,
            // alongside the values of the other two types.
            this.locked = (Boolean) values.get(7);
            this.hidden = (Boolean) values.get(8);
            this.tooltip = (String) values.get(9);
        } else if (fieldType == 132) {// 复选框

            // Layout for 132: 2 wrapped, 3 outline level, 4 numbered, 5 name, 6 locked, 7 hidden,
            // 8 tooltip.
            ci = fields.insertField(pos, fieldType, fieldCode);

            setWrapped(ci, (Boolean) values.get(2));
            setOutlineLevel(ci, (Integer) values.get(3));
            setNumbered(ci, (Boolean) values.get(4));
            this.fieldName = (String) values.get(5);
            this.locked = (Boolean) values.get(6);
            this.hidden = (Boolean) values.get(7);
            this.tooltip = (String) values.get(8);
        } else if (fieldType == 133) {// 下拉列表

            // Layout for 133: 2 String[] options, 3 name, 4 locked, 5 hidden, 6 tooltip.
            ci = fields.insertField(pos, fieldType, fieldCode);

            setOptions(ci, (String[]) values.get(2));
            this.fieldName = (String) values.get(3);
            this.locked = (Boolean) values.get(4);
            this.hidden = (Boolean) values.get(5);
            this.tooltip = (String) values.get(6);
        }

        // A non-empty name registers a bookmark entry spanning the field's start and end with kind
        // 13 in the editor's bookmark set.
        boolean needUpdatePRPtable = false;
        if (this.fieldName != null && this.fieldName.length() >= 1) {
            needUpdatePRPtable = true;
        }
        if (needUpdatePRPtable) {
            BookmarkEntry entry = needUpdatePRPtable ? new BookmarkEntry(fieldName, ci.getStart(document), ci.getEnd(document), 13) : null;
            editor.getBookmarks().update(editor, entry);
        }

        // Written even when the name is empty, because setFieldName then stores -1 and clears any
        // stale name.
        setFieldName(ci, this.fieldName);

        setLocked(ci, this.locked);
        setHidden(ci, this.hidden);
        // A whitespace-only tooltip is skipped here, although setTooltip on its own would store
        // it.
        if (this.tooltip != null && this.tooltip.trim().length() > 0) {
            setTooltip(ci, this.tooltip);
        }

        // On a fresh insertion the new field's whole range is selected in the editor; an update
        // leaves the selection alone.
        if (!isUpdateField) {
            TableEditUtil.selectRange(editor, ci.getStart(document), ci.getEnd(document));
        }


        return ci;
    }

    /**
     * buildTimeText leaves editorMode on for the nested field's attributes; it is switched off
     * before the copied text goes into the outer field's content.
     */
    public void insertTimeField(DocumentModel document, CharInfo charInfo, int timeIndex, int maxLen, AttributeSet2 runas) {
        String time = buildTimeText(document, charInfo, timeIndex, maxLen, runas);
        document.getStyleManager().editorMode(runas, false);

        document.insertString(charInfo.getContentStart(document), time, runas);

    }

    /**
     * Builds a code such as Time \@ "<pattern>" followed by a space, where pattern index -1 falls
     * back to AMPM_TIME_PATTERNS[6]. The nested field (type 80) is inserted one position before
     * the outer field's content start.
     */
    private String buildTimeText(DocumentModel document, CharInfo fd, int timeIndex, int maxLen, AttributeSet2 runas) {
        String timeCode = "Time";

        FieldManager fieldmanager = (FieldManager) document.getHandler(5);

        String code = timeCode;

        if (timeIndex != -1) { // Select Time Format
            code += new StringBuilder().append(" \\@ ").append("\"").append(DateFormatPatterns.AMPM_TIME_PATTERNS[timeIndex]).append("\"").append(' ').toString();
        } else {
            code += new StringBuilder().append(" \\@ ").append("\"").append(DateFormatPatterns.AMPM_TIME_PATTERNS[6]).append("\"").append(' ').toString();
        }

        CharInfo fdchars = fieldmanager.insertField(fd.getContentStart(document) - 1, 80, code);

        // Reads the nested field's result from its content start, excluding the last character of
        // its range.
        String time = document.getString(fdchars.getContentStart(document), fdchars.getEnd(document) - fdchars.getContentStart(document) - 1);

        document.getStyleManager().editorMode(runas, true);
        document.applyAttributes(fdchars.getStart(document), fdchars.getEnd(document) - fdchars.getStart(document), runas);

        // Cuts the result to the field's maximum length; with maxLen 5, "10:30 AM" becomes
        // "10:30".
        if (time.length() > maxLen) {
            time = time.substring(0, maxLen);
        }

        return time;
    }

    /**
     * Same order as insertTimeField: text is built with editorMode on, then inserted with it off.
     */
    public void insertDateField(DocumentModel document, CharInfo charInfo, int dateIndex, int maxLen, AttributeSet2 runas) {
        String date = buildDateText(document, charInfo, dateIndex, maxLen, runas);
        document.getStyleManager().editorMode(runas, false);
        document.insertString(charInfo.getContentStart(document), date, runas);
    }

    /**
     * Uses JAPANESE_PATTERNS, and for index 1 single quotes are stripped from the picture. Index
     * -1 produces "Date " with no picture; the nested field has type 76.
     */
    private String buildDateText(DocumentModel document, CharInfo charInfo, int dateIndex, int maxLen, AttributeSet2 runas) {
        String dateCode = "Date";
        String dateFormat = null;
        String date = null;
        String code = null;
        FieldManager fieldmanager = (FieldManager) document.getHandler(5);
        code = dateCode;
        if (dateIndex != -1) {
            dateFormat = DateFormatPatterns.JAPANESE_PATTERNS[dateIndex];
            if (dateIndex == 1) {
                dateFormat = dateFormat.replaceAll("'", "");
            }
            code += new StringBuilder().append(" \\@ ").append("\"").append(dateFormat).append("\"").append(' ').toString();
        } else {
            code += " ";
        }

        CharInfo fdchars = fieldmanager.insertField(charInfo.getContentStart(document) - 1, 76, code);

        date = document.getString(fdchars.getContentStart(document), fdchars.getEnd(document) - fdchars.getContentStart(document) - 1);

        document.getStyleManager().editorMode(runas, true);
        document.applyAttributes(fdchars.getStart(document), fdchars.getEnd(document) - fdchars.getStart(document), runas);

        if (date.length() > maxLen) {
            date = date.substring(0, maxLen);
        }

        return date;
    }

    /**
     * For 131 the cached properties are reloaded from the field only when formatString is null.
     * Types 132 and 133 get a single space and others an empty string. Text is inserted at the
     * content start without removing existing content.
     */
    public void updateText(CharInfo charInfo, String fieldValue, CellRef runas) {
        String text;
        int type = charInfo.getType();
        String expression = "";

        if (type == 131) {
            if (formatString == null) {
                fieldType = getFieldType(charInfo);
                // A cached format index of -1 is kept as -1; any other value is replaced by the
                // stored one.
                formatIndex = (formatIndex == -1 ? formatIndex : getFormatIndex(charInfo));
                formatString = getFormatString(charInfo);
                maxLength = getMaxLength(charInfo);
            }
            text = formatValue(document, charInfo, fieldType, formatIndex, formatString, maxLength);
        } else if (type == 132) {
            text = " ";
        } else if (type == 133) {
            text = " ";
        } else {
            text = expression;
        }

        document.insertString(charInfo.getContentStart(document), text, runas);

    }

    /**
     * Branches on the sub-type: 0 text, 1 number, 2 date, 3 and 4 empty, and anything else is
     * treated as a formula. Empty input in branches 0 to 2 gives five U+2002 en spaces, which
     * getFieldValues maps back to "".
     */
    private String formatValue(DocumentModel document, CharInfo charInfo, int fieldType, int formatIndex, String text, int maxLen) {

        String formatText = "";
        if (fieldType == 0) {
            if (text == null || (text != null && text.length() == 0)) {
                // an empty field shows five en spaces
                formatText = "\u2002\u2002\u2002\u2002\u2002";

                // Only branch 0 and the formula branch cut the result to maxLen; the number and
                // date branches return it at full length.
                if (formatText.length() > maxLen) {
                    formatText = formatText.substring(0, maxLen);
                }
            } else {

                if (formatIndex >= 0) {
                    formatText = TableEditUtil.applyFormat(formatIndex, text);
                } else {
                    formatText = text;
                }
            }
        } else if (fieldType == 1) {
            if (text == null || (text != null && text.length() == 0)) {
                formatText = "\u2002\u2002\u2002\u2002\u2002";
            } else {
                // When parsing yields a String, value stays 0.0 and the format is applied to zero.
                // A Long is widened, so "12" parsed as 12 formats as 12.0.
                double value = 0.0;
                if (formatIndex >= 0) {

                    Object tempObj = null;
                    try {
                        tempObj = FormulaUtil.parseValue(text, locale);
                    } catch (CellRange e) {
                        formatText = FieldCodeUtil.formatNumber(FieldTables.NUMBER_FORMATS[formatIndex], value);
                    }

                    if (tempObj instanceof String) {
                        formatText = FieldCodeUtil.formatNumber(FieldTables.NUMBER_FORMATS[formatIndex], value);
                    } else {


                        if (tempObj instanceof Double) {
                            value = (Double) tempObj;

                        } else if (tempObj instanceof Long) {
                            value = ((Long) tempObj).doubleValue();
                        }

                        formatText = FieldCodeUtil.formatNumber(FieldTables.NUMBER_FORMATS[formatIndex], value);

                    }

                } else {
                    formatText = text;
                }
            }
        } else if (fieldType == 2) { // Date
            if (text == null || (text != null && text.length() == 0)) {
                formatText = "\u2002\u2002\u2002\u2002\u2002";
            } else {
                if (formatIndex >= 0) {
                    // The text is parsed as a date and formatted with the same pattern table as
                    // buildDateText, including the quote stripping for index 1.
                    formatText = BorderUtil.formatDate(FormulaUtil.parseDate(text, null), DateFormatPatterns.JAPANESE_PATTERNS[formatIndex]);
                    if (formatIndex == 1) {
                        formatText = formatText.replaceAll("'", "");
                    }
                } else {
                    formatText = text;
                }
            }
        } else if (fieldType == 3) {
            // Sub-types 3 and 4 get their text from the nested date or time field instead.
            formatText = "";
        } else if (fieldType == 4) {
            formatText = "";
        } else {
            // A bare "=" shows the placeholder. Otherwise the expression is evaluated with the
            // indexed number format, or with none when the index is negative.
            if ("=".equals(text)) {
                formatText = "\u2002\u2002\u2002\u2002\u2002";
            } else if (formatIndex >= 0) {
                formatText = FieldCodeUtil.evaluate(text, FieldTables.NUMBER_FORMATS[formatIndex], true);
            } else {
                formatText = FieldCodeUtil.evaluate(text, null, true);
            }

            if (formatText.length() > maxLen) {
                formatText = formatText.substring(0, maxLen);
            }
        }

        return formatText;
    }

    /**
     * Collects every field of type 131, 132 or 133 into a new Vector, which is empty rather than
     * null when there are none.
     */
    public Vector listFields() {
        Vector vector = new Vector();
        Vector types = new Vector();
        types.add(Integer.valueOf(131));
        types.add(Integer.valueOf(132));
        types.add(Integer.valueOf(133));
        Vector fields1 = this.fields.getFields(types);
        if (fields1 != null && fields1.size() > 0) {
            vector.addAll(fields1);
        }
        return vector;
    }

    /**
     * Returns the form field located at the given offset of the editor's
     * document.
     * @param textEditor
     * @param offset
     * @return the field, or null
     */
    public CharInfo getFieldInEditor(TextEditor textEditor, long offset) {
        return getFieldInRange(textEditor.getDocument(), offset, offset);
    }

    /**
     * Uses a zero-width range, so the lookup takes the linear scan in findFieldAt.
     */
    public CharInfo getFieldAt(DocumentModel document, long offset) {
        return getFieldInRange(document, offset, offset);
    }

    /**
     * Returns the field found in the given range if it is a form field
     * (type 131, 132 or 133).
     * @param doc
     * @param p1
     * @param p2
     * @return the form field, or null
     */
    public CharInfo getFieldInRange(DocumentModel doc, long p1, long p2) {
        // Any field that is not type 131, 132 or 133 is dropped to null, even if it covers the
        // range.
        CharInfo ci = findFieldInRange(doc, p1, p2);

        if (ci != null) {
            int type = ci.getType();
            if (type == 131 || type == 132 || type == 133) {
                return ci;
            }
        }
        return null;
    }

    /**
     * Returns the field between start and end.
     * @param document
     * @param start
     * @param end
     * @return the field, or null
     */
    public CharInfo findFieldInRange(DocumentModel document, long start, long end) {
        // Unsupported documents never report a field.
        if (!DocumentHelper2.isSupported(document)) {
            return null;
        }
        FieldManager fields = (FieldManager) document.getHandler(5);
        CharInfo ci = null;
        // A zero-width range scans all fields. Otherwise the first field from start is taken and
        // rejected if it begins at or after end: for start 10 and end 20, a field starting at 20
        // gives null.
        if (start == end) {
            ci = findFieldAt(document, start);
        } else {
            ci = fields.getFieldFrom(start, true);

            if (ci != null && ci.getStart(document) >= end) {
                ci = null;
            }
        }

        return ci;
    }

    /**
     * search field from field manager by given position
     * @param document
     * @param pos
     * @return
     */
    private CharInfo findFieldAt(DocumentModel document, long pos) {
        // Walks the chain from getFirstField(64). Both ends are inclusive, so a position equal to
        // a field's end still matches; the first match in chain order is returned.
        FieldManager fields = (FieldManager) document.getHandler(5);
        CharInfo ci = fields.getFirstField(64);
        while (ci != null) {

            if (ci.getStart(document) <= pos && ci.getEnd(document) >= pos) {

                return ci;
            }
            ci = ci.getNext(document);
        }
        return null;
    }

    /**
     * Only type-131 fields of sub-type 5 are refreshed, using the same "=", format-index and
     * truncation rules as the formula branch of formatValue. Their content is removed and replaced
     * with the newly evaluated text.
     */
    public void refreshFields(TextEditor editor) {
        DocumentModel doc = editor.getDocument();
        FieldHandler fieldHandler = (FieldHandler) doc.getHandler(24);
        Vector fielddList = fieldHandler.listFields();
        if (fielddList != null && fielddList.size() > 0) {
            Iterator iterator = fielddList.iterator();

            while (iterator.hasNext()) {
                CharInfo field = (CharInfo) iterator.next();
                if (field != null) {
                    if (field.getType() == 131) {
                        int fieldType = fieldHandler.getFieldType(field);
                        if (fieldType == 5) { // 数学公式

                            String text = fieldHandler.getFormatString(field);
                            int formatIndex = fieldHandler.getFormatIndex(field);
                            int maxLen = fieldHandler.getMaxLength(field);
                            String formatText;
                            if ("=".equals(text)) {
                                formatText = "\u2002\u2002\u2002\u2002\u2002";
                            } else if (formatIndex >= 0) {
                                formatText = FieldCodeUtil.evaluate(text, FieldTables.NUMBER_FORMATS[formatIndex], true);
                            } else {
                                formatText = FieldCodeUtil.evaluate(text, null, true);
                            }

                            if (formatText.length() > maxLen) {
                                formatText = formatText.substring(0, maxLen);
                            }

                            long fieldStartPos = field.getContentStart(doc);

                            // Attributes are captured at the field's start before the content is
                            // removed, so the replacement text keeps the field's formatting.
                            CellRef runas = editor.getDocument().getAttributesAt(field.getStart(doc));

                            // Removes from the content start up to, but not including, the field's
                            // last character, the same span buildDateText reads.
                            editor.remove(fieldStartPos, field.getEnd(doc) - fieldStartPos - 1, true, true, false);

                            // The focus flag is set on the captured attributes before they are
                            // used for the insertion.
                            doc.getStyleManager().setFocusFlag((AttributeSet2) runas, true);
                            editor.insertString(fieldStartPos, formatText, runas);
                        }
                    }
                }
            }
        }
    }

    /**
     * Get the value of all fields, separated by commas.
     * @param editor
     */
    public String getFieldValues(TextEditor editor) {

        // Walks fields in order, advancing by each field's start and skipping those TableEditUtil
        // does not count as form fields. Text entries are quoted, checkboxes are an unquoted 1 or
        // 0, and list entries are quoted; a text "abc", a checked box and a list showing "B" give
        // "abc",1,"B".
        DocumentModel doc = editor.getDocument();
        FieldManager fields = (FieldManager) doc.getHandler(5);
        FieldHandler fieldHandler = (FieldHandler) doc.getHandler(24);
        String str = "";

        CharInfo charInfo = fields.getFirstField(64);
        while (charInfo != null) {
            if (!TableEditUtil.isFormField(charInfo)) {
                charInfo = fields.getNextField(charInfo.getStart(doc));
                continue;
            }
            int type = charInfo.getType();
            if (type == 131) {
                int fieldType = fieldHandler.getFieldType(charInfo);
                int formatIndex = fieldHandler.getFormatIndex(charInfo);
                String formatString = fieldHandler.getFormatString(charInfo);
                int maxLength = fieldHandler.getMaxLength(charInfo);
                // Help text takes precedence; only when it is null is the value formatted from the
                // stored properties.
                String temp = fieldHandler.getHelpText(charInfo);
                if (temp == null) {
                    temp = formatValue(doc, charInfo, fieldType, formatIndex, formatString, maxLength);
                }
                // Run attributes are prepared as in createField, but they are needed only for the
                // date and time builders below.
                AttributeSet2 runas = null;
                if (editor != null) {
                    runas = (AttributeSet2) editor.getInputAttributes();
                    if (doc.getStyleManager().caretModel(runas) > 0) {
                        runas = new AttributeSet2(SprmUtil.remove(runas.getRawAttributes(doc), 16040));
                    }

                } else {
                    runas = new AttributeSet2();
                }

                // For sub-types 3 and 4 the earlier value is replaced by fresh date or time text.
                // Building it inserts a nested field into the document as a side effect.
                if (fieldType == 3) {
                    temp = buildDateText(doc, charInfo, formatIndex, maxLength, runas);
                } else if (fieldType == 4) {
                    temp = buildTimeText(doc, charInfo, formatIndex, maxLength, runas);
                }

                // The five-en-space placeholder means "no value" and is written out as an empty
                // string.
                if ("\u2002\u2002\u2002\u2002\u2002".equals(temp)) {
                    temp = "";
                }
                // A comma goes only before entries after the first, so the string has no leading
                // separator.
                if (str.length() != 0) {
                    str = str.concat(new StringBuilder().append(",\"").append(temp).append("\"").toString());
                } else {
                    str = str.concat(new StringBuilder().append("\"").append(temp).append("\"").toString());
                }

            } else if (type == 132) {   //复选框
                boolean isChecked;
                // Legacy mode reads the checked state from the uppercase flag, otherwise from the
                // numbered flag.
                if (fieldHandler.isLegacyMode()) {
                    isChecked = fieldHandler.isUppercase(charInfo);
                } else {
                    isChecked = fieldHandler.isNumbered(charInfo);
                }
                String checkValue = isChecked ? "1" : "0";
                if (str.length() != 0) {
                    str = str.concat(new StringBuilder().append(",").append(checkValue).toString());
                } else {
                    str = str.concat(checkValue);
                }
            } else if (type == 133) {   //下拉列表

                String[] listItems = fieldHandler.getOptions(charInfo);
                // A negative order falls back to the first option, and a list with no options
                // writes an empty quoted value.
                int selectedItem = fieldHandler.getOrder(charInfo);
                String selectedText;
                if (listItems != null) {
                    if (selectedItem >= 0) {
                        selectedText = listItems[selectedItem];
                    } else {
                        selectedText = listItems[0];
                    }
                } else {
                    selectedText = "";
                }
                if (str.length() != 0) {
                    str = str.concat(new StringBuilder().append(",\"").append(selectedText).append("\"").toString());
                } else {
                    str = str.concat(new StringBuilder().append("\"").append(selectedText).append("\"").toString());
                }

            }

            // Advancing from the current field's start reaches the following field, including
            // after the form-field check fails.
            charInfo = fields.getNextField(charInfo.getStart(doc));
        }
        return str;
    }

    @Override
    public DocumentModel getDocument() {
        return document;
    }

    /**
     * Matches the doc.getHandler(24) lookups used to obtain this handler.
     */
    @Override
    public int getKind() {
        return 24;
    }

    @Override
    public void dispose() {
        this.formatString = null;
        this.fieldName = null;
        this.tooltip = null;
        this.document = null;

    }
}
