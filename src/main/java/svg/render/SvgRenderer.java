/*
 * Renders an SVG stream to an ARGB image. render parses the stream into an SvgDocument using a
 * reader built once in the constructor. renderToBuffer sizes a BufferedImage from the viewBox
 * times the scale, or from the document's width and height. paint then walks the document's
 * element list and draws each StyledShape or SvgText through Graphics2D, with applyStyle adding
 * stroke and transform per element and paintElements restoring the transform afterwards. The
 * document and buffer fields live only for one render call, while colorScheme persists and remaps
 * matching palette colours, writing them back into each style.
 */
package svg.render;

import app.export.html.ColorParser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.milato.Element;
import org.milato.io.ESAXReader;
import org.xml.sax.SAXException;

public class SvgRenderer {
    /**
     * Image built by the current render call. render returns it before releaseResources clears
     * this field, so the caller keeps the image.
     */
    private Image buffer;
    private SvgDocument document;
    /**
     * Device-space offset applied in paint before the viewBox scaling.
     */
    private float offsetX;
    private float offsetY;

    /**
     * Set by render from its double argument. It scales both the buffer size and the drawing
     * transform when the document has a viewBox, and is ignored otherwise.
     */
    private float scale;

    /**
     * One reader shared by every render call, configured once in the constructor.
     */
    private ESAXReader reader;
    // 颜色方案：取值0、1、2时按调色板映射颜色，其他值保持原色
    public int colorScheme = 0;
    
    // 每行为一组颜色，列下标对应颜色方案
    private final String[][] colorPalettes = {
        {"#E3F3EA", "#F0F5FA", "#FAF0EB"},
        {"#1EAF64", "#648CFA", "#F0914B"}
    };

    /**
     * Validation is turned off and external DTD loading is disabled. Entity lookups go to an
     * SvgEntityResolver that is given this renderer. A SAXException during setup is printed and
     * the constructor still returns.
     */
    public SvgRenderer() {

        try {
            reader = new ESAXReader();
            // 禁用DTD验证，只做语法检查
            reader.setValidation(false);
            reader.setFeature(SvgConstants.FEATURE_LOAD_EXTERNAL_DTD, false);
            reader.setEntityResolver(new SvgEntityResolver(this));
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    private void paint(Graphics g) {
        if (document == null) return;
        if (document.elements == null) return;
        final Graphics2D gg = (Graphics2D) g;
        gg.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        AffineTransform affineTransform = gg.getTransform();
        // The three steps compose so that a user point p lands at offset + scale * (p -
        // viewBoxOrigin). With origin (10, 20), scale 2 and zero offset, (10, 20) maps to (0, 0)
        // and (15, 25) maps to (10, 10). Without a viewBox, user units are drawn one to one.
        if (document.hasViewBox) {
            AffineTransform at = gg.getTransform();
            at.translate(offsetX, offsetY);
            at.scale(scale, scale);
            at.translate((float) (0 - document.viewBoxOrigin.getX()), (float) (0 - document.viewBoxOrigin.getY()));
            gg.setTransform(at);
        }
        
        paintElements(gg);
        gg.setTransform(affineTransform);
    }


    /**
     * The transform is saved before each element and restored after it, because applyStyle appends
     * translate, scale, matrix and rotate to it. Without the restore, one element's transform
     * would carry into the next. Elements of any other type are skipped.
     */
    private void paintElements(Graphics2D g) {
        final Graphics2D gg2 = g;
        List elements = document.elements;
        // 遍历所有Svg节点，包括shape和文本
        int size = elements.size();
        for (int i = 0; i < size; i++) {
            AffineTransform at = gg2.getTransform();
            Object obj = elements.get(i);
            if (obj instanceof StyledShape) {
                paintShape(gg2, (StyledShape) obj);
            } else if (obj instanceof SvgText) {
                paintText(gg2, (SvgText) obj);
            }
            gg2.setTransform(at);
        }
    }

    /**
     * Steps run in a fixed order: colour remapping, display check, clip before drawing when
     * clipFirst is set, stroke and transform setup, fill, stroke, then clip after drawing. A null
     * style skips the element.
     */
    private void paintShape(Graphics2D g, StyledShape ds1) {
        if (ds1 == null) return;
        Shape s = ds1.getShape();
        final SvgStyle style = ds1.getStyle();
        if (style == null) return;
        float alpha = 1.0f;

        // 应用颜色方案
        if (style.fill != null && !SvgConstants.VALUE_NONE.equalsIgnoreCase(style.fill)) {
            style.fill = mapColorScheme(style.fill, colorScheme);
            // 确保颜色有效
            Color finalColor = ColorParser.parseColor(style.fill);
        }

        if (style.stroke != null && !SvgConstants.VALUE_NONE.equalsIgnoreCase(style.stroke)) {
            style.stroke = mapColorScheme(style.stroke, colorScheme);
            // 确保颜色有效
            Color finalColor = ColorParser.parseColor(style.stroke);
        }

        // A display of none or inline ends the method here, after the colour remap but before any
        // clip or transform is applied.
        if (SvgConstants.VALUE_NONE.equalsIgnoreCase(style.display)) {
            return;
        } else if (SvgConstants.VALUE_INLINE.equalsIgnoreCase(style.display)) {
            return;
        }

        String clipPath = style.clipPath;
        // Graphics2D.clip intersects with any existing clip, and paintElements restores only the
        // transform. A clip set here therefore stays in force for later elements. Because it runs
        // before applyStyle, the clip shape is taken in the coordinates that precede this
        // element's own transform.
        if (clipPath != null && style.clipFirst) {
            final StyledShape clipStyledShape = document.findClipShape(clipPath);
            applyClip(g, clipStyledShape);
        }

        // The shape is passed so a scale of -1 can flip around its bounds. The fill and stroke
        // below are drawn under the resulting transform and stroke.
        applyStyle(g, style, s);

        if (style.fill == null || SvgConstants.VALUE_NONE.equalsIgnoreCase(style.fill)) {
            //不绘制填充
        } else if (style.fill.startsWith(SvgConstants.FUNC_URL)) {
            Element elem = document.findPaintElement(style.fill);
            final Paint paint = createPaint(elem, s.getBounds2D(), style);
            if (paint == null) {
                return;
            }
            g.setPaint(paint);
            g.fill(s);
        } else {
            // 确保fill颜色有效
            Color fillColor = ColorParser.parseColor(style.fill);
            // fillOpacity overrides opacity whenever it is not exactly 1. Opacity 0.5 with
            // fillOpacity 1 gives alpha 0.5, while fillOpacity 0.3 gives 0.3 whatever the opacity
            // is. A new Color is built only when alpha differs from 1, with components divided by
            // 255 to fit the float constructor.
            alpha = style.opacity;
            alpha = style.fillOpacity != 1.0f ? style.fillOpacity : alpha;
            fillColor = alpha != 1.0f ? new Color(fillColor.getRed() / 255f,
                    fillColor.getGreen() / 255f, fillColor.getBlue() / 255f, alpha) : fillColor;
            g.setColor(fillColor);

            g.fill(s);
        }

        if (style.stroke == null || SvgConstants.VALUE_NONE.equalsIgnoreCase(style.stroke)) {
            //不绘制描边
        } else if (style.stroke.startsWith(SvgConstants.FUNC_URL)) {
            Element elem = document.findPaintElement(style.stroke);
            final Paint paint = createPaint(elem, s.getBounds2D(), style);
            if (paint == null) {
                return;
            }
            g.setPaint(paint);
            g.draw(s);
        } else {
            Color strokeColor = ColorParser.parseColor(style.stroke);
            alpha = style.opacity;
            // Same choice as for fill, with strokeOpacity in place of fillOpacity.
            alpha = style.strokeOpacity != 1.0f ? style.strokeOpacity : alpha;
            strokeColor = alpha != 1.0f ? new Color(strokeColor.getRed() / 255f,
                    strokeColor.getGreen() / 255f, strokeColor.getBlue() / 255f, alpha) : strokeColor;
            g.setColor(strokeColor);

            g.draw(s);
        }

        // When clipFirst is false, the clip is set only after this shape is drawn, so it limits
        // later drawing on this Graphics, not this shape.
        if (clipPath != null && !style.clipFirst) {
            final StyledShape clipStyledShape = document.findClipShape(clipPath);
            applyClip(g, clipStyledShape);
        }
    }

    /**
     * Draws a single string, a string per character, or an array of strings, depending on which of
     * text, texts and xs are present. The style is read without a null check.
     */
    private void paintText(Graphics2D g2d, SvgText t) {
        if (t == null) return;
        final SvgStyle style = t.getStyle();
        if (SvgConstants.VALUE_NONE.equalsIgnoreCase(style.display)) {
            return;
        }

        final String text = t.getText();
        String[] texts = t.getTexts();
        // Returns only when text is null or empty and texts is also null; otherwise at least one
        // of the two is drawn below.
        if (text == null || text.length() <= 0) {
            if (texts == null) {
                return;
            }
        }
        float[] xs = t.getXs();
        float[] ys = t.getYs();

        // No shape is passed, so a scale of -1 flips around the origin rather than around any
        // bounds.
        applyStyle(g2d, style, null);
        // Font size is truncated to whole points, so 12.7 becomes 12.
        final Font font = new Font(style.fontFamily, t.toFontStyle(style.fontWeight), (int) (style.fontSize));
        g2d.setFont(font);

        // 获取文本颜色，应用颜色方案
        Color textColor = Color.BLACK;
        // The colour defaults to black. fill sets the colour, and when a stroke is also given the
        // stroke colour replaces it. Both are remapped and written back to the style as for
        // shapes, and no opacity is applied to text.
        if (style.fill != null && !SvgConstants.VALUE_NONE.equalsIgnoreCase(style.fill)) {
            style.fill = mapColorScheme(style.fill, colorScheme);
            textColor = ColorParser.parseColor(style.fill);
        }
        if (style.stroke != null && !SvgConstants.VALUE_NONE.equalsIgnoreCase(style.stroke)) {
            style.stroke = mapColorScheme(style.stroke, colorScheme);
            textColor = ColorParser.parseColor(style.stroke);
        }
        g2d.setColor(textColor);
        
        // 使用桌面的字体抗锯齿设置
        @SuppressWarnings("unchecked")
        Map<java.awt.RenderingHints.Key, ?> desktopHints = 
            (Map<java.awt.RenderingHints.Key, ?>) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        // The desktop property can be absent, for example when running headless; the hints set
        // earlier are then kept.
        if (desktopHints != null) {
            g2d.addRenderingHints(desktopHints);
        }

        int size;
        // Without xs, each string starts at x 0. text uses ys[0], and texts[i] uses ys[i], so ys
        // needs at least as many entries as texts.
        if (xs == null) {
            if (text != null) {
                g2d.drawString(text, 0, ys[0]);
            }

            if (texts != null) {
                size = texts.length;
                for (int i = 0; i < size; i++) {
                    g2d.drawString(texts[i], 0, ys[i]);
                }
                return;
            }
        } else {
            // With xs, the single text is drawn one character per x position, all on ys[0], so
            // text needs at least xs.length characters. texts instead pairs texts[i] with xs[i]
            // and ys[i].
            if (text != null) {
                size = xs.length;
                for (int i = 0; i < size; i++) {
                    g2d.drawString(String.valueOf(text.charAt(i)), xs[i], ys[0]);
                }
            }

            if (texts != null) {
                size = texts.length;
                for (int i = 0; i < size; i++) {
                    g2d.drawString(texts[i], xs[i], ys[i]);
                }
                return;
            }
        }
    }

    private void applyClip(Graphics2D g2d, StyledShape clipStyledShape) {
        if (clipStyledShape == null) return;
        final Shape clipShape = clipStyledShape.getShape();
        if (clipShape == null) return;
        g2d.clip(clipShape);
    }

    /**
     * Reads the gradient element's own style for its matrix and sizes the stop arrays by the
     * element's child count. The document then fills the stop offsets, colours and geometry for
     * the shape's bounds. Returns null for a null element, for a radial gradient with radius 0,
     * and for any other tag name.
     */
    private Paint createPaint(Element elem, Rectangle2D bounds, SvgStyle style) {
        if (elem == null) return null;

        Paint paint = null;
        final SvgStyle paintStyle = new SvgStyle();

        final float width = (float) bounds.getWidth();
        final float height = (float) bounds.getHeight();
        final float x = (float) bounds.getX();
        final float y = (float) bounds.getY();

        document.readElementStyle(elem, paintStyle);
        final String strName = elem.getName();
        int size = elem.elements().size();
        final float[] dist = new float[size];
        final Color[] colors = new Color[size];

        final String spreadValue = ColorParser.normalizeValue(elem.attributeValue(SvgConstants.ATTR_SPREAD_METHOD));
        // spreadMethod is normalised by ColorParser and turned into a CycleMethod; an absent or
        // unknown value gives NO_CYCLE.
        final MultipleGradientPaint.CycleMethod cycleMethod = toCycleMethod(spreadValue);

        if (SvgConstants.TAG_LINEAR_GRADIENT.equalsIgnoreCase(strName)) {
            Point2D.Float start = new Point2D.Float();
            Point2D.Float end = new Point2D.Float();
            document.readLinearGradient(elem, colors, dist, width, height, x, y, start, end, style);
            AffineTransform at;
            // With a matrix, the explicit constructor is passed the cycle method, sRGB
            // interpolation and the gradient's transform.
            if (paintStyle.matrix != null) {
                at = new AffineTransform(paintStyle.matrix);
                paint = new LinearGradientPaint(start, end, dist, colors, cycleMethod, MultipleGradientPaint.ColorSpaceType.SRGB, at);
            } else {
                paint = new LinearGradientPaint(start, end, dist, colors);
            }

        } else if (SvgConstants.TAG_RADIAL_GRADIENT.equalsIgnoreCase(strName)) {
            Point2D.Float start = new Point2D.Float();
            Point2D.Float end = new Point2D.Float();
            final float radius = document.readRadialGradient(start, end, dist, colors, width, height, x, y, style, elem);
            if (radius == 0) return null;
            if (paintStyle.matrix == null) {
                paint = new RadialGradientPaint(start, radius, end, dist, colors, cycleMethod);
            } else {
                AffineTransform at = new AffineTransform(paintStyle.matrix);
                paint = new RadialGradientPaint(start, radius, end, dist, colors, cycleMethod, MultipleGradientPaint.ColorSpaceType.SRGB, at);
            }

        }
        return paint;
    }

    private MultipleGradientPaint.CycleMethod toCycleMethod(String strSpreadMethod) {
        MultipleGradientPaint.CycleMethod cm = MultipleGradientPaint.CycleMethod.NO_CYCLE;

        if (SvgConstants.SPREAD_PAD.equalsIgnoreCase(strSpreadMethod)) {
            cm = MultipleGradientPaint.CycleMethod.NO_CYCLE;
        } else if (SvgConstants.SPREAD_REFLECT.equalsIgnoreCase(strSpreadMethod)) {
            cm = MultipleGradientPaint.CycleMethod.REFLECT;
        } else if (SvgConstants.SPREAD_REPEAT.equalsIgnoreCase(strSpreadMethod)) {
            cm = MultipleGradientPaint.CycleMethod.REPEAT;
        }
        return cm;
    }

    /**
     * Serves both line caps and line joins, with isCap deciding whether round means CAP_ROUND or
     * JOIN_ROUND. BasicStroke numbers both families from 0, so the fallback CAP_BUTT (0) reads as
     * JOIN_MITER when the result is used as a join. A null value also yields 0.
     */
    private int toStrokeCap(String value, boolean isCap) {
        if (value == null) {
            if (isCap) return BasicStroke.CAP_BUTT;
            return BasicStroke.CAP_BUTT;
        }

        if (SvgConstants.CAP_BUTT.equalsIgnoreCase(value)) return BasicStroke.CAP_BUTT;
        if (SvgConstants.CAP_ROUND.equalsIgnoreCase(value) && isCap) return BasicStroke.CAP_ROUND;
        if (SvgConstants.CAP_SQUARE.equalsIgnoreCase(value)) return BasicStroke.CAP_SQUARE;
        if (SvgConstants.JOIN_MITER.equalsIgnoreCase(value)) return BasicStroke.JOIN_MITER;
        if (SvgConstants.CAP_ROUND.equalsIgnoreCase(value) && !isCap) return BasicStroke.JOIN_ROUND;
        if (SvgConstants.JOIN_BEVEL.equals(value)) return BasicStroke.JOIN_BEVEL;
        return BasicStroke.CAP_BUTT;
    }

    /**
     * Mutates the style: a fill without a stroke sets strokeWidth to 0, and a style with neither
     * fill nor stroke gets fill black from COLOR_NAMES[2]. Transforms are appended to the Graphics
     * in the order translate, scale, matrix, rotate, so later ones act first on drawn coordinates.
     */
    private void applyStyle(Graphics2D g2d, SvgStyle style, Shape s) {
        if ((style == null) || (g2d == null)) return;

        if ((style.fill != null) &&
                (style.stroke == null || SvgConstants.VALUE_NONE.equalsIgnoreCase(style.stroke))) {
            style.strokeWidth = 0;
        }
        if ((style.fill == null) &&
                (style.stroke == null || SvgConstants.VALUE_NONE.equalsIgnoreCase(style.stroke))) {
            style.fill = SvgConstants.COLOR_NAMES[2];
        }
        // Defaults used when the style leaves these unset: square caps, join 0 (miter), and a
        // miter limit of 10 unless the style gives more than 1.
        int strokeCap = BasicStroke.CAP_SQUARE;
        if (style.strokeLinecap != null) {
            strokeCap = toStrokeCap(style.strokeLinecap, true);
        }

        int strokeJoin = 0;
        if (style.strokeLinejoin != null) {
            strokeJoin = toStrokeCap(style.strokeLinejoin, false);
        }
        float miterLimit = 10;
        if (style.miterLimit > 1) {
            miterLimit = style.miterLimit;
        }

        float[] dashes = null;
        if (style.dashArray != null) {
            dashes = style.dashArray;
        }

        float dashPhase = 0.0f;
        if (style.dashOffset != 0.0f) {
            dashPhase = style.dashOffset;
        }

        final BasicStroke stroke = new BasicStroke(
                style.strokeWidth, strokeCap, strokeJoin, miterLimit, dashes, dashPhase);
        g2d.setStroke(stroke);

        AffineTransform at;
        if (style.translate != null) {
            //按translate的位移（取绝对值）平移坐标系
            at = g2d.getTransform();
            // Absolute values are used, so translate(-5, 3) moves the drawing by (5, 3).
            final double tx = Math.abs(style.translate[0]);
            final double ty = Math.abs(style.translate[1]);

            at.translate(tx, ty);
            g2d.setTransform(at);
        }

        Rectangle2D bounds = null;
        if (style.scale != null) {
            //按scale缩放坐标系，缩放因子为-1时围绕图形边界翻转
            at = g2d.getTransform();
            if (s != null) {
                bounds = s.getBounds2D();
            }
            // For a -1 factor the surrounding steps mirror the shape onto its own bounds. With x
            // 10 and width 20, translate 10, scale -1 and translate -30 send a point x to 40 - x,
            // so 10 goes to 30 and 30 goes to 10. Other factors scale about the origin.
            if (bounds != null) {
                //翻转变换
                if (style.scale[0] == -1) {
                    at.translate(bounds.getX(), 0);	//恢复水平坐标
                }
                if (style.scale[1] == -1) {
                    at.translate(0, bounds.getY());//恢复垂直坐标
                }
            }
            at.scale(style.scale[0], style.scale[1]);
            if (bounds != null) {
                //翻转变换
                if (style.scale[0] == -1) {
                    at.translate(-(bounds.getX() + bounds.getWidth()), 0);	//恢复水平坐标
                }
                if (style.scale[1] == -1) {
                    at.translate(0, -(bounds.getY() + bounds.getHeight()));//恢复垂直坐标
                }
            }
            g2d.setTransform(at);
        }

        if (style.matrix != null) {
            //将matrix叠加到当前变换上
            at = g2d.getTransform();
            at.concatenate(new AffineTransform(style.matrix));
            g2d.setTransform(at);
        }

        if (style.rotate != null) {
            //只有角度时绕原点旋转，否则以（x, y）点为中心旋转
            if (style.rotate.length == 1) {
                g2d.rotate(Math.toRadians(style.rotate[0]));
            } else {
                g2d.rotate(Math.toRadians(style.rotate[0]), style.rotate[1], style.rotate[2]);
            }
        }
    }

    /**
     * These accessors truncate the document sizes to int.
     */
    private int getViewBoxWidth() {
        return (int) document.viewBoxWidth;
    }

    private int getViewBoxHeight() {
        return (int) document.viewBoxHeight;
    }

    private int getWidth() {
        return (int) document.width;
    }

    private int getHeight() {
        return (int) document.height;
    }

    private boolean hasViewBox() {
        return document.hasViewBox;
    }

    /**
     * The viewBox size is truncated to int before scaling, then rounded. Width 100.7 at scale 1.5
     * gives 100 * 1.5 + 0.5 = 150.5, which becomes 150 pixels. Without a viewBox, the document
     * size is used and the scale is ignored. A zero or negative size makes the BufferedImage
     * constructor throw, which render catches.
     */
    private void renderToBuffer() {
        if (document == null) return;
        int bWidth, bHeight;
        if (hasViewBox()) {
            //映射到指定矩形中
            bWidth = (int) (getViewBoxWidth() * scale + 0.5);
            bHeight = (int) (getViewBoxHeight() * scale + 0.5);
        } else {
            bWidth = (int) (getWidth() + 0.5);
            bHeight = (int) (getHeight() + 0.5);
        }

        buffer = new BufferedImage(bWidth, bHeight, BufferedImage.TYPE_INT_ARGB);
        final Graphics gf = buffer.getGraphics();
        paint(gf);
    }

    /**
     * Any exception from parsing or painting is printed and null is returned. The finally block
     * clears document and buffer on both paths, but an image already returned stays valid for the
     * caller.
     */
    public Image render(InputStream in, double scale) {
        try {
            document = new SvgDocument(in, reader);
            this.scale = (float) scale;

            renderToBuffer();

            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            releaseResources();
        }
    }

    /**
     * The scheme stays set after this call, so a later plain render uses it too.
     */
    public Image renderWithScheme(InputStream in, double scale, int colorScheme) {
        this.colorScheme = colorScheme;
        return render(in, scale);
    }
    
    /**
     * Only schemes 0, 1 and 2 are looked up. The colour must equal a palette row entry exactly,
     * including the hash and letter case, and the row's entry at the scheme column is returned.
     * For example, #648CFA with scheme 2 matches row 1 and yields #F0914B, while #648cfa, or any
     * colour with scheme 5, is returned unchanged.
     */
    private String mapColorScheme(String originalColor, int scheme) {
        if (scheme == 1 || scheme == 0 || scheme == 2) {
            int palettesCount = colorPalettes.length;
            // 在调色板中查找原始颜色，返回该组中对应方案的颜色
            for (int i = 0; i < palettesCount; i++) {
                if (colorPalettes[i][0].equals(originalColor) ||
                    colorPalettes[i][1].equals(originalColor) ||
                    colorPalettes[i][2].equals(originalColor)) {
                    return colorPalettes[i][scheme];
                }
            }
        }
        // 对于无法识别的颜色，返回原始值
        return originalColor;
    }

    /**
     * Drops the references so the parsed document can be collected between calls.
     */
    private void releaseResources() {

        if (buffer != null) buffer = null;
        if (document != null) document = null;
    }
}
