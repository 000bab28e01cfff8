/*
 * Holds one run of character formatting: font names for three scripts, sizes, styles, colours,
 * underline, effect switches, scale, spacing, position and kerning. Each value has a boolean flag
 * that records whether it was set explicitly. reset() writes "unset" sentinels: empty names, -1
 * for most numbers, 1 for the three-state effect bytes and -2 for shapeStyle. markSetFields then
 * raises flags only for values that differ from those sentinels, so reset should run before values
 * are filled. The FontAttributes apply* and set*Mode methods write a value and raise its flag
 * together; most plain setters write the value only. clearDifferences keeps only the values this
 * style shares with another, and cloneWithSetFields copies just the flagged values into a freshly
 * reset clone.
 */
package app.chart.style2;

import app.align.StyleAttributes;
import app.props.ColorScheme;
import emo.commonkit.font.FontFileParseKit;
import emo.ebeans.UIConstants;
import app.text.attrs.FontAttributes;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;

public class CharacterStyle implements Cloneable, FontAttributes {
    /**
     * Static, so one value is shared by every instance: setApplyOnSet called on any object changes
     * it for all of them. The shown code reads it only through isApplyOnSet.
     */
    public static boolean applyOnSet = true;

    /**
     * Default size and the three script font names below are used only by createDefault and
     * createDefaults; the names come from UIConstants.
     */
    public static final int DEFAULT_FONT_SIZE = 12;
    public static final String DEFAULT_LATIN_FONT = UIConstants.LATIN_FONT_NAME;
    public static final String DEFAULT_ASIAN_FONT = UIConstants.ASIAN_FONT_NAME;
    public static final String DEFAULT_ARAB_FONT = UIConstants.ARAB_FONT_NAME;
    /**
     * Free-form name that reset, equals and clearDifferences ignore, so it survives
     * cloneWithSetFields unchanged from the shallow clone.
     */
    private String styleName;
    /**
     * An empty string means "unset" after reset or clearDifferences, and setComplexFontName maps
     * null to empty, but a style built without reset starts with null here.
     */
    private String complexFontName;
    private boolean complexFontSet;
    /**
     * When it is non-null and non-empty, getDisplayFontName returns it instead of falling back to
     * the Latin or Asian name; reset, equals and clone-with-flags leave it alone.
     */
    private String displayFontName;//支持直接设置字体名
    private String latinFontName;
    private boolean latinFontSet;
    /**
     * Only read and written through its own accessors; it is not compared by equals and is not
     * cleared by reset.
     */
    private boolean locked;
    private String asiaFontName;
    private boolean asiaFontSet;
    /**
     * Byte style code for complex-script text, where -1 means unset; setComplexFontStyleInt
     * truncates an int into this byte.
     */
    private byte complexFontStyle;
    private boolean complexFontStyleSet;
    private float complexFontSize;
    private boolean complexFontSizeSet;
    private byte fontStyle;
    private boolean fontStyleSet;
    /**
     * pendingA and pendingB are changed only by their own setters and by setAllFlags, and
     * hasAnyFlag does not look at either of them.
     */
    private boolean pendingA;
    private boolean pendingB;

    /**
     * -1 means unset. The float is narrowed to int by getFontSizeInt, which truncates a value such
     * as 10.5 to 10.
     */
    private float fontSize;
    private boolean fontSizeSet;
    private Color foreground;
    private boolean foregroundSet;
    /**
     * True means the colour is automatic and the stored Color is ignored by clearDifferences. When
     * this is false and the colour is null, getForegroundValue fills in a window font colour.
     */
    private boolean foregroundAuto;
    /**
     * -1 means no scheme colour. clearDifferences merges the index only when both styles hold a
     * value from 0 to 11.
     */
    private int fontSchemeIdx = -1;
    /**
     * Travels with fontSchemeIdx through setFontSchemeAndExtra and is compared with equalSchemes;
     * a clone shares the same object.
     */
    private ColorScheme fontExtra = null;
    private boolean fontSchemeSet;
    private boolean fontSchemeAuto;


    /**
     * After reset, -2 means unset, while createDefault stores -1, so sentinel checks in
     * markSetFields and clearDifferences test for -2 and not -1.
     */
    private int shapeStyle = -1;
    private boolean shapeStyleSet;
    /**
     * -1 means unset; any other integer is an underline kind written by setUnderlineType or
     * applyUnderlineType.
     */
    private int underlineType = -1;
    private boolean underlineTypeSet;
    private Color underlineColor;
    private boolean underlineColorSet;
    private boolean underlineColorAuto;


    /**
     * Works like fontSchemeIdx, but for the line colour: -1 is unset, and clearDifferences merges
     * it only for 0..11. reset does not touch lineSchemeAuto.
     */
    private int lineSchemeIdx = -1;
    private ColorScheme lineExtra = null;
    private boolean lineSchemeSet;
    private boolean lineSchemeAuto;
    /**
     * -1 means unset. applyDot writes 1 or 0, unlike the 2-or-0 convention used by the effect
     * bytes below.
     */
    private int dot = -1;
    private boolean dotSet;

    /**
     * The effect bytes from here to hidden share one convention: 1 is unset (written by reset), 0
     * is off and 2 is on (written by the set*Mode methods).
     */
    private byte strikeThrough;
    private boolean strikeThroughSet;
    private byte doubleStrike;
    private boolean doubleStrikeSet;
    private byte superScript;
    private boolean superScriptSet;
    private byte subScript;
    private boolean subScriptSet;
    private byte fontShadow;
    private boolean fontShadowSet;
    private byte outline;
    private boolean outlineSet;
    private byte emboss;
    private boolean embossSet;
    private byte engrave;
    private boolean engraveSet;
    private byte smallcaps;
    private boolean smallcapsSet;
    private byte allcaps;
    private boolean allcapsSet;
    private byte hidden;
    private boolean hiddenSet;

    /**
     * The initializer gives 0, and reset writes 1 as its unset value. Its flag spacingModeSet is
     * outside setAllFlags and hasAnyFlag.
     */
    private byte spacingMode = 0;
    private boolean spacingModeSet;
    /**
     * -1 means unset; createDefault stores 1.
     */
    private float characterScale;
    private boolean characterScaleSet;
    /**
     * reset leaves this value alone, and its unset state is carried by spacingUnit = -1.
     * clearDifferences clears the pair together to 0.0 and -1.
     */
    private float characterSpacing;
    private boolean characterSpacingSet;
    private int spacingUnit;
    private boolean spacingUnitSet;
    /**
     * Paired with positionUnit in the same way that characterSpacing is paired with spacingUnit;
     * reset leaves the value as it is.
     */
    private float characterPosition;
    private boolean characterPositionSet;
    private int positionUnit;
    private boolean positionUnitSet;
    /**
     * -1 means unset; createDefault stores 0.
     */
    private float kerning;
    private boolean kerningSet;
    /**
     * Follows the effect convention: 1 is unset, 0 is off and 2 is on (applySnapToGrid).
     */
    private int snapToGrid;
    private boolean snapToGridSet;

    /**
     * Only reachable through setTheme and getTheme; clone shares the reference and reset leaves
     * it.
     */
    private StyleAttributes theme;

    /**
     * Without reset, fields keep Java defaults such as null names, 0 styles and false auto flags,
     * plus the field initializers; every flag is then cleared.
     */
    public CharacterStyle() {
        this(false, false);
    }

    public CharacterStyle(boolean reset) {
        this(reset, false);
    }

    /**
     * reset does not touch flags, so the order of these two steps does not change the result. With
     * markAllSet true every flag handled by setAllFlags is raised, whatever the values are.
     */
    public CharacterStyle(boolean reset, boolean markAllSet) {
        if (reset) {
            this.reset();
        }
        this.setAllFlags(markAllSet);
    }

    /**
     * Writes the "unset" sentinel into every value that markSetFields and clearDifferences test.
     * It leaves flags, styleName, displayFontName, locked, theme, characterSpacing,
     * characterPosition and lineSchemeAuto as they are.
     */
    public void reset() {
        latinFontName = "";
        asiaFontName = "";
        complexFontName = "";

        this.fontStyle = -1;
        this.fontSize = -1;
        this.complexFontStyle = -1;
        this.complexFontSize = -1;
        this.foreground = null;
        // The auto flags are raised so that foreground, font scheme and underline colour count as
        // unset; markSetFields tests these flags and not the colour objects.
        this.foregroundAuto = true;
        this.fontSchemeIdx = -1;
        this.fontExtra = null;
        this.fontSchemeAuto = true;
        this.underlineType = -1;
        this.underlineColor = null;
        this.lineSchemeIdx = -1;
        this.lineExtra = null;
        this.underlineColorAuto = true;

        // 1 is the unset value for the three-state effect bytes, distinct from 0 (explicit off)
        // and 2 (on).
        this.strikeThrough = 1;
        this.doubleStrike = 1;
        this.superScript = 1;
        this.subScript = 1;
        this.fontShadow = 1;
        this.outline = 1;
        this.emboss = 1;
        this.engrave = 1;
        this.smallcaps = 1;
        this.allcaps = 1;
        this.hidden = 1;

        characterScale = -1;
        spacingUnit = -1;
        positionUnit = -1;
        dot = -1;
        kerning = -1;
        this.snapToGrid = 1;
        spacingMode = 1;
        // -2, not -1, so that createDefault's shapeStyle of -1 still counts as a filled value.
        shapeStyle = -2;
    }

    /**
     * 对已有取值的属性设置标志位
     *
     * @param on
     */
    public void markSetFields(boolean on) {
        // For each attribute whose value differs from its reset sentinel, this writes on into its
        // flag; attributes still at their sentinel keep the flag they had. For example, after
        // reset and setUnderlineType(3), markSetFields(true) raises only underlineTypeSet, and
        // markSetFields(false) clears only that flag.
        if (!"".equals(latinFontName)) {
            latinFontSet = on;
        }

        if (!"".equals(asiaFontName)) {
            asiaFontSet = on;
        }

        if (!"".equals(complexFontName)) {
            complexFontSet = on;
        }

        if (this.fontStyle != -1) {
            this.fontStyleSet = on;
        }
        if (this.fontSize != -1) {
            this.fontSizeSet = on;
        }
        if (this.complexFontStyle != -1) {
            this.complexFontStyleSet = on;
        }
        if (this.complexFontSize != -1) {
            this.complexFontSizeSet = on;
        }
        // An automatic-off colour counts as filled even when the Color itself is null.
        if (this.foregroundAuto == false) {
            this.foregroundSet = on;
        }
        if (this.fontSchemeAuto == false) {
            this.fontSchemeSet = on;
        }
        // Tests against -2 because that is reset's sentinel for shapeStyle.
        if (this.shapeStyle != -2) {
            this.shapeStyleSet = on;
        }
        if (this.underlineType != -1) {
            this.underlineTypeSet = on;
        }
        if (this.underlineColorAuto == false) {
            this.underlineColorSet = on;
        }

        if (this.lineSchemeAuto == false) {
            this.lineSchemeSet = on;
        }

        if (this.strikeThrough != 1) {
            this.dotSet = on;
        }

        if (this.strikeThrough != 1) {
            this.strikeThroughSet = on;
        }
        if (this.doubleStrike != 1) {
            this.doubleStrikeSet = on;
        }
        if (this.superScript != 1) {
            this.superScriptSet = on;
        }
        if (this.subScript != 1) {
            this.subScriptSet = on;
        }
        if (this.fontShadow != 1) {
            this.fontShadowSet = on;
        }
        if (this.outline != 1) {
            this.outlineSet = on;
        }
        if (this.emboss != 1) {
            this.embossSet = on;
        }
        if (this.engrave != 1) {
            this.engraveSet = on;
        }
        if (this.smallcaps != 1) {
            this.smallcapsSet = on;
        }
        if (this.hidden != 1) {
            this.hiddenSet = on;
        }
        if (this.allcaps != 1) {
            this.allcapsSet = on;
        }

        if (this.characterScale != -1) {
            this.characterScaleSet = on;
        }

        // The spacing value and its unit share one test on the unit, so both flags follow
        // spacingUnit: a spacing of 3.0 with unit -1 stays unflagged.
        if (this.spacingUnit != -1) {
            this.characterSpacingSet = on;
            this.spacingUnitSet = on;
        }

        // Position value and position unit are flagged together on the unit test, as with spacing
        // above.
        if (this.positionUnit != -1) {
            this.positionUnitSet = on;
            this.characterPositionSet = on;
        }

        if (this.kerning != -1) {
            this.kerningSet = on;
        }

        if (this.spacingMode != 1) {
            snapToGridSet = on;
        }
    }

    /**
     * 设置或清除所有标志位
     *
     * @param on
     */
    public void setAllFlags(boolean on) {
        // Values are untouched and only flags change. spacingModeSet is not written here, while
        // pendingA and pendingB are.
        this.latinFontSet = on;
        this.asiaFontSet = on;
        this.complexFontSet = on;

        this.fontStyleSet = on;
        this.fontSizeSet = on;
        this.complexFontStyleSet = on;
        this.complexFontSizeSet = on;
        this.foregroundSet = on;
        this.fontSchemeSet = on;
        this.shapeStyleSet = on;
        this.underlineTypeSet = on;
        this.underlineColorSet = on;
        this.lineSchemeSet = on;
        this.dotSet = on;
        this.strikeThroughSet = on;
        this.doubleStrikeSet = on;
        this.superScriptSet = on;
        this.subScriptSet = on;
        this.fontShadowSet = on;
        this.outlineSet = on;
        this.embossSet = on;
        this.engraveSet = on;
        this.smallcapsSet = on;
        this.hiddenSet = on;
        this.allcapsSet = on;
        this.characterScaleSet = on;
        this.characterSpacingSet = on;
        this.characterPositionSet = on;
        this.positionUnitSet = on;
        this.spacingUnitSet = on;
        this.kerningSet = on;
        this.snapToGridSet = on;
        this.pendingA = on;
        this.pendingB = on;
    }

    /**
     * Same as setAllFlags(false); cloneWithSetFields calls it before reset to start from an
     * unflagged copy.
     */
    public void clearAllFlags() {
        setAllFlags(false);
    }


    @Override
    public void markSet() {
        // Flags follow the filled values, whereas markAll below raises every flag in setAllFlags
        // even for attributes still at their sentinel.
        markSetFields(true);
    }

    public void markAll() {
        setAllFlags(true);
    }

    /**
     * 是否有设置属性标志位
     *
     * @return
     */
    @Override
    public boolean hasAnyFlag() {
        // Ors the attribute flags only. A style whose only raised flags are pendingA, pendingB or
        // spacingModeSet returns false.
        return this.latinFontSet || this.asiaFontSet || this.complexFontSet
                || this.fontStyleSet || this.complexFontStyleSet || this.complexFontSizeSet
                || this.fontSizeSet || this.foregroundSet || this.underlineTypeSet
                || this.underlineColorSet || this.dotSet || this.strikeThroughSet
                || this.doubleStrikeSet || this.superScriptSet || this.subScriptSet
                || this.fontShadowSet || this.outlineSet || this.embossSet
                || this.engraveSet || this.smallcapsSet || this.hiddenSet
                || this.allcapsSet || this.characterScaleSet || this.spacingUnitSet
                || this.characterSpacingSet || this.positionUnitSet || this.characterPositionSet
                || this.kerningSet || this.snapToGridSet || this.fontSchemeSet
                || this.lineSchemeSet || this.shapeStyleSet;
    }

    @Override
    public boolean equals(Object paramObj) {
        // Compares values and the four auto flags, never the *Set flags, so two styles with the
        // same values but different flags are equal. characterSpacing, characterPosition,
        // styleName, displayFontName, locked and theme do not take part, and float sizes are
        // compared with ==.
        if (paramObj instanceof CharacterStyle) {
            CharacterStyle localCharStyle = (CharacterStyle) paramObj;
            return ((this.fontStyle == localCharStyle.fontStyle)
                    && (this.fontSize == localCharStyle.fontSize)
                    && (this.complexFontSize == localCharStyle.complexFontSize)
                    && (this.complexFontStyle == localCharStyle.complexFontStyle)
                    && (this.underlineType == localCharStyle.underlineType)
                    && (this.dot == localCharStyle.dot)
                    && (this.kerning == localCharStyle.kerning)
                    && (this.strikeThrough == localCharStyle.strikeThrough)
                    && (this.doubleStrike == localCharStyle.doubleStrike)
                    && (this.superScript == localCharStyle.superScript)
                    && (this.subScript == localCharStyle.subScript)
                    && (this.fontShadow == localCharStyle.fontShadow)
                    && (this.outline == localCharStyle.outline)
                    && (this.emboss == localCharStyle.emboss)
                    && (this.engrave == localCharStyle.engrave)
                    && (this.smallcaps == localCharStyle.smallcaps)
                    && (this.allcaps == localCharStyle.allcaps)
                    && (this.hidden == localCharStyle.hidden)
                    && (this.characterScale == localCharStyle.characterScale)
                    && (this.spacingUnit == localCharStyle.spacingUnit)
                    && (this.positionUnit == localCharStyle.positionUnit)
                    && (this.snapToGrid == localCharStyle.snapToGrid)
                    && (this.spacingMode == localCharStyle.spacingMode)
                    && (this.fontSchemeIdx == localCharStyle.fontSchemeIdx)
                    && (this.fontSchemeAuto == localCharStyle.fontSchemeAuto)
                    && (this.lineSchemeIdx == localCharStyle.lineSchemeIdx)
                    && (this.lineSchemeAuto == localCharStyle.lineSchemeAuto)
                    && (this.shapeStyle == localCharStyle.shapeStyle))
                    && equalStrings(latinFontName, localCharStyle.latinFontName)
                    && equalColors(foreground, localCharStyle.foreground)
                    && foregroundAuto == localCharStyle.foregroundAuto
                    && equalSchemes(fontExtra, localCharStyle.fontExtra)
                    && equalColors(underlineColor, localCharStyle.underlineColor)
                    && underlineColorAuto == localCharStyle.underlineColorAuto
                    && equalSchemes(lineExtra, localCharStyle.lineExtra)
                    && equalStrings(asiaFontName, localCharStyle.asiaFontName)
                    && equalStrings(complexFontName, localCharStyle.complexFontName);
        }

        // Any object that is not a CharacterStyle, including null, is unequal.
        return false;
    }

    /**
     * 清除与另一ss有差别的domain
     *
     * @param otherStyle
     */
    public void clearDifferences(CharacterStyle otherStyle) {
        // Narrows this style to the values it shares with otherStyle: each attribute that this
        // style has filled is turned back to its unset sentinel when the other differs, and
        // attributes already unset stay unset. For example, this fontSize 12 against 14 becomes
        // -1, while 12 against 12 stays 12. The name comparisons call equals on this style's
        // names, so those must not be null.
        String data1 = this.getAsiaFontName();
        String data2 = otherStyle.getAsiaFontName();
        if (!data1.equals("") && !data1.equals(data2)) {
            this.setAsiaFontName("");
        }
        data1 = this.getLatinFontName();
        data2 = otherStyle.getLatinFontName();
        if (!data1.equals("") && !data1.equals(data2)) {
            this.setLatinFontName("");
        }
        data1 = this.getComplexFontName();
        data2 = otherStyle.getComplexFontName();
        if (!data1.equals("") && !data1.equals(data2)) {
            this.setComplexFontName("");
        }

        float fontSize1 = this.getFontSize();
        float fontSize2 = otherStyle.getFontSize();
        if ((fontSize1 != -1) && (fontSize1 != fontSize2)) {
            // applyFontSizeInt raises fontSizeSet even though the value written is the -1
            // sentinel; the complex-size step below does the same through applyComplexFontSizeInt.
            this.applyFontSizeInt(-1);
        }
        fontSize1 = this.getComplexFontSize();
        fontSize2 = otherStyle.getComplexFontSize();
        if ((fontSize1 != -1) && (fontSize1 != fontSize2)) {
            this.applyComplexFontSizeInt(-1);
        }
        byte data3 = this.getFontStyle();
        byte data4 = otherStyle.getFontStyle();
        if ((data3 != -1) && (data3 != data4)) {
            this.setFontStyle((byte) -1);
        }
        data3 = this.getComplexFontStyle();
        data4 = otherStyle.getComplexFontStyle();
        if ((data3 != -1) && (data3 != data4)) {
            this.setComplexFontStyle((byte) -1);
        }
        Color data5 = getForeground();
        Color data6 = otherStyle.getForeground();
        // An automatic colour in otherStyle makes this one automatic first, which skips the next
        // block and keeps the old Color object behind the auto flag.
        if (otherStyle.isForegroundAuto()) {
            this.setForegroundAuto(true);
        }
        // When both colours are manual, a null against a non-null colour, or two unequal colours,
        // resets this one to null and automatic.
        if (!this.isForegroundAuto()) {
            if (data5 != null) {
                if (!data5.equals(data6)) {
                    this.setForeground(null);
                    this.setForegroundAuto(true);
                }
            } else if (data5 == null && data6 != null) {
                this.setForeground(null);
                this.setForegroundAuto(true);
            }
        }
        int data7 = this.getFontSchemeIdx();
        int data8 = otherStyle.getFontSchemeIdx();
        // The scheme index is merged only when both sides lie in 0..11; otherwise this side is
        // left as it is, so this=3 against other=-1 stays 3. Equal indices with equal extras keep
        // the value, take the other's extra reference and mark the scheme manual; anything else
        // clears it to -1, null and automatic.
        if (data7 >= 0 && data7 <= 11 &&
                data8 >= 0 && data8 <= 11) {
            ColorScheme data9 = this.getFontExtra();
            ColorScheme data10 = otherStyle.getFontExtra();
            if (data7 == data8 && equalSchemes(data9, data10)) {
                this.setFontSchemeAndExtra(data8, data10);
                this.setFontSchemeAuto(false);
            } else {
                this.setFontSchemeAndExtra(-1, null);
                this.setFontSchemeAuto(true);
            }
        }

        data7 = this.getShapeStyle();
        data8 = otherStyle.getShapeStyle();
        if (data7 != -2 && data7 != data8) {
            this.setShapeStyle(-2);
        }

        data5 = this.getUnderlineColor();
        // getUnderlineColorValue can write UIConstants.WINDOW_FONTCOLOR into otherStyle when its
        // underline colour is null and not automatic. The foreground step above reads
        // getForeground, which never writes.
        data6 = otherStyle.getUnderlineColorValue();
        if (otherStyle.isUnderlineColorAuto()) {
            this.setUnderlineColorAuto(true);
        }
        if (!this.isUnderlineColorAuto()) {
            if (data5 != null) {
                if (!data5.equals(data6)) {
                    this.setUnderlineColor(null);
                    this.setUnderlineColorAuto(true);
                }
            } else if (data5 == null && data6 != null) {
                this.setUnderlineColor(null);
                this.setUnderlineColorAuto(true);
            }
        }
        // Same merge rule as the font scheme above, applied to the line scheme index and its
        // extra.
        data7 = this.getLineSchemeIdx();
        data8 = otherStyle.getLineSchemeIdx();
        if (data7 >= 0 && data7 <= 11 &&
                data8 >= 0 && data8 <= 11) {
            ColorScheme data9 = this.getLineExtra();
            ColorScheme data10 = otherStyle.getLineExtra();
            if (data7 == data8 && equalSchemes(data9, data10)) {
                this.setLineSchemeIdxAndExtra(data8, data10);
                this.setLineSchemeAuto(false);
            } else {
                this.setLineSchemeIdxAndExtra(-1, null);
                this.setLineSchemeAuto(true);
            }
        }
        data7 = this.getUnderlineType();
        data8 = otherStyle.getUnderlineType();
        if (data7 != -1 && data7 != data8) {
            this.setUnderlineType(-1);
        }

        data7 = this.getDot();
        data8 = otherStyle.getDot();
        if (data7 != -1 && data7 != data8) {
            this.setDot(-1);
        }

        // Both sides' bytes are read before any write, so clearing strikeThrough cannot affect the
        // doubleStrike test that follows; the int data8 simply holds the other side's byte.
        data3 = this.getStrikeThrough();
        byte data23 = this.getDoubleStrike();
        data4 = otherStyle.getStrikeThrough();
        data8 = otherStyle.getDoubleStrike();
        if ((data3 != 1) && (data3 != data4)) {
            this.setStrikeThrough((byte) 1);
        }

        if ((data23 != 1) && (data23 != data8)) {
            this.setDoubleStrike((byte) 1);
        }
        data3 = this.getSuperScript();
        data23 = this.getSubScript();
        data4 = otherStyle.getSuperScript();
        data8 = otherStyle.getSubScript();
        if ((data3 != 1) && (data3 != data4)) {
            this.setSuperScript((byte) 1);
        }

        if ((data23 != 1) && (data23 != data8)) {
            this.setSubScript((byte) 1);
        }
        data3 = this.getFontShadow();
        byte data33 = this.getOutline();
        byte data43 = this.getEmboss();
        byte data53 = this.getEngrave();
        data4 = otherStyle.getFontShadow();
        data8 = otherStyle.getOutline();
        byte data63 = otherStyle.getEmboss();
        byte data73 = otherStyle.getEngrave();
        if ((data3 != 1) && (data3 != data4)) {
            this.setFontShadow((byte) 1);
        }

        if ((data33 != 1) && (data33 != data8)) {
            this.setOutline((byte) 1);
        }

        if ((data43 != 1) && (data43 != data63)) {
            this.setEmboss((byte) 1);
        }

        if ((data53 != 1) && (data53 != data73)) {
            this.setEngrave((byte) 1);
        }

        data3 = this.getSmallcaps();
        data23 = this.getAllcaps();
        data4 = otherStyle.getSmallcaps();
        data8 = otherStyle.getAllcaps();
        if ((data3 != 1) && (data3 != data4)) {
            this.setSmallcaps((byte) 1);
        }

        if ((data23 != 1) && (data23 != data8)) {
            this.setAllcaps((byte) 1);
        }

        data3 = this.getHidden();
        data4 = otherStyle.getHidden();
        if ((data3 != 1) && (data3 != data4)) {
            this.setHidden((byte) 1);
        }

        // The sentinel for spacingMode is 1, matching reset, even though a new instance starts at
        // 0.
        data3 = getSpacingMode();
        data4 = otherStyle.getSpacingMode();
        if ((data3 != 1) && (data3 != data4)) {
            this.setSpacingMode((byte) 1);
        }

        fontSize1 = this.getCharacterScale();
        fontSize2 = otherStyle.getCharacterScale();
        if ((fontSize1 != -1) && (fontSize1 != fontSize2)) {
            this.setCharacterScale(-1);
        }

        fontSize1 = this.getCharacterSpacing();
        fontSize2 = otherStyle.getCharacterSpacing();
        int data9 = this.getSpacingUnit();
        int data10 = otherStyle.getSpacingUnit();
        // Spacing and its unit are cleared as a pair when this unit is set and either the value or
        // the unit differs. For example, 2.0 with unit 0 against 2.0 with unit 1 becomes 0.0 with
        // unit -1.
        if ((data9 != -1) && ((fontSize1 != fontSize2) || (data9 != data10))) {
            this.setCharacterSpacing(0.0F);
            this.setSpacingUnit(-1);
        }

        fontSize1 = this.getCharacterPosition();
        fontSize2 = otherStyle.getCharacterPosition();

        data9 = this.getPositionUnit();
        data10 = otherStyle.getPositionUnit();
        if ((data9 != -1) && ((fontSize1 != fontSize2) || (data9 != data10))) {
            this.setCharacterPosition(0.0F);
            this.setPositionUnit(-1);
        }

        // The snap-to-grid sentinel is 1, the same as the effect bytes.
        data9 = this.getSnapToGrid();
        data10 = otherStyle.getSnapToGrid();
        if ((data9 != 1) && (data9 != data10)) {
            this.setSnapToGrid(1);
        }
    }

    /**
     * Built with the no-argument constructor, so all flags are false and reset has not run.
     * Concrete defaults are then written: 0 (off) for effects, size 12, black colours and scale 1.
     * foregroundAuto and underlineColorAuto stay false, so both colours count as manual, and the
     * scheme indices stay -1.
     */
    public static CharacterStyle createDefault() {
        CharacterStyle tmp = new CharacterStyle();
        tmp.latinFontName = DEFAULT_LATIN_FONT;
        tmp.asiaFontName = DEFAULT_ASIAN_FONT;
        tmp.complexFontName = DEFAULT_ARAB_FONT;
        tmp.fontStyle = 0;
        tmp.fontSize = DEFAULT_FONT_SIZE;
        tmp.complexFontStyle = 0;
        tmp.complexFontSize = DEFAULT_FONT_SIZE;
        tmp.foreground = Color.black;
        // Stores -1, which differs from reset's -2 sentinel, so markSet would flag shapeStyle on a
        // default style.
        tmp.shapeStyle = -1;
        tmp.underlineType = 0;
        tmp.underlineColor = Color.black;
        tmp.dot = 0;
        tmp.strikeThrough = 0;
        tmp.doubleStrike = 0;
        tmp.superScript = 0;
        tmp.subScript = 0;
        tmp.fontShadow = 0;
        tmp.outline = 0;
        tmp.emboss = 0;
        tmp.engrave = 0;
        tmp.smallcaps = 0;
        tmp.hidden = 0;
        tmp.allcaps = 0;
        tmp.characterScale = 1;
        tmp.characterSpacing = 0.0F;
        tmp.characterPosition = 0.0F;
        tmp.kerning = 0.0F;
        tmp.snapToGrid = 0;
        tmp.spacingMode = 0;

        return tmp;
    }

    /**
     * Two nulls are equal, and one null against a non-null value is not; equalColors below applies
     * the same rule to Color.
     */
    private boolean equalStrings(String s1, String s2) {
        return (s1 == null) && (s2 == null) ||
                (s1 != null) && (s2 != null) && s1.equals(s2);
    }

    private boolean equalColors(Color s1, Color s2) {
        return (s1 == null) && (s2 == null) ||
                (s1 != null) && (s2 != null) && s1.equals(s2);
    }

    /**
     * Not symmetric: a null s1 matches only a null s2, while a non-null s1 hands the decision,
     * including a null s2, to ColorScheme.equals.
     */
    public boolean equalSchemes(ColorScheme s1, ColorScheme s2) {
        return (s1 == null) && (s2 == null) ||
                (s1 != null) && s1.equals(s2);
    }

    @Override
    public Object clone() {
        Object newOne;
        try {
            // Object.clone makes a shallow copy, so Color, ColorScheme and theme references are
            // shared with the copy. Because the class implements Cloneable, the null fallback is
            // not reached here.
            newOne = super.clone();
        } catch (CloneNotSupportedException ex) {
            newOne = null;
        }
        return newOne;
    }

    /**
     * 返加简单样式名字
     *
     * @return
     */
    public String getStyleName() {
        return styleName;
    }

    /**
     * 设置简单样式名字
     *
     * @param string
     */
    public void setStyleName(String string) {
        styleName = string;
    }

    /**
     * 是否设置复杂文字字体
     *
     * @return
     */
    public boolean isComplexFontSet() {
        return complexFontSet;
    }

    /**
     * 设置复杂文字字体标志位
     *
     * @param val
     */
    public void setComplexFontSet(boolean val) {
        complexFontSet = val;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean val) {
        locked = val;
    }

    /**
     * 返加复杂文字字体名
     *
     * @return
     */
    public String getComplexFontName() {
        return complexFontName;
    }

    /**
     * 设置复杂文字字体名
     *
     * @param string
     */
    public void setComplexFontName(String string) {
        // null becomes empty so that the sentinel tests and the equals calls in clearDifferences
        // never meet null; no flag is raised, unlike applyComplexFontName. The Latin and Asian
        // setters below follow the same rule.
        if (string == null) {
            complexFontName = "";
        } else {
            complexFontName = string;
        }
    }

    /**
     * 返加西文字体名
     *
     * @return
     */
    public String getLatinFontName() {
        return latinFontName;
    }

    /**
     * 设置西文字体名
     *
     * @param string
     */
    public void setLatinFontName(String string) {
        if (string == null) {
            latinFontName = "";
        } else {
            latinFontName = string;
        }
    }

    /**
     * 是否设置西文字体
     *
     * @return
     */
    public boolean isLatinFontSet() {
        return latinFontSet;
    }

    /**
     * 设置latin标志位
     *
     * @param val
     */
    public void setLatinFontSet(boolean val) {
        latinFontSet = val;
    }

    /**
     * 返加东亚文字体名
     *
     * @return
     */
    public String getAsiaFontName() {
        return asiaFontName;
    }

    /**
     * 设置东亚文字体名
     *
     * @param string
     */
    public void setAsiaFontName(String string) {
        if (string == null) {
            asiaFontName = "";
        } else {
            asiaFontName = string;
        }
    }

    /**
     * 是否设置东亚文字体
     *
     * @return
     */
    public boolean isAsiaFontSet() {
        return asiaFontSet;
    }

    /**
     * 设置东亚文字体标志位
     *
     * @param val
     */
    public void setAsiaFontSet(boolean val) {
        asiaFontSet = val;
    }

    /**
     * 返加复杂文字样式
     *
     * @return
     */
    public byte getComplexFontStyle() {
        return complexFontStyle;
    }

    /**
     * 设置复杂文字样式
     *
     * @param val
     */
    public void setComplexFontStyle(byte val) {
        complexFontStyle = val;
    }

    /**
     * 是否设置复杂文字样式标志位
     *
     * @return
     */
    public boolean isComplexFontStyleSet() {
        return complexFontStyleSet;
    }

    /**
     * 设置复杂文字样式标志位
     *
     * @param val
     */
    public void setComplexFontStyleSet(boolean val) {
        complexFontStyleSet = val;
    }

    /**
     * 返加复杂文字size
     *
     * @return
     */
    public float getComplexFontSize() {
        return complexFontSize;
    }

    /**
     * 设置复杂文字大小
     *
     * @param val
     */
    public void setComplexFontSize(float val) {
        // Rounds through NumberUtils2.roundValue and also raises complexFontSizeSet, whereas
        // setFontSize rounds but leaves fontSizeSet untouched.
        complexFontSize = NumberUtils2.roundValue(val);
        complexFontSizeSet = true;
    }

    /**
     * 是否设置复杂文字size标志位
     *
     * @return
     */
    public boolean isComplexFontSizeSet() {
        return complexFontSizeSet;
    }

    /**
     * 设置复杂文字size标志位
     *
     * @param val
     */
    public void setComplexFontSizeSet(boolean val) {
        complexFontSizeSet = val;
    }

    /**
     * 返加文字样式
     *
     * @return
     */
    public byte getFontStyle() {
        return fontStyle;
    }

    /**
     * 设置文字风格
     *
     * @param val
     */
    public void setFontStyle(byte val) {
        // Writes only the value; setFontStyleInt is the variant that also raises fontStyleSet.
        fontStyle = val;
    }

    /**
     * 是否设置文字样式标志位
     *
     * @return
     */
    public boolean isFontStyleSet() {
        return fontStyleSet;
    }

    /**
     * 设置文字样式标志位
     *
     * @param val
     */
    public void setFontStyleSet(boolean val) {
        fontStyleSet = val;
    }

    /**
     * 返加文字Size
     *
     * @return
     */
    public float getFontSize() {
        return fontSize;
    }

    /**
     * 设置文字size
     *
     * @param val
     */
    public void setFontSize(float val) {
        // Rounded through NumberUtils2.roundValue; the flag is left to setFontSizeSet or to the
        // apply methods.
        fontSize = NumberUtils2.roundValue(val);
    }

    /**
     * 是否设置文字size标志位
     *
     * @return
     */
    public boolean isFontSizeSet() {
        return fontSizeSet;
    }

    /**
     * 设置文字size标志位
     *
     * @param val
     */
    @Override
    public void setFontSizeSet(boolean val) {
        fontSizeSet = val;
    }

    /**
     * 返加文字颜色是否为自动
     *
     * @return
     */
    @Override
    public boolean isForegroundAuto() {
        return foregroundAuto;
    }

    /**
     * 设置文字颜色自动标志位
     *
     * @param val
     */
    @Override
    public void setForegroundAuto(boolean val) {
        foregroundAuto = val;
    }

    /**
     * 返加文字颜色值
     *
     * @return
     */
    @Override
    public Color getForeground() {
        return foreground;
    }

    /**
     * 设置文字前景色
     *
     * @param val
     */
    @Override
    public void setForeground(Color val) {
        // Changes neither foregroundAuto nor foregroundSet, so a colour set here still counts as
        // automatic until the auto flag is cleared; applyForeground does all three.
        foreground = val;
    }

    /**
     * 是否设置文字颜色标志位
     *
     * @return
     */
    public boolean isForegroundSet() {
        return foregroundSet;
    }

    /**
     * 设置文字颜色标志位
     *
     * @param val
     */
    @Override
    public void setForegroundSet(boolean val) {
        foregroundSet = val;
    }

    /**
     * 返加文字方案颜色，是否自动
     *
     * @return
     */
    public boolean isFontSchemeAuto() {
        return fontSchemeAuto;
    }

    /**
     * 设置文字方案颜色自动标志位
     *
     * @param val
     */
    public void setFontSchemeAuto(boolean val) {
        fontSchemeAuto = val;
    }

    /**
     * 返加文字方案颜色值
     *
     * @return
     */
    public int getFontSchemeIdx() {
        return fontSchemeIdx;
    }

    /**
     * 同时设置文字方案颜色值及自定义文字方案颜色
     *
     * @param idx
     * @param paramScheme
     */

    public void setFontSchemeAndExtra(int idx, ColorScheme paramScheme) {
        // Index and extra are always replaced together, and the extra is stored by reference
        // rather than copied.
        fontSchemeIdx = idx;
        fontExtra = paramScheme;
    }

    /**
     * 返加自定义文字方案颜色
     *
     * @return
     */
    public ColorScheme getFontExtra() {
        return fontExtra;
    }

    /**
     * 是否设置文字方案颜色
     *
     * @return
     */
    public boolean isFontSchemeSet() {
        return fontSchemeSet;
    }

    /**
     * 设置文字方案颜色标志位
     *
     * @param val
     */
    public void setFontSchemeSet(boolean val) {
        fontSchemeSet = val;
    }

    /**
     * 返加形状样式
     *
     * @return
     */
    public int getShapeStyle() {
        return shapeStyle;
    }

    /**
     * 设置形状样式
     *
     * @param val
     */
    public void setShapeStyle(int val) {
        // Raw write: the caller keeps the -2 unset and -1 default convention used by the sentinel
        // tests.
        shapeStyle = val;
    }

    /**
     * 是否设置形状样式
     *
     * @return
     */
    public boolean isShapeStyleSet() {
        return shapeStyleSet;
    }

    /**
     * 设置形状样式标志位
     *
     * @param val
     */
    public void setShapeStyleSet(boolean val) {
        shapeStyleSet = val;
    }

    /**
     * 返加下划线样式
     *
     * @return
     */
    public int getUnderlineType() {
        return underlineType;
    }

    /**
     * 设置下划线样式
     *
     * @param val
     */
    public void setUnderlineType(int val) {
        underlineType = val;
    }

    /**
     * 是否设置下划线样式
     *
     * @return
     */
    public boolean isUnderlineTypeSet() {
        return underlineTypeSet;
    }

    /**
     * 设置underlineStyle标志位
     *
     * @param val
     */
    public void setUnderlineTypeSet(boolean val) {
        underlineTypeSet = val;
    }


    /**
     * 返回underlineColor是否为自动
     *
     * @return
     */
    @Override
    public boolean isUnderlineColorAuto() {
        return underlineColorAuto;
    }

    /**
     * 设置underlineColor是否为自动标志位
     *
     * @param val
     */
    public void setUnderlineColorAuto(boolean val) {
        underlineColorAuto = val;
    }

    /**
     * 返加UnderlineColor
     *
     * @return
     */
    public Color getUnderlineColor() {
        return underlineColor;
    }

    /**
     * 设置UnderlineColor
     *
     * @param val
     */
    public void setUnderlineColor(Color val) {
        underlineColor = val;
    }

    /**
     * 是否设置下划线颜色
     *
     * @return
     */
    public boolean isUnderlineColorSet() {
        return underlineColorSet;
    }

    /**
     * 设置下划线颜色标志位
     *
     * @param val
     */
    public void setUnderlineColorSet(boolean val) {
        underlineColorSet = val;
    }

    /**
     * 返回线条方案颜色是否自动
     *
     * @return
     */
    public boolean isLineSchemeAuto() {
        return lineSchemeAuto;
    }

    /**
     * 设置线条方案颜色自动标志位
     *
     * @param val
     */
    public void setLineSchemeAuto(boolean val) {
        lineSchemeAuto = val;
    }

    /**
     * 返加线条方案颜色值
     *
     * @return
     */
    public int getLineSchemeIdx() {
        return lineSchemeIdx;
    }

    /**
     * 返加线条方案自定义
     *
     * @return
     */
    public ColorScheme getLineExtra() {
        return lineExtra;
    }

    /**
     * 设置线条方案颜色
     *
     * @param idx
     * @param paramScheme
     */
    public void setLineSchemeIdxAndExtra(int idx, ColorScheme paramScheme) {
        lineSchemeIdx = idx;
        lineExtra = paramScheme;
    }

    /**
     * 是否设置直线方案颜色
     *
     * @return
     */
    public boolean isLineSchemeSet() {
        return lineSchemeSet;
    }

    /**
     * 设置线条方案颜色标志位
     *
     * @param val
     */
    public void setLineSchemeSet(boolean val) {
        lineSchemeSet = val;
    }

    /**
     * 返加特殊符号样式
     *
     * @return
     */
    public int getDot() {
        return dot;
    }

    /**
     * 设置特殊符号
     *
     * @param val
     */
    public void setDot(int val) {
        // Raw write with no flag; applyDot writes 1 or 0 and raises dotSet.
        dot = val;
    }

    /**
     * 是否设置特殊符号
     *
     * @return
     */
    public boolean isDotSet() {
        return dotSet;
    }

    /**
     * 设置特殊符号标志位
     *
     * @param val
     */
    public void setDotSet(boolean val) {
        dotSet = val;
    }

    /**
     * 返回删除线模式
     *
     * @return
     */
    public byte getStrikeThrough() {
        return strikeThrough;
    }

    /**
     * 设置删除线模式
     *
     * @param on
     */
    public void setStrikeThrough(byte on) {
        // Raw byte write following the 0, 1 and 2 convention, with no flag and without clearing
        // doubleStrike the way setDoubleStrikeMode clears strikeThrough.
        strikeThrough = on;
    }

    /**
     * 是否设置删除线
     *
     * @return
     */
    public boolean isStrikeThroughSet() {
        return strikeThroughSet;
    }

    /**
     * 设置删除线标志位
     *
     * @param val
     */
    public void setStrikeThroughSet(boolean val) {
        strikeThroughSet = val;
    }


    /**
     * 返回双删除线模式
     *
     * @return
     */
    public byte getDoubleStrike() {
        return doubleStrike;
    }

    /**
     * 设置双删除线模式
     *
     * @param on
     */
    public void setDoubleStrike(byte on) {
        doubleStrike = on;
    }

    /**
     * 是否设置双删除线
     *
     * @return
     */
    public boolean isDoubleStrikeSet() {
        return doubleStrikeSet;
    }

    /**
     * 设置双删除线标志位
     *
     * @param val
     */
    public void setDoubleStrikeSet(boolean val) {
        doubleStrikeSet = val;
    }

    /**
     * 返加上标模式
     *
     * @return
     */
    public byte getSuperScript() {
        return superScript;
    }

    /**
     * 设置上标模式
     *
     * @param on
     */
    public void setSuperScript(byte on) {
        superScript = on;
    }

    /**
     * 是否设置上标
     *
     * @return
     */
    public boolean isSuperScriptSet() {
        return superScriptSet;
    }

    /**
     * 设置上标标志位
     *
     * @param val
     */
    public void setSuperScriptSet(boolean val) {
        superScriptSet = val;
    }

    public byte getSubScript() {
        return subScript;
    }

    /**
     * 设置是否为下标
     *
     * @param on
     */
    public void setSubScript(byte on) {
        subScript = on;
    }

    /**
     * 是否设置下标
     *
     * @return
     */
    public boolean isSubScriptSet() {
        return subScriptSet;
    }

    /**
     * 设置下标标志位
     *
     * @param val
     */
    public void setSubScriptSet(boolean val) {
        subScriptSet = val;
    }

    public byte getFontShadow() {
        return fontShadow;
    }

    /**
     * 设置文字阴影模式
     *
     * @param on
     */
    public void setFontShadow(byte on) {
        fontShadow = on;
    }

    /**
     * 是否设置文字有阴影
     *
     * @return
     */
    public boolean isFontShadowSet() {
        return fontShadowSet;
    }

    /**
     * 设置文字阴影标志位
     *
     * @param val
     */
    public void setFontShadowSet(boolean val) {
        fontShadowSet = val;
    }

    public byte getOutline() {
        return outline;
    }

    /**
     * 设置文字轮廓模式
     *
     * @param on
     */
    public void setOutline(byte on) {
        outline = on;
    }

    /**
     * 是否设置文字轮廓
     *
     * @return
     */
    public boolean isOutlineSet() {
        return outlineSet;
    }

    /**
     * 设置文字轮廓标志位
     *
     * @param val
     */
    public void setOutlineSet(boolean val) {
        outlineSet = val;
    }

    public byte getEmboss() {
        return emboss;
    }

    /**
     * 设置浮雕模式
     *
     * @param on
     */
    public void setEmboss(byte on) {
        emboss = on;
    }

    /**
     * 是否设置浮雕
     *
     * @return
     */
    public boolean isEmbossSet() {
        return embossSet;
    }

    /**
     * 设置浮雕标志位
     *
     * @param val
     */
    public void setEmbossSet(boolean val) {
        embossSet = val;
    }


    public byte getEngrave() {
        return engrave;
    }

    /**
     * 设置凹印模式
     *
     * @param on
     */
    public void setEngrave(byte on) {
        engrave = on;
    }

    /**
     * 是否设置凹印
     *
     * @return
     */
    public boolean isEngraveSet() {
        return engraveSet;
    }

    /**
     * 设置凹印标志位
     *
     * @param val
     */
    public void setEngraveSet(boolean val) {
        engraveSet = val;
    }

    /**
     * 返加小型大写模式
     */
    public byte getSmallcaps() {
        return smallcaps;
    }

    /**
     * 设置小型大写模式
     */
    public void setSmallcaps(byte on) {
        smallcaps = on;
    }

    /**
     * 是否设置小型大写
     *
     * @return
     */
    public boolean isSmallcapsSet() {
        return smallcapsSet;
    }

    /**
     * 设置小型大写标志位
     *
     * @param val
     */
    public void setSmallcapsSet(boolean val) {
        smallcapsSet = val;
    }

    /**
     * 返加全大写模式
     *
     * @return
     */
    public byte getAllcaps() {
        return allcaps;
    }

    /**
     * 设置是否为大写状态
     *
     * @param on
     */
    public void setAllcaps(byte on) {
        allcaps = on;
    }

    /**
     * 是否设置全大写
     *
     * @return
     */
    public boolean isAllcapsSet() {
        return allcapsSet;
    }

    /**
     * 设置文字全大写标志位
     *
     * @param val
     */
    public void setAllcapsSet(boolean val) {
        allcapsSet = val;
    }

    /**
     * 返加隐藏
     *
     * @return
     */
    public byte getHidden() {
        return hidden;
    }

    /**
     * 设置为隐藏状态
     *
     * @param on
     */
    public void setHidden(byte on) {
        hidden = on;
    }

    /**
     * 是否设置为隐藏
     *
     * @return
     */
    public boolean isHiddenSet() {
        return hiddenSet;
    }

    /**
     * 设置隐藏标志位
     *
     * @param val
     */
    public void setHiddenSet(boolean val) {
        hiddenSet = val;
    }

    /**
     * 设置spacingMode
     */
    public void setSpacingMode(byte pattern) {
        spacingMode = pattern;
    }

    /**
     * 返回spacingMode
     *
     * @return
     */
    public byte getSpacingMode() {
        return spacingMode;
    }

    /**
     * 设置spacingMode标志位
     */
    public void setSpacingModeSet(boolean on) {
        spacingModeSet = on;
    }

    /**
     * 是否设置spacingMode
     *
     * @return
     */
    public boolean isSpacingModeSet() {
        return spacingModeSet;
    }

    /**
     * 返回characterScale
     */
    public float getCharacterScale() {
        return characterScale;
    }

    /**
     * 设置characterScale
     */
    public void setCharacterScale(float scale) {
        // No flag is raised; clearDifferences writes the -1 sentinel through this setter.
        characterScale = scale;
    }

    /**
     * 是否characterScale
     *
     * @return
     */
    public boolean isCharacterScaleSet() {
        return characterScaleSet;
    }

    /**
     * 设置characterScale标志位
     */
    public void setCharacterScaleSet(boolean on) {
        characterScaleSet = on;
    }

    /**
     * 返加字间距
     *
     * @return
     */
    public float getCharacterSpacing() {
        return characterSpacing;
    }

    /**
     * 设置字间距
     *
     * @param val
     */
    public void setCharacterSpacing(float val) {
        // Keeps the sign as given, unlike applyCharacterSpacing, which stores the absolute value.
        characterSpacing = val;
    }

    /**
     * 是否设置字间距
     *
     * @return
     */
    public boolean isCharacterSpacingSet() {
        return characterSpacingSet;
    }

    /**
     * 设置字间距标志位
     *
     * @param val
     */
    public void setCharacterSpacingSet(boolean val) {
        characterSpacingSet = val;
    }

    /**
     * 是否设置字间距单位
     *
     * @return
     */
    public boolean isSpacingUnitSet() {
        return spacingUnitSet;
    }

    /**
     * 设置字间距单位标志位
     *
     * @param val
     */
    public void setSpacingUnitSet(boolean val) {
        spacingUnitSet = val;
    }

    /**
     * 返加字间距单位
     *
     * @return
     */
    @Override
    public int getSpacingUnit() {
        return spacingUnit;
    }

    /**
     * 设置字间距单位
     *
     * @param val
     */
    @Override
    public void setSpacingUnit(int val) {
        spacingUnit = val;
    }

    /**
     * 是否设置字位置
     *
     * @return
     */
    public boolean isCharacterPositionSet() {
        return characterPositionSet;
    }

    /**
     * 设置字位置标志位
     *
     * @param val
     */
    public void setCharacterPositionSet(boolean val) {
        characterPositionSet = val;
    }


    /**
     * 返加字位置
     *
     * @return
     */
    public float getCharacterPosition() {
        return characterPosition;
    }

    /**
     * 设置字位置
     *
     * @param val
     */
    public void setCharacterPosition(float val) {
        characterPosition = val;
    }

    /**
     * 是否设置字位置单位
     *
     * @return
     */
    public boolean isPositionUnitSet() {
        return positionUnitSet;
    }

    /**
     * 设置字位置单位标志位
     *
     * @param val
     */
    public void setPositionUnitSet(boolean val) {
        positionUnitSet = val;
    }

    /**
     * 返加字位置单位
     *
     * @return
     */
    @Override
    public int getPositionUnit() {
        return positionUnit;
    }

    /**
     * 设置字位置单位
     *
     * @param val
     */
    @Override
    public void setPositionUnit(int val) {
        positionUnit = val;
    }

    /**
     * 返加字距调整
     *
     * @return
     */
    public float getKerning() {
        return kerning;
    }

    /**
     * 设置字距调整
     *
     * @param val
     */
    public void setKerning(float val) {
        kerning = val;
    }

    /**
     * 是否设置字距调整
     *
     * @return
     */
    public boolean isKerningSet() {
        return kerningSet;
    }

    /**
     * 设置字距调整标志位
     */
    public void setKerningSet(boolean paramBoolean) {
        kerningSet = paramBoolean;
    }

    /**
     * 设置字符与网格对齐
     */
    public void setSnapToGrid(int pattern) {
        // Raw write with no flag; applySnapToGrid maps a boolean to 2 or 0 and raises the flag.
        snapToGrid = pattern;
    }

    /*
     * 返回字符与绘图网格对齐
     * @return int
     */
    public int getSnapToGrid() {
        return snapToGrid;
    }

    /*
     * 是否设置字符与绘图网格对齐标识位
     * @return boolean
     */
    public boolean isSnapToGridSet() {
        return snapToGridSet;
    }

    /*
     * 设置是否设置字符与绘图网格对齐标识位
     * @param val boolean
     */
    public void setSnapToGridSet(boolean val) {
        snapToGridSet = val;
    }

    /**
     * 添加字体样式
     */
    @Override
    public void setFontStyleInt(int paramInt1) {
        // The cast keeps the low 8 bits, so 300 becomes 44 and -1 stays -1.
        fontStyle = (byte) paramInt1;
        fontStyleSet = true;
    }

    /**
     * 返加字体样式
     */
    @Override
    public int getFontStyleInt() {
        // Widening a byte keeps its sign, so the unset -1 comes back as -1.
        return fontStyle;
    }

    @Override
    public void setPendingA(boolean pending) {
        // Written only here and by setAllFlags; hasAnyFlag and markSetFields ignore it, as they do
        // pendingB.
        pendingA = pending;
    }

    @Override
    public boolean isPendingA() {
        return pendingA;
    }

    @Override
    public void setPendingB(boolean pending) {
        pendingB = pending;
    }

    @Override
    public boolean isPendingB() {
        return pendingB;
    }

    @Override
    public void setSmallcapsMode(boolean bool) {
        // Turning small caps on zeroes the all-caps value, not its flag, so the two are never both
        // on; turning it off writes 0, an explicit off, rather than the unset 1.
        if (bool) {
            allcaps = 0;
        }
        smallcaps = (bool ? (byte) 2 : 0);
        smallcapsSet = true;
    }

    @Override
    public int getSmallcapsMode() {
        return smallcaps;
    }

    /**
     * 设置字体为大写状态
     *
     * @param bool
     */
    @Override
    public void setAllcapsMode(boolean bool) {
        // The mirror of setSmallcapsMode: all caps on zeroes small caps.
        if (bool) {
            smallcaps = 0;
        }
        allcaps = (bool ? (byte) 2 : 0);
        allcapsSet = true;
    }

    @Override
    public int getAllcapsMode() {
        return allcaps;
    }

    /**
     * 设置字符为双删除线状态
     *
     * @param bool
     */
    @Override
    public void setDoubleStrikeMode(boolean bool) {
        // Double strike on zeroes single strike; turning it off leaves strikeThrough alone.
        if (bool) {
            strikeThrough = 0;
        }
        doubleStrike = (bool ? (byte) 2 : 0);
        doubleStrikeSet = true;
    }

    @Override
    public int getDoubleStrikeMode() {
        return doubleStrike;
    }

    /**
     * 设置字符为浮雕状态
     *
     * @param bool
     */
    @Override
    public void setEmbossMode(boolean bool) {
        // Emboss on zeroes engrave, shadow and outline values, leaving their flags alone.
        if (bool) {
            engrave = 0;
            fontShadow = 0;
            outline = 0;
        }
        emboss = (bool ? (byte) 2 : 0);
        embossSet = true;
    }

    @Override
    public int getEmbossMode() {
        return emboss;
    }

    /**
     * 设置字符为凹印样式
     *
     * @param bool
     */
    @Override
    public void setEngraveMode(boolean bool) {
        // Engrave on zeroes emboss, shadow and outline, the same set that emboss clears.
        if (bool) {
            emboss = 0;
            fontShadow = 0;
            outline = 0;
        }
        engrave = (bool ? (byte) 2 : 0);
        engraveSet = true;
    }

    @Override
    public int getEngraveMode() {
        return engrave;
    }

    /**
     * 设置字符为阴影状态
     *
     * @param bool
     */
    @Override
    public void setFontShadowMode(boolean bool) {
        // Shadow on zeroes emboss and engrave but leaves outline, so shadow and outline can both
        // be on.
        if (bool) {
            emboss = 0;
            engrave = 0;
        }
        fontShadow = (bool ? (byte) 2 : 0);
        fontShadowSet = true;
    }

    @Override
    public int getFontShadowMode() {
        return fontShadow;
    }

    /**
     * 设置字符为隐藏状态
     *
     * @param bool
     */
    @Override
    public void setHiddenMode(boolean bool) {
        // Hidden has no partner effect and is never cleared by the other mode setters.
        hidden = (bool ? (byte) 2 : 0);
        hiddenSet = true;
    }

    @Override
    public int getHiddenMode() {
        return hidden;
    }

    /**
     * 设置单删除线样式
     *
     * @param bool
     */
    @Override
    public void setStrikeThroughMode(boolean bool) {
        // Only writes strikeThrough; doubleStrike is not cleared when single strike turns on.
        if (bool) {
            strikeThrough = 0;
        }
        strikeThrough = (bool ? (byte) 2 : 0);
        strikeThroughSet = true;
    }

    @Override
    public int getStrikeThroughMode() {
        return strikeThrough;
    }

    /**
     * 设置字符为下标状态
     *
     * @param bool
     */
    @Override
    public void setSubScriptMode(boolean bool) {
        // Subscript on zeroes superscript; the superscript setter below does the reverse.
        if (bool) {
            superScript = 0;
        }
        subScript = (bool ? (byte) 2 : 0);
        subScriptSet = true;
    }

    @Override
    public int getSubScriptMode() {
        return subScript;
    }

    /**
     * 设置字符为上标状态
     *
     * @param bool
     */
    @Override
    public void setSuperScriptMode(boolean bool) {
        if (bool) {
            subScript = 0;
        }
        superScript = (bool ? (byte) 2 : 0);
        superScriptSet = true;
    }

    @Override
    public int getSuperScriptMode() {
        return superScript;
    }

    @Override
    public int getOutlineMode() {
        return outline;
    }

    /**
     * 设置轮廓样式
     *
     * @param bool
     */

    @Override
    public void setOutlineMode(boolean bool) {
        // Outline on zeroes emboss and engrave but not shadow, matching setFontShadowMode.
        if (bool) {
            emboss = 0;
            engrave = 0;
        }
        outline = (bool ? (byte) 2 : 0);
        outlineSet = true;
    }

    /**
     * 设置字符字体名称
     *
     * @param aFontName
     */

    @Override
    public void setFontName(String aFontName) {
        // The two tests are independent. A font that FontFileParseKit counts as Arabic fills the
        // complex name and also the Asian or Latin name, depending on NumberUtils2.isAsianFont.
        // Each branch goes through an apply method, so flags are raised.
        if (FontFileParseKit.isArabicFont(aFontName)) {
            applyComplexFontName(aFontName);
        }
        if (NumberUtils2.isAsianFont(aFontName)) {
            applyAsiaFontName(aFontName);
        } else {
            applyLatinFontName(aFontName);
        }
    }

    /**
     * 设置字符所选择的复杂文字字体
     *
     * @param aFontName
     */
    @Override
    public void applyComplexFontName(String aFontName) {
        // Stores the argument as given, null included, unlike setComplexFontName, and raises the
        // flag; the Latin and Asian apply methods behave the same way.
        complexFontName = aFontName;
        complexFontSet = true;
    }

    /**
     * 字符所选择的复杂文字字体
     */
    @Override
    public String getComplexFontValue() {
        return complexFontName;
    }

    /**
     * 字符字体名称
     */
    @Override
    public String getDisplayFontName() {
        // An explicit display name wins. Otherwise the Latin name is used when latinFontSet is
        // raised, and the Asian name is used in every other case whether or not asiaFontSet is
        // raised: an empty display name with latinFontSet false returns asiaFontName.
        if (displayFontName == null || displayFontName.length() <= 0) {
            if (latinFontSet) {
                return getLatinFontValue();
            } else {
                return getAsiaFontValue();
            }
        } else {
            return displayFontName;
        }
    }
    public void setDisplayFontName(String name) {
        this.displayFontName = name;
    }

    /**
     * 设置字符所选择的拉丁语文字
     *
     * @param aFontName
     */
    @Override
    public void applyLatinFontName(String aFontName) {
        latinFontName = aFontName;
        latinFontSet = true;
    }

    /**
     * 字符所选择的拉丁文字
     */
    @Override
    public String getLatinFontValue() {
        return latinFontName;
    }

    /**
     * 设置字符所选择的亚洲文字
     *
     * @param aFontName
     */
    @Override
    public void applyAsiaFontName(String aFontName) {
        asiaFontName = aFontName;
        asiaFontSet = true;
    }


    /**
     * 字符所选择的亚洲文字
     */
    @Override
    public String getAsiaFontValue() {
        return asiaFontName;
    }


    /**
     * 设置选择字符字号
     *
     * @param aFontSize
     */

    @Override
    public void applyFontSize(double aFontSize) {
        // Narrows the double to float without the rounding that setFontSize applies, and raises
        // the flag.
        fontSize = (float) aFontSize;
        fontSizeSet = true;
    }

    /**
     * 选择字符字号
     */
    @Override
    public void applyFontSizeInt(int aFontSize) {
        // clearDifferences calls this with -1, so the flag can be raised while the value is the
        // unset sentinel.
        fontSize = aFontSize;
        fontSizeSet = true;
    }

    /**
     * 字符字号
     */
    @Override
    public int getFontSizeInt() {
        // The cast truncates toward zero, so 10.9 gives 10 and -1 gives -1.
        return (int) fontSize;
    }

    /**
     * 选择的文字字号
     *
     * @return
     */
    @Override
    public double getFontSizeValue() {
        return fontSize;
    }

    /**
     * 设置复杂文字字号
     */
    @Override
    public void applyComplexFontSize(double aFontSize) {
        complexFontSize = (float) aFontSize;
        complexFontSizeSet = true;
    }

    /**
     * 设置复杂文字字号
     */
    @Override
    public void applyComplexFontSizeInt(int aFontSize) {
        complexFontSize = aFontSize;
        complexFontSizeSet = true;
    }

    /**
     * 返回复杂文字字号
     */
    @Override
    public int getComplexFontSizeInt() {
        return (int) complexFontSize;
    }

    /**
     * 返回复杂文字字号
     *
     * @return
     */
    @Override
    public double getComplexFontSizeValue() {
        return complexFontSize;
    }

    /**
     * 设置字符所选前景色
     */
    @Override
    public void applyForegroundRgb(int red, int green, int blue) {
        // java.awt.Color rejects components outside 0..255 with IllegalArgumentException; on
        // success the colour is flagged and made manual.
        foreground = new Color(red, green, blue);
        foregroundSet = true;
        setForegroundAuto(false);
    }

    /**
     * 设置字符所选前景色
     *
     * @param color 前景色
     */

    @Override
    public void applyForeground(Color color) {
        foreground = color;
        foregroundSet = true;
        setForegroundAuto(false);
    }

    /**
     * 颜色对象形式返加字符所选前景色
     *
     * @return
     */
    @Override
    public Color getForegroundValue() {
        // A getter that can write: for a manual colour that is still null it stores and returns
        // UIConstants.WINDOW_FONTCOLOR, while an automatic null colour returns null.
        if (foreground == null && !this.isForegroundAuto()) {
            foreground = UIConstants.WINDOW_FONTCOLOR;
        }
        return foreground;
    }

    /**
     * 设置字符所选的下划线类型
     *
     * @param type 整数格式的下划线类型
     */

    @Override
    public void applyUnderlineType(int type) {
        underlineType = type;
        underlineTypeSet = true;
    }

    /**
     * 字符所选的下划线类型
     */
    @Override
    public int getUnderlineTypeValue() {
        return underlineType;
    }

    /**
     * 设置字符所选的下划线颜色
     */

    @Override
    public void applyUnderlineColorRgb(int red, int green, int blue) {
        underlineColor = new Color(red, green, blue);
        underlineColorSet = true;
        setUnderlineColorAuto(false);
    }

    /**
     * 设置字符所选的下划线颜色
     *
     * @param color 下划线颜色
     */

    @Override
    public void applyUnderlineColor(Color color) {
        underlineColor = color;
        underlineColorSet = true;
        setUnderlineColorAuto(false);
    }

    /**
     * 字符所选的下划线颜色
     */

    @Override
    public Color getUnderlineColorValue() {
        // Same lazy default as getForegroundValue, applied to the underline colour;
        // clearDifferences triggers it on the other style.
        if (underlineColor == null && !this.isUnderlineColorAuto()) {
            underlineColor = UIConstants.WINDOW_FONTCOLOR;
        }
        return underlineColor;
    }

    /**
     * 设置字符所选字符比例
     */

    @Override
    public void applyCharacterScale(float percent) {
        characterScale = percent;
        characterScaleSet = true;
    }

    /**
     * 字符所选字符比例
     */

    @Override
    public float getCharacterScaleValue() {
        return characterScale;
    }

    /**
     * 设置字符所选字距
     */

    @Override
    public void applyCharacterSpacing(float spacing) {
        // Only the magnitude is kept, so -1.5 is stored as 1.5.
        characterSpacing = Math.abs(spacing);
        characterSpacingSet = true;
    }

    /**
     * 字符所选字距
     */

    @Override
    public float getCharacterSpacingValue() {
        return characterSpacing;
    }

    /**
     * 设置字符所选位置
     */

    @Override
    public void applyCharacterPosition(float position) {
        // Only the magnitude is kept, so a position of -2 is stored as 2.
        characterPosition = Math.abs(position);
        characterPositionSet = true;
    }

    /**
     * 字符所选位置
     */
    @Override
    public float getCharacterPositionValue() {
        return characterPosition;
    }

    /**
     * 设置字符所选特殊符号
     */

    @Override
    public void applyDot(boolean val) {
        // Writes 1 or 0 and raises dotSet.
        dot = val ? 1 : 0;
        dotSet = true;
    }

    /**
     * 字符所选特殊符号
     */
    @Override
    public int getDotValue() {
        return dot;
    }

    /**
     * 字符所选字距调整
     */
    @Override
    public float getKerningValue() {
        return kerning;
    }

    /**
     * 设置字符所选字距调整
     */

    @Override
    public void applyKerning(float paramFloat) {
        kerning = paramFloat;
        kerningSet = true;
    }

    /**
     * 设置字符所选与网格对齐
     */
    @Override
    public void applySnapToGrid(boolean isSnap) {
        // On becomes 2 and off becomes 0, and snapToGridSet is raised.
        snapToGrid = isSnap ? 2 : 0;
        snapToGridSet = true;
    }

    /**
     * 字符所选与网格对齐
     */

    @Override
    public int getSnapToGridValue() {
        return snapToGrid;
    }

    /**
     * 设置复杂文字样式
     */
    @Override
    public void setComplexFontStyleInt(int style) {
        complexFontStyle = (byte) style;
        complexFontStyleSet = true;
    }

    /**
     * 返加复杂文字样式
     */
    @Override
    public int getComplexFontStyleInt() {
        return complexFontStyle;
    }


    @Override
    public FontAttributes createDefaults() {
        // Writes the same values as createDefault except spacingMode, which already starts at 0
        // from its initializer, so both methods produce matching styles.
        CharacterStyle tmp = new CharacterStyle();
        tmp.latinFontName = DEFAULT_LATIN_FONT;
        tmp.asiaFontName = DEFAULT_ASIAN_FONT;
        tmp.complexFontName = DEFAULT_ARAB_FONT;
        tmp.fontStyle = 0;
        tmp.fontSize = DEFAULT_FONT_SIZE;
        tmp.complexFontStyle = 0;
        tmp.complexFontSize = DEFAULT_FONT_SIZE;
        tmp.foreground = Color.black;
        tmp.shapeStyle = -1;
        tmp.underlineType = 0;
        tmp.underlineColor = Color.black;
        tmp.dot = 0;

        tmp.strikeThrough = 0;
        tmp.doubleStrike = 0;
        tmp.superScript = 0;
        tmp.subScript = 0;
        tmp.fontShadow = 0;
        tmp.outline = 0;
        tmp.emboss = 0;
        tmp.engrave = 0;
        tmp.smallcaps = 0;
        tmp.hidden = 0;
        tmp.allcaps = 0;
        tmp.characterScale = 1;
        tmp.characterSpacing = 0.0F;
        tmp.characterPosition = 0.0F;
        tmp.kerning = 0.0F;
        tmp.snapToGrid = 0;

        return tmp;
    }

    /*
     * 拷贝只有标志位为true的样式值
     * @return CharacterStyle
     */

    @Override
    public CharacterStyle cloneWithSetFields() {
        // Works in three phases: collect the flagged values into a map, clear all flags and reset
        // the shallow clone, then replay each entry. Replays through apply* or set*Mode methods
        // raise their flag again. Fields that reset leaves alone, such as styleName,
        // displayFontName, locked, theme and lineSchemeAuto, keep the clone's values.
        CharacterStyle back = (CharacterStyle) clone();
        // The boxed types stored here must match the casts in the replay loop: Byte for styles,
        // Double for sizes, Integer for colours, indices and modes, Float for scale, spacing,
        // position and kerning.
        HashMap<String, Object> map = new HashMap<String, Object>();

        if (latinFontSet) {
            // This key string must stay identical to the one tested in the replay loop.
            map.put("weastFontName", this.getLatinFontName());
        }
        if (asiaFontSet) {
            map.put("asiaFontName", this.getAsiaFontValue());
        }
        if (complexFontSet) {
            map.put("complexFontName", this.getComplexFontValue());
        }
        if (fontStyleSet) {
            map.put("fontStyle", this.getFontStyle());
        }
        if (fontSizeSet) {
            map.put("fontSize", (double) this.getFontSize());
        }
        if (complexFontStyleSet) {
            map.put("complexFontStyle", this.getComplexFontStyle());
        }
        if (complexFontSizeSet) {
            map.put("complexFontSize", (double) this.getComplexFontSize());
        }
        if (foregroundSet) {
            // getForegroundValue may fill a default colour first, and the replay builds new
            // Color(int), which is opaque, so any alpha component is not carried over.
            map.put("foreground", this.getForegroundValue().getRGB());
        }
        if (fontSchemeSet) {
            map.put("fontSchemeIdx", this.getFontSchemeIdx());
            ColorScheme extra = getFontExtra();
            // The extra is stored only when non-null, and the replay uses containsKey to pass null
            // otherwise.
            if (extra != null) {
                map.put("fontExtra", extra);
            }
        }

        if (shapeStyleSet) {
            map.put("shapeStyle", this.getShapeStyle());
        }

        if (underlineTypeSet) {
            map.put("underlineType", this.getUnderlineTypeValue());
        }
        if (underlineColorSet) {
            map.put("underlineColor", this.getUnderlineColorValue().getRGB());
        }
        if (lineSchemeSet) {
            map.put("lineSchemeIdx", this.getLineSchemeIdx());
            ColorScheme extra = getLineExtra();
            if (extra != null) {
                map.put("lineExtra", extra);
            }
        }
        if (dotSet) {
            map.put("dot", this.getDotValue());
        }

        if (strikeThroughSet) {
            map.put("strikeThrough", this.getStrikeThroughMode());
        }

        if (doubleStrikeSet) {
            map.put("doubleStrike", this.getDoubleStrikeMode());
        }

        if (superScriptSet) {
            map.put("superScript", this.getSuperScriptMode());
        }
        if (subScriptSet) {
            map.put("subScript", this.getSubScriptMode());
        }
        if (fontShadowSet) {
            map.put("fontShadow", this.getFontShadowMode());
        }
        if (outlineSet) {
            map.put("outline", this.getOutlineMode());
        }

        if (embossSet) {
            map.put("emboss", this.getEmbossMode());
        }
        if (engraveSet) {
            map.put("engrave", this.getEngraveMode());
        }

        if (smallcapsSet) {
            map.put("smallcaps", this.getSmallcapsMode());
        }
        if (hiddenSet) {
            map.put("hidden", this.getHiddenMode());
        }
        if (allcapsSet) {
            map.put("allcaps", this.getAllcapsMode());
        }
        if (characterScaleSet) {
            map.put("characterScale", this.getCharacterScaleValue());
        }

        if (characterSpacingSet) {
            map.put("characterSpacing", this.getCharacterSpacingValue());
        }
        if (characterPositionSet) {
            map.put("characterPosition", this.getCharacterPositionValue());
        }
        if (kerningSet) {
            map.put("kerning", this.getKerningValue());
        }
        if (snapToGridSet) {
            map.put("snapToGrid", this.getSnapToGridValue());
        }
        // Flags are cleared first and values then set to sentinels; from here on only the map
        // decides what ends up set.
        back.clearAllFlags();
        back.reset();

        // HashMap iteration order is unspecified. Replays through set*Mode can zero a partner
        // effect (all caps on zeroes small caps), so when two exclusive effects were both on, the
        // one that survives depends on this order.
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            if (key.equals("weastFontName")) {
                back.setLatinFontName((String) map.get("weastFontName"));
            } else if (key.equals("asiaFontName")) {
                back.applyAsiaFontName((String) map.get("asiaFontName"));
            } else if (key.equals("complexFontName")) {
                back.applyComplexFontName((String) map.get("complexFontName"));
            } else if (key.equals("fontStyle")) {
                back.setFontStyle(((Byte) map.get("fontStyle")).byteValue());
            } else if (key.equals("fontSize")) {
                back.applyFontSize(((Double) map.get("fontSize")).doubleValue());
            } else if (key.equals("complexFontStyle")) {
                back.setComplexFontStyle(((Byte) map.get("complexFontStyle")).byteValue());
            } else if (key.equals("complexFontSize")) {
                back.applyComplexFontSize(((Double) map.get("complexFontSize")).doubleValue());
            } else if (key.equals("foreground")) {
                int value = ((Integer) map.get("foreground")).intValue();
                // applyForeground also marks the colour manual and raises its flag.
                back.applyForeground(new Color(value));
            } else if (key.equals("fontSchemeIdx")) {
                back.setFontSchemeAndExtra(
                        ((Integer) map.get("fontSchemeIdx")).intValue(),
                        map.containsKey("fontExtra") ? (ColorScheme) map.get("fontExtra") : null);
            } else if (key.equals("shapeStyle")) {
                back.setShapeStyle(((Integer) map.get("shapeStyle")).intValue());

            } else if (key.equals("underlineType")) {
                back.applyUnderlineType(((Integer) map.get("underlineType")).intValue());
            } else if (key.equals("underlineColor")) {
                int value2 = ((Integer) map.get("underlineColor")).intValue();
                back.applyUnderlineColor(new Color(value2));
            } else if (key.equals("lineSchemeIdx")) {
                back.setLineSchemeIdxAndExtra(
                        ((Integer) map.get("lineSchemeIdx")).intValue(),
                        map.containsKey("lineExtra") ? (ColorScheme) map.get("lineExtra") : null);
            } else if (key.equals("dot")) {
                back.applyDot(((Integer) map.get("dot")).intValue() == 2);
            } else if (key.equals("strikeThrough")) {
                // A stored 2 replays as on (2), while 0 or the unset 1 replays as off and becomes
                // an explicit 0; the effect modes below follow the same mapping.
                back.setStrikeThroughMode(((Integer) map.get("strikeThrough")).intValue() == 2);
            } else if (key.equals("doubleStrike")) {
                back.setDoubleStrikeMode(((Integer) map.get("doubleStrike")).intValue() == 2);
            } else if (key.equals("superScript")) {
                back.setSuperScriptMode(((Integer) map.get("superScript")).intValue() == 2);
            } else if (key.equals("subScript")) {
                back.setSubScriptMode(((Integer) map.get("subScript")).intValue() == 2);
            } else if (key.equals("fontShadow")) {
                back.setFontShadowMode(((Integer) map.get("fontShadow")).intValue() == 2);
            } else if (key.equals("outline")) {
                back.setOutlineMode(((Integer) map.get("outline")).intValue() == 2);
            } else if (key.equals("emboss")) {
                back.setEmbossMode(((Integer) map.get("emboss")).intValue() == 2);
            } else if (key.equals("engrave")) {
                back.setEngraveMode(((Integer) map.get("engrave")).intValue() == 2);
            } else if (key.equals("smallcaps")) {
                back.setSmallcapsMode(((Integer) map.get("smallcaps")).intValue() == 2);
            } else if (key.equals("hidden")) {
                back.setHiddenMode(((Integer) map.get("hidden")).intValue() == 2);
            } else if (key.equals("allcaps")) {
                back.setAllcapsMode(((Integer) map.get("allcaps")).intValue() == 2);
            } else if (key.equals("characterScale")) {
                // The Float casts here and below rely on the getters returning float, which
                // autoboxes to Float when stored in the map.
                back.applyCharacterScale(((Float) map.get("characterScale")).floatValue());
            } else if (key.equals("characterSpacing")) {
                back.applyCharacterSpacing(((Float) map.get("characterSpacing")).floatValue());
            } else if (key.equals("characterPosition")) {
                back.applyCharacterPosition(((Float) map.get("characterPosition")).floatValue());
            } else if (key.equals("kerning")) {
                back.applyKerning(((Float) map.get("kerning")).floatValue());
            } else if (key.equals("snapToGrid")) {
                back.applySnapToGrid(((Integer) map.get("snapToGrid")).intValue() == 2);
            }
        }
        return back;
    }


    /**
     * Writes the static field, so calling this on one instance changes the value seen by all of
     * them.
     */
    public void setApplyOnSet(boolean val) {
        applyOnSet = val;
    }

    public boolean isApplyOnSet() {
        return applyOnSet;
    }

    public void setTheme(StyleAttributes theme) {
        this.theme = theme;
    }

    public StyleAttributes getTheme() {
        return theme;
    }

    public boolean hasAnyFontFlag() {
        // Checks only three flags: a style whose only raised flag is asiaFontSet or foregroundSet
        // returns false.
        return isLatinFontSet() || isFontSizeSet() || isUnderlineTypeSet();
    }


}
