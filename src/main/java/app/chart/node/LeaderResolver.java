/*
 * Attribute sets stored as a flat array of short key/value pairs, each instance also serving as
 * its own key iterator. Five shared default styles are built at class load, each with a font code
 * picked for the OS and fixed values for a few keys. applyStyle can replace entries of STYLES with
 * merged sets and marks them dirty, and collectStyles hands out a snapshot that copies the dirty
 * ones. setValue, merge and copy each return a new AttributeMap, so only the private putValue
 * changes an instance in place.
 */
package app.chart.node;

import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.ebeans.UIConstants;
import app.dalsavia.RecordStream;

import java.io.IOException;

public class LeaderResolver implements AttributeSet2, StateHolder {
    /**
     * Bit i is set once STYLES[i] has been replaced by a merged set, and collectStyles copies only
     * those entries.
     */
    static int dirtyMask;

    static final short[] EMPTY                = new short[0];

    static final LeaderResolver SERIF_LATIN    = new LeaderResolver(EMPTY);
    static final LeaderResolver SONG_CN        = new LeaderResolver(EMPTY);
    static final LeaderResolver LUCIDA_SANS    = new LeaderResolver(EMPTY);
    static final LeaderResolver OS_DEFAULT     = new LeaderResolver(EMPTY);
    static final LeaderResolver SONG_CN_BOLD   = new LeaderResolver(EMPTY);

    /**
     * Both arrays start with the same five instances, but applyStyle replaces entries only in
     * STYLES, so STYLE_TABLE keeps the original defaults.
     */
    static final LeaderResolver[] STYLE_TABLE = {
            SONG_CN, SERIF_LATIN, LUCIDA_SANS, OS_DEFAULT, SONG_CN_BOLD
    };

    static final AttributeSet2[] STYLES = {
            SONG_CN, SERIF_LATIN, LUCIDA_SANS, OS_DEFAULT, SONG_CN_BOLD,
    };

    /**
     * Every collectStyles call reuses this array, so the next call overwrites the array an earlier
     * call returned.
     */
    private static final AttributeSet2[] styleSnapshot = new AttributeSet2[5];

    private static final int  FONT_NAME_KEY = 10;
    private static String     latinFontName = null;
    private static String     osFontName    = null;
    private static String     songFontName  = null;
    private static String     cjkFontName   = null;
    private static String     lucidaFontName = "Lucida Sans";

    static {
        switch (1) {
            case 1:
                cjkFontName = songFontName = "\u6c38\u4e2d\u5b8b\u4f53";
                break;
            case 2:
                cjkFontName = songFontName = "\u6c38\u4e2d\u660e\u9ad4";
                break;
            default:
                cjkFontName = songFontName = "\u6c38\u4e2d\u5b8b\u4f53";
                break;
        }
        // Only OS value 0 selects a separate Latin font; any other value reuses the CJK name for
        // both the Latin and the OS defaults.
        switch (UIConstants.OS) {
            case 0:
                latinFontName = osFontName = "Times New Roman";
                break;
            case 1:
                latinFontName = osFontName = songFontName;
                break;
            default:
                latinFontName = osFontName = songFontName;
                break;
        }
        // These calls must run after the names above are set, because each one looks up a font
        // code from them.
        initSerifStyle();
        initSongStyle();
        initLucidaStyle();
        initOsStyle();
        initSongBoldStyle();
    }

    short[] data;

    /**
     * This cursor is shared by the instance's own iterator, so only one iteration at a time can
     * run over an instance.
     */
    int readPos;

    /**
     * Number of pairs in use; data may be longer, since putValue leaves spare room.
     */
    int pairCount;

    public LeaderResolver(short[] d) {
        this.data = d;
        // With EMPTY this gives zero pairs until putValue grows the array.
        this.pairCount = this.data.length / 2;
    }

    public static final AttributeSet2 getStyle(short s) {
        return STYLES[s];
    }

    public static final LeaderResolver getStyleByIndex(short s) {
        return STYLE_TABLE[s];
    }

    public static final void applyStyle(AttributeSet2 style, int index) {
        // conflictsWith returns true when every pair of style already matches, so only a style
        // that changes a value causes the merge and sets the dirty bit.
        if (!STYLES[index].conflictsWith(style)) {
            dirtyMask |= (1 << index);
            STYLES[index] = STYLES[index].merge(style);
        }
    }

    public static final AttributeSet2[] collectStyles() {
        // Unchanged entries are shared as they are and replaced ones are copied; after an
        // applyStyle that changes index 1, dirtyMask is 2 and only slot 1 is copied.
        for (int i = 0; i < 5; i++) {
            if ((dirtyMask & (1 << i)) == 0) {
                styleSnapshot[i] = STYLES[i];
            } else {
                styleSnapshot[i] = STYLES[i].copy();
            }
        }
        return styleSnapshot;
    }

    private static final void initSerifStyle() {
        // All five styles set keys 12, 15, 16 and 17 to the same values; only the font code and
        // the key 13 value differ between them.
        SERIF_LATIN.putValue((short) FONT_NAME_KEY, StyleReader.findAltFontCode(latinFontName));
        SERIF_LATIN.putValue((short) 12, (short) 100);
        SERIF_LATIN.putValue((short) 15, (short) 0);
        SERIF_LATIN.putValue((short) 16, (short) 0);
        SERIF_LATIN.putValue((short) 17, (short) 0);
        SERIF_LATIN.putValue((short) 13, (short) 2);
    }

    private static final void initSongStyle() {
        SONG_CN.putValue((short) FONT_NAME_KEY, StyleReader.findAltFontCode(songFontName));
        SONG_CN.putValue((short) 12, (short) 100);
        SONG_CN.putValue((short) 15, (short) 0);
        SONG_CN.putValue((short) 16, (short) 0);
        SONG_CN.putValue((short) 17, (short) 0);
        SONG_CN.putValue((short) 13, (short) 0);
    }

    private static final void initLucidaStyle() {
        LUCIDA_SANS.putValue((short) FONT_NAME_KEY, StyleReader.findAltFontCode(lucidaFontName));
        LUCIDA_SANS.putValue((short) 12, (short) 100);
        LUCIDA_SANS.putValue((short) 15, (short) 0);
        LUCIDA_SANS.putValue((short) 16, (short) 0);
        LUCIDA_SANS.putValue((short) 17, (short) 0);
        LUCIDA_SANS.putValue((short) 13, (short) 0);
    }

    private static final void initOsStyle() {
        OS_DEFAULT.putValue((short) FONT_NAME_KEY, StyleReader.findAltFontCode(osFontName));
        OS_DEFAULT.putValue((short) 12, (short) 100);
        OS_DEFAULT.putValue((short) 15, (short) 0);
        OS_DEFAULT.putValue((short) 16, (short) 0);
        OS_DEFAULT.putValue((short) 17, (short) 0);
        OS_DEFAULT.putValue((short) 13, (short) 0);
    }

    private static final void initSongBoldStyle() {
        SONG_CN_BOLD.putValue((short) FONT_NAME_KEY, StyleReader.findAltFontCode(cjkFontName));
        SONG_CN_BOLD.putValue((short) 12, (short) 100);
        SONG_CN_BOLD.putValue((short) 15, (short) 0);
        SONG_CN_BOLD.putValue((short) 16, (short) 0);
        SONG_CN_BOLD.putValue((short) 17, (short) 0);
        SONG_CN_BOLD.putValue((short) 13, (short) 1);
    }

    @Override
    public final AttributeSet2 toMutable() {
        return this;
    }

    @Override
    public final short getValue(short key) {
        // Only the used pairs are scanned, and 0x8000 is the absent-key value that
        // CharNode.getValue tests for.
        int len = pairCount * 2;
        for (int i = 0; i < len; i += 2) {
            if (data[i] == key) return data[i + 1];
        }
        return (short) 0x8000;
    }

    @Override
    public final AttributeSet2 setValue(short key, short val) {
        // The result is a new AttributeMap over a copy of the used pairs, which leaves the shared
        // instance unchanged; merge and copy work the same way.
        short[] arr = new short[pairCount * 2];
        System.arraycopy(data, 0, arr, 0, pairCount * 2);
        AttributeMap result = new AttributeMap(arr);
        result.setValue(key, val);
        return result;
    }

    @Override
    public final AttributeSet2 merge(AttributeSet2 other) {
        short[] arr = new short[pairCount * 2];
        System.arraycopy(data, 0, arr, 0, pairCount * 2);
        AttributeMap result = new AttributeMap(arr);
        result.merge(other);
        return result;
    }

    @Override
    public final AttributeSet2 copy() {
        short[] arr = new short[pairCount * 2];
        System.arraycopy(data, 0, arr, 0, pairCount * 2);
        return new AttributeMap(arr);
    }

    private final int indexOf(short key) {
        for (int i = 0; i < pairCount * 2; i += 2) {
            // Returns the pair index, not the array index, and putValue multiplies it back by 2.
            if (key == data[i]) return i / 2;
        }
        return -1;
    }

    private final void putValue(short key, short val) {
        int idx = this.indexOf(key);
        if (idx == -1) {
            // The array grows only when every slot is used, by 10 shorts (5 pairs); starting from
            // EMPTY, the first put requests 10 and the sixth put requests 20.
            if (this.pairCount == this.data.length / 2) {
                short[] grown = ArrayPool.obtainShorts(this.data.length + 10);
                System.arraycopy(this.data, 0, grown, 0, this.data.length);
                ArrayPool.recycleShorts(this.data);
                this.data = grown;
            }
            int base = this.pairCount * 2;
            this.data[base] = key;
            this.data[base + 1] = val;
            this.pairCount++;
        } else {
            this.data[idx * 2 + 1] = val;
        }
    }

    @Override
    public final StateHolder iterator() {
        // Returns this with the cursor reset; getCode yields keys only, and callers fetch the
        // values through getValue.
        this.readPos = 0;
        return this;
    }

    @Override
    public final void reset() {
        this.readPos = 0;
    }

    @Override
    public final boolean isReady() {
        if (this.readPos < this.pairCount * 2) {
            return true;
        }
        return false;
    }

    @Override
    public final short getCode() {
        // Call this only after isReady returns true; each call steps past one key/value pair.
        short val = this.data[this.readPos];
        this.readPos += 2;
        return val;
    }

    public final void writeTo(RecordStream ps) throws IOException {
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof AttributeSet2) {
            AttributeSet2 other = (AttributeSet2) obj;
            int matched = 0;
            // Every key of obj must map to the same value here, and comparing the count with
            // pairCount then rules out extra entries; this {10:3, 12:100} against {10:3} matches 1
            // of 2 pairs and is false.
            StateHolder iter = other.iterator();
            while (iter.isReady()) {
                short key = iter.getCode();
                if (!this.containsEntry(key, other.getValue(key))) return false;
                matched++;
            }
            if (matched == this.pairCount) return true;
            return false;
        }
        return false;
    }

    private final boolean containsEntry(short key, short val) {
        for (int i = 0; i < this.pairCount; i++) {
            if (this.data[i * 2] == key && this.data[i * 2 + 1] == val) return true;
        }
        return false;
    }

    @Override
    public final boolean conflictsWith(AttributeSet2 other) {
        // Returns true only when every pair of other has the same value here, and also when other
        // has no pairs.
        StateHolder iter = other.iterator();
        while (iter.isReady()) {
            short key = iter.getCode();
            short val = other.getValue(key);
            if (getValue(key) != val) return false;
        }
        return true;
    }

    @Override
    public int write(AttrTable art) {
        int fontCode = art.addObject(
                FontCodes.nameOf(
                        this.getValue((short) 10)),
                536870972);
        short v13 = this.getValue((short) 13);
        short[] blk = { -306, 0, 0, -305, 0, 0, 106, 0, 0 };
        // Bits 0 and 1 of key 13 go into separate slots, so SERIF_LATIN's 2 writes 0 and 1, and
        // SONG_CN_BOLD's 1 writes 1 and 0.
        DoorsUtil.putInt(blk, 1, (v13 & 1));
        DoorsUtil.putInt(blk, 4, ((v13 & 2) >> 1));
        DoorsUtil.putInt(blk, 7, fontCode);
        return art.addAttrs(blk, 268435506);
    }
}
