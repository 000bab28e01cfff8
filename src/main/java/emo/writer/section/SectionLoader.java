/*
 * Reads a document body, held as an element tree, into the editor's document model; load drives
 * one pass that first indexes bookmarks, section property records, styles and document settings,
 * then walks the body elements in order. Paragraphs, tables and revision marks are read as they
 * come, section elements fill sectionFormat, and document-wide settings build up in docFormat
 * until they are stored once after the body. Each section boundary inserts a break and emits a
 * section run over the paragraphs read since the previous boundary. Headers and footers are
 * collected per section and written after the body, followed by fields, notes, objects and style
 * lists. The inherited cursors cellIndex, prevCellIndex and textPos tie these steps together, so
 * the call order in load matters.
 */
package emo.writer.section;

import game.commonkit.ColorUtil;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.uof.handlers.NameUtils;
import emo.uof.handlers.UofConstants;
import emo.system.AppContext2;

import app.attrs.AttributeSet2;
import app.doc.util.EditorHelper;
import app.core.util.BorderUtil;
import app.drawing.style.ShapeStyle;
import app.numfmt.NumberParser;
import app.doc.model.TextRun;
import tools.core.model.values.DefaultValues;
import app.model.constants.EncodingConstants;
import app.export.html.ColorParser;
import doc.parse.rtf.StyleEntry;
import app.uof.graphics.ColorNames;
import app.drawing.reader.ObjectLayouter;
import app.uof.layout.ColumnLayout;
import app.uof.layout.DocUtil;
import app.uof.loader.ContentLoader;
import app.uof.reader.builder.ElementFactory;
import app.format2.IntList;
import app.chart.style2.NumberingStyle;
import app.list.format.ListNumbering;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.style2.WpDocument;

public class SectionLoader extends ContentLoader {
    /**
     * True until the first section element is met; the body loop uses it to skip the section break
     * and flush for the first section, since no earlier section exists to close.
     */
    private boolean firstSection = true;
    /**
     * Counts the section runs emitted by flushPendingSections and also serves as the slot where
     * parsePageHeaders and parsePageFooters store the current section's elements, so a section's
     * headers sit under the same index as its run. applyHeaders and applyFooters read no more than
     * this many slots.
     */
    private int headerCounter;
    /**
     * Document-wide attributes collected from settings, compatibility options, drawing grid
     * settings and a few section properties; load turns them into one attribute id after the body
     * loop, so every writer must run before that point.
     */
    private AttributeSet2 docFormat = new AttributeSet2(DefaultValues.DEFAULT);
    /**
     * Attributes of the section being read; written by parseSectionElement and its helpers,
     * consumed by flushPendingSections, which resets it after each emitted run.
     */
    private AttributeSet2 sectionFormat = new AttributeSet2(DefaultValues.DEFAULT);
    /**
     * One more than the highest style index seen, so buildStyleTable can size its name array to
     * hold every index; indexes never used stay null in that array.
     */
    private int styleCount;
    /**
     * Style indexes in use, added in parse order without duplicates; load sorts them before
     * storing them in doorData.
     */
    private IntList usedStyleIds = new IntList();
    /**
     * Built-in style ids already claimed by a named style; a second style whose name maps to the
     * same id is handled as a custom style and takes nextStyleId instead.
     */
    private IntList usedIds = new IntList();
    /**
     * Next free index for styles that do not take a fixed built-in slot. Starting at 15 keeps
     * custom styles above the paragraph slots 0 to 9 and the character slot 10 that parseParaStyle
     * and parseCharStyle assign directly.
     */
    private int nextStyleId = 15;
    /**
     * Attributes of the paragraph style placed at index 0; applyColumnGrid takes its font size as
     * the default character pitch, falling back to 10.5 while it is null.
     */
    private AttributeSet2 defaultStyleRef;
    /**
     * Set once a paragraph style of the first STYLE_TYPES type is read; sharedStyleIndex then
     * holds that style's index, and buildStyleTable uses it as base for paragraph styles that name
     * no base of their own.
     */
    private boolean hasSharedStyle;
    private int sharedStyleIndex;
    /**
     * One entry per section run: a three-slot array of header elements, or null when that section
     * had no header element.
     */
    private java.util.Vector pageHeaders;
    /**
     * The array created for the most recent header element; it is the same object placed into
     * pageHeaders, not a copy of it.
     */
    private org.milato.Element[] pageHeaderElems;
    private java.util.Vector pageFooters;
    private org.milato.Element[] pageFooterElems;
    /**
     * Set by parseTextProcessing when a revision information set is present; load then installs
     * revision attributes on the document.
     */
    private boolean hasModifyInfo;
    /**
     * Section property records keyed by their reference id; built by indexNodeProperties before
     * the body is read and queried by applySectionById for each section.
     */
    private java.util.HashMap sectionsById;

    public SectionLoader(String authorId, String lang, int mode) {
        super(authorId, lang, mode);
    }

    /**
     * Runs the whole load in a fixed order: door and document setup, then bookmarks, section
     * records, graphics, links, fields, notes and anchors, then styles, document settings and the
     * body, and finally headers, footers, pending fields and notes, objects, bookmarks and style
     * lists. Styles come before the body because paragraphs and the section grid need styleIdMap
     * and defaultStyleRef, and document settings come after styles because locked styles are
     * resolved through styleIdMap.
     */
    @Override
    public void load(AppContext2 context, int loadAll) {
        this.appContext = context;
        try {
            // A loadAll of 1 creates a new door for docIndex; any other value opens the existing
            // one.
            if (loadAll == 1) {
                doorData = context.getDoorManager().newDoor(this.docIndex);
            }
            else {
                doorData = context.getDoorManager().openDoor(this.docIndex);
            }
            docProps = doorData.getProperties();
            elementFactory = new ElementFactory(this, docProps);
            doorData.setModified(false);
            docProps.setModified(false);
            binder = doorData.getDocument();
            docType = binder.getType();
            indexHolder.register(docType);
            // The WpDocument is created against this door and bound to it before its style manager
            // is taken, since every later step writes through styleManager and wpDoc.
            wpDoc = (WpDocument)EditorHelper.getNavigationService().createDocument(doorData, -1);
            EditorHelper.getNavigationService().bind(wpDoc, doorData);
            wpDoc.setLoadMode(loadMode);
            styleManager = (AttrStyleManager)wpDoc.getStyleManager();
            initReader();
            initDefaults();
            // Bookmarks and section property records are indexed here, ahead of the body, so that
            // bookmark handling and applySectionById can find them while the body is read.
            parseBookmarks();
            indexNodeProperties();
            readGraphics();
            readHyperlinks();
            readFields();
            readNotes();
            readAnchors();
            // Must precede parseTextProcessing and the body loop: locked styles, paragraph style
            // references and the section grid all read what the style pass leaves in styleIdMap,
            // usedIds and defaultStyleRef.
            parseStyles();
            SprmUtil.setRecording(wpDoc, false);
            prepareParagraphs();
            // Reads document settings, users and comments; it runs after parseStyles because
            // parseLockedStyles resolves style ids through styleIdMap.
            parseTextProcessing();
            prepareBody();
            final org.milato.Element root = getBodyNode();
            if (root != null) {
                final java.util.List children = root.elements();
                // A body element with no child list ends the load here: the finally block still
                // releases resources, but none of the steps after the loop run, so no document
                // attributes, headers or footers are written.
                if (children == null) {
                    return;
                }
                final int size = children.size();
                elementCount = size;
                for (int i = 0; i < size; ++i) {
                    final org.milato.Element child = (org.milato.Element)children.get(i);
                    if (child != null) {
                        final String name = child.getName();
                        // A section element closes the section before it: for every section but
                        // the first, the paragraph attributes are set back to style 0, a section
                        // break is inserted and the paragraphs read so far are emitted with the
                        // format parsed from the previous section element. Its own properties are
                        // then parsed into sectionFormat, so they apply to the paragraphs that
                        // follow it, up to the next section element.
                        if ("分节_416A".equals(name)) {
                            if (!firstSection) {
                                styleManager.setStyleIndex(paragraphState.attributes, 0);
                                insertBreak(charAttributes.copy(), EncodingConstants.SECTION_BREAK);
                                endSection();
                                flushPendingSections();
                            }
                            firstSection = false;
                            parseSectionElement(child);
                        }
                        else if ("段落_416B".equals(name)) {
                            // Each body paragraph is bracketed by beginParagraph and endParagraph,
                            // which surround the readParagraph call that reads its content.
                            beginParagraph();
                            readParagraph(child, true, 0, false);
                            endParagraph();
                        }
                        else if ("文字表_416C".equals(name)) {
                            readTable(child);
                        }
                        else if ("修订开始_421F".equals(name)) {
                            readRevisionStart(child, false);
                        }
                        else if ("修订结束_4223".equals(name)) {
                            readRevisionEnd(child, false);
                        }
                        // Progress is reported with the element position i for every non-null
                        // child, including children whose names are not handled.
                        updateProgress(i);
                    }
                }
            }
            // The document attributes are only complete here, because parseSectionProperties also
            // writes into docFormat (odd/even headers, multi-page, gutter flag and fill). The
            // resulting id is both stored in doorData and set on wpDoc.
            final int wdocAttrValue = styleManager.addAttributes(docFormat.getRawAttributes(wpDoc), 268435467);
            doorData.setValue(1, 0, ColorUtil.wrap(wdocAttrValue));
            wpDoc.setDocAttributeId(wdocAttrValue);
            // Revision attributes are only created when parseTextProcessing met a revision
            // information set; otherwise the document gets none.
            if (hasModifyInfo) {
                final AttributeSet2 modifyStyle = new AttributeSet2(DefaultValues.DEFAULT);
                styleManager.setRevisionMarks(modifyStyle, true);
                wpDoc.setRevisionAttributes(modifyStyle);
            }
            if (cellIndex == 111) {
                appendLastParagraph();
            }
            // Emits the paragraphs after the last section element as the final section run. It
            // must come before applyHeaders and applyFooters, which cap their loops at
            // headerCounter and insert their paragraphs at cellIndex after the body.
            flushPendingSections();
            applyHeaders();
            applyFooters();
            // Pending fields and notes are resolved only when some were counted during the body
            // pass; floating objects are positioned only when any were read, while finishObjects
            // runs in every case.
            if (pendingFieldCount > 0) {
                applyPendingFields();
            }
            if (pendingNoteCount > 0) {
                applyPendingNotes();
            }
            if (hasFloatingObjects) {
                positionFloatingObjects(13);
            }
            finishObjects(13);
            DocUtil.applyFields(fieldList, wpDoc);
            finishFields();
            finishBookmarks();
            // Paragraph style 0 is added to the used list when nothing referred to it, so the
            // stored list always contains the base style.
            if (!usedParaStyleIds.contains(0)) {
                usedParaStyleIds.add(0);
            }
            // Style ids were collected in parse order, so they are sorted before being stored in
            // doorData.
            DocUtil.sort(usedStyleIds);
            doorData.setValue(19, 4, usedStyleIds.toArray());
            docProps.setValue(50, 1, usedParaStyleIds.toArray());
            if (elementFactory != null) {
                flushElements();
                elementFactory.finish();
            }
            // applyTextOffsets sets listsChanged when it rewrites a style's numbering sprms; only
            // then are the lists refreshed, the border flag marked and the list numbering applied
            // to wpDoc.
            if (listsChanged) {
                DocUtil.updateLists(docProps, null);
                BorderUtil.setModified(true);
                ListNumbering.apply(wpDoc, listDefinitions, 2);
            }
            ObjectLayouter.layoutObjects(docProps);
            if (context != null) {
                context.progress.setValue(90);
            }
        }
        catch (Exception e) {
            ObjectLayouter.logException(e);
        }
        finally {
            releaseResources();
        }
    }

    /**
     * Emits the section that covers the paragraphs from prevCellIndex to cellIndex, then starts the
     * next section with an empty format. Nothing is emitted if the section has no paragraphs, and
     * headerCounter does not advance.
     */
    private void flushPendingSections() {
        if (prevCellIndex < cellIndex) {
            // The run is built from the bounds prevCellIndex and cellIndex; for example with
            // prevCellIndex 4, cellIndex 9 and headerCounter 2, the run is stored under 2,
            // headerCounter becomes 3 and prevCellIndex becomes 9, so the next section starts at
            // 9.
            final TextRun run = TextEditUtil.createSectionRun(wpDoc, sectionFormat, prevCellIndex, cellIndex);
            doorData.setValue(101, headerCounter++, run);
            prevCellIndex = cellIndex;
            // Resetting after the emit keeps one section's attributes out of the next; when
            // nothing was emitted the format is kept and the next section element writes over it.
            sectionFormat.reset(DefaultValues.DEFAULT);
        }
    }

    /**
     * Reads the style area in one pass: font sets and character and paragraph styles are parsed as
     * met, table styles are only indexed by id, and the auto-number set is kept aside. After the
     * pass buildStyleTable writes every style, and only then are auto numbers parsed and applied,
     * because applyTextOffsets rewrites the style sprm lists that buildStyleTable stored.
     * Exceptions are logged and leave the styles read so far in place.
     */
    private void parseStyles() {
        try {
            final org.milato.Element styleElement = getStylesNode();
            if (styleElement == null) {
                return;
            }
            final java.util.List children = styleElement.elements();
            if (children != null) {
                org.milato.Element styleSetElement = null;
                final int len = children.size();
                for (int i = 0; i < len; ++i) {
                    final org.milato.Element child = (org.milato.Element)children.get(i);
                    if (child != null) {
                        final String name = child.getName();
                        if ("字体集_990C".equals(name)) {
                            parseFontSet(child);
                        }
                        else if ("自动编号集_990E".equals(name)) {
                            styleSetElement = child;
                        }
                        else if ("句式样集_990F".equals(name)) {
                            final java.util.List styleList = child.elements();
                            if (styleList != null) {
                                for (int sLen = styleList.size(), j = 0; j < sLen; ++j) {
                                    final org.milato.Element se = (org.milato.Element)styleList.get(j);
                                    if (se != null && "句式样_9910".equals(se.getName())) {
                                        parseCharStyle(se);
                                    }
                                }
                            }
                        }
                        else if ("段落式样集_9911".equals(name)) {
                            final java.util.List styleList = child.elements();
                            if (styleList != null) {
                                for (int sLen = styleList.size(), j = 0; j < sLen; ++j) {
                                    final org.milato.Element se = (org.milato.Element)styleList.get(j);
                                    if (se != null && "段落式样_9912".equals(se.getName())) {
                                        parseParaStyle(se);
                                    }
                                }
                            }
                        }
                        else if ("文字表式样集_9917".equals(name)) {
                            final java.util.List styleList = child.elements();
                            if (styleList != null) {
                                for (int sLen = styleList.size(), j = 0; j < sLen; ++j) {
                                    final org.milato.Element se = (org.milato.Element)styleList.get(j);
                                    if (se != null && "文字表式样_9918".equals(se.getName())) {
                                        // Table styles are kept as raw elements by id for later
                                        // lookup; an element without a non-blank id is dropped and
                                        // a repeated id replaces the earlier element.
                                        final String id = se.attributeValue("标识符_4100");
                                        if (ColorParser.hasText(id)) {
                                            if (tableStyles == null) {
                                                tableStyles = new java.util.HashMap();
                                            }
                                            tableStyles.put(id, se);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs whenever the style element has a child list, even with no character or
                // paragraph styles, in which case it stores an empty name array.
                buildStyleTable();
                if (styleSetElement != null) {
                    parseAutoNumbers(styleSetElement);
                    applyTextOffsets();
                }
            }
        }
        catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * For each numbering reference i, looks up numberingIds under numberingRefs[i]; when a value
     * is found, the sprm list of the style at numberingStyleIndexes[i] gets sprm -10 set to that
     * value and sprm -54 set to numberingLevels[i]. Styles live in docProps slot 50 under index +
     * 2, as buildStyleTable stores them, so style index 3 is read and written at 5. The four lists
     * are read by the same position i, so they must be filled in step.
     */
    private void applyTextOffsets() {
        try {
            if (numberingRefs == null || numberingIds == null) {
                return;
            }
            for (int len = numberingRefs.size(), i = 0; i < len; ++i) {
                final Integer hIVal = (Integer)numberingIds.get(numberingRefs.get(i));
                if (hIVal != null) {
                    final int idx = numberingStyleIndexes.get(i) + 2;
                    final short[] sprmList = (short[])docProps.getValue(50, idx);
                    // A style index with no stored sprm list is skipped, and listsChanged stays as
                    // it was for that reference.
                    if (sprmList != null) {
                        final int offset = hIVal;
                        final byte listLevel = (byte)numberingLevels.get(i);
                        final short[] sprmList2 = SprmUtil.setSprm(SprmUtil.setSprm(sprmList, -10, offset), -54, listLevel);
                        listsChanged = true;
                        docProps.setValue(50, idx, sprmList2);
                    }
                }
            }
        }
        catch (Exception vee2) {
            // Failures are only printed; sprm lists rewritten before the failure stay rewritten
            // and listsChanged stays set.
            vee2.printStackTrace();
        }
    }

    /**
     * Walks every parsed style by index, prefixes its name with the kind digit, resolves base and
     * next-style references through styleIdMap, and stores the finished attributes in docProps
     * slot 50 under index + 2, with the name array at position 0. References hold the hash of the
     * referenced id string, the same key that parseCharStyle and parseParaStyle put into
     * styleIdMap.
     */
    private void buildStyleTable() {
        final int[] key = styleEntries.keys();
        final String[] styleName = new String[styleCount];
        for (final int currentIndex : key) {
            final StyleEntry entry = (StyleEntry)styleEntries.get(currentIndex);
            // the leading digit encodes the kind of style
            if (entry.isFirst) {
                if (entry.isLast) {
                    entry.text = Integer.toString(2) + entry.text;
                }
                else {
                    entry.text = Integer.toString(0) + entry.text;
                }
            }
            else if (entry.isLast) {
                entry.text = Integer.toString(3) + entry.text;
            }
            else {
                entry.text = Integer.toString(1) + entry.text;
            }
            // For example, a character style named Emphasis, which parseCharStyle marks isFirst,
            // with isLast unset is stored as 0Emphasis in the name slot of its index.
            styleName[currentIndex] = entry.text;
            // An explicit base reference wins over the defaults below, but is applied only when it
            // resolves to a different, existing style; a style naming itself or an unknown id gets
            // no base here.
            if (entry.fromIndex != -1) {
                final Integer list = (Integer)styleIdMap.get(entry.fromIndex);
                if (list != null && list >= 0 && list != currentIndex && styleEntries.containsKey(list)) {
                    styleManager.setStyleIndex(entry.attrs, list);
                }
            }
            else if (entry.isFirst) {
                if (hasDefaultCharStyle && currentIndex != 10) {
                    styleManager.setStyleIndex(entry.attrs, defaultCharStyleIndex);
                }
            }
            else if (hasSharedStyle) {
                if (currentIndex == 0) {
                    if (sharedStyleIndex != 0) {
                        final AttributeSet2 refStyle = ((StyleEntry)styleEntries.get(sharedStyleIndex)).attrs.copy();
                        SprmUtil.merge(refStyle, entry.attrs);
                        entry.attrs = refStyle;
                    }
                }
                else {
                    styleManager.setStyleIndex(entry.attrs, sharedStyleIndex);
                }
            }
            // The next-style reference falls back to the style itself when it is absent or does
            // not resolve to an existing style, so every stored style has a next style.
            if (entry.toIndex != -1) {
                final Integer list = (Integer)styleIdMap.get(entry.toIndex);
                if (list != null && list >= 0 && styleEntries.containsKey(list)) {
                    styleManager.setAttr12(entry.attrs, list);
                }
                else {
                    styleManager.setAttr12(entry.attrs, currentIndex);
                }
            }
            else {
                styleManager.setAttr12(entry.attrs, currentIndex);
            }
            // Stored under index + 2, the same offset applyTextOffsets uses when it reads these
            // lists back.
            docProps.setValue(50, currentIndex + 2, entry.attrs.getRawAttributes(wpDoc));
        }
        docProps.setValue(50, 0, styleName);
    }

    /**
     * Builds a StyleEntry for a character style element with a non-blank id; elements without one
     * are skipped. The index starts as nextStyleId; a name that maps to an unclaimed built-in id
     * from 0 to 4093 records that id as attribute -271, and built-in id 65 is placed at fixed
     * index 10 without consuming nextStyleId. With nextStyleId 15, a style mapped to 65 gets index
     * 10 and the next custom style still gets 15.
     */
    private void parseCharStyle(final org.milato.Element element) {
        final String id = element.attributeValue("标识符_4100");
        if (ColorParser.hasText(id)) {
            final StyleEntry entry = new StyleEntry();
            entry.isFirst = true;
            int index = nextStyleId;
            String name = element.attributeValue("名称_4101");
            int nameHash;
            if (ColorParser.hasText(name)) {
                entry.text = name;
                nameHash = NameUtils.builtInStyleIndex(name.hashCode(), false);
                if (nameHash >= 0 && nameHash < 4094 && !usedIds.contains(nameHash)) {
                    usedIds.add(nameHash);
                    SprmUtil.setAttribute(entry.attrs, -271, nameHash);
                    if (nameHash == 65) {
                        index = 10;
                    }
                    else {
                        ++nextStyleId;
                    }
                }
                else {
                    ++nextStyleId;
                }
            }
            // A style of the first STYLE_TYPES type becomes the default character style, which
            // buildStyleTable gives as base to other character styles that name no base.
            name = element.attributeValue("类型_4102");
            if (ColorParser.hasText(name) && UofConstants.STYLE_TYPES[0].equals(name)) {
                hasDefaultCharStyle = true;
                defaultCharStyleIndex = index;
            }
            // An alias, when present, replaces the name as the style's displayed text.
            name = element.attributeValue("别名_4103");
            if (ColorParser.hasText(name)) {
                entry.text = name;
            }
            // Base and next references are kept as string hashes and resolved only in
            // buildStyleTable, after all styles are known, so a style may refer to one defined
            // later in the list.
            name = element.attributeValue("基式样引用_4104");
            if (ColorParser.hasText(name)) {
                entry.fromIndex = name.hashCode();
            }
            name = element.attributeValue("后继式样引用_4105");
            if (ColorParser.hasText(name)) {
                entry.toIndex = name.hashCode();
            }
            parseStyleProps(element, entry.attrs, null);
            applyStyleData(entry.attrs, id);
            // styleIdMap is keyed by the id's hash; a later style with the same id, or any id with
            // the same hash, overwrites the mapping.
            styleIdMap.put(id.hashCode(), index);
            styleEntries.put(index, entry);
            if (!usedStyleIds.contains(index)) {
                usedStyleIds.add(index);
            }
            // styleCount tracks the highest index plus one, e.g. styles at indexes 10 and 17 give
            // 18.
            if (styleCount < index + 1) {
                styleCount = index + 1;
            }
        }
    }

    /**
     * Same flow as parseCharStyle for paragraph styles, except that built-in ids 0 to 9 claim the
     * index equal to the id without consuming nextStyleId, e.g. built-in id 1 gets index 1. Other
     * built-in ids and custom names take nextStyleId and advance it.
     */
    private void parseParaStyle(final org.milato.Element element) {
        final String id = element.attributeValue("标识符_4100");
        if (ColorParser.hasText(id)) {
            final StyleEntry entry = new StyleEntry();
            int index = nextStyleId;
            String name = element.attributeValue("名称_4101");
            boolean init = true;
            int nameHash;
            if (ColorParser.hasText(name)) {
                entry.text = name;
                nameHash = NameUtils.builtInStyleIndex(name.hashCode(), true);
                if (nameHash < 0 || nameHash >= 4094 || usedIds.contains(nameHash)) {
                    ++nextStyleId;
                }
                else {
                    usedIds.add(nameHash);
                    SprmUtil.setAttribute(entry.attrs, -271, nameHash);
                    if (nameHash >= 0 && nameHash <= 9) {
                        index = nameHash;
                    }
                    else {
                        ++nextStyleId;
                    }
                }
            }
            // init decides whether initParagraphStyle seeds the attributes: a style naming a base
            // never gets it, and once a shared default exists only further default-type styles
            // still do.
            boolean isDefaultStyle = false;
            name = element.attributeValue("类型_4102");
            if (ColorParser.hasText(name) && UofConstants.STYLE_TYPES[0].equals(name)) {
                isDefaultStyle = true;
                hasSharedStyle = true;
                // The last default-type paragraph style read becomes the shared style.
                sharedStyleIndex = index;
            }
            else if (hasSharedStyle) {
                init = false;
            }
            name = element.attributeValue("别名_4103");
            if (ColorParser.hasText(name)) {
                entry.text = name;
            }
            name = element.attributeValue("基式样引用_4104");
            if (ColorParser.hasText(name)) {
                init = false;
                entry.fromIndex = name.hashCode();
            }
            name = element.attributeValue("后继式样引用_4105");
            if (ColorParser.hasText(name)) {
                entry.toIndex = name.hashCode();
            }
            if (init) {
                initParagraphStyle(entry.attrs);
            }
            // readParagraphStyle receives the index and default flag; numbering and id-specific
            // data are then applied on top of what it read.
            readParagraphStyle(element, entry.attrs, true, index, isDefaultStyle);
            readStyleNumbering(entry.attrs, id);
            applyStyleData(entry.attrs, id);
            // The style at index 0 is kept for applyColumnGrid, which takes its font size as the
            // default character pitch.
            if (index == 0) {
                defaultStyleRef = entry.attrs;
            }
            styleIdMap.put(id.hashCode(), index);
            styleEntries.put(index, entry);
            if (!usedStyleIds.contains(index)) {
                usedStyleIds.add(index);
            }
            if (styleCount < index + 1) {
                styleCount = index + 1;
            }
        }
    }

    /**
     * Walks the rules element: each 文字处理_B66B child may hold document settings (文档设置_B600) and a
     * revision information set (修订信息集_B60E), while 用户集_B667 and 批注集_B669 children are read as
     * users and comments. Other children are skipped, and exceptions are logged, keeping what was
     * read before them.
     */
    private void parseTextProcessing() {
        try {
            if (rulesElement == null) {
                return;
            }
            final java.util.List children = rulesElement.elements();
            if (children != null) {
                for (int len = children.size(), n = 0; n < len; ++n) {
                    final org.milato.Element child = (org.milato.Element)children.get(n);
                    if (child != null) {
                        final String name = child.getName();
                        if ("文字处理_B66B".equals(name)) {
                            final java.util.List css = child.elements();
                            if (css == null) {
                                continue;
                            }
                            for (int curLen = css.size(), m = 0; m < curLen; ++m) {
                                final org.milato.Element e = (org.milato.Element)css.get(m);
                                if (e != null) {
                                    final String elementName = e.getName();
                                    if ("文档设置_B600".equals(elementName)) {
                                        parseDocumentSettings(e);
                                    }
                                    else {
                                        if (!"修订信息集_B60E".equals(elementName)) {
                                            continue;
                                        }
                                        // The flag is set before parsing, so it holds even when
                                        // the set has no children.
                                        hasModifyInfo = true;
                                        parseRevisionInfo(e);
                                    }
                                }
                            }
                        }
                        else if ("用户集_B667".equals(name)) {
                            readUsers(child);
                        }
                        else {
                            if (!"批注集_B669".equals(name)) {
                                continue;
                            }
                            readComments(child);
                        }
                    }
                }
            }
        }
        catch (Exception vee2) {
            ObjectLayouter.logException(vee2);
        }
    }

    /**
     * Replaces revisionInfos with a fresh map of revision elements keyed by id; elements without a
     * non-blank id are dropped and a repeated id keeps the last element. When the set has no child
     * list, the method returns before touching revisionInfos.
     */
    private void parseRevisionInfo(final org.milato.Element element) {
        final java.util.List children = element.elements();
        if (children == null) {
            return;
        }
        revisionInfos = new java.util.HashMap();
        for (int i = 0, len = children.size(); i < len; ++i) {
            final org.milato.Element child = (org.milato.Element)children.get(i);
            if (child != null) {
                final String name = child.getName();
                if ("修订信息_B60F".equals(name)) {
                    final String bid = child.attributeValue("标识符_B610");
                    if (ColorParser.hasText(bid)) {
                        revisionInfos.put(bid, child);
                    }
                }
            }
        }
    }

    /**
     * Reads document settings into docFormat and view settings into a ShapeStyle.
     * applyDocumentOptions runs after the loop because it can change the mode on the same
     * ShapeStyle, and the view properties are stored last so they include both.
     */
    private void parseDocumentSettings(final org.milato.Element element) {
        final java.util.List children = element.elements();
        if (children == null) {
            return;
        }
        final ShapeStyle docProp = new ShapeStyle();
        for (int len = children.size(), i = 0; i < len; ++i) {
            final org.milato.Element temp = (org.milato.Element)children.get(i);
            if (temp != null) {
                final String nodeName = temp.getName();
                if ("当前视图_B601".equals(nodeName)) {
                    final String type = temp.getText();
                    if (ColorParser.hasText(type)) {
                        // outline gives 1, normal and web give 2, and any other non-blank text
                        // gives 0; the same value goes to the ShapeStyle and to docFormat.
                        int viewType = 0;
                        if ("outline".equals(type)) {
                            viewType = 1;
                        }
                        else if ("normal".equals(type) || "web".equals(type)) {
                            viewType = 2;
                        }
                        docProp.setType(viewType);
                        styleManager.setViewType(docFormat, viewType);
                    }
                }
                else if ("绘图网格设置_B602".equals(nodeName)) {
                    parseGridSettings(temp);
                }
                else if ("缩放_B603".equals(nodeName)) {
                    final String zoom = temp.getText();
                    if (ColorParser.hasText(zoom)) {
                        // The zoom text is parsed with 100.0 as the fallback and truncated, e.g.
                        // 87.9 becomes 87; values outside 10 to 500 leave the ShapeStyle's scale
                        // unset.
                        final int scale = (int)NameUtils.parseFloat(zoom, 100.0f);
                        if (scale >= 10 && scale <= 500) {
                            docProp.setScale((short)scale);
                        }
                    }
                }
                else if ("默认制表位位置_B604".equals(nodeName)) {
                    final String tabStop = temp.getText();
                    if (ColorParser.hasText(tabStop)) {
                        // Tab stops are converted by unitFactor and accepted from 0 up to 1584.
                        final float stop = (float)(NameUtils.parseFloat(tabStop, 21.0f) * unitFactor);
                        if (stop >= 0.0f && stop <= 1584.0f) {
                            styleManager.setDefaultTabStop(docFormat, stop);
                        }
                    }
                }
                else if ("是否修订_B605".equals(nodeName)) {
                    final String switchStr = temp.getText();
                    if (ColorParser.hasText(switchStr)) {
                        styleManager.setTrackChanges(docFormat, NameUtils.parseBoolean(switchStr));
                    }
                }
                else if ("字距调整_B606".equals(nodeName)) {
                    final String DTstr = temp.getText();
                    if (ColorParser.hasText(DTstr)) {
                        // Only these three texts change kerning; none turns kerning off but leaves
                        // the punctuation flag as it was, and any other text changes nothing.
                        if ("western-and-punctuation".equals(DTstr)) {
                            styleManager.setKerningEnabled(docFormat, true);
                            styleManager.setKerningPunctuation(docFormat, true);
                        }
                        else if ("western-only".equals(DTstr)) {
                            styleManager.setKerningEnabled(docFormat, true);
                            styleManager.setKerningPunctuation(docFormat, false);
                        }
                        else if ("none".equals(DTstr)) {
                            styleManager.setKerningEnabled(docFormat, false);
                        }
                    }
                }
                else if ("尾注位置_B607".equals(nodeName)) {
                    final String notePos = temp.getText();
                    // Only the first ENDNOTE_POSITIONS entry is acted on, setting position 0; any
                    // other value leaves the endnote position unset.
                    if (ColorParser.hasText(notePos) && UofConstants.ENDNOTE_POSITIONS[0].equals(notePos)) {
                        styleManager.setEndnotePosition(docFormat, 0);
                    }
                }
                else {
                    if (!"标点禁则_B608".equals(nodeName)) {
                        continue;
                    }
                    final java.util.List rules = temp.elements();
                    if (rules == null) {
                        continue;
                    }
                    for (int n = 0, ruleLen = rules.size(); n < ruleLen; ++n) {
                        final org.milato.Element char_rule = (org.milato.Element)rules.get(n);
                        if (char_rule != null) {
                            final String rule = char_rule.getName();
                            // Here only a null text is skipped, unlike the hasText checks
                            // elsewhere; either character list also turns the line-break rules on.
                            if ("行首字符_B609".equals(rule)) {
                                final String chars = char_rule.getText();
                                if (chars != null) {
                                    styleManager.setLineBreakRulesEnabled(docFormat, true);
                                    styleManager.setLineStartChars(docFormat, chars);
                                }
                            }
                            else {
                                if (!"行尾字符_B60A".equals(rule)) {
                                    continue;
                                }
                                final String chars = char_rule.getText();
                                if (chars == null) {
                                    continue;
                                }
                                styleManager.setLineBreakRulesEnabled(docFormat, true);
                                styleManager.setLineEndChars(docFormat, chars);
                            }
                        }
                    }
                }
            }
        }
        applyDocumentOptions(docProp);
        styleManager.setViewProperties(docFormat, docProp);
    }

    /**
     * Reads a second settings node found by path for compatibility options, zoom type, display
     * flags, protection, multi-page and locked styles, then the official document id and type from
     * their own paths. Split page break and paragraph mark is set to true first, so the
     * compatibility option read later can override it.
     */
    private void applyDocumentOptions(final ShapeStyle docProp) {
        styleManager.setSplitPageBreakAndParagraphMark(docFormat, true);
        final org.milato.Element option = findNode("公用处理规则/文字处理/文档设置");
        if (option != null) {
            final java.util.List list = option.elements();
            for (int len = list.size(), i = 0; i < len; ++i) {
                final org.milato.Element temp = (org.milato.Element)list.get(i);
                final String name = temp.getName();
                if ("兼容性选项_F016".equals(name)) {
                    parseCompatOptions(temp);
                }
                else if ("缩放类型_F077".equals(name)) {
                    // The zoom type is the ZOOM_TYPES position plus one and is accepted only from
                    // 1 to 3, e.g. the second entry gives 2; type 3 also sets index and extra to 1
                    // on the ShapeStyle.
                    int type = NameUtils.indexOf(UofConstants.ZOOM_TYPES, temp.getText());
                    ++type;
                    if (type <= 0 || type > 3) {
                        continue;
                    }
                    docProp.setMode((byte)type);
                    if (type != 3) {
                        continue;
                    }
                    docProp.setIndexAndExtra((byte)1, (byte)1);
                }
                else if ("隐藏空白_F078".equals(name)) {
                    final String value = temp.getText();
                    if (!ColorParser.hasText(value)) {
                        continue;
                    }
                    styleManager.setHideWhiteSpace(docFormat, NameUtils.parseBoolean(value));
                }
                else if ("显示背景_F079".equals(name)) {
                    final String value = temp.getText();
                    if (!ColorParser.hasText(value)) {
                        continue;
                    }
                    styleManager.setShowBackground(docFormat, NameUtils.parseBoolean(value));
                }
                else if ("段落边框和表格与节边框对齐_F07A".equals(name)) {
                    final String value = temp.getText();
                    if (!ColorParser.hasText(value)) {
                        continue;
                    }
                    styleManager.setAlignBordersWithPage(docFormat, NameUtils.parseBoolean(value));
                }
                else if ("边框环绕页眉_F07B".equals(name)) {
                    final String value = temp.getText();
                    if (!ColorParser.hasText(value)) {
                        continue;
                    }
                    styleManager.setBorderSurroundsHeader(docFormat, NameUtils.parseBoolean(value));
                }
                else if ("边框环绕页脚_F07C".equals(name)) {
                    final String value = temp.getText();
                    if (!ColorParser.hasText(value)) {
                        continue;
                    }
                    styleManager.setBorderSurroundsFooter(docFormat, NameUtils.parseBoolean(value));
                }
                else if ("文档保护_F022".equals(name)) {
                    // The 类型_F023 attribute sets protection and enforced protection together; the
                    // two separate attributes read after it can then override either value, since
                    // each later call replaces the earlier one. Types must fall in 0 to 6.
                    String value = temp.attributeValue("类型_F023");
                    if (ColorParser.hasText(value)) {
                        final int type = NameUtils.indexOf(UofConstants.PROTECTION_TYPES, value);
                        if (type >= 0 && type < 7) {
                            styleManager.setProtectionType(docFormat, type);
                            styleManager.setEnforcedProtectionType(docFormat, type);
                        }
                    }
                    value = temp.attributeValue("文档保护_F0AB");
                    if (ColorParser.hasText(value)) {
                        final int type = NameUtils.indexOf(UofConstants.PROTECTION_TYPES, value);
                        if (type >= 0 && type < 7) {
                            styleManager.setProtectionType(docFormat, type);
                        }
                    }
                    value = temp.attributeValue("强制文档保护_F0AC");
                    if (ColorParser.hasText(value)) {
                        final int type = NameUtils.indexOf(UofConstants.PROTECTION_TYPES, value);
                        if (type >= 0 && type < 7) {
                            styleManager.setEnforcedProtectionType(docFormat, type);
                        }
                    }
                    value = temp.attributeValue("格式保护_F0AD");
                    if (ColorParser.hasText(value)) {
                        styleManager.setFormatProtection(docFormat, NameUtils.parseBoolean(value));
                    }
                    value = temp.attributeValue("强制格式保护_F0AE");
                    if (ColorParser.hasText(value)) {
                        styleManager.setEnforcedFormatProtection(docFormat, NameUtils.parseBoolean(value));
                    }
                    // A password is stored only with both a text and a recognised source: one
                    // source keeps the text as given, and doc reads it as hexadecimal, e.g. 1A2B
                    // becomes 0x1A2B, with 0 as the fallback.
                    value = temp.attributeValue("密码_F024");
                    if (!ColorParser.hasText(value)) {
                        continue;
                    }
                    final String source = temp.attributeValue("来源_F025");
                    if (!ColorParser.hasText(source)) {
                        continue;
                    }
                    if ("yozo".equals(source)) {
                        styleManager.setPassword(docFormat, value);
                    }
                    else {
                        if (!"doc".equals(source)) {
                            continue;
                        }
                        styleManager.setPasswordHash(docFormat, NumberParser.parseInt("0x".concat(value), 0));
                    }
                }
                else if ("多页_F09B".equals(name)) {
                    String type = temp.attributeValue("类型_F09C");
                    if (ColorParser.hasText(type)) {
                        // Only MULTI_PAGE_TYPES positions 3 and 4 are applied; pages per sheet is
                        // read only after an accepted type, with 0 as its fallback.
                        int value2 = NameUtils.indexOf(ColorNames.MULTI_PAGE_TYPES, type);
                        if (value2 != 3 && value2 != 4) {
                            continue;
                        }
                        styleManager.setMultiPage(docFormat, value2);
                        type = temp.attributeValue("页数_F09D");
                        if (!ColorParser.hasText(type)) {
                            continue;
                        }
                        styleManager.setPagesPerSheet(docFormat, NumberParser.parseInt(type, 0));
                    }
                }
                else {
                    if (!"锁定样式集_F0AF".equals(name)) {
                        continue;
                    }
                    parseLockedStyles(temp);
                }
            }
        }
        // The official document id and type are read from separate paths and stored only when
        // their text is non-blank.
        final org.milato.Element officeInfo = findNode("电子公文/公文体/公文标识");
        if (officeInfo != null) {
            final org.milato.Element value = officeInfo.element("公文标识_F030");
            if (value != null) {
                final String key = value.getText();
                if (ColorParser.hasText(key)) {
                    styleManager.setOfficialDocumentId(docFormat, key);
                }
            }
        }
        final org.milato.Element officeMet = findNode("电子公文/公文体/公文种类");
        if (officeMet != null) {
            final org.milato.Element value2 = officeMet.element("公文种类_F031");
            if (value2 != null) {
                final String key = value2.getText();
                if (ColorParser.hasText(key)) {
                    styleManager.setOfficialDocumentType(docFormat, key);
                }
            }
        }
    }

    /**
     * Collects style indexes to lock from two kinds of children: style ids resolved through
     * styleIdMap, so styles must already be parsed, and built-in ids from 0 to 4093 resolved
     * through styleManager.getStyleIndex. Unresolved ids and duplicates are skipped, and nothing
     * is stored when the list ends up empty.
     */
    private void parseLockedStyles(final org.milato.Element element) {
        final IntList idList = new IntList();
        final java.util.List lockids = element.elements();
        for (int size = lockids.size(), i = 0; i < size; ++i) {
            final org.milato.Element id = (org.milato.Element)lockids.get(i);
            final String name = id.getName();
            if ("锁定样式标识符_F0B0".equals(name)) {
                final String text = id.getText();
                if (ColorParser.hasText(text)) {
                    final Integer styleId = (Integer)styleIdMap.get(text.hashCode());
                    if (styleId != null && styleId >= 0 && !idList.contains(styleId)) {
                        idList.add(styleId);
                    }
                }
            }
            else {
                if (!"锁定未使用的内置样式ID_F0B1".equals(name)) {
                    continue;
                }
                final String inum = id.getText();
                if (!ColorParser.hasText(inum)) {
                    continue;
                }
                final int builtinId = NumberParser.parseInt(inum, -1);
                if (builtinId < 0 || builtinId >= 4094) {
                    continue;
                }
                final int aid = styleManager.getStyleIndex(builtinId);
                if (aid < 0 || idList.contains(aid)) {
                    continue;
                }
                idList.add(aid);
            }
        }
        if (idList.size() > 0) {
            styleManager.setLockedStyles(docFormat, idList.toArray());
        }
    }

    /**
     * Maps each recognised compatibility child to one docFormat flag; a blank text leaves that
     * flag as it was and unknown children are ignored. All but the last are booleans, and the
     * compatibility mode is an integer with 15 as the parse fallback.
     */
    private void parseCompatOptions(final org.milato.Element element) {
        final java.util.List list = element.elements();
        for (int len = list.size(), i = 0; i < len; ++i) {
            final org.milato.Element temp = (org.milato.Element)list.get(i);
            final String name = temp.getName();
            if ("在表格中将行高调至网格高度_F017".equals(name)) {
                final String value = temp.getText();
                if (!ColorParser.hasText(value)) {
                    continue;
                }
                styleManager.setAdjustRowHeightToGrid(docFormat, NameUtils.parseBoolean(value));
            }
            else if ("独立对齐表格行_F018".equals(name)) {
                final String value = temp.getText();
                if (!ColorParser.hasText(value)) {
                    continue;
                }
                styleManager.setAlignTableRowsIndependently(docFormat, NameUtils.parseBoolean(value));
            }
            else if ("区分半角字符和全角字符_F019".equals(name)) {
                final String value = temp.getText();
                if (!ColorParser.hasText(value)) {
                    continue;
                }
                styleManager.setDistinguishHalfFullWidth(docFormat, NameUtils.parseBoolean(value));
            }
            else if ("不为悬挂式缩进添加自动制表位_F01A".equals(name)) {
                final String value = temp.getText();
                if (!ColorParser.hasText(value)) {
                    continue;
                }
                styleManager.setNoTabForHangingIndent(docFormat, NameUtils.parseBoolean(value));
            }
            else if ("不允许表格跨页分段_F01B".equals(name)) {
                final String value = temp.getText();
                if (!ColorParser.hasText(value)) {
                    continue;
                }
                styleManager.setNoTableRowBreak(docFormat, NameUtils.parseBoolean(value));
            }
            else if ("不扩展以ShiftEnter结尾的行中的字符间距_F01C".equals(name)) {
                final String value = temp.getText();
                if (!ColorParser.hasText(value)) {
                    continue;
                }
                styleManager.setNoExpandShiftReturn(docFormat, NameUtils.parseBoolean(value));
            }
            else if ("不使用HTML段落自动间距_F01D".equals(name)) {
                final String value = temp.getText();
                if (!ColorParser.hasText(value)) {
                    continue;
                }
                styleManager.setNoHtmlParagraphSpacing(docFormat, NameUtils.parseBoolean(value));
            }
            else if ("为尾部空格添加下划线_F01E".equals(name)) {
                final String value = temp.getText();
                if (!ColorParser.hasText(value)) {
                    continue;
                }
                styleManager.setUnderlineTrailingSpaces(docFormat, NameUtils.parseBoolean(value));
            }
            else if ("不将悬挂缩进用作项目符号和编号的制表位_F064".equals(name)) {
                final String value = temp.getText();
                if (!ColorParser.hasText(value)) {
                    continue;
                }
                styleManager.setNoHangingIndentTabForLists(docFormat, NameUtils.parseBoolean(value));
            }
            else if ("使用Word2003标点溢出规则_F065".equals(name)) {
                final String value = temp.getText();
                if (!ColorParser.hasText(value)) {
                    continue;
                }
                styleManager.setWord2003PunctuationOverflow(docFormat, NameUtils.parseBoolean(value));
            }
            else if ("拆分分页符和段落标记_F066".equals(name)) {
                final String value = temp.getText();
                if (!ColorParser.hasText(value)) {
                    continue;
                }
                // This can override the true value set at the start of applyDocumentOptions.
                styleManager.setSplitPageBreakAndParagraphMark(docFormat, NameUtils.parseBoolean(value));
            }
            else if ("按Word97的方式排放自选图形_F09A".equals(name)) {
                final String value = temp.getText();
                if (!ColorParser.hasText(value)) {
                    continue;
                }
                styleManager.setWord97AutoShapeLayout(docFormat, NameUtils.parseBoolean(value));
            }
            else if ("允许表格扩充边距_F0A9".equals(name)) {
                final String value = temp.getText();
                if (!ColorParser.hasText(value)) {
                    continue;
                }
                styleManager.setAllowTableExtendMargins(docFormat, NameUtils.parseBoolean(value));
            }
            else if ("为下划线添加间距_F0BC".equals(name)) {
                final String value = temp.getText();
                if (!ColorParser.hasText(value)) {
                    continue;
                }
                styleManager.setAddSpaceForUnderline(docFormat, NameUtils.parseBoolean(value));
            }
            else if ("对中文文字使用Word97换行规则_F0BD".equals(name)) {
                final String value = temp.getText();
                if (!ColorParser.hasText(value)) {
                    continue;
                }
                styleManager.setWord97LineBreakForChinese(docFormat, NameUtils.parseBoolean(value));
            }
            else if ("对被环绕对象旁的文字使用Word2003缩进规则_F0BE".equals(name)) {
                final String value = temp.getText();
                if (!ColorParser.hasText(value)) {
                    continue;
                }
                styleManager.setWord2003WrapIndent(docFormat, NameUtils.parseBoolean(value));
            }
            else {
                if (!"兼容模式_F0BF".equals(name)) {
                    continue;
                }
                final String value = temp.getText();
                if (!ColorParser.hasText(value)) {
                    continue;
                }
                styleManager.setCompatibilityMode(docFormat, NameUtils.parseInt(value, 15));
            }
        }
    }

    /**
     * Reads the drawing grid settings into docFormat. Spacing and origin values are scaled by
     * unitFactor, with 9.0, 7.8, 90 and 72 passed as parse fallbacks; the origin fallbacks equal
     * the default left and top margins used in parseSectionProperties.
     */
    private void parseGridSettings(final org.milato.Element gridElement) {
        final java.util.List children = gridElement.elements();
        if (children == null) {
            return;
        }
        for (int len = children.size(), i = 0; i < len; ++i) {
            final org.milato.Element child = (org.milato.Element)children.get(i);
            if (child != null) {
                final String name = child.getName();
                if ("间距_4232".equals(name)) {
                    String sizeStr = child.attributeValue("水平_4233");
                    if (ColorParser.hasText(sizeStr)) {
                        styleManager.setGridHorizontalSpacing(docFormat, (float)(NameUtils.parseFloat(sizeStr, 9.0f) * unitFactor));
                    }
                    sizeStr = child.attributeValue("垂直_4234");
                    if (ColorParser.hasText(sizeStr)) {
                        styleManager.setGridVerticalSpacing(docFormat, (float)(NameUtils.parseFloat(sizeStr, 7.8f) * unitFactor));
                    }
                }
                else if ("起点_4235".equals(name)) {
                    String sizeStr = child.attributeValue("水平_4236");
                    if (ColorParser.hasText(sizeStr)) {
                        styleManager.setGridOriginX(docFormat, (float)(NameUtils.parseFloat(sizeStr, 90.0f) * unitFactor));
                    }
                    sizeStr = child.attributeValue("垂直_4237");
                    if (ColorParser.hasText(sizeStr)) {
                        styleManager.setGridOriginY(docFormat, (float)(NameUtils.parseFloat(sizeStr, 72.0f) * unitFactor));
                    }
                }
                else if ("是否使用页边距_4238".equals(name)) {
                    final String switchStr = child.getText();
                    if (ColorParser.hasText(switchStr)) {
                        styleManager.setGridUseMargins(docFormat, NameUtils.parseBoolean(switchStr));
                    }
                }
                else if ("是否显示绘图网格_4239".equals(name)) {
                    final String switchStr = child.getText();
                    // Unlike the flags above, a blank or false text still writes a value: display
                    // becomes 0, while a true text gives 2.
                    if (ColorParser.hasText(switchStr) && NameUtils.parseBoolean(switchStr)) {
                        styleManager.setGridDisplay(docFormat, 2);
                    }
                    else {
                        styleManager.setGridDisplay(docFormat, 0);
                    }
                }
                else if ("间隔_4240".equals(name)) {
                    String dvalue = child.attributeValue("水平_4241");
                    if (ColorParser.hasText(dvalue)) {
                        // Interval values are integers, with 2 and 0 as the horizontal and
                        // vertical fallbacks.
                        styleManager.setGridHorizontalInterval(docFormat, NameUtils.parseInt(dvalue, 2));
                    }
                    dvalue = child.attributeValue("垂直_4242");
                    if (ColorParser.hasText(dvalue)) {
                        styleManager.setGridVerticalInterval(docFormat, NameUtils.parseInt(dvalue, 0));
                    }
                }
                else {
                    if (!"是否对象与绘图网格对齐_4248".equals(name)) {
                        continue;
                    }
                    final String switchStr = child.getText();
                    // As with display, a blank or false text writes 0 and a true text writes 1.
                    if (ColorParser.hasText(switchStr) && NameUtils.parseBoolean(switchStr)) {
                        styleManager.setSnapToGrid(docFormat, 1);
                    }
                    else {
                        styleManager.setSnapToGrid(docFormat, 0);
                    }
                }
            }
        }
    }

    /**
     * Stores the section name, then reads the section property child together with the section's
     * identifier, which parseSectionProperties passes on to look up a matching record in
     * sectionsById. Revision marks nested in the section are read in document order, and errors
     * are logged, leaving whatever was already set in sectionFormat.
     */
    private void parseSectionElement(final org.milato.Element element) {
        try {
            String nodeName = element.attributeValue("名称_4166");
            if (ColorParser.hasText(nodeName)) {
                styleManager.setSectionName(sectionFormat, nodeName);
            }
            nodeName = element.attributeValue("标识符_4169");
            final java.util.List children = element.elements();
            if (children == null) {
                return;
            }
            for (int len = children.size(), i = 0; i < len; ++i) {
                final org.milato.Element child = (org.milato.Element)children.get(i);
                if (child != null) {
                    final String name = child.getName();
                    if ("节属性_421B".equals(name)) {
                        parseSectionProperties(child, nodeName);
                    }
                    else if ("修订开始_421F".equals(name)) {
                        readRevisionStart(child, false);
                    }
                    else {
                        if (!"修订结束_4223".equals(name)) {
                            continue;
                        }
                        readRevisionEnd(child, false);
                    }
                }
            }
        }
        catch (Exception vee2) {
            ObjectLayouter.logException(vee2);
        }
    }

    /**
     * Reads one section's property children into sectionFormat and, for a few settings, docFormat.
     * Page size, margins, header and footer distances and gutter are held in locals seeded with
     * defaults, so a missing child keeps its default, and are written as margin and size arrays
     * after the loop. The document grid is also computed after the loop, because it needs the
     * final page size, margins and column gaps whatever order the children came in. Lengths are
     * multiplied by unitFactor and accepted only from 0 to 1584.
     */
    private void parseSectionProperties(final org.milato.Element element, final String id) {
        final java.util.List children = element.elements();
        if (children == null) {
            return;
        }
        // Grid type starts at 0 and changes only when a grid setting is present; the array is
        // stored for every section.
        ColumnLayout spBinding = new ColumnLayout(9);
        spBinding.setGridType(0);
        final ColumnLayout spBorderOffset = new ColumnLayout(24);
        // Orientation starts at 1 and becomes 0 only when the paper direction text is landscape.
        spBorderOffset.setOrientation(1);
        final ColumnLayout spPageWH = new ColumnLayout(9);
        float pageLeft = 90.0f;
        float pageTop = 72.0f;
        float pageRight = 90.0f;
        float pageBottom = 72.0f;
        float pageHeight = 841.95f;
        float pageWidth = 595.35f;
        float headHeight = 42.55f;
        float footHeight = 49.6f;
        boolean binding = false;
        float bindingWidth = 0.0f;
        org.milato.Element gridSetting = null;
        float[] columnWidth = null;
        for (int len = children.size(), i = 0; i < len; ++i) {
            final org.milato.Element child = (org.milato.Element)children.get(i);
            if (child != null) {
                final String name = child.getName();
                if ("节类型_41EA".equals(name)) {
                    final String type = child.getText();
                    if (!ColorParser.hasText(type)) {
                        continue;
                    }
                    // A type not found in SECTION_TYPES or past position 4 falls back to 0.
                    int typeVal = NameUtils.indexOf(UofConstants.SECTION_TYPES, type);
                    if (typeVal < 0 || typeVal > 4) {
                        typeVal = 0;
                    }
                    styleManager.setSectionType(sectionFormat, typeVal);
                }
                else if ("页边距_41EB".equals(name)) {
                    // Each margin is checked on its own, so an out-of-range side keeps only its
                    // own default, e.g. a left margin that scales to 2000 leaves pageLeft at 90
                    // while the other sides still apply.
                    final String value = child.attributeValue("左_C608");
                    if (ColorParser.hasText(value)) {
                        final float p = (float)(NameUtils.parseFloat(value, 0.0f) * unitFactor);
                        if (p >= 0.0f && p <= 1584.0f) {
                            pageLeft = p;
                        }
                    }
                    final String value2 = child.attributeValue("上_C609");
                    if (ColorParser.hasText(value2)) {
                        final float p2 = (float)(NameUtils.parseFloat(value2, 0.0f) * unitFactor);
                        if (p2 >= 0.0f && p2 <= 1584.0f) {
                            pageTop = p2;
                        }
                    }
                    final String value3 = child.attributeValue("右_C60A");
                    if (ColorParser.hasText(value3)) {
                        final float p = (float)(NameUtils.parseFloat(value3, 0.0f) * unitFactor);
                        if (p >= 0.0f && p <= 1584.0f) {
                            pageRight = p;
                        }
                    }
                    final String value4 = child.attributeValue("下_C60B");
                    if (!ColorParser.hasText(value4)) {
                        continue;
                    }
                    final float p = (float)(NameUtils.parseFloat(value4, 0.0f) * unitFactor);
                    if (p < 0.0f || p > 1584.0f) {
                        continue;
                    }
                    pageBottom = p;
                }
                else if ("纸张_41EC".equals(name)) {
                    // Paper width and height must be greater than 0, not merely non-negative, and
                    // at most 1584.
                    final String attr = child.attributeValue("宽_C605");
                    if (ColorParser.hasText(attr)) {
                        final float p = (float)(NameUtils.parseFloat(attr, 595.35f) * unitFactor);
                        if (p > 0.0f && p <= 1584.0f) {
                            pageWidth = p;
                        }
                    }
                    final String attr2 = child.attributeValue("长_C604");
                    if (!ColorParser.hasText(attr2)) {
                        continue;
                    }
                    final float p = (float)(NameUtils.parseFloat(attr2, 841.95f) * unitFactor);
                    if (p <= 0.0f || p > 1584.0f) {
                        continue;
                    }
                    pageHeight = p;
                }
                else if ("是否奇偶页页眉页脚不同_41ED".equals(name)) {
                    final String value = child.getText();
                    if (!ColorParser.hasText(value)) {
                        continue;
                    }
                    // The odd/even choice is written to docFormat, so it applies document-wide and
                    // the last section that sets it decides, while the first-page choice belongs
                    // to the section.
                    styleManager.setOddEvenHeaders(docFormat, NameUtils.parseBoolean(value));
                }
                else if ("是否首页页眉页脚不同_41EE".equals(name)) {
                    final String value = child.getText();
                    if (!ColorParser.hasText(value)) {
                        continue;
                    }
                    styleManager.setTitlePage(sectionFormat, NameUtils.parseBoolean(value));
                }
                else if ("页眉位置_41EF".equals(name)) {
                    final String pSh = child.attributeValue("距边界_41F0");
                    if (ColorParser.hasText(pSh)) {
                        final float p2 = (float)(NameUtils.parseFloat(pSh, 0.0f) * unitFactor);
                        if (p2 >= 0.0f && p2 <= 1584.0f) {
                            headHeight = p2;
                        }
                    }
                }
                else if ("页脚位置_41F2".equals(name)) {
                    final String pPh = child.attributeValue("距边界_41F0");
                    if (ColorParser.hasText(pPh)) {
                        final float p3 = (float)(NameUtils.parseFloat(pPh, 0.0f) * unitFactor);
                        if (p3 >= 0.0f && p3 <= 1584.0f) {
                            footHeight = p3;
                        }
                    }
                }
                else if ("页眉_41F3".equals(name)) {
                    parsePageHeaders(child);
                }
                else if ("页脚_41F7".equals(name)) {
                    parsePageFooters(child);
                }
                else if ("装订线_41FB".equals(name)) {
                    final String bd = child.attributeValue("位置_4150");
                    // A gutter placed at the top flags docFormat and later reduces the usable
                    // height; any other position reduces the usable width instead.
                    if (ColorParser.hasText(bd) && "top".equals(bd)) {
                        binding = true;
                        styleManager.setValue42(docFormat, binding ? 1 : 0);
                    }
                    final String bW = child.attributeValue("距边界_41FC");
                    if (!ColorParser.hasText(bW)) {
                        continue;
                    }
                    final float p4 = (float)(NameUtils.parseFloat(bW, 0.0f) * unitFactor);
                    if (p4 < 0.0f || p4 > 1584.0f) {
                        continue;
                    }
                    bindingWidth = p4;
                }
                else if ("是否对称页边距_41FD".equals(name)) {
                    final String value = child.getText();
                    if (!ColorParser.hasText(value)) {
                        continue;
                    }
                    if (!NameUtils.parseBoolean(value)) {
                        continue;
                    }
                    // This child and the next both write the multi-page value on docFormat, so
                    // when both are true the one read later decides.
                    styleManager.setMultiPage(docFormat, 1);
                }
                else if ("是否拼页_41FE".equals(name)) {
                    final String value = child.getText();
                    if (!ColorParser.hasText(value)) {
                        continue;
                    }
                    if (!NameUtils.parseBoolean(value)) {
                        continue;
                    }
                    styleManager.setMultiPage(docFormat, 2);
                }
                else if ("纸张方向_41FF".equals(name)) {
                    final String ori = child.getText();
                    if (!ColorParser.hasText(ori)) {
                        continue;
                    }
                    if (!"landscape".equals(ori)) {
                        continue;
                    }
                    spBorderOffset.setOrientation(0);
                }
                else if ("纸张来源_4200".equals(name)) {
                    final String f_value = child.attributeValue("首页_4201");
                    if (ColorParser.hasText(f_value)) {
                        styleManager.setFirstPageTray(sectionFormat, NumberParser.parseInt(f_value, 0));
                    }
                    final String o_value = child.attributeValue("其他页_4202");
                    if (!ColorParser.hasText(o_value)) {
                        continue;
                    }
                    styleManager.setOtherPagesTray(sectionFormat, NumberParser.parseInt(o_value, 0));
                }
                else if ("脚注设置_4203".equals(name)) {
                    String pos = child.attributeValue("位置_4150");
                    if (ColorParser.hasText(pos)) {
                        final int posId = NameUtils.indexOf(UofConstants.FOOTNOTE_POSITIONS, pos);
                        if (posId >= 0 && posId < 2) {
                            styleManager.setFootnotePosition(sectionFormat, posId);
                        }
                    }
                    pos = child.attributeValue("格式_4151");
                    if (ColorParser.hasText(pos)) {
                        // A negative result from parseNumberFormat is ignored.
                        final byte posId2 = NameUtils.parseNumberFormat(pos);
                        if (posId2 >= 0) {
                            styleManager.setFootnoteFormat(sectionFormat, posId2);
                        }
                    }
                    pos = child.attributeValue("起始编号_4152");
                    if (ColorParser.hasText(pos)) {
                        styleManager.setFootnoteStart(sectionFormat, NameUtils.parseInt(pos, 1));
                    }
                    pos = child.attributeValue("编号方式_4153");
                    if (!ColorParser.hasText(pos)) {
                        continue;
                    }
                    final int posId3 = NameUtils.indexOf(UofConstants.NUMBERING_RESTARTS, pos);
                    // Footnote restart accepts positions 0 to 2, whereas endnote restart below
                    // accepts only 0 and 1.
                    if (posId3 < 0 || posId3 >= 3) {
                        continue;
                    }
                    styleManager.setFootnoteRestart(sectionFormat, posId3);
                }
                else if ("尾注设置_4204".equals(name)) {
                    String pos = child.attributeValue("格式_4151");
                    if (ColorParser.hasText(pos)) {
                        final byte posId4 = NameUtils.parseNumberFormat(pos);
                        if (posId4 >= 0) {
                            styleManager.setEndnoteFormat(sectionFormat, posId4);
                        }
                    }
                    pos = child.attributeValue("起始编号_4152");
                    if (ColorParser.hasText(pos)) {
                        styleManager.setEndnoteStart(sectionFormat, NameUtils.parseInt(pos, 1));
                    }
                    pos = child.attributeValue("编号方式_4153");
                    if (!ColorParser.hasText(pos)) {
                        continue;
                    }
                    final int posId5 = NameUtils.indexOf(UofConstants.NUMBERING_RESTARTS, pos);
                    if (posId5 < 0 || posId5 >= 2) {
                        continue;
                    }
                    styleManager.setEndnoteRestart(sectionFormat, posId5);
                }
                else if ("页码设置_4205".equals(name)) {
                    final NumberingStyle numberingStyle = new NumberingStyle();
                    String value5 = child.attributeValue("格式_4151");
                    if (ColorParser.hasText(value5)) {
                        // The page-number format is stored with a leading space before the
                        // converted format.
                        numberingStyle.setFormat(" ".concat(NameUtils.toPageNumberFormat(value5)));
                    }
                    value5 = child.attributeValue("是否包含章节号_4207");
                    if (ColorParser.hasText(value5)) {
                        numberingStyle.setIncludeChapter(NameUtils.parseBoolean(value5));
                    }
                    value5 = child.attributeValue("章节起始样式引用_4208");
                    if (ColorParser.hasText(value5)) {
                        // An outline level from 1 to 9 maps to chapter level 0 to 8, e.g. level 2
                        // gives 1; any other level gives 0, and including the chapter is switched
                        // on in every case.
                        final int styleLevel = getOutlineLevel(value5);
                        int level = 0;
                        if (styleLevel >= 1 && styleLevel <= 9) {
                            level = styleLevel - 1;
                        }
                        numberingStyle.setChapterLevel(level);
                        numberingStyle.setIncludeChapter(true);
                    }
                    value5 = child.attributeValue("分隔符_4209");
                    if (ColorParser.hasText(value5)) {
                        final int cut = NameUtils.indexOf(UofConstants.CHAPTER_SEPARATORS, value5);
                        if (cut >= 0 && cut < 5) {
                            numberingStyle.setSeparator(cut);
                        }
                    }
                    value5 = child.attributeValue("起始编号_4152");
                    if (ColorParser.hasText(value5)) {
                        // A start of 0 or more sets an explicit start and stops numbering from
                        // continuing; a negative or unparseable value, with -1 as fallback, leaves
                        // the continue setting as it was.
                        final int start = NameUtils.parseInt(value5, -1);
                        if (start >= 0) {
                            numberingStyle.setStart(start);
                            numberingStyle.setContinue(false);
                        }
                    }
                    styleManager.setPageNumbering(sectionFormat, numberingStyle);
                }
                else if ("行号设置_420A".equals(name)) {
                    String pos = child.attributeValue("是否使用行号_420B");
                    if (ColorParser.hasText(pos)) {
                        styleManager.setLineNumbering(sectionFormat, NameUtils.parseBoolean(pos));
                    }
                    pos = child.attributeValue("编号方式_4153");
                    if (ColorParser.hasText(pos)) {
                        final int posId6 = NameUtils.indexOf(UofConstants.LINE_NUMBER_RESTARTS, pos);
                        if (posId6 >= 0 && posId6 < 3) {
                            styleManager.setLineNumberRestart(sectionFormat, posId6);
                        }
                    }
                    pos = child.attributeValue("起始编号_420C");
                    if (ColorParser.hasText(pos)) {
                        // The start is clamped to 1 through 32767, e.g. 0 becomes 1 and 40000
                        // becomes 32767.
                        int start2 = NameUtils.parseInt(pos, 1);
                        if (start2 < 1) {
                            start2 = 1;
                        }
                        else if (start2 > 32767) {
                            start2 = 32767;
                        }
                        styleManager.setLineNumberStart(sectionFormat, start2);
                    }
                    pos = child.attributeValue("距边界_41F0");
                    if (ColorParser.hasText(pos)) {
                        // Unlike margins, an out-of-range distance is clamped rather than ignored,
                        // e.g. -5 becomes 0.
                        float dis = (float)(NameUtils.parseFloat(pos, 0.0f) * unitFactor);
                        if (dis < 0.0f) {
                            dis = 0.0f;
                        }
                        if (dis > 1584.0f) {
                            dis = 1584.0f;
                        }
                        styleManager.setLineNumberDistance(sectionFormat, dis);
                    }
                    pos = child.attributeValue("行号间隔_420D");
                    if (!ColorParser.hasText(pos)) {
                        continue;
                    }
                    // The interval is clamped to 1 through 100, e.g. 250 becomes 100.
                    int ji = NameUtils.parseInt(pos, 1);
                    if (ji < 1) {
                        ji = 1;
                    }
                    else if (ji > 100) {
                        ji = 100;
                    }
                    styleManager.setLineNumberInterval(sectionFormat, ji);
                }
                else if ("网格设置_420E".equals(name)) {
                    // Only kept here; the grid is computed after the loop, once page size, margins
                    // and columns are final.
                    gridSetting = child;
                }
                else if ("垂直对齐方式_4213".equals(name)) {
                    final String align = child.getText();
                    if (!ColorParser.hasText(align)) {
                        continue;
                    }
                    int alignId = NameUtils.indexOf(UofConstants.VERTICAL_ALIGNMENTS, align);
                    if (alignId < 0 || alignId >= 4) {
                        continue;
                    }
                    styleManager.setVerticalAlignment(sectionFormat, alignId);
                }
                else if ("文字排列方向_4214".equals(name)) {
                    final String dir = child.getText();
                    if (!ColorParser.hasText(dir)) {
                        continue;
                    }
                    // Positions 0 to 4 are stored as they are, position 6 is stored as 7, and
                    // position 5 or unknown text is ignored.
                    int dirId = NameUtils.indexOf(UofConstants.TEXT_DIRECTIONS, dir);
                    if (dirId >= 0 && dirId < 5) {
                        styleManager.setWritingMode(sectionFormat, dirId);
                    }
                    else {
                        if (dirId != 6) {
                            continue;
                        }
                        styleManager.setWritingMode(sectionFormat, 7);
                    }
                }
                else if ("边框_4133".equals(name)) {
                    parseBorders(child);
                }
                else if ("填充_4134".equals(name)) {
                    // The fill is created through the element factory and its id is stored on
                    // docFormat, not on the section; a negative id means no fill was made and
                    // nothing is set.
                    final int fillId = ((ElementFactory)elementFactory).createFill(child, docType, 268435479, 0);
                    if (fillId < 0) {
                        continue;
                    }
                    SprmUtil.setAttribute(docFormat, 61, fillId);
                }
                else if ("分栏_4215".equals(name)) {
                    // parseColumns returns the column gaps, or null for fewer than two columns;
                    // the grid step below uses the array length as the column count.
                    columnWidth = parseColumns(child);
                }
                else {
                    if (!"稿纸设置_4216".equals(name)) {
                        continue;
                    }
                    String str = child.attributeValue("类型_4173");
                    if (ColorParser.hasText(str)) {
                        final int strId = NameUtils.indexOf(UofConstants.MANUSCRIPT_TYPES, str);
                        // The manuscript type is the MANUSCRIPT_TYPES position plus one, accepted
                        // only as 1 or 2.
                        if (strId + 1 > 0 && strId + 1 < 3) {
                            styleManager.setManuscriptType(sectionFormat, strId + 1);
                        }
                    }
                    str = child.attributeValue("格式_4217");
                    if (ColorParser.hasText(str)) {
                        final int strId = NameUtils.indexOf(UofConstants.MANUSCRIPT_FORMATS, str);
                        if (strId >= 0 && strId < 4) {
                            styleManager.setManuscriptFormat(sectionFormat, strId);
                        }
                    }
                    str = child.attributeValue("线型_4218");
                    if (ColorParser.hasText(str)) {
                        final int strId = NameUtils.indexOf(UofConstants.MANUSCRIPT_LINE_TYPES, str);
                        if (strId >= 0 && strId < 2) {
                            styleManager.setManuscriptLineType(sectionFormat, strId);
                        }
                    }
                    str = child.attributeValue("颜色_4219");
                    if (ColorParser.hasText(str)) {
                        styleManager.setManuscriptColor(sectionFormat, NameUtils.parseColor(str));
                    }
                    str = child.attributeValue("方向_421A");
                    if (!ColorParser.hasText(str)) {
                        continue;
                    }
                    final int strId = NameUtils.indexOf(UofConstants.TEXT_DIRECTIONS, str);
                    if (strId >= 0 && strId < 5) {
                        styleManager.setWritingMode(sectionFormat, strId);
                    }
                    else {
                        if (strId != 6) {
                            continue;
                        }
                        styleManager.setWritingMode(sectionFormat, 7);
                    }
                }
            }
        }
        // Usable width is page width minus both side margins, minus a side gutter, minus the sum
        // of the column gaps; usable height subtracts both margins and a top gutter. With all
        // defaults and two columns with gaps 20 and 0, width is 595.35 - 90 - 90 - 20 = 395.35,
        // height is 841.95 - 72 - 72 = 697.95, and the column count is 2.
        if (gridSetting != null) {
            int column = 1;
            float colMargin = 0.0f;
            if (columnWidth != null) {
                column = columnWidth.length;
                for (int s = 0; s < column; ++s) {
                    colMargin += columnWidth[s];
                }
            }
            applyColumnGrid(gridSetting, spBinding, pageWidth - pageLeft - pageRight - (binding ? 0.0f : bindingWidth) - colMargin, pageHeight - pageTop - pageBottom - (binding ? bindingWidth : 0.0f), column);
        }
        styleManager.setDocGrid(sectionFormat, spBinding.toArray());
        spBorderOffset.setTopMargin(pageTop);
        spBorderOffset.setBottomMargin(pageBottom);
        spBorderOffset.setLeftMargin(pageLeft);
        spBorderOffset.setRightMargin(pageRight);
        spBorderOffset.setHeaderDistance(headHeight);
        spBorderOffset.setFooterDistance(footHeight);
        spBorderOffset.setGutter(bindingWidth);
        styleManager.setPageMargins(sectionFormat, spBorderOffset.toArray());
        spPageWH.setWidth(pageWidth);
        spPageWH.setHeight(pageHeight);
        styleManager.setPageSize(sectionFormat, spPageWH.toArray());
        // The matching section record is applied last, so its page-number format switch can find
        // the numbering stored above, and its protection, endnote and border settings go into the
        // same sectionFormat.
        applySectionById(id);
    }

    /**
     * Sorts the header child elements into a fresh three-slot array and stores it in pageHeaders
     * at headerCounter, growing the vector when needed. A later header element for the same
     * section replaces the earlier array, and a header element with no child list stores nothing.
     */
    private void parsePageHeaders(final org.milato.Element header) {
        final java.util.List k = header.elements();
        if (k == null) {
            return;
        }
        pageHeaderElems = new org.milato.Element[3];
        for (int len = k.size(), i = 0; i < len; ++i) {
            final org.milato.Element temp = (org.milato.Element)k.get(i);
            if (temp != null) {
                final String name = temp.getName();
                if ("奇数页页眉_41F4".equals(name)) {
                    pageHeaderElems[1] = temp;
                }
                else if ("偶数页页眉_41F5".equals(name)) {
                    pageHeaderElems[0] = temp;
                }
                else {
                    if (!"首页页眉_41F6".equals(name)) {
                        continue;
                    }
                    pageHeaderElems[2] = temp;
                }
            }
        }
        if (pageHeaders == null) {
            // The constructor argument only sets the initial capacity; setSize below adds the
            // slots, e.g. headerCounter 2 on an empty vector gives size 3 with slots 0 and 1 null.
            pageHeaders = new java.util.Vector(headerCounter);
        }
        if (pageHeaders.size() <= headerCounter) {
            pageHeaders.setSize(headerCounter + 1);
        }
        pageHeaders.set(headerCounter, pageHeaderElems);
    }

    /**
     * Mirrors parsePageHeaders for footer elements, storing the three-slot array in pageFooters at
     * headerCounter.
     */
    private void parsePageFooters(final org.milato.Element footer) {
        final java.util.List k = footer.elements();
        if (k == null) {
            return;
        }
        pageFooterElems = new org.milato.Element[3];
        for (int len = k.size(), i = 0; i < len; ++i) {
            final org.milato.Element temp = (org.milato.Element)k.get(i);
            if (temp != null) {
                final String name = temp.getName();
                if ("奇数页页脚_41F8".equals(name)) {
                    pageFooterElems[1] = temp;
                }
                else if ("偶数页页脚_41F9".equals(name)) {
                    pageFooterElems[0] = temp;
                }
                else {
                    if (!"首页页脚_41FA".equals(name)) {
                        continue;
                    }
                    pageFooterElems[2] = temp;
                }
            }
        }
        if (pageFooters == null) {
            pageFooters = new java.util.Vector(headerCounter);
        }
        if (pageFooters.size() <= headerCounter) {
            pageFooters.setSize(headerCounter + 1);
        }
        pageFooters.set(headerCounter, pageFooterElems);
    }

    /**
     * Writes header paragraphs after the body, one group of three per section run, in index order;
     * entry i at position pos goes to doorData slot 102 under i * 3 + pos, e.g. section 2,
     * position 1 gives 7. Only the first section gets empty placeholders for missing positions,
     * later sections leave those slots unset, and entries past headerCounter are skipped.
     */
    private void applyHeaders() {
        beginHeaderFooter(1);
        final AttributeSet2 tmpStyle = new AttributeSet2(DefaultValues.DEFAULT);
        // The placeholder style is the index styleManager returns for built-in id 31; footers use
        // 32.
        styleManager.setStyleIndex(tmpStyle, styleManager.getStyleIndex(31));
        // With no header elements at all, the first section still gets three empty headers.
        if (pageHeaders == null) {
            insertEmptyHeader(0, tmpStyle);
            insertEmptyHeader(1, tmpStyle);
            insertEmptyHeader(2, tmpStyle);
            return;
        }
        int len = pageHeaders.size();
        if (len > headerCounter) {
            len = headerCounter;
        }
        for (int i = 0; i < len; ++i) {
            final org.milato.Element[] elems = (org.milato.Element[])pageHeaders.get(i);
            if (elems != null) {
                applyHeaderElement(elems[0], 0, i, tmpStyle);
                applyHeaderElement(elems[1], 1, i, tmpStyle);
                applyHeaderElement(elems[2], 2, i, tmpStyle);
            }
            else if (i == 0) {
                insertEmptyHeader(0, tmpStyle);
                insertEmptyHeader(1, tmpStyle);
                insertEmptyHeader(2, tmpStyle);
            }
        }
    }

    /**
     * Mirrors applyHeaders for footers, writing to doorData slot 103 under i * 3 + pos.
     */
    private void applyFooters() {
        beginHeaderFooter(2);
        final AttributeSet2 tmpStyle = new AttributeSet2(DefaultValues.DEFAULT);
        styleManager.setStyleIndex(tmpStyle, styleManager.getStyleIndex(32));
        if (pageFooters == null) {
            insertEmptyFooter(0, tmpStyle);
            insertEmptyFooter(1, tmpStyle);
            insertEmptyFooter(2, tmpStyle);
            return;
        }
        int len = pageFooters.size();
        if (len > headerCounter) {
            len = headerCounter;
        }
        for (int i = 0; i < len; ++i) {
            final org.milato.Element[] elems = (org.milato.Element[])pageFooters.get(i);
            if (elems != null) {
                applyFooterElement(elems[0], 0, i, tmpStyle);
                applyFooterElement(elems[1], 1, i, tmpStyle);
                applyFooterElement(elems[2], 2, i, tmpStyle);
            }
            else if (i == 0) {
                insertEmptyFooter(0, tmpStyle);
                insertEmptyFooter(1, tmpStyle);
                insertEmptyFooter(2, tmpStyle);
            }
        }
    }

    /**
     * Inserts one empty paragraph at cellIndex and stores a run over it at slot 102 under index;
     * cellIndex and prevCellIndex both move past it, so the next header run starts after this
     * paragraph.
     */
    private void insertEmptyHeader(final int index, final AttributeSet2 style) {
        final Object[] info = new Object[2];
        // The empty paragraph spans one text position, textPos to textPos + 1, so lastPos ends up
        // one past the position that was used.
        info[0] = TextEditUtil.insertStyledRange(wpDoc, style, textPos, textPos += 1L);
        lastPos = textPos;
        info[1] = TextEditUtil.createTextRun(wpDoc, null, DefaultValues.DEFAULT_TEXT);
        doorData.insertParagraph(cellIndex, info);
        ++cellIndex;
        final TextRun r = TextEditUtil.newRunType102(wpDoc, prevCellIndex, cellIndex);
        doorData.setValue(102, index, r);
        prevCellIndex = cellIndex;
    }

    /**
     * Same as insertEmptyHeader, but the run is stored at slot 103.
     */
    private void insertEmptyFooter(final int index, final AttributeSet2 style) {
        final Object[] info = new Object[2];
        info[0] = TextEditUtil.insertStyledRange(wpDoc, style, textPos, textPos += 1L);
        lastPos = textPos;
        info[1] = TextEditUtil.createTextRun(wpDoc, null, DefaultValues.DEFAULT_TEXT);
        doorData.insertParagraph(cellIndex, info);
        ++cellIndex;
        final TextRun r = TextEditUtil.newRunType103(wpDoc, prevCellIndex, cellIndex);
        doorData.setValue(103, index, r);
        prevCellIndex = cellIndex;
    }

    /**
     * Reads the element's paragraphs through readHeaderFooter and stores a run over the cells it
     * added; when it added none, no run is stored. The style argument is used only when the
     * element is absent for section 0.
     */
    private void applyHeaderElement(final org.milato.Element e, final int pos, final int index, final AttributeSet2 null_tmp) {
        if (e != null) {
            readHeaderFooter(e);
            if (prevCellIndex < cellIndex) {
                final TextRun r = TextEditUtil.newRunType102(wpDoc, prevCellIndex, cellIndex);
                doorData.setValue(102, index * 3 + pos, r);
                prevCellIndex = cellIndex;
            }
        }
        else if (index == 0) {
            insertEmptyHeader(pos, null_tmp);
        }
    }

    /**
     * Same as applyHeaderElement for footers, storing runs at slot 103.
     */
    private void applyFooterElement(final org.milato.Element e, final int pos, final int index, final AttributeSet2 null_tmp) {
        if (e != null) {
            readHeaderFooter(e);
            if (prevCellIndex < cellIndex) {
                final TextRun r = TextEditUtil.newRunType103(wpDoc, prevCellIndex, cellIndex);
                doorData.setValue(103, index * 3 + pos, r);
                prevCellIndex = cellIndex;
            }
        }
        else if (index == 0) {
            insertEmptyFooter(pos, null_tmp);
        }
    }

    /**
     * Computes the line and character pitch of the section grid. The character pitch defaults to
     * the font size of paragraph style 0, or 10.5 without it, and the line pitch to 1.36 times
     * that, e.g. 10.5 gives 14.28. An explicit pitch attribute takes precedence over a row or
     * character count, and explicit pitches are truncated to a multiple of 0.05, e.g. 15.63 gives
     * 15.6.
     */
    private void applyColumnGrid(final org.milato.Element gridElement, final ColumnLayout ps, final float pageWidth, final float pageHeight, final int numColumns) {
        float defaultColWidth = 10.5f;
        if (defaultStyleRef != null) {
            defaultColWidth = styleManager.getFontSize(defaultStyleRef);
        }
        float defaultRowHeight = defaultColWidth * 1.36f;
        final String gridType = gridElement.attributeValue("网格类型_420F");
        if (ColorParser.hasText(gridType)) {
            final int gridTypeEnum = NameUtils.indexOf(UofConstants.GRID_TYPES, gridType);
            if (gridTypeEnum >= 0 && gridTypeEnum < 4) {
                ps.setGridType(gridTypeEnum);
            }
        }
        final String linePitchStr = gridElement.attributeValue("行跨度_4243");
        if (ColorParser.hasText(linePitchStr)) {
            final float linePitchVal = NameUtils.parseFloat(linePitchStr, defaultRowHeight);
            if (linePitchVal >= 0.0f && linePitchVal <= 1584.0f) {
                defaultRowHeight = (float)((int)(linePitchVal * 20.0f)) / 20.0f;
            }
        }
        else {
            // The row count divides the usable height, e.g. 697.95 / 22 is about 31.73. A count of
            // 0 or less leaves calculated at 0, which passes the range check, so the line pitch
            // becomes 0.
            final String rowCountStr = gridElement.attributeValue("行数_4210");
            if (ColorParser.hasText(rowCountStr)) {
                float calculated = 0.0f;
                final int rowCount = NameUtils.parseInt(rowCountStr, 22);
                if (rowCount > 0) {
                    calculated = pageHeight / rowCount;
                }
                if (calculated >= 0.0f && calculated <= 1584.0f) {
                    defaultRowHeight = calculated;
                }
            }
        }
        final String colPitchStr = gridElement.attributeValue("列跨度_4244");
        if (ColorParser.hasText(colPitchStr)) {
            final float colPitchVal = NameUtils.parseFloat(colPitchStr, defaultColWidth);
            // A character pitch below 90 percent of the default is rejected, e.g. with a default
            // of 10.5 anything under 9.45 keeps 10.5.
            if (colPitchVal >= defaultColWidth * 0.9f && colPitchVal <= 1584.0f) {
                defaultColWidth = (float)((int)(colPitchVal * 20.0f)) / 20.0f;
            }
        }
        else {
            final String charCountStr = gridElement.attributeValue("字符数_4228");
            if (ColorParser.hasText(charCountStr)) {
                float calculated2 = 0.0f;
                final int charCount = NameUtils.parseInt(charCountStr, 28);
                if (charCount > 0) {
                    // The character count divides one column's share of the width, e.g. 395.35 / 2
                    // / 28 is about 7.06, which is under 9.45 and so rejected.
                    calculated2 = pageWidth / numColumns / charCount;
                }
                if (calculated2 >= defaultColWidth * 0.9f && calculated2 <= 1584.0f) {
                    defaultColWidth = calculated2;
                }
            }
        }
        // The section's grid display is 3 when shown and 1 otherwise; this is separate from the
        // drawing grid display kept in docFormat.
        final String showGridStr = gridElement.attributeValue("是否显示网格_4211");
        if (ColorParser.hasText(showGridStr) && NameUtils.parseBoolean(showGridStr)) {
            styleManager.setGridDisplay(sectionFormat, 3);
        }
        else {
            styleManager.setGridDisplay(sectionFormat, 1);
        }
        ps.setLinePitch(defaultRowHeight);
        ps.setCharPitch(defaultColWidth);
    }

    /**
     * Reads the page border into sectionFormat using the shared borderOptions, which is reset
     * first so an earlier section's options do not carry over. Shadow, page range and measure base
     * are read before the sides, since each readBorderLine call receives borderOptions and the
     * shadow flag; the side index passed is 0 for left, 1 top, 2 right and 3 bottom. An element
     * with no child list returns before the reset and sets nothing.
     */
    private void parseBorders(final org.milato.Element bordersElement) {
        final java.util.List props = bordersElement.elements();
        if (props == null) {
            return;
        }
        borderOptions.reset();
        boolean haveShadow = false;
        final String shadowType = bordersElement.attributeValue("阴影类型_C645");
        if (ColorParser.hasText(shadowType) && !"none".equals(shadowType)) {
            borderOptions.setShadow(true);
            haveShadow = true;
        }
        final String applyRange = bordersElement.attributeValue("应用范围_4229");
        if (ColorParser.hasText(applyRange)) {
            if ("first".equals(applyRange)) {
                borderOptions.setFirstPageOnly(true);
            }
            else if ("except-first".equals(applyRange)) {
                borderOptions.setExceptFirstPage(true);
            }
        }
        final String measureBase = bordersElement.attributeValue("度量依据_4230");
        if (ColorParser.hasText(measureBase) && "text".equals(measureBase)) {
            borderOptions.setMeasureFrom(0);
        }
        for (int len = props.size(), i = 0; i < len; ++i) {
            final org.milato.Element propElement = (org.milato.Element)props.get(i);
            if (propElement != null) {
                final String propName = propElement.getName();
                if ("左_C613".equals(propName)) {
                    styleManager.setLeftBorder(sectionFormat, readBorderLine(propElement, borderOptions, 0, true, haveShadow));
                }
                else if ("上_C614".equals(propName)) {
                    styleManager.setTopBorder(sectionFormat, readBorderLine(propElement, borderOptions, 1, true, haveShadow));
                }
                else if ("右_C615".equals(propName)) {
                    styleManager.setRightBorder(sectionFormat, readBorderLine(propElement, borderOptions, 2, true, haveShadow));
                }
                else {
                    if (!"下_C616".equals(propName)) {
                        continue;
                    }
                    styleManager.setBottomBorder(sectionFormat, readBorderLine(propElement, borderOptions, 3, true, haveShadow));
                }
            }
        }
        styleManager.setPageBorderOptions(sectionFormat, borderOptions.toArray());
    }

    /**
     * Applies the column layout to sectionFormat through DocUtil.applyColumns and returns the
     * per-column gaps. The count must be from 2 to 32767, otherwise null is returned and no
     * columns are applied. Column children past the count are ignored and missing ones keep width
     * and gap 0, e.g. a count of 3 with two column children gives gaps g0, g1 and 0.
     */
    private float[] parseColumns(final org.milato.Element columnsElement) {
        final java.util.List list = columnsElement.elements();
        if (list == null) {
            return null;
        }
        int columnCount = 0;
        final org.milato.Element countElement = columnsElement.element("栏数_41E8");
        if (countElement != null) {
            final String accountStr = countElement.getText();
            if (ColorParser.hasText(accountStr)) {
                columnCount = NameUtils.parseInt(accountStr, 0);
            }
        }
        if (columnCount <= 1 || columnCount > 32767) {
            return null;
        }
        boolean isEqualWidth = false;
        boolean showSeparator = false;
        final float[] columnWidth = new float[columnCount];
        final float[] columnGap = new float[columnCount];
        int columnIndex = 0;
        float dl = 0.0f;
        for (int len = list.size(), i = 0; i < len; ++i) {
            final org.milato.Element va = (org.milato.Element)list.get(i);
            if (va != null) {
                final String name = va.getName();
                if ("是否等宽_41E9".equals(name)) {
                    final String val = va.getText();
                    if (!ColorParser.hasText(val)) {
                        continue;
                    }
                    isEqualWidth = NameUtils.parseBoolean(val);
                }
                else if ("分隔线_41E3".equals(name)) {
                    final String val = va.attributeValue("分隔线线型_41E4");
                    if (!ColorParser.hasText(val)) {
                        continue;
                    }
                    final int typeVal = NameUtils.indexOf(UofConstants.SEPARATOR_LINE_TYPES, val);
                    // A separator is shown for any SEPARATOR_LINE_TYPES position above 0; position
                    // 0 or a result below it hides it.
                    showSeparator = (typeVal > 0);
                }
                else {
                    if (!"栏_41E0".equals(name)) {
                        continue;
                    }
                    if (columnIndex >= columnCount) {
                        continue;
                    }
                    String val2 = va.attributeValue("宽度_41E1");
                    if (ColorParser.hasText(val2)) {
                        columnWidth[columnIndex] = (float)(NameUtils.parseFloat(val2, 0.0f) * unitFactor);
                    }
                    val2 = va.attributeValue("间距_41E2");
                    if (ColorParser.hasText(val2)) {
                        columnGap[columnIndex] = (float)(NameUtils.parseFloat(val2, 0.0f) * unitFactor);
                        dl += columnGap[columnIndex];
                    }
                    ++columnIndex;
                }
            }
        }
        DocUtil.applyColumns(styleManager, columnCount, columnWidth, columnGap, isEqualWidth, showSeparator, sectionFormat);
        // the gaps are what the grid width calculation subtracts
        return columnGap;
    }

    /**
     * Records each bookmark's name and region reference in the parallel lists bookmarkNames and
     * bookmarkRegions; both are added together and only when name, region and reference are all
     * present, so equal positions belong to the same bookmark. Errors are printed and stop the
     * scan.
     */
    private void parseBookmarks() {
        try {
            final org.milato.Element bElement = getBookmarkNode();
            if (bElement == null) {
                return;
            }
            final java.util.List children = bElement.elements();
            if (children != null) {
                for (int len = children.size(), i = 0; i < len; ++i) {
                    final org.milato.Element child = (org.milato.Element)children.get(i);
                    if (child != null) {
                        final String name = child.getName();
                        if ("书签_9105".equals(name)) {
                            final String bname = child.attributeValue("名称_9103");
                            if (!ColorParser.hasText(bname)) {
                                continue;
                            }
                            final org.milato.Element regiontEle = child.element("区域_9100");
                            if (regiontEle == null) {
                                continue;
                            }
                            final String bid = regiontEle.attributeValue("区域引用_41CE");
                            if (!ColorParser.hasText(bid)) {
                                continue;
                            }
                            bookmarkRegions.add(bid);
                            bookmarkNames.add(bname);
                        }
                    }
                }
            }
        }
        catch (Exception vee2) {
            vee2.printStackTrace();
        }
    }

    /**
     * Maps each section property record to its reference id so that applySectionById can find it
     * while sections are read; a repeated id keeps the last record, and records without a
     * non-blank id are skipped.
     */
    private void indexNodeProperties() {
        final org.milato.Element root = findNode("节属性集");
        if (root != null) {
            sectionsById = new java.util.HashMap();
            final java.util.List children = root.elements("节属性_F073");
            for (int len = children.size(), i = 0; i < len; ++i) {
                final org.milato.Element child = (org.milato.Element)children.get(i);
                final String id = child.attributeValue("引用标识_F074");
                if (ColorParser.hasText(id)) {
                    sectionsById.put(id, child);
                }
            }
        }
    }

    /**
     * Applies the record matching this section's identifier: protection, endnote suppression, a
     * page-number format switch and chapter borders. Nothing happens when no records were indexed
     * or none matches the id.
     */
    private void applySectionById(final String id) {
        if (sectionsById == null) {
            return;
        }
        final org.milato.Element sectionProperty = (org.milato.Element)sectionsById.get(id);
        if (sectionProperty == null) {
            return;
        }
        final String str = sectionProperty.attributeValue("是否节保护_F026");
        if (ColorParser.hasText(str)) {
            styleManager.setSectionProtected(sectionFormat, NameUtils.parseBoolean(str));
        }
        final String attr = sectionProperty.attributeValue("取消尾注_F076");
        if (ColorParser.hasText(attr)) {
            styleManager.setSuppressEndnotes(sectionFormat, NameUtils.parseBoolean(attr));
        }
        final String string = sectionProperty.attributeValue("页码格式_F0B2");
        if (ColorParser.hasText(string)) {
            final NumberingStyle numbering = styleManager.getPageNumbering(sectionFormat);
            if (numbering != null) {
                numbering.setFormatSwitch(" " + string);
            }
        }
        final org.milato.Element chapterBorder = sectionProperty.element("章节边框_F075");
        if (chapterBorder != null) {
            readBorders(chapterBorder, sectionFormat, false);
        }
    }

    @Override
    public Document2 getDocument() {
        return binder;
    }

    /**
     * Returns a new one-element array on each call.
     */
    @Override
    public DoorData[] getDoorDataArray() {
        return new DoorData[] { doorData };
    }

    /**
     * Called from load's finally block, after the superclass release; the fields load depends on
     * are set to null and their collections cleared, so they hold nothing once load returns.
     */
    @Override
    public void releaseResources() {
        super.releaseResources();
        docFormat = null;
        sectionFormat = null;
        defaultStyleRef = null;
        pageHeaderElems = null;
        pageFooterElems = null;
        if (usedStyleIds != null) {
            usedStyleIds.clear();
            usedStyleIds = null;
        }
        if (usedIds != null) {
            usedIds.clear();
            usedIds = null;
        }
        if (pageHeaders != null) {
            pageHeaders.clear();
            pageHeaders = null;
        }
        if (pageFooters != null) {
            pageFooters.clear();
            pageFooters = null;
        }
        if (sectionsById != null) {
            sectionsById.clear();
            sectionsById = null;
        }
    }
}
