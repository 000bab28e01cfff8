package app.style.model;

import emo.commonkit.font.FontFileParseKit;
import emo.uof.handlers.NameUtils;
import app.format2.IntList;
import app.doc.model.CellRef;
import app.export.html.ColorParser;
import app.office.kit.DocUtil;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DocumentContext;
import app.drawing.reader.ObjectLayouter;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import java.util.Vector;
import org.milato.Element;

public class DocxPartWriter extends DocumentContext
{
    
    /**
     * Writes the w:rPr children for run cr. Each property is written only when its attribute is
     * present in cr's attrs. An element with val="0" turns off a value that would otherwise be
     * inherited. pf supplies the base font and effects that cr is compared against. Any exception
     * is logged and swallowed, leaving rPr with whatever was already added.
     */
    private  void writeRunProperties(Element rPr, CellRef cr,
                                    CellRef pf, boolean forSymbol, boolean isNumRun,
                                    boolean suppressPlainText)
    {
        try
        {
            short[] sprm = cr.getAttrs(document);
           
            boolean hasFonts = false;
            String ascii = null, eastAscii = null, cs = null, hAnsi = null;
            boolean hintEastAscii = false;
            // When useCustomFont is set with a non-null baseUrl, baseUrl replaces the ascii,
            // eastAsia and hAnsi fonts, but not cs.
            if (useCustomFont && baseUrl != null) {
                hasFonts = true;
                ascii = baseUrl;
            } else if (SprmUtil.hasAttr(sprm, 106)) {
                hasFonts = true;
                ascii = textRange.getAsciiFont(cr);
            }
            if (useCustomFont && baseUrl != null) {
                hasFonts = true;
                eastAscii = baseUrl;
            } else if (SprmUtil.hasAttr(sprm, 107)) {
                hasFonts = true;
                eastAscii = textRange.getEastAsiaFont(cr);
            }
            if (useCustomFont && baseUrl != null) {
                hasFonts = true;
                hAnsi = baseUrl;
            } else if (SprmUtil.hasAttr(sprm, 215)) {
                hasFonts = true;
                hAnsi = textRange.getHAnsiFont(cr);
            }
            if (SprmUtil.hasAttr(sprm, 108)) {
                hasFonts = true;
                cs = textRange.getComplexFont(cr);
            }
            // The eastAsia hint is written only outside charUnits mode, like the other properties
            // gated further down.
            if (!charUnits
                    && SprmUtil.hasAttr(sprm, -58)
                    && textRange.isEastAsiaHint(cr)) {
                hasFonts = true;
                hintEastAscii = true;
            }
            if (hasFonts) {
                Element rfonts = addWordElement(rPr, "rFonts");
                // A CJK ascii font equal to the east asian font needs no hAnsi copy
                boolean hAnsiMatched = false;
                if (ascii != null) {
                    addWordAttribute(rfonts, "ascii", ascii);
                    addFontName(ascii);
                    if (FontFileParseKit.isCJKFont(ascii)) {
                        // If the run has no east Asian font of its own, pf's east Asian font is
                        // used for the comparison.
                        String tmpStr = (eastAscii != null) ? eastAscii : textRange.getEastAsiaFont(pf);
                        hAnsiMatched = ascii.equals(tmpStr);
                    }
                }
                if (eastAscii != null) {
                    addWordAttribute(rfonts, "eastAsia", eastAscii);
                    addFontName(eastAscii);
                }
                if (cs != null) {
                    addWordAttribute(rfonts, "cs", cs);
                    addFontName(cs);
                }
                if (hAnsi != null) {
                    addWordAttribute(rfonts, "hAnsi", hAnsi);
                    addFontName(hAnsi);
                } else if (ascii != null && !hAnsiMatched) {
                    addWordAttribute(rfonts, "hAnsi", ascii);
                }
                if (hintEastAscii) {
                    addWordAttribute(rfonts, "hint", "eastAsia");
                }
            }
            // suppressPlainText drops b and i but leaves their complex-script forms bCs and iCs.
            if (!suppressPlainText && SprmUtil.hasAttr(sprm, -306)) {
                Element b = addWordElement(rPr, "b");
                if (!textRange.isBold(cr)) {
                    addWordAttribute(b, "val", "0");
                }
            }
            if (SprmUtil.hasAttr(sprm, -284)) {
                Element b = addWordElement(rPr, "bCs");
                if (!textRange.isBoldComplex(cr)) {
                    addWordAttribute(b, "val", "0");
                }
            }
            if (!suppressPlainText
                    && SprmUtil.hasAttr(sprm, -305)) {
                Element i = addWordElement(rPr, "i");
                if (!textRange.isItalic(cr)) {
                    addWordAttribute(i, "val", "0");
                }
            }
            if (SprmUtil.hasAttr(sprm, -283)) {
                Element i = addWordElement(rPr, "iCs");
                if (!textRange.isItalicComplex(cr)) {
                    addWordAttribute(i, "val", "0");
                }
            }
            if (SprmUtil.hasAttr(sprm, -295)) {
                // Both caps and smallCaps are always written, so one is on and the other
                // explicitly off. Type 1 gives smallCaps, type 2 gives caps, and any other value
                // turns both off.
                int type = textRange.getCapsType(cr);
                if (type == 1) {
                    addWordAttribute(addWordElement(rPr, "caps"), "val", "0");
                    addWordElement(rPr, "smallCaps");
                } else if (type == 2) {
                    addWordElement(rPr, "caps");
                    addWordAttribute(addWordElement(rPr, "smallCaps"), "val", "0");
                } else {
                    addWordAttribute(addWordElement(rPr, "caps"), "val", "0");
                    addWordAttribute(addWordElement(rPr, "smallCaps"), "val", "0");
                }
            }
            if (SprmUtil.hasAttr(sprm, -298)) {
                // Type 1 is a single strike and type 2 a double strike. Both elements are always
                // written, so the other one is explicitly off.
                int type = textRange.getStrikeType(cr);
                if (type == 1) {
                    addWordElement(rPr, "strike");
                    addWordAttribute(addWordElement(rPr, "dstrike"), "val", "0");
                } else if (type == 2) {
                    addWordAttribute(addWordElement(rPr, "strike"), "val", "0");
                    addWordElement(rPr, "dstrike");
                } else {
                    addWordAttribute(addWordElement(rPr, "strike"), "val", "0");
                    addWordAttribute(addWordElement(rPr, "dstrike"), "val", "0");
                }
            }
            // The effect from this run (type) is compared with the effect of pf (type2). The run's
            // own effect is written on. An effect that pf has and the run lacks is written with
            // val="0". An effect both share is left to inherit. The codes map as 1 shadow, 2
            // outline, 3 outline plus shadow, 8 imprint, 4 emboss. For example, type 3 over type2
            // 2 writes only shadow.
            if (SprmUtil.hasAttr(sprm, -296)) {
                short[] sprm2 = pf.getAttrs(document);
                int type = textRange.getEffectType(cr);
                if (type == 2) {
                    if (SprmUtil.hasAttr(sprm2, -296)) {
                        int type2 = textRange.getEffectType(pf);
                        if (type2 == 1) {
                            addWordElement(rPr, "outline");
                            addWordAttribute(addWordElement(rPr, "shadow"), "val", "0");
                        } else if (type2 == 3) {
                            addWordAttribute(addWordElement(rPr, "shadow"), "val", "0");
                        } else if (type2 == 8) {
                            addWordElement(rPr, "outline");
                            addWordAttribute(addWordElement(rPr, "imprint"), "val", "0");
                        } else if (type2 == 4) {
                            addWordElement(rPr, "outline");
                            addWordAttribute(addWordElement(rPr, "emboss"), "val", "0");
                        } else {
                            addWordElement(rPr, "outline");
                        }
                    } else {
                        addWordElement(rPr, "outline");
                    }
                } else if (type == 1) {
                    if (SprmUtil.hasAttr(sprm2, -296)) {
                        int type2 = textRange.getEffectType(pf);
                        if (type2 == 2) {
                            addWordAttribute(addWordElement(rPr, "outline"), "val", "0");
                            addWordElement(rPr, "shadow");
                        } else if (type2 == 3) {
                            addWordAttribute(addWordElement(rPr, "shadow"), "val", "0");
                        } else if (type2 == 8) {
                            addWordElement(rPr, "shadow");
                            addWordAttribute(addWordElement(rPr, "imprint"), "val", "0");
                        } else if (type2 == 4) {
                            addWordElement(rPr, "shadow");
                            addWordAttribute(addWordElement(rPr, "emboss"), "val", "0");
                        } else {
                            addWordElement(rPr, "shadow");
                        }
                    } else {
                        addWordElement(rPr, "shadow");
                    }
                } else if (type == 3) {
                    if (SprmUtil.containsAttr(pf, -296, document)) {
                        int type2 = textRange.getEffectType(pf);
                        if (type2 == 2) {
                            addWordElement(rPr, "shadow");
                        } else if (type2 == 1) {
                            addWordElement(rPr, "outline");
                        } else if (type2 == 8) {
                            addWordElement(rPr, "outline");
                            addWordElement(rPr, "shadow");
                            addWordAttribute(addWordElement(rPr, "imprint"), "val", "0");
                        } else if (type2 == 4) {
                            addWordElement(rPr, "outline");
                            addWordElement(rPr, "shadow");
                            addWordAttribute(addWordElement(rPr, "emboss"), "val", "0");
                        } else {
                            addWordElement(rPr, "outline");
                            addWordElement(rPr, "shadow");
                        }
                    } else {
                        addWordElement(rPr, "outline");
                        addWordElement(rPr, "shadow");
                    }
                } else if (type == 8) {
                    if (SprmUtil.hasAttr(sprm2, -296)) {
                        int type2 = textRange.getEffectType(pf);
                        if (type2 == 2) {
                            addWordAttribute(addWordElement(rPr, "outline"), "val", "0");
                            addWordElement(rPr, "imprint");
                        } else if (type2 == 1) {
                            addWordAttribute(addWordElement(rPr, "shadow"), "val", "0");
                            addWordElement(rPr, "imprint");
                        } else if (type2 == 3) {
                            addWordAttribute(addWordElement(rPr, "outline"), "val", "0");
                            addWordAttribute(addWordElement(rPr, "shadow"), "val", "0");
                            addWordElement(rPr, "imprint");
                        } else if (type2 == 4) {
                            addWordAttribute(addWordElement(rPr, "emboss"), "val", "0");
                            addWordElement(rPr, "imprint");
                        } else {
                            addWordElement(rPr, "imprint");
                        }
                    } else {
                        addWordElement(rPr, "imprint");
                    }
                } else if (type == 4) {
                    if (SprmUtil.hasAttr(sprm2, -296)) {
                        int type2 = textRange.getEffectType(pf);
                        if (type2 == 2) {
                            addWordAttribute(addWordElement(rPr, "outline"), "val", "0");
                            addWordElement(rPr, "emboss");
                        } else if (type2 == 1) {
                            addWordAttribute(addWordElement(rPr, "shadow"), "val", "0");
                            addWordElement(rPr, "emboss");
                        } else if (type2 == 3) {
                            addWordAttribute(addWordElement(rPr, "outline"), "val", "0");
                            addWordAttribute(addWordElement(rPr, "shadow"), "val", "0");
                            addWordElement(rPr, "emboss");
                        } else if (type2 == 8) {
                            addWordElement(rPr, "emboss");
                            addWordAttribute(addWordElement(rPr, "imprint"), "val", "0");
                        } else {
                            addWordElement(rPr, "emboss");
                        }
                    } else {
                        addWordElement(rPr, "emboss");
                    }
                } else {
                    // The run has no recognised effect of its own, so only the effects pf carries
                    // are switched off.
                    if (SprmUtil.hasAttr(sprm2, -296)) {
                        int type2 = textRange.getEffectType(pf);
                        if (type2 == 2) {
                            addWordAttribute(addWordElement(rPr, "outline"), "val", "0");
                        } else if (type2 == 1) {
                            addWordAttribute(addWordElement(rPr, "shadow"), "val", "0");
                        } else if (type2 == 3) {
                            addWordAttribute(addWordElement(rPr, "outline"), "val", "0");
                            addWordAttribute(addWordElement(rPr, "shadow"), "val", "0");
                        } else if (type2 == 8) {
                            addWordAttribute(addWordElement(rPr, "imprint"), "val", "0");
                        } else if (type2 == 4) {
                            addWordAttribute(addWordElement(rPr, "emboss"), "val", "0");
                        }
                    }
                }
            }
            if (SprmUtil.hasAttr(sprm, -289)) {
                Element e = addWordElement(rPr, "snapToGrid");
                if (!textRange.isSnapToGrid(cr)) {
                    addWordAttribute(e, "val", "0");
                }
            }
            if (SprmUtil.hasAttr(sprm, -294)) {
                Element vanish = addWordElement(rPr, "vanish");
                if (!textRange.isHidden(cr)) {
                    addWordAttribute(vanish, "val", "0");
                }
            }

            if (SprmUtil.hasAttr(sprm, -303)) {
                Element color = addWordElement(rPr, "color");
                int tmpColor = textRange.getColor(cr);
                addWordAttribute(color, "val", ColorMapReader.colorToHexOrAuto(tmpColor));
            } else if (!SprmUtil.hasAttr(sprm, -303) && defaultWhite) {
                 addWordAttribute(addWordElement(rPr, "color"), "val", "FFFFFF");
            }

            if (SprmUtil.hasAttr(sprm, -293)) {
                int twips = textRange.getAttrValue(sprm, -293);
                // The stored value is five times the written spacing. For example, 100 becomes 20
                // and 7 becomes 1. Integer division truncates toward zero for negative values as
                // well.
                twips /= 5;
                addWordAttribute(addWordElement(rPr, "spacing"), "val", Integer.toString(twips));
            }

            if (SprmUtil.hasAttr(sprm, -290)) {
                float val = textRange.getCharScale(cr);
                // The scale is a fraction written as a whole percent. 1.0 becomes 100, and the
                // cast truncates 0.995 to 99.
                addWordAttribute(addWordElement(rPr, "w"), "val", Integer.toString((int)(val * 100.0f)));
            }

            if (SprmUtil.hasAttr(sprm, -288)) {
                float num = textRange.getKerning(cr);
                // The kerning value is doubled and truncated. 10.5 becomes 21 and 10.3 becomes 20.
                addWordAttribute(addWordElement(rPr, "kern"), "val", Integer.toString((int) (num * 2)));
            }

            if (SprmUtil.hasAttr(sprm, -292)) {
                int twips = textRange.getAttrValue(sprm, -292);
                // The stored value is fifty times the written position. For example, 150 becomes 3
                // and -75 becomes -1.
                twips /= 50;
                addWordAttribute(addWordElement(rPr, "position"), "val", Integer.toString(twips));
            }

            if (SprmUtil.hasAttr(sprm, -304)) {
                // The point size is doubled and rounded. 10.5 becomes 21 and 10.3 becomes 21 (20.6
                // rounds up).
                addWordAttribute(addWordElement(rPr, "sz"), "val",
                                 Integer.toString(Math.round(textRange.getFontSize(cr) * 2)));
            }

            if (SprmUtil.hasAttr(sprm, -302)) {
                addWordAttribute(addWordElement(rPr, "szCs"), "val",
                                 Integer.toString(Math.round(textRange.getComplexFontSize(cr) * 2)));
            }

            boolean hasUnderline = false;
            String type = null, color = null;
            if (SprmUtil.hasAttr(sprm, -301)) {
                hasUnderline = true;
                int underline = textRange.getUnderlineType(cr);
                // Types outside 0 to 17 fall back to index 0 so the lookup in underlineNames stays
                // in range.
                if (underline < 0 || underline >= 18) {
                    underline = 0;
                }
                type = ColorNames.underlineNames[underline];
            }

            if (SprmUtil.hasAttr(sprm, -299)) {
                hasUnderline = true;
                int cr2 = textRange.getUnderlineColor(cr);
                color = ColorMapReader.colorToHexOrAuto(cr2);
            }

            // Type and color share one u element. A color alone yields u with no val.
            if (hasUnderline) {
                Element ul = addWordElement(rPr, "u");
                if (type != null) {
                    addWordAttribute(ul, "val", type);
                }
                if (color != null) {
                    addWordAttribute(ul, "color", color);
                }
            }
            
            // Attribute 151 adds a border only for runs that are not symbols. Attribute 51 adds
            // one in either case.
            if (SprmUtil.hasAttr(sprm, 51)
                    || (!forSymbol && SprmUtil.hasAttr(sprm, 151))) {
                Element borderElement = addWordElement(rPr, "bdr");
                boolean noBorder = textRange.isNoBorder(textRange.getBorderAttr(cr));
                short[] borders = textRange.getBorder(cr);
                int type3 = writeBorder(borderElement, borders, 0.0f, noBorder, false, false, true, false);
                // frame="1" is added only for the listed border types, only when the border is
                // visible, and only when the run has a non-empty frame array.
                if (!noBorder    
                        && (type3 == 8
                        || type3 == 9
                        || type3 == 11
                        || type3 == 12
                        || type3 == 14
                        || type3 == 15
                        || type3 == 24
                        || type3 == 25
                        || type3 == 20
                        || type3 == 21)) {
                    short[] frame3 = textRange.getBorderFrame(cr);
                    if (frame3 != null && frame3.length > 0) {
                        addWordAttribute(borderElement, "frame", "1");
                    }
                }
            }

            if (SprmUtil.hasAttr(sprm, 62)) {
                short[] shading = textRange.getShading(cr);
                writeShading(rPr, shading);
            }

            if (SprmUtil.hasAttr(sprm, -297)) {
                Element ve = addWordElement(rPr, "vertAlign");
                int type3 = textRange.getVertAlign(cr);
                // 1 is superscript and 2 is subscript. Any other value is written as baseline.
                if (type3 == 1) {
                    addWordAttribute(ve, "val", "superscript");
                } else if (type3 == 2) {
                    addWordAttribute(ve, "val", "subscript");
                } else {
                    addWordAttribute(ve, "val", "baseline");
                }
            }
            
            if (SprmUtil.hasAttr(sprm, -279)) {
                Element e = addWordElement(rPr, "em");
                int em = textRange.getEmphasis(cr);
                // Only emphasis 1 maps to dot. Every other value is written as none.
                if(em != 1)
                	addWordAttribute(e, "val", "none");
                else
                	addWordAttribute(e, "val", "dot");
            }
            
            // Children are appended in call order, so the elements from this call land after em
            // and before lang.
            getTagHelper().appendProperties(rPr, textRange, cr, documentRelationships);
            
            // Language
            boolean hasLang = false;
            String lid = null, aid = null, bid = null;
            if (SprmUtil.hasAttr(sprm, -371)) {
                hasLang = true;
                lid = NameUtils.toLanguageTag(textRange.getLanguageId(cr), "en-US");
            }
            // An east Asian language id of 1033 is not written.
            if (SprmUtil.hasAttr(sprm, -268) &&
                    textRange.getEastAsiaLanguageId(cr) != 1033) { 
                hasLang = true;
                aid = NameUtils.toLanguageTag(textRange.getEastAsiaLanguageId(cr), "zh-CN");
            }
            if (SprmUtil.hasAttr(sprm, -507)) {
                hasLang = true;
                bid = NameUtils.toLanguageTag(((AttrStyleManager)textRange).getOutlineLevel(cr), "ar-SA");
            }
            if (hasLang) {
                Element langElem = addWordElement(rPr, "lang");
                if (lid != null) {
                    addWordAttribute(langElem, "val", lid);
                }
                if (aid != null) {
                    addWordAttribute(langElem, "eastAsia", aid);
                }
                if (bid != null) {
                    addWordAttribute(langElem, "bidi", bid);
                }
            }

            // Run fitting text
            if (SprmUtil.hasAttr(cr.getExtraAttrs(), 16428)) {
                short width = textRange.getFitTextWidth(cr);
                // A zero or negative width writes no fitText element at all.
                if (width > 0) {
                    Element e = addWordElement(rPr, "fitText");
                    addWordAttribute(e, "val", Integer.toString(width));
                    int id = textRange.getFitTextId(cr);
                    addWordAttribute(e, "id", Integer.toString(id));
                }
            }

            // Highlight, rtl, eastAsianLayout and cs are written only outside charUnits mode.
            if (!charUnits) {
                if (SprmUtil.hasAttr(sprm, -287)) {
                    int highlight = DocUtil.toHighlightIndex(textRange.getHighlightColor(cr));
                    // A color with no highlight index is written as index 7. Index 0 means no
                    // highlight and writes nothing.
                    if (highlight == -1) {
                        highlight = 0x07;
                    }
                    if (highlight > 0) {
                        Element hg = addWordElement(rPr, "highlight");
                        addWordAttribute(hg, "val", ColorNames.highlightNames[highlight]);
                    }
                }

                if (SprmUtil.hasAttr(sprm, -145) && textRange.getTextDirection(cr) == 1) {
                    addWordElement(rPr, "rtl");
                }

                if (textRange.getCombineChars(cr) > 0) {
                    // The list is created on the first combined run and kept across runs.
                    if (headerBuffer == null) {
                        headerBuffer = new IntList();
                    }
                    Element e = addWordElement(rPr, "eastAsianLayout");
                    int idBase = textRange.getBracketType(cr);

                    // Without an explicit layout id, consecutive combined runs with the same
                    // bracket type share one generated id. A change of bracket type starts a new
                    // id.
                    if (!SprmUtil.hasAttr(sprm, -489)) {
                        if (idBase != currentBookmarkId) {
                            idCounter++;
                            currentBookmarkId = idBase;
                        }
                        // skip ids already taken by explicit layouts
                        while (headerBuffer.contains(idCounter)) {
                            idCounter++;
                        }
                        addWordAttribute(e, "id", Integer.toString(idCounter));
                    } else {
                        int id = textRange.getLayoutId(cr);
                        addWordAttribute(e, "id", Integer.toString(id));
                        // Explicit ids are recorded so that later generated ids avoid them.
                        headerBuffer.add(id);
                    }

                    addWordAttribute(e, "combine", "1");
                    String left = DocUtil.getBracketPair(idBase);
                    // combineBrackets is written only when the bracket pair is non-empty.
                    if (ColorParser.isNotEmpty(left)) {
                        addWordAttribute(e, "combineBrackets", left);
                    }
                } else if (!isNumRun) {
                    idCounter++;
                }

                // forceCs writes cs for every run, whatever its script type.
                if (forceCs || (SprmUtil.hasAttr(sprm, -616) &&
                        textRange.getScriptType(cr) == 2)) {
                    addWordElement(rPr, "cs");
                }
            }
        } catch (Exception ex)
        {
            ObjectLayouter.logException(ex);
        }
    }

    
        
    
   /**
    * The last id handed out for a generated eastAsianLayout. Non-combined runs advance it as well.
    */
   private int idCounter;
    
    private int fontIndex;
    private boolean charUnits;
    
        private IntList charStyleSet;
    private boolean forceCs;
    
    /**
     * Holds the eastAsianLayout ids taken by explicit layouts. It is created on the first combined
     * run.
     */
    private IntList headerBuffer;
    
    /**
     * Makes runs without their own color come out white.
     */
    public boolean defaultWhite;
    
    // font name written for every script when useCustomFont is set
    private String baseUrl;
    /**
     * Takes effect only together with a non-null baseUrl.
     */
    private boolean useCustomFont;
    private IntList bulletIdMap;
    
    private Vector extraElements;
    
    /**
     * The bracket type of the current group of combined runs. It is -1 until the first group
     * starts.
     */
    private int currentBookmarkId = -1;

}
