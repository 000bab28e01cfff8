package app.list.format;

import app.attrs.BitMaskUtil;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.ChangeEvent2;
import app.attrs.RowSpanElement;
import app.barcode.ShapeLayoutUtil;
import app.chart.style.ColorPalette;
import app.chart.style2.BorderData;
import app.chart.style2.PositionRegistry;
import app.dialog.numbering.BorderDialogHelper;
import app.dialog.numbering.LevelFactory;
import app.doc.DocListUtil;
import app.doc.shape.BorderUtil;
import app.doc.layout.DocumentHelper2;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.editor.input.CaretPainter;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.hyperlink.LinkController;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.ObjectNode;
import app.style2.RevisionTracker;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.style2.ViewRefresher;
import app.style2.WpDocument;
import app.text.layout3.LayoutUtils;
import app.border2.TableHelper;
import app.macro.support.ActionLogger;
import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.doc.model.DocumentModel;
import app.doc.model.TextEventListener;
import app.doc.model.TextRun;
import app.attrs.EditableText;
import app.doc.model.ViewFilter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Declares no fields of its own and works through state inherited from CellFormatter. sheetContext
 * reads and writes paragraph attributes. busy and suspended mark an edit in progress, and
 * inListUpdate cuts text-box renumbering short. cacheEntries receives the per-group numbering
 * entries built in renumber. listMode, rowBounds, columnCount and passMode steer paragraph
 * classification and numbering.
 */
public class ListStyleHandler extends CellFormatter implements TextEventListener {

    public ListStyleHandler(DocumentModel iDoc) {
        super(iDoc, false);
    }

    /**
     * Called after a paste. Each list group referenced by the pasted paragraphs is mapped onto an
     * equal group in this document, or copied in with its parent group and levels from the source
     * DoorData. The pasted range is then remapped through remapCells. Each ranges row supplies
     * [0], [2], [3] and [4] as the arguments to iCache.resolve, with [2] also naming the source
     * table and [3] the stub key used in the target.
     */
    @Override
    public void pasteRange(DocumentModel iDoc, long begin, long length, ViewFilter iCache) {
        // Document types 15, 16 and 17 return before any list processing, so their pasted
        // paragraphs keep the list ids they arrived with.
        int tp = iDoc.getDocType();
        if(tp == 15 || tp == 16 || tp == 17) {
            return;
        }
        // Runs before the mapping so that, by the time remapCells runs, list-removed paragraphs
        // have lost their list id and paragraphs with a list format but no level have level 0.
        normalizeParagraphs(iDoc, begin, length, iCache);
        int[] zLevel = ((ObjectNode) iCache).sourceIds;
        int[][] ranges = iCache.getRanges();
        if(ranges == null || zLevel == null) {
            return;
        }
        // sourceIds and the ranges rows are read as parallel arrays. Only the first n pairs are
        // processed, so extra entries in the longer array are ignored. An n of zero means there is
        // nothing to map.
        int n = Math.min(ranges.length, zLevel.length);
        if(n == 0) {
            return;
        }
        boolean b = n == 1;
        int uuid = -1;
        if(b && uuid < 0) {
            b = false;
        }
        // Every copied stub and level comes out of the source DoorData of the first range's table,
        // ranges[0][2], and goes into the target document's DoorData.
        DoorData szd = iCache.getSourceTable().getDoors(ranges[0][2]);
        DoorData template = iDoc.getDocument();
        ArrayList<Object> styleIDList = new ArrayList<>();
        ParagraphStub[] no = new ParagraphStub[n];
        // noo[i] receives the target group id for zLevel[i]; remapCells is handed both arrays, so
        // they must share indexes.
        int[] noo = new int[n];
        int addr = iCache.getColorIndex();
        int addr1 = iCache.getDocIndex();
        // The palette and the int array are resolved once. applyColorMap then applies them to
        // every level, whether the level was copied from the source or read from a matching target
        // group.
        ColorPalette d = (ColorPalette) iCache.resolve(addr1, 1, 0x24, addr);
        int[] is = (int[]) iCache.resolve(addr1, 1, 0x7e, iCache.getMapIndex());
        // Level Paragraphs are stored under consecutive keys starting at base. A stub with
        // isFlagBit6 set has one level key, otherwise nine, and every loop in this class uses that
        // same 1-or-9 rule.
        int base = 0x35;
        for(int i = 0; i < n; i++) {
            ParagraphStub ps = (ParagraphStub) iCache.resolve(ranges[i][2], ranges[i][0], ranges[i][3], ranges[i][4]);
            // findGroupById returns -1 when the target has no equal group. b1 then selects a deep
            // copy through DoorsUtil.copyObject; otherwise the target's own stub is read under key
            // ranges[i][3] at index sid.
            int sid = findGroupById(template, ps);
            boolean b1 = sid == -1;
            if(b1) {
                no[i] = (ParagraphStub) DoorsUtil.copyObject(ps, szd, -1, template, -1, 0);
            } else {
                no[i] = (ParagraphStub) CellLookup.getValueAt(template, ranges[i][3], sid);
            }
            // A non-negative parent id names the group this stub links to in the source. That
            // parent is resolved, then either matched in the target or copied there with its
            // levels. The new stub's parent id is rewritten to the target index so the link still
            // holds after the paste.
            int val = ps.getParentId();
            if(val >= 0) {
                ps = (ParagraphStub) iCache.resolve(ranges[i][2], ranges[i][0], ranges[i][3], val);
                int sid1 = findGroupById(template, ps);
                if(sid1 == -1) {
                    // copyEntry returns the index of the new entry in the target. The levels
                    // copied next are written at that same index, so the parent stub and its
                    // levels stay together.
                    sid1 = DoorsUtil.copyEntry(szd, ranges[i][3], val, template, ranges[i][3], -1, 0);
                    int j = ps.isFlagBit6() ? 1 : 9;
                    for(int m = 0; m < j; m++) {
                        template.setValue(base + m, sid1, DoorsUtil.copyObject(szd.getValue(base + m, val), szd, -1, template, -1, 0));
                    }
                }
                no[i].setParentId(sid1);
            }
            int j = no[i].isFlagBit6() ? 1 : 9;
            Paragraph[] os = new Paragraph[j];
            // Levels come from the source when the group was new, or from the matched target group
            // otherwise. A matched group therefore keeps the target's levels rather than the
            // pasted ones.
            for(int m = 0; m < j; m++) {
                Object level;
                if(b1) {
                    level = DoorsUtil.copyObject(iCache.resolve(ranges[i][2], ranges[i][0], base + m, ranges[i][4]), szd, -1, template, -1, 0);
                } else {
                    level = CellLookup.getValueAt(template, base + m, sid);
                }
                os[m] = (Paragraph) level;
                applyColorMap(d, os[m], is);
            }
            // addGroupStyle registers the stub with its levels and returns the group id that the
            // pasted paragraphs will carry.
            int rid = addGroupStyle(iDoc, no[i], os);
            if(b) {
                rid = uuid;
            }
            noo[i] = rid;
            styleIDList.add(rid);
        }
        // remapCells receives the pasted range together with the source ids and their new target
        // ids at matching indexes.
        remapCells(iDoc, begin, length, zLevel, noo);
        short paraEnd = iCache.getPasteType();
        // Numbering is recomputed here only for paste types 102 to 105, or when the paste begins
        // in section index 5. The undo command is fired before renumber, so it is recorded ahead
        // of the number changes. inListUpdate is set around the call so that updateShapeRange
        // stops after the first text box it renumbers.
        if(paraEnd == 105 || paraEnd == 104 || paraEnd == 102 || paraEnd == 103
                || BitMaskUtil.sectionIndex(begin) == 5) {
            long[] pids = new long[]{begin};
            if(styleIDList != null && iDoc.isRecording()) {
                iDoc.fireCommand(new ListRenumberEdit(this, pids, styleIDList, (byte) 2, false, false));
            }
            inListUpdate = true;
            renumber(styleIDList, false, pids, false);
            inListUpdate = false;
        }
    }

    /**
     * Cleans the list attributes of the paragraphs in [begin, begin + length) before a paste is
     * mapped. A paragraph marked as list-removed loses its list id, and one with a list format but
     * no level gets level 0. Paragraphs without a list format id, or already consistent, are
     * skipped. Returns at once in read-only mode, or when the paste cache has no ranges or no
     * source ids.
     */
    public void normalizeParagraphs(DocumentModel iDoc, long begin, long length, ViewFilter iCache) {
        int[] zLevel = ((ObjectNode) iCache).sourceIds;
        int[][] ranges = iCache.getRanges();
        if(ranges == null || zLevel == null || ((WpDocument) iDoc).isReadOnlyMode()) {
            return;
        }

        int n = Math.min(ranges.length, zLevel.length);
        if(n == 0) {
            return;
        }
        long end = begin + length;
        // A negative begin yields no cursor, so the loop is skipped and only the attribute cache
        // is cleared.
        CellCursor tc = begin < 0 ? null : iDoc.createCursor(begin);
        CellCursor cursor = tc;
        while(tc != null) {
            TextRun r = tc.getRun();

            if(r == null || tc.getStart() >= end) {
                break;
            }

            // The cursor advances before the paragraph is inspected, so each continue moves on
            // instead of looping. cursor keeps the last non-null position because release still
            // needs it after tc has run past the end.
            tc = tc.next();
            cursor = tc != null ? tc : cursor;
            if(sheetContext.getListFormatId(r) < 0) {
                continue;
            }

            boolean b = sheetContext.isListRemoved(r);
            byte ilvl = sheetContext.getListLevel(r);
            int ilfo = sheetContext.getListFormat(r);
            if(!b && (ilvl != -1 || ilfo == -1)) {
                continue;
            }

            AttributeSet2 as = new AttributeSet2();
            if(b) {
                sheetContext.setListId(as, -1);
            } else if(ilvl == -1 && ilfo != -1) {
                sheetContext.setListLevel(as, (byte) 0);
            }
            int paraIndex = r.getAttrIndex();
            // mergeAttributes returns the attribute index the merged set resolves to. The run is
            // repositioned only when that index differs, so paragraphs that did not change are not
            // rewritten.
            int newIndex = sheetContext.mergeAttributes(r, null, as);
            if(paraIndex != newIndex) {
                r.setPosition(newIndex, iDoc);
            }
        }
        CellCursor.release(cursor);
        // Cached attribute lookups are dropped because the paragraphs just visited may carry new
        // attributes.
        sheetContext.clearCache();
    }

    /**
     * Applies the group described by myParagraph and styles to every range in markers, which holds
     * the range count at [0] and the start and end of range i at [2i] and [2i+1]. For each
     * paragraph, leading blanks of non-list paragraphs are deleted and their width becomes indent.
     * layoutParagraph then writes list id and level in merged batches. Afterwards the caret
     * follows the deleted text and the touched groups are renumbered. The revision tracker stays
     * off for the call and is restored on both returns.
     */
    @Override
    public void applyFormat(TextEditor iEditor, long[] markers, ParagraphStub myParagraph, Paragraph[] styles, boolean none, int tp, BorderData prop) {
        RevisionTracker tracker = ((WpDocument) document).getRevisionTracker();
        boolean prevEnable = tracker.isEnabled();
        tracker.setEnabled(false);
        // Without a caller-supplied BorderData, the current list state of the selection is read
        // from the editor.
        if(prop == null) {
            prop = BorderDialogHelper.getListInfo(iEditor, markers, listMode);
        }
        boolean isMutilRange = prop.isMultiRange();
        boolean isNone = prop.isNone();
        boolean b4 = prop.hasListId();
        int level = -1;
        byte id = -1;
        // level receives a list id (the explicit one when hasListId is true, else the style's list
        // id) and id receives the level number. Both stay -1 when the selection has no list.
        if(!isNone) {
            level = b4 ? prop.getListId() : prop.getStyleListId();
            id = prop.getLevel();
        }
        int i = isNone ? -1 : prop.getListType();
        int i1 = prop.getPreviousListType(); // type of list before change

        // typeChanged can only be set when the level is above 0. It holds when moving from type 1
        // to type 2, or from type 2 to type 1, outside outline mode. It also holds when staying at
        // type 1 with an explicit list id outside outline mode. When set, the call goes to
        // applyStyleToParagraphs instead of the per-paragraph loop.
        boolean typeChanged = false;
        if(id > 0 && !prop.isNone()) {
            if(i1 == 1) {
                typeChanged = i == 1 ? (b4 && !prop.isOutline())
                            : (i == 2 ? (prop.isOutline() ? false : true) : false);
            } else if(i1 == 2) {
                typeChanged = i == 1 ? (prop.isOutline() ? false : true) : false;
            }
        }
        refresh();
        boolean isSameStyle = false;
        // An explicit, unmixed list applied with none set and tp 1 or 2 goes straight to
        // applyGroupToSelection. The method then restores the tracker and returns, skipping
        // everything below.
        if(!isNone && !prop.isMixed() && b4) {
            if(none && (tp == 1 || tp == 2)) {
                isSameStyle = true;
            }
        }
        if(isSameStyle) {
            applyGroupToSelection(markers, myParagraph, styles);
            tracker.setEnabled(prevEnable);
            return;
        }

        // allEmptyStyles decides whether one applyStyleRun over the whole story, after the loop,
        // replaces the per-range calls.
        boolean allEmptyStyles = ListNumbering.areAllEmpty(styles);
        int index = findGroupById(document.getDocument(), myParagraph);

        ArrayList<Object> no = new ArrayList<>();
        boolean resetList = true;
        // pid is a working copy because the loop rewrites range bounds as blanks are deleted;
        // markers keeps the bounds as passed, and k is the range count.
        long[] pid = markers.clone();
        int k = (int) markers[0];
        // cacheLoc holds the start positions passed to both queueListUpdate calls, computed once
        // from the unmodified ranges.
        long[] cacheLoc = selectionStarts(document, markers);
        int index1;

        // An existing equal group is edited in place when none is set and tp is 0. Its old stub
        // and levels are read first so BorderUndo can restore them. replaceListStyle then writes
        // the new ones, and updateChangedLinkedStyles is given both the old and the new levels.
        if(!isNone && index >= 0 && none && tp == 0) {
            index1 = index;
            EditorHelper.addUnique(no, index1);
            ListNumbering.queueListUpdate(document, this, cacheLoc, no, true, resetList);
            ParagraphStub s = (ParagraphStub) CellLookup.getValueAt(document.getDocument(), 52, index1);
            int n1 = s.isFlagBit6() ? 1 : 9;
            Paragraph[] styles1 = new Paragraph[n1];
            for(int i2 = 0; i2 < n1; i2++) {
                styles1[i2] = (Paragraph) CellLookup.getValueAt(document.getDocument(), 0x35 + i2, index1);
            }
            ListNumbering.replaceListStyle(document, index1, myParagraph, styles);
            if(document.isRecording()) {
                document.fireCommand(new BorderUndo(this, index1, s, styles1, myParagraph, styles));
            }
            updateChangedLinkedStyles(styles, styles1, index1, true);

        } else {
            // Otherwise a group is registered. For a linked group, the parent group is replaced by
            // a clone of its stub, with the type taken from myParagraph's low nibble, plus the new
            // levels, recorded for undo the same way. While the user data key NOT NEED UPDATESTYLE
            // is set, the linked style update is skipped.
            index1 = registerGroup(myParagraph, styles, !none);
            EditorHelper.addUnique(no, index1);
            ListNumbering.queueListUpdate(document, this, cacheLoc, no, true, resetList);
            if(myParagraph.isLinked()) {
                int val = myParagraph.getParentId();
                ParagraphStub s = (ParagraphStub) CellLookup.getValueAt(document.getDocument(), 52, val);
                int n1 = s.isFlagBit6() ? 1 : 9;
                Paragraph[] styles1 = new Paragraph[n1];
                for(int i2 = 0; i2 < n1; i2++) {
                    styles1[i2] = (Paragraph) CellLookup.getValueAt(document.getDocument(), 0x35 + i2, val);
                }
                ParagraphStub NP = (ParagraphStub) s.clone();
                NP.setType(myParagraph.getLowNibble());
                ListNumbering.replaceListStyle(document, val, NP, styles);
                if(document.isRecording()) {
                    document.fireCommand(new BorderUndo(this, val, s, styles1, NP, styles));
                }
                if(document.getUserData("NOT NEED UPDATESTYLE") == null) {
                    updateChangedLinkedStyles(styles, styles1, val, false);
                }
            } else {
                updateLinkedStyles(styles, index1, false);
            }
        }

        // Indent syncing and the forced level are both off when the group's low nibble is 0 or the
        // selection mixes lists. Otherwise indents sync when the selection's indent is uniform, or
        // when hasSameLevel finds every paragraph at the same level; the current level id is then
        // forced.
        boolean syncIndent = myParagraph.getLowNibble() == 0 || prop.isMixed() ? false : (prop.isIndentUniform() ? true
                : hasSameLevel(markers, true, prop.getIndent(), styles));
        byte levelOverride = myParagraph.getLowNibble() == 0 || prop.isMixed() ? -1 : id;
        // Text styles are applied after the loop only when a list id is known and tp is not 2.
        boolean applyText = tp != 2 && level >= 0;
        // Bounds of the story holding the first range; each later range looks up its own story.
        long start1 = document.getAreaStart(markers[2]);
        long end1 = document.getAreaEnd(markers[2]);
        // suspended and the compound edit enclose every text and attribute change made by the
        // loop. The finally block ends the compound even if a step throws.
        try {
            suspended = true;
            document.beginCompound();
            if(!typeChanged) {
                boolean moved = false;
                float indentPos = myParagraph.getLowNibble() == 0 ? 0.0f : prop.getIndent();
                boolean first = true;
                CaretPainter caret = (CaretPainter) iEditor.getCaret();
                PositionRegistry positions = document.getPositionRegistry();
                rangeLoop:
                for(int i2 = 1; i2 <= k; i2++) {
                    TextRun run = document.getParagraphElement(pid[2 * i2]);
                    if(run == null) {
                        continue;
                    }
                    long start = run.getStart(document);
                    CellCursor tc = start < 0 ? null : document.paragraphCursorAt(start);
                    CellCursor cursor = tc;
                    if(tc == null || tc.getRun() == null) {
                        CellCursor.release(cursor);
                        continue;
                    }
                    long rangeStart = pid[2 * i2];
                    // end is the smaller of the story end and the range end, so the walk never
                    // leaves the story.
                    long storyStart = i2 == 1 ? start1 : document.getAreaStart(start);
                    long end = Math.min(i2 == 1 ? end1 : document.getAreaEnd(start), pid[2 * i2 + 1]);
                    int off = 0;
                    int listId = sheetContext.getListId(run);
                    // b stays true while leading blanks of the current paragraph may still be
                    // stripped, which only happens for paragraphs without a list id; off counts
                    // the blanks found so far.
                    boolean b = listId < 0;
                    boolean hasContent = false;
                    long removed = 0;
                    long p = start;
                    ArrayList<Object> pending = new ArrayList<>();
                    // Anchored-object checks are skipped when the range starts in section index 5.
                    boolean inMain = BitMaskUtil.sectionIndex(rangeStart) != 5;
                    boolean checkAnchors = true;
                    if(!inMain) {
                        checkAnchors = false;
                    }
                    boolean needBlock = false;
                    if(rowBounds != null) {
                        needBlock = rowBounds[2] == 6;
                    }
                    long paraStart = start;
                    // The inner loop visits leaf runs. A paragraph is finished when the cursor
                    // runs out or the run's parent is no longer run; only then is layoutParagraph
                    // called, with the blanks counted for that paragraph.
                    while(true) {
                        TextRun rn = tc != null ? tc.getRun() : null;
                        if(rn == null || run != tc.getParent()) {
                            // end of the current paragraph: apply the list to it
                            TextRun next = rn == null ? null : tc.getParent();
                            // A position handle is placed just after the blanks before they are
                            // deleted and read back afterwards. With track changes on, a handle
                            // that did not move means the blanks were kept as tracked deletions,
                            // so no positions are shifted.
                            int h = positions.addPosition(paraStart + off, false);
                            layoutParagraph(iEditor, run, !isMutilRange, off, index1, myParagraph, styles, no, levelOverride,
                                    syncIndent, first, indentPos, hasContent, pending, listId);
                            long noo = positions.getPosition(h);
                            positions.removePosition(h);
                            first = false;
                            // After a real deletion the range bounds follow the text. Example:
                            // paragraph at 100, range start 102, off 3 and end 150 give rangeStart
                            // 102 - min(3, 2) = 100 and end 150 - min(3, 50) = 147, and removed
                            // grows by 3.
                            if(off > 0) {
                                if(!document.isTrackChanges() || noo != paraStart + off) {
                                    long runStart = run.getStart(document);
                                    if(runStart < rangeStart) {
                                        rangeStart -= Math.min(off, rangeStart - runStart);
                                    }
                                    removed += off;
                                    long cut = Math.min(off, end - runStart);
                                    end -= cut;
                                    p -= cut;
                                }
                                off = 0;
                            }
                            // The walk continues with the next paragraph only when it starts
                            // before the adjusted end. That paragraph's list id then decides
                            // afresh whether its blanks may be stripped.
                            boolean more = false;
                            if(next != null) {
                                run = tc.getParent();
                                paraStart = run.getStart(document);
                                if(paraStart < end) {
                                    listId = sheetContext.getListId(run);
                                    b = listId < 0;
                                    hasContent = false;
                                    more = true;
                                }
                            }
                            // At the end of a range the cursor is released, the last pending batch
                            // is flushed and the adjusted bounds are stored. Every later range in
                            // the same story is shifted left by the total removed, so the stored
                            // selection still covers the same text.
                            if(!more) {
                                CellCursor.release(cursor);
                                ListNumbering.applyPendingAttrs(document, pending);
                                if(removed > 0) {
                                    moved = true;
                                    pid[2 * i2] = rangeStart;
                                    pid[2 * i2 + 1] = end;
                                    for(int i3 = i2 + 1; i3 <= k; i3++) {
                                        if(document.getAreaStart(pid[2 * i3]) == storyStart) {
                                            pid[2 * i3] -= removed;
                                            pid[2 * i3 + 1] -= removed;
                                        }
                                    }
                                }
                                // Per-range text styling runs only for non-linked groups with at
                                // least one non-empty level. The last argument asks applyStyleRun
                                // to reset indents when the list id differs from the new group.
                                if(applyText && !allEmptyStyles && !myParagraph.isLinked()) {
                                    applyStyleRun(pid[2 * i2], level, levelOverride, myParagraph, styles, index1, listMode,
                                            (byte) -1, level != index1);
                                }
                                continue rangeLoop;
                            }
                        }
                        // The value stored under 16043 is read into des when present. Bit 1 of des
                        // stops blank stripping; bit 2 keeps the paragraph from counting as
                        // content.
                        short[] allBorder = rn.getRawAttributes(document);
                        short[] buff = rn.getAttrs();
                        int des = -1;
                        if(SprmUtil.contains(buff, 16043)) {
                            des = sheetContext.getSprmValue(buff, 16043, 4);
                        }
                        // A run with an image style lies in a field. If that field starts at or
                        // before the paragraph start, stripping stops. Blanks already counted are
                        // dropped when the field reaches the paragraph end.
                        if(sheetContext.getImageStyle(rn) != null) {
                            LinkController gr = (LinkController) document.getHandler(4);
                            long p1 = gr.getFieldEnd(p, p, p);
                            if(gr.getFieldStart(p, p) <= paraStart) {
                                b = false;
                            }
                            if(off > 0 && p1 >= run.getEnd(document)) {
                                off = 0;
                            }
                        }
                        // Stripping also stops when ListNumbering.canStripLeadingSpace rejects the
                        // run's attributes.
                        if(b && (((des != -1) && ((des & 1) == 1)) || !ListNumbering.canStripLeadingSpace(sheetContext, allBorder, buff))) {
                            off = 0;
                            b = false;
                        }
                        char[] txt = ((EditableText) rn).getChars();
                        int lead = 0;
                        if(b) {
                            // Spaces, ideographic spaces and tabs are counted from the start of
                            // the run into off. The first other character ends stripping for this
                            // paragraph.
                            for(int tlp = 0; tlp < txt.length; tlp++) {
                                if(txt[tlp] != ' ' && txt[tlp] != '\u3000' && txt[tlp] != '\t') {
                                    b = false;
                                    break;
                                }
                                lead++;
                                off++;
                            }
                        }
                        // hasContent is judged once, from the first non-blank character. An inline
                        // object marker counts only when the object there has layout type 6.
                        // Paragraph marks, line breaks and form feeds never count.
                        if(!hasContent && lead != txt.length) {
                            if(txt[lead] == '\b') {
                                ISolidObject object = ShapeLayoutUtil.getObjectAt(document, p);
                                if(object != null && object.getLayoutType() == 6) {
                                    hasContent = true;
                                }
                            } else {
                                hasContent = txt[lead] != '\r' && txt[lead] != '\n' && txt[lead] != '\f'
                                        && (des == -1 || (des & 2) != 2);
                            }
                        }
                        // For a run ending the paragraph, every fourth entry of the
                        // anchored-object array, from idxs.length - 3 backwards, is tested. An
                        // entry of 2 clears hasContent when rowBounds asks for it or the layout
                        // has two or three columns.
                        char ch = txt[txt.length - 1];
                        if(checkAnchors && (ch == '\r' || ch == '\n')) {
                            int[] idxs = sheetContext.getAnchoredObjects(rn);
                            if((idxs != null) && idxs.length != 0) {
                                for(int tlp = idxs.length - 3; tlp >= 0; tlp -= 4) {
                                    int dc = idxs[tlp];
                                    if((needBlock || columnCount == 2 || columnCount == 3) && dc == 2) { // a shape anchored
                                        hasContent = false;
                                        break;
                                    }
                                }
                            }
                        }
                        // p tracks the absolute position of the next run for the field lookups
                        // above.
                        p += rn.getLength(document);
                        tc = tc.next();
                        cursor = (tc != null) ? tc : cursor;
                    }
                }
                // When text was deleted the caret follows it. A non-empty first range restores the
                // whole adjusted selection; otherwise the caret moves to the adjusted start.
                if(moved) {
                    if(pid[2] != pid[3]) {
                        caret.setSelection(pid, pid[2 * k], pid[2 * k + 1], caret.getSelectionMode(), caret.isExtend());
                    } else {
                        caret.moveCaret(pid[2]);
                    }
                }
                // When every level is empty, one applyStyleRun from the first story's start covers
                // all ranges. It targets the new group unless that group is linked.
                if(applyText && allEmptyStyles) {
                    int target = !myParagraph.isLinked() ? index1 : level;
                    applyStyleRun(start1, level, levelOverride, myParagraph, styles, target, listMode, (byte) -1, level != target);
                }
            } else {
                TextRun prev = ListNumbering.findPreviousListParagraph(document, markers[2], level, levelOverride, -1);
                applyStyleToParagraphs(prev != null ? prev.getStart(document) : markers[2], level, levelOverride, myParagraph,
                        styles, index1, listMode);
            }
        } finally {
            suspended = false;
            document.endCompound();
        }
        // Renumbering starts from the adjusted start of each range, and the closing
        // queueListUpdate with false pairs the earlier call with true.
        long[] idx = new long[k];
        for(int i2 = 1; i2 <= k; i2++) {
            idx[i2 - 1] = pid[2 * i2];
        }
        renumber(no, false, idx, resetList);
        ListNumbering.queueListUpdate(document, this, cacheLoc, no, false, resetList);
        tracker.setEnabled(prevEnable);
    }

    /**
     * Sets list attributes on one finished paragraph, or declines to, and merges the change into
     * the pending batch owt. The paragraph's spaces leading blanks are deleted first and their
     * width becomes indent. Returns true when list id and level were written, false otherwise.
     */
    private boolean layoutParagraph(TextEditor iEditor, TextRun iRun, boolean e1, int spaces, int listId,
                                 ParagraphStub myParagraph, Paragraph[] styles, ArrayList<Object> no, byte id,
                                 boolean useFirstLevel, boolean firstParagraph, float indentPos, boolean hasContent,
                                 ArrayList<Object> owt, int bead) {
        AttributeSet2 ix = new AttributeSet2();
        long st = iRun.getStart(document);
        float indent = 0f;
        boolean resetIndent = false;
        float newIndent = 0f;
        // The blanks' width is measured before they are deleted, and a larger existing indent is
        // added to it. Example: an existing indent of 30 with blanks measuring 12 gives 42, while
        // an existing 10 gives 12. e1 false also stops the first level from being forced.
        if(spaces > 0) {
            indent = ListNumbering.getIndent(document, sheetContext, iRun, st, true);
            resetIndent = true;
            newIndent = LayoutUtils.measureSpanInFrame(iEditor, st, st + spaces, false);
            if(newIndent > 0) {
                if(indent > 0 && indent > newIndent) {
                    newIndent += indent;
                }
                indent = newIndent;
                if(!e1) {
                    useFirstLevel = false;
                }
            }
            // remove the leading blanks without auto formatting
            boolean highlight = ((WpDocument) document).isAutoFormat();
            ((WpDocument) document).setAutoFormat(false);
            document.removeText(st, spaces);
            ((WpDocument) document).setAutoFormat(highlight);
        } else {
            // Without blanks the paragraph is never treated as the first one in the rule below.
            firstParagraph = false;
        }
        long et = iRun.getLength(document);
        // skip leaves out the paragraph mark but is at least 1, so a paragraph holding only its
        // mark still gets a one-position attribute span.
        long skip = Math.max(1L, et - 1L);
        short[] allBorder = iRun.getRawAttributes(document);
        boolean c1 = ListNumbering.isHeadingStyle(document, allBorder);
        // canRemove is false only for a paragraph without content that is a heading, or for which
        // neither firstParagraph nor e1 holds, and whose current list id bead is not a valid
        // group. Such a paragraph still gets the list when it is not a heading and lies in a table
        // cell.
        boolean canRemove = !hasContent && (c1 || !firstParagraph && !e1) && !EditorHelper.isValidGroup(document, bead)
                ? false : true;
        if(!canRemove) {
            canRemove = !c1 && TableHelper.isInTableCell(st, document);
        }
        // l is the attribute set of the pending batch, kept at index 3 of owt.
        AttributeSet2 l = owt.size() > 0 ? (AttributeSet2) owt.get(3) : null;
        if(canRemove) {
            boolean singleLevel = false;
            // The paragraph's current group and that group's parent are added to no so both get
            // renumbered. singleLevel records whether the current group has one level.
            if(no != null) {
                EditorHelper.addUnique(no, bead);
                ParagraphStub h = (ParagraphStub) CellLookup.getValueAt(document.getDocument(), 52, bead);
                if(h != null) {
                    EditorHelper.addUnique(no, h.getParentId());
                    singleLevel = h.isFlagBit6();
                }
            }
            // styleNum is the level whose style sequence equals the paragraph's style index, or -1
            // when no level matches.
            int num = sheetContext.getStyleIndex(iRun);
            byte styleNum = -1;

            if(num != -1) {
                for(int i = 0; i < styles.length; i++) {
                    if(num == styles[i].getSequence()) {
                        styleNum = (byte) i;
                        break;
                    }
                }
            }
            byte level;
            // The forced id wins. No current list gives -1. Otherwise the paragraph keeps its
            // current level, except that level 0 of a single-level group moves to the paragraph's
            // outline level when the new group has nine levels.
            if(id >= 0) {
                level = id;
            } else if(bead < 0) {
                level = -1;
            } else {
                byte b = sheetContext.getListLevel(allBorder);
                int newList = sheetContext.getOutlineLevel(iRun);
                if(b == 0 && newList > b && singleLevel && !myParagraph.isFlagBit6()) {
                    level = (byte) newList;
                } else {
                    level = b;
                }
            }
            // A still unknown level falls back to the style match, then to 0 when useFirstLevel is
            // set, then to the level the indent selects. The result is clamped to the last level,
            // so a single-level group always ends at level 0.
            if(level < 0) {
                level = styleNum >= 0 ? styleNum : (useFirstLevel ? (byte) 0 : level);
                if(level < 0) {
                    if(!resetIndent) {
                        indent = ListNumbering.getIndent(document, sheetContext, iRun, st, true);
                    }
                    level = ListNumbering.computeLevelFromIndent(indent, indentPos, styles);
                }
                if(level >= styles.length) {
                    level = (byte) (styles.length - 1);
                }
            }
            sheetContext.setListRemoved(ix, false);

            // A level linked to a paragraph style applies that style when the paragraph has a
            // different one. Non-linked groups then store Integer.MIN_VALUE and level -1 instead
            // of a list id, as applyStyleRun does after applyParaStyle. Levels without a style get
            // id, level and indents derived from the level's tab offset.
            int newStyle = styles[level].getSequence();
            if(newStyle > -1) {
                if(num != newStyle) {
                    applyParaStyle(iRun, st, et, skip, newStyle);
                }
                if(myParagraph.isLinked()) {
                    sheetContext.setListId(ix, listId);
                    sheetContext.setListLevel(ix, level);
                } else {
                    sheetContext.setListId(ix, Integer.MIN_VALUE);
                    sheetContext.setListLevel(ix, (byte) -1);
                }
            } else {
                sheetContext.setListId(ix, listId);
                sheetContext.setListLevel(ix, level);
                resetIndentsFromAttributes(allBorder, ix, styles[level].getTabOffsetValue());
            }
            // merge consecutive paragraphs with equal attributes into one pending change
            if(owt.size() == 0) {
                owt.add(0, st);
                owt.add(1, st + skip);
                owt.add(2, true);
                owt.add(3, ix);
            } else {
                // owt holds the batch start at 0, its end at 1, a flag at 2 and the attribute set
                // at 3. Callers pass it to ListNumbering.applyPendingAttrs to write what is left.
                long start = (Long) owt.get(0);
                if(l.sameAs(ix)) {
                    owt.set(1, st + skip);
                } else {
                    long end = (Long) owt.get(1);
                    document.setParagraphAttributes(start, end - start, l);
                    owt.set(0, st);
                    owt.set(1, st + skip);
                    owt.add(2, true);
                    owt.add(3, ix);
                }
            }
            return true;

        } else {
            // A declined paragraph first flushes the pending batch, so no batch spans it. If
            // blanks were deleted, their width is written as indent with special indent type 1.
            ListNumbering.applyPendingAttrs(document, owt);
            if(newIndent > 0) {
                sheetContext.setSpecialIndentType(ix, 1);
                sheetContext.setIndent(ix, newIndent);
                document.setParagraphAttributes(st, skip, ix);
            }
            return false;
        }

    }

    /**
     * Registers the group and applies it to the paragraphs from ux over length. Leading blanks of
     * non-list paragraphs are deleted. applyCharStyle sets list attributes on paragraphs that
     * share the first paragraph's style index, and the groups are renumbered afterwards. Unlike
     * applyFormat there is no compound edit and no caret update.
     */
    protected void applyStyleAcross(TextEditor iEditor, long ux, long length, ParagraphStub myParagraph,
                                    Paragraph[] styles, byte id, boolean none, int tp) {
        TextRun r = document.getParagraphElement(ux);
        if(r == null) {
            return;
        }
        RevisionTracker tracker = ((WpDocument) document).getRevisionTracker();
        boolean prevEnable = tracker.isEnabled();
        int index = registerGroup(myParagraph, styles, !none);
        ArrayList<Object> no = new ArrayList<>();
        EditorHelper.addUnique(no, index);
        boolean needCheck = true;
        long[] idx = new long[]{ux};
        ListNumbering.queueListUpdate(document, this, idx, no, true, needCheck);
        try {
            busy = true;
            // et lies at least one position past ux, so a zero length still covers the paragraph
            // at ux.
            long et = ux + Math.max(1L, length);
            long st = r.getStart(document);
            CellCursor tc = st < 0 ? null : document.paragraphCursorAt(st);
            CellCursor cursor = tc;
            if(tc == null || tc.getRun() == null) {
                CellCursor.release(cursor);
                return;
            }
            // The tracker is disabled only once a cursor exists; the early return above leaves it
            // untouched.
            tracker.setEnabled(false);
            long storyStart = document.getAreaStart(st);
            // start is used as the end bound of the walk: the smaller of the story end and et,
            // reduced as blanks are deleted.
            long start = Math.min(document.getAreaEnd(st), et);
            tc.getRun();
            int p = 0;
            boolean b = true;
            boolean hasText = false;
            long owt = 0;
            // pid is the first paragraph's style index; applyCharStyle gives list attributes only
            // to paragraphs with this index.
            int pid = sheetContext.getStyleIndex(r);
            // suffix asks applyCharStyle to shift every level by the blank width. It is true for
            // the first paragraph only, and only when none is false.
            boolean suffix = !none;
            boolean inMain = BitMaskUtil.sectionIndex(st) != 5;
            boolean blockBefore = false;
            boolean needBlock = false;
            boolean honorExtend = false;

            // rowBounds entries 0, 2 and 4 equal to 6 switch on the three anchor flags passed to
            // getAnchorType.
            if(rowBounds != null) {
                blockBefore = rowBounds[0] == 6;
                needBlock = rowBounds[2] == 6;
                honorExtend = rowBounds[4] == 6;
            }
            PositionRegistry positions = document.getPositionRegistry();
            long p1 = st;
            while(true) {
                TextRun rn = tc != null ? tc.getRun() : null;
                if(rn == null || r != tc.getParent()) {
                    TextRun next = rn == null ? null : tc.getParent();
                    int h = positions.addPosition(p1 + p, false);
                    applyCharStyle(iEditor, r, p, index, myParagraph, styles, storyStart, id, hasText, pid, suffix);
                    long noo = positions.getPosition(h);
                    positions.removePosition(h);
                    suffix = false;
                    if(p > 0) {
                        if(!document.isTrackChanges() || noo != (p1 + p)) {
                            owt += p;
                            start -= p;
                        }
                        p = 0;
                    }
                    if(next == null) {
                        CellCursor.release(cursor);
                        break;
                    }
                    r = tc.getParent();
                    p1 = r.getStart(document);
                    // The walk ends at the first paragraph starting at or after the reduced bound.
                    if(p1 >= start) {
                        CellCursor.release(cursor);
                        break;
                    }
                    b = sheetContext.getListId(r) < 0;
                    hasText = false;
                }
                // Runs are examined only while blanks may still be stripped or the paragraph's
                // text has not yet been seen.
                if(b || !hasText) {
                    short[] allBorder = rn.getRawAttributes(document);
                    short[] buff = rn.getAttrs();
                    int des = -1;
                    if(SprmUtil.contains(buff, 16043)) {
                        des = sheetContext.getSprmValue(buff, 16043, 4);
                    }
                    if(b && (((des != -1) && ((des & 1) == 1)) || !ListNumbering.canStripLeadingSpace(sheetContext, allBorder, buff))) {
                        p = 0;
                        b = false;
                    }
                    if(b) {
                        // In the main story, an anchored object of anchor type 2 stops stripping.
                        int[] idxs = sheetContext.getAnchoredObjects(rn);
                        if((idxs != null) && idxs.length != 0 && inMain
                                && ListNumbering.getAnchorType(document, sheetContext, idxs, columnCount, blockBefore,
                                needBlock, honorExtend) == 2) {
                            b = false;
                        }
                    }
                    char[] txt = !b && hasText ? null : ((EditableText) rn).getChars();
                    if(!hasText) {
                        // hasText is decided by the first character of the first examined run.
                        // Paragraph marks, line breaks, object markers and form feeds do not
                        // count, nor does a run whose des has bit 2 set.
                        hasText = (txt[0] != '\r') && (txt[0] != '\n') && (txt[0] != '\b')
                                && (txt[0] != '\f') && ((des == -1) || ((des & 2) != 2));
                    }
                    if(b) {
                        for(int i = 0; i < txt.length; i++) {
                            if(txt[i] != ' ' && txt[i] != '\u3000' && txt[i] != '\t') {
                                b = false;
                                break;
                            }
                            p++;
                        }
                    }
                }
                tc = tc.next();
                cursor = (tc != null) ? tc : cursor;
            }
        } finally {
            busy = false;
        }
        renumber(no, false, idx, needCheck);
        ListNumbering.queueListUpdate(document, this, idx, no, false, needCheck);
        tracker.setEnabled(prevEnable);
    }

    /**
     * Deletes the leading blanks (spaces counts them) of one paragraph. If its style index equals
     * pid, it also sets the paragraph's list attributes; otherwise only the blanks' width becomes
     * indent. With resetList set, every level's indent, align position and tab offset is shifted
     * by the extra width. That shift changes the Paragraph objects in the caller's styles array.
     */
    private void applyCharStyle(TextEditor iEditor, TextRun iRun, int spaces, int listId, ParagraphStub myParagraph,
                                Paragraph[] styles, long storyStart, byte id, boolean hasText,
                                int pid, boolean resetList) {

        AttributeSet2 ix = new AttributeSet2();
        long st = iRun.getStart(document);
        float resetIndent = ListNumbering.getIndent(document, sheetContext, iRun, st, true);
        float indent = 0f;
        if(spaces > 0) {
            indent = LayoutUtils.measureSpanInFrame(iEditor, st, st + spaces, false);
            if(indent > 0) {
                if(resetIndent > 0 && resetIndent > indent) {
                    indent = indent + resetIndent;
                }
                // dx is the width beyond the existing indent, in DlgUtility units. Example: an
                // existing indent of 20 with blanks of 8 gives indent 28 and dx = toUnits(8); an
                // existing 5 with blanks of 12 gives indent 12 and dx = toUnits(7).
                int dx = DlgUtility.toUnits(resetIndent > 0 ? (indent - resetIndent) : indent);

                // shift all levels by the width of the removed blanks
                if(resetList && dx > 0) {
                    for(int i = 0; i < styles.length; i++) {
                        styles[i].setIndent(styles[i].getIndent() + dx);
                        styles[i].setAlignPosition(styles[i].getAlignPosition() + dx);
                        styles[i].setTabOffset(styles[i].getTabOffset() + dx);
                    }
                }
            }
            boolean highlight = ((WpDocument) document).isAutoFormat();
            ((WpDocument) document).setAutoFormat(false);
            document.removeText(st, spaces);
            ((WpDocument) document).setAutoFormat(highlight);
        }
        long skip = Math.max(1L, iRun.getLength(document) - 1L);
        if(sheetContext.getStyleIndex(iRun) == pid) {
            // Without a forced level the paragraph is put on level 0.
            byte styleID = id >= 0 ? id : (byte) 0;
            sheetContext.setListRemoved(ix, false);
            sheetContext.setListId(ix, listId);
            sheetContext.setListLevel(ix, styleID);
            resetIndents(iRun, ix, styles[styleID].getTabOffsetValue());
            document.setParagraphAttributes(st, skip, ix);
        } else if(indent > 0) {
            sheetContext.setSpecialIndentType(ix, 1);
            sheetContext.setIndent(ix, indent);
            document.setParagraphAttributes(st, skip, ix);
        }
    }

    /**
     * Applies the already registered group pid to the paragraphs from start and renumbers from the
     * first paragraph with reset set. Current list state is read through a one-range selection
     * array. Blank stripping, content tests and batching follow applyFormat's inner loop.
     */
    @Override
    public void applyGroupToRange(TextEditor iEditor, long start, long length, ParagraphStub myParagraph,
                                      Paragraph[] styles, int pid) {
        TextRun r = document.getParagraphElement(start);
        if(r == null) {
            return;
        }
        RevisionTracker tracker = ((WpDocument) document).getRevisionTracker();
        boolean prevEnable = tracker.isEnabled();
        ArrayList<Object> no = new ArrayList<>();
        EditorHelper.addUnique(no, pid);
        long paraStart;
        try {
            long st = start;
            suspended = true;
            document.beginCompound(); //make the border changes as one shot.
            paraStart = r.getStart(document);
            CellCursor tc = paraStart < 0 ? null : document.paragraphCursorAt(paraStart);
            CellCursor cursor = tc;
            if(tc == null || tc.getRun() == null) {
                CellCursor.release(cursor);
                return;
            }
            tracker.setEnabled(false);
            // cpos follows the markers layout: count 1 at [0], the paragraph start at [2] and
            // length at [3].
            long[] cpos = new long[4];
            cpos[0] = 1L;
            cpos[2] = paraStart;
            cpos[3] = length;
            BorderData prop = BorderDialogHelper.getListInfo(iEditor, cpos, listMode);
            // front and indentPos are worked out as in applyFormat. A group with low nibble 0
            // never syncs indents and uses indent 0.
            boolean front = myParagraph.getLowNibble() == 0 ? false : (prop.isIndentUniform() ? true
                    : hasSameLevel(cpos, true, prop.getIndent(), styles));
            float indentPos = myParagraph.getLowNibble() == 0 ? 0.0f : prop.getIndent();
            // length2 serves as an end position clipped to the story end. When length equals start
            // it becomes start + 1, so the paragraph at start is covered.
            long length2 = Math.min(document.getAreaEnd(paraStart), length == st ? st + 1L : length);
            tc.getRun();
            int p = 0;
            boolean isLast = true;
            boolean first = true;
            int listId = sheetContext.getListId(r);
            boolean none = listId < 0;
            boolean hasContent = false;
            long owt = 0;
            ArrayList<Object> tlp = new ArrayList<>();
            refresh();
            boolean canDoSuspend = BitMaskUtil.sectionIndex(paraStart) == 5 ? false : true;
            boolean checkAnchors = true;
            if(!canDoSuspend) {
                checkAnchors = false;
            }
            boolean needBlock = false;
            if(rowBounds != null) {
                needBlock = rowBounds[2] == 6;
            }
            PositionRegistry positions = document.getPositionRegistry();
            long p1 = paraStart;
            long p2 = paraStart;

            while(true) {
                TextRun rn = tc != null ? tc.getRun() : null;
                if(rn == null || r != tc.getParent()) {
                    TextRun next = rn == null ? null : tc.getParent();
                    // isLast is computed for the first paragraph only. It is true when no later
                    // paragraph starts before length2, which lets a one-paragraph range pass the
                    // e1 rule in layoutParagraph.
                    if(first) {
                        isLast = next == null || next.getStart(document) >= length2;
                    }
                    int h = positions.addPosition(p1 + p, false);
                    layoutParagraph(iEditor, r, isLast, p, pid, myParagraph, styles, no, (byte) -1, front,
                            first, indentPos, hasContent, tlp, listId);
                    long noo = positions.getPosition(h);
                    positions.removePosition(h);
                    first = false;
                    if(p > 0) {
                        // As in applyFormat, st, length2 and p2 move left by the deleted blanks
                        // unless track changes kept them.
                        if(!document.isTrackChanges() || noo != (p1 + p)) {
                            long runStart = r.getStart(document);
                            if(runStart < st) {
                                st -= Math.min(p, st - runStart);
                            }
                            owt += p;
                            long length0 = Math.min(p, length2 - runStart);
                            length2 -= length0;
                            p2 -= length0;
                        }
                        p = 0;
                    }
                    boolean more = false;
                    if(next != null) {
                        r = tc.getParent();
                        p1 = r.getStart(document);
                        if(p1 < length2) {
                            listId = sheetContext.getListId(r);
                            none = listId < 0;
                            hasContent = false;
                            more = true;
                        }
                    }
                    if(!more) {
                        CellCursor.release(cursor);
                        ListNumbering.applyPendingAttrs(document, tlp);
                        break;
                    }
                }
                short[] allBorder = rn.getRawAttributes(document);
                short[] buff = rn.getAttrs();
                int des = -1;
                if(SprmUtil.contains(buff, 16043)) {
                    des = sheetContext.getSprmValue(buff, 16043, 4);
                }
                // p2 is the absolute position of the current run, used for the field lookup just
                // as p is in applyFormat.
                if(sheetContext.getImageStyle(rn) != null) {
                    LinkController gr = (LinkController) document.getHandler(4);
                    long fieldEnd = gr.getFieldEnd(p2, p2, p2);
                    if(gr.getFieldStart(p2, p2) <= p1) {
                        none = false;
                    }
                    if(p > 0 && fieldEnd >= r.getEnd(document)) {
                        p = 0;
                    }
                }
                if(none && (((des != -1) && ((des & 1) == 1)) || !ListNumbering.canStripLeadingSpace(sheetContext, allBorder, buff))) {
                    p = 0;
                    none = false;
                }
                char[] txt = ((EditableText) rn).getChars();
                if(!hasContent) {
                    hasContent = (txt[0] != '\r') && (txt[0] != '\n') && (txt[0] != '\b')
                            && (txt[0] != '\f') && ((des == -1) || ((des & 2) != 2));
                }
                if(none) {
                    for(int i = 0; i < txt.length; i++) {
                        if(txt[i] != ' ' && txt[i] != '\u3000' && txt[i] != '\t') {
                            none = false;
                            break;
                        }
                        p++;
                    }
                }
                char ch = txt[txt.length - 1];
                if(checkAnchors && (ch == '\r' || ch == '\n')) {
                    int[] idxs = sheetContext.getAnchoredObjects(rn);
                    if((idxs != null) && idxs.length != 0) {
                        for(int i = idxs.length - 3; i >= 0; i -= 4) {
                            int dc = idxs[i];
                            if((needBlock || columnCount == 2 || columnCount == 3) && dc == 2) { // a shape anchored
                                hasContent = false;
                                break;
                            }
                        }
                    }
                }
                p2 += rn.getLength(document);
                tc = tc.next();
                cursor = (tc != null) ? tc : cursor;
            }
        } finally {
            suspended = false;
            document.endCompound();
        }
        // Numbering is recomputed from the first paragraph's start with reset set.
        renumber(no, false, new long[]{paraStart}, true);
        tracker.setEnabled(prevEnable);
    }

    /**
     * Checks whether all paragraphs of the given ranges fall on the same list level by indent.
     */
    private boolean hasSameLevel(long[] zzz, boolean useIndent, float indentPos, Paragraph[] styles) {
        // The reference level is the one indentPos selects; when useIndent is false, the first
        // paragraph sets it instead. Each paragraph's indent must compute to that same level, and
        // the first mismatch releases the cursor and returns false.
        byte newList;
        if(useIndent) {
            newList = ListNumbering.computeLevelFromIndent(useIndent ? indentPos : Float.MAX_VALUE, 0.0f, styles);
        } else {
            newList = -1;
        }
        for(int t = 1; t <= (int) zzz[0]; t++) {
            long at = zzz[2 * t];
            long sx = Math.min(document.getAreaEnd(at), zzz[2 * t + 1]);
            // An empty range is widened to one position so its paragraph is still checked.
            sx = sx == at ? at + 1 : sx;
            CellCursor tc = at < 0 ? null : document.createCursor(at);
            CellCursor cursor = tc;
            while(tc != null) {
                TextRun r = tc.getRun();
                long pos;
                if(r == null || (pos = tc.getStart()) >= sx) {
                    break;
                }
                float indent = ListNumbering.getIndent(document, sheetContext, r, pos, true);
                byte lvl = ListNumbering.computeLevelFromIndent(indent, 0.0f, styles);
                if(newList == -1) {
                    newList = lvl;
                    indentPos = indent;
                } else if(newList != lvl) {
                    CellCursor.release(cursor);
                    return false;
                }
                tc = tc.next();
                cursor = (tc != null) ? tc : cursor;
            }
            CellCursor.release(cursor);
        }
        return true;
    }

    /**
     * Walks the paragraphs from start to the end of their story and moves those of list listID
     * onto group newList, batching attribute writes in no. keepid, when not -1, limits the change
     * to one level and stops at the first paragraph on a shallower level. lvl, when not -1,
     * replaces the level written. Both are -1 for a group with low nibble 0. b asks for indents to
     * be reset from the level's tab offset.
     */
    private void applyStyleRun(long start, int listID, byte id, ParagraphStub mInit, Paragraph[] styles, int newList,
                               boolean prevFormated, byte lvl, boolean b) {
        byte keepid = mInit.getLowNibble() == 0 ? -1 : id;
        byte mbz = mInit.getLowNibble() == 0 ? -1 : lvl;
        long length = document.getAreaEnd(start);
        CellCursor tc = start < 0 ? null : document.createCursor(start);
        CellCursor cursor = tc;
        // ck and as carry the previous paragraph and its classifyParagraph result into the next
        // classifyParagraph call.
        TextRun ck = null;
        int as = -2;
        ArrayList<Object> no = new ArrayList<>();

        while(tc != null) {
            TextRun rn = tc.getRun();
            long pos;
            if(rn == null || (pos = tc.getStart()) >= length) {
                break;
            }
            tc = tc.next();
            cursor = (tc != null) ? tc : cursor;
            AttributeSet2 l = no.size() > 0 ? (AttributeSet2) no.get(3) : null;
            int bead = -2;
            if(sheetContext.getListId(rn) == listID) {
                long end = ((tc != null) && (tc.getRun() != null)) ? tc.getStart() : rn.getEnd(document);
                // A result of 0 leaves the paragraph unchanged, flushes the batch and moves on.
                bead = ListNumbering.classifyParagraph(document, rn, pos, end, false, ck, as, rowBounds, columnCount);
                if(bead == 0) {
                    ck = rn;
                    as = bead;
                    ListNumbering.applyPendingAttrs(document, no);
                    continue;
                }
                byte ix = sheetContext.getListLevel(rn);
                if((keepid >= 0) && keepid > ix) {
                    break;
                }
                // Paragraphs on a level other than keepid end the current batch but keep their
                // attributes.
                if(keepid != -1 && keepid != ix) {
                    ListNumbering.applyPendingAttrs(document, no);
                } else {
                    AttributeSet2 ix1 = new AttributeSet2();
                    int ups = styles[ix].getSequence();
                    // Linked groups write no id or level here, so their paragraphs change only if
                    // the level's paragraph style is applied below.
                    if(!mInit.isLinked()) {
                        sheetContext.setListId(ix1, newList);
                        byte styleID = mbz != -1 ? mbz : (keepid != -1 ? keepid : ix);
                        sheetContext.setListLevel(ix1, styleID);
                        if(b) {
                            resetIndents(rn, ix1, styles[ix].getTabOffsetValue());
                        }
                    }
                    long et = rn.getLength(document);
                    long skip = Math.max(1L, et - 1L);
                    int num = sheetContext.getStyleIndex(rn);
                    // When the level has a paragraph style that the paragraph lacks, the style is
                    // applied and the set stores Integer.MIN_VALUE and level -1 instead of id and
                    // level.
                    if((ups > -1) && (num != ups)) {
                        applyParaStyle(rn, pos, et, skip, ups);
                        sheetContext.setListId(ix1, Integer.MIN_VALUE);
                        sheetContext.setListLevel(ix1, (byte) -1);
                    }

                    if(no.size() == 0) {
                        no.add(0, pos);
                        no.add(1, pos + skip);
                        no.add(2, true);
                        no.add(3, ix1);
                    } else {
                        long start0 = (Long) no.get(0);
                        if(l.sameAs(ix1)) {
                            no.set(1, pos + skip);
                        } else {
                            long end0 = (Long) no.get(1);
                            document.setParagraphAttributes(start0, end0 - start0, l);
                            no.set(0, pos);
                            no.set(1, pos + skip);
                            no.add(2, true);
                            no.add(3, ix1);
                        }
                    }
                }
            } else {
                ListNumbering.applyPendingAttrs(document, no);
            }
            ck = rn;
            as = bead;
        }
        CellCursor.release(cursor);
        ListNumbering.applyPendingAttrs(document, no);
    }

    /**
     * Applies a paragraph style, keeping the paragraph mark formatting when the run covers the whole paragraph.
     */
    private void applyParaStyle(TextRun iRun, long st, long et, long skip, int p) {
        boolean none = false;
        // rn is the leaf run just before the paragraph end. Its spacing, border width, line
        // spacing rule, background and borders are read here, before the style replaces them.
        long empty = document.getParagraphEnd(st);
        TextRun rn = document.getLeafElement(empty - 1);
        long end = st + et;
        int sp = sheetContext.getSpacingBefore(rn);
        int sl = sheetContext.getSpacingAfter(rn);
        short width = sheetContext.getBorderWidth(rn, iRun);
        // none is true when the styled span ends at the paragraph end or one position before it,
        // so the span covers the whole paragraph.
        if(empty == end - 1 || empty == end) {
            none = true;
        }
        boolean db = sheetContext.getLineSpacingRule(rn) == 2;
        Color color = sheetContext.getBackgroundColor(rn);
        short[] topBorder = sheetContext.getTopBorder(rn);
        short[] leftBorder = sheetContext.getLeftBorder(rn);
        short[] rightBorder = sheetContext.getRightBorder(rn);
        short[] bottomBorder = sheetContext.getBottomBorder(rn);
        if(none) {
            // The span's style is cleared with Integer.MIN_VALUE, and then only the saved values
            // that were set are written back in one applyAttributes call. Spacing before and after
            // is restored only with line spacing rule 2, and left and right borders only together
            // with a top border.
            document.setStyleRange(st, et, Integer.MIN_VALUE);
            AttributeSet2 ix = null;
            if(db) {
                if(ix == null) {
                    ix = new AttributeSet2();
                }
                sheetContext.setSpacingRule(ix, 2);
                sheetContext.setSpacingBefore(ix, sp);
                sheetContext.setSpacingAfter(ix, sl);
            }
            if(width > 0) {
                if(ix == null) {
                    ix = new AttributeSet2();
                }
                sheetContext.setBorderWidth(ix, width);
            }

            if(color != null) {
                if(ix == null) {
                    ix = new AttributeSet2();
                }
                sheetContext.setBackgroundColor(ix, color);
            }

            if(topBorder != null) {
                if(ix == null) {
                    ix = new AttributeSet2();
                }
                sheetContext.setTopBorder(ix, topBorder);
                sheetContext.setLeftBorder(ix, leftBorder);
                sheetContext.setRightBorder(ix, rightBorder);
            }
            if(bottomBorder != null) {
                if(ix == null) {
                    ix = new AttributeSet2();
                }
                sheetContext.setBottomBorder(ix, bottomBorder);
            }
            if(ix != null) {
                document.applyAttributes(st, et, ix);
            }
        }
        // Style p is applied over skip positions whether or not the paragraph formatting was
        // preserved.
        document.setRangeFlags(st, skip, p);
    }

    /**
     * Works like applyStyleRun, but changes only paragraphs of listID whose level equals keepid.
     * Each gets newList, keepid as its level and indents from that level's tab offset, unless a
     * paragraph style of the level replaces id and level. The walk runs to the end of the story.
     */
    private void applyStyleToParagraphs(long start, int listID, byte id, ParagraphStub mInit,
                                        Paragraph[] styles, int newList, boolean prevFormated) {

        byte keepid = mInit.getLowNibble() == 0 ? -1 : id;
        long length = document.getAreaEnd(start);
        CellCursor tc = start < 0 ? null : document.createCursor(start);
        CellCursor cursor = tc;
        TextRun ck = null;
        int as = -2;
        ArrayList<Object> no = new ArrayList<>();

        while(tc != null) {
            TextRun rn = tc.getRun();
            long pos;
            if(rn == null || (pos = tc.getStart()) >= length) {
                break;
            }
            tc = tc.next();
            cursor = (tc != null) ? tc : cursor;
            AttributeSet2 l = no.size() > 0 ? (AttributeSet2) no.get(3) : null;
            int bead = -2;
            // Paragraphs of other lists or other levels end the current batch.
            if(sheetContext.getListId(rn) == listID && keepid == sheetContext.getListLevel(rn)) {
                long end = ((tc != null) && (tc.getRun() != null)) ? tc.getStart() : rn.getEnd(document);
                bead = ListNumbering.classifyParagraph(document, rn, pos, end, true, ck, as, rowBounds, columnCount);
                if(bead == 0) {
                    ck = rn;
                    as = bead;
                    ListNumbering.applyPendingAttrs(document, no);
                    continue;
                }
                AttributeSet2 ix1 = new AttributeSet2();
                int ups = styles[keepid].getSequence();
                sheetContext.setListId(ix1, newList);
                if(keepid != -1) {
                    sheetContext.setListLevel(ix1, keepid);
                }
                resetIndents(rn, ix1, styles[keepid].getTabOffsetValue());
                long et = rn.getLength(document);
                long skip = Math.max(1L, et - 1L);
                int num = sheetContext.getStyleIndex(rn);
                if((ups > -1) && (num != ups)) {
                    applyParaStyle(rn, pos, et, skip, ups);
                    sheetContext.setListId(ix1, Integer.MIN_VALUE);
                    sheetContext.setListLevel(ix1, (byte) -1);
                }

                if(no.size() == 0) {
                    no.add(0, pos);
                    no.add(1, pos + skip);
                    no.add(2, true);
                    no.add(3, ix1);
                } else {
                    long start0 = (Long) no.get(0);
                    if(l.sameAs(ix1)) {
                        no.set(1, pos + skip);
                    } else {
                        long end0 = (Long) no.get(1);
                        document.setParagraphAttributes(start0, end0 - start0, l);
                        no.set(0, pos);
                        no.set(1, pos + skip);
                        no.add(2, true);
                        no.add(3, ix1);
                    }
                }
            } else {
                ListNumbering.applyPendingAttrs(document, no);
            }
            ck = rn;
            as = bead;
        }
        CellCursor.release(cursor);
        ListNumbering.applyPendingAttrs(document, no);
    }

    /**
     * Recomputes numbers for the groups whose Integer ids are in no, across the stories containing
     * the positions in idx. idx[0] is replaced by its story start, and nothing happens when no
     * paragraph exists there. Each group gets an entry in cacheEntries that renumberRange reads
     * and updates. The entries are cleared in the finally block.
     */
    @Override
    public void renumber(ArrayList no, boolean suspend, long[] idx, boolean reset) {
        if(idx == null || no == null || no.size() == 0) {
            return;
        }
        idx[0] = document.getAreaStart(idx[0]);
        if(document.getParagraphElement(idx[0]) == null) {
            return;
        }
        long[] cacheLoc = uniqueStories(document, idx);
        // busy is claimed only when free, so a nested call leaves clearing it to the outer owner.
        boolean need = !busy;
        try {
            if(need) {
                busy = true;
            }
            final int s = no.size();
            int[] ids = new int[s];
            ParagraphStub[] no2 = new ParagraphStub[s];
            Paragraph[][] mObject = new Paragraph[s][];
            int[] tep = new int[s];
            // For each id, the stub under key 52 and its 1 or 9 levels from key 0x35 upward are
            // read. A missing stub leaves null levels and a parent id of -1.
            for(int m = 0; m < s; m++) {
                ids[m] = (Integer) no.get(m);
                no2[m] = (ParagraphStub) CellLookup.getValueAt(document.getDocument(), 52, ids[m]);
                if(no2[m] != null) {
                    tep[m] = no2[m].getParentId();
                    int j = no2[m].isFlagBit6() ? 1 : 9;
                    mObject[m] = new Paragraph[j];
                    for(int i = 0; i < j; i++) {
                        mObject[m][i] = (Paragraph) CellLookup.getValueAt(document.getDocument(), 0x35 + i, ids[m]);
                    }
                } else {
                    tep[m] = -1;
                }
            }
            createCacheList();
            for(int i = 0; i < s; i++) {
                // Entry layout: 0 group id, 1 stub, 2 levels, 3 first numbered paragraph, 4 latest
                // numbered paragraph, 5 snapshot of the per-level classifications, 6 per-level
                // start numbers, 7 reset flag.
                ArrayList<Object> owt = new ArrayList<>();
                owt.add(ids[i]);
                owt.add(no2[i]);
                owt.add(mObject[i]);
                owt.add(null);
                owt.add(null);
                owt.add(new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1});
                owt.add(new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1});
                owt.add(false);
                cacheEntries.add(owt);
            }

            refresh();
            for(int i = 0; i < cacheLoc.length; i++) {
                updateShapeRange(ids, no2, mObject, tep, cacheLoc[i], reset, suspend);
                // Slots 3 to 7 are reset after each story, so found paragraphs and counters never
                // carry into the next story.
                for(int m = 0; m < s; m++) {
                    ArrayList owt = (ArrayList) cacheEntries.get(m);
                    owt.set(3, null);
                    owt.set(4, null);
                    owt.set(5, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1});
                    owt.set(6, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1});
                    owt.set(7, false);
                }
            }
        } finally {
            clearCache();
            if(need) {
                busy = false;
            }
        }
    }

    /**
     * Renumbers the story starting at posStart. Text box stories are walked box by box along the
     * linked chain, note stories note by note, and any other story in one pass. cacheLoc[2]
     * collects how far numbers changed so the change event covers that span.
     */
    private void updateShapeRange(final int[] id, final ParagraphStub[] no, final Paragraph[][] mObject,
                                  final int[] tep, final long posStart, boolean needReset, boolean highLight) {
        long pl = BitMaskUtil.getTypeBits(posStart);
        boolean zjk = ListNumbering.isHighFlag(posStart);
        long[] cacheLoc = new long[]{posStart, document.getAreaEnd(posStart), -1};
        // Change events fire when events are not suppressed and needReset is set, or when
        // TableHelper reports that the position needs a refresh.
        boolean ms = !suppressEvents && needReset;
        if(!ms) {
            ms = TableHelper.needsRefresh(document, posStart);
        }
        if(zjk) {
            // text boxes: walk the chain of linked shapes
            ISolidObject tible = BorderUtil.getObjectAt(document, cacheLoc[1]);
            boolean first = tible != null;
            if(first) {
                TextContent fb = (TextContent) tible.getDataByPointer();
                // With highLight set and the first box linked, numbering starts in the next shape
                // of the chain. When no such shape exists, the walk ends before it starts.
                if(fb != null && highLight && fb.isLinked()) {
                    tible = ShapeLayoutUtil.nextShape(document, tible, false);
                    if(tible == null) {
                        first = false;
                    } else {
                        fb = (TextContent) tible.getDataByPointer();
                        cacheLoc[0] = fb.getTextRange().getStart(document);
                        cacheLoc[1] = fb.getTextRange().getEnd(document);
                    }
                }
            }
            long start = cacheLoc[0];

            while(first) {
                start = cacheLoc[0];
                cacheLoc[2] = -1;
                // renumberRange returning true, or a paste in progress through inListUpdate, ends
                // the chain walk after this box.
                if(renumberRange(id, no, mObject, tep, cacheLoc, needReset) || inListUpdate) {
                    break;
                }
                tible = ShapeLayoutUtil.nextShape(document, tible, false);
                if(tible == null) {
                    break;
                }

                // The event for each box runs from that box's start to the furthest changed
                // position.
                if(cacheLoc[2] != -1 && ms) {
                    cacheLoc[2] = Math.max(cacheLoc[1], cacheLoc[2]);
                    ChangeEvent2 ev = new ChangeEvent2(document, start, cacheLoc[2] - start, 4, 131072);
                    ((WpDocument) document).fireChangedUpdate(ev);
                }
                TextContent fb = (TextContent) tible.getDataByPointer();
                cacheLoc[0] = fb.getTextRange().getStart(document);
                cacheLoc[1] = fb.getTextRange().getEnd(document);
            }
            sheetContext.clearCache();
            if(cacheLoc[2] != -1 && ms) {
                ChangeEvent2 ev = new ChangeEvent2(document, start, cacheLoc[2] - start, 4, 131072);
                ((WpDocument) document).fireChangedUpdate(ev);
            }
            return;
        }
        long start = cacheLoc[0];
        // For these two type-bit values, the note containing start is taken first. Each following
        // note is then renumbered until renumberRange returns true or getNextNote has no more.
        if(pl == 1152921504606846976L || pl == 2305843009213693952L) {
            cacheLoc[1] = ListNumbering.getNoteEnd(document, start);
            cacheLoc[0] = ListNumbering.getNoteStart(document, cacheLoc[1] - 1);
            while(!renumberRange(id, no, mObject, tep, cacheLoc, needReset)) {
                long[] ax = ListNumbering.getNextNote(document, cacheLoc[1] - 1);
                if(ax == null) {
                    break;
                }
                cacheLoc[0] = ax[0];
                cacheLoc[1] = ax[1];
            }
        } else {
            renumberRange(id, no, mObject, tep, cacheLoc, needReset);
        }
        sheetContext.clearCache();
        if(cacheLoc[2] != -1 && ms) {
            cacheLoc[2] = Math.max(cacheLoc[1], cacheLoc[2]);
            ChangeEvent2 ev = new ChangeEvent2(document, start, cacheLoc[2] - start, 4, 131072);
            ((WpDocument) document).fireChangedUpdate(ev);
        }
    }

    /**
     * Assigns level counters to every numbered paragraph of the tracked groups in [cacheLoc[0],
     * cacheLoc[1]), reading and updating the cacheEntries state. That state is what lets numbering
     * continue across stories of one pass. Returns true when the runs run out or the bounds are
     * negative, which callers treat as the end of the chain, and false when the range end is
     * reached. cacheLoc[2] ends up at the end of the last numbered paragraph. The finally block
     * refreshes the view over the changed span.
     */
    private boolean renumberRange(final int[] ids, ParagraphStub[] no, final Paragraph[][] aorder, final int[] tep,
                                  long[] cacheLoc, boolean resetLevel) {
        if(cacheLoc[0] < 0 || cacheLoc[1] < 0) {
            return true;
        }
        long ay = document.getAreaStart(cacheLoc[0]);
        CellCursor tc = cacheLoc[0] < 0 ? null : document.createCursor(cacheLoc[0]);
        CellCursor cursor = tc;
        boolean done = false;
        try {
            TextRun ck = null;
            // legacys holds, per level, the classification of the latest paragraph on that level
            // in this range; -2 means none yet.
            int[] legacys = new int[]{-2, -2, -2, -2, -2, -2, -2, -2, -2};
            int kid = -1;
            while(tc != null) {
                TextRun rn = tc.getRun();
                if(rn == null) {
                    return true;
                }
                long p = tc.getStart();
                if(p >= cacheLoc[1]) {
                    return done;
                }
                tc = tc.next();
                cursor = tc != null ? tc : cursor;

                int bead = sheetContext.getListId(rn);
                // stop is true when the paragraph's outline list id is negative, and it blocks the
                // linked-group zeroing below.
                boolean stop = sheetContext.getOutlineListId(rn) < 0;
                byte b = bead < 0 ? (byte) -1 : sheetContext.getListLevel(rn);
                if(b < 0 || bead < 0) {
                    ck = rn;
                    continue;
                }
                // Only groups listed in ids that have a stub are numbered; other list paragraphs
                // are passed over.
                int css = ListNumbering.indexOfList(document, bead, ids, no);
                if(css == -1 || no[css] == null) {
                    ck = rn;
                    continue;
                }
                ArrayList tree = getCacheEntry(bead);
                if(tree == null) {
                    ck = rn;
                    legacys[b] = -2;
                    continue;
                }
                ParagraphStub mInit = (ParagraphStub) tree.get(1);
                Paragraph[] styles = (Paragraph[]) tree.get(2);
                // A linked group always resets and marks its entry reset, so later paragraphs of
                // the group find slot 7 true.
                boolean bu = mInit.isLinked();
                int[] keepid = (int[]) tree.get(6);
                boolean reset = false;
                boolean resetsmall = (Boolean) tree.get(7);
                int mask = mInit.getParentId();
                if(bu || resetsmall) {
                    reset = true;
                }
                if(bu) {
                    tree.set(7, true);
                }
                long end = (tc != null) && (tc.getRun() != null) ? tc.getStart() : rn.getEnd(document);
                // Results 2 and 3 give the paragraph zero counters and the current start numbers
                // without advancing any state.
                int count = ListNumbering.classifyParagraph(document, rn, p, end, true, ck, legacys[b], rowBounds, columnCount);
                if(count == 2 || count == 3) {
                    ListNumbering.setLevelPositions(rn, new int[9], b);
                    ListNumbering.setLevelStarts(rn, keepid, b);
                    continue;
                }
                // Recording a level clears all deeper levels, so a deeper paragraph that follows a
                // shallower one starts fresh.
                legacys[b] = count;
                for(int i = b + 1; i < 9; i++) {
                    legacys[i] = -2;
                }
                if(count == 0) {
                    ck = rn;
                    continue;
                }

                // pa, pb and ua are the entry's first paragraph, latest paragraph and state before
                // this paragraph is recorded.
                TextRun pa = (TextRun) tree.get(3);
                TextRun pb = (TextRun) tree.get(4);
                int[] ua = (int[]) tree.get(5);
                if(pa == null) {
                    tree.set(3, rn);
                }
                tree.set(4, rn);
                tree.set(5, legacys.clone());

                // linked (parent) list state
                ArrayList parentTree = null;
                TextRun parentFirst = null;
                TextRun parentLast = null;
                int[] parentState = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
                // Without a parent group, levels up to b that have no start number yet get their
                // level's start number. Deeper levels already started go back to their start
                // number when their restart level is b or higher. Example: with b 0 and level 1
                // already started with restart level 0, level 1 returns to its start number.
                if(mask == -1) {
                    for(int i = 0; i <= b; i++) {
                        if(keepid[i] == -1) {
                            if(i >= styles.length) {
                                keepid[i] = -1;
                            } else {
                                keepid[i] = styles[i].getStartNumber();
                            }
                        }
                    }
                    for(int i = b + 1; i < 8; i++) {
                        if(keepid[i] != -1) {
                            if(i >= styles.length) {
                                keepid[i] = -1;
                            } else if(b <= styles[i].getRestartLevel()) {
                                keepid[i] = styles[i].getStartNumber();
                            }
                        }
                    }
                } else {
                    // With a parent group, the parent's entry supplies its latest paragraph and
                    // state. On a reset of either entry, the parent's start numbers aw are
                    // rebuilt. If this group has not started level b, aw's missing levels below b
                    // are filled, level b gets its start number and deeper levels are cleared to
                    // -1. Otherwise aw's deeper started levels return to their start numbers. Set
                    // aw levels up to b are then copied into keepid, and deeper started keepid
                    // levels are reset.
                    parentTree = getCacheEntry(mask);
                    if(parentTree != null) {
                        parentFirst = (TextRun) parentTree.get(3);
                        parentLast = (TextRun) parentTree.get(4);
                        parentState = (int[]) parentTree.get(5);
                        int[] aw = (int[]) parentTree.get(6);
                        boolean parentReset = (Boolean) parentTree.get(7);
                        if(reset || parentReset) {
                            if(parentReset) {
                                tree.set(7, true);
                            }
                            if(bu && !parentReset) {
                                parentTree.set(7, true);
                            }
                            if(keepid[b] == -1) {
                                for(int i = 0; i < b; i++) {
                                    if(aw[i] == -1) {
                                        aw[i] = styles[i].getStartNumber();
                                    }
                                }
                                aw[b] = styles[b].getStartNumber();
                                for(int i = b + 1; i < 8; i++) {
                                    if(aw[i] != -1) {
                                        aw[i] = -1;
                                    }
                                }
                            } else {
                                for(int i = b + 1; i < 8; i++) {
                                    if(aw[i] != -1) {
                                        aw[i] = styles[i].getStartNumber();
                                    }
                                }
                            }
                            for(int i = 0; i <= b; i++) {
                                if(aw[i] != -1) {
                                    keepid[i] = aw[i];
                                }
                            }
                            for(int i = b + 1; i < 8; i++) {
                                if(keepid[i] != -1) {
                                    keepid[i] = styles[i].getStartNumber();
                                }
                            }
                        }
                    }
                }

                int[] numbers = null;
                // A linked group with no cached paragraphs searches backwards for the previous
                // paragraph of its own group, and for the previous linked paragraph under its
                // parent.
                if(bu) {
                    if(pb == null) {
                        pb = ListNumbering.findPreviousListParagraph(document, p - 1, bead, -1, -2);
                    }
                    if(parentLast == null) {
                        parentLast = ListNumbering.findPreviousLinkedParagraph(document, p - 1, bead, -1, mask);
                    }
                }
                // ld, whose list id is compared next, is the parent's latest paragraph when the
                // group has none of its own. For an unlinked group it is also the parent's latest
                // paragraph when that one comes later.
                TextRun ld = pb;
                if(parentLast != null && (pb == null || !bu && parentLast.getStart(document) > pb.getStart(document))) {
                    ld = parentLast;
                }
                if(ld != null) {
                    kid = sheetContext.getListId(ld);
                }
                boolean some = false;
                // some is true when that paragraph belongs to a different group linked to this
                // one's parent; the counters from level b down are then set to 0.
                if(kid >= 0 && kid != bead && !stop && bu && ListNumbering.isLinked(document, mInit.getParentId(), kid)) {
                    some = true;
                }
                // Without an earlier paragraph of the group, passMode 1 gives zero counters.
                // Otherwise numbering continues from the parent's latest paragraph, or
                // computeNumbers searches backwards from p.
                if(numbers == null && pb == null) {
                    if(passMode == 1) {
                        numbers = new int[9];
                    } else if(parentLast == null) {
                        numbers = computeNumbers(mInit, styles, bead, b, p, -1, ay, count);
                    } else {
                        numbers = continueNumbering(parentLast, parentState, mInit, styles, bead, b, p, ay, count);
                    }
                }
                // With an earlier paragraph of the group, numbering continues from whichever of it
                // and the parent's latest paragraph comes later, using that paragraph's state.
                if(numbers == null) {
                    if(pb == null) {
                        numbers = new int[9];
                    } else {
                        TextRun tx = pb;
                        int[] adns = ua;
                        if(parentLast != null && parentLast.getStart(document) > pb.getStart(document)) {
                            tx = parentLast;
                            adns = parentState;
                        }
                        numbers = continueNumbering(tx, adns, mInit, styles, bead, b, p, ay, count);
                    }
                }
                // The parent entry records this paragraph as its latest, so the parent group
                // continues numbering after it.
                if(parentTree != null) {
                    if(parentFirst == null) {
                        parentTree.set(3, rn);
                    }
                    parentTree.set(4, rn);
                    parentTree.set(5, legacys.clone());
                }
                // When continueNumbering returned null, computeNumbers searches back from p, going
                // no further than the group's first paragraph in this range or the story start.
                if(numbers == null) {
                    numbers = computeNumbers(mInit, styles, bead, b, p, -1, pa != null ? pa.getStart(document) : ay, count);
                }
                if(some) {
                    for(int i = b; i < 9; i++) {
                        numbers[i] = 0;
                    }
                }
                // cacheLoc[2] marks the furthest changed paragraph end for the view refresh and
                // the change event.
                cacheLoc[2] = end;
                ListNumbering.setLevelPositions(rn, numbers, b);
                ListNumbering.setLevelStarts(rn, keepid, b);
                ck = rn;
            }
            return done;
        } finally {
            CellCursor.release(cursor);
            if(cacheLoc[2] != -1 && ((WpDocument) document).isViewActive()) {
                ViewRefresher.refreshRange(document, cacheLoc[0], Math.max(cacheLoc[1], cacheLoc[2]) - cacheLoc[0]);
            }
        }
    }

    /**
     * Renumbers the list paragraphs in the story containing start through refreshNumbers. Text box
     * stories continue through the following linked shapes, and note stories through the following
     * notes. busy is claimed only when free, and the cache is cleared on exit.
     */
    @Override
    public void renumberParagraph(long start) {
        boolean need = !busy;
        try {
            createCacheList();
            if(need) {
                busy = true;
            }
            long pl = BitMaskUtil.getTypeBits(start);
            boolean zjk = ListNumbering.isHighFlag(start);
            long[] cacheLoc = new long[]{start, document.getAreaEnd(start)};
            if(zjk) {
                ISolidObject tible = BorderUtil.getObjectAt(document, cacheLoc[1]);
                while(!refreshNumbers(cacheLoc)) {
                    tible = ShapeLayoutUtil.nextShape(document, tible, false);
                    if(tible == null) {
                        break;
                    }
                    RowSpanElement g = ((TextContent) tible.getDataByPointer()).getTextRange();
                    TextRun pl0 = (TextRun) g.getElementTree().getElement(g.getFirstRow(document), 0);
                    TextRun pl1 = (TextRun) g.getElementTree().getElement(g.getEndRow(document) - 1, 0);
                    // A box's bounds are taken only when it has both a first and a last row
                    // element.
                    if(pl0 != null && pl1 != null) {
                        cacheLoc[0] = g.getStart(document);
                        cacheLoc[1] = g.getEnd(document);
                    }
                }
                sheetContext.clearCache();
                return;
            }
            if(pl == 1152921504606846976L || pl == 2305843009213693952L) {
                cacheLoc[1] = ListNumbering.getNoteEnd(document, start);
                cacheLoc[0] = ListNumbering.getNoteStart(document, cacheLoc[1] - 1);
                // cacheLoc is replaced by the next note's bounds on each round, and a null from
                // getNextNote ends the walk.
                do {
                    if(refreshNumbers(cacheLoc)) {
                        break;
                    }
                    cacheLoc = ListNumbering.getNextNote(document, cacheLoc[1] - 1);
                } while(cacheLoc != null);
            } else {
                refreshNumbers(cacheLoc);
            }
            sheetContext.clearCache();
        } finally {
            clearCache();
            if(need) {
                busy = false;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private boolean refreshNumbers(long[] cacheLoc) {
        if(passMode == 0) {
            return refreshRangeDirect(cacheLoc);
        }
        refresh();
        long ay = document.getAreaStart(cacheLoc[0]);
        CellCursor tc = cacheLoc[0] < 0 ? null : document.createCursor(cacheLoc[0]);
        CellCursor cursor = tc;
        boolean done = false;
        try {
            TextRun ck = null;
            int[] legacys = new int[]{-2, -2, -2, -2, -2, -2, -2, -2, -2};
            int kid = -1;
            while(tc != null) {
                TextRun rn = tc.getRun();
                if(rn == null) {
                    return true;
                }
                long p = tc.getStart();
                if(p >= cacheLoc[1]) {
                    return done;
                }
                tc = tc.next();
                cursor = tc != null ? tc : cursor;

                int bead = sheetContext.getListId(rn);
                boolean stop = sheetContext.getOutlineListId(rn) < 0;
                byte b = sheetContext.getListLevel(rn);
                if(b < 0 || bead < 0) {
                    continue;
                }

                ArrayList tree = getCacheEntry(bead);
                if(tree == null) {
                    continue;
                }
                ParagraphStub mInit = (ParagraphStub) tree.get(1);
                Paragraph[] styles = (Paragraph[]) tree.get(2);
                boolean bu = mInit.isLinked();
                int[] keepid = (int[]) tree.get(6);
                boolean reset = false;
                boolean resetsmall = (Boolean) tree.get(7);
                int mask = mInit.getParentId();
                if(bu || resetsmall) {
                    reset = true;
                }
                if(bu) {
                    tree.set(7, true);
                }
                long end = (tc != null) && (tc.getRun() != null) ? tc.getStart() : rn.getEnd(document);
                int count = ListNumbering.classifyParagraph(document, rn, p, end, true, ck, legacys[b], rowBounds, columnCount);
                if(count == 2 || count == 3) {
                    ListNumbering.setLevelPositions(rn, new int[9], b);
                    ListNumbering.setLevelStarts(rn, keepid, b);
                    continue;
                }
                // Here ck only follows numbered paragraphs; non-list paragraphs, paragraphs
                // without an entry, and results 2 and 3 leave it unchanged.
                ck = rn;
                legacys[b] = count;
                for(int i = b + 1; i < 9; i++) {
                    legacys[i] = -2;
                }
                if(count == 0) {
                    continue;
                }

                TextRun pa = (TextRun) tree.get(3);
                TextRun pb = (TextRun) tree.get(4);
                int[] ua = (int[]) tree.get(5);
                if(pa == null) {
                    tree.set(3, rn);
                }
                tree.set(4, rn);
                tree.set(5, legacys.clone());

                ArrayList parentTree = null;
                TextRun parentFirst = null;
                TextRun parentLast = null;
                int[] parentState = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
                if(mask == -1) {
                    for(int i = 0; i <= b; i++) {
                        if(keepid[i] == -1) {
                            if(i >= styles.length) {
                                keepid[i] = -1;
                            } else {
                                keepid[i] = styles[i].getStartNumber();
                            }
                        }
                    }
                    for(int i = b + 1; i < 8; i++) {
                        if(keepid[i] != -1) {
                            if(i >= styles.length) {
                                keepid[i] = -1;
                            } else if(b <= styles[i].getRestartLevel()) {
                                keepid[i] = styles[i].getStartNumber();
                            }
                        }
                    }
                } else {
                    parentTree = getCacheEntry(mask);
                    if(parentTree != null) {
                        parentFirst = (TextRun) parentTree.get(3);
                        parentLast = (TextRun) parentTree.get(4);
                        parentState = (int[]) parentTree.get(5);
                        int[] aw = (int[]) parentTree.get(6);
                        boolean parentReset = (Boolean) parentTree.get(7);
                        if(reset || parentReset) {
                            if(parentReset) {
                                tree.set(7, true);
                            }
                            if(bu && !parentReset) {
                                parentTree.set(7, true);
                            }
                            if(keepid[b] == -1) {
                                for(int i = 0; i < b; i++) {
                                    if(aw[i] == -1) {
                                        aw[i] = styles[i].getStartNumber();
                                    }
                                }
                                aw[b] = styles[b].getStartNumber();
                                for(int i = b + 1; i < 8; i++) {
                                    if(aw[i] != -1) {
                                        aw[i] = -1;
                                    }
                                }
                            } else {
                                for(int i = b + 1; i < 8; i++) {
                                    if(aw[i] != -1) {
                                        aw[i] = styles[i].getStartNumber();
                                    }
                                }
                            }
                            for(int i = 0; i <= b; i++) {
                                if(aw[i] != -1) {
                                    keepid[i] = aw[i];
                                }
                            }
                            for(int i = b + 1; i < 8; i++) {
                                if(keepid[i] != -1) {
                                    keepid[i] = styles[i].getStartNumber();
                                }
                            }
                        }
                    }
                }

                TextRun ld = pb;
                if(parentLast != null && (pb == null || !bu && parentLast.getStart(document) > pb.getStart(document))) {
                    ld = parentLast;
                }
                if(ld == null && bu) {
                    ld = ListNumbering.findPreviousListParagraph(document, p - 1, bead, -1, mask);
                }
                if(ld != null) {
                    kid = sheetContext.getListId(ld);
                }
                boolean some = false;
                if(kid >= 0 && kid != bead && !stop && bu && ListNumbering.isLinked(document, mask, kid)) {
                    some = true;
                }
                int[] numbers = null;
                if(numbers == null && pb == null) {
                    if(passMode == 1) {
                        numbers = new int[9];
                    } else if(parentLast == null) {
                        if(passMode == 2) {
                            numbers = new int[9];
                        } else {
                            numbers = computeNumbers(mInit, styles, bead, b, p, -1, ay, count);
                        }
                    } else {
                        numbers = continueNumbering(parentLast, parentState, mInit, styles, bead, b, p, ay, count);
                    }
                }
                // The continuation source is the parent's latest paragraph when the group has
                // none, or when the parent's comes later; otherwise it is the group's own latest
                // paragraph. With neither, the counters are zero.
                if(numbers == null) {
                    if(pb == null && parentLast == null) {
                        numbers = new int[9];
                    } else {
                        TextRun tx = pb;
                        int[] adns = ua;
                        if(pb == null && parentLast != null
                                || parentLast != null && parentLast.getStart(document) > pb.getStart(document)) {
                            tx = parentLast;
                            adns = parentState;
                        }
                        numbers = continueNumbering(tx, adns, mInit, styles, bead, b, p, ay, count);
                    }
                }
                if(parentTree != null) {
                    if(parentFirst == null) {
                        parentTree.set(3, rn);
                    }
                    parentTree.set(4, rn);
                    parentTree.set(5, legacys.clone());
                }
                if(numbers == null) {
                    numbers = computeNumbers(mInit, styles, bead, b, p, -1, pa != null ? pa.getStart(document) : ay, count);
                }
                if(some) {
                    for(int i = b; i < 9; i++) {
                        numbers[i] = 0;
                    }
                }
                ListNumbering.setLevelPositions(rn, numbers, b);
                ListNumbering.setLevelStarts(rn, keepid, b);
            }
            return done;
        } finally {
            CellCursor.release(cursor);
        }
    }

    @Override
    public void listsChanged(ArrayList no, boolean suspend) {
        ArrayList<Long> idx = new ArrayList<>();
        idx.add(0L);
        if(document.getAreaLength(1152921504606846976L) > 0) {
            idx.add(1152921504606846976L);
        }

        if(document.getAreaLength(3458764513820540928L) > 0) {
            idx.add(3458764513820540928L);
        }

        if(document.getAreaLength(4611686018427387904L) > 0) {
            idx.add(4611686018427387904L);
        }
        TextContent circle = ShapeLayoutUtil.findTextBox(document, false, 0L);
        if(circle != null) {
            idx.add(circle.getTextRange().getStart(document));
        }
        circle = ShapeLayoutUtil.findTextBox(document, true, 0L);
        if(circle != null) {
            idx.add(circle.getTextRange().getStart(document));
        }

        circle = ShapeLayoutUtil.findTextBox(document, false, 1152921504606846976L);
        if(circle != null) {
            idx.add(circle.getTextRange().getStart(document));
        } else {
            circle = ShapeLayoutUtil.findTextBox(document, false, 2305843009213693952L);
            if(circle != null) {
                idx.add(circle.getTextRange().getStart(document));
            }
        }
        long[] cacheLoc = new long[idx.size()];
        for(int m = 0; m < cacheLoc.length; m++) {
            cacheLoc[m] = idx.get(m);
        }
        renumber(no, false, cacheLoc, suspend);
    }

    @Override
    public void outlineChanged(boolean hasShape) {
        renumberParagraph(0L);
        if(document.getAreaLength(1152921504606846976L) > 0) {
            renumberParagraph(1152921504606846976L);
        }
        if(document.getAreaLength(3458764513820540928L) > 0) {
            renumberParagraph(3458764513820540928L);
        }
        if(document.getAreaLength(4611686018427387904L) > 0) {
            renumberParagraph(4611686018427387904L);
        }
    }

    /**
     * Searches backwards from cacheID for the counters a paragraph at level id should take when no
     * previous paragraph of its group is known. Returns nine zeros when the search finds nothing
     * or the arguments are invalid. Text box stories continue into the shapes nextShape returns
     * with true, and note stories into earlier notes through getPreviousNote. Other stories are
     * searched from start, or from the section start when the group restarts per section.
     */
    @Override
    public int[] computeNumbers(ParagraphStub myParagraph, Paragraph[] styles, int listID, byte id, long cacheID,
                                     int paraIndex, long start, int numberID) {
        if(myParagraph == null || styles == null || id >= styles.length || styles[id] == null) {
            return new int[9];
        }
        boolean zjk = ListNumbering.isHighFlag(start);
        long[] cacheLoc = new long[]{start, cacheID};

        if(zjk) {
            ISolidObject shape = BorderUtil.getObjectAt(document, cacheLoc[1]);
            boolean record = true;
            while(true) {
                int[] idxs = findStyleIndexes(myParagraph, styles, listID, id, numberID, cacheLoc, record);
                if(idxs != null) {
                    return idxs;
                }
                shape = ShapeLayoutUtil.nextShape(document, shape, true);
                if(shape == null) {
                    return new int[9]; /*new List*/
                }
                // record is true only for the first range searched; there, findStyleIndexes skips
                // the paragraph the search starts in.
                record = false;
                TextContent fb = (TextContent) shape.getDataByPointer();
                cacheLoc[0] = fb.getTextRange().getStart(document);
                cacheLoc[1] = fb.getTextRange().getEnd(document);
            }
        } else if(start == 1152921504606846976L || start == 2305843009213693952L) {
            cacheLoc[0] = ListNumbering.getNoteStart(document, cacheLoc[1]);
            if(cacheLoc[0] < 0) { // new List
                return new int[9];
            }

            boolean record = true;
            do {
                final int[] idxs = findStyleIndexes(myParagraph, styles, listID, id, numberID, cacheLoc, record);

                if(idxs != null) {
                    return idxs;
                }
                if(record) {
                    record = false;
                }
                cacheLoc = ListNumbering.getPreviousNote(document, cacheLoc[0]);

            } while(cacheLoc != null);
            return new int[9];/*new List*/
        } else {
            if(myParagraph.isRestartPerSection()) {
                cacheLoc[0] = document.getSection(cacheLoc[1]).getStart(document);
            }
            final int[] idxs = findStyleIndexes(myParagraph, styles, listID, id, numberID, cacheLoc, true);
            return idxs != null ? idxs : new int[9];/*new List*/
        }
    }

    /**
     * Walks paragraphs backwards from cacheLoc[1] towards cacheLoc[0] and returns the counters
     * derived from the nearest matching list paragraph. It returns nine zeros when matchList
     * reports 2 or the runs run out. It returns null when the range holds no usable paragraph, so
     * the caller can try the previous box or note.
     */
    private int[] findStyleIndexes(ParagraphStub myParagraph, Paragraph[] styles, int listID, byte id, int numberID,
                                   long[] cacheLoc, boolean record) {
        if(cacheLoc[0] == cacheLoc[1]) {
            return null;
        }

        boolean mAppend = false;
        boolean atRun = true;
        CellCursor tc = cacheLoc[1] < 0 ? null : document.createCursor(cacheLoc[1]);
        CellCursor cursor = tc;
        try {
            // No cursor at the end position of a note story means the position lies past its last
            // run. The search then starts one position earlier, with mAppend set.
            if(tc == null) {
                long pl = BitMaskUtil.getTypeBits(cacheLoc[1]);
                if(pl == 1152921504606846976L || pl == 2305843009213693952L) {
                    if(cacheLoc[1] - 1 < 0) {
                        tc = null;
                    } else {
                        CellCursor.release(cursor);
                        tc = document.createCursor(cacheLoc[1] - 1);
                        cursor = tc != null ? tc : cursor;
                    }
                    mAppend = true;
                    atRun = false;
                }

                if(tc == null) {
                    return null;
                }
            }

            // At the end of the story the previous run is used instead, again with mAppend set.
            if(tc.getRun() == null) {
                tc = tc.previous();
                cursor = tc != null ? tc : cursor;
                mAppend = true;
                if(tc.getRun() == null) {
                    return null;
                }
                atRun = false;
            }

            long pos = tc.getStart();
            // An appended search that lands on the range start has nothing before it to search.
            if(cacheLoc[0] == pos && !atRun) {
                return null;
            }

            // restart is the restart level of level id, or -1 when that level does not restart.
            byte restart = !styles[id].isRestart() ? (byte) -1 : styles[id].getRestartLevel();
            long p = cacheLoc[1] - 1;
            TextRun ck = null;
            // The paragraph the search starts in is skipped, unless mAppend is set, when record is
            // true or the position before cacheLoc[1] lies before the cursor's run.
            if(!mAppend && (record || cacheLoc[1] - 1 < tc.getStart())) {
                ck = tc.getRun();
                tc = tc.previous();
                cursor = tc != null ? tc : cursor;
            }

            while(tc != null) {
                if(p < cacheLoc[0]) {
                    return null; /*new List*/
                }
                TextRun rn = tc.getRun();
                if(rn == null) {
                    return new int[9]; /*new List*/
                }

                p = tc.getStart();
                // The paragraph ends where the later paragraph visited just before it, ck, begins.
                long end = ck == null ? rn.getEnd(document) : ck.getStart(document);
                tc = tc.previous();
                cursor = tc != null ? tc : cursor;
                int ij = sheetContext.getListId(rn);

                int bz = ListNumbering.matchList(document, ij, myParagraph, listID);

                // matchList above 0 means the paragraph belongs to the list. In listMode a
                // paragraph of length one is ignored.
                if(bz > 0 && (!listMode || end - p != 1)) {
                    TextRun curRun = tc == null ? null : tc.getRun();
                    int cnumber = ListNumbering.classifyParagraph(document, rn, p, end, true, curRun, -2, rowBounds, columnCount);
                    // Paragraphs classified 0 are passed over, and so are those classified 2 or 3
                    // unless the requested numberID is 2 or 3.
                    if(cnumber == 0 || (cnumber == 2 || cnumber == 3) && numberID != 2 && numberID != 3) {
                        continue;
                    }

                    if(bz == 2) {
                        return new int[9];/*new List*/
                    }

                    byte level = sheetContext.getListLevel(rn);

                    int[] values = sheetContext.getLevelPositions(rn, level);
                    if(values == null) {
                        continue;
                    }
                    // A previous paragraph on the same or a deeper level supplies the counters.
                    // Level id is incremented, except for a 2 or 3 result on the same level with
                    // numberID not 0. A deeper paragraph also zeroes every level below id.
                    // Example: a level-1 paragraph with [3, 2, 0, ...] asked for level 0 gives [4,
                    // 0, 0, ...].
                    if(level >= id) {
                        final int[] values2 = values.clone();

                        if(cnumber != 3 && cnumber != 2 || numberID == 0 || level != id) {
                            values2[id]++;
                        }
                        if(level > id) {
                            for(int i = id + 1; i < 9; i++) {
                                values2[i] = 0;
                            }
                        }
                        return values2;
                    }
                    // A shallower previous paragraph triggers a further search for the last
                    // sibling on level id. This happens only in a group with low nibble 0, and
                    // only when level id does not restart or restarts at a positive level no
                    // higher than that paragraph's level.
                    if(myParagraph.getLowNibble() == 0 && (restart < 0 || restart > 0 && level > restart - 1)) {
                        int[] levels = new int[9];

                        // -1 marks counters still to be found. A level whose restart level equals
                        // the found paragraph's level plus one starts at 0.
                        for(int i = 0; i <= id; i++) {
                            if(i > 0 && level == (!styles[i].isRestart() ? (byte) -1 : styles[i].getRestartLevel()) - 1) {
                                levels[i] = 0;
                            } else {
                                levels[i] = -1;
                            }
                        }
                        boolean be = false;
                        // Counters up to the found level are copied from it. Once a preset level
                        // has been passed, later levels that restart get 0.
                        for(int i = 0; i <= level; i++) {
                            if(levels[i] == -1) {
                                byte tv = !styles[i].isRestart() ? (byte) -1 : styles[i].getRestartLevel();
                                if(i == 0) {
                                    levels[i] = values[i];
                                } else if(tv == -1) {
                                    levels[i] = values[i];
                                } else {
                                    levels[i] = be ? 0 : values[i];
                                }
                            } else {
                                be = true;
                            }
                        }
                        // search backwards for the previous paragraph of the same list
                        long curPos = p;
                        TextRun prevRun = document.getParagraphElement(curPos - 1);
                        long start = document.getAreaStart(p);
                        // The walk is bounded by the story start, and paragraphs without stored
                        // counters are stepped over.
                        while(prevRun != null && curPos > start) {
                            int bxb = sheetContext.getListId(prevRun);
                            if(ListNumbering.isSameList(document, bxb, listID, myParagraph.getParentId())) {
                                level = sheetContext.getListLevel(prevRun);
                                int[] prevValues = sheetContext.getLevelPositions(prevRun, level);
                                if(prevValues == null) {
                                    curPos = prevRun.getStart(document);
                                    prevRun = document.getParagraphElement(curPos - 1);
                                    if(curPos <= start) {
                                        break;
                                    }
                                    continue;
                                }
                                // A shallower ancestor fills any counters still unknown up to its
                                // own level, by the same rule.
                                if(level < id && levels[level] == -1) {
                                    boolean be2 = false;
                                    for(int i = 0; i <= level; i++) {
                                        if(levels[i] == -1) {
                                            byte tv = !styles[i].isRestart() ? (byte) -1 : styles[i].getRestartLevel();
                                            if(i == 0) {
                                                levels[i] = prevValues[i];
                                            } else if(tv == -1) {
                                                levels[i] = prevValues[i];
                                            } else {
                                                levels[i] = be2 ? 0 : prevValues[i];
                                            }
                                        } else {
                                            be2 = true;
                                        }
                                    }
                                }
                                // A paragraph on a level below id's restart level ends the search,
                                // and its counter at id is taken over unchanged.
                                if(restart > -1 && level <= restart - 1) {
                                    levels[id] = prevValues[id];
                                    return levels;
                                }
                                // A sibling on level id is continued: unknown ancestors come from
                                // its numbers, and level id becomes its number plus one. Example:
                                // a sibling numbered 4 gives 5.
                                if(level == id) {
                                    int ect = sheetContext.getNumber(prevRun, id);
                                    for(int i = 0; i < id; i++) {
                                        if(levels[i] == -1) {
                                            levels[i] = sheetContext.getNumber(prevRun, (byte) i);
                                        }
                                    }
                                    levels[id] = ect + 1;
                                    return levels;
                                }
                            }
                            curPos = prevRun.getStart(document);
                            prevRun = document.getParagraphElement(curPos - 1);
                            // At the story start, unknown counters become 0, and the result is
                            // returned if any counter is positive. Otherwise the loop ends and the
                            // last visited paragraph's stored counters are used.
                            if(curPos <= start) {
                                boolean found = false;
                                for(int i = 0; i <= id; i++) {
                                    if(!found && levels[i] > 0) {
                                        found = true;
                                    }
                                    if(levels[i] == -1) {
                                        levels[i] = 0;
                                    }
                                }
                                if(found) {
                                    return levels;
                                }
                                break;
                            }
                        }

                        int[] last = sheetContext.getLevelPositions(prevRun, level);
                        return last == null ? new int[9] : last.clone();
                    }
                    // Any other matching paragraph passes on a copy of its stored counters at its
                    // level.
                    if(level >= 0) {
                        int[] last = sheetContext.getLevelPositions(rn, level);
                        return last == null ? new int[9] : last.clone();/*new List*/
                    }
                }
                ck = rn;
            }
            return null;
        } finally {
            CellCursor.release(cursor);
        }
    }

    /**
     * Derives the counters for a paragraph at level id from a known previous paragraph rn and the
     * per-level classification array index recorded with it. Returns null when the caller should
     * fall back to the backward search, nine zeros for a new list, or otherwise the continued
     * counters.
     */
    private int[] continueNumbering(TextRun rn, int[] index, ParagraphStub myParagraph,
                                    Paragraph[] styles, int listID, byte id, long cacheID, long p, int numberID) {
        if(rn == null || myParagraph == null || styles == null || id >= styles.length || styles[id] == null) {
            return null;
        }

        byte restart = !styles[id].isRestart() ? (byte) -1 : styles[id].getRestartLevel();
        // Outside text boxes and the two note values, a group that restarts per section starts
        // over when rn lies in an earlier section.
        if(!ListNumbering.isHighFlag(p) && p != 1152921504606846976L && p != 2305843009213693952L
                && myParagraph.isRestartPerSection()) {
            TextRun r = document.getSection(cacheID);
            if(rn.getStart(document) < r.getStart(document)) {
                return new int[9]; /*new List*/
            }
        }
        int ij = sheetContext.getListId(rn);
        int bz = ListNumbering.matchList(document, ij, myParagraph, listID);
        if(bz > 0) {
            // A recorded result of 0 on level id, or of 2 or 3 when numberID is not 2 or 3, means
            // rn cannot be continued from.
            if(index[id] == 0 || (index[id] == 2 || index[id] == 3) && numberID != 2 && numberID != 3) {
                return null;
            }
            if(bz == 2) {
                return new int[9];/*new List*/
            }

            byte ix = sheetContext.getListLevel(rn);
            // From a paragraph on the same or a deeper level, the counter at id advances unless
            // level id was classified 2 or 3, and a deeper rn zeroes the counters below id.
            if(ix >= id) {
                int[] values = sheetContext.getLevelPositions(rn, ix);
                values = values == null ? new int[9] : values.clone();
                if(index[id] != 3 && index[id] != 2) {
                    boolean b = false;
                    // If level id has no recorded paragraph yet (-2) and its counter is -1 or 0
                    // while some deeper level holds result 1, the counter becomes 1 instead of
                    // being incremented. Example: values[id] 0 with index[id + 1] 1 gives 1.
                    if(numberID != 0 && index[id] == -2 && (values[id] == -1 || values[id] == 0)) {
                        for(int i = id + 1; i < 9; i++) {
                            if(index[i] == 1) {
                                b = true;
                                break;
                            }
                        }
                    }
                    if(b) {
                        values[id] = 1;
                    } else {
                        values[id]++;
                    }
                }
                if(ix > id) {
                    for(int i = id + 1; i < 9; i++) {
                        values[i] = 0;
                    }
                    return values;
                }
                return values;
            }
            // A shallower rn in a group with low nibble 0 gives null, leaving the decision to the
            // backward search, when level id does not restart or restarts at a positive level no
            // higher than rn's level.
            if(myParagraph.getLowNibble() == 0 && (restart < 0 || restart > 0 && ix > restart - 1)) {
                return null;/*new List*/
            }

            // Otherwise a copy of rn's counters at its own level is returned.
            if(ix >= 0) {
                int[] values = sheetContext.getLevelPositions(rn, ix);
                return values == null ? null : values.clone();
            }
        }
        return null;
    }

    /**
     * Writes the paragraph attribute value held in byNumbers over each selected range, recording
     * the action first when macro recording is on.
     */
    public static void applyListStyleToSelection(TextEditor iEditor) {
        DocumentModel iCache = iEditor.getDocument();
        AttrStyleManager ix = (AttrStyleManager) iCache.getEditor();
        long[] zzz = iEditor.getSelectionData();
        TextRun r = iCache.getParagraphElement(zzz[2]);
        if(r == null) {
            return;
        }
        long end = r.getStart(iCache);
        int b = ix.getListId(r);
        if(iEditor.getMainControl().isRecording()) {
            ActionLogger.recordApplyListStyle(iEditor);
        }

        /*check if para around the selection linked to list style */
        if(!EditorHelper.isValidGroup(iCache, b)) {
            long offset = iCache.getAreaStart(end);

            CellCursor tc = (end - 1) < offset ? null : iCache.createCursor(end - 1);
            CellCursor cursor = tc;
            while(tc != null) {
                TextRun rn = tc.getRun();
                if(rn == null) {
                    break;
                }
                long pos = tc.getStart();
                if(pos - 1 < offset) {
                    break;
                }
                if(EditorHelper.isValidGroup(iCache, ix.getListId(rn))) {
                    break;
                }
                tc = tc.previous();
                cursor = tc != null ? tc : cursor;
            }
            CellCursor.release(cursor);
        }

        int byNumbers = 66;
        // Ranges are read from the selection data as count at [0] and bounds at [2i] and [2i+1];
        // each write covers at least one position.
        for(int i = 1; i <= (int) zzz[0]; i++) {
            long startAt = zzz[2 * i];
            long length = Math.max(1L, zzz[2 * i + 1] - startAt);
            iCache.setParagraphAttributes(startAt, length, byNumbers);
        }

    }

    /**
     * Applies list type numberID to the current selection, with the toggle-off check active
     * because dialog is false.
     */
    public static void applyListType(TextEditor iEditor, int numberID) {
        applyListTypeInternal(iEditor, numberID, false, iEditor.getSelectionData());
    }

    /**
     * Toggles or applies list type numberID on the selection sel, or on the selected text shapes.
     * Per the branch comments, 1 is numbered and 2 bulleted; any other value takes the outline
     * levels. Outside dialog use, applying the type the selection already has removes the list
     * instead. A single chart-type shape narrows sel to that shape's one position.
     */
    public static void applyListTypeInternal(TextEditor iEditor, int numberID, boolean dialog, long[] sel) {
        IShapeMediator mediator = iEditor.getShapeMediator();
        ISolidObject[] shapes = ShapeObjectUtils.getSelectedChildren(mediator == null ? null
                : mediator.getSelectedObjects(2));
        DocumentModel iCache = iEditor.getDocument();
        boolean b = SelectionUtil.hasTextShapes(shapes);
        if(sel == null) {
            sel = iEditor.getSelectionData();
        }
        if(shapes != null && shapes.length == 1 && shapes[0].isChartType()) {
            long myObject = ShapeLayoutUtil.getPositionOf(iCache, shapes[0]);
            sel[2] = myObject;
            sel[3] = myObject + 1;
        }
        CellFormatter pf = (CellFormatter) iCache.getHandler(6);
        BorderData pr = null;
        // A single selected shape of layout type 6 goes through the text path rather than the
        // shape path.
        if(b && shapes.length == 1 && shapes[0].getLayoutType() == 6) {
            b = false;
        }

        if(b) {
            if(!dialog && ListNumbering.getShapeListType(iEditor, shapes, false) == numberID) {
                if(iEditor.getMainControl().isRecording()) {
                    ActionLogger.recordRemoveList(iEditor);
                }
                ListNumbering.removeShapeList(iEditor, shapes);
                return;
            }
        } else {
            pr = BorderDialogHelper.getListInfoForType(iEditor, sel, pf.listMode, numberID);
            if(!dialog) {
                // pos[1] is compared with numberID as the selection's current type. It is 0 when
                // the document has no lists, -1 for no list, the type of an explicit list's
                // existing level, and 0 otherwise. A match clears the list.
                int[] pos = null;
                if(!DocumentHelper2.hasLists(iCache)) {
                    pos = new int[2];
                } else if(pr.isNone()) {
                    pos = new int[]{-1, -1};
                } else if(pr.hasListId()) {
                    int id = pr.getListId();
                    byte id2 = pr.getLevel();
                    if(DocListUtil.hasLevel(iCache, id, id2)) {
                        pos = ListNumbering.getListType(iCache, id, id2);
                    }
                }
                if((pos != null ? pos : new int[2])[1] == numberID) {
                    if(iEditor.getMainControl().isRecording()) {
                        ActionLogger.recordRemoveList(iEditor);
                    }
                    pf.clearList(sel, true);
                    return;
                }
            }
        }
        AttrStyleManager ix = (AttrStyleManager) iCache.getEditor();
        Paragraph myParagraph = null;
        Paragraph[] styles = null;
        int listId = -1;
        byte numberLevel = -1;
        boolean isListContinue = false;
        if(!b) {
            listId = pr.getListType();
            numberLevel = pr.getLevel();
            int listNumberModel = pr.getListId();
            // The selection continues its existing list when it has a list id and the type
            // matches. For a caret with no extent it also continues when the current type is 1 or
            // 3, or above numberID, and the continue mode or a matching type allows it.
            if(listNumberModel > -1
                    && (listId == numberID
                    || sel[2] == sel[3]
                    && (listId == 1 || listId == 3 || numberID < listId)
                    && (ListNumbering.getContinueMode(iEditor) != 0 || numberID == listId))) {
                isListContinue = true;
                pr.setListId(listNumberModel);
            }
        }
        int mode;
        // mode is 2 or 0 and is passed unchanged to the recorder and the apply helpers. newList
        // marks a change from a bulleted level above 0 outside outline mode.
        if(numberID == 0x01) { //number
            boolean newList = listId == 0x02 && numberLevel > 0 && !pr.isOutline();
            mode = !isListContinue && !newList && listId >= 0x01 && (sel[2] != sel[3] || listId <= 1) ? 2 : 0;
            myParagraph = pf.getNumberLevel();
        } else if(numberID == 0x02) { //bulleted
            myParagraph = pf.getBulletLevel();
            mode = listId == 0x01 && (!isListContinue || listId != 0x01) ? 2 : 0;
        } else {
            styles = pf.getOutlineLevels();
            mode = listId == 0x01 ? 2 : 0;
        }
        if(iEditor.getMainControl().isRecording()) {
            if(numberID != 3) {
                ActionLogger.recordApplyLevel(iEditor, myParagraph, isListContinue, mode, (byte) numberID, 1);
            } else {
                ActionLogger.recordApplyLevels(iEditor, styles, isListContinue, mode, (byte) numberID, 1);
            }
        }
        // Shapes get fresh levels (the outline set for type 3) and a stub flagged single-level
        // unless there are exactly nine levels. The stub's low nibble is 0 for outline and 4
        // otherwise.
        if(b) {
            Paragraph[] levels = numberID == 3 ? styles
                    : LevelFactory.createLevels(ix, numberID, myParagraph, myParagraph.getIndentLeft(), pf.listMode);
            ParagraphStub fb = new ParagraphStub();
            fb.setFlagBit6(levels.length != 9);
            fb.setLowNibble(numberID == 3 ? (byte) 0 : (byte) 4);
            ListNumbering.applyShapeList(iEditor, shapes, fb, levels, isListContinue, mode);
            return;
        }

        if(numberID == 0x03) {
            applyListToSelectionColors(iEditor, sel, styles, isListContinue, mode, pf, pr, 1, false);
        } else {
            applyListToSelectionParagraphs(iEditor, sel, myParagraph, isListContinue, mode, pf, pr, 1, false);
        }
    }

    /**
     * Starts a new list at the current paragraph from that paragraph's group, for current list
     * types 2 and 3 only. The group stub is cloned without parent or link. For type 3, a single
     * range whose levels are all empty reuses those levels and links the new group to the current
     * one; otherwise cloned levels form a separate group. For type 2, levels are built from the
     * paragraph's current level, moved to level 0 without restart.
     */
    public static void createList(TextEditor iEditor) {
        int p = ListNumbering.getCurrentListType(iEditor);
        if(p != 0x02 && p != 0x03) {
            return;
        }
        DocumentModel iCache = iEditor.getDocument();
        long[] zzz = iEditor.getSelectionData();
        TextRun r = iCache.getParagraphElement(zzz[2]);
        if(r == null) {
            return;
        }
        AttrStyleManager ix = (AttrStyleManager) iCache.getEditor();
        int idx = ix.getListId(r);
        byte id = idx < 0 ? (byte) -1 : ix.getListLevel(r);
        int mbz = 0;
        DoorData doors = iCache.getDocument();
        BorderData pr = BorderDialogHelper.collectListInfo(iEditor, zzz, false, 2, -1);
        ParagraphStub mInit = (ParagraphStub) ((ParagraphStub) CellLookup.getValueAt(doors, 52, idx)).clone();
        mInit.setParentId(-1);
        mInit.setLinked(false);
        int c = mInit.isFlagBit6() ? 1 : 9;
        boolean fillOnly = false;
        Paragraph[] styles;
        if(p == 0x03) {
            id = -1;
            mbz = -1;
            Paragraph[] old = new Paragraph[c];
            for(int i = 0; i < c; i++) {
                old[i] = (Paragraph) CellLookup.getValueAt(doors, 0x35 + i, idx);
            }
            fillOnly = !pr.isMultiRange() && ListNumbering.areAllEmpty(old);
            if(fillOnly) {
                styles = old;
            } else {
                styles = new Paragraph[c];
                for(int i = 0; i < c; i++) {
                    styles[i] = (Paragraph) old[i].clone();
                }
            }
        } else {
            int fontSize = DlgUtility.toUnits(pr.getIndent());
            Paragraph myParagraph = (Paragraph) CellLookup.getValueAt(doors, 0x35 + id, idx);
            styles = LevelFactory.createLevels(ix, p, (Paragraph) myParagraph.clone(), fontSize, false);
            ListNumbering.moveLevel(styles[mbz], id, (byte) mbz);
            styles[mbz].setRestart(false);
            styles[mbz].setRestartLevel((byte) 0);
        }
        // A linked new group has the old group as its parent; an unlinked one has its use count
        // cleared.
        if(fillOnly) {
            mInit.setParentId(idx);
            mInit.setLinked(true);
        } else {
            mInit.setUseCount(0);
        }
        ListStyleHandler cp = (ListStyleHandler) iCache.getHandler(6);
        int pid = cp.registerGroup(mInit, styles, true);
        // A linked group changes only this paragraph. Its id and level are written, or, when the
        // level's style differs, that style with Integer.MIN_VALUE and level -1, all while busy is
        // set. Both groups are then renumbered from the paragraph's start.
        if(mInit.isLinked()) {
            long start = r.getStart(iCache);
            ArrayList<Object> no = new ArrayList<>();
            EditorHelper.addUnique(no, idx);
            EditorHelper.addUnique(no, pid);
            boolean needCheck = true;
            long[] pos = new long[]{start};
            ListNumbering.queueListUpdate(iCache, cp, pos, no, true, needCheck);
            try {
                cp.busy = true;
                int aG = ix.getStyleIndex(r);
                byte ie = ix.getListLevel(r);
                long length = Math.max(1L, r.getLength(iCache) - 1L);
                AttributeSet2 ix2 = new AttributeSet2();
                ix.setListRemoved(ix2, false);
                int s = styles[ie].getSequence();
                if(s > -1) {
                    if(aG != s) {
                        iCache.setParagraphAttributes(start, length, s);
                        ix.setListId(ix2, Integer.MIN_VALUE);
                        ix.setListLevel(ix2, (byte) -1);
                    } else {
                        ix.setListId(ix2, pid);
                        ix.setListLevel(ix2, ie);
                    }
                } else {
                    ix.setListId(ix2, pid);
                    ix.setListLevel(ix2, ie);
                    cp.resetIndents(r, ix2, styles[ie].getTabOffsetValue());
                }
                iCache.setParagraphAttributes(start, length, ix2);
            } finally {
                cp.busy = false;
            }

            cp.renumber(no, false, pos, needCheck);
            ListNumbering.queueListUpdate(iCache, cp, pos, no, false, needCheck);
            return;
        }

        // The user data key CreateList noSelect is set only while setParagraphList runs.
        // setParagraphList receives id as the level filter and mbz as the level written, both -1
        // for type 3.
        iCache.putUserData("CreateList noSelect", true);
        cp.setParagraphList(idx, pid, zzz[2], id, (byte) mbz, true);
        iCache.putUserData("CreateList noSelect", null);

    }

    /**
     * Moves the current paragraph's list onto the list of an earlier paragraph in the same story.
     * The nearest previous paragraph of the same list wins; otherwise the nearest previous
     * paragraph of any valid group is used. When kids[0] for the chosen list equals the current
     * type p, setParagraphList moves the paragraphs there; otherwise they stay on their own list.
     */
    public static void changeListLevel(TextEditor iEditor) {
        int p = ListNumbering.getCurrentListType(iEditor);
        if(p != 0x02 && p != 0x03) {
            return;
        }
        DocumentModel iCache = iEditor.getDocument();
        long[] zzz = iEditor.getSelectionData();
        TextRun r = iCache.getParagraphElement(zzz[2]);
        if(r == null) {
            return;
        }
        AttrStyleManager ix = (AttrStyleManager) iCache.getEditor();
        int listID = ix.getListId(r);
        byte mbz = listID < 0 ? (byte) -1 : ix.getListLevel(r);
        byte id = 0;

        /*search the previous paragraph of the same or another valid list*/
        int lastID = -1;
        long start = iCache.getAreaStart(zzz[2]);
        long end = r.getStart(iCache) - 1;
        CellCursor tc = end < start ? null : iCache.createCursor(end);
        CellCursor cursor = tc;
        while(tc != null) {
            TextRun rn = tc.getRun();
            if(rn == null || tc.getStart() < start) {
                break;
            }
            tc = tc.previous();
            cursor = tc != null ? tc : cursor;

            int curListID = ix.getListId(rn);
            if(curListID == listID) {
                lastID = listID;
                id = mbz;
                break;
            }

            if(lastID < 0 && EditorHelper.isValidGroup(iCache, curListID)) {
                lastID = curListID;
                id = ix.getListLevel(rn);
            }
        }
        CellCursor.release(cursor);

        int target = lastID >= 0 ? lastID : listID;
        final int[] kids = ListNumbering.getListType(iCache, target, mbz);
        ListStyleHandler cp = (ListStyleHandler) iCache.getHandler(6);
        cp.setParagraphList(listID, p == kids[0] ? target : listID, zzz[2], mbz, id, false);
    }

    /**
     * Moves the paragraphs of listID from startAt onto group newList through applyStyleRun, with
     * paraIndex as the level filter and numberID as the level written. Unless needReset is set,
     * the move happens only when the levels agree. For a group with low nibble 0 all levels must
     * agree; otherwise level paraIndex of the old group is compared with level numberID of the new
     * one. Renumbering runs only when the ids differ, while queueListUpdate is called in pairs
     * either way.
     */
    protected void setParagraphList(int listID, int newList, long startAt, byte paraIndex, byte numberID, boolean needReset) {
        if(document.getParagraphElement(startAt) == null) {
            return;
        }
        ArrayList<Object> no = new ArrayList<>();
        EditorHelper.addUnique(no, listID);
        EditorHelper.addUnique(no, newList);
        boolean needCheck = true;
        long[] idx = new long[]{startAt};

        ListNumbering.queueListUpdate(document, this, idx, no, true, needCheck);
        refresh();
        byte oldID = -1;
        try {
            busy = true;
            ParagraphStub mInit = (ParagraphStub) CellLookup.getValueAt(document.getDocument(), 52, newList);
            Paragraph[] styles = null;
            if(mInit != null) {
                oldID = mInit.getLowNibble();
                int lvl = mInit.isFlagBit6() ? 1 : 9;
                styles = new Paragraph[lvl];
                for(int i = 0; i < lvl; i++) {
                    // Key 53 + i is the same key as 0x35 + i used elsewhere for level i.
                    styles[i] = (Paragraph) CellLookup.getValueAt(document.getDocument(), 53 + i, newList);
                }
            }

            boolean apply = styles != null;
            if(apply && !needReset) {
                if(oldID == 0) {
                    int len = styles.length;
                    for(int i = 0; i < len; i++) {
                        Paragraph bs = (Paragraph) CellLookup.getValueAt(document.getDocument(), 0x35 + i, listID);
                        if(!bs.equalsWith(styles[i], true)) {
                            apply = false;
                            break;
                        }
                    }
                } else {
                    Paragraph bs = (Paragraph) CellLookup.getValueAt(document.getDocument(), 0x35 + paraIndex, listID);
                    if(!bs.equalsWith(styles[numberID], false)) {
                        apply = false;
                    }
                }
            }

            if(apply) {
                applyStyleRun(startAt, listID, paraIndex, mInit, styles, newList, listMode, numberID, true);
            }
        } finally {
            busy = false;
        }

        if(listID != newList) {
            renumber(no, false, idx, needCheck);
        }

        ListNumbering.queueListUpdate(document, this, idx, no, false, needCheck);
    }

    /**
     * Lets applyListToRun decide, for each list paragraph in [start, end), whether it continues an
     * earlier list of the same kind and text. The work runs between beginBatch and endBatch, with
     * endBatch in a finally block.
     */
    public static void resetParagraphs(DocumentModel iCache, long start, long end) {
        CellFormatter pf = (CellFormatter) iCache.getHandler(6);
        pf.beginBatch();
        AttrStyleManager ix = (AttrStyleManager) iCache.getEditor();

        try {
            CellCursor tc = start < 0 ? null : iCache.createCursor(start);
            CellCursor cursor = tc;
            while(tc != null) {
                TextRun curRun = tc.getRun();

                if(curRun == null || curRun.getStart(iCache) >= end) {
                    break;
                }
                tc = tc.next();
                cursor = tc != null ? tc : cursor;

                int listID = ix.getListId(curRun);
                if(listID < 0) {
                    continue;
                }

                byte paraIndex = ix.getListLevel(curRun);
                applyListToRun(iCache, listID, (Paragraph) CellLookup.getValueAt(iCache.getDocument(), 0x35 + paraIndex, listID), curRun, start);
            }
            CellCursor.release(cursor);
        } finally {
            pf.endBatch();
        }
    }

    /**
     * Looks back from run, never before startAt, for the nearest paragraph with the same list
     * format value; a lower value stops the search. If that paragraph's level has the same kind
     * and text as q, run takes its list id and its counters with the first one incremented. The
     * group run belonged to is then invalidated. Kinds -1 and 23 are never joined.
     */
    private static void applyListToRun(DocumentModel iCache, int listID, Paragraph q, TextRun run, long startAt) {
        byte listStyle = q.getKind();
        if(listStyle == -1 || listStyle == 23) {
            return;
        }

        long pos = run.getStart(iCache);
        CellCursor tc = pos < 0 ? null : iCache.createCursor(pos);
        CellCursor cursor = tc;
        tc = tc.previous();
        cursor = tc != null ? tc : cursor;
        if(tc == null || tc.getRun() == null) {
            CellCursor.release(cursor);
            return;
        }

        // Nothing is done when the paragraph just before run already starts before startAt.
        if(tc.getRun().getStart(iCache) < startAt) {
            CellCursor.release(cursor);
            return;
        }
        AttrStyleManager ix = (AttrStyleManager) iCache.getEditor();
        int delta = ix.getListFormat(run);
        byte[] text = q.getText();
        while(tc != null) {
            TextRun l = tc.getRun();
            if(l == null || l.getStart(iCache) < startAt) {
                CellCursor.release(cursor);
                return;
            }
            tc = tc.previous();
            cursor = tc != null ? tc : cursor;
            int num = ix.getListFormat(l);
            if(num < delta) {
                break;
            }
            if(num != delta) {
                continue;
            }

            // the nearest previous paragraph on the same level decides the continuation
            int listID0 = ix.getListId(l);
            if((ParagraphStub) CellLookup.getValueAt(iCache.getDocument(), 0x34, listID0) != null) {
                byte paraIndex = ix.getListLevel(l);
                final Paragraph q0 = (Paragraph) CellLookup.getValueAt(iCache.getDocument(), 0x35 + paraIndex, listID0);
                if(q0 != null) {
                    byte listStyle0 = q0.getKind();
                    byte[] text0 = q0.getText();
                    if(listStyle == listStyle0 && Arrays.equals(text, text0)) {
                        AttributeSet2 ix2 = new AttributeSet2();
                        int[] old = ix.getLevelPositions(l, paraIndex);
                        old = old == null ? new int[9] : old.clone();
                        // Example: a previous paragraph with counters [2, 0, ...] gives run [3, 0,
                        // ...].
                        old[0]++;
                        ix.setListId(ix2, listID0);
                        iCache.setParagraphAttributes(run.getStart(iCache), 1L, ix2);
                        ListNumbering.setLevelPositions(run, old, paraIndex);
                        DocListUtil.invalidate(iCache, listID);
                    }
                }
            }
            break;
        }
        CellCursor.release(cursor);
    }
}
