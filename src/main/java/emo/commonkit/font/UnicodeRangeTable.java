/*
 * Maps a code point to one of five small integers by binary search over ascending block start
 * points. A second array runs in parallel and holds one value per block.
 */
package emo.commonkit.font;

/**
 * Unicode范围表（类）
 */
public class UnicodeRangeTable
{
    public static final int NEG_TWO = -2;

    public static final int NEG_ONE = -1;

    public static final int ZERO = 0;

    public static final int ONE = 1;

    public static final int TWO = 2;

    /**
     * Both arrays have 45 entries, and entry i of BLOCK_VALUES belongs to the block starting at
     * entry i. The starts must stay ascending for the search to work.
     */
    private final static int BLOCK_STARTS[] =
    {
        0x0000, 0x0080, 0x0500, 0x0590, 0x07c0, 0x08a0, 0x10a0, 0x1100, 0x1200, 0x1780,
        0x18b0, 0x2000, 0x20a0, 0x2100, 0x2400, 0x2460, 0x27c0, 0x2e80, 0xa000, 0xa4d0,
        0xa6a0, 0xa700, 0xa800, 0xa930, 0xa960, 0xa980, 0xaa00, 0xaa80, 0xac00, 0xe000,
        0xf900, 0xfb00, 0xfb50, 0xfe00, 0xfe10, 0xfe20, 0xfe30, 0xfe70, 0xff00, 0xfff0,
        0x10000, 0x20000, 0x2a6e0, 0x2a700, 0x2fa20
    };

    private final static int BLOCK_VALUES[] =
    {
        ZERO, NEG_TWO, ZERO, TWO, ZERO, TWO, ZERO, ONE, ZERO, TWO,
        ZERO, NEG_TWO, ZERO, NEG_ONE, ONE, NEG_ONE, ZERO, ONE, TWO, ZERO,
        TWO, ZERO, TWO, ZERO, ONE, ZERO, TWO, ZERO, ONE, NEG_ONE,
        ONE, ZERO, TWO, NEG_ONE, ONE, ZERO, ONE, TWO, ONE, ZERO,
        ZERO, ONE, ZERO, ONE, ZERO
    };

    private final static int EMPTY_INTS[] =
    {
    };

    public static int lookupValue(int codePoint) 
    {
        // Rejects values that are not valid code points, such as negative numbers or anything
        // above 0x10FFFF.
        if (!Character.isValidCodePoint(codePoint)) 
        {
            throw new IllegalArgumentException();
        }
        int start = 0;
        int limit = BLOCK_STARTS.length;
        int i = limit / 2;
        // Keeps BLOCK_STARTS[start] <= codePoint, which holds from the start since the first entry
        // is 0, and narrows until limit is start + 1, leaving i equal to start. For example,
        // 0x4e00 ends at the 0x2e80 block (index 17) and returns ONE. Code points from 0x2fa20 up
        // fall into the last block and return ZERO.
        while (limit - start > 1) 
        {
            if (codePoint >= BLOCK_STARTS[i]) 
            {
                start = i;
            } 
            else 
            {
                limit = i;
            }
            i = (limit + start) / 2;
        }
        return BLOCK_VALUES[i];
    }
}
