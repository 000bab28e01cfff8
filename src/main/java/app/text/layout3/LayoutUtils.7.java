package app.text.layout3;

import app.graphics.view.SpacingConstants;
import app.text.run.FillStyle;
import app.text.run.FlagUtil;
import app.text.run.GlyphLayout;
import app.sheet.model.cell.CellRef;
import app.sheet.model.cell.CellTextLayout;
import app.sheet.model.doc.CellDocument;
import app.doc.model.DocumentModel;
import app.style2.TextEditUtil;
import app.text.style.TextStyleSheet;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.UnicodeBlockScripts;
import java.awt.Font;
import java.awt.FontMetrics;

/**
 * Maps a horizontal position to a character index within a run, measuring character by character
 * until the position falls inside one.
 */
public final class LayoutUtils {
	/*
	 * Obtain char (offset and offset edge) with given
	 * horizontal location in a string. This is used
	 * for mouse / hit testing.
	 */
	public static final int fitCharCountByStyle(CellRef cell, char[] chars, CompositeFontMetrics metrics, FillStyle fillStyle,
			float xLeft, float xRight, GlyphLayout lm, int offset, boolean closest, byte ct0, short ct1, boolean markCjk,
			int digitMode, int size, DocumentModel doc, int layoutFlag) {

		// These layout modes are measured by the dedicated routine
		if (FontLayoutUtil.isBit4Set(layoutFlag) || FontLayoutUtil.isBit18Set(layoutFlag)) {
			// The layout flag bits 4 and 18 hand the whole measurement to findCharIndexAt, so none
			// of the rules below apply to them.
			return findCharIndexAt(cell, chars, metrics, fillStyle, xLeft, xRight, lm, offset, closest, ct0, markCjk, size, doc, layoutFlag);
		}

		// An empty or inverted span fits no characters, and nothing is measured.
		if (xRight <= xLeft) {
			return 0;
		}

		float x1 = xLeft;
		float x2 = x1;

		int chLen = 0;
		boolean isBreakTypeJustify = false;
		boolean isBreakTypeEndOfLine = false;

		byte mBreakType = 0;
		float mJustifySpaceEmpty = 0.0f;
		long runStyleFlags = lm != null
				? TextEditUtil.getRunFlags(((LayoutNode) lm).getStartX(((LayoutNode) lm).getLayoutContext()))
				: 0L;
		boolean isLayoutAndFillStyleLinked = false;
		
		if (lm != null) {
			chLen = lm.getLength();
			// The run length selects the mode: a length of 3 sets the justify flag and 4 the
			// end-of-line flag. Both stay false without lm, which is why later lm.getCharWidth
			// calls guarded by them need no null check.
			isBreakTypeJustify = (chLen == 3) ? true :false;
			isBreakTypeEndOfLine = (chLen == 4) ? true :false;
			mBreakType = lm.getBreakType();
			
			// Break type 2 spreads the ascent as extra space: wide characters get all of it, and
			// digits, spaces, kana and other printable characters get half. Visible styles with
			// either of the two listed run flag values get none.
			if (mBreakType == 2) {
				if (fillStyle.visible && runStyleFlags != 1152921504606846976L
						&& runStyleFlags != 2305843009213693952L) {
					mJustifySpaceEmpty = lm.getAscent();
				}
			}
			if(lm instanceof LayoutNode){
				isLayoutAndFillStyleLinked = ((LayoutNode)lm).dirty & fillStyle.linked;
			}
		}

		float spaceAdv = metrics.glyphAdvance(' ', fillStyle, markCjk, size); 
 
		float romanalCjkSpaceAdv = metrics.cjk.getSpaceWidth(fillStyle);
		int scanChLen = chars.length;
		
		boolean supplementary = FontUtils.isSupplementary(ct0, ct1, metrics);
		
		// Break type 3 is only ever set when lm is non-null, so lm is usable here. chars must be
		// non-empty because chars[0] is read before any length check.
		if (mBreakType == 3)
			if (fillStyle.visible) {
				char currentChar = chars[0];
				boolean isWideChar = FontUtils.isWideChar(currentChar, markCjk, size);
				if (isWideChar) {
					float adv = 0.0f;
					float jusBreakA = lm.getAscent();

					// Joining chars take half of their width as first step
					boolean useJoining = isLayoutAndFillStyleLinked
							&& FontUtils.getJoiningType(currentChar) != 0;

					// Only the first character computes adv, and later iterations reuse it, so
					// every character in the run steps by that same width.
					for (int i = 0; i < scanChLen; i++) {
						if (i == 0) {
							if (useJoining) {
								adv = metrics.fallbackAdvance(currentChar,
										fillStyle, markCjk, size) / 2f;
							} else {
								// Round the first char's width up to whole steps of the ascent
								float capStrHeight = metrics.fallbackAdvance(
										currentChar, fillStyle, markCjk, size);
								float steps = 0.0f;
								// Rounds up to whole ascent steps: a width of 25 with an ascent of
								// 10 gives 30. A width of exactly 20 stays 20.
								while (capStrHeight > 0) {
									capStrHeight -= jusBreakA;
									steps += jusBreakA;
								}
								adv = steps;
							}
						}

						x2 += adv;
						// A hit means xRight lies in [x1, x2). With closest, the right half and
						// the exact midpoint return i + 1. For x1 = 10, x2 = 20 and xRight = 15, 5
						// < 5 is false, so i + 1 is returned.
						if (xRight >= x1 && xRight < x2) {

							if (closest) {
								if (!(xRight - x1 < x2 - xRight)) {
									return i + 1;
								}
							}

							return i;
						}
						x1 = x2;
					}

					// xRight lies past the last character, so the full length is returned.
					return scanChLen;
				}
			}

		float adv = 0.0f;

		boolean lineBreakWithAttrText = FontLayoutUtil.testBit(layoutFlag, (byte) 1);
		boolean lineBreakTypeEnd = FontLayoutUtil.testBit(layoutFlag, (byte) 0);
		
		for (int i = 0; i < scanChLen; i++) {

			char currentChar = chars[i];
			boolean isLastChar = (i == scanChLen - 1) ? true : false;

			char nextChar = isLastChar ? 0 : chars[i + 1];

			if (Character.isDigit(currentChar)) {
				
				// Digit mode 2 rewrites the digit in the caller's array, so chars is changed in
				// place. The width is then taken from the rewritten digit.
				if (digitMode == 2) {
					FontUtils.normalizeDigits(chars, i, 1, digitMode);
					currentChar = chars[i];
				}

				if (FontUtils.isEastArabicDigit(currentChar))
					adv = metrics.roman.romanAdvance(currentChar, fillStyle, markCjk, size);
				else {
					adv = metrics.glyphWidth(currentChar, fillStyle, markCjk, size);
				}

				// The run adjustment from lm is subtracted from each advance. It is zero when
				// there is no lm.
				x2 += adv - (lm != null ? lm.measureRun(metrics.cjk, offset + i, adv, null, null, null, null) : 0);
				x2 += (mJustifySpaceEmpty) / 2f;					
				if (isBreakTypeEndOfLine) {
					x2 += lm.getCharWidth(offset + i);
				}
				if (lm != null && fillStyle.linked) {
					x2 += lm.measureChar(offset + i, currentChar, nextChar, fillStyle, metrics.roman, isLastChar);
				}

			} else if (FontUtils.isWideChar(currentChar, markCjk, size)) {
				
				if (!supplementary && !FontUtils.isSupplementaryChar(currentChar, ct0, ct1))
					adv = FontUtils.getIdeographWidth(metrics, currentChar,
							fillStyle, markCjk, size);
				else
					adv = metrics.cjk.getAdvance(fillStyle);
				
				x2 += adv;
				// The ideographic space keeps its full width
				if(currentChar != 0x3000){
					// The run adjustment is subtracted only when the CJK metrics report not
					// visible.
					if((FontLayoutUtil.isNotVisible(metrics.cjk))){
						x2 -= (lm != null ? lm.measureRun(metrics.cjk, offset + i, adv, null, null, null, doc) : 0);
					}
				}
				
				x2 += mJustifySpaceEmpty;
				if (isBreakTypeJustify || isBreakTypeEndOfLine) {
					x2 += lm.getCharWidth(offset + i);
				}

			} else if (currentChar == ' ') {
				
				char previousChar = (i == 0) ? 0 : chars[i - 1];
				float spacing;
				// Space width is chosen in this order: complex-script width when layout flag bit 1
				// or bit 0 is set, then the CJK space width where lm allows joining, then the
				// plain space width.
				if (lineBreakWithAttrText || lineBreakTypeEnd) {
					spacing = x2 + metrics.complexScript.cjkAdvance(' ', fillStyle, markCjk,
							size);
				} else if (lm != null && lm.canJoin(previousChar, nextChar, 
						offset + i, metrics.roman.fontInfo)) {
					spacing = x2 + romanalCjkSpaceAdv;
				}
				else {
					spacing = x2 + spaceAdv;
				}

				spacing += (mJustifySpaceEmpty) / 2f;
				if (isBreakTypeJustify || isBreakTypeEndOfLine) {
					spacing += lm.getCharWidth(offset + i);
				}

				// The space adjustment is queried with no metrics and a zero advance.
				x2 = spacing - (lm != null ? lm.measureRun(null, offset + i, 0, null, null, null, null) : 0);
				
			} else if (FontUtils.isKanaChar(currentChar)) {
					
				adv = FontUtils.getKanaWidth(metrics, currentChar);
				x2 += adv;
				x2 += (mJustifySpaceEmpty) / 2f;
				if (isBreakTypeJustify || isBreakTypeEndOfLine) {
					x2 += lm.getCharWidth(offset + i);
				}
				
			} else if (currentChar == '\t') {
	
				// A tab is measured as one plain space, with no justify or end-of-line extra.
				x2 += spaceAdv;
	
			} else if (FlagUtil.isPrintableChar(currentChar)) {
	
				boolean isNonSpacingMark = FontUtils.isNonSpacingMark(currentChar);
	
				// Non-spacing marks, and every printable character when bit 0 is set, take the
				// shaped-advance branch instead.
				if (!isNonSpacingMark && !lineBreakTypeEnd) {
					
					if (lineBreakWithAttrText) {
						
						if (FontFileParseKit.canDisplay(metrics.complexScript.getFont(), currentChar)) {
							adv = metrics.complexScript.romanAdvance(currentChar, fillStyle, markCjk,
									size);
						} else {
							Font font = FontUtils.findFontForChar(currentChar, metrics.getBaseFont());
							if (font != null) {
								adv = FontCache.getFontMetrics(font).charWidth(currentChar);
							} else {
								// Used only when neither the complex-script font nor any font
								// found for the character covers it.
								adv = FontCache.getMetricsByName(
										"Menk Qagan Tig", metrics.complexScript.fontSize,
										metrics.complexScript.fontStyle).romanAdvance(currentChar,
										fillStyle, markCjk, size);
							}
						}
					} else {

						if (UnicodeBlockScripts.getScriptType(currentChar) == 9 && metrics.roman.settings.fallbackEnabled) {
							// Measure with the font family resolved from the document's styles
							if (doc != null) {
								adv = FontCache.getMetricsByName(
										FontCache.resolveFont((TextStyleSheet) doc.getStyleSheet(), 0, null).font.getFamily(),
										metrics.roman.fontSize, metrics.roman.fontStyle).charAdvance(currentChar,
										fillStyle, markCjk, size);
							}
						} else {
							adv = FontUtils.getCharAdvance(metrics, currentChar, fillStyle,
									markCjk, size, FontUtils.getScriptFlags(currentChar, size));
						}
					}
					
					x2 += adv
							- (lm != null ? 
									lm.measureRun(metrics.cjk, offset + i, adv, null, null, null, null)
									:
									0);					
					x2 += (mJustifySpaceEmpty) / 2f;
					
					if (lm != null && fillStyle.linked) {
						x2 += lm.measureChar(offset + i, currentChar, nextChar,
								fillStyle, metrics.roman, isLastChar);
					}
					
				} else {
	
					x2 += metrics.shapedAdvance(currentChar, fillStyle, markCjk, size);
					x2 += (mJustifySpaceEmpty) / 2f;
	
					// The high byte of the glyph flag holds the number of tatweels
					int glyphFlag = lm != null ? lm.getCharGlyph(offset + i) : 0;
					if (glyphFlag != 0) {
						// Keeps only the top byte of the glyph flag, so 0x03000041 gives 3
						// tatweels, each measured at the width of U+0640. A set top bit gives a
						// negative count after the arithmetic shift.
						int tatweelCount = (glyphFlag & ~0xffffff) >> 24;
						if (tatweelCount != 0) {
							x2 += metrics.shapedAdvance('\u0640', fillStyle, markCjk, size) * tatweelCount;
						}
					}
					
				}
				
				if (isBreakTypeEndOfLine && !isNonSpacingMark) {
					x2 += lm.getCharWidth(offset + i);
				}

			} else if (currentChar == 0xf
					&& (nextChar == '\n' || nextChar == '\r' || nextChar == '\f')
					&& lm instanceof CellTextLayout && doc != null && doc instanceof CellDocument
					&& runStyleFlags == 0 && !doc.getStyleSheet().isCellLocked((CellDocument) doc)) {
				// Width of the marker shown before a line end
				adv = SpacingConstants.softBreakWidth;
				x2 += adv;
			}
			
			// Characters that match no branch add no width, so x1 equals x2 and they can never be
			// hit. The index then moves on to the next character.
			if (xRight >= x1 && xRight < x2) {
				if (closest) {
					if (!(xRight - x1 < x2 - xRight)) {
						return i + 1;
					}
				}
	
				return i;
			}
			x1 = x2;
			
		}
		
		// Right (further) edge is found, returns
		// full length of chars not current index.

		return scanChLen;
	}
	
	/**
	 * for right-to-left (xLeft is the starting right edge)
	 */
	public static final int fitCharCountByStyleRtl(char[] chars, 
			CompositeFontMetrics metrics, FillStyle fillStyle,
			float xLeft, float xRight, GlyphLayout lm, int offset, boolean closest, 
			byte ct0, short ct1, boolean markCjk,
			int digitMode, int size, int layoutFlag) {

		// Positions decrease from right to left here, so xLeft must exceed xRight. Otherwise
		// nothing fits.
		if (xLeft <= xRight) {
			return 0;
		}

		float x1 = xLeft;
		float x2 = x1;

		int chLen = 0;
		boolean isBreakTypeJustify = false;
		boolean isBreakTypeEndOfLine = false;

		byte mBreakType = 0;
		float mJustifySpaceEmpty = 0.0f;
		boolean isLayoutAndFillStyleLinked = false;
		
		boolean supplementary = FontUtils.isSupplementary(ct0, ct1, metrics);
		if (lm != null) {
			chLen = lm.getLength();
			isBreakTypeJustify = (chLen == 3) ? true :false;
			isBreakTypeEndOfLine = (chLen == 4) ? true :false;
			mBreakType = lm.getBreakType();
			
			if (mBreakType == 2) {
				if (fillStyle.visible) {
					long runStyleFlags = TextEditUtil.getRunFlags(((LayoutNode)lm).getStartX(((LayoutNode)lm).getLayoutContext())); 
					if (runStyleFlags != 1152921504606846976L && runStyleFlags != 2305843009213693952L) {
						mJustifySpaceEmpty = lm.getAscent();
					}
				}
			}
			if(lm instanceof LayoutNode){
				isLayoutAndFillStyleLinked = ((LayoutNode)lm).dirty & fillStyle.linked;
			}
		}

		// Widths come from the group metrics of the font, not from metrics directly.
		CompositeFontMetrics m = FontCache.getGroupMetricsFor(metrics.getFont());

		float spaceAdv = m.glyphAdvance(' ', fillStyle, markCjk, size);
		float romanalCjkSpaceAdv = m.cjk.getSpaceWidth(fillStyle);
		int scanChLen = chars.length;
		
		if (mBreakType == 3) {
			if (fillStyle.visible) {
				char firstChar = chars[0];
				boolean isWideChar = FontUtils.isWideChar(firstChar, markCjk, size);
				if (isWideChar) {
					float adv = 0.0f;
					float jusBreakA = lm.getAscent();

					// Joining chars take half of their width as first step
					boolean useJoining = isLayoutAndFillStyleLinked
							&& FontUtils.getJoiningType(firstChar) != 0;

					for (int i = 0; i < scanChLen; i++) {
						if (i == 0) {
							if (useJoining) {
								adv = m.fallbackAdvance(firstChar, fillStyle, markCjk, size)
										/ 2f;
							} else {
								// Round the first char's width up to whole steps of the ascent
								float capStrHeight = m.fallbackAdvance(firstChar, fillStyle, markCjk, size);
								float steps = 0.0f;
								while (capStrHeight > 0) {
									capStrHeight -= jusBreakA; 
									steps += jusBreakA;
								}
								adv = steps;
							}
						}
						x2 -= adv;
						
						// Mirrors the left-to-right test: a hit means xRight lies in (x2, x1].
						// With closest, the left half and the exact midpoint return i + 1.
						if (xRight <= x1 && xRight > x2) {
							if (closest) {
								if (!(x1 - xRight < xRight - x2)) {
									return i + 1;
								}
							}
							return i;
						}
						x1 = x2;
					}
					return scanChLen;
				}
			}
		}

		float adv = 0.0f;

		char nextChar, currentChar, previousChar;
		boolean isLastChar;

		boolean lineBreakWithAttrText = FontLayoutUtil.testBit(layoutFlag, (byte) 1);
		boolean lineBreakTypeEnd = FontLayoutUtil.testBit(layoutFlag, (byte) 0);
		
		for (int i = 0; i < scanChLen; i++) {

			currentChar = chars[i];
			isLastChar = (i == scanChLen - 1) ? true : false;
			nextChar = isLastChar ? 0 : chars[i + 1];
			previousChar = (i == 0) ? 0 : chars[i - 1];

			/** digits **/
			if (digitMode == 2 && Character.isDigit(currentChar)) {

				// A size of 512 leaves the digit as written, so it is measured without
				// normalizing.
				if (size != 512) {
					FontUtils.normalizeDigits(chars, i, 1, digitMode);
					currentChar = chars[i];
				}

				// East Arabic digits are measured with a size of 0 in this direction.
				if (FontUtils.isEastArabicDigit(currentChar))
					adv = m.roman.romanAdvance(currentChar, fillStyle, markCjk, 0);
				else
					adv = m.glyphWidth(currentChar, fillStyle, markCjk, size);

				x2 -= adv
						- (lm != null ? lm.measureRun(m.cjk, offset + i, adv, null, null, null, null)
								: 0);

				x2 -= ((mJustifySpaceEmpty) / 2f);
				if (isBreakTypeEndOfLine)
					if(lm != null){
						x2 -= lm.getCharWidth(offset + i);
					}
				
				if (lm != null && fillStyle.linked) {
					x2 -= lm.measureChar(offset + i, currentChar, nextChar, fillStyle, m.roman, isLastChar);
				}

			/** cjk chars **/
			} else if (FontUtils.isWideChar(currentChar, markCjk, size)) {
				
				if ((!supplementary && !FontUtils.isSupplementaryChar(currentChar, ct0, ct1)))
					adv = m.fallbackAdvance(currentChar, fillStyle, markCjk, size);
				else
					adv = m.cjk.getAdvance(fillStyle);

				x2 -= adv;
				// The ideographic space keeps its full width
				if(currentChar != 0x3000){
					if((FontLayoutUtil.isNotVisible(m.cjk))){
						float cjkAdvna = adv;
						// Adds the run adjustment back because positions decrease here.
						x2 += (lm != null ? lm.measureRun(m.cjk, offset + i, cjkAdvna, null, null, null, null) : 0);
					}
				}

				x2 -= mJustifySpaceEmpty;
				if (isBreakTypeJustify || isBreakTypeEndOfLine){
					x2 -= lm.getCharWidth(offset + i);
				}

			/** spaces **/
			} else if (currentChar == ' ') {

				float spacing;
				if (lineBreakWithAttrText || lineBreakTypeEnd) {
					spacing = x2 - m.complexScript.cjkAdvance(' ', fillStyle, markCjk, size);

				} else if (lm != null && lm.canJoin(previousChar, nextChar, offset + i, m.roman.fontInfo)) {
					spacing = x2 - romanalCjkSpaceAdv;

				} else {
					spacing = x2 - spaceAdv;
				}

				spacing -= ((mJustifySpaceEmpty) / 2f);
				if (isBreakTypeJustify || isBreakTypeEndOfLine)
					spacing -= lm.getCharWidth(offset + i);

				x2 = spacing + (lm != null ? lm.measureRun(null, offset + i, 0, null, null, null, null):0);
			
			} else if (FontUtils.isKanaChar(currentChar)) {

				adv = FontUtils.getKanaWidth(m, currentChar);
				x2 = x2 - adv - ((mJustifySpaceEmpty) / 2f);
				if (isBreakTypeJustify || isBreakTypeEndOfLine)
					x2 -= lm.getCharWidth(offset + i);

			} else if (currentChar == '\t') {

				x2 -= spaceAdv;

			} else if (FlagUtil.isPrintableChar(currentChar)) {

				boolean isNonSpacingMark = FontUtils.isNonSpacingMark(currentChar);

				if (!isNonSpacingMark && !lineBreakTypeEnd) {

					// The width comes from the first font that can display the character: complex
					// script, then roman, then the named font.
					if (FontUtils.isCjkFlagged(currentChar)) {

						if (FontFileParseKit.canDisplay(m.complexScript.getFont(), currentChar))
							adv = m.complexScript.cjkAdvance(currentChar, fillStyle, markCjk, size);
						else if (FontFileParseKit.canDisplay(m.roman.getFont(), currentChar))
							adv = m.roman.romanAdvance(currentChar, fillStyle, markCjk, size);
						else
							adv = FontCache.getMetricsByName("Menk Qagan Tig", m.complexScript.fontSize, m.complexScript.fontStyle).romanAdvance(currentChar, fillStyle, markCjk, size);

					} else {

						// Bit 0x10 of size selects the italic advance.
						if((size & 0x10) != 0)
							adv = m.italicAdvance(currentChar, fillStyle, markCjk);
						else
							adv = m.glyphAdvance(currentChar, fillStyle, markCjk, size);

					}

					x2 -= adv
                            - (lm != null ? lm.measureRun(m.cjk, offset + i, adv, null, null, null, null)
									: 0);

					x2 -= ((mJustifySpaceEmpty) / 2f);
					if (lm != null && fillStyle.linked) {
						x2 -= lm.measureChar(offset + i, currentChar, nextChar, fillStyle, m.roman, isLastChar);
					}

				} else {

					x2 -= m.shapedAdvance(currentChar, fillStyle, markCjk, size);
					x2 -= ((mJustifySpaceEmpty) / 2f);

					// The high byte of the glyph flag holds the number of tatweels
					int glyphFlag = lm != null ? lm.getCharGlyph(offset + i) : 0;
					if (glyphFlag != 0) {
						int tatweelCount = (glyphFlag & ~0xffffff) >> 24;
						if (tatweelCount != 0) {
							x2 -= m.shapedAdvance('\u0640', fillStyle, markCjk, size) * tatweelCount;
						}
					}
				}

				if (isBreakTypeEndOfLine && !isNonSpacingMark)
					x2 -= lm.getCharWidth(offset + i);

			}

			if (xRight <= x1 && xRight > x2) {

				if (closest) {

					if (!(x1 - xRight < xRight - x2)) {
						return i + 1;
					}
				}
				return i;
			}
			x1 = x2;
		}

		// Right (further) edge is found, returns
		// full length of chars not current index.

		return scanChLen;
	}

	/**
	 * Similar as above, but measures with the metrics
	 * of the given FontMetrics' font.
	 */
	public static final int offsetForXWithMetrics(char[] chars, FontMetrics metrics,
			FillStyle fillStyle, float xLeft, float xRight, GlyphLayout lm, int offset,
			boolean closest, boolean cjkMetrics, int digitMode, int segCount, int layoutFlag) {

		if (xRight <= xLeft) {
			return 0;
		}

		float x1 = xLeft;
		float x2 = x1;

		int chLen = 0;
		boolean isBreakTypeJustify = false;
		boolean isBreakTypeEndOfLine = false;

		if (lm != null) {
			chLen = lm.getLength();
			isBreakTypeJustify = (chLen == 3) ? true :false;
			isBreakTypeEndOfLine = (chLen == 4) ? true :false;
		}

		// Only the font is taken from the given FontMetrics, and all widths come from its group
		// metrics.
		CompositeFontMetrics m = FontCache.getGroupMetricsFor(metrics.getFont());

		// This single roman height serves as the width of wide characters, kana, tabs and ordinary
		// printable characters. This variant adds no justify ascent and has no break type 3 path.
		float romanAdv = m.romanHeight(fillStyle);
		float romanalCjkSpaceAdv = m.cjk.getJoinWidth(fillStyle);

		int scanChLen = chars.length;
		char nextChar, currentChar, previousChar;

		boolean isLastChar;
		boolean lineBreakWithAttrText = FontLayoutUtil.testBit(layoutFlag, (byte) 1);
		boolean lineBreakTypeEnd = FontLayoutUtil.testBit(layoutFlag, (byte) 0);
		
		for (int i = 0; i < scanChLen; i++) {
			currentChar = chars[i];
			isLastChar = (i == scanChLen - 1) ? true : false;

			nextChar = isLastChar ? 0 : chars[i + 1];
			previousChar = (i == 0) ? 0 : chars[i - 1];

			if (digitMode == 2 && Character.isDigit(currentChar)) {

				// A segCount of 512 leaves the digit unnormalized. Otherwise the digit in chars is
				// rewritten in place.
				if (segCount != 512) {
					FontUtils.normalizeDigits(chars, i, 1, digitMode);
					currentChar = chars[i];
				}

				if (FontUtils.isEastArabicDigit(currentChar))
					x2 += m.roman.romanAdvance(currentChar, fillStyle, cjkMetrics, segCount);
				else
					x2 += m.glyphWidth(currentChar, fillStyle, cjkMetrics, segCount);

				if (isBreakTypeEndOfLine)
					x2 += lm.getCharWidth(offset + i);

				if (lm != null && fillStyle.linked) {
					x2 += lm.measureChar(offset + i, currentChar, nextChar, fillStyle, m.roman, isLastChar);
				}

			} else if ((FontUtils.isWideChar(currentChar, cjkMetrics, segCount))) {

				x2 += m.romanHeight(fillStyle);

				if (isBreakTypeJustify || isBreakTypeEndOfLine)
					x2 += lm.getCharWidth(offset + i);

			} else if (currentChar == ' ') {

				float spacing;
				if (!lineBreakWithAttrText && !lineBreakTypeEnd) {

					if (lm != null && lm.canJoin(previousChar, nextChar, offset + i, m.roman.fontInfo))
						spacing = x2 + romanalCjkSpaceAdv;
					else
						spacing = x2 + romanAdv;
				} else {
					spacing = x2 + m.complexScript.cjkAdvance(' ', fillStyle, cjkMetrics, segCount);
				}

				if (isBreakTypeJustify || isBreakTypeEndOfLine)
					spacing += lm.getCharWidth(offset + i);

				x2 = spacing - (lm != null ? lm.measureRun(null, offset + i, 0, null, null, null, null) : 0);

			} else if (FontUtils.isKanaChar(currentChar)) {

				x2 += romanAdv;

				if (isBreakTypeJustify || isBreakTypeEndOfLine)
					x2 += lm.getCharWidth(offset + i);

			} else if (currentChar == '\t') {
				x2 += romanAdv;

			} else if (FlagUtil.isPrintableChar(currentChar)) {

				boolean isNonSpacingMark = FontUtils.isNonSpacingMark(currentChar);
				if (!isNonSpacingMark && !lineBreakTypeEnd) {

					x2 += m.romanHeight(fillStyle);

					if (lm != null && fillStyle.linked) {
						x2 += lm.measureChar(offset + i, currentChar, nextChar, fillStyle, m.roman, isLastChar);
					}

				} else {

					x2 += m.shapedAdvance(currentChar, fillStyle, cjkMetrics, segCount);

					// The high byte of the glyph flag holds the number of tatweels
					int glyphFlag = lm != null ? lm.getCharGlyph(offset + i) : 0;
					if (glyphFlag != 0) {
						int tatweelCount = (glyphFlag & ~0xffffff) >> 24;
						if (tatweelCount != 0) {
							x2 += m.shapedAdvance('\u0640', fillStyle, cjkMetrics, segCount) * tatweelCount;
						}
					}

				}

				if (isBreakTypeEndOfLine && !isNonSpacingMark)
					x2 += lm.getCharWidth(offset + i);
			}

			if (xRight >= x1 && xRight < x2) {
				if (closest) {
					if (!(xRight - x1 < x2 - xRight)) {
						return i + 1;
					}
				}
				return i;
			}
			x1 = x2;

		}

		// Right (further) edge is found, returns
		// full length of chars not current index.

		return scanChLen;
	}	
	   
}
