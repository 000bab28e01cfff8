package app.export.html;

import app.chart.style2.ChartStyle;
import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import org.ixsator.css.WStyleSheet;

import app.attrs.AttributeSet2;
import app.numfmt.NumberParser;
import app.format2.IntList;
import app.style2.AttrStyleManager;
import app.style2.StyleRecord;
import app.style2.WpDocument;
import tools.core.model.values.DefaultValues;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.commonkit.font.FontFileInfo;
import java.util.List;
import org.milato.Element;
import app.drawing.style.ShapeStyle;
import app.style2.CellAttr;
import app.style2.SprmUtil;
import emo.uof.handlers.NameUtils;
import app.drawing.reader.ObjectLayouter;
import app.attrs.StyleUtil;
import app.doc.model.CellRef;
import app.list.format.ListNumbering;
import doc.paragraph.Paragraph;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtils;
import app.export.io.DocUtil;
import app.document.format.DocumentConstants;
import app.chart.style2.NumberingStyle;
import emo.file.print.PageSetup;
import java.util.Arrays;
import java.io.File;
import app.doc.layout.BorderUtil;
import doc.paragraph.ParagraphStub;
import doc.parse.rtf.ResourceMap;
import game.commonkit.CellAttributes3;
import emo.commonkit.LeaderResolver;
import java.util.ArrayList;
import app.docx.drawing.ShapeXmlCodec;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeAttributes;

// Turns parsed CSS rules into styles and tables for the document.
public class CssAttributeApplier {
    /**
     * TextProps that the next readStyle call fills. buildStyles may set bold or italic on its
     * style before the call, and readStyle stores it in entryById and then starts a fresh one.
     */
    private TextProps currentEntry;
	/**
	 * Finished style entries keyed by their slot number. Slots below 10 are the built-in heading
	 * and normal indexes themselves; other entries get slots from entryCount. writeStyleIndices,
	 * findFrame and getStyleAt read this table.
	 */
	private IntObjectTable entryById = new IntObjectTable(12);
	/**
	 * Style name to slot number. readStyle adds both the CSS selector name and the built-in
	 * display name. writeStyleIndices adds linked character style names, and lookupIndex reads the
	 * table.
	 */
	private Hashtable indexByName = new Hashtable();
    /**
     * Maps an mso-style-link target name to the selector of the character style that declared the
     * link. writeStyleIndices uses it to point that selector name at the paragraph style's slot.
     */
    private Hashtable displayNames = new Hashtable();
    private IntObjectTable extraEntries = new IntObjectTable(12);
    protected IntList primaryList = new IntList();
    protected IntList secondaryList = new IntList();
  /**
   * Next free slot for styles whose built-in index is 10 or more, or unknown. It also sizes the
   * titles array in writeStyleIndices, so every slot in use stays below it.
   */
  private int entryCount = 15;
    /**
     * Selector text to its CSS attribute set. copyStyles fills it and buildStyles removes entries
     * as it handles them, putting back only deferred lfo rules and section or words rules.
     */
    private Hashtable styleCache = new Hashtable(100);

    /**
     * Attributes of the style read for built-in index 0. readStyle also derives defaultFontSize
     * from it.
     */
    protected AttributeSet2 defaultStyle;

    /**
     * Base size for the default document grid. readStyle replaces it once index 0 is read, and
     * applyPageAttributes uses it for line and character pitch.
     */
    private float defaultFontSize = 10.5f;

	/**
	 * Parallel to parseStates: entry i holds the last selector part of the rule whose ViewSpan is
	 * parseStates[i]. findByName and findMatches compare against these keys.
	 */
	private Vector keys = new Vector(100);
	/**
	 * ViewSpan of each recorded rule, appended by addRule in the same order as keys.
	 */
	private Vector parseStates = new Vector(100);
	/**
	 * Scratch vector that findMatches reuses to collect matches before sorting them.
	 */
	private Vector items = new Vector();
	/**
	 * Cache of findMatches results keyed by the combined prefix, first, second and :link text.
	 * Empty results are not cached.
	 */
	private Hashtable attributeMap = new Hashtable();
    /**
     * Rule under construction: items holds the selector parts, start counts them and position sums
     * their selectorWeight values.
     */
    private ViewSpan currentState = new ViewSpan();
    /**
     * Section key to the page AttributeSet2 built at the end of buildStyles, read through
     * findStyle.
     */
    private Hashtable styleByName = new Hashtable();
    /**
     * Section defaults filled by readPageSetup. Each section page style copies it while
     * baseResolved is false.
     */
    private AttributeSet2 baseStyle = new AttributeSet2(DefaultValues.DEFAULT);
    /**
     * Document-level settings: grid, revisions, compatibility, endnote position, borders around
     * header and footer, and locked styles.
     */
    protected AttributeSet2 defaultStyle2 = new AttributeSet2(DefaultValues.DEFAULT);
    private AttrStyleManager styleWriter;
    private WpDocument docContext = null;
    /**
     * Target tables. Table 50 holds style titles (slot 0) and raw style attributes (slot i + 2),
     * table 52 holds list stubs, and tables 53 to 61 hold list levels 1 to 9.
     */
    private DoorData currentSection;
    protected boolean baseResolved;
    protected Hashtable fontObjects = new Hashtable();
    /**
     * Font name to a cached Boolean from the CJK font test in applyCharAttributes.
     */
    protected Hashtable attributeCache = new Hashtable();
    protected Vector pendingItems = new Vector();
    /**
     * Becomes true once loadFontFace stores a font. After that, applyCharAttributes consults
     * fontObjects and records every font name it sees in pageNames.
     */
    protected boolean fontLookupEnabled = false;
    /**
     * Set by buildStyles when an a or a:link rule is present.
     */
    protected boolean linkStyled;
    /**
     * Set by buildStyles when an a:visited or a rule is present.
     */
    protected boolean compatMode;
    /**
     * Raw attributes of the paragraph style with built-in index 94, or null until that style is
     * read. Paragraph styles other than headings, address and pre start from a clone of it.
     */
    private short[] savedFontData = null;
    /**
     * Per section number, the six header and footer ids collected by setHeaderFooter. Grown on
     * demand to the section count.
     */
    protected Vector list;
    /**
     * Passed to SprmUtil.computeColumnWidth when equal-width columns are laid out.
     */
    private int currentLevel = 0;
    /**
     * List number to a Hashtable that maps lfo numbers to slots in table 52. Key 0 holds the slot
     * of the list's own definition, and keys above 0 hold override slots.
     */
    private Hashtable listIndexMap = new Hashtable();
    protected boolean stateFlag;
    private IntList savedList;
    /**
     * Slots of lists that are actually referenced. fillListLevels drops unreferenced lists, unless
     * the list code is in its kept range or this list was never created.
     */
    protected IntList activeIndexes;
    protected boolean layoutFlag;
    protected boolean listFlag;
    /**
     * Directory used to resolve relative list-style-image paths for picture bullets.
     */
    private String baseDirectory;
    private String alignName;
    private StyleRecord styleRecord;
	/**
	 * Passed to ListNumbering.applyFormatFlags by fillListLevels.
	 */
	protected boolean[] flags = new boolean[7];
    /**
     * Holds the last mso-header value seen by setHeaderFooter. applyDocumentDefaults tests it for
     * a ".doc" ending.
     */
    protected String elementName;
    private IntList outlineList = new IntList();
  /**
   * Built-in style indexes marked locked by readLatentStyles. applyLatentExceptions maps them to
   * style ids.
   */
  private IntList footerBorders = new IntList();
    private int savedIndex;
    private Color savedColor;
    private float savedSize;
  /**
   * Built-in index to the slot it was given, so that a second rule for the same built-in style
   * updates the same entry.
   */
  private IntObjectTable fragmentById = new IntObjectTable(12);
  /**
   * Slots of all created entries, in creation order and without duplicates.
   */
  protected IntList declaredRules = new IntList();
  /**
   * Set to 1 when the pageproperty rule puts the gutter at the top.
   */
  private int currentMode = 0;
  private Vector savedRules = new Vector();
  private Hashtable attrPool = new Hashtable();
  private DoorData doorData;
  protected Hashtable styleTable = new Hashtable();
  /**
   * Frame built or inherited by the last applyFrameStyle call, or null. readStyle copies it into
   * the entry's paragraph field.
   */
  private CellAttr defaultStyleSource;
  protected String sourceText;
  /**
   * Style ids to lock. It holds slots from mso-style-locked and ids from applyLatentExceptions.
   */
  private IntList lockedStyleIds = new IntList();
	private IntObjectTable levelEntries = new IntObjectTable(12);
	/**
	 * Slots for which applyFontStyles may write default heading or paragraph attributes, filled
	 * through ensureIndexed.
	 */
	protected IntList inheritedRules = new IntList();
	private Hashtable elementCache = new Hashtable<>(100);
	protected boolean fontLogicalMode;
	private IntList fontIds;
	protected IntList defaultIndexes;
	protected boolean listOwnerEnabled;
	protected boolean listIndentSingle;
	protected boolean flagC;
	private short[] styleAttributes;
	protected boolean flagK;
	protected boolean flagL;
	protected boolean flagH;
    /**
     * Font names met while fontLookupEnabled is true, without duplicates.
     */
    protected Vector pageNames = new Vector();
    private IntList colorStack = new IntList();
    private IntList weightStack = new IntList();
    /**
     * 临时的边框风格索引。
     */
    private int borderStyleIndex;
    /**
     * 临时边框颜色。
     */
    private Color borderColor;
    /**
     * 临时边框宽度。
     */
    private float borderWidth;
    private IntObjectTable objectTable = new IntObjectTable(12);
    /**
     * Section attributes whose section start type applyPageAttributes reads to double the page
     * size.
     */
    protected AttributeSet2 sectionAttributes = new AttributeSet2(DefaultValues.DEFAULT);
    // 为 true 时表示 mso-forms-protection 为 no
    protected boolean formsUnprotected;
    private IntList indexList = new IntList();
    private IntList offsetList = new IntList();
	private IntList scratchList = new IntList();
    private Hashtable nameTable = new Hashtable<>(100);
    private Hashtable valueTable = new Hashtable<>();
    /**
     * Set when any paragraph or style gets a list id. fillListLevels then marks lists dirty and
     * applies format flags.
     */
    protected boolean listsApplied;
    private CellAttr cellAttr;

    /**
     * The style manager returned by the document must be an AttrStyleManager, otherwise the cast
     * throws ClassCastException.
     */
    public CssAttributeApplier(WpDocument doc, DoorData section, String baseDir, String alignMode) {
        this.docContext = doc;
        this.currentSection = section;
        this.styleWriter = (AttrStyleManager)doc.getStyleManager();
        this.baseDirectory = baseDir;
        this.alignName = alignMode;
    }

    /**
     * Upper-cases only the first character, so "arial" becomes "Arial". The text must not be
     * empty, because charAt(0) would throw.
     */
    protected String capitalize(String text) {
        return new StringBuilder(String.valueOf(Character.toUpperCase(text.charAt(0)))).append(text.substring(1)).toString();
    }

    private void loadFontFace(AttributeSet attrs) {
        String family = (String)attrs.getAttribute("font-family");
        if (ColorParser.hasText(family)) {
            // The face name is the capitalized mso-font-alt when given, otherwise the family
            // itself.
            String altFamily = (String)attrs.getAttribute("mso-font-alt");
            String faceName;
            if (!ColorParser.hasText(altFamily)) {
                faceName = family;
            }
            else {
                faceName = capitalize(altFamily);
            }
            Object placeholder = null;
            byte charset = 0;
            // Unparseable numbers become 0 through the NumberParser default, here and in the
            // panose and signature loops.
            String charsetText = (String)attrs.getAttribute("mso-font-charset");
            if (ColorParser.hasText(charsetText)) {

                charset = (byte)NumberParser.parseInt(charsetText, 0);
            }
            byte genericFamily = 0;
            String genericText = (String)attrs.getAttribute("mso-generic-font-family");
            if (ColorParser.hasText(genericText)) {

                genericFamily = this.parseFontFamily(genericText);
            }
            // Up to ten panose numbers are read, one per byte. Missing trailing values stay 0 and
            // extra values are dropped.
            byte[] panose = new byte[10];
            String panoseText = (String)attrs.getAttribute("panose-1");
            if (ColorParser.hasText(panoseText)) {

                String[] parts = ColorParser.split(panoseText);
                int length = parts.length;
                int i = 0;
                while (i < length && i < 10) {

                    panose[i] = (byte)NumberParser.parseInt(parts[i], 0);
                    ++i;
                }
            }
            byte[] signature;
            // The signature array starts with the charset byte, and each of up to six numbers adds
            // four big-endian bytes: 1 + 6 × 4 = 25 bytes. A value of 1 in the first position
            // fills bytes 1 to 4 with 0, 0, 0, 1.
            String signatureText = (String)attrs.getAttribute("mso-font-signature");
            if (ColorParser.hasText(signatureText)) {

                // charset byte followed by up to six big-endian ints
                signature = new byte[25];
                int i = 1;
                signature[0] = charset;
                String[] parts = ColorParser.split(signatureText);
                int length = parts.length;
                int k = 0;
                while (k < length && k < 6) {

                    int value = NumberParser.parseInt(parts[k], 0);
                    signature[i++] = (byte)(value >> 24 & 255);
                    signature[i++] = (byte)(value >> 16 & 255);
                    signature[i++] = (byte)(value >> 8 & 255);
                    signature[i++] = (byte)(value & 255);
                    ++k;
                }
            }
            else {
                // Without mso-font-signature, the signature is just the charset byte.
                signature = new byte[]{charset};
            }
            // The first rule for a family wins; later @font-face rules for the same family are
            // dropped.
            if (!this.fontObjects.containsKey(family)) {

                this.fontLookupEnabled = true;
                this.fontObjects.put(family, new FontFileInfo(panose, family, genericFamily, faceName, signature));
            }
        }
    }

    /**
     * Generic family keywords give codes 1 to 5, in the order roman, swiss, modern, script,
     * decorative. Anything else gives 0.
     */
    private byte parseFontFamily(String text) {
        if ("roman".equalsIgnoreCase(text)) {
            return 1;
        }
        if ("swiss".equalsIgnoreCase(text)) {
            return 2;
        }
        if ("modern".equalsIgnoreCase(text)) {
            return 3;
        }
        if ("script".equalsIgnoreCase(text)) {
            return 4;
        }
        if ("decorative".equalsIgnoreCase(text)) {
            return 5;
        }
        return 0;
    }

    /**
     * Merges every named style of the sheet into styleCache. A name seen before gets the new
     * attributes added into the stored set, with the newer values replacing equal keys; the first
     * set stored for a name is the sheet's own Style object, so that object is mutated by later
     * merges.
     */
    protected void copyStyles(WStyleSheet sheet) {
        Enumeration styleNames = sheet.getStyleNames();
        while (styleNames.hasMoreElements()) {
            String name = (String)styleNames.nextElement();
            Style style = sheet.getStyle(name);
            if (style == null) continue;
            if (this.styleCache.containsKey(name)) {
                MutableAttributeSet exisiting = (MutableAttributeSet)this.styleCache.get(name);
                exisiting.addAttributes(style);
                continue;
            }
            this.styleCache.put(name, style);
        }
    }

    // Specificity-like weight of a single selector.
    private int selectorWeight(String text) {
        // Worked values: "p.MsoNormal" scores 10 for the class and 1 for the tag, giving 11. "#id"
        // scores 100. "a:link" scores 1 for the bare tag plus 10 for the pseudo-class, giving 11.
        // ".x" scores 10.
        int weight = 0;
        int length = text.length();
        int dotIndex = text.indexOf(".");
        if (dotIndex >= 0) {
            if (dotIndex + 1 < length) {
                weight += 10;
            }
            if (dotIndex > 0) {
                weight += 1;
            }
        } else {
            int hashIndex = text.indexOf("#");
            if (hashIndex >= 0) {
                if (hashIndex + 1 < length) {
                    weight += 100;
                }
                if (hashIndex > 0) {
                    weight += 1;
                }
            } else {
                weight += 1;
            }
        }
        int colonIndex = text.indexOf(":");
        if (colonIndex >= 0 && colonIndex + 1 < length) {
            weight += 10;
        }
        return weight;
    }

    /**
     * Starts a rule with one part whose weight is 1, the weight of a bare tag. buildStyles adds 10
     * itself for the link pseudo-classes.
     */
    private void pushSelector(String text) {
        this.currentState.items.addElement(text);
        this.currentState.start = 1;
        this.currentState.position = 1;
    }

    /**
     * Appends each part of a compound selector, counting parts in start and summing selectorWeight
     * into position. "div p.x" gives start 2 and position 1 + 11 = 12, and returns "p.x". At least
     * one part is needed, because the last one is returned.
     */
    private String pushSelectorPath(String path) {
        String[] parts = ColorParser.split(path);
        int length = parts.length;
        for (int i = 0; i < length; ++i) {
            this.currentState.items.addElement(parts[i]);
            this.currentState.start += 1;
            this.currentState.position += this.selectorWeight(parts[i]);
        }
        return parts[length - 1];
    }

    /**
     * Records the rule for later matching without creating a document style.
     */
    private void addSimpleRule(String selector, AttributeSet attrs) {
        this.addRule(selector, attrs, false, false, -1);
    }

    /**
     * Stores the attributes on the current ViewSpan, keys it by the last pushed selector part and,
     * when register is true, builds the style through readStyle. A selector must have been pushed
     * first, or lastElement throws. keys and parseStates grow together, and a fresh ViewSpan is
     * started for the next rule.
     */
    private void addRule(String selector, AttributeSet attrs, boolean register, boolean flag, int level) {
        this.currentState.attributes = attrs;
        this.keys.addElement((String)this.currentState.items.lastElement());
        if (register) {
            this.readStyle(attrs, selector, flag, level);
        }
        this.parseStates.addElement(this.currentState);
        this.currentState = new ViewSpan();
    }

    /**
     * Empties styleCache in fixed phases and returns true when a div.sectionN rule was found.
     * copyStyles must have filled the cache, and writeStyleIndices runs afterwards to write the
     * entries out.
     */
    protected boolean buildStyles() {
        // First pass: font faces and the page property rule are removed and handled before any
        // style is built, so fontLookupEnabled and baseStyle are ready for the passes below.
        Enumeration cssNames2 = this.styleCache.keys();
        while (cssNames2.hasMoreElements()) {
            String key = (String)cssNames2.nextElement();
            if (key.startsWith("@font-face")) {
                this.loadFontFace((AttributeSet)this.styleCache.remove(key));
                continue;
            }
            if (!"pageproperty".equals(key)) continue;
            this.readPageSetup((AttributeSet)this.styleCache.remove(key));
        }
        // Fresh entry for the first style built by readStyle.
        this.currentEntry = new TextProps();
        // The p rule is read before all others as built-in 94. readStyle keeps its raw attributes
        // in savedFontData, and later non-heading paragraph styles start from them.
        if (this.styleCache.containsKey("p")) {
            this.pushSelector("p");
            this.addRule("p", (AttributeSet)this.styleCache.remove("p"), true, true, 94);
        }
        boolean hasAnchor = this.styleCache.containsKey("a");
        AttributeSet anchorAttrs = null;
        // a:link wins over a bare a rule. The extra 10 makes the weight match
        // selectorWeight("a:link") = 11. Blue single underline is set before readStyle applies the
        // rule, so the CSS can override it; both forms register as "a:link" with built-in 85.
        if (this.styleCache.containsKey("a:link")) {
            this.linkStyled = true;
            this.pushSelector("a:link");
            this.currentState.position += 10;
            this.applyLinkStyle(this.currentEntry.style);
            this.addRule("a:link", (AttributeSet)this.styleCache.remove("a:link"), true, false, 85);
        } else if (hasAnchor) {
            this.linkStyled = true;
            this.pushSelector("a");
            this.applyLinkStyle(this.currentEntry.style);
            anchorAttrs = (AttributeSet)this.styleCache.remove("a");
            this.addRule("a:link", anchorAttrs, true, false, 85);
        }
        // a:visited becomes built-in 86. With only an a rule, the same attribute set is reused and
        // readStyle is called directly, so no ViewSpan is recorded for a:visited.
        if (this.styleCache.containsKey("a:visited")) {
            this.compatMode = true;
            this.pushSelector("a:visited");
            this.currentState.position += 10;
            this.applyLinkStyle(this.currentEntry.style);
            this.addRule("a:visited", (AttributeSet)this.styleCache.remove("a:visited"), true, false, 86);
        } else if (hasAnchor) {
            this.compatMode = true;
            this.applyLinkStyle(this.currentEntry.style);
            if (anchorAttrs == null) {
                anchorAttrs = (AttributeSet)this.styleCache.remove("a");
            }
            this.readStyle(anchorAttrs, "a:visited", false, 86);
        }
        // div.sectionN rules and div rules with a page, applied as page setups below
        Hashtable remaining = null;
        boolean lfoFlag = false;
        boolean oisExcelPage = false;
        // Second pass over the remaining keys. Each rule is removed first, so only the puts below
        // bring a rule back.
        Enumeration sitesIndex = this.styleCache.keys();
        while (sitesIndex.hasMoreElements()) {
            String key = (String)sitesIndex.nextElement();
            AttributeSet ruleAttrs = (AttributeSet)this.styleCache.remove(key);
            // HTML heading tags map to paragraph built-ins 1 to 6. Address (96) and pre (101)
            // below are also paragraph styles; the phrase tags that follow are character styles.
            if ("h1".equals(key)) {
                this.pushSelector(key);
                this.addRule(key, ruleAttrs, true, true, 1);
                continue;
            }
            if ("h2".equals(key)) {
                this.pushSelector(key);
                this.addRule(key, ruleAttrs, true, true, 2);
                continue;
            }
            if ("h3".equals(key)) {
                this.pushSelector(key);
                this.addRule(key, ruleAttrs, true, true, 3);
                continue;
            }
            if ("h4".equals(key)) {
                this.pushSelector(key);
                this.addRule(key, ruleAttrs, true, true, 4);
                continue;
            }
            if ("h5".equals(key)) {
                this.pushSelector(key);
                this.addRule(key, ruleAttrs, true, true, 5);
                continue;
            }
            if ("h6".equals(key)) {
                this.pushSelector(key);
                this.addRule(key, ruleAttrs, true, true, 6);
                continue;
            }
            if ("address".equals(key)) {
                this.pushSelector(key);
                this.addRule(key, ruleAttrs, true, true, 96);
                continue;
            }
            if ("pre".equals(key)) {
                this.pushSelector(key);
                this.addRule(key, ruleAttrs, true, true, 101);
                continue;
            }
            // strong, em, cite, dfn and var get bold or italic on the entry before readStyle, so
            // the CSS rule can still override these defaults.
            if ("strong".equals(key)) {
                this.pushSelector(key);
                this.styleWriter.setBold(this.currentEntry.style, true);
                this.addRule(key, ruleAttrs, true, false, 87);
                continue;
            }
            if ("em".equals(key)) {
                this.pushSelector(key);
                this.styleWriter.setItalic(this.currentEntry.style, true);
                this.addRule(key, ruleAttrs, true, false, 88);
                continue;
            }
            if ("acronym".equals(key)) {
                this.pushSelector(key);
                this.addRule(key, ruleAttrs, true, false, 95);
                continue;
            }
            if ("cite".equals(key)) {
                this.pushSelector(key);
                this.styleWriter.setItalic(this.currentEntry.style, true);
                this.addRule(key, ruleAttrs, true, false, 97);
                continue;
            }
            if ("code".equals(key)) {
                this.pushSelector(key);
                this.addRule(key, ruleAttrs, true, false, 98);
                continue;
            }
            if ("dfn".equals(key)) {
                this.pushSelector(key);
                this.styleWriter.setItalic(this.currentEntry.style, true);
                this.addRule(key, ruleAttrs, true, false, 99);
                continue;
            }
            if ("kbd".equals(key)) {
                this.pushSelector(key);
                this.addRule(key, ruleAttrs, true, false, 100);
                continue;
            }
            if ("samp".equals(key)) {
                this.pushSelector(key);
                this.addRule(key, ruleAttrs, true, false, 102);
                continue;
            }
            if ("tt".equals(key)) {
                this.pushSelector(key);
                this.addRule(key, ruleAttrs, true, false, 103);
                continue;
            }
            if ("var".equals(key)) {
                this.pushSelector(key);
                this.styleWriter.setItalic(this.currentEntry.style, true);
                this.addRule(key, ruleAttrs, true, false, 104);
                continue;
            }
            // @list rules. Ones naming an lfo override are put back and applied after this loop,
            // once every base list definition they clone from exists. Others are applied at once.
            if (key.startsWith("@")) {
                if (key.indexOf("lfo") > 0) {
                    lfoFlag = true;
                    this.styleCache.put(key, ruleAttrs);
                    continue;
                }
                this.applyListOverride(key, ruleAttrs);
                continue;
            }
            // Any other selector is split into parts. Only single-part selectors are turned into
            // styles; compound ones are only recorded for matching.
            String lastTag = this.pushSelectorPath(key);
            if (this.currentState.start == 1) {
                // "p.Name" becomes a paragraph style under Name, with the built-in index from
                // getStyleIndex. "p.MsoTitle" gives 62, and an unknown class gives 4094, which
                // takes a new slot.
                if (lastTag.startsWith("p.") && lastTag.length() > 2) {
                    String tag = lastTag.substring(2);
                    this.addRule(tag, ruleAttrs, true, true, this.getStyleIndex(tag));
                    continue;
                }
                // A bare class without a pseudo-class becomes a new paragraph style with index
                // 4094. readStyle gives it a fresh slot and no built-in name.
                if (lastTag.startsWith(".") && lastTag.length() > 1) {
                    if (lastTag.indexOf(":") == -1) {
                        this.addRule(lastTag.substring(1), ruleAttrs, true, true, 4094);
                        continue;
                    }
                    this.addSimpleRule(lastTag, ruleAttrs);
                    continue;
                }
                // span classes for revision marks only update the revision settings (insert 1,
                // delete 2, property change 12) and discard the rule. Other span classes become
                // character styles.
                if (lastTag.startsWith("span.") && lastTag.length() > 5) {
                    if ("span.msoins".equals(lastTag)) {
                        this.applyTextDecoration(1, ruleAttrs);
                        this.currentState.reset();
                        continue;
                    }
                    if ("span.msodel".equals(lastTag)) {
                        this.applyTextDecoration(2, ruleAttrs);
                        this.currentState.reset();
                        continue;
                    }
                    if ("span.msochangeprop".equals(lastTag)) {
                        this.applyTextDecoration(12, ruleAttrs);
                        this.currentState.reset();
                        continue;
                    }
                    String tag = lastTag.substring(5);
                    this.addRule(tag, ruleAttrs, true, false, this.getStyleIndex(tag));
                    continue;
                }
                // "div.section1": "section" is found at 4 and the name is longer than 11, so the
                // tag is "section1". The numeric suffix "1" makes it a page setup kept in
                // remaining, and the @page rule named by its page attribute is merged into it and
                // removed from the cache.
                if (lastTag.startsWith("div.") && lastTag.length() > 4) {
                    int sectionIndex = lastTag.indexOf("section");
                    if (sectionIndex >= 4 && lastTag.length() > sectionIndex + 7) {
                        String tag = lastTag.substring(4);
                        if (ColorParser.isNumeric(lastTag.substring(sectionIndex + 7))) {
                            if (remaining == null) {
                                remaining = new Hashtable();
                            }
                            String pageName = (String)ruleAttrs.getAttribute("page");
                            if (ColorParser.hasText(pageName)) {
                                AttributeSet page = (AttributeSet)this.styleCache.remove(pageName.toLowerCase());
                                if (page != null) {
                                    ((MutableAttributeSet)ruleAttrs).addAttributes(page);
                                }
                            }
                            remaining.put(tag, ruleAttrs);
                            this.currentState.reset();
                            oisExcelPage = true;
                            continue;
                        }
                        this.addSimpleRule(lastTag, ruleAttrs);
                        continue;
                    }
                    // Other div rules that name a page are also kept as page setups, but they do
                    // not set the returned flag.
                    String pageName = (String)ruleAttrs.getAttribute("page");
                    if (ColorParser.hasText(pageName)) {
                        if (remaining == null) {
                            remaining = new Hashtable();
                        }
                        String tag = lastTag.substring(4);
                        AttributeSet page = (AttributeSet)this.styleCache.remove(pageName.toLowerCase());
                        if (page != null) {
                            ((MutableAttributeSet)ruleAttrs).addAttributes(page);
                        }
                        remaining.put(tag, ruleAttrs);
                        this.currentState.reset();
                        continue;
                    }
                    this.addSimpleRule(lastTag, ruleAttrs);
                    continue;
                }
                // section and words rules stay in styleCache for later lookup by name instead of
                // becoming styles.
                if (lastTag.startsWith("section") || lastTag.startsWith("words")) {
                    this.styleCache.put(lastTag, ruleAttrs);
                    this.currentState.reset();
                    continue;
                }
                this.addSimpleRule(lastTag, ruleAttrs);
                continue;
            }
            this.addSimpleRule(lastTag, ruleAttrs);
        }
        // Without a p rule, a default built-in 94 style is created so that one always exists after
        // this pass.
        if (this.savedFontData == null) {
            this.createNormalWebStyle();
        }
        if (lfoFlag) {
            // This pass removes every key left in the cache, including section and words rules put
            // back above, and applies only the @ rules.
            Enumeration lfoKeys = this.styleCache.keys();
            while (lfoKeys.hasMoreElements()) {
                String key = (String)lfoKeys.nextElement();
                AttributeSet ruleAttrs = (AttributeSet)this.styleCache.remove(key);
                if (!key.startsWith("@")) continue;
                this.applyListOverride(key, ruleAttrs);
            }
        }

        // Each page setup gets a fresh AttributeSet2 copied from baseStyle while baseResolved is
        // false. It then receives footnote settings, is filled by applyPageAttributes and is
        // stored under its key for findStyle.
        if (remaining != null) {
            Enumeration sectionKeys = remaining.keys();
            boolean zeroBased = false;
            while (sectionKeys.hasMoreElements()) {
                String key = (String)sectionKeys.nextElement();
                AttributeSet ruleAttrs = (AttributeSet)remaining.remove(key);
                AttributeSet2 pageStyle2 = null;
                pageStyle2 = !this.baseResolved ? new AttributeSet2(this.baseStyle, this.docContext) : new AttributeSet2(DefaultValues.DEFAULT);
                this.readFootnoteSettings(ruleAttrs, pageStyle2);
                int temp = key.indexOf("section");
                String temp2 = key;
                if (temp >= 0) {
                    temp2 = key.substring(temp + 7);
                }
                // "section2" gives "2" and so 2. A tag without "section", such as "main", parses
                // as 0, which also switches on the shift by one.
                int sectionNumber = NumberParser.parseInt(temp2, 0);
                // once a section numbered 0 is seen, later numbers are shifted by one
                if (sectionNumber == 0) {
                    zeroBased = true;
                }
                if (zeroBased) {
                    ++sectionNumber;
                }
                this.applyPageAttributes(ruleAttrs, pageStyle2, sectionNumber);
                this.styleByName.put(key, pageStyle2);
            }
        }
        return oisExcelPage;
    }

    /**
     * Hyperlink defaults: blue, underline code 2, the same code a text-decoration underline gets.
     */
    private void applyLinkStyle(AttributeSet2 target) {
        this.styleWriter.setColor(target, Color.blue);
        this.styleWriter.setUnderline(target, 2);
    }

    /**
     * Named colors map to fixed indexes for the revision settings. Unknown names and any other
     * color form give 0.
     */
    private int parseColorIndex(String text) {
        if ("black".equalsIgnoreCase(text)) {
            return 2;
        }
        if ("blue".equalsIgnoreCase(text)) {
            return 3;
        }
        if ("aqua".equalsIgnoreCase(text)) {
            return 4;
        }
        if ("gray".equalsIgnoreCase(text)) {
            return 6;
        }
        if ("lime".equalsIgnoreCase(text)) {
            return 7;
        }
        if ("silver".equalsIgnoreCase(text)) {
            return 8;
        }
        if ("fuchsia".equalsIgnoreCase(text)) {
            return 9;
        }
        if ("olive".equalsIgnoreCase(text)) {
            return 10;
        }
        if ("red".equalsIgnoreCase(text)) {
            return 12;
        }
        if ("white".equalsIgnoreCase(text)) {
            return 13;
        }
        if ("yellow".equalsIgnoreCase(text)) {
            return 14;
        }
        if ("navy".equalsIgnoreCase(text)) {
            return 15;
        }
        if ("teal".equalsIgnoreCase(text)) {
            return 16;
        }
        if ("green".equalsIgnoreCase(text)) {
            return 17;
        }
        if ("purple".equalsIgnoreCase(text)) {
            return 18;
        }
        if ("maroon".equalsIgnoreCase(text)) {
            return 19;
        }
        return 0;
    }

    // kind 1: insertions, 2: deletions, 12: changed properties
    private void applyTextDecoration(int kind, AttributeSet attrs) {
        // The tracker's settings are used in pairs: [0] and [1] are the insertion mark and color,
        // [2] and [3] the deletion mark and color, and [4] and [5] the changed-property mark and
        // color.
        String temp;
        int[] values = this.docContext.getRevisionTracker().getRevisionSettings();
        // A missing or short array is replaced by eight values with defaults in slots 0, 2, 4 and
        // 6, and any existing values are copied over the defaults.
        if (values == null) {
            values = new int[8];
            values[0] = 4;
            values[2] = 6;
            values[4] = 1;
            values[6] = 1;
        } else if (values.length < 8) {
            int[] current = (int[])values.clone();
            values = new int[8];
            values[0] = 4;
            values[2] = 6;
            values[4] = 1;
            values[6] = 1;
            int i = 0;
            int length = current.length;
            while (i < length) {
                values[i] = current[i];
                ++i;
            }
        }
        temp = null;
        // Later checks override earlier ones. With text-decoration underline and font-weight bold,
        // values[0] ends as 1; adding font-style makes it 2.
        if (kind == 1) {
            temp = (String)attrs.getAttribute("text-decoration");
            if (ColorParser.hasText(temp)) {
                if ("none".equalsIgnoreCase(temp)) {
                    values[0] = 0;
                } else if ("underline".equalsIgnoreCase(temp)) {
                    values[0] = 3;
                } else if ("line-through".equalsIgnoreCase(temp)) {
                    values[0] = 5;
                }
            }
            if (ColorParser.hasText(temp = (String)attrs.getAttribute("text-underline")) && "double".equalsIgnoreCase(temp)) {
                values[0] = 4;
            }
            if (ColorParser.hasText((String)attrs.getAttribute("font-weight"))) {
                values[0] = 1;
            }
            if (ColorParser.hasText((String)attrs.getAttribute("font-style"))) {
                values[0] = 2;
            }
            if (ColorParser.hasText(temp = (String)attrs.getAttribute("color"))) {
                values[1] = this.parseColorIndex(temp);
            }
        } else if (kind == 2) {
            temp = (String)attrs.getAttribute("text-decoration");
            if (ColorParser.hasText(temp)) {
                if ("none".equalsIgnoreCase(temp)) {
                    values[2] = 0;
                } else if ("underline".equalsIgnoreCase(temp)) {
                    values[2] = 3;
                } else if ("line-through".equalsIgnoreCase(temp)) {
                    values[2] = 5;
                }
            }
            if (ColorParser.hasText(temp = (String)attrs.getAttribute("text-underline")) && "double".equalsIgnoreCase(temp)) {
                values[2] = 4;
            }
            if (ColorParser.hasText((String)attrs.getAttribute("font-weight"))) {
                values[2] = 1;
            }
            if (ColorParser.hasText((String)attrs.getAttribute("font-style"))) {
                values[2] = 2;
            }
            // For deletions, a display property wins over all other marks and sets 6.
            if (ColorParser.hasText((String)attrs.getAttribute("display"))) {
                values[2] = 6;
            }
            if (ColorParser.hasText(temp = (String)attrs.getAttribute("color"))) {
                values[3] = this.parseColorIndex(temp);
            }
        } else if (kind == 12) {
            temp = (String)attrs.getAttribute("text-decoration");
            if (ColorParser.hasText(temp)) {
                if ("none".equalsIgnoreCase(temp)) {
                    values[4] = 0;
                } else if ("underline".equalsIgnoreCase(temp)) {
                    values[4] = 3;
                } else if ("line-through".equalsIgnoreCase(temp)) {
                    values[4] = 5;
                }
            }
            if (ColorParser.hasText((String)attrs.getAttribute("font-weight"))) {
                values[4] = 1;
            }
            if (ColorParser.hasText((String)attrs.getAttribute("font-style"))) {
                values[4] = 2;
            }
            if (ColorParser.hasText(temp = (String)attrs.getAttribute("color"))) {
                values[5] = this.parseColorIndex(temp);
            }
        }
        this.docContext.getRevisionTracker().setRevisionSettings(values);
    }

    /**
     * Writes each entry to table 50 and the title list to slot 0. It runs after buildStyles, and
     * applyFontStyles and applyPendingLists depend on its output.
     */
    protected void writeStyleIndices() {
        String[] titles = new String[this.entryCount];
        // currentEntry is reused as the loop variable and ends on the last entry.
        for (int i : this.entryById.keys()) {
            String temp;
            this.currentEntry = (TextProps)this.entryById.get(i);
            // The title gets a digit prefix: 0 for a character style, 1 for a paragraph style, 2
            // and 3 for the auto-updating forms. An odd digit therefore marks a paragraph style,
            // which applyFontStyles tests.
            if (this.currentEntry.bold) {
                if (this.currentEntry.italic) {
                    this.currentEntry.title = new StringBuilder(String.valueOf(Integer.toString(2))).append(this.currentEntry.title).toString();
                } else {
                    this.currentEntry.title = new StringBuilder(String.valueOf(Integer.toString(0))).append(this.currentEntry.title).toString();
                }
            } else {
                // Lookup by the unprefixed title: a character style that linked to this paragraph
                // style now resolves to this slot.
                temp = (String)this.displayNames.get(this.currentEntry.title);
                if (ColorParser.hasText(temp)) {
                    this.indexByName.put(temp, i);
                }
                if (this.currentEntry.italic) {
                    this.currentEntry.title = new StringBuilder(String.valueOf(Integer.toString(3))).append(this.currentEntry.title).toString();
                } else {
                    this.currentEntry.title = new StringBuilder(String.valueOf(Integer.toString(1))).append(this.currentEntry.title).toString();
                }
            }
            titles[i] = this.currentEntry.title;
            // A named parent that resolves to another slot above 0 becomes the style's base.
            if (ColorParser.hasText(this.currentEntry.name)) {
                int lookup = this.lookupIndex(this.currentEntry.name);
                if (lookup > 0 && lookup != i) {
                    this.styleWriter.setStyleIndex(this.currentEntry.style, lookup);
                }
            } else if (this.currentEntry.name == null && i != 0) {
                // Without a parent name, slot 0 keeps no base, character styles are based on 10
                // and paragraph styles on 0.
                this.styleWriter.setStyleIndex(this.currentEntry.style, this.currentEntry.bold ? 10 : 0);
            }
            // The next style is the slot of mso-style-next when known, otherwise the style itself.
            if (ColorParser.hasText(this.currentEntry.text)) {
                temp = this.currentEntry.text;
                int lookup = this.lookupIndex(temp);
                if (lookup > -1) {
                    this.styleWriter.setAttr12(this.currentEntry.style, lookup);
                } else {
                    this.styleWriter.setAttr12(this.currentEntry.style, i);
                }
            } else {
                this.styleWriter.setAttr12(this.currentEntry.style, i);
            }
            // Raw attributes go to slot i + 2, the same slot that readStyle passed to
            // parseParagraph as writerValue.
            this.currentSection.setAt(50, i + 2, this.currentEntry.style.getRawAttributes(this.docContext));
        }
        this.currentSection.setAt(50, 0, titles);
    }


  /**
   * Reads latent style settings from an XML element. When deflockedstate is true, indexes 0 to
   * latentstylecount − 1 (at most 4094) start out locked, and each LSDEXCEPTION child then locks
   * or unlocks one built-in style.
   */
  protected void readLatentStyles(Element paramElement) {
    String str1 = paramElement.attributeValue("deflockedstate");
    boolean bool1 = false;
    if (NameUtils.parseBoolean(str1))
      bool1 = true;
    String str2 = paramElement.attributeValue("latentstylecount");
    int k = NumberParser.parseInt(str2, 0);

    if (bool1) {
      int count = Math.min(k, 4094);
      for (int m = 0; m < count; m++)
        this.footerBorders.add(m);
    }
    List localList = paramElement.elements("LSDEXCEPTION");
    int n = localList.size();
    for (int i1 = 0; i1 < n; i1++) {
      Element localElement = (Element)localList.get(i1);
      String str3 = localElement.attributeValue("name");
      String str4 = localElement.attributeValue("locked");
      if ((!ColorParser.hasText(str3)) || (!ColorParser.hasText(str4)))
        continue;
      // The exception's name is resolved by its hash code, trying the first lookup mode and then
      // the second when the first gives 4094. Results outside 0 to 4093 are skipped.
      int j = NameUtils.builtInStyleIndex(str3.hashCode(), true);
      if (j == 4094)
        j = NameUtils.builtInStyleIndex(str3.hashCode(), false);
      if ((j < 0) || (j >= 4094))
        continue;
      if (NameUtils.parseBoolean(str4)) {
        if (!this.footerBorders.contains(j))
          this.footerBorders.add(j);
      }
      else
        this.footerBorders.removeAt(j);
    }
  }

  /**
   * Maps each locked built-in index to its current style id, skipping unknown ones and duplicates.
   * Locked ids are written to the document settings only when at least one exists.
   */
  protected void applyLatentExceptions() {
    int k = this.footerBorders.size();
    for (int m = 0; m < k; m++) {
      int n = this.footerBorders.get(m);
      int i1 = this.styleWriter.indexOfBuiltin(n);
      if ((i1 < 0) || 
        (this.lockedStyleIds.contains(i1))) {
        continue;
      }
      this.lockedStyleIds.add(i1);
    }

    if (this.lockedStyleIds.size() > 0)
      this.styleWriter.setLockedStyles(this.defaultStyle2, this.lockedStyleIds.toArray());
  }

  /**
   * Builds the built-in 94 paragraph style from the shared defaults when the CSS had no p rule. It
   * is registered under the next free slot and the display name of 94, just as readStyle registers
   * built-ins.
   */
  private void createNormalWebStyle()
  {
    this.currentEntry.bold = false;
    applyDefaults(this.currentEntry.style);
    applyDefaultColor(this.currentEntry.style, null);
    int i = this.entryCount++;

    this.fragmentById.put(94, i);
    SprmUtil.setAttribute(this.currentEntry.style, -271, 94);

    String str = builtinName(94);
    this.currentEntry.title = str;
    this.indexByName.put(str, i);
    this.entryById.put(i, this.currentEntry);
    this.declaredRules.add(i);
  }

  /**
   * paramBoolean selects a paragraph style (true) or a character style (false). paramInt is the
   * built-in index. Each call ends by storing the entry and starting a fresh currentEntry, except
   * on the linked early return. The entry is read back by writeStyleIndices: title is the style's
   * name, name its parent (mso-style-parent), text its next style, bold marks a character style,
   * italic an auto-updating one, style holds its attributes and paragraph its frame.
   */
  private void readStyle(AttributeSet paramAttributeSet, String paramString, boolean paramBoolean, int paramInt)
  {
    // Character styles are the ones not flagged as paragraph styles.
    this.currentEntry.bold = (!paramBoolean);

    // Built-ins below 10 use their own index as slot. Others reuse the slot already given to the
    // same built-in, or take the next free one; strong (87), seen first, might get 15, and a later
    // strong rule reuses 15.
    int i = paramInt;
    if (paramInt >= 10) {
      if (this.fragmentById.containsKey(paramInt)) {
        i = ((Integer)this.fragmentById.get(paramInt)).intValue();
      }
      else {
        i = this.entryCount++;
      }
    }

    // The first time a name is seen it becomes the title. A character style that links to a
    // paragraph style is only noted in displayNames: the method returns without storing, and
    // currentEntry stays in place for the next call.
    if (!this.indexByName.containsKey(paramString)) {
      if (!paramBoolean) {
        String str1 = (String)paramAttributeSet.getAttribute("mso-style-link");

        if (ColorParser.hasText(str1))
        {
          this.displayNames.put(str1, paramString);
          return;
        }
      }
      this.currentEntry.title = paramString;
      this.indexByName.put(paramString, i);
    }

    if (paramBoolean) {
      // Headings and a few HTML styles start from the defaults; other paragraph styles reuse "Normal (Web)"
      if ((this.savedFontData == null) || (paramInt == 0) || (paramInt == 1) || 
        (paramInt == 2) || (paramInt == 3) || (paramInt == 4) || 
        (paramInt == 5) || (paramInt == 6) || (paramInt == 96) || 
        (paramInt == 101)) {
        // Headings, address, pre and every paragraph style read before the p style start from the
        // shared defaults.
        applyDefaults(this.currentEntry.style);
        applyDefaultColor(this.currentEntry.style, null);
      } else {
        // Cloned so that entries never share the saved array.
        this.currentEntry.style.setAttrs((short[])this.savedFontData.clone());
      }

      // Heading defaults before the CSS is applied: sizes 24, 18, 13.5, 12, 10 and 7.5 for levels
      // 1 to 6, all bold, with outline level equal to the index. Levels 7 to 9 only get the
      // outline level.
      if (paramInt == 1) {
        this.styleWriter.setFontSize(this.currentEntry.style, 24.0F);
        this.styleWriter.setBold(this.currentEntry.style, true);
        this.styleWriter.setSpaceBefore(this.currentEntry.style, 18.0F);
        this.styleWriter.setOutlineLevel(this.currentEntry.style, 1);
      }
      else if (paramInt == 2) {
        this.styleWriter.setFontSize(this.currentEntry.style, 18.0F);
        this.styleWriter.setBold(this.currentEntry.style, true);
        this.styleWriter.setOutlineLevel(this.currentEntry.style, 2);
      }
      else if (paramInt == 3) {
        this.styleWriter.setFontSize(this.currentEntry.style, 13.5F);
        this.styleWriter.setBold(this.currentEntry.style, true);
        this.styleWriter.setOutlineLevel(this.currentEntry.style, 3);
      }
      else if (paramInt == 4) {
        this.styleWriter.setFontSize(this.currentEntry.style, 12.0F);
        this.styleWriter.setBold(this.currentEntry.style, true);
        this.styleWriter.setOutlineLevel(this.currentEntry.style, 4);
      }
      else if (paramInt == 5) {
        this.styleWriter.setFontSize(this.currentEntry.style, 10.0F);
        this.styleWriter.setBold(this.currentEntry.style, true);
        this.styleWriter.setOutlineLevel(this.currentEntry.style, 5);
      }
      else if (paramInt == 6) {
        this.styleWriter.setFontSize(this.currentEntry.style, 7.5F);
        this.styleWriter.setBold(this.currentEntry.style, true);
        this.styleWriter.setOutlineLevel(this.currentEntry.style, 6);
      }
      else if (paramInt == 7) {
        this.styleWriter.setOutlineLevel(this.currentEntry.style, 7);
      }
      else if (paramInt == 8) {
        this.styleWriter.setOutlineLevel(this.currentEntry.style, 8);
      }
      else if (paramInt == 9) {
        this.styleWriter.setOutlineLevel(this.currentEntry.style, 9);
      }

      // writerValue i + 2 is not −1, so applyFrameStyle treats this as a style definition: the
      // frame is not inherited and the text direction is not set.
      parseParagraph(paramAttributeSet, this.currentEntry.style, i + 2, false);

      // applyFrameStyle left the frame it built, or null, in defaultStyleSource.
      this.currentEntry.paragraph = this.defaultStyleSource;

      // isRoot keeps character borders and background out of paragraph styles, and isGuest keeps
      // hidden from being reset and skips text-fit and combine.
      applyCharAttributes(paramAttributeSet, this.currentEntry.style, true, true, false);

      // Saved after the CSS is applied, so later paragraph styles inherit the p style's final
      // values.
      if (paramInt == 94)
        this.savedFontData = this.currentEntry.style.getRawAttributes(this.docContext);
    }
    else {
      // Character styles are parsed as non-root, so their borders and background are read, but
      // text-fit and text-combine are not.
      applyCharAttributes(paramAttributeSet, this.currentEntry.style, false, true, false);
    }

    // Built-ins 0 to 4093 are tagged with their index under key −271, get the display name of
    // their built-in as title and become reachable by that name. Index 4094 skips this block.
    if ((paramInt >= 0) && (paramInt < 4094)) {
      if (!this.fragmentById.containsKey(paramInt)) {
        this.fragmentById.put(paramInt, i);
      }
      SprmUtil.setAttribute(this.currentEntry.style, -271, paramInt);

      String str2 = builtinName(paramInt);
      this.currentEntry.title = str2;
      this.indexByName.put(str2, i);
    }

    // Built-in 0 supplies the grid base: size × line spacing + 2 × key −293 / 100. A 12 pt style
    // with spacing 1 and letter-spacing 1 pt (stored as 100) gives 12 + 2 = 14.
    if (paramInt == 0) {
      this.defaultStyle = this.currentEntry.style;
      this.defaultFontSize = (this.styleWriter.getFontSize(this.defaultStyle) * this.styleWriter.getLineSpacing(this.defaultStyle) + 2 * this.styleWriter.getIntAttribute(this.defaultStyle, -293) / 100.0F);
    }

    String str3 = (String)paramAttributeSet.getAttribute("mso-style-parent");

    if (ColorParser.hasText(str3)) {
      this.currentEntry.name = str3;
    }

    String str4 = (String)paramAttributeSet.getAttribute("mso-style-next");

    if (ColorParser.hasText(str4)) {
      this.currentEntry.text = str4;
    }

    String str5 = (String)paramAttributeSet.getAttribute("mso-style-name");

    // Comes after the built-in naming, so an explicit mso-style-name always wins for
    // currentEntry.title.
    if (ColorParser.hasText(str5)) {
      this.currentEntry.title = str5;
    }

    String str6 = (String)paramAttributeSet.getAttribute("mso-style-update");

    if ((ColorParser.hasText(str6)) && ("auto".equals(str6))) {
      this.currentEntry.italic = true;
    }

    String str7 = (String)paramAttributeSet.getAttribute("mso-style-locked");

    if ((ColorParser.hasText(str7)) && ("yes".equals(str7))) {
      // Locked slots are merged with the latent-style ids later in applyLatentExceptions.
      this.lockedStyleIds.add(i);
    }

    // declaredRules keeps one entry per slot, even when a built-in is read twice.
    this.entryById.put(i, this.currentEntry);
    if (!this.declaredRules.contains(i)) {
      this.declaredRules.add(i);
    }
    this.currentEntry = new TextProps();
  }

  // Display name of a built-in style, by its built-in index
  public static String builtinName(int paramInt)
  {
    // Indexes with no case, such as 65, 92, 93, 105 and 4094, return the empty string.
    String str = "";
    switch (paramInt) {
    case 0:
      str = "正文"; break;
    case 1:
      str = "标题 1"; break;
    case 2:
      str = "标题 2"; break;
    case 3:
      str = "标题 3"; break;
    case 4:
      str = "标题 4"; break;
    case 5:
      str = "标题 5"; break;
    case 6:
      str = "标题 6"; break;
    case 7:
      str = "标题 7"; break;
    case 8:
      str = "标题 8"; break;
    case 9:
      str = "标题 9"; break;
    case 10:
      str = "索引 1"; break;
    case 11:
      str = "索引 2"; break;
    case 12:
      str = "索引 3"; break;
    case 13:
      str = "索引 4"; break;
    case 14:
      str = "索引 5"; break;
    case 15:
      str = "索引 6"; break;
    case 16:
      str = "索引 7"; break;
    case 17:
      str = "索引 8"; break;
    case 18:
      str = "索引 9"; break;
    case 19:
      str = "目录 1"; break;
    case 20:
      str = "目录 2"; break;
    case 21:
      str = "目录 3"; break;
    case 22:
      str = "目录 4"; break;
    case 23:
      str = "目录 5"; break;
    case 24:
      str = "目录 6"; break;
    case 25:
      str = "目录 7"; break;
    case 26:
      str = "目录 8"; break;
    case 27:
      str = "目录 9"; break;
    case 28:
      str = "正文缩进"; break;
    case 29:
      str = "脚注文本"; break;
    case 30:
      str = "批注文字"; break;
    case 31:
      str = "页眉"; break;
    case 32:
      str = "页脚"; break;
    case 33:
      str = "索引标题"; break;
    case 34:
      str = "题注"; break;
    case 35:
      str = "图表目录"; break;
    case 36:
      str = "收信人地址"; break;
    case 37:
      str = "寄信人地址"; break;
    case 38:
      str = "脚注引用"; break;
    case 39:
      str = "批注引用"; break;
    case 40:
      str = "行号"; break;
    case 41:
      str = "页码"; break;
    case 42:
      str = "尾注引用"; break;
    case 43:
      str = "尾注文本"; break;
    case 44:
      str = "引文目录"; break;
    case 45:
      str = "宏文本"; break;
    case 46:
      str = "引文目录标题"; break;
    case 47:
      str = "列表"; break;
    case 48:
      str = "列表项目符号"; break;
    case 49:
      str = "列表编号"; break;
    case 50:
      str = "列表 2"; break;
    case 51:
      str = "列表 3"; break;
    case 52:
      str = "列表 4"; break;
    case 53:
      str = "列表 5"; break;
    case 54:
      str = "列表项目符号 2"; break;
    case 55:
      str = "列表项目符号 3"; break;
    case 56:
      str = "列表项目符号 4"; break;
    case 57:
      str = "列表项目符号 5"; break;
    case 58:
      str = "列表编号 2"; break;
    case 59:
      str = "列表编号 3"; break;
    case 60:
      str = "列表编号 4"; break;
    case 61:
      str = "列表编号 5"; break;
    case 62:
      str = "标题"; break;
    case 63:
      str = "结束语"; break;
    case 64:
      str = "签名"; break;
    case 66:
      str = "正文文本"; break;
    case 67:
      str = "正文文本缩进"; break;
    case 68:
      str = "列表接续"; break;
    case 69:
      str = "列表接续 2"; break;
    case 70:
      str = "列表接续 3"; break;
    case 71:
      str = "列表接续 4"; break;
    case 72:
      str = "列表接续 5"; break;
    case 73:
      str = "信息标题"; break;
    case 74:
      str = "副标题"; break;
    case 75:
      str = "称呼"; break;
    case 76:
      str = "日期"; break;
    case 77:
      str = "正文首行缩进"; break;
    case 78:
      str = "正文首行缩进 2"; break;
    case 79:
      str = "注释标题"; break;
    case 80:
      str = "正文文本 2"; break;
    case 81:
      str = "正文文本 3"; break;
    case 82:
      str = "正文文本缩进 2"; break;
    case 83:
      str = "正文文本缩进 3"; break;
    case 84:
      str = "文本块"; break;
    case 85:
      str = "超链接"; break;
    case 86:
      str = "已访问的超链接"; break;
    case 87:
      str = "要点"; break;
    case 88:
      str = "强调"; break;
    case 89:
      str = "文档结构图"; break;
    case 90:
      str = "纯文本"; break;
    case 91:
      str = "电子邮件签名"; break;
    case 94:
      str = "普通(网站)"; break;
    case 95:
      str = "HTML 缩写"; break;
    case 96:
      str = "HTML 地址"; break;
    case 97:
      str = "HTML 引文"; break;
    case 98:
      str = "HTML 代码"; break;
    case 99:
      str = "HTML 定义"; break;
    case 100:
      str = "HTML 键盘"; break;
    case 101:
      str = "HTML 预设格式"; break;
    case 102:
      str = "HTML 样本"; break;
    case 103:
      str = "HTML 打字机"; break;
    case 104:
      str = "HTML 变量"; break;
    case 106:
      str = "批注主题"; break;
    case 153:
      str = "批注框文本"; break;
    case 156:
      str = "占位符文本"; break;
    case 157:
      str = "无间隔"; break;
    case 159:
      str = "列出段落"; break;
    case 180:
      str = "引用"; break;
    case 181:
      str = "明显引用"; break;
    case 260:
      str = "不明显强调"; break;
    case 261:
      str = "明显强调"; break;
    case 262:
      str = "不明显参考"; break;
    case 263:
      str = "明显参考"; break;
    case 264:
      str = "书籍标题"; break;
    case 265:
      str = "书目"; break;
    case 266:
      str = "TOC 标题";
    }

    return str;
  }

  /**
   * Fixed document defaults written into defaultStyle2.
   */
  protected void applyDocumentDefaults()
  {
    this.styleWriter.setSnapToGrid(this.defaultStyle2, false);
    this.styleWriter.setShowGrid(this.defaultStyle2, false);
    this.styleWriter.setGridHorizontalSpacing(this.defaultStyle2, 9.0F);
    this.styleWriter.setGridVerticalSpacing(this.defaultStyle2, 9.0F);
    this.styleWriter.setGridOriginType(this.defaultStyle2, 0);
    this.styleWriter.setGridHorizontalEvery(this.defaultStyle2, 1);
    this.styleWriter.setGridVerticalEvery(this.defaultStyle2, 1);
    this.styleWriter.setGridOriginX(this.defaultStyle2, 99.2F);
    this.styleWriter.setGridOriginY(this.defaultStyle2, 85.05F);
    this.styleWriter.setTrackRevisions(this.defaultStyle2, false);
    this.styleWriter.setShowRevisions(this.defaultStyle2, false);
    this.styleWriter.setProtected(this.defaultStyle2, false);
    this.styleWriter.setEmbedFonts(this.defaultStyle2, false);
    this.styleWriter.setAutoHyphenation(this.defaultStyle2, false);
    this.styleWriter.setWidowControl(this.defaultStyle2, true);
    this.styleWriter.setEvenOddHeaders(this.defaultStyle2, false);

    this.styleWriter.setCompatibleLayout(this.defaultStyle2, true);

    // Compatibility type 2 unless elementName ends in ".doc". elementName is only set in
    // setHeaderFooter within this class, so calling this first uses type 2.
    int s = 2;

    // Files ending in ".doc" get compatibility mode 0
    if ((ColorParser.hasText(this.elementName)) && 
      (this.elementName.toLowerCase().endsWith(".doc"))) {
      s = 0;
    }

    ShapeStyle localShapeStyle = new ShapeStyle();
    localShapeStyle.setType(s);

    this.styleWriter.setCompatSettings(this.defaultStyle2, localShapeStyle);

    this.styleWriter.setCompatMode(this.defaultStyle2, s); }

  /**
   * Reads the pageproperty rule into document defaults and into baseStyle.
   */
  private void readPageSetup(AttributeSet paramAttributeSet) {
    String str1 = (String)paramAttributeSet.getAttribute("mso-page-border-surround-header");

    // A missing attribute counts as yes here, because only an explicit "no" is rejected.
    if (!"no".equalsIgnoreCase(str1)) {
      this.styleWriter.setBorderSurroundHeader(this.defaultStyle2, true);
    }

    if (!"no".equalsIgnoreCase(str1)) {
      this.styleWriter.setBorderSurroundFooter(this.defaultStyle2, true);
    }

    String str2 = (String)paramAttributeSet.getAttribute("mso-page-border-aligned");

    if ("yes".equalsIgnoreCase(str2)) {
      this.styleWriter.setBorderAlignWithText(this.defaultStyle2, true);
    }

    str2 = (String)paramAttributeSet.getAttribute("mso-facing-pages");
    if ((ColorParser.hasText(str2)) && (str2.startsWith("yes"))) {
      this.styleWriter.setFacingPages(this.defaultStyle2, true);
    }
    // A top gutter is noted in currentMode and written as value 1. applyPageAttributes uses value
    // 2 for a right-to-left gutter direction.
    str2 = (String)paramAttributeSet.getAttribute("mso-gutter-position");
    if ((ColorParser.hasText(str2)) && (str2.startsWith("top"))) {
      this.currentMode = 1;
      this.styleWriter.setValue42(this.defaultStyle2, 1);
    }

    str2 = (String)paramAttributeSet.getAttribute("mso-mirror-margins");
    if ((ColorParser.hasText(str2)) && (str2.startsWith("yes"))) {
      this.styleWriter.setMirrorMargins(this.defaultStyle2, 1);
    }

    // Defaults are written first so that the explicit endnote position and footnote settings below
    // override them.
    applySectionDefaults(this.baseStyle);

    str2 = (String)paramAttributeSet.getAttribute("mso-endnote-position");

    if ((ColorParser.hasText(str2)) && ("end-of-section".equals(str2))) {
      this.styleWriter.setEndnotePosition(this.defaultStyle2, 0);
    }

    readFootnoteSettings(paramAttributeSet, this.baseStyle);
  }

  /**
   * Numbering defaults for a section: footnotes numbered from 1 in style 0 (arabic in
   * getListNumberStyle), endnotes from 1 in style 2 (roman-lower). The endnote position goes into
   * the document defaults, not into the given set.
   */
  private void applySectionDefaults(AttributeSet2 paramAttributeSet2)
  {
    this.styleWriter.setFootnotePosition(paramAttributeSet2, 0);

    this.styleWriter.setFootnoteRestart(paramAttributeSet2, 0);
    this.styleWriter.setFootnoteStart(paramAttributeSet2, 1);

    this.styleWriter.setFootnoteNumberStyle(paramAttributeSet2, 0);

    this.styleWriter.setEndnotePosition(this.defaultStyle2, 1);

    this.styleWriter.setEndnoteRestart(paramAttributeSet2, 0);
    this.styleWriter.setEndnoteStart(paramAttributeSet2, 1);

    this.styleWriter.setEndnoteNumberStyle(paramAttributeSet2, 2); }

  /**
   * Applies footnote and endnote options from a page or section rule. Unknown numbering styles
   * fall back to 0, and unparseable starts to 1.
   */
  private void readFootnoteSettings(AttributeSet paramAttributeSet, AttributeSet2 paramAttributeSet2) {
    String str = (String)paramAttributeSet.getAttribute("mso-footnote-position");

    if ((ColorParser.hasText(str)) && ("beneath-text".equals(str))) {
      this.styleWriter.setFootnotePosition(paramAttributeSet2, 1);
    }
    str = (String)paramAttributeSet.getAttribute("mso-footnote-numbering-style");

    if (ColorParser.hasText(str)) {
      this.styleWriter.setFootnoteNumberStyle(paramAttributeSet2, getListNumberStyle(str));
    }
    str = (String)paramAttributeSet.getAttribute("mso-footnote-numbering-start");

    if (ColorParser.hasText(str)) {
      this.styleWriter.setFootnoteStart(paramAttributeSet2, NumberParser.parseInt(str, 1));
    }

    // Footnotes restart per section (1) or per page (2). Endnotes below accept only per section.
    str = (String)paramAttributeSet.getAttribute("mso-footnote-numbering-restart");
    if (ColorParser.hasText(str)) {
      if ("each-section".equals(str)) {
        this.styleWriter.setFootnoteRestart(paramAttributeSet2, 1);
      }
      else if ("each-page".equals(str)) {
        this.styleWriter.setFootnoteRestart(paramAttributeSet2, 2);
      }
    }

    str = (String)paramAttributeSet.getAttribute("mso-endnote-numbering-style");

    if (ColorParser.hasText(str)) {
      this.styleWriter.setEndnoteNumberStyle(paramAttributeSet2, getListNumberStyle(str));
    }

    str = (String)paramAttributeSet.getAttribute("mso-endnote-numbering-start");

    if (ColorParser.hasText(str)) {
      this.styleWriter.setEndnoteStart(paramAttributeSet2, NumberParser.parseInt(str, 1));
    }

    str = (String)paramAttributeSet.getAttribute("mso-endnote-numbering-restart");

    if ((ColorParser.hasText(str)) && ("each-section".equals(str)))
      this.styleWriter.setEndnoteRestart(paramAttributeSet2, 1);
  }

	/**
	 * Writes default attributes for slots in inheritedRules that are paragraph styles without a
	 * CSS entry. The titles array must already be in table 50 slot 0, as writeStyleIndices leaves
	 * it.
	 */
	protected void applyFontStyles(Color background, boolean mergeHint, String encodingMode)
	{
		AttributeSet2 fontValues = new AttributeSet2(DefaultValues.DEFAULT);
		String[] badgeNames = (String[]) currentSection.getAt(50, 0);
		for (int i = 0, rowCount = inheritedRules.size(); i < rowCount; i++)
		{
			int level = inheritedRules.get(i);
			// A title longer than one character with an odd prefix digit is a paragraph style, per
			// the prefixes of writeStyleIndices.
			if ((badgeNames[level].length() > 1) && ((badgeNames[level].charAt(0) - 0x30) % 2 != 0) && !entryById.containsKey(level))
			{
				if (level == 0)
				{
					// Slot 0 is patched in place rather than rebuilt. The font id found for the
					// escaped name goes to key 107 in every case, and to key 106 when mergeHint is
					// set or the encoding is GBK or EUC_CN.
					short[] sprm = (short[]) currentSection.getAt(50, 2);
					if (sprm != null)
					{
						sprm = SprmUtil.setSprm(SprmUtil.setSprm(sprm, -329, 0), -304, 12000);
						if (background != null)
						{
							sprm = SprmUtil.setSprm(sprm, -303, background.getRGB());
						}
						int zhSongResolved = docContext.getFontTable().findFontId("\u5b8b\u4f53", 0x2000003C);
						if (mergeHint || (encodingMode != null && (encodingMode.equals("GBK") || encodingMode.equals("EUC_CN"))))
						{
							sprm = SprmUtil.setSprm(sprm, 106, zhSongResolved);
						}
						sprm = SprmUtil.setSprm(sprm, 107, zhSongResolved);
						currentSection.setAt(50, 2, sprm);
					}
				}
				else if (level == 1)
				{
					// Headings 1 to 9 are rebuilt from the shared defaults with the same sizes
					// readStyle uses. Level 4 keeps the 12 pt set by applyDefaultColor, matching
					// readStyle's h4. Each result goes to slot level + 2.
					fontValues.reset(DefaultValues.DEFAULT);
					SprmUtil.setAttribute(fontValues, -271, 1);
					styleWriter.setStyleType(fontValues, 0);
					styleWriter.setStyleIndex(fontValues, 1);
					applyDefaults(fontValues);
					styleWriter.setOutlineLevel(fontValues, 1);
					applyDefaultColor(fontValues, background);
					styleWriter.setFontSize(fontValues, 24f);
					styleWriter.setBold(fontValues, true);
					styleWriter.setKerning(fontValues, 18f);
					currentSection.setAt(50, 3, fontValues.getRawAttributes(docContext));
				}
				else if (level == 2)
				{
					fontValues.reset(DefaultValues.DEFAULT);
					SprmUtil.setAttribute(fontValues, -271, 2);
					styleWriter.setStyleType(fontValues, 0);
					styleWriter.setStyleIndex(fontValues, 2);
					applyDefaults(fontValues);
					styleWriter.setOutlineLevel(fontValues, 2);
					applyDefaultColor(fontValues, background);
					styleWriter.setFontSize(fontValues, 18f);
					styleWriter.setBold(fontValues, true);
					currentSection.setAt(50, 4, fontValues.getRawAttributes(docContext));
				}
				else if (level == 3)
				{
					fontValues.reset(DefaultValues.DEFAULT);
					SprmUtil.setAttribute(fontValues, -271, 3);
					styleWriter.setStyleType(fontValues, 0);
					styleWriter.setStyleIndex(fontValues, 3);
					applyDefaults(fontValues);
					styleWriter.setOutlineLevel(fontValues, 3);
					applyDefaultColor(fontValues, background);
					styleWriter.setFontSize(fontValues, 13.5f);
					styleWriter.setBold(fontValues, true);
					currentSection.setAt(50, 5, fontValues.getRawAttributes(docContext));
				}
				else if (level == 4)
				{
					fontValues.reset(DefaultValues.DEFAULT);
					SprmUtil.setAttribute(fontValues, -271, 4);
					styleWriter.setStyleType(fontValues, 0);
					styleWriter.setStyleIndex(fontValues, 4);
					applyDefaults(fontValues);
					styleWriter.setOutlineLevel(fontValues, 4);
					applyDefaultColor(fontValues, background);
					styleWriter.setBold(fontValues, true);
					currentSection.setAt(50, 6, fontValues.getRawAttributes(docContext));
				}
				else if (level == 5)
				{
					fontValues.reset(DefaultValues.DEFAULT);
					SprmUtil.setAttribute(fontValues, -271, 5);
					styleWriter.setStyleType(fontValues, 0);
					styleWriter.setStyleIndex(fontValues, 5);
					applyDefaults(fontValues);
					styleWriter.setOutlineLevel(fontValues, 5);
					applyDefaultColor(fontValues, background);
					styleWriter.setFontSize(fontValues, 10f);
					styleWriter.setBold(fontValues, true);
					currentSection.setAt(50, 7, fontValues.getRawAttributes(docContext));
				}
				else if (level == 6)
				{
					fontValues.reset(DefaultValues.DEFAULT);
					SprmUtil.setAttribute(fontValues, -271, 6);
					styleWriter.setStyleType(fontValues, 0);
					styleWriter.setStyleIndex(fontValues, 6);
					applyDefaults(fontValues);
					styleWriter.setOutlineLevel(fontValues, 6);
					applyDefaultColor(fontValues, background);
					styleWriter.setFontSize(fontValues, 7.5f);
					styleWriter.setBold(fontValues, true);
					currentSection.setAt(50, 8, fontValues.getRawAttributes(docContext));
				}
				else if (level == 7)
				{
					fontValues.reset(DefaultValues.DEFAULT);
					SprmUtil.setAttribute(fontValues, -271, 6);
					styleWriter.setStyleType(fontValues, 0);
					styleWriter.setStyleIndex(fontValues, 7);
					applyDefaults(fontValues);
					styleWriter.setOutlineLevel(fontValues, 7);
					applyDefaultColor(fontValues, background);
					currentSection.setAt(50, 9, fontValues.getRawAttributes(docContext));
				}
				else if (level == 8)
				{
					fontValues.reset(DefaultValues.DEFAULT);
					SprmUtil.setAttribute(fontValues, -271, 6);
					styleWriter.setStyleType(fontValues, 0);
					styleWriter.setStyleIndex(fontValues, 8);
					applyDefaults(fontValues);
					styleWriter.setOutlineLevel(fontValues, 8);
					applyDefaultColor(fontValues, background);
					currentSection.setAt(50, 10, fontValues.getRawAttributes(docContext));
				}
				else if (level == 9)
				{
					fontValues.reset(DefaultValues.DEFAULT);
					SprmUtil.setAttribute(fontValues, -271, 6);
					styleWriter.setStyleType(fontValues, 0);
					styleWriter.setStyleIndex(fontValues, 9);
					applyDefaults(fontValues);
					styleWriter.setOutlineLevel(fontValues, 9);
					applyDefaultColor(fontValues, background);
					currentSection.setAt(50, 11, fontValues.getRawAttributes(docContext));
				}
				else
				{
					// Other paragraph slots keep their attributes and only gain the −309/−324 and
					// −308/−323 pairs when absent, plus the background color when one is given.
					short[] sprm = (short[]) currentSection.getAt(50, level + 2);
					if (sprm != null)
					{
						if (!SprmUtil.contains(sprm, -324))
						{
							sprm = SprmUtil.setSprm(SprmUtil.setSprm(sprm, -309, 1), -324, 1000);
						}
						if (!SprmUtil.contains(sprm, -323))
						{
							sprm = SprmUtil.setSprm(SprmUtil.setSprm(sprm, -308, 1), -323, 1000);
						}
						if (background != null)
						{
							sprm = SprmUtil.setSprm(sprm, -303, background.getRGB());
						}
						currentSection.setAt(50, level + 2, sprm);
					}
				}
			}
		}
	}

	/**
	 * Paragraph baseline shared by readStyle, createNormalWebStyle and applyFontStyles:
	 * left-to-right, left aligned, no indents, line rule 0 and outline level 0. Vertical alignment
	 * 4 is the value mso-vertical-align-alt:auto gives, and 5 pt automatic spacing matches the
	 * auto margins in parseParagraphAttributes.
	 */
	private void applyDefaults(AttributeSet2 fontValues)
	{
		styleWriter.setDirection(fontValues, 0);
		styleWriter.setAlignment(fontValues, 0);
		styleWriter.setLeftIndent(fontValues, 0f);
		styleWriter.setRightIndent(fontValues, 0f);
		SprmUtil.setAttribute(fontValues, -325, 0);
		styleWriter.setLineSpacingRule(fontValues, 0);
		styleWriter.setOutlineLevel(fontValues, 0);
		// Key −319 is the value mso-pagination later masks and extends.
		SprmUtil.setAttribute(fontValues, -319, 4033);
		SprmUtil.setAttribute(fontValues, -320, 0x03e);
		SprmUtil.setAttribute(fontValues, -318, 0xff5);
		styleWriter.setVerticalAlignment(fontValues, 4);
		styleWriter.setSpaceBefore(fontValues, 5f);
		styleWriter.setSpaceBeforeAuto(fontValues, true);
		styleWriter.setSpaceAfter(fontValues, 5f);
		styleWriter.setSpaceAfterAuto(fontValues, true);
		styleWriter.setTopBorder(fontValues, DefaultValues.DEFAULT);
		styleWriter.setLeftBorder(fontValues, DefaultValues.DEFAULT);
		styleWriter.setBottomBorder(fontValues, DefaultValues.DEFAULT);
		styleWriter.setRightBorder(fontValues, DefaultValues.DEFAULT);
		styleWriter.setBetweenBorder(fontValues, DefaultValues.DEFAULT);
		styleWriter.setShadingColor(fontValues, null);
		styleWriter.setShadingPattern(fontValues, DefaultValues.DEFAULT);
		styleWriter.setBackgroundColor(fontValues, -1);
	}

	/**
	 * Character baseline despite its name: 12 pt, the given color (null for automatic), and keys
	 * −292 and −293 zeroed; those keys hold the raise and letter spacing that applyCharAttributes
	 * writes. Latin language 1033 and Asian 2052 follow the codes of localeToLcid.
	 */
	private void applyDefaultColor(AttributeSet2 fontValues, Color background)
	{
		styleWriter.setFontSize(fontValues, 12f);
		styleWriter.setColor(fontValues, background);
		styleWriter.setItalic(fontValues, false);
		styleWriter.setUnderline(fontValues, 0);
		SprmUtil.setAttribute(fontValues, -292, 0);
		SprmUtil.setAttribute(fontValues, -293, 0);
		styleWriter.setFontScale(fontValues, 1f);
		styleWriter.setKerning(fontValues, 0f);
		styleWriter.setAttr297(fontValues, 0);
		styleWriter.setCharSnapToGrid(fontValues, true);
		styleWriter.setLatinLanguage(fontValues, 1033);
		styleWriter.setAsianLanguage(fontValues, 2052);
		styleWriter.setAttr279(fontValues, 0);
		styleWriter.setBold(fontValues, false);
		styleWriter.setStrikethrough(fontValues, false);
		styleWriter.setCharEffect(fontValues, 0);
		styleWriter.setSecondaryArray(fontValues, null);
		styleWriter.setCharShadingPattern(fontValues, 0);
		styleWriter.setCharShadingColor(fontValues, 0);
		styleWriter.setCharDecoration(fontValues, null);
	}

	/**
	 * Parse paragraph styles, including alignment, numbering, indentation, and line spacing
	 * 
	 * @param pushReference
	 *            when true, list paragraphs do not inherit the indents of their style
	 */
	protected void parseParagraph(AttributeSet cssParagraph, AttributeSet2 paragraph, int writerValue, boolean pushReference)
	{
		parseParagraphAttributes(cssParagraph, paragraph, writerValue, pushReference, false);
	}

	/**
	 * Parse paragraph styles
	 * 
	 * @param pushReference
	 *            when true, list paragraphs do not inherit the indents of their style
	 * @param onlyParagraph
	 *            when true, borders, background and frame are not parsed
	 */
	protected void parseParagraphAttributes(AttributeSet cssParagraph, AttributeSet2 paragraph, int writerValue, boolean pushReference, boolean onlyParagraph)
	{
		// Any exception is logged and stops parsing, leaving what was already written in place.
		try
		{
			// applyList records an mso-list reference, setLeftFirst a left indent set from a
			// margin, applyIndent a text-indent in points, applyCharIndent an
			// mso-char-indent-count, and applyCharIndentEx a nonzero count.
			boolean applyList = false;
			boolean setLeftFirst = false;
			boolean applyIndent = false;
			boolean applyCharIndent = false;
			boolean applyCharIndentEx = false;

			// The list reference is read first, because applyTabStops below and the indent
			// inheritance read the list id it sets.
			String numInfo = (String) cssParagraph.getAttribute("mso-list");
			if (ColorParser.hasText(numInfo))
			{
				applyList = true;
				applyListReference(numInfo, paragraph, writerValue);
			}

			String value2 = (String) cssParagraph.getAttribute("direction");
			if (ColorParser.hasText(value2))
			{
				if (value2.equalsIgnoreCase("rtl"))
				{
					styleWriter.setDirection(paragraph, 1);
				}
				else if (value2.equalsIgnoreCase("ltr"))
				{
					styleWriter.setDirection(paragraph, 0);
				}
			}
			value2 = (String) cssParagraph.getAttribute("margin");
			if (ColorParser.hasText(value2))
			{
				// A single value ending in "gd" is in lines and characters: "1gd" sets one line
				// before and after and one character of left and right indent.
				String[] ss = ColorParser.splitValues(value2);
				if (ss.length == 1)
				{
					String value0 = (String) value2;
					value0 = value0.toLowerCase();
					if (value0.endsWith("gd"))
					{
						if (value0.length() > 2)
						{
							value0 = value0.substring(0, value0.length() - 2);
							float value = NumberParser.parseFloat(value0, 0);

							styleWriter.setSpaceBeforeLines(paragraph, value);
							styleWriter.setSpaceAfterLines(paragraph, value);

							setLeftFirst = true;

							styleWriter.setLeftIndentChars(paragraph, value);
							styleWriter.setRightIndentChars(paragraph, value);
							styleWriter.setSpaceBeforeAuto(paragraph, false);
							styleWriter.setSpaceAfterAuto(paragraph, false);
						}
					}
					else if (!value0.endsWith("rem"))
					{
						// A plain length sets all four sides. A zero margin is ignored when the
						// paragraph already has a nonzero left or right indent, so "margin:0" does
						// not wipe inherited indents. Values in rem are ignored.
						float value = ColorParser.parseLength(value0);
						if ((value != 0) || (!SprmUtil.contains(paragraph, -327) || styleWriter.getMeasure(paragraph) == 0f) && (!SprmUtil.contains(paragraph, -326) || styleWriter.getRightIndent(paragraph) == 0f))
						{
							styleWriter.setSpaceBefore(paragraph, value);
							styleWriter.setSpaceAfter(paragraph, value);

							setLeftFirst = true;

							styleWriter.setLeftIndent(paragraph, value);
							styleWriter.setRightIndent(paragraph, value);
							styleWriter.setSpaceBeforeAuto(paragraph, false);
							styleWriter.setSpaceAfterAuto(paragraph, false);
						}
					}
				}
				else if (ss.length == 4)
				{
					// Four values are top, right, bottom, left. Three values use the middle one
					// for both sides, and two use the first for top and bottom and the second for
					// both sides.
					applyMarginLength(ss[0], paragraph);
					applyPaddingLength(ss[1], paragraph);
					applySpacingLength(ss[2], paragraph);

					setLeftFirst = true;
					// 左边
					applyMinLength(ss[3], paragraph);
				}
				else if (ss.length == 3)
				{
					applyMarginLength(ss[0], paragraph);
					applyPaddingLength(ss[1], paragraph);
					applySpacingLength(ss[2], paragraph);

					setLeftFirst = true;
					// 左边
					applyMinLength(ss[1], paragraph);
				}
				else if (ss.length == 2)
				{
					applyMarginLength(ss[0], paragraph);
					applyPaddingLength(ss[1], paragraph);
					applySpacingLength(ss[0], paragraph);

					setLeftFirst = true;
					// 左边
					applyMinLength(ss[1], paragraph);
				}
			}

			// Top margin
			value2 = (String) cssParagraph.getAttribute("mso-margin-top-alt");
			// An automatic top margin wins over mso-para-margin-top, which wins over margin-top;
			// any of these replaces the top from the shorthand.
			if (ColorParser.hasText(value2) && "auto".equals(value2))
			{
				styleWriter.setSpaceBeforeAuto(paragraph, true);
				styleWriter.setSpaceBefore(paragraph, 5f);
			}
			else
			{
				value2 = (String) cssParagraph.getAttribute("mso-para-margin-top");
				if (ColorParser.hasText(value2))
				{
					applyMarginLength(value2, paragraph);
				}
				else
				{
					value2 = (String) cssParagraph.getAttribute("margin-top");
					if (ColorParser.hasText(value2))
					{
						applyMarginLength(value2, paragraph);
					}
				}
			}

			// Right margin
			value2 = (String) cssParagraph.getAttribute("mso-para-margin-right");
			if (ColorParser.hasText(value2))
			{
				applyPaddingLength(value2, paragraph);
			}
			else
			{
				value2 = (String) cssParagraph.getAttribute("margin-right");
				if (ColorParser.hasText(value2))
				{
					applyPaddingLength(value2, paragraph);
				}
			}

			// 之后要考虑下边距
			value2 = (String) cssParagraph.getAttribute("mso-margin-bottom-alt");
			if (ColorParser.hasText(value2) && "auto".equals(value2))
			{
				styleWriter.setSpaceAfterAuto(paragraph, true);
				styleWriter.setSpaceAfter(paragraph, 5f);
			}
			else
			{
				value2 = (String) cssParagraph.getAttribute("mso-para-margin-bottom");
				if (ColorParser.hasText(value2))
				{
					applySpacingLength(value2, paragraph);
				}
				else
				{
					value2 = (String) cssParagraph.getAttribute("margin-bottom");
					if (ColorParser.hasText(value2))
					{
						applySpacingLength(value2, paragraph);
					}
				}
			}

			// 之后要考虑左边距
			value2 = (String) cssParagraph.getAttribute("mso-para-margin-left");
			if (ColorParser.hasText(value2))
			{
				setLeftFirst = true;

				applyMinLength(value2, paragraph);
			}
			else
			{
				value2 = (String) cssParagraph.getAttribute("margin-left");
				if (ColorParser.hasText(value2) && !"auto".equals(value2))
				{
					setLeftFirst = true;

					applyMinLength(value2, paragraph);
				}
			}

			// mso-add-space:auto turns on contextual spacing.
			value2 = (String) cssParagraph.getAttribute("mso-add-space");
			if (ColorParser.hasText(value2) && "auto".equals(value2))
			{
				styleWriter.setContextualSpacing(paragraph, true);
			}

			// Text alignment
			value2 = (String) cssParagraph.getAttribute("text-align");
			// Plain justify changes nothing unless text-justify is inter-ideograph (3) or
			// distribute-all-lines (4).
			if (ColorParser.hasText(value2))
			{
				if ("left".equals(value2))
				{
					styleWriter.setAlignment(paragraph, 0);
				}
				else if ("center".equals(value2))
				{
					styleWriter.setAlignment(paragraph, 1);
				}
				else if ("right".equals(value2))
				{
					styleWriter.setAlignment(paragraph, 2);
				}
				else if ("justify".equals(value2))
				{
					value2 = (String) cssParagraph.getAttribute("text-justify");
					if (ColorParser.hasText(value2))
					{
						if ("inter-ideograph".equals(value2))
						{
							styleWriter.setAlignment(paragraph, 3);
						}
						else if ("distribute-all-lines".equals(value2))
						{
							styleWriter.setAlignment(paragraph, 4);
						}
					}
				}
			}

			// First-line indent in points; a negative value is a hanging indent.
			float firstLeft = 0f;
			value2 = (String) cssParagraph.getAttribute("mso-text-indent-alt");
			if (ColorParser.hasText(value2))
			{
				applyIndent = true;
				firstLeft = ColorParser.parseLength(value2);
			}
			else
			{
				value2 = (String) cssParagraph.getAttribute("text-indent");
				if (ColorParser.hasText(value2))
				{
					applyIndent = true;
					firstLeft = ColorParser.parseLength(value2);
				}
			}

			// A positive character count is a first-line indent (type 1), a negative one a hanging
			// indent (type 2). A count of 0 only sets applyCharIndent.
			value2 = (String) cssParagraph.getAttribute("mso-char-indent-count");
			if (ColorParser.hasText(value2))
			{
				applyCharIndent = true;
				float fvalue0 = NumberParser.parseFloat(value2, 0);
				if (fvalue0 > 0f)
				{
					applyCharIndentEx = true;
					styleWriter.setSpecialIndentType(paragraph, 1);
					styleWriter.setFirstLineIndentChars(paragraph, fvalue0);
				}
				else if (fvalue0 < 0f)
				{
					applyCharIndentEx = true;
					styleWriter.setSpecialIndentType(paragraph, 2);
					styleWriter.setFirstLineIndentChars(paragraph, fvalue0);
				}
			}

			// The point indent is used when no nonzero character count was given and either a zero
			// count was given or the style does not measure its indent in characters.
			// "text-indent:-18pt" gives type 2 with −18.
			if (applyIndent && !applyCharIndentEx && (applyCharIndent || !styleWriter.isIndentFlagged(paragraph)))
			{
				// A negative text indent is a hanging indent
				if (firstLeft >= 0f)
				{
					styleWriter.setSpecialIndentType(paragraph, 1);
				}
				else
				{
					styleWriter.setSpecialIndentType(paragraph, 2);
				}
				styleWriter.setSpecialIndent(paragraph, firstLeft);
			}
			else if (!(applyIndent || applyCharIndentEx || !applyCharIndent) && styleWriter.isIndentFlagged(paragraph))
			{
				// Reached with a zero character count, no text-indent and a character-based indent
				// on the paragraph. The character amount is converted to points with the content
				// width of computeContentWidth.
				applyIndent = true;

				firstLeft = styleWriter.getIndentAmount(paragraph) * computeContentWidth(paragraph);
				// Convert the character indentation into a length
				styleWriter.setSpecialIndent(paragraph, firstLeft);
			}
			// With an explicit left margin, a hanging indent moves the left indent: left 36 and
			// text-indent −18 give 18. Results outside ±1584 fall back to 0.
			if (setLeftFirst)
			{
				if (!styleWriter.hasFlagBit(paragraph))
				{
					if (applyIndent)
					{
						if (firstLeft < 0f)
						{
							float fvalue0 = styleWriter.getMeasure(paragraph) + firstLeft;
							// 为了防止意外，必须判定条件界限
							if ((fvalue0 >= -1584f) && (fvalue0 <= 1584f))
							{
								styleWriter.setLeftIndent(paragraph, fvalue0);
							}
							else
							{
								styleWriter.setLeftIndent(paragraph, 0f);
							}
						}
					}
					else if (!applyCharIndentEx)
					{
						// Without a new first-line indent, an inherited hanging indent of the
						// style is taken off the explicit left margin.
						AttributeSet2 cell = getStyleAt(styleWriter.getStyleIndex(paragraph));
						if (styleWriter.getSpecialIndentType(cell) == 2 && !styleWriter.isIndentFlagged(cell))
						{
							// Subtract the hanging indent of the style
							styleWriter.setLeftIndent(paragraph, styleWriter.getMeasure(paragraph) - styleWriter.getIndentAmount(cell));
						}
					}
				}
			}
			else if (applyIndent)
			{
				// Without a left margin, a hanging text-indent is added to the style's left
				// indent: style left 36 and text-indent −18 give 18. The style's own hanging
				// amount is added first when it has one.
				if (firstLeft < 0f)
				{
					AttributeSet2 cell = getStyleAt(styleWriter.getStyleIndex(paragraph));
					if (!styleWriter.hasFlagBit(cell))
					{
						// Inherit the left indent of the style
						if (styleWriter.getSpecialIndentType(cell) == 2 && !styleWriter.isIndentFlagged(cell))
						{
							firstLeft += styleWriter.getIndentAmount(cell);
						}
						styleWriter.setLeftIndent(paragraph, styleWriter.getMeasure(cell) + firstLeft);
					}
				}
			}
			else if (!applyCharIndentEx && applyList && !pushReference)
			{// 列表行继承
				// List paragraphs with no indents of their own take the style's left and special
				// indent. pushReference true skips this inheritance.
				AttributeSet2 cell = getStyleAt(styleWriter.getStyleIndex(paragraph));
				if (!styleWriter.hasFlagBit(cell))
				{
					styleWriter.setLeftIndent(paragraph, styleWriter.getMeasure(cell) + firstLeft);
				}
				if (!styleWriter.isIndentFlagged(cell))
				{
					styleWriter.setSpecialIndentType(paragraph, styleWriter.getSpecialIndentType(cell));
					styleWriter.setSpecialIndent(paragraph, styleWriter.getIndentAmount(cell));
				}
			}

			// Line spacing
			value2 = (String) cssParagraph.getAttribute("line-height");
			// "normal" and 100% give rule 0, 150% rule 1 and 200% rule 2. Other percentages give
			// rule 5 with a multiple, so 115% becomes 1.15. Lengths give rule 3, or 4 when
			// mso-line-height-rule is exactly.
			if (ColorParser.hasText(value2))
			{
				if ("normal".equals(value2))
				{
					styleWriter.setLineSpacingRule(paragraph, 0);
				}
				else if (value2.endsWith("%"))
				{
					int ivalue0 = NumberParser.parseInt(value2.substring(0, value2.length() - 1), 100);
					if (ivalue0 == 100)
					{
						styleWriter.setLineSpacingRule(paragraph, 0);
					}
					else if (ivalue0 == 150)
					{
						styleWriter.setLineSpacingRule(paragraph, 1);
					}
					else if (ivalue0 == 200)
					{
						styleWriter.setLineSpacingRule(paragraph, 2);
					}
					else
					{
						styleWriter.setLineSpacingRule(paragraph, 5);
						styleWriter.setLineSpacing(paragraph, ivalue0 / 100.f);
					}
				}
				else if (!value2.endsWith("rem"))
				{
					float fvalue0 = ColorParser.parseLength(value2);
					styleWriter.setLineSpacing(paragraph, fvalue0);

					value2 = (String) cssParagraph.getAttribute("mso-line-height-rule");
					if (ColorParser.hasText(value2) && "exactly".equals(value2))
					{
						styleWriter.setLineSpacingRule(paragraph, 4);
					}
					else
					{
						styleWriter.setLineSpacingRule(paragraph, 3);
					}
				}
			}

			// mso-line-height-alt replaces the result with rule 3 and its length.
			value2 = (String) cssParagraph.getAttribute("mso-line-height-alt");
			if (ColorParser.hasText(value2))
			{
				styleWriter.setLineSpacingRule(paragraph, 3);

				float fvalue0 = ColorParser.parseLength(value2);
				styleWriter.setLineSpacing(paragraph, fvalue0);
			}

			// Page breaks and pagination
			value2 = (String) cssParagraph.getAttribute("page-break-before");
			if (ColorParser.hasText(value2))
			{
				if ("always".equals(value2))
				{
					styleWriter.setPageBreakBefore(paragraph, true);
				}
				else
				{
					styleWriter.setPageBreakBefore(paragraph, false);
				}
			}
			// The tokens are ORed together; "none" gives 1216 and stops the loop. "widow-orphan
			// lines-together" gives 0x4c1 | 0x4c2 = 0x4c3.
			value2 = (String) cssParagraph.getAttribute("mso-pagination");
			if (ColorParser.hasText(value2))
			{
				int breakAttr = 0;
				String[] ss = ColorParser.splitValues(value2);
				for (int s2 = 0, count22 = ss.length; s2 < count22; s2++)
				{
					if ("none".equals(ss[s2]))
					{
						breakAttr = 1216;
						break;
					}
					else if ("widow-orphan".equals(ss[s2]))
					{
						breakAttr |= 0x4c1;
					}
					else if ("lines-together".equals(ss[s2]))
					{
						breakAttr |= 0x4c2;
					}
					else if ("no-line-numbers".equals(ss[s2]))
					{
						breakAttr |= 0x4d0;
					}
				}
				if (breakAttr != 0)
				{
					// The mask clears bits 0, 1 and 4, the bits the three keywords set, before
					// ORing. A token left out therefore switches its option off; only the other
					// bits of −319 are kept.
					SprmUtil.setAttribute(paragraph, -319, breakAttr | styleWriter.getAttrValueOf(paragraph, -319) & 0x7fffffec);
				}
			}

			value2 = (String) cssParagraph.getAttribute("page-break-after");
			if (ColorParser.hasText(value2))
			{
				if ("avoid".equals(value2))
				{
					styleWriter.setKeepWithNext(paragraph, true);
				}
				else
				{
					styleWriter.setKeepWithNext(paragraph, false);
				}
			}

			// Outline level, either body text or a number
			value2 = (String) cssParagraph.getAttribute("mso-outline-level");
			if (ColorParser.hasText(value2))
			{
				if ("body-text".equals(value2))
				{
					styleWriter.setOutlineLevel(paragraph, 0);
				}
				else
				{
					try
					{
						// A value that is not a number throws and is caught below, leaving the
						// outline level unchanged.
						int v0 = NumberParser.parseInt(value2);
						styleWriter.setOutlineLevel(paragraph, v0);
					}
					catch (Exception e)
					{
						// A value that is not a number is ignored
					}
				}
			}

			value2 = (String) cssParagraph.getAttribute("mso-hyphenate");
			if (ColorParser.hasText(value2))
			{
				if ("auto".equals(value2))
				{
					styleWriter.setHyphenationSuppressed(paragraph, false);
				}
				else
				{
					styleWriter.setHyphenationSuppressed(paragraph, true);
				}
			}

			// The first of char or both decides snapping to the line grid; other tokens are
			// skipped.
			value2 = (String) cssParagraph.getAttribute("layout-grid-mode");
			if (ColorParser.hasText(value2))
			{
				String[] ss = ColorParser.splitValues(value2);
				for (int d = 0, c = ss.length; d < c; d++)
				{
					if ("char".equals(ss[d]))
					{
						styleWriter.setSnapToLineGrid(paragraph, false);
						break;
					}
					else if ("both".equals(ss[d]))
					{
						styleWriter.setSnapToLineGrid(paragraph, true);
						break;
					}
				}
			}

			value2 = (String) cssParagraph.getAttribute("mso-layout-grid-align");
			if (ColorParser.hasText(value2))
			{
				if ("auto".equals(value2))
				{
					styleWriter.setAlignToGrid(paragraph, true);
				}
				else
				{
					styleWriter.setAlignToGrid(paragraph, false);
				}
			}

			value2 = (String) cssParagraph.getAttribute("punctuation-trim");
			if (ColorParser.hasText(value2))
			{
				if ("leading".equals(value2))
				{
					styleWriter.setCompressLeadingPunctuation(paragraph, true);
				}
				else
				{
					styleWriter.setCompressLeadingPunctuation(paragraph, false);
				}
			}

			value2 = (String) cssParagraph.getAttribute("punctuation-wrap");
			if (ColorParser.hasText(value2))
			{
				if ("hanging".equals(value2))
				{
					styleWriter.setOverflowPunctuation(paragraph, true);
				}
				else
				{
					styleWriter.setOverflowPunctuation(paragraph, false);
				}
			}

			value2 = (String) cssParagraph.getAttribute("text-autospace");
			if (ColorParser.hasText(value2))
			{
				String[] ss = ColorParser.splitValues(value2);
				// ideograph-numeric and ideograph-other add up; "none" turns both off and stops,
				// even after earlier tokens.
				for (int d = 0, c = ss.length; d < c; d++)
				{
					if ("none".equals(ss[d]))
					{
						styleWriter.setAutoSpaceDigit(paragraph, false);
						styleWriter.setAutoSpaceLatin(paragraph, false);
						break;
					}
					else if ("ideograph-numeric".equals(ss[d]))
					{
						styleWriter.setAutoSpaceDigit(paragraph, true);
					}
					else if ("ideograph-other".equals(ss[d]))
					{
						styleWriter.setAutoSpaceLatin(paragraph, true);
					}
				}
			}

			value2 = (String) cssParagraph.getAttribute("mso-line-break-override");
			if (ColorParser.hasText(value2))
			{
				if ("restrictions".equals(value2))
				{
					styleWriter.setLineBreakOverride(paragraph, false);
				}
				else
				{
					styleWriter.setLineBreakOverride(paragraph, true);
				}
			}

			value2 = (String) cssParagraph.getAttribute("vertical-align");
			if (ColorParser.hasText(value2))
			{
				String[] ss = ColorParser.splitValues(value2);
				// The first recognized token wins: top 0, middle 1, baseline 2, bottom 3.
				// mso-vertical-align-alt:auto then sets 4.
				for (int d = 0, c = ss.length; d < c; d++)
				{
					if ("top".equals(ss[d]))
					{
						styleWriter.setVerticalAlignment(paragraph, 0);
						break;
					}
					else if ("middle".equals(ss[d]))
					{
						styleWriter.setVerticalAlignment(paragraph, 1);
						break;
					}
					else if ("baseline".equals(ss[d]))
					{
						styleWriter.setVerticalAlignment(paragraph, 2);
						break;
					}
					else if ("bottom".equals(ss[d]))
					{
						styleWriter.setVerticalAlignment(paragraph, 3);
						break;
					}
				}
			}
			value2 = (String) cssParagraph.getAttribute("mso-vertical-align-alt");
			if (ColorParser.hasText(value2) && "auto".equals(value2))
			{
				styleWriter.setVerticalAlignment(paragraph, 4);
			}

			value2 = (String) cssParagraph.getAttribute("word-break");
			if (ColorParser.hasText(value2))
			{
				if ("break-all".equals(value2))
				{
					styleWriter.setBreakAll(paragraph, true);
				}
				else
				{
					styleWriter.setBreakAll(paragraph, false);
				}
			}

			// Set tabstop style
			value2 = (String) cssParagraph.getAttribute("tab-stops");
			if (ColorParser.hasText(value2))
			{
				applyTabStops(value2, paragraph);
			}

			// Borders, background and frame come last. applyFrameStyle learns from writerValue
			// whether this is a style definition (not −1) or a paragraph (−1).
			if (!onlyParagraph)
			{
				applyBorders(cssParagraph, paragraph);
				applyBackground(cssParagraph, paragraph, false, false, false);
				applyFrameStyle(cssParagraph, paragraph, writerValue != -1);
			}
		}
		catch (Exception e)
		{
			ObjectLayouter.logException(e);
		}
	}

	/**
	 * Cuts a trailing " !msorm" marker: "12pt !msorm" becomes "12pt". A marker at position 0 is
	 * left in place.
	 */
	private String stripMarker(String content) {
		int marker = content.indexOf(" !msorm");
		if (marker > 0)
			content = content.substring(0, marker);
		return content;
	}

	/**
	 * The frame left by the last applyFrameStyle call, or null.
	 */
	protected CellAttr getFrameProps() {
		return defaultStyleSource;
	}

	/**
	 * The frame stored on the entry at that slot, or null when the slot has no entry.
	 */
	protected CellAttr findFrame(int index) {
		if (entryById.get(index) != null) {
			TextProps text = (TextProps) entryById.get(index);
			return text.paragraph;
		}
		return null;
	}

	/**
	 * For paragraphs, starts from the frame of the paragraph's style and applies mso-element-frame
	 * properties on top. For style definitions it starts empty, and the frame ends null when no
	 * frame properties are present.
	 */
	private void applyFrameStyle(AttributeSet attrib, AttributeSet2 attrib2, boolean isLast) {
		this.defaultStyleSource = null;
		if (!isLast) {
			this.defaultStyleSource = this.findFrame(this.styleWriter.getStyleIndex(attrib2));
		}

		String mso_element = (String) attrib.getAttribute("mso-element");
		if (ColorParser.hasText(mso_element) && "frame".equalsIgnoreCase(mso_element) || "elrinor-dropped".equalsIgnoreCase(mso_element)
				|| "elrinor-in-margin".equalsIgnoreCase(mso_element)) {

			// the frame is dropped again when every property keeps its default
			boolean autoWidth = true;
			// The frame is dropped only when width and height are automatic, wrap is auto, the
			// anchors and left position are default and the top position parses to exactly 0.
			boolean autoHeight = true;
			boolean autoWrap = false;
			boolean defaultVertical = true;
			boolean defaultHorizontal = true;
			boolean defaultLeft = true;
			boolean topAtZero = false;

			if (this.defaultStyleSource == null) {
				this.defaultStyleSource = new CellAttr();
			}

			// Width 0 means automatic (rule 0); any other width is rule 1.
			String width = (String) attrib.getAttribute("mso-element-frame-width");
			if (ColorParser.hasText(width)) {
				float w = ColorParser.parseLength(width);
				autoWidth = w == 0f;
				this.defaultStyleSource.setWidthRule(autoWidth ? 0 : 1);
				this.defaultStyleSource.setWidth(w);
			}
			// Height 0 is automatic (rule 0). Any other height is exact (2) with
			// mso-height-rule:exactly, or at least (1) otherwise.
			String height = (String) attrib.getAttribute("mso-element-frame-height");
			if (ColorParser.hasText(height)) {
				float h = ColorParser.parseLength(height);
				this.defaultStyleSource.setHeight(h);
				if (h == 0f) {
					this.defaultStyleSource.setHeightRule(0);
				} else {
					autoHeight = false;
					String heightRule = (String) attrib.getAttribute("mso-height-rule");
					if ("exactly".equalsIgnoreCase(heightRule))
						this.defaultStyleSource.setHeightRule(2);
					else
						this.defaultStyleSource.setHeightRule(1);
				}
			}
			String marginStart = (String) attrib.getAttribute("mso-element-frame-hspace");
			if (ColorParser.hasText(marginStart)) {
				this.defaultStyleSource.setHorizontalSpace(ColorParser.parseLength(marginStart));
			}
			String margin = (String) attrib.getAttribute("mso-element-frame-vspace");
			if (ColorParser.hasText(margin)) {
				this.defaultStyleSource.setVerticalSpace(ColorParser.parseLength(margin));
			}
			String space = (String) attrib.getAttribute("mso-element-wrap");
			if (ColorParser.hasText(space)) {
				if ("around".equals(space))
					this.defaultStyleSource.setWrapMode(1);
				else if ("auto".equals(space)) {
					autoWrap = true;
				} else
					this.defaultStyleSource.setWrapMode(0);
			}
			// Vertical anchors: page 1, paragraph 2, anything else 0. Horizontal anchors: page 1,
			// column 2, anything else 0; column still counts as default.
			String relativeV = (String) attrib.getAttribute("mso-element-anchor-vertical");
			if (ColorParser.hasText(relativeV)) {
				if ("page".equals(relativeV)) {
					defaultVertical = false;
					this.defaultStyleSource.setVerticalAnchor(1);
				} else if ("paragraph".equals(relativeV)) {
					defaultVertical = false;
					this.defaultStyleSource.setVerticalAnchor(2);
				} else {
					this.defaultStyleSource.setVerticalAnchor(0);
				}
			}
			String relativeH = (String) attrib.getAttribute("mso-element-anchor-horizontal");
			if (ColorParser.hasText(relativeH)) {
				if ("page".equals(relativeH)) {
					defaultHorizontal = false;
					this.defaultStyleSource.setHorizontalAnchor(1);
				} else if ("column".equals(relativeH)) {
					this.defaultStyleSource.setHorizontalAnchor(2);
				} else {
					defaultHorizontal = false;
					this.defaultStyleSource.setHorizontalAnchor(0);
				}
			}
			// Keywords become fixed sentinel values, and numbers become hundredths minus 5: "36pt"
			// gives 3600 − 5 = 3595. Only "left" keeps the default.
			String xpositionType = (String) attrib.getAttribute("mso-element-left");
			if (ColorParser.hasText(xpositionType)) {
				if ("left".equals(xpositionType))
					this.defaultStyleSource.setHorizontalPosition(2147483646);
				else if ("right".equals(xpositionType)) {
					defaultLeft = false;
					this.defaultStyleSource.setHorizontalPosition(2147483645);
				} else if ("center".equals(xpositionType)) {
					defaultLeft = false;
					this.defaultStyleSource.setHorizontalPosition(2147483644);
				} else if ("inside".equals(xpositionType)) {
					defaultLeft = false;
					this.defaultStyleSource.setHorizontalPosition(2147483643);
				} else if ("outside".equals(xpositionType)) {
					defaultLeft = false;
					this.defaultStyleSource.setHorizontalPosition(2147483642);
				} else {
					defaultLeft = false;
					this.defaultStyleSource.setHorizontalPosition((int) (ColorParser.parseLength(xpositionType) * 100) - 5);
				}
			}

			// The vertical position uses the same encoding. Only a numeric top of 0 counts as
			// default for dropping the frame.
			String xposition = (String) attrib.getAttribute("mso-element-top");
			if (ColorParser.hasText(xposition)) {
				if ("top".equals(xposition))
					this.defaultStyleSource.setVerticalPosition(2147483646);
				else if ("bottom".equals(xposition)) {
					this.defaultStyleSource.setVerticalPosition(2147483645);
				} else if ("middle".equals(xposition)) {
					this.defaultStyleSource.setVerticalPosition(2147483644);
				} else if ("inside".equals(xposition)) {
					this.defaultStyleSource.setVerticalPosition(2147483643);
				} else if ("outside".equals(xposition)) {
					this.defaultStyleSource.setVerticalPosition(2147483642);
				} else {
					int value = (int) (ColorParser.parseLength(xposition) * 100);
					topAtZero = value == 0;
					this.defaultStyleSource.setVerticalPosition(value - 5);
				}
			}

			String anchorsig = (String) attrib.getAttribute("mso-element-anchor-lock");
			if (ColorParser.hasText(anchorsig)) {
				this.defaultStyleSource.setAnchorLocked(!"auto".equals(anchorsig));
			}

			if (autoWidth && autoHeight && autoWrap && defaultVertical && defaultHorizontal && defaultLeft && topAtZero)
				this.defaultStyleSource = null;
		}
		// Paragraphs with a frame also get a text direction: layout-flow gives 1, 4 or 7,
		// mso-rotate 90 or −90 gives 2 or 3 and wins, and anything else gives 0.
		if (this.defaultStyleSource != null) {
			this.styleWriter.setCellAttr(attrib2, this.defaultStyleSource);

			if (!isLast) {
				int dir = 0;
				String directione = (String) attrib.getAttribute("layout-flow");
				if (ColorParser.hasText(directione)) {
					if ("vertical-ideographic".equals(directione))
						dir = 1;
					else if ("horizontal-ideographic".equals(directione)) {
						dir = 4;
					} else if ("vertical".equals(directione))
						dir = 7;
				}
				String rotate = (String) attrib.getAttribute("mso-rotate");
				if (ColorParser.hasText(rotate)) {
					if ("90".equals(rotate))
						dir = 2;
					else if ("-90".equals(rotate))
						dir = 3;
				}
				this.styleWriter.setDirection(attrib2, dir);
			}
		}
	}

	/**
	 * Top spacing: "gd" values count in lines, rem values are ignored, and lengths are clamped to
	 * 0 to 1584, so "-5pt" gives 0. Automatic spacing is turned off.
	 */
	private void applyMarginLength(String value, AttributeSet2 attrs) {
		String marginString = value.toLowerCase();
		if (marginString.endsWith("gd")) {
			if (marginString.length() > 2) {
				float num = NumberParser.parseFloat(marginString.substring(0, marginString.length() - 2), 0);
				this.styleWriter.setSpaceBeforeLines(attrs, num);
				this.styleWriter.setSpaceBeforeAuto(attrs, false);
			}
		} else if (!marginString.endsWith("rem")) {
			float num = ColorParser.parseLength(marginString);
			if (num < 0f)
				num = 0f;
			else if (num > 1584f)
				num = 1584f;
			this.styleWriter.setSpaceBefore(attrs, num);
			this.styleWriter.setSpaceBeforeAuto(attrs, false);
		}
	}

	/**
	 * Bottom spacing with the same rules as applyMarginLength.
	 */
	private void applySpacingLength(String value, AttributeSet2 attrs) {
		String marginString = value.toLowerCase();
		if (marginString.endsWith("gd")) {
			if (marginString.length() > 2) {
				float num = NumberParser.parseFloat(marginString.substring(0, marginString.length() - 2), 0);
				this.styleWriter.setSpaceAfterLines(attrs, num);
				this.styleWriter.setSpaceAfterAuto(attrs, false);
			}
		} else if (!marginString.endsWith("rem")) {
			float num = ColorParser.parseLength(marginString);
			if (num < 0f) {
				num = 0f;
			} else if (num > 1584f) {
				num = 1584f;
			}
			this.styleWriter.setSpaceAfter(attrs, num);
			this.styleWriter.setSpaceAfterAuto(attrs, false);
		}
	}

	/**
	 * Left indent in characters for "gd", or in points without clamping, so negative indents are
	 * kept.
	 */
	private void applyMinLength(String value, AttributeSet2 attrs) {
		String marginString = value.toLowerCase();
		if (marginString.endsWith("gd")) {
			if (marginString.length() > 2) {
				float num = NumberParser.parseFloat(marginString.substring(0, marginString.length() - 2), (float) 0);
				this.styleWriter.setLeftIndentChars(attrs, num);
			}
		} else if (!marginString.endsWith("rem")) {
			float num = ColorParser.parseLength(marginString);
			this.styleWriter.setLeftIndent(attrs, num);
		}
	}

	/**
	 * Right indent with the rules of applyMinLength.
	 */
	private void applyPaddingLength(String value, AttributeSet2 attrs) {
		String marginString = value.toLowerCase();
		if (marginString.endsWith("gd")) {
			if (marginString.length() > 2) {
				float num = NumberParser.parseFloat(marginString.substring(0, marginString.length() - 2), 0);
				this.styleWriter.setRightIndentChars(attrs, num);
			}
		} else if (!marginString.endsWith("rem")) {
			float num = ColorParser.parseLength(marginString);
			this.styleWriter.setRightIndent(attrs, num);
		}
	}

	/**
	 * Width times scale plus twice the letter spacing (key −293, in hundredths), floored at 0; the
	 * same form readStyle uses for defaultFontSize. Width 10.5, scale 1 and no spacing give 10.5.
	 */
	private float computeContentWidth(CellRef area) {
		float width = this.styleWriter.getWidth(area) * this.styleWriter.getScale(area)
				+ (2 * this.styleWriter.getIntAttribute(area, -293)) / 100.0f;
		return width > 0 ? width : 0;
	}

	/**
	 * Sets tab stops from tab-stops and records which inherited stops to clear.
	 */
	private void applyTabStops(String attrVal, AttributeSet2 attrs) {
		int styleVal = 0;
		float prevPos = -1f;
		// When the paragraph is in a list and its level is not flagged with FlagBit2, the level's
		// tab position is remembered so it can be cleared unless the CSS lists it again.
		if (SprmUtil.hasSprm(attrs, -10, this.docContext)) {
			int confNo = this.styleWriter.getListId(attrs);
			if (confNo > -1) {
				byte levEl = this.styleWriter.getListLevel(attrs);
				if (levEl > -1) {
					Paragraph numEl = ListNumbering.getLevel(this.docContext, confNo, levEl);
					if (numEl != null && !numEl.isFlagBit2()) {
						prevPos = numEl.getTabStop();
					}
				}
			}
		}
		// Words before a position set its leader and alignment, and those stay in force for the
		// following positions. "left 36pt dotted right 72pt" gives 36 left with no leader and 72
		// right with dots. Unknown words set alignment −1.
		String[] values = ColorParser.split(attrVal);
		short ams[] = null;
		int alignVal = 0;
		float pos = 0f;
		for (String val : values) {
			if (val.endsWith("pt")) {
				pos = ColorParser.parseLength(val, pos);
				ams = SprmUtil.addTabStop(ams, pos, alignVal, styleVal);
				if (pos == prevPos) {
					prevPos = -1f;
				}
			} else if (parseLeaderCode(val) == -1) {
				alignVal = parseTabAlignment(val);
			} else {
				styleVal = parseLeaderCode(val);
			}
		}
		this.styleWriter.setTabs(attrs, ams);
		float[] attrV = new float[1];
		int available = 0;
		// Compares the new stops with those of the paragraph's style, walking both in ascending
		// order.
		int confNo = this.styleWriter.getStyleIndex(attrs);
		if (confNo > -1) {
			short ache[] = this.styleWriter.getData(confNo);
			if (ache != null) {
				AttributeSet2 cloneAs = new AttributeSet2(ache);
				short old[] = this.styleWriter.getTabs(cloneAs);
				int coutOld = StyleUtil.getAttrTripleCount(old);

				// inherited tab stops missing from the new list are collected to be cleared
				attrV = new float[coutOld + 1];
				// attrV has one spare place so the list tab position can be added as well.
				available = 0;
				float nextPos;
				int pos02 = 0;
				int coutNew = StyleUtil.getAttrTripleCount(ams);
				// An inherited stop is cleared when the walk meets a new stop beyond it first. The
				// remembered list position is slotted in before it in order, or dropped when it
				// equals it.
				for (int pos01 = 0; pos01 < coutOld; pos01++) {
					nextPos = StyleUtil.getFloatValue(old, pos01);
					for (; pos02 < coutNew; pos02++) {
						float data = StyleUtil.getFloatValue(ams, pos02);
						if (nextPos == data) {
							break;
						}
						if (nextPos < data) {
							if (prevPos > -1f) {
								if (prevPos < nextPos) {
									attrV[available++] = prevPos;
									prevPos = -1f;
								} else if (prevPos == nextPos) {
									prevPos = -1f;
								}
							}
							attrV[available++] = nextPos;
							break;
						}
					}
				}
			}
		}
		// A list position not matched above is cleared at the end.
		if (prevPos != -1f) {
			attrV[available++] = prevPos;
		}
		if (available > 0) {
			float[] sgmp = new float[available];
			for (int pos03 = 0; pos03 < available; pos03++) {
				sgmp[pos03] = attrV[pos03];
			}
			this.styleWriter.setClearedTabs(attrs, sgmp);
		}
	}

	/**
	 * Leader names give 0 to 4, so applyTabStops can tell leaders from alignment words.
	 */
	private int parseLeaderCode(String s) {
		if (s.equalsIgnoreCase("Blank"))
			return 0;
		if (s.equalsIgnoreCase("dotted"))
			return 1;
		if (s.equalsIgnoreCase("dashed"))
			return 2;
		if (s.equalsIgnoreCase("lined"))
			return 3;
		if (s.equalsIgnoreCase("middot"))
			return 4;
		return -1;
	}

	/**
	 * "List" counts as left alignment.
	 */
	private int parseTabAlignment(String s) {
		if (s.equalsIgnoreCase("left") || s.equalsIgnoreCase("List"))
			return 0;
		if (s.equalsIgnoreCase("center"))
			return 1;
		if (s.equalsIgnoreCase("right"))
			return 2;
		if (s.equalsIgnoreCase("Decimal"))
			return 3;
		if (s.equalsIgnoreCase("Bar"))
			return 4;
		return -1;
	}

	/**
	 * Character attributes as a non-root, non-guest set, so borders, background, text-fit and
	 * combine are read. applyListOverride uses this for list levels.
	 */
	protected void applyStyle(AttributeSet attributeset, AttributeSet2 attrs) {
		applyStyleWithFlag(attributeset, attrs, false);
	}

	protected void applyStyleWithFlag(AttributeSet ats, AttributeSet2 attrset, boolean hasMargin) {
		applyCharAttributes(ats, attrset, hasMargin, false, false);
	}

    /**
     * Applies character-level CSS properties to the given attribute set.
     * Handles fonts, size, color, vertical alignment, decoration, effects, highlighting, borders, etc.
     */
    protected void applyCharAttributes(AttributeSet htmlAttrs, AttributeSet2 docAttrs, boolean isRoot, boolean isGuest, boolean stripMarkers) {
        // isRoot skips borders and background, isGuest skips text-fit and combine and the
        // current-size base for percentages, and stripMarkers removes " !msorm" from values.
        String attrValue;


        // Any exception is logged and ends parsing of the remaining properties.
        try {

            // A highlight makes applyBackground ignore the background shorthand, while
            // background-color still applies.
            boolean hasHighlight=false;
            boolean isAdjust=false;

            //字体
            attrValue = (String) htmlAttrs.getAttribute("font");

            // Only the text before the first comma is used, and "/line-height" parts are dropped.
            // "bold 12pt/14pt serif" gives bold, 12 pt and font "Serif".
            if (ColorParser.hasText(attrValue)) {

                int vi = attrValue.indexOf(",");
                if (vi > 0) {
                    attrValue = attrValue.substring(0, vi);

                }

                String[] values = ColorParser.splitValues(attrValue);
                for (String v : values) {

                    vi=v.indexOf("/");
                    if (vi > 0)
                        v = v.substring(0, vi);

                    // Sizes are clamped to 1 to 1638.
                    if (v.endsWith("pt") || v.endsWith("px")) {
                        String size = v.substring(0, v.length() );
                        if (ColorParser.hasText(size)) {
                            float f = ColorParser.toPoints(ColorParser.parseLength(size));
                            if (f < 1.0f) {
                                f = 1.0f;
                            } else if (f > 1638.0f) {
                                f = 1638.0f;
                            }
                            styleWriter.setFontSize(docAttrs,f);

                        }

                    } else if ("bold".equalsIgnoreCase(v)) {
                        styleWriter.setBold(docAttrs,true);

                    } else {
                        // Every other token is taken as a font name, including keywords such as
                        // italic. CJK fonts also set the Asian font name.
                        String fname=capitalize(v);
                        if (FontFileParseKit.isCJKFont(fname)) {
                            styleWriter.setFlag58(docAttrs,true);
                            styleWriter.setFontName(docAttrs,fname);
                            styleWriter.setAsianFontName(docAttrs,fname);

                        } else {
                            styleWriter.setFlag58(docAttrs,false);
                            styleWriter.setFontName(docAttrs,fname);
                        }

                    }
                }

            }



            // mso提供的扩展属性
            //上标下标
            attrValue = (String) htmlAttrs.getAttribute("mso-text-raise");
            // This runs before font-size so that isSub is known there.
            boolean isSub=false;
            if (ColorParser.hasText(attrValue)) {
                if (stripMarkers)
                    attrValue = stripMarker(attrValue);
                // A positive percentage makes superscript (1), a negative one subscript (2). A
                // length is stored in hundredths under −292, so "3pt" gives 300.
                if (attrValue.endsWith("%")) {
                    int percent = NumberParser.parseInt(attrValue.substring(0, attrValue.length() - 1), 0);
                    if(percent>0)
                    {
                        styleWriter.setAttr297(docAttrs,1);
                        isSub=true;
                    }else if(percent<0)
                    {
                        styleWriter.setAttr297(docAttrs,2);
                        isSub=true;
                    }

                } else {
                    int keyoffset = -292;
                    float pt = ColorParser.parseLength(attrValue);
                    int halfpt = (int) (pt * 10000F / 100F);
                    SprmUtil.setAttribute(docAttrs, keyoffset, halfpt);

                }
            }

            attrValue = (String) htmlAttrs.getAttribute("font-size");
            if (ColorParser.hasText(attrValue)) {
                if (stripMarkers)
                    attrValue = stripMarker(attrValue);
                if (!attrValue.endsWith("rem")) {
                    float fsize;
                    // Percentages scale the current size when not a guest and the attributes
                    // already hold key −304, otherwise 12. As a guest, "150%" gives 18 before
                    // ColorParser.toPoints.
                    if (attrValue.endsWith("%")) {
                        String tempStr = attrValue.substring(0, attrValue.length() - 1);
                        if (!isGuest && SprmUtil.contains(docAttrs,-304)) {
                            float size = styleWriter.getFontSize(docAttrs) * NumberParser.parseInt(tempStr, 100) / 100F;
                            fsize = ColorParser.toPoints(size);
                        }  else {
                            fsize= ColorParser.toPoints(12 * NumberParser.parseInt(tempStr, 100) / 100F);

                        }

                    } else {

                        // Only the text before the first space is read, and unparseable values
                        // default to 10.
                        int i = attrValue.indexOf(" ");
                        if (i > 0)
                            attrValue = attrValue.substring(0, i);


                        fsize =ColorParser.toPoints(ColorParser.parseLength(attrValue, 10F));

                    }

                    // Raised or lowered text is enlarged by 44/29, so 7.25 becomes 11.
                    if(isSub)
                    {
                        fsize=fsize*44f/29f;
                    }



                    // The size is clamped to 1 to 1638 and set for both normal and complex-script
                    // text.
                    if (fsize < 1.0f) {
                        fsize = 1.0f;
                    } else if (fsize > 1638.0f) {
                        fsize = 1638.0f;
                    }

                    styleWriter.setFontSize(docAttrs, fsize);
                    styleWriter.setFontSizeCs(docAttrs, fsize);

                }
            }

            //表示非unicode范围内的字体尺寸
            attrValue = (String)htmlAttrs.getAttribute("mso-ansi-font-size");
            // Overrides only the normal size, with the same clamping.
            if(ColorParser.hasText(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);

                float pt= ColorParser.parseLength( attrValue,10);
                float f=ColorParser.toPoints(pt);
                if (f < 1.0f) {
                    f = 1.0f;
                } else if (f > 1638.0f) {
                    f = 1638.0f;
                }
                styleWriter.setFontSize(docAttrs, f);

            }

            // Overrides only the complex-script size.
            attrValue = (String)htmlAttrs.getAttribute("mso-bidi-font-size");
            if(ColorParser.hasText(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);

                float pt=ColorParser.parseLength(attrValue,10);

                float f=ColorParser.toPoints(pt);
                if (f < 1.0f) {
                    f = 1.0f;
                } else if (f > 1638.0f) {
                    f = 1638.0f;
                }

                styleWriter.setFontSizeCs(docAttrs, f);

            }


            //css-2.1提供的扩展属性
            attrValue = (String) htmlAttrs.getAttribute("font-family");
            // The first family before a comma, capitalized.
            if(ColorParser.hasText(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);

                int idx=attrValue.indexOf(",");
                if(idx>0)
                {
                    attrValue=attrValue.substring(0,idx);
                }

                String fname=capitalize(attrValue);
                int fvalueType=0;

                // CJK status is computed once per name. When fonts were declared, a matching
                // @font-face with a CJK charset decides first and the name test is the fallback.
                // The cached value depends on whether fontLookupEnabled was set when the name was
                // first seen.
                Boolean isCJKFont = (Boolean) attributeCache.get(fname);
               if(isCJKFont==null)
                {
                   if (fontLookupEnabled
                           ) {

                       FontFileInfo font = (FontFileInfo) fontObjects.get(fname);
                       if (font != null) {
                           isCJKFont = FontUtils.hasCJKCharset(font.getCharsetFlags());
                           if (!isCJKFont)
                               isCJKFont = FontFileParseKit.isCJKFont(fname);
                       } else {
                           isCJKFont=FontFileParseKit.isCJKFont(fname);
                       }

                   }else {
                       isCJKFont=FontFileParseKit.isCJKFont(fname);
                   }

                   attributeCache.put(fname, isCJKFont);
               }



                if (isCJKFont) {
                    styleWriter.setFlag58(docAttrs, true);
                    styleWriter.setFontName(docAttrs, fname);
                    styleWriter.setAsianFontName(docAttrs, fname);

                } else {
                    styleWriter.setFlag58(docAttrs, false);
                    styleWriter.setFontName(docAttrs, fname);
                }
                if(fontLookupEnabled&&!pageNames.contains(fname)) {
                    pageNames.addElement(fname);
                }

            }


            // The ASCII, East Asian and complex-script family properties each override one font
            // slot.
            attrValue = (String) htmlAttrs.getAttribute("mso-ascii-font-family");
            if(ColorParser.hasText(attrValue)){

                if(stripMarkers)attrValue = stripMarker(attrValue);

                String fname=capitalize(attrValue);
                styleWriter.setFontName(docAttrs, fname);
                if(fontLookupEnabled&&!pageNames.contains(fname)) {
                    pageNames.addElement(fname);
                }

            }

            attrValue = (String) htmlAttrs.getAttribute("mso-fareast-font-family");
            if(ColorParser.hasText(attrValue)){

                if(stripMarkers)attrValue = stripMarker(attrValue);

                String fname=capitalize(attrValue);
                styleWriter.setAsianFontName(docAttrs, fname);
                if(fontLookupEnabled&&!pageNames.contains(fname)) {
                    pageNames.addElement(fname);
                }
            }

            attrValue = (String) htmlAttrs.getAttribute("mso-bidi-font-family");
            if(ColorParser.hasText(attrValue)){

                if(stripMarkers)attrValue = stripMarker(attrValue);

                String fname=capitalize(attrValue);
                styleWriter.setComplexFontName(docAttrs, fname);

                if(fontLookupEnabled&&!pageNames.contains(fname)) {
                    pageNames.addElement(fname);
                }

            }




            //颜色
            attrValue = (String)htmlAttrs.getAttribute("mso-color-alt");
            // mso-color-alt wins over color.
            if(ColorParser.hasText(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                applyFontColor(attrValue, docAttrs);
            }else {

                attrValue = (String) htmlAttrs.getAttribute("color");
                if (ColorParser.hasText(attrValue)) {
                    if (stripMarkers)
                        attrValue = stripMarker(attrValue);
                    applyFontColor(attrValue, docAttrs);
                }
            }


            //是否可见
            attrValue = (String)htmlAttrs.getAttribute("display");
            // display:none hides the text. Without display, a non-guest root is explicitly made
            // visible. mso-hide below overrides both.
            if(ColorParser.hasText(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                if("none".equals(attrValue)){
                    styleWriter.setHidden(docAttrs,true);
                }

            }else if(!isGuest&&isRoot){
                styleWriter.setHidden(docAttrs,false);
            }


            //是否隐藏
            attrValue = (String) htmlAttrs.getAttribute("mso-hide");
            if(ColorParser.hasText(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                if("all".equals(attrValue)){
                    styleWriter.setHidden(docAttrs,true);
                }else {
                    styleWriter.setHidden(docAttrs,false);
                }
            }





            //小型大写字母
            attrValue = (String) htmlAttrs.getAttribute("font-variant");
            // font-variant and text-transform share one value: small-caps 1, uppercase 2. A
            // non-matching value resets it only when the other property's value is not in effect,
            // so text-transform:none keeps small caps.
            if(ColorParser.hasText(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                if(attrValue.equals("small-caps")){
                    styleWriter.setAttr295(docAttrs,1);
                }else {
                    if(styleWriter.getCapsStyle(docAttrs)!=2){
                        styleWriter.setAttr295(docAttrs,0);
                    }
                }
            }


            //大小写转换
            attrValue = (String) htmlAttrs.getAttribute("text-transform");
            if(ColorParser.hasText(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                if("uppercase".equals(attrValue)){
                    styleWriter.setAttr295(docAttrs,2);
                }else {
                    if(styleWriter.getCapsStyle(docAttrs)!=1){
                        styleWriter.setAttr295(docAttrs,0);
                    }
                }
            }
            //字符间距
            attrValue = (String) htmlAttrs.getAttribute("letter-spacing");
            // Stored in hundredths under −293: "0.5pt" gives 50.
            if(ColorParser.hasText(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                int keyoffset = -293;
                float pt = ColorParser.parseLength(attrValue);
                int twip = (int) (pt * 10000F / 100F);
                SprmUtil.setAttribute(docAttrs,keyoffset,twip);
            }





            //mso-highlight
            attrValue=(String)htmlAttrs.getAttribute("mso-highlight");
            if(ColorParser.hasText(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                Color c=ColorParser.parseColor(attrValue);
                styleWriter.setHighlight(docAttrs,c);
                hasHighlight=true;

            }



            //mso-font-width
            attrValue=(String)htmlAttrs.getAttribute("mso-font-width");
            // Percentages become a scale factor: 90% gives 0.9.
            if(ColorParser.hasText(attrValue))
            {
                if(stripMarkers)attrValue = stripMarker(attrValue);
                if(attrValue.endsWith("%"))
                {
                    int percent= NumberParser.parseInt(attrValue.substring(0,attrValue.length()-1),100);
                    styleWriter.setFontScale(docAttrs,(float)percent/100f);

                }

            }



            //mso-ansi-language
            attrValue=(String)htmlAttrs.getAttribute("mso-ansi-language");
            // Language tags are converted by localeToLcid; unknown tags are skipped.
            if (ColorParser.hasText(attrValue)) {
                int lcid=localeToLcid(attrValue);
                if(lcid>-1)
                    styleWriter.setAsciiLanguage(docAttrs,lcid);
            }

            attrValue=(String)htmlAttrs.getAttribute("mso-fareast-language");
            if (ColorParser.hasText(attrValue)) {
                int lcid=localeToLcid(attrValue);
                if(lcid>-1)
                   styleWriter.setEastAsiaLanguage(docAttrs,lcid);
            }

            attrValue=(String)htmlAttrs.getAttribute("mso-bidi-language");
            if (ColorParser.hasText(attrValue)) {
                int lcid=localeToLcid(attrValue);
                if(lcid>-1)
                    styleWriter.setBidiLanguage(docAttrs,lcid);
            }


            // Nonzero kerning below 1, negatives included, is raised to 1 and values above 1638
            // are capped. 0 is kept as off.
            attrValue = (String) htmlAttrs.getAttribute("mso-font-kerning");
            if(ColorParser.hasText(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                float pt= ColorParser.parseLength(attrValue);
                if ( pt < 1F && pt != 0.0F)
                    pt = 1.0f;
                else if (pt > 1638.0f)
                    pt = 1638.0f;

                styleWriter.setKerning(docAttrs,pt);

            }


            // text-effect


            attrValue = (String) htmlAttrs.getAttribute("text-effect");
            // The whole value is compared with none, emboss, engrave and outline. Each writes its
            // own code under −296 and ends the loop; none clears the three flags when −296 is
            // already present.
            if(ColorParser.hasText(attrValue)){
                if(stripMarkers)
                    attrValue = stripMarker(attrValue);

                for (String attr : ColorParser.splitValues(attrValue)) {
                    if("none".equals(attrValue)) {

                        if(SprmUtil.hasSprm(docAttrs,-296,docContext)){
                            styleWriter.setEmboss(docAttrs,false); //凸版印刷
                            styleWriter.setEngrave(docAttrs,false); //刻版印刷
                            styleWriter.setOutline(docAttrs,false); //轮廓文字

                        }else{
                            SprmUtil.setAttribute(docAttrs,-296,0);

                        }

                        break;
                    }
                    if("emboss".equals(attrValue)) {//凸版印刷
                        SprmUtil.setAttribute(docAttrs,-296,244);
                        break;

                    }

                    if("engrave".equals(attrValue)) {//刻版印刷
                        SprmUtil.setAttribute(docAttrs,-296,248);
                        break;

                    }

                    if("outline".equals(attrValue)) {//轮廓文字
                        SprmUtil.setAttribute(docAttrs,-296,226);
                        break;

                    }

                }
            }

            //text-shadow css3
            attrValue = (String) htmlAttrs.getAttribute("text-shadow");
            // auto turns the shadow on and any other value turns it off, through setShadow when
            // −296 exists or by writing a code otherwise.
            if(ColorParser.hasText(attrValue)){
                if(stripMarkers)
                    attrValue = stripMarker(attrValue);
                if("auto".equals(attrValue)) {

                    if(SprmUtil.hasSprm(docAttrs,-296,docContext)){
                        styleWriter.setShadow(docAttrs,true); //阴影文字

                    }else{
                        SprmUtil.setAttribute(docAttrs,-296,209);

                    }
                }
                else{
                    if(SprmUtil.hasSprm(docAttrs,-296,docContext)){
                        styleWriter.setShadow(docAttrs,false); //阴影文字

                    }else{
                        SprmUtil.setAttribute(docAttrs,-296,16);

                    }

                }
            }


            //layout-grid-mode
            attrValue = (String) htmlAttrs.getAttribute("layout-grid-mode");
            // At character level, "line" stops snapping to the grid and "both" turns it on.
            if(ColorParser.hasText(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                String[] values=ColorParser.splitValues(attrValue);
                for(String ss:values)
                {
                    if("line".equals(ss))
                    {
                        styleWriter.setSnapToGrid(docAttrs,false);
                        break;
                    }
                    if("both".equals(ss))
                    {
                        styleWriter.setSnapToGrid(docAttrs,true);
                        break;
                    }
                }

            }

             //font-emphasize
            attrValue = (String) htmlAttrs.getAttribute("font-emphasize");
            // Any dot style or accent turns emphasis marks on; other values turn them off.
            if(ColorParser.hasText(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                if(attrValue.startsWith("dot")||attrValue.endsWith("dot")||"accent".equals(attrValue)) {
                    styleWriter.setAttr279(docAttrs, 1);

                }else {

                    styleWriter.setAttr279(docAttrs, 0);
                }

            }








            //加粗
            attrValue = (String) htmlAttrs.getAttribute("font-weight");
            // "700" makes the text bold but leaves attr284 false, because applyBold accepts only
            // "bold". The mso-ansi and mso-bidi forms below each set just one of the two.
            if(ColorParser.hasText(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                applyBoldWeight(attrValue,docAttrs);
                applyBold(attrValue,docAttrs);
            }


            attrValue = (String) htmlAttrs.getAttribute("mso-ansi-font-weight");
            if(ColorParser.hasText(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                applyBoldWeight(attrValue,docAttrs);

            }

            attrValue = (String) htmlAttrs.getAttribute("mso-bidi-font-weight");
            if(ColorParser.hasText(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                applyBold(attrValue,docAttrs);
            }

              //斜体
            attrValue = (String) htmlAttrs.getAttribute("font-style");
            // font-style sets italic and attr283 together, and the mso-ansi and mso-bidi forms set
            // one each.
            if(ColorParser.hasText(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                applyItalic(attrValue,docAttrs);
                applyItalicSlant(attrValue,docAttrs);
            }


            attrValue = (String)htmlAttrs.getAttribute("mso-ansi-font-style");
            if(ColorParser.hasText(attrValue)){

                if(stripMarkers)attrValue = stripMarker(attrValue);
                applyItalic(attrValue,docAttrs);
            }

            attrValue = (String)htmlAttrs.getAttribute("mso-bidi-font-style");
            if(ColorParser.hasText(attrValue)){

                if(stripMarkers)attrValue = stripMarker(attrValue);
                applyItalicSlant(attrValue,docAttrs);
            }

            //线划线
            attrValue=(String)htmlAttrs.getAttribute("text-decoration");
            // "none" clears underline and strike-through and stops. Otherwise underline sets code
            // 2 and line-through sets attr298 1.
            if(ColorParser.hasText(attrValue))
            {
                if(stripMarkers)attrValue = stripMarker(attrValue);
                String[] values=ColorParser.splitValues(attrValue);
                for(String ss:values)
                {

                    if("none".equals(ss))
                    {
                        styleWriter.setUnderline(docAttrs,0);
                        styleWriter.setAttr298(docAttrs,0);
                        break;
                    }
                    if("underline".equals(ss))
                    {
                        styleWriter.setUnderline(docAttrs,2);
                    }else if("line-through".equals(ss))
                    {
                        styleWriter.setAttr298(docAttrs,1);
                    }
                }
            }

            //删除线
            attrValue = (String)htmlAttrs.getAttribute("text-line-through");

            // text-line-through overrides the strike: double gives 2, any other value 0.
            if(ColorParser.hasText(attrValue)){
                if(stripMarkers)attrValue = stripMarker(attrValue);
                if("double".equals(attrValue))
                {
                    styleWriter.setAttr298(docAttrs,2);
                }else {
                    styleWriter.setAttr298(docAttrs,0);

                }
            }


            //下划线
            attrValue=(String)htmlAttrs.getAttribute("text-underline");
            // A token found in OfficeConstants.underlineStyles sets the underline code to its
            // position. Other tokens are underline colors, and windowtext means automatic.
            if(ColorParser.hasText(attrValue))
            {
                if(stripMarkers)attrValue = stripMarker(attrValue);
                String[] values=ColorParser.splitValues(attrValue);
                for(String ss:values)
                {
                    boolean isfound=false;
                    for(int i=0,len=OfficeConstants.underlineStyles.length;i<len;i++)
                    {
                        if(OfficeConstants.underlineStyles[i].equals(ss))
                        {
                            isfound=true;
                            styleWriter.setUnderline(docAttrs, i);
                            break;
                        }
                    }

                   if(!isfound)
                   {
                       if( "windowtext".equals(ss))
                       {
                           styleWriter.setUnderlineColor(docAttrs, null);

                       }else {
                           Color c = ColorParser.parseColor(ss);
                           if (c != null)
                              styleWriter.setUnderlineColor(docAttrs, c);

                       }
                   }
                }
            }

            // The first of super (1), sub (2) or baseline (0) wins and overrides the raise kind,
            // but the size scaling from mso-text-raise stays.
            attrValue = (String) htmlAttrs.getAttribute("vertical-align");
            if (ColorParser.hasText(attrValue)) {
                if(stripMarkers)attrValue = stripMarker(attrValue);
                String[] attrs = ColorParser.splitValues(attrValue);
                for (String a : attrs) {
                    if ("super".equals(a)) {

                        styleWriter.setAttr297(docAttrs,1);
                        break;

                    } else if ("sub".equals(a)) {

                        styleWriter.setAttr297(docAttrs,2);
                        break;

                    } else if ("baseline".equals(a)) {

                      styleWriter.setAttr297(docAttrs,0);

                        break;

                    }
                }
            }

            // 非根节点才处理边框和背景色
            if(!isRoot) {


                // isCell is true here, so the shading goes to the cell shading array.
                applyBackground(htmlAttrs, docAttrs,true,hasHighlight,stripMarkers);

                isAdjust=false;

                // The border scratch fields are reset, because parseBorder only fills fields that
                // are still empty.
                borderStyleIndex = -1;
                borderColor = null;
                borderWidth = -1f;


                // A shadow flag is added to the current secondary array and isAdjust is set, which
                // also halves border widths in parseBorder.
                attrValue= (String) htmlAttrs.getAttribute("mso-border-shadow");
                if (ColorParser.hasText(attrValue)) {
                    if(stripMarkers)attrValue = stripMarker(attrValue);

                    if ("yes".equalsIgnoreCase(attrValue)
                            ) {

                        short[] bds = styleWriter.getSecondaryArray(docAttrs);

                        isAdjust=true;
                        short[] nbds=styleWriter.withShadow(bds,true);

                        styleWriter.setSecondaryArray(docAttrs,nbds);



                    }
                }

                // Only the first present of mso-border-alt, mso-border-top-alt, border-top and
                // border is used. Its style, width and color go into the secondary array, and a
                // mirrored style into the tertiary array when mirrorType differs.
                attrValue = (String) htmlAttrs.getAttribute("mso-border-alt");
                if (ColorParser.hasText(attrValue)) {
                    if(stripMarkers)attrValue = stripMarker(attrValue);
                    parseBorder(attrValue, htmlAttrs, isAdjust, 0, false);

                    short[] bds = null;

                    bds = styleWriter.setValue205(borderStyleIndex, bds);

                    bds = styleWriter.setPercent203(borderWidth, bds);

                    bds = styleWriter.setColor204(borderColor, bds);

                    styleWriter.setSecondaryArray(docAttrs, bds);

                    int tbstyle = ChartStyle.mirrorType(1, borderStyleIndex);
                    if (tbstyle != borderStyleIndex) {

                        bds = (short[]) bds.clone();

                        styleWriter.setValue205(tbstyle, bds);

                        styleWriter.setTertiaryArray(docAttrs, bds);

                    }
                } else {

                    attrValue = (String) htmlAttrs.getAttribute("mso-border-top-alt");
                    if (ColorParser.hasText(attrValue)) {
                        if(stripMarkers)attrValue = stripMarker(attrValue);
                        parseBorder(attrValue, htmlAttrs, isAdjust, 0, false);

                        short[] bds = null;

                        bds =styleWriter.setValue205(borderStyleIndex, bds);

                        bds = styleWriter.setPercent203(borderWidth, bds);

                        bds = styleWriter.setColor204(borderColor, bds);

                        styleWriter.setSecondaryArray(docAttrs, bds);

                        // For the top forms, the mirrored array is written only when a shadow was
                        // requested.
                        if (isAdjust) {

                            int tbstyle = ChartStyle.mirrorType(1, borderStyleIndex);
                            if (tbstyle != borderStyleIndex) {

                                bds = (short[]) bds.clone();

                                bds =styleWriter.setValue205(tbstyle, bds);

                                styleWriter.setTertiaryArray(docAttrs, bds);

                            }

                        }

                    } else {
                        attrValue = (String) htmlAttrs.getAttribute("border-top");
                        if (ColorParser.hasText(attrValue)) {

                            if(stripMarkers)attrValue = stripMarker(attrValue);
                            parseBorder(attrValue, htmlAttrs, isAdjust, 0, false);
                            short[] bds = null;

                            bds =styleWriter.setValue205(borderStyleIndex, bds);

                            bds = styleWriter.setPercent203(borderWidth, bds);

                            bds = styleWriter.setColor204(borderColor, bds);

                            styleWriter.setSecondaryArray(docAttrs, bds);

                            if (isAdjust) {

                                int tbstyle = ChartStyle.mirrorType(1, borderStyleIndex);
                                if (tbstyle != borderStyleIndex) {

                                    bds = (short[])bds.clone();

                                    bds = styleWriter.setValue205(tbstyle,bds);

                                    styleWriter.setTertiaryArray(docAttrs, bds);

                                }

                            }


                        } else {
                            attrValue = (String) htmlAttrs.getAttribute("border");
                            if (ColorParser.hasText(attrValue)) {
                                if(stripMarkers)attrValue = stripMarker(attrValue);
                                parseBorder(attrValue, htmlAttrs, isAdjust, 0, false);

                                short[] bds = null;

                                bds =styleWriter.setValue205(borderStyleIndex, bds);

                                bds = styleWriter.setPercent203(borderWidth, bds);

                                bds = styleWriter.setColor204(borderColor, bds);

                                styleWriter.setSecondaryArray(docAttrs, bds);

                                int tbstyle = ChartStyle.mirrorType(1, borderStyleIndex);
                                if (tbstyle != borderStyleIndex) {

                                    bds = (short[])bds.clone();

                                    styleWriter.setValue205(tbstyle,bds);

                                    styleWriter.setTertiaryArray(docAttrs, bds);

                                }


                            }
                        }
                    }

                }


                // Guest sets, such as styles, skip text-fit and text-combine.
                if (!isGuest) {
                  //适应文字宽度
                    attrValue = (String) htmlAttrs.getAttribute("mso-text-fit-id");
                    if (ColorParser.hasText(attrValue)) {
                        if(stripMarkers)attrValue = stripMarker(attrValue);

                        int id = NumberParser.parseInt(attrValue, 0);
                        if (id != 0) {
                            attrValue = (String) htmlAttrs.getAttribute("text-fit");
                            if (ColorParser.hasText(attrValue)) {
                                if(stripMarkers)attrValue = stripMarker(attrValue);
                                float pt = ColorParser.parseLength(attrValue, 0);
                                // text-fit needs a nonzero id and a positive width in twips
                                // (points × 20): 36 pt gives 720.
                                int twip=(int)(pt*20F);
                                if(twip>0) {
                                    styleWriter.setTextFitId(docAttrs,id);
                                   styleWriter.setTextFitWidth(docAttrs,(short)twip);
                                }


                            }
                        }
                    }

                    //text-combine
                    attrValue = (String) htmlAttrs.getAttribute("text-combine");
                    // text-combine:lines with a nonzero combine id gives combine mode 2. Brackets
                    // come from mso-text-combine-brackets, or 0 when absent.
                    if (ColorParser.hasText(attrValue)) {
                        if(stripMarkers)attrValue = stripMarker(attrValue);

                        if ("lines".equalsIgnoreCase(attrValue)) {
                            attrValue = (String) htmlAttrs.getAttribute("mso-text-combine-id");
                            if (ColorParser.hasText(attrValue)) {
                                if(stripMarkers)attrValue = stripMarker(attrValue);
                                int id = NumberParser.parseInt(attrValue, 0);
                                if ( id != 0) {

                                    styleWriter.setCombineMode(docAttrs,2);
                                    styleWriter.setCombineId(docAttrs,id);


                                    attrValue = (String) htmlAttrs.getAttribute("mso-text-combine-brackets");
                                    if (ColorParser.hasText(attrValue)) {
                                        if(stripMarkers)attrValue = stripMarker(attrValue);
                                        styleWriter.setCombineBrackets(docAttrs,DocUtil.parseBrackets(attrValue));
                                    }else{
                                        styleWriter.setCombineBrackets(docAttrs,0);
                                    }


                                }
                            }
                        }
                    }

                }

            }


        } catch (Exception ex) {
            ObjectLayouter.logException(ex);

        }



    }

    private void applyFontColor(String color, AttributeSet2 attrs) {
        // CSS 里面，windowtext 代表的是自动，就是文档主窗口默认的颜色
        if("windowtext".equals(color)) {
            // A null color is stored, the same value used for automatic color.
            styleWriter.setColor(attrs, null);
        } else {
            // If parseColor returns null, the color is set to null, as for windowtext.
            Color cc = ColorParser.parseColor(color);
            styleWriter.setColor(attrs, cc);
        }
    }

    /**
     * bold, bolder and 600 to 900 turn bold on. Everything else, including normal, 500 and
     * lighter, turns it off.
     */
    private void applyBoldWeight(String fontWeight, AttributeSet2 attrs) {
        if(fontWeight.equals("bold") || fontWeight.equals("bolder") || fontWeight.equals("600")
                || fontWeight.equals("700") || fontWeight.equals("800") || fontWeight.equals("900")) {
            styleWriter.setBold(attrs, true);
        } else {
            styleWriter.setBold(attrs, false);
        }
    }

    /**
     * Only "italic" counts; oblique turns italic off.
     */
    private void applyItalic(String fontStyle, AttributeSet2 attrs) {
        if (fontStyle.equals("italic")) {
            styleWriter.setItalic(attrs, true);
        } else {
            styleWriter.setItalic(attrs, false);
        }
    }

    /**
     * Only the exact keyword "bold" sets attr284, so numeric weights leave it false.
     */
    private void applyBold(String fontStyle, AttributeSet2 attrs) {
        if (fontStyle.equals("bold")) {// CSS 中的粗体
            styleWriter.setAttr284(attrs, true);
        } else {
            styleWriter.setAttr284(attrs, false);
        }
    }

    /**
     * Complex-script counterpart of applyItalic, stored in attr283.
     */
    private void applyItalicSlant(String fontStyle, AttributeSet2 attrs) {
        if (fontStyle.equals("italic")) {
            styleWriter.setAttr283(attrs, true);
        } else {
            styleWriter.setAttr283(attrs, false);
        }
    }

    /**
     * Fills a section's page attributes from its CSS rule. mode is the section number used for
     * headers and footers, and any exception is logged, keeping what was already set.
     */
    protected void applyPageAttributes(final AttributeSet cssAttr, AttributeSet2 attr, int mode) {
        try {
            NumberingStyle numberStyle = null;
            // Page borders are read first, into their own table on attr.
            applyPageBorders(cssAttr, attr);
            // size holds the page dimensions and flags the margins and orientation. Both start
            // null and are created by the first setter.
            short[] size = null, flags = null;
            /*初始页面宽度,可被下方的纸型中的size值覆盖*/
            float _pageWidth = 10 * 72 + 30;
            // The page width defaults to 750 points unless size gives one. It is used only to
            // compute equal column widths.
            float _leftMargin = 0, _rightMargin = 0, _gutterMargin = 0;

            String style = (String) cssAttr.getAttribute("size");
            if(ColorParser.hasText(style)) {
                String values[] = ColorParser.splitValues(style);
                // Only a width and height both above 36 points are accepted.
                if(values != null && values.length == 2 && ColorParser.parseLength(values[0], 0) > 36
                        && ColorParser.parseLength(values[1], 0) > 36) {
                    _pageWidth = ColorParser.parseLength(values[0], 0); // style中值按照：宽度+高度的格式排列
                    size = styleWriter.setPageWidth(size, _pageWidth);
                    size = styleWriter.setPageHeight(size, ColorParser.parseLength(values[1], 0));
                }
            }

            // landscape gives orientation 0 and any other value 1.
            style = (String) cssAttr.getAttribute("mso-page-orientation");
            if(ColorParser.hasText(style)) {
                if("landscape".equalsIgnoreCase(style)) {
                    flags = styleWriter.setOrientation(flags, 0);
                } else {
                    flags = styleWriter.setOrientation(flags, 1);
                }
            }

            // A single paper-source value serves both the first page and the others.
            style = (String) cssAttr.getAttribute("mso-paper-source");
            if(ColorParser.hasText(style)) {
                String values[] = ColorParser.splitValues(style);
                if(values != null) {
                    if(values.length == 2) {
                        styleWriter.setFirstPageTray(attr, NumberParser.parseInt(values[0], 0));
                        styleWriter.setOtherPagesTray(attr, NumberParser.parseInt(values[1], 0));
                    } else if(values.length == 1) {
                        styleWriter.setFirstPageTray(attr, NumberParser.parseInt(values[0], 0));
                        styleWriter.setOtherPagesTray(attr, NumberParser.parseInt(values[0], 0));
                    }
                }
            }

            // The margin shorthand is read only with four values (top, right, bottom, left);
            // margin-top and the other sides override it.
            style = (String) cssAttr.getAttribute("margin");
            if(ColorParser.hasText(style)) {
                String values[] = ColorParser.splitValues(style);
                if(values != null && values.length == 4) {
                    flags = styleWriter.setTopMargin(flags, ColorParser.parseLength(values[0], 0));
                    _rightMargin = ColorParser.parseLength(values[1], 0);
                    flags = styleWriter.setRightMargin(flags, _rightMargin);
                    flags = styleWriter.setPercent46(flags, ColorParser.parseLength(values[2], 0));
                    _leftMargin = ColorParser.parseLength(values[3], 0);
                    flags = styleWriter.setLeftMargin(flags, _leftMargin);
                }
            }

            style = (String) cssAttr.getAttribute("margin-top");
            if(ColorParser.hasText(style)) {
                flags = styleWriter.setTopMargin(flags, ColorParser.parseLength(style, 0));
            }

            style = (String) cssAttr.getAttribute("margin-right");
            if(ColorParser.hasText(style)) {
                _rightMargin = ColorParser.parseLength(style, 0);
                flags = styleWriter.setRightMargin(flags, _rightMargin);
            }

            style = (String) cssAttr.getAttribute("margin-bottom");
            if(ColorParser.hasText(style)) {
                flags = styleWriter.setPercent46(flags, ColorParser.parseLength(style, 0));
            }

            style = (String) cssAttr.getAttribute("margin-left");
            if(ColorParser.hasText(style)) {
                _leftMargin = ColorParser.parseLength(style, 0);
                flags = styleWriter.setLeftMargin(flags, _leftMargin);
            }

            // Unparseable header and footer distances fall back to 35.4.
            style = (String)cssAttr.getAttribute("mso-header-margin");
            if(ColorParser.hasText(style)) {
                flags = styleWriter.setHeaderDistance(flags, ColorParser.parseLength(style, 35.4f));
            }

            style = (String)cssAttr.getAttribute("mso-footer-margin");
            if(ColorParser.hasText(style)) {
                flags = styleWriter.setFooterDistance(flags, ColorParser.parseLength(style, 35.4f));
            }

            style = (String)cssAttr.getAttribute("mso-gutter-margin");
            if(ColorParser.hasText(style)) {
                _gutterMargin = ColorParser.parseLength(style, 0);
                flags = styleWriter.setGutter(flags, _gutterMargin);
            }

            // Section start 2 doubles the height when orientation is 1 and the width otherwise;
            // starts 3 and 4 double the width. The paper id is then looked up from the final size.
            int sectionType = styleWriter.getSectionStart(sectionAttributes);
            if(sectionType == 2) {
                if(styleWriter.getOrientation(flags) == 1) {
                    size = styleWriter.setPageHeight(size, styleWriter.getPageHeight(size) * 2);
                } else {
                    size = styleWriter.setPageWidth(size, styleWriter.getPageWidth(size) * 2);
                }
            }
            if(sectionType == 4 || sectionType == 3) {
                size = styleWriter.setPageWidth(size, styleWriter.getPageWidth(size) * 2);
            }
            /*根据纸张尺寸重新设置纸型*/
            size = styleWriter.setValue31(size, PageSetup.findPaperIdBySize(styleWriter.getPageWidth(size), styleWriter.getPageHeight(size)));
            styleWriter.setOutlinePattern(attr, size);
            styleWriter.setDashPattern(attr, flags);

            style = (String)cssAttr.getAttribute("mso-vertical-page-align");
            if(ColorParser.hasText(style)) {
                int valign = 0;
                if("justified".equalsIgnoreCase(style)) {
                    valign = 3;
                } else if("middle".equalsIgnoreCase(style)) {
                    valign = 1;
                } else if("bottom".equalsIgnoreCase(style)) {
                    valign = 2;
                }
                styleWriter.setVerticalAlignment(attr, valign);
            }

            // mso-columns 和 mso-column-separator 放在一起处理
            style = (String) cssAttr.getAttribute("mso-columns");//mso-columns:2 3.0cm 0.5inch
            // Column count first, then an equal-width flag, then lengths. A count of at least 2
            // and three or more values are needed.
            if(ColorParser.hasText(style)) {
                String values[] = ColorParser.splitValues(style);//values[]中是width和space值
                int columns = NumberParser.parseInt(values[0], 1);// 栏数
                if(columns > 1 && values.length > 2) {
                    styleWriter.setColumnCount(attr, columns);
                    String _values[] = ColorParser.splitValues(style);//values[]中是width和space值
                    // Every token is parsed as a length in order. The count and flag tokens take
                    // places 0 and 1, so widths and spaces start at place 2.
                    float[] _cs = new float[columns * 2 + 1];

                    for (int _i = 0; _i < _values.length; _i++) {
                        if (_i < _cs.length) {
                            _cs[_i] = ColorParser.parseLength(_values[_i], 0);
                        }
                    }

                    float[] widths = new float[columns];
                    float[] spaces = new float[columns];
                    boolean equ = true, lines = false;// equ：equalwidth lines：Separator line
                    // Unequal columns: "2 no 200pt 20pt 250pt" gives widths 200 and 250 with space
                    // 20.
                    if(values[1].indexOf("no") >= 0) {
                        for (int i = 1; i < columns + 1; i++) {
                            widths[i - 1] = _cs[i * 2];
                            if (i < columns) {
                                spaces[i - 1] = (_cs[i * 2 + 1]);
                            }
                        }
                        equ = false;
                    } else {
                        // Equal columns: the third value is the space, and the width is computed
                        // from page width, margins, gutter and spacing.
                        spaces[0] = _cs[2];
                        widths[0] = SprmUtil.computeColumnWidth(columns, _pageWidth, _leftMargin, _rightMargin, _gutterMargin, currentLevel, spaces);
                    }
                    style = (String)cssAttr.getAttribute("mso-column-separator");
                    if(ColorParser.hasText(style)) {
                        lines = true;
                    }
                    DocUtil.applyColumns(styleWriter, columns, widths, spaces, equ, lines, attr);
                }
            }

            // A title page also hides the page number on the first page.
            style = (String)cssAttr.getAttribute("mso-title-page");
            if(ColorParser.hasText(style) && style.startsWith("yes")) {
                styleWriter.setTitlePage(attr, true);
                numberStyle = DocUtil.obtainNumberingStyle(numberStyle);
                numberStyle.setShowOnFirstPage(false);
            }

            setHeaderFooter(cssAttr, mode);
            style = (String)cssAttr.getAttribute("mso-forms-protection");
            if(ColorParser.hasText(style) && "no".equalsIgnoreCase(style)) {
                styleWriter.setFormsProtection(attr, false);
                formsUnprotected = true;
            }

            // A count outside 1 to 100 falls back to 1; either way line numbering is switched on.
            style = (String)cssAttr.getAttribute("mso-line-numbers-count-by");
            if(ColorParser.hasText(style)) {
                int count = NumberParser.parseInt(style, 1);
                if(count >= 1 && count <= 100) {
                    styleWriter.setLineNumberCountBy(attr, count);
                } else {
                    styleWriter.setLineNumberCountBy(attr, 1);
                }
                styleWriter.setLineNumbering(attr, true);
            }

            style = (String)cssAttr.getAttribute("mso-line-numbers-start");
            if(ColorParser.hasText(style)) {
                int start = NumberParser.parseInt(style, 1);
                if(start >= 1 && start <= 0x7fff) {
                    styleWriter.setLineNumberStart(attr, start);
                } else {
                    styleWriter.setLineNumberStart(attr, 1);
                }
            }

            // The distance is clamped to 0 to 1584, and defaults to 0 when absent.
            style = (String)cssAttr.getAttribute("mso-line-numbers-distance");
            if(ColorParser.hasText(style)) {
                float distance = ColorParser.parseNumber(style, 0);
                if(distance < 0) {
                    distance = 0;
                } else if(distance > 1584) {
                    distance = 1584;
                }
                styleWriter.setLineNumberDistance(attr, distance);
            } else {
                styleWriter.setLineNumberDistance(attr, 0);
            }

            // continuous gives 2 and new-section 1. Other present values change nothing, and an
            // absent value gives 0.
            style = (String)cssAttr.getAttribute("mso-line-numbers-restart");
            if(ColorParser.hasText(style)) {
                if(style.startsWith("continuous")) { // continuous
                    styleWriter.setLineNumberRestart(attr, 2);
                } else if(style.startsWith("new-section")) { // new-section
                    styleWriter.setLineNumberRestart(attr, 1);
                }
            } else { // new-page
                styleWriter.setLineNumberRestart(attr, 0);
            }

            // Grid pitches start from defaultFontSize: lines and characters at that size, and the
            // line pitch at 1.36 times it. Pitches are clamped to 0.05 to 1584.
            style = (String) cssAttr.getAttribute("layout-grid");
            if (ColorParser.hasText(style)) {
                short[] table = null;
                float lines = defaultFontSize;// 行数
                float chars = lines;// 字数
                float pitch = lines * 1.36f;// 线间距，默认为行数的1.36倍

                String[] sets = ColorParser.splitValues(style);
                int length = 0;
                if (sets != null) {
                    length = sets.length;
                }
                // Three values: type 3 with the line pitch from the second value and the character
                // pitch from the third.
                if (length == 3) {
                    pitch = ColorParser.parseLength(sets[1], pitch);
                    if (pitch > 1584) {
                        pitch = 1584;
                    } else if (pitch <= 0) {
                        pitch = 0.05f;
                    }
                    chars = ColorParser.parseLength(sets[2], chars);
                    if (chars > 1584) {
                        chars = 1584;
                    } else if (chars <= 0) {
                        chars = 0.05f;
                    }
                    table = styleWriter.setValue36(table, 3);

                } else if (length == 2) {
                    // Two values: type 2. The second value is added to the base character size; 0
                    // keeps the base.
                    pitch = ColorParser.parseLength(sets[0], pitch);
                    if (pitch > 1584) {
                        pitch = 1584;
                    } else if (pitch <= 0) {
                        pitch = 0.05f;
                    }
                    float value = ColorParser.parseLength(sets[1], 0);
                    if (value == 0) {
                        chars = lines;
                    } else {
                        chars = (value + lines);
                    }
                    if (chars > 1584) {
                        chars = 1584;
                    } else if (chars <= 0) {
                        chars = 0.05f;
                    }
                    table = styleWriter.setValue36(table, 2);

                } else {
                    // One value: type 1 with only the line pitch, defaulting to 15.6.
                    pitch = ColorParser.parseLength(sets[0], 15.6f);
                    if (pitch > 1584) {
                        pitch = 1584;
                    } else if (pitch <= 0) {
                        pitch = 0.05f;
                    }
                    table = styleWriter.setValue36(table, 1);
                }
                table = styleWriter.setGridLinePitch(table, pitch);
                table = styleWriter.setGridCharPitch(table, chars);
                styleWriter.setShadowList(attr, table);

            } else {
                // Without layout-grid, grid type 0 is written with the default pitches: a base of
                // 10.5 gives a line pitch of 14.28.
                float lines = defaultFontSize;// 行数
                float chars = lines;// 字数
                float pitch = lines * 1.36f;// 线间距，默认为行数的1.36倍

                short[] table = styleWriter.setValue36(null, 0);
                table = styleWriter.setGridLinePitch(table, pitch);
                table = styleWriter.setGridCharPitch(table, chars);
                styleWriter.setShadowList(attr, table);
            }

            //<*****************************************以下为页码处理
            style = (String)cssAttr.getAttribute("mso-page-numbers");
            // Format names pick a NUMBER_FORMATS entry, with a leading space. Any other token is a
            // start number: "3 roman-lower" starts at 3 with format 2, no longer continuing the
            // previous section.
            if(ColorParser.hasText(style)) {
                numberStyle = DocUtil.obtainNumberingStyle(numberStyle);
                String[] colon = ColorParser.splitValues(style);
                if (colon != null && colon.length > 0) {
                    for (int i = 0, count = colon.length; i < count; i++) {
                        if (colon[i] != null) {
                            int result = getListNumberFormat(colon[i]);
                            if (result != -1) {// 自动编号
                                if (result >= 0 && result < DocumentConstants.NUMBER_FORMATS.length) {
                                    numberStyle.setNumberFormat(" " + DocumentConstants.NUMBER_FORMATS[result]);
                                }
                            } else {
                                int start = (int)ColorParser.parseNumber(colon[i], 0);
                                numberStyle.setContinuePrevious(false);
                                numberStyle.setStartNumber(start);
                            }
                        }
                    }
                }
            }

            // period 1, colon 2, em-dash 3, en-dash 4, others 0.
            style = (String)cssAttr.getAttribute("mso-page-numbers-chapter-separator");
            if(ColorParser.hasText(style)) {
                int type = 0;
                if("period".equalsIgnoreCase(style)) { // 句号
                    type = 1;
                } else if("colon".equalsIgnoreCase(style)) { // 冒号
                    type = 2;
                } else if("em-dash".equalsIgnoreCase(style)) { // 破折号
                    type = 3;
                } else if("en-dash".equalsIgnoreCase(style)) { // en分隔符
                    type = 4;
                }
                numberStyle = DocUtil.obtainNumberingStyle(numberStyle);
                numberStyle.setChapterSeparator(type);
            }

            style = (String)cssAttr.getAttribute("mso-page-numbers-chapter-style");
            if(ColorParser.hasText(style)) {
                // The last character is read as a digit: "heading-2" gives chapter level index 1.
                // Digits outside 1 to 9, or non-digits, give 0.
                byte xifenlei = (byte)(style.charAt(style.length() - 1) - '0');
                numberStyle = DocUtil.obtainNumberingStyle(numberStyle);
                numberStyle.setChapterStyleLevel(xifenlei < 1 || xifenlei > 9 ? 0 : xifenlei - 1);
                numberStyle.setIncludeChapter(true);
            }
            //****************************************************以上为页码处理>

            if (numberStyle != null) {
                // Written only when some page-number property or a title page created a numbering
                // style.
                styleWriter.setPageNumbering(attr, numberStyle);
            }

            style = (String) cssAttr.getAttribute("layout-flow"); // 页面排版样式
            if (ColorParser.hasText(style)) {
                if (style.equalsIgnoreCase("vertical-ideographic")) { // 竖排
                    styleWriter.setWritingMode(attr, 1);
                } else if (style.equalsIgnoreCase("horizontal-ideographic")) {
                    styleWriter.setWritingMode(attr, 4);
                } else if (style.equalsIgnoreCase("vertical")) {
                    styleWriter.setWritingMode(attr, 7);
                }
            }

            // A rotation of 90 or −90 overrides the layout-flow writing mode.
            style = (String) cssAttr.getAttribute("mso-rotate");
            if (ColorParser.hasText(style)) {
                int i = NumberParser.parseInt(style, 0);
                if (i == 90) {
                    styleWriter.setWritingMode(attr, 2);
                } else if (i == -90) {
                    styleWriter.setWritingMode(attr, 3);
                }
            }

            style = (String) cssAttr.getAttribute("mso-gutter-direction"); // 装订线位置
            if (ColorParser.hasText(style)) {
                if ("rtl".equalsIgnoreCase(style)) {
                    styleWriter.setValue42(attr, 2);
                }
            }

        } catch(Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Builds one page border side. Art codes 64 to 227 replace the parsed line style. The scratch
     * fields are reset afterwards for the next side.
     */
    private short[] buildBorder(String style, final AttributeSet cssAttr, boolean shadow, int mode) {
        short[] table = null;
        boolean art = (mode >= 64) && (mode <= 227);
        parseBorder(style, cssAttr, shadow, 0, art);
        table = styleWriter.setValue205(borderStyleIndex, table);
        table = styleWriter.setColor204(borderColor, table);
        table = styleWriter.setPercent203(borderWidth, table);
        if(art) { // 页边框的装饰标志
            table = styleWriter.setValue205(mode, table);
        }
        borderStyleIndex = -1;
        borderColor = null;
        borderWidth = -1;
        return table;
    }

    /**
     * 应用指定的页边框属性到属性集。
     * @param cssAttr 含页边框属性的属性集。
     * @param attr    属性集。
     */
    private void applyPageBorders(final AttributeSet cssAttr, AttributeSet2 attr) {
        // The existing border table collects shadow, padding and display options and is written
        // back at the end.
        short[] table = styleWriter.getPageBorders(attr);

        /* 边框阴影，应用于所有边框 */
        boolean shadow = false;
        String style = (String)cssAttr.getAttribute("mso-border-shadow");
        if(ColorParser.hasText(style)) {
            table = styleWriter.setBorderShadow(table, true);
            shadow = true;
        }

        // Art borders are indexes into OfficeConstants.clipartNames plus 64. A common art value
        // applies to all four sides, otherwise each side reads its own.
        int pict = 0, pict1 = 0, pict2 = 0, pict3 = 0;
        borderStyleIndex = -1;
        borderColor = null;
        borderWidth = -1;
        style = (String)cssAttr.getAttribute("mso-page-border-art"); /* 页边框 */
        if(ColorParser.hasText(style)) {// 同边框
            int index = NameUtils.indexOf(OfficeConstants.clipartNames, style);
            if(index >= 0) {
                pict = pict1 = pict2 = pict3 = index + 64;
            }
        } else {
            style = (String)cssAttr.getAttribute("mso-page-border-top-art"); /* 页边框top */
            if(ColorParser.hasText(style)) {// 同边框
                int index = NameUtils.indexOf(OfficeConstants.clipartNames, style);
                if(index >= 0) {
                    pict = index + 64;
                }
            }

            style = (String)cssAttr.getAttribute("mso-page-border-left-art"); /* 页边框Left */
            if(ColorParser.hasText(style)) {// 同边框
                int index = NameUtils.indexOf(OfficeConstants.clipartNames, style);
                if(index >= 0) {
                    pict1 = index + 64;
                }
            }

            style = (String)cssAttr.getAttribute("mso-page-border-bottom-art"); /* 页边框Bottom */
            if(ColorParser.hasText(style)) {// 同边框
                int index = NameUtils.indexOf(OfficeConstants.clipartNames, style);
                if(index >= 0) {
                    pict2 = index + 64;
                }
            }

            style = (String)cssAttr.getAttribute("mso-page-border-right-art"); /* 页边框Right */
            if(ColorParser.hasText(style)) {// 同边框
                int index = NameUtils.indexOf(OfficeConstants.clipartNames, style);
                if(index >= 0) {
                    pict3 = index + 64;
                }
            }
        }

        // mso-border-alt sets all four sides. With a shadow and a mirrorable style, bottom and
        // right get the mirrored style. "none" leaves the sides unset.
        style = (String)cssAttr.getAttribute("mso-border-alt"); /* 边框和填充 */
        if(ColorParser.hasText(style)) {
            if(!"none".equals(style)) {
                short[] brc = null;
                boolean art = pict >= 64 && pict <= 227; // 艺术型页边框
                parseBorder(style, cssAttr, shadow, 0, art);
                if(art) {
                    brc = styleWriter.setValue205(pict, brc);
                } else {
                    brc = styleWriter.setValue205(borderStyleIndex, brc);
                }
                brc = styleWriter.setColor204(borderColor, brc);
                brc = styleWriter.setPercent203(borderWidth, brc);

                styleWriter.setTopBorder(attr, brc);
                styleWriter.setLeftBorder(attr, brc);
                int index = ChartStyle.mirrorType(1, borderStyleIndex);
                if(shadow && borderStyleIndex != index) {
                    short[] shadow_brc = brc.clone();
                    shadow_brc = styleWriter.setValue205(index, shadow_brc);
                    styleWriter.setBottomBorder(attr, shadow_brc);
                    styleWriter.setRightBorder(attr, shadow_brc);
                } else {
                    styleWriter.setBottomBorder(attr, brc);
                    styleWriter.setRightBorder(attr, brc);
                }
            } /* else 表示没有任何边框 */
        } else {
            // Without mso-border-alt, border sets all four sides alike, with the top art code
            // replacing the style.
            style = (String)cssAttr.getAttribute("border");
            if(ColorParser.hasText(style) && !"none".equals(style)) {
                short[] brc = null;
                boolean art = pict >= 64 && pict <= 227; // 艺术型页边框
                parseBorder(style, cssAttr, shadow, 0, art);
                brc = styleWriter.setValue205(borderStyleIndex, brc);
                brc = styleWriter.setColor204(borderColor, brc);
                brc = styleWriter.setPercent203(borderWidth, brc);
                if(art) {
                    brc = styleWriter.setValue205(pict, brc);
                }
                styleWriter.setTopBorder(attr, brc);
                styleWriter.setLeftBorder(attr, brc);
                styleWriter.setBottomBorder(attr, brc);
                styleWriter.setRightBorder(attr, brc);
            } /* else 表示没有任何边框 */
        }

        // Side properties then override: the mso-*-alt form first, the CSS side property
        // otherwise, each with that side's art code.
        short[] brc = null;
        style = (String)cssAttr.getAttribute("mso-border-top-alt");
        if(ColorParser.hasText(style)) {
            brc = buildBorder(style, cssAttr, shadow, pict);
            styleWriter.setTopBorder(attr, brc);
        } else {
            style = (String)cssAttr.getAttribute("border-top");
            if(ColorParser.hasText(style)) {
                brc = buildBorder(style, cssAttr, shadow, pict);
                styleWriter.setTopBorder(attr, brc);
            }
        }

        style = (String)cssAttr.getAttribute("mso-border-left-alt");
        if(ColorParser.hasText(style)) {
            brc = buildBorder(style, cssAttr, shadow, pict1);
            styleWriter.setLeftBorder(attr, brc);
        } else {
            style = (String)cssAttr.getAttribute("border-left");
            if(ColorParser.hasText(style)) {
                brc = buildBorder(style, cssAttr, shadow, pict1);
                styleWriter.setLeftBorder(attr, brc);
            }
        }

        style = (String)cssAttr.getAttribute("mso-border-bottom-alt");
        if(ColorParser.hasText(style)) {
            brc = buildBorder(style, cssAttr, shadow, pict2);
            styleWriter.setBottomBorder(attr, brc);
        } else {
            style = (String)cssAttr.getAttribute("border-bottom");
            if(ColorParser.hasText(style)) {
                brc = buildBorder(style, cssAttr, shadow, pict2);
                styleWriter.setBottomBorder(attr, brc);
            }
        }

        style = (String)cssAttr.getAttribute("mso-border-right-alt");
        if(ColorParser.hasText(style)) {
            brc = buildBorder(style, cssAttr, shadow, pict3);
            styleWriter.setRightBorder(attr, brc);
        } else {
            style = (String)cssAttr.getAttribute("border-right");
            if(ColorParser.hasText(style)) {
                brc = buildBorder(style, cssAttr, shadow, pict3);
                styleWriter.setRightBorder(attr, brc);
            }
        }

        // Padding values are applied as top, right, bottom, left.
        style = (String)cssAttr.getAttribute("padding");
        if(ColorParser.hasText(style)) {
            float values[] = ColorParser.parseBoxValues(style);
            table = styleWriter.setTopDistance(table, values[0]);
            table = styleWriter.setRightDistance(table, values[1]);
            table = styleWriter.setBottomDistance(table, values[2]);
            table = styleWriter.setLeftDistance(table, values[3]);
        }

        style = (String)cssAttr.getAttribute("mso-page-border-display"); //mso-page-border-display:first-page
        if(ColorParser.hasText(style)) {
            if(style.equalsIgnoreCase("first-page")) {
                table = styleWriter.setFirstPageOnly(table, true);
            } else if(style.equalsIgnoreCase("all-pages-except-first")) {
                table = styleWriter.setExceptFirstPage(table, true);
            }
        }

        // Only "text" changes the offset base, to 0.
        style = (String)cssAttr.getAttribute("mso-page-border-offset-from");
        if("text".equalsIgnoreCase(style)) {
            table = styleWriter.setOffsetFrom(table, 0);
        }

        /*边框后面*/
        style = (String)cssAttr.getAttribute("mso-page-border-z-order");
        if("in-back".equalsIgnoreCase(style)) {
            table = styleWriter.setInFront(table, false);
        }

        styleWriter.setPageBorders(attr, table);
    }

	// Maps a CSS class or tag name to a built-in style index; 4094 when the name is not known.
	protected int getStyleIndex(String name) {
		// Matching ignores case. The indexes match builtinName, so a recognized class gets the
		// built-in display name in readStyle.
		if ("MsoNormal".equalsIgnoreCase(name)) {
			return 0;
		} else if ("h1".equalsIgnoreCase(name)) {
			return 1;
		} else if ("h2".equalsIgnoreCase(name)) {
			return 2;
		} else if ("h3".equalsIgnoreCase(name)) {
			return 3;
		} else if ("h4".equalsIgnoreCase(name)) {
			return 4;
		} else if ("h5".equalsIgnoreCase(name)) {
			return 5;
		} else if ("h6".equalsIgnoreCase(name)) {
			return 6;
		} else if ("MsoHeading7".equalsIgnoreCase(name)) {
			return 7;
		} else if ("MsoHeading8".equalsIgnoreCase(name)) {
			return 8;
		} else if ("MsoHeading9".equalsIgnoreCase(name)) {
			return 9;
		} else if ("MsoIndex1".equalsIgnoreCase(name)) {
			return 10;
		} else if ("MsoIndex2".equalsIgnoreCase(name)) {
			return 11;
		} else if ("MsoIndex3".equalsIgnoreCase(name)) {
			return 12;
		} else if ("MsoIndex4".equalsIgnoreCase(name)) {
			return 13;
		} else if ("MsoIndex5".equalsIgnoreCase(name)) {
			return 14;
		} else if ("MsoIndex6".equalsIgnoreCase(name)) {
			return 15;
		} else if ("MsoIndex7".equalsIgnoreCase(name)) {
			return 16;
		} else if ("MsoIndex8".equalsIgnoreCase(name)) {
			return 17;
		} else if ("MsoIndex9".equalsIgnoreCase(name)) {
			return 18;
		} else if ("MsoToc1".equalsIgnoreCase(name)) {
			return 19;
		} else if ("MsoToc2".equalsIgnoreCase(name)) {
			return 20;
		} else if ("MsoToc3".equalsIgnoreCase(name)) {
			return 21;
		} else if ("MsoToc4".equalsIgnoreCase(name)) {
			return 22;
		} else if ("MsoToc5".equalsIgnoreCase(name)) {
			return 23;
		} else if ("MsoToc6".equalsIgnoreCase(name)) {
			return 24;
		} else if ("MsoToc7".equalsIgnoreCase(name)) {
			return 25;
		} else if ("MsoToc8".equalsIgnoreCase(name)) {
			return 26;
		} else if ("MsoToc9".equalsIgnoreCase(name)) {
			return 27;
		} else if ("MsoNormalIndent".equalsIgnoreCase(name)) {
			return 28;
		} else if ("MsoFootnoteText".equalsIgnoreCase(name)) {
			return 29;
		} else if ("MsoCommentText".equalsIgnoreCase(name)) {
			return 30;
		} else if ("MsoHeader".equalsIgnoreCase(name)) {
			return 31;
		} else if ("MsoFooter".equalsIgnoreCase(name)) {
			return 32;
		} else if ("MsoIndexHeading".equalsIgnoreCase(name)) {
			return 33;
		} else if ("MsoCaption".equalsIgnoreCase(name)) {
			return 34;
		} else if ("MsoTof".equalsIgnoreCase(name)) {
			return 35;
		} else if ("MsoEnvelopeAddress".equalsIgnoreCase(name)) {
			return 36;
		} else if ("MsoEnvelopeReturn".equalsIgnoreCase(name)) {
			return 37;
		} else if ("MsoFootnoteReference".equalsIgnoreCase(name)) {
			return 38;
		} else if ("MsoCommentReference".equalsIgnoreCase(name)) {
			return 39;
		} else if ("MsoLineNumber".equalsIgnoreCase(name)) {
			return 40;
		} else if ("MsoPageNumber".equalsIgnoreCase(name)) {
			return 41;
		} else if ("MsoEndnoteReference".equalsIgnoreCase(name)) {
			return 42;
		} else if ("MsoEndnoteText".equalsIgnoreCase(name)) {
			return 43;
		} else if ("MsoToa".equalsIgnoreCase(name)) {
			return 44;
		} else if ("MsoMacroText".equalsIgnoreCase(name)) {
			return 45;
		} else if ("MsoToaHeading".equalsIgnoreCase(name)) {
			return 46;
		} else if ("MsoList".equalsIgnoreCase(name)) {
			return 47;
		} else if ("MsoListBullet".equalsIgnoreCase(name)) {
			return 48;
		} else if ("MsoListNumber".equalsIgnoreCase(name)) {
			return 49;
		} else if ("MsoList2".equalsIgnoreCase(name)) {
			return 50;
		} else if ("MsoList3".equalsIgnoreCase(name)) {
			return 51;
		} else if ("MsoList4".equalsIgnoreCase(name)) {
			return 52;
		} else if ("MsoList5".equalsIgnoreCase(name)) {
			return 53;
		} else if ("MsoListBullet2".equalsIgnoreCase(name)) {
			return 54;
		} else if ("MsoListBullet3".equalsIgnoreCase(name)) {
			return 55;
		} else if ("MsoListBullet4".equalsIgnoreCase(name)) {
			return 56;
		} else if ("MsoListBullet5".equalsIgnoreCase(name)) {
			return 57;
		} else if ("MsoListNumber2".equalsIgnoreCase(name)) {
			return 58;
		} else if ("MsoListNumber3".equalsIgnoreCase(name)) {
			return 59;
		} else if ("MsoListNumber4".equalsIgnoreCase(name)) {
			return 60;
		} else if ("MsoListNumber5".equalsIgnoreCase(name)) {
			return 61;
		} else if ("MsoTitle".equalsIgnoreCase(name)) {
			return 62;
		} else if ("MsoClosing".equalsIgnoreCase(name)) {
			return 63;
		} else if ("MsoSignature".equalsIgnoreCase(name)) {
			return 64;
		} else if ("MsoBodyText".equalsIgnoreCase(name)) {
			return 66;
		} else if ("MsoBodyTextIndent".equalsIgnoreCase(name)) {
			return 67;
		} else if ("MsoListContinue".equalsIgnoreCase(name)) {
			return 68;
		} else if ("MsoListContinue2".equalsIgnoreCase(name)) {
			return 69;
		} else if ("MsoListContinue3".equalsIgnoreCase(name)) {
			return 70;
		} else if ("MsoListContinue4".equalsIgnoreCase(name)) {
			return 71;
		} else if ("MsoListContinue5".equalsIgnoreCase(name)) {
			return 72;
		} else if ("MsoMessageHeader".equalsIgnoreCase(name)) {
			return 73;
		} else if ("MsoSubtitle".equalsIgnoreCase(name)) {
			return 74;
		} else if ("MsoSalutation".equalsIgnoreCase(name)) {
			return 75;
		} else if ("MsoDate".equalsIgnoreCase(name)) {
			return 76;
		} else if ("MsoBodyTextFirstIndent".equalsIgnoreCase(name)) {
			return 77;
		} else if ("MsoBodyTextFirstIndent2".equalsIgnoreCase(name)) {
			return 78;
		} else if ("MsoNoteHeading".equalsIgnoreCase(name)) {
			return 79;
		} else if ("MsoBodyText2".equalsIgnoreCase(name)) {
			return 80;
		} else if ("MsoBodyText3".equalsIgnoreCase(name)) {
			return 81;
		} else if ("MsoBodyTextIndent2".equalsIgnoreCase(name)) {
			return 82;
		} else if ("MsoBodyTextIndent3".equalsIgnoreCase(name)) {
			return 83;
		} else if ("MsoBlockText".equalsIgnoreCase(name)) {
			return 84;
		} else if ("MsoHyperlink".equalsIgnoreCase(name)) {
			return 85;
		} else if ("MsoHyperlinkFollowed".equalsIgnoreCase(name)) {
			return 86;
		} else if ("strong".equalsIgnoreCase(name)) {
			return 87;
		} else if ("em".equalsIgnoreCase(name)) {
			return 88;
		} else if ("MsoDocumentMap".equalsIgnoreCase(name)) {
			return 89;
		} else if ("MsoPlainText".equalsIgnoreCase(name)) {
			return 90;
		} else if ("MsoAutoSig".equalsIgnoreCase(name)) {
			return 91;
		} else if ("p".equalsIgnoreCase(name)) {
			return 94;
		} else if ("acronym".equalsIgnoreCase(name)) {
			return 95;
		} else if ("address".equalsIgnoreCase(name)) {
			return 96;
		} else if ("cite".equalsIgnoreCase(name)) {
			return 97;
		} else if ("code".equalsIgnoreCase(name)) {
			return 98;
		} else if ("dfn".equalsIgnoreCase(name)) {
			return 99;
		} else if ("kbd".equalsIgnoreCase(name)) {
			return 100;
		} else if ("pre".equalsIgnoreCase(name)) {
			return 101;
		} else if ("samp".equalsIgnoreCase(name)) {
			return 102;
		} else if ("tt".equalsIgnoreCase(name)) {
			return 103;
		} else if ("var".equalsIgnoreCase(name)) {
			return 104;
		} else if ("MsoCommentSubject".equalsIgnoreCase(name)) {
			return 106;
		} else if ("MsoAcetate".equalsIgnoreCase(name)) {
			return 153;
		} else if ("MsoPlaceholderText".equalsIgnoreCase(name)) {
			return 156;
		} else if ("MsoNoSpacing".equalsIgnoreCase(name)) {
			return 157;
		} else if ("MsoListParagraph".equalsIgnoreCase(name)) {
			return 159;
		} else if ("MsoQuote".equalsIgnoreCase(name)) {
			return 180;
		} else if ("MsoIntenseQuote".equalsIgnoreCase(name)) {
			return 181;
		} else if ("MsoSubtleEmphasis".equalsIgnoreCase(name)) {
			return 260;
		} else if ("MsoIntenseEmphasis".equalsIgnoreCase(name)) {
			return 261;
		} else if ("MsoSubtleReference".equalsIgnoreCase(name)) {
			return 262;
		} else if ("MsoIntenseReference".equalsIgnoreCase(name)) {
			return 263;
		} else if ("MsoBookTitle".equalsIgnoreCase(name)) {
			return 264;
		} else if ("MsoBibliography".equalsIgnoreCase(name)) {
			return 265;
		} else if ("MsoTocHeading".equalsIgnoreCase(name)) {
			return 266;
		} else {
			return 4094;
		}
	}

	// Maps a list number format name to its index; -1 when the name is not known.
	private int getListNumberFormat(String listNumFormat) {
		// Used for page number formats. Callers index DocumentConstants.NUMBER_FORMATS with the
		// result after a bounds check.
		int listNumFormatIndex = -1;
		if ("arabic".equals(listNumFormat)) {
			listNumFormatIndex = 0;
		} else if ("roman-upper".equals(listNumFormat)) {
			listNumFormatIndex = 1;
		} else if ("roman-lower".equals(listNumFormat)) {
			listNumFormatIndex = 2;
		} else if ("alpha-upper".equals(listNumFormat)) {
			listNumFormatIndex = 3;
		} else if ("alpha-lower".equals(listNumFormat)) {
			listNumFormatIndex = 4;
		} else if ("decimal-full-width".equals(listNumFormat)) {
			listNumFormatIndex = 5;
		} else if ("ideograph-traditional".equals(listNumFormat)) {
			listNumFormatIndex = 6;
		} else if ("ideograph-zodiak".equals(listNumFormat)) {
			listNumFormatIndex = 7;
		} else if ("chinese-legal-simplified".equals(listNumFormat)
				|| "ideograph-legal-traditional".equals(listNumFormat)) {
			listNumFormatIndex = 8;
		} else if ("chinese-counting-thousand".equals(listNumFormat)
				|| "taiwanese-counting-thousand".equals(listNumFormat)) {
			listNumFormatIndex = 9;
		} else if ("num-in-dash".equals(listNumFormat)) {
			listNumFormatIndex = 10;
		} else if ("japanese-counting".equals(listNumFormat)) {
			listNumFormatIndex = 11;
		} else if ("japanese-legal".equals(listNumFormat)) {
			listNumFormatIndex = 12;
		} else if ("decimal-enclosed-circle".equals(listNumFormat)) {
			listNumFormatIndex = 13;
		} else if ("chinese-counting".equals(listNumFormat)) {
			listNumFormatIndex = 14;
		}
		return listNumFormatIndex;
	}

	// Maps a list number style name to its index; 0 when the name is not known.
	private int getListNumberStyle(String listNumStyle) {
		// Unknown names give 0, the same as arabic. readFootnoteSettings and list level kinds both
		// use this mapping; "bullet" gives 23, the kind also used for picture bullets.
		int listNumStyleIndex = 0;
		if ("arabic".equals(listNumStyle)) {
			listNumStyleIndex = 0;
		} else if ("roman-upper".equals(listNumStyle)) {
			listNumStyleIndex = 1;
		} else if ("roman-lower".equals(listNumStyle)) {
			listNumStyleIndex = 2;
		} else if ("alpha-upper".equals(listNumStyle)) {
			listNumStyleIndex = 3;
		} else if ("alpha-lower".equals(listNumStyle)) {
			listNumStyleIndex = 4;
		} else if ("ordinal".equals(listNumStyle)) {
			listNumStyleIndex = 5;
		} else if ("cardinal-text".equals(listNumStyle)) {
			listNumStyleIndex = 6;
		} else if ("ordinal-text".equals(listNumStyle)) {
			listNumStyleIndex = 7;
		} else if ("chicago".equals(listNumStyle)) {
			listNumStyleIndex = 9;
		} else if ("ideograph-digital".equals(listNumStyle)) {
			listNumStyleIndex = 10;
		} else if ("japanese-counting".equals(listNumStyle)) {
			listNumStyleIndex = 11;
		} else if ("aiueo".equals(listNumStyle)) {
			listNumStyleIndex = 12;
		} else if ("iroha".equals(listNumStyle)) {
			listNumStyleIndex = 13;
		} else if ("decimal-full-width".equals(listNumStyle)) {
			listNumStyleIndex = 14;
		} else if ("japanese-legal".equals(listNumStyle)) {
			listNumStyleIndex = 16;
		} else if ("aiueo-full-width".equals(listNumStyle)) {
			listNumStyleIndex = 20;
		} else if ("iroha-full-width".equals(listNumStyle)) {
			listNumStyleIndex = 21;
		} else if ("arabic-leading-zero".equals(listNumStyle)) {
			listNumStyleIndex = 22;
		} else if ("decimal-enclosed-circle-chinese".equals(listNumStyle)) {
			listNumStyleIndex = 28;
		} else if ("ideograph-enclosed-circle".equals(listNumStyle)) {
			listNumStyleIndex = 29;
		} else if ("ideograph-traditional".equals(listNumStyle)) {
			listNumStyleIndex = 30;
		} else if ("ideograph-zodiak".equals(listNumStyle)) {
			listNumStyleIndex = 31;
		} else if ("ideograph-zodiak-traditional".equals(listNumStyle)) {
			listNumStyleIndex = 32;
		} else if ("ideograph-legal-traditional".equals(listNumStyle)) {
			listNumStyleIndex = 34;
		} else if ("taiwanese-counting-thousand".equals(listNumStyle)) {
			listNumStyleIndex = 35;
		} else if ("chinese-counting".equals(listNumStyle)) {
			listNumStyleIndex = 37;
		} else if ("chinese-legal-simplified".equals(listNumStyle)) {
			listNumStyleIndex = 38;
		} else if ("chinese-counting-thousand".equals(listNumStyle)) {
			listNumStyleIndex = 39;
		} else if ("bullet".equals(listNumStyle)) {
			listNumStyleIndex = 23;
		} else if ("decimal-enclosed-paren".equalsIgnoreCase(listNumStyle)) {
			listNumStyleIndex = 27;
		} else if ("decimal-enclosed-circle".equals(listNumStyle)) {
			listNumStyleIndex = 18;
		}

		return listNumStyleIndex;
	}

	// Maps a language tag to its Windows locale id, or -1 when the tag is not known.
	private int localeToLcid(String locale) {
		// Matching ignores case. Callers apply the id only when it is not −1.
		int tag = -1;
		if ("EN-US".equalsIgnoreCase(locale)) {
			tag = 1033;
		} else if ("ZH-CN".equalsIgnoreCase(locale)) {
			tag = 2052;
		} else if ("ZH-TW".equalsIgnoreCase(locale)) {
			tag = 1028;
		} else if ("JA".equalsIgnoreCase(locale)) {
			tag = 1041;
		} else if ("ZH-MO".equalsIgnoreCase(locale)) {
			tag = 5124;
		} else if ("ZH-HK".equalsIgnoreCase(locale)) {
			tag = 3076;
		} else if ("ZH-SG".equalsIgnoreCase(locale)) {
			tag = 4100;
		} else if ("EN-IE".equalsIgnoreCase(locale)) {
			tag = 6153;
		} else if ("EN-AU".equalsIgnoreCase(locale)) {
			tag = 3081;
		} else if ("EN-BZ".equalsIgnoreCase(locale)) {
			tag = 10249;
		} else if ("EN-PH".equalsIgnoreCase(locale)) {
			tag = 13321;
		} else if ("EN-CARRIBEAN".equalsIgnoreCase(locale)) {
			tag = 9225;
		} else if ("EN-CA".equalsIgnoreCase(locale)) {
			tag = 4105;
		} else if ("EN-ZW".equalsIgnoreCase(locale)) {
			tag = 12297;
		} else if ("EN-ZA".equalsIgnoreCase(locale)) {
			tag = 7177;
		} else if ("EN-TT".equalsIgnoreCase(locale)) {
			tag = 11273;
		} else if ("EN-NZ".equalsIgnoreCase(locale)) {
			tag = 5129;
		} else if ("EN-JM".equalsIgnoreCase(locale)) {
			tag = 8201;
		} else if ("EN-GB".equalsIgnoreCase(locale)) {
			tag = 2057;
		} else if ("SQ".equalsIgnoreCase(locale)) {
			tag = 1052;
		} else if ("AR-DZ".equalsIgnoreCase(locale)) {
			tag = 5121;
		} else if ("AR-AE".equalsIgnoreCase(locale)) {
			tag = 14337;
		} else if ("AR-OM".equalsIgnoreCase(locale)) {
			tag = 8193;
		} else if ("AR-EG".equalsIgnoreCase(locale)) {
			tag = 3073;
		} else if ("AR-BH".equalsIgnoreCase(locale)) {
			tag = 15361;
		} else if ("AR-QA".equalsIgnoreCase(locale)) {
			tag = 16385;
		} else if ("AR-KW".equalsIgnoreCase(locale)) {
			tag = 13313;
		} else if ("AR-LB".equalsIgnoreCase(locale)) {
			tag = 12289;
		} else if ("AR-LY".equalsIgnoreCase(locale)) {
			tag = 4097;
		} else if ("AR-MA".equalsIgnoreCase(locale)) {
			tag = 6145;
		} else if ("AR-SA".equalsIgnoreCase(locale)) {
			tag = 1025;
		} else if ("AR-TN".equalsIgnoreCase(locale)) {
			tag = 7169;
		} else if ("AR-SY".equalsIgnoreCase(locale)) {
			tag = 10241;
		} else if ("AR-YE".equalsIgnoreCase(locale)) {
			tag = 9217;
		} else if ("AR-IQ".equalsIgnoreCase(locale)) {
			tag = 2049;
		} else if ("AR-JO".equalsIgnoreCase(locale)) {
			tag = 11265;
		} else if ("AS".equalsIgnoreCase(locale)) {
			tag = 1101;
		} else if ("AZ-LATIN".equalsIgnoreCase(locale)) {
			tag = 1068;
		} else if ("AZ-CYR".equalsIgnoreCase(locale)) {
			tag = 2092;
		} else if ("ET".equalsIgnoreCase(locale)) {
			tag = 1061;
		} else if ("OR".equalsIgnoreCase(locale)) {
			tag = 1096;
		} else if ("EU".equalsIgnoreCase(locale)) {
			tag = 1069;
		} else if ("BE".equalsIgnoreCase(locale)) {
			tag = 1059;
		} else if ("XH".equalsIgnoreCase(locale)) {
			tag = 1076;
		} else if ("BG".equalsIgnoreCase(locale)) {
			tag = 1026;
		} else if ("IS".equalsIgnoreCase(locale)) {
			tag = 1039;
		} else if ("PL".equalsIgnoreCase(locale)) {
			tag = 1045;
		} else if ("FA".equalsIgnoreCase(locale)) {
			tag = 1065;
		} else if ("BO".equalsIgnoreCase(locale)) {
			tag = 1105;
		} else if ("KO".equalsIgnoreCase(locale)) {
			tag = 1042;
		} else if ("TN".equalsIgnoreCase(locale)) {
			tag = 1074;
		} else if ("TS".equalsIgnoreCase(locale)) {
			tag = 1073;
		} else if ("TT".equalsIgnoreCase(locale)) {
			tag = 1092;
		} else if ("DA".equalsIgnoreCase(locale)) {
			tag = 1030;
		} else if ("DE-AT".equalsIgnoreCase(locale)) {
			tag = 3079;
		} else if ("DE".equalsIgnoreCase(locale)) {
			tag = 1031;
		} else if ("DE-LI".equalsIgnoreCase(locale)) {
			tag = 5127;
		} else if ("DE-LU".equalsIgnoreCase(locale)) {
			tag = 4103;
		} else if ("DE-CH".equalsIgnoreCase(locale)) {
			tag = 2055;
		} else if ("RU".equalsIgnoreCase(locale)) {
			tag = 1049;
		} else if ("RU-MO".equalsIgnoreCase(locale)) {
			tag = 2073;
		} else if ("FO".equalsIgnoreCase(locale)) {
			tag = 1080;
		} else if ("FR".equalsIgnoreCase(locale)) {
			tag = 1036;
		} else if ("FR-BE".equalsIgnoreCase(locale)) {
			tag = 2060;
		} else if ("FR-CA".equalsIgnoreCase(locale)) {
			tag = 3084;
		} else if ("FR-CM".equalsIgnoreCase(locale)) {
			tag = 11276;
		} else if ("FR-CI".equalsIgnoreCase(locale)) {
			tag = 12300;
		} else if ("FR-RE".equalsIgnoreCase(locale)) {
			tag = 8204;
		} else if ("FR-LU".equalsIgnoreCase(locale)) {
			tag = 5132;
		} else if ("FR-ML".equalsIgnoreCase(locale)) {
			tag = 13324;
		} else if ("FR-MC".equalsIgnoreCase(locale)) {
			tag = 6156;
		} else if ("FR-CH".equalsIgnoreCase(locale)) {
			tag = 4108;
		} else if ("FR-SN".equalsIgnoreCase(locale)) {
			tag = 10252;
		} else if ("FR-WINDIES".equalsIgnoreCase(locale)) {
			tag = 7180;
		} else if ("FR-CD".equalsIgnoreCase(locale)) {
			tag = 9228;
		} else if ("SA".equalsIgnoreCase(locale)) {
			tag = 1103;
		} else if ("FI".equalsIgnoreCase(locale)) {
			tag = 1035;
		} else if ("FY".equalsIgnoreCase(locale)) {
			tag = 1122;
		} else if ("GA".equalsIgnoreCase(locale)) {
			tag = 2108;
		} else if ("GD".equalsIgnoreCase(locale)) {
			tag = 1084;
		} else if ("KHM".equalsIgnoreCase(locale)) {
			tag = 1107;
		} else if ("GEO\\/KAT".equalsIgnoreCase(locale)) {
			tag = 1079;
		} else if ("KOK".equalsIgnoreCase(locale)) {
			tag = 1111;
		} else if ("GU".equalsIgnoreCase(locale)) {
			tag = 1095;
		} else if ("KZ".equalsIgnoreCase(locale)) {
			tag = 1087;
		} else if ("NL".equalsIgnoreCase(locale)) {
			tag = 1043;
		} else if ("NL-BE".equalsIgnoreCase(locale)) {
			tag = 2067;
		} else if ("KY".equalsIgnoreCase(locale)) {
			tag = 1088;
		} else if ("GL".equalsIgnoreCase(locale)) {
			tag = 1110;
		} else if ("CA".equalsIgnoreCase(locale)) {
			tag = 1027;
		} else if ("CS".equalsIgnoreCase(locale)) {
			tag = 1029;
		} else if ("KN".equalsIgnoreCase(locale)) {
			tag = 1099;
		} else if ("HR".equalsIgnoreCase(locale)) {
			tag = 1050;
		} else if ("KS".equalsIgnoreCase(locale)) {
			tag = 1120;
		} else if ("LV".equalsIgnoreCase(locale)) {
			tag = 1062;
		} else if ("LAO".equalsIgnoreCase(locale)) {
			tag = 1108;
		} else if ("RM".equalsIgnoreCase(locale)) {
			tag = 1047;
		} else if ("LT".equalsIgnoreCase(locale)) {
			tag = 1063;
		} else if ("RO".equalsIgnoreCase(locale)) {
			tag = 1048;
		} else if ("RO-MO".equalsIgnoreCase(locale)) {
			tag = 2072;
		} else if ("MT".equalsIgnoreCase(locale)) {
			tag = 1082;
		} else if ("MR".equalsIgnoreCase(locale)) {
			tag = 1102;
		} else if ("ML".equalsIgnoreCase(locale)) {
			tag = 1100;
		} else if ("MS".equalsIgnoreCase(locale)) {
			tag = 1086;
		} else if ("MS-BN".equalsIgnoreCase(locale)) {
			tag = 2110;
		} else if ("MK".equalsIgnoreCase(locale)) {
			tag = 1071;
		} else if ("MNI".equalsIgnoreCase(locale)) {
			tag = 1112;
		} else if ("MN-MONG-CN".equalsIgnoreCase(locale)) {
			tag = 2128;
		} else if ("MN".equalsIgnoreCase(locale)) {
			tag = 1104;
		} else if ("BN".equalsIgnoreCase(locale)) {
			tag = 1093;
		} else if ("MY".equalsIgnoreCase(locale)) {
			tag = 1109;
		} else if ("AF".equalsIgnoreCase(locale)) {
			tag = 1078;
		} else if ("NE".equalsIgnoreCase(locale)) {
			tag = 1121;
		} else if ("NO-BOK".equalsIgnoreCase(locale)) {
			tag = 1044;
		} else if ("NO-NYN".equalsIgnoreCase(locale)) {
			tag = 2068;
		} else if ("PA".equalsIgnoreCase(locale)) {
			tag = 1094;
		} else if ("PT".equalsIgnoreCase(locale)) {
			tag = 2070;
		} else if ("PT-BR".equalsIgnoreCase(locale)) {
			tag = 1046;
		} else if ("SV".equalsIgnoreCase(locale)) {
			tag = 1053;
		} else if ("SV-FI".equalsIgnoreCase(locale)) {
			tag = 2077;
		} else if ("I-SAMI-NO".equalsIgnoreCase(locale)) {
			tag = 1083;
		} else if ("SR".equalsIgnoreCase(locale)) {
			tag = 2074;
		} else if ("SR-CYR".equalsIgnoreCase(locale)) {
			tag = 3098;
		} else if ("SK".equalsIgnoreCase(locale)) {
			tag = 1051;
		} else if ("SL".equalsIgnoreCase(locale)) {
			tag = 1060;
		} else if ("SW".equalsIgnoreCase(locale)) {
			tag = 1089;
		} else if ("SX".equalsIgnoreCase(locale)) {
			tag = 1072;
		} else if ("SB".equalsIgnoreCase(locale)) {
			tag = 1070;
		} else if ("TG".equalsIgnoreCase(locale)) {
			tag = 1064;
		} else if ("TE".equalsIgnoreCase(locale)) {
			tag = 1098;
		} else if ("TA".equalsIgnoreCase(locale)) {
			tag = 1097;
		} else if ("TH".equalsIgnoreCase(locale)) {
			tag = 1054;
		} else if ("TR".equalsIgnoreCase(locale)) {
			tag = 1055;
		} else if ("TK".equalsIgnoreCase(locale)) {
			tag = 1090;
		} else if ("CY".equalsIgnoreCase(locale)) {
			tag = 1106;
		} else if ("VEN".equalsIgnoreCase(locale)) {
			tag = 1075;
		} else if ("ER".equalsIgnoreCase(locale)) {
			tag = 1056;
		} else if ("UK".equalsIgnoreCase(locale)) {
			tag = 1058;
		} else if ("UZ".equalsIgnoreCase(locale)) {
			tag = 1091;
		} else if ("UZ-CYR".equalsIgnoreCase(locale)) {
			tag = 2115;
		} else if ("ES-AR".equalsIgnoreCase(locale)) {
			tag = 11274;
		} else if ("ES-PY".equalsIgnoreCase(locale)) {
			tag = 15370;
		} else if ("ES-PA".equalsIgnoreCase(locale)) {
			tag = 6154;
		} else if ("ES-PR".equalsIgnoreCase(locale)) {
			tag = 20490;
		} else if ("ES-BO".equalsIgnoreCase(locale)) {
			tag = 16394;
		} else if ("ES-TRAD".equalsIgnoreCase(locale)) {
			tag = 1034;
		} else if ("ES-DO".equalsIgnoreCase(locale)) {
			tag = 7178;
		} else if ("ES-EC".equalsIgnoreCase(locale)) {
			tag = 12298;
		} else if ("ES-CO".equalsIgnoreCase(locale)) {
			tag = 9226;
		} else if ("ES-CR".equalsIgnoreCase(locale)) {
			tag = 5130;
		} else if ("ES-HN".equalsIgnoreCase(locale)) {
			tag = 18442;
		} else if ("ES-PE".equalsIgnoreCase(locale)) {
			tag = 10250;
		} else if ("ES-MX".equalsIgnoreCase(locale)) {
			tag = 2058;
		} else if ("ES-NI".equalsIgnoreCase(locale)) {
			tag = 19466;
		} else if ("ES-SV".equalsIgnoreCase(locale)) {
			tag = 17418;
		} else if ("ES-GT".equalsIgnoreCase(locale)) {
			tag = 4106;
		} else if ("ES-VE".equalsIgnoreCase(locale)) {
			tag = 8202;
		} else if ("ES-UY".equalsIgnoreCase(locale)) {
			tag = 14346;
		} else if ("ES".equalsIgnoreCase(locale)) {
			tag = 3082;
		} else if ("ES-CL".equalsIgnoreCase(locale)) {
			tag = 13322;
		} else if ("HE".equalsIgnoreCase(locale)) {
			tag = 1037;
		} else if ("EL".equalsIgnoreCase(locale)) {
			tag = 1032;
		} else if ("SD".equalsIgnoreCase(locale)) {
			tag = 1113;
		} else if ("HU".equalsIgnoreCase(locale)) {
			tag = 1038;
		} else if ("HY".equalsIgnoreCase(locale)) {
			tag = 1067;
		} else if ("IT".equalsIgnoreCase(locale)) {
			tag = 1040;
		} else if ("IT-CH".equalsIgnoreCase(locale)) {
			tag = 2064;
		} else if ("HI".equalsIgnoreCase(locale)) {
			tag = 1081;
		} else if ("IN".equalsIgnoreCase(locale)) {
			tag = 1057;
		} else if ("VI".equalsIgnoreCase(locale)) {
			tag = 1066;
		} else if ("ZU".equalsIgnoreCase(locale)) {
			tag = 1077;
		}
		return tag;
	}

	/**
	 * Page style built for a section or page key in buildStyles, such as "section1", or null.
	 */
	protected AttributeSet2 findStyle(String name) {
		return (AttributeSet2) styleByName.get(name);
	}

	/**
	 * Slot for a style name, or −1 when unknown. Slot 0 is a valid result.
	 */
	protected int lookupIndex(String name) {
		int idx = -1;
		if (indexByName.get(name) != null) {
			idx = ((Integer) indexByName.get(name)).intValue();
		}
		return idx;
	}

	/**
	 * Adds the slot to both lists once. Membership in inheritedRules lets applyFontStyles fill
	 * defaults for it.
	 */
	protected void ensureIndexed(int idx) {
		if (!inheritedRules.contains(idx)) {
			inheritedRules.add(idx);
		}
		if (!declaredRules.contains(idx)) {
			declaredRules.add(idx);
		}
	}

	/**
	 * A slot without an entry gives a new default set that is not stored, so changes to it are not
	 * kept.
	 */
	protected AttributeSet2 getStyleAt(int idx) {
		if (entryById.get(idx) != null) {
			return ((AlignParams) entryById.get(idx)).attributes;
		} else {
			return new AttributeSet2(DefaultValues.DEFAULT);
		}
	}

	/**
	 * First recorded rule under that key with a single-part selector, or null.
	 */
	protected ViewSpan findByName(String name) {
		ViewSpan result = null;
		int size = keys.size();
		for (int i = 0; i < size; i++) {
			Object key = keys.get(i);
			if (name.equals(key)) {
				ViewSpan state = (ViewSpan) parseStates.get(i);
				if (state.start == 1) {
					result = state;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Collects every recorded rule keyed by the prefix, first, second, their prefixed forms and
	 * their :link forms, then sorts them. findMatches("p", ".x", null, false) matches keys "p",
	 * ".x" and "p.x". Non-empty results are cached under the joined key.
	 */
	protected ViewSpan[] findMatches(String prefix, String first, String second, boolean link) {
		String key = prefix;
		if (first != null) {
			key = new StringBuilder(String.valueOf(key)).append(first).toString();
		}
		if (second != null) {
			key = new StringBuilder(String.valueOf(key)).append(second).toString();
		}
		if (link) {
			key = new StringBuilder(String.valueOf(key)).append(":link").toString();
		}
		ViewSpan[] result = (ViewSpan[]) attributeMap.get(key);
		if (result == null) {
			items.clear();
			String firstKey = first != null ? new StringBuilder(String.valueOf(prefix)).append(first).toString() : null;
			String secondKey = second != null ? new StringBuilder(String.valueOf(prefix)).append(second).toString()
					: null;
			String linkKey = null;
			String firstLinkKey = null;
			String firstCombined = null;
			String secondLinkKey = null;
			String secondCombined = null;
			if (link) {
				linkKey = new StringBuilder(String.valueOf(prefix)).append(":link").toString();
				if (first != null) {
					firstLinkKey = new StringBuilder(String.valueOf(first)).append(":link").toString();
					firstCombined = new StringBuilder(String.valueOf(prefix)).append(firstLinkKey).toString();
				}
				if (second != null) {
					secondLinkKey = new StringBuilder(String.valueOf(second)).append(":link").toString();
					secondCombined = new StringBuilder(String.valueOf(prefix)).append(secondLinkKey).toString();
				}
			}
			int count = keys.size();
			for (int i = 0; i < count; i++) {
				String k = (String) keys.get(i);
				if (k.equals(prefix) || first != null && (k.equals(first) || k.equals(firstKey))
						|| second != null && (k.equals(second) || k.equals(secondKey)) || link
								&& (k.equals(linkKey)
										|| first != null && (k.equals(firstLinkKey) || k.equals(firstCombined))
										|| second != null && (k.equals(secondLinkKey) || k.equals(secondCombined)))) {
					items.addElement((ViewSpan) parseStates.get(i));
				}
			}
			int n = items.size();
			if (n > 0) {
				result = (ViewSpan[]) items.toArray(new ViewSpan[n]);
				Arrays.sort(result);
				attributeMap.put(key, result);
			}
		}
		return result;
	}

	/**
	 * Clears and nulls the shared tables and references. Methods that use the style manager or the
	 * section cannot run afterwards.
	 */
	protected void reset() {
		savedFontData = null;
		currentEntry = null;
		if (entryById != null) {
			entryById.clear();
			entryById = null;
		}
		if (indexByName != null) {
			indexByName.clear();
			indexByName = null;
		}
		if (displayNames != null) {
			displayNames.clear();
			displayNames = null;
		}
		if (fragmentById != null) {
			fragmentById.clear();
			fragmentById = null;
		}
		if (declaredRules != null) {
			declaredRules.clear();
			declaredRules = null;
		}
		if (inheritedRules != null) {
			inheritedRules.clear();
			inheritedRules = null;
		}
		if (styleCache != null) {
			styleCache.clear();
			styleCache = null;
		}
		if (pageNames != null) {
			pageNames.clear();
			pageNames = null;
		}
		if (fontObjects != null) {
			fontObjects.clear();
			fontObjects = null;
		}
		if (attributeCache != null) {
			attributeCache.clear();
			attributeCache = null;
		}
		defaultStyle = null;
		if (currentState != null) {
			currentState.release();
			currentState = null;
		}
		if (attributeMap != null) {
			attributeMap.clear();
			attributeMap = null;
		}
		if (keys != null) {
			keys.clear();
			keys = null;
		}
		if (parseStates != null) {
			parseStates.clear();
			parseStates = null;
		}
		if (items != null) {
			items.clear();
			items = null;
		}
		if (styleByName != null) {
			styleByName.clear();
			styleByName = null;
		}
		baseStyle = null;
		defaultStyle2 = null;
		styleWriter = null;
		docContext = null;
		if (activeIndexes != null) {
			activeIndexes.clear();
			activeIndexes = null;
		}
		currentSection = null;
		if (list != null) {
			list.clear();
			list = null;
		}
		if (listIndexMap != null) {
			listIndexMap.clear();
			listIndexMap = null;
		}
		if (defaultIndexes != null) {
			defaultIndexes.clear();
			defaultIndexes = null;
		}
		if (scratchList != null) {
			scratchList.release();
			scratchList = null;
		}
		if (footerBorders != null) {
			footerBorders.release();
			footerBorders = null;
		}
		borderColor = null;
		baseDirectory = null;
		alignName = null;
		defaultStyleSource = null;
		flags = null;
	}

    private void applyListOverride(String text, AttributeSet set) {
        if (text == null) return;

        int listPos = text.indexOf("list l");
        int levelPos = text.indexOf("level");
        int colonPos = text.indexOf(":");
        int lfoPos = text.indexOf("lfo");
        int listNum = 0, levelNum = 0, lfoNum = 0, slot = 0;

        try {
            // "@list lN" declares a list definition
            if (listPos != -1 && levelPos == -1 && colonPos == -1) {
                // "@list l3" gives list 3. Unparseable numbers end the call.
                listNum = NumberParser.parseInt(text.substring(listPos + "list l".length()).trim(), -1);
                if (listNum == -1) return;

                // The definition uses the slot of lfo 0, taken from listIndexMap or newly taken
                // from currentSection.getFlags(52).
                if (listIndexMap.containsKey(listNum)) {
                    Hashtable ht = (Hashtable) listIndexMap.get(listNum);
                    if (ht.containsKey(new Integer(0))) {
                        slot = ((Integer) ht.get(new Integer(0))).intValue();
                    } else {
                        slot = currentSection.getFlags(52);
                        ht.put(new Integer(0), new Integer(slot));
                    }
                } else {
                    Hashtable ht = new Hashtable();
                    slot = currentSection.getFlags(52);
                    ht.put(new Integer(0), new Integer(slot));
                    listIndexMap.put(listNum, ht);
                }

                ParagraphStub ps = (ParagraphStub) currentSection.getAt(52, slot);
                if (ps == null) ps = new ParagraphStub();

                // mso-list-id and mso-list-template-ids fall back to the slot when unparseable.
                // Hybrid lists get type 4 and all others 0.
                String id = (String) set.getAttribute("mso-list-id");
                if (ColorParser.hasText(id)) ps.setListId(NumberParser.parseInt(id, slot));

                String type = (String) set.getAttribute("mso-list-type");
                if ("hybrid".equalsIgnoreCase(type))
                    ps.setListType((byte) 4);
                else
                    ps.setListType((byte) 0);

                String templ = (String) set.getAttribute("mso-list-template-ids");
                if (ColorParser.hasText(templ)) ps.setTemplateId(NumberParser.parseInt(templ, slot));

                currentSection.setAt(52, slot, ps);
            }

            // "@list lN:levelM [lfoK]" declares one level of a list
            if (listPos != -1 && levelPos != -1 && colonPos != -1) {
                // Without "lfo" the lfo number stays 0, which selects the list's own definition
                // slot.
                if (lfoPos != -1) lfoNum = NumberParser.parseInt(text.substring(lfoPos + "lfo".length()).trim(), -1);
                listNum = NumberParser.parseInt(text.substring(listPos + "list l".length(), colonPos).trim(), -1);
                levelNum = NumberParser.parseInt(((lfoPos == -1) ? text.substring(levelPos + "level".length())
                        : text.substring(levelPos + "level".length(), lfoPos)).trim(), -1);
                if (listNum == -1 || levelNum == -1) return;

                int parentLfo = lfoNum;
                // lfo 0 uses the definition slot and has no parent. Higher lfo numbers get their
                // own slot, with the definition slot as parent.
                if (lfoNum >= 0) {
                    if (listIndexMap.containsKey(listNum)) {
                        Hashtable ht = (Hashtable) listIndexMap.get(listNum);
                        if (ht.containsKey(new Integer(lfoNum))) {
                            slot = ((Integer) ht.get(new Integer(lfoNum))).intValue();
                        } else {
                            slot = currentSection.getFlags(52);
                            ht.put(new Integer(lfoNum), new Integer(slot));
                        }
                        if (lfoNum > 0) {
                            parentLfo = ((Integer) ht.get(new Integer(0))).intValue();
                        } else {
                            parentLfo = -1;
                        }
                    } else {
                        // A level seen before its list definition creates the mapping and reserves
                        // an empty definition slot.
                        Hashtable ht = new Hashtable();
                        slot = currentSection.getFlags(52);
                        ht.put(new Integer(0), new Integer(slot));
                        listIndexMap.put(listNum, ht);
                        currentSection.setAt(52, slot, null);
                        if (lfoNum > 0) {
                            slot = currentSection.getFlags(52);
                            ht.put(new Integer(lfoNum), new Integer(slot));
                            parentLfo = ((Integer) ht.get(new Integer(0))).intValue();
                        } else {
                            parentLfo = -1;
                        }
                    }
                }

                // An override stub starts as a copy of its parent's stub; the list id is set to
                // its own slot.
                if (currentSection.getAt(52, slot) == null) {
                    ParagraphStub parentPs = null;
                    if (parentLfo >= 0) parentPs = (ParagraphStub) currentSection.getAt(52, parentLfo);
                    ParagraphStub ps = parentPs != null ? (ParagraphStub) parentPs.clone() : new ParagraphStub();
                    ps.setListId(slot);
                    ps.setParentIndex(parentLfo);
                    currentSection.setAt(52, slot, ps);
                }

                // Levels 1..9 are stored in slots 53..61
                if (currentSection.getAt(53 + levelNum - 1, slot) == null) {
                    // A level is filled only once per slot. Overrides start from a copy of the
                    // parent's same level.
                    Paragraph para = null;
                    ParagraphStub ps = (ParagraphStub) currentSection.getAt(52, slot);
                    if (ps != null && ps.getParentIndex() != -1) {
                        Paragraph srcPara = (Paragraph) currentSection.getAt(53 + levelNum - 1, ps.getParentIndex());
                        if (srcPara != null) para = (Paragraph) srcPara.clone();
                    }
                    if (para == null) para = new Paragraph();

                    // The level's character formatting comes from the rule, parsed as a non-root
                    // set.
                    AttributeSet2 attrSet = new AttributeSet2(DefaultValues.DEFAULT);
                    applyStyle(set, attrSet);
                    para.setSprms(attrSet.getRawAttributes(docContext));

                    String levelText = null;
                    levelText = (String) set.getAttribute("mso-level-text");
                    // No level text gives "%N." for base lists only, so an override keeps its
                    // parent's text. An empty text gives no number text and kind 127.
                    if (levelText == null) {
                        if (parentLfo == -1) setLevelText(para, "%" + levelNum + ".");
                    } else if ("".equals(levelText)) {
                        para.setText(new char[0]);
                        para.setRawBytes(new byte[9]);
                        para.setKind((byte) 127);
                    } else {
                        setLevelText(para, levelText);
                    }

                    levelText = (String) set.getAttribute("mso-level-legacy");
                    if ("yes".equalsIgnoreCase(levelText)) para.setFlagBit2(true);

                    // A tab stop also clears the legacy flag.
                    levelText = (String) set.getAttribute("mso-level-tab-stop");
                    if (ColorParser.hasText(levelText) && !"none".equalsIgnoreCase(levelText)) {
                        float tabPos = ColorParser.parseLength(levelText);
                        para.setFlagBit2(false);
                        para.setTabOffsetValue(tabPos);
                    }

                    // left gives 0, center 1, anything else 2.
                    levelText = (String) set.getAttribute("mso-level-number-position");
                    if (ColorParser.hasText(levelText)) {
                        para.setAlignment((byte) ("left".equals(levelText) ? 0 : "center".equals(levelText) ? 1 : 2));
                    }

                    levelText = (String) set.getAttribute("margin-left");
                    if (ColorParser.hasText(levelText)) para.setIndentValue(ColorParser.parseLength(levelText));

                    // The number position is the text indent relative to the level indent:
                    // margin-left 36 and text-indent −18 give 18.
                    levelText = (String) set.getAttribute("text-indent");
                    if (ColorParser.hasText(levelText))
                        para.setAlignPositionValue(ColorParser.parseLength(levelText) + para.getIndentValue());

                    // Start values outside 0 to 32767 are ignored.
                    levelText = (String) set.getAttribute("mso-level-start-at");
                    if (ColorParser.hasText(levelText)) {
                        int startAt = (int) ColorParser.parseNumber(levelText, -1f);
                        if (startAt >= 0 && startAt <= 32767) para.setStartNumber(startAt);
                    }

                    para.setKind((byte) 0);
                    levelText = (String) set.getAttribute("mso-level-number-format");
                    if (ColorParser.hasText(levelText)) {
                        if ("IMAGE".equalsIgnoreCase(levelText)) {
                            levelText = (String) set.getAttribute("list-style-image");
                            if (ColorParser.hasText(levelText)) {
                                try {
                                    int p1 = levelText.indexOf(40);
                                    int p2 = levelText.lastIndexOf(41);
                                    if (p1 != -1 && p2 != -1) {
                                        String path = levelText.substring(p1 + 1, p2);
                                        int external = path.indexOf("file:///");
                                        if (external != -1) {
                                            para.setPicturePath(path.substring(external + "file:///".length()));
                                        } else {
                                            para.setPicturePath(baseDirectory + File.separator + path);
                                        }
                                        para.setWrapped(true);
                                        para.setAutoPicture(true);
                                        para.setKind((byte) 23);
                                    }
                                } catch (Exception ex) {
                                    ObjectLayouter.logException(ex);
                                }
                            }
                        } else if ("none".equalsIgnoreCase(levelText)) {
                            para.setKind((byte) 127);
                        } else {
                            para.setKind((byte) getListNumberStyle(levelText));
                        }
                    }

                    // mso-level-reset-level N other than 1 restarts after zero-based level N − 1.
                    // Without it, every level but the first restarts after the level above it.
                    levelText = (String) set.getAttribute("mso-level-reset-level");
                    if (ColorParser.hasText(levelText)) {
                        int resetLevel = (int) ColorParser.parseNumber(levelText, 1f);
                        if (resetLevel != 1) {
                            para.setRestartLevel((byte) (resetLevel - 1));
                            para.setRestart(true);
                        }
                    } else if (levelNum != 1) {
                        para.setRestartLevel((byte) (levelNum - 1));
                        para.setRestart(true);
                    }

                    levelText = (String) set.getAttribute("mso-level-style-link");
                    if (ColorParser.hasText(levelText)) {
                        int linkIndex = lookupIndex(levelText);
                        if (linkIndex != -1) para.setStyleLink(linkIndex);
                    }

                    levelText = (String) set.getAttribute("mso-level-legal-format");
                    if (ColorParser.hasText(levelText) && "yes".equals(levelText)) para.setLegal(true);

                    // space gives suffix 1 and none gives 2; other values leave it unchanged.
                    levelText = (String) set.getAttribute("mso-level-suffix");
                    if (ColorParser.hasText(levelText)) {
                        if ("space".equals(levelText))
                            para.setLowBits((byte) 1);
                        else if ("none".equals(levelText))
                            para.setLowBits((byte) 2);
                    }

                    currentSection.setAt(53 + levelNum - 1, slot, para);
                }
            }
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    /**
     * Records a referenced list slot and, when asked, its parent slot. A slot already recorded
     * returns at once, without adding its parent.
     */
    protected void markListUsed(int itemIndex, boolean includeParent) {
        if (activeIndexes == null) activeIndexes = new IntList();
        if (activeIndexes.contains(itemIndex)) return;

        activeIndexes.add(itemIndex);
        if (includeParent) {
            ParagraphStub ps = (ParagraphStub) currentSection.getAt(52, itemIndex);
            if (ps != null) {
                int parentIndex = ps.getParentIndex();
                if (parentIndex > -1 && !activeIndexes.contains(parentIndex))
                    activeIndexes.add(parentIndex);
            }
        }
    }

    /**
     * Turns a level text such as "%1.%2." into number text and placeholder positions, at most
     * nine.
     */
    private void setLevelText(Paragraph para, String text) {
        ResourceMap rm = new ResourceMap(text);
        byte[] positions = new byte[9];
        int count = 0;
        int i = 0;
        int maxIterations = text.length();

        // Each "%n" placeholder is collapsed into one level-index character
        while (i < maxIterations) {
            // Each "%" is deleted and the digit after it becomes its zero-based level. "%1.%2."
            // becomes the characters 0 "." 1 "." with 1-based positions 1 and 3.
            if ('%' != rm.charAt(i)) {
                i++;
                continue;
            }
            rm.delete(i, i + 1);
            if (i >= rm.length()) break;
            rm.setCharAt(i, (char) (rm.charAt(i) - 49));
            if (count >= 0 && count < 9) positions[count++] = (byte) (i + 1);
            maxIterations--;
        }
        para.setText(rm.toCharArray());
        para.setRawBytes(positions);
    }

    /**
     * Parses an mso-list value such as "l0 level1 lfo1": list 0, level 1, lfo 1. The parts must
     * appear in that order. "none" sets list id −1 and then returns at the position check.
     */
    private void applyListReference(String value, AttributeSet2 styleSet, int listIndex) {
        if ("none".equalsIgnoreCase(value)) styleWriter.setListId(styleSet, -1);

        int listPos = value.indexOf("l");
        int levelPos = value.indexOf("level");
        int lfoPos = value.indexOf("lfo");
        // In the example, "l" is at 0, "level" at 3 and "lfo" at 10, so the numbers are read from
        // "0 ", "1 " and "1".
        if (listPos == -1 || levelPos == 1 || lfoPos == 1 || levelPos <= listPos || lfoPos <= levelPos) return;

        int listNo = NumberParser.parseInt(value.substring(listPos + 1, levelPos).trim(), -1);
        byte level = (byte) NumberParser.parseInt(value.substring(levelPos + 5, lfoPos).trim(), -1);
        int lfoNo = NumberParser.parseInt(value.substring(lfoPos + 3).trim(), -1);
        if (listNo < 0) return;

        // listIndex is the table 50 slot for a style definition, or −1 for a paragraph. References
        // to lists not yet defined are remembered as four ints for applyPendingLists, but only for
        // styles.
        Hashtable ht = (Hashtable) listIndexMap.get(listNo);
        if (ht == null) {
            // The list is not defined yet; remember the reference for later
            if (listIndex != -1) {
                if (defaultIndexes == null) defaultIndexes = new IntList();
                defaultIndexes.add(listIndex);
                defaultIndexes.add(listNo);
                defaultIndexes.add(level);
                defaultIndexes.add(lfoNo);
            }
            return;
        }

        // A known override sets the list id and the zero-based level and marks both the override
        // and its parent as used.
        Integer mapped = (Integer) ht.get(new Integer(lfoNo));
        int slot;
        if (mapped != null) {
            slot = mapped.intValue();
            styleWriter.setListId(styleSet, slot);
            styleWriter.setListLevel(styleSet, (byte) (level - 1));
            listsApplied = true;
            markListUsed(slot, true);
        } else if (ht.get(new Integer(0)) != null) {
            // When only the base list is known, a style waits for applyPendingLists in case the
            // override appears later, while a paragraph uses the base list at once.
            if (listIndex != -1) {
                if (defaultIndexes == null) defaultIndexes = new IntList();
                defaultIndexes.add(listIndex);
                defaultIndexes.add(listNo);
                defaultIndexes.add(level);
                defaultIndexes.add(lfoNo);
            } else {
                slot = ((Integer) ht.get(new Integer(0))).intValue();
                styleWriter.setListId(styleSet, slot);
                styleWriter.setListLevel(styleSet, (byte) (level - 1));
                listsApplied = true;
                markListUsed(slot, false);
            }
        }
    }

    protected void applyPendingLists() {
        try {
            if (defaultIndexes == null || defaultIndexes.size() == 0 || listIndexMap == null) return;

            // Entries are stored as groups of four: slot, list, level, lfo
            int total = defaultIndexes.size();
            for (int i = 0; i < total; i += 4) {
                int slot = defaultIndexes.get(i);
                int listNo = defaultIndexes.get(i + 1);
                int level = defaultIndexes.get(i + 2);
                int lfoNo = defaultIndexes.get(i + 3);
                short[] mapped;

                // Entries whose style array or list mapping is missing are skipped.
                mapped = (short[]) currentSection.getAt(50, slot);
                if (mapped == null) continue;
                Hashtable ht = (Hashtable) listIndexMap.get(listNo);
                if (ht == null) continue;

                Integer listIdx = (Integer) ht.get(new Integer(lfoNo));
                if (listIdx != null) {
                    int value = listIdx.intValue();
                    // Key −10 is the list id that applyTabStops tests for, and −54 takes the
                    // zero-based level.
                    mapped = SprmUtil.setSprm(mapped, -10, value);
                    mapped = SprmUtil.setSprm(mapped, -54, level - 1);
                    listsApplied = true;
                    markListUsed(value, true);
                } else if (ht.get(new Integer(0)) != null) {
                    int value = ((Integer) ht.get(new Integer(0))).intValue();
                    mapped = SprmUtil.setSprm(mapped, -10, value);
                    mapped = SprmUtil.setSprm(mapped, -54, level - 1);
                    listsApplied = true;
                    markListUsed(value, false);
                }
                currentSection.setAt(50, slot, mapped);
            }
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    /**
     * Makes every list slot complete. Missing stubs become placeholders, unreferenced lists are
     * removed, and each of the nine levels gets a Paragraph with number text and positions.
     */
    protected void fillListLevels() {
        try {
            int maxEntries = currentSection.getFlags(52);
            for (int listIdx = 0; listIdx < maxEntries; listIdx++) {
                Object obj = null;
                // A slot without a stub gets a placeholder flagged with FlagBit6, plus an empty
                // first level.
                ParagraphStub ps = (obj = currentSection.getAt(52, listIdx)) instanceof ParagraphStub
                        ? (ParagraphStub) obj
                        : new ParagraphStub();
                if (!(obj instanceof ParagraphStub)) {
                    ps.setListId(listIdx);
                    ps.setFlagBit6(true);
                    currentSection.setAt(52, listIdx, ps);
                    Paragraph dummy = new Paragraph();
                    dummy.setText(new char[1]);
                    dummy.setRawBytes(new byte[9]);
                    currentSection.setAt(53, listIdx, dummy);
                }

                // Lists that are neither built in nor referenced are dropped
                int format = ps.getListCode();
                // Lists whose code is in the listed ranges are kept regardless. Others are removed
                // when activeIndexes exists and does not contain them.
                if ((format < 268435324 || format > 268435331 && format != 268435336 && format != 268435337)
                        && activeIndexes != null && !activeIndexes.contains(listIdx)) {
                    currentSection.setAt(52, listIdx, null);
                    for (int lvl = 0; lvl < 9; lvl++) currentSection.setAt(53 + lvl, listIdx, null);
                    continue;
                }

                ps.setFlagBit6(false);
                for (int lvl = 0; lvl < 9; lvl++) {
                    Paragraph para = null;
                    // A missing level is copied from the parent's same level, created empty for
                    // level 1, or copied from the level above.
                    if (!((obj = currentSection.getAt(53 + lvl, listIdx)) instanceof Paragraph)) {
                        if (ps.getParentIndex() != -1) {
                            para = (Paragraph) ((Paragraph) currentSection.getAt(53 + lvl, ps.getParentIndex())).clone();
                            if (para == null) {
                                para = new Paragraph();
                                para.setText(new char[1]);
                                para.setRawBytes(new byte[9]);
                                currentSection.setAt(53 + lvl, ps.getParentIndex(), para);
                            }
                        } else if (lvl == 0) {
                            para = new Paragraph();
                            para.setText(new char[1]);
                            para.setRawBytes(new byte[9]);
                        } else {
                            Paragraph prev = (Paragraph) currentSection.getAt(53 + lvl - 1, listIdx);
                            if (prev == null) {
                                para = new Paragraph();
                                para.setText(new char[1]);
                                para.setRawBytes(new byte[9]);
                            } else {
                                para = (Paragraph) prev.clone();
                            }
                        }
                        currentSection.setAt(53 + lvl, listIdx, para);
                    } else
                        para = (Paragraph) obj;

                    if (para == null) {
                        para = new Paragraph();
                        para.setText(new char[1]);
                        para.setRawBytes(new byte[9]);
                        currentSection.setAt(53 + lvl, listIdx, para);
                        continue;
                    }

                    // Levels without positions or number text take them from the parent's same
                    // level.
                    if (para.getLevelPositions() == null && ps.getParentIndex() != -1) {
                        byte[] positions = ((Paragraph) currentSection.getAt(53 + lvl, ps.getParentIndex())).getLevelPositions();
                        if (positions == null) positions = new byte[9];
                        para.setRawBytes(positions);
                    }

                    if (!para.hasNumberText() && ps.getParentIndex() != -1) {
                        char[] levelText = ((Paragraph) currentSection.getAt(53 + lvl, ps.getParentIndex())).getText();
                        if (levelText == null) levelText = new char[0];
                        para.setText(levelText);
                    }
                }
            }
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }

        // Once any list was applied, lists are marked dirty and the document's numbering format
        // flags are refreshed.
        if (listsApplied) {
            try {
                BorderUtil.setListsDirty(true);
                ListNumbering.applyFormatFlags(docContext, flags, 2);
            } catch (Exception ex) {
                ObjectLayouter.logException(ex);
            }
        }
    }

    /**
     * Applies text fill, outline, shadow, reflection and glow effects. skipExisting and
     * existingAttrs decide whether the current text color may serve as a solid fill.
     */
    public void applyTextStyle(AttributeSet sourceAttrs, AttributeSet2 targetAttrs,
                               AttributeSet2 existingAttrs, boolean skipExisting) {
        String value = (String) sourceAttrs.getAttribute("mso-style-textfill-type");
        if ("gradient".equals(value)) {
            applyGradientFill(sourceAttrs, styleWriter, targetAttrs, true);
        } else if ("none".equals(value)) {
            // "none" sets fill index 0, meaning no fill.
            CellAttributes3.setFillIndex(targetAttrs, 0);
        } else {
            Color c = null;
            // An explicit fill color wins. Otherwise, unless skipExisting is set or existingAttrs
            // holds key −307, the target's own −303 value is used as the fill color.
            if ((value = (String) sourceAttrs.getAttribute("mso-style-textfill-fill-color")) != null) {
                c = ColorParser.parseColor(value);
            } else if (!skipExisting && (existingAttrs == null
                    || !SprmUtil.hasSprm(existingAttrs, -307, docContext))) {
                c = new Color(SprmUtil.getSprm(targetAttrs.getRawAttributes(docContext), -303));
            }
            if (c != null) {
                CellAttributes3.setFillColor(targetAttrs, c);
                CellAttributes3.setFillIndex(targetAttrs, 1);
            }
            // Alpha is stored inverted: "25%" gives 75.
            value = (String) sourceAttrs.getAttribute("mso-style-textfill-fill-alpha");
            if (value != null && value.indexOf("%") != -1) {
                float alpha = NumberParser.parseFloat(value.substring(0, value.indexOf("%")), 100f);
                CellAttributes3.setLineWeight(targetAttrs, 100f - alpha);
            }
        }

        value = (String) sourceAttrs.getAttribute("mso-style-textoutline-type");
        if ("gradient".equals(value) || "solid".equals(value)) {
            applyTextOutline(sourceAttrs, styleWriter, targetAttrs);
        }

        // Shadow, reflection and glow are applied only when their trigger property is present.
        if (ColorParser.hasText((String) sourceAttrs.getAttribute("mso-effects-shadow-color"))) {
            applyShadow(sourceAttrs, targetAttrs);
        }

        value = (String) sourceAttrs.getAttribute("mso-effects-reflection-align");
        if ("bottomleft".equals(value) || "bottom".equals(value)) {
            applyReflection(sourceAttrs, targetAttrs);
        }

        value = (String) sourceAttrs.getAttribute("mso-effects-glow-color");
        if (ColorParser.hasText(value)) {
            applyGlow(sourceAttrs, targetAttrs);
        }
    }

   /**
    * Applies the gradient of the text fill or, if fromFill is false, of the
    * text outline to the target.
    */
   private void applyGradientFill(
           AttributeSet set,
           AttrStyleManager styles,
           AttributeSet2 target,
           boolean fromFill)
   {
      // Both the fill and outline gradients use this method. fromFill selects the property prefix
      // and whether the CellAttributes3 or the LeaderResolver setters are used.
      ShapeXmlCodec codec = new ShapeXmlCodec();
      String angleStr = null;
      if (fromFill)
      {
         angleStr = (String) set.getAttribute("mso-style-textfill-fill-gradientfill-shade-linearshade-angle");
      }
      else
      {
         angleStr = (String) set.getAttribute("mso-style-textoutline-fill-gradientfill-shade-linearshade-angle");
      }
      int angle = -1;
      // Integer division by 60000 gives whole degrees before the float conversion: 5400000 gives
      // 90. An unparseable angle gives −1 / 60000, which is 0.
      if (ColorParser.hasText(angleStr))
      {
         // the angle is given in 60000ths of a degree
         float angleint = NumberParser.parseInt(angleStr, -1) / 60000;
         if (angleint >= 0)
         {
            if (fromFill)
            {
               CellAttributes3.setScaledFloat(target, angleint);
            }
            else
            {
               LeaderResolver.writeFloatValue(target, angleint);

            }
         }
         // The degree value is converted to a direction code by ShapeXmlCodec; −1 means none.
         angle = codec.angleToDirection((int) angleint);
         if (angle != -1)
         {
            if (fromFill)
            {
               CellAttributes3.setIntValue(target, angle);
            }
            else
            {
               LeaderResolver.writeOptionalInt(target, angle);
            }
         }
      }

      
      IntList posList = new IntList();
      ArrayList colorList = new ArrayList();
   
      IntList alphaList = new IntList();
      IntList lumList = new IntList();
      // Positions, colors, alpha and luminance are collected per stop by parseGradientStops.
      String stop_list = null;
      if (fromFill)
      {
         stop_list = (String) set.getAttribute("mso-style-textfill-fill-gradientfill-stoplist");
      }
      else
      {
         stop_list = (String) set.getAttribute("mso-style-textoutline-fill-gradientfill-stoplist");
      }
      if (ColorParser.hasText(stop_list))
      {
         parseGradientStops(stop_list, posList, colorList, alphaList, lumList);
      }
      Color[] colorArray = null;
      int [] paramIntArray = null;
      float[] lum = null;
      float[] alpha = null;
      if (posList.size()> 0)
      {
         int [] tempInts = new int[posList.size()];
         paramIntArray = posList.toArray();
      }
      
      if (colorList.size() > 0)
      {
         colorArray = (Color [])colorList.toArray(new Color[colorList.size()]);
      }
      if (alphaList.size()> 0)
      {
         alpha = new float[alphaList.size()];
         for (int i = 0; i < alphaList.size(); i ++)
         {
            alpha[i] = alphaList.get(i);
         }
      }
      if (lumList.size()> 0)
      {
         lum = new float[lumList.size()];
         for (int i = 0; i < lumList.size(); i ++)
         {
            lum[i] = lumList.get(i);
         }
      }
      
      // Colors and positions are written only when both lists have entries. Positions are divided
      // by 1000 and rounded, so 50000 gives 50. Empty alpha or luminance lists are passed as null.
      if (paramIntArray != null && colorArray != null)
      {
         float[] colors_distance = new float[paramIntArray.length];
         for (int i = 0; i < paramIntArray.length; i ++)
         {
            colors_distance[i] = Math.round(paramIntArray[i] / 1000F);
         }
         int[] intArray3 = new int[colorArray.length];
         for (int i = 0; i < colorArray.length; i ++)
         {
            intArray3[i] = colorArray[i].getRGB();
         }
         if (fromFill)
         {
            CellAttributes3.setColorArray(styles, target, intArray3);
           
            CellAttributes3.setFloatArray174(styles, target, alpha);
            CellAttributes3.setFloatArray176(styles, target, colors_distance);
            CellAttributes3.setFloatArray175(styles, target, lum);
         }
         else
         {
            LeaderResolver.writeIntArray(styles, target, intArray3);
            
            
            LeaderResolver.writeFloatArrayC(styles, target, alpha);
            LeaderResolver.writeFloatArrayA(styles, target, colors_distance);
            LeaderResolver.writeFloatArrayB(styles, target, lum);
         }
      }
      
      
      String shadeType = null;
      if (fromFill)
      {
         shadeType =
           (String) set.getAttribute("mso-style-textfill-fill-gradientfill-shadetype");
      }
      else
      {
         shadeType =
            (String) set.getAttribute("mso-style-textoutline-fill-gradientfill-shadetype");
      }
      // linear 0, path-circle 1, path-rect 2, any other present value 3.
      int grType = 0;
      if (ColorParser.hasText(shadeType))
      {
         if (shadeType.equals("linear"))
         {
            //linear
            grType = 0;
         }
         else if (shadeType.equals("path-circle"))
         {
            //path-circle
            grType = 1;
         }
         else if (shadeType.equals("path-rect"))
         {
            //path rect
            grType = 2;
         }
         else
         {
            grType = 3;
         }
      }

      // Rectangle percentages such as "50%" give 50. Each stays −1 when absent.
      float left = -1;
      float top = -1;
      float right = -1;
      float bottom = -1;
      if (fromFill)
      {
         String temp_str =
           (String) set.getAttribute("mso-style-textfill-fill-gradientfill-shade-rectfill-pctleft");
         if (ColorParser.hasText(temp_str))
         {
            left = NumberParser.parseFloat(temp_str.substring(0, temp_str.indexOf("%")), -1);
         }
         temp_str =
           (String) set.getAttribute("mso-style-textfill-fill-gradientfill-shade-rectfill-pcttop");
         if (ColorParser.hasText(temp_str))
         {
            top = NumberParser.parseFloat(temp_str.substring(0, temp_str.indexOf("%")), -1);
         }
         temp_str =
           (String) set.getAttribute("mso-style-textfill-fill-gradientfill-shade-rectfill-pctright");
         if (ColorParser.hasText(temp_str))
         {
            right = NumberParser.parseFloat(temp_str.substring(0, temp_str.indexOf("%")), -1);
         }
         temp_str =
           (String) set.getAttribute("mso-style-textfill-fill-gradientfill-shade-rectfill-pctbottom");
         if (ColorParser.hasText(temp_str))
         {
            bottom =
              NumberParser.parseFloat(temp_str.substring(0, temp_str.indexOf("%")), -1);
         }
         
      
      }
      else
      {
         String temp_str =
           (String) set.getAttribute("mso-style-textoutline-fill-gradientfill-shade-rectfill-pctleft");
         if (ColorParser.hasText(temp_str))
         {
            left = NumberParser.parseFloat(temp_str.substring(0, temp_str.indexOf("%")), -1);
         }
         temp_str =
           (String) set.getAttribute("mso-style-textoutline-fill-gradientfill-shade-rectfill-pcttop");
         if (ColorParser.hasText(temp_str))
         {
            top = NumberParser.parseFloat(temp_str.substring(0, temp_str.indexOf("%")), -1);
         }
         temp_str =
           (String) set.getAttribute("mso-style-textoutline-fill-gradientfill-shade-rectfill-pctright");
         if (ColorParser.hasText(temp_str))
         {
            right = NumberParser.parseFloat(temp_str.substring(0, temp_str.indexOf("%")), -1);
         }
         temp_str =
           (String) set.getAttribute("mso-style-textoutline-fill-gradientfill-shade-rectfill-pctbottom");
         if (ColorParser.hasText(temp_str))
         {
            bottom =
              NumberParser.parseFloat(temp_str.substring(0, temp_str.indexOf("%")), -1);
         }
      
         
      }
      
      // path gradients take their direction from the fill rectangle
      if (grType == 1 || grType == 2)
      {
         // Path gradients take their direction from the fill rectangle, replacing the angle
         // direction. The centered rectangle 50/50/50/50 gives 6, and a rectangle not listed gives
         // 4.
         if (left == 100 && top == 100 && right == 0 && bottom == 0)
         {
            angle = 4;
         }
         else if (left == 0 && top == 100 && right == 100 && bottom == 0)
         {
            angle = 5;
         }
         else if (left == 50 && top == 50 && right == 50 && bottom == 50)
         {
            angle = 6;
         }
         else if (left == 100 && top == 0 && right == 0 && bottom == 100)
         {
            angle = 7;
         }
         else if (left == 0 && top == 0 && right == 100 && bottom == 100)
         {
            angle = 8;
         }
         if (angle == -1)
         {
            angle = 4;
         }
      }
      if (angle != -1)
      {
         if (fromFill)
         {
            CellAttributes3.setIntValue(target, angle);
         }
         else
         {
            LeaderResolver.writeOptionalInt(target, angle);
         }
      }
      // Fill index 2 selects the gradient fill, and the shade type is stored next to it.
      if (fromFill)
      {
         CellAttributes3.setFillIndex(target, 2);
         CellAttributes3.setLineStyle(target, grType);
      }
      else
      {
         CellAttributes3.setIntValue526(target, 2);
         LeaderResolver.writeIntA(target, grType);
      }
   }

   private void parseGradientStops(
           String stop_list,
           IntList posList,
           ArrayList colorList,
           IntList alphaList,
           IntList lumList)
   {

      // each stop is "position #color ? alpha [lumm=..] [lumo=..]", stops are separated by commas
      String[] data = stop_list.split(",");

      // A stop with fewer than four fields ends parsing, keeping the stops before it.
      for (String content : data)
      {
         String[] item = content.split(" ");
         int len = item.length;
         if (len < 4)
         {
            //no more parse at all
            return;
         }
         //position                
         posList.add(NumberParser.parseInt(item[0], 0));
         // for color
         
         colorList.add(ColorParser.parseColor(item[1].substring(1)));
         //for alpha
         alphaList.add((100 - NumberParser.parseInt(item[3], 0) / 1000));
         //for lum plus 0 at first
         if (len > 4 && item[4].startsWith("lumm="))
         {
            // lumm values become value / 1000 − 100: 75000 gives −25. A stop without lumm adds 0.
            // A lumo value adds a second entry for the same stop, so lumList can be longer than
            // the other lists.
            lumList.add((NumberParser.parseInt(item[4].substring(item[4].indexOf("=") + 1), 0) / 1000 - 100));
         }
         else
         {
            lumList.add(0);
         }
         //for lum off append if available
         if (len > 5 && item[5].startsWith("lumo="))
         {
           
            lumList.add(
              NumberParser.parseInt(item[5].substring(item[5].indexOf("=") + 1), 0) / 1000);
         }

      }
   }

   /**
    * Applies the text outline fill and line style to the target.
    */
   private void applyTextOutline(
           AttributeSet set,
           AttrStyleManager styles,
           AttributeSet2 target)
   {
      // Solid outlines use mode 1 with their color and inverted alpha ("30%" gives 70); gradient
      // outlines use applyGradientFill, which sets mode 2.
      String type_fill =
        (String) set.getAttribute("mso-style-textoutline-type");
      
      if ("solid".equals(type_fill))
      {
         Color fillColor =
           ColorParser.parseColor(
             (String) set.getAttribute("mso-style-textoutline-fill-color"));
         float fillA = 0;

         String alpha =
           (String) set.getAttribute("mso-style-textoutline-fill-alpha");
         if (ColorParser.hasText(alpha))
         {
            alpha = alpha.substring(0, alpha.indexOf("%"));
            fillA = 100 - NumberParser.parseFloat(alpha, 100);
         }
         CellAttributes3.setIntValue526(target, 1);
         CellAttributes3.setColor527(target, fillColor);
         LeaderResolver.writeFloatPerMille(target, fillA);
      }
      else if ("gradient".equals(type_fill))
      {
         applyGradientFill(set, styles, target, false);
      }
      
      String temp_str =
        (String) set.getAttribute("mso-style-textoutline-outlinestyle-dpiwidth");
      if (ColorParser.hasText(temp_str))
      {
         // The width is the text before the first "p": "0.75pt" gives 0.75, also the fallback when
         // unparseable.
         LeaderResolver.writeFloatOrMinusOne(target, NumberParser.parseFloat((temp_str.substring(0, temp_str.indexOf("p"))), 0.75F));
      }
      /*
       single	A single line of this width.
       double	Two lines of this width and dash.
       thickThin	Double lines of which one is thick and the other is thin.
       thinThick	Double lines of which one is thick and the other is thin.
       triple	Three lines of this width and dash.
       */
      temp_str =
        (String) set.getAttribute("mso-style-textoutline-outlinestyle-compound");
      // double 1, thickThin 2, thinThick 3, triple 4. Any other value, single included, writes −1.
      if (ColorParser.hasText(temp_str))
      {
         int valve = -1;
         if ("double".equalsIgnoreCase(temp_str))
         {
            valve = 1;
         }
         else if ("thickThin".equalsIgnoreCase(temp_str))
         {
            valve = 2;
         }
         else if ("thinThick".equalsIgnoreCase(temp_str))
         {
            valve = 3;
         }
         else if ("triple".equalsIgnoreCase(temp_str))
         {
            valve = 4;
         }
         LeaderResolver.writeIntB(target, valve);
      }

      /*
       round	Rounded points
       square	Projecting square points
       flat	No points
       */
//shape line end
      temp_str =
        (String) set.getAttribute("mso-style-textoutline-outlinestyle-linecap");
      // round 1, square 0, flat 2. Unknown values write nothing.
      if (ColorParser.hasText(temp_str))
      {
         int value = -1;
         if ("round".equals(temp_str))
         {
            value = 1;
         }
         else if ("square".equals(temp_str))
         {
            value = 0;
         }
         else if ("flat".equals(temp_str))
         {
            value = 2;
         }
         if (value != -1)
         {
            LeaderResolver.writeIntD(target, value);
         }
      }
//shape custom dash

      temp_str =
        (String) set.getAttribute("mso-style-textoutline-outlinestyle-dash");
      // solid 0, dotsys 1, dashsys 2, dashgel 3, dashdotgel 4, longdashgel 5, longdashdotgel 6,
      // longdashdotdotgel 7. Unknown values write −1.
      if (ColorParser.hasText(temp_str))
      {
         int valve = -1;
         if ("solid".equalsIgnoreCase(temp_str))
         {
            valve = 0;
         }
         else if ("dotsys".equalsIgnoreCase(temp_str))
         {
            valve = 1;
         }
         else if ("dashsys".equalsIgnoreCase(temp_str))
         {
            valve = 2;
         }
         else if ("dashgel".equalsIgnoreCase(temp_str))
         {
            valve = 3;
         }
         else if ("dashdotgel".equalsIgnoreCase(temp_str))
         {
            valve = 4;
         }
         else if ("longdashgel".equalsIgnoreCase(temp_str))
         {
            valve = 5;
         }
         else if ("longdashdotgel".equalsIgnoreCase(temp_str))
         {
            valve = 6;
         }
         else if ("longdashdotdotgel".equalsIgnoreCase(temp_str))
         {
            valve = 7;
         }
         LeaderResolver.writeIntC(target, valve);
         
      }
      /*
       round	A curved segment joins the lines
       miter 	A point joins the lines
       bevel	A flat edge joins the lines
       none	No line is drawn
       */
      int valve = 0;
      // round 0, bevel 1, miter 2. The join is written even when absent, as 0.
      String join = (String) set.getAttribute("mso-style-textoutline-outlinestyle-join");
      if (ColorParser.hasText(join))
      {
         if ("round".equals(join))
         {
            valve = 0;
         }
         else if ("bevel".equals(join))
         {
            valve = 1;
         }
         else if ("miter".equals(join))
         {
            valve = 2;
         }
      }
      LeaderResolver.writeIntE(target, valve);
      
   }

   /**
    * Applies the shadow effect to the target.
    */
   private void applyShadow(final AttributeSet set, AttributeSet2 target)
   {

   // scaleHzValue becomes the shadow scale written below. Shadow type 1 is used when an alignment
   // is given; type 2 is used when it is absent or "none".
   float scaleHzValue = 0;
   int shadowTypeValue = 1;
      String align = (String) set.getAttribute("mso-effects-shadow-align");
      if (ColorParser.hasText(align) && !align.equals("none"))
      {
         // Percent scales become factors: "100%" gives 1. Absent scales stay 1.
         String sx = (String) set.getAttribute("mso-effects-shadow-pctsx");
         float scaleHzFactor = 1;
         if (ColorParser.hasText(sx))
         {
            sx = sx.substring(0, sx.indexOf("%"));
            scaleHzFactor = NumberParser.parseFloat(sx, 100) / 100;
         }


         //scaleVertFactor
         String sy = (String) set.getAttribute("mso-effects-shadow-pctsy");
         float scaleVertFactor = 1;
         if (ColorParser.hasText(sy))
         {
            sy = sy.substring(0, sy.indexOf("%"));
            scaleVertFactor = NumberParser.parseFloat(sy, 100) / 100;
         }


         String angleKX = (String) set.getAttribute("mso-effects-shadow-anglekx");
         float angleHzDegree = 0;
         float angleVertDegree = 0;
         // Skew angles are divided by 10,000,000. Absent values go through NumberParser's default
         // of 0.
         angleHzDegree = NumberParser.parseFloat(angleKX, 0) / 1E07F;
         angleKX = (String) set.getAttribute("mso-effects-shadow-angleky");
         angleVertDegree = NumberParser.parseFloat(angleKX, 0) / 1E07F;
         
         // The horizontal scale is used when positive, else the vertical one, else 0.
         if (scaleHzFactor > 0)
         {
            scaleHzValue = scaleHzFactor;
         }
         else if (scaleVertFactor > 0)
         {
            scaleHzValue = scaleVertFactor;
         }
         else
         {
            scaleHzValue = 0;
         }

         ListFormatUtil.setLeadingSpace(target, scaleHzFactor);
         ListFormatUtil.setTrailingSpace(target, scaleVertFactor);
         ListFormatUtil.setMinLineHeight(target, angleHzDegree);
         ListFormatUtil.setMaxLineHeight(target, angleVertDegree);

//shape alignment
/*
Direction-handle constants

Parameter	Description
topleft	The top-left part
top	The upper part
topright	The top-right part
left	The left part
center	The middle part
center3d	The middle part with a 3d effect
right	The right part
bottomleft	The bottom-left part
bottom	The lower part
bottomright	The bottom-right part
 */
         String dir = (String) set.getAttribute("mso-effects-shadow-align");
         // Unknown or center3d alignments keep the default 7, the same as bottom.
         int direction = 7;//the default value is 7
         if ("topleft".equals(dir))
         {
            direction = 0;
         }
         else if ("top".equals(dir))
         {
            direction = 1;
         }
         else if ("topright".equals(dir))
         {
            direction = 2;
         }
         else if ("left".equals(dir))
         {
            direction = 3;
         }
         else if ("center".equals(dir))
         {
            direction = 4;
         }
         else if ("right".equals(dir))
         {
            direction = 5;
         }
         else if ("bottomleft".equals(dir))
         {
            direction = 6;
         }
         else if ("bottom".equals(dir))
         {
            direction = 7;
         }
         else if ("bottomright".equals(dir))
         {
            direction = 8;
         }
         ListFormatUtil.setParaIndentLevel(target, direction);
      }
      else
      {
         shadowTypeValue = 2;
      }

      String color = (String) set.getAttribute("mso-effects-shadow-color");
      Color shadowColor = ColorParser.parseColor(color);
      String alay =
        (String) set.getAttribute("mso-effects-shadow-alpha");
      // Alpha is stored inverted: "40%" gives 60.
      float shadowDark = 0;
      if (ColorParser.hasText(alay))
      {
         alay = alay.substring(0, alay.indexOf("%"));
         shadowDark = 100 - NumberParser.parseFloat(alay, 100);
         //because value 100% means alpha value =0, and 0% means alpha value 100%
      }
      String direction = (String) set.getAttribute("mso-effects-shadow-angledirection");
      float angleDirection = 0;
      // The direction angle is divided by 60000: 2700000 gives 45.
      angleDirection = NumberParser.parseInt(direction, 0);
      angleDirection = angleDirection / 60000;
      // Distance and blur take the number before the first "p": "3pt" gives 3.
      String dist = (String) set.getAttribute("mso-effects-shadow-dpidistance");
      float distance = 0;
      if (ColorParser.hasText(dist))
      {
         dist = dist.substring(0, dist.indexOf("p"));
         distance = NumberParser.parseFloat(dist, 0);
      }
      
//dpiradius BlurRad
      String blurRad = (String) set.getAttribute("mso-effects-shadow-dpiradius");
      float blurRadius = 0;
      if (ColorParser.hasText(blurRad))
      {
         blurRad = blurRad.substring(0, blurRad.indexOf("p"));
         blurRadius = NumberParser.parseFloat(blurRad, 0);
      }
      ListFormatUtil.setCellBulletType(target, shadowTypeValue);
//shadow color
      if (shadowColor != null)
      {
         ListFormatUtil.setBulletFillColor(target, shadowColor);
      }
      
//shadow transparency
      if (shadowDark != -1)
      {
         // The −1 checks pass for the default 0, so these values are written whenever this method
         // runs.
         ListFormatUtil.setLineSpacingRatio(target, shadowDark);
      }
//shadow scale as a percentage
      if (scaleHzValue > 0)
      {
         ListFormatUtil.setSpaceBefore(target, scaleHzValue * 100);
      }
//shapeShadowBlur
      if (blurRadius != -1)
      {
         ListFormatUtil.setSpaceAfter(target, blurRadius);
      }
//shapeShadowAngle
      if (angleDirection != -1)
      {
         ListFormatUtil.setLeftIndentRatio(target, angleDirection);
      }
      
//shadowOffsetDist
      if (distance != -1)
      {
         ListFormatUtil.setRightIndentRatio(target, distance);
      }
   }

   /**
    * Applies the reflection effect to the target.
    */
   private void applyReflection(final AttributeSet set, AttributeSet2 target)
   {
      String startOpaq = (String) set.getAttribute("mso-effects-reflection-pctalphastart");
      int endOpaq = 0;
      if (ColorParser.hasText(startOpaq))
      {
         startOpaq = startOpaq.substring(0, startOpaq.indexOf("%"));
         // The start alpha is inverted ("20%" gives 80) and written only when it falls between 0
         // and 100.
         endOpaq = 100 - (int) NumberParser.parseFloat(startOpaq, 100);
      }
      String blur = (String) set.getAttribute("mso-effects-reflection-dpiradius");
      float blurRadius = 0;
      if (ColorParser.hasText(blur))
      {
         blur = blur.substring(0, blur.indexOf("p"));
         blurRadius = NumberParser.parseFloat(blur, 0);
      }
      String endPos = (String) set.getAttribute("mso-effects-reflection-dpidistance");
      float endPosition = 0;
      if (ColorParser.hasText(endPos))
      {
         endPos = endPos.substring(0, endPos.indexOf("p"));
         endPosition = NumberParser.parseFloat(endPos, 0);
      }
      
      // The end position percentage defaults to 100.
      float endOpaqPercent = 100;
      String endOpaqPer = (String) set.getAttribute("mso-effects-reflection-pctendpos");
      if (ColorParser.hasText(endOpaqPer))
      {
         endOpaqPer = endOpaqPer.substring(0, endOpaqPer.indexOf("%"));
         endOpaqPercent = NumberParser.parseFloat(endOpaqPer, 100);
      }
      
      ShapeAttributes.setEdgeMode(target, 1);
      if (endOpaq >= 0 && endOpaq <= 100)
      {
         ShapeAttributes.setShadowBlur(target, endOpaq);
      }
      ShapeAttributes.setOpacityPercent(target, endOpaqPercent);
      ShapeAttributes.setCharSpacing(target, blurRadius);
      ShapeAttributes.setTextSpacing(target, endPosition);
   }

   /**
    * Applies the glow effect to the target.
    */
   private void applyGlow(
           final AttributeSet set, AttributeSet2 target)
   {
      // The radius is the number before the first "p", and alpha is inverted as for the shadow.
      String radius = (String) set.getAttribute("mso-effects-glow-rad");
      float glow_radius = 0;
      if (ColorParser.hasText(radius))
      {
         radius = radius.substring(0, radius.indexOf("p"));
         glow_radius = NumberParser.parseFloat(radius, 0);
      }
      String color = (String) set.getAttribute("mso-effects-glow-color");
      Color glowColor = ColorParser.parseColor(color);
      String alay =
        (String) set.getAttribute("mso-effects-glow-alpha");
      int glowAlpha = 0;
      if (ColorParser.hasText(alay))
      {
         alay = alay.substring(0, alay.indexOf("%"));
         glowAlpha = 100 - (int) NumberParser.parseFloat(alay, 100);
         //because value 100% means alpha value =0, and 0% means alpha value 100%
      }
      ShapeAttributes.setBackgroundAlpha(target, 1);
      ShapeAttributes.setGlowRadius(target, glow_radius);
      ShapeAttributes.setBackgroundColor(target, glowColor);
      ShapeAttributes.setBrightness(target, glowAlpha);
   }

    /**
     * 设置文档页眉、页脚信息。
     *
     * @param attrs    <code>AttributeSet</code>类型对象，
     *                 页眉、页脚相关属性的集合。
     * @param position 段落索引。
     */
    private void setHeaderFooter(AttributeSet attrs, int position) {
        // position is the section number from buildStyles. Values of 0 or below are ignored, so
        // only sections numbered from 1 are recorded.
        if (position <= 0)
            return;

        // The six ids are stored in this order: header, footer, even header, even footer,
        // first-page header, first-page footer. Absent ones stay 0.
        int[] arr = new int[6];

        if (list == null) {
            list = new Vector(position);
        }
        // The list grows to the section number, so sections may arrive in any order.
        if (list.size() < position) {
            list.setSize(position);
        }
        String val = (String) attrs.getAttribute("mso-header");
        if (ColorParser.hasText(val)) {
            arr[0] = ColorParser.toInt(val);
            // elementName takes the raw mso-header value, which applyDocumentDefaults tests.
            elementName = val;
        }
        val = (String) attrs.getAttribute("mso-footer");
        if (ColorParser.hasText(val)) {
            arr[1] = ColorParser.toInt(val);
        }
        val = (String) attrs.getAttribute("mso-even-header");
        if (ColorParser.hasText(val)) {
            arr[2] = ColorParser.toInt(val);
        }
        val = (String) attrs.getAttribute("mso-even-footer");
        if (ColorParser.hasText(val)) {
            arr[3] = ColorParser.toInt(val);
        }
        val = (String) attrs.getAttribute("mso-first-header");
        if (ColorParser.hasText(val)) {
            arr[4] = ColorParser.toInt(val);
        }
        val = (String) attrs.getAttribute("mso-first-footer");
        if (ColorParser.hasText(val)) {
            arr[5] = ColorParser.toInt(val);
        }
        // Section N is stored at index N − 1.
        list.set(position - 1, arr);
    }

    /**
     * 设置边框和值。
     *
     * @param attrs <code>AttributeSet</code>类对象。
     * @param style 要设置边框的样式。
     */
    private void applyBorders(AttributeSet attrs, AttributeSet2 style) {

        // Starts from the style's current box and clears the border scratch fields before the
        // first parseBorder call.
        short[] boxData = styleWriter.getBox(style);
        String val;
        boolean shadow = false;
        boolean topBorder = false, leftBorder = false;
        boolean bottomBorder = false, rightBorder = false;
        borderStyleIndex = -1;
        borderColor = null;
        borderWidth = -1;

        val = (String) attrs.getAttribute("mso-border-shadow");
        if (ColorParser.hasText(val)) {
            boxData = styleWriter.setShadow(boxData, true);
            shadow = true;
        }

        // mso-border-alt sets all four sides and marks them for padding. With a shadow, bottom and
        // right get the mirrored style.
        val = (String) attrs.getAttribute("mso-border-alt");
        if (ColorParser.hasText(val)) {
            parseBorder(val, attrs, shadow, 0, false);
            short[] boldStyle = styleWriter.setValue205(borderStyleIndex, null);
            short[] thickness = styleWriter.setPercent203(borderWidth, boldStyle);
            short[] colorData = styleWriter.setColor204(borderColor, thickness);

            styleWriter.setTopBorder(style, colorData);
            styleWriter.setLeftBorder(style, colorData);

            // bottom and right borders take the shadow variant of the style
            int shadowStyleIndex = ChartStyle.mirrorType(1, borderStyleIndex);
            if (shadow && borderStyleIndex != shadowStyleIndex) {
                short[] boxData2 = colorData.clone();
                colorData = styleWriter.setValue205(shadowStyleIndex, boxData2);
            }

            styleWriter.setBottomBorder(style, colorData);
            styleWriter.setRightBorder(style, colorData);
            topBorder = leftBorder = true;
            bottomBorder = rightBorder = true;
        } else {
            // Without mso-border-alt, border gives the width and color for all sides, and
            // border-style can change the style per side. The side flags stay false here, so
            // mso-padding-alt pads only sides set by another property.
            val = (String) attrs.getAttribute("border");
            if (ColorParser.hasText(val)) {
                parseBorder(val, attrs, shadow, 0, false);
                short[] boldStyle = styleWriter.setValue205(borderStyleIndex, null);
                short[] thickness = styleWriter.setPercent203(borderWidth, boldStyle);
                short[] colorData = styleWriter.setColor204(borderColor, thickness);

                // per-side border styles: top, right, bottom, left
                val = (String) attrs.getAttribute("border-style");
                String[] borderStyles = ColorParser.splitValues(val);
                int styleIndex;
                short[] boxData2;
                // Four border-style values go top, right, bottom, left. "none" removes that side,
                // and other values clone the base array with their own style.
                if ((borderStyles != null) && (borderStyles.length == 4)) {
                    if ("none".equals(borderStyles[0])) {
                        styleWriter.setTopBorder(style, DefaultValues.NO_BORDER);
                    } else {
                        styleIndex = this.parseBorderStyle(borderStyles[0]);
                        boxData2 = colorData.clone();
                        styleWriter.setValue205(styleIndex, boxData2);
                        styleWriter.setTopBorder(style, boxData2);
                    }

                    if ("none".equals(borderStyles[1])) {
                        styleWriter.setRightBorder(style, DefaultValues.NO_BORDER);
                    } else {
                        styleIndex = this.parseBorderStyle(borderStyles[1]);
                        boxData2 = colorData.clone();
                        styleWriter.setValue205(styleIndex, boxData2);
                        styleWriter.setRightBorder(style, boxData2);
                    }

                    if ("none".equals(borderStyles[2])) {
                        styleWriter.setBottomBorder(style, DefaultValues.NO_BORDER);
                    } else {
                        styleIndex = this.parseBorderStyle(borderStyles[2]);
                        boxData2 = colorData.clone();
                        styleWriter.setValue205(styleIndex, boxData2);
                        styleWriter.setBottomBorder(style, boxData2);
                    }

                    if ("none".equals(borderStyles[3])) {
                        styleWriter.setLeftBorder(style, DefaultValues.NO_BORDER);
                    } else {
                        styleIndex = this.parseBorderStyle(borderStyles[3]);
                        boxData2 = colorData.clone();
                        styleWriter.setValue205(styleIndex, boxData2);
                        styleWriter.setLeftBorder(style, boxData2);
                    }
                } else {
                    styleWriter.setTopBorder(style, colorData);
                    styleWriter.setLeftBorder(style, colorData);
                    styleWriter.setBottomBorder(style, colorData);
                    styleWriter.setRightBorder(style, colorData);
                }

                borderStyleIndex = -1;
                borderWidth = -1;
                borderColor = null;
            }
        }

        // Side properties override the shorthand: the mso-*-alt form wins over the CSS side
        // property. Each side resets the scratch fields after use.
        val = (String) attrs.getAttribute("mso-border-top-alt");
        if (ColorParser.hasText(val)) {
            parseBorder(val, attrs, shadow, 0, false);
            short[] boldStyle = styleWriter.setValue205(borderStyleIndex, null);
            short[] thickness = styleWriter.setPercent203(borderWidth, boldStyle);
            short[] colorData = styleWriter.setColor204(borderColor, thickness);

            styleWriter.setTopBorder(style, colorData);
            borderStyleIndex = -1;
            borderWidth = -1;
            borderColor = null;
            topBorder = true;
        } else {
            val = (String) attrs.getAttribute("border-top");
            if (ColorParser.hasText(val)) {
                parseBorder(val, attrs, shadow, 0, false);
                short[] boldStyle = styleWriter.setValue205(borderStyleIndex, null);
                short[] thickness = styleWriter.setPercent203(borderWidth, boldStyle);
                short[] colorData = styleWriter.setColor204(borderColor, thickness);

                styleWriter.setTopBorder(style, colorData);
                borderStyleIndex = -1;
                borderWidth = -1;
                borderColor = null;
                topBorder = true;
            }
        }

        val = (String) attrs.getAttribute("mso-border-left-alt");
        if (ColorParser.hasText(val)) {
            parseBorder(val, attrs, shadow, 0, false);
            short[] boldStyle = styleWriter.setValue205(borderStyleIndex, null);
            short[] thickness = styleWriter.setPercent203(borderWidth, boldStyle);
            short[] colorData = styleWriter.setColor204(borderColor, thickness);

            styleWriter.setLeftBorder(style, colorData);
            borderStyleIndex = -1;
            borderWidth = -1;
            borderColor = null;
            leftBorder = true;
        } else {
            val = (String) attrs.getAttribute("border-left");
            if (ColorParser.hasText(val)) {
                parseBorder(val, attrs, shadow, 0, false);
                short[] boldStyle = styleWriter.setValue205(borderStyleIndex, null);
                short[] thickness = styleWriter.setPercent203(borderWidth, boldStyle);
                short[] colorData = styleWriter.setColor204(borderColor, thickness);

                styleWriter.setLeftBorder(style, colorData);
                borderStyleIndex = -1;
                borderWidth = -1;
                borderColor = null;
                leftBorder = true;
            }
        }

        val = (String) attrs.getAttribute("mso-border-bottom-alt");
        if (ColorParser.hasText(val)) {
            parseBorder(val, attrs, shadow, 0, false);
            short[] boldStyle = styleWriter.setValue205(borderStyleIndex, null);
            short[] thickness = styleWriter.setPercent203(borderWidth, boldStyle);
            short[] colorData = styleWriter.setColor204(borderColor, thickness);

            styleWriter.setBottomBorder(style, colorData);
            borderStyleIndex = -1;
            borderWidth = -1;
            borderColor = null;
            bottomBorder = true;
        } else {
            val = (String) attrs.getAttribute("border-bottom");
            if (ColorParser.hasText(val)) {
                parseBorder(val, attrs, shadow, 0, false);
                short[] boldStyle = styleWriter.setValue205(borderStyleIndex, null);
                short[] thickness = styleWriter.setPercent203(borderWidth, boldStyle);
                short[] colorData = styleWriter.setColor204(borderColor, thickness);

                styleWriter.setBottomBorder(style, colorData);
                borderStyleIndex = -1;
                borderWidth = -1;
                borderColor = null;
                bottomBorder = true;
            }
        }

        val = (String) attrs.getAttribute("mso-border-right-alt");
        if (ColorParser.hasText(val)) {
            parseBorder(val, attrs, shadow, 0, false);
            short[] boldStyle = styleWriter.setValue205(borderStyleIndex, null);
            short[] thickness = styleWriter.setPercent203(borderWidth, boldStyle);
            short[] colorData = styleWriter.setColor204(borderColor, thickness);

            styleWriter.setRightBorder(style, colorData);
            borderStyleIndex = -1;
            borderWidth = -1;
            borderColor = null;
            rightBorder = true;
        } else {
            val = (String) attrs.getAttribute("border-right");
            if (ColorParser.hasText(val)) {
                parseBorder(val, attrs, shadow, 0, false);
                short[] boldStyle = styleWriter.setValue205(borderStyleIndex, null);
                short[] thickness = styleWriter.setPercent203(borderWidth, boldStyle);
                short[] colorData = styleWriter.setColor204(borderColor, thickness);

                styleWriter.setRightBorder(style, colorData);
                borderStyleIndex = -1;
                borderWidth = -1;
                borderColor = null;
                rightBorder = true;
            }
        }

        // The between border is parsed with between 1, so its line style is read.
        val = (String) attrs.getAttribute("mso-border-between");
        if (ColorParser.hasText(val)) {
            parseBorder(val, attrs, shadow, 1, false);
            short[] boldStyle = styleWriter.setValue205(borderStyleIndex, null);
            short[] thickness = styleWriter.setPercent203(borderWidth, boldStyle);
            short[] colorData = styleWriter.setColor204(borderColor, thickness);

            styleWriter.setBetweenBorder(style, colorData);
            borderStyleIndex = -1;
            borderWidth = -1;
            borderColor = null;
        }

        // process padding
        val = (String) attrs.getAttribute("mso-padding-alt");
        // Four padding values (top, right, bottom, left) apply only to sides that got a border
        // above.
        if (ColorParser.hasText(val)) {
            float[] padding = ColorParser.parseFloats(val);
            if ((padding != null) && (padding.length == 4)) {
                if (topBorder) {
                    boxData = styleWriter.setTopPadding(boxData,
                            padding[0]);
                }
                if (rightBorder) {
                    boxData = styleWriter.setRightPadding(boxData,
                            padding[1]);
                }
                if (bottomBorder) {
                    boxData = styleWriter.setBottomPadding(boxData,
                            padding[2]);
                }
                if (leftBorder) {
                    boxData = styleWriter.setLeftPadding(boxData,
                            padding[3]);
                }
            }
        } else {
            // Without mso-padding-alt, the box is replaced by the box of the paragraph's style
            // entry.
            boxData = styleWriter.getBox(
                    getStyleAt(styleWriter.getStyleIndex(style)));
        }

        styleWriter.setBox(style, boxData);
    }

    /**
     * 应用背景(底纹)。
     *
     * @param attrs        <code>AttributeSet</code>对象。
     * @param style        要设置背景的样式。
     * @param isCell       是否是单元格。
     * @param hasCellAttrs 为真且是单元格时忽略background属性。
     * @param removeQuote  是否需要去掉前面字符标记。
     */
    public void applyBackground(AttributeSet attrs, AttributeSet2 style, boolean isCell, boolean hasCellAttrs, boolean removeQuote) {
        // Later properties replace the color of earlier ones: background, then background-color,
        // then mso-shading. A pattern alone, without a color, does not cause a write.
        int pattern = 0;
        Color bgColor = null;
        Color patternColor = null;
        boolean hasPattern = false;
        String background;

        background = (String) attrs.getAttribute("background");
        // For cells with their own attributes, such as highlighted characters, the background
        // shorthand is skipped. "transparent" means no color.
        if ((!isCell || !hasCellAttrs) && ColorParser.hasText(background)) {
            if (removeQuote) {
                background = stripMarker(background);
            }
            hasPattern = true;
            if (!"transparent".equalsIgnoreCase(background)) {
                bgColor = ColorParser.parseColor(background);
            } else {
                bgColor = null;
            }
        }

        background = (String) attrs.getAttribute("background-color");
        if (ColorParser.hasText(background)) {
            hasPattern = true;
            bgColor = ColorParser.parseColor(background);
        }

        // windowtext means no color.
        background = (String) attrs.getAttribute("mso-shading");
        if (ColorParser.hasText(background)) {
            if (removeQuote) {
                background = this.stripMarker(background);
            }
            hasPattern = true;
            if (!"windowtext".equalsIgnoreCase(background)) {
                bgColor = ColorParser.parseColor(background);
            } else {
                bgColor = null;
            }
        }

        background = (String) attrs.getAttribute("mso-pattern");
        if (ColorParser.hasText(background)) {
            if (removeQuote) {
                background = this.stripMarker(background);
            }
            // The first token is the pattern and the second its foreground color.
            String[] patterns = ColorParser.splitValues(background);
            if (patterns.length > 0) {
                pattern = this.patternIndex(patterns[0]);
                if (patterns.length > 1) {
                    hasPattern = true;
                    patternColor = ColorParser.parseColor(patterns[1]);
                }
            }
        }
        // Cells write cell shading; paragraphs write the quaternary array.
        if (hasPattern) {
            short[] attributes = styleWriter.setPatternColor(patternColor, null);
            attributes = styleWriter.setBackgroundColor(bgColor, attributes);
            attributes = styleWriter.setPattern(pattern, attributes);
            if (isCell) {
                styleWriter.setCellShading(style, attributes);
            } else {
                styleWriter.setQuaternaryArray(style, attributes);
            }
        }
    }


    /**
     * 将WORD支持的图案样式转换为CDM中的类型。
     *
     * @param pattern String,WORD支持的图案样式。
     * @return 图案样式。
     */
    public int patternIndex(String pattern) {
        int patIdx = 0;

        // Prefix tests, ordered so that "gray-55" and "gray-50" are checked before "gray-5".
        // Unknown patterns give 0.
        if (pattern.startsWith("solid"))
            patIdx = 1;
        else if (pattern.startsWith("gray-55"))
            patIdx = 14;
        else if (pattern.startsWith("gray-50"))
            patIdx = 13;
        else if (pattern.startsWith("gray-5"))
            patIdx = 2;
        else if (pattern.startsWith("gray-10"))
            patIdx = 3;
        else if (pattern.startsWith("gray-125"))
            patIdx = 4;
        else if (pattern.startsWith("gray-15"))
            patIdx = 5;
        else if (pattern.startsWith("gray-20"))
            patIdx = 6;
        else if (pattern.startsWith("gray-25"))
            patIdx = 7;
        else if (pattern.startsWith("gray-30"))
            patIdx = 8;
        else if (pattern.startsWith("gray-35"))
            patIdx = 9;
        else if (pattern.startsWith("gray-375"))
            patIdx = 10;
        else if (pattern.startsWith("gray-40"))
            patIdx = 11;
        else if (pattern.startsWith("gray-45"))
            patIdx = 12;
        else if (pattern.startsWith("gray-60"))
            patIdx = 15; // 60%灰色
        else if (pattern.startsWith("gray-625"))
            patIdx = 16;
        else if (pattern.startsWith("gray-65"))
            patIdx = 17;
        else if (pattern.startsWith("gray-70"))
            patIdx = 18;
        else if (pattern.startsWith("gray-75"))
            patIdx = 19;
        else if (pattern.startsWith("gray-80"))
            patIdx = 20;
        else if (pattern.startsWith("gray-85"))
            patIdx = 21;
        else if (pattern.startsWith("gray-875"))
            patIdx = 22;
        else if (pattern.startsWith("gray-90"))
            patIdx = 23;
        else if (pattern.startsWith("gray-95"))
            patIdx = 24; // 95%灰色
        else if (pattern.startsWith("horz-stripe"))
            patIdx = 36; // 水平条纹
        else if (pattern.startsWith("vert-stripe"))
            patIdx = 35; // 垂直条纹
        else if (pattern.startsWith("reverse-diag-stripe"))
            patIdx = 27; // 反对角条纹
        else if (pattern.startsWith("diag-stripe"))
            patIdx = 28; // 对角条纹
        else if (pattern.startsWith("horz-cross"))
            patIdx = 57; // 水平棋盘形图案
        else if (pattern.startsWith("diag-cross"))
            patIdx = 53;
        else if (pattern.startsWith("thin-horz-stripe"))
            patIdx = 32; // 薄的水平条纹
        else if (pattern.startsWith("thin-vert-stripe"))
            patIdx = 31; // 薄的垂直条纹
        else if (pattern.startsWith("thin-reverse-diag-stripe"))
            patIdx = 25; // 薄的反对角条纹
        else if (pattern.startsWith("thin-diag-stripe"))
            patIdx = 26;
        else if (pattern.startsWith("thin-horz-cross"))
            patIdx = 55;
        else if (pattern.startsWith("thin-diag-cross"))
            patIdx = 59;

        return patIdx;
    }

    /**
     * 分析边框，并且得到得到边框的属性。
     *
     * @param border  <code>String</code>边框字符解析。
     * @param attrs   控制属性集合。
     * @param shadow  布尔值，指定是否包含阴影。
     * @param between 为-1时不解析边框线样式。
     * @param inner   布尔值，指定是否是在单元格内部的边框线。
     */
    private void parseBorder(String border, AttributeSet attrs, boolean shadow, int between,
                             boolean inner) {

        // Leaves its result in the scratch fields. It fills color and width from fallbacks only
        // when they are still empty, so callers reset the fields first.
        String[] tokens = ColorParser.splitValues(border);
        if (tokens != null) {
            Color tokenColor;
            for (int i = 0, length = tokens.length; i < length; i++) {
                // A token that parses as a color is the color, one starting with a digit or dot is
                // the width, and any other token is the line style.
                tokenColor = ColorParser.parseColor(tokens[i]);
                if (tokenColor != null) {
                    this.borderColor = tokenColor;
                } else if (tokens[i].startsWith("0")
                        || tokens[i].startsWith("1")
                        || tokens[i].startsWith("2")
                        || tokens[i].startsWith("3")
                        || tokens[i].startsWith("4")
                        || tokens[i].startsWith("5")
                        || tokens[i].startsWith("6")
                        || tokens[i].startsWith(".")
                        || tokens[i].startsWith("7")
                        || tokens[i].startsWith("8")
                        || tokens[i].startsWith("9")) {
                    this.borderWidth = ColorParser.parseLength(tokens[i]);
                } else {
                    if (between == -1)
                        continue;

                    // "windowtext" is a color name, not a border style
                    if ("windowtext".equalsIgnoreCase(tokens[i])) {
                        continue;
                    }

                    this.borderStyleIndex = this.parseBorderStyle(tokens[i]);
                }
            }
        }

        // Missing colors come from mso-border-color-alt, then border-color.
        if (this.borderColor == null) {
            border = (String) attrs.getAttribute("mso-border-color-alt");
            if (ColorParser.hasText(border)) {
                this.borderColor = ColorParser.parseColor(border);
            } else {
                border = (String) attrs.getAttribute("border-color");
                if (ColorParser.hasText(border)) {
                    this.borderColor = ColorParser.parseColor(border);
                }
            }
        }

        // Missing or zero widths come from mso-border-width-alt, then border-width.
        if (this.borderWidth <= 0) {
            border = (String) attrs.getAttribute("mso-border-width-alt");
            if (ColorParser.hasText(border)) {
                this.borderWidth = ColorParser.parseLength(border, 0);
            } else {
                border = (String) attrs.getAttribute("border-width");
                if (ColorParser.hasText(border)) {
                    this.borderWidth = ColorParser.parseLength(border, 0);
                }
            }
        }

        // The width is converted to a per-line width, then clamped to 1 to 31 for inner borders or
        // capped at 6 otherwise. Without a positive width, all three fields are cleared, meaning
        // no border.
        if (borderWidth > 0) {
            borderWidth = adjustBorderWidth(borderWidth, shadow, borderStyleIndex);
            if (inner) {
                if (borderWidth > 31) {
                    borderWidth = 31;
                } else if (borderWidth < 1) {
                    borderWidth = 1;
                }
            } else if (borderWidth > 6) {
                borderWidth = 6;
            }
        } else {
            borderStyleIndex = -1;
            borderColor = null;
            borderWidth = -1;
        }
    }

    /**
     * Turns a total border width into the width of one line. Examples: 4.5 pt double gives 1.5; 3
     * pt double with a shadow gives 1.5 / 3 = 0.5; 5 pt triple gives 1.
     */
    protected static float adjustBorderWidth(float borderWidth, boolean shadow, int style) {
        float width = borderWidth;
        if (shadow) {
            width /= 2;
        }
        if ((style == 6)
            || (style == 13)) {
            width /= 3;
        } else if (style == 7) {
            // "triple" style
            width /= 5;
        } else if ((style == 8) || (style == 9)) {
            // "thin-thick-small-gap" or "thick-thin-small-gap" style
            width -= 1.5;
        } else if ((style == 10) || (style == 11) || (style == 12)) {
            width /= 2;
        } else if ((style == 14) || (style == 15) || (style == 17)) {
            // "thin-thick-large-gap", "thick-thin-large-gap" or "wave" style
            width -= 2.25;
        } else if (style == 16) {
            // "thin-thick-thin-large-gap" style
            width = (width - 3) / 2;
        } else if (style == 18) {
            width = 0.75f;
        } else if (style == 19) {
            // "dash-dot-stroked" style, adjust it will be 3pt
            width = 3;
        } else if ((style == 20) || (style == 21)) {
            // The 3D styles lose 3 from 6 pt up and 1.5 below, so 6 gives 3 and 4.5 gives 3.
            if (width >= 6) {
                width -= 3;
            } else {
                width -= 1.5;
            }
        }

        return width;
    }

    /**
     * 获得对应的边框线样式。
     *
     * @param style String，样式字符串。
     * @return 边框线样式。
     */
    protected static int parseBorderStyle(String style) {
        // Codes match the cases of adjustBorderWidth. Unknown names, "none" included, give 0 like
        // solid, which is why applyBorders tests "none" before calling this.
        if ("solid".equals(style)) {
            return 0;
        } else if ("dotted".equals(style)) {
            return 1;
        } else if ("dash-small-gap".equals(style)) {
            return 2;
        } else if ("dashed".equals(style)) {
            return 3;
        } else if ("dot-dash".equals(style)) {
            return 4;
        } else if ("dot-dot-dash".equals(style)) {
            return 5;
        } else if ("double".equals(style)) {
            return 6;
        } else if ("triple".equals(style)) {
            return 7;
        } else if ("thin-thick-small-gap".equals(style)) {
            return 8;
        } else if ("thick-thin-small-gap".equals(style)) {
            return 9;
        } else if ("thin-thick-thin-small-gap".equals(style)) {
            return 10;
        } else if ("thin-thick-medium-gap".equals(style)) {
            return 11;
        } else if ("thick-thin-medium-gap".equals(style)) {
            return 12;
        } else if ("thin-thick-thin-medium-gap".equals(style)) {
            return 13;
        } else if ("thin-thick-large-gap".equals(style)) {
            return 14;
        } else if ("thick-thin-large-gap".equals(style)) {
            return 15;
        } else if ("thin-thick-thin-large-gap".equals(style)) {
            return 16;
        } else if ("wave".equals(style)) {
            return 17;
        } else if ("double-wave".equals(style)) {
            return 18;
        } else if ("dash-dot-stroked".equals(style)) {
            return 19;
        } else if ("three-d-emboss".equals(style)) {
            return 20;
        } else if ("three-d-engrave".equals(style)) {
            return 21;
        } else if ("outset".equals(style)) {
            return 22;
        } else if ("inset".equals(style)) {
            return 23;
        }

        // for unknown case
        return 0;
    }
}
