package app.filter.docx.drawing;

import game.commonkit.DlgUtility;
import emo.doors.DoorData;
import emo.eiobeans.EIOCheckBox;
import emo.eiobeans.EIOOptionButton;
import emo.eiobeans.IBean;
import emo.eiobeans.com.MacroComponentContainer;
import emo.graphics.wordart.WordArtShape;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;

import app.format2.BufferedRandomAccessFile;
import app.base.DrawingCache;
import app.format2.PictureObject;
import app.view.control.ControlEditor;
import app.core.io.DataStream;
import app.numfmt.NumberParser;
import app.doc.field.FormatUtils;
import app.export.html.ColorParser;
import app.filter.common.VmlConstants;
import app.filter.convert.ImportHelper;
import app.filter.convert.ImportState;
import app.filter.convert.UnitConverter;
import app.office.ooxml.DrawingContext;
import app.export.html.OfficeConstants;
import app.office.ooxml.Relationships;
import app.xml.nodes.NodeListParser;
import app.office.color.BitFlags;
import app.fonts.core.FontDefaults;
import app.geom.measure.unit.UnitScale;
import app.shape.ShapeObject;
import app.shape.line.CurveLine;
import app.attrs.RowSpanElement;
import app.model.element.StyleRun;
import app.align.StyleAttributes;
import app.editor.input.TextContent;
import app.style2.WpDocument;
import app.text.edit.list.ListFormat;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.text.AttributeSet;

import org.ixsator.css.WStyleSheet;
import org.kxml2.io.XmlPullParser;
import emo.interfaces.graphics.ISolidObject;
import app.sydarex.DocxImporter;
import app.filter.reader.ShapeAttributeReader;
import app.shape.base.data.ShapeGeometry;
import app.shape.edit.ShapeController;

// Reads VML drawing data: text boxes, form controls, WordArt text, strokes,
// recolor information, wrapping and line points.
public class ShapeContext {
    private byte docType;
    private ImportState importState;
    private WStyleSheet styleSheet;
    private SheetModel2 sheet;
    private DoorData document;
    private String name;
    private StyleAttributes colorRef;
    private WpDocument container;
    private ArrayList pendingShapes;
    private Relationships partRelationships;
    private DrawingContext colorParser;
    protected Hashtable shapeTable;
    private boolean active;
    private Color[] gradientColors;
    private float[] floatBuffer;
    private DrawingHelper drawingHelper;
    private String objectKind;
    private DataStream charReader;
    private StyleRun currentAttrs;
    private WpDocument context;
    private Vector fontNames;
    private boolean closedPath;
    private Vector clipPaths;
    private int charPosition;
    private RowSpanElement currentElement;
    private int baseIndex = 251;
    private int defaultTextLib = 251;
    private Color colorValue;
    private Vector cacheList;
    private byte[] binaryBuffer;
    private byte[] outputBuffer;
    private char[] charBuffer;
    private char[] closeParenSuffix;
    private int[] recordHeader;
    private int cursor;
    private int alignIndex;
    private Relationships defaults;
    private int auxOffset;
    private int textOffset;
    private DrawingCache drawingCache;
    private ImportHelper importHelper;
    protected HashMap styleMap;
    protected Vector cellStyles;
	private int containerType;
	private ShapeAttributeReader converter;
	private Vector keys;
	private Vector pendingTexts;
	private DocxImporter importer;
	private int startId;
	private StringBuffer textBuffer;
	private int kind;
	private float[][] figurePrimitives;
	private ShapeGeometry geometry;
	private ShapeController shapeController;

    private void readDrawingData(ShapeObject shape, XmlPullParser xmlpullparser) throws FileNotFoundException, IOException {
        // Any data that is not a TextContent is replaced here, so the cast when binding the text
        // model always holds.
        SolidContentInterface box = shape.getDataByPointer();
        if(box == null || !(box instanceof TextContent)) {
            box = new TextContent(this.document, 14);
            shape.setDataByPointer(box);
        }

        int i = 0;
        int k = 0;
        this.recordHeader = new int[5];
        // The legacy text info part is read once per context. After this, a non-null fontNames
        // marks it as read, and cacheList being non-null limits the 0x7f8 text runs to one read.
        if(this.fontNames == null && this.defaults != null) {
            this.fontNames = new Vector();
            String file = this.colorParser.resolveRelativePath(this.defaults, "http://schemas.microsoft.com/office/2006/relationships/legacyDocTextInfo", null, 1);
            File file1 = new File(file);
            this.charReader = new BufferedRandomAccessFile(file1, "r");
            FormatUtils.readFormatHeader(this.charReader, this.recordHeader);
            k = this.recordHeader[3];
            this.charReader.getPosition();

            if(this.recordHeader[1] == 0x1023) {
                for(i = this.charReader.getPosition(); i < k; i = this.charReader.getPosition()) {
                    FormatUtils.readFormatHeader(this.charReader, this.recordHeader);
                    if(this.recordHeader[1] == 1010) {
                        this.readParagraphRecords(this.recordHeader[3]);
                        if(this.auxOffset != 0) {
                            this.charReader.seekTo(this.auxOffset);
                            String[] flag = new String[2];
                            this.readFontNames(k, flag, true);
                            if(flag[0] != null || flag[1] != null) {
                                this.applyFontNames(flag);
                            }
                        }
                        // readFontNames moved the reader to auxOffset, so return to the end of the
                        // 1010 record before continuing.
                        this.charReader.seekTo(this.recordHeader[3]);
                    } else if(this.recordHeader[1] == 0x7f8 && this.cacheList == null) {
                        this.cacheList = new Vector();
                        this.readTextRuns(this.recordHeader[3]);
                    }
                    // Stop when a record's end offset does not lie past the position where it
                    // started, so a zero or backward length cannot loop forever on the same
                    // record.
                    if(this.recordHeader[3] <= i) {
                        break;
                    }
                    this.charReader.seekTo(this.recordHeader[3]);
                }
            }
            this.charReader.flushStream();
        }
        String id = xmlpullparser.getAttributeValue("id");
        if(ColorParser.hasText(id)) {
            String file = this.colorParser.resolveRelativePath(this.partRelationships, id, null, 0);
            File file1 = new File(file);
            this.charReader = new BufferedRandomAccessFile(file1, "r");
            FormatUtils.readFormatHeader(this.charReader, this.recordHeader);
            k = this.recordHeader[3];
            i = this.charReader.getPosition();
            int i1 = 0;
            this.textOffset = 0;
            int j1 = this.document.getRowCount();
            // Both start indexes start at 251 and are raised to at least the document's row count,
            // so imported text goes after existing rows. They are never lowered.
            if(j1 > this.baseIndex) {
                this.baseIndex = j1;
            }
            if(j1 > this.defaultTextLib) {
                this.defaultTextLib = j1;
            }
            if(this.clipPaths == null) {
                this.clipPaths = new Vector();
            } else {
                this.clipPaths.clear();
            }

            // The first pass stops at the first 0xfac record and reads only its tab stops. Records
            // of any other type are skipped by their end offset.
            if(this.recordHeader[1] == 0x1022) {
                while(i < k) {
                    FormatUtils.readFormatHeader(this.charReader, this.recordHeader);
                    int k1 = this.recordHeader[3];
                    if(this.recordHeader[1] == 0xfac) {
                        this.readTabStops();
                        break;
                    }
                    if(k1 <= i) {
                        break;
                    }
                    this.charReader.seekTo(k1);
                    i = this.charReader.getPosition();
                }
                // Rewind to offset 8, just past the 8-byte top-level header, so the second pass
                // sees every record again after the tab-stop search.
                this.charReader.seekTo(8);
                for(i = this.charReader.getPosition(); i < k; i = this.charReader.getPosition()) {
                    FormatUtils.readFormatHeader(this.charReader, this.recordHeader);
                    if(this.recordHeader[1] == 4008) {
                        i1 = this.recordHeader[2];
                        this.readTextLines(this.recordHeader[2], true);
                    } else if(this.recordHeader[1] == 4000) {
                        // The 4000 record's length field is halved to get the character count,
                        // e.g. 20 gives 10, while 4008 uses its field as the count directly. i1
                        // keeps the value of the last text record read, and is still 0 if a 4001
                        // record comes first.
                        i1 = this.recordHeader[2] / 2;
                        this.readTextLines(this.recordHeader[2], false);
                    } else if(this.recordHeader[1] == 4001) {
                        // applyCharRuns and applyParaRuns both consume cursor and alignIndex from
                        // zero, so they are reset before each call. charPosition is reset only
                        // before the paragraph runs.
                        this.cursor = 0;
                        this.alignIndex = 0;
                        this.applyCharRuns(0, 0, i1);
                        this.cursor = 0;
                        this.alignIndex = 0;
                        this.charPosition = 0;
                        this.applyParaRuns(0, 0, i1, k);
                        this.currentAttrs = null;
                        this.currentElement = this.createShape(this.context, this.document, this.baseIndex, this.defaultTextLib);
                        // The next text block starts where this one ended, so consecutive 4001
                        // records do not overlap.
                        this.baseIndex = this.defaultTextLib;
                        if(this.closedPath && this.currentElement != null) {
                            ListFormat.applyRange(this.context, this.currentElement.getStartPosition(this.context), this.currentElement.getEndPosition(this.context));
                        }
                        if(box != null) {
                            ((TextContent) box).bindModel(this.currentElement, null);
                        }
                    } else if(this.recordHeader[1] == 4006) {
                        // Step back over the 8-byte header just read, so readBorderRecords starts
                        // at the header of the 4006 record.
                        this.charReader.seekTo(this.charReader.getPosition() - 8);
                        this.readBorderRecords(k);
                    }

                    if(this.recordHeader[3] <= i) {
                        break;
                    }
                    this.charReader.seekTo(this.recordHeader[3]);
                }
            }

            this.currentElement = null;
            this.charReader.flushStream();
        }
    }

    private void readShape(NodeListParser nodelistparser, ShapeObject shape) throws Exception {
        TextContent content = null;

        if(shape.getObjectType() == 8) {
            this.parseTextboxFont(shape, nodelistparser);
            nodelistparser.setDepth(0);
            for(;;) {
                int i = nodelistparser.next();
                // Reading continues until the end tag of textbox (event 3). Each DIV start tag
                // (event 2) is handled by control kind.
                if(i == 3 && nodelistparser.equalsName("textbox")) {
                    break;
                }
                if(nodelistparser.getEventType() == 2 && "DIV".equalsIgnoreCase(nodelistparser.getNameINS())) {
                    ControlEditor controlEditor = (MacroComponentContainer) shape.getDataByPointer();
                    // Check boxes and option buttons without a background name become transparent.
                    // Labels and lists get a background only when a name is set, and buttons never
                    // do.
                    if("checkBox".equalsIgnoreCase(this.objectKind)) {
                        this.readControlText(controlEditor, nodelistparser);
                        if(ColorParser.hasText(this.name)) {
                            this.applyBackground(controlEditor, this.name);
                        } else {
                            ((EIOCheckBox) controlEditor.getComponent2()).setOpaque(false);
                        }
                    } else if("Radio".equalsIgnoreCase(this.objectKind)) {
                        this.readControlText(controlEditor, nodelistparser);
                        if(ColorParser.hasText(this.name)) {
                            this.applyBackground(controlEditor, this.name);
                        } else {
                            ((EIOOptionButton) controlEditor.getComponent2()).setOpaque(false);
                        }
                    } else if("button".equalsIgnoreCase(this.objectKind)) {
                        this.readControlText(controlEditor, nodelistparser);
                    } else if("Label".equalsIgnoreCase(this.objectKind)) {
                        this.readControlText(controlEditor, nodelistparser);
                        if(ColorParser.hasText(this.name)) {
                            this.applyBackground(controlEditor, this.name);
                        }
                    } else if("List".equalsIgnoreCase(this.objectKind)) {
                        if(ColorParser.hasText(this.name)) {
                            this.applyBackground(controlEditor, this.name);
                        }
                    }
                }
            }
        } else {
            SolidContentInterface box = shape.getDataByPointer();
            // Missing data is created as a TextContent. Existing data of another type skips the
            // text box import entirely.
            if(box == null) {
                content = new TextContent(this.document, 12);
                shape.setDataByPointer(content);
            } else if(box instanceof TextContent) {
                content = (TextContent) box;
            }
            if(content != null) {
                this.importTextBox(nodelistparser, content, this.document);
            }
        }

    }

    private void readControlText(ControlEditor edit, NodeListParser parser) throws Exception {
        boolean flag = false;

        StringBuffer stringBuffer = new StringBuffer();

        // Text is collected until the closing div. Text events (4) are appended as they come,
        // including text between font tags.
        while(parser.next() != 3 || !parser.equalsName("div")) {
            if(parser.getEventType() == 2) {
                if(parser.equalsName("font")) {
                    flag = true;
                    this.applyFontAttributes(parser, edit, stringBuffer);
                }
            } else if(parser.getEventType() == 4) {
                stringBuffer.append(parser.getText());
            }

        }
        // Without a font tag the control keeps its font name and style but is set to size 9.
        if(!flag) {
            Font font = ((IBean) edit.getComponent2()).getFont();
            edit.setProperty("font", new Font(font.getFontName(), font.getStyle(), 9));
        }
        String text = stringBuffer.toString();
        // Button and label text drop newline-plus-two-space indentation, and non-breaking spaces
        // become plain spaces.
        if("button".equalsIgnoreCase(this.objectKind) || "Label".equalsIgnoreCase(this.objectKind)) {
            text = text.replace("\n  ", "");
            text = text.replaceAll("\\u00A0", " ");
        }
        edit.setProperty("text", text);
    }

    private void readWordArtText(XmlPullParser xmlpullparser, ShapeObject shape) {
        String prop = xmlpullparser.getAttributeValue("string");
        if(null == prop) {
            prop = "";
        }
        int i = prop.indexOf('\r');
        int j = prop.indexOf('\n');
        String s = "";
        // drops the carriage return of each CR LF pair
        for(; i >= 0 && j == i + 1; ) {
            s = s + prop.substring(0, i);
            prop = prop.substring(j);
            i = prop.indexOf('\r', 1);
            j = prop.indexOf('\n', 1);
        }

        String s1 = s.length() != 0 ? s.concat(prop) : prop;
        if(s1.length() == 0) {
            s1 = "";
        }
        WordArtShape wordArtAttributes = (WordArtShape) shape.getShapeByPointer();
        wordArtAttributes.setText(s1);

        String s3 = xmlpullparser.getAttributeValue("style");
        if(null != s3) {
            AttributeSet attributeset = this.styleSheet.getDeclaration(s3);
            if(null != attributeset) {
                String s4 = (String) attributeset.getAttribute("v-text-align");
                int k = BitFlags.indexOf(VmlConstants.TEXT_ALIGNS, s4);
                boolean flag = BitFlags.parseBoolean((String) attributeset.getAttribute("v-rotate-letters"), false);

                boolean kerning = BitFlags.parseBoolean((String) attributeset.getAttribute("v-same-letter-heights"), false);
                float fkerning = NumberParser.parseFloat((String) attributeset.getAttribute("v-text-spacing"), 1.0f);

                // Spacing values above 5 are taken as a different unit and converted. Smaller
                // values are used as the factor itself, with a default of 1.0.
                if(fkerning > 5f) {
                    fkerning = UnitConverter.convertSpacing((int) fkerning);
                }
                boolean flag1 = BitFlags.parseBoolean((String) attributeset.getAttribute("v-text-kern"), true);

                String s5 = (String) attributeset.getAttribute("font-family");
                // An empty font family falls back to the default font.
                if(s5.length() == 0) {
                    s5 = FontDefaults.DEFAULT_FONT;
                }
                int l = (int) ColorParser.parseLength((String) attributeset.getAttribute("font-size"), 36f);
                // In docType 28 a font size of 1 means autofit. -1 then marks that setFontSize is
                // skipped and the current size is kept.
                if(l == 1 && this.docType == 28) {
                    l = -1;
                    wordArtAttributes.setAutoSize(true);
                }
                String s6 = (String) attributeset.getAttribute("font-weight");
                boolean flag2 = false;
                // Only "bold" or "700" count as bold, so weights such as "800" stay regular.
                if("bold".equalsIgnoreCase(s6) || "700".equalsIgnoreCase(s6)) {
                    flag2 = true;
                }

                s6 = (String) attributeset.getAttribute("font-style");
                boolean flag3 = false;
                if("oblique".equalsIgnoreCase(s6) || "italic".equalsIgnoreCase(s6)) {
                    flag3 = true;
                }

                if(l != -1) {
                    wordArtAttributes.setFontSize(l);
                }
                wordArtAttributes.setBold(flag2);
                wordArtAttributes.setItalic(flag3);
                wordArtAttributes.setLatinFont(s5);
                // The East Asian font uses the same family as the Latin font.
                wordArtAttributes.setEastAsiaFont(s5);

                wordArtAttributes.setAlignment(UnitConverter.convertAlign(k));
                wordArtAttributes.setVertical(flag);
                wordArtAttributes.setNormalizeHeight(kerning);
                wordArtAttributes.setKerning(flag1);
                wordArtAttributes.setSpacing(fkerning);
            }
        }
    }

    private void applyShadowStyle(XmlPullParser xmlpullparser, String s) {
        // Width is in eighths, e.g. the default 4 gives 0.5 and 12 gives 1.5.
        float f1 = NumberParser.parseInt(xmlpullparser.getAttributeValue("width"), 4) / 8F;
        short[] style = this.colorParser.strokeStyleManager.withWidth(f1, null);

        String typeValue = xmlpullparser.getAttributeValue("type");
        int type = 0;
        // A dash type that is not in LINE_TYPES falls back to index 0.
        for(int i = 0; i < OfficeConstants.LINE_TYPES.length; i++) {
            if(OfficeConstants.LINE_TYPES[i].equals(typeValue)) {
                type = i;
                break;
            }
        }
        style = this.colorParser.strokeStyleManager.withDashType(type, style);

        Color color = this.colorParser.parseColor(s);
        // Colors that cannot be parsed, and values ending in "pure", are drawn in black.
        if(color == null || s.endsWith("pure")) {
            color = Color.BLACK;
        }
        style = this.colorParser.strokeStyleManager.withColor(color, style);

        String shadow = xmlpullparser.getAttributeValue("shadow");
        if("t".equals(shadow)) {
            // The current shadow is cloned before it is changed, so the array that stroke style
            // manager holds is not modified in place. If there is no current shadow, withShadow
            // gets null.
            short[] current = this.colorParser.strokeStyleManager.getShadow(this.colorParser.layout);
            short[] shadowStyle = null;
            if(current != null) {
                shadowStyle = current.clone();
            }

            shadowStyle = this.colorParser.strokeStyleManager.withShadow(shadowStyle, true);
            this.colorParser.strokeStyleManager.setShadow(this.colorParser.layout, shadowStyle);
        }

        this.colorParser.strokeStyleManager.setStroke(this.colorParser.layout, style);
        // The stroke fill is cleared every time a stroke is set here.
        this.colorParser.strokeStyleManager.setStrokeFill(this.colorParser.layout, null);
    }

    private void readRecolorInfo(XmlPullParser xmlpullparser, ShapeObject shape) throws Exception {
        String s = xmlpullparser.getAttributeValue("recolorstate");
        if(!"t".equals(s)) {
            return;
        }

        ArrayList arraylist = new ArrayList();
        while(true) {
            int i = xmlpullparser.next();
            Color color1;
            Color color;

            if(i == 3 && xmlpullparser.equalsName("recolorinfo")) {
                break;
            }
            if(xmlpullparser.getEventType() == 2 && xmlpullparser.equalsName("recolorinfoentry")) {
                color = null;
                if(null != xmlpullparser.getAttributeValue("fromcolor")) {
                    color = ColorParser.parseColor(xmlpullparser.getAttributeValue("fromcolor"));
                    if(color == null) {
                        // When toColor yields null for this exact black notation, black is set
                        // explicitly so the entry is not dropped.
                        if("rgb(0,0,0)".equals(xmlpullparser.getAttributeValue("fromcolor"))) {
                            color = Color.BLACK;
                        }
                    }
                } else if(
                        "1".equals(xmlpullparser.getAttributeValue("recolortype")) &&
                                "3".equals(xmlpullparser.getAttributeValue("bitmaptype"))
                        ) {
                    color = ColorParser.parseColor(xmlpullparser.getAttributeValue("lbcolor"));
                    if(color == null) {
                        if("rgb(0,0,0)".equals(xmlpullparser.getAttributeValue("lbcolor"))) {
                            color = Color.BLACK;
                        }
                    }
                }

                color1 = ColorParser.parseColor(xmlpullparser.getAttributeValue("tocolor"));
                // Scheme names are resolved only when colorRef is set. Any other name leaves
                // color1 null and drops the entry.
                if(color1 == null && this.colorRef != null) {
                    String str2 = xmlpullparser.getAttributeValue("tocolor");
                    if("schemeTitle".equals(str2)) {
                        color1 = this.colorRef.getColorScheme().getColor(3);
                    } else if("schemeText".equals(str2))    //文字/背景颜色
                    {
                        color1 = this.colorRef.getColorScheme().getColor(1);
                    } else if("schemeFill".equals(str2))    //填充颜色
                    {
                        color1 = this.colorRef.getColorScheme().getColor(4);
                    } else if("schemeAccent".equals(str2)) {
                        color1 = this.colorRef.getColorScheme().getColor(5);
                    } else if("schemeHyperlink".equals(str2)) {
                        color1 = this.colorRef.getColorScheme().getColor(6);
                    } else if("schemeFollowed".equals(str2)) {
                        color1 = this.colorRef.getColorScheme().getColor(7);
                    } else if("schemeBackground".equals(str2)) {
                        color1 = this.colorRef.getColorScheme().getColor(0);
                    } else if("schemeShadow".equals(str2)) {
                        color1 = Color.BLACK;
                    }
                }
                // Pairs are added only when both colors are known, so the table alternates from
                // and to colors: even indexes are sources and odd indexes are targets.
                if(null != color && null != color1) {
                    arraylist.add(color);
                    arraylist.add(color1);
                }
            }
        }

        if(arraylist.size() > 0) {
            SolidContentInterface solidContentBase = shape.getDataByPointer();
            if(null != solidContentBase) {
                // The table is applied only to picture data. Other content ignores recolor info.
                if(solidContentBase instanceof PictureObject) {
                    Color[] colors = new Color[arraylist.size()];
                    arraylist.toArray(colors);

                    ((PictureObject) solidContentBase).setColorTable(colors);
                }
            }
        }
    }

    private void readWrapLayout(ShapeObject shapeitem, XmlPullParser xmlpullparser, String s) {
        String s1 = xmlpullparser.getAttributeValue("type");
        if("square".equalsIgnoreCase(s1)) {
            shapeitem.setLayoutType((byte) 0);
        } else if("through".equalsIgnoreCase(s1)) {
            shapeitem.setLayoutType((byte) 2);
        } else if("topAndBottom".equalsIgnoreCase(s1)) {
            shapeitem.setLayoutType((byte) 3);
        } else if("none".equalsIgnoreCase(s1)) {
            // "none" gives 6, unless the style is absolutely positioned. Then a negative z-index
            // gives 4 and any other z-index gives 5.
            int i = 6;
            if(s != null && s.length() > 0) {
                AttributeSet attributeset = this.styleSheet.getDeclaration(s);
                if("absolute".equals((String) attributeset.getAttribute("position"))) {
                    String s2 = (String) attributeset.getAttribute("z-index");
                    if(s2 != null && s2.startsWith("-")) {
                        i = 4;
                    } else {
                        i = 5;
                    }
                }
            }
            shapeitem.setLayoutType((byte) i);
        } else if("tight".equalsIgnoreCase(s1)) {
            shapeitem.setLayoutType((byte) 1);
        }
        s1 = xmlpullparser.getAttributeValue("side");
        if("left".equalsIgnoreCase(s1)) {
            shapeitem.setWrapTextType((byte) 1);
        } else if("right".equalsIgnoreCase(s1)) {
            shapeitem.setWrapTextType((byte) 2);
        } else if("largest".equalsIgnoreCase(s1)) {
            shapeitem.setWrapTextType((byte) 3);
        } else {
            shapeitem.setWrapTextType((byte) 0);
        }
    }

    private void readLinePoints(String s, String s1, boolean flag, ShapeObject shape) {
        if(s == null || s1 == null) {
            return;
        }
        int i = s.indexOf(',');
        int j = s1.indexOf(',');
        // Both points need at least one comma. Otherwise the shape keeps its current start and
        // end.
        if(i == -1 || j == -1) {
            return;
        }
        float af[] = ColorParser.splitFloats(s, ',', !flag);
        float af1[] = ColorParser.splitFloats(s1, ',', !flag);
        // Values without flag are in points and are converted to pixels. Values with flag are
        // scaled only for docType 28 or 29.
        if(!flag) {
            af[0] = af[0] * DlgUtility.POINT_TO_PIXEL;
            af[1] = af[1] * DlgUtility.POINT_TO_PIXEL;
            af1[0] = af1[0] * DlgUtility.POINT_TO_PIXEL;
            af1[1] = af1[1] * DlgUtility.POINT_TO_PIXEL;
        }
        if(flag) {
            if(docType == 28) {
                af[0] = af[0] * UnitScale.MULTIPLIER;
                af[1] = af[1] * UnitScale.MULTIPLIER;
                af1[0] = af1[0] * UnitScale.MULTIPLIER;
                af1[1] = af1[1] * UnitScale.MULTIPLIER;
            } else if(docType == 29) {
                af[0] = af[0] / UnitScale.DIVISOR;
                af[1] = af[1] / UnitScale.DIVISOR;
                af1[0] = af1[0] / UnitScale.DIVISOR;
                af1[1] = af1[1] / UnitScale.DIVISOR;
            }
            shape.setStartEnd(af[0], af[1], af1[0], af1[1], true);
        } else {
            boolean flag2 = false;
            boolean flag3 = false;
            // In docType 28 the start point is normalized to be the smaller corner, and each swap
            // is recorded as a flip. For example, from (100,10) to (20,50) becomes start (20,10)
            // and end (100,50) with a horizontal flip. Flips are only ever set, never cleared
            // here.
            if(docType == 28) {
                if(af[0] > af1[0]) {
                    flag2 = true;
                    float f2 = af[0];
                    af[0] = af1[0];
                    af1[0] = f2;
                }
                if(af[1] > af1[1]) {
                    flag3 = true;
                    float f3 = af[1];
                    af[1] = af1[1];
                    af1[1] = f3;
                }
            }
            if(flag2) {
                shape.setHorizontalFlip(flag2);
            }
            if(flag3) {
                shape.setVerticalFlip(flag3);
            }
            shape.setStartEnd(af[0], af[1], af1[0], af1[1], true);
        }
        IBaseShape shapeitem = shape.getShapeByPointer();
        if(shapeitem instanceof CurveLine) {
            CurveLine shapecurve = (CurveLine) shapeitem;
            shapecurve.setISheet(this.document);
            // A curve line gets exactly two encoded points, the start and the end, matching the
            // four floats passed below.
            int ai[] = {
                    CurveLine.encodePoint(0, 0, 1), CurveLine.encodePoint(2, 0, 1)
            };
            shapecurve.setArrays(new float[] {
                    af[0], af[1], af1[0], af1[1]
            }, ai);
            shapecurve.setLineType(3);
        }
    }

	private String leadingText(String v) {
		String ret = v;
		int pos = 0;
		for (int i = 0, length = v.length(); i < length; i++) {
			char ch = v.charAt(i);
			if (ch >= '0' && ch <= '9') {
				pos = i;
				break;
			} else {
				pos++;
			}
		}
		// Returns the prefix before the first digit: "abc12" gives "abc", "12" gives "", and a
		// string without digits is returned whole.
		ret = v.substring(0, pos);
		return ret;
	}

	private Color parseColor2(String color) {
		Color oriColor = new Color(0, 0, 0);
		int c = NumberParser.parseInt(color, 0);

		int r;
		int g;
		int b;
		// The low byte is red and the third byte blue: 0x0000FF gives pure red and 0xFF0000 pure
		// blue.
		r = (c & 0xFF);
		g = (c & 0xFF00) >> 8;
		b = (c & 0xFF0000) >> 16;

		// Negative values also take this branch and keep only their low three bytes.
		if (c <= 0xFFFFFF)
			oriColor = new Color(r, g, b);
		else {
			// values above 0xFFFFFF may refer to an entry of the preset palette
			int a = (((-c) & 0xFF000000) >> 24);
			if (a == 0x7F) {
				// Palette indices 0 to 0x18 are accepted; anything larger falls back to entry 0,
				// and other high-byte values stay black.
				if (r >= 0 && r <= 0x18)
					oriColor = UnitScale.PALETTE[r];
				else
					oriColor = UnitScale.PALETTE[0];
			}
		}
		return oriColor;
	}

	private void addNamedItem(String name, String content) {
		// keys and pendingTexts are created together and appended together, so equal positions
		// pair a name with its text.
		if ((containerType > 2 || containerType != 28) && content != null && content.length() > 0) {
			if (pendingTexts == null) {
				pendingTexts = new Vector();
				keys = new Vector();
			}
			pendingTexts.add(content);
			keys.add(name);
		}
		// pendingShapes is created even when nothing is added, but a null name is never stored.
		if (pendingShapes == null) {
			pendingShapes = new ArrayList();
		}
		if (name != null) {
			pendingShapes.add(name);
		}

	}

	private byte[] parseArrowStyle(String arrow, String direction) {

		// Returns {type, variant}. An unmatched or null arrow yields {0, 0}, which is also the
		// code for presetTransitions[2] with "vertical". An unmatched direction leaves the variant
		// at 0.
		byte[] styles = new byte[2];
		if (OfficeConstants.presetTransitions[0].equalsIgnoreCase(arrow)) {
			styles[0] = 2;
		} else if (OfficeConstants.presetTransitions[1].equalsIgnoreCase(arrow)) {
			styles[0] = 3;
			if ("down".equalsIgnoreCase(direction))
				styles[1] = 0;
			else if ("left".equalsIgnoreCase(direction))
				styles[1] = 1;
			else if ("right".equalsIgnoreCase(direction))
				styles[1] = 2;
			else if ("up".equalsIgnoreCase(direction))
				styles[1] = 3;
			else if ("leftDown".equalsIgnoreCase(direction))
				styles[1] = 4;
			else if ("rightDown".equalsIgnoreCase(direction))
				styles[1] = 5;
			else if ("leftUp".equalsIgnoreCase(direction))
				styles[1] = 6;
			else if ("rightUp".equalsIgnoreCase(direction))
				styles[1] = 7;
		} else if (OfficeConstants.presetTransitions[2].equalsIgnoreCase(arrow)) {
			styles[0] = 0;
			if ("vertical".equalsIgnoreCase(direction))
				styles[1] = 0;
			else
				styles[1] = 1;
		} else if (OfficeConstants.presetTransitions[3].equalsIgnoreCase(arrow)) {
			styles[0] = 4;
			if ("out".equalsIgnoreCase(direction))
				styles[1] = 0;
			else
				styles[1] = 1;
		} else if (OfficeConstants.presetTransitions[4].equalsIgnoreCase(arrow)) {
			styles[0] = 10;
			if ("horizontal".equalsIgnoreCase(direction))
				styles[1] = 0;
			else
				styles[1] = 1;
		} else if (OfficeConstants.presetTransitions[5].equalsIgnoreCase(arrow)) {
			styles[0] = 5;
			if ("down".equalsIgnoreCase(direction))
				styles[1] = 0;
			else if ("left".equalsIgnoreCase(direction))
				styles[1] = 1;
			else if ("right".equalsIgnoreCase(direction))
				styles[1] = 2;
			else if ("up".equalsIgnoreCase(direction))
				styles[1] = 3;
		} else if (OfficeConstants.presetTransitions[6].equalsIgnoreCase(arrow)) {
			styles[0] = 17;
		} else if (OfficeConstants.presetTransitions[7].equalsIgnoreCase(arrow)) {
			styles[0] = 12;
		} else if (OfficeConstants.presetTransitions[8].equalsIgnoreCase(arrow)) {
			styles[0] = 11;
			if ("up".equalsIgnoreCase(direction))
				styles[1] = 0;
			else if ("right".equalsIgnoreCase(direction))
				styles[1] = 1;
			else if ("left".equalsIgnoreCase(direction))
				styles[1] = 2;
			else if ("down".equalsIgnoreCase(direction))
				styles[1] = 3;
		} else if (OfficeConstants.presetTransitions[9].equalsIgnoreCase(arrow)) {
			styles[0] = 15;
			if ("horizontal".equalsIgnoreCase(direction))
				styles[1] = 0;
			else
				styles[1] = 1;
		} else if (OfficeConstants.presetTransitions[10].equalsIgnoreCase(arrow)) {
			styles[0] = 44;
		} else if (OfficeConstants.presetTransitions[11].equalsIgnoreCase(arrow)) {
			styles[0] = 31;
			if ("horizontal".equalsIgnoreCase(direction))
				styles[1] = 0;
			else
				styles[1] = 1;
		} else if (OfficeConstants.presetTransitions[12].equalsIgnoreCase(arrow)) {
			styles[0] = 33;
			if ("horizontal".equalsIgnoreCase(direction))
				styles[1] = 0;
			else
				styles[1] = 1;
		} else if (OfficeConstants.presetTransitions[13].equalsIgnoreCase(arrow)) {
			styles[0] = 27;
			if ("across".equalsIgnoreCase(direction))
				styles[1] = 0;
			else if ("down".equalsIgnoreCase(direction))
				styles[1] = 1;
			else if ("left".equalsIgnoreCase(direction))
				styles[1] = 2;
			else if ("right".equalsIgnoreCase(direction))
				styles[1] = 3;
			else if ("up".equalsIgnoreCase(direction))
				styles[1] = 4;
		} else if (OfficeConstants.presetTransitions[14].equalsIgnoreCase(arrow)) {
			styles[0] = 6;
			if ("leftDown".equalsIgnoreCase(direction))
				styles[1] = 0;
			else if ("leftUp".equalsIgnoreCase(direction))
				styles[1] = 1;
			else if ("rightDown".equalsIgnoreCase(direction))
				styles[1] = 2;
			else if ("rightUp".equalsIgnoreCase(direction))
				styles[1] = 3;
		} else if (OfficeConstants.presetTransitions[15].equalsIgnoreCase(arrow)) {
			styles[0] = 24;
		} else if (OfficeConstants.presetTransitions[16].equalsIgnoreCase(arrow)) {
			styles[0] = 1;
			if ("down".equalsIgnoreCase(direction))
				styles[1] = 0;
			else if ("left".equalsIgnoreCase(direction))
				styles[1] = 1;
			else if ("right".equalsIgnoreCase(direction))
				styles[1] = 2;
			else if ("up".equalsIgnoreCase(direction))
				styles[1] = 3;
		} else if (OfficeConstants.presetTransitions[17].equalsIgnoreCase(arrow)) {
			styles[0] = 29;
			if ("in".equalsIgnoreCase(direction))
				styles[1] = 0;
			else if ("center".equalsIgnoreCase(direction))
				styles[1] = 1;
			else if ("inSlightly".equalsIgnoreCase(direction))
				styles[1] = 2;
			else if ("out".equalsIgnoreCase(direction))
				styles[1] = 3;
			else if ("bottom".equalsIgnoreCase(direction))
				styles[1] = 4;
			else if ("outSlightly".equalsIgnoreCase(direction))
				styles[1] = 5;
		} else if (OfficeConstants.presetTransitions[18].equalsIgnoreCase(arrow)) {
			styles[0] = 16;
		}

		return styles;
	}

	public int parseSuffixInt(String content) {
		int ret = 0;
		// Example: "x12,34" has its first run "12" ending at index 3, so "34" after the separator
		// gives 34. In "0,5" the zero cannot start a run, the run is "5" ending at the string's
		// end, and the result is 0.
		int commaIndex = scanNumber(content, 0, true, false);
		if (content != null && commaIndex < content.length()) {
			ret = scanNumber(content.substring(commaIndex + 1), 0, false,
					true);
		}
		return ret;
	}

	// Finds the first run of digits; returns its end index when commafirst is set, else its value.
	public int scanNumber(String s, int params, boolean commafirst,
			boolean comma) {
		if (s == null)
			return params;
		int length = s.length();

		if (length == 0)
			return params;
		int i = 0;
		for (i = 0; i < length; i++) {
			char ch = s.charAt(i);
			if (comma) {
				if (ch >= '0' && ch <= '9')
					break;
			} else {
				// When comma is false, a '0' cannot start a run, so leading zeros are skipped: in
				// "007" the run starts at '7'.
				if (ch > '0' && ch <= '9')
					break;
			}
		}
		int start = i;

		for (; i < length; i++) {
			char ch = s.charAt(i);
			if (ch >= '0' && ch <= '9')
				continue;
			else
				break;
		}

		// No digits at all returns params unchanged, which is 0 from parseSuffixInt.
		if (i == start) {
			return params;
		}
		int ret = NumberParser.parseInt(s.substring(start, i), -1);
		// The returned index is exclusive, one past the last digit of the run.
		if (!commafirst)
			return ret;
		return i;
	}

	private Color lookupColor(String index, Color rightColor) {
		if (index == null)
			return rightColor;
		Color color = ColorParser.parseColor(index);
		// Falls back to rightColor both for a null index and when the string cannot be parsed.
		return color == null ? rightColor : color;
	}

	private void applyAttributes(ISolidObject shape) {
		if (shape == null)
			return;
		int id = converter.getFillAttId();
		// Every attribute id is copied only when the fill id is positive; otherwise the shape
		// keeps its current attributes.
		if (id > 0) {
			shape.setFillAttLib(id);
			shape.setLineAttLib(converter.getLineAttId());
			shape.setLineOtherLib(converter.getReflectAttId());
			shape.setShadowAttLib(converter.getShadowAttId());
			shape.setThreeDAttLib(converter.getThreeDAttId());
			shape.setTextAttLib(converter.getTextAttId());
			shape.setShareAttLib(converter.getShareAttId());
		}
	}
}
