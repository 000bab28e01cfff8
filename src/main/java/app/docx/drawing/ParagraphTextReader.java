/*
 * Collects WordArt text and formatting from an XML pull parser and later applies it to a
 * ShapeObject and the WordArtShape it points to. There are two reading paths. readParagraphText
 * with readRunPropertiesBlock takes paragraph and run attributes plus ln, fill, effectLst and
 * typeface children. readParagraph with readRun and readRunProperties takes child elements such as
 * rFonts, sz, color and textFill, and also records drawing and pict content. readWarpPreset stores
 * the preset name and adjust values. createShape or hasRenderableShape checks that preset, then
 * applyToShape chooses a layout by kind and applies the adjust values last. clear drops the stored
 * parsers and the text buffer, so no reading or applying may follow it.
 */
package app.docx.drawing;

import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import emo.doors.DoorData;
import emo.graphics.wordart.WordArtShape;

import app.attrs.StyleUtil;
import app.numfmt.NumberParser;

import app.shape.ShapeObject;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.ColorNames;
import app.office.ooxml.Relationships;
import app.drawing.reader.ObjectLayouter;
import app.xml.nodes.NodeListParser;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.XmlPullParser;

/**
 * Holds parsed state in mostly public fields. The first finished paragraph sets parsed, and after
 * that any further run-property block is skipped, while paragraph text keeps accumulating in
 * textBuilder.
 */
public class ParagraphTextReader {
    // object type
    private byte kind;
    public String label;
    public String name;
    public boolean hidden;
    public String description;
    public String summary;
    /**
     * Only eaVert and wordArtVert make applyVerticalAndStyle switch to vertical text; null or any
     * other value gives horizontal text.
     */
    public String verticalType;
    public int height;
    public int width;
    public int offsetX;
    public int offsetY;
    public int extentX;
    public int extentY;
    public boolean wrapped;

    /**
     * Gate for createShape and hasRenderableShape: while it is false, both report no shape
     * whatever presetGeometry holds.
     */
    public boolean supported;
    public String presetName;
    public boolean flagged;
    public boolean locked;
    public boolean rotated;
    public boolean flipped;
    /**
     * Set by readWarpPreset from prst, and left unchanged when that attribute is absent.
     * lookupPresetIndex turns it into 1 to 40.
     */
    public String presetGeometry;
    /**
     * Holds one entry per adj guide, in document order. A formula that fails to parse is stored as
     * -1 and then converted like any other value.
     */
    public int[] adjustValues;
    public boolean autoFit;

    /**
     * When present, applyThreeD reads the scene first and passes its result on to the camera3D
     * read.
     */
    public NodeListParser bevel3D;
    public NodeListParser camera3D;

    public int outlineWidth;

    /**
     * EMU position and size used only by applyBounds. Width and height both zero means no bounds
     * are applied.
     */
    public int emuX;
    public int emuY;
    public int emuWidth;
    public int emuHeight;

    /**
     * Raw attribute strings copied by readSpacing, with no parsing or validation.
     */
    public String spaceBefore;
    public String spaceBeforeAuto;
    public String spaceAfter;
    public String spaceAfterAuto;
    /**
     * Taken from the jc element's val attribute. applyParagraphAlignment reads it for the
     * alternate layout.
     */
    public String alignment;
    public String textDirection;
    public String textAlignment;

    /**
     * Filled from rFonts on the readRunProperties path. An attribute that is missing keeps the
     * earlier value, and complexScriptFont comes from the cstheme attribute.
     */
    public String latinFont;
    public String eastAsiaFont;
    public String complexScriptFont;
    public String fontHint;

    /**
     * Set to true whenever a b or i element is present, whatever its attributes say, and never
     * reset to false.
     */
    public boolean bold;
    public boolean italic;

    /**
     * The color val string, which applyTextFill parses only when no textFill fill block was read.
     */
    public String colorValue;
    public String themeColor;
    public String themeTint;
    /**
     * charSpacing feeds applyVerticalScale. fontSize is halved by applyAlternateLayout: 48 becomes
     * 24.0, and with no sz element it stays 0, giving 0.0.
     */
    public int charSpacing;
    public int fontSize;
    public int complexFontSize;

    public NodeListParser textEffect;
    /**
     * glow, shadow and reflection sub-parsers in element order, all passed together to
     * writeObjectList by applyTextFill.
     */
    public Vector effectList;
    public NodeListParser fillEffect;
    public NodeListParser lineEffect;

    /**
     * textOutline supplies line properties to applyTextFill. textFill only enables use of
     * fillBlock: with no fill child inside it, applyTextFill falls back to colorValue.
     */
    public NodeListParser textOutline;
    public NodeListParser textFill;

    public NodeListParser props3d;
    /**
     * Set at the end of each paragraph read. Once it is true, both run-property readers return at
     * once, and the enclosing loop steps over their children as ordinary events it ignores.
     */
    private boolean parsed;

    /**
     * pPr attributes parsed by applyParagraphAttribute. Numeric ones become -1 when they fail to
     * parse.
     */
    public int marginLeft;
    public int marginRight;
    public int level;
    public int indent;
    /**
     * Raw algn value. applyAlignment treats null and "l" specially and may then consult the
     * sheet's style.
     */
    public String alignAttr;
    public int defaultTabSize;
    public boolean rtl;
    public boolean eaLineBreak;
    public String fontAlign;
    public boolean latinLineBreak;
    public boolean hangingPunct;
    public boolean autoSpaceDe;

    // attributes of run
    public String language;
    public String altLanguage;
    /**
     * Hundredths of a point from the sz attribute. -1 means unset and gives 36, while exactly 100
     * turns on auto size instead of setting a size.
     */
    public int fontSizeHundredths = -1;
    public boolean boldRun;
    public boolean italicRun;
    public String underline;
    public String strike;
    /**
     * Compared with 10 in two places: it switches kerning on and selects one case of the
     * horizontal scale table.
     */
    public int kerning;
    public String capitalization;
    /**
     * spc attribute value. applyHorizontalScale maps a few exact values and some ranges to a
     * character scale.
     */
    public int spacingRun;
    public boolean normalizeHeight;
    public String baseline;
    public NodeListParser lineOutline; // same as a:ln
    /**
     * Replaced by each later fill element, so the last one read wins. readRunProperties can also
     * set it from inside textFill.
     */
    public NodeListParser fillBlock; // any fill element
    public NodeListParser effectStyle; // same as a:effectLst
    public String latinTypeface;
    public String eaTypeface;
    // text inner content
    public StringBuilder textBuilder = new StringBuilder();
    /**
     * Set by createShape when it either hands over to the text path or builds the WordArt. It
     * stays false when no preset matches.
     */
    public boolean consumed;

    /**
     * kind 1 selects the alternate layout and the vertical scale table. kind 2 gets a black fill
     * when no fill block was read. Any other value takes the standard path without that default.
     */
    public ParagraphTextReader(byte type) {
        kind = type;
    }

    /**
     * Applies line, then fill, then effects, then 3D, for the standard layout. An exception is
     * logged rather than rethrown, so the steps already done stay on the shape.
     */
    private void applyOutlineAndFill(ShapeObject shape, DrawingContext drawingContext) {
        try {
            if (lineOutline != null) {
                DrawingUtils.readLineProps(lineOutline, shape, drawingContext, null, -1, true);
            }
            if (fillBlock != null) {
                DrawingUtils.readFill(shape, drawingContext, fillBlock, shapeContext, null, null, -1, true, true);
            } else if (kind == 2) {
                // The black default replaces only the fill color in the shape's current fill
                // attribute set. It is stored back as the new fill attribute index.
                int fillLib = shape.getFillAttLib();
                shape.setFillAttLib(CellAttributes3.setFillColor(shape.getShareAttLib(), shape.getFillAttRow(), fillLib, Color.BLACK));
            }
            if (effectStyle != null) {
                drawingContext.getSecurityContext().writeParsedTinted(shape, effectStyle, null, -1, true);
            }
            // 3D runs last so its attribute set is chosen after the fill and line updates.
            applyThreeD(shape, drawingContext);
        } catch (Exception exception) {
            ObjectLayouter.logException(exception);
        }
    }

    /**
     * Counterpart of applyOutlineAndFill for the alternate layout. The fill comes from the
     * textFill child when one exists, otherwise from the parsed colorValue. Errors are logged and
     * swallowed.
     */
    private void applyTextFill(ShapeObject shape, DrawingContext drawingContext) {
        try {
            if (textOutline != null) {
                DrawingUtils.readLineProps(textOutline, shape, drawingContext, null, -1, false);
            }
            if (textFill != null && fillBlock != null) {
                // The security context handles the fill first, and only a false result falls back
                // to reading the fill block into the fill attribute set directly.
                if (!drawingContext.getSecurityContext().writeParsedObject(fillBlock, shape, shapeContext, 0)) {
                    shape.setFillAttLib(DrawingUtils.readFill(shape.getShareAttLib(), shape.getFillAttRow(), shape.getFillAttLib(), drawingContext,
                            fillBlock, null, null, null, -1, true, true));
                }
            } else if (colorValue != null && colorValue.length() > 0) {
                // A color that fails to parse returns null here, and the existing fill then stays
                // as it was.
                Color color = drawingContext.parseColor(colorValue);
                if (color != null) {
                    shape.setFillAttLib(CellAttributes3.setFillColor(shape.getShareAttLib(), shape.getFillAttRow(), shape.getFillAttLib(), color));
                }
            }
            if (effectList != null) {
                drawingContext.getSecurityContext().writeObjectList(shape, effectList, null, -1, true);
            }
            applyThreeD(shape, drawingContext);
        } catch (Exception exception) {
            ObjectLayouter.logException(exception);
        }
    }

    /**
     * shareAttr stays -1 unless a 3D read produced an index, so the shape's 3D attribute is
     * replaced only when something was read. With only camera3D present, parseShape3d receives -1
     * as its starting value.
     */
    private void applyThreeD(ShapeObject shape, DrawingContext drawingContext) {
        try {
            int shareAttr = -1;
            if (bevel3D != null) {
                shareAttr = DrawingUtils.readScene3d(bevel3D, shape, shape.getShareAttLib(), 268435480, -1);
            }
            if (camera3D != null) {
                shareAttr = DrawingUtils.parseShape3d(camera3D, shape, shape.getShareAttLib(), 268435480, shareAttr, drawingContext, null, -1, true);
            }
            if (shareAttr != -1) {
                shape.setThreeDAttLib(shareAttr);
            }
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    // parser events: 2 = start tag, 3 = end tag, 4 = text
    public void readParagraphText(XmlPullParser parser) throws Exception {
        boolean foundRun = false;
        boolean foundEndPara = false;
        // The loop stops only at an end tag named p, so the caller must have consumed the p start
        // tag already.
        while (!(parser.next() == 3 && parser.equalsName("p"))) {
            if (parser.getEventType() != 2) {
                continue;
            }
            if (parser.equalsName("pPr")) {
                readParagraphAttributes(parser);
            } else if (parser.equalsName("r")) {
                foundRun = true;
                while (!(parser.next() == 3 && parser.equalsName("r"))) {
                    if (parser.getEventType() != 2) {
                        continue;
                    }
                    if (parser.equalsName("rPr")) {
                        readRunPropertiesBlock(parser);
                    } else if (parser.equalsName("t") && parser.next() == 4) {
                        String value = parser.getText();
                        if (value != null && value.length() > 0) {
                            textBuilder.append(value);
                        }
                    }
                }
            } else if (parser.equalsName("endParaRPr")) {
                // End-of-paragraph formatting is used only for a paragraph with no run, so an
                // empty paragraph can still supply size, fonts and fill.
                if (!foundRun) {
                    foundEndPara = true;
                    readRunPropertiesBlock(parser);
                }
            }
        }
        parsed = true;
        // The check looks at the whole buffer, not this paragraph: after any text exists, each
        // later paragraph adds a line break. A run-less paragraph with endParaRPr alone yields
        // "\n".
        if (textBuilder.length() > 0 || foundEndPara) {
            textBuilder.append("\n");
        }
    }

    /**
     * Records the prst name and collects every gd guide whose name starts with adj and whose
     * formula has the form "val N". For example, fmla "val 10800000" stores 10800000.
     */
    public void readWarpPreset(XmlPullParser parser) throws Exception {
        String preset = parser.getAttributeValue("prst");
        if (preset != null) {
            presetGeometry = preset;
        }
        ArrayList<String> values = new ArrayList<>(5);
        while (!(parser.next() == 3 && parser.equalsName("prstTxWarp"))) {
            if (parser.getEventType() == 2 && parser.equalsName("gd")) {
                String name = parser.getAttributeValue("name");
                if (name.startsWith("adj")) {
                    String fmla = parser.getAttributeValue("fmla");
                    // Requiring more than four characters guarantees something follows the "val "
                    // prefix before substring(4).
                    if (fmla != null && fmla.length() > 4 && fmla.startsWith("val ")) {
                        values.add(fmla.substring(4));
                    }
                }
            }
        }
        // With no matching guide, adjustValues keeps whatever it held before.
        if (values.size() > 0) {
            adjustValues = new int[values.size()];
            for (int i = 0; i < values.size(); i++) {
                adjustValues[i] = NumberParser.parseInt(values.get(i),
                        -1);
            }
        }
    }

    /**
     * A single value goes through the one-adjust conversion for index 0. Any other count converts
     * each index on its own.
     */
    public void applyWarpAdjust(WordArtShape wordArt) {
        if (adjustValues == null) {
            return;
        }
        if (adjustValues.length == 1) {
            applyOneAdjust(adjustValues[0], wordArt);
        } else {
            applyMultiAdjust(adjustValues, wordArt);
        }
    }

    /**
     * For types 9 and 10, 10800000 / 60000 is 180, which becomes 179, so 179 * 65536 = 11730944 is
     * stored. For types 11 and 12, 20400000 gives 340 and then (340 - 360) * 65536 = -1310720. For
     * the rest, 50000 * 21600 / 100000 = 10800.
     */
    private void applyOneAdjust(int value, WordArtShape wordArt) {
        int type = wordArt.getWordArtType();
        int newValue = -1;
        if (type == 9 || type == 10) {
            float v = (float) value / 60000.0f;
            if (v == 180) {
                v = v - (float) 1.0;
            }
            newValue = (int) (v * 65536);
        } else if (type == 11 || type == 12) {
            float v = (float) value / 60000.0f;
            newValue = (int) ((v - 360) * 65536);
        } else {
            newValue = (int) (value * 21600.0f / 100000.0f);
        }
        // -1 is the "nothing to set" marker, so a conversion that truncates to exactly -1 (for
        // example -5 in the last branch) is skipped too.
        if (newValue != -1) {
            wordArt.setAdj(0, newValue);
        }
    }

    /**
     * Converts each adjust value by its index and the WordArt type. Types 13 to 16 convert only
     * indices 0 and 1, and a higher index keeps -1 and is not set.
     */
    private void applyMultiAdjust(int[] values, WordArtShape wordArt) {
        int type = wordArt.getWordArtType();
        int newValue = -1;
        int count = values.length;
        for (int i = 0; i < count; i++) {
            newValue = -1;
            if (type >= 13 && type <= 16) {
                if (i == 0) {
                    // Integer division comes first: 10800000 / 60000 * 65536 = 11796480, and
                    // 5430000 truncates to 90 before it is multiplied.
                    newValue = values[i] / 60000 * 65536;
                } else if (i == 1) {
                    newValue = values[i] * 10800 / 100000;
                }
            } else {
                if (i == 1) {
                    if (type >= 21 && type <= 24) {
                        // The passed array is adjustValues itself, so this shift also changes the
                        // stored value: -20000 becomes 30000 and then converts to 6480.
                        values[i] = values[i] + 50000;
                    }
                }
                newValue = (int) (values[i] * 21600.0f / 100000.0f);
            }
            if (newValue != -1) {
                wordArt.setAdj(i, newValue);
            }
        }
    }

    /**
     * Standard layout: the size comes from fontSizeHundredths with integer division (2450 gives
     * 24), then bold, italic and fonts are set. Alignment, vertical and scale settings, and
     * finally line, fill, effects and 3D follow.
     */
    private void applyStandardLayout(WordArtShape wordArt, ShapeObject shape, DrawingContext drawingContext) {
        if (fontSizeHundredths == 100) {
            wordArt.setAutoSize(true);
        } else if (fontSizeHundredths == -1) {
            wordArt.setFontSize(36.0f);
        } else {
            wordArt.setFontSize(fontSizeHundredths / 100);
        }
        wordArt.setBold(boldRun);
        wordArt.setItalic(italicRun);

        if (eaTypeface == null || eaTypeface.length() == 0) {
            // The default font name is written back into the field, so later calls see it as if it
            // had been read.
            eaTypeface = app.backup.settings.DialogResources.defaultFontName;
        }
        wordArt.setEastAsiaFont(eaTypeface);
        wordArt.setLatinFont(latinTypeface);
        applyAlignment(shape, wordArt);
        applyVerticalAndStyle(wordArt);
        applyOutlineAndFill(shape, drawingContext);
    }

    /**
     * Applies everything only to a shape of object type 2, whose pointer must then be a
     * WordArtShape. An empty buffer is sent as "\n" so the WordArt never gets empty text.
     */
    public void applyToShape(ShapeObject shape, DrawingContext drawingContext, Relationships context) {
        if (shape.getObjectType() != 2) {
            return;
        }
        // Must be stored before the layout runs, because the fill readers in both layouts pass
        // shapeContext on.
        this.shapeContext = context;
        WordArtShape wordArt = (WordArtShape) shape.getShapeByPointer();
        String text = textBuilder.toString();
        if (text == null || text.length() == 0) {
            text = "\n";
        }

        wordArt.setText(text);
        if (kind == 1) {
            applyAlternateLayout(wordArt, shape, drawingContext);
        } else {
            applyStandardLayout(wordArt, shape, drawingContext);
        }

        // Adjust values are applied after the layout, and only when readWarpPreset found at least
        // one.
        applyWarpAdjust(wordArt);
    }

    /**
     * Alternate layout used for kind 1: it takes the element-based run properties (sz, b, i,
     * rFonts) and applies fill through applyTextFill.
     */
    private void applyAlternateLayout(WordArtShape wordArt, ShapeObject shape, DrawingContext drawingContext) {
        wordArt.setFontSize(fontSize / 2.0f);
        wordArt.setBold(bold);
        wordArt.setItalic(italic);
        if (eastAsiaFont == null || eastAsiaFont.length() == 0) {
            eastAsiaFont = app.backup.settings.DialogResources.defaultFontName;
        }
        wordArt.setEastAsiaFont(eastAsiaFont);
        wordArt.setLatinFont(latinFont);

        applyParagraphAlignment(wordArt);
        applyVerticalAndStyle(wordArt);
        applyTextFill(shape, drawingContext);
    }

    /**
     * Element-based paragraph reader: pPr children and r runs up to the matching p end. Unlike
     * readParagraphText it ignores endParaRPr, so an empty paragraph adds no line break.
     */
    public void readParagraph(XmlPullParser parser) throws Exception {
        while (!(parser.next() == 3 && parser.equalsName("p"))) {
            if (parser.getEventType() != 2) {
                continue;
            }
            if (parser.equalsName("pPr")) {
                readParagraphProperties(parser);
            } else if (parser.equalsName("r")) {
                readRun(parser);
            }
        }
        parsed = true;
        if (textBuilder.length() > 0) {
            textBuilder.append("\n");
        }
    }

    /**
     * Reads the children of pPr up to its end tag. jc, textDirection and textAlignment are stored
     * as raw val strings.
     */
    private void readParagraphProperties(XmlPullParser parser) throws Exception {
        while (!(parser.next() == 3 && parser.equalsName("pPr"))) {
            if (parser.getEventType() != 2) {
                continue;
            }
            if (parser.equalsName("spacing")) {
                readSpacing(parser);
            } else if (parser.equalsName("jc")) {
                alignment = parser.getAttributeValueINS("val");
            } else if (parser.equalsName("textDirection")) {
                textDirection = parser.getAttributeValueINS("val");
            } else if (parser.equalsName("textAlignment")) {
                textAlignment = parser.getAttributeValueINS("val");
            }
        }
    }

    /**
     * Reads one run up to its end tag: rPr formatting, the text of each t, drawing graphic data
     * and pict text paths.
     */
    private void readRun(XmlPullParser parser) throws Exception {
        while (!(parser.next() == 3 && parser.equalsName("r"))) {
            if (parser.getEventType() != 2) {
                continue;
            }
            if (parser.equalsName("rPr")) {
                readRunProperties(parser);
            } else if (parser.equalsName("t")) {
                if (parser.next() == 4) {
                    String value = parser.getText();
                    if (value != null && value.length() > 0) {
                        textBuilder.append(value);
                    }
                }
            } else if (parser.equalsName("drawing")) {   // jalsalio
                // docPr must come before graphicData for its id to be used. A diagram part with no
                // parsed id (-1) is not stored.
                int drawingId = -1;
                while (!(parser.next() == 3 && parser.equalsName("drawing"))) {
                    if (parser.getEventType() == 2) {
                        if (parser.equalsName("docPr")) {
                            drawingId = NumberParser.parseInt(parser.getAttributeValue("id"), -1);
                        } else if (parser.equalsName("graphicData")) {
                            String uri = parser.getAttributeValue("uri");
                            NodeListParser listParser = new NodeListParser(parser, "graphicData");
                            // A graphicData under the diagram namespace is kept unscanned and
                            // keyed by drawing id, so it never sets hasPicture.
                            if ("http://schemas.openxmlformats.org/drawingml/2006/diagram".equals(uri)) {
                                if (drawingId != -1) {
                                    if (diagramParts == null) {
                                        diagramParts = new HashMap();
                                    }
                                    diagramParts.put(drawingId, listParser);
                                }
                                continue;
                            }

                            // Any other graphicData is scanned fully for a pic element, and its
                            // position is then reset to 0.
                            while (!(listParser.next() == 3 && listParser.equalsName("graphicData"))) {
                                if (listParser.getEventType() == 2) {
                                    if (listParser.equalsName("pic")) {
                                        hasPicture = true;
                                    }

                                }
                            }
                            listParser.setPosition(0);
                        }
                    }
                }
            } else if (parser.equalsName("pict")) {     // word art
                // Within pict, each shape is scanned for the first textpath carrying a string
                // attribute. A later shape with such a textpath replaces the earlier one.
                while (!(parser.next() == 3 && parser.equalsName("pict"))) {
                    if (parser.getEventType() == 2) {
                        if (parser.equalsName("shape")) {
                            NodeListParser listParser = new NodeListParser(parser, "shape");
                            while (!(listParser.next() == 3 && listParser.equalsName("shape"))) {
                                if (listParser.getEventType() == 2) {
                                    if (listParser.equalsName("textpath")) {
                                        if (listParser.getAttributeValue("string") != null) {
                                            textPath = listParser;
                                            textPath.setPosition(0);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns null unless supported. When a text path was recorded, it marks the data consumed and
     * still returns null. Otherwise it builds a WordArtShape for the preset and moves the given
     * shape onto it, copying its bounds. With a null shape, the WordArt is created and consumed is
     * set, but null is returned.
     */
    public ShapeObject createShape(DoorData data, ShapeObject shape) {
        if (supported) {
            if (textPath != null) {
                consumed = true;
                return null;
            }
            int preset = lookupPresetIndex(presetGeometry);
            if (preset != -1) {
                WordArtShape art = new WordArtShape(null, data, preset);
                if (shape != null) {
                    shape.setShapeByPointer(art);
                    shape.setObjectType(2);
                    // A data pointer of -1 means none. Otherwise the sheet entry is replaced with
                    // null and the pointer cleared, so the shape no longer refers to its earlier
                    // data.
                    if (shape.getDataPointer() != -1) {
                        shape.getCellObjectSheet().putObject(
                                48,
                                shape.getDataPointer(), null);
                        shape.setDataPointer(-1);
                    }
                    art.setStartEnd(shape.getX(), shape.getY(), shape.getX2(),
                            shape.getY2());
                }
                consumed = true;
                return shape;
            }
        }
        return null;
    }

    /**
     * Uses the same test as createShape but ignores textPath, so it can return true when
     * createShape would return null.
     */
    public boolean hasRenderableShape() {
        if (supported && lookupPresetIndex(presetGeometry) != -1) {
            return true;
        }
        return false;
    }

    /**
     * Maps a preset name to its position in ColorNames.presetNames plus one. Only the first 40
     * entries are checked, and the comparison is case-sensitive: entry 0 gives 1 and entry 39
     * gives 40. Null, empty or unmatched names give -1.
     */
    private int lookupPresetIndex(String name) {
        int index = -1;
        if (name == null || name.length() == 0) {
            return -1;
        }

        if (ColorNames.presetNames[0].equals(name)) {
            index = 1;
        } else if (ColorNames.presetNames[1].equals(name)) {
            index = 2;
        } else if (ColorNames.presetNames[2].equals(name)) {
            index = 3;
        } else if (ColorNames.presetNames[3].equals(name)) {
            index = 4;
        } else if (ColorNames.presetNames[4].equals(name)) {
            index = 5;
        } else if (ColorNames.presetNames[5].equals(name)) {
            index = 6;
        } else if (ColorNames.presetNames[6].equals(name)) {
            index = 7;
        } else if (ColorNames.presetNames[7].equals(name)) {
            index = 8;
        } else if (ColorNames.presetNames[8].equals(name)) {
            index = 9;
        } else if (ColorNames.presetNames[9].equals(name)) {
            index = 10;
        } else if (ColorNames.presetNames[10].equals(name)) {
            index = 11;
        } else if (ColorNames.presetNames[11].equals(name)) {
            index = 12;
        } else if (ColorNames.presetNames[12].equals(name)) {
            index = 13;
        } else if (ColorNames.presetNames[13].equals(name)) {
            index = 14;
        } else if (ColorNames.presetNames[14].equals(name)) {
            index = 15;
        } else if (ColorNames.presetNames[15].equals(name)) {
            index = 16;
        } else if (ColorNames.presetNames[16].equals(name)) {
            index = 17;
        } else if (ColorNames.presetNames[17].equals(name)) {
            index = 18;
        } else if (ColorNames.presetNames[18].equals(name)) {
            index = 19;
        } else if (ColorNames.presetNames[19].equals(name)) {
            index = 20;
        } else if (ColorNames.presetNames[20].equals(name)) {
            index = 21;
        } else if (ColorNames.presetNames[21].equals(name)) {
            index = 22;
        } else if (ColorNames.presetNames[22].equals(name)) {
            index = 23;
        } else if (ColorNames.presetNames[23].equals(name)) {
            index = 24;
        } else if (ColorNames.presetNames[24].equals(name)) {
            index = 25;
        } else if (ColorNames.presetNames[25].equals(name)) {
            index = 26;
        } else if (ColorNames.presetNames[26].equals(name)) {
            index = 27;
        } else if (ColorNames.presetNames[27].equals(name)) {
            index = 28;
        } else if (ColorNames.presetNames[28].equals(name)) {
            index = 29;
        } else if (ColorNames.presetNames[29].equals(name)) {
            index = 30;
        } else if (ColorNames.presetNames[30].equals(name)) {
            index = 31;
        } else if (ColorNames.presetNames[31].equals(name)) {
            index = 32;
        } else if (ColorNames.presetNames[32].equals(name)) {
            index = 33;
        } else if (ColorNames.presetNames[33].equals(name)) {
            index = 34;
        } else if (ColorNames.presetNames[34].equals(name)) {
            index = 35;
        } else if (ColorNames.presetNames[35].equals(name)) {
            index = 36;
        } else if (ColorNames.presetNames[36].equals(name)) {
            index = 37;
        } else if (ColorNames.presetNames[37].equals(name)) {
            index = 38;
        } else if (ColorNames.presetNames[38].equals(name)) {
            index = 39;
        } else if (ColorNames.presetNames[39].equals(name)) {
            index = 40;
        }
        return index;
    }

    /**
     * Element-based run properties. Each attribute found replaces the earlier value, and repeated
     * effect elements accumulate. After the first paragraph it returns at once.
     */
    private void readRunProperties(XmlPullParser parser) throws Exception {
        if (parsed) {
            return;
        }
        while (!(parser.next() == 3 && parser.equalsName("rPr"))) {
            if (parser.getEventType() != 2) {
                continue;
            }
            if (parser.equalsName("rFonts")) {
                String value = parser.getAttributeValueINS("ascii");
                if (value != null) {
                    latinFont = value;
                }
                value = parser.getAttributeValueINS("eastAsia");
                if (value != null) {
                    eastAsiaFont = value;
                }
                value = parser.getAttributeValueINS("cstheme");
                if (value != null) {
                    complexScriptFont = value;
                }
                value = parser.getAttributeValueINS("hint");
                if (value != null) {
                    fontHint = value;
                }
            } else if (parser.equalsName("b")) {
                bold = true;
            } else if (parser.equalsName("i")) {
                italic = true;
            } else if (parser.equalsName("color")) {
                String value = parser.getAttributeValueINS("val");
                if (value != null) {
                    colorValue = value;
                }
                value = parser.getAttributeValueINS("themeColor");
                if (value != null) {
                    themeColor = value;
                }
                value = parser.getAttributeValueINS("themeTint");
                if (value != null) {
                    themeTint = value;
                }
            } else if (parser.equalsName("spacing")) {
                String value = parser.getAttributeValueINS("val");
                if (value != null) {
                    // A spacing value that cannot be parsed becomes 0, while sz and szCs fall back
                    // to -1.
                    charSpacing = NumberParser.parseInt(value,
                            0);
                }
            } else if (parser.equalsName("sz")) {
                String value = parser.getAttributeValueINS("val");
                if (value != null) {
                    fontSize = NumberParser.parseInt(value, -1);
                }
            } else if (parser.equalsName("szCs")) {
                String value = parser.getAttributeValueINS("val");
                if (value != null) {
                    complexFontSize = NumberParser.parseInt(value, -1);
                }
            } else if (parser.equalsName("glow")) {
                if (effectList == null) {
                    effectList = new Vector();
                }
                effectList.add(new NodeListParser(parser, "glow"));
            } else if (parser.equalsName("shadow")) {
                if (effectList == null) {
                    effectList = new Vector();
                }
                effectList.add(new NodeListParser(parser, "shadow"));
            } else if (parser.equalsName("reflection")) {
                if (effectList == null) {
                    effectList = new Vector();
                }
                effectList.add(new NodeListParser(parser, "reflection"));
            } else if (parser.equalsName("textOutline")) {
                textOutline = new NodeListParser(parser, "textOutline");
            } else if (parser.equalsName("textFill")) {
                textFill = new NodeListParser(parser, "textFill");
                // Scans the children of textFill. Each recognised fill element replaces fillBlock,
                // so the last one wins, and textFill is then reset to position 0.
                while (!(textFill.next() == 3 && textFill.equalsName("textFill"))) {
                    if (textFill.getEventType() == 2) {
                        String childName = textFill.getNameINS();
                        if (isFillElement(childName)) {
                            fillBlock = new NodeListParser(textFill, textFill.getNameINS());
                        }
                    }
                }
                textFill.setPosition(0);
            } else if (parser.equalsName("props3d")) {
                props3d = new NodeListParser(parser, "props3d");
            }
        }
    }

    /**
     * Copies the spacing attributes by exact local name. Other attributes are ignored, and missing
     * ones keep earlier values.
     */
    private void readSpacing(XmlPullParser parser) {
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if ("before".equals(name)) {
                spaceBefore = value;
            } else if ("beforeAutospacing".equals(name)) {
                spaceBeforeAuto = value;
            } else if ("after".equals(name)) {
                spaceAfter = value;
            } else if ("afterAutospacing".equals(name)) {
                spaceAfterAuto = value;
            }
        }
    }

    /**
     * Accepts exactly the six fill element names, compared case-sensitively.
     */
    private boolean isFillElement(String name) {
        if ("noFill".equals(name) || "solidFill".equals(name) || "gradFill".equals(name)
                || "blipFill".equals(name) || "pattFill".equals(name) || "grpFill".equals(name)) {
            return true;
        }
        return false;
    }

    /**
     * Maps l, ctr, r and just to 1 to 4. Null or any other value leaves the WordArt alignment
     * untouched.
     */
    private void applyParagraphAlignment(WordArtShape wordArt) {
        if ("l".equals(alignment)) {
            wordArt.setAlignment(1);
        } else if ("ctr".equals(alignment)) {
            wordArt.setAlignment(2);
        } else if ("r".equals(alignment)) {
            wordArt.setAlignment(3);
        } else if ("just".equals(alignment)) {
            wordArt.setAlignment(4);
        }
    }

    /**
     * An explicit "l" gives 1 directly. A missing algn with a shape reads a short array from the
     * sheet, takes the value for key -329, and maps 0 to 3 onto 1 to 4, so a stored 2 gives 3; any
     * other value gives 1. ctr, r and just set 2 to 4, and anything else leaves alignment
     * unchanged.
     */
    private void applyAlignment(ShapeObject shape, WordArtShape wordArt) {
        if (alignAttr == null || "l".equals(alignAttr)) {
            int align = 1;
            if (alignAttr == null && shape != null) {
                Object object = shape.getCellObjectSheet().getValue(
                        50, 1);
                if (object != null && object instanceof short[]) {
                    align = StyleUtil.getValue((short[]) object, -329);
                    switch (align) {
                        case 0:
                            align = 1;
                            break;
                        case 1:
                            align = 2;
                            break;
                        case 2:
                            align = 3;
                            break;
                        case 3:
                            align = 4;
                            break;
                        default:
                            align = 1;
                            break;
                    }
                }
            }
            wordArt.setAlignment(align);
            return;
        }
        if ("ctr".equals(alignAttr)) {
            wordArt.setAlignment(2);
        } else if ("r".equals(alignAttr)) {
            wordArt.setAlignment(3);
        } else if ("just".equals(alignAttr)) {
            wordArt.setAlignment(4);
        }
    }

    /**
     * Vertical text, height normalisation and kerning are set first. Kerning is on only when kern
     * is exactly 10. The scale table is then chosen by kind.
     */
    private void applyVerticalAndStyle(WordArtShape wordArt) {
        boolean vertical = ("eaVert".equals(verticalType) || "wordArtVert".equals(verticalType));
        wordArt.setVertical(vertical);
        wordArt.setNormalizeHeight(normalizeHeight);
        wordArt.setKerning(kerning == 10);

        if (kind == 1) {
            applyVerticalScale(wordArt);
        } else {
            applyHorizontalScale(wordArt);
        }
    }

    /**
     * Exact spc values pick fixed scales: -360 gives 0.8 (0.95 with kern 10 and size 3600), -180
     * gives 0.9, 720 gives 1.2 and 1800 gives 1.5. Below -1000 gives 0.6, -999 to -361 gives 0.95
     * and above 1800 gives 1.7. Everything else, including the default 0, stays 1.0.
     */
    private void applyHorizontalScale(WordArtShape wordArt) {
        float xScale = 1.0f;// default 100%
        if (spacingRun == -360) {
            xScale = 0.8f;
            if (kerning == 10 && fontSizeHundredths == 3600) {
                xScale = 0.95f;
            }
        } else if (spacingRun == -180) {
            xScale = 0.9f;
        } else if (spacingRun == -1) {
            xScale = 1.0f;
        } else if (spacingRun == 720) {
            xScale = 1.2f;
        } else if (spacingRun == 1800) {
            xScale = 1.5f;
        } else if (spacingRun < -360) {
            if (spacingRun < -1000) {
                xScale = 0.6f;
            } else {
                xScale = 0.95f;
            }
        } else if (spacingRun > 1800) {
            xScale = 1.7f;
        }
        wordArt.setCharScale(xScale);
    }

    /**
     * Only the exact charSpacing values -72, -36, 144 and 360 change the scale, to 0.8, 0.9, 1.2
     * and 1.5. Any other value gives 1.0.
     */
    private void applyVerticalScale(WordArtShape wordArt) {
        float xScale = 1.0f; // default 100%
        if (charSpacing == -72) {
            xScale = 0.8f;
        } else if (charSpacing == -36) {
            xScale = 0.9f;
        } else if (charSpacing == 144) {
            xScale = 1.2f;
        } else if (charSpacing == 360) {
            xScale = 1.5f;
        }
        wordArt.setCharScale(xScale);
    }

    /**
     * Stores one run attribute by exact name. b, i and normalizeH are true only when the value
     * parses to 1, and unknown names are ignored.
     */
    private void applyRunAttribute(String name, String value) {
        if (name == null) {
            return;
        }
        if ("lang".equals(name)) {
            this.language = value;
        } else if ("altLang".equals(name)) {
            this.altLanguage = value;
        } else if ("sz".equals(name)) {
            this.fontSizeHundredths = NumberParser.parseInt(value, -1);
        } else if ("b".equals(name)) {
            this.boldRun = NumberParser.parseInt(value, -1) == 1;
        } else if ("i".equals(name)) {
            this.italicRun = NumberParser.parseInt(value, -1) == 1;
        } else if ("u".equals(name)) {
            this.underline = value;
        } else if ("strike".equals(name)) {
            this.strike = value;
        } else if ("kern".equals(name)) {
            this.kerning = NumberParser.parseInt(value, -1);
        } else if ("cap".equals(name)) {
            this.capitalization = value;
        } else if ("spc".equals(name)) {
            this.spacingRun = NumberParser.parseInt(value, -1);
        } else if ("normalizeH".equals(name)) {
            this.normalizeHeight = NumberParser.parseInt(value, -1) == 1;
        } else if ("baseline".equals(name)) {
            this.baseline = value;
        }
    }

    /**
     * 127000 EMU is 10 points, which is then multiplied by POINT_TO_PIXEL. The skip happens only
     * when width and height are both zero, so a zero width with a height is still applied.
     */
    public void applyBounds(ShapeObject shape) {
        if (emuWidth == 0 && emuHeight == 0) {
            return;
        }
        // EMU to points, then points to pixels
        float x1 = (float) emuX / 12700.0f * DlgUtility.POINT_TO_PIXEL;
        float y1 = (float) emuY / 12700.0f * DlgUtility.POINT_TO_PIXEL;
        shape.setStartEnd(x1, y1, x1 + (float) emuWidth / 12700.0f * DlgUtility.POINT_TO_PIXEL,
                y1 + (float) emuHeight / 12700.0f * DlgUtility.POINT_TO_PIXEL, true);
    }

    /**
     * Stores one pPr attribute by exact name. Numeric values fall back to -1, and flags are true
     * only for 1.
     */
    private void applyParagraphAttribute(String name, String value) {
        if (name == null) {
            return;
        }
        if ("marL".equals(name)) {
            marginLeft = NumberParser.parseInt(value, -1);
        } else if ("marR".equals(name)) {
            marginRight = NumberParser.parseInt(value, -1);
        } else if ("lvl".equals(name)) {
            level = NumberParser.parseInt(value, -1);
        } else if ("indent".equals(name)) {
            indent = NumberParser.parseInt(value, -1);
        } else if ("algn".equals(name)) {
            alignAttr = value;
        } else if ("defTabSz".equals(name)) {
            defaultTabSize = NumberParser.parseInt(value, -1);
        } else if ("rtl".equals(name)) {
            rtl = (NumberParser.parseInt(value, -1) == 1);
        } else if ("eaLnBrk".equals(name)) {
            eaLineBreak = (NumberParser.parseInt(value, -1) == 1);
        } else if ("fontAlgn".equals(name)) {
            fontAlign = value;
        } else if ("latinLnBrk".equals(name)) {
            latinLineBreak = (NumberParser.parseInt(value, -1) == 1);
        } else if ("hangingPunct".equals(name)) {
            hangingPunct = (NumberParser.parseInt(value, -1) == 1);
        }
    }

    /**
     * Set by applyToShape and passed to the fill readers. It is null until then.
     */
    private Relationships shapeContext;
    /**
     * Created on the first diagram found and keyed by the drawing id, boxed from the docPr value.
     */
    private HashMap diagramParts;
    private boolean hasPicture;
    private NodeListParser textPath;

    /**
     * Reads only the attributes of pPr. Its child elements are then seen by the caller's loop,
     * which ignores them.
     */
    private void readParagraphAttributes(XmlPullParser parser) {
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attributeName = parser.getAttributeName(i);
            String attributeValue = parser.getAttributeValue(i);
            applyParagraphAttribute(attributeName, attributeValue);
        }
    }

    /**
     * Serves both rPr and endParaRPr. It applies the element's attributes, then reads children up
     * to the end tag whose name matches the element it started on. The parser must be a KXmlParser
     * or a NodeListParser, since any other type fails the cast.
     */
    private void readRunPropertiesBlock(XmlPullParser parser) throws Exception {
        if (parsed) {
            return;
        }
        for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
            applyRunAttribute(parser.getAttributeName(i),
                    parser.getAttributeValue(i));
        }
        String endName = parser.getNameINS();
        while (!(parser.next() == 3 && parser.equalsName(endName))) {
            if (parser.getEventType() != 2) {
                continue;
            }

            if (parser.equalsName("ln")) {
                if (parser instanceof KXmlParser) {
                    this.lineOutline = new NodeListParser((KXmlParser) parser, "ln");
                } else {
                    this.lineOutline = new NodeListParser((NodeListParser) parser, "ln");
                }
            } else if (this.isFillElement(parser.getNameINS())) {
                if (parser instanceof KXmlParser) {
                    this.fillBlock = new NodeListParser(
                            (KXmlParser) parser, parser.getNameINS());
                } else {
                    this.fillBlock = new NodeListParser(
                            (NodeListParser) parser, parser.getNameINS());
                }
            } else if (parser.equalsName("effectLst")) {
                if (parser instanceof KXmlParser) {
                    effectStyle = new NodeListParser(
                            (KXmlParser) parser, "effectLst");
                } else {
                    effectStyle = new NodeListParser(
                            (NodeListParser) parser, "effectLst");
                }
            } else if (parser.equalsName("latin")) {
                // Only non-empty typefaces are kept, so an empty one leaves the previous or
                // default font in place.
                String s = parser.getAttributeValue("typeface");
                if (s != null && s.length() > 0) {
                    this.latinTypeface = s;
                }
            } else if (parser.equalsName("ea")) {
                String s = parser.getAttributeValue("typeface");
                if (s != null && s.length() > 0) {
                    this.eaTypeface = s;
                }
            }
        }
    }

    /**
     * Returns null when no diagram with a parsed id was read, and again after clear.
     */
    public HashMap getDiagramParts() {
        return this.diagramParts;
    }

    /**
     * True once any non-diagram graphicData contained a pic element.
     */
    public boolean hasPicture() {
        return this.hasPicture;
    }

    /**
     * The pict text path recorded by readRun. When it is non-null, createShape skips building
     * WordArt.
     */
    public NodeListParser getTextPath() {
        return this.textPath;
    }

    /**
     * The diagram map is emptied before it is dropped, so a map obtained earlier from
     * getDiagramParts is emptied as well. textBuilder becomes null, and any later read or
     * applyToShape then throws.
     */
    public void clear() {
        this.adjustValues = null;
        this.bevel3D = null;
        this.camera3D = null;
        this.effectStyle = null;
        this.fillBlock = null;
        this.lineOutline = null;
        this.textEffect = null;
        this.fillEffect = null;
        this.lineEffect = null;
        this.textOutline = null;
        this.textFill = null;
        this.props3d = null;
        this.textBuilder = null;
        if (this.diagramParts != null) {
            this.diagramParts.clear();
            this.diagramParts = null;
        }
    }
}
