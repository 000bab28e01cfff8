package app.docx.drawing;

import app.hyperlink.dialog.BorderState;
import app.office.ooxml.ColorNames;
import app.office.ooxml.ColorParser;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.shape.ShapeObject;
import app.shape.line.CurveLine;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import game.commonkit.CellAttributes2;
import game.commonkit.CellAttributes3;
import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import org.kxml2.io.XmlPullParser;

/**
 * Readers shared by the DrawingML importers (shapes, pictures, diagrams, charts and table styles):
 * fills, outlines, non-visual properties, locks and hyperlinks read from the pull parser into the
 * document's attribute table, and the unit conversions of DrawingML attribute values.
 */
public final class DrawingUtils {

    /** English Metric Units in one point. */
    public static final int EMU_PER_POINT = 12700;

    /** DrawingML percentages are written in thousandths of a percent. */
    public static final int PERCENT_UNIT = 1000;

    /** DrawingML angles are written in 60000ths of a degree. */
    public static final int ANGLE_UNIT = 60000;

    private DrawingUtils() {
    }

    /** Converts an EMU value to points: 12700 EMU make one point. */
    public static float emuToPoints(long emu) {
        return emu / (float) EMU_PER_POINT;
    }

    /** Reads an EMU attribute value as points, or def where it is absent or no number. */
    public static float parseEmu(String value, float def) {
        if (value == null || value.length() == 0) {
            return def;
        }
        try {
            return emuToPoints(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Reads a DrawingML percentage as a percent: "50000" and "50%" both give 50. Where the value is
     * absent or no number, def.
     */
    public static float parsePercent(String value, float def) {
        if (value == null || value.length() == 0) {
            return def;
        }
        String text = value.trim();
        try {
            if (text.endsWith("%")) {
                return Float.parseFloat(text.substring(0, text.length() - 1));
            }
            return Float.parseFloat(text) / PERCENT_UNIT;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Reads a DrawingML angle (60000ths of a degree) as degrees, or def where absent. */
    public static float parseAngle(String value, float def) {
        if (value == null || value.length() == 0) {
            return def;
        }
        try {
            return Long.parseLong(value.trim()) / (float) ANGLE_UNIT;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Whether text starts with prefix, letters compared without regard to case. */
    public static boolean startsWithIgnoreCase(String text, String prefix) {
        if (text == null || prefix == null) {
            return false;
        }
        return text.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * The address of a linked picture to fetch: where secure is set, an http address is turned into
     * its https form; other addresses stay as they are.
     */
    public static URL toSecureUrl(URL url, boolean secure) {
        if (url == null || !secure || !"http".equalsIgnoreCase(url.getProtocol())) {
            return url;
        }
        try {
            return new URL("https", url.getHost(), url.getPort(), url.getFile());
        } catch (MalformedURLException e) {
            return url;
        }
    }

    /** The package path of the picture that relationship id names, or null where it names none. */
    public static String resolveImagePath(DrawingContext context, String relationshipId,
            Relationships relations) {
        if (context == null || relationshipId == null || relationshipId.length() == 0) {
            return null;
        }
        return context.resolveRelativePath(relations, relationshipId, null, 0);
    }

    /**
     * Reads a hyperlink element (hlinkClick, hlinkHover) at the parser's position: its target from
     * the relationship r:id names ("#name" leads to a bookmark), its tooltip and its action. Null
     * where the element names no target and no action.
     */
    public static BorderState readHyperlink(XmlPullParser parser, int docType, Relationships relations,
            DoorData document) {
        String id = parser.getAttributeValue("r:id");
        String action = parser.getAttributeValue("action");
        String target = null;
        if (id != null && id.length() > 0 && relations != null) {
            target = relations.getTargetById(id);
        }
        if ((target == null || target.length() == 0) && (action == null || action.length() == 0)) {
            return null;
        }
        BorderState link = new BorderState();
        link.setDocument(document);
        link.setMode(docType);
        if (target != null) {
            if (target.startsWith("#")) {
                link.setBookmarkName(target.substring(1));
            } else {
                link.setAddress(target);
            }
        }
        if (action != null && action.length() > 0) {
            link.setName(action);
        }
        String tooltip = parser.getAttributeValue("tooltip");
        if (tooltip != null) {
            link.setTooltip(tooltip);
        }
        return link;
    }

    /**
     * Reads the fill element at the parser's position (noFill, solidFill, gradFill, blipFill,
     * pattFill) into row type of table, starting from the attributes at index, and returns the index
     * of the stored fill. The element is read up to its end tag. phColor stands for the placeholder
     * colour (phClr) of a theme style, phIndex for its scheme index. Where the element is no fill or
     * can't be read, index.
     */
    public static int readFill(AttrTable table, int type, int index, DrawingContext context,
            XmlPullParser parser, Relationships relations, ISolidObject shape, Color phColor,
            int phIndex, boolean presetFill, boolean solidFill) {
        String name = parser.getNameINS();
        try {
            if ("noFill".equals(name)) {
                parser.skipSubTree();
                return CellAttributes3.setFillVisible(table, type, index, false);
            }
            if ("solidFill".equals(name)) {
                ColorParser colors = context != null ? context.getModel() : null;
                if (colors == null) {
                    parser.skipSubTree();
                    return index;
                }
                colors.parseColor(parser, phColor, phIndex, true, true);
                Color color = colors.getColor();
                return CellAttributes3.setSolidFillWithScheme(table, type, index, false,
                        colors.getSchemeIndex(), colors.getEffect(), color, colors.getAlpha());
            }
            if ("pattFill".equals(name)) {
                return readPatternFill(table, type, index, context, parser, phColor, phIndex);
            }
            if ("gradFill".equals(name) || "blipFill".equals(name)) {
                FillEffectReader reader = new FillEffectReader(context);
                int result = reader.buildFillPull(parser, table, type, index, relations, phColor,
                        phIndex, presetFill, solidFill);
                return result != -1 ? result : index;
            }
        } catch (Exception e) {
            return index;
        }
        return index;
    }

    /** Reads a pattFill element: its preset name and its foreground and background colours. */
    private static int readPatternFill(AttrTable table, int type, int index, DrawingContext context,
            XmlPullParser parser, Color phColor, int phIndex) throws Exception {
        String preset = parser.getAttributeValue("prst");
        Color foreground = null;
        Color background = null;
        ColorParser colors = context != null ? context.getModel() : null;
        while (parser.next() != 3 || !parser.equalsName("pattFill")) {
            if (parser.getEventType() == 2 && colors != null) {
                if (parser.equalsName("fgClr")) {
                    colors.parseColor(parser, phColor, phIndex, true, true);
                    foreground = colors.getColor();
                } else if (parser.equalsName("bgClr")) {
                    colors.parseColor(parser, phColor, phIndex, true, true);
                    background = colors.getColor();
                }
            }
        }
        int result = CellAttributes3.setPatternFill(table, type, index, preset != null);
        if (foreground != null) {
            result = CellAttributes3.setFillColor(table, type, result, foreground);
        }
        if (background != null) {
            result = CellAttributes3.setSecondaryColor(table, type, result, background);
        }
        return result;
    }

    /**
     * Reads an outline element (ln) at the parser's position up to its end tag: its width (EMU) and
     * dash style into row lineType from lineIndex, its fill into row fillType from fillIndex. Returns
     * the two stored indexes, the line's first and the fill's second.
     */
    public static int[] readLine(XmlPullParser parser, ISolidObject shape, AttrTable table,
            int lineType, int lineIndex, int fillType, int fillIndex, DrawingContext context,
            Color phColor, int phIndex, boolean presetFill) {
        int[] result = new int[] {lineIndex, fillIndex};
        String width = parser.getAttributeValue("w");
        if (width != null) {
            result[0] = CellAttributes2.setLineWidth(table, lineType, result[0], parseEmu(width, 0));
        }
        try {
            while (parser.next() != 3 || !parser.equalsName("ln")) {
                if (parser.getEventType() != 2) {
                    continue;
                }
                String name = parser.getNameINS();
                if (name.endsWith("Fill")) {
                    result[1] = readFill(table, fillType, result[1], context, parser, null, shape,
                            phColor, phIndex, presetFill, true);
                } else if ("prstDash".equals(name)) {
                    result[0] = CellAttributes2.setLineStyle(table, lineType, result[0],
                            dashStyle(parser.getAttributeValue("val")));
                }
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    /** The index of a preset dash name (ST_PresetLineDashVal), 0 for solid or an unknown name. */
    public static int dashStyle(String name) {
        if (name == null) {
            return 0;
        }
        for (int i = 0; i < DASH_NAMES.length; i++) {
            if (DASH_NAMES[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }

    private static final String[] DASH_NAMES = {
        "solid", "dot", "dash", "lgDash", "dashDot", "lgDashDot", "lgDashDotDot",
        "sysDash", "sysDot", "sysDashDot", "sysDashDotDot"
    };

    /**
     * Sets the names the non-visual properties (cNvPr) carry on shape: its name, its description
     * (descr) as alternative text, its title and whether it is hidden.
     */
    public static void applyNonVisualProps(ShapeObject shape, HashMap attrs) {
        if (shape == null || attrs == null) {
            return;
        }
        String name = (String) attrs.get("name");
        if (name != null && name.length() > 0) {
            shape.setIsDefaultName(false);
            shape.setName(name);
            shape.setCustomName(name);
        }
        String descr = (String) attrs.get("descr");
        if (descr != null) {
            shape.setAlternativeText(descr);
        }
        String title = (String) attrs.get("title");
        if (title != null) {
            shape.setAlternativeTextTitle(title);
        }
        if (isTrue((String) attrs.get("hidden"))) {
            shape.setHide(1);
        }
    }

    /**
     * Sets the locks a locking element (spLocks, grpSpLocks, picLocks, cxnSpLocks) carries on shape:
     * noChangeAspect keeps the ratio, noMove the position, noResize the size.
     */
    public static void applyLocks(ShapeObject shape, HashMap locks) {
        if (shape == null || locks == null) {
            return;
        }
        if (isTrue((String) locks.get("noChangeAspect"))) {
            shape.setLockRatio(1);
        }
        if (isTrue((String) locks.get("noMove"))) {
            shape.setPositionLock(1);
        }
        if (isTrue((String) locks.get("noResize"))) {
            shape.setSizeLock(1);
        }
    }

    /**
     * Reads the fill element at the parser's position into shape's fill attributes (or, where
     * lineFill is set, into the fill of its outline) and stores the new index on shape.
     */
    public static void readFill(ISolidObject shape, DrawingContext context, XmlPullParser parser,
            Relationships relations, ISolidObject owner, Color phColor, int phIndex,
            boolean presetFill, boolean solidFill) {
        AttrTable table = shape.getShareAttLib();
        int index = readFill(table, shape.getFillAttRow(), shape.getFillAttLib(), context, parser,
                relations, owner != null ? owner : shape, phColor, phIndex, presetFill, solidFill);
        shape.setFillAttLib(index);
    }

    /**
     * Reads the outline element (ln) at the parser's position into shape's line attributes and
     * the fill of its outline, and stores both new indexes on shape.
     */
    public static void readLineProps(XmlPullParser parser, ISolidObject shape, DrawingContext context,
            Color phColor, int phIndex, boolean presetFill) {
        int[] result = readLine(parser, shape, shape.getShareAttLib(), shape.getLineAttRow(),
                shape.getLineAttLib(), shape.getFillAttRow(), shape.getLineOtherLib(), context,
                phColor, phIndex, presetFill);
        shape.setLineAttLib(result[0]);
        shape.setLineOtherLib(result[1]);
    }

    /**
     * Reads a scene3d element at the parser's position up to its end tag into row type of table
     * from index: the camera preset (its angle, and whether it is oblique) and the camera rotation
     * (lat and lon, in 60000ths of a degree). Returns the index of the stored attributes.
     */
    public static int readScene3d(XmlPullParser parser, ISolidObject shape, AttrTable table, int type,
            int index) {
        int result = CellAttributes2.resolveIndex(table, type, index, true);
        try {
            while (parser.next() != 3 || !parser.equalsName("scene3d")) {
                if (parser.getEventType() != 2) {
                    continue;
                }
                if (parser.equalsName("camera")) {
                    String preset = parser.getAttributeValue("prst");
                    int slot = indexOf(ColorNames.cameraPresetNames, preset);
                    boolean oblique = false;
                    if (slot < 0) {
                        slot = indexOf(ColorNames.cameraPresetNamesAlt, preset);
                        oblique = slot >= 0;
                    }
                    if (slot >= 0 && slot < CAMERA_ANGLES.length) {
                        result = CellAttributes2.setAngleStart(table, type, result, CAMERA_ANGLES[slot]);
                        result = CellAttributes2.setHatched(table, type, result, oblique);
                    }
                } else if (parser.equalsName("rot")) {
                    result = CellAttributes2.setOffsetX(table, type, result,
                            parseAngle(parser.getAttributeValue("lat"), 0));
                    result = CellAttributes2.setOffsetY(table, type, result,
                            parseAngle(parser.getAttributeValue("lon"), 0));
                }
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    /** The camera angle of each legacy camera preset, in the order of the preset name tables. */
    private static final float[] CAMERA_ANGLES = {-135, 135, 90, 45, 180, 0, -360, -90, -45};

    /**
     * Reads an sp3d element at the parser's position up to its end tag into row type of table
     * from index (the scene3d attributes it builds on): the extrusion depth (extrusionH) and the
     * contour width (contourW), both EMU, stored in points. Returns the index of the stored
     * attributes.
     */
    public static int parseShape3d(XmlPullParser parser, ISolidObject shape, AttrTable table, int type,
            int index, DrawingContext context, Color phColor, int phIndex, boolean presetFill) {
        int result = CellAttributes2.resolveIndex(table, type, index, true);
        String depth = parser.getAttributeValue("extrusionH");
        if (depth != null) {
            result = CellAttributes2.setScale(table, type, result, parseEmu(depth, 0));
        }
        String contour = parser.getAttributeValue("contourW");
        if (contour != null) {
            result = CellAttributes2.setThickness(table, type, result, parseEmu(contour, 0));
        }
        try {
            parser.skipSubTree();
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    /**
     * Gives shape the style its style element named (styleIndex, or fillStyleIndex where a separate
     * fill style was resolved, in the cache selector chose) and the attribute indexes read for it:
     * fill (0), line (1), line fill (2), soft edge (3), shadow (4), reflection (5), glow (6),
     * scene3d (7) and sp3d (8). Entries left at -1 keep what shape has.
     */
    public static void applyStyleRefs(DrawingContext context, ShapeObject shape, int cacheSelector,
            int styleIndex, int fillStyleIndex, int[] attrs) {
        if (shape == null) {
            return;
        }
        int style = fillStyleIndex != -1 ? fillStyleIndex : styleIndex;
        if (style != -1) {
            shape.setShapeStyleIndex(style);
            shape.setShapeStyleType(cacheSelector);
        }
        if (attrs == null) {
            return;
        }
        if (attrs.length > 0 && attrs[0] != -1) {
            shape.setFillAttLib(attrs[0]);
        }
        if (attrs.length > 1 && attrs[1] != -1) {
            shape.setLineAttLib(attrs[1]);
        }
        if (attrs.length > 2 && attrs[2] != -1) {
            shape.setLineOtherLib(attrs[2]);
        }
        if (attrs.length > 4 && attrs[4] != -1) {
            shape.setShadowAttLib(attrs[4]);
        }
        if (attrs.length > 5 && attrs[5] != -1) {
            shape.setReflectAttLib(attrs[5]);
        }
        int shine = attrs.length > 6 && attrs[6] != -1 ? attrs[6] : attrs.length > 3 ? attrs[3] : -1;
        if (shine != -1) {
            shape.setShineAttLib(shine);
        }
        int threeD = attrs.length > 8 && attrs[8] != -1 ? attrs[8] : attrs.length > 7 ? attrs[7] : -1;
        if (threeD != -1) {
            shape.setThreeDAttLib(threeD);
        }
    }

    /**
     * The index of a preset pattern name (ST_PresetPatternVal, as in pattFill prst) in
     * ColorNames.patternPresets, or -1 where the name is none of them.
     */
    public static int parsePatternType(String preset) {
        return indexOf(ColorNames.patternPresets, preset);
    }

    /**
     * The program's shape type of a preset geometry name (prstGeom prst), its index in
     * ColorNames.shapePresets. A preset the binary shape types have no type for comes in as a
     * rectangle (1); no name gives -1.
     */
    public static int presetToShapeType(String preset) {
        if (preset == null || preset.length() == 0) {
            return -1;
        }
        int type = indexOf(ColorNames.shapePresets, preset);
        return type < 0 ? 1 : type;
    }

    /**
     * Reads the ink part (InkML) at path into the freehand line of shape: each trace becomes a
     * stroke of its own, its points taken from HIMETRIC (1/1000 cm) to points, with the pen force
     * (channel F, against the channel's max) as the pressure of each point. Values may be written
     * absolute, as first differences (') or as second differences (").
     */
    public static void loadInk(String path, DrawingContext context, ShapeObject shape) {
        if (path == null || context == null || shape == null
                || !(shape.getShapeByPointer() instanceof CurveLine)) {
            return;
        }
        CurveLine curve = (CurveLine) shape.getShapeByPointer();
        XmlPullParser parser = context.openXmlParser(path);
        if (parser == null) {
            return;
        }
        float forceMax = 0;
        try {
            int event;
            while ((event = parser.next()) != 1) {
                if (event != 2) {
                    continue;
                }
                if (parser.equalsName("channel") && "F".equals(parser.getAttributeValue("name"))) {
                    forceMax = parseFloat(parser.getAttributeValue("max"), 0);
                } else if (parser.equalsName("trace")) {
                    StringBuilder text = new StringBuilder();
                    while (parser.next() != 3 || !parser.equalsName("trace")) {
                        if (parser.getEventType() == 4) {
                            text.append(parser.getText());
                        }
                    }
                    addTrace(curve, text.toString(), forceMax);
                }
            }
        } catch (Exception e) {
            return;
        } finally {
            parser.close();
        }
        curve.loadPressuresFromStore();
    }

    /** HIMETRIC units in one point: 2540 / 72. */
    private static final double HIMETRIC_PER_POINT = 2540.0 / 72.0;

    /** Adds the points of one InkML trace to curve, the first as a move. */
    private static void addTrace(CurveLine curve, String trace, float forceMax) {
        double[] value = new double[3];
        double[] delta = new double[3];
        int[] mode = new int[3];
        boolean first = true;
        for (String point : trace.split(",")) {
            String[] parts = point.trim().split("\\s+");
            if (parts.length < 2 || parts[0].length() == 0) {
                continue;
            }
            for (int i = 0; i < 3 && i < parts.length; i++) {
                String token = parts[i];
                if (token.startsWith("'")) {
                    mode[i] = 1;
                    token = token.substring(1);
                } else if (token.startsWith("\"")) {
                    mode[i] = 2;
                    token = token.substring(1);
                } else if (token.startsWith("!")) {
                    mode[i] = 0;
                    token = token.substring(1);
                }
                double v = parseFloat(token, 0);
                if (mode[i] == 0 || first) {
                    delta[i] = 0;
                    value[i] = v;
                } else if (mode[i] == 1) {
                    delta[i] = v;
                    value[i] += v;
                } else {
                    delta[i] += v;
                    value[i] += delta[i];
                }
            }
            float x = (float) (value[0] / HIMETRIC_PER_POINT);
            float y = (float) (value[1] / HIMETRIC_PER_POINT);
            float pressure = parts.length > 2 && forceMax > 0 ? (float) (value[2] / forceMax) : 0.5f;
            curve.addPoint(x, y, x, y, 1, 1, pressure, null, CurveLine.LINE);
            if (first) {
                int last = curve.getSize() - 1;
                curve.setPointKindAt(last, CurveLine.MOVE, curve.getPointCodes());
                first = false;
            }
        }
    }

    private static float parseFloat(String value, float def) {
        if (value == null || value.length() == 0) {
            return def;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The position of value in names, or -1. */
    private static int indexOf(String[] names, String value) {
        if (value == null) {
            return -1;
        }
        for (int i = 0; i < names.length; i++) {
            if (value.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }

    /** Whether an xsd:boolean attribute value is true ("1" or "true"). */
    private static boolean isTrue(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
