package app.text.layout3;

import app.constants2.GlyphSpacing;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.geom.render.RenderCell;
import app.style2.TextEditUtil;
import app.text.run.FillStyle;
import app.text.run.GlyphLayout;
import app.view.control2.OfdExporter;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.ebeans.UIConstants;
import java.awt.Rectangle;

public final class LayoutUtils {
   private static float dpiScale = UIConstants.DPIAdjust(4.0068607F);
   /**
    * A one-element buffer holding the Arabic tatweel (U+0640), drawn repeatedly to lengthen joined
    * characters.
    */
   public static final char[] tatweelChars = new char[]{'\u0640'};
   private static CellRef[] cacheSlots = new CellRef[2];
   private static Rectangle scratchRect = new Rectangle();

   // Draws the characters one by one along the pen direction and returns the final pen position;
   // style bits it does not handle are passed on to layoutLineForward.
   private static final float layoutLine2(RenderCell cell, char[] chars, int count, float originX, float segStart, FontConfig painter, CompositeFontMetrics metrics, GlyphLayout glyphs, int glyphBase, int lineMode, byte packedLevels, boolean rtl, int numberMode, int layoutFlags, int styleBits, float baseOffset, DocumentModel doc, float scale) {
      if (!FontLayoutUtil.isBit4Set(styleBits) && !FontLayoutUtil.isBit18Set(styleBits)) {
         FillStyle fillStyle = painter.getFillStyle();
         float spaceWidth = metrics.glyphAdvance(' ', fillStyle, rtl, layoutFlags);
         float spaceAdvance = metrics.cjk.getSpaceAdvance(fillStyle);
         float pen = segStart;
         float ascentOffset = metrics.romanAscent(fillStyle);
         Rectangle clipBounds = painter.getClipBounds();
         // The clip bottom is converted from device units to layout units and truncated to an int.
         // For example, clip y 100, height 500 and scale 2 give 300.
         int clipLimit = (int)((clipBounds.y + clipBounds.height) / scale);
         int spaceRunLength = 0;
         float spaceRunStart = 0.0F;
         byte hasLength3 = 0;
         byte hasLength4 = 0;
         float extraSpacing = 0.0F;
         // With no glyph layout, every glyph width, per-char adjustment and run measure below
         // counts as zero.
         if (glyphs != null) {
            hasLength3 = (byte)(glyphs.getLength() == 3 ? 1 : 0);
            hasLength4 = (byte)(glyphs.getLength() == 4 ? 1 : 0);
            if (glyphs.getBreakType() == 2 && fillStyle.visible) {
               // Reaching here requires glyphs to be a LayoutNode whenever its break type is 2 and
               // the fill is visible; any other type fails the cast with ClassCastException.
               long flagBits = TextEditUtil.getLayoutFlags(((LayoutNode)glyphs).getStartX(((LayoutNode)glyphs).getStart()));
               if (flagBits != 1152921504606846976L && flagBits != 2305843009213693952L) {
                  extraSpacing = glyphs.getAscent();
               }
            }
         }

         // These are declared outside the loop, so they keep their last value into later
         // characters unless a branch recomputes them.
         float charAdjust = 0.0F;
         float charAdvance = 0.0F;
         boolean widthBit1 = FontLayoutUtil.testBit(styleBits, (byte)1);
         boolean widthBit0 = FontLayoutUtil.testBit(styleBits, (byte)0);
         float cjkShift = 0.0F;
         float romanShift = 0.0F;
         float fallbackShift = 0.0F;
         boolean hasBit4 = FontLayoutUtil.isBit4Set(styleBits);
         if (hasBit4) {
            byte level = FontLayoutUtil.unpackLevel(styleBits);
            boolean bit5 = FontLayoutUtil.testBit(styleBits, (byte)5);
            boolean flag29 = FontUtils.hasFlag(layoutFlags, 29);
            cjkShift = FontUtils.baselineOffset(metrics.cjk, (byte)2, true, bit5, flag29, false) + baseOffset - FontUtils.baselineOffset(metrics.cjk, level, true, bit5, flag29, false);
            romanShift = FontUtils.baselineOffset(metrics.roman, (byte)2, true, bit5, flag29, false) + baseOffset - FontUtils.baselineOffset(metrics.roman, level, true, bit5, flag29, false);
            fallbackShift = FontUtils.baselineOffset(metrics.fallback, (byte)2, true, bit5, flag29, false) + baseOffset - FontUtils.baselineOffset(metrics.fallback, level, true, bit5, flag29, false);
         }

         // Layout stops as soon as the pen passes the clip limit, so characters beyond it are
         // neither drawn nor measured, and the returned pen is where drawing stopped.
         for(int i = 0; i < count && !(pen > (float)clipLimit); ++i) {
            char ch = chars[i];
            boolean isLast = i == count - 1;
            // On the last character nextCh is 0, so lookahead never reads past count.
            char nextCh = isLast ? 0 : chars[i + 1];
            if (numberMode == 2 && Character.isDigit(ch)) {
               // packedLevels holds two levels: the low 4 bits are used for digits, upright CJK
               // and ordinary characters, and the upper bits for non-upright CJK. For example,
               // 0x32 gives 2 and 3. The byte shift sign-extends, so a negative packedLevels gives
               // a negative upper level.
               painter.setLevel((byte)(packedLevels & 15));
               float glyphWidth = 0.0F;
               if (hasLength4 != 0) {
                  glyphWidth = glyphs.getCharWidth(glyphBase + i);
               }

               if (glyphs != null && fillStyle.linked) {
                  charAdjust = glyphs.measureChar(glyphBase + i, ch, nextCh, fillStyle, metrics.roman, isLast);
               }

               if (layoutFlags != 512) {
                  // This rewrites the caller's chars array in place, so the converted digit is
                  // what later code and the caller see. When layoutFlags is exactly 512 the digit
                  // is left unchanged.
                  FontUtils.convertDigits(chars, i, 1, numberMode);
                  ch = chars[i];
               }

               if (FontUtils.isRomanChar(ch)) {
                  charAdvance = metrics.roman.romanAdvance(ch, fillStyle, rtl, layoutFlags);
               } else {
                  charAdvance = metrics.glyphWidth(ch, fillStyle, rtl, layoutFlags);
               }

               // Worked example: advance 10, glyphWidth 2, charAdjust 1 and extraSpacing 4 move
               // the pen from p to p + 15.
               float nextPen = pen + (charAdvance + glyphWidth + charAdjust) + extraSpacing / 2.0F;
               float runMeasure = glyphs != null ? glyphs.measureRun(null, glyphBase + i, 0.0F, null, null, null, null) : 0.0F;
               if (FontUtils.isRotatedChar(ch)) {
                  painter.drawRotatedChars(chars, i, 1, originX + fallbackShift, nextPen, charAdvance + glyphWidth + extraSpacing / 2.0F + charAdjust - runMeasure, glyphWidth, (short)1, layoutFlags, styleBits, scale);
               } else if (FontUtils.isRomanChar(ch)) {
                  painter.drawChars(chars, i, 1, originX + fallbackShift, nextPen, charAdvance + glyphWidth + extraSpacing / 2.0F + charAdjust - runMeasure, glyphWidth, (short)1, layoutFlags, styleBits, scale);
               } else {
                  painter.drawChars(chars, i, 1, originX + fallbackShift, nextPen, charAdvance + glyphWidth + extraSpacing / 2.0F + charAdjust - runMeasure, glyphWidth, (short)1, layoutFlags, styleBits, scale);
               }

               // After drawing, the pen is pulled back by the run measure, so the net advance is
               // the drawn width minus that measure.
               pen = nextPen - runMeasure;
               segStart = pen;
               painter.setLevel((byte)0);
            } else if (FontUtils.isCjkChar(ch, rtl, layoutFlags)) {
               if (FontUtils.isUprightChar(ch)) {
                  painter.setLevel((byte)(packedLevels & 15));
               } else {
                  painter.setLevel((byte)(packedLevels >> 4));
               }

               float glyphWidth = 0.0F;
               if (hasLength3 != 0 || hasLength4 != 0) {
                  glyphWidth = glyphs.getCharWidth(glyphBase + i);
               }

               charAdvance = metrics.fallbackAdvance(ch, fillStyle, rtl, layoutFlags);
               // CJK characters take the full extraSpacing, while the other character branches
               // take only half of it.
               pen = pen + (charAdvance + glyphWidth) + extraSpacing;
               float nextPen = 0.0F;
               nextPen = glyphs != null ? glyphs.measureRun(null, glyphBase + i, 0.0F, null, null, null, null) : 0.0F;
               // The ideographic space (U+3000) and the em space (U+2003) get a wide-space mark
               // instead of a glyph.
               if (ch != 12288 && ch != 8195) {
                  float runMeasure = 0.0F;
                  // For OFD output, the drawn width keeps the run measure, but the pen is still
                  // pulled back by it further down.
                  if (!OfdExporter.isOfdGraphics(painter)) {
                     runMeasure = nextPen;
                  }

                  // A CJK character is drawn rotated only when it is not upright, its upper level
                  // is not 3 and it is not an upright symbol.
                  if (!FontUtils.isUprightChar(ch) && packedLevels >> 4 != 3 && !FontUtils.isUprightSymbol(ch)) {
                     painter.drawRotatedChars(chars, i, 1, originX - ascentOffset, pen + ascentOffset, charAdvance + glyphWidth + extraSpacing - nextPen, glyphWidth, (short)1, layoutFlags, styleBits, scale);
                  } else {
                     painter.drawUprightChars(chars, i, 1, originX + cjkShift, FontUtils.isShiftedChar(ch) ? pen - nextPen : pen, Float.MIN_VALUE, pen, charAdvance + glyphWidth + extraSpacing - runMeasure, glyphWidth, (short)1, layoutFlags, styleBits, scale);
                  }

                  pen -= nextPen;
               } else if (hasBit4) {
                  painter.drawWideSpaceRun(originX + cjkShift, segStart, pen - segStart, false, true, styleBits, scale);
               } else {
                  painter.drawWideSpaceMark(originX, pen, 1, true, lineMode, pen - segStart, scale);
               }

               segStart = pen;
               painter.setLevel((byte)0);
            } else if (ch == ' ') {
               float glyphWidth = 0.0F;
               if (hasLength3 != 0 || hasLength4 != 0) {
                  glyphWidth = glyphs.getCharWidth(glyphBase + i);
               }

               // Consecutive spaces form one run that is drawn once, when the run ends;
               // spaceRunStart marks the pen at its first space.
               ++spaceRunLength;
               if (spaceRunLength == 1) {
                  spaceRunStart = pen;
               }

               char prevCh = i == 0 ? 0 : chars[i - 1];
               // With both width bits clear, a space the glyph layout can join takes the CJK space
               // advance and any other space takes the roman space width. With either bit set, the
               // fallback font's advance is used.
               if (!widthBit1 && !widthBit0) {
                  if (glyphs != null && glyphs.canJoin(prevCh, nextCh, glyphBase + i, metrics.roman.fontInfo)) {
                     pen += spaceAdvance;
                  } else {
                     pen += spaceWidth;
                  }
               } else {
                  pen += metrics.fallback.cjkAdvance(' ', fillStyle, rtl, layoutFlags);
               }

               pen = pen + glyphWidth + extraSpacing / 2.0F - (glyphs != null ? glyphs.measureRun(null, glyphBase + i, 0.0F, null, null, null, null) : 0.0F);
               // The run closes on the last character or when the next character is not a plain
               // space.
               if (isLast || chars[i + 1] != ' ' || hasBit4 && pen > (float)clipLimit) {
                  if (hasBit4) {
                     painter.setLevel((byte)3);
                     painter.drawSpaceRun(chars, i, originX + romanShift, spaceRunStart, pen - spaceRunStart, 0, spaceRunLength, false, layoutFlags, styleBits, scale);
                  } else {
                     // The width passed here is negative, because the marks are laid from the
                     // current pen back to the run start.
                     painter.drawSpaceMarks(originX - ascentOffset, pen, spaceRunLength, true, lineMode, spaceRunStart - pen, 0, (short)1, scale);
                  }

                  // Resetting the count makes the next space start a fresh run.
                  spaceRunLength = 0;
               }

               segStart = pen;
            } else if (FontUtils.isSpaceLike(ch)) {
               float glyphWidth = 0.0F;
               if (hasLength3 != 0 || hasLength4 != 0) {
                  glyphWidth = glyphs.getCharWidth(glyphBase + i);
               }

               ++spaceRunLength;
               if (spaceRunLength == 1) {
                  spaceRunStart = pen;
               }

               charAdvance = FontUtils.spaceLikeAdvance(metrics, ch);
               pen = pen + (charAdvance + glyphWidth) + extraSpacing / 2.0F;
               if (isLast || !FontUtils.isSpaceLike(chars[i + 1])) {
                  if (hasBit4) {
                     painter.setLevel((byte)3);
                     painter.drawSpaceRun(chars, i, originX + romanShift, spaceRunStart, pen - spaceRunStart, 1, spaceRunLength, false, layoutFlags, styleBits, scale);
                  } else {
                     painter.drawSpaceMarks(originX - ascentOffset, pen, spaceRunLength, true, lineMode, spaceRunStart - pen, 1, (short)1, scale);
                  }

                  spaceRunLength = 0;
               }

               segStart = pen;
            } else if (ch == '\t') {
               float tabStart = pen;
               int tabIndex = 0;
               // A tab advances the pen by exactly one space width here, whatever tab stops exist.
               pen += spaceWidth;
               painter.drawTabMark(tabStart + baseOffset, segStart, tabStart - pen, (short)2, tabIndex, scale);
               segStart = pen;
            } else if (ch != '\n' && ch != '\r') {
               // After control code 11 the pen moves back by breakMarkWidth instead of forward,
               // and the paragraph mark at the end of this branch does the same.
               if (ch == 11) {
                  painter.drawLineBreakMark(originX + romanShift, pen, (short)2, scale);
                  pen -= (float)GlyphSpacing.breakMarkWidth;
                  segStart = pen;
               } else if (ch == 16) {
                  segStart = pen;
               } else if (ch == 12) {
                  segStart = pen;
                  if (glyphs != null) {
                     glyphs.drawGlyph(painter, originX + romanShift, segStart, glyphBase + i, (byte)2, (short)2, packedLevels, scale, styleBits);
                  }
               } else if (ch == 14) {
                  segStart = pen;
                  if (glyphs != null) {
                     glyphs.drawGlyph(painter, originX + romanShift, segStart, glyphBase + i, (byte)1, (short)2, packedLevels, scale, styleBits);
                  }
               } else if (ch == 15) {
                  if (glyphs != null) {
                     glyphs.drawGlyph(painter, originX + romanShift, segStart, glyphBase + i, (byte)0, (short)2, packedLevels, scale, styleBits);
                     // The trailing gap is added only when the next character is a line feed,
                     // carriage return or form feed.
                     if (nextCh == '\n' || nextCh == '\r' || nextCh == '\f') {
                        pen += (float)GlyphSpacing.trailingGap;
                     }
                  }

                  segStart = pen;
               } else if (ch == '\uffff') {
                  segStart = pen;
               } else if (FontUtils.isSpecialChar(ch)) {
                  painter.drawSpecialChar(ch, originX + romanShift, pen, false, true, scale);
                  segStart = pen;
               } else {
                  float glyphWidth = 0.0F;
                  painter.setLevel((byte)(packedLevels & 15));
                  // Joining characters, and any character when width bit 0 is set, go through the
                  // glyph-code path below so that tatweels can be inserted.
                  if (!FontUtils.isJoiningChar(ch) && !widthBit0) {
                     if (widthBit1) {
                        if (hasLength4 != 0) {
                           glyphWidth = glyphs.getCharWidth(glyphBase + i);
                        }

                        if (glyphs != null && fillStyle.linked) {
                           charAdjust = glyphs.measureChar(glyphBase + i, ch, nextCh, fillStyle, metrics.roman, isLast);
                        }

                        charAdvance = metrics.cjkAdvance(ch, fillStyle, rtl, layoutFlags);
                        float nextPen = pen + (charAdvance + glyphWidth + charAdjust) + extraSpacing / 2.0F;
                        float runMeasure = 0.0F;
                        runMeasure = glyphs != null ? glyphs.measureRun(null, glyphBase + i, 0.0F, null, null, null, null) : 0.0F;
                        // This position works out to nextPen.
                        painter.drawComplexChars(chars, i, 1, originX + fallbackShift, segStart - (segStart - nextPen), charAdvance + glyphWidth + extraSpacing / 2.0F + charAdjust - runMeasure, (short)1, layoutFlags, styleBits, scale);
                        pen = nextPen - runMeasure;
                        segStart = pen;
                     } else {
                        if (hasLength4 != 0) {
                           glyphWidth = glyphs.getCharWidth(glyphBase + i);
                        }

                        if (glyphs != null && fillStyle.linked) {
                           charAdjust = glyphs.measureChar(glyphBase + i, ch, nextCh, fillStyle, metrics.roman, isLast);
                        }

                        if ((layoutFlags & 16) != 0) {
                           charAdvance = metrics.extendedAdvance(ch, fillStyle, rtl);
                        } else {
                           charAdvance = metrics.glyphAdvance(ch, fillStyle, rtl, layoutFlags);
                        }

                        float nextPen = pen + (charAdvance + glyphWidth + charAdjust) + extraSpacing / 2.0F;
                        float runMeasure = 0.0F;
                        runMeasure = glyphs != null ? glyphs.measureRun(null, glyphBase + i, 0.0F, null, null, null, null) : 0.0F;
                        painter.drawChars(chars, i, 1, originX + romanShift, segStart - (segStart - nextPen), charAdvance + glyphWidth + extraSpacing / 2.0F + charAdjust - runMeasure, glyphWidth, (short)1, layoutFlags, styleBits, scale);
                        pen = nextPen - runMeasure;
                        segStart = pen;
                     }
                  } else {
                     int glyphCode = 0;
                     if (glyphs != null) {
                        glyphCode = glyphs.getCharGlyph(glyphBase + i);
                     }

                     if (glyphCode != 0) {
                        // top byte: number of tatweels, next byte: 2 = before the char, 1 = after it
                        int repeatCount = (glyphCode & -16777216) >> 24;
                        // Worked example: a code of 0x03020000 gives repeatCount 3 and repeatMode
                        // 2, so three tatweels are drawn before the character. The shift is
                        // arithmetic, so a top byte of 0x80 or more yields a negative count and no
                        // tatweels are drawn.
                        int repeatMode = (glyphCode & 16711680) >> 16;
                        if (repeatMode == 2) {
                           for(int r = 0; r < repeatCount; ++r) {
                              float tatweelWidth = 0.0F;
                              tatweelWidth = metrics.cjkAdvance(tatweelChars[0], fillStyle, rtl, layoutFlags);
                              pen += tatweelWidth;
                              painter.drawComplexChars(tatweelChars, 0, 1, originX + fallbackShift, segStart - (segStart - pen), tatweelWidth, (short)1, layoutFlags, styleBits, scale);
                              segStart = pen;
                           }
                        }

                        charAdvance = metrics.fallback.cjkAdvance(ch, fillStyle, rtl, layoutFlags);
                        pen = pen + charAdvance + extraSpacing / 2.0F;
                        painter.drawComplexChars(chars, i, 1, originX + fallbackShift, segStart - (segStart - pen), charAdvance + extraSpacing / 2.0F, (short)1, layoutFlags, styleBits, scale);
                        segStart = pen;
                        // Repeat mode 1 places the tatweels after the character.
                        if (repeatMode == 1) {
                           for(int r = 0; r < repeatCount; ++r) {
                              charAdvance = metrics.cjkAdvance(tatweelChars[0], fillStyle, rtl, layoutFlags);
                              pen += charAdvance;
                              painter.drawComplexChars(tatweelChars, 0, 1, originX + fallbackShift, segStart - (segStart - pen), charAdvance + extraSpacing / 2.0F, (short)1, layoutFlags, styleBits, scale);
                              segStart = pen;
                           }
                        }
                     } else {
                        // Zero-width characters are still drawn but leave the pen where it is.
                        if (!FontUtils.isZeroWidth(ch)) {
                           charAdvance = metrics.fallback.cjkAdvance(ch, fillStyle, rtl, layoutFlags);
                           pen = pen + charAdvance + extraSpacing / 2.0F;
                        }

                        painter.drawComplexChars(chars, i, 1, originX + fallbackShift, segStart - (segStart - pen), charAdvance + extraSpacing / 2.0F, (short)1, layoutFlags, styleBits, scale);
                        segStart = pen;
                     }
                  }

                  painter.setLevel((byte)0);
               }
            } else {
               painter.drawParagraphMark(originX + romanShift, pen, (short)2, scale);
               pen -= (float)GlyphSpacing.breakMarkWidth;
               segStart = pen;
            }
         }

         // A space run still open when the loop ends, including one cut short by the clip limit,
         // is flushed here with kind 0.
         if (spaceRunLength > 0) {
            painter.drawSpaceMarks(originX - ascentOffset, pen, spaceRunLength, true, lineMode, spaceRunStart - pen, 0, (short)1, scale);
         }

         return pen;
      } else {
         // numberMode is not passed on, so digit conversion never happens on this path.
         return layoutLineForward(cell, chars, count, originX, segStart, painter, metrics, glyphs, glyphBase, lineMode, packedLevels, rtl, layoutFlags, styleBits, baseOffset, doc, scale);
      }
   }

}
