package app.sheet.edit5;

import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import app.view.layout.event.SlideEvent;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.dalsavia.AppState;
import app.doors.model.AppOptions;
import app.doors.model.ClipUtils;
import app.border2.TableHelper;
import app.sheet.clip.PasteHelper;
import app.imagecache.SlideUtils;
import app.sheet.model.slide.SheetGroup;
import app.sheet.model.slide.ShapeNode;
import app.slide.layout.PresentationSlide;
import app.command2.CellAttributeCommand;
import app.command2.CellFormulaAction;
import app.command2.ClipInsertAction;
import app.command2.ControllerLockCommand;
import app.sheet.undo.GroupCommand;
import app.sheet.undo.MarkCommand;
import app.sheet.undo.MoveSlidesEdit;
import app.command2.ObjectSelectAction;
import app.command2.RecalcCommand;
import app.command2.RowLockCommand;
import app.slide.view.EditMediator;
import app.attrs.AttributeSet2;
import app.attrs.BitMaskUtil;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.ChangeEvent2;
import app.attrs.FtRangeAttr;
import app.text.doc.GroupLookup;
import app.attrs.RowSpanElement;
import app.text.doc.layout.LayoutUpdater;
import app.text.frame.TextFrame;
import sheet.edit.ActionList;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.editor.input.ObjectEditRules;
import app.editor.input.TextContent;
import app.doc.layout.DocumentHelper2;
import app.link.CommentManager;
import app.link.PasteLinkUtil;
import app.style2.CellLookup;
import app.style2.ObjectNode;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.style2.ViewRefresher;
import app.style2.WpDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class SheetEditor {

    // Slides kept aside while a promote inserts new slides; indexed by slide position.
    private static PresentationSlide[] savedGroups;

    private SheetEditor() {
    }

    /**
     * Changes the level of each paragraph from the one at start through the one that reaches end
     * by step, lowering it when isShrink is set and raising it otherwise, without adding or
     * removing slides. A first pass only checks limits and returns before any change if one
     * paragraph would leave the allowed range. A second pass rewrites style index, element
     * offsets, border level and indent, and then a single change event covers every rewritten
     * paragraph.
     */
    public static void resizeCells(DocumentModel sheetDoc, long start, long end,
                                   int step, boolean isShrink) {
        // presDoc may be null; the selection check is then skipped and the field branch below
        // stays off, because isFooter remains false.
        app.imagecache.DocumentModel presDoc = ShapeUtil.getDocumentOf(sheetDoc);
        boolean isFooter = false;
        int type = 0;
        ShapeNode sheet = null;
        if (presDoc != null && presDoc.getMediator() != null) {
            ISolidObject[] objs = presDoc.getMediator().getSelectedObjects();
            // Only the first selected object counts: its placeholder type decides whether styles
            // come from the field formatter, and its parent node becomes the group handed to that
            // formatter.
            if (objs != null && objs[0] != null) {
                if (objs[0].isJalsaLio()) {
                    // A JalsaLio selection is left untouched.
                    return;
                }
                type = objs[0].getPlaceHolderType();
                isFooter = ShapeUtil.isNonNumberField(type);
                sheet = (ShapeNode) objs[0].getParent();
            }
        }
        CellFormat cellFormat = sheetDoc.getEditor();
        long sPos = 0L;
        long ePos = 0L;
        // Paragraphs are walked with a cursor from the one at start; lastCursor remembers the last
        // non-null cursor so that release is called on a live cursor even after next returns null
        // at the end of the document.
        CellCursor cursor = sheetDoc.createCursor(start);
        CellCursor lastCursor = cursor;
        while (cursor != null) {
            TextRun run = cursor.getRun();
            cursor = cursor.next();
            lastCursor = cursor != null ? cursor : lastCursor;
            int level = cellFormat.getBorderStyleRef(run.getCellRef());
            // With Java precedence this reads (level >= 8 and growing) or (level == 1 and
            // shrinking). One such paragraph aborts the whole call before anything changes, so
            // either all paragraphs move or none do.
            if (level >= 8 && !isShrink || level == 1 && isShrink) {
                CellCursor.release(lastCursor);
                return;
            }
            // The range ends at the first paragraph whose end reaches end, so a range that stops
            // inside a paragraph still includes that whole paragraph.
            if (run.getEnd(sheetDoc) >= end) {
                break;
            }
        }
        CellCursor.release(lastCursor);
        // Second pass over the same paragraphs with a fresh cursor, now applying the change; the
        // same end test stops it at the same paragraph.
        cursor = sheetDoc.createCursor(start);
        lastCursor = cursor;
        while (cursor != null) {
            TextRun run = cursor.getRun();
            cursor = cursor.next();
            lastCursor = cursor != null ? cursor : lastCursor;
            CellRef ref = run.getCellRef();
            int level = cellFormat.getBorderStyleRef(run.getCellRef());
            int styleIndex = cellFormat.getStyleIndex(ref);
            long pos = run.getStart(sheetDoc);
            int newLevel;
            // A paragraph at level 0 goes straight to step, capped at 8: step 3 gives 3, step 12
            // gives 8.
            if (level == 0) {
                newLevel = step > 8 ? 8 : step;
            } else {
                // Shrinking subtracts step but never goes below 1; growing adds step but never
                // above 9. Example: level 7 grown by 3 gives 10, which is not below 9, so 9; level
                // 2 shrunk by 3 gives -1, which is not above 0, so 1.
                newLevel = isShrink ? level - step > 0 ? level - step : 1 : level + step < 9 ? level + step : 9;
            }
            // The style index moves by the same amount as the level: style 12 at level 2 raised to
            // level 4 becomes style 14.
            int newStyle = styleIndex + (newLevel - level);
            // For placeholders whose type passes isNonNumberField the style comes from the field
            // formatter instead. It receives the sheet node itself unless that node is merged or
            // the root, in which case its parent.
            if (isFooter) {
                SheetGroup group = !sheet.isMerged() && !sheet.isRoot() ? (SheetGroup) sheet
                        : (SheetGroup) sheet.getParent();
                newStyle = presDoc.getFieldFormatter().formatField("FIELD:", group, type, -1, newLevel);
            }
            // A zero or negative style index is replaced by 1.
            int styleId = newStyle <= 0 ? 1 : newStyle;
            AttributeSet2 attrs = new AttributeSet2();
            cellFormat.setStyleIndex(attrs, styleId);
            DoorData bind = sheetDoc.getDocument();
            // Both style entries are read with getEntry(50, index); dx and dy are the differences
            // between the new and the old style in the attribute values keyed -304 and -302.
            short[] oldStyle = (short[]) bind.getEntry(50, styleIndex);
            short[] newStyleAttrs = (short[]) bind.getEntry(50, styleId);
            int dx = DoorsUtil.getValue(newStyleAttrs, -304) - DoorsUtil.getValue(oldStyle, -304);
            int dy = DoorsUtil.getValue(newStyleAttrs, -302) - DoorsUtil.getValue(oldStyle, -302);
            // shift the offsets of every element in the paragraph by the style difference
            for (long p = pos; p < run.getEnd(sheetDoc); p = sheetDoc.nextPosition(p)) {
                short[] rowAttrs = sheetDoc.getElementAt(p).getStyleAttrs(sheetDoc);
                int hor = DoorsUtil.getValue(rowAttrs, -304);
                int ver = DoorsUtil.getValue(rowAttrs, -302);
                // Each element's own -304 and -302 values are shifted by dx and dy, so every
                // element keeps its offset relative to the paragraph style. Elements whose -304
                // value fails DoorsUtil.isValid keep their attributes unchanged.
                if (DoorsUtil.isValid(hor)) {
                    short[] updated = DoorsUtil.setValue(
                            DoorsUtil.setValue(rowAttrs, -304, hor + dx, true), -302, ver + dy, true);
                    // The applied length is the next position minus the start of the element at p,
                    // so the attributes cover exactly that one element.
                    sheetDoc.applyAttributes(p, sheetDoc.nextPosition(p) - sheetDoc.startOf(p),
                            new AttributeSet2(updated));
                }
            }
            // Only in view mode 5 is the new level also stored as border style reference in the
            // attribute set.
            if (presDoc.getViewMode() == 5) {
                cellFormat.setBorderStyleRef(attrs, newLevel);
            }
            // When the paragraph carries attribute -327, the left indent becomes the current
            // measure plus the new style's -327 value halved and divided by 100, minus the same
            // figure for the neighbouring style (styleId + 1 when shrinking, styleId - 1 when
            // growing). Example: values 200 and 100 add 1.0 - 0.5 = 0.5 to the measure.
            if (SprmUtil.hasSprm(ref, -327, sheetDoc)) {
                short[] styleData = cellFormat.getData(styleId);
                cellFormat.setLeftIndent(attrs,
                        cellFormat.getMeasure(ref) + (cellFormat.getAttrValue(styleData, -327) >> 1) / 100.0F
                        - (cellFormat.getAttrValue(cellFormat.getData(styleId + (isShrink ? 1 : -1)), -327) >> 1) / 100.0F);
            }
            // The paragraph attributes go onto the single position at the paragraph start.
            sheetDoc.applyAttributes(pos, 1L, attrs);
            // sPos keeps the start of the first changed paragraph, with 0 standing for unset, and
            // ePos the end of the latest one; together they bound the change event fired below.
            sPos = sPos == 0L ? pos : sPos;
            ePos = run.getEnd(sheetDoc);
            if (run.getEnd(sheetDoc) >= end) {
                break;
            }
        }
        CellCursor.release(lastCursor);
        // ePos stays 0 when the loop changed nothing, and then no event is fired; otherwise one
        // change event with flag 2 set covers sPos to ePos.
        if (ePos > 0L) {
            ChangeEvent2 change = ((WpDocument) sheetDoc).createNode(sheetDoc, sPos, ePos - sPos, 16, 131072);
            change.setFlag(2, true);
            ((WpDocument) sheetDoc).fireChangedUpdate(change);
        }
    }

    /**
     * Promotes (isShrink) or demotes the rows between start and end by step, adding a slide for
     * each row that reaches level 0 and removing the slide of each level-0 row that gains a level.
     * Limits are checked first and a prompt may cancel; then row marks are stamped from the
     * current groups, new levels and styles applied, the slide array and comments adjusted, groups
     * rebuilt and events fired. Rows of a group reaching past lastRow are visited too, to carry
     * its mark, but only rows up to lastRow change style.
     */
    public static void moveRows(DocumentModel sheetDoc, long start, long end,
                                int step, boolean isShrink) {
        app.imagecache.DocumentModel presDoc = ShapeUtil.getDocumentOf(sheetDoc);
        // Shrinking does nothing unless option 447 is enabled in the settings.
        if (isShrink && !presDoc.getSystemContext().getOptions().getSettings().isOptionEnabled(447)) {
            return;
        }
        CellFormat cellFormat = sheetDoc.getEditor();
        long sPos = 0L;
        long ePos = 0L;
        // end is exclusive, so the last row is the one holding end - 1; a collapsed range with end
        // equal to start covers just the row at start.
        int firstRow = TextEditUtil.getLineIndex(sheetDoc, start);
        int lastRow = end == start ? firstRow : TextEditUtil.getLineIndex(sheetDoc, end > 0L ? end - 1L : 0L);
        boolean hasOverlay = false;
        boolean sign = false;
        // Validation pass: any row at a limit, or a shrink that would take a row to level 0 or
        // below where crossesBoundary holds, returns before anything changes.
        for (int i = firstRow; i <= lastRow; i++) {
            TextRun run = sheetDoc.getCell(start, i, 0);
            int level = cellFormat.getBorderStyleRef(run.getCellRef());
            if (level >= 8 && !isShrink || level == 0 && isShrink) {
                return;
            }
            if (isShrink && level - step <= 0 && ObjectEditRules.crossesBoundary(sheetDoc, run)) {
                return;
            }
            // Growing a level-0 row folds its slide into the one before. The first such row whose
            // slide is empty raises both hasOverlay and sign; hasOverlay keeps later rows from
            // checking their slides again.
            if (!hasOverlay && level == 0 && !isShrink) {
                PresentationSlide slide = presDoc.getSlide(TextFormatUtils.findParentIndexDefault(sheetDoc, run.getStart(sheetDoc)));
                if (slide != null && slide.isEmptySlide()) {
                    hasOverlay = true;
                    sign = true;
                }
            }
        }
        // The user may cancel here; a prompt result of 2 returns before any change has been made.
        if (sign && MessageBox.prompt("q20373") == 2) {
            return;
        }
        // Slide objects whose text overlaps the range are updated and the editor pair unlinked
        // before text attributes change; linkEditorPair restores the pair near the end.
        updateObjectsInRange(sheetDoc, start, end - start);
        TextFormatUtils.unlinkEditorPair(presDoc);
        // mark lists the slide index of each row whose slide boundary changes: a level-0 row being
        // grown, whose slide goes away, or a row shrunk to exactly 0, where a new slide starts.
        // Its size is the number of slides inserted or removed.
        ArrayList<Integer> mark = new ArrayList<>();
        for (int i = firstRow; i <= lastRow; i++) {
            TextRun run = sheetDoc.getCell(start, i, 0);
            int level = cellFormat.getBorderStyleRef(run.getCellRef());
            if (!isShrink && level == 0 || isShrink && level - step == 0) {
                mark.add(Integer.valueOf(TextFormatUtils.findParentIndexDefault(sheetDoc, run.getStart(sheetDoc))));
            }
        }
        if (mark.size() > 0) {
            int index = mark.get(0);
            // While recording, the first marked slide and the slide before it, when there is one,
            // are opened with MarkCommand(true); the matching MarkCommand(false) is fired after
            // the slides change.
            if (sheetDoc.isRecording()) {
                if (index > 0) {
                    sheetDoc.fireCommand(new MarkCommand(presDoc, index - 1, true));
                }
                sheetDoc.fireCommand(new MarkCommand(presDoc, mark.get(0).intValue(), true));
            }
        }
        // Slide indexes of the first and last row. textEnd is adjusted per row below: minus one
        // for each level-0 row and plus one for each row whose new level is 0.
        int textStart = TextFormatUtils.findParentIndexDefault(sheetDoc,
                ((FtRangeAttr) sheetDoc.getCell(start, firstRow, 0)).getStart(sheetDoc));
        int textEnd = TextFormatUtils.findParentIndexDefault(sheetDoc,
                ((FtRangeAttr) sheetDoc.getCell(start, lastRow, 0)).getStart(sheetDoc));
        boolean isLast = false;
        int lastEditRow = lastRow;
        // Every row of the root store gets mark -1 before stamping; getLastRow is exclusive, hence
        // the - 1.
        int sFirstRow = sheetDoc.getRootStore(start).getFirstRow(start);
        int sLastRow = sheetDoc.getRootStore(start).getLastRow(start) - 1;
        for (int i = sFirstRow; i <= sLastRow; i++) {
            cellFormat.setBorderStyle((FtRangeAttr) sheetDoc.getCell(start, i, 0), -1);
        }
        // Each row of the groups from firstGroup to lastGroup is stamped with its group's alt ref.
        // lastEditRow grows to the last row of the last group, so the following loop also visits
        // rows after lastRow that share that group.
        int firstGroup = AttrApplier.getPreviousIndex(presDoc, textStart);
        int lastGroup = AttrApplier.getLastIndexBefore(presDoc, textEnd);
        for (int i = firstGroup; i <= lastGroup; i++) {
            RowSpanElement group = (RowSpanElement) sheetDoc.getNodeAt(i);
            int altRef = group.getAltRef();
            int sRow = group.getStartRow(sheetDoc);
            int eRow = group.getEndRow(sheetDoc);
            if (i == lastGroup) {
                lastEditRow = eRow - 1;
            }
            for (int j = sRow; j < eRow; j++) {
                cellFormat.setBorderStyle((FtRangeAttr) sheetDoc.getCell(start, j, 0), altRef);
            }
        }
        // slideLevel is read at most once, from the slide of the first row, and only when that row
        // is a level-0 row being grown.
        int slideLevel = -1;
        int firstMark = -1;
        int nextMark = -1;
        for (int i = firstRow; i <= lastEditRow; i++) {
            FtRangeAttr run = (FtRangeAttr) sheetDoc.getCell(start, i, 0);
            CellRef ref = run.getCellRef();
            int level = cellFormat.getBorderStyleRef(ref);
            int styleIndex = cellFormat.getStyleIndex(ref);
            int runMark = cellFormat.getBorderStyle4(run);
            if (i == firstRow && !isShrink && level == 0) {
                int index = TextFormatUtils.findParentIndexDefault(sheetDoc, run.getStart(sheetDoc));
                if (slideLevel == -1 && index >= 0) {
                    slideLevel = SlideUtils.getSlideLevel(presDoc.getSlide(index));
                }
                // When the position just before the first row is superscript, the previous slide
                // is marked through markSlide and a change event covering its outline range is
                // fired.
                if (index > 0 && cellFormat.isSuperscript(sheetDoc.getLeafElement(run.getStart(sheetDoc) - 1L))) {
                    index--;
                    AttrApplier.markSlide(presDoc, index, 1);
                    long[] range = new long[2];
                    TextFormatUtils.getOutlineRange(sheetDoc, index, range);
                    ChangeEvent2 event = ((WpDocument) sheetDoc).createNode(sheetDoc, range[0],
                            range[1] - range[0], 32, 0);
                    ((WpDocument) sheetDoc).fireChangedUpdate(event);
                }
            }
            // Marks for the first row (firstMark) and the following rows (nextMark): a shrink to 0
            // gives 0 then 1, so the row becomes a title with body rows after it; a grown level-0
            // row gives both the slide level; otherwise both keep the row's current mark.
            if (i == firstRow) {
                if (isShrink && level - step == 0) {
                    firstMark = 0;
                    nextMark = 1;
                } else if (!isShrink && level == 0) {
                    firstMark = slideLevel;
                    nextMark = slideLevel;
                } else {
                    firstMark = runMark;
                    nextMark = runMark;
                }
            }
            long pos = run.getStart(sheetDoc);
            int newLevel;
            if (level == 0) {
                newLevel = step > 8 ? 8 : step;
                textEnd--;
            } else {
                // Unlike resizeCells, shrinking may reach 0 here: level 1 shrunk by 1 gives 0,
                // which starts a new slide, while level 1 shrunk by 2 gives -1, which is not above
                // -1, so 1. Growing is capped at 9.
                newLevel = isShrink ? level - step > -1 ? level - step : 1 : level + step < 9 ? level + step : 9;
            }
            int groupMark;
            // A later row inside the original range that reaches level 0 gets mark 0; all other
            // rows take firstMark for the first row and nextMark afterwards.
            if (newLevel == 0 && i != firstRow && i <= lastRow) {
                groupMark = 0;
            } else {
                groupMark = i == firstRow ? firstMark : nextMark;
            }
            // Marks are only written when at least one slide boundary changes; otherwise the rows
            // keep the alt refs stamped above.
            if (mark.size() > 0) {
                cellFormat.setBorderStyle(run, groupMark);
            }
            if (newLevel == 0) {
                textEnd++;
                isLast = true;
            }
            AttributeSet2 attrs = new AttributeSet2();
            // Only rows up to lastRow get a new style; rows visited past it only lose superscript.
            if (i <= lastRow) {
                int newStyle = styleIndex + (newLevel - level);
                // A row becoming a title takes item 0 of the first marked slide at its new level.
                // A level-0 row being demoted takes the item at the last line of the slide before
                // the first marked one, using 1 when getLastLine is 0. Otherwise, with marks
                // present, the item follows groupMark.
                if (newLevel == 0 && level != 0) {
                    newStyle = AttrApplier.getItemId(presDoc.getSlide(mark.get(0)), 0, newLevel);
                } else if (level == 0 && newLevel != 0) {
                    PresentationSlide slide = presDoc.getSlide(mark.get(0).intValue() - 1);
                    int lastLine = slide.getSlideType().getLastLine() - 1;
                    if (lastLine == -1) {
                        lastLine = 1;
                    }
                    newStyle = AttrApplier.getItemId(slide, lastLine, newLevel);
                } else if (mark.size() > 0) {
                    newStyle = AttrApplier.getItemId(presDoc.getSlide(mark.get(0)), groupMark, newLevel);
                }
                cellFormat.setStyleIndex(attrs, newStyle);
                if (presDoc.getViewMode() == 5) {
                    cellFormat.setBorderStyleRef(attrs, newLevel);
                }
                if (SprmUtil.hasSprm(ref, -327, sheetDoc)) {
                    short[] styleData = cellFormat.getData(styleIndex + newStyle);
                    cellFormat.setLeftIndent(attrs,
                            cellFormat.getMeasure(ref) + (cellFormat.getAttrValue(styleData, -327) >> 1) / 100.0F
                            - (cellFormat.getAttrValue(cellFormat.getData(styleIndex + newStyle + (isShrink ? 1 : -1)), -327) >> 1) / 100.0F);
                }
            }
            // Superscript is cleared on every visited row, including those past lastRow.
            if (cellFormat.isSuperscript(ref)) {
                cellFormat.setSuperscript(attrs, false);
            }
            sheetDoc.applyAttributes(pos, 1L, attrs);
            sPos = sPos == 0L ? pos : sPos;
            ePos = run.getEnd(sheetDoc);
        }
        int size = mark.size();
        if (isShrink) {
            if (size > 0) {
                // For a shrink, savedGroups becomes a copy of the slides with size empty slots
                // after the first marked slide, ready for the slides about to be inserted.
                // Example: 5 slides and marks [2] give at = 3, so slides 0 to 2 stay, slot 3 is
                // empty and slides 3 and 4 move to 4 and 5 in an array of 6.
                savedGroups = presDoc.getSlides();
                PresentationSlide[] newArray = new PresentationSlide[presDoc.getSlideCount() + size];
                int at = mark.get(0).intValue() + 1;
                System.arraycopy(savedGroups, 0, newArray, 0, at);
                System.arraycopy(savedGroups, at, newArray, at + size, savedGroups.length - at);
                savedGroups = newArray;
            }
            // isLast is set when some row reached level 0. Growing instead rebuilds groups from
            // the marks when the presentation has a content picture, or resets them otherwise.
            if (isLast) {
                mergeAdjacentGroups(presDoc);
            }
        } else if (ShapeUtil.hasContentPicture(presDoc)) {
            AttrApplier.rebuildFromMarks(sheetDoc, start, end, mark);
        } else {
            AttrApplier.resetGroups(sheetDoc);
        }
        // One GroupCommand with the current layer count is recorded whenever slides are added or
        // removed.
        if (size > 0 && sheetDoc.isRecording()) {
            sheetDoc.fireCommand(new GroupCommand(presDoc, presDoc.getLayerCount(), true));
        }
        int[] indexes = new int[size];
        // Before a grow removes slides, the slides and their indexes are captured in a
        // RowLockCommand with notification off. indexes is filled only here and later tells
        // removeIndexes and the slide event which slides go.
        if (sheetDoc.isRecording() && !isShrink && size > 0) {
            PresentationSlide[] slides = new PresentationSlide[size];
            for (int i = 0; i < size; i++) {
                indexes[i] = mark.get(i);
                slides[i] = presDoc.getSlide(indexes[i]);
            }
            RowLockCommand lock = new RowLockCommand(presDoc, slides, indexes);
            lock.setNotify(false);
            sheetDoc.fireCommand(lock);
        }
        if (size > 0) {
            // ignore holds the ids of objects whose comments are removed. On shrink these are the
            // title, main and body objects, or the JalsaLio objects of the first marked slide.
            Vector<Integer> ignore = new Vector<>();
            if (isShrink) {
                PresentationSlide slide = presDoc.getSlide(mark.get(0));
                ISolidObject title = slide.getTitleObject();
                if (title != null) {
                    ignore.add(Integer.valueOf(title.getObjectID()));
                }
                if (!ShapeUtil.isSystemType(slide.getLayoutType())) {
                    ISolidObject main = slide.findMainObject();
                    if (main != null) {
                        ignore.add(Integer.valueOf(main.getObjectID()));
                    }
                    ISolidObject body = slide.getBodyObject();
                    if (body != null && body != main) {
                        ignore.add(Integer.valueOf(body.getObjectID()));
                    }
                } else {
                    ISolidObject[] smartArts = slide.getJalsaLioObjects();
                    if (smartArts != null && smartArts.length > 0) {
                        for (int j = 0; j < smartArts.length; j++) {
                            ISolidObject jalsaLio = smartArts[j];
                            if (jalsaLio != null) {
                                ignore.add(Integer.valueOf(jalsaLio.getObjectID()));
                            }
                        }
                    }
                }
            }
            // Grow only: for each slide being removed, its title and body placeholders are added
            // to ignore and blanked in a copy of the children array; clone leaves the slide's own
            // array untouched. The remaining objects go to buildAction, and a non-empty action
            // list is fired as one command.
            for (int i = 0; !isShrink && i < size; i++) {
                PresentationSlide slide = presDoc.getSlide(mark.get(i));
                ISolidObject[] objects = slide.getChildren();
                if (objects != null) {
                    objects = (ISolidObject[]) slide.getChildren().clone();
                    for (int j = 0; j < objects.length; j++) {
                        ISolidObject obj = objects[j];
                        if (ShapeUtil.isTitleType(obj.getPlaceHolderType()) || ShapeUtil.isBodyPlaceholder(obj)) {
                            ignore.add(Integer.valueOf(obj.getObjectID()));
                            objects[j] = null;
                        }
                    }
                }
                ActionList actions = ClipUtils.buildAction(presDoc.getSlideModel(), slide.getLayoutName(), objects);
                if (actions != null && !actions.isEmpty()) {
                    sheetDoc.fireCommand(actions);
                }
                // For a slide not linked to its master, the range of its first element is marked
                // in the workbook's comment manager, taken as handler 1 of the workbook document.
                if (!slide.isLinkedToMaster()) {
                    DocumentModel workbookDoc = presDoc.getSystemContext().getWorkbook().getDocument();
                    CommentManager manager = (CommentManager) workbookDoc.getHandler(1);
                    RowSpanElement group = slide.getFirstElement();
                    manager.markRange(group.getStart(workbookDoc), group.getSpan(workbookDoc));
                }
            }
            // All collected ids are removed from the sheet document's comment manager in one call.
            if (ignore.size() > 0) {
                ((CommentManager) sheetDoc.getHandler(1)).removeComments(ignore);
            }
        }
        if (size > 0) {
            int first = mark.get(0);
            // A shrink inserts size cells after the first marked slide; a grow removes the slides
            // listed in indexes.
            if (isShrink) {
                AttrApplier.insertCellsAt(presDoc, first + 1, size, false);
            } else {
                presDoc.removeIndexes(indexes);
            }
            // Closes the MarkCommand opened before the edit: the slide before the first mark when
            // growing, the first marked slide when shrinking. A grow whose first mark is slide 0
            // has no slide before it and skips this.
            if (first > 0 || isShrink) {
                int index = isShrink ? first : first - 1;
                AttrApplier.applyEdit(index, presDoc);
                if (sheetDoc.isRecording()) {
                    sheetDoc.fireCommand(new MarkCommand(presDoc, index, false));
                }
            }
            if (isShrink) {
                // A shrink re-applies the slides from textStart - 1 to textEnd, clamped to 0 and
                // the last slide index, and widens ePos to the end of each slide's outline range
                // so the change event below covers them. Example: textStart 0 and textEnd 7 with 6
                // slides give slides 0 to 5.
                int from = textStart - 1;
                int to = textEnd;
                if (from < 0) {
                    from = 0;
                }
                if (to < from) {
                    to = from;
                }
                int maxIndex = presDoc.getSlideCount() - 1;
                if (to > maxIndex) {
                    to = maxIndex;
                }
                for (int i = from; i <= to; i++) {
                    AttrApplier.applyEdit(i, presDoc);
                    if (sheetDoc.isRecording()) {
                        sheetDoc.fireCommand(new MarkCommand(presDoc, i, false));
                    }
                    long[] range = new long[2];
                    TextFormatUtils.getOutlineRange(sheetDoc, i, range);
                    if (ePos < range[1]) {
                        ePos = range[1];
                    }
                }
            }
            // Event 103 reports a shrink and 104 a grow; a grow also carries the removed indexes,
            // sets CellVisitState.updated and passes the slide at start to applyIndexChange.
            SlideEvent event = new SlideEvent(presDoc, isShrink ? 103 : 104);
            if (!isShrink) {
                event.setIndexes(indexes);
                CellVisitState.updated = true;
                EditorHelper.applyIndexChange(presDoc, TextFormatUtils.findParentIndexDefault(sheetDoc, start));
            }
            presDoc.setActionSink(event);
        }
        if (ePos > 0L) {
            ChangeEvent2 change = ((WpDocument) sheetDoc).createNode(sheetDoc, sPos, ePos - sPos, 16, 131072);
            change.setFlag(2, true);
            ((WpDocument) sheetDoc).fireChangedUpdate(change);
        }
        // After the change event, spans whose leaves mix superscript and plain text are split,
        // then cell widths are refreshed from firstRow to the last row of the slide holding
        // lastRow, once the editor pair is linked again.
        splitMixedSpans(sheetDoc);
        int lastSlide = TextFormatUtils.findParentIndexDefault(sheetDoc,
                CellLookup.getItemAt(sheetDoc.getDocument(), lastRow, 0).getStart(sheetDoc));
        long[] range = new long[2];
        TextFormatUtils.getOutlineRange(sheetDoc, lastSlide, range);
        int endRow = TextEditUtil.getLineIndex(sheetDoc, range[1] - 1L);
        TextFormatUtils.linkEditorPair(presDoc);
        refreshCellWidths(sheetDoc, firstRow, endRow);
        // Marks only matter during this call, so each row of the root store is reset to -1 again;
        // savedGroups is dropped only after fixGroupBoundaries has run.
        int sFirstRow2 = sheetDoc.getRootStore(start).getFirstRow(start);
        int sLastRow2 = sheetDoc.getRootStore(start).getLastRow(start) - 1;
        for (int i = sFirstRow2; i <= sLastRow2; i++) {
            cellFormat.setBorderStyle((FtRangeAttr) sheetDoc.getCell(start, i, 0), -1);
        }
        if (!isShrink) {
            fixGroupBoundaries(sheetDoc, firstRow, endRow);
        }
        savedGroups = null;
        EditorHelper.notifyAllChanged(sheetDoc.getDocument());
    }

    /**
     * Moves the whole rows covering start to end by step rows with a cut and a paste through a
     * clipboard item, without regrouping or touching slides. Returns false, changing nothing, when
     * the block already sits at the first row and moves up, at the last row and moves down, or
     * when PasteLinkUtil reports an overlap conflict.
     */
    public static boolean moveRange(AppContext2 cxt, DocumentModel sheetDoc, long start, long end,
                                    int step) {
        long pos = start;
        long span = end - start;
        // groupIndex is the last row index, one below sheetLastIndex; endRow uses end - 1 because
        // end is exclusive, unless the span is empty.
        int groupIndex = TextEditUtil.sheetLastIndex(sheetDoc, pos) - 1;
        int startRow = TextEditUtil.getLineIndex(sheetDoc, pos);
        int endRow = TextEditUtil.getLineIndex(sheetDoc, pos + span - (span > 0L ? 1 : 0));
        if (step < 0 && startRow == sheetDoc.getRootStore(pos).getFirstRow(pos)) {
            return false;
        }
        if (step > 0 && endRow == groupIndex) {
            return false;
        }
        long rStart;
        long rEnd;
        long dStart;
        long checkPos;
        // Moving up, the block goes to the start of row startRow + step. Moving down, it goes to
        // the end of that row minus the block length, which is where that end sits once the block
        // is cut out. Example: row 3 spans 100 to 110 and row 4 ends at 125; step 1 gives dStart
        // 115 and checkPos 125, and after the cut row 4 occupies 100 to 115.
        if (step < 0) {
            rStart = sheetDoc.getCell(pos, startRow, 0).getStart(sheetDoc);
            rEnd = sheetDoc.getCell(pos, endRow, 0).getEnd(sheetDoc);
            dStart = sheetDoc.getCell(pos, startRow + step, 0).getStart(sheetDoc);
            checkPos = dStart;
        } else {
            rStart = sheetDoc.getCell(pos, startRow, 0).getStart(sheetDoc);
            rEnd = sheetDoc.getCell(pos, endRow, 0).getEnd(sheetDoc);
            dStart = sheetDoc.getCell(pos, startRow + step, 0).getEnd(sheetDoc) - (rEnd - rStart);
            checkPos = dStart + rEnd - rStart;
        }
        if (PasteLinkUtil.checkOverlapConflict(sheetDoc, rStart, rEnd, checkPos)) {
            return false;
        }
        // Updates stay suspended from the cut to the last refresh; the cut item is registered with
        // PasteHelper before the text is removed.
        ClipItem item = cxt.getClipBoard().createClipItem(cxt);
        long length = rEnd - rStart;
        // sEnd is the line end as it will stand after removing length characters.
        long sEnd = sheetDoc.getLineEnd(rStart) - length;
        AppOptions.setSuspendUpdates(true);
        sheetDoc.cutRange(rStart, length, item);
        PasteHelper.register(item);
        // When the block ends at the line end, removal starts one character earlier, taking the
        // character before the block with the same length.
        if (rEnd == sEnd + length) {
            rStart -= 1L;
        }
        ((WpDocument) sheetDoc).removeText(rStart, length);
        ViewRefresher.refreshRange(sheetDoc, rStart, length);
        // A destination at or past the new line end needs a fresh paragraph: a '\r' goes in just
        // before dStart, the item is pasted, and one character at sEnd + length - 1 is removed, so
        // the total length matches a plain paste.
        if (dStart >= sEnd) {
            ((WpDocument) sheetDoc).insertString(dStart - 1L, String.valueOf('\r'), null);
            sheetDoc.pasteAt(dStart, item);
            ((WpDocument) sheetDoc).removeText(sEnd + length - 1L, 1L);
        } else {
            sheetDoc.pasteAt(dStart, item);
        }
        ViewRefresher.refreshRange(sheetDoc, dStart, length);
        AppOptions.setSuspendUpdates(false);
        return true;
    }

    /**
     * Moves the rows covering start to end by step rows and keeps slides and groups in step,
     * writing the new block range to bounds[0] and bounds[1] where it is computed. Indented
     * children move with their parent row, level-0 rows in the block turn the move into a slide
     * move, row marks are re-stamped for the regrouping methods, and the text is cut and
     * re-inserted through a clip item. Returns false, before any change, at the store's edges or
     * on an overlap conflict.
     */
    public static boolean computeMoveBounds(DocumentModel sheetDoc, long start,
                                            long end, int step, boolean isShrink, long[] bounds) {
        CellFormat format = sheetDoc.getEditor();
        long pos = start;
        long span = end - start;
        int groupIndex = TextEditUtil.sheetLastIndex(sheetDoc, pos) - 1;
        int startRow = TextEditUtil.getLineIndex(sheetDoc, pos);
        int endRow = TextEditUtil.getLineIndex(sheetDoc, pos + span - (span > 0L ? 1 : 0));
        int startRow1 = sheetDoc.getRootStore(pos).getFirstRow(pos);
        int endRow1 = sheetDoc.getRootStore(pos).getLastRow(pos) - 1;
        // The same edge checks as moveRange, plus one more: a row with a nonzero level is never
        // moved up into the first row of the store.
        if (step < 0 && startRow == startRow1) {
            return false;
        }
        if (step > 0 && endRow == groupIndex) {
            return false;
        }
        if (step < 0 && startRow == startRow1 + 1 && format.getBorderStyleRef(sheetDoc.getParagraphAt(pos)) > 0) {
            return false;
        }
        boolean multiSlide = false;
        long rStart;
        long dStart;
        long rEnd;
        // Moving up by one: the target row is skipped upward over indented rows, each adding -1 to
        // step, and the block grows downward over its own indented rows, so children travel with
        // their parent. rEnd is the start of the first row after them, or the end of the last row
        // when there is none.
        if (step == -1) {
            rStart = sheetDoc.getCell(pos, startRow, 0).getStart(sheetDoc);
            int prevRow = startRow - 1;
            TextRun prev = sheetDoc.getCell(pos, prevRow, 0);
            while (TextFormatUtils.isIndentedRun(prev, format)) {
                prevRow--;
                prev = sheetDoc.getCell(pos, prevRow, 0);
                step--;
            }
            dStart = prev.getStart(sheetDoc);
            int nextRow = endRow + 1;
            TextRun next = sheetDoc.getCell(pos, nextRow, 0);
            while (TextFormatUtils.isIndentedRun(next, format) && nextRow <= groupIndex) {
                nextRow++;
                next = sheetDoc.getCell(pos, nextRow, 0);
                endRow++;
            }
            if (next == null) {
                rEnd = sheetDoc.getCell(pos, nextRow - 1, 0).getEnd(sheetDoc);
            } else {
                rEnd = next.getStart(sheetDoc);
            }
            bounds[0] = dStart;
            bounds[1] = dStart + (rEnd - rStart);
        } else if (step == 1) {
            rStart = sheetDoc.getCell(pos, startRow, 0).getStart(sheetDoc);
            TextRun next = sheetDoc.getCell(pos, endRow + 1, 0);
            int rowSpan = endRow - startRow;
            int nextRow = endRow + 1;
            while (TextFormatUtils.isIndentedRun(next, format) && nextRow < groupIndex) {
                nextRow++;
                next = sheetDoc.getCell(pos, nextRow, 0);
                endRow++;
                step++;
            }
            rEnd = next.getStart(sheetDoc);
            int afterRow = endRow + 2;
            TextRun after = sheetDoc.getCell(pos, afterRow, 0);
            long targetEnd;
            if (!TextFormatUtils.isIndentedRun(after, format)) {
                if (after == null) {
                    targetEnd = sheetDoc.getCell(pos, endRow + 1, 0).getEnd(sheetDoc);
                } else {
                    targetEnd = after.getStart(sheetDoc);
                }
            } else {
                while (TextFormatUtils.isIndentedRun(after, format) && afterRow < groupIndex) {
                    afterRow++;
                    after = sheetDoc.getCell(pos, afterRow, 0);
                    step++;
                }
                // The walk stops either at a non-indented row, whose start is the target, or at
                // groupIndex while still on an indented row, whose end is used.
                if (TextFormatUtils.isIndentedRun(after, format)) {
                    targetEnd = after.getEnd(sheetDoc);
                } else {
                    targetEnd = after.getStart(sheetDoc);
                }
            }
            dStart = targetEnd - (rEnd - rStart);
            // Unless isShrink is set, step also counts the rows of the original block: a block of
            // rows 4 to 6 adds 2.
            if (!isShrink) {
                step += rowSpan;
            }
            bounds[0] = dStart;
            bounds[1] = dStart + (rEnd - rStart);
        } else if (step < -1) {
            rStart = sheetDoc.getCell(pos, startRow, 0).getStart(sheetDoc);
            rEnd = sheetDoc.getCell(pos, endRow, 0).getEnd(sheetDoc);
            dStart = sheetDoc.getCell(pos, startRow + step, 0).getStart(sheetDoc);
        } else {
            rStart = sheetDoc.getCell(pos, startRow, 0).getStart(sheetDoc);
            rEnd = sheetDoc.getCell(pos, endRow, 0).getEnd(sheetDoc);
            dStart = sheetDoc.getCell(pos, startRow + step, 0).getEnd(sheetDoc) - (rEnd - rStart);
        }
        // Moving down, the conflict check looks at the far end of the destination, as in
        // moveRange.
        long checkPos = dStart;
        if (step > 0) {
            checkPos += rEnd - rStart;
        }
        if (PasteLinkUtil.checkOverlapConflict(sheetDoc, rStart, rEnd, checkPos)) {
            return false;
        }
        // multiSlide is still false here, so singleSlide starts true and is cleared only when
        // level-0 rows turn up in the block.
        int firstSlide = TextFormatUtils.findParentIndexDefault(sheetDoc, pos);
        int lastSlide = TextFormatUtils.findParentIndex(sheetDoc, pos + span, true);
        int targetSlide = TextFormatUtils.findParentIndex(sheetDoc, bounds[0], true);
        boolean singleSlide = false;
        if (!multiSlide) {
            singleSlide = true;
        }
        // list collects the slide index of each level-0 row in the block, and any such row makes
        // this a multi-slide move. With none, list holds targetSlide alone, or targetSlide and
        // firstSlide when targetSlide differs from the smaller of firstSlide and lastSlide.
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = startRow; i <= endRow; i++) {
            TextRun run = sheetDoc.getCell(pos, i, 0);
            if (format.getBorderStyleRef(run) == 0) {
                list.add(Integer.valueOf(TextFormatUtils.findParentIndexDefault(sheetDoc, run.getStart(sheetDoc))));
            }
        }
        if (list.size() > 0) {
            if (list.size() < 2) {
                for (int i = startRow; i <= endRow; i++) {
                    if (format.getBorderStyleRef(CellLookup.getItemAt(sheetDoc.getDocument(), i, 0)) == 0) {
                        multiSlide = true;
                        singleSlide = false;
                        break;
                    }
                }
            } else {
                multiSlide = true;
                singleSlide = false;
            }
        } else if (singleSlide) {
            if (targetSlide != Math.min(firstSlide, lastSlide)) {
                list.add(Integer.valueOf(targetSlide));
                list.add(Integer.valueOf(firstSlide));
            } else {
                list.add(Integer.valueOf(targetSlide));
            }
        }
        // destRow is the row the block is aimed at. destIndex is the slide holding the end of the
        // row before it when moving down, or of destRow itself when moving up, shifted one further
        // when moving up onto a row with a nonzero level.
        int destRow = startRow + step - (step > 0 && !multiSlide && !singleSlide ? 1 : 0);
        int destIndex = TextFormatUtils.findParentIndex(sheetDoc,
                sheetDoc.getCell(pos, step > 0 ? destRow - 1 : destRow, 0).getEnd(sheetDoc), step < 0);
        TextRun destRun = CellLookup.getItemAt(sheetDoc.getDocument(), destRow, 0);
        if (step < 0 && destRun != null && format.getBorderStyleRef(destRun) > 0) {
            destIndex++;
        }
        app.imagecache.DocumentModel presDoc = ShapeUtil.getDocumentOf(sheetDoc);
        // insideGroup is set for an upward move within one slide when the block and the target row
        // both lie inside the rows spanned by the groups from getPreviousIndex to
        // getLastIndexBefore of that slide.
        boolean insideGroup = false;
        if (step < 0 && firstSlide == lastSlide && !multiSlide) {
            int firstGroup = AttrApplier.getPreviousIndex(presDoc, firstSlide);
            int lastGroup = AttrApplier.getLastIndexBefore(presDoc, firstSlide);
            RowSpanElement group1 = (RowSpanElement) sheetDoc.getGroupNode(presDoc.getSheetIndex(), firstGroup);
            RowSpanElement group2 = (RowSpanElement) sheetDoc.getGroupNode(presDoc.getSheetIndex(), lastGroup);
            int groupStart = group1.getStartRow(sheetDoc);
            int groupEnd = group2.getEndRow(sheetDoc);
            if (startRow >= groupStart && endRow <= groupEnd - 1 && groupStart < destRow) {
                insideGroup = true;
            }
        }
        // changed holds the lowest and highest slide index among the anchor, the first and the
        // last block row; slides from one before to one after that range are re-applied once the
        // move is done.
        int[] changed = new int[2];
        if (multiSlide || singleSlide) {
            // Marks of the whole store are cleared, then set only where the move changes group
            // membership; the last loop of this branch fills the rest from the current groups.
            for (int i = startRow1; i <= endRow1; i++) {
                format.setBorderStyle((FtRangeAttr) sheetDoc.getCell(pos, i, 0), -1);
            }
            FtRangeAttr firstRun = (FtRangeAttr) sheetDoc.getCell(pos, startRow, 0);
            boolean noStyleLevel = format.getStyleLevel(firstRun.getStyleAttrs(sheetDoc)) == 0;
            rStart = firstRun.getStart(sheetDoc);
            rEnd = ((FtRangeAttr) sheetDoc.getCell(pos, endRow, 0)).getEnd(sheetDoc);
            bounds[0] = dStart;
            bounds[1] = dStart + (rEnd - rStart);
            // The anchor group is the group at the target: moving down, the one at destRow clamped
            // to the store's last row; moving up, the one holding destRun. A multi-slide move up
            // places anchorRow one row higher, which shifts where the loops below start.
            int anchorRow = destRow;
            RowSpanElement anchorGroup;
            if (step > 0) {
                anchorRow = anchorRow >= endRow1 ? endRow1 : anchorRow;
                anchorGroup = AttrApplier.findGroup(sheetDoc, sheetDoc.getCell(pos, anchorRow, 0));
            } else {
                if (multiSlide) {
                    anchorRow--;
                }
                anchorGroup = AttrApplier.findGroup(sheetDoc, destRun);
            }
            int anchorIndex = TextFormatUtils.findParentIndex(sheetDoc, anchorGroup.getStart(sheetDoc), step < 0);
            PresentationSlide anchorSlide = presDoc.getSlide(anchorIndex);
            int startIndex = TextFormatUtils.findParentIndex(sheetDoc,
                    sheetDoc.getCell(pos, startRow, 0).getStart(sheetDoc), step < 0);
            int endIndex = TextFormatUtils.findParentIndex(sheetDoc,
                    sheetDoc.getCell(pos, endRow, 0).getStart(sheetDoc), step < 0);
            changed[0] = Math.min(anchorIndex, Math.min(startIndex, endIndex));
            changed[1] = Math.max(anchorIndex, Math.max(startIndex, endIndex));
            // Block rows are re-marked only when the anchor lies below the first row or the first
            // block row has a style level. refRow picks the group whose alt ref the block
            // continues from, and nextAltRef is the alt ref of the group after it, or -1 when
            // there is none.
            if (anchorRow > startRow1 || !noStyleLevel) {
                int refRow = step > 0 && singleSlide ? destRow : step < 0 && singleSlide ? anchorRow - 1 : anchorRow;
                RowSpanElement refGroup = AttrApplier.findGroup(sheetDoc,
                        sheetDoc.getCell(step > 0 && singleSlide ? pos + span + 1L : pos, refRow, 0));
                int nextRefRow = refRow + 1;
                int nextAltRef = -1;
                RowSpanElement nextGroup = null;
                TextRun nextRun = sheetDoc.getCell(step > 0 && singleSlide ? pos + span + 1L : pos, nextRefRow, 0);
                if (nextRun != null) {
                    nextGroup = AttrApplier.findGroup(sheetDoc, nextRun);
                }
                if (nextGroup != null) {
                    nextAltRef = nextGroup.getAltRef();
                }
                int altRef = refGroup.getAltRef();
                // An upward move landing inside the reference group's rows lowers altRef by one,
                // when it is above 0.
                if (step < 0 && insideGroup) {
                    int groupStart = refGroup.getStartRow(sheetDoc);
                    int groupEnd = refGroup.getEndRow(sheetDoc);
                    if (destRow >= groupStart && destRow <= groupEnd - 1 && altRef > 0) {
                        altRef--;
                    }
                }
                PresentationSlide startSlide = null;
                boolean useStartSlide = false;
                // A downward move into the block's own last slide takes altRef from the block's
                // first slide instead: the slot findValidSlot gives for the larger of that slide's
                // level and its last line index.
                if (step > 0 && lastSlide == destIndex && !singleSlide) {
                    useStartSlide = true;
                    startSlide = presDoc.getSlide(TextFormatUtils.findParentIndexDefault(sheetDoc,
                            ((FtRangeAttr) sheetDoc.getCell(pos, startRow, 0)).getStart(sheetDoc)));
                    int lastLine = startSlide.getSlideType().getLastLine() - 1;
                    altRef = ShapeUtil.findValidSlot(startSlide, Math.max(SlideUtils.getSlideLevel(startSlide), lastLine));
                }
                int pending = -1;
                // Block rows are re-marked group by group until the first level-0 row. A group
                // whose alt ref lies below altRef, while moving up, with no next group, or with
                // altRef equal to nextAltRef, simply takes altRef. Otherwise groups get slot ids
                // from findValidSlot on the anchor or start slide, and pending chains the
                // following groups to successive ids. Each inner for loop stops at the group's end
                // row and i-- undoes the outer increment.
                for (int i = startRow; i <= endRow; i++) {
                    FtRangeAttr run = (FtRangeAttr) sheetDoc.getCell(pos, i, 0);
                    if (format.getBorderStyleRef(run) == 0) {
                        break;
                    }
                    RowSpanElement runGroup = AttrApplier.findGroup(sheetDoc, run);
                    int runAlt = runGroup.getAltRef();
                    if (pending == -1) {
                        if (runAlt < altRef && (step <= 0 || runAlt >= altRef || nextAltRef == -1 || altRef == nextAltRef)) {
                            for (; i < runGroup.getEndRow(sheetDoc) && i <= endRow; i++) {
                                format.setBorderStyle((FtRangeAttr) sheetDoc.getCell(pos, i, 0), altRef);
                            }
                            i--;
                        } else {
                            // In a multi-slide move the group keeps the larger of its own alt ref
                            // and altRef (1 when altRef is 0), replaced by findValidSlot's result
                            // when isSlotFilled reports that slot as not filled.
                            if (!singleSlide) {
                                int max = Math.max(runAlt, altRef == 0 ? 1 : altRef);
                                int id = !ShapeUtil.isSlotFilled(useStartSlide ? startSlide : anchorSlide, max)
                                        ? ShapeUtil.findValidSlot(useStartSlide ? startSlide : anchorSlide, max)
                                        : max;
                                // findValidSlot returns 0 when no id is free. The 0 is stored as -2,
                                // and reorderGroups and mergeAdjacentGroups later turn -2 into 1.
                                if (id == 0) {
                                    id = -2;
                                }
                                for (; i < runGroup.getEndRow(sheetDoc); i++) {
                                    format.setBorderStyle((FtRangeAttr) sheetDoc.getCell(pos, i, 0), id);
                                }
                                i--;
                                pending = ShapeUtil.findValidSlot(useStartSlide ? startSlide : anchorSlide, id);
                                if (pending == 0) {
                                    pending = -2;
                                }
                                continue;
                            }
                            // In a single-slide move the same group is visited again through i--
                            // with pending now set, so its rows take pending on the next pass;
                            // altRef equal to nextAltRef keeps altRef as that value.
                            pending = ShapeUtil.findValidSlot(useStartSlide ? startSlide : anchorSlide, altRef);
                            if (altRef == nextAltRef) {
                                pending = altRef;
                            }
                            if (pending == 0) {
                                pending = -2;
                            }
                            i--;
                        }
                    } else {
                        for (; i < runGroup.getEndRow(sheetDoc) && i <= endRow; i++) {
                            format.setBorderStyle((FtRangeAttr) sheetDoc.getCell(pos, i, 0), pending);
                        }
                        i--;
                        pending = ShapeUtil.findValidSlot(useStartSlide ? startSlide : anchorSlide, pending);
                        if (pending == 0) {
                            pending = -2;
                        }
                    }
                }
            }
            // Rows below the anchor row inside the anchor group get the slot id of the last slide:
            // up to the block when moving up, up to the first level-0 row or the end of the rows
            // when moving down.
            if (anchorRow + 1 <= anchorGroup.getEndRow(sheetDoc) && !singleSlide) {
                PresentationSlide last = presDoc.getSlide(lastSlide);
                int lastLine = last.getSlideType().getLastLine() - 1;
                int id = ShapeUtil.findValidSlot(last, Math.max(SlideUtils.getSlideLevel(last), lastLine));
                if (id == 0) {
                    id = -2;
                }
                for (int i = anchorRow + 1; step < 0 ? i < startRow : i < Integer.MAX_VALUE; i++) {
                    FtRangeAttr run = (FtRangeAttr) sheetDoc.getCell(pos, i, 0);
                    if (run == null || format.getBorderStyleRef(run) == 0) {
                        break;
                    }
                    format.setBorderStyle(run, id);
                }
            }
            // Rows after the block are re-marked relative to the slide of the row just before the
            // block. For an upward move whose destination slide is the slide of the block's first
            // level-0 row, the last slide and its slot are used instead.
            if (startRow > startRow1 && !singleSlide) {
                FtRangeAttr prevRun = (FtRangeAttr) sheetDoc.getCell(pos, startRow - 1, 0);
                PresentationSlide prevSlide = presDoc.getSlide(TextFormatUtils.findParentIndexDefault(sheetDoc, prevRun.getStart(sheetDoc)));
                int altRef = AttrApplier.findGroup(sheetDoc, prevRun).getAltRef();
                int row = startRow;
                while (row <= endRow) {
                    FtRangeAttr run = (FtRangeAttr) sheetDoc.getCell(pos, row, 0);
                    if (format.getBorderStyleRef(run) != 0) {
                        row++;
                        continue;
                    }
                    int runSlide = TextFormatUtils.findParentIndexDefault(sheetDoc, run.getStart(sheetDoc));
                    if (step < 0 && destIndex == runSlide) {
                        prevSlide = presDoc.getSlide(lastSlide);
                        int lastLine = prevSlide.getSlideType().getLastLine() - 1;
                        altRef = ShapeUtil.findValidSlot(prevSlide, Math.max(SlideUtils.getSlideLevel(prevSlide), lastLine));
                    }
                    break;
                }
                // Groups following the block, up to the first level-0 row, get ids chained through
                // findValidSlot on prevSlide, as for the block rows; next-- and the closing next++
                // keep next on the group boundary.
                int pending = -1;
                int next = endRow + 1;
                while (true) {
                    FtRangeAttr run = (FtRangeAttr) sheetDoc.getCell(pos, next, 0);
                    if (run == null || format.getBorderStyleRef(run) == 0) {
                        break;
                    }
                    RowSpanElement group = AttrApplier.findGroup(sheetDoc, run);
                    group.getAltRef();
                    if (pending == -1) {
                        int groupAlt = group.getAltRef();
                        if (groupAlt <= altRef) {
                            for (; next < group.getEndRow(sheetDoc); next++) {
                                int max = Math.max(groupAlt, altRef == 0 ? 1 : altRef);
                                pending = !ShapeUtil.isSlotFilled(prevSlide, max) ? ShapeUtil.findValidSlot(prevSlide, max) : max;
                                if (pending == 0) {
                                    pending = -2;
                                }
                                format.setBorderStyle((FtRangeAttr) sheetDoc.getCell(pos, next, 0), pending);
                            }
                            next--;
                            if (groupAlt == altRef) {
                                pending = ShapeUtil.findValidSlot(prevSlide, pending);
                                if (pending == 0) {
                                    pending = -2;
                                }
                            }
                        } else {
                            int id = !ShapeUtil.isSlotFilled(prevSlide, groupAlt) ? ShapeUtil.findValidSlot(prevSlide, groupAlt) : groupAlt;
                            if (id == 0) {
                                id = -2;
                            }
                            for (; next < group.getEndRow(sheetDoc); next++) {
                                format.setBorderStyle((FtRangeAttr) sheetDoc.getCell(pos, next, 0), id);
                            }
                            next--;
                            pending = ShapeUtil.findValidSlot(prevSlide, id);
                            if (pending == 0) {
                                pending = -2;
                            }
                        }
                    } else {
                        for (; next < group.getEndRow(sheetDoc); next++) {
                            format.setBorderStyle((FtRangeAttr) sheetDoc.getCell(pos, next, 0), pending);
                        }
                        next--;
                        pending = ShapeUtil.findValidSlot(prevSlide, pending);
                        if (pending == 0) {
                            pending = -2;
                        }
                    }
                    next++;
                }
            }
            // rows still without a mark take the level of their current group
            for (int i = startRow1; i < Integer.MAX_VALUE; i++) {
                FtRangeAttr run = (FtRangeAttr) sheetDoc.getCell(pos, i, 0);
                if (run == null) {
                    break;
                }
                // A row still at -1 takes its group's alt ref, together with every other unmarked
                // row of that group, and i jumps to the group's last row.
                if (format.getBorderStyle4(run) == -1) {
                    RowSpanElement group = AttrApplier.findGroup(sheetDoc, run);
                    int altRef = group.getAltRef();
                    format.setBorderStyle(run, altRef);
                    int groupEnd = group.getEndRow(sheetDoc);
                    int j;
                    for (j = i + 1; j < groupEnd; j++) {
                        FtRangeAttr other = (FtRangeAttr) sheetDoc.getCell(pos, j, 0);
                        if (format.getBorderStyle4(other) == -1) {
                            format.setBorderStyle(other, altRef);
                        }
                    }
                    i = j - 1;
                }
            }
        }
        if (multiSlide || singleSlide) {
            int[] slides = new int[list.size()];
            int n = 0;
            Iterator<Integer> iterator = list.iterator();
            while (iterator.hasNext()) {
                slides[n] = iterator.next();
                n++;
            }
            // While recording, the moved slides, their neighbours and the slides around destIndex
            // are opened with MarkCommand(true), the controller is locked outside outline view,
            // and a MoveSlidesEdit is fired without notification. Moving down, the target index is
            // destIndex - slides.length + 1: two slides moved to destIndex 7 land at 6.
            if (sheetDoc.isRecording()) {
                sheetDoc.fireCommand(new MarkCommand(presDoc, slides, true));
                sheetDoc.fireCommand(new MarkCommand(presDoc, new int[]{slides[0] - 1, slides[slides.length - 1] + 1,
                        destIndex - 1, destIndex, destIndex + 1}, true));
                if (!presDoc.isOutlineView()) {
                    sheetDoc.fireCommand(new ControllerLockCommand(presDoc, true));
                }
                MoveSlidesEdit moveEdit = new MoveSlidesEdit(presDoc, slides,
                        step > 0 ? destIndex - slides.length + 1 : destIndex);
                moveEdit.setNotify(false);
                sheetDoc.fireCommand(moveEdit);
            }
        } else if (sheetDoc.isRecording()) {
            sheetDoc.fireCommand(new MarkCommand(presDoc, new int[]{firstSlide - 1, firstSlide, firstSlide + 1, lastSlide,
                    lastSlide - 1, lastSlide + 1, destIndex - 1, destIndex, destIndex + 1}, true));
            sheetDoc.fireCommand(new ControllerLockCommand(presDoc, true));
        }
        // When the block takes the tail rows of the group it starts in, that group is shortened
        // and the next group's start moved, both as CellAttributeCommands. Example: group rows 4
        // to 8 with the end exclusive and block rows 6 to 8 give newEnd = 8 - 8 + 6 = 6.
        RowSpanElement srcGroup = (RowSpanElement) sheetDoc.getNodeAt(rStart);
        int srcRow = TextEditUtil.getLineIndex(sheetDoc, rStart);
        int srcEndRow = TextEditUtil.getLineIndex(sheetDoc, rEnd);
        int groupStart = srcGroup.getStartRow(sheetDoc);
        int groupEnd = srcGroup.getEndRow(sheetDoc);
        if (srcGroup.getStartRow(sheetDoc) < srcRow && groupEnd <= srcEndRow && groupEnd - srcGroup.getStartRow(sheetDoc) > 1
                && (multiSlide || groupEnd == srcEndRow
                || sheetDoc.getNodeAt(step > 0 ? dStart + (rEnd - rStart) : dStart) != srcGroup)
                && srcEndRow < TextEditUtil.sheetLastIndex(sheetDoc, rStart)) {
            DoorData sheet = sheetDoc.getDocument();
            int sheetIndex = presDoc.getSheetIndex();
            int index = AttrApplier.indexOfGroup(presDoc, srcGroup);
            int newEnd = groupEnd - (srcEndRow > groupEnd ? groupEnd - 1 : srcEndRow) + srcRow;
            sheetDoc.fireCommand(new CellAttributeCommand(sheet, sheetIndex, index, groupStart, groupEnd, groupStart, newEnd));
            RowSpanElement nextGroup = (RowSpanElement) GroupLookup.getGroupAt(sheet, sheetIndex, index + 1);
            sheetDoc.fireCommand(new CellAttributeCommand(sheet, sheetIndex, index + 1, nextGroup.getStartRow(sheetDoc), newEnd, 1));
        }
        // Text editing ends, updates are suspended, and the block is copied into a new clip item
        // together with its group records before the editor pair is unlinked.
        TextFrame frame = presDoc.getSystemContext().getTextFrame();
        frame.endEdit();
        AppOptions.setSuspendUpdates(true);
        ClipItem item = frame.getContext().getClipboard().createClipItem(frame.getContext());
        prepareClipRoots(sheetDoc, rStart, rEnd, item);
        TextFormatUtils.unlinkEditorPair(presDoc);
        long[] startBounds = TextFormatUtils.getParagraphBounds(sheetDoc, rStart);
        long[] endBounds = TextFormatUtils.getParagraphBounds(sheetDoc, rEnd - 1L < rStart ? rStart : rEnd - 1L);
        // Objects over the block are updated when it does not start and end on paragraph bounds,
        // and the object at the check position always, before the text is removed and re-inserted
        // at dStart.
        if (rStart != startBounds[0] || rEnd != endBounds[1]) {
            updateObjectsInRange(sheetDoc, rStart, rEnd - rStart);
        }
        updateObjectsInRange(sheetDoc, checkPos, 1L);
        ((WpDocument) sheetDoc).removeText(rStart, rEnd - rStart);
        ViewRefresher.refreshRange(sheetDoc, rStart, rEnd - rStart);
        insertClipItem(sheetDoc, dStart, item);
        // The group now holding the end of the inserted text is checked for a level-0 row among
        // its rows. When it spans more than one row and that row is its first or last, the group
        // is split so the title row stands in its own group with alt ref 0.
        RowSpanElement destGroup = (RowSpanElement) sheetDoc.getNodeAt(dStart + (rEnd - rStart));
        int destGroupStart = destGroup.getStartRow(sheetDoc);
        int destGroupEnd = destGroup.getEndRow(sheetDoc);
        int titleRow = -1;
        if (destGroupEnd - destGroupStart > 1) {
            for (int i = destGroupStart; i < destGroupEnd; i++) {
                if (format.getBorderStyleRef(CellLookup.getItemAt(presDoc.getDocument(), i, 0)) == 0) {
                    titleRow = i;
                    break;
                }
            }
        }
        // a title row inside the moved group splits it
        if (titleRow != -1) {
            // Title on the last row: the preceding group takes the rows before it when its own
            // last row has a level; otherwise a new group for those rows is inserted, taking its
            // alt ref from the row mark, where -2 becomes 1.
            if (titleRow == destGroupEnd - 1) {
                RowSpanElement prevGroup = (RowSpanElement) sheetDoc.getNodeAt(destGroup.getStart(sheetDoc) - 1L);
                if (format.getBorderStyleRef(CellLookup.getItemAt(presDoc.getDocument(), prevGroup.getEndRow(sheetDoc) - 1, 0)) > 0) {
                    TextFormatUtils.setParagraphBound(prevGroup, sheetDoc, titleRow, 2);
                    if (sheetDoc.isRecording()) {
                        // The last argument of these CellAttributeCommands pairs with the setter
                        // that follows: 1 with setStartRow, 2 with setEndRow and 3 with setAltRef.
                        sheetDoc.fireCommand(new CellAttributeCommand(destGroup, destGroup.getStartRow(sheetDoc), titleRow, 1));
                        sheetDoc.fireCommand(new CellAttributeCommand(destGroup, destGroup.getAltRef(), 0, 3));
                    }
                    destGroup.setStartRow(titleRow);
                    destGroup.setAltRef(0);
                } else {
                    int headStart = destGroup.getStartRow(sheetDoc);
                    RowSpanElement newGroup = (RowSpanElement) TextEditUtil.createRun(sheetDoc, prevGroup.getCellRef(), headStart, titleRow);
                    int index = AttrApplier.indexOfGroup(presDoc, destGroup);
                    int mark = format.getBorderStyle4((FtRangeAttr) sheetDoc.getCell(pos, newGroup.getStartRow(sheetDoc), 0));
                    if (mark != -1 && mark != newGroup.getAltRef()) {
                        newGroup.setAltRef(mark == -2 ? 1 : mark);
                    }
                    if (sheetDoc.isRecording()) {
                        sheetDoc.fireCommand(new CellFormulaAction(presDoc, newGroup, index));
                    }
                    // The new head group goes into the column of destGroup, ahead of it, after its
                    // creation is recorded with CellFormulaAction.
                    CellLookup.applyValues(sheetDoc, sheetDoc.getDocument(), presDoc.getSheetIndex(), index, 0, new Object[]{newGroup});
                    if (sheetDoc.isRecording()) {
                        sheetDoc.fireCommand(new CellAttributeCommand(destGroup, destGroup.getStartRow(sheetDoc), titleRow, 1));
                        sheetDoc.fireCommand(new CellAttributeCommand(destGroup, destGroup.getAltRef(), 0, 3));
                    }
                    destGroup.setStartRow(titleRow);
                    destGroup.setAltRef(0);
                }
            } else if (titleRow == destGroupStart) {
                // Title on the first row: the rows after it move into a new group inserted in the
                // column after destGroup, which then ends just after the title row.
                int tailEnd = destGroup.getEndRow(sheetDoc);
                RowSpanElement newGroup = (RowSpanElement) TextEditUtil.createRun(sheetDoc, destGroup.getCellRef(), titleRow + 1, tailEnd);
                int index = AttrApplier.indexOfGroup(presDoc, destGroup) + 1;
                int mark = format.getBorderStyle4((FtRangeAttr) sheetDoc.getCell(pos, newGroup.getStartRow(sheetDoc), 0));
                if (mark != -1 && mark != newGroup.getAltRef()) {
                    newGroup.setAltRef(mark == -2 ? 1 : mark);
                }
                if (sheetDoc.isRecording()) {
                    sheetDoc.fireCommand(new CellFormulaAction(presDoc, newGroup, index));
                }
                CellLookup.applyValues(sheetDoc, sheetDoc.getDocument(), presDoc.getSheetIndex(), index, 0, new Object[]{newGroup});
                if (sheetDoc.isRecording()) {
                    sheetDoc.fireCommand(new CellAttributeCommand(destGroup, destGroup.getEndRow(sheetDoc), titleRow + 1, 2));
                    sheetDoc.fireCommand(new CellAttributeCommand(destGroup, destGroup.getAltRef(), 0, 3));
                }
                destGroup.setEndRow(titleRow + 1);
                destGroup.setAltRef(0);
            }
        }
        if (multiSlide || singleSlide) {
            int[] slides = new int[list.size()];
            int n = 0;
            Iterator<Integer> iterator = list.iterator();
            while (iterator.hasNext()) {
                slides[n] = iterator.next();
                n++;
            }
            // Slides are moved only in a multi-slide move. Outline view regroups from the row
            // marks through reorderGroups; other views rebuild groups from the row levels through
            // rebuildGroups.
            if (step > 0) {
                if (!singleSlide) {
                    presDoc.moveSlides(slides, destIndex - slides.length + 1);
                }
                if (presDoc.isOutlineView()) {
                    reorderGroups(presDoc);
                } else {
                    rebuildGroups(presDoc);
                }
            } else {
                if (!singleSlide) {
                    presDoc.moveSlides(slides, destIndex);
                }
                if (presDoc.isOutlineView()) {
                    reorderGroups(presDoc);
                } else {
                    rebuildGroups(presDoc);
                }
            }
            // Slides from one before changed[0] to one after changed[1] are re-applied, skipping
            // negative indexes, before event 106 and applyIndexChange on destIndex.
            for (int i = changed[0] - 1; i <= changed[1] + 1; i++) {
                if (i >= 0) {
                    AttrApplier.applyEdit(i, presDoc);
                }
            }
            presDoc.setActionSink(new SlideEvent(presDoc, 106));
            EditorHelper.applyIndexChange(presDoc, destIndex);
        } else {
            rebuildGroups(presDoc);
            refreshUniqueRows(new int[]{firstSlide - 1, firstSlide, firstSlide + 1, lastSlide, lastSlide - 1,
                    lastSlide + 1, destIndex - 1, destIndex, destIndex + 1}, presDoc);
            if (lastSlide - firstSlide > 1) {
                for (int i = firstSlide + 2; i < lastSlide - 1; i++) {
                    AttrApplier.applyEdit(i, presDoc);
                }
            }
        }
        // The controller lock taken while recording is released under the same conditions in which
        // it was taken.
        if (sheetDoc.isRecording() && (!multiSlide && !singleSlide || !presDoc.isOutlineView())) {
            sheetDoc.fireCommand(new ControllerLockCommand(presDoc, false));
        }
        // MarkCommand(false) closes what was opened: each changed index for a multi-slide move,
        // otherwise the same neighbour set and the slides between them.
        if (multiSlide) {
            int[] slides = new int[list.size()];
            int n = 0;
            Iterator<Integer> iterator = list.iterator();
            while (iterator.hasNext()) {
                slides[n] = iterator.next();
                n++;
            }
            if (sheetDoc.isRecording()) {
                for (int i = changed[0]; i <= changed[1]; i++) {
                    sheetDoc.fireCommand(new MarkCommand(presDoc, i, false));
                }
            }
        } else {
            sheetDoc.fireCommand(new MarkCommand(presDoc, new int[]{firstSlide - 1, firstSlide, firstSlide + 1, lastSlide,
                    lastSlide - 1, lastSlide + 1, destIndex - 1, destIndex, destIndex + 1}, false));
            if (lastSlide - firstSlide > 1) {
                for (int i = firstSlide + 2; i < lastSlide - 1; i++) {
                    sheetDoc.fireCommand(new MarkCommand(presDoc, i, false));
                }
            }
        }
        splitMixedSpans(sheetDoc);
        // For moves of more than one row, step drops by the block height minus one before the
        // slide of the last moved row is looked up: step 4 with rows 5 to 7 becomes 2.
        if (step > 1) {
            step -= endRow - startRow;
        }
        // The span bounds of that slide give the last row whose cell widths need refreshing.
        int slideIndex = TextFormatUtils.findParentIndexDefault(sheetDoc,
                CellLookup.getItemAt(sheetDoc.getDocument(), step < 0 ? endRow : endRow + step, 0).getStart(sheetDoc));
        long[] range = new long[2];
        getSpanBounds(sheetDoc, slideIndex, range);
        int lastRow = TextEditUtil.getLineIndex(sheetDoc, range[1] - 1L);
        TextFormatUtils.linkEditorPair(presDoc);
        refreshCellWidths(sheetDoc, step > 0 ? startRow : startRow + step, lastRow);
        // Group boundaries are fixed over the moved rows only outside outline view.
        if (!presDoc.isOutlineView()) {
            fixGroupBoundaries(sheetDoc, step > 0 ? startRow : startRow + step, step < 0 ? endRow : endRow + step);
        }
        // Marks are reset to -1 over the whole store once the groups are rebuilt, before the view
        // is refreshed and updates resume.
        for (int i = startRow1; i <= endRow1; i++) {
            format.setBorderStyle((FtRangeAttr) sheetDoc.getCell(pos, i, 0), -1);
        }
        TextRun firstRun = CellLookup.getItemAt(sheetDoc.getDocument(), step > 0 ? startRow : startRow + step, 0);
        ViewRefresher.refreshRange(sheetDoc, firstRun == null ? 0L : firstRun.getStart(sheetDoc), range[1]);
        EditorHelper.notifyAllChanged(sheetDoc.getDocument());
        AppOptions.setSuspendUpdates(false);
        return true;
    }

    /**
     * Regroups the sheet's groups from the row marks, span by span, where each level-0 row starts
     * a new span. Within a span, consecutive rows with the same mark form one range per mark
     * value; the span's existing groups are matched to those ranges in increasing mark order,
     * resized or relabelled to fit, deleted when no range is left for them, and new groups are
     * created for ranges left over.
     */
    public static void reorderGroups(app.imagecache.DocumentModel presDoc) {
        DoorData bind = presDoc.getDocument();
        DocumentModel sheetDoc = presDoc.getDocumentState();
        CellFormat cellFormat = sheetDoc.getEditor();
        int sheetIndex = presDoc.getSheetIndex();
        int startRow = presDoc.getRowStart();
        int columns = bind.getColumnCount(sheetIndex);
        FtRangeAttr last = null;
        // Mark -2 becomes 1 here, before anything else reads the marks.
        for (int row = startRow; row < Integer.MAX_VALUE; row++) {
            FtRangeAttr run = (FtRangeAttr) CellLookup.getItemAt(bind, row, 0);
            if (run == null) {
                break;
            }
            if (cellFormat.getBorderStyle4(run) == -2) {
                cellFormat.setBorderStyle(run, 1);
            }
        }
        // Each group whose start row carries a mark other than -1 takes that mark as its alt ref,
        // recorded as an alt-ref command.
        for (int i = 0; i < columns; i++) {
            RowSpanElement group = (RowSpanElement) CellLookup.getValueAt(bind, sheetIndex, i);
            int mark = cellFormat.getBorderStyle4((FtRangeAttr) CellLookup.getItemAt(bind, group.getStartRow(sheetDoc), 0));
            int altRef = group.getAltRef();
            if (mark != -1 && mark != altRef) {
                if (sheetDoc.isRecording()) {
                    sheetDoc.fireCommand(new CellAttributeCommand(group, group.getAltRef(), mark, 3));
                }
                group.setAltRef(mark);
            }
        }
        // h is the mark of the range being collected, -1 when none, and p its first row; ranges
        // maps each mark to the first and last row of its range; info records each resized group
        // through markChanged.
        int h = -1;
        int p = -1;
        AppState info = bind.getBinder().getSettings();
        int tail = 0;
        Hashtable<Integer, int[]> ranges = null;
        int slotStart = 0;
        for (int i = startRow; i < Integer.MAX_VALUE; i++) {
            FtRangeAttr run = (FtRangeAttr) CellLookup.getItemAt(bind, i, 0);
            // A level-0 row or the end of the rows closes the current span: the open range is
            // stored first, then the span's groups are matched.
            if (run == null || cellFormat.getBorderStyleRef(run) == 0) {
                if (ranges != null) {
                    if (h != -1) {
                        ranges.put(h, new int[]{p, i - 1});
                        h = -1;
                    }
                    // A span without marks leaves its groups alone; tail only steps past them to
                    // the next group with alt ref 0.
                    if (ranges.size() == 0 && last != null) {
                        tail++;
                        for (; tail < columns && ((RowSpanElement) CellLookup.getValueAt(bind, sheetIndex, tail)).getAltRef() != 0; tail++) {
                        }
                    } else {
                        int[] dp = null;
                        ArrayList<RowSpanElement> groups = new ArrayList<>();
                        ArrayList<Integer> slots = new ArrayList<>();
                        // The span's groups are the one at tail and those after it up to the next
                        // group with alt ref 0; slots keeps each one's column index.
                        for (; tail < columns; tail++) {
                            RowSpanElement group = (RowSpanElement) CellLookup.getValueAt(bind, sheetIndex, tail);
                            int altRef = group.getAltRef();
                            if (groups.size() > 0 && altRef == 0) {
                                break;
                            }
                            groups.add(group);
                            slots.add(Integer.valueOf(tail));
                        }
                        int offset = 0;
                        for (int c = 0; c < groups.size(); c++) {
                            RowSpanElement old = groups.get(c);
                            int key = old.getAltRef();
                            int start = old.getStartRow(sheetDoc);
                            int end = old.getEndRow(sheetDoc);
                            int slot = slots.get(c);
                            slotStart = slot;
                            // A group whose alt ref is above offset is relabelled to the lowest
                            // mark from offset up to that alt ref that has a range; otherwise it
                            // takes the range of its own alt ref. Example: ranges {0: [10, 10], 1:
                            // [11, 13]} and groups with alt refs 0 and 2 keep the first at rows 10
                            // to 11 and relabel the second to 1 with rows 11 to 14.
                            if (key > offset) {
                                for (; offset <= key; offset++) {
                                    dp = ranges.get(offset);
                                    if (dp != null) {
                                        if (sheetDoc.isRecording()) {
                                            sheetDoc.fireCommand(new CellAttributeCommand(old, old.getAltRef(), offset, 3));
                                        }
                                        old.setAltRef(offset);
                                        key = offset;
                                        offset++;
                                        break;
                                    }
                                }
                            } else {
                                dp = ranges.get(key);
                                offset++;
                            }
                            // A group with no range left is deleted, recorded as a RecalcCommand,
                            // and the column indexes of later groups, tail, slotStart and the
                            // count all shift down by one.
                            if (dp == null) {
                                if (sheetDoc.isRecording()) {
                                    sheetDoc.fireCommand(new RecalcCommand(sheetDoc, sheetDoc.getDocument(), sheetIndex, slot,
                                            new TextRun[]{old}));
                                }
                                CellLookup.applyValues(sheetDoc, sheetDoc.getDocument(), sheetIndex, slot, 1, new Object[0]);
                                tail--;
                                columns--;
                                slotStart--;
                                for (int k = c + 1; k < groups.size(); k++) {
                                    slots.set(k, Integer.valueOf(slots.get(k).intValue() - 1));
                                }
                            } else {
                                // Ranges are inclusive, so the group's exclusive end is the last
                                // row plus one; only a real change is recorded and reported
                                // through markChanged.
                                p = dp[0];
                                int t = dp[1] + 1;
                                if (start != p || end != t) {
                                    if (sheetDoc.isRecording()) {
                                        sheetDoc.fireCommand(new CellAttributeCommand(sheetDoc.getDocument(), sheetIndex, slot,
                                                start, end, p, t));
                                    }
                                    old.setStartRow(p);
                                    old.setEndRow(t);
                                    info.markChanged(bind.size(), sheetIndex, slot, old);
                                }
                                ranges.remove(Integer.valueOf(key));
                            }
                        }
                        // levels left over get new groups after the last one
                        if (ranges.size() > 0) {
                            // New groups copy the cell ref of the group at slotStart and go into
                            // the columns after it, in increasing mark order, until every range is
                            // placed.
                            RowSpanElement sg = (RowSpanElement) CellLookup.getValueAt(bind, sheetIndex, slotStart);
                            slotStart++;
                            while (true) {
                                int[] loc = ranges.get(offset);
                                if (loc != null) {
                                    RowSpanElement g = (RowSpanElement) TextEditUtil.createRun(sheetDoc, sg.getCellRef(), loc[0], loc[1] + 1);
                                    g.setAltRef(offset);
                                    if (sheetDoc.isRecording()) {
                                        sheetDoc.fireCommand(new CellFormulaAction(ShapeUtil.getDocumentFromSheet(bind),
                                                g, slotStart));
                                    }
                                    CellLookup.applyValues(sheetDoc, bind, sheetIndex, slotStart, 0, new Object[]{g});
                                    tail++;
                                    columns++;
                                    slotStart++;
                                    ranges.remove(Integer.valueOf(offset));
                                    if (ranges.size() == 0) {
                                        break;
                                    }
                                }
                                offset++;
                            }
                        }
                        ranges.clear();
                    }
                    ranges = null;
                }
                // Reaching the end of the rows ends the method once the last span has been
                // handled.
                if (run == null) {
                    return;
                }
            }
            // Within a span, a row marked -1 closes the open range; a row with a new mark closes
            // it and opens one at this row; a row repeating the open mark is passed over by
            // continue, so its mark is not reset.
            if (ranges == null) {
                ranges = new Hashtable<>();
            }
            int mark = cellFormat.getBorderStyle4(run);
            if (mark == -1) {
                if (h != -1) {
                    ranges.put(h, new int[]{p, i - 1});
                    h = -1;
                }
            } else {
                if (h == mark) {
                    continue;
                }
                if (h != -1) {
                    ranges.put(h, new int[]{p, i - 1});
                }
                p = i;
                h = mark;
            }
            // Consumed marks go back to -1, and last records that at least one row was read.
            cellFormat.setBorderStyle(run, -1);
            last = run;
        }
    }

    /**
     * Regroups like reorderGroups, but first walks the groups from last to first and relabels or
     * splits each group whose rows carry marks that disagree with its alt ref. Walking backwards
     * keeps the columns of groups not yet visited unchanged when a new group is inserted after the
     * current one.
     */
    public static void mergeAdjacentGroups(app.imagecache.DocumentModel presDoc) {
        DoorData bind = presDoc.getDocument();
        DocumentModel sheetDoc = presDoc.getDocumentState();
        CellFormat cellFormat = sheetDoc.getEditor();
        int sheetIndex = presDoc.getSheetIndex();
        int startRow = presDoc.getRowStart();
        int columns = bind.getColumnCount(sheetIndex);
        FtRangeAttr last = null;
        for (int row = startRow; row < Integer.MAX_VALUE; row++) {
            FtRangeAttr run = (FtRangeAttr) CellLookup.getItemAt(bind, row, 0);
            if (run == null) {
                break;
            }
            if (cellFormat.getBorderStyle4(run) == -2) {
                cellFormat.setBorderStyle(run, 1);
            }
        }
        AppState info = bind.getBinder().getSettings();
        // split groups whose rows now carry a different level
        for (int i = columns - 1; i >= 0; i--) {
            RowSpanElement group = (RowSpanElement) CellLookup.getValueAt(bind, sheetIndex, i);
            int groupStart = group.getStartRow(sheetDoc);
            int groupLast = group.getEndRow(sheetDoc) - 1;
            int altRef = group.getAltRef();
            // A nonzero mark in a group with alt ref 0 relabels the group and ends its scan. A 0
            // mark in a nonzero group relabels it on the first row; on a later row, and only while
            // recording, the group is cut at that row and the rest becomes a new group inserted
            // right after it, on which the scan continues. Any other differing mark relabels the
            // group only on its first row.
            for (int row = groupStart; row <= groupLast; row++) {
                int mark = cellFormat.getBorderStyle4((FtRangeAttr) CellLookup.getItemAt(bind, row, 0));
                if (mark != -1 && mark != altRef) {
                    if (mark != 0 && altRef == 0) {
                        if (sheetDoc.isRecording()) {
                            sheetDoc.fireCommand(new CellAttributeCommand(group, group.getAltRef(), mark, 3));
                        }
                        group.setAltRef(mark);
                        break;
                    }
                    if (mark == 0 && altRef != 0) {
                        if (row == groupStart) {
                            if (sheetDoc.isRecording()) {
                                sheetDoc.fireCommand(new CellAttributeCommand(group, group.getAltRef(), mark, 3));
                            }
                            group.setAltRef(mark);
                        } else if (sheetDoc.isRecording()) {
                            int splitRow = row;
                            int groupEnd = group.getEndRow(sheetDoc);
                            TextFormatUtils.setParagraphBoundUndoable(group, sheetDoc, bind, sheetIndex, i, splitRow, 2);
                            info.markChanged(bind.size(), sheetIndex, i, group);
                            RowSpanElement newGroup = (RowSpanElement) TextEditUtil.createRun(sheetDoc, group.getCellRef(), splitRow, groupEnd);
                            newGroup.setAltRef(mark);
                            CellLookup.applyValues(sheetDoc, bind, sheetIndex, i + 1, 0, new Object[]{newGroup});
                            if (sheetDoc.isRecording()) {
                                sheetDoc.fireCommand(new CellFormulaAction(ShapeUtil.getDocumentFromSheet(bind),
                                        newGroup, i + 1));
                            }
                            group = newGroup;
                        }
                    } else if (row == groupStart) {
                        if (sheetDoc.isRecording()) {
                            sheetDoc.fireCommand(new CellAttributeCommand(group, group.getAltRef(), mark, 3));
                        }
                        group.setAltRef(mark);
                    }
                }
            }
        }
        // The column count is read again because splitting may have added groups; the matching
        // that follows works as in reorderGroups.
        int columns2 = bind.getColumnCount(sheetIndex);
        int h = -1;
        int p = -1;
        int tail = 0;
        Hashtable<Integer, int[]> ranges = null;
        int slotStart = 0;
        for (int i = startRow; i < Integer.MAX_VALUE; i++) {
            FtRangeAttr run = (FtRangeAttr) CellLookup.getItemAt(bind, i, 0);
            if (run == null || cellFormat.getBorderStyleRef(run) == 0) {
                if (ranges != null) {
                    if (h != -1) {
                        ranges.put(h, new int[]{p, i - 1});
                        h = -1;
                    }
                    if (ranges.size() == 0 && last != null) {
                        tail++;
                        for (; tail < columns2 && ((RowSpanElement) CellLookup.getValueAt(bind, sheetIndex, tail)).getAltRef() != 0; tail++) {
                        }
                    } else {
                        int[] dp = null;
                        ArrayList<RowSpanElement> groups = new ArrayList<>();
                        ArrayList<Integer> slots = new ArrayList<>();
                        for (; tail < columns2; tail++) {
                            RowSpanElement group = (RowSpanElement) CellLookup.getValueAt(bind, sheetIndex, tail);
                            int altRef = group.getAltRef();
                            if (groups.size() > 0 && altRef == 0) {
                                break;
                            }
                            groups.add(group);
                            slots.add(Integer.valueOf(tail));
                        }
                        int offset = 0;
                        for (int c = 0; c < groups.size(); c++) {
                            RowSpanElement old = groups.get(c);
                            int key = old.getAltRef();
                            int start = old.getStartRow(sheetDoc);
                            int end = old.getEndRow(sheetDoc);
                            int slot = slots.get(c);
                            slotStart = slot;
                            if (key > offset) {
                                for (; offset <= key; offset++) {
                                    dp = ranges.get(offset);
                                    if (dp != null) {
                                        if (sheetDoc.isRecording()) {
                                            sheetDoc.fireCommand(new CellAttributeCommand(old, old.getAltRef(), offset, 3));
                                        }
                                        old.setAltRef(offset);
                                        key = offset;
                                        offset++;
                                        break;
                                    }
                                }
                            } else {
                                dp = ranges.get(key);
                                offset++;
                            }
                            if (dp == null) {
                                if (sheetDoc.isRecording()) {
                                    sheetDoc.fireCommand(new RecalcCommand(sheetDoc, bind, sheetIndex, slot, new TextRun[]{old}));
                                }
                                CellLookup.applyValues(sheetDoc, sheetDoc.getDocument(), sheetIndex, slot, 1, new Object[0]);
                                tail--;
                                columns2--;
                                slotStart--;
                                for (int k = c + 1; k < groups.size(); k++) {
                                    slots.set(k, Integer.valueOf(slots.get(k).intValue() - 1));
                                }
                            } else {
                                p = dp[0];
                                int t = dp[1] + 1;
                                if (start != p || end != t) {
                                    if (sheetDoc.isRecording()) {
                                        sheetDoc.fireCommand(new CellAttributeCommand(sheetDoc.getDocument(), sheetIndex, slot,
                                                start, end, p, t));
                                    }
                                    old.setStartRow(p);
                                    old.setEndRow(t);
                                    info.markChanged(bind.size(), sheetIndex, slot, old);
                                }
                                ranges.remove(Integer.valueOf(key));
                            }
                        }
                        if (ranges.size() > 0) {
                            RowSpanElement sg = (RowSpanElement) CellLookup.getValueAt(bind, sheetIndex, slotStart);
                            slotStart++;
                            while (true) {
                                int[] loc = ranges.get(offset);
                                if (loc != null) {
                                    RowSpanElement g = (RowSpanElement) TextEditUtil.createRun(sheetDoc, sg.getCellRef(), loc[0], loc[1] + 1);
                                    g.setAltRef(offset);
                                    // Here the group is inserted before its CellFormulaAction is
                                    // recorded, the opposite order to reorderGroups.
                                    CellLookup.applyValues(sheetDoc, bind, sheetIndex, slotStart, 0, new Object[]{g});
                                    if (sheetDoc.isRecording()) {
                                        sheetDoc.fireCommand(new CellFormulaAction(ShapeUtil.getDocumentFromSheet(bind),
                                                g, slotStart));
                                    }
                                    tail++;
                                    columns2++;
                                    slotStart++;
                                    ranges.remove(Integer.valueOf(offset));
                                    if (ranges.size() == 0) {
                                        break;
                                    }
                                }
                                offset++;
                            }
                        }
                        ranges.clear();
                    }
                    ranges = null;
                }
                if (run == null) {
                    return;
                }
            }
            if (ranges == null) {
                ranges = new Hashtable<>();
            }
            int mark = cellFormat.getBorderStyle4(run);
            if (mark == -1) {
                if (h != -1) {
                    ranges.put(h, new int[]{p, i - 1});
                    h = -1;
                }
            } else {
                if (h == mark) {
                    continue;
                }
                if (h != -1) {
                    ranges.put(h, new int[]{p, i - 1});
                }
                p = i;
                h = mark;
            }
            cellFormat.setBorderStyle(run, -1);
            last = run;
        }
    }

    /**
     * Brings the groups in line with the row levels: each level-0 row gets a one-row group, and
     * the rows with a level after it one group, or two on a fixed-type slide with a matching
     * second group. Each call repairs the first mismatch it finds, recording the change while
     * recording, and then calls itself to start over; it returns once a pass finds every group in
     * place. The surplus count in groups decides whether a mismatch is fixed by resizing, deleting
     * or inserting a group.
     */
    public static void rebuildGroups(app.imagecache.DocumentModel model) {
        DoorData docx = model.getDocument();
        DocumentModel sheetDoc = model.getDocumentState();
        CellFormat format = sheetDoc.getEditor();
        int sheetIndex = model.getSheetIndex();
        int startRow = model.getRowStart();
        int rowCount = 0;
        int slotIndex = 0;
        boolean last = false;
        int len = 0;
        // rowCount is the number of rows from startRow on; len counts the groups the rows call
        // for, one per level-0 row plus one for each level-0 row directly followed by a row with a
        // level. Example: levels 0, 1, 2, 0, 0, 1 give len 5.
        for (int i = startRow; i < Integer.MAX_VALUE; i++) {
            TextRun run = CellLookup.getItemAt(docx, i, 0);
            if (run == null) {
                rowCount = i - startRow;
                break;
            }
            if (format.getBorderStyleRef(run) == 0) {
                len++;
                last = true;
            } else {
                if (last) {
                    len++;
                }
                last = false;
            }
        }
        // groupCount ends just after the last non-null group column; groups is its surplus over
        // len, positive when groups must go and negative when groups are missing.
        int groupCount = docx.getColumnCount(sheetIndex);
        for (int i = groupCount - 1; i >= 0; i--) {
            if (CellLookup.getValueAt(docx, sheetIndex, i) != null) {
                groupCount = i + 1;
                break;
            }
        }
        AppState info = docx.getBinder().getSettings();
        int groups = groupCount - len;
        int i = startRow;
        while (i < rowCount + startRow) {
            TextRun row = CellLookup.getItemAt(docx, i, 0);
            int st = format.getBorderStyleRef(row);
            RowSpanElement group = (RowSpanElement) CellLookup.getValueAt(docx, sheetIndex, slotIndex);
            // A missing group is created as a one-row group at this column, then the pass
            // restarts.
            if (group == null) {
                if (sheetDoc.isRecording()) {
                    sheetDoc.fireCommand(new RecalcCommand(sheetDoc, docx, sheetIndex, slotIndex, new TextRun[]{group}));
                }
                RowSpanElement g = (RowSpanElement) TextEditUtil.createRun(sheetDoc, null, i, i + 1);
                CellLookup.applyValues(sheetDoc, docx, sheetIndex, slotIndex, 1, new Object[]{g});
                if (sheetDoc.isRecording()) {
                    sheetDoc.fireCommand(new CellFormulaAction(model, g, slotIndex));
                }
                rebuildGroups(model);
                return;
            }
            // A group with no rows is set to the current row, the next group is made to start
            // right after it, and the pass restarts.
            if (group.getEndRow(sheetDoc) - group.getStartRow(sheetDoc) == 0) {
                if (sheetDoc.isRecording()) {
                    sheetDoc.fireCommand(new CellAttributeCommand(sheetDoc.getDocument(), sheetIndex, slotIndex,
                            group.getStartRow(sheetDoc), group.getEndRow(sheetDoc), i, i + 1));
                }
                group.setStartRow(i);
                group.setEndRow(i + 1);
                info.markChanged(docx.size(), sheetIndex, slotIndex, group);
                RowSpanElement next = (RowSpanElement) CellLookup.getValueAt(docx, sheetIndex, slotIndex + 1);
                if (next != null) {
                    TextFormatUtils.setParagraphBoundUndoable(next, sheetDoc, docx, sheetIndex, slotIndex + 1, i + 1, 1);
                }
                info.markChanged(docx.size(), sheetIndex, slotIndex + 1, next);
                rebuildGroups(model);
                return;
            }
            // A title row needs a group covering exactly that row. With a surplus of 0 the current
            // group is narrowed to it; with a larger surplus the next group is moved onto the row
            // and the current one deleted; when groups are missing, or savedGroups is set, a new
            // one-row group is inserted.
            if (st == 0) {
                if (group.getStartRow(sheetDoc) == i && group.getEndRow(sheetDoc) == i + 1) {
                    slotIndex++;
                    i++;
                    continue;
                }
                if (groups >= 0 && savedGroups == null) {
                    if (groups == 0) {
                        if (sheetDoc.isRecording()) {
                            sheetDoc.fireCommand(new CellAttributeCommand(sheetDoc.getDocument(), sheetIndex, slotIndex,
                                    group.getStartRow(sheetDoc), group.getEndRow(sheetDoc), i, i + 1));
                        }
                        group.setStartRow(i);
                        group.setEndRow(i + 1);
                        info.markChanged(docx.size(), sheetIndex, slotIndex, group);
                        RowSpanElement next = (RowSpanElement) CellLookup.getValueAt(docx, sheetIndex, slotIndex + 1);
                        if (next != null) {
                            TextFormatUtils.setParagraphBoundUndoable(next, sheetDoc, docx, sheetIndex, slotIndex + 1, i + 1, 1);
                        }
                        info.markChanged(docx.size(), sheetIndex, slotIndex + 1, next);
                    } else {
                        RowSpanElement next = (RowSpanElement) CellLookup.getValueAt(docx, sheetIndex, slotIndex + 1);
                        if (next != null) {
                            if (sheetDoc.isRecording()) {
                                sheetDoc.fireCommand(new CellAttributeCommand(docx, sheetIndex, slotIndex + 1,
                                        next.getStartRow(sheetDoc), next.getEndRow(sheetDoc), i, i + 1));
                            }
                            next.setStartRow(i);
                            next.setEndRow(i + 1);
                        }
                        if (sheetDoc.isRecording()) {
                            sheetDoc.fireCommand(new RecalcCommand(sheetDoc, docx, sheetIndex, slotIndex, new TextRun[]{group}));
                        }
                        CellLookup.applyValues(sheetDoc, sheetDoc.getDocument(), sheetIndex, slotIndex, 1, new Object[0]);
                        info.markChanged(docx.size(), sheetIndex, slotIndex, next);
                    }
                } else {
                    RowSpanElement g = (RowSpanElement) TextEditUtil.createRun(sheetDoc, null, i, i + 1);
                    if (sheetDoc.isRecording()) {
                        sheetDoc.fireCommand(new CellFormulaAction(model, g, slotIndex));
                    }
                    CellLookup.applyValues(sheetDoc, docx, sheetIndex, slotIndex, 0, new Object[]{g});
                    RowSpanElement next = (RowSpanElement) CellLookup.getValueAt(docx, sheetIndex, slotIndex + 1);
                    if (next != null) {
                        TextFormatUtils.setParagraphBoundUndoable(next, sheetDoc, docx, sheetIndex, slotIndex + 1, i + 1, 1);
                    }
                    info.markChanged(docx.size(), sheetIndex, slotIndex + 1, next);
                }
                rebuildGroups(model);
                return;
            }
            // On the last row, a matching one-row group ends the loop and the columns after it are
            // cleared; otherwise the group is set to that row, the tail cleared and the pass
            // restarted.
            if (i == rowCount + startRow - 1) {
                if (group.getStartRow(sheetDoc) == i && group.getEndRow(sheetDoc) == i + 1) {
                    slotIndex++;
                    i++;
                    removeGroupTail(docx, sheetIndex, slotIndex, sheetDoc, groupCount);
                    continue;
                }
                if (sheetDoc.isRecording()) {
                    sheetDoc.fireCommand(new CellAttributeCommand(group, group.getStartRow(sheetDoc), group.getEndRow(sheetDoc),
                            i, i + 1));
                }
                group.setStartRow(i);
                group.setEndRow(i + 1);
                slotIndex++;
                removeGroupTail(docx, sheetIndex, slotIndex, sheetDoc, groupCount);
                rebuildGroups(model);
                return;
            }
            // end_ runs past the consecutive rows with a level, so rows i to end_ - 1 form the
            // body span; x is the index of the span holding the row, and the slide comes from
            // savedGroups while it is set.
            int end_ = i + 1;
            int x = indexOfSpan(sheetDoc, row.getStart(sheetDoc), false);
            TextRun nextRow;
            for (int nextLevel = format.getBorderStyleRef(CellLookup.getItemAt(docx, end_, 0));
                 nextLevel > 0 && end_ < rowCount + startRow; nextLevel = format.getBorderStyleRef(nextRow)) {
                end_++;
                nextRow = CellLookup.getItemAt(docx, end_, 0);
                if (nextRow == null) {
                    break;
                }
            }
            PresentationSlide slide;
            if (savedGroups != null) {
                slide = savedGroups[x];
            } else {
                slide = model.getSlide(x);
            }
            // On a fixed-type slide the group must start at i. Covering the whole body, it gets
            // count 1 unless its count is already 1 or 2.
            if (slide != null && slide.getSlideType().isFixed()) {
                if (group.getStartRow(sheetDoc) != i) {
                    int oldStart = group.getStartRow(sheetDoc);
                    group.setStartRow(i);
                    int oldEnd = group.getEndRow(sheetDoc);
                    if (oldEnd == i) {
                        group.setEndRow(i + 1);
                    }
                    if (sheetDoc.isRecording()) {
                        sheetDoc.fireCommand(new CellAttributeCommand(group, oldStart, oldEnd, i, group.getEndRow(sheetDoc)));
                    }
                    rebuildGroups(model);
                    return;
                }
                if (group.getEndRow(sheetDoc) == end_) {
                    slotIndex++;
                    i = end_;
                    if (format.getCount(group) != 1 && format.getCount(group) != 2) {
                        AttributeSet2 attrs = new AttributeSet2();
                        format.setCount(attrs, 1);
                        try {
                            sheetDoc.applyAttributes(group.getStart(sheetDoc), 1L, attrs);
                        } catch (Exception e) {
                        }
                    }
                    if (i == rowCount + startRow) {
                        removeGroupTail(docx, sheetIndex, slotIndex, sheetDoc, groupCount);
                    }
                    continue;
                }
                // A group ending short of the body must be followed by a group covering the rest;
                // the pair then gets counts 1 and 2. Otherwise the next group is fitted to the
                // rest according to the surplus, and groups drops by one because this slide uses
                // two groups.
                if (group.getEndRow(sheetDoc) < end_) {
                    slotIndex++;
                    groups--;
                    int last_ = group.getEndRow(sheetDoc);
                    RowSpanElement group_ = group;
                    RowSpanElement g = (RowSpanElement) CellLookup.getValueAt(docx, sheetIndex, slotIndex);
                    if (g == null) {
                        RowSpanElement g2 = (RowSpanElement) TextEditUtil.createRun(sheetDoc, null, last_, end_);
                        CellLookup.applyValues(sheetDoc, docx, sheetIndex, slotIndex, 1, new Object[]{g2});
                        if (sheetDoc.isRecording()) {
                            sheetDoc.fireCommand(new CellFormulaAction(model, g2, slotIndex));
                        }
                        rebuildGroups(model);
                        return;
                    }
                    if (g.getEndRow(sheetDoc) == end_ && g.getStartRow(sheetDoc) == last_) {
                        slotIndex++;
                        i = end_;
                        if (format.getCount(group_) != 1) {
                            AttributeSet2 attrs = new AttributeSet2();
                            format.setCount(attrs, 1);
                            try {
                                sheetDoc.applyAttributes(group_.getStart(sheetDoc), 1L, attrs);
                            } catch (Exception e) {
                            }
                        }
                        if (format.getCount(g) != 2) {
                            AttributeSet2 attrs = new AttributeSet2();
                            format.setCount(attrs, 2);
                            try {
                                sheetDoc.applyAttributes(g.getStart(sheetDoc), 1L, attrs);
                            } catch (Exception e) {
                            }
                        }
                        if (i == rowCount + startRow) {
                            removeGroupTail(docx, sheetIndex, slotIndex, sheetDoc, groupCount);
                        }
                        continue;
                    }
                    if (groups == 0) {
                        if (sheetDoc.isRecording()) {
                            sheetDoc.fireCommand(new CellAttributeCommand(sheetDoc.getDocument(), sheetIndex, slotIndex,
                                    g.getStartRow(sheetDoc), g.getEndRow(sheetDoc), last_, end_));
                        }
                        g.setStartRow(last_);
                        g.setEndRow(end_);
                        info.markChanged(docx.size(), sheetIndex, slotIndex, g);
                        RowSpanElement g2 = (RowSpanElement) CellLookup.getValueAt(docx, sheetIndex, slotIndex + 1);
                        if (g2 != null) {
                            TextFormatUtils.setParagraphBoundUndoable(g2, sheetDoc, docx, sheetIndex, slotIndex + 1, end_, 1);
                        }
                        info.markChanged(docx.size(), sheetIndex, slotIndex + 1, g2);
                    } else if (groups > 0) {
                        RowSpanElement g2 = (RowSpanElement) CellLookup.getValueAt(docx, sheetIndex, slotIndex + 1);
                        if (g2 != null) {
                            if (sheetDoc.isRecording()) {
                                sheetDoc.fireCommand(new CellAttributeCommand(docx, sheetIndex, slotIndex + 1,
                                        g2.getStartRow(sheetDoc), g2.getEndRow(sheetDoc), last_, end_));
                            }
                            g2.setStartRow(last_);
                            g2.setEndRow(end_);
                        }
                        if (sheetDoc.isRecording()) {
                            sheetDoc.fireCommand(new RecalcCommand(sheetDoc, docx, sheetIndex, slotIndex, new TextRun[]{g}));
                        }
                        CellLookup.applyValues(sheetDoc, sheetDoc.getDocument(), sheetIndex, slotIndex, 1, new Object[0]);
                        info.markChanged(docx.size(), sheetIndex, slotIndex, g2);
                    } else {
                        RowSpanElement g2 = (RowSpanElement) TextEditUtil.createRun(sheetDoc, null, last_, end_);
                        if (sheetDoc.isRecording()) {
                            sheetDoc.fireCommand(new CellFormulaAction(model, g2, slotIndex));
                        }
                        CellLookup.applyValues(sheetDoc, docx, sheetIndex, slotIndex, 0, new Object[]{g2});
                        RowSpanElement g3 = (RowSpanElement) CellLookup.getValueAt(docx, sheetIndex, slotIndex + 1);
                        if (g3 != null) {
                            TextFormatUtils.setParagraphBoundUndoable(g3, sheetDoc, docx, sheetIndex, slotIndex + 1, end_, 1);
                        }
                        info.markChanged(docx.size(), sheetIndex, slotIndex + 1, g3);
                    }
                    rebuildGroups(model);
                    return;
                }
                // A fixed-type group reaching past the body is narrowed to the body span and the
                // next group made to start after it.
                if (sheetDoc.isRecording()) {
                    sheetDoc.fireCommand(new CellAttributeCommand(sheetDoc.getDocument(), sheetIndex, slotIndex,
                            group.getStartRow(sheetDoc), group.getEndRow(sheetDoc), i, end_));
                }
                group.setStartRow(i);
                group.setEndRow(end_);
                info.markChanged(docx.size(), sheetIndex, slotIndex, group);
                RowSpanElement next = (RowSpanElement) CellLookup.getValueAt(docx, sheetIndex, slotIndex + 1);
                if (next != null) {
                    TextFormatUtils.setParagraphBoundUndoable(next, sheetDoc, docx, sheetIndex, slotIndex + 1, end_, 1);
                }
                info.markChanged(docx.size(), sheetIndex, slotIndex + 1, next);
                rebuildGroups(model);
                return;
            }
            // On other slides one group must cover the whole body span; a mismatch is fixed as for
            // title rows, with rows i to end_ in place of one row.
            if (group.getStartRow(sheetDoc) == i && group.getEndRow(sheetDoc) == end_) {
                slotIndex++;
                i = end_;
                if (i == rowCount + startRow) {
                    removeGroupTail(docx, sheetIndex, slotIndex, sheetDoc, groupCount);
                }
                continue;
            }
            if (groups == 0) {
                if (sheetDoc.isRecording()) {
                    sheetDoc.fireCommand(new CellAttributeCommand(sheetDoc.getDocument(), sheetIndex, slotIndex,
                            group.getStartRow(sheetDoc), group.getEndRow(sheetDoc), i, end_));
                }
                group.setStartRow(i);
                group.setEndRow(end_);
                info.markChanged(docx.size(), sheetIndex, slotIndex, group);
                RowSpanElement next = (RowSpanElement) CellLookup.getValueAt(docx, sheetIndex, slotIndex + 1);
                if (next != null) {
                    TextFormatUtils.setParagraphBoundUndoable(next, sheetDoc, docx, sheetIndex, slotIndex + 1, end_, 1);
                }
                info.markChanged(docx.size(), sheetIndex, slotIndex + 1, next);
            } else if (groups > 0) {
                RowSpanElement next = (RowSpanElement) CellLookup.getValueAt(docx, sheetIndex, slotIndex + 1);
                if (next != null) {
                    if (sheetDoc.isRecording()) {
                        sheetDoc.fireCommand(new CellAttributeCommand(docx, sheetIndex, slotIndex + 1,
                                next.getStartRow(sheetDoc), next.getEndRow(sheetDoc), i, end_));
                    }
                    next.setStartRow(i);
                    next.setEndRow(end_);
                }
                if (sheetDoc.isRecording()) {
                    sheetDoc.fireCommand(new RecalcCommand(sheetDoc, docx, sheetIndex, x, new TextRun[]{group}));
                }
                CellLookup.applyValues(sheetDoc, sheetDoc.getDocument(), sheetIndex, slotIndex, 1, new Object[0]);
                info.markChanged(docx.size(), sheetIndex, slotIndex, next);
            } else {
                RowSpanElement g = (RowSpanElement) TextEditUtil.createRun(sheetDoc, null, i, end_);
                if (sheetDoc.isRecording()) {
                    sheetDoc.fireCommand(new CellFormulaAction(model, g, slotIndex));
                }
                CellLookup.applyValues(sheetDoc, docx, sheetIndex, slotIndex, 0, new Object[]{g});
                RowSpanElement next = (RowSpanElement) CellLookup.getValueAt(docx, sheetIndex, slotIndex + 1);
                if (next != null) {
                    TextFormatUtils.setParagraphBoundUndoable(next, sheetDoc, docx, sheetIndex, slotIndex + 1, end_, 1);
                }
                info.markChanged(docx.size(), sheetIndex, slotIndex + 1, next);
            }
            rebuildGroups(model);
            return;
        }
    }

    /**
     * Returns the index of the span holding pos by counting level-0 rows from the row after the
     * sheet base until the first row starting past pos, or at pos when checkZeroSpan is set, not
     * counting that row itself. Example: with level-0 rows at base + 0 and base + 3, a pos inside
     * row base + 4 gives 1.
     */
    private static int indexOfSpan(DocumentModel sheetDoc, long pos, boolean checkZeroSpan) {
        int rows = sheetDoc.getRowCount(0L);
        int groupIndex = 0;
        int row = TextEditUtil.rowBase(sheetDoc, pos);
        DoorData bind = sheetDoc.getDocument();
        CellFormat format = sheetDoc.getEditor();
        for (int i = 1; i < rows; i++) {
            TextRun run = CellLookup.getItemAt(bind, i + row, 0);
            boolean checked = format.getBorderStyleRef(run) == 0;
            if (checked) {
                groupIndex++;
            }
            if (checkZeroSpan ? pos <= run.getStart(sheetDoc) : pos < run.getStart(sheetDoc)) {
                return groupIndex - (checked ? 1 : 0);
            }
        }
        return groupIndex;
    }

    /**
     * Writes into range the start of the spanIndex-th level-0 row, counting from 0, and the start
     * of the next level-0 row; for the last span range[1] becomes the end of the last row.
     * Example: level-0 rows at 0 and 3 and spanIndex 0 give the starts of rows 0 and 3.
     */
    private static void getSpanBounds(DocumentModel sheetDoc, int spanIndex, long[] range) {
        int rows = sheetDoc.getRowCount(0L);
        TextRun cell = null;
        CellFormat format = sheetDoc.getEditor();
        int index = -1;
        int row = TextEditUtil.rowBase(sheetDoc, 0L);
        for (int i = 0; i < rows; i++) {
            cell = CellLookup.getItemAt(sheetDoc.getDocument(), i + row, 0);
            if (index < spanIndex && format.getBorderStyleRef(cell) == 0 && ++index == spanIndex) {
                range[0] = cell.getStart(sheetDoc);
            } else if (index == spanIndex && format.getBorderStyleRef(cell) == 0) {
                range[1] = cell.getStart(sheetDoc);
                return;
            }
        }
        range[1] = cell.getEnd(sheetDoc);
    }

    /**
     * Checks each span's leaf elements against the first leaf's superscript state. At the first
     * mixed span the slide is marked, a change event for its outline range is fired and the whole
     * check starts over from the first span; it returns once one full check finds no mixed span.
     */
    private static void splitMixedSpans(DocumentModel sheetDoc) {
        int rowCount = TextFormatUtils.countVisibleRows(sheetDoc);
        long[] range = new long[2];
        boolean mark = false;
        CellFormat fmt = sheetDoc.getEditor();
        for (int i = 0; i < rowCount; i++) {
            getSpanBounds(sheetDoc, i, range);
            TextRun body;
            for (long s = range[0]; s < range[1]; s = body.getEnd(sheetDoc)) {
                body = sheetDoc.getLeafElement(s);
                boolean sup = fmt.isSuperscript(body);
                if (s == range[0]) {
                    mark = sup;
                } else if (sup != mark) {
                    AttrApplier.markSlide(ShapeUtil.getDocumentOf(sheetDoc), i, 1);
                    long[] rr = new long[2];
                    TextFormatUtils.getOutlineRange(sheetDoc, i, rr);
                    ChangeEvent2 event = ((WpDocument) sheetDoc).createNode(sheetDoc, rr[0], rr[1] - rr[0], 32, 0);
                    ((WpDocument) sheetDoc).fireChangedUpdate(event);
                    splitMixedSpans(sheetDoc);
                    return;
                }
            }
        }
    }

    /**
     * Sets attribute 307 on each row from r1 to r2 from getSlideMarkId, given the alt ref of the
     * row's group, the row's level and the layout of its slide. It stops at the first row whose
     * slide is missing.
     */
    private static void refreshCellWidths(DocumentModel sheetDoc, int r1, int r2) {
        DoorData bind = sheetDoc.getDocument();
        CellFormat format = sheetDoc.getEditor();
        AttributeSet2 attrs = new AttributeSet2();
        app.imagecache.DocumentModel presDoc = ShapeUtil.getDocumentOf(sheetDoc);
        for (int i = r1; i <= r2; i++) {
            TextRun run = CellLookup.getItemAt(bind, i, 0);
            long pos = run.getStart(sheetDoc);
            PresentationSlide slide = presDoc.getSlide(indexOfSpan(sheetDoc, pos, false));
            if (slide == null) {
                return;
            }
            int sf = format.getBorderStyleRef(run);
            format.setAttr307(attrs, AttrApplier.getSlideMarkId(presDoc, -1,
                    findGroup(sheetDoc, presDoc.getSheetIndex(), i).getAltRef(), sf, slide.getLayout()));
            sheetDoc.applyAttributes(pos, 1L, attrs);
        }
    }

    /**
     * Linear search of the main sheet's groups for the first that holds row, with the end row
     * exclusive; returns null when there are no groups or none holds it.
     */
    private static RowSpanElement findGroup(DocumentModel sheetDoc, int sheetIndex, int row) {
        DoorData sheet = sheetDoc.getDocument().getMainSheet();
        int count = CellLookup.getGroupCount(sheet, sheetIndex);
        if (count == 0) {
            return null;
        }
        for (int i = 0; i < count; i++) {
            RowSpanElement group = (RowSpanElement) CellLookup.getItemAt(sheet, sheetIndex, i);
            if (group != null && row >= group.getStartRow(sheetDoc) && row < group.getEndRow(sheetDoc)) {
                return group;
            }
        }
        return null;
    }

    /**
     * For each slide overlapping rows r1 to r2, creates the slide objects its groups call for but
     * the slide lacks: a title object when the title group spans more than 1, and body objects for
     * a body group that starts on a row with a level. Each creation is recorded with
     * ObjectSelectAction at the slot count taken before it.
     */
    private static void fixGroupBoundaries(DocumentModel sheetDoc, int r1, int r2) {
        DoorData sheet = sheetDoc.getDocument();
        app.imagecache.DocumentModel model = ShapeUtil.getDocumentFromSheet(sheet);
        CellFormat format = sheetDoc.getEditor();
        long s = CellLookup.getItemAt(sheet, r1, 0).getStart(sheetDoc);
        long e = CellLookup.getItemAt(sheet, r2, 0).getEnd(sheetDoc);
        int slide1 = TextFormatUtils.findParentIndex(sheetDoc, s, false);
        int slide2 = TextFormatUtils.findParentIndex(sheetDoc, e, true);
        for (int i = slide1; i <= slide2; i++) {
            int r = AttrApplier.getPreviousIndex(model, i);
            TextRun cell = CellLookup.getItemAt(sheet, model.getSheetIndex(), r);
            if (cell.getSpanLength(sheetDoc) > 1L) {
                PresentationSlide slide = model.getSlide(i);
                if (slide.getTitleObject() == null) {
                    int last = slide.getSlotCount();
                    ISolidObject title = slide.createTitleObject((RowSpanElement) cell);
                    sheetDoc.fireCommand(new ObjectSelectAction(slide, title, last));
                }
            }
            r++;
            TextRun body = CellLookup.getItemAt(sheet, model.getSheetIndex(), r);
            if (body != null && body.getSpanLength(sheetDoc) > 1L && format.getBorderStyleRef(
                    CellLookup.getItemAt(sheet, ((RowSpanElement) body).getStartRow(sheetDoc), 0)) > 0) {
                PresentationSlide slide = model.getSlide(i);
                // Fixed-type slides may have two body objects. When the group after the body group
                // is also a body group, both must exist; if one object was found for both, count
                // decides which is treated as missing, count 1 keeping the first. With a single
                // body group, count 2 needs the second object and any other count the first.
                if (slide.getSlideType().isFixed()) {
                    ISolidObject ob1 = slide.findObjectByBody(1);
                    ISolidObject ob2 = slide.findObjectByBody(2);
                    int count = format.getCount(body);
                    boolean sign = false;
                    r++;
                    TextRun second = CellLookup.getItemAt(sheet, model.getSheetIndex(), r);
                    if (second != null && second.getSpanLength(sheetDoc) > 1L && format.getBorderStyleRef(
                            CellLookup.getItemAt(sheet, ((RowSpanElement) second).getStartRow(sheetDoc), 0)) > 0) {
                        sign = true;
                    }
                    if (sign) {
                        if (ob1 == ob2) {
                            if (count == 1) {
                                ob2 = null;
                            } else {
                                ob1 = null;
                            }
                        }
                        if (ob1 == null) {
                            int last = slide.getSlotCount();
                            ISolidObject divb = slide.createBodyObject((RowSpanElement) body, 1);
                            sheetDoc.fireCommand(new ObjectSelectAction(slide, divb, last));
                        }
                        if (ob2 == null) {
                            int last = slide.getSlotCount();
                            ISolidObject divb = slide.createBodyObject((RowSpanElement) second, 2);
                            sheetDoc.fireCommand(new ObjectSelectAction(slide, divb, last));
                        }
                        if (ob1 == null || ob2 == null) {
                            // After any creation the slide is re-applied and a MarkCommand(false)
                            // is fired.
                            AttrApplier.applyEdit(i, model);
                            sheetDoc.fireCommand(new MarkCommand(model, i, false));
                        }
                    } else if (count == 2) {
                        if (ob2 == null) {
                            int last = slide.getSlotCount();
                            ISolidObject divb = slide.createBodyObject((RowSpanElement) body, 2);
                            sheetDoc.fireCommand(new ObjectSelectAction(slide, divb, last));
                            AttrApplier.applyEdit(i, model);
                            sheetDoc.fireCommand(new MarkCommand(model, i, false));
                        }
                    } else if (ob1 == null) {
                        int last = slide.getSlotCount();
                        ISolidObject divb = slide.createBodyObject((RowSpanElement) body, 1);
                        sheetDoc.fireCommand(new ObjectSelectAction(slide, divb, last));
                        AttrApplier.applyEdit(i, model);
                        sheetDoc.fireCommand(new MarkCommand(model, i, false));
                    }
                } else if (slide.findMainObject() == null) {
                    int last = slide.getSlotCount();
                    ISolidObject divb = slide.createBodyObject((RowSpanElement) body, 1);
                    sheetDoc.fireCommand(new ObjectSelectAction(slide, divb, last));
                    AttrApplier.applyEdit(i, model);
                    sheetDoc.fireCommand(new MarkCommand(model, i, false));
                }
            }
        }
    }

    /**
     * Fills item with a copy of s to e and its group records. The assistant node is created on
     * first use, so an empty or negative span still leaves the item with one before returning.
     */
    protected static void prepareClipRoots(DocumentModel sheetDoc, long s, long e, ClipItem item) {
        Document2 binder = item.getDataBinder();
        int[][][] roots = new int[1][][];
        ArrayList<Object> masks = new ArrayList<>(1);
        ObjectNode node;
        if (item.getAssistant() == null) {
            node = new ObjectNode(sheetDoc);
            item.setAssistant(node);
        } else {
            node = (ObjectNode) item.getAssistant();
        }
        long pos = s;
        long span = e - s;
        if (span <= 0L) {
            return;
        }
        // The copy goes into the item's binder; collectClipItems attaches the records of the
        // groups the range covers, and the copy's roots become the item's single root set.
        ObjectNode copy = (ObjectNode) sheetDoc.copyRange(pos, span, binder);
        node.attachCopy(copy);
        collectClipItems(sheetDoc, pos, span, copy);
        PasteHelper.finishCopy(copy);
        roots[0] = copy.getRoots();
        masks.add(BitMaskUtil.buildMask(sheetDoc, pos, span));
        item.setRoots(roots);
    }

    /**
     * Inserts the copy held by item at position and fires one insert event for its length. Nothing
     * is inserted when the assistant node is empty or has no first child.
     */
    public static void insertClipItem(DocumentModel sheetDoc, long position, ClipItem item) {
        long span = 0L;
        long pos = position;
        ObjectNode clipNode = (ObjectNode) item.getAssistant();
        if (clipNode.size() == 0) {
            return;
        }
        ClipInsertAction action = null;
        if (sheetDoc.isRecording()) {
            action = new ClipInsertAction(sheetDoc, position, span, item);
            sheetDoc.fireCommand(action);
        }
        // atStart is decided before the insert: true when position is the line end, which places
        // the inserted groups after the current one.
        boolean atStart = position == sheetDoc.getLineEnd(position);
        ObjectNode copy = (ObjectNode) clipNode.getChild(0);
        if (copy == null) {
            return;
        }
        long length = copy.getLength();
        TextRun[] cells = copy.getRecords(sheetDoc, copy.getRecordCount());
        // The layout is updated and refreshed for the copy's length; layers are painted and groups
        // placed only while recording.
        ChangeEvent2 insertEvent = ((WpDocument) sheetDoc).createNode(sheetDoc, pos, length, 1, 0);
        LayoutUpdater.apply(pos, length, cells, -2, insertEvent);
        sheetDoc.getRefresher().refresh(sheetDoc, pos, length, true);
        if (sheetDoc.isRecording()) {
            DocumentHelper2.paintLayers(sheetDoc, pos, length, copy);
            placeInsertedGroups(copy.getRecords(sheetDoc, copy.getRecordIndex()), sheetDoc, pos, atStart);
        }
        TableHelper.sortTables(sheetDoc);
        ((WpDocument) sheetDoc).fireInsertUpdate(insertEvent);
        // span is 0 here, so the recorded action and the refresh both take the copy's length.
        long total = span + length;
        if (action != null) {
            action.setLength(total);
        }
        ViewRefresher.refreshRange(sheetDoc, position, total);
        sheetDoc.getEditor().reset();
    }

    /**
     * Fits the groups copied with the text into the group columns at the insertion point. At a
     * line end they follow the current group, which is cut at the insertion row; otherwise the
     * first one takes over the current group's start and, when the insertion row is a level-0 row
     * below it, a head group with alt ref 0 is inserted for the rows before. Later groups stack
     * from refRow, and each group takes its alt ref from the mark on its first row.
     */
    private static void placeInsertedGroups(TextRun[] groups, DocumentModel sheetDoc, long position, boolean atStart) {
        if (groups != null && groups.length != 0) {
            RowSpanElement group = (RowSpanElement) sheetDoc.getNodeAt(position);
            int slotIndex = TextEditUtil.columnAt(sheetDoc, position);
            int refRow = group.getStartRow(sheetDoc);
            int docIndex = sheetDoc.getSpanInfo(position).getSlotIndex(0L);
            DoorData bind = sheetDoc.getSpanInfo(position).getSheetOf(position);
            int cellRow = TextEditUtil.getLineIndex(sheetDoc, position);
            CellFormat format = sheetDoc.getEditor();
            app.imagecache.DocumentModel model = ShapeUtil.getDocumentFromSheet(bind);
            if (atStart) {
                slotIndex++;
            }
            int len = groups.length;
            boolean first = true;
            for (int i = 0; i < len; i++) {
                if (groups[i] == null) {
                    i++;
                } else {
                    RowSpanElement newGroup = (RowSpanElement) groups[i];
                    int rows = newGroup.getEndRow(sheetDoc) - newGroup.getStartRow(sheetDoc);
                    if (atStart) {
                        if (first) {
                            TextFormatUtils.setParagraphBoundUndoable(group, sheetDoc, bind, docIndex,
                                    AttrApplier.indexOfGroup(model, group), cellRow, 2);
                            if (sheetDoc.isRecording()) {
                                sheetDoc.fireCommand(new CellAttributeCommand(newGroup, newGroup.getStartRow(sheetDoc),
                                        newGroup.getEndRow(sheetDoc), cellRow, cellRow + rows));
                            }
                            newGroup.setStartRow(cellRow);
                            newGroup.setEndRow(cellRow + rows);
                            // The first group is then replaced by a fresh run built from its cell
                            // ref attributes and rows, with its style copied, before it is
                            // inserted.
                            refRow = cellRow + rows;
                            AttributeSet2 attrs = new AttributeSet2(newGroup.getCellRef(), sheetDoc);
                            short[] style = newGroup.getStyle();
                            newGroup = (RowSpanElement) TextEditUtil.createRun(sheetDoc, attrs,
                                    newGroup.getStartRow(sheetDoc), newGroup.getEndRow(sheetDoc));
                            newGroup.setAttrs(style);
                            int type = format.getBorderStyle4((FtRangeAttr) sheetDoc.getCell(position, newGroup.getStartRow(sheetDoc), 0));
                            if (type != -1 && type != newGroup.getAltRef()) {
                                newGroup.setAltRef(type);
                            }
                            first = false;
                        } else {
                            if (sheetDoc.isRecording()) {
                                sheetDoc.fireCommand(new CellAttributeCommand(newGroup, newGroup.getStartRow(sheetDoc),
                                        newGroup.getEndRow(sheetDoc), refRow, refRow + rows));
                            }
                            newGroup.setStartRow(refRow);
                            newGroup.setEndRow(refRow + rows);
                            int type = format.getBorderStyle4((FtRangeAttr) sheetDoc.getCell(position, newGroup.getStartRow(sheetDoc), 0));
                            if (type != -1 && type != newGroup.getAltRef()) {
                                if (sheetDoc.isRecording()) {
                                    sheetDoc.fireCommand(new CellAttributeCommand(newGroup, newGroup.getAltRef(), type, 3));
                                }
                                newGroup.setAltRef(type);
                            }
                            refRow += rows;
                        }
                    } else {
                        if (sheetDoc.isRecording()) {
                            sheetDoc.fireCommand(new CellAttributeCommand(newGroup, newGroup.getStartRow(sheetDoc), refRow, 1));
                        }
                        newGroup.setStartRow(refRow);
                        if (first) {
                            if (cellRow != refRow && format.getBorderStyleRef(CellLookup.getItemAt(bind, cellRow, 0)) == 0) {
                                RowSpanElement head = (RowSpanElement) TextEditUtil.createRun(sheetDoc, group.getCellRef(), refRow, cellRow);
                                head.setAltRef(0);
                                if (sheetDoc.isRecording()) {
                                    sheetDoc.fireCommand(new CellFormulaAction(model, head, slotIndex));
                                }
                                CellLookup.applyValues(sheetDoc, bind, docIndex, slotIndex, 0, new Object[]{head});
                                if (sheetDoc.isRecording()) {
                                    sheetDoc.fireCommand(new CellAttributeCommand(newGroup, newGroup.getStartRow(sheetDoc), cellRow, 1));
                                }
                                newGroup.setStartRow(cellRow);
                                slotIndex++;
                            }
                            if (sheetDoc.isRecording()) {
                                sheetDoc.fireCommand(new CellAttributeCommand(newGroup, newGroup.getEndRow(sheetDoc), cellRow + rows, 2));
                            }
                            newGroup.setEndRow(cellRow + rows);
                            refRow = cellRow + rows;
                            AttributeSet2 attrs = new AttributeSet2(newGroup.getCellRef(), sheetDoc);
                            short[] style = newGroup.getStyle();
                            newGroup = (RowSpanElement) TextEditUtil.createRun(sheetDoc, attrs,
                                    newGroup.getStartRow(sheetDoc), newGroup.getEndRow(sheetDoc));
                            newGroup.setAttrs(style);
                            int type = format.getBorderStyle4((FtRangeAttr) sheetDoc.getCell(position, newGroup.getStartRow(sheetDoc), 0));
                            if (type != -1 && type != newGroup.getAltRef()) {
                                newGroup.setAltRef(type);
                            }
                            first = false;
                        } else {
                            if (sheetDoc.isRecording()) {
                                sheetDoc.fireCommand(new CellAttributeCommand(newGroup, newGroup.getEndRow(sheetDoc), refRow + rows, 2));
                            }
                            newGroup.setEndRow(refRow + rows);
                            int type = format.getBorderStyle4((FtRangeAttr) sheetDoc.getCell(position, newGroup.getStartRow(sheetDoc), 0));
                            if (type != -1 && type != newGroup.getAltRef()) {
                                if (sheetDoc.isRecording()) {
                                    sheetDoc.fireCommand(new CellAttributeCommand(newGroup, newGroup.getAltRef(), type, 3));
                                }
                                newGroup.setAltRef(type);
                            }
                            refRow += rows;
                        }
                        // The current group's start moves to refRow, just after the groups placed
                        // so far.
                        TextFormatUtils.setParagraphBoundUndoable(group, sheetDoc, bind, docIndex,
                                AttrApplier.indexOfGroup(model, group), refRow, 1);
                    }
                    TextRun[] cell = new TextRun[1];
                    cell[0] = newGroup;
                    if (sheetDoc.isRecording()) {
                        sheetDoc.fireCommand(new CellFormulaAction(model, newGroup, slotIndex));
                    }
                    CellLookup.applyValues(sheetDoc, bind, docIndex, slotIndex, 0, cell);
                    // The last group placed at a line end is stretched to the first row index,
                    // counted from the insertion row, whose value is null.
                    if (atStart && i == len - 1) {
                        int last;
                        for (last = TextEditUtil.getLineIndex(sheetDoc, position);
                             last < Integer.MAX_VALUE && CellLookup.getValueAt(bind, last, 0) != null; last++) {
                        }
                        if (newGroup.getEndRow(sheetDoc) != last) {
                            TextFormatUtils.setParagraphBoundUndoable(newGroup, sheetDoc, bind, docIndex,
                                    AttrApplier.indexOfGroup(model, newGroup), last, 2);
                        }
                    }
                    slotIndex++;
                }
            }
            return;
        }
    }

    /**
     * For a copy starting at column 0 with a binder, records each group whose rows the range
     * covers. The first group is skipped when the range starts inside it and runs past it, and
     * nothing is recorded when the range is the tail of a single group. Each record is the triple
     * 995328, the slot and the index returned by createItemRecord.
     */
    private static void collectClipItems(DocumentModel sheetDoc, long pos, long span, ObjectNode node) {
        Document2 ref = node.getDataBinder();
        if (TextEditUtil.columnOf(pos) == 0L && ref != null) {
            ArrayList<Integer> indexes = new ArrayList<>();
            DoorData sheet = sheetDoc.getSpanInfo(pos).getDocOf(pos);
            int docIndex = sheet.size();
            long eo = pos + span;
            int row1 = TextEditUtil.columnAt(sheetDoc, pos);
            int row2 = TextEditUtil.columnAt(sheetDoc, eo);
            DoorData bind = sheetDoc.getSpanInfo(pos).getSheetOf(pos);
            int slotAt = sheetDoc.getSpanInfo(pos).getSlotIndex(pos);
            int groups = CellLookup.getGroupCount(bind, slotAt);
            boolean last = false;
            // last is set when the range ends at the line end and the last node starts inside it;
            // the final group of the slot is then included as well.
            if (sheetDoc.getLineEnd(pos) == eo && pos <= sheetDoc.getNodeAt(eo - 1L).getStart(sheetDoc)) {
                last = true;
            }
            TextRun row = sheetDoc.getNodeAt(pos);
            if (row2 - row1 == 1 && pos != row.getStart(sheetDoc) && eo == row.getEnd(sheetDoc)) {
                return;
            }
            TextRun endRow = sheetDoc.getNodeAt(eo);
            if (last) {
                if (row2 - row1 >= 1 && pos > row.getStart(sheetDoc) && eo >= endRow.getEnd(sheetDoc)) {
                    row1++;
                }
            } else if (row2 - row1 >= 2 && pos > row.getStart(sheetDoc) && eo >= endRow.getStart(sheetDoc)) {
                row1++;
            }
            for (int i = row1; i < row2 || last && i == groups - 1; i++) {
                int metaIndex = createItemRecord(sheet, slotAt, i, ref, docIndex);
                indexes.add(Integer.valueOf(995328));
                indexes.add(Integer.valueOf(slotAt));
                indexes.add(Integer.valueOf(metaIndex));
            }
            node.setRecords(ObjectNode.buildRecords(indexes, docIndex, 0));
            return;
        }
    }

    /**
     * Copies the value at index into the binder's document for the sheet size, inserts it there at
     * lastIndexOf(slotStart, slotStart), and returns that index.
     */
    private static int createItemRecord(DoorData sheet, int slotStart, int index, Document2 bind, int docIndex) {
        Object value = DoorsUtil.createValue(CellLookup.getValueAt(sheet, slotStart, index), sheet, -1, bind, -1, docIndex);
        DoorData sheet2 = bind.getDocumentFor(sheet.size());
        int slotStart2 = sheet2.lastIndexOf(slotStart, slotStart);
        CellLookup.insertRecords(null, sheet2, slotStart, slotStart2, value);
        return slotStart2;
    }

    /**
     * Removes the groups of the sheet from the given slot up to the group count.
     */
    private static void removeGroupTail(DoorData sheet, int slot, int start, DocumentModel sheetDoc, int groupCount) {
        // Acts only when the slot holds a group at start. While recording, the groups from start
        // are captured for undo until the first gap; then groupCount - start columns are cleared
        // by applying that many nulls.
        if (CellLookup.getValueAt(sheet, slot, start) != null) {
            int len = groupCount - start;
            if (sheetDoc.isRecording()) {
                TextRun[] groups = new TextRun[len];
                for (int i = 0; i < len; i++) {
                    RowSpanElement group = (RowSpanElement) sheetDoc.getNodeAtIndex(0L, i + start);
                    if (group == null) {
                        break;
                    }
                    groups[i] = group;
                }
                sheetDoc.fireCommand(new RecalcCommand(sheetDoc, sheet, slot, start, groups));
            }
            CellLookup.applyValues(sheetDoc, sheet, slot, start, len, new Object[len]);
        }
    }

    /**
     * Refreshes each distinct index once.
     */
    public static void refreshUniqueRows(int[] rowIn, app.imagecache.DocumentModel presDoc) {
        // The array is sorted in place, so the caller sees it reordered. An entry is applied when
        // it differs from the next one or is the last: {3, 1, 3, 2} applies 1, 2 and 3 once each.
        Arrays.sort(rowIn);
        for (int i = 0; i < rowIn.length; i++) {
            if (i < rowIn.length - 1 && rowIn[i] != rowIn[i + 1] || i == rowIn.length - 1) {
                AttrApplier.applyEdit(rowIn[i], presDoc);
            }
        }
    }

    /**
     * Checks whether the slides listed in rows can move to slide position: the destination is the
     * start of that slide's outline range, or its end when position equals the slide count.
     * Returns false at the first slide whose outline range conflicts.
     */
    public static boolean canMoveRows(app.imagecache.DocumentModel presDoc, int[] rows, int position) {
        DocumentModel sheetDoc = presDoc.getDocumentState();
        long[] bounds = new long[2];
        TextFormatUtils.getOutlineRange(sheetDoc, position, bounds);
        long pos = bounds[0];
        if (position == presDoc.getSlideCount()) {
            pos = bounds[1];
        }
        for (int i = 0; i < rows.length; i++) {
            TextFormatUtils.getOutlineRange(sheetDoc, rows[i], bounds);
            if (PasteLinkUtil.checkOverlapConflict(sheetDoc, bounds[0], bounds[1], pos)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Updates the title, main and body objects, or the JalsaLio objects, of every slide whose text
     * overlaps start to start + length. Any exception is ignored.
     */
    public static void updateObjectsInRange(DocumentModel sheetDoc, long start, long length) {
        // wbDoc is the presentation's document state, used for every slide lookup and offset here.
        app.imagecache.DocumentModel presDoc = ShapeUtil.getDocumentOf(sheetDoc);
        DocumentModel wbDoc = presDoc.getDocumentState();
        try {
            int begin = TextFormatUtils.findParentIndexDefault(wbDoc, start);
            int over = TextFormatUtils.findParentIndex(wbDoc, start + length, true);
            EditMediator med = presDoc.getMediator();
            for (; begin <= over; begin++) {
                PresentationSlide slide = presDoc.getSlide(begin);
                Vector<ISolidObject> dirty = new Vector<>();
                ISolidObject title = slide.getTitleObject();
                if (title != null) {
                    TextContent data = (TextContent) title.getDataByPointer();
                    long a = data.getContent().getStart(wbDoc);
                    long b = data.getContent().getEnd(wbDoc);
                    // An object counts as touched when the range start lies inside it, the range
                    // end lies inside it, or it lies wholly inside the range. Example: an object
                    // at 10 to 20 and a range from 15 to 25 match the first test.
                    if (a <= start && b > start || a <= start + length && b > start + length
                            || a >= start && b <= start + length) {
                        dirty.add(title);
                    }
                }
                if (!ShapeUtil.isSystemType(slide.getLayoutType())) {
                    ISolidObject main = slide.findMainObject();
                    if (main != null) {
                        TextContent data = (TextContent) main.getDataByPointer();
                        // Main and body objects are only checked when their data has object type
                        // 10; the title object is checked whatever its type.
                        if (data.getObjectType() == 10) {
                            long a = data.getContent().getStart(wbDoc);
                            long b = data.getContent().getEnd(wbDoc);
                            if (a <= start && b > start || a <= start + length && b > start + length
                                    || a >= start && b <= start + length) {
                                dirty.add(main);
                            }
                        }
                    }
                    ISolidObject body = slide.getBodyObject();
                    if (body != null) {
                        TextContent data = (TextContent) body.getDataByPointer();
                        if (data.getObjectType() == 10) {
                            long a = data.getContent().getStart(wbDoc);
                            long b = data.getContent().getEnd(wbDoc);
                            if (a <= start && b > start || a <= start + length && b > start + length
                                    || a >= start && b <= start + length) {
                                dirty.add(body);
                            }
                        }
                    }
                } else {
                    ISolidObject[] art = slide.getJalsaLioObjects();
                    if (art != null && art.length > 0) {
                        for (int i = 0; i < art.length; i++) {
                            ISolidObject obj = art[i];
                            if (obj != null) {
                                TextContent data = (TextContent) obj.getDataByPointer();
                                if (data.getObjectType() == 10) {
                                    long a = data.getContent().getStart(wbDoc);
                                    long b = data.getContent().getEnd(wbDoc);
                                    if (a <= start && b > start || a <= start + length && b > start + length
                                            || a >= start && b <= start + length) {
                                        dirty.add(obj);
                                    }
                                }
                            }
                        }
                    }
                }
                // The mediator is called for each slide in the range, also with an empty list.
                med.updateObjects(slide, dirty, true);
            }
        } catch (Exception e) {
        }
    }
}
