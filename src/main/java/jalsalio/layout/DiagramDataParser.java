/*
 * Reads a diagram data part once, at construction. The host opens a parser for the resource id,
 * and the top-level loop sends ptLst, cxnLst, bg, whole and extLst to their own readers. Points
 * are stored in order, and after each point list, kind-5 points get their layout parent by
 * presAssocId. Connections link points found by modelId, so a connection list read before the
 * point list links nothing. Background and whole-shape readers keep indices returned by drawing
 * helpers.
 */
package jalsalio.layout;

import app.docx.drawing.DrawingUtils;
import app.docx.drawing.FillEffectReader;
import app.drawing.reader.ObjectLayouter;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;

import emo.doors.AttrTable;

import java.util.ArrayList;
import java.util.List;

import org.kxml2.io.XmlPullParser;

public class DiagramDataParser {

    /**
     * JalsaLioPoint objects in document order; findPoint scans this list from the start, so with
     * duplicate modelIds only the first one is ever found.
     */
    protected List points = new ArrayList();

    // Background fill and effect properties
    public int bgFillIndex = -1;
    /**
     * Each index stays -1 until its element appears inside bg; a later element of the same group
     * overwrites the earlier index.
     */
    public int bgShadowIndex = -1;
    public int bgReflectionIndex = -1;
    public int bgGlowIndex = -1;

    // Whole-shape line and effect properties
    public int lineWidth = -1;
    /**
     * lineWidth and lineColorIndex come from entries 0 and 1 of the array returned by readLine and
     * stay -1 when it returns null.
     */
    public int lineColorIndex = -1;
    public int wholeShadowIndex = -1;
    public int wholeReflectionIndex = -1;
    public int wholeGlowIndex = -1;

    /**
     * Set only when a recolorImg element has val exactly "1"; nothing sets it back to false.
     */
    public boolean recolorImage;

    /**
     * Copied from a point of kind 1: title from loTypeId, description from loCatId, category from
     * csTypeId, typeName from qsTypeId; when several kind-1 points exist, the last one read wins.
     */
    public String title;
    public String description;
    public String category;
    public String typeName;

    /** The package path of the data part this tree was read from. */
    public String path;

    /**
     * The host opens the parser and supplies the attribute table and the fill/effect reader;
     * context is passed to each point and to readFill.
     */
    private DrawingContext layoutHost;
    private Relationships context;

    /**
     * All parsing happens here; if the host returns no parser, the object keeps an empty point
     * list, -1 indices and null strings.
     */
    public DiagramDataParser(DrawingContext host, String resourceId, Relationships relationships) {
        layoutHost = host;
        context = relationships;
        path = resourceId;
        XmlPullParser parser = host.openXmlParser(resourceId);
        parseDataModel(parser);
    }

    private void parseDataModel(XmlPullParser parser) {
        if (parser == null) return;
        try {
            // Event 1 is end of document, so the whole stream is consumed in this loop.
            while (parser.next() != 1) {
                if (parser.getEventType() == 2) {
                    if (parser.equalsName("ptLst")) {
                        parsePoints(parser);
                    } else if (parser.equalsName("cxnLst")) {
                        parseConnections(parser);
                    } else if (parser.equalsName("bg")) {
                        parseBackground(parser);
                    } else if (parser.equalsName("whole")) {
                        parseWholeShape(parser);
                    } else if (parser.equalsName("extLst")) {
                        parseExtensions(parser);
                    }
                }
            }
            // Reached only on a normal end; on an exception the parser is not closed here, and the
            // points and indices read so far are kept.
            parser.close();
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    private void parsePoints(XmlPullParser parser) throws Exception {
        while (parser.next() != 3 || !parser.equalsName("ptLst")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("AlternateContent")) {
                    // Only points inside the Choice branch are taken
                    boolean collecting = false;
                    // The loop ends at the AlternateContent end tag; a pt seen before any Choice,
                    // or after a Fallback start tag, is not stored.
                    while (parser.next() != 3 || !parser.equalsName("AlternateContent")) {
                        if (parser.getEventType() == 2) {
                            if (parser.equalsName("Choice")) {
                                // collecting stays true until a Fallback start tag, so pt elements
                                // after the Choice end tag but before Fallback are stored too.
                                collecting = true;
                            } else if (parser.equalsName("Fallback")) {
                                collecting = false;
                            } else if (parser.equalsName("pt") && collecting) {
                                JalsaLioPoint point = new JalsaLioPoint(parser, layoutHost, context);
                                points.add(point);
                                if (point.kind == 1) {
                                    title = point.loTypeId;
                                    description = point.loCatId;
                                    category = point.csTypeId;
                                    typeName = point.qsTypeId;
                                }
                            }
                        }
                    }
                } else if (parser.equalsName("pt")) {
                    JalsaLioPoint point = new JalsaLioPoint(parser, layoutHost, context);
                    points.add(point);
                    if (point.kind == 1) {
                        title = point.loTypeId;
                        description = point.loCatId;
                        category = point.csTypeId;
                        typeName = point.qsTypeId;
                    }
                }
            }
        }
        // Runs after each ptLst is fully read, so a kind-5 point can refer to a point that appears
        // later in the same list.
        resolvePointRefs();
    }

    private void parseBackground(XmlPullParser parser) throws Exception {
        // With no attribute table this returns at once, and the top-level loop simply walks past
        // the bg children without matching them.
        AttrTable attrTable = layoutHost.getSessionInfo().getAttrTable();
        if (attrTable == null) return;
        FillEffectReader fillReader = layoutHost.getSecurityContext().getShapeWriter();

        while (parser.next() != 3 || !parser.equalsName("bg")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("noFill") || parser.equalsName("solidFill") ||
                    parser.equalsName("gradFill") || parser.equalsName("blipFill") ||
                    parser.equalsName("pattFill")) {
                    // Any of the five fill kinds goes through the same readFill call, and its
                    // result is stored as the background fill index.
                    bgFillIndex = DrawingUtils.readFill(
                        attrTable, 0x10000017, -1,
                        layoutHost, parser, context,
                        null, null, -1, true, true
                    );
                } else if (parser.equalsName("innerShdw") || parser.equalsName("outerShdw") ||
                           parser.equalsName("prstShdw")) {
                    bgShadowIndex = fillReader.buildShadowPull(
                        parser, 0x10000019, -1, null, -1, true, false
                    );
                } else if (parser.equalsName("reflection")) {
                    bgReflectionIndex = fillReader.buildReflectionPull(parser, 0x10000048, -1);
                } else if (parser.equalsName("glow") || parser.equalsName("softEdge")) {
                    // The current glow index is passed into the next call, so a glow and a
                    // softEdge in the same bg both reach one buildGlowPull chain.
                    bgGlowIndex = fillReader.buildGlowPull(parser, 0x10000048, bgGlowIndex, null, -1, true, false);
                }
            }
        }
    }

    private void parseWholeShape(XmlPullParser parser) throws Exception {
        AttrTable attrTable = layoutHost.getSessionInfo().getAttrTable();
        if (attrTable == null) return;
        FillEffectReader fillReader = layoutHost.getSecurityContext().getShapeWriter();

        while (parser.next() != 3 || !parser.equalsName("whole")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("ln")) {
                    // The ln element is read into the attribute table, and the returned array
                    // carries width and colour index.
                    int[] lineProps = DrawingUtils.readLine(
                        parser, null, attrTable, 0x1000001B, -1,
                        0x10000017, -1, layoutHost, null, -1, true
                    );
                    if (lineProps != null) {
                        lineWidth = lineProps[0];
                        lineColorIndex = lineProps[1];
                    }
                } else if (parser.equalsName("innerShdw") || parser.equalsName("outerShdw") ||
                           parser.equalsName("prstShdw")) {
                    wholeShadowIndex = fillReader.buildShadowPull(
                        parser, 0x10000019, -1, null, -1, true, false
                    );
                } else if (parser.equalsName("reflection")) {
                    wholeReflectionIndex = fillReader.buildReflectionPull(parser, 0x10000048, -1);
                } else if (parser.equalsName("glow") || parser.equalsName("softEdge")) {
                    // As in the background reader, wholeGlowIndex is fed back in, so glow and
                    // softEdge share one chain.
                    wholeGlowIndex = fillReader.buildGlowPull(parser, 0x10000048, wholeGlowIndex, null, -1, true, false);
                }
            }
        }
    }

    private void parseExtensions(XmlPullParser parser) throws Exception {
        while (parser.next() != 3 || !parser.equalsName("extLst")) {
            if (parser.getEventType() == 2 && parser.equalsName("recolorImg")) {
                String val = parser.getAttributeValue("val");
                // Any other value, including a missing attribute, leaves recolorImage as it was.
                if ("1".equals(val)) {
                    recolorImage = true;
                }
            }
        }
    }

    private void resolvePointRefs() {
        if (points.size() == 0) return;
        int size = points.size();
        for (int i = 0; i < size; i++) {
            JalsaLioPoint point = (JalsaLioPoint) points.get(i);
            // Only kind-5 points get a layout parent; when no point has that presAssocId,
            // setLayoutParent receives null.
            if (point.kind == 5) {
                point.setLayoutParent(findPoint(point.presAssocId));
            }
        }
    }

    private void parseConnections(XmlPullParser parser) throws Exception {
        while (parser.next() != 3 || !parser.equalsName("cxnLst")) {
            if (parser.getEventType() == 2 && parser.equalsName("cxn")) {
                DiagramConnection cxn = new DiagramConnection(parser);
                JalsaLioPoint src = findPoint(cxn.srcId);
                JalsaLioPoint dest = findPoint(cxn.destId);
                // A connection whose source or destination id matches no stored point is dropped
                // with nothing recorded.
                if (src == null || dest == null) continue;

                // A missing type is treated like the first entry of cxnTypes; for example, no type
                // and srcOrd 2 link dest to src and add dest as src's child at order 2.
                if (cxn.type == null || ColorNames.cxnTypes[0].equals(cxn.type)) {
                    dest.linkPresentation(src);
                    src.addChildNode(dest, cxn.srcOrd);
                    // Both transition ids go through setSourceCxn3, the parent transition first
                    // and then the sibling one; an id with no matching point passes null.
                    if (cxn.parTransId != null) {
                        dest.setSourceCxn3(findPoint(cxn.parTransId));
                    }
                    if (cxn.sibTransId != null) {
                        dest.setSourceCxn3(findPoint(cxn.sibTransId));
                    }
                } else if (ColorNames.cxnTypes[1].equals(cxn.type)) {
                    // The second connection type links both ends, source to destination at srcOrd
                    // and destination back to source at destOrd.
                    src.addAssocNode(dest, cxn.srcOrd);
                    dest.addOtherNode(src, cxn.destOrd);
                } else if (ColorNames.cxnTypes[2].equals(cxn.type)) {
                    // The third type builds the same parent-child link as the first but ignores
                    // both transition ids.
                    dest.linkPresentation(src);
                    src.addChildNode(dest, cxn.srcOrd);
                }
            }
        }
    }

    /**
     * Returns null for a null id or after release; otherwise it is a linear scan over points.
     */
    public JalsaLioPoint findPoint(String modelId) {
        if (modelId == null || points == null) return null;
        int size = points.size();
        for (int i = 0; i < size; i++) {
            JalsaLioPoint point = (JalsaLioPoint) points.get(i);
            if (modelId.equals(point.modelId)) {
                return point;
            }
        }
        return null;
    }

    /**
     * Each point is reset before the list is cleared and dropped; a second call finds points null
     * and does nothing.
     */
    public void release() {
        if (points != null) {
            int size = points.size();
            for (int i = 0; i < size; i++) {
                ((JalsaLioPoint) points.get(i)).reset();
            }
            points.clear();
            points = null;
        }
    }
}
