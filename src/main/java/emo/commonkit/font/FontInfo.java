/*
 * Holds one font's metrics in font units, along with a packed int of flag bits. Every scaled
 * method converts a metric to a requested size by multiplying by that size and dividing by
 * unitsPerEm. Heavier tables are loaded through FontFileParseKit on first request. Each load is
 * done under a lock and marked by a flag bit, so a table that came back null is not fetched again.
 * The class also works out the scale factor and baseline shift for the characters passed as
 * position 1 or 2 in the style checks below.
 */
package emo.commonkit.font;

import game.commonkit.DlgUtility;

/**
 * 字体信息（类）
 */
public class FontInfo
{
    /**
     * 单位/EM
     */
    private int unitsPerEm;

    /**
     * 顶风
     */
    private int ascent;

    /**
     * 底风
     */
    private int descent;

    /**
     * 类似于行间距
     */
    private int typoLineGap;

    /**
     * Windows顶风
     */
    private int winAscent;

    /**
     * Windows底风
     */
    private int winDescent;

    /**
     * 水平头部顶风
     */
    private int hheaAscent;

    /**
     * 水平头部底风
     */
    private int hheaDescent;

    /**
     * 加强文本平行线间的间隙
     */
    private int hheaLineGap;

    /**
     * 下划线位置
     */
    private int underlinePosition;

    /**
     * 下划线厚度
     */
    private int underlineThickness;

    /**
     * 删除线大小
     */
    private int strikeoutSize;

    /**
     * 删除线位置
     */
    private int strikeoutPosition;

    /**
     * 下标大小
     */
    private int subscriptSize;

    /**
     * 上标大小
     */
    private int superscriptSize;

    /**
     * 下标偏移量
     */
    private int subscriptOffset;

    /**
     * 上标偏移量
     */
    private int superscriptOffset;

    /**
     * 权重
     */
    private int weight;

    /**
     * 水平度量表
     */
    private HmtxTable horizontalMetrics;

    /**
     * 垂直度量表
     */
    private VerticalMetricsTable verticalMetrics;

    /**
     * GLYF表
     */
    private GlyfTable glyphTable;

    /**
     * GSUB表
     */
    private GsubTable gsubTable;

    /**
     * 字偶距表
     */
    private KernTable kernTable;

    /**
     * 行间距比例
     */
    private float lineSpacingRatio;

    /**
     * 标志
     */
    private int flags;

    /**
     * 获得单位/EM
     */
    public int getUnitsPerEm()
    {
        // unitsPerEm is the divisor in every scaled method. If it is left at zero, those results
        // are infinite or NaN rather than an exception, because the arithmetic is done in float.
        return unitsPerEm;
    }

    /**
     * 设置单位/EM
     */
    public void setUnitsPerEm(int i)
    {
        unitsPerEm = i;
    }

    /**
     * 获得顶风
     */
    public int getAscent()
    {
        return ascent;
    }

    /**
     * 获得缩放顶风
     * 入口参数：原始顶风
     */
    public float scaledAscent(float originalAscent)
    {
        // For example, with unitsPerEm 2048 and ascent 1638, a size of 12 gives 12 * 1638 / 2048 =
        // 9.6.
        return originalAscent * ascent / unitsPerEm;
    }

    /**
     * 设置顶风
     */
    public void setAscent(int i)
    {
        ascent = i;
    }

    /**
     * 获得底风，是一个正数
     */
    public int getDescent()
    {
        // The descent may be stored negative, so the absolute value is returned. scaledDescent
        // applies the same rule.
        return Math.abs(descent);
    }

    /**
     * 获得缩放底风
     * 入口参数：原始底风
     */
    public float scaledDescent(float originalDescent)
    {
        return originalDescent * Math.abs(descent) / unitsPerEm;
    }

    /**
     * 设置底风
     */
    public void setDescent(int i)
    {
        descent = i;
    }

    /**
     * 获得行高，是一个正数
     */
    public float getLineHeight()
    {
        // The raw signed values are summed. With ascent 1638 and a stored descent of -410 the
        // result is 1228, while a stored descent of +410 would give 2048.
        return Math.abs(ascent + descent);
    }

    /**
     * 获得缩放行高
     * 入口参数：原始行高
     */
    public float scaledLineHeight(float originalLineHeight)
    {
        return originalLineHeight * Math.abs(ascent + descent) / unitsPerEm;
    }

    /**
     * 获得类似于行间距
     */
    public int getTypoLineGap()
    {
        return typoLineGap;
    }

    /**
     * 获得缩放类似于行间距
     * 入口参数：原始类似于行间距
     */
    public float scaledTypoLineGap(float originalTypoLineGap)
    {
        return originalTypoLineGap * typoLineGap / unitsPerEm;
    }

    /**
     * 设置类似于行间距
     */
    public void setTypoLineGap(int typoLineGap)
    {
        this.typoLineGap = typoLineGap;
    }

    /**
     * 获得顶风，是一个正数
     */
    public int getWinAscent()
    {
        // winAscent is made positive here, but getWinDescent and scaledWinDescent return the
        // stored sign unchanged.
        return Math.abs(winAscent);
    }

    /**
     * 获得缩放顶风
     * 入口参数：原始顶风
     */
    public float scaledWinAscent(float originalWinAscent)
    {
        return originalWinAscent * Math.abs(winAscent) / unitsPerEm;
    }

    /**
     * 设置顶风
     */
    public void setWinAscent(int winAscent)
    {
        this.winAscent = winAscent;
    }

    /**
     * 获得底风
     */
    public int getWinDescent()
    {
        return winDescent;
    }

    /**
     * 获得缩放底风
     * 入口参数：原始底风
     */
    public float scaledWinDescent(float originalWinDescent)
    {
        return originalWinDescent * winDescent / unitsPerEm;
    }

    /**
     * 设置底风
     */
    public void setWinDescent(int winDescent)
    {
        this.winDescent = winDescent;
    }

    /**
     * 获得缩放行高
     * 入口参数：原始行高
     */
    public float scaledWinLineHeight(float originalWinLineHeight)
    {
        // The line height adds the typo line gap to both win values before taking the absolute
        // value.
        return originalWinLineHeight * Math.abs(typoLineGap + winAscent + winDescent) / unitsPerEm;
    }

    /**
     * 获得行高，是一个正数
     */
    public float getWinLineHeight()
    {
        return Math.abs(typoLineGap + winAscent + winDescent);
    }

    /**
     * 获得顶风
     */
    public int getHheaAscent()
    {
        return hheaAscent;
    }

    /**
     * 获取缩放顶风
     * 入口参数：原始顶风
     */
    public float scaledHheaAscent(float originalHheaAscent)
    {
        return originalHheaAscent * hheaAscent / unitsPerEm;
    }

    /**
     * 设置顶风
     */
    public void setHheaAscent(int i)
    {
        hheaAscent = i;
    }

    /**
     * 获得底风，是一个正数
     */
    public int getHheaDescent()
    {
        return Math.abs(hheaDescent);
    }

    /**
     * 获取缩放底风
     * 入口参数：原始底风
     */
    public float scaledHheaDescent(float originalHheaDescent)
    {
        return originalHheaDescent * Math.abs(hheaDescent) / unitsPerEm;
    }

    /**
     * 设置水平头部底风
     */
    public void setHheaDescent(int i)
    {
        hheaDescent = i;
    }

    /**
     * 获得加强行间隙
     */
    public int getHheaLineGap()
    {
        return hheaLineGap;
    }

    /**
     * 获取缩放加强行间隙
     * 入口参数：原始加强行间隙
     */
    public float scaledHheaLineGap(float originalHheaLineGap)
    {
        return originalHheaLineGap * hheaLineGap / unitsPerEm;
    }

    /**
     * 设置水平头部加强行间隙
     */
    public void setHheaLineGap(int hheaLineGap)
    {
        this.hheaLineGap = hheaLineGap;
    }

    /**
     * 获得缩放行高
     * 入口参数：原始行高
     */
    public float scaledHheaLineHeight(float originalLineHeight)
    {
        // Uses the same sum as getHheaLineHeight. hheaDescent is added with its stored sign, not
        // as its absolute value.
        return originalLineHeight * Math.abs(hheaAscent + hheaDescent + hheaLineGap) / unitsPerEm;
    }

    /**
     * 获得行高，是一个正数
     */
    public float getHheaLineHeight()
    {
        return Math.abs(hheaAscent + hheaDescent + hheaLineGap);
    }

    /**
     * 获取缩放下划线位置
     * 入口参数：原始下划线位置
     */
    public float scaledUnderlinePosition(float originalUnderlinePosition)
    {
        return originalUnderlinePosition * underlinePosition / unitsPerEm;
    }

    /**
     * 设置下划线位置
     */
    public void setUnderlinePosition(int underlinePosition)
    {
        this.underlinePosition = underlinePosition;
    }

    /**
     * 获取缩放下划线厚度
     * 入口参数：原始下划线厚度
     */
    public float scaledUnderlineThickness(float originalUnderLineThickness)
    {
        return originalUnderLineThickness * underlineThickness / unitsPerEm;
    }

    /**
     * 设置下划线厚度
     */
    public void setUnderlineThickness(int thickness)
    {
        underlineThickness = thickness;
    }

    /**
     * 获取缩放删除线大小
     * 入口参数：原始删除线大小
     */
    public float scaledStrikeoutSize(float originalStrikeoutSize)
    {
        return originalStrikeoutSize * strikeoutSize / unitsPerEm;
    }

    /**
     * 设置删除线大小
     */
    public void setStrikeoutSize(int strikeoutSize)
    {
        this.strikeoutSize = strikeoutSize;
    }

    /**
     * 获取缩放删除线位置
     * 入口参数：原始删除线位置
     */
    public float scaledStrikeoutPosition(float originalStrikeoutPosition)
    {
        return originalStrikeoutPosition * strikeoutPosition / unitsPerEm;
    }

    /**
     * 设置删除线位置
     */
    public void setStrikeoutPosition(int strikeoutPosition)
    {
        this.strikeoutPosition = strikeoutPosition;
    }

    /**
     * 设置下标大小
     */
    public void setSubscriptSize(int subscriptSize)
    {
        this.subscriptSize = subscriptSize;
    }

    /**
     * 设置上标大小
     */
    public void setSuperscriptSize(int superscriptSize)
    {
        this.superscriptSize = superscriptSize;
    }

    /**
     * 设置下标偏移量
     */
    public void setSubscriptOffset(int subscriptOffset)
    {
        this.subscriptOffset = subscriptOffset;
    }

    /**
     * 获取缩放下标偏移量
     * 入口参数：字号
     */
    public float getSubscriptOffset(float size)
    {
        // The size is scaled by subscriptOffset, the value that computeScale uses for every
        // position other than 1.
        return size * subscriptOffset / unitsPerEm;
    }

    /**
     * 设置上标偏移量
     */
    public void setSuperscriptOffset(int superscriptOffset)
    {
        this.superscriptOffset = superscriptOffset;
    }

    /**
     * 获得权重
     */
    public int getWeight()
    {
        return weight;
    }

    /**
     * 设置权重
     */
    public void setWeight(int weight)
    {
        this.weight = weight;
    }

    /**
     * 重设标志
     * 入口参数：标志
     */
    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    /**
     * 获得标志
     */
    public int getFlags()
    {
        return flags;
    }

    /**
     * 是黑体
     */
    public boolean isBold()
    {
        // Each is-method tests one bit position from FontInfoCache in flags.
        // FontInfoCache.getFontInfo sets bits 0 to 5 and 11 to 13, while bits 6 to 10 record which
        // tables have been loaded.
        return FontInfoCache.hasFlag(flags, FontInfoCache.FLAG_BIT_1);
    }

    /**
     * 是符号
     */
    public boolean isSymbolFont()
    {
        return FontInfoCache.hasFlag(flags, FontInfoCache.FLAG_BIT_11);
    }

    /**
     * 是固定间距
     */
    public boolean isFixedPitch()
    {
        return FontInfoCache.hasFlag(flags, FontInfoCache.FLAG_BIT_12);
    }

    /**
     * 是斜体
     */
    public boolean isItalic()
    {
        return FontInfoCache.hasFlag(flags, FontInfoCache.FLAG_BIT_0);
    }

    /**
     * 是下划线
     */
    public boolean isUnderlined()
    {
        return FontInfoCache.hasFlag(flags, FontInfoCache.FLAG_BIT_2);
    }

    /**
     * 是删除线
     */
    public boolean isStrikeout()
    {
        return FontInfoCache.hasFlag(flags, FontInfoCache.FLAG_BIT_3);
    }

    /**
     * 是轮廓
     */
    public boolean isOutlined()
    {
        return FontInfoCache.hasFlag(flags, FontInfoCache.FLAG_BIT_5);
    }

    /**
     * 是小型大写
     */
    public boolean isSmallCaps()
    {
        return FontInfoCache.hasFlag(flags, FontInfoCache.FLAG_BIT_13);
    }

    /**
     * 获取垂直度量表
     * 入口参数：字体路径
     * 入口参数：索引
     */
    public VerticalMetricsTable getVerticalMetrics(String fontPath, int index)
    {
        // Double-checked loading. The outer test skips the lock once a table is present, or once
        // flag bit 6 records an earlier attempt. Inside the lock, the null test stops a second
        // thread from loading again.
        if (verticalMetrics == null && !FontInfoCache.hasFlag(flags, FontInfoCache.FLAG_BIT_6)) 
        { 
            synchronized (this)
            {
                if (verticalMetrics == null)
                {
                    verticalMetrics = FontFileParseKit.getVmtxTable(fontPath, index);
                    // The bit is set even when the parse kit returns null, so a font without this
                    // table is not parsed on every call. The other four table getters follow the
                    // same pattern with bits 7 to 10.
                    flags = FontInfoCache.setFlag(flags, FontInfoCache.FLAG_BIT_6);
                }
            }
            return verticalMetrics;
        } 
        return verticalMetrics;
    }

    /**
     * 获得GLYF表
     * 入口参数：字体路径
     * 入口参数：索引
     */
    public GlyfTable getGlyphTable(String fontPath, int index)
    {
        if (glyphTable == null && !FontInfoCache.hasFlag(flags, FontInfoCache.FLAG_BIT_7)) 
        {
            synchronized (this)
            {
                if (glyphTable == null)
                { 
                    glyphTable = FontFileParseKit.getGlyfTable(fontPath, index);
                    flags = FontInfoCache.setFlag(flags, FontInfoCache.FLAG_BIT_7);
                }
            }
            return glyphTable;
        } 
        return glyphTable;
    }

    /**
     * 获得GSUB表
     * 入口参数：字体路径
     * 入口参数：索引
     */
    public GsubTable getGsubTable(String fontPath, int index)
    {
        if (gsubTable == null && !FontInfoCache.hasFlag(flags, FontInfoCache.FLAG_BIT_8)) 
        {
            synchronized (this)
            {
                if (gsubTable == null)
                {
                    gsubTable = FontFileParseKit.getGSUBTable(fontPath, index);
                    flags = FontInfoCache.setFlag(flags, FontInfoCache.FLAG_BIT_8);
                }
            }
            return gsubTable;
        } 
        return gsubTable;
    }

    /**
     * 获得字偶距表
     * 入口参数：字体路径
     * 入口参数：索引
     */
    public KernTable getKernTable(String fontPath, int index)
    {
        if (kernTable == null && !FontInfoCache.hasFlag(flags, FontInfoCache.FLAG_BIT_9)) 
        {
            synchronized (this)
            {
                if (kernTable == null)
                {
                    kernTable = FontFileParseKit.getKernTable(fontPath, index);
                    flags = FontInfoCache.setFlag(flags, FontInfoCache.FLAG_BIT_9);
                }
            }
            return kernTable;
        } 
        return kernTable;
    }

    /**
     * 获得水平度量表
     * 入口参数：字体路径
     * 入口参数：索引
     */
    public HmtxTable getHorizontalMetrics(String fontPath, int index)
    {
        if (horizontalMetrics == null && !FontInfoCache.hasFlag(flags, FontInfoCache.FLAG_BIT_10)) 
        {
            synchronized (this)
            {
                if (horizontalMetrics == null)
                {
                    horizontalMetrics = FontFileParseKit.getHmtxTable(fontPath, index);
                    flags = FontInfoCache.setFlag(flags, FontInfoCache.FLAG_BIT_10);
                }
            }
            return horizontalMetrics;
        } 
        return horizontalMetrics;
    }

    /**
     * 获得行间距比例
     */
    public float getLineSpacingRatio()
    {
        // Zero means "not computed yet". FontInfoCache.spacingRatio returns 0.15 whatever its
        // arguments are, so this is computed once.
        if (lineSpacingRatio == 0f) 
        {
            lineSpacingRatio = FontInfoCache.spacingRatio(unitsPerEm, ascent + descent);
        }
        return lineSpacingRatio;
    }

    /**
     * 获得字符缩放
     * 入口参数：位置
     * 入口参数：大小
     * 入口参数：样式
     */
    public float getCharScale(int position, float size, int style) 
    {
        // Position 0 means an ordinary character, so it gets scale 1 and, in getCharSpacing, shift
        // 0. Position 1 takes the superscript-side branches below, and any other nonzero value
        // takes the other side.
        if (position==0) return 1f;

        // If style bit 18 or bit 25 is set, the fixed defaults are used and the font's own metrics
        // are skipped.
        if (FontLayoutUtil.testBit(style, (byte) 18) || FontLayoutUtil.testBit(style, (byte) 25)) 
        {
            return getDefaultScale();
        } 
        return computeScale(position, size, style);
    }

    /**
     * 获得字符间距
     * 入口参数：位置
     * 入口参数：大小
     * 入口参数：字体路径
     * 入口参数：索引
     * 入口参数：样式
     */
    public float getCharSpacing(int position, float size, String fontPath, int index, int style) 
    {
        if (position==0) return 0f;

        if (FontLayoutUtil.testBit(style, (byte) 18) || FontLayoutUtil.testBit(style, (byte) 25)) 
        {
            return getDefaultSpacing(position, size);
        } 
        return computeSpacing(position, size, fontPath, index);
    }

    /**
     * 获得圆四分之一
     * 入口参数：x
     */
    private float roundQuarter(float x) 
    {
        // Rounds to the nearest half unit. A fraction up to 0.25 rounds down, up to 0.75 becomes
        // .5, and anything higher rounds up, so 10.25 gives 10, 10.3 gives 10.5 and 10.8 gives 11.
        // For negative x, the cast truncates and the fraction is negative, so the value is only
        // truncated.
        return (int)x + (x % 1f <= 0.25 ? 0f : (x % 1f <= 0.75 ? 0.5f : 1f));
    }

    /**
     * 获得圆二分之一
     * 入口参数：x
     */
    private float roundHalf(float x) 
    {
        // Same as roundQuarter except that the bounds are strict, so 10.25 gives 10.5 here but 10
        // there.
        return (int)x + (x % 1f < 0.25 ? 0f : (x % 1f < 0.75 ? 0.5f : 1f));
    }

    /**
     * 是需要调整的
     * 入口参数：调整
     */
    private boolean shouldAdjust(float adjust)
    {
        // Decides whether the font's sub- and superscript metrics lie outside bands derived from
        // the size. The bands are worked out in font units. For example, with adjust 12 and
        // unitsPerEm 2048, the lower bound is (3 - 0.25) / 12 * 2048 ≈ 469.3.
        float scale = unitsPerEm;

        float subscriptSizeAdjust = (roundQuarter(adjust * 0.25f) - 0.25f) / adjust * scale;
        float subscriptOffsetAdjust = (roundQuarter(adjust * 0.25f) - 0.25f) / adjust * scale;
        if (subscriptSize > scale || subscriptSize <= subscriptSizeAdjust || subscriptOffset > scale || subscriptOffset <= subscriptOffsetAdjust)
        {
            return true;
        }

        float superscriptOffsetAdjust = (roundQuarter(adjust * 0.25f) - 0.25f) / adjust * scale;
        // With adjust 12 and unitsPerEm 2048, the upper bound for superscriptSize is (9 + 0.25) /
        // 12 * 2048 ≈ 1578.7.
        float superscriptOffsetTopAdjust = (roundQuarter(adjust * 0.75f) + 0.25f) / adjust * scale;
        if (superscriptSize <= superscriptOffsetAdjust || superscriptSize > superscriptOffsetTopAdjust) 
        { 
            return true;
        }

        // With adjust 12 and unitsPerEm 2048, superscriptOffset must lie between 0 and (6 + 0.25)
        // / 12 * 2048 ≈ 1066.7.
        float superscriptOffsetBottomAdjust = (roundQuarter(adjust * 0.5f) + 0.25f) / adjust * scale;
        if (superscriptOffset < 0 || superscriptOffset > superscriptOffsetBottomAdjust) 
        {
            return true;
        }
        return false;
    }

    /**
     * 获得缩放
     * 入口参数：位置
     * 入口参数：大小
     * 入口参数：样式
     */
    private float computeScale(int position, float size, int style) 
    {
        // The size is converted with DlgUtility.POINT_TO_PIXEL and rounded to a half unit. Results
        // of 1 or less keep scale 1, which also keeps shouldAdjust from dividing by zero.
        if (roundQuarter(size / DlgUtility.POINT_TO_PIXEL) <= 1f)
        {
            return 1f;
        }

        float preciseSize = roundQuarter(size / DlgUtility.POINT_TO_PIXEL);
        if (shouldAdjust(preciseSize)) 
        { 
            preciseSize = roundHalf(preciseSize * 0.6f);
            // preciseSize has just been overwritten, so the original rounded size is computed
            // again for the divisor. For example, 12 becomes roundHalf(7.2) = 7, giving 7 / 12 ≈
            // 0.583.
            return preciseSize / (roundQuarter(size / DlgUtility.POINT_TO_PIXEL));
        } 

        float scaleFactor = preciseSize;
        if (position == 1) 
        {
            // For example, preciseSize 12, subscriptSize 1434 and unitsPerEm 2048 give 8.40. That
            // rounds to 8.5, and dividing by 12 gives a scale of about 0.708.
            scaleFactor = scaleFactor * subscriptSize / unitsPerEm;
            scaleFactor = roundHalf(scaleFactor);
        } 
        else 
        { 
            scaleFactor = scaleFactor * subscriptOffset / unitsPerEm;
            scaleFactor = roundHalf(scaleFactor);
        }

        scaleFactor /= preciseSize;
        return scaleFactor;
    }

    /**
     * 获得间距
     * 入口参数：位置
     * 入口参数：大小
     * 入口参数：字体路径
     * 入口参数：索引
     */
    private float computeSpacing(int position, float size, String fontPath, int index)
    {
        // The shift is 0 under the same small-size cutoff as computeScale, so both methods take
        // matching branches for a given size.
        if (roundQuarter(size / DlgUtility.POINT_TO_PIXEL) <= 1f)
        {
            return 0f;
        }

        float preciseSize = roundQuarter(size / DlgUtility.POINT_TO_PIXEL);
        if (shouldAdjust(preciseSize)) 
        { 
            float scaleFactor = roundHalf(preciseSize * 0.6f);
            scaleFactor /= preciseSize;

            if (position == 1) 
            {
                float refHeight = scaledAscent(size);
                if (isItalic() || isBold()) 
                { 
                    // For italic or bold fonts, the height comes from FontUtils.getFontMetric
                    // instead of the ascent, using the flag pattern that ends in false.
                    refHeight = FontUtils.getFontMetric(fontPath, index, size, (byte) 2, false, false, false, false);
                }

                // The shift is the height lost by scaling, capped at 0.4 times the size and then
                // negated. For example, with height 9.6 and scale 0.583 the shift is -min(4.0,
                // 4.8) = -4.0.
                refHeight = -Math.min(refHeight - refHeight * scaleFactor, size * 0.4f);
                return refHeight;
            } 

            float refHeight = scaledDescent(size);
            if (isItalic() || isBold()) 
            { 
                refHeight = FontUtils.getFontMetric(fontPath, index, size, (byte) 2, false, false, false, true);
            }
            // Here the shift keeps a positive sign and is capped at 0.2 times the size. For
            // example, at size 12 the cap is 2.4.
            refHeight = Math.min(refHeight - refHeight * scaleFactor, size * 0.2f);
            return refHeight;
        }
        else
        {
            if (position == 1) 
            {
                float scaleFactor = preciseSize;
                scaleFactor = scaleFactor * subscriptSize / unitsPerEm;
                scaleFactor = roundHalf(scaleFactor);
                scaleFactor /= preciseSize;

                float refHeight = 0;
                // Italic takes precedence over bold. The italic branch subtracts the scaled
                // winDescent plus the typo line gap, while the bold and plain branches subtract
                // the scaled ascent.
                refHeight = isItalic() ? FontUtils.getFontMetric(fontPath, index, size, (byte) 2, false, false, false, false) - (scaledWinDescent(size) + scaledTypoLineGap(size)) * scaleFactor
                                    : (isBold() ? FontUtils.getFontMetric(fontPath, index, size, (byte) 2, false, false, false, false) - scaledAscent(size) * scaleFactor
                                    : scaledAscent(size) - scaledAscent(size) * scaleFactor);
                // Caps the shift at superscriptSize scaled to the size, then negates it, as in the
                // other position-1 branch.
                float maxAdjust = superscriptSize * size / unitsPerEm;
                refHeight = -Math.min(refHeight, maxAdjust); 
                return refHeight;
            } 

            float scaleFactor = preciseSize;
            scaleFactor = scaleFactor * subscriptOffset / unitsPerEm;
            scaleFactor = roundHalf(scaleFactor);
            scaleFactor /= preciseSize;

            float refHeight = scaledDescent(size);
            if (isBold() || isItalic()) 
            { 
                refHeight = FontUtils.getFontMetric(fontPath, index, size, (byte) 2, false, false, false, true);
            }
            refHeight = refHeight - refHeight * scaleFactor;
            // The other positions are capped by superscriptOffset scaled to the size, and the sign
            // is kept.
            float maxAdjust = superscriptOffset * size / unitsPerEm;
            refHeight = Math.min(refHeight, maxAdjust); 
            return refHeight;
        }
    }

    /**
     * 获得默认缩放
     */
    private float getDefaultScale() 
    {
        // Fixed scale returned when style bit 18 or 25 is set, whatever the font metrics are.
        return 0.6666667f;
    }

    /**
     * 获得默认间距
     * 入口参数：位置
     * 入口参数：大小
     */
    private float getDefaultSpacing(int position, float size)
    {
        // For example, size 20 gives -6 for position 1 and 5 for every other position.
        return size * (position == 1 ? -0.3f : 0.25f);
    }
}
