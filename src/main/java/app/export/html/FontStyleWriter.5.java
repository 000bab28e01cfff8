package app.export.html;

import app.attrs.AttributeSet2;
import app.doc.field.FormatUtils;
import app.doc.util.TextEditor;
import app.drawing.reader.ObjectLayouter;
import app.fileio.common.BitFlags;
import app.fileio.common.DocUtil;
import app.format2.IntList;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import doc.api.text.core.CellRef;
import emo.doors.IntObjectTable;
import emo.system.AppContext2;
import java.awt.Color;
import java.io.UnsupportedEncodingException;
import org.milato.tree.DefaultIValue;
import tools.shared.model.common.DefaultValues;

public class FontStyleWriter {
   private WpDocument document;
   private AttrStyleManager propertyReader;
   protected float fontScale;
   protected boolean hidden;
   protected CellRef baseRange;
   protected AttributeSet2 byteWriter = new AttributeSet2(DefaultValues.DEFAULT);
   protected IntObjectTable context3;
   protected float defaultFontSize = 10.5F;
   protected boolean fullStyle;
   protected int counter;
   protected CellRef baseProps;
   protected int borderIndex;
   private IntList attrBuffer = new IntList();
   protected int lastCombineKey = -1;
   protected TextEditor layout;
   protected CellAttr frame;
   protected boolean autoColor;
   protected boolean inTable;

   // Writes the font, text decoration, language and emphasis attributes of a character run.
   protected void writeFontAttributes(CellRef range, CellRef attrRef, DefaultIValue value,
         boolean isCompatible, boolean isTableContext, boolean addBidiFont,
         boolean isFixedAttr, String delimiter, boolean writeDelimiterColor, boolean writeCombinedAttr) {
      // The run's property codes are resolved once here, and every check below tests this same
      // array. Only the text-fit check tests range.getSprms() instead.
      try {
         short[] sprmss = range.resolveSprms(this.document);
         if (writeCombinedAttr) {
            float size = this.propertyReader.getFontSizeOf(range, attrRef);
            String strValue = Float.toString(size);
            value.addAttribute("font-size", (new StringBuilder(String.valueOf(strValue))).append("pt").toString());
            int styleFlags = this.propertyReader.getFontStyleFlags(range, attrRef);
            if ((styleFlags & 1) == 1) {
               if (isCompatible) {
                  value.addAttribute("mso-ansi-font-weight", "bold");
               } else {
                  value.addAttribute("font-weight",
                        (new StringBuilder("bold")).append(delimiter).toString());
               }
            }

            if (styleFlags >> 1 == 1) {
               if (isCompatible) {
                  value.addAttribute("mso-ansi-font-style", "italic");
               } else {
                  value.addAttribute("font-style",
                        (new StringBuilder("italic")).append(delimiter).toString());
               }
            }
         }

         // Full style always writes the resolved size, even if the run carries no size code. The
         // combined block above may already have set font-size, so a second font-size is added.
         if (this.fullStyle) {
            float size = this.propertyReader.getFontSizeOf(range, attrRef);
            String sizeText = Float.toString(size);
            value.addAttribute("font-size", (new StringBuilder(String.valueOf(sizeText))).append("pt").toString());
         } else if (SprmUtil.contains(sprmss, -304)) {
            float size = this.propertyReader.getFontSize(range);
            String sizeText = Float.toString(size);
            if (isCompatible && isTableContext) {
               value.addAttribute("mso-ansi-font-size", (new StringBuilder(String.valueOf(sizeText))).append("pt").toString());
            } else {
               value.addAttribute("font-size", (new StringBuilder(String.valueOf(sizeText))).append("pt").append(delimiter).toString());
               // line-height is written only when the run's size differs from the size read from
               // attrRef and counter is positive. A counter of 120 gives "120%".
               if (size != this.propertyReader.getFontSize(attrRef) && this.counter > 0) {
                  sizeText = (new StringBuilder(String.valueOf(this.counter))).append("%").append(delimiter).toString();
                  value.addAttribute("line-height", sizeText);
               }
            }
         }

         if (SprmUtil.contains(sprmss, -302)) {
            float size = this.propertyReader.getBidiFontSize(range);
            String sizeText = Float.toString(size);
            value.addAttribute("mso-bidi-font-size", (new StringBuilder(String.valueOf(sizeText))).append("pt").append(delimiter).toString());
         }

         String text;
         if (isCompatible) {
            // In compatible mode with addBidiFont and flag 58, the Asian font becomes font-family
            // and the Latin font becomes the ascii family. Otherwise the roles are swapped.
            if (addBidiFont && SprmUtil.contains(sprmss, -58)
                  && this.propertyReader.isFontFlag58(range)) {
               if (SprmUtil.contains(sprmss, 107)) {
                  text = this.propertyReader.getAsianFontName(range);
                  if (Config.escapeFontNames) {
                     String escaped = this.toGbkEscaped(text);
                     value.addAttribute("font-family", escaped);
                  } else {
                     value.addAttribute("font-family", this.quoteFontFamily(text));
                  }

                  this.cacheFontName(text);
               }

               if (SprmUtil.contains(sprmss, 106)) {
                  text = this.propertyReader.getLatinFontName(range);
                  value.addAttribute("mso-ascii-font-family", this.quoteFontFamily(text));
                  this.cacheFontName(text);
               }
            } else {
               if (SprmUtil.contains(sprmss, 106)) {
                  text = this.propertyReader.getLatinFontName(range);
                  if (Config.escapeFontNames) {
                     String escaped = this.toGbkEscaped(text);
                     value.addAttribute("font-family", escaped);
                  } else {
                     value.addAttribute("font-family", this.quoteFontFamily(text));
                  }

                  this.cacheFontName(text);
               }

               if (SprmUtil.contains(sprmss, 107)) {
                  text = this.propertyReader.getAsianFontName(range);
                  value.addAttribute("mso-fareast-font-family", this.quoteFontFamily(text));
                  this.cacheFontName(text);
               }
            }
         } else {
            boolean hasSecondaryFont = false;
            String otherText;
            String quoted;
            if (SprmUtil.contains(sprmss, 109)) {
               hasSecondaryFont = true;
               text = this.propertyReader.getSecondaryFontName(range);
               if (Config.escapeFontNames) {
                  quoted = this.toGbkEscaped(text);
                  value.addAttribute("font-family", quoted);
               } else {
                  value.addAttribute("font-family", this.quoteFontFamily(text));
               }

               this.cacheFontName(text);
            }

            // A secondary font takes font-family, and the inherited Latin and Asian names move to
            // their mso-specific families.
            if (hasSecondaryFont) {
               text = this.propertyReader.getLatinFontNameInherited(range, attrRef);
               value.addAttribute("mso-ascii-font-family", this.quoteFontFamily(text));
               this.cacheFontName(text);
               text = this.propertyReader.getAsianFontNameInherited(range, attrRef);
               value.addAttribute("mso-fareast-font-family", this.quoteFontFamily(text));
               this.cacheFontName(text);
            } else if (addBidiFont) {
               text = this.propertyReader.getAsianFontNameInherited(range, attrRef);
               if (Config.escapeFontNames) {
                  otherText = this.toGbkEscaped(text);
                  value.addAttribute("font-family",
                        (new StringBuilder(String.valueOf(otherText))).append(delimiter).toString());
               } else {
                  value.addAttribute("font-family", (new StringBuilder(
                        String.valueOf(this.quoteFontFamily(text)))).append(delimiter).toString());
               }

               this.cacheFontName(text);
               otherText = this.propertyReader.getLatinFontNameInherited(range, attrRef);
               value.addAttribute("mso-ascii-font-family", (new StringBuilder(
                     String.valueOf(this.quoteFontFamily(otherText)))).append(delimiter).toString());
               this.cacheFontName(otherText);
            } else {
               text = this.propertyReader.getLatinFontNameInherited(range, attrRef);
               if (Config.escapeFontNames) {
                  otherText = this.toGbkEscaped(text);
                  value.addAttribute("font-family",
                        (new StringBuilder(String.valueOf(otherText))).append(delimiter).toString());
               } else {
                  value.addAttribute("font-family", (new StringBuilder(
                        String.valueOf(this.quoteFontFamily(text)))).append(delimiter).toString());
               }

               value.addAttribute("mso-ascii-font-family", (new StringBuilder(
                     String.valueOf(this.quoteFontFamily(text)))).append(delimiter).toString());
               this.cacheFontName(text);
               text = this.propertyReader.getAsianFontNameInherited(range, attrRef);
               quoted = this.quoteFontFamily(text);
               value.addAttribute("mso-fareast-font-family",
                     (new StringBuilder(String.valueOf(quoted))).append(delimiter).toString());
               this.cacheFontName(text);
            }
         }

         if (SprmUtil.contains(sprmss, 215)) {
            text = this.propertyReader.getComplexFontName(range);
            String quoted = this.quoteFontFamily(text);
            value.addAttribute("mso-hansi-font-family",
                  (new StringBuilder(String.valueOf(quoted))).append(delimiter).toString());
            this.cacheFontName(text);
         }

         if (SprmUtil.contains(sprmss, 108)) {
            text = this.propertyReader.getSymbolFontName(range);
            String quoted = this.quoteFontFamily(text);
            value.addAttribute("mso-bidi-font-family",
                  (new StringBuilder(String.valueOf(quoted))).append(delimiter).toString());
            this.cacheFontName(text);
         }

         if (SprmUtil.contains(sprmss, -294)) {
            if (this.propertyReader.isHidden(range)) {
               value.addAttribute("display", (new StringBuilder("none")).append(delimiter).toString());
               value.addAttribute("mso-hide", (new StringBuilder("all")).append(delimiter).toString());
            } else {
               value.addAttribute("mso-hide", (new StringBuilder("none")).append(delimiter).toString());
            }
         }

         int code;
         if (SprmUtil.contains(sprmss, -295)) {
            code = this.propertyReader.getCaseValue(range);
            // Case code 1 gives small caps and code 2 gives uppercase. Any other code resets both
            // font-variant and text-transform, as does a run without the case code.
            if (code == 1) {
               value.addAttribute("font-variant", (new StringBuilder("small-caps")).append(delimiter).toString());
            } else if (code == 2) {
               value.addAttribute("text-transform", (new StringBuilder("uppercase")).append(delimiter).toString());
            } else {
               value.addAttribute("font-variant", (new StringBuilder("normal")).append(delimiter).toString());
               value.addAttribute("text-transform", (new StringBuilder("none")).append(delimiter).toString());
            }
         } else {
            value.addAttribute("font-variant", (new StringBuilder("normal")).append(delimiter).toString());
            value.addAttribute("text-transform", (new StringBuilder("none")).append(delimiter).toString());
         }

         // Outside full style and table mode, or when getColor303Of gives a value, the colour
         // comes from the run or the inherited border colour index. Otherwise a bare "windowtext"
         // is written without the delimiter.
         if (!this.fullStyle && !this.inTable || this.propertyReader.getColor303Of(range, attrRef) != null) {
            String colorText;
            if (SprmUtil.contains(sprmss, -303)) {
               colorText = ColorParser.toCssColor(this.propertyReader.getColorIndex(range), "windowtext");
               value.addAttribute("color", (new StringBuilder(String.valueOf(colorText))).append(delimiter).toString());
            } else if (attrRef != null && this.propertyReader.getBorderColorIndex(attrRef) >= 0
                  && !SprmUtil.contains(attrRef.getSprms(), 32654)
                  && (this.autoColor || this.frame == null)) {
               colorText = ColorParser.toCssColor(FormatUtils.resolveColor(null, null, null,
                     this.propertyReader.getBorderColorIndex(attrRef)), "windowtext");
               value.addAttribute("color", (new StringBuilder(String.valueOf(colorText))).append(delimiter).toString());
            }
         } else {
            value.addAttribute("color", "windowtext");
         }

         float amount;
         if (SprmUtil.contains(sprmss, -292)) {
            amount = this.propertyReader.getPositionSize(range);
            if (this.propertyReader.getPositionSign(range) == 2) {
               amount = -amount;
            }

            value.addAttribute("position", "relative");
            // top is the opposite of the raise. A 3pt raise gives top:-3.0pt and
            // mso-text-raise:3.0pt, and sign code 2 turns both around.
            String pos = Float.toString(-amount);
            value.addAttribute("top", (new StringBuilder(String.valueOf(pos))).append("pt").toString());
            pos = Float.toString(amount);
            value.addAttribute("mso-text-raise",
                  (new StringBuilder(String.valueOf(pos))).append("pt").append(delimiter).toString());
         }

         if (SprmUtil.contains(sprmss, -293)) {
            amount = this.propertyReader.getSpacingSize(range);
            // Sign code 2 makes the spacing negative, so a size of 1.5 gives letter-spacing
            // -1.5pt.
            if (this.propertyReader.getSpacingSign(range) == 2) {
               amount = -amount;
            }

            String spacingText = Float.toString(amount);
            value.addAttribute("letter-spacing",
                  (new StringBuilder(String.valueOf(spacingText))).append("pt").append(delimiter).toString());
         }

         if (SprmUtil.contains(sprmss, -290)) {
            // The factor is scaled to a percent and truncated by the int cast, so 1.255 gives
            // 125%.
            int factor = (int) (this.propertyReader.getScaleFactor(range) * 100.0F);
            String widthText = Integer.toString(factor);
            value.addAttribute("mso-font-width",
                  (new StringBuilder(String.valueOf(widthText))).append("%").append(delimiter).toString());
         }

         if (!isCompatible && SprmUtil.contains(sprmss, -371)) {
            code = this.propertyReader.getLatinLanguage(range);
            text = BitFlags.toLanguageCode(code, "EN-US");
            value.addAttribute("mso-ansi-language", text);
         }

         boolean hasEmphasis = false;
         int emphasisValue = 0;
         if (SprmUtil.contains(sprmss, -279)) {
            hasEmphasis = true;
            emphasisValue = this.propertyReader.getEmphasisType(range);
         }

         if (!isCompatible) {
            String language;
            // Emphasis types 2 and 3 force the far-east language to JA and override the run's
            // Asian language. Language id 1033 is never written as a far-east language.
            if (emphasisValue == 2 || emphasisValue == 3) {
               language = "JA";
               value.addAttribute("mso-fareast-language", language);
            } else if (SprmUtil.contains(sprmss, -268)) {
               int langId = this.propertyReader.getAsianLanguage(range);
               if (langId != 1033) {
                  language = BitFlags.toLanguageCode(langId, "ZH-CN");
                  value.addAttribute("mso-fareast-language", language);
               }
            }

            if (SprmUtil.contains(sprmss, -507)) {
               language = BitFlags.toLanguageCode(this.propertyReader.getOutlineLevel(range), "AR-SA");
               value.addAttribute("mso-bidi-language", language);
            }
         }

         if (SprmUtil.contains(sprmss, -288)) {
            amount = this.propertyReader.getKerning(range);
            text = Float.toString(amount);
            value.addAttribute("mso-font-kerning",
                  (new StringBuilder(String.valueOf(text))).append("pt").append(delimiter).toString());
         }

         if (SprmUtil.contains(sprmss, -296)) {
            code = this.propertyReader.getEffectValue(range);
            // Code 3 writes both shadow and outline. Codes 1, 2, 4 and 8 each write their single
            // effect, and any other code clears both.
            if (code == 1) {
               value.addAttribute("text-shadow",
                     (new StringBuilder("auto")).append(delimiter).toString());
            } else if (code == 2) {
               value.addAttribute("text-effect",
                     (new StringBuilder("outline")).append(delimiter).toString());
            } else if (code == 3) {
               value.addAttribute("text-shadow",
                     (new StringBuilder("auto")).append(delimiter).toString());
               value.addAttribute("text-effect",
                     (new StringBuilder("outline")).append(delimiter).toString());
            } else if (code == 4) {
               value.addAttribute("text-effect",
                     (new StringBuilder("emboss")).append(delimiter).toString());
            } else if (code == 8) {
               value.addAttribute("text-effect",
                     (new StringBuilder("engrave")).append(delimiter).toString());
            } else {
               value.addAttribute("text-shadow",
                     (new StringBuilder("none")).append(delimiter).toString());
               value.addAttribute("text-effect",
                     (new StringBuilder("none")).append(delimiter).toString());
            }
         }

         if (SprmUtil.contains(sprmss, -289)) {
            if (this.propertyReader.isGridLayout(range)) {
               value.addAttribute("layout-grid-mode",
                     (new StringBuilder("both")).append(delimiter).toString());
            } else {
               value.addAttribute("layout-grid-mode",
                     (new StringBuilder("line")).append(delimiter).toString());
            }
         }

         if (hasEmphasis) {
            // Emphasis types 1 and 2 are written as dots and type 3 as an accent. Any other type
            // is written as none.
            if (emphasisValue != 1 && emphasisValue != 2) {
               if (emphasisValue == 3) {
                  value.addAttribute("font-emphasize",
                        (new StringBuilder("accent")).append(delimiter).toString());
               } else {
                  value.addAttribute("font-emphasize",
                        (new StringBuilder("none")).append(delimiter).toString());
               }
            } else {
               value.addAttribute("font-emphasize",
                     (new StringBuilder("dot")).append(delimiter).toString());
            }
         }

         String styleText;
         if (SprmUtil.contains(sprmss, -306)) {
            if (this.propertyReader.isBold(range)) {
               if (isCompatible) {
                  value.addAttribute("mso-ansi-font-weight", "bold");
               } else {
                  value.addAttribute("font-weight", (new StringBuilder("bold")).append(delimiter).toString());
               }
            } else if (isCompatible) {
               value.addAttribute("mso-ansi-font-weight", "normal");
            } else {
               value.addAttribute("font-weight", (new StringBuilder("normal")).append(delimiter).toString());
            }
         }

         if (SprmUtil.contains(sprmss, -284)) {
            if (this.propertyReader.isBoldBidi(range)) {
               styleText = (new StringBuilder("bold")).append(delimiter).toString();
            } else {
               styleText = (new StringBuilder("normal")).append(delimiter).toString();
            }

            value.addAttribute("mso-bidi-font-weight", styleText);
         }

         if (SprmUtil.contains(sprmss, -305)) {
            if (this.propertyReader.isItalic(range)) {
               if (isCompatible) {
                  value.addAttribute("mso-ansi-font-style", "italic");
               } else {
                  value.addAttribute("font-style", (new StringBuilder("italic")).append(delimiter).toString());
               }
            } else if (isCompatible) {
               value.addAttribute("mso-ansi-font-style", "normal");
            } else {
               value.addAttribute("font-style", (new StringBuilder("normal")).append(delimiter).toString());
            }
         }

         if (SprmUtil.contains(sprmss, -283)) {
            if (this.propertyReader.isItalicBidi(range)) {
               styleText = (new StringBuilder("italic")).append(delimiter).toString();
            } else {
               styleText = (new StringBuilder("normal")).append(delimiter).toString();
            }

            value.addAttribute("mso-bidi-font-style", styleText);
         }

         boolean hasUnderline = false;
         String underlineText = "";
         boolean hasDecoration = false;
         String decorationText = "";
         boolean hasLineThrough = false;
         String lineThroughText = "";
         // When writeDelimiterColor is set, the underline colour is left out here. It is also left
         // out of the underline style at the second underline check.
         if (!writeDelimiterColor && SprmUtil.contains(sprmss, -299)) {
            hasUnderline = true;
            underlineText = ColorParser.toCssColor(this.propertyReader.getUnderlineColor(range), "windowtext");
         }

         if (SprmUtil.contains(sprmss, -298)) {
            hasDecoration = true;
            // emphasisValue now holds the strike value and later the underline and shading codes.
            // The emphasis checks above must run before this point, because they read the emphasis
            // type it held.
            emphasisValue = this.propertyReader.getStrikeValue(range);
            if (emphasisValue == 1) {
               decorationText = "line-through";
            } else if (emphasisValue == 2) {
               decorationText = "line-through";
               hasLineThrough = true;
               lineThroughText = "double";
            } else if (this.baseRange != null && this.propertyReader.getStrikeValue(this.baseRange) != 0) {
               decorationText = "none";
               hasLineThrough = true;
               lineThroughText = "none";
            }
         }

         // Outside full style and table mode, or when the underline pair is nonzero, the run's own
         // underline is used. Otherwise underline and decoration are forced to "none".
         if (!this.fullStyle && !this.inTable || this.propertyReader.getUnderlineValuePair(range, attrRef) != 0) {
            if (!writeDelimiterColor && SprmUtil.contains(sprmss, -301)) {
               emphasisValue = this.propertyReader.getUnderlineValue(range);
               // Only indexes 1 to length-1 name an underline style. A value of 0 or an
               // out-of-range value is written as "none".
               if (emphasisValue > 0 && emphasisValue < OfficeConstants.underlineStyles.length) {
                  if (hasUnderline) {
                     underlineText = (new StringBuilder(String.valueOf(underlineText)))
                           .append(" ").append(OfficeConstants.underlineStyles[emphasisValue]).toString();
                  } else {
                     underlineText = OfficeConstants.underlineStyles[emphasisValue];
                  }

                  hasUnderline = true;
                  if (hasDecoration) {
                     decorationText = (new StringBuilder(String.valueOf(decorationText))).append(" underline").toString();
                  } else {
                     decorationText = "underline";
                  }

                  hasDecoration = true;
               } else {
                  if (hasUnderline) {
                     underlineText = (new StringBuilder(String.valueOf(underlineText))).append(" none").toString();
                  } else {
                     underlineText = "none";
                  }

                  hasUnderline = true;
                  if (hasDecoration) {
                     // "none" is put in front of any strike text, so a struck run without
                     // underline gives "none line-through".
                     decorationText = (new StringBuilder("none ")).append(decorationText).toString();
                  } else {
                     decorationText = "none";
                  }

                  hasDecoration = true;
               }
            }
         } else {
            if (hasUnderline) {
               underlineText = (new StringBuilder(String.valueOf(underlineText))).append(" none").toString();
            } else {
               underlineText = "none";
            }

            hasUnderline = true;
            if (hasDecoration) {
               decorationText = (new StringBuilder("none ")).append(decorationText).toString();
            } else {
               decorationText = "none";
            }

            hasDecoration = true;
         }

         String attrText;
         if (hasUnderline) {
            attrText = (new StringBuilder(String.valueOf(underlineText))).append(delimiter).toString();
            value.addAttribute("text-underline", attrText);
         }

         if (hasDecoration) {
            attrText = (new StringBuilder(String.valueOf(decorationText))).append(delimiter).toString();
            value.addAttribute("text-decoration", attrText);
         }

         if (hasLineThrough) {
            attrText = (new StringBuilder(String.valueOf(lineThroughText))).append(delimiter).toString();
            value.addAttribute("text-line-through", attrText);
         }

         if (SprmUtil.contains(sprmss, -297)) {
            emphasisValue = this.propertyReader.getVertAlignValue(range);
            // Outside compatible mode, super and sub are written only when the delimiter has text,
            // while baseline is always written.
            if (emphasisValue == 1) {
               if (isCompatible) {
                  value.addAttribute("vertical-align", "super");
               } else if (ColorParser.hasText(delimiter)) {
                  value.addAttribute("vertical-align",
                        (new StringBuilder("super")).append(delimiter).toString());
               }
            } else if (emphasisValue == 2) {
               if (isCompatible) {
                  value.addAttribute("vertical-align", "sub");
               } else if (ColorParser.hasText(delimiter)) {
                  value.addAttribute("vertical-align",
                        (new StringBuilder("sub")).append(delimiter).toString());
               }
            } else {
               value.addAttribute("vertical-align",
                     (new StringBuilder("baseline")).append(delimiter).toString());
            }
         }

         if (!isCompatible) {
            // The hidden field hides the whole run for screen output, apart from the run's own
            // hidden code checked earlier.
            if (this.hidden) {
               value.addAttribute("display", "none");
               value.addAttribute("mso-hide", "screen");
            }

            String highlightText = null;
            if (SprmUtil.contains(sprmss, -287)) {
               Color bgColor = this.propertyReader.getHighlightColor(range);
               // A highlight is written when a colour exists or the delimiter has text.
               // highlightText then tells the shading step that a highlight is present.
               if (bgColor != null || ColorParser.hasText(delimiter)) {
                  String colorStr = ColorParser.toCssColor(bgColor, "windowtext");
                  highlightText = colorStr;
                  value.addAttribute("background",
                        (new StringBuilder(String.valueOf(colorStr))).append(delimiter).toString());
                  value.addAttribute("mso-highlight",
                        (new StringBuilder(String.valueOf(colorStr))).append(delimiter).toString());
               }
            }

            if (!writeDelimiterColor && SprmUtil.contains(sprmss, 62)) {
               short[] shdSprms = this.propertyReader.getShadingRuns(range);
               if (shdSprms != null && shdSprms.length != 0) {
                  Color shdFore = this.propertyReader.getShadingFill(shdSprms);
                  Color shdBack = this.propertyReader.getShadingPattern(shdSprms);
                  emphasisValue = this.propertyReader.getShadingValue(shdSprms);
                  this.addShadingWithPattern(value, shdFore, shdBack, emphasisValue, highlightText != null, delimiter);
               } else if (highlightText != null) {
                  value.addAttribute("mso-shading",
                        (new StringBuilder("transparent")).append(delimiter).toString());
               } else {
                  attrText = "transparent";
                  value.addAttribute("background",
                        (new StringBuilder(String.valueOf(attrText))).append(delimiter).toString());
               }
            }

            // Table borders are skipped only when both the global switch and isFixedAttr are set.
            if (!AppContext2.skipFixedBorders || !isFixedAttr) {
               this.addTableBorders(range, value, delimiter);
            }

            if (SprmUtil.contains(range.getSprms(), 16428)) {
               short fitWidth = this.propertyReader.getFitWidth(range);
               int fitId = this.propertyReader.getFitId(range);
               if (fitWidth > 0 && fitId != 0) {
                  // The fit width is divided by 20 to give points, so 1440 gives "72.0pt". Both
                  // attributes are written only when the width and the fit id are nonzero.
                  attrText = (new StringBuilder(String.valueOf(fitWidth / 20.0F)))
                        .append("pt").append(delimiter).toString();
                  value.addAttribute("text-fit", attrText);
                  attrText = (new StringBuilder(String.valueOf(Integer.toString(fitId))))
                        .append(delimiter).toString();
                  value.addAttribute("mso-text-fit-id", attrText);
               }
            }

            // A positive combine width turns the run into combined lines. The bracket kind decides
            // whether a new generated group id starts.
            if (this.propertyReader.getCombineWidth(range) > 0) {
               emphasisValue = this.propertyReader.getCombineBracket(range);
               attrText = DocUtil.toCombineBrackets(emphasisValue);
               if (ColorParser.hasText(attrText)) {
                  value.addAttribute("mso-text-combine-brackets",
                        (new StringBuilder(String.valueOf(attrText))).append(delimiter).toString());
               }

               value.addAttribute("text-combine",
                     (new StringBuilder("lines")).append(delimiter).toString());
               if (SprmUtil.contains(sprmss, -489)) {
                  int combineId = this.propertyReader.getCombineId(range);
                  value.addAttribute("mso-text-combine-id",
                        (new StringBuilder(String.valueOf(Integer.toString(combineId))))
                              .append(delimiter).toString());
                  // Explicit combine ids are recorded here so that the ids generated in the else
                  // branch never reuse one of them.
                  this.attrBuffer.add(combineId);
               } else {
                  // a new bracket kind starts a new combine group; skip ids already taken
                  if (emphasisValue != this.lastCombineKey) {
                     ++this.borderIndex;
                     this.lastCombineKey = emphasisValue;
                  }

                  // Generated ids skip every recorded explicit id. For example, with recorded ids
                  // {3, 4} and borderIndex reaching 3, the loop moves it to 5.
                  while (this.attrBuffer.contains(this.borderIndex)) {
                     ++this.borderIndex;
                  }

                  value.addAttribute("mso-text-combine-id",
                        (new StringBuilder(String.valueOf(Integer.toString(this.borderIndex)))).append(delimiter).toString());
               }
            } else if ("".equals(delimiter)) {
               // With an empty delimiter, a run that has no combine width still advances
               // borderIndex. A later combined run therefore gets a fresh id rather than joining
               // an earlier group.
               ++this.borderIndex;
            }
         }
      } catch (Exception e) {
         ObjectLayouter.logException(e);
      }

   }

   // Replaces each non-ASCII character by its GBK bytes written as "=XX" hex pairs.
   private String toGbkEscaped(String value) {
      StringBuffer strBuf = new StringBuffer();
      int len = value.length();

      for (int i = 0; i < len; ++i) {
         char c = value.charAt(i);
         if (c >= 128) {
            try {
               byte[] bytes = String.valueOf(c).getBytes("GBK");
               // A character GBK cannot map encodes as a single replacement byte, so the original
               // character is kept as it is.
               if (bytes.length == 1) {
                  strBuf.append(c);
               } else {
                  strBuf.append('=');
                  strBuf.append(this.toHexDigit((bytes[0] & 240) >> 4));
                  strBuf.append(this.toHexDigit(bytes[0] & 15));
                  strBuf.append('=');
                  strBuf.append(this.toHexDigit((bytes[1] & 240) >> 4));
                  strBuf.append(this.toHexDigit(bytes[1] & 15));
               }
            } catch (UnsupportedEncodingException ex) {
               strBuf.append(c);
            }
         } else {
            strBuf.append(c);
         }
      }

      return strBuf.toString();
   }

   // Upper-case hexadecimal digit for a value from 0 to 15.
   private char toHexDigit(int number) {
      if (number < 10) {
         number += 48;
      } else {
         number += 55;
      }

      return (char) number;
   }
}
