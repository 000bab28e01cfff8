package app.export.html;

import java.awt.Color;
import java.awt.Image;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Hashtable;

import org.milato.Element;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

import app.api.table.cell.CellRef;
import app.attrs.AttributeSet2;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.text.run.FillStyle;
import app.model.layout.LayoutView;
import app.shared.util.consts.AttrConstants;
import app.shared.util.consts.CharsetNames;
import app.border2.CursorFinder;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.text.layout3.TextObject;
import app.list.format.ListNumbering;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;

public class FontStyleWriter {
    /**
     * 写列表编号，以及编号后面的间隔空白
     */
    private void writeCellSpacer(CellRef pInline, Element pChar, long start) {
        short[] s = pInline.getProperties(document);
        // Expanded properties produce no list number and no spacer.
        if(propertyReader.isExpanded(s))
            return;

        int rank = propertyReader.getRank(s);
        if(rank >= 0)
        {
            ParagraphStub stub = (ParagraphStub)doorData.getAt(52, rank);
            if(stub != null)
            {
                byte endIndent = propertyReader.getFillCode(s);
                // Only fill codes 0 to 8 are used as level offsets; anything outside that range
                // falls back to level 0, so the lookup at 53 + endIndent stays within table slots
                // 53 to 61.
                if(endIndent > 8 || endIndent < 0)
                    endIndent = 0;
                Paragraph c = (Paragraph)doorData.getAt(53 + (int)endIndent, rank);
                if(c != null)
                {
                    AttributeSet2 attrNext = getParagraphStyle(c);
                    int idx = 0;
                    int indent = 0;
                    if(SprmUtil.hasAttribute(attrNext, -307, document))
                    {
                        idx = propertyReader.getAttr307Index(attrNext);
                        indent = propertyReader.decodeValue(propertyReader.getData(idx));
                    }
                    Element list = addInlineElement(pChar, indent);
                    // The class from context3 is only added for span elements with a positive
                    // indent, because idx is only valid when attribute -307 was found.
                    if(indent > 0 && context3 != null && "span".equals(list.getName()))
                    {
                        list.addAttribute("class", (String)context3.get(idx));
                    }
                    DefaultIValue dv = new DefaultIValue();
                    addCharAttributes(attrNext, baseCell, dv);
                    if(dv.size() > 0)
                    {
                        dv.setQuoteStrategy(2);
                        list.add(new CompoundAttribute("style", dv));
                    }
                    Object listNum = ListNumbering.getNumberContent(document, rank, endIndent, propertyReader.getScores(pInline, endIndent));
                    if(listNum != null)
                        writeContent(list, attrNext, baseCell, c, listNum);
                    Element span = list.addElement("span");
                    dv = new DefaultIValue();
                    dv.setQuoteStrategy(2);
                    dv.addAttribute("font", "7.0pt Times New Roman");
                    span.add(new CompoundAttribute("style", dv));
                    try
                    {
                        if(layout != null)
                        {
                            LayoutElement ele = LayoutUtils.findElement(layout, start, false);
                            // Node type 4 is narrowed to its leaf at this offset before the
                            // decoration is read.
                            if(ele != null && ele.getNodeType() == 4)
                                ele = CursorFinder.findLeaf(ele, start, false);
                            if(ele != null)
                            {
                                TextObject decoration = ele.getDecoration();
                                if(decoration != null)
                                {
                                    float advance = decoration.getAdvance();
                                    if(advance > 0.0F)
                                    {
                                        // The decoration advance is turned into a count of space
                                        // characters, each taken as 7 × 0.29 ≈ 2.03 units wide; an
                                        // advance of 20.3 gives 10 spaces. Math.round means an
                                        // advance below about 1.02 yields no spaces at all.
                                        indent = Math.round(advance / 7F / 0.29F);
                                        StringBuffer sb = new StringBuffer();
                                        for(int i = 0; i < indent; i++)
                                            sb.appendCodePoint(32);

                                        span.addText(sb.toString());
                                    }
                                }
                            }
                        } else
                        {
                            // When no layout is present, spacer width depends only on the flag
                            // kind: 0 gives four spaces, 1 gives one, and other values give an
                            // empty span.
                            byte j = c.getFlagKind();
                            if(j == 0)
                                span.addText("    ");
                            else
                            if(j == 1)
                                span.addText(" ");
                        }
                    }
                    catch(Exception ex) { }
                }
            }
        }
    }

    /**
     * 输出列表编号的内容（文本或图片）
     */
    private void writeContent(Element e, AttributeSet2 attrs, CellRef pInline, Paragraph c, Object listNum)
    {
        if(listNum instanceof String)
        {
            String value = (String)listNum;
            if(SprmUtil.hasFlag(attrs, 106) && FontUtils.isSymbolFont(propertyReader.getLatinNameWithDefault(attrs)))
            {
                // 符号字体：去掉字符的 0xF0 高字节
                int len = value.length();
                char arr[] = new char[len];
                for(int i = 0; i < len; i++)
                {
                    char c1 = value.charAt(i);
                    // Only characters whose high byte is 0xF0 are reduced to their low byte; every
                    // other character is copied unchanged, so the output string keeps the same
                    // length as the input.
                    if(c1 >> 8 == 240)
                        arr[i] = (char)(c1 & 0xff);
                    else
                        arr[i] = c1;
                }

                e.addText(new String(arr));
            } else
            {
                e.addText(value);
            }
        } else
        if(listNum instanceof Image)
        {
            Element el = e.addElement("img");
            CompositeFontMetrics metrics = FontCache.getGroupFontMetrics(FontCache.getDefaultFontGroup(attrs, pInline, propertyReader));
            FillStyle fs = propertyReader.createWith(attrs, pInline, null);
            // The image keeps its own aspect ratio, and the height comes from the font's roman
            // height minus its descent. With a 2:1 image and h = 10 the width is written as 20. A
            // zero image height gives an infinite or NaN ratio here.
            float ratio = (float)((Image)listNum).getWidth(null) / (float)((Image)listNum).getHeight(null);
            int h = (int)(metrics.romanHeight(fs) - metrics.romanDescent(fs));
            el.addAttribute("width", Integer.toString((int)((float)h * ratio)));
            el.addAttribute("height", Integer.toString(h));
            String k = c.getPicturePath();
            if(k != null)
            {
                // The picture path is only a key into borderCache; when no mapped value exists the
                // img element gets no src attribute, but alt is still written.
                k = (String)borderCache.get(k);
                if(k != null)
                    el.addAttribute("src", k);
            }
            el.addAttribute("alt", "*");
        }
    }

    /**
     * 输出内容方框的相关样式
     */
    private void writePadding(CellRef pInline, DefaultIValue frame)
    {
        short[] prop = propertyReader.getChildRecordOf(pInline);
        float top = 0.0F, bottom = 0.0F, left = 0.0F, right = 0.0F;
        boolean flag = false;
        short[] info = propertyReader.getTabStops(pInline);
        // When editable tab-stop data is present, one combined "border" rule with category 6
        // covers all four edges and the other edge lookups are skipped; otherwise each edge is
        // checked and written on its own.
        if(info != null && info.length > 0 && propertyReader.isEditable(prop))
        {
            writeBorderStyle(info, frame, 6, false, "border");
            top = propertyReader.getMinHeight(prop, true);
            left = propertyReader.getRowHeight(prop, true);
            bottom = propertyReader.getMaxWidth(prop, true);
            right = propertyReader.getColumnWidth(prop, true);
            flag = true;
        } else
        {
            if(info != null && info.length > 0)
            {
                writeBorderStyle(info, frame, 0, false, "border-top");
                top = propertyReader.getMinHeight(prop, true);
                flag = true;
            }
            info = propertyReader.getFooterRows(pInline);
            if(info != null && info.length > 0)
            {
                writeBorderStyle(info, frame, 1, false, "border-left");
                left = propertyReader.getRowHeight(prop, true);
                flag = true;
            }
            info = propertyReader.getHeaderRows(pInline);
            if(info != null && info.length > 0)
            {
                writeBorderStyle(info, frame, 2, false, "border-bottom");
                bottom = propertyReader.getMaxWidth(prop, true);
                flag = true;
            } else
            {
                // Texture data only stands in for the bottom edge when there is no header-row
                // data, and it leaves the bottom padding at zero.
                info = propertyReader.getTextures(pInline);
                if(info != null && info.length > 0)
                {
                    writeBorderStyle(info, frame, 4, false, "border-bottom");
                    flag = true;
                }
            }
            info = propertyReader.getSectionBreaks(pInline);
            if(info != null && info.length > 0)
            {
                writeBorderStyle(info, frame, 3, false, "border-right");
                right = propertyReader.getColumnWidth(prop, true);
                flag = true;
            }
        }
        if(flag)
        {
            // Padding follows CSS shorthand order: top, right, bottom, left. Edges that had no
            // border data stay at 0.0pt.
            frame.addAttribute("padding", (new StringBuilder(String.valueOf(Float.toString(top)))).append("pt").append(" ").append(Float.toString(right)).append("pt").append(" ").append(Float.toString(bottom)).append("pt").append(" ").append(Float.toString(left)).append("pt").toString());
            // Returning here keeps "border: none" from being added on top of borders that were
            // already written for this cell.
            return;
        }
        // When the cell has no border of its own but the base range has one of any kind, "border:
        // none" is written so the cell does not show the base range's border.
        flag = false;
        info = propertyReader.getTabStops(baseRange);
        if(info != null && info.length > 0)
            flag = true;
        else
        {
            info = propertyReader.getFooterRows(baseRange);
            if(info != null && info.length > 0)
                flag = true;
            else
            {
                info = propertyReader.getHeaderRows(baseRange);
                if(info != null && info.length > 0)
                    flag = true;
                else
                {
                    info = propertyReader.getSectionBreaks(baseRange);
                    if(info != null && info.length > 0)
                        flag = true;
                    else
                    {
                        info = propertyReader.getTextures(baseRange);
                        if(info != null && info.length > 0)
                            flag = true;
                    }
                }
            }
        }
        if(flag)
            frame.addAttribute("border", "none");
    }

    /**
     * 输出单元格边框的样式
     */
    protected void writeBorders(CellRef cell, DefaultIValue style)
    {
        short[] border = propertyReader.getSecondaryArray(cell);
        if(border != null && border.length > 0)
        {
            short[] auxBorder = propertyReader.getTertiaryArray(cell);
            short[] prop = propertyReader.getChildRecordOf(cell);
            boolean editable = propertyReader.isEditable(prop);
            // Editable cells use category 6, cells with tertiary data use 5 and all others use 7.
            // Only 6 and 7 allow the split two-tone rendering in writeBorderLine.
            if(editable)
                writeBorderStyle(border, style, 6, true, "border");
            else
            if(auxBorder != null && auxBorder.length > 0)
                writeBorderStyle(border, style, 5, true, "border");
            else
                writeBorderStyle(border, style, 7, true, "border");
        } else
        if(SprmUtil.hasAttribute(cell, -307, document))
        {
            border = propertyReader.getSecondaryArray(baseRange);
            if(border != null && border.length > 0)
                style.addAttribute("border", "none");
        }
    }

    /**
     * 写边框样式
     */
    protected void writeBorderStyle(short[] prlArray, DefaultIValue style, int cate, boolean fourEdge, String name)
    {
        Color color = propertyReader.getColor204(prlArray);
        int value = propertyReader.getValue205(prlArray);
        float width = propertyReader.getPercent203(prlArray);
        writeBorderLine(color, value, width, style, name, cate, fourEdge);
    }

    /**
     * 向单元格属性中加单元格边框线
     */
    protected void addBorder(Color color, int value, float width, DefaultIValue style, String name) {
        // Category -1 never matches 6 or 7, and fourEdge is false, so this always writes one
        // shorthand rule under the given name.
        writeBorderLine(color, value, width, style, name, -1, false);
    }

    /**
     * 写边框线
     * @param color 颜色
     * @param value 边框类型
     * @param width 宽度
     * @param style 属性
     * @param name 边框名称
     * @param cate 边框位置
     * @param fourEdge 是否四个边
     */
    private void writeBorderLine(Color color, int value, float width, DefaultIValue style, String name, int cate, boolean fourEdge)
    {
        // A width of zero or less, or a border type of -2, writes "none" and skips adjusting the
        // width and looking up the color.
        if(width <= 0.0F || value == -2)
        {
            style.addAttribute(name, "none");
            return;
        }
        // Category 6 is the only one passed to adjustFontSize as true. Any result under 1pt is
        // then raised to 1pt so the border stays visible.
        width = adjustFontSize(width, cate == 6, value);
        if(width < 1.0F)
            width = 1.0F;
        String colorName = ColorParser.toCssColor(color, "windowtext");
        String widthValue = (new StringBuilder(String.valueOf(Float.toString(width)))).append("pt").toString();
        if(fourEdge)
            if((value == 22 || value == 23) && (cate == 6 || cate == 7))
            {
                // 上、左边与下、右边使用互补的线型
                String value0 = mapBorderStyle(value);
                style.addAttribute("border-top", value0);
                style.addAttribute("border-left", value0);
                // From here on color and width go in separate border-color and border-width rules,
                // because each edge now carries its own style.
                value0 = mapBorderStyle(45 - value);
                style.addAttribute("border-bottom", value0);
                style.addAttribute("border-right", value0);
                style.addAttribute("border-color", colorName);
                style.addAttribute("border-width", widthValue);
            } else
            {
                style.addAttribute(name, mapBorderStyle(value).concat(" ").concat(colorName).concat(" ").concat(widthValue));
            }
        else
            style.addAttribute(name, mapBorderStyle(value).concat(" ").concat(colorName).concat(" ").concat(widthValue));
    }

    /**
     * Drops every reference and empties the owned tables, so the writer cannot be used again after
     * this.
     */
    protected void release() {
        document = null;
        doorData = null;
        propertyReader = null;
        context2 = null;
        baseRange = null;
        byteWriter = null;
        attributes = null;
        if(buffer != null)
        {
            buffer.clear();
            buffer = null;
        }
        if(attributeMap != null)
        {
            attributeMap.clear();
            attributeMap = null;
        }
        baseCell = null;
        baseProps = null;
        if(attributeCache != null)
        {
            attributeCache.clear();
            attributeCache = null;
        }
        if(borderCache != null)
        {
            borderCache.clear();
            borderCache = null;
        }
        if(context3 != null)
        {
            context3.clear();
            context3 = null;
        }
        layout = null;
        borderData = null;
        frame = null;
        encoder = null;
    }

    private WpDocument document;
    private DoorData doorData;
    private AttrStyleManager propertyReader;
    private Document2 context2;
    protected float baseHeight;
    protected CellRef baseRange;
    protected AttributeSet2 byteWriter = new AttributeSet2(AttrConstants.DEFAULT);
    protected IntObjectTable context3;
    protected int count;
    protected IntObjectTable buffer = new IntObjectTable(12);
    protected Hashtable attributeMap = new Hashtable<>();
    protected DefaultIValue attributes = new DefaultIValue();
    protected CellRef baseCell;
    protected boolean flagSet;
    protected Hashtable attributeCache;
    protected Hashtable borderCache;
    protected CellRef baseProps;
    protected LayoutView layout;
    private short[] borderData;
    protected CellAttr frame;
    protected CharsetEncoder encoder = Charset.forName(CharsetNames.DEFAULT_ENCODING).newEncoder();
}
