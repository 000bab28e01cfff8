package app.export.html;

import app.attrs.RowSpanElement;
import app.contentcontrol.ShapeElement;
import app.dialog.numbering.FontProvider;
import app.drawing.reader.ObjectLayouter;
import app.export.util.DocUtil;
import app.format2.IntList;
import app.layout.page.ShapeNode;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.text.model.CellRef;
import app.text.model.TextRun;
import emo.commonkit.font.FontUtils;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetFlags;
import java.util.UUID;
import java.util.Vector;
import org.milato.Element;
import org.milato.QName;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

public class HtmlTableExporter {

    // Document access
    private WpDocument document;
    private Document2 context2;
    private AttrStyleManager cellAttributes;

    // Output context
    private ExportContext docInfo;

    // Range tracking
    private CellRange[] docEntries;
    private long rangeStart;
    private long rangeEnd;
    private int currentState;

    private FontStyleWriter context3;

    private int lastIndex = -1;
    private boolean enabled;
    private Vector activeEnds;
    private Vector markerEnds;
    private Vector bookmarkList = new Vector<>();
    private Vector openSdtsB = new Vector<>();
    private boolean commentsWritten;
    private Vector savedLongs = new Vector<>();
    private Vector lineBreaks = new Vector<>();
    private boolean hasEndnotes;
    private Vector commentRangeIds;

    // Counters/state
    private int footnoteNumber;            // footnote counter
    private int endnoteNumber;             // endnote counter

    // Notes storage
    private Vector cellTexts = new Vector<>();           // <TextRun> footnotes
    private Vector endnotes = new Vector<>();            // <TextRun>

    private int columnCount;            // footnote count
    private int endnoteCount;           // endnote count
    private boolean inFootnotes;           // within footnote writing
    private boolean inEndnotes;             // within endnote writing
    private int footnoteIndex;             // footnote currently being written
    private int endnoteIndex;               // endnote currently being written

    private boolean emitted;
    private ShapeNode currentParagraph;
    private SheetFlags borderLookup;

    private BackgroundWriter noteWriter;

    private boolean sdtPending;
    private long docPartSeen = -1L;
    private boolean hasFloatingTables;
    private boolean hasInlineTables;

    private Vector inlineTables;
    private Vector blockRows;
    private Vector mergedRegions;

    private Vector pendingViews;        // stack of open ShapeElement views
    private int writeDepth;
    private long carryOffset;
    private int pendingBottomPad;

    private IntList emptyBorders;
    private Vector annotations2;


    /**
     * Opens an Sdt element for every pending block control whose start lies in [start, end),
     * nesting each inside the previous one. Opened controls move from blockRows to pendingViews,
     * so pendingViews works as a stack that emitSdtEnds closes from the top.
     */
    private Element emitSdtStarts(Element parent, long start, long end) {
        if (hasFloatingTables) {
            int i = 0;
            while (start < end && i < blockRows.size()) {
                ShapeElement sdt = (ShapeElement) blockRows.get(i);
                long pos = sdt.getSizeAttr(document);
                if (pos >= start && pos < end) {
                    parent = createSdt(parent, sdt);
                    pendingViews.addElement(sdt);
                    blockRows.remove(i);
                    // Moving start past the matched control lets the next control match only at a
                    // later position, and i is kept because remove shifted the next entry into
                    // slot i.
                    start = pos + 1;
                } else {
                    i++;
                }
            }
        }
        return parent;
    }

    /**
     * Closes block controls innermost first, but only while the top control ends exactly one
     * position after cellPos and the current element is an Sdt. Any mismatch stops the loop, so an
     * outer control is never closed before an inner one.
     */
    private Element emitSdtEnds(Element parent, long cellPos, long cellEnd) {
        if (hasFloatingTables) {
            while (cellPos < cellEnd && pendingViews.size() > 0) {
                ShapeElement sdt = (ShapeElement) pendingViews.lastElement();
                if (sdt.getPosAttr(document) != cellPos + 1) {
                    break;
                }
                String name = parent.getName();
                if (name.equals("Sdt")) {
                    parent = popSdt(parent);
                    pendingViews.remove(pendingViews.size() - 1);
                    cellPos++;
                    // Once no block controls are pending or open, the flag is cleared so later
                    // calls skip the scan entirely.
                    if (blockRows.size() == 0 && pendingViews.size() == 0) {
                        hasFloatingTables = false;
                    }
                } else {
                    break;
                }
            }
        }
        return parent;
    }

    /**
     * Every popSdt must pair with a createSdt, because writeDepth counts open Sdt elements and
     * closeSdtAt stops when it reaches zero.
     */
    private Element popSdt(Element parent) {
        Element grandParent = parent.getParent();
        writeDepth--;
        return grandParent;
    }

    /**
     * Matches the inline controls that start at sdtPos. A control is only written when it overlaps
     * the current range; otherwise it is still removed from inlineTables so it is never matched
     * again.
     */
    private Element emitSdtAt(Element parent, long sdtPos, long resetStamp) {
        if (hasInlineTables) {
            boolean found = false;
            int i = 0;
            while (i < inlineTables.size()) {
                ShapeElement sdt = (ShapeElement) inlineTables.get(i);
                if (sdt.getSizeAttr(document) == sdtPos) {
                    if (sdtPos >= rangeStart && resetStamp <= rangeEnd) {
                        parent = createSdt(parent, sdt);
                        mergedRegions.addElement(sdt);
                    }
                    inlineTables.remove(i);
                    found = true;
                    // Nested controls that start together are stored at consecutive positions, so
                    // each match shifts the expected start forward by one and the end back by one.
                    // For example, two controls at 10 and 11 are both matched when sdtPos starts
                    // at 10.
                    sdtPos++;
                    resetStamp--;
                } else {
                    // The list is assumed to be in position order: after a run of matches, the
                    // first non-match ends the search.
                    if (found) break;
                    i++;
                }
            }
            return parent;
        }
        return parent;
    }

    /**
     * Walks open inline controls from the innermost outward and pulls the end back by one for each
     * control that strictly contains row and ends within resetStamp. This keeps the closing marks
     * of those controls out of the written text. The walk stops at the first control that does not
     * qualify.
     */
    private long adjustEndForSdt(long row, long resetStamp) {
        if (hasInlineTables) {
            for (int i = mergedRegions.size() - 1; i >= 0; i--) {
                ShapeElement sdt = (ShapeElement) mergedRegions.get(i);
                long sdtPos = sdt.getSizeAttr(document);
                long endPos = sdt.getPosAttr(document);
                if (sdtPos >= row || endPos <= row || endPos > resetStamp) {
                    break;
                }
                resetStamp--;
            }
            return resetStamp;
        }
        return resetStamp;
    }

    /**
     * Mode 0 controls open when they start at pos and end after usedPos. Mode 1 controls open only
     * when they end exactly at usedPos, and each of these also adds one to pendingBottomPad.
     * carryOffset records the first position after the last control opened.
     */
    private Element emitSdtStartAt(Element parent, long pos, long usedPos) {
        if (hasInlineTables) {
            int i = 0;
            boolean found = false;
            while (i < inlineTables.size()) {
                ShapeElement sdt = (ShapeElement) inlineTables.get(i);
                int useCount = sdt.getMode();
                long startPos = sdt.getSizeAttr(document);
                long endPos = sdt.getPosAttr(document);
                if (useCount == 0 && startPos == pos && endPos > usedPos) {
                    parent = createSdt(parent, sdt);
                    mergedRegions.addElement(sdt);
                    inlineTables.remove(i);
                    found = true;
                    pos++;
                    carryOffset = pos;
                } else if (useCount == 1 && startPos == pos && endPos == usedPos) {
                    parent = createSdt(parent, sdt);
                    mergedRegions.addElement(sdt);
                    inlineTables.remove(i);
                    found = true;
                    pendingBottomPad++;
                    pos++;
                    carryOffset = pos;
                    usedPos--;
                } else {
                    if (found) break;
                    i++;
                }
            }
            return parent;
        }
        return parent;
    }

    /**
     * Mode 2 controls open when they start at startPos and end at or after usedPos. The continue
     * retries the same slot, because remove shifted the next candidate into index i.
     */
    private Element emitSdtBlock(Element parent, long startPos, long usedPos) {
        if (hasInlineTables) {
            boolean found = false;
            int i = 0;
            while (i < inlineTables.size()) {
                ShapeElement sdt = (ShapeElement) inlineTables.get(i);
                if (sdt.getMode() == 2 && sdt.getSizeAttr(document) == startPos) {
                    long endPos = sdt.getPosAttr(document);
                    if (endPos >= usedPos) {
                        parent = createSdt(parent, sdt);
                        mergedRegions.addElement(sdt);
                        inlineTables.remove(i);
                        found = true;
                        startPos++;
                        carryOffset = startPos;
                        usedPos--;
                        continue;
                    }
                }
                if (found) break;
                i++;
            }
            return parent;
        }
        return parent;
    }

    /**
     * Closes open inline controls whose end is at or before pos, innermost first. Closing only
     * happens while parent's own parent is an Sdt; otherwise the loop stops and leaves the stack
     * untouched.
     */
    private Element closeSdtAt(Element parent, long pos) {
        if (hasInlineTables) {
            while (writeDepth > 0 && mergedRegions.size() > 0) {
                ShapeElement sdt = (ShapeElement) mergedRegions.lastElement();
                if (sdt.getPosAttr(document) <= pos) {
                    Element parent2 = parent.getParent();
                    if (parent2.getName().equals("Sdt")) {
                        parent = popSdt(parent);
                        mergedRegions.remove(mergedRegions.size() - 1);
                        if (inlineTables.size() == 0 && mergedRegions.size() == 0) {
                            hasInlineTables = false;
                        }
                        continue;
                    }
                }
                break;
            }
        }
        return parent;
    }

    private Element createSdt(Element parent, ShapeElement view) {
        // Attributes are written as flags with the value "t". The remaining attributes depend on
        // the control type, which is checked below.
        Element sdtElement = parent.addElement(new QName("Sdt", docInfo.namespace));

        String alias = view.getText();
        if (ColorParser.isNotEmpty(alias)) {
            sdtElement.addAttribute("Title", alias);
        }
        String tagVal = view.getNote();
        if (ColorParser.isNotEmpty(tagVal)) {
            sdtElement.addAttribute("SdtTag", tagVal);
        }

        // A fresh random id is made for every control. Only its hashCode is written as ID, so two
        // controls can, rarely, share an ID.
        String docPartId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
        sdtElement.addAttribute("ID", Integer.toString(docPartId.hashCode()));

        if (view.isSdtLocked()) {
            sdtElement.addAttribute("SdtLocked", "t");
        }
        if (view.isContentLocked()) {
            sdtElement.addAttribute("ContentLocked", "t");
        }

        int type = view.getType();
        if (view.hasDocPart() && ColorParser.isNotEmpty(view.getFormat())) {
            // one DocPart id per control type, reused for later controls of that type
            int found = emptyBorders.indexOf(type);
            if (found == -1) {
                emptyBorders.add(type);
                annotations2.addElement(docPartId);
            } else {
                docPartId = (String) annotations2.get(found);
            }
            sdtElement.addAttribute("DocPart", docPartId);
        }
        if (view.isTemporary()) {
            sdtElement.addAttribute("Temporary", "t");
        }
        if (view.isShowingPlaceholder()) {
            sdtElement.addAttribute("ShowingPlcHdr", "t");
        }

        if (type == 2) {
            sdtElement.addAttribute("Text", "t");
            if (view.isMultiLine()) {
                sdtElement.addAttribute("MultiLine", "t");
            }
        } else {
            if (type == 3) {
                sdtElement.addAttribute("DisplayAsPicture", "t");
            } else {
                if (type == 4) {
                    boolean isDocPartRef = view.isDocPartUnique();
                    String tag3 = isDocPartRef ? "SdtDocPart" : "SdtDocPartList";
                    sdtElement.addAttribute(tag3, "t");
                    sdtElement.addAttribute("DocPartType", view.getHint());
                    String sdtAlias = view.getTooltip();
                    if (ColorParser.isNotEmpty(sdtAlias)) {
                        sdtElement.addAttribute("DocPartCategory", sdtAlias);
                    }
                    if (isDocPartRef) {
                        sdtElement.addAttribute("DocPartUnique", "t");
                    }
                } else {
                    if (type == 5) {
                        sdtElement.addAttribute("CheckBox", "t");
                        String checked = view.isChecked() ? "t" : "f";
                        sdtElement.addAttribute("CheckBoxIsChecked", checked);
                        // The checked and unchecked symbols are written as numeric character
                        // references. For example, the char 0x2612 becomes "&#9746;".
                        char ch = view.getAlignH();
                        sdtElement.addAttribute("CheckBoxValueChecked",
                            new StringBuilder("&#").append(Integer.toString(ch)).append(";").toString());
                        String sdtAlias2 = view.getLabel();
                        sdtElement.addAttribute("CheckBoxFontChecked", sdtAlias2);
                        ch = view.getAlignV();
                        sdtElement.addAttribute("CheckBoxValueUnchecked",
                            new StringBuilder("&#").append(Integer.toString(ch)).append(";").toString());
                        String sdtAlias3 = view.getCaption();
                        sdtElement.addAttribute("CheckBoxFontUnchecked", sdtAlias3);
                    } else {
                        if (type != 6) {
                            if (type != 7) {
                                if (type == 8) {
                                    sdtElement.addAttribute("Calendar", "t");
                                    long stamp = view.getStamp();
                                    if (stamp > 0L) {
                                        sdtElement.addAttribute("Date", ColorParser.formatDate(stamp));
                                    }
                                    String dateFormat = view.getAuthor();
                                    sdtElement.addAttribute("DateFormat", dateFormat);
                                    String owner = view.getOwner();
                                    // getOwner must not return null for a type 8 control, or this
                                    // line throws.
                                    owner = owner.toUpperCase();
                                    sdtElement.addAttribute("Lang", owner);
                                    String source = view.getSource();
                                    if ("dateTime".equals(source)) {
                                        sdtElement.addAttribute("MapToDateTime", "t");
                                    } else if ("date".equals(source)) {
                                        sdtElement.addAttribute("MapToDate", "t");
                                    }
                                    sdtElement.addAttribute("CalendarType", "Gregorian");
                                } else {
                                    if (type == 9) {
                                        sdtElement.addAttribute("SdtRepeatingSection", "t");
                                    } else {
                                        if (type == 10) {
                                            sdtElement.addAttribute("SdtRepeatingItem", "t");
                                        } else {
                                            if (type == 11) {
                                                sdtElement.addAttribute("SdtGroup", "t");
                                            }
                                        }
                                    }
                                }
                            } else {
                                sdtElement.addAttribute("DropDown", "t");
                                String[] sdtTexts = view.getPairs();
                                if (sdtTexts != null) {
                                    // Pairs are flattened as display text followed by value. An
                                    // odd trailing entry is dropped by the integer division, so 5
                                    // entries give 2 items.
                                    int pairCount = sdtTexts.length / 2;
                                    for (int k = 0; k < pairCount; k++) {
                                        Element listItem = sdtElement.addElement(new QName("ListItem", docInfo.namespace));
                                        String listText = sdtTexts[k * 2];
                                        listItem.addAttribute("ListValue", listText);
                                        String dataText = sdtTexts[k * 2 + 1];
                                        listItem.addAttribute("DataValue", dataText);
                                    }
                                }
                            }
                        } else {
                            sdtElement.addAttribute("ComboBox", "t");
                            String[] sdtTexts2 = view.getPairs();
                            if (sdtTexts2 != null) {
                                int pairCount2 = sdtTexts2.length / 2;
                                for (int k = 0; k < pairCount2; k++) {
                                    Element listItem2 = sdtElement.addElement(new QName("ListItem", docInfo.namespace));
                                    String listText2 = sdtTexts2[k * 2];
                                    listItem2.addAttribute("ListValue", listText2);
                                    String dataText2 = sdtTexts2[k * 2 + 1];
                                    listItem2.addAttribute("DataValue", dataText2);
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is counted here so that popSdt can undo it; see popSdt.
        writeDepth++;
        return sdtElement;
    }

    /**
     * Writes label in chunks measured by DocUtil, advancing pos by the length of each chunk. The
     * loop stops on a zero or oversized chunk, so malformed measurements end the output early
     * rather than overrunning label. Any exception is logged and the rest of the label is dropped.
     */
    private void emitNoteRuns(Element parent, TextRun funcStopPos, String label, long pos, boolean skipFoots) {
        try {
            Element span = parent;
            TextRun note = null;
            int length = label.length();
            CellRef cell = funcStopPos.getCellRef();
            int kind = cellAttributes.getFieldKind(cell);
            int chunkLen = DocUtil.measureChunk(document, kind, pos, length, skipFoots);
            for (; length > 0 && chunkLen > 0 && chunkLen <= length;
                    length -= chunkLen, chunkLen = DocUtil.measureChunk(document, kind, pos, length, skipFoots)) {
                // Note references are collected only during body writing (state 0). The list
                // writers set state 3 or 4 and reuse this method to print the note's own number
                // without registering it again.
                if (currentState == 0) {
                    if (skipFoots) {
                        note = document.getFootnoteAt(pos);
                    } else {
                        note = document.getEndnoteAt(pos);
                    }
                    if (note != null) {
                        DefaultIValue style = new DefaultIValue();
                        if (context3.fullStyle) {
                            span = span.addElement("span");
                        } else {
                            span = span.addElement("a");
                        }
                        if (skipFoots) {
                            cellTexts.addElement(note);
                            // The counters are incremented before the ids are built, so the ids
                            // are numbered from 1. The "#_ftn" and "_ftnref" anchors pair with the
                            // entries that writeFootnoteList writes later in the same order.
                            columnCount++;
                            String fid = new StringBuilder("ftn").append(columnCount).toString();
                            style.addAttribute("mso-footnote-id", fid);
                            CompoundAttribute attr = new CompoundAttribute("style", style);
                            span.add(attr);
                            String href = new StringBuilder("#_ftn").append(columnCount).toString();
                            span.addAttribute("href", href);
                            String name = new StringBuilder("_ftnref").append(columnCount).toString();
                            span.addAttribute("name", name);
                        } else {
                            endnotes.addElement(note);
                            endnoteCount++;
                            String id = new StringBuilder("edn").append(endnoteCount).toString();
                            style.addAttribute("mso-endnote-id", id);
                            CompoundAttribute attr = new CompoundAttribute("style", style);
                            span.add(attr);
                            String href = new StringBuilder("#_edn").append(endnoteCount).toString();
                            span.addAttribute("href", href);
                            String name = new StringBuilder("_ednref").append(endnoteCount).toString();
                            span.addAttribute("name", name);
                        }
                        // An empty title is written for every note anchor.
                        span.addAttribute("title", "");
                    }
                }
                boolean useDefaultFont = SprmUtil.hasSprm(cell, -58, document)
                        ? cellAttributes.getFontHint(cell) : FontUtils.defaultFontFlag();
                // The full-width check uses only the first character of the label, and label must
                // be non-empty, or charAt throws.
                boolean isFullWidth = FontUtils.isFullWidth(label.charAt(0), useDefaultFont);
                span = applyCharacterFormatting(span, cell, isFullWidth);
                if (kind == 1) {
                    // Kind 1 is an auto-numbered mark. Its number comes from noteNumberText, and
                    // it is shown in brackets only where footnotes are not supported.
                    String num = noteNumberText(skipFoots, note != null);
                    Element marker = span.addElement("span");
                    DefaultIValue style2 = new DefaultIValue();
                    style2.addAttribute("mso-special-character", "footnote");
                    CompoundAttribute attr2 = new CompoundAttribute("style", style2);
                    marker.add(attr2);
                    span = marker.addIFElement("[if !supportFootnotes]", (short) 15);
                    span.addText(new StringBuilder("[").append(num).append("]").toString());
                } else {
                    emitSymbolFontText(span, cell, label.substring(0, chunkLen), isFullWidth);
                }
                pos += (long) chunkLen;
            }
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    /**
     * In state 0 the counters advance only for marks with a real note, so numbering stays in step
     * with the ids given in emitNoteRuns. In states 3 and 4, the index already advanced by the
     * list writer is formatted. Every other case falls back to "1".
     */
    private String noteNumberText(boolean layout, boolean render) {
        if (currentState == 0) {
            if (render) {
                String digit;
                if (layout) {
                    digit = FontProvider.formatNumber(++footnoteNumber, (byte) context3.count);
                } else {
                    digit = FontProvider.formatNumber(++endnoteNumber, (byte) context3.endnoteFormat);
                }
                return digit;
            }
        } else {
            if (currentState == 3) {
                String num = FontProvider.formatNumber(footnoteIndex, (byte) context3.count);
                return num;
            }
            if (currentState == 4) {
                String num = FontProvider.formatNumber(endnoteIndex, (byte) context3.endnoteFormat);
                return num;
            }
        }
        return "1";
    }

    /**
     * Switches to state 3 so that note bodies are not collected again as new references. For each
     * stored footnote, the method narrows rangeStart and rangeEnd to that note before bookmarks
     * and marks are gathered.
     */
    private void writeFootnoteList(Element parent) throws Exception {
        currentState = 3;
        footnoteNumber = 0;
        Element div = parent.addElement("div");
        DefaultIValue style = new DefaultIValue();
        style.addAttribute("mso-element", "footnote-list");
        CompoundAttribute attr = new CompoundAttribute("style", style);
        div.add(attr);
        Element chk = div.addIFElement("[if !supportFootnotes]", (short) 15);
        Element br = chk.addElement("BR");
        br.addAttribute("clear", "all");
        Element hr = chk.addElement("hr");
        hr.addAttribute("align", "left");
        hr.addAttribute("size", "1");
        hr.addAttribute("width", "33%");
        footnoteIndex = 0;
        while (footnoteIndex < columnCount) {
            inFootnotes = true;
            // The post-increment makes footnoteIndex one-based when it reaches writeNoteElement
            // and noteNumberText, which matches the "_ftn" numbering.
            TextRun fp = (TextRun) cellTexts.get(footnoteIndex++);
            RowSpanElement span = (RowSpanElement) fp;
            rangeStart = span.getStartPosition(document);
            long rangeEnd = span.getEndPosition(document);
            this.rangeEnd = rangeEnd;
            collectRangeMarks(rangeStart, rangeEnd);
            filterBookmarks(rangeStart, rangeEnd);
            writeNoteElement(div, (RowSpanElement) fp, footnoteIndex);
        }
    }

    /**
     * Mirrors writeFootnoteList for endnotes, using state 4 and the endnote counters.
     */
    private void writeEndnoteList(Element parent) throws Exception {
        currentState = 4;
        endnoteNumber = 0;
        Element div = parent.addElement("div");
        DefaultIValue style = new DefaultIValue();
        style.addAttribute("mso-element", "endnote-list");
        CompoundAttribute attr = new CompoundAttribute("style", style);
        div.add(attr);
        Element chk = div.addIFElement("[if !supportEndnotes]", (short) 15);
        Element br = chk.addElement("BR");
        br.addAttribute("clear", "all");
        Element hr = chk.addElement("hr");
        hr.addAttribute("align", "left");
        hr.addAttribute("size", "1");
        hr.addAttribute("width", "33%");
        endnoteIndex = 0;
        while (endnoteIndex < endnoteCount) {
            inEndnotes = true;
            TextRun fp = (TextRun) endnotes.get(endnoteIndex++);
            RowSpanElement span = (RowSpanElement) fp;
            rangeStart = span.getStartPosition(document);
            long rangeEnd = span.getEndPosition(document);
            this.rangeEnd = rangeEnd;
            collectRangeMarks(rangeStart, rangeEnd);
            filterBookmarks(rangeStart, rangeEnd);
            writeNoteElement(div, (RowSpanElement) fp, endnoteIndex);
        }
    }
}
