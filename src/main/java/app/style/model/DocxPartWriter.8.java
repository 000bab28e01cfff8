package app.style.model;

import emo.doors.IntObjectTable;

import app.doc.util.TextEditor;
import app.attrs.AttributeSet2;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.Relationships;
import app.office.io.BitFlags;
import app.export.html.ColorParser;
import app.drawing.reader.ObjectLayouter;
import app.model.element.control.ShapeElement;
import app.model.element.range.RangeMark;
import app.link.CommentManager;
import app.hyperlink.dialog.BorderState;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.text.core.caret.CaretState;

import java.awt.Color;
import java.io.File;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.UUID;
import java.util.Vector;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.QName;
import org.milato.io.EXMLWriter;

/**
 * Writes WordprocessingML content for a document: content controls, the glossary part that holds
 * their placeholder text, bookmarks, OLE link fields and hyperlink fields. Several groups of
 * Vectors are parallel lists. Entries at the same index belong together, so they must be added and
 * removed in step.
 */
public class DocxPartWriter extends DocumentContext
{
    private Object[] cellValues;
    private boolean ctrlPropsPending;
    private TreeSet usedIds;
    private CellRef baseAttributes;
    private boolean charUnits;
    private IntObjectTable charStack;
    private float sizeValue;
    private int elementCount;
    private Vector contentNodes;
    private Vector fieldEnds;
    public int footnoteCount;
    private int nextFootnoteId = 2;
    public int endnoteCount;
    private int defaultDepth = 2;
    private Vector extraNodes;
    private Vector extraValues;
    private int extraCount;
    private IntList extraTypes;
    private int currentBookmarkId = -1;
    private Vector rangeList;
    private boolean hasAnnotations;
    private Vector bookmarkStartPositions;
    private Vector bookmarkEndPositions;
    private Vector bookmarkNames;
    private Vector bookmarkEndNames;
    private Hashtable bookmarkIdMap;
    private boolean bold;
    private BorderState context;
    private CellRef borderStyle;
    private boolean charStylesEnabled;
    private Vector fieldStartPositions;
    private Vector drawList;
    private Vector fieldEndPositions;
    private IntList fieldCharQueue;
    private Vector nodeList;
    private TextEditor bookmarkSource;
    private boolean hasComments2;
    private Vector headList;
    private Vector footList;
    private Vector runList;
    private Vector partList;
    private int defaultCharStyleRef;
    private IntList defaultColor;
    public Vector bookmarkList2;
    private Vector docPartValues;
    private Vector footnoteList;
    private Vector cellList;
    private boolean hasOpenDocFields;
    private Vector docFieldStartPositions;
    private Vector columnList;
    private Vector docFieldStartItems;
    private Vector borderRowList;
    private Hashtable docFieldRanges;
    private Vector bookmarkIds;

    /**
     * Writes the sdt element and its properties and returns the sdtContent element for the caller
     * to fill. Range markers and delete/insert ranges are written before the sdt, so they sit
     * outside it in pRoot.
     */
    private Element writeContentControl(Element pRoot, TextRun run, ShapeElement shapeEl, EXMLWriter writer, long start, String text) throws Exception
    {
        this.emitRangeMarkers(pRoot, run, start, -1L, text, writer, false);
        this.writeDeleteInsertRanges(pRoot, run, writer);

        Element sdt = this.addWordElement(pRoot, "sdt");
        Element sdtPr = this.addWordElement(sdt, "sdtPr");
        Element rPr = this.createWordElement("rPr");
        this.writeFormatRevision(sdtPr, run, false);
        if (rPr.elements().size() > 0)
            sdtPr.add(rPr);
        String alia = shapeEl.getAlias();
        if (ColorParser.isNotEmpty(alia))
        {
            Element aliaElement = this.addWordElement(sdtPr, "alias");
            this.addWordAttribute(aliaElement, "val", alia);

            aliaElement = this.addWordElement(sdtPr, "tag");
            this.addWordAttribute(aliaElement, "val", alia);
        }
        String tag = shapeEl.getTag();
        if(ColorParser.isNotEmpty(tag)) {
            Element tagE = this.addWordElement(sdtPr, "tag");
            this.addWordAttribute(tagE, "val", tag);
        }
        // the random key names the glossary part, its hash is the control's id
        String sdId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
        Element idElement = this.addWordElement(sdtPr, "id");
        this.addWordAttribute(idElement, "val", Integer.toString(sdId.hashCode()));

        // When both lock flags are set, they collapse into the single value sdtContentLocked.
        // Either flag alone gives its own value. With neither flag, no lock element is written.
        Element lock;
        if (shapeEl.isLocked() && shapeEl.isContentLocked())
        {
            lock = this.addWordElement(sdtPr, "lock");
            this.addWordAttribute(lock, "val", "sdtContentLocked");
        }
        else if (shapeEl.isLocked())
        {
            lock = this.addWordElement(sdtPr, "lock");
            this.addWordAttribute(lock, "val", "sdtLocked");
        }
        else if (shapeEl.isContentLocked())
        {
            lock = this.addWordElement(sdtPr, "lock");
            this.addWordAttribute(lock, "val", "contentLocked");
        }

        int type = shapeEl.getType();
        // The glossary part is registered only when the placeholder text is non-empty. The three
        // lists below are parallel, and writeGlossary reads bookmarkList2 and docPartValues by the
        // same index. The docPart name matches the name of the glossary entry.
        if (shapeEl.hasPlaceholder())
        {
            Element placeHolderElement = this.addWordElement(sdtPr, "placeholder");
            String part = shapeEl.getPlaceholderText();
            if (ColorParser.isNotEmpty(part))
            {
                this.defaultColor.add(type);
                this.bookmarkList2.addElement(sdId);
                this.docPartValues.addElement(part);
                Element partElement = this.addWordElement(placeHolderElement, "docPart");
                this.addWordAttribute(partElement, "val", sdId);
            }
        }

        if (shapeEl.isTemporary())
            this.addWordElement(sdtPr, "temporary");
        if (shapeEl.isShowingPlaceholder())
            this.addWordElement(sdtPr, "showingPlcHdr");
        Color color = shapeEl.getColor();
        if (color != null)
        {
            // The color element lives in the 2012 namespace, not in the main word namespace.
            Element colorElement = sdtPr.addElement(new QName("color", word2012MlNs));
            String category = ColorMapReader.toHexString(color);
            this.addWordAttribute(colorElement, "val", category);
        }

        int appearance = shapeEl.getLayer();
        // Layer 1 maps to tags and layer 2 to hidden. Any other value writes no appearance
        // element.
        if (appearance == 1)
            sdtPr.addElement(new QName("appearance", word2012MlNs)).addAttribute(new QName("val", word2012MlNs), "tags");
        else if (appearance == 2)
            sdtPr.addElement(new QName("appearance", word2012MlNs)).addAttribute(new QName("val", word2012MlNs), "hidden");

        Element comboBoxOrDropDownList;
        Element item;
        if (type == 2)
        {
            comboBoxOrDropDownList = this.addWordElement(sdtPr, "text");
            boolean multiLine = shapeEl.isMultiLine();
            if (multiLine)
                this.addWordAttribute(comboBoxOrDropDownList, "multiLine", "1");
        }
        else if (type == 3)
        {
            this.addWordElement(sdtPr, "picture");
        }
        else if (type == 4)
        {
            boolean singleBlock = shapeEl.isDocPartObj();
            String category = singleBlock ? "docPartObj" : "docPartList";
            Element docPartElement = this.addWordElement(sdtPr, category);
            item = this.addWordElement(docPartElement, "docPartGallery");
            this.addWordAttribute(item, "val", shapeEl.getGallery());
            String categoryName = shapeEl.getCategory();
            if (ColorParser.isNotEmpty(categoryName))
            {
                item = this.addWordElement(docPartElement, "docPartCategory");
                this.addWordAttribute(item, "val", categoryName);
            }

            if (singleBlock)
                this.addWordElement(docPartElement, "docPartUnique");
        }
        else if (type == 5)
        {
            comboBoxOrDropDownList = sdtPr.addElement(new QName("checkbox", word2010MlNs));
            item = comboBoxOrDropDownList.addElement(new QName("checked", word2010MlNs));
            String checkedVal = shapeEl.isChecked() ? "1" : "0";
            item.addAttribute(new QName("val", word2010MlNs), checkedVal);
            Element checkedState = comboBoxOrDropDownList.addElement(new QName("checkedState", word2010MlNs));
            // The checked and unchecked symbols are written as uppercase hex code points. For
            // example, char 0x2612 becomes "2612".
            char checkedChar = shapeEl.getAlignH();
            checkedState.addAttribute(new QName("val", word2010MlNs), Integer.toHexString(checkedChar).toUpperCase());
            String checkedFont = shapeEl.getLabel();
            checkedState.addAttribute(new QName("font", word2010MlNs), checkedFont);
            Element uncheckedState = comboBoxOrDropDownList.addElement(new QName("uncheckedState", word2010MlNs));
            char uncheckedChar = shapeEl.getAlignV();
            uncheckedState.addAttribute(new QName("val", word2010MlNs), Integer.toHexString(uncheckedChar).toUpperCase());
            String uncheckedFont = shapeEl.getCaption();
            uncheckedState.addAttribute(new QName("font", word2010MlNs), uncheckedFont);
        }
        else if (type == 6 || type == 7)
        {
            comboBoxOrDropDownList = this.addWordElement(sdtPr, type == 6 ? "comboBox" : "dropDownList");
            // pairs hold display text and value in turn
            String[] pairs = shapeEl.getPairs();
            if (pairs != null)
            {
                // Integer division drops a trailing unpaired entry. For example, five strings give
                // two listItems.
                int len = pairs.length / 2;
                for (int i = 0; i < len; ++i)
                {
                    item = this.addWordElement(comboBoxOrDropDownList, "listItem");
                    this.addWordAttribute(item, "displayText", pairs[i * 2]);
                    this.addWordAttribute(item, "value", pairs[i * 2 + 1]);
                }
            }
        }
        else if (type == 8)
        {
            Element dateElement = this.addWordElement(sdtPr, "date");
            long time = shapeEl.getStamp();
            // fullDate is written only for a positive stamp. The format, lid and storage children
            // are always written.
            if (time > 0L)
                this.addWordAttribute(dateElement, "fullDate", ColorParser.formatDate(time));

            this.addWordAttribute(this.addWordElement(dateElement, "dateFormat"), "val", shapeEl.getAuthor());
            this.addWordAttribute(this.addWordElement(dateElement, "lid"), "val", shapeEl.getOwner());
            this.addWordAttribute(this.addWordElement(dateElement, "storeMappedDataAs"), "val", shapeEl.getSource());
            this.addWordAttribute(this.addWordElement(dateElement, "calendar"), "val", "gregorian");
        }
        else if (type == 9)
        {
            Element repeatingSectionElement = sdtPr.addElement(new QName("repeatingSection", word2012MlNs));
            String title = shapeEl.getTitle();
            if (ColorParser.isNotEmpty(title))
            {
                Element sectionTitle = repeatingSectionElement.addElement(new QName("sectionTitle", word2012MlNs));
                this.addWordAttribute(sectionTitle, "val", title);
            }

            if (!shapeEl.isInsertDeleteAllowed())
                this.addWordAttribute(repeatingSectionElement.addElement(new QName("doNotAllowInsertDeleteSection", word2012MlNs)), "val", "1");
        }
        else if (type == 10)
        {
            sdtPr.addElement(new QName("repeatingSectionItem", word2012MlNs));
        }
        else if (type == 11)
        {
            this.addWordElement(sdtPr, "group");
        }

        // The end-properties element and the run attributes are pushed together, so cellList and
        // footnoteList stay index-aligned.
        this.cellList.addElement(this.addWordElement(sdt, "sdtEndPr"));
        this.footnoteList.addElement(run.getRunAttributes(this.currentOffset));
        Element sdtContent = this.addWordElement(sdt, "sdtContent");
        this.flushRangeEnds(sdtContent, null);
        ++this.defaultCharStyleRef;
        return sdtContent;
    }

    /**
     * Builds the glossary part from the placeholders collected by writeContentControl. Each entry
     * in bookmarkList2 produces one docPart, and its text comes from docPartValues at the same
     * index. The clears come first because writeStyles fills charStack afresh.
     */
    public void writeGlossary()
    {
        String glossaryDir = this.partRootPath + File.separator + "glossary";
        BitFlags.makeDirs(glossaryDir);
        this.elementCount = 0;
        this.contentNodes.clear();
        this.fieldEnds.clear();
        this.charStack.clear();
        Relationships rls = new Relationships();
        Element glossaryDocument = this.createWordElement("glossaryDocument");
        this.writeNamespaces(glossaryDocument);
        Element docParts = this.addWordElement(glossaryDocument, "docParts");
        int count = this.bookmarkList2.size();

        for (int i = 0; i < count; ++i)
        {
            Element docPart = this.addWordElement(docParts, "docPart");
            Element docPartPr = this.addWordElement(docPart, "docPartPr");
            Element name = this.addWordElement(docPartPr, "name");
            this.addWordAttribute(name, "val", (String)this.bookmarkList2.get(i));
            Element category = this.addWordElement(docPartPr, "category");
            name = this.addWordElement(category, "name");
            this.addWordAttribute(name, "val", "常规");
            Element gallery = this.addWordElement(category, "gallery");
            this.addWordAttribute(gallery, "val", "placeholder");
            Element types = this.addWordElement(docPartPr, "types");
            Element type = this.addWordElement(types, "type");
            this.addWordAttribute(type, "val", "bbPlcHdr");
            Element behaviors = this.addWordElement(docPartPr, "behaviors");
            Element behavior = this.addWordElement(behaviors, "behavior");
            this.addWordAttribute(behavior, "val", "content");
            Element guid = this.addWordElement(docPartPr, "guid");
            this.addWordAttribute(guid, "val", "{" + UUID.randomUUID().toString().toUpperCase() + "}");
            Element docPartBody = this.addWordElement(docPart, "docPartBody");
            Element p = this.addWordElement(docPartBody, "p");
            Element r = this.addWordElement(p, "r");
            Element rPr = this.addWordElement(r, "rPr");
            Element rStyle = this.addWordElement(rPr, "rStyle");
            // "a3" must match the styleId of the character style that writeStyles adds.
            this.addWordAttribute(rStyle, "val", "a3");
            Element rFonts = this.addWordElement(rPr, "rFonts");
            this.addWordAttribute(rFonts, "hint", "eastAsia");
            Element t = this.addWordElement(r, "t");
            t.addText((String)this.docPartValues.get(i));
        }

        // Settings, styles and the font table add their relationships to rls, so
        // writeRelationships must run last to include them.
        this.writeSettings(glossaryDir, rls);
        this.writeStyles(glossaryDir, rls);
        this.writeFontTable(glossaryDir, "/word/glossary/", rls);
        if (this.directWrite)
        {
            this.addPart("/word/glossary/document.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.document.glossary+xml").add(glossaryDocument);
        }
        else
        {
            org.milato.Document xdoc = DocumentHelper.createDocument();
            xdoc.add(glossaryDocument);
            this.writeXmlFile(glossaryDir + File.separator + "document.xml", xdoc);
            this.contentTypes.addOverride("/word/glossary/document.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.document.glossary+xml");
        }

        // The glossary relationship belongs to the main document's relationships, not to rls.
        this.documentRelationships.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/glossaryDocument", "glossary/document.xml", null);
        this.writeRelationships(glossaryDir, "document.xml", rls);
    }

    /**
     * Writes a fixed settings part for the glossary. Each part is added either directly or as a
     * file with a content-type override, so exactly one of the two routes registers it.
     */
    private void writeSettings(String partRootPath, Relationships relationships)
    {
        Element settings = this.createWordElement("settings");
        settings.add(this.officeNs);
        settings.add(this.relationshipNs);
        settings.add(this.mathNs);
        settings.add(this.vmlNs);
        Element settingElement = this.addWordElement(settings, "view");
        this.addWordAttribute(settingElement, "val", "normal");
        this.addWordElement(settings, "bordersDoNotSurroundHeader");
        this.addWordElement(settings, "bordersDoNotSurroundFooter");
        settingElement = this.addWordElement(settings, "defaultTabStop");
        // defaultTabStop is in twentieths of a point: 420 gives 21 pt.
        this.addWordAttribute(settingElement, "val", Integer.toString(420));
        settingElement = this.addWordElement(settings, "drawingGridVerticalSpacing");
        // This value is also in twentieths of a point: 156 gives 7.8 pt.
        this.addWordAttribute(settingElement, "val", Integer.toString(156));
        settingElement = this.addWordElement(settings, "displayHorizontalDrawingGridEvery");
        this.addWordAttribute(settingElement, "val", "0");
        settingElement = this.addWordElement(settings, "displayVerticalDrawingGridEvery");
        this.addWordAttribute(settingElement, "val", Integer.toString(2));
        settingElement = this.addWordElement(settings, "characterSpacingControl");
        this.addWordAttribute(settingElement, "val", "compressPunctuation");
        Element compat = this.addWordElement(settings, "compat");
        this.addWordElement(compat, "spaceForUL");
        this.addWordElement(compat, "balanceSingleByteDoubleByteWidth");
        this.addWordElement(compat, "ulTrailSpace");
        this.addWordElement(compat, "doNotExpandShiftReturn");
        this.addWordElement(compat, "adjustLineHeightInTable");
        this.addWordElement(compat, "useFELayout");
        Element compatSetting = this.addWordElement(compat, "compatSetting");
        this.addWordAttribute(compatSetting, "name", "compatibilityMode");
        this.addWordAttribute(compatSetting, "uri", "http://schemas.microsoft.com/office/word");
        this.addWordAttribute(compatSetting, "val", "14");
        if (this.directWrite)
        {
            this.addPart("/word/glossary/settings.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml").add(settings);
        }
        else
        {
            org.milato.Document xdoc = DocumentHelper.createDocument();
            xdoc.add(settings);
            this.writeXmlFile(partRootPath + File.separator + "settings.xml", xdoc);
            this.contentTypes.addOverride("/word/glossary/settings.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml");
        }

        relationships.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings", "settings.xml", null);
    }

    /**
     * Writes the glossary styles. charUnits stays true only while the charStack styles are
     * written, and it is reset before the placeholder style.
     */
    private void writeStyles(String partRootPath, Relationships relationships)
    {
        Element style = this.createWordElement("styles");
        style.add(this.relationshipNs);
        this.writeDocDefaults(style);
        short[] buf = (short[])this.pageSource.getAt(50, 2);
        AttributeSet2 attrs = new AttributeSet2(buf);
        this.charStack.put(0, attrs);
        buf = (short[])this.pageSource.getAt(50, 12);
        attrs = new AttributeSet2(buf);
        this.charStack.put(10, attrs);
        this.charUnits = true;
        // Keys 0 and 10 were just put, so at least these two styles are written.
        int[] keys = this.charStack.keys();
        int[] keyArray = keys;
        int keyCount = keys.length;

        for (int k = 0; k < keyCount; ++k)
        {
            int key = keyArray[k];
            this.writeStyle(style, key);
        }

        this.charUnits = false;
        // This character style greys placeholder text. Its styleId "a3" is the rStyle used in
        // every glossary run.
        Element nStyle = this.addWordElement(style, "style");
        Element n = this.addWordElement(nStyle, "name");
        this.addWordAttribute(n, "val", "Placeholder Text");
        n = this.addWordElement(nStyle, "basedOn");
        this.addWordAttribute(n, "val", "10");
        this.addWordAttribute(nStyle, "type", "character");
        n = this.addWordElement(nStyle, "rPr");
        n = this.addWordElement(n, "color");
        this.addWordAttribute(n, "val", "808080");
        this.addWordAttribute(nStyle, "styleId", "a3");
        if (this.directWrite)
        {
            this.addPart("/word/glossary/styles.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml").add(style);
        }
        else
        {
            org.milato.Document xdoc = DocumentHelper.createDocument();
            xdoc.add(style);
            this.writeXmlFile(partRootPath + File.separator + "styles.xml", xdoc);
            this.contentTypes.addOverride("/word/glossary/styles.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml");
        }

        relationships.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles", "styles.xml", null);
    }

    /**
     * Replaces every bookmark and field collection, so nothing carries over from an earlier call.
     * loadBookmarks must run before the caret is added, so that "_GoBack" ends up last.
     */
    public void resetBookmarks()
    {
        this.bookmarkStartPositions = new Vector();
        this.bookmarkEndPositions = new Vector();
        this.bookmarkNames = new Vector();
        this.bookmarkEndNames = new Vector();
        this.bookmarkIdMap = new Hashtable();
        this.headList = new Vector();
        this.footList = new Vector();
        this.docFieldStartPositions = new Vector();
        this.columnList = new Vector();
        this.docFieldStartItems = new Vector();
        this.borderRowList = new Vector();
        this.docFieldRanges = new Hashtable();
        this.bookmarkIds = new Vector();
        this.loadBookmarks(63);
        if (this.bookmarkSource != null)
        {
            CaretState caret = this.bookmarkSource.getCaret();
            if (caret != null)
            {
                long cls = caret.getSelectionStart();
                long cle = caret.getSelectionEnd();
                // A selection is recorded only when both ends are non-negative. The ends are
                // ordered so the start is never after the end.
                if (cls >= 0L && cle >= 0L)
                {
                    if (cls <= cle)
                    {
                        this.bookmarkStartPositions.addElement(cls);
                        this.bookmarkEndPositions.addElement(cle);
                    }
                    else
                    {
                        this.bookmarkStartPositions.addElement(cle);
                        this.bookmarkEndPositions.addElement(cls);
                    }

                    this.bookmarkNames.addElement("_GoBack");
                    this.bookmarkEndNames.addElement("_GoBack");
                    this.hasAnnotations = true;
                }
            }
        }
    }

    /**
     * Sorts the range marks for the flag into comment ranges (type 7), document fields (type 8)
     * and bookmarks (everything else). An exception is logged, and the lists keep whatever was
     * added before it.
     */
    private void loadBookmarks(int flag)
    {
        try
        {
            if (this.pageSource == null)
                return;

            int count = this.pageSource.getFlags(flag);
            if (count < 1)
                return;

            Object[] bookmarks = this.pageSource.getAllAsArray(flag);

            // Only the first count entries are read, and null entries are skipped.
            for (int i = 0; i < count; ++i)
            {
                RangeMark cs = (RangeMark) bookmarks[i];
                if (cs != null)
                {
                    int type = cs.getType();
                    long s = CellStyle2.toOffset(cs.getStart());
                    long e = CellStyle2.toOffset(cs.getEnd());

                    // A collapsed range whose offset lies in the half-open span between the two
                    // constants is also recorded as an id.
                    if (s == e && s >= 1152921504606846976L && s < 3458764513820540928L)
                        this.bookmarkIds.addElement(s);

                    String tag = cs.getName();
                    if (type == 7)
                    {
                        this.hasComments2 = true;
                        this.headList.addElement(s);
                        this.footList.addElement(e);
                    }
                    else if (type == 8)
                    {
                        this.hasOpenDocFields = true;
                        this.docFieldStartPositions.addElement(s);
                        this.columnList.addElement(e);
                        this.docFieldStartItems.addElement(cs);
                        this.borderRowList.addElement(cs);
                    }
                    else
                    {
                        // Type 14 bookmarks get the "_14" prefix, so they stay apart from ordinary
                        // bookmarks with the same name.
                        if (type == 14)
                            tag = "_14" + tag;

                        this.bookmarkStartPositions.addElement(s);
                        this.bookmarkEndPositions.addElement(e);
                        this.bookmarkNames.addElement(tag);
                        this.bookmarkEndNames.addElement(tag);
                    }
                }
            }

            // This overwrites any earlier value. It is true only if this call, or an earlier one
            // since the reset, left bookmarks.
            this.hasAnnotations = this.bookmarkStartPositions.size() > 0;
        }
        catch (Exception ex)
        {
            ObjectLayouter.logException(ex);
        }
    }

    /**
     * Turns each valid link entry into an OLE_LINKn bookmark plus a LINK field. Entries must have
     * five values: the bookmark start and end, the field start and end, and the display type. Both
     * ranges must be non-empty and start at an offset of at least zero. Entries that fail these
     * checks use up no link number.
     */
    public void loadOleLinks()
    {
        try
        {
            CommentManager mgr = (CommentManager) CellStyle2.getService(1);
            Vector marks = mgr.getRangeEntries();
            int count = marks.size();
            if (count <= 0)
                return;

            this.fieldStartPositions = new Vector(count);
            this.drawList = new Vector(count);
            this.fieldEndPositions = new Vector(count);
            this.fieldCharQueue = new IntList(count);
            int linkIndex = 1;
            // This count is taken once. When no bookmarks existed beforehand, every link takes the
            // unchecked branch, and the numbering alone keeps those names distinct.
            int bookmarkCount = this.bookmarkNames.size();

            for (int i = 0; i < count; ++i)
            {
                long[] mark = (long[]) marks.elementAt(i);
                if (mark == null)
                    return;

                if (mark.length == 5 && mark[1] > mark[0] && mark[3] > mark[2] && mark[0] > -1L && mark[2] > -1L)
                {
                    String name = "OLE_LINK".concat(String.valueOf(linkIndex++));
                    int j;
                    if (bookmarkCount != 0)
                    {
                        // len is fixed for this mark, but it includes links added for earlier
                        // marks, so those names are avoided too.
                        int len = this.bookmarkNames.size();

                        // pick a name no bookmark uses yet, then add it as a bookmark
                        for (j = 0; j < len; ++j)
                        {
                            if (name.equalsIgnoreCase((String) this.bookmarkNames.elementAt(j)))
                            {
                                name = "OLE_LINK".concat(String.valueOf(linkIndex++));
                                // Setting j to -1 restarts the scan at 0 with the new name. The
                                // bookmark is added only after a full pass finds no
                                // case-insensitive clash.
                                j = -1;
                            }
                            else if (j == len - 1)
                            {
                                this.bookmarkStartPositions.addElement(mark[0]);
                                this.bookmarkEndPositions.addElement(mark[1]);
                                this.bookmarkNames.addElement(name);
                                this.bookmarkEndNames.addElement(name);
                            }
                        }
                    }
                    else
                    {
                        this.bookmarkStartPositions.addElement(mark[0]);
                        this.bookmarkEndPositions.addElement(mark[1]);
                        this.bookmarkNames.addElement(name);
                        this.bookmarkEndNames.addElement(name);
                        this.hasAnnotations = true;
                    }

                    // Field start, field end, name and display type are appended together.
                    // writeOleLinkField relies on this shared index.
                    this.fieldStartPositions.addElement(mark[2]);
                    this.drawList.addElement(mark[3]);
                    this.fieldEndPositions.addElement(name);
                    j = (int) mark[4];
                    this.fieldCharQueue.add(j);
                }
            }

            if (this.fieldStartPositions.size() > 0)
                this.charStylesEnabled = true;
        }
        catch (Exception e)
        {
            this.charStylesEnabled = false;
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Called with type 0 at a field start and type 1 at a field end. Each position is consumed
     * once: it is removed before the field code is written, so a repeat call at the same offset
     * writes nothing.
     */
    private void writeOleLinkAt(Element pRoot, CellRef run, long p, int type)
    {
        int len;
        if (type == 0)
        {
            len = this.fieldStartPositions.size();

            for (int i = 0; i < len; ++i)
            {
                if (p == ((Long) this.fieldStartPositions.elementAt(i)).longValue())
                {
                    this.fieldStartPositions.removeElementAt(i);
                    this.writeOleLinkField(pRoot, run, i, 0);
                    return;
                }
            }
        }
        else if (type == 1)
        {
            len = this.drawList.size();

            for (int i = 0; i < len; ++i)
            {
                if (p == ((Long) this.drawList.elementAt(i)).longValue())
                {
                    this.drawList.removeElementAt(i);
                    this.writeOleLinkField(pRoot, run, i, 1);
                    return;
                }
            }
        }

    }

    /**
     * At a start, the name and display type are read and removed at the same index as the start
     * position, which keeps those three lists aligned. At an end, only the closing fldChar is
     * written.
     */
    private void writeOleLinkField(Element pRoot, CellRef run, int index, int type)
    {
        String linkToObjectName;
        if (type == 0)
        {
            linkToObjectName = (String) this.fieldEndPositions.elementAt(index);
            int displayType = this.fieldCharQueue.get(index);
            this.fieldEndPositions.removeElementAt(index);
            this.fieldCharQueue.remove(index);
            StringBuffer instr = new StringBuffer("LINK Word.Document.8 \"");
            StringBuffer tempStr = new StringBuffer();
            int len = this.rootName.length();

            char ch;
            for (int i = 0; i < len; ++i)
            {
                ch = this.rootName.charAt(i);
                // Backslashes in the path are doubled, so they survive as literal characters
                // inside the quoted field argument.
                if (ch == '\\')
                    tempStr.append('\\');

                tempStr.append(ch);
            }

            instr.append(tempStr);
            instr.append("\" ");
            instr.append(linkToObjectName);
            // Display type 1 adds the \r switch. Every other value adds \t.
            if (displayType == 1)
                instr.append(" \\a \\r");
            else
                instr.append(" \\a \\t");

            this.createFldChar(pRoot, run, "begin", false);
            this.addWordElement(this.addWordElement(pRoot, "r"), "instrText").addText(instr.toString());
            this.createFldChar(pRoot, run, "separate", false);
        }
        else
        {
            if (type != 1)
                return;

            this.createFldChar(pRoot, run, "end", false);
            // Once every pending end is consumed, OLE link handling switches off.
            if (this.drawList.size() == 0)
                this.charStylesEnabled = false;
        }

    }

    /**
     * Writes the begin, instruction and separate parts of a HYPERLINK field, then the display
     * text. Only these parts are emitted here. When no target resolves, only the text is written
     * and no field starts.
     */
    private void writeHyperlink(Element pRoot, CellRef run, long position, String address, BorderState hlink, long endPosition)
    {
        try
        {
            String sID = hlink.getTarget(hlink.getAddress(), this.fileName);
            if (sID == null)
            {
                if (address.length() > 0)
                    this.writeText(pRoot, run, position, address, endPosition);

                return;
            }

            // The link and run are kept in fields after this method returns.
            this.bold = true;
            this.context = hlink;
            this.borderStyle = run;
            String instr = "";
            int type = hlink.getLinkType();
            String nm = hlink.getScreenTip();
            if (type == 0 || type == 2)
            {
                String rawAddress = hlink.getRawAddress();
                // A raw address starting with "#" and containing no dot is handled as an
                // in-document anchor (type 1).
                if (rawAddress.startsWith("#") && rawAddress.indexOf(".") < 0)
                    type = 1;
            }

            String anchor;
            if (type != 0 && type != 2)
            {
                if (type == 1)
                {
                    int ah = hlink.getAnchorType();
                    if (ah == 1)
                    {
                        sID = hlink.getBookmarkName();
                        if (sID == null && hlink.getAnchorIndex() == 0)
                            sID = "_Top";
                    }
                    else if (ah != 0 && ah != 2)
                    {
                        sID = " ";
                    }

                    // A single space stands in for any missing anchor, so the \l argument is never
                    // empty.
                    if (sID == null || sID.length() == 0)
                        sID = " ";

                    instr = "HYPERLINK  \\l \"" + sID + "\"";
                }
                else if (type == 3)
                {
                    anchor = sID.toLowerCase();
                    // "mailto:" is added only when it does not already appear anywhere in the
                    // target, ignoring case.
                    if (anchor.indexOf("mailto:") < 0)
                        instr = "HYPERLINK \"mailto:" + sID + "\"";
                    else
                        instr = "HYPERLINK \"" + sID + "\"";
                }
            }
            else
            {
                // local paths get their backslashes doubled inside the field code
                if (!this.startsWithIgnoreCase(sID, "http:") && !this.startsWithIgnoreCase(sID, "www.") && sID.indexOf('\\') != -1)
                {
                    StringBuffer tempStr = new StringBuffer();
                    int len = sID.length();

                    char ch;
                    for (int i = 0; i < len; ++i)
                    {
                        ch = sID.charAt(i);
                        if (ch == '\\')
                            tempStr.append('\\');

                        tempStr.append(ch);
                    }

                    sID = tempStr.toString();
                }

                int c = sID.indexOf(0);
                // The target is cut at the first NUL. A NUL at index 0 leaves the string
                // unchanged.
                if (c > 0)
                    sID = sID.substring(0, c);

                instr = "HYPERLINK \"" + sID + "\"";
            }

            // Straight and curly quotes and backslashes in the screen tip get a backslash before
            // them. For example, a"b becomes a\"b inside the \o argument.
            if (nm != null && nm.length() > 0)
            {
                StringBuffer tempStr = new StringBuffer();
                int len = nm.length();

                for (int i = 0; i < len; ++i)
                {
                    char ch = nm.charAt(i);
                    if (ch != '“' && ch != '”' && ch != '"' && ch != '\\')
                        tempStr.append(ch);
                    else
                    {
                        tempStr.append('\\');
                        tempStr.append(ch);
                    }
                }

                instr = instr + " " + "\\o" + " " + "\"" + tempStr.toString() + "\"";
            }

            this.createFldChar(pRoot, run, "begin", false);
            Element r = this.addWordElement(pRoot, "r");
            // While ctrlPropsPending is set, the instruction is written as deleted text.
            Element text = this.addWordElement(r, this.ctrlPropsPending ? "delInstrText" : "instrText");
            text.addText(instr);
            this.createFldChar(pRoot, run, "separate", false);
            if (address.length() > 0)
                this.writeText(pRoot, run, position, address, endPosition);

        }
        catch (Exception e)
        {
            ObjectLayouter.logException(e);
        }

    }

    /**
     * Compares the prefix one character at a time after lowercasing each character. An empty
     * comparisonString always matches. cType counts up from 0 while i only bounds the number of
     * comparisons.
     */
    private boolean startsWithIgnoreCase(String s, String comparisonString)
    {
        if (s.length() < comparisonString.length())
            return false;
        int cType = 0;

        for (int i = comparisonString.length(); --i >= 0; ++cType)
            if (Character.toLowerCase(s.charAt(cType)) != Character.toLowerCase(comparisonString.charAt(cType)))
                return false;

        return true;
    }
}
