/*
 * Converts VML stroke and text-box markup, read through an XML pull parser, into attribute-table
 * entries on a ShapeObject. applyLine handles a stroke element: each CellAttributes3 or
 * ShapeBorderAttributes call returns an index, which the method keeps and finally writes back to
 * the shape, while arrows go straight onto the shape's IBaseShape. applyTextBox parses the CSS
 * style, inset and ClientData alignment into a ShortPairBuffer, flushes it into the shape's text
 * attributes, and then consumes or hands off the text-box content depending on autoFit and
 * docType. Shared state links calls: imageCache supplies shape names, colorCache collects text-box
 * chain links and count carries across shapes for docType 28.
 */
package app.office.ooxml.vml;

import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import emo.commonkit.image.ImageUtils;
import emo.doors.AttrTable;
import emo.doors.ShortPairBuffer;
import emo.interfaces.graphics.IBaseShape;

import doc.paragraph.Paragraph;
import app.sydarex.DocxImporter;
import app.shape.ShapeObject;
import app.xml.nodes.NodeListParser;
import app.style.model.DrawingSink;
import app.office.ooxml.Relationships;
import app.office.ooxml.DrawingContext;
import app.export.html.ColorParser;
import app.office.color.BitFlags;
import app.office.reader.ImportContext;
import app.drawing.reader.ObjectLayouter;
import app.core.io.DataStream;
import app.attrs.RowSpanElement;
import app.listformat.ShapeBorderAttributes;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.text.AttributeSet;

import org.ixsator.css.WStyleSheet;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.XmlPullParser;

/**
 * Holds per-import settings (document type, base path, style sheet, relationship lookup) and
 * caches that the stroke and text-box readers consult and fill.
 */
public class ShapeContext {
    private byte docType;
    private ImportContext converter;
    private String basePath;
    private WStyleSheet styleSheet;
    private String name;
    private DrawingSink builder;
    private Relationships paintState;
    private DrawingContext colorParser;
    /**
     * In the shown code it receives the text-box chain: the id named by mso-next-textbox maps to
     * the shape that points at it.
     */
    private Hashtable colorCache;
    /**
     * Looked up with a shape's object ID to get the shape's name, so a text box never links to
     * itself.
     */
    private Hashtable imageCache;
    /**
     * When set, pattern images come from extractResource instead of relationship lookup, and
     * text-box content goes to the formatter.
     */
    protected boolean autoFit;
    private DocxImporter formatter;
    /**
     * For docType 28 this value is written as the -424 pair of every text box; it persists across
     * calls.
     */
    protected int count;
    private DataStream charReader;
    private RowSpanElement currentShape;
    private int baseIndex = 251;
    private int defaultTextLib = 251;
    private byte alignCode;
    private Vector cacheList;
    private int alignIndex;
    private Paragraph auxHandler;
    private String baseName;

    /**
     * Reads one stroke element. The on argument is the inherited stroke state: when it is "f", the
     * element is ignored unless it says on="t" itself.
     */
    private void applyLine(XmlPullParser parser, String on, ShapeObject odg)
    {
        AttrTable table = converter.getDocument();
        int index1 = odg.getFillAttRow();
        int index2 = odg.getLineOtherLib();
        String attr = parser.getAttributeValue("on");

        // An explicit on="f" hides the line through setFillVisible and returns at once, so no
        // other stroke attribute is read.
        if("f".equalsIgnoreCase(attr)) {
            odg.setLineOtherLib(CellAttributes3.setFillVisible(table, index1, index2, false));
            return;
        }
        if("f".equalsIgnoreCase(on) && !"t".equalsIgnoreCase(attr)){
            return ;
        }
        // Row and lib index of the line attributes; every ShapeBorderAttributes call below
        // replaces index3, and the result is stored once after the cap step.
        int index3 = odg.getLineAttLib();
        int index4 = odg.getLineAttRow();

        attr = parser.getAttributeValue("dashstyle");
        // The end cap is read before the dash style because parseDashStyle needs it, and it is
        // used again for the cap step further down.
        String border = parser.getAttributeValue("endcap");
        if(attr != null){
            index3 = ShapeBorderAttributes.setBeginArrowSize(table, index4, index3, parseDashStyle(attr, border));
        }

        attr = parser.getAttributeValue("linestyle");
        if (attr != null) {
            // Double-line styles map to 1 to 4 (thinThick is 3, thickThin is 2); an unknown style
            // stores 0.
            int par = 0;
            if(attr.equalsIgnoreCase("thinThin")) {
                par = 1;
            } else if(attr.equalsIgnoreCase("thinThick")) {
                par = 3;
            } else if(attr.equalsIgnoreCase("thickThin")) {
                par = 2;
            } else if(attr.equalsIgnoreCase("thickBetweenThin")) {
                par = 4;
            }
            index3 = ShapeBorderAttributes.setEndArrowSize(table, index4, index3, par);
        }

        // Start from the color already stored for the line, or black if none is stored, so that
        // parseColor has a fallback.
        Color color = CellAttributes3.getFillColor(table, index1, index2);
        if(color == null) {
            color = Color.BLACK;
        }

        String strokeColor = parser.getAttributeValue("color");
        if(strokeColor != null){
            // Any color the parser cannot read keeps the fallback color, and the result is also
            // the foreground used for a pattern fill below.
            color = ColorParser.parseColor(strokeColor, color);
            index2 = CellAttributes3.setFillColor(table, index1, index2, color);
        }

        String weight = parser.getAttributeValue("weight");
        if(weight != null){
            // The weight string is converted by ColorParser.parseLength and stored with
            // setArrowScale.
            float i = ColorParser.parseLength(weight);
            index3 = ShapeBorderAttributes.setArrowScale(table, index4, index3, i);
        }
        // Line caps: square or round ends.
        if("square".equalsIgnoreCase(border)){
            // A square cap stores 2 and a round cap stores 1; any other or missing endcap leaves
            // the stored value unchanged.
            index3 = ShapeBorderAttributes.setEndArrowStyle(table, index4, index3, 2);
        } else if("round".equalsIgnoreCase(border)){
            index3 = ShapeBorderAttributes.setEndArrowStyle(table, index4, index3, 1);
        }
        odg.setLineAttLib(index3);

        attr = parser.getAttributeValue("opacity");
        // Only this exact opacity string (any case) sets transparency 50; every other opacity
        // value is ignored.
        if("32768f".equalsIgnoreCase(attr)) {
            index2 = CellAttributes3.setTransparency(table, index1, index2, 50);
        }

        // Arrow style and size bypass the attribute table and are set on the shape's IBaseShape;
        // each end is changed only when its arrow attribute is present.
        IBaseShape svg = odg.getShapeByPointer();
        attr = parser.getAttributeValue("startarrow");
        if(attr != null){
            int arrowstyle = parseArrowStyle(attr,true);
            int arrowsize = parseArrowSize(parser.getAttributeValue("startarrowwidth"),parser.getAttributeValue("startarrowlength"));

            svg.setBeginArrowStyle(arrowstyle);
            svg.setBeginArrowSize(arrowsize);
        }

        attr = parser.getAttributeValue("endarrow");
        if(attr != null){
            int arrowstyle = parseArrowStyle(attr,false);
            int arrowsize = parseArrowSize(parser.getAttributeValue("endarrowwidth"),parser.getAttributeValue("endarrowlength"));

            svg.setEndArrowStyle(arrowstyle);
            svg.setEndArrowSize(arrowsize);
        }

        String imgSrc = parser.getAttributeValue("src");
        String imgID = parser.getAttributeValue("id");
        String filltype = parser.getAttributeValue("filltype");
        // A pattern fill is tried only when filltype is "pattern" and the element has a src or an
        // id.
        if(("pattern".equalsIgnoreCase(filltype) && imgSrc != null) || ("pattern".equalsIgnoreCase(filltype) && imgID != null)) {
            String imgPath = "";
            String target = null;
            int patternindex = -1;
            // color2 is the pattern background, white when missing or unreadable.
            Color colorback = ColorParser.parseColor(parser.getAttributeValue("color2"));
            if(colorback == null) {
                colorback = Color.WHITE;
            }

            try
            {
                // With autoFit the path comes from extractResource(src). Otherwise src, or id when
                // src is absent, is resolved with Dispatch.resolveTarget and made into a file
                // relative to basePath.
                if(autoFit){
                    imgPath = extractResource(imgSrc);
                }
                else{
                    if(imgSrc != null){
                        target = Dispatch.resolveTarget(colorParser, imgSrc, paintState);
                    }
                    else if(imgID != null){
                        target = Dispatch.resolveTarget(colorParser, imgID, paintState);
                    }
                    if(target != null) imgPath = ColorParser.resolveFile(basePath, target, false).getPath();
                }
                // The pattern is detected only if the file exists; any exception is logged and
                // patternindex stays -1, so no pattern effect is stored.
                if(ColorParser.exists(imgPath)){
                    patternindex = detectObjectType(ImageUtils.toImageKey(BitFlags.load(imgPath)));
                }
            }
            catch(Exception ex)
            {
                ObjectLayouter.logException(ex);
            }

            if(patternindex != -1){
                index2 = CellAttributes3.encodeEffectSimple(table, index1, index2, patternindex, -1, color, -1, colorback, 0);
            }
        }
        // index2 gathers the color, transparency and pattern changes, so it is stored once here;
        // an early return skips every later change.
        odg.setLineOtherLib(index2);
    }

    /**
     * Maps a VML dash style, together with its end cap, to the internal dash index.
     */
    private int parseDashStyle(String dashstyle, String edge) {
        // Example: "1 1" with endcap "round" gives 1, with any other cap 2, the same as "Dot"; an
        // unknown style gives 0.
        int rValue = 0;
        if (dashstyle.equalsIgnoreCase("1 1")) {
            if("round".equalsIgnoreCase(edge)){
                rValue = 1;
            }else{
                rValue = 2;
            }
        } else if (dashstyle.equalsIgnoreCase("Dot")) {
            rValue = 2;
        } else if (dashstyle.equalsIgnoreCase("dash")) {
            rValue = 3;
        } else if (dashstyle.equalsIgnoreCase("dashDot")) {
            rValue = 4;
        } else if (dashstyle.equalsIgnoreCase("longDash")) {
            rValue = 5;
        } else if (dashstyle.equalsIgnoreCase("longDashDot")) {
            rValue = 6;
        } else if (dashstyle.equalsIgnoreCase("longDashDotDot")) {
            rValue = 7;
        } else {
            rValue = 0;
        }
        return rValue;
    }

    /**
     * Maps a VML arrowhead name to 1 (block) to 5 (oval); an unknown name gives 0.
     */
    private int parseArrowStyle(String dashstyle, boolean start) {
        int style = 0;
        if (dashstyle.equalsIgnoreCase("block")) {
            style = 1;
        } else if (dashstyle.equalsIgnoreCase("open")) {
            style = 2;
        } else if (dashstyle.equalsIgnoreCase("classic")) {
            style = 3;
        } else if (dashstyle.equalsIgnoreCase("diamond")) {
            style = 4;
        } else if (dashstyle.equalsIgnoreCase("oval")) {
            style = 5;
        } else {
            style = 0;
        }

        return style;
    }

    /**
     * Width (narrow, missing, wide) picks the row and length (short, missing, long) the column, so
     * the size is row*3+column. Example: wide and long give 2*3+2 = 8, narrow with no length gives
     * 1. Any other value, such as "medium", gives 0.
     */
    private int parseArrowSize(String width, String length) {
        int arrowSize;
        if("narrow".equalsIgnoreCase(width) && "short".equalsIgnoreCase(length)) {
            arrowSize = 0x00;
        } else if("narrow".equalsIgnoreCase(width) && null == length) {
            arrowSize = 0x01;
        } else if("narrow".equalsIgnoreCase(width) && "long".equalsIgnoreCase(length)) {
            arrowSize = 0x02;
        } else if(null == width && "short".equalsIgnoreCase(length)) {
            arrowSize = 0x03;
        } else if(null == width && null == length) {
            arrowSize = 0x04;
        } else if(null == width && "long".equalsIgnoreCase(length)) {
            arrowSize = 0x05;
        } else if("wide".equalsIgnoreCase(width) && "short".equalsIgnoreCase(length)) {
            arrowSize = 0x06;
        } else if("wide".equalsIgnoreCase(width) && null == length) {
            arrowSize = 0x07;
        } else if("wide".equalsIgnoreCase(width) && "long".equalsIgnoreCase(length)) {
            arrowSize = 0x08;
        } else {
            arrowSize = 0x00;
        }
        return arrowSize;
    }

    /**
     * Builds the text attributes in the table's pair buffer, flushes them into a new text lib
     * index, then deals with the textbox children. For docType 27 the parser must be a
     * NodeListParser because of the cast at the end.
     */
    private void applyTextBox(XmlPullParser parser, boolean hasParaStyle, boolean isChild, ShapeObject odg, String layout, NodeListParser vmlShape) throws Exception {
        // May be null when the shape has no cached name; then no chain link is recorded.
        String name = (String) imageCache.get(odg.getObjectID());
        AttrTable table = odg.getShareAttLib();
        int index1 = odg.getTextAttRow();
        int index2 = odg.getTextAttLib();
        ShortPairBuffer sp = table.getPairBuffer();
        String attr = parser.getAttributeValue("style");
        String shapeAutoFit = null;
        String layoutFlow = null;
        String layoutFlow3D = null;
        if (attr != null) {
            AttributeSet attributeSet = styleSheet.getDeclaration(attr);
            // For docType 27 the CSS direction sets -256 to 1 for RTL and 0 otherwise; a direction
            // attribute on the element later overwrites it.
            if (docType == 27) {
                String direction = (String) attributeSet.getAttribute("direction");
                if("RTL".equalsIgnoreCase(direction)){
                    sp.putPair(-256, 1);
                }else{
                    sp.putPair(-256, 0);
                }
            }
            shapeAutoFit = (String) attributeSet.getAttribute("mso-fit-shape-to-text");
            layoutFlow3D = (String) attributeSet.getAttribute("mso-layout-flow-alt");
            layoutFlow = (String) attributeSet.getAttribute("layout-flow");
            // Links the next text box of the chain back to this shape.
            String nextTextBox = (String) attributeSet.getAttribute("mso-next-textbox");
            if (nextTextBox != null && name != null) {
                // The first character of the mso-next-textbox value is dropped before it is used
                // as an id.
                String nextId = nextTextBox.substring(1);
                if (!name.equalsIgnoreCase(nextId)) {
                    colorCache.put(nextId, odg);
                }
            }
            String textAnchor = (String) attributeSet.getAttribute("v-text-anchor");
            int anchor = 0;
            // The anchor starts from the stored value when hasParaStyle, else 0. The baseline
            // variants map like their plain forms, e.g. "bottom-center-baseline" gives 5.
            if (hasParaStyle) {
                anchor = CellAttributes.getTextAnchor(table, index1, index2);
            }
            if (textAnchor != null) {
                if ("top".equalsIgnoreCase(textAnchor)) {
                    anchor = 0;
                } else if ("middle".equalsIgnoreCase(textAnchor)) {
                    anchor = 1;
                } else if ("bottom".equalsIgnoreCase(textAnchor)) {
                    anchor = 2;
                } else if ("top-center".equalsIgnoreCase(textAnchor)) {
                    anchor = 3;
                } else if ("middle-center".equalsIgnoreCase(textAnchor)) {
                    anchor = 4;
                } else if ("bottom-center".equalsIgnoreCase(textAnchor)) {
                    anchor = 5;
                } else if ("top-baseline".equalsIgnoreCase(textAnchor)) {
                    anchor = 0;
                } else if ("bottom-baseline".equalsIgnoreCase(textAnchor)) {
                    anchor = 2;
                } else if ("top-center-baseline".equalsIgnoreCase(textAnchor)) {
                    anchor = 3;
                } else if ("bottom-center-baseline".equalsIgnoreCase(textAnchor)) {
                    anchor = 5;
                }
            }
            // The new anchor is written only while the stored anchor is 0, so a non-zero stored
            // anchor is kept.
            if (CellAttributes.getTextAnchor(table, index1, index2) == 0) {
                sp.putPair(-423, anchor);
            }
            String styleRotate = (String) attributeSet.getAttribute("mso-rotate");
            // Only 0, 90, 180 and 270 are understood (0 to 3); other values write nothing. The
            // element's own mso-rotate attribute is read later and wins when both are present.
            int styleRotation = -1;
            if ("90".equalsIgnoreCase(styleRotate)) {
                styleRotation = 1;
            } else if ("180".equalsIgnoreCase(styleRotate)) {
                styleRotation = 2;
            } else if ("270".equalsIgnoreCase(styleRotate)) {
                styleRotation = 3;
            } else if ("0".equalsIgnoreCase(styleRotate)) {
                styleRotation = 0;
            }
            if (styleRotation != -1) {
                sp.putPair(-255, styleRotation);
            }
        }
        // Fit-to-text records the current width and height on the shape before sizing changes; no
        // style or any other value writes 0.
        if ("t".equalsIgnoreCase(shapeAutoFit)) {
            sp.putPair(-430, 1);
            odg.setWidthFit(odg.getWidth());
            odg.setHeightBeforeFit(odg.getHeight());
        } else {
            sp.putPair(-430, 0);
        }

        // A vertical flow gives 3, or with the alternate flow top-to-bottom 7 for docType 28 and 5
        // otherwise, or 2 for bottom-to-top. Ideographic flows give 1 and 4. The result is always
        // written, even without a style.
        int direction = hasParaStyle?CellAttributes.getMode(table,index1,index2):0;
        if(layoutFlow3D != null || layoutFlow != null){
            if("vertical".equalsIgnoreCase(layoutFlow)){
                direction = 3;
                if("top-to-bottom".equalsIgnoreCase(layoutFlow3D)){
                    direction = docType==28?7:5;
                }else if("bottom-to-top".equalsIgnoreCase(layoutFlow3D)){
                    direction = 2;
                }
            }else if("vertical-ideographic".equalsIgnoreCase(layoutFlow)){
                direction = 1;
            }else if("horizontal-ideographic".equalsIgnoreCase(layoutFlow)){
                direction = 4;
            }
        }
        sp.putPair(-362, direction);
        attr = parser.getAttributeValue("direction");
        if (attr != null) {
            // An unknown direction value stores 1, the same as ltr.
            int rValue = 1;
            if ("ltr".equalsIgnoreCase(attr)) {
                rValue = 1;
            } else if ("rtl".equalsIgnoreCase(attr)) {
                rValue = 2;
            } else if ("context".equalsIgnoreCase(attr)) {
                rValue = 0;
            }
            sp.putPair(-256, rValue);
        }

        attr = parser.getAttributeValue("inset");
        // Default insets are 7.2 for left and right and 3.6 for top and bottom. The inset parts
        // are read in the order left, top, right, bottom; an empty or single-space part keeps its
        // default.
        float wlMargin = 7.2f;
        float wtMargin = 3.6f;
        float wrMargin = wlMargin;
        float wbMargin = wtMargin;
        if (attr != null) {
            String[] augent = ColorParser.split(attr, ',', ' ');
            int len = augent.length;
            if (augent[0].length() > 0 && !" ".equalsIgnoreCase(augent[0])) {
                wlMargin = ColorParser.parseLength(augent[0]);
            }
            if (len > 1 && augent[1].length() > 0 && !" ".equalsIgnoreCase(augent[1])) {
                wtMargin = ColorParser.parseLength(augent[1]);
            }
            if (len > 2 && augent[2].length() > 0 && !" ".equalsIgnoreCase(augent[2])) {
                wrMargin = ColorParser.parseLength(augent[2]);
            }
            if (len > 3 && augent[3].length() > 0 && !" ".equalsIgnoreCase(augent[3])) {
                wbMargin = ColorParser.parseLength(augent[3]);
            }
        }
        // For docType 27, layout "auto" zeroes all four margins; otherwise margins are written
        // only when an inset was given, with negative values clamped to 0.
        if (docType==27) {
            if ("auto".equalsIgnoreCase(layout)) {
                sp.putPair(-426, 0);
                sp.putPair(-425, 0);
                sp.putPair(-428, 0);
                sp.putPair(-427, 0);
            } else if(attr!=null) {
                wlMargin = wlMargin < 0 ? 0 : wlMargin;
                wrMargin = wrMargin < 0 ? 0 : wrMargin;
                wtMargin = wtMargin < 0 ? 0 : wtMargin;
                wbMargin = wbMargin < 0 ? 0 : wbMargin;
                sp.putFloat(-426, wtMargin);
                sp.putFloat(-425, wbMargin);
                sp.putFloat(-428, wlMargin);
                sp.putFloat(-427, wrMargin);
            }
            // Reads the horizontal and vertical text alignment from the client data.
            int align = 0;
            int verboseAlign = 0;
            // Rewinds the client data and reads until the end tag of ClientData (event 3). Event 2
            // is a start tag and 4 is text, so an alignment is taken only when text directly
            // follows TextHAlign or TextVAlign.
            if (vmlShape != null) {
                vmlShape.setPosition(0);
                while (vmlShape.next()!=3 || !vmlShape.equalsName("ClientData")) {
                    if(vmlShape.getEventType()==2){
                        if(vmlShape.equalsName("TextHAlign")){
                            if(vmlShape.next()==4){
                                String textHAlign = vmlShape.getText();
                                if("Left".equalsIgnoreCase(textHAlign)){
                                    align = 0;
                                }else if("Center".equalsIgnoreCase(textHAlign)){
                                    align = 1;
                                }else if("Right".equalsIgnoreCase(textHAlign)){
                                    align = 2;
                                }else if("Justify".equalsIgnoreCase(textHAlign)){
                                    align = 3;
                                }else if("Distributed".equalsIgnoreCase(textHAlign)){
                                    align = 4;
                                }
                            }
                        }else if(vmlShape.equalsName("TextVAlign")){
                            if(vmlShape.next()==4){
                                String textVAlign = vmlShape.getText();
                                if("Top".equalsIgnoreCase(textVAlign)){
                                    verboseAlign = 0;
                                }else if("Center".equalsIgnoreCase(textVAlign)){
                                    verboseAlign = 1;
                                }else if("Bottom".equalsIgnoreCase(textVAlign)){
                                    verboseAlign = 2;
                                }else if("Justify".equalsIgnoreCase(textVAlign)){
                                    verboseAlign = 3;
                                }else if("Distributed".equalsIgnoreCase(textVAlign)){
                                    verboseAlign = 4;
                                }
                            }
                        }
                    }
                }
            }
            // Both alignments are always written, as 0 when there is no client data or no
            // recognised value.
            sp.putPair(-259, align);
            sp.putPair(-258, verboseAlign);
            // A vertical alignment from 0 to 3 also replaces the anchor pair; Distributed (4)
            // leaves the anchor alone. Every object type except 10 then gets -424 set to 1.
            if(verboseAlign>=0&&verboseAlign<=3) {
                sp.putPair(-423, verboseAlign);
                if (docType==27&&odg!=null&&odg.getObjectType()!=10){
                    sp.putPair(-424, 0x01);
                }
            }
        } else {
            if (hasParaStyle) {
                if (wtMargin == 7.2f) {
                    wtMargin = CellAttributes.getLeft(table, index1, index2);
                }
                if (wbMargin == 7.2f) {
                    wbMargin = CellAttributes.getTop(table, index1, index2);
                }
                if (wlMargin == 3.6f) {
                    wlMargin = CellAttributes.getRight(table, index1, index2);
                }
                if (wrMargin == 3.6f) {
                    wrMargin = CellAttributes.getBottom(table, index1, index2);
                }
            }
            // In this branch the margins are always written, with negative values clamped to 0.
            wlMargin = wlMargin < 0 ? 0 : wlMargin;
            wrMargin = wrMargin < 0 ? 0 : wrMargin;
            wtMargin = wtMargin < 0 ? 0 : wtMargin;
            wbMargin = wbMargin < 0 ? 0 : wbMargin;
            sp.putFloat(-426, wtMargin);
            sp.putFloat(-425, wbMargin);
            sp.putFloat(-428, wlMargin);
            sp.putFloat(-427, wrMargin);
        }

        String rotate = parser.getAttributeValue("mso-rotate");
        int rValue = -1;
        if ("90".equalsIgnoreCase(rotate)) {
            rValue = 1;
        } else if ("180".equalsIgnoreCase(rotate)) {
            rValue = 2;
        } else if ("270".equalsIgnoreCase(rotate)) {
            rValue = 3;
        } else if ("0".equalsIgnoreCase(rotate)) {
            rValue = 0;
        }
        if (rValue != -1) {
            sp.putPair(-255, rValue);
        }
        if (docType== 28) {
            // The first child text box seen while count is 0 sets it to 1, and later calls keep
            // that value.
            if (count==0&&isChild) {
                count = 1;
            }
            sp.putPair(-424, count);
        }
        // The attributes are flushed before any content is read, so the content import sees the
        // finished text attributes.
        odg.setTextAttLib(sp.flushTo(index1, index2));

        if(autoFit){
            // Reads up to the end tag of textbox. Each txbxContent is handed to the formatter as
            // its own NodeListParser, except for object types 0, 2, 3, 14 and 17 or when there is
            // no formatter.
            while (parser.next()!=3 ||!parser.equalsName("textbox")) {
                if (parser.getEventType()==2) {
                    if(parser.equalsName("txbxContent")){
                        int objectType = odg.getObjectType();
                        if(objectType != 0 && objectType != 17&& objectType !=2 && objectType !=3 && objectType !=14){
                            if(formatter!=null){
                                formatter.addObject(odg, new NodeListParser(parser, "txbxContent"));
                            }
                        }
                    }
                }
            }
        }else if (docType== 28) {
            // The first accepted txbxContent is queued to the builder with the raw KXmlParser, and
            // the method returns without reading on to the textbox end tag; end of document (event
            // 1) also returns.
            while (parser.next()!=3 ||!parser.equalsName("textbox")) {
                if (parser.getEventType()==2) {
                    if(parser.equalsName("txbxContent")){
                        int objectType = odg.getObjectType();
                        if(objectType == 0 || objectType == 17||objectType ==2 || objectType ==3 || objectType ==14){
                            // Excluded object types skip this element and keep scanning for later
                            // content.
                            continue;
                        }
                        builder.queueSolidInContainer(odg, (KXmlParser) parser);
                        return;
                    }
                }
                else if(parser.getEventType()==1){
                    return;
                }
            }
        } else if (docType==27) {
            // The rest of the shape is read through readShape with the same parser; for any other
            // docType without autoFit the content is not read here.
            readShape(((NodeListParser)parser), odg);
        }
    }

}
