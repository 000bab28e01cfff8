/*
 * Caches one FontInfo per pair of font path and font index in a Hashtable keyed by
 * FontFamilyStyle. A lookup reuses a single static key under a lock. On a miss, the FontInfo is
 * built outside the lock from the head, OS/2, hhea and post tables, with fixed values whenever a
 * table is missing, and its flag bits are derived. The entry is then inserted under the lock after
 * old entries are evicted. Two threads that miss at the same time may both build an entry, and the
 * later put replaces the earlier one.
 */
package emo.commonkit.font;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 字体信息缓存（类）
 */
public class FontInfoCache 
{
    /**
     * Guards both lookupKey and cache. Every read or write of either one must hold this lock.
     */
    private static Object lock = new Object();

    // 标志位位置
    public static final byte FLAG_BIT_0  = 0x0000;
    /**
     * The FLAG_BIT constants are bit positions from 0 to 13, not masks. They are meant for setFlag
     * and hasFlag, so FLAG_BIT_3 stands for mask 0x8.
     */
    public static final byte FLAG_BIT_1  = 0x0001;
    public static final byte FLAG_BIT_2  = 0x0002;
    public static final byte FLAG_BIT_3  = 0x0003;
    public static final byte FLAG_BIT_4  = 0x0004;
    public static final byte FLAG_BIT_5  = 0x0005;
    public static final byte FLAG_BIT_6  = 0x0006;
    public static final byte FLAG_BIT_7  = 0x0007;
    public static final byte FLAG_BIT_8  = 0x0008;
    public static final byte FLAG_BIT_9  = 0x0009;
    public static final byte FLAG_BIT_10 = 0x000a;
    public static final byte FLAG_BIT_11 = 0x000b;
    public static final byte FLAG_BIT_12 = 0x000c;
    public static final byte FLAG_BIT_13 = 0x000d;

    /**
     * One shared key is changed on each lookup to avoid creating a new object. It is only safe to
     * use inside the lock.
     */
    private static FontFamilyStyle lookupKey = new FontFamilyStyle(null,0);

    /**
     * The initial capacity is 64 with load factor 1. evictOldEntries keeps the size under 63
     * before each insert.
     */
    private static Hashtable cache = new Hashtable(64, 1);

    /**
     * 行间距比例
     * 入口参数：单位/EM
     * 入口参数：行高
     */
    protected static float spacingRatio(int unitsPerEm, int lineHeight)
    {
        // Both arguments are ignored, and a constant is returned.
        return 0.15f;
    }

    /**
     * 获得字体信息
     * 入口参数：字体路径
     * 入口参数：索引
     */
    public static FontInfo getFontInfo(String fontPath, int fontIndex) 
    {
        FontInfo fontInfo = null;
        synchronized (lock) 
        {
            // The font index is stored in the style field of the key, so a path with different
            // indexes gives separate entries.
            lookupKey.setFamilyStyle(fontPath, fontIndex);
            fontInfo = (FontInfo)cache.get(lookupKey);
        }

        if (fontInfo == null) 
        { 
            fontInfo = new FontInfo();

            HeadTable headTable = FontFileParseKit.getHeadTable(fontPath, fontIndex);
            if (headTable != null) 
            {
                fontInfo.setUnitsPerEm(headTable.getUnitsPerEm());
            }
            else
            {
                // Used as unitsPerEm when there is no head table. The fallback metrics further
                // down are in the same units.
                fontInfo.setUnitsPerEm(256);
            }

            OS2Table os2Table = FontFileParseKit.getOS2Table(fontPath, fontIndex);
            if (os2Table != null) 
            {
                // Each FontInfo setter takes the OS/2 getter it is paired with here. These
                // pairings decide what every scaled method in FontInfo later multiplies, so
                // changing one changes the results seen by callers.
                fontInfo.setAscent(os2Table.getSuperscriptYSize());
                fontInfo.setDescent(os2Table.getSuperscriptYOffset());

                fontInfo.setTypoLineGap(os2Table.getTypoDescender());

                fontInfo.setWinAscent(os2Table.getTypoLineGap());
                fontInfo.setWinDescent(os2Table.getSuperscriptXSize());

                fontInfo.setStrikeoutSize(os2Table.getSubscriptYSize());
                fontInfo.setStrikeoutPosition(os2Table.getSubscriptXSize());

                fontInfo.setSubscriptOffset(os2Table.getAvgCharWidth());
                fontInfo.setSuperscriptOffset(os2Table.getWeightClass());

                fontInfo.setSubscriptSize(os2Table.getWidthClass());
                fontInfo.setSuperscriptSize(os2Table.getFsType());

                fontInfo.setWeight(os2Table.getVersion());

                int flags = fontInfo.getFlags();
                // Bit 7 of typoAscender sets flag bit 0, which isItalic reads.
                if (((os2Table.getTypoAscender() >>> 7) & 0x0001) == 1) 
                {
                    flags = setFlag(flags, FLAG_BIT_0);
                }

                int codePageRange1 = os2Table.getCodePageRange1();
                // Flag bit 13 is set only when codePageRange1 has its top bit alone set, as in
                // 0x80000000.
                if ((codePageRange1 & 0x80000000) != 0 && (codePageRange1 & 0x7fffffff) == 0) 
                { 
                    flags = setFlag(flags, FLAG_BIT_13);
                }

                if (codePageRange1 == 0) 
                {
                    // When codePageRange1 is zero, only this exact path string gets the bold flag.
                    if ("\u521b\u827a\u7b80\u6807\u5b8b".equals(fontPath)) 
                    {
                        flags = setFlag(flags, FLAG_BIT_1);
                    }
                } 
                else 
                {
                    // If the four bits starting at bit 17 are nonzero, bold is set. Within that
                    // case, bits 17 or 18 set the symbol flag and bit 19 sets fixed pitch. For
                    // example, 0x00040000 shifts down to 2, so bold and symbol are set but fixed
                    // pitch is not.
                    int bold = (codePageRange1 >> 17) & 0xf;
                    if (bold != 0) 
                    { 
                        flags = setFlag(flags, FLAG_BIT_1);
                        int sans = (codePageRange1 >> 17) & 0x0003;
                        if (sans != 0) 
                        { 
                            flags = setFlag(flags, FLAG_BIT_11);
                        }
                        int fixed = (codePageRange1 >> 19) & 0x0001;
                        if (fixed != 0) 
                        {
                            flags = setFlag(flags, FLAG_BIT_12);
                        }
                    }
                }

                int unicodeRange1 = os2Table.getUnicodeRange1();
                // Bit 13 or bit 14 of unicodeRange1 sets the underline flag, and bit 15 sets the
                // outline flag.
                if ((unicodeRange1 & 0x00006000) != 0) 
                {
                    flags =  setFlag(flags, FLAG_BIT_2);
                }
                if (((unicodeRange1 >> 15) & 0x0001) != 0) 
                {
                    flags = setFlag(flags, FLAG_BIT_5);
                }

                int unicodeRange3 = os2Table.getUnicodeRange3();
                // Each four-bit field, one at bit 16 and one at bit 5 of unicodeRange3, must equal
                // exactly 2 to set its flag.
                int strikeout = (unicodeRange3 >> 16) & 0xf;
                if (strikeout == 2) 
                {
                    flags = setFlag(flags, FLAG_BIT_3);
                }
                int overline = (unicodeRange3 >> 5) & 0xf;
                if (overline == 2) 
                {
                    flags = setFlag(flags, FLAG_BIT_4);
                }
                // Flags are stored only on this path. Without an OS/2 table they stay 0.
                fontInfo.setFlags(flags);
            } 
            else 
            {
                fontInfo.setAscent(220);
                fontInfo.setDescent(-36);

                fontInfo.setTypoLineGap(220);

                fontInfo.setWinAscent(-36);
                fontInfo.setWinDescent(0);

                fontInfo.setStrikeoutSize(65);
                fontInfo.setStrikeoutPosition(12);

                fontInfo.setSubscriptOffset(128);
                fontInfo.setSuperscriptOffset(16);

                fontInfo.setSubscriptSize(128);
                fontInfo.setSuperscriptSize(128);
            }

            HheaTable hhea = FontFileParseKit.getHheaTable(fontPath, fontIndex);
            if (hhea != null) 
            {
                fontInfo.setHheaAscent(hhea.getAscent());
                fontInfo.setHheaDescent(hhea.getDescent());
                fontInfo.setHheaLineGap(hhea.getLineGap());
            } 
            else 
            { 
                fontInfo.setHheaAscent(220);
                fontInfo.setHheaDescent(-36);
                fontInfo.setHheaLineGap(0);
            }

            PostTable postScriptTable = FontFileParseKit.getPostScriptTable(fontPath, fontIndex);
            if (postScriptTable != null) 
            {
                // The high and low parts of the post table's italic angle fill the underline
                // position and thickness.
                fontInfo.setUnderlinePosition(postScriptTable.getItalicAngleHigh());
                fontInfo.setUnderlineThickness(postScriptTable.getItalicAngleLow());

            } 
            else 
            { 
                fontInfo.setUnderlinePosition(-22);
                fontInfo.setUnderlineThickness(12);
            }
            synchronized (lock)
            { 
                // Eviction runs before the put so the table stays within its capacity.
                cache = evictOldEntries(cache);
                // A new key is stored because lookupKey is changed by later lookups and would
                // corrupt the stored entry.
                FontFamilyStyle key = new FontFamilyStyle(fontPath, fontIndex);
                cache.put(key, fontInfo);
            }
        }
        return fontInfo;
    }

    /**
     * 设置标志
     * 入口参数：标志
     * 入口参数：位移
     */
    public static int setFlag(int flags, byte offset)
    {
        // Returns flags with the bit at that position set. The compound assignment changes only
        // the local copy, so callers must use the value that is returned.
        return flags |= 0x01 << offset;
    }

    /**
     * 拥有标志
     * 入口参数：标志
     * 入口参数：位移
     */
    public static boolean hasFlag(int flags, byte offset)
    {
        // The unsigned shift brings the bit to position 0, so bit 31 also tests correctly for
        // negative flags.
        if (((flags >>> offset) & 0x01) == 1) 
        {
            return true;
        }
        return false;
    }

    /**
     * 从哈希中删除旧的输入
     * 入口参数：哈希
     */
    private static Hashtable evictOldEntries(Hashtable hash) 
    {
        // Once there are 63 or more entries, up to five keys are removed in whatever order the
        // enumeration yields. Hashtable does not track when entries were added.
        if (hash.size() >= 63) 
        {
            Enumeration keys = hash.keys();
            for (int i = 5; i-- > 0 && keys.hasMoreElements(); ) 
            {
                hash.remove(keys.nextElement());
            }
        }
        return hash;
    }
}
