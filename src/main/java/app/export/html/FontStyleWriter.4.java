package app.export.html;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Hashtable;
import org.milato.tree.DefaultIValue;
import doc.api.model.attr.CellRef;
import app.attrs.AttributeSet2;
import app.fileio.support.BitFlags;
import app.fileio.support.DocUtil;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.format2.IntList;
import app.drawing.reader.ObjectLayouter;
import emo.doors.Document2;
import emo.doors.IntObjectTable;
import tools.base.model.constants.DefaultValues;
import tools.base.model.constants.EncodingConstants;

public class FontStyleWriter {

    private AttrStyleManager byteReader;
    protected IntObjectTable context3;
    
    protected CellRef baseProps;


    /**
     * Caches the font for a face name the first time it is seen. Later calls with the same name do
     * nothing, so a null lookup result is stored once and never looked up again.
     */
    protected void cacheFontName(String name) {
        if (!fontFaceMap.containsKey(name)) {
            fontFaceMap.put(name, DocUtil.findFont(context2, name));
        }
    }

    /**
     * Writes the full set of character attributes for one run into attrChain. Most attributes are
     * written only when they differ from a default, so the output stays short. Any exception is
     * logged and stops the rest of the attributes, and whatever was already added stays in
     * attrChain.
     */
    protected void addFontAttributes(CellRef props2,
                                   DefaultIValue attrChain, int headingLevel,
                                   short[] charContext, boolean parentIsList) {
        try {
            float fontSize = byteReader.getFontSize(props2);
            String colorAttr;
            attrChain.addAttribute("font-size",
                                 Float.toString(fontSize) + "pt");

            float bidiFontSize = byteReader.getBidiFontSize(props2);
            // sizes are compared in half points
            if ((int) (fontSize * 2.0F) != (int) (bidiFontSize * 2.0F)) {
                attrChain
                    .addAttribute("mso-bidi-font-size",
                                  Float.toString(bidiFontSize) + "pt");
            }

            String faceName = byteReader.getAsciiFontName(props2);
            if (Config.useEscapedFontNames) {
                attrChain.addAttribute("font-family", toGbkEscaped(faceName));
            } else {
                attrChain.addAttribute("font-family",
                                     quoteFontFamily(faceName));
            }
            cacheFontName(faceName);

            // faceName is reused here. The ascii name has already been written and cached, so
            // overwriting it is harmless.
            faceName = byteReader.getFarEastFontName(props2);
            attrChain
                .addAttribute("mso-fareast-font-family",
                              quoteFontFamily(DefaultIValue
                                  .escapeAttributeEntities(faceName, true,
                                      encoder)));
            cacheFontName(faceName);
            // The hansi and bidi families are written only when the run sets attribute 215 or 108
            // itself, not when they come from a default.
            if (SprmUtil.hasAttribute(props2, 215, document)) {
                faceName = byteReader.getHAnsiFontName(props2);
                attrChain.addAttribute("mso-hansi-font-family",
                                       quoteFontFamily(faceName));
                cacheFontName(faceName);
            }

            if (SprmUtil.hasAttribute(props2, 108, document)) {
                faceName = byteReader.getBidiFontName(props2);
                attrChain.addAttribute("mso-bidi-font-family",
                                       quoteFontFamily(faceName));
                cacheFontName(faceName);
            }

            colorAttr = ColorUtil
                .toCssColor(byteReader.getFontColor(props2), "windowtext");
            // Windowtext is normally left out as the default. It is still written when the run's
            // own attribute ids include -303, so an explicit automatic color is kept.
            if ((!"windowtext".equals(colorAttr))
                 || (SprmUtil.contains(charContext, -303))) {
                attrChain.addAttribute("color", colorAttr);
            }

            if (byteReader.isHidden(props2)) {
                attrChain.addAttribute("display", "none");
                attrChain.addAttribute("mso-hide", "all");
            }

            // fontFlags is reused for several unrelated codes below: caps type, languages, the
            // value from getOutlineLevel and the text effect.
            int fontFlags = byteReader.getCapsType(props2);
            if (fontFlags == 1) {
                attrChain
                    .addAttribute("font-variant", "small-caps");
            } else if (fontFlags == 2) {

                attrChain.addAttribute("text-transform",
                                       "uppercase");
            }

            float charSize = byteReader.getPositionOffset(props2);
            // Only a positive offset is written. The sign comes from the position type: type 2
            // negates it, so 3 with type 2 gives "-3.0pt". A zero offset writes nothing.
            if (charSize > 0.0F) {
                if (byteReader.getPositionType(props2) == 2) {
                    charSize = -charSize;
                }

                attrChain.addAttribute("mso-text-raise",
                                       Float.toString(charSize) + "pt");
            }

            charSize = byteReader.getCharSpacing(props2);
            // Same sign rule as the raise: a positive spacing with type 2 becomes negative, and
            // zero writes nothing.
            if (charSize > 0.0F) {
                if (byteReader.getCharSpacingType(props2) == 2) {
                    charSize = -charSize;
                }

                attrChain.addAttribute("letter-spacing",
                                       Float.toString(charSize) + "pt");
            }

            // The scale is a fraction times 100, truncated toward zero. For example, 0.9 gives
            // "90%", and exactly 100 is skipped.
            int fontScale = (int) (byteReader.getCharScale(props2) * 100.0F);
            if (fontScale != 100) {
                attrChain.addAttribute("mso-font-width",
                                       Integer.toString(fontScale) + "%");
            }

            fontFlags = byteReader.getAsciiLanguage(props2);
            // Values 1033 and Integer.MIN_VALUE both mean nothing is written.
            if ((fontFlags != 1033)
                 && (fontFlags != Integer.MIN_VALUE)) {
                attrChain.addAttribute("mso-ansi-language",
                                       BitFlags.toLanguageTag(fontFlags,
                                                                "EN-US"));
            }

            // emphasis is read here because mark codes 2 and 3 force the far-east language to JA.
            // It is read again further down to choose the emphasize style, then reused for strike,
            // underline and vertical-align codes.
            int emphasis = byteReader.getEmphasisMark(props2);
            if ((emphasis == 2) || (emphasis == 3)) {
                attrChain.addAttribute("mso-fareast-language", "JA");
            } else {
                fontFlags = byteReader.getFarEastLanguage(props2);
                // Neither 2052 nor 1033 writes a far-east language.
                if ((fontFlags != 2052)
                     && (fontFlags != 1033)) {
                    attrChain.addAttribute("mso-fareast-language",
                                           BitFlags.toLanguageTag(
                                               fontFlags, "ZH-CN"));
                }
            }

            fontFlags = byteReader.getOutlineLevel(props2);
            // The bidi language comes from getOutlineLevel. Values 1025 and Integer.MIN_VALUE
            // write nothing.
            if ((fontFlags != 1025)
                 && (fontFlags != Integer.MIN_VALUE)) {
                attrChain.addAttribute("mso-bidi-language",
                                       BitFlags.toLanguageTag(fontFlags,
                                                                "AR-SA"));
            }

            charSize = byteReader.getKerning(props2);
            if (charSize > 0.0F) {
                attrChain.addAttribute("mso-font-kerning",
                                       Float.toString(charSize) + "pt");
            }

            // Code 3 writes both shadow and outline. Codes not listed here write nothing.
            fontFlags = byteReader.getTextEffect(props2);
            if (fontFlags == 1) {
                attrChain.addAttribute("text-shadow", "auto");
            } else if (fontFlags == 2) {

                attrChain.addAttribute("text-effect", "outline");
            } else if (fontFlags == 3) {
                attrChain.addAttribute("text-shadow", "auto");
                attrChain.addAttribute("text-effect", "outline");
            } else if (fontFlags == 4) {

                attrChain.addAttribute("text-effect", "emboss");
            } else if (fontFlags == 8) {

                attrChain.addAttribute("text-effect", "engrave");
            }

            if (!byteReader.isSnapToGrid(props2)) {
                attrChain.addAttribute("layout-grid-mode", "line");
            }

            if ((emphasis == 1) || (emphasis == 2)) {
                attrChain.addAttribute("font-emphasize", "dot");
            } else if (emphasis == 3) {

                attrChain.addAttribute("font-emphasize", "accent");
            }

            if (byteReader.isBold(props2)) {
                // Bold is left out for heading levels 1 to 6 unless the parent is a list. Non-bold
                // always writes "normal" explicitly.
                if ((parentIsList) || (headingLevel < 1)
                     || (headingLevel > 6)) {
                    attrChain.addAttribute("font-weight", "bold");
                }
            } else {
                attrChain.addAttribute("font-weight", "normal");
            }

            if (byteReader.isBidiBold(props2)) {
                attrChain.addAttribute("mso-bidi-font-weight", "bold");
            } else {
                attrChain.addAttribute("mso-bidi-font-weight", "normal");
            }

            if (byteReader.isItalic(props2)) {
                attrChain.addAttribute("font-style", "italic");
            }

            if (byteReader.isBidiItalic(props2)) {
                attrChain.addAttribute("mso-bidi-font-style", "italic");
            }

            // The underline color and type are combined into one text-underline value, and strike
            // and underline into one text-decoration value. For example, a red color with a single
            // underline gives "<color> <style>", and strike plus underline gives "line-through
            // underline".
            boolean addUnderlineStyle = false;
            String underlineStyleValue = "";
            colorAttr = ColorUtil
                .toCssColor(byteReader.getUnderlineColor(props2), "windowtext");
            if (!"windowtext".equals(colorAttr)) {
                addUnderlineStyle = true;
                underlineStyleValue = colorAttr;
            }

            boolean addTextDecoration = false;
            String textDecorationValue = "";
            boolean addLineThroughStyle = false;
            String lineThroughStyleValue = "";
            emphasis = byteReader.getStrikeType(props2);
            if (emphasis == 1) {
                addTextDecoration = true;
                textDecorationValue = "line-through";
            } else if (emphasis == 2) {
                addTextDecoration = true;
                textDecorationValue = "line-through";
                addLineThroughStyle = true;
            
                lineThroughStyleValue = "double";
            }

            emphasis = byteReader.getUnderlineType(props2);
            // Index 0 and anything outside the table mean no underline, so only the color, if any,
            // goes into text-underline.
            if ((emphasis > 0)
                 && (emphasis < BorderWidths.underlineStyles.length)) {
                if (addUnderlineStyle) {
                    underlineStyleValue += " "
                         + BorderWidths.underlineStyles[emphasis];
                } else {
                    underlineStyleValue = BorderWidths.underlineStyles[emphasis];
                }
                addUnderlineStyle = true;

                if (addTextDecoration) {
                    textDecorationValue += " " + "underline";
                } else {
                    textDecorationValue = "underline";
                }
                addTextDecoration = true;

            }

            if (addUnderlineStyle) {
                attrChain.addAttribute("text-underline",
                                       underlineStyleValue);
            }

            if (addTextDecoration) {
                attrChain.addAttribute("text-decoration",
                                       textDecorationValue);
            }

            if (addLineThroughStyle) {
                attrChain.addAttribute("text-line-through",
                                       lineThroughStyleValue);
            }

            emphasis = byteReader.getVerticalAlign(props2);
            if (emphasis == 1) {
                attrChain.addAttribute("vertical-align", "super");
            } else if (emphasis == 2) {
                attrChain.addAttribute("vertical-align", "sub");
            }

            short[] shadeSprms = byteReader.getShadingSprms(props2);
            addShadingSprm(attrChain, shadeSprms, "");
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }

    }

    /**
     * Overrides attributes already in attrChain, but only for the attributes this run sets itself,
     * listed in getAttributeIds. Each branch writes an explicit "off" value, such as none, normal
     * or baseline, so a value inherited from the base style is cancelled.
     */
    protected void replaceFontAttributes(CellRef props2,
                                       DefaultIValue attrChain, int headingLevel) {
        try {
            short[] charContext = props2.getAttributeIds(document);
            if (SprmUtil.contains(charContext, -304)) {
                float charSize = byteReader.getFontSize(props2);
                attrChain.replaceAttribute("mso-ansi-font-size",
                                           Float.toString(charSize) + "pt");
            }

            if (SprmUtil.contains(charContext, -302)) {
                float charSize = byteReader.getBidiFontSize(props2);
                attrChain.replaceAttribute("mso-bidi-font-size",
                                           Float.toString(charSize) + "pt");
            }

            String faceName;
            if (SprmUtil.contains(charContext, 106)) {
                faceName = byteReader.getAsciiFontName(props2);
                attrChain.replaceAttribute("mso-ascii-font-family",
                                           quoteFontFamily(faceName));
                cacheFontName(faceName);
            }

            if (SprmUtil.contains(charContext, 107)) {
                faceName = byteReader.getFarEastFontName(props2);
                attrChain
                    .replaceAttribute("mso-fareast-font-family",
                                      quoteFontFamily(faceName));
                cacheFontName(faceName);
            }

            if (SprmUtil.contains(charContext, 215)) {
                faceName = byteReader.getHAnsiFontName(props2);
                attrChain.replaceAttribute("mso-hansi-font-family",
                                           quoteFontFamily(faceName));
                cacheFontName(faceName);
            }

            if (SprmUtil.contains(charContext, 108)) {
                faceName = byteReader.getBidiFontName(props2);
                attrChain.replaceAttribute("mso-bidi-font-family",
                                           quoteFontFamily(faceName));
                cacheFontName(faceName);
            }

            if (SprmUtil.contains(charContext, -303)) {
                String colorAttr = ColorUtil.toCssColor(byteReader.getFontColor(props2), "windowtext");
                attrChain.replaceAttribute("color", colorAttr);
            }

            if (SprmUtil.contains(charContext, -294)) {
                if (byteReader.isHidden(props2)) {
                    attrChain.replaceAttribute("display", "none");
                    attrChain.replaceAttribute("mso-hide", "all");
                } else {
                    attrChain.replaceAttribute("mso-hide", "none");
                }
            }

            int fontFlags;
            if (SprmUtil.contains(charContext, -295)) {
                fontFlags = byteReader.getCapsType(props2);
                if (fontFlags == 1) {
                    attrChain.replaceAttribute("font-variant", "small-caps");
                } else if (fontFlags == 2) {

                    attrChain.replaceAttribute("text-transform",
                        "uppercase");
                } else {
                    attrChain.replaceAttribute("font-variant", "normal");
                    attrChain.replaceAttribute("text-transform", "none");
                }
            }

            if (SprmUtil.contains(charContext, -292)) {
                float charSize = byteReader.getPositionOffset(props2);
                if (byteReader.getPositionType(props2) == 2) {
                    charSize = -charSize;
                }

                attrChain.replaceAttribute("mso-text-raise",
                                           Float.toString(charSize) + "pt");
            }

            if (SprmUtil.contains(charContext, -293)) {
                float charSize = byteReader.getCharSpacing(props2);
                if (byteReader.getCharSpacingType(props2) == 2) {
                    charSize = -charSize;
                }

                attrChain.replaceAttribute("letter-spacing",
                                           Float.toString(charSize) + "pt");
            }

            if (SprmUtil.contains(charContext, -290)) {
                attrChain.replaceAttribute("mso-font-width",
                                           Integer.toString((int) (byteReader.getCharScale(props2) * 100.0F)) +
                                           "%");
            }

            if (SprmUtil.contains(charContext, -371)) {
                attrChain.replaceAttribute("mso-ansi-language",
                                           BitFlags.toLanguageTag(
                                               byteReader.getAsciiLanguage(props2),
                                               "EN-US"));
            }

            // isEastLanguage records that -279 is present, and fontCharset then holds the emphasis
            // mark. Without -279, fontCharset stays 0, so neither the JA override nor the
            // emphasize block applies.
            boolean isEastLanguage = false;
            int fontCharset = 0;
            if (SprmUtil.contains(charContext, -279)) {
                isEastLanguage = true;
                fontCharset = byteReader.getEmphasisMark(props2);
            }

            if ((fontCharset == 2) || (fontCharset == 3)) {
                attrChain.replaceAttribute("mso-fareast-language", "JA");
            } else if (SprmUtil.contains(charContext, -268)) {
                attrChain.replaceAttribute("mso-fareast-language",
                                           BitFlags.toLanguageTag(
                                               byteReader.getFarEastLanguage(props2),
                                               "ZH-CN"));
            }

            if (SprmUtil.contains(charContext, -507)) {
                attrChain.replaceAttribute("mso-bidi-language",
                                           BitFlags.toLanguageTag(
                                               byteReader.getOutlineLevel(props2),
                                               "AR-SA"));
            }

            if (SprmUtil.contains(charContext, -288)) {
                attrChain.replaceAttribute("mso-font-kerning",
                                           Float.toString(byteReader.getKerning(props2)) + "pt");
            }

            if (SprmUtil.contains(charContext, -296)) {
                fontFlags = byteReader.getTextEffect(props2);
                if (fontFlags == 1) {
                    attrChain.replaceAttribute("text-shadow", "auto");
                } else if (fontFlags == 2) {

                    attrChain.replaceAttribute("text-effect", "outline");
                } else if (fontFlags == 3) {
                    attrChain.replaceAttribute("text-shadow", "auto");
                    attrChain.replaceAttribute("text-effect", "outline");
                } else if (fontFlags == 4) {

                    attrChain.replaceAttribute("text-effect", "emboss");
                } else if (fontFlags == 8) {

                    attrChain.replaceAttribute("text-effect", "engrave");
                } else {
                    attrChain.replaceAttribute("text-shadow", "none");
                    attrChain.replaceAttribute("text-effect", "none");
                }
            }

            if (SprmUtil.contains(charContext, -289)) {
                if (byteReader.isSnapToGrid(props2)) {
                    attrChain.replaceAttribute("layout-grid-mode", "both");
                } else {
                    attrChain.replaceAttribute("layout-grid-mode", "line");
                }

            }

            if (isEastLanguage) {
                if ((fontCharset == 1) || (fontCharset == 2)) {
                    attrChain.replaceAttribute("font-emphasize", "dot");
                } else if (fontCharset == 3) {

                    attrChain.replaceAttribute("font-emphasize", "accent");
                } else {
                    attrChain.replaceAttribute("font-emphasize", "none");
                }

            }

            // When weight is not set on the run, heading level 87 still forces "normal" for
            // non-bold text. Italic does the same for levels 88, 97, 99 and 104 below.
            if (SprmUtil.contains(charContext, -306)) {
                if (byteReader.isBold(props2)) {
                    attrChain.replaceAttribute("font-weight", "bold");
                } else {
                    attrChain.replaceAttribute("font-weight", "normal");
                }
            } else if (headingLevel == 87) {
                if (!byteReader.isBold(props2)) {
                    attrChain.replaceAttribute("font-weight", "normal");
                }
            }

            if (SprmUtil.contains(charContext, -284)) {
                if (byteReader.isBidiBold(props2)) {
                    attrChain.replaceAttribute("mso-bidi-font-weight", "bold");
                } else {
                    attrChain.replaceAttribute("mso-bidi-font-weight", "normal");
                }
            }

            if (SprmUtil.contains(charContext, -305)) {
                if (byteReader.isItalic(props2)) {
                    attrChain.replaceAttribute("font-style", "italic");
                } else {
                    attrChain.replaceAttribute("font-style", "normal");
                }
            } else if ((headingLevel == 88) || (headingLevel == 97)
                         || (headingLevel == 99)
                         || (headingLevel == 104)) {
                if (!byteReader.isItalic(props2)) {
                    attrChain.replaceAttribute("font-style", "normal");
                }
            }

            if (SprmUtil.contains(charContext, -283)) {
                if (byteReader.isBidiItalic(props2)) {
                    attrChain.replaceAttribute("mso-bidi-font-style", "italic");
                } else {
                    attrChain.replaceAttribute("mso-bidi-font-style", "normal");
                }
            }

            if (SprmUtil.contains(charContext, -299)) {
                attrChain.replaceAttribute("text-underline",
                                           ColorUtil
                                               .toCssColor(byteReader.getUnderlineColor(props2),
                                                                  "windowtext"));
            }

            // Underline and strike each replace text-decoration, and strike comes second, so when
            // both are set "line-through" overrides "underline".
            if (SprmUtil.contains(charContext, -301)) {
                fontFlags = byteReader.getUnderlineType(props2);
                if ((fontFlags > 0)
                     && (fontFlags < BorderWidths.underlineStyles.length)) {
                    attrChain.replaceAttribute("text-decoration",
                                               "underline");
                    attrChain.replaceAttribute("text-underline",
                                               BorderWidths.underlineStyles[fontFlags]);
                } else {
                    attrChain.replaceAttribute("text-decoration", "none");
                    attrChain.replaceAttribute("text-underline", "none");
                }

            }

            if (SprmUtil.contains(charContext, -298)) {
                fontFlags = byteReader.getStrikeType(props2);
                if (fontFlags == 1) {
                    attrChain.replaceAttribute("text-decoration",
                                               "line-through");
                } else if (fontFlags == 2) {
                    attrChain.replaceAttribute("text-decoration",
                                               "line-through");
                    attrChain.replaceAttribute("text-line-through",
                                               "double");
                } else {
                    attrChain.replaceAttribute("text-decoration", "none");
                    attrChain.replaceAttribute("text-line-through", "none");
                }
            }

            if (SprmUtil.contains(charContext, -297)) {
                fontFlags = byteReader.getVerticalAlign(props2);
                if (fontFlags == 1) {
                    attrChain.replaceAttribute("vertical-align", "super");
                } else if (fontFlags == 2) {

                    attrChain.replaceAttribute("vertical-align", "sub");
                } else {
                    attrChain.replaceAttribute("vertical-align", "baseline");
                }

            }

            // Shading is always rewritten, whatever the run's own attribute ids contain. The same
            // goes for the table borders after it.
            short[] shadeSprms = byteReader.getShadingSprms(props2);
            addShadingSprm(attrChain, shadeSprms, "");

            addTableBorders(props2, attrChain, "");
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }

    }


    /**
     * Forwards to writeFontAttributes with false as the final argument.
     */
    protected void applyRunStyle(CellRef props2,
                                      CellRef docProps,
                                      DefaultIValue attrChain,
                                      boolean scaleFontSize,
                                      boolean parentIsList,
                                      boolean inBackgroundPhase,
                                      boolean inTable,
                                      String prefix,
                                      boolean noItalic) {
        this.writeFontAttributes(props2, docProps, attrChain, scaleFontSize, parentIsList, inBackgroundPhase, inTable, prefix, noItalic, false);
    }


    protected String quoteFontFamily(String faceName2) {
        // Only names whose first space comes after position 0 are quoted. A name that starts with
        // a space, or has none, is returned unchanged, so "Times New Roman" becomes "\"Times New
        // Roman\"".
        if (faceName2.indexOf(" ") > 0) {
            faceName2 = '"' + faceName2 + '"';
        }
        return faceName2;
    }
    
    /**
     * Shared by addFontAttributes and replaceFontAttributes as the context for every SprmUtil
     * attribute lookup and getAttributeIds call.
     */
    private
	WpDocument document;
	/**
	 * Passed to DocUtil.findFont when a face name is first cached, so font lookups resolve against
	 * this document.
	 */
	private
	Document2 context2;
	protected
	float fontScale, baseHeight;
	protected
	AttributeSet2 byteWriter = new AttributeSet2(
			DefaultValues.DEFAULT); 
	/**
	 * Face name to the result of DocUtil.findFont. Each name is looked up only once, however many
	 * runs use it.
	 */
	protected
	Hashtable fontFaceMap = new Hashtable(); 
	protected
	CellRef baseRange;
	private IntList attrBuffer = new IntList();
	protected
	CharsetEncoder encoder = Charset.forName(EncodingConstants.DEFAULT_CHARSET).newEncoder();
    
}
