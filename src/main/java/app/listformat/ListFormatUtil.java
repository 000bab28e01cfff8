/*
 * Reads and writes list and bullet formatting for text paragraphs and for table cells, as numbered
 * keys in an AttrTable or an AttributeSet2. Paragraph setters take a document id and an attrs int
 * and return an attrs int; several methods here pass that result straight into the next call, so
 * the returned value is the one to keep. Writes that touch several keys open the table's
 * ShortPairBuffer, queue pairs, then call flushTo once with docId and attrs. Paragraph getters go
 * through AttrStyleApplier lookups, and many replace an invalid result with a fixed default. Cell
 * getters read CellFormat values and turn stored thousandths back into floats.
 */
package app.listformat;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.chart.style.ColorPalette;
import app.doc.model.CellRef;
import app.props.ColorScheme;
import app.shape.draw.ShapeUtil;
import game.commonkit.AttrStyleApplier;
import game.commonkit.ColorUtil;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.doors.ShortPairBuffer;
import emo.system.AppContext2;

import java.awt.Color;

/**
 * Every method is static and the class has no fields, so an instance made by the public
 * constructor carries no state.
 */
public class ListFormatUtil {
    public ListFormatUtil() {
    }

    /**
     * Stores the flag under key -445 as 1 or 0; the returned int is the attrs value that later
     * calls should build on.
     */
    public static int setListEnabled(AttrTable attrTable, int docId, int attrs, boolean enabled) {
        return attrTable.setAttribute(docId, attrs, -445, enabled ? 1 : 0);
    }

    public static boolean isListEnabled(AttrTable attrTable, int docId, int attrs) {
        // Only a stored 1 counts as enabled; any other value gives false.
        if (AttrStyleApplier.findAttributeInRange(attrTable, docId, attrs, -445) == 1) {
            return true;
        }
        return false;
    }

    public static int setOrderedListEnabled(AttrTable attrTable, int docId, int attrs, boolean enabled) {
        // Same 1 or 0 encoding as setListEnabled, under key -491, which isOrderedListEnabled reads
        // with the same rule.
        return attrTable.setAttribute(docId, attrs, -491, enabled ? 1 : 0);
    }

    public static boolean isOrderedListEnabled(AttrTable attrTable, int docId, int attrs) {
        if (AttrStyleApplier.findAttributeInRange(attrTable, docId, attrs, -491) == 1) {
            return true;
        }
        return false;
    }

    public static int setListLevel(AttrTable attrTable, int docId, int attrs, int level) {
        // Both keys go into one batch: -445 becomes 1 only for a level from 0 to 19, while -444
        // always gets the level as given. Example: level 3 stores (1, 3); level 20 stores (0, 20),
        // so the list reads as disabled but the level is still kept.
        ShortPairBuffer openBuffer = attrTable.getPairBuffer();
        openBuffer.putPair(-445, (level < 0 || level >= 20) ? 0 : 1);
        openBuffer.putPair(-444, level);
        return openBuffer.flushTo(docId, attrs);
    }

    public static int getListLevel(AttrTable attrTable, int docId, int attrs) {
        // Returns the raw lookup with no default, unlike getBulletIndex, so callers see whatever
        // the lookup yields for an unset key.
        return AttrStyleApplier.findAttributeInRange(attrTable, docId, attrs, -444);
    }

    public static int setListMarkStyle(AttrTable attrTable, int docId, int attrs, int value) {
        return attrTable.setAttribute(docId, attrs, -443, value);
    }

    public static int getListMarkStyle(AttrTable attrTable, int docId, int attrs) {
        // Reads -443, the key also written by setBulletOffset, applyBulletMetrics and
        // applyBulletFormatFull.
        return AttrStyleApplier.findAttributeInRange(attrTable, docId, attrs, -443);
    }

    public static int setListNumberStyle(AttrTable attrTable, int docId, int attrs, int value) {
        return attrTable.setAttribute(docId, attrs, -442, value);
    }

    public static int getListNumberStyle(AttrTable attrTable, int docId, int attrs) {
        // Reads -442, the key also written by setBulletOffset, applyBulletMetrics and
        // applyBulletFormatFull.
        return AttrStyleApplier.findAttributeInRange(attrTable, docId, attrs, -442);
    }

    public static int setListSpacing(AttrTable attrTable, int docId, int attrs, float value) {
        return attrTable.setFloat(docId, attrs, -490, value);
    }

    public static float getListSpacing(AttrTable attrTable, int docId, int attrs) {
        // A value that DoorsUtil.isValid rejects falls back to 1.0, so an unset spacing reads as
        // 1.0.
        float readFloatAttribute = AttrStyleApplier.readFloatAttribute(attrTable, docId, attrs, -490);
        if (DoorsUtil.isValid(readFloatAttribute)) {
            return readFloatAttribute;
        }
        return 1.0f;
    }

    public static int setListIndent(AttrTable attrTable, int docId, int attrs, float value) {
        return attrTable.setFloat(docId, attrs, -492, value);
    }

    public static float getListIndent(AttrTable attrTable, int docId, int attrs) {
        // An invalid lookup gives 0.5; isSameBulletFormat compares after this default, so an unset
        // indent equals an explicit 0.5.
        float readFloatAttribute = AttrStyleApplier.readFloatAttribute(attrTable, docId, attrs, -492);
        if (DoorsUtil.isValid(readFloatAttribute)) {
            return readFloatAttribute;
        }
        return 0.5f;
    }

    public static int setListFirstLineIndent(AttrTable attrTable, int docId, int attrs, float value) {
        return attrTable.setFloat(docId, attrs, -493, value);
    }

    public static float getListFirstLineIndent(AttrTable attrTable, int docId, int attrs) {
        // Same fallback rule as getListIndent, with 0.5 as the default.
        float readFloatAttribute = AttrStyleApplier.readFloatAttribute(attrTable, docId, attrs, -493);
        if (DoorsUtil.isValid(readFloatAttribute)) {
            return readFloatAttribute;
        }
        return 0.5f;
    }

    public static int setListHangingIndent(AttrTable attrTable, int docId, int attrs, float value) {
        return attrTable.setFloat(docId, attrs, -494, value);
    }

    public static float getListHangingIndent(AttrTable attrTable, int docId, int attrs) {
        // Hanging indent defaults to 1.0, not the 0.5 used for the other two indents.
        float readFloatAttribute = AttrStyleApplier.readFloatAttribute(attrTable, docId, attrs, -494);
        if (DoorsUtil.isValid(readFloatAttribute)) {
            return readFloatAttribute;
        }
        return 1.0f;
    }

    public static int setBulletIndex(AttrTable attrTable, int docId, int attrs, int bulletIndex) {
        // Two chained writes: the attrs returned from setting -441 is fed into the outer call,
        // which sets key 193 to -1, so any scheme handle under 193 is replaced whenever the index
        // is set this way.
        return attrTable.setAttribute(docId, attrTable.setAttribute(docId, attrs, -441, bulletIndex), 193, -1);
    }

    public static int setBulletIndexWithBullet(AttrTable attrTable, int docId, int attrs, int bulletIndex, ColorScheme colorScheme) {
        int putAttr = attrTable.setAttribute(docId, attrs, -441, bulletIndex);
        // A scheme is registered only for a non-negative index with a non-null scheme; otherwise
        // 193 gets -1. The handle from addObject, with type tag 536870986, becomes the value
        // stored under 193.
        if (bulletIndex < 0 || colorScheme == null) {
            return attrTable.setAttribute(docId, putAttr, 193, -1);
        }
        return attrTable.setAttribute(docId, putAttr, 193, attrTable.addObject(colorScheme, 536870986));
    }

    public static int getBulletIndex(AttrTable attrTable, int docId, int attrs) {
        int findAttributeInRange = AttrStyleApplier.findAttributeInRange(attrTable, docId, attrs, -441);
        // An invalid lookup becomes -1, the value the setters here write to mean no palette index;
        // resolveBulletColor returns null only for -1.
        if (DoorsUtil.isValid(findAttributeInRange)) {
            return findAttributeInRange;
        }
        return -1;
    }

    public static ColorScheme getBulletObject(AttrTable attrTable, int docId, int attrs) {
        // Reads through AttrStyleApplier.getBrushAt; isSameBulletFormat and
        // adjustBulletColorForText both use this result as the bullet's scheme.
        return AttrStyleApplier.getBrushAt(attrTable, docId, attrs);
    }

    public static int setBulletColor(AttrTable attrTable, int docId, int attrs, Color color) {
        // A non-null color writes its RGB under -440 and sets -441 and 193 to -1 in one batch, so
        // resolveBulletColor afterwards takes the branch that reads -440.
        if (color != null) {
            ShortPairBuffer openBuffer = attrTable.getPairBuffer();
            openBuffer.putPair(-441, -1);
            openBuffer.putPair(193, -1);
            openBuffer.putPair(-440, color.getRGB());
            return openBuffer.flushTo(docId, attrs);
        }
        // For null, the innermost call removes -440 and the two outer calls then set -441 and then
        // 193 to -1, each on the attrs returned by the call before it.
        return attrTable.setAttribute(docId, attrTable.setAttribute(docId, attrTable.removeAttr(docId, attrs, -440), -441, -1), 193, -1);
    }

    public static Color getBulletColor(AttrTable attrTable, int docId, int attrs) {
        // With no palette, the color always comes from -440, and colorMode 0 skips the gray
        // conversion.
        return resolveBulletColor(attrTable, docId, attrs, null, 0, null);
    }

    public static Color resolveBulletColor(AttrTable attrTable, int docId, int attrs, ColorPalette colorPalette, int colorMode, int[] themeColors) {
        int bulletIndex = getBulletIndex(attrTable, docId, attrs);
        // An index from 0 to 7 with a palette maps through getMappedColor and is forced to full
        // opacity; any other index, or a null palette, reads the RGB stored under -440. Example:
        // index 9 with a palette still reads -440.
        int rgb = (bulletIndex < 0 || bulletIndex > 7 || colorPalette == null) ? AttrStyleApplier.findAttributeInRange(attrTable, docId, attrs, -440) : AttrStyleApplier.applyFullOpacity(attrTable, docId, attrs, colorPalette.getMappedColor(themeColors, bulletIndex)).getRGB();
        // Null needs both conditions; an index outside 0..7 that is not -1 goes on to build a
        // color from the -440 lookup.
        if (bulletIndex == -1 && !DoorsUtil.isValid(rgb)) {
            return null;
        }
        // Rebuilds the color from the red, green and blue bytes, so the alpha byte of rgb is not
        // carried over. Example: 0x80FF8040 gives (255, 128, 64) without the 0x80.
        Color rgb2 = ColorUtil.getColor((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
        // The -439 value acts as alpha here: below 255 it replaces the alpha, so 128 makes (255,
        // 128, 64) about half transparent; 255 or more leaves the color as built.
        int bulletSize = getBulletSize(attrTable, docId, attrs);
        if (bulletSize < 255) {
            rgb2 = ColorUtil.getColor(rgb2.getRed(), rgb2.getGreen(), rgb2.getBlue(), bulletSize);
        }
        // colorMode 1 returns the ShapeUtil.toGrayColor form; every other mode returns the color
        // unchanged.
        if (colorMode == 1) {
            return ShapeUtil.toGrayColor(rgb2);
        }
        return rgb2;
    }

    public static int setBulletSize(AttrTable attrTable, int docId, int attrs, int value) {
        return attrTable.setAttribute(docId, attrs, -439, value);
    }

    public static int getBulletSize(AttrTable attrTable, int docId, int attrs) {
        // Returns the raw lookup, which resolveBulletColor uses as an alpha value when it is below
        // 255.
        return AttrStyleApplier.findAttributeInRange(attrTable, docId, attrs, -439);
    }

    /**
     * Writes only -443 and -442, the same keys as setListMarkStyle and setListNumberStyle, but in
     * a single flush.
     */
    public static int setBulletOffset(AttrTable attrTable, int docId, int attrs, int markStyle, int numberStyle) {
        ShortPairBuffer openBuffer = attrTable.getPairBuffer();
        openBuffer.putPair(-443, markStyle);
        openBuffer.putPair(-442, numberStyle);
        return openBuffer.flushTo(docId, attrs);
    }

    public static int setBulletMetrics(AttrTable attrTable, int docId, int attrs, int level, int markStyle, int numberStyle) {
        // Passes a null color, so applyBulletMetrics leaves -440, -441 and 193 out of the batch.
        return applyBulletMetrics(attrTable, docId, attrs, level, markStyle, numberStyle, null);
    }

    public static int applyBulletMetrics(AttrTable attrTable, int docId, int attrs, int level, int markStyle, int numberStyle, Color color) {
        ShortPairBuffer openBuffer = attrTable.getPairBuffer();
        // Same level rule as setListLevel. A color, when present, also sets -441 and 193 to -1 so
        // the explicit RGB is what resolveBulletColor reads; without one, those two keys are not
        // written.
        openBuffer.putPair(-445, (level < 0 || level >= 20) ? 0 : 1);
        openBuffer.putPair(-444, level);
        openBuffer.putPair(-443, markStyle);
        openBuffer.putPair(-442, numberStyle);
        if (color != null) {
            openBuffer.putPair(-440, color.getRGB());
            openBuffer.putPair(-441, -1);
            openBuffer.putPair(193, -1);
        }
        return openBuffer.flushTo(docId, attrs);
    }

    public static int applyBulletFormat(AttrTable attrTable, int docId, boolean enabled, int level, int markStyle, int numberStyle, int bulletIndex, Color color, int bulletSize) {
        // Starts from -1 as attrs and passes no scheme, so key 193 is always set to -1.
        return applyBulletFormatFull(attrTable, docId, -1, enabled, level, markStyle, numberStyle, bulletIndex, null, color, bulletSize);
    }

    public static int applyBulletFormatWithBullet(AttrTable attrTable, int docId, boolean enabled, int level, int markStyle, int numberStyle, int bulletIndex, ColorScheme colorScheme, Color color, int bulletSize) {
        // Same as applyBulletFormat but forwards the scheme, which is registered only when
        // bulletIndex is non-negative.
        return applyBulletFormatFull(attrTable, docId, -1, enabled, level, markStyle, numberStyle, bulletIndex, colorScheme, color, bulletSize);
    }

    public static int applyBulletFormatAt(AttrTable attrTable, int docId, int attrs, boolean enabled, int level, int markStyle, int numberStyle, int bulletIndex, Color color, int bulletSize) {
        return applyBulletFormatFull(attrTable, docId, -1, enabled, level, markStyle, numberStyle, bulletIndex, null, color, bulletSize);
    }

    public static int applyBulletFormatFull(AttrTable attrTable, int docId, int attrs, boolean enabled, int level, int markStyle, int numberStyle, int bulletIndex, ColorScheme colorScheme, Color color, int bulletSize) {
        // An enabled request with a level outside 0..19 is turned into disabled, the same rule
        // setListLevel applies; a disabled request is never turned on.
        if (enabled && (level < 0 || level >= 20)) {
            enabled = false;
        }
        ShortPairBuffer openBuffer = attrTable.getPairBuffer();
        // Seven keys always, plus -440 when a color is given, go into the buffer and reach the
        // table in the single flushTo call.
        openBuffer.putPair(-445, enabled ? 1 : 0);
        openBuffer.putPair(-444, level);
        openBuffer.putPair(-443, markStyle);
        openBuffer.putPair(-442, numberStyle);
        openBuffer.putPair(-441, bulletIndex);
        if (color != null) {
            openBuffer.putPair(-440, color.getRGB());
        }
        // Same scheme rule as setBulletIndexWithBullet: a handle from addObject only for a
        // non-negative index with a scheme, else -1.
        if (bulletIndex < 0 || colorScheme == null) {
            openBuffer.putPair(193, -1);
        } else {
            openBuffer.putPair(193, attrTable.addObject(colorScheme, 536870986));
        }
        // -439 is the value resolveBulletColor uses as alpha when it is below 255.
        openBuffer.putPair(-439, bulletSize);
        int flushTo = openBuffer.flushTo(docId, attrs);
        // With neither an index nor a color, -440 is removed from the flushed attrs so an RGB set
        // earlier does not remain; getBulletColor can then return null.
        return (bulletIndex == -1 && color == null) ? attrTable.removeAttr(docId, flushTo, -440) : flushTo;
    }

    public static boolean isSameBulletFormat(AttrTable attrTable, int docId, int attrs, int otherDocId, int otherAttrs) {
        // Ten attributes are compared first, stopping at the first mismatch. Float getters are
        // compared with != after their defaults apply, so an unset spacing (1.0) matches an
        // explicit 1.0.
        if (isListEnabled(attrTable, docId, attrs) != isListEnabled(attrTable, otherDocId, otherAttrs) || getListLevel(attrTable, docId, attrs) != getListLevel(attrTable, otherDocId, otherAttrs) || getListMarkStyle(attrTable, docId, attrs) != getListMarkStyle(attrTable, otherDocId, otherAttrs) || getListNumberStyle(attrTable, docId, attrs) != getListNumberStyle(attrTable, otherDocId, otherAttrs) || getBulletIndex(attrTable, docId, attrs) != getBulletIndex(attrTable, otherDocId, otherAttrs) || getBulletSize(attrTable, docId, attrs) != getBulletSize(attrTable, otherDocId, otherAttrs) || getListIndent(attrTable, docId, attrs) != getListIndent(attrTable, otherDocId, otherAttrs) || getListFirstLineIndent(attrTable, docId, attrs) != getListFirstLineIndent(attrTable, otherDocId, otherAttrs) || getListHangingIndent(attrTable, docId, attrs) != getListHangingIndent(attrTable, otherDocId, otherAttrs) || getListSpacing(attrTable, docId, attrs) != getListSpacing(attrTable, otherDocId, otherAttrs)) {
            return false;
        }
        // Colors are resolved with no palette, so each comes from -440 with the -439 alpha
        // applied.
        Color bulletColor = getBulletColor(attrTable, docId, attrs);
        Color bulletColor2 = getBulletColor(attrTable, otherDocId, otherAttrs);
        // Passes only when both colors are null, or both are non-null and equal; one null and one
        // non-null fails the middle clauses before equals is reached. Only then are the two scheme
        // objects compared with brushesEqual.
        if ((bulletColor == null && bulletColor2 == null) || ((bulletColor != null || bulletColor2 == null) && (bulletColor == null || bulletColor2 != null) && bulletColor.equals(bulletColor2))) {
            return AttrStyleApplier.brushesEqual(getBulletObject(attrTable, docId, attrs), getBulletObject(attrTable, otherDocId, otherAttrs));
        }
        return false;
    }

    public static int setListTextIndent(AttrTable attrTable, int docId, int attrs, int value) {
        return attrTable.setAttribute(docId, attrs, -413, value);
    }

    public static int getListTextIndent(AttrTable attrTable, int docId, int attrs) {
        // Returns the raw lookup with no default, as do the text metric getters below.
        return AttrStyleApplier.findAttributeInRange(attrTable, docId, attrs, -413);
    }

    public static int setListTextSpacing(AttrTable attrTable, int docId, int attrs, float value) {
        return attrTable.setFloat(docId, attrs, -412, value);
    }

    public static float getListTextSpacing(AttrTable attrTable, int docId, int attrs) {
        // Unlike getListSpacing, no isValid check is made, so an unset value comes back as
        // whatever readFloatAttribute yields.
        return AttrStyleApplier.readFloatAttribute(attrTable, docId, attrs, -412);
    }

    public static int setListTextOffset(AttrTable attrTable, int docId, int attrs, float value) {
        return attrTable.setFloat(docId, attrs, -411, value);
    }

    public static float getListTextOffset(AttrTable attrTable, int docId, int attrs) {
        return AttrStyleApplier.readFloatAttribute(attrTable, docId, attrs, -411);
    }

    public static int setListTextWidth(AttrTable attrTable, int docId, int attrs, float value) {
        return attrTable.setFloat(docId, attrs, -410, value);
    }

    public static float getListTextWidth(AttrTable attrTable, int docId, int attrs) {
        return AttrStyleApplier.readFloatAttribute(attrTable, docId, attrs, -410);
    }

    public static int setListTextHeight(AttrTable attrTable, int docId, int attrs, float value) {
        return attrTable.setFloat(docId, attrs, -409, value);
    }

    public static float getListTextHeight(AttrTable attrTable, int docId, int attrs) {
        return AttrStyleApplier.readFloatAttribute(attrTable, docId, attrs, -409);
    }

    public static int setListTextMatrix(AttrTable attrTable, int docId, int attrs, float[] matrix) {
        // Stores the array as an object attribute under 105 with tag 536870968; getListTextMatrix
        // reads it back with the same key and tag and casts it to float[].
        return attrTable.setObjectAttribute(docId, attrs, 105, matrix, 536870968);
    }

    public static float[] getListTextMatrix(AttrTable attrTable, int docId, int attrs) {
        return (float[]) AttrStyleApplier.findObjectAttribute(attrTable, docId, attrs, 105, 536870968);
    }

    public static int setListTextAscent(AttrTable attrTable, int docId, int attrs, float value) {
        return attrTable.setFloat(docId, attrs, -408, value);
    }

    public static float getListTextAscent(AttrTable attrTable, int docId, int attrs) {
        return AttrStyleApplier.readFloatAttribute(attrTable, docId, attrs, -408);
    }

    public static int setListTextDescent(AttrTable attrTable, int docId, int attrs, float value) {
        return attrTable.setFloat(docId, attrs, -407, value);
    }

    public static float getListTextDescent(AttrTable attrTable, int docId, int attrs) {
        return AttrStyleApplier.readFloatAttribute(attrTable, docId, attrs, -407);
    }

    public static int applyListTextMetrics(AttrTable attrTable, int docId, int attrs, boolean enabled, int textIndent, float spacing, float offset, float width, float height, float[] matrix, float ascent, float descent, int bulletIndex, ColorScheme colorScheme, Color color, int bulletSize) {
        int pairCount = 10;
        if (matrix != null) {
            pairCount = 10 + 1;
        }
        if (bulletIndex == -1 && color != null) {
            pairCount++;
        }
        ShortPairBuffer openBuffer = attrTable.getPairBuffer();
        // Writes -445 straight from enabled, with no level check, unlike applyBulletFormatFull.
        openBuffer.putPair(-445, enabled ? 1 : 0);
        openBuffer.putPair(-413, textIndent);
        openBuffer.putFloat(-412, spacing);
        openBuffer.putFloat(-411, offset);
        openBuffer.putFloat(-410, width);
        openBuffer.putFloat(-409, height);
        // A null matrix puts no pair under 105 in this batch.
        if (matrix != null) {
            openBuffer.putObject(105, matrix, 536870968);
        }
        openBuffer.putFloat(-408, ascent);
        openBuffer.putFloat(-407, descent);
        // Bullet keys follow the same rules as applyBulletFormatFull, including removing -440
        // after the flush when the index is -1 and no color is given.
        openBuffer.putPair(-441, bulletIndex);
        if (color != null) {
            openBuffer.putPair(-440, color.getRGB());
        }
        if (bulletIndex < 0 || colorScheme == null) {
            openBuffer.putPair(193, -1);
        } else {
            openBuffer.putPair(193, attrTable.addObject(colorScheme, 536870986));
        }
        openBuffer.putPair(-439, bulletSize);
        int flushTo = openBuffer.flushTo(docId, attrs);
        return (bulletIndex == -1 && color == null) ? attrTable.removeAttr(docId, flushTo, -440) : flushTo;
    }

    public static int adjustBulletColorForText(AttrTable attrTable, int docId, int attrs, ColorPalette colorPalette, int[] themeColors) {
        int result = attrs;
        // Leaves attrs unchanged when no color resolves or the index is outside 0..7, so only
        // palette-indexed bullets are rewritten.
        if (resolveBulletColor(attrTable, docId, attrs, colorPalette, 0, themeColors) == null) {
            return result;
        }
        int bulletIndex = getBulletIndex(attrTable, docId, attrs);
        if (bulletIndex < 0 || bulletIndex > 7) {
            return result;
        }
        ColorScheme bulletObject = getBulletObject(attrTable, docId, attrs);
        // Takes the palette color for the index, passes it through the scheme's applyColor with 0
        // when a scheme exists, and writes it with setBulletColor, which stores the RGB under -440
        // and sets -441 and 193 to -1; later resolves then read -440 instead of the palette.
        return setBulletColor(attrTable, docId, attrs, bulletObject != null ? bulletObject.applyColor(colorPalette.getMappedColor(themeColors, bulletIndex), 0) : colorPalette.getMappedColor(themeColors, bulletIndex));
    }

    public static int setListAlignment(AttrTable attrTable, int docId, int attrs, int value) {
        return attrTable.setAttribute(docId, attrs, -564, value);
    }

    public static int getListAlignment(AttrTable attrTable, int docId, int attrs) {
        // An invalid lookup gives -1; getListNumberAlignment uses 7 instead.
        int findAttributeInRange = AttrStyleApplier.findAttributeInRange(attrTable, docId, attrs, -564);
        if (DoorsUtil.isValid(findAttributeInRange)) {
            return findAttributeInRange;
        }
        return -1;
    }

    public static int setListNumberAlignment(AttrTable attrTable, int docId, int attrs, int value) {
        return attrTable.setAttribute(docId, attrs, -572, value);
    }

    public static int getListNumberAlignment(AttrTable attrTable, int docId, int attrs) {
        int findAttributeInRange = AttrStyleApplier.findAttributeInRange(attrTable, docId, attrs, -572);
        if (DoorsUtil.isValid(findAttributeInRange)) {
            return findAttributeInRange;
        }
        return 7;
    }

    public static float getListLeftMargin(AttrTable attrTable, int docId, int attrs) {
        // This and the other five margin and spacing getters below fall back to 0.0 for an invalid
        // lookup.
        float readFloatAttribute = AttrStyleApplier.readFloatAttribute(attrTable, docId, attrs, -568);
        if (DoorsUtil.isValid(readFloatAttribute)) {
            return readFloatAttribute;
        }
        return 0.0f;
    }

    public static int setListLeftMargin(AttrTable attrTable, int docId, int attrs, float value) {
        return attrTable.setFloat(docId, attrs, -568, value);
    }

    public static float getListRightMargin(AttrTable attrTable, int docId, int attrs) {
        float readFloatAttribute = AttrStyleApplier.readFloatAttribute(attrTable, docId, attrs, -569);
        if (DoorsUtil.isValid(readFloatAttribute)) {
            return readFloatAttribute;
        }
        return 0.0f;
    }

    public static int setListRightMargin(AttrTable attrTable, int docId, int attrs, float value) {
        return attrTable.setFloat(docId, attrs, -569, value);
    }

    public static float getListTopMargin(AttrTable attrTable, int docId, int attrs) {
        float readFloatAttribute = AttrStyleApplier.readFloatAttribute(attrTable, docId, attrs, -570);
        if (DoorsUtil.isValid(readFloatAttribute)) {
            return readFloatAttribute;
        }
        return 0.0f;
    }

    public static int setListTopMargin(AttrTable attrTable, int docId, int attrs, float value) {
        return attrTable.setFloat(docId, attrs, -570, value);
    }

    public static float getListBottomMargin(AttrTable attrTable, int docId, int attrs) {
        float readFloatAttribute = AttrStyleApplier.readFloatAttribute(attrTable, docId, attrs, -571);
        if (DoorsUtil.isValid(readFloatAttribute)) {
            return readFloatAttribute;
        }
        return 0.0f;
    }

    public static int setListBottomMargin(AttrTable attrTable, int docId, int attrs, float value) {
        return attrTable.setFloat(docId, attrs, -571, value);
    }

    public static float getListSpacingBefore(AttrTable attrTable, int docId, int attrs) {
        float readFloatAttribute = AttrStyleApplier.readFloatAttribute(attrTable, docId, attrs, -565);
        if (DoorsUtil.isValid(readFloatAttribute)) {
            return readFloatAttribute;
        }
        return 0.0f;
    }

    public static int setListSpacingBefore(AttrTable attrTable, int docId, int attrs, float value) {
        return attrTable.setFloat(docId, attrs, -565, value);
    }

    public static float getListSpacingAfter(AttrTable attrTable, int docId, int attrs) {
        float readFloatAttribute = AttrStyleApplier.readFloatAttribute(attrTable, docId, attrs, -566);
        if (DoorsUtil.isValid(readFloatAttribute)) {
            return readFloatAttribute;
        }
        return 0.0f;
    }

    public static int setListSpacingAfter(AttrTable attrTable, int docId, int attrs, float value) {
        return attrTable.setFloat(docId, attrs, -566, value);
    }

    public static float getListLineSpacing(AttrTable attrTable, int docId, int attrs) {
        float readFloatAttribute = AttrStyleApplier.readFloatAttribute(attrTable, docId, attrs, -567);
        if (DoorsUtil.isValid(readFloatAttribute)) {
            return readFloatAttribute;
        }
        return 0.0f;
    }

    public static int setListLineSpacing(AttrTable attrTable, int docId, int attrs, float value) {
        return attrTable.setFloat(docId, attrs, -567, value);
    }

    public static int applyListLayout(AttrTable attrTable, int docId, int attrs, int alignment, int numberAlignment, float leftMargin, float rightMargin, float topMargin, float bottomMargin, float spacingBefore, float spacingAfter, float lineSpacing, int bulletIndex, ColorScheme colorScheme, Color color, int bulletSize) {
        ShortPairBuffer openBuffer = attrTable.getPairBuffer();
        // Always writes 0 under -445, the key isListEnabled reads, whatever the arguments are.
        openBuffer.putPair(-445, 0);
        openBuffer.putPair(-564, alignment);
        openBuffer.putPair(-572, numberAlignment);
        // margins are only stored for alignment mode 1
        if (alignment == 1) {
            openBuffer.putFloat(-568, leftMargin);
            openBuffer.putFloat(-569, rightMargin);
            openBuffer.putFloat(-570, topMargin);
            openBuffer.putFloat(-571, bottomMargin);
        }
        // Spacing before, spacing after and line spacing are written for every alignment, unlike
        // the four margins.
        openBuffer.putFloat(-565, spacingBefore);
        openBuffer.putFloat(-566, spacingAfter);
        openBuffer.putFloat(-567, lineSpacing);
        openBuffer.putPair(-439, bulletSize);
        // Bullet keys follow the same rules as applyBulletFormatFull, with -439 queued before the
        // index here.
        openBuffer.putPair(-441, bulletIndex);
        if (color != null) {
            openBuffer.putPair(-440, color.getRGB());
        }
        if (bulletIndex < 0 || colorScheme == null) {
            openBuffer.putPair(193, -1);
        } else {
            openBuffer.putPair(193, attrTable.addObject(colorScheme, 536870986));
        }
        int flushTo = openBuffer.flushTo(docId, attrs);
        return (bulletIndex == -1 && color == null) ? attrTable.removeAttr(docId, flushTo, -440) : flushTo;
    }

    public static int getCellBulletType(CellFormat cellFormat, CellRef cell, CellRef endCell) {
        int value;
        // A null endCell reads the single cell; otherwise the value is read across the range to
        // endCell. Any result of 0 or below returns 0.
        if (endCell == null) {
            value = cellFormat.getAttrValueOf(cell, -511);
        } else {
            value = cellFormat.getAttrValueBetween(cell, endCell, -511);
        }
        return value > 0 ? value : 0;
    }

    public static int getCellBulletTypeOfRange(CellFormat cellFormat, short[] path, short[] endPath) {
        int value;
        // Same clamp to 0 as getCellBulletType, using path arrays; a non-null endPath reads
        // through getAttrValueWithFallback.
        if (endPath == null) {
            value = cellFormat.getAttrValue(path, -511);
        } else {
            value = cellFormat.getAttrValueWithFallback(path, endPath, -511);
        }
        return value > 0 ? value : 0;
    }

    public static int getCellBulletTypeOf(CellFormat cellFormat, short[] path) {
        int value = cellFormat.getAttrValue(path, -511);
        return value > 0 ? value : 0;
    }

    public static void setCellBulletType(AttributeSet2 set, int value) {
        StyleUtil.putAttrOnto(set, -511, value);
    }

    public static Color getCellBulletColor(CellFormat cellFormat, CellRef cell, CellRef endCell) {
        int value;
        if (endCell == null) {
            value = cellFormat.getAttrValueOf(cell, -512);
        } else {
            value = cellFormat.getAttrValueBetween(cell, endCell, -512);
        }
        // Only -2147483647 maps to null; any other int, Integer.MIN_VALUE included, becomes a
        // Color.
        if (value == -2147483647) {
            return null;
        }
        return ColorUtil.getColor(value);
    }

    public static void setCellBulletColor(AttributeSet2 set, Color color) {
        // -2147483647 marks an unset color
        if (color == null) {
            StyleUtil.putAttrOnto(set, -512, -2147483647);
            return;
        }
        // Stores getRGB, so the alpha byte is kept along with the color.
        StyleUtil.putAttrOnto(set, -512, color.getRGB());
    }

    public static int getCellBulletIndex(CellFormat cellFormat, CellRef cell) {
        int value = cellFormat.getAttrValueOf(cell, -613);
        // Integer.MIN_VALUE means unset and becomes -1; other values, negatives included, pass
        // through.
        return value != Integer.MIN_VALUE ? value : -1;
    }

    public static ColorScheme getCellBulletScheme(CellFormat cellFormat, CellRef cell) {
        return cellFormat.getBulletScheme(cell);
    }

    public static void setCellBulletIndex(AttributeSet2 set, int bulletIndex, ColorScheme colorScheme) {
        StyleUtil.putAttrOnto(set, -613, bulletIndex);
        // The scheme is added to the attr table of the active document found through AppContext2,
        // and its handle goes under 199; otherwise 199 gets -1, like 193 for paragraphs.
        if (bulletIndex >= 0 && colorScheme != null) {
            StyleUtil.putAttrOnto(set, 199, AppContext2.findContext(null).getActiveDocument().getAttrTable().addObject(colorScheme, 536870986));
        } else {
            StyleUtil.putAttrOnto(set, 199, -1);
        }
    }

    public static float getCellListLeftIndent(CellFormat cellFormat, CellRef cell, CellRef endCell) {
        float value;
        if (endCell == null) {
            value = cellFormat.getAttrValueOf(cell, -513);
        } else {
            value = cellFormat.getAttrValueBetween(cell, endCell, -513);
        }
        // The int lookup is widened to float, and floats just below 2^31 in size are 128 apart, so
        // the literal equals -2147483648.0F; Integer.MIN_VALUE and the -2147483647 marker both
        // compare equal and read as 0.
        if (value == -2.1474836E09F) {
            return 0.0F;
        }
        // Stored values are thousandths: 1250 reads as 1.25.
        return value / 1000.0F;
    }

    public static void setCellListLeftIndent(AttributeSet2 set, float value) {
        // value * 10000 / 10 is value * 1000, cut toward zero by the cast: 1.25 stores 1250, while
        // 0.0015 stores 1 and reads back as 0.001.
        StyleUtil.putAttrOnto(set, -513, (int) (value * 10000.0F / 10.0F));
    }

    public static float getCellListRightIndent(CellFormat cellFormat, CellRef cell, CellRef endCell) {
        float value;
        if (endCell == null) {
            value = cellFormat.getAttrValueOf(cell, -514);
        } else {
            value = cellFormat.getAttrValueBetween(cell, endCell, -514);
        }
        // Same marker check and thousandths scaling as getCellListLeftIndent.
        if (value == -2.1474836E09F) {
            return 0.0F;
        }
        return value / 1000.0F;
    }

    public static void setCellListRightIndent(AttributeSet2 set, float value) {
        // Same thousandths encoding as setCellListLeftIndent, so a round trip loses anything below
        // 0.001.
        StyleUtil.putAttrOnto(set, -514, (int) (value * 10000.0F / 10.0F));
    }

    public static float getCellListFirstIndent(CellFormat cellFormat, CellRef cell, CellRef endCell) {
        float value;
        if (endCell == null) {
            value = cellFormat.getAttrValueOf(cell, -515);
        } else {
            value = cellFormat.getAttrValueBetween(cell, endCell, -515);
        }
        if (value == -2.1474836E09F) {
            return 0.0F;
        }
        return value / 1000.0F;
    }

    public static void setCellListFirstIndent(AttributeSet2 set, float value) {
        StyleUtil.putAttrOnto(set, -515, (int) (value * 10000.0F / 10.0F));
    }

    public static float getCellListSpaceBefore(CellFormat cellFormat, CellRef cell, CellRef endCell) {
        float value;
        if (endCell == null) {
            value = cellFormat.getAttrValueOf(cell, -516);
        } else {
            value = cellFormat.getAttrValueBetween(cell, endCell, -516);
        }
        // Same marker check as the indent getters; a missing value reads as 0.0.
        if (value == -2.1474836E09F) {
            return 0.0F;
        }
        return value / 1000.0F;
    }

    public static void setCellListSpaceBefore(AttributeSet2 set, float value) {
        StyleUtil.putAttrOnto(set, -516, (int) (value * 10000.0F / 10.0F));
    }

    public static float getCellListSpaceAfter(CellFormat cellFormat, CellRef cell, CellRef endCell) {
        float value;
        if (endCell == null) {
            value = cellFormat.getAttrValueOf(cell, -517);
        } else {
            value = cellFormat.getAttrValueBetween(cell, endCell, -517);
        }
        // Same marker check and division by 1000 as getCellListSpaceBefore.
        if (value == -2.1474836E09F) {
            return 0.0F;
        }
        return value / 1000.0F;
    }

    public static void setCellListSpaceAfter(AttributeSet2 set, float value) {
        StyleUtil.putAttrOnto(set, -517, (int) (value * 10000.0F / 10.0F));
    }

    public static int getCellListAlignment(CellFormat cellFormat, CellRef cell, CellRef endCell) {
        int value;
        if (endCell == null) {
            value = cellFormat.getAttrValueOf(cell, -598);
        } else {
            value = cellFormat.getAttrValueBetween(cell, endCell, -598);
        }
        // Unlike the float getters, any value of 0 or below becomes 0, so no separate marker check
        // is needed.
        return value > 0 ? value : 0;
    }

    public static void setCellListAlignment(AttributeSet2 set, int value) {
        StyleUtil.putAttrOnto(set, -598, value);
    }

    public static float getCellListLeftMargin(CellFormat cellFormat, CellRef cell, CellRef endCell) {
        float value;
        if (endCell == null) {
            value = cellFormat.getAttrValueOf(cell, -601);
        } else {
            value = cellFormat.getAttrValueBetween(cell, endCell, -601);
        }
        // Same widened marker check and division by 1000 as getCellListLeftIndent.
        if (value == -2.1474836E09F) {
            return 0.0F;
        }
        return value / 1000.0F;
    }

    public static void setCellListLeftMargin(AttributeSet2 set, float value) {
        StyleUtil.putAttrOnto(set, -601, (int) (value * 10000.0F / 10.0F));
    }

    public static float getCellListRightMargin(CellFormat cellFormat, CellRef cell, CellRef endCell) {
        float value;
        if (endCell == null) {
            value = cellFormat.getAttrValueOf(cell, -602);
        } else {
            value = cellFormat.getAttrValueBetween(cell, endCell, -602);
        }
        // Same rule as getCellListLeftMargin, under key -602.
        if (value == -2.1474836E09F) {
            return 0.0F;
        }
        return value / 1000.0F;
    }

    public static void setCellListRightMargin(AttributeSet2 set, float value) {
        StyleUtil.putAttrOnto(set, -602, (int) (value * 10000.0F / 10.0F));
    }

    public static float getCellListTopMargin(CellFormat cellFormat, CellRef cell, CellRef endCell) {
        float value;
        if (endCell == null) {
            value = cellFormat.getAttrValueOf(cell, -603);
        } else {
            value = cellFormat.getAttrValueBetween(cell, endCell, -603);
        }
        // Same rule as getCellListLeftMargin, under key -603.
        if (value == -2.1474836E09F) {
            return 0.0F;
        }
        return value / 1000.0F;
    }

    public static void setCellListTopMargin(AttributeSet2 set, float value) {
        StyleUtil.putAttrOnto(set, -603, (int) (value * 10000.0F / 10.0F));
    }

    public static float getCellListBottomMargin(CellFormat cellFormat, CellRef cell, CellRef endCell) {
        float value;
        if (endCell == null) {
            value = cellFormat.getAttrValueOf(cell, -604);
        } else {
            value = cellFormat.getAttrValueBetween(cell, endCell, -604);
        }
        // Same rule as getCellListLeftMargin, under key -604.
        if (value == -2.1474836E09F) {
            return 0.0F;
        }
        return value / 1000.0F;
    }

    /**
     * Same truncating thousandths encoding as setCellListLeftIndent, read back by
     * getCellListBottomMargin.
     */
    public static void setCellListBottomMargin(AttributeSet2 set, float value) {
        StyleUtil.putAttrOnto(set, -604, (int) (value * 10000.0F / 10.0F));
    }
}
