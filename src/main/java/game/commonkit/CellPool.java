/*
 * Interns spreadsheet cell objects and small style and number records in static caches, so that
 * equal requests return one shared instance instead of a new object. Cells holding a simple value
 * are kept in hash chains over 767 buckets, guarded by a shared lock object; other cells are
 * always built fresh. Border styles and short triples live in growable arrays that are searched
 * linearly from newest to oldest, and the older half is discarded when an array fills. clearCaches
 * drops all three caches, and each cache is rebuilt lazily on its next lookup.
 */
package game.commonkit;

import app.attrs.RowSpanElement;
import doc.edit.EditController;
import app.value.CellStyle;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetNumber;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.spreadsheet.AttributeCell;
import emo.spreadsheet.Cell;

public class CellPool extends ColorUtil {
    private static final int MAX_CACHE = 512;
    private static final int HASH_SIZE = 767;
    private static ColorUtil[] buckets;
    private static ColorUtil lock;
    private static SheetNumber[] styleCache;
    private static int styleCount;
    private static int shortCount;
    private static short[][] shortCache;
    
    static {
        // Bucket count matches the modulus used when a bucket index is computed in
        // findOrCreateCell.
        CellPool.buckets = new ColorUtil[767];
        // This single instance is both the monitor for the cell cache and the list head whose
        // link, moveToFront, insert and clear calls manage the cached entries.
        CellPool.lock = new ColorUtil();
    }
    
    public static CellData getCell(final Object o) {
        return findOrCreateCell(o, -1);
    }
    
    /**
     * A style of -1 means a plain Cell, and any other style gives an AttributeCell carrying that
     * attribute index. A hit needs a matching key and style and the same value object, or an equal
     * String, so a non-String simple value is only shared when the caller passes the identical
     * reference.
     */
    public static CellData findOrCreateCell(final Object o, final int style) {
        final boolean b = style == -1;
        if (!ColorUtil.isSimpleValue(o)) {
            return b ? new Cell(o) : new AttributeCell(o, style);
        }
        final ColorUtil lock = CellPool.lock;
        final boolean b2 = o instanceof String;
        synchronized (lock) {
            final ColorUtil[] buckets = CellPool.buckets;
            final int hash = (o != null) ? o.hashCode() : 0;
            // plain cells get negative keys, cells with a style non-negative ones
            int key;
            int n;
            if (b) {
                key = hash | Integer.MIN_VALUE;
                // Example: hash 1000 gives bucket 1000 % 767 = 233 and a key with the sign bit
                // set, so it can never collide with a styled key.
                n = (hash & Integer.MAX_VALUE) % 767;
            }
            else {
                // Example: hash 1000 with style 5 gives key 1000 ^ 5 = 1005 and bucket 1005 % 767
                // = 238; masking the sign bit keeps both the key and the modulus non-negative.
                key = (hash ^ style) & Integer.MAX_VALUE;
                n = key % 767;
            }
            final ColorUtil colorUtil = buckets[n];
            for (ColorUtil colorUtil2 = colorUtil; colorUtil2 != null; colorUtil2 = colorUtil2.next) {
                if (colorUtil2.key == key) {
                    final Cell cell = (Cell) colorUtil2.item;
                    final Object value;
                    if ((b || style == ((AttributeCell) cell).attrIndex) && (o == (value = cell.value) || (b2 && value instanceof String && o.equals(value)))) {
                        final ColorUtil head = lock.link;
                        final ColorUtil link;
                        // The reorder is skipped when the entry is already the head or when its
                        // link already points at the head.
                        if (head != colorUtil2 && head != (link = colorUtil2.link)) {
                            lock.moveToFront(head, colorUtil2, link);
                        }
                        return cell;
                    }
                }
            }
            final Cell cell = b ? new Cell(o) : new AttributeCell(o, style);
            // Added at the front of bucket n; the 767 and 512 passed along are the bucket count
            // and the entry cap.
            lock.insert(cell, key, colorUtil, buckets, n, 767, 512);
            return cell;
        }
    }
    
    /**
     * Returns the cached style whose value, kind, sub-kind and flags all match, otherwise creates
     * one and caches it. The array starts at 128 slots and is not synchronized.
     */
    public static SheetNumber getBorderStyle(final int n, final int n2, final int n3, final int n4) {
        if (CellPool.styleCache == null) {
            CellPool.styleCache = new SheetNumber[128];
        }
        int n5 = CellPool.styleCount;
        while (--n5 >= 0) {
            final SheetNumber sheetNumber = CellPool.styleCache[n5];
            if (sheetNumber != null && sheetNumber.getValue() == n && sheetNumber.getKind() == n2 && sheetNumber.getFlags() == n4 && sheetNumber.getSubKind() == n3) {
                // entries found in the older half are copied to the top again
                if (n5 < 64 && CellPool.styleCount >= 64) {
                    if (CellPool.styleCount >= CellPool.styleCache.length) {
                        // Halving the count, for example 128 to 64, keeps only the lower half, so
                        // this re-appended hit lands just above the survivors.
                        ColorUtil.compact(CellPool.styleCache, CellPool.styleCount /= 2);
                    }
                    CellPool.styleCache[CellPool.styleCount++] = sheetNumber;
                }
                return sheetNumber;
            }
        }
        if (CellPool.styleCount >= CellPool.styleCache.length) {
            ColorUtil.compact(CellPool.styleCache, CellPool.styleCount /= 2);
        }
        // Kind and sub-kind are narrowed to bytes here, while the lookup above compares the stored
        // values with the full int arguments.
        CellPool.styleCache[CellPool.styleCount++] = new CellStyle(n, (byte)n2, (byte)n3, n4);
        return CellPool.styleCache[CellPool.styleCount - 1];
    }
    
    public static final int getZeroKey() {
        return 0;
    }
    
    /**
     * Repeated lookups return the very same array instance, so every caller sees any change made
     * to it. Example: n = 7 with n2 = 0x00030005 is stored as {7, 3, 5}, the high and low 16 bits
     * of n2.
     */
    public static synchronized short[] getShortTriple(final int n, final int n2) {
        if (CellPool.shortCache == null) {
            CellPool.shortCache = new short[256][3];
        }
        int n3 = CellPool.shortCount;
        while (--n3 >= 0) {
            final short[] array = CellPool.shortCache[n3];
            if (array[0] == n && (short)(n2 >> 16) == array[1] && (short)n2 == array[2]) {
                return array;
            }
        }
        if (CellPool.shortCount >= CellPool.shortCache.length) {
            ColorUtil.compact(CellPool.shortCache, CellPool.shortCount /= 2);
        }
        CellPool.shortCache[CellPool.shortCount++] = new short[] { (short)n, (short)(n2 >> 16), (short)n2 };
        return CellPool.shortCache[CellPool.shortCount - 1];
    }
    
    /**
     * Each cache is nulled and zeroed here, so the next lookup allocates a fresh array.
     */
    public static void clearCaches() {
        ColorUtil.clearArray(CellPool.styleCache);
        CellPool.styleCache = null;
        CellPool.styleCount = 0;
        CellPool.lock.clear(CellPool.buckets, 767);
        ColorUtil.clearArray(CellPool.shortCache);
        CellPool.shortCache = null;
        CellPool.shortCount = 0;
    }
    
    /**
     * A null cell counts as cacheable and cell type 2 never does; otherwise the value decides,
     * accepting simple values plus three further value types.
     */
    public static boolean isCacheable(final CellData cellData) {
        if (cellData == null) {
            return true;
        }
        if (cellData.getCellType() == 2) {
            return false;
        }
        final Object value = cellData.getValue();
        return ColorUtil.isSimpleValue(value) || value instanceof RowSpanElement || value instanceof SheetStorage || value instanceof EditController;
    }
}
