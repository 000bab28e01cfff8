package app.docx.drawing;

import app.format2.IntList;
import app.office.ooxml.ChartTheme;
import app.office.ooxml.ColorParser;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.xml.nodes.NodeListParser;
import app.props.ColorScheme;
import app.numfmt.NumberParser;
import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;

import java.awt.Color;
import java.util.Arrays;

import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;
import org.kxml2.io.XmlPullParser;

/**
 * Reads DrawingML style elements (&lt;a:style&gt;), classifies their four
 * references into preset slots and builds style elements back from those slots.
 *
 * <p>The cache maintains two separate slot arrays: the first holds 77 slots,
 * the second 42. Each entry is a lazily populated four-part reference matrix
 * ({@code int[][]}).
 *
 * <p>The class also holds mutable per-shape state (suppression flags and the
 * fill and line parameters recorded by {@link #setFillInfo} and
 * {@link #setLineInfo}).
 */
public class ThemeStyleCache {

    /** Sizes of the first and the second style cache. */
    private static int firstCacheSize = 77;
    private static int secondCacheSize = 42;

    // ---- Style cache slots -------------------------------------------------
    private Object[] styleCacheFirst;
    private Object[] styleCacheSecond;
    /** True when the most recently classified style belongs to the first cache. */
    private boolean firstCacheActive;

    // ---- Lazily initialised namespace --------------------------------------
    private Namespace drawingNamespace;

    // ---- Resolved reference data (from most recent parse) ------------------
    /** {@code [styleIndex, Color, colour index or -1]} or null. */
    private Object[] lnRefData;
    private Object[] fillRefData;
    private Object[] effectRefData;
    private Object[] fontRefData;

    // ---- Suppression flags -------------------------------------------------
    private boolean lineSuppressed;
    private boolean fillSuppressed;

    // ---- Fill type tracking ------------------------------------------------
    private String fillType;
    private String solidFillScheme;
    private ColorScheme solidFillTransform;
    private int gradFillType;
    private float gradFillAngle;
    private int[] gradFillColors;
    private ColorScheme gradFillTransform;

    // ---- Line fill type tracking -------------------------------------------
    private String lineFillType;
    private String lineSchemeColor;
    private ColorScheme lineTransform;
    private float lineWidth;
    private int lineCompound;
    private int lineAlign;
    private int lineDash;
    private int lineJoin;
    private int lineHeadType;
    private int lineHeadWidth;
    private int lineTailType;
    private int lineTailWidth;

    /** Scratch value: last resolved theme-colour index. */
    private int themeColorIndex;

    /** Cached default transform colour scheme for solid fill comparison. */
    private static ColorScheme defaultSolidFill;
    /** Cached default transform colour scheme for gradient fill comparison. */
    private static ColorScheme defaultGradFill;

    // ---- Singleton ----------------------------------------------------------
    private static ThemeStyleCache instance;

    /** Private constructor to enforce singleton pattern. */
    private ThemeStyleCache() {
    }

    /**
     * Returns the single {@link ThemeStyleCache} instance, creating it if necessary.
     *
     * @return the shared instance
     */
    public static ThemeStyleCache getInstance() {
        if (instance == null) {
            instance = new ThemeStyleCache();
        }
        return instance;
    }

    // ---- Instance reset -----------------------------------------------------

    /**
     * Resets all mutable per-shape parsing state.
     *
     * <p>Cached style slots are kept.
     */
    public void reset() {
        lnRefData = null;
        fillRefData = null;
        effectRefData = null;
        fontRefData = null;

        lineSuppressed = false;
        fillSuppressed = false;

        fillType = null;
        lineFillType = null;
        solidFillScheme = null;
        solidFillTransform = null;
        gradFillType = -1;
        gradFillAngle = -1.0F;
        gradFillColors = null;
        gradFillTransform = null;

        lineSchemeColor = null;
        lineTransform = null;
        lineWidth = -1.0F;
        lineCompound = -1;
        lineAlign = -1;
        lineDash = -1;
        lineJoin = -1;
        lineHeadType = -1;
        lineHeadWidth = -1;
        lineTailType = -1;
        lineTailWidth = -1;
    }

    // ---- Resolve & cache from XML -------------------------------------------

    /**
     * Parses the {@code <a:style>} element under the cursor and resolves the
     * four style references to a single cache index.
     *
     * <p>If the slot for that index is still empty, the parsed reference
     * matrix is stored in it.
     *
     * @param xml           an XML pull-parser positioned inside the style element
     * @param context       the drawing context
     * @param datamodelOnly when false, transform values are divided by 1000
     * @return a cache index (0-76), or -1 if the style is unrecognised
     * @throws Exception if the XML cannot be consumed
     */
    public int resolveStyleIndex(XmlPullParser xml, DrawingContext context,
                                 boolean datamodelOnly) throws Exception {
        if (xml == null) {
            return -1;
        }
        int[][] styleRefs = parseStyleRefs(xml, context, datamodelOnly);
        int idx = classifyStyle(styleRefs);
        if (idx == -1) {
            return -1;
        }
        // The slot array is picked from the flag that classifyStyle has just set, so the
        // classification must run before this line. Each cache is allocated at its own fixed size
        // (77 or 42) on first use.
        Object[] cache = firstCacheActive ? styleCacheFirst : styleCacheSecond;
        int size = firstCacheActive ? firstCacheSize : secondCacheSize;
        if (cache == null) {
            cache = new Object[size];
            if (firstCacheActive) {
                styleCacheFirst = cache;
            } else {
                styleCacheSecond = cache;
            }
        }
        // Only the first matrix classified into a slot is kept. A later style that maps to the
        // same index does not overwrite it, so rebuilt elements always reflect the first-seen
        // references.
        if (cache[idx] == null) {
            cache[idx] = styleRefs;
        }
        return idx;
    }

    /**
     * Reports which cache was selected by the most recent {@link #resolveStyleIndex} call.
     *
     * @return 0 for the first cache, 1 for the second cache
     */
    public int getCacheSelector() {
        return firstCacheActive ? 0 : 1;
    }

    // ---- Style classification -----------------------------------------------

    /**
     * Classifies a four-part style reference matrix into a cache index.
     * Sets {@link #firstCacheActive} to indicate which cache slot to use.
     *
     * @param styleRefs the parsed reference matrix
     * @return cache index (0-76), or -1 if unrecognized
     */
    private int classifyStyle(int[][] styleRefs) {
        if (styleRefs == null) {
            return -1;
        }
        // The flag is cleared before any test, so an unrecognised style leaves it false and
        // getCacheSelector then reports 1.
        firstCacheActive = false;

        int[] lnRef = styleRefs[0];
        int[] fillRef = styleRefs[1];
        int[] effectRef = styleRefs[2];
        int[] fontRef = styleRefs[3];

        if (lnRef == null || fillRef == null || effectRef == null || fontRef == null) {
            return -1;
        }

        int result = -1;

        int lnType = lnRef[0];
        int fillType = fillRef[0];
        int effectType = effectRef[0];
        int fontType = fontRef[0];

        // Case 1: scheme-colour references (2 or 3 components each + font).

        if ((lnRef.length == 2 || lnRef.length == 3) && fillRef.length == 2
                && effectRef.length == 2 && fontRef.length == 2) {

            // Font colour 13 is tx1 (see themeColorToIndex). Every tx1 match lands in the second
            // cache at 0-20: group base 0, 7 or 14 plus the mapped colour. For example, lnRef idx
            // 2, effectRef idx 1 and accent2 (mapped 2) give slot 9.
            if (fontRef[1] == 13) {
                // Font colour tx1: line, fill and effect share one scheme colour.
                int colorIdx = lnRef[1];

                // All three references must carry the same scheme colour, and it must be dk1 or an
                // accent, for any slot to be chosen.
                if (colorIdx >= 0 && fillRef[1] == colorIdx && effectRef[1] == colorIdx) {
                    int mapped = mapThemeColorIndex(colorIdx);
                    if (mapped >= 0) {
                        if (lnType == 1 && fillType == 0 && effectType == 0) {
                            result = mapped;
                        } else if (lnType == 2 && fillType == 0 && effectType == 1) {
                            result = 7 + mapped;
                        } else if (lnType == 3 && fillType == 0 && effectType == 2) {
                            result = 14 + mapped;
                        }
                    }
                }
                if (result >= 0) {
                    firstCacheActive = false;
                }

            } else {
                // Minor font coloured dk1 matches only slot groups 0 (0-6) and 3 (21-27), the same
                // layouts that buildFirstStyleMatrix produces for those groups.
                if (fontType == 0 && fontRef[1] == 0) {
                    // Minor font reference coloured dk1.
                    int colorIdx = lnRef[1];
                    // For group 0 the fill colour is fixed at lt1 (index 1), while line and effect
                    // share the variable colour. The line must have no shade component.
                    if (lnType == 2 && fillType == 1 && effectType == 0
                            && lnRef.length == 2 && colorIdx >= 0
                            && fillRef[1] == 1 && effectRef[1] == colorIdx) {
                        int mapped = mapThemeColorIndex(colorIdx);
                        if (mapped >= 0) {
                            result = mapped;
                        }
                    } else if (lnType == 1 && fillType == 2 && effectType == 1
                            && colorIdx >= 0 && fillRef[1] == colorIdx && effectRef[1] == colorIdx) {
                        int mapped = mapThemeColorIndex(colorIdx);
                        if (mapped >= 0) {
                            result = 21 + mapped;
                        }
                    }

                } else if (fontType == 0 && fontRef[1] == 1) {
                    // The shade check reads the packed third line component. The high 16 bits give
                    // the transform type (1) and the low 16 bits the value (50). This is the same
                    // value that buildFirstStyleMatrix writes as 0x00010032.
                    if (lnType == 2 && fillType == 1 && effectType == 0
                            && lnRef.length == 3
                            && lnRef[1] >= 0 && fillRef[1] == lnRef[1]
                            && effectRef[1] == lnRef[1]
                            && (lnRef[2] >> 16) == 1 && (short) lnRef[2] == 50) {
                        int mapped = mapThemeColorIndex(lnRef[1]);
                        if (mapped >= 0) {
                            result = 7 + mapped;
                        }
                    } else if (lnType == 3 && fillType == 1 && effectType == 1
                            && lnRef[1] == 1 && fillRef[1] >= 0 && effectRef[1] == fillRef[1]) {
                        int mapped = mapThemeColorIndex(fillRef[1]);
                        if (mapped >= 0) {
                            result = 14 + mapped;
                        }
                    } else if (lnType == 1 && fillType == 3 && effectType == 2
                            && lnRef[1] >= 0 && fillRef[1] == lnRef[1] && effectRef[1] == lnRef[1]) {
                        int mapped = mapThemeColorIndex(lnRef[1]);
                        if (mapped >= 0) {
                            result = 28 + mapped;
                        }
                    } else if (lnType == 0 && fillType == 3 && effectType == 3
                            && lnRef[1] >= 0 && fillRef[1] == lnRef[1] && effectRef[1] == lnRef[1]) {
                        int mapped = mapThemeColorIndex(lnRef[1]);
                        if (mapped >= 0) {
                            result = 35 + mapped;
                        }
                    }
                }
                if (result >= 0) {
                    firstCacheActive = true;
                }
            }

        } else if (lnRef.length == 4 && fillRef.length == 4
                && effectRef.length == 4 && fontRef.length == 2) {
            // Case 2: direct-colour references (4 components each + font).
            int[] blackRef = new int[4];

            // Case 2 accepts only all-zero direct colours. Any other RGB triple leaves the result
            // at -1.
            if (Arrays.equals(blackRef, lnRef) && Arrays.equals(blackRef, fillRef)
                    && Arrays.equals(blackRef, effectRef) && fontRef[0] == 0) {
                // An all-zero style with a tx1 minor font always goes to second-cache slot 21.
                // createFromSecondCache rebuilds every slot from 21 upward with this same layout.
                if (fontRef[1] == 13) {
                    result = 21;
                    firstCacheActive = false;
                } else {
                    if (fontRef[1] == 1) {
                        // A font colour of lt1 selects slot 56. It is tested before the mapped
                        // range because lt1 (index 1) has no mapping in mapThemeColorIndex.
                        result = 56;
                    } else if (fontRef[1] >= 0) {
                        int mapped = mapThemeColorIndex(fontRef[1]);
                        if (mapped >= 0) {
                            // Slots 42-48 carry dk1 or an accent as the font colour. For example,
                            // accent3 (index 6) maps to 3 and gives slot 45.
                            result = 42 + mapped;
                        }
                    }
                    if (result >= 0) {
                        firstCacheActive = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Maps a theme-colour index (dk1 = 0, accent1-accent6 = 4-9) to a 0-6 index.
     *
     * @param themeColorId theme colour index
     * @return index 0-6, or -1 for any other colour index
     */
    private int mapThemeColorIndex(int themeColorId) {
        // The 0-6 result is the column within each seven-slot group. Every builder uses the same
        // order in its index % 7 switch, so changing one table requires changing all of them.
        switch (themeColorId) {
            case 0: return 0; // dk1
            case 4: return 1; // accent1
            case 5: return 2; // accent2
            case 6: return 3; // accent3
            case 7: return 4; // accent4
            case 8: return 5; // accent5
            case 9: return 6; // accent6
            default: return -1;
        }
    }

    // ---- Fill style resolution ----------------------------------------------

    /**
     * Checks the fill and line state recorded by {@link #setFillInfo} and
     * {@link #setLineInfo} and, when it matches a preset, returns the matching
     * slot index.
     *
     * @param context    the drawing context (supplies the colour parser on
     *                   the gradient branch)
     * @param styleIndex the slot index returned by {@link #resolveStyleIndex}
     * @return the matched slot index, or -1 when nothing matches
     */
    public int resolveFillStyle(DrawingContext context, int styleIndex) {
        boolean matched = false;
        if (firstCacheActive) {
            // First cache: need an explicit line and fill to classify.
            if (styleIndex <= 41 || fillType == null || lineFillType == null) {
                return -1;
            }
            if ("noFill".equals(fillType) && "noFill".equals(lineFillType)) {
                // Both 'none': keep the slot below 56.
                if (styleIndex < 56) {
                    matched = true;
                }
            } else if ("noFill".equals(fillType) && "solidFill".equals(lineFillType)
                    && lineSchemeColor != null) {
                // The return value is ignored because themeColorToIndex also stores its result in
                // themeColorIndex, which the next line reads.
                themeColorToIndex(lineSchemeColor);
                int lIdx = mapThemeColorIndex(themeColorIndex);
                // These equality tests depend on reset having put -1 into every line field. A line
                // that was never recorded through setLineInfo therefore cannot match.
                if (lIdx >= 0 && lineTransform == null && lineWidth == 9525.0F
                        && lineCompound == 0 && lineDash == 0
                        && lineAlign == 0 && lineJoin == 1) {
                    // Slot = 49 + line colour index.
                    styleIndex = 49 + lIdx;
                    matched = true;
                }
            } else if ("solidFill".equals(fillType) && "noFill".equals(lineFillType)
                    && solidFillScheme != null) {
                // Built once and shared by all callers. The match requires a single transform of
                // type 5 with value 50000, compared with ColorScheme.equals.
                if (defaultSolidFill == null) {
                    defaultSolidFill = new ColorScheme();
                    int[] tt = { 5 };
                    int[] tv = { 50000 };
                    defaultSolidFill.setData(null, null, tt, tv);
                }
                themeColorToIndex(solidFillScheme);
                int fIdx = mapThemeColorIndex(themeColorIndex);
                if (fIdx >= 0) {
                    // Solid fills use two ranges, 63-69 without a transform and 56-62 with the
                    // default transform. For example, accent1 gives 64 or 57.
                    if (solidFillTransform == null) {
                        // Slot = 63 + fillIdx (no transform).
                        styleIndex = 63 + fIdx;
                        matched = true;
                    } else if (solidFillTransform.equals(defaultSolidFill)) {
                        // Slot = 56 + fillIdx (matching default transform).
                        styleIndex = 56 + fIdx;
                        matched = true;
                    }
                    // A non-default transform does not match any specific slot.
                }
            } else if ("gradFill".equals(fillType) && "noFill".equals(lineFillType)
                    && gradFillType == 1) {
                if (defaultGradFill == null) {
                    defaultGradFill = new ColorScheme();
                    int[] transType = { 16, 16, 15, 16, 15 };
                    int[] transValue = { 67000, 97000, 3000, 60000, 40000 };
                    int[] transIdx = { 0, 48000, 100000 };
                    int[] transKind = { 0, 1, 3 };
                    defaultGradFill.setData(transIdx, transKind, transType, transValue);
                }
                if (gradFillColors != null) {
                    // Duplicate stop colours are collapsed, so a gradient matches only when every
                    // stop has the same colour.
                    IntList uniqueColors = new IntList();
                    int ci = 0;
                    for (int cl = gradFillColors.length; ci < cl; ci++) {
                        if (!uniqueColors.contains(gradFillColors[ci])) {
                            uniqueColors.add(gradFillColors[ci]);
                        }
                    }
                    int[] distinct = uniqueColors.toArray();
                    if (gradFillAngle == 1.62E7F && distinct.length == 1
                            && defaultGradFill.equals(gradFillTransform)) {
                        // The single remaining colour value is turned back into a scheme name
                        // through the context's colour parser, and then into a 0-6 column.
                        String name = context.getModel().schemeNameOf(distinct[0]);
                        int gradIdx = themeColorToIndex(name);
                        gradIdx = mapThemeColorIndex(gradIdx);
                        if (gradIdx >= 0) {
                            // Slot = 70 + gradIdx.
                            styleIndex = 70 + gradIdx;
                            matched = true;
                        }
                    }
                }
            }
        } else {
            // Second cache: only the line has to match.
            if (styleIndex < 21) {
                return -1;
            }
            if (lineFillType == null) {
                return -1;
            }
            if ("solidFill".equals(lineFillType) && lineSchemeColor != null) {
                themeColorToIndex(lineSchemeColor);
                int gIdx = mapThemeColorIndex(themeColorIndex);
                if (gIdx >= 0 && lineTransform == null && lineWidth == 9525.0F
                        && lineCompound == 0 && lineAlign == 0
                        && lineJoin == 1 && lineHeadWidth == 4 && lineTailWidth == 4) {
                    // Slots 28-34 have no head decoration and 35-41 have head type 2. Both require
                    // tail type 2 and a solid dash. Slots 21-27 require dash 3 and no decorations
                    // at all.
                    if (lineDash == 0 && lineTailType == 2) {
                        if (lineHeadType == 0) {
                            // Slot = 28 + gIdx.
                            styleIndex = 28 + gIdx;
                            matched = true;
                        } else if (lineHeadType == 2) {
                            // Slot = 35 + gIdx.
                            styleIndex = 35 + gIdx;
                            matched = true;
                        }
                    } else if (lineDash == 3 && lineHeadType == 0 && lineTailType == 0) {
                        // Slot = 21 + gIdx.
                        styleIndex = 21 + gIdx;
                        matched = true;
                    }
                }
            }
        }
        // styleIndex is only replaced on a match, so -1 here never means that the caller's slot
        // was valid.
        return matched ? styleIndex : -1;
    }

    /**
     * Applies fill, line, effect and scene/3D properties from the theme's
     * referenced styles to the shape, only for entries still set to -1.
     *
     * @param context        the drawing context (provides the theme)
     * @param attrs          the document attribute table for this shape
     * @param relationships  the relationships
     * @param fillLineEffect array of nine attribute values, modified in-place;
     *                       entries equal to -1 are filled from the theme
     * @param styleIndex     only -1 applies anything
     * @param isbgPr         whether to use attribute kind 201326602 for every property
     * @throws Exception if parsing fails
     */
    public void applyThemeDefaults(DrawingContext context, AttrTable attrs, Relationships relationships,
                                   int[] fillLineEffect, int styleIndex, boolean isbgPr) throws Exception {
        if (fillLineEffect == null) {
            return;
        }
        ChartTheme themeElement = context.props;

        // Theme defaults apply only when the style was not classified into a preset slot. A
        // recognised slot returns without touching the array.
        if (styleIndex == -1 && themeElement != null) {
            // Stored reference indices are already one less than the XML idx values.

            NodeListParser refStyle = null;
            Color refColor = null;
            int refSchemeIdx = -1;

            // A stored fill index of 1000 or more selects the background fill list. For example,
            // XML idx 1001 is stored as 1000 and reads background fill 0.
            if (fillLineEffect[0] == -1 && fillRefData != null) {
                if (fillRefData[0] != null) {
                    if ((Integer) fillRefData[0] >= 1000) {
                        refStyle = themeElement.getBgFillStyle((Integer) fillRefData[0] - 1000);
                    } else {
                        refStyle = themeElement.getFillStyle((Integer) fillRefData[0]);
                    }
                }
                if (fillRefData[1] != null) {
                    refColor = (Color) fillRefData[1];
                }
                if (fillRefData[2] != null) {
                    refSchemeIdx = (Integer) fillRefData[2];
                }
                if (refStyle != null) {
                    fillLineEffect[0] = DrawingUtils.readFill(attrs,
                        isbgPr ? 201326602 : 268435479, -1,
                        context, refStyle, relationships, null, refColor, refSchemeIdx, true, true);
                    refStyle.setPosition(0);
                    // A translucent solid reference colour is turned into a transparency
                    // percentage, but only if none was set. For example, alpha 128 gives 100 -
                    // (int)(50.19) = 50.
                    if (refStyle.equalsName("solidFill") && refColor != null && refColor.getAlpha() < 255
                            && CellAttributes3.getTransparency(attrs, isbgPr ? 201326602 : 268435479, fillLineEffect[0]) == 0) {
                        fillLineEffect[0] = CellAttributes3.setTransparency(attrs,
                            isbgPr ? 201326602 : 268435479, fillLineEffect[0], 100 - (int) (refColor.getAlpha() / 255f * 100));
                    }
                }
            }

            // refStyle, refColor and refSchemeIdx are not reset between sections. If lnRefData
            // leaves an entry null, the value from the fill section is passed on to the line
            // section.
            if ((fillLineEffect[1] == -1 || fillLineEffect[2] == -1) && lnRefData != null) {
                if (lnRefData != null) {
                    if (lnRefData[0] != null) {
                        refStyle = themeElement.getLineStyle((Integer) lnRefData[0]);
                    }
                    if (lnRefData[1] != null) {
                        refColor = (Color) lnRefData[1];
                    }
                    if (lnRefData[2] != null) {
                        refSchemeIdx = (Integer) lnRefData[2];
                    }
                    if (refStyle != null && refStyle.getNestingDepth() != 0) {
                        // Apply as two slots (width + line colour).
                        int[] twoVals = DrawingUtils.readLine(refStyle, null, attrs,
                            isbgPr ? 201326602 : 268435483, -1,
                            isbgPr ? 201326602 : 268435479, -1,
                            context, refColor, refSchemeIdx, true);
                        if (twoVals != null) {
                            // Each half is written only if still -1, so a width or colour already
                            // set on the shape is kept while the other half is taken from the
                            // theme.
                            if (fillLineEffect[1] == -1) {
                                fillLineEffect[1] = twoVals[0];
                            }
                            if (fillLineEffect[2] == -1) {
                                fillLineEffect[2] = twoVals[1];
                            }
                        }
                    }
                }
            }

            if (effectRefData != null) {
                if (effectRefData[1] != null) {
                    refColor = (Color) effectRefData[1];
                }
                if (effectRefData[2] != null) {
                    refSchemeIdx = (Integer) effectRefData[2];
                }

                if (effectRefData[0] != null) {
                    NodeListParser effStyle = themeElement.getEffectStyle((Integer) effectRefData[0]);
                    if (effStyle != null) {
                        FillEffectReader fillReader = context.getSecurityContext().getShapeWriter();
                        // Reads events until the closing effectStyle tag. The theme's parser is
                        // shared, so it is rewound afterwards for the next shape.
                        while (effStyle.next() != 3 || !effStyle.equalsName("effectStyle")) {
                            if (effStyle.getEventType() == 2) {
                                if (effStyle.equalsName("glow")) {
                                    if (fillLineEffect[3] == -1) {
                                        fillLineEffect[3] = fillReader.buildGlowPull(effStyle, isbgPr ? 201326602 : 268435528, -1, refColor, refSchemeIdx, true, false);
                                    }
                                } else if (effStyle.equalsName("innerShdw") || effStyle.equalsName("outerShdw") || effStyle.equalsName("prstShdw") || effStyle.equalsName("shadow")) {
                                    if (fillLineEffect[4] == -1) {
                                        fillLineEffect[4] = fillReader.buildShadowPull(effStyle, isbgPr ? 201326602 : 268435481, -1, refColor, refSchemeIdx, true, false);
                                    }
                                } else if (effStyle.equalsName("reflection")) {
                                    if (fillLineEffect[5] == -1) {
                                        fillLineEffect[5] = fillReader.buildReflectionPull(effStyle, isbgPr ? 201326602 : 268435528, -1);
                                    }
                                } else if (effStyle.equalsName("softEdge")) {
                                    if (fillLineEffect[6] == -1) {
                                        // softEdge is passed the glow result as its starting
                                        // value. It only combines with glow when glow appears
                                        // earlier in the effect style.
                                        fillLineEffect[6] = fillReader.buildGlowPull(effStyle, isbgPr ? 201326602 : 268435528, fillLineEffect[3], refColor, refSchemeIdx, true, false);
                                    }
                                } else if (effStyle.equalsName("scene3d")) {
                                    if (fillLineEffect[7] == -1) {
                                        fillLineEffect[7] = DrawingUtils.readScene3d(effStyle, null, attrs,
                                            isbgPr ? 201326602 : 268435480, -1);
                                    }
                                } else if (effStyle.equalsName("sp3d")) {
                                    if (fillLineEffect[8] == -1) {
                                        // sp3d builds on the scene3d result in entry 7, so it
                                        // depends on scene3d being read first.
                                        fillLineEffect[8] = DrawingUtils.parseShape3d(effStyle, null, attrs,
                                            isbgPr ? 201326602 : 268435480, fillLineEffect[7], context, refColor, refSchemeIdx, true);
                                    }
                                }
                            }
                        }
                        effStyle.setPosition(0);
                    }
                }
            }
        }
    }

    // ---- Fill info setter ---------------------------------------------------

    /**
     * Records the current fill state for later use in
     * {@link #resolveFillStyle}.
     *
     * @param fillColorMode     the fill element name
     * @param pr                the colour parser used during fill parsing
     * @param gradAngle         gradient type
     * @param gradientVal       gradient angle
     * @param gradientArr       gradient colours
     * @param transforms        ColorScheme containing the colour transforms
     */
    public void setFillInfo(String fillColorMode, ColorParser pr, int gradAngle,
                            float gradientVal, int[] gradientArr, ColorScheme transforms) {
        // With no parser nothing is recorded, not even the fill type, so values from an earlier
        // call stay in place.
        if (pr == null) {
            return;
        }
        fillType = fillColorMode;
        if ("solidFill".equals(fillColorMode)) {
            // Only a scheme colour (parsed kind 4) records the scheme and transform. For a direct
            // solid colour the scheme stays at its previous value, which is null after reset.
            if (pr.getParsedIndex() == 4) {
                solidFillScheme = pr.getSchemeName();
                solidFillTransform = pr.getEffect();
            }
        } else if ("gradFill".equals(fillColorMode)) {
            gradFillType = gradAngle;
            gradFillAngle = gradientVal;
            gradFillColors = gradientArr;
            gradFillTransform = transforms;
        }
    }

    // ---- Line info setter ---------------------------------------------------

    /**
     * Records the current line state for later use in {@link #resolveFillStyle}.
     * The line parameters are only stored for a scheme-coloured solid line.
     *
     * @param lineColorMode the line fill element name
     * @param parser         the colour parser containing parsed line-colour information
     * @param lineWidth      line width in EMUs
     * @param compountmod    compound line type
     * @param mode           line alignment
     * @param dash           dash style
     * @param joinLine       line join type
     * @param headType       head decoration type
     * @param iheadl         head decoration width
     * @param tailType       tail decoration type
     * @param iheadr         tail decoration width
     */
    public void setLineInfo(String lineColorMode, ColorParser parser,
                            float lineWidth, int compountmod, int mode, int dash, int joinLine,
                            int headType, int iheadl, int tailType, int iheadr) {
        if (parser == null) {
            return;
        }
        lineFillType = lineColorMode;
        // lineFillType is always updated. The width, dash and decoration fields change only for a
        // scheme-coloured solid line and otherwise keep their previous values.
        if ("solidFill".equals(lineColorMode) && parser.getParsedIndex() == 4) {
            lineSchemeColor = parser.getSchemeName();
            lineTransform = parser.getEffect();
            this.lineWidth = lineWidth;
            lineCompound = compountmod;
            lineAlign = mode;
            lineDash = dash;
            lineJoin = joinLine;
            lineHeadType = headType;
            lineHeadWidth = iheadl;
            lineTailType = tailType;
            lineTailWidth = iheadr;
        }
    }

    // ---- XML parsing of style references ------------------------------------

    /**
     * Parses the 4 child elements of {@code <a:style>} and extracts colour
     * references.
     *
     * <p>The result is a four-entry array in order
     * {@code [lnRef, fillRef, effectRef, fontRef]}, where each
     * entry is a flat int array of the form
     * {@code [idx, colour-component1, colour-component2, ...]}.
     * A transform modifier is appended as a trailing entry.
     *
     * <p>Also stores the resolved {@link Color} data in the reference-data
     * fields.
     *
     * @param xml           parser positioned inside {@code <a:style>}
     * @param context       the drawing context (supplies the colour parser)
     * @param datamodelOnly when false, transform values are divided by 1000
     * @return a four-entry style reference matrix
     * @throws Exception if the XML cannot be consumed
     */
    private int[][] parseStyleRefs(XmlPullParser xml, DrawingContext context,
                                   boolean datamodelOnly) throws Exception {
        ColorParser pr = context.getModel();
        int[][] result = new int[4][];
        IntList components = new IntList();

        // Consumes events through the closing style tag, leaving the parser just past this
        // element. A reference that is missing leaves its row null, and classifyStyle then rejects
        // the style.
        while (xml.next() != 3 || !xml.equalsName("style")) {
            if (xml.getEventType() == 2) {
                components.clear();
                if (xml.equalsName("lnRef")) {
                    // Line style reference.
                    int raw = NumberParser.parseInt(xml.getAttributeValue("idx"), 0);
                    components.add(raw);
                    addColorComponents(xml, pr, components, datamodelOnly);
                    result[0] = components.toArray();
                    Color cachedColor = pr.getColor();
                    // Line and effect indices drop a 1000 offset before the one-based idx becomes
                    // zero-based. Fill keeps the offset so applyThemeDefaults can detect
                    // background fills.
                    int slot = raw >= 1000 ? raw - 1000 : raw;
                    lnRefData = new Object[]{
                        slot - 1, cachedColor,
                        cachedColor != null && pr.getLastEffect() != null
                            ? -1 : pr.getSchemeIndex()
                    };
                } else if (xml.equalsName("fillRef")) {
                    // Fill style reference.
                    int raw = NumberParser.parseInt(xml.getAttributeValue("idx"), 0);
                    components.add(raw);
                    addColorComponents(xml, pr, components, datamodelOnly);
                    result[1] = components.toArray();
                    Color cachedFill = pr.getColor();
                    fillRefData = new Object[]{
                        raw - 1, cachedFill,
                        cachedFill != null && pr.getLastEffect() != null
                            ? -1 : pr.getSchemeIndex()
                    };
                } else if (xml.equalsName("effectRef")) {
                    // Effect style reference.
                    int raw = NumberParser.parseInt(xml.getAttributeValue("idx"), 0);
                    components.add(raw);
                    addColorComponents(xml, pr, components, datamodelOnly);
                    result[2] = components.toArray();
                    Color cachedEffect = pr.getColor();
                    int slot = raw >= 1000 ? raw - 1000 : raw;
                    effectRefData = new Object[]{
                        slot - 1, cachedEffect,
                        cachedEffect != null && pr.getLastEffect() != null
                            ? -1 : pr.getSchemeIndex()
                    };
                } else if (xml.equalsName("fontRef")) {
                    // Font style reference.
                    int fontType = "minor".equalsIgnoreCase(xml.getAttributeValue("idx")) ? 0 : 1;
                    components.add(fontType);
                    addColorComponents(xml, pr, components, datamodelOnly);
                    result[3] = components.toArray();
                    Color cachedFont = pr.getColor();
                    fontRefData = new Object[]{
                        fontType == 1, cachedFont,
                        cachedFont != null && pr.getLastEffect() != null
                            ? -1 : pr.getSchemeIndex()
                    };
                }
            }
        }
        return result;
    }

    /**
     * Parses the colour child element and appends its components to the int
     * list: a scheme-colour index, or the red, green and blue values, followed
     * by the packed transform value.
     *
     * @param xml      parser positioned at the colour child
     * @param pr       the colour parser
     * @param result   output int list
     * @param datamodelOnly when false, transform values are divided by 1000
     */
    private void addColorComponents(XmlPullParser xml, ColorParser pr, IntList result,
                                    boolean datamodelOnly) {
        // A scheme colour adds one component and a direct colour adds three. Together with the idx
        // this yields row lengths of 2 or 4, plus one more for a transform, which are the lengths
        // classifyStyle tests.
        if (pr.parseColor(xml, null, -1, true, true) == 4) {
            // Scheme colour: pack the scheme index.
            result.add(themeColorToIndex(pr.getSchemeName()));
        } else {
            // Direct colour: pack R/G/B as three separate ints.
            Color color = pr.getColor();
            // If no colour was resolved nothing is added, and the shorter row will not match any
            // case in classifyStyle.
            if (color != null) {
                result.add(color.getRed());
                result.add(color.getGreen());
                result.add(color.getBlue());
            }
        }
        addTransformValues(pr.getLastEffect(), result, datamodelOnly);
    }

    /**
     * Maps a DrawingML scheme-colour name to the corresponding index and caches
     * it in {@link #themeColorIndex} for later mapping through {@link #mapThemeColorIndex}.
     *
     * <p>{@code bg1/tx1/bg2/tx2} map to 12-15.
     *
     * @param schemeName scheme colour name
     * @return index 0-15 for known names; -1 if unknown
     */
    private int themeColorToIndex(String schemeName) {
        // Cleared first, so an unknown or null name leaves -1 both here and in the field.
        themeColorIndex = -1;
        if ("dk1".equals(schemeName)) {
            themeColorIndex = 0;
        } else if ("lt1".equals(schemeName)) {
            themeColorIndex = 1;
        } else if ("dk2".equals(schemeName)) {
            themeColorIndex = 2;
        } else if ("lt2".equals(schemeName)) {
            themeColorIndex = 3;
        } else if ("accent1".equals(schemeName)) {
            themeColorIndex = 4;
        } else if ("accent2".equals(schemeName)) {
            themeColorIndex = 5;
        } else if ("accent3".equals(schemeName)) {
            themeColorIndex = 6;
        } else if ("accent4".equals(schemeName)) {
            themeColorIndex = 7;
        } else if ("accent5".equals(schemeName)) {
            themeColorIndex = 8;
        } else if ("accent6".equals(schemeName)) {
            themeColorIndex = 9;
        } else if ("hlink".equals(schemeName)) {
            themeColorIndex = 10;
        } else if ("folHlink".equals(schemeName)) {
            themeColorIndex = 11;
        }
        // A separate chain from the one above. No name matches both, so at most one assignment
        // sticks.
        if ("bg1".equals(schemeName)) {
            themeColorIndex = 12;
        } else if ("tx1".equals(schemeName)) {
            themeColorIndex = 13;
        } else if ("bg2".equals(schemeName)) {
            themeColorIndex = 14;
        } else if ("tx2".equals(schemeName)) {
            themeColorIndex = 15;
        }
        return themeColorIndex;
    }

    /**
     * Appends the last transform entry of the ColorScheme to the int list,
     * packed as {@code type << 16 | value}. When {@code datamodelOnly} is
     * false, the value is divided by 1000.
     *
     * @param transform ColorScheme with transform entries
     * @param result    output int list
     * @param datamodelOnly when false, the value is divided by 1000
     */
    private void addTransformValues(ColorScheme transform, IntList result, boolean datamodelOnly) {
        if (transform == null) {
            return;
        }
        int[] tt = transform.getTypes();
        int[] tv = transform.getValues();
        // Mismatched or missing arrays add no component, so the row keeps its shorter length.
        if (tt == null || tv == null || tt.length != tv.length) {
            return;
        }
        int typ = 0;
        int val = 0;
        int mi = 0;
        // Only the last transform entry is kept.
        for (int ml = tt.length; mi < ml; mi++) {
            typ = tt[mi];
            val = tv[mi];
        }
        if (!datamodelOnly) {
            // e.g. 50000 (50%) is stored as 50.
            val /= 1000;
        }
        // The type is placed in the high 16 bits and the value in the low 16. A value of 65536 or
        // more would spill into the type field, which is why the datamodel-only path keeps the
        // full value.
        result.add(typ << 16 | val);
    }

    // ---- Element creation from cache slots -----------------------------------

    /**
     * Creates a style element from a cache slot index.
     *
     * @param fillValue     slot index; only its low 16 bits are used
     * @param cacheSelector 0 for the first cache, 1 for the second
     * @param ns            the namespace for the style element
     * @return the created style element, or null if the slot is invalid
     */
    public Element createStyleElementByKind(int fillValue, int cacheSelector, Namespace ns) {
        // The cast keeps the low 16 bits as a signed value. A low half of 0x8000 or above becomes
        // negative and is rejected as out of range.
        int index = (short) fillValue;
        if (cacheSelector == 0) {
            return createFromFirstCache(index, ns);
        } else if (cacheSelector == 1) {
            return createFromSecondCache(index, ns);
        }
        return null;
    }

    /** Creates a style element from a packed value: the high 16 bits select the cache (0 or 1), the low 16 bits the slot. */
    public Element createStyleElement(int val, Namespace ns) {
        // For example, 0x00010015 selects the second cache, slot 21. Any high part other than 0 or
        // 1 gives null.
        int highBit = val >> 16;
        int index = (short) val;
        if (highBit == 0) {
            return createFromFirstCache(index, ns);
        } else if (highBit == 1) {
            return createFromSecondCache(index, ns);
        }
        return null;
    }

    // ---- First-cache builders -----------------------------------------------

    private Element createFromFirstCache(int index, Namespace ns) {
        if (index < 0 || index >= firstCacheSize) {
            return null;
        }
        if (styleCacheFirst == null) {
            styleCacheFirst = new Object[firstCacheSize];
        }
        int[][] styleRefs = (int[][]) styleCacheFirst[index];
        if (styleRefs == null) {
            // Slots that were never classified are built from the preset layout, and the built
            // matrix is then cached, so classified and built slots share one array.
            if (index < 42) {
                styleRefs = buildFirstStyleMatrix(index);
            } else {
                styleRefs = buildFallbackStyleMatrix(index);
            }
            styleCacheFirst[index] = styleRefs;
        }
        return buildStyleElement(styleRefs, ns);
    }

    /**
     * Indexes 0-41: scheme-colour references.
     *
     * <p>{@code index / 7} selects the group (0-5) and {@code index % 7}
     * selects the colour (dk1, accent1-accent6).
     */
    private int[][] buildFirstStyleMatrix(int index) {
        int colorVariant = index % 7;
        int colorIndex;
        switch (colorVariant) {
            case 0: colorIndex = 0; break;
            case 1: colorIndex = 4; break;
            case 2: colorIndex = 5; break;
            case 3: colorIndex = 6; break;
            case 4: colorIndex = 7; break;
            case 5: colorIndex = 8; break;
            case 6: colorIndex = 9; break;
            default: colorIndex = 0; break;
        }

        int[] lnRef = null;
        int[] fillRef = null;
        int[] effectRef = null;
        int[] fontRef = null;
        int group = index / 7;

        switch (group) {
            case 0:
                lnRef = new int[]{ 2, colorIndex };
                fillRef = new int[]{ 1, 1 };
                effectRef = new int[]{ 0, colorIndex };
                fontRef = new int[]{ 0, 0 };
                break;
            case 1:
                // Line colour carries a 50% shade (type 1 in the high 16 bits).
                lnRef = new int[]{ 2, colorIndex, 0x00010032 };
                fillRef = new int[]{ 1, colorIndex };
                effectRef = new int[]{ 0, colorIndex };
                fontRef = new int[]{ 0, 1 };
                break;
            case 2:
                lnRef = new int[]{ 3, 1 };
                fillRef = new int[]{ 1, colorIndex };
                effectRef = new int[]{ 1, colorIndex };
                fontRef = new int[]{ 0, 1 };
                break;
            case 3:
                lnRef = new int[]{ 1, colorIndex };
                fillRef = new int[]{ 2, colorIndex };
                effectRef = new int[]{ 1, colorIndex };
                fontRef = new int[]{ 0, 0 };
                break;
            case 4:
                lnRef = new int[]{ 1, colorIndex };
                fillRef = new int[]{ 3, colorIndex };
                effectRef = new int[]{ 2, colorIndex };
                fontRef = new int[]{ 0, 1 };
                break;
            case 5:
                lnRef = new int[]{ 0, colorIndex };
                fillRef = new int[]{ 3, colorIndex };
                effectRef = new int[]{ 3, colorIndex };
                fontRef = new int[]{ 0, 1 };
                break;
        }
        return new int[][]{ lnRef, fillRef, effectRef, fontRef };
    }

    /**
     * Indexes 42-76: zero direct-colour references with a minor font reference.
     * Below 56 the font colour follows {@code index % 7}; otherwise it is lt1.
     */
    private int[][] buildFallbackStyleMatrix(int index) {
        int[] lnRef = new int[4];
        int[] fillRef = new int[4];
        int[] effectRef = new int[4];
        // The font colour defaults to lt1, which is what slots 56-76 keep.
        int[] fontRef = new int[]{ 0, 1 };

        if (index < 56) {
            int colorVariant = index % 7;
            int colorIndex;
            switch (colorVariant) {
                case 0: colorIndex = 0; break;
                case 1: colorIndex = 4; break;
                case 2: colorIndex = 5; break;
                case 3: colorIndex = 6; break;
                case 4: colorIndex = 7; break;
                case 5: colorIndex = 8; break;
                case 6: colorIndex = 9; break;
                default: colorIndex = 0; break;
            }
            fontRef[1] = colorIndex;
        }
        return new int[][]{ lnRef, fillRef, effectRef, fontRef };
    }

    // ---- Second-cache builders ----------------------------------------------

    private Element createFromSecondCache(int index, Namespace ns) {
        if (index < 0 || index >= secondCacheSize) {
            return null;
        }
        if (styleCacheSecond == null) {
            styleCacheSecond = new Object[secondCacheSize];
        }
        int[][] styleRefs = (int[][]) styleCacheSecond[index];
        if (styleRefs == null) {
            if (index < 21) {
                styleRefs = buildSecondStyleMatrix(index);
            } else {
                int[] lnRef = new int[4];
                int[] fillRef = new int[4];
                int[] effectRef = new int[4];
                // Every slot from 21 upward shares this all-zero layout with a tx1 minor font,
                // matching classifyStyle, which only yields 21 for it.
                int[] fontRef = new int[]{ 0, 13 };
                styleRefs = new int[][]{ lnRef, fillRef, effectRef, fontRef };
            }
            styleCacheSecond[index] = styleRefs;
        }
        return buildStyleElement(styleRefs, ns);
    }

    /**
     * Indexes 0-20: scheme-colour references with a tx1 minor font reference.
     *
     * <p>{@code index / 7} selects the group (0-2) and {@code index % 7}
     * selects the colour (dk1, accent1-accent6).
     */
    private int[][] buildSecondStyleMatrix(int index) {
        int colorVariant = index % 7;
        int colorIndex;
        switch (colorVariant) {
            case 0: colorIndex = 0; break;
            case 1: colorIndex = 4; break;
            case 2: colorIndex = 5; break;
            case 3: colorIndex = 6; break;
            case 4: colorIndex = 7; break;
            case 5: colorIndex = 8; break;
            case 6: colorIndex = 9; break;
            default: colorIndex = 0; break;
        }

        int[] lnRef = null;
        int[] fillRef = null;
        int[] effectRef = null;
        int[] fontRef = null;
        int group = index / 7;

        switch (group) {
            case 0:
                lnRef = new int[]{ 1, colorIndex };
                fillRef = new int[]{ 0, colorIndex };
                effectRef = new int[]{ 0, colorIndex };
                fontRef = new int[]{ 0, 13 };
                break;
            case 1:
                lnRef = new int[]{ 2, colorIndex };
                fillRef = new int[]{ 0, colorIndex };
                effectRef = new int[]{ 1, colorIndex };
                fontRef = new int[]{ 0, 13 };
                break;
            case 2:
                lnRef = new int[]{ 3, colorIndex };
                fillRef = new int[]{ 0, colorIndex };
                effectRef = new int[]{ 2, colorIndex };
                fontRef = new int[]{ 0, 13 };
                break;
        }
        return new int[][]{ lnRef, fillRef, effectRef, fontRef };
    }

    // ---- Style element builder (shared) --------------------------------------

    /**
     * Builds a style element from a four-part style reference matrix.
     *
     * <p>Creates the {@code style} XML element with the standard DrawingML
     * structure:
     * <pre>{@code
     *   <style>
     *     <a:lnRef idx="N"><a:schemeClr val="..."/> or <a:scrgbClr .../></a:lnRef>
     *     <a:fillRef idx="N"><a:schemeClr val="..."/> or <a:scrgbClr .../></a:fillRef>
     *     <a:effectRef idx="N"><a:schemeClr val="..."/> or <a:scrgbClr .../></a:effectRef>
     *     <a:fontRef idx="minor|major"><a:schemeClr val="..."/></a:fontRef>
     *   </style>
     * }</pre>
     *
     * <p>If the line reference has 4 elements, the line, fill and effect
     * references use scrgbClr (RGB triplet); otherwise they use schemeClr,
     * the line colour with an optional shade child element.
     *
     * @param styleRefs parsed style references {@code [lnRef, fillRef, effectRef, fontRef]},
     *                  each {@code [idx, colour...]}
     * @param ns       the namespace for the style element
     * @return the constructed style element
     */
    private Element buildStyleElement(int[][] styleRefs, Namespace ns) {
        if (drawingNamespace == null) {
            drawingNamespace = new Namespace("a", "http://schemas.openxmlformats.org/drawingml/2006/main");
        }
        // Only the style element uses the caller's namespace. All children are always placed in
        // the DrawingML "a" namespace.
        Element result = DocumentHelper.createElement(new QName("style", ns));
        int[] lnRef = styleRefs[0];
        int[] fillRef = styleRefs[1];
        int[] effectRef = styleRefs[2];
        int[] fontRef = styleRefs[3];

        // The row length, not a flag, selects the colour form. A 4-entry line row is read as idx
        // plus R, G, B.
        if (lnRef.length == 4) {
            // Case 1: direct scrgbClr references.

            Element lnRef2 = result.addElement(new QName("lnRef", drawingNamespace));
            lnRef2.addAttribute("idx", Integer.toString(lnRef[0]));
            Element lnColor = lnRef2.addElement(new QName("scrgbClr", drawingNamespace));
            lnColor.addAttribute("r", Integer.toString(lnRef[1]));
            lnColor.addAttribute("g", Integer.toString(lnRef[2]));
            lnColor.addAttribute("b", Integer.toString(lnRef[3]));

            Element fillRef2 = result.addElement(new QName("fillRef", drawingNamespace));
            fillRef2.addAttribute("idx", Integer.toString(fillRef[0]));
            Element fillColor = fillRef2.addElement(new QName("scrgbClr", drawingNamespace));
            fillColor.addAttribute("r", Integer.toString(fillRef[1]));
            fillColor.addAttribute("g", Integer.toString(fillRef[2]));
            fillColor.addAttribute("b", Integer.toString(fillRef[3]));

            Element effectRef2 = result.addElement(new QName("effectRef", drawingNamespace));
            effectRef2.addAttribute("idx", Integer.toString(effectRef[0]));
            Element effectColor = effectRef2.addElement(new QName("scrgbClr", drawingNamespace));
            effectColor.addAttribute("r", Integer.toString(effectRef[1]));
            effectColor.addAttribute("g", Integer.toString(effectRef[2]));
            effectColor.addAttribute("b", Integer.toString(effectRef[3]));

            Element fontRef2 = result.addElement(new QName("fontRef", drawingNamespace));
            fontRef2.addAttribute("idx", fontRef[0] == 0 ? "minor" : "major");
            fontRef2.addElement(new QName("schemeClr", drawingNamespace))
                    .addAttribute("val", indexToSchemeName(fontRef[1]));

        } else {
            // Case 2: schemeClr references (with optional shade).

            Element lnRef2 = result.addElement(new QName("lnRef", drawingNamespace));
            lnRef2.addAttribute("idx", Integer.toString(lnRef[0]));
            Element lnScheme = lnRef2.addElement(new QName("schemeClr", drawingNamespace));
            lnScheme.addAttribute("val", indexToSchemeName(lnRef[1]));
            if (lnRef.length == 3) {
                Element shade = lnScheme.addElement(new QName("shade", drawingNamespace));
                // The low 16 bits hold the stored percentage, which is scaled back by 1000. For
                // example, 0x00010032 gives shade val 50000.
                shade.addAttribute("val", Integer.toString((short) lnRef[2] * 1000));
            }

            Element fillRef2 = result.addElement(new QName("fillRef", drawingNamespace));
            fillRef2.addAttribute("idx", Integer.toString(fillRef[0]));
            fillRef2.addElement(new QName("schemeClr", drawingNamespace))
                    .addAttribute("val", indexToSchemeName(fillRef[1]));

            Element effectRef2 = result.addElement(new QName("effectRef", drawingNamespace));
            effectRef2.addAttribute("idx", Integer.toString(effectRef[0]));
            effectRef2.addElement(new QName("schemeClr", drawingNamespace))
                    .addAttribute("val", indexToSchemeName(effectRef[1]));

            Element fontRef2 = result.addElement(new QName("fontRef", drawingNamespace));
            fontRef2.addAttribute("idx", fontRef[0] == 0 ? "minor" : "major");
            fontRef2.addElement(new QName("schemeClr", drawingNamespace))
                    .addAttribute("val", indexToSchemeName(fontRef[1]));
        }
        return result;
    }

    /**
     * Converts a theme colour index to its DrawingML scheme-colour name;
     * unlisted indices give "dk1".
     */
    private String indexToSchemeName(int themeColorId) {
        switch (themeColorId) {
            case 0:  return "dk1";
            case 1:  return "lt1";
            case 4:  return "accent1";
            case 5:  return "accent2";
            case 6:  return "accent3";
            case 7:  return "accent4";
            case 8:  return "accent5";
            case 9:  return "accent6";
            case 13: return "tx1";
            // Indices 2, 3, 10-12, 14 and 15 also come out as dk1, so they do not survive a
            // parse-and-rebuild round trip.
            default: return "dk1";
        }
    }

    // ---- Getters for resolved reference data ---------------------------------

    /** Returns {@code [styleIndex, Color, colour index or -1]} for lnRef, or null. */
    public Object[] getLnRefData() { return lnRefData; }

    /** Returns {@code [styleIndex, Color, colour index or -1]} for fillRef, or null. */
    public Object[] getFillRefData() { return fillRefData; }

    /** Returns {@code [styleIndex, Color, colour index or -1]} for effectRef, or null. */
    public Object[] getEffectRefData() { return effectRefData; }

    /** Returns {@code [isMajor, Color, colour index or -1]} for fontRef, or null. */
    public Object[] getFontRefData() { return fontRefData; }

    /** Sets the per-shape line suppression flag. */
    public void setLineSuppressed(boolean fs) { lineSuppressed = fs; }

    /** Sets the per-shape fill suppression flag. */
    public void setFillSuppressed(boolean fs) { fillSuppressed = fs; }

    /** Returns whether line suppression is active. */
    public boolean isLineSuppressed() { return lineSuppressed; }

    /** Returns whether fill suppression is active. */
    public boolean isFillSuppressed() { return fillSuppressed; }

    /** Returns whether either line or fill is suppressed. */
    public boolean hasSuppression() { return lineSuppressed | fillSuppressed; }
}
