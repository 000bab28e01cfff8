package app.style.model;

import app.attrs.CellFormat;
import app.drawing.style.ShapeStyle;
import app.export.html.ColorParser;
import app.numfmt.NumberParser;
import app.office.ooxml.ChartPreviewModel;
import app.office.ooxml.ColorNames;
import app.office.ooxml.Relationships;
import app.office.ooxml.ThemeFonts;
import app.settings.DocumentPropertyUtils;
import app.style2.WpDocument;
import app.util.Big5FontNameComparator;
import app.xml.nodes.NodeListParser;
import color.ColumnLayout;
import color.DocUtil;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.uof.handlers.NameUtils;
import emo.system.AppContext2;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

// Reads the document settings, the div tree and the math properties from the
// settings and style files.
public class BulletSettings {
    private AppContext2 app;
    private DoorData context2;
    private DoorData document;
    protected CellFormat layoutEngine;
    protected AttrTable document2;
    private WpDocument charset;
    private ChartPreviewModel colorParser;
    protected boolean autoSpaced;
    /**
     * Holds the enforcement attribute of documentProtection. It gates every enforced setting here
     * and in applyDocumentState.
     */
    protected boolean dirty;
    protected boolean formsProtected;
    protected boolean compatFlag;
    protected HashMap divIdMap;
    protected ColumnLayout fontData = new ColumnLayout();
    private byte columnGapCode = 0;
    private app.office.ooxml.ColorParser colorLookup;
    private ThemeFonts documentOptions;
    private int nextListId;
    private int cachedIndex = -1;
    protected String currentStyleId;
    protected Vector columnBlocks;
    private boolean docViewFlag;

    /**
     * Must run before loadSettings. Elements such as characterSpacingControl,
     * displayBackgroundShape and doNotIncludeSubdocsInStats only move these options away from the
     * values set here, and a later reset would undo them.
     */
    protected void applyDefaults() {
        fontData.init(charset, document2, context2.size(), 0);
        fontData.setCompressPunctuation(false);
        fontData.setDisplayBackgroundShape(false);
        fontData.setViewOption(false);
        fontData.setPrintOption(false);
        fontData.setSaveOption(false);
        fontData.setEditOption(false);
        fontData.setLayoutOption(false);
        fontData.setFontOption(false);
        fontData.setFormOption(false);
        fontData.setCompatOption(false);
        fontData.setDefaultSize(12);
        fontData.setIncludeSubdocsInStats(true);
    }

    /**
     * Must run after loadSettings, because the forms-protection and enforcement flags it reads are
     * only set while parsing documentProtection. Forms protection combined with compatFlag
     * overrides the edit restriction chosen there with 4, and enforcement repeats that value as
     * the enforced restriction.
     */
    protected void applyDocumentState() {
        if (formsProtected && compatFlag) {
            fontData.setEditRestriction(4);
            if (dirty) {
                fontData.setEnforcedRestriction(4);
            }
        }
        if (autoSpaced) {
            fontData.setAutoSpaced(true);
        }
        // The returned index is stored both in context2 at (1, 0) and on charset, so both keep
        // pointing at the same attribute set.
        int value = layoutEngine.addAttributes(fontData.getAttributes(), 268435467);
        context2.setAt(1, 0, new Integer(value));
        this.charset.setAttributeIndex(value);
    }

    protected void loadDivTree(String path) {
        try {
            KXmlParser parser = new KXmlParser();
            parser.setInput(new FileInputStream(path), "UTF-8");
            // Event 1 is the end of the document and event 2 a start tag. Every divs element found
            // at any depth starts a tree with no parent.
            while (parser.next() != 1) {
                if (parser.getEventType() == 2 && parser.equalsName("divs")) {
                    readDivs(parser, null);
                }
            }
            parser.close();
            return;
        } catch (Exception ex) {
            Big5FontNameComparator.report(ex);
        }
    }

    private void readDivs(KXmlParser parser, StyleNode parent) throws Exception {
        String elementName = parser.getNameINS();
        // The element name is captured while the parser sits on its start tag, so the loop stops
        // at the matching end tag (event 3).
        while (parser.next() != 3 || !parser.equalsName(elementName)) {
            if (parser.getEventType() == 2 && parser.equalsName("div")) {
                readDiv(parser, parent);
            }
        }
    }

    /**
     * The child is linked to its parent before its body is read, so nested divsChild entries
     * attach beneath it in document order. Divs at the top level have no parent.
     */
    private void readDiv(KXmlParser parser, StyleNode parent) throws Exception {
        String id = parser.getAttributeValueINS("id");
        StyleNode child = new StyleNode();
        if (parent != null) {
            parent.addChild(child);
        }
        if (divIdMap == null) {
            divIdMap = new HashMap<>();
        }
        // A missing id is stored under a null key, and a repeated id replaces the earlier entry in
        // the map. The node stays linked in the tree either way.
        divIdMap.put(id, child);
        String elementName = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(elementName)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("divBdr")) {
                    // Slots 0 to 3 hold top, left, bottom and right in the shared border layout.
                    // Their combined attributes are copied to the node once divBdr closes.
                    ColumnLayout borders = new ColumnLayout(15);
                    while (parser.next() != 3 || !parser.equalsName("divBdr")) {
                        if (parser.getEventType() == 2) {
                            if (parser.equalsName("top")) {
                                child.topBorder = parseBorderSpec(parser, borders, 0, false);
                                continue;
                            }
                            if (parser.equalsName("left")) {
                                child.leftBorder = parseBorderSpec(parser, borders, 1, false);
                                continue;
                            }
                            if (parser.equalsName("bottom")) {
                                child.bottomBorder = parseBorderSpec(parser, borders, 2, false);
                                continue;
                            }
                            if (parser.equalsName("right")) {
                                child.rightBorder = parseBorderSpec(parser, borders, 3, false);
                            }
                        }
                    }
                    child.borderAttributes = borders.getAttributes();
                    continue;
                }
                if (parser.equalsName("divsChild")) {
                    readDivs(parser, child);
                }
            }
        }
    }

    protected void loadSettings(String path) {
        try {
            // Index 0 is the view style used by the main view. When there is none, a fresh style
            // is built here and marked with created.
            ShapeStyle style = app.getMainView().getViewStyle(0);
            int created = 0;
            if (style == null) {
                style = new ShapeStyle();
                created = 1;
            }
            KXmlParser parser = new KXmlParser();
            parser.setInput(new FileInputStream(path), "UTF-8");
            Relationships rels = colorParser.getRelationships(path);
            while (parser.next() != 1) {
                if (parser.getEventType() == 2) {
                    if (parser.equalsName("zoom")) {
                        // Zoom is applied only to a view style created here, so an existing view
                        // style keeps its own scale and fit mode.
                        if (created != 0) {
                            String attrValue = parser.getAttributeValueINS("percent");
                            if (ColorParser.hasText(attrValue)) {
                                // A trailing percent sign is stripped only in points mode. In the
                                // other mode a value like "90%" is passed on unchanged, and the
                                // parser's fallback decides what happens to it.
                                if (colorParser.valuesInPoints && attrValue.endsWith("%")) {
                                    attrValue = attrValue.substring(0, attrValue.length() - 1);
                                }
                                style.setScale((short) NumberParser.parseInt(attrValue, 100));
                            }
                            String fitVal = parser.getAttributeValueINS("val");
                            if (ColorParser.hasText(fitVal)) {
                                int fit = 0;
                                if ("bestFit".equals(fitVal)) {
                                    fit = 1;
                                } else if ("textFit".equals(fitVal)) {
                                    fit = 2;
                                } else if ("fullPage".equals(fitVal)) {
                                    fit = 3;
                                    // fullPage is the only fit mode that also changes the style's
                                    // index and extra byte. An unrecognised value leaves the mode
                                    // unchanged.
                                    style.setIndexAndExtra((byte) 1, (byte) 1);
                                }
                                if (fit != 0) {
                                    style.setMode((byte) fit);
                                }
                            }
                        }
                    } else if (parser.equalsName("view")) {
                        int view = 0;
                        String attrValue = parser.getAttributeValueINS("val");
                        if ("web".equals(attrValue)) {
                            view = 2;
                        } else if ("outline".equals(attrValue)) {
                            view = 1;
                        }
                        // web maps to 2, outline to 1, and anything else to 0. The document option
                        // is always set, the view style only when it was created here.
                        fontData.setViewType(view);
                        if (created != 0) {
                            style.setType(view);
                        }
                    } else if (parser.equalsName("gutterAtTop")) {
                        // gutterAtTop carries no value of its own. Its presence alone sets the
                        // gutter code to 1.
                        columnGapCode = 1;
                        fontData.setGutterPosition(columnGapCode);
                    } else if (parser.equalsName("evenAndOddHeaders")) {
                        String attrValue = parser.getAttributeValueINS("val");
                        // A missing val counts as true. An explicit false value leaves the
                        // previous setting as it was.
                        if (attrValue == null || NameUtils.isTrue(attrValue)) {
                            fontData.setEvenAndOddHeaders(true);
                        }
                    } else if (parser.equalsName("drawingGridHorizontalSpacing")) {
                        String attrValue = parser.getAttributeValueINS("val");
                        float spacing;
                        if (colorParser.valuesInPoints) {
                            spacing = ColorParser.parseFloat(attrValue, 180.0F);
                        } else {
                            // Integer values are in twentieths of a point and are divided by 20.
                            // For example, the fallback 180 gives 9.0.
                            spacing = NumberParser.parseInt(attrValue, 180) / 20.0F;
                        }
                        fontData.setGridHorizontalSpacing(spacing);
                    } else if (parser.equalsName("drawingGridVerticalSpacing")) {
                        String attrValue = parser.getAttributeValueINS("val");
                        float spacing;
                        if (colorParser.valuesInPoints) {
                            spacing = ColorParser.parseFloat(attrValue, 156.0F);
                        } else {
                            // The fallback 156 gives 7.8 after dividing by 20.
                            spacing = NumberParser.parseInt(attrValue, 156) / 20.0F;
                        }
                        fontData.setGridVerticalSpacing(spacing);
                    } else if (parser.equalsName("doNotUseMarginsForDrawingGridOrigin")) {
                        fontData.setUseMarginsForGridOrigin(false);
                    } else if (parser.equalsName("drawingGridHorizontalOrigin")) {
                        String attrValue = parser.getAttributeValueINS("val");
                        float origin;
                        if (colorParser.valuesInPoints) {
                            origin = ColorParser.parseFloat(attrValue, 1800.0F);
                        } else {
                            // The fallback 1800 gives 90.0 after dividing by 20.
                            origin = NumberParser.parseInt(attrValue, 1800) / 20.0F;
                        }
                        fontData.setGridHorizontalOrigin(origin);
                    } else if (parser.equalsName("drawingGridVerticalOrigin")) {
                        String attrValue = parser.getAttributeValueINS("val");
                        float origin;
                        if (colorParser.valuesInPoints) {
                            origin = ColorParser.parseFloat(attrValue, 1400.0F);
                        } else {
                            // The fallback 1400 gives 70.0 after dividing by 20.
                            origin = NumberParser.parseInt(attrValue, 1400) / 20.0F;
                        }
                        fontData.setGridVerticalOrigin(origin);
                    } else if (parser.equalsName("displayHorizontalDrawingGridEvery")) {
                        // Reading the horizontal interval also resets the grid display option to
                        // 0. A missing interval becomes 0, while a missing vertical interval
                        // becomes 2.
                        fontData.setGridDisplayOption(0);
                        fontData.setGridHorizontalEvery(NumberParser.parseInt(parser.getAttributeValueINS("val"), 0));
                    } else if (parser.equalsName("displayVerticalDrawingGridEvery")) {
                        fontData.setGridVerticalEvery(NumberParser.parseInt(parser.getAttributeValueINS("val"), 2));
                    } else if (parser.equalsName("endnotePr")) {
                        readSectionEnd(parser);
                    }
                    // This chain is separate from the else-if chain above. Its element names do
                    // not overlap with that chain, so each element is still handled only once.
                    if (parser.equalsName("trackRevisions")) {
                        fontData.setTrackRevisions(true);
                        continue;
                    }
                    // Enforcement is stored in dirty before the edit value is read, because the
                    // enforced restriction, the formatting enforcement and the hash fields all
                    // depend on it. Edit values map to trackedChanges 1, comments 2, forms 3 and
                    // readOnly 6; any other or missing value gives 0, which still replaces the
                    // previous restriction.
                    if (parser.equalsName("documentProtection")) {
                        dirty = NameUtils.isTrue(parser.getAttributeValueINS("enforcement"));
                        String attrValue = parser.getAttributeValueINS("edit");
                        int protection = 0;
                        if ("trackedChanges".equals(attrValue)) {
                            protection = 1;
                            fontData.setTrackedChangesProtection(true);
                        } else if ("readOnly".equals(attrValue)) {
                            protection = 6;
                        } else if ("comments".equals(attrValue)) {
                            protection = 2;
                        } else if ("forms".equals(attrValue)) {
                            protection = 3;
                            formsProtected = true;
                        }
                        if (NameUtils.isTrue(parser.getAttributeValueINS("formatting"))) {
                            fontData.setFormattingRestricted(true);
                            if (dirty) {
                                fontData.setFormattingEnforced(true);
                            }
                        }
                        fontData.setEditRestriction(protection);
                        if (dirty) {
                            fontData.setEnforcedRestriction(protection);
                            String spinCount = parser.getAttributeValueINS("cryptSpinCount");
                            String hash = parser.getAttributeValueINS("hash");
                            String salt = parser.getAttributeValueINS("salt");
                            String algorithmSid = parser.getAttributeValueINS("cryptAlgorithmSid");
                            // The spin count, salt, hash and algorithm are stored only as a
                            // complete set of four, and only when enforcement is on. An unparsable
                            // count or algorithm is stored as 0.
                            if (ColorParser.hasText(spinCount) && ColorParser.hasText(hash) && ColorParser.hasText(salt)
                                    && ColorParser.hasText(algorithmSid)) {
                                fontData.setCryptSpinCount(NumberParser.parseInt(spinCount, 0));
                                fontData.setProtectionSalt(salt);
                                fontData.setProtectionHash(hash);
                                fontData.setCryptAlgorithmSid(NumberParser.parseInt(algorithmSid, 0));
                            }
                        }
                        continue;
                    }
                    if (parser.equalsName("compat")) {
                        readCompatSettings(parser);
                        continue;
                    }
                    if (parser.equalsName("defaultTabStop")) {
                        String attrValue = parser.getAttributeValueINS("val");
                        if (ColorParser.hasText(attrValue)) {
                            if (colorParser.valuesInPoints) {
                                float stop = ColorParser.parseFloat(attrValue, -1.0F);
                                if (stop > -1.0F) {
                                    fontData.setDefaultTabStop(stop);
                                }
                                continue;
                            }
                            // -1 marks a missing or unparsable value, so negative stops are
                            // ignored. For example, 720 becomes a stop of 36.0.
                            int tabStop = NumberParser.parseInt(attrValue, -1);
                            if (tabStop > -1) {
                                fontData.setDefaultTabStop(tabStop / 20.0F);
                            }
                        }
                        continue;
                    }
                    if (parser.equalsName("noPunctuationKerning")) {
                        // Only an explicit "0" turns kerning on. An absent or any other value
                        // turns it off.
                        if ("0".equals(parser.getAttributeValueINS("val"))) {
                            fontData.setPunctuationKerning(true);
                            continue;
                        }
                        fontData.setPunctuationKerning(false);
                        continue;
                    }
                    if (parser.equalsName("characterSpacingControl")) {
                        if ("compressPunctuation".equals(parser.getAttributeValueINS("val"))) {
                            fontData.setCompressPunctuation(true);
                            continue;
                        }
                        fontData.setCompressPunctuation(false);
                        continue;
                    }
                    if (parser.equalsName("noLineBreaksAfter")) {
                        String attrValue = parser.getAttributeValueINS("val");
                        if (ColorParser.hasText(attrValue)) {
                            fontData.setCustomLineBreaks(true);
                            fontData.setNoLineBreaksAfter(attrValue);
                        }
                        continue;
                    }
                    if (parser.equalsName("noLineBreaksBefore")) {
                        String attrValue = parser.getAttributeValueINS("val");
                        if (ColorParser.hasText(attrValue)) {
                            fontData.setCustomLineBreaks(true);
                            fontData.setNoLineBreaksBefore(attrValue);
                        }
                        continue;
                    }
                    if (parser.equalsName("clrSchemeMapping")) {
                        // Mapping is read first, then the color scheme is updated so that it uses
                        // the new map.
                        colorLookup.setColorMap(colorParser.readColorMapping(parser));
                        colorParser.getColorScheme().update();
                        continue;
                    }
                    if (parser.equalsName("themeFontLang")) {
                        documentOptions.setFonts(parser.getAttributeValueINS("val"),
                                parser.getAttributeValueINS("eastAsia"),
                                parser.getAttributeValueINS("bidi"));
                        continue;
                    }
                    if (parser.equalsName("rules")) {
                        colorParser.getRules().read(parser);
                        continue;
                    }
                    if (parser.equalsName("savePreviewPicture")) {
                        DocumentPropertyUtils.setSavePreview(document.getData(), true);
                        continue;
                    }
                    if (parser.equalsName("alignBordersAndEdges")) {
                        fontData.setAlignBordersAndEdges(true);
                        continue;
                    }
                    if (parser.equalsName("bordersDoNotSurroundHeader")) {
                        String attrValue = parser.getAttributeValueINS("val");
                        // The flag is set only when val is "0" or "false". An absent val or any
                        // other value leaves it unchanged.
                        if (!"0".equals(attrValue) && !"false".equals(attrValue)) {
                            continue;
                        }
                        fontData.setBordersExcludeHeader(true);
                        continue;
                    }
                    if (parser.equalsName("bordersDoNotSurroundFooter")) {
                        String attrValue = parser.getAttributeValueINS("val");
                        // Same rule as for the header: only "0" or "false" sets the flag.
                        if (!"0".equals(attrValue) && !"false".equals(attrValue)) {
                            continue;
                        }
                        fontData.setBordersExcludeFooter(true);
                        continue;
                    }
                    if (parser.equalsName(ColorNames.listModeNames[1])) {
                        String attrValue = parser.getAttributeValueINS("val");
                        // List modes 1 and 3 apply when val is absent or true, while modes 2 and 4
                        // apply unconditionally. If several are present, the last element read
                        // decides nextListId.
                        if (attrValue != null && !NameUtils.isTrue(attrValue)) {
                            continue;
                        }
                        nextListId = 1;
                        fontData.setNextListId(nextListId);
                        continue;
                    }
                    if (parser.equalsName(ColorNames.listModeNames[2])) {
                        nextListId = 2;
                        fontData.setNextListId(nextListId);
                        continue;
                    }
                    if (parser.equalsName(ColorNames.listModeNames[3])) {
                        String attrValue = parser.getAttributeValueINS("val");
                        if (attrValue != null && !NameUtils.isTrue(attrValue)) {
                            continue;
                        }
                        nextListId = 3;
                        fontData.setNextListId(nextListId);
                        continue;
                    }
                    if (parser.equalsName(ColorNames.listModeNames[4])) {
                        nextListId = 4;
                        fontData.setNextListId(nextListId);
                        continue;
                    }
                    if (parser.equalsName("bookFoldPrintingSheets")) {
                        String attrValue = parser.getAttributeValueINS("val");
                        if (ColorParser.hasText(attrValue)) {
                            // The raw count goes through DocUtil.toSheetCount before it is stored.
                            // A value that cannot be parsed is passed in as 0.
                            fontData.setBookFoldSheets(DocUtil.toSheetCount(NumberParser.parseInt(attrValue, 0)));
                        }
                        continue;
                    }
                    if (parser.equalsName("displayBackgroundShape")) {
                        fontData.setDisplayBackgroundShape(true);
                        continue;
                    }
                    if (parser.equalsName("doNotShadeFormData")) {
                        app.getMainView().setShadeFormData(app, false);
                        continue;
                    }
                    if (parser.equalsName("doNotDisplayPageBoundaries")) {
                        fontData.setHidePageBoundaries(true);
                        continue;
                    }
                    if (parser.equalsName("docVars")) {
                        readDocVars(parser);
                        continue;
                    }
                    if (parser.equalsName("mathPr")) {
                        readMathPr(parser);
                        continue;
                    }
                    if (parser.equalsName("mailMerge")) {
                        readMailMerge(parser, rels);
                        continue;
                    }
                    if (parser.equalsName("doNotIncludeSubdocsInStats")) {
                        fontData.setIncludeSubdocsInStats(false);
                    }
                }
            }
            parser.close();
            // currentStyleId is used as a file path. The second file is read only when it exists,
            // after the settings file has been closed.
            if (currentStyleId != null && Big5FontNameComparator.exists(currentStyleId)) {
                KXmlParser docParser = new KXmlParser();
                docParser.setInput(new FileInputStream(currentStyleId), "UTF-8");
                while (docParser.next() != 1) {
                    if (docParser.getEventType() == 2) {
                        if (docParser.equalsName("docPr")) {
                            String docMark = docParser.getAttributeValue("docMark");
                            if (ColorParser.hasText(docMark)) {
                                fontData.setDocMark(docMark);
                            }
                            String docType = docParser.getAttributeValue("docType");
                            if (ColorParser.hasText(docType)) {
                                fontData.setDocType(docType);
                            }
                            if ("1".equals(docParser.getAttributeValue("docView"))) {
                                docViewFlag = true;
                                fontData.setDocView(true);
                            }
                            String revisions = docParser.getAttributeValue("revisions");
                            if (ColorParser.hasText(revisions)) {
                                String[] parts = NameUtils.split(revisions);
                                int length = parts.length;
                                // Revision ids are stored only when there are at least 15 entries.
                                // Entries that fail to parse become 0 and do not shorten the
                                // array.
                                if (length >= 15) {
                                    int[] ids = new int[length];
                                    for (int idx = 0; idx < length; idx++) {
                                        ids[idx] = NumberParser.parseInt(parts[idx], 0);
                                    }
                                    this.charset.getRevisionSettings().setRevisionIds(ids);
                                }
                            }
                            continue;
                        }
                        if (docParser.equalsName("sectPr")) {
                            // Every sectPr is kept in document order. The vector is created only
                            // when the first one appears, so it stays null for a file without
                            // sections.
                            if (columnBlocks == null) {
                                columnBlocks = new Vector<>();
                            }
                            columnBlocks.addElement(new NodeListParser(docParser, "sectPr"));
                        }
                    }
                }
                docParser.close();
            }
            // Reached only when both files parse without an exception. On failure the error is
            // reported, the style is not attached, and options already set from the settings file
            // stay in place.
            fontData.setViewStyle(style);
            return;
        } catch (Exception ex) {
            Big5FontNameComparator.report(ex);
        }
    }

    private void readMathPr(KXmlParser parser) throws Exception {
        String elementName = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(elementName)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("brkBin")) {
                    String attrValue = parser.getAttributeValueINS("val");
                    if ("before".equals(attrValue)) {
                        app.getMainView().setMathBreakBinary(0);
                        continue;
                    }
                    if ("after".equals(attrValue)) {
                        app.getMainView().setMathBreakBinary(1);
                        continue;
                    }
                    // before gives 0 and after gives 1; the third named value gives 2. Any other
                    // value leaves the current setting unchanged.
                    if (ColorNames.breakBinValues[2].equals(attrValue)) {
                        app.getMainView().setMathBreakBinary(2);
                    }
                    continue;
                }
                if (parser.equalsName("brkBinSub")) {
                    String attrValue = parser.getAttributeValueINS("val");
                    if (ColorNames.breakBinSubValues[0].equals(attrValue)) {
                        app.getMainView().setMathBreakBinarySub(0);
                        continue;
                    }
                    if (ColorNames.breakBinSubValues[1].equals(attrValue)) {
                        app.getMainView().setMathBreakBinarySub(1);
                        continue;
                    }
                    if (ColorNames.breakBinSubValues[2].equals(attrValue)) {
                        app.getMainView().setMathBreakBinarySub(2);
                    }
                    continue;
                }
                if (parser.equalsName("smallFrac")) {
                    String attrValue = parser.getAttributeValueINS("val");
                    // Only "0" or "off" turns small fractions off. Any other value, or none,
                    // leaves the setting unchanged.
                    if (!"0".equals(attrValue) && !"off".equals(attrValue)) {
                        continue;
                    }
                    fontData.setSmallFraction(false);
                    continue;
                }
                if (parser.equalsName("dispDef")) {
                    String attrValue = parser.getAttributeValueINS("val");
                    // Only "0" or "off" turns display defaults off.
                    if (!"0".equals(attrValue) && !"off".equals(attrValue)) {
                        continue;
                    }
                    fontData.setDisplayDefaults(false);
                    continue;
                }
                if (parser.equalsName("lMargin")) {
                    String attrValue = parser.getAttributeValueINS("val");
                    if (ColorParser.hasText(attrValue)) {
                        int margin = NumberParser.parseInt(attrValue, 0);
                        // The accepted range is 0 to 31680 inclusive. Text that fails to parse
                        // becomes 0, which is inside the range, so it still sets the margin to 0.
                        if (margin >= 0 && margin <= 31680) {
                            fontData.setMathLeftMargin(margin);
                        }
                    }
                    continue;
                }
                if (parser.equalsName("rMargin")) {
                    String attrValue = parser.getAttributeValueINS("val");
                    if (ColorParser.hasText(attrValue)) {
                        int margin = NumberParser.parseInt(attrValue, 0);
                        // Same range as the left margin; text that fails to parse also sets 0.
                        if (margin >= 0 && margin <= 31680) {
                            fontData.setMathRightMargin(margin);
                        }
                    }
                    continue;
                }
                if (parser.equalsName("defJc")) {
                    String attrValue = parser.getAttributeValueINS("val");
                    if ("left".equals(attrValue)) {
                        fontData.setMathJustification(0);
                        continue;
                    }
                    if ("center".equals(attrValue)) {
                        fontData.setMathJustification(1);
                        continue;
                    }
                    if ("right".equals(attrValue)) {
                        fontData.setMathJustification(2);
                        continue;
                    }
                    // A missing or unrecognised value falls back to 3, not to left.
                    fontData.setMathJustification(3);
                    continue;
                }
                if (parser.equalsName("wrapIndent")) {
                    String attrValue = parser.getAttributeValueINS("val");
                    if (ColorParser.hasText(attrValue)) {
                        int indent = NumberParser.parseInt(attrValue, 0);
                        // Same 0 to 31680 range as the margins.
                        if (indent >= 0 && indent <= 31680) {
                            fontData.setMathWrapIndent(indent);
                        }
                    }
                    continue;
                }
                if (parser.equalsName("intLim")) {
                    // Only undOvr changes the integral limit location; other values leave it
                    // unchanged.
                    if ("undOvr".equals(parser.getAttributeValueINS("val"))) {
                        fontData.setIntegralLimitLocation(1);
                    }
                    continue;
                }
                if (parser.equalsName("naryLim")) {
                    // Only subSup changes the n-ary limit location.
                    if ("subSup".equals(parser.getAttributeValueINS("val"))) {
                        fontData.setNaryLimitLocation(0);
                    }
                    continue;
                }
                if (parser.equalsName("wrapRight")) {
                    String attrValue = parser.getAttributeValueINS("val");
                    // An absent val also sets wrap right; only "0" or "off" leaves it unchanged.
                    if (!"0".equals(attrValue) && !"off".equals(attrValue)) {
                        fontData.setMathWrapRight(true);
                    }
                }
            }
        }
    }

}
