package chart.render;

import app.chart.style2.CharacterStyle;
import app.text.run.FillStyle;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.doors.DoorData;
import game.commonkit.CommonKit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The chart colour tables and schemes, with the shared drawing, measuring, rounding and date
 * helpers of the chart renderers.
 * <p>
 * A series colour is found from its index, the count of colours in use and the chart style: a
 * negative chart style takes the 56-entry legacy palette, styles 1 to 48 the theme accents
 * (column 1 of each row of eight is grey, column 2 all accents, columns 3 to 8 one accent in
 * shades). Line records (type 268435487) hold the colour (-151), weight (-153), dash (-154)
 * and mode (-155: 0 automatic, 1 none, 2 set); fill records (268435479) the fill type (-210) and
 * the fore and back colours (-213, -214).
 */
public final class ChartColors {

    /** The legacy 56-colour palette; colour index k (8 to 63) is entry k - 8. */
    public static final int[] PALETTE = {
        0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
        0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0, 0x808080,
        0x9999FF, 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF,
        0x000080, 0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF,
        0x00CCFF, 0xCCFFFF, 0xCCFFCC, 0xFFFF99, 0x99CCFF, 0xFF99CC, 0xCC99FF, 0xFFCC99,
        0x3366FF, 0x33CCCC, 0x99CC00, 0xFFCC00, 0xFF9900, 0xFF6600, 0x666699, 0x969696,
        0x003366, 0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399, 0x333333 };

    /** The six theme accents of the default theme. */
    public static final int[] ACCENTS = { 0x4F81BD, 0xC0504D, 0x9BBB59, 0x8064A2, 0x4BACC6, 0xF79646 };

    /** The mantissas of the axis steps, in rising order. */
    public static final double[] NICE_STEPS = { 1.0, 2.0, 5.0 };

    /** Default marker types in the order series take them (diamond, square, triangle, X, star, circle, plus). */
    private static final int[] MARKER_ORDER = { 2, 1, 3, 4, 5, 8, 9 };

    private static final int LINE = 268435487;
    private static final int FILL = 268435479;

    // Shared scratch objects: each caller uses its result before the next call overwrites it.
    public static final Rectangle TEMP_RECT = new Rectangle();
    public static final Rectangle2D.Double TEMP_RECT2D = new Rectangle2D.Double();
    public static final Rectangle tempRect = new Rectangle();
    public static final Rectangle sharedRect = new Rectangle();
    public static final Rectangle scratchRect = new Rectangle();
    public static final Rectangle scratchBounds = new Rectangle();
    public static final Rectangle sharedBounds = new Rectangle();
    public static final Rectangle hitRect = new Rectangle();
    public static final Point tempPoint = new Point();
    public static final StringBuffer buffer = new StringBuffer();
    public static final StringBuffer sharedBuffer = new StringBuffer();
    public static final StringBuffer textBuffer = new StringBuffer();
    public static final StringBuffer scratch = new StringBuffer();
    public static final RoundRectangle2D.Double roundRect = new RoundRectangle2D.Double();
    public static final Ellipse2D.Double ellipse = new Ellipse2D.Double();
    public static final CubicCurve2D.Double curve = new CubicCurve2D.Double();
    /** A wide stroke whose outline is the hit area of a line. */
    public static final BasicStroke hitStroke = new BasicStroke(6f);
    public static final BasicStroke dashStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
            10f, new float[] { 3f, 3f }, 0f);

    private static final Calendar calendar = new GregorianCalendar();

    private ChartColors() {
    }

    // ------------------------------------------------------------------ colour schemes

    /** The colour of series or point index among count, under chart style, colour style and variant. */
    public static Color getSeriesColor(int index, int count, int chartStyle, int colorStyle, int variant) {
        Color c = getSeriesColor(index, count, chartStyle, colorStyle);
        if (variant > 0 && variant < 255) {
            return new Color(c.getRed(), c.getGreen(), c.getBlue(), 255 - variant);
        }
        return c;
    }

    /** As above, without the transparency variant. Colour style 1 gives the line (darker) shade. */
    public static Color getSeriesColor(int index, int count, int chartStyle, int colorStyle) {
        Color c;
        if (chartStyle < 1) {
            c = new Color(PALETTE[Math.floorMod(index + 16, PALETTE.length)]);
        } else {
            int column = (chartStyle - 1) % 8;
            int row = (chartStyle - 1) / 8;
            if (column == 0) {
                int levels = Math.max(count, 1) + 1;
                int grey = 40 + 180 * (Math.floorMod(index, levels)) / levels;
                c = new Color(grey, grey, grey);
            } else if (column == 1) {
                int i = Math.max(index, 0);
                c = shade(new Color(ACCENTS[i % 6]), cycleShade(i / 6));
            } else {
                double t = count <= 0 ? 0 : Math.min(1.0, Math.max(0, index) / (double) count);
                c = shade(new Color(ACCENTS[column - 2]), -0.5 + t);
            }
            if (row == 2 || row == 3) {
                c = shade(c, -0.25);
            } else if (row >= 4) {
                c = shade(c, 0.25);
            }
        }
        return colorStyle == 1 ? shade(c, -0.25) : c;
    }

    private static double cycleShade(int cycle) {
        switch (cycle % 4) {
        case 1:
            return -0.25;
        case 2:
            return 0.4;
        case 3:
            return -0.5;
        default:
            return 0;
        }
    }

    /** Darkens (f below 0) or lightens (f above 0) the colour by the fraction f. */
    public static Color shade(Color c, double f) {
        f = Math.max(-1, Math.min(1, f));
        int r = c.getRed(), g = c.getGreen(), b = c.getBlue();
        if (f < 0) {
            r = (int) (r * (1 + f));
            g = (int) (g * (1 + f));
            b = (int) (b * (1 + f));
        } else {
            r = (int) (r + (255 - r) * f);
            g = (int) (g + (255 - g) * f);
            b = (int) (b + (255 - b) * f);
        }
        return new Color(r, g, b, c.getAlpha());
    }

    /** The series colour shaded for a gradient step (0 plain, each step lighter by a tenth). */
    public static Color getShadedColor(int index, int count, int chartStyle, int colorStyle, int gradient) {
        Color c = getSeriesColor(index, count, chartStyle, colorStyle);
        return gradient > 0 ? shade(c, Math.min(0.9, gradient / 10.0)) : c;
    }

    /** The darker shade drawn on the sides of three-dimensional shapes. */
    public static Color getShadeColor(int index, int count, int chartStyle, int colorStyle, int variant) {
        return shade(getSeriesColor(index, count, chartStyle, colorStyle, variant), -0.3);
    }

    /** The theme palette position of the series colour, as an RGB value. */
    public static int getThemeIndex(int index, int count, int chartStyle, int colorStyle, int variant) {
        return getSeriesColor(index, count, chartStyle, colorStyle, variant).getRGB() & 0xFFFFFF;
    }

    /** The automatic fill of band index among count; opacity in percent when hasLine is not 0. */
    public static Color getAutoColor(int index, int count, int hasLine, int pattern, int opacity) {
        Color c = getSeriesColor(index, count, pattern, 0);
        if (opacity > 0 && opacity < 100) {
            return new Color(c.getRed(), c.getGreen(), c.getBlue(), opacity * 255 / 100);
        }
        return c;
    }

    public static Color getAutoLineColor(int index, int count, int hasLine, int pattern) {
        return getSeriesColor(index, count, pattern, 1);
    }

    /** The legacy palette colour index of series index (the BIFF index, 8 to 63). */
    public static int getSchemeColor(int index, int chartStyle) {
        return 8 + Math.floorMod((index & 0xFFFF) + 16, PALETTE.length);
    }

    /** The colour of a legacy palette index (8 to 63), or null for an automatic or system index. */
    public static Color getPaletteColor(int colorIndex) {
        if (colorIndex < 8 || colorIndex >= 8 + PALETTE.length) {
            return null;
        }
        return new Color(PALETTE[colorIndex - 8]);
    }

    /** Whether the palette index names a system or automatic colour rather than a palette entry. */
    public static boolean isSpecialColor(int colorIndex) {
        return colorIndex < 8 || colorIndex >= 8 + PALETTE.length;
    }

    // ------------------------------------------------------------------ default formats by chart type

    /** The fill type of the automatic format of element kind of the chart type (1 solid, 0 none). */
    public static int getPointFillType(int chartType, int kind) {
        return hasAutoFill(chartType, kind) ? 1 : 0;
    }

    private static boolean hasAutoFill(int chartType, int kind) {
        // Line, scatter and radar charts fill nothing by default but their up bars (43).
        return !((chartType == 2 || chartType == 5 || chartType == 6) && kind != 43);
    }

    /** The paint of the automatic format of element kind: up bars white, down bars black, others grey. */
    public static Paint getPointPaint(int chartType, int kind) {
        switch (kind) {
        case 43:
            return Color.white;
        case 44:
            return Color.black;
        default:
            return new Color(0xC0C0C0);
        }
    }

    public static int getPointLineWeight(int chartType, int kind) {
        return kind == 44 ? 1 : 0;
    }

    /** The automatic paint of the plot or chart area; fill receives {type, colour, transparency}. */
    public static Paint getAreaPaint(int chartType, int kind, Paint base, Object[] fill) {
        Paint p = base != null ? base : kind == 2 && (chartType == 2 || chartType == 5) ? Color.white
                : new Color(0xC0C0C0);
        if (fill != null && fill.length >= 3) {
            fill[0] = Integer.valueOf(1);
            fill[1] = p;
            fill[2] = Integer.valueOf(0);
        }
        return p;
    }

    public static Paint getLabelPaint(int chartType, int kind, Paint base, Object[] fill) {
        Paint p = base != null ? base : Color.white;
        if (fill != null && fill.length >= 3) {
            fill[0] = Integer.valueOf(1);
            fill[1] = p;
            fill[2] = Integer.valueOf(0);
        }
        return p;
    }

    public static Color getAreaBorderColor(int chartType, int kind) {
        return kind == 2 ? new Color(0x808080) : Color.black;
    }

    public static int getAreaBorderWeight(int chartType, int kind) {
        return kind == 2 ? 1 : 0;
    }

    public static Color getLabelBorderColor(int chartType, int kind) {
        return Color.black;
    }

    /** The default marker of series index: the types run in order, after the automatic format when it is set. */
    public static int getMarkerType(int index, int autoFormat) {
        return MARKER_ORDER[Math.floorMod((index & 0xFFFF) + Math.max(autoFormat, 0), MARKER_ORDER.length)];
    }

    /** The marker symbol (1 to 10) of series index for a file, 0 when the fill type has no markers. */
    public static int getDefaultSymbol(int index, int fillType) {
        return fillType < 0 ? 0 : 1 + Math.floorMod(index & 0xFFFF, 9);
    }

    /** Markers drawn only as lines: X, star, Dow-Jones, standard deviation and plus. */
    public static boolean isLineOnlyMarker(int type) {
        return type == 4 || type == 5 || type == 6 || type == 7 || type == 9;
    }

    public static boolean isUnfilledMarker(int type) {
        return type <= 0 || isLineOnlyMarker(type);
    }

    /** The line width of a marker of the given size: one pixel for each seven, at least one. */
    public static int getMarkerLineWidth(int size) {
        return Math.max(1, Math.round(size / 7f));
    }

    /** Maps a file line pattern (0 solid ... 8 light grey) to the drawn dash of the same number. */
    public static int mapLineStyle(int pattern) {
        return pattern < 0 || pattern > 8 ? 0 : pattern;
    }

    /** Pattern 5 draws no line. */
    public static boolean isEmptyStyle(int lineStyle) {
        return lineStyle == 5;
    }

    public static boolean isLineStyle(int index) {
        return index >= 0 && index <= 8 && index != 5;
    }

    /** The line pattern of series index under an effect style (the dashes run in turn). */
    public static int getLineStyle(int index, int effectStyle) {
        return effectStyle > 0 ? Math.floorMod(index, 5) : 0;
    }

    // ------------------------------------------------------------------ line and fill records

    private static int lineAttr(DoorData doc, int style, int key) {
        return doc == null || style < 0 ? CommonKit.NONE : CommonKit.read(doc, LINE, style, key);
    }

    private static int fillAttr(DoorData doc, int style, int key) {
        return doc == null || style < 0 ? CommonKit.NONE : CommonKit.getStyleValue(doc, FILL, style, key);
    }

    private static boolean set(int v) {
        return v != CommonKit.NONE && v != -1;
    }

    /** The width in pixels of a weight code (-1 hairline, 0 thin, 1 medium, 2 wide, or points above that). */
    public static float toLineWidth(int weight, float scale) {
        float w;
        switch (weight) {
        case -1:
        case 0:
            w = 1f;
            break;
        case 1:
            w = 2f;
            break;
        case 2:
            w = 3f;
            break;
        default:
            w = weight;
        }
        return w * scale;
    }

    /** The width of line record style, or of the series default when the record is automatic. */
    public static float getLineWidth(DoorData doc, int series, int style) {
        int w = lineAttr(doc, style, -153);
        return set(w) ? toLineWidth(w, 1f) : 1f;
    }

    public static float getBorderWidth(DoorData doc, int series, int style) {
        return lineAttr(doc, style, -155) == 1 ? 0f : getLineWidth(doc, series, style);
    }

    /** The colour of line record style; mode 1 (none) gives null, an automatic one black. */
    public static Color getLineColor(DoorData doc, int series, int style, int mode) {
        if (mode == 1) {
            return null;
        }
        int c = lineAttr(doc, style, -151);
        return set(c) && mode != 0 ? new Color(c) : Color.black;
    }

    /** As above, with the automatic colour of series under the colour scheme. */
    public static Color getLineColor(DoorData doc, int series, int style, int mode, int count, int chartStyle,
            int colorStyle, int variant) {
        if (mode == 1) {
            return null;
        }
        int c = lineAttr(doc, style, -151);
        if (set(c) && mode != 0) {
            return new Color(c);
        }
        return series < 0 ? Color.black : getSeriesColor(series, count, chartStyle, 1, variant);
    }

    public static Color getPatternColor(DoorData doc, int series, int style, int mode, int index, int count,
            int chartStyle, int colorStyle) {
        return getLineColor(doc, index, style, mode, count, chartStyle, colorStyle, -1);
    }

    /** The colour held in colour source (a Color, or an RGB Integer), else that of line record style. */
    public static Color resolveColor(DoorData doc, int series, Object source, int mode, int count, int chartStyle,
            int colorStyle, int variant) {
        if (source instanceof Color) {
            return (Color) source;
        }
        if (source instanceof Integer) {
            return getLineColor(doc, series, (Integer) source, mode, count, chartStyle, colorStyle, variant);
        }
        return series < 0 ? null : getSeriesColor(series, count, chartStyle, 1, variant);
    }

    public static Color resolveColor(int series, int count, Object source, Object context, Object fallback) {
        if (source instanceof Color) {
            return (Color) source;
        }
        if (source instanceof Integer) {
            return new Color((Integer) source);
        }
        return fallback instanceof Color ? (Color) fallback : getSeriesColor(series, count, -1, 0);
    }

    /** A line with a dash pattern is drawn without device scaling of its dashes. */
    public static boolean isDashed(DoorData doc, int style, boolean printing) {
        int dash = lineAttr(doc, style, -154);
        return set(dash) && dash != 0 && dash != 5;
    }

    /** Whether the line of record style is wide enough to be scaled with the device. */
    public static boolean needsScaling(DoorData doc, int style, boolean printing) {
        return printing || getLineWidth(doc, -1, style) > 1f;
    }

    public static boolean isUnscaledBorder(DoorData doc, int style, boolean printing) {
        return !needsScaling(doc, style, printing);
    }

    public static boolean isThickBorder(DoorData doc, int style, boolean printing) {
        return getLineWidth(doc, -1, style) > 1f;
    }

    /** Whether fill record style paints a fill (type above 1; automatic fills paint unless printing plain). */
    public static boolean hasFill(DoorData doc, int style, boolean printing) {
        int type = fillAttr(doc, style, -210);
        return !set(type) || type != 1;
    }

    /** The paint of fill record style, or the series colour when it is automatic. */
    private static Paint fillPaint(DoorData doc, int series, int style, int count, int chartStyle, int colorStyle,
            int variant) {
        int type = fillAttr(doc, style, -210);
        if (type == 1) {
            return null;
        }
        int fore = fillAttr(doc, style, -213);
        if (set(type) && type > 1 && set(fore)) {
            int back = fillAttr(doc, style, -214);
            return set(back) && type > 2 ? new GradientPaint(0, 0, new Color(fore), 0, 100, new Color(back), true)
                    : new Color(fore);
        }
        return getSeriesColor(Math.max(series, 0), count, chartStyle, colorStyle, variant);
    }

    // ------------------------------------------------------------------ strokes and lines

    /** The stroke of width w and dash pattern (0 solid, 1 dash, 2 dot, 3 dash-dot, 4 dash-dot-dot). */
    public static Stroke makeStroke(float w, int dash) {
        w = Math.max(w, 0.1f);
        float[] pattern;
        switch (dash) {
        case 1:
            pattern = new float[] { 4 * w, 2 * w };
            break;
        case 2:
            pattern = new float[] { w, w };
            break;
        case 3:
            pattern = new float[] { 4 * w, 2 * w, w, 2 * w };
            break;
        case 4:
            pattern = new float[] { 4 * w, 2 * w, w, 2 * w, w, 2 * w };
            break;
        default:
            return new BasicStroke(w);
        }
        return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, pattern, 0f);
    }

    /** The colour of dash patterns 6 to 8 (dark, medium, light grey), or c. */
    private static Color patternColor(Color c, int dash) {
        switch (dash) {
        case 6:
            return shade(c, 0.25);
        case 7:
            return shade(c, 0.5);
        case 8:
            return shade(c, 0.75);
        default:
            return c;
        }
    }

    /** Draws shape s with colour c, width w and dash; nothing when c is null, w is 0 or dash is 5. */
    public static void stroke(Graphics g, Shape s, Color c, float w, int dash) {
        if (c == null || w <= 0 || dash == 5 || !(g instanceof Graphics2D)) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        Stroke oldStroke = g2.getStroke();
        Color oldColor = g2.getColor();
        g2.setColor(patternColor(c, dash));
        g2.setStroke(makeStroke(w, dash));
        g2.draw(s);
        g2.setStroke(oldStroke);
        g2.setColor(oldColor);
    }

    private static Line2D.Float line(float x1, float y1, float x2, float y2, float sx, float sy) {
        return new Line2D.Float(x1 * sx, y1 * sy, x2 * sx, y2 * sy);
    }

    /** Draws a line with colour rgb (below 0 black), pattern and weight code, scaled by sx and sy. */
    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, float sx, float sy, int rgb, int dash,
            int weight, int kind) {
        stroke(g, line(x1, y1, x2, y2, sx, sy), rgb < 0 ? Color.black : new Color(rgb), toLineWidth(weight, 1f),
                mapLineStyle(dash));
    }

    /** As drawLine, clipped to clip. */
    public static void drawClippedLine(Graphics g, int x1, int y1, int x2, int y2, float sx, float sy, int rgb,
            int dash, int weight, int kind, Rectangle clip) {
        Shape old = g.getClip();
        if (clip != null) {
            g.clipRect(clip.x, clip.y, clip.width, clip.height);
        }
        drawLine(g, x1, y1, x2, y2, sx, sy, rgb, dash, weight, kind);
        g.setClip(old);
    }

    /** Draws the automatic line of series index under the colour scheme. */
    public static void drawLine(int index, Graphics g, int x1, int y1, int x2, int y2, int mode, int count,
            int chartStyle, int colorStyle, int variant, int quickStyle, float scale, int kind) {
        stroke(g, new Line2D.Float(x1, y1, x2, y2), getSeriesColor(index, count, chartStyle, 1, variant),
                (quickStyle > 0 ? 2.25f : 2f) * scale, 0);
    }

    public static void drawSeriesLine(int index, Graphics g, int x1, int y1, int x2, int y2, int mode, int count,
            int chartStyle, int colorStyle, int variant, int quickStyle, float scale, int kind, boolean legend) {
        drawLine(index, g, x1, y1, x2, y2, mode, count, chartStyle, colorStyle, variant, quickStyle, scale, kind);
    }

    /** Draws a line by line record style: none for mode 1, black for an automatic record. */
    public static void drawStyledLine(DoorData doc, int style, Graphics g, int x1, int y1, int x2, int y2,
            boolean printing, int mode, float sx, float sy) {
        int m = lineAttr(doc, style, -155);
        if (m == 1) {
            return;
        }
        int dash = lineAttr(doc, style, -154);
        stroke(g, line(x1, y1, x2, y2, sx, sy), getLineColor(doc, -1, style, set(m) ? m : 0),
                getLineWidth(doc, -1, style) * (printing ? 1f : sx), set(dash) ? mapLineStyle(dash) : 0);
    }

    /** Draws a tick line: width, colour and dash given here win over those of line record style. */
    public static void drawStyledLine(DoorData doc, int series, int style, Graphics g, int x1, int y1, int x2,
            int y2, float width, int weight, Color color, int dash, boolean printing, int mode, float sx, float sy) {
        if (lineAttr(doc, style, -155) == 1) {
            return;
        }
        float w = width > 0 ? width : weight >= -1 ? toLineWidth(weight, 1f) : getLineWidth(doc, series, style);
        Color c = color != null ? color : getLineColor(doc, series, style, 2);
        int d = dash >= 0 ? dash : lineAttr(doc, style, -154);
        stroke(g, line(x1, y1, x2, y2, sx, sy), c, w, set(d) ? mapLineStyle(d) : 0);
    }

    /** Draws a series line segment by line record style, the series colour standing in for automatic parts. */
    public static void drawStyledLine(boolean auto, DoorData doc, int series, int style, Graphics g, int x1, int y1,
            int x2, int y2, float width, int dash, Color color, int mode, boolean printing, int drawMode, int count,
            int chartStyle, int colorStyle, int variant, float scale) {
        drawStyledLine(auto, doc, series, style, g, x1, y1, x2, y2, width, dash, color, mode, 1, 1, printing,
                drawMode, scale, scale, count, chartStyle, colorStyle, variant);
    }

    public static void drawStyledLine(boolean auto, DoorData doc, int series, int style, Graphics g, int x1, int y1,
            int x2, int y2, float width, int dash, Color color, int mode, int capX, int capY, boolean printing,
            int drawMode, float sx, float sy, int count, int chartStyle, int colorStyle, int variant) {
        Shape s = line(x1, y1, x2, y2, sx, sy);
        drawStyledShape(auto, doc, series, style, g, s, width, dash, color, count, chartStyle, colorStyle, variant,
                sx);
    }

    private static void drawStyledShape(boolean auto, DoorData doc, int series, int style, Graphics g, Shape s,
            float width, int dash, Color color, int count, int chartStyle, int colorStyle, int variant, float scale) {
        int m = lineAttr(doc, style, -155);
        if (m == 1) {
            return;
        }
        Color c = color;
        if (c == null) {
            int rgb = lineAttr(doc, style, -151);
            c = set(rgb) && m == 2 ? new Color(rgb)
                    : auto ? getSeriesColor(series, count, chartStyle, 1, variant) : Color.black;
        }
        float w = width > 0 ? width : set(lineAttr(doc, style, -153)) ? getLineWidth(doc, series, style)
                : auto ? 2f : 1f;
        int d = dash >= 0 ? dash : lineAttr(doc, style, -154);
        stroke(g, s, c, w * scale, set(d) ? mapLineStyle(d) : 0);
    }

    /** Draws a smoothed series segment by line record style. */
    public static void drawStyledCurve(DoorData doc, int series, int style, Graphics g, Shape curve,
            boolean printing, int drawMode, int count, int chartStyle, int colorStyle, int variant, int quickStyle,
            float scale) {
        drawStyledShape(true, doc, series, style, g, curve, -1f, -1, null, count, chartStyle, colorStyle, variant,
                scale);
    }

    /** Draws a drop or high-low line in the automatic (black, thin) format, clipped to clip. */
    public static void drawDefaultDropLine(Graphics g, int x1, int y1, int x2, int y2, float sx, float sy, int mode,
            int chartStyle, int quickStyle, int kind, Rectangle clip) {
        Shape old = g.getClip();
        if (clip != null) {
            g.clipRect(clip.x, clip.y, clip.width, clip.height);
        }
        Color c = chartStyle > 32 ? Color.white : Color.black;
        stroke(g, line(x1, y1, x2, y2, sx, sy), c, quickStyle > 0 ? 0.75f : 1f, 0);
        g.setClip(old);
    }

    // ------------------------------------------------------------------ borders and outlines

    /** Draws the frame of a chart element by line record style; an automatic frame is thin black. */
    public static void drawBorder(DoorData doc, int series, int style, Graphics g, int x, int y, int w, int h,
            int weight, float width, int dash, Color color, int mode, int count, int chartStyle, boolean printing,
            int variant, float scale) {
        drawBorder(true, doc, series, style, g, (float) x, (float) y, (float) w, (float) h, width, dash, color, mode,
                printing, variant, scale);
    }

    public static void drawBorder(boolean round, DoorData doc, int series, int style, Graphics g, float x, float y,
            float w, float h, float width, int dash, Color color, int mode, boolean printing, int variant,
            float scale) {
        drawStyledShape(false, doc, series, style, g, new Rectangle2D.Float(x, y, w, h), width, dash, color, 0, -1,
                0, -1, scale);
    }

    public static void drawBorder(boolean round, DoorData doc, int series, int style, Graphics g, int x, int y,
            int w, int h, float width, int dash, Color color, int mode, boolean printing, int variant, float scale) {
        drawBorder(round, doc, series, style, g, (float) x, (float) y, (float) w, (float) h, width, dash, color,
                mode, printing, variant, scale);
    }

    public static void drawBorder(DoorData doc, int style, Graphics g, Shape s, float width, int dash, Color color,
            int mode, boolean printing, int variant, float scale) {
        drawStyledShape(false, doc, -1, style, g, s, width, dash, color, 0, -1, 0, -1, scale);
    }

    /** Draws the automatic frame (thin black, or the highlight colour rgb when it is set). */
    public static void drawDefaultBorder(Graphics g, Shape s, float scale, int rgb) {
        stroke(g, s, rgb < 0 ? Color.black : new Color(rgb), scale, 0);
    }

    public static void drawDefaultBorder(boolean round, Graphics g, float x, float y, float w, float h,
            boolean printing, float scale, int mode, Color color) {
        stroke(g, new Rectangle2D.Float(x, y, w, h), color != null ? color : Color.black, printing ? 1f : scale, 0);
    }

    public static void drawDefaultBorder(boolean round, Graphics g, int x, int y, int w, int h, boolean printing,
            float scale, int mode) {
        drawDefaultBorder(round, g, (float) x, (float) y, (float) w, (float) h, printing, scale, mode, null);
    }

    public static void drawThemedBorder(boolean round, Graphics g, float x, float y, float w, float h, boolean printing,
            float scale, int mode, Color color, float width, int dash) {
        stroke(g, new Rectangle2D.Float(x, y, w, h), color, width * scale, dash);
    }

    public static void drawThemeBorder(Graphics g, Shape s, float scale, int rgb, int style, Color color, float width,
            int dash) {
        stroke(g, s, color != null ? color : rgb < 0 ? Color.black : new Color(rgb), width * scale, dash);
    }

    public static void paintThemeOutline(Graphics g, Shape s, float scale, int index, int style, Color color,
            int dash, float width) {
        stroke(g, s, color, width * scale, dash);
    }

    /** Draws an outline with line attributes already read (visible only when visible is above 0). */
    public static void paintOutline(DoorData doc, int style, Graphics g, Shape s, float width, int visible,
            Color color, int dash, boolean overwrite, int index, float scale) {
        if (visible == 1) {
            return;
        }
        drawStyledShape(true, doc, index, style, g, s, width, dash, color, 0, -1, 0, -1, scale);
    }

    public static void drawOutline(Graphics g, Shape s, float scale, int mode) {
        stroke(g, s, Color.black, scale, 0);
    }

    public static void drawOutline(boolean round, Graphics g, float x, float y, float w, float h, float scale,
            int mode) {
        stroke(g, new Rectangle2D.Float(x, y, w, h), Color.black, scale, 0);
    }

    public static void drawShadedOutline(Graphics g, Shape s, float scale, int mode, int shade, Color color,
            int first, int second) {
        stroke(g, s, color != null ? color : Color.black, scale, 0);
    }

    public static void drawStyledOutline(DoorData doc, int style, Graphics g, Shape s, boolean printing, int mode,
            float scale) {
        drawStyledShape(false, doc, -1, style, g, s, -1f, -1, null, 0, -1, 0, -1, scale);
    }

    /** Draws a soft shadow of shape s, offset by offset pixels, in width steps of fading grey. */
    public static void drawShadow(Graphics2D g, Shape s, int offset, int width, int scale) {
        Graphics2D g2 = (Graphics2D) g.create();
        int steps = Math.max(1, width);
        for (int i = steps; i > 0; i--) {
            g2.setColor(new Color(0, 0, 0, Math.min(255, 60 / steps * (steps - i + 1))));
            g2.translate(offset, offset);
            g2.fill(s);
        }
        g2.dispose();
    }

    /** The shadow of the chart area: a rounded one when round is above 0. */
    public static void drawShadow(DoorData doc, Graphics g, int x, int y, int w, int h, int round, int offset,
            int width, int scale) {
        Shape s = round > 0 ? new RoundRectangle2D.Float(x, y, w, h, round, round) : new Rectangle(x, y, w, h);
        drawShadow((Graphics2D) g, s, offset, width, scale);
    }

    /** Strokes path p with a line of width w (at least 1) in the current colour and dash. */
    public static void strokeWithWidth(Graphics2D g, Shape p, int width, int dash, int scale) {
        Stroke old = g.getStroke();
        g.setStroke(makeStroke(Math.max(width, 1) * Math.max(scale, 1), dash));
        g.draw(p);
        g.setStroke(old);
    }

    // ------------------------------------------------------------------ fills

    /**
     * Fills s by fill record style of doc, or with paint when the record is automatic. With cache
     * mode 1 the fill is drawn through an image: the given one is drawn again, or a new one is
     * painted, drawn and returned for the caller to keep.
     */
    public static Object fillShape(DoorData doc, int series, int style, Graphics g, Shape s, int mode, int count,
            int chartStyle, int colorStyle, Paint paint, Object extra, boolean printing, int hintMode,
            boolean inverted, boolean active, int cacheMode, java.awt.image.BufferedImage image) {
        Paint p = fillPaint(doc, series, style, count, -1, 0, -1);
        Paint use = p != null && set(fillAttr(doc, style, -210)) ? p : paint != null ? paint : p;
        Rectangle r = s.getBounds();
        if (image != null) {
            g.drawImage(image, r.x, r.y, null);
            return image;
        }
        if (cacheMode != 1 || r.width <= 0 || r.height <= 0) {
            fill(g, s, use);
            return null;
        }
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(r.width, r.height,
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        Graphics2D ig = img.createGraphics();
        ig.translate(-r.x, -r.y);
        fill(ig, s, use);
        ig.dispose();
        g.drawImage(img, r.x, r.y, null);
        return img;
    }

    public static void fillShape(DoorData doc, int series, int style, Graphics g, float x, float y, float w, float h,
            int mode, boolean printing, int scale, boolean inverted, Paint paint) {
        Shape s = new Rectangle2D.Float(x, y, w, h);
        Paint p = fillPaint(doc, series, style, 0, -1, 0, -1);
        fill(g, s, paint != null ? paint : p);
    }

    public static void fillStyledShape(DoorData doc, int series, int style, Graphics g, Shape s, Paint paint,
            Object extra, int mode, boolean printing, int drawMode, int count, int chartStyle, int colorStyle,
            int variant) {
        Paint p = fillPaint(doc, series, style, count, chartStyle, colorStyle, variant);
        fill(g, s, paint != null ? paint : p);
    }

    /** The paint an effect fill of fill record style gives, or null when the record holds no fill. */
    public static Paint getEffectPaint(DoorData doc, int series, int style, Graphics2D g, Shape s, int mode, int count,
            int chartStyle, int colorStyle, Paint paint, Object extra, boolean printing, int scale, boolean inverted,
            boolean preview, int a, int b, int c, int d, Object e, Object f) {
        Paint p = fillPaint(doc, series, style, count, -1, 0, -1);
        return paint != null && !set(fillAttr(doc, style, -210)) ? paint : p;
    }

    private static void fill(Graphics g, Shape s, Paint p) {
        if (p == null || !(g instanceof Graphics2D)) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        Paint old = g2.getPaint();
        g2.setPaint(p);
        g2.fill(s);
        g2.setPaint(old);
    }

    public static void fillArea(int index, Graphics g, float x, float y, float w, float h, int mode, Paint paint,
            int fillMode) {
        fill(g, new Rectangle2D.Float(x, y, w, h), paint);
    }

    public static void fillArea(int index, Graphics g, int x, int y, int w, int h, int mode, Paint paint,
            int fillMode) {
        fill(g, new Rectangle(x, y, w, h), paint);
    }

    public static void fillBackground(DoorData doc, int series, int style, Graphics g, float x, float y, float w,
            float h, int mode, boolean preview, int type, boolean printing, Paint paint) {
        Paint p = fillPaint(doc, series, style, 0, -1, 0, -1);
        fill(g, new Rectangle2D.Float(x, y, w, h), set(fillAttr(doc, style, -210)) || paint == null ? p : paint);
    }

    /** Fills a texture or picture fill; the fill record's colours stand in for the picture. */
    public static void fillTexture(DoorData doc, int series, int style, Graphics g, float x, float y, float w, float h,
            int mode, boolean scaled, int fillMode, boolean inverted, boolean preview, boolean cell, int count,
            int chartStyle, int colorStyle, int variant, Object image) {
        fill(g, new Rectangle2D.Float(x, y, w, h), fillPaint(doc, series, style, count, chartStyle, colorStyle, variant));
    }

    /** Fills an up (white) or down (black) bar of the automatic format. */
    public static void fillDefaultBar(Graphics g, int x, int y, int w, int h, boolean up, int mode, int chartStyle,
            int colorStyle, int quickStyle) {
        fill(g, new Rectangle(x, y, w, h), up ? Color.white : Color.black);
    }

    public static Paint createBarPaint(DoorData doc, int kind, int style, Graphics g, float x, float y, float w,
            float h, int mode, boolean printing, int drawMode, boolean inverted) {
        Paint p = fillPaint(doc, -1, style, 0, -1, 0, -1);
        if (p instanceof GradientPaint) {
            GradientPaint gp = (GradientPaint) p;
            p = new GradientPaint(x, y, gp.getColor1(), x, y + h, gp.getColor2());
        }
        fill(g, new Rectangle2D.Float(x, y, w, h), p);
        return p;
    }

    public static void fillBar(DoorData doc, int kind, int style, Graphics g, float x, float y, float w, float h,
            int mode, boolean printing, int drawMode, boolean inverted, Paint paint) {
        fill(g, new Rectangle2D.Float(x, y, w, h), paint);
    }

    /** Fills s with the automatic colour of index under the colour scheme. */
    public static void paintDefaultFill(int index, Graphics g, Shape s, int rgb, int count, int chartStyle,
            int colorStyle, int variant, int marker, boolean overwrite) {
        fill(g, s, getSeriesColor(index, count, chartStyle, colorStyle, variant));
    }

    public static void paintFill(DoorData doc, int index, int style, Graphics g, Shape s, Paint paint, Object attrs,
            int fillType, boolean overwrite, int rgb, int count, int chartStyle, int colorStyle, int variant) {
        fill(g, s, paint != null ? paint : fillPaint(doc, index, style, count, chartStyle, colorStyle, variant));
    }

    public static void paintFilled(DoorData doc, int index, int style, Graphics g, Shape s, Paint paint, Object attrs,
            int fillType, boolean overwrite, int point, int count, int chartStyle, int colorStyle, int variant) {
        fill(g, s, paint != null ? paint : fillPaint(doc, point, style, count, chartStyle, colorStyle, variant));
    }

    /** The radial shade of a bubble: light at its upper left, the colour at its rim. */
    public static Paint makeShadePaint(SphereShadePaint reuse, Rectangle bounds, Color color) {
        Rectangle r = bounds != null ? bounds : new Rectangle(0, 0, 1, 1);
        return new GradientPaint(r.x, r.y, shade(color, 0.6), r.x + r.width, r.y + r.height, color);
    }

    // ------------------------------------------------------------------ markers and symbols

    /** The outline of marker type centred on (x, y) with half-size r. */
    public static Shape markerShape(int type, float x, float y, float r) {
        java.awt.geom.GeneralPath p = new java.awt.geom.GeneralPath();
        switch (type) {
        case 2:
            p.moveTo(x, y - r);
            p.lineTo(x + r, y);
            p.lineTo(x, y + r);
            p.lineTo(x - r, y);
            p.closePath();
            return p;
        case 3:
            p.moveTo(x, y - r);
            p.lineTo(x + r, y + r);
            p.lineTo(x - r, y + r);
            p.closePath();
            return p;
        case 4:
        case 5:
            p.moveTo(x - r, y - r);
            p.lineTo(x + r, y + r);
            p.moveTo(x - r, y + r);
            p.lineTo(x + r, y - r);
            if (type == 5) {
                p.moveTo(x, y - r);
                p.lineTo(x, y + r);
            }
            return p;
        case 6:
            p.moveTo(x - r, y);
            p.lineTo(x + r, y);
            return p;
        case 7:
            p.moveTo(x - r, y);
            p.lineTo(x + r, y);
            p.moveTo(x, y - r);
            p.lineTo(x, y + r);
            return p;
        case 8:
            return new Ellipse2D.Float(x - r, y - r, 2 * r, 2 * r);
        case 9:
            p.moveTo(x - r, y);
            p.lineTo(x + r, y);
            p.moveTo(x, y - r);
            p.lineTo(x, y + r);
            return p;
        default:
            return new Rectangle2D.Float(x - r, y - r, 2 * r, 2 * r);
        }
    }

    private static void paintMarker(Graphics g, int type, float x, float y, float r, Color line, Color fill,
            float width) {
        if (type <= 0) {
            return;
        }
        Shape s = markerShape(type, x, y, r);
        if (fill != null && !isLineOnlyMarker(type)) {
            fill(g, s, fill);
        }
        stroke(g, s, line, width, 0);
    }

    /** Draws marker type at (x, y) in line colour and fill colour, size pixels wide. */
    public static void drawMarker(Graphics g, int type, int x, int y, int size, Color line, Color fill, int mode,
            int kind, boolean printing, int scale) {
        paintMarker(g, type, x, y, Math.max(size, 2) / 2f, line, fill, 1f);
    }

    /** Draws a bubble of the automatic format: its box (x, y, w, h) filled and outlined. */
    public static void drawMarker(Graphics2D g, int x, int y, int w, int h, float scale, int pattern, Color line,
            int a, int b) {
        Shape s = new Ellipse2D.Float(x, y, w, h);
        stroke(g, s, line, scale, 0);
    }

    /** Draws the legend marker of series index by marker record style, or the automatic marker. */
    public static void drawMarker(DoorData doc, int index, int style, Graphics g, int x, int y, int type, float scale,
            int mode, int count, int chartStyle, int colorStyle, int variant, int quickStyle, boolean proportional) {
        Color c = getSeriesColor(index & 0xFFFF, count, chartStyle, colorStyle, variant);
        int t = type > 0 ? type : getMarkerType(index, -1);
        paintMarker(g, t, x, y, 3.5f * scale, c, isUnfilledMarker(t) ? null : c, scale);
    }

    public static void drawStyledMarker(DoorData doc, int index, int style, Graphics g, int x, int y,
            boolean proportional, int type, float scale, int mode, int count, int chartStyle, int colorStyle,
            int variant, int quickStyle) {
        drawMarker(doc, index, style, g, x, y, type, scale, mode, count, chartStyle, colorStyle, variant, quickStyle,
                proportional);
    }

    public static void drawDefaultMarker(DoorData doc, int index, int type, Graphics g, int x, int y, float width,
            float scale, int mode, int count, int chartStyle, int colorStyle, int variant, int quickStyle,
            boolean printing) {
        Color c = getSeriesColor(index, count, chartStyle, colorStyle, variant);
        paintMarker(g, type, x, y, 3.5f * scale, c, isUnfilledMarker(type) ? null : c, width);
    }

    /** Draws a colour swatch: a square box of size at (x + gap, y), framed when highlighted. */
    public static void drawSymbol(Graphics g, int index, int x, int size, int gap, Color frame, Color color,
            int mode, int y, boolean highlighted) {
        Rectangle r = new Rectangle(x + gap, y, size, size);
        fill(g, r, color);
        stroke(g, r, highlighted ? frame : Color.gray, 1f, 0);
    }

    /** Draws a bubble by line record style over the fill paint. */
    public static void drawSymbol(DoorData doc, int index, int style, Graphics g, int x, int y, int w, int h,
            int mode, int fillType, Paint fill, Object attrs, boolean printing, int colorIndex) {
        Shape s = new Ellipse2D.Float(x, y, w, h);
        fill(g, s, fill);
        drawStyledShape(true, doc, index, style, g, s, -1f, -1, null, 0, -1, 0, -1, 1f);
    }

    public static void drawSymbolFull(DoorData doc, int index, int style, Graphics g, Shape s, int a, int b, int c,
            int d, Paint fill, Object attrs, boolean printing, int colorIndex, boolean shade, int count,
            int chartStyle, int colorStyle, int variant) {
        fill(g, s, fill != null ? fill : getSeriesColor(index, count, chartStyle, colorStyle, variant));
    }

    public static void drawBar(DoorData doc, int series, int style, Graphics g, int x, int y, int w, int h,
            float width, int colorIndex, Color color, int dash, boolean printing, int mode, float scale) {
        drawStyledShape(false, doc, series, style, g, new Ellipse2D.Float(x, y, w, h), width, dash, color, 0, -1, 0,
                -1, scale);
    }

    // ------------------------------------------------------------------ pie explosion

    /** The explosion, in percent of the radius, of dragging a slice of arc from (px, py) to (x, y). */
    public static int computeExplodeOffset(Object chart, float sx, float sy, int px, int py, int x, int y,
            java.awt.geom.RectangularShape arc, boolean all, boolean primary) {
        double cx = arc.getCenterX() * sx, cy = arc.getCenterY() * sy;
        double r = Math.max(1, Math.min(arc.getWidth() * sx, arc.getHeight() * sy) / 2);
        double moved = Math.hypot(x - cx, y - cy) - Math.hypot(px - cx, py - cy);
        return (int) Math.max(0, Math.min(400, Math.round(moved * 100 / r)));
    }

    /** Draws the XOR outline of the exploded slice, moved by (dx, dy). */
    public static void drawExplodeHint(Graphics g, Object chart, double offset, double dy, double dx, boolean all) {
        if (g == null) {
            return;
        }
        g.setXORMode(Color.white);
        Rectangle r = g.getClipBounds();
        if (r != null) {
            g.drawOval((int) (r.x + dx), (int) (r.y - dy), Math.max(1, r.width / 2), Math.max(1, r.height / 2));
        }
        g.setPaintMode();
    }

    // ------------------------------------------------------------------ hit areas

    /** The box around a point that a click must fall in to hit it. */
    public static Rectangle getPointHitRect(int x, int y) {
        hitRect.setBounds(x - 3, y - 3, 7, 7);
        return hitRect;
    }

    /** The area around the line from (x1, y1) to (x2, y2) that a click must fall in. */
    public static Shape getLineHitShape(int x1, int y1, int x2, int y2) {
        return hitStroke.createStrokedShape(new Line2D.Float(x1, y1, x2, y2));
    }

    /** The bounds of the line, widened by 3 pixels on each side. */
    public static Rectangle getLineBounds(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        r.grow(3, 3);
        return r;
    }

    public static boolean contains(int[] values, int value) {
        if (values != null) {
            for (int v : values) {
                if (v == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns a table of series by points into points by series. Rows may differ in length; the
     * cells a shorter row lacks, and the cells of a null row, are NaN.
     */
    public static double[][] transpose(double[][] data) {
        if (data == null) {
            return new double[0][];
        }
        int columns = 0;
        for (double[] row : data) {
            if (row != null) {
                columns = Math.max(columns, row.length);
            }
        }
        double[][] result = new double[columns][data.length];
        for (int r = 0; r < data.length; r++) {
            for (int c = 0; c < columns; c++) {
                result[c][r] = data[r] != null && c < data[r].length ? data[r][c] : Double.NaN;
            }
        }
        return result;
    }

    public static double distance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    public static float scaleToView(float value, float scale) {
        return value * scale;
    }

    public static float toPixels(float value, float scale) {
        return value * scale;
    }

    // ------------------------------------------------------------------ axis numbers

    /** Rounds value to digits decimals (negative digits round to tens, hundreds...). */
    public static double roundTo(int digits, double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(value).setScale(clamp(digits, -300, 300), RoundingMode.HALF_UP).doubleValue();
    }

    /** value rounded down to digits decimals. */
    public static double stepFloor(int digits, double value) {
        return new BigDecimal(value).setScale(clamp(digits, -300, 300), RoundingMode.FLOOR).doubleValue();
    }

    public static double stepCeil(int digits, double value) {
        return new BigDecimal(value).setScale(clamp(digits, -300, 300), RoundingMode.CEILING).doubleValue();
    }

    /** step rounded to digits decimals, but never below the smallest step those digits hold. */
    public static double snapStep(int digits, double step) {
        double r = roundTo(digits, step);
        double min = Math.pow(10, -digits);
        return r < min ? min : r;
    }

    /** The smallest nice step (1, 2 or 5 times a power of ten) not below span. */
    public static double stepForSpan(double span, int digits) {
        if (!(span > 0) || Double.isInfinite(span)) {
            return Math.pow(10, -digits);
        }
        int e = (int) Math.floor(Math.log10(span));
        for (int k = e; k <= e + 1; k++) {
            for (double m : NICE_STEPS) {
                double v = m * Math.pow(10, k);
                if (v >= span * (1 - 1e-12)) {
                    return roundTo(Math.max(digits, -k), v);
                }
            }
        }
        return Math.pow(10, e + 1);
    }

    /** The decimals needed to write value exactly (up to 15); negative for whole tens and above. */
    public static int scaleOf(double value) {
        value = Math.abs(value);
        if (value == 0 || Double.isNaN(value) || Double.isInfinite(value)) {
            return 0;
        }
        BigDecimal d = new BigDecimal(Double.toString(value)).stripTrailingZeros();
        return Math.min(d.scale(), 15);
    }

    public static int scaleOf(int value) {
        return scaleOf((double) value);
    }

    /** The decimals that resolve a range one tenth of its order: 1 less the range's power of ten. */
    public static int scaleOfRange(double range) {
        range = Math.abs(range);
        if (range == 0 || Double.isNaN(range) || Double.isInfinite(range)) {
            return 0;
        }
        return 1 - (int) Math.floor(Math.log10(range));
    }

    /** The power of ten of value's leading digit, negated: the decimals of its first digit. */
    public static int precisionOf(double value) {
        value = Math.abs(value);
        if (value == 0 || Double.isNaN(value) || Double.isInfinite(value)) {
            return 0;
        }
        return -(int) Math.floor(Math.log10(value));
    }

    /** The step of one unit in the last of digits decimals. */
    public static double computeStep(int digits) {
        return Math.pow(10, -digits);
    }

    /** Half a unit in the last of digits decimals: values closer than this are equal. */
    public static double tolerance(int digits) {
        return Math.pow(10, -digits) / 2;
    }

    /** The share of a category gap taken as padding on each end of a category axis. */
    public static double getAxisPadding(int gapType) {
        return gapType == 0 ? 0.0 : 0.5;
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    /** Formats value by a count of decimals (below 0: as few as it needs), ending with a newline. */
    public static String formatValue(double value, int decimals) {
        String s;
        if (decimals >= 0) {
            s = new BigDecimal(value).setScale(Math.min(decimals, 30), RoundingMode.HALF_UP).toPlainString();
        } else if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            s = Long.toString((long) value);
        } else {
            s = new BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
        }
        return s + "\n";
    }

    /** A number format shows negative numbers in red when one of its sections holds [Red]. */
    public static boolean isRedNegativeFormat(String format) {
        return format != null && format.toLowerCase().contains("[red]");
    }

    /** A format code holds a date or time part when it names y, m, d, h or s outside quotes. */
    public static boolean isMarked(String format) {
        if (format == null) {
            return false;
        }
        boolean quoted = false;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && "yYmMdDhHsS".indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ dates (serial day 1 is 1900-01-01)

    public static Calendar getCalendar() {
        return calendar;
    }

    public static Calendar currentCalendar() {
        return calendar;
    }

    public static Calendar createCalendar() {
        return new GregorianCalendar();
    }

    /**
     * Sets the shared calendar to serial date (serials from 61 on count the 1900 leap day that
     * never was) and gives its month (unit 1), year (unit 2) or day serial (other units).
     */
    public static int setCalendarDate(double serial, int unit) {
        int days = (int) Math.floor(serial);
        calendar.clear();
        calendar.set(1899, Calendar.DECEMBER, days < 61 ? 31 : 30);
        calendar.add(Calendar.DATE, days);
        switch (unit) {
        case 1:
            return calendar.get(Calendar.MONTH);
        case 2:
            return calendar.get(Calendar.YEAR);
        default:
            return days;
        }
    }

    /** The serial of year, month (from 1; 13 is January of the next year) and day. */
    public static double toSerialDate(int year, int month, int day) {
        Calendar c = new GregorianCalendar();
        c.clear();
        c.set(year, month - 1, day);
        Calendar base = new GregorianCalendar();
        base.clear();
        base.set(1899, Calendar.DECEMBER, 30);
        long serial = Math.round((c.getTimeInMillis() - base.getTimeInMillis()) / 86400000.0);
        return serial < 61 ? serial - 1 : serial;
    }

    // ------------------------------------------------------------------ text

    /** The text with a newline at each break that measureChars put in bounds (from bounds[2] on). */
    public static String wrapText(String text, float[] bounds) {
        if (text == null || bounds == null || bounds.length <= 2) {
            return text;
        }
        StringBuilder out = new StringBuilder(text);
        for (int i = bounds.length - 1; i >= 2; i--) {
            int at = (int) bounds[i];
            if (at > 0 && at < out.length() && out.charAt(at - 1) != '\n') {
                out.insert(at, '\n');
            }
        }
        return out.toString();
    }

    /** The text of buffer, broken into lines where the advances reach the width in advances[0]. */
    public static String layoutText(StringBuffer text, float[] advances) {
        if (text == null || advances == null || advances.length == 0 || advances[0] <= 0) {
            return text == null ? null : text.toString();
        }
        StringBuilder out = new StringBuilder();
        float max = advances[0];
        float run = 0;
        for (int i = 0; i < text.length(); i++) {
            float a = i + 1 < advances.length ? advances[i + 1] : 0;
            if (run + a > max && run > 0) {
                out.append('\n');
                run = 0;
            }
            out.append(text.charAt(i));
            run = text.charAt(i) == '\n' ? 0 : run + a;
        }
        return out.toString();
    }

    public static float charsWidth(char[] chars, FillStyle fill, CompositeFontMetrics metrics, boolean vertical,
            int flags) {
        return chars == null || metrics == null ? 0 : metrics.charsWidth(chars, 0, chars.length);
    }

    /**
     * Breaks chars into lines no wider than width (at spaces where it can, and at newlines) and
     * gives {widest line, height of the lines, break offsets...}; the height stops growing at
     * maxHeight when that is above 0 and clip is set.
     */
    public static float[] measureChars(char[] chars, FillStyle fill, CompositeFontMetrics metrics, float width,
            float maxHeight, boolean vertical, int flags, int mode, boolean clip) {
        if (chars == null || metrics == null) {
            return new float[] { 0, 0 };
        }
        java.util.List<Integer> breaks = new java.util.ArrayList<>();
        float widest = 0;
        int lineStart = 0, lastSpace = -1, lines = 1;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\n') {
                widest = Math.max(widest, metrics.charsWidth(chars, lineStart, i - lineStart));
                if (i + 1 < chars.length) {
                    lines++;
                }
                lineStart = i + 1;
                lastSpace = -1;
                continue;
            }
            if (chars[i] == ' ') {
                lastSpace = i;
            }
            if (width > 0 && i > lineStart && metrics.charsWidth(chars, lineStart, i + 1 - lineStart) > width) {
                int at = lastSpace > lineStart ? lastSpace + 1 : i;
                widest = Math.max(widest, metrics.charsWidth(chars, lineStart, at - lineStart));
                breaks.add(at);
                lines++;
                lineStart = at;
                lastSpace = -1;
            }
        }
        widest = Math.max(widest, metrics.charsWidth(chars, lineStart, chars.length - lineStart));
        float height = lines * metrics.getHeight();
        if (clip && maxHeight > 0 && height > maxHeight) {
            height = Math.max(metrics.getHeight(), maxHeight);
        }
        float[] out = new float[2 + breaks.size()];
        out[0] = widest;
        out[1] = height;
        for (int i = 0; i < breaks.size(); i++) {
            out[2 + i] = breaks.get(i);
        }
        return out;
    }

    public static float measureText(char[] chars, Object paint, CompositeFontMetrics metrics, boolean vertical,
            int flags) {
        return chars == null || metrics == null ? 0 : metrics.charsWidth(chars, 0, chars.length);
    }

    /** The height of one text line: the font's height, or lineHeight when that is larger. */
    public static float measureLineHeight(CompositeFontMetrics metrics, CompositeFont font, Object attrs,
            float lineHeight) {
        return Math.max(metrics == null ? 0 : metrics.getHeight(), lineHeight);
    }

    /** The metrics of the font of text style of doc. */
    public static CompositeFontMetrics getFontMetrics(int style, DoorData doc) {
        return FontCache.getCompositeFontMetrics(FontCache.getStyleFontByIndex(style, doc.getBinder()));
    }

    /** The name a trendline shows in the legend: its type and the series it belongs to. */
    public static String getTrendlineName(Object chart, int key) {
        return "Trendline " + ((key >> 16) + 1);
    }

    // ------------------------------------------------------------------ text fills and effects

    /** The text fill of a character style: solid in its foreground colour. */
    public static FillStyle toFillStyle(CharacterStyle style) {
        FillStyle fill = new FillStyle();
        fill.fillType = 1;
        fill.visible = true;
        fill.fillColor = style != null && style.getForeground() != null ? style.getForeground() : Color.black;
        fill.paint = fill.fillColor;
        return fill;
    }

    public static FillStyle getFillStyle(Object style) {
        return toFillStyle(style instanceof CharacterStyle ? (CharacterStyle) style : null);
    }

    /** Whether the trendline key of the chart has a type set, so the legend lists it. */
    public static boolean isTrendlineVisible(DoorData doc, int chartIndex, int key, Object sheet) {
        int type = CommonKit.read(doc, chartIndex, 851968, key, -170);
        return type != CommonKit.NONE && type >= 0;
    }

    /** The effect of the chart area from its property bits (-199): 2 a soft shadow (bit 3), 1 an emboss (bit 4), else 0. */
    public static int getEffectMode(emo.chart.control.ChartControl chart) {
        int bits = CommonKit.read(chart.document, chart.chartIndex, 196608, -199);
        if (bits == CommonKit.NONE) {
            return 0;
        }
        return CommonKit.isBitSet(bits, 3) ? 2 : CommonKit.isBitSet(bits, 4) ? 1 : 0;
    }

    /** Sets the shadow of the chart area effect: grey, half transparent, 3 pixels down and right. */
    public static void applyEffects(Object context, emo.chart.control.ChartControl chart,
            app.shape.edit.ShapeEffects effects, int hintMode, float scale) {
        effects.color = Color.gray;
        effects.transparency = 50;
        effects.scaleX = 1f;
        effects.scaleY = 1f;
        effects.angle = 45f;
        effects.distance = 3f * scale;
        effects.blurRadius = 4f * scale;
    }
}
