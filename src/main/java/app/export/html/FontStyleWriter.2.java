package app.export.html;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.milato.Element;
import org.milato.tree.DefaultIValue;

import app.doc.model.text.CellRef;
import app.drawing.reader.ObjectLayouter;
import app.format2.IntList;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.tools.text.encoding.EncodingConstants;

// Writer class that turns paragraph formatting into HTML style attributes.
// This part holds the paragraph style writer and the fields it uses.
public class FontStyleWriter {
    private WpDocument document;
    private AttrStyleManager propertyReader;
    protected float fontScale;
    protected float baseHeight;
    protected CellRef baseRange;
    protected boolean baselineAlign;
    protected int borderIndex;
    private IntList attrBuffer = new IntList();
    protected float minTextIndent;
    protected CellAttr frame;
    protected CharsetEncoder encoder = Charset.forName(EncodingConstants.DEFAULT_ENCODING).newEncoder();
    private String baseName;
    protected boolean emitStyles = true;

/**
 * Writes one paragraph's formatting as CSS-style attributes on style. Each property is written
 * only when its sprm is present in the paragraph's style sprms, so properties the paragraph does
 * not set are left out. Every value gets htmlStyleTerminator appended. Any exception is logged and
 * swallowed, so attributes added before the failure stay on style.
 */
protected void writeParagraphStyle(CellRef cellRef, DefaultIValue style, Element parent, long listIndex, boolean embeddedFontsCSS, String htmlStyleTerminator) {
        try {
            // Must run before the indentation section. Its result decides whether a list's margin
            // and first-line indent are taken from cellRef even when no left-indent sprm is
            // present.
            boolean createTextIndent = writeListAttribute(cellRef, style, parent, listIndex, htmlStyleTerminator);
            short[] sprms = cellRef.getStyleSprms(document);
            float auxFloat;
            // Write paragraph properties
            // Top space
            if (SprmUtil.hasSprm(sprms, -324)) {
                // An automatic top margin replaces the numeric one. mso-margin-top-alt is written
                // and no margin-top is written.
                if (SprmUtil.hasSprm(sprms, -309) && propertyReader.isReady(cellRef)) {
                    style.addAttribute("mso-margin-top-alt", "auto" + htmlStyleTerminator);
                } else {
                    auxFloat = propertyReader.getSpacing(cellRef);
                    // Negative spacing is clamped to zero, so margin-top is never negative.
                    if (auxFloat < 0)
                        auxFloat = 0;

                    // Spacing in grid units gives two attributes: points for CSS (value times the
                    // default font size) and the raw grid count as gd. For example, 1.5 units with
                    // a 12pt default gives "18.0pt" and "1.5gd".
                    if (propertyReader.isAutoSpacing(cellRef)) {
                        // Convert from grid units to points
                        style.addAttribute("margin-top", Float.toString(auxFloat * getDefaultFontSize()) + "pt" + htmlStyleTerminator);
                        style.addAttribute("mso-para-margin-top", Float.toString(auxFloat) + "gd" + htmlStyleTerminator);

                    } else {
                        style.addAttribute("margin-top", Float.toString(auxFloat) + "pt" + htmlStyleTerminator);
                    }
                }
            }

            // Right indentation
            if (SprmUtil.hasSprm(sprms, -326)) {
                // When flagged, the right margin is in units and is scaled by the indent width;
                // otherwise it is already in points.
                auxFloat = propertyReader.getMeasureB(cellRef);
                if (propertyReader.isMeasureFlagged(cellRef)) {
                    style.addAttribute("margin-right", Float.toString(auxFloat * getIndentWidth()) + "pt" + htmlStyleTerminator);
                    style.addAttribute("mso-para-margin-right", Float.toString(auxFloat) + "gd" + htmlStyleTerminator);
                } else
                    style.addAttribute("margin-right", Float.toString(auxFloat) + "pt" + htmlStyleTerminator);
            }

            // Bottom space
            if (SprmUtil.hasSprm(sprms, -323)) {
                // Mirrors the top-space logic: an automatic bottom margin replaces the numeric
                // one.
                if (SprmUtil.hasSprm(sprms, -308) && propertyReader.isStarted(cellRef)) {
                    style.addAttribute("mso-margin-bottom-alt", "auto" + htmlStyleTerminator);
                } else {
                    // Clamped like top space, so margin-bottom is never negative.
                    auxFloat = propertyReader.getBoldWeight(cellRef);
                    if (auxFloat < 0)
                        auxFloat = 0;

                    if (propertyReader.isBold(cellRef)) {
                        // Convert from grid units to points
                        style.addAttribute("margin-bottom", Float.toString(auxFloat * getDefaultFontSize()) + "pt"
                                + htmlStyleTerminator);
                        style.addAttribute("mso-para-margin-bottom", Float.toString(auxFloat) + "gd"
                                + htmlStyleTerminator);

                    } else {
                        style.addAttribute("margin-bottom", Float.toString(auxFloat) + "pt" + htmlStyleTerminator);
                    }
                }
            }

            // Left indentation
            boolean hasLeftIndentation = false;
            // The left indent is only read here and is not written yet. The first-line branch
            // below needs it to work out margin-left, so margin-left is written just once per
            // path.
            boolean isLeftIndentationUnits = false;
            float leftIndentation = 0f;
            if (SprmUtil.hasSprm(sprms, -327)) {
                hasLeftIndentation = true;
                isLeftIndentationUnits = propertyReader.hasFlagBit(cellRef);
                leftIndentation = propertyReader.getMeasure(cellRef);
            }

            // Align
            if (SprmUtil.hasSprm(sprms, -329)) {
                // 1, 2, 3 and 4 map to center, right and two justify variants. Any other value,
                // including 0, falls back to left.
                int valueAux = propertyReader.getFormatId(cellRef);
                if (valueAux == 1)
                    style.addAttribute("text-align", "center" + htmlStyleTerminator);
                else if (valueAux == 2)
                    style.addAttribute("text-align", "right" + htmlStyleTerminator);
                else if (valueAux == 3) {
                    style.addAttribute("text-align", "justify" + htmlStyleTerminator);
                    style.addAttribute("text-justify", "inter-ideograph" + htmlStyleTerminator);
                } else if (valueAux == 4) {
                    style.addAttribute("text-align", "justify" + htmlStyleTerminator);
                    style.addAttribute("text-justify", "distribute-all-lines" + htmlStyleTerminator);
                } else
                    style.addAttribute("text-align", "left" + htmlStyleTerminator);
            } // End Align

            // First line indentation
            if (SprmUtil.hasSprm(sprms, -325)) {
                boolean negativeIndentation = propertyReader.isHidden(cellRef);
                int firstLineDirection = propertyReader.getDirection(cellRef);
                auxFloat = propertyReader.getAbsMeasure(cellRef);

                // Direction 2 is a hanging first line. margin-left is widened by the hang, and
                // text-indent is negative by the same amount, so the body of the paragraph stays
                // at the left indent. For example, a 36pt left indent with an 18pt hang gives
                // margin-left 54pt and text-indent -18pt.
                if (firstLineDirection == 2) { // Hanging first line
                    float negativeMeasure = -auxFloat;
                    if (negativeIndentation) { // First line indentation given in characters
                        // A character-based indent is scaled to points by the content width.
                        float negativeIndentationConverted = negativeMeasure * getContentWidth();
                        float sectionIndentation = 0f;
                        if (hasLeftIndentation) {

                            if (isLeftIndentationUnits) {
                                float leftIndentationConverted = leftIndentation * getIndentWidth();
                                style.addAttribute("margin-left", Float.toString(leftIndentationConverted - negativeIndentationConverted)
                                        + "pt" + htmlStyleTerminator);
                                style.addAttribute("mso-para-margin-left", Float.toString(leftIndentation) + "gd"
                                        + htmlStyleTerminator);
                                sectionIndentation = leftIndentationConverted - negativeIndentationConverted;
                            } else {
                                sectionIndentation = leftIndentation - negativeIndentationConverted;
                                style.addAttribute("margin-left", Float.toString(sectionIndentation) + "pt" + htmlStyleTerminator);
                            }

                        } else {
                            sectionIndentation = -negativeIndentationConverted;
                            style.addAttribute("margin-left", Float.toString(sectionIndentation) + "pt" + htmlStyleTerminator);
                        }
                        // minTextIndent tracks the leftmost position any first line reaches across
                        // paragraphs, which is margin plus text-indent. For a hanging indent that
                        // equals the original left indent.
                        minTextIndent = Math.min(minTextIndent, (sectionIndentation + negativeIndentationConverted));

                        style.addAttribute("text-indent", Float.toString(negativeIndentationConverted) + "pt" + htmlStyleTerminator);
                        style.addAttribute("mso-char-indent-count", Float.toString(negativeMeasure) + htmlStyleTerminator);
                        // The character count is kept with its size so the point value can be
                        // rebuilt from characters.
                        style.addAttribute("mso-char-indent-size", Float.toString(fontScale) + htmlStyleTerminator);
                    } else { // First line indentation given in points
                        float sectionIndentation = 0;
                        if (hasLeftIndentation) {
                            if (isLeftIndentationUnits) {
                                style.addAttribute("margin-left", Float.toString((leftIndentation * getIndentWidth()) - negativeMeasure)
                                        + "pt" + htmlStyleTerminator);
                                style.addAttribute("mso-para-margin-left", Float.toString(leftIndentation) + "gd"
                                        + htmlStyleTerminator);
                                sectionIndentation = (leftIndentation * getIndentWidth()) - negativeMeasure;
                            } else {
                                style.addAttribute("margin-left", Float.toString(leftIndentation - negativeMeasure) + "pt"
                                        + htmlStyleTerminator);
                                sectionIndentation = leftIndentation - negativeMeasure;
                            }
                        } else {
                            // With no left-indent sprm of its own, the indent of baseRange is used
                            // as the starting margin.
                            float paragraphIndentation = propertyReader.getMeasure(baseRange);
                            if (propertyReader.hasFlagBit(baseRange)) {
                                float paragraphIndentationConverted = paragraphIndentation * getIndentWidth();
                                style.addAttribute("margin-left", Float.toString(paragraphIndentationConverted - negativeMeasure)
                                        + "pt" + htmlStyleTerminator);
                                sectionIndentation = paragraphIndentationConverted - negativeMeasure;
                            } else {
                                style.addAttribute("margin-left", Float.toString(paragraphIndentation - negativeMeasure) + "pt"
                                        + htmlStyleTerminator);
                                sectionIndentation = paragraphIndentation - negativeMeasure;
                            }
                        }
                        minTextIndent = Math.min(minTextIndent, sectionIndentation + negativeMeasure);
                        style.addAttribute("text-indent", Float.toString(negativeMeasure) + "pt" + htmlStyleTerminator);
                        // Zeroing the char-indent attributes stops a character-based indent
                        // inherited through baseRange from overriding the point value just
                        // written.
                        if (propertyReader.isHidden(baseRange)) {
                            style.addAttribute("mso-char-indent-count", "0" + htmlStyleTerminator);
                            style.addAttribute("mso-char-indent-size", "0pt" + htmlStyleTerminator);
                        }
                    }
                } else { // The first line indentation is forward
                    float sectionIndentation = 0f;
                    if (hasLeftIndentation) {
                        if (isLeftIndentationUnits) {
                            style.addAttribute("margin-left", Float.toString(leftIndentation * getIndentWidth()) + "pt" + htmlStyleTerminator);
                            style.addAttribute("mso-para-margin-left", Float.toString(leftIndentation) + "gd" + htmlStyleTerminator);
                            sectionIndentation = leftIndentation * getIndentWidth();
                        } else {
                            style.addAttribute("margin-left", Float.toString(leftIndentation) + "pt" + htmlStyleTerminator);
                            sectionIndentation = leftIndentation;
                        }
                    } else if (createTextIndent) { // List
                        style.addAttribute("margin-left",
                                Float.toString(propertyReader.getMeasure(cellRef)) + "pt" + htmlStyleTerminator);
                        sectionIndentation = propertyReader.getMeasure(cellRef);
                    } else if (propertyReader.getDirection(baseRange) == 2
                            && propertyReader.getMeasure(baseRange) == 0) {
                        style.addAttribute("margin-left", "0pt" + htmlStyleTerminator);
                    }

                    if (negativeIndentation) { // First line indentation given in characters
                        float first = auxFloat * getContentWidth();
                        style.addAttribute("text-indent", Float.toString(first) + "pt" + htmlStyleTerminator);
                        style.addAttribute("mso-char-indent-count", Float.toString(auxFloat) + htmlStyleTerminator);
                        style.addAttribute("mso-char-indent-size", Float.toString(fontScale) + htmlStyleTerminator);
                        // The first line starts at margin plus indent, so both go into
                        // minTextIndent.
                        minTextIndent = Math.min(minTextIndent, sectionIndentation + first);
                    } else {
                        minTextIndent = Math.min(minTextIndent, sectionIndentation + auxFloat);
                        style.addAttribute("text-indent", Float.toString(auxFloat) + "pt" + htmlStyleTerminator);
                        if (propertyReader.isHidden(baseRange)) {
                            style.addAttribute("mso-char-indent-count", "0" + htmlStyleTerminator);
                            style.addAttribute("mso-char-indent-size", "0pt" + htmlStyleTerminator);
                        }
                    }
                }
            } else if (hasLeftIndentation) {
                if (isLeftIndentationUnits) {
                    style.addAttribute("margin-left", Float.toString(leftIndentation * getIndentWidth()) + "pt" + htmlStyleTerminator);
                    style.addAttribute("mso-para-margin-left", Float.toString(leftIndentation) + "gd" + htmlStyleTerminator);
                    minTextIndent = Math.min(minTextIndent, leftIndentation * getIndentWidth());
                } else if (!createTextIndent && propertyReader.isHidden(baseRange)) {
                    style.addAttribute("margin-left", Float.toString(leftIndentation) + "pt" + htmlStyleTerminator);
                    minTextIndent = Math.min(minTextIndent, leftIndentation);
                } else {
                    int firstIndentRagDirection = propertyReader.getDirection(cellRef);
                    float firstLineIndentToAdd = propertyReader.getAbsMeasure(cellRef);

                    // Same hanging conversion as above: the margin grows by the hang, and the
                    // indent is negated for a list's text-indent.
                    if (firstIndentRagDirection == 2) {
                        leftIndentation += firstLineIndentToAdd;
                        firstLineIndentToAdd = -firstLineIndentToAdd;
                    }

                    float sectionIndentation = leftIndentation;
                    style.addAttribute("margin-left", Float.toString(leftIndentation) + "pt" + htmlStyleTerminator);
                    // Only lists get a text-indent here. Otherwise minTextIndent uses the margin
                    // alone.
                    if (createTextIndent) { // A list
                        style.addAttribute("text-indent", Float.toString(firstLineIndentToAdd) + "pt" + htmlStyleTerminator);
                        if (propertyReader.isHidden(baseRange)) {
                            style.addAttribute("mso-char-indent-count", "0" + htmlStyleTerminator);
                            style.addAttribute("mso-char-indent-size", "0pt" + htmlStyleTerminator);
                        }
                        sectionIndentation += firstLineIndentToAdd;
                    }
                    minTextIndent = Math.min(minTextIndent, sectionIndentation);
                }
            } else if (createTextIndent) { // No Margin property, but it is a list
                float leftIndentationGuess = propertyReader.getMeasure(cellRef);
                int firstIndentRagDirection = propertyReader.getDirection(cellRef);
                float firstLineIndentToAdd = propertyReader.getAbsMeasure(cellRef);

                if (firstIndentRagDirection == 2) {
                    leftIndentationGuess += firstLineIndentToAdd;
                    firstLineIndentToAdd = -firstLineIndentToAdd;
                }

                style.addAttribute("margin-left", Float.toString(leftIndentationGuess) + "pt" + htmlStyleTerminator);
                style.addAttribute("text-indent", Float.toString(firstLineIndentToAdd) + "pt" + htmlStyleTerminator);
                minTextIndent = Math.min(minTextIndent, (leftIndentationGuess + firstLineIndentToAdd));
                if (propertyReader.isHidden(baseRange)) {
                    style.addAttribute("mso-char-indent-count", "0" + htmlStyleTerminator);
                    style.addAttribute("mso-char-indent-size", "0pt" + htmlStyleTerminator);
                }
            }

            // Write line spacing
            if (SprmUtil.hasSprm(sprms, -322) || SprmUtil.hasSprm(sprms, -321)) {
                // 0, 1 and 2 are fixed multiples. 5 is a ratio written as a whole percent,
                // truncated, so 1.15 gives "115%". 3 is a point minimum. 4 is exact points. Other
                // values write nothing.
                int lineSpaceType = propertyReader.getLevel(cellRef);
                if (lineSpaceType == 0)
                    style.addAttribute("line-height", "normal" + htmlStyleTerminator);
                else if (lineSpaceType == 1)
                    style.addAttribute("line-height", "150%" + htmlStyleTerminator);
                else if (lineSpaceType == 2)
                    style.addAttribute("line-height", "200%" + htmlStyleTerminator);
                else if (lineSpaceType == 5) {
                    style.addAttribute("line-height", Integer.toString((int) (propertyReader.getRatio(cellRef) * 100.0F))
                            + "%" + htmlStyleTerminator);
                } else if (lineSpaceType == 3) {
                    float value = propertyReader.getRatio(cellRef);
                    // A minimum below fontScale would squeeze lines in CSS. It goes only into the
                    // mso-line-height-alt hint and no line-height is written.
                    if (value < fontScale) {
                        style.addAttribute("mso-line-height-alt", Float.toString(value) + "pt" + htmlStyleTerminator);
                    } else {
                        style.addAttribute("line-height", Float.toString(value) + "pt" + htmlStyleTerminator);
                    }
                } else if (lineSpaceType == 4) {
                    style.addAttribute("line-height", Float.toString(propertyReader.getRatio(cellRef)) + "pt" + htmlStyleTerminator);
                    style.addAttribute("mso-line-height-rule", "exactly" + htmlStyleTerminator);
                }
            }

            // Write page-break-before property
            if (SprmUtil.hasSprmFlag(sprms, -319, 512)) {
                if (propertyReader.isShadow(cellRef))
                    style.addAttribute("page-break-before", "always" + htmlStyleTerminator);
                else
                    style.addAttribute("page-break-before", "auto" + htmlStyleTerminator);
            }

            // Pagination
            boolean hasProperty = false;
            // The three pagination flags are merged into one mso-pagination value. If any bit is
            // present but all values are false, the value is "none".
            boolean propertyIncluded1 = false;
            boolean propertyIncluded2 = false;
            boolean propertyIncluded3 = false;

            if (SprmUtil.hasSprmFlag(sprms, -319, 64)) {
                hasProperty = true;
                propertyIncluded1 = propertyReader.isPrinted(cellRef);
            }
            if (SprmUtil.hasSprmFlag(sprms, -319, 128)) {
                hasProperty = true;
                propertyIncluded2 = propertyReader.isStrike(cellRef);
            }
            if (SprmUtil.hasSprmFlag(sprms, -319, 1024)) {
                hasProperty = true;
                propertyIncluded3 = propertyReader.isOutlined(cellRef);
            }

            if (hasProperty) {
                if (propertyIncluded1 && propertyIncluded2 && propertyIncluded3)
                    style.addAttribute("mso-pagination", "widow-orphan lines-together no-line-numbers" + htmlStyleTerminator);
                else if (propertyIncluded1 && propertyIncluded2)
                    style.addAttribute("mso-pagination", "widow-orphan lines-together" + htmlStyleTerminator);
                else if (propertyIncluded1 && propertyIncluded3)
                    style.addAttribute("mso-pagination", "widow-orphan no-line-numbers" + htmlStyleTerminator);
                else if (propertyIncluded2 && propertyIncluded3)
                    style.addAttribute("mso-pagination", "lines-together no-line-numbers" + htmlStyleTerminator);
                else if (propertyIncluded1)
                    style.addAttribute("mso-pagination", "widow-orphan" + htmlStyleTerminator);
                else if (propertyIncluded2)
                    style.addAttribute("mso-pagination", "lines-together" + htmlStyleTerminator);
                else if (propertyIncluded3)
                    style.addAttribute("mso-pagination", "no-line-numbers" + htmlStyleTerminator);
                else
                    style.addAttribute("mso-pagination", "none" + htmlStyleTerminator);
            }

            // Write page-break-after property
            if (SprmUtil.hasSprmFlag(sprms, -319, 256)) {
                if (propertyReader.isUnderline(cellRef))
                    style.addAttribute("page-break-after", "avoid" + htmlStyleTerminator);
                else
                    style.addAttribute("page-break-after", "auto" + htmlStyleTerminator);
            }

            // Write outline information
            if (SprmUtil.hasSprm(sprms, -328)) {
                int level = propertyReader.getBorderStyleRef(cellRef);
                if (level == 0)
                    style.addAttribute("mso-outline-level", "body-text" + htmlStyleTerminator);
                else
                    style.addAttribute("mso-outline-level", Integer.toString(level) + htmlStyleTerminator);
            }

            // Hyphenation
            if (SprmUtil.hasSprmFlag(sprms, -319, 2048)) {
                if (propertyReader.isCaps(cellRef))
                    style.addAttribute("mso-hyphenate", "none" + htmlStyleTerminator);
                else
                    style.addAttribute("mso-hyphenate", "auto" + htmlStyleTerminator);
            }

            // Sprm -320 carries grid flags. Bits 32 and 16 each map to a separate attribute.
            if (SprmUtil.hasSprmFlag(sprms, -320, 32)) {
                if (propertyReader.isLocked(cellRef))
                    style.addAttribute("layout-grid-mode", "both" + htmlStyleTerminator);
                else
                    style.addAttribute("layout-grid-mode", "char" + htmlStyleTerminator);
            }

            if (SprmUtil.hasSprmFlag(sprms, -320, 16)) {
                if (propertyReader.isWidowControl(cellRef))
                    style.addAttribute("mso-layout-grid-align", "auto" + htmlStyleTerminator);
                else
                    style.addAttribute("mso-layout-grid-align", "none" + htmlStyleTerminator);
            }

            // Punctuation trim
            if (SprmUtil.hasSprmFlag(sprms, -318, 512)) {
                if (propertyReader.isTrack(cellRef))
                    style.addAttribute("punctuation-trim", "leading" + htmlStyleTerminator);
                else
                    style.addAttribute("punctuation-trim", "none" + htmlStyleTerminator);
            }

            // punctuation-wrap is controlled by the same -318 bit 512 as punctuation-trim, so the
            // two attributes are always written together.
            if (SprmUtil.hasSprmFlag(sprms, -318, 512)) {
                if (propertyReader.isEngrave(cellRef))
                    style.addAttribute("punctuation-wrap", "hanging" + htmlStyleTerminator);
                else
                    style.addAttribute("punctuation-wrap", "simple" + htmlStyleTerminator);
            }

            // The pagination flags are reused for text-autospace, so they are reset here to keep
            // the earlier results from leaking in.
            propertyIncluded1 = false;
            propertyIncluded2 = false;
            hasProperty = false;

            if (SprmUtil.hasSprmFlag(sprms, -318, 2048)) {
                hasProperty = true;
                propertyIncluded1 = propertyReader.isStyled(cellRef);
            }
            if (SprmUtil.hasSprmFlag(sprms, -318, 1024)) {
                hasProperty = true;
                propertyIncluded2 = propertyReader.isHalf(cellRef);
            }

            if (hasProperty) {
                if (propertyIncluded1 && propertyIncluded2)
                    style.addAttribute("text-autospace", "ideograph-numeric ideograph-other" + htmlStyleTerminator);
                else if (propertyIncluded1)
                    style.addAttribute("text-autospace", "ideograph-numeric" + htmlStyleTerminator);
                else if (propertyIncluded2)
                    style.addAttribute("text-autospace", "ideograph-other" + htmlStyleTerminator);
                else
                    style.addAttribute("text-autospace", "none" + htmlStyleTerminator);
            }

            if (SprmUtil.hasSprmFlag(sprms, -318, 64)) {
                if (propertyReader.isFilled(cellRef))
                    style.addAttribute("mso-line-break-override", "none" + htmlStyleTerminator);
                else
                    style.addAttribute("mso-line-break-override", "restrictions" + htmlStyleTerminator);
            }

            // Vertical position
            if (baselineAlign)
                style.addAttribute("vertical-align", "baseline" + htmlStyleTerminator);
            else if (SprmUtil.hasSprm(sprms, -317)) {
                // 0 to 3 map to CSS values. Any other value writes only mso-vertical-align-alt
                // auto.
                int valueAux = propertyReader.getWidth(cellRef);
                if (valueAux == 0)
                    style.addAttribute("vertical-align", "top" + htmlStyleTerminator);
                else if (valueAux == 1)
                    style.addAttribute("vertical-align", "middle" + htmlStyleTerminator);
                else if (valueAux == 2)
                    style.addAttribute("vertical-align", "baseline" + htmlStyleTerminator);
                else if (valueAux == 3)
                    style.addAttribute("vertical-align", "bottom" + htmlStyleTerminator);
                else
                    style.addAttribute("mso-vertical-align-alt", "auto" + htmlStyleTerminator);
            }

            // Word break
            if (SprmUtil.hasSprmFlag(sprms, -318, 128)) {
                if (propertyReader.isEmboss(cellRef))
                    style.addAttribute("word-break", "break-all" + htmlStyleTerminator);
                else
                    style.addAttribute("word-break", "normal" + htmlStyleTerminator);
            }

            // Text direction
            if (SprmUtil.hasSprm(sprms, -8)) {
                // A value of 1 means right-to-left. Every other value is written as ltr.
                if (propertyReader.getRowSpan(cellRef) == 1)
                    style.addAttribute("direction", "rtl" + htmlStyleTerminator);
                else
                    style.addAttribute("direction", "ltr" + htmlStyleTerminator);
            }

            // Tabs, borders, shading and frame are written last, after all the paragraph
            // attributes.
            writeTabStops(cellRef, style, htmlStyleTerminator);
            addCellBorders(cellRef, style, htmlStyleTerminator);
            short[] gradient = propertyReader.getGradient(cellRef);
            addShadingSprm(style, gradient, htmlStyleTerminator);
            writeFrameStyle(cellRef, style, false, embeddedFontsCSS, htmlStyleTerminator);
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }
}
