/*
 * Maps offsets relative to one section of a text editor's document onto absolute document offsets,
 * then forwards each range operation to editing, formatting and query helpers. Subclasses supply
 * the section's runs through getSegments. When sectionIndex is -1, the section spans from offset 0
 * to the end of the last run; otherwise it covers only the first run. Offset-and-length methods
 * pass through clampRange, which caps the range at the section end and widens it to boundaries.
 * Single-offset methods use toAbsolute, and segment-index methods read absolute bounds from the
 * paragraph list built by getParagraphs. Section bounds are recomputed from the runs on every
 * call, except for the table model, which is built once and kept.
 */
package app.bridge;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.chart.style2.BorderData;
import app.chart.style2.CharacterStyle;
import app.chart.style2.DrawSource;
import app.doc.layout.BorderUtil;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.doc.util.TextEditor;
import app.dialog.numbering.BorderApplier;
import app.dialog.numbering.BorderDialogHelper;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.text.layout3.LayoutUtils;
import app.link.PasteLinkUtil;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.TextEditUtil;
import app.sheet.ops.TableView;
import app.tools.chars.CharProps;
import app.tools.format.BarCodeInfo;
import app.text.attrs.FontAttributes;
import app.tools.format.ImageFormat;
import app.tools.format.ListFormat;
import app.tools.format.ParagraphAttributes;
import app.tools.format.RangeInfo;
import app.tools.format.TableFormat;
import app.tools.panel.PanelItem;
import tools.word.model.Host;
import app.tools.text.ItemPanel;
import ui.controls.ListItem;
import tools.text.model.ParagraphList;
import app.bridge.RangeBinder;
import app.tools.text.TableListModel;

import java.awt.Color;
import java.util.Vector;

/**
 * Implements RangeBinder almost entirely by delegation. The only abstract member is getSegments,
 * so a subclass decides which runs form the section, and every offset computed here derives from
 * those runs.
 */
public abstract class BinderImpl implements RangeBinder {
    /**
     * Editor whose document model supplies all offsets and which is handed to every delegated
     * helper call.
     */
    protected TextEditor document;
    /**
     * The value -1 selects multi-run mode in getStartOffset, getEndOffset and getParagraphs; any
     * other value makes the section the first run returned by getSegments.
     */
    protected int sectionIndex;
    /**
     * Two-element buffer reused as the return value of every clampRange call: slot 0 holds the
     * absolute start and slot 1 the length. The next clamp overwrites it, which is why each caller
     * here copies both slots into locals straight away.
     */
    private long[] cachedRange;
    /**
     * Lazily built table model, filled on the first getRangeTableModel call.
     */
    private TableListModel rangeCache;

    public BinderImpl(TextEditor editor, int sectionIdx) {
        // Allocated once so clampRange returns the same array instead of creating one per call.
        this.cachedRange = new long[2];
        this.document = editor;
        this.sectionIndex = sectionIdx;
    }

    // Converts a relative range to absolute offsets clamped to this section, expanded to boundaries.
    public long[] clampRange(long start, long length) {
        // Example with a section spanning 100..150: start 60 and length 10 give absStart 160,
        // which is capped to 150, and the length then becomes 150 - 150 = 0. An out-of-range
        // request therefore collapses to an empty range at the section end before expansion.
        long startOffset = getStartOffset();
        long endOffset = getEndOffset();
        long absStart = start + startOffset;
        if (absStart > endOffset) {
            absStart = endOffset;
        }
        // Cuts the length so absStart plus length never passes endOffset. In the same section,
        // start 20 and length 40 give absStart 120, and the length becomes 30.
        if (absStart + length > endOffset) {
            length = endOffset - absStart;
        }
        // The expanded bounds replace the clamped ones, and the stored length is recomputed from
        // them as end minus start.
        long[] bounds = DocumentViewUtils.expandRangeToBoundaries(this.document, new long[]{absStart, absStart + length, absStart});
        this.cachedRange[0] = bounds[0];
        this.cachedRange[1] = bounds[1] - bounds[0];
        return this.cachedRange;
    }

    public long toAbsolute(long relativeOffset) {
        long start = getStartOffset();
        long end = getEndOffset();
        // Only the upper end is clamped. In section 100..150 a relative offset of 70 maps to 150,
        // while a negative relative offset lands below the section start unchanged.
        long abs = relativeOffset + start;
        if (abs > end) {
            abs = end;
        }
        return abs;
    }

    @Override // app.bridge.RangeBinder
    public long getStartOffset() {
        DocumentModel doc = this.document.getDocument();
        // In multi-run mode the start is fixed at document offset 0 rather than read from the
        // first run.
        if (this.sectionIndex == -1) {
            return 0L;
        }
        // Reads the first run, so getSegments must return at least one run or the index access
        // throws.
        return getSegments()[0].getStartOffset(doc);
    }

    @Override // app.bridge.RangeBinder
    public long getEndOffset() {
        DocumentModel doc = this.document.getDocument();
        TextRun[] items = getSegments();
        // In multi-run mode the section ends where the last run ends; otherwise the first run
        // supplies both the start and the end.
        if (this.sectionIndex == -1) {
            return items[items.length - 1].getEndOffset(doc);
        }
        return items[0].getEndOffset(doc);
    }

    public abstract TextRun[] getSegments();

    @Override // app.bridge.RangeBinder
    public ParagraphList getParagraphs() {
        TextRun[] items = getSegments();
        if (this.sectionIndex == -1) {
            // Multi-run mode builds the paragraph list from the editor and all runs; single-run
            // mode builds it from this binder and its first run.
            return new ChainedSelection(this.document, items);
        }
        return new ChainedSelection(this, items[0]);
    }

    @Override // app.bridge.RangeBinder
    public ListItem getItemAt(long offset) {
        // The run is looked up at the clamped absolute offset, so offsets past the section end
        // resolve to the run at the section end.
        long absOffset = toAbsolute(offset);
        TextRun run = this.document.getDocument().getLeafElement(absOffset);
        return new TextSelection(this, run);
    }

    public int segmentCount() {
        // Builds a new paragraph list on each call, and segmentStart and segmentEnd rebuild it as
        // well; segment indices are positions in that list.
        return getParagraphs().getCount();
    }

    public long segmentEnd(int segmentIdx) {
        // Returns an absolute document offset, not one relative to the section; the segment-index
        // methods below rely on this.
        return getParagraphs().getItem(segmentIdx).getEndOffset();
    }

    public long segmentStart(int segmentIdx) {
        return getParagraphs().getItem(segmentIdx).getStartOffset();
    }

    @Override // app.bridge.RangeBinder
    public void setFlags(long start, long length) {
        // Same pattern as most range methods: clamp and expand, copy both slots out of the shared
        // buffer, then call the helper with the absolute start and length.
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        DocumentActions.setRangeFlags(this.document, absStart, absLength);
    }

    @Override // app.bridge.RangeBinder
    public void setMarks(long start, long length) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        DocumentActions.setRangeMarks(this.document, absStart, absLength);
    }

    @Override // app.bridge.RangeBinder
    public void paste(long start, long length) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        DocumentActions.pasteIntoRange(this.document, absStart, absLength);
    }

    @Override // app.bridge.RangeBinder
    public void clearAt(long start, long length) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        DocumentActions.clearRangeAt(this.document, absStart, absLength);
    }

    @Override // app.bridge.RangeBinder
    public void clearSegment(int from, int to) {
        long absStart = segmentStart(from);
        long absEnd = segmentEnd(to);
        DocumentActions.clearRangeAt(this.document, absStart, absEnd);
    }

    @Override // app.bridge.RangeBinder
    public void toggle(long start, long length) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        DocumentActions.toggleRange(this.document, absStart, absLength);
    }

    @Override // app.bridge.RangeBinder
    public void lock(long start, long length) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        DocumentActions.lockRange(this.document, absStart, absLength);
    }

    @Override // app.bridge.RangeBinder
    public void setFont(long start, long length, FontAttributes attrs, boolean bold) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        // When bold is true, the attributes are cast to CharacterStyle, and markSet is called on
        // the object returned by clone rather than on the caller's argument. An argument that is
        // not a CharacterStyle fails the cast.
        if (bold) {
            FontAttributes style = (CharacterStyle) ((CharacterStyle) attrs).clone();
            style.markSet();
            DocumentActions.applyFontAttributes(this.document, absStart, absLength, style, bold);
            return;
        }
        DocumentActions.applyFontAttributes(this.document, absStart, absLength, attrs, bold);
    }

    @Override // app.bridge.RangeBinder
    public void setParagraph(long start, long end, ParagraphAttributes attrs, boolean inherit) {
        // Takes a start and an end rather than a length. The span end - start is clamped, and
        // applyFrame receives a start and an end again. Example: start 10 and end 25 in a section
        // beginning at 100 give absStart 110 and length 15, so the range is 110..125 unless
        // boundary expansion widens it.
        long[] range = clampRange(start, end - start);
        long absStart = range[0];
        long absLength = range[1];
        if (inherit) {
            // With inherit set, prepareCopy runs on a clone obtained through the DrawSource cast,
            // and that clone is what gets applied.
            ParagraphAttributes style = (ParagraphAttributes) ((DrawSource) attrs).clone();
            style.prepareCopy();
            DocumentActions.applyFrame(this.document, absStart, absStart + absLength, style, inherit);
        } else {
            DocumentActions.applyFrame(this.document, absStart, absStart + absLength, attrs, inherit);
        }
    }

    @Override // app.bridge.RangeBinder
    public void setParagraphSegment(int from, int to, ParagraphAttributes attrs, boolean inherit) {
        // The segment variants skip clampRange and boundary expansion. Their bounds come straight
        // from the paragraph list, running from the start of segment from to the end of segment
        // to.
        long absStart = segmentStart(from);
        long absEnd = segmentEnd(to);
        if (inherit) {
            ParagraphAttributes style = (ParagraphAttributes) ((DrawSource) attrs).clone();
            style.prepareCopy();
            DocumentActions.applyFrame(this.document, absStart, absEnd, style, inherit);
        } else {
            DocumentActions.applyFrame(this.document, absStart, absEnd, attrs, inherit);
        }
    }

    @Override // app.bridge.RangeBinder
    public void insertText(long offset, String text, FontAttributes attrs) {
        // Insertion goes through toAbsolute only, so the insertion point is capped at the section
        // end and the text is neither expanded nor limited.
        long absOffset = toAbsolute(offset);
        DocumentActions.insertTextAt(this.document, absOffset, text, attrs);
    }

    @Override // app.bridge.RangeBinder
    public long getLength() {
        long start = getStartOffset();
        // Section length in document offsets. In multi-run mode this equals the end offset,
        // because the start is 0.
        return getEndOffset() - start;
    }

    @Override // app.bridge.RangeBinder
    public String getText(long start, long length) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        // The text is read from the clamped and expanded range, which is not necessarily the
        // requested one.
        return TextEditUtil.getTextSliceDefault(this.document, absStart, absLength);
    }

    @Override // app.bridge.RangeBinder
    public int getLevel(long offset) {
        return LayoutUtils.getLevelAt(toAbsolute(offset), false, this.document);
    }

    @Override // app.bridge.RangeBinder
    public void clearLayout(long start, long length) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        DocumentActions.clearLayoutRange(this.document, absStart, absLength);
    }

    @Override // app.bridge.RangeBinder
    public void resetLayout(long start, long length) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        DocumentActions.resetLayoutRange(this.document, absStart, absLength);
    }

    @Override // app.bridge.RangeBinder
    public void resetSegment(int from, int to) {
        long absStart = segmentStart(from);
        long absEnd = segmentEnd(to);
        // Converts the end of segment to into a length, because resetLayoutRange takes a start and
        // a length.
        DocumentActions.resetLayoutRange(this.document, absStart, absEnd - absStart);
    }

    @Override // app.bridge.RangeBinder
    public void insertComment(long offset, int commentType, String text, FontAttributes attrs) {
        long absOffset = toAbsolute(offset);
        // The same absolute offset is passed as both start and end, so the comment is anchored at
        // a single point.
        DocumentActions.insertComment(this.document, absOffset, absOffset, commentType, text, attrs);
    }

    @Override // app.bridge.RangeBinder
    public void getFormattedText(long offset, String text, boolean wrap, boolean underline, FontAttributes attrs) {
        long absOffset = toAbsolute(offset);
        DocumentActions.getTextFormatted(this.document, absOffset, text, wrap, underline, attrs);
    }

    @Override // app.bridge.RangeBinder
    public void getPlainText(long offset, String text, boolean wrap, boolean underline, FontAttributes attrs) {
        long absOffset = toAbsolute(offset);
        DocumentActions.getTextPlain(this.document, absOffset, text, wrap, underline, attrs);
    }

    @Override // app.bridge.RangeBinder
    public void setLevel(long start, long length, int level) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        DocumentActions.setLevelRange(this.document, absStart, absLength, level);
    }

    @Override // app.bridge.RangeBinder
    public void setLevelSegment(int from, int to, int level) {
        long absStart = segmentStart(from);
        long absEnd = segmentEnd(to);
        DocumentActions.setLevelRange(this.document, absStart, absEnd - absStart, level);
    }

    @Override // app.bridge.RangeBinder
    public void insertOutline(long start, long length, String text, FontAttributes attrs) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        DocumentActions.insertOutline(this.document, absStart, absLength, text, attrs);
    }

    @Override // app.bridge.RangeBinder
    public void insertOutlineSegment(int from, int to, String text, FontAttributes attrs) {
        long absStart = segmentStart(from);
        long absEnd = segmentEnd(to);
        DocumentActions.insertOutline(this.document, absStart, absEnd - absStart, text, attrs);
    }

    @Override // app.bridge.RangeBinder
    public void insertNewline(long offset) {
        long absOffset = toAbsolute(offset);
        // The newline is inserted with null attributes, whereas insertText forwards the caller's
        // attributes.
        DocumentActions.insertTextAt(this.document, absOffset, "\n", null);
    }

    @Override // app.bridge.RangeBinder
    public PanelItem getSolidFill(long offset, String text, float opacity, float rotation) {
        long absOffset = toAbsolute(offset);
        return DocumentActions.getSolidFill(this.document, absOffset, text, opacity, rotation);
    }

    @Override // app.bridge.RangeBinder
    public void applyTextFormat(long offset, String text, float size, float spacing) {
        long absOffset = toAbsolute(offset);
        DocumentActions.applyTextFormat(this.document, absOffset, text, size, spacing);
    }

    @Override // app.bridge.RangeBinder
    public void applyWordArt(long offset, String text, float size, float spacing) {
        long absOffset = toAbsolute(offset);
        DocumentActions.applyWordArt(this.document, absOffset, text, size, spacing);
    }

    @Override // app.bridge.RangeBinder
    public TableListModel getRangeTableModel() {
        // Built on the first request from the section bounds at that moment and returned unchanged
        // afterwards. Later changes to the section's bounds do not rebuild it.
        if (this.rangeCache == null) {
            long start = getStartOffset();
            long end = getEndOffset();
            this.rangeCache = new TableView(this.document, start, end);
        }
        return this.rangeCache;
    }

    @Override // app.bridge.RangeBinder
    public void collapseSelection() {
        long start = getStartOffset();
        // Collapses the span to the section start; the refresh that follows covers the whole
        // section, not only the collapsed point.
        SelectionUtil.clearSpan(this.document, start, start, false);
        this.document.refreshRange(start, getEndOffset());
    }

    @Override // app.bridge.RangeBinder
    public void applyRangeSetting(long start, long length) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        DocumentActions.applyRangeSetting(this.document, absStart, absLength);
    }

    @Override // app.bridge.RangeBinder
    public void applyRangeSettingSegment(int from, int to) {
        long absStart = segmentStart(from);
        // Length is the end of segment to minus the start of segment from.
        long absLength = segmentEnd(to) - absStart;
        DocumentActions.applyRangeSetting(this.document, absStart, absLength);
    }

    @Override // app.bridge.RangeBinder
    public void applyList(long start, long length, ListFormat fmt) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        // applyListFormat takes a start and an end, so the clamped length is added back to the
        // start; the image and table range methods do the same.
        DocumentActions.applyListFormat(this.document, absStart, absStart + absLength, fmt);
    }

    @Override // app.bridge.RangeBinder
    public void applyListSegment(int from, int to, ListFormat fmt) {
        long absStart = segmentStart(from);
        long absEnd = segmentEnd(to);
        DocumentActions.applyListFormat(this.document, absStart, absEnd, fmt);
    }

    @Override // app.bridge.RangeBinder
    public void applyImage(long start, long length, ImageFormat fmt) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        DocumentActions.applyImageFormat(this.document, absStart, absStart + absLength, fmt);
    }

    @Override // app.bridge.RangeBinder
    public void applyImageSegment(int from, int to, ImageFormat fmt) {
        long absStart = segmentStart(from);
        long absEnd = segmentEnd(to);
        DocumentActions.applyImageFormat(this.document, absStart, absEnd, fmt);
    }

    @Override // app.bridge.RangeBinder
    public void applyTable(long start, long length, TableFormat fmt) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        DocumentActions.applyTableFormat(this.document, absStart, absStart + absLength, fmt);
    }

    @Override // app.bridge.RangeBinder
    public void applyTableSegment(int from, int to, TableFormat fmt) {
        long absStart = segmentStart(from);
        long absEnd = segmentEnd(to);
        DocumentActions.applyTableFormat(this.document, absStart, absEnd, fmt);
    }

    @Override // app.bridge.RangeBinder
    public void setRangeMode(long start, long length, boolean force) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        DocumentActions.setRangeMode(this.document, absStart, absLength, force);
    }

    @Override // app.bridge.RangeBinder
    public void setMode(boolean force) {
        long start = getStartOffset();
        long end = getEndOffset();
        // Applies to the whole section without clampRange, so no boundary expansion takes place.
        DocumentActions.setRangeMode(this.document, start, end - start, force);
    }

    @Override // app.bridge.RangeBinder
    public void setModeSegment(int from, int to, boolean force) {
        long absStart = segmentStart(from);
        long absEnd = segmentEnd(to);
        DocumentActions.setRangeMode(this.document, absStart, absEnd - absStart, force);
    }

    @Override // app.bridge.RangeBinder
    public RangeInfo getRangeInfo(long start, long length) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        // The returned info describes the clamped and expanded range.
        return DocumentActions.getLayoutRange(this.document, absStart, absLength);
    }

    @Override // app.bridge.RangeBinder
    public void addItem(int first, int second) {
        // The two indices are forwarded unchanged, with no section offset applied; the same holds
        // for addItemBack.
        DocumentActions.addListItem(this.document, first, second);
    }

    @Override // app.bridge.RangeBinder
    public void addItemBack(int first, int second) {
        DocumentActions.addListItemBack(this.document, first, second);
    }

    @Override // app.bridge.RangeBinder
    public void applyTextStyle(long start, long length, String text) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        DocumentActions.applyTextStyle(this.document, absStart, absLength, text);
    }

    @Override // app.bridge.RangeBinder
    public void applyTextStyleSegment(int from, int to, String text) {
        long absStart = segmentStart(from);
        long absEnd = segmentEnd(to);
        DocumentActions.applyTextStyle(this.document, absStart, absEnd - absStart, text);
    }

    @Override // app.bridge.RangeBinder
    public void setShade(long start, long length, Color fg) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        DocumentActions.setRangeColor(this.document, absStart, absLength, fg);
    }

    @Override // app.bridge.RangeBinder
    public void clearShade(long start, long length) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        DocumentActions.clearRangeColor(this.document, absStart, absLength);
    }

    @Override // app.bridge.RangeBinder
    public void applyShading(long start, long length) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        DocumentActions.applyRangeShading(this.document, absStart, absLength);
    }

    @Override // app.bridge.RangeBinder
    public FontAttributes getCharFormat(long offset) {
        long absOffset = toAbsolute(offset);
        // The format is read at the absolute point, capped at the section end.
        return DocumentActions.getBorderAt(this.document, absOffset);
    }

    @Override // app.bridge.RangeBinder
    public Vector getItemsWithPanel(long offset, long length) {
        // Returns a two-element Vector. Element 0 is an ItemPanel array, or null when nothing was
        // found; element 1 is the chosen index as an Integer, with -1 meaning none.
        Vector result = new Vector();
        long[] range = clampRange(offset, length);
        long absStart = range[0];
        long absLength = range[1];
        // The span passes 1 and 0 followed by the absolute start and end of the clamped range;
        // only the last two depend on the request.
        long[] span = {1, 0, absStart, absStart + absLength};
        DocumentModel model = this.document.getDocument();
        AttrStyleManager resources = (AttrStyleManager) model.getStyleManager();
        BorderData selection = BorderDialogHelper.buildSelectionStateFor(this.document, span, false, 0, -1);
        int borderIndex = -1;
        int idx = selection.getIndex();
        boolean empty = selection.isEmpty();
        // Records are read only when the selection state reports an index of 0 or more and is not
        // empty. Otherwise borderIndex stays -1 and the early return below fires.
        if (idx > -1 && !empty) {
            ParagraphStub listProps = (ParagraphStub) CellLookup.getRecordOf(model.getDocument(), 52, idx);
            // A set flag bit 6 on the stub means one paragraph record, otherwise nine. The records
            // are read with types 53 + i for the same index.
            int count = listProps.isFlagBit6() ? 1 : 9;
            Paragraph[] items = new Paragraph[count];
            for (int i = 0; i < count; i++) {
                // Defaults are applied to the object returned by clone, not to the one returned by
                // getRecordOf, and the clones are then stored in the selection state.
                items[i] = (Paragraph) ((Paragraph) CellLookup.getRecordOf(model.getDocument(), 53 + i, idx)).clone();
                BorderApplier.applyParagraphDefaults(this.document.getContext(), (AttrStyleManager) model.getStyleManager(), items[i]);
            }
            selection.setItems(items);
            // A slot of -1 is treated as slot 0 when choosing the item whose kind decides the
            // index.
            byte loc = selection.getSlot() == -1 ? (byte) 0 : selection.getSlot();
            // Index 2 is chosen when the stub's low nibble is 0 and nine records were read.
            // Otherwise the index is 0 if the slotted item's kind is 23, and 1 if not. Example: a
            // single record of kind 23 with slot -1 gives loc 0 and index 0.
            if (listProps.getLowNibble() == 0 && count == 9) {
                borderIndex = 2;
            } else {
                borderIndex = items[loc].getKind() == 23 ? 0 : 1;
            }
        }
        if (borderIndex == -1) {
            result.add(null);
            result.add(new Integer(-1));
            return result;
        }
        // Reads back the items stored by setItems and clones each again, so the returned panels
        // are distinct objects from the selection state's elements. Any panel lacking a character
        // style gets one resolved from the style manager.
        Paragraph[] selected = selection.getItems();
        int count2 = selected.length;
        ItemPanel[] panels = new ItemPanel[count2];
        for (int i3 = 0; i3 < count2; i3++) {
            panels[i3] = (Paragraph) selected[i3].clone();
            if (((CharacterStyle) panels[i3].getCharStyle()) == null) {
                CharacterStyle rpStyle = BorderApplier.resolveCharStyle(resources, (Paragraph) panels[i3]);
                panels[i3].setCharStyle(rpStyle);
            }
        }
        result.add(panels);
        result.add(new Integer(borderIndex));
        return result;
    }

    @Override // app.bridge.RangeBinder
    public byte getBarCodeType(long offset) {
        // Clamps a one-unit range and uses only its expanded start as the lookup offset;
        // getScoreList does the same.
        long[] dimensions = clampRange(offset, 1L);
        long index = dimensions[0];
        DocumentModel model = this.document.getDocument();
        AttrStyleManager resources = (AttrStyleManager) model.getStyleManager();
        TextRun run = model.getLeafElement(index);
        int flags = resources.getVisibleRank(run);
        byte draw = 0;
        // A negative visible rank yields draw -1 without querying a fill code. The code is
        // returned only when isBorderApplicable accepts both rank and code; otherwise the result
        // is -1.
        if (flags < 0) {
            draw = -1;
        } else {
            draw = resources.getFillCode(run);
        }
        if (BorderUtil.isBorderApplicable(model, flags, draw)) {
            return draw;
        }
        return (byte) -1;
    }

    @Override // app.bridge.RangeBinder
    public int[] getScoreList(long offset, byte type) {
        long[] dimensions = clampRange(offset, 1L);
        long index = dimensions[0];
        DocumentModel layoutDoc = this.document.getDocument();
        AttrStyleManager resources = (AttrStyleManager) layoutDoc.getStyleManager();
        TextRun run = layoutDoc.getLeafElement(index);
        return resources.getScores(run, type);
    }

    @Override // app.bridge.RangeBinder
    public void applyBullets(long from, long length, ItemPanel item, boolean wrap, int indent) {
        long[] range = clampRange(from, length);
        long absFrom = range[0];
        long absLength = range[1];
        ItemPanel[] items = {item};
        // The single-item variant derives its byte from the item's kind: 1 for kind 23, 2
        // otherwise. The array variant always passes 3. Both fix the last argument at 1.
        int draw = item.getKind() == 23 ? 1 : 2;
        DocumentActions.applyBulletStyle(this.document, absFrom, absLength, items, wrap, indent, (byte) draw, 1);
    }

    @Override // app.bridge.RangeBinder
    public void applyBulletArray(long from, long length, ItemPanel[] items, boolean wrap, int indent) {
        long[] range = clampRange(from, length);
        long absFrom = range[0];
        long absLength = range[1];
        DocumentActions.applyBulletStyle(this.document, absFrom, absLength, items, wrap, indent, (byte) 3, 1);
    }

    @Override // app.bridge.RangeBinder
    public void applyBulletsWithLevels(long from, long length, ItemPanel[] items, boolean wrap, int indent, int alignment, int mode) {
        long[] range = clampRange(from, length);
        long absFrom = range[0];
        long absLength = range[1];
        // The caller's alignment is narrowed to a byte, so values outside -128..127 wrap; mode is
        // passed through as given.
        DocumentActions.applyBulletStyle(this.document, absFrom, absLength, items, wrap, indent, (byte) alignment, mode);
    }

    @Override // app.bridge.RangeBinder
    public Host getHost(long from, long to) {
        long base = getStartOffset();
        // Both ends are shifted by the section start but not clamped or expanded, unlike the
        // clampRange path.
        return new TextRange3(this.document, from + base, to + base);
    }

    @Override // app.bridge.RangeBinder
    public void applyFontToAll(FontAttributes attrs, boolean propagate) {
        long start = getStartOffset();
        long end = getEndOffset();
        long length = end - start;
        if (propagate) {
            // Takes the same clone-and-mark path as setFont, but covers the whole section from
            // start to end.
            FontAttributes style = (FontAttributes) ((CharacterStyle) attrs).clone();
            style.markSet();
            DocumentActions.applyFontAttributes(this.document, start, length, style, propagate);
            return;
        }
        DocumentActions.applyFontAttributes(this.document, start, length, attrs, propagate);
    }

    @Override // app.bridge.RangeBinder
    public ListFormat getListFormat(long offset) {
        long absOffset = toAbsolute(offset);
        // Queries a zero-width range at a single absolute point; getTableFormat does the same.
        return DocumentActions.buildCharStyle(this.document, absOffset, absOffset, 0);
    }

    @Override // app.bridge.RangeBinder
    public void applyListToAll(ListFormat fmt) {
        long start = getStartOffset();
        long end = getEndOffset();
        DocumentActions.applyListFormat(this.document, start, end, fmt);
    }

    @Override // app.bridge.RangeBinder
    public ImageFormat getImageFormat(long offset) {
        long absOffset = toAbsolute(offset);
        return DocumentActions.getImageFormat(this.document, absOffset);
    }

    @Override // app.bridge.RangeBinder
    public void applyImageToAll(ImageFormat fmt) {
        long start = getStartOffset();
        long end = getEndOffset();
        DocumentActions.applyImageFormat(this.document, start, end, fmt);
    }

    @Override // app.bridge.RangeBinder
    public TableFormat getTableFormat(long offset) {
        long absOffset = toAbsolute(offset);
        return DocumentActions.buildNumberStyle(this.document, absOffset, absOffset, 0);
    }

    @Override // app.bridge.RangeBinder
    public void applyTableToAll(TableFormat fmt) {
        long start = getStartOffset();
        long end = getEndOffset();
        DocumentActions.applyTableFormat(this.document, start, end, fmt);
    }

    @Override // app.bridge.RangeBinder
    public void insertNoteSection(String afterDate, int beforeCount, int totalCount, boolean afterStr, boolean afterBinary, long from) {
        // Only the insertion offset is translated; all other arguments are forwarded as given.
        long absStart = toAbsolute(from);
        DocumentActions.insertNoteSection(this.document, afterDate, beforeCount, totalCount, afterStr, afterBinary, absStart);
    }

    @Override // app.bridge.RangeBinder
    public void setShade2(long from, long to, Color color, boolean shaded) {
        // The second parameter goes through clampRange as a length, and the helper receives the
        // start and the clamped length; setBorder does the same.
        long[] range = clampRange(from, to);
        long absStart = range[0];
        long absEnd = range[1];
        DocumentActions.setRangeShade(this.document, absStart, absEnd, color, shaded);
    }

    @Override // app.bridge.RangeBinder
    public void setBorder(long from, long to, Color color, boolean shaded) {
        long[] range = clampRange(from, to);
        long absStart = range[0];
        long absEnd = range[1];
        DocumentActions.setRangeBorder(this.document, absStart, absEnd, color, shaded);
    }

    @Override // app.bridge.RangeBinder
    public void exportRange(long offset, long length, CharProps props) {
        // Only the offset is translated; the length is forwarded unchanged, without clamping or
        // expansion.
        long absOffset = toAbsolute(offset);
        DocumentActions.exportEio(this.document, absOffset, length, props);
    }

    @Override // app.bridge.RangeBinder
    public void expandRange(long point) {
        long abs = toAbsolute(point);
        DocumentActions.expandRange(this.document, abs);
    }

    @Override // app.bridge.RangeBinder
    public void expandRangeFlag(long offset) {
        long absOffset = toAbsolute(offset);
        DocumentActions.expandRangeFlag(this.document, absOffset);
    }

    @Override // app.bridge.RangeBinder
    public CharProps getCharProperties(long offset) {
        long absOffset = toAbsolute(offset);
        return DocumentActions.getCharProperties(this.document, absOffset);
    }

    @Override // app.bridge.RangeBinder
    public void addStringEntry(long offset, String text, String label) {
        long absOffset = toAbsolute(offset);
        DocumentActions.addStringEntry(this.document, absOffset, text, label);
    }

    @Override // app.bridge.RangeBinder
    public void insertBarCode(long offset, BarCodeInfo barcode) {
        long absOffset = toAbsolute(offset);
        DocumentActions.insertBarCode2(this.document, absOffset, barcode);
    }

    @Override // app.bridge.RangeBinder
    public BarCodeInfo getBarCodeAt(long offset) {
        long absOffset = toAbsolute(offset);
        return DocumentActions.getBarCodeAt(this.document, absOffset);
    }

    @Override // app.bridge.RangeBinder
    public void notifyListChange(long cursor, int from, int to) {
        // Work happens only when the clipboard holds a clip. The link at the absolute cursor is
        // cleared first, and then from and to are dispatched as a two-element Vector of Integers.
        Object clip = this.document.getContext().getClipBoard().getClip(this.document.getContext());
        if (clip != null) {
            if (this.document == null) {
                return;
            }
            long absCursor = toAbsolute(cursor);
            SelectionUtil.clearLinkAt(this.document, absCursor, false);
            Vector tuple = new Vector(2);
            tuple.add(Integer.valueOf(from));
            tuple.add(Integer.valueOf(to));
            this.document.getEditorHelper().dispatchVector(this.document, this.document.getShapeMediator(), tuple);
        }
    }

    @Override // app.bridge.RangeBinder
    public void notifyClear(long cursor) {
        // Same clip condition and link clearing as notifyListChange, but the editor helper
        // dispatches with no payload.
        Object clip = this.document.getContext().getClipBoard().getClip(this.document.getContext());
        if (clip != null) {
            if (this.document == null) {
                return;
            }
            long absCursor = toAbsolute(cursor);
            SelectionUtil.clearLinkAt(this.document, absCursor, false);
            this.document.getEditorHelper().dispatchEvent(this.document, this.document.getShapeMediator());
        }
    }

    @Override // app.bridge.RangeBinder
    public void removeLink(long offset) {
        long absOffset = toAbsolute(offset);
        // The span handler is optional; pasteAsSuperLink runs whether or not a span was removed.
        if (this.document.getSpanHandler() != null) {
            this.document.getSpanHandler().removeAt(absOffset);
        }
        PasteLinkUtil.pasteAsSuperLink(this.document);
    }

    @Override // app.bridge.RangeBinder
    public void setGroupLayoutRange(long start, long length, int mode) {
        long[] range = clampRange(start, length);
        long absStart = range[0];
        long absLength = range[1];
        DocumentActions.setGroupLayout(this.document, absStart, absStart + absLength, mode);
        // The edit block is ended in the same call, after the group layout change.
        DocumentActions.endEditBlock(this.document);
    }

    @Override // app.bridge.RangeBinder
    public RangeBinder getNextSection() {
        // Looks up the section containing the offset one past this section's end;
        // getPreviousSection looks one before the start. What comes back at the document edges
        // depends on getSectionAt.
        long after = getEndOffset() + 1;
        return this.document.getSections().getSectionAt(after);
    }

    @Override // app.bridge.RangeBinder
    public RangeBinder getPreviousSection() {
        long before = getStartOffset() - 1;
        return this.document.getSections().getSectionAt(before);
    }

    @Override // app.bridge.RangeBinder
    public long getRemainingLength() {
        // Distance from the section start to the editor's selection start. It is negative when the
        // selection begins before the section.
        return this.document.getSelectionStart() - getStartOffset();
    }

    @Override // app.bridge.RangeBinder
    public TextEditor getEditor() {
        return this.document;
    }
}
