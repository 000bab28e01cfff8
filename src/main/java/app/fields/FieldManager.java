/*
 * Keeps the document's fields as a tree of CharInfo records and lets the editor build, update,
 * copy, delete and navigate them. Siblings link through next and prev, nesting links through
 * parent and child, and each record is also stored in the document's item table under slot 64 at
 * its own index. Position lookups start from findHead, walk the top-level chain and descend into
 * children only for positions inside a field. Insertion writes the marks, code and result; the
 * update family re-reads the code and rewrites the result through writeFieldResult and
 * computeFieldValue; deletion goes through deleteField and then removeFields. collectRanges and
 * restoreRanges carry fields through copy and paste; the selection helpers snap carets to field
 * bounds; run replays fields queued by addPending inside one compound edit.
 */
package app.fields;

import game.commonkit.TimeUtil;
import app.jalsalio.JalsaLioData;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.DoorsResolver;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.geom.render.LayoutNode;
import office.api.table.TableCell;
import office.api.table.TableModel;
import office.api.text.CellStyle;
import office.api.text.DocumentEditor;
import app.doc.model.DocumentModel;
import office.api.text.EditHistory;
import office.api.text.TextAction;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import office.api.view.RangeMarker;
import app.view.text.caret.CaretState;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import office.doc.base.BorderUtil;
import app.fields.CharInfo;
import office.doc.data.RangeInfo;
import app.attrs.AttributeSet2;
import app.attrs.BitMaskUtil;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import office.doc.text.DocumentChange;
import office.doc.text.EditManager;
import app.attrs.Searcher;
import office.doc.text.TextBlock;
import app.office.format.OfficeConstants;
import office.shapes.ShapeLookup;
import app.shape.draw.ShapeUtil;
import app.border2.CursorFinder;
import office.table.cursor.TableFinder;
import office.ui.listeners.FieldListener;
import app.comment2.JalsaLioTextDialog;
import sheet.edit.CompoundEdit;
import office.util.edit.UndoableEdit;
import app.settings.DocumentPropertyUtils;
import office.wp.control.MultiSelection;
import app.editor.input.RangeSelection;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import office.wp.data.edit.EditState;
import office.wp.frame.FieldNotifier;
import app.doc.layout.DefaultLayerSource;
import app.doc.layout.DocumentHelper2;
import app.ui.shape.MarkManager;
import app.layout.comment.CommentLayout;
import app.contentcontrol.ContentControls;
import app.crossref.CrossRefController;
import app.ui.shape.ShapeElement;
import office.wp.handlers.date.DateFieldFormatter;
import office.wp.handlers.forms.FormFieldKinds;
import g.a9.e.fieldformat.FieldHandler;
import app.writer.crossref.CrossRefHandler;
import office.wp.handlers.insert.FileInserter;
import app.mail.MailMergeController;
import app.barcode.ShapeLayoutUtil;
import app.ui.text3.PageFieldInserter;
import app.index.edit.IndexEditor;
import app.index.edit.TocBuilder;
import app.text.layout3.Anchor;
import office.wp.layout.CommentRange;
import app.text.layout3.LayoutUtils;
import app.layout.page.ShapeNode;
import office.wp.model.AttrArrays;
import app.style2.SprmUtil;
import app.style2.AttrStyleManager;
import emo.doors.DoorsUtil;
import app.style2.ObjectNode;
import office.wp.model.RangeRefresher;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.quaverio.WordCounter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.math.NumberUtils;

public class FieldManager extends DefaultLayerSource implements FieldLayer, Runnable {
    /**
     * Application context. It supplies the document mode, the main frame, the user options and,
     * whenever docView is null, the active editor.
     */
    private AppContext2 document;

    /**
     * Editor this manager was built for; null with the one-argument constructor. Many methods then
     * fall back to EditorHelper.getActiveEditor(document). In computeFieldValue and
     * docPropertyValue, whether this is null also decides where a path or a settings object is
     * read from.
     */
    private TextEditor docView;

    /**
     * Sheet model whose name is the result of a type 49 field, but only when docView is set;
     * otherwise the name comes from the active book or from the environment's book.
     */
    private SheetModel2 sourceRef;

    /**
     * Fields queued by addPending. run updates each of them and then clears the list and sets it
     * back to null, so the next addPending starts a new list.
     */
    private ArrayList pendingRanges;

    /**
     * Scratch vector that removeAllOfType creates or clears at the start and drops at the end;
     * dispose also releases it.
     */
    private Vector tempList;

    /**
     * Static, so one setting is shared by every FieldManager. New fields are flagged with it.
     * applyField forces an updated field's flag to match it. createFieldAt, insertFieldText and
     * writeFieldResult hide the marks, the code or the result according to it.
     */
    private static boolean smartTagFlag;

    public static boolean enabledFlag = false;

    /**
     * When true, isInsideRange refuses a range that covers a type 48 field as hasProtectedIn
     * defines it, and shows a message first.
     */
    private boolean autoAdjust = true;

    /**
     * Set by deleteField around its own text changes. While it is true, onRangeChanged returns at
     * once, so those changes do not remove records a second time, and isInsideRange answers true
     * without checking.
     */
    private boolean updating;

    /**
     * Document model that every position is resolved against. dispose sets it to null, and run
     * then returns without doing anything.
     */
    private DocumentModel context;

    private boolean trackFlag = true;

    /**
     * When true, adjustClickPosition returns the click position unchanged.
     */
    private boolean inhibit = false;

    /**
     * When true, adjustSelection returns the carets unchanged.
     */
    private boolean lockSelect = false;

    /**
     * Range saved by onRangeChanged while recordRange is on. -1 means nothing was saved;
     * isSavedRangeEmpty tests for -1 and then resets both values.
     */
    private long savedStart = -1L;

    /**
     * Holds the length argument of onRangeChanged, not an end offset.
     */
    private long savedEnd = -1L;

    /**
     * One-shot switch: onRangeChanged saves its range only while this is true, and
     * isSavedRangeEmpty turns it off again.
     */
    private boolean recordRange;

    /**
     * Used without an editor. docView stays null, so editor lookups go to the active editor of the
     * application context.
     */
    public FieldManager(DocumentModel context) {
        this.context = context;
        this.document = this.context.getAppContext();
    }

    /**
     * The document model is taken from the editor, so the positions used here always belong to the
     * same model the editor shows.
     */
    public FieldManager(AppContext2 document, TextEditor docView) {
        this.docView = docView;
        this.context = docView.getDocument();
        this.document = document;
    }

    /**
     * Like the two-editor constructor, and also keeps the sheet model that supplies the name for
     * type 49 fields.
     */
    public FieldManager(AppContext2 document, TextEditor docView, SheetModel2 sourceRef) {
        this.docView = docView;
        this.context = docView.getDocument();
        this.document = document;
        this.sourceRef = sourceRef;
    }

    /**
     * Wraps a single field in an array for insertRanges, so single and bulk insertion share one
     * splice path.
     */
    public void insertSingle(CharInfo field, int type, boolean filter, boolean connect) {
        insertRanges(new CharInfo[]{field}, type, filter, connect);
    }

    /**
     * The array must be a run of siblings in document order, because the first element's start and
     * the last element's end bound the block. index is the current table count, so plain inserts
     * take the next free slots. The walk over the top-level chain has three outcomes: the first
     * sibling that starts at or after the block puts the block before it, a sibling that ends
     * after the block takes it as children, and reaching the last sibling appends the block. With
     * no head, the block is only stored. An undoable ChangeEvent2 is recorded when the model is
     * recording.
     */
    public void insertRanges(CharInfo[] fields, int type, boolean filter, boolean connect) {
        if (fields != null && fields.length > 0) {
            // Read before anything is stored. With top-level fields [0,10) and [20,30), inserting
            // [12,15) passes [0,10) because it starts before 12, ends at 10 which is not after 15,
            // and has a next; [20,30) then starts at 20 ≥ 12, so the block goes between them.
            int index = DoorsUtil.countItems(context.getDocument(), type);
            CharInfo info = findHead(type);
            assignIndexes(fields, index, filter, connect);
            if (info != null) {
                CharInfo first = fields[0];
                CharInfo last = fields[fields.length - 1];
                long start = first.getStart(context);
                long end = last.getEnd(context);
                for (; info != null; info = info.getNext(context)) {
                    if (info.getStart(context) >= start) {
                        // insert between two sibling fields
                        last.setNext(info);
                        CharInfo prev = info.getPrev(context);
                        first.setPrev(prev);
                        if (prev != null) {
                            // prev's next link is about to change, so the record is written back
                            // to the table at its index as well.
                            storeField(prev, type);
                            prev.setNext(first);
                        }
                        info.setPrev(last);
                        storeAll(fields, type, index, filter, connect);
                        // An index of -1 means the record has no slot in the table, so there is
                        // nothing to write back.
                        if (info.getIndex() != -1) {
                            storeField(info, type);
                        }
                        break;
                    }
                    if (info.getEnd(context) > end) {
                        // the new fields are nested inside this one
                        info.attachChildren(fields, context);
                        storeAll(fields, type, index, filter, connect);
                        // After attachChildren, the block's outside neighbours and its parent are
                        // written back because their links changed. The parent is skipped when it
                        // is the same record as the neighbour already written.
                        CharInfo prev = first.getPrev(context);
                        if (prev != null) {
                            storeField(prev, type);
                        }
                        if (last.getNext(context) != null) {
                            storeField(last.getNext(context), type);
                        }
                        if (first.getParent(context) != null && prev != first.getParent(context)
                                && first.getParent(context) != last.getNext(context)) {
                            storeField(first.getParent(context), type);
                        }
                        break;
                    }
                    if (info.getNext(context) == null) {
                        // append after the last field
                        info.setNext(first);
                        first.setPrev(info);
                        storeAll(fields, type, index, filter, connect);
                        if (info.getIndex() != -1) {
                            storeField(info, type);
                        }
                        break;
                    }
                }
            } else {
                storeAll(fields, type, index, filter, connect);
            }
            // Recorded after the links and table entries are in place, so the event is built from
            // the fields as they stand after the insert.
            if (context.isRecording()) {
                context.recordChange(new ChangeEvent2(this, fields, type, true));
            }
            return;
        }
    }

    private void storeField(CharInfo field, int type) {
        context.getDocument().setItem(type, field.getIndex(), field);
    }

    /**
     * Numbers the fields only when both filter and connect are false, giving consecutive indexes
     * from index: with 7 items already in the table, three new fields get 7, 8 and 9. Otherwise
     * the fields keep the indexes they already have.
     */
    private void assignIndexes(CharInfo[] fields, int index, boolean filter, boolean connect) {
        if (!filter && !connect) {
            for (int i = 0; i < fields.length; i++) {
                fields[i].setIndex(index + i);
            }
            return;
        }
    }

    /**
     * Mirrors assignIndexes. filter stores nothing, connect stores each field at its own index,
     * and the plain case stores at index + i, the same numbers assignIndexes handed out.
     */
    private void storeAll(CharInfo[] fields, int type, int index, boolean filter, boolean connect) {
        if (filter) {
            return;
        }
        for (int i = 0; i < fields.length; i++) {
            if (connect) {
                context.getDocument().setItem(type, fields[i].getIndex(), fields[i]);
            } else {
                context.getDocument().setItem(type, index + i, fields[i]);
            }
        }
    }

    /**
     * Scans the table for the first non-null record that has no parent, then follows prev links to
     * the first top-level sibling. It returns null when the table is empty or holds only null and
     * nested records. Any top-level record leads to the head only while the top-level chain is
     * fully linked.
     */
    public CharInfo findHead(int type) {
        int count = DoorsUtil.countItems(context.getDocument(), type);
        CharInfo info = null;
        for (int i = 0; i < count; i++) {
            info = (CharInfo) DoorsUtil.itemAt(context.getDocument(), type, i);
            if (info != null && info.getParent(context) == null) {
                break;
            }
            info = null;
        }
        // Empty loop body; the loop itself moves info back to the head.
        for (; info != null && info.getPrev(context) != null; info = info.getPrev(context)) {
        }
        return info;
    }

    public void removeField(CharInfo field, int type) {
        removeFields(new CharInfo[]{field}, type);
    }

    /**
     * Unlinks the run from first to last, empties the table slot of each field and of each of its
     * descendants, and collects their start, separator and end ids. A separator id of 0 means the
     * field has none and is skipped. The ids are then handed to the layout cache in one removeAll
     * call.
     */
    public void removeFields(CharInfo[] fields, int type) {
        if (fields != null && fields.length > 0) {
            // The undo event is built before unlink, while the fields are still connected to their
            // neighbours.
            ChangeEvent2 edit = null;
            if (context.isRecording()) {
                edit = new ChangeEvent2(this, fields, type, false);
            }
            // Unlinking first keeps findHead and the walks from reaching these fields while their
            // slots are being cleared.
            CharInfo.unlink(fields[0], fields[fields.length - 1], context);
            int length = fields.length;
            // One vector is reused for each field's descendants and cleared after each field.
            Vector children = new Vector();
            Vector ids = new Vector();
            for (int i = 0; i < length; i++) {
                context.getDocument().setItem(type, fields[i].getIndex(), null);
                ids.add(Integer.valueOf(fields[i].getStartId()));
                if (fields[i].getSeparatorId() != 0) {
                    ids.add(Integer.valueOf(fields[i].getSeparatorId()));
                }
                ids.add(Integer.valueOf(fields[i].getEndId()));
                fields[i].collectDescendants(children, context);
                int size = children.size();
                if (size > 0) {
                    for (int j = 0; j < size; j++) {
                        CharInfo child = (CharInfo) children.get(j);
                        ids.add(Integer.valueOf(child.getStartId()));
                        int separator = child.getSeparatorId();
                        if (separator != 0) {
                            ids.add(Integer.valueOf(separator));
                        }
                        ids.add(Integer.valueOf(child.getEndId()));
                        context.getDocument().setItem(type, child.getIndex(), null);
                    }
                    children.clear();
                }
            }
            // Vector of boxed ids is copied into the int array that removeAll takes; -1 is passed
            // as its second argument.
            int size = ids.size();
            int[] positions = new int[size];
            for (int i = 0; i < size; i++) {
                positions[i] = (Integer) ids.get(i);
            }
            ((WpDocument) context).getLayoutCache().removeAll(positions, -1L);
            if (context.isRecording()) {
                context.recordChange(edit);
            }
            return;
        }
    }

    /**
     * Does nothing unless FieldNotifier has a listener for the field. Otherwise it reads the code,
     * places layout-cache marks at the field's start and end, reports the removal with those mark
     * ids, the type and the code, and then unregisters the field.
     */
    public void unregisterField(CharInfo field) {
        FieldListener listener = FieldNotifier.getListener(context, field);
        if (listener != null) {
            long start = field.getStart(context);
            long end = field.getEnd(context);
            int type = field.getType();
            // The code lies between the start mark and the separator: with start 100 and content
            // start 110, it is read from 101 with length 110 − 100 − 2 = 8, covering 101 to 108.
            // The start mark is at 100 and the separator at 109.
            String code = context.getString(field.getStart(context) + 1L,
                    field.getContentStart(context) - field.getStart(context) - 2L);
            int startMark = context.getLayoutCache().insert(start, true);
            int endMark = context.getLayoutCache().insert(end, true);
            FieldNotifier.notifyRemoved(context, startMark, endMark, type, code, listener);
            FieldNotifier.unregister(context, field);
        }
    }

    /**
     * Responds to a changed range by dropping the records of the top-level fields it touches. A
     * range strictly inside one top-level field is passed down to that field's children through
     * insertInner. For a field [10,40), position 15 and length 5 give start = end = that field,
     * with 10 < 15 and 40 > 20, so only its children are considered.
     */
    @Override
    public void onRangeChanged(long position, long length) {
        if (updating) {
            return;
        }
        // Keeps the arguments for isSavedRangeEmpty; savedEnd receives the length.
        if (recordRange) {
            savedStart = position;
            savedEnd = length;
        }
        int type = 64;
        // firstAfter(…, true) gives the first field ending after the range start, and
        // firstAfter(…, false) the last field starting before the range end. If the first starts
        // after the second, the range lies between fields and nothing is removed.
        CharInfo start = firstAfter(position, true);
        CharInfo end = firstAfter(position + length, false);
        if (start != null && end != null && start.getStart(context) <= end.getStart(context)) {
            // Strictly inside means the field starts before the range and ends after it, so
            // neither mark is part of the range.
            if (start == end && start.getStart(context) < position && start.getEnd(context) > position + length) {
                insertInner(start, position, length, type);
            } else {
                removeFields(CharInfo.rangeBetween(start, end, context), type);
            }
            return;
        }
    }

    /**
     * Same test as onRangeChanged, applied to a parent's children through childAt. When the parent
     * has no children, or the range lies between children, nothing is removed, so a change wholly
     * inside a field that has no nested fields keeps that field.
     */
    protected void insertInner(CharInfo parent, long position, long length, int type) {
        if (parent.getChild(context) == null) {
            return;
        }
        CharInfo start = childAt(parent, position, true);
        CharInfo end = childAt(parent, position + length, false);
        if (start != null && end != null && start.getStart(context) <= end.getStart(context)) {
            if (start == end && start.getStart(context) < position && start.getEnd(context) > position + length) {
                insertInner(start, position, length, type);
            } else {
                removeFields(CharInfo.rangeBetween(start, end, context), type);
            }
            return;
        }
    }

    /**
     * Only top-level fields are checked, over the half-open span [start, end). A position inside a
     * nested field returns its outermost ancestor.
     */
    @Override
    public CharInfo fieldAt(long position) {
        for (CharInfo field = findHead(64); field != null; field = field.getNext(context)) {
            if (field.getStart(context) <= position && field.getEnd(context) > position) {
                return field;
            }
        }
        return null;
    }

    /**
     * Returns the innermost field containing position. At a top-level field's start, after = true
     * returns that field and after = false returns null, so a caret just before a field does not
     * count as inside it.
     */
    @Override
    public CharInfo fieldNear(long position, boolean after) {
        CharInfo result = fieldAt(position);
        if (result == null) {
            return null;
        }
        // For a field [10,20), position 10 with after = false returns null here, while position 10
        // with after = true returns the field on the next check.
        if (result.getStart(context) == position && !after) {
            return null;
        }
        if (result.getStart(context) == position && after) {
            return result;
        }
        return innerFieldAt(result, position, after);
    }

    /**
     * Descends through children that start at or before position. A child starting exactly at
     * position is returned when after is true. A child strictly containing position is searched
     * recursively. When neither applies, the parent itself is the answer.
     */
    private CharInfo innerFieldAt(CharInfo parent, long position, boolean after) {
        if (parent != null) {
            if (parent.getChild(context) != null) {
                for (CharInfo child = parent.getChild(context); child != null && child.getStart(context) <= position;
                        child = child.getNext(context)) {
                    // With after = false, a child starting exactly at position is passed over, so
                    // the result stays the enclosing field.
                    if (child.getStart(context) == position && after) {
                        return child;
                    }
                    if (child.getStart(context) < position && child.getEnd(context) > position) {
                        return innerFieldAt(child, position, after);
                    }
                }
                return parent;
            }
            return parent;
        }
        return null;
    }

    /**
     * Returns the first child, in order, whose span [start, end) holds position, or the parent
     * when no child holds it. Callers compare the result with the parent to tell the two cases
     * apart.
     */
    private CharInfo lastChildBefore(CharInfo parent, long position) {
        if (parent.getChild(context) != null) {
            for (CharInfo child = parent.getChild(context); child != null && position >= child.getStart(context);
                    child = child.getNext(context)) {
                if (child.getEnd(context) > position) {
                    return child;
                }
            }
            return parent;
        }
        return parent;
    }

    /**
     * With after = true, returns the first field found whose start is at or after start. The walk
     * follows next links and, at the end of a chain, continues into the last sibling's children.
     * With after = false, it returns the last field visited that starts before start, or, once a
     * field lying in [end, start] is met, the last consecutive sibling that ends at or before
     * start.
     */
    public CharInfo findBetween(long start, long end, boolean after) {
        CharInfo field = findHead(64);
        if (after) {
            while (field != null) {
                if (field.getStart(context) >= start && field.getEnd(context) > start) {
                    return field;
                }
                // At the end of a sibling chain the search goes on in the last sibling's children
                // instead of stopping.
                if (field.getNext(context) == null) {
                    field = field.getChild(context);
                    continue;
                }
                field = field.getNext(context);
            }
            return null;
        }
        // Remembers the latest field passed that starts before start; it is the answer if the loop
        // runs out.
        CharInfo before = null;
        while (field != null && field.getStart(context) < start) {
            // Reached when a field lies fully in [end, start]. The inner loop then moves forward
            // while the next sibling still ends at or before start.
            if (field.getStart(context) >= end && field.getEnd(context) <= start) {
                CharInfo previous;
                do {
                    if (field.getNext(context) == null) {
                        return field;
                    }
                    previous = field;
                    field = field.getNext(context);
                } while (field.getEnd(context) <= start);
                return previous;
            }
            before = field;
            if (field.getNext(context) == null) {
                field = field.getChild(context);
                continue;
            }
            field = field.getNext(context);
        }
        return before;
    }

    /**
     * Widens a selection to field bounds. Arrays that are null or not exactly two long are
     * returned untouched. The main case needs both ends strictly inside the same top-level field,
     * with CellFormat placing either end's run in a field area or range. Its result is the
     * innermost field down the first-child line that fits the selection, or the whole field.
     * Otherwise only a selection that misses exactly one of the field's two marks is widened.
     */
    public long[] normalizeRange(long[] range) {
        if (range != null && range.length == 2) {
            CharInfo start = fieldAt(range[0]);
            CharInfo end = fieldAt(range[1]);
            // Both ends resolve to top-level fields, so this asks whether the selection sits
            // wholly inside one top-level field without touching its marks.
            if (start != null && start == end && start.getStart(context) < range[0]
                    && start.getEnd(context) > range[1]) {
                CellFormat format = context.getEditor();
                TextRun startRun = context.getLeafElement(range[0]);
                TextRun startParagraph = context.getParagraphAt(range[0]);
                TextRun endRun = context.getLeafElement(range[1]);
                TextRun endParagraph = context.getParagraphAt(range[1]);
                // Without a run and a paragraph at each end the area tests cannot run, so the
                // range is returned as given.
                if (startRun == null || startParagraph == null || endRun == null || endParagraph == null) {
                    return range;
                }
                boolean startInField = format.isInFieldArea(startRun)
                        || format.isInRange(startRun, startParagraph.getCellRef(), new RangeInfo(), false);
                boolean endInField = format.isInFieldArea(endRun)
                        || format.isInRange(endRun, endParagraph.getCellRef(), new RangeInfo(), false);
                if ((startInField || endInField) && start.getStart(context) <= range[0]
                        && start.getEnd(context) > range[1] && start.getEnd(context) >= range[1]
                        && start.getStart(context) < range[0]) {
                    // A field with no children expands to its full span, marks included.
                    CharInfo child = start.getChild(context);
                    long contentStart = start.getContentStart(context);
                    if (child == null) {
                        range[0] = start.getStart(context);
                        range[1] = start.getEnd(context);
                        return range;
                    }
                    // Descends the first-child line: the first descendant lying fully inside the
                    // selection becomes the new range. With an outer field whose content start is
                    // 50 and a first child [20,30) for a selection [22,28), the child does not fit
                    // inside the selection. If that child's own first child starts at or after 50,
                    // or it has none, the range becomes [20,30).
                    CharInfo current = start;
                    while (current != null) {
                        current = child;
                        if (current != null) {
                            long childStart = current.getStart(context);
                            long childEnd = current.getEnd(context);
                            if (childStart >= range[0] && childEnd <= range[1]) {
                                range[0] = current.getStart(context);
                                range[1] = current.getEnd(context);
                                return range;
                            }
                        }
                        child = current.getChild(context);
                        // Stops descending once the next child starts at or after the outer
                        // field's content start, that is, in the result rather than in the code.
                        if (child == null || child.getStart(context) >= contentStart) {
                            range[0] = current.getStart(context);
                            range[1] = current.getEnd(context);
                            return range;
                        }
                    }
                }
            }
            // a selection of the whole field without one of its marks selects the whole field
            if (start != null && (range[1] + 1L == start.getEnd(context) && range[0] == start.getStart(context)
                    || range[1] == start.getEnd(context) && range[0] == start.getStart(context) + 1L)) {
                // For a field [10,20), a selection [10,19] or [11,20] leaves out only the end mark
                // or only the start mark, and becomes [10,20].
                range[0] = start.getStart(context);
                range[1] = start.getEnd(context);
            }
            return range;
        }
        return range;
    }

    /**
     * With after = true, returns the first top-level field ending after position, whether it
     * contains position or lies after it. With after = false, returns the top-level field that
     * starts before position and ends at or after it, or else the last one starting before it. For
     * fields [0,10) and [20,30): firstAfter(25, true) is [20,30), firstAfter(10, false) is [0,10)
     * because its end counts, and firstAfter(0, false) is null.
     */
    public CharInfo firstAfter(long position, boolean after) {
        CharInfo field = findHead(64);
        if (after) {
            for (; field != null; field = field.getNext(context)) {
                if (field.getEnd(context) > position) {
                    return field;
                }
            }
            return null;
        }
        // Used as the closing field of a range: for the range [12,18) the opening field is [20,30)
        // and the closing one is [0,10). The callers' start ≤ end check then rejects the range as
        // lying between fields.
        CharInfo result = null;
        for (; field != null && field.getStart(context) < position; field = field.getNext(context)) {
            if (field.getEnd(context) >= position) {
                return field;
            }
            result = field;
        }
        return result;
    }

    /**
     * Looks for one field that encloses the range from start to end. When after is true, the
     * innermost fields at both ends are compared: a shared field, a field that is the other's
     * parent, or a common parent is returned. Otherwise, or when after is false, the answer is
     * firstAfter(start, partial).
     */
    public CharInfo rangeFor(long start, long end, boolean partial, boolean after) {
        CharInfo info1 = fieldNear(start, true);
        CharInfo info2 = fieldNear(end, true);
        if (after && info1 != null && info2 != null) {
            // When the field at start ends exactly at end, the end position counts as the same
            // field.
            if (info1.getEnd(context) == end) {
                info2 = info1;
            }
            if (info1 == info2) {
                return info1;
            }
            CharInfo info3 = info1;
            CharInfo info4 = info2;
            // The walk stops at the first record, going back along prev, that has a parent. A
            // nested field stops at once on itself; a top-level one runs past the head to null, so
            // only nested fields take part in the parent tests.
            for (; info3 != null && info3.getParent(context) == null; info3 = info3.getPrev(context)) {
            }
            if (info3 != null && info3.getParent(context) == info2) {
                return info2;
            }
            for (; info4 != null && info4.getParent(context) == null; info4 = info4.getPrev(context)) {
            }
            if (info4 != null && info4.getParent(context) == info1) {
                return info1;
            }
            // Two nested fields with the same parent resolve to that parent.
            if (info3 != null && info4 != null && info3.getParent(context) != null
                    && info3.getParent(context) == info4.getParent(context)) {
                return info3.getParent(context);
            }
        }
        // Fallback: the first top-level field by firstAfter, with partial as its after flag.
        return firstAfter(start, partial);
    }

    /**
     * firstAfter applied to one parent's children, with the same meaning of after. It returns null
     * when the parent has no children.
     */
    private CharInfo childAt(CharInfo parent, long position, boolean after) {
        CharInfo child = parent.getChild(context);
        if (child == null) {
            return null;
        }
        if (after) {
            for (; child != null; child = child.getNext(context)) {
                if (child.getEnd(context) > position) {
                    return child;
                }
            }
            return null;
        }
        CharInfo result = null;
        for (; child != null && child.getStart(context) < position; child = child.getNext(context)) {
            if (child.getEnd(context) >= position) {
                return child;
            }
            result = child;
        }
        return result;
    }

    /**
     * Like childAt, but answers the parent itself when there are no children, or when after is
     * true and no child ends after position. With after = false it can still return null.
     * toggleInner uses the parent result to tell a missing child from a real one.
     */
    private CharInfo childOrSelf(CharInfo parent, long position, boolean after) {
        CharInfo child = parent.getChild(context);
        if (child == null) {
            return parent;
        }
        if (after) {
            for (; child != null; child = child.getNext(context)) {
                if (child.getEnd(context) > position) {
                    return child;
                }
            }
            return parent;
        }
        CharInfo result = null;
        for (; child != null && child.getStart(context) < position; child = child.getNext(context)) {
            if (child.getEnd(context) >= position) {
                return child;
            }
            result = child;
        }
        return result;
    }

    /**
     * Linear scan of slot 64 comparing by identity, so a field stored at a stale index is still
     * found. Returns -1 when the field is not in the table.
     */
    public int indexOf(CharInfo info) {
        int type = 64;
        int count = DoorsUtil.countItems(context.getDocument(), type);
        for (int i = 0; i < count; i++) {
            if (info == (CharInfo) DoorsUtil.itemAt(context.getDocument(), type, i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean allowChange(long position, long length) {
        return true;
    }

    /**
     * Applies the flag to each top-level field and lets refreshRecord set the hidden attributes
     * again, including those of nested fields. One attribute set is reused, because refreshRecord
     * sets the hidden value before each of its applies.
     */
    @Override
    public void refreshAll(boolean isFlag) {
        CharInfo info = findHead(64);
        AttributeSet2 attrs = new AttributeSet2();
        for (; info != null; info = info.getNext(context)) {
            info.applyFlag(isFlag, context);
            refreshRecord(info, attrs);
        }
    }

    /**
     * Flips the flag that refreshRecord uses to choose between showing the code and showing the
     * result. It returns the position where the change begins, or -1 when no field is involved.
     */
    @Override
    public long toggleRange(long position, long length) {
        AttributeSet2 attrs = new AttributeSet2();
        // A caret with no selection flips the innermost field under it and returns that field's
        // start.
        if (length <= 0L) {
            CharInfo info = fieldNear(position, true);
            if (info != null) {
                info.setFlagged(!info.isFlagged());
                refreshRecord(info, attrs);
                return info.getStart(context);
            }
            return -1L;
        }
        // A range strictly inside one field is handed to toggleInner. Otherwise each top-level
        // field from start to end is flipped, and the return value is the smaller of the first
        // field's start and position.
        CharInfo start = firstAfter(position, true);
        CharInfo end = firstAfter(position + length, false);
        if (start != null && end != null && start.getStart(context) <= end.getStart(context)) {
            if (start == end && position > start.getStart(context) && position + length < start.getEnd(context)) {
                return toggleInner(start, position, length, attrs);
            }
            CharInfo[] infos = CharInfo.rangeBetween(start, end, context);
            for (int i = 0; i < infos.length; i++) {
                infos[i].setFlagged(!infos[i].isFlagged());
                refreshRecord(infos[i], attrs);
            }
            return start.getStart(context) < position ? start.getStart(context) : position;
        }
        return -1L;
    }

    /**
     * No children means the parent is flipped. Otherwise the flip goes to the children between the
     * one holding position and the one reached at position + length, or into a single child that
     * holds the whole range. When no child holds position, the parent is flipped. A missing or
     * reversed end child returns -1 without changes.
     */
    private long toggleInner(CharInfo parent, long position, long length, AttributeSet2 attrs) {
        if (parent.getChild(context) == null) {
            parent.setFlagged(!parent.isFlagged());
            refreshRecord(parent, attrs);
            return parent.getStart(context);
        }
        // lastChildBefore answers the parent when no child holds position, which sends the code to
        // the parent flip at the end of the method.
        CharInfo start = lastChildBefore(parent, position);
        if (start != null && parent != start) {
            CharInfo end = childOrSelf(parent, position + length, false);
            if (end != null && end != parent && start.getStart(context) <= end.getStart(context)) {
                if (start == end && position > start.getStart(context) && start.getEnd(context) > position + length) {
                    return toggleInner(start, position, length, attrs);
                }
                boolean processed = false;
                // processed becomes true on the end child, so the loop flips every child from
                // start to end inclusive and then stops.
                for (CharInfo current = start; !processed && current != null; current = current.getNext(context)) {
                    if (current == end) {
                        processed = true;
                    }
                    current.setFlagged(!current.isFlagged());
                    refreshRecord(current, attrs);
                }
                return start.getStart(context);
            }
            return -1L;
        }
        parent.setFlagged(!parent.isFlagged());
        refreshRecord(parent, attrs);
        return parent.getStart(context);
    }

    /**
     * The spans follow the field layout: start mark, code, separator, result, end mark, with
     * content start just after the separator and end just after the end mark. For start 100,
     * content start 110 and end 121, a flagged field hides 109 to 119 (separator and result) and
     * shows 100 to 108 and the end mark at 120. Children lying in the code are refreshed too.
     */
    private void refreshRecord(CharInfo field, AttributeSet2 attrs) {
        CellFormat format = context.getEditor();
        if (field.isFlagged()) {
            // show the field code, hide the result
            format.setHidden(attrs, true);
            // Length end − content start, started one character early at the separator, covers the
            // separator plus the 10-character result of the example, but not the end mark.
            context.applyAttributes(field.getContentStart(context) - 1L,
                    field.getEnd(context) - field.getContentStart(context), attrs);
            format.setHidden(attrs, false);
            // Length content start − start − 1 covers the start mark and the code and stops before
            // the separator.
            context.applyAttributes(field.getStart(context),
                    field.getContentStart(context) - field.getStart(context) - 1L, attrs);
            context.applyAttributes(field.getEnd(context) - 1L, 1L, attrs);
            // Only children lying in the code are refreshed here, since the result is hidden
            // anyway.
            for (CharInfo child = field.getChild(context);
                    child != null && child.getStart(context) < field.getContentStart(context);
                    child = child.getNext(context)) {
                refreshRecord(child, attrs);
            }
            return;
        }
        // hide the field code, show the result
        format.setHidden(attrs, true);
        // Hides the start mark, the code and the separator in one span; in the example that is 100
        // to 109.
        context.applyAttributes(field.getStart(context), field.getContentStart(context) - field.getStart(context), attrs);
        context.applyAttributes(field.getEnd(context) - 1L, 1L, attrs);
        format.setHidden(attrs, false);
        context.applyAttributes(field.getContentStart(context),
                field.getEnd(context) - field.getContentStart(context) - 1L, attrs);
        // Children in the code stay hidden by the call above; only children lying in the result
        // are refreshed.
        for (CharInfo child = field.getChild(context); child != null; child = child.getNext(context)) {
            if (child.getStart(context) >= field.getContentStart(context)) {
                refreshRecord(child, attrs);
            }
        }
    }

    /**
     * Prepares the TocBuilder over the whole area that starts at offset 0, then updates every
     * top-level field, which updates their code children first.
     */
    public void repaintAll() {
        CharInfo info = findHead(64);
        ((TocBuilder) context.getHandler(14)).prepareUpdate(info, 0L, context.getAreaLength(0L), -1L);
        for (; info != null; info = info.getNext(context)) {
            updateField(info);
        }
    }

    public long updateRange(long position, long length, int[] types) {
        return updateRangeWith(position, length, types, -1L);
    }

    /**
     * Updates the fields that touch a range, limited to the given types or to all types when types
     * is null. The caller's array is sorted in place, because the type checks use binarySearch.
     * The TocBuilder is prepared first whenever type 86 is included. With no length, only the
     * top-level field at position is updated.
     */
    public long updateRangeWith(long position, long length, int[] types, long leader) {
        if (types != null) {
            Arrays.sort(types);
        }
        if (length <= 0L) {
            CharInfo info = fieldAt(position);
            if (info == null) {
                return -1L;
            }
            if (types == null || Arrays.binarySearch(types, 86) >= 0) {
                ((TocBuilder) context.getHandler(14)).prepareUpdate(info, position, length, leader);
            }
            updateOne(info, types, null);
            // The return value sits on the field's start when the caret was at that start, and on
            // its end otherwise.
            return position == info.getStart(context) ? info.getStart(context) : info.getEnd(context);
        }
        CharInfo start = firstAfter(position, true);
        CharInfo end = firstAfter(position + length, false);
        if (start != null && end != null && start.getStart(context) <= end.getStart(context)) {
            CharInfo last = start;
            CharInfo current = start;
            // The TocBuilder preparation happens once, before the loop, for the whole range.
            if (types == null || Arrays.binarySearch(types, 86) >= 0) {
                ((TocBuilder) context.getHandler(14)).prepareUpdate(start, position, length, leader);
            }
            // stop when editing has been cancelled
            for (; current != null && EditState.getState() != 3; current = current.getNext(context)) {
                updateOne(current, types, null);
                if (current == end || current.getStart(context) >= position + length) {
                    break;
                }
                last = current;
            }
            return last.getEnd(context);
        }
        return -1L;
    }

    @Override
    public long measureRange(long position, long length) {
        return updateRange(position, length, null);
    }

    @Override
    public void updateField(CharInfo field) {
        updateOne(field, null, null);
    }

    /**
     * Children that lie in the code are updated first, because the parent then rebuilds its code
     * from their results through extractText. The parent is applied with updateText false in that
     * case and with raw code when it has no children. Children in the result are not visited. When
     * visited is given, every field that passes through here is added, whether or not its type
     * matched.
     */
    private void updateOne(CharInfo field, int[] types, Vector visited) {
        if (field == null) {
            return;
        }
        // Children are visited regardless of the type filter; only the parent's own apply depends
        // on types.
        CharInfo child = field.getChild(context);
        if (child != null) {
            for (; child != null && child.getStart(context) < field.getContentStart(context);
                    child = child.getNext(context)) {
                updateOne(child, types, visited);
            }
            if (types == null || Arrays.binarySearch(types, field.getType()) >= 0) {
                applyField(field, false);
            }
        } else if (types == null || Arrays.binarySearch(types, field.getType()) >= 0) {
            // A type 76 field is left alone while user data "isAdjustDoc" is Boolean TRUE and
            // EditorHelper places the field's start in a field range.
            Object adjustDoc = context.getUserData("isAdjustDoc");
            boolean adjusting = adjustDoc != null && adjustDoc.equals(Boolean.valueOf(true));
            if (field.getType() == 76 && adjusting && EditorHelper.isInFieldRange(context, field.getStart(context))) {
                return;
            }
            applyField(field, true);
        }
        if (visited != null) {
            visited.add(field);
        }
    }

    /**
     * Acts only on types accepted by isTextField or isCalcField. The code is the raw text between
     * the start mark and the separator, or, for a parent, extractText. The field's type is then
     * derived again from that code. Type 86 goes to TocBuilder.restoreEntry, and every other type
     * has its flag aligned with smartTagFlag and its result rewritten. Afterwards the dirty flag
     * is cleared and the content-control range is updated.
     */
    private void applyField(CharInfo field, boolean updateText) {
        if (isTextField(field) || isCalcField(field)) {
            long start = field.getStart(context);
            long contentStart = field.getContentStart(context);
            String code;
            if (updateText) {
                // Raw code length is content start − start − 2. With start 100 and content start
                // 102 it is 0, so an empty code gives "" and the method returns without writing
                // anything.
                if (contentStart - start - 2L > 0L) {
                    code = context.getString(start + 1L, contentStart - start - 2L);
                } else {
                    code = "";
                }
            } else {
                // A parent's code is rebuilt from its text and its children's results, so nested
                // fields feed their values into the outer code.
                code = extractText(field);
            }
            if (code == null || code.length() < 1) {
                return;
            }
            // Editing the code text changes the field's type, since the type is read from the code
            // before the result is computed.
            updateFieldType(field, code);
            if (field.getType() == 86) {
                ((TocBuilder) context.getHandler(14)).restoreEntry(field);
                return;
            }
            // A field whose flag differs from the shared smartTagFlag is flipped and its hidden
            // attributes are applied again before the result is written.
            if (field.isFlagged() != smartTagFlag) {
                field.setFlagged(smartTagFlag);
                refreshRecord(field, new AttributeSet2());
            }
            AttributeSet2 attrs;
            // With the mergeformat switch the result takes the attributes of its own first
            // character; otherwise they come from position start + 2, which lies in the code when
            // the code has at least two characters.
            if (FieldCodeUtil.hasSwitch(code, "\\* mergeformat", true)) {
                attrs = new AttributeSet2(context.getLeafElement(field.getContentStart(context)).getCellRef(), context);
            } else {
                attrs = new AttributeSet2(context.getLeafElement(field.getStart(context) + 2L).getCellRef(), context);
            }
            // "FieldUpdate" is true only while writeFieldResult runs and is cleared right after
            // it.
            context.putUserData("FieldUpdate", true);
            writeFieldResult(field.getContentStart(context), code, attrs, field, true, true);
            context.putUserData("FieldUpdate", null);
            // Cleared after a successful write; markDirty is what sets it.
            field.setDirtyFlag(false);
            ContentControls.updateControlRange(context, field.getContentStart(context), 1L, 0);
        }
    }

    /**
     * Returns the code with each child that lies in the code replaced by that child's result. For
     * a parent at 100 whose code holds text at 101 to 103 and a child [104,120) with content start
     * 112, the output is the text 101 to 103, the child's result 112 to 118 (length 120 − 112 − 1
     * = 7), and then the code text from 120 up to the separator.
     */
    public String extractText(CharInfo field) {
        StringBuffer buffer = new StringBuffer();
        CharInfo child = field.getChild(context);
        if (child != null) {
            // The scan starts just after the parent's start mark, so the mark itself is never
            // copied.
            long start = field.getStart(context) + 1L;
            for (; child != null && child.getStart(context) < field.getContentStart(context);
                    child = child.getNext(context)) {
                long gap = child.getStart(context) - start;
                if (gap > 0L) {
                    buffer.append(context.getText(start, gap));
                }
                long childContent = child.getContentStart(context);
                // The child's result ends one character before its end, which excludes the child's
                // end mark.
                long length = child.getEnd(context) - childContent - 1L;
                if (length > 0L) {
                    buffer.append(context.getText(childContent, length));
                }
                start = child.getEnd(context);
            }
            // The trailing gap stops one character before content start, which leaves out the
            // separator.
            long gap = field.getContentStart(context) - start - 1L;
            if (gap > 0L) {
                buffer.append(context.getText(start, gap));
            }
        } else {
            // Without children this matches the raw code read by applyField: length content start
            // − start − 2.
            long length = field.getContentStart(context) - field.getStart(context) - 2L;
            if (length > 0L) {
                buffer.append(context.getText(field.getStart(context) + 1L, length));
            }
        }
        return buffer.toString();
    }

    @Override
    public void updateType(int type) {
        updateTypes(new int[]{type});
    }

    /**
     * Sorts types in place, then walks the top-level chain: a matching field is updated together
     * with its code children, while a non-matching one is searched downward for matches. It
     * returns true when at least one field passed through updateOne, counting children that were
     * visited for a matching parent; a null or empty array returns false.
     */
    public boolean updateTypes(int[] types) {
        if (types != null && types.length >= 1) {
            Arrays.sort(types);
            Vector visited = new Vector();
            for (CharInfo info = findHead(64); info != null; info = info.getNext(context)) {
                if (Arrays.binarySearch(types, info.getType()) >= 0) {
                    updateOne(info, types, visited);
                } else {
                    updateChildren(info, types, visited);
                }
            }
            if (EditorHelper.getDialogFactory().getState(context) == null) {
                return visited.size() > 0;
            }
            return visited.size() > 0;
        }
        return false;
    }

    /**
     * Recursive search below a non-matching field. Each matching descendant is updated, and only
     * non-matching ones are searched further.
     */
    private void updateChildren(CharInfo field, int[] types, Vector visited) {
        for (CharInfo child = field.getChild(context); child != null; child = child.getNext(context)) {
            if (Arrays.binarySearch(types, child.getType()) >= 0) {
                updateOne(child, types, visited);
            } else {
                updateChildren(child, types, visited);
            }
        }
    }

    private void updateFieldType(CharInfo field, String code) {
        field.setType(FieldCodeUtil.getFieldType(code));
    }

    /**
     * Deletes every field that fieldsOfType(type) returns across all areas, one deleteField call
     * each.
     */
    public void removeAllOfType(int type) {
        if (tempList == null) {
            tempList = new Vector();
        } else {
            tempList.clear();
        }
        Vector fields = fieldsOfType(type);
        if (fields == null) {
            return;
        }
        int size = fields.size();
        for (int i = 0; i < size; i++) {
            deleteField((CharInfo) fields.get(i));
        }
        tempList.clear();
        tempList = null;
    }

    /**
     * Deletes each top-level field from the first to the last touching the range. next and last
     * are read before deleteField because deleteField unlinks the field and changes the text under
     * it.
     */
    public void clearRange(long position, long length) {
        CharInfo start = firstAfter(position, true);
        CharInfo end = firstAfter(position + length, false);
        if (start != null && end != null && start.getStart(context) <= end.getStart(context)) {
            CharInfo current = start;
            CharInfo next;
            for (; current != null; current = next) {
                // Stops after the closing field or after the first field starting at or past the
                // range end.
                boolean last = current == end || current.getStart(context) >= position + length;
                next = current.getNext(context);
                deleteField(current);
                if (last) {
                    break;
                }
            }
            return;
        }
    }

    /**
     * Same walk as clearRange, but only fields of types 131, 132 and 133 are deleted; others are
     * passed over and stay in place.
     */
    public void clearRangeByType(long position, long length) {
        CharInfo start = firstAfter(position, true);
        CharInfo end = firstAfter(position + length, false);
        if (start != null && end != null && start.getStart(context) <= end.getStart(context)) {
            CharInfo current = start;
            CharInfo next;
            for (; current != null; current = next) {
                boolean last = current == end || current.getStart(context) >= position + length;
                next = current.getNext(context);
                if (isUpdatableType(current.getType())) {
                    deleteField(current);
                }
                if (last) {
                    break;
                }
            }
            return;
        }
    }

    /**
     * True only for types 131, 132 and 133; collectRanges, restoreRanges and clearRangeByType rely
     * on this set.
     */
    private boolean isUpdatableType(int type) {
        if (type != 131 && type != 132 && type != 133) {
            return false;
        }
        return true;
    }

    /**
     * Clears the field's formatting first, then removes its text with updating set so
     * onRangeChanged ignores those changes, and finally removes its record and descendants through
     * removeField.
     */
    @Override
    public void deleteField(CharInfo field) {
        int type = 64;
        long start = field.getStart(context);
        long end = field.getEnd(context);
        AttributeSet2 attrs = new AttributeSet2();
        // For a top-level field the hidden and field flags are cleared over its whole span, so
        // whatever text remains displays as ordinary text. For a nested field the empty attribute
        // set is applied.
        if (field.getParent(context) == null) {
            CellFormat format = context.getEditor();
            format.setHidden(attrs, false);
            format.setFieldFlag(attrs, false);
            // Types 73, 71 and 70 also get field state 0.
            if (field.getType() == 73 || field.getType() == 71 || field.getType() == 70) {
                format.setFieldState(attrs, 0);
            }
        }
        context.applyAttributes(start, end - start, attrs);
        // Must stay set for the whole text change; resetting it earlier would let onRangeChanged
        // remove records while the field is still being taken apart.
        updating = true;
        if (FieldHandler.isChoiceField(field)) {
            // a drop-down keeps its first option as plain text
            String text = FieldHandler.getFirstOption(field, context.getAttrTable());
            // The whole span is replaced by the first option, using the cell reference of the run
            // at the field's start as its attributes.
            long fieldStart = field.getStart(context);
            TextRun run = context.getLeafElement(fieldStart);
            ((DocumentEditor) context).deleteRunRange(fieldStart, field.getEnd(context) - fieldStart);
            ((DocumentEditor) context).insertOption(fieldStart, text, run.getCellRef());
        } else {
            field.removeSelf(context);
        }
        // Reset before removeField, because that call changes only the table and the links and no
        // longer needs the guard.
        updating = false;
        // Called after the text change, so the record and its descendants leave the table last.
        removeField(field, type);
    }

    /**
     * Sets the lock on each top-level field touching the range and on all of its descendants.
     * writeFieldResult leaves locked fields unchanged during updates.
     */
    public void lockRange(long position, long length, boolean locked) {
        CharInfo start = firstAfter(position, true);
        CharInfo end = firstAfter(position + length, false);
        if (start != null && end != null && start.getStart(context) <= end.getStart(context)) {
            for (CharInfo current = start; current != null; current = current.getNext(context)) {
                lockRecursive(current, locked);
                if (current == end || current.getStart(context) >= position + length) {
                    break;
                }
            }
            return;
        }
    }

    private void lockRecursive(CharInfo field, boolean locked) {
        long old = field.getLockValue();
        field.setLocked(locked);
        // Each change is recorded with the lock value before and after.
        context.recordChange(new ChangeEvent2(field, old, field.getLockValue()));
        for (CharInfo child = field.getChild(context); child != null; child = child.getNext(context)) {
            lockRecursive(child, locked);
        }
    }

    @Override
    public int[][] getRanges(DocumentModel model, long position, long length, CellStyle style) {
        return collectRanges(model, position, length, style);
    }

    /**
     * Builds copy records for a range into style. If the range lies strictly inside one top-level
     * field, its children touched by the range are recorded and the text between them is saved as
     * overrideRanges. Otherwise each top-level field with properly ordered marks is recorded with
     * its descendants. It returns null when no field touches the range or nothing was recorded.
     */
    @Override
    public int[][] collectRanges(DocumentModel model, long position, long length, CellStyle style) {
        CharInfo start = firstAfter(position, true);
        CharInfo end = firstAfter(position + length, false);
        if (start != null && end != null && start.getStart(model) <= end.getStart(model)) {
            int type = 64;
            ArrayList ranges = new ArrayList();
            ArrayList bounds = style.getBoundList();
            HashMap indexMap = new HashMap();
            style.setIndexMap(indexMap);
            // The negation of strictly inside one field: different fields, or a single field whose
            // start or end lies within the range.
            if (start != end || start.getStart(model) >= position || start.getEnd(model) <= position + length) {
                CharInfo[] infos = CharInfo.rangeBetween(start, end, model);
                int count = infos.length;
                for (int i = 0; i < count; i++) {
                    if (isValidRange(infos[i])) {
                        infos[i].trimStart(position, model);
                        collectFieldInfo(position, infos[i], model.getDocument(), type, infos[i].getIndex(),
                                style.getStructure(), type, -1, ranges, indexMap, bounds);
                    }
                }
            } else {
                // buildRangeArray turns the children's saved bounds into gap pairs; restoreRanges
                // later clears the field flag over those gaps.
                long[] overrides = buildRangeArray(length, collectChildren(start, position, length,
                        style.getStructure(), ranges, type, indexMap, bounds));
                if (overrides != null) {
                    ((ObjectNode) style).overrideRanges = overrides;
                    style.markRecords(true, 5);
                }
            }
            // Nothing recorded, for example because every touched field failed isValidRange, gives
            // null instead of an empty table.
            if (ranges.size() <= 0) {
                return null;
            }
            int[][] records = ObjectNode.buildRecords(ranges, model.getDocument().getLength(), 1);
            // The value triples exist only in isInCustomRange positions, and only type 74 fields
            // get one, holding the record index, a free slot for the field, and the field's
            // content start.
            if (isInCustomRange(position) && records != null && records.length > 0) {
                Vector values = new Vector();
                for (int i = 0; i < records.length; i++) {
                    CharInfo field = (CharInfo) style.getRecord(records[i][2], records[i][0], records[i][3],
                            records[i][4]);
                    if (field.getType() == 74) {
                        values.add(Integer.valueOf(i));
                        values.add(null);
                        values.add(Long.valueOf(field.getContentStart(model)));
                    }
                }
                if (values.size() > 0) {
                    fillFieldValues(position, values);
                    style.setFieldValues(values);
                }
            }
            // Records and bounds are stored in the same order, because restoreRanges pairs
            // bounds.get(i) with records[i].
            style.setRecords(records);
            updateRangeAttrs(records, style);
            return records;
        }
        return null;
    }

    /**
     * Saves the three bounds of each recorded field in record order, and tells the style whether
     * any field of type 131, 132 or 133 is among them.
     */
    private void updateRangeAttrs(int[][] records, CellStyle style) {
        boolean hasInput = false;
        ArrayList bounds = new ArrayList();
        for (int i = 0; i < records.length; i++) {
            CharInfo field = (CharInfo) style.getRecord(records[i][2], records[i][0], records[i][3], records[i][4]);
            int type = field.getType();
            if (!hasInput && isUpdatableType(type)) {
                hasInput = true;
            }
            // restoreRanges adds the paste position to these values, so they act as offsets from
            // the start of the copied range.
            bounds.add(new long[]{field.getBound1(), field.getBound2(), field.getBound3()});
        }
        style.setBounds(bounds);
        ((ObjectNode) style).setHasInputFields(hasInput);
    }

    private void setRangeBounds(CharInfo field, long[] bounds) {
        field.setBound1(bounds[0]);
        field.setBound2(bounds[1]);
        field.setBound3(bounds[2]);
    }

    /**
     * Mirrors insertInner: it descends while the range lies strictly inside a single child, and
     * otherwise records each child with valid marks from start to end. It returns those children,
     * or null when the parent has none or the range lies between them.
     */
    private CharInfo[] collectChildren(CharInfo parent, long position, long length, Document2 structure,
            ArrayList ranges, int slot, HashMap indexMap, ArrayList bounds) {
        if (parent.getChild(context) == null) {
            return null;
        }
        CharInfo start = childAt(parent, position, true);
        CharInfo end = childAt(parent, position + length, false);
        if (start != null && end != null && start.getStart(context) <= end.getStart(context)) {
            if (start == end && start.getStart(context) < position && start.getEnd(context) > position + length) {
                return collectChildren(start, position, length, structure, ranges, slot, indexMap, bounds);
            }
            CharInfo[] infos = CharInfo.rangeBetween(start, end, context);
            int count = infos.length;
            for (int i = 0; i < count; i++) {
                if (isValidRange(infos[i])) {
                    infos[i].trimStart(position, context);
                    collectFieldInfo(position, infos[i], context.getDocument(), slot, infos[i].getIndex(), structure,
                            slot, -1, ranges, indexMap, bounds);
                }
            }
            return infos;
        }
        return null;
    }

    /**
     * Appends one triple per field to ranges: the constant 3801088, the slot, and the index that
     * DoorsResolver resolves for the field. It then does the same for the children, so ranges
     * lists a field before its descendants.
     */
    private void collectFieldInfo(long position, CharInfo field, DoorData doors, int serial, int indexAt,
            Document2 structure, int slot, int parentIndex, ArrayList ranges, HashMap indexMap, ArrayList bounds) {
        int index = DoorsResolver.resolveSlot(context.getDocument(), serial, field.getIndex(), structure, slot, -1,
                context.getEnvironment().getLevel());
        // Three entries per field; buildRecords reads ranges in these triples.
        ranges.add(Integer.valueOf(3801088));
        ranges.add(Integer.valueOf(slot));
        ranges.add(Integer.valueOf(index));
        mapFieldIndex(field, bounds, index, indexMap);
        int childIndex = field.getFirstChildIndex();
        CharInfo child = field.getChild(context);
        // The child walk follows both the stored next index and the next link, and stops when the
        // index is -1 or the link is null.
        for (; child != null && childIndex != -1; childIndex = child.getNextIndex(), child = child.getNext(context)) {
            collectFieldInfo(position, child, doors, serial, indexAt, structure, slot, index, ranges, indexMap,
                    bounds);
        }
    }

    /**
     * Works only for fields that FormFieldKinds.isNamed accepts. It searches bounds from the back
     * for a record whose third value equals the field's content start, then maps the key
     * "first,second" to the resolved index. A record {3, 7, 250} with content start 250 gives the
     * key "3,7". The record is removed, so it is matched only once.
     */
    private void mapFieldIndex(CharInfo field, ArrayList bounds, int index, HashMap indexMap) {
        if (bounds == null) {
            return;
        }
        long contentStart = field.getContentStart(context);
        for (int i = bounds.size() - 1; i >= 0; i--) {
            if (FormFieldKinds.isNamed(field)) {
                long[] record = (long[]) bounds.get(i);
                if (record[2] == contentStart) {
                    indexMap.put(String.valueOf((int) record[0]) + "," + (int) record[1], index);
                    bounds.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Returns pairs [from, to) covering the text between children: [0, bound1 of the first], then
     * [bound3 of the previous, bound1 of the next], and finally [bound3 of the last, length]. For
     * child bounds (2,5) and (8,12) with length 20, the result is {0,2, 5,8, 12,20}. With no
     * children it is {0, length}.
     */
    private long[] buildRangeArray(long length, CharInfo[] fields) {
        if (fields != null && fields.length != 0) {
            int count = fields.length;
            long[] result = new long[(count + 1) * 2];
            long previousEnd = 0L;
            for (int i = 0; i < count; i++) {
                // The first pair starts at offset 0, the start of the copied range.
                if (i == 0) {
                    result[2 * i] = 0L;
                    result[2 * i + 1] = fields[i].getBound1();
                } else {
                    result[2 * i] = previousEnd;
                    result[2 * i + 1] = fields[i].getBound1();
                }
                previousEnd = fields[i].getBound3();
            }
            // The closing pair runs from the last child's bound3 to length, the end of the copied
            // range.
            result[2 * count] = fields[count - 1].getBound3();
            result[2 * count + 1] = length;
            return result;
        }
        // The second slot is set to length; the first stays 0 by array initialisation.
        long[] result = new long[2];
        result[1] = length;
        return result;
    }

    /**
     * Rebuilds pasted fields from the records made by collectRanges and fixes the field flag over
     * the pasted text. Each record is resolved to a CharInfo, given its saved bounds moved to the
     * paste position, and inserted into the tree under a new index. Afterwards, fields of types
     * 131, 132 and 133 are deleted when the paste lands in a JalsaLio object, or when the mode is
     * not 1 and the style reports needsSplit.
     */
    @Override
    public void restoreRanges(DocumentModel model, long position, long length, CellStyle style) {
        int[][] records = style.getRecords();
        ArrayList bounds = style.getBounds();
        // Tested before the fields are inserted, so it reflects the text around the paste position
        // rather than the pasted fields.
        boolean insideField = isInsideField(position);
        if (records != null && records.length >= 1) {
            int type = 64;
            Document2 owner = model.getDocument().getBinder();
            Vector formulas = new Vector();
            // Runs once per record, in the same order as the saved bounds.
            for (int i = 0; i < records.length; i++) {
                int column = records[i][0];
                int row = records[i][2];
                Object record = style.getRecord(row, column, records[i][3], records[i][4]);
                int level = model.getEnvironment().getLevel();
                CharInfo field = (CharInfo) DoorsResolver.findItem(record, style.getStructure().getPart(row), 63,
                        owner, type, level);
                // Type 59 fields are collected here and updated after the loop, and only when
                // pasting with "PasteInHF" set.
                if (field != null && field.getType() == 59) {
                    formulas.add(field);
                }
                // In mode 1 the check compares this field's name with the names of the fields that
                // forms.listFields returns.
                if (FormFieldKinds.isNamed(field) && document.getMode() == 1) {
                    // a pasted form field loses its name if the name is already in use
                    FieldHandler forms = (FieldHandler) model.getHandler(24);
                    String name = forms.getFieldName(field);
                    if (name != null) {
                        Iterator iterator = forms.listFields().iterator();
                        while (iterator.hasNext()) {
                            CharInfo other = (CharInfo) iterator.next();
                            if (other != null && name.equals(forms.getFieldName(other))) {
                                forms.setFieldName(field, null);
                                break;
                            }
                        }
                    }
                }
                // bounds.get(i) belongs to record i because updateRangeAttrs saved them in record
                // order.
                setRangeBounds(field, (long[]) bounds.get(i));
                // Turns the saved offsets into document positions at the paste point, so a bound
                // of 4 pasted at 200 becomes a position at 204.
                updateFieldPositions(field, position);
                // filter and connect are false, so the field takes the next free table slot and is
                // linked at its document position.
                insertSingle(field, type, false, false);
                // bindField places the field into its value triple so that replaceFieldText can
                // later write into it.
                if (field.getType() == 74 && style.getFieldValues() != null) {
                    bindField(field, i, style.getFieldValues());
                }
            }
            // Type 59 results are recomputed only when user data "PasteInHF" is Boolean TRUE.
            if (formulas != null && formulas.size() >= 1) {
                Object pasteInHeader = model.getUserData("PasteInHF");
                if (pasteInHeader != null && (Boolean) pasteInHeader) {
                    for (int i = 0; i < formulas.size(); i++) {
                        updateField((CharInfo) formulas.get(i));
                    }
                }
            }
        }
        // Pasted inside a field, the whole pasted span is marked as field text.
        if (insideField) {
            AttributeSet2 attrs = new AttributeSet2();
            model.getEditor().setFieldFlag(attrs, true);
            ((WpDocument) model).applyFieldFormat(position, length, attrs);
        } else {
            // Pasted outside fields, only the gaps between the copied children lose the field
            // flag.
            long[] overrides = ((ObjectNode) style).overrideRanges;
            if (overrides != null) {
                AttributeSet2 attrs = new AttributeSet2();
                model.getEditor().setFieldFlag(attrs, false);
                for (int i = 0; i < overrides.length; i += 2) {
                    // Empty pairs are skipped: a first child at offset 0 yields [0,0], which needs
                    // no change.
                    if (overrides[i] < overrides[i + 1]) {
                        ((WpDocument) model).applyRangeFormat(position + overrides[i],
                                overrides[i + 1] - overrides[i], attrs);
                    }
                }
            }
        }
        // Only style layer 5 is checked for a JalsaLio object at the paste position.
        int layer = EditorHelper.getStyleIndex(position);
        boolean jalsaLio = false;
        if (layer == 5) {
            ISolidObject object = app.doc.shape.BorderUtil.getObjectAt(model, position);
            if (object != null && object.isJalsaLio()) {
                jalsaLio = true;
            }
        }
        // document.mode is read here directly, while the other checks call getMode().
        if (jalsaLio || document.mode != 1 && ((ObjectNode) style).needsSplit()) {
            clearRangeByType(position, length);
        }
    }

    /**
     * Fills slot 2 of each value triple with the long value of the layout cell found at the stored
     * content start. Positions inside a shape use the shape's text layout. Other positions use an
     * anchor built from the editor's viewport size divided by its zoom, taking getX when the
     * position's type bits equal 2^60 and getRight otherwise. Triples that cannot be resolved keep
     * their Long.
     */
    private void fillFieldValues(long position, Vector values) {
        ISolidObject object = app.doc.shape.BorderUtil.getObjectAt(context, position);
        LayoutNode node = null;
        // A position inside a shape object uses the layout of that shape's text content, if it has
        // one.
        if (object != null) {
            if (object.getDataByPointer() instanceof TextContent) {
                node = ((TextContent) object.getDataByPointer()).currentLayout();
            }
        } else {
            // Viewport width and height are divided by the zoom so the anchor is built in unzoomed
            // units.
            TextEditor editor = docView == null ? EditorHelper.getActiveEditor(document) : docView;
            float scale = EditorHelper.getBorderService().getZoom(editor);
            Anchor anchor = LayoutUtils.createAnchor(editor, editor.getViewportSize().width / scale,
                    editor.getViewportSize().height / scale);
            node = BitMaskUtil.getTypeBits(position) == 1152921504606846976L ? anchor.getX() : anchor.getRight();
        }
        int size = values.size();
        if (node != null) {
            // The loop starts at index 2 and steps by 3, touching only the third entry of each
            // triple.
            for (int i = 2; i < size; i += 3) {
                Long offset = (Long) values.get(i);
                if (offset != null) {
                    long pos = offset;
                    LayoutNode found = node.findNode(pos, false);
                    if (found != null) {
                        // A type 4 node is first resolved to a cursor target; only a type 3 node
                        // then leads to a row and a cell.
                        if (found.getType() == 4) {
                            found = CursorFinder.findCursorTarget(found, pos, false);
                        }
                        if (found != null && found.getType() == 3) {
                            LayoutNode row = found.findNode(pos, false);
                            if (row != null) {
                                LayoutNode cell = row.findNode(pos, false);
                                if (cell != null && cell.getType() == 48) {
                                    // Only a type 48 cell supplies a value, stored as a decimal
                                    // string in place of the Long offset.
                                    values.set(i, String.valueOf(((ShapeNode) cell).getLongValue()));
                                }
                            }
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Finds the triple whose first entry is the Integer index of the record and stores the field
     * in its second slot. The i + 1 < size test keeps the write inside the vector.
     */
    private void bindField(CharInfo field, int index, Vector values) {
        int size = values.size();
        for (int i = 0; i + 1 < size; i += 3) {
            Object value = values.get(i);
            if (value instanceof Integer && ((Integer) value).intValue() == index) {
                values.set(i + 1, field);
                break;
            }
        }
    }

    /**
     * For each triple holding a CharInfo and a String, the field's result is replaced by that
     * string, using the attributes of the result's first character. change is assigned rather than
     * summed, so the value returned is new length minus old length of the last replacement made:
     * replacing 3 characters with 5 returns 2, and no replacement returns 0.
     */
    public int replaceFieldText(Vector values) {
        int change = 0;
        if (values != null && values.size() >= 1) {
            int size = values.size();
            for (int i = 1; i + 1 < size; i += 3) {
                if (values.get(i) instanceof CharInfo && values.get(i + 1) instanceof String) {
                    CharInfo field = (CharInfo) values.get(i);
                    String text = (String) values.get(i + 1);
                    long contentStart = field.getContentStart(context);
                    // Result length end − 1 − content start excludes the end mark; an empty result
                    // or a content start of 0 is skipped.
                    long length = field.getEnd(context) - 1L - contentStart;
                    if (contentStart > 0L && length > 0L) {
                        AttributeSet2 attrs = new AttributeSet2(context.getLeafElement(contentStart), context);
                        ((WpDocument) context).removeText(contentStart, length);
                        ((WpDocument) context).insertString(contentStart, text, attrs);
                        // The text is inserted at content start, so it takes the place of the
                        // removed result inside the field's marks.
                        change = (int) (text.length() - length);
                    }
                }
            }
            return change;
        }
        return change;
    }

    /**
     * Converts the three bounds from offsets to positions created at position + offset. bound1 is
     * created with true and the other two with false as the second argument.
     */
    public void updateFieldPositions(CharInfo field, long position) {
        field.setBound1(context.createPosition(position + field.getBound1(), true));
        // bound2 is converted only when it is positive, so a 0 value stays 0.
        if (field.getBound2() > 0L) {
            field.setBound2(context.createPosition(position + field.getBound2(), false));
        }
        field.setBound3(context.createPosition(position + field.getBound3(), false));
    }

    /**
     * True only when the start is non-negative and start < content start < end, so code and result
     * spans can be computed.
     */
    private boolean isValidRange(CharInfo field) {
        long start = field.getStart(context);
        if (start < 0L) {
            return false;
        }
        if (field.getContentStart(context) <= start) {
            return false;
        }
        long contentStart = field.getContentStart(context);
        if (field.getEnd(context) <= contentStart) {
            return false;
        }
        return true;
    }

    @Override
    public CharInfo insertField(long position, int type, String code) {
        return insertFieldWithAttr(position, type, code, null);
    }

    /**
     * Goes through insertFieldImpl with formatted insertion and passes flag on to insertRefField
     * for types 73, 70 and 71.
     */
    public CharInfo insertFieldWithFlag(long position, int type, int flag, String code) {
        return insertFieldImpl(position, type, code, null, true, flag);
    }

    public CharInfo insertFieldWithAttr(long position, int type, String code, AttributeSet2 attrs) {
        return insertFieldFull(position, type, code, attrs, true);
    }

    public CharInfo insertFieldFull(long position, int type, String code, AttributeSet2 attrs, boolean formatted) {
        return insertFieldImpl(position, type, code, attrs, formatted, -1);
    }

    /**
     * Order matters: the marks are written first, then the code is inserted before the separator,
     * then the result is written at content start. Each content start is read after the previous
     * insertion, so it reflects the text already added. With no attributes given, the editor's
     * input attributes are used, or an empty set when there is no editor.
     */
    public CharInfo insertFieldImpl(long position, int type, String code, AttributeSet2 attrs, boolean formatted,
            int flag) {
        TextEditor editor = docView == null ? EditorHelper.getActiveEditor(document) : docView;
        CellFormat format = context.getEditor();
        // attrs is set here and changed further down, so a caller's set is modified only when the
        // caller passed one in.
        if (attrs == null) {
            if (editor != null) {
                attrs = (AttributeSet2) editor.getInputAttributes();
                // Non-empty input attributes are copied with copyStyleArr and 16040, so the
                // editor's input attributes themselves are not changed by setFieldFlag below.
                if (format.getAttributeCount(attrs) > 0) {
                    attrs = new AttributeSet2(AttrArrays.copyStyleArr(attrs.getRawAttributes(context), 16040));
                }
            } else {
                attrs = new AttributeSet2();
            }
        }
        // Every character written for the field carries the field flag.
        format.setFieldFlag(attrs, true);
        if (editor != null) {
            IShapeMediator mediator = document.getMediator();
            if (mediator != null) {
                ISolidObject[] selectedObjects = mediator.getSelectedObjects();
                // Exactly one selected shape of a placeholder kind gets the placeholder code for
                // this field type.
                if (selectedObjects != null && selectedObjects.length == 1
                        && ShapeUtil.isPlaceholderKind(selectedObjects[0].getPlaceHolderType())) {
                    format.setPlaceholderCode(attrs, ShapeUtil.getPlaceholderCode(type));
                }
            }
        }
        // createFieldAt also links the record and stores it under slot 64, so the field exists in
        // the tree before any text is added to it.
        CharInfo field = createFieldAt(position, attrs, formatted, type);
        field.setFlagged(smartTagFlag);
        // start + 1 is just after the start mark and before the separator, so the code goes into
        // the code span.
        insertFieldText(field.getStart(context) + 1L, code, attrs, formatted);
        // false means a new result: writeFieldResult then neither checks the lock nor removes an
        // old result.
        writeFieldResult(field.getContentStart(context), code, attrs, field, false, formatted);
        // Types 73, 70 and 71 are also registered with the CrossRefController, together with the
        // flag.
        if (type == 73 || type == 70 || type == 71) {
            ((CrossRefController) context.getHandler(16)).insertRefField(field, type, flag);
        }
        // The refresh runs from the insertion position to the end of the finished field.
        RangeRefresher.refreshRange(context, position, field.getEnd(context) - position);
        ContentControls.refreshControl(context, position);
        return field;
    }

    /**
     * Inserts three one-character marks and returns a record for them. The start and end marks are
     * hidden unless smartTagFlag is set, while the separator is always hidden. Formatted insertion
     * goes through insertString, whose return value becomes the start; raw insertion uses
     * insertRaw at the given position.
     */
    private CharInfo createFieldAt(long position, CellRef attrs, boolean formatted, int type) {
        CellFormat format = context.getEditor();
        // field start mark, separator and end mark
        if (formatted) {
            format.setHidden((AttributeSet2) attrs, !smartTagFlag);
            position = context.insertString(position, "{", attrs);
            format.setHidden((AttributeSet2) attrs, true);
            context.insertString(position + 1L, "|", attrs);
            format.setHidden((AttributeSet2) attrs, !smartTagFlag);
            context.insertString(position + 2L, "}", attrs);
        } else {
            format.setHidden((AttributeSet2) attrs, !smartTagFlag);
            ((WpDocument) context).insertRaw(position, "{", attrs);
            format.setHidden((AttributeSet2) attrs, true);
            ((WpDocument) context).insertRaw(position + 1L, "|", attrs);
            format.setHidden((AttributeSet2) attrs, !smartTagFlag);
            ((WpDocument) context).insertRaw(position + 2L, "}", attrs);
        }
        // For a start of 100 the marks sit at 100, 101 and 102, so the record has start 100,
        // content start 102 (just after the separator) and end 103 (just after the end mark). The
        // code and the result are later inserted at 101 and at content start.
        CharInfo field = new CharInfo(position, position + 2L, position + 3L, context);
        field.setType(type);
        insertSingle(field, 64, false, false);
        return field;
    }

    /**
     * Writes code text at position with its attributes set first. The code is hidden unless
     * smartTagFlag is set. In modes 1 and 2, a code that starts with "DATE \@ " and contains one
     * of two bracketed locale tokens also gets bidi and language attributes. With formatted it
     * goes through insertString, otherwise through insertRaw.
     */
    public void insertFieldText(long position, String text, CellRef attrs, boolean formatted) {
        if (text != null) {
            AttrStyleManager manager = (AttrStyleManager) context.getEditor();
            String datePrefix = "DATE \\@ ";
            // attrs is changed in place, so the result written after this call uses the same set
            // with these changes.
            manager.setHidden((AttributeSet2) attrs, !smartTagFlag);
            int mode = document.getMode();
            // Bidi 2 is set only in mode 1 with the first token. The second token sets language id
            // 1104; the first token alone sets east Asian language id 2128.
            if ((mode == 1 || mode == 2) && text.startsWith(datePrefix)) {
                boolean hasFirstLocale = text.contains("[$-10850]");
                boolean hasSecondLocale = text.contains("[$-450]");
                if (hasFirstLocale || hasSecondLocale) {
                    if (mode == 1 && hasFirstLocale) {
                        manager.setBidi((AttributeSet2) attrs, 2);
                    }
                    if (hasSecondLocale) {
                        manager.setLanguageId((AttributeSet2) attrs, 1104);
                    } else if (hasFirstLocale) {
                        manager.setEastAsianLanguageId((AttributeSet2) attrs, 2128);
                    }
                }
            }
        }
        // The same formatted switch decides how the marks are written, so one field never mixes
        // insertString and insertRaw.
        if (formatted) {
            context.insertString(position, text, attrs);
        } else {
            ((WpDocument) context).insertRaw(position, text, attrs);
        }
    }

    /**
     * Replaces only the code. For start 100 and content start 110, the text removed starts at 101
     * with length 110 − 1 − 101 = 8, leaving the marks and the separator in place. The new code
     * takes the attributes of the old code's first character, and update then recomputes the
     * result.
     */
    public void setFieldText(CharInfo field, String text, boolean update) {
        long start = field.getStart(context) + 1L;
        AttributeSet2 attrs = new AttributeSet2(context.getLeafElement(start).getCellRef(), context);
        // The removal stops before the separator, so content start just moves with the new code
        // length.
        context.removeText(start, field.getContentStart(context) - 1L - start);
        context.insertString(start, text, attrs);
        if (update) {
            updateField(field);
        }
    }

    /**
     * Types whose results writeTypedField produces through dedicated handlers. Types 64 and 87 are
     * also accepted by isCalcField, but writeFieldResult tests this method first, so those two
     * take the handler route.
     */
    private boolean isTextField(CharInfo field) {
        boolean result = false;
        switch (field.getType()) {
            case 64:
            case 68:
            case 70:
            case 73:
            case 81:
            case 86:
            case 87:
            case 117:
            case 131:
            case 132:
            case 133:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Types whose result is a string from computeFieldValue. Together with isTextField it decides
     * whether applyField does anything at all.
     */
    private boolean isCalcField(CharInfo field) {
        boolean result = false;
        switch (field.getType()) {
            case 46:
            case 47:
            case 48:
            case 49:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 64:
            case 71:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
            case 99:
            case 100:
            case 101:
            case 102:
            case 109:
            case 110:
            case 111:
            case 124:
            case 125:
            case 126:
            case 134:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Writes or rewrites a field's result at position, normally the content start. With updating
     * false the result is inserted as new. With updating true the old result is compared first and
     * replaced only when it differs. Text fields go to writeTypedField, calculated fields to
     * computeFieldValue, and type 2 gets a fixed error text in error style.
     */
    private void writeFieldResult(long position, String code, AttributeSet2 attrs, CharInfo field,
            boolean updating, boolean formatted) {
        int type = field.getType();
        // Updates leave locked fields and types 87, 66 and 134 as they are, while a first write
        // still runs for them.
        if (updating && field.isLocked() || updating && (type == 87 || type == 66 || type == 134)) {
            return;
        }
        AttrStyleManager manager = (AttrStyleManager) context.getEditor();
        // Works on a copy, so the hidden and font changes below do not leak into the caller's
        // attribute set.
        AttributeSet2 style = attrs.copy();
        // A nested field whose parent's content start lies after position is inside its parent's
        // code, so it stays hidden even when smartTagFlag is set.
        boolean hidden = FieldManager.smartTagFlag;
        CharInfo parent = field.getParent(context);
        // a nested field inside the code of its parent stays hidden
        if (!hidden && parent != null && parent.getContentStart(context) > position) {
            hidden = true;
        }
        manager.setHidden(style, hidden);
        // On update, text fields remove their old result up to, but not including, the end mark
        // before the handler writes a new one.
        if (isTextField(field)) {
            if (updating) {
                context.removeText(position, field.getEnd(context) - position - 1L);
            }
            writeTypedField(position, code, style, field);
        } else if (isCalcField(field)) {
            // The first "am" and the first "pm" are upper-cased, and a null value becomes an empty
            // string.
            String value = computeFieldValue(position, code, style, field);
            String text = (value == null ? "" : value).replaceFirst("am", "AM").replaceFirst("pm", "PM");
            if (!updating) {
                if (text != null) {
                    if (formatted) {
                        // For type 76 with neither locale token, attribute -616 is removed from
                        // the copy. With a token, the bidi and language attributes of
                        // insertFieldText are set and both the Asian and the complex font names
                        // are fixed.
                        if (type == 76) {
                            boolean hasFirstLocale = code.contains("[$-10850]");
                            boolean hasSecondLocale = code.contains("[$-450]");
                            if (!hasFirstLocale && !hasSecondLocale) {
                                style.removeAttribute(-616);
                            } else {
                                if (document.getMode() == 1 || document.getMode() == 2) {
                                    if (document.getMode() == 1 && hasFirstLocale) {
                                        manager.setBidi(style, 2);
                                    }
                                    if (hasSecondLocale) {
                                        manager.setLanguageId(style, 1104);
                                    } else if (hasFirstLocale) {
                                        manager.setEastAsianLanguageId(style, 2128);
                                    }
                                }
                                manager.setAsianFontName(style, "Menk Qagan Tig");
                                manager.setComplexFontName(style, "Menk Qagan Tig");
                            }
                        }
                        context.insertString(position, text, style);
                    } else {
                        ((WpDocument) context).insertRaw(position, text, style);
                    }
                }
            } else {
                // With position at content start, this length is the old result without the end
                // mark.
                long length = field.getEnd(context) - position - 1L;
                if (length > 0L) {
                    // keep a result that is entirely right aligned
                    TextRun[] runs = Searcher.getRuns(context, position, length);
                    // When every run of the old result has alignment 2 in its paragraph
                    // attributes, the result is left as it is and nothing is rewritten; a run with
                    // no paragraph attributes ends the check.
                    if (runs != null && runs.length > 0) {
                        boolean rightAligned = true;
                        for (int i = 0; i < runs.length; i++) {
                            int[] paragraph = manager.getParagraphAttrs(runs[i].getCellRef());
                            if (paragraph == null) {
                                rightAligned = false;
                                break;
                            }
                            if (manager.getAlignmentOf(paragraph, 0) != 2) {
                                rightAligned = false;
                                break;
                            }
                        }
                        if (rightAligned) {
                            return;
                        }
                    }
                }
                // With no readable old text, the old result is removed and the new one inserted.
                DecodedText current = BitMaskUtil.getText(context, position, length);
                if (current != null) {
                    String old = current.toString();
                    if (old != null) {
                        // A changed value replaces the text. A single run whose style equals the
                        // new style uses replaceString, which keeps that run; other cases remove
                        // and insert. A read-only document always takes the remove-and-insert
                        // path.
                        if (!old.equals(text)) {
                            TextRun[] runs = Searcher.getRuns(context, position, length);
                            if (runs != null && runs.length == 1 && !context.isReadOnly()) {
                                // equalsStyle compares the run's attributes with the copy built
                                // above, so a change such as the hidden flag forces a full
                                // rewrite.
                                if (new AttributeSet2(runs[0].getCellRef(), context).equalsStyle(style)) {
                                    context.replaceString(position, length, text);
                                } else {
                                    context.removeText(position, length);
                                    context.insertString(position, text, style);
                                }
                            } else {
                                context.removeText(position, length);
                                context.insertString(position, text, style);
                            }
                        } else {
                            // An unchanged value only gets its attributes reset. The list type is
                            // reset in every case, and the three indents too unless the result is
                            // exactly one run with alignment 2.
                            AttributeSet2 reset = new AttributeSet2();
                            TextRun run = context.getLeafElement(position);
                            if (length <= 0L || run == null || run.getLength(context) != length
                                    || manager.getRunAlignment(run) != 2) {
                                manager.setLeftIndent(reset, Integer.MIN_VALUE);
                                manager.setRightIndent(reset, Integer.MIN_VALUE);
                                manager.setIndentFirst(reset, Integer.MIN_VALUE);
                            }
                            manager.setListType(reset, -2147483148);
                            context.applyAttributes(position, length, reset);
                            // A type 74 result also repaints the two layer ranges that
                            // refreshHeaderFooter covers.
                            if (type == 74) {
                                refreshHeaderFooter();
                            }
                        }
                    }
                } else {
                    if (length > 0L) {
                        context.removeText(position, length);
                    }
                    context.insertString(position, text, style);
                }
            }
        } else if (field.getType() == 2) {
            // Type 2 replaces any old result with the fixed error string, in error style.
            if (updating) {
                context.removeText(position, field.getEnd(context) - position - 1L);
            }
            manager.setErrorStyle(style, true);
            context.insertString(position, "\u9519\u8bef\uff01\u672a\u5b9a\u4e49\u4e66\u7b7e\u3002", style);
        }
        // Only updates refresh the layout, over the result up to the end mark; a first write is
        // refreshed by insertFieldImpl over the whole field.
        if (updating) {
            RangeRefresher.refreshRange(context, position, field.getEnd(context) - position - 1L);
        }
    }

    /**
     * Dispatches on the field type to handlers fetched from the document by slot: 12 for type 64,
     * 16 for types 70 and 73, 13 for types 81 and 87, 14 for type 86, 8 for type 117 and 24 for
     * types 131 to 133. Type 68 inserts a file, and other types write nothing.
     */
    private void writeTypedField(long position, String code, AttributeSet2 style, CharInfo field) {
        switch (field.getType()) {
            case 64:
                ((PageFieldInserter) context.getHandler(12)).insertPageNumber(code, style, field);
                break;
            case 68: {
                // The argument of a type 68 code is used as a file path. An existing file is
                // inserted at the result position through the active editor, with the caret moved
                // there first; a missing file writes a fixed error text instead.
                String path = FieldCodeUtil.getArgument(code, 68);
                File file = new File(path);
                if (file.exists()) {
                    EditorHelper.getActiveEditor(document).getCaret().moveTo(position, false);
                    FileInserter.forEditor(EditorHelper.getActiveEditor(document)).insertFile(document, file);
                    break;
                }
                context.insertString(position, "\u9519\u8bef\uff01\u6587\u4ef6\u540d\u65e0\u6548\u3002", style);
                break;
            }
            case 70:
                ((CrossRefController) context.getHandler(16)).updateReference(code, style, field);
                break;
            case 73:
                ((CrossRefController) context.getHandler(16)).updateCrossReference(code, style, field);
                break;
            case 81:
                ((IndexEditor) context.getHandler(13)).updateIndex(field);
                break;
            case 86: {
                // A code without the \a and \c switches is built by updateToc; either switch
                // selects updateTableOfFigures.
                if (!code.contains("\\a") && !code.contains("\\c")) {
                    ((TocBuilder) context.getHandler(14)).updateToc(field);
                } else {
                    ((TocBuilder) context.getHandler(14)).updateTableOfFigures(field);
                }
                // The property is cleared after either kind of build.
                document.putProperty("IsSetCreateTof", null);
                break;
            }
            // After the entry is written, hidden runs of the field with alignment 2 and case 1 get
            // left and right indent -1.
            case 87: {
                ((IndexEditor) context.getHandler(13)).insertEntry(field, style);
                CellFormat format = context.getEditor();
                long start = field.getStart(context) + 1L;
                long end = field.getEnd(context);
                TextRun[] runs = Searcher.getRuns(context, start, end - start);
                // offset starts at the field's start and advances by each run's text length.
                long offset = start - 1L;
                for (int i = 0; i < runs.length; i++) {
                    CellRef placeholder = runs[i].getCellRef();
                    AttributeSet2 runStyle = EditorHelper.getStyleFor(context, placeholder);
                    int alignment = format.getAlignment(runStyle);
                    int textCase = format.getCase(runStyle);
                    if (placeholder != null && runs[i].getText().length() > 0 && format.isHidden(placeholder)
                            && alignment == 2 && textCase == 1) {
                        long runLength = runs[i].getText().length();
                        // When the first run begins before offset, its length is cut to the end of
                        // the run, or to the field's end when the run reaches past it.
                        if (i == 0 && offset > context.getRunStart(offset)) {
                            if (offset + runLength > end) {
                                runLength = end - offset;
                            } else {
                                runLength = context.getRunEnd(offset) - offset;
                            }
                        }
                        format.setLeftIndent(runStyle, -1);
                        format.setRightIndent(runStyle, -1);
                        context.applyAttributes(offset, runLength, runStyle);
                    }
                    offset += (long) runs[i].getText().length();
                }
                break;
            }
            case 117:
                ((MailMergeController) context.getHandler(8)).updateMergeField(code, style, field);
                break;
            case 131:
            case 132:
            case 133:
                ((FieldHandler) context.getHandler(24)).refreshField(field, code, style);
                break;
            default:
                break;
        }
    }

    /**
     * Maps each calculated type to its result string, working from the trimmed code. Date and time
     * types use their own formatters or the frame's default format. Document property types go
     * through docPropertyValue. Numeric results honour a number format, then a "\#" picture, then
     * plain decimal. Types with no case return null, which writeFieldResult writes as an empty
     * result.
     */
    private String computeFieldValue(long position, String code, AttributeSet2 style, CharInfo field) {
        int type = field.getType();
        String result = null;
        if (code == null) {
            return null;
        }
        // Most cases read switches from the trimmed code; types 47, 48, 49 and 60 pass the
        // untrimmed code.
        String expr = code.trim();
        TextEditor editor = docView == null ? EditorHelper.getActiveEditor(document) : docView;
        switch (type) {
            case 46: {
                int caseFormat = FieldCodeUtil.getCaseFormat(expr);
                String path = docView == null ? context.getEnvironment().getSettings().getPath()
                        : document.getMainFrame().getActiveDocument().getPath();
                // Keeps the directory, including its trailing separator: "/a/b/c.txt" with "/" as
                // separator becomes "/a/b/".
                int index = path.lastIndexOf(File.separator);
                if (index != -1) {
                    path = path.substring(0, index + 1);
                }
                result = FieldCodeUtil.applyCase(caseFormat, path);
                break;
            }
            case 47:
                result = FieldCodeUtil.convertText(code, true);
                break;
            case 48:
                result = FieldCodeUtil.getExpression(code);
                break;
            case 49: {
                String name;
                // With an editor, the name comes from sourceRef or the active sheet; without one,
                // from the sheet that context.getDocumentIndex gives for position.
                if (docView != null) {
                    if (sourceRef != null) {
                        name = sourceRef.getName();
                    } else {
                        name = document.getMainFrame().getActiveDocument().getBook().getActiveSheet().getName();
                    }
                } else {
                    int index = context.getDocumentIndex(position);
                    name = context.getEnvironment().getSettings().getBook().getSheet(index).getName();
                }
                result = FieldCodeUtil.applyCase(FieldCodeUtil.getCaseFormat(code), name);
                break;
            }
            case 55:
                result = DateFieldFormatter.formatDate(field.getStart(context), expr, getDocument());
                break;
            case 56:
                result = docPropertyValue(expr, "RevNum");
                break;
            case 57:
                result = DateFieldFormatter.formatTime(field.getStart(context), expr, getDocument());
                break;
            case 58: {
                int firstPage = LayoutUtils.getPageOf(context.getSectionAt(position).getStart(context), false,
                        editor, 10);
                // Counts the pages of the section around position: a section that starts on page 3
                // and ends on page 5 gives 5 − 3 + 1 = 3.
                int pages = LayoutUtils.getPageOf(context.getSectionAt(position).getEnd(context) - 1L, false,
                        editor, 10) - firstPage + 1;
                int numberFormat = FieldCodeUtil.getNumberFormat(expr);
                if (numberFormat != -1) {
                    result = FieldCodeUtil.formatNumber(numberFormat, pages);
                    break;
                }
                String picture = FieldCodeUtil.getSwitchValue(expr, "\\#");
                if (picture != null && !picture.trim().equals("")) {
                    result = FieldCodeUtil.formatPicture(picture, pages);
                    break;
                }
                result = new StringBuilder().append(pages).toString();
                break;
            }
            case 59:
                result = ((CrossRefHandler) context.getHandler(17)).formatSelectedField(field,
                        FieldCodeUtil.getArgument(expr, 59), style);
                break;
            case 60: {
                String value = FieldCodeUtil.getExpression(code);
                // A code whose expression parses as an int is formatted as a number; any exception
                // moves on to evaluating a table formula.
                try {
                    int number = Integer.parseInt(value);
                    int numberFormat = FieldCodeUtil.getNumberFormat(expr);
                    if (numberFormat != -1) {
                        result = FieldCodeUtil.formatNumber(numberFormat, number);
                        break;
                    }
                    String picture = FieldCodeUtil.getSwitchValue(expr, "\\#");
                    if (picture != null && !picture.trim().equals("")) {
                        result = FieldCodeUtil.formatPicture(picture, number);
                        break;
                    }
                    result = new StringBuilder().append(number).toString();
                    break;
                } catch (Exception e) {
                    // The formula's cell references are first expanded by evaluateTableFormula,
                    // then evaluated with the "\#" picture.
                    result = FieldCodeUtil.evaluateFormula(evaluateTableFormula(editor, code),
                            FieldCodeUtil.getSwitchValue(code, "\\#"), false);
                    break;
                }
            }
            case 71:
                result = ((CrossRefController) context.getHandler(16)).evaluateCrossReference(position, expr,
                        field, style);
                break;
            case 74:
                result = ((CrossRefHandler) context.getHandler(17)).formatFieldResult(position, expr, field,
                        style);
                break;
            case 75:
                result = docPropertyValue(expr, "CreateDate");
                break;
            case 76: {
                double now = TimeUtil.currentDate(false);
                String format = FieldCodeUtil.getSwitchValue(expr, "\\@");
                // An empty or missing "\@" switch falls back to frame format setting (0, 36, 2);
                // type 80 uses (0, 36, 3).
                if ((format == null || format.trim().equals("")) && document != null) {
                    format = (String) document.getMainFrame().getFormatSetting(0, 36, 2);
                }
                result = BorderUtil.formatDate(now, format);
                break;
            }
            case 77:
                result = docPropertyValue(expr, "EditTime");
                break;
            case 78:
                result = docPropertyValue(expr, "PrintDate");
                break;
            case 79:
                result = docPropertyValue(expr, "SaveDate");
                break;
            case 80: {
                double now = TimeUtil.currentDate(false);
                String format = FieldCodeUtil.getSwitchValue(expr, "\\@");
                if ((format == null || format.trim().equals("")) && document != null) {
                    format = (String) document.getMainFrame().getFormatSetting(0, 36, 3);
                }
                result = BorderUtil.formatDate(now, format.replaceAll("am/pm", "AM/PM"));
                break;
            }
            // Type 87 only prepares the index entry and leaves result null.
            case 87:
                ((IndexEditor) context.getHandler(13)).prepareEntry(field);
                break;
            case 88:
                result = docPropertyValue(expr, "Author");
                break;
            case 89:
                result = docPropertyValue(expr, "Comments");
                break;
            // The argument is compared, ignoring case, with OfficeConstants.summaryPropertyNames
            // entry by entry, and each matching entry maps to one property or count. A name
            // matching none of them is tried as a custom property under the key name + ".value".
            case 90: {
                String property = FieldCodeUtil.getArgument(expr, 90);
                if (property != null && !property.trim().equals("")) {
                    result = property.trim();
                    if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[0])) {
                        result = docPropertyValue(expr, "Author");
                        break;
                    }
                    if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[1])) {
                        result = docPropertyValue(expr, "FileSize");
                        break;
                    }
                    if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[2])) {
                        String value = DocumentPropertyUtils.getCategory(context.getDocument().getBinder());
                        result = FieldCodeUtil.applyCase(FieldCodeUtil.getCaseFormat(expr), value);
                        break;
                    }
                    if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[3])) {
                        result = docPropertyValue(expr, "NumChars");
                        break;
                    }
                    if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[4])) {
                        int characters = WordCounter.countCharacters(context, false, false);
                        result = FieldCodeUtil.formatNumber(FieldCodeUtil.getNumberFormat(expr), characters);
                        break;
                    }
                    if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[5])) {
                        result = docPropertyValue(expr, "Comments");
                        break;
                    }
                    if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[6])) {
                        String value = DocumentPropertyUtils.getCompany(docView == null
                                ? context.getEnvironment().getSettings()
                                : document.getMainFrame().getActiveDocument());
                        result = FieldCodeUtil.applyCase(FieldCodeUtil.getCaseFormat(expr), value);
                        break;
                    }
                    if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[7])) {
                        result = docPropertyValue(expr, "CreateDate");
                        break;
                    }
                    if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[8])) {
                        result = docPropertyValue(expr, "Keywords");
                        break;
                    }
                    if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[9])) {
                        result = docPropertyValue(expr, "PrintDate");
                        break;
                    }
                    if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[10])) {
                        result = docPropertyValue(expr, "LastSavedBy");
                        break;
                    }
                    if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[11])) {
                        result = docPropertyValue(expr, "SaveDate");
                        break;
                    }
                    if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[12])) {
                        result = String.valueOf(LayoutUtils.getLineCount(editor));
                        break;
                    }
                    if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[13])) {
                        String value = DocumentPropertyUtils.getManager(context.getDocument().getBinder());
                        result = FieldCodeUtil.applyCase(FieldCodeUtil.getCaseFormat(expr), value);
                        break;
                    }
                    if (!result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[14])) {
                        if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[15])) {
                            result = docPropertyValue(expr, "NumPages");
                            break;
                        }
                        if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[16])) {
                            int paragraphs = context.getParagraphCount(0L);
                            result = FieldCodeUtil.formatNumber(FieldCodeUtil.getNumberFormat(expr), paragraphs);
                            break;
                        }
                        if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[17])) {
                            result = docPropertyValue(expr, "RevNum");
                            break;
                        }
                        if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[18])) {
                            result = docPropertyValue(expr, "Subject");
                            break;
                        }
                        if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[19])) {
                            result = docPropertyValue(expr, "Template");
                            break;
                        }
                        if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[20])) {
                            result = docPropertyValue(expr, "Title");
                            break;
                        }
                        if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[21])) {
                            result = docPropertyValue(expr, "EditTime");
                            break;
                        }
                        if (result.equalsIgnoreCase(OfficeConstants.summaryPropertyNames[22])) {
                            result = docPropertyValue(expr, "NumWords");
                            break;
                        }
                        // custom document property
                        Object value = context.getEnvironment().getSettings().getProperty(result.concat(".value"));
                        if (value != null) {
                            result = value.toString();
                            break;
                        }
                        context.getEditor().setErrorStyle(style, true);
                        result = "\u9519\u8bef\uff01\u672a\u77e5\u7684\u6587\u4ef6\u5c5e\u6027\u540d\u79f0\u3002";
                    }
                    break;
                }
                context.getEditor().setErrorStyle(style, true);
                result = "\u9519\u8bef\uff01\u672a\u77e5\u7684\u6587\u4ef6\u5c5e\u6027\u540d\u79f0\u3002";
                break;
            }
            case 91:
                result = docPropertyValue(expr, "FileName");
                break;
            case 92:
                // The path source is chosen the other way round from type 46: the active
                // document's path when docView is null, the environment settings path otherwise.
                result = FieldCodeUtil.applyCase(FieldCodeUtil.getCaseFormat(expr), docView == null
                        ? document.getMainFrame().getActiveDocument().getPath()
                        : context.getEnvironment().getSettings().getPath());
                break;
            case 93:
                result = docPropertyValue(expr, "FileSize");
                break;
            case 94: {
                String property = FieldCodeUtil.getArgument(expr, 94);
                if (property != null && !property.trim().equals("")) {
                    String name = property.trim();
                    // Only these seventeen names, compared ignoring case, are accepted; any other
                    // name or a blank argument gives the error text.
                    if (!name.equalsIgnoreCase("Author") && !name.equalsIgnoreCase("Comments")
                            && !name.equalsIgnoreCase("CreateDate") && !name.equalsIgnoreCase("EditTime")
                            && !name.equalsIgnoreCase("FileName") && !name.equalsIgnoreCase("FileSize")
                            && !name.equalsIgnoreCase("Keywords") && !name.equalsIgnoreCase("LastSavedBy")
                            && !name.equalsIgnoreCase("NumChars") && !name.equalsIgnoreCase("NumPages")
                            && !name.equalsIgnoreCase("NumWords") && !name.equalsIgnoreCase("PrintDate")
                            && !name.equalsIgnoreCase("RevNum") && !name.equalsIgnoreCase("SaveDate")
                            && !name.equalsIgnoreCase("Subject") && !name.equalsIgnoreCase("Template")
                            && !name.equalsIgnoreCase("Title")) {
                        context.getEditor().setErrorStyle(style, true);
                        result = "\u9519\u8bef\uff01\u672a\u77e5\u7684\u6587\u4ef6\u5c5e\u6027\u540d\u79f0\u3002";
                        break;
                    }
                    // The first four characters, the length of "Info", are cut off the code before
                    // it goes to docPropertyValue, so its own switches are read without the field
                    // keyword: "INFO Title \* Upper" becomes "Title \* Upper".
                    result = docPropertyValue(expr.substring("Info".length()).trim(), name);
                    break;
                }
                context.getEditor().setErrorStyle(style, true);
                result = "\u9519\u8bef\uff01\u672a\u77e5\u7684\u6587\u4ef6\u5c5e\u6027\u540d\u79f0\u3002";
                break;
            }
            case 95:
                result = docPropertyValue(expr, "Keywords");
                break;
            case 96:
                result = docPropertyValue(expr, "LastSavedBy");
                break;
            case 97:
                result = docPropertyValue(expr, "NumChars");
                break;
            case 98:
                result = docPropertyValue(expr, "NumPages");
                break;
            case 99:
                result = docPropertyValue(expr, "NumWords");
                break;
            case 100:
                result = docPropertyValue(expr, "Subject");
                break;
            case 101:
                result = docPropertyValue(expr, "Template");
                break;
            case 102:
                result = docPropertyValue(expr, "Title");
                break;
            // Types 109, 110 and 111 use their argument when it is not blank and the user's name,
            // initials or address from the options otherwise, with the case switch applied.
            case 109: {
                int caseFormat = FieldCodeUtil.getCaseFormat(expr);
                String value = FieldCodeUtil.getArgument(expr, 109);
                if (value == null || value.trim().equals("")) {
                    value = document.getOptions().getUserName();
                }
                result = FieldCodeUtil.applyCase(caseFormat, value);
                break;
            }
            case 110: {
                int caseFormat = FieldCodeUtil.getCaseFormat(expr);
                String value = FieldCodeUtil.getArgument(expr, 110);
                if (value == null || value.trim().equals("")) {
                    value = document.getOptions().getUserInitials();
                }
                result = FieldCodeUtil.applyCase(caseFormat, value);
                break;
            }
            case 111: {
                int caseFormat = FieldCodeUtil.getCaseFormat(expr);
                String value = FieldCodeUtil.getArgument(expr, 111);
                if (value == null || value.trim().equals("")) {
                    value = document.getOptions().getAddress();
                }
                result = FieldCodeUtil.applyCase(caseFormat, value);
                break;
            }
            // The symbol argument is 1 with the "\& selecte" switch and 0 without; the style's
            // font name is set for the symbol.
            case 124:
                result = FieldCodeUtil.checkBoxSymbol(FieldCodeUtil.hasSwitch(expr, "\\& selecte", true) ? 1 : 0);
                context.getEditor().setFontName(style, "Wingdings 2");
                break;
            case 125:
                // Type 125 uses 1 with the "\& positive" switch and 2 without.
                result = FieldCodeUtil.checkBoxSymbol(FieldCodeUtil.hasSwitch(expr, "\\& positive", true) ? 1 : 2);
                context.getEditor().setFontName(style, "Wingdings 2");
                break;
            case 126:
                // A blank argument is returned unchanged; only a non-blank one gets the case
                // switch.
                result = FieldCodeUtil.getArgument(expr, 126);
                if (result != null && !result.trim().equals("")) {
                    result = FieldCodeUtil.applyCase(FieldCodeUtil.getCaseFormat(expr), result);
                }
                break;
            case 134:
                result = FieldCodeUtil.getArgument(expr, 134);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Expands SUM(ABOVE) and PRODUCT(left) in a table formula into literal value lists. It uses
     * the table cell under the caret, not the field's own position. A formula with no "(" or no
     * table at the caret comes back unchanged. Each cell with exactly one paragraph and numeric
     * text gives its int value; other cells give 0 for SUM and 1 for PRODUCT.
     */
    public String evaluateTableFormula(TextEditor editor, String code) {
        // The caret position, not the field's position, decides which table and cell are used.
        TableModel table = TableFinder.findTable(context, editor.getCaretPosition());
        String formula = FieldCodeUtil.getExpression(code);
        int[] products = new int[255];
        int[] sums = new int[255];
        int count = 0;
        if (table != null && formula != null) {
            TableCell cell = table.getCellAt(editor.getCaretPosition(), context);
            if (cell != null) {
                int[] cellPosition = cell.getTableLayout().getCellPosition(table, cell);
                int index = formula.indexOf("(");
                // A formula without "(" has no function to expand and is returned as it is.
                if (index == -1) {
                    return formula;
                }
                String function = formula.substring(0, index);
                // Only the exact argument "ABOVE" is expanded.
                if (function.equals("SUM")
                        && formula.substring(formula.indexOf("(") + 1, formula.indexOf(")")).equals("ABOVE")) {
                    // Rows 0 up to the formula cell's row are read, in the formula cell's column.
                    for (int row = 0; row < cellPosition[0]; row++) {
                        TableCell above = table.getCell(row, cellPosition[1]);
                        DocumentModel model = editor.getDocument();
                        ArrayList paragraphs = above.getParagraphs();
                        // The paragraph text length excludes the paragraph's last character.
                        if (paragraphs.size() == 1) {
                            long start = ((TextRun) paragraphs.get(0)).getStart(model);
                            DecodedText text = BitMaskUtil.getText(model, start,
                                    ((TextRun) paragraphs.get(0)).getEnd(model) - start - 1L);
                            String value = text == null ? "" : text.toString();
                            sums[count] = NumberUtils.isNumber(value) ? Integer.parseInt(value) : 0;
                        } else {
                            sums[count] = 0;
                        }
                        // count is raised before the test, so at most 251 values are collected.
                        if (++count > 250) {
                            break;
                        }
                    }
                    // Builds the comma list: above-cell values 3, a non-number, and 5 give
                    // "3,0,5", so SUM(ABOVE) becomes SUM(3,0,5).
                    String values = "";
                    for (int i = 0; i < count; i++) {
                        int value = sums[i];
                        if (i < count - 1) {
                            values = values.concat(String.valueOf(value) + ",");
                        } else {
                            values = values.concat(Integer.toString(value));
                        }
                    }
                    formula = formula.replaceAll("ABOVE", values);
                }
                // Only the lower-case argument "left" is expanded, reading columns 0 up to the
                // formula cell's column in the same row.
                if (function.equals("PRODUCT")
                        && formula.substring(formula.indexOf("(") + 1, formula.indexOf(")")).equals("left")) {
                    for (int column = 0; column < cellPosition[1]; column++) {
                        TableCell left = table.getCell(cellPosition[0], column);
                        DocumentModel model = editor.getDocument();
                        ArrayList paragraphs = left.getParagraphs();
                        if (paragraphs.size() == 1) {
                            long start = ((TextRun) paragraphs.get(0)).getStart(model);
                            DecodedText text = BitMaskUtil.getText(model, start,
                                    ((TextRun) paragraphs.get(0)).getEnd(model) - start - 1L);
                            String value = text == null ? "" : text.toString();
                            // A non-numeric or multi-paragraph cell counts as 1, which leaves a
                            // product unchanged.
                            products[count] = NumberUtils.isNumber(value) ? Integer.parseInt(value) : 1;
                        } else {
                            products[count] = 1;
                        }
                        if (count > 250) {
                            break;
                        }
                        count++;
                    }
                    String values = "";
                    for (int i = 0; i < count; i++) {
                        int value = products[i];
                        if (i < count - 1) {
                            values = values.concat(String.valueOf(value) + ",");
                        } else {
                            values = values.concat(Integer.toString(value));
                        }
                    }
                    // PRODUCT returns here with its expanded list; SUM continues and returns the
                    // formula with ABOVE replaced.
                    return formula.replaceAll("left", values);
                }
                return formula;
            }
            return formula;
        }
        return formula;
    }

    /**
     * Produces the text for one named document property from the code's switches. Author,
     * Comments, Keywords, Subject and Title write a non-blank argument into the property and read
     * the stored value otherwise. Counts honour a number format, then a "\#" picture, then plain
     * decimal. Dates use the "\@" switch or the frame default. A null argument, or a property name
     * not handled here, gives null.
     */
    public String docPropertyValue(String expr, String property) {
        if (expr != null && property != null) {
            TextEditor editor = docView == null ? EditorHelper.getActiveEditor(document) : docView;
            String result = null;
            // Author reads its argument with id 88 and writes it to the settings chosen by
            // docView; the other writable properties use the document binder.
            if ("Author".equalsIgnoreCase(property)) {
                String value = FieldCodeUtil.getArgument(expr, 88);
                Document2 settings = docView == null ? context.getEnvironment().getSettings()
                        : document.getMainFrame().getActiveDocument();
                if (value != null && !value.trim().equals("")) {
                    DocumentPropertyUtils.setAuthor(settings, value.trim());
                } else {
                    value = DocumentPropertyUtils.getAuthor(settings);
                }
                result = FieldCodeUtil.applyCase(FieldCodeUtil.getCaseFormat(expr), value);
            } else if ("Comments".equalsIgnoreCase(property)) {
                String value = FieldCodeUtil.getArgument(expr, 89);
                if (value != null && !value.trim().equals("")) {
                    DocumentPropertyUtils.setComments(context.getDocument().getBinder(), value.trim());
                } else {
                    value = DocumentPropertyUtils.getComments(context.getDocument().getBinder());
                }
                result = FieldCodeUtil.applyCase(FieldCodeUtil.getCaseFormat(expr), value);
            } else if ("CreateDate".equalsIgnoreCase(property)) {
                // A stored creation time of 0 with creation text present is parsed from that text;
                // otherwise the stored milliseconds go through toOADate.
                Document2 settings = docView == null ? context.getEnvironment().getSettings()
                        : document.getMainFrame().getActiveDocument();
                double date;
                if (DocumentPropertyUtils.getCreated(settings) == 0L
                        && DocumentPropertyUtils.getCreateDateText(settings) != null) {
                    date = ((WpDocument) context).getFormatter().getDateService()
                            .parseDate(DocumentPropertyUtils.getCreateDateText(settings), null, 3);
                } else {
                    date = toOADate(DocumentPropertyUtils.getCreated(settings));
                }
                String format = FieldCodeUtil.getSwitchValue(expr, "\\@");
                if ((format == null || format.trim().equals("")) && document != null) {
                    format = (String) document.getMainFrame().getFormatSetting(0, 36, 2);
                }
                result = BorderUtil.formatDate(date, format);
            } else if ("EditTime".equalsIgnoreCase(property)) {
                // Stored edit time is divided by 60 with integer division: 150 gives 2.
                if (document != null) {
                    int numberFormat = FieldCodeUtil.getNumberFormat(expr);
                    int minutes = (int) DocumentPropertyUtils.getEditTime(
                            document.getMainFrame().getActiveDocument()) / 60;
                    if (numberFormat != -1) {
                        result = FieldCodeUtil.formatNumber(numberFormat, minutes);
                    } else {
                        String picture = FieldCodeUtil.getSwitchValue(expr, "\\#");
                        if (picture != null && !picture.trim().equals("")) {
                            result = FieldCodeUtil.formatPicture(picture, minutes);
                        } else {
                            result = new StringBuilder().append(minutes).toString();
                        }
                    }
                }
            } else if ("FileName".equalsIgnoreCase(property)) {
                // \p selects the full path and, without it, only the file name. The case switch is
                // applied to the chosen text.
                int caseFormat = FieldCodeUtil.getCaseFormat(expr);
                boolean fullPath = FieldCodeUtil.hasSwitch(expr, "\\p", true);
                Document2 settings = docView == null ? context.getEnvironment().getSettings()
                        : document.getMainFrame().getActiveDocument();
                String name;
                if (fullPath) {
                    name = FieldCodeUtil.applyCase(caseFormat, settings.getPath());
                } else {
                    name = FieldCodeUtil.applyCase(caseFormat, new File(settings.getPath()).getName());
                }
                result = FieldCodeUtil.applyCase(caseFormat, name);
            } else if ("FileSize".equalsIgnoreCase(property)) {
                // The cast binds before the division: a 5000-byte file with \k gives 5000 / 1024 =
                // 4, and \m divides by 1048576.
                long length = context.getEnvironment().getSettings().getSource().getFile().length();
                int size;
                if (FieldCodeUtil.hasSwitch(expr, "\\k", true)) {
                    size = (int) length / 1024;
                } else if (FieldCodeUtil.hasSwitch(expr, "\\m", true)) {
                    size = (int) length / 1048576;
                } else {
                    size = (int) length;
                }
                int numberFormat = FieldCodeUtil.getNumberFormat(expr);
                if (numberFormat != -1) {
                    result = FieldCodeUtil.formatNumber(numberFormat, size);
                } else {
                    String picture = FieldCodeUtil.getSwitchValue(expr, "\\#");
                    if (picture != null && !picture.trim().equals("")) {
                        result = FieldCodeUtil.formatPicture(picture, size);
                    } else {
                        result = new StringBuilder().append(size).toString();
                    }
                }
            } else if ("Keywords".equalsIgnoreCase(property)) {
                String value = FieldCodeUtil.getArgument(expr, 95);
                if (value != null && !value.trim().equals("")) {
                    DocumentPropertyUtils.setKeywords(context.getDocument().getBinder(), value.trim());
                } else {
                    value = DocumentPropertyUtils.getKeywords(context.getDocument().getBinder());
                }
                result = FieldCodeUtil.applyCase(FieldCodeUtil.getCaseFormat(expr), value);
            } else if ("LastSavedBy".equalsIgnoreCase(property)) {
                result = DocumentPropertyUtils.getLastAuthor(context.getDocument().getBinder());
                if (result != null && !result.trim().equals("")) {
                    result = FieldCodeUtil.applyCase(FieldCodeUtil.getCaseFormat(expr), result);
                }
            } else if ("NumChars".equalsIgnoreCase(property)) {
                int numberFormat = FieldCodeUtil.getNumberFormat(expr);
                int characters = WordCounter.countCharacters(context, false, false);
                if (numberFormat != -1) {
                    result = FieldCodeUtil.formatNumber(numberFormat, characters);
                } else {
                    String picture = FieldCodeUtil.getSwitchValue(expr, "\\#");
                    if (picture != null && !picture.trim().equals("")) {
                        result = FieldCodeUtil.formatPicture(picture, characters);
                    } else {
                        result = new StringBuilder().append(characters).toString();
                    }
                }
            } else if ("NumPages".equalsIgnoreCase(property)) {
                // Page count plus the offset read from the code; without an editor the count
                // starts at 1.
                int numberFormat = FieldCodeUtil.getNumberFormat(expr);
                int pages = (editor == null ? 1 : LayoutUtils.getUnitCount(editor, 10))
                        + FieldCodeUtil.getPageOffset(expr);
                if (numberFormat != -1) {
                    result = FieldCodeUtil.formatNumber(numberFormat, pages);
                } else {
                    String picture = FieldCodeUtil.getSwitchValue(expr, "\\#");
                    if (picture != null && !picture.trim().equals("")) {
                        result = FieldCodeUtil.formatPicture(picture, pages);
                    } else {
                        result = new StringBuilder().append(pages).toString();
                    }
                }
            } else if ("NumWords".equalsIgnoreCase(property)) {
                int numberFormat = FieldCodeUtil.getNumberFormat(expr);
                int words = WordCounter.countWords(editor);
                if (numberFormat != -1) {
                    result = FieldCodeUtil.formatNumber(numberFormat, words);
                } else {
                    String picture = FieldCodeUtil.getSwitchValue(expr, "\\#");
                    if (picture != null && !picture.trim().equals("")) {
                        result = FieldCodeUtil.formatPicture(picture, words);
                    } else {
                        result = new StringBuilder().append(words).toString();
                    }
                }
            } else if ("PrintDate".equalsIgnoreCase(property)) {
                // Requires the application context. When no print time or text is stored, the
                // result is the format turned into a placeholder pattern by
                // formatPrintDateFallback.
                if (document != null) {
                    double date = 0.0;
                    boolean noDate = false;
                    Document2 settings = document.getMainFrame().getActiveDocument();
                    // Print text of length 0 counts as no date; other text is parsed with the
                    // editor's date service.
                    if (DocumentPropertyUtils.getPrintTime(settings) == 0L
                            && DocumentPropertyUtils.getPrintDateText(settings) != null) {
                        String text = DocumentPropertyUtils.getPrintDateText(settings);
                        if (text.length() < 1) {
                            noDate = true;
                        } else {
                            date = editor.getFormatter().getDateService().parseDate(text, null, 3);
                        }
                    } else {
                        if (DocumentPropertyUtils.getPrintTime(settings) == 0L) {
                            noDate = true;
                        }
                        date = toOADate(DocumentPropertyUtils.getPrintTime(settings));
                    }
                    String format = FieldCodeUtil.getSwitchValue(expr, "\\@");
                    if (format == null || format.trim().equals("")) {
                        format = (String) document.getMainFrame().getFormatSetting(0, 36, 2);
                    }
                    result = noDate ? formatPrintDateFallback(format) : BorderUtil.formatDate(date, format);
                }
            } else if ("RevNum".equalsIgnoreCase(property)) {
                int revision = DocumentPropertyUtils.getRevision(context.getDocument().getBinder());
                int numberFormat = FieldCodeUtil.getNumberFormat(expr);
                if (numberFormat != -1) {
                    result = FieldCodeUtil.formatNumber(numberFormat, revision);
                } else {
                    String picture = FieldCodeUtil.getSwitchValue(expr, "\\#");
                    if (picture != null && !picture.trim().equals("")) {
                        result = FieldCodeUtil.formatPicture(picture, revision);
                    } else {
                        result = new StringBuilder().append(revision).toString();
                    }
                }
            } else if ("SaveDate".equalsIgnoreCase(property)) {
                // The modified time goes through toOADate; a result of exactly 0.0 falls back to
                // the stored save-date text.
                if (document != null) {
                    double date = toOADate(DocumentPropertyUtils.getModified(
                            document.getMainFrame().getActiveDocument()));
                    if (date != 0.0) {
                        String format = FieldCodeUtil.getSwitchValue(expr, "\\@");
                        if (format == null || format.trim().equals("")) {
                            format = (String) document.getMainFrame().getFormatSetting(0, 36, 2);
                        }
                        result = BorderUtil.formatDate(date, format);
                    } else {
                        result = DocumentPropertyUtils.getSaveDateText(document.getMainFrame().getActiveDocument());
                    }
                }
            } else if ("Subject".equalsIgnoreCase(property)) {
                String value = FieldCodeUtil.getArgument(expr, 100);
                if (value != null && !value.trim().equals("")) {
                    DocumentPropertyUtils.setSubject(context.getDocument().getBinder(), value.trim());
                } else {
                    value = DocumentPropertyUtils.getSubject(context.getDocument().getBinder());
                }
                result = FieldCodeUtil.applyCase(FieldCodeUtil.getCaseFormat(expr), value);
            } else if ("Template".equalsIgnoreCase(property)) {
                // The template path is the frame's template folder plus a fixed file name,
                // shortened to that file name unless \p is present.
                if (document != null) {
                    String path = String.valueOf(document.getMainFrame().getTemplatePath()) + File.separator
                            + "Normal.eit";
                    boolean fullPath = FieldCodeUtil.hasSwitch(expr, "\\p", true);
                    if (path != null && !fullPath) {
                        path = new File(path).getName();
                    }
                    result = FieldCodeUtil.applyCase(FieldCodeUtil.getCaseFormat(expr), path);
                }
            } else if ("Title".equalsIgnoreCase(property)) {
                String value = FieldCodeUtil.getArgument(expr, 102);
                if (value != null && !value.trim().equals("")) {
                    DocumentPropertyUtils.setTitle(context.getDocument().getBinder(), value.trim());
                } else {
                    value = DocumentPropertyUtils.getTitle(context.getDocument().getBinder());
                }
                result = FieldCodeUtil.applyCase(FieldCodeUtil.getCaseFormat(expr), value);
            }
            return result;
        }
        return null;
    }

    // turns a date format into a placeholder pattern when no date is known
    private String formatPrintDateFallback(String format) {
        // Example: "yyyy/MM/dd" becomes "0000/00/00". Two bracketed tokens are dropped, two
        // day-name patterns become "xxx", "AM/PM" becomes "xx", and each character of the bracket
        // class, which also contains "|" and "g", becomes "0".
        return format.replaceAll("\\[DBNum1\\]", "").replaceAll("\\[\\$-411\\]", "").replaceAll("AM/PM", "xx")
                .replaceAll("aaaa", "xxx").replaceAll("\u661f\u671fW", "xxx")
                .replaceAll("[y|Y|m|M|d|D|h|H|m|M|s|S|o|O|a|A|e|E|ggge|gggE]", "0");
    }

    // converts milliseconds to an OLE automation date in the local time zone
    private double toOADate(long millis) {
        // The local offset at that instant is added, the sum is divided by 86,400,000 milliseconds
        // per day, and 25569 days are added. In a zone with no offset, 0 gives 25569.0 and
        // 43,200,000 gives 25569.5.
        return (millis + TimeZone.getDefault().getOffset(millis)) / 8.64E07 + 25569.0;
    }

    /**
     * Starts from the innermost field at position. Without one, the answer is the first top-level
     * field ending after position; with one, getFieldAfter searches forward from it.
     */
    @Override
    public CharInfo nextField(long position) {
        CharInfo info = fieldNear(position, true);
        CharInfo result;
        if (info == null) {
            result = firstAfter(position, true);
        } else {
            result = getFieldAfter(info, position);
        }
        return result;
    }

    /**
     * A field starting after position is itself the answer. Otherwise its first child that starts
     * after position is returned, or the search moves to the next top-level sibling, or up to the
     * parent for a nested field. Past the last top-level field the result is null.
     */
    private CharInfo getFieldAfter(CharInfo field, long position) {
        if (field != null && field.getStart(context) <= position) {
            for (CharInfo child = field.getChild(context); child != null; child = child.getNext(context)) {
                if (child.getStart(context) > position) {
                    return child;
                }
            }
            // A top-level field with no later child continues with its next sibling.
            if (field.getParent(context) == null) {
                return getFieldAfter(field.getNext(context), position);
            }
            return getFieldAfter(field.getParent(context), position);
        }
        return field;
    }

    /**
     * Mirrors nextField, using fieldNear with after = false so a caret exactly at a field's start
     * does not count as inside it.
     */
    @Override
    public CharInfo previousField(long position) {
        CharInfo info = fieldNear(position, false);
        CharInfo result;
        if (info == null) {
            result = firstAfter(position, false);
        } else {
            result = getFieldBefore(info, position);
        }
        return result;
    }

    /**
     * A field starting before position is returned as it is. Otherwise the last child starting
     * before position is taken, or the search moves to the deepest last field before its previous
     * sibling, or up to its parent.
     */
    private CharInfo getFieldBefore(CharInfo field, long position) {
        if (field != null && field.getStart(context) >= position) {
            CharInfo child = field.getChild(context);
            CharInfo last = null;
            for (; child != null && child.getStart(context) < position; child = child.getNext(context)) {
                last = child;
            }
            if (last != null) {
                return last;
            }
            // CharInfo.lastOf gives the field to continue with for the previous sibling.
            if (field.getParent(context) == null) {
                return getFieldBefore(CharInfo.lastOf(field.getPrev(context), context), position);
            }
            return getFieldBefore(field.getParent(context), position);
        }
        return field;
    }

    /**
     * Sets state 1 on top-level fields only; nested fields keep their state.
     */
    public void setInhibitState(DocumentModel model) {
        for (CharInfo info = findHead(64); info != null; info = info.getNext(model)) {
            info.setState(model, 1);
        }
    }

    /**
     * Decides whether a range can be edited without cutting a field apart. A range that covers
     * several fields must cover them whole. A single field is checked by isInsideFieldSpan. A
     * range between fields is accepted. For fields [10,20) and [30,40), a range from 10 to 40
     * passes and a range from 15 to 35 fails.
     */
    public boolean isInsideRange(long position, long length) {
        if (updating) {
            return true;
        }
        if (findHead(64) == null) {
            return true;
        }
        CharInfo start = firstAfter(position, true);
        CharInfo end = firstAfter(position + length, false);
        if (start != null && end != null && start.getStart(context) <= end.getStart(context)) {
            // With autoAdjust on, a range covering a type 48 field as hasProtectedIn defines it
            // shows message "w11142" and is refused.
            if (getAutoAdjust() && hasProtectedIn(position, length)) {
                MessageBox.show("w11142");
                return false;
            }
            // A single field delegates to isInsideFieldSpan, which can descend into its children.
            if (start == end) {
                return isInsideFieldSpan(start, position, length);
            }
            // Several fields pass only when the range starts at or before the first one's start
            // and ends at or after the last one's end.
            if (start.getStart(context) >= position && end.getEnd(context) <= position + length) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * A range that covers the whole field passes. Ranges that cross one of its boundaries fail, as
     * do ranges that start in the code and end in the result. Otherwise the same test runs on the
     * children. For a field [10,30) with content start 18, position 12 and length 13 start in the
     * code and end at 25 in the result, so the answer is false.
     */
    private boolean isInsideFieldSpan(CharInfo field, long position, long length) {
        if (position <= field.getStart(context) && position + length >= field.getEnd(context)) {
            return true;
        }
        // The three failing shapes: crossing the start, crossing the end, or running from the code
        // into the result.
        if (position < field.getStart(context) && position + length < field.getEnd(context)
                || position > field.getStart(context) && position + length >= field.getEnd(context)
                || position > field.getStart(context) && position < field.getContentStart(context)
                        && position + length >= field.getContentStart(context)
                        && position + length < field.getEnd(context)) {
            return false;
        }
        // A range wholly inside the code or wholly inside the result of a field without children
        // passes.
        if (field.getChild(context) == null) {
            return true;
        }
        CharInfo start = childAt(field, position, true);
        CharInfo end = childAt(field, position + length, false);
        if (start != null && end != null && start.getStart(context) <= end.getStart(context)) {
            if (start == end) {
                return isInsideFieldSpan(start, position, length);
            }
            if (start.getStart(context) >= position && end.getEnd(context) <= position + length) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * True when a type 48 field lies wholly in the range, counting up to its end mark at end − 1,
     * or when the range is exactly that field's result. For a field [10,20) with content start 15,
     * position 15 and length 4 end at 19 = 20 − 1, so it matches.
     */
    private boolean hasProtectedIn(long position, long length) {
        CharInfo[] fields = DocumentHelper2.getFieldsIn(context, position, position + length);
        if (fields != null && fields.length > 0) {
            int count = fields.length;
            for (int i = 0; i < count; i++) {
                // The end mark at end − 1 is the last character compared, so a range that stops
                // just before the end mark still covers the field.
                if (fields[i].getType() == 48 && (fields[i].getStart(context) >= position
                        && fields[i].getEnd(context) - 1L <= position + length
                        || fields[i].getContentStart(context) == position
                                && fields[i].getEnd(context) - 1L == position + length)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Searches the whole tree; position and length are not used.
     */
    @Override
    public boolean containsType(int type, long position, long length) {
        for (CharInfo field = findHead(64); field != null; field = field.getNext(context)) {
            if (field.getType() == type) {
                return true;
            }
            if (containsTypeIn(field, type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search through all descendants.
     */
    private boolean containsTypeIn(CharInfo field, int type) {
        for (CharInfo child = field.getChild(context); child != null; child = child.getNext(context)) {
            if (child.getType() == type) {
                return true;
            }
            if (containsTypeIn(child, type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when there are no fields at all; otherwise a vector, possibly empty, of fields
     * of the given type lying wholly in the range. Top-level matches are assumed to be in document
     * order, so the first one starting at or after the range end stops the scan. Non-matching
     * top-level fields are searched downward; fields inside a matching one are not.
     */
    public Vector fieldsOfTypeInRange(int type, long position, long length) {
        CharInfo field = findHead(64);
        if (field == null) {
            return null;
        }
        Vector fields = new Vector();
        for (; field != null; field = field.getNext(context)) {
            if (field.getType() == type) {
                long start = field.getStart(context);
                long end = field.getEnd(context);
                // Stops at the first matching top-level field that starts at or after the range
                // end.
                if (start >= position + length) {
                    return fields;
                }
                if (start >= position && end <= position + length) {
                    if (fields == null) {
                        fields = new Vector();
                    }
                    fields.add(field);
                }
            } else {
                // A non-matching top-level field is searched for matching descendants.
                collectChildrenOfType(field, type, position, length, fields);
            }
        }
        return fields;
    }

    /**
     * A null type list holds no types, so every check is false.
     */
    private boolean containsTypeInVector(int type, Vector types) {
        int size = types == null ? 0 : types.size();
        for (int i = 0; i < size; i++) {
            if (type == ((Integer) types.get(i)).intValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like fieldsOfTypeInRange, but matches any type in the vector, and the result stays null
     * until the first top-level match is added.
     */
    public Vector collectFieldsInVector(Vector types, long position, long length) {
        Vector fields = null;
        CharInfo field = findHead(64);
        if (field == null) {
            return fields;
        }
        for (; field != null; field = field.getNext(context)) {
            if (containsTypeInVector(field.getType(), types)) {
                long start = field.getStart(context);
                long end = field.getEnd(context);
                if (start >= position + length) {
                    return fields;
                }
                if (start >= position && end <= position + length) {
                    if (fields == null) {
                        fields = new Vector();
                    }
                    fields.add(field);
                }
            } else {
                collectChildrenInVector(field, types, position, length, fields);
            }
        }
        return fields;
    }

    private void collectChildrenOfType(CharInfo parent, int type, long position, long length, Vector fields) {
        for (CharInfo child = parent.getChild(context); child != null; child = child.getNext(context)) {
            if (child.getType() == type && child.getStart(context) >= position
                    && child.getEnd(context) <= position + length) {
                if (fields == null) {
                    fields = new Vector();
                }
                fields.add(child);
            } else {
                collectChildrenOfType(child, type, position, length, fields);
            }
        }
    }

    private void collectChildrenInVector(CharInfo parent, Vector types, long position, long length, Vector fields) {
        for (CharInfo child = parent.getChild(context); child != null; child = child.getNext(context)) {
            if (containsTypeInVector(child.getType(), types)) {
                if (fields == null) {
                    fields = new Vector();
                }
                fields.add(child);
            } else {
                collectChildrenInVector(child, types, position, length, fields);
            }
        }
    }

    @Override
    public Vector fieldsOfType(int type) {
        return allFieldsOfType(type, 0);
    }

    /**
     * Queries the six areas at k × 2^60 for k from 0 to 5 and concatenates the results. Type 86
     * results are then passed through TocBuilder.filterTocs with visibility.
     */
    public Vector allFieldsOfType(int type, int visibility) {
        Vector result = new Vector();
        // The switch maps i to its area offset, from 0 through 5 × 2^60.
        for (int i = 0; i < 6; i++) {
            long offset;
            switch (i) {
                case 0:
                    offset = 0L;
                    break;
                case 1:
                    offset = 1152921504606846976L;
                    break;
                case 2:
                    offset = 2305843009213693952L;
                    break;
                case 3:
                    offset = 3458764513820540928L;
                    break;
                case 4:
                    offset = 4611686018427387904L;
                    break;
                case 5:
                    offset = 5764607523034234880L;
                    break;
                default:
                    offset = 0L;
                    break;
            }
            Vector fields = fieldsOfTypeAt(type, offset);
            if (fields != null && fields.size() > 0) {
                result.addAll(fields);
            }
        }
        // Only type 86 is filtered by visibility; fieldsOfType passes visibility 0.
        if (type == 86) {
            return ((TocBuilder) context.getHandler(14)).filterTocs(result, visibility);
        }
        return result;
    }

    /**
     * Same six-area walk as allFieldsOfType, for a list of types, with no visibility filter.
     */
    public Vector allFieldsInVector(Vector types) {
        Vector result = new Vector();
        for (int i = 0; i < 6; i++) {
            long offset;
            switch (i) {
                case 0:
                    offset = 0L;
                    break;
                case 1:
                    offset = 1152921504606846976L;
                    break;
                case 2:
                    offset = 2305843009213693952L;
                    break;
                case 3:
                    offset = 3458764513820540928L;
                    break;
                case 4:
                    offset = 4611686018427387904L;
                    break;
                case 5:
                    offset = 5764607523034234880L;
                    break;
                default:
                    offset = 0L;
                    break;
            }
            Vector fields = fieldsInVectorAt(types, offset);
            if (fields != null && fields.size() > 0) {
                result.addAll(fields);
            }
        }
        return result;
    }

    public Vector fieldsOfTypeAt(int type, long offset) {
        return fieldsOfTypeInPart(type, offset, 0);
    }

    /**
     * The area at 5 × 2^60 is searched once per text content from ShapeLayoutUtil, using each
     * content's own start and end. The other areas are searched over their area start and length.
     * Type 86 results are filtered here as well.
     */
    public Vector fieldsOfTypeInPart(int type, long offset, int visibility) {
        // Null is returned when this area has no text contents; a list is created only from the
        // first non-null search.
        if (BitMaskUtil.getTypeBits(offset) == 5764607523034234880L) {
            TextContent[] contents = ShapeLayoutUtil.getTextContents(context);
            if (contents != null) {
                Vector result = null;
                int count = contents.length;
                for (int i = 0; i < count; i++) {
                    TextContent content = contents[i];
                    Vector fields = fieldsOfTypeInRange(type, content.getStartOffset(),
                            content.getEndOffset() - content.getStartOffset());
                    if (fields != null) {
                        if (result == null) {
                            result = fields;
                        } else {
                            result.addAll(fields);
                        }
                    }
                }
                return result;
            }
            return null;
        }
        // Area start and length from the model bound the search for the ordinary areas.
        Vector fields = fieldsOfTypeInRange(type, context.getAreaStart(offset), context.getAreaLength(offset));
        if (type == 86) {
            return ((TocBuilder) context.getHandler(14)).filterTocs(fields, visibility);
        }
        return fields;
    }

    /**
     * Vector-of-types twin of fieldsOfTypeInPart; it has no type 86 filter.
     */
    public Vector fieldsInVectorAt(Vector types, long offset) {
        if (BitMaskUtil.getTypeBits(offset) == 5764607523034234880L) {
            TextContent[] contents = ShapeLayoutUtil.getTextContents(context);
            if (contents != null) {
                Vector result = null;
                int count = contents.length;
                for (int i = 0; i < count; i++) {
                    TextContent content = contents[i];
                    Vector fields = collectFieldsInVector(types, content.getStartOffset(),
                            content.getEndOffset() - content.getStartOffset());
                    if (fields != null) {
                        if (result == null) {
                            result = fields;
                        } else {
                            result.addAll(fields);
                        }
                    }
                }
                return result;
            }
            return null;
        }
        return collectFieldsInVector(types, context.getAreaStart(offset), context.getAreaLength(offset));
    }

    /**
     * Gathers fields of type 59 or 117 whose argument equals name, from the areas at 0 to 4 × 2^60
     * and from the text of each shape content. findFieldsInRange clears found on each call, so
     * each batch is copied into result before the next search.
     */
    public Vector findFieldsByName(int type, String name) {
        Vector result = new Vector();
        Vector found = new Vector();
        for (int i = 0; i < 5; i++) {
            long offset;
            switch (i) {
                case 0:
                    offset = 0L;
                    break;
                case 1:
                    offset = 1152921504606846976L;
                    break;
                case 2:
                    offset = 2305843009213693952L;
                    break;
                case 3:
                    offset = 3458764513820540928L;
                    break;
                case 4:
                    offset = 4611686018427387904L;
                    break;
                default:
                    offset = 0L;
                    break;
            }
            // Each area is searched from its offset up to the layer end returned for that offset.
            findFieldsInRange(type, name, offset, context.getLayerEnd(offset) - offset, found, false);
            if (found != null && found.size() > 0) {
                result.addAll(found);
            }
        }
        // Shape texts are searched separately because their positions lie outside the five areas.
        TextContent[] contents = ShapeLayoutUtil.getTextContents(context);
        if (contents != null) {
            for (int i = 0; i < contents.length; i++) {
                long start = contents[i].getTextRange().getStart(context);
                findFieldsInRange(type, name, start, context.getLayerEnd(start) - start, found, false);
                if (found != null && found.size() > 0) {
                    result.addAll(found);
                }
            }
            return result;
        }
        return result;
    }

    /**
     * Clears and refills the given vector, or creates one when it is null. With includeObjects,
     * the texts of shape objects in the range are searched too.
     */
    public Vector findFieldsInRange(int type, String name, long position, long length, Vector fields,
            boolean includeObjects) {
        if (fields == null) {
            fields = new Vector();
        } else {
            fields.clear();
        }
        findMatchingFields(type, name, position, length, fields);
        // A shape's text range is searched only when its content is a TextContent.
        if (includeObjects) {
            ISolidObject[] objects = ShapeLayoutUtil.getObjectsInRange(context, position, position + length);
            if (objects != null && objects.length > 0) {
                for (ISolidObject object : objects) {
                    SolidContentInterface content = object.getDataByPointer();
                    if (content != null && content instanceof TextContent) {
                        TextBlock range = ((TextContent) content).getTextRange();
                        findMatchingFields(type, name, range.getStart(context),
                                range.getEnd(context) - range.getStart(context), fields);
                    }
                }
                return fields;
            }
        }
        return fields;
    }

    /**
     * Matches only types 59 and 117, comparing the argument of the field code with name while
     * ignoring case. A top-level match must lie wholly in the range, and
     * DocumentViewUtils.isRangeEditableLoose must be false for it. With no fields at all it
     * returns null and leaves the vector untouched.
     */
    private Vector findMatchingFields(int type, String name, long position, long length, Vector fields) {
        CharInfo field = findHead(64);
        if (field == null) {
            return null;
        }
        for (; field != null; field = field.getNext(context)) {
            // For any type other than 59 and 117 this is never true, so such fields are only
            // searched downward.
            if (field.getType() == type && (type == 59
                    && name.equalsIgnoreCase(FieldCodeUtil.getArgument(FieldCodeUtil.getFieldCode(context, field), 59))
                    || type == 117 && name.equalsIgnoreCase(
                            FieldCodeUtil.getArgument(FieldCodeUtil.getFieldCode(context, field), 117)))) {
                long start = field.getStart(context);
                long end = field.getEnd(context);
                if (start >= position + length) {
                    return fields;
                }
                // The first matching field starting past the range ends the scan; fields in order
                // before it are collected if they lie inside.
                if (start >= position && end <= position + length
                        && !app.editor.input.DocumentViewUtils.isRangeEditableLoose(context, start, end)) {
                    fields.add(field);
                }
            } else {
                findMatchingChildren(field, type, name, position, length, fields);
            }
        }
        return fields;
    }

    private void findMatchingChildren(CharInfo parent, int type, String name, long position, long length,
            Vector fields) {
        for (CharInfo child = parent.getChild(context); child != null; child = child.getNext(context)) {
            if (child.getType() == type && (type == 59
                    && name.equalsIgnoreCase(FieldCodeUtil.getArgument(FieldCodeUtil.getFieldCode(context, child), 59))
                    || type == 117 && name.equalsIgnoreCase(
                            FieldCodeUtil.getArgument(FieldCodeUtil.getFieldCode(context, child), 117)))) {
                long start = child.getStart(context);
                long end = child.getEnd(context);
                if (start >= position + length) {
                    return;
                }
                if (start >= position && end <= position + length) {
                    fields.add(child);
                }
            } else {
                findMatchingChildren(child, type, name, position, length, fields);
            }
        }
    }

    /**
     * Strictly inside a top-level field: a position on the start mark is not inside, and the end
     * is never inside because fieldAt excludes it.
     */
    private boolean isInsideField(long position) {
        CharInfo field = fieldAt(position);
        if (field != null && position > field.getStart(context) && position < field.getEnd(context)) {
            return true;
        }
        return false;
    }

    /**
     * Negation of isInsideField for a top-level field; positions in no field are outside.
     */
    public boolean isOutsideField(long position) {
        CharInfo field = fieldAt(position);
        if (field != null && field.getStart(context) < position && field.getEnd(context) > position) {
            return false;
        }
        return true;
    }

    @Override
    public DocumentModel getDocument() {
        return context;
    }

    /**
     * Widens a non-empty selection to whole fields. Both ends are first ordered, with pos1 ≤ pos2,
     * and each is mapped to its top-level field. The widened pair is then put back in the original
     * direction. Nothing changes when lockSelect is on, a comment sits at the first caret, the
     * document has no fields, or the selection is empty.
     */
    @Override
    public long[] adjustSelection(TextEditor editor, long[] carets) {
        if (this.lockSelect) {
            return carets;
        }
        long position = carets[0];
        long end = carets[1];
        CommentRange comment = CommentLayout.findCommentAt(editor, position);
        DocumentModel model = editor.getDocument();
        int count = DoorsUtil.countItems(model.getDocument(), 64);
        // A comment at the first caret, an empty field table or a collapsed selection returns the
        // carets as they are.
        if (comment == null && count > 0 && carets != null && carets.length >= 2 && carets[0] != carets[1]) {
            boolean forward = carets[0] < carets[1];
            long pos1 = forward ? carets[0] : carets[1];
            long pos2 = forward ? carets[1] : carets[0];
            CharInfo first = fieldAt(pos1);
            CharInfo second = fieldAt(pos2);
            long firstEnd = first != null ? first.getEnd(model) : -1L;
            if (first == null && second == null) {
                return carets;
            }
            // Only the far end is in a field. Ending on its start leaves the selection; ending
            // inside it extends pos2 to its end: 5 to 15 over a field [12,20) becomes 5 to 20.
            if (first == null && second != null) {
                if (second.getStart(model) == pos2) {
                    return carets;
                }
                if (second.getStart(model) < pos2) {
                    pos2 = second.getEnd(model);
                }
            } else if (first != null && second == null) {
                // Only the near end is in a field. Starting on its start leaves the selection.
                // Ending exactly at its end goes to adjustFieldRange, except for type 126. Ending
                // one past it goes to findCoveringFields. Any other end moves pos1 back to the
                // field's start.
                if (pos1 == first.getStart(model)) {
                    return carets;
                }
                if (pos2 == firstEnd && first.getType() != 126) {
                    long[] adjusted = adjustFieldRange(first, carets, pos1, pos2 - 1L);
                    pos1 = adjusted[0];
                    pos2 = adjusted[1];
                } else if (pos2 - first.getEnd(model) == 1L) {
                    Vector covering = findCoveringFields(first, pos1, pos2 - 1L);
                    if (covering != null) {
                        if (covering.size() == 1) {
                            pos1 = ((CharInfo) covering.get(0)).getStart(model);
                            pos2 = ((CharInfo) covering.get(0)).getEnd(model);
                        } else if (covering.size() == 2) {
                            pos1 = ((CharInfo) covering.get(0)).getStart(model);
                            pos2 = ((CharInfo) covering.get(1)).getEnd(model);
                        } else {
                            pos1 = first.getStart(model);
                        }
                    } else {
                        pos1 = first.getStart(model);
                    }
                } else {
                    pos1 = first.getStart(model);
                }
            } else if (first != null && second != null) {
                // Both ends in one top-level field go to adjustFieldRange, except types 126 and
                // 47, which always select the whole field.
                if (first == second) {
                    if (first.getType() != 126 && first.getType() != 47) {
                        long[] adjusted = adjustFieldRange(first, carets, pos1, pos2);
                        pos1 = adjusted[0];
                        pos2 = adjusted[1];
                    } else {
                        pos1 = first.getStart(model);
                        pos2 = firstEnd;
                    }
                } else if (second.getStart(model) < pos2) {
                    pos1 = first.getStart(model);
                    pos2 = second.getEnd(model);
                } else {
                    pos1 = first.getStart(model);
                }
            }
            // The original direction is restored, so a backward drag stays backward after
            // widening.
            carets[0] = forward ? pos1 : pos2;
            carets[1] = forward ? pos2 : pos1;
            // The caret's back flag is false only when the far caret sits exactly at the start of
            // a layout leaf.
            LayoutNode node = LayoutUtils.findLeafAt2(editor, carets[1], false);
            if (node != null) {
                if (carets[1] == node.getStartOffset(model)) {
                    editor.getCaret().setBack(false);
                } else {
                    editor.getCaret().setBack(true);
                }
            } else {
                editor.getCaret().setBack(true);
            }
            // Shape selection is touched only when the widening actually moved a caret.
            if (carets[0] != position || carets[1] != end) {
                ISolidObject object = ShapeLayoutUtil.getObjectAt(model, end - 1L);
                if (object != null) {
                    // The shape at the original end − 1 is deselected, except a JalsaLio object
                    // while its text dialog is showing.
                    if (!object.isJalsaLio() || JalsaLioTextDialog.current == null
                            || !JalsaLioTextDialog.current.isVisible()) {
                        object.setSelected(editor.getShapeMediator().getView(), false);
                    }
                    // When the far caret lands in the area at 5 × 2^60, the editor's content
                    // holder object is selected and synchronized with the mediator.
                    if (BitMaskUtil.getTypeBits(carets[1]) == 5764607523034234880L) {
                        JalsaLioData jalsaLio = editor.getContentHolder();
                        if (jalsaLio != null) {
                            ISolidObject solidObject = jalsaLio.getSolidObject();
                            if (solidObject != null && !solidObject.isSelected()) {
                                solidObject.setSelected(editor.getShapeMediator().getView(), true);
                                editor.getShapeMediator().synchronizeState(solidObject);
                            }
                        }
                    }
                }
            }
            return carets;
        }
        return carets;
    }

    /**
     * Returns the fields that a selection from pos1 to pos2 overlaps inside field. A selection
     * crossing the field's content start gives the field itself. Otherwise the children are
     * scanned: a child the selection starts inside ends the list. The first child starting inside
     * the selection is added, and a child reaching past pos2 is added and ends the list.
     */
    public Vector findCoveringFields(CharInfo field, long pos1, long pos2) {
        Vector result = new Vector();
        if (pos1 < field.getContentStart(context) && pos2 > field.getContentStart(context)) {
            result.add(field);
            return result;
        }
        CharInfo child = field.getChild(context);
        boolean first = true;
        for (; child != null; child = child.getNext(context)) {
            long start = child.getStart(context);
            long end = child.getEnd(context);
            // A child starting at or before pos1 and ending by pos2 is taken alone when pos1 is in
            // its code or it has no children.
            if (start <= pos1 && end <= pos2) {
                if (pos1 <= child.getContentStart(context) || child.getChild(context) == null) {
                    result.add(child);
                    return result;
                }
                findCoveringFields(child, pos1, pos2);
            } else if (start >= pos1 && first) {
                result.add(child);
                first = false;
            } else if (end >= pos2) {
                result.add(child);
                return result;
            }
        }
        return result;
    }

    /**
     * Widens a selection that lies within one field. Here pos1 and pos2 are the selection's ends
     * inside the field. It first finds the innermost field nested at the content start, whose
     * bounds are used unless the selection is the whole outer field minus its end mark. Crossing a
     * mark or the separator then selects the whole field, with exceptions for types 86 and 73. For
     * a field [10,30) with content start 18, a selection 18 to 29 becomes 10 to 30.
     */
    private long[] adjustFieldRange(CharInfo field, long[] carets, long pos1, long pos2) {
        int type = field.getType();
        boolean isInput = type == 131 || type == 132 || type == 133;
        boolean isCrossRef = type == 71;
        boolean isToc = type == 86;
        boolean isReference = type == 73;
        long start = field.getStart(context);
        long end = field.getEnd(context);
        long contentStart = field.getContentStart(context);
        boolean nested = false;
        CharInfo innermost = field;
        // Each pass asks for the innermost field at the current content start. The loop stops when
        // the answer repeats, leaving innermost as the deepest field reached this way.
        for (CharInfo inner = fieldNear(contentStart, true); inner != null && inner != innermost;
                inner = fieldNear(contentStart, true)) {
            contentStart = inner.getContentStart(context);
            innermost = inner;
            nested = true;
        }
        // The innermost bounds are used unless the selection runs from at or before start to end −
        // 1.
        if (nested && !(pos1 <= start && pos2 == end - 1L)) {
            start = innermost.getStart(context);
            end = innermost.getEnd(context);
        }
        // From the start to the separator, or one past it, is widened to the whole field when the
        // character at pos2 is hidden and nothing is nested. Otherwise the selection is shrunk to
        // begin at the content start. Types 131 to 133 and 71 skip this case.
        if (!isInput && !isCrossRef && pos1 == start && (pos2 == contentStart + 1L || pos2 == contentStart)) {
            if (context.getEditor().isHidden(context.getLeafElement(pos2)) && !nested) {
                pos2 = end;
            } else {
                pos1 = contentStart;
            }
        } else if (pos1 == contentStart && pos2 == end - 1L) {
            // Exactly the result, from content start to end − 1, becomes the whole field.
            pos1 = start;
            pos2 = end;
        } else if ((pos1 < start && pos2 > start || pos1 < contentStart && pos2 > contentStart) && pos2 < end) {
            // A selection crossing the start or the separator that ends before the end normally
            // becomes the whole field. Types 86 and 73 keep pos2 and start at the content start
            // unless pos2 is end − 1.
            if (!isToc && !isReference || pos2 == end - 1L) {
                pos1 = start;
                pos2 = end;
            } else {
                pos1 = contentStart;
            }
        } else if (pos1 > start && pos1 < end && pos2 >= end) {
            // Starting inside and reaching the end or past it: only pos1 moves back to the field's
            // start.
            pos1 = start;
        } else if (pos1 > start && pos1 < contentStart && pos2 >= contentStart && pos2 < end) {
            // Starting in the code and ending in the result selects the whole field.
            pos1 = start;
            pos2 = end;
        } else if (field.getChild(context) != null) {
            // With children, each end is matched to the child holding it, and an answer equal to
            // the field means no child holds that end.
            CharInfo firstChild = lastChildBefore(field, pos1);
            CharInfo lastChild = lastChildBefore(field, pos2 - 1L);
            if (firstChild == field) {
                firstChild = null;
            }
            if (lastChild == field || lastChild.getStart(context) == pos2) {
                lastChild = null;
            }
            // Only the far end is inside a child, so pos2 moves to that child's end.
            if (firstChild == null && lastChild != null) {
                pos2 = lastChild.getEnd(context);
            } else if (lastChild == null) {
                // The far end is in no child. Ending at end − 1 selects the whole field unless the
                // selection is one character over a shape. Otherwise pos1 moves to the near
                // child's start, or, with no child at either end and pos1 at the field's start,
                // the selection becomes the result.
                if (pos2 == end - 1L) {
                    if (pos1 + 1L != pos2 || ShapeLayoutUtil.getObjectAt(context, pos1) == null) {
                        pos1 = start;
                        pos2 = end;
                    }
                } else if (firstChild != null) {
                    pos1 = firstChild.getStart(context);
                } else if (firstChild == null && lastChild == null && pos1 == field.getStart(context)
                        && pos2 < field.getEnd(context)) {
                    pos1 = field.getContentStart(context);
                    pos2 = field.getEnd(context) - 1L;
                }
            } else if (firstChild != null && lastChild != null) {
                // Both ends in the same child recurse into that child; different children are
                // joined from the first one's start to the last one's end.
                if (firstChild == lastChild) {
                    return adjustFieldRange(firstChild, carets, pos1, pos2);
                }
                pos1 = firstChild.getStart(context);
                pos2 = lastChild.getEnd(context);
            }
        } else if (field.isFlagged()) {
            // A flagged field with the selection reaching its content start selects the whole
            // field.
            if (pos2 >= contentStart) {
                pos1 = start;
                pos2 = end;
            }
        } else if (pos1 < contentStart) {
            // Last case: a selection starting in the code becomes the whole field.
            pos1 = start;
            pos2 = end;
        }
        carets[0] = pos1;
        carets[1] = pos2;
        return carets;
    }

    /**
     * During a drag, keeps the new position from splitting a field next to the caret. Forward,
     * when position lies between mark and caret and the field at caret − 1 starts between mark and
     * position, position moves back to that field's start. Backward, the field at the caret moves
     * position forward to its end. Positions outside the selection are returned unchanged.
     */
    public long adjustDragPosition(TextEditor editor, long position) {
        long mark = editor.getCaret().getMark();
        long caret = editor.getCaretPosition();
        // Only a position between mark and caret is adjusted; other positions come back as given.
        if (mark < caret && mark < position && position < caret) {
            CharInfo field = fieldNear(caret - 1L, true);
            if (field != null && field.getStart(context) >= mark && field.getStart(context) < position) {
                position = field.getStart(context);
            }
        } else if (mark > caret && mark > position && position > caret) {
            CharInfo field = fieldNear(caret, true);
            if (field != null && field.getEnd(context) <= mark && field.getEnd(context) > position) {
                position = field.getEnd(context);
            }
        }
        return position;
    }

    /**
     * Gives the position the caret should jump to when moving left or right across field parts.
     * Position is returned unchanged when no field holds it, or when it lies in a part that is not
     * adjusted. For an unflagged field [10,30) with content start 18, position 18 moving left
     * gives 10, and moving right gives 19.
     */
    @Override
    public long getEdgePosition(long position, boolean left) {
        CharInfo field = fieldNear(position, true);
        long layer = context.getAreaStart(position);
        if (field != null) {
            // Types 126 and 47 are always crossed in one step. Type 98 is crossed in one step only
            // when the area start is 2^60 or 2 × 2^60.
            if (field.getType() == 126 || field.getType() == 47
                    || (layer == 1152921504606846976L || layer == 2305843009213693952L) && field.getType() == 98) {
                return left ? field.getStart(context) : field.getEnd(context);
            }
            // A flagged field shows its code, so inside the result the caret goes to the separator
            // on the left or past the end mark on the right.
            if (field.isFlagged()) {
                if (position >= field.getContentStart(context) && position < field.getEnd(context)) {
                    if (left) {
                        return field.getContentStart(context) - 1L;
                    }
                    return field.getEnd(context);
                }
            } else {
                // At the content start the caret skips back over the hidden code to the start, or
                // forward by one character.
                if (position == field.getContentStart(context)) {
                    if (left) {
                        return field.getStart(context);
                    }
                    return field.getContentStart(context) + 1L;
                }
                // On the end mark, moving left steps one character into the result, or to the
                // start when the result is empty; moving right passes the end mark.
                if (position == field.getEnd(context) - 1L) {
                    if (left) {
                        if (position - 1L < field.getContentStart(context)) {
                            return field.getStart(context);
                        }
                        return position - 1L;
                    }
                    return field.getEnd(context);
                }
                // Inside the hidden code the caret leaves toward the start or just past the
                // content start.
                if (position < field.getContentStart(context) && position > field.getStart(context)) {
                    if (left) {
                        return field.getStart(context);
                    }
                    return field.getContentStart(context) + 1L;
                }
            }
        }
        return position;
    }

    /**
     * Moves a click off hidden field parts. In a flagged field a click in the result goes to the
     * separator. In an unflagged field a click in the code goes to the field's start and climbs
     * through enclosing fields whose code contains that start. A click on the end mark goes past
     * it, continuing through enclosing end marks that follow directly. Clicks elsewhere, and all
     * clicks while inhibit is set, keep position.
     */
    public long adjustClickPosition(long position) {
        if (inhibit) {
            return position;
        }
        CharInfo field = fieldNear(position, true);
        if (field != null) {
            // A flagged field shows its code, so only clicks in its hidden result are moved.
            if (field.isFlagged()) {
                if (position >= field.getContentStart(context) && position < field.getEnd(context)) {
                    return field.getContentStart(context) - 1L;
                }
            } else {
                // Covers the start mark, the code and the content start itself.
                if (position <= field.getContentStart(context)) {
                    long start = field.getStart(context);
                    CharInfo outer = fieldNear(start, false);
                    Object selectEnd = context.getUserData("HasOrTureSelect");
                    // User data "HasOrTureSelect" holds the other end of a selection as a Long. A
                    // click exactly at the content start is kept when that end is elsewhere inside
                    // the same field, no enclosing field exists, and the runs at both points are
                    // visible.
                    if (position == field.getContentStart(context) && selectEnd != null && selectEnd instanceof Long) {
                        long endValue = (Long) selectEnd;
                        CellFormat format = context.getEditor();
                        TextRun run = context.getLeafElement(position);
                        TextRun endRun = context.getLeafElement(endValue);
                        if (position != endValue && outer == null && endValue < field.getEnd(context) && run != null
                                && endRun != null && !format.isHidden(run.getCellRef())
                                && !format.isHidden(endRun.getCellRef())) {
                            return position;
                        }
                    }
                    // Climbs while the current start lies at or before the enclosing field's
                    // content start, that is, inside its code, so the click lands at the outermost
                    // such start.
                    for (; outer != null && start <= outer.getContentStart(context);
                            start = outer.getStart(context), outer = fieldNear(start, false)) {
                    }
                    return start;
                }
                // The click is on the end mark, at end − 1.
                if (position == field.getEnd(context) - 1L) {
                    long end = field.getEnd(context);
                    CharInfo next = fieldNear(end, true);
                    // Nested fields ending at 40 and 41: a click at 39 gives end 40. The field at
                    // 40 ends at 41, and 40 = 41 − 1, so the click moves on to 41.
                    for (; next != null && end == next.getEnd(context) - 1L;
                            end = next.getEnd(context), next = fieldNear(end, true)) {
                    }
                    return end;
                }
            }
        }
        return position;
    }

    /**
     * Builds the text that shows for a range, with each field replaced by CharInfo.getDisplayText.
     * A range that isInsideRange refuses gives an empty string, and a range that touches no field
     * gives the plain text. A range strictly inside one field goes to getInnerDisplayText. Without
     * handler 5 the plain text is used.
     */
    @Override
    public String getDisplayText(long position, long length) {
        String text = "";
        // Slot 5 is the slot getHandlerType and getHandlerKey answer; the handler stored there is
        // cast back to FieldManager.
        if (context.hasHandler(5)) {
            FieldManager manager = (FieldManager) context.getHandler(5);
            if (!manager.isInsideRange(position, length)) {
                return text;
            }
            CharInfo start = manager.firstAfter(position, true);
            CharInfo end = manager.firstAfter(position + length, false);
            // A range that touches no field returns its plain text.
            if (start == null || end == null || start.getStart(context) > end.getStart(context)) {
                return context.getString(position, length);
            }
            // A range strictly inside one field is resolved against that field's result and
            // children.
            if (start == end && start.getStart(context) < position && start.getEnd(context) > position + length) {
                return manager.getInnerDisplayText(start, position, length);
            }
            long limit = position + length;
            // The loop copies the text before each field and then the field's display text. Fields
            // [12,20) and [25,30) in a range from 10 to 32 give the text at 10 to 11, field one,
            // the text at 20 to 24, field two, and then the text at 30 to 31.
            for (CharInfo field = start; field != null && field.getStart(context) < limit;
                    field = field.getNext(context)) {
                if (field.getStart(context) - position > 0L) {
                    String part = context.getString(position, field.getStart(context) - position);
                    if (part != null) {
                        text = text.concat(part);
                    }
                }
                String part = field.getDisplayText(context);
                if (part != null) {
                    text = text.concat(part);
                }
                position = field.getEnd(context);
            }
            if (limit > position) {
                String part = context.getString(position, limit - position);
                if (part != null) {
                    text = text.concat(part);
                }
            }
        } else {
            text = context.getString(position, length);
        }
        return text;
    }

    /**
     * Only the result counts here: a range ending before the content start gives "". A range
     * starting in the code is cut to begin at the content start: content start 18, position 12 and
     * length 10 become position 18 and length 10 − 18 + 12 = 4. Children touched by the range
     * contribute their display texts.
     */
    private String getInnerDisplayText(CharInfo field, long position, long length) {
        // A range lying wholly in the code shows nothing, since the code is not displayed text.
        if (position + length < field.getContentStart(context)) {
            return "";
        }
        // The trimming keeps the range's end fixed at position + length.
        if (position < field.getContentStart(context)) {
            length = length - field.getContentStart(context) + position;
            position = field.getContentStart(context);
        }
        CharInfo child = field.getChild(context);
        String text = "";
        if (child == null) {
            return context.getString(position, length);
        }
        CharInfo first = childAt(field, position, true);
        CharInfo last = childAt(field, position + length, false);
        if (first != null && last != null) {
            if (first.getStart(context) > last.getStart(context)) {
                return context.getString(position, length);
            }
            if (first == last && first.getStart(context) < position && first.getEnd(context) > position + length) {
                return getInnerDisplayText(first, position, length);
            }
            long limit = position + length;
            for (CharInfo current = first; current != null && current.getStart(context) <= limit;
                    current = current.getNext(context)) {
                String before = String.valueOf(text) + context.getText(position, current.getStart(context) - position);
                text = String.valueOf(before) + current.getDisplayText(context);
                position = current.getEnd(context);
            }
            return String.valueOf(text) + context.getText(position, limit - position);
        }
        return context.getString(position, length);
    }

    /**
     * Static, so the change reaches every manager: new fields take it, and applyField realigns
     * existing fields to it when they are next updated.
     */
    public static void setSmartTagFlag(boolean flag) {
        FieldManager.smartTagFlag = flag;
    }

    private void linkSiblings(CharInfo[] fields) {
        if (fields != null && fields.length >= 1) {
            CharInfo previous = null;
            int count = fields.length;
            for (int i = 0; i < count; i++) {
                if (previous != null) {
                    fields[i].setPrev(previous);
                    previous.setNext(fields[i]);
                }
                previous = fields[i];
            }
            return;
        }
    }

    public void reset() {
    }

    private void rebuildIndexes(int type) {
        int size = context.getDocument().getRowLength(type);
        Vector valid = new Vector();
        for (int i = 0; i < size; i++) {
            CharInfo field = (CharInfo) DoorsUtil.itemAt(context.getDocument(), type, i);
            if (field != null) {
                long start = field.getStart(context);
                long contentStart = field.getContentStart(context);
                long end = field.getEnd(context);
                if (start >= 0L && contentStart > start && end > contentStart) {
                    valid.add(field);
                    if (field.getIndex() != i) {
                        field.setIndex(i);
                    }
                } else {
                    context.getDocument().setItem(type, i, null);
                }
            }
        }
        int count = valid.size();
        for (int i = 0; i < count; i++) {
            insertSingle((CharInfo) valid.get(i), type, true, true);
        }
    }

    /**
     * Marks a field dirty only when the range is strictly inside a single top-level field;
     * applyField clears the mark after rewriting the result.
     */
    public void markDirty(long position, long length) {
        CharInfo start = firstAfter(position, true);
        CharInfo end = firstAfter(position + length, false);
        if (start != null && end != null && start.getStart(context) <= end.getStart(context)) {
            if (start == end && position > start.getStart(context) && position + length < start.getEnd(context)) {
                start.setDirtyFlag(true);
            }
            return;
        }
    }

    /**
     * With a real range, each top-level field from the one opening it to the one closing it is
     * added whole to marker. A collapsed range adds only the top-level field at that position. The
     * ends are ordered first, so the direction does not matter.
     */
    public void markRanges(long from, long to, RangeMarker marker) {
        long low = from <= to ? from : to;
        long high = from <= to ? to : from;
        if (from != to) {
            CharInfo start = firstAfter(low, true);
            CharInfo end = firstAfter(high, false);
            if (start != null && end != null && start.getStart(context) <= end.getStart(context)) {
                CharInfo[] fields = CharInfo.rangeBetween(start, end, context);
                for (int i = 0; i < fields.length; i++) {
                    marker.addRange(true, fields[i].getStart(context), fields[i].getEnd(context), false, false);
                }
                return;
            }
            return;
        }
        CharInfo field = fieldAt(low);
        if (field != null) {
            marker.addRange(true, field.getStart(context), field.getEnd(context), false, false);
        }
    }

    /**
     * Same selection as markRanges, but handed over as one flat start/end array: fields [10,20)
     * and [30,40) give {10, 20, 30, 40}.
     */
    public void collectSelectionRanges(long from, long to, RangeMarker marker) {
        long low = from <= to ? from : to;
        long high = from <= to ? to : from;
        if (from != to) {
            CharInfo start = firstAfter(low, true);
            CharInfo end = firstAfter(high, false);
            if (start != null && end != null && start.getStart(context) <= end.getStart(context)) {
                CharInfo[] fields = CharInfo.rangeBetween(start, end, context);
                ArrayList list = new ArrayList();
                for (int i = 0; i < fields.length; i++) {
                    list.add(Long.valueOf(fields[i].getStart(context)));
                    list.add(Long.valueOf(fields[i].getEnd(context)));
                }
                int size = list.size();
                long[] ranges = new long[size];
                for (int i = 0; i < size; i++) {
                    ranges[i] = (Long) list.get(i);
                }
                ((MultiSelection) marker).setRanges(ranges);
                return;
            }
            return;
        }
        CharInfo field = fieldAt(low);
        if (field != null) {
            ((MultiSelection) marker).setRanges(new long[]{field.getStart(context), field.getEnd(context)});
        }
    }

    /**
     * A link needs writer mode, links allowed by DocumentHelper2, a paragraph with more than one
     * character, and an innermost field that the position is inside rather than on its start. That
     * field must be type 66 with the \l switch, or type 71, 73 or 70 with \h.
     */
    public boolean isLinkAt(long position) {
        boolean result = false;
        if (EditorHelper.isWriterMode(context.getAppType())) {
            TextRun paragraph = context.getParagraphAt(position);
            // The paragraph's text must be longer than one character before any field is looked
            // at.
            if (DocumentHelper2.canFollowLinks(context)
                    && context.getText(paragraph.getStart(context), paragraph.getLength(context)).length() > 1) {
                CharInfo field = fieldNear(position, false);
                if (field != null) {
                    int type = field.getType();
                    if (type == 66) {
                        String code = FieldCodeUtil.getFieldCode(context, field);
                        if (code != null) {
                            result = FieldCodeUtil.hasSwitch(code, "\\l", true);
                        }
                    } else if (type == 71 || type == 73 || type == 70) {
                        String code = FieldCodeUtil.getFieldCode(context, field);
                        if (code != null) {
                            result = FieldCodeUtil.hasSwitch(code, "\\h", true);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same tests as isLinkAt, but returns the field itself, or null.
     */
    public CharInfo getLinkFieldAt(long position) {
        CharInfo result = null;
        if (EditorHelper.isWriterMode(context.getAppType())) {
            TextRun paragraph = context.getParagraphAt(position);
            if (DocumentHelper2.canFollowLinks(context)
                    && context.getText(paragraph.getStart(context), paragraph.getLength(context)).length() > 1) {
                CharInfo field = fieldNear(position, false);
                if (field != null) {
                    int type = field.getType();
                    if (type == 66) {
                        String code = FieldCodeUtil.getFieldCode(context, field);
                        if (code != null && FieldCodeUtil.hasSwitch(code, "\\l", true)) {
                            result = field;
                        }
                    } else if (type == 71 || type == 73 || type == 70) {
                        String code = FieldCodeUtil.getFieldCode(context, field);
                        if (code != null && FieldCodeUtil.hasSwitch(code, "\\h", true)) {
                            result = field;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads the link target from the field's code. A type 66 field always uses its link target,
     * while types 70, 71 and 73 use their argument only with \h. A bookmark with exactly that name
     * is navigated to, with the cross-reference flag for type 71. A target with no bookmark
     * collapses the selection to position 0. The return value is -1 in every case.
     */
    public long followLink(long position) {
        if (DocumentHelper2.canFollowLinks(context)) {
            CharInfo field = fieldNear(position, false);
            String target = null;
            boolean crossRef = false;
            if (field != null) {
                switch (field.getType()) {
                    case 66:
                        target = FieldCodeUtil.getLinkTarget(FieldCodeUtil.getFieldCode(context, field));
                        break;
                    case 70: {
                        String code = FieldCodeUtil.getFieldCode(context, field);
                        if (FieldCodeUtil.hasSwitch(code, "\\h", true)) {
                            target = FieldCodeUtil.getArgument(code, 70);
                        }
                        break;
                    }
                    case 71: {
                        String code = FieldCodeUtil.getFieldCode(context, field);
                        if (FieldCodeUtil.hasSwitch(code, "\\h", true)) {
                            target = FieldCodeUtil.getArgument(code, 71);
                            crossRef = true;
                        }
                        break;
                    }
                    case 73: {
                        String code = FieldCodeUtil.getFieldCode(context, field);
                        if (FieldCodeUtil.hasSwitch(code, "\\h", true)) {
                            target = FieldCodeUtil.getArgument(code, 73);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            // Targets are compared with equals, so the match is case-sensitive.
            if (target != null && !target.equals("")) {
                ShapeElement[] bookmarks = ((MarkManager) context.getHandler(0)).getAllMarks();
                boolean found = false;
                for (int i = 0; bookmarks != null && i < bookmarks.length; i++) {
                    if (bookmarks[i].getName().equals(target)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    ((MarkManager) context.getHandler(0)).navigateTo(getActiveEditor(), target, crossRef);
                    return -1L;
                }
                // An unknown target still changes the selection, to an empty one at 0.
                SelectionUtil.selectRange(getActiveEditor(), 0L, 0L, false);
                return -1L;
            }
            return -1L;
        }
        return -1L;
    }

    /**
     * Returns the one top-level field that strictly contains the range, or the run of top-level
     * fields touching it, or null when the range touches none.
     */
    public CharInfo[] fieldsInRange(long position, long length) {
        CharInfo[] result = null;
        CharInfo start = firstAfter(position, true);
        CharInfo end = firstAfter(position + length, false);
        if (start != null && end != null && start.getStart(context) <= end.getStart(context)) {
            CharInfo[] fields;
            if (start == end && start.getStart(context) < position && start.getEnd(context) > position + length) {
                fields = new CharInfo[]{start};
            } else {
                fields = CharInfo.rangeBetween(start, end, context);
            }
            return fields;
        }
        return result;
    }

    public TextEditor getActiveEditor() {
        return EditorHelper.getActiveEditor(document);
    }

    /**
     * A layout-cache mark at the range end moves with the deletion, so after clearRange it shows
     * the new end. If clearing a range of length 50 takes out 6 characters, the method returns 44.
     * The mark is removed afterwards.
     */
    @Override
    public long clearRangeAndMeasure(long position, long length) {
        int mark = context.getLayoutCache().insert(position + length, true);
        clearRange(position, length);
        long newEnd = context.getLayoutCache().getPosition(mark);
        context.getLayoutCache().removeMark(mark);
        return newEnd - position;
    }

    /**
     * True only for a type 124 field that contains the span from position up to end.
     */
    public boolean isFieldSelect(long position, long end) {
        CharInfo field = fieldNear(position, true);
        if (field != null && field.getType() == 124 && field.getStart(context) <= position
                && field.getEnd(context) > end) {
            return true;
        }
        return false;
    }

    /**
     * For a type 124 field, switches the code between the "\& selecte" and "\& unselected"
     * switches, ignoring case, and recomputes the result. In a read-only document a new field with
     * the changed code is inserted after the old one, whose text is then removed. It returns the
     * end of the changed field, or position when nothing was switched.
     */
    public long toggleSelectFlag(long position, long length) {
        CharInfo field = fieldNear(position, true);
        if (field != null && field.getType() == 124) {
            String code = FieldCodeUtil.getFieldCode(context, field);
            // The first pattern needs at least one space before the switch and one after "\&".
            Matcher matcher = Pattern.compile(".* +\\\\\\& +selecte.*", Pattern.CASE_INSENSITIVE).matcher(code);
            boolean changed = false;
            if (matcher.matches()) {
                code = Pattern.compile("\\\\\\& +selecte", Pattern.CASE_INSENSITIVE).matcher(code)
                        .replaceAll("\\\\\\& unselected");
                changed = true;
            } else if (Pattern.compile(".* +\\\\\\& +(unselected).*", Pattern.CASE_INSENSITIVE).matcher(code)
                    .matches()) {
                code = Pattern.compile("\\\\\\& +unselected", Pattern.CASE_INSENSITIVE).matcher(code)
                        .replaceFirst("\\\\\\& selecte");
                changed = true;
            }
            if (changed) {
                // In a read-only document the code is not edited in place; a replacement field is
                // built instead.
                if (context.isReadOnly()) {
                    new AttributeSet2(context.getLeafElement(field.getContentStart(context)).getCellRef(), context);
                    CharInfo replacement = insertField(field.getEnd(context), 124, code);
                    context.removeText(field.getStart(context), field.getEnd(context) - field.getStart(context));
                    return replacement.getEnd(context);
                }
                // In place, the code between the start mark and the separator is replaced, keeping
                // the attributes of its first character.
                AttributeSet2 attrs = new AttributeSet2(context.getLeafElement(field.getStart(context) + 1L).getCellRef(),
                        context);
                context.removeText(field.getStart(context) + 1L,
                        field.getContentStart(context) - 2L - field.getStart(context));
                context.insertString(field.getStart(context) + 1L, code, attrs);
                updateField(field);
                return field.getEnd(context);
            }
        }
        return position;
    }

    /**
     * True when position is strictly inside a field of type 126, 48 or 47, or of type 76 or 80 in
     * form mode.
     */
    public boolean isInsideEditable(TextEditor editor, long position) {
        CharInfo field = fieldNear(position, true);
        if (field != null && (field.getType() == 126 || field.getType() == 48 || field.getType() == 47
                || SelectionUtil.isFormMode(context.getAppType()) && (field.getType() == 76 || field.getType() == 80))
                && field.getStart(context) < position && field.getEnd(context) > position) {
            return true;
        }
        return false;
    }

    /**
     * Selects the whole field for the same types as isInsideEditable. Without withSelection this
     * happens only when the caret sits at the selection end.
     */
    public boolean selectEditable(TextEditor editor, long position, boolean withSelection) {
        CharInfo field = fieldNear(position, true);
        if (field != null && (field.getType() == 126 || field.getType() == 48 || field.getType() == 47
                || SelectionUtil.isFormMode(context.getAppType()) && (field.getType() == 76 || field.getType() == 80))
                && field.getStart(context) < position && field.getEnd(context) > position
                && (withSelection || !withSelection && editor.getCaretPosition() == editor.getSelectionEnd())) {
            editor.getCaret().moveTo(field.getStart(context), false);
            editor.getCaret().extendTo(field.getEnd(context), true);
            return true;
        }
        return false;
    }

    /**
     * Returns true for every type except 86, 81, 87 and 59.
     */
    public boolean isNonEditableType(int type) {
        if (type != 86 && type != 81 && type != 87 && type != 59) {
            return true;
        }
        return false;
    }

    /**
     * Inside a top-level field, moving forward jumps to the end of the paragraph holding the
     * field's end. Moving backward jumps to the start of the paragraph holding the field's start,
     * if the field starts before position.
     */
    public long adjustToFieldEdge(long position, boolean forward) {
        CharInfo field = fieldAt(position);
        if (field != null) {
            if (forward) {
                position = field.getEnd(context) > position && field.getStart(context) < position
                        ? context.getParagraphAt(field.getEnd(context)).getEnd(context)
                        : position;
            } else {
                position = field.getStart(context) < position
                        ? context.getParagraphAt(field.getStart(context)).getStart(context)
                        : position;
            }
        }
        return position;
    }

    /**
     * Rewrites the code of each field of the given type in the range, then updates those fields.
     * Read-only is lifted for the edit and put back afterwards.
     */
    public void replaceFieldValues(long position, long length, int type, String code) {
        CharInfo[] fields = DocumentHelper2.getFieldsIn(context, position, position + length);
        if (fields != null) {
            boolean readOnly = context.isReadOnly();
            // Read-only is lifted here and restored after the update, so the edits can go through.
            context.setReadOnly(false);
            for (int i = 0; i < fields.length; i++) {
                if (fields[i] != null && fields[i].getType() == type) {
                    long start = fields[i].getStart(context);
                    AttributeSet2 attrs = new AttributeSet2(context.getLeafElement(start + 1L).getCellRef(), context);
                    if (start >= 0L) {
                        context.removeText(start + 1L, fields[i].getContentStart(context) - 2L - start);
                        context.insertString(start + 1L, code, attrs);
                    }
                }
            }
            // The new codes take effect only through this update, which also re-reads each field's
            // type from its code.
            updateRange(position, length, new int[]{type});
            context.setReadOnly(readOnly);
            return;
        }
    }

    /**
     * Deletes each top-level field touching the range together with its descendants, deepest
     * first.
     */
    public void removeRangeFields(long position, long length) {
        CharInfo start = firstAfter(position, true);
        CharInfo end = firstAfter(position + length, false);
        if (start != null && end != null && start.getStart(context) <= end.getStart(context)) {
            for (CharInfo current = start; current != null; current = current.getNext(context)) {
                removeRecursive(current);
                if (current == end || current.getStart(context) >= position + length) {
                    break;
                }
            }
            return;
        }
    }

    /**
     * Children are deleted before their parent, so each deleteField call finds its own marks still
     * in place.
     */
    private void removeRecursive(CharInfo field) {
        CharInfo child = field.getChild(context);
        if (child != null) {
            for (; child != null; child = child.getNext(context)) {
                removeRecursive(child);
            }
        }
        deleteField(field);
    }

    /**
     * Offsets come in triples (start, content start, end). With one type each triple makes a child
     * of parent. With two types every six offsets make a child and one nested child of it, typed
     * types[0] and types[1]. Indexes continue from the current table count, each record is stored
     * under slot 64, and an undo event is recorded for each.
     */
    public CharInfo[] createFields(CharInfo parent, long[] offsets, int[] types) {
        int count = types.length;
        CharInfo[] created = new CharInfo[offsets.length / 3];
        CharInfo previous = null;
        int base = DoorsUtil.countItems(context.getDocument(), 64);
        int index = 0;
        // The step is 3 × the number of types, so six offsets per pair when types has two entries.
        for (int i = 0; i < offsets.length; i += 3 * count) {
            CharInfo field = new CharInfo(offsets[i], offsets[i + 1], offsets[i + 2], context);
            field.setFlagged(false);
            field.setType(types[0]);
            field.setIndex(base + index);
            field.setParent(parent);
            if (previous != null) {
                field.setPrev(previous);
                previous.setNext(field);
            } else {
                parent.setChild(field);
            }
            context.getDocument().setItem(64, base + index, field);
            context.recordChange(new ChangeEvent2(this, new CharInfo[]{field}, 64, true));
            previous = field;
            created[index] = field;
            index++;
            // The nested child uses offsets i + 3 to i + 5 and becomes the only child of the field
            // just made.
            if (count > 1) {
                CharInfo child = new CharInfo(offsets[i + 3], offsets[i + 4], offsets[i + 5], context);
                child.setFlagged(false);
                child.setType(types[1]);
                child.setIndex(base + index);
                child.setParent(previous);
                previous.setChild(child);
                context.getDocument().setItem(64, base + index, child);
                context.recordChange(new ChangeEvent2(this, new CharInfo[]{child}, 64, true));
                created[index] = child;
                index++;
            }
        }
        return created;
    }

    /**
     * Returns the start or end of the top-level field containing position, or -1 when none
     * contains it.
     */
    public long getFieldEdge(long position, boolean left) {
        for (CharInfo field = findHead(64); field != null; field = field.getNext(context)) {
            if (position >= field.getStart(context) && position < field.getEnd(context)) {
                return left ? field.getStart(context) : field.getEnd(context);
            }
        }
        return -1L;
    }

    /**
     * Searches all type 48 fields for an exact name match.
     */
    public CharInfo findDocumentField(String name) {
        Vector fields = fieldsOfType(48);
        if (fields != null && fields.size() > 0) {
            int size = fields.size();
            for (int i = 0; i < size; i++) {
                CharInfo field = (CharInfo) fields.get(i);
                String fieldName = field.getName();
                if (fieldName != null && fieldName.equals(name)) {
                    return field;
                }
            }
            return null;
        }
        return null;
    }

    public CharInfo[] getDocumentFields() {
        Vector fields = fieldsOfType(48);
        if (fields != null && fields.size() > 0) {
            return (CharInfo[]) fields.toArray(new CharInfo[1]);
        }
        return null;
    }

    /**
     * A position inside a top-level field is moved past its end, so the new field is never nested
     * in it.
     */
    public CharInfo insertDocumentField(long position, String name) {
        CharInfo field = fieldAt(position);
        if (field != null) {
            // The code is "DocumentField" followed by the quoted name, and the name is also set on
            // the record.
            position = field.getEnd(context);
        }
        CharInfo inserted = insertField(position, 48, "DocumentField \"" + name + "\"");
        inserted.setName(name);
        return inserted;
    }

    /**
     * Removes the field's text from its start to its end and refreshes the content control at that
     * start.
     */
    public void removeDocumentField(String name) {
        CharInfo field = findDocumentField(name);
        if (field != null) {
            long start = field.getStart(context);
            context.removeText(start, field.getEnd(context) - start);
            ContentControls.refreshControl(context, start);
        }
    }

    public boolean getAutoAdjust() {
        return autoAdjust;
    }

    public void setAutoAdjust(boolean autoAdjust) {
        this.autoAdjust = autoAdjust;
    }

    /**
     * Queues a field for run, creating the list on first use.
     */
    public void addPending(CharInfo field) {
        if (pendingRanges == null) {
            pendingRanges = new ArrayList();
        }
        pendingRanges.add(field);
    }

    /**
     * Processes the fields queued by addPending as one undo step. Layout-cache marks keep the
     * caret and selection end while the fields are rewritten. Each field's bookmark is clipped to
     * one paragraph and the field is updated. Afterwards the selection is restored and the updated
     * span selected. Without a queue, or after dispose, nothing happens.
     */
    @Override
    public void run() {
        if (context == null) {
            return;
        }
        if (pendingRanges != null && pendingRanges.size() != 0) {
            TextEditor editor = docView == null ? EditorHelper.getActiveEditor(document) : docView;
            // Marks rather than raw offsets are kept because updating the fields shifts the text
            // under the caret.
            int startMark = context.getLayoutCache().insert(editor.getCaretPosition(), true);
            int endMark = context.getLayoutCache().insert(editor.getSelectionEnd(), true);
            long min = 0L;
            long max = 0L;
            // When no edit is in progress, the last edit in the history is reopened if it is a
            // CompoundEdit, so these updates merge into it.
            EditHistory history = editor.getHistory();
            UndoableEdit edit = history.getCurrentEdit();
            boolean hasEdit = edit != null;
            if (!hasEdit) {
                int count = history.getEditCount();
                edit = count == 0 ? null : history.getEdit(count - 1);
            }
            CompoundEdit compound = edit instanceof CompoundEdit ? (CompoundEdit) edit : null;
            if (!hasEdit && compound != null) {
                editor.addEdit(compound, null);
                compound.begin();
            }
            CrossRefController crossRef = (CrossRefController) context.getHandler(16);
            for (int i = 0; i < pendingRanges.size(); i++) {
                CharInfo field = (CharInfo) pendingRanges.get(i);
                if (field != null) {
                    ShapeElement bookmark = crossRef.findMarkFor(field);
                    // Only bookmarks of kind 6 are checked; an end in a later paragraph is moved
                    // to one before the end of the start's paragraph.
                    if (bookmark != null && bookmark.getKind() == 6) {
                        // keep the bookmark inside one paragraph
                        long start = bookmark.readStart(context);
                        long end = bookmark.readEnd(context);
                        TextRun paragraph = context.getParagraphAt(start);
                        if (paragraph != context.getParagraphAt(end)) {
                            bookmark.setEndOffset(paragraph.getEnd(context) - 1L, context);
                        }
                    }
                    updateField(field);
                    long fieldStart = field.getStart(context);
                    min = min < fieldStart ? min : fieldStart;
                    long fieldEnd = field.getEnd(context);
                    max = max > fieldEnd ? max : fieldEnd;
                }
            }
            // The selection is restored only when the tracked span is not empty.
            if (editor != null && min != max) {
                CaretState view = editor.getCaret();
                view.moveTo(context.getLayoutCache().getPosition(startMark), false);
                view.extendTo(context.getLayoutCache().getPosition(endMark), false);
                SelectionUtil.select(editor, min, max - min);
            }
            // Both marks are removed whatever happened, so they do not stay in the layout cache.
            context.getLayoutCache().removeMark(startMark);
            context.getLayoutCache().removeMark(endMark);
            // A reopened compound edit is closed and announced through the EditManager.
            if (!hasEdit && compound != null) {
                compound.end();
                ((EditManager) history).fireUndoableEdit();
            }
            // The queue is dropped after processing, so a field queued later runs only on the next
            // run call.
            pendingRanges.clear();
            pendingRanges = null;
            return;
        }
    }

    private boolean hasFormulaInHeader() {
        for (CharInfo field = findHead(64); field != null; field = field.getNext(context)) {
            long start = field.getStart(context);
            if (field.getType() == 74 || containsTypeIn(field, 74)) {
                if (start >= 1152921504606846976L && start < 2305843009213693952L) {
                    return true;
                }
                if (BitMaskUtil.getTypeBits(start) == 5764607523034234880L) {
                    ISolidObject object = ShapeLookup.findObject(context.getDocument(), start);
                    if (context.getPosition(object.getPositionID()) >= 1152921504606846976L
                            && start < 2305843009213693952L) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Drops the references; afterwards run returns early because context is null.
     */
    @Override
    public void dispose() {
        context = null;
        if (tempList != null) {
            tempList.clear();
            tempList = null;
        }
        sourceRef = null;
        document = null;
    }

    /**
     * Slot 5 matches getHandlerKey and the slot getDisplayText reads back as a FieldManager.
     */
    @Override
    public int getHandlerType() {
        return 5;
    }

    @Override
    public int getHandlerKey() {
        return 5;
    }

    public void setTrackFlag(boolean trackFlag) {
        this.trackFlag = trackFlag;
    }

    public boolean getTrackFlag() {
        return trackFlag;
    }

    public void onBeforeEdit(TextAction action) {
    }

    public void onAfterEdit(TextAction action) {
    }

    // repaints the header and footer layers
    private void refreshHeaderFooter() {
        // Fires a type 4 change event over the layer range that starts at 2^60, and then over the
        // one that starts at 2 × 2^60. In this class only writeFieldResult calls it, for unchanged
        // type 74 results.
        long headerStart = RangeSelection.getLayerStart(context, 1152921504606846976L);
        long headerEnd = RangeSelection.getLayerEnd(context, 1152921504606846976L);
        DocumentChange headerChange = new DocumentChange(context, headerStart, headerEnd - headerStart, 4, 0);
        ((WpDocument) context).fireChangedUpdate(headerChange);
        long footerStart = RangeSelection.getLayerStart(context, 2305843009213693952L);
        long footerEnd = RangeSelection.getLayerEnd(context, 2305843009213693952L);
        DocumentChange footerChange = new DocumentChange(context, footerStart, footerEnd - footerStart, 4, 0);
        ((WpDocument) context).fireChangedUpdate(footerChange);
    }

    /**
     * True for positions in [2^60, 3 × 2^60). A position at or beyond 5 × 2^60 is checked through
     * its shape: true when the shape's anchor position lies in that band.
     */
    public boolean isInCustomRange(long position) {
        if (position >= 1152921504606846976L && position < 3458764513820540928L) {
            return true;
        }
        // Positions from 3 × 2^60 up to 5 × 2^60 are never in the band.
        if (position >= 5764607523034234880L) {
            ISolidObject object = app.doc.shape.BorderUtil.getObjectAt(context, position);
            if (object != null) {
                long anchor = context.getPosition(object.getPositionID());
                if (anchor >= 1152921504606846976L && anchor < 3458764513820540928L) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setLockSelect(Boolean isLock) {
        lockSelect = isLock;
    }

    public void setInhibit(boolean inhibit) {
        this.inhibit = inhibit;
    }

    /**
     * Only for type 134 with a non-empty target: the string goes into the records table under
     * 536870966, and its index is stored in sprm 16652 of the field's attributes.
     */
    public void setHyperlinkTarget(CharInfo field, String target) {
        if (field != null && field.getType() == 134 && target != null && target.length() > 0) {
            // addValue returns the index that getHyperlinkTarget later reads back from sprm 16652.
            int index = context.getRecords().addValue(target, 536870966);
            field.setAttributes(SprmUtil.setSprm(field.getAttributes(), 16652, index));
        }
    }

    /**
     * Reads the index from sprm 16652; a negative index gives null.
     */
    public String getHyperlinkTarget(CharInfo field) {
        if (field != null && field.getType() == 134) {
            int index = SprmUtil.getValue(field.getAttributes(), 16652);
            return index < 0 ? null : (String) context.getRecords().getValue(536870966, index);
        }
        return null;
    }

    /**
     * Call with true before an edit: onRangeChanged then saves that edit's range, and
     * isSavedRangeEmpty reads the result afterwards.
     */
    public void setRecordRange(boolean recordRange) {
        this.recordRange = recordRange;
    }

    // reports whether no range was recorded, and clears the recording
    public boolean isSavedRangeEmpty(long position, long length) {
        // The finally block runs on both returns, so each call resets the saved range and turns
        // recording off.
        try {
            if (savedStart == -1L || savedEnd == -1L) {
                return true;
            }
        } finally {
            savedStart = -1L;
            savedEnd = -1L;
            recordRange = false;
        }
        return false;
    }
}
