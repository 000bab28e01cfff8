package app.export.html;

import app.doc.model.CellRef;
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
import org.milato.Element;
import app.style2.SprmUtil;
import app.office.color.BitFlags;
import app.fileio.support.DocUtil;
import app.doc.field.FormatUtils;
import emo.system.AppContext2;
import java.awt.Color;
import java.io.UnsupportedEncodingException;
import app.doc.model.TextRun;
import app.chart.style2.NumberingStyle;
import app.document.format.DocumentConstants;
import app.format2.CellStyle2;
import java.awt.Image;
import java.io.File;
import org.milato.tree.CompoundAttribute;
import app.list.format.ListNumbering;
import app.text.run.FillStyle;
import app.text.layout3.LayoutElement;
import app.text.layout3.TextObject;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;
import emo.doors.IntObjectMap;
import app.border2.CursorFinder;
import app.text.layout3.LayoutUtils;

/**
 * Builds inline paragraph style declarations (CSS plus mso-* properties) for one paragraph at a
 * time; the fields hold running state carried from one paragraph to the next.
 */
public class FontStyleWriter {
    /**
     * Shared by addFontAttributes and replaceFontAttributes as the context for every SprmUtil
     * attribute lookup and getAttributeIds call.
     */
    private
	WpDocument document;
    private DoorData context;
    /**
	 * Reader used to get the style info from the document.
	 */
	private AttrStyleManager propertyReader;
    /**
	 * Passed to DocUtil.findFont when a face name is first cached, so font lookups resolve against
	 * this document.
	 */
	private
	Document2 context2;
    protected float lineHeightAdj;
    protected float defaultLineHeight;
    protected float lineSpacing;
    protected boolean wrapText;
    protected CellRef prevCell;
    protected AttributeSet2 byteWriter = new AttributeSet2(DefaultValues.DEFAULT);
    protected IntObjectMap context3;
    /**缺省字号*/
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
    /** 列表编号到其格式编号列表的映射 */
    protected Hashtable attributeCache;
    protected Hashtable borderCache;
    protected CellRef lastCell;
    protected int tabStopCount;
    private IntList attrBuffer = new IntList();
    protected int nestLevel = 0;
    protected TextEditor layout;
    private short[] borderData;
    protected float indentLeft;
    protected float spacingBefore;
    protected CellAttr frame;
    protected boolean hasPageBreak;
    protected boolean instanceBreak;
    protected CharsetEncoder encoder = Charset.forName(EncodingConstants.DEFAULT_ENCODING).newEncoder();
    private String baseName;
    protected boolean hasContentImage = true;
    protected float fontScale;
    protected float baseHeight;
    protected CellRef baseRange;
    protected boolean baselineAlign;
    protected int borderIndex;
    protected float minTextIndent;
    protected boolean emitStyles = true;
  protected int depth;
  protected CellRef baseCell;
  protected boolean autoColor;
    private AttrStyleManager byteReader;
    protected CellRef baseProps;
	/**
	 * Face name to the result of DocUtil.findFont. Each name is looked up only once, however many
	 * runs use it.
	 */
	protected
	Hashtable fontFaceMap = new Hashtable();
   protected boolean hidden;
   protected boolean fullStyle;
   protected int counter;
   protected int lastCombineKey = -1;
   protected boolean inTable;
	/** Numbering format code of footnotes */
	protected int count;
	/** Start number of endnote numbering */
	protected int endnoteStart;
	/** Numbering format code of endnotes */
	protected int endnoteFormat;
    protected CellRef currentRef;
    protected boolean active;
    protected boolean pending;
    protected int index;
    protected Hashtable primaryTable;
    protected Hashtable secondaryTable;
    protected CellRef lastRef;
    protected float marginTop;
    protected boolean flagSet;
    /** 图片原路径到导出路径的映射 */
    protected Hashtable picturePaths;
    protected float borderSpacing;
   protected float secondaryScale;
   protected CellRef currentRange;
   protected IntObjectTable objectTable;
   protected boolean enabled = true;
    private AttrStyleManager styleManager;
    protected float lineHeight;
    private DoorData doorData;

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
                if (this.propertyReader.isSpaceBeforeRelative(p)) {
                    // Line-based spacing is written twice, as points for plain CSS readers and as
                    // the raw gd count for round-tripping. For example, 1.5 lines at a 12pt unit
                    // height gives 18.0pt.
                    attrs.addAttribute("margin-top", Float.toString(spaceBefore * getDefaultFontSize()) + "pt");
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
                if (this.propertyReader.isSpaceAfterRelative(p)) {
                    attrs.addAttribute("margin-bottom", Float.toString(spaceAfter * getDefaultFontSize()) + "pt");
                    attrs.addAttribute("mso-para-margin-bottom", Float.toString(spaceAfter) + "gd");
                } else {
                    attrs.addAttribute("margin-bottom", Float.toString(spaceAfter) + "pt");
                }
            }
            boolean leftIndentInChars = this.propertyReader.hasFlagBit(p);
            float leftIndent = this.propertyReader.getMeasure(p);
            if (this.propertyReader.isContextualSpacing(p)) {
                attrs.addAttribute("mso-add-space", "auto");
            }
            int alignment = this.propertyReader.getFormatId(p);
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
            boolean charIndent = this.propertyReader.isIndentFlagged(p);
            // The previous paragraph's character-indent flag decides whether the character indent
            // count has to be reset to zero below, so prevCell must already point to the prior
            // paragraph before this call.
            boolean prevCharIndent = this.propertyReader.isIndentFlagged(this.prevCell);
            int specialIndentType = this.propertyReader.getSpecialIndentType(p);
            float specialIndent = this.propertyReader.getIndentAmount(p);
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
            boolean noLineNumbers = this.propertyReader.isLineNumbersSuppressed(p);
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
            if (this.propertyReader.isHyphenationSuppressed(p)) {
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
            if (!this.propertyReader.isOverflowPunctuation(p)) {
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
            addShadingSprm(attrs, this.propertyReader.getQuaternaryArray(p), "");
            writeFrameStyle(p, attrs, true, false, "");
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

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
            if (SprmUtil.contains(sprms, -324)) {
                // An automatic top margin replaces the numeric one. mso-margin-top-alt is written
                // and no margin-top is written.
                if (SprmUtil.contains(sprms, -309) && propertyReader.isSpaceBeforeAuto(cellRef)) {
                    style.addAttribute("mso-margin-top-alt", "auto" + htmlStyleTerminator);
                } else {
                    auxFloat = propertyReader.getSpaceBefore(cellRef);
                    // Negative spacing is clamped to zero, so margin-top is never negative.
                    if (auxFloat < 0)
                        auxFloat = 0;

                    // Spacing in grid units gives two attributes: points for CSS (value times the
                    // default font size) and the raw grid count as gd. For example, 1.5 units with
                    // a 12pt default gives "18.0pt" and "1.5gd".
                    if (propertyReader.isSpaceBeforeRelative(cellRef)) {
                        // Convert from grid units to points
                        style.addAttribute("margin-top", Float.toString(auxFloat * getDefaultFontSize()) + "pt" + htmlStyleTerminator);
                        style.addAttribute("mso-para-margin-top", Float.toString(auxFloat) + "gd" + htmlStyleTerminator);

                    } else {
                        style.addAttribute("margin-top", Float.toString(auxFloat) + "pt" + htmlStyleTerminator);
                    }
                }
            }

            // Right indentation
            if (SprmUtil.contains(sprms, -326)) {
                // When flagged, the right margin is in units and is scaled by the indent width;
                // otherwise it is already in points.
                auxFloat = propertyReader.getRightIndent(cellRef);
                if (propertyReader.isRightIndentInChars(cellRef)) {
                    style.addAttribute("margin-right", Float.toString(auxFloat * getIndentWidth()) + "pt" + htmlStyleTerminator);
                    style.addAttribute("mso-para-margin-right", Float.toString(auxFloat) + "gd" + htmlStyleTerminator);
                } else
                    style.addAttribute("margin-right", Float.toString(auxFloat) + "pt" + htmlStyleTerminator);
            }

            // Bottom space
            if (SprmUtil.contains(sprms, -323)) {
                // Mirrors the top-space logic: an automatic bottom margin replaces the numeric
                // one.
                if (SprmUtil.contains(sprms, -308) && propertyReader.isSpaceAfterAuto(cellRef)) {
                    style.addAttribute("mso-margin-bottom-alt", "auto" + htmlStyleTerminator);
                } else {
                    // Clamped like top space, so margin-bottom is never negative.
                    auxFloat = propertyReader.getSpaceAfter(cellRef);
                    if (auxFloat < 0)
                        auxFloat = 0;

                    if (propertyReader.isSpaceAfterRelative(cellRef)) {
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
            if (SprmUtil.contains(sprms, -327)) {
                hasLeftIndentation = true;
                isLeftIndentationUnits = propertyReader.hasFlagBit(cellRef);
                leftIndentation = propertyReader.getMeasure(cellRef);
            }

            // Align
            if (SprmUtil.contains(sprms, -329)) {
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
            if (SprmUtil.contains(sprms, -325)) {
                boolean negativeIndentation = propertyReader.isHidden(cellRef);
                int firstLineDirection = propertyReader.getDirection(cellRef);
                auxFloat = propertyReader.getIndentAmount(cellRef);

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
                    float firstLineIndentToAdd = propertyReader.getIndentAmount(cellRef);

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
                float firstLineIndentToAdd = propertyReader.getIndentAmount(cellRef);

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
            if (SprmUtil.contains(sprms, -322) || SprmUtil.contains(sprms, -321)) {
                // 0, 1 and 2 are fixed multiples. 5 is a ratio written as a whole percent,
                // truncated, so 1.15 gives "115%". 3 is a point minimum. 4 is exact points. Other
                // values write nothing.
                int lineSpaceType = propertyReader.getLineSpacingRule(cellRef);
                if (lineSpaceType == 0)
                    style.addAttribute("line-height", "normal" + htmlStyleTerminator);
                else if (lineSpaceType == 1)
                    style.addAttribute("line-height", "150%" + htmlStyleTerminator);
                else if (lineSpaceType == 2)
                    style.addAttribute("line-height", "200%" + htmlStyleTerminator);
                else if (lineSpaceType == 5) {
                    style.addAttribute("line-height", Integer.toString((int) (propertyReader.getLineSpacing(cellRef) * 100.0F))
                            + "%" + htmlStyleTerminator);
                } else if (lineSpaceType == 3) {
                    float value = propertyReader.getLineSpacing(cellRef);
                    // A minimum below fontScale would squeeze lines in CSS. It goes only into the
                    // mso-line-height-alt hint and no line-height is written.
                    if (value < fontScale) {
                        style.addAttribute("mso-line-height-alt", Float.toString(value) + "pt" + htmlStyleTerminator);
                    } else {
                        style.addAttribute("line-height", Float.toString(value) + "pt" + htmlStyleTerminator);
                    }
                } else if (lineSpaceType == 4) {
                    style.addAttribute("line-height", Float.toString(propertyReader.getLineSpacing(cellRef)) + "pt" + htmlStyleTerminator);
                    style.addAttribute("mso-line-height-rule", "exactly" + htmlStyleTerminator);
                }
            }

            // Write page-break-before property
            if (SprmUtil.hasFlag(sprms, -319, 512)) {
                if (propertyReader.isPageBreakBefore(cellRef))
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

            if (SprmUtil.hasFlag(sprms, -319, 64)) {
                hasProperty = true;
                propertyIncluded1 = propertyReader.isWidowControl(cellRef);
            }
            if (SprmUtil.hasFlag(sprms, -319, 128)) {
                hasProperty = true;
                propertyIncluded2 = propertyReader.isKeepLinesTogether(cellRef);
            }
            if (SprmUtil.hasFlag(sprms, -319, 1024)) {
                hasProperty = true;
                propertyIncluded3 = propertyReader.isLineNumbersSuppressed(cellRef);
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
            if (SprmUtil.hasFlag(sprms, -319, 256)) {
                if (propertyReader.isKeepWithNext(cellRef))
                    style.addAttribute("page-break-after", "avoid" + htmlStyleTerminator);
                else
                    style.addAttribute("page-break-after", "auto" + htmlStyleTerminator);
            }

            // Write outline information
            if (SprmUtil.contains(sprms, -328)) {
                int level = propertyReader.getBorderStyleRef(cellRef);
                if (level == 0)
                    style.addAttribute("mso-outline-level", "body-text" + htmlStyleTerminator);
                else
                    style.addAttribute("mso-outline-level", Integer.toString(level) + htmlStyleTerminator);
            }

            // Hyphenation
            if (SprmUtil.hasFlag(sprms, -319, 2048)) {
                if (propertyReader.isHyphenationSuppressed(cellRef))
                    style.addAttribute("mso-hyphenate", "none" + htmlStyleTerminator);
                else
                    style.addAttribute("mso-hyphenate", "auto" + htmlStyleTerminator);
            }

            // Sprm -320 carries grid flags. Bits 32 and 16 each map to a separate attribute.
            if (SprmUtil.hasFlag(sprms, -320, 32)) {
                if (propertyReader.isSnapToGrid(cellRef))
                    style.addAttribute("layout-grid-mode", "both" + htmlStyleTerminator);
                else
                    style.addAttribute("layout-grid-mode", "char" + htmlStyleTerminator);
            }

            if (SprmUtil.hasFlag(sprms, -320, 16)) {
                if (propertyReader.isWidowControl(cellRef))
                    style.addAttribute("mso-layout-grid-align", "auto" + htmlStyleTerminator);
                else
                    style.addAttribute("mso-layout-grid-align", "none" + htmlStyleTerminator);
            }

            // Punctuation trim
            if (SprmUtil.hasFlag(sprms, -318, 512)) {
                if (propertyReader.isTrack(cellRef))
                    style.addAttribute("punctuation-trim", "leading" + htmlStyleTerminator);
                else
                    style.addAttribute("punctuation-trim", "none" + htmlStyleTerminator);
            }

            // punctuation-wrap is controlled by the same -318 bit 512 as punctuation-trim, so the
            // two attributes are always written together.
            if (SprmUtil.hasFlag(sprms, -318, 512)) {
                if (propertyReader.isOverflowPunctuation(cellRef))
                    style.addAttribute("punctuation-wrap", "hanging" + htmlStyleTerminator);
                else
                    style.addAttribute("punctuation-wrap", "simple" + htmlStyleTerminator);
            }

            // The pagination flags are reused for text-autospace, so they are reset here to keep
            // the earlier results from leaking in.
            propertyIncluded1 = false;
            propertyIncluded2 = false;
            hasProperty = false;

            if (SprmUtil.hasFlag(sprms, -318, 2048)) {
                hasProperty = true;
                propertyIncluded1 = propertyReader.isStyled(cellRef);
            }
            if (SprmUtil.hasFlag(sprms, -318, 1024)) {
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

            if (SprmUtil.hasFlag(sprms, -318, 64)) {
                if (propertyReader.isKinsoku(cellRef))
                    style.addAttribute("mso-line-break-override", "none" + htmlStyleTerminator);
                else
                    style.addAttribute("mso-line-break-override", "restrictions" + htmlStyleTerminator);
            }

            // Vertical position
            if (baselineAlign)
                style.addAttribute("vertical-align", "baseline" + htmlStyleTerminator);
            else if (SprmUtil.contains(sprms, -317)) {
                // 0 to 3 map to CSS values. Any other value writes only mso-vertical-align-alt
                // auto.
                int valueAux = propertyReader.getFontAlignment(cellRef);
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
            if (SprmUtil.hasFlag(sprms, -318, 128)) {
                if (propertyReader.isEmboss(cellRef))
                    style.addAttribute("word-break", "break-all" + htmlStyleTerminator);
                else
                    style.addAttribute("word-break", "normal" + htmlStyleTerminator);
            }

            // Text direction
            if (SprmUtil.contains(sprms, -8)) {
                // A value of 1 means right-to-left. Every other value is written as ltr.
                if (propertyReader.getDirection(cellRef) == 1)
                    style.addAttribute("direction", "rtl" + htmlStyleTerminator);
                else
                    style.addAttribute("direction", "ltr" + htmlStyleTerminator);
            }

            // Tabs, borders, shading and frame are written last, after all the paragraph
            // attributes.
            writeTabStops(cellRef, style, htmlStyleTerminator);
            addCellBorders(cellRef, style, htmlStyleTerminator);
            short[] gradient = propertyReader.getQuaternaryArray(cellRef);
            addShadingSprm(style, gradient, htmlStyleTerminator);
            writeFrameStyle(cellRef, style, false, embeddedFontsCSS, htmlStyleTerminator);
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

  private void writeFrameStyle(CellRef paramCellRef, DefaultIValue paramDefaultIValue, boolean paramBoolean1, boolean paramBoolean2, String paramString)
  {
    // A frame is written in two cases: when not in the second mode and the cell carries sprm 32654
    // itself, or when in the second mode with autoColor off and a frame field set. Otherwise it
    // falls through to the placeholder frame of baseRange below.
    if (((!paramBoolean2) && (SprmUtil.contains(paramCellRef.getOwnSprms(), 32654))) || ((paramBoolean2) && (!this.autoColor) && (this.frame != null)))
    {
      // The frame field wins over the cell's own attributes, so in the first case a set frame is
      // used even though the cell's sprm triggered the branch.
      CellAttr localCellAttr = this.frame != null ? this.frame : this.propertyReader.getCellAttr(paramCellRef);
      // A null attribute object writes nothing at all, not even the mso-element marker.
      if (localCellAttr != null)
      {
        paramDefaultIValue.addAttribute("mso-element", "frame" + paramString);
        // Width rule 0 means no fixed width and is written as 0pt; any other rule writes the
        // stored width.
        if (localCellAttr.getWidthRule() == 0)
          paramDefaultIValue.addAttribute("mso-element-frame-width", "0pt" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-element-frame-width", localCellAttr.getWidth() + "pt" + paramString);
        // Height rule 0 writes 0pt, 1 writes the height alone, and any other rule writes the
        // height and adds mso-height-rule exactly.
        int i = localCellAttr.getHeightRule();
        if (i == 0)
          paramDefaultIValue.addAttribute("mso-element-frame-height", "0pt" + paramString);
        else if (i == 1)
          paramDefaultIValue.addAttribute("mso-element-frame-height", localCellAttr.getHeight() + "pt" + paramString);
        else
        {
          paramDefaultIValue.addAttribute("mso-element-frame-height", localCellAttr.getHeight() + "pt" + paramString);
          paramDefaultIValue.addAttribute("mso-height-rule", "exactly" + paramString);
        }
        paramDefaultIValue.addAttribute("mso-element-frame-hspace", localCellAttr.getHorizontalSpace() + "pt" + paramString);
        paramDefaultIValue.addAttribute("mso-element-frame-vspace", localCellAttr.getVerticalSpace() + "pt" + paramString);
        if (localCellAttr.getWrapMode() == 0)
          paramDefaultIValue.addAttribute("mso-element-wrap", "no-wrap-beside" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-element-wrap", "around" + paramString);
        // Anchors fall back to the last keyword for any value outside 0 and 1, so unknown codes
        // become paragraph or column rather than being skipped.
        int j = localCellAttr.getVerticalAnchor();
        if (j == 0)
          paramDefaultIValue.addAttribute("mso-element-anchor-vertical", "margin" + paramString);
        else if (j == 1)
          paramDefaultIValue.addAttribute("mso-element-anchor-vertical", "page" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-element-anchor-vertical", "paragraph" + paramString);
        int k = localCellAttr.getHorizontalAnchor();
        if (k == 0)
          paramDefaultIValue.addAttribute("mso-element-anchor-horizontal", "margin" + paramString);
        else if (k == 1)
          paramDefaultIValue.addAttribute("mso-element-anchor-horizontal", "page" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-element-anchor-horizontal", "column" + paramString);
        // Values near Integer.MAX_VALUE are keyword positions, the rest are offsets
        int m = localCellAttr.getHorPosition();
        // A left value of 2147483646 down to 2147483642 is a keyword position; any other value is
        // an offset in hundredths of a point, rounded by adding 5 before dividing, so 1234 becomes
        // 12.39pt.
        if (m == 2147483646)
          paramDefaultIValue.addAttribute("mso-element-left", "left" + paramString);
        else if (m == 2147483645)
          paramDefaultIValue.addAttribute("mso-element-left", "right" + paramString);
        else if (m == 2147483644)
          paramDefaultIValue.addAttribute("mso-element-left", "center" + paramString);
        else if (m == 2147483643)
          paramDefaultIValue.addAttribute("mso-element-left", "inside" + paramString);
        else if (m == 2147483642)
          paramDefaultIValue.addAttribute("mso-element-left", "outside" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-element-left", (m + 5) / 100.0F + "pt" + paramString);
        int n = localCellAttr.getVerPosition();
        // Top uses the same keyword range as left, mapped to vertical words; offsets are again
        // hundredths of a point with the same rounding, so 250 becomes 2.55pt.
        if (n == 2147483646)
          paramDefaultIValue.addAttribute("mso-element-top", "top" + paramString);
        else if (n == 2147483645)
          paramDefaultIValue.addAttribute("mso-element-top", "bottom" + paramString);
        else if (n == 2147483644)
          paramDefaultIValue.addAttribute("mso-element-top", "middle" + paramString);
        else if (n == 2147483643)
          paramDefaultIValue.addAttribute("mso-element-top", "inside" + paramString);
        else if (n == 2147483642)
          paramDefaultIValue.addAttribute("mso-element-top", "outside" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-element-top", (n + 5) / 100.0F + "pt" + paramString);
        if (localCellAttr.isAnchorLocked())
          paramDefaultIValue.addAttribute("mso-element-anchor-lock", "locked" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-element-anchor-lock", "auto" + paramString);
        // Text direction is written only when the first flag is false; depth codes not listed here
        // add no attribute.
        if (!paramBoolean1)
        {
          int i1 = this.propertyReader.getWritingMode(paramCellRef);
          if (i1 == 2)
            paramDefaultIValue.addAttribute("mso-rotate", "90" + paramString);
          else if (i1 == 1)
            paramDefaultIValue.addAttribute("layout-flow", "vertical-ideographic" + paramString);
          else if (i1 == 3)
            paramDefaultIValue.addAttribute("mso-rotate", "-90" + paramString);
          else if (i1 == 4)
            paramDefaultIValue.addAttribute("layout-flow", "horizontal-ideographic" + paramString);
          else if (i1 == 7)
            paramDefaultIValue.addAttribute("layout-flow", "vertical" + paramString);
        }
      }
    }
    else if ((SprmUtil.contains(this.baseRange.getOwnSprms(), 32654)) && (this.propertyReader.getCellAttr(this.baseRange) != null))
    {
      // This placeholder frame is written only when baseRange has sprm 32654 and its frame
      // attributes exist; all positions are fixed defaults.
      paramDefaultIValue.addAttribute("mso-element", "frame" + paramString);
      paramDefaultIValue.addAttribute("mso-element-frame-width", "0pt" + paramString);
      paramDefaultIValue.addAttribute("mso-element-frame-height", "0pt" + paramString);
      paramDefaultIValue.addAttribute("mso-element-wrap", "auto" + paramString);
      paramDefaultIValue.addAttribute("mso-element-anchor-vertical", "margin" + paramString);
      paramDefaultIValue.addAttribute("mso-element-anchor-horizontal", "column" + paramString);
      paramDefaultIValue.addAttribute("mso-element-left", "left" + paramString);
      paramDefaultIValue.addAttribute("mso-element-top", "0pt" + paramString);
    }
  }

  /**
   * Builds the paragraph style attributes for one cell. Every value gets the suffix paramString
   * appended, except vertical-align baseline when baselineAlign is set. Any exception is logged
   * and stops the rest of the attributes, so attributes added before the failure remain.
   */
  protected void writeParagraphStyle(CellRef paramCellRef, DefaultIValue paramDefaultIValue, Element paramElement, long paramLong, String paramString)
  {
    try
    {
      // List attributes are written first so their entries come before the margins in the
      // attribute set.
      writeListAttribute(paramCellRef, paramDefaultIValue, paramElement, paramLong, paramString);
      short[] arrayOfShort = paramCellRef.getRawAttributes(this.document);
      float f5;
      String str1;
      float f3;
      // When the top spacing is auto, the numeric margin-top is not written at all.
      if (this.propertyReader.isSpaceBeforeAuto(paramCellRef))
        paramDefaultIValue.addAttribute("mso-margin-top-alt", "auto" + paramString);
      else
      {
        f5 = this.propertyReader.getSpaceBefore(paramCellRef);
        // Negative spacing is clamped to zero before both the pt and the gd values are built.
        if (f5 < 0.0F)
          f5 = 0.0F;
        str1 = Float.toString(f5);
        if (this.propertyReader.isSpaceBeforeRelative(paramCellRef))
        {
          // In auto-spacing mode the value counts lines of 12pt, so 1.5 gives margin-top 18.0pt
          // alongside mso-para-margin-top 1.5gd.
          f3 = f5 * 12.0F;
          paramDefaultIValue.addAttribute("margin-top", Float.toString(f3) + "pt" + paramString);
          paramDefaultIValue.addAttribute("mso-para-margin-top", str1 + "gd" + paramString);
        }
        else
        {
          paramDefaultIValue.addAttribute("margin-top", str1 + "pt" + paramString);
        }
      }
      float f2 = this.propertyReader.getRightIndent(paramCellRef);
      str1 = Float.toString(f2);
      if (this.propertyReader.isRightIndentInChars(paramCellRef))
      {
        // A flagged right margin is in character units scaled by the indent width; the raw value
        // is kept as the gd form.
        f3 = f2 * getIndentWidth();
        paramDefaultIValue.addAttribute("margin-right", Float.toString(f3) + "pt" + paramString);
        paramDefaultIValue.addAttribute("mso-para-margin-right", str1 + "gd" + paramString);
      }
      else
      {
        paramDefaultIValue.addAttribute("margin-right", str1 + "pt" + paramString);
      }
      if (this.propertyReader.isSpaceAfterAuto(paramCellRef))
        paramDefaultIValue.addAttribute("mso-margin-bottom-alt", "auto" + paramString);
      else
      {
        float f6 = this.propertyReader.getSpaceAfter(paramCellRef);
        if (f6 < 0.0F)
          f6 = 0.0F;
        String str5 = Float.toString(f6);
        // The bottom margin follows the same rules as the top: clamped at zero, and 12pt per unit
        // in the line form, so 2.0 gives 24.0pt.
        if (this.propertyReader.isSpaceAfterRelative(paramCellRef))
        {
          float f7 = f6 * 12.0F;
          paramDefaultIValue.addAttribute("margin-bottom", Float.toString(f7) + "pt" + paramString);
          paramDefaultIValue.addAttribute("mso-para-margin-bottom", str5 + "gd" + paramString);
        }
        else
        {
          paramDefaultIValue.addAttribute("margin-bottom", str5 + "pt" + paramString);
        }
      }
      boolean bool3 = this.propertyReader.hasFlagBit(paramCellRef);
      float f1 = this.propertyReader.getMeasure(paramCellRef);
      boolean bool1 = this.propertyReader.isHidden(paramCellRef);
      int k = this.propertyReader.getDirection(paramCellRef);
      float f4 = this.propertyReader.getIndentAmount(paramCellRef);
      // Direction 2 negates the absolute indent and subtracts it from the left margin, so a
      // hanging indent moves the start left: with f1 = 36 and f4 = 18 this writes margin-left
      // 54.0pt and text-indent -18.0pt.
      if (k == 2)
      {
        f4 = -f4;
        if (bool1)
        {
          // In character mode the indent is a character count, so it is scaled by the content
          // width before it is used as points.
          float f10 = f4 * getContentWidth();
          if (bool3)
          {
            paramDefaultIValue.addAttribute("margin-left", Float.toString(f1 * getIndentWidth() - f10) + "pt" + paramString);
            paramDefaultIValue.addAttribute("mso-para-margin-left", Float.toString(f1) + "gd" + paramString);
          }
          else
          {
            paramDefaultIValue.addAttribute("margin-left", Float.toString(f1 - f10) + "pt" + paramString);
          }
          paramDefaultIValue.addAttribute("text-indent", Float.toString(f10) + "pt" + paramString);
          float f11 = f4;
          paramDefaultIValue.addAttribute("mso-char-indent-count", Float.toString(f11) + paramString);
          paramDefaultIValue.addAttribute("mso-char-indent-size", Float.toString(this.fontScale) + paramString);
        }
        else
        {
          if (bool3)
          {
            paramDefaultIValue.addAttribute("margin-left", Float.toString(f1 * getIndentWidth() - f4) + "pt" + paramString);
            paramDefaultIValue.addAttribute("mso-para-margin-left", Float.toString(f1) + "gd" + paramString);
          }
          else
          {
            paramDefaultIValue.addAttribute("margin-left", Float.toString(f1 - f4) + "pt" + paramString);
          }
          paramDefaultIValue.addAttribute("text-indent", Float.toString(f4) + "pt" + paramString);
          // When baseRange is in character mode but this cell is not, the character indent is
          // reset to zero so that the base value is not inherited.
          if (this.propertyReader.isHidden(this.baseRange))
          {
            paramDefaultIValue.addAttribute("mso-char-indent-count", "0" + paramString);
            paramDefaultIValue.addAttribute("mso-char-indent-size", "0pt" + paramString);
          }
        }
      }
      else
      {
        if (bool3)
        {
          paramDefaultIValue.addAttribute("margin-left", Float.toString(f1 * getIndentWidth()) + "pt" + paramString);
          paramDefaultIValue.addAttribute("mso-para-margin-left", Float.toString(f1) + "gd" + paramString);
        }
        else
        {
          paramDefaultIValue.addAttribute("margin-left", Float.toString(f1) + "pt" + paramString);
        }
        if (bool1)
        {
          float f9 = f4 * getContentWidth();
          paramDefaultIValue.addAttribute("text-indent", Float.toString(f9) + "pt" + paramString);
          paramDefaultIValue.addAttribute("mso-char-indent-count", Float.toString(f4) + paramString);
          paramDefaultIValue.addAttribute("mso-char-indent-size", Float.toString(this.fontScale) + paramString);
        }
        else
        {
          paramDefaultIValue.addAttribute("text-indent", Float.toString(f4) + "pt" + paramString);
          if (this.propertyReader.isHidden(this.baseRange))
          {
            paramDefaultIValue.addAttribute("mso-char-indent-count", "0" + paramString);
            paramDefaultIValue.addAttribute("mso-char-indent-size", "0pt" + paramString);
          }
        }
      }
      // Each property below is written only when its sprm, or its bit inside a sprm, is present,
      // so values that are only inherited are not repeated.
      if (SprmUtil.contains(arrayOfShort, -329))
      {
        int j = this.propertyReader.getFormatId(paramCellRef);
        if (j == 1)
          paramDefaultIValue.addAttribute("text-align", "center" + paramString);
        else if (j == 2)
          paramDefaultIValue.addAttribute("text-align", "right" + paramString);
        else if (j == 3)
        {
          paramDefaultIValue.addAttribute("text-align", "justify" + paramString);
          paramDefaultIValue.addAttribute("text-justify", "inter-ideograph" + paramString);
        }
        else if (j == 4)
        {
          paramDefaultIValue.addAttribute("text-align", "justify" + paramString);
          paramDefaultIValue.addAttribute("text-justify", "distribute-all-lines" + paramString);
        }
        else
        {
          paramDefaultIValue.addAttribute("text-align", "left" + paramString);
        }
      }
      float f8;
      if ((SprmUtil.contains(arrayOfShort, -322)) || (SprmUtil.contains(arrayOfShort, -321)))
      {
        int m = this.propertyReader.getLineSpacingRule(paramCellRef);
        if (m == 0)
          paramDefaultIValue.addAttribute("line-height", "normal" + paramString);
        else if (m == 1)
          paramDefaultIValue.addAttribute("line-height", "150%" + paramString);
        else if (m == 2)
          paramDefaultIValue.addAttribute("line-height", "200%" + paramString);
        else if (m == 5)
        {
          // f2 is reused here for the line ratio; the right-margin value it held has already been
          // written.
          f2 = this.propertyReader.getLineSpacing(paramCellRef);
          f8 = f2 * 100.0F;
          // The multiple is truncated to a whole percent, so 1.15 gives 114% or 115% depending on
          // float rounding.
          paramDefaultIValue.addAttribute("line-height", (int)f8 + "%" + paramString);
        }
        else if (m == 3)
        {
          f2 = this.propertyReader.getLineSpacing(paramCellRef);
          // A fixed at-least height smaller than fontScale goes into mso-line-height-alt instead,
          // so line-height is not made smaller than the font.
          if (f2 < this.fontScale)
            paramDefaultIValue.addAttribute("mso-line-height-alt", Float.toString(f2) + "pt" + paramString);
          else
            paramDefaultIValue.addAttribute("line-height", Float.toString(f2) + "pt" + paramString);
        }
        else if (m == 4)
        {
          paramDefaultIValue.addAttribute("line-height", Float.toString(this.propertyReader.getLineSpacing(paramCellRef)) + "pt" + paramString);
          paramDefaultIValue.addAttribute("mso-line-height-rule", "exactly" + paramString);
        }
      }
      if (SprmUtil.hasFlag(arrayOfShort, -319, 512))
      {
        bool1 = this.propertyReader.isPageBreakBefore(paramCellRef);
        if (bool1)
          paramDefaultIValue.addAttribute("page-break-before", "always" + paramString);
        else
          paramDefaultIValue.addAttribute("page-break-before", "auto" + paramString);
      }
      boolean bool2 = false;
      boolean bool10 = false;
      boolean bool4 = false;
      boolean bool5 = false;
      // The three pagination bits share one sprm, and any one of them present causes
      // mso-pagination to be written. If all of the present flags are false, the value is none.
      if (SprmUtil.hasFlag(arrayOfShort, -319, 64))
      {
        bool2 = true;
        bool10 = this.propertyReader.isWidowControl(paramCellRef);
      }
      if (SprmUtil.hasFlag(arrayOfShort, -319, 128))
      {
        bool2 = true;
        bool4 = this.propertyReader.isKeepLinesTogether(paramCellRef);
      }
      if (SprmUtil.hasFlag(arrayOfShort, -319, 1024))
      {
        bool2 = true;
        bool5 = this.propertyReader.isLineNumbersSuppressed(paramCellRef);
      }
      if (bool2)
      {
        String str2;
        if ((bool10) && (bool4) && (bool5))
          str2 = "widow-orphan lines-together no-line-numbers" + paramString;
        else
          if ((bool10) && (bool4))
            str2 = "widow-orphan lines-together" + paramString;
          else
            if ((bool10) && (bool5))
              str2 = "widow-orphan no-line-numbers" + paramString;
            else
              if ((bool4) && (bool5))
                str2 = "lines-together no-line-numbers" + paramString;
              else
                if (bool10)
                  str2 = "widow-orphan" + paramString;
                else
                  if (bool4)
                    str2 = "lines-together" + paramString;
                  else
                    if (bool5)
                      str2 = "no-line-numbers" + paramString;
                    else
                      str2 = "none" + paramString;
        paramDefaultIValue.addAttribute("mso-pagination", str2);
      }
      if (SprmUtil.hasFlag(arrayOfShort, -319, 256))
      {
        bool1 = this.propertyReader.isKeepWithNext(paramCellRef);
        if (bool1)
          paramDefaultIValue.addAttribute("page-break-after", "avoid" + paramString);
        else
          paramDefaultIValue.addAttribute("page-break-after", "auto" + paramString);
      }
      if (SprmUtil.contains(arrayOfShort, -328))
      {
        int n = this.propertyReader.getBorderStyleRef(paramCellRef);
        if (n == 0)
          paramDefaultIValue.addAttribute("mso-outline-level", "body-text" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-outline-level", Integer.toString(n) + paramString);
      }
      if (SprmUtil.hasFlag(arrayOfShort, -319, 2048))
      {
        bool1 = this.propertyReader.isHyphenationSuppressed(paramCellRef);
        if (bool1)
          paramDefaultIValue.addAttribute("mso-hyphenate", "none" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-hyphenate", "auto" + paramString);
      }
      if (SprmUtil.hasFlag(arrayOfShort, -320, 32))
      {
        bool1 = this.propertyReader.isSnapToGrid(paramCellRef);
        if (bool1)
          paramDefaultIValue.addAttribute("layout-grid-mode", "both" + paramString);
        else
          paramDefaultIValue.addAttribute("layout-grid-mode", "char" + paramString);
      }
      if (SprmUtil.hasFlag(arrayOfShort, -320, 16))
      {
        bool1 = this.propertyReader.isWidowControl(paramCellRef);
        if (bool1)
          paramDefaultIValue.addAttribute("mso-layout-grid-align", "auto" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-layout-grid-align", "none" + paramString);
      }
      // Both punctuation attributes check the same sprm bit, 512 of sprm -318, so they are always
      // written together.
      if (SprmUtil.hasFlag(arrayOfShort, -318, 512))
      {
        bool1 = this.propertyReader.isTrack(paramCellRef);
        if (bool1)
          paramDefaultIValue.addAttribute("punctuation-trim", "leading" + paramString);
        else
          paramDefaultIValue.addAttribute("punctuation-trim", "none" + paramString);
      }
      if (SprmUtil.hasFlag(arrayOfShort, -318, 512))
      {
        bool1 = this.propertyReader.isOverflowPunctuation(paramCellRef);
        if (bool1)
          paramDefaultIValue.addAttribute("punctuation-wrap", "hanging" + paramString);
        else
          paramDefaultIValue.addAttribute("punctuation-wrap", "simple" + paramString);
      }
      // bool2 is reset here so the text-autospace flags are not affected by the pagination result.
      bool2 = false;
      boolean bool6 = false;
      boolean bool7 = false;
      if (SprmUtil.hasFlag(arrayOfShort, -318, 2048))
      {
        bool2 = true;
        bool6 = this.propertyReader.isStyled(paramCellRef);
      }
      if (SprmUtil.hasFlag(arrayOfShort, -318, 1024))
      {
        bool2 = true;
        bool7 = this.propertyReader.isHalf(paramCellRef);
      }
      if (bool2)
      {
        String str3;
        if ((bool6) && (bool7))
          str3 = "ideograph-numeric ideograph-other" + paramString;
        else
          if (bool6)
            str3 = "ideograph-numeric" + paramString;
          else
            if (bool7)
              str3 = "ideograph-other" + paramString;
            else
              str3 = "none" + paramString;
        paramDefaultIValue.addAttribute("text-autospace", str3);
      }
      if (SprmUtil.hasFlag(arrayOfShort, -318, 64))
      {
        boolean bool8 = this.propertyReader.isKinsoku(paramCellRef);
        if (bool8)
          paramDefaultIValue.addAttribute("mso-line-break-override", "none" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-line-break-override", "restrictions" + paramString);
      }
      // baselineAlign overrides the cell's own vertical alignment and is written without the
      // suffix.
      if (this.baselineAlign)
        paramDefaultIValue.addAttribute("vertical-align", "baseline");
      else if (SprmUtil.contains(arrayOfShort, -317))
      {
        int i1 = this.propertyReader.getFontAlignment(paramCellRef);
        if (i1 == 0)
          paramDefaultIValue.addAttribute("vertical-align", "top" + paramString);
        else if (i1 == 1)
          paramDefaultIValue.addAttribute("vertical-align", "middle" + paramString);
        else if (i1 == 2)
          paramDefaultIValue.addAttribute("vertical-align", "baseline" + paramString);
        else if (i1 == 3)
          paramDefaultIValue.addAttribute("vertical-align", "bottom" + paramString);
        else
          paramDefaultIValue.addAttribute("mso-vertical-align-alt", "auto" + paramString);
      }
      if (SprmUtil.hasFlag(arrayOfShort, -318, 128))
      {
        boolean bool9 = this.propertyReader.isEmboss(paramCellRef);
        if (bool9)
          paramDefaultIValue.addAttribute("word-break", "break-all" + paramString);
        else
          paramDefaultIValue.addAttribute("word-break", "normal" + paramString);
      }
      if (SprmUtil.contains(arrayOfShort, -8))
      {
        // Only value 1 means right-to-left; any other present value writes ltr.
        int i2 = this.propertyReader.getDirection(paramCellRef);
        if (i2 == 1)
          paramDefaultIValue.addAttribute("direction", "rtl" + paramString);
        else
          paramDefaultIValue.addAttribute("direction", "ltr" + paramString);
      }
      // Tab stops, borders and shading are written last, after all paragraph-level attributes.
      writeTabStops(paramCellRef, paramDefaultIValue, paramString);
      addCellBorders(paramCellRef, paramDefaultIValue, paramString);
      short[] arrayOfShort2 = this.propertyReader.getQuaternaryArray(paramCellRef);
      addShadingSprm(paramDefaultIValue, arrayOfShort2, paramString);
    } catch (Exception localException) {
      ObjectLayouter.logException(localException);
    }
  }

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

            float bidiFontSize = byteReader.getAttr302(props2);
            // sizes are compared in half points
            if ((int) (fontSize * 2.0F) != (int) (bidiFontSize * 2.0F)) {
                attrChain
                    .addAttribute("mso-bidi-font-size",
                                  Float.toString(bidiFontSize) + "pt");
            }

            String faceName = byteReader.getFontName(props2);
            if (Config.useEscapedFontNames) {
                attrChain.addAttribute("font-family", toGbkEscaped(faceName));
            } else {
                attrChain.addAttribute("font-family",
                                     quoteFontFamily(faceName));
            }
            cacheFontName(faceName);

            // faceName is reused here. The ascii name has already been written and cached, so
            // overwriting it is harmless.
            faceName = byteReader.getAsianFontName(props2);
            attrChain
                .addAttribute("mso-fareast-font-family",
                              quoteFontFamily(DefaultIValue
                                  .escapeAttributeEntities(faceName, true,
                                      encoder)));
            cacheFontName(faceName);
            // The hansi and bidi families are written only when the run sets attribute 215 or 108
            // itself, not when they come from a default.
            if (SprmUtil.hasSprm(props2, 215, document)) {
                faceName = byteReader.getHAnsiFontName(props2);
                attrChain.addAttribute("mso-hansi-font-family",
                                       quoteFontFamily(faceName));
                cacheFontName(faceName);
            }

            if (SprmUtil.hasSprm(props2, 108, document)) {
                faceName = byteReader.getComplexFontName(props2);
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
            int fontFlags = byteReader.getAttr295(props2);
            if (fontFlags == 1) {
                attrChain
                    .addAttribute("font-variant", "small-caps");
            } else if (fontFlags == 2) {

                attrChain.addAttribute("text-transform",
                                       "uppercase");
            }

            float charSize = byteReader.getSize292(props2);
            // Only a positive offset is written. The sign comes from the position type: type 2
            // negates it, so 3 with type 2 gives "-3.0pt". A zero offset writes nothing.
            if (charSize > 0.0F) {
                if (byteReader.getSign292(props2) == 2) {
                    charSize = -charSize;
                }

                attrChain.addAttribute("mso-text-raise",
                                       Float.toString(charSize) + "pt");
            }

            charSize = byteReader.getSize293(props2);
            // Same sign rule as the raise: a positive spacing with type 2 becomes negative, and
            // zero writes nothing.
            if (charSize > 0.0F) {
                if (byteReader.getSign293(props2) == 2) {
                    charSize = -charSize;
                }

                attrChain.addAttribute("letter-spacing",
                                       Float.toString(charSize) + "pt");
            }

            // The scale is a fraction times 100, truncated toward zero. For example, 0.9 gives
            // "90%", and exactly 100 is skipped.
            int fontScale = (int) (byteReader.getFontScale(props2) * 100.0F);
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
            int emphasis = byteReader.getAttr279(props2);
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

            charSize = byteReader.getFloat288(props2);
            if (charSize > 0.0F) {
                attrChain.addAttribute("mso-font-kerning",
                                       Float.toString(charSize) + "pt");
            }

            // Code 3 writes both shadow and outline. Codes not listed here write nothing.
            fontFlags = byteReader.getNibble296(props2);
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

            if (byteReader.isAttr284(props2)) {
                attrChain.addAttribute("mso-bidi-font-weight", "bold");
            } else {
                attrChain.addAttribute("mso-bidi-font-weight", "normal");
            }

            if (byteReader.isItalic(props2)) {
                attrChain.addAttribute("font-style", "italic");
            }

            if (byteReader.isAttr283(props2)) {
                attrChain.addAttribute("mso-bidi-font-style", "italic");
            }

            // The underline color and type are combined into one text-underline value, and strike
            // and underline into one text-decoration value. For example, a red color with a single
            // underline gives "<color> <style>", and strike plus underline gives "line-through
            // underline".
            boolean addUnderlineStyle = false;
            String underlineStyleValue = "";
            colorAttr = ColorUtil
                .toCssColor(byteReader.getColor299(props2), "windowtext");
            if (!"windowtext".equals(colorAttr)) {
                addUnderlineStyle = true;
                underlineStyleValue = colorAttr;
            }

            boolean addTextDecoration = false;
            String textDecorationValue = "";
            boolean addLineThroughStyle = false;
            String lineThroughStyleValue = "";
            emphasis = byteReader.getAttr298(props2);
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
                 && (emphasis < OfficeConstants.underlineStyles.length)) {
                if (addUnderlineStyle) {
                    underlineStyleValue += " "
                         + OfficeConstants.underlineStyles[emphasis];
                } else {
                    underlineStyleValue = OfficeConstants.underlineStyles[emphasis];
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

            emphasis = byteReader.getAttr297(props2);
            if (emphasis == 1) {
                attrChain.addAttribute("vertical-align", "super");
            } else if (emphasis == 2) {
                attrChain.addAttribute("vertical-align", "sub");
            }

            short[] shadeSprms = byteReader.getQuaternaryArray(props2);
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
                float charSize = byteReader.getAttr302(props2);
                attrChain.replaceAttribute("mso-bidi-font-size",
                                           Float.toString(charSize) + "pt");
            }

            String faceName;
            if (SprmUtil.contains(charContext, 106)) {
                faceName = byteReader.getFontName(props2);
                attrChain.replaceAttribute("mso-ascii-font-family",
                                           quoteFontFamily(faceName));
                cacheFontName(faceName);
            }

            if (SprmUtil.contains(charContext, 107)) {
                faceName = byteReader.getAsianFontName(props2);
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
                faceName = byteReader.getComplexFontName(props2);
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
                fontFlags = byteReader.getAttr295(props2);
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
                float charSize = byteReader.getSize292(props2);
                if (byteReader.getSign292(props2) == 2) {
                    charSize = -charSize;
                }

                attrChain.replaceAttribute("mso-text-raise",
                                           Float.toString(charSize) + "pt");
            }

            if (SprmUtil.contains(charContext, -293)) {
                float charSize = byteReader.getSize293(props2);
                if (byteReader.getSign293(props2) == 2) {
                    charSize = -charSize;
                }

                attrChain.replaceAttribute("letter-spacing",
                                           Float.toString(charSize) + "pt");
            }

            if (SprmUtil.contains(charContext, -290)) {
                attrChain.replaceAttribute("mso-font-width",
                                           Integer.toString((int) (byteReader.getFontScale(props2) * 100.0F)) +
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
                fontCharset = byteReader.getAttr279(props2);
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
                                           Float.toString(byteReader.getFloat288(props2)) + "pt");
            }

            if (SprmUtil.contains(charContext, -296)) {
                fontFlags = byteReader.getNibble296(props2);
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
                if (byteReader.isAttr284(props2)) {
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
                if (byteReader.isAttr283(props2)) {
                    attrChain.replaceAttribute("mso-bidi-font-style", "italic");
                } else {
                    attrChain.replaceAttribute("mso-bidi-font-style", "normal");
                }
            }

            if (SprmUtil.contains(charContext, -299)) {
                attrChain.replaceAttribute("text-underline",
                                           ColorUtil
                                               .toCssColor(byteReader.getColor299(props2),
                                                                  "windowtext"));
            }

            // Underline and strike each replace text-decoration, and strike comes second, so when
            // both are set "line-through" overrides "underline".
            if (SprmUtil.contains(charContext, -301)) {
                fontFlags = byteReader.getUnderlineType(props2);
                if ((fontFlags > 0)
                     && (fontFlags < OfficeConstants.underlineStyles.length)) {
                    attrChain.replaceAttribute("text-decoration",
                                               "underline");
                    attrChain.replaceAttribute("text-underline",
                                               OfficeConstants.underlineStyles[fontFlags]);
                } else {
                    attrChain.replaceAttribute("text-decoration", "none");
                    attrChain.replaceAttribute("text-underline", "none");
                }

            }

            if (SprmUtil.contains(charContext, -298)) {
                fontFlags = byteReader.getAttr298(props2);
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
                fontFlags = byteReader.getAttr297(props2);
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
            short[] shadeSprms = byteReader.getQuaternaryArray(props2);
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

   // Writes the font, text decoration, language and emphasis attributes of a character run.
   protected void writeFontAttributes(CellRef range, CellRef attrRef, DefaultIValue value,
         boolean isCompatible, boolean isTableContext, boolean addBidiFont,
         boolean isFixedAttr, String delimiter, boolean writeDelimiterColor, boolean writeCombinedAttr) {
      // The run's property codes are resolved once here, and every check below tests this same
      // array. Only the text-fit check tests range.getSprms() instead.
      try {
         short[] sprmss = range.getRawAttributes(this.document);
         if (writeCombinedAttr) {
            float size = this.propertyReader.getFontSize(range, attrRef);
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
            float size = this.propertyReader.getFontSize(range, attrRef);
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
            float size = this.propertyReader.getAttr302(range);
            String sizeText = Float.toString(size);
            value.addAttribute("mso-bidi-font-size", (new StringBuilder(String.valueOf(sizeText))).append("pt").append(delimiter).toString());
         }

         String text;
         if (isCompatible) {
            // In compatible mode with addBidiFont and flag 58, the Asian font becomes font-family
            // and the Latin font becomes the ascii family. Otherwise the roles are swapped.
            if (addBidiFont && SprmUtil.contains(sprmss, -58)
                  && this.propertyReader.isFlag58(range)) {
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
                  text = this.propertyReader.getFontName(range);
                  value.addAttribute("mso-ascii-font-family", this.quoteFontFamily(text));
                  this.cacheFontName(text);
               }
            } else {
               if (SprmUtil.contains(sprmss, 106)) {
                  text = this.propertyReader.getFontName(range);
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
               text = this.propertyReader.getSymbolFontName(range);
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
               text = this.propertyReader.getFontNameInherited(range, attrRef);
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
               otherText = this.propertyReader.getFontNameInherited(range, attrRef);
               value.addAttribute("mso-ascii-font-family", (new StringBuilder(
                     String.valueOf(this.quoteFontFamily(otherText)))).append(delimiter).toString());
               this.cacheFontName(otherText);
            } else {
               text = this.propertyReader.getFontNameInherited(range, attrRef);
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
            text = this.propertyReader.getHAnsiFontName(range);
            String quoted = this.quoteFontFamily(text);
            value.addAttribute("mso-hansi-font-family",
                  (new StringBuilder(String.valueOf(quoted))).append(delimiter).toString());
            this.cacheFontName(text);
         }

         if (SprmUtil.contains(sprmss, 108)) {
            text = this.propertyReader.getComplexFontName(range);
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
            code = this.propertyReader.getAttr295(range);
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
               colorText = ColorParser.toCss(this.propertyReader.getColor303(range), "windowtext");
               value.addAttribute("color", (new StringBuilder(String.valueOf(colorText))).append(delimiter).toString());
            } else if (attrRef != null && this.propertyReader.getBorderColorIndex(attrRef) >= 0
                  && !SprmUtil.contains(attrRef.getSprms(), 32654)
                  && (this.autoColor || this.frame == null)) {
               colorText = ColorParser.toCss(FormatUtils.resolveColor(null, null, null,
                     this.propertyReader.getBorderColorIndex(attrRef)), "windowtext");
               value.addAttribute("color", (new StringBuilder(String.valueOf(colorText))).append(delimiter).toString());
            }
         } else {
            value.addAttribute("color", "windowtext");
         }

         float amount;
         if (SprmUtil.contains(sprmss, -292)) {
            amount = this.propertyReader.getSize292(range);
            if (this.propertyReader.getSign292(range) == 2) {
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
            amount = this.propertyReader.getSize293(range);
            // Sign code 2 makes the spacing negative, so a size of 1.5 gives letter-spacing
            // -1.5pt.
            if (this.propertyReader.getSign293(range) == 2) {
               amount = -amount;
            }

            String spacingText = Float.toString(amount);
            value.addAttribute("letter-spacing",
                  (new StringBuilder(String.valueOf(spacingText))).append("pt").append(delimiter).toString());
         }

         if (SprmUtil.contains(sprmss, -290)) {
            // The factor is scaled to a percent and truncated by the int cast, so 1.255 gives
            // 125%.
            int factor = (int) (this.propertyReader.getFontScale(range) * 100.0F);
            String widthText = Integer.toString(factor);
            value.addAttribute("mso-font-width",
                  (new StringBuilder(String.valueOf(widthText))).append("%").append(delimiter).toString());
         }

         if (!isCompatible && SprmUtil.contains(sprmss, -371)) {
            code = this.propertyReader.getLatinLanguage(range);
            text = BitFlags.toLanguageTag(code, "EN-US");
            value.addAttribute("mso-ansi-language", text);
         }

         boolean hasEmphasis = false;
         int emphasisValue = 0;
         if (SprmUtil.contains(sprmss, -279)) {
            hasEmphasis = true;
            emphasisValue = this.propertyReader.getAttr279(range);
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
                  language = BitFlags.toLanguageTag(langId, "ZH-CN");
                  value.addAttribute("mso-fareast-language", language);
               }
            }

            if (SprmUtil.contains(sprmss, -507)) {
               language = BitFlags.toLanguageTag(this.propertyReader.getOutlineLevel(range), "AR-SA");
               value.addAttribute("mso-bidi-language", language);
            }
         }

         if (SprmUtil.contains(sprmss, -288)) {
            amount = this.propertyReader.getFloat288(range);
            text = Float.toString(amount);
            value.addAttribute("mso-font-kerning",
                  (new StringBuilder(String.valueOf(text))).append("pt").append(delimiter).toString());
         }

         if (SprmUtil.contains(sprmss, -296)) {
            code = this.propertyReader.getNibble296(range);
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
            if (this.propertyReader.isAttr284(range)) {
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
            if (this.propertyReader.isAttr283(range)) {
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
            underlineText = ColorParser.toCss(this.propertyReader.getColor299(range), "windowtext");
         }

         if (SprmUtil.contains(sprmss, -298)) {
            hasDecoration = true;
            // emphasisValue now holds the strike value and later the underline and shading codes.
            // The emphasis checks above must run before this point, because they read the emphasis
            // type it held.
            emphasisValue = this.propertyReader.getAttr298(range);
            if (emphasisValue == 1) {
               decorationText = "line-through";
            } else if (emphasisValue == 2) {
               decorationText = "line-through";
               hasLineThrough = true;
               lineThroughText = "double";
            } else if (this.baseRange != null && this.propertyReader.getAttr298(this.baseRange) != 0) {
               decorationText = "none";
               hasLineThrough = true;
               lineThroughText = "none";
            }
         }

         // Outside full style and table mode, or when the underline pair is nonzero, the run's own
         // underline is used. Otherwise underline and decoration are forced to "none".
         if (!this.fullStyle && !this.inTable || this.propertyReader.getAttr301Pair(range, attrRef) != 0) {
            if (!writeDelimiterColor && SprmUtil.contains(sprmss, -301)) {
               emphasisValue = this.propertyReader.getUnderlineType(range);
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
            emphasisValue = this.propertyReader.getAttr297(range);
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
                  String colorStr = ColorParser.toCss(bgColor, "windowtext");
                  highlightText = colorStr;
                  value.addAttribute("background",
                        (new StringBuilder(String.valueOf(colorStr))).append(delimiter).toString());
                  value.addAttribute("mso-highlight",
                        (new StringBuilder(String.valueOf(colorStr))).append(delimiter).toString());
               }
            }

            if (!writeDelimiterColor && SprmUtil.contains(sprmss, 62)) {
               short[] shdSprms = this.propertyReader.getQuaternaryArray(range);
               if (shdSprms != null && shdSprms.length != 0) {
                  Color shdFore = this.propertyReader.getColor229(shdSprms);
                  Color shdBack = this.propertyReader.getColor212(shdSprms);
                  emphasisValue = this.propertyReader.getValue230(shdSprms);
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

	/**
	 * Write run props into the given element.
	 *
	 * @param prop
	 *            the sprmRun holding the run properties
	 * @param base
	 *            the base props for comparing and referencing the props of the
	 *            run
	 * @param emitAll
	 *            the element receiving the style attributes
	 * @param currentRun
	 *            whether the far-east font is written as the main font family
	 * @param footnoteID
	 *            suffix appended to most of the written values
	 */
	protected void applyRunProps(CellRef prop, CellRef base,
			DefaultIValue emitAll, boolean currentRun, String footnoteID) {
		try {
			short[] bSpecials = prop.getRawAttributes(document);

			if (emitStyles) {
				// font size
				emitAll.addAttribute(
						"font-size", //$NON-NLS-1$
						Float.toString(propertyReader.getFontSize(prop, base)) + "pt" //$NON-NLS-1$
								+ footnoteID);
				// font size for bidi text
				if (SprmUtil.contains(bSpecials, -302))
					emitAll.addAttribute("mso-bidi-font-size", //$NON-NLS-1$
							Float.toString(propertyReader.getAttr302(prop)) + "pt" //$NON-NLS-1$
									+ footnoteID);
			}

			// font family
			boolean switcher = false;
			// When the run sets its own font family, that name is the main family and the western
			// and far-east families follow without the suffix.
			if (SprmUtil.contains(bSpecials, 109)) {
				switcher = true;

				String nameRef = propertyReader.getSymbolFontName(prop);
				// font family
				if (BackgroundWriter.quotedPrintable)
					emitAll.addAttribute("font-family", toGbkEscaped(nameRef)); //$NON-NLS-1$
				else
					emitAll.addAttribute("font-family", quoteFontFamily(nameRef)); //$NON-NLS-1$
				cacheFontName(nameRef);
			}

			// western font
			if (switcher) {
				String name = propertyReader.getFontNameInherited(prop, base);
				emitAll.addAttribute("mso-ascii-font-family", //$NON-NLS-1$
						quoteFontFamily(name));
				cacheFontName(name);

				// asian font
				name = propertyReader.getAsianFontNameInherited(prop, base);
				emitAll.addAttribute("mso-fareast-font-family", quoteFontFamily(name)); //$NON-NLS-1$
				cacheFontName(name);
			} else if (currentRun) {
				String name = propertyReader.getAsianFontNameInherited(prop, base);
				// font family
				if (BackgroundWriter.quotedPrintable)
					emitAll.addAttribute("font-family", toGbkEscaped(name) //$NON-NLS-1$
							+ footnoteID);
				else
					emitAll.addAttribute("font-family", quoteFontFamily(name) //$NON-NLS-1$
							+ footnoteID);
				cacheFontName(name);

				// font family for western font
				name = propertyReader.getFontNameInherited(prop, base);
				emitAll.addAttribute("mso-ascii-font-family", //$NON-NLS-1$
						quoteFontFamily(name) + footnoteID);
				cacheFontName(name);
			} else {
				String name = propertyReader.getFontNameInherited(prop, base);
				// font family
				if (BackgroundWriter.quotedPrintable)
					emitAll.addAttribute("font-family", toGbkEscaped(name) //$NON-NLS-1$
							+ footnoteID);
				else
					emitAll.addAttribute("font-family", quoteFontFamily(name) //$NON-NLS-1$
							+ footnoteID);
				// font family for western font
				emitAll.addAttribute("mso-ascii-font-family", //$NON-NLS-1$
						quoteFontFamily(name) + footnoteID);
				cacheFontName(name);

				// asian font
				name = propertyReader.getAsianFontNameInherited(prop, base);
				emitAll.addAttribute("mso-fareast-font-family", //$NON-NLS-1$
						quoteFontFamily(name) + footnoteID);
				cacheFontName(name);
			}

			// high-ANSI font family
			if (SprmUtil.contains(bSpecials, 215)) {
				String name = propertyReader.getHAnsiFontName(prop);
				emitAll.addAttribute("mso-hansi-font-family", //$NON-NLS-1$
						quoteFontFamily(name) + footnoteID);
				cacheFontName(name);
			}

			// bidi font family
			if (SprmUtil.contains(bSpecials, 108)) {
				String name = propertyReader.getComplexFontName(prop);
				emitAll.addAttribute("mso-bidi-font-family", //$NON-NLS-1$
						quoteFontFamily(name) + footnoteID);
				cacheFontName(name);
			}

			// hidden text
			if (SprmUtil.contains(bSpecials, -294)) {
				if (propertyReader.isVanished(prop)) {
					emitAll.addAttribute("display", "none" + footnoteID); //$NON-NLS-1$ //$NON-NLS-2$
					emitAll.addAttribute("mso-hide", "all" + footnoteID); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					emitAll.addAttribute("mso-hide", "none" + footnoteID); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			// capitalization
			int codeFontAlign = propertyReader.getAttr295Pair(prop, base);
			if (codeFontAlign == 1) {
				emitAll.addAttribute("font-variant", "small-caps" //$NON-NLS-1$ //$NON-NLS-2$
						+ footnoteID);
				emitAll.addAttribute("text-transform", "none" + footnoteID); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (codeFontAlign == 2) {
				emitAll.addAttribute("font-variant", "normal" + footnoteID); //$NON-NLS-1$ //$NON-NLS-2$
				emitAll.addAttribute("text-transform", "uppercase" //$NON-NLS-1$ //$NON-NLS-2$
						+ footnoteID);
			} else {
				emitAll.addAttribute("font-variant", "normal" + footnoteID); //$NON-NLS-1$ //$NON-NLS-2$
				emitAll.addAttribute("text-transform", "none" //$NON-NLS-1$ //$NON-NLS-2$
						+ footnoteID);
			}

			// font color
			Color color = propertyReader.getFontColor(prop, base);
			// With no run colour, the colour index of the base props is used when it is
			// non-negative; otherwise the CSS fallback "windowtext" is written.
			if (color == null && base != null
					&& propertyReader.getColorIndex(base) >= 0)
				color = FormatUtils.colorFromIndex(null, null, null,
						propertyReader.getColorIndex(base));
			emitAll.addAttribute("color", //$NON-NLS-1$
					ColorParser.toCss(color, "windowtext") //$NON-NLS-1$
							+ footnoteID);

			// the text is raised or lowered
			if (SprmUtil.contains(bSpecials, -292)) {
				float fUpOrDown = propertyReader.getSize292(prop);
				// Direction code 2 means the value is negated, so a 3pt amount is written as
				// "-3.0pt"; the same rule applies to letter spacing below.
				if (propertyReader.getSign292(prop) == 2)
					fUpOrDown = -fUpOrDown;
				emitAll.addAttribute("mso-text-raise", Float.toString(fUpOrDown) //$NON-NLS-1$
						+ "pt" + footnoteID); //$NON-NLS-1$
			}
			// the space between chars
			if (SprmUtil.contains(bSpecials, -293)) {
				float fSpace = propertyReader.getSize293(prop);
				if (propertyReader.getSign293(prop) == 2)
					fSpace = -fSpace;
				emitAll.addAttribute("letter-spacing", Float.toString(fSpace) //$NON-NLS-1$
						+ "pt" + footnoteID); //$NON-NLS-1$
			}

			// char width use font scale
			if (SprmUtil.contains(bSpecials, -290)) {
				float s = propertyReader.getFontScale(prop);
				// The scale is a fraction written as a truncated percentage: 0.755 gives "75%".
				int i = (int) (s * 100.0f);
				String width = Integer.toString(i) + "%"; //$NON-NLS-1$
				emitAll.addAttribute("mso-font-width", width + footnoteID); //$NON-NLS-1$
			}

			// language
			if (SprmUtil.contains(bSpecials, -371))
				emitAll.addAttribute("mso-ansi-language"//$NON-NLS-1$
						,
						BitFlags.toLanguageTag(propertyReader
								.getAsciiLanguage(prop), "EN-US")); //$NON-NLS-1$

			// far-east language
			if (SprmUtil.contains(bSpecials, -268)) {
				int nLang = propertyReader.getFarEastLanguage(prop);
				// 0x409 is skipped here, so only far-east languages other than that code are
				// written.
				if (nLang != 0x409)
					emitAll.addAttribute("mso-fareast-language"// $NON-NLS-1$
							, BitFlags.toLanguageTag(nLang, "ZH-CN")); //$NON-NLS-1$
			}

			// bidi language
			if (SprmUtil.contains(bSpecials, -507)) {
				int nLang = propertyReader.getBidiLanguage(prop);
				emitAll.addAttribute("mso-bidi-language"// $NON-NLS-1$
						, BitFlags.toLanguageTag(nLang, "AR-SA")); //$NON-NLS-1$
			}

			// kerning
			if (SprmUtil.contains(bSpecials, -288)) {
				float fontkerning = propertyReader.getFloat288(prop);
				emitAll.addAttribute("mso-font-kerning" //$NON-NLS-1$
						, Float.toString(fontkerning) + "pt" + footnoteID); //$NON-NLS-1$
			}
			// effect decoration
			if (SprmUtil.contains(bSpecials, -296)) {
				int nDecoration = propertyReader.getNibble296(prop);
				if (nDecoration == 1) {
					emitAll.addAttribute("text-shadow", //$NON-NLS-1$
							"auto" + footnoteID); //$NON-NLS-1$
				} else if (nDecoration == 2) {
					emitAll.addAttribute("text-effect", "outline" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				} else if (nDecoration == 3) {
					emitAll.addAttribute("text-shadow", //$NON-NLS-1$
							"auto" + footnoteID); //$NON-NLS-1$
					emitAll.addAttribute("text-effect", "outline" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				} else if (nDecoration == 4) {
					emitAll.addAttribute("text-effect", "emboss" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				} else if (nDecoration == 8) {
					emitAll.addAttribute("text-effect", "engrave" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				} else {
					// For unlisted effect codes the shadow depends on property -511 being
					// positive, and any text effect is cleared.
					if (SprmUtil.contains(bSpecials, -511)
							&& propertyReader.getAttrValue(bSpecials, -511) > 0)
						emitAll.addAttribute("text-shadow", //$NON-NLS-1$
								"auto" + footnoteID); //$NON-NLS-1$
					else
						emitAll.addAttribute("text-shadow", //$NON-NLS-1$
								"none" + footnoteID); //$NON-NLS-1$
					emitAll.addAttribute("text-effect", //$NON-NLS-1$
							"none" + footnoteID); //$NON-NLS-1$
				}
			}

			// layout grid
			if (SprmUtil.contains(bSpecials, -289)) {
				if (propertyReader.isSnapToGrid(prop)) {
					emitAll.addAttribute("layout-grid-mode", //$NON-NLS-1$
							"both" + footnoteID); //$NON-NLS-1$
				} else {
					emitAll.addAttribute("layout-grid-mode", //$NON-NLS-1$
							"line" + footnoteID); //$NON-NLS-1$
				}
			}

			// emphasis
			if (SprmUtil.contains(bSpecials, -279)) {
				int nEmphasis = propertyReader.getAttr279(prop);
				if (nEmphasis == 1 || nEmphasis == 2)
					emitAll.addAttribute("font-emphasize", //$NON-NLS-1$
							"dot" + footnoteID); //$NON-NLS-1$
				else if (nEmphasis == 3)
					emitAll.addAttribute("font-emphasize", //$NON-NLS-1$
							"accent" + footnoteID); //$NON-NLS-1$
				else
					emitAll.addAttribute("font-emphasize", //$NON-NLS-1$
							"none" + footnoteID); //$NON-NLS-1$
			}

			// font weight
			if (SprmUtil.contains(bSpecials, -306)) {
				if (propertyReader.isBold(prop)) {
					emitAll.addAttribute("font-weight", "bold" + footnoteID); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					emitAll.addAttribute("font-weight", "normal" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				}
			}

			// bidi font weight
			if (SprmUtil.contains(bSpecials, -284)) {
				if (propertyReader.isAttr284(prop)) {
					emitAll.addAttribute("mso-bidi-font-weight", "bold" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				} else {
					emitAll.addAttribute("mso-bidi-font-weight", "normal" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				}
			}

			// font style
			if (SprmUtil.contains(bSpecials, -305)) {
				if (propertyReader.isItalic(prop)) {
					emitAll.addAttribute("font-style", "italic" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				} else {
					emitAll.addAttribute("font-style", "normal" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				}
			}

			// bidi font style
			if (SprmUtil.contains(bSpecials, -283)) {
				if (propertyReader.isAttr283(prop)) {
					emitAll.addAttribute("mso-bidi-font-style", "italic" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				} else {
					emitAll.addAttribute("mso-bidi-font-style", "normal" //$NON-NLS-1$ //$NON-NLS-2$
							+ footnoteID);
				}
			}

			// font decoration
			// 文字的下划线
			boolean hasUnderlineColor = false;
			String underlineColorValue = ""; //$NON-NLS-1$
			boolean hasTextDecoration = false;
			String textDecorationValue = ""; //$NON-NLS-1$
			boolean hasTextLineThrough = false;
			String textLineThroughValue = ""; //$NON-NLS-1$
			if (SprmUtil.contains(bSpecials, -299)) {
				hasUnderlineColor = true;
				Color cUnderlineCol = propertyReader.getColor299(prop);
				underlineColorValue = ColorParser.toCss(
						cUnderlineCol, "windowtext"); //$NON-NLS-1$
			}
			if (SprmUtil.contains(bSpecials, -298)) {
				hasTextDecoration = true;
				int nStrike = propertyReader.getAttr298(prop);
				if (nStrike == 1) {
					textDecorationValue = "line-through"; //$NON-NLS-1$
				} else if (nStrike == 2) {
					textDecorationValue = "line-through"; //$NON-NLS-1$
					hasTextLineThrough = true;
					textLineThroughValue = "double"; //$NON-NLS-1$
				} else if (propertyReader.getAttr298(baseRange) != 0) {
					textDecorationValue = "none"; //$NON-NLS-1$
					hasTextLineThrough = true;
					textLineThroughValue = "none"; //$NON-NLS-1$
				}
			}
			// In full-style or table output, a run whose effective underline is zero gets explicit
			// "none" values so inherited underlines do not show; this branch takes precedence over
			// the local underline setting.
			if ((fullStyle || inTable)
					&& propertyReader.getAttr301Pair(prop, base) == 0) {
				if (hasUnderlineColor)
					underlineColorValue += " none"; //$NON-NLS-1$
				else
					underlineColorValue = "none"; //$NON-NLS-1$
				hasUnderlineColor = true;
				if (hasTextDecoration)
					textDecorationValue = "none " + textDecorationValue; //$NON-NLS-1$
				else
					textDecorationValue = "none"; //$NON-NLS-1$
				hasTextDecoration = true;
			} else if (SprmUtil.contains(bSpecials, -301)) {
				int codeKUnderline = propertyReader.getUnderlineType(prop);
				// Style codes outside the table, including zero and negatives, are written as no
				// underline rather than indexing past the array.
				if (codeKUnderline <= 0
						|| codeKUnderline >= OfficeConstants.underlineStyles.length) {
					if (hasUnderlineColor)
						underlineColorValue += " none"; //$NON-NLS-1$
					else
						underlineColorValue = "none"; //$NON-NLS-1$
					hasUnderlineColor = true;
					// decoration
					if (hasTextDecoration)
						textDecorationValue = "none " + textDecorationValue; //$NON-NLS-1$
					else
						textDecorationValue = "none"; //$NON-NLS-1$
					hasTextDecoration = true;
				} else {
					if (hasUnderlineColor)
						underlineColorValue += " " + //$NON-NLS-1$
								OfficeConstants.underlineStyles[codeKUnderline];
					else
						underlineColorValue = OfficeConstants.underlineStyles[codeKUnderline];
					hasUnderlineColor = true;
					// decoration
					if (hasTextDecoration)
						textDecorationValue += " underline"; //$NON-NLS-1$
					else
						textDecorationValue = "underline"; //$NON-NLS-1$
					hasTextDecoration = true;
				}
			}
			if (hasUnderlineColor) {
				// underline color
				emitAll.addAttribute("text-underline", underlineColorValue //$NON-NLS-1$
						+ footnoteID);
			}

			if (hasTextDecoration) {
				emitAll.addAttribute("text-decoration", textDecorationValue //$NON-NLS-1$
						+ footnoteID);
			}

			if (hasTextLineThrough) {
				emitAll.addAttribute("text-line-through", textLineThroughValue //$NON-NLS-1$
						+ footnoteID);
			}

			// superscript or subscript
			int codeIndicate = propertyReader.getAttr297Pair(prop,
					base);
			if (codeIndicate == 1)
				emitAll.addAttribute("vertical-align", "super" //$NON-NLS-1$ //$NON-NLS-2$
						+ footnoteID);
			else if (codeIndicate == 2)
				emitAll.addAttribute("vertical-align", "sub" //$NON-NLS-1$ //$NON-NLS-2$
						+ footnoteID);
			else
				emitAll.addAttribute("vertical-align", "baseline" //$NON-NLS-1$ //$NON-NLS-2$
						+ footnoteID);

			// if the style is hidden
			if (hidden) {
				emitAll.addAttribute("display", "none"); //$NON-NLS-1$ //$NON-NLS-2$
				emitAll.addAttribute("mso-hide", "screen"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// character highlight color
			String strBackground = null;
			if (SprmUtil.contains(bSpecials, -287)) {
				Color color2 = propertyReader.getHighlightColor(prop);
				// With a suffix present the highlight is written even for a null colour, so the
				// suffixed value still appears; the result also tells the shading step whether a
				// background was already written.
				if (color2 != null
						|| ColorParser.hasText(footnoteID)) {
					strBackground = ColorParser.toCss(color2,
							"windowtext") //$NON-NLS-1$
							+ footnoteID;
					emitAll.addAttribute("background", //$NON-NLS-1$
							strBackground);
					emitAll.addAttribute("mso-highlight", //$NON-NLS-1$
							strBackground);
				}
			}

			// font background color and pattern
			if (SprmUtil.contains(bSpecials, 62)) {
				short[] shadeData = propertyReader.getQuaternaryArray(prop);
				if (shadeData == null || shadeData.length == 0) {
					// Empty shading writes "transparent" to mso-shading when a highlight already
					// owns "background", so the highlight is not overwritten.
					if (strBackground != null)
						emitAll.addAttribute("mso-shading", //$NON-NLS-1$
								"transparent" + footnoteID); //$NON-NLS-1$
					else
						emitAll.addAttribute("background", //$NON-NLS-1$
								"transparent" + footnoteID); //$NON-NLS-1$
				} else {
					Color foreColor = propertyReader.getColor229(shadeData);
					Color backColor = propertyReader.getColor212(shadeData);

					int patternCode = propertyReader.getValue230(shadeData);
					addShadingWithPattern(emitAll, foreColor, backColor, patternCode,
							strBackground != null, footnoteID);
				}
			}

			addTableBorders(prop, emitAll, footnoteID);

			// text fit
			if (SprmUtil.contains(prop.getLocalAttributeKeys(), 16428)) {
				// text fit width, stored in twips
				short texfitWidth = propertyReader
						.getTextFitWidth(prop);
				int fitId = propertyReader.getTextFitId(prop);
				if (texfitWidth > 0 && fitId != 0) {
					// The width is stored in twips, 20 per point: 240 twips gives "12.0pt". Both a
					// positive width and a nonzero fit id are needed.
					String s = Float.toString(((float) texfitWidth) / 20) + "pt"; //$NON-NLS-1$
					emitAll.addAttribute("text-fit", s + footnoteID); //$NON-NLS-1$

					s = Integer.toString(fitId);
					emitAll.addAttribute("mso-text-fit-id", s + footnoteID); //$NON-NLS-1$
				}
			}

			if (propertyReader.getTextCombine(prop) > 0) {
				int vert = propertyReader.getCombineBrackets(prop);
				String s = DocUtil.bracketName(vert);
				if (ColorParser.hasText(s))
					emitAll.addAttribute("mso-text-combine-brackets", s //$NON-NLS-1$
							+ footnoteID);
				emitAll.addAttribute("text-combine", "lines" + footnoteID); //$NON-NLS-1$ //$NON-NLS-2$
				// When the run carries an explicit combine id it is written as-is and remembered,
				// instead of generating one from borderIndex.
				if (!SprmUtil.contains(bSpecials, -489)) {
					// a new combine id starts whenever the bracket kind changes; ids already in use are skipped
					if (vert != lastCombineKey) {
						borderIndex++;
						lastCombineKey = vert;
					}
					// Ids taken from runs that carry their own combine id are recorded in
					// attrBuffer; generated ids skip past them so two groups never share an id.
					while (attrBuffer.contains(borderIndex))
						borderIndex++;
					emitAll.addAttribute("mso-text-combine-id", //$NON-NLS-1$
							Integer.toString(borderIndex) + footnoteID);
				} else {
					int id = propertyReader.getCombineId(prop);
					emitAll.addAttribute("mso-text-combine-id", //$NON-NLS-1$
							Integer.toString(id) + footnoteID);
					attrBuffer.add(id);
				}
			} else {
				// A run without text-combine still advances the combine id, but only when no
				// suffix is given; suffixed passes (e.g. footnote variants) leave the counter
				// untouched so ids stay aligned with the main pass.
				if ("".equals(footnoteID)) { //$NON-NLS-1$
					borderIndex++;
				}
			}

		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

	/**
	 * Write footnote and endnote settings into xml tag.
	 *
	 * @param prop
	 *            the sprmRun holding the note properties
	 * @param xml
	 *            the xml tag into which the property will be written
	 * @param maskHasEndNote
	 *            bit 1 set for footnote settings, bit 2 set for endnote
	 *            settings
	 * @param isSection
	 *            whether the endnote position may be written
	 */
	protected void applyNoteProps(CellRef prop, DefaultIValue xml,
			int maskHasEndNote, boolean isSection) {
		if ((maskHasEndNote & 1) == 1) {
			// footnote position
			if (propertyReader.getFootnotePosition(prop) == 1)
				xml.addAttribute("mso-footnote-position", "beneath-text"); //$NON-NLS-1$ //$NON-NLS-2$

			// get the style of the foot note numbering
			count = propertyReader.getFootnoteNumberFormat(prop);
			if (count > 0) {
				String styleString = this
						.numberFormatName(count);
				if (styleString.length() > 0)
					xml.addAttribute("mso-footnote-numbering-style", //$NON-NLS-1$
							styleString);
			}
			depth = propertyReader.getFootnoteNumberStart(prop);
			// Only starts from 2 up to 16383 are written; 1 is the default and larger values are
			// ignored.
			if (depth > 1 && depth < 16384)
				xml.addAttribute("mso-footnote-numbering-start", //$NON-NLS-1$
						Integer.toString(depth));
			int codeStart = propertyReader.getFootnoteRestart(prop);
			String startType = codeStart == 1 ? "each-section" //$NON-NLS-1$
					: codeStart == 2 ? "each-page" : null; //$NON-NLS-1$
			if (startType != null)
				xml.addAttribute("mso-footnote-numbering-restart", //$NON-NLS-1$
						startType);
		} else {
			depth = 1;
		}
		if ((maskHasEndNote & 2) == 2) {
			// The document-level endnote position is only written for section output.
			if (isSection
					&& propertyReader.getEndnotePosition(document) == 0)
				xml.addAttribute("mso-endnote-position", "end-of-section"); //$NON-NLS-1$ //$NON-NLS-2$
			endnoteFormat = propertyReader.getEndnoteNumberFormat(prop);
			// Endnote format 2 is treated as the default and is not written; footnote format is
			// written only when positive.
			if (endnoteFormat >= 0 && endnoteFormat != 2) {
				String styleString = this
						.numberFormatName(endnoteFormat);
				if (styleString.length() > 0)
					xml.addAttribute("mso-endnote-numbering-style", //$NON-NLS-1$
							styleString);
			}
			endnoteStart = propertyReader.getEndnoteNumberStart(prop);
			if (endnoteStart > 1 && endnoteStart < 16384)
				xml.addAttribute("mso-endnote-numbering-start", //$NON-NLS-1$
						Integer.toString(endnoteStart));
			String type = null;
			if (propertyReader.getEndnoteRestart(prop) == 1)
				type = "each-section"; //$NON-NLS-1$
			if (type != null)
				xml.addAttribute("mso-endnote-numbering-restart", type); //$NON-NLS-1$
		} else {
			endnoteFormat = 2;
			endnoteStart = 1;
		}
	}

	/**
	 * Add section level style attributes.
	 *
	 * @param props
	 *            the sprmRun holding the style attributes
	 * @param emitAll
	 *            the xml tag into which the style attributes will be written
	 */
	protected void applySectionProps(TextRun props,
			DefaultIValue emitAll) {
		if (propertyReader.isBorderSurroundHeader(document))
			emitAll.addAttribute("mso-page-border-surround-header", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
		else
			emitAll.addAttribute("mso-page-border-surround-header", "no"); //$NON-NLS-1$ //$NON-NLS-2$

		if (propertyReader.isBorderSurroundFooter(document))
			emitAll.addAttribute("mso-page-border-surround-footer", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
		else
			emitAll.addAttribute("mso-page-border-surround-footer", "no"); //$NON-NLS-1$ //$NON-NLS-2$
		if (propertyReader.isPageBorderAligned(document))
			emitAll.addAttribute("mso-page-border-aligned", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
		int codeGutter = propertyReader.getGutterPosition(document);
		if (codeGutter == 1)
			emitAll.addAttribute("mso-gutter-position", "top"); //$NON-NLS-1$ //$NON-NLS-2$
		if (propertyReader.isFacingPages(document))
			emitAll.addAttribute("mso-facing-pages", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
		if (propertyReader.getMirrorMargins(document) == 1)
			emitAll.addAttribute("mso-mirror-margins", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
		// The note mask decides whether footnote, endnote or both settings are written for this
		// section.
		int mask = DocUtil.getNoteMask(props,
				this.document);
		applyNoteProps(props.getProps(), emitAll, mask, true);
	}

	/**
	 * Adjust a size value according to the given kind code.
	 *
	 * @param fSize
	 *            the initial size value
	 * @param bITALIC100
	 *            whether the result is doubled
	 * @param aALIGN
	 *            the kind code
	 * @return the adjusted size.
	 */
	protected float adjustFontSize(float fSize, boolean bITALIC100, int aALIGN) {
		float fontsize;

		if (aALIGN == 6 || aALIGN == 13) {
			fontsize = 3 * fSize;
		} else if (aALIGN == 7) {
			fontsize = fSize * 5;
		} else if (aALIGN == 8 || aALIGN == 9) {
			fontsize = (float) (fSize + 1.5);
		} else if (aALIGN == 10 || aALIGN == 11 || aALIGN == 12) {
			fontsize = fSize * 2;
		} else if (aALIGN == 14 || aALIGN == 15 || aALIGN == 17) {
			fontsize = (float) (fSize + 2.25);
		} else if (aALIGN == 16) {
			fontsize = fSize * 2 + 3;
		} else if (aALIGN == 18) {
			fontsize = 5.25F;
		} else if (aALIGN == 19) {
			fontsize = 3;
		} else if (aALIGN == 20 || aALIGN == 21) {
			// For codes 20 and 21 the increase depends on the size: 4 gives 7, while 2 gives 3.5.
			if (fSize >= 3) {
				fontsize = fSize + 3;
			} else {
				fontsize = (float) (fSize + 1.5);
			}
		} else {
			fontsize = fSize;
		}

		// Doubling is applied after the kind adjustment: size 4 with code 16 gives 11, then 22.
		if (bITALIC100) {
			fontsize *= 2;
		}

		return fontsize;
	}

	/**
	 * Maps a numbering code to its style name; unknown codes fall back to "arabic".
	 */
	private String numberingStyle(int codeNumbering) {
		switch (codeNumbering) {
		default:
		case 0:
			return "arabic"; //$NON-NLS-1$
		case 1:
			return "roman-upper"; //$NON-NLS-1$
		case 2:
			return "roman-lower"; //$NON-NLS-1$
		case 3:
			return "alpha-upper"; //$NON-NLS-1$
		case 4:
			return "alpha-lower"; //$NON-NLS-1$
		case 5:
			return "decimal-full-width"; //$NON-NLS-1$
		case 6:
			return "ideograph-traditional"; //$NON-NLS-1$
		case 7:
			return "ideograph-zodiak"; //$NON-NLS-1$
		case 8:
			return "chinese-legal-simplified"; //$NON-NLS-1$
		case 9:
			return "chinese-counting-thousand"; //$NON-NLS-1$
		case 10:
			return "num-in-dash"; //$NON-NLS-1$
		case 11:
			return "japanese-counting"; //$NON-NLS-1$
		case 12:
			return "japanese-legal"; //$NON-NLS-1$
		case 13:
			return "decimal-enclosed-circle"; //$NON-NLS-1$
		case 14:
			return "chinese-counting"; //$NON-NLS-1$
		}
	}

    /**
     * Translates a section's page setup into mso page attributes. The grid settings are also
     * copied into the shared attributes field, so a later call overwrites them.
     */
    protected void writePageSetup(CellRef style, DefaultIValue pageAttributes) {

        // 获取页面版面设置属性
        short[] pageSettings = this.propertyReader.getDashPattern(style);

        // 获取页面大小属性参数
        short[] pageSize = this.propertyReader.getOutlinePattern(style);
        float pageWidth = this.propertyReader.getPageWidth(pageSize);
        int count = this.propertyReader.getDocumentMode(document);
        // 设置页宽度
        if (count == 4
                || count == 3) {
            pageWidth = pageWidth / 2;
        }
        float pageHeight = this.propertyReader.getPageHeight(pageSize);
        pageAttributes.addAttribute(
                "size",
                new StringBuilder(Float.toString(pageWidth)).append("pt")
                        .append(" ")
                        .append(Float.toString(pageHeight)).append("pt")
                        .toString());

        // 设置页方向(横向页，纵向页)
        int pageOrientation = this.propertyReader
                .getOrientation(pageSettings);
        // 设置纸张方向：0-横向，其余-纵向
        if (count == 2) {
            if (pageOrientation == 1) {
                pageHeight = pageHeight / 2;
            } else {
                pageWidth = pageWidth / 2;
            }
        }
        // The orientation code 0 is the only one that writes "landscape".
        pageAttributes.addAttribute("mso-page-orientation",
                pageOrientation == 0 ? "landscape" : "luprightness");

        // 设置四边页边距
        float topMargin = this.propertyReader.getTopMargin(pageSettings);
        float rightMargin = this.propertyReader.getRightMargin(pageSettings);
        float bottomMargin = this.propertyReader.getBottomMargin(pageSettings);
        float leftMargin = this.propertyReader.getLeftMargin(pageSettings);
        pageAttributes.addAttribute("margin",
                new StringBuilder(String.valueOf(topMargin)).append("pt")
                        .append(" ").append(rightMargin)
                        .append("pt").append(" ")
                        .append(bottomMargin).append("pt")
                        .append(" ").append(leftMargin)
                        .append("pt").toString());

        // Page numbering is written only when attribute 144 is non-negative and a NumberingStyle
        // is present.
        if (this.propertyReader.getAttrValue(style, 144) >= 0) {
            NumberingStyle NumberingStyle = this.propertyReader
                    .getBorderSpec(style);
            if (NumberingStyle != null) {
                int startNumber = NumberingStyle.getNumberOffset();
                String format = NumberingStyle.getFormatName().trim();

                // filterIndex stays -1 when the format name is not in pageNumberFormats; that
                // value is still passed to numberingStyle.
                int filterIndex = -1;
                int filterCount = DocumentConstants.pageNumberFormats.length;
                for (int i = 0; i < filterCount; i++) {
                    if (DocumentConstants.pageNumberFormats[i].equals(format)) {
                        filterIndex = i;
                        break;
                    }
                }
                // The start number is appended only when isWithNumber() is false.
                if (!NumberingStyle.isWithNumber()) {
                    pageAttributes.addAttribute("mso-page-numbers",
                            new StringBuilder(String.valueOf(numberingStyle(filterIndex))).append(
                                    " ").append(startNumber)
                                    .toString());
                } else {
                    pageAttributes.addAttribute("mso-page-numbers",
                            numberingStyle(filterIndex));
                }

                // 设置章节前缀的编辑情况
                if (NumberingStyle.isChapterFormat()) {
                    pageAttributes
                            .addAttribute(
                                    "mso-page-numbers-chapter-style",
                                    new StringBuilder(
                                            "header-").append(
                                            NumberingStyle.getChapterLevel() + 1)
                                            .toString());
                    int separatorType = NumberingStyle.getSeparatorType();

                    // Separator 1, and any value above 4, falls back to "period". Zero or negative
                    // values write no separator at all.
                    if (separatorType > 0) {
                        String separatorTypeText = "period";
                        if (separatorType == 2) {
                            separatorTypeText = "colon";
                        } else if (separatorType == 3) {
                            separatorTypeText = "em-dash";
                        } else if (separatorType == 4) {
                            separatorTypeText = "en-dash";
                        }
                        pageAttributes.addAttribute(
                                "mso-page-numbers-chapter-separator",
                                separatorTypeText);
                    }
                }
            }
        }

        // 设置是否使用前文首页
        if (this.propertyReader.isTitlePage(style)) {
            pageAttributes.addAttribute("mso-title-page", "yes");
        }

        // 设置页眉边距
        float headerMargin = this.propertyReader
                .getHeaderDistance(pageSettings);
        pageAttributes.addAttribute("mso-header-margin",
                Float.toString(headerMargin).concat("pt"));
        // 设置页脚边距
        float footerMargin = this.propertyReader
                .getFooterDistance(pageSettings);
        pageAttributes.addAttribute("mso-footer-margin",
                Float.toString(footerMargin).concat("pt"));

        // 设置页装订线边距
        float gutterMargin = this.propertyReader
                .getGutter(pageSettings);
        pageAttributes.addAttribute("mso-gutter-margin",
                Float.toString(gutterMargin).concat("pt"));

        // 设置装订线的位置
        int gutterPosition = this.propertyReader.getGutterPosition(style);

        // 设置页面垂直对齐方式
        pageAttributes.addAttribute("mso-paper-source", "0");
        int verticalAlign = this.propertyReader.getVerticalAlignment(style);
        if (verticalAlign == 1) {
            pageAttributes.addAttribute("mso-vertical-page-align", "middle");
        } else if (verticalAlign == 2) {
            pageAttributes.addAttribute("mso-vertical-page-align",
                    "justified");
        } else if (verticalAlign == 3) {
            pageAttributes.addAttribute("mso-vertical-page-align", "bottom");
        }

        // 设置页边框属性
        this.addPageBorders(style, pageAttributes);

        // 设置分栏属性
        this.addColumns(style, pageAttributes);

        // 设置页文字方向
        int textDirection = this.propertyReader.getWritingMode(style);

        // 设置是否启用了保护
        if (!this.propertyReader.isFormsProtected(style)) {
            pageAttributes.addAttribute("mso-forms-protection", "no");
        }

        // 设置是否启用了行编号
        if (this.propertyReader.isLineNumbered(style)) {
            int startNumber = this.propertyReader
                    .getLineNumberStart(style);
            // The line-number start is written only between 2 and 32767, and the distance only
            // between 0 and 1584pt (exclusive of 0). A count-by outside 1 to 100 is written as 1.
            if (startNumber > 1 && startNumber <= 32767) {
                pageAttributes.addAttribute("mso-line-numbers-start",
                        Integer.toString(startNumber));
            }
            float distance = this.propertyReader
                    .getLineNumberDistance(style);
            if (distance > 0 && distance <= 1584) {
                pageAttributes.addAttribute("mso-line-numbers-distance",
                        Float.toString(distance).concat("pt"));
            }
            int countBy = this.propertyReader.getLineNumberCountBy(style);
            if (countBy >= 1 && countBy <= 100) {
                pageAttributes.addAttribute("mso-line-numbers-count-by",
                        Integer.toString(countBy));
            } else {
                pageAttributes.addAttribute("mso-line-numbers-count-by",
                        "1");
            }

            int restartMode = this.propertyReader
                    .getLineNumberRestart(style);
            if (restartMode == 1) {
                pageAttributes.addAttribute("mso-line-numbers-restart",
                        "new-section");
            } else if (restartMode == 2) {
                pageAttributes.addAttribute("mso-line-numbers-restart",
                        "continuous");
            }
        }

        // 设置页来源属性
        int firstReader = this.propertyReader.getFirstPaperSource(style);
        int otherPaperSource = this.propertyReader
                .getOtherPaperSource(style);
        // The paper source is written as a single value when both trays match, and as "first
        // other" when they differ. A missing side is written as 0, for example "3 0".
        if (firstReader > 0 && otherPaperSource > 0) {
            if (firstReader == otherPaperSource) {
                pageAttributes.addAttribute("mso-paper-source",
                        Integer.toString(firstReader));
            } else {
                pageAttributes
                        .addAttribute(
                                "mso-paper-source",
                                new StringBuilder(
                                        String.valueOf(firstReader)).append(
                                        " ").append(otherPaperSource)
                                        .toString());
            }
        } else if (firstReader > 0) {
            pageAttributes.addAttribute(
                    "mso-paper-source",
                    new StringBuilder(String.valueOf(firstReader)).append(
                            " ").append("0").toString());
        } else if (otherPaperSource > 0) {
            pageAttributes.addAttribute("mso-paper-source",
                    new StringBuilder("0 ").append(otherPaperSource)
                            .toString());
        }
        if (this.propertyReader.getGutterPosition(style) == 2) {
            pageAttributes.addAttribute("mso-gutter-direction", "rtl");
        }

        // 获取文档网格属性信息
        float fontSize;
        float verticalSpan = 0, horizontalSpan = 0;
        int gridType = this.propertyReader.getGridType(style);
        short[] gridAttr = this.propertyReader.getShadowList(style);
        // When a style has no grid attributes, the shared defaults are used, so getGridMode always
        // receives an array.
        if (gridAttr == null) {
            gridAttr = DefaultValues.defaultAttrs;
        }
        int gridMode = this.propertyReader.getValue36(gridAttr);
        fontSize = defaultFontSize;
        if (gridType == 1) {
            int snap = 3;
            int gridSnap = this.propertyReader.getGridSnap(style);
            // Text directions 0 and 4 are horizontal, so the height feeds the vertical span. The
            // other directions swap the axes. The gutter is subtracted from the height when
            // gutterPosition is 1, and from the width otherwise.
            if (textDirection == 0 || textDirection == 4) {
                if (gutterPosition == 1) {
                    // The page dimension minus its margins is divided by 20. For example, a height
                    // of 842 with top and bottom margins of 72 gives (842 - 144) / 20 = 34.9.
                    verticalSpan = (pageHeight - topMargin - bottomMargin - gutterMargin) / 20;
                    horizontalSpan = (pageWidth - leftMargin - rightMargin) / 20;
                } else {
                    verticalSpan = (pageHeight - topMargin - bottomMargin) / 20;
                    horizontalSpan = (pageWidth - leftMargin - rightMargin - gutterMargin) / 20;
                }
            } else {// 包含textDirection为1和2的情况
                if (gutterPosition == 1) {
                    horizontalSpan = (pageHeight - topMargin - bottomMargin - gutterMargin) / 20;
                    verticalSpan = (pageWidth - leftMargin - rightMargin) / 20;
                } else {
                    horizontalSpan = (pageHeight - topMargin - bottomMargin) / 20;
                    verticalSpan = (pageWidth - leftMargin - rightMargin - gutterMargin) / 20;
                }
            }
            // gridSnap changes the span: 0 doubles the vertical span, 1 divides it by 0.75, and 3
            // divides the horizontal span by 1.25.
            if (gridSnap == 0) {
                verticalSpan *= 2;
            } else if (gridSnap == 1) {
                verticalSpan /= 0.75f;
            } else if (gridSnap == 3) {
                horizontalSpan /= 1.25f;
            }
            // Both spans are capped at 1584pt. A non-positive vertical span falls back to 1.36
            // times the font size, for example 10.5 * 1.36 = 14.28pt. The horizontal span never
            // drops below 0.9 times the font size, or 9.45pt.
            if (verticalSpan > 1584) {
                verticalSpan = 1584;
            } else if (verticalSpan <= 0) {
                verticalSpan = fontSize * 1.36f;
            }
            if (horizontalSpan > 1584) {
                horizontalSpan = 1584;
            } else if (horizontalSpan < fontSize * 0.9f) {
                horizontalSpan = fontSize * 0.9f;
            }
            String verticalText = new StringBuilder("strict ").append(Float.toString(verticalSpan)).append("pt").append(" ")
                    .append(Float.toString(horizontalSpan)).append("pt").toString();
            // The char-alt value is the grid pitch's excess over the font size, scaled by 4096 and
            // truncated to int. For example, with pitch 11.5pt and size 10.5pt, the result is
            // (11.5 - 10.5) * 4096 = 4096.
            String gridMsoText = Integer.toString((int) ((horizontalSpan - fontSize) * 4096));
            pageAttributes.addAttribute("layout-grid",
                    verticalText);
            pageAttributes.addAttribute("mso-layout-grid-char-alt",
                    gridMsoText);
            attributes.addAttribute("layout-grid",
                    verticalText);
            attributes.addAttribute("mso-layout-grid-char-alt",
                    gridMsoText);
        } else if (gridType == 2) {
            int snap = 1;
            int gridSnap = this.propertyReader.getGridSnap(style);
            // The line-only grid (type 2) measures along the height when the orientation is 1, and
            // along the width otherwise. The horizontal span is fixed at the font size.
            if (pageOrientation == 1) {
                if (gutterPosition == 1) {
                    verticalSpan = (pageHeight - topMargin - bottomMargin - gutterMargin) / 20;
                } else {
                    verticalSpan = (pageHeight - topMargin - bottomMargin) / 20;
                }
            } else if (gutterPosition == 1) {
                verticalSpan = (pageWidth - leftMargin - rightMargin) / 20;
            } else {
                verticalSpan = (pageWidth - leftMargin - rightMargin - gutterMargin) / 20;
            }

            horizontalSpan = fontSize;
            if (gridSnap == 0) {
                verticalSpan *= 2;
            } else if (gridSnap == 1) {
                verticalSpan /= 0.75f;
            } else if (gridSnap == 3) {
                // Unlike grid type 1, gridSnap 3 here shrinks the vertical span, dividing it by
                // 1.2.
                verticalSpan /= 1.2f;
            }
            if (verticalSpan > 1584) {
                verticalSpan = 1584;
            } else if (verticalSpan <= 0) {
                verticalSpan = fontSize * 1.36f;
            }
            String str = Float.toString(verticalSpan).concat("pt");
            pageAttributes.addAttribute("layout-grid", str);
            attributes.addAttribute("layout-grid", str);

        } else {
            float gridPitch = this.propertyReader.getCharPitch(gridAttr);
            float lineheight = this.propertyReader
                    .getGridLineHeight(gridAttr);
            // When there is no explicit grid type, the stored grid attributes are used as they
            // are. Only gridMode 1 is clamped; modes 2 and 3 write the pitch without limits.
            if (gridMode == 1) {
                float clampedPitch = gridPitch;
                if (gridPitch > 1584) {
                    clampedPitch = 1584;
                } else if (gridPitch <= 0) {
                    clampedPitch = fontSize * 1.36f;
                }
                String str = Float.toString(clampedPitch).concat("pt");
                pageAttributes.addAttribute("layout-grid", str);
                attributes.addAttribute("layout-grid", str);
            } else if (gridMode == 2) {
                // The character space is the grid line height's excess over the font size. The
                // char-alt value is that excess scaled by 4096.
                float charSpace = lineheight - fontSize;
                String str = new StringBuilder(String.valueOf(
                        Float.toString(gridPitch)).concat("pt")).append(" ")
                        .append(Float.toString(charSpace)).append("pt").toString();
                String msoText = Integer.toString((int) (charSpace * 4096));
                pageAttributes.addAttribute("layout-grid", str);
                pageAttributes.addAttribute("mso-layout-grid-char-alt",
                        msoText);
                attributes.addAttribute("layout-grid", str);
                attributes.addAttribute("mso-layout-grid-char-alt",
                        msoText);
            } else if (gridMode == 3) {
                String str = new StringBuilder("strict ").append(Float.toString(gridPitch)).append("pt").append(" ")
                        .append(Float.toString(lineheight)).append("pt").toString();

                String msoText = Integer.toString((int) ((lineheight - fontSize) * 4096));
                pageAttributes.addAttribute("layout-grid", str);
                pageAttributes.addAttribute("mso-layout-grid-char-alt",
                        msoText);
                attributes.addAttribute("layout-grid", str);
                attributes.addAttribute("mso-layout-grid-char-alt",
                        msoText);
            }
        }

        if (textDirection == 1) {
            pageAttributes
                    .addAttribute("layout-flow", "vertical-ideographic");
        } else if (textDirection == 2) {
            pageAttributes.addAttribute("mso-rotate", String.valueOf(90));
        } else if (textDirection == 3) {
            pageAttributes.addAttribute("mso-rotate", String.valueOf(-90));
        } else if (textDirection == 4) {
            pageAttributes.addAttribute("layout-flow",
                    "horizontal-ideographic");
        } else if (textDirection == 7) {
            pageAttributes.addAttribute("layout-flow", "vertical");
        }

        // marginTop holds the usable width after left and right margins, and after the gutter when
        // gutterPosition is 0. It is computed from the possibly halved width.
        this.marginTop = pageWidth - leftMargin - rightMargin;
        if (gutterPosition == 0) {
            this.marginTop -= gutterMargin;
        }
    }

    /**
     * Writes one border's CSS and mso properties into buffer. prefix and otherPrefix are the
     * property names for the simple and alternate forms, art is the property for the art-border
     * name, and semicolon is appended to each value.
     */
    protected void writeBorders(short[] attribute, DefaultIValue buffer, int attrCode, int processMode, String prefix, String otherPrefix, String art, String semicolon) {


        float width = propertyReader.getPercent203(attribute);
        int style = propertyReader.getValue205(attribute);

        // A zero or negative width, or a negative style, writes "none" and returns at once. No
        // color, style or shadow entry is added in that case.
        if (width <= 0 || style < 0) {
            buffer.addAttribute(prefix, new StringBuilder("none").append(semicolon).toString());
            return;
        }

        // Styles 64 through 227 take the art-border path only in processMode 2; the art name is
        // read from clipartNames[style - 64], so that table must hold at least 164 entries and
        // keep this order.
        boolean isNewborder = processMode == 2 && style >= 64 && style <= 227;

        if (!isNewborder) {
            // Art borders keep their raw width. All other widths go through adjustFontSize, which
            // receives whether attrCode is 6 and the style.
            width = adjustFontSize(width, attrCode == 6, style);
        }

        String colorText = ColorParser.toCss(propertyReader.getColor204(attribute), "windowtext");
        String senseText = new StringBuilder(String.valueOf(Float.toString(width))).append("pt").toString();
        String standardText = new StringBuilder(String.valueOf(colorText)).append(" ").append(senseText).append(semicolon).toString();

        if (isNewborder) {
            buffer.addAttribute(prefix, standardText);
            String artValue = OfficeConstants.clipartNames[style - 64];
            buffer.addAttribute(art, new StringBuilder(String.valueOf(artValue)).append(semicolon).toString());
        } else {
            String borderText = new StringBuilder(" ").append(standardText).toString();

            // Style 2, styles 4 to 21, and any width under 1pt take this branch. When the width is
            // under 1pt, the primary entry is written at 1pt, while senseText still carries the
            // real width.
            if (style == 2 || (style > 3 && style < 22) || width < 1) {

                String extraText;

                if (width >= 1) {
                    extraText = borderText;
                } else {
                    extraText = new StringBuilder(" ")
                            .append(colorText).append(" ")
                            .append(Float.toString(1.0f)).append("pt")
                            .append(semicolon).toString();
                }

                String msoBorderStyle = mapBorderStyle(style);
                buffer.addAttribute(prefix, msoBorderStyle.concat(extraText));

                // 左上与右下分别使用互补的边框样式
                if (style == 8 || style == 9 || style == 11 || style == 12 || style == 4 || style == 5) {
                    // In processMode 0, attrCode 6 or 7 splits the border into top/left and
                    // bottom/right alt entries. Any other code writes one entry under otherPrefix.
                    if (processMode == 0) {
                        if (attrCode == 6 || attrCode == 7) {
                            String topLeftValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                            buffer.addAttribute("mso-border-top-alt", topLeftValue);
                            buffer.addAttribute("mso-border-left-alt", topLeftValue);

                            // Styles 4/5, 8/9 and 11/12 are complementary pairs: the first of each
                            // pair steps up, the second steps down, so bottom and right get the
                            // partner of the top and left style.
                            if (style == 4 || style == 8 || style == 11) {
                                ++ style;
                            } else {
                                -- style;
                            }

                            String bottomRightValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                            buffer.addAttribute("mso-border-bottom-alt", bottomRightValue);
                            buffer.addAttribute("mso-border-right-alt", bottomRightValue);
                            buffer.addAttribute("mso-border-color-alt", new StringBuilder(String.valueOf(colorText)).append(semicolon).toString());
                            buffer.addAttribute("mso-border-width-alt", new StringBuilder(String.valueOf(senseText)).append(semicolon).toString());
                        } else {
                            buffer.addAttribute(otherPrefix, mapBorderArt(style).concat(borderText));
                        }
                    } else if (attrCode == 5) {
                        String topLeftValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                        buffer.addAttribute("mso-border-top-alt", topLeftValue);
                        buffer.addAttribute("mso-border-left-alt", topLeftValue);

                        if (style == 4 || style == 8 || style == 11) {
                            ++ style;
                        } else {
                            -- style;
                        }

                        String bottomRightValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                        buffer.addAttribute("mso-border-bottom-alt", bottomRightValue);
                        buffer.addAttribute("mso-border-right-alt", bottomRightValue);
                        buffer.addAttribute("mso-border-color-alt", new StringBuilder(String.valueOf(colorText)).append(semicolon).toString());
                        buffer.addAttribute("mso-border-width-alt", new StringBuilder(String.valueOf(senseText)).append(semicolon).toString());
                    } else {
                        buffer.addAttribute(otherPrefix, mapBorderArt(style).concat(borderText));
                    }
                } else if (style == 20 || style == 21) {
                    // The 20/21 pair splits only for attrCode 7 in processMode 0, and only for
                    // attrCode 5 otherwise. attrCode 6 does not split here, unlike the first style
                    // group.
                    if (processMode == 0) {
                        if (attrCode == 7) {
                            String topLeftValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                            buffer.addAttribute("mso-border-top-alt", topLeftValue);
                            buffer.addAttribute("mso-border-left-alt", topLeftValue);

                            if (style == 20) {
                                ++ style;
                            } else {
                                -- style;
                            }

                            String bottomRightValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                            buffer.addAttribute("mso-border-bottom-alt", bottomRightValue);
                            buffer.addAttribute("mso-border-right-alt", bottomRightValue);
                            buffer.addAttribute("mso-border-color-alt", new StringBuilder(String.valueOf(colorText)).append(semicolon).toString());
                            buffer.addAttribute("mso-border-width-alt", new StringBuilder(String.valueOf(senseText)).append(semicolon).toString());
                        } else {
                            buffer.addAttribute(otherPrefix, mapBorderArt(style).concat(borderText));
                        }
                    } else if (attrCode == 5) {
                        String topLeftValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                        buffer.addAttribute("mso-border-top-alt", topLeftValue);
                        buffer.addAttribute("mso-border-left-alt", topLeftValue);

                        if (style == 20) {
                            ++ style;
                        } else {
                            -- style;
                        }

                        String bottomRightValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                        buffer.addAttribute("mso-border-bottom-alt", bottomRightValue);
                        buffer.addAttribute("mso-border-right-alt", bottomRightValue);
                        buffer.addAttribute("mso-border-color-alt", new StringBuilder(String.valueOf(colorText)).append(semicolon).toString());
                        buffer.addAttribute("mso-border-width-alt", new StringBuilder(String.valueOf(senseText)).append(semicolon).toString());
                    } else {
                        buffer.addAttribute(otherPrefix, mapBorderArt(style).concat(borderText));
                    }
                } else if (style == 14 || style == 15) {
                    // The 14/15 pair accepts attrCode 5 or 6 when processMode is not 0, which is
                    // wider than the other style groups.
                    if (processMode == 0) {
                        if (attrCode == 7) {
                            String topLeftValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                            buffer.addAttribute("mso-border-top-alt", topLeftValue);
                            buffer.addAttribute("mso-border-left-alt", topLeftValue);

                            if (style == 14) {
                                ++ style;
                            } else {
                                -- style;
                            }

                            String bottomRightValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                            buffer.addAttribute("mso-border-bottom-alt", bottomRightValue);
                            buffer.addAttribute("mso-border-right-alt", bottomRightValue);
                            buffer.addAttribute("mso-border-color-alt", new StringBuilder(String.valueOf(colorText)).append(semicolon).toString());
                            buffer.addAttribute("mso-border-width-alt", new StringBuilder(String.valueOf(senseText)).append(semicolon).toString());
                        } else {
                            buffer.addAttribute(otherPrefix, mapBorderArt(style).concat(borderText));
                        }
                    } else if (attrCode == 5 || attrCode == 6) {
                        String topLeftValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                        buffer.addAttribute("mso-border-top-alt", topLeftValue);
                        buffer.addAttribute("mso-border-left-alt", topLeftValue);

                        if (style == 14) {
                            ++ style;
                        } else {
                            -- style;
                        }

                        String bottomRightValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                        buffer.addAttribute("mso-border-bottom-alt", bottomRightValue);
                        buffer.addAttribute("mso-border-right-alt", bottomRightValue);
                        buffer.addAttribute("mso-border-color-alt", new StringBuilder(String.valueOf(colorText)).append(semicolon).toString());
                        buffer.addAttribute("mso-border-width-alt", new StringBuilder(String.valueOf(senseText)).append(semicolon).toString());
                    } else {
                        buffer.addAttribute(otherPrefix, mapBorderArt(style).concat(borderText));
                    }
                } else {
                    buffer.addAttribute(otherPrefix, mapBorderArt(style).concat(borderText));
                }

            } else if (style != 22 && style != 23) {
                buffer.addAttribute(prefix, mapBorderArt(style).concat(borderText));
            } else if (processMode == 0 && (attrCode == 6 || attrCode == 7) ||
                    processMode != 0 && attrCode == 5) {
                String topValue = new StringBuilder(String.valueOf(mapBorderArt(style))).append(semicolon).toString();
                buffer.addAttribute("border-top", topValue);
                buffer.addAttribute("border-left", topValue);
                // Styles 22 and 23 pair with each other through 45 - style: 22 maps to 23 and 23
                // to 22, so bottom and right get the complementary art of top and left.
                String rawBottomValue = String.valueOf(mapBorderArt(45 - style));
                String bottomValue = new StringBuilder(rawBottomValue).append(semicolon).toString();
                buffer.addAttribute("border-bottom", bottomValue);
                buffer.addAttribute("border-right", bottomValue);
                buffer.addAttribute("border-color", new StringBuilder(String.valueOf(colorText)).append(semicolon).toString());
                buffer.addAttribute("border-width", new StringBuilder(String.valueOf(senseText)).append(semicolon).toString());
            } else {
                buffer.addAttribute(prefix, mapBorderArt(style).concat(borderText));
            }
        }

        // 阴影边框
        if (attrCode == 6) {
            buffer.addAttribute("mso-border-shadow", new StringBuilder("yes").append(semicolon).toString());
        }
    }

    protected void addBorder(short[] source, DefaultIValue target, int context,
            boolean optimize, String attr, String altAttr) {
        float width = propertyReader.getPercent203(source);
        int style = propertyReader.getValue205(source);

        // A zero or negative width, or style -2, writes nothing at all, not even "none".
        if (width <= 0.0F || style == -2) {
            return;
        }

        // Context 6 is the only one that passes true to adjustFontSize. It is also the only
        // context that gets mso-border-shadow below.
        width = adjustFontSize(width, context == 6, style);
        String colorName = ColorParser.toCss(propertyReader.getColor204(source), "windowtext");
        String widthStr = Float.toString(width) + "pt";

        // The value starts with a space so it can follow an art name directly, e.g.
        // "thin-thick-small-gap red 1.5pt" plus altAttr.
        String value = new StringBuilder(" ").append(colorName).append(" ").append(widthStr).append(altAttr).toString();

        // Asymmetric styles are split into separate top/left and bottom/right variants
        if (style == 8 || style == 9 || style == 11 || style == 12
                || style == 4 || style == 5 || style == 22 || style == 23) {
            // The optimize flag decides which contexts get the split. With optimize set, contexts
            // 6 and 7 split. Without it, only context 5 splits. Every other context writes one
            // combined value under attr.
            if (optimize) {
                if (context == 6 || context == 7) {
                    String topValue = new StringBuilder(mapBorderArt(style)).append(altAttr).toString();
                    target.addAttribute("mso-border-top-alt", topValue);
                    target.addAttribute("mso-border-left-alt", topValue);
                    // Styles 4, 8 and 11 step up to their partner and the rest step down, so 8
                    // gives 9 and 9 gives 8. The swap happens after the top/left values are built,
                    // so those keep the original style.
                    if (style != 4 && style != 8 && style != 11) {
                        style--;
                    } else {
                        style++;
                    }
                    String bottomValue = new StringBuilder(mapBorderArt(style)).append(altAttr).toString();
                    target.addAttribute("mso-border-bottom-alt", bottomValue);
                    target.addAttribute("mso-border-right-alt", bottomValue);
                    target.addAttribute("mso-border-color-alt", new StringBuilder(colorName).append(altAttr).toString());
                    target.addAttribute("mso-border-width-alt", new StringBuilder(widthStr).append(altAttr).toString());
                } else {
                    String fullValue = new StringBuilder(mapBorderArt(style)).append(value).toString();
                    target.addAttribute(attr, fullValue);
                }
            } else {
                if (context == 5) {
                    String topValue = new StringBuilder(mapBorderArt(style)).append(altAttr).toString();
                    target.addAttribute("mso-border-top-alt", topValue);
                    target.addAttribute("mso-border-left-alt", topValue);
                    if (style != 4 && style != 8 && style != 11) {
                        style--;
                    } else {
                        style++;
                    }
                    String bottomValue = new StringBuilder(mapBorderArt(style)).append(altAttr).toString();
                    target.addAttribute("mso-border-bottom-alt", bottomValue);
                    target.addAttribute("mso-border-right-alt", bottomValue);
                    target.addAttribute("mso-border-color-alt", new StringBuilder(colorName).append(altAttr).toString());
                    target.addAttribute("mso-border-width-alt", new StringBuilder(widthStr).append(altAttr).toString());
                } else {
                    String fullValue = new StringBuilder(mapBorderArt(style)).append(value).toString();
                    target.addAttribute(attr, fullValue);
                }
            }
        } else if (style != 20 && style != 21) {
            if (style != 14 && style != 15) {
                String fullValue = new StringBuilder(mapBorderArt(style)).append(value).toString();
                target.addAttribute(attr, fullValue);
            } else if (optimize) {
                if (context == 7) {
                    String topValue = new StringBuilder(mapBorderArt(style)).append(altAttr).toString();
                    target.addAttribute("mso-border-top-alt", topValue);
                    target.addAttribute("mso-border-left-alt", topValue);
                    // 29 - style swaps the pair, so 14 gives 15 and 15 gives 14.
                    String shortName = mapBorderArt(29 - style);
                    String bottomValue = new StringBuilder(shortName).append(altAttr).toString();
                    target.addAttribute("mso-border-bottom-alt", bottomValue);
                    target.addAttribute("mso-border-right-alt", bottomValue);
                    target.addAttribute("mso-border-color-alt", new StringBuilder(colorName).append(altAttr).toString());
                    target.addAttribute("mso-border-width-alt", new StringBuilder(widthStr).append(altAttr).toString());
                } else {
                    String fullValue = new StringBuilder(mapBorderArt(style)).append(value).toString();
                    target.addAttribute(attr, fullValue);
                }
            } else {
                if (context == 5 || context == 6) {
                    String topValue = new StringBuilder(mapBorderArt(style)).append(altAttr).toString();
                    target.addAttribute("mso-border-top-alt", topValue);
                    target.addAttribute("mso-border-left-alt", topValue);
                    String shortName = mapBorderArt(29 - style);
                    String bottomValue = new StringBuilder(shortName).append(altAttr).toString();
                    target.addAttribute("mso-border-bottom-alt", bottomValue);
                    target.addAttribute("mso-border-right-alt", bottomValue);
                    target.addAttribute("mso-border-color-alt", new StringBuilder(colorName).append(altAttr).toString());
                    target.addAttribute("mso-border-width-alt", new StringBuilder(widthStr).append(altAttr).toString());
                } else {
                    String fullValue = new StringBuilder(mapBorderArt(style)).append(value).toString();
                    target.addAttribute(attr, fullValue);
                }
            }
        } else if (optimize) {
            if (context == 7) {
                String topValue = new StringBuilder(mapBorderArt(style)).append(altAttr).toString();
                target.addAttribute("mso-border-top-alt", topValue);
                target.addAttribute("mso-border-left-alt", topValue);
                // 41 - style swaps the pair, so 20 gives 21 and 21 gives 20.
                String shortName = mapBorderArt(41 - style);
                String bottomValue = new StringBuilder(shortName).append(altAttr).toString();
                target.addAttribute("mso-border-bottom-alt", bottomValue);
                target.addAttribute("mso-border-right-alt", bottomValue);
                target.addAttribute("mso-border-color-alt", new StringBuilder(colorName).append(altAttr).toString());
                target.addAttribute("mso-border-width-alt", new StringBuilder(widthStr).append(altAttr).toString());
            } else {
                String fullValue = new StringBuilder(mapBorderArt(style)).append(value).toString();
                target.addAttribute(attr, fullValue);
            }
        } else {
            if (context == 5 || context == 6) {
                String topValue = new StringBuilder(mapBorderArt(style)).append(altAttr).toString();
                target.addAttribute("mso-border-top-alt", topValue);
                target.addAttribute("mso-border-left-alt", topValue);
                String shortName = mapBorderArt(41 - style);
                String bottomValue = new StringBuilder(shortName).append(altAttr).toString();
                target.addAttribute("mso-border-bottom-alt", bottomValue);
                target.addAttribute("mso-border-right-alt", bottomValue);
                target.addAttribute("mso-border-color-alt", new StringBuilder(colorName).append(altAttr).toString());
                target.addAttribute("mso-border-width-alt", new StringBuilder(widthStr).append(altAttr).toString());
            } else {
                String fullValue = new StringBuilder(mapBorderArt(style)).append(value).toString();
                target.addAttribute(attr, fullValue);
            }
        }

        // The shadow flag is added for context 6 whether or not a split happened above.
        if (context == 6) {
            target.addAttribute("mso-border-shadow", new StringBuilder("yes").append(altAttr).toString());
        }
    }

    /**
     * Each side takes its own style name, or writes mso-*-alt "none" when it is absent or of type
     * -2. A null cell writes nothing. With optimize set, the CSS side goes to the border-*
     * property. Otherwise both values go to the same mso-*-alt name.
     */
    protected void addBorders(DefaultIValue target, CellStyle2 cell, boolean optimize) {
        if (cell != null) {

            // top
            if (cell.hasTopBorder
                    && cell.topBorderType != -2) {
                addBorderLine(cell.topBorderColor,
                        cell.topBorderType,
                        cell.topBorderWidth,
                        target,
                        optimize ? "border-top" : "mso-border-top-alt",
                        "mso-border-top-alt");
            } else {
                target.addAttribute("mso-border-top-alt", "none");
            }

            // left
            if (cell.hasLeftBorder
                    && cell.leftBorderType != -2) {
                addBorderLine(cell.leftBorderColor,
                        cell.leftBorderType,
                        cell.leftBorderWidth,
                        target,
                        optimize ? "border-left" : "mso-border-left-alt",
                        "mso-border-left-alt");
            } else {
                target.addAttribute("mso-border-left-alt", "none");
            }

            // bottom
            if (cell.hasBottomBorder
                    && cell.bottomBorderType != -2) {
                addBorderLine(cell.bottomBorderColor,
                        cell.bottomBorderType,
                        cell.bottomBorderWidth,
                        target,
                        optimize ? "border-bottom" : "mso-border-bottom-alt",
                        "mso-border-bottom-alt");
            } else {
                target.addAttribute("mso-border-bottom-alt", "none");
            }

            // right
            if (cell.hasRightBorder
                    && cell.rightBorderType != -2) {
                addBorderLine(cell.rightBorderColor,
                        cell.rightBorderType,
                        cell.rightBorderWidth,
                        target,
                        optimize ? "border-right" : "mso-border-right-alt",
                        "mso-border-right-alt");
            } else {
                target.addAttribute("mso-border-right-alt", "none");
            }

        }
    }

    protected void addBorderLine(Color color,
                int borderType,
                float width,
                DefaultIValue target,
                String cssAttrName,
                String msAttrName) {
        // A missing border is written as an explicit "none" under cssAttrName only.
        if (width <= 0.0F || borderType == -2) {
            target.addAttribute(cssAttrName, "none");
            return;
        }

        width = adjustFontSize(width, false, borderType);
        String colorName = ColorParser.toCss(color, "windowtext");

        StringBuffer buffer = new StringBuffer();
        // && binds tighter than ||, so this covers types 2, 4 and 5, types 7 through 21, or any
        // width under 1pt. These get a plain CSS keyword plus a separate mso art value. All other
        // types get only the art name, written under cssAttrName.
        if (borderType == 2
                || borderType == 4
                || borderType == 5
                || borderType > 6
                && borderType < 22
                || width < 1.0F) {
            // css
            buffer.append(mapBorderStyle(borderType));
            buffer.append(" ");
            buffer.append(colorName);
            buffer.append(" ");
            // The CSS width is raised to at least 1pt while the mso value keeps the real width.
            // For example, 0.5 is written as "1.0pt" in CSS and "0.5pt" in the mso value.
            buffer.append(Float.toString(width < 1.0F ? 1.0F : width));
            buffer.append("pt");
            target.addAttribute(cssAttrName, buffer.toString());

            // The buffer is reused, so it must be emptied before the mso value is built.
            buffer.setLength(0);

            // microsoft art
            buffer.append(mapBorderArt(borderType));
            buffer.append(" ");
            buffer.append(colorName);
            buffer.append(" ");
            buffer.append(Float.toString(width));
            buffer.append("pt");
            target.addAttribute(msAttrName, buffer.toString());
        } else {
            buffer.append(mapBorderArt(borderType));
            buffer.append(" ");
            buffer.append(colorName);
            buffer.append(" ");
            buffer.append(Float.toString(width));
            buffer.append("pt");
            target.addAttribute(cssAttrName, buffer.toString());
        }

    }

    /**
     * Turns a border type into the nearest CSS border-style keyword. Any type not listed falls
     * back to "solid".
     */
    private String mapBorderStyle(int artId) {
        String result;
        switch (artId) {
            case 0:
            case 17:
            case 19:
                result = "solid";
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
                result = "double";
                break;
            case 1:
                result = "dotted";
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                result = "dashed";
                break;
            case 20:
                result = "ridge";
                break;
            case 21:
                result = "groove";
                break;
            case 22:
                result = "outset";
                break;
            case 23:
                result = "inset";
                break;
            default:
                result = "solid";
        }
        return result;
    }

    /**
     * Turns a border type into its mso art name. The pairs 8/9, 11/12, 14/15, 20/21 and 22/23 are
     * mirror images, and addBorder relies on this. Unknown types give "solid".
     */
    private String mapBorderArt(int borderType) {
        String result;
        switch (borderType) {
            case 0:
                result = "solid";
                break;
            case 1:
                result = "dotted";
                break;
            case 2:
                result = "dash-small-gap";
                break;
            case 3:
                result = "dashed";
                break;
            case 4:
                result = "dot-dash";
                break;
            case 5:
                result = "dot-dot-dash";
                break;
            case 6:
                result = "double";
                break;
            case 7:
                result = "triple";
                break;
            case 8:
                result = "thin-thick-small-gap";
                break;
            case 9:
                result = "thick-thin-small-gap";
                break;
            case 10:
                result = "thin-thick-thin-small-gap";
                break;
            case 11:
                result = "thin-thick-medium-gap";
                break;
            case 12:
                result = "thick-thin-medium-gap";
                break;
            case 13:
                result = "thin-thick-thin-medium-gap";
                break;
            case 14:
                result = "thin-thick-large-gap";
                break;
            case 15:
                result = "thick-thin-large-gap";
                break;
            case 16:
                result = "thin-thick-thin-large-gap";
                break;
            case 17:
                result = "wave";
                break;
            case 18:
                result = "double-wave";
                break;
            case 19:
                result = "dash-dot-stroked";
                break;
            case 20:
                result = "three-d-emboss";
                break;
            case 21:
                result = "three-d-engrave";
                break;
            case 22:
                result = "outset";
                break;
            case 23:
                result = "inset";
                break;
            default:
                result = "solid";
        }
        return result;
    }

    /**
     * Page borders default to 24pt spacing on every side. A side's spacing is taken from the
     * section record only when that side's border is present.
     */
    private void addPageBorders(CellRef range, DefaultIValue target) {
        short[] sepM = propertyReader.getChildRecordOf(range);

        float topSpace = 24.0F;
        float rightSpace = 24.0F;
        float bottomSpace = 24.0F;
        float leftSpace = 24.0F;

        short[] borderM = propertyReader.getFontName2(range);
        // Only this branch writes all four sides at once in context 6. Otherwise each side is
        // written on its own, with context 0 through 3 for top, left, bottom and right.
        if (propertyReader.isEditable(propertyReader.getChildRecordOf(range))
                && borderM != null
                && borderM.length > 0) {
            writeBorders(borderM, target, 6, 2, "border", "mso-border-alt", "mso-page-border-art", "");

            topSpace = propertyReader.getMinHeight(sepM, false);
            leftSpace = propertyReader.getRowHeight(sepM, false);

            bottomSpace = propertyReader.getMaxWidth(sepM, false);
            rightSpace = propertyReader.getColumnWidth(sepM, false);
        } else {
            if (borderM != null) {
                writeBorders(borderM, target, 0, 2, "border-top", "mso-border-top-alt", "mso-page-border-top-art", "");
                topSpace = propertyReader.getMinHeight(sepM, false);
            }

            borderM = propertyReader.getFontStyle(range);
            if (borderM != null) {
                writeBorders(borderM, target, 1, 2, "border-left", "mso-border-left-alt", "mso-page-border-left-art", "");
                leftSpace = propertyReader.getRowHeight(sepM, false);
            }

            borderM = propertyReader.getFontFamily(range);
            if (borderM != null) {
                writeBorders(borderM, target, 2, 2, "border-bottom", "mso-border-bottom-alt", "mso-page-border-bottom-art", "");
                bottomSpace = propertyReader.getMaxWidth(sepM, false);
            }

            borderM = propertyReader.getFontVariant(range);
            if (borderM != null) {
                writeBorders(borderM, target, 3, 2, "border-right", "mso-border-right-alt", "mso-page-border-right-art", "");
                rightSpace = propertyReader.getColumnWidth(sepM, false);
            }
        }

        // Padding uses the CSS shorthand order: top, right, bottom, left. For example, "24.0pt
        // 24.0pt 24.0pt 24.0pt".
        String padding = new StringBuilder(Float.toString(topSpace)).append("pt").append(" ").append(Float.toString(rightSpace)).append("pt").append(" ").append(Float.toString(bottomSpace)).append("pt").append(" ").append(Float.toString(leftSpace)).append("pt").toString();
        target.addAttribute("padding", padding);

        if (propertyReader.isLocked2(sepM)) {
            target.addAttribute("mso-page-border-display", "first-page");
        }

        // This writes the same key as the first-page case above and comes after it. When both
        // tests hold, this call is the later one.
        if (propertyReader.isHidden(sepM)) {
            target.addAttribute("mso-page-border-display", "all-pages-except-first");
        }

        if (propertyReader.getPageCount(sepM) == 0) {
            target.addAttribute("mso-page-border-offset-from", "text");
        }

        if (!propertyReader.isWrapped2(sepM)) {
            target.addAttribute("mso-page-border-z-order", "in-back");
        }

    }

    /**
     * Writes mso-columns only for more than one column. Even columns give "N even <spacing>pt".
     * Uneven columns list each width followed by its spacing. The last width may have no spacing
     * when spacings is shorter.
     */
    private void addColumns(CellRef range, DefaultIValue target) {

        int columnCount = propertyReader.getLineCount(range);
        if (columnCount > 1) {

            StringBuffer buffer = new StringBuffer(Integer.toString(columnCount)).append(" ");
            float[] widths = propertyReader.getTabStops2(range);
            float[] spacings = propertyReader.getIndentStops(range);

            // When either array is null, the value is just the count and a space, such as "3 ".
            if (widths != null && spacings != null) {

                if (!propertyReader.isFirstLineIndent(range)) {
                    buffer.append("not-even");

                    int length = widths.length;
                    for (int i = 0; i < length; i++) {
                        buffer.append(" ").append(widths[i]).append("pt");

                        if (i < spacings.length) {
                            buffer.append(" ").append(spacings[i]).append("pt");
                        }

                    }
                } else if (spacings.length > 0) {
                    buffer.append("even ").append(spacings[0]).append("pt");
                }

            }

            target.addAttribute("mso-columns", buffer.toString());

            if (propertyReader.isJustified(range)) {
                target.addAttribute("mso-column-separator", "solid");
            }

        }

    }

    /**
     * The context passed on depends on the range. An editable child record gives 6, a non-empty
     * tertiary array gives 5, and anything else gives 7.
     */
    protected void addTableBorders(CellRef range, DefaultIValue target, String pathSuffix) {
        short[] borderRef;

        borderRef = propertyReader.getSecondaryArray(range);

        if (borderRef != null && borderRef.length > 0) {
            short[] borderM = propertyReader.getTertiaryArray(range);
            if (propertyReader.isEditable(propertyReader.getChildRecordOf(range))) {
                writeBorders(borderRef, target, 6, 0, "border", "mso-border-alt", null, pathSuffix);
            } else if (borderM != null && borderM.length > 0) {
                writeBorders(borderRef, target, 5, 0, "border", "mso-border-alt", null, pathSuffix);
            } else {
                writeBorders(borderRef, target, 7, 0, "border", "mso-border-alt", null, pathSuffix);
            }
        } else if (SprmUtil.hasSprm(range, -307, document)) {

            short[] borderM = propertyReader.getSecondaryArray(baseRange);
            if (borderM != null && borderM.length > 0) {
                target.addAttribute("border", new StringBuilder("none").append(pathSuffix).toString());
            }

        }

    }

    /**
     * Padding starts at 0pt on every side. The spacing for a side is read only when that side has
     * a border, and padding is written only if some border was found.
     */
    private void addCellBorders(CellRef range, DefaultIValue target, String pathSuffix) {
        short[] sepM = propertyReader.getChildRecordOf(range);
        short[] borderM;

        float topSpace = 0.0F;
        float rightSpace = 0.0F;
        float bottomSpace = 0.0F;
        float leftSpace = 0.0F;

        boolean foundFlag = false;

        borderM = propertyReader.getTopBorder(range);
        if (borderM != null && borderM.length > 0
                && propertyReader.isEditable(sepM)) {
            writeBorders(borderM, target, 6, 1, "border", "mso-border-alt", null, pathSuffix);

            topSpace = propertyReader.getMinHeight(sepM, true);
            leftSpace = propertyReader.getRowHeight(sepM, true);

            bottomSpace = propertyReader.getMaxWidth(sepM, true);
            rightSpace = propertyReader.getColumnWidth(sepM, true);

            foundFlag = true;

        } else {
            if (borderM != null && borderM.length > 0) {
                writeBorders(borderM, target, 0, 1, "border-top", "mso-border-top-alt", null, pathSuffix);

                topSpace = propertyReader.getMinHeight(sepM, true);
                foundFlag = true;
            }

            borderM = propertyReader.getLeftBorder(range);
            if (borderM != null && borderM.length > 0) {
                writeBorders(borderM, target, 1, 1, "border-left", "mso-border-left-alt", null, pathSuffix);

                leftSpace = propertyReader.getRowHeight(sepM, true);
                foundFlag = true;
            }

            borderM = propertyReader.getBottomBorder(range);
            if (borderM != null && borderM.length > 0) {
                writeBorders(borderM, target, 2, 1, "border-bottom", "mso-border-bottom-alt", null, pathSuffix);

                bottomSpace = propertyReader.getMaxWidth(sepM, true);
                foundFlag = true;
            }

            borderM = propertyReader.getRightBorder(range);
            if (borderM != null && borderM.length > 0) {
                writeBorders(borderM, target, 3, 1, "border-right", "mso-border-right-alt", null, pathSuffix);

                rightSpace = propertyReader.getColumnWidth(sepM, true);
                foundFlag = true;
            }

            borderM = propertyReader.getBetweenBorder(range);
            if (borderM != null && borderM.length > 0) {
                // The between-border uses context 4 and does not change padding.
                writeBorders(borderM, target, 4, 1, "mso-border-between", "mso-border-between", null, pathSuffix);
                foundFlag = true;
            }

        }

        if (foundFlag) {
            String padding = new StringBuilder(Float.toString(topSpace)).append("pt").append(" ").append(Float.toString(rightSpace)).append("pt").append(" ").append(Float.toString(bottomSpace)).append("pt").append(" ").append(Float.toString(leftSpace)).append("pt").append(pathSuffix).toString();

            target.addAttribute("mso-padding-alt", padding);
            target.addAttribute("padding", padding);
        } else {
            // No own borders: clear any borders inherited from the base range
            borderM = propertyReader.getTopBorder(baseRange);
            boolean borderFlag = false;
            if (borderM != null && borderM.length > 0) {
                borderFlag = true;
            } else {
                borderM = propertyReader.getLeftBorder(baseRange);
                if (borderM != null && borderM.length > 0) {
                    borderFlag = true;
                } else {
                    borderM = propertyReader.getBottomBorder(baseRange);
                    if (borderM != null && borderM.length > 0) {
                        borderFlag = true;
                    } else {
                        borderM = propertyReader.getRightBorder(baseRange);
                        if (borderM != null && borderM.length > 0) {
                            borderFlag = true;
                        } else {
                            borderM = propertyReader.getBetweenBorder(baseRange);
                            if (borderM != null && borderM.length > 0) {
                                borderFlag = true;
                            }

                        }

                    }

                }

            }

            // "none" and zero padding are written only when the base range defines at least one of
            // the five border arrays. Otherwise nothing is added.
            if (borderFlag) {
                target.addAttribute("border", new StringBuilder("none").append(pathSuffix).toString());

                target.addAttribute("mso-padding-alt", new StringBuilder("0pt 0pt 0pt 0pt").append(pathSuffix).toString());
            }

        }

    }

    /**
     * A null shading array writes nothing.
     */
    private void addShadingSprm(DefaultIValue target, short[] shading, String styleSuffix) {
        if (shading == null) {
            return;
        }

        Color foreground = propertyReader.getColor229(shading);
        Color background = propertyReader.getColor212(shading);

        int pattern = propertyReader.getValue230(shading);
        addBackground(target, foreground, background, pattern, styleSuffix);
    }

    protected void addBackground(DefaultIValue target, Color foreground, Color background, int pattern, String styleSuffix) {
        addShadingWithPattern(target, foreground, background, pattern, false, styleSuffix);
    }

    protected void addShadingWithPattern(DefaultIValue target, Color foreground, Color background, int pattern, boolean shading, String suffix) {

        // A pattern of zero or below is a plain fill with the background color. The fill goes to
        // mso-shading when shading is true, and to background otherwise.
        if (pattern <= 0) {
            String value = new StringBuilder(ColorParser.toCss(background, "transparent")).append(suffix).toString();

            if (shading) {
                target.addAttribute("mso-shading", value);
            } else {
                target.addAttribute("background", value);
            }
            return;
        }

        // CSS has no fill patterns, so the background color is approximated by blending. The
        // foreground is weighted by the pattern's coverage and the background by the rest. With
        // shading set, this CSS value is skipped.
        if (!shading) {
            // css
            float divider = toPatternThousandths(pattern) / 1000.0F;
            // A pattern with no entry maps to 0, so the blend gives the background color alone.
            Color patternForeground = blendColors(divider, foreground, (double) (1.0F - divider), background);
            String value = new StringBuilder(ColorParser.toCss(patternForeground, "auto")).append(suffix).toString();
            target.addAttribute("background", value);
        }

        // microsoft
        String value = new StringBuilder(ColorParser.toCss(background, "windowtext")).append(suffix).toString();
        target.addAttribute("mso-shading", value);

        value = new StringBuilder(patternName(pattern)).append(" ").append(ColorParser.toCss(foreground, "auto")).append(suffix).toString();
        target.addAttribute("mso-pattern", value);

    }

    /**
     * A null first color is treated as black and a null second color as white. Each channel is
     * truncated to an int. The weights are meant to add up to 1, which keeps channels within 0 to
     * 255.
     */
    private Color blendColors(double colorReduction1, Color color1, double colorReduction2, Color color2) {

        if (color1 == null) {
            color1 = Color.BLACK;
        }
        if (color2 == null) {
            color2 = Color.WHITE;
        }

        int red = (int) (color1.getRed() * colorReduction1 + color2.getRed() * colorReduction2);
        int green = (int) (color1.getGreen() * colorReduction1 + color2.getGreen() * colorReduction2);
        int blue = (int) (color1.getBlue() * colorReduction1 + color2.getBlue() * colorReduction2);

        return new Color(red, green, blue);
    }

    /**
     * Gives the share of foreground in a pattern, in thousandths, such as 13 for 500. Patterns not
     * listed, including 0, give 0.
     */
    private int toPatternThousandths(int pattern) {
        int result = 0;

        switch (pattern) {
            case 53:
                result = 500;
                break;
            case 1:
                result = 1000;
                break;
            case 2:
                result = 50;
                break;
            case 3:
                result = 100;
                break;
            case 4:
                result = 125;
                break;
            case 5:
                result = 150;
                break;
            case 6:
                result = 200;
                break;
            case 7:
                result = 250;
                break;
            case 8:
                result = 300;
                break;
            case 9:
                result = 350;
                break;
            case 10:
                result = 375;
                break;
            case 11:
                result = 400;
                break;
            case 12:
                result = 450;
                break;
            case 13:
                result = 500;
                break;
            case 14:
                result = 550;
                break;
            case 15:
                result = 600;
                break;
            case 16:
                result = 625;
                break;
            case 17:
                result = 650;
                break;
            case 18:
                result = 700;
                break;
            case 19:
                result = 750;
                break;
            case 20:
                result = 800;
                break;
            case 21:
                result = 850;
                break;
            case 22:
                result = 875;
                break;
            case 23:
                result = 900;
                break;
            case 24:
                result = 950;
                break;
            case 41:
            case 44:
            case 47:
            case 50:
                // fall through
            case 42:
            case 45:
            case 48:
            case 51:
                // fall through
            case 43:
            case 46:
            case 49:
            case 52:
                result = 294;
                break;
            case 25:
            case 31:
            case 37:
            case 38:
            case 39:
            case 40:
                // fall through
            case 26:
            case 32:
                result = 133;
                break;
            case 27:
            case 33:
            case 58:
                // fall through
            case 28:
            case 34:
            case 54:
            case 59:
                // fall through
            case 29:
            case 35:
            case 60:
                // fall through
            case 30:
            case 36:
            case 57:
                result = 294;
                break;
            case 55:
                // fall through
            case 56:
                result = 250;
                break;
        }
        return result;
    }

    /**
     * <code>patternName</code>方法返回底纹图案编号对应的图案名
     *
     * @param resId 底纹图案编号
     */
    public String patternName(int resId) {
        // Unknown pattern ids yield an empty string. Several ids share one name.
        switch (resId) {
            case 1:
                return "solid";

            case 4:
                return "gray-125";

            case 16:
                return "gray-625";

            case 25:

            case 37:
                return "thin-reverse-diag-stripe";

            case 26:

            case 38:
                return "thin-diag-stripe";

            case 27:

            case 29:
                return "reverse-diag-stripe";

            case 28:

            case 30:
                return "diag-stripe";

            case 31:

            case 39:
                return "thin-vert-stripe";

            case 32:

            case 40:
                return "thin-horz-stripe";

            case 53:
                return "diag-cross";

            case 55:

            case 56:
                return "thin-horz-cross";

            case 59:
                return "thin-diag-cross";

            case 3:
                return "gray-10";

            case 10:
                return "gray-375";

            case 22:
                return "gray-875";

            case 23:
                return "gray-90";

            case 24:
                return "gray-95";

            case 2:
                return "gray-5";

            case 5:
                return "gray-15";

            case 6:
                return "gray-20";

            case 7:
                return "gray-25";

            case 8:
                return "gray-30";

            case 9:
                return "gray-35";

            case 11:
                return "gray-40";

            case 12:
                return "gray-45";

            case 13:
                return "gray-50";

            case 14:
                return "gray-55";

            case 15:
                return "gray-60";

            case 17:
                return "gray-65";

            case 18:
                return "gray-70";

            case 19:
                return "gray-75";

            case 20:
                return "gray-80";

            case 21:
                return "gray-85";

            case 41:

            case 42:

            case 43:

            case 44:

            case 45:

            case 46:

            case 47:

            case 48:

            case 49:

            case 50:

            case 51:

            case 52:

            case 54:

            case 57:

            case 58:

            case 60:
                return "horz-cross";

            case 35:

            case 33:
                return "vert-stripe";

            case 36:

            case 34:
                return "horz-stripe";
        }
        return "";
    }

    /**
     * Builds the CSS "tab-stops" value, adding the list tab as "List" before the first explicit
     * stop that lies beyond it. Nothing is written when there is no tab data or the count is zero
     * or less.
     */
    private void writeTabStops(CellRef range, DefaultIValue header, String cssText) {
        float lastTabPosition = 0.0f;
        boolean mark = false;
        short[] tabData = this.propertyReader.getTabStopData(range);
        int count;
        if (tabData == null || (count = app.attrs.StyleUtil.countTabStops(tabData)) <= 0) {
            return;
        }
        StringBuffer tabStopValue = new StringBuffer("");
        int listIndex = this.propertyReader.getListIndex(range);
        int type = this.propertyReader.getListType(range);
        // The list tab only counts when the level paragraph exists and its flag bit 2 is clear. It
        // is dropped when it equals one of the range's list positions.
        if (listIndex > -1 && type > -1) {
            doc.paragraph.Paragraph style = (doc.paragraph.Paragraph) this.context.getAt(53 + type, listIndex);
            if (style != null && !style.isFlagBit2()) {
                lastTabPosition = style.getPosition();
                mark = true;
                float[] listPositions = this.propertyReader.getListPositions(range);
                if (listPositions != null) {
                    for (int j = 0; j < listPositions.length; j++) {
                        if (lastTabPosition == listPositions[j]) {
                            mark = false;
                            break;
                        }

                    }

                }

            }

        }

        // The list tab is inserted once, before the first stop past it, with "Blank" added when
        // earlier stops exist. A stop at exactly the same position absorbs it. For example, a list
        // tab at 36 with stops 18 and 72 gives "left Blank 18.0pt List Blank 36.0pt left Blank
        // 72.0pt".
        for (int i = 0; i < count; i++) {
            float position = app.attrs.StyleUtil.getTabPositionAt(tabData, i);

            if (mark) {
                if (position > lastTabPosition) {
                    tabStopValue.append("List").append(" ");
                    if (i > 0) {
                        tabStopValue.append("Blank").append(" ");
                    }

                    tabStopValue.append(lastTabPosition).append("pt").append(" ");
                    mark = false;
                } else if (position == lastTabPosition) {
                    mark = false;
                }

            }

            tabStopValue.append(tabAlignmentName(app.attrs.StyleUtil.getTabAlignment(tabData, i))).append(" ");
            tabStopValue.append(tabLeaderName(app.style2.SprmUtil.getTabLeader(tabData, i))).append(" ");
            tabStopValue.append(position).append("pt").append(" ");

        }

        // When every stop lies before the list tab, it is appended at the end.
        if (mark) {
            tabStopValue.append("List").append(" ").append("Blank").append(" ").append(lastTabPosition).append("pt");
        }

        // cssText is appended directly, so any separator must already be part of it.
        header.addAttribute("tab-stops", tabStopValue.toString() + cssText);

    }

    protected String tabLeaderName(int type) {
        switch (type) {
        case 0:
            return "Blank";

        case 1:
            return "dotted";

        case 2:
            return "dashed";

        case 3:
            return "lined";

        case 4:
            return "middot";

        default:
            return "";

        }
    }

    private String tabAlignmentName(int alignment) {
        switch (alignment) {
        case 0:
            return "left";

        case 1:
            return "center";

        case 2:
            return "right";

        case 3:
            return "Decimal";

        case 4:
            return "Bar";

        default:
            return "left";

        }

    }

    /**
     * A size that is not positive, including NaN, becomes 0.
     */
    private float getIndentWidth() {
        float indentWidth = this.defaultFontSize;
        return ! (indentWidth > 0.0F) ? 0.0F : indentWidth;
    }

    private float getContentWidth() {
        // This is scale times base height plus spacing on both sides. A non-positive result, or
        // NaN, becomes 0.
        float contentWidth = this.fontScale * this.baseHeight + 2.0F * this.borderSpacing;
        return ! (contentWidth > 0.0F) ? 0.0F : contentWidth;
    }

    /**
     * Falls back to 12pt when the value flag is 0 or the stored length is not positive.
     */
    private float getDefaultFontSize() {
        if (this.propertyReader.getValue36(this.borderData) == 0) {
            return 12.0F;
        }
        float fontSize = this.propertyReader.getLength32(this.borderData);
        return fontSize <= 0.0F ? 12.0F : fontSize;
    }

    /**
     * Returns an empty string for 94 and null for the listed unnamed ids and for any unknown id,
     * so callers must handle both.
     */
    protected String styleName(int id) {
        switch (id) {
            case 0:
                return "MsoNormal";

            case 1:
                return "h1";
            case 2:
                return "h2";
            case 3:
                return "h3";
            case 4:
                return "h4";
            case 5:
                return "h5";
            case 6:
                return "h6";
            case 7:
                return "MsoHeading7";
            case 8:
                return "MsoHeading8";
            case 9:
                return "MsoHeading9";

            case 94:
                return "";

            case 66:
                return "MsoBodyText";
            case 180:
                return "MsoQuote";
            case 181:
                return "MsoIntenseQuote";

            case 106:
                return "MsoCommentSubject";

            case 10:
                return "MsoIndex1";
            case 11:
                return "MsoIndex2";
            case 12:
                return "MsoIndex3";
            case 13:
                return "MsoIndex4";
            case 14:
                return "MsoIndex5";
            case 15:
                return "MsoIndex6";
            case 16:
                return "MsoIndex7";
            case 17:
                return "MsoIndex8";
            case 18:
                return "MsoIndex9";
            case 19:
                return "MsoToc1";
            case 20:
                return "MsoToc2";
            case 21:
                return "MsoToc3";
            case 22:
                return "MsoToc4";
            case 23:
                return "MsoToc5";
            case 24:
                return "MsoToc6";
            case 25:
                return "MsoToc7";
            case 26:
                return "MsoToc8";
            case 27:
                return "MsoToc9";
            case 28:
                return "MsoNormalIndent";

            case 29:
                return "MsoFootnoteText";
            case 30:
                return "MsoCommentText";
            case 31:
                return "MsoHeader";
            case 32:
                return "MsoFooter";
            case 33:
                return "MsoIndexHeading";
            case 34:
                return "MsoCaption";
            case 35:
                return "MsoTof";
            case 44:
                return "MsoToa";
            case 36:
                return "MsoEnvelopeAddress";
            case 37:
                return "MsoEnvelopeReturn";
            case 38:
                return "MsoFootnoteReference";
            case 39:
                return "MsoCommentReference";
            case 40:
                return "MsoLineNumber";
            case 41:
                return "MsoPageNumber";
            case 42:
                return "MsoEndnoteReference";

            case 43:
                return "MsoEndnoteText";

            case 45:
                return "MsoMacroText";
            case 153:
                return "MsoAcetate";
            case 46:
                return "MsoToaHeading";
            case 47:
                return "MsoList";
            case 48:
                return "MsoListBullet";
            case 49:
                return "MsoListNumber";
            case 50:
                return "MsoList2";
            case 51:
                return "MsoList3";
            case 52:
                return "MsoList4";
            case 53:
                return "MsoList5";
            case 54:
                return "MsoListBullet2";
            case 55:
                return "MsoListBullet3";
            case 56:
                return "MsoListBullet4";
            case 57:
                return "MsoListBullet5";
            case 58:
                return "MsoListNumber2";
            case 59:
                return "MsoListNumber3";
            case 60:
                return "MsoListNumber4";
            case 61:
                return "MsoListNumber5";
            case 62:
                return "MsoTitle";
            case 90:
                return "MsoPlainText";
            case 89:
                return "MsoDocumentMap";
            case 63:
                return "MsoClosing";
            case 91:
                return "MsoAutoSig";
            case 67:
                return "MsoBodyTextIndent";
            case 64:
                return "MsoSignature";
            case 74:
                return "MsoSubtitle";
            case 75:
                return "MsoSalutation";
            case 76:
                return "MsoDate";
            case 77:
                return "MsoBodyTextFirstIndent";
            case 78:
                return "MsoBodyTextFirstIndent2";
            case 79:
                return "MsoNoteHeading";
            case 80:
                return "MsoBodyText2";
            case 81:
                return "MsoBodyText3";
            case 82:
                return "MsoBodyTextIndent2";
            case 83:
                return "MsoBodyTextIndent3";
            case 84:
                return "MsoBlockText";
            case 85:
                return "MsoHyperlink";

            case 86:
                return "MsoHyperlinkFollowed";

            case 87:
                return "strong";

            case 88:
                return "em";

            case 95:
                return "acronym";

            case 96:
                return "address";

            case 97:
                return "cite";

            case 98:
                return "code";

            case 99:
                return "dfn";

            case 100:
                return "kbd";

            case 101:
                return "pre";

            case 102:
                return "samp";

            case 103:
                return "tt";
            case 104:
                return "var";
            case 69:
                return "MsoListContinue2";
            case 70:
                return "MsoListContinue3";
            case 71:
                return "MsoListContinue4";
            case 72:
                return "MsoListContinue5";

            case 157:
                return "MsoNoSpacing";
            case 159:
                return "MsoListParagraph";
            case 68:
                return "MsoListContinue";
            case 264:
                return "MsoBookTitle";
            case 73:
                return "MsoMessageHeader";

            case 265:
                return "MsoBibliography";
            case 266:
                return "MsoTocHeading";

            case 156:
                return "MsoPlaceholderText";

            case 260:
                return "MsoSubtleEmphasis";
            case 261:
                return "MsoIntenseEmphasis";
            case 262:
                return "MsoSubtleReference";
            case 263:
                return "MsoIntenseReference";

            case 92:

            case 93:

            case 105:

            case 107:

            case 108:

            case 109:

            case 110:

            case 111:

            case 112:

            case 113:

            case 114:

            case 115:

            case 116:

            case 117:

            case 118:

            case 119:

            case 120:

            case 121:

            case 122:

            case 123:

            case 124:

            case 125:

            case 126:

            case 127:

            case 128:

            case 129:

            case 130:

            case 131:

            case 132:

            case 133:

            case 134:

            case 135:

            case 136:

            case 137:

            case 138:

            case 139:

            case 140:

            case 141:

            case 142:

            case 143:

            case 144:

            case 145:

            case 146:

            case 147:

            case 148:

            case 149:

            case 150:

            case 151:

            case 152:

            case 154:

            case 155:

            case 158:

            case 160:

            case 161:

            case 162:

            case 163:

            case 164:

            case 165:

            case 166:

            case 167:

            case 168:

            case 169:

            case 170:

            case 171:

            case 172:

            case 173:

            case 174:

            case 175:

            case 176:

            case 177:

            case 178:

            case 179:
                return null;
        }
        return null;
    }

    protected String numberFormatName(int nFmt) {
        switch (nFmt) {
        // Case 0 shares the default, so unknown format codes are written as "arabic".
        case 0:

        default:
            return "arabic";

        case 1:

            return "roman-upper";

        case 2:

            return "roman-lower";

        case 3:

            return "alpha-upper";

        case 4:

            return "alpha-lower";

        case 5:

            return "ordinal";

        case 6:

            return "cardinal-text";

        case 7:

            return "ordinal-text";
        case 14:

            return "decimal-full-width";

        case 9:

            return "chicago";

        case 34:

            return "ideograph-legal-traditional";

        case 11:

            return "japanese-counting";

        case 35:

            return "taiwanese-counting-thousand";

        case 37:

            return "chinese-counting";

        case 39:

            return "chinese-counting-thousand";

        case 38:

            return "chinese-legal-simplified";

        case 30:

            return "ideograph-traditional";

        case 16:

            return "japanese-legal";

        case 32:

            return "ideograph-zodiak-traditional";

        case 31:

            return "ideograph-zodiak";
        case 10:

            return "ideograph-digital";

        case 29:

            return "ideograph-enclosed-circle";

        case 28:

            return "decimal-enclosed-circle-chinese";

        case 27:

            return "decimal-enclosed-paren";

        case 23:

            return "bullet";
        case 13:

            return "iroha";
        case 12:

            return "aiueo";
        case 20:

            return "aiueo-full-width";
        case 21:

            return "iroha-full-width";
        case 22:

            return "arabic-leading-zero";
        }
    }

    /**
     * Emits the paragraph's "mso-list" value and, when suffixText is empty, the list marker.
     * Returns true only when an "mso-list" attribute was added; a non-empty suffixText means only
     * the attribute is wanted, so no marker is written.
     */
    private boolean writeListAttribute(CellRef range, DefaultIValue header, Element parent, long cellref, String suffixText) {
        short[] propList = range.resolveStyle(this.document);
        // An explicit "no list" on this range yields "none" only when the base range carries a
        // list index and is not suppressed, so a plain paragraph never gets an empty list entry.
        if (this.propertyReader.isListNone(propList)) {
            if (this.propertyReader.getListIndex(this.baseRange) >= 0) {
                if (this.propertyReader.isListRemoved(this.baseRange)) {
                    return false;
                } else {
                    header.addAttribute("mso-list", "none" + suffixText);
                    return true;
                }

            } else
                return false;
        } else if (app.style2.SprmUtil.contains(propList, -10)) {
            int id = this.propertyReader.getListId(propList);
            if (id >= 0) {
                byte level = this.propertyReader.getListLevel(propList);
                // Levels outside 0..8 fall back to 0, which keeps the level name within
                // level1..level9 and the lookup key 53 + level within the range the marker uses.
                if (level > 8 || level < 0)
                    level = 0;
                ParagraphStub style = (ParagraphStub) this.context.getAt(52, id);
                if (style != null) {
                    String text = "l";
                    int no = style.getListNumber();
                    int FormatNo = style.getFormatId();
                    int imax = 0;
                    // The list name uses the list number when one is set and the raw id otherwise.
                    // For example, no = 3 with level 1 gives "l3 level2".
                    if (no == -1)
                        text = text + id;
                    else
                        text = text + no;
                    text = text + " level" + (level + 1);
                    // Without a list number the override is always lfo1. Otherwise the position of
                    // FormatNo in that list's cached format ids picks the suffix, offset by two:
                    // index 0 gives lfo2 and index 1 gives lfo3. If nothing matches, no lfo part
                    // is added.
                    if (no == -1) {
                        text = text + " lfo1";
                    } else if (this.attributeCache != null) {
                        IntList cache = (IntList) this.attributeCache.get(no);
                        if (cache != null) {
                            imax = cache.size();
                            for (int i = 0; i < imax; i++) {
                                if (FormatNo == cache.get(i)) {
                                    text = text + " lfo" + (i + 2);
                                    break;
                                }

                            }

                        }

                    }

                    header.addAttribute("mso-list", text + suffixText);
                    // The marker is only written for the main attribute pass, identified by an
                    // empty suffix, so a suffixed call cannot add a second marker to the same
                    // parent.
                    if ("".equals(suffixText)) {
                        writeListMarker(parent, id, level, range, cellref);
                    }

                    return true;
                }
            } else if (app.style2.SprmUtil.hasSprm(this.baseRange, -10, this.document)) {
                if (this.propertyReader.getListIndex(this.baseRange) >= 0) {
                    header.addAttribute("mso-list", "none" + suffixText);
                    return true;
                }

            }
        } else if ("".equals(suffixText)) {
            int id = this.propertyReader.getListId(propList);
            if (id >= 0) {
                byte level = this.propertyReader.getListLevel(propList);
                if (level > 8 || level < 0)
                    level = 0;
                writeListMarker(parent, id, level, range, cellref);
            }

        }
        return false;
    }

    /**
     * The level paragraph's overrides are merged on top of the base properties. With no overrides,
     * the base properties are used as they are.
     */
    private AttributeSet2 getParagraphStyle(doc.paragraph.Paragraph paragraph) {
        short[] content = this.baseProps.resolveStyle(this.document);
        short[] properties = paragraph.getStyleOverrides();
        if (properties != null && properties.length > 0) {
            content = app.style2.SprmUtil.merge(content, properties);
        }
        AttributeSet2 result = new AttributeSet2(content);
        return result;
    }

    /**
     * Writes the visible list label inside an "[if !supportLists]" block, so clients that render
     * lists themselves can skip it. A null parent, a suppressed list or a missing level paragraph
     * writes nothing.
     */
    private void writeListMarker(Element parent, int id, byte level, CellRef range, long cellref) {
        if (parent == null) {
            return;
        }
        if (this.propertyReader.isListRemoved(range)) {
            return;
        }
        Paragraph paragraph = (Paragraph) this.context.getAt(53 + level, id);
        if (paragraph == null)
            return;
        Element content = parent.addIFElement("[if !supportLists]", (short) 15);
        AttributeSet2 proDesct = getParagraphStyle(paragraph);
        // Superscript or subscript on the level's run properties wraps the label in SUP or SUB
        // before the inline element, so the label shifts with the level formatting.
        if (app.style2.SprmUtil.hasSprm(proDesct, -297, this.document)) {
            int vertTextAdjust = this.propertyReader.getSupOrSub(proDesct);
            if (vertTextAdjust == 1) {
                content = content.addElement("SUP");
            } else if (vertTextAdjust == 2) {
                content = content.addElement("SUB");
            }
        }
        int bullet = 0;
        int attributeId = 0;
        boolean bulletForeground = false;
        if (app.style2.SprmUtil.hasSprm(proDesct, -307, this.document)) {
            attributeId = this.propertyReader.getStyleIndex(proDesct);
            bullet = this.propertyReader.getStyleKind(this.propertyReader.getData(attributeId));
            // Only these bullet values set bulletForeground, which is then passed to
            // writeFontAttributes. Other non-zero values still get the inline element and the
            // class.
            if (bullet == 8 || bullet == 3 || bullet == 5 || bullet == 2 || bullet == 4 || bullet == 6 || bullet == 7 || bullet == 9 || bullet == 1) {
                bulletForeground = true;
            }

        }

        content = addInlineElement(content, bullet);
        //为段首标识添加自定义样式
        if (bullet > 0 && this.context3 != null && "span".equals(content.getName())) {
            content.addAttribute("class", (String) this.context3.get(attributeId));
        }
        DefaultIValue stype = new DefaultIValue();
        Object label = ListNumbering.getLabelObject(this.document, id, level, this.propertyReader.getScores(range, level));
        // In server mode, a label whose first character is CJK is styled as vertical text. Image
        // labels and empty strings never reach charAt, because only String labels enter this
        // branch.
        if (ExportSettings.serverMode && label != null && label instanceof String) {
            String labelstr = (String) label;
            boolean isVertical = FontUtils.isCjkChar(labelstr.charAt(0));
            writeFontAttributes(proDesct, this.baseCell, stype, false, false, isVertical, false, "", true, bulletForeground);
        } else {
            writeFontAttributes(proDesct, this.baseCell, stype, false, false, false, false, "", true, bulletForeground);
        }
        if (stype.size() > 0) {
            stype.setEscapeText(false);
            stype.setQuoteStrategy(2);
            content.add(new CompoundAttribute("style", stype));
        }
        if (label != null) {
            writeRunContent(content, proDesct, this.baseCell, paragraph, label);
        }
        // The trailing span carries the gap between the label and the text, in a fixed small font
        // so that the number of spaces sets its width.
        content = content.addElement("span");
        DefaultIValue value = new DefaultIValue();
        value.setQuoteStrategy(2);
        value.addAttribute("font", "7.0pt Times New Roman");
        content.add(new CompoundAttribute("style", value));
        try {
            if (this.layout != null) {
                // A node of type 4 is resolved again to the cursor element at cellref before its
                // decoration is read.
                LayoutElement layoutElem = app.text.layout3.LayoutUtils.findLayoutElement(this.layout, cellref, false);
                if (layoutElem != null && layoutElem.getNodeType() == 4) {
                    layoutElem = app.border2.CursorFinder.findCursorTarget(layoutElem, cellref, false);
                }
                if (layoutElem != null) {
                    TextObject caret = layoutElem.getDecoration();
                    if (caret != null) {
                        float xpos = caret.getAdvance();
                        if (xpos > 0.0f) {
                            // 用空格填充编号后的间距
                            int count = Math.round(xpos / 7.0F / 0.29F);
                            StringBuffer blank = new StringBuffer();
                            for (int i = 0; i < count; i++) {
                                blank.appendCodePoint(32);
                            }
                            content.addText(blank.toString());
                            return;
                        }
                    }
                }
            } else {
                // Without a layout, the gap comes from the paragraph break type: 0 gives four
                // spaces, 1 gives one, and any other value adds no text.
                byte breaktype = paragraph.getBreakType();
                if (breaktype == 0) {
                    content.addText("    ");
                } else if (breaktype == 1) {
                    content.addText(" ");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes a String label as text, or an Image label as an img element sized to the run's font.
     * Labels of other types write nothing.
     */
    private void writeRunContent(Element content, AttributeSet2 property, CellRef range, Paragraph paragraph, Object label) {
        if (label instanceof String) {
            String text = (String) label;

            // For a local symbol font, characters in the 0xF000–0xF0FF range are mapped back to
            // their low byte, e.g. U+F041 becomes 0x41, so the font shows the intended glyph. All
            // other characters pass unchanged.
            if (app.style2.SprmUtil.hasFlag(property, 106)) {
                String fname = this.propertyReader.getFontName(property);
                if (FontUtils.isLocalFont(fname)) {
                    // 将0xF0xx区的字符还原为单字节字符
                    int len = text.length();
                    char[] chars = new char[len];
                    for (int i = 0; i < len; i++) {
                        char ch = text.charAt(i);
                        if ((ch >> 8) == 0xf0)
                            chars[i] = (char) (ch & 0xff);
                        else
                            chars[i] = ch;
                    }
                    // Server mode always escapes non-ASCII text, in both the symbol-font path and
                    // the plain path.
                    if (ExportSettings.serverMode) {
                        text = new String(chars);
                        content.addText(escapeNonAscii(text));
                    } else
                        content.addText(new String(chars));
                    return;
                }
            }
            if (ExportSettings.serverMode)
                content.addText(escapeNonAscii(text));
            else
                content.addText(text);
        } else if (label instanceof Image) {
            DefaultIValue value = new DefaultIValue();
            value.setQuoteStrategy(2);
            // The image label's holder is marked "mso-list: Ignore" so clients that build lists
            // from styles leave it alone.
            value.addAttribute("mso-list", "Ignore");
            content.add(new CompoundAttribute("style", value));
            content = content.addElement("img");
            CompositeFontMetrics fontMetrics = FontCache.getCompositeFontMetrics(FontCache.getDefaultFontGroup(property, range, this.propertyReader));
            FillStyle fillStyle = this.propertyReader.createFillStyle(property, range, null);
            Image pic = (Image) label;
            // The picture height is the font's roman height minus its descent, and the width keeps
            // the image aspect ratio. For example, 12 - 3 = 9 high and a 2:1 image gives 18 wide.
            // Both values are truncated to int.
            float ratio = (float) pic.getWidth(null) / (float) pic.getHeight(null);
            int height = (int) (fontMetrics.romanHeight(fillStyle) - fontMetrics.romanDescent(fillStyle));
            int width = (int) (height * ratio);
            String picPath = paragraph.getPicturePath();
            // The paragraph's picture path is mapped to its export path. An unmapped path leaves
            // picPath null, so no src is written, but width, height and alt still are.
            if (picPath != null) {
                picPath = (String) picturePaths.get(picPath);
            }
            if (picPath != null) {
                if (ExportSettings.serverMode && this.baseName != null) {
                    String url;
                    if (picPath.startsWith(".")) {
                        if (this.baseName.lastIndexOf(File.separator) > 0)
                            url = "http://10.0.0.1/" + this.baseName.substring(0, this.baseName.lastIndexOf(File.separator)) + File.separator + picPath.substring(2);
                        else
                            url = "http://10.0.0.1/" + this.baseName + File.separator + picPath.substring(2);
                    } else if (picPath.startsWith("file:///")) {
                        url = "http://10.0.0.1/" + picPath.substring(8);
                    } else {
                        url = "http://10.0.0.1/" + picPath;
                    }
                    content.addAttribute("src", url);
                } else
                    content.addAttribute("src", picPath);
            }
            content.addAttribute("width", Integer.toString(width));
            content.addAttribute("height", Integer.toString(height));
            content.addAttribute("alt", "*");
        }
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
         if(!this.propertyReader.isSpaceBeforeAuto(range)) {
            float spaceBefore = this.propertyReader.getSpaceBefore(range);
            // Negative spacing is clamped to zero before it is written.
            if(spaceBefore < 0.0F) {
               spaceBefore = 0.0F;
            }

            String text = Float.toString(spaceBefore);
            if(this.propertyReader.isSpaceBeforeRelative(range)) {
               paragraphElement.addAttribute("margin-top", text + "gd");
            } else {
               paragraphElement.addAttribute("margin-top", text + "pt");
            }
         }

         float rightIndent = this.propertyReader.getRightIndent(range);
         // A right indent of zero writes nothing. A negative value is still written.
         if(Math.abs(rightIndent) > 0.0F) {
            String text = Float.toString(rightIndent);
            if(this.propertyReader.isRightIndentInChars(range)) {
               paragraphElement.addAttribute("margin-right", text + "gd");
            } else {
               paragraphElement.addAttribute("margin-right", text + "pt");
            }
         }

         if(!this.propertyReader.isSpaceAfterAuto(range)) {
            float spaceAfter = this.propertyReader.getSpaceAfter(range);
            if(spaceAfter < 0.0F) {
               spaceAfter = 0.0F;
            }

            String text = Float.toString(spaceAfter);
            if(this.propertyReader.isSpaceAfterRelative(range)) {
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
         float firstIndent = this.propertyReader.getIndentAmount(range);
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

         int lineRule = this.propertyReader.getLineSpacingRule(range);
         if(lineRule == 1) {
            paragraphElement.addAttribute("line-height", "150%");
         } else if(lineRule == 2) {
            paragraphElement.addAttribute("line-height", "200%");
         } else if(lineRule == 5) {
            // Rule 5 is a multiple of single spacing. A ratio of 1.2 is truncated to "120%".
            paragraphElement.addAttribute("line-height", (int)(this.propertyReader.getLineSpacing(range) * 100.0F) + "%");
         } else if(lineRule == 3) {
            float lineSpacing = this.propertyReader.getLineSpacing(range);
            // An exact or at-least height is written only when it is not smaller than the run font
            // size. Otherwise the line-height attribute is left off.
            if(lineSpacing >= this.propertyReader.getFontSize(range)) {
               paragraphElement.addAttribute("line-height", lineSpacing + "pt");
            }
         } else if(lineRule == 4) {
            paragraphElement.addAttribute("line-height", this.propertyReader.getLineSpacing(range) + "pt");
         }

         if(this.propertyReader.isPageBreakBefore(range)) {
            paragraphElement.addAttribute("page-break-before", "always");
         }

         if(this.propertyReader.isKeepWithNext(range)) {
            paragraphElement.addAttribute("page-break-after", "avoid");
         }

         if(!this.propertyReader.isSnapToGrid(range)) {
            paragraphElement.addAttribute("layout-grid-mode", "char");
         }

         if(this.propertyReader.isTrack(range)) {
            paragraphElement.addAttribute("punctuation-trim", "leading");
         }

         if(!this.propertyReader.isOverflowPunctuation(range)) {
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

         int verticalAlign = this.propertyReader.getFontAlignment(range);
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

         if(this.propertyReader.getDirection(range) == 1) {
            paragraphElement.addAttribute("direction", "rtl");
         }

         this.writePadding(range, paragraphElement);
         this.addShadingAttribute(paragraphElement, this.propertyReader.getQuaternaryArray(range));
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
         short[] sprms = range.getRawAttributes(this.document);
         if(!this.propertyReader.isSpaceBeforeAuto(range)) {
            float spaceBefore = this.propertyReader.getSpaceBefore(range);
            if(spaceBefore < 0.0F) {
               spaceBefore = 0.0F;
            }

            // Spacing in character units is converted to points using the default font size. With
            // the default of 10.5, a value of 2 becomes 21pt.
            if(this.propertyReader.isSpaceBeforeRelative(range)) {
               spaceBefore *= this.getDefaultFontSize();
            }
            
            // A zero result is not written.
            if( Math.abs(spaceBefore) > 0 )
               paragraphElement.addAttribute("margin-top", Float.toString(spaceBefore) + "pt");
         }

         float rightIndent = this.propertyReader.getRightIndent(range);
         if(this.propertyReader.isRightIndentInChars(range)) {
            // A right indent in character units is converted to points using the indent width.
            rightIndent *= this.getIndentWidth();
         }
         
         if( Math.abs(rightIndent) > 0 )
            paragraphElement.addAttribute("margin-right", Float.toString(rightIndent) + "pt");

         if(!this.propertyReader.isSpaceAfterAuto(range)) {
            float spaceAfter = this.propertyReader.getSpaceAfter(range);
            if(spaceAfter < 0.0F) {
               spaceAfter = 0.0F;
            }

            if(this.propertyReader.isSpaceAfterRelative(range)) {
               spaceAfter *= this.getDefaultFontSize();
            }
            if( Math.abs(spaceAfter) > 0 )
               paragraphElement.addAttribute("margin-bottom", Float.toString(spaceAfter) + "pt");
         }

         float leftIndent;
         if(SprmUtil.contains(sprms, -329)) {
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

         float firstIndent = this.propertyReader.getIndentAmount(range);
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
         if(SprmUtil.contains(sprms, -322) || SprmUtil.contains(sprms, -321)) {
            int lineRule = this.propertyReader.getLineSpacingRule(range);
            if(lineRule == 0) {
               paragraphElement.addAttribute("line-height", "normal");
            } else if(lineRule == 1) {
               paragraphElement.addAttribute("line-height", "150%");
            } else if(lineRule == 2) {
               paragraphElement.addAttribute("line-height", "200%");
            } else if(lineRule == 5) {
               paragraphElement.addAttribute("line-height", (int)(this.propertyReader.getLineSpacing(range) * 100.0F) + "%");
            } else if(lineRule == 3) {
               lineSpacing = this.propertyReader.getLineSpacing(range);
               // An exact height below fontScale is dropped, and no line-height attribute is
               // written.
               if(lineSpacing >= this.fontScale) {
                  paragraphElement.addAttribute("line-height", lineSpacing + "pt");
               }
            } else if(lineRule == 4) {
               paragraphElement.addAttribute("line-height", this.propertyReader.getLineSpacing(range) + "pt");
            }
         }

         // Both page-break flags come from the same sprm, distinguished by bit 512 and bit 256.
         if(SprmUtil.hasFlag(sprms, -319, 512)) {
            if(this.propertyReader.isPageBreakBefore(range)) {
               paragraphElement.addAttribute("page-break-before", "always");
            } else {
               paragraphElement.addAttribute("page-break-before", "auto");
            }
         }

         if(SprmUtil.hasFlag(sprms, -319, 256)) {
            if(this.propertyReader.isKeepWithNext(range)) {
               paragraphElement.addAttribute("page-break-after", "avoid");
            } else {
               paragraphElement.addAttribute("page-break-after", "auto");
            }
         }

         if(SprmUtil.hasFlag(sprms, -320, 32)) {
            if(this.propertyReader.isSnapToGrid(range)) {
               paragraphElement.addAttribute("layout-grid-mode", "both");
            } else {
               paragraphElement.addAttribute("layout-grid-mode", "char");
            }
         }

         if(SprmUtil.hasFlag(sprms, -318, 512)) {
            if(this.propertyReader.isTrack(range)) {
               paragraphElement.addAttribute("punctuation-trim", "leading");
            } else {
               paragraphElement.addAttribute("punctuation-trim", "none");
            }
         }

         if(SprmUtil.hasFlag(sprms, -318, 512)) {
            if(this.propertyReader.isOverflowPunctuation(range)) {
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
         if(SprmUtil.hasFlag(sprms, -318, 2048)) {
            hasAutoSpace = true;
            numericSpace = this.propertyReader.isStyled(range);
         }

         if(SprmUtil.hasFlag(sprms, -318, 1024)) {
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
         } else if(SprmUtil.contains(sprms, -317)) {
            int verticalAlign = this.propertyReader.getFontAlignment(range);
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

         if(SprmUtil.hasFlag(sprms, -318, 128)) {
            if(this.propertyReader.isEmboss(range)) {
               paragraphElement.addAttribute("word-break", "break-all");
            } else {
               paragraphElement.addAttribute("word-break", "normal");
            }
         }

         if(SprmUtil.contains(sprms, -8)) {
            if(this.propertyReader.getDirection(range) == 1) {
               paragraphElement.addAttribute("direction", "rtl");
            } else {
               paragraphElement.addAttribute("direction", "ltr");
            }
         }

         this.writePadding(range, paragraphElement);
         this.addShadingAttribute(paragraphElement, this.propertyReader.getQuaternaryArray(range));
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
         float size = this.propertyReader.getFontSize(range);
         target.addAttribute("font-size", Float.toString(size) + "pt");
         String fontName = this.propertyReader.getFontName(range);
         if (Config.formatFontNames) {
            target.addAttribute("font-family", toGbkEscaped(fontName));
         }
         else
            target.addAttribute("font-family", fontName);

         Color colorNum = this.propertyReader.getColor303(range);
         // "windowtext" serves as the automatic-colour marker. A colour that resolves to it is
         // omitted, so the inherited text colour applies.
         String colorCode = ColorParser.toCss(colorNum, "windowtext");
         if (!"windowtext".equals(colorCode)) {
            target.addAttribute("color", colorCode);
         }

         if (this.propertyReader.isHidden(range)) {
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

         if (this.propertyReader.isBold(range)) {
            // When attrWds is between 1 and 6, no font-weight is written for bold text. A "normal"
            // weight is still written when the text is not bold.
            if (attrWds < 1 || attrWds > 6) {
               target.addAttribute("font-weight", "bold");
            }
         } else {
            target.addAttribute("font-weight", "normal");
         }

         if (this.propertyReader.isItalic(range)) {
            target.addAttribute("font-style", "italic");
         }

         String underline = "";
         int hasUnderline = 0;
         // A non-automatic underline colour starts the text-underline value, and the line style is
         // appended after a space, as in "#FF0000 wavy".
         String underlineColor = ColorParser.toCss(this.propertyReader.getColor299(range), "windowtext");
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

         int underlineType = this.propertyReader.getUnderlineType(range);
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

    /**
     * Overrides the character properties of charRange on attr. Only properties that have a sprm in
     * charRange's own list are touched, so anything not set there keeps its earlier value. Any
     * exception is logged and swallowed, and attr keeps whatever was written before the failure.
     */
    protected void replaceCharAttributes(CellRef charRange, DefaultIValue attr) {
        try {
        	// All checks below test this one sprm list. Each property is written only when its
        	// sprm is present, so an empty list writes only the shading and border output at the
        	// end.
        	short[] charSave = charRange.getRawAttributes(document);
            
            // i just holds the sprm id being tested. The negative ids and the positive ones (109,
            // 62) are distinct keys for SprmUtil.hasSprm, so their signs must be kept as they are.
            int i = 0;
            // color(303)
            if (SprmUtil.contains(charSave, -303))
            {
                Color c = styleManager.getColor303(charRange);
                attr.replaceAttribute("color", ColorParser.toCss(c, "windowtext"));
            }
            
            // hide(294)
            i = -294;
            if (SprmUtil.contains(charSave, i)) {
            	if (styleManager.isHidden(charRange)) {
            		attr.replaceAttribute("display", "none");
            	}
            }
            // small_caps/all_caps(295)
            i = -295;
            if (SprmUtil.contains(charSave, i)) {
            	int o = styleManager.getAttr295(charRange);
                // 1 and 2 set different CSS properties. Any other value resets both, so a value
                // inherited from earlier is cleared.
                if (o == 1) {
                    // small_caps
                    attr.replaceAttribute("font-variant", "small-caps");
                } else if (o == 2) {
                    // all_caps
                    attr.replaceAttribute("text-transform", "uppercase");
                } else {
                    // normal
                    attr.replaceAttribute("font-variant", "normal");
                    attr.replaceAttribute("text-transform", "none");
                }
            }
            // letter_spacing(293)
            i = -293;
            if (SprmUtil.contains(charSave, i))
            {
                float f = styleManager.getSize293(charRange);
                int sign = styleManager.getSign293(charRange);
                // The size is unsigned and the sign comes separately; 2 means negative. For
                // example, size 1.5 with sign 2 gives "-1.5pt".
                if (sign == 2)
                {
                    f = -f;
                }
            
                attr.replaceAttribute(
                        "letter-spacing",
                        Float.toString(f) + "pt");
            }
            // auto_duplicate(296)
            i = -296;
            if (SprmUtil.contains(charSave, i)) {
            	// 3 is 1 and 2 combined, so it sets both the shadow and the outline. 4 and 8 each
            	// set only text-effect. Any other value clears both properties.
            	int x = styleManager.getNibble296(charRange);
            	if (x == 1) {
            		attr.replaceAttribute("text-shadow", "auto");
            	} else if (x == 2) {
            		attr.replaceAttribute("text-effect", "outline");
            	} else if (x == 3) { // 自动加重、空心同时使用时
            		attr.replaceAttribute("text-shadow", "auto");
            		attr.replaceAttribute("text-effect", "outline");
            	} else if (x == 4) {
            		attr.replaceAttribute("text-effect", "emboss");
            	} else if (x == 8) { // 雕空
            		attr.replaceAttribute("text-effect", "engrave");
            	} else { // 取消自动加重、空心
            		attr.replaceAttribute("text-shadow", "none");
            		attr.replaceAttribute("text-effect", "none");
            	}
            }
            // asian_charwidth_fix(289)
            i = -289;
            if (SprmUtil.contains(charSave, i)) {
            	if (styleManager.isFlag289(charRange)) {
            		attr.replaceAttribute("layout-grid-mode", "both");
            	} else {
            		attr.replaceAttribute("layout-grid-mode", "line");
            	}
            }
            // emphasis mark(279)
            i = -279;
            if (SprmUtil.contains(charSave, i)) {
            	int e = styleManager.getAttr279(charRange);
            	// Values 1 and 2 both map to "dot"; only 3 gives "accent".
            	if (e == 1 || e == 2) {
            		attr.replaceAttribute("font-emphasize", "dot");
            	} else if (e == 3) { // 尖点
            		attr.replaceAttribute("font-emphasize", "accent");
            	} else {
            		attr.replaceAttribute("font-emphasize", "none");
            	}
            }
            
            // bold(306)
            i = -306;
            if (SprmUtil.contains(charSave, i) )
            {
                boolean b = styleManager.isBold(charRange);
                if (b)
                {
                    attr.replaceAttribute("font-weight", "bold");
                }
                else
                {
                    attr.replaceAttribute("font-weight", "normal");
                }
            }
            
            // italic(305)
            i = -305;
            if (SprmUtil.contains(charSave, i))
            {
                boolean b = styleManager.isItalic(charRange);
                if (b)
                {
                    attr.replaceAttribute("font-style", "italic");
                }
                else
                {
                    attr.replaceAttribute("font-style", "normal");
                }
            }
            
            // underline color(299)
            i = -299;
            if (SprmUtil.contains(charSave, i)) {
                Color c = styleManager.getColor299(charRange);
                attr.replaceAttribute("text-underline", ColorParser.toCss(c, "windowtext"));
            }
            
            // underline(301)
            i = -301;
            if (SprmUtil.contains(charSave, i))
            {
                int v = styleManager.getUnderlineType(charRange); // 线型索引
                // v indexes OfficeConstants.underlineStyles. Index 0 and anything outside the
                // array count as no underline rather than failing the lookup.
                if (v > 0 && v < OfficeConstants.underlineStyles.length)
                {
                    attr.replaceAttribute("text-decoration", "underline");
                    attr.replaceAttribute("text-underline", OfficeConstants.underlineStyles[v]);
                }
                else
                {
                    attr.replaceAttribute("text-decoration", "none");
                    attr.replaceAttribute("text-underline", "none");
                }
            }
        

            // strike_through(298)
            i = -298;
            // This runs after the underline block and writes text-decoration again. When both
            // sprms are present, the strike value is the one that remains.
            if (SprmUtil.contains(charSave, i))
            {
                int v = styleManager.getAttr298(charRange);
                if (v == 1)
                {
                    attr.replaceAttribute("text-decoration", "line-through");
                }
                else if (v == 2)
                {
                    attr.replaceAttribute("text-decoration", "line-through");
                    attr.replaceAttribute("text-line-through", "double");
                }
                else
                {
                    attr.replaceAttribute("text-decoration", "none");
                    attr.replaceAttribute("text-line-through", "none");
                }
            }
            
            // superscript | subscript(297)
            i = -297;
            if (SprmUtil.contains(charSave, i))
            {
                // v为0表示非上下标，1表示上标，2表示下标
                int v = styleManager.getAttr297(charRange);
                if (v == 1)
                {
                    attr.replaceAttribute("vertical-align", "super");
                }
                else if (v == 2)
                {
                    attr.replaceAttribute("vertical-align", "sub");
                }
                else
                {
                    attr.replaceAttribute("vertical-align", "baseline");
                }
            }

            // shading
            addShadingAttribute(attr, styleManager.getQuaternaryArray(charRange));
            
			writeBorders(charRange, attr);
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}
    }

    /**
     * Adds the CSS character properties for charRange to attr. With fullStyle, font size, colour
     * and underline are resolved together with intLineRange, so they are written even without an
     * own sprm. Any exception is logged, and the properties added so far stay in attr.
     */
    protected void addCharAttributes(CellRef charRange, CellRef intLineRange, DefaultIValue attr)
    {
        try {
        	short[] charSave = charRange.getRawAttributes(document);
            
            int i = 0;
            // font_size(304)
            if (fullStyle) {
                String value = Float.toString(styleManager.getFontSize(charRange, intLineRange));
                attr.addAttribute("font-size", value + "pt");
            } else {
                i = -304;
                if (SprmUtil.contains(charSave, i)) {
                    String value = Float.toString(styleManager.getFontSize(charRange));
                    attr.addAttribute("font-size", value + "pt");
                }
            }

            // font_ascii(109)
            i = 109;
            // Font family priority: the explicit font from sprm 109 comes first. Next is the East
            // Asian name, used only when sprm 58 is present and its flag is set. The Latin name is
            // the fallback, so font-family is always written.
            if (SprmUtil.contains(charSave, i))
            {
                String fontName = styleManager.getSymbolFontName(charRange);
                // Config.escapeFontNames passes all three font names through toGbkEscaped in the
                // same way.
                if (Config.escapeFontNames) {
                	attr.addAttribute("font-family", toGbkEscaped(fontName));
                } else {
                	attr.addAttribute("font-family", fontName);
                }
            }
            else
            {
                // fareast_font(58)
                i = -58;
                if (SprmUtil.contains(charSave, i)
                        && styleManager.isFlag58(charRange))
                {
                    String fontName = styleManager.getAsianFontNameInherited(charRange, intLineRange);
                    if (Config.escapeFontNames) {
                    	attr.addAttribute("font-family", toGbkEscaped(fontName));
                    } else {
                    	attr.addAttribute("font-family", fontName);
                    }
                }
                else
                {
                    String fontName = styleManager.getFontNameInherited(charRange, intLineRange);
                    if (Config.escapeFontNames) {
                    	attr.addAttribute("font-family", toGbkEscaped(fontName));
                    } else {
                    	attr.addAttribute("font-family", fontName);
                    }
                }
            }
            
            // In fullStyle, a colour that resolves to null falls back to "windowtext". Otherwise
            // sprm 303 decides whether a colour is written at all.
            if (fullStyle && styleManager.getColor303Of(charRange, intLineRange) == null) {
                attr.addAttribute("color", "windowtext");
            } else {
                // color(303)
                i = -303;
                if (SprmUtil.contains(charSave, i))
                {
                    Color c = styleManager.getColor303(charRange);
                    attr.addAttribute("color", ColorParser.toCss(c, "windowtext"));
                }
            }
            
            // hide(294)
            i = -294;
            if (SprmUtil.contains(charSave, i)) {
            	if (styleManager.isHidden(charRange)) {
            		attr.addAttribute("display", "none");
            	}
            }
            // small_caps/all_caps(295)
            i = -295;
            if (SprmUtil.contains(charSave, i)) {
            	int o = styleManager.getAttr295(charRange);
                if (o == 1) {
                    // small_caps
                    attr.addAttribute("font-variant", "small-caps");
                } else if (o == 2) {
                    // all_caps
                    attr.addAttribute("text-transform", "uppercase");
                } else {
                    // normal
                    attr.addAttribute("font-variant", "normal");
                    attr.addAttribute("text-transform", "none");
                }
            }
            // letter_spacing(293)
            i = -293;
            if (SprmUtil.contains(charSave, i))
            {
                float f = styleManager.getSize293(charRange);
                int sign = styleManager.getSign293(charRange);
                if (sign == 2)
                {
                    f = -f;
                }
                
                String value = Float.toString(f) + "pt";
                attr.addAttribute("letter-spacing", value);
            }
            // auto_duplicate(296)
            i = -296;
            if (SprmUtil.contains(charSave, i)) {
            	int x = styleManager.getNibble296(charRange);
            	if (x == 1) { // bit0
            		attr.addAttribute("text-shadow", "auto");
            	} else if (x == 2) { // bit1
            		attr.addAttribute("text-effect", "outline");
            	} else if (x == 3) { // 自动加重、空心同时使用时
            		attr.addAttribute("text-shadow", "auto");
            		attr.addAttribute("text-effect", "outline");
            	} else if (x == 4) { // bit2
                    attr.addAttribute("text-effect", "emboss");
                } else if (x == 8) { // 雕空
                    attr.addAttribute("text-effect", "engrave");
                } else { // 取消自动加重、空心
                    attr.addAttribute("text-shadow", "none");
                    attr.addAttribute("text-effect", "none");
                }
            }
            // asian_charwidth_fix(289)
            i = -289;
            if (SprmUtil.contains(charSave, i)) {
            	if (styleManager.isFlag289(charRange)) {
            		attr.addAttribute("layout-grid-mode", "both");
            	} else {
            		attr.addAttribute("layout-grid-mode", "line");
            	}
            }
            // emphasis mark(279)
            i = -279;
            if (SprmUtil.contains(charSave, i)) {
            	int e = styleManager.getAttr279(charRange);
            	if (e == 1 || e == 2) {
            		attr.addAttribute("font-emphasize", "dot");
            	} else if (e == 3) { // 尖点
            		attr.addAttribute("font-emphasize", "accent");
            	} else {
            		attr.addAttribute("font-emphasize", "none");
            	}
            }
            // bold(306)
            i = -306;
            if (SprmUtil.contains(charSave, i) )
            {
                boolean b = styleManager.isBold(charRange);
                if (b)
                {
                    attr.addAttribute("font-weight", "bold");
                }
                else
                {
                    attr.addAttribute("font-weight", "normal");
                }
            }
            
            // italic(305)
            i = -305;
            if (SprmUtil.contains(charSave, i))
            {
                boolean b = styleManager.isItalic(charRange);
                if (b)
                {
                    attr.addAttribute("font-style", "italic");
                }
                else
                {
                    attr.addAttribute("font-style", "normal");
                }
            }
            
            // Underline and strike-through share text-decoration and text-underline. Their values
            // are gathered into strings first and written once each at the end, joined by spaces.
            // For example, a strike of 1 plus underline index 3 gives "line-through underline".
            boolean hasUnderlineColor = false;
            String underlineColor = "";
            // underline color(299)
            i = -299;
            if (SprmUtil.contains(charSave, i)) {
            	hasUnderlineColor = true;
            	Color c = styleManager.getColor299(charRange);
                underlineColor = ColorParser.toCss(c, "windowtext");
            }

            boolean hasDecoration = false;
            String decoration = "";
            boolean hasLineThrough = false;
            String lineThrough = "";
            // strike_through(298)
            i = -298;
            if (SprmUtil.contains(charSave, i)) {
            	hasDecoration = true;
            	int v = styleManager.getAttr298(charRange);
                if (v == 1)
                {
                	decoration = "line-through";
                }
                else if (v == 2)
                {
                	decoration = "line-through";
                	hasLineThrough = true;
                    lineThrough = "double";
                }
                else
                {
                	// A cleared strike emits "none" only when baseRange itself has a strike.
                	// Otherwise nothing is written, so no redundant reset appears.
                	if (styleManager.getAttr298(baseRange) != 0) {
                		decoration = "none";
                		hasLineThrough = true;
                		lineThrough = "none";
                	}
                }
            }
            
            // underline(301)
            i = -301;
            // In fullStyle, a resolved underline of 0 forces "none" even when charRange has no own
            // sprm 301. The else branch runs only when that pair value is non-zero.
            if (fullStyle && styleManager.getAttr301Pair(charRange, intLineRange) == 0x00) {
            	if (hasUnderlineColor) {
            		// Appends to any colour from sprm 299. For example, "red" becomes "red none".
            		underlineColor += " none";	
            	} else {
            		underlineColor = "none";
            		hasUnderlineColor = true;
            	}
            	
            	if (hasDecoration) {
            		decoration += " none";
            	} else {
            		decoration = "none";
            		hasDecoration = true;
            	}
            } else if (SprmUtil.contains(charSave, i)) {
                int v = styleManager.getUnderlineType(charRange); // 线型索引
                // Same index range rule as above: 0 or out of range is written as "none".
                if (v > 0 && v < OfficeConstants.underlineStyles.length)
                {
                	if (hasUnderlineColor) {
                		underlineColor += " " + OfficeConstants.underlineStyles[v];
                	} else {
                		underlineColor = OfficeConstants.underlineStyles[v];
                		hasUnderlineColor = true;
                	}
                	
                	if (hasDecoration) {
                		decoration += " underline";
                	} else {
                		decoration = "underline";
                		hasDecoration = true;
                	}
                } else {
                    if (hasUnderlineColor) {
                    	underlineColor += " none";
                    } else {
                    	underlineColor = "none";
                		hasUnderlineColor = true;
                    }
                    if (hasDecoration) {
                        decoration += " none";
                    } else {
                    	decoration = "none";
                		hasDecoration = true;
                    }
                }
            }
            if (hasUnderlineColor) {
            	attr.addAttribute("text-underline", underlineColor);
            }
            if (hasDecoration) {
            	attr.addAttribute("text-decoration", decoration);
            }
            if (hasLineThrough) {
            	attr.addAttribute("text-line-through", lineThrough);
            }
        
            // superscript | subscript(297)
            i = -297;
            if (SprmUtil.contains(charSave, i))
            {
                // v为0表示非上下标，1表示上标，2表示下标
                int v = styleManager.getAttr297(charRange);
                if (v == 1)
                {
                    attr.addAttribute("vertical-align", "super");
                }
                else if (v == 2)
                {
                    attr.addAttribute("vertical-align", "sub");
                }
                else
                {
                    attr.addAttribute("vertical-align", "baseline");
                }
            }
            
            // hidden text
            if (hidden)
            {
                attr.addAttribute("display", "none");
            }

            // highlight(287)
            i = -287;
            // Highlight takes precedence over shading. Shading sprm 62 is only checked when there
            // is no highlight sprm. A highlight that resolves to a null colour writes no
            // background.
            if (SprmUtil.contains(charSave, i)) {
                Color c = styleManager.getColor287(charRange);
                if (c != null) {
                    attr.addAttribute("background", ColorParser.toCss(c, "windowtext"));
                }
            } else {
            	// shading(62)
                i = 62;
                if (SprmUtil.contains(charSave, i)) {
                	short[] s = styleManager.getQuaternaryArray(charRange);
                	// A present but empty shading array is written as a transparent background.
                	if (s != null && s.length != 0) {
                		addShadingAttribute(attr, s);
                	} else {
                		attr.addAttribute("background", "transparent");
                	}
                }
            }
            
            writeBorders(charRange, attr);
            
            // This test uses the range's own sprms, not the list from getSprms. The value is in
            // twentieths of a point, so 240 becomes "12.0pt". Zero and negative values are
            // skipped.
            if (SprmUtil.contains(charRange.getOwnSprms(), 0x402C)) {
            	short fu = styleManager.getShortValue(charRange);
            	if (fu > 0) {
            		attr.addAttribute("text-fit", (fu / 20f) + "pt");
            	}
            }
            
            // Any positive width from getBorderWidth marks the run as combined lines.
            if (styleManager.getBorderWidth(charRange) > 0) {
            	attr.addAttribute("text-combine", "lines");
            }
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}
    }

    /**
     * Reads the foreground colour, background colour and pattern from one shading record and
     * writes a single background colour. A null array writes nothing.
     */
    private void addShadingAttribute(DefaultIValue attr, short[] shadingData)
    {
    	if (shadingData == null) {
    		return;
    	}
    	
        // foreground color
        Color c0 = styleManager.getColor229(shadingData);
        // background color
        Color c1 = styleManager.getColor212(shadingData);
        
        // pattern
        int fill = styleManager.getValue230(shadingData);
        
        addShadingBackground(attr, c0, c1, fill);
    }

    /**
     * A pattern of 0 or less means a solid background of c1, or "transparent" when c1 cannot be
     * converted. A positive pattern mixes the two colours instead of drawing the pattern.
     */
    protected void addShadingBackground(DefaultIValue attr, Color c0, Color c1, int ipat) {
        if (ipat <= 0)
        {
            attr.addAttribute("background", ColorParser.toCss(c1, "transparent"));
        }
        else
        {
            // blend foreground and background by the pattern's density
            float p = toPatternThousandths(ipat) / 1000f;
            // p weights the foreground. For example, 250 thousandths gives 25% c0 and 75% c1.
            Color blendColor = blendColors(p, c0, 1 - p, c1); 
            attr.addAttribute("background", ColorParser.toCss(blendColor, "auto"));
        }
    }

    /**
     * Writes page size, margins, borders, padding, text grid and text flow for the section of parr
     * into layoutStyle. The grid value is also copied into the attributes field.
     */
    protected void addParagraphLayout(CellRef parr, DefaultIValue layoutStyle)
    {
    	short[] petxDesc = styleManager.getDashPattern(parr);
    	short[] rgDxaCol = styleManager.getOutlinePattern(parr);
        
        float pageHWidth = styleManager.getPageWidth(rgDxaCol);
        int pageVHeight = styleManager.getValue38(document);

        // Values 3 and 4 halve the width before "size" is written, so the size itself shows the
        // halved width.
        if (pageVHeight == 4 || pageVHeight == 3)
        {
            pageHWidth = pageHWidth / 2;
        }
        
        float pageVWidth = styleManager.getPageHeight(rgDxaCol);

        layoutStyle.addAttribute("size", Float.toString(pageHWidth) + "pt " + Float.toString(pageVWidth) + "pt");

        int i = styleManager.getOrientation(petxDesc);
        // Value 2 halves one dimension only after "size" has been written. The full page stays in
        // "size", while the margins and grid pitch below use the halved dimension.
        if (pageVHeight == 2) {
            if (i == 1) {
                pageVWidth = pageVWidth / 2;
            } else {
                pageHWidth = pageHWidth / 2;
            }
        }

        float leftMargin = styleManager.getTopMargin(petxDesc);
        
        float topMargin = styleManager.getRightMargin(petxDesc);
        
        float rightMargin = styleManager.getBottomMargin(petxDesc);
        
        float bottomMargin = styleManager.getLeftMargin(petxDesc);

        layoutStyle.addAttribute(
                "margin",
                Float.toString(leftMargin)
                + "pt" + " "
                + Float.toString(topMargin)
                + "pt" + " "
                + Float.toString(rightMargin)
                + "pt" + " "
                + Float.toString(bottomMargin)
                + "pt");
        
        float outlineSpacing = styleManager.getGutter(petxDesc);
        int docValue = styleManager.getValue42(parr);
        short[] psComplexD = styleManager.getChildRecordOf(parr);
        
        // Padding defaults to 24pt on each side and is replaced only for sides that have a border.
        float contentTopMargin = 24;
        float contentRightMargin = 24;
        float contentLeftMargin = 24;
        float contentBottomMargin = 24;
        short[] slaMgDlWid = styleManager.getFontName2(parr); 
        
        // When the editable check passes and a border array exists, a single "border" property is
        // written with index 6 for all sides, and all four paddings are read.
        if (styleManager.isEditable(styleManager.getChildRecordOf(parr)) 
                && slaMgDlWid != null && slaMgDlWid.length > 0)
        {
            // one border for all sides
            writeBorderStyle(slaMgDlWid, layoutStyle, 6, false, "border");
            contentTopMargin = styleManager.getMinHeight(psComplexD, false);
            contentBottomMargin = styleManager.getRowHeight(psComplexD, false);
            contentLeftMargin = styleManager.getMaxWidth(psComplexD, false);
            contentRightMargin = styleManager.getColumnWidth(psComplexD, false);
        }
        else
        {
            // top_border
        	short[] p = slaMgDlWid;
            if (p != null)
            {
                writeBorderStyle(p, layoutStyle, 0, false, "border-top");
                contentTopMargin = styleManager.getMinHeight(psComplexD, false);
            }

            // left_border
            p = styleManager.getFontStyle(parr);
            if (p != null)
            {
                writeBorderStyle(p, layoutStyle, 1, false, "border-left");
                contentBottomMargin = styleManager.getRowHeight(psComplexD, false);
            }

            // bottom_border
            p = styleManager.getFontFamily(parr);
            if (p != null)
            {
                writeBorderStyle(p, layoutStyle, 2, false, "border-bottom");
                contentLeftMargin = styleManager.getMaxWidth(psComplexD, false);
            }

            // right_border
            p = styleManager.getFontVariant(parr);
            if (p != null)
            {
                writeBorderStyle(p, layoutStyle, 3, false, "border-right");
                contentRightMargin = styleManager.getColumnWidth(psComplexD, false);
            }
        }

        // The values are emitted in the order top, right, left, bottom.
        layoutStyle.addAttribute("padding",
                Float.toString(contentTopMargin)
                + "pt" + " " + Float.toString(contentRightMargin)
                + "pt" + " " + Float.toString(contentLeftMargin)
                + "pt" + " " + Float.toString(contentBottomMargin)
                + "pt");

        // 版面网格方向
        int gridDirection = styleManager.getWritingMode(parr);
        // page_grid
        int pageGrid = styleManager.getValue386(parr);

        // document grid, falls back to the default grid
        borderData = styleManager.getShadowList(parr);
        if (borderData == null) {
        	borderData = DefaultValues.DOC_GRID;
        }
        int gridLayout = styleManager.getValue36(borderData);

        // The grid fallbacks below scale from the default font size (10.5pt), not the run's own
        // size.
        float charHeight = defaultFontSize;
        float charWidth = 0;

        // pageGrid 1 gives a strict grid with both pitches. pageGrid 2 gives only a horizontal
        // pitch. Any other value takes the pitches from borderData.
        if (pageGrid == 1)
        {
            int zoomFactor = styleManager.getValue385(parr);

            float characterHorizontalPitch;
            float characterVerticalPitch;
            
            // Directions 0 and 4 measure characters along the page width. Other directions swap
            // the axes. docValue decides which axis the outline spacing is subtracted from.
            if (gridDirection == 0 || gridDirection == 4)
            {
                if (docValue == 1)
                {
                    // For example, a width of 595pt with 90pt left and right margins and no
                    // spacing gives (595-90-90)/20 = 20.75pt.
                    characterHorizontalPitch = ( pageVWidth - leftMargin - rightMargin - outlineSpacing ) / 20;
                    characterVerticalPitch = ( pageHWidth - topMargin - bottomMargin )/ 20;
                }
                else
                {
                    characterHorizontalPitch = ( pageVWidth - leftMargin - rightMargin ) / 20;
                    characterVerticalPitch = ( pageHWidth - topMargin - bottomMargin - outlineSpacing )/ 20;
                }
            }
            else
            {
                if (docValue == 1)
                {
                    characterHorizontalPitch = ( pageHWidth - topMargin - bottomMargin ) / 20;
                    characterVerticalPitch = ( pageVWidth - leftMargin - rightMargin - outlineSpacing ) / 20;
                }
                else
                {
                    characterHorizontalPitch = ( pageHWidth - topMargin - bottomMargin - outlineSpacing ) / 20;
                    characterVerticalPitch = ( pageVWidth - leftMargin - rightMargin ) / 20;
                }
            }

            // Zoom 0 doubles the pitch (20.75 becomes 41.5), zoom 1 divides it by 0.75, and zoom 3
            // reduces the vertical pitch by 1.25. Zoom 2 and any other value leave both pitches
            // unchanged.
            if (zoomFactor == 0)
            {
                characterHorizontalPitch *= 2;
            }
            else if (zoomFactor == 1)
            {
                characterHorizontalPitch = characterHorizontalPitch / 0.75f;
            }
            else if (zoomFactor == 3)
            {
                characterVerticalPitch /= 1.25f;
            }

            // The pitch is capped at 1584. A non-positive pitch, for example from margins wider
            // than the page, falls back to 1.36 times the character height (10.5 gives 14.28).
            if (characterHorizontalPitch > 1584)
            {
                characterHorizontalPitch = 1584;
            }
            else if (characterHorizontalPitch <= 0)
            {
                characterHorizontalPitch = charHeight * 1.36f;
            }
            
            if (characterVerticalPitch > 1584)
            {
                characterVerticalPitch = 1584;
            }
            else if (characterVerticalPitch < charHeight * 0.9f)
            {
                characterVerticalPitch = charHeight * 0.9f;
            }
            
            String s = "strict " + Float.toString(characterHorizontalPitch) + "pt" + " "
                    + Float.toString(characterVerticalPitch) + "pt";
            layoutStyle.addAttribute("layout-grid", s);
            attributes.addAttribute("layout-grid", s);
        }
        else if (pageGrid == 2)
        {
            int zoomFactor = styleManager.getValue385(parr);

            float characterHorizontalPitch;
            // Here the axis is chosen by getValue39 of the page description, not by gridDirection.
            if (i == 1)
            {
                if (docValue == 1)
                {
                    characterHorizontalPitch = ( pageVWidth - leftMargin - rightMargin - outlineSpacing ) / 20;
                }
                else
                {
                    characterHorizontalPitch = ( pageVWidth - leftMargin - rightMargin ) / 20;
                }
            }
            else if (docValue == 1)
            {
                characterHorizontalPitch = ( pageHWidth - topMargin - bottomMargin ) / 20;
            }
            else
            {
                characterHorizontalPitch = ( pageHWidth - topMargin - bottomMargin - outlineSpacing ) / 20;
            }

            if (zoomFactor == 0)
            {
                characterHorizontalPitch *= 2;
            }
            else if (zoomFactor == 1)
            {
                characterHorizontalPitch = characterHorizontalPitch / 0.75f;
            }
            else if (zoomFactor == 3)
            {
                // Unlike the strict grid, zoom 3 here divides the horizontal pitch by 1.2.
                characterHorizontalPitch = characterHorizontalPitch / 1.2f;
            }
            
            if (characterHorizontalPitch > 1584)
            {
                characterHorizontalPitch = 1584;
            }
            else if (characterHorizontalPitch <= 0)
            {
                characterHorizontalPitch = charHeight * 1.36f;
            }

            String s = Float.toString(characterHorizontalPitch) + "pt";
            layoutStyle.addAttribute("layout-grid", s);
            attributes.addAttribute("layout-grid", s);
        }
        else
        {
            float characterHorizontalPitch = styleManager.getLength32(borderData);
            float characterVerticalPitch = styleManager.getLength34( borderData );
            // Layout 1 clamps the horizontal pitch the same way as above. Layouts 2 and 3 write
            // the stored pitches unclamped. Any other layout writes no grid.
            if ( gridLayout == 1 )
            {
                if (characterHorizontalPitch > 1584)
                {
                    characterHorizontalPitch = 1584;
                }
                else if (characterHorizontalPitch <= 0)
                {
                    characterHorizontalPitch = charHeight * 1.36f;
                }
                
                String s = Float.toString(characterHorizontalPitch) + "pt";
                layoutStyle.addAttribute("layout-grid", s);
                attributes.addAttribute("layout-grid", s);
            }
            else if ( gridLayout == 2 )
            {
                String s = Float.toString(characterHorizontalPitch) + "pt" + " "
                                + Float.toString(characterVerticalPitch - charHeight) + "pt";
                layoutStyle.addAttribute("layout-grid", s);
                attributes.addAttribute("layout-grid", s);
            }
            else if ( gridLayout == 3 )
            {
                String s = "strict "
                                + Float.toString(characterHorizontalPitch) + "pt" + " "
                                + Float.toString(characterVerticalPitch) + "pt";
                layoutStyle.addAttribute("layout-grid", s);
                attributes.addAttribute("layout-grid", s);
            }
        }

        // Only directions 1, 4 and 7 set layout-flow. Every other direction leaves it unset.
        if ( gridDirection == 1 )
        {
            layoutStyle.addAttribute("layout-flow", "vertical-ideographic");
        }
        else if ( gridDirection == 4 )
        {
            layoutStyle.addAttribute("layout-flow", "horizontal-ideographic");
        }
        else if ( gridDirection == 7 )
        {
            layoutStyle.addAttribute("layout-flow", "vertical");
        }
    }

    /**
     * 写列表编号，以及编号后面的间隔空白
     */
    private void writeCellSpacer(CellRef pInline, Element pChar, long start) {
        short[] s = pInline.getRawAttributes(document);
        // Expanded properties produce no list number and no spacer.
        if(propertyReader.isExpanded(s))
            return;

        int rank = propertyReader.getRank(s);
        if(rank >= 0)
        {
            ParagraphStub stub = (ParagraphStub)doorData.getAt(52, rank);
            if(stub != null)
            {
                byte endIndent = propertyReader.getFillCode(s);
                // Only fill codes 0 to 8 are used as level offsets; anything outside that range
                // falls back to level 0, so the lookup at 53 + endIndent stays within table slots
                // 53 to 61.
                if(endIndent > 8 || endIndent < 0)
                    endIndent = 0;
                Paragraph c = (Paragraph)doorData.getAt(53 + (int)endIndent, rank);
                if(c != null)
                {
                    AttributeSet2 attrNext = getParagraphStyle(c);
                    int idx = 0;
                    int indent = 0;
                    if(SprmUtil.hasSprm(attrNext, -307, document))
                    {
                        idx = propertyReader.getStyleIndex(attrNext);
                        indent = propertyReader.getStyleKind(propertyReader.getData(idx));
                    }
                    Element list = addInlineElement(pChar, indent);
                    // The class from context3 is only added for span elements with a positive
                    // indent, because idx is only valid when attribute -307 was found.
                    if(indent > 0 && context3 != null && "span".equals(list.getName()))
                    {
                        list.addAttribute("class", (String)context3.get(idx));
                    }
                    DefaultIValue dv = new DefaultIValue();
                    addCharAttributes(attrNext, baseCell, dv);
                    if(dv.size() > 0)
                    {
                        dv.setQuoteStrategy(2);
                        list.add(new CompoundAttribute("style", dv));
                    }
                    Object listNum = ListNumbering.getNumberContent(document, rank, endIndent, propertyReader.getScores(pInline, endIndent));
                    if(listNum != null)
                        writeContent(list, attrNext, baseCell, c, listNum);
                    Element span = list.addElement("span");
                    dv = new DefaultIValue();
                    dv.setQuoteStrategy(2);
                    dv.addAttribute("font", "7.0pt Times New Roman");
                    span.add(new CompoundAttribute("style", dv));
                    try
                    {
                        if(layout != null)
                        {
                            LayoutElement ele = LayoutUtils.findLeafAt2(layout, start, false);
                            // Node type 4 is narrowed to its leaf at this offset before the
                            // decoration is read.
                            if(ele != null && ele.getNodeType() == 4)
                                ele = CursorFinder.findLeaf(ele, start, false);
                            if(ele != null)
                            {
                                TextObject decoration = ele.getDecoration();
                                if(decoration != null)
                                {
                                    float advance = decoration.getAdvance();
                                    if(advance > 0.0F)
                                    {
                                        // The decoration advance is turned into a count of space
                                        // characters, each taken as 7 × 0.29 ≈ 2.03 units wide; an
                                        // advance of 20.3 gives 10 spaces. Math.round means an
                                        // advance below about 1.02 yields no spaces at all.
                                        indent = Math.round(advance / 7F / 0.29F);
                                        StringBuffer sb = new StringBuffer();
                                        for(int i = 0; i < indent; i++)
                                            sb.appendCodePoint(32);

                                        span.addText(sb.toString());
                                    }
                                }
                            }
                        } else
                        {
                            // When no layout is present, spacer width depends only on the flag
                            // kind: 0 gives four spaces, 1 gives one, and other values give an
                            // empty span.
                            byte j = c.getFlagKind();
                            if(j == 0)
                                span.addText("    ");
                            else
                            if(j == 1)
                                span.addText(" ");
                        }
                    }
                    catch(Exception ex) { }
                }
            }
        }
    }

    /**
     * 输出列表编号的内容（文本或图片）
     */
    private void writeContent(Element e, AttributeSet2 attrs, CellRef pInline, Paragraph c, Object listNum)
    {
        if(listNum instanceof String)
        {
            String value = (String)listNum;
            if(SprmUtil.hasFlag(attrs, 106) && FontUtils.isSymbolFont(propertyReader.getFontName(attrs)))
            {
                // 符号字体：去掉字符的 0xF0 高字节
                int len = value.length();
                char arr[] = new char[len];
                for(int i = 0; i < len; i++)
                {
                    char c1 = value.charAt(i);
                    // Only characters whose high byte is 0xF0 are reduced to their low byte; every
                    // other character is copied unchanged, so the output string keeps the same
                    // length as the input.
                    if(c1 >> 8 == 240)
                        arr[i] = (char)(c1 & 0xff);
                    else
                        arr[i] = c1;
                }

                e.addText(new String(arr));
            } else
            {
                e.addText(value);
            }
        } else
        if(listNum instanceof Image)
        {
            Element el = e.addElement("img");
            CompositeFontMetrics metrics = FontCache.getCompositeFontMetrics(FontCache.getDefaultFontGroup(attrs, pInline, propertyReader));
            FillStyle fs = propertyReader.createWith(attrs, pInline, null);
            // The image keeps its own aspect ratio, and the height comes from the font's roman
            // height minus its descent. With a 2:1 image and h = 10 the width is written as 20. A
            // zero image height gives an infinite or NaN ratio here.
            float ratio = (float)((Image)listNum).getWidth(null) / (float)((Image)listNum).getHeight(null);
            int h = (int)(metrics.romanHeight(fs) - metrics.romanDescent(fs));
            el.addAttribute("width", Integer.toString((int)((float)h * ratio)));
            el.addAttribute("height", Integer.toString(h));
            String k = c.getPicturePath();
            if(k != null)
            {
                // The picture path is only a key into borderCache; when no mapped value exists the
                // img element gets no src attribute, but alt is still written.
                k = (String)borderCache.get(k);
                if(k != null)
                    el.addAttribute("src", k);
            }
            el.addAttribute("alt", "*");
        }
    }

    /**
     * 输出内容方框的相关样式
     */
    private void writePadding(CellRef pInline, DefaultIValue frame)
    {
        short[] prop = propertyReader.getChildRecordOf(pInline);
        float top = 0.0F, bottom = 0.0F, left = 0.0F, right = 0.0F;
        boolean flag = false;
        short[] info = propertyReader.getTopBorder(pInline);
        // When editable tab-stop data is present, one combined "border" rule with category 6
        // covers all four edges and the other edge lookups are skipped; otherwise each edge is
        // checked and written on its own.
        if(info != null && info.length > 0 && propertyReader.isEditable(prop))
        {
            writeBorderStyle(info, frame, 6, false, "border");
            top = propertyReader.getMinHeight(prop, true);
            left = propertyReader.getRowHeight(prop, true);
            bottom = propertyReader.getMaxWidth(prop, true);
            right = propertyReader.getColumnWidth(prop, true);
            flag = true;
        } else
        {
            if(info != null && info.length > 0)
            {
                writeBorderStyle(info, frame, 0, false, "border-top");
                top = propertyReader.getMinHeight(prop, true);
                flag = true;
            }
            info = propertyReader.getLeftBorder(pInline);
            if(info != null && info.length > 0)
            {
                writeBorderStyle(info, frame, 1, false, "border-left");
                left = propertyReader.getRowHeight(prop, true);
                flag = true;
            }
            info = propertyReader.getBottomBorder(pInline);
            if(info != null && info.length > 0)
            {
                writeBorderStyle(info, frame, 2, false, "border-bottom");
                bottom = propertyReader.getMaxWidth(prop, true);
                flag = true;
            } else
            {
                // Texture data only stands in for the bottom edge when there is no header-row
                // data, and it leaves the bottom padding at zero.
                info = propertyReader.getBetweenBorder(pInline);
                if(info != null && info.length > 0)
                {
                    writeBorderStyle(info, frame, 4, false, "border-bottom");
                    flag = true;
                }
            }
            info = propertyReader.getRightBorder(pInline);
            if(info != null && info.length > 0)
            {
                writeBorderStyle(info, frame, 3, false, "border-right");
                right = propertyReader.getColumnWidth(prop, true);
                flag = true;
            }
        }
        if(flag)
        {
            // Padding follows CSS shorthand order: top, right, bottom, left. Edges that had no
            // border data stay at 0.0pt.
            frame.addAttribute("padding", (new StringBuilder(String.valueOf(Float.toString(top)))).append("pt").append(" ").append(Float.toString(right)).append("pt").append(" ").append(Float.toString(bottom)).append("pt").append(" ").append(Float.toString(left)).append("pt").toString());
            // Returning here keeps "border: none" from being added on top of borders that were
            // already written for this cell.
            return;
        }
        // When the cell has no border of its own but the base range has one of any kind, "border:
        // none" is written so the cell does not show the base range's border.
        flag = false;
        info = propertyReader.getTopBorder(baseRange);
        if(info != null && info.length > 0)
            flag = true;
        else
        {
            info = propertyReader.getLeftBorder(baseRange);
            if(info != null && info.length > 0)
                flag = true;
            else
            {
                info = propertyReader.getBottomBorder(baseRange);
                if(info != null && info.length > 0)
                    flag = true;
                else
                {
                    info = propertyReader.getRightBorder(baseRange);
                    if(info != null && info.length > 0)
                        flag = true;
                    else
                    {
                        info = propertyReader.getBetweenBorder(baseRange);
                        if(info != null && info.length > 0)
                            flag = true;
                    }
                }
            }
        }
        if(flag)
            frame.addAttribute("border", "none");
    }

    /**
     * 输出单元格边框的样式
     */
    protected void writeBorders(CellRef cell, DefaultIValue style)
    {
        short[] border = propertyReader.getSecondaryArray(cell);
        if(border != null && border.length > 0)
        {
            short[] auxBorder = propertyReader.getTertiaryArray(cell);
            short[] prop = propertyReader.getChildRecordOf(cell);
            boolean editable = propertyReader.isEditable(prop);
            // Editable cells use category 6, cells with tertiary data use 5 and all others use 7.
            // Only 6 and 7 allow the split two-tone rendering in writeBorderLine.
            if(editable)
                writeBorderStyle(border, style, 6, true, "border");
            else
            if(auxBorder != null && auxBorder.length > 0)
                writeBorderStyle(border, style, 5, true, "border");
            else
                writeBorderStyle(border, style, 7, true, "border");
        } else
        if(SprmUtil.hasSprm(cell, -307, document))
        {
            border = propertyReader.getSecondaryArray(baseRange);
            if(border != null && border.length > 0)
                style.addAttribute("border", "none");
        }
    }

    /**
     * 写边框样式
     */
    protected void writeBorderStyle(short[] prlArray, DefaultIValue style, int cate, boolean fourEdge, String name)
    {
        Color color = propertyReader.getColor204(prlArray);
        int value = propertyReader.getValue205(prlArray);
        float width = propertyReader.getPercent203(prlArray);
        writeBorderLine(color, value, width, style, name, cate, fourEdge);
    }

    /**
     * 向单元格属性中加单元格边框线
     */
    protected void addBorder(Color color, int value, float width, DefaultIValue style, String name) {
        // Category -1 never matches 6 or 7, and fourEdge is false, so this always writes one
        // shorthand rule under the given name.
        writeBorderLine(color, value, width, style, name, -1, false);
    }

    /**
     * 写边框线
     * @param color 颜色
     * @param value 边框类型
     * @param width 宽度
     * @param style 属性
     * @param name 边框名称
     * @param cate 边框位置
     * @param fourEdge 是否四个边
     */
    private void writeBorderLine(Color color, int value, float width, DefaultIValue style, String name, int cate, boolean fourEdge)
    {
        // A width of zero or less, or a border type of -2, writes "none" and skips adjusting the
        // width and looking up the color.
        if(width <= 0.0F || value == -2)
        {
            style.addAttribute(name, "none");
            return;
        }
        // Category 6 is the only one passed to adjustFontSize as true. Any result under 1pt is
        // then raised to 1pt so the border stays visible.
        width = adjustFontSize(width, cate == 6, value);
        if(width < 1.0F)
            width = 1.0F;
        String colorName = ColorParser.toCss(color, "windowtext");
        String widthValue = (new StringBuilder(String.valueOf(Float.toString(width)))).append("pt").toString();
        if(fourEdge)
            if((value == 22 || value == 23) && (cate == 6 || cate == 7))
            {
                // 上、左边与下、右边使用互补的线型
                String value0 = mapBorderStyle(value);
                style.addAttribute("border-top", value0);
                style.addAttribute("border-left", value0);
                // From here on color and width go in separate border-color and border-width rules,
                // because each edge now carries its own style.
                value0 = mapBorderStyle(45 - value);
                style.addAttribute("border-bottom", value0);
                style.addAttribute("border-right", value0);
                style.addAttribute("border-color", colorName);
                style.addAttribute("border-width", widthValue);
            } else
            {
                style.addAttribute(name, mapBorderStyle(value).concat(" ").concat(colorName).concat(" ").concat(widthValue));
            }
        else
            style.addAttribute(name, mapBorderStyle(value).concat(" ").concat(colorName).concat(" ").concat(widthValue));
    }

    /**
     * Drops every reference and empties the owned tables, so the writer cannot be used again after
     * this.
     */
    protected void release() {
        document = null;
        doorData = null;
        propertyReader = null;
        context2 = null;
        baseRange = null;
        byteWriter = null;
        attributes = null;
        if(buffer != null)
        {
            buffer.clear();
            buffer = null;
        }
        if(attributeMap != null)
        {
            attributeMap.clear();
            attributeMap = null;
        }
        baseCell = null;
        baseProps = null;
        if(attributeCache != null)
        {
            attributeCache.clear();
            attributeCache = null;
        }
        if(borderCache != null)
        {
            borderCache.clear();
            borderCache = null;
        }
        if(context3 != null)
        {
            context3.clear();
            context3 = null;
        }
        layout = null;
        borderData = null;
        frame = null;
        encoder = null;
    }
}
