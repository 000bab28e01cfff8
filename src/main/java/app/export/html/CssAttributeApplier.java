package app.export.html;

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
import app.shared.model.constants.DefaultValues;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.commonkit.font.FontFileInfo;

// Turns parsed CSS rules into styles and tables for the document.
public class CssAttributeApplier {
    private TextProps currentEntry;
    private IntObjectTable entryById = new IntObjectTable(12);
    private Hashtable indexByName = new Hashtable();
    private Hashtable displayNames = new Hashtable();
    private IntObjectTable extraEntries = new IntObjectTable(12);
    protected IntList primaryList = new IntList();
    protected IntList secondaryList = new IntList();
    private int entryCount = 15;
    private Hashtable styleCache = new Hashtable(100);

    protected AttributeSet2 defaultStyle;

    private float defaultFontSize = 10.5f;

    private Vector keys = new Vector(100);
    private Vector parseStates = new Vector(100);
    private Vector items = new Vector();
    private Hashtable attributeMap = new Hashtable();
    private ViewSpan currentState = new ViewSpan();
    private Hashtable styleByName = new Hashtable();
    private AttributeSet2 baseStyle = new AttributeSet2(DefaultValues.defaults);
    protected AttributeSet2 defaultStyle2 = new AttributeSet2(DefaultValues.defaults);
    private AttrStyleManager styleWriter;
    private WpDocument docContext;
    private DoorData currentSection;
    protected boolean baseResolved;
    protected Hashtable fontObjects = new Hashtable();
    protected Hashtable attributeCache = new Hashtable();
    protected Vector pendingItems = new Vector();
    protected boolean fontLookupEnabled;
    protected boolean linkStyled;
    protected boolean compatMode;
    private short[] savedFontData;
    protected Vector list;
    private int currentLevel = 0;
    private Hashtable listIndexMap = new Hashtable();
    protected boolean stateFlag;
    private IntList savedList;
    protected IntList activeIndexes;
    protected boolean layoutFlag;
    protected boolean listFlag;
    private String baseDirectory;
    private String alignName;
    private StyleRecord styleRecord;
    protected boolean[] flags = new boolean[7];
    protected String elementName;
    private IntList outlineList = new IntList();
    private IntList footerBorders = new IntList();
    private int savedIndex;
    private Color savedColor;
    private float savedSize;

    public CssAttributeApplier(WpDocument doc, DoorData section, String baseDir, String alignMode) {
        this.docContext = doc;
        this.currentSection = section;
        this.styleWriter = (AttrStyleManager)doc.getStyleManager();
        this.baseDirectory = baseDir;
        this.alignName = alignMode;
    }

    /**
     * Precondition: text is non-null and non-empty, since charAt(0) would throw. For example,
     * "times" becomes "Times".
     */
    protected String capitalize(String text) {
        return new StringBuilder(String.valueOf(Character.toUpperCase(text.charAt(0)))).append(text.substring(1)).toString();
    }

    private void loadFontFace(AttributeSet attrs) {
        String family = (String)attrs.getAttribute("font-family");
        if (ColorNames.hasText(family)) {
            String altFamily = (String)attrs.getAttribute("mso-font-alt");
            String faceName;
            // mso-font-alt, when present, replaces the face name, but the table key is still
            // font-family.
            if (!ColorNames.hasText(altFamily)) {
                faceName = family;
            }
            else {
                faceName = capitalize(altFamily);
            }
            Object placeholder = null;
            byte charset = 0;
            String charsetText = (String)attrs.getAttribute("mso-font-charset");
            if (ColorNames.hasText(charsetText)) {

                // The cast keeps the low 8 bits, so a charset of 128 is stored as -128.
                charset = (byte)NumberParser.parseInt(charsetText, 0);
            }
            byte genericFamily = 0;
            String genericText = (String)attrs.getAttribute("mso-generic-font-family");
            if (ColorNames.hasText(genericText)) {

                genericFamily = this.parseFontFamily(genericText);
            }
            byte[] panose = new byte[10];
            String panoseText = (String)attrs.getAttribute("panose-1");
            if (ColorNames.hasText(panoseText)) {

                String[] parts = ColorNames.split(panoseText);
                int length = parts.length;
                int i = 0;
                // Panose is always 10 bytes. Extra parts are ignored and missing ones stay 0.
                while (i < length && i < 10) {

                    panose[i] = (byte)NumberParser.parseInt(parts[i], 0);
                    ++i;
                }
            }
            byte[] signature;
            String signatureText = (String)attrs.getAttribute("mso-font-signature");
            if (ColorNames.hasText(signatureText)) {

                // charset byte followed by up to six big-endian ints
                signature = new byte[25];
                int i = 1;
                signature[0] = charset;
                String[] parts = ColorNames.split(signatureText);
                int length = parts.length;
                int k = 0;
                // Six ints fill bytes 1 to 24. For example, 0x01020304 becomes 01 02 03 04. Fewer
                // parts leave the trailing bytes 0.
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
                signature = new byte[]{charset};
            }
            // The first @font-face rule for a family wins, and later ones are ignored.
            // fontLookupEnabled is set only when an entry is added.
            if (!this.fontObjects.containsKey(family)) {

                this.fontLookupEnabled = true;
                this.fontObjects.put(family, new FontFileInfo(panose, family, genericFamily, faceName, signature));
            }
        }
    }

    /**
     * Matching ignores case. Unrecognized names give 0.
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

    protected void copyStyles(WStyleSheet sheet) {
        Enumeration styleNames = sheet.getStyleNames();
        while (styleNames.hasMoreElements()) {
            String name = (String)styleNames.nextElement();
            Style style = sheet.getStyle(name);
            if (style == null) continue;
            // The first Style stored under a name is kept as the same object. Later sheets'
            // attributes are added into it rather than replacing it.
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
        // Example weights: "p.x" gives 10 + 1 = 11, "#id" gives 100, ".x" gives 10, "a:hover"
        // gives 1 + 10 = 11, "p" gives 1. A lone "." or "#" adds nothing for the class or id part.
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

    private void pushSelector(String text) {
        this.currentState.items.addElement(text);
        // A single pushed selector gets start 1 and position 1, the same weight selectorWeight
        // gives a bare tag. Callers add 10 for a pseudo-class, so "a:link" ends at 11, matching
        // selectorWeight("a:link").
        this.currentState.start = 1;
        this.currentState.position = 1;
    }

    /**
     * Precondition: the split yields at least one part, or parts[length - 1] throws. start grows
     * by one per part, and position sums the part weights.
     */
    private String pushSelectorPath(String path) {
        String[] parts = ColorNames.split(path);
        int length = parts.length;
        for (int i = 0; i < length; ++i) {
            this.currentState.items.addElement(parts[i]);
            this.currentState.start += 1;
            this.currentState.position += this.selectorWeight(parts[i]);
        }
        return parts[length - 1];
    }

    private void addSimpleRule(String selector, AttributeSet attrs) {
        this.addRule(selector, attrs, false, false, -1);
    }

    /**
     * The recorded key is the last pushed item, not selector. For "p.x" the key is "p.x" while
     * readStyle gets "x", and the "a" fallback records "a" under the "a:link" rule.
     */
    private void addRule(String selector, AttributeSet attrs, boolean register, boolean flag, int level) {
        this.currentState.attributes = attrs;
        this.keys.addElement((String)this.currentState.items.lastElement());
        if (register) {
            this.readStyle(attrs, selector, flag, level);
        }
        // Each rule keeps its own ViewSpan. The next rule starts from an empty one.
        this.parseStates.addElement(this.currentState);
        this.currentState = new ViewSpan();
    }

    protected boolean buildStyles() {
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
        this.currentEntry = new TextProps();
        if (this.styleCache.containsKey("p")) {
            this.pushSelector("p");
            this.addRule("p", (AttributeSet)this.styleCache.remove("p"), true, true, 94);
        }
        boolean hasAnchor = this.styleCache.containsKey("a");
        AttributeSet anchorAttrs = null;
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
        if (this.styleCache.containsKey("a:visited")) {
            this.compatMode = true;
            this.pushSelector("a:visited");
            this.currentState.position += 10;
            this.applyLinkStyle(this.currentEntry.style);
            this.addRule("a:visited", (AttributeSet)this.styleCache.remove("a:visited"), true, false, 86);
        } else if (hasAnchor) {
            this.compatMode = true;
            this.applyLinkStyle(this.currentEntry.style);
            // "a" may already have been removed by the a:link fallback above. In that case its
            // attributes are reused here. If both a:link and a:visited exist, "a" stays in the
            // cache and the main loop handles it as a simple rule.
            if (anchorAttrs == null) {
                anchorAttrs = (AttributeSet)this.styleCache.remove("a");
            }
            // Only readStyle runs here. No ViewSpan or key is recorded for a:visited on this path.
            this.readStyle(anchorAttrs, "a:visited", false, 86);
        }
        // div.sectionN rules and div rules with a page, applied as page setups below
        Hashtable remaining = null;
        boolean lfoFlag = false;
        boolean oisExcelPage = false;
        Enumeration sitesIndex = this.styleCache.keys();
        while (sitesIndex.hasMoreElements()) {
            String key = (String)sitesIndex.nextElement();
            AttributeSet ruleAttrs = (AttributeSet)this.styleCache.remove(key);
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
            // Rules whose name contains "lfo" after the "@" are put back and applied in a later
            // pass. Other "@" rules are applied immediately.
            if (key.startsWith("@")) {
                if (key.indexOf("lfo") > 0) {
                    lfoFlag = true;
                    this.styleCache.put(key, ruleAttrs);
                    continue;
                }
                this.applyListOverride(key, ruleAttrs);
                continue;
            }
            // Every branch below must end in addRule, which installs a fresh ViewSpan, or in
            // currentState.reset(). Otherwise the parts pushed here would carry over into the next
            // key's selector.
            String lastTag = this.pushSelectorPath(key);
            if (this.currentState.start == 1) {
                if (lastTag.startsWith("p.") && lastTag.length() > 2) {
                    String tag = lastTag.substring(2);
                    this.addRule(tag, ruleAttrs, true, true, this.getStyleIndex(tag));
                    continue;
                }
                // A class rule with a pseudo-class is only recorded and never registered as a
                // style.
                if (lastTag.startsWith(".") && lastTag.length() > 1) {
                    if (lastTag.indexOf(":") == -1) {
                        this.addRule(lastTag.substring(1), ruleAttrs, true, true, 4094);
                        continue;
                    }
                    this.addSimpleRule(lastTag, ruleAttrs);
                    continue;
                }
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
                if (lastTag.startsWith("div.") && lastTag.length() > 4) {
                    int sectionIndex = lastTag.indexOf("section");
                    // The "section" marker must follow "div." and be followed by a numeric suffix.
                    // For "div.section2", sectionIndex is 4 and the suffix is "2". The rule is
                    // stored under "section2" and applied as a page setup below.
                    if (sectionIndex >= 4 && lastTag.length() > sectionIndex + 7) {
                        String tag = lastTag.substring(4);
                        if (ColorNames.isNumeric(lastTag.substring(sectionIndex + 7))) {
                            if (remaining == null) {
                                remaining = new Hashtable();
                            }
                            String pageName = (String)ruleAttrs.getAttribute("page");
                            if (ColorNames.hasText(pageName)) {
                                // The named page rule is looked up in lower case, removed from the
                                // cache and merged into the div's attributes. It is not processed
                                // again as a rule of its own if the loop has not reached it yet.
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
                        // A section-like class with a non-numeric suffix becomes a plain rule and
                        // is never checked for a "page" attribute.
                        this.addSimpleRule(lastTag, ruleAttrs);
                        continue;
                    }
                    // A div with a "page" attribute gets the same page-setup handling, but unlike
                    // a numbered section it does not set the return flag.
                    String pageName = (String)ruleAttrs.getAttribute("page");
                    if (ColorNames.hasText(pageName)) {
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
                // These are put back into styleCache with no rule recorded, so they stay there
                // after this method unless the lfo sweep below runs.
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
        // This runs only after every element and class rule has been read.
        if (this.savedFontData == null) {
            this.createNormalWebStyle();
        }
        // This sweep removes every key still in styleCache, and only keys starting with "@" are
        // applied. Lfo rules therefore run after all other "@" rules and after
        // createNormalWebStyle. Any "section" or "words" entries put back above are dropped too.
        if (lfoFlag) {
            Enumeration lfoKeys = this.styleCache.keys();
            while (lfoKeys.hasMoreElements()) {
                String key = (String)lfoKeys.nextElement();
                AttributeSet ruleAttrs = (AttributeSet)this.styleCache.remove(key);
                if (!key.startsWith("@")) continue;
                this.applyListOverride(key, ruleAttrs);
            }
        }

        if (remaining != null) {
            Enumeration sectionKeys = remaining.keys();
            boolean zeroBased = false;
            while (sectionKeys.hasMoreElements()) {
                String key = (String)sectionKeys.nextElement();
                AttributeSet ruleAttrs = (AttributeSet)remaining.remove(key);
                AttributeSet2 pageStyle2 = null;
                // Page styles inherit from baseStyle until baseResolved is set. After that they
                // start from the defaults alone.
                pageStyle2 = !this.baseResolved ? new AttributeSet2(this.baseStyle, this.docContext) : new AttributeSet2(DefaultValues.defaults);
                this.readFootnoteSettings(ruleAttrs, pageStyle2);
                int temp = key.indexOf("section");
                String temp2 = key;
                if (temp >= 0) {
                    temp2 = key.substring(temp + 7);
                }
                // For key "section2" the suffix "2" gives section number 2. A key without
                // "section" is parsed whole.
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
        // True only when at least one div rule with a numeric section suffix was found.
        return oisExcelPage;
    }

    private void applyLinkStyle(AttributeSet2 target) {
        this.styleWriter.setColor(target, Color.blue);
        this.styleWriter.setUnderline(target, 2);
    }

    /**
     * Matching ignores case. Any other text returns 0.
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
        String temp;
        int[] values = this.docContext.getRevisionSettings().getMarkFormats();
        // The array holds a format and a color slot per kind: kind 1 uses 0 and 1, kind 2 uses 2
        // and 3, kind 12 uses 4 and 5. A missing or short array is padded with these defaults. A
        // short array's own entries are copied over the defaults, so they win.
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
        // Later checks overwrite earlier ones. Any non-empty font-style beats font-weight, which
        // beats text-underline and text-decoration. Any non-empty value counts, so "normal" still
        // sets the slot.
        if (kind == 1) {
            temp = (String)attrs.getAttribute("text-decoration");
            if (ColorNames.hasText(temp)) {
                if ("none".equalsIgnoreCase(temp)) {
                    values[0] = 0;
                } else if ("underline".equalsIgnoreCase(temp)) {
                    values[0] = 3;
                } else if ("line-through".equalsIgnoreCase(temp)) {
                    values[0] = 5;
                }
            }
            if (ColorNames.hasText(temp = (String)attrs.getAttribute("text-underline")) && "double".equalsIgnoreCase(temp)) {
                values[0] = 4;
            }
            if (ColorNames.hasText((String)attrs.getAttribute("font-weight"))) {
                values[0] = 1;
            }
            if (ColorNames.hasText((String)attrs.getAttribute("font-style"))) {
                values[0] = 2;
            }
            // Color names outside parseColorIndex's list, including hex values, store 0.
            if (ColorNames.hasText(temp = (String)attrs.getAttribute("color"))) {
                values[1] = this.parseColorIndex(temp);
            }
        } else if (kind == 2) {
            temp = (String)attrs.getAttribute("text-decoration");
            if (ColorNames.hasText(temp)) {
                if ("none".equalsIgnoreCase(temp)) {
                    values[2] = 0;
                } else if ("underline".equalsIgnoreCase(temp)) {
                    values[2] = 3;
                } else if ("line-through".equalsIgnoreCase(temp)) {
                    values[2] = 5;
                }
            }
            if (ColorNames.hasText(temp = (String)attrs.getAttribute("text-underline")) && "double".equalsIgnoreCase(temp)) {
                values[2] = 4;
            }
            if (ColorNames.hasText((String)attrs.getAttribute("font-weight"))) {
                values[2] = 1;
            }
            if (ColorNames.hasText((String)attrs.getAttribute("font-style"))) {
                values[2] = 2;
            }
            // For deletions, any non-empty "display" value overrides every earlier check.
            if (ColorNames.hasText((String)attrs.getAttribute("display"))) {
                values[2] = 6;
            }
            if (ColorNames.hasText(temp = (String)attrs.getAttribute("color"))) {
                values[3] = this.parseColorIndex(temp);
            }
        } else if (kind == 12) {
            temp = (String)attrs.getAttribute("text-decoration");
            if (ColorNames.hasText(temp)) {
                if ("none".equalsIgnoreCase(temp)) {
                    values[4] = 0;
                } else if ("underline".equalsIgnoreCase(temp)) {
                    values[4] = 3;
                } else if ("line-through".equalsIgnoreCase(temp)) {
                    values[4] = 5;
                }
            }
            if (ColorNames.hasText((String)attrs.getAttribute("font-weight"))) {
                values[4] = 1;
            }
            if (ColorNames.hasText((String)attrs.getAttribute("font-style"))) {
                values[4] = 2;
            }
            if (ColorNames.hasText(temp = (String)attrs.getAttribute("color"))) {
                values[5] = this.parseColorIndex(temp);
            }
        }
        // The settings are written back even when no attribute matched, so the defaults are stored
        // if none were set before.
        this.docContext.getRevisionSettings().setMarkFormats(values);
    }

    protected void writeStyleIndices() {
        // Every id in entryById must be below entryCount, or titles[i] throws.
        String[] titles = new String[this.entryCount];
        for (int i : this.entryById.keys()) {
            String temp;
            this.currentEntry = (TextProps)this.entryById.get(i);
            // Each title gets a one-digit prefix: 0 for bold, 2 for bold italic, 1 for plain, 3
            // for italic. The title field itself is changed, so a second call would prefix it
            // twice.
            if (this.currentEntry.bold) {
                if (this.currentEntry.italic) {
                    this.currentEntry.title = new StringBuilder(String.valueOf(Integer.toString(2))).append(this.currentEntry.title).toString();
                } else {
                    this.currentEntry.title = new StringBuilder(String.valueOf(Integer.toString(0))).append(this.currentEntry.title).toString();
                }
            } else {
                // The display name is looked up by the unprefixed title, and only for non-bold
                // entries.
                temp = (String)this.displayNames.get(this.currentEntry.title);
                if (ColorNames.hasText(temp)) {
                    this.indexByName.put(temp, i);
                }
                if (this.currentEntry.italic) {
                    this.currentEntry.title = new StringBuilder(String.valueOf(Integer.toString(3))).append(this.currentEntry.title).toString();
                } else {
                    this.currentEntry.title = new StringBuilder(String.valueOf(Integer.toString(1))).append(this.currentEntry.title).toString();
                }
            }
            titles[i] = this.currentEntry.title;
            if (ColorNames.hasText(this.currentEntry.name)) {
                int lookup = this.lookupIndex(this.currentEntry.name);
                // Only a positive lookup is used, and an entry is never based on itself.
                if (lookup > 0 && lookup != i) {
                    this.styleWriter.setBasedOn(this.currentEntry.style, lookup);
                }
            } else if (this.currentEntry.name == null && i != 0) {
                this.styleWriter.setBasedOn(this.currentEntry.style, this.currentEntry.bold ? 10 : 0);
            }
            if (ColorNames.hasText(this.currentEntry.text)) {
                temp = this.currentEntry.text;
                int lookup = this.lookupIndex(temp);
                if (lookup > -1) {
                    this.styleWriter.setNextStyle(this.currentEntry.style, lookup);
                } else {
                    // An unresolved next-style name falls back to the entry itself.
                    this.styleWriter.setNextStyle(this.currentEntry.style, i);
                }
            } else {
                this.styleWriter.setNextStyle(this.currentEntry.style, i);
            }
            // The style is encoded only after based-on and next style are set, so both are part of
            // the stored value. Entry i goes to slot i + 2, and slot 0 holds the titles.
            this.currentSection.setAt(50, i + 2, this.currentEntry.style.encode(this.docContext));
        }
        this.currentSection.setAt(50, 0, titles);
    }

}
