/*
 * Keeps the floating objects of a text document tied to the text. Each object is stored at a
 * column of table 49 in the document data and is anchored by one character whose attributes carry
 * that column, plus a position id that the document maps to an offset. Insert paths allocate or
 * reuse a column, insert the anchor character, create the position id and register the column with
 * the ShapeEditor from getObjectManager; remove paths reverse these steps, and the multi-object
 * removals delete anchors from the highest offset down. Edits are grouped with
 * beginEdit(2)/endEdit(2) on the UndoManager and, while the document is recording, extended with
 * undo records built from before/after snapshots of entries (77,1) and (78,1). Selection events go
 * through applyStateChange, which relayouts the affected range, saves the objects and repaints;
 * the rangeStart/rangeEnd and inBatch fields carry state between calls.
 */
package app.barcode;

import game.commonkit.ObjectEditUtil;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.enative.EClient;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;

import app.layout.page.ShapeNode;
import app.text.core.document.UndoManager;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextEventListener;
import app.doc.model.TextRun;
import app.api.text.view.CaretBounds;
import emo.file.print.DocumentHandle;
import app.jalsalio.JalsaLioData;
import app.hyperlink.dialog.BorderState;
import app.chart.data.ChartObject;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.Searcher;
import app.doc.shape.BorderUtil;
import app.editor.input.LockedTextHelper;
import media.open.MediaOpener;
import app.text.run.CharStyle;
import app.doc.util.EditorHelper;
import app.doc.util.MathUtil;
import app.doc.util.TextEditor;
import app.field.run.RunBounds;
import app.clipboard.SelectionEvent;
import app.shape.GroupShape2;
import emo.system.AppContext2;
import app.shape.ole.OleObject2;
import app.border2.TableHelper;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.style2.CellLookup;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.wp.doc.WpFormat;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.ui.shape.MarkManager;
import app.writer.layout.spacing.TextSpacingAdjuster;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.text.layout3.Anchor;
import app.text.layout3.FlowUtil;
import app.text.layout3.LayoutUtils;
import app.text.layout3.LineBreakLayout;
import app.wp.layout.ListLayout;
import app.text.layout3.TextFrame;
import app.link.PasteLinkUtil;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * ShapeModel for the text document; it is also the Comparator that sortByPosition hands to
 * Arrays.sort.
 */
public class SolidObjectModel implements ShapeModel, Comparator {
    /**
     * Source of offsets, table data and handlers for every method; dispose sets it to null.
     */
    private DocumentModel document;
    /**
     * Passed to and replaced by ListLayout.collectColumns in getCurrentObjects, so the same list
     * can be refilled on each call.
     */
    private List cachedColumns = new ArrayList();
    /**
     * Copy of the id last returned by nextObjectId; the value that persists is the one written
     * back at (78,2).
     */
    private int lastObjectId;
    /**
     * Scratch buffer for collectObjects, created on first use and cleared before each return; the
     * synchronized methods keep two callers from filling it at once.
     */
    private ArrayList collectedObjects;
    /**
     * Pending half-open range of anchor characters that trackRange has yet to delete; both being
     * -1 means nothing is pending.
     */
    long rangeStart = -1L;
    long rangeEnd = -1L;

    /**
     * Set by replaceObjects and moveObjectsTo so that insertObjectAt neither opens nor closes its
     * own undo group and returns its bare DialogConfig into their group.
     */
    private boolean inBatch;

    public SolidObjectModel(DocumentModel document) {
        this.document = document;
    }

    /**
     * Listener registration is ignored; changes reach the view through applyStateChange instead.
     */
    @Override
    public void addStateChangeListener(ShapeChangeListener shapechangelistener) {
    }

    @Override
    public void removeStateChangeListener(ShapeChangeListener shapechangelistener) {
    }

    /**
     * Uses store = true, so the update bracketing and recording-dependent steps in
     * applyStateChange are allowed to run.
     */
    @Override
    public void fireStateChangeEvent(Object event) {
        this.applyStateChange(event, true);
    }

    /**
     * The event's position value i selects which steps run: some codes skip relayout, some skip
     * saving, some trigger icon or full repaints. With store false the editor's
     * startUpdate/endUpdate pair is not used. Non-SelectionEvent input is ignored.
     */
    protected void applyStateChange(Object obj, boolean store) {
        if (!(obj instanceof SelectionEvent)) {
            return;
        }
        SelectionEvent selectionEvent = (SelectionEvent) obj;
        TextEditor textEditor = this.getWordDocument();
        int i = selectionEvent.getPosition();
        ShapeEditor manager = this.getObjectManager();
        ISolidObject[] objs = selectionEvent.getObjects();
        // The document is notified of the changed objects only when at least one listener in the
        // editor's event host map is the same instance as a TextEventListener registered on the
        // document.
        if (textEditor.getDocument() instanceof WpDocument) {
            boolean flag = false;
            WpDocument doc = (WpDocument) textEditor.getDocument();
            TextEventListener[] listenersTable = doc.getListenerList().getListeners(TextEventListener.class);
            HashMap listenerMap = textEditor.getEventHost().getListenerMap();
            if (listenerMap != null && !listenerMap.isEmpty()) {
                for (Object l : listenerMap.values()) {
                    for (int i2 = 0; i2 < listenersTable.length; i2++) {
                        if (l == listenersTable[i2]) {
                            flag = true;
                            break;
                        }
                    }
                }
            }
            if (flag) {
                doc.notifyObjectsChanged(objs);
            }
        }
        // Holds the objects to relayout and save; it begins as the event's objects and may be
        // replaced by the root parent and extended with the event's children.
        ISolidObject[] isolidobjectArr = objs;
        // Relayout is skipped for the listed codes, for an empty or null object array, and when
        // the first object is of type 23.
        if (objs != null && objs.length > 0 && (i != 101 && i != 102 && i != 10000 && i != 144) && i != 146 && objs[0].getObjectType() != 23) {
            // For a child inside a group the group is relayouted instead; the child's own offset
            // is kept in offset so the range computed below still covers it.
            ISolidObject iSolidObject = ShapeObjectUtils.getRootParent(objs[0]);
            long offset = -1L;
            if (iSolidObject != null) {
                offset = this.document.getPosition(objs[0].getPositionID());
                objs = new ISolidObject[]{iSolidObject};
                isolidobjectArr = objs;
            }
            // Null entries among the children are dropped; the rest are appended after objs in
            // isolidobjectArr and also passed to relayoutObjects as objArr.
            ISolidObject[] objArr = selectionEvent.getChildren();
            if (objArr != null) {
                Vector vector = new Vector();
                for (int i2 = 0; i2 < objArr.length; i2++) {
                    if (objArr[i2] != null) vector.add(objArr[i2]);
                }
                if (vector.size() > 0) {
                    objArr = (ISolidObject[]) vector.toArray(new ISolidObject[0]);
                    isolidobjectArr = new ISolidObject[(objArr.length + objs.length)];
                    System.arraycopy(objs, 0, isolidobjectArr, 0, objs.length);
                    System.arraycopy(objArr, 0, isolidobjectArr, objs.length, objArr.length);
                }
            }
            // Code 141 skips the relayout block but still reaches saveObjects and the repaint
            // steps.
            if (i != 141) {
                WpDocument doc = (WpDocument) this.getDocumentModel();
                long offset2 = doc.getPosition(isolidobjectArr[0].getPositionID());
                // The first object no longer has a live offset: unless it has application type 1
                // or is temporary, the method returns here without saving or repainting, after
                // relayouting only its old offset when store is false and i is 2.
                if (offset2 < 0 && isolidobjectArr[0].getApplicationType() != 1 && !isolidobjectArr[0].isTempObject()) {
                    long offset3 = isolidobjectArr[0].getOldOffset();
                    if (offset3 >= 0 && !store && i == 2) {
                        doc.relayoutObjects(offset3, offset3, objArr, i);
                    }
                    return;
                }
                // The range starts as the start of the area that holds the first object; the loop
                // overwrites blockStart with the first object's old offset unless the special case
                // below applies.
                long blockStart = doc.getAreaStart(offset2);
                long blockEnd = blockStart;
                for (int i3 = 0; i3 < isolidobjectArr.length; i3++) {
                    int posId = isolidobjectArr[i3].getPositionID();
                    long oldOffset = isolidobjectArr[i3].getOldOffset() < 0L
                            ? doc.getPosition(posId)
                            : isolidobjectArr[i3].getOldOffset();
                    long newOffset = doc.getPosition(posId);
                    // Special case: a type-0 object whose old offset is in section 1 and new
                    // offset is in section 2, while the range so far lies in section 2, widens the
                    // range by its new offset only. Otherwise both offsets widen it; e.g. old 40,
                    // new 55 with blockEnd at 0 gives the range 40..55.
                    if (isolidobjectArr[i3].getObjectType() == 0 && TextEditUtil.sectionIndex(blockStart) == 2
                            && TextEditUtil.sectionIndex(blockEnd) == 2 && TextEditUtil.sectionIndex(oldOffset) == 1
                            && TextEditUtil.sectionIndex(newOffset) == 2) {
                        blockStart = newOffset < blockStart ? newOffset : blockStart;
                        blockEnd = newOffset > blockEnd ? newOffset : blockEnd;
                    } else {
                        if (i3 == 0)
                            blockStart = oldOffset;
                        blockStart = oldOffset < blockStart ? oldOffset : blockStart;
                        blockStart = newOffset < blockStart ? newOffset : blockStart;
                        blockEnd = oldOffset > blockEnd ? oldOffset : blockEnd;
                        blockEnd = newOffset > blockEnd ? newOffset : blockEnd;
                    }
                }
                // Keeps the range inside one area: blockEnd is cut back to the end of the area
                // that contains blockStart.
                blockEnd = blockEnd > doc.getAreaEnd(blockStart) ? doc.getAreaEnd(blockStart) : blockEnd;
                try {
                    if (objs.length > 0) {
                        for (int i4 = 0; i4 < objs.length; i4++) {
                            // Painting is paused when any layout-type-5 object takes part in a 103
                            // or 143 event; the finally block turns it back on even if relayout
                            // throws.
                            if (objs[i4].getLayoutType() == 5
                                    && (i == 103 || i == 143)) {
                                textEditor.setPaintEnabled(false);
                                break;
                            }
                        }
                    }
                    // startUpdate only runs when store is true and the document records or i is
                    // 11; endUpdate below has its own, wider test that also accepts 10 and looks
                    // at the ink state.
                    if (store && (doc.isRecording() || i == 11))
                        textEditor.startUpdate();
                    // Pulls the saved child offset into the range, e.g. a range 60..80 with a
                    // child at 45 becomes 45..80.
                    if (offset != -1L) {
                        blockStart = blockStart > offset ? offset : blockStart;
                        blockEnd = blockEnd > offset ? blockEnd : offset;
                    }
                    boolean flag2 = false;
                    // A JalsaLio in a locked table cell with an empty range is not laid out again.
                    if (blockStart == blockEnd && objs != null && objs[0] != null && objs[0].isJalsaLio()) {
                        ShapeNode tableNode = TableHelper.findTableContaining(doc, blockStart);
                        if (tableNode != null && tableNode.getCellAtOffset(blockStart, doc) != null
                                && tableNode.getCellAtOffset(blockStart, doc).getProperties().isLocked()) {
                            flag2 = true;
                        }
                    }
                    if (!flag2)
                        doc.relayoutObjects(blockStart, blockEnd, objArr, i);
                    // With an ink mark active and rubber mode off, endUpdate runs only for ink
                    // events.
                    if (store && (doc.isRecording() || i == 11 || i == 10)) {
                        if (manager.getMarkRubberMode()
                                || (!manager.isInkMark() || selectionEvent.isInkEvent()))
                            textEditor.endUpdate();
                    }
                } finally {
                    textEditor.setPaintEnabled(true);
                }
            }
        }
        // Saving happens for every code except 101; saveObjects filters further codes itself.
        if (i != 101) {
            this.saveObjects(isolidobjectArr, i);
        }
        boolean flag1 = false;
        // Anchor icons are repainted for codes 101, 102, 103 and 143, except for JalsaLio objects
        // that report isJalsaLioCan false.
        if (objs != null && (i == 101 || i == 102 || i == 103 || i == 143)) {
            for (int i5 = 0; i5 < objs.length; i5++) {
                if ((i == 103 || i == 143) && objs[i5].getDataByPointer() instanceof TextContent) {
                    TextFrame textbox = ((TextContent) objs[i5].getDataByPointer()).getTextFrame();
                    // A moved text box whose TextFrame has linked frames sets flag1, which forces
                    // a full view repaint below because linked frames can change together.
                    if (textbox != null && textbox.getLinkedFrames() != null && textbox.getLinkedFrames().size() > 0)
                        flag1 = true;
                }
                if (!objs[i5].isJalsaLio() || objs[i5].isJalsaLioCan())
                    this.repaintObjectIcon(objs[i5], textEditor, i);
            }
            // Redraws a 2-pixel strip starting one pixel left of the caret, e.g. caret x 100 gives
            // x 99 to 101 at the caret's height.
            if (i == 101 || i == 102) {
                CaretBounds fn = textEditor.getCaretBounds();
                textEditor.paintImmediately(fn.getX() - 1, fn.getY(), 2, fn.getHeight());
            }
        }
        // Codes 10 and 11, code 104 when the first selected object is locked, and linked text
        // frames repaint the whole view; all other cases let the OleObjectEditor react to the
        // event itself.
        if (i == 10 || i == 11 || (i == 104 && this.isLockedSelection(objs)) || flag1) {
            this.repaintView(null);
        } else {
            OleObjectEditor view = (OleObjectEditor) manager.getView();
            view.stateChanged(selectionEvent);
        }
        // In a header, footer or other sub-editor the refresh is sent to the current editor of the
        // parent document view, when one is found.
        if (!textEditor.isMainEditor()) {
            DocumentHandle h = EditorHelper.getParentDocView(textEditor);
            if (h != null) {
                textEditor = h.getCurrentEditor();
            }
        }
        textEditor.refresh();
        textEditor.setPending(false);
    }

    /**
     * Only the first array entry is examined, because the loop returns on its first pass; a null
     * or empty array gives false.
     */
    private boolean isLockedSelection(ISolidObject[] objs) {
        if (objs != null) {
            for (int i = 0; i < objs.length; i++) {
                return ObjectRenderUtil.isLocked(objs[i]);
            }
        }
        return false;
    }

    /**
     * Repaints the 24x24 area of an object's anchor icon at its current offset and, for 103 and
     * 143 events, also at its previous offset when the two icon points differ.
     */
    private void repaintObjectIcon(ISolidObject object, TextEditor word, int i) {
        // Nothing is painted for layout type 6 or while the view is clipping a picture.
        if (object == null || object.getLayoutType() == 6 || word.getShapeMediator().getView().isPictureClip()) {
            return;
        }
        float scale = word.getZoom();
        long offset = this.document.getPosition(object.getPositionID());
        long oldOffset = object.getOldOffset();
        Anchor frontAnchor = LayoutUtils.getNodeAtOffset(word, offset, false);
        if (frontAnchor == null) {
            return;
        }
        Point2D frontPoint = FlowUtil.getIconPoint(word, frontAnchor, object, offset);

        Point2D behindPoint = null;
        // The previous spot uses oldOffset + 1 when the object moved to an earlier offset and
        // oldOffset otherwise; both look up the point through frontAnchor.
        if (i == 103 || i == 143) {
            if (oldOffset > offset) {
                behindPoint = FlowUtil.getIconPoint(word, frontAnchor, object, object.getOldOffset() + 1);
            } else {
                behindPoint = FlowUtil.getIconPoint(word, frontAnchor, object, object.getOldOffset());
            }
        }
        // Screen x is the zoomed icon point minus the icon width: point x 200 at zoom 1.5 with a
        // 16-pixel icon gives 300 - 16 = 284, then the zoomed anchor offset is added.
        int width = ShapeLayoutUtil.iconNormal.getIconWidth();
        int x = (int) (frontPoint.getX() * scale);
        int y = (int) (frontPoint.getY() * scale);
        x -= width;
        // The old icon area is only repainted when it differs from the new one.
        if (behindPoint != null && !behindPoint.equals(frontPoint)) {
            int oldX = (int) (behindPoint.getX() * scale);
            int oldY = (int) (behindPoint.getY() * scale);
            oldX -= width;
            Anchor behindAnchor = LayoutUtils.getNodeAtOffset(word, oldOffset, false);
            word.paintImmediately(oldX + (int) (behindAnchor.getOffsetX() * scale), oldY + (int) (behindAnchor.getOffsetY() * scale), 24,
                    24);
        }
        word.paintImmediately(x + (int) (frontAnchor.getOffsetX() * scale), y + (int) (frontAnchor.getOffsetY() * scale), 24, 24);
    }

    /**
     * The argument is ignored; the manager's view is always repainted as a whole.
     */
    public void repaintView(OleObjectEditor view) {
        this.getObjectManager().getView().repaint(null, false);
    }

    /**
     * Writes each object's root (or the object itself when it has no parent) back to the document
     * data and marks the document modified. A root is saved once per array entry, so several
     * children of one group save it several times.
     */
    private void saveObjects(ISolidObject[] objs, int i) {
        // These event codes leave the stored data untouched.
        if (objs == null || i == 141 || i == 101 || i == 102 || i == 10000 || i == 142 || i == 144 || i == 146) {
            return;
        }
        DoorData data = this.document.getDocument();
        for (ISolidObject obj : objs) {
            ISolidObject parent = ShapeObjectUtils.getRootParent(obj);
            ISolidObject root = parent != null ? parent : obj;
            // Objects of type 23 are saved with format 65, all others with 49; the last flag to
            // justSave is true only for code 2.
            int format = root.getObjectType() == 23 ? 65 : 49;
            int col = root.getColumnNumber();
            root.justSave(data.getBinder().getContext(), data, format, col, i == 2, -1);
            data.setModified(true);
        }
    }

    /**
     * A null edit is ignored. Otherwise the edit is added to the editor; a DocumentPane is also
     * marked for pending layout and format, and one specific edit name also calls
     * updateLayoutButton(false).
     */
    @Override
    public void fireUndoableEditUpdate(ActionList edit, String s) {
        if (edit == null) {
            return;
        }
        TextEditor textEditor = this.getWordDocument();
        textEditor.addEdit(edit, s);
        if (textEditor instanceof DocumentPane) {
            ((DocumentPane) textEditor).markPendingLayout();
            ((DocumentPane) textEditor).markPendingFormat();
            if (s != null && s.equals("微移对象")) {
                ((DocumentPane) textEditor).updateLayoutButton(false);
            }
        }
    }

    /**
     * The anchor offset comes from the manager's findCharPosition for this object.
     */
    @Override
    public ActionList addObject(ISolidObject ISolidobject) {
        return this.addObject(ISolidobject, this.getObjectManager().findCharPosition(ISolidobject));
    }

    public ActionList addObjectAt(ISolidObject ISolidobject, long l) {
        return this.addObject(ISolidobject, l);
    }

    @Override
    public ActionList addObjectToModel(ISolidObject ISolidobject, long l, boolean flag) {
        return this.addObject(ISolidobject, l, flag);
    }

    /**
     * These overloads all reach the five-argument addObject; those that do not pass the flags use
     * applyEvent = true, and all of them paint.
     */
    @Override
    public ActionList addObject(ISolidObject ISolidobject, long l) {
        return this.addObject(ISolidobject, l, true);
    }

    private ActionList addObject(ISolidObject ISolidobject, long l, boolean flag) {
        return addObject(ISolidobject, l, null, flag);
    }

    public ActionList addObject(ISolidObject object, long p, AttributeSet2 attr, boolean applyEvent) {
        return addObject(object, p, attr, applyEvent, true);
    }

    /**
     * Stores the object at a fresh column, inserts its anchor character at p, gives it a position
     * id, an object id and application type 1, and adds the column to the manager's order. With
     * paintEvent it then runs applyStateChange, with applyEvent as store. Returns null without a
     * TextEditor; returns null or the closed edit when not recording.
     */
    public ActionList addObject(ISolidObject object, long p, AttributeSet2 attr, boolean applyEvent, boolean paintEvent) {
        TextEditor target = this.getWordDocument();
        if (target == null)
            return null;
        // Without an UndoManager no group is opened, cd stays null and null is returned.
        UndoManager cs = target.getUndoManager();
        if (cs != null)
            cs.beginEdit(2);
        ShapeEditor obj = this.getObjectManager();
        // The column is taken and filled before the character is inserted, so the anchor's
        // attributes can name it.
        int n = this.getNextColumn();
        this.setObjectAt(n, object);
        CellFormat fmt = this.document.getEditor();
        // When no attributes are given they are built from the default attributes of the part at
        // p, with a fixed set of attribute keys removed.
        if (attr == null) {
            attr = new AttributeSet2();
            CellRef fr = target.getPartAt(p);
            if (fr != null) {
                SdtController sdt = ContentControls.getFormStore(target.getDocument());
                ShapeElement tsb = null;
                if (sdt != null) {
                    tsb = sdt.getControlAt(p, false);
                }
                // adjustShape only runs when no content control covers p.
                if (tsb == null) {
                    LineBreakLayout.getInstance().adjustShape(fr, document);
                }
                attr.setBase(fr.getDefaultAttrs(this.document));
                // Attribute -294 is dropped only for layout-type-5 objects in this branch.
                if (object != null && object.getLayoutType() == 5) {
                    attr.removeAttribute(-294);
                }
                attr.removeAttribute(16043);
                attr.removeAttribute(-141);
                attr.removeAttribute(32733);
                ShapeElement tsb2 = null;
                if (sdt != null) {
                    tsb2 = sdt.getControlAt(p, false);
                }
                // Attribute -287 is kept only when a content control of type 3 covers p.
                if (tsb2 == null || tsb2.getType() != 3) {
                    attr.removeAttribute(-287);
                }
                attr.removeAttribute(16042);
                attr.removeAttribute(-282);
                attr.removeAttribute(16040);
                attr.removeAttribute(-297);
                attr.removeAttribute(16659);
                attr.removeAttribute(-277);
                BorderState bs = fmt.getBorder(attr);
                long rs = RunBounds.findRunStart(target, p);
                long re = RunBounds.findRunEnd(target, p);
                // Attribute -307 is dropped when the format reports a border, the part has type
                // 85, and p does not lie strictly inside its run.
                if (bs != null && fmt != null && rs != -1 && re != -1 && fmt.getPartType(fr) == 85) {
                    if (rs >= p || re <= p) {
                        attr.removeAttribute(-307);
                    }
                }
                // For a run 10..20, p = 15 keeps attribute 32728 while p = 10 or p = 20 removes
                // it.
                if (rs != -1 && re != -1 && (rs >= p || re <= p)) {
                    attr.removeAttribute(32728);
                }
                attr.removeAttribute(16744);
                attr.removeAttribute(16528);
                attr.removeAttribute(16739);
                if (object.getObjectType() == 1 || object.getObjectType() == 7
                        || object.getObjectType() == 21 && !object.isOrganization() && !object.isJalsaLio()) {
                    attr.removeAttribute(62);
                }
            }
        }
        // Attribute 51 is removed for these object types even when attr was supplied by the
        // caller.
        if (object.getObjectType() == 1 || object.getObjectType() == 7 || (object.getObjectType() == 21
                && !object.isOrganization() && !object.isJalsaLio())) {
            attr.removeAttribute(51);
        }
        fmt.setObjectColumn(attr, n);
        TextSpacingAdjuster orig = (TextSpacingAdjuster) this.document.getHandler(21);
        // The spacing handler inserts a backspace character at the original p, before p may be
        // moved below.
        orig.insertSpacing(target, p, String.valueOf('\b'), attr);
        // When the named action exists and p has style index 1 or 2, p moves to the position
        // findNearestPosition derives from the start of the table that holds p.
        if (target.getMainControl().getAction("Insert AutoShape By Mouse") != null
                && (EditorHelper.getStyleIndex(p) == 1 || EditorHelper.getStyleIndex(p) == 2)) {
            ShapeNode ri = TableHelper.findTableContaining(this.document, p);
            if (ri != null) {
                p = ShapeLayoutUtil.findNearestPosition(document, ri.getStart());
            }
        }
        ((WpDocument) this.document).insertChar(p, attr);
        // The position id tracks the new anchor's offset as text changes, so later code reads the
        // offset through getPosition(oid).
        int oid = this.document.createPosition(p, true);
        // Content control ranges are widened by one character for every object type except 15.
        if (object.getObjectType() != 15) {
            ContentControls.updateControlRange(this.document, p, 1L, 128);
        }
        this.document.getPosition(oid);
        object.setPositionID(oid);
        ShapeLayoutUtil.snapObjectToPage(object, obj, null);
        object.setColumnNumber(n);
        object.setObjectID(this.nextObjectId());
        object.setApplicationType(1);
        this.getObjectManager().addObjectId(n);
        if (paintEvent)
            this.applyStateChange(SelectionEvent.obtainSingleFlaggedAtLevel(obj.getView(), object, true, 1), applyEvent);
        CompoundEdit cd = null;
        if (cs != null) {
            cd = cs.endEdit(2);
        }
        // When recording, a DialogConfig with mode 0 and the final offset and attributes is
        // appended to the closed group.
        if (this.document.isRecording()) {
            if (cd != null) {
                cd.begin();
                cd.addEdit(new DialogConfig(object, n, obj.indexOfObjectId(n), obj, 0, this.document.getPosition(oid), attr));
                cd.end();
                return cd;
            } else {
                return cd;
            }
        } else {
            return cd;
        }
    }

    /**
     * The object is already stored at column n; its anchor goes where the manager places it, with
     * snapping and no state change event.
     */
    public ActionList addObjectToColumn(int n) {
        long p = this.getObjectManager().findCharPosition(this.getObjectAt(n));
        return this.createObjectAt(n, p, false, false);
    }

    /**
     * A true flag skips snapping to the page and marks the undo record as no-snap.
     */
    public ActionList addObjectToColumnFlagged(int n, boolean methodName) {
        long p = this.getObjectManager().findCharPosition(this.getObjectAt(n));
        return this.createObjectAt(n, p, false, methodName);
    }

    /**
     * Places the object at p and fires a state change for it.
     */
    public ActionList addObjectAtPosition(int n, long p) {
        return this.createObjectAt(n, p, true, false);
    }

    /**
     * Re-anchors the object already at column n: inserts the anchor character at p, sets position
     * id, object id and application type 1, and adds n to the manager. Flag b fires a selection
     * event; flag c skips snapping and is copied into the DialogConfig.
     */
    private ActionList createObjectAt(int n, long p, boolean b, boolean c) {
        TextEditor word = this.getWordDocument();
        if (word == null)
            return null;
        UndoManager fs = word.getUndoManager();
        fs.beginEdit(2);
        ShapeEditor objectManager = this.getObjectManager();
        ISolidObject object = this.getObjectAt(n);
        AttributeSet2 attr = new AttributeSet2();

        // Default attributes of the part containing p form the anchor's base, with attribute -294
        // removed.
        CellRef fr = word.getPartTable().find(p);
        if (fr != null) {
            attr.setBase(fr.getDefaultAttrs(this.document));
            attr.removeAttribute(-294);
        }
        CellFormat fmt = this.document.getEditor();
        fmt.setObjectColumn(attr, n);

        ((WpDocument) this.document).insertChar(p, attr);
        int oid = this.document.createPosition(p, true);
        object.setPositionID(oid);

        if (!c)
            ShapeLayoutUtil.snapObjectToPage(object, objectManager, null);

        object.setColumnNumber(n);
        object.setObjectID(this.nextObjectId());
        object.setApplicationType(1);
        this.getObjectManager().addObjectId(n);
        if (b)
            this.fireStateChangeEvent(SelectionEvent.obtainSingleFlaggedAtLevel(objectManager.getView(), object, true, 1));
        CompoundEdit cd = fs.endEdit(2);
        // Only when recording does the group get a mode-1 DialogConfig and do fields of type 8,
        // including those among a composite's children, get registered. When not recording the
        // group is closed and null is returned.
        if (this.document.isRecording()) {
            cd.begin();
            DialogConfig dg = new DialogConfig(object, n, objectManager.indexOfObjectId(n), objectManager, 1, p, attr);
            if (c)
                dg.setNoSnap(true);
            cd.addEdit(dg);
            cd.end();
            if (object.getObjectType() == 8) {
                AppContext2.registerField(this.document, object);
            }
            if (object.isComposite()) {
                ISolidObject[] children = object.getObjects();
                int size = children.length;
                for (int i = 0; i < size; i++) {
                    if (children[i].getObjectType() == 8)
                        AppContext2.registerField(this.document, children[i]);
                }
            }
        } else {
            cd = null;
        }
        return cd;
    }

    /**
     * Uses the manager's character position for the object.
     */
    @Override
    public ActionList insertObject(int n, ISolidObject object, int methodName) {
        long p = this.getObjectManager().findCharPosition(object);
        return this.insertObjectAt(n, object, methodName, p);
    }

    /**
     * Inserts the anchor for object at p and puts its column at index n of the manager's order.
     * Outside a batch it opens and closes its own undo group and returns it; inside a batch it
     * returns the DialogConfig alone and does not fire events or set the application type.
     */
    public ActionList insertObjectAt(int n, ISolidObject object, int methodName, long p) {
        TextEditor word = this.getWordDocument();

        UndoManager fs = null;
        if (!inBatch) {
            fs = word.getUndoManager();
            fs.beginEdit(2);
        }

        ShapeEditor objectManager = this.getObjectManager();
        int newColumn = this.getNextColumn();
        int oldColumn = object.getColumnNumber();
        boolean butt = false;
        // The object keeps its column only if the table holds this same instance there; e.g. if it
        // claims column 4 but column 4 holds another object, it gets a new column and a new id.
        if (object != this.getObjectAt(oldColumn)) {
            object.setColumnNumber(newColumn);
            object.setObjectID(this.nextObjectId());
            this.setObjectAt(newColumn, object);
            this.getObjectManager().insertObjectId(n, newColumn);
        } else {
            newColumn = oldColumn;
            this.getObjectManager().insertObjectId(n, oldColumn);
            butt = true;
        }
        AttributeSet2 attr = new AttributeSet2();
        CellFormat fmt = this.document.getEditor();

        fmt.setObjectColumn(attr, newColumn);
        ((WpDocument) this.document).insertChar(p, attr);
        int oid = this.document.createPosition(p, true);
        object.setPositionID(oid);
        ShapeLayoutUtil.snapObjectToPage(object, objectManager, null);
        // Mode 1 records a reused column, mode 0 a newly allocated one.
        DialogConfig dg = new DialogConfig(object, newColumn, objectManager.indexOfObjectId(newColumn), objectManager, butt ? 1 : 0, this.document.getPosition(oid), attr);
        if (!inBatch) {
            CompoundEdit cd = fs.endEdit(2);
            cd.begin();
            cd.addEdit(dg);
            cd.end();
            return cd;
        } else {
            return dg;
        }
    }

    /**
     * Deletes the anchor character and, by mode n, drops the object from the manager and table. n
     * 0 is a normal delete with an object undo edit, n 1 records mode 6 and also clears the table
     * entry, n 2 records mode 3 and leaves the table entry in place. Returns null without an
     * editor or a live offset.
     */
    @Override
    public ActionList removeObject(ISolidObject ISolidobject, int n) {
        TextEditor word = this.getWordDocument();
        if (word == null)
            return null;
        // Anchors are re-synced first so the offset read next matches the anchor character.
        removeObjectFromDocument(document, ISolidobject);
        long p = this.document.getPosition(ISolidobject.getPositionID());
        if (p == -1)
            return null;
        UndoManager fs = word.getUndoManager();
        fs.beginEdit(2);
        int oldColumn = ISolidobject.getColumnNumber();
        ShapeEditor objectManager = this.getObjectManager();
        ((MarkManager) this.document.getHandler(0)).removeMarkAtPos(this.document, this.document.getPosition(ISolidobject.getPositionID()));
        // Both the line-end test and the character's attributes are read before deleteChar,
        // because afterwards p points at different text.
        boolean isLastInLine = EditorHelper.isLastInLineAt(word, p);
        AttributeSet2 ahChar = new AttributeSet2(this.document.getLeafElement(p).getCellRef(), this.document);
        document.deleteChar(p);

        CompoundEdit cd = null;
        ActionList undo = null;
        ActionList dia = null;
        DoorData data = this.document.getDocument();
        int table = 49;

        // In a restricted document, a layout-type-6 object at a non-editable position that is not
        // last in its line only loses its selection (unless the style index is 5), and the group
        // closed so far is returned.
        if (n == 0) {
            if (this.document.isRestricted() && !isLastInLine && ISolidobject.getLayoutType() == 6
                    && !LockedTextHelper.isPositionEditable(this.document, p)) {
                int type1 = EditorHelper.getStyleIndex(p);
                if (type1 != 5)
                    ISolidobject.setSelected(this.getObjectManager().getView(), false);
                return fs.endEdit(2);
            } else {
                // For a group, index 0 of the arrays holds the group's own column and indexes 1..n
                // its children; e.g. two children give arrays of length 3, and all three columns
                // are removed from the manager and cleared in the table.
                if (ISolidobject.isGroup()) {
                    ISolidObject[] children = ((GroupShape2) ISolidobject).getObjects();
                    int[] column = new int[children.length + 1];
                    int[] index = new int[children.length + 1];
                    long[] dar = new long[children.length + 1];
                    for (int i = 1; i <= children.length; i++) {
                        column[i] = (children[i - 1]).getColumnNumber();
                        index[i] = objectManager.indexOfObjectId(column[i]);
                        dar[i] = p;
                    }
                    column[0] = oldColumn;
                    index[0] = objectManager.indexOfObjectId(oldColumn);
                    for (int i = 0; i < children.length; i++) {
                        SolidContentInterface sci = children[i].getDataByPointer();
                        if (sci instanceof TextContent)
                            ((TextContent) sci).releaseLayout();
                    }
                    if (this.document.isRecording()) {
                        dia = new DialogConfig(ISolidobject, oldColumn, objectManager.indexOfObjectId(oldColumn),
                                objectManager, 2, p, ahChar);
                    }
                    for (int i = 0; i < column.length; i++) {
                        objectManager.removeObjectId(column[i]);
                        CellLookup.setValue(this.document, data, table, column[i], null);
                    }
                    // The media dialog is closed once if any child is of type 5 or 6.
                    for (ISolidObject child : children) {
                        int childType = child.getObjectType();
                        if (childType == 5 || childType == 6) {
                            MediaOpener.closeDialog();
                            break;
                        }
                    }
                } else {
                    SolidContentInterface sci = ISolidobject.getDataByPointer();
                    if (sci instanceof TextContent) {
                        ((TextContent) sci).releaseLayout();
                    }
                    if (this.document.isRecording()) {
                        dia = new DialogConfig(ISolidobject, oldColumn, objectManager.indexOfObjectId(oldColumn),
                                objectManager, 2, p, ahChar);
                    }
                    objectManager.removeObjectId(oldColumn);
                    CellLookup.setValue(this.document, data, table, oldColumn, null);
                    int childType = ISolidobject.getObjectType();
                    if (childType == 5 || childType == 6) {
                        MediaOpener.closeDialog();
                    }
                }
                cd = fs.endEdit(2);
                // Only mode 0 adds an object undo edit next to the DialogConfig.
                undo = createUndoEdit(ISolidobject);
            }
        } else if (n == 1) {
            dia = new DialogConfig(ISolidobject, oldColumn, objectManager.indexOfObjectId(oldColumn), objectManager, 6,
                    p, ahChar);
            objectManager.removeObjectId(oldColumn);
            CellLookup.setValue(this.document, data, table, oldColumn, null);
            SolidContentInterface sci = ISolidobject.getDataByPointer();
            if (sci instanceof TextContent) {
                ((TextContent) sci).releaseLayout();
            }
            cd = fs.endEdit(2);
        } else if (n == 2) {
            dia = new DialogConfig(ISolidobject, oldColumn, objectManager.indexOfObjectId(oldColumn), objectManager, 3,
                    p, ahChar);
            objectManager.removeObjectId(ISolidobject.getColumnNumber());
            cd = fs.endEdit(2);
        }
        if (ISolidobject.getObjectType() == 8) {
            AppContext2.unregisterField(this.document, ISolidobject);
        }
        // When recording, the DialogConfig and object undo edit are appended to the closed group;
        // when not recording null is returned.
        if (this.document.isRecording()) {
            cd.begin();
            cd.addEdit(dia);
            cd.addEdit(undo);
            cd.end();
            return cd;
        } else {
            return null;
        }
    }

    /**
     * Deletes the object stored at column n: removes its id from the manager, deletes its anchor
     * character and returns the closed group with a mode-2 DialogConfig.
     */
    public ActionList deleteObjectAt(int n) {
        TextEditor word = this.getWordDocument();
        if (word == null)
            return null;
        UndoManager fs = word.getUndoManager();
        fs.beginEdit(2);

        ISolidObject object = this.getObjectAt(n);
        long p = this.document.getPosition(object.getPositionID());
        ShapeEditor objectManager = this.getObjectManager();
        ActionList undo = null;
        CompoundEdit cd = null;
        // The undo record, field unregistering and native shape release only happen while
        // recording.
        if (this.document.isRecording()) {
            AttributeSet2 ahChar = new AttributeSet2(this.document.getLeafElement(p).getCellRef(), this.document);
            undo = new DialogConfig(object, n, objectManager.indexOfObjectId(n), objectManager, 2, p, ahChar);
            if (object.getObjectType() == 8) {
                AppContext2.unregisterField(this.document, object);
            } else if (object.getObjectType() == 35 && UIConstants.OS == 0) {
                OleObject2 data = (OleObject2) object.getDataByPointer();
                BinderImpl binder = new BinderImpl(objectManager, object);
                EClient.setStatus(data.ensureShape(false), 0x40);
                data.setShapeHandle(0L);
                undo.addEdit(binder);
            }
            SolidContentInterface sci = object.getDataByPointer();
            if (sci instanceof TextContent)
                ((TextContent) sci).releaseLayout();
        }
        objectManager.removeObjectId(n);
        document.deleteChar(p);
        cd = fs.endEdit(2);
        cd.begin();
        cd.addEdit(undo);
        cd.end();
        return cd;
    }

    /**
     * Drops the object at column n from the table and the manager without touching the text. When
     * recording it first fires a mode-4 DialogConfig carrying methodName and unregisters fields
     * and media; the object's text layout is released before the column is cleared.
     */
    protected void applyObjectChange(int n, byte methodName) {
        ShapeEditor objectManager = this.getObjectManager();
        ISolidObject object = null;
        if (this.document.isRecording()) {
            object = this.getObjectAt(n);
            long p = objectManager.getDocument().getPosition(object.getPositionID());
            this.document.fireCommand(new DialogConfig(object, n, objectManager.indexOfObjectId(n), objectManager, 4, p, null, methodName));
            if (object.getObjectType() == 8) {
                AppContext2.unregisterField(this.document, object);
            }
            int objType = object.getObjectType();
            if (objType == 5 || objType == 6) {
                MediaOpener.closeDialog();
            }
        }
        if (object != null) {
            SolidContentInterface sci = object.getDataByPointer();
            if (sci instanceof TextContent)
                ((TextContent) sci).releaseLayout();
        }
        this.setObjectAt(n, null);
        // When not recording object stays null and createUndoEdit receives null.
        this.document.fireCommand(this.createUndoEdit(object));
        objectManager.removeObjectId(n);
    }

    /**
     * Replaces the objects in objects by object: inserts object's anchor, moves marks to it, and
     * deletes the replaced anchors through trackRange. Before/after snapshots of (77,1) and (78,1)
     * plus all offsets go into a CheckBoxUtility with mode 0.
     */
    protected ActionList replaceObjects(ShapeModel shapemodel, int n, ISolidObject object, ISolidObject[] objects) {
        removeObjectFromDocument(document, objects);
        // While inBatch is set, insertObject adds its changes to this group and its returned
        // DialogConfig is not used.
        inBatch = true;
        TextEditor word = this.getWordDocument();
        UndoManager fs = word.getUndoManager();
        fs.beginEdit(2);
        DoorData data = this.document.getDocument();
        // The order array is cloned so later changes to the stored array do not alter the
        // snapshot.
        Object data1 = ((int[]) CellLookup.getValueAt(data, 77, 1)).clone();
        Integer count = (Integer) CellLookup.getValueAt(data, 78, 1);
        ISolidObject[] objs = (ISolidObject[]) objects.clone();
        // Sorted by descending offset, so objs[0] is the last object in the text and the deletion
        // loop below receives offsets from high to low.
        sortByPosition(objs, this.document);
        long[] p2 = new long[objs.length];
        this.insertRangeAnchor(objs[0]);
        this.insertObject(n, object, 0);
        long[] p3 = new long[]{document.getPosition(object.getPositionID())};
        for (int i = 0; i < objs.length; i++) {
            p2[i] = document.getPosition(objs[i].getPositionID());
            // Type 28 becomes 7 in the replaced objects.
            if (objs[i].getObjectType() == 28) {
                objs[i].setObjectType(7);
            }
        }

        // The new object takes the layout type only when all replaced objects share it, e.g. 2, 2,
        // 2 gives 2 while 2, 3 leaves object unchanged.
        byte layoutType = objs[0].getLayoutType();
        for (int i = 1; i < objs.length; i++) {
            if (layoutType != objs[i].getLayoutType()) {
                layoutType = -1;
                break;
            }
        }
        if (layoutType >= 0) {
            object.setLayoutType(layoutType);
        }
        ((MarkManager) document.getHandler(0)).moveMarks(objs[0].getPositionID(), object.getPositionID());
        int size = objs.length;
        // Descending offsets let trackRange merge neighbouring anchors into one removeText; the
        // call for the last index flushes the final range and resets rangeStart/rangeEnd.
        for (int i = 0; i < size; i++) {
            this.getObjectManager().removeObjectId(objs[i].getColumnNumber());
            trackRange(i, size, p2[i], false);
            this.document.getLayoutCache().setOffset(objs[i].getPositionID(), -1);
        }
        Object data2 = ((int[]) CellLookup.getValueAt(data, 77, 1)).clone();
        Integer count2 = (Integer) CellLookup.getValueAt(data, 78, 1);
        CompoundEdit cd = fs.endEdit(2);
        cd.begin();
        cd.addEdit(new CheckBoxUtility(this.document, object, objs, p3, p2, 0, data1, count, data2, count2));
        cd.end();
        // The batch flag is cleared before relayout so later inserts open their own groups again.
        inBatch = false;
        if (p2.length > 0) {
            ((WpDocument) this.document).relayoutObjects(p2[0], p2[p2.length - 1], null, 2);
        }
        return cd;
    }

    /**
     * Moves objects out of the container ISolidobject: each becomes a top-level object at index n
     * + i with its alignment reset, then the container's marks, anchor character, id and table
     * entry are removed. A CheckBoxUtility with mode 1 records snapshots, the container's offset,
     * and the children's offsets and layers.
     */
    protected ActionList moveObjectsTo(ShapeModel shapemodel, ISolidObject ISolidobject, int n, ISolidObject[] objects) {
        removeObjectFromDocument(document, ISolidobject);
        inBatch = true;
        // A negative position id is replaced by a fresh position at the same offset, and the old
        // id's cached offset is cleared.
        if (ISolidobject != null && ISolidobject.getPositionID() < 0) {
            int pointer = ISolidobject.getPositionID();
            long p = this.document.getPosition(pointer);
            this.document.getLayoutCache().setOffset(pointer, -1);
            pointer = this.document.createPosition(p, true);
            ISolidobject.setPositionID(pointer);
        }
        TextEditor word = this.getWordDocument();
        UndoManager fs = word.getUndoManager();
        fs.beginEdit(2);
        DoorData data = this.document.getDocument();
        Object data1 = ((int[]) CellLookup.getValueAt(data, 77, 1)).clone();
        Integer count = (Integer) CellLookup.getValueAt(data, 78, 1);
        long[] dra = new long[objects.length];
        int[] layers = new int[objects.length];

        MarkManager marks = (MarkManager) document.getHandler(0);
        long off = document.getPosition(ISolidobject.getPositionID());
        // Marks on the container's single anchor character, off to off + 1, are removed before the
        // children are inserted.
        marks.removeRange(off, off + 1, document, true, true);
        insertRangeAnchor(ISolidobject);

        for (int i = 0; i < objects.length; i++) {
            insertObject(n + i, objects[i], 1);
            objects[i].setCoordinateState((byte) 0);
            // Any horizontal or vertical alignment is reset to none (-1, new type 0) so the
            // objects keep their own coordinates.
            if (objects[i].getHorAlignType() != -1 || objects[i].getVerAlignType() != -1
                    || objects[i].getHorAlignNewType() > 0 || objects[i].getVerAlignNewType() > 0) {
                objects[i].setHorAlignNewType((byte) 0);
                objects[i].setHorAlignType((byte) -1);
                objects[i].setVerAlignNewType((byte) 0);
                objects[i].setVerAlignType((byte) -1);
            }
        }
        // The container offset is read after the inserts, since they may shift it.
        long p1 = this.document.getPosition(ISolidobject.getPositionID());
        long[] p2 = new long[]{p1};
        ISolidObject[] objs = (ISolidObject[]) objects.clone();
        sortByPosition(objs, this.document);
        for (int i = 0; i < objs.length; i++) {
            dra[i] = this.document.getPosition(objs[i].getPositionID());
            layers[i] = this.getLayer(objs[i]);
        }
        this.getObjectManager().removeObjectId(ISolidobject.getColumnNumber());
        this.document.deleteChar(p1);
        CellLookup.setValue(this.document, data, 49, ISolidobject.getColumnNumber(), null);
        this.document.getLayoutCache().setOffset(ISolidobject.getPositionID(), -1);

        Object data2 = ((int[]) CellLookup.getValueAt(data, 77, 1)).clone();
        Integer count2 = (Integer) CellLookup.getValueAt(data, 78, 1);
        CompoundEdit cd = fs.endEdit(2);
        CheckBoxUtility mode = new CheckBoxUtility(this.document, ISolidobject, objs, p2, dra, 1, data1, count, data2, count2);
        cd.begin();
        cd.addEdit(mode);
        cd.end();
        inBatch = false;
        if (dra.length > 0) {
            ((WpDocument) this.document).relayoutObjects(dra[0], dra[dra.length - 1], null, 1);
        }
        return cd;
    }

    /**
     * Scrolls the object view to the zoomed bounds of the object's anchor offset; nothing is
     * inserted. A null object or missing bounds does nothing.
     */
    private void insertRangeAnchor(ISolidObject ISolidobject) {
        if (ISolidobject != null) {
            TextEditor word = this.getWordDocument();
            long p = word.getDocument().getPosition(ISolidobject.getPositionID());
            Rectangle r = new Rectangle();
            r = LayoutUtils.getBounds(p, false, r, word);
            if (r != null) {
                float scale = word.getZoom();
                r.setBounds((int) (r.x * scale), (int) (r.y * scale), (int) (r.width * scale), (int) (r.height * scale));
                this.getObjectManager().getView(word).scrollToPoint(new Point2D.Float(r.x, r.y));
            }
        }
    }

    /**
     * The ShapeEditor is handler 2 of the document; most methods reach the editor and view through
     * it.
     */
    public ShapeEditor getObjectManager() {
        return (ShapeEditor) this.document.getHandler(2);
    }

    /**
     * The flag is not used; every stored object is returned.
     */
    @Override
    public ISolidObject[] getAllObjects(boolean allLayer) {
        return collectObjects(0);
    }

    /**
     * The main story takes mode 3, a sub-story mode 4.
     */
    @Override
    public synchronized ISolidObject[] getAllObjectsForTabAction() {
        TextEditor textEditor = this.getWordDocument();
        if (textEditor == null) {
            return null;
        }
        if (!textEditor.isInSubStory()) {
            return collectObjects(3);
        } else {
            return collectObjects(4);
        }
    }

    public ISolidObject[] getNonSpecialObjects() {
        return collectObjects(2);
    }

    public synchronized ISolidObject[] getSpecialObjects(boolean allLayer) {

        return collectObjects(1);
    }

    /**
     * Walks the order array at (77,1) up to the count at (78,1), resolves each column in table 49
     * and keeps objects that pass the filter for mode. Returns null if the document, the array or
     * the count is missing, or if nothing passed; never an empty array.
     */
    private synchronized ISolidObject[] collectObjects(int mode) {
        if (this.document == null || this.document.getDocument() == null)
            return null;
        DoorData doorData = this.document.getDocument();
        int[] columns = (int[]) CellLookup.getValueAt(doorData, 77, 1);
        if (columns == null)
            return null;
        Object cntObj = CellLookup.getValueAt(doorData, 78, 1);
        if (cntObj == null)
            return null;
        int count = ((Integer) cntObj).intValue();
        if (collectedObjects == null) {
            collectedObjects = new ArrayList(count);
        }
        for (int i = 0; i < count; i++) {
            ISolidObject object = this.getObjectAt(columns[i]);
            if (object == null) {
                continue;
            } else if (mode == 0) { // getAllObjects
                collectedObjects.add(object);
            } else if (mode == 1) { // getSpecialObjects
                // Mode 1 keeps layout-type-6 objects whose offset does not carry the given type
                // bits; mode 2 keeps everything not of layout type 6.
                if (object.getLayoutType() == 6
                        && TextEditUtil.getTypeBits(document.getPosition(object.getPositionID())) != 5764607523034234880L) {
                    collectedObjects.add(object);
                }
            } else if (mode == 2) { // getNonSpecialObjects
                if (object.getLayoutType() != 6)
                    collectedObjects.add(object);
            } else if (mode == 3) { // getAllObjectsForTabAction
                // Mode 3 keeps objects whose offset has type bits 0 and skips hidden layout-6
                // objects; layout mode 6 further requires the position area, layout mode 7
                // excludes the board area.
                long pos = document.getPosition(object.getPositionID());
                long pos2 = TextEditUtil.getTypeBits(pos);
                if (pos2 != 0)
                    continue;
                if (object.getLayoutType() == 6
                        && ShapeLayoutUtil.isHidden(object))
                    continue;
                if (EditorHelper.getLayoutMode(document) == 6) {
                    if (SelectionUtil.isInPositionArea(this.getWordDocument(), pos, true))
                        collectedObjects.add(object);
                    continue;
                } else if (EditorHelper.getLayoutMode(document) == 7) {
                    if (!SelectionUtil.isInBoardArea(this.getWordDocument(), pos))
                        collectedObjects.add(object);
                    continue;
                }
                collectedObjects.add(object);
            } else if (mode == 4) { // getAllObjectsForTabAction
                long pos = document.getPosition(object.getPositionID());
                long pos2 = TextEditUtil.getTypeBits(pos);
                if (pos2 == 0)
                    continue;
                if (object.getLayoutType() == 6
                        && ShapeLayoutUtil.isHidden(object))
                    continue;
                collectedObjects.add(object);
            }
        }
        if (collectedObjects.size() == 0) {
            return null;
        }
        ISolidObject[] toReturn = new ISolidObject[0];
        toReturn = (ISolidObject[]) collectedObjects.toArray(toReturn);
        collectedObjects.clear();
        return toReturn;
    }

    /**
     * Finds the objects the user is working with. At style index 5 it collects objects in the
     * content holder's or area's range; in page view with nothing found and the mouse outside the
     * editor it uses the view selection or a list layout; with the mouse in an editable editor it
     * drops objects on hidden text.
     */
    @Override
    public ISolidObject[] getCurrentObjects() {
        TextEditor textEditor = this.getWordDocument();
        if (textEditor == null)
            return null;
        long pos = textEditor.getCaretPosition();

        ISolidObject[] flt = null;

        if (EditorHelper.getStyleIndex(pos) == 5
                && (getObjectManager().isMouseInEditor() || !EditorHelper.isPageView(textEditor.getViewMode()))) {
            long position;
            long pos2;
            JalsaLioData sa = textEditor.getContentHolder();
            if (sa != null) {
                position = sa.getStartOffset();
                pos2 = sa.getEndOffset();
            } else {
                position = document.getAreaStart(pos);
                pos2 = document.getAreaEnd(pos);
            }
            flt = ShapeLayoutUtil.getObjectsInRange(document, position, pos2);
        }
        // Editor types 1 and 2 read columns from a list layout in the registry, under key 14 or
        // 16; other types combine the view's selected objects with its selected columns.
        if (EditorHelper.isPageView(textEditor.getViewMode()) && flt == null && !this.getObjectManager().isMouseInEditor()) {
            int nType = textEditor.getEditorType();
            if (nType != 2 && nType != 1) {
                Vector vct = new Vector();
                OleObjectEditor editor = (OleObjectEditor) this.getObjectManager().getView();
                List columns1 = editor.getSelectedObjects();
                if (columns1 != null && columns1.size() > 0) {
                    for (int i = 0; i < columns1.size(); i++) {
                        vct.add((ISolidObject) columns1.get(i));
                    }
                }

                List columns2 = editor.getSelectedColumns();
                if (columns2 != null && columns2.size() >= 1) {
                    int ss = columns2.size();

                    for (int i = 0; i < ss; i++) {
                        int column = ((Integer) columns2.get(i)).intValue();
                        // A selected column counts only if the manager still lists it and the
                        // table holds an object there.
                        if (this.getObjectManager().indexOfObjectId(column) >= 0) {
                            ISolidObject obj = this.getObjectAt(column);
                            if (obj != null) {
                                vct.add(obj);
                            }
                        }
                    }

                    if (vct.size() < 1) {
                        return null;
                    }
                    return (ISolidObject[]) vct.toArray(new ISolidObject[1]);
                } else if (vct.size() < 1) {
                    return null;
                } else {
                    return (ISolidObject[]) vct.toArray(new ISolidObject[1]);
                }
            } else {
                ListLayout me = (ListLayout) EditorHelper.getRegistry().lookup(textEditor.getDocument(),
                        nType == 1 ? 14 : 16);
                if (me != null) {
                    this.cachedColumns = me.collectColumns(this.cachedColumns);
                    if (this.cachedColumns == null) {
                        return null;
                    }
                    int ss = this.cachedColumns.size();
                    if (ss < 1) {
                        return null;
                    } else {
                        Vector vct = new Vector();
                        for (int i = 0; i < ss; i++) {
                            int column = ((Integer) this.cachedColumns.get(i)).intValue();
                            if (this.getObjectManager().indexOfObjectId(column) >= 0) {
                                ISolidObject obj = this.getObjectAt(column);
                                if (obj != null) {
                                    vct.add(obj);
                                }
                            }
                        }
                        if (vct.size() < 1) {
                            return null;
                        }
                        return (ISolidObject[]) vct.toArray(new ISolidObject[1]);
                    }
                }
            }
        } else if (flt != null && getObjectManager().isMouseInEditor() && !textEditor.isReadOnly()) {
            ArrayList list = new ArrayList();
            CellFormat fmt = this.document.getEditor();
            CharStyle cs = new CharStyle();
            fmt.getDefaults((CellRef) this.document, cs);
            for (int i = 0; i < flt.length; i++) {
                long objPosition = document.getPosition(flt[i].getPositionID());
                TextRun run = document.getLeafElement(objPosition);
                if (!fmt.isHidden(run, document.getParagraphElement(objPosition), cs, true))
                    list.add(flt[i]);
            }
            if (list.size() == 0)
                return null;
            return (ISolidObject[]) list.toArray(new ISolidObject[0]);
        }
        return flt;
    }

    /**
     * The layer is the object's index in the manager's order, or whatever indexOfObjectId returns
     * for an unlisted column.
     */
    @Override
    public int getLayer(ISolidObject ISolidobject) {
        ShapeEditor editor = getObjectManager();
        return editor.indexOfObjectId(ISolidobject.getColumnNumber());
    }

    /**
     * Returns the stored last id plus one, e.g. 7 stored gives 8. Without a stored value it scans
     * table 49 for the highest id plus one (ids 3 and 5 give 6), or 1 when the table row is empty;
     * the result is written back to (78,2).
     */
    public int nextObjectId() {
        DoorData odData = this.document.getDocument();
        Object obj = odData.getValue(78, 2);
        if (obj != null) {
            lastObjectId = ((Integer) obj).intValue();
            lastObjectId++;
        } else {
            int count = odData.getRowLength(49);
            if (count > 0) {
                ISolidObject object;
                count = CellLookup.getValueCount(odData, 49);
                lastObjectId = 0;
                for (int i = 0; i < count; i++) {
                    object = (ISolidObject) CellLookup.getValueAt(odData, 49, i);
                    if (object == null) {
                        continue;
                    }
                    lastObjectId = object.getObjectID() > lastObjectId ? object.getObjectID() : lastObjectId;
                }
                lastObjectId++;
            } else {
                lastObjectId = 1;
            }
        }
        odData.setValue(78, 2, lastObjectId);
        return lastObjectId;
    }

    /**
     * Linear scan of table 49; negative ids and misses give null.
     */
    public ISolidObject findObjectById(int n) {
        if (n < 0) {
            return null;
        }
        DoorData doorData = this.document.getDocument();
        int count = CellLookup.getValueCount(doorData, 49);
        for (int i = 0; i < count; i++) {
            ISolidObject object = (ISolidObject) CellLookup.getValueAt(doorData, 49, i);
            if (object != null && object.getObjectID() == n) {
                return object;
            }
        }
        return null;
    }

    /**
     * Columns are allocated by CellLookup as the next free index in table 49.
     */
    protected int getNextColumn() {
        return CellLookup.getFreeIndex(this.document.getDocument(), 49);
    }

    protected ISolidObject getObjectAt(int column) {
        return (ISolidObject) CellLookup.getValueAt(this.document.getDocument(), 49, column);
    }

    /**
     * Writes the table entry with document notifications off, restoring the previous notify flag
     * afterwards. During a paste-link operation the object also gets a hyperlink pointer to the
     * current link's target.
     */
    private void setObjectAt(int column, ISolidObject object) {

        DoorData doorData = this.document.getDocument();

        boolean notify = doorData.isNotifying();
        doorData.setNotifying(false);
        if (object != null && PasteLinkUtil.getSource() != null && PasteLinkUtil.getCurrent() != null) {
            object.setHyperLinkPointer(this.document.getEditor().addAttribute(PasteLinkUtil.getCurrent().getTarget(), 32728));
        }
        CellLookup.setValue(this.document, doorData, 49, column, object);
        doorData.setNotifying(notify);
    }

    public DocumentModel getDocumentModel() {
        return this.document;
    }

    /**
     * Returns null, as does invoke; getObjectByPoint always answers -1.
     */
    @Override
    public Object call(int type, Object value) {
        return null;
    }

    public Object invoke(int type, Object... args) {
        return null;
    }

    @Override
    public int getObjectByPoint(int x, int y) {
        return -1;
    }

    /**
     * The editor comes from the manager, not from the document.
     */
    private TextEditor getWordDocument() {
        return this.getObjectManager().getWord();
    }

    @Override
    public int[] getLayers() {
        return ShapeLayoutUtil.getLayers(document);
    }

    /**
     * The stored origin is converted with MathUtil.convertPoint before being returned.
     */
    @Override
    public Point2D getOrigin() {
        float x = this.document.getEditor().getOriginX((CellRef) this.document);
        float y = this.document.getEditor().getOriginY((CellRef) this.document);
        Point2D.Float origin = new Point2D.Float(x, y);
        MathUtil.convertPoint(origin);
        return origin;
    }

    /**
     * Grid width depends on the section at the caret, so moving the caret into another section can
     * change it.
     */
    @Override
    public double getGridWidth() {
        return MathUtil.convertLength(this.document.getEditor().getGridWidth((CellRef) this.document,
                this.document.getSection(this.getWordDocument().getCaretPosition()).getAttrId()));
    }

    @Override
    public double getGridHeight() {
        return MathUtil.convertLength(this.document.getEditor().getGridHeight((CellRef) this.document));
    }

    /**
     * Grid constraint is on only for snap mode 1; object constraint is always off.
     */
    @Override
    public boolean isConstrainGrid() {
        if (this.document.getEditor().getSnapMode((CellRef) this.document) == 1) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isConstrainObject() {
        return false;
    }

    /**
     * Resolves each object-anchor run in start..end to the object in its column; runs without a
     * column (negative) are skipped and no runs at all give null.
     */
    public ISolidObject[] getObjectsInRange(long start, long end) {
        TextRun[] runs = Searcher.findObjectRuns(this.document, start, end);
        Vector<Object> anchorList = null;
        for (int i = 0; runs != null && i < runs.length; ++i) {
            int style = this.document.getEditor().getObjectColumn(runs[i].getCachedAttr());
            if (style >= 0) {
                if (anchorList == null) {
                    anchorList = new Vector<Object>();
                }
                anchorList.add(this.getObjectAt(style));
            }
        }
        return anchorList == null ? null : (ISolidObject[]) anchorList.toArray(new ISolidObject[0]);
    }

    public long getObjectPosition(ISolidObject object) {
        return this.document.getPosition(object.getPositionID());
    }

    /**
     * Empty hook for subclasses.
     */
    protected void onObjectRemoved(ISolidObject object) {
    }

    /**
     * The undo edit comes from the binder's undo factory for the given object.
     */
    private ActionList createUndoEdit(ISolidObject ISolidobject) {
        DoorData data = this.document.getDocument();
        return data.getBinder().getUndoFactory().createObjectEdit(data, ISolidobject);
    }

    @Override
    public void setObjectID(ISolidObject object) {
        object.setObjectID(this.nextObjectId());
    }

    /**
     * Drops the document and cached list; collectObjects returns null afterwards, while methods
     * that reach the manager through the document cannot be used.
     */
    public void dispose() {
        this.document = null;
        this.cachedColumns = null;
    }

    /**
     * Orders by descending anchor offset: offsets 10 and 30 give 30 - 10 = 20 > 0, so the object
     * at 10 sorts after the one at 30. The sign is returned instead of the long difference, which
     * could overflow an int.
     */
    @Override
    public int compare(Object o1, Object o2) {
        long p1 = document.getPosition(((ISolidObject) o1).getPositionID());
        long p2 = document.getPosition(((ISolidObject) o2).getPositionID());

        long l = p2 - p1;
        if (l > 0) {
            return 1;
        } else if (l < 0) {
            return -1;
        } else
            return 0;
    }

    /**
     * Inserts an anchor for every object where the manager places it and adds the columns to the
     * manager's order; i -1 appends, otherwise columns go to consecutive indexes from i. One
     * selection event covers all objects. Only with flag is an undo group opened and returned,
     * with a FrameEdit when recording.
     */
    @Override
    public ActionList insertObjects(ISolidObject[] imagelistdata, int i, int j, boolean flag) {
        TextEditor word = this.getWordDocument();

        UndoManager fs = null;
        if (flag) {
            fs = word.getUndoManager();
            fs.beginEdit(2);
        }
        DoorData data = this.document.getDocument();
        Object data1 = ((int[]) CellLookup.getValueAt(data, 77, 1)).clone();
        Integer count = (Integer) CellLookup.getValueAt(data, 78, 1);

        int size = imagelistdata.length;
        AttributeSet2[] attr = new AttributeSet2[size];
        long[] ds = new long[size];
        ShapeEditor manager = this.getObjectManager();
        data = this.document.getDocument();
        int k = 0;
        for (int i2 = 0, len = imagelistdata.length; i2 < len; i2++) {
            // A column of -1, or one held by another object, gets a new column; otherwise the
            // object's own column is used as is.
            int column = imagelistdata[i2].getColumnNumber();
            if (column == -1) {
                column = this.getNextColumn();
                this.setObjectAt(column, imagelistdata[i2]);
            } else {
                Object obj = CellLookup.getValueAt(data, 49, column);
                if (obj != null && obj != imagelistdata[i2]) {
                    column = this.getNextColumn();
                    this.setObjectAt(column, imagelistdata[i2]);
                }
            }

            long f = manager.findCharPosition(imagelistdata[i2]);
            AttributeSet2 ahchar = new AttributeSet2();
            // The anchor's base attributes come from the editor's current input attributes, when
            // present.
            if (word != null && word.getInputAttributes() != null) {
                ahchar.setBase(word.getInputAttributes().getDefaultAttrs(this.document));
            }
            CellFormat fmt = this.document.getEditor();
            fmt.setObjectColumn(ahchar, column);
            attr[i2] = ahchar;

            ((WpDocument) this.document).insertChar(f, ahchar);
            k = this.document.createPosition(f, true);
            imagelistdata[i2].setPositionID(k);
            // j equal to 2 skips snapping to the page.
            if (j != 2) {
                ShapeLayoutUtil.snapObjectToPage(imagelistdata[i2], manager, null);
            }
            imagelistdata[i2].setColumnNumber(column);

            // Objects whose id is -1 keep it; every other object gets a new id.
            if (imagelistdata[i2].getObjectID() != -1) {
                imagelistdata[i2].setObjectID(this.nextObjectId());
            }
            imagelistdata[i2].setApplicationType(1);
            if (i == -1) {
                manager.addObjectId(column);
            } else {
                // Post-increment places the columns consecutively, e.g. i 3 with two objects uses
                // indexes 3 and 4.
                manager.insertObjectId(i++, column);
            }
            ds[i2] = this.document.getPosition(k);
        }
        this.fireStateChangeEvent(SelectionEvent.createForAll(manager.getView(), imagelistdata, true));

        if (flag) {
            Object data2 = ((int[]) CellLookup.getValueAt(data, 77, 1)).clone();
            Integer count2 = (Integer) CellLookup.getValueAt(data, 78, 1);
            CompoundEdit cd = fs.endEdit(2);
            if (this.document.isRecording()) {
                cd.begin();
                ISolidObject[] objs = (ISolidObject[]) imagelistdata.clone();
                sortByPosition(objs, this.document);
                // The offsets are sorted ascending by Arrays.sort, while objs is sorted by
                // descending offset through compare.
                Arrays.sort(ds);
                cd.addEdit(new FrameEdit(objs, manager, j, data1, count, data2, count2, attr, ds));
                cd.end();
                return cd;
            } else {
                return cd;
            }
        }
        return null;
    }

    @Override
    public ActionList removeObjects(ISolidObject[] imagelistdata, int type) {
        return removeObjectsInternal(imagelistdata, type, true);
    }

    /**
     * Removes objects by type: 0 deletes anchors through trackRange (only when flag is true),
     * releases content and records an undo edit per object; 1 and 2 delete each anchor directly
     * and remove its marks. A BatchShapeCommand fired first is set up with snapshots at the end.
     */
    public ActionList removeObjectsInternal(ISolidObject[] imageli1stdata, int type, boolean flag) {
        DocumentModel doc = this.getDocumentModel();
        removeObjectFromDocument(doc, imageli1stdata);
        ShapeEditor manager = this.getObjectManager();

        TextEditor word = manager.getWord();
        UndoManager fs = (UndoManager) doc.getUndoManager();
        if (fs != null) {
            fs.beginEdit(2);
        }
        BatchShapeCommand cd1 = null;
        if (doc.isRecording()) {
            cd1 = new BatchShapeCommand();
            doc.fireCommand(cd1);
        }
        // Later duplicates are nulled and the array compacted, e.g. [A, B, A] becomes [A, B] with
        // count 2.
        ISolidObject[] EditorList = (ISolidObject[]) imageli1stdata.clone();
        int count = EditorList.length;
        int size = EditorList.length;
        for (int i1 = 0; i1 < size; i1++) {
            ISolidObject ISolidobject = EditorList[i1];
            if (ISolidobject == null) {
                continue;
            }
            for (int i2 = i1 + 1; i2 < size; i2++) {
                if (ISolidobject == EditorList[i2]) {
                    EditorList[i2] = null;
                    count--;
                }
            }
        }
        if (count != EditorList.length) {
            ISolidObject[] objArr = new ISolidObject[count];
            int off = 0;
            for (int len = EditorList.length, i3 = 0; i3 < len; i3++) {
                ISolidObject ISolidobject = EditorList[i3];
                if (ISolidobject != null) {
                    objArr[off++] = ISolidobject;
                }
            }
            EditorList = objArr;
        }

        // Descending order keeps the offsets of objects not yet handled valid while anchors are
        // deleted.
        sortByPosition(EditorList, doc);

        Object data = ((int[]) CellLookup.getValueAt(doc.getDocument(), 77, 1)).clone();
        Integer count1 = (Integer) CellLookup.getValueAt(doc.getDocument(), 78, 1);

        int size1 = EditorList.length;
        AttributeSet2[] styles = new AttributeSet2[size1];
        long[] p = new long[size1];
        if (type == 0) {
            for (int i = 0; i < size1; i++) {
                long l = doc.getPosition(EditorList[i].getPositionID());
                // The current offset is stored as the old offset, which applyStateChange reads
                // later.
                EditorList[i].setOldOffset(l);
                p[i] = l;
                int col = EditorList[i].getColumnNumber();
                ActionList undo = null;
                boolean notification = EditorHelper.isInSpecialStory(doc, l);
                styles[i] = new AttributeSet2(doc.getLeafElement(l).getCellRef(), doc);

                if (flag) {
                    if (l >= 0) {
                        trackRange(i, size1, l, true);
                        // A temporary layout-cache mark at l follows the offset through
                        // refreshControl, and is removed right after l is read back.
                        int anchor = doc.getLayoutCache().insert(l, false);
                        ContentControls.refreshControl(doc, l);
                        l = doc.getLayoutCache().getPosition(anchor);
                        doc.getLayoutCache().removeMark(anchor);
                    }
                }
                // tag marks offsets with these type bits whose root object is an organization
                // chart or JalsaLio; they are exempt from the restricted check.
                boolean tag = false;
                if (TextEditUtil.getTypeBits(l) == 5764607523034234880L) {
                    ISolidObject obj = BorderUtil.getObjectAt(doc, l);
                    if (obj != null) {
                        obj = ShapeObjectUtils.getRootParent(obj);
                        if (obj != null) {
                            if (obj.isOrganization() || obj.isJalsaLio()) {
                                tag = true;
                            }
                        }
                    }
                }
                // In a restricted document outside special stories, a layout-6 object at a
                // non-editable offset stops the whole call: media and object editors close, the
                // object is deselected, the batch ends, an undo edit is fired for types other than
                // 3, 14 and 9, and the group closed so far is returned.
                if (doc.isRestricted() && !notification && flag) {
                    if (EditorList[i].getLayoutType() == 6 && !LockedTextHelper.isPositionEditable(doc, l) && !tag) {
                        if ((EditorList[i].getObjectType() == 6
                                || EditorList[i].getObjectType() == 5)
                                && MediaOpener.isPlaying(EditorList[i])) {
                            MediaOpener.closeDialog();
                        }
                        if (EditorList[i].getObjectType() == 3) {
                            ObjectEditUtil.closeObjectEditor(manager, word.getMainControl());
                        }
                        EditorList[i].setSelected(this.getObjectManager().getView(), false);
                        if (fs == null)
                            return null;
                        if (cd1 != null) {
                            cd1.end();
                        }
                        undo = null;
                        if (EditorList[i].getObjectType() != 3
                                && EditorList[i].getObjectType() != 14
                                && EditorList[i].getObjectType() != 9) {
                            undo = this.createUndoEdit(EditorList[i]);
                        }
                        if (doc.isRecording())
                            doc.fireCommand(undo);
                        return fs.endEdit(2);
                    }
                }

                // Text content has its layout released; charts hide side panel 3 and are closed
                // later on the Swing event thread; OLE objects are stopped, inside the batch when
                // one is recording.
                Object object = null;
                if (EditorList[i].isComposite()) {
                    ISolidObject[] anchorArr = EditorList[i].getObjects();
                    for (int i1 = 0; i1 < anchorArr.length; i1++) {
                        ISolidObject ISolidobject = anchorArr[i1];
                        object = ISolidobject.getDataByPointer();
                        if (object instanceof TextContent)
                            ((TextContent) object).releaseLayout();
                        else if (object instanceof ChartObject) {
                            if (word.getMainControl().sidePanel != null) {
                                word.getMainControl().sidePanel.setVisible(3, false);
                            }
                            SwingUtilities.invokeLater(new DocumentCloseJob(this, object));
                        }
                    }
                } else {
                    object = EditorList[i].getDataByPointer();
                    if (object instanceof TextContent)
                        ((TextContent) object).releaseLayout();
                    else if (object instanceof ChartObject) {
                        if (word.getMainControl().sidePanel != null) {
                            word.getMainControl().sidePanel.setVisible(3, false);
                        }
                        SwingUtilities.invokeLater(new DocumentCloseTask(this, object));
                    } else if (object instanceof OleObject) {
                        OleObject oleObj = (OleObject) object;
                        oleObj.setOleRunning(false);
                        if (cd1 != null) {
                            cd1.begin();
                            oleObj.opOleObject(3, cd1);
                            cd1.end();
                        } else
                            oleObj.opOleObject(3);
                    }
                }
                if (EditorList[i].getObjectType() == 8) {
                    AppContext2.unregisterField(doc, EditorList[i]);
                }
                if ((EditorList[i].getObjectType() == 6
                        || EditorList[i].getObjectType() == 5) && MediaOpener.isPlaying(EditorList[i])) {
                    MediaOpener.closeDialog();
                }
                if (EditorList[i].getObjectType() == 35 && UIConstants.OS == 0) {
                    Object object1 = EditorList[i].getDataByPointer();
                    if ((OleObjectEditor) this.getObjectManager().getView() != null) {
                        OleObject2 oleoffice = (OleObject2) object1;
                        BinderImpl binder = new BinderImpl(manager, EditorList[i]);
                        EClient.setStatus(oleoffice.ensureShape(false), 0x40);
                        oleoffice.setShapeHandle(0L);
                        if (doc.isRecording()) {
                            doc.fireCommand(binder);
                        }
                    }
                }
                // Removing the id comes after all content cleanup; the undo edit is fired only
                // while recording.
                manager.removeObjectId(col);
                undo = this.createUndoEdit(EditorList[i]);
                if (doc.isRecording())
                    doc.fireCommand(undo);
            }
        } else if (type == 1) {
            MarkManager mm = (MarkManager) doc.getHandler(0);
            for (int i = 0; i < size1; i++) {
                long l = doc.getPosition(EditorList[i].getPositionID());
                p[i] = l;
                int col = EditorList[i].getColumnNumber();
                mm.removeMarks(doc, EditorList[i].getPositionID());
                styles[i] = new AttributeSet2(doc.getLeafElement(l).getCellRef(), doc);
                this.deleteAtPosition(doc, word, l);
                manager.removeObjectId(col);
            }
        } else if (type == 2) {
            MarkManager mm = (MarkManager) doc.getHandler(0);
            for (int i = 0; i < size1; i++) {
                long l = doc.getPosition(EditorList[i].getPositionID());
                p[i] = l;
                int col = EditorList[i].getColumnNumber();
                mm.removeMarks(doc, EditorList[i].getPositionID());
                styles[i] = new AttributeSet2(doc.getLeafElement(l).getCellRef(), doc);
                this.deleteAtPosition(doc, word, l);
                manager.removeObjectId(col);
            }
        }

        // Without an UndoManager no group exists to close, so null is returned.
        if (fs == null) {
            return null;
        }
        Object data1 = ((int[]) CellLookup.getValueAt(doc.getDocument(), 77, 1)).clone();
        Integer count2 = (Integer) CellLookup.getValueAt(doc.getDocument(), 78, 1);
        // The batch command gets objects, types, before/after snapshots, styles, offsets and flag
        // so it can undo all removals at once.
        if (cd1 != null) {
            cd1.setup(EditorList, manager, type, data, count1, data1, count2, styles, p, flag);
            cd1.end();
        }
        CompoundEdit cd = fs.endEdit(2);
        return cd;
    }

    /**
     * Removes objects the same way as type 0 of removeObjectsInternal, appending the resulting
     * groups to undoableedit. Objects at locked offsets in a restricted document with i 1 are
     * kept, only deselected, and get an undo edit.
     */
    public void undoRemoveObjects(ISolidObject[] imagelistdata, ShapeEditor slidemanager, TextEditor word, int i, ActionList undoableedit) {
        DocumentModel doc = word.getDocument();
        UndoManager fs = (UndoManager) doc.getUndoManager();
        if (fs != null) {
            fs.beginEdit(2);
        }
        BatchShapeCommand cd1 = null;
        if (doc.isRecording()) {
            cd1 = new BatchShapeCommand();
            doc.fireCommand(cd1);
        }
        DoorData doorData = doc.getDocument();
        sortByPosition(imagelistdata, doc);
        Object data = ((int[]) CellLookup.getValueAt(doorData, 77, 1)).clone();
        Integer count1 = (Integer) CellLookup.getValueAt(doorData, 78, 1);
        int size = imagelistdata.length;
        AttributeSet2[] styles = new AttributeSet2[size];
        long[] p = new long[size];

        MarkManager mm = (MarkManager) doc.getHandler(0);
        boolean notification = doc.isRestricted();
        boolean flag = false;
        for (int i1 = 0; i1 < size; i1++) {
            long l = doc.getPosition(imagelistdata[i1].getPositionID());
            imagelistdata[i1].setOldOffset(l);
            p[i1] = l;
            int col = imagelistdata[i1].getColumnNumber();
            boolean flag1 = EditorHelper.isInSpecialStory(doc, l);
            styles[i1] = new AttributeSet2(doc.getLeafElement(l).getCellRef(), doc);

            boolean r = false;
            if (l >= 0) {
                // Anchors are always deleted here; the boolean tells whether this call flushed the
                // final pending range.
                r = trackRangeAndFlush(i1, size, l, true);
                int anchor = doc.getLayoutCache().insert(l, false);
                ContentControls.refreshControl(doc, l);
                l = doc.getLayoutCache().getPosition(anchor);
                doc.getLayoutCache().removeMark(anchor);
            }

            boolean tag = false;
            if (TextEditUtil.getTypeBits(l) == 5764607523034234880L) {
                ISolidObject obj = BorderUtil.getObjectAt(doc, l);
                if (obj != null) {
                    obj = ShapeObjectUtils.getRootParent(obj);
                    if (obj != null) {
                        if (obj.isOrganization() || obj.isJalsaLio()) {
                            tag = true;
                        }
                    }
                }
            }
            // notification is the restricted flag; flag1 is true for offsets in a special story.
            if (notification && !flag1 && i == 1 && !LockedTextHelper.isPositionEditable(doc, l) && !tag) {
                imagelistdata[i1].setSelected(this.getObjectManager().getView(), false);
                if (fs == null)
                    return;
                ActionList undo = null;
                if (imagelistdata[i1].getObjectType() != 3
                        && imagelistdata[i1].getObjectType() != 14
                        && imagelistdata[i1].getObjectType() != 9) {
                    undo = this.createUndoEdit(imagelistdata[i1]);
                }

                if (doc.isRecording())
                    doc.fireCommand(undo);

                // When the final range was flushed while keeping a locked object, the current
                // group is added to undoableedit and a new one opened.
                if (r) {
                    undoableedit.addEdit(fs.endEdit(2));
                    fs.beginEdit(2);
                }
            } else {
                slidemanager.removeObjectId(col);
                flag = true;
            }
        }

        if (fs == null)
            return;

        // The batch command is set up only if at least one object was actually removed; otherwise
        // it is just ended.
        if (flag) {
            Object data1 = ((int[]) CellLookup.getValueAt(doorData, 77, 1)).clone();
            Integer count2 = (Integer) CellLookup.getValueAt(doorData, 78, 1);
            if (cd1 != null) {
                cd1.setup(imagelistdata, slidemanager, 0, data, count1, data1, count2, styles, p, true);
                cd1.end();
            }
        } else {
            if (cd1 != null)
                cd1.end();
        }
        undoableedit.addEdit(fs.endEdit(2));
    }

    /**
     * Collects adjacent anchor offsets (given in descending order) and deletes
     * each contiguous range in one step.
     */
    private void trackRange(int i, int size, long l, boolean flag) {
        // For offsets 12, 11, 10, 5 with size 4: 12 starts 12..13, 11 and 10 extend it to 10..13,
        // 5 flushes 10..13 (three characters) and starts 5..6, which the last-index step then
        // flushes and resets to -1.
        if ((rangeStart == -1) && (rangeEnd == -1)) {// 第一次(开头)
            rangeStart = l;
            rangeEnd = l + 1;
        } else if ((l == rangeStart - 1)) {// 连续
            rangeStart = l;
        } else {
            // Flushing asks the spacing handler before removing text and calls afterDelete only
            // when it asked for a refresh and flag is true; marks in the range are shifted first.
            TextSpacingAdjuster tcm = (TextSpacingAdjuster) document.getHandler(21);
            boolean refresh = tcm.prepareDelete(rangeStart, rangeEnd - rangeStart);
            if (document.hasHandler(0)) {
                MarkManager mm = (MarkManager) document.getHandler(0);
                mm.shiftMarks(rangeStart, rangeEnd);
            }
            document.removeText(rangeStart, rangeEnd - rangeStart);
            if (refresh && flag)
                tcm.afterDelete(getWordDocument(), l, 1);

            rangeStart = l;
            rangeEnd = l + 1;
        }
        if (i == size - 1) {// 最后一个对象
            TextSpacingAdjuster tcm = (TextSpacingAdjuster) document.getHandler(21);
            boolean refresh = tcm.prepareDelete(rangeStart, rangeEnd - rangeStart);
            if (document.hasHandler(0)) {
                MarkManager mm = (MarkManager) document.getHandler(0);
                mm.shiftMarks(rangeStart, rangeEnd);
            }
            document.removeText(rangeStart, rangeEnd - rangeStart);
            if (refresh && flag)
                tcm.afterDelete(getWordDocument(), l, 1);

            rangeStart = -1;
            rangeEnd = -1;
        }
    }

    /**
     * Same merging as trackRange, but it returns true when the call for the last index flushed the
     * range.
     */
    private boolean trackRangeAndFlush(int i, int size, long l, boolean flag) {
        if ((rangeStart == -1) && (rangeEnd == -1)) {// 第一次(开头)
            rangeStart = l;
            rangeEnd = l + 1;
        } else if ((l == rangeStart - 1)) {// 连续
            rangeStart = l;
        } else {
            TextSpacingAdjuster tcm = (TextSpacingAdjuster) document.getHandler(21);
            boolean refresh = tcm.prepareDelete(rangeStart, rangeEnd - rangeStart);
            if (document.hasHandler(0)) {
                MarkManager mm = (MarkManager) document.getHandler(0);
                mm.shiftMarks(rangeStart, rangeEnd);
            }
            document.removeText(rangeStart, rangeEnd - rangeStart);
            if (refresh && flag)
                tcm.afterDelete(getWordDocument(), l, 1);

            rangeStart = l;
            rangeEnd = l + 1;
        }

        if (i == size - 1) {// 最后一个对象
            TextSpacingAdjuster tcm = (TextSpacingAdjuster) document.getHandler(21);
            boolean refresh = tcm.prepareDelete(rangeStart, rangeEnd - rangeStart);
            if (document.hasHandler(0)) {
                MarkManager mm = (MarkManager) document.getHandler(0);
                mm.shiftMarks(rangeStart, rangeEnd);
            }
            document.removeText(rangeStart, rangeEnd - rangeStart);
            if (refresh && flag) {
                tcm.afterDelete(getWordDocument(), l, 1);
            }

            rangeStart = -1;
            rangeEnd = -1;
            return true;
        }
        return false;
    }

    /**
     * Deletes one character while the spacing handler adjusts around the deletion when it asks to.
     */
    private void deleteAtPosition(DocumentModel doc, TextEditor word, long pos) {
        TextSpacingAdjuster spacer = (TextSpacingAdjuster) doc.getHandler(21);
        boolean needsLayout = spacer.prepareDelete(pos, 1);
        doc.deleteChar(pos);
        if (needsLayout) {
            spacer.afterDelete(word, pos, 1);
        }
    }

    /**
     * Sorts in place by descending offset using compare; the DocumentModel argument is not read.
     */
    private void sortByPosition(ISolidObject[] imagelistdata, DocumentModel imagelistdata1) {
        if (imagelistdata == null || imagelistdata.length <= 0) {
            return;
        }
        Arrays.sort(imagelistdata, this);
    }

    public ActionList pasteObjects(ISolidObject[] imagelistdata, long l) {
        return pasteObjectsInternal(imagelistdata, l, false, false);
    }

    /**
     * Re-anchors pasted objects already stored in their columns at consecutive offsets from l,
     * giving each a new id, application type 1 and a manager entry, and registers fields by
     * application type. flag fires a selection event for the last object; flag1 skips snapping.
     */
    private ActionList pasteObjectsInternal(ISolidObject[] imagelistdata, long l, boolean flag, boolean flag1) {
        TextEditor word = this.getWordDocument();
        if (word == null)
            return null;
        ShapeEditor manager = this.getObjectManager();
        manager.beginBatch();
        Object data1 = this.document.getDocument();
        data1 = (((int[]) CellLookup.getValueAt((DoorData) data1, 77, 1)));
        // A missing order array leaves the before-snapshot null instead of failing.
        data1 = data1 != null ? ((int[]) (data1)).clone() : null;
        Integer count = (Integer) CellLookup.getValueAt(this.document.getDocument(), 78, 1);
        UndoManager fs = word.getUndoManager();
        fs.beginEdit(2);
        AttributeSet2 ahchar = new AttributeSet2();
        CellRef fr = word.getPartTable().find(l);
        if (fr != null) {
            ahchar.setBase(fr.getDefaultAttrs(this.document));
            ahchar.removeAttribute(-294);
        }
        ShapeLayoutUtil.prepareInsert(word, (WpDocument) this.document, l, imagelistdata);

        ISolidObject ISolidobject = null;
        for (int i = 0; i < imagelistdata.length; i++) {
            int col = imagelistdata[i].getColumnNumber();
            ISolidobject = this.getObjectAt(col);
            // Positions are created at l, l + 1, ..., e.g. three objects at 50 get 50, 51 and 52.
            int oid = this.document.createPosition(l++, true);
            ISolidobject.setPositionID(oid);
            if (!flag1) {
                ShapeLayoutUtil.snapObjectToPage(ISolidobject, manager, null);
            }
            ISolidobject.setColumnNumber(col);
            ISolidobject.setObjectID(this.nextObjectId());
            ISolidobject.setApplicationType(1);
            this.getObjectManager().addObjectId(col);
            if (ISolidobject.getObjectType() == 8) {
                // Fields are registered as sheet fields for application type 0 and as document
                // fields for types 1 and 3.
                if (this.document.getDocument().getAppType() == 0) {
                    AppContext2.registerSheetField(word.getMainControl(), (SheetModel2) this.document.getDocument().getBinder(),
                            ISolidobject);
                } else if (this.document.getDocument().getAppType() == 1
                        || this.document.getDocument().getAppType() == 3) {
                    AppContext2.registerField(this.document, ISolidobject);
                }
            }
            if (ISolidobject.isComposite()) {
                ISolidObject[] children = ISolidobject.getObjects();
                int size = children.length;
                for (int i1 = 0; i1 < size; i1++) {
                    if (children[i1].getObjectType() == 8)
                        AppContext2.registerField(this.document, children[i1]);
                }
            }
        }

        if (flag) {
            this.fireStateChangeEvent(SelectionEvent.obtainSingleFlaggedAtLevel(manager.getView(), ISolidobject, true, 1));
        }
        CompoundEdit cd = fs.endEdit(2);
        // Only while recording is an ActionTarget with both snapshots added; otherwise the group
        // is closed and null returned.
        if (this.document.isRecording()) {
            cd.begin();
            Object data2 = ((int[]) CellLookup.getValueAt(this.document.getDocument(), 77, 1)).clone();
            Integer count2 = (Integer) CellLookup.getValueAt(this.document.getDocument(), 78, 1);
            cd.addEdit(new ActionTarget(imagelistdata, manager, data1, count, data2, count2));
            cd.end();
            return cd;
        } else {
            return null;
        }
    }

    /**
     * Re-syncs each array entry; a null array does nothing.
     */
    protected static void removeObjectFromDocument(DocumentModel doc, ISolidObject[] anchors) {
        if (anchors == null) {
            return;
        }
        for (int i = 0; i < anchors.length; ++i) {
            removeObjectFromDocument(doc, anchors[i]);
        }
    }

    /**
     * Re-syncs the position ids of the objects anchored in the paragraph, and
     * then in the story, of the given object; if its own anchor is not found
     * there, a new anchor character is inserted for it.
     */
    protected static void removeObjectFromDocument(DocumentModel doc, ISolidObject anchor) {
        if (doc == null || anchor == null) {
            return;
        }
        // Objects without a live offset are left alone.
        long pos = doc.getPosition(anchor.getPositionID());
        if (pos < 0) {
            return;
        }
        WpFormat mm = (WpFormat) doc.getEditor();
        TextRun r = doc.getLeafElement(pos);
        // If the run at the anchor's offset already names this object's column, the position id is
        // correct and nothing changes.
        if (r != null && mm.getObjectColumn(r.getCachedAttr()) == anchor.getColumnNumber()) {
            return;
        }
        r = doc.getParagraphElement(pos);
        if (r == null) {
            return;
        }
        DoorData data = doc.getDocument();
        boolean result = false;

        // The sentinel is the paragraph end minus one, so each run starting before the paragraph
        // end is visited.
        long cellStart = r.getStart(doc);
        long cellSentinel = r.getEnd(doc) - 1;
        CellCursor cursor, cursor2;
        // cursor2 keeps the last non-null cursor, because the loop ends with cursor null and the
        // last cursor must still be released.
        cursor = cursor2 = doc.obtainCursor(cellStart);
        while (cursor != null && cursor.getOffset() <= cellSentinel) {
            TextRun run = cursor.getRun();
            int column = mm.getObjectColumn(run.getCachedAttr());
            if (column >= 0) {
                ISolidObject obj = (ISolidObject) CellLookup.getValueAt(data, 49, column);
                if (obj == anchor) {
                    result = true;
                }
                if (obj != null) {
                    // Every object anchored in the paragraph has its position id reset to its
                    // run's start, not only the object being searched for.
                    doc.getLayoutCache().update(obj.getPositionID(), cellStart);
                }
            }
            cellStart += run.getLength(doc);

            cursor = cursor.next();
            cursor2 = cursor != null ? cursor : cursor2;
        }
        CellCursor.release(cursor2);
        if (result) {
            return;
        }

        // If the paragraph does not hold the anchor, the whole area (story) is walked paragraph by
        // paragraph, resetting each anchored object's position id to a running offset.
        long storyStart = doc.getAreaStart(pos);
        long storySentinel = doc.getAreaEnd(pos) - 1;
        long docRenumberPos = storyStart;
        CellCursor paraCursor = doc.paragraphCursor(storyStart);
        CellCursor lastParaCursor = paraCursor;
        while (paraCursor != null && paraCursor.getOffset() <= storySentinel) {
            TextRun para = paraCursor.getRun();
            long paraStart = para.getStart(doc);

            CellCursor.release(cursor2);
            CellCursor cursor3 = doc.obtainCursor(paraStart);
            cursor2 = cursor3;
            long paraSentinel = para.getEnd(doc) - 1;
            while (cursor3 != null && cursor3.getOffset() <= paraSentinel) {
                TextRun run = cursor3.getRun();
                int column = mm.getObjectColumn(run.getCachedAttr());
                if (column >= 0) {
                    ISolidObject obj = (ISolidObject) CellLookup.getValueAt(data, 49, column);
                    if (obj == anchor) {
                        result = true;
                    }
                    if (obj != null) {
                        doc.getLayoutCache().update(obj.getPositionID(), docRenumberPos);
                    }
                }
                docRenumberPos += run.getLength(doc);

                cursor3 = cursor3.next();
                cursor2 = cursor3 != null ? cursor3 : cursor2;
            }
            CellCursor.release(cursor2);

            paraCursor = paraCursor.next();
            lastParaCursor = paraCursor != null ? paraCursor : lastParaCursor;
        }
        CellCursor.release(lastParaCursor);
        if (result) {
            return;
        }

        // Anchor not found anywhere: a new anchor character naming the object's column is inserted
        // and its position id pointed at it.
        AttributeSet2 ahc = new AttributeSet2();
        mm.setObjectColumn(ahc, anchor.getColumnNumber());
        long stopPos = doc.getPosition(anchor.getPositionID());
        long stopPos2 = doc.getAreaEnd(stopPos);
        // An offset beyond the area end is clamped to the last position of the area, e.g. offset
        // 120 with area end 100 inserts at 99.
        long insertPos = stopPos > stopPos2 ? stopPos2 - 1 : stopPos;

        doc.insertChar(insertPos, ahc);
        doc.getLayoutCache().update(anchor.getPositionID(), insertPos);
    }

}
