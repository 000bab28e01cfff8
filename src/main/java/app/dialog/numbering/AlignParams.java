package app.dialog.numbering;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.chart.style2.CharacterStyle;
import app.doc.model.DocumentModel;
import app.doc.util.EditorHelper;
import app.list.format.ListNumbering;
import app.text.run.FillStyle;

import doc.paragraph.Paragraph;

import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Static methods the numbering dialogs build their level previews with: the pictures, character
 * styles, fills and fonts the previews draw.
 */
public final class AlignParams {

    /** The additions getLevelArray hands out, one for each list level. */
    private static final int[] LEVEL_STEPS = new int[9];

    private AlignParams() {
    }

    /**
     * Loads the picture of a picture bullet scaled to the given height, keeping its aspect ratio.
     * A path that is not external is taken relative to the application folder. Null when there is
     * no path or the picture can't be read.
     */
    public static BufferedImage loadPicture(String path, int height, boolean external) {
        Image image = ListNumbering.loadImage(path, external);
        if (image == null || height <= 0) {
            return null;
        }
        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);
        int width = Math.max(1, (int) ((float) imageWidth * height / imageHeight + 0.5f));
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return scaled;
    }

    /**
     * The character style of a numbering level, read from the character attributes the level
     * keeps. Null when the level has none, so the preview uses the default look.
     */
    public static CharacterStyle getCharacterStyle(CellFormat format, Paragraph level) {
        short[] attrs = level != null ? level.getExtraData() : null;
        if (attrs == null || attrs.length == 0) {
            return null;
        }
        return ListNumbering.readParagraphAttributes(format, new AttributeSet2(attrs));
    }

    /**
     * The attributes a level's preview text is shown in: a copy of base with the level's character
     * style written over it through format (EditorHelper.applyAttributes); with no style, a plain
     * copy. base itself is left as it is, since the previews scale the font size of the result.
     */
    public static AttributeSet2 mergeAttributes(CellFormat format, AttributeSet2 base, CharacterStyle style) {
        AttributeSet2 attrs = base != null ? base.copy() : new AttributeSet2();
        return EditorHelper.applyAttributes(format, attrs, style);
    }

    /**
     * The fill a level's number is drawn with: strike, script, shadow, outline, emboss and
     * underline from the character style (a value of 2 there means on), drawn on the given layer
     * in textColor. A bullet symbol takes no underline or strike.
     */
    public static FillStyle createFillStyle(CharacterStyle style, int layer, boolean bullet, Color textColor) {
        FillStyle fill = new FillStyle();
        fill.layer = (byte) layer;
        fill.fillColor = textColor;
        if (style == null) {
            return fill;
        }
        if (!bullet) {
            fill.kind = style.getStrikeThrough() == 2 ? (byte) 1 : style.getDoubleStrike() == 2 ? (byte) 2 : (byte) 0;
            int underline = style.getUnderlineType();
            fill.fillType = underline > 0 ? (byte) underline : (byte) 0;
            if (underline > 0 && style.getUnderlineColor() != null) {
                fill.fillColor = style.getUnderlineColor();
            }
        }
        fill.mode = style.getSuperScript() == 2 ? (byte) 1 : style.getSubScript() == 2 ? (byte) 2 : (byte) 0;
        fill.shadowed = style.getFontShadow() == 2;
        fill.enabled = style.getOutline() == 2;
        fill.fadeMode = style.getEmboss() == 2 ? (byte) 1 : style.getEngrave() == 2 ? (byte) 2 : (byte) 0;
        return fill;
    }

    /**
     * The font a level's number is drawn in at the preview size: the style's Latin, East Asian and
     * complex script fonts, bold and italic, each falling back to the default font when unset.
     */
    public static CompositeFont buildFont(CellFormat format, CharacterStyle style, float size) {
        String latin = fontName(style != null ? style.getLatinFontName() : null, CharacterStyle.DEFAULT_LATIN_FONT);
        String asian = fontName(style != null ? style.getAsiaFontName() : null, CharacterStyle.DEFAULT_ASIAN_FONT);
        String complex = fontName(style != null ? style.getComplexFontName() : null, CharacterStyle.DEFAULT_ARAB_FONT);
        int fontStyle = style != null ? style.getFontStyle() & (Font.BOLD | Font.ITALIC) : Font.PLAIN;
        return FontCache.createCompositeFont(latin, asian, complex, asian, fontStyle, size);
    }

    /**
     * Writes the number of a level for the previews: labels[level] gets number in the level's
     * kind, subLabels[level] the same number in Arabic digits, as legal numbering shows the
     * levels above (a kind 22 number keeps its leading zero).
     */
    public static void fillLabels(int level, byte kind, int number, String[] labels, String[] subLabels) {
        labels[level] = FontProvider.formatNumber(number, kind);
        subLabels[level] = kind == 22 ? labels[level] : FontProvider.formatNumber(number, (byte) 0);
    }

    /**
     * The shared per-level additions the multi-level previews write before building a row's text
     * (see buildNumberText) and clear after; one entry for each of the nine list levels.
     */
    public static int[] getLevelArray() {
        return LEVEL_STEPS;
    }

    /**
     * The label of a level of a multi-level list as the previews show it: the level's text with
     * each placeholder (its 1-based positions in the level's raw bytes, the character there naming
     * the level) replaced by that level's number, numbers[ref] plus steps[ref], written in that
     * level's kind (see buildLabel).
     */
    public static char[] buildNumberText(Paragraph[] levels, int[] numbers, byte level, int[] steps) {
        String[] labels = new String[levels.length];
        String[] subLabels = new String[levels.length];
        for (int i = 0; i < levels.length && i < numbers.length; i++) {
            byte kind = levels[i] != null ? levels[i].getKind() : Byte.MAX_VALUE;
            if (kind != Byte.MAX_VALUE && kind != 23) {
                fillLabels(i, kind, numbers[i] + steps[i], labels, subLabels);
            }
        }
        return buildLabel(level, levels[level], labels, subLabels, 0);
    }

    /**
     * The label of a list level from the numbers of the levels as fillLabels wrote them: the
     * level's text with each placeholder (its 1-based positions in the level's raw bytes, the
     * character there naming the level) replaced by that level's label, or by its Arabic label
     * where the level is legal; a level without a label (kind 127) writes nothing there. A bullet
     * level or one without placeholders gives its text as it is. The preview's direction
     * (alignMode, 0 left to right) leaves the label's characters in reading order.
     */
    public static char[] buildLabel(int level, Paragraph item, String[] labels, String[] subLabels, int alignMode) {
        char[] text = item.getText();
        byte[] positions = item.getRawBytes();
        if (text == null || text.length == 0 || positions == null || positions[0] < 1 || item.getKind() == 23) {
            return text == null ? new char[0] : (char[]) text.clone();
        }
        String[] shown = item.isLegal() ? subLabels : labels;
        StringBuffer buf = new StringBuffer();
        int copied = 0;
        for (int i = 0; i < positions.length && i <= level && positions[i] > 0 && positions[i] <= text.length; i++) {
            int ref = text[positions[i] - 1];
            if (ref >= shown.length) {
                return (char[]) text.clone();
            }
            buf.append(text, copied, positions[i] - 1 - copied);
            if (shown[ref] != null) {
                buf.append(shown[ref]);
            }
            copied = positions[i];
        }
        buf.append(text, copied, text.length - copied);
        return buf.toString().toCharArray();
    }

    /**
     * The attribute manager of the text document the context shows, which the previews read the
     * levels' character attributes through. Null when the context holds no text document.
     */
    public static CellFormat getPageFormat(AppContext2 context) {
        Object document = context != null ? context.getDocument() : null;
        return document instanceof DocumentModel ? ((DocumentModel) document).getEditor() : null;
    }

    private static String fontName(String name, String fallback) {
        return name == null || name.length() == 0 ? fallback : name;
    }
}
