package app.export.html;

import doc.api.text.model.CellRef;
import app.style2.WpDocument;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.IntObjectTable;
import app.attrs.AttributeSet2;
import app.format2.IntList;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.drawing.reader.ObjectLayouter;
import tools.markup.common.DefaultValues;
import tools.markup.common.EncodingConstants;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Hashtable;
import org.milato.tree.DefaultIValue;

/**
 * Builds inline paragraph style declarations (CSS plus mso-* properties) for one paragraph at a
 * time; the fields hold running state carried from one paragraph to the next.
 */
public class FontStyleWriter {
    private WpDocument document;
    private DoorData context;
    private AttrStyleManager propertyReader;
    private Document2 context2;
    protected float lineHeightAdj;
    protected float defaultLineHeight;
    protected float lineSpacing;
    protected boolean wrapText;
    protected CellRef prevCell;
    protected AttributeSet2 byteWriter = new AttributeSet2(DefaultValues.DEFAULT);
    protected IntObjectTable context3;
    protected float defaultFontSize = 10.5f;
    protected boolean horizontalWriting;
    protected int prevGridValue;
    protected int prevColumnSpan;
    protected int prevBorderWidth;
    protected int listLevel;
    protected IntObjectTable buffer = new IntObjectTable(12);
    protected Hashtable attributeMap = new Hashtable();
    protected DefaultIValue attributes = new DefaultIValue();
    protected boolean tableNesting;
    protected CellRef prevCell2;
    protected boolean tabValuesWritten;
    protected int baseFontSize;
    protected Hashtable attributeCache;
    protected Hashtable borderCache;
    protected CellRef lastCell;
    protected int tabStopCount;
    private IntList attrBuffer;
    protected int nestLevel = 0;
    protected TextEditor layout;
    private short[] borderData;
    protected float indentLeft;
    protected float spacingBefore;
    protected CellAttr frame;
    protected boolean hasPageBreak;
    protected boolean instanceBreak;
    protected CharsetEncoder encoder;
    private String baseName;
    protected boolean hasContentImage = true;

    public FontStyleWriter(WpDocument document, AttrStyleManager reader,
                           Document2 context2, DoorData context, String name) {
        this.attrBuffer = new IntList();
        this.nestLevel = -1;
        this.encoder = Charset.forName(EncodingConstants.DEFAULT_CHARSET).newEncoder();
        this.document = document;
        this.propertyReader = reader;
        this.context2 = context2;
        this.context = context;
        this.layout = EditorHelper.getNavigationService().createStyleCommand(document);
        this.baseName = name;
    }

    protected void addParagraphAttributes(CellRef p, DefaultIValue attrs) {
        try {
            // List attributes are written first so that the paragraph properties below come after
            // them in the attribute set.
            writeListAttribute(p, attrs, null, -1L, "");
            if (this.propertyReader.isSpaceBeforeAuto(p)) {
                attrs.addAttribute("mso-margin-top-alt", "auto");
            } else {
                float spaceBefore = this.propertyReader.getSpaceBefore(p);
                // Negative spacing is clamped to zero before it is written; a negative margin-top
                // would overlap the paragraph above.
                if (spaceBefore < 0.0f) {
                    spaceBefore = 0.0f;
                }
                // "gd" values are given in grid lines and converted to points
                if (this.propertyReader.isSpaceBeforeInLines(p)) {
                    // Line-based spacing is written twice, as points for plain CSS readers and as
                    // the raw gd count for round-tripping. For example, 1.5 lines at a 12pt unit
                    // height gives 18.0pt.
                    attrs.addAttribute("margin-top", Float.toString(spaceBefore * getLineUnitHeight()) + "pt");
                    attrs.addAttribute("mso-para-margin-top", Float.toString(spaceBefore) + "gd");
                } else {
                    attrs.addAttribute("margin-top", Float.toString(spaceBefore) + "pt");
                }
            }
            float rightIndent = this.propertyReader.getRightIndent(p);
            // A right indent of exactly zero writes nothing. Negative values are still written
            // because abs() is tested.
            if (Math.abs(rightIndent) > 0.0f) {
                if (this.propertyReader.isRightIndentInChars(p)) {
                    attrs.addAttribute("margin-right", Float.toString(rightIndent * getIndentWidth()) + "pt");
                    attrs.addAttribute("mso-para-margin-right", Float.toString(rightIndent) + "gd");
                } else {
                    attrs.addAttribute("margin-right", Float.toString(rightIndent) + "pt");
                }
            }
            if (this.propertyReader.isSpaceAfterAuto(p)) {
                attrs.addAttribute("mso-margin-bottom-alt", "auto");
            } else {
                // The bottom spacing follows the same rules as the top: clamp to zero, then write
                // both a point form and a gd form when the value is given in lines.
                float spaceAfter = this.propertyReader.getSpaceAfter(p);
                if (spaceAfter < 0.0f) {
                    spaceAfter = 0.0f;
                }
                if (this.propertyReader.isSpaceAfterInLines(p)) {
                    attrs.addAttribute("margin-bottom", Float.toString(spaceAfter * getLineUnitHeight()) + "pt");
                    attrs.addAttribute("mso-para-margin-bottom", Float.toString(spaceAfter) + "gd");
                } else {
                    attrs.addAttribute("margin-bottom", Float.toString(spaceAfter) + "pt");
                }
            }
            boolean leftIndentInChars = this.propertyReader.isLeftIndentInChars(p);
            float leftIndent = this.propertyReader.getLeftIndent(p);
            if (this.propertyReader.isContextualSpacing(p)) {
                attrs.addAttribute("mso-add-space", "auto");
            }
            int alignment = this.propertyReader.getAlignment(p);
            // Alignment codes 0 and anything unknown fall back to left. Codes 3 and 4 both justify
            // and differ only in text-justify.
            if (alignment == 1) {
                attrs.addAttribute("text-align", "center");
            } else if (alignment == 2) {
                attrs.addAttribute("text-align", "right");
            } else if (alignment == 3) {
                attrs.addAttribute("text-align", "justify");
                attrs.addAttribute("text-justify", "inter-ideograph");
            } else if (alignment == 4) {
                attrs.addAttribute("text-align", "justify");
                attrs.addAttribute("text-justify", "distribute-all-lines");
            } else {
                attrs.addAttribute("text-align", "left");
            }
            boolean charIndent = this.propertyReader.isFirstLineIndentInChars(p);
            // The previous paragraph's character-indent flag decides whether the character indent
            // count has to be reset to zero below, so prevCell must already point to the prior
            // paragraph before this call.
            boolean prevCharIndent = this.propertyReader.isFirstLineIndentInChars(this.prevCell);
            int specialIndentType = this.propertyReader.getSpecialIndentType(p);
            float specialIndent = this.propertyReader.getSpecialIndent(p);
            if (specialIndentType == 2) {
                // hanging indent
                float hanging = -specialIndent;
                if (charIndent) {
                    // Character-unit hanging indents use a fixed 5.0pt per character, which
                    // matches the mso-char-indent-size written below; for example, a hanging value
                    // of 2 gives 10.0pt.
                    float indentPoints = hanging * 5.0f;
                    float marginLeft;
                    if (leftIndentInChars) {
                        // The margin is pulled left by the hanging amount so the first line starts
                        // at the stated left indent, while the following lines sit further right.
                        attrs.addAttribute("margin-left", Float.toString(leftIndent * getIndentWidth() - indentPoints) + "pt");
                        attrs.addAttribute("mso-para-margin-left", Float.toString(leftIndent) + "gd");
                        marginLeft = leftIndent * getIndentWidth() - indentPoints;
                    } else {
                        attrs.addAttribute("margin-left", Float.toString(leftIndent - indentPoints) + "pt");
                        marginLeft = leftIndent - indentPoints;
                    }
                    attrs.addAttribute("text-indent", Float.toString(indentPoints) + "pt");
                    // indentLeft only ever moves down here and keeps the leftmost first-line start
                    // seen so far, margin plus text-indent; its starting value sets the upper
                    // bound.
                    this.indentLeft = Math.min(this.indentLeft, marginLeft + indentPoints);
                    attrs.addAttribute("mso-char-indent-count", Float.toString(hanging));
                    attrs.addAttribute("mso-char-indent-size", "5.0pt");
                } else {
                    float marginLeft;
                    if (leftIndentInChars) {
                        attrs.addAttribute("margin-left", Float.toString(leftIndent * getIndentWidth() - hanging) + "pt");
                        attrs.addAttribute("mso-para-margin-left", Float.toString(leftIndent) + "gd");
                        marginLeft = leftIndent * getIndentWidth() - hanging;
                    } else {
                        attrs.addAttribute("margin-left", Float.toString(leftIndent - hanging) + "pt");
                        marginLeft = leftIndent - hanging;
                    }
                    attrs.addAttribute("text-indent", Float.toString(hanging) + "pt");
                    this.indentLeft = Math.min(this.indentLeft, marginLeft + hanging);
                    // A point-based indent that follows a character-based one writes an explicit
                    // zero count and size, so the earlier character indent is not carried over.
                    if (prevCharIndent) {
                        attrs.addAttribute("mso-char-indent-count", "0");
                        attrs.addAttribute("mso-char-indent-size", "0pt");
                    }
                }
            } else {
                float marginLeft;
                if (leftIndentInChars) {
                    attrs.addAttribute("margin-left", Float.toString(leftIndent * getIndentWidth()) + "pt");
                    attrs.addAttribute("mso-para-margin-left", Float.toString(leftIndent) + "gd");
                    marginLeft = leftIndent * getIndentWidth();
                } else {
                    attrs.addAttribute("margin-left", Float.toString(leftIndent) + "pt");
                    marginLeft = leftIndent;
                }
                if (charIndent) {
                    // Character-based first-line indents are also scaled at 5.0pt per character;
                    // for example, 2 characters gives 10.0pt.
                    float indentPoints = specialIndent * 5.0f;
                    attrs.addAttribute("text-indent", Float.toString(indentPoints) + "pt");
                    this.indentLeft = Math.min(this.indentLeft, marginLeft + indentPoints);
                    attrs.addAttribute("mso-char-indent-count", Float.toString(specialIndent));
                    attrs.addAttribute("mso-char-indent-size", "5.0pt");
                } else {
                    attrs.addAttribute("text-indent", Float.toString(specialIndent) + "pt");
                    this.indentLeft = Math.min(this.indentLeft, marginLeft + specialIndent);
                    if (prevCharIndent) {
                        attrs.addAttribute("mso-char-indent-count", "0");
                        attrs.addAttribute("mso-char-indent-size", "0pt");
                    }
                }
            }
            int lineSpacingRule = this.propertyReader.getLineSpacingRule(p);
            // Rule 5 treats getLineSpacing as a multiple and truncates it to a whole percent; for
            // example, 1.15 becomes 114 or 115, depending on float rounding.
            if (lineSpacingRule == 1) {
                attrs.addAttribute("line-height", "150%");
            } else if (lineSpacingRule == 2) {
                attrs.addAttribute("line-height", "200%");
            } else if (lineSpacingRule == 5) {
                attrs.addAttribute("line-height",
                        String.valueOf((int) (this.propertyReader.getLineSpacing(p) * 100.0f)) + "%");
            } else if (lineSpacingRule == 3) {
                float spacing = this.propertyReader.getLineSpacing(p);
                // An at-least height that is smaller than a single line would not change the
                // layout, so it is kept only as an mso-specific alternative rather than as the CSS
                // line-height.
                if (spacing < this.propertyReader.getSingleLineHeight(p)) {
                    attrs.addAttribute("mso-line-height-alt", String.valueOf(spacing) + "pt");
                } else {
                    attrs.addAttribute("line-height", String.valueOf(spacing) + "pt");
                }
            } else if (lineSpacingRule == 4) {
                attrs.addAttribute("line-height", String.valueOf(this.propertyReader.getLineSpacing(p)) + "pt");
                attrs.addAttribute("mso-line-height-rule", "exactly");
            } else {
                attrs.addAttribute("line-height", "normal");
            }
            if (this.propertyReader.isPageBreakBefore(p)) {
                attrs.addAttribute("page-break-before", "always");
            }
            boolean widowControl = this.propertyReader.isWidowControl(p);
            boolean keepTogether = this.propertyReader.isKeepLinesTogether(p);
            boolean noLineNumbers = this.propertyReader.isSuppressLineNumbers(p);
            // The three pagination flags map to exactly one mso-pagination value. When none of
            // them is set, "none" is written explicitly instead of leaving the property out.
            if (widowControl && keepTogether && noLineNumbers) {
                attrs.addAttribute("mso-pagination", "widow-orphan lines-together no-line-numbers");
            } else if (widowControl && keepTogether) {
                attrs.addAttribute("mso-pagination", "widow-orphan lines-together");
            } else if (widowControl && noLineNumbers) {
                attrs.addAttribute("mso-pagination", "widow-orphan no-line-numbers");
            } else if (keepTogether && noLineNumbers) {
                attrs.addAttribute("mso-pagination", "lines-together no-line-numbers");
            } else if (widowControl) {
                attrs.addAttribute("mso-pagination", "widow-orphan");
            } else if (keepTogether) {
                attrs.addAttribute("mso-pagination", "lines-together");
            } else if (noLineNumbers) {
                attrs.addAttribute("mso-pagination", "no-line-numbers");
            } else {
                attrs.addAttribute("mso-pagination", "none");
            }
            if (this.propertyReader.isKeepWithNext(p)) {
                attrs.addAttribute("page-break-after", "avoid");
            }
            int outlineLevel = this.propertyReader.getOutlineLevel(p);
            // Only outline levels 1 through 9 are written. Level 0 and out-of-range values are
            // left out.
            if (outlineLevel > 0 && outlineLevel <= 9) {
                attrs.addAttribute("mso-outline-level", Integer.toString(outlineLevel));
            }
            if (this.propertyReader.isSuppressHyphenation(p)) {
                attrs.addAttribute("mso-hyphenate", "none");
            }
            if (!this.propertyReader.isSnapToGrid(p)) {
                attrs.addAttribute("layout-grid-mode", "char");
            }
            if (!this.propertyReader.isLayoutGridAlign(p)) {
                attrs.addAttribute("mso-layout-grid-align", "none");
            }
            if (this.propertyReader.isCompressPunctuation(p)) {
                attrs.addAttribute("punctuation-trim", "leading");
            }
            if (!this.propertyReader.isHangingPunctuation(p)) {
                attrs.addAttribute("punctuation-wrap", "simple");
            }
            boolean autoSpaceNumeric = this.propertyReader.isAutoSpaceNumeric(p);
            boolean autoSpaceAlpha = this.propertyReader.isAutoSpaceAlpha(p);
            // text-autospace is written only when at least one kind of auto-spacing is turned off.
            // When both are on, nothing is written.
            if (!autoSpaceNumeric && !autoSpaceAlpha) {
                attrs.addAttribute("text-autospace", "none");
            } else if (!autoSpaceAlpha) {
                attrs.addAttribute("text-autospace", "ideograph-numeric");
            } else if (!autoSpaceNumeric) {
                attrs.addAttribute("text-autospace", "ideograph-other");
            }
            if (!this.propertyReader.isKinsoku(p)) {
                attrs.addAttribute("mso-line-break-override", "restrictions");
            }
            int fontAlignment = this.propertyReader.getFontAlignment(p);
            // Font alignment codes outside 0 to 3 write no vertical-align.
            if (fontAlignment == 0) {
                attrs.addAttribute("vertical-align", "top");
            } else if (fontAlignment == 1) {
                attrs.addAttribute("vertical-align", "middle");
            } else if (fontAlignment == 2) {
                attrs.addAttribute("vertical-align", "baseline");
            } else if (fontAlignment == 3) {
                attrs.addAttribute("vertical-align", "bottom");
            }
            if (this.propertyReader.isBreakAllowedInWord(p)) {
                attrs.addAttribute("word-break", "break-all");
            }
            if (this.propertyReader.getDirection(p) == 1) {
                attrs.addAttribute("direction", "rtl");
            }
            // Tab stops, borders, shading and frame style are appended last, after all the
            // paragraph-level declarations.
            writeTabStops(p, attrs, "");
            addCellBorders(p, attrs, "");
            addShadingSprm(attrs, this.propertyReader.getShading(p), "");
            writeFrameStyle(p, attrs, true, false, "");
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }
}
