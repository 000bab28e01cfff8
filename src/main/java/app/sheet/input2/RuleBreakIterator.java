/*
 * Finds line and word break positions in DecodedText with table-driven state machines. Each
 * character is mapped to a class through charClassMap and classMapping, and the classes drive a
 * forward transition table and a backward lookahead table. Instances come from getLineInstance or
 * getWordInstance, which read the rules text from a resource bundle and build an engine over the
 * new iterator. After setText, next, previous, following and preceding move currentPos as they
 * search, using precedingBreak to back up to a start point and followingBreak to step forward.
 * setBreakModes loosens breaking by remapping classes until resetBreakModes restores them, and
 * lock and unlock form a reentrant per-instance lock callers can hold around such sequences.
 */
package app.sheet.input2;

import emo.ebeans.UIConstants;
import emo.system.ErrorLog;

import app.attrs.DecodedText;
import app.attrs.TextRunIndex;
import app.text.run.CharStyle;

import app.text.breaks.GlyphCache;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

import java.security.AccessController;
import java.util.Locale;
import java.util.ResourceBundle;

import sun.text.CompactByteArray;

/**
 * 规则断词
 * 
 */
public class RuleBreakIterator implements GlyphCache {

	// The character-class that is assigned to unknown characters (= 255)
	protected static final byte NO_CLASS = -1;

	private static final short WORD_MODE = 1;
	private static final short LINE_MODE = 0;

	// the rules text of this break iterator
	String ruleName;

	// a map between character code points and character classes
	CompactByteArray charClassMap;

	// the state transition table for this break iterator
	short[] transitionTable;
	/**
	 * Indexed like transitionTable but walked backward by precedingBreak; a state of 0 ends that
	 * backward scan.
	 */
	short[] lookaheadTable;

	// the tables of break information
	boolean[] breakBefore;
	/**
	 * Both arrays are indexed by state row: followingBreak treats breakBefore alone as a break
	 * after the current character, breakAfter alone as a remembered candidate, and both together
	 * as taking that candidate.
	 */
	boolean[] breakAfter;

	// the number of columns in the state-transition tables and the length of the
	// class mapping
	int columnCount;

	// used to store start and end information for working with text
	private transient int beginOffset;
	/**
	 * Position of the last boundary returned; setText does not reset it, so it keeps its old value
	 * until a navigation call moves it.
	 */
	private transient int currentPos;
	private transient int endOffset;
	private transient DecodedText charIterator;

	// indicates whether this iterator is to perform line or word breaking
	boolean isLineRules;
	boolean isWordRules;

	// indicator whether to perform strict rules, which don't
	// allow breaking
	private boolean strictBreaks = true;

	// indicator to perform relaxed breaking
	private boolean relaxedBreaks;

	// indices of special character classes
	int spaceIndex, closeIndex, quoteOpenIndex, ideoOpenIndex;
	/**
	 * Indices that setBreakModes rewrites in classMapping; a quote or ideographic index of 0 or
	 * less is skipped there.
	 */
	int quoteCloseIndex, ideoCloseIndex, wildcardIndex;
	int defaultIndex;

	// keeps track of the original set of class groupings held by the rules
	int[] classMapping;

	// reentrant lock state used by lock() and unlock()
	private int lockCount;
	/**
	 * Null when no thread holds the lock; lockCount counts how many times the owner has taken it.
	 */
	private Thread owner;

	// string constants
	private static final String openPunctuation;
	// 开始字符；紧跟着这些字符后无换行
	private static char[] openChars;

	/**
	 * Holds only '.', so isPeriodChar amounts to a comparison with that one character.
	 */
	private static char[] periodChars = {
	    // ASCII
		'.',
	};
	private static final String closePunctuation;
	// 结束字符；结束符限制换行；单词开头不能是
	public static char[] closeChars;

	// 后缀；后缀在行尾不再进行换行
	public static char[] postfixChars = {
		// ASCII
		'!', ',', '.', ':', ';', '?', };

	public static char[] openQuoteChars;

	// static block that initializes static data structures
	static {
		if (UIConstants.OS == 1) {
			openPunctuation = "([{\u00b7\u2018\u300c\u300e\u3014\u3016\uff08\uff0e\uff3b\uff5b\uffe1\uffe5"; //$NON-NLS-1$
		} else {
			openPunctuation = "([{\u00b7\u2018\u300c\u300e\u3014\u3016\uff08\uff0e\uff3b\uff5b\uffe1\uffe5"; //$NON-NLS-1$
		}
		openChars = openPunctuation.toCharArray();

		if (UIConstants.OS == 1) {
			closePunctuation = "!%),:;?]}\u00a8\u00b7\u02c7\u02c9\u0f0b\u2016\u2030\u2236\u3003\u3005\u300d\u300f\u3015\u3017\uff01\uff07\uff05\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff40\uff5c\uff5d\uff5e\uffe0"; //$NON-NLS-1$
		} else {
			closePunctuation = "!%),:;?]}\u00a8\u00b7\u02c7\u02c9\u0f0b\u2016\u2030\u2236\u3003\u3005\u300d\u300f\u3015\u3017\uff01\uff07\uff05\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff40\uff5c\uff5d\uff5e\uffe0"; //$NON-NLS-1$
		}
		closeChars = closePunctuation.toCharArray();

		openQuoteChars = new char[] {
		    '‘', '“', '〈', '《', '「', '『', '【', '〔', '〖',
		    '（', '［', '｛'
		};
	}
	
	/**
	 * 用于创建断行规则
	 */
	public static GlyphCache getLineInstance() {
		return RuleBreakIterator.createInstance(Locale.getDefault(), 2, "LineBreakRules");
	}

	public static GlyphCache getWordInstance() {
		return RuleBreakIterator.createInstance(Locale.getDefault(), WORD_MODE, "WordBreakRules");
	}

	private static GlyphCache createInstance(Locale where, int mode,
			String resName) {
		// Language-specific breaking information
		ResourceBundle res = RuleBreakIterator.loadBundle(
		            "g.d.h.f", where);
		// The class list is indexed by mode, and the chosen entry must name the rule-based class
		// or an IllegalArgumentException is thrown.
		String[] classes = res.getStringArray("SSBreakIteratorClasses"); //$NON-NLS-1$
		if (classes[mode].equals("SSRuleBasedBreakIterator")) { //$NON-NLS-1$
			// get the break rules and info
			String rules = res.getString(resName);
			return new RuleBreakIterator(rules, resName);
		} else {
			throw new IllegalArgumentException("Invalid break iterator class \"" //$NON-NLS-1$
					+ classes[mode] + "\""); //$NON-NLS-1$
		}
	}

	private static ResourceBundle loadBundle(final String bundleName,
			final Locale where) {
		// The bundle loads inside a privileged action, so it runs with this code's own permissions
		// rather than its callers'.
		return (ResourceBundle) AccessController
				.doPrivileged(new BundleLoader(
						bundleName, where));
	}

	// construct a rule-based break iterator from its rules
	// string and rule-type
	private RuleBreakIterator(String rules, String resName) {
		ruleName = rules;
		// Only the exact names LineBreakRules and WordBreakRules set these flags; with neither
		// set, setBreakModes and resetBreakModes leave classMapping alone.
		isLineRules = resName.equals("LineBreakRules"); //$NON-NLS-1$
		isWordRules = resName.equals("WordBreakRules"); //$NON-NLS-1$
		// createEngine is protected so a subclass can supply another engine, but it runs from this
		// constructor, before any subclass fields are initialised.
		ColorNames engine = createEngine();
		engine.build();
	}

	protected ColorNames createEngine() {
		return new ColorNames(this);
	}

	@Override
	public boolean equals(Object that) {
		try {
			// Equal means the same rules text and texts that are both null or equal; an object of
			// another type fails the cast and yields false.
			RuleBreakIterator other = (RuleBreakIterator) that;
			if (!ruleName.equals(other.ruleName)) {
				return false;
			}
			if (charIterator == null) {
				if (other.charIterator == null) {
					return true;
				} else {
					return false;
				}
			}
			return charIterator.equals(other.charIterator);
		} catch (ClassCastException e) {
			return false;
		}
	}

	@Override
	public String toString() {
		return ruleName;
	}

	@Override
	public int hashCode() {
		return ruleName.hashCode();
	}

	/**
	 * Returns the first boundary.
	 */
	@Override
	public int first() {
		return beginOffset;
	}

	/**
	 * Returns the last boundary.
	 */
	@Override
	public int last() {
		return endOffset;
	}

	@Override
	public int next() {
		int ret = currentPos;
		if (currentPos < endOffset) {
			currentPos = followingBreak(currentPos);
			ret = currentPos;
		} else {
			ret = -1;
		}
		return ret;
	}

	@Override
	public int previous() {
		if (currentPos > beginOffset) {
			int oldPos = currentPos;
			int newPos = currentPos;
			// Backs up to a point precedingBreak finds, then walks forward with next() and keeps
			// the last boundary before the old position, since boundaries are found only by the
			// forward scan.
			currentPos = precedingBreak(currentPos - 1);
			newPos = currentPos;
			for (int pos = next(); pos < oldPos
					&& pos != -1; pos = next()) {
				newPos = pos;
			}
			currentPos = newPos;
			return currentPos;
		}
		return -1;
	}

	/**
	 * Returns the first boundary following the specified boundary.
	 * 
	 * @exception IllegalArgumentException
	 *                if offset is less than begin or greater than end
	 */
	@Override
	public int following(int offset) {
		if (offset < beginOffset || offset > endOffset) {
			throw new IllegalArgumentException(
					"nextBoundaryAt offset out of bounds"); //$NON-NLS-1$
		} else {
			// Steps forward from an earlier start until a boundary beyond offset; the next == last
			// check ends the loop if next() stops making progress.
			currentPos = precedingBreak(offset);
			int next = 0;
			int last = -1;
			while (true) {
				last = next;
				next = next();
				if (next > offset || next == -1 || next == last) {
					break;
				}
			}
			return next;
		}
	}

	@Override
	public int preceding(int offset) {
		if (offset < beginOffset || offset > endOffset) {
			throw new IllegalArgumentException(
					"preceding() offset out of bounds"); //$NON-NLS-1$
		} else if (offset == beginOffset){
			return -1;
		}else {
			currentPos = precedingBreak(offset);
			int next = currentPos;
			int last = -1;
			while(true) {
				last = next;
				next = next();
				if (next >= offset || next == -1 || next == last) {
					break;
				}
			}
			// last is the final boundary found below offset, or the precedingBreak start when the
			// first step already reaches offset.
			currentPos = last;
			return last;
		}
	}

	public int getCurrentPos() {
		return currentPos;
	}

	@Override
	public void setText(DecodedText newText, int begin) {
		charIterator = newText;
		beginOffset = begin;
		endOffset = newText.getEndIndex();
	}

	// 空方法
	@Override
	public void setTextRange(DecodedText text, int beginIndex, int endIndex, int flag, TextRun textRun, 
			TextRunIndex textRunIndex, DocumentModel model, CharStyle charStyle, int docLock) {
	}
	
	// 空方法
	@Override
	public void setTextAt(DecodedText text, int offset, TextRun textRun, 
			TextRunIndex textRunIndex, DocumentModel model, CharStyle charStyle, int docLock) {
	}

	@Override
	public void clearText() {
		charIterator = null;
		beginOffset = -1;
		endOffset = -1;
	}

	@Override
	public void setBreakModes(boolean normalBreaks, boolean loosenBreaks) {
		strictBreaks = normalBreaks;
		relaxedBreaks = loosenBreaks;
		// Remappings accumulate: a later call with stricter flags does not undo them, so
		// resetBreakModes must run first to go back.
		if ((isLineRules || isWordRules)) {
			if (!strictBreaks) {
				if (quoteOpenIndex > 0) {
					// With strict rules off, quote classes act as wildcards and ideographic
					// brackets act like spaces.
					classMapping[quoteOpenIndex] = wildcardIndex;
				}
				if (quoteCloseIndex > 0) {
					classMapping[quoteCloseIndex] = wildcardIndex;
				}
				if (ideoOpenIndex > 0) {
					classMapping[ideoOpenIndex] = spaceIndex;
				}
				if (ideoCloseIndex > 0) {
					classMapping[ideoCloseIndex] = spaceIndex;
				}
			}
			if (relaxedBreaks) {
				classMapping[spaceIndex] = wildcardIndex;
				classMapping[closeIndex] = wildcardIndex;
				classMapping[defaultIndex] = wildcardIndex;
				// When both flags loosen breaking, the ideographic bracket classes end up as
				// wildcards, replacing the space mapping set above.
				if (ideoOpenIndex > 0 && !strictBreaks) {
					classMapping[ideoOpenIndex] = wildcardIndex;
				}
				if (ideoCloseIndex > 0 && !strictBreaks) {
					classMapping[ideoCloseIndex] = wildcardIndex;
				}
			}
		}
	}

	@Override
	public void resetBreakModes() {
		if ((isLineRules || isWordRules)) {
			for (int j = 0; j < columnCount; j++) {
				// Restores the identity mapping, so each of the columnCount classes maps to itself
				// again.
				classMapping[j] = j;
			}
		}
		strictBreaks = true;
		relaxedBreaks = false;
	}

	@Override
	public synchronized void lock() {
		try {
			while (owner != null) {
				// The owning thread only counts one more hold and returns, which makes the lock
				// reentrant.
				if (Thread.currentThread() == owner) {
					lockCount++;
					return;
				}
				// wait releases this monitor until unlock calls notifyAll, then the loop checks
				// again whether the lock is free.
				wait();
			}
			owner = Thread.currentThread();
			lockCount = 1;
		} catch (InterruptedException e) {
			// On interruption the error is logged and the method returns without taking ownership.
			ErrorLog.log("WP050001", new Exception("断行，断字有问题。"));
		}
	}

	@Override
	public synchronized void unlock() {
		// Each unlock undoes one lock; the count is clamped at 0, and only at 0 is the lock
		// released and waiters woken.
		if (--lockCount <= 0) {
			lockCount = 0;
			owner = null;
			notifyAll();
		}
	}

	private int precedingBreak(int offset) {
		int longResult = beginOffset;
		int aRow = 1;

		if (offset == beginOffset) {
			// At the very start, offset moves up by one so the scan still reads the character at
			// beginOffset.
			offset++;
		}

		int charClass = 0;
		int prevClass = charClass;
		char c = charIterator.setIndex(offset - 1);

		while (c != '\uffff' && aRow != 0
				&& charIterator.getIndex() >= beginOffset) {
			prevClass = charClass;
			charClass = charClass(c);
			if (charClass != NO_CLASS) {
				aRow = lookaheadState(aRow, charClass);
			}
			c = charIterator.previous();
			longResult = charIterator.getIndex();
		}
		// Stepping past beginOffset means the scan ran out of text; the result moves back up by
		// one and takes no further adjustment.
		if (charIterator.getIndex() < beginOffset) {
			c = '\uffff';
			longResult++;
		}
		// For a stop on state 0: if the state hits 0 at index 5, the iterator is at 4, so the
		// result is 6 when the character at 6 had a class and 5 otherwise.
		if (c != '\uffff') {
			if (prevClass != NO_CLASS) {
				longResult += 2;
			} else {
				longResult += 1;
			}
		}
		return longResult;
	}

	private int followingBreak(int offset) {
		int aRow = 1;
		// If no state marks a break, the result is one character past offset.
		int longResult = offset + 1;

		int charClass = 0;
		int flaggedResult = 0;
		char c = charIterator.setIndex(offset);
		while (c != '\uffff' && aRow != 0
				&& charIterator.getIndex() <= endOffset) {
			charClass = charClass(c);
			if (charClass != NO_CLASS) {
				aRow = nextState(aRow, charClass);
			}
			// Example from offset 10: a breakBefore-only state at 10 sets the result to 11, a
			// breakAfter-only state at 11 flags 12, and a state with both flags at 12 makes 12 the
			// result.
			if (breakAfter[aRow]) {
				if (breakBefore[aRow]) {
					longResult = flaggedResult;
				} else {
					flaggedResult = charIterator.getIndex() + 1;
				}
			} else if (breakBefore[aRow]) {
				longResult = charIterator.getIndex() + 1;
			}
			c = charIterator.next();
		}
		if (charIterator.getIndex() > endOffset) {
			c = '\uffff';
		}
		// A flagged candidate exactly at endOffset is taken when the text runs out, so a break can
		// land at the end.
		if (c == '\uffff' && flaggedResult == endOffset) {
			longResult = flaggedResult;
		}

		return longResult;
	}

	protected int charClass(char c) {
		// These marks and the multiplication sign are looked up as the ideograph 啊, so they take
		// its class and break like it.
		if (c == '【' || c == '】' || c == '·' || c == '》' || c == '。'
				|| c == '-' || c == '’' || c == '」' || c == '、') {
			c = '啊';
		} else if (c == '×')
		    c = '啊';
		byte charClass = charClassMap.elementAt(c);
		if (charClass != NO_CLASS) {
			// Known classes pass through classMapping so setBreakModes can redirect them; NO_CLASS
			// comes back unchanged and the state walks skip it.
			return classMapping[charClass];
		}
		return charClass;
	}

	protected int nextState(int row, int column) {
		// The tables are row-major with columnCount columns: row 2, column 3 with 10 columns reads
		// index 23.
		return transitionTable[(row * columnCount) + column];
	}

	protected int lookaheadState(int row, int column) {
		return lookaheadTable[(row * columnCount) + column];
	}

	// searches a sorted char array by narrowing the range from both ends
	private static boolean containsChar(char[] charArray, char key) {
		// The array must be sorted ascending; searching {'!', ',', '.', ':', ';', '?'} for ';'
		// checks index 3, narrows to 4..4 and matches there.
		int startpos, midpos, endpos;

		endpos = charArray.length;
		if (endpos > 0) {
			startpos = 0;
			midpos = endpos / 2;
			--endpos;
			while (true) {
				if (startpos > endpos) {
					return false;
				} else if (startpos == endpos) {
					if (key == charArray[startpos]) {
						return true;
					} else {
						return false;
					}
				} else if (key < charArray[startpos]
						|| key > charArray[endpos]) {
					return false;
				} else if (key == charArray[startpos]
						|| key == charArray[endpos]
						|| key == charArray[midpos]) {
					return true;
				} else if (key < charArray[midpos]) {
					++startpos;
					endpos = midpos - 1;
				} else {
					startpos = midpos + 1;
					--endpos;
				}
				midpos = (startpos + endpos) / 2;
			}
		} else {
			return false;
		}
	}

	static char[] getOpenChars() {
		return openChars;
	}


	public static char[] getPeriodChars() {
		return periodChars;
	}

	public static char[] getCloseChars() {
		return closeChars;
	}

	static boolean isPeriodChar(char ch) {
		return containsChar(periodChars, ch);
	}
}
