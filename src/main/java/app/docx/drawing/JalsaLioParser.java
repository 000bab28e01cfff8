/*
 * Turns a diagram reference into drawing shapes. loadDiagram resolves the reference's dm, lo, qs
 * and cs relationship ids to part paths and builds a LayoutDefinition from them. It then either
 * prepares an empty container shape and opens a parser on the diagram's drawing part, or lays the
 * whole diagram out through JalsaLioBuilder. When a parser was opened, finishShapes must be called
 * next: it reads each sp element through parseShape, parseShapeProperties and parseTextTransform,
 * then copies the layout tree's fill, line and effect indices onto the container. The setters must
 * supply scale factors, the attribute map, the sheet builder and the style source before these
 * calls.
 */
package app.docx.drawing;

import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;

import app.numfmt.NumberParser;
import app.shape.line.CurveLine;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.shape.connector.PresetShape;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.sydarex.PackageParser;
import app.style.model.DrawingSink;
import app.drawing.reader.ObjectLayouter;
import jalsalio.layout.LayoutDefinition;
import jalsalio.layout.DiagramDataParser;
import jalsalio.layout.JalsaLioPoint;
import jalsalio.layout.JalsaLioUtils;
import app.office.color.BitFlags;

import java.awt.Color;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.kxml2.io.XmlPullParser;

public class JalsaLioParser {

    /**
     * Drawing context used to resolve paths, open parsers and reach the renderer; loadDiagram
     * returns null at once when it is null, as it is after the second constructor.
     */
    private DrawingContext owner;

    private DoorData document;

    /**
     * Receives text shapes with their pending runs, only when hostType is 28; it must be set
     * through setSheetBuilder before finishShapes reaches a txBody in that case.
     */
    private DrawingSink sheetBuilder;

    /**
     * Left true by loadDiagram only when the layout code is outside the fixed list and the drawing
     * part exists on disk; it decides whether shapes come from the drawing part or from
     * JalsaLioBuilder.
     */
    public boolean hasDrawingFile;

    /**
     * The value 28 sends text bodies through the renderer's parseBody and the sheet builder
     * instead of parseTextBodyWithSink.
     */
    private int hostType;

    /**
     * While this is non-null, loadDiagram resolves none of the four part paths, so no diagram is
     * built.
     */
    private PackageParser altSource;

    public HashMap attributeMap;

    /**
     * Parser on the drawing part, opened by loadDiagram; finishShapes reads it to the end of the
     * document and closes it.
     */
    public XmlPullParser parser;

    /**
     * Built in loadDiagram from the resolved part paths; finishShapes and parseShape read its
     * layout tree, so those need loadDiagram to have built it.
     */
    private LayoutDefinition diagramData;

    /**
     * Two divisors, x at index 0 and y at index 1, applied to every shape and text offset and
     * size; null means positions are used unscaled.
     */
    private float[] scaleFactors;

    private float[] childFactors;

    /**
     * Relationships of the drawing part, used when reading fills, theme defaults and text bodies
     * outside host type 28.
     */
    private Relationships drawingPart;

    /**
     * Relationships of the data part, handed to the builder and to parseBody for host type 28.
     */
    private Relationships dataPart;

    /**
     * Last path segment of the layout tree title without any '#' suffix; it selects the layout
     * code and the special cases for radial1 and cycle5.
     */
    private String layoutId;

    private DrawingReader styleSource;

    /**
     * Keeps the drawing context that loadDiagram needs.
     */
    public JalsaLioParser(DrawingContext drawingContext, DoorData doorData, int hostType) {
        this.owner = drawingContext;
        this.document = doorData;
        this.hostType = hostType;
    }

    /**
     * Keeps only the package parser; owner stays null, so loadDiagram returns null for instances
     * built this way.
     */
    public JalsaLioParser(PackageParser packageParser, DoorData doorData, int hostType) {
        this.altSource = packageParser;
        this.document = doorData;
        this.hostType = hostType;
    }

    /**
     * Reads the relationship attributes of the diagram element, builds diagramData, and returns
     * either an empty container to be filled by finishShapes or a fully built diagram. It returns
     * null when there is no data reference or when an exception is logged.
     */
    public ShapeObject loadDiagram(XmlPullParser xmlPullParser, Relationships resources) {
        if (this.owner == null) {
            return null;
        }
        String layoutPath = null;
        String dataPath = null;
        String quickStylePath = null;
        String colorsPath = null;
        String drawingPath = null;
        String dataRef = xmlPullParser.getAttributeValueINS("dm");
        if (dataRef != null && this.altSource == null) {
            dataPath = this.owner.resolveRelativePath(resources, dataRef, null, 0);
            this.dataPart = this.owner.readRelationshipsOf(dataPath);
            // The drawing part path is formed by replacing the last "data" with "drawing", so
            // "diagrams/data1.xml" becomes "diagrams/drawing1.xml"; a data path without "data"
            // makes lastIndexOf return -1 and substring throw.
            int lastIndexOf = dataPath.lastIndexOf("data");
            drawingPath = new StringBuilder(String.valueOf(dataPath.substring(0, lastIndexOf))).append("drawing").append(dataPath.substring(lastIndexOf + 4)).toString();
            this.drawingPart = this.owner.readRelationshipsOf(drawingPath);
        }
        String layoutRef = xmlPullParser.getAttributeValueINS("lo");
        if (layoutRef != null && this.altSource == null) {
            layoutPath = this.owner.resolveRelativePath(resources, layoutRef, null, 0);
        }
        String quickStyleRef = xmlPullParser.getAttributeValueINS("qs");
        if (quickStyleRef != null && this.altSource == null) {
            quickStylePath = this.owner.resolveRelativePath(resources, quickStyleRef, null, 0);
        }
        String colorsRef = xmlPullParser.getAttributeValueINS("cs");
        if (colorsRef != null && this.altSource == null) {
            colorsPath = this.owner.resolveRelativePath(resources, colorsRef, null, 0);
        }
        if (dataPath != null) {
            this.diagramData = new LayoutDefinition(this.owner, dataPath, layoutPath, colorsPath, quickStylePath, drawingPath, this.dataPart);
            String title = this.diagramData.getLayoutTree().title;
            // Character 47 is '/', so a title "a/b/radial1#2" gives "radial1#2" here, and the next
            // step trims it to "radial1".
            this.layoutId = title.substring(title.lastIndexOf(47) + 1);
            // The test is > 0, so a '#' in the first position is kept and not trimmed.
            if (this.layoutId.indexOf("#") > 0) {
                this.layoutId = this.layoutId.substring(0, this.layoutId.lastIndexOf("#"));
            }
            int layoutCode = JalsaLioUtils.mapNameToCode(this.layoutId);
            this.hasDrawingFile = true;
            // these layouts are always built from the layout definition, never from the drawing part
            if (layoutCode == 1 || layoutCode == 4 || layoutCode == 5 || layoutCode == 6 || layoutCode == 23 || layoutCode == 29 || layoutCode == 7 || layoutCode == 19 || layoutCode == 27 || layoutCode == 84 || layoutCode == 66 || layoutCode == 32 || layoutCode == 40 || layoutCode == 85 || layoutCode == 86) {
                this.hasDrawingFile = false;
            } else if (!new File(drawingPath).exists()) {
                this.hasDrawingFile = false;
            }
            // Any exception thrown from here on is logged and the method falls through to return
            // null.
            try {
                JalsaLioShape jalsaLioShape = null;
                // The container is only prepared here, with type -2; its children are read later
                // by finishShapes through this.parser, and it stays null if the parser cannot be
                // opened.
                if (this.hasDrawingFile) {
                    this.parser = this.owner.openXmlParser(drawingPath);
                    if (this.parser != null) {
                        jalsaLioShape = new JalsaLioShape(this.document);
                        DrawingUtils.initDrawingObject(jalsaLioShape, this.owner, false);
                        ObjectLayouter.extendShapeData(jalsaLioShape);
                        jalsaLioShape.setFirstPaint(true);
                        jalsaLioShape.setFcNeedBool(true);
                        jalsaLioShape.setJalsaLio_Type(-2);
                    }
                } else {
                    // Without a usable layout part, a layout bundled as a class-path resource
                    // named after layoutId is parsed instead; if no such resource exists,
                    // diagramData keeps whatever its constructor read.
                    if (layoutPath == null || !new File(layoutPath).exists()) {
                        InputStream resourceAsStream = getClass().getResourceAsStream(new StringBuilder("/g/l/g/d/a/a/").append(this.layoutId).append(".xml").toString());
                        if (resourceAsStream != null) {
                            this.diagramData.parseLayout(BitFlags.createParser(resourceAsStream));
                        }
                    }
                    // The theme is loaded on demand so the builder has one to resolve colors and
                    // styles from.
                    if (this.owner.getThemeSource().getTheme() == null) {
                        this.owner.getThemeSource().loadTheme(this.document.getBinder().getAttrTable());
                    }
                    // The builder gets the data relationships, the layout code as its stage, the
                    // attribute map and the style source before layout; release runs only after
                    // the result has been taken out.
                    JalsaLioBuilder builder = new JalsaLioBuilder(this.document, this.hostType);
                    builder.resources = this.dataPart;
                    builder.stage = layoutCode;
                    builder.setNodeTable(this.attributeMap);
                    builder.setHost(this.styleSource);
                    builder.layout(this.owner, this.diagramData);
                    jalsaLioShape = (JalsaLioShape) builder.getJalsaLio();
                    builder.release();
                }
                return jalsaLioShape;
            } catch (Exception e) {
                ObjectLayouter.logException(e);
            }
        }
        return null;
    }

    /**
     * Fills the container returned by loadDiagram from the drawing-part parser and then applies
     * container-wide attributes. It does nothing when no parser was opened or the container is
     * null.
     */
    public void finishShapes(JalsaLioShape jalsaLioShape) throws Exception {
        XmlPullParser xmlPullParser = this.parser;
        if (xmlPullParser != null && jalsaLioShape != null) {
            Color accentColor = accentColor(this.diagramData.getLayoutTree().category);
            Vector vector = new Vector();
            // Event 1 is END_DOCUMENT and 2 is START_TAG, so every sp start tag in the part is
            // handed to parseShape, which reads to its matching end tag.
            while (xmlPullParser.next() != 1) {
                if (xmlPullParser.getEventType() == 2 && xmlPullParser.equalsName("sp")) {
                    parseShape(xmlPullParser, jalsaLioShape, vector, accentColor);
                }
            }
            xmlPullParser.close();
            // The vector holds only the shapes that parseShape deferred, namely the radial1 center
            // shape and its text, so they are added after all other children.
            if (vector.size() > 0) {
                int size = vector.size();
                for (int index = 0; index < size; index++) {
                    jalsaLioShape.addObject((ISolidObject) vector.elementAt(index));
                }
            }
            DiagramDataParser layoutTree = this.diagramData.getLayoutTree();
            // In the layout tree -1 means unset, and only set indices overwrite the container's
            // attributes.
            if (layoutTree.bgFillIndex != -1) {
                jalsaLioShape.setFillAttLib(layoutTree.bgFillIndex);
            }
            if (layoutTree.lineWidth != -1) {
                jalsaLioShape.setLineAttLib(layoutTree.lineWidth);
            }
            if (layoutTree.lineColorIndex != -1) {
                jalsaLioShape.setLineOtherLib(layoutTree.lineColorIndex);
            }
            // Shadow and glow prefer the background index over the whole-diagram index, while
            // reflection prefers the whole-diagram index over the background one.
            int shadowIndex = layoutTree.bgShadowIndex != -1 ? layoutTree.bgShadowIndex : layoutTree.wholeShadowIndex;
            if (shadowIndex != -1) {
                jalsaLioShape.setShadowAttLib(shadowIndex);
            }
            int reflectionIndex = layoutTree.wholeReflectionIndex != -1 ? layoutTree.wholeReflectionIndex : layoutTree.bgReflectionIndex;
            if (reflectionIndex != -1) {
                jalsaLioShape.setReflectAttLib(reflectionIndex);
            }
            int glowIndex = layoutTree.bgGlowIndex != -1 ? layoutTree.bgGlowIndex : layoutTree.wholeGlowIndex;
            if (glowIndex != -1) {
                jalsaLioShape.setShineAttLib(glowIndex);
            }
        }
    }

    /**
     * Reads one sp element up to its end tag, building the geometry shape and an optional separate
     * text shape, then adds them to the container or defers them into the vector and applies style
     * references.
     */
    private void parseShape(XmlPullParser xmlPullParser, JalsaLioShape jalsaLioShape, Vector vector, Color color) throws Exception {
        String modelId = xmlPullParser.getAttributeValue("modelId");
        ShapeObject shape = null;
        ShapeObject textShape = null;
        // Attribute index slots, all unset (-1) at first: 0 holds the fill, 1 and 2 the line
        // references, 7 scene3d and 8 sp3d; the effects reader writes into the same array.
        int[] attrIndices = {-1, -1, -1, -1, -1, -1, -1, -1, -1};
        ThemeStyleCache styleCache = ThemeStyleCache.getInstance();
        // The style cache is a shared singleton, so it is cleared for each shape to keep one
        // shape's style from leaking into the next.
        styleCache.reset();
        int flagParam = -1;
        int cacheSelector = -1;
        int styleIndex = -1;
        boolean hasTextTransform = false;
        while (xmlPullParser.next() != 3 || !xmlPullParser.equalsName("sp")) {
            if (xmlPullParser.getEventType() == 2) {
                if (xmlPullParser.equalsName("spPr")) {
                    shape = parseShapeProperties(xmlPullParser, attrIndices, jalsaLioShape);
                    // A separate text shape is made only for shapes whose geometry is not a
                    // CurveLine; for CurveLine shapes, text goes onto the shape itself.
                    if (shape != null && !(shape.getShapeByPointer() instanceof CurveLine)) {
                        textShape = new ShapeObject(this.document, 1, 1, null, null);
                        DrawingUtils.initDrawingObject(textShape, this.owner, false);
                        ObjectLayouter.extendShapeData(textShape);
                        textShape.setFcNeedBool(true);
                        textShape.setFirstPaint(true);
                        textShape.setFCReadFlag(true);
                    }
                    continue;
                }
                if (xmlPullParser.equalsName("style")) {
                    cacheSelector = styleCache.resolveStyleIndex(xmlPullParser, this.owner, this.owner.strictNamespace);
                    flagParam = styleCache.getCacheSelector();
                    styleCache.applyThemeDefaults(this.owner, this.document.getBinder().getAttrTable(), this.drawingPart, attrIndices, cacheSelector, false);
                    // The fill style is resolved only when the selector reaches 42 when flagParam
                    // is 0, and 21 otherwise.
                    if (cacheSelector >= (flagParam == 0 ? 42 : 21)) {
                        styleIndex = styleCache.resolveFillStyle(this.owner, cacheSelector);
                    }
                    // When the category gave an accent color, slot 1 of the font reference data is
                    // overwritten with it.
                    if (color != null && styleCache.getFontRefData() != null) {
                        styleCache.getFontRefData()[1] = color;
                    }
                    continue;
                }
                if (xmlPullParser.equalsName("txBody")) {
                    // For host type 28 the first element of the returned list must be an Integer
                    // text attribute index; the text shape is preferred, and the geometry shape
                    // takes the text only when no text shape exists.
                    if (this.hostType == 28) {
                        ArrayList textAttributes = this.owner.getRenderer().parseBody(xmlPullParser, textShape, this.dataPart, cacheSelector, flagParam);
                        Vector paragraphs = this.owner.getRenderer().getPendingRuns();
                        if (textShape != null) {
                            textShape.setTextAttLib(((Integer) textAttributes.get(0)).intValue());
                            this.sheetBuilder.queueLinkedSolid(textShape, paragraphs);
                            continue;
                        }
                        if (shape != null) {
                            shape.setTextAttLib(((Integer) textAttributes.get(0)).intValue());
                            this.sheetBuilder.queueLinkedSolid(shape, paragraphs);
                        }
                        continue;
                    }
                    // Other hosts parse the text against the drawing part relationships, using the
                    // text shape when there is one.
                    this.owner.getRenderer().parseTextBodyWithSink(xmlPullParser, textShape != null ? textShape : shape, this.drawingPart, cacheSelector, flagParam, null);
                    continue;
                }
                // The text shape is added to the container only when a txXfrm was seen, since only
                // then has it been positioned.
                if (xmlPullParser.equalsName("txXfrm")) {
                    hasTextTransform = true;
                    parseTextTransform(textShape, xmlPullParser, jalsaLioShape, shape);
                }
            }
        }
        // An sp without spPr geometry adds nothing and skips the style application below.
        if (shape == null) {
            return;
        }
        // In radial1, the point whose presentation name is centerShape goes to the deferred
        // vector; every other shape is added at once.
        if ("radial1".equals(this.layoutId)) {
            JalsaLioPoint findPoint = this.diagramData.getLayoutTree().findPoint(modelId);
            if (findPoint != null && "centerShape".equals(findPoint.getPresName())) {
                vector.add(shape);
                // Object IDs are taken from each shape's column number after it has been placed in
                // a list.
                shape.setObjectID(shape.getColumnNumber());
                if (hasTextTransform && textShape != null) {
                    vector.add(textShape);
                    textShape.setObjectID(textShape.getColumnNumber());
                }
            } else {
                jalsaLioShape.addObject(shape);
                shape.setObjectID(shape.getColumnNumber());
                if (hasTextTransform && textShape != null) {
                    jalsaLioShape.addObject(textShape);
                    textShape.setObjectID(textShape.getColumnNumber());
                }
            }
        } else {
            jalsaLioShape.addObject(shape);
            shape.setObjectID(shape.getColumnNumber());
            if (hasTextTransform && textShape != null) {
                jalsaLioShape.addObject(textShape);
                textShape.setObjectID(textShape.getColumnNumber());
            }
        }
        DrawingUtils.applyStyleRefs(this.owner, shape, flagParam, cacheSelector, styleIndex, attrIndices);
        // When there is no style element and neither an explicit fill nor a line was read, both
        // fill and line are hidden.
        if (flagParam == -1 && attrIndices[0] == -1 && attrIndices[1] == -1) {
            shape.setFillAttLib(CellAttributes3.setFillVisible(shape.getShareAttLib(), shape.getFillAttRow(), shape.getFillAttLib(), false));
            shape.setLineOtherLib(CellAttributes3.setFillVisible(shape.getShareAttLib(), shape.getFillAttRow(), shape.getLineOtherLib(), false));
        }
    }

    /**
     * Reads an spPr element to its end tag and returns the geometry shape, or null when it has no
     * prstGeom or custGeom. Fill, line and effect indices go into attrIndices, and the shape is
     * placed relative to the container.
     */
    private ShapeObject parseShapeProperties(XmlPullParser xmlPullParser, int[] attrIndices, JalsaLioShape jalsaLioShape) throws Exception {
        ShapeObject shape = null;
        boolean flipV = false;
        boolean flipH = false;
        float rotation = 0.0f;
        int offsetX = 0;
        int offsetY = 0;
        int width = 0;
        int height = 0;
        ArrayList adjustValues = new ArrayList();
        ThemeStyleCache styleCache = ThemeStyleCache.getInstance();
        while (xmlPullParser.next() != 3 || !xmlPullParser.equalsName("spPr")) {
            if (xmlPullParser.getEventType() == 2) {
                if (xmlPullParser.equalsName("xfrm")) {
                    flipH = NumberParser.parseInt(xmlPullParser.getAttributeValue("flipH"), 0) == 1;
                    flipV = NumberParser.parseInt(xmlPullParser.getAttributeValue("flipV"), 0) == 1;
                    // Rotation is in 60000ths of a degree, as in OOXML, and is converted to
                    // degrees below.
                    rotation = NumberParser.parseInt(xmlPullParser.getAttributeValue("rot"), 0);
                    while (xmlPullParser.next() != 3 || !xmlPullParser.equalsName("xfrm")) {
                        if (xmlPullParser.getEventType() == 2) {
                            if (xmlPullParser.equalsName("off")) {
                                offsetX = NumberParser.parseInt(xmlPullParser.getAttributeValue("x"), 0);
                                offsetY = NumberParser.parseInt(xmlPullParser.getAttributeValue("y"), 0);
                                continue;
                            }
                            if (xmlPullParser.equalsName("ext")) {
                                width = NumberParser.parseInt(xmlPullParser.getAttributeValue("cx"), 0);
                                height = NumberParser.parseInt(xmlPullParser.getAttributeValue("cy"), 0);
                            }
                        }
                    }
                } else if (xmlPullParser.equalsName("prstGeom")) {
                    int needsSpecialAdjust = 0;
                    int needsRangeAdjust = 0;
                    int shapeType = DrawingUtils.presetToShapeType(xmlPullParser.getAttributeValue("prst"));
                    // Shape types 61 to 63, 106, and 41 to 52 take their adjust values through
                    // computeSpecialAdjust; all other types use computeAdjustValues with the size
                    // read from xfrm.
                    if (shapeType >= 61 && shapeType <= 63 || shapeType == 106) {
                        needsSpecialAdjust = 1;
                    } else if (shapeType >= 41 && shapeType <= 52) {
                        needsRangeAdjust = 1;
                    }
                    shape = new ShapeObject(this.document, 1, shapeType, null, null);
                    while (xmlPullParser.next() != 3 || !xmlPullParser.equalsName("prstGeom")) {
                        if (xmlPullParser.getEventType() == 2 && xmlPullParser.equalsName("gd")) {
                            String attributeValue = xmlPullParser.getAttributeValue("fmla");
                            // A formula "val 25000" is stored as "25000"; other formulas are
                            // stored unchanged, and a missing fmla adds null.
                            if (attributeValue != null && attributeValue.startsWith("val ")) {
                                attributeValue = attributeValue.substring(4);
                            }
                            adjustValues.add(attributeValue);
                        }
                    }
                    if (needsSpecialAdjust == 0 && needsRangeAdjust == 0) {
                        // Width and height come from an xfrm that precedes prstGeom in the element
                        // order; otherwise they are still 0 here.
                        DrawingUtils.computeAdjustValues((PresetShape) shape.getShapeByPointer(), shapeType, width, height, adjustValues);
                    } else {
                        DrawingUtils.computeSpecialAdjust(shape, adjustValues, width, height);
                    }
                } else if (xmlPullParser.equalsName("custGeom")) {
                    // In cycle5 the custom path is not read, and a plain shape of type 1 stands in
                    // for the whole custGeom.
                    if (!"cycle5".equals(this.layoutId)) {
                        shape = new ShapeObject(this.document, 1, 0, null, null);
                        float[] pathSize = null;
                        CurveLine curveLine = (CurveLine) shape.getShapeByPointer();
                        curveLine.setISheet(this.document);
                        while (xmlPullParser.next() != 3 || !xmlPullParser.equalsName("custGeom")) {
                            if (xmlPullParser.getEventType() == 2 && xmlPullParser.equalsName("pathLst")) {
                                pathSize = DrawingUtils.readPathList(xmlPullParser, curveLine);
                            }
                        }
                        curveLine.setLineType(0);
                        if (pathSize != null) {
                            // The path is scaled from its declared size to the offset box read
                            // from xfrm; pathSize is null when no pathLst was found.
                            DrawingUtils.scalePath(curveLine, new int[]{offsetX, offsetY, width, height}, pathSize[0], pathSize[1]);
                        }
                    } else {
                        shape = new ShapeObject(this.document, 1, 1, null, null);
                    }
                }
                // This check runs for every start tag, including xfrm, prstGeom and custGeom after
                // their loops, which match none of the names and fall through.
                if (!xmlPullParser.equalsName("noFill") && !xmlPullParser.equalsName("solidFill") && !xmlPullParser.equalsName("gradFill") && !xmlPullParser.equalsName("blipFill") && !xmlPullParser.equalsName("pattFill")) {
                    if (xmlPullParser.equalsName("ln")) {
                        // The fill-suppressed flag is raised only while the line is read and is
                        // lowered right after.
                        styleCache.setFillSuppressed(true);
                        int[] lineRefs = DrawingUtils.readLine(xmlPullParser, shape, this.document.getBinder().getAttrTable(), 268435483, -1, 268435479, -1, this.owner, null, -1, true);
                        if (lineRefs != null) {
                            attrIndices[1] = lineRefs[0];
                            attrIndices[2] = lineRefs[1];
                        }
                        styleCache.setFillSuppressed(false);
                    } else if (xmlPullParser.equalsName("effectLst")) {
                        this.owner.getSecurityContext().getShapeWriter().readEffectsInto(xmlPullParser, this.document.getBinder().getAttrTable(), attrIndices, null, -1, true, false, false);
                    } else if (xmlPullParser.equalsName("scene3d")) {
                        attrIndices[7] = DrawingUtils.readScene3d(xmlPullParser, null, this.document.getBinder().getAttrTable(), 268435480, -1);
                    } else if (xmlPullParser.equalsName("sp3d")) {
                        attrIndices[8] = DrawingUtils.parseShape3d(xmlPullParser, null, this.document.getBinder().getAttrTable(), 268435480, -1, this.owner, null, -1, true);
                    } else if (xmlPullParser.equalsName("extLst")) {
                        xmlPullParser.skipSubTree();
                    }
                } else {
                    // Any of the five fill elements sets slot 0, with the line-suppressed flag
                    // raised only during the read.
                    styleCache.setLineSuppressed(true);
                    attrIndices[0] = DrawingUtils.readFill(this.document.getBinder().getAttrTable(), 268435479, -1, this.owner, xmlPullParser, this.drawingPart, null, null, -1, true, true);
                    styleCache.setLineSuppressed(false);
                }
            }
        }
        if (shape != null) {
            DrawingUtils.initDrawingObject(shape, this.owner, false);
            ObjectLayouter.extendShapeData(shape);
            shape.setFcNeedBool(true);
            shape.setFirstPaint(true);
            shape.setFCReadFlag(true);
            // When exactly one axis is flipped, the rotation is mirrored: rot 5400000 (90°) with
            // only flipH becomes 16200000, or 270°.
            if (flipH ^ flipV) {
                rotation = 21600000.0f - rotation;
            }
            float angle = rotation / 60000.0f;
            shape.setHorizontalFlip(flipH);
            shape.setVerticalFlip(flipV);
            shape.setRotateAngle(angle);
            // EMU to pixels
            float x = offsetX * DlgUtility.POINT_TO_PIXEL / 12700.0f;
            float y = offsetY * DlgUtility.POINT_TO_PIXEL / 12700.0f;
            float shapeWidth = width * DlgUtility.POINT_TO_PIXEL / 12700.0f;
            float shapeHeight = height * DlgUtility.POINT_TO_PIXEL / 12700.0f;
            float originX = 0.0f;
            float originY = 0.0f;
            if (jalsaLioShape != null) {
                originX = jalsaLioShape.getX();
                originY = jalsaLioShape.getY();
            }
            // Scaled offsets and sizes are added to the container origin, so with factor 2 an
            // offset of 100 px lands 50 px from it.
            if (this.scaleFactors != null) {
                shape.setStartEnd(originX + x / this.scaleFactors[0], originY + y / this.scaleFactors[1], originX + (x + shapeWidth) / this.scaleFactors[0], originY + (y + shapeHeight) / this.scaleFactors[1], true);
            } else {
                shape.setStartEnd(originX + x, originY + y, originX + x + shapeWidth, originY + y + shapeHeight, true);
            }
            // Shape type 19 gets its collected guide values applied after it is placed.
            if (shape.getShapeType() == 19) {
                DrawingUtils.applyGuides(adjustValues, shape);
            }
        }
        return shape;
    }

    /**
     * Positions the text shape from a txXfrm element, combining its flips and rotation with those
     * of the geometry shape. With no text shape it returns at once, and the caller's loop steps
     * over the element's children.
     */
    private void parseTextTransform(ShapeObject shapeObject, XmlPullParser xmlPullParser, JalsaLioShape jalsaLioShape, ShapeObject sourceShape) throws Exception {
        if (shapeObject == null) {
            return;
        }
        int offsetX = 0;
        int offsetY = 0;
        int width = 0;
        int height = 0;
        boolean flipH = NumberParser.parseInt(xmlPullParser.getAttributeValue("flipH"), 0) == 1;
        boolean flipV = NumberParser.parseInt(xmlPullParser.getAttributeValue("flipV"), 0) == 1;
        float rotation = NumberParser.parseInt(xmlPullParser.getAttributeValue("rot"), 0);
        while (xmlPullParser.next() != 3 || !xmlPullParser.equalsName("txXfrm")) {
            if (xmlPullParser.getEventType() == 2) {
                if (xmlPullParser.equalsName("off")) {
                    offsetX = NumberParser.parseInt(xmlPullParser.getAttributeValue("x"), 0);
                    offsetY = NumberParser.parseInt(xmlPullParser.getAttributeValue("y"), 0);
                    continue;
                }
                if (xmlPullParser.equalsName("ext")) {
                    width = NumberParser.parseInt(xmlPullParser.getAttributeValue("cx"), 0);
                    height = NumberParser.parseInt(xmlPullParser.getAttributeValue("cy"), 0);
                }
            }
        }
        float angle;
        if (sourceShape != null) {
            // Each source flip toggles the text flip, so a text transform with flipH inside a
            // flipH shape ends up unflipped.
            flipH = sourceShape.isHorizontalFlip() ? !flipH : flipH;
            flipV = sourceShape.isVerticalFlip() ? !flipV : flipV;
            if (flipH ^ flipV) {
                rotation = 21600000.0f - rotation;
            }
            // The rotation, mirrored if only one combined flip remains, is added to the geometry
            // shape's angle in degrees.
            angle = rotation / 60000.0f + sourceShape.getRotateAngle();
        } else {
            if (flipH ^ flipV) {
                rotation = 21600000.0f - rotation;
            }
            angle = rotation / 60000.0f;
        }
        shapeObject.setHorizontalFlip(flipH);
        shapeObject.setVerticalFlip(flipV);
        shapeObject.setRotateAngle(angle);
        // Same EMU-to-pixel conversion and container-relative scaling as in parseShapeProperties.
        float x = offsetX * DlgUtility.POINT_TO_PIXEL / 12700.0f;
        float y = offsetY * DlgUtility.POINT_TO_PIXEL / 12700.0f;
        float textWidth = width * DlgUtility.POINT_TO_PIXEL / 12700.0f;
        float textHeight = height * DlgUtility.POINT_TO_PIXEL / 12700.0f;
        float originX = 0.0f;
        float originY = 0.0f;
        if (jalsaLioShape != null) {
            originX = jalsaLioShape.getX();
            originY = jalsaLioShape.getY();
        }
        if (this.scaleFactors != null) {
            shapeObject.setStartEnd(originX + x / this.scaleFactors[0], originY + y / this.scaleFactors[1], originX + (x + textWidth) / this.scaleFactors[0], originY + (y + textHeight) / this.scaleFactors[1], true);
        } else {
            shapeObject.setStartEnd(originX + x, originY + y, originX + x + textWidth, originY + y + textHeight, true);
        }
    }

    /**
     * Takes the last path segment of the category and strips any '#' suffix; any of accent0_1 to
     * accent6_1 gives black, and any other name gives null.
     */
    private Color accentColor(String path) {
        if (path == null) {
            return null;
        }
        String name = path.substring(path.lastIndexOf("/") + 1);
        if (name.indexOf("#") != -1) {
            name = name.substring(0, name.lastIndexOf("#"));
        }
        if ("accent0_1".equalsIgnoreCase(name) || "accent1_1".equalsIgnoreCase(name) || "accent2_1".equalsIgnoreCase(name) || "accent3_1".equalsIgnoreCase(name) || "accent4_1".equalsIgnoreCase(name) || "accent5_1".equalsIgnoreCase(name) || "accent6_1".equalsIgnoreCase(name)) {
            return new Color(0, 0, 0);
        }
        if (!"accent0_2".equalsIgnoreCase(name)) {
            return null;
        }
        new Color(68, 84, 106);
        return null;
    }

    /**
     * Expects x at index 0 and y at index 1; set before finishShapes, since both parse methods
     * divide by them.
     */
    public void setScaleFactors(float[] factors) {
        this.scaleFactors = factors;
    }

    public void setChildFactors(float[] factors) {
        this.childFactors = factors;
    }

    /**
     * The map is handed to JalsaLioBuilder as its node table when loadDiagram builds the layout
     * itself.
     */
    public void setAttributeMap(HashMap hashMap) {
        this.attributeMap = hashMap;
    }

    /**
     * Required before finishShapes for host type 28, where text shapes are queued on this sink.
     */
    public void setSheetBuilder(DrawingSink drawingSink) {
        this.sheetBuilder = drawingSink;
    }

    /**
     * Passed to JalsaLioBuilder as its host when loadDiagram builds the layout itself.
     */
    public void setStyleSource(DrawingReader drawingReader) {
        this.styleSource = drawingReader;
    }
}
