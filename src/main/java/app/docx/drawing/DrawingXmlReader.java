package app.docx.drawing;

import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.CellReferenceParser;
import game.commonkit.DlgUtility;
import game.commonkit.DocumentFileKit;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.image.ImageUtils;
import emo.doors.DoorData;
import emo.graphics.wordart.WordArtShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;

import app.attrs.RowSpanElement;
import app.chart.data.ChartObject;
import app.hyperlink.dialog.BorderState;
import app.numfmt.NumberParser;
import app.doors.model.ObjectLink;
import app.doors.model.ViewHandle;
import app.editor.input.TextContent;
import app.style2.WpDocument;
import emo.doors.CellRange;
import app.format2.PictureObject;
import app.shape.ole.OleObject2;
import app.export.html.ColorParser;
import app.export.biff.CellStore;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.office.ooxml.SlideTextParser;
import ooxml.chart.ChartDocument;
import app.sheet.filter3.PartContext;
import app.drawing.reader.AnchorGeometry;
import app.drawing.reader.ObjectLayouter;
import app.listformat.ShapeAttributes;
import app.shape.connector.ConnectorShape2;
import app.shape.connector.PresetShape;
import app.shape.line.CurveLine;
import app.shape.edit.ShapeEditor;
import app.shape.edit.ShapeTransforms;
import app.shape.edit.ShapeUtils;
import app.shape.GroupShape;
import app.shape.GroupShape2;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.NumberToken;
import app.names.LinkRange;
import app.chart.interaction.SheetShapeModel;
import app.sheet.view.RangeView;
import app.value.CellValue;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.XmlPullParser;

/**
 * One reader serves one sheet at a time, and its shape maps build up across every part it reads
 * until clearCaches or release empties them. The element parsers share the transform fields, so
 * they depend on the start-tag order of a single pass and must not run interleaved.
 */
public class DrawingXmlReader {
    /**
     * Target sheet for shapes outside chart mode. initialize and setSheet compare the incoming
     * sheet with this one by equals to decide whether the document copy and render cache must be
     * rebuilt.
     */
    private SheetContent sheet;
    /**
     * Copy taken from sheet.copy(). Every ShapeObject, TextContent, link and view built here is
     * created against it, and its item tables are edited directly when comment data, picture data
     * or camera links are replaced.
     */
    private DoorData document;
    /**
     * Relationships of the part being parsed, used to resolve r:id values for hyperlinks, images,
     * charts and QR codes. parseAnchor swaps in a chart's own relationships while that chart's
     * drawing is read, then puts the saved value back.
     */
    private Relationships partContext;
    /**
     * True while a chart's user-shape drawing is parsed. Then new shapes go to chartSheet's chart
     * model, anchors are read from the float array, and anchors smaller than a pixel are kept
     * instead of skipped.
     */
    public boolean chartMode;

    public DrawingContext host;
    /**
     * Render cache built on the document copy and registered with the host renderer under the
     * sheet. It is recreated only on first use or when the sheet changes.
     */
    private WpDocument renderCache;
    /**
     * Object id to every shape built by the anchor pass, groups included. parseAnchors and
     * parseGroup look up connector start and end ids here.
     */
    private HashMap createdShapes = new HashMap();
    /**
     * Object id to each shape read by loadDrawing. It stays null until that method reads a shape,
     * and the element parsers consult it inside AlternateContent to skip elements whose id was
     * already loaded.
     */
    private HashMap preexistingShapes;
    /**
     * Connector shape to {startId, startIdx, endId, endIdx} as read from stCxn and endCxn. The ids
     * are turned into column numbers once the whole part has been read, because a connector may
     * come before the shapes it joins.
     */
    public HashMap connectorLinks = new HashMap();
    /**
     * Chart whose model receives shapes in chart mode. parseAnchor sets it for each chart drawing
     * it recurses into and restores the previous chart afterwards.
     */
    public ChartObject chartSheet;
    /**
     * Set when a chart drawing is read for a chart sheet (mode 1), so that relative and
     * absolute-size anchors scale against the fixed 957 x 579 point page. It is cleared when the
     * chart belongs to an embedded shape.
     */
    private boolean usesPageScale;
    /**
     * Width and height multipliers applied to relative chart anchors when the page scale is not
     * used. They are read only when not null and when the host's docType differs from 27.
     */
    public float[] pageScale;
    /**
     * Drawing path of the last chart read by parseGraphicFrame. parseAnchor consumes it and sets
     * it to null before recursing, so the chart's user shapes are parsed once.
     */
    private String pendingChartPath;
    /**
     * Chart to drawing path for charts found inside groups (mode 3). Several can appear under one
     * anchor, so they are queued here and handled together by parseAnchor, which then clears the
     * map.
     */
    private HashMap chartPaths = new HashMap();
    /**
     * Legacy shape reader, created on first use and then reused. Later calls only give it the new
     * base path, workbook and relationships, so the part context and settings from the first call
     * remain.
     */
    private ShapeContext shapeParser;
    /**
     * Diagram shapes that have no separate drawing file. diagramGroups and diagramHelpers are
     * parallel lists for diagrams that do have one, holding the shape and its JalsaLioParser at
     * the same index.
     */
    private List diagrams;
    private List diagramGroups;
    private List diagramHelpers;
    /**
     * Set by parseGroupProperties for a top-level group whose child box is under one pixel in
     * every value: {chOffX, chOffY, chExtX, chExtY, offX, offY, extX, extY} in pixels, with a zero
     * child extent stored as 1. applyTransform uses it to map such fractional child coordinates
     * into the group frame, and parseAnchor clears it after each top-level group.
     */
    private float[] groupTransform;
    /**
     * Last xfrm off and ext as {x, y, cx, cy} in raw EMUs. An off element always allocates a fresh
     * array, while ext allocates one only when none exists.
     */
    private int[] frameBox;
    /**
     * Last xfrm chOff and chExt as {x, y, cx, cy} in raw EMUs. Only groups use it, through
     * parseGroupProperties and the even modes of applyTransform.
     */
    private int[] childBox;
    /**
     * {flipH, flipV} from the last xfrm. Null means neither attribute was present, which
     * applyTransform reads as no flip.
     */
    private boolean[] flips;
    /**
     * Last xfrm rot in 60000ths of a degree. applyTransform mirrors and wraps it in place before
     * converting it to degrees.
     */
    private int rotation;
    /**
     * Width and height of the first path of the last custGeom, taken only when that path is
     * stroked. They are used to scale path coordinates into the frame, and are 0 when absent.
     */
    private float pathWidth;
    private float pathHeight;
    /**
     * Set by parseOrganizationData when a shape carries the custom organization flag. parseGroup
     * then treats that shape as a style source for the group instead of a child.
     */
    private boolean isOrganization;
    /**
     * Set by parseGroupProperties for a group marked as an organization chart. parseGroup then
     * builds a JalsaLioShape and clears the flag.
     */
    private boolean organizeGroup;
    /**
     * True only while parseAnchor reads a top-level cxnSp, so parsePresetGeometry maps preset code
     * 20 to 32. Connectors inside groups do not set it.
     */
    private boolean inConnector;
    /**
     * Auto-layout choice for the organization group being read. It defaults to on when the marker
     * is seen and is turned off by autoLayout="0".
     */
    private boolean autoLayout;
    /**
     * Adjust formulas from the last prstGeom's gd elements, kept in document order with a leading
     * "val " removed.
     */
    private ArrayList presetGuides;
    /**
     * Adjust values computed from presetGuides for the last preset geometry. Connectors pass them
     * on through applyConnectorStyle.
     */
    private int[] presetAdjust;
    /**
     * True while parseAnchor or an element parser runs under parseAnchor's or parseGroup's
     * AlternateContent branch. It enables the checks that skip elements whose id is already in
     * preexistingShapes.
     */
    private boolean inAlternateContent;
    /**
     * Image path to image info, so pictures that point to the same file reuse the first load's
     * info. It is created lazily and dropped by clearCaches and release.
     */
    private HashMap imageCache;
    /**
     * Set by parseAnchor for a oneCellAnchor and read after the child shape is built, to decide
     * whether the shape adjusts with the sheet.
     */
    private boolean isOneCellAnchor;
    /**
     * Set to true only for the duration of loadPictures' pass.
     */
    private boolean isPictureRefresh;

    /**
     * Complete setup through initialize, so a new reader and a reused one get the document copy,
     * relationships and render cache the same way.
     */
    public DrawingXmlReader(SheetContent sheet, Relationships partContext, DrawingContext host) {
        initialize(sheet, partContext, host);
    }

    /**
     * Prepares the reader for a new part. The document copy, relationships and host are always
     * replaced, but a render cache is created and registered only on first use or when a different
     * sheet is given. chartPaths is emptied so charts queued from an earlier part are not parsed
     * again.
     */
    public void initialize(SheetContent sheet, Relationships partContext, DrawingContext host) {
        document = sheet.copy();
        this.partContext = partContext;
        this.host = host;

        if (renderCache == null || !sheet.equals(this.sheet)) {
            renderCache = new WpDocument(document, 12);
            host.getRenderer().register(sheet, renderCache);
        }

        this.sheet = sheet;
        chartPaths.clear();
    }

    /**
     * Lighter setup that leaves partContext and renderCache null. initialize supplies both before
     * any relationship-dependent parsing.
     */
    public DrawingXmlReader(SheetContent sheet, DrawingContext host) {
        this.sheet = sheet;
        this.document = sheet.copy();
        this.host = host;
    }

    /**
     * Changes the target sheet and rebuilds the document copy and render cache only when the sheet
     * differs by equals. Calling it again with the same sheet does nothing. parsePictureWithMap
     * calls it for each matched picture whose cell value names a sheet.
     */
    public void setSheet(SheetContent sheet) {
        if (!sheet.equals(this.sheet)) {
            this.sheet = sheet;
            document = sheet.copy();
            renderCache = new WpDocument(document, 12);
            host.getRenderer().register(sheet, renderCache);
        }
    }

    /**
     * Reads a header/footer drawing part with the legacy shape reader and returns an 18-slot array
     * keyed by each shape's id attribute. Slots with no matching shape stay null, and null is
     * returned when the part cannot be opened. Parse errors propagate to the caller.
     */
    public ShapeObject[] readHeaderFooterShapes(String partName, PartContext context) throws Exception {
        XmlPullParser parser = host.openXmlParser(partName);
        if (parser == null) {
            return null;
        }

        // The first call creates the reader with settings and part context. Later calls only
        // rebase path, workbook and relationships, so the context given here is ignored once a
        // reader exists.
        if (shapeParser == null) {
            shapeParser = new ShapeContext(partName, host);
            shapeParser.setWorkbook(sheet);
            shapeParser.setPartContext(context);
            shapeParser.setRelationships(host.readRelationshipsOf(partName));
            shapeParser.setSettings(host.getSettings().getDefaults());
        } else {
            shapeParser.setBasePath(partName);
            shapeParser.setWorkbook(sheet);
            shapeParser.setRelationships(host.readRelationshipsOf(partName));
        }

        HashMap imageCache = null;
        if (shapeParser.imageMap != null) {
            imageCache = (HashMap) shapeParser.imageMap.clone();
            shapeParser.imageMap.clear();
        }

        // Slots: left/center/right header and footer, then the even-page and first-page variants.
        ShapeObject[] slots = new ShapeObject[18];

        // Loops until END_DOCUMENT (1). Only START_TAG (2) events for shape elements are passed to
        // readShape, and shapetype definitions are not read.
        while (parser.next() != 1) {
            if (parser.getEventType() == 2 && ShapeContext.isShapeTag(parser.getNameINS(), true)
                    && !parser.equalsName("shapetype")) {
                // The raw id attribute is both the shape's new name and the slot key below. A
                // missing id gives a null name, and the equalsIgnoreCase calls then throw, which
                // ends the method.
                String name = parser.getAttributeValue("id");
                ShapeObject shape = shapeParser.readShape(parser, false, 27, false);
                if (shape == null) {
                    continue;
                }

                // A shape that received a column number was added to the sheet's shape model by
                // readShape. It is removed again so it is held only through the returned array.
                if (shape.getColumnNumber() >= 0) {
                    ((SheetShapeModel) sheet.getShapeModel()).removeObject(shape, 0);
                }

                shape.setFCReadFlag(false);
                shape.setName(name);

                // An id matching none of the 18 names leaves the shape out of the result, and a
                // repeated id overwrites the earlier shape in its slot. Matching ignores case, so
                // "lh" and "LH" land in slot 0.
                if (name.equalsIgnoreCase("LH")) {
                    slots[0] = shape;
                } else if (name.equalsIgnoreCase("CH")) {
                    slots[1] = shape;
                } else if (name.equalsIgnoreCase("RH")) {
                    slots[2] = shape;
                } else if (name.equalsIgnoreCase("LF")) {
                    slots[3] = shape;
                } else if (name.equalsIgnoreCase("CF")) {
                    slots[4] = shape;
                } else if (name.equalsIgnoreCase("RF")) {
                    slots[5] = shape;
                } else if (name.equalsIgnoreCase("LHEVEN")) {
                    slots[6] = shape;
                } else if (name.equalsIgnoreCase("CHEVEN")) {
                    slots[7] = shape;
                } else if (name.equalsIgnoreCase("RHEVEN")) {
                    slots[8] = shape;
                } else if (name.equalsIgnoreCase("LFEVEN")) {
                    slots[9] = shape;
                } else if (name.equalsIgnoreCase("CFEVEN")) {
                    slots[10] = shape;
                } else if (name.equalsIgnoreCase("RFEVEN")) {
                    slots[11] = shape;
                } else if (name.equalsIgnoreCase("LHFIRST")) {
                    slots[12] = shape;
                } else if (name.equalsIgnoreCase("CHFIRST")) {
                    slots[13] = shape;
                } else if (name.equalsIgnoreCase("RHFIRST")) {
                    slots[14] = shape;
                } else if (name.equalsIgnoreCase("LFFIRST")) {
                    slots[15] = shape;
                } else if (name.equalsIgnoreCase("CFFIRST")) {
                    slots[16] = shape;
                } else if (name.equalsIgnoreCase("RFFIRST")) {
                    slots[17] = shape;
                }
            }
        }

        parser.close();
        // The map is restored only when one existed before the pass. Otherwise the map built
        // during this pass is kept.
        if (imageCache != null) {
            shapeParser.imageMap = imageCache;
        }

        return slots;
    }

    /**
     * Resolves a legacyDrawing spid attribute to a shape read earlier by loadDrawing, using the id
     * that ColorParser.parseSuffixIndex derives from it. Returns null when loadDrawing has not yet
     * stored any shape or the id is unknown.
     */
    private ShapeObject findShapeBySpid(XmlPullParser parser) {
        int shapeId = ColorParser.parseSuffixIndex(null, parser.getAttributeValue("spid"));
        if (preexistingShapes != null) {
            return (ShapeObject) preexistingShapes.get(shapeId);
        }

        return null;
    }

    /**
     * Reads a legacy drawing part and an optional comments file in three steps. First, each shape
     * is built through shapeParser, stored in preexistingShapes and tagged in the host's
     * anchor-kind map, and comment objects are indexed by cell. Second, each indexed comment gets
     * its text from the comments XML. Third, rule entries for connector shapes become host
     * connectorTargets. flag turns the reader's strict mode on or off.
     */
    public void loadDrawing(PartContext context, String path, String commentPath, CellStore cellStore, boolean flag) {
        XmlPullParser parser = host.openXmlParser(path);
        if (parser == null) {
            return;
        }

        if (shapeParser == null) {
            shapeParser = new ShapeContext(path, host);
            shapeParser.setWorkbook(sheet);
            shapeParser.setPartContext(context);
            shapeParser.setRelationships(host.readRelationshipsOf(path));
            shapeParser.setSettings(host.getSettings().getDefaults());
            shapeParser.setStrict(flag);
        } else {
            shapeParser.setBasePath(path);
            shapeParser.setWorkbook(sheet);
            shapeParser.setRelationships(host.readRelationshipsOf(path));
            shapeParser.setStrict(flag);
        }

        HashMap map = null;
        HashMap map1 = new HashMap();

        try {
            while (parser.next() != 1) {
                if (parser.getEventType() == 2) {
                    if (ShapeContext.isShapeTag(parser.getNameINS(), true) && !"SHAPETYPE".equalsIgnoreCase(parser.getNameINS())) {
                        ShapeObject k1 = shapeParser.readShape(parser, false, 27, false);
                        if (host.shapeMaps.anchorKinds == null) {
                            host.shapeMaps.anchorKinds = new HashMap();
                        }

                        // Every legacy shape is tagged with anchor kind 9 in the host's map, keyed
                        // by object id. applyAnchorGeometry writes the same tag for one-cell
                        // anchors.
                        host.shapeMaps.anchorKinds.put(k1.getObjectID(), new Byte((byte) 9));
                        if (preexistingShapes == null) {
                            preexistingShapes = new HashMap();
                        }

                        preexistingShapes.put(k1.getObjectID(), k1);
                        // Objects of type 10 that carry a comment column and row are indexed by
                        // cell. Other shapes are unhidden unless their hide value is 1.
                        if (k1.getObjectType() == 10) {
                            if (k1.getCommentColumn() != -1 && k1.getCommentRow() != -1) {
                                if (map1 == null) {
                                    map1 = new HashMap();
                                }

                                // Column 3 and row 7 give the key "c3r7". The comments step builds
                                // the same form from the parsed ref, so the two formats must stay
                                // in step.
                                String key = new StringBuilder("c").append(k1.getCommentColumn()).append("r")
                                        .append(k1.getCommentRow()).toString();
                                // A second object for the same cell is removed from the sheet's
                                // shape model by column number and not indexed, so the first
                                // object read for a cell wins.
                                if (map1.get(key) != null) {
                                    ((SheetShapeModel) sheet.getShapeModel()).removeObjectByColumn(k1.getColumnNumber());
                                } else {
                                    map1.put(key, k1);
                                }
                            }
                        } else if (k1.getHide() != 1) {
                            k1.setHide(0);
                        }
                    } else if (parser.equalsName("rules")) {
                        // Each rules block starts a new map, so only the last block's entries
                        // reach the third step. Each r element with an idref maps to a four-slot
                        // array: [0] and [1] hold the start idref and connectloc, [2] and [3] the
                        // end idref and connectloc.
                        map = new HashMap();
                        Object obj = null;
                        String[] sides = null;

                        // Reads until the end tag of rules. Proxies write into the array of the
                        // most recent r that had an idref.
                        while (parser.next() != 3 || !parser.equalsName("rules")) {
                            if (parser.getEventType() == 2) {
                                if (parser.equalsName("r")) {
                                    String s1 = parser.getAttributeValue("idref");
                                    if (s1 != null) {
                                        sides = new String[4];
                                        map.put(s1, sides);
                                    }
                                } else if (parser.equalsName("proxy")) {
                                    String start = parser.getAttributeValue("start");
                                    String end = parser.getAttributeValue("end");
                                    String s6 = parser.getAttributeValue("idref");
                                    String cls = parser.getAttributeValue("connectloc");

                                    // A proxy marked start fills the first two slots and one
                                    // marked end fills the last two. A proxy with neither
                                    // attribute set to "true" is ignored.
                                    if ("true".equals(start)) {
                                        sides[0] = s6;
                                        sides[1] = cls;
                                    } else if ("true".equals(end)) {
                                        sides[2] = s6;
                                        sides[3] = cls;
                                    }
                                }
                            }
                        }
                    } else if ("SHAPETYPE".equalsIgnoreCase(parser.getNameINS())) {
                        // Shape type definitions are passed to the reader, but the returned object
                        // is discarded.
                        shapeParser.readShape(parser, false, 27, false);
                    }
                }
            }

            // Children collected by the reader for this part are dropped before the next part is
            // read.
            if (shapeParser.children != null) {
                shapeParser.children.clear();
                shapeParser.children = null;
            }
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }

        parser.close();

        try {
            KXmlParser parser1;
            if (commentPath == null) {
                parser1 = null;
            } else {
                parser1 = new KXmlParser();
                parser1.setInput(new FileInputStream(commentPath), "UTF-8");
            }

            if (parser1 != null) {
                // list holds the cell keys already seen in this file. map2 maps a comment's plain
                // text to the {column, row} of its latest kept occurrence.
                List list = new ArrayList();
                HashMap map2 = new HashMap();

                while (parser1.next() != 1) {
                    if (parser1.getEventType() == 2 && parser1.equalsName("comment")) {
                        int dup = 0;
                        // References are resolved against the active sheet of the document's
                        // binder. A strict parse is tried first, and the relaxed parse only when
                        // it returns null.
                        SheetModel2 sheetModel = document.getBinder().getActiveSheet().getActiveSheet();
                        String ref = parser1.getAttributeValue("ref");
                        String key = null;
                        CellRange cellRange = CellReferenceParser.parseRange(ref, sheetModel);

                        if (cellRange == null) {
                            cellRange = CellReferenceParser.parseRangeRelaxed(ref, sheetModel, false);
                        }

                        if (cellRange != null) {
                            key = new StringBuilder("c").append(cellRange.startColumn).append("r")
                                    .append(cellRange.startRow).toString();
                            // dup marks a second comment for a cell already seen. Such a comment
                            // is never matched to a shape, so the first comment for a cell wins.
                            if (list.contains(key)) {
                                dup = 1;
                            }

                            if (dup == 0) {
                                list.add(key);
                            }
                        }

                        ShapeObject k1 = null;

                        // A comment is applied only when its cell key was indexed in the first
                        // step. Comments for cells without a legacy object, or with an unparsable
                        // ref, are passed over.
                        if (map1 != null && key != null && dup == 0) {
                            k1 = (ShapeObject) map1.get(key);
                        }

                        if (k1 != null) {
                            // The plain text is the concatenation of element [1] of each parsed
                            // rich run. It is used only as the duplicate key below, while the runs
                            // themselves build the rich text.
                            ArrayList list1 = context.parseRichRuns(parser1);
                            StringBuffer buffer = new StringBuffer();

                            for (int i1 = 0; i1 < list1.size(); i1++) {
                                buffer.append(((Object[]) list1.get(i1))[1].toString());
                            }

                            // Trimming needs the same text already kept in the same column at an
                            // earlier row, and more than 40000 indexed comment cells. Then the
                            // comment's data item is cleared, the object is removed from the sheet
                            // and context.trimmedComments is set. Example: with 50000 indexed
                            // cells, identical notes in C2 and C9 keep C2 and drop C9. With 100
                            // cells both are kept.
                            if (map2.containsKey(buffer.toString())
                                    && ((int[]) map2.get(buffer.toString()))[0] == cellRange.startColumn
                                    && ((int[]) map2.get(buffer.toString()))[1] < cellRange.startRow
                                    && map1.size() > 40000) {
                                context.trimmedComments = true;
                                // Only a pointer that is non-negative and not Integer.MAX_VALUE is
                                // handed to replaceItem. Any other value has no item to clear.
                                int dataPointer = k1.getDataPointer();
                                if (dataPointer >= 0 && dataPointer != Integer.MAX_VALUE) {
                                    document.replaceItem(48, dataPointer, null);
                                }

                                k1.setDataByPointer(null);
                                ((SheetShapeModel) sheet.getShapeModel()).removeObjectByColumn(k1.getColumnNumber());
                            } else {
                                // Records this occurrence's cell, so a later identical text in the
                                // same column is compared against the most recent kept row.
                                int[] is = {cellRange.startColumn, cellRange.startRow};
                                map2.put(buffer.toString(), is);
                                int i1 = 0;
                                // A paragraph index stored by the reader for this object id seeds
                                // the rich-text build. When the reader holds no index map, 0 is
                                // used.
                                if (shapeParser.paragraphIndices != null) {
                                    i1 = (Integer) shapeParser.paragraphIndices.get(k1.getObjectID());
                                }

                                RowSpanElement spanElement = context.buildRichTextWithRun(list1, i1);
                                TextContent textContent = null;
                                // Existing content of type 7 is reused and its text replaced. Any
                                // other content is cleared from the document and replaced by a new
                                // TextContent before the text is set.
                                SolidContentInterface dataByPointer = k1.getDataByPointer();
                                if (dataByPointer != null && dataByPointer.getContentType() == 7) {
                                    textContent = (TextContent) dataByPointer;
                                }

                                if (textContent == null) {
                                    int dataPointer = k1.getDataPointer();
                                    if (dataPointer >= 0 && dataPointer != Integer.MAX_VALUE) {
                                        document.replaceItem(48, dataPointer, null);
                                    }

                                    textContent = new TextContent(document, 12);
                                    k1.setDataByPointer(textContent);
                                }

                                textContent.setContent(spanElement, null);
                                k1.setHide(0);
                                // Tells the cell store which shape column holds the comment for
                                // this row and column, so cell-level comment lookups find the
                                // object.
                                cellStore.setMargins(k1.getCommentRow(), k1.getCommentColumn(), 32716, k1.getColumnNumber());
                                // Alternative text is filled only when none was set and rich text
                                // was built, from a fixed prefix followed by the comment's plain
                                // text.
                                if (k1.getAlternativeText() == null && spanElement != null) {
                                    k1.setAlternativeText(new StringBuilder("文本框:").append(spanElement.getText())
                                            .toString());
                                }
                            }
                        }
                    }
                }
            }

            parser1.close();
        } catch (Exception ex) {
        }

        if (map != null && preexistingShapes != null) {
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                // Rule keys are turned into object ids the same way as spid values. Only connector
                // shapes, types 32 to 40 of the backing shape, are linked.
                int shapeId = ColorParser.parseSuffixIndex((String) entry.getKey(), null);
                ShapeObject k1 = (ShapeObject) preexistingShapes.get(shapeId);
                if (k1 != null) {
                    int type = k1.getShapeByPointer().getType();
                    if (type >= 32 && type <= 40) {
                        String[] value = (String[]) entry.getValue();
                        if (value != null) {
                            int i1 = -1;
                            int i2 = -1;
                            int i3 = -1;
                            int i4 = -1;
                            // Each side is resolved only when its idref has text. An unresolved
                            // side keeps -1 for both the target shape lookup and the connection
                            // index.
                            if (ColorParser.hasText(value[0])) {
                                i1 = ColorParser.parseSuffixIndex(value[0], null);
                                i3 = NumberParser.parseInt(value[1], -1);
                            }

                            if (ColorParser.hasText(value[2])) {
                                i2 = ColorParser.parseSuffixIndex(value[2], null);
                                i4 = NumberParser.parseInt(value[3], -1);
                            }

                            ISolidObject object = (ISolidObject) preexistingShapes.get(i1);
                            ISolidObject object1 = (ISolidObject) preexistingShapes.get(i2);
                            if (host.shapeMaps.connectorTargets == null) {
                                host.shapeMaps.connectorTargets = new HashMap();
                            }

                            // Stored as {startColumn, endColumn, startIndex, endIndex} keyed by
                            // the connector's id. A target shape that is missing gives column -1.
                            // parseAnchors writes the same layout for DrawingML connectors.
                            host.shapeMaps.connectorTargets.put(shapeId,
                                    new int[]{object == null ? -1 : object.getColumnNumber(),
                                            object1 == null ? -1 : object1.getColumnNumber(), i3, i4});
                        }
                    }
                }
            }

        } else {
            return;
        }
    }

    /**
     * Re-reads a drawing part for pic elements only, so that pictures whose name matches a key in
     * the given map are bound to that cell value. Nothing happens for a null or empty map or a
     * part that cannot be opened. Parse errors end the pass silently, and isPictureRefresh is
     * cleared either way.
     */
    public void loadPictures(String path, PartContext context, HashMap pictures) {
        if (pictures != null && pictures.size() != 0) {
            XmlPullParser parser = host.openXmlParser(path);
            if (parser != null) {
                try {
                    isPictureRefresh = true;

                    while (parser.next() != 1) {
                        if (parser.getEventType() == 2 && parser.equalsName("pic")) {
                            // Every pic start tag is handled with mode 1 and no parent arrays,
                            // including pictures nested inside groups.
                            parsePictureWithMap(parser, 1, null, null, context, pictures);
                        }
                    }
                } catch (Exception ex) {
                }

                isPictureRefresh = false;
            }

        }
    }

    /**
     * Parses every top-level anchor and AlternateContent in a drawing part, then turns the
     * connector links gathered so far into host connectorTargets by column number. Returns true
     * when at least one anchor or AlternateContent was seen. mode and flag are passed down to
     * chart rendering. Errors are printed and the pass keeps whatever was already built.
     */
    public boolean parseAnchors(String path, int mode, boolean flag, PartContext context) {
        boolean found = false;
        XmlPullParser parser = host.openXmlParser(path);
        if (parser != null) {
            try {
                while (parser.next() != 1) {
                    if (parser.getEventType() == 2) {
                        if (parser.equalsName("AlternateContent")) {
                            found = true;
                            parseAlternateContent(parser, 1, null, null, context, mode, flag);
                        } else if (parser.getNameINS().endsWith("Anchor")) {
                            found = true;
                            parseAnchor(parser, mode, flag, context);
                        }
                    }
                }

                // connectorLinks spans every part read since the last clearCaches, so connectors
                // from earlier passes are resolved again here against createdShapes. An empty map
                // yields one null slot, which the null check skips.
                ShapeObject[] slots = (ShapeObject[]) this.connectorLinks.keySet().toArray(new ShapeObject[1]);
                Object obj = null;
                int length = slots.length;

                for (int i1 = 0; i1 < length; i1++) {
                    if (slots[i1] != null) {
                        int type = slots[i1].getShapeByPointer().getType();
                        if (type >= 32 && type <= 40) {
                            int[] is = (int[]) this.connectorLinks.get(slots[i1]);
                            // is[0] and is[2] are the stCxn and endCxn ids. They are matched
                            // against createdShapes, and an id not found there gives column -1.
                            ShapeObject leftShape = (ShapeObject) createdShapes.get(new Integer(is[0]));
                            ShapeObject rightShape = (ShapeObject) createdShapes.get(new Integer(is[2]));

                            if (host.shapeMaps.connectorTargets == null) {
                                host.shapeMaps.connectorTargets = new HashMap();
                            }

                            host.shapeMaps.connectorTargets.put(slots[i1].getObjectID(),
                                    new int[]{leftShape == null ? -1 : leftShape.getColumnNumber(),
                                            rightShape == null ? -1 : rightShape.getColumnNumber(), is[1], is[3]});
                        }
                    }
                }
            } catch (Exception ex) {
                System.out.println(ex);
                ex.printStackTrace();
            }


            parser.close();
        }

        return found;
    }

    /**
     * Reads one anchor element. It collects the cells and offsets, sizes or relative fractions,
     * builds the single drawable child, and applies anchor geometry, print mode and cell-position
     * mode to that shape. When a chart was found, the chart's own drawing is then parsed
     * recursively in chart mode. Returns the shape, or null when the anchor was empty, had no
     * supported child, or failed. Errors are printed and not thrown.
     */
    public ShapeObject parseAnchor(XmlPullParser parser, int mode, boolean flag, PartContext context) {
        ShapeObject shape = null;
        if (parser == null) {
            return null;
        }

        try {
            // Array layouts: twoCellAnchor {fromCol, fromColOff, fromRow, fromRowOff, toCol,
            // toColOff, toRow, toRowOff}; oneCellAnchor {col, colOff, row, rowOff, cx, cy};
            // absoluteAnchor {x, y, cx, cy}; relSizeAnchor and absSizeAnchor floats {x, y, x2 or
            // cx, y2 or cy}. Any other element name leaves both arrays null.
            String nameINS = parser.getNameINS();
            String editAs = parser.getAttributeValue("editAs");
            int[] anchorInts = null;
            float[] anchorFloats = null;

            // Reset for each anchor, because this field is read after the child shape has been
            // built.
            isOneCellAnchor = false;
            if (parser.equalsName("twoCellAnchor")) {
                editAs = parser.getAttributeValue("editAs");
                anchorInts = new int[8];
            } else if (parser.equalsName("oneCellAnchor")) {
                isOneCellAnchor = true;
                anchorInts = new int[6];
            } else if (parser.equalsName("absoluteAnchor")) {
                anchorInts = new int[4];
            } else if (parser.equalsName("relSizeAnchor")) {
                anchorFloats = new float[4];
            } else if (parser.equalsName("absSizeAnchor")) {
                anchorFloats = new float[4];
            }

            int printFlag = 0;
            // Parent scale handed to child parsers. parseGroupProperties rewrites it in place for
            // groups, so each anchor starts from a fresh array of ones.
            float[] unitScales = new float[]{1.0F, 1.0F, 1.0F, 1.0F};

            // Reads until this anchor's end tag. Each value is read from the TEXT (4) event right
            // after its start tag, and a missing or unparsable number becomes -1.
            while (parser.next() != 3 || !parser.equalsName(nameINS)) {
                if (parser.getEventType() == 2) {
                    if (parser.equalsName("from")) {
                        // col, colOff, row and rowOff fill the int array and x and y fill the
                        // float array, so each anchor kind relies only on the tags that fill its
                        // own array.
                        if (anchorInts != null || anchorFloats != null) {
                            while (parser.next() != 3 || !parser.equalsName("from")) {
                                if (parser.getEventType() == 2) {
                                    if (parser.equalsName("col")) {
                                        if (parser.next() == 4) {
                                            anchorInts[0] = NumberParser.parseInt(parser.getText(), -1);
                                        }
                                    } else if (parser.equalsName("colOff")) {
                                        if (parser.next() == 4) {
                                            anchorInts[1] = NumberParser.parseInt(parser.getText(), -1);
                                        }
                                    } else if (parser.equalsName("row")) {
                                        if (parser.next() == 4) {
                                            anchorInts[2] = NumberParser.parseInt(parser.getText(), -1);
                                        }
                                    } else if (parser.equalsName("rowOff")) {
                                        if (parser.next() == 4) {
                                            anchorInts[3] = NumberParser.parseInt(parser.getText(), -1);
                                        }
                                    } else if (parser.equalsName("x")) {
                                        if (parser.next() == 4) {
                                            anchorFloats[0] = NumberParser.parseFloat(parser.getText(), -1.0F);
                                        }
                                    } else if (parser.equalsName("y") && parser.next() == 4) {
                                        anchorFloats[1] = NumberParser.parseFloat(parser.getText(), -1.0F);
                                    }
                                }
                            }
                        }
                    } else if (parser.equalsName("pos")) {
                        // pos appears in absoluteAnchor and writes x and y into slots 0 and 1.
                        if (anchorInts != null) {
                            anchorInts[0] = NumberParser.parseInt(parser.getAttributeValue("x"), -1);
                            anchorInts[1] = NumberParser.parseInt(parser.getAttributeValue("y"), -1);
                        }
                    } else if (parser.equalsName("to")) {
                        if (anchorInts != null || anchorFloats != null) {
                            while (parser.next() != 3 || !parser.equalsName("to")) {
                                if (parser.getEventType() == 2) {
                                    if (parser.equalsName("col")) {
                                        if (parser.next() == 4) {
                                            anchorInts[4] = NumberParser.parseInt(parser.getText(), -1);
                                        }
                                    } else if (parser.equalsName("colOff")) {
                                        if (parser.next() == 4) {
                                            anchorInts[5] = NumberParser.parseInt(parser.getText(), -1);
                                        }
                                    } else if (parser.equalsName("row")) {
                                        if (parser.next() == 4) {
                                            anchorInts[6] = NumberParser.parseInt(parser.getText(), -1);
                                        }
                                    } else if (parser.equalsName("rowOff")) {
                                        if (parser.next() == 4) {
                                            anchorInts[7] = NumberParser.parseInt(parser.getText(), -1);
                                        }
                                    } else if (parser.equalsName("x")) {
                                        if (parser.next() == 4) {
                                            anchorFloats[2] = NumberParser.parseFloat(parser.getText(), -1.0F);
                                        }
                                    } else if (parser.equalsName("y") && parser.next() == 4) {
                                        anchorFloats[3] = NumberParser.parseFloat(parser.getText(), -1.0F);
                                    }
                                }
                            }
                        }
                    } else if (parser.equalsName("ext")) {
                        // ext fills the size slots of oneCellAnchor (4 and 5) or absoluteAnchor (2
                        // and 3). In absSizeAnchor, cx and cy go into float slots 2 and 3 as whole
                        // EMUs, converted later by applyAnchorGeometry.
                        if (anchorInts != null) {
                            if ("oneCellAnchor".equals(nameINS)) {
                                anchorInts[4] = NumberParser.parseInt(parser.getAttributeValue("cx"), -1);
                                anchorInts[5] = NumberParser.parseInt(parser.getAttributeValue("cy"), -1);
                            } else if ("absoluteAnchor".equals(nameINS)) {
                                anchorInts[2] = NumberParser.parseInt(parser.getAttributeValue("cx"), -1);
                                anchorInts[3] = NumberParser.parseInt(parser.getAttributeValue("cy"), -1);
                            }
                        } else if (anchorFloats != null && "absSizeAnchor".equals(nameINS)) {
                            anchorFloats[2] = NumberParser.parseInt(parser.getAttributeValue("cx"), -1);
                            anchorFloats[3] = NumberParser.parseInt(parser.getAttributeValue("cy"), -1);
                        }
                    } else if (parser.equalsName("sp")) {
                        // Outside chart mode, an anchor smaller than about one pixel in both
                        // directions skips its child entirely and yields no shape. Chart drawings
                        // keep such anchors.
                        if (chartMode || !this.isEmptyAnchor(nameINS, anchorInts)) {
                            shape = parseShape(parser, 1, null, unitScales, context);
                        } else {
                            parser.skipSubTree();
                        }
                    } else if (parser.equalsName("grpSp")) {
                        if (chartMode || !this.isEmptyAnchor(nameINS, anchorInts)) {
                            shape = parseGroup(parser, 2, null, unitScales, mode, flag, context);
                            // Cleared after each top-level group so its fractional mapping cannot
                            // affect the next anchor.
                            groupTransform = null;
                        } else {
                            parser.skipSubTree();
                        }
                    } else if (parser.equalsName("pic")) {
                        if (chartMode || !this.isEmptyAnchor(nameINS, anchorInts)) {
                            shape = parsePicture(parser, 1, null, unitScales, context);
                        } else {
                            parser.skipSubTree();
                        }
                    } else if (parser.equalsName("graphicFrame")) {
                        if (chartMode || !this.isEmptyAnchor(nameINS, anchorInts)) {
                            shape = parseGraphicFrame(parser, 1, null, unitScales, context, mode, flag);
                        } else {
                            parser.skipSubTree();
                        }
                    } else if (parser.equalsName("cxnSp")) {
                        if (chartMode || !this.isEmptyAnchor(nameINS, anchorInts)) {
                            // Marks the connector context for parsePresetGeometry and is cleared
                            // right after, even though parseConnector itself does not touch it.
                            inConnector = true;
                            shape = parseConnector(parser, 1, null, unitScales);
                            inConnector = false;
                        } else {
                            parser.skipSubTree();
                        }
                    } else if (parser.equalsName("AlternateContent")) {
                        if (chartMode || !this.isEmptyAnchor(nameINS, anchorInts)) {
                            shape = parseAlternateContent(parser, 1, null, unitScales, context, mode, flag);
                        } else {
                            parser.skipSubTree();
                        }
                    } else if (parser.equalsName("clientData")) {
                        // fPrintsWithSheet defaults to 1 when absent, and only the value 1 enables
                        // printing.
                        printFlag = NumberParser.parseInt(parser.getAttributeValue("fPrintsWithSheet"), 1) == 1 ? 1 : 0;
                    }
                }
            }

            if (shape != null) {
                // Grouped as oneCell && ((selected && type 1) || type 7). So a one-cell-anchored
                // shape of object type 7, or of type 1 whose text attribute is selected, is marked
                // to adjust with the sheet.
                if (this.isOneCellAnchor
                        && (CellAttributes.isSelected(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib())
                        && shape.getObjectType() == 1 || shape.getObjectType() == 7)) {
                    shape.setAdjustBySSShape(true);
                }

                // A composite shape that has recorded group geometry, and that
                // JalsaLioBuilder.isValidJalsaLio does not accept, uses mode 2 so the anchor also
                // fills its geometry, which is stored back. Every other shape uses mode 1.
                if (host.shapeMaps.groupGeometries != null) {
                    AnchorGeometry geometry = (AnchorGeometry) host.shapeMaps.groupGeometries.get(shape.getObjectID());
                    if (geometry != null && shape.isComposite() && !JalsaLioBuilder.isValidJalsaLio(shape)) {
                        // In chart mode the float array is passed, so int-based anchors inside a
                        // chart drawing get no cell placement. Outside chart mode the float
                        // anchors get none.
                        this.applyAnchorGeometry(nameINS, chartMode ? anchorFloats : anchorInts, shape, geometry, 2);
                        host.shapeMaps.groupGeometries.put(shape.getObjectID(), geometry);
                    } else {
                        this.applyAnchorGeometry(nameINS, chartMode ? anchorFloats : anchorInts, shape, null, 1);
                    }
                } else {
                    this.applyAnchorGeometry(nameINS, chartMode ? anchorFloats : anchorInts, shape, null, 1);
                }

                // A freeform shape (object type 1, shape type 0, backed by a CurveLine) has its
                // path rebuilt after the anchor set its final size.
                if (shape != null && shape.getObjectType() == 1 && shape.getShapeType() == 0
                        && shape.getShapeByPointer() instanceof CurveLine) {
                    ShapeUtils.updatePath((CurveLine) shape.getShapeByPointer(), false);
                }

                if (printFlag != 0) {
                    shape.setPrintMode(1);
                } else {
                    // When the shape does not print, print mode 0 is also pushed to each direct
                    // child of a JalsaLio shape.
                    shape.setPrintMode(0);
                    if (shape.isJalsaLio() && shape.getDirectChild() != null) {
                        ISolidObject[] directChild = shape.getDirectChild();

                        for (ISolidObject object : directChild) {
                            object.setPrintMode(0);
                        }
                    }
                }

                // editAs wins when present: oneCell gives 1, absolute gives 2, and any other value
                // such as twoCell gives 0. Without editAs, oneCellAnchor and absSizeAnchor give 1
                // and other anchors give 0.
                int cellPosition = 0;
                if (editAs != null) {
                    if ("oneCell".equalsIgnoreCase(editAs)) {
                        cellPosition = 1;
                    } else if ("absolute".equalsIgnoreCase(editAs)) {
                        cellPosition = 2;
                    }
                } else if ("oneCellAnchor".equalsIgnoreCase(nameINS)) {
                    cellPosition = 1;
                } else if ("absSizeAnchor".equalsIgnoreCase(nameINS)) {
                    cellPosition = 1;
                }

                shape.setCellPosition(cellPosition);
            }

            // A chart found under this anchor leaves its drawing path pending. That drawing holds
            // the shapes placed on the chart, and it is parsed now by recursing into parseAnchors
            // in chart mode.
            if (this.pendingChartPath != null) {
                // Charts found inside groups were queued in chartPaths. Each gets its own
                // recursive pass with chartSheet first set to that chart, and the queue is cleared
                // when all are done.
                if (this.chartPaths.size() >= 1) {
                    for (ChartObject chart : (Set<ChartObject>) this.chartPaths.keySet()) {
                        this.chartSheet = chart;
                        this.pendingChartPath = (String) this.chartPaths.get(chart);
                        if (this.pendingChartPath != null) {
                            // partContext, chartMode and chartSheet are saved and restored around
                            // the recursion, because parseAnchors and the element parsers read and
                            // overwrite them.
                            Relationships savedPart = this.partContext;
                            this.partContext = host.readRelationshipsOf(this.pendingChartPath);
                            String path = this.pendingChartPath;
                            // Set to null before recursing so the nested parseAnchor calls do not
                            // re-enter this block for the same chart.
                            this.pendingChartPath = null;
                            boolean savedChartMode = this.chartMode;
                            this.chartMode = true;
                            ChartObject savedChart = this.chartSheet;
                            // For mode 1 the target is the sheet's chart graphic at index
                            // sheet.size(), whose view gets fixed bounds of 957 x 579 points in
                            // pixels. Otherwise the target is the chart held by the shape's data,
                            // if any.
                            if (mode == 1) {
                                this.chartSheet = (ChartObject) ((CellEditor2) sheet.getSheet()).getGraphicAt(sheet.size());
                                if (this.chartSheet != null && this.chartSheet.getChartView() != null) {
                                    Rectangle rectangle = new Rectangle();
                                    rectangle.setBounds(0, 0, (int) (957.0F * DlgUtility.POINT_TO_PIXEL),
                                            (int) (579.0F * DlgUtility.POINT_TO_PIXEL));
                                    this.chartSheet.getChartView().setViewBounds(rectangle);
                                }
                            } else if (shape != null && shape.getDataByPointer() instanceof ChartObject) {
                                this.chartSheet = (ChartObject) shape.getDataByPointer();
                            }

                            // The shape is kept across the recursive call so this method still
                            // returns the anchor's own shape, not one from the chart drawing.
                            ShapeObject keep = shape;
                            this.parseAnchors(path, 0, true, context);
                            shape = keep;
                            // Read flags set on the document during the chart drawing pass are
                            // cleared afterwards.
                            ObjectLayouter.clearFcReadFlags(document);
                            this.chartSheet = savedChart;
                            this.chartMode = savedChartMode;
                            this.partContext = savedPart;
                        }
                    }

                    this.chartPaths.clear();
                } else {
                    // Single-chart case. The drawing file must exist on disk; otherwise nothing is
                    // parsed and the pending path is left as is.
                    Relationships savedPart = this.partContext;
                    if (DocumentFileKit.isExistingFile(this.pendingChartPath)) {
                        this.partContext = host.readRelationshipsOf(this.pendingChartPath);
                        String path = this.pendingChartPath;
                        this.pendingChartPath = null;
                        boolean savedChartMode = this.chartMode;
                        this.chartMode = true;
                        ChartObject savedChart = this.chartSheet;
                        if (mode == 1) {
                            this.chartSheet = (ChartObject) ((CellEditor2) sheet.getSheet()).getGraphicAt(sheet.size());
                            // The page scale is used only for charts on a chart sheet. For a chart
                            // embedded in a shape, usesPageScale is turned off instead.
                            this.usesPageScale = true;
                            if (this.chartSheet != null && this.chartSheet.getChartView() != null) {
                                Rectangle rectangle = new Rectangle();
                                rectangle.setBounds(0, 0, (int) (957.0F * DlgUtility.POINT_TO_PIXEL),
                                        (int) (579.0F * DlgUtility.POINT_TO_PIXEL));
                                this.chartSheet.getChartView().setViewBounds(rectangle);
                            }
                        } else if (shape != null && shape.getDataByPointer() instanceof ChartObject) {
                            this.chartSheet = (ChartObject) shape.getDataByPointer();
                            this.usesPageScale = false;
                        }

                        ShapeObject keep = shape;
                        this.parseAnchors(path, 0, true, context);
                        shape = keep;
                        ObjectLayouter.clearFcReadFlags(document);
                        this.chartSheet = savedChart;
                        this.chartMode = savedChartMode;
                        this.partContext = savedPart;
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println(ex);
            ex.printStackTrace();
        }

        return shape;
    }

    /**
     * Builds a group from a grpSp subtree. Children are parsed recursively with mode 3, or mode 4
     * for nested groups, and then wrapped in a GroupShape2, or in a JalsaLioShape when grpSpPr
     * marked an organization chart. Children are moved off the sheet layer into the group, and the
     * group's geometry is recorded in the host's groupGeometries map. Returns null for an empty
     * ordinary group or a duplicate inside AlternateContent.
     */
    private GroupShape parseGroup(XmlPullParser parser, int mode, int[] parentInts, float[] parentFloats,
                                  int baseMode, boolean flag, PartContext context) throws Exception {
        AnchorGeometry geometry = new AnchorGeometry();
        ArrayList shapes = new ArrayList();
        HashMap nameAttrs = new HashMap();
        BorderState hyperlink = null;
        HashMap grpLocks = new HashMap();
        // Shared transform fields are reset so that, when grpSpPr has no xfrm, values from the
        // previous element do not leak into this group.
        rotation = 0;
        flips = null;
        frameBox = null;
        childBox = null;
        int savedRotation = 0;
        boolean[] savedFlips = null;
        int[] savedFrame = null;
        int[] savedChild = null;
        // Nine attribute slots in the layout the element parsers use, where -1 means unset.
        // Children inherit slots 3 onward from here when they leave them unset, and inherit slot 0
        // through grpFill.
        int[] ints = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
        int[] organizeInts = null;
        int lineAtt = -1;
        int fillAtt = -1;
        int lineOther = -1;
        int shadowAtt = -1;
        int shineAtt = -1;
        int threeDAtt = -1;

        while (parser.next() != 3 || !parser.equalsName("grpSp")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("cNvPr")) {
                    int shapeId = this.readNonVisualProps(parser, nameAttrs);
                    // Inside AlternateContent, a group whose id was already loaded is skipped by
                    // advancing to the next grpSp tag, and null is returned.
                    if (inAlternateContent && preexistingShapes != null && preexistingShapes.get(shapeId) != null) {
                        while (!parser.equalsName("grpSp")) {
                            parser.next();
                        }

                        return null;
                    }
                } else if (parser.equalsName("hlinkClick")) {
                    hyperlink = DrawingUtils.readHyperlink(parser, 27, partContext, document);
                } else if (parser.equalsName("grpSpLocks")) {
                    int attributeCount = parser.getAttributeCount();

                    for (int i9 = 0; i9 < attributeCount; i9++) {
                        grpLocks.put(parser.getAttributeName(i9), parser.getAttributeValue(i9));
                    }
                } else if (parser.equalsName("grpSpPr")) {
                    parseGroupProperties(parser, mode, ints, parentInts, parentFloats);
                    savedRotation = rotation;
                    savedFlips = flips;
                    savedFrame = frameBox;
                    savedChild = childBox;
                } else if (parser.equalsName("AlternateContent")) {
                    // AlternateContent children use mode 3 and this group's slots, the same as a
                    // plain sp or pic in the group.
                    ShapeObject shape = parseAlternateContent(parser, 3, ints, parentFloats, context, baseMode, flag);
                    if (shape != null) {
                        shapes.add(shape);
                    }
                } else if (parser.equalsName("sp")) {
                    isOrganization = false;
                    ShapeObject shape = this.parseShape(parser, 3, ints, parentFloats, context);
                    // A child flagged as organization data is not added as a child. Its six style
                    // attributes are copied to the group instead, and in an organization group its
                    // layer is removed from the sheet.
                    if (isOrganization) {
                        lineAtt = shape.getLineAttLib();
                        fillAtt = shape.getFillAttLib();
                        lineOther = shape.getLineOtherLib();
                        shadowAtt = shape.getShadowAttLib();
                        shineAtt = shape.getShineAttLib();
                        threeDAtt = shape.getThreeDAttLib();
                    }

                    if (shape != null && !isOrganization) {
                        shapes.add(shape);
                    } else if (organizeGroup && shape != null) {
                        ((SheetShapeModel) sheet.getShapeModel()).removeLayer(shape.getColumnNumber());
                    }

                    // Cleared again so the flag from this child cannot mark the next one.
                    isOrganization = false;
                } else if (parser.equalsName("grpSp")) {
                    // Nested groups use mode 4, with this group's slots as their parent slots.
                    GroupShape child = this.parseGroup(parser, 4, ints, parentFloats, baseMode, flag, context);
                    if (child != null) {
                        shapes.add(child);
                    }
                } else if (parser.equalsName("graphicFrame")) {
                    ShapeObject shape = this.parseGraphicFrame(parser, 3, ints, parentFloats, context, baseMode, flag);
                    if (shape != null) {
                        shapes.add(shape);
                    }
                } else if (parser.equalsName("cxnSp")) {
                    ShapeObject shape = this.parseConnector(parser, 3, ints, parentFloats);
                    if (shape != null) {
                        shapes.add(shape);
                    }
                } else if (parser.equalsName("pic")) {
                    ShapeObject shape = this.parsePicture(parser, 3, ints, parentFloats, context);
                    if (shape != null) {
                        shapes.add(shape);
                    }
                }
            }
        }

        if (organizeGroup) {
            organizeInts = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};

            for (int i9 = 3; i9 < 7; i9++) {
                if (ints[i9] != -1) {
                    organizeInts[i9] = ints[i9];
                    ints[i9] = -1;
                }
            }
        }

        // Restores the group's own xfrm values, which the child parsers overwrote, before flips
        // and placement are applied.
        rotation = savedRotation;
        flips = savedFlips;
        frameBox = savedFrame;
        childBox = savedChild;
        int size = shapes.size();
        GroupShape group;
        if (organizeGroup) {
            group = new JalsaLioShape(document, null);
            group.setFCReadFlag(true);
            group.setApplicationType(0);
            HashMap employeeMap = new HashMap();
            HashMap assistMap = new HashMap();

            // Each child is added to the group. A connector whose start and end shapes both
            // resolve is wired to both ends, and the end shape's node type then picks the list: 2
            // adds the end's column to the start shape's employee list and 3 to its assist list.
            for (int i9 = 0; i9 < size; i9++) {
                ISolidObject object = (ISolidObject) shapes.get(i9);
                group.addChild(object, false);
                if (ObjectRenderUtil.isConnectorType(object.getShapeType(), false)) {
                    if (connectorLinks.size() > 0) {
                        int[] is5 = (int[]) connectorLinks.get(object);
                        if (is5 != null && is5.length > 3) {
                            ShapeObject leftShape = (ShapeObject) createdShapes.get(is5[0]);
                            ShapeObject rightShape = (ShapeObject) createdShapes.get(is5[2]);
                            if (leftShape != null && rightShape != null) {
                                ConnectorShape2 connector = (ConnectorShape2) object.getShapeByPointer();
                                connector.connectStart(object, leftShape, false);
                                connector.connectEnd(object, rightShape, false);
                                connector.setStartIndex(is5[1]);
                                connector.setEndIndex(is5[3]);
                                object.setLeader(leftShape.getColumnNumber());
                                object.setEmployeeTarget(rightShape.getColumnNumber());
                                rightShape.setLeader(leftShape.getColumnNumber());
                                if (rightShape.getNodeType() == 2) {
                                    ArrayList ids = (ArrayList) employeeMap.get(leftShape);
                                    if (ids == null) {
                                        ids = new ArrayList();
                                        employeeMap.put(leftShape, ids);
                                    }

                                    ids.add(Integer.valueOf(rightShape.getColumnNumber()));
                                } else if (rightShape.getNodeType() == 3) {
                                    ArrayList ids = (ArrayList) assistMap.get(leftShape);
                                    if (ids == null) {
                                        ids = new ArrayList();
                                        assistMap.put(leftShape, ids);
                                    }

                                    ids.add(Integer.valueOf(rightShape.getColumnNumber()));
                                }
                            }
                        }
                    }

                    // Every connector child ends up with node type 2, whether or not it was wired.
                    object.setNodeType(2);
                } else if (object.getNodeType() != 0 && object.getNodeType() == 1) {
                    group.setBoss(object.getColumnNumber());
                }
            }

            // Column numbers collected per start shape are turned into int arrays for setEmployee
            // and setAssist.
            if (employeeMap.size() > 0) {
                for (ISolidObject object : (Set<ISolidObject>) employeeMap.keySet()) {
                    ArrayList ids = (ArrayList) employeeMap.get(object);
                    int[] columns = new int[ids.size()];

                    for (int i9 = 0; i9 < ids.size(); i9++) {
                        columns[i9] = (Integer) ids.get(i9);
                    }

                    object.setEmployee(columns);
                }
            }

            if (assistMap.size() > 0) {
                for (ISolidObject object : (Set<ISolidObject>) assistMap.keySet()) {
                    ArrayList ids = (ArrayList) assistMap.get(object);
                    int[] columns = new int[ids.size()];

                    for (int i9 = 0; i9 < ids.size(); i9++) {
                        columns[i9] = (Integer) ids.get(i9);
                    }

                    object.setAssist(columns);
                }
            }

            ((JalsaLioShape) group).setOrganizationLayout(true);
            group.setDefaultText(false);
            group.setIsOrganization(true);
            // Auto layout stays on unless the organization element carried autoLayout="0".
            if (!this.autoLayout) {
                group.setAutoLayout(false);
            }

            if (organizeInts != null) {
                DrawingUtils.applyStyleRefs(host, group, -1, -1, -1, organizeInts);
            }

            // Both flags are cleared so that the next group is not built as an organization chart.
            this.organizeGroup = false;
            this.autoLayout = false;
        } else {
            // An ordinary group with no usable children is dropped before anything is registered.
            if (size == 0) {
                return null;
            }

            group = new GroupShape2(document, size, null);
            group.setFCReadFlag(true);
            int[] subByPointer = group.getSubByPointer();
            // All children share one regroup id taken from the global counter, which is then
            // incremented for the next group.
            int maxId = ObjectRenderUtil.maxMsId;

            for (int i9 = 0; i9 < size; i9++) {
                ShapeObject shape = (ShapeObject) shapes.get(i9);
                ShapeEditor.addRegroupId(shape, maxId, false);
                subByPointer[i9] = shape.getColumnNumber();
            }

            ObjectRenderUtil.maxMsId++;
        }

        // The group is initialized and registered before its children are detached below, so the
        // group is already in the layer when they leave it.
        DrawingUtils.initDrawingObject(group, host, true);
        ObjectLayouter.prepare(group);
        registerShape(group);

        // Children are taken off the sheet or chart layer and reached through the group instead.
        // In chart mode they leave the chart layer, and leave the sheet layer only when the host
        // docType is not 27.
        for (int i9 = 0; i9 < size; i9++) {
            ShapeObject shape = (ShapeObject) shapes.get(i9);
            shape.setParentObject(group);
            if (chartMode) {
                if (chartSheet != null) {
                    chartSheet.getChartModel().removeFromLayer(shape.getColumnNumber());
                }

                if (host != null && host.docType != 27) {
                    ((SheetShapeModel) sheet.getShapeModel()).removeLayer(shape.getColumnNumber());
                }
            } else {
                ((SheetShapeModel) sheet.getShapeModel()).removeLayer(shape.getColumnNumber());
            }
        }

        DrawingUtils.applyNonVisualProps(group, nameAttrs);
        int objectID = group.getObjectID();
        // When the group's id is already a key in groupGeometries, it is increased until free and
        // reassigned, so groups sharing an id keep separate geometry. Example: with ids 5 and 6
        // taken, group id 5 becomes 7.
        if (host.shapeMaps.groupGeometries != null) {
            int i9 = objectID;
            Set set = host.shapeMaps.groupGeometries.keySet();
            boolean contains = set.contains(i9);
            if (contains) {
                for (; contains; contains = set.contains(i9)) {
                    i9++;
                }

                group.resetObjectID();
                group.setObjectID(i9);
                objectID = i9;
            }
        }

        this.createdShapes.put(objectID, group);
        if (hyperlink != null) {
            group.setHyperLinkByPointer(hyperlink);
        }

        DrawingUtils.applyLocks(group, grpLocks);
        // Flips come from the restored group xfrm, because applyTransform sets flips itself only
        // in odd modes.
        if (flips != null) {
            if (flips[0]) {
                group.setHorizontalFlip(true);
            }

            if (flips[1]) {
                group.setVerticalFlip(true);
            }
        }

        // Groups always use an even mode (2 or 4), so this sets the group extent from its child
        // box and fills geometry with both boxes in pixels.
        applyTransform(group, geometry, mode);
        // Style attributes taken from an organization-data child, if one was found, are applied to
        // the group.
        if (lineAtt != -1) {
            group.setLineAttLib(lineAtt);
            group.setFillAttLib(fillAtt);
            group.setLineOtherLib(lineOther);
            group.setShadowAttLib(shadowAtt);
            group.setShineAttLib(shineAtt);
            group.setThreeDAttLib(threeDAtt);
        }

        if (host.shapeMaps.groupGeometries == null) {
            host.shapeMaps.groupGeometries = new HashMap();
        }

        // Geometry is stored under the final, possibly increased id. parseAnchor later reads it to
        // apply the anchor to a composite shape.
        host.shapeMaps.groupGeometries.put(objectID, geometry);
        return group;
    }

    /**
     * Builds a connector from a cxnSp subtree. spPr creates the shape, style applies theme
     * defaults, and stCxn and endCxn record which shapes it joins. The ids and connection-site
     * indexes go into connectorLinks so they can be resolved after the part is read. Returns null
     * when spPr produced no shape or the id was already loaded inside AlternateContent.
     */
    private ShapeObject parseConnector(XmlPullParser parser, int mode, int[] parentInts, float[] parentFloats)
            throws Exception {
        ShapeObject shape = null;
        HashMap nameAttrs = new HashMap();
        BorderState hyperlink = null;
        HashMap locks = new HashMap();
        int stCxnId = -1;
        int endCxnId = -1;
        int stCxnIdx = 0;
        int endCxnIdx = 0;
        rotation = 0;
        flips = null;
        frameBox = null;
        childBox = null;
        int[] connectorInts = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
        // The theme style cache is a shared instance, so it is reset for each element to stop the
        // previous element's defaults from being reused.
        ThemeStyleCache styleCache = ThemeStyleCache.getInstance();
        styleCache.reset();
        int cacheSelector = -1;
        int styleIdx = -1;
        int lineStyle = -1;
        int shapeId = -1;

        while (parser.next() != 3 || !parser.equalsName("cxnSp")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("cNvPr")) {
                    shapeId = this.readNonVisualProps(parser, nameAttrs);
                    if (inAlternateContent && preexistingShapes != null && preexistingShapes.get(shapeId) != null) {
                        while (!parser.equalsName("cxnSp")) {
                            parser.next();
                        }

                        return null;
                    }
                } else if (parser.equalsName("hlinkClick")) {
                    hyperlink = DrawingUtils.readHyperlink(parser, 27, partContext, document);
                } else if (parser.equalsName("cxnSpLocks")) {
                    int attributeCount = parser.getAttributeCount();

                    for (int i9 = 0; i9 < attributeCount; i9++) {
                        locks.put(parser.getAttributeName(i9), parser.getAttributeValue(i9));
                    }
                } else if (parser.equalsName("stCxn")) {
                    // A missing or invalid id or idx gives -1. If the element is absent, the id
                    // stays -1 and the index stays 0.
                    stCxnId = NumberParser.parseInt(parser.getAttributeValue("id"), -1);
                    stCxnIdx = NumberParser.parseInt(parser.getAttributeValue("idx"), -1);
                } else if (parser.equalsName("endCxn")) {
                    endCxnId = NumberParser.parseInt(parser.getAttributeValue("id"), -1);
                    endCxnIdx = NumberParser.parseInt(parser.getAttributeValue("idx"), -1);
                } else if (parser.equalsName("spPr")) {
                    shape = parseShapeProperties(parser, -1, mode, parentInts, connectorInts, shapeId);
                } else if (parser.equalsName("style")) {
                    styleIdx = styleCache.resolveStyleIndex(parser, host, host.strictNamespace);
                    cacheSelector = styleCache.getCacheSelector();
                    styleCache.applyThemeDefaults(host, document.getBinder().getAttrTable(), partContext, connectorInts,
                            styleIdx, false);
                    // A style index at or above 42 (cache selector 0) or 21 (any other selector)
                    // also resolves a fill style for the style references.
                    if (styleIdx >= (cacheSelector == 0 ? 42 : 21)) {
                        lineStyle = styleCache.resolveFillStyle(host, styleIdx);
                    }
                }
            }
        }

        if (shape != null) {
            DrawingUtils.applyNonVisualProps(shape, nameAttrs);
            this.createdShapes.put(shape.getObjectID(), shape);
            if (hyperlink != null) {
                shape.setHyperLinkByPointer(hyperlink);
            }

            DrawingUtils.applyLocks(shape, locks);
            DrawingUtils.applyStyleRefs(host, shape, cacheSelector, styleIdx, lineStyle, connectorInts);
            // A connector whose start or end id equals its own id is not linked.
            if (shape.getObjectID() != stCxnId && shape.getObjectID() != endCxnId) {
                this.connectorLinks.put(shape, new int[]{stCxnId, stCxnIdx, endCxnId, endCxnIdx});
            }
        }

        return shape;
    }

    /**
     * Builds a shape from an sp subtree. spPr creates the geometry-backed shape, or a placeholder
     * when there is no geometry, style applies theme defaults, and txBody goes to the host's
     * SlideTextParser. Afterwards an invisible shape without text may be dropped, and macro, name,
     * hyperlink, locks and style references are applied. Inside AlternateContent, a shape already
     * loaded is reused in groups or moved to the top of the layer order instead of being rebuilt.
     */
    public ShapeObject parseShape(XmlPullParser parser, int mode, int[] parentInts, float[] parentFloats,
                                  PartContext context) throws Exception {
        ShapeObject shape = null;
        // macro and textlink are read from the sp element's own attributes before the loop moves
        // past it.
        String macro = parser.getAttributeValue("macro");
        String textLink = parser.getAttributeValue("textlink");
        HashMap nameAttrs = new HashMap();
        BorderState hyperlink = null;
        HashMap locks = new HashMap();
        rotation = 0;
        flips = null;
        frameBox = null;
        childBox = null;
        int[] shapeInts = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
        ThemeStyleCache styleCache = ThemeStyleCache.getInstance();
        styleCache.reset();
        int cacheSelector = -1;
        int styleIndex = -1;
        int resolvedStyle = -1;
        boolean addedPlaceholder = false;
        boolean txBoxFlag = false;
        ParagraphTextReader textReader = null;
        int shapeId = -1;
        boolean hasText = false;

        while (parser.next() != 3 || !parser.equalsName("sp")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("cNvPr")) {
                    shapeId = this.readNonVisualProps(parser, nameAttrs);
                    if (inAlternateContent && preexistingShapes != null && preexistingShapes.get(shapeId) != null) {
                        // A name given here still replaces the name of the already loaded shape.
                        String s1 = (String) nameAttrs.get("name");
                        if (ColorParser.hasText(s1)) {
                            ((ShapeObject) preexistingShapes.get(shapeId)).setIsDefaultName(false);
                            ((ShapeObject) preexistingShapes.get(shapeId)).setName(s1);
                        }

                        // In a group (mode 3) the existing shape is taken over: only its xfrm is
                        // read, it is placed in group coordinates, and it is returned.
                        if (mode == 3) {
                            shape = (ShapeObject) preexistingShapes.get(shapeId);

                            while (parser.next() != 3 || !parser.equalsName("sp")) {
                                if (parser.getEventType() == 2 && parser.equalsName("xfrm")) {
                                    parseTransform(parser);
                                }
                            }

                            applyTransform(shape, null, mode);
                            return shape;
                        }

                        // Outside groups the existing shape is moved to the end of the layer list.
                        // The method then returns shape as read so far, which is null when cNvPr
                        // comes before spPr.
                        int columnNumber = ((ShapeObject) preexistingShapes.get(shapeId)).getColumnNumber();
                        ((SheetShapeModel) sheet.getShapeModel()).removeLayer(columnNumber);
                        ((SheetShapeModel) sheet.getShapeModel()).appendLayer(columnNumber);

                        while (!parser.equalsName("sp")) {
                            parser.next();
                        }

                        return shape;
                    }
                } else if (parser.equalsName("cNvSpPr")) {
                    // txBox="1" makes spPr build a text box, geometry mode 7. Without it the mode
                    // is taken from the preset code.
                    if ("1".equals(parser.getAttributeValue("txBox"))) {
                        txBoxFlag = true;
                    }
                } else if (parser.equalsName("hlinkClick")) {
                    hyperlink = DrawingUtils.readHyperlink(parser, 27, partContext, document);
                } else if (parser.equalsName("spLocks")) {
                    int attributeCount = parser.getAttributeCount();

                    for (int i7 = 0; i7 < attributeCount; i7++) {
                        locks.put(parser.getAttributeName(i7), parser.getAttributeValue(i7));
                    }
                } else if (parser.equalsName("spPr")) {
                    shape = parseShapeProperties(parser, txBoxFlag ? 7 : -1, mode, parentInts, shapeInts, shapeId);
                    if (shape == null) {
                        addedPlaceholder = true;
                        shape = new ShapeObject(document, 1, 1, null, null);
                        DrawingUtils.initDrawingObject(shape, host, false);
                        ObjectLayouter.prepare(shape);
                        shape.setFcNeedBool(true);
                        shape.setFirstPaint(true);
                        this.registerShape(shape);
                    }
                } else if (parser.equalsName("style")) {
                    styleIndex = styleCache.resolveStyleIndex(parser, host, host.strictNamespace);
                    cacheSelector = styleCache.getCacheSelector();
                    styleCache.applyThemeDefaults(host, document.getBinder().getAttrTable(), partContext, shapeInts,
                            styleIndex, false);
                    if (styleIndex >= (cacheSelector == 0 ? 42 : 21)) {
                        resolvedStyle = styleCache.resolveFillStyle(host, styleIndex);
                    }
                } else if (parser.equalsName("txBody") && shape != null && shape.getObjectType() != 2
                        && (sheet.isChartSheet() || !chartMode || shape.getWidth() != 0.0F && shape.getHeight() != 0.0F)) {
                    // Text is read only for object types other than 2. In chart mode on a sheet
                    // that is not a chart sheet, the shape also needs non-zero width and height.
                    textReader = new ParagraphTextReader((byte) 2);
                    SlideTextParser slideText = host.getRenderer();
                    // A text link other than #REF! is passed to the renderer. When it also
                    // contains '!', the linked runs and the link are recorded on the context,
                    // keyed by this shape.
                    if (ColorParser.hasText(textLink) && !"#REF!".equalsIgnoreCase(textLink)) {
                        slideText.setTextLink(textLink);
                    }

                    slideText.setChartMode(chartMode);
                    slideText.parseTextBody(parser, shape, partContext, styleIndex, cacheSelector, textReader);
                    hasText = slideText.hasText();
                    if (ColorParser.hasText(textLink) && !"#REF!".equalsIgnoreCase(textLink) && textLink.contains("!")) {
                        HashMap map2 = context.getTextLinkRuns();
                        if (map2 == null) {
                            map2 = new HashMap();
                        }

                        map2.put(shape, slideText.getLinkedRuns());
                        context.setTextLinkRuns(map2);
                        HashMap map3 = context.getTextLinks();
                        if (map3 == null) {
                            map3 = new HashMap();
                        }

                        map3.put(shape, textLink);
                        context.setTextLinks(map3);
                    }

                    // When the renderer discarded the text body, the shape is taken off the layer
                    // and the method goes on with a null shape, so it returns null.
                    if (slideText.isDiscarded()) {
                        ((SheetShapeModel) sheet.getShapeModel()).removeLayer(shape.getColumnNumber());
                        shape = null;
                    }

                    // Renderer state is reset because one renderer serves every shape.
                    slideText.setTextLink(null);
                    slideText.setChartMode(false);
                }
            }
        }

        if (shape != null) {
            // Outside chart mode at top level (mode 1), a shape with no text whose fill and line
            // slots are both set and both invisible would draw nothing, so it is removed from the
            // layer and null is returned.
            if (!chartMode && mode == 1 && !hasText && shapeInts[0] != -1 && shapeInts[2] != -1
                    && !CellAttributes3.isFillVisible(document.getBinder().getAttrTable(), 268435479, shapeInts[0])
                    && !CellAttributes3.isFillVisible(document.getBinder().getAttrTable(), 268435479, shapeInts[2])) {
                ((SheetShapeModel) sheet.getShapeModel()).removeLayer(shape.getColumnNumber());
                return null;
            }

            // Only the text after the first '!' is kept, so "Book1!Macro1" becomes "Macro1". A
            // macro ending in '!' is kept whole.
            if (ColorParser.hasText(macro)) {
                int indexOf = macro.indexOf("!");
                if (indexOf != -1 && macro.length() > indexOf + 1) {
                    macro = macro.substring(indexOf + 1);
                }

                shape.setDisplayText(macro);
            }

            DrawingUtils.applyNonVisualProps(shape, nameAttrs);
            this.createdShapes.put(shape.getObjectID(), shape);
            if (hyperlink != null) {
                shape.setHyperLinkByPointer(hyperlink);
            }

            DrawingUtils.applyLocks(shape, locks);
            DrawingUtils.applyStyleRefs(host, shape, cacheSelector, styleIndex, resolvedStyle, shapeInts);
            // When the paragraph reader collected a renderable shape, that shape is created from
            // this one and given the reader's properties.
            if (textReader != null && textReader.hasRenderableShape()) {
                ShapeObject created = textReader.createShape(document, shape);
                if (created != null) {
                    textReader.applyToShape(created, host, partContext);
                }
            }

            if (addedPlaceholder) {
                shape.setFillAttLib(CellAttributes3.setFillVisible(shape.getShareAttLib(), shape.getFillAttRow(), -1, false));
                shape.setLineOtherLib(CellAttributes3.setFillVisible(shape.getShareAttLib(), shape.getLineOtherLib(), -1, false));
            }

            // A type-1 shape without data, with a positive reflect group id, and whose text reader
            // found no description or summary has its text style reset to 0.
            if (shape.getObjectType() == 1 && shape.getDataByPointer() == null
                    && ShapeAttributes.getGroupId(shape.getShareAttLib(), shape.getReflectAttRow(),
                    shape.getReflectAttLib()) > 0 && textReader != null
                    && textReader.description == null && textReader.summary == null) {
                shape.setTextAttLib(
                        CellAttributes.setStyle(shape.getShareAttLib(), shape.getTextAttRow(), shape.getTextAttLib(), 0));
            }
        }

        return shape;
    }

    /**
     * Scans an AlternateContent inside spPr for the custom organization element under a Choice
     * that requires the same custom namespace. It copies that element's nodeType, formatType and
     * isOrganization flag onto the shape. Empty attributes leave the shape's current values. For a
     * null shape the subtree is left for the caller's loop to read through.
     */
    private void parseOrganizationData(XmlPullParser parser, ShapeObject shape) throws Exception {
        if (shape == null) {
            return;
        }

        String choiceRequires = null;

        while (parser.next() != 3 || !parser.equalsName("AlternateContent")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("Choice")) {
                    choiceRequires = parser.getAttributeValue("Requires");
                } else if (parser.equalsName("organization") && "yozoCustomData".equals(parser.getNameSpace())
                        && "yozoCustomData".equals(choiceRequires)) {
                    String nodeType = parser.getAttributeValue("nodeType");
                    if (nodeType != null && nodeType.length() > 0) {
                        shape.setNodeType(NumberParser.parseInt(nodeType, 0));
                    }

                    String formatType = parser.getAttributeValue("formatType");
                    if (formatType != null && formatType.length() > 0) {
                        shape.setFormatType(NumberParser.parseInt(formatType, 0));
                    }

                    // isOrganization is overwritten by each matching element, so the last one
                    // decides.
                    this.isOrganization = "1".equals(parser.getAttributeValue("isOrganization"));
                }
            }
        }
    }

    /**
     * Creates a freeform shape from custGeom, with object type 1 for mode -1 and the given mode
     * otherwise. The path list fills the CurveLine, then the path is scaled from path units into
     * the frame and rebuilt. At top level (baseMode 1), a zero frame width or height is taken from
     * the path size.
     */
    private ShapeObject parseCustomGeometry(XmlPullParser parser, int mode, int baseMode) throws Exception {
        Object obj = null;
        ShapeObject shape;
        if (mode == -1) {
            shape = new ShapeObject(document, 1, 0, null, null);
        } else {
            shape = new ShapeObject(document, mode, 0, null, null);
        }

        CurveLine curve = (CurveLine) shape.getShapeByPointer();

        while (parser.next() != 3 || !parser.equalsName("custGeom")) {
            if (parser.getEventType() == 2 && parser.equalsName("pathLst")) {
                parsePathList(parser, curve);
            }
        }

        if (baseMode == 1 && frameBox != null && frameBox.length == 4) {
            if (frameBox[2] == 0 && pathWidth != 0.0F) {
                frameBox[2] = (int) pathWidth;
            }

            if (frameBox[3] == 0 && pathHeight != 0.0F) {
                frameBox[3] = (int) pathHeight;
            }
        }

        DrawingUtils.scalePath((CurveLine) shape.getShapeByPointer(), frameBox, pathWidth, pathHeight);
        ShapeUtils.updatePath((CurveLine) shape.getShapeByPointer(), false);
        return shape;
    }

    /**
     * Turns pathLst into the CurveLine's raw arrays. codes gets one CurveLine.encodePoint entry
     * per moveTo, lnTo or cubicBezTo, and coords gets the x and y of every pt in order. pointCount
     * advances by 2 per moveTo or lnTo and by 6 per cubicBezTo, two floats per point. Paths with
     * stroke="0" add nothing.
     */
    private void parsePathList(XmlPullParser parser, CurveLine curve) throws Exception {
        int pathCount = 0;
        int pointCount = 0;
        int closeCount = 0;
        int pendingClosed = 0;
        int strokeFlag = 0;
        int moveFlag = 0;
        int spare = 0;
        ArrayList coords = new ArrayList();
        ArrayList codes = new ArrayList();
        HashMap subPathPoints = null;
        this.pathWidth = 0.0F;
        this.pathHeight = 0.0F;

        while (parser.next() != 3 || !parser.equalsName("pathLst")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("path")) {
                    // After a close, the next path first gets a line back to the closed path's
                    // start point, looked up by the previous path's 0-based index.
                    if (pendingClosed != 0 && subPathPoints != null) {
                        float[] prev = (float[]) subPathPoints.get(pathCount - 1);
                        if (prev != null) {
                            codes.add(CurveLine.encodePoint(pointCount, 0, 1));
                            pointCount += 2;
                            coords.add(prev[0]);
                            coords.add(prev[1]);
                        }
                    }

                    pendingClosed = 0;
                    pathCount++;
                    strokeFlag = "0".equals(parser.getAttributeValue("stroke")) ? 0 : 1;
                    // The size comes only from the first path, and only when that path is stroked.
                    // A missing w or h gives 0.
                    if (strokeFlag != 0 && pathCount == 1) {
                        pathWidth = NumberParser.parseFloat(parser.getAttributeValue("w"), 0.0F);
                        pathHeight = NumberParser.parseFloat(parser.getAttributeValue("h"), 0.0F);
                    }
                } else if (strokeFlag != 0) {
                    if (parser.equalsName("moveTo")) {
                        moveFlag = 1;
                        codes.add(CurveLine.encodePoint(pointCount, 0, 2));
                        pointCount += 2;
                    } else if (parser.equalsName("lnTo")) {
                        codes.add(CurveLine.encodePoint(pointCount, 0, 1));
                        pointCount += 2;
                    } else if (parser.equalsName("cubicBezTo")) {
                        // A cubic bezier's code is built at the float index of its third point,
                        // pointCount + 4, and the three pts that follow fill the six floats.
                        codes.add(CurveLine.encodePoint(pointCount + 4, 3, 0));
                        pointCount += 6;
                    } else if (parser.equalsName("pt")) {
                        String s1 = parser.getAttributeValue("x");
                        String s2 = parser.getAttributeValue("y");
                        // Guide references like "f12" or "gd5" are cut to the text after the
                        // prefix before parsing. A value for which toFloat returns 2.1474836E9 is
                        // replaced by 0.
                        if (s1 != null && s1.length() >= 2 && s1.startsWith("f")) {
                            s1 = s1.substring(1);
                        }

                        if (s1 != null && s1.length() >= 3 && s1.startsWith("gd")) {
                            s1 = s1.substring(2);
                        }

                        if (s2 != null && s2.length() >= 2 && s2.startsWith("f")) {
                            s2 = s2.substring(1);
                        }

                        if (s2 != null && s2.length() >= 3 && s2.startsWith("gd")) {
                            s2 = s2.substring(2);
                        }

                        float px = NumberParser.toFloat(s1) == 2.1474836E9F ? 0.0F : NumberParser.toFloat(s1);
                        float py = NumberParser.toFloat(s2) == 2.1474836E9F ? 0.0F : NumberParser.toFloat(s2);
                        coords.add(new Float(px));
                        coords.add(new Float(py));
                        // Only the first pt after a moveTo is recorded as the path's start point,
                        // keyed by the current path's 0-based index.
                        if (moveFlag != 0) {
                            float[] point = new float[]{px, py};
                            if (subPathPoints == null) {
                                subPathPoints = new HashMap();
                            }

                            subPathPoints.put(pathCount - 1, point);
                        }

                        moveFlag = 0;
                    } else if (parser.equalsName("close")) {
                        closeCount = 1;
                        pendingClosed = 1;
                    }
                }
            }
        }

        int size = codes.size();
        int[] ints = new int[size];

        int i7;
        for (i7 = 0; i7 < size; i7++) {
            ints[i7] = (Integer) codes.get(i7);
        }

        int size1 = coords.size();
        float[] floats = new float[coords.size()];

        for (i7 = 0; i7 < size1; i7++) {
            floats[i7] = ((Float) coords.get(i7)).floatValue();
        }

        // Codes and coordinates are handed over as primitive arrays, and line type and type are
        // set to 0 for a plain freeform.
        curve.setRawArrays(ints, floats);
        if (closeCount != 0) {
            curve.setClosed(true);
        }

        curve.setLineType(0);
        curve.setType(0);
    }

    /**
     * Creates the shape for prstGeom. The preset name maps to a shape code, and mode -1 is
     * classified from that code. Mode 2 builds WordArt, mode 7 a text box, and any other mode a
     * preset shape. Guide formulas are collected and turned into adjust values using the current
     * frame size.
     */
    private ShapeObject parsePresetGeometry(XmlPullParser parser, int mode) throws Exception {
        Object obj = null;
        presetAdjust = null;
        boolean flagA = false;
        boolean flagB = false;
        boolean spare = true;
        int presetCode = DrawingUtils.presetToShapeType(parser.getAttributeValue("prst"));
        // Inside a top-level connector, preset code 20 is read as 32.
        if (presetCode == 20 && this.inConnector) {
            presetCode = 32;
        }

        // Codes 61 to 63 and 106 (flagA) and codes 41 to 52 (flagB) use the special adjust
        // computation, which reads the frame width and height.
        if (presetCode >= 61 && presetCode <= 63 || presetCode == 106) {
            flagA = true;
        } else if (presetCode >= 41 && presetCode <= 52) {
            flagB = true;
        }

        if (mode == -1) {
            mode = ObjectLayouter.classifyRecord(presetCode, 27);
        }

        ShapeObject shape;
        if (mode == 2) {
            // The WordArt type is the preset code minus 135, except codes 154, 155, 174 and 175,
            // which map to 39, 40, 19 and 20. Example: code 140 gives type 5.
            int wordArtType = presetCode - 135;
            if (presetCode == 154) {
                wordArtType = 39;
            } else if (presetCode == 155) {
                wordArtType = 40;
            } else if (presetCode == 174) {
                wordArtType = 19;
            } else if (presetCode == 175) {
                wordArtType = 20;
            }

            shape = new ShapeObject(document, mode, new WordArtShape(null, document, wordArtType), null, null);
        } else if (mode == 7) {
            shape = new ShapeObject(document, new TextContent(document, 12), presetCode, null, null);
            shape.setObjectType(mode);
        } else {
            shape = new ShapeObject(document, mode, presetCode, null, null);
        }

        presetGuides = new ArrayList();

        while (parser.next() != 3 || !parser.equalsName("prstGeom")) {
            if (parser.getEventType() == 2 && parser.equalsName("gd")) {
                String fmla = parser.getAttributeValue("fmla");
                // "val 50000" becomes "50000". Other formulas, and a missing fmla as null, are
                // kept as they are.
                if (fmla != null && fmla.startsWith("val ")) {
                    fmla = fmla.substring(4);
                }

                presetGuides.add(fmla);
            }
        }

        // Without an xfrm (frameBox null), an ordinary preset gets no adjust array and
        // presetAdjust stays null.
        if (flagA || flagB) {
            presetAdjust = DrawingUtils.computeSpecialAdjust(shape, presetGuides, frameBox[2], frameBox[3]);
        } else if (mode == 2) {
            DrawingUtils.applyWordArtGuides((WordArtShape) shape.getShapeByPointer(), presetGuides);
        } else if (frameBox != null) {
            presetAdjust = DrawingUtils.computeAdjustValues((PresetShape) shape.getShapeByPointer(), presetCode,
                    frameBox[2], frameBox[3], presetGuides);
        }

        if (shape.getShapeByPointer() instanceof WordArtShape) {
            DrawingUtils.applyWordArtAdjust(presetAdjust, (WordArtShape) shape.getShapeByPointer());
        }

        return shape;
    }

    /**
     * Reads an xfrm into the shared fields: rot into rotation (0 when invalid), flipH and flipV
     * into flips, off and ext into frameBox, chOff and chExt into childBox, all in raw EMUs.
     * Missing attributes leave their fields as they were, which is why callers reset them first.
     * An off element allocates a fresh frameBox, discarding any ext read before it.
     */
    private void parseTransform(XmlPullParser parser) throws Exception {
        int attributeCount = parser.getAttributeCount();

        int i;
        for (i = 0; i < attributeCount; i++) {
            String attributeName = parser.getAttributeName(i);
            if ("rot".equals(attributeName)) {
                rotation = NumberParser.parseInt(parser.getAttributeValue(i), 0);
            } else if ("flipH".equals(attributeName)) {
                if (flips == null) {
                    flips = new boolean[2];
                }

                flips[0] = NumberParser.parseInt(parser.getAttributeValue(i), 0) == 1;
            } else if ("flipV".equals(attributeName)) {
                if (flips == null) {
                    flips = new boolean[2];
                }

                flips[1] = NumberParser.parseInt(parser.getAttributeValue(i), 0) == 1;
            }
        }

        while (parser.next() != 3 || !parser.equalsName("xfrm")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("off")) {
                    frameBox = new int[4];
                    frameBox[0] = NumberParser.parseInt(parser.getAttributeValue("x"), 0);
                    frameBox[1] = NumberParser.parseInt(parser.getAttributeValue("y"), 0);
                } else if (parser.equalsName("ext")) {
                    if (frameBox == null) {
                        frameBox = new int[4];
                    }

                    frameBox[2] = NumberParser.parseInt(parser.getAttributeValue("cx"), 0);
                    frameBox[3] = NumberParser.parseInt(parser.getAttributeValue("cy"), 0);
                } else if (parser.equalsName("chOff")) {
                    childBox = new int[4];
                    childBox[0] = NumberParser.parseInt(parser.getAttributeValue("x"), 0);
                    childBox[1] = NumberParser.parseInt(parser.getAttributeValue("y"), 0);
                } else if (parser.equalsName("chExt")) {
                    if (childBox == null) {
                        childBox = new int[4];
                    }

                    childBox[2] = NumberParser.parseInt(parser.getAttributeValue("cx"), 0);
                    childBox[3] = NumberParser.parseInt(parser.getAttributeValue("cy"), 0);
                }
            }
        }
    }

    /**
     * Copies every cNvPr attribute into map and returns the id attribute as an int, or -1 when it
     * is missing or not a number. A repeated id attribute keeps the last value.
     */
    private int readNonVisualProps(XmlPullParser parser, HashMap map) {
        int id = -1;
        int attributeCount = parser.getAttributeCount();

        for (int i1 = 0; i1 < attributeCount; i1++) {
            if ("id".equals(parser.getAttributeName(i1))) {
                id = NumberParser.parseInt(parser.getAttributeValue(i1), -1);
            }

            map.put(parser.getAttributeName(i1), parser.getAttributeValue(i1));
        }

        return id;
    }

    /**
     * Reads spPr. Geometry creates the shape: geomMode 0 for pictures, 7 for text boxes, and -1
     * for a type classified from the preset. Fill, line, effects, scene3d and sp3d fill slots of
     * shapeInts. Everything after an extLst is ignored, unset slots from 3 up come from
     * parentInts, and the new shape is initialized, registered and placed. Returns null when spPr
     * had no geometry.
     */
    private ShapeObject parseShapeProperties(XmlPullParser parser, int geomMode, int baseMode, int[] parentInts,
                                             int[] shapeInts, int shapeId) throws Exception {
        ShapeObject shape = null;
        ThemeStyleCache styleCache = ThemeStyleCache.getInstance();
        boolean skipRest = false;

        while (parser.next() != 3 || !parser.equalsName("spPr")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("xfrm")) {
                    this.parseTransform(parser);
                } else if (parser.equalsName("prstGeom")) {
                    shape = this.parsePresetGeometry(parser, geomMode);
                    // Picture geometry (mode 0) gets the document and the blip fill that the same
                    // writer read in parsePictureWithMap's earlier blipFill branch.
                    if (geomMode == 0) {
                        PictureObject picture = (PictureObject) shape.getDataByPointer();
                        picture.setSheet(document);
                        host.getSecurityContext().getTextWriter().applyFill(partContext, picture);
                    }
                } else if (parser.equalsName("custGeom")) {
                    shape = parseCustomGeometry(parser, geomMode, baseMode);
                    if (geomMode == 0) {
                        PictureObject picture = (PictureObject) shape.getDataByPointer();
                        picture.setSheet(document);
                        host.getSecurityContext().getTextWriter().applyFill(partContext, picture);
                    }
                } else if (!parser.equalsName("noFill") && !parser.equalsName("solidFill") && !parser.equalsName("gradFill")
                        && !parser.equalsName("blipFill") && !parser.equalsName("pattFill")) {
                    if (parser.equalsName("grpFill")) {
                        if (!skipRest) {
                            if (parentInts != null && parentInts[0] != -1) {
                                shapeInts[0] = parentInts[0];
                            } else if (baseMode == 1) {
                                shapeInts[0] = CellAttributes3.setFillVisible(document.getBinder().getAttrTable(),
                                        268435479, 0, false);
                            }
                        }
                    } else if (parser.equalsName("ln")) {
                        if (!skipRest) {
                            // For a classified shape (geomMode -1), the cache's fill is suppressed
                            // while the line is read, and its line while the fill is read, so the
                            // two readers do not interfere.
                            if (geomMode == -1) {
                                styleCache.setFillSuppressed(true);
                            }

                            int[] lineInts = DrawingUtils.readLine(parser, shape, document.getBinder().getAttrTable(),
                                    268435483, -1, 268435479, -1, host, null, -1, true);
                            if (lineInts != null) {
                                shapeInts[1] = lineInts[0];
                                shapeInts[2] = lineInts[1];
                            }

                            if (geomMode == -1) {
                                styleCache.setFillSuppressed(false);
                            }
                        }
                    } else if (parser.equalsName("effectLst")) {
                        if (!skipRest) {
                            host.getSecurityContext().getShapeWriter().readEffectsInto(parser, document.getBinder().getAttrTable(),
                                    shapeInts, null, -1, true, false, false);
                        }
                    } else if (parser.equalsName("scene3d")) {
                        if (!skipRest) {
                            shapeInts[7] = DrawingUtils.readScene3d(parser, shape, document.getBinder().getAttrTable(),
                                    268435480, -1);
                        }
                    } else if (parser.equalsName("sp3d")) {
                        if (!skipRest) {
                            shapeInts[8] = DrawingUtils.parseShape3d(parser, null, document.getBinder().getAttrTable(),
                                    268435480, -1, host, null, -1, true);
                        }
                    } else if (parser.equalsName("extLst")) {
                        // extLst sets skipRest, so any later fill, line, effect or 3D element in
                        // this spPr is ignored, while geometry and xfrm are still read.
                        skipRest = true;
                    } else if (parser.equalsName("AlternateContent")) {
                        this.parseOrganizationData(parser, shape);
                    }
                } else if (!skipRest) {
                    if (geomMode == -1) {
                        styleCache.setLineSuppressed(true);
                    }

                    shapeInts[0] = DrawingUtils.readFill(document.getBinder().getAttrTable(), 268435479, -1, host,
                            parser, partContext, null, null, -1, true, true);
                    if (geomMode == -1) {
                        styleCache.setLineSuppressed(false);
                    }
                }
            }
        }

        // Slots 0 to 2 are never inherited this way. Fill comes only through grpFill, and line is
        // read from the shape itself.
        if (parentInts != null) {
            int length = parentInts.length;

            for (int i4 = 3; i4 < length; i4++) {
                if (shapeInts[i4] == -1) {
                    shapeInts[i4] = parentInts[i4];
                }
            }
        }

        if (shape != null) {
            DrawingUtils.initDrawingObject(shape, host, false);
            ObjectLayouter.prepare(shape);
            shape.setFcNeedBool(true);
            shape.setFirstPaint(true);
            registerShape(shape);
            applyTransform(shape, null, baseMode);
            // Shape type 19 receives the raw guide formulas. Connector types 32 to 40 get their
            // adjust values through applyConnectorStyle.
            if (shape.getShapeType() == 19) {
                DrawingUtils.applyGuides(presetGuides, shape);
            } else if (shape.getShapeType() >= 32 && shape.getShapeType() <= 40) {
                applyConnectorStyle(shape.getShapeType(), shape, presetAdjust, baseMode, shapeId);
            }
        }

        return shape;
    }

    /**
     * Reads grpSpPr into the group's slots and the shared transform fields, and rescales
     * parentFloats in place by frame extent over child extent. It also detects the
     * organization-chart marker and sets organizeGroup and autoLayout for parseGroup.
     */
    private void parseGroupProperties(XmlPullParser parser, int mode, int[] ints, int[] parentInts,
                                      float[] parentFloats) throws Exception {
        while (parser.next() != 3 || !parser.equalsName("grpSpPr")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("xfrm")) {
                    parseTransform(parser);
                    float f1 = 0.0F;
                    float f2 = 0.0F;
                    float f3 = 0.0F;
                    float f4 = 0.0F;
                    if (frameBox != null) {
                        // EMU to pixels: divide by 12700 to get points, then multiply by the
                        // point-to-pixel factor. Example: 127000 EMU is 10 points.
                        f1 = frameBox[0] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
                        f2 = frameBox[1] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
                        f3 = frameBox[2] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
                        f4 = frameBox[3] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
                    }

                    float f5 = 0.0F;
                    float f6 = 0.0F;
                    float f7 = 0.0F;
                    float f8 = 0.0F;
                    if (childBox != null) {
                        f5 = childBox[0] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
                        f6 = childBox[1] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
                        f7 = childBox[2] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
                        f8 = childBox[3] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
                    }

                    // For a top-level group (mode 2) whose child box values are all under one
                    // pixel, the child space is treated as fractional and saved in groupTransform.
                    // A group with no chOff or chExt meets this test with all zeros.
                    if (mode == 2 && f5 < 1.0F && f6 < 1.0F && f7 < 1.0F && f8 < 1.0F) {
                        groupTransform = new float[8];
                        groupTransform[0] = f5;
                        groupTransform[1] = f6;
                        groupTransform[2] = f7 != 0.0F ? f7 : 1.0F;
                        groupTransform[3] = f8 != 0.0F ? f8 : 1.0F;
                        groupTransform[4] = f1;
                        groupTransform[5] = f2;
                        groupTransform[6] = f3;
                        groupTransform[7] = f4;
                    }

                    // Each axis is multiplied by frame extent over child extent, and slots 0 and 1
                    // copy the result. Example: a 200 px frame over a 100 px child box turns a
                    // scale of 1 into 2.
                    parentFloats[2] = f3 * parentFloats[2] / f7;
                    parentFloats[3] = f4 * parentFloats[3] / f8;
                    parentFloats[0] = parentFloats[2];
                    parentFloats[1] = parentFloats[3];
                } else if (!parser.equalsName("noFill") && !parser.equalsName("solidFill") && !parser.equalsName("gradFill")
                        && !parser.equalsName("blipFill") && !parser.equalsName("pattFill")) {
                    // grpFill copies only the parent's fill slot. At top level, with no parent,
                    // slot 0 stays unset.
                    if (parser.equalsName("grpFill")) {
                        if (parentInts != null) {
                            ints[0] = parentInts[0];
                        }
                    } else if (parser.equalsName("effectLst")) {
                        host.getSecurityContext().getShapeWriter().readEffectsInto(parser, document.getBinder().getAttrTable(),
                                ints, null, -1, true, false, false);
                    } else if (parser.equalsName("scene3d")) {
                        ints[7] = DrawingUtils.readScene3d(parser, null, document.getBinder().getAttrTable(),
                                268435480, -1);
                    } else if (parser.equalsName("sp3d")) {
                        ints[8] = DrawingUtils.parseShape3d(parser, null, document.getBinder().getAttrTable(),
                                268435480, -1, host, null, -1, true);
                    } else if (parser.equalsName("AlternateContent")) {
                        // The organization marker counts only under a Choice that requires the
                        // custom namespace, with isOrganization="1".
                        String choiceRequires = null;

                        while (parser.next() != 3 || !parser.equalsName("AlternateContent")) {
                            if (parser.getEventType() == 2) {
                                if (parser.equalsName("Choice")) {
                                    choiceRequires = parser.getAttributeValue("Requires");
                                } else if (parser.equalsName("organization") && "yozoCustomData".equals(parser.getNameSpace())
                                        && "yozoCustomData".equals(choiceRequires)
                                        && "1".equals(parser.getAttributeValue("isOrganization"))) {
                                    this.autoLayout = true;
                                    this.organizeGroup = true;
                                    if ("0".equals(parser.getAttributeValue("autoLayout"))) {
                                        this.autoLayout = false;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    ints[0] = DrawingUtils.readFill(document.getBinder().getAttrTable(), 268435479, -1, host, parser,
                            partContext, null, null, -1, true, true);
                }
            }
        }

        // As in parseShapeProperties, unset slots from 3 up are inherited from the parent group.
        if (parentInts != null) {
            int length = parentInts.length;

            for (int i1 = 3; i1 < length; i1++) {
                if (ints[i1] == -1) {
                    ints[i1] = parentInts[i1];
                }
            }
        }
    }

    /**
     * True only when both the key and the cache are non-null and the key is present.
     */
    private boolean containsImage(String key) {
        if (key != null && imageCache != null) {
            if (imageCache.containsKey(key)) {
                return true;
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Places a shape from the shared transform fields, converting EMUs to pixels and rotation to
     * degrees. Odd modes (1 and 3) apply flips and position by the frame box, and mode 3 remaps
     * fractional coordinates through groupTransform. Even modes (2 and 4, used for groups)
     * position by the child box, give nested groups their frame bounds, and fill geometry with
     * both boxes. Rotation is mirrored when exactly one flip is set, then wrapped.
     */
    private void applyTransform(ShapeObject shape, AnchorGeometry geometry, int mode) {
        if (shape == null) {
            return;
        }

        shape.setFCReadFlag(true);
        boolean flipH = false;
        boolean flipV = false;
        if (this.flips != null) {
            flipH = this.flips[0];
            flipV = this.flips[1];
        }

        // Even modes do not set flips here. parseGroup sets them on the group, and geometry
        // records them.
        if (mode % 2 != 0) {
            if (flipH) {
                shape.setHorizontalFlip(true);
            }

            if (flipV) {
                shape.setVerticalFlip(true);
            }
        }

        // Example: rot 5400000, which is 90 degrees at 60000 per degree, with only flipH set
        // becomes 16200000, or 270 degrees. A negative result is wrapped by adding a full turn.
        if (flipH ^ flipV) {
            rotation = 21600000 - rotation;
        }

        if (rotation < 0) {
            rotation += 21600000;
        }

        shape.setRotateAngle((float) this.rotation / 60000.0F);
        float left = 0.0F;
        float top = 0.0F;
        float width = 0.0F;
        float height = 0.0F;
        if (this.frameBox != null) {
            left = (float) this.frameBox[0] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
            top = (float) this.frameBox[1] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
            width = (float) this.frameBox[2] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
            height = (float) this.frameBox[3] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
        }

        if (mode % 2 != 0) {
            // At top level outside chart mode, the start cell is reset to 0,0 so the absolute
            // position applies until applyAnchorGeometry sets the real anchor.
            if (!this.chartMode) {
                shape.setStartRow(0);
                shape.setStartColumn(0);
            }

            // A shape of object type 21 that is not a JalsaLio shape is not positioned here at top
            // level (mode 1).
            if (shape.getObjectType() != 21 || shape.isJalsaLio() || mode != 1) {
                // Inside a fractional group, values under 1.2 px are mapped as left = (1 + (left -
                // chOffX) / chExtX) * extX. Example: chOff 0, chExt 1, ext 100 and left 0.25 give
                // 125. Width uses width / chExtX * extX.
                if (mode == 3 && this.groupTransform != null && left < 1.2
                        && top < 1.2 && width < 1.2 && height < 1.2) {
                    left = (1.0F + (left - this.groupTransform[0]) / this.groupTransform[2]) * this.groupTransform[6];
                    top = (1.0F + (top - this.groupTransform[1]) / this.groupTransform[3]) * this.groupTransform[7];
                    width = width / this.groupTransform[2] * this.groupTransform[6];
                    height = height / this.groupTransform[3] * this.groupTransform[7];
                }

                // A type-21 shape in a group takes bounds, and any other shape takes start and end
                // points.
                if (shape.getObjectType() == 21 && mode == 3) {
                    shape.setBounds(left, top, width, height);
                } else {
                    shape.setStartEnd(left, top, left + width, top + height, true);
                }
            } else if (mode == 3 && shape.getObjectType() == 21 && shape.getJalsaLio_Type() == -2) {
                shape.setStartEnd(left, top, left + width, top + height, true);
            }
        } else {
            float chLeft = 0.0F;
            float chTop = 0.0F;
            float chWidth = 0.0F;
            float chHeight = 0.0F;
            // Even modes position by the child box and use the frame box only for nested-group
            // bounds and geometry.
            if (this.childBox != null) {
                chLeft = (float) this.childBox[0] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
                chTop = (float) this.childBox[1] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
                chWidth = (float) this.childBox[2] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
                chHeight = (float) this.childBox[3] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
            }

            // Each box is remapped through groupTransform on its own, and only when all four of
            // its values are under one pixel.
            if (this.groupTransform != null) {
                if (chLeft < 1.0F && chTop < 1.0F && chWidth < 1.0F && chHeight < 1.0F) {
                    chLeft = (1.0F + (chLeft - this.groupTransform[0]) / this.groupTransform[2]) * this.groupTransform[6];
                    chTop = (1.0F + (chTop - this.groupTransform[1]) / this.groupTransform[3]) * this.groupTransform[7];
                    chWidth = chWidth / this.groupTransform[2] * this.groupTransform[6];
                    chHeight = chHeight / this.groupTransform[3] * this.groupTransform[7];
                }

                if (left < 1.0F && top < 1.0F && width < 1.0F && height < 1.0F) {
                    left = (1.0F + (left - this.groupTransform[0]) / this.groupTransform[2]) * this.groupTransform[6];
                    top = (1.0F + (top - this.groupTransform[1]) / this.groupTransform[3]) * this.groupTransform[7];
                    width = width / this.groupTransform[2] * this.groupTransform[6];
                    height = height / this.groupTransform[3] * this.groupTransform[7];
                }
            }

            // The group's own extent comes from its child box. A nested group (mode 4) then gets
            // bounds from its frame box, and is flipped about its center when a flip is set.
            shape.setStartEnd(chLeft, chTop, chLeft + chWidth, chTop + chHeight, true);
            if (mode == 4) {
                shape.setBounds(left, top, width, height);
            }

            if ((flipH || flipV) && mode == 4) {
                ShapeTransforms.flipAboutCenter(shape, flipH, flipV);
            }

            // Geometry keeps rotation in degrees, both flips and the child and frame edges in
            // pixels, for use when the anchor is applied later.
            if (geometry != null) {
                geometry.flipH = flipH;
                geometry.flipV = flipV;
                geometry.rotation = (float) this.rotation / 60000.0F;
                geometry.childLeft = chLeft;
                geometry.childRight = chLeft + chWidth;
                geometry.childTop = chTop;
                geometry.childBottom = chTop + chHeight;
                geometry.left = left;
                geometry.right = left + width;
                geometry.top = top;
                geometry.bottom = top + height;
            }
        }
    }

    /**
     * Copies rotation and flips from the shape into its connector. Inside groups (mode 3), the end
     * points come from the shape, a zero-width or zero-height line is widened slightly, morph
     * points are applied, and the connector is committed. At other levels the adjust values are
     * stored in the host's connectorAdjusts under an id made unique by increasing it.
     */
    private void applyConnectorStyle(int shapeType, ShapeObject shape, int[] ints, int mode, int shapeId) {
        ConnectorShape2 connector = (ConnectorShape2) shape.getShapeByPointer();
        connector.setRotated(true);
        connector.setAngle(shape.getRotateAngle());
        connector.setHorizonFlip(shape.isHorizontalFlip());
        connector.setVerticalFlip(shape.isVerticalFlip());
        if (mode == 3) {
            float x1 = shape.getX();
            float y = shape.getY();
            float x2 = shape.getX2();
            float y2 = shape.getY2();
            float height = shape.getHeight();
            float width = shape.getWidth();
            // A vertical line (x1 == x2) gets a small horizontal extent: 0.05 point in pixels, or
            // 5% of the height when the height is under one point in pixels. A horizontal line
            // gets the same kind of offset in y.
            float f1 = 0.05F * DlgUtility.POINT_TO_PIXEL;
            if (x1 == x2) {
                if (height < DlgUtility.POINT_TO_PIXEL) {
                    f1 = 0.05F * height;
                }

                x2 += f1;
            }

            if (y == y2) {
                if (width < DlgUtility.POINT_TO_PIXEL) {
                    f1 = 0.05F * height;
                }

                y2 += f1;
            }

            connector.setStartPoint(x1, y);
            connector.setEndPoint(x2, y2);
            ObjectLayouter.applyMorphPoints(connector, shapeType, ints, x1, y, x2, y2);
            connector.commitTo(shape);
        } else {
            if (host.shapeMaps.connectorAdjusts == null) {
                host.shapeMaps.connectorAdjusts = new HashMap();
            }

            Set set = host.shapeMaps.connectorAdjusts.keySet();
            boolean contains = set.contains(shapeId);
            // When the id is already used, it is increased until free and the shape's id is reset
            // to match, as parseGroup does for group geometries.
            if (contains) {
                for (; contains; contains = set.contains(shapeId)) {
                    shapeId++;
                }

                shape.resetObjectID();
                shape.setObjectID(shapeId);
            }

            host.shapeMaps.connectorAdjusts.put(shapeId, ints);
        }
    }

    /**
     * Parses a picture without a cell-value map.
     */
    private ShapeObject parsePicture(XmlPullParser parser, int mode, int[] parentInts, float[] parentFloats,
                                     PartContext context) throws Exception {
        return parsePictureWithMap(parser, mode, parentInts, parentFloats, context, null);
    }

    /**
     * Builds a picture from a pic subtree. blipFill resolves the image path, spPr creates the
     * shape as geometry mode 0, and cameraTool or qrCode turn it into a linked range view or a QR
     * code picture. With a pictures map, a picture whose name matches a cell value is bound to
     * that value and taken off the sheet layer. Image info is cached by path.
     */
    private ShapeObject parsePictureWithMap(XmlPullParser parser, int mode, int[] parentInts, float[] parentFloats,
                                            PartContext context, HashMap pictures) throws Exception {
        // The writer's blip properties are cleared first because the same writer serves every
        // picture, and spPr later applies whatever blipFill stored.
        BlipFillParser blipParser = host.getSecurityContext().getTextWriter();
        blipParser.initProps();
        ShapeObject shape = null;
        Object obj = null;
        String macro = parser.getAttributeValue("macro");
        HashMap nameAttrs = new HashMap();
        BorderState hyperlink = null;
        String qrPath = null;
        HashMap locks = new HashMap();
        CellRange cellRange = null;
        rotation = 0;
        flips = null;
        frameBox = null;
        childBox = null;
        int[] picInts = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
        String imagePath = null;
        int shapeId = -1;
        CellValue cellValue = null;
        String nameKey = null;

        while (parser.next() != 3 || !parser.equalsName("pic")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("cNvPr")) {
                    shapeId = this.readNonVisualProps(parser, nameAttrs);
                    if (inAlternateContent && preexistingShapes != null && preexistingShapes.get(shapeId) != null) {
                        while (!parser.equalsName("pic")) {
                            parser.next();
                        }

                        return null;
                    }

                    // With a map, the cell value for this picture's name also switches the reader
                    // to that value's sheet. A value without a sheet is treated as no match.
                    if (pictures != null) {
                        nameKey = (String) nameAttrs.get("name");
                        cellValue = (CellValue) pictures.get(nameKey);
                        if (cellValue != null && cellValue.sheet != null) {
                            setSheet((SheetContent) cellValue.sheet);
                        } else {
                            cellValue = null;
                        }
                    }
                } else if (parser.equalsName("hlinkClick")) {
                    hyperlink = DrawingUtils.readHyperlink(parser, 27, this.partContext, document);
                } else if (parser.equalsName("qrCode")) {
                    String embedId = parser.getAttributeValueINS("id");
                    if (ColorParser.hasText(embedId)) {
                        qrPath = host.resolveRelativePath(this.partContext, embedId, null, 0);
                    }
                } else if (parser.equalsName("picLocks")) {
                    int attributeCount = parser.getAttributeCount();

                    for (int i2 = 0; i2 < attributeCount; i2++) {
                        locks.put(parser.getAttributeName(i2), parser.getAttributeValue(i2));
                    }
                } else if (parser.equalsName("cameraTool")) {
                    // A camera tool names the range it shows. The number after "_s" in its spid is
                    // also checked as a duplicate id inside AlternateContent.
                    cellRange = context.parseCameraRange(parser.getAttributeValue("cellRange"), sheet);
                    String spid = parser.getAttributeValue("spid");
                    if (spid != null && spid.length() > 0) {
                        int indexOf = spid.indexOf("_s");
                        if (indexOf != -1) {
                            int i5 = NumberParser.parseInt(spid.substring(indexOf + 2), -1);
                            if (inAlternateContent && preexistingShapes != null && preexistingShapes.get(i5) != null) {
                                while (!parser.equalsName("pic")) {
                                    parser.next();
                                }

                                return null;
                            }
                        }
                    }
                } else if (parser.equalsName("blipFill")) {
                    blipParser.readBlipFillStream(parser, null, -1, false);
                    String embedTarget = blipParser.getProps().embedId;
                    String linkTarget = blipParser.getProps().linkId;
                    // The embed id is preferred over the link id. An image that has only a link id
                    // is treated as external.
                    if (embedTarget != null || linkTarget != null) {
                        String rid = embedTarget != null ? embedTarget : linkTarget;
                        // The external branch runs when rid is the link reference itself. Its path
                        // is cleaned: a leading "file:\\\" prefix of 8 characters is cut, and
                        // "%20" becomes a space.
                        if (rid == linkTarget) {
                            imagePath = ImageUtils.normalizePath(this.partContext.getTargetById(rid));
                            if (imagePath.startsWith("file:\\\\\\")) {
                                imagePath = imagePath.substring(8);
                            }

                            if (imagePath.contains("%20")) {
                                imagePath = imagePath.replace("%20", " ");
                            }
                        } else {
                            imagePath = DrawingUtils.resolveImagePath(host, rid, this.partContext);
                        }
                    }
                } else if (parser.equalsName("spPr")) {
                    shape = parseShapeProperties(parser, 0, mode, parentInts, picInts, shapeId);
                }
            }
        }

        if (shape != null) {
            if (cellRange != null) {
                // An open-ended range, with end row or column below 0, collapses to its start, for
                // example the single cell B2.
                int firstRow = cellRange.startRow;
                int firstCol = cellRange.startColumn;
                int lastRow = cellRange.endRow;
                int lastCol = cellRange.endColumn;
                if (lastRow < 0) {
                    lastRow = firstRow;
                }

                if (lastCol < 0) {
                    lastCol = firstCol;
                }

                SpreadsheetView view = sheet.getSheet();
                // Without a sheet name the range refers to the sheet at index sheet.size(). With
                // one, the index is looked up by name.
                int sheetIndex = sheet.size();
                if (cellRange.sheetName.length() > 0) {
                    sheetIndex = view.indexOfSheetName(cellRange.sheetName);
                }

                // The picture data item is removed because the shape's content becomes the linked
                // range viewport.
                int dataPointer = shape.getDataPointer();
                if (dataPointer >= 0 && dataPointer != Integer.MAX_VALUE) {
                    document.removeItem(48, dataPointer);
                }

                String sheetName = view.getName();
                ViewHandle handle = new RangeView(host.workbook, sheetName, sheetIndex,
                        firstRow, firstCol, lastRow, lastCol);
                handle.setType(9);
                SheetViewport viewport = new LinkRange(host.workbook, sheetName, sheetIndex,
                        firstRow, firstCol, lastRow, lastCol);
                viewport.attachViewHandle(handle);
                viewport.setLinked(true);
                shape.setDataByPointer((SolidContentInterface) viewport);
                shape.setObjectType(9);
                // A link object is stored in table 79 at the column returned by
                // document.getFlags(79), and the shape points to it through row 79 and that
                // column.
                ObjectLink link = new ObjectLink(document, shapeId, 9);
                int linkCol = document.getFlags(79);
                link.setColumn(linkCol);
                link.init();
                document.setAt(79, linkCol, link);
                shape.setLinkRow(79);
                shape.setLinkCol(linkCol);
                DoorData doorData = link.getOwner().getViewRegistry().getDoorData();
                if (doorData != null) {
                    int lineMode = 2;
                    int slot;
                    // A handle that already has a slot reuses it and the door data's line mode for
                    // it. Otherwise the door data's capacity is used, but never less than 129.
                    if (handle.getSlot() != 0) {
                        slot = handle.getSlot();
                        lineMode = doorData.getFlags(slot);
                    } else {
                        slot = doorData.getCapacity();
                        if (slot < 129) {
                            slot = 129;
                        }
                    }

                    handle.setSlot(slot);
                    link.setLineMode(lineMode);
                    link.setSlot(slot);
                    doorData.putObject(slot, lineMode, link.getContent());
                    // The view is created and stored only when the registry has none for this
                    // handle.
                    if (link.getOwner().getViewRegistry().findView(handle) == null) {
                        handle.createView2();
                        doorData.putObject(slot, handle.getLineMode(), handle.getContent());
                    }

                    link.setViewId(handle.getViewId());
                }
            } else if (qrPath != null) {
                DrawingUtils.applyQrCode(shape, host, this.host.readRelationshipsOf(qrPath), qrPath);
            }

            if (ColorParser.hasText(macro)) {
                int indexOf = macro.indexOf("!");
                if (indexOf != -1 && macro.length() > indexOf + 1) {
                    macro = macro.substring(indexOf + 1);
                }

                shape.setDisplayText(macro);
            }

            DrawingUtils.applyNonVisualProps(shape, nameAttrs);
            this.createdShapes.put(shape.getObjectID(), shape);
            if (hyperlink != null) {
                shape.setHyperLinkByPointer(hyperlink);
            }

            DrawingUtils.applyLocks(shape, locks);
            SolidContentInterface dataByPointer = shape.getDataByPointer();
            if (dataByPointer instanceof PictureObject) {
                PictureObject picture = (PictureObject) dataByPointer;
                picture.setSheet(document);
                // A path ending in "pict" is only marked as not a placeholder. Every other path,
                // null included, goes through the image cache.
                if (imagePath != null && imagePath.endsWith("pict")) {
                    picture.setPlaceholder(false);
                } else {
                    if (this.imageCache == null) {
                        this.imageCache = new HashMap();
                    }

                    // On a cache hit the stored info is set before setImagePath, which is told the
                    // image is cached. On a miss the newly computed info is stored for the next
                    // picture with this path.
                    boolean cached = containsImage(imagePath);
                    if (cached) {
                        picture.setImageInfo((int[]) this.imageCache.get(imagePath));
                    }

                    picture.setImagePath(imagePath, false, cached);
                    if (!cached) {
                        this.imageCache.put(imagePath, picture.getImageInfo());
                    }
                }

                // The matched cell value holds the picture, and the picture is linked back by
                // name. A numeric second formula token sets the hover index, and the frame's width
                // and height in pixels become the sound and animation indexes.
                if (cellValue != null) {
                    cellValue.setPayload(picture);
                    if (nameKey != null) {
                        picture.setLinkTarget(document, nameKey);
                    }

                    FormulaToken[] tokens = cellValue.getItems();
                    if (tokens != null && tokens.length > 1 && tokens[1] instanceof NumberToken) {
                        picture.setHoverIndex((int) ((NumberToken) tokens[1]).value);
                    }

                    if (this.frameBox != null) {
                        picture.setSoundIndex((int) (this.frameBox[2] / 12700.0F * DlgUtility.POINT_TO_PIXEL));
                        picture.setAnimationIndex((int) (this.frameBox[3] / 12700.0F * DlgUtility.POINT_TO_PIXEL));
                    }

                    ((SheetShapeModel) sheet.getShapeModel()).removeLayer(shape.getColumnNumber());
                }
            }

            if (picInts != null) {
                DrawingUtils.applyStyleRefs(host, shape, -1, -1, -1, picInts);
            }
        }

        return shape;
    }

    /**
     * Builds the content of a graphicFrame: a diagram through JalsaLioParser, a legacy control
     * frame by spid lookup, or a chart through ChartDocument. Slicer and chart-extension frames,
     * and duplicates inside AlternateContent, return null. A chart on a chart sheet (baseMode 1)
     * is attached to the sheet instead of becoming a shape. Every chart leaves its drawing path in
     * pendingChartPath for parseAnchor.
     */
    private ShapeObject parseGraphicFrame(XmlPullParser parser, int mode, int[] parentInts, float[] parentFloats,
                                          PartContext context, int baseMode, boolean flag) throws Exception {
        ShapeObject shape = null;
        HashMap nameAttrs = new HashMap();
        BorderState hyperlink = null;
        this.rotation = 0;
        this.flips = null;
        this.frameBox = null;
        this.childBox = null;
        String uri = null;
        boolean legacyFlag = false;

        while (parser.next() != 3 || !parser.equalsName("graphicFrame")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("cNvPr")) {
                    int shapeId = this.readNonVisualProps(parser, nameAttrs);
                    if (this.inAlternateContent && this.preexistingShapes != null
                            && this.preexistingShapes.get(shapeId) != null) {
                        while (!parser.equalsName("graphicFrame")) {
                            parser.next();
                        }

                        return null;
                    }
                } else if (parser.equalsName("hlinkClick")) {
                    hyperlink = DrawingUtils.readHyperlink(parser, 27, this.partContext, document);
                } else if (parser.equalsName("xfrm")) {
                    this.parseTransform(parser);
                } else if (parser.equalsName("graphicData")) {
                    uri = parser.getAttributeValue("uri");
                    // Frames with these two graphicData URIs are skipped by advancing to the next
                    // graphicFrame tag.
                    if ("http://schemas.microsoft.com/office/drawing/2010/slicer".equals(uri)
                            || "http://schemas.microsoft.com/office/drawing/2014/chartex".equals(uri)) {
                        while (!parser.equalsName("graphicFrame")) {
                            parser.next();
                        }

                        return null;
                    }
                } else if (parser.equalsName("relIds")) {
                    // Under the strict namespace, the diagram URI is changed to its transitional
                    // form, so the comparison below matches both.
                    if (host.strictNamespace) {
                        if ("http://purl.oclc.org/ooxml/drawingml/diagram".equals(uri)) {
                            uri = "http://schemas.openxmlformats.org/drawingml/2006/diagram";
                        }
                    }

                    if ("http://schemas.openxmlformats.org/drawingml/2006/diagram".equals(uri)) {
                        JalsaLioParser jalsaLio = new JalsaLioParser(host, document, 27);
                        shape = jalsaLio.loadDiagram(parser, this.partContext);
                        if (shape != null) {
                            // A diagram with its own drawing file goes into the two parallel
                            // lists. Any other diagram goes into diagrams.
                            if (jalsaLio.hasDrawingFile) {
                                if (this.diagramGroups == null) {
                                    this.diagramGroups = new ArrayList();
                                }

                                if (this.diagramHelpers == null) {
                                    this.diagramHelpers = new ArrayList();
                                }

                                this.diagramGroups.add((JalsaLioShape) shape);
                                this.diagramHelpers.add(jalsaLio);
                            } else {
                                if (this.diagrams == null) {
                                    this.diagrams = new ArrayList();
                                }

                                this.diagrams.add(shape);
                            }
                        }
                    }
                } else if (parser.equalsName("legacyDrawing")) {
                    // A legacyDrawing frame reuses the shape built by loadDrawing, which is
                    // already registered, so it skips preparation and registration below.
                    shape = findShapeBySpid(parser);
                    if (shape != null) {
                        legacyFlag = true;
                    }
                } else if (parser.equalsName("chart")) {
                    String chartId = parser.getAttributeValueINS("id");
                    String chartTarget = this.partContext.getTargetById(chartId);
                    ChartDocument chartDoc = this.host.getPipeline().getChart(chartTarget);
                    // A chart not yet in the host pipeline is loaded from the extracted package. A
                    // target starting with "/xl" is taken as package-absolute. Otherwise the first
                    // two characters are replaced by the xl folder, so "../charts/chart1.xml"
                    // becomes extractDir + "xl/charts/chart1.xml".
                    if (chartDoc == null) {
                        String chartPath = this.host.extractDir + "xl" + chartTarget.substring(2);
                        if (chartTarget != null && chartTarget.startsWith("/xl")) {
                            chartPath = this.host.extractDir.concat(chartTarget.substring(1));
                        }

                        chartDoc = new ChartDocument(this.host, context, chartPath);
                        chartDoc.call();
                    }

                    ChartObject chartObj = chartDoc.render(document, baseMode, flag);
                    // At chart-sheet level the rendered chart becomes the sheet's graphic and no
                    // shape is created, so shape stays null unless set elsewhere.
                    if (baseMode == 1) {
                        sheet.setChartSheet(true);
                        ((CellEditor2) sheet.getSheet()).setGraphicAt(sheet.size(), chartObj);
                    } else {
                        shape = new ShapeObject(document, chartObj, 1, null, null);
                        shape.setObjectType(3);
                        chartDoc.attachTo(document, shape);
                    }

                    this.pendingChartPath = chartDoc.getDrawingPath();
                    // Inside a group, several charts may be found before parseAnchor runs, so each
                    // chart is queued with its drawing path.
                    if (mode == 3) {
                        this.chartPaths.put(chartObj, this.pendingChartPath);
                    }
                }
            }
        }

        if (shape != null) {
            if (!legacyFlag) {
                ObjectLayouter.prepare(shape);
                shape.setFcNeedBool(true);
                shape.setFirstPaint(true);
                shape.setFCReadFlag(true);
                this.registerShape(shape);
            }

            DrawingUtils.applyNonVisualProps(shape, nameAttrs);
            this.createdShapes.put(shape.getObjectID(), shape);
            if (hyperlink != null) {
                shape.setHyperLinkByPointer(hyperlink);
            }

            // Only frames inside groups are placed here. Top-level frames get their position from
            // the anchor.
            if (mode == 3) {
                this.applyTransform(shape, null, mode);
            }
        }

        return shape;
    }

    /**
     * Builds an ink shape from a contentPart. The referenced part is loaded into a CurveLine, and
     * the shape is kept only when the curve has pressure data. Properties and xfrm are read
     * afterwards, and the transform is applied only inside groups.
     */
    private ShapeObject parseContentPart(XmlPullParser parser, int mode, float[] parentFloats) throws Exception {
        ShapeObject shape = null;
        HashMap nameAttrs = new HashMap();
        BorderState hyperlink = null;
        HashMap locks = new HashMap();
        this.rotation = 0;
        this.flips = null;
        this.frameBox = null;
        this.childBox = null;
        // The part path is resolved from the element's r:id before the loop moves past the
        // element.
        String partPath = this.host.resolveRelativePath(this.partContext, parser.getAttributeValueINS("id"), null, 0);
        if (partPath != null) {
            shape = new ShapeObject(document, 1, 0, null, null);
            DrawingUtils.loadInk(partPath, this.host, shape);
            CurveLine curve = (CurveLine) shape.getShapeByPointer();
            double[] pressures = curve.loadPressures();
            if (!curve.hasPressure() || pressures == null || pressures.length <= 0) {
                shape = null;
            }
        }

        while (parser.next() != 3 || !parser.equalsName("contentPart")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("cNvPr")) {
                    this.readNonVisualProps(parser, nameAttrs);
                } else if (parser.equalsName("hlinkClick")) {
                    hyperlink = DrawingUtils.readHyperlink(parser, 27, this.partContext, document);
                } else if (parser.equalsName("cpLocks")) {
                    int attributeCount = parser.getAttributeCount();

                    for (int i1 = 0; i1 < attributeCount; i1++) {
                        locks.put(parser.getAttributeName(i1), parser.getAttributeValue(i1));
                    }
                } else if (parser.equalsName("xfrm")) {
                    this.parseTransform(parser);
                }
            }
        }

        if (shape != null) {
            ObjectLayouter.prepare(shape);
            shape.setFcNeedBool(true);
            shape.setFirstPaint(true);
            this.registerShape(shape);
            DrawingUtils.applyNonVisualProps(shape, nameAttrs);
            this.createdShapes.put(shape.getObjectID(), shape);
            if (hyperlink != null) {
                shape.setHyperLinkByPointer(hyperlink);
            }

            if (mode == 3) {
                this.applyTransform(shape, null, mode);
            }
        }

        return shape;
    }

    /**
     * Parses an AlternateContent block, preferring Choice content. Anchors and elements in Choice
     * are parsed. Fallback elements are parsed only after a Choice element returned null, and a
     * Fallback graphicFrame only at chart-sheet level. The last parsed shape is returned, and
     * inAlternateContent is on while reading.
     */
    private ShapeObject parseAlternateContent(XmlPullParser parser, int mode, int[] ints, float[] fs,
                                              PartContext context, int baseMode, boolean flag) throws Exception {
        ShapeObject shape = null;
        boolean choiceFlag = false;
        boolean fallbackFailed = false;
        this.inAlternateContent = true;

        while (parser.next() != 3 || !parser.equalsName("AlternateContent")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("Choice")) {
                    choiceFlag = true;
                } else if (parser.equalsName("Fallback")) {
                    choiceFlag = false;
                } else if (parser.getNameINS().endsWith("Anchor")) {
                    if (choiceFlag) {
                        shape = this.parseAnchor(parser, baseMode, flag, context);
                    } else {
                        // Fallback anchors are skipped by reading up to their end tag.
                        String nameINS = parser.getNameINS();

                        while (parser.next() != 3 || !parser.equalsName(nameINS)) {
                        }
                    }
                } else if (parser.equalsName("graphicFrame")) {
                    // A Fallback graphicFrame is parsed only after an earlier failure at
                    // chart-sheet level (baseMode 1). Otherwise it is skipped to its end tag.
                    if (!choiceFlag && (!fallbackFailed || baseMode != 1)) {
                        while (parser.next() != 3 || !parser.equalsName("graphicFrame")) {
                        }
                    } else {
                        shape = this.parseGraphicFrame(parser, mode, ints, fs, context, baseMode, flag);
                        if (shape == null) {
                            fallbackFailed = true;
                        }
                    }
                } else if (parser.equalsName("sp")) {
                    // When not parsed, a Fallback element's children are simply read past by this
                    // loop.
                    if (choiceFlag || fallbackFailed) {
                        shape = this.parseShape(parser, mode, ints, fs, context);
                        if (shape == null) {
                            fallbackFailed = true;
                        }
                    }
                } else if (parser.equalsName("cxnSp")) {
                    if (choiceFlag || fallbackFailed) {
                        shape = this.parseConnector(parser, mode, ints, fs);
                        if (shape == null) {
                            fallbackFailed = true;
                        }
                    }
                } else if (parser.equalsName("pic")) {
                    if (choiceFlag || fallbackFailed) {
                        shape = this.parsePicture(parser, mode, ints, fs, context);
                        if (shape == null) {
                            fallbackFailed = true;
                        }
                    }
                } else if (parser.equalsName("contentPart") && (choiceFlag || fallbackFailed)) {
                    shape = this.parseContentPart(parser, mode, fs);
                    if (shape == null) {
                        fallbackFailed = true;
                    }
                }
            }
        }

        // Cleared on the way out. A nested AlternateContent also clears it when it ends.
        this.inAlternateContent = false;
        return shape;
    }

    /**
     * Applies anchor values to a shape. Below mode 3, two-cell and one-cell anchors set start and
     * end cells and offsets, and mode 2 also records them in geometry. Absolute anchors clear the
     * cell indexes. Relative and absolute-size anchors apply only in chart mode and may also set
     * pixel positions. Null values leave the shape untouched.
     */
    private void applyAnchorGeometry(String anchorType, Object anchorValues, ShapeObject shape, AnchorGeometry geometry, int mode) {
        if (anchorValues == null) {
            return;
        }

        int toCol;
        int toRow;
        if ("twoCellAnchor".equalsIgnoreCase(anchorType)) {
            int[] ints = (int[]) anchorValues;
            int fromCol = ints[0];
            int fromRow = ints[2];
            toCol = ints[4];
            toRow = ints[6];
            int fromColOff = ints[1];
            int fromRowOff = ints[3];
            int toColOff = ints[5];
            int toRowOff = ints[7];
            if (mode < 3) {
                // Within one column or row, an end offset before the start is raised to the start,
                // so the width or height is never negative.
                if (fromCol == toCol && toColOff < fromColOff) {
                    toColOff = fromColOff;
                }

                if (fromRow == toRow && toRowOff < fromRowOff) {
                    toRowOff = fromRowOff;
                }

                // When document item (201, 4) is an Integer with bit 1 set, the end row is capped
                // at sheet.getWidth().
                Object flagsObj = document.getAt(201, 4);
                if (flagsObj != null && flagsObj instanceof Integer) {
                    int maxRow = sheet.getWidth();
                    if ((((Integer) flagsObj).intValue() & 1) != 0 && toRow > maxRow) {
                        toRow = maxRow;
                    }
                }

                shape.setStartRow(fromRow);
                shape.setStartColumn(fromCol);
                shape.setStartCellHorScale((float) fromColOff / 12700.0F * DlgUtility.POINT_TO_PIXEL);
                shape.setStartCellVerScale((float) fromRowOff / 12700.0F * DlgUtility.POINT_TO_PIXEL);
                shape.setEndRow(toRow);
                shape.setEndColumn(toCol);
                shape.setEndCellHorScale((float) toColOff / 12700.0F * DlgUtility.POINT_TO_PIXEL);
                shape.setEndCellVerScale((float) toRowOff / 12700.0F * DlgUtility.POINT_TO_PIXEL);
                // A type-1 shape of shape type 20 within one column is narrowed to start plus its
                // current width when the anchor is more than a pixel wider. A zero-width type-0
                // shape spanning under one pixel is collapsed to zero width.
                if (shape.getObjectType() == 1 && shape.getShapeType() == 20 && fromCol == toCol) {
                    float width = shape.getWidth();
                    if ((float) (toColOff - fromColOff) / 12700.0F * DlgUtility.POINT_TO_PIXEL - width > 1.0F) {
                        shape.setEndCellHorScale((float) fromColOff / 12700.0F * DlgUtility.POINT_TO_PIXEL + width);
                    }
                } else if (shape.getWidth() == 0.0F && shape.getObjectType() == 0 && shape.getStartColumn() == shape.getEndColumn()
                        && shape.getEndCellHorScale() - shape.getStartCellHorScale() < 1.0F) {
                    shape.setEndCellHorScale(shape.getStartCellHorScale());
                }

                if (mode == 2 && geometry != null) {
                    geometry.startRow = fromRow;
                    geometry.startColumn = fromCol;
                    geometry.startHorScale = (float) fromColOff / 12700.0F * DlgUtility.POINT_TO_PIXEL;
                    geometry.startVerScale = (float) fromRowOff / 12700.0F * DlgUtility.POINT_TO_PIXEL;
                    geometry.endRow = toRow;
                    geometry.endColumn = toCol;
                    geometry.endHorScale = (float) toColOff / 12700.0F * DlgUtility.POINT_TO_PIXEL;
                    geometry.endVerScale = (float) toRowOff / 12700.0F * DlgUtility.POINT_TO_PIXEL;
                }
            }
        }

        float extH;
        // For a one-cell anchor the end row and column become -100 and the size comes from ext.
        // Geometry records offset plus extent as its end. Example: colOff 0 with cx 1270000 EMU
        // gives an end of 100 points in pixels.
        if ("oneCellAnchor".equalsIgnoreCase(anchorType)) {
            if (host.shapeMaps.anchorKinds == null) {
                host.shapeMaps.anchorKinds = new HashMap();
            }

            host.shapeMaps.anchorKinds.put(shape.getObjectID(), new Byte((byte) 9));
            int[] ints = (int[]) anchorValues;
            int fromCol = ints[0];
            int fromRow = ints[2];
            toCol = -100;
            toRow = -100;
            int fromColOff = ints[1];
            int fromRowOff = ints[3];
            float extW = (float) ints[4] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
            extH = (float) ints[5] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
            float offX = (float) fromColOff / 12700.0F * DlgUtility.POINT_TO_PIXEL;
            float offY = (float) fromRowOff / 12700.0F * DlgUtility.POINT_TO_PIXEL;
            float endX = offX + extW;
            float endY = offY + extH;
            float leftX = offX;
            float rightX = endX;
            float topY = offY;
            float bottomY = endY;
            if (mode < 3) {
                shape.setStartRow(fromRow);
                shape.setStartColumn(fromCol);
                shape.setStartCellHorScale(leftX);
                shape.setStartCellVerScale(topY);
                shape.setEndRow(toRow);
                shape.setEndColumn(toCol);
                shape.setSize(extW, extH);
                if (mode == 2 && geometry != null) {
                    geometry.startRow = fromRow;
                    geometry.startColumn = fromCol;
                    geometry.startHorScale = leftX;
                    geometry.startVerScale = topY;
                    geometry.endRow = toRow;
                    geometry.endColumn = toCol;
                    geometry.endHorScale = rightX;
                    geometry.endVerScale = bottomY;
                }
            }
        } else if ("absoluteAnchor".equalsIgnoreCase(anchorType)) {
            // An absolute anchor clears all four cell indexes. Only charts (type 3) get start and
            // end points, and other shapes get bounds only in mode 2 with geometry.
            int[] ints = (int[]) anchorValues;
            float left = (float) ints[0] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
            float top = (float) ints[1] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
            float width = (float) ints[2] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
            extH = (float) ints[3] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
            shape.setStartRow(-1);
            shape.setEndRow(-1);
            shape.setStartColumn(-1);
            shape.setEndColumn(-1);
            if (shape.getObjectType() == 3) {
                shape.setStartEnd(left, top, left + width, top + extH, true);
            } else if (mode == 2 && geometry != null) {
                geometry.startRow = -1;
                geometry.endRow = -1;
                geometry.startColumn = -1;
                geometry.endColumn = -1;
                shape.setBounds(left, top, width, extH);
            }
        } else if ("relSizeAnchor".equalsIgnoreCase(anchorType)) {
            float[] fs = (float[]) anchorValues;
            float relLeft = fs[0];
            float relTop = fs[1];
            float relRight = fs[2];
            extH = fs[3];
            // A relative anchor reaching past the chart's right edge (x2 > 1) in chart mode
            // removes the shape's data and takes the shape out of the chart model.
            if (relRight > 1.0F && this.chartMode && this.chartSheet != null) {
                if (shape.getDataByPointer() != null) {
                    shape.getCellObjectSheet().removeItem(48, shape.getDataPointer());
                }

                this.chartSheet.getChartModel().removeObject(shape, 3);
                shape = null;
            } else if (this.chartMode) {
                shape.setStartCellHorScale(relLeft);
                shape.setStartCellVerScale(relTop);
                shape.setEndCellHorScale(relRight);
                shape.setEndCellVerScale(extH);
                // On a chart sheet with page scale, fractions multiply the fixed 957 x 579 point
                // page in pixels. Example: x 0.1 gives a left of 95.7 points in pixels. Mode 2
                // sets bounds from differences, and other modes set start and end points.
                if (sheet.isChartSheet() && this.usesPageScale) {
                    float pageW = 957.0F * DlgUtility.POINT_TO_PIXEL;
                    float pageH = 579.0F * DlgUtility.POINT_TO_PIXEL;
                    if (mode == 2) {
                        shape.setBounds(relLeft * pageW, relTop * pageH, (relRight - relLeft) * pageW, (extH - relTop) * pageH);
                    } else {
                        shape.setStartEnd(relLeft * pageW, relTop * pageH, relRight * pageW, extH * pageH, true);
                    }
                } else if (host.docType != 27 && this.pageScale != null) {
                    if (mode == 2) {
                        shape.setBounds(relLeft * this.pageScale[0], relTop * this.pageScale[1], (relRight - relLeft) * this.pageScale[0], (extH - relTop) * this.pageScale[1]);
                    } else {
                        shape.setStartEnd(relLeft * this.pageScale[0], relTop * this.pageScale[1], relRight * this.pageScale[0], extH * this.pageScale[1], true);
                    }
                }
            }
        } else if ("absSizeAnchor".equalsIgnoreCase(anchorType)) {
            float[] fs = (float[]) anchorValues;
            // x and y are stored as page fractions, while cx and cy are EMUs converted to pixels
            // for the size.
            if (this.chartMode) {
                shape.setStartCellHorScale(fs[0]);
                shape.setStartCellVerScale(fs[1]);
                shape.setSize(fs[2] / 12700.0F * DlgUtility.POINT_TO_PIXEL, fs[3] / 12700.0F * DlgUtility.POINT_TO_PIXEL);
                if (sheet.isChartSheet() && this.usesPageScale) {
                    float left = fs[0] * 957.0F * DlgUtility.POINT_TO_PIXEL;
                    float top = fs[1] * 579.0F * DlgUtility.POINT_TO_PIXEL;
                    shape.setStartEnd(left, top, left + fs[2] / 12700.0F * DlgUtility.POINT_TO_PIXEL, top + fs[3] / 12700.0F * DlgUtility.POINT_TO_PIXEL, true);
                } else if (host.docType != 27 && this.pageScale != null) {
                    float left = fs[0] * this.pageScale[0];
                    float top = fs[1] * this.pageScale[1];
                    shape.setStartEnd(left, top, left + fs[2] / 12700.0F * DlgUtility.POINT_TO_PIXEL, top + fs[3] / 12700.0F * DlgUtility.POINT_TO_PIXEL, true);
                }
            }
        }

    }

    /**
     * Reads a controls block and parses each control found under a Choice or directly at baseDepth
     * + 1. Controls nested deeper outside a Choice, such as Fallback copies, are ignored.
     */
    public void parseControls(KXmlParser parser, HashMap shapesById, Relationships partRels, int baseDepth) throws Exception {
        boolean choiceFlag = false;

        while (parser.next() != 3 || !parser.equalsName("controls")) {
            if (parser.getEventType() == 2) {
                int depth = parser.getDepth();
                if (parser.equalsName("Choice")) {
                    choiceFlag = true;
                } else if (parser.equalsName("control") && (choiceFlag || depth == baseDepth + 1)) {
                    String controlId = parser.getAttributeValueINS("id");
                    if (controlId != null && controlId.length() > 0) {
                        this.parseControl(controlId, shapesById, parser, partRels);
                    }
                }
            } else if (parser.getEventType() == 3 && parser.equalsName("Choice")) {
                choiceFlag = false;
            }
        }

    }

    /**
     * Opens the control's own part and attaches it to the shape whose id is the control's shapeId.
     * An ocx with an r:id becomes an OleObject2 holding class id, binary path, image, linked cell
     * and list fill range. A property-bag ocx without one invalidates a type-0 shape with data. A
     * form-control part copies the control's from and to anchor onto the shape.
     */
    private void parseControl(String controlId, HashMap shapesById, KXmlParser parser, Relationships partRels
    ) throws Exception {
        String controlPath = this.host.resolveRelativePath(partRels, controlId, null, 0);
        if (controlPath != null && new File(controlPath).exists()) {
            KXmlParser ctrlParser = new KXmlParser();
            ctrlParser.setInput(new FileInputStream(controlPath), "UTF-8");
            ctrlParser.next();
            if ("ocx".equals(ctrlParser.getNameINS())) {
                String progId = ctrlParser.getAttributeValueINS("id");
                String classId = ctrlParser.getAttributeValueINS("classid");
                if (progId != null && progId.length() > 0) {
                    Relationships ctrlPart = this.host.readRelationshipsOf(controlPath);
                    if (ctrlPart != null && shapesById != null) {
                        String ocxPath = this.host.resolveRelativePath(ctrlPart, progId, null, 0);
                        int shapeId = Integer.parseInt(parser.getAttributeValueINS("shapeId"));
                        ShapeObject shape = (ShapeObject) shapesById.get(shapeId);
                        if (shape != null) {
                            OleObject2 oleObject = new OleObject2(document, shape, null, null);
                            oleObject.setData(classId);
                            // Class ids other than the two listed in isFormControlClsid have their
                            // binary wrapped through ObjectLayouter.wrapFileAsOle.
                            if (this.isFormControlClsid(classId)) {
                                ocxPath = ObjectLayouter.wrapFileAsOle(ocxPath);
                            }

                            oleObject.setFilePath(ocxPath);
                            String ctrlId = null;
                            String linkedCell = null;
                            String listFillRange = null;
                            boolean hasControlPr = false;

                            while (parser.next() != 3 || !parser.equalsName("control")) {
                                if (parser.getEventType() == 2 && parser.equalsName("controlPr")) {
                                    hasControlPr = true;
                                    ctrlId = parser.getAttributeValueINS("id");
                                    linkedCell = parser.getAttributeValueINS("linkedCell");
                                    listFillRange = parser.getAttributeValueINS("listFillRange");
                                }
                            }

                            PictureObject picture;
                            // The preview image comes from the shape's existing picture when it
                            // has one, or when there is no controlPr. Otherwise it comes from
                            // controlPr's r:id.
                            if (shape.getDataByPointer() != null
                                    && (shape.getDataByPointer() instanceof PictureObject || !hasControlPr)) {
                                picture = (PictureObject) shape.getDataByPointer();
                                oleObject.setImagePath(picture.resolveImagePath());
                            } else {
                                oleObject.setImagePath(this.host.resolveRelativePath(partRels, ctrlId, null, 0));
                            }

                            oleObject.setName(shape.getName());
                            oleObject.setFlags(2048);
                            oleObject.resetSize(shape.getWidth(), shape.getHeight());
                            shape.setObjectType(35);
                            shape.setDataByPointer(oleObject);
                            if (hasControlPr && linkedCell != null && linkedCell.length() > 0) {
                                oleObject.setLinkedCellChecked(linkedCell, true);
                            }

                            if (hasControlPr && ColorParser.hasText(listFillRange)) {
                                oleObject.setListFillRangeChecked(listFillRange, true);
                            }

                            // A hidden shape is made visible at shape level, and the hidden state
                            // moves to the OLE object.
                            if (shape.getHide() == 1) {
                                shape.setHide(0);
                                oleObject.setVisible(false);
                            } else {
                                oleObject.setVisible(true);
                            }
                        }
                    }
                } else if ("persistPropertyBag".equals(ctrlParser.getAttributeValueINS("persistence"))
                        && ctrlParser.getAttributeValueINS("classid") != null) {
                    int shapeId = Integer.parseInt(parser.getAttributeValueINS("shapeId"));
                    ShapeObject shape = (ShapeObject) shapesById.get(shapeId);
                    if (shape != null && shape.getObjectType() == 0 && shape.getDataByPointer() != null) {
                        shape.markInvalidated();
                    }
                }
            } else if ("formControlPr".equals(ctrlParser.getNameINS())) {
                int shapeId = Integer.parseInt(parser.getAttributeValueINS("shapeId"));
                ShapeObject shape = (ShapeObject) shapesById.get(shapeId);
                if (shape != null) {
                    // The anchor inside the control element overrides the shape's start and end
                    // cells and offsets, converting offsets from EMUs to pixels.
                    while (parser.next() != 3 || !parser.equalsName("control")) {
                        if (parser.getEventType() == 2) {
                            if (parser.equalsName("from")) {
                                while (parser.next() != 3 || !parser.equalsName("from")) {
                                    if (parser.getEventType() == 2) {
                                        if (parser.equalsName("col")) {
                                            if (parser.next() == 4) {
                                                shape.setStartColumn(NumberParser.parseInt(parser.getText(), -1));
                                            }
                                        } else if (parser.equalsName("colOff")) {
                                            if (parser.next() == 4) {
                                                shape.setStartCellHorScale((float) NumberParser.parseInt(parser.getText(), -1) / 12700.0F * DlgUtility.POINT_TO_PIXEL);
                                            }
                                        } else if (parser.equalsName("row")) {
                                            if (parser.next() == 4) {
                                                shape.setStartRow(NumberParser.parseInt(parser.getText(), -1));
                                            }
                                        } else if (parser.equalsName("rowOff") && parser.next() == 4) {
                                            shape.setStartCellVerScale((float) NumberParser.parseInt(parser.getText(), -1) / 12700.0F * DlgUtility.POINT_TO_PIXEL);
                                        }
                                    }
                                }
                            } else if (parser.equalsName("to")) {
                                while (parser.next() != 3 || !parser.equalsName("to")) {
                                    if (parser.getEventType() == 2) {
                                        if (parser.equalsName("col")) {
                                            if (parser.next() == 4) {
                                                shape.setEndColumn(NumberParser.parseInt(parser.getText(), -1));
                                            }
                                        } else if (parser.equalsName("colOff")) {
                                            if (parser.next() == 4) {
                                                shape.setEndCellHorScale((float) NumberParser.parseInt(parser.getText(), -1) / 12700.0F * DlgUtility.POINT_TO_PIXEL);
                                            }
                                        } else if (parser.equalsName("row")) {
                                            if (parser.next() == 4) {
                                                shape.setEndRow(NumberParser.parseInt(parser.getText(), -1));
                                            }
                                        } else if (parser.equalsName("rowOff") && parser.next() == 4) {
                                            shape.setEndCellVerScale((float) NumberParser.parseInt(parser.getText(), -1) / 12700.0F * DlgUtility.POINT_TO_PIXEL);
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
     * Returns the live map, so callers see later additions and the effects of clearCaches.
     */
    public HashMap getCreatedShapes() {
        return this.createdShapes;
    }

    public HashMap getPreexistingShapes() {
        return this.preexistingShapes;
    }

    /**
     * Adds a new shape to the chart model in chart mode. When the host docType is not 27, it is
     * also added to item table 49 of its sheet and the returned column is stored. Outside chart
     * mode it goes to the sheet's shape model without undo.
     */
    private void registerShape(ShapeObject shape) {
        if (this.chartMode) {
            if (this.chartSheet != null) {
                this.chartSheet.getChartModel().addObject(shape, false);
            }

            if (host != null && host.docType != 27) {
                shape.setColumnNumber(shape.getCellObjectSheet().addObject(49, shape));
            }
        } else {
            ((SheetShapeModel) sheet.getShapeModel()).addObjectNoUndo(shape, false);
        }

    }

    /**
     * Returns true for any class id except the two fixed ones, whose binary path is then left
     * unwrapped.
     */
    private boolean isFormControlClsid(String clsid) {
        return !"{5512D118-5CC6-11CF-8D67-00AA00BDCE1D}".equals(clsid) && !"{5512D11C-5CC6-11CF-8D67-00AA00BDCE1D}".equals(clsid) ? true : false;
    }

    // True when the anchor spans less than about one pixel in both directions.
    private boolean isEmptyAnchor(String anchorType, int[] ints) {
        // A twoCellAnchor counts as empty only when start and end are the same cell and both
        // offset differences are under 1.1 px; anchors spanning different cells never do. The
        // other anchors compare their ext sizes. Float anchors and null arrays are never empty.
        boolean empty = false;
        if (ints != null) {
            float w;
            float h;
            if ("twoCellAnchor".equalsIgnoreCase(anchorType)) {
                int fromCol = ints[0];
                int fromRow = ints[2];
                int toCol = ints[4];
                int toRow = ints[6];
                int fromColOff = ints[1];
                int fromRowOff = ints[3];
                int toColOff = ints[5];
                int toRowOff = ints[7];
                if (fromCol == toCol && fromRow == toRow) {
                    w = (float) (toColOff - fromColOff) / 12700.0F * DlgUtility.POINT_TO_PIXEL;
                    h = (float) (toRowOff - fromRowOff) / 12700.0F * DlgUtility.POINT_TO_PIXEL;
                    if (w < 1.1 && h < 1.1) {
                        empty = true;
                    }
                }
            } else if ("oneCellAnchor".equalsIgnoreCase(anchorType)) {
                w = (float) ints[4] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
                h = (float) ints[5] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
                if (w < 1.1 && h < 1.1) {
                    empty = true;
                }
            } else if ("absoluteAnchor".equalsIgnoreCase(anchorType)) {
                w = (float) ints[2] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
                h = (float) ints[3] / 12700.0F * DlgUtility.POINT_TO_PIXEL;
                if (w < 1.1 && h < 1.1) {
                    empty = true;
                }
            }
        }

        return empty;
    }

    /**
     * Empties the id maps and drops the image cache, so the reader can start on another document's
     * parts.
     */
    public void clearCaches() {
        if (this.connectorLinks != null) {
            this.connectorLinks.clear();
        }

        if (this.createdShapes != null) {
            this.createdShapes.clear();
        }

        if (this.preexistingShapes != null) {
            this.preexistingShapes.clear();
        }

        if (this.imageCache != null) {
            this.imageCache.clear();
            this.imageCache = null;
        }

    }

    /**
     * Drops references and clears collections so the objects can be garbage collected. Afterwards
     * host and several maps are null, so this reader should not be used again.
     */
    public void release() {
        this.sheet = null;
        this.document = null;
        this.partContext = null;
        this.host = null;
        this.renderCache = null;
        this.chartSheet = null;
        this.presetAdjust = null;
        this.pendingChartPath = null;
        this.pathWidth = 0.0F;
        this.pathHeight = 0.0F;
        if (this.presetGuides != null) {
            this.presetGuides.clear();
            this.presetGuides = null;
        }

        if (this.connectorLinks != null) {
            this.connectorLinks.clear();
            this.connectorLinks = null;
        }

        if (this.createdShapes != null) {
            this.createdShapes.clear();
            this.createdShapes = null;
        }

        if (this.imageCache != null) {
            this.imageCache.clear();
            this.imageCache = null;
        }

        if (this.shapeParser != null) {
            this.shapeParser.release();
            this.shapeParser = null;
        }

        if (this.diagrams != null) {
            this.diagrams.clear();
            this.diagrams = null;
        }

        if (this.diagramGroups != null) {
            this.diagramGroups.clear();
            this.diagramGroups = null;
        }

        if (this.diagramHelpers != null) {
            this.diagramHelpers.clear();
            this.diagramHelpers = null;
        }

        if (this.chartPaths != null) {
            this.chartPaths.clear();
            this.chartPaths = null;
        }

    }

    /**
     * Diagram shapes that have no separate drawing file, or null when none were read.
     */
    public List getDiagrams() {
        return this.diagrams;
    }

    /**
     * Diagram shapes with their own drawing file, in the same order as getDiagramHelpers.
     */
    public List getDiagramGroups() {
        return this.diagramGroups;
    }

    /**
     * Parsers for the shapes in getDiagramGroups, matched by index.
     */
    public List getDiagramHelpers() {
        return this.diagramHelpers;
    }
}
