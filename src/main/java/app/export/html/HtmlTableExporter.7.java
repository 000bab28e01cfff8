package app.export.html;

import emo.interfaces.graphics.ISolidObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;

import org.milato.Attribute;
import org.milato.DocumentFactory;
import org.milato.Element;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

import app.attrs.core.AttributeSet2;
import app.attrs.RowSpanElement;
import app.doc.api.cell.CellRef;
import app.doc.api.cell.TextRun;
import app.document.format.DocumentConstants;
import app.drawing.reader.ObjectLayouter;
import app.format2.IntList;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import text.lookup.ShortPairTable;
import emo.commonkit.font.FontFileInfo;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.IntObjectTable;

public class HtmlTableExporter
{

    private Element headElement;

    private WpDocument document;

    private DoorData appContext;

    private DoorData context;

    private Document2 context2;

    private AttrStyleManager cellAttributes;

    private ExportContext docInfo;

    private CellRange[] docEntries;

    private FontStyleWriter context3;

    private Vector bookmarkList = new Vector();

    private Vector fieldList2 = new Vector();

    private Vector openSdtsB = new Vector();

    private boolean commentsWritten;

    private boolean forceInline;

    private Vector commentEnds;

    private Vector commentAnchorIds;    //评述引用位置编号列表

    private Vector commentRangeIds; //评述区域编号列表

    private IntList commentRangeIndexes;    //评述列表

    private IntList commentAnchorIndexes;   //评述引用列表

    private IntList bookmarkAnchors;

    private Vector bookmarkStack;

    private TreeSet bookmarkPositions;

    private ArrayList  commentTimes;

    private HashMap commentLabels;  //评述标签列表

    private Vector pendingElements;

    private int footnoteNumber;

    private int endnoteNumber;

    private int pageCount;

    private int lastStyleId;

    private Calendar calendar;

    private boolean firstCharPending;

    private Element rootElement;

    private int sectionIndex;

    private String[] rowNames;

    private int[] colIndexes;

    private IntObjectTable cellCache = new IntObjectTable(24); //样式列表

    private IntList colRangeA;

    private IntList colRangeB;

    private IntList pendingFlags;

    private int borderCount;

    private int styleNumber;

    private boolean emitted;

    private Vector blockRows;

    /**
     * 添加评述锚记
     */
    private Element addCommentAnchors(Element element, long charPos)
    {
        Element annotationElement = null;
        Element anchorElement = element;
        int anchorCount = commentAnchorIds.size();    //评述引用数
        int annotationCount = commentRangeIds.size(); //评述数
        long anchorIndex;
        for(int j = 0; j < anchorCount; j++)
        {
            anchorIndex = ((Long)commentAnchorIds.elementAt(j)).longValue();
            if(charPos != anchorIndex)
                continue;
            //生成评述锚
            int commentIndex = commentAnchorIndexes.get(j);
            // Each matching anchor is wrapped in its own conditional block, so the link only shows
            // where annotations are not supported natively.
            anchorElement = element.addIFElement("[if !supportAnnotations]", (short) 15);
            annotationElement = anchorElement.addElement("a");
            annotationElement.addAttribute("class", "msocomanchor");
            annotationElement.addAttribute("id", "_anchor_" + Integer.toString(commentAnchorIndexes.get(j) + 1));
            annotationElement.addAttribute("name", "_msoanchor_" + Integer.toString(commentIndex + 1));
            annotationElement.addAttribute("href", "#_msocom_" + Integer.toString(commentIndex + 1));
            String annotator = (String)commentLabels.get(commentIndex);
            if(annotator == null)
                annotator = "u";
            annotationElement.addText("[" + annotator + Integer.toString(commentIndex + 1) + "]");
            // A consumed anchor is removed so it is written only once. Decrementing the count and
            // j keeps the loop on the element that shifted into slot j; the two lists stay
            // parallel because both drop the same index.
            commentAnchorIds.remove(j);
            commentAnchorIndexes.removeAt(j);
            anchorCount--;
            j--;
        }

        // Range ends are only read here, not removed. writeCommentMarks later moves them into the
        // anchor lists, so the far end of each range is matched on a later call.
        for(int i = 0; i < annotationCount; i++)
        {
            anchorIndex = ((Long)commentRangeIds.elementAt(i)).longValue();
            if(charPos != anchorIndex)
                continue;
            // 生成评述范围的一端作为评述锚
            int commentIndex = commentRangeIndexes.get(i);
            anchorElement = element.addIFElement("[if !supportAnnotations]", (short) 15);
            annotationElement = anchorElement.addElement("a");
            annotationElement.addAttribute("class", "msocomanchor");
            annotationElement.addAttribute("id", "_anchor_" + Integer.toString(commentIndex + 1));
            annotationElement.addAttribute("href", "#_mso_" + Integer.toString(commentIndex + 1));
            String annotator = (String)commentLabels.get(commentIndex);
            if(annotator == null)
                annotator = "u";
            annotationElement.addText("[" + annotator + Integer.toString(commentIndex + 1) + "]");
        }

        // The original element is returned, not the conditional block, so callers keep appending
        // text to the formatted node.
        return element;
    }

    /**
     * 写评述标记
     * @param element 节点
     * @param textRun 文本段
     * @param charPos 字符位置
     */
    private void writeCommentMarks(Element element, TextRun textRun, long charPos)
    {
        // The order matters. References and range spans are opened before formatting is applied,
        // and anchors go inside the formatted element so they take on the run's character style.
        emitCommentReferences(element, charPos);
        openCommentSpans(element, charPos, charPos);
        Element anchorElement = applyCharacterFormatting(element, textRun.getCellRef(), false);
        anchorElement = addCommentAnchors(anchorElement, charPos);
        int rangeCount = commentRangeIds.size();
        // Every range start seen at this position becomes a pending anchor. Its closing anchor is
        // then emitted when addCommentAnchors meets the same position again.
        for(int index = 0; index < rangeCount; index++)
        {
            // 评述范围的一端作为评述锚
            commentAnchorIds.addElement((Long)commentRangeIds.get(index));
            commentAnchorIndexes.add(commentRangeIndexes.get(index));
        }
        // The range lists are emptied after copying so the same range is not turned into an anchor
        // twice.
        commentRangeIds.clear();
        commentRangeIndexes.clear();
        clearCommentsIfEmpty();
    }

    /**
     * 写评述列表
     */
    private void writeCommentList(Element element)
    {
        Element commentListElement = element.addElement("div");
        DefaultIValue dummyValue = new DefaultIValue();
        dummyValue.setQuoteStrategy(2);
        CompoundAttribute attribute = new CompoundAttribute("style", dummyValue);
        dummyValue.addAttribute("mso-element", "comment-list");
        commentListElement.add(attribute);
        Element headerElement = commentListElement.addIFElement("[if !supportAnnotations]", (short) 15);
        Element rootElementHr = headerElement.addElement("hr");
        rootElementHr.addAttribute("align", "left");
        rootElementHr.addAttribute("size", "1");
        rootElementHr.addAttribute("width", "33%");
        Element rootHeaderElement = null;
        Element commentTextElement = null;
        Element commentDateElement = null;
        DefaultIValue commentDateValue = null;
        CompoundAttribute commentDateAttribute = null;
        // Comments are numbered by their position in bookmarkStack, counting from 1. Entries
        // skipped below still use up a number, so ids stay in line with the "_msocom_" anchors
        // written elsewhere.
        int commentStackSize = bookmarkStack.size();
        //写所有评述内容
        for(int commentIndex = 0; commentIndex < commentStackSize; commentIndex++)
        {
            ISolidObject fieldObject = (ISolidObject)bookmarkStack.get(commentIndex);
            Object pointer = fieldObject.getDataByPointer();
            // A comment with no data pointer gets no entry in the list.
            if(pointer == null)
                continue;
            String commentAuthor = document.getAuthorTable().getAuthorName(fieldObject.getWpCommentAuthor());
            rootHeaderElement = commentListElement.addElement("div");
            dummyValue = new DefaultIValue();
            attribute = new CompoundAttribute("style", dummyValue);
            dummyValue.addAttribute("mso-element", "comment");
            rootHeaderElement.add(attribute);
            commentTextElement = rootHeaderElement.addElement("div");
            commentTextElement.addAttribute("id", "_com_" + Integer.toString(commentIndex + 1));
            commentTextElement.addAttribute("class", "msocomtxt");
            commentDateElement = commentTextElement.addElement("span");
            commentDateValue = new DefaultIValue();
            commentDateAttribute = new CompoundAttribute("style", commentDateValue);
            if(commentAuthor == null)
                commentAuthor = "Unknown";
            commentDateValue.addAttribute("mso-comment-author", commentAuthor);
            commentDateElement.add(commentDateAttribute);
            headerElement = commentTextElement.addIFElement("[if !supportAnnotations]", (short) 15);
            rootElementHr = headerElement.addElement("a");
            // These ids pair with the anchors from addCommentAnchors: "_msocom_N" here links back
            // to "_msoanchor_N" there, and the reverse.
            rootElementHr.addAttribute("name", "_msocom_" + (commentIndex + 1));
            rootElementHr.addAttribute("href", "#_msoanchor_" + (commentIndex + 1));
            rootElementHr.addText("[" + (String)commentLabels.get(new Integer(commentIndex)) + (commentIndex + 1) + "]");
            // 写评述的文本
            renderObjectText(fieldObject, commentTextElement, true);
        }
    }

    /**
     * 写分页符
     * @param element 节点
     * @param textRun TextRun
     */
    private void writePageBreak(Element element, RowSpanElement textRun)
    {
        CellRef range = textRun.getCellRef();
        // Break codes map as follows: 0 is always, 1 is auto, 2 is left, 3 is right and 4 is a
        // column break. Any other code writes only mso-break-type.
        int pageBreakBefore = cellAttributes.getBreakType(range);
        Element breakElement = element.addElement("BR");
        breakElement.addAttribute("clear", "all");
        DefaultIValue dummyValue = new DefaultIValue();
        CompoundAttribute attribute = new CompoundAttribute("style", dummyValue);
        if(pageBreakBefore == 0)
            dummyValue.addAttribute("page-break-before", "always");
        else if(pageBreakBefore == 2)
            dummyValue.addAttribute("page-break-before", "left");
        else if(pageBreakBefore == 3)
            dummyValue.addAttribute("page-break-before", "right");
        else if(pageBreakBefore == 1)
            dummyValue.addAttribute("page-break-before", "auto");
        else if(pageBreakBefore == 4)
            dummyValue.addAttribute("mso-column-break-before", "always");
        // mso-break-type is written for every code, even when no page-break property was added
        // above.
        dummyValue.addAttribute("mso-break-type", "section-break");
        breakElement.add(attribute);
    }

    private void writeFontFaces()
    {
        // borderCount is the insert position in the style comment. Resetting it places the
        // @font-face rules at the top, ahead of the style rules that later calls insert after
        // them.
        borderCount = 0;
        Enumeration e = context3.attributeMap.elements();
        while(e.hasMoreElements())
            writeFontFace((FontFileInfo)e.nextElement());

    }

    private void writeFontFace(FontFileInfo font)
    {
        try
        {
            byte familyClass = font.getFamilyClass();
            byte fontPanose[] = font.getPanose();
            if(fontPanose == null)
                fontPanose = DocumentConstants.DEFAULT_PANOSE;
            String family = font.getFamily();
            String similarFamily = font.getSimilarFamily();
            DefaultIValue dummyValue = new DefaultIValue(true);
            if(Config.escapeFontNames)
                dummyValue.addAttribute("font-family", escapeFont(family));
            else
                dummyValue.addAttribute("font-family", context3.quoteFontFamily(DefaultIValue.escapeAttributeEntities(family, true)));
            String s = "";
            // panose-1 needs exactly ten space-separated numbers, so the array must hold at least
            // 10 bytes. The default array is used when the font gives none.
            for(int count = 0; count < 10; count++)
                s = (new StringBuilder(String.valueOf(s))).append(fontPanose[count]).append(" ").toString();

            dummyValue.addAttribute("panose-1", s.trim());
            if(similarFamily != null && !similarFamily.equalsIgnoreCase(family))
                dummyValue.addAttribute("mso-font-alt", context3.quoteFontFamily(DefaultIValue.escapeAttributeEntities(similarFamily, true)));
            boolean flag = false;
            byte extraBytes[] = font.getExtraBytes();
            if(extraBytes != null && extraBytes.length > 0)
            {
                flag = true;
                // Masking with 0xff turns the signed byte into a charset in the range 0 to 255, so
                // a byte of -128 is written as 128.
                dummyValue.addAttribute("mso-font-charset", Integer.toString(extraBytes[0] & 0xff));
            } else
            {
                dummyValue.addAttribute("mso-font-charset", "0");
            }
            dummyValue.addAttribute("mso-generic-font-family", genericFamilyName(familyClass));
            dummyValue.addAttribute("mso-font-pitch", "variable");
            // Byte 0 is the charset, so a signature needs bytes 1 through 24: six 4-byte groups,
            // and a length of at least 25. Shorter data falls back to six zeros.
            if(flag && extraBytes.length > 24)
            {
                StringBuffer fontSignature = new StringBuffer();
                fontSignature.append(ColorParser.bytesToInt(extraBytes[1], extraBytes[2], extraBytes[3], extraBytes[4]));
                fontSignature.append(" ");
                fontSignature.append(ColorParser.bytesToInt(extraBytes[5], extraBytes[6], extraBytes[7], extraBytes[8]));
                fontSignature.append(" ");
                fontSignature.append(ColorParser.bytesToInt(extraBytes[9], extraBytes[10], extraBytes[11], extraBytes[12]));
                fontSignature.append(" ");
                fontSignature.append(ColorParser.bytesToInt(extraBytes[13], extraBytes[14], extraBytes[15], extraBytes[16]));
                fontSignature.append(" ");
                fontSignature.append(ColorParser.bytesToInt(extraBytes[17], extraBytes[18], extraBytes[19], extraBytes[20]));
                fontSignature.append(" ");
                fontSignature.append(ColorParser.bytesToInt(extraBytes[21], extraBytes[22], extraBytes[23], extraBytes[24]));
                dummyValue.addAttribute("mso-font-signature", fontSignature.toString());
            } else
            {
                dummyValue.addAttribute("mso-font-signature", "0 0 0 0 0 0");
            }
            if(dummyValue.size() > 0)
            {
                dummyValue.setEscapeText(false);
                dummyValue.setQuoteStrategy(2);
                Element element = DocumentFactory.getInstance().createSpeicalElement("@font-face", (short) 20);
                // The post-increment keeps rules in the order they were written while still
                // inserting them before anything added later.
                rootElement.insert(element, borderCount++);
                element.add(new CompoundAttribute("style", dummyValue));
            }
        }
        catch(Exception e)
        {
            // A failure on one font is logged and skipped, so the remaining faces are still
            // written.
            ObjectLayouter.logException(e);
        }
    }

    /**
     * 获得字族名称
     */
    private String genericFamilyName(int familyCode)
    {
        // Codes 1 to 5 map to the CSS generic families. 0 and any unknown code give "auto".
        switch(familyCode)
        {
            case 1:
                return "roman";

            case 2:
                return "swiss";

            case 3:
                return "modern";

            case 4:
                return "script";

            case 5:
                return "decorative";
            case 0:
            default:
                return "auto";
        }
    }

    /**
     * 初始化样式列表
     */
    private void initStyles()
    {
        colIndexes = (int[])appContext.getAt(19, 4);
        // With no style indexes there is nothing to write. emitted makes writeAllStyles return at
        // once.
        if((colIndexes == null) || (colIndexes.length == 0))
        {
            emitted = true;
            return;
        }
        Element styleFor = headElement.addElement("style");
        rootElement = styleFor.addIFComment("");
        rowNames = (String[])context.getAt(50, 0);
        int count = colIndexes.length;
        int array = rowNames.length;
        // sectionIndex ends as one more than the largest index that is still inside rowNames. For
        // example, indexes {0, 3, 7} with 5 names give 3 + 1 = 4. It sizes every per-style array
        // below.
        for(int k = 0; k < count; k++)
        {
            if(colIndexes[k] < array && sectionIndex < colIndexes[k])
                sectionIndex = colIndexes[k];
        }
        sectionIndex++;
        colRangeA = new IntList();
        colRangeB = new IntList();
        pendingFlags = new IntList();
        // Style 0 is marked used from the start, so the default style is always written.
        pendingFlags.add(0);
        // 记录样式是否已经读过 其索引对应样式表的索引
        byte styleLoad[] = new byte[sectionIndex];
        // The table is sized at about 4/3 of the style count, plus 1. With sectionIndex 4 this is
        // 16 / 3 + 1 = 6.
        int mapSize = (sectionIndex << 2) / 3 + 1;
        context3.context3 = new IntObjectTable(mapSize);
        for(int i = 0; i < sectionIndex; i++)
        {
            for(int j = 0; j < count; j++)
                if(i == colIndexes[j])
                    assignStyleNames(i, styleLoad);

        }
        writeListStyles();
    }

    /**
     * 设置样式名
     * @param index 索引
     * @param styleLoad 样式缓存数组
     */
    private void assignStyleNames(int index, byte styleLoad[])
    {
        try
        {
            // styleLoad marks a style as visited. It stops repeat work and endless recursion
            // through based-on chains.
            if(styleLoad[index] > 0)
                return;
            // Index 10 is never named or written. writeStyle skips it the same way and uses
            // byteWriter as its base.
            if(index == 10)
                return;
            styleLoad[index] = 1;
            short attrs[] = (short[])context.getAt(50, index + 2);
            if(attrs == null)
                return;
            AttributeSet2 cellStyle2 = new AttributeSet2(attrs);
            cellCache.put(index, cellStyle2);
            if(index == 0)
            {
                // Style 0 sets the default font size: size × scale + 2 × value(-293) / 100.
                context3.defaultFontSize = cellAttributes.getFontSize(cellStyle2) * cellAttributes.getFontScale(cellStyle2)
                        + 2 * cellAttributes.getIntValue(cellStyle2, -293) / 100.0F;
            }
            else if((rowNames[index].charAt(0) - 48) % 2 != 0)
                colRangeA.add(index);
            int nextIndex = cellAttributes.getBasedOn(attrs);
            // A style that is based on itself is treated as having no parent; 4095 falls outside
            // every valid range.
            if(nextIndex == index)
                nextIndex = 4095;
            if(nextIndex > -1 && nextIndex < sectionIndex && styleLoad[nextIndex] == 0)
                assignStyleNames(nextIndex, styleLoad);
            int styleId = cellAttributes.getStyleId(attrs);
            // 如果样式在内置样式表范围内
            if(styleId >= 0 && styleId < 333)
            {
                String styleName = context3.styleName(styleId);
                if(styleName == null)
                    return;
                context3.context3.put(index, styleName);
            } else
            {
                // Custom styles get sequential names: style1, style2, and so on, in the order they
                // are first reached.
                String styleName = new StringBuilder("style").append(Integer.toString(++styleNumber)).toString();
                context3.context3.put(index, styleName);
            }
        }
        catch(Exception e)
        {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * 标记样式已经使用过
     * @param index which StyleEntry used
     */
    private void markStyleUsed(int index)
    {
        // No duplicates are added, so each used style is written once.
        if(pendingFlags != null && !pendingFlags.contains(index))
            pendingFlags.add(index);
    }

    /**
     * 写所有样式
     */
    private void writeAllStyles()
    {
        if(emitted)
            return;
        // 已使用的样式中编号为94的样式的属性
        short pickerAttrs[] = null;
        // Only the first used style with id 94 is taken. Its attributes are passed to every
        // writeStyle call for font handling.
        for(int i = 0; i < colIndexes.length; i++)
        {
            if(pendingFlags == null || !pendingFlags.contains(colIndexes[i]))
                continue;
            short attrs[] = (short[])context.getAt(50, colIndexes[i] + 2);
            if(cellAttributes.getStyleId(attrs) == 94)
            {
                pickerAttrs = attrs;
                break;
            }
        }
        // A fresh visited array is used, because the one from initStyles is already full.
        byte styleLoad[] = new byte[sectionIndex];
        int entries[] = cellCache.keys();
        int count = entries.length;
        for(int k = 0; k < count; k++)
        {
            if(pendingFlags == null || !pendingFlags.contains(entries[k]))
                continue;
            writeStyle(entries[k], styleLoad, pickerAttrs);
        }
    }

    /**
     * write style info
     */
    private void writeStyle(int index, byte styleLoad[], short pickerAttrs[])
    {
        if(styleLoad[index] > 0)
            return;
        if(index == 10)
            return;
        styleLoad[index] = 1;
        String styleName = (String)context3.context3.get(index);
        if(styleName == null)
            return;
        // substring(1) drops the leading type digit from the display name.
        String name = rowNames[index].substring(1);
        CellRef cellStyle2 = (CellRef)cellCache.get(index);
        short attrs[] = cellStyle2.resolveAttributes(document);
        int basedOn = cellAttributes.getBasedOn(attrs);
        if(basedOn > -1 && basedOn < sectionIndex && basedOn != index)
        {
            // The parent is written first so its buffered properties exist before this style
            // inherits from them.
            writeStyle(basedOn, styleLoad, pickerAttrs);
            context3.baseRange = basedOn != 10 ? (CellRef)cellCache.get(basedOn) : context3.byteWriter;
            if(context3.baseRange == null)
            {
                // If the parent has no cached set, this style's own raw attributes are used as the
                // base.
                short wholeAttrs[] = (short[])context.getAt(50, index + 2);
                context3.baseRange = new AttributeSet2(wholeAttrs);
            }
        } else
        {
            basedOn = 4095;
            context3.baseRange = context3.byteWriter;
        }
        int type = rowNames[index].charAt(0) - 48;
        boolean isParagraph = type % 2 != 0;
        int id = cellAttributes.getStyleId(attrs);
        if(isParagraph)
        {
            if(id == 94)
                styleName = "p";
            else if(id == 1 || id == 2 || id == 3 || id == 4 || id == 5 || id == 6 || id == 96 || id == 101)
                ;
            else
                styleName = (new StringBuilder("p.")).append(styleName).append(", ").append("li.").append(styleName).append(", ").append("div.").append(styleName).toString();
        } else
        if(id == 85)
            styleName = (new StringBuilder("a:link, span.")).append(styleName).toString();
        else
        if(id == 86)
            styleName = (new StringBuilder("a:visited, span.")).append(styleName).toString();
        else
        if(id == 87 || id == 88 || id == 95 || id == 97 || id == 98 || id == 99 || id == 100 || id == 102 || id == 103 || id == 104);
            else
                styleName = (new StringBuilder("span.")).append(styleName).toString();
        Element styleFor = DocumentFactory.getInstance().createSpeicalElement(styleName, (short) 20);
        rootElement.insert(styleFor, borderCount++);
        DefaultIValue dummyValue;
        if(isParagraph || basedOn == 4095 || basedOn == 10)
        {
            dummyValue = new DefaultIValue(true);
        } else
        {
            // Character styles start from the parent's buffered properties. Border, background and
            // shading entries are removed because they are not inherited.
            DefaultIValue styleProperties = (DefaultIValue)context3.buffer.get(basedOn);
            if(styleProperties == null)
            {
                dummyValue = new DefaultIValue(true);
            } else
            {
                dummyValue = new DefaultIValue(styleProperties);
                dummyValue.setCSS(true);
                for(int k = 0; k < dummyValue.size(); k++)
                {
                    Attribute att = dummyValue.getAttribute(k);
                    String attName = att.getName();
                    if(!attName.equalsIgnoreCase("border") && !attName.equalsIgnoreCase("border-top") && !attName.equalsIgnoreCase("border-left") && !attName.equalsIgnoreCase("border-bottom") && !attName.equalsIgnoreCase("border-right") && !attName.equalsIgnoreCase("border-color") && !attName.equalsIgnoreCase("border-width") && !attName.equalsIgnoreCase("mso-border-top-alt") && !attName.equalsIgnoreCase("mso-border-left-alt") && !attName.equalsIgnoreCase("mso-border-bottom-alt") && !attName.equalsIgnoreCase("mso-border-right-alt") && !attName.equalsIgnoreCase("mso-border-color-alt") && !attName.equalsIgnoreCase("mso-border-width-alt") && !attName.equalsIgnoreCase("mso-border-shadow") && !attName.equalsIgnoreCase("background") && !attName.equalsIgnoreCase("mso-shading") && !attName.equalsIgnoreCase("mso-pattern"))
                        continue;
                    dummyValue.remove(att);
                    // The index is stepped back after a removal so the next attribute, now at slot
                    // k, is still checked.
                    k--;
                }

            }
        }
        // Type digits 2 and 3 set mso-style-update to auto.
        if(type == 2 || type == 3)
            dummyValue.replaceAttribute("mso-style-update", "auto");
        // Only custom styles, id 333 or above, carry an explicit quoted mso-style-name.
        if(id >= 333)
            dummyValue.replaceAttribute("mso-style-name", (new StringBuilder("\"")).append(DefaultIValue.escapeAttributeEntities(name, true)).append("\"").toString());
        if(basedOn == 4095)
        {
            dummyValue.replaceAttribute("mso-style-parent", "");
        } else
        {
            // Parents 0 and 10 are never written as mso-style-parent.
            if(basedOn != 0 && basedOn != 10)
            {
                String basedOnName = rowNames[basedOn];
                if(ColorParser.isValidName(basedOnName))
                    dummyValue.replaceAttribute("mso-style-parent", (new StringBuilder("\"")).append(DefaultIValue.escapeAttributeEntities(basedOnName.substring(1), true)).append("\"").toString());
            }
        }
        if(isParagraph)
        {
            if(colRangeB.contains(index))
                dummyValue.replaceAttribute("mso-style-link", (new StringBuilder("\"")).append(DefaultIValue.escapeAttributeEntities((new StringBuilder(String.valueOf(name))).append(" Char").toString(), true)).append("\"").toString());
            // The next-style id is read with key -12. A self-reference or an out-of-range id is
            // ignored.
            int nextId = ShortPairTable.lookup(attrs, -12);
            if(nextId >= 0 && nextId < sectionIndex && nextId != index)
            {
                String nextName = rowNames[nextId];
                if(ColorParser.isValidName(nextName))
                    dummyValue.replaceAttribute("mso-style-next", (new StringBuilder("\"")).append(DefaultIValue.escapeAttributeEntities(nextName.substring(1), true)).append("\"").toString());
            }
            context3.addParagraphAttributes(cellStyle2, dummyValue);
            context3.addFontAttributes(cellStyle2, dummyValue, id, pickerAttrs, false);
            if(colRangeB.contains(index))
            {
                // A linked paragraph style also gets a "span.<index>Char" rule, whose name and
                // link point back to the paragraph style.
                Element styleForChar = DocumentFactory.getInstance().createSpeicalElement((new StringBuilder("span.")).append(index).append("Char").toString(), (short) 20);
                rootElement.insert(styleForChar, borderCount++);
                DefaultIValue propertiesChar = new DefaultIValue(true);
                propertiesChar.replaceAttribute("mso-style-name", (new StringBuilder("\"")).append(DefaultIValue.escapeAttributeEntities((new StringBuilder(String.valueOf(name))).append(" Char").toString(), true)).append("\"").toString());
                propertiesChar.replaceAttribute("mso-style-link", (new StringBuilder("\"")).append(DefaultIValue.escapeAttributeEntities(name, true)).append("\"").toString());
                if(basedOn > 0 && basedOn < sectionIndex && basedOn != index)
                {
                    String basedOnNameChar = (new StringBuilder(String.valueOf(rowNames[basedOn].substring(1)))).append(" Char").toString();
                    propertiesChar.replaceAttribute("mso-style-parent", (new StringBuilder("\"")).append(DefaultIValue.escapeAttributeEntities(basedOnNameChar, true)).append("\"").toString());
                }
                CellRef cellStyleP = cellStyle2;
                // When the parent is style 0, its resolved attributes are merged under this
                // style's own, and baseRange is reset to byteWriter so later font handling does
                // not use that parent again.
                if(basedOn == 0)
                {
                    short pAttrs[] = context3.baseRange.resolveAttributes(document);
                    short hybridAttrs[] = SprmUtil.merge(pAttrs, attrs);
                    cellStyleP = new AttributeSet2(hybridAttrs);
                    context3.baseRange = context3.byteWriter;
                }
                context3.addFontAttributes(cellStyleP, propertiesChar, id, pickerAttrs, true);
                propertiesChar.setEscapeText(false);
                propertiesChar.setQuoteStrategy(2);
                styleForChar.add(new CompoundAttribute("style", propertiesChar));
            }
        } else
        {
            context3.replaceFontAttributes(cellStyle2, dummyValue, id);
            // Character style properties are buffered so styles based on this one can copy them.
            context3.buffer.put(index, dummyValue);
        }
        if(dummyValue.size() > 0)
        {
            dummyValue.setEscapeText(false);
            dummyValue.setQuoteStrategy(2);
            styleFor.add(new CompoundAttribute("style", dummyValue));
        }

    }

    /**
     * 写页的样式
     */
    private void writePageRule(TextRun textRun)
    {
        // Each call appends its own @page rule. An empty property set gives a bare rule with no
        // style.
        Element root = rootElement.addSpeicalElement("@page", (short) 20);
        DefaultIValue props = new DefaultIValue(true);
        context3.applySectionProps(textRun, props);
        if(props.size() > 0)
        {
            props.setQuoteStrategy(2);
            root.add(new CompoundAttribute("style", props));
        }
    }

}
