package app.style.model;

import emo.commonkit.font.FontUtils;
import emo.doors.AttrTable;
import emo.doors.IntObjectTable;

import app.attrs.base.field.CharInfo;
import g.a2.b.text.TextElement;
import app.attrs.StyleUtil;
import app.attrs.core.TextAttributeSet;
import app.format2.IntList;
import g.a9.e.fieldformat.FieldHandler;
import app.fields.FieldManager;
import app.style2.CellLookup;
import app.doc.lookup.LookupContext;
import app.draw.data.ObjectContext;
import app.drawing.reader.ObjectLayouter;
import app.export.html.ColorParser;
import app.office.ooxml.DocumentContext;
import app.style.support.BitFlags;
import app.style.support.DocUtil;
import app.doc.model.CellRef;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;
import org.milato.Element;

/**
 * Writes WordprocessingML elements (runs, field codes, form field data, paragraph
 * properties) from the document model.
 */
public class DocxPartWriter extends DocumentContext {
    private Object[] cachedObjects;
    private boolean pendingFlag;
    // 为真时域代码写为 delInstrText
    private boolean ctrlPropsPending;
    private CellRef currentStyle;
    private CellRef baseAttributes;
    private boolean charUnits;
    private IntObjectTable charStack;
    private IntList clipRegion;
    public int counter;
    private ObjectContext objectContext;
    private CellRef lastAttrs;
    private boolean trackingFlag;
    private Vector itemList;
    private Vector entryList;
    private Vector nodeList;
    private IntList indexList;
    private boolean activeFlag;
    private Hashtable attrCache;
    private Vector extraList;
    private LookupContext lookupContext;

    /**
     * 填充域信息
     * @param element  元素
     * @param attr 属性集
     * @param instr 字段指令
     */
    private void writeAdField(Element element, CellRef attr, String instr) {
        // Output goes between a begin and an end fldChar. An exception between them is logged, and
        // the end fldChar is not written.
        try {
            createFldChar(element, attr, "begin", false);
            AttrTable attrTable = CellLookup.getAttrTable(host);
            TextElement te = AttributeUtil.getTextElement(attr);
            String text = te.getText();
            int align = te.getFlags();
            float fontSize = te.getFontSize();
            Color bc = te.readColor(attrTable);
            if (bc == null) {
                bc = AttributeUtil.applyBorderStyle(attr, currentStyle);
            }
            String fontName = te.readFontName(attrTable);
            float fontSize2 = te.readFontSize(attrTable);
            float pixRsize = AttributeUtil.createInsetTexturePaintWithAlpha(attr, currentStyle);

            String instrups = new StringBuilder("EQ \\* jc").append(align == 0 ? 0 : align + 2).append(" \\* \"Font:").append(fontName)
                    .append("\" \\* hps").append((int) (fontSize2 * 2.0F)).append(" \\o\\ad(\\s\\up ")
                    .append((int) (fontSize + pixRsize - 1.0F)).append("(").toString();
            Element run = createRun(element, attr);
            // ctrlPropsPending is read for each run, so all three runs use the same element name
            // only if it does not change during the call.
            Element instrText = addWordElement(run, ctrlPropsPending ? "delInstrText" : "instrText");
            instrText.addText(instrups, false);

            TextAttributeSet attrInstrhps = new TextAttributeSet(attr, host);
            AttributeUtil.getLinkObject(attrInstrhps, fontName);
            AttributeUtil.getIntOrZero(attrInstrhps, fontName);
            AttributeUtil.getBorderWidth(attrInstrhps, bc);
            AttributeUtil.writeFloatPerMille(attrInstrhps, true);
            Element e_instr_Hps = createRun(element, attrInstrhps);
            Element instrText_Hps = addWordElement(e_instr_Hps, ctrlPropsPending ? "delInstrText" : "instrText");
            instrText_Hps.addText(text, false);

            String INSTRW = new StringBuilder("),").append(instr).append(")").toString();
            Element e_instr_W = createRun(element, attr);
            Element instrTextW = addWordElement(e_instr_W, ctrlPropsPending ? "delInstrText" : "instrText");

            instrTextW.addText(INSTRW, false);
            createFldChar(element, attr, "end", false);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * 填充域值
     * @param element  元素
     * @param attr 属性集
     * @param instr 字段指令
     * @param degitNum 域的类型（0 或 1）
     */
    private void writeEqField(Element element, CellRef attr, String instr, int degitNum) {
        try {
            createFldChar(element, attr, "begin", false);
            // degitNum values other than 0 or 1 write only the begin and end fldChar.
            if (degitNum == 0) {
                String equationText = AttributeUtil.getEquationText(attr);
                float fontSize = AttributeUtil.createInsetTexturePaintWithAlpha(attr, currentStyle);
                Element run = addWordElement(element, "r");
                fillRunProperties(run, attr, false);
                Element instrText = addWordElement(run, ctrlPropsPending ? "delInstrText" : "instrText");
                instrText.addText("eq \\o\\ac(");
                Element r = addWordElement(element, "r");
                TextAttributeSet attr2 = new TextAttributeSet(attr, host);
                TextAttributeSet attr3 = new TextAttributeSet(AttributeUtil.getLeftWidth(attr2.toAttrs(host), AttributeUtil.getSourceIndex(attr2)));
                StyleUtil.putAttrOnto(attr3, -292, AttributeUtil.getAdjustValue(attr2));
                AttributeUtil.writeFloatPerMille(attr3, true);
                // For input type 2 the enclosed text is scaled up by the scale factor. For type 1
                // the closing run is scaled down instead, so a size of 12 with factor 2 gives 24
                // here or 6 there.
                if (AttributeUtil.getInputType(attr) == 2) {
                    float fontSize3 = AttributeUtil.getScaleFactor(attr);
                    float fontSize2 = fontSize * fontSize3;
                    AttributeUtil.resolveColor(attr3, fontSize2);
                    AttributeUtil.setLineHeightRule(attr3, 2);
                }
                fillRunProperties(r, attr3, false);
                Element instrText2 = addWordElement(r, ctrlPropsPending ? "delInstrText" : "instrText");
                instrText2.addText(equationText);
                Element r2 = addWordElement(element, "r");
                if (AttributeUtil.getInputType(attr) == 1) {
                    TextAttributeSet attr4 = new TextAttributeSet(attr, host);
                    float fontSize4 = AttributeUtil.getScaleFactor(attr);
                    float fontSize5 = fontSize / fontSize4;
                    AttributeUtil.resolveColor(attr4, fontSize5);
                    fillRunProperties(r2, attr4, false);
                } else {
                    fillRunProperties(r2, attr, false);
                }

                StringBuffer sb = new StringBuffer();
                sb.append(",");
                char firstChar = instr.charAt(0);
                // An empty instr makes charAt throw. The catch below logs it, and the rest of the
                // field is not written. When the first char is 65288 or 65289, the whole instr is
                // replaced by a backslash-escaped ASCII parenthesis, and any following characters
                // are dropped.
                if (firstChar == 65288) {
                    instr = "\\(";
                } else if (firstChar == 65289) {
                    instr = "\\)";
                }
                sb.append(instr);
                sb.append(")");
                Element instrText3 = addWordElement(r2, ctrlPropsPending ? "delInstrText" : "instrText");
                instrText3.addText(sb.toString());
            } else if (degitNum == 1) {
                // The split position is truncated to an int before it is compared with the length.
                int avoidOutlines = (int) AttributeUtil.getSplitPosition(attr);
                String ss;
                String rest;
                // Only a split strictly inside instr divides it into an upper and a lower part. At
                // 0, at a negative value or at or past the end, all of instr goes on top and an
                // ideographic space (U+3000) is placed below. An empty instr reaches ss.charAt(0)
                // below, throws, and is logged.
                if (avoidOutlines < instr.length() && avoidOutlines > 0) {
                    ss = instr.substring(0, avoidOutlines);
                    rest = instr.substring(avoidOutlines);
                } else {
                    ss = instr;
                    rest = "\u3000";
                }

                float fontSize = AttributeUtil.setStringValue(attr);
                StringBuffer sb2 = new StringBuffer();
                sb2.append("eq \\o(\\s\\up ");
                int upLevel = (int) AttributeUtil.getUpOffset(attr);
                sb2.append(upLevel);
                sb2.append("(");
                sb2.append(ss);
                sb2.append("),\\s\\do ");
                int doLevel = (int) AttributeUtil.getDownOffset(attr);
                sb2.append(doLevel);
                sb2.append("(");
                sb2.append(rest);
                sb2.append(")");
                sb2.append(")");
                TextAttributeSet attr5 = new TextAttributeSet(attr, host);
                // The first character of the upper part decides whether the East Asian or the
                // Western font name is applied to the whole run.
                if (FontUtils.isEastAsian(ss.charAt(0))) {
                    AttributeUtil.getIntOrZero(attr5, AttributeUtil.getEastAsianFontName(attr));
                    // true is passed for the East Asian font, false for the Western one.
                    AttributeUtil.writeFloatPerMille(attr5, true);
                } else {
                    AttributeUtil.getLinkObject(attr5, AttributeUtil.getWesternFontName(attr));
                    AttributeUtil.writeFloatPerMille(attr5, false);
                }

                AttributeUtil.resolveColor(attr5, fontSize);
                AttributeUtil.setAutoResize(attr5, AttributeUtil.getAutoResize(attr));
                Element r3 = addWordElement(element, "r");
                fillRunProperties(r3, attr5, false);
                Element instrText4 = addWordElement(r3, ctrlPropsPending ? "delInstrText" : "instrText");
                instrText4.addText(sb2.toString());
            }

            createFldChar(element, attr, "end", false);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * 输出字段数据
     * @param element  元素
     * @param idFldData  属性缓存的键
     */
    private void writeFieldData(Element element, long idFldData) {
        Element fd;
        try {
            CharInfo charattr = (CharInfo) attrCache.get(idFldData);
            FieldManager fm = (FieldManager) host.getHandler(5);
            // Both the cached attributes and the handler are required. A missing key or handler
            // writes nothing.
            if (charattr == null || fm == null) return;

            String url = fm.getHyperlinkTarget(charattr);
            if (ColorParser.isNotBlank(url)) {
                fd = addWordElement(element, "fldData");
                fd.addAttribute("xml:space", "preserve");
                // The target is turned into UTF-16LE bytes before encoding. xml:space="preserve"
                // keeps the encoded text as written. Any exception leaves fldData unwritten
                // without a log.
                fd.addText(BitFlags.encodeBytes(url.getBytes("utf-16le")), false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 输出文本表单的信息
     * @param element  元素
     * @param idFldData  属性缓存的键
     */
    private void writeTextFormField(Element element, long idFldData) {
        Element e;
        try {
            CharInfo charattr = (CharInfo) attrCache.get(idFldData);
            FieldHandler fh = (FieldHandler) host.getHandler(24);
            if (charattr == null || fh == null) return;

            Element ffdata = addWordElement(element, "ffData");
            String fieldName = fh.getFieldName(charattr);
            // A null field name is written as an empty val.
            fieldName = fieldName == null ? "" : fieldName;
            e = addWordElement(ffdata, "name");
            addWordAttribute(e, "val", fieldName);
            boolean locked = fh.isLocked(charattr);
            // An on/off element with no val reads as true, so val="0" is added only to turn it
            // off.
            e = addWordElement(ffdata, "enabled");
            if (!locked) {
                addWordAttribute(e, "val", "0");
            }
            boolean hidden = fh.isHidden(charattr);
            e = addWordElement(ffdata, "calcOnExit");
            if (!hidden) {
                addWordAttribute(e, "val", "0");
            }
            String tooltip = fh.getTooltip(charattr);
            if (ColorParser.isNotBlank(tooltip)) {
                e = addWordElement(ffdata, "statusText");
                if (e != null) {
                    addWordAttribute(e, "type", "text");
                    addWordAttribute(e, "val", tooltip);
                }
            }
            int fieldType = fh.getFieldType(charattr);
            Element ftype = addWordElement(ffdata, "textInput");
            // Only field types 1 through 5 map to a val. Type 0 writes no type element.
            if (fieldType > 0) {
                e = addWordElement(ftype, "type");
                if (fieldType == 1) {
                    addWordAttribute(e, "val", "number");
                } else if (fieldType == 2) {
                    addWordAttribute(e, "val", "date");
                } else if (fieldType == 3) {
                    addWordAttribute(e, "val", "currentDate");
                } else if (fieldType == 4) {
                    addWordAttribute(e, "val", "currentTime");
                } else if (fieldType == 5) {
                    addWordAttribute(e, "val", "calculated");
                }
            }
            String defValue = fh.getFormatString(charattr);
            if (ColorParser.isNotBlank(defValue)) {
                e = addWordElement(ftype, "default");
                addWordAttribute(e, "val", defValue);
            }
            int maxlength = fh.getMaxLength(charattr);
            // Integer.MAX_VALUE means no limit and writes no maxLength. Other values are clamped
            // into 0..32767, so 40000 gives 32767 and -3 gives 0.
            if (maxlength != Integer.MAX_VALUE) {
                maxlength = maxlength > 32767 ? 32767 : maxlength;
                maxlength = maxlength < 0 ? 0 : maxlength;
                e = addWordElement(ftype, "maxLength");
                addWordAttribute(e, "val", Integer.toString(maxlength));
            }
            int format = fh.getFormatIndex(charattr);
            // format must come last because -1 returns early, after default and maxLength are
            // already written.
            if (format == -1) {
                return;
            }
            String formatString = DocUtil.formatNumberFormat(fieldType, format, true);
            e = addWordElement(ftype, "format");
            addWordAttribute(e, "val", formatString);
        } catch (Exception e2) {
        }
    }

    /**
     * 输出复选框表单的信息
     * @param element  元素
     * @param idFldData  属性缓存的键
     */
    private void writeCheckBoxFormField(Element element, long idFldData) {
        Element e;
        try {
            CharInfo charattr = (CharInfo) attrCache.get(idFldData);
            FieldHandler fh = (FieldHandler) host.getHandler(24);
            if (charattr == null || fh == null) return;

            Element ffdata = addWordElement(element, "ffData");
            String fieldName = fh.getFieldName(charattr);
            fieldName = fieldName == null ? "" : fieldName;
            e = addWordElement(ffdata, "name");
            addWordAttribute(e, "val", fieldName);
            boolean locked = fh.isLocked(charattr);
            e = addWordElement(ffdata, "enabled");
            if (!locked) {
                addWordAttribute(e, "val", "0");
            }
            boolean hidden = fh.isHidden(charattr);
            e = addWordElement(ffdata, "calcOnExit");
            if (!hidden) {
                addWordAttribute(e, "val", "0");
            }
            String tooltip = fh.getTooltip(charattr);
            if (ColorParser.isNotBlank(tooltip)) {
                e = addWordElement(ffdata, "statusText");
                if (e != null) {
                    addWordAttribute(e, "type", "text");
                    addWordAttribute(e, "val", tooltip);
                }
            }
            // isAuto is read from isWrapped, isDefaultCheck from isNumbered, and the size from
            // getOutlineLevelOrDefault.
            boolean isAuto = fh.isWrapped(charattr);
            boolean isDefaultCheck = fh.isNumbered(charattr);
            int fontSize = fh.getOutlineLevelOrDefault(charattr);

            Element etype = addWordElement(ffdata, "checkBox");
            if (!isAuto) {
                e = addWordElement(etype, "size");
                // The size is doubled, so 10 is written as 20. sizeAuto replaces size when isAuto
                // is set. default is always written, as 1 or 0.
                addWordAttribute(e, "val", Integer.toString(fontSize * 2));
            } else {
                e = addWordElement(etype, "sizeAuto");
            }
            e = addWordElement(etype, "default");
            if (isDefaultCheck) {
                addWordAttribute(e, "val", "1");
            } else {
                addWordAttribute(e, "val", "0");
            }
        } catch (Exception e2) {
        }
    }

    /**
     * 输出下拉表单的信息
     * @param element  元素
     * @param idFldData  属性缓存的键
     */
    private void writeDropDownFormField(Element element, long idFldData) {
        Element e;
        try {
            CharInfo charattr = (CharInfo) attrCache.get(idFldData);
            FieldHandler fh = (FieldHandler) host.getHandler(24);
            if (charattr == null || fh == null) return;

            String fieldName = fh.getFieldName(charattr);
            // Unlike the text and checkbox writers, a null name writes no ffData at all rather
            // than an empty name.
            if (fieldName == null) return;

            Element ffdata = addWordElement(element, "ffData");
            e = addWordElement(ffdata, "name");
            addWordAttribute(e, "val", fieldName);
            boolean locked = fh.isLocked(charattr);
            e = addWordElement(ffdata, "enabled");
            if (!locked) {
                addWordAttribute(e, "val", "0");
            }
            boolean hidden = fh.isHidden(charattr);
            e = addWordElement(ffdata, "calcOnExit");
            if (!hidden) {
                addWordAttribute(e, "val", "0");
            }
            String tooltip = fh.getTooltip(charattr);
            if (ColorParser.isNotBlank(tooltip)) {
                e = addWordElement(ffdata, "statusText");
                if (e != null) {
                    addWordAttribute(e, "type", "text");
                    addWordAttribute(e, "val", tooltip);
                }
            }
            int defLength = fh.getOrder(charattr);
            String[] itemsTemp = fh.getOptions(charattr);
            Element dlist = addWordElement(ffdata, "ddList");
            // ddList has already been added, so a null or empty option list leaves an empty
            // ddList.
            if (itemsTemp == null) return;
            String[] items = itemsTemp;
            int length = items.length;
            if (length <= 0) return;
            // At most 25 entries are written. When the list is cut, the default index is capped at
            // 24, the last kept zero-based index, so 30 options with order 28 give 24. An uncut
            // list keeps its index unchanged. A result of 0 is not written.
            length = length > 25 ? 25 : length;
            if (length < itemsTemp.length) {
                items = new String[length];
                System.arraycopy(itemsTemp, 0, items, 0, length);
                defLength = defLength > 24 ? 24 : defLength;
            }
            if (defLength != 0) {
                e = addWordElement(dlist, "result");
                addWordAttribute(e, "val", Integer.toString(defLength));
            }
            for (int i = 0; i < length; i++) {
                e = addWordElement(dlist, "listEntry");
                addWordAttribute(e, "val", items[i]);
            }
        } catch (Exception e2) {
        }
    }

    /**
     * 输出段落属性
     * @param parent  父元素
     * @param attr 属性集
     * @param resolveStyle 样式索引为负时是否使用默认样式 0
     * @param merge 为真时即使没有子元素也加入父元素
     * @param writeRPr 写运行属性
     */
    private Element createParagraphProperties(Element parent, CellRef attr, boolean resolveStyle, boolean merge, boolean writeRPr) {
        Element pPr = createWordElement("pPr");
        // charUnits true skips style resolution, and baseAttributes keeps its previous value.
        if (!charUnits) {
            int nMask = AttributeUtil.createImagePaint(attr);
            // A negative style index falls back to style 0 only when resolveStyle is false. When
            // it is true the style is skipped entirely.
            if (!resolveStyle && nMask < 0) {
                nMask = 0;
            }
            if (nMask >= 0) {
                // baseAttributes is always set for a non-negative index. Attributes are built once
                // per style index, cached in charStack, and the index is recorded in clipRegion
                // the first time it is seen.
                baseAttributes = (CellRef) charStack.get(nMask);
                if (baseAttributes == null) {
                    TextAttributeSet mAttr = new TextAttributeSet(AttributeUtil.setCellState(nMask));
                    baseAttributes = mAttr;
                    charStack.put(nMask, mAttr);
                    clipRegion.add(nMask);
                }
                // Style 0 is the default and gets no pStyle element.
                if (nMask > 0) {
                    Element pStyle = addWordElement(pPr, "pStyle");
                    addWordAttribute(pStyle, "val", Integer.toString(nMask));
                }
            }
        }
        fillParagraphProperties(pPr, attr, writeRPr);
        // fillParagraphProperties must run first so the child count is accurate. The pPr is
        // returned even when it is not attached to the parent.
        if (merge || pPr.elements().size() > 0) {
            parent.add(pPr);
        }
        return pPr;
    }

}
