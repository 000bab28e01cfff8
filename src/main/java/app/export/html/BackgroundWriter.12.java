package app.export.html;

import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontUtils;
import emo.doors.AttrTable;
import emo.doors.IntObjectTable;
import emo.file.ole.OleObject;
import emo.graphics.wordart.WordArtAttributes;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import app.backup.settings.DialogResources;
import app.format2.PictureObject;
import app.chart.style.ColorPalette;
import app.editor.input.TextContent;
import app.export.style.BitFlags;
import app.drawing.reader.ObjectLayouter;
import app.export.vml.ColorNames;
import app.listformat.ShapeBorderAttributes;
import app.media.MediaObject;
import app.slide.layout.SheetModel;
import app.storage.ContentHelper;

import java.awt.Color;
import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Vector;
import org.milato.Element;
import org.milato.QName;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

/**
 * 将幻灯片中的对象（文本框、艺术字、OLE对象、媒体等）写入HTML/VML元素
 */
public class BackgroundWriter {
    /** 单位: 磅(point) */
    private String unit = "pt";
    private WordHtmlExporter context;
    private HtmlTableExporter context2;
    private int exportMode;
    /** 当前处理的幻灯片对象 */
    private ISolidObject currentObject;
    private SheetModel context3;
    private SheetModel2 sheet;
    protected int defaultFlags = 1026;
    private IntObjectTable connectorMap;
    protected ExportContext exportContext;
    private PresentationExporter drawing;
    private SheetHtmlExporter commentAlignment;
    private PageUpdateTask chartHolder;
    private int depth;
    private HashMap attributeCache;
    /** 是否使用相对路径 */
    private boolean useRelativePaths;
    protected HashMap styleMap;
    private boolean cacheEnabled;
    private boolean suppressStyle;
    public static boolean serverMode;
    private String currentFileName;

    /**
     * 写入对象的边框颜色、线型和宽度.
     * @param  target  边框所属元素
     * @param  obj     幻灯片对象
     */
    private void writeBorders(Element target, ISolidObject obj) {
        AttrTable rAttr = obj.getCellObjectSheet().getWorkbook().getAttrTable();
        int style = obj.getLineAttLib();
        int pos = obj.getLineAttRow();
        int fillLib = obj.getLineOtherLib();
        int fillPos = obj.getFillAttRow();

        // The visibility check reads the fill row with the line's other library. Nothing at all is
        // written when it reports the line as hidden.
        if (!CellAttributes3.isLineVisible(rAttr, fillPos, fillLib))
            return;

        Color fillColor = CellAttributes3.getLineColor(rAttr, fillPos, fillLib);
        int index = CellAttributes3.getLineColorIndex(rAttr, fillPos, fillLib);
        // A non-negative palette index replaces the direct color, but only when a palette is
        // available.
        if (index >= 0) {
            ColorPalette cp = AppContext2.getInstance(null).getColorPalette();
            if (cp != null)
                fillColor = cp.getColor(index);
        }

        if (fillColor != null) {
            target.addAttribute(
                new QName("bordertopcolor", exportContext.namespace),
                "#" + ColorParser.toHexString(fillColor, null));
            target.addAttribute(
                new QName("borderleftcolor", exportContext.namespace),
                "#" + ColorParser.toHexString(fillColor, null));
            target.addAttribute(
                new QName("borderbottomcolor", exportContext.namespace),
                "#" + ColorParser.toHexString(fillColor, null));
            target.addAttribute(
                new QName("borderrightcolor", exportContext.namespace),
                "#" + ColorParser.toHexString(fillColor, null));
        }

        Element topBorder = target.addElement(new QName("bordertop", exportContext.bodyNamespace));
        Element leftBorder = target.addElement(new QName("borderleft", exportContext.bodyNamespace));
        Element bottomBorder = target.addElement(new QName("borderbottom", exportContext.bodyNamespace));
        Element rightBorder = target.addElement(new QName("borderright", exportContext.bodyNamespace));
        int begin = ShapeBorderAttributes.getBeginArrowSize(rAttr, pos, style);
        // Out-of-range style indexes leave the four border elements without a type.
        if (begin > -1 && begin < ColorNames.styleNames.length) {
            topBorder.addAttribute("type", ColorNames.styleNames[begin]);
            leftBorder.addAttribute("type", ColorNames.styleNames[begin]);
            bottomBorder.addAttribute("type", ColorNames.styleNames[begin]);
            rightBorder.addAttribute("type", ColorNames.styleNames[begin]);
        }

        float end = ShapeBorderAttributes.getArrowScale(rAttr, pos, style);
        if ((double) end != 0.75d) {
            // Border widths are the line scale times 8, truncated. A scale of 1.5 writes 12, and
            // the 0.75 scale writes no width attribute.
            topBorder.addAttribute(
                "width",
                Integer.toString((int) ((double) end * 8d)));
            leftBorder.addAttribute(
                "width",
                Integer.toString((int) ((double) end * 8d)));
            bottomBorder.addAttribute(
                "width",
                Integer.toString((int) ((double) end * 8d)));
            rightBorder.addAttribute(
                "width",
                Integer.toString((int) ((double) end * 8d)));
        }

    }

    /**
     * 将线型索引转换为虚线样式.
     * @param  pt         线型索引
     * @param  textStyle  线条元素
     */
    private void writeDashStyle(int pt, Element textStyle) {
        String text = null;
        switch (pt) {
            // Codes 1 and 2 both give the "1 1" pattern, and only code 1 adds round end caps. Code
            // 0 and unknown codes add no dashstyle.
            case 1 :
                text = "1 1";
                textStyle.addAttribute("endcap", "round");
                break;
            case 2 :
                text = "1 1";
                break;
            case 3 :
                text = "dash";
                break;
            case 4 :
                text = "dashDot";
                break;
            case 5 :
                text = "longDash";
                break;
            case 6 :
                text = "longDashDot";
                break;
            case 7 :
                text = "longDashDotDot";
                break;

        }
        if (text != null) {
            textStyle.addAttribute("dashstyle", text);
        }
    }

    /**
     * 将箭头类型转换为箭头样式.
     * @param  lineDash   箭头类型
     * @param  begin      是否为起始箭头
     * @param  textStyle  线条元素
     */
    private void writeArrow(int lineDash, boolean begin, Element textStyle) {
        String text = null;
        // Code 0 and unknown codes add no arrow attribute.
        switch (lineDash) {
            case 1 :
                text = "block";
                break;
            case 2 :
                text = "open";
                break;
            case 3 :
                text = "classic";
                break;
            case 4 :
                text = "diamond";
                break;
            case 5 :
                text = "oval";
                break;

        }

        if (text != null) {
            if (begin) {
                textStyle.addAttribute("startarrow", text);
            } else
                textStyle.addAttribute("endarrow",text);
        }
    }

    /**
     * 根据箭头大小索引写入箭头宽度和长度.
     * @param  size       箭头大小索引
     * @param  textStyle  线条元素
     * @param  begin      是否为起始箭头
     */
    private void writeArrowSize(int size, Element textStyle, boolean begin) {
        String width = null;
        String length = null;
        // Index 4 and values outside 0 to 8 add neither attribute. The other cases set only the
        // attributes their value names.
        switch (size) {
            case 0 :
                width = "narrow";
                length = "short";
                break;
            case 1 :
                width = "narrow";
                break;
            case 2 :
                width = "narrow";
                length = "long";
                break;
            case 3 :
                length = "short";
                break;
            case 5 :
                length = "long";
                break;
            case 6 :
                width = "wide";
                length = "short";
                break;
            case 7 :
                width = "wide";
                break;
            case 8 :
                width = "wide";
                length = "long";
                break;

        }

        if (width != null) {
            if (begin) {
                textStyle.addAttribute("startarrowwidth", width);
            } else {
                textStyle.addAttribute(
                    "endarrowwidth",
                    width);
            }
        }

        if (length != null) {
            if (begin) {
                textStyle.addAttribute("startarrowlength", length);
            } else {
                textStyle.addAttribute(
                    "endarrowlength",
                    length);
            }
        }
    }

    /**
     * 写入文本框到幻灯片
     * @param  c        应用上下文
     * @param  parent   文本框元素的父元素
     * @param  pattern  文本框元素，对象没有文本内容时从父元素中移除
     */
    private void writeTextBox(
        AppContext2 c,
        Element parent,
        Element pattern) {

        SolidContentInterface content = null;
        content = currentObject.getDataByPointer();
        // Only content type 7 gets a text box. Any other content, or none, removes the pattern
        // from its parent.
        if (content == null || content.getContentType() != 7) {
            parent.remove(pattern);
            return;
        }

        AttrTable rAttr = currentObject.getCellObjectSheet().getWorkbook().getAttrTable();
        int shareAttPos = -1;
        int shareAttLib = -1;
        shareAttPos = currentObject.getTextAttRow();
        shareAttLib = currentObject.getTextAttLib();
        // The id is the data pointer plus 848. For example, pointer 2 gives "850".
        pattern.addAttribute(
            "id",
            String.valueOf(currentObject.getDataPointer() + 848));
        boolean none = true;
        float right = CellAttributes.getRightInset(rAttr, shareAttPos, shareAttLib);
        float left = CellAttributes.getLeftInset(rAttr, shareAttPos, shareAttLib);
        float bottom = CellAttributes.getBottomInset(rAttr, shareAttPos, shareAttLib);
        float top = CellAttributes.getTopInset(rAttr, shareAttPos, shareAttLib);

        String inSet = "";
        NumberFormat inF = NumberFormat.getInstance();
        if (right >= 0) {
            // Insets are converted from points to millimetres with mm = pt * 25.4 / 72. For
            // example, 7.2 pt becomes 2.54mm. They are listed in the order right, left, bottom,
            // top, and a negative inset leaves its slot empty.
            inSet += inF.format((right * 25.4) / 72) + "mm" + ',';
            none = false;
        } else {
            inSet += ",";
        }

        if (left >= 0) {
            inSet += inF.format((left * 25.4) / 72) + "mm" + ',';
            none = false;
        } else
            inSet += ",";
        if (bottom >= 0) {
            inSet += inF.format((bottom * 25.4) / 72) + "mm" + ',';
            none = false;
        } else
            inSet += ",";
        if (top >= 0) {
            inSet += inF.format((top * 25.4) / 72) + "mm";
            none = false;
        } else
            inSet += ",";
        // When every inset is negative, zero insets are written instead of an all-empty list.
        if (none) {
            pattern.addAttribute("inset", "0,0,0,0");
            pattern.addAttribute(new QName("insetmode", exportContext.namespace), "custom");
        } else {
            pattern.addAttribute("inset", inSet);
            pattern.addAttribute(new QName("insetmode", exportContext.namespace), "custom");
        }
        String alignment = null;

        int vA = CellAttributes.getVerticalAnchor(rAttr, shareAttPos, shareAttLib);
        if (vA != -1) {
            if (vA == 0) {
                alignment = "top";
            } else if (vA == 1) {
                alignment = "middle";
            } else if (vA == 2) {
                alignment = "bottom";
            } else if (vA == 3) {
                alignment = "top-center";
            } else if (vA == 4) {
                alignment = "middle-center";
            } else if (vA == 5) {
                alignment = "bottom-center";
            }
        }

        String trinity = null;
        String layout = null;
        int dir = CellAttributes.getTextDirection(rAttr, shareAttPos, shareAttLib);
        if (dir != -1) {
            if (dir == 0) {
                layout = "horizontal";
            } else if (dir == 1) {
                layout = "vertical-ideographic";
            } else if (dir == 4) {
                layout = "horizontal-ideographic";
            } else if (dir == 3) {
                layout = "vertical";
            } else if (dir == 5) {
                layout = "vertical";
                trinity = "top-to-bottom";
            } else if (dir == 2) {
                layout = "vertical";
                trinity = "bottom-to-top";
            }
        }

        DefaultIValue style = new DefaultIValue();
        style.setQuoteStrategy(1);
        if (layout != null)
            style.addAttribute("layout-flow", layout);
        if (trinity != null)
            style.addAttribute("mso-layout-flow-alt", trinity);
        if (alignment != null)
            style.addAttribute("v-text-anchor", alignment);
        if (CellAttributes.isFitShapeToText(rAttr, shareAttPos, shareAttLib)) {
            style.addAttribute("mso-fit-shape-to-text", "t");
        }
        int rotate = CellAttributes.getTextRotation(rAttr, shareAttPos, shareAttLib);

        // In modes 1 and 2, and whenever the text rotation is fixed, the stored rotation code is
        // used instead of the shape's view angle.
        if (exportMode != 1
            && exportMode != 2
            && !CellAttributes.isTextRotationFixed(rAttr, shareAttPos, shareAttLib)) {
            float angle = 0;
            angle = currentObject.getViewRotateAngle();
            int a = 0;
            // The view angle is snapped to quarter turns in the opposite direction. Angles from 45
            // up to 135 give 270, 135 up to 225 give 180, and 225 up to 315 give 90. Anything
            // else, including 315 and above, gives 0.
            if (angle >= 45 && angle < 135) {
                a = 270;
            } else if (angle >= 135 && angle < 225) {
                a = 180;
            } else if (angle >= 225 && angle < 315) {
                a = 90;
            }
            if (currentObject.isVerticalFlip()) {
                // A vertical flip turns the text half a turn. For example, a view angle of 90
                // gives 270, and the flip makes it 90.
                a = (a + 180) % 360;
            }
            style.addAttribute("mso-rotate", String.valueOf(a));
        } else {
            // Codes 1, 2 and 3 map to 90, 180 and 270. A code of 0 or less adds no mso-rotate. Any
            // other positive code writes 0.
            if (rotate > 0) {
                int a = 0;
                if (rotate == 1) {
                    a = 90;
                } else if (rotate == 2) {
                    a = 180;
                } else if (rotate == 3) {
                    a = 270;
                }
                style.addAttribute("mso-rotate", String.valueOf(a));
            }
        }

        if (style.size() > 0) {
            pattern.add(new CompoundAttribute("style", style));
        }

        Element _if = pattern;
        // In modes 1 and 2, complex objects put their text inside a RotText conditional element
        // rather than directly in the pattern.
        if ((exportMode == 1 || exportMode == 2)
            && isComplexObject(currentObject)) {
            _if =
                pattern.addIFElement("[if RotText]", (short) 15);
        }
        if (exportMode == 1) {
            Element div = _if.addElement("div");
            DefaultIValue divS = new DefaultIValue();
            // The default is center. The alignment is looked up only for TextContent when legacy
            // text is off.
            String halign = "center";
            SolidContentInterface scontent =
                currentObject.getDataByPointer();
            TextContent tc = null;
            if (!exportContext.legacyText && (scontent instanceof TextContent)) {
                tc = (TextContent) scontent;
                halign =
                    BitFlags.lookup(
                        OfficeConstants.horizontalAlignments,
                        CellAttributes.getHorizontalAlign(
                            currentObject.getShareAttLib(),
                            currentObject.getTextAttRow(),
                            currentObject.getTextAttLib()));
            }
            divS.addAttribute("text-align", halign);
            if (tc != null) {
                // Layout is forced before reading the top offset so that the offset is computed.
                // This is skipped when the alignment is "top".
                if (!("top".equals(halign))) {
                    if (tc.getTextLayout() == null) {
                        tc.layoutText();
                    }
                }

                float effect = tc.getTopOffset();
                if (effect > 0) {
                    // The top offset is divided by DlgUtility.POINT_TO_PIXEL and written in
                    // points. It is written only when positive.
                    divS.addAttribute(
                        "padding-top",
                        String.valueOf(
                            effect / DlgUtility.POINT_TO_PIXEL)
                            + "pt");
                }
            }

            if (divS.size() > 0) {
                div.add(new CompoundAttribute("STYLE", divS));
            }
            // Objects of type 10 get an empty, styled div and no text.
            if (currentObject.getObjectType() != 10) {
                // The chartHolder writer runs only when commentAlignment is absent or has
                // succeeded. Either writer returning false removes the div.
                if (commentAlignment != null
                    && !commentAlignment.writeObjectText(
                        div,
                        currentObject,
                        sheet)) {
                    _if.remove(div);
                } else if (
                    chartHolder != null
                        && !chartHolder.writeShapeText(
                            div,
                            currentObject,
                            sheet)) {
                    _if.remove(div);
                }
                
                // An alignment reported by the text writer replaces the one set before writing.
                // commentAlignment takes precedence over chartHolder.
                if (commentAlignment != null
                    && commentAlignment.getCurrentRow() != 0) {
                    divS.replaceAttribute(
                        "text-align",
                        BitFlags.lookup(
                            OfficeConstants.horizontalAlignments,
                            commentAlignment.getCurrentRow()));
                } else if (chartHolder != null && chartHolder.getTextAlignment() != 0) {
                    divS.replaceAttribute(
                        "text-align",
                        BitFlags.lookup(
                            OfficeConstants.horizontalAlignments,
                            chartHolder.getTextAlignment()));
                }
            }
        } else if (exportMode == 2) {
            // The non-mso conditional opens before the table and closes inside the cell, and the
            // closing marker is added after the table.
            _if.addIFElement("[if !mso]", (short) 18);
            Element t = _if.addElement("table");
            t.addAttribute("cellpadding", "0");
            t.addAttribute("cellspacing", "0");
            t.addAttribute("width", "100%");
            Element tr = t.addElement("tr");
            Element td = tr.addElement("td");
            td.addIFElement("", (short) 19);

            Element div = td.addElement("div");
            DefaultIValue divS = new DefaultIValue();
            if (layout != null)
                divS.addAttribute("layout-flow", layout);
            if (trinity != null)
                divS.addAttribute("mso-layout-flow-alt", trinity);
            if (divS.size() > 0) {
                div.add(new CompoundAttribute("style", divS));
            }
            // currentObject is saved and put back around each text writer call, so that later code
            // in this method still refers to this shape.
            if (context != null) {
                // Text-box mode is on only while this shape's text is written, and is switched off
                // again right after.
                context.setTextBoxMode(true);
                ISolidObject parentObject = currentObject;
                context.writeComment(c, currentObject, div, 5);
                currentObject = parentObject;
                context.setTextBoxMode(false);
            } else if (context2 != null) {
                ISolidObject parentObject = currentObject;
                context2.renderObjectText(
                    currentObject,
                    div,
                    parentObject.getObjectType() == 10);
                currentObject = parentObject;
            }
            td.addIFElement("[if !mso]", (short) 18);
            // 条件注释的结束标记加在表格之外
            td.getParent().getParent().getParent().addIFElement("", (short) 19);
        }

        return;
    }

    /**
     * 写入艺术字的文本路径属性.
     * @param  target   文本路径元素
     * @return          对象是艺术字时为true
     */
    private boolean writeWordArt(Element target) {

        IBaseShape shape = currentObject.getShapeByPointer();

        if (!(shape instanceof WordArtAttributes)) {
            return false;
        }

        WordArtAttributes art = (WordArtAttributes) shape;
        String s = art.getText();
        DefaultIValue style = new DefaultIValue();

        String fontName = art.getTextFont().getFamily();
        if (fontName == null || fontName.length() == 0)
            fontName = DialogResources.defaultFontName;
        if (FontUtils.isSymbolFont(fontName)) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0, l = s.length(); i < l; i++) {
                char c = s.charAt(i);
                // Only characters from 0x21 to 0xFE are moved into the 0xF000 block, so 'A' (0x41)
                // becomes U+F041. Spaces, control characters and higher code points stay
                // unchanged.
                if (c > 0x0020 && c < 0x00FF) {
                    c += 0xF000;
                }
                sb.append(c);
            }
            s = sb.toString();
        }

        float size = art.getFontSize();
        int waterSize = 110;
        // With a watermark string, a 110 size in mode 3 is written as 1.
        if (size - waterSize == 0 && exportMode == 3
            && currentObject.getWaterMarkStringByPointer() != null)
            size = 1;
        String sizev = null;
        // A size of 36 writes no font-size. Other sizes are rounded, so 20.6 becomes "21pt".
        if (size != 36) {
            sizev = String.valueOf(Math.round(size)).concat(unit);
        }

        String weightv = art.isBold() ? "bold" : null;
        String stylev = art.isItalic() ? "italic" : null;

        fontName = art.getTextFont().getName();
        style.setEscapeText(false);
        // A font name is wrapped in double quotes when DefaultIValue.isOneWord reports true.
        // Escaping is switched off just before so that the quotes are kept.
        if (DefaultIValue.isOneWord(fontName))
            fontName = new StringBuilder("\"").append(fontName).append("\"").toString();
        style.addAttribute("font-family", fontName);
        if (sizev != null)
            style.addAttribute("font-size", sizev);
        if (weightv != null)
            style.addAttribute("font-weight", weightv);
        if (stylev != null)
            style.addAttribute("font-style", stylev);

        fontName = null;
        int alignments = ObjectLayouter.mapStyleIndex(art.getTextAlignment());
        // Only mapped indexes 0 through 5 are used, and index 1 is left out, so that case writes
        // no v-text-align.
        if (alignments >= 0 && alignments <= 5 && alignments != 1) {
            fontName = OfficeConstants.textAlignmentValues[alignments];
        }
        if (fontName != null)
            style.addAttribute("v-text-align", fontName);
        // Letter spacing is written as a whole number with an "f" suffix, and only when its
        // fixed-point value is non-zero.
        float v = ObjectLayouter.toFixedPoint(art.getLetterSpacing());
        if (v != 0) {
            fontName = Integer.toString((int) v).concat("f");
            style.addAttribute("v-text-spacing", fontName);
        }
        stylev = art.isRotateLetters() ? "t" : null;
        if (stylev != null)
            style.addAttribute("v-rotate-letters", stylev);
        stylev = art.isKerning() ? "t" : null;
        if (stylev != null)
            style.addAttribute("v-text-kern", stylev);
        stylev = art.isSameLetterHeights() ? "t" : null;
        if (stylev != null)
            style.addAttribute("v-same-letter-heights", stylev);
        if (style.size() > 0) {
            target.add(new CompoundAttribute("STYLE", style));
        }
        target.addAttribute("trim", "t");
        target.addAttribute("fitpath", "t");
        // The string is the symbol-shifted text when the family is a symbol font. An empty family
        // falls back to the default font name for that check.
        target.addAttribute("string", s, true);
        return true;
    }

    /**
     * Writes the OLE objects to slide.
     * @param  c           应用上下文
     * @param  parent      Parent元素
     */
    private void writeOleObject(AppContext2 c, Element parent) {
        if (AppContext2.oleExportDisabled) {
            return;
        }

        SolidContentInterface content = currentObject.getDataByPointer();
        if (!(content instanceof OleObject)) {
            return;
        }
        OleObject tt = (OleObject) content;
        String path = tt.getMetaFile();
        // 去掉嵌入包文件的.ezf扩展名
        if (path != null && path.endsWith(".ezf")) {
        	if (path.indexOf(ContentHelper.embeddedMarker) != -1) {
        		path = path.substring(0, path.lastIndexOf("."));
        	}
        }
        parent.addAttribute("Type", "Embed");
        String des = ObjectLayouter.readCompObjTitle(c, path, "");

        parent.addAttribute("ProgID", des);
        parent.addAttribute(
            "ShapeID",
            (String) connectorMap.get(currentObject.getColumnNumber()));
        if (tt.getDisTpye() == 1) {
            parent.addAttribute("DrawAspect", "Icon");
        } else {
            parent.addAttribute("DrawAspect", "Content");
        }

        String id;
        if (exportMode == 1) {
            // Every branch consumes one value of exportContext.objectCounter. Mode 1 gives an
            // eight-digit hex id: counter 5 gives 0x1000005, padded to "01000005", so the id is
            // "MBD01000005". Mode 2 gives "_16777221" and other modes give "261" for the same
            // counter.
            id = Integer.toHexString(0x1000000 + exportContext.objectCounter++);
            while (id.length() < 8) {
                id = "0" + id;
            }
            id = "MBD" + id;
        } else if (exportMode == 2) {
            id = "_" + (0x1000000 + exportContext.objectCounter++);
        } else {
            id = String.valueOf(0x100 + exportContext.objectCounter++);
        }
        parent.addAttribute("ObjectID", id);
        // The entry list is created on first use. Each entry pairs the ObjectID with the metafile
        // path, in write order.
        if (exportContext.oleEntries == null) {
            exportContext.oleEntries = new Vector();
        }
        String[] w = new String[2];
        w[0] = id;
        w[1] = path;
        exportContext.oleEntries.add(w);

    }

    /**
     * 写入占位符类型和位置.
     * @param  s    占位符元素
     * @param  id   占位符类型索引
     * @param  obj  幻灯片对象
     */
    private void writeShapeType(Element s, int id, ISolidObject obj) {
        String type = null;
        try {
            // Without a layout source the index stays 4, which remaps no placeholder id.
            int index = 4;
            if (context3 != null) {
                index = context3.getLayoutType();
            }
            if (index == 1) {
                if (id == 10)
                    id = 16;
                else if (id == 3)
                    id = 15;
            } else if (index == 0) {
                if (id == 1)
                    id = 13;
                else if (id == 2)
                    id = 14;
            } else if (index == 3) {

                if (id == 4)
                    id = 11;
                else if (id == 5)
                    id = 14;

            } else if (index == 5) {
                if (id == 12)
                    id = 14;
            }
            // Ids above 24 give no type. A negative id throws, which is caught and logged, and
            // also gives no type.
            if (id > 24)
                type = null;
            else
                type = OfficeConstants.placeholderTypes[id];

        } catch (Exception e) {
            type = null;
            ObjectLayouter.logException(e);
        }
        if (type != null) {
        	
            SolidContentInterface content = obj.getDataByPointer();
            // A placeholder of type 22 holding a picture with a linked image is removed from its
            // parent. In that case no position is written either.
            if (OfficeConstants.placeholderTypes[22].equals(type)
                && content != null
                && (content instanceof PictureObject)
                && ((PictureObject) content).getLinkedImage() != null) {
                s.getParent().remove(s);
                return;
            }
            s.addAttribute("type", type);
        }
        int i = currentObject.getLayoutPosition();
        // Position is written only when it is non-negative, even when no type was found.
        if (i >= 0)	
            s.addAttribute("position", String.valueOf(i));

    }

    /**
     * Writes the MEDIA CLIP to slide.
     * @param  parent      媒体元素，没有媒体内容时从其父元素中移除
     */
    private void writeMediaClip(Element parent) {
        // The content is cast without a type check. A null content removes the media element from
        // its parent.
        MediaObject content = (MediaObject) currentObject.getDataByPointer();
        if (content == null) {
        	parent.getParent().remove(parent);
            return;
        }

        String name = content.getFilePath();
        // An empty path removes the element only for placeholder types 1 to 35. Otherwise the clip
        // is written with no href.
        if (name == null || name.length() <= 0) {
            int pt = currentObject.getPlaceHolderType();
            if (pt > 0 && pt < 36) {
            	parent.getParent().remove(parent);
                return;
            }
        } else {
            File file = new File(name);
            // The file size comes from File.length, which gives 0 for a missing file. In that case
            // no length attribute is added.
            long fileSize = file.length();
            if (fileSize > 0) {
                parent.addAttribute(
                    "length",
                    String.valueOf(fileSize));
            }

            name = exportContext.toRelativeLink(name, useRelativePaths);
            // The registered name is the part after the last separator. A name without a separator
            // is registered whole.
            exportContext.registerSoundName(name.substring(name.lastIndexOf(File.separator)+1));
            parent.addAttribute("href", name);
        }
        
        

        // Content types other than 12, 5 and 6 are written as embeddedWAV.
        String type = "embeddedWAV";
        int t = content.getContentType();
        if (t == 12) {
            type = "cdAudio";
            int fTrack = 1;
            int eTrack = 16;
            // CD audio always starts at track 1 and ends at track 16. Both values are packed with
            // ObjectLayouter.packRgb.
            parent.addAttribute("starttrack",
                String.valueOf(ObjectLayouter.packRgb(fTrack, 0, 0)));
            parent.addAttribute("endtrack",
                String.valueOf(ObjectLayouter.packRgb(eTrack, 0x06, 0x06)));
        } else if (t == 5) {
            type = "midi";
        } else if (t == 6) {
            type = "mci";
        }
        parent.addAttribute("type", type);

        if (content.isLoop()) {
            parent.addAttribute("isNarration", "t");
        }

        if (content.isAutoStart()) {
            parent.addAttribute("loops", "t");
        }

        if (content.isEmbedded()) {
            parent.addAttribute("rewinds", "t");
        }

    }
}
