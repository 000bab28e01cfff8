package app.text.layout3;

import app.constants2.GlyphSpacing;
import app.doc.model.DocCell;
import app.doc.model.DocumentModel;
import app.geom.render.CellRef;
import app.style2.TextEditUtil;
import app.text.run.FillStyle;
import app.text.run.GlyphLayout;
import app.view.control2.OfdExporter;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontInfoCache;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.ebeans.UIConstants;
import java.awt.Rectangle;

/**
 * Static helpers that place and paint a line of text one character at a time.
 */
public final class LayoutUtils {
   private static float baseSpacing = UIConstants.DPIAdjust(10.735365F);
   private static float dpiScale = UIConstants.DPIAdjust(4.0068607F);
   /**
    * A single Arabic tatweel (U+0640), drawn repeatedly after a char to stretch it.
    */
   public static final char[] tatweelChars = new char[]{'\u0640'};
   private static DocCell[] cacheSlots = new DocCell[2];
   private static Rectangle scratchRect = new Rectangle();

   /**
    * Lays out and draws count chars of chars, starting the pen at y, and returns the pen position
    * after the last char drawn. Most characters move the pen toward smaller values. count must not
    * exceed chars.length; with count 0, y is returned and nothing is drawn. glyphLayout may be
    * null, which drops lead widths, run widths, joining and tatweels. base offsets each index into
    * glyphLayout.
    */
   private static final float layoutLine(CellRef cell, char[] chars, int count, float x, float y, FontConfig painter, CompositeFontMetrics metrics, GlyphLayout glyphLayout, int base, int mode, byte bidiByte, boolean rtl, int digitMode, int renderFlags, int layoutFlags, float extraOffset, DocumentModel document, float scale) {
      // When bit 4 or bit 18 is set in layoutFlags, the line goes to layoutLineBackward instead;
      // digitMode is not passed on.
      if (!FontLayoutUtil.isBit4Set(layoutFlags) && !FontLayoutUtil.isBit18Set(layoutFlags)) {
         FillStyle fill = painter.getFillStyle();
         float spaceWidth = metrics.glyphAdvance(' ', fill, rtl, renderFlags);
         float spaceCache = metrics.cjk.compactSpaceWidth(fill);
         float pos = y;
         float romanAscent = metrics.romanAscent(fill);
         // Converts the clip top into layout units so it compares with pos; the cast truncates
         // toward zero.
         int clipTop = (int)(painter.getClipBounds().y / scale);
         int spaceRun = 0;
         float runStart = 0.0F;
         int len3 = 0;
         int len4 = 0;
         float ascentExtra = 0.0F;
         if (glyphLayout != null) {
            // len3 and len4 can be 1 only when glyphLayout is non-null, so the getCharWidth calls
            // guarded by them need no null check. len4 adds lead width to digits and other text;
            // either flag adds it to wide chars and spaces.
            len3 = glyphLayout.getLength() == 3 ? 1 : 0;
            len4 = glyphLayout.getLength() == 4 ? 1 : 0;
            // Most characters later take half of ascentExtra as extra advance; wide characters
            // take all of it.
            if (glyphLayout.getBreakType() == 2 && fill.visible) {
               // Layouts with break type 2 must be LayoutNode instances, or this cast throws.
               long styleBits = TextEditUtil.getStyleBits(((LayoutNode)glyphLayout).getStartX(((LayoutNode)glyphLayout).getStartIndex()));
               if (styleBits != 1152921504606846976L && styleBits != 2305843009213693952L) {
                  ascentExtra = glyphLayout.getAscent();
               }
            }
         }

         float charMeasure = 0.0F;
         float runWidth = 0.0F;
         float advance = 0.0F;
         boolean flagBit1 = FontLayoutUtil.testBit(layoutFlags, (byte)1);
         boolean flagBit0 = FontLayoutUtil.testBit(layoutFlags, (byte)0);
         float metric12 = 0.0F;
         float heightB = 0.0F;
         float offsetY = 0.0F;
         int enableHeight = 1;
         float offsetCjk = 0.0F;
         float offsetRoman = 0.0F;
         float offsetFallback = 0.0F;
         boolean bit4 = FontLayoutUtil.isBit4Set(layoutFlags);
         if (bit4) {
            byte level = FontLayoutUtil.unpackLevel(layoutFlags);
            boolean bit5 = FontLayoutUtil.testBit(layoutFlags, (byte)5);
            boolean cpFlag = FontUtils.hasRenderFlag(renderFlags, 29);
            offsetCjk = FontUtils.baselineOffset(metrics.cjk, (byte)2, true, bit5, cpFlag, true) + extraOffset - FontUtils.baselineOffset(metrics.cjk, level, true, bit5, cpFlag, true);
            offsetRoman = FontUtils.baselineOffset(metrics.roman, (byte)2, true, bit5, cpFlag, true) + extraOffset - FontUtils.baselineOffset(metrics.roman, level, true, bit5, cpFlag, true);
            offsetFallback = FontUtils.baselineOffset(metrics.fallback, (byte)2, true, bit5, cpFlag, true) + extraOffset - FontUtils.baselineOffset(metrics.fallback, level, true, bit5, cpFlag, true);
            metric12 = FontUtils.cellExtent(metrics.cjk, true, bit5, cpFlag);
            if (enableHeight != 0) {
               heightB = FontInfoCache.getFontInfo(metrics.cjk.fontName, metrics.cjk.fontStyle).getHeight(metrics.cjk.fontSize) * fill.strength;
            }
         }

         // pos falls as characters are placed. Once it is above clipTop the loop stops and the
         // remaining characters are not drawn.
         for(int index = 0; index < count && !((float)clipTop > pos); ++index) {
            char ch = chars[index];
            boolean isLast = index == count - 1;
            char next = isLast ? 0 : chars[index + 1];
            if (digitMode == 2 && Character.isDigit(ch)) {
               painter.setTextDirection((byte)(bidiByte & 15));
               float leadWidth = 0.0F;
               if (len4 != 0) {
                  leadWidth = glyphLayout.getCharWidth(base + index);
               }

               if (glyphLayout != null && fill.linked) {
                  charMeasure = glyphLayout.measureChar(base + index, ch, next, fill, metrics.roman, isLast);
               }

               if (renderFlags != 512) {
                  // convertDigits rewrites the caller's chars array in place, so ch is reread and
                  // the width below is measured for the converted digit. When renderFlags is
                  // exactly 512, the digit is drawn as given.
                  FontUtils.convertDigits(chars, index, 1, digitMode);
                  ch = chars[index];
               }

               if (FontUtils.isRomanChar(ch)) {
                  advance = metrics.roman.measureWidth(ch, fill, rtl, renderFlags);
               } else {
                  advance = metrics.glyphWidth(ch, fill, rtl, renderFlags);
               }

               float nextX = pos - (advance + leadWidth + charMeasure) - ascentExtra / 2.0F;
               runWidth = glyphLayout != null ? glyphLayout.measureRun(metrics.cjk, base + index, 0.0F, null, null, null, null) : 0.0F;
               pos = nextX - runWidth;
               y = pos;
               float drawY = y;
               if (isLast && glyphLayout != null) {
                  int glyphIndex = glyphLayout.getGlyphIndex(base + index);
                  if (glyphIndex != 0) {
                     // Only the last char of the line, and only with a non-zero glyph index, has
                     // its draw position realigned.
                     drawY = measureAlignedOffset(drawY, advance, glyphIndex, 2, 3, metrics, fill, ch, rtl, renderFlags, false);
                  }
               }

               if (FontUtils.isRotatableChar(ch)) {
                  painter.setTextDirection((byte)0);
                  painter.drawRotatedChars(chars, index, 1, bit4 ? x + offsetCjk : x - 0.95F * romanAscent, drawY + romanAscent, advance + leadWidth + ascentExtra / 2.0F + charMeasure - runWidth, leadWidth, (short)1, renderFlags, layoutFlags, scale);
               } else if (FontUtils.isRomanChar(ch)) {
                  painter.drawChars(chars, index, 1, x + offsetRoman, drawY, advance + leadWidth + ascentExtra / 2.0F + charMeasure - runWidth, leadWidth, (short)1, renderFlags, layoutFlags, scale);
               } else {
                  painter.drawChars(chars, index, 1, x + offsetRoman, drawY, advance + leadWidth + ascentExtra / 2.0F + charMeasure - runWidth, leadWidth, (short)1, renderFlags, layoutFlags, scale);
               }

               painter.setTextDirection((byte)0);
            } else if (FontUtils.isWideChar(ch, rtl, renderFlags)) {
               if (FontUtils.isRotatedWideChar(ch)) {
                  // Direction comes from the low nibble for rotated wide chars, from the whole
                  // byte for rotated symbols, and from the high nibble otherwise.
                  painter.setTextDirection((byte)(bidiByte & 15));
               } else if (FontUtils.isRotatedSymbol(ch)) {
                  painter.setTextDirection(bidiByte);
               } else {
                  painter.setTextDirection((byte)(bidiByte >> 4));
               }

               float leadWidth = 0.0F;
               if (len3 != 0 || len4 != 0) {
                  leadWidth = glyphLayout.getCharWidth(base + index);
               }

               advance = metrics.fallbackAdvance(ch, fill, rtl, renderFlags);
               pos = pos - (advance + leadWidth) - ascentExtra;
               // Ideographic (U+3000) and em (U+2003) spaces are drawn as a space mark rather than
               // a glyph. For them the run width is not taken off pos.
               if (ch != '\u3000') {
                  runWidth = glyphLayout != null ? glyphLayout.measureRun(metrics.cjk, base + index, 0.0F, null, null, null, null) : 0.0F;
               }

               if (bit4) {
                  offsetY = (metric12 - FontUtils.charExtent(metrics, ch, FillStyle.DEFAULT, rtl, 0)) / 2.0F;
               }

               y = pos;
               float drawY = y;
               if (isLast && glyphLayout != null) {
                  int glyphIndex = glyphLayout.getGlyphIndex(base + index);
                  if (glyphIndex != 0) {
                     drawY = measureAlignedOffset(drawY, advance, glyphIndex, 0, 3, metrics, fill, ch, rtl, renderFlags, false);
                  }
               }

               if (ch != '\u3000' && ch != '\u2003') {
                  // OFD output draws rotated wide chars without subtracting the run width from
                  // their drawn width.
                  float glyphY = OfdExporter.isOfdGraphics(painter) ? 0.0F : runWidth;
                  // Upright drawing is used unless the char is a rotated wide char or rotated
                  // symbol, or the high nibble of bidiByte is 1.
                  if (!FontUtils.isRotatedWideChar(ch) && bidiByte >> 4 != 1 && !FontUtils.isRotatedSymbol(ch)) {
                     painter.drawUprightChars(chars, index, 1, bit4 ? x + offsetY : x - romanAscent, bit4 ? drawY + heightB : drawY + romanAscent, x + offsetCjk, drawY, advance + leadWidth + ascentExtra - runWidth, leadWidth, (short)1, renderFlags, layoutFlags, scale);
                  } else {
                     painter.drawRotatedChars(chars, index, 1, x + offsetCjk, FontUtils.isRunShifted(ch) ? drawY - runWidth : drawY, advance + leadWidth + ascentExtra - glyphY, leadWidth, (short)1, renderFlags, layoutFlags, scale);
                  }

                  pos -= runWidth;
               } else if (bit4) {
                  painter.drawVerticalSpaceMark(x + offsetRoman, drawY, advance + leadWidth, false, false, layoutFlags, scale);
               } else {
                  painter.drawWideSpaceMark(x, drawY, 1, true, mode, advance + leadWidth, scale);
               }

               painter.setTextDirection((byte)0);
            } else if (ch == ' ') {
               float leadWidth = 0.0F;
               if (len3 != 0 || len4 != 0) {
                  leadWidth = glyphLayout.getCharWidth(base + index);
               }

               // spaceRun counts consecutive spaces and runStart keeps pos at the first of them,
               // so the whole run is drawn once with width runStart - pos.
               ++spaceRun;
               if (spaceRun == 1) {
                  runStart = pos;
               }

               char prev = index == 0 ? 0 : chars[index - 1];
               float nextX;
               // With neither flag bit set, a space that canJoin its neighbours takes the compact
               // width. With either bit set, the fallback font's space advance is used.
               if (!flagBit1 && !flagBit0) {
                  if (glyphLayout != null && glyphLayout.canJoin(prev, next, base + index, metrics.roman.fontName)) {
                     nextX = pos - spaceCache;
                  } else {
                     nextX = pos - spaceWidth;
                  }
               } else {
                  nextX = pos - metrics.fallback.measureAdvance(' ', fill, rtl, renderFlags);
               }

               float drawY = nextX - leadWidth - ascentExtra / 2.0F;
               runWidth = glyphLayout != null ? glyphLayout.measureRun(null, base + index, 0.0F, null, null, null, null) : 0.0F;
               // Unlike other characters, a space adds the run width back onto pos.
               pos = drawY + runWidth;
               y = pos;
               // a run of spaces is drawn once, at its last space
               if (index != count - 1 && chars[index + 1] == ' ' && (!bit4 || !(pos < (float)clipTop))) {
                  continue;
               }

               if (bit4) {
                  painter.setTextDirection((byte)1);
                  painter.drawVerticalSpaces(chars, index, x + offsetRoman, y, runStart - pos, 0, spaceRun, false, renderFlags, layoutFlags, scale);
               } else {
                  painter.drawSpaces(x - romanAscent, y, spaceRun, true, mode, runStart - pos, 0, (short)1, scale);
               }

               spaceRun = 0;
            } else if (FontUtils.isSpecialSpace(ch)) {
               float leadWidth = 0.0F;
               if (len3 != 0 || len4 != 0) {
                  leadWidth = glyphLayout.getCharWidth(base + index);
               }

               ++spaceRun;
               if (spaceRun == 1) {
                  runStart = pos;
               }

               advance = FontUtils.specialSpaceWidth(metrics, ch);
               pos = pos - (advance + leadWidth) - ascentExtra / 2.0F;
               y = pos;
               // A special-space run continues only through further special spaces; a following
               // ordinary space starts a new run. The 1 passed below differs from the 0 passed for
               // ordinary spaces.
               if (index != count - 1 && FontUtils.isSpecialSpace(chars[index + 1])) {
                  continue;
               }

               if (bit4) {
                  painter.setTextDirection((byte)1);
                  painter.drawVerticalSpaces(chars, index, x + offsetRoman, y, runStart - pos, 1, spaceRun, false, renderFlags, layoutFlags, scale);
               } else {
                  painter.drawSpaces(x - romanAscent, y, spaceRun, true, mode, runStart - pos, 1, (short)1, scale);
               }

               spaceRun = 0;
            } else if (ch == '\t') {
               // leadWidth holds the tab's start position here. A tab always advances exactly one
               // space width.
               float leadWidth = pos;
               int tabIndex = 0;
               pos -= spaceWidth;
               painter.drawTab(leadWidth + extraOffset, y, leadWidth - pos, (short)3, tabIndex, scale);
               y = pos;
            } else if (ch == '\n' || ch == '\r') {
               painter.drawParagraphMark(bit4 ? x + offsetRoman : x - romanAscent + metrics.romanDescent(fill), pos, (short)3, true, scale);
               // Paragraph marks and line breaks (char 11) advance by a fixed amount. Chars 16 and
               // 65535 take no room and draw nothing.
               pos -= (float)GlyphSpacing.lineBreakAdvance;
               y = pos;
            } else if (ch == 11) {
               painter.drawLineBreak(x + offsetRoman, pos, (short)3, true, bit4, scale);
               pos -= (float)GlyphSpacing.lineBreakAdvance;
               y = pos;
            } else if (ch == 16) {
               y = pos;
            } else if (ch == '\f') {
               y = pos;
               if (glyphLayout != null) {
                  glyphLayout.drawGlyph(painter, x + offsetRoman, y, base + index, (byte)2, (short)3, bidiByte, scale, layoutFlags);
               }
            } else if (ch == 14) {
               y = pos;
               if (glyphLayout != null) {
                  glyphLayout.drawGlyph(painter, x + offsetRoman, y, base + index, (byte)1, (short)3, bidiByte, scale, layoutFlags);
               }
            } else if (ch == 15) {
               if (glyphLayout != null) {
                  glyphLayout.drawGlyph(painter, x + offsetRoman, y, base + index, (byte)0, (short)3, bidiByte, scale, layoutFlags);
                  // A break mark directly before a newline, carriage return or form feed takes
                  // extra room, but only when glyphLayout is non-null.
                  if (next == '\n' || next == '\r' || next == '\f') {
                     pos -= (float)GlyphSpacing.breakMarkAdvance;
                  }
               }

               y = pos;
            } else if (ch == 65535) {
               y = pos;
            } else if (FontUtils.isMarkChar(ch)) {
               // Mark chars are drawn at pos without advancing it.
               painter.drawMarkChar(ch, x + offsetRoman, pos, false, true, scale);
               y = pos;
            } else {
               float leadWidth = 0.0F;
               painter.setTextDirection((byte)(bidiByte & 15));
               if (!FontUtils.isArabicChar(ch) && !flagBit0) {
                  if (flagBit1) {
                     if (len4 != 0) {
                        leadWidth = glyphLayout.getCharWidth(base + index);
                     }

                     if (glyphLayout != null && fill.linked) {
                        charMeasure = glyphLayout.measureChar(base + index, ch, next, fill, metrics.roman, isLast);
                     }

                     advance = metrics.fallback.measureWidth(ch, fill, rtl, renderFlags);
                     float nextX = pos - (advance + leadWidth + charMeasure) - ascentExtra / 2.0F;
                     // Both terms are truncated to whole units: y 10.7 and nextX 3.2 give 10 - 7 =
                     // 3, not 3.2.
                     float drawY = (float)((int)y - (int)(y - nextX));
                     if (isLast && glyphLayout != null) {
                        int glyphIndex = glyphLayout.getGlyphIndex(base + index);
                        if (glyphIndex != 0) {
                           drawY = measureAlignedOffset(drawY, advance, glyphIndex, 1, 3, metrics, fill, ch, rtl, renderFlags, false);
                        }
                     }

                     painter.drawFallbackChars(chars, index, 1, x + offsetFallback, drawY, advance + leadWidth + ascentExtra / 2.0F + charMeasure, (short)1, renderFlags, layoutFlags, scale);
                     pos = nextX - (glyphLayout != null ? glyphLayout.measureRun(null, base + index, 0.0F, null, null, null, null) : 0.0F);
                     y = pos;
                  } else {
                     if (len4 != 0) {
                        leadWidth = glyphLayout.getCharWidth(base + index);
                     }

                     if (glyphLayout != null && fill.linked) {
                        charMeasure = glyphLayout.measureChar(base + index, ch, next, fill, metrics.roman, isLast);
                     }

                     if ((renderFlags & 16) != 0) {
                        advance = metrics.extendedAdvance(ch, fill, rtl);
                     } else {
                        advance = metrics.glyphAdvance(ch, fill, rtl, renderFlags);
                     }

                     float nextX;
                     // A low nibble of 3 in bidiByte places the char ahead of pos instead of
                     // behind it.
                     if ((byte)(bidiByte & 15) == 3) {
                        nextX = pos + (advance + leadWidth + charMeasure) + ascentExtra / 2.0F;
                     } else {
                        nextX = pos - (advance + leadWidth + charMeasure) - ascentExtra / 2.0F;
                     }

                     float drawY = y - (y - nextX);
                     if (isLast && glyphLayout != null) {
                        int glyphIndex = glyphLayout.getGlyphIndex(base + index);
                        if (glyphIndex != 0) {
                           drawY = measureAlignedOffset(drawY, advance, glyphIndex, 1, 3, metrics, fill, ch, rtl, renderFlags, false);
                        }
                     }

                     painter.drawChars(chars, index, 1, x + offsetRoman, drawY, advance + leadWidth + ascentExtra / 2.0F + charMeasure, 0.0F, (short)1, renderFlags, layoutFlags, scale);
                     pos = nextX - (glyphLayout != null ? glyphLayout.measureRun(null, base + index, 0.0F, null, null, null, null) : 0.0F);
                     y = pos;
                  }
               } else {
                  int glyphInfo = glyphLayout != null ? glyphLayout.getCharGlyph(base + index) : 0;
                  if (glyphInfo != 0) {
                     // high byte: number of tatweels; next byte: 2 draws them before the char, 1 after it
                     int repeatCount = (glyphInfo & -16777216) >> 24;
                     int kindCode = (glyphInfo & 16711680) >> 16;
                     if (kindCode == 2) {
                        char[] tatweelRun = new char[]{'\u0640'};

                        for(int rep = 0; rep < repeatCount; ++rep) {
                           // Each tatweel moves pos back by its own advance, so a count of 3
                           // stretches the char by three tatweel widths.
                           float tatweelAdv = metrics.cjkAdvance(tatweelRun[0], fill, rtl, renderFlags);
                           pos -= tatweelAdv;
                           painter.drawFallbackChars(tatweelRun, 0, 1, x + offsetFallback, y - (y - pos), tatweelAdv, (short)1, renderFlags, layoutFlags, scale);
                           y = pos;
                        }
                     }

                     advance = metrics.fallback.measureAdvance(ch, fill, rtl, renderFlags);
                     pos = pos - advance - ascentExtra / 2.0F;
                     painter.drawFallbackChars(chars, index, 1, x + offsetFallback, y - (y - pos), advance, (short)1, renderFlags, layoutFlags, scale);
                     y = pos;
                     if (kindCode == 1) {
                        for(int rep = 0; rep < repeatCount; ++rep) {
                           advance = metrics.cjkAdvance(tatweelChars[0], fill, rtl, renderFlags);
                           pos -= advance;
                           painter.drawFallbackChars(tatweelChars, 0, 1, x + offsetFallback, y - (y - pos), advance + ascentExtra / 2.0F, (short)1, renderFlags, layoutFlags, scale);
                           y = pos;
                        }
                     }
                  } else {
                     // Combining characters do not move pos, so they are drawn at the same
                     // position as the preceding glyph.
                     if (!FontUtils.isCombiningChar(ch)) {
                        advance = metrics.fallback.measureAdvance(ch, fill, rtl, renderFlags);
                        pos = pos - advance - ascentExtra / 2.0F;
                     }

                     painter.drawFallbackChars(chars, index, 1, x + offsetFallback, y - (y - pos), advance + ascentExtra / 2.0F, (short)1, renderFlags, layoutFlags, scale);
                     y = pos;
                  }
               }

               // In the plain-width path this undoes the forward step. With pos 100, advance 8 and
               // no lead, measure, ascent or run width, the char is drawn at 108 and pos ends back
               // at 100.
               if ((byte)(bidiByte & 15) == 3) {
                  pos = pos - (advance + leadWidth + charMeasure) - ascentExtra / 2.0F;
               }

               painter.setTextDirection((byte)0);
            }
         }

         // A run is still pending only when the loop stopped at clipTop before its last space. It
         // is drawn here as ordinary spaces.
         if (spaceRun > 0) {
            painter.drawSpaces(x - romanAscent, y, spaceRun, true, mode, runStart - pos, 0, (short)1, scale);
         }

         return pos;
      } else {
         return layoutLineBackward(cell, chars, count, x, y, painter, metrics, glyphLayout, base, mode, bidiByte, rtl, renderFlags, layoutFlags, extraOffset, document, scale);
      }
   }
}
