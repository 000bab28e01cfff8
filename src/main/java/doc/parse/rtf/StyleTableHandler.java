/*
 * Builds the document's style sheet from a style-table group. Tokens and numbers for each style
 * gather in currentStyle and in the owner's live paragraph and character attributes. A style ends
 * at ';' in its text or when the next style-id number arrives, and either event calls commitName,
 * which assigns an index, merges the gathered attributes into the entry and resets the live state.
 * At onEndElement, after a final commitName, emitStyles renames duplicates, prefixes each name
 * with a kind digit, resolves base and next-style links, and writes every style's raw attributes
 * and the name array into paraTable under key 50.
 */
package doc.parse.rtf;

import emo.doors.IntObjectTable;
import tools.core.model.values.DefaultValues;
import app.style2.SprmUtil;
import app.fileio.convert.DocUtil;

class StyleTableHandler extends ChartModel {
    /**
     * Maps a style index to its StyleEntry; commitName fills it and emitStyles reads it.
     */
    private IntObjectTable styleMap;
    /**
     * Maps a name hash to the document's style id, or, for a renamed duplicate, to its style
     * index; used to detect repeated names.
     */
    private IntObjectTable nameIndex;
    /**
     * Maps the style index of each duplicate to its original name hash; hasPending records whether
     * any exist.
     */
    private IntObjectTable pendingNames;
    private boolean hasPending;
    /**
     * Next free index for styles without a fixed slot; it starts at 15, above the slots 0 to 10
     * that built-in styles can take.
     */
    private int nextIndex;
    /**
     * Parameter of a numeric token read before any style id; used as the default base for styles
     * without a usable base.
     */
    private int firstId;
    /**
     * The document's id for the style being collected; 0 until an id number arrives and reset to 0
     * after each commit.
     */
    private int currentId;
    private StyleEntry currentStyle;
    /**
     * Text joins the name only while this is true; it turns false once ';' ends the name and true
     * again at the next token or number.
     */
    private boolean collecting;
    /**
     * Set by id token 3711; such a style is only recorded in tableStyleMap and gets no entry.
     */
    private boolean numbered;
    private boolean flagged;
    /**
     * One above the highest stored style index; sizes the names array in emitStyles.
     */
    private int styleCount;

    final DocState owner;

    public StyleTableHandler(DocState outer, DocState state) {
        super(state);
        this.styleMap = new IntObjectTable(12);
        this.nameIndex = new IntObjectTable(12);
        this.pendingNames = new IntObjectTable(12);
        this.nextIndex = 15;
        this.collecting = true;
        this.owner = outer;
        // The live attributes start at defaults, so the first style inherits nothing from earlier
        // groups.
        this.owner.inStyleTable = true;
        this.currentStyle = new StyleEntry();
        this.owner.paraAttrs.reset(DefaultValues.DEFAULT);
        this.owner.charAttrs.reset(DefaultValues.DEFAULT);
        this.owner.resetParaState();
        this.owner.resetCharState();
    }

    @Override
    public void onText(String str) {
        if (this.collecting) {
            this.currentStyle.text += str;
            // the style name ends at the first ';'
            int end = this.currentStyle.text.indexOf(";");
            if (end >= 0) {
                this.currentStyle.text = this.currentStyle.text.substring(0, end);
                // Example: text "Normal;" commits the name "Normal", and any text after the ';' is
                // ignored until the next token or number.
                commitName();
                this.collecting = false;
            }
        }
    }

    @Override
    public boolean onToken(int token) {
        if (!this.collecting) {
            this.collecting = true;
        }
        // This token is consumed without any effect.
        if (token == -1226589236) {
            return true;
        }
        if (token == -2086568633) {
            this.currentStyle.isLast = true;
            return true;
        }
        if (token == -2113744579) {
            this.flagged = true;
            return true;
        }
        // All other tokens go to the base class, which works on the live attributes.
        return super.onToken(token);
    }

    @Override
    public boolean onNumber(int token, int param) {
        if (!this.collecting) {
            this.collecting = true;
        }
        // Each of the three id numbers first commits the previous style and then starts a new one
        // with param as its id.
        if (token == 115) {
            commitName();
            this.currentId = param;
            return true;
        }
        if (token == 3184) {
            commitName();
            this.currentId = param;
            this.currentStyle.isFirst = true;
            // An id from token 3184 also marks the style isFirst and drops any character
            // attributes gathered so far.
            this.owner.charAttrs.reset(DefaultValues.DEFAULT);
            return true;
        }
        if (token == 3711) {
            commitName();
            this.currentId = param;
            this.numbered = true;
            return true;
        }
        // While currentId is still 0, this token records firstId and the three link tokens below
        // are not checked; every number that does not return early is also passed to the base
        // class.
        if (this.currentId == 0 && token == -1614032465) {
            this.firstId = param;
        } else {
            if (token == -1772885761) {
                this.currentStyle.fromIndex = param;
                return true;
            }
            if (token == 109582822) {
                this.currentStyle.toIndex = param;
                return true;
            }
            if (token == 109526765) {
                // Only positive parameters of isFirst styles are linked; the table is created on
                // first use.
                if (this.currentStyle.isFirst && param > 0) {
                    if (this.owner.styleLinks == null) {
                        this.owner.styleLinks = new IntObjectTable(24);
                    }
                    this.owner.styleLinks.put(this.currentId, param);
                }
                return true;
            }
        }
        return super.onNumber(token, param);
    }

    @Override
    public void onBeginGroup() {
    }

    @Override
    public void onEndGroup() {
    }

    @Override
    public void onEndElement() {
        // The last style has no following id, so it is committed here.
        commitName();
        StyleEntry first = (StyleEntry) this.styleMap.get(0);
        if (first != null) {
            // Example: font size 10, scale 1.2 and a value of 100 for attribute -293 give 10 * 1.2
            // + 2 * 100 / 100 = 14.
            this.owner.defaultLineHeight = this.owner.model.getFontSize(first.attrs) * this.owner.model.getFontScale(first.attrs) + 2 * this.owner.model.getAttrValueOf(first.attrs, -293) / 100.0F;
        }
        emitStyles();
        SprmUtil.setUpdating(this.owner.context, false);
        this.owner.inStyleTable = false;
        this.owner.resetParaState();
    }

    private void commitName() {
        // A style is committed only when its name is non-empty and, for isFirst styles, when its
        // id is not already in styleLinks; otherwise the code falls to the end and the entry is
        // discarded.
        if (this.currentStyle.text.length() != 0 && (!this.currentStyle.isFirst || this.owner.styleLinks == null || !this.owner.styleLinks.containsKey(this.currentId))) {
            this.currentStyle.text = this.currentStyle.text.trim();
            if (this.numbered) {
                // A numbered style maps its id to the table style for its name hash and is then
                // discarded without an index or entry.
                this.owner.tableStyleMap.put(this.currentId, this.owner.tableStyleIndex(this.currentStyle.text.hashCode()));
                this.numbered = false;
                this.currentStyle.reset();
                resetState();
                return;
            }
            // Trimming can leave an empty name, which becomes "Style".
            if (this.currentStyle.text.length() == 0) {
                this.currentStyle.text = "Style";
            }
            int nameHash = this.currentStyle.text.hashCode();
            int styleId = this.currentId;
            int builtinIndex = this.owner.builtinStyleIndex(nameHash);
            int styleIndex = 0;
            // Built-in indexes below 0 or at 4094 and above are treated as custom names.
            if (builtinIndex < 0 || builtinIndex >= 4094) {
                boolean duplicate = false;
                // Same name with the same id reuses that id's index; same name with a different id
                // gets a fresh index and is queued for renaming; a new name whose id already has
                // an index is dropped. Example: "Heading" with id 20 gets 15, and a later
                // "Heading" with id 21 gets 16 and is renamed in emitStyles.
                if (this.nameIndex.containsKey(nameHash)) {
                    int existingId = (Integer) this.nameIndex.get(nameHash);
                    if (this.currentId == existingId) {
                        styleIndex = (Integer) this.owner.styleIndexMap.get(existingId);
                    } else {
                        duplicate = true;
                        styleIndex = this.nextIndex;
                        this.nextIndex++;
                    }
                } else if (this.owner.styleIndexMap.containsKey(this.currentId)) {
                    this.currentStyle.reset();
                    resetState();
                    return;
                } else {
                    styleIndex = this.nextIndex;
                    this.nextIndex++;
                    this.nameIndex.put(nameHash, this.currentId);
                }
                if (duplicate) {
                    this.hasPending = true;
                    this.pendingNames.put(styleIndex, nameHash);
                }
            } else {
                // The built-in index is stored at attribute -271, and isFirst is replaced by
                // whether that index is reserved, which overrides any flag set by token 3184.
                SprmUtil.setAttribute(this.currentStyle.attrs, -271, builtinIndex);
                this.currentStyle.isFirst = isReservedStyle(builtinIndex);
                if (this.nameIndex.containsKey(nameHash)) {
                    styleIndex = (Integer) this.owner.styleIndexMap.get((Integer) this.nameIndex.get(nameHash));
                } else {
                    this.nameIndex.put(nameHash, this.currentId);
                    // Built-in indexes 0 to 9 keep their own slot, 65 takes slot 10, and the rest
                    // draw from nextIndex. Example: built-in 3 takes slot 3 and sets a border
                    // style reference, while built-in 0 takes slot 0 without one.
                    if (builtinIndex < 0 || builtinIndex >= 10) {
                        if (builtinIndex == 65) {
                            styleIndex = 10;
                        } else {
                            styleIndex = this.nextIndex;
                            this.nextIndex++;
                        }
                    } else {
                        styleIndex = builtinIndex;
                        if (builtinIndex > 0) {
                            this.owner.model.setBorderStyleRef(this.owner.paraAttrs, builtinIndex);
                        }
                    }
                }
            }
            // The first index recorded for an id is kept; later commits with the same id do not
            // overwrite it.
            if (!this.owner.styleIndexMap.containsKey(this.currentId)) {
                this.owner.styleIndexMap.put(this.currentId, styleIndex);
            }
            // Pending paragraph and character settings are flushed into the live attributes before
            // they are merged into the entry.
            flushParagraph();
            flushCharacter();
            // Paragraph attributes and pending linked text go only into styles that are not
            // isFirst; character attributes are merged into every committed style.
            if (!this.currentStyle.isFirst) {
                SprmUtil.merge(this.currentStyle.attrs, this.owner.paraAttrs);
                this.owner.registerParaAttrs(this.currentStyle.attrs);
                if (this.owner.current.pendingText != null) {
                    this.owner.model.setLinkedText(this.currentStyle.attrs, DocUtil.convert(this.owner.current.pendingText));
                }
            }
            // The font index is written back with its current value while character attributes are
            // pending and not locked.
            if (charPending && !charLocked) {
                docState.model.setFontIndex(docState.charAttrs, docState.model.getFontIndex(docState.charAttrs));
            }
            SprmUtil.merge(this.currentStyle.attrs, this.owner.charAttrs);
            this.owner.registerCharAttrs(this.currentStyle.attrs);
            this.styleMap.put(styleIndex, this.currentStyle);
            if (this.flagged) {
                this.owner.flaggedStyles.add(styleIndex);
            }
            if (!this.owner.usedStyles.contains(styleIndex)) {
                this.owner.usedStyles.add(styleIndex);
            }
            // Example: storing index 16 when styleCount is 12 raises styleCount to 17.
            if (this.styleCount < styleIndex + 1) {
                this.styleCount = styleIndex + 1;
            }
            // The stored entry is kept in styleMap, so a new one is created rather than resetting
            // it.
            this.currentStyle = new StyleEntry();
            resetState();
            return;
        }
        // An entry that was not committed is reset in place and reused.
        this.numbered = false;
        this.currentStyle.reset();
        resetState();
    }

    private void resetState() {
        // Clears everything gathered for one style, so its id, flag, pending text and attributes
        // do not carry into the next style.
        this.owner.current.pendingText = null;
        this.currentId = 0;
        this.flagged = false;
        this.owner.paraAttrs.reset(DefaultValues.DEFAULT);
        this.owner.charAttrs.reset(DefaultValues.DEFAULT);
        this.owner.resetParaState();
        this.owner.resetCharState();
    }

    private void emitStyles() {
        if (this.hasPending) {
            // Duplicates are renamed first, so the kind prefixes are added to the final names.
            renameDuplicates();
        }
        int[] keys = this.styleMap.keys();
        // Indexes that hold no style stay null in the names array.
        String[] styles = new String[this.styleCount];
        for (int mapKey : keys) {
            this.currentStyle = (StyleEntry) this.styleMap.get(mapKey);
            // The prefix digit encodes the two flags: isFirst with isLast gives 2, isFirst alone
            // gives 0, isLast alone gives 3, and neither gives 1, so "Heading" with no flags
            // becomes "1Heading".
            if (this.currentStyle.isFirst) {
                if (this.currentStyle.isLast) {
                    this.currentStyle.text = Integer.toString(2) + this.currentStyle.text;
                } else {
                    this.currentStyle.text = Integer.toString(0) + this.currentStyle.text;
                }
            } else if (this.currentStyle.isLast) {
                this.currentStyle.text = Integer.toString(3) + this.currentStyle.text;
            } else {
                this.currentStyle.text = Integer.toString(1) + this.currentStyle.text;
            }
            styles[mapKey] = this.currentStyle.text;
            if (!this.currentStyle.isFirst) {
                // Styles that are not isFirst and have no attribute 106 get the font name stored
                // under key 0, which is added to usedFontNames when fonts are collected and it is
                // not listed yet.
                if (!this.currentStyle.attrs.hasAttribute(106)) {
                    String fontName = (String) docState.fontIndexNames.get(0);
                    if (fontName != null) {
                        this.owner.model.setFontName(this.currentStyle.attrs, fontName);
                        if (this.owner.collectFonts && !this.owner.usedFontNames.contains(fontName)) {
                            this.owner.usedFontNames.addElement(fontName);
                        }
                    }
                }
            }
            if (this.currentStyle.fromIndex > -1) {
                // fromIndex holds a document id, so it is translated to a style index; it is used
                // only when it names a different stored style, and otherwise a style that is not
                // isFirst gets the default base from firstId.
                Integer num = (Integer) this.owner.styleIndexMap.get(this.currentStyle.fromIndex);
                if (num != null && num.intValue() >= 0 && num.intValue() != mapKey && this.styleMap.containsKey(num)) {
                    this.owner.model.setStyleIndex(this.currentStyle.attrs, num.intValue());
                } else if (!this.currentStyle.isFirst) {
                    DocUtil.applyDefaultBase(this.firstId, this.currentStyle.attrs, this.owner.context);
                }
            } else if (!this.currentStyle.isFirst) {
                DocUtil.applyDefaultBase(this.firstId, this.currentStyle.attrs, this.owner.context);
            }
            if (this.currentStyle.toIndex > -1) {
                Integer num = (Integer) this.owner.styleIndexMap.get(this.currentStyle.toIndex);
                // A toIndex that does not map to a stored style falls back to the style's own
                // index, as does a style with no toIndex.
                if (num == null || num.intValue() < 0 || !this.styleMap.containsKey(num)) {
                    this.owner.model.setAttr12(this.currentStyle.attrs, mapKey);
                } else {
                    this.owner.model.setAttr12(this.currentStyle.attrs, num.intValue());
                }
            } else {
                this.owner.model.setAttr12(this.currentStyle.attrs, mapKey);
            }
            // Each style's attributes go at key mapKey + 2, so they never collide with the names
            // array at key 0.
            this.owner.paraTable.put(50, mapKey + 2, this.currentStyle.attrs.getRawAttributes(this.owner.context));
        }
        this.owner.paraTable.put(50, 0, styles);
    }

    private void renameDuplicates() {
        int[] keys = this.pendingNames.keys();
        // Duplicates are renamed from the last pending index to the first.
        for (int i = keys.length - 1; i >= 0; i--) {
            int nameHash = (Integer) this.pendingNames.get(keys[i]);
            int suffix = 0;
            this.currentStyle = (StyleEntry) this.styleMap.get(keys[i]);
            String candidate = this.currentStyle.text;
            // append a number until the name is unique
            while (this.nameIndex.containsKey(nameHash)) {
                // The suffix is added to the original name each time. Example: if "Heading" and
                // "Heading1" are taken, the loop tries "Heading1" and then settles on "Heading2".
                candidate = this.currentStyle.text + (++suffix);
                nameHash = candidate.hashCode();
            }
            this.currentStyle.text = candidate;
            // The new hash is registered, so a later duplicate cannot take the same name.
            this.nameIndex.put(nameHash, keys[i]);
        }
    }

    /**
     * Returns true for exactly the eighteen listed built-in indexes.
     */
    private boolean isReservedStyle(int id) {
        return id == 65 || id == 38 || id == 42 || id == 39 || id == 85 || id == 86 || id == 87 || id == 88 || id == 40 || id == 41 || id == 95 || id == 97 || id == 98 || id == 99 || id == 100 || id == 102 || id == 103 || id == 104;
    }

    @Override
    public void onReset() {
        super.onReset();
        this.currentStyle = null;
        if (this.styleMap != null) {
            this.styleMap.clear();
            this.styleMap = null;
        }
        if (this.nameIndex != null) {
            this.nameIndex.clear();
            this.nameIndex = null;
        }
        if (this.pendingNames != null) {
            this.pendingNames.clear();
            this.pendingNames = null;
        }
    }
}
