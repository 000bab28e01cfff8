/*
 * Finds line or word break positions in a DecodedText by running a character-category state
 * machine. A forward table locates the next boundary, and a backward table finds a point before an
 * offset from which a forward walk can restart. Each character's table category is adjusted from
 * the document run it sits in (East Asian text, blocked runs, fields and other special ranges,
 * hyphen and dash settings), then remapped through ruleGroups, which setFlags rewrites and
 * resetFlags restores. Callers attach text and context with setText, setRangeText or
 * setContextText before querying boundaries, and every query moves the shared position field.
 * acquireLock and releaseLock let one thread at a time own an instance, reentrantly.
 */
package app.text.layout4;

import com.ibm.icu.lang.UCharacter;

import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.ErrorLog;

import app.text.layout.GlyphCache;
import app.fields.FieldManager;
import app.editor.input.SelectionUtil;
import app.text.layout3.LayoutUtils;
import app.style2.CellLookup;
import app.style2.TextEditUtil;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.attrs.TextRunIndex;
import app.fields.CharInfo;
import app.text.run.CharStyle;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

import java.security.AccessController;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

import sun.text.CompactByteArray;

public class RuleBreakIterator implements GlyphCache {
    protected static final byte NO_BOUNDARY = -1;
    private static final short WORD_FLAG = 1;
    private static final short NONE_FLAG = 0;
    String rules;
    /**
     * Raw category per char, looked up by char value in getCharCategory before any context
     * adjustment.
     */
    CompactByteArray categories;
    /**
     * Forward transition table, row-major with numColumns entries per state; lookupNextState reads
     * index state * numColumns + category, and state 0 ends a walk.
     */
    short[] forwardTable;
    /**
     * Backward table with the same layout, read by lookupAction while computeBoundaryBefore walks
     * leftwards.
     */
    short[] backwardTable;
    /**
     * Indexed by state. A final state accepts the position after the character just read; if the
     * state is also marked in forwardIntermediate, the last remembered candidate is restored
     * instead.
     */
    boolean[] forwardFinal;
    boolean[] forwardIntermediate;
    int numColumns;
    /**
     * Boundaries are searched only within rangeStart..rangeEnd; both are -1 after reset.
     */
    private transient int rangeStart;
    /**
     * Current iterator position, moved by every boundary query.
     */
    private transient int position;
    private transient int rangeEnd;
    private transient DecodedText text;
    boolean isLineRules;
    boolean isWordRules;
    private boolean forwardDirection = true;
    private boolean noSurroundCheck;
    int unknownCategory;
    private int counter;
    /**
     * The plain categories (categoryOpen, categoryClose, categoryC) pair with alt variants that
     * toAltCategory and toBaseCategory convert between; setFlags treats an index of 0 as absent.
     */
    int altCategoryOpen;
    int categoryOpen;
    int altCategoryClose;
    int categoryClose;
    int baseCategory;
    int innerCategory;
    /**
     * Remapping applied to every resolved category. Entry i holds i after resetFlags and is
     * rewritten by setFlags, so the array needs at least numColumns entries.
     */
    int[] ruleGroups;
    /**
     * Reentrant owner lock: lockOwner is the holding thread and lockCount its nesting depth, both
     * guarded by this object's monitor.
     */
    private int lockCount;
    private Thread lockOwner;
    /**
     * Must be sorted ascending, since membership tests use binary search; intersectionChars keeps
     * primaryChars' order, so it is sorted when primaryChars is.
     */
    char[] primaryChars;
    char[] secondaryChars;
    char[] intersectionChars;
    private DocumentModel layoutContext;
    private CharStyle breakSettings;
    private TextRun languageKey;
    private TextRunIndex textRun;
    /**
     * Cached bounds of the run holding the last examined index. While an index stays inside them,
     * loadCharProperties skips its lookups; the -1 values set by reset force a reload.
     */
    private int runStart;
    private int runEnd;
    private boolean isEastAsian;
    private boolean isControlBoundary;
    private boolean isInSpecialRange;
    /**
     * Extent of a field or other special range in text-local indices; -1 for both means none has
     * been found yet.
     */
    private int specialStart;
    private int specialEnd;
    private boolean blocked;
    private int flags;
    int altCategoryC;
    int categoryC;
    int spaceCategory;
    int wideCategory;
    int hyphenCategory;

    public char[] getPrimaryChars() {
        return this.primaryChars;
    }

    public char[] getSecondaryChars() {
        return this.secondaryChars;
    }

    /**
     * binarySearch returns a non-negative index only on a match, so the array must be sorted for a
     * correct answer.
     */
    final boolean isInPrimary(char c) {
        if (Arrays.binarySearch(this.primaryChars, c) > -1) {
            return true;
        }
        return false;
    }

    final boolean isInSecondary(char c) {
        if (Arrays.binarySearch(this.secondaryChars, c) > -1) {
            return true;
        }
        return false;
    }

    final boolean isInIntersection(char c) {
        if (Arrays.binarySearch(this.intersectionChars, c) > -1) {
            return true;
        }
        return false;
    }

    /**
     * Uses the default locale and slot 2 of the bundle's class list; createWordBreaker uses slot 1
     * with the word rules.
     */
    public static GlyphCache createLineBreaker(char[] primary, char[] secondary) {
        return RuleBreakIterator.createInstance(Locale.getDefault(), 2, "LineBreakRules", primary, secondary);
    }

    public static GlyphCache createWordBreaker(char[] primary, char[] secondary) {
        return RuleBreakIterator.createInstance(Locale.getDefault(), 1, "WordBreakRules", primary, secondary);
    }

    /**
     * Only the class name "RuleBasedBreakIterator" is accepted in the chosen slot, and any other
     * name throws IllegalArgumentException. A missing bundle or key surfaces as the ResourceBundle
     * lookup exception.
     */
    private static GlyphCache createInstance(Locale locale, int classIndex, String ruleName, char[] primary, char[] secondary) {
        ResourceBundle resource = RuleBreakIterator.loadBundle("g.d.h.a.a", locale);
        String[] classes = resource.getStringArray("BreakIteratorClasses");
        if (classes[classIndex].equals("RuleBasedBreakIterator")) {
            String ruleText = resource.getString(ruleName);
            return new RuleBreakIterator(ruleText, ruleName, primary, secondary);
        }
        throw new IllegalArgumentException("Invalid break iterator class \"" + classes[classIndex] + "\"");
    }

    private static ResourceBundle loadBundle(String bundleName, Locale locale) {
        // Runs the loader inside doPrivileged, so the lookup uses this code's own permissions
        // rather than those of its callers.
        return (ResourceBundle)AccessController.doPrivileged(new BundleLoader(bundleName, locale));
    }

    private RuleBreakIterator(String ruleText, String ruleName, char[] primary, char[] secondary) {
        this.rules = ruleText;
        this.isLineRules = ruleName.equals("LineBreakRules");
        this.isWordRules = ruleName.equals("WordBreakRules");
        this.primaryChars = primary;
        this.secondaryChars = secondary;
        // Collects the chars present in both sets. The buffer is made lazily and sized to
        // primary.length, the most the match count can reach, then trimmed; for example, primary
        // {a,b,c} and secondary {b,c,d} give {b,c}.
        char[] buffer = null;
        int count = 0;
        for (int idx = 0; idx < primary.length; ++idx) {
            if (!this.isInSecondary(primary[idx])) continue;
            if (buffer == null) {
                buffer = new char[primary.length];
            }
            buffer[count++] = primary[idx];
        }
        if (count > 0) {
            this.intersectionChars = new char[count];
            System.arraycopy(buffer, 0, this.intersectionChars, 0, count);
        } else {
            this.intersectionChars = new char[0];
        }
        // Must come last so the builder sees the rules and character sets set above; the category
        // table, state tables and category fields are not assigned elsewhere in this class.
        this.createStateTable().build();
    }

    /**
     * Protected so a subclass can supply its own builder.
     */
    protected StateTableBuilder createStateTable() {
        return new StateTableBuilder(this);
    }

    /**
     * Instances are equal when their rule texts match and their texts are equal or both null; an
     * argument of another class yields false through the caught cast. hashCode uses only rules,
     * which equal instances share.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            RuleBreakIterator that = (RuleBreakIterator)obj;
            if (!this.rules.equals(that.rules)) {
                return false;
            }
            if (this.text == null) {
                if (that.text == null) {
                    return true;
                }
                return false;
            }
            return this.text.equals(that.text);
        }
        catch (ClassCastException ex) {
            return false;
        }
    }

    @Override
    public String toString() {
        return this.rules;
    }

    @Override
    public int hashCode() {
        return this.rules.hashCode();
    }

    @Override
    public int getRangeStart() {
        return this.rangeStart;
    }

    @Override
    public int getRangeEnd() {
        return this.rangeEnd;
    }

    @Override
    public int nextBoundary() {
        int result;
        int position = this.position;
        // At or past rangeEnd the position stays put, and -1 signals that no boundary follows.
        if (this.position < this.rangeEnd) {
            this.position = this.computeBoundaryAfter(this.position);
            result = this.position;
        } else {
            result = -1;
        }
        return result;
    }

    @Override
    public int previousBoundary() {
        // Backs up to a restart point before the character preceding the current position, then
        // walks forward and keeps the last boundary still below the old position. Example:
        // position 10, restart point 4, forward boundaries 6, 9 and 12 give 9.
        if (this.position > this.rangeStart) {
            int end = this.position;
            this.position = this.computeBoundaryBefore(this.position - 1);
            int result = this.position;
            for (int next = this.nextBoundary(); next < end && next != -1; next = this.nextBoundary()) {
                result = next;
            }
            this.position = result;
            return this.position;
        }
        return -1;
    }

    @Override
    public int followingBoundary(int offset) {
        // Starts from a restart point at or before offset and steps forward until a boundary
        // passes offset, -1 is returned, or nextBoundary repeats its last result.
        if (offset < this.rangeStart || offset > this.rangeEnd) {
            throw new IllegalArgumentException("nextBoundaryAt offset out of bounds");
        }
        this.position = this.computeBoundaryBefore(offset);
        int result = 0;
        int aux = 0;
        do {
            aux = result;
        } while ((result = this.nextBoundary()) <= offset && result != -1 && result != aux);
        // A boundary is skipped if the char before it is a closing char outside the listed space
        // characters, an unknown-category char or a space, and the char after it is unknown,
        // opening or space. Skipping recurses from that boundary and stops once a boundary reaches
        // rangeEnd or passes the test.
        if (!this.noSurroundCheck && result < this.rangeEnd) {
            char curChar = this.text.setIndex(result);
            int curCat = this.getCharCategory(curChar);
            char prevChar = this.text.setIndex(result - 1);
            int prevCat = this.getCharCategory(prevChar);
            // no boundary between a closing character (other than a space) and an opening one
            if ((prevCat == this.categoryClose && !" \u2002\u2003\u2005\u200b\u3000".contains(String.valueOf(prevChar)) || prevCat == this.unknownCategory || prevCat == this.spaceCategory) && (curCat == this.unknownCategory || curCat == this.categoryOpen || curCat == this.spaceCategory)) {
                result = this.followingBoundary(result);
            }
        }
        return result;
    }

    @Override
    public int precedingBoundary(int offset) {
        if (offset < this.rangeStart || offset > this.rangeEnd) {
            throw new IllegalArgumentException("preceding() offset out of bounds");
        }
        // No boundary lies before the start of the range.
        if (offset == this.rangeStart) {
            return -1;
        }
        // Steps forward from the restart point, so prevPosition ends as the last boundary strictly
        // below offset. Example: offset 9, restart 2, boundaries 5 and 9 give 5.
        this.position = this.computeBoundaryBefore(offset);
        int result = this.position;
        int prevPosition;
        do {
            prevPosition = result;
            result = this.nextBoundary();
        } while (result < offset && result != -1 && result != prevPosition);
        this.position = prevPosition;
        // Applies the same surround test as followingBoundary, but a rejected boundary is replaced
        // by the next one to its left.
        if (!this.noSurroundCheck && prevPosition > this.rangeStart) {
            char prevChar = this.text.setIndex(prevPosition - 1);
            int prevCat = this.getCharCategory(prevChar);
            char curChar = this.text.setIndex(prevPosition);
            int curCat = this.getCharCategory(curChar);
            // no boundary between a closing character (other than a space) and an opening one
            if ((prevCat == this.categoryClose && !" \u2002\u2003\u2005\u200b\u3000".contains(String.valueOf(prevChar)) || prevCat == this.unknownCategory || prevCat == this.spaceCategory) && (curCat == this.unknownCategory || curCat == this.categoryOpen || curCat == this.spaceCategory)) {
                prevPosition = this.precedingBoundary(prevPosition);
            }
        }
        return prevPosition;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Only the text and range change; position, run caches, context and flags keep their previous
     * values.
     */
    @Override
    public void setText(DecodedText text, int position) {
        this.text = text;
        this.rangeStart = position;
        this.rangeEnd = text.getEndIndex();
    }

    /**
     * Clamps the range to the later of start and position and the earlier of limit and the text
     * end. The context fields set here feed loadCharProperties and resolveCategory. Only reset
     * clears the cached run and special-range bounds.
     */
    @Override
    public void setRangeText(DecodedText text, int start, int position, int limit, TextRun languageKey, TextRunIndex textRun, DocumentModel layoutContext, CharStyle breakSettings, int flags) {
        this.text = text;
        this.rangeStart = Math.max(start, position);
        this.rangeEnd = Math.min(text.getEndIndex(), limit);
        this.textRun = textRun;
        this.layoutContext = layoutContext;
        this.languageKey = languageKey;
        this.breakSettings = breakSettings;
        this.flags = flags;
    }

    @Override
    public void setContextText(DecodedText text, int position, TextRun languageKey, TextRunIndex textRun, DocumentModel layoutContext, CharStyle breakSettings, int flags) {
        this.text = text;
        this.rangeStart = position;
        this.rangeEnd = text.getEndIndex();
        this.textRun = textRun;
        this.layoutContext = layoutContext;
        this.languageKey = languageKey;
        this.breakSettings = breakSettings;
        this.flags = flags;
    }

    /**
     * Leaves ruleGroups and the lock alone; resetFlags restores the category mapping.
     */
    @Override
    public void reset() {
        this.text = null;
        this.rangeStart = -1;
        this.rangeEnd = -1;
        this.textRun = null;
        this.layoutContext = null;
        this.isEastAsian = false;
        this.isControlBoundary = false;
        this.runStart = -1;
        this.runEnd = -1;
        this.breakSettings = null;
        this.languageKey = null;
        this.isInSpecialRange = false;
        this.blocked = false;
        this.specialStart = -1;
        this.specialEnd = -1;
        this.flags = 0;
    }

    /**
     * Only line and word rules are remapped. Backward, alt categories fold into baseCategory and
     * plain bracket, C and space categories into unknownCategory. With noSurroundCheck,
     * unknownCategory folds into baseCategory; innerCategory does too unless endOffset is 2 or
     * widow control or hyphenation is on; backward, the plain categories move on to baseCategory.
     * Requires breakSettings from setRangeText or setContextText, and changes last until
     * resetFlags.
     */
    @Override
    public void setFlags(boolean forwardDirection, boolean noSurroundCheck) {
        this.forwardDirection = forwardDirection;
        this.noSurroundCheck = noSurroundCheck;
        if (this.isLineRules || this.isWordRules) {
            if (!this.forwardDirection) {
                if (this.altCategoryOpen > 0) {
                    this.ruleGroups[this.altCategoryOpen] = this.baseCategory;
                }
                if (this.altCategoryClose > 0) {
                    this.ruleGroups[this.altCategoryClose] = this.baseCategory;
                }
                if (this.altCategoryC > 0) {
                    this.ruleGroups[this.altCategoryC] = this.baseCategory;
                }
                if (this.categoryOpen > 0) {
                    this.ruleGroups[this.categoryOpen] = this.unknownCategory;
                }
                if (this.categoryClose > 0) {
                    this.ruleGroups[this.categoryClose] = this.unknownCategory;
                }
                if (this.categoryC > 0) {
                    this.ruleGroups[this.categoryC] = this.unknownCategory;
                }
                if (this.spaceCategory > 0) {
                    this.ruleGroups[this.spaceCategory] = this.unknownCategory;
                }
            }
            if (noSurroundCheck) {
                this.ruleGroups[this.unknownCategory] = this.baseCategory;
                if (this.breakSettings.endOffset != 2 && !this.breakSettings.widowControl && !this.breakSettings.hyphenate) {
                    this.ruleGroups[this.innerCategory] = this.baseCategory;
                }
                if (this.categoryOpen > 0 && !this.forwardDirection) {
                    this.ruleGroups[this.categoryOpen] = this.baseCategory;
                }
                if (this.categoryClose > 0 && !this.forwardDirection) {
                    this.ruleGroups[this.categoryClose] = this.baseCategory;
                }
                if (this.categoryC > 0 && !this.forwardDirection) {
                    this.ruleGroups[this.categoryC] = this.baseCategory;
                }
                if (this.spaceCategory > 0 && !this.forwardDirection) {
                    this.ruleGroups[this.spaceCategory] = this.baseCategory;
                }
            }
        }
    }

    @Override
    public void resetFlags() {
        if (this.isLineRules || this.isWordRules) {
            // Restores the identity mapping, undoing every setFlags change.
            for (int i = 0; i < this.numColumns; ++i) {
                this.ruleGroups[i] = i;
            }
        }
        this.forwardDirection = true;
        this.noSurroundCheck = false;
    }

    /**
     * On re-entry the owning thread only deepens the count; any other thread waits on the monitor
     * until the owner's last release.
     */
    @Override
    public synchronized void acquireLock() {
        try {
            while (this.lockOwner != null) {
                if (Thread.currentThread() == this.lockOwner) {
                    ++this.lockCount;
                    return;
                }
                this.wait();
            }
            this.lockOwner = Thread.currentThread();
            this.lockCount = 1;
        }
        catch (InterruptedException ex) {
            ErrorLog.log("WP050001", new Exception("\u65ad\u884c\uff0c\u65ad\u5b57\u6709\u95ee\u9898\u3002"));
        }
    }

    @Override
    public synchronized void releaseLock() {
        // Clamping at zero keeps surplus releases from driving the count negative; the last
        // release wakes all waiting threads.
        if (--this.lockCount <= 0) {
            this.lockCount = 0;
            this.lockOwner = null;
            this.notifyAll();
        }
    }

    private int computeBoundaryBefore(int offset) {
        int result = this.rangeStart;
        int state = 1;
        int category = 0;
        int prevCategory = 0;
        // At rangeStart no character precedes offset, so the walk begins with the character at
        // rangeStart.
        if (offset == this.rangeStart) {
            ++offset;
        }
        char c = this.text.setIndex(offset - 1);
        while (c != '\uffff' && state != 0 && this.text.getIndex() >= this.rangeStart) {
            prevCategory = category;
            category = this.getCharCategory(c);
            if (category != -1) {
                state = this.lookupAction(state, category);
            }
            c = this.text.previous();
            result = this.text.getIndex();
        }
        // A walk that runs below rangeStart yields rangeStart itself.
        if (this.text.getIndex() < this.rangeStart) {
            c = '\uffff';
            ++result;
        }
        // When state 0 stops the walk, result is the index before the stopping char, so +2 lands
        // just after that char, or +1 when the char read before it was blocked. Example: offset
        // 10, state 0 reached on char 7 leaves result 6, which is returned as 8.
        if (c != '\uffff') {
            if (prevCategory != -1) {
                result += 2;
            } else {
                ++result;
            }
        }
        return result;
    }

    private int computeBoundaryAfter(int offset) {
        // Starts result at offset + 1, so without any final state the call still advances one
        // character.
        int state = 1;
        int result = offset + 1;
        int lastAccepting = 0;
        char c = this.text.setIndex(offset);
        while (c != '\uffff' && state != 0 && this.text.getIndex() <= this.rangeEnd) {
            int category = this.getCharCategory(c);
            if (category != -1) {
                state = this.lookupNextState(state, category);
            }
            // A state that is both intermediate and final falls back to lastAccepting. An
            // intermediate-only state records the index after the current char as that candidate.
            // A final-only state accepts it: from offset 3, a final state on char 4 gives 5.
            if (this.forwardIntermediate[state]) {
                if (this.forwardFinal[state]) {
                    result = lastAccepting;
                } else {
                    lastAccepting = this.text.getIndex() + 1;
                }
            } else if (this.forwardFinal[state]) {
                result = this.text.getIndex() + 1;
            }
            c = this.text.next();
        }
        if (this.text.getIndex() > this.rangeEnd) {
            c = '\uffff';
        }
        // When the text runs out and the remembered candidate equals rangeEnd, the boundary is the
        // range end.
        if (c == '\uffff' && lastAccepting == this.rangeEnd) {
            result = lastAccepting;
        }
        return result;
    }

    /**
     * Applies the table category, then the context adjustment, then the ruleGroups remap. A -1
     * result means the char is skipped and bypasses the remap.
     */
    protected int getCharCategory(char c) {
        int category = this.categories.elementAt(c);
        category = this.resolveCategory(c, category);
        return category == -1 ? category : this.ruleGroups[category];
    }

    /**
     * Relies on the text index sitting on c, since loadCharProperties and the surrogate check read
     * text.getIndex(). Blocked runs give -1, special ranges give wideCategory and baseCategory is
     * kept; other categories are adjusted by the dash and hyphen rules below.
     */
    private int resolveCategory(char c, int initialCategory) {
        this.loadCharProperties(c);
        if (this.blocked) {
            return -1;
        }
        if (this.isInSpecialRange) {
            return this.wideCategory;
        }
        if (initialCategory != this.baseCategory) {
            CharStyle breakSettings = this.breakSettings;
            // A high surrogate whose following low surrogate forms a wide code point takes the alt
            // variant; a high surrogate without such a partner keeps its category.
            if (Character.isHighSurrogate(c)) {
                if (this.text.getIndex() + 1 < this.text.getEndIndex()) {
                    char low = this.text.charAt(this.text.getIndex() + 1);
                    if (Character.isLowSurrogate(low) && FontUtils.isWideChar(Character.toCodePoint(c, low), this.isEastAsian, 0)) {
                        initialCategory = this.toAltCategory(initialCategory);
                    }
                }
            } else if (breakSettings.endOffset == 2 || breakSettings.widowControl || breakSettings.hyphenate) {
                // Under these settings, U+2010, U+2012, U+FF60 and U+FFE0–U+FFE6 go through
                // toBaseCategory, and chars whose Unicode block ID is 51 go through toAltCategory.
                if (c == '\u2010' || c == '\u2012') {
                    initialCategory = this.toBaseCategory(initialCategory);
                } else if (c == '\uff60' || c >= '\uffe0' && c <= '\uffe6') {
                    initialCategory = this.toBaseCategory(initialCategory);
                } else if (UCharacter.UnicodeBlock.of(c).getID() == 51) {
                    initialCategory = this.toAltCategory(initialCategory);
                }
            } else {
                // The hyphen category is kept only at an object boundary where allowObjectBreak is
                // set.
                if (initialCategory == this.hyphenCategory && (!this.isControlBoundary || !breakSettings.allowObjectBreak)) {
                    initialCategory = this.baseCategory;
                }
                // '-' goes through toBaseCategory only when level is below 15 and kerning is on.
                if (c == '-') {
                    if (breakSettings.level < 15 && breakSettings.kerned) {
                        initialCategory = this.toBaseCategory(initialCategory);
                    }
                } else if (this.isEastAsian) {
                    // In East Asian runs, Asian chars other than U+2010 and U+2012–U+2014 take
                    // their alt variant unless they are innerCategory. Those dashes take it only
                    // at level 11, or at level 14 for U+2014.
                    if (LineBreaker.isAsianChar(c)) {
                        if (c != '\u2010' && (c < '\u2012' || c > '\u2014')) {
                            if (initialCategory != this.innerCategory) {
                                initialCategory = this.toAltCategory(initialCategory);
                            }
                        } else if (breakSettings.level == 11 || breakSettings.level == 14 && c == '\u2014') {
                            initialCategory = this.toAltCategory(initialCategory);
                        }
                    }
                } else if (breakSettings.level == 14) {
                    // Outside East Asian runs at level 14, only a kerned U+2014 changes category.
                    if (c == '\u2014' && breakSettings.kerned) {
                        initialCategory = this.toBaseCategory(initialCategory);
                    }
                } else if (breakSettings.level < 14) {
                    // Below level 14, kerned U+2013 and U+2014 go through toBaseCategory, and
                    // U+2010 and U+2012 do so regardless of kerning.
                    if (c == '\u2013' || c == '\u2014') {
                        if (breakSettings.kerned) {
                            initialCategory = this.toBaseCategory(initialCategory);
                        }
                    } else if (c == '\u2010' || c == '\u2012') {
                        initialCategory = this.toBaseCategory(initialCategory);
                    }
                }
            }
        }
        return initialCategory;
    }

    /**
     * Plain open, close and C map to their alt variants, and anything else becomes baseCategory;
     * for example, spaceCategory gives baseCategory.
     */
    private int toAltCategory(int originalCategory) {
        int category = originalCategory == this.categoryOpen ? this.altCategoryOpen : (originalCategory == this.categoryClose ? this.altCategoryClose : (originalCategory == this.categoryC ? this.altCategoryC : this.baseCategory));
        return category;
    }

    /**
     * Inverse of toAltCategory for the three alt variants; any other input becomes
     * unknownCategory.
     */
    private int toBaseCategory(int category) {
        int resolved = category == this.altCategoryOpen ? this.categoryOpen : (category == this.altCategoryClose ? this.categoryClose : (category == this.altCategoryC ? this.categoryC : this.unknownCategory));
        return resolved;
    }

    // refreshes the cached run properties once the text index leaves the current run
    private void loadCharProperties(char c) {
        // The run is located from the current text index, not from c; c matters only for the '\b'
        // object check.
        int globalIndex = this.text.getIndex();
        boolean contextOutOfBounds = globalIndex < this.runStart || globalIndex >= this.runEnd;
        if (this.layoutContext != null && contextOutOfBounds) {
            TextRun run;
            CellFormat format = this.layoutContext.getEditor();
            // Converts between text-local indices and document offsets. Example: baseOffset 1000
            // and start 0 map index 5 to 1005, and a run ending at 1012 becomes local 12.
            long anchorOffset = this.text.baseOffset - this.text.start;
            long resolvedOffset = anchorOffset + (long)globalIndex;
            // A TextRunIndex, when given, supplies the East Asian, blocked and run-bound values
            // directly. Otherwise they come from the document leaf element at the resolved offset.
            // East Asian also requires getAttr616 to differ from 2.
            if (this.textRun != null) {
                run = (TextRun)this.textRun.getRun(globalIndex, 0);
                this.isEastAsian = format.getAttr616(run) != 2 && this.textRun.isEastAsian(globalIndex);
                this.blocked = this.textRun.hasBlocked() && this.textRun.isBlocked(globalIndex);
                int runIdx = this.textRun.indexOf(globalIndex);
                this.runStart = this.textRun.getStart(runIdx);
                this.runEnd = this.textRun.getEnd(runIdx);
            } else {
                run = this.layoutContext.getLeafElement(resolvedOffset);
                this.isEastAsian = format.getAttr616(run) != 2 && format.isFlag58(run);
                this.blocked = format.isBlockedNone(run, this.languageKey, this.breakSettings, true);
                this.runStart = (int)(this.layoutContext.getRunStart(resolvedOffset) - anchorOffset);
                this.runEnd = (int)(this.layoutContext.getRunEnd(resolvedOffset) - anchorOffset);
            }
            // Recomputed for each run: true only when c is '\b' and its run refers to an object of
            // one of the listed types.
            this.isControlBoundary = false;
            if (c == '\b') {
                int frameIndex = format.getObjectIndex(run);
                if (frameIndex >= 0) {
                    ISolidObject obj1 = (ISolidObject)CellLookup.getValueAt(this.layoutContext.getDocument(), 49, frameIndex);
                    if (obj1 != null) {
                        int type = obj1.getObjectType();
                        this.isControlBoundary = type == 0 || type == 2 || type == 17 || type == 5 || type == 6 || type == 3;
                    }
                }
            }
            // A special range is sought only while none is recorded: via flag bit 6 with a
            // positive resolveShortValue, a listed field type at the index, or the run's kind.
            // Once one is recorded, a run counts as special only if it lies wholly inside it.
            if (this.specialStart == -1 && this.specialEnd == -1) {
                if (FontLayoutUtil.testBit(this.flags, (byte)6) && format.resolveShortValue(run, this.languageKey) > 0) {
                    long[] extendedRange = LayoutUtils.getSpecialRange(resolvedOffset, this.breakSettings, this.layoutContext, format, null);
                    if (extendedRange != null) {
                        this.specialStart = (int)(extendedRange[0] - anchorOffset);
                        this.specialEnd = (int)(extendedRange[1] - anchorOffset);
                        this.isInSpecialRange = true;
                    }
                } else if (format.isFlagA(run)) {
                    int fieldType = TextEditUtil.getRunLevel(globalIndex, this.layoutContext);
                    if (fieldType == 55 || fieldType == 98 || fieldType == 57 || fieldType == 58 || fieldType == 74 || fieldType == 60) {
                        FieldManager fm = (FieldManager)this.layoutContext.getHandler(5);
                        CharInfo field = fm.fieldNear(globalIndex, true);
                        if (field != null) {
                            this.specialStart = (int)(field.getStart(this.layoutContext) - anchorOffset);
                            this.specialEnd = (int)(field.getEnd(this.layoutContext) - anchorOffset);
                            this.isInSpecialRange = true;
                        }
                    }
                } else {
                    int styleType = format.classifyKind(run);
                    if (styleType == 19 || styleType == 13 || styleType == 68) {
                        this.specialStart = this.runStart;
                        this.specialEnd = this.runEnd;
                        this.isInSpecialRange = true;
                    }
                }
            } else {
                this.isInSpecialRange = this.runStart >= this.specialStart && this.runEnd <= this.specialEnd;
            }
        }
    }

    /**
     * Moves newPos back by preceding boundaries until the pieces between it and the original limit
     * hold two counted letters in total, or newPos reaches pos. Example: pos 0, newPos 20, limit
     * 25, one letter in 20..25 and boundary 15 with one letter in 15..20 gives 15.
     */
    public int findBoundaryNear(int pos, int newPos, int limit) {
        int count = 0;
        while (count < 2 && newPos != pos) {
            count += this.countLetters(newPos, limit);
            if (count < 2) {
                limit = newPos;
                newPos = this.precedingBoundary(newPos);
            }
        }
        return newPos;
    }

    /**
     * Returns 0, 1 or 2 letters counted, skipping blocked, space, control and mark chars. It moves
     * the text index and refreshes the run caches as a side effect.
     */
    public int countLetters(int start, int end) {
        int maxLoops = 2;
        char curChar = this.text.setIndex(start);
        while (curChar != -1 && maxLoops > 0 && this.text.getIndex() < end) {
            this.loadCharProperties(curChar);
            if (!this.blocked && !FontUtils.isSpaceChar(curChar) && !LayoutUtils.isControl(curChar) && !LayoutUtils.isMark(curChar)) {
                --maxLoops;
            }
            curChar = this.text.next();
        }
        return 2 - maxLoops;
    }

    // looks back at most five characters for a token that reaches past the given position
    public int findSpaceBoundary(int start, int position) {
        // Requires layoutContext. Blocked characters are passed over without counting toward the
        // limit, a special range stops the scan, and the original position is returned when no
        // token qualifies. Example: at position 10, a token at 8 with length 4 reaches 12, so 8 is
        // returned.
        int endPos;
        int index = 0;
        endPos = position;
        AppContext2 context = this.layoutContext.getAppContext();
        long anchor = this.text.baseOffset - this.text.start;
        while (position > start && index < 5) {
            --position;
            this.text.setIndex(position);
            this.loadCharProperties(this.text.current());
            if (this.blocked) continue;
            if (this.isInSpecialRange) break;
            char checkChar = this.text.setIndex(position);
            String str = String.valueOf(checkChar);
            if (SelectionUtil.isTokenStart(str, context)) {
                int width = SelectionUtil.tokenLength(this.layoutContext, (long)position + anchor, context);
                if (width > 0 && position + width > endPos) {
                    return position;
                }
            }
            ++index;
        }
        return endPos;
    }

    /**
     * Row-major lookup: state must be below the table's row count and category below numColumns.
     */
    protected int lookupNextState(int state, int category) {
        return this.forwardTable[state * this.numColumns + category];
    }

    /**
     * Uses the same layout on the backward table; a result of 0 ends computeBoundaryBefore's walk.
     */
    protected int lookupAction(int state, int category) {
        return this.backwardTable[state * this.numColumns + category];
    }

}
