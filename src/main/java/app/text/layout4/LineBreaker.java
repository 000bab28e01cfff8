/*
 * Finds line-break positions in a span of decoded text using break engines held in two static
 * caches, one for word-breaking engines (level 1) and one for line-breaking engines (any other
 * level), each matched by a pair of sorted character sets. breakLine and fitLine get an engine
 * through obtainEngine, lock it, load the text, query a boundary, then reset and unlock it in a
 * finally block. filterChars builds the character sets from a document's format strings, and
 * warmCaches uses it to create both engine kinds ahead of use. isAmbiguousWidth is a standalone
 * character test.
 */
package app.text.layout4;

import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;

import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.text.run.CharStyle;
import app.text.run.ShapeStyle;
import app.text.layout.GlyphCache;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

import java.util.ArrayList;
import java.util.Arrays;

public class LineBreaker {
	
	/**
	 * Cached line-breaking engines for every level other than 1; the shown code only adds to this
	 * list, and only inside the synchronized obtainEngine.
	 */
	private static final ArrayList regularEngines   = new ArrayList(10);
	/**
	 * Cached word-breaking engines, used when level is 1.
	 */
	private static final ArrayList alternateEngines = new ArrayList(10);
	
	/**
	 * Returns a packed value rather than a plain length: FontFeatureUtil.withLength stores the
	 * distance from text.start to the boundary found at or before the wrap position, and bit 0 may
	 * be set as well.
	 */
	public static synchronized int breakLine(DocumentModel doc, DecodedText text, int wrapLimit, ShapeStyle style, CharStyle charStyle, TextRun font, int level, boolean isFirst) {
		GlyphCache util = obtainEngine(charStyle.primaryChars, charStyle.secondaryChars, 2);
		// Absolute wrap position in the text; e.g. start 10 and wrapLimit 40 give 50.
		int offset = wrapLimit + text.start;
		
		// The engine is shared with every caller using the same character sets, so it is locked
		// before text is loaded; the release is in the finally block.
		util.acquireLock();
		try {
			// The range end argument is offset + 3096, which reaches past the wrap position.
			util.setRangeText(text, text.getBeginIndex(), text.getBeginIndex(), offset + 3096, font, style.breakContext, doc, charStyle, level);
			util.setFlags(style.primaryFlags, style.secondaryFlags);
			// While offset lies before the range end the search starts one past it, e.g. 50 is
			// searched from 51. If anything above throws, offset keeps the absolute wrap position.
			offset = util.precedingBoundary(offset < util.getRangeEnd() ? offset + 1 : offset);
		} catch (Exception x) {
			x.printStackTrace();
		} finally {
			// Runs on success and failure alike, clearing the loaded text and flags before
			// unlocking so the cached engine starts clean for the next caller.
			util.reset();
			util.resetFlags();
			util.releaseLock();
		}
		
		// Length of the line from text.start to the boundary, packed onto 0.
		int output = FontFeatureUtil.withLength(0, offset - text.start);
		
		// When the boundary lands on text.start and this is not the first line, bit 0 is set and
		// the length becomes wrapLimit. Example: start 10, wrapLimit 40, boundary 10 gives length
		// 40 with bit 0 set.
		if ((offset == text.start) && !isFirst) {
			output = FontFeatureUtil.withLength(FontLayoutUtil.setBit(output, (byte) 0), wrapLimit);
		}
		
		return output;
	}
	
	/**
	 * Returns a plain relative length, not a packed value, and only adjusts it when the wrap
	 * position lies inside the text, as the CharStyle flags ask.
	 */
	public static int fitLine(DocumentModel doc, DecodedText text, int wrapLimit, ShapeStyle style, CharStyle charStyle, TextRun font, int level) {
		GlyphCache util = obtainEngine(charStyle.primaryChars, charStyle.secondaryChars, 2);
		int offset = wrapLimit;
		
		util.acquireLock();
		try {
			offset += text.start;
			
			// When the limit reaches or passes the text end, no engine query runs and wrapLimit
			// comes back unchanged after the subtraction below.
			if ((offset < (text.start + text.length))) {
				util.setContextText(text, text.getBeginIndex(), font, style.breakContext, doc, charStyle, level);
				
				if (charStyle.snapToBoundary) {
					// The cast holds because obtainEngine only creates RuleBreakIterator engines;
					// the search is bounded by text.start and the text end.
					offset = ((RuleBreakIterator) util).findBoundaryNear(text.start, offset, text.start + text.length);
				}
				
				// Runs after the snap step, so it starts from the snapped position when both flags
				// are set.
				if (charStyle.breakAtSpace) {
					offset = ((RuleBreakIterator) util).findSpaceBoundary(text.start, offset);
				}
			}
			
			// Converts back to a length relative to text.start; an exception before this line
			// leaves offset absolute.
			offset -= text.start;
			
		} catch (Exception x) {
			x.printStackTrace();
		} finally {
			util.reset();
			util.resetFlags();
			util.releaseLock();
		}
		
		// When the result equals text.start, wrapLimit is returned instead; e.g. with start 0 a
		// result of 0 becomes wrapLimit.
		if (offset == text.start) {
			offset = wrapLimit;
		}
		
		return offset;
	}
	
	// Drops ignorable characters (hyphens from locale 14 on, spaces if asked) and returns the rest sorted
	public static char[] filterChars(String extra, boolean spaces, int locale_id) {
		// A null string yields the FontUtils defaults unfiltered and unsorted: the primary set
		// when spaces is true, the secondary set otherwise.
		if (extra == null) {
			return spaces ? FontUtils.defaultPrimaryChars.toCharArray() : FontUtils.defaultSecondaryChars.toCharArray();
		}
		
		int textSize = extra.length();
		
		// An empty string gives an empty set, not the defaults.
		if (textSize == 0) {
			return new char[0];
		}
		
		char[] charList = new char[textSize];
		int   charSize  = 0;
		
		for (int i = 0; i < textSize; ++i) {
			char c = extra.charAt(i);
			
			// The empty branch skips matching characters: the first four codes are dropped for
			// every locale, the next group only when locale_id is 14 or more, and the last group
			// only when spaces is true.
			if (((c == 30) || ((c == 160) || ((c == 65279) || (c == 9)))) || ((locale_id >= 14) && ((c == 45)  || ((c == 3851) || ((c == 8208) || ((c == 8210) || ((c == 8211) || (c == 8212))))))) || 
			
			(spaces && (((c == 32) || ((c == 8194) || ((c == 8195) || ((c == 8197) || ((c == 8203) || (c == 12288))))))))) {
			} else {
				charList[charSize++] = c;
			}
		}
		
		// The array is trimmed only when something was dropped; e.g. 5 characters with 2 dropped
		// give a 3-element copy.
		if (textSize != charSize) {
			char[] tmp = new char[charSize];
			System.arraycopy(charList, 0, tmp, 0, charSize);
			charList = tmp;
		}
		
		// Sorting lets sets with the same characters in any order compare equal in obtainEngine's
		// Arrays.equals lookup; duplicates are kept.
		Arrays.sort(charList);
		return charList;
	}
	
	/**
	 * The alt text, with spaces removed, becomes chars1 and the text, spaces kept, becomes chars2,
	 * matching the primary and secondary argument order of obtainEngine.
	 */
	public static void warmCaches(DocumentModel doc) {
		CellFormat format = doc.getEditor();
		// These casts need the document model to also be a CellRef, else a ClassCastException is
		// thrown.
		int locale_id = format.getValue639((CellRef) doc);
		char[] chars1 = filterChars(format.getAltText((CellRef) doc), true,  locale_id);
		char[] chars2 = filterChars(format.getText((CellRef) doc),    false, locale_id);
		
		// Engines are cached by their chars and kind, so these calls preload the cache
		LineBreaker.obtainEngine(chars1, chars2, 2);
		LineBreaker.obtainEngine(chars1, chars2, 1);
	}
	
	/**
	 * Returns the cached engine whose primary and secondary sets equal the arguments by content,
	 * searching newest first, or creates and caches one. Being synchronized, two callers cannot
	 * both miss and add duplicate engines for the same sets.
	 */
	public static synchronized GlyphCache obtainEngine(char[] chars1, char[] chars2, int level) {
		ArrayList engines = (level == 1) ? alternateEngines : regularEngines;
		
		for (int e = engines.size() - 1; e >= 0; --e) {
			RuleBreakIterator engine = (RuleBreakIterator) engines.get(e);
			// Secondary sets are compared first, so a mismatch skips the primary comparison; a
			// null array matches only a null array.
			boolean match = Arrays.equals(chars2, engine.getSecondaryChars());
			
			if (match && Arrays.equals(chars1, engine.getPrimaryChars())) {
				return engine;
			}
		}
		
		// No cached engine matches, so create one and cache it
		RuleBreakIterator engine;
		
		// Level 1 gets a word breaker; every other level, including the 2 passed by breakLine and
		// fitLine, gets a line breaker.
		if (level == 1) {
			engine = (RuleBreakIterator) RuleBreakIterator.createWordBreaker(chars1, chars2);
			alternateEngines.add(engine);
		} else {
			engine = (RuleBreakIterator) RuleBreakIterator.createLineBreaker(chars1, chars2);
			regularEngines.add(engine);
		}
		
		return engine;
	}
	
	/**
	 * True when c equals a listed code unit or falls in a listed inclusive range; surrogate code
	 * units return false because no listed range covers them.
	 */
	public static boolean isAmbiguousWidth(char c) {
		return  (0xA1 == c) || (0xA4 == c)           ||
				((0xA7 <= c) && (c <= 0xA8))          ||
				  (0xAA == c)                         ||
				((0xAD <= c) && (c <= 0xAE))          ||
				((0xB0 <= c) && (c <= 0xB4))          ||
				((0xB6 <= c) && (c <= 0xBA))          ||
				((0xBC <= c) && (c <= 0xBF))          ||
				  (0xC6 == c)                         ||
				  (0xD0 == c)                         ||
				((0xD7 <= c) && (c <= 0xD8))          ||
				((0xDE <= c) && (c <= 0xE1))          ||
				  (0xE6 == c)                         ||
				((0xE8 <= c) && (c <= 0xEA))          ||
				((0xEC <= c) && (c <= 0xED))          ||
				  (0xF0 == c)                         ||
				((0xF2 <= c) && (c <= 0xF3))          ||
				((0xF7 <= c) && (c <= 0xFA))          ||
				  (0xFC == c)                         ||
				  (0xFE == c)                         ||
				 (0x101 == c)                         ||
				 (0x111 == c)                         ||
				 (0x113 == c)                         ||
				 (0x11B == c)                         ||
				((0x126 <= c) && (c <= 0x127))        ||
				 (0x12B == c)                         ||
				((0x131 <= c) && (c <= 0x133))        ||
				 (0x138 == c)                         ||
				((0x13F <= c) && (c <= 0x142))        ||
				 (0x144 == c)                         ||
				((0x148 <= c) && (c <= 0x14B))        ||
				 (0x14D == c)                         ||
				((0x152 <= c) && (c <= 0x153))        ||
				((0x166 <= c) && (c <= 0x167))        ||
				 (0x16B == c)                         ||
				 (0x1CE == c)                         ||
				 (0x1D0 == c)                         ||
				 (0x1D2 == c)                         ||
				 (0x1D4 == c)                         ||
				 (0x1D6 == c)                         ||
				 (0x1D8 == c)                         ||
				 (0x1DA == c)                         ||
				 (0x1DC == c)                         ||
				 (0x251 == c)                         ||
				 (0x261 == c)                         ||
				 (0x2C4 == c)                         ||
				 (0x2C7 == c)                         ||
				((0x2C9 <= c) && (c <= 0x2CB))        ||
				 (0x2CD == c)                         ||
				 (0x2D0 == c)                         ||
				((0x2D8 <= c) && (c <= 0x2DB))        ||
				 (0x2DD == c)                         ||
				 (0x2DF == c)                         ||
				((0x300 <= c) && (c <= 0x36F))        ||
				((0x391 <= c) && (c <= 0x3A1))        ||
				((0x3A3 <= c) && (c <= 0x3A9))        ||
				((0x3B1 <= c) && (c <= 0x3C1))        ||
				((0x3C3 <= c) && (c <= 0x3C9))        ||
				 (0x401 == c)                         ||
				((0x410 <= c) && (c <= 0x44F))        ||
				 (0x451 == c)                         ||
				((0x2010 <= c) && (c <= 0x2016))      ||
				((0x2018 <= c) && (c <= 0x2019))      ||
				((0x201C <= c) && (c <= 0x201D))      ||
				((0x2020 <= c) && (c <= 0x2022))      ||
				((0x2024 <= c) && (c <= 0x2027))      ||
				 (0x2030 == c)                        ||
				((0x2032 <= c) && (c <= 0x2033))      ||
				 (0x2035 == c)                        ||
				 (0x203B == c)                        ||
				 (0x203E == c)                        ||
				 (0x2074 == c)                        ||
				 (0x207F == c)                        ||
				((0x2081 <= c) && (c <= 0x2084))      ||
				 (0x20AC == c)                        ||
				 (0x2103 == c)                        ||
				 (0x2105 == c)                        ||
				 (0x2109 == c)                        ||
				 (0x2113 == c)                        ||
				 (0x2116 == c)                        ||
				((0x2121 <= c) && (c <= 0x2122))      ||
				 (0x2126 == c)                        ||
				 (0x212B == c)                        ||
				((0x2153 <= c) && (c <= 0x2154))      ||
				((0x215B <= c) && (c <= 0x215E))      ||
				((0x2160 <= c) && (c <= 0x216B))      ||
				((0x2170 <= c) && (c <= 0x2179))      ||
				 (0x2189 == c)                        ||
				((0x2190 <= c) && (c <= 0x2199))      ||
				((0x21B8 <= c) && (c <= 0x21B9))      ||
				 (0x21D2 == c)                        ||
				 (0x21D4 == c)                        ||
				 (0x21E7 == c)                        ||
				 (0x2200 == c)                        ||
				((0x2202 <= c) && (c <= 0x2203))      ||
				((0x2207 <= c) && (c <= 0x2208))      ||
				 (0x220B == c)                        ||
				 (0x220F == c)                        ||
				 (0x2211 == c)                        ||
				 (0x2215 == c)                        ||
				 (0x221A == c)                        ||
				((0x221D <= c) && (c <= 0x2220))      ||
				 (0x2223 == c)                        ||
				 (0x2225 == c)                        ||
				((0x2227 <= c) && (c <= 0x222C))      ||
				 (0x222E == c)                        ||
				((0x2234 <= c) && (c <= 0x2237))      ||
				((0x223C <= c) && (c <= 0x223D))      ||
				 (0x2248 == c)                        ||
				 (0x224C == c)                        ||
				 (0x2252 == c)                        ||
				((0x2260 <= c) && (c <= 0x2261))      ||
				((0x2264 <= c) && (c <= 0x2267))      ||
				((0x226A <= c) && (c <= 0x226B))      ||
				((0x226E <= c) && (c <= 0x226F))      ||
				((0x2282 <= c) && (c <= 0x2283))      ||
				((0x2286 <= c) && (c <= 0x2287))      ||
				 (0x2295 == c)                        ||
				 (0x2299 == c)                        ||
				 (0x22A5 == c)                        ||
				 (0x22BF == c)                        ||
				 (0x2312 == c)                        ||
				((0x2460 <= c) && (c <= 0x24E9))      ||
				((0x24EB <= c) && (c <= 0x254B))      ||
				((0x2550 <= c) && (c <= 0x2573))      ||
				((0x2580 <= c) && (c <= 0x258F))      ||
				((0x2592 <= c) && (c <= 0x2595))      ||
				((0x25A0 <= c) && (c <= 0x25A1))      ||
				((0x25A3 <= c) && (c <= 0x25A9))      ||
				((0x25B2 <= c) && (c <= 0x25B3))      ||
				((0x25B6 <= c) && (c <= 0x25B7))      ||
				((0x25BC <= c) && (c <= 0x25BD))      ||
				((0x25C0 <= c) && (c <= 0x25C1))      ||
				((0x25C6 <= c) && (c <= 0x25C8))      ||
				 (0x25CB == c)                        ||
				((0x25CE <= c) && (c <= 0x25D1))      ||
				((0x25E2 <= c) && (c <= 0x25E5))      ||
				 (0x25EF == c)                        ||
				((0x2605 <= c) && (c <= 0x2606))      ||
				 (0x2609 == c)                        ||
				((0x260E <= c) && (c <= 0x260F))      ||
				((0x2614 <= c) && (c <= 0x2615))      ||
				 (0x261C == c)                        ||
				 (0x261E == c)                        ||
				 (0x2640 == c)                        ||
				 (0x2642 == c)                        ||
				((0x2660 <= c) && (c <= 0x2661))      ||
				((0x2663 <= c) && (c <= 0x2665))      ||
				((0x2667 <= c) && (c <= 0x266A))      ||
				((0x266C <= c) && (c <= 0x266D))      ||
				 (0x266F == c)                        ||
				((0x269E <= c) && (c <= 0x269F))      ||
				((0x26BE <= c) && (c <= 0x26BF))      ||
				((0x26C4 <= c) && (c <= 0x26CD))      ||
				((0x26CF <= c) && (c <= 0x26E1))      ||
				 (0x26E3 == c)                        ||
				((0x26E8 <= c) && (c <= 0x26FF))      ||
				 (0x273D == c)                        ||
				 (0x2757 == c)                        ||
				((0x2776 <= c) && (c <= 0x277F))      ||
				((0x2B55 <= c) && (c <= 0x2B59))      ||
				((0x3248 <= c) && (c <= 0x324F))      ||
				((0xE000 <= c) && (c <= 0xF8FF))      ||
				((0xFE00 <= c) && (c <= 0xFE0F))      ||
				 (0xFFFD == c);
	}
	
}
