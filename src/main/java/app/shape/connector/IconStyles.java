/*
 * Builds the preview icons and preset parameter arrays for the shape, line, text-effect, glow,
 * picture-adjustment and fill galleries. Static tables hold colours, gradient stops, stroke widths
 * and effect values indexed by preset number. Getter methods turn an index into Object[] or
 * float[] entries, and the icon builders paint those entries, or a live document object styled
 * with the preset, into small BufferedImages sized through UIConstants.DPIAdjust. The loaders
 * switch document updates off while they paint through createObjectIcon or createBrushIcon, which
 * reuse cached preview objects from getPreviewObject. releaseCachedObjects disposes those objects
 * and nulls the shared strokes and colours, and initResources rebuilds them on the next paint that
 * needs them.
 */
package app.shape.connector;

import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.ReflectUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.image.ImageUtils;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ActionCommand;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.ImageLoader;

import app.editor.input.TextContent;
import g.a9.format.text.FormatUtil;
import g.a9.util.TextContentUtil;
import app.style2.TextEditUtil;
import doc.api.DocumentView;
import app.doc.model.DocumentModel;
import app.shape.draw.ArrayUtils2;
import app.shape.draw.ShapeUtil;
import g.fill.attr.FillAttrUtil;
import app.format2.PictureObject;
import app.chart.style.ColorPalette;
import app.office.labels.OfficeFormatLabels;
import app.props.ColorScheme;
import app.shape.line.CurveLine;
import app.shape.edit.AttLibUtil;
import emo.commonkit.LeaderResolver;
import app.clipboard.ShapeFactory;
import app.shape.ShapeObject;
import g.shape.style.AttrTableNames;
import g.shape.style.StyleInfo;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

import javax.swing.ImageIcon;

/**
 * Every member is static and the constructor is private, so the class is used only through its
 * static methods. The static tables below are read by index, and most of them are sized for
 * exactly the index ranges their getters accept.
 */
public class IconStyles {
    /**
     * Indexed by depth 0..6. getFillColor uses it for widths 1 and 2 and getOutlineColor uses it
     * for width 0. Slot 0 holds 0.
     */
    private static final int[] bluePalette = new int[]{
            0, 5210557, 12603469, 10206041, 8414370, 4959430, 16225862};
    /**
     * Outline colours that getOutlineColor returns for width 1, indexed by depth 0..6.
     */
    private static final int[] darkBluePalette = new int[]{
            0, 3693962, 9189430, 7440703, 6047606, 3505553, 11955505};
    /**
     * Outline colours for widths 3 and 4. It holds the same values as bluePalette but is a
     * separate array, so editing one leaves the other unchanged.
     */
    private static final int[] accentPalette = new int[]{
            0, 5210557, 12603469, 10206041, 8414370, 4959430, 16225862};
    /**
     * Seven rows of three RGB ints, one row per depth. getColorSchemeEntry uses a row as gradient
     * colours at 0, 50 and 100 percent for width 3. createSampleIcon reads the same row in reverse
     * order.
     */
    private static final int[][] gradientColorSets = new int[][]{
            {10197915, 9342606, 7960953},
            {11255515, 10400725, 9218002},
            {14527659, 14130845, 13929611},
            {13294511, 12702881, 12177553},
            {12432077, 11707844, 10983102},
            {11195105, 10275803, 9094617},
            {16632491, 16498588, 16758409}
    };

    /**
     * Counterpart of gradientColorSets for width 4. getColorSchemeEntry also falls back to it for
     * any width above 3, so depth must stay within 0..6.
     */
    private static final int[][] gradientColorSetsAlt = new int[][]{
            {4539717, 0, 0},
            {6852549, 4882882, 3830194},
            {13068646, 12995399, 11942712},
            {10929007, 10338388, 9219908},
            {9336748, 8413605, 7361173},
            {6665677, 4567244, 3514300},
            {16425571, 16749885, 15041323}
    };

    /**
     * Letter or shape fill per style index 0..19, read through getShapeSpec. An entry is null (no
     * fill), an Integer colour, or int[][] {positions in percent, colours}. createTextEffectIcon
     * treats a non-zero top byte of an Integer as alpha, while getShapeStyleEntry builds new
     * Color(int), which drops that byte.
     */
    private static Object[] iconStyleTable = new Object[]{
            16052707,
            null,
            16777215,
            16777215,
            10206041,
            251689215,
            16711422,
            -218301187,
            16579836,
            -2136151000,
            16777215,
            16773351,
            new int[][]{{0, 9, 50, 79, 100}, {16777215, 16777215, 8158332, 16777215, 16777215}},
            new int[][]{{0, 9, 50, 79, 100}, {12506105, 10404351, 13970, 10404351, 12506105}},
            new int[][]{{10, 60, 100}, {16511987, 15980760, 14912650}},
            new int[][]{{10, 75}, {6527469, 2317215}},
            new int[][]{{0, 78, 100}, {10830336, 16747545, 16773609}},
            new int[][]{{0, 49, 50, 95, 100}, {5263440, 5855577, 0, 0, 0}},
            new int[][]{{10, 90}, {8696319, 3693962}},
            new int[][]{{0, 43, 48, 100}, {3675491, 8074450, 7483587, 3675491}}
    };
    /**
     * Outline paint per style index 0..19, read through getShapeSpecAlt and in the same three
     * forms as iconStyleTable. Index 16 is null, so that style gets no outline stroke.
     * paintLetterDecoration and paintLetterShadow cast slots 8 and 6 to Integer, so those slots
     * must stay Integers.
     */
    private static Object[] iconFillTable = new Object[]{
            345751,
            14105142,
            16777215,
            5210557,
            16711422,
            9613047,
            15173166,
            397598,
            1932782,
            16251381,
            new int[][]{{25, 80}, {671872, 8234730}},
            new int[][]{{0, 70}, {16755301, 15820544}},
            8224125,
            4553144,
            13643305,
            16054009,
            null,
            16777215,
            16579836,
            6046586
    };
    /**
     * Outline stroke width per style index 0..19, read through getStrokeWidth. Index 16 is 0,
     * which matches its null outline paint.
     */
    private static float[] iconStrokeWidths = new float[]{
            1, 1.42f, 1.45f, 0.8f, 1.5f, 1.42f, 1, 1.06f, 0.07f, 2.3f, 2.48f,
            2.48f, 0.83f, 0.83f, 1.93f, 0.9f, 0, 1.4f, 1.4f, 0.71f
    };
    /**
     * Five-value parameter rows per style index 0..19, returned unchanged as the first element of
     * getShapeStyleEntry's shadow entry. The null rows (6, 12, 13, 15, 19) give that entry a null
     * parameter array.
     */
    private static float[][] iconShapeParams = new float[][]{
            {60, 100, 3.25f, 30, 1.6f},
            {50, 100, 2.01f, 117, 1.8f},
            {30, 100, 5.0f, 60, 0},
            {70, 100, 3.00f, 90, 2.5f},
            {60, 100, 3.94f, 125, 4.0f},
            {40, 100, 1.97f, 267, 1.6f},
            null,
            {40, -1, 4.01f, 225, 3},
            {20, -1, 8, 90, 6},
            {20, -1, 4, 135, 4},
            {60, 100, 3.25f, 200, 1},
            {67, 100, 4.0f, 90, 3.2f},
            null, null, {65, 100, 3, 117, 3},
            null, {35, -1, 5.5f, 90, 3.4f},
            {0, 100, 4, 0, 0},
            {67, 100, 4.33f, 90, 4},
            null
    };


    /**
     * Glow width for each of the four preset rows. getPresetColorAndWidth picks the row with index
     * / 6, so preset indices run 0..23.
     */
    private static int[] iconRowValues = new int[]{
            5, 8, 11, 18
    };

    /**
     * Shared alpha byte for iconBaseColors. 0x99 is 153, so every base colour carries that alpha
     * in its top byte.
     */
    private static int iconAlpha = 0x99;
    /**
     * Six ARGB glow colours chosen by index % 6 in getPresetColorAndWidth. Callers that build new
     * Color(int) from them lose the alpha, and buildColorTable masks it off with 0xFFFFFF.
     */
    private static int[] iconBaseColors = new int[]{
            iconAlpha << 24 | (0x26 << 16) | (0x7D << 8) | 0xE6,
            iconAlpha << 24 | (0xeb << 16) | (0x27 << 8) | 0x22,
            iconAlpha << 24 | (0xA8 << 16) | (0xE0 << 8) | 0x34,
            iconAlpha << 24 | (0x7E << 16) | (0x4D << 8) | 0xB9,
            iconAlpha << 24 | (0x1D << 16) | (0xC7 << 8) | 0xF4,
            iconAlpha << 24 | (0xFF << 16) | (0x90 << 8) | 0x04,
    };

    /**
     * Filled lazily by getMarkIcon and kept for the life of the class. releaseCachedObjects does
     * not clear these two icons.
     */
    private static ImageIcon smallMarkIcon;
    private static ImageIcon largeMarkIcon;

    /**
     * Twenty-four gradients of {positions in percent, ARGB colours}. Each position array has as
     * many entries as its colour array. loadTextureIcons draws one icon per row and
     * getTextureTable hands a row out directly.
     */
    private static int[][][] textureTable = new int[][][]{
            {{0, 30, 65, 90, 100}, {-16777086, -10092401, -4587418, -65536, -32256}},
            {{0, 20, 50, 75, 90, 100}, {-16777216, -16777152, -12582848, -7405504, -888064, -16640}},
            {{0, 40, 70, 88, 100}, {-16777216, -16117108, -15196985, -9435692, -7586415}},
            {{0, 40, 70, 100}, {-10576129, -8011009, -3877121, -5126}},
            {{0, 8, 13, 21, 52, 56, 58, 71, 94, 100}, {-2298891, -8149053, -9007175, -8149053, -1,
                    -6527645, -8376275, -4173234, -1320236, -11196900}},
            {{0, 13, 21, 63, 67, 69, 82, 100}, {-221237, -479159, -479159, -71694, -437600, -3864503,
                    -4964731, -479159}},
            {{0, 25, 75, 100}, {-16526168, -14559520, -16742426, -16753473}},
            {{0, 18, 36, 61, 82, 100}, {-3355393, -6697729, -6723841, -3368449, -6697729, -3355393}},
            {{0, 45, 70, 100}, {-3584, -34304, -64768, -11728888}},
            {{0, 53, 83, 100}, {-8091452, -2826497, -2826497, -6902892}},
            {{0, 50, 100}, {-2233393, -6506386, -15373549}},
            {{0, 16, 47, 60, 71, 81, 100}, {-13395457, -16724788, -6710785, -13736046, -13421620, -15634177, -16750951}},
            {{0, 18, 36, 61, 82, 100}, {-267577, -71694, -342147, -284291, -273252, -71694}},
            {{0, 65, 100}, {-4143, -988203, -3030113}},
            {{0, 30, 70, 100}, {-2707044, -2843028, -5876440, -10080238}},
            {{0, 21, 35, 52, 73, 88, 100}, {-5897301, -16246377, -15037112, -256, -1173697, -1566874, -5897301}},
            {{0, 25, 50, 75, 100}, {-52327, -39373, -256, -16668785, -13408513}},
            {{0, 12, 30, 45, 77, 100}, {-1647444, -1648758, -3691444, -1648758, -3691444, -1647444}},
            {{0, 13, 21, 63, 67, 69, 82, 100}, {-269138, -4353494, -4353494, -269138, -4353494, -8167913, -6125239, -334921}},
            {{0, 13, 28, 43, 58, 72, 87, 100}, {-8235520, -22528, -8235520, -22528, -8235520, -22528, -8235520, -22528}},
            {{0, 16, 18, 42, 53, 66, 76, 79, 100}, {-1, -14737633, -1, -10263709, -3158065, -3158065, -14737633, -1, -8421505}},
            {{0, 13, 21, 63, 67, 69, 82, 100}, {-3421237, -10526881, -10526881, -1, -5066062, -14079703, -8947849, -1381654}},
            {{0, 7, 32, 47, 85, 100}, {-1, -1644826, -8551274, -1644826, -8551274, -1644826}},
            {{0, 13, 28, 43, 58, 72, 87, 100}, {-16777086, -16758785, -16777086, -16758785, -16777086, -16758785, -16777086, -16758785}}
    };

    /**
     * Seven style ids that the flag getters OR into 0x10000. Any index passed to them must be
     * 0..6.
     */
    public static final int[] styleIds = new int[]{
            1, 4, 5, 8, 9, 10, 11
    };
    /**
     * Turns a transparency percent into an alpha byte, rounding the scaled value before
     * subtracting from 255. For example, 60 gives 60*255/100.0 + 0.5 = 153.5, so the result is
     * (int)101.5 = 101, and 50 gives 127.
     */
    public static final int percentToAlpha(int percent) {
        return (int) (255.0 - (percent * 255 / 100.0 + 0.5));
    }

    /**
     * Inverse of percentToAlpha with truncation. For example, 101 gives 100 - 39.6 = 60.4, so the
     * result is 60, and 127 gives 50. Both round trips return the starting percent.
     */
    public static final int alphaToPercent(int alpha) {
        return (int) (100.0 - alpha * 100.0 / 255.0);
    }

    /**
     * Builds one menu item per icon from loadFillIcons (21 icons).
     * OfficeFormatLabels.lineStyleNames must have at least 21 names. Each item's order is its
     * index, starting at 0, and an item is selected when that order equals the action's current
     * selected index.
     */
    public static Object[] createShapeMenuItems(AppContext2 app) {
        int idStart = 0;
        ImageIcon[] icons = loadFillIcons();
        int iconCount = icons.length;
        String[] names = OfficeFormatLabels.lineStyleNames;
        EMenuItem[] items = new EMenuItem[iconCount];
        int itemFlags = 1140850824;
        int exFlag = 2105344;
        int itemStyle = 36896;
        // Every item shares this one command. Its selected index is read once, before the loop, so
        // all items are compared against the same value.
        ActionCommand command = (ActionCommand) app.actionManager.getAction(832);
        int currentId = command.getSelectedIndex();
        for (int i = 0; i < iconCount; ++i) {
            items[i] = new EMenuItem(names[i], icons[i], itemStyle, itemFlags);
            items[i].exFlag = exFlag;
            int id = idStart + i;
            items[i].setAction(command);
            items[i].order = id;
            items[i].setSelected(id == currentId);
        }
        return items;
    }

    /**
     * Paints the 21 line presets (item type 1, preset 0..20) through createObjectIcon on the
     * current document's view. Updates are switched off so that styling the cached preview object
     * does not trigger document refreshes, and the previous flag is put back afterwards instead of
     * forcing updates on.
     */
    public static ImageIcon[] loadFillIcons() {
        int count = 21;
        DocumentView view = AppContext2.findContext(null).getDocumentView();
        Document2 model = view.getSheetData().getDocument();
        boolean backup = model.isUpdatesEnabled();
        model.setUpdatesEnabled(false);
        ImageIcon[] icons = new ImageIcon[count];
        for (int i = 0; i < count; i++) {
            icons[i] = createObjectIcon(view, 1, i);
        }
        model.setUpdatesEnabled(backup);
        return icons;
    }

    /**
     * Paints one line preset in a 47-unit square. The line is 24 units long, centred, and its
     * stroke is the preset width plus 1, so index 7 (width 2) draws a 3-unit line.
     * getLineStyleParams returns null outside 0..20, so index must be in that range.
     */
    private static ImageIcon createLineIcon(int index) {
        Object[] style = getLineStyleParams(index);
        Color lineColor = (Color) style[0];
        float strokeWidth = ((Float) style[1]).floatValue() + 1.0F;
        float[] dashPattern = (float[]) style[2];
        int imageWidth = UIConstants.DPIAdjust(47);
        int imageHeight = UIConstants.DPIAdjust(47);
        int lineLength = UIConstants.DPIAdjust(24);
        int startX = (imageWidth - lineLength) / 2;
        int centerY = imageHeight / 2;
        BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g2.setColor(getBackgroundColor());
        g2.fillRect(0, 0, imageWidth, imageHeight);

        // The pattern array is non-null only for widths 1 and 2 (indices 7..20), and only those
        // indices get the blurred grey under-line.
        if (dashPattern != null) {
            g2.setStroke(new BasicStroke(5.0F));
            g2.setColor(new Color(217, 217, 217));
            // Lowers the under-line by half the stroke width. For example, a width of 3 moves it
            // down by (int)1.5 = 1 pixel.
            int shadowY = centerY + (int) (strokeWidth / 2.0F);
            g2.drawLine(startX, shadowY, startX + lineLength, shadowY);
            // The nine weights add up to 1.0 (eight at 0.1 and a centre of 0.2), so the blur
            // spreads the grey line without changing overall brightness. Drawing the image onto
            // itself blurs everything painted so far.
            float[] kernelData = new float[]{0.1F, 0.1F, 0.1F, 0.1F, 0.2F, 0.1F, 0.1F, 0.1F, 0.1F};
            ConvolveOp blur = new ConvolveOp(new Kernel(3, 3, kernelData));
            g2.drawImage(image, blur, 0, 0);
            // ConvolveOp zero-fills the one-pixel edge it cannot convolve by default, which leaves
            // a dark frame. Sampling pixel (5,5), which is blurred background, and redrawing a
            // 3-unit border in that colour covers the frame.
            g2.setColor(new Color(image.getRGB(5, 5)));
            g2.setStroke(new BasicStroke(3.0F));
            g2.drawRect(0, 0, imageWidth, imageHeight);
        }

        g2.setColor(lineColor);
        g2.setStroke(new BasicStroke(strokeWidth));
        g2.drawLine(startX, centerY, startX + lineLength, centerY);

        ImageIcon result = new ImageIcon(image);
        g2.dispose();
        image.flush();
        return result;
    }

    /**
     * Splits index 0..20 into a width row (index / 7) and a colour column (index % 7). For
     * example, 16 gives row 2 and column 2, so the result is colour (192,80,77), width 3 and the
     * row-2 pattern array. The result is {Color, Float width, float[] or null}, and any other
     * index returns null.
     */
    public static Object[] getLineStyleParams(int index) {
        if (index >= 0 && index <= 20) {
            int width = index / 7;
            int depth = index % 7;
            Color baseColor = null;
            float lineWidth = 0.0F;
            float[] patternParams = null;
            if (width == 0) {
                lineWidth = 0.75F;
            } else if (width == 1) {
                lineWidth = 2.0F;
                patternParams = new float[]{62.0F, 1.0F, 3.15F, 90.0F, 1.6F};
            } else if (width == 2) {
                lineWidth = 3.0F;
                patternParams = new float[]{65.0F, 1.0F, 3.15F, 90.0F, 1.6F};
            }
            switch (depth) {
                case 0:
                    baseColor = Color.black;
                    break;
                case 1:
                    // Row 0 uses slightly different RGB values from rows 1 and 2 for each column.
                    baseColor = width == 0 ? new Color(74, 126, 187) : new Color(79, 129, 189);
                    break;
                case 2:
                    baseColor = width == 0 ? new Color(190, 75, 72) : new Color(192, 80, 77);
                    break;
                case 3:
                    baseColor = width == 0 ? new Color(152, 185, 84) : new Color(155, 187, 89);
                    break;
                case 4:
                    baseColor = width == 0 ? new Color(125, 96, 160) : new Color(128, 100, 162);
                    break;
                case 5:
                    baseColor = width == 0 ? new Color(70, 170, 197) : new Color(75, 172, 198);
                    break;
                case 6:
                    baseColor = width == 0 ? new Color(246, 146, 64) : new Color(247, 150, 70);
            }
            return new Object[]{baseColor, Float.valueOf(lineWidth), patternParams};
        } else {
            return null;
        }
    }

    /**
     * Maps a StyleInfo glow back to a gallery index. A glow type of 0 gives 0 and a negative type
     * gives -1. Otherwise the glow colour's RGB (alpha ignored), size and transparency must equal
     * an entry 1..24 of buildColorTable exactly. For example, colour iconBaseColors[1] with size 5
     * and transparency 60 matches entry 2. A null colour or no match returns -1.
     */
    public static int findLineStyleIndex(StyleInfo lineStyle) {
        int styleId = lineStyle.getGlowType();
        if (styleId == 0) {
            return 0;
        } else if (styleId < 0) {
            return -1;
        } else {
            Color color = lineStyle.getGlowColor();
            float width = lineStyle.getGlowSize();
            int dashType = lineStyle.getGlowTransparency();
            int styleCount = 25;
            for (int index = 1; index < styleCount; index++) {
                int[] params = buildColorTable()[index];
                if (color != null && (color.getRGB() & 0xFFFFFF) == params[0]
                        && width == params[1] && dashType == params[2]) {
                    return index;
                }
            }
            return -1;
        }
    }

    /**
     * Same lookup for shadows. A type of 0 gives 0 and a negative type gives -1. Otherwise the
     * four shadow values must equal getShadowParams(1..9) exactly, in the order colour, x offset,
     * y offset, size, and the first hit wins. With no match the result is -1.
     */
    public static int findShadowStyleIndex(StyleInfo shadowStyle) {
        int styleId = shadowStyle.getShadowType();
        if (styleId == 0) {
            return 0;
        } else if (styleId < 0) {
            return -1;
        } else {
            int rgbColor = shadowStyle.getShadowRgb();
            float offsetX = shadowStyle.getShadowOffsetX();
            float offsetY = shadowStyle.getShadowOffsetY();
            float size = shadowStyle.getShadowSize();
            int presetCount = 10;
            for (int index = 1; index < presetCount; index++) {
                float[] params = getShadowParams(index);
                if (rgbColor == params[0] && offsetX == params[1]
                        && offsetY == params[2] && size == params[3]) {
                    return index;
                }
            }
            return -1;
        }
    }

    /**
     * Returns 1 for indices 14..20 and 0 otherwise. renderColorVariant passes the result as the
     * border width for recolour presets 7 and above.
     */
    public static int isSpecialGroup(int index) {
        return (index < 14 || index > 20) ? 0 : 1;
    }

    /**
     * Indices 0, 1 and 3..6 have no recolour tint and return null. Indices 2 and 7..20 return a
     * fixed RGB. Any other index reaches the default branch and passes -1 to the Color
     * constructor, which throws IllegalArgumentException, so callers stay within 0..20.
     */
    public static Color getPresetColor(int index) {
        if (index >= 0 && index <= 6 && index != 2) {
            return null;
        }
        int red = -1;
        int green = -1;
        int blue = -1;
        switch (index) {
            case 2:
                red = 245;
                green = 227;
                blue = 208;
                break;
            case 7:
                red = 177;
                green = 189;
                blue = 229;
                break;
            case 8:
                red = 169;
                green = 200;
                blue = 255;
                break;
            case 9:
                red = 255;
                green = 171;
                blue = 171;
                break;
            case 10:
                red = 221;
                green = 255;
                blue = 171;
                break;
            case 11:
                red = 206;
                green = 182;
                blue = 242;
                break;
            case 12:
                red = 173;
                green = 232;
                blue = 255;
                break;
            case 13:
                red = 255;
                green = 214;
                blue = 193;
                break;
            case 14:
                red = 168;
                green = 165;
                blue = 156;
                break;
            case 15:
                red = 42;
                green = 88;
                blue = 144;
                break;
            case 16:
                red = 149;
                green = 42;
                blue = 39;
                break;
            case 17:
                red = 111;
                green = 142;
                blue = 50;
                break;
            case 18:
                red = 88;
                green = 61;
                blue = 121;
                break;
            case 19:
                red = 37;
                green = 128;
                blue = 153;
                break;
            case 20:
                red = 194;
                green = 102;
                blue = 26;
                break;
            default:
                red = -1;
                green = -1;
                blue = -1;
        }
        return new Color(red, green, blue);
    }

    /**
     * Builds all 21 recolour entries in index order. Slots 0, 1 and 3..6 are null, and
     * renderColorVariant relies on that.
     */
    private static Color[] getPresetColors() {
        int count = 21;
        Color[] colors = new Color[count];
        for (int i = 0; i < count; i++) {
            colors[i] = getPresetColor(i);
        }
        return colors;
    }

    /**
     * Shrinks the longer side to maxSize and scales the other side in proportion, truncating. For
     * example, 200x100 at 64 gives {64, 32} and 100x300 gives {21, 64}. Sizes already within the
     * limit come back unchanged.
     */
    private static int[] fitSizeKeepRatio(int width, int height, int maxSize) {
        if (width >= height) {
            if (width <= maxSize) {
                return new int[]{width, height};
            }
            return new int[]{maxSize, (int) (maxSize * height * 1.0F / width)};
        } else if (height <= maxSize) {
            return new int[]{width, height};
        } else {
            return new int[]{(int) (maxSize * width * 1.0F / height), maxSize};
        }
    }

    /**
     * True when the first picture in the selection has either a decoded image or raw image data.
     * It is false when the selection has no picture.
     */
    public static boolean hasRenderableImage(ISolidObject[] objects) {
        PictureObject picture = getFirstTextData(objects);
        if (picture == null) {
            return false;
        } else {
            return picture.getImage() != null || picture.getImageData() != null;
        }
    }

    /**
     * Paints one preview per candidate value of a single picture setting. The mode selects the
     * setting: 0 opacity, 1 brightness and contrast, 2 gamma, 3 colour temperature, 4 the 21
     * recolour presets. The selected picture is scaled into a fresh PictureObject that copies the
     * source's settings. Each variant changes one setting on that copy, paints it, and puts the
     * setting back, so each variant starts from the source values.
     */
    public static ImageIcon[] renderIconVariants(ISolidObject[] objects, int mode, Object[] extra) {
        PictureObject picture = getFirstTextData(objects);
        if (picture == null) {
            return null;
        }
        int rawWidth = picture.getImageWidth();
        int rawHeight = picture.getImageHeight();
        int[] fitted = fitSizeKeepRatio(rawWidth, rawHeight, maxPreviewSize);
        // Aspect-ratio rounding can give 0 for a very thin image. For example, 1000x5 gives
        // 64*5/1000 = 0. In that case the raw size is used, clamped to maxPreviewSize, so the
        // height becomes 5.
        int targetWidth = fitted[0] == 0 ?
                (rawWidth > maxPreviewSize ? maxPreviewSize : rawWidth) : fitted[0];
        int targetHeight = fitted[1] == 0 ?
                (rawHeight > maxPreviewSize ? maxPreviewSize : rawHeight) : fitted[1];
        picture.setForceCache(true);
        BufferedImage scaled = picture.getScaledImage(targetWidth, targetHeight);
        if (scaled == null) {
            return null;
        }
        Color shadowColor = picture.getShadowColor();
        // Effects and crop are baked into the scaled bitmap only when the picture has a shadow
        // colour that is not hidden.
        if (shadowColor != null && !picture.isShadowHidden()) {
            scaled = ImageUtils.applyEffects(
                    scaled, null,
                    picture.getCropLeft(), picture.getCropTop(),
                    picture.getCropRight(), picture.getCropBottom(),
                    picture.getEffectType(), picture.getBrightness(),
                    picture.getContrast(), shadowColor,
                    picture.getColorMode()
            );
        }
        int imageType = scaled.getType();
        // Redraws the scaled image into a bitmap of the exact target size and the same image type.
        // This bitmap backs the preview copy, and mode 4 falls back to it when a recolour variant
        // yields no image.
        BufferedImage bmp = new BufferedImage(targetWidth, targetHeight, imageType);
        Graphics2D bmpG = bmp.createGraphics();
        bmpG.drawImage(scaled, 0, 0, targetWidth, targetHeight, null);
        PictureObject comp = new PictureObject();
        comp.setSheet(picture.getSheet());
        comp.setBitmap(bmp, false);
        int effectIndex = picture.getEffectType();
        float brightness = picture.getBrightness();
        float contrast = picture.getContrast();
        float softEdge = picture.getSoftness();
        int borderColor = picture.getBorderColor();
        int borderWidth = picture.getBorderWidth();
        float gamma = picture.getGamma();
        int temperature = picture.getColorTemperature();
        float opacity = picture.getOpacity();
        comp.setSoftness(softEdge);
        comp.setBorderColor(borderColor);
        comp.setBorderWidth(borderWidth);
        comp.setGamma(gamma);
        comp.setColorTemperature(temperature);
        // A negative opacity is halved before being stored, so -0.4 becomes -0.2. Mode 0 applies
        // the same rule to each candidate value.
        comp.setOpacity(opacity < 0.0F ? opacity / 2.0F : opacity);
        comp.setEffectType(effectIndex);
        comp.setBrightness(brightness);
        comp.setContrast(contrast);
        PictureObject copy = comp;
        Color[] colors = null;
        // Only mode 4 uses the preset colours, and its variant count is their length (21). Mode 1
        // counts the contrast list in extra[0], and every other mode counts extra itself.
        if (mode == 4) {
            colors = getPresetColors();
        }
        int count = 0;
        if (mode == 4) {
            count = colors.length;
        } else if (mode == 1) {
            count = ((Object[]) extra[0]).length;
        } else {
            count = extra.length;
        }
        ImageIcon[] result = new ImageIcon[count];
        for (int i = 0; i < count; i++) {
            Image icon = null;
            Graphics2D g = null;
            switch (mode) {
                case 0:
                    Double value = (Double) extra[i];
                    double percent = value.doubleValue();
                    // The candidates are percents. For example, 30 becomes 0.3 and -40 becomes
                    // -0.4, which the halving rule then stores as -0.2.
                    value = Double.valueOf(percent / 100.0);
                    float value2 = value.floatValue();
                    icon = new BufferedImage(targetWidth, targetHeight, imageType);
                    g = ((BufferedImage) icon).createGraphics();
                    copy.setOpacity(value2 < 0.0F ? value2 / 2.0F : value2);
                    copy.paint(g, 0.0F, 0.0F, targetWidth, targetHeight, 0.0F, -1, 1.0F, 1.0F, false, copy.getEffectType(), false);
                    // Puts back the source opacity so that the next candidate starts from the
                    // original value.
                    copy.setOpacity(opacity);
                    break;
                case 1:
                    Double brightnessValue = (Double) ((Object[]) extra[1])[i];
                    Double contrastValue = (Double) ((Object[]) extra[0])[i];
                    double bValue = brightnessValue.doubleValue();
                    // Brightness comes from extra[1] and maps 0..100 onto -1..1, so 75 gives 0.5.
                    // Contrast comes from extra[0] and is divided by 50, so 50 gives 1.0. Both
                    // lists must be the same length.
                    brightnessValue = Double.valueOf(bValue / 50.0 - 1.0);
                    double cValue = contrastValue.doubleValue();
                    contrastValue = Double.valueOf(cValue / 50.0);
                    icon = new BufferedImage(targetWidth, targetHeight, imageType);
                    g = ((BufferedImage) icon).createGraphics();
                    copy.setBrightness(brightnessValue.floatValue());
                    copy.setContrast(contrastValue.floatValue());
                    copy.paint(g, 0.0F, 0.0F, targetWidth, targetHeight, 0.0F, -1, 1.0F, 1.0F, false, copy.getEffectType(), false);
                    copy.setBrightness(brightness);
                    copy.setContrast(contrast);
                    break;
                case 2:
                    Double gammaValue = (Double) extra[i];
                    double gValue = gammaValue.doubleValue();
                    // Gamma candidates are percents, so 150 becomes 1.5.
                    gammaValue = Double.valueOf(gValue / 100.0);
                    icon = new BufferedImage(targetWidth, targetHeight, imageType);
                    g = ((BufferedImage) icon).createGraphics();
                    copy.setGamma(gammaValue.floatValue());
                    copy.paint(g, 0.0F, 0.0F, targetWidth, targetHeight, 0.0F, -1, 1.0F, 1.0F, false, copy.getEffectType(), false);
                    copy.setGamma(gamma);
                    break;
                case 3:
                    Double temperatureValue = (Double) extra[i];
                    double tValue = temperatureValue.doubleValue();
                    // Temperature values are used as given, and the int conversion truncates any
                    // fraction.
                    temperatureValue = Double.valueOf(tValue);
                    icon = new BufferedImage(targetWidth, targetHeight, imageType);
                    g = ((BufferedImage) icon).createGraphics();
                    copy.setColorTemperature(temperatureValue.intValue());
                    copy.paint(g, 0.0F, 0.0F, targetWidth, targetHeight, 0.0F, -1, 1.0F, 1.0F, false, copy.getEffectType(), false);
                    copy.setColorTemperature(temperature);
                    break;
                case 4:
                    icon = renderColorVariant(copy, targetWidth, targetHeight, i, imageType, colors);
                    // renderColorVariant can return null when the picture yields no image. The
                    // unrecoloured bitmap is then shown for that slot.
                    if (icon == null) {
                        icon = bmp;
                    }
                default:
                    break;
            }
            if (g != null) {
                g.dispose();
            }
            result[i] = new ImageIcon(icon);
        }
        // Frees the shared bitmap and its graphics only after every variant has been painted from
        // the copy that uses it.
        if (bmp != null) {
            bmp.flush();
        }
        if (bmpG != null) {
            bmpG.dispose();
        }
        return result;
    }

    /**
     * Two ways to recolour. Index 0, index 2 and indices 7 and above set a border colour and width
     * with effects off and take the picture's rendered image. Index 0 gets width -1 and colour -1
     * because its preset is null, and index 15 gets width 1 from isSpecialGroup. Indices 1 and
     * 3..6 paint with an effect instead: 1 and 3 use their own effect number, and 4..6 use effect
     * 2 with softness 0.25, 0.5 or 0.75.
     */
    private static Image renderColorVariant(PictureObject picture, int width, int height, int index, int imageType, Color[] presetColors) {
        int effectIndex = picture.getEffectType();
        float softEdge = picture.getSoftness();
        int borderColor = picture.getBorderColor();
        int borderWidth = picture.getBorderWidth();
        int temperature = picture.getColorTemperature();
        if (index == 0 || index == 2 || index >= 7) {
            int newBorderWidth;
            if (index == 0) {
                newBorderWidth = -1;
            } else {
                newBorderWidth = isSpecialGroup(index);
            }
            int rgb = -1;
            if (presetColors[index] != null) {
                rgb = presetColors[index].getRGB();
            }
            // The border and effect settings are changed only long enough to fetch the image, then
            // restored, because the same copy is reused for the next variant.
            picture.setBorderColor(rgb);
            picture.setBorderWidth(newBorderWidth);
            picture.setEffectType(0);
            BufferedImage image = picture.getImage();
            picture.setBorderWidth(borderWidth);
            picture.setBorderColor(borderColor);
            picture.setEffectType(effectIndex);
            return image;
        } else {
            BufferedImage image = new BufferedImage(width, height, imageType);
            Graphics2D g = image.createGraphics();
            int newEffect = -1;
            float newSoftEdge = -1.0F;
            switch (index) {
                case 1:
                    newEffect = 1;
                    break;
                case 3:
                    newEffect = 3;
                    break;
                case 4:
                    newEffect = 2;
                    newSoftEdge = 0.25F;
                    break;
                case 5:
                    newEffect = 2;
                    newSoftEdge = 0.5F;
                    break;
                case 6:
                    newEffect = 2;
                    newSoftEdge = 0.75F;
            }
            picture.setEffectType(newEffect);
            // Only the soft-edge variants 4..6 set a positive softness. The original softness is
            // put back below only when the picture's own effect was 2.
            if (newSoftEdge > 0.0F) {
                picture.setSoftness(newSoftEdge);
            }
            picture.paint(g, 0.0F, 0.0F, width, height, 0.0F, -1, 1.0F, 1.0F, false, newEffect, false);
            picture.setBorderWidth(borderWidth);
            picture.setBorderColor(borderColor);
            picture.setEffectType(effectIndex);
            picture.setColorTemperature(temperature);
            if (effectIndex == 2) {
                picture.setSoftness(softEdge);
            }
            g.dispose();
            return image;
        }
    }

    /**
     * Returns the data of the first picture that AttLibUtil.filterPictures keeps, cast to
     * PictureObject, or null when the filter returns null.
     */
    private static PictureObject getFirstTextData(ISolidObject[] objects) {
        ISolidObject[] selectedObjects = AttLibUtil.filterPictures(objects);
        if (selectedObjects == null) {
            return null;
        }
        return (PictureObject) selectedObjects[0].getDataByPointer();
    }

    /**
     * Four floats per shadow preset 1..9, compared exactly by findShadowStyleIndex. The third
     * value steps 0, 2.4 and 4.7 across the three groups of three. Index 0 and any unknown index
     * return null.
     */
    public static float[] getShadowParams(int index) {
        switch (index) {
            case 0:
                return null;
            case 1:
                return new float[]{45.0F, 45.5F, 0.0F, 0.5F};
            case 2:
                return new float[]{40.0F, 58.0F, 0.0F, 0.5F};
            case 3:
                return new float[]{45.0F, 85.0F, 0.0F, 0.5F};
            case 4:
                return new float[]{50.0F, 50.0F, 2.4F, 0.5F};
            case 5:
                return new float[]{40.0F, 60.0F, 2.4F, 0.5F};
            case 6:
                return new float[]{45.0F, 85.0F, 2.4F, 0.5F};
            case 7:
                return new float[]{50.0F, 50.0F, 4.7F, 0.5F};
            case 8:
                return new float[]{40.0F, 60.0F, 4.7F, 0.5F};
            case 9:
                return new float[]{45.0F, 85.0F, 4.7F, 0.5F};
            default:
                return null;
        }
    }

    /**
     * Pairs each of the 20 text-effect icons with its name as {icon, name}.
     * OfficeFormatLabels.textEffectNames must hold at least 20 names.
     */
    public static Object[] getIconNameTable() {
        ImageIcon[] icons = loadPresetIcons();
        int count = icons.length;
        String[] names = OfficeFormatLabels.textEffectNames;
        Object[] result = new Object[count];
        for (int i = 0; i < count; i++) {
            result[i] = new Object[]{icons[i], names[i]};
        }
        return result;
    }

    /**
     * Same item construction as createShapeMenuItems, but for the 42 shape-style icons under
     * action 1132, with orders starting at 200. A selected index of 205, for example, selects the
     * sixth item.
     */
    public static Object[] createPresetMenuItems(AppContext2 app) {
        int idStart = 200;
        ImageIcon[] icons = loadGridIcons();
        int iconCount = icons.length;
        String[] names = OfficeFormatLabels.shapeStyleNames;
        EMenuItem[] items = new EMenuItem[iconCount];
        int itemFlags = 1140850824;
        int exFlag = 2105344;
        int itemStyle = 36896;
        ActionCommand command = (ActionCommand) app.actionManager.getAction(1132);
        int currentId = command.getSelectedIndex();
        for (int i = 0; i < iconCount; i++) {
            items[i] = new EMenuItem(names[i], icons[i], itemStyle, itemFlags);
            items[i].exFlag = exFlag;
            int id = idStart + i;
            items[i].setAction(command);
            items[i].order = id;
            items[i].setSelected(id == currentId);
        }
        return items;
    }

    /**
     * Builds seven entries from getThicknessParams(0..6), the same arrays getThicknessTable
     * returns for those indices.
     */
    public static Object[] getShadowPresetTable() {
        int count = 7;
        Object[] table = new Object[count];
        for (int i = 0; i < count; i++) {
            table[i] = getThicknessParams(i);
        }
        return table;
    }

    /**
     * Returns {visible flag, size, index}. For example, index 3 gives {1, 5, 3}. Indices outside
     * 0..6 throw ArrayIndexOutOfBoundsException.
     */
    public static float[] getOutlineSizes(int index) {
        float[] sizes = new float[]{0.0F, 1.0F, 2.5F, 5.0F, 10.0F, 25.0F, 50.0F};
        int visible = index == 0 ? 0 : 1;
        return new float[]{visible, sizes[index], index};
    }

    /**
     * Ten entries from getThicknessParams(0..9). Index 0 is the hidden entry.
     */
    public static Object[] getThicknessTable() {
        int count = 10;
        Object[] table = new Object[count];
        for (int i = 0; i < count; i++) {
            table[i] = getThicknessParams(i);
        }
        return table;
    }

    /**
     * Index 0 gives {0, NaN, NaN, NaN, NaN, 0}. Other indices give {1, opacity, offset, scale,
     * 0.5, index}, where opacity is 48 for index 1 and 50 otherwise, and scale is 0, 4 or 8 for
     * indices 1..3, 4..6 and 7..9. For example, index 5 gives {1, 50, 55.5, 4, 0.5, 5}. Indices
     * above 9 keep a NaN offset.
     */
    public static float[] getThicknessParams(int index) {
        boolean visible = index != 0;
        float blur = Float.NaN;
        float size = Float.NaN;
        float offsetY = Float.NaN;
        float offsetX = Float.NaN;
        if (index == 0) {
            return new float[]{visible ? 1 : 0, offsetX, offsetY, size, blur, index};
        }
        int opacity = 50;
        if (index == 1) {
            opacity = 48;
        }
        int scale = index <= 3 ? 0 : (index <= 6 ? 4 : 8);
        float angle = 0.5F;
        switch (index) {
            case 1:
                offsetY = 35.0F;
                break;
            case 2:
                offsetY = 55.0F;
                break;
            case 3:
                offsetY = 90.0F;
                break;
            case 4:
                offsetY = 38.5F;
                break;
            case 5:
                offsetY = 55.5F;
                break;
            case 6:
                offsetY = 90.0F;
                break;
            case 7:
                offsetY = 40.0F;
                break;
            case 8:
                offsetY = 55.5F;
                break;
            case 9:
                offsetY = 92.0F;
        }
        return new float[]{visible ? 1 : 0, opacity, offsetY, scale, angle, index};
    }

    /**
     * Unselected variant. buildStyleEntry turns each entry's percent into an alpha value.
     */
    public static Object[] getStyleTableNormal() {
        return buildStyleTable(false);
    }

    /**
     * Selected variant. Entries keep the raw percent and use the alternate values for indices
     * 19..23.
     */
    public static Object[] getStyleTableSelected() {
        return buildStyleTable(true);
    }

    /**
     * Always builds 24 entries, for indices 0..23.
     */
    private static Object[] buildStyleTable(boolean selected) {
        int count = 24;
        Object[] table = new Object[count];
        for (int i = 0; i < count; i++) {
            table[i] = buildStyleEntry(i, selected);
        }
        return table;
    }

    public static Object[] getStyleEntry(int index) {
        return buildStyleEntry(index, false);
    }

    /**
     * Index -1 gets a fixed nine-value parameter set with match 1. Every other index uses the
     * selected form of buildStyleEntry, so its percent is not converted.
     */
    public static Object[] getStyleEntryOrDefault(int index) {
        if (index == -1) {
            float[] params = new float[]{0.0F, 57.0F, 1.0F, 1.0F, 0.0F, 0.0F, 3.0F, 45.0F, 3.0F};
            return new Object[]{1, Color.black, params};
        }
        return buildStyleEntry(index, true);
    }

    public static Object[] getDefaultStyleEntry() {
        return new Object[]{0, Color.black, null};
    }

    /**
     * Returns {match, black, params, index}, except index 0, which returns the three-element {0,
     * black, null}. Match is 2 for indices 10..18 and 1 for all others. Parameter 0 cycles 0..8
     * within each group, and indices 19..23 carry separate selected and unselected values. Unknown
     * indices return null parameters.
     */
    private static Object[] buildStyleEntry(int index, boolean selected) {
        float[] params = null;
        int presetId = index;
        switch (index) {
            case 0:
                return new Object[]{0, Color.black, null};
            case 1:
                params = new float[]{0.0F, 60.0F, 1.0F, 1.0F, 0.0F, 0.0F, 4.0F, 45.0F, 3.0F};
                break;
            case 2:
                params = new float[]{1.0F, 60.0F, 1.0F, 1.0F, 0.0F, 0.0F, 4.0F, 90.0F, 3.0F};
                break;
            case 3:
                params = new float[]{2.0F, 60.0F, 1.0F, 1.0F, 0.0F, 0.0F, 4.0F, 135.0F, 3.0F};
                break;
            case 4:
                params = new float[]{3.0F, 60.0F, 1.0F, 1.0F, 0.0F, 0.0F, 4.0F, 0.0F, 3.0F};
                break;
            case 5:
                params = new float[]{4.0F, 60.0F, 1.02F, 1.02F, 0.0F, 0.0F, 5.0F, 0.0F, 0.0F};
                break;
            case 6:
                params = new float[]{5.0F, 60.0F, 1.0F, 1.0F, 0.0F, 0.0F, 4.0F, 180.0F, 3.0F};
                break;
            case 7:
                params = new float[]{6.0F, 60.0F, 1.0F, 1.0F, 0.0F, 0.0F, 4.0F, 315.0F, 3.0F};
                break;
            case 8:
                params = new float[]{7.0F, 60.0F, 1.0F, 1.0F, 0.0F, 0.0F, 4.0F, 270.0F, 3.0F};
                break;
            case 9:
                params = new float[]{8.0F, 60.0F, 1.0F, 1.0F, 0.0F, 0.0F, 4.0F, 225.0F, 3.0F};
                break;
            case 10:
                params = new float[]{0.0F, 50.0F, 0.0F, 0.0F, 0.0F, 0.0F, 5.0F, 225.0F, 4.0F};
                break;
            case 11:
                params = new float[]{1.0F, 50.0F, 0.0F, 0.0F, 0.0F, 0.0F, 5.0F, 270.0F, 4.0F};
                break;
            case 12:
                params = new float[]{2.0F, 50.0F, 0.0F, 0.0F, 0.0F, 0.0F, 5.0F, 315.0F, 4.0F};
                break;
            case 13:
                params = new float[]{3.0F, 50.0F, 0.0F, 0.0F, 0.0F, 0.0F, 5.0F, 180.0F, 4.0F};
                break;
            case 14:
                params = new float[]{4.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 9.0F, 0.0F, 0.0F};
                break;
            case 15:
                params = new float[]{5.0F, 50.0F, 0.0F, 0.0F, 0.0F, 0.0F, 5.0F, 0.0F, 4.0F};
                break;
            case 16:
                params = new float[]{6.0F, 50.0F, 0.0F, 0.0F, 0.0F, 0.0F, 5.0F, 135.0F, 4.0F};
                break;
            case 17:
                params = new float[]{7.0F, 50.0F, 0.0F, 0.0F, 0.0F, 0.0F, 5.0F, 90.0F, 4.0F};
                break;
            case 18:
                params = new float[]{8.0F, 50.0F, 0.0F, 0.0F, 0.0F, 0.0F, 5.0F, 45.0F, 4.0F};
                break;
            case 19:
                if (selected) {
                    params = new float[]{4.0F, 68.0F, 1.0F, 0.23F, 0.12F, 0.0F, 4.73F, 128.0F, 24.4F};
                } else {
                    params = new float[]{8.0F, 80.0F, 1.0F, 0.23F, 0.12F, 0.0F, 6.0F, 225.0F, 0.0F};
                }
                break;
            case 20:
                if (selected) {
                    params = new float[]{6.0F, 68.0F, 1.0F, 0.23F, -0.12F, 0.0F, 4.73F, 250.0F, 15.8F};
                } else {
                    params = new float[]{6.0F, 80.0F, 1.0F, 0.23F, -0.12F, 0.0F, 6.0F, 315.0F, 0.0F};
                }
                break;
            case 21:
                if (selected) {
                    params = new float[]{7.0F, 75.0F, 0.9F, -0.19F, 0.0F, 0.0F, 5.91F, 90.0F, 3.0F};
                } else {
                    params = new float[]{7.0F, 85.0F, 0.9F, -0.19F, 0.0F, 0.0F, 12.0F, 90.0F, 25.0F};
                }
                break;
            case 22:
                if (selected) {
                    params = new float[]{6.0F, 80.0F, 1.0F, -0.23F, 0.08004F, 0.0F, 4.73F, 25.0F, 0.0F};
                } else {
                    params = new float[]{8.0F, 80.0F, 1.0F, -0.23F, 0.08004F, 0.0F, 6.0F, 135.0F, 1.0F};
                }
                break;
            case 23:
                if (selected) {
                    params = new float[]{6.0F, 80.0F, 1.0F, -0.23F, -0.08004F, 0.0F, 4.73F, 33.3F, 0.0F};
                } else {
                    params = new float[]{6.0F, 80.0F, 1.0F, -0.23F, -0.08004F, 0.0F, 6.0F, 45.0F, 1.0F};
                }
                break;
            default:
                params = null;
        }
        int match;
        if (presetId > 0 && presetId <= 9) {
            match = 1;
        } else if (presetId >= 10 && presetId <= 18) {
            match = 2;
        } else {
            match = 1;
        }
        // Unselected entries store params[1] as alpha through percentToAlpha, so 60 becomes 101,
        // 50 becomes 127 and 80 becomes 50. Because params is a freshly built array, this
        // conversion never touches another call's values.
        if (params != null && !selected) {
            if (presetId == 7) {
                presetId = 7;
            }
            params[1] = percentToAlpha((int) params[1]);
        }
        return new Object[]{match, Color.black, params, presetId};
    }

    /**
     * Paints shape presets 0..41 in six rows of seven (preset = group * 7 + size) with item type
     * 0. Document updates are off during painting, as in loadFillIcons.
     */
    public static ImageIcon[] loadGridIcons() {
        DocumentView view = AppContext2.findContext(null).getDocumentView();
        Document2 doc = view.getSheetData().getDocument();
        boolean backup = doc.isUpdatesEnabled();
        doc.setUpdatesEnabled(false);
        int count = 42;
        ImageIcon[] icons = new ImageIcon[count];
        int index = 0;
        for (int group = 0; group < 6; ++group) {
            for (int size = 0; size < 7; ++size) {
                icons[index++] = createObjectIcon(view, 0, group * 7 + size);
            }
        }
        doc.setUpdatesEnabled(backup);
        return icons;
    }

    /**
     * Index splits into width = index / 7 and depth = index % 7. Widths 0..2 get a solid Color
     * fill from getFillColor. Other widths get a 0/50/100 gradient from gradientColorSets (width
     * 3) or gradientColorSetsAlt. Text is black for widths 0 and 3 and white otherwise. For
     * example, 22 gives width 3 and depth 1, so the result is outline accentPalette[1], stroke
     * 0.5, a gradientColorSets[1] gradient and black text. The last slot is an empty two-element
     * array.
     */
    public static final Object[] getColorSchemeEntry(int index) {
        int width = index / 7;
        int depth = index % 7;
        Color baseColor = new Color(getOutlineColor(width, depth));
        float strokeWidth = getLineWidth(width, depth);
        Object lineEffect;
        if (width != 0 && width != 1 && width != 2) {
            int[] ratios;
            int[] colors;
            if (width == 3) {
                ratios = new int[]{0, 50, 100};
                colors = gradientColorSets[depth];
            } else {
                ratios = new int[]{0, 50, 100};
                colors = gradientColorSetsAlt[depth];
            }

            lineEffect = buildGradientEntry(new int[][]{ratios, colors});
        } else {
            int fillColor = getFillColor(width, depth);
            lineEffect = new Color(fillColor);
        }
        Color textColor;
        if (width != 0 && width != 3) {
            textColor = Color.white;
        } else {
            textColor = Color.black;
        }
        Object[] glowEffect = new Object[2];
        return new Object[]{baseColor, Float.valueOf(strokeWidth), lineEffect, textColor, glowEffect};
    }

    /**
     * Paints the 20 text-effect samples in index order through createTextEffectIcon.
     */
    public static ImageIcon[] loadPresetIcons() {
        int count = 20;
        ImageIcon[] icons = new ImageIcon[count];
        for (int i = 0; i < count; i++) {
            icons[i] = createTextEffectIcon(i);
        }
        return icons;
    }

    /**
     * Only preset 0 has data, and any other preset returns null. The result is {fill, line, stroke
     * style, {shape params, black}, glow}. An Integer spec becomes a Color and int[][] becomes a
     * gradient entry.
     */
    public static final Object[] getShapeStyleEntry(int presetIndex, int styleIndex) {
        if (presetIndex != 0) {
            return null;
        } else {
            Object styleSpec = getShapeSpec(presetIndex, styleIndex);
            Object fillEffect = null;
            if (styleSpec == null) {
                fillEffect = null;
            } else if (styleSpec instanceof Integer) {
                fillEffect = new Color(((Integer) styleSpec).intValue());
            } else {
                fillEffect = buildGradientEntry((int[][]) styleSpec);
            }

            Object styleSpecAlt = getShapeSpecAlt(presetIndex, styleIndex);
            Object lineEffect = null;
            if (styleSpecAlt == null) {
                lineEffect = null;
            } else if (styleSpecAlt instanceof Integer) {
                lineEffect = new Color(((Integer) styleSpecAlt).intValue());
            } else {
                lineEffect = buildGradientEntry((int[][]) styleSpecAlt);
            }

            float[] strokeStyle = null;
            // The stroke style is {width, 1 for style 14 else 0, 0, 2, 2 for styles 1, 14, 15, 17
            // and 18 else 0}. Style 16 has no line paint and width 0, so it gets no stroke style
            // at all.
            if (styleIndex != 16) {
                strokeStyle = new float[]{
                        getStrokeWidth(presetIndex, styleIndex), styleIndex == 14 ? 1 : 0, 0.0F, 2.0F,
                        styleIndex != 1 && styleIndex != 14 && styleIndex != 15
                                && styleIndex != 17 && styleIndex != 18 ? 0 : 2
                };
            }

            float[] shadowEffect = getShapeParams(presetIndex, styleIndex);
            Object[] shadowEntry = new Object[]{shadowEffect, Color.black};
            Object glowEntry = null;
            // Only styles 6 and 15 carry a glow, each as a colour plus a two-value size pair.
            // Every other style leaves glow null.
            if (styleIndex == 6) {
                glowEntry = new Object[]{new Color(255, 143, 0), new float[]{4.18F, 0.7F}};
            } else if (styleIndex == 15) {
                glowEntry = new Object[]{new Color(13, 123, 255), new float[]{3.58F, 0.65F}};
            }

            return new Object[]{fillEffect, lineEffect, strokeStyle, shadowEntry, glowEntry};
        }
    }

    /**
     * With exactly one fill colour the result has three rows from buildColorIcons: kind 0 (one
     * solid icon), then kinds 1 and 2 (13 gradient icons each). With several colours it has two
     * rows from buildIconVariants: one pattern icon, then 13 variants. lineAlpha[0] is read
     * unconditionally on the single-colour path, so that array must be present there.
     */
    public static ImageIcon[][] buildArrowIcons(ColorPalette palette, int[] arrowStyle, float[] fillTransparency, Color[] fillColor,
                                                 int[] lineColor, ColorScheme[] lineTransparency, int[] lineAlpha, int[] lineStyle) {
        boolean vertical = fillColor.length == 1;
        if (vertical) {
            ImageIcon[][] result = new ImageIcon[3][];
            int rgb = fillColor[0].getRGB();
            int paletteColor = -1;
            // The palette colour index and its scheme are used only when exactly one is given, and
            // the scheme only when the index is 0 or more. Otherwise the fixed RGB is drawn.
            if (lineColor != null && lineColor.length == 1) {
                paletteColor = lineColor[0];
            }

            int alpha = lineAlpha[0];
            ColorScheme colorScheme = null;
            if (paletteColor >= 0 && lineTransparency != null && lineTransparency.length == 1) {
                colorScheme = lineTransparency[0];
            }

            result[0] = buildColorIcons(palette, arrowStyle, rgb, paletteColor, colorScheme, alpha, 0);
            result[1] = buildColorIcons(palette, arrowStyle, rgb, paletteColor, colorScheme, alpha, 1);
            result[2] = buildColorIcons(palette, arrowStyle, rgb, paletteColor, colorScheme, alpha, 2);

            return result;
        } else {
            ImageIcon[][] result = new ImageIcon[2][];
            result[0] = (ImageIcon[]) buildIconVariants(palette, arrowStyle, fillTransparency, fillColor, lineColor, lineTransparency, lineAlpha, lineStyle, 0, true);
            result[1] = (ImageIcon[]) buildIconVariants(palette, arrowStyle, fillTransparency, fillColor, lineColor, lineTransparency, lineAlpha, lineStyle, 1, true);
            return result;
        }
    }

    public static Object[] getRenderedLineEntries(AppContext2 app, int arrowKind) {
        return buildStyleEntries(app, arrowKind, true);
    }

    public static Object[] getLineEntries(AppContext2 app, int arrowKind) {
        return buildStyleEntries(app, arrowKind, false);
    }

    /**
     * Reads the fill of the selected shapes and feeds it to the gallery builders. arrowKind 0..3
     * is required, and any other value returns null. The selection must not be empty because
     * selected[0] is read. Palette data is loaded only for document type 2, so other types draw
     * fixed colours.
     */
    private static Object[] buildStyleEntries(AppContext2 app, int arrowKind, boolean useRenderedIcons) {
        if (arrowKind >= 0 && arrowKind <= 3) {
            ISolidObject[] selected = ShapeObjectUtils.getSelectedChildren(
                    app.getShapeMediator() != null ? app.getShapeMediator().getSelectedObjects() : null);
            boolean sameAttr = AttLibUtil.hasSharedAttr(selected);
            int docType = app.getDocType();
            AttrTable table = selected[0].getShareAttLib();
            ColorPalette palette = null;
            int[] schemeIndices = null;
            if (docType == 2) {
                palette = app.getColorPalette();
                schemeIndices = ShapeUtil.getSelectionIndexes(app);
            }

            float[] colorsFraction = null;
            Color[] colors = null;
            int[] lineColor = null;
            ColorScheme[] lineTransparency = null;
            int[] lineAlpha = null;
            int[] lineStyle = null;
            int attrKey = 268435479;
            int fillStyle;
            int noFill;
            Object[] result;
            // When all selected shapes share one attribute table, the fill kind is read from its
            // row and remapped. Kind 0 stays 0. Otherwise gradient kind 0 gives 2, kinds 1 and 3
            // give 3, and kind 2 gives 4. Any other gradient kind keeps the raw fill kind.
            if (sameAttr) {
                fillStyle = FillAttrUtil.getFillAttrRow(selected);
                noFill = CellAttributes3.getFillKind(table, attrKey, fillStyle);
                int gradientKind = CellAttributes3.getGradientKind(table, attrKey, fillStyle);
                if (noFill == 0) {
                    noFill = 0;
                } else if (gradientKind == 0) {
                    noFill = 2;
                } else if (gradientKind != 1 && gradientKind != 3) {
                    if (gradientKind == 2) {
                        noFill = 4;
                    }
                } else {
                    noFill = 3;
                }

                result = LeaderResolver.computeGradientParams(table, attrKey, fillStyle, palette, schemeIndices);
            } else {
                noFill = AttLibUtil.getCommonFillKind(selected);
                result = AttLibUtil.getCommonGradientInfo(selected);
                fillStyle = selected[0].getFillAttLib();
            }

            // Kind 2 with neither colours (result[4]) nor colour indexes (result[6]) is downgraded
            // to -1, which takes the default-colour branch.
            if (noFill == 2 && result[4] == null && result[6] == null) {
                noFill = -1;
            }

            // Kind 2 takes the gradient arrays from the result by slot: 5 positions, 4 RGB values,
            // 6 palette indexes, 7 schemes, 1 flags, 8 transparencies.
            if (noFill == 2) {
                colorsFraction = (float[]) result[5];
                int[] rgbValues = (int[]) result[4];
                if (rgbValues != null) {
                    int length = rgbValues.length;
                    colors = new Color[length];
                    for (int i = 0; i < length; ++i) {
                        colors[i] = ColorUtil.getColor(rgbValues[i], true);
                    }
                }

                lineColor = (int[]) result[6];
                lineTransparency = (ColorScheme[]) result[7];
                lineStyle = (int[]) result[1];
                lineAlpha = (int[]) result[8];
            } else if (noFill == 1) {
                colors = new Color[1];
                Color color = CellAttributes3.resolveFillColor(table, attrKey, fillStyle, palette, schemeIndices);
                if (color == null && sameAttr) {
                    fillStyle = FillAttrUtil.getFallbackFillAttrRow(selected);
                    if (DoorsUtil.isValid(fillStyle) && fillStyle != -1) {
                        color = CellAttributes3.resolveFillColor(table, attrKey, fillStyle, palette, schemeIndices);
                    }
                }

                if (color == null) {
                    color = new Color(79, 129, 189);
                }

                colors[0] = color;
                if (palette != null) {
                    lineColor = new int[]{CellAttributes3.getSchemeColorIndex(table, attrKey, fillStyle)};
                    ColorScheme colorScheme = AttrStyleApplier.getBrushAt(table, attrKey, fillStyle);
                    if (colorScheme != null) {
                        lineTransparency = new ColorScheme[]{colorScheme};
                    }

                    lineAlpha = new int[]{CellAttributes3.getTransparency(table, attrKey, fillStyle)};
                }
            } else {
                colors = new Color[]{new Color(79, 129, 189)};
            }

            // The rendered path returns {icon, name} pairs and the other path returns the raw
            // parameter arrays the gallery paints itself.
            return useRenderedIcons
                    ? buildNamedIconEntries(palette, schemeIndices, colorsFraction, colors, lineColor, lineTransparency, lineAlpha, lineStyle, arrowKind)
                    : buildCellIconEntries(palette, schemeIndices, colorsFraction, colors, lineColor, lineTransparency, lineAlpha, lineStyle, arrowKind);
        } else {
            return null;
        }
    }

    public static Object[] getCellStyleRendered(AppContext2 app, int arrowKind) {
        return buildTextStyleEntries(app, arrowKind, true);
    }

    public static Object[] getCellStyleEntries(AppContext2 app, int arrowKind) {
        return buildTextStyleEntries(app, arrowKind, false);
    }

    /**
     * Uses the window font colour unless the context is document type 2 with a callback handler
     * that answers query 38 with a palette. In that case the palette colour at index 1 for the
     * current selection is used.
     */
    public static Color getDefaultTextColor(AppContext2 app) {
        Color defaultColor = UIConstants.WINDOW_FONTCOLOR;
        if (app == null) {
            app = AppContext2.findContext(null);
        }

        if (app == null || app.getDocType() != 2) {
            return defaultColor;
        } else {
            CallbackHandler handler = app.getCallbackHandler();
            if (handler == null) {
                return defaultColor;
            } else {
                ColorPalette palette = (ColorPalette) handler.queryValue(38, null);
                return palette == null ? defaultColor : palette.resolveColor(ShapeUtil.getSelectionIndexes(app), 1);
            }
        }
    }

    /**
     * Same flow as buildStyleEntries but reads text fill from FormatUtil's StyleInfo. A mixed
     * gradient is treated as kind -1 and gets the default colour. Solid fill with no colour falls
     * back to getDefaultTextColor.
     */
    private static Object[] buildTextStyleEntries(AppContext2 app, int arrowKind, boolean useRenderedIcons) {
        if (arrowKind >= 0 && arrowKind <= 3) {
            int docType = app.getDocType();
            ColorPalette palette = null;
            int[] schemeIndices = null;
            if (docType == 2) {
                palette = app.getColorPalette();
                schemeIndices = ShapeUtil.getSelectionIndexes(app);
            }

            StyleInfo textInfo = FormatUtil.getStyleInfo(app);
            int fillStyle = textInfo.getFillType();
            float[] colorsFraction = null;
            Color[] colors = null;
            int[] lineColor = null;
            ColorScheme[] lineTransparency = null;
            int[] lineAlpha = null;
            float[] lineStyle = null;
            if (fillStyle == 2 && textInfo.isMixedGradient()) {
                fillStyle = -1;
            }

            Color color;
            if (fillStyle == 2) {
                // The positions are cloned so that the percent-to-fraction step below works on a
                // copy, not the StyleInfo's own array.
                colorsFraction = textInfo.getGradientPositions().clone();
                colors = textInfo.getGradientColors();
                lineColor = textInfo.getGradientColorIndexes();
                lineTransparency = textInfo.getGradientColorSchemes();
                lineAlpha = ArrayUtils2.toIntArray(textInfo.getGradientTransparencies());
                lineStyle = textInfo.getGradientFlags();
            } else if (fillStyle == 1) {
                color = textInfo.getSolidColor();
                if (color == null) {
                    color = getDefaultTextColor(app);
                }

                colors = new Color[]{color};
                lineColor = new int[]{textInfo.getSolidColorIndex()};
                lineTransparency = new ColorScheme[]{textInfo.getSolidColorScheme()};
                lineAlpha = new int[]{(int) textInfo.getSolidTransparency()};
            } else {
                colors = new Color[]{new Color(79, 129, 189)};
            }

            int[] lineStyleArray = null;
            if (lineStyle != null) {
                int length = lineStyle.length;
                lineStyleArray = new int[length];
                for (int i = 0; i < length; ++i) {
                    lineStyleArray[i] = (int) lineStyle[i];
                }
            }

            // Only the rendered path gets fractions (50 becomes 0.5). The data path receives the
            // raw percents. Gradient flags are truncated from float to int.
            float[] scaled = null;
            if (colorsFraction != null) {
                int length = colorsFraction.length;
                scaled = new float[length];
                for (int i = 0; i < length; ++i) {
                    scaled[i] = colorsFraction[i] / 100.0F;
                }
            }

            return useRenderedIcons
                    ? buildNamedIconEntries(palette, schemeIndices, scaled, colors, lineColor, lineTransparency, lineAlpha, lineStyleArray, arrowKind)
                    : buildCellIconEntries(palette, schemeIndices, colorsFraction, colors, lineColor, lineTransparency, lineAlpha, lineStyleArray, arrowKind);
        } else {
            return null;
        }
    }

    /**
     * The parameter names do not match their contents. As the callers pass them, arrowTransparency
     * holds palette colour indexes, arrowColor holds transparencies, arrowSize holds the colours
     * and arrowStyle holds the positions. Kind 0 returns {colour, index or -1, scheme}, kind 3
     * returns 13 data entries from buildIconVariants, and other kinds outside 1..2 return null.
     */
    private static Object[] buildCellIconEntries(ColorPalette palette, int[] tableData, float[] arrowStyle, Color[] arrowSize,
                                                 int[] arrowTransparency, ColorScheme[] arrowScheme, int[] arrowColor, int[] arrowDirection, int arrowKind) {
        Object result = null;
        if (arrowKind == 0) {
            int arrowType = arrowTransparency != null ? arrowTransparency[0] : -1;
            result = new Object[]{arrowSize[0], Integer.valueOf(arrowType), arrowScheme != null ? arrowScheme[0] : null};
        } else if (arrowKind != 1 && arrowKind != 2) {
            if (arrowKind == 3) {
                result = buildIconVariants(palette, tableData, arrowStyle, arrowSize, arrowTransparency, arrowScheme, arrowColor, arrowDirection, 1, false);
            } else {
                result = null;
            }
        } else {
            // Kinds 1 and 2 share fixed stops at 0, 0.5 and 1 and a three-tone palette from the
            // first colour. Each of the 13 entries adds its own variant kind, angle and mirror
            // value from getVariantParams.
            float[] arrowAlpha = new float[]{0.0F, 0.5F, 1.0F};
            int[] tableColor = null;
            int[] tableScheme = null;
            ColorScheme[] tableSize = null;
            // Palette recolouring is prepared only when a palette exists and the first colour
            // index is 0 or more. The same index and transparency fill all three stops, and a
            // single user scheme is merged into each blend scheme.
            if (palette != null && arrowTransparency != null && arrowTransparency.length >= 1 && arrowTransparency[0] >= 0) {
                tableColor = new int[]{arrowTransparency[0], arrowTransparency[0], arrowTransparency[0]};
                tableSize = createBlendSettings(arrowKind);
                tableScheme = new int[]{arrowColor[0], arrowColor[0], arrowColor[0]};
                if (arrowScheme != null && arrowScheme.length == 1) {
                    ColorScheme scheme = arrowScheme[0];
                    for (int i = 0; i < tableSize.length; ++i) {
                        tableSize[i] = tableSize[i].merge(scheme, true, false);
                    }
                }
            }

            Color[] colorSet = buildThreeToneColors(arrowSize[0], null, null, arrowKind);
            Object[] items = new Object[13];

            for (int i = 0; i < 13; ++i) {
                int[] variant = getVariantParams(i);
                int variantKind = variant[0];
                int direction = variant[1];
                int mirrorKind = variant[2];
                items[i] = new Object[]{variantKind, arrowAlpha, colorSet, arrowDirection, direction, mirrorKind, tableColor, tableSize, tableScheme};
            }

            result = items;
        }

        return (Object[]) result;
    }

    /**
     * Pairs icons with names, using solid-fill names for kind 0 and gradient-fill names otherwise.
     * Kinds 1 and 2 build icons only from a single colour. Kind 0 with several colours and kind 3
     * go through buildIconVariants.
     */
    private static Object[] buildNamedIconEntries(ColorPalette palette, int[] tableData, float[] arrowStyle, Color[] arrowSize,
                                                  int[] arrowTransparency, ColorScheme[] arrowScheme, int[] arrowColor, int[] arrowDirection, int arrowKind) {
        ImageIcon[] icons = null;
        boolean singleColor = arrowSize.length == 1;
        if (arrowKind == 0) {
            if (singleColor) {
                int arrowType = arrowTransparency != null && arrowTransparency.length >= 1 ? arrowTransparency[0] : -1;
                ColorScheme scheme = arrowScheme != null && arrowScheme.length >= 1 ? arrowScheme[0] : null;
                int thickness = arrowColor != null ? arrowColor[0] : 0;
                icons = buildColorIcons(palette, tableData, arrowSize[0].getRGB(), arrowType, scheme, thickness, 0);
            } else {
                icons = (ImageIcon[]) buildIconVariants(palette, tableData, arrowStyle, arrowSize, arrowTransparency, arrowScheme, arrowColor, arrowDirection, 0, true);
            }
        } else if (arrowKind == 1) {
            int rgb = arrowSize[0].getRGB();
            int arrowType = arrowTransparency != null && arrowTransparency.length >= 1 ? arrowTransparency[0] : -1;
            ColorScheme scheme = arrowScheme != null && arrowScheme.length >= 1 ? arrowScheme[0] : null;
            int thickness = arrowColor != null ? arrowColor[0] : 0;
            icons = singleColor ? buildColorIcons(palette, tableData, rgb, arrowType, scheme, thickness, 1) : null;
        } else if (arrowKind == 2) {
            int rgb = arrowSize[0].getRGB();
            int arrowType = arrowTransparency != null && arrowTransparency.length >= 1 ? arrowTransparency[0] : -1;
            ColorScheme scheme = arrowScheme != null && arrowScheme.length >= 1 ? arrowScheme[0] : null;
            int thickness = arrowColor != null ? arrowColor[0] : 0;
            icons = singleColor ? buildColorIcons(palette, tableData, rgb, arrowType, scheme, thickness, 2) : null;
        } else if (arrowKind == 3) {
            icons = (ImageIcon[]) buildIconVariants(palette, tableData, arrowStyle, arrowSize, arrowTransparency, arrowScheme, arrowColor, arrowDirection, 1, true);
        }

        int count = icons.length;
        String[] names = arrowKind == 0 ? OfficeFormatLabels.solidFillNames : OfficeFormatLabels.gradientFillNames;

        Object[] result = new Object[count];
        for (int i = 0; i < count; ++i) {
            result[i] = new Object[]{icons[i], names[i]};
        }

        return result;
    }

    /**
     * Derives three related colours from one base. Without three blend schemes, kind 1 blends 40%
     * and 82% towards white and other kinds blend 50% and 10% towards black, with the middle
     * colour being their average. For example, base (79,129,189) on the dark path gives
     * (40,65,95), (56,91,133) and (72,117,171).
     */
    public static Color[] buildThreeToneColors(Color baseColor, ColorScheme[] mixcolors, int[] operator, int operatorType) {
        Color[] result = new Color[3];
        ColorScheme[] workingScheme = mixcolors;
        if (mixcolors == null || mixcolors.length != 3) {
            workingScheme = createBlendSettings(operatorType);
        }

        if (workingScheme == null || workingScheme.length != 3) {
            result[0] = ColorUtil.getColor(blendColor(baseColor.getRGB(), operatorType == 1 ? 40 : 50, operatorType == 1 ? Color.white.getRGB() : 0));
            result[2] = ColorUtil.getColor(blendColor(baseColor.getRGB(), operatorType == 1 ? 82 : 10, operatorType == 1 ? Color.white.getRGB() : 0));
            result[1] = mixColors(result[0], result[2]);
        } else {
            result[0] = workingScheme[0] != null ? workingScheme[0].applyColor(baseColor, 0) : ColorUtil.getColor(blendColor(baseColor.getRGB(), operatorType == 1 ? 40 : 50, operatorType == 1 ? Color.white.getRGB() : 0));
            // A non-zero operator entry is a transparency percent written into the alpha byte as
            // 255 minus the scaled percent. For example, 40 gives alpha 255 - 102 = 153.
            if (operator != null && operator[0] != 0) {
                result[0] = ColorUtil.getColor(result[0].getRGB() & 0xFFFFFF | 255 - (int) (operator[0] / 100.0F * 255.0F) << 24, true);
            }

            result[1] = workingScheme[1] != null ? workingScheme[1].applyColor(baseColor, 0) : ColorUtil.getColor(blendColor(baseColor.getRGB(), operatorType == 1 ? 82 : 10, operatorType == 1 ? Color.white.getRGB() : 0));
            if (operator != null && operator[1] != 0) {
                result[1] = ColorUtil.getColor(result[1].getRGB() & 0xFFFFFF | 255 - (int) (operator[1] / 100.0F * 255.0F) << 24, true);
            }

            result[2] = workingScheme[2] != null ? workingScheme[2].applyColor(baseColor, 0) : mixColors(result[0], result[2]);
            if (operator != null && operator[2] != 0) {
                result[2] = ColorUtil.getColor(result[2].getRGB() & 0xFFFFFF | 255 - (int) (operator[2] / 100.0F * 255.0F) << 24, true);
            }
        }

        return result;
    }

    /**
     * Indices 1 and 2 each return three fresh ColorScheme objects whose data differ only in the
     * first value of the last array. Any other index returns null, and buildThreeToneColors then
     * uses its fixed blend percentages.
     */
    public static ColorScheme[] createBlendSettings(int index) {
        ColorScheme[] schemes;
        if (index == 1) {
            schemes = new ColorScheme[3];
            schemes[0] = new ColorScheme();
            schemes[0].setData(null, null, new int[]{0, 13}, new int[]{66000, 160000});
            schemes[1] = new ColorScheme();
            schemes[1].setData(null, null, new int[]{0, 13}, new int[]{44500, 160000});
            schemes[2] = new ColorScheme();
            schemes[2].setData(null, null, new int[]{0, 13}, new int[]{23500, 160000});
            return schemes;
        } else if (index == 2) {
            schemes = new ColorScheme[3];
            schemes[0] = new ColorScheme();
            schemes[0].setData(null, null, new int[]{1, 13}, new int[]{30000, 115000});
            schemes[1] = new ColorScheme();
            schemes[1].setData(null, null, new int[]{1, 13}, new int[]{67500, 115000});
            schemes[2] = new ColorScheme();
            schemes[2].setData(null, null, new int[]{1, 13}, new int[]{100000, 115000});
            return schemes;
        } else {
            return null;
        }
    }

    /**
     * Row 0 holds the single no-glow sample (index -1) and row 1 holds the 24 glow presets, all in
     * the requested letter or box style.
     */
    public static ImageIcon[][] loadSmallTextIcons(boolean boldText) {
        ImageIcon[][] refIcons = new ImageIcon[2][];
        refIcons[0] = new ImageIcon[]{createTextIcon(-1, boldText)};
        refIcons[1] = new ImageIcon[24];
        for (int i = 0; i < 24; ++i) {
            refIcons[1][i] = createTextIcon(i, boldText);
        }
        return refIcons;
    }

    /**
     * Index 0 gives the no-glow sample and index 1 gives the 24 glow presets. The matching
     * AttrTableNames list must be at least as long.
     */
    public static Object[] buildTextIconEntries(int index, boolean boldText) {
        ImageIcon[] icons = null;
        if (index == 0) {
            icons = new ImageIcon[]{createTextIcon(-1, boldText)};
        } else if (index == 1) {
            icons = new ImageIcon[24];
            for (int i = 0; i < 24; ++i) {
                icons[i] = createTextIcon(i, boldText);
            }
        }
        int count = icons.length;
        String[] names = index == 0 ? AttrTableNames.noGlowNames : AttrTableNames.glowNames;
        Object[] result = new Object[count];
        for (int i = 0; i < count; ++i) {
            result[i] = new Object[]{icons[i], names[i]};
        }
        return result;
    }

    /**
     * Valid for -1..23, and anything else returns null. The entry is {colour, {visible, width,
     * 60}, null}. For example, index 7 gives row 1 and column 1, so width 8 and colour
     * iconBaseColors[1], whose alpha new Color(int) drops. Index -1 is the hidden entry.
     */
    public static Object[] getPresetColorEntry(int index) {
        if (index >= -1 && index <= 23) {
            int visible = index == -1 ? 0 : 1;
            int[] preset;
            if (index == -1) {
                preset = new int[]{-1, -1, -1};
            } else {
                preset = getPresetColorAndWidth(index);
            }

            return new Object[]{new Color(preset[0]), new float[]{visible, preset[1], 60.0F}, null};
        } else {
            return null;
        }
    }

    /**
     * Row 0 is {-1, -1, -1}. Row i holds preset i - 1 as {RGB with alpha masked off, width, 60}.
     * findLineStyleIndex compares glow values against rows 1..24.
     */
    public static int[][] buildColorTable() {
        int count = 25;
        int[][] colorTable = new int[count][];
        colorTable[0] = new int[]{-1, -1, -1};
        for (int i = 1; i < count; ++i) {
            int[] preset = getPresetColorAndWidth(i - 1);
            int rgb = preset[0] & 0xFFFFFF;
            int width = preset[1];
            colorTable[i] = new int[]{rgb, width, 60};
        }
        return colorTable;
    }

    /**
     * Row is index / 6 and column is index % 6. For example, 13 gives row 2 and column 1, so width
     * 11 with colour iconBaseColors[1]. Indices 24 and above overrun iconRowValues.
     */
    public static int[] getPresetColorAndWidth(int index) {
        int rowIndex = index / 6;
        int colIndex = index % 6;
        int rgb = iconBaseColors[colIndex];
        int width = iconRowValues[rowIndex];
        return new int[]{rgb, width};
    }

    /**
     * Returns the table row itself, not a copy, so a caller that writes into it changes later
     * results.
     */
    public static int[][] getTextureTable(int index) {
        return textureTable[index];
    }

    /**
     * Converts {percent positions, RGB ints} into {float fractions, Colors}, so 50 becomes 0.5.
     * Both arrays must be the same length. The alpha byte is dropped by new Color(int).
     */
    public static Object buildGradientEntry(int[][] colorSet) {
        int[] positions = colorSet[0];
        int[] colorValues = colorSet[1];
        int count = positions.length;
        float[] scale = new float[count];
        Color[] colors = new Color[count];
        for (int i = 0; i < count; ++i) {
            scale[i] = positions[i] / 100.0F;
            colors[i] = new Color(colorValues[i]);
        }

        return new Object[]{scale, colors};
    }

    /**
     * One icon per texture row, drawn as gradient type 0 at angle 90 with variant -1. The flag
     * array is left zero-filled.
     */
    public static ImageIcon[] loadTextureIcons() {
        int count = textureTable.length;
        ImageIcon[] icons = new ImageIcon[count];
        for (int i = 0; i < count; ++i) {
            int[][] entry = textureTable[i];
            int[] positions = entry[0];
            int[] colorValues = entry[1];
            int length = positions.length;
            int[] widths = new int[length];
            Color[] colors = new Color[length];
            float[] scale = new float[length];
            for (int j = 0; j < length; ++j) {
                scale[j] = positions[j] / 100.0F;
                colors[j] = new Color(colorValues[j]);
            }
            icons[i] = createPatternIcon(null, null, false, 0, scale, colors, null, null, null, widths, 90, -1);
        }
        return icons;
    }

    /**
     * Draws the given gradient at several angles. count 0 gives all eight angles, and any other
     * count gives five icons at the first five angles, with variant i + 4. Transparency per stop
     * comes from its alpha, so alpha 153 gives 100 - 60 = 40.
     */
    public static ImageIcon[] loadAngleIcons(int count, int[][] colorSet) {
        int[] angles = new int[]{45, 90, 135, 0, 180, 315, 270, 225};
        int angleCount = count == 0 ? angles.length : 5;
        ImageIcon[] icons = new ImageIcon[angleCount];
        for (int i = 0; i < angleCount; ++i) {
            int[][] spec = colorSet;
            int[] positions = spec[0];
            int[] colorValues = spec[1];
            int length = positions.length;
            int[] widths = new int[length];
            int[] transparency = new int[length];
            Color[] colors = new Color[length];
            float[] scale = new float[length];
            for (int j = 0; j < length; ++j) {
                scale[j] = positions[j] / 100.0F;
                colors[j] = ColorUtil.getColor(colorValues[j], true);
                transparency[j] = 100 - (int) (colors[j].getAlpha() * 100.0F / 255.0F + 0.5F);
            }
            icons[i] = createPatternIcon(null, null, false, count, scale, colors, null, null, transparency, widths, angles[i], i + 4);
        }
        return icons;
    }

    /**
     * Private so the class cannot be instantiated.
     */
    private IconStyles() {
    }

    /**
     * Width 0 returns a fixed colour, widths 1 and 2 return bluePalette[depth], and every other
     * width returns 0.
     */
    private static int getFillColor(int width, int depth) {
        switch (width) {
            case 0:
                return 16777215;
            case 1:
            case 2:
                return bluePalette[depth];
            default:
                return 0;
        }
    }

    /**
     * Width 3 reads gradientColorSets and every other width reads gradientColorSetsAlt, at the
     * given depth.
     */
    private static int[] getPaletteColors(int width, int depth) {
        return (width == 3 ? gradientColorSets : gradientColorSetsAlt)[depth];
    }

    /**
     * Paints a 36-unit rounded square with "Abc" in a 47-unit image, which gives an offset of (47
     * - 36) / 2 = 5 at 100% scale. Widths 0..2 fill solid. Widths 3 and 4 use a gradient at angle
     * 270 with the palette row reversed and a middle stop at 0.35 or 0.8.
     */
    private static ImageIcon createSampleIcon(int width, int depth) {
        int imageWidth = UIConstants.DPIAdjust(47);
        int imageHeight = UIConstants.DPIAdjust(47);
        int shapeWidth = UIConstants.DPIAdjust(36);
        int shapeHeight = UIConstants.DPIAdjust(36);
        int left = (imageWidth - shapeWidth) / 2;
        int top = (imageHeight - shapeHeight) / 2;
        int cornerRadius = UIConstants.DPIAdjust(12);
        int textXOffset = UIConstants.DPIAdjust(9);
        int textYOffset = UIConstants.DPIAdjust(22);
        int textX = left + textXOffset;
        int textY = top + textYOffset;

        BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g2.setColor(getBackgroundColor());
        g2.fillRect(0, 0, imageWidth, imageHeight);

        if (width == 0 || width == 1 || width == 2) {
            g2.setColor(new Color(getFillColor(width, depth)));
            g2.fillRoundRect(left, top, shapeWidth, shapeHeight, cornerRadius, cornerRadius);
        } else if (width == 3 || width == 4) {
            int[] paletteColors = getPaletteColors(width, depth);
            float[] stops = new float[]{0.0F, width == 3 ? 0.35F : 0.8F, 1.0F};
            Color[] colors = new Color[]{new Color(paletteColors[2]), new Color(paletteColors[1]), new Color(paletteColors[0])};
            int[] transforms = new int[3];
            MultiStopGradientPaint paint = new MultiStopGradientPaint(
                    1, left, top, left + shapeWidth, top + shapeHeight,
                    stops, colors, transforms, 270, 1);
            g2.setPaint(paint);
            g2.fillRoundRect(left, top, shapeWidth, shapeHeight, cornerRadius, cornerRadius);
        }

        g2.setColor(new Color(getOutlineColor(width, depth)));
        float strokeWidth = 0.0F;
        switch (width) {
            case 0:
            case 1:
                strokeWidth = 1.2F;
                break;
            case 2:
                strokeWidth = 2.5F;
                break;
            case 3:
            case 4:
                strokeWidth = 1.2F;
                break;
            default:
                break;
        }
        // When UIConstants.OS_ARCH is 0, the gradient widths draw a 1.0 outline instead of 1.2.
        if (UIConstants.OS_ARCH == 0 && (width == 3 || width == 4)) {
            strokeWidth = 1.0F;
        }
        g2.setStroke(new BasicStroke(strokeWidth));
        g2.drawRoundRect(left, top, shapeWidth, shapeHeight, cornerRadius, cornerRadius);

        // Black text for widths 0 and 3 and white for the rest, the same rule getColorSchemeEntry
        // uses.
        g2.setColor((width == 0 || width == 3) ? Color.black : Color.white);
        g2.setFont(g2.getFont().deriveFont(11.0F * (float) UIConstants.DPIZoom));
        g2.drawString("Abc", textX, textY);

        ImageIcon icon = new ImageIcon(image);
        g2.dispose();
        image.flush();
        return icon;
    }

    /**
     * Outline colour per width: bluePalette for 0, darkBluePalette for 1, a fixed value for 2,
     * accentPalette for 3 and 4, and 0 for anything else.
     */
    private static int getOutlineColor(int width, int depth) {
        switch (width) {
            case 0:
                return bluePalette[depth];
            case 1:
                return darkBluePalette[depth];
            case 2:
                return 16777215;
            case 3:
            case 4:
                return accentPalette[depth];
            default:
                return 0;
        }
    }

    /**
     * Stroke width per width: 1.0 for 0 and 1, 1.5 for 2, 0.5 for 3 and 4, and 0 for anything
     * else.
     */
    private static float getLineWidth(int width, int depth) {
        switch (width) {
            case 0:
            case 1:
                return 1.0F;
            case 2:
                return 1.5F;
            case 3:
            case 4:
                return 0.5F;
            default:
                return 0.0F;
        }
    }

    /**
     * Preset 0 is the only preset with table data. Any other preset yields null here and in the
     * three accessors below (NaN for the stroke width).
     */
    private static Object getShapeSpec(int presetIndex, int styleIndex) {
        return presetIndex == 0 ? iconStyleTable[styleIndex] : null;
    }

    private static Object getShapeSpecAlt(int presetIndex, int styleIndex) {
        return presetIndex == 0 ? iconFillTable[styleIndex] : null;
    }

    private static float getStrokeWidth(int presetIndex, int styleIndex) {
        return presetIndex == 0 ? iconStrokeWidths[styleIndex] : Float.NaN;
    }

    private static float[] getShapeParams(int presetIndex, int styleIndex) {
        return presetIndex == 0 ? iconShapeParams[styleIndex] : null;
    }

    // Outline of a capital "A" used for the text effect samples; index 19 with inner adds the reflection bar.
    private static Shape createLetterShape(int index, boolean inner) {
        // The reflection bar is a band under the letter's feet. createTextEffectIcon fills it
        // translucently for index 19.
        if (index == 19 && inner) {
            GeneralPath path = new GeneralPath();
            path.moveTo(UIConstants.DPIAdjust(11), UIConstants.DPIAdjust(46));
            path.lineTo(UIConstants.DPIAdjust(17), UIConstants.DPIAdjust(46));
            path.lineTo(UIConstants.DPIAdjust(21), UIConstants.DPIAdjust(54));
            path.lineTo(UIConstants.DPIAdjust(35), UIConstants.DPIAdjust(54));
            path.lineTo(UIConstants.DPIAdjust(39), UIConstants.DPIAdjust(46));
            path.lineTo(UIConstants.DPIAdjust(45), UIConstants.DPIAdjust(46));
            path.lineTo(UIConstants.DPIAdjust(38), UIConstants.DPIAdjust(59));
            path.lineTo(UIConstants.DPIAdjust(18), UIConstants.DPIAdjust(59));
            path.lineTo(UIConstants.DPIAdjust(11), UIConstants.DPIAdjust(45));
            path.closePath();
            return new Area(path);
        }
        // Index 14 has two forms. The inner form keeps the counter as an open second sub-path
        // inside one Area path and is drawn as an extra outline. The outer form is pushed one
        // pixel outwards and gets a smaller counter.
        if (index == 14) {
            if (inner) {
                GeneralPath path = new GeneralPath(0);
                path.moveTo(UIConstants.DPIAdjust(25), UIConstants.DPIAdjust(12));
                path.lineTo(UIConstants.DPIAdjust(11), UIConstants.DPIAdjust(45));
                path.lineTo(UIConstants.DPIAdjust(17), UIConstants.DPIAdjust(45));
                path.lineTo(UIConstants.DPIAdjust(21), UIConstants.DPIAdjust(36));
                path.lineTo(UIConstants.DPIAdjust(35), UIConstants.DPIAdjust(36));
                path.lineTo(UIConstants.DPIAdjust(39), UIConstants.DPIAdjust(45));
                path.lineTo(UIConstants.DPIAdjust(45), UIConstants.DPIAdjust(45));
                path.lineTo(UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(12));
                path.lineTo(UIConstants.DPIAdjust(25), UIConstants.DPIAdjust(12));
                path.moveTo(UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(19));
                path.lineTo(UIConstants.DPIAdjust(23), UIConstants.DPIAdjust(31));
                path.lineTo(UIConstants.DPIAdjust(33), UIConstants.DPIAdjust(31));
                path.lineTo(UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(19));
                path.closePath();
                return new Area(path);
            }
            GeneralPath path = new GeneralPath();
            // With offset -1, the apex moves up and to the left, the feet and crossbar move down
            // by 1, and the outermost foot corners move one more pixel outwards.
            float offset = -1.0F;
            path.moveTo(UIConstants.DPIAdjust(25) + offset, UIConstants.DPIAdjust(12) + offset);
            path.lineTo(UIConstants.DPIAdjust(11) + offset - 1.0F, UIConstants.DPIAdjust(45) - offset);
            path.lineTo(UIConstants.DPIAdjust(17) - offset, UIConstants.DPIAdjust(45) - offset);
            path.lineTo(UIConstants.DPIAdjust(21) - offset, UIConstants.DPIAdjust(36) - offset);
            path.lineTo(UIConstants.DPIAdjust(35) + offset, UIConstants.DPIAdjust(36) - offset);
            path.lineTo(UIConstants.DPIAdjust(39) + offset, UIConstants.DPIAdjust(45) - offset);
            path.lineTo(UIConstants.DPIAdjust(45) - offset + 1.0F, UIConstants.DPIAdjust(45) - offset);
            path.lineTo(UIConstants.DPIAdjust(31) - offset, UIConstants.DPIAdjust(12) + offset);
            path.lineTo(UIConstants.DPIAdjust(25) + offset, UIConstants.DPIAdjust(12) + offset);
            path.closePath();
            Area area = new Area(path);
            GeneralPath hole = new GeneralPath();
            hole.moveTo(UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(22));
            hole.lineTo(UIConstants.DPIAdjust(25), UIConstants.DPIAdjust(30));
            hole.lineTo(UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(30));
            hole.lineTo(UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(22));
            hole.closePath();
            hole.closePath();
            area.subtract(new Area(hole));
            return area;
        }
        // Default letter for every other index: the outer outline with the triangular counter
        // subtracted as an Area, so fills leave the counter empty.
        GeneralPath path = new GeneralPath();
        path.moveTo(UIConstants.DPIAdjust(25), UIConstants.DPIAdjust(12));
        path.lineTo(UIConstants.DPIAdjust(11), UIConstants.DPIAdjust(45));
        path.lineTo(UIConstants.DPIAdjust(17), UIConstants.DPIAdjust(45));
        path.lineTo(UIConstants.DPIAdjust(21), UIConstants.DPIAdjust(36));
        path.lineTo(UIConstants.DPIAdjust(35), UIConstants.DPIAdjust(36));
        path.lineTo(UIConstants.DPIAdjust(39), UIConstants.DPIAdjust(45));
        path.lineTo(UIConstants.DPIAdjust(45), UIConstants.DPIAdjust(45));
        path.lineTo(UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(12));
        path.lineTo(UIConstants.DPIAdjust(25), UIConstants.DPIAdjust(12));
        path.closePath();
        Area area = new Area(path);
        GeneralPath hole = new GeneralPath();
        hole.moveTo(UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(19));
        hole.lineTo(UIConstants.DPIAdjust(23), UIConstants.DPIAdjust(31));
        hole.lineTo(UIConstants.DPIAdjust(33), UIConstants.DPIAdjust(31));
        hole.lineTo(UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(19));
        hole.closePath();
        area.subtract(new Area(hole));
        return area;
    }

    /**
     * Indices other than 7 and 8 draw nothing. Index 8 draws short two-tone strokes along the two
     * feet and the crossbar, first in its outline colour and then one pixel higher in a light
     * blue.
     */
    private static void paintLetterDecoration(Graphics2D g2, int index) {
        if (index != 7 && index != 8) {
            return;
        }
        g2.setColor(new Color(217, 217, 217));
        g2.setStroke(new BasicStroke(2.0F));
        switch (index) {
            case 8:
                g2.setColor(new Color(((Integer) iconFillTable[index]).intValue()));
                g2.drawLine(UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(44), UIConstants.DPIAdjust(16),
                        UIConstants.DPIAdjust(44));
                g2.drawLine(UIConstants.DPIAdjust(39), UIConstants.DPIAdjust(44), UIConstants.DPIAdjust(44),
                        UIConstants.DPIAdjust(44));
                g2.drawLine(UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(35), UIConstants.DPIAdjust(34),
                        UIConstants.DPIAdjust(35));
                g2.setColor(new Color(179, 179, 255));
                g2.drawLine(UIConstants.DPIAdjust(13), UIConstants.DPIAdjust(43), UIConstants.DPIAdjust(17),
                        UIConstants.DPIAdjust(43));
                g2.drawLine(UIConstants.DPIAdjust(38), UIConstants.DPIAdjust(43), UIConstants.DPIAdjust(43),
                        UIConstants.DPIAdjust(43));
                g2.drawLine(UIConstants.DPIAdjust(23), UIConstants.DPIAdjust(34), UIConstants.DPIAdjust(33),
                        UIConstants.DPIAdjust(34));
                break;
            default:
                break;
        }
    }

    /**
     * Draws the letter outline once more, offset by (dx, dy), as a shadow or glow before the fill
     * covers its centre. The default is a grey 1.5 stroke. Indices 6 and 15 use a wide stroke in
     * their table colour with alpha 0x60 and switch antialiasing off, and antialiasing is always
     * switched back on at the end.
     */
    private static void paintLetterShadow(Graphics2D g2, int index, Shape shape) {
        int color = 10921638;
        float strokeWidth = 1.5F;
        int dx = 0;
        int dy = 0;
        switch (index) {
            case 0:
                dy = 1;
                dx = 1;
                break;
            case 1:
                dy = 2;
                break;
            case 2:
                strokeWidth = 2.0F;
                break;
            case 3:
                strokeWidth = 2.0F;
                dy = 1;
                break;
            case 4:
                strokeWidth = 2.0F;
                dx = -1;
                dy = 2;
                break;
            case 5:
                dx = 0;
                dy = -2;
                color = 8355711;
                break;
            case 6:
                color = 0x60000000 | ((Integer) getShapeSpecAlt(0, 6)).intValue();
                strokeWidth = 5.0F;
                break;
            case 7:
                strokeWidth = 0.1F;
                dy = -1;
                dx = -1;
                break;
            case 9:
                dx = -1;
                dy = 1;
                break;
            case 10:
            case 17:
                strokeWidth = 4.0F;
                break;
            case 11:
                strokeWidth = 2.0F;
                dx = 0;
                dy = 2;
                break;
            case 14:
                strokeWidth = 2.0F;
                dx = -1;
                dy = 1;
                break;
            case 15:
                color = 0x60000000 | ((int[][]) getShapeSpec(0, 15))[1][0];
                strokeWidth = 6.0F;
                break;
            case 18:
                strokeWidth = 2.0F;
                dy = 2;
                break;
            default:
                break;
        }
        if (index == 6 || index == 15) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }
        // The alpha flag is set only when the top byte is non-zero, so the default grey stays
        // opaque and the 0x60 glows stay translucent.
        g2.setColor(new Color(color, color >> 24 != 0));
        g2.setStroke(new BasicStroke(strokeWidth));
        g2.translate(dx, dy);
        g2.draw(shape);
        g2.translate(-dx, -dy);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    /**
     * Paint order matters: background, shifted origin, shadow, fill, decoration, outline, then the
     * extras for 14 and 19, so each layer covers the one before. The origin moves by -5, or -11
     * vertically for index 19 to leave room for its reflection, and the shift stays in effect for
     * every later step.
     */
    private static ImageIcon createTextEffectIcon(int index) {
        int width = UIConstants.DPIAdjust(47);
        int height = UIConstants.DPIAdjust(47);
        Shape shape = createLetterShape(index, false);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g2.setColor(getBackgroundColor());
        g2.fillRect(0, 0, width, height);
        g2.translate(-5, index == 19 ? -11 : -5);
        paintLetterShadow(g2, index, shape);
        Object fillSpec = getShapeSpec(0, index);
        if (fillSpec instanceof Integer) {
            int fillColor = (Integer) fillSpec;
            g2.setColor(new Color(fillColor, fillColor >> 24 != 0));
        } else if (fillSpec instanceof int[][]) {
            int[][] spec = (int[][]) fillSpec;
            int[] positions = spec[0];
            int[] colorValues = spec[1];
            int length = positions.length;
            float[] fractions = new float[length];
            for (int i = 0; i < length; i++) {
                fractions[i] = positions[i] / 100.0F;
            }
            Color[] colors = new Color[length];
            for (int i = 0; i < length; i++) {
                colors[i] = new Color(colorValues[i]);
            }
            int[] flags = new int[length];
            for (int i = 0; i < length; i++) {
                flags[i] = 0;
            }
            // Gradient fills run over the whole icon height at angle 90 with zero flags. Integer
            // fills use their top byte as alpha, as in paintLetterShadow.
            g2.setPaint(new MultiStopGradientPaint(0, 0.0F, 0.0F, width, height, fractions, colors, flags, 90, -1));
        }
        if (fillSpec != null) {
            g2.fill(shape);
        }
        paintLetterDecoration(g2, index);
        Object lineSpec = getShapeSpecAlt(0, index);
        if (lineSpec instanceof Integer) {
            g2.setColor(new Color(((Integer) lineSpec).intValue()));
        } else if (lineSpec instanceof int[][]) {
            int[][] spec = (int[][]) lineSpec;
            int[] positions = spec[0];
            int[] colorValues = spec[1];
            int length = positions.length;
            float[] fractions = new float[length];
            for (int i = 0; i < length; i++) {
                fractions[i] = positions[i] / 100.0F;
            }
            Color[] colors = new Color[length];
            for (int i = 0; i < length; i++) {
                colors[i] = new Color(colorValues[i]);
            }
            int[] flags = new int[length];
            for (int i = 0; i < length; i++) {
                flags[i] = 0;
            }
            g2.setPaint(new MultiStopGradientPaint(0, 0.0F, 0.0F, 0.0F, height, fractions, colors, flags, 90, -1));
        }
        // Indices 2 and 7 override their table outline colour with fixed greys. This works only
        // because both have Integer line specs, which set a plain colour.
        if (index == 2) {
            g2.setColor(new Color(217, 217, 217));
        }
        if (index == 7) {
            g2.setColor(new Color(191, 191, 191));
        }
        if (lineSpec != null) {
            float strokeWidth = getStrokeWidth(0, index);
            // Indices 1, 5 and 8 get one extra unit of stroke, and index 14 is always drawn at 0.5
            // whatever its table width.
            if (index == 1 || index == 5 || index == 8) {
                strokeWidth += 1.0F;
            }
            g2.setStroke(new BasicStroke(index == 14 ? 0.5F : strokeWidth));
            g2.draw(shape);
        }
        if (index == 14) {
            g2.draw(createLetterShape(index, true));
        }
        if (index == 19) {
            Shape reflection = createLetterShape(index, true);
            // The reflection uses the first gradient colour of style 19 with alpha 0x40.
            g2.setColor(new Color(0x40000000 | ((int[][]) getShapeSpec(0, 19))[1][0], true));
            g2.fill(reflection);
        }
        ImageIcon icon = new ImageIcon(image);
        g2.dispose();
        image.flush();
        return icon;
    }

    /**
     * Moves each channel percent of the way towards the target, truncating with integer division,
     * and returns an opaque colour. Input alpha is ignored. For example, red 79 at 50% towards 0
     * gives 40, and at 40% towards 255 gives 79 + 70 = 149.
     */
    public static int blendColor(int rgb, int percent, int targetRgb) {
        int red = (rgb & 0xff0000) >>> 16;
        int green = (rgb & 0xff00) >>> 8;
        int blue = rgb & 0xff;
        return 0xff000000 | (red + percent * (((targetRgb & 0xff0000) >>> 16) - red) / 100 & 0xff) << 16
                | (green + percent * (((targetRgb & 0xff00) >>> 8) - green) / 100 & 0xff) << 8
                | blue + percent * ((targetRgb & 0xff) - blue) / 100 & 0xff;
    }

    /**
     * Kind 0 gives one solid swatch. Kinds 1 and 2 give 13 gradient swatches built from
     * buildThreeToneColors, with palette indexes, transparencies and merged blend schemes only
     * when a palette and an index of 0 or more exist. Any other kind returns null.
     */
    private static ImageIcon[] buildColorIcons(ColorPalette palette, int[] schemeIndices, int rgb, int colorIndex,
                                               ColorScheme scheme, int transparency, int kind) {
        if (kind == 0) {
            return new ImageIcon[]{createSolidIcon(palette, schemeIndices, ColorUtil.getColor(rgb), colorIndex, scheme, transparency)};
        }
        if (kind != 1 && kind != 2) {
            return null;
        }
        float[] fractions = new float[]{0.0F, 0.5F, 1.0F};
        int[] colorIndexes = null;
        int[] transparencies = null;
        ColorScheme[] schemes = null;
        if (palette != null && colorIndex >= 0) {
            colorIndexes = new int[]{colorIndex, colorIndex, colorIndex};
            transparencies = new int[]{transparency, transparency, transparency};
            schemes = createBlendSettings(kind);
            if (scheme != null) {
                for (int i = 0; i < schemes.length; i++) {
                    schemes[i] = schemes[i].merge(scheme, true, false);
                }
            }
        }
        return (ImageIcon[]) buildIconVariants(palette, schemeIndices, fractions,
                buildThreeToneColors(ColorUtil.getColor(rgb), null, null, kind), colorIndexes, schemes,
                transparencies, new int[3], 1, true);
    }

    /**
     * Kind 0 gives a single solid pattern icon from the first colour after palette resolution.
     * Kind 1 gives 13 entries, either icons or the raw parameter arrays. Any other kind returns
     * null. The icon array is created as ImageIcon[], so only ImageIcons may be stored in it on
     * the icon path.
     */
    private static Object buildIconVariants(ColorPalette palette, int[] schemeIndices, float[] fractions, Color[] colors,
                                            int[] colorIndexes, ColorScheme[] schemes, int[] transparencies,
                                            int[] gradientFlags, int kind, boolean asIcons) {
        if (kind == 0) {
            return new ImageIcon[]{createPatternIcon(palette, schemeIndices, true, -1, null, colors, colorIndexes, schemes, null, null, -1, -1)};
        }
        if (kind == 1) {
            Object[] result = asIcons ? new ImageIcon[13] : new Object[13];
            for (int i = 0; i < 13; i++) {
                int[] variant = getVariantParams(i);
                int variantKind = variant[0];
                int angle = variant[1];
                int mirrorKind = variant[2];
                if (asIcons) {
                    result[i] = createPatternIcon(palette, schemeIndices, false, variantKind, fractions, colors,
                            colorIndexes, schemes, transparencies, gradientFlags, angle, mirrorKind);
                } else {
                    result[i] = new Object[]{variantKind, fractions, colors, gradientFlags, angle, mirrorKind,
                            colorIndexes, schemes, transparencies};
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Indices 3, 4, 6, 8 and 9 are radial variants (kind 1, angle 0) with mirror values 4, 5, 6, 7
     * and 8. The others are linear (kind 0, mirror -1) with a fixed angle. For example, 10 gives
     * {0, 315, -1}. Indices 13 and above give {0, 0, -1}.
     */
    public static int[] getVariantParams(int index) {
        int radial = index != 3 && index != 4 && index != 6 && index != 8 && index != 9 ? 0 : 1;
        int variantKind = radial != 0 ? 1 : 0;
        int angle = 0;
        int mirrorKind = -1;
        if (radial != 0) {
            switch (index) {
                case 3:
                case 4:
                    mirrorKind = index + 1;
                    break;
                case 6:
                    mirrorKind = 6;
                    break;
                case 8:
                case 9:
                    mirrorKind = index - 1;
                    break;
                default:
                    break;
            }
        } else {
            switch (index) {
                case 0:
                    angle = 45;
                    break;
                case 1:
                    angle = 90;
                    break;
                case 2:
                    angle = 135;
                    break;
                case 5:
                    angle = 0;
                    break;
                case 7:
                    angle = 180;
                    break;
                case 10:
                    angle = 315;
                    break;
                case 11:
                    angle = 270;
                    break;
                case 12:
                    angle = 225;
                    break;
                default:
                    break;
            }
        }
        return new int[]{variantKind, angle, mirrorKind};
    }

    /**
     * Every icon painter starts from this colour, and createLineIcon's edge repair samples it back
     * out of the blurred image.
     */
    private static Color getBackgroundColor() {
        return Color.white;
    }

    /**
     * When a palette and colour indexes are given, every index other than -1 is resolved to a
     * palette colour, passed through its scheme and given its transparency. This writes into the
     * caller's colour array, or into a new one when none was passed. For example, transparency 25
     * gives alpha 255 - 63 = 192.
     */
    private static ImageIcon createPatternIcon(ColorPalette palette, int[] schemeIndices, boolean solid, int gradientType,
                                               float[] fractions, Color[] colors, int[] colorIndexes,
                                               ColorScheme[] schemes, int[] transparencies, int[] gradientFlags,
                                               int angle, int variant) {
        if (palette != null && colorIndexes != null) {
            if (colors == null) {
                colors = new Color[colorIndexes.length];
            }
            if (colors.length == colors.length) {
                for (int i = 0; i < colorIndexes.length; i++) {
                    if (colorIndexes[i] != -1) {
                        colors[i] = palette.resolveColor(schemeIndices, colorIndexes[i]);
                        if (schemes != null && schemes.length > i && schemes[i] != null) {
                            colors[i] = schemes[i].applyColor(colors[i], 0);
                        }
                        if (transparencies != null && transparencies.length > i) {
                            colors[i] = ColorUtil.getColor(colors[i].getRGB() & 0xFFFFFF
                                    | 255 - (int) (transparencies[i] / 100.0F * 255.0F) << 24, true);
                        }
                    }
                }
            }
        }
        int width = UIConstants.DPIAdjust(36);
        int height = UIConstants.DPIAdjust(36);
        int boxWidth = UIConstants.DPIAdjust(36);
        int boxHeight = UIConstants.DPIAdjust(36);
        int left = (width - boxWidth) / 2;
        int top = (height - boxHeight) / 2;
        int arcWidth = UIConstants.DPIAdjust(12);
        int arcHeight = UIConstants.DPIAdjust(12);
        initResources();
        // The box is one pixel smaller than the image so that the one-unit border stroke stays
        // inside it.
        RoundRectangle2D.Float box = new RoundRectangle2D.Float(left, top, boxWidth - 1, boxHeight - 1, arcWidth, arcHeight);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g2.setColor(getBackgroundColor());
        g2.fillRect(0, 0, width, height);
        // Solid icons use the first colour, and all others use a multi-stop gradient spanning the
        // box with the given type, angle and variant.
        g2.setPaint(solid ? colors[0] : new MultiStopGradientPaint(gradientType, left, top, left + boxWidth,
                top + boxHeight, fractions, colors, gradientFlags, angle, variant));
        g2.fill(box);
        g2.setPaint(ColorUtil.getColor(142, 180, 227));
        g2.setStroke(thinStroke);
        g2.draw(box);
        ImageIcon icon = new ImageIcon(image);
        g2.dispose();
        image.flush();
        return icon;
    }

    /**
     * Palette resolution as in createPatternIcon but for one colour. A transparency of 0 keeps the
     * resolved colour's own alpha.
     */
    private static ImageIcon createSolidIcon(ColorPalette palette, int[] schemeIndices, Color color, int colorIndex,
                                             ColorScheme scheme, int transparency) {
        if (palette != null && colorIndex != -1) {
            color = palette.resolveColor(schemeIndices, colorIndex);
            if (scheme != null) {
                color = scheme.applyColor(color, 0);
            }
            if (transparency != 0) {
                color = ColorUtil.getColor(color.getRGB() & 0xFFFFFF
                        | 255 - (int) (transparency / 100.0F * 255.0F) << 24, true);
            }
        }
        int width = UIConstants.DPIAdjust(36);
        int height = UIConstants.DPIAdjust(36);
        int boxWidth = UIConstants.DPIAdjust(36);
        int boxHeight = UIConstants.DPIAdjust(36);
        int left = (width - boxWidth) / 2;
        int top = (height - boxHeight) / 2;
        int arcWidth = UIConstants.DPIAdjust(12);
        int arcHeight = UIConstants.DPIAdjust(12);
        RoundRectangle2D.Float box = new RoundRectangle2D.Float(left, top, boxWidth - 1, boxHeight - 1, arcWidth, arcHeight);
        initResources();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g2.setColor(getBackgroundColor());
        g2.fillRect(0, 0, width, height);
        g2.setPaint(color);
        g2.fill(box);
        g2.setPaint(ColorUtil.getColor(142, 180, 227));
        g2.setStroke(thinStroke);
        g2.draw(box);
        ImageIcon icon = new ImageIcon(image);
        g2.dispose();
        image.flush();
        return icon;
    }

    /**
     * Averages each channel of the two colours and returns an opaque result, ignoring input alpha.
     * For example, (40,65,95) and (72,117,171) give (56,91,133).
     */
    public static Color mixColors(Color first, Color second) {
        int rgb = first.getRGB();
        int rgb1 = second.getRGB();
        int red = (rgb & 0xff0000) >>> 16;
        int green = (rgb & 0xff00) >>> 8;
        int blue = rgb & 0xff;
        int red1 = (rgb1 & 0xff0000) >>> 16;
        int green1 = (rgb1 & 0xff00) >>> 8;
        int blue1 = rgb1 & 0xff;
        int mixedRed = Math.min((red + red1) / 2, 255);
        int mixedGreen = Math.min((green + green1) / 2, 255);
        int mixedBlue = Math.min((blue + blue1) / 2, 255);
        return new Color(0xff000000 | mixedRed << 16 | mixedGreen << 8 | mixedBlue);
    }

    /**
     * Loads and scales each mark image only once, large to 34x32 and small to 25x25, with scale
     * hint 4 (Image.SCALE_SMOOTH). It caches the result separately for each size.
     */
    private static ImageIcon getMarkIcon(boolean large) {
        if (large && largeMarkIcon != null) {
            return largeMarkIcon;
        }
        if (!large && smallMarkIcon != null) {
            return smallMarkIcon;
        }
        Image scaledInstance = ImageLoader.getIcon(large ? 5879 : 5811).getImage()
                .getScaledInstance(UIConstants.DPIAdjust(large ? 34 : 25), UIConstants.DPIAdjust(large ? 32 : 25), 4);
        ImageIcon icon = new ImageIcon(scaledInstance);
        if (large) {
            largeMarkIcon = icon;
        } else {
            smallMarkIcon = icon;
        }
        return icon;
    }

    /**
     * The icon is 36 units square in letter mode and 34 in box mode. Index -1 draws no glow. Box
     * mode surrounds a 25-unit box with a gradient square widened by the preset width, from the
     * preset colour at alpha 0xA0 to the background, with corner arcs chosen by the preset row.
     * For example, index 13 gives a width of 25 + 11 = 36 and arc 22.
     */
    private static ImageIcon createTextIcon(int index, boolean boldText) {
        int width = UIConstants.DPIAdjust((boldText ? 44 : 42) - 8);
        int height = width;
        int boxWidth = UIConstants.DPIAdjust(25);
        int boxHeight = boxWidth;
        int left = (width - boxWidth) / 2;
        int top = (height - boxHeight) / 2;
        int arcWidth = UIConstants.DPIAdjust(12);
        int arcHeight = arcWidth;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g2.setColor(getBackgroundColor());
        g2.fillRect(0, 0, width, height);
        Shape shape = boldText ? createLetterShape(0, false)
                : new RoundRectangle2D.Float(left, top, boxWidth, boxHeight, arcWidth, arcHeight);
        // Letter mode reuses the default letter outline shrunk to 70%, so the glow stroke below
        // follows the letter.
        if (boldText) {
            ((Area) shape).transform(AffineTransform.getScaleInstance(0.7, 0.7));
        }
        if (index >= 0) {
            int[] preset = getPresetColorAndWidth(index);
            int argb = preset[0];
            int glowSize = preset[1];
            if (!boldText) {
                int glowWidth = boxWidth + glowSize;
                int glowHeight = glowWidth;
                int glowLeft = (width - glowWidth) / 2;
                int glowTop = (height - glowHeight) / 2;
                Color[] colors = new Color[]{new Color(argb & 0xFFFFFF | 0xA0000000, true), Color.white};
                int[] arcs = new int[]{13, 15, 22, 30};
                g2.setPaint(new MultiStopGradientPaint(1, glowLeft, glowTop, glowLeft + glowWidth, glowTop + glowHeight,
                        new float[]{0.0F, 1.0F}, colors, new int[2], 45, 6));
                g2.fill(new RoundRectangle2D.Float(glowLeft, glowTop, glowWidth, glowHeight, arcs[index / 6], arcs[index / 6]));
                int innerHeight;
                int innerWidth = innerHeight = UIConstants.DPIAdjust(25);
                left = (width - innerWidth) / 2;
                top = (height - innerHeight) / 2;
                new RoundRectangle2D.Float(left, top, innerWidth, innerHeight, arcWidth, arcHeight);
            } else {
                // Letter mode strokes the outline with the preset colour at alpha 0x40, with
                // widths 4, 6, 8 and 10 for the four rows, square caps and round joins, and
                // antialiasing off during the stroke.
                int strokeWidth = (new int[]{4, 6, 8, 10})[index / 6];
                g2.setColor(new Color(argb & 0xFFFFFF | 0x40000000, true));
                g2.setStroke(new BasicStroke(strokeWidth, 2, 1));
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                g2.draw(shape);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
        }
        // The same blur and edge repair as createLineIcon soften the glow before the mark image is
        // drawn on top, so the mark itself stays sharp.
        float[] kernelData = new float[]{0.1F, 0.1F, 0.1F, 0.1F, 0.2F, 0.1F, 0.1F, 0.1F, 0.1F};
        g2.drawImage(image, new ConvolveOp(new Kernel(3, 3, kernelData)), 0, 0);
        g2.setColor(new Color(image.getRGB(5, 5)));
        g2.setStroke(new BasicStroke(3.0F));
        g2.drawRect(0, 0, width, height);
        // Letter mode re-centres on the 34x32 large mark, two units lower. Box mode keeps the box
        // origin and draws the small mark one unit inside it.
        if (boldText) {
            int markWidth = UIConstants.DPIAdjust(34);
            int markHeight = UIConstants.DPIAdjust(32);
            left = (width - markWidth) / 2;
            top = (height - markHeight) / 2 + UIConstants.DPIAdjust(2);
        }
        if (boldText) {
            g2.drawImage(getMarkIcon(boldText).getImage(), left + UIConstants.DPIAdjust(3) - 2, top + UIConstants.DPIAdjust(6) - 5, null);
        } else {
            g2.drawImage(getMarkIcon(boldText).getImage(), left + UIConstants.DPIAdjust(1), top + UIConstants.DPIAdjust(1), null);
        }
        ImageIcon icon = new ImageIcon(image);
        g2.dispose();
        image.flush();
        return icon;
    }

    /**
     * Item construction as createPresetMenuItems for the 35 extra shape styles, with orders
     * starting at 600.
     */
    public static Object[] createMorePresetMenuItems(AppContext2 app) {
        int idStart = 600;
        ImageIcon[] icons = loadMoreGridIcons();
        int iconCount = icons.length;
        String[] names = OfficeFormatLabels.moreShapeStyleNames;
        EMenuItem[] items = new EMenuItem[iconCount];
        int itemFlags = 1140850824;
        int exFlag = 2105344;
        int itemStyle = 36896;
        ActionCommand command = (ActionCommand) app.actionManager.getAction(1132);
        int currentId = command.getSelectedIndex();
        for (int i = 0; i < iconCount; i++) {
            items[i] = new EMenuItem(names[i], icons[i], itemStyle, itemFlags);
            items[i].exFlag = exFlag;
            int id = idStart + i;
            items[i].setAction(command);
            items[i].order = id;
            items[i].setSelected(id == currentId);
        }
        return items;
    }

    /**
     * Item construction for the 21 extra line styles under action 832, with orders starting at
     * 200. Orders 0..20 belong to createShapeMenuItems under the same action.
     */
    public static Object[] createMoreLineMenuItems(AppContext2 app) {
        int idStart = 200;
        ImageIcon[] icons = loadMoreLineIcons();
        int iconCount = icons.length;
        String[] names = OfficeFormatLabels.moreLineStyleNames;
        EMenuItem[] items = new EMenuItem[iconCount];
        int itemFlags = 1140850824;
        int exFlag = 2105344;
        int itemStyle = 36896;
        ActionCommand command = (ActionCommand) app.actionManager.getAction(832);
        int currentId = command.getSelectedIndex();
        for (int i = 0; i < iconCount; i++) {
            items[i] = new EMenuItem(names[i], icons[i], itemStyle, itemFlags);
            items[i].exFlag = exFlag;
            int id = idStart + i;
            items[i].setAction(command);
            items[i].order = id;
            items[i].setSelected(id == currentId);
        }
        return items;
    }

    /**
     * Paints shape presets 42..76 in five rows of seven with item type 0, continuing the numbering
     * after loadGridIcons.
     */
    public static ImageIcon[] loadMoreGridIcons() {
        DocumentView view = AppContext2.findContext(null).getDocumentView();
        Document2 doc = view.getSheetData().getDocument();
        boolean backup = doc.isUpdatesEnabled();
        doc.setUpdatesEnabled(false);
        ImageIcon[] icons = new ImageIcon[35];
        int index = 0;
        for (int group = 0; group < 5; ++group) {
            for (int size = 0; size < 7; ++size) {
                icons[index] = createObjectIcon(view, 0, 42 + group * 7 + size);
                index++;
            }
        }
        doc.setUpdatesEnabled(backup);
        return icons;
    }

    /**
     * Paints line presets 21..41 in three rows of seven with item type 1, continuing after
     * loadFillIcons.
     */
    public static ImageIcon[] loadMoreLineIcons() {
        DocumentView view = AppContext2.findContext(null).getDocumentView();
        Document2 doc = view.getSheetData().getDocument();
        boolean backup = doc.isUpdatesEnabled();
        doc.setUpdatesEnabled(false);
        ImageIcon[] icons = new ImageIcon[21];
        int index = 0;
        for (int group = 0; group < 3; ++group) {
            for (int size = 0; size < 7; ++size) {
                icons[index] = createObjectIcon(view, 1, 21 + group * 7 + size);
                index++;
            }
        }
        doc.setUpdatesEnabled(backup);
        return icons;
    }

    /**
     * Pairs the 12 cell-style icons with OfficeFormatLabels.cellStyleNames as {icon, name}, so
     * that array needs at least 12 names.
     */
    public static Object[] getCellStyleTable(AppContext2 app) {
        ImageIcon[] icons = loadCellStyleIcons(app);
        int count = icons.length;
        String[] names = OfficeFormatLabels.cellStyleNames;
        Object[] result = new Object[count];
        for (int i = 0; i < count; i++) {
            result[i] = new Object[]{icons[i], names[i]};
        }
        return result;
    }

    /**
     * Paints cell presets 0..11 in three rows of four through createBrushIcon, with document
     * updates off as in the other loaders.
     */
    public static ImageIcon[] loadCellStyleIcons(AppContext2 app) {
        DocumentView view = app.getDocumentView();
        Document2 doc = view.getSheetData().getDocument();
        boolean backup = doc.isUpdatesEnabled();
        doc.setUpdatesEnabled(false);
        ImageIcon[] icons = new ImageIcon[12];
        int index = 0;
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 4; ++column) {
                icons[index] = createBrushIcon(view, row * 4 + column);
                index++;
            }
        }
        doc.setUpdatesEnabled(backup);
        return icons;
    }

    /**
     * Part 2 returns the bare 0x10000 (65536). Other parts OR in a style id, so index 2 gives
     * 0x10005.
     */
    public static int getLineFlags(int part, int index) {
        switch (part) {
            case 2:
                return 65536;
            default:
                return 0x10000 | styleIds[index];
        }
    }

    public static int getFillFlags(int part, int index) {
        switch (part) {
            case 0:
                return 65536;
            default:
                return 0x10000 | styleIds[index];
        }
    }

    public static int getShadowFlags(int part, int index) {
        switch (part) {
            case 0:
                return 65536;
            default:
                return 0x10000 | styleIds[index];
        }
    }

    /**
     * Parts 0 and 3 give 0x10001 (65537) and all other parts give 0x10000. The index is not used.
     */
    public static int getEffectFlags(int part, int index) {
        switch (part) {
            case 0:
            case 3:
                return 65537;
            default:
                return 65536;
        }
    }

    public static int getGlowFlags(int part, int index) {
        return 0x10000 | styleIds[index];
    }

    public static int getReflectionFlags(int part, int index) {
        return 0x10000 | styleIds[index];
    }

    public static int getSoftEdgeFlags(int part, int index) {
        return 0x10000 | styleIds[index];
    }

    public static int getBevelFlags(int part, int index) {
        switch (part) {
            case 0:
            case 1:
                return 0x10000 | styleIds[index];
            default:
                return 65536;
        }
    }

    public static int getRotationFlags(int part, int index) {
        return 0x10000 | styleIds[index];
    }

    public static int getTextFillFlags(int part, int index) {
        return 0x10000 | styleIds[index];
    }

    /**
     * Maps parts 1 and 2 to type 2 and every other part to 0.
     */
    public static int getPartType(int part) {
        switch (part) {
            case 1:
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Only parts 0 and 3 carry a style id. Other parts return -1.
     */
    public static int getTextOutlineFlags(int part, int index) {
        switch (part) {
            case 0:
            case 3:
                return 0x10000 | styleIds[index];
            default:
                return -1;
        }
    }

    /**
     * Only parts 1 and 2 carry a style id, the complement of getTextOutlineFlags. Other parts
     * return -1.
     */
    public static int getTextEffectFlags(int part, int index) {
        switch (part) {
            case 1:
            case 2:
                return 0x10000 | styleIds[index];
            default:
                return -1;
        }
    }

    /**
     * Styles a cached preview object with preset colorIndex and paints it into a 47-unit ARGB
     * image. In view mode 0 the object belongs to the active sheet's data, otherwise to the view's
     * own sheet data. The icon flag is set only around the paint call, so the shared object goes
     * back to normal use afterwards.
     */
    public static final ImageIcon createObjectIcon(DocumentView view, int itemType, int colorIndex) {
        int width = UIConstants.DPIAdjust(47);
        int height = UIConstants.DPIAdjust(47);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);

        g2.setColor(getBackgroundColor());
        g2.fillRect(0, 0, width, height);

        DoorData sheet = view.getViewMode() == 0
                ? view.getSheetData().getDocument().getWorkbook().getActiveSheet().getDoorData()
                : view.getSheetData();
        ISolidObject object = getPreviewObject(sheet, view.getAttrTable(), itemType);
        // The checker background is painted under the shape only when AttrStyleApplier asks for it
        // and the item type is neither 1 nor 3.
        if (AttrStyleApplier.needsBackgroundGrid(itemType, colorIndex) && itemType != 1 && itemType != 3) {
            paintShapeHighlight(g2, object, 1.0, 1.0, null, false);
        }
        AttrStyleApplier.applyPreset(view, object, itemType, colorIndex, null);
        object.setIconObj(true);
        object.paint(g2, 1.0, 1.0, null, true, false, false);
        object.setIconObj(false);

        ImageIcon icon = new ImageIcon(image);
        g2.dispose();
        image.flush();
        return icon;
    }

    /**
     * Shared preview object for item types 0 and 2. getPreviewObject rebuilds it whenever its
     * sheet, attribute table or content no longer match.
     */
    private static ISolidObject cachedTextObject;

    /**
     * Shared diagonal line used as the preview object for item types other than 0 and 2.
     */
    private static ISolidObject cachedArrowObject;

    /**
     * Checker path built on first use by buildDotPattern and reused until releaseCachedObjects
     * clears it.
     */
    private static GeneralPath dotPattern;
    /**
     * Checker cell size in device units, divided by the x scale when the pattern is built.
     */
    private static int gridStep = UIConstants.DPIAdjust(4);
    private static Rectangle2D.Float tempRect;
    private static Color gridColor = ColorUtil.getColor(191, 191, 191);
    private static Color gridHighlightColor = ColorUtil.getColor(233, 233, 233);

    private static String sampleTextLine = "Abc\n";

    private static String sampleText = "Abc";

    /**
     * Paints cell preset colorIndex in a framed 73x55 image. The preset's attributes are looked up
     * as a row, and when that row's fill is visible it is painted inside an inset rectangle. At
     * 100% scale the inset starts at 3 and is 68 by 50.
     */
    public static final ImageIcon createBrushIcon(DocumentView view, int colorIndex) {
        int width = UIConstants.DPIAdjust(73);
        int height = UIConstants.DPIAdjust(55);
        int xStart = UIConstants.DPIAdjust(1);
        int yStart = UIConstants.DPIAdjust(1);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);

        g2.setColor(getBackgroundColor());
        g2.fillRect(0, 0, width, height);
        g2.setColor(ColorUtil.getColor(98, 108, 129));
        g2.drawRect(xStart, xStart, width - 2 * xStart, height - 2 * xStart);

        short[] cellAttrs = (short[]) AttrStyleApplier.getPresetAttributes(view, 3, colorIndex).get(AttrStyleApplier.presetAttrKey);
        AttrTable attrTable = view.getAttrTable();
        int attrKey = 268435479;
        int row = attrTable.findAttrRow(cellAttrs, 268435479);
        if (CellAttributes3.isFillVisible(attrTable, attrKey, row)) {
            int clipX = xStart + yStart + 1;
            int clipY = clipX;
            int clipWidth = width - 2 * (xStart + yStart) - 1;
            int clipHeight = height - 2 * (xStart + yStart) - 1;
            // clipBounds is reused between calls and only its bounds are reset, so the painted
            // rectangle always matches this icon's size.
            if (clipBounds == null) {
                clipBounds = new Rectangle(clipX, clipY, clipWidth, clipHeight);
            } else {
                clipBounds.setBounds(clipX, clipY, clipWidth, clipHeight);
            }

            int[] patternIndexes = AttrStyleApplier.getPresetPatternIndexes(view, 3, colorIndex);
            g2.setPaint(CellAttributes3.createFillPaint(attrTable, attrKey, row, clipBounds,
                    false, view.getApplication().getColorPalette(), 0, false, 0, patternIndexes));
            g2.fill(clipBounds);
        }

        ImageIcon icon = new ImageIcon(image);
        g2.dispose();
        image.flush();
        return icon;
    }

    private static Rectangle clipBounds;

    /**
     * One-unit border stroke for the swatch icons. releaseCachedObjects nulls it, which is the
     * signal initResources uses to rebuild the shared resources.
     */
    private static BasicStroke thinStroke = new BasicStroke(1.0F);
    /**
     * Longest side of picture previews in renderIconVariants.
     */
    private static int maxPreviewSize = UIConstants.DPIAdjust(64);
    /**
     * The third parameter is the item type despite its name. Content type is 14 for application
     * type 2, 13 for type 1 and 12 otherwise. Types 0 and 2 get the text box and all other types
     * the line. A cached object is disposed and rebuilt when its shape or data is gone, or when
     * its sheet, attribute table, content type or row owner differ from this call.
     */
    private static final ISolidObject getPreviewObject(DoorData sheet, AttrTable attrTable, int colorIndex) {
        initResources();

        int docType = sheet.getApplicationType();
        int attrKey;
        if (docType == 2) {
            attrKey = 14;
        } else if (docType == 1) {
            attrKey = 13;
        } else {
            attrKey = 12;
        }

        if (colorIndex == 0 || colorIndex == 2) {
            if (cachedTextObject != null) {
                if (cachedTextObject.getShapeByPointer() == null) {
                    cachedTextObject.dispose();
                    cachedTextObject = null;
                } else if (cachedTextObject.getCellObjectSheet() != sheet || cachedTextObject.getShareAttLib() != attrTable) {
                    cachedTextObject.dispose();
                    cachedTextObject = null;
                } else if (cachedTextObject.getDataByPointer() == null) {
                    cachedTextObject.dispose();
                    cachedTextObject = null;
                } else if (((TextContent) cachedTextObject.getDataByPointer()).getContentType() != attrKey) {
                    cachedTextObject.dispose();
                    cachedTextObject = null;
                } else {
                    RowSpanElement span = ((TextContent) cachedTextObject.getDataByPointer()).getContent();
                    if (span == null || span.getOwnerSheet() != sheet) {
                        cachedTextObject.dispose();
                        cachedTextObject = null;
                    }
                }
            }
        }

        if (colorIndex == 1) {
            if (cachedArrowObject != null) {
                if (cachedArrowObject.getShapeByPointer() == null) {
                    cachedArrowObject.dispose();
                    cachedArrowObject = null;
                } else if (cachedArrowObject.getCellObjectSheet() != sheet || cachedArrowObject.getShareAttLib() != attrTable) {
                    cachedArrowObject.dispose();
                    cachedArrowObject = null;
                } else {
                    // A preset applied earlier may have left arrows on the shared line, so type 1
                    // resets both ends to style 0 and size 4 before reuse. Other line types reuse
                    // the object without these checks.
                    PresetShape shape = (PresetShape) cachedArrowObject.getShapeByPointer();
                    shape.setBeginArrowStyle(0);
                    shape.setBeginArrowSize(4);
                    shape.setEndArrowStyle(0);
                    shape.setEndArrowSize(4);
                }
            }
        }

        if (colorIndex != 0 && colorIndex != 2) {
            if (cachedArrowObject == null) {
                // The line runs diagonally across a 24-unit square centred in the 47-unit icon.
                IBaseShape shape = ShapeFactory.createShape(AppContext2.findContext(null), 20);
                ((CurveLine) shape).setLineType(3);
                int width = UIConstants.DPIAdjust(47);
                int height = UIConstants.DPIAdjust(47);
                int size = UIConstants.DPIAdjust(24);
                int left = (width - size) / 2;
                int top = (height - size) / 2;
                shape.setStartEnd(left, top, left + size, top + size);
                cachedArrowObject = new ShapeObject(sheet, 1, shape, null);
                cachedArrowObject.setApplicationType(docType);
                cachedArrowObject.setIsForTempIcon(true);
            }
            return cachedArrowObject;
        } else {
            if (cachedTextObject == null) {
                cachedTextObject = new ShapeObject(sheet, 1, ShapeFactory.createShape(AppContext2.findContext(null), 2), null);
                int width = UIConstants.DPIAdjust(47);
                int height = width;
                int size = UIConstants.DPIAdjust(36);
                int w = size;
                int h = size;
                int left = (width - w) / 2;
                int top = (height - h) / 2;
                cachedTextObject.setBounds(left, top, w, h);

                if (colorIndex == 0) {
                    // Type 0 attaches text data, created reflectively from the named class with
                    // the sheet and content type, and gives the sample its own attribute row. The
                    // row comes from an eight-value set added on top of the object's current text
                    // row and library.
                    TextContent data = (TextContent) ReflectUtil.newInstanceWithArgs("g.a9.c.ah", sheet, attrKey);
                    cachedTextObject.setDataByPointer(data);
                    int textAttRow = cachedTextObject.getTextAttRow();
                    int textAttLib = cachedTextObject.getTextAttLib();
                    int attrset = attrTable.newAttrSet(8);
                    attrTable.setAttrValue(attrset, -424, 1);
                    attrTable.setAttrValue(attrset, -429, 2);
                    attrTable.setAttrValue(attrset, -430, 0);
                    attrTable.setAttrValue(attrset, -423, 4);
                    attrTable.setAttrValue(attrset, -428, 0);
                    attrTable.setAttrValue(attrset, -427, 0);
                    attrTable.setAttrValue(attrset, -426, 0);
                    attrTable.setAttrValue(attrset, -425, 0);
                    int newAttLib = attrTable.addAttrRow(attrset, textAttRow, textAttLib);
                    cachedTextObject.setTextAttLib(newAttLib);
                    TextEditor editor = data.getEditor();
                    DocumentModel docModel = editor.getDocument();
                    CellFormat format = docModel.getEditor();
                    RowSpanElement row = data.getContent();
                    int col = row.getIndex(docModel);
                    long localChar = row.getStartOffset(docModel);
                    // The edit runs as one batch with the view's updates off. It removes as many
                    // characters as the sample has from the row start, inserts the sample at 9
                    // points, and lays the row out again before the batch ends. Application type 1
                    // gets the sample without a trailing newline.
                    data.getView().setUpdateEnabled(false);
                    String content = docType == 1 ? sampleText : sampleTextLine;
                    docModel.setBatchEdit(0, true);
                    TextContentUtil.applyChange(docModel, sheet, col, 0, TextEditUtil.createRemoveChange(docModel,
                            EditorHelper.getDefaultAttributes(editor, 1), localChar, localChar + content.length()));
                    AttributeSet2 doc = new AttributeSet2();
                    format.setFontSize(doc, 9.0F);
                    TextContentUtil.applyChange(docModel, sheet, col, 1, TextEditUtil.createInsertChange(docModel, doc, content.toCharArray()));
                    row.relayout(docModel, sheet);
                    docModel.setBatchEdit(0, false);
                }

                cachedTextObject.setApplicationType(docType);
                cachedTextObject.setIsForTempIcon(true);
                cachedTextObject.setWantResetContentSize();
            }
            return cachedTextObject;
        }
    }

    /**
     * Does nothing until releaseCachedObjects has nulled thinStroke. It then rebuilds the grid
     * colours, sample strings and both strokes. The dot pattern and scratch rectangle are rebuilt
     * lazily by buildDotPattern instead.
     */
    private static void initResources() {
        if (thinStroke == null) {
            gridStep = UIConstants.DPIAdjust(4);
            gridColor = ColorUtil.getColor(191, 191, 191);
            gridHighlightColor = ColorUtil.getColor(233, 233, 233);
            sampleTextLine = "Abc" + "\n";
            sampleText = "Abc";
            thinStroke = new BasicStroke(1.0F);
            thickStroke = new BasicStroke(UIConstants.DPIAdjust(2));
        }
    }

    /**
     * Two-unit stroke. initResources rebuilds it together with thinStroke.
     */
    public static BasicStroke thickStroke = new BasicStroke(UIConstants.DPIAdjust(2));

    /**
     * Fills the shape's fill area with a light grey and then a checker of darker cells. The
     * drawing is offset by drawPoint, scaled, and rotated by the object's total angle around its
     * centre, in that order, so drawPoint is in unscaled units. The transform, colour and clip are
     * restored afterwards. isAnnuli or a missing shape paints nothing.
     */
    public static void paintShapeHighlight(Graphics2D g2d, ISolidObject selectedObject, double scaleX, double scaleY, Point2D drawPoint, boolean isAnnuli) {
        IBaseShape shape = null;
        if (isAnnuli) {
            return;
        }

        if (selectedObject != null) {
            shape = selectedObject.getShapeByPointer();
        }
        if (shape == null) {
            return;
        }

        initResources();
        Shape clip = g2d.getClip();
        AffineTransform old = g2d.getTransform();
        Color oldColor = g2d.getColor();
        double angle = selectedObject.getTotalAngle();
        float radian = (float) (angle * Math.PI / 180.0);
        Point2D centerPoint = selectedObject.getFinalCenterPoint(1.0, 1.0, null);

        if (drawPoint != null) {
            g2d.translate(drawPoint.getX(), drawPoint.getY());
        }
        g2d.scale(scaleX, scaleY);
        g2d.rotate(radian, centerPoint.getX(), centerPoint.getY());
        Shape shapePath = selectedObject.getShapeByPointer().getFillShape();
        g2d.clip(shapePath);
        g2d.setColor(gridHighlightColor);
        g2d.fill(shapePath);
        g2d.setColor(gridColor);
        Rectangle2D bounds = shapePath.getBounds2D();
        // The checker is built from the first shape's bounds and scale and is then reused for
        // later shapes until releaseCachedObjects clears it.
        buildDotPattern(bounds, scaleX, scaleY);
        g2d.fill(dotPattern);
        g2d.setColor(oldColor);
        g2d.setTransform(old);
        g2d.setClip(clip);
    }

    // Builds a checkerboard of cells growing outwards from the centre, row pairs above and below it.
    private static void buildDotPattern(Rectangle2D bounds, double scaleX, double scaleY) {
        if (dotPattern != null) {
            return;
        }

        float shapeLeft = (float) bounds.getX();
        float shapeTop = (float) bounds.getY();
        float shapeWidth = (float) bounds.getWidth();
        float shapeHeight = (float) bounds.getHeight();
        float shapeRight = shapeLeft + shapeWidth;
        float shapeBottom = shapeTop + shapeHeight;

        dotPattern = new GeneralPath();
        float centerX = shapeLeft + shapeWidth / 2.0F;
        float centerY = shapeTop + shapeHeight / 2.0F;

        if (tempRect == null) {
            tempRect = new Rectangle2D.Float();
        }

        // Dividing by the x scale keeps cells gridStep device pixels wide. For example, 4 at scale
        // 2 becomes 2 user units, which the scale turns back into 4 pixels.
        float cellWidth = (float) (gridStep / scaleX);

        // Each pass adds one row above the centre line and its mirror below it, starting with the
        // two rows that touch the centre. The loop stops once the upper row lies wholly outside
        // the shape, and the lower rows end at the same distance.
        int row = 1;
        while (true) {
            float upperTop = centerY - row * cellWidth;
            float upperBottom = upperTop + cellWidth;
            float lowerTop = centerY + (row - 1) * cellWidth;
            if (upperBottom < shapeTop || upperTop > shapeBottom) {
                return;
            }
            boolean oddRow = row % 2 == 1;
            boolean evenRow = row % 2 == 0;
            boolean beforeLeft = false;
            boolean afterRight = false;
            int dashCount = 1;
            while (true) {
                // Cells step outwards by alternating sides with a one-cell gap. On odd rows the
                // left edges fall at centre - 4, centre + 4, centre - 12 and so on when cells are
                // 4 wide. Even rows start at the centre, which gives the checker offset. The lower
                // row uses the opposite parity, so the checker continues across the centre line.
                float left = centerX - cellWidth * (oddRow ? dashCount : -(dashCount - 1));
                float right = left + cellWidth;
                if (right < shapeLeft) {
                    beforeLeft = true;
                }

                if (right > shapeRight) {
                    afterRight = true;
                }

                tempRect.setRect(left, upperTop, cellWidth, cellWidth);
                dotPattern.append(tempRect, false);
                oddRow = !oddRow;
                float lowerLeft = centerX - cellWidth * (evenRow ? dashCount : -(dashCount - 1));
                tempRect.setRect(lowerLeft, lowerTop, cellWidth, cellWidth);
                dotPattern.append(tempRect, false);
                evenRow = !evenRow;
                // A row is finished only after cells have passed both the left and the right edge
                // of the shape.
                if (beforeLeft && afterRight) {
                    row++;
                    break;
                }

                ++dashCount;
            }
        }
    }

    /**
     * Disposes both cached preview objects and nulls the pattern, scratch rectangle, grid colours,
     * clip rectangle and strokes. Painters that call initResources rebuild them. The mark icons
     * and the sampleText string are not cleared here.
     */
    public static void releaseCachedObjects() {
        tempRect = null;
        dotPattern = null;

        if (cachedTextObject != null) {
            cachedTextObject.dispose();
            cachedTextObject = null;
        }

        if (cachedArrowObject != null) {
            cachedArrowObject.dispose();
            cachedArrowObject = null;
        }

        gridColor = null;
        gridHighlightColor = null;

        sampleTextLine = null;

        clipBounds = null;
        thinStroke = null;
        thickStroke = null;
    }
}
