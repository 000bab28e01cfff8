package app.export.html;
import java.awt.Image;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Hashtable;

import org.milato.Element;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

import app.attrs.AttributeSet2;
import app.common.DefaultAttributes;
import app.common.Encodings;
import app.doc.util.TextEditor;
import app.list.format.ListNumbering;
import app.model.CellRef;
import app.text.run.FillStyle;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import app.style2.WpDocument;
import app.text.layout3.LayoutElement;
import app.text.layout3.TextObject;
import app.format2.IntList;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;
import emo.doors.IntObjectMap;
import emo.doors.ObjectStore;

/**
 * <div align="left">
 * <p><code>FontStyleWriter</code> 类用于在导出的HTML中生成字符、段落属性</p>
 */
public class FontStyleWriter {

    protected float defaultFontSize = 10.5F;
    protected CellRef baseRange;
    protected int count;
    /** 列表编号到其格式编号列表的映射 */
    protected Hashtable attributeCache;
    /** 图片原路径到导出路径的映射 */
    protected Hashtable picturePaths;
    protected boolean autoColor;
    protected boolean inTable;
    protected CellAttr frame;
    protected float baseHeight;
    protected float borderSpacing;
    protected float fontScale;
    private ObjectStore context;
    private AttrStyleManager propertyReader;
    private WpDocument document;
    protected app.attrs.AttributeSet2 byteWriter = new app.attrs.AttributeSet2(DefaultAttributes.VALUES);
    private short[] borderData;
    protected IntObjectMap context3;
    protected float marginTop;
    protected CellRef baseCell;
    private String baseName;
    protected CellRef baseProps;
    protected TextEditor layout;
    protected boolean emitStyles = true;
    protected CharsetEncoder encoder = Charset.forName(Encodings.DEFAULT_CHARSET).newEncoder();
    /**
     * <code>patternName</code>方法返回底纹图案编号对应的图案名
     *
     * @param resId 底纹图案编号
     */
    public String patternName(int resId) {
        // Unknown pattern ids yield an empty string. Several ids share one name.
        switch (resId) {
            case 1:
                return "solid";

            case 4:
                return "gray-125";

            case 16:
                return "gray-625";

            case 25:

            case 37:
                return "thin-reverse-diag-stripe";

            case 26:

            case 38:
                return "thin-diag-stripe";

            case 27:

            case 29:
                return "reverse-diag-stripe";

            case 28:

            case 30:
                return "diag-stripe";

            case 31:

            case 39:
                return "thin-vert-stripe";

            case 32:

            case 40:
                return "thin-horz-stripe";

            case 53:
                return "diag-cross";

            case 55:

            case 56:
                return "thin-horz-cross";

            case 59:
                return "thin-diag-cross";

            case 3:
                return "gray-10";

            case 10:
                return "gray-375";

            case 22:
                return "gray-875";

            case 23:
                return "gray-90";

            case 24:
                return "gray-95";

            case 2:
                return "gray-5";

            case 5:
                return "gray-15";

            case 6:
                return "gray-20";

            case 7:
                return "gray-25";

            case 8:
                return "gray-30";

            case 9:
                return "gray-35";

            case 11:
                return "gray-40";

            case 12:
                return "gray-45";

            case 13:
                return "gray-50";

            case 14:
                return "gray-55";

            case 15:
                return "gray-60";

            case 17:
                return "gray-65";

            case 18:
                return "gray-70";

            case 19:
                return "gray-75";

            case 20:
                return "gray-80";

            case 21:
                return "gray-85";

            case 41:

            case 42:

            case 43:

            case 44:

            case 45:

            case 46:

            case 47:

            case 48:

            case 49:

            case 50:

            case 51:

            case 52:

            case 54:

            case 57:

            case 58:

            case 60:
                return "horz-cross";

            case 35:

            case 33:
                return "vert-stripe";

            case 36:

            case 34:
                return "horz-stripe";
        }
        return "";
    }

    /**
     * Builds the CSS "tab-stops" value, adding the list tab as "List" before the first explicit
     * stop that lies beyond it. Nothing is written when there is no tab data or the count is zero
     * or less.
     */
    private void writeTabStops(CellRef range, DefaultIValue header, String cssText) {
        float lastTabPosition = 0.0f;
        boolean mark = false;
        short[] tabData = this.propertyReader.getTabStopData(range);
        int count;
        if (tabData == null || (count = app.attrs.StyleUtil.countTabStops(tabData)) <= 0) {
            return;
        }
        StringBuffer tabStopValue = new StringBuffer("");
        int listIndex = this.propertyReader.getListIndex(range);
        int type = this.propertyReader.getListType(range);
        // The list tab only counts when the level paragraph exists and its flag bit 2 is clear. It
        // is dropped when it equals one of the range's list positions.
        if (listIndex > -1 && type > -1) {
            doc.paragraph.Paragraph style = (doc.paragraph.Paragraph) this.context.getAt(53 + type, listIndex);
            if (style != null && !style.isFlagBit2()) {
                lastTabPosition = style.getPosition();
                mark = true;
                float[] listPositions = this.propertyReader.getListPositions(range);
                if (listPositions != null) {
                    for (int j = 0; j < listPositions.length; j++) {
                        if (lastTabPosition == listPositions[j]) {
                            mark = false;
                            break;
                        }

                    }

                }

            }

        }

        // The list tab is inserted once, before the first stop past it, with "Blank" added when
        // earlier stops exist. A stop at exactly the same position absorbs it. For example, a list
        // tab at 36 with stops 18 and 72 gives "left Blank 18.0pt List Blank 36.0pt left Blank
        // 72.0pt".
        for (int i = 0; i < count; i++) {
            float position = app.attrs.StyleUtil.getTabPositionAt(tabData, i);

            if (mark) {
                if (position > lastTabPosition) {
                    tabStopValue.append("List").append(" ");
                    if (i > 0) {
                        tabStopValue.append("Blank").append(" ");
                    }

                    tabStopValue.append(lastTabPosition).append("pt").append(" ");
                    mark = false;
                } else if (position == lastTabPosition) {
                    mark = false;
                }

            }

            tabStopValue.append(tabAlignmentName(app.attrs.StyleUtil.getTabAlignment(tabData, i))).append(" ");
            tabStopValue.append(tabLeaderName(app.style2.SprmUtil.getTabLeader(tabData, i))).append(" ");
            tabStopValue.append(position).append("pt").append(" ");

        }

        // When every stop lies before the list tab, it is appended at the end.
        if (mark) {
            tabStopValue.append("List").append(" ").append("Blank").append(" ").append(lastTabPosition).append("pt");
        }

        // cssText is appended directly, so any separator must already be part of it.
        header.addAttribute("tab-stops", tabStopValue.toString() + cssText);

    }

    protected String tabLeaderName(int type) {
        switch (type) {
        case 0:
            return "Blank";

        case 1:
            return "dotted";

        case 2:
            return "dashed";

        case 3:
            return "lined";

        case 4:
            return "middot";

        default:
            return "";

        }
    }

    private String tabAlignmentName(int alignment) {
        switch (alignment) {
        case 0:
            return "left";

        case 1:
            return "center";

        case 2:
            return "right";

        case 3:
            return "Decimal";

        case 4:
            return "Bar";

        default:
            return "left";

        }

    }

    /**
     * A size that is not positive, including NaN, becomes 0.
     */
    private float getIndentWidth() {
        float indentWidth = this.defaultFontSize;
        return ! (indentWidth > 0.0F) ? 0.0F : indentWidth;
    }

    private float getContentWidth() {
        // This is scale times base height plus spacing on both sides. A non-positive result, or
        // NaN, becomes 0.
        float contentWidth = this.fontScale * this.baseHeight + 2.0F * this.borderSpacing;
        return ! (contentWidth > 0.0F) ? 0.0F : contentWidth;
    }

    /**
     * Falls back to 12pt when the value flag is 0 or the stored length is not positive.
     */
    private float getDefaultFontSize() {
        if (this.propertyReader.getValue36(this.borderData) == 0) {
            return 12.0F;
        }
        float fontSize = this.propertyReader.getLength32(this.borderData);
        return fontSize <= 0.0F ? 12.0F : fontSize;
    }

    /**
     * Returns an empty string for 94 and null for the listed unnamed ids and for any unknown id,
     * so callers must handle both.
     */
    protected String styleName(int id) {
        switch (id) {
            case 0:
                return "MsoNormal";

            case 1:
                return "h1";
            case 2:
                return "h2";
            case 3:
                return "h3";
            case 4:
                return "h4";
            case 5:
                return "h5";
            case 6:
                return "h6";
            case 7:
                return "MsoHeading7";
            case 8:
                return "MsoHeading8";
            case 9:
                return "MsoHeading9";

            case 94:
                return "";

            case 66:
                return "MsoBodyText";
            case 180:
                return "MsoQuote";
            case 181:
                return "MsoIntenseQuote";

            case 106:
                return "MsoCommentSubject";

            case 10:
                return "MsoIndex1";
            case 11:
                return "MsoIndex2";
            case 12:
                return "MsoIndex3";
            case 13:
                return "MsoIndex4";
            case 14:
                return "MsoIndex5";
            case 15:
                return "MsoIndex6";
            case 16:
                return "MsoIndex7";
            case 17:
                return "MsoIndex8";
            case 18:
                return "MsoIndex9";
            case 19:
                return "MsoToc1";
            case 20:
                return "MsoToc2";
            case 21:
                return "MsoToc3";
            case 22:
                return "MsoToc4";
            case 23:
                return "MsoToc5";
            case 24:
                return "MsoToc6";
            case 25:
                return "MsoToc7";
            case 26:
                return "MsoToc8";
            case 27:
                return "MsoToc9";
            case 28:
                return "MsoNormalIndent";

            case 29:
                return "MsoFootnoteText";
            case 30:
                return "MsoCommentText";
            case 31:
                return "MsoHeader";
            case 32:
                return "MsoFooter";
            case 33:
                return "MsoIndexHeading";
            case 34:
                return "MsoCaption";
            case 35:
                return "MsoTof";
            case 44:
                return "MsoToa";
            case 36:
                return "MsoEnvelopeAddress";
            case 37:
                return "MsoEnvelopeReturn";
            case 38:
                return "MsoFootnoteReference";
            case 39:
                return "MsoCommentReference";
            case 40:
                return "MsoLineNumber";
            case 41:
                return "MsoPageNumber";
            case 42:
                return "MsoEndnoteReference";

            case 43:
                return "MsoEndnoteText";

            case 45:
                return "MsoMacroText";
            case 153:
                return "MsoAcetate";
            case 46:
                return "MsoToaHeading";
            case 47:
                return "MsoList";
            case 48:
                return "MsoListBullet";
            case 49:
                return "MsoListNumber";
            case 50:
                return "MsoList2";
            case 51:
                return "MsoList3";
            case 52:
                return "MsoList4";
            case 53:
                return "MsoList5";
            case 54:
                return "MsoListBullet2";
            case 55:
                return "MsoListBullet3";
            case 56:
                return "MsoListBullet4";
            case 57:
                return "MsoListBullet5";
            case 58:
                return "MsoListNumber2";
            case 59:
                return "MsoListNumber3";
            case 60:
                return "MsoListNumber4";
            case 61:
                return "MsoListNumber5";
            case 62:
                return "MsoTitle";
            case 90:
                return "MsoPlainText";
            case 89:
                return "MsoDocumentMap";
            case 63:
                return "MsoClosing";
            case 91:
                return "MsoAutoSig";
            case 67:
                return "MsoBodyTextIndent";
            case 64:
                return "MsoSignature";
            case 74:
                return "MsoSubtitle";
            case 75:
                return "MsoSalutation";
            case 76:
                return "MsoDate";
            case 77:
                return "MsoBodyTextFirstIndent";
            case 78:
                return "MsoBodyTextFirstIndent2";
            case 79:
                return "MsoNoteHeading";
            case 80:
                return "MsoBodyText2";
            case 81:
                return "MsoBodyText3";
            case 82:
                return "MsoBodyTextIndent2";
            case 83:
                return "MsoBodyTextIndent3";
            case 84:
                return "MsoBlockText";
            case 85:
                return "MsoHyperlink";

            case 86:
                return "MsoHyperlinkFollowed";

            case 87:
                return "strong";

            case 88:
                return "em";

            case 95:
                return "acronym";

            case 96:
                return "address";

            case 97:
                return "cite";

            case 98:
                return "code";

            case 99:
                return "dfn";

            case 100:
                return "kbd";

            case 101:
                return "pre";

            case 102:
                return "samp";

            case 103:
                return "tt";
            case 104:
                return "var";
            case 69:
                return "MsoListContinue2";
            case 70:
                return "MsoListContinue3";
            case 71:
                return "MsoListContinue4";
            case 72:
                return "MsoListContinue5";

            case 157:
                return "MsoNoSpacing";
            case 159:
                return "MsoListParagraph";
            case 68:
                return "MsoListContinue";
            case 264:
                return "MsoBookTitle";
            case 73:
                return "MsoMessageHeader";

            case 265:
                return "MsoBibliography";
            case 266:
                return "MsoTocHeading";

            case 156:
                return "MsoPlaceholderText";

            case 260:
                return "MsoSubtleEmphasis";
            case 261:
                return "MsoIntenseEmphasis";
            case 262:
                return "MsoSubtleReference";
            case 263:
                return "MsoIntenseReference";

            case 92:

            case 93:

            case 105:

            case 107:

            case 108:

            case 109:

            case 110:

            case 111:

            case 112:

            case 113:

            case 114:

            case 115:

            case 116:

            case 117:

            case 118:

            case 119:

            case 120:

            case 121:

            case 122:

            case 123:

            case 124:

            case 125:

            case 126:

            case 127:

            case 128:

            case 129:

            case 130:

            case 131:

            case 132:

            case 133:

            case 134:

            case 135:

            case 136:

            case 137:

            case 138:

            case 139:

            case 140:

            case 141:

            case 142:

            case 143:

            case 144:

            case 145:

            case 146:

            case 147:

            case 148:

            case 149:

            case 150:

            case 151:

            case 152:

            case 154:

            case 155:

            case 158:

            case 160:

            case 161:

            case 162:

            case 163:

            case 164:

            case 165:

            case 166:

            case 167:

            case 168:

            case 169:

            case 170:

            case 171:

            case 172:

            case 173:

            case 174:

            case 175:

            case 176:

            case 177:

            case 178:

            case 179:
                return null;
        }
        return null;
    }

    protected String numberFormatName(int nFmt) {
        switch (nFmt) {
        // Case 0 shares the default, so unknown format codes are written as "arabic".
        case 0:

        default:
            return "arabic";

        case 1:

            return "roman-upper";

        case 2:

            return "roman-lower";

        case 3:

            return "alpha-upper";

        case 4:

            return "alpha-lower";

        case 5:

            return "ordinal";

        case 6:

            return "cardinal-text";

        case 7:

            return "ordinal-text";
        case 14:

            return "decimal-full-width";

        case 9:

            return "chicago";

        case 34:

            return "ideograph-legal-traditional";

        case 11:

            return "japanese-counting";

        case 35:

            return "taiwanese-counting-thousand";

        case 37:

            return "chinese-counting";

        case 39:

            return "chinese-counting-thousand";

        case 38:

            return "chinese-legal-simplified";

        case 30:

            return "ideograph-traditional";

        case 16:

            return "japanese-legal";

        case 32:

            return "ideograph-zodiak-traditional";

        case 31:

            return "ideograph-zodiak";
        case 10:

            return "ideograph-digital";

        case 29:

            return "ideograph-enclosed-circle";

        case 28:

            return "decimal-enclosed-circle-chinese";

        case 27:

            return "decimal-enclosed-paren";

        case 23:

            return "bullet";
        case 13:

            return "iroha";
        case 12:

            return "aiueo";
        case 20:

            return "aiueo-full-width";
        case 21:

            return "iroha-full-width";
        case 22:

            return "arabic-leading-zero";
        }
    }

    /**
     * Emits the paragraph's "mso-list" value and, when suffixText is empty, the list marker.
     * Returns true only when an "mso-list" attribute was added; a non-empty suffixText means only
     * the attribute is wanted, so no marker is written.
     */
    private boolean writeListAttribute(CellRef range, DefaultIValue header, Element parent, long cellref, String suffixText) {
        short[] propList = range.resolveStyle(this.document);
        // An explicit "no list" on this range yields "none" only when the base range carries a
        // list index and is not suppressed, so a plain paragraph never gets an empty list entry.
        if (this.propertyReader.isListNone(propList)) {
            if (this.propertyReader.getListIndex(this.baseRange) >= 0) {
                if (this.propertyReader.isListSuppressed(this.baseRange)) {
                    return false;
                } else {
                    header.addAttribute("mso-list", "none" + suffixText);
                    return true;
                }

            } else
                return false;
        } else if (app.style2.SprmUtil.hasSprm(propList, -10)) {
            int id = this.propertyReader.getListId(propList);
            if (id >= 0) {
                byte level = this.propertyReader.getListLevel(propList);
                // Levels outside 0..8 fall back to 0, which keeps the level name within
                // level1..level9 and the lookup key 53 + level within the range the marker uses.
                if (level > 8 || level < 0)
                    level = 0;
                ParagraphStub style = (ParagraphStub) this.context.getAt(52, id);
                if (style != null) {
                    String text = "l";
                    int no = style.getListNumber();
                    int FormatNo = style.getFormatId();
                    int imax = 0;
                    // The list name uses the list number when one is set and the raw id otherwise.
                    // For example, no = 3 with level 1 gives "l3 level2".
                    if (no == -1)
                        text = text + id;
                    else
                        text = text + no;
                    text = text + " level" + (level + 1);
                    // Without a list number the override is always lfo1. Otherwise the position of
                    // FormatNo in that list's cached format ids picks the suffix, offset by two:
                    // index 0 gives lfo2 and index 1 gives lfo3. If nothing matches, no lfo part
                    // is added.
                    if (no == -1) {
                        text = text + " lfo1";
                    } else if (this.attributeCache != null) {
                        IntList cache = (IntList) this.attributeCache.get(no);
                        if (cache != null) {
                            imax = cache.count();
                            for (int i = 0; i < imax; i++) {
                                if (FormatNo == cache.valueAt(i)) {
                                    text = text + " lfo" + (i + 2);
                                    break;
                                }

                            }

                        }

                    }

                    header.addAttribute("mso-list", text + suffixText);
                    // The marker is only written for the main attribute pass, identified by an
                    // empty suffix, so a suffixed call cannot add a second marker to the same
                    // parent.
                    if ("".equals(suffixText)) {
                        writeListMarker(parent, id, level, range, cellref);
                    }

                    return true;
                }
            } else if (app.style2.SprmUtil.hasSprmIn(this.baseRange, -10, this.document)) {
                if (this.propertyReader.getListIndex(this.baseRange) >= 0) {
                    header.addAttribute("mso-list", "none" + suffixText);
                    return true;
                }

            }
        } else if ("".equals(suffixText)) {
            int id = this.propertyReader.getListId(propList);
            if (id >= 0) {
                byte level = this.propertyReader.getListLevel(propList);
                if (level > 8 || level < 0)
                    level = 0;
                writeListMarker(parent, id, level, range, cellref);
            }

        }
        return false;
    }

    /**
     * The level paragraph's overrides are merged on top of the base properties. With no overrides,
     * the base properties are used as they are.
     */
    private AttributeSet2 getParagraphStyle(doc.paragraph.Paragraph paragraph) {
        short[] content = this.baseProps.resolveStyle(this.document);
        short[] properties = paragraph.getStyleOverrides();
        if (properties != null && properties.length > 0) {
            content = app.style2.SprmUtil.mergeSprms(content, properties);
        }
        AttributeSet2 result = new AttributeSet2(content);
        return result;
    }

    /**
     * Writes the visible list label inside an "[if !supportLists]" block, so clients that render
     * lists themselves can skip it. A null parent, a suppressed list or a missing level paragraph
     * writes nothing.
     */
    private void writeListMarker(Element parent, int id, byte level, CellRef range, long cellref) {
        if (parent == null) {
            return;
        }
        if (this.propertyReader.isListSuppressed(range)) {
            return;
        }
        Paragraph paragraph = (Paragraph) this.context.getAt(53 + level, id);
        if (paragraph == null)
            return;
        Element content = parent.addIFElement("[if !supportLists]", (short) 15);
        AttributeSet2 proDesct = getParagraphStyle(paragraph);
        // Superscript or subscript on the level's run properties wraps the label in SUP or SUB
        // before the inline element, so the label shifts with the level formatting.
        if (app.style2.SprmUtil.hasSprmIn(proDesct, -297, this.document)) {
            int vertTextAdjust = this.propertyReader.getSupOrSub(proDesct);
            if (vertTextAdjust == 1) {
                content = content.addElement("SUP");
            } else if (vertTextAdjust == 2) {
                content = content.addElement("SUB");
            }
        }
        int bullet = 0;
        int attributeId = 0;
        boolean bulletForeground = false;
        if (app.style2.SprmUtil.hasSprmIn(proDesct, -307, this.document)) {
            attributeId = this.propertyReader.getStyleIndex(proDesct);
            bullet = this.propertyReader.decodeValue(this.propertyReader.getData(attributeId));
            // Only these bullet values set bulletForeground, which is then passed to
            // writeFontAttributes. Other non-zero values still get the inline element and the
            // class.
            if (bullet == 8 || bullet == 3 || bullet == 5 || bullet == 2 || bullet == 4 || bullet == 6 || bullet == 7 || bullet == 9 || bullet == 1) {
                bulletForeground = true;
            }

        }

        content = addInlineElement(content, bullet);
        //为段首标识添加自定义样式
        if (bullet > 0 && this.context3 != null && "span".equals(content.getName())) {
            content.addAttribute("class", (String) this.context3.get(attributeId));
        }
        DefaultIValue stype = new DefaultIValue();
        Object label = ListNumbering.getLabelObject(this.document, id, level, this.propertyReader.getScores(range, level));
        // In server mode, a label whose first character is CJK is styled as vertical text. Image
        // labels and empty strings never reach charAt, because only String labels enter this
        // branch.
        if (ExportSettings.serverMode && label != null && label instanceof String) {
            String labelstr = (String) label;
            boolean isVertical = FontUtils.isCjkChar(labelstr.charAt(0));
            writeFontAttributes(proDesct, this.baseCell, stype, false, false, isVertical, false, "", true, bulletForeground);
        } else {
            writeFontAttributes(proDesct, this.baseCell, stype, false, false, false, false, "", true, bulletForeground);
        }
        if (stype.size() > 0) {
            stype.setEscapeText(false);
            stype.setQuoteStrategy(2);
            content.add(new CompoundAttribute("style", stype));
        }
        if (label != null) {
            writeRunContent(content, proDesct, this.baseCell, paragraph, label);
        }
        // The trailing span carries the gap between the label and the text, in a fixed small font
        // so that the number of spaces sets its width.
        content = content.addElement("span");
        DefaultIValue value = new DefaultIValue();
        value.setQuoteStrategy(2);
        value.addAttribute("font", "7.0pt Times New Roman");
        content.add(new CompoundAttribute("style", value));
        try {
            if (this.layout != null) {
                // A node of type 4 is resolved again to the cursor element at cellref before its
                // decoration is read.
                LayoutElement layoutElem = app.text.layout3.LayoutUtils.findLayoutElement(this.layout, cellref, false);
                if (layoutElem != null && layoutElem.getNodeType() == 4) {
                    layoutElem = app.border2.CursorFinder.findCursor(layoutElem, cellref, false);
                }
                if (layoutElem != null) {
                    TextObject caret = layoutElem.getDecoration();
                    if (caret != null) {
                        float xpos = caret.getAdvance();
                        if (xpos > 0.0f) {
                            // 用空格填充编号后的间距
                            int count = Math.round(xpos / 7.0F / 0.29F);
                            StringBuffer blank = new StringBuffer();
                            for (int i = 0; i < count; i++) {
                                blank.appendCodePoint(32);
                            }
                            content.addText(blank.toString());
                            return;
                        }
                    }
                }
            } else {
                // Without a layout, the gap comes from the paragraph break type: 0 gives four
                // spaces, 1 gives one, and any other value adds no text.
                byte breaktype = paragraph.getBreakType();
                if (breaktype == 0) {
                    content.addText("    ");
                } else if (breaktype == 1) {
                    content.addText(" ");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes a String label as text, or an Image label as an img element sized to the run's font.
     * Labels of other types write nothing.
     */
    private void writeRunContent(Element content, AttributeSet2 property, CellRef range, Paragraph paragraph, Object label) {
        if (label instanceof String) {
            String text = (String) label;

            // For a local symbol font, characters in the 0xF000–0xF0FF range are mapped back to
            // their low byte, e.g. U+F041 becomes 0x41, so the font shows the intended glyph. All
            // other characters pass unchanged.
            if (app.style2.SprmUtil.hasFlag(property, 106)) {
                String fname = this.propertyReader.getLatinFontName(property);
                if (FontUtils.isLocalFont(fname)) {
                    // 将0xF0xx区的字符还原为单字节字符
                    int len = text.length();
                    char[] chars = new char[len];
                    for (int i = 0; i < len; i++) {
                        char ch = text.charAt(i);
                        if ((ch >> 8) == 0xf0)
                            chars[i] = (char) (ch & 0xff);
                        else
                            chars[i] = ch;
                    }
                    // Server mode always escapes non-ASCII text, in both the symbol-font path and
                    // the plain path.
                    if (ExportSettings.serverMode) {
                        text = new String(chars);
                        content.addText(escapeNonAscii(text));
                    } else
                        content.addText(new String(chars));
                    return;
                }
            }
            if (ExportSettings.serverMode)
                content.addText(escapeNonAscii(text));
            else
                content.addText(text);
        } else if (label instanceof Image) {
            DefaultIValue value = new DefaultIValue();
            value.setQuoteStrategy(2);
            // The image label's holder is marked "mso-list: Ignore" so clients that build lists
            // from styles leave it alone.
            value.addAttribute("mso-list", "Ignore");
            content.add(new CompoundAttribute("style", value));
            content = content.addElement("img");
            CompositeFontMetrics fontMetrics = FontCache.getGroupFontMetrics(FontCache.getDefaultFontGroup(property, range, this.propertyReader));
            FillStyle fillStyle = this.propertyReader.createFillStyle(property, range, null);
            Image pic = (Image) label;
            // The picture height is the font's roman height minus its descent, and the width keeps
            // the image aspect ratio. For example, 12 - 3 = 9 high and a 2:1 image gives 18 wide.
            // Both values are truncated to int.
            float ratio = (float) pic.getWidth(null) / (float) pic.getHeight(null);
            int height = (int) (fontMetrics.romanHeight(fillStyle) - fontMetrics.romanDescent(fillStyle));
            int width = (int) (height * ratio);
            String picPath = paragraph.getPicturePath();
            // The paragraph's picture path is mapped to its export path. An unmapped path leaves
            // picPath null, so no src is written, but width, height and alt still are.
            if (picPath != null) {
                picPath = (String) picturePaths.get(picPath);
            }
            if (picPath != null) {
                if (ExportSettings.serverMode && this.baseName != null) {
                    String url;
                    if (picPath.startsWith(".")) {
                        if (this.baseName.lastIndexOf(File.separator) > 0)
                            url = "http://10.0.0.1/" + this.baseName.substring(0, this.baseName.lastIndexOf(File.separator)) + File.separator + picPath.substring(2);
                        else
                            url = "http://10.0.0.1/" + this.baseName + File.separator + picPath.substring(2);
                    } else if (picPath.startsWith("file:///")) {
                        url = "http://10.0.0.1/" + picPath.substring(8);
                    } else {
                        url = "http://10.0.0.1/" + picPath;
                    }
                    content.addAttribute("src", url);
                } else
                    content.addAttribute("src", picPath);
            }
            content.addAttribute("width", Integer.toString(width));
            content.addAttribute("height", Integer.toString(height));
            content.addAttribute("alt", "*");
        }
    }
}
