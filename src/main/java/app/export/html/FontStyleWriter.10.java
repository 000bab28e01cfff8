package app.export.html;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.milato.Element;
import org.milato.tree.DefaultIValue;
import emo.doors.IntObjectTable;
import doc.parse.rtf.ResourceMap;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.drawing.reader.ObjectLayouter;
import app.base.text.charset.EncodingConstants;
import app.wp.model.range.CellRef;

// Turns paragraph, cell and run formatting into HTML style attributes.
public class FontStyleWriter {
   private WpDocument document;
   private AttrStyleManager propertyReader;
   protected float fontScale;
   protected float secondaryScale;
   protected CellRef currentRange;
   protected IntObjectTable objectTable;
   protected float defaultFontSize =(float)10.5;
   protected boolean baselineAlign;
   protected CharsetEncoder encoder = Charset.forName(EncodingConstants.CHARSET_NAME).newEncoder();
   private String baseName;
   protected boolean enabled = true;

   // Writes each non-ASCII character as its GBK bytes in the form =XX=XX.
   private String toGbkEscaped(String text) {
      // Only characters at or above 128 are escaped, so ASCII text passes through unchanged.
      ResourceMap src = new ResourceMap(text);
      int len = text.length();
      ResourceMap buf = new ResourceMap();
      for (int i=0; i<len; i++) {
         char ch = src.charAt(i);
         if (ch < 128)
            buf.append(ch);
         else
            try {
               // GBK is looked up by name on each call. If the runtime lacks it, the catch below
               // keeps the raw character, so output is never lost, only left unescaped.
               byte[] bytes = String.valueOf(ch).getBytes("GBK");
               // A character that GBK encodes in one byte is kept as is. Only the first two bytes
               // of a multi-byte result are written.
               if (bytes.length == 1)
                  buf.append(ch);
               else {
                  buf.append('=');
                  // Java bytes are signed, so each nibble is masked out before conversion. The
                  // byte pair 0xB0 0xA1 becomes "=B0=A1".
                  buf.append(toHexDigit((bytes[0] & 240) >> 4));
                  buf.append(toHexDigit(bytes[0] & 15));
                  buf.append('=');
                  buf.append(toHexDigit((bytes[1] & 240) >> 4));
                  buf.append(toHexDigit(bytes[1] & 15));

               }
            } catch (UnsupportedEncodingException e) {
               buf.append(ch);
            }
      }
      return buf.toString();
   }

   /**
    * Maps an inline type code to an HTML phrase element added under the parent. Any code not
    * listed, including unknown ones, falls back to "span", so a child element is always created.
    */
   protected Element addInlineElement(Element parent, int type) {
      Element child = null;

      switch (type) {
         case 87:
            child=parent.addElement("strong");
            break;
         case 88:
            child=parent.addElement("em");
            break;
         case 95:
            child=parent.addElement("acronym");
            break;
         case 97:
            child=parent.addElement("cite");
            break;
         case 98:
            child=parent.addElement("code");
            break;
         case 99:
            child=parent.addElement("dfn");
            break;
         case 100:
            child=parent.addElement("kbd");
            break;
         case 102:
            child=parent.addElement("samp");
            break;
         case 103:
            child=parent.addElement("tt");
            break;
         case 104:
            child=parent.addElement("var");
            break;
         default:
            child=parent.addElement("span");
      }

      return child;
   }

   /**
    * Writes every paragraph property it can read, whether or not the paragraph set it explicitly.
    * Lengths measured in character units are passed through with the "gd" suffix rather than being
    * converted to points. Any exception is logged and swallowed, so attributes already added
    * before the failure stay on the element.
    */
   protected void applyParagraphStyle(CellRef range, DefaultIValue paragraphElement) {
      try {
         if(!this.propertyReader.isReady(range)) {
            float spaceBefore = this.propertyReader.getSpacing(range);
            // Negative spacing is clamped to zero before it is written.
            if(spaceBefore < 0.0F) {
               spaceBefore = 0.0F;
            }

            String text = Float.toString(spaceBefore);
            if(this.propertyReader.isAutoSpacing(range)) {
               paragraphElement.addAttribute("margin-top", text + "gd");
            } else {
               paragraphElement.addAttribute("margin-top", text + "pt");
            }
         }

         float rightIndent = this.propertyReader.getMeasureB(range);
         // A right indent of zero writes nothing. A negative value is still written.
         if(Math.abs(rightIndent) > 0.0F) {
            String text = Float.toString(rightIndent);
            if(this.propertyReader.isMeasureFlagged(range)) {
               paragraphElement.addAttribute("margin-right", text + "gd");
            } else {
               paragraphElement.addAttribute("margin-right", text + "pt");
            }
         }

         if(!this.propertyReader.isStarted(range)) {
            float spaceAfter = this.propertyReader.getBoldWeight(range);
            if(spaceAfter < 0.0F) {
               spaceAfter = 0.0F;
            }

            String text = Float.toString(spaceAfter);
            if(this.propertyReader.isBold(range)) {
               paragraphElement.addAttribute("margin-bottom", text + "gd");
            } else {
               paragraphElement.addAttribute("margin-bottom", text + "pt");
            }
         }

         boolean leftInChars = this.propertyReader.hasFlagBit(range);
         float leftIndent = this.propertyReader.getMeasure(range);
         int alignment = this.propertyReader.getFormatId(range);
         if(alignment == 1) {
            paragraphElement.addAttribute("text-align", "center");
         } else if(alignment == 2) {
            paragraphElement.addAttribute("text-align", "right");
         } else if(alignment == 3) {
            paragraphElement.addAttribute("text-align", "justify");
            paragraphElement.addAttribute("text-justify", "inter-ideograph");
         } else if(alignment == 4) {
            paragraphElement.addAttribute("text-align", "justify");
            paragraphElement.addAttribute("text-justify", "distribute-all-lines");
         }

         boolean firstInChars = this.propertyReader.isHidden(range);
         int indentType = this.propertyReader.getDirection(range);
         float firstIndent = this.propertyReader.getAbsMeasure(range);
         float indent;
         // Type 2 is a hanging indent. The first-line value is negated and added back to the left
         // margin, so the body of the paragraph moves right while the first line stays put. With a
         // left indent of 20 and a first-line value of 10, the result is margin-left 30pt and
         // text-indent -10pt.
         if(indentType == 2) {
            indent = -firstIndent;
            if(firstInChars) {
               // When the first-line value is in character units, it is scaled by 5 before the
               // point suffix is applied. A value of 2 becomes -10pt.
               indent *= 5.0F;
               // A left margin in character units is written without the hanging-indent
               // adjustment. Only the point form subtracts the indent.
               if(leftInChars) {
                  paragraphElement.addAttribute("margin-left", Float.toString(leftIndent) + "gd");
               } else {
                  paragraphElement.addAttribute("margin-left", Float.toString(leftIndent - indent) + "pt");
               }

               paragraphElement.addAttribute("text-indent", Float.toString(indent) + "pt");
            } else {
               if(leftInChars) {
                  paragraphElement.addAttribute("margin-left", Float.toString(leftIndent) + "gd");
               } else {
                  paragraphElement.addAttribute("margin-left", Float.toString(leftIndent - indent) + "pt");
               }

               paragraphElement.addAttribute("text-indent", Float.toString(indent) + "pt");
            }
         } else {
            if(leftInChars) {
               paragraphElement.addAttribute("margin-left", Float.toString(leftIndent) + "gd");
            } else {
               paragraphElement.addAttribute("margin-left", Float.toString(leftIndent) + "pt");
            }

            if(firstInChars) {
               indent = firstIndent * 5.0F;
               paragraphElement.addAttribute("text-indent", Float.toString(indent) + "pt");
            } else {
               paragraphElement.addAttribute("text-indent", Float.toString(firstIndent) + "pt");
            }
         }

         int lineRule = this.propertyReader.getLevel(range);
         if(lineRule == 1) {
            paragraphElement.addAttribute("line-height", "150%");
         } else if(lineRule == 2) {
            paragraphElement.addAttribute("line-height", "200%");
         } else if(lineRule == 5) {
            // Rule 5 is a multiple of single spacing. A ratio of 1.2 is truncated to "120%".
            paragraphElement.addAttribute("line-height", (int)(this.propertyReader.getRatio(range) * 100.0F) + "%");
         } else if(lineRule == 3) {
            float lineSpacing = this.propertyReader.getRatio(range);
            // An exact or at-least height is written only when it is not smaller than the run font
            // size. Otherwise the line-height attribute is left off.
            if(lineSpacing >= this.propertyReader.getAttr304(range)) {
               paragraphElement.addAttribute("line-height", lineSpacing + "pt");
            }
         } else if(lineRule == 4) {
            paragraphElement.addAttribute("line-height", this.propertyReader.getRatio(range) + "pt");
         }

         if(this.propertyReader.isShadow(range)) {
            paragraphElement.addAttribute("page-break-before", "always");
         }

         if(this.propertyReader.isUnderline(range)) {
            paragraphElement.addAttribute("page-break-after", "avoid");
         }

         if(!this.propertyReader.isLocked(range)) {
            paragraphElement.addAttribute("layout-grid-mode", "char");
         }

         if(this.propertyReader.isTrack(range)) {
            paragraphElement.addAttribute("punctuation-trim", "leading");
         }

         if(!this.propertyReader.isEngrave(range)) {
            paragraphElement.addAttribute("punctuation-wrap", "simple");
         }

         boolean numericSpace = this.propertyReader.isStyled(range);
         boolean otherSpace = this.propertyReader.isHalf(range);
         boolean anySpace = numericSpace || otherSpace;
         // Both flags off gives "none", and numeric spacing alone gives "ideograph-numeric". When
         // both are on, no attribute is written.
         if(!anySpace) {
            paragraphElement.addAttribute("text-autospace", "none");
         } else if(otherSpace) {
            if(!numericSpace) {
               paragraphElement.addAttribute("text-autospace", "ideograph-other");
            }
         } else {
            paragraphElement.addAttribute("text-autospace", "ideograph-numeric");
         }

         int verticalAlign = this.propertyReader.getWidth(range);
         if(verticalAlign == 0) {
            paragraphElement.addAttribute("vertical-align", "top");
         } else if(verticalAlign == 1) {
            paragraphElement.addAttribute("vertical-align", "middle");
         } else if(verticalAlign == 2) {
            paragraphElement.addAttribute("vertical-align", "baseline");
         } else if(verticalAlign == 3) {
            paragraphElement.addAttribute("vertical-align", "bottom");
         }

         if(this.propertyReader.isEmboss(range)) {
            paragraphElement.addAttribute("word-break", "break-all");
         }

         if(this.propertyReader.getRowSpan(range) == 1) {
            paragraphElement.addAttribute("direction", "rtl");
         }

         this.writePadding(range, paragraphElement);
         this.addShadingAttribute(paragraphElement, this.propertyReader.getGradient(range));
      } catch (Exception e) {
         ObjectLayouter.logException(e);
      }

   }

   /**
    * This variant writes only properties whose sprm is present in the range, so styles inherited
    * from elsewhere are left alone. Where a sprm is present, the off state is written explicitly
    * ("auto", "none", "left", "ltr") so that it overrides an inherited value. The cell spacer is
    * written first, before any paragraph attribute.
    */
   protected void applyParagraphStyleChecked(CellRef range, DefaultIValue paragraphElement, Element element, long cellWidth) {
      try {
         this.writeCellSpacer(range, element, cellWidth);
         short[] sprms = range.getSprms(this.document);
         if(!this.propertyReader.isReady(range)) {
            float spaceBefore = this.propertyReader.getSpacing(range);
            if(spaceBefore < 0.0F) {
               spaceBefore = 0.0F;
            }

            // Spacing in character units is converted to points using the default font size. With
            // the default of 10.5, a value of 2 becomes 21pt.
            if(this.propertyReader.isAutoSpacing(range)) {
               spaceBefore *= this.getDefaultFontSize();
            }
            
            // A zero result is not written.
            if( Math.abs(spaceBefore) > 0 )
               paragraphElement.addAttribute("margin-top", Float.toString(spaceBefore) + "pt");
         }

         float rightIndent = this.propertyReader.getMeasureB(range);
         if(this.propertyReader.isMeasureFlagged(range)) {
            // A right indent in character units is converted to points using the indent width.
            rightIndent *= this.getIndentWidth();
         }
         
         if( Math.abs(rightIndent) > 0 )
            paragraphElement.addAttribute("margin-right", Float.toString(rightIndent) + "pt");

         if(!this.propertyReader.isStarted(range)) {
            float spaceAfter = this.propertyReader.getBoldWeight(range);
            if(spaceAfter < 0.0F) {
               spaceAfter = 0.0F;
            }

            if(this.propertyReader.isBold(range)) {
               spaceAfter *= this.getDefaultFontSize();
            }
            if( Math.abs(spaceAfter) > 0 )
               paragraphElement.addAttribute("margin-bottom", Float.toString(spaceAfter) + "pt");
         }

         float leftIndent;
         if(SprmUtil.hasSprm(sprms, -329)) {
            int alignment = this.propertyReader.getFormatId(range);
            if(alignment == 1) {
               paragraphElement.addAttribute("text-align", "center");
            } else if(alignment == 2) {
               paragraphElement.addAttribute("text-align", "right");
            } else if(alignment == 3) {
               paragraphElement.addAttribute("text-align", "justify");
               paragraphElement.addAttribute("text-justify", "inter-ideograph");
            } else if(alignment == 4) {
               paragraphElement.addAttribute("text-align", "justify");
               paragraphElement.addAttribute("text-justify", "distribute-all-lines");
            } else {
               paragraphElement.addAttribute("text-align", "left");
            }
         }

         leftIndent = this.propertyReader.getMeasure(range);
         if(this.propertyReader.hasFlagBit(range)) {
            leftIndent *= this.getIndentWidth();
         }

         float firstIndent = this.propertyReader.getAbsMeasure(range);
         if(this.propertyReader.isHidden(range)) {
            // A first-line indent in character units is scaled by the content width, not by the
            // indent width used for the margins.
            firstIndent *= this.getContentWidth();
         }

         // Hanging indent: the first-line value is negated and the left margin is widened by the
         // same amount. Left 20 with first-line 10 gives margin-left 30pt and text-indent -10pt.
         if(this.propertyReader.getDirection(range) == 2) {
            firstIndent = -firstIndent;
            leftIndent -= firstIndent;
         }

         // The margin is written whenever either value is non-zero, so a hanging indent still
         // produces a margin-left of 0 or more.
         if(Math.abs(leftIndent) > 0.0F || Math.abs(firstIndent) > 0.0F) {
            paragraphElement.addAttribute("margin-left", Float.toString(leftIndent) + "pt");
         }

         if(Math.abs(firstIndent) > 0.0F) {
            paragraphElement.addAttribute("text-indent", Float.toString(firstIndent) + "pt");
         }

         float lineSpacing;
         // Either of the two spacing sprms triggers this block. Rule 0 writes "normal" explicitly
         // only in this variant.
         if(SprmUtil.hasSprm(sprms, -322) || SprmUtil.hasSprm(sprms, -321)) {
            int lineRule = this.propertyReader.getLevel(range);
            if(lineRule == 0) {
               paragraphElement.addAttribute("line-height", "normal");
            } else if(lineRule == 1) {
               paragraphElement.addAttribute("line-height", "150%");
            } else if(lineRule == 2) {
               paragraphElement.addAttribute("line-height", "200%");
            } else if(lineRule == 5) {
               paragraphElement.addAttribute("line-height", (int)(this.propertyReader.getRatio(range) * 100.0F) + "%");
            } else if(lineRule == 3) {
               lineSpacing = this.propertyReader.getRatio(range);
               // An exact height below fontScale is dropped, and no line-height attribute is
               // written.
               if(lineSpacing >= this.fontScale) {
                  paragraphElement.addAttribute("line-height", lineSpacing + "pt");
               }
            } else if(lineRule == 4) {
               paragraphElement.addAttribute("line-height", this.propertyReader.getRatio(range) + "pt");
            }
         }

         // Both page-break flags come from the same sprm, distinguished by bit 512 and bit 256.
         if(SprmUtil.hasSprmBit(sprms, -319, 512)) {
            if(this.propertyReader.isShadow(range)) {
               paragraphElement.addAttribute("page-break-before", "always");
            } else {
               paragraphElement.addAttribute("page-break-before", "auto");
            }
         }

         if(SprmUtil.hasSprmBit(sprms, -319, 256)) {
            if(this.propertyReader.isUnderline(range)) {
               paragraphElement.addAttribute("page-break-after", "avoid");
            } else {
               paragraphElement.addAttribute("page-break-after", "auto");
            }
         }

         if(SprmUtil.hasSprmBit(sprms, -320, 32)) {
            if(this.propertyReader.isLocked(range)) {
               paragraphElement.addAttribute("layout-grid-mode", "both");
            } else {
               paragraphElement.addAttribute("layout-grid-mode", "char");
            }
         }

         if(SprmUtil.hasSprmBit(sprms, -318, 512)) {
            if(this.propertyReader.isTrack(range)) {
               paragraphElement.addAttribute("punctuation-trim", "leading");
            } else {
               paragraphElement.addAttribute("punctuation-trim", "none");
            }
         }

         if(SprmUtil.hasSprmBit(sprms, -318, 512)) {
            if(this.propertyReader.isEngrave(range)) {
               paragraphElement.addAttribute("punctuation-wrap", "hanging");
            } else {
               paragraphElement.addAttribute("punctuation-wrap", "simple");
            }
         }

         boolean hasAutoSpace = false;
         boolean numericSpace = false;
         boolean otherSpace = false;
         // Each autospace flag is read only when its own bit is present. An absent flag counts as
         // off in the combinations below.
         if(SprmUtil.hasSprmBit(sprms, -318, 2048)) {
            hasAutoSpace = true;
            numericSpace = this.propertyReader.isStyled(range);
         }

         if(SprmUtil.hasSprmBit(sprms, -318, 1024)) {
            hasAutoSpace = true;
            otherSpace = this.propertyReader.isHalf(range);
         }

         if(hasAutoSpace) {
            if(numericSpace && otherSpace) {
               paragraphElement.addAttribute("text-autospace", "ideograph-numeric ideograph-other");
            } else if(numericSpace) {
               paragraphElement.addAttribute("text-autospace", "ideograph-numeric");
            } else if(otherSpace) {
               paragraphElement.addAttribute("text-autospace", "ideograph-other");
            } else {
               paragraphElement.addAttribute("text-autospace", "none");
            }
         }

         // baselineAlign takes precedence over the paragraph's own vertical alignment, even when
         // that alignment sprm is present.
         if(this.baselineAlign) {
            paragraphElement.addAttribute("vertical-align", "baseline");
         } else if(SprmUtil.hasSprm(sprms, -317)) {
            int verticalAlign = this.propertyReader.getWidth(range);
            if(verticalAlign == 0) {
               paragraphElement.addAttribute("vertical-align", "top");
            } else if(verticalAlign == 1) {
               paragraphElement.addAttribute("vertical-align", "middle");
            } else if(verticalAlign == 2) {
               paragraphElement.addAttribute("vertical-align", "baseline");
            } else if(verticalAlign == 3) {
               paragraphElement.addAttribute("vertical-align", "bottom");
            }
         }

         if(SprmUtil.hasSprmBit(sprms, -318, 128)) {
            if(this.propertyReader.isEmboss(range)) {
               paragraphElement.addAttribute("word-break", "break-all");
            } else {
               paragraphElement.addAttribute("word-break", "normal");
            }
         }

         if(SprmUtil.hasSprm(sprms, -8)) {
            if(this.propertyReader.getRowSpan(range) == 1) {
               paragraphElement.addAttribute("direction", "rtl");
            } else {
               paragraphElement.addAttribute("direction", "ltr");
            }
         }

         this.writePadding(range, paragraphElement);
         this.addShadingAttribute(paragraphElement, this.propertyReader.getGradient(range));
      } catch (Exception e) {
         ObjectLayouter.logException(e);
      }

   }

   /**
    * Writes run formatting onto target. font-size and font-family are always written. The other
    * properties are written only when they differ from the default. Any exception is logged, and
    * attributes added before it stay on the element.
    */
   protected void applyFontStyle(CellRef range, DefaultIValue target, int attrWds) {
      try {
         float size = this.propertyReader.getAttr304(range);
         target.addAttribute("font-size", Float.toString(size) + "pt");
         String fontName = this.propertyReader.getFontName(range);
         if (Config.formatFontNames) {
            target.addAttribute("font-family", formatFontFamily(fontName));
         }
         else
            target.addAttribute("font-family", fontName);

         int colorNum = this.propertyReader.getColor303(range);
         // "windowtext" serves as the automatic-colour marker. A colour that resolves to it is
         // omitted, so the inherited text colour applies.
         String colorCode = ColorNames.toCss(colorNum, "windowtext");
         if (!"windowtext".equals(colorCode)) {
            target.addAttribute("color", colorCode);
         }

         if (this.propertyReader.isFlag294(range)) {
            target.addAttribute("display", "none");
         }

         int varCode = this.propertyReader.getAttr295(range);
         if (varCode == 1) {
            target.addAttribute("font-variant", "small-caps");
         } else if (varCode == 2) {
            target.addAttribute("text-transform", "uppercase");
         }

         float lsize = this.propertyReader.getSize293(range);
         // Only positive spacing is written. Sign 2 means condensed, so a stored 1.5 becomes
         // -1.5pt.
         if (lsize > 0.0F) {
            int lsign = this.propertyReader.getSign293(range);
            if (lsign == 2) {
               lsize = -lsize;
            }

            target.addAttribute("letter-spacing", Float.toString(lsize) + "pt");
         }

         // Effect 3 combines the shadow of code 1 with the outline of code 2.
         int effect = this.propertyReader.getNibble296(range);
         if (effect == 1) {
            target.addAttribute("text-shadow", "auto");
         } else if (effect == 2) {
            target.addAttribute("text-effect", "outline");
         } else if (effect == 3) {
            target.addAttribute("text-shadow", "auto");
            target.addAttribute("text-effect", "outline");
         } else if (effect == 4) {
            target.addAttribute("text-effect", "emboss");
         } else if (effect == 8) {
            target.addAttribute("text-effect", "engrave");
         }

         if (!this.propertyReader.isFlag289(range)) {
            target.addAttribute("layout-grid-mode", "line");
         }

         int emphasis = this.propertyReader.getAttr279(range);
         // Codes 1 and 2 both produce a dot emphasis.
         if (emphasis == 1 || emphasis == 2) {
            target.addAttribute("font-emphasize", "dot");
         } else if (emphasis == 3) {
            target.addAttribute("font-emphasize", "accent");
         }

         if (this.propertyReader.isAttr306(range)) {
            // When attrWds is between 1 and 6, no font-weight is written for bold text. A "normal"
            // weight is still written when the text is not bold.
            if (attrWds < 1 || attrWds > 6) {
               target.addAttribute("font-weight", "bold");
            }
         } else {
            target.addAttribute("font-weight", "normal");
         }

         if (this.propertyReader.isAttr305(range)) {
            target.addAttribute("font-style", "italic");
         }

         String underline = "";
         int hasUnderline = 0;
         // A non-automatic underline colour starts the text-underline value, and the line style is
         // appended after a space, as in "#FF0000 wavy".
         String underlineColor = ColorNames.toCss(this.propertyReader.getColor299(range), "windowtext");
         if (!"windowtext".equals(underlineColor)) {
            hasUnderline = 1;
            underline = underlineColor;
         }

         int hasDecoration = 0;
         String decoration = "";
         int hasLineThrough = 0;
         String lineThrough = "";
         int strikeType = this.propertyReader.getAttr298(range);
         // A double strike writes "line-through" in text-decoration and also adds
         // text-line-through "double".
         if (strikeType == 1) {
            hasDecoration = 1;
            decoration = "line-through";
         } else if (strikeType == 2) {
            hasDecoration = 1;
            decoration = "line-through";
            hasLineThrough = 1;
            lineThrough = "double";
         }

         int underlineType = this.propertyReader.getAttr301(range);
         // Type 0 means no underline. The upper bound keeps the index within underlineStyles, so
         // an out-of-range code writes no underline style.
         if (underlineType > 0 && underlineType < OfficeConstants.underlineStyles.length) {
            if (hasUnderline != 0) {
               underline = underline + " " + OfficeConstants.underlineStyles[underlineType];
            } else {
               underline = OfficeConstants.underlineStyles[underlineType];
            }

            hasUnderline = 1;
            // The underline is appended to any strike-through already present, giving
            // "line-through underline".
            if (hasDecoration != 0) {
               decoration = decoration + " underline";
            } else {
               decoration = "underline";
            }

            hasDecoration = 1;
         }

         // A coloured underline with no line style still writes text-underline with the colour
         // alone, but in that case no text-decoration underline is added.
         if (hasUnderline != 0) {
            target.addAttribute("text-underline", underline);
         }

         if (hasDecoration != 0) {
            target.addAttribute("text-decoration", decoration);
         }

         if (hasLineThrough != 0) {
            target.addAttribute("text-line-through", lineThrough);
         }

         int position = this.propertyReader.getAttr297(range);
         if (position == 1) {
            target.addAttribute("vertical-align", "super");
         } else if (position == 2) {
            target.addAttribute("vertical-align", "sub");
         }
         
         addShadingAttribute(target, propertyReader.getQuaternaryArray(range));
      } catch (Exception e) {
         ObjectLayouter.logException(e);
      }

   }
}
