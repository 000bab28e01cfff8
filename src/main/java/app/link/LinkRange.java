/*
 * Links a source to one or more text ranges in a document and rewrites those ranges when the
 * source changes. Each range is a pair of Integer position indices in ranges, resolved to document
 * positions through getPosition. attachHandle and applyAt accept a ViewHandle whose payload is
 * copied in. updateLinkData walks the pairs, chooses an editor for each, and hands each pair to
 * applyLinkChange, which replaces the text, restyles it, keeps the selection and groups the change
 * into undo. breakLink, unlinkAll, removeRanges and removeRangeOp drop pairs and return or fire
 * commands built from before and after snapshots of the vector. Most entry points call
 * resolveDocument, read detached straight after it, and pass that value back to releaseDocument.
 */
package app.link;

import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.attrs.AttributeSet2;
import app.attrs.AttributeStore;
import app.attrs.CellCursor;
import app.attrs.ShapeEditor;
import app.chart.style2.PositionMarker;
import app.chart.style2.PositionedFrame;
import app.dispatch.Handler2;
import app.core.graphics.DocumentFrame;
import app.view.text.caret.CaretState;
import app.core.text.link.LinkAware;
import app.doc.api.control.DocumentController;
import app.doc.model.DocumentModel;
import app.doc.model.RangeListener;
import app.core.text.model.UndoContext;
import app.doc.layout.DocumentHelper2;
import app.comment.nav.CommentSorter;
import app.crossref.CrossRefController;
import app.fields.FieldManager;
import app.doc.layout.link.LinkRemover;
import app.doc.layout.link.LinkRestoreCommand;
import app.doc.layout.link.LinkUndoCommand;
import app.list.format.ListNumbering;
import app.doc.layout.numbering.NumberingFormatter;
import app.doc.layout.shape.ShapeSelectionEditor;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doors.model.AppOptions;
import app.doors.model.BaseNamedObject;
import app.doors.model.ClipUtils;
import app.doors.model.DocInfo;
import app.doors.model.RangeCommandRecord;
import app.doors.model.ViewHandle;
import app.editor.input.ClipSession;
import app.editor.input.DocumentViewUtils;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.editor.input.TextSelection;
import app.office.format.OfficeConstants;
import app.slide.SlideSupport;
import app.shape.draw.TextFormatUtils;
import app.style2.ObjectNode;
import app.chart.style2.PositionRegistry;
import app.style2.SegmentIndex;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.layout3.LayoutUtils;
import sheet.edit.Command;
import sheet.edit.CompoundEdit;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Pairs in ranges sit at indices 2k and 2k+1, so the vector always has an even length, and
 * getChildCount reports the number of pairs: [a,b,c,d] counts as two ranges. The kind value picks
 * the behaviour. Kinds 0 and 1 copy clip content, kind 9 works on a sheet viewport entry, kinds 7
 * and 13 refresh cross references, and kind 12 saves a single 64-bit position instead of pairs.
 */
public class LinkRange extends BaseNamedObject implements LinkAware {
    /**
     * -1 means the link is not bound to a solid object; getSolidObject looks the object up lazily
     * only when this is not -1.
     */
    private int objectId = -1;
    /**
     * The persisted form of ranges. adjustBeforeSave fills it and adjustAfterOpen reads it back,
     * because the vector itself is transient.
     */
    private int[] savedRanges;
    /**
     * startIndex and endIndex are position indices from createPosition, separate from the pairs in
     * ranges; getStartTime, getEndTime, refreshRange and resolveDocument read them.
     */
    private transient int startIndex;
    private transient int endIndex;
    /**
     * Cached document. resolveDocument drops it once its DoorData or that data's getData is null,
     * and setObjectId, reset, clone and dispose also clear it.
     */
    private transient DocumentModel document;
    private transient ISolidObject solidObject;
    private transient Vector ranges;
    /**
     * Set by resolveDocument when the solid object's text content is not live. Callers copy it
     * right after resolving so that releaseDocument knows whether to attach the document back.
     */
    private transient boolean detached;
    /**
     * The handle whose payload updateLinkData applies; it is set by attachHandle and applyAt just
     * before use.
     */
    private transient ViewHandle pendingEvent;
    /**
     * The raw position passed to the single-position constructor; for kind 12 it is saved split
     * across two ints.
     */
    private transient long position;
    /**
     * When true, createClearCommand returns null even after the last pair is gone, so the link's
     * entry in table 79 is kept.
     */
    private transient boolean suppressed;
    /**
     * Recomputed at the start of each updateLinkData. While it is true, applyLinkChange neither
     * begins a new edit nor sets the edit name.
     */
    private transient boolean skipUpdate;
    /**
     * True only while onAttach re-applies a handle. applyLinkChange then skips undo grouping and
     * edit naming.
     */
    private transient boolean restoring;
    /**
     * For kind 9, getStartTime stores start+1 here and getEndTime returns it, so it reads 0 until
     * getStartTime has run.
     */
    private transient long cachedPosition;

    public LinkRange() {
    }

    /**
     * Keeps the position as given without creating position indices. The page number is taken from
     * the document's size and the node from the document's data.
     */
    public LinkRange(AppContext2 app, DocumentModel doc, long position, int kind) {
        setPageNo(doc.getDocument().size());
        setKind(kind);
        setNode(doc.getDocument().getData());
        this.position = position;
        document = doc;
        host = app;
    }

    /**
     * Creates the start index with true and the end index with false in the resolved document.
     * Slide holder objects are ignored, so objectId stays -1 for them. The cached document is
     * cleared at the end, so later calls resolve it again.
     */
    public LinkRange(AppContext2 app, DocumentModel doc, long start, long end, int kind, ISolidObject object) {
        setPageNo(doc.getDocument().size());
        setKind(kind);
        setNode(doc.getDocument().getData());
        if (object != null && !object.isSlideHolder()) {
            solidObject = object;
            objectId = object.getObjectID();
        }
        // host is assigned before resolveDocument because getSolidObject, which runs inside it,
        // finds the object through host.
        host = app;
        DocumentModel localDoc = resolveDocument(app);
        if (localDoc != null) {
            // Read after resolveDocument, which is what sets detached for a solid object's text
            // content.
            boolean wasDetached = detached;
            startIndex = localDoc.createPosition(start, true);
            endIndex = localDoc.createPosition(end, false);
            releaseDocument(localDoc, wasDetached);
        }
        document = null;
    }

    /**
     * Rebuilds a link from stored values, finding the node by binder name. An indices array with 0
     * or 1 entries leaves ranges null, so such a link has no pairs and attachHandle unlinks it.
     */
    public LinkRange(AppContext2 app, DocumentModel doc, String title, String binderName, int pageNo, int objectId, int kind, short flags, int[] indices) {
        this.document = doc;
        this.displayName = title;
        this.host = app;
        setNode(app.getDocumentManager().findBinder(binderName));
        setPageNo(pageNo);
        setObjectId(objectId);
        setKind(kind);
        setFlags(flags);
        if (indices == null || indices.length <= 1) {
            return;
        }
        ranges = new Vector(indices.length);
        for (int i = 0; i < indices.length; i++) {
            ranges.add(indices[i]);
        }
    }

    /**
     * For kinds other than 9, it returns true without updating while AppOptions disables updates.
     * A null handle or missing ranges unlinks every pair instead. Otherwise the result is
     * updateLinkData's: false when nothing could be applied, true otherwise.
     */
    @Override
    public boolean attachHandle(ViewHandle handle) {
        if (getKind() != 9 && AppOptions.isUpdateDisabled()) {
            return true;
        }
        if (handle == null || ranges == null) {
            unlinkAll();
            return true;
        }
        pendingEvent = handle;
        return updateLinkData();
    }

    /**
     * Applies only the first pair with start <= pos < end. For example, with pairs [10,20) and
     * [30,40) and pos 35, insertClipAt runs for the pair at vector index 2. A pos inside no pair
     * does nothing.
     */
    public void applyAt(TextEditor editor, ViewHandle handle, long pos) {
        if (handle == null || ranges == null) {
            unlinkAll();
            return;
        }
        pendingEvent = handle;
        DocumentModel docRef = editor.getDocument();
        for (int i = 0; i < ranges.size(); i += 2) {
            long start = docRef.getPosition((Integer) ranges.get(i));
            long end = docRef.getPosition((Integer) ranges.get(i + 1));
            if (start <= pos && pos < end) {
                insertClipAt(editor, handle, start, end, i);
                return;
            }
        }
    }

    /**
     * Replaces one pair's text with the handle's clip in the given editor without undo grouping or
     * selection handling; applyLinkChange follows the same content steps for updates.
     */
    private void insertClipAt(TextEditor editor, ViewHandle handle, long start, long end, int index) {
        long length;
        String text = null;
        // Only kinds 0 and 1 carry clip content; any other kind returns with the document
        // unchanged.
        if (getKind() != 0 && getKind() != 1) {
            return;
        }
        Object payload = handle.getPayload();
        if (!(payload instanceof ClipItem)) {
            return;
        }
        DocumentModel doc = editor.getDocument();
        ClipItem item = (ClipItem) payload;
        Handler2 assistant = item.getAssistant();
        long unused = 0L;
        // How length is found: a clip without an ObjectNode assistant uses its string form,
        // normalised when the handle state is 0. An ObjectNode clip uses its string length for
        // kind 0 and the node's text length for kind 1. A length of 0 or less stops here.
        if (!(assistant instanceof ObjectNode)) {
            text = item.toString();
            if (handle.getState() == 0) {
                text = ChartModel.normalizeText(text);
            }
            if (text == null) {
                return;
            } else {
                length = text.length();
            }
        } else if (getKind() == 0) {
            text = item.toString();
            length = text == null ? 0L : text.length();
        } else {
            length = ((ObjectNode) assistant).getTextLength();
        }
        if (length <= 0) {
            return;
        }
        AttributeSet2 attrs = new AttributeSet2();
        boolean okInsert = false;
        // Kind 0 first tries an in-place replaceString. When it succeeds, okInsert stays true and
        // the existing formatting is kept. Otherwise the text or clip is inserted at start, in
        // front of the old text, while the busy flag is raised.
        if (getKind() == 0) {
            if (text != null) {
                if (doc.replaceString(start, end - start, text)) {
                    okInsert = true;
                } else {
                    ChartModel.setBusy(true);
                    if (handle.getState() == 0) {
                        if (SelectionUtil.isSpecialKind(editor.getEditorType())) {
                            length = SlideSupport.getHelper().insertTextAt(editor, start, text);
                        } else {
                            length = ClipSession.current.insertText(editor, start, text);
                        }
                    } else if (SelectionUtil.isSpecialKind(editor.getEditorType())) {
                        length = SlideSupport.getHelper().pasteClipAt(editor, start, item);
                    } else {
                        length = ClipSession.current.pasteItem(editor, start, item);
                    }
                    ChartModel.setBusy(false);
                    try {
                        // Reads the attributes just past the shifted old text. Old range [10,20)
                        // with 4 new characters at 10 moves the old text to [14,24), so
                        // segmentAt(10+4+10=24) is read. A failure leaves attrs empty.
                        attrs.append(doc.segmentAt(start + length + (end - start)).getElement().getAttributes(doc));
                    } catch (Exception e) {
                    }
                }
            } else {
                length = 0L;
            }
        } else {
            // Kind 1 with state 0 and blank text is replaced in place, or a single space is
            // inserted, so the range never collapses to nothing.
            if (handle.getState() == 0 && (text == null || text.equals(" ") || text.length() == 0)) {
                if (doc.replaceString(start, end - start, text)) {
                    okInsert = true;
                } else {
                    ChartModel.setBusy(true);
                    if (EditorHelper.isSlideType(doc.getDocType())) {
                        length = SlideSupport.getHelper().insertTextAt(editor, start, " ");
                    } else {
                        length = ClipSession.current.insertText(editor, start, " ");
                    }
                    ChartModel.setBusy(false);
                }
            } else {
                ChartModel.setBusy(true);
                if (EditorHelper.isSlideType(doc.getDocType())) {
                    length = SlideSupport.getHelper().replaceRangeWith(editor, start, end, item, false);
                } else {
                    // When the clip cannot be pasted at start, only the busy flag is reset and the
                    // range stays as it was.
                    if (!ClipSession.current.canPaste(editor, item, start)) {
                        ChartModel.setBusy(false);
                        return;
                    }
                    ((WpDocument) editor.getDocument()).setPasteFlag(false);
                    // The length is the paste end minus start when the paste moved past start;
                    // otherwise it is the text length, with a blank text counted as one space.
                    if (ClipSession.current.getPasteEnd() > start) {
                        length = ClipSession.current.getPasteEnd() - start;
                    } else {
                        if (text == null || text.length() == 0) {
                            text = " ";
                        }
                        length = text.length();
                    }
                }
                ChartModel.setBusy(false);
                // An ObjectNode assistant's own text length replaces whatever length the paste
                // produced.
                if (item.getAssistant() instanceof ObjectNode) {
                    length = ((ObjectNode) item.getAssistant()).getTextLength();
                }
            }
        }
        // Moves the pair's start index to start so the range begins at the new content.
        doc.getLayoutCache().update((Integer) ranges.get(index), start);
        // After an insert, the new content gets the link style for this slot plus defaults. Then
        // the old text that now follows it is removed. The removal is capped at the cached length
        // minus one minus the end of the new content, and undo suppression is switched off only
        // around it.
        if (!okInsert) {
            app.style2.AttrStyleManager cf = (app.style2.AttrStyleManager) doc.getStyleManager();
            cf.applyLinkStyle(attrs, getSlot());
            cf.applyDefaults(attrs, null);
            doc.applyAttributes(start, length, attrs);
            boolean oldSuppressed = UndoRedoManager.isRunning();
            UndoRedoManager.setSuppressed(false);
            ((WpDocument) doc).removeText(start + length, Math.min(end - start, doc.getCachedLength(start) - 1L - (start + length)));
            UndoRedoManager.setSuppressed(oldSuppressed);
        }
    }

    /**
     * Releases the clip object only for a link that has ranges and a solid object.
     */
    @Override
    public void releaseTemp() {
        if (ranges == null) {
            return;
        }
        if (getSolidObject() != null) {
            ClipUtils.release(getSolidObject());
        }
    }

    /**
     * Returns false when the document or its style manager is missing, or when an undo/redo-driven
     * update meets skipUpdate. It returns true after applying, and also when an exception is
     * caught. The finally block always clears the dataChange property and restores the saved
     * layout lock.
     */
    private boolean updateLinkData() {
        boolean jsutEndTransaction = false;
        DocumentModel localDoc = null;
        boolean isDocLayoutLocked = false;
        try {
            localDoc = resolveDocument(host);
            boolean wasDetached = detached;
            if (localDoc != null && localDoc.getStyleManager() != null) {
                TextEditor localEditor = null;
                TextEditor subEditor = null;
                String handleName = pendingEvent.getDisplayName();
                String linkName = this.getDisplayName();
                int handleVersion = pendingEvent.getPageNo();
                int linkVersion = this.getPageNo();
                // The names are compared by reference, so sameBinder is true only when both are
                // the same String instance.
                boolean sameBinder = handleName == linkName;
                boolean isWordDoc = EditorHelper.isWordType(localDoc.getDocType());
                // skipUpdate holds for a word document whose handle has the same binder and page
                // as the link; applyLinkChange then reuses the last action instead of starting a
                // new edit.
                skipUpdate = (isWordDoc && sameBinder && handleVersion == linkVersion);
                // The presence of this host attribute marks an update driven by undo/redo;
                // together with skipUpdate it ends the update before anything changes.
                boolean isPpt = host.getAttribute("WP UndoredoUpdate") != null;
                if (isPpt && skipUpdate) {
                    return false;
                }
                long salePoint = -1;
                long sentinelPoint = -1;
                // A CellLink from the same binder supplies the source's own start and end, so
                // pairs inside that span can be skipped below.
                if (sameBinder && pendingEvent instanceof CellLink) {
                    salePoint = ((CellLink) pendingEvent).getStartTime();
                    sentinelPoint = ((CellLink) pendingEvent).getEndTime();
                }
                int version = this.getPageNo();
                IShapeMediator clipMediator = ClipUtils.getMediator(host, linkName, version);
                // The layout lock is saved and released for the whole update; the finally block
                // puts the saved value back.
                isDocLayoutLocked = localDoc.isLayoutLocked();
                localDoc.setLayoutLocked(false);
                Object payload = pendingEvent.getPayload();
                DoorData data = localDoc.getDocument();
                // Clearing the flag makes the first applyLinkChange of this update begin a fresh
                // edit rather than join an older one.
                host.putProperty("LinkUpdate dataChange", null);
                boolean defer = sameBinder && isWordDoc;
                // Deferring needs the same binder, a word document, the same page, and a handle
                // type other than 13.
                defer = defer && version == pendingEvent.getPageNo() && pendingEvent.getType() != 13;
                // With more than 100 pairs, attribute changes are grouped into one transaction.
                // jsutEndTransaction records whether one was already open, so an existing
                // transaction is not begun again.
                boolean isPageActive = getChildCount() > 100;

                if (isPageActive) {
                    jsutEndTransaction = data.getBinder().getAttrs().isInTransaction();
                    if (!jsutEndTransaction) {
                        data.getBinder().getAttrs().beginTransaction();
                    }
                }

                int linkIdx = 0;
                // The index moves on by 2 after a pair is applied or skipped. It stays put when a
                // pair is removed, because the next pair slides into its slot: removing [a,b] from
                // [a,b,c,d] leaves c at index 0.
                while (linkIdx < ranges.size()) {
                    long startPos = localDoc.getPosition((Integer) ranges.get(linkIdx));
                    long endPos = localDoc.getPosition((Integer) ranges.get(linkIdx + 1));
                    // ranges inside the source selection are updated by the source itself
                    if (defer && salePoint != -1 && startPos >= salePoint && endPos <= sentinelPoint) {
                        linkIdx += 2;
                        continue;
                    }
                    // A pair is applied only when it is non-empty and either a solid object is
                    // bound or its end lies before the document end. Otherwise both indices are
                    // removed.
                    if (startPos < endPos && (getSolidObject() != null || endPos < DocumentViewUtils.getEndPosition(localDoc, endPos))) {
                        // For app type 2 the editor is looked up for every pair at its start. When
                        // that editor is type 8 and the frame's view is editing with a type 10
                        // editor, that editor receives the changes, while localEditor still drives
                        // the caret check.
                        if (DoorsUtil.appTypeOf(this.getPageNo()) == 2) {
                            localEditor = ClipUtils.getEditorFor(linkName, this.getPageNo(), startPos, getObjectId(), host);
                            subEditor = localEditor;
                            if ((subEditor != null) && (subEditor.getEditorType() == 8)) {
                                DocumentFrame fileManager = SlideSupport.getDocumentOf(localDoc);
                                if ((fileManager != null) && (fileManager.getMediator() != null) && (fileManager.getMediator().getView() != null) && fileManager.getMediator().getView().isEditing()) {
                                    TextEditor chartEditor = (TextEditor) fileManager.getMediator().getView().getEditor();
                                    if (chartEditor != null && chartEditor.getEditorType() == 10) {
                                        subEditor = chartEditor;
                                    }
                                }
                            }
                        } else if (linkIdx == 0) {
                            if (this.getSolidObject() == null) {
                                localEditor = ClipUtils.getEditorFor(linkName, this.getPageNo(), startPos, getObjectId(), host);
                            } else {
                                SolidContentInterface ci = solidObject.getDataByPointer();
                                if (ci instanceof TextContent) {
                                    localEditor = ((TextContent) ci).getEditor();
                                }
                            }
                            subEditor = localEditor;
                        }
                        ChartModel.setCurrentEditor(localEditor);
                        long movePos = localEditor.getSelectionStart();
                        // When the selection start carries these type bits in a word document, the
                        // outermost solid object at that spot is found. If its anchor lies inside
                        // the pair, all shapes are deselected and the caret moves to endPos before
                        // the rewrite.
                        if (TextEditUtil.getTypeBits(movePos) == 5764607523034234880L && isWordDoc) {
                            ISolidObject solid = TextFormatUtils.findSolidObjectAt(localDoc.getDocument(), movePos);
                            if (solid != null) {
                                while (solid.getParentObject() != null) {
                                    solid = (ISolidObject) solid.getParentObject();
                                }

                                if (solid != null) {
                                    long sta = localDoc.getPosition(solid.getPositionID());
                                    if (sta >= startPos && sta < endPos) {
                                        localEditor.getShapeEditor().deSelectAll();
                                        if (subEditor != null) {
                                            subEditor.getCaret().setPosition(endPos);
                                        }
                                    }
                                }
                            }
                        }
                        // The linkUpdating flag is raised only around applyLinkChange, so the
                        // document can tell link rewrites apart from ordinary edits.
                        localDoc.getSuspendState().setLinkUpdating(true);
                        applyLinkChange(subEditor, localDoc, pendingEvent, startPos, endPos, linkIdx, payload);
                        localDoc.getSuspendState().setLinkUpdating(false);
                        linkIdx += 2;
                    } else {
                        ranges.remove(linkIdx);
                        ranges.remove(linkIdx);
                    }
                    // In slide documents the mediator is told about the object at the pair's
                    // start; this also runs for a pair that was just removed.
                    if (EditorHelper.isSlideType(localDoc.getDocType())) {
                        ISolidObject clipObj = TextFormatUtils.objectAt(localDoc, startPos);
                        if (clipObj != null) {
                            DocumentFrame fileManager = SlideSupport.getDocumentOf(localDoc);
                            if (fileManager != null) {
                                fileManager.getMediator().handleLink(0, clipObj);
                            }
                        }
                    }

                    // The caret and selection refresh below runs only for slide documents with an
                    // active mediator.
                    if ((host.getActiveMediator() == null) || (!EditorHelper.isSlideType(localDoc.getDocType()))) {
                        continue;
                    }
                    // A type 14 editor has the object's text content refresh its links. Otherwise
                    // the active view's caret is reset to its own dot.
                    if (localEditor.getEditorType() == 14) {
                        ISolidObject so = TextFormatUtils.objectAt(localDoc, startPos);
                        if (so != null) {
                            TextContent txt = ((TextContent) so.getDataByPointer());
                            txt.refreshLinks();
                        }
                    } else if (host.getActiveMediator().getView().getEditor() != null) {
                        TextEditor editor1 = (TextEditor) host.getActiveMediator().getView().getEditor();
                        editor1.getCaret().setPosition(editor1.getCaret().getDot());
                    }

                    //刷新OA选中态
                    host.getActiveMediator().synchronizeState(host.getActiveMediator().getSelectedObjects());
                }

                // Releases the document before any repaint, so a detached text content gets its
                // document back first.
                releaseDocument(localDoc, wasDetached);
                // Refreshing happens only while ChartModel reports it.
                if (ChartModel.isRefreshing()) {
                    if (localEditor != null) {
                        localEditor.refreshCaret();
                    }

                    // A bound solid object has its text box recalculated and its data refreshed;
                    // object type 23 also rearranges comment items from the offset of its comment
                    // end.
                    if (getSolidObject() != null && clipMediator != null) {
                        clipMediator.getView().recalcTextBox(solidObject, 1);
                        if (solidObject.getObjectType() == 23) {
                            CommentSorter sorter = (CommentSorter) localDoc.getHandler(3);
                            sorter.arrangeItems(LayoutUtils.computeOffset(localEditor, localDoc.getPosition(solidObject.getWpCommentEnd())));
                        }

                        clipMediator.getView().getComponent().repaint();
                        ClipUtils.refreshData(solidObject.getDataByPointer());
                    } else if (clipMediator.getAppType() == 2) {
                        for (int i = 0; i < ranges.size(); i++) {
                            long begin = localDoc.getPosition((Integer) ranges.get(i));
                            i++;
                            long end = localDoc.getPosition((Integer) ranges.get(i));
                            clipMediator.getView().recalcView(localDoc, begin, end - begin);
                        }

                    }

                    if (host.getMainComponent() != null) {
                        host.getMainComponent().repaint();
                    }
                }

                return true;
            }
            return false;
        } catch (Exception e) {
            // Any exception counts as handled and reports success.
            return true;
        } finally {
            host.putProperty("LinkUpdate dataChange", null);
            if (localDoc != null) {
                localDoc.setLayoutLocked(isDocLayoutLocked);
                if (!jsutEndTransaction && localDoc.getDocument() != null && localDoc.getDocument().getData() == null) {
                    localDoc.getDocument().getData().getAttrs().endTransaction();
                }
            }
        }
    }

    /**
     * For kinds 0 and 1 it replaces one pair's text with the clip, restyles it, re-applies list
     * numbering, restores the selection and groups the change into undo. Kind 9 updates the sheet
     * viewport entry for this slot, kinds 7 and 13 refresh cross references, and other kinds do
     * nothing.
     */
    private void applyLinkChange(TextEditor editor, DocumentModel doc, ViewHandle handle, long start, long end, int i, Object clip) {
        long length;
        int kind = getKind();
        String text = null;
        if (kind == 0 || kind == 1) {
            if (!(clip instanceof ClipItem)) {
                return;
            }
            ClipItem item = (ClipItem) clip;
            Handler2 assistant = item.getAssistant();
            long unused = 0L;
            if (!(assistant instanceof ObjectNode)) {
                text = item.toString();
                if (handle.getState() == 0) {
                    String normalized = ChartModel.normalizeText(text);
                    // An empty normalised text becomes a single space, so length is at least 1 on
                    // this path.
                    text = normalized.length() == 0 ? " " : normalized;
                }
                if (text == null) {
                    return;
                } else {
                    length = text.length();
                }
            } else if (kind == 0) {
                text = item.toString();
                length = text == null ? 0 : text.length();
            } else {
                length = ((ObjectNode) assistant).getTextLength();
            }
            if (length <= 0) {
                return;
            }

            AttributeSet2 attrs = new AttributeSet2();
            boolean okInsert = false;
            UndoContext action = editor.getUndoContext();
            Command currentAction = action.getCurrentAction();
            Object obj = null;
            // When the undo context already has a current action, the change runs inside it and no
            // grouping or naming happens here.
            boolean uiOnTop = currentAction != null;
            boolean dataChange = host.getAttribute("LinkUpdate dataChange") != null;
            boolean isWriterText = EditorHelper.isWordType(doc.getDocType());
            boolean isTextBox = EditorHelper.isSlideType(doc.getDocType());
            // Grouping is skipped while restoring and in text boxes (slide documents).
            if (!uiOnTop && !restoring && !isTextBox) {
                int actionCount = action.getActionCount();
                if (actionCount > 0) {
                    currentAction = action.getActionAt(actionCount - 1);
                    // reuse the previous action only while it is the running link update
                    if (!skipUpdate && (!dataChange || !"\u81ea\u52a8\u66f4\u65b0\u94fe\u63a5".equals(currentAction.getPresentationName()))) {
                        // A new edit begins unless skipUpdate holds, or unless dataChange is set
                        // and the last action carries the name given at the end of this method.
                        // Later pairs of the same update therefore join the edit the first pair
                        // named.
                        editor.beginEdit();
                        host.setFlag("LinkUpdate dataChange", true);
                        currentAction = null;
                    }
                } else {
                    editor.beginEdit();
                    host.setFlag("LinkUpdate dataChange", true);
                }
            }
            // Only a reused action that is a CompoundEdit is reopened. It is pushed and begun here
            // so this pair's changes join it, and it is ended and finished at the end.
            CompoundEdit at = !restoring && !isTextBox && currentAction instanceof CompoundEdit
                    ? (CompoundEdit) currentAction : null;

            if (!uiOnTop && at != null) {
                editor.pushAction(at);
                at.begin();
            }

            PositionMarker posMap = editor.getDocument().getPositionMarker();
            int caret = 0;
            boolean isForward = false;
            int[] posArr = null;
            long[] selInfo = null;
            // Selection ranges are read only for word documents whose editor edits the document
            // itself, meaning no solid object or one that is being edited.
            boolean useCDocument = isWriterText && editor != null && doc != null && (solidObject == null || solidObject.isEditing());
            if (useCDocument) {
                selInfo = editor.getSelectionRanges();
            }

            boolean useEditor = false;
            // selInfo[0] is the count, and range k sits at 2k and 2k+1. An array shorter than
            // 2*count+2 is treated as incomplete: a count of 2 needs length 6. A null array falls
            // back to tracking the caret.
            if (isWriterText && (selInfo == null || selInfo.length < selInfo[0] * 2L + 2L)) {
                useCDocument = false;
                useEditor = selInfo == null;
            }

            CaretState cs = editor.getCaret();
            if (useCDocument) {
                // Each selection bound is marked in the PositionMarker so it follows the edit.
                // Starts are marked with false and ends with true, walking from the last range
                // down.
                posArr = new int[(int) selInfo[0] * 2];
                for (int b1 = (int) selInfo[0]; b1 > 0 && b1 * 2 + 1 < selInfo.length; b1--) {
                    posArr[b1 * 2 - 2] = posMap.mark(selInfo[b1 * 2], false);
                    posArr[b1 * 2 - 1] = posMap.mark(selInfo[b1 * 2 + 1], true);
                }
            } else if (useEditor) {
                // The caret dot and its direction are saved so the caret can be put back after the
                // rewrite.
                caret = posMap.mark(cs.getDot(), false);
                isForward = cs.isForward();
            }

            if (kind == 0) {
                if (text != null) {
                    // After a successful in-place replace, a WpDocument's range listener is told
                    // about the changed span.
                    if (doc.replaceString(start, end - start, text)) {
                        okInsert = true;
                        if (doc instanceof WpDocument) {
                            RangeListener rl = doc.getRangeListener();
                            if (rl != null) {
                                rl.onRangeChanged(doc, start, end - start, true);
                            }
                        }
                    } else {
                        ChartModel.setBusy(true);
                        if (handle.getState() == 0) {
                            if (SelectionUtil.isSpecialKind(editor.getEditorType())) {
                                length = SlideSupport.getHelper().insertTextAt(editor, start, text);
                            } else {
                                length = ClipSession.current.insertText(editor, start, text);
                            }
                        } else {
                            if (SelectionUtil.isSpecialKind(editor.getEditorType())) {
                                length = SlideSupport.getHelper().pasteClipAt(editor, start, item);
                            } else {
                                length = ClipSession.current.pasteItem(editor, start, item);
                            }
                        }
                        ChartModel.setBusy(false);
                        try {
                            attrs.append(doc.segmentAt(start + length + (end - start)).getElement().getAttributes(doc));
                        } catch (Exception e) {
                        }
                    }
                } else {
                    length = 0L;
                }
            } else {
                if (handle.getState() == 0 && (text == null || text.equals(" ") || text.length() == 0)) {
                    if (doc.replaceString(start, end - start, text)) {
                        okInsert = true;
                    } else {
                        ChartModel.setBusy(true);
                        if (EditorHelper.isSlideType(doc.getDocType())) {
                            length = SlideSupport.getHelper().insertTextAt(editor, start, " ");
                        } else {
                            length = ClipSession.current.insertText(editor, start, " ");
                        }
                        ChartModel.setBusy(false);
                    }
                } else {
                    ChartModel.setBusy(true);
                    if (EditorHelper.isSlideType(doc.getDocType())) {
                        length = SlideSupport.getHelper().replaceRangeWith(editor, start, end, item, false);
                    } else {
                        // In non-slide documents, an art object that the comment sorter reports as
                        // being edited has its edit stopped and the caret is resynced before
                        // pasting.
                        ShapeSelectionEditor artEditor = (ShapeSelectionEditor) editor.getShapeEditor();
                        CommentSorter cs2 = (CommentSorter) doc.getHandler(3);
                        if (cs2.findEditingObject(editor) != null && artEditor.getView().isEditing()) {
                            artEditor.getView(editor).stopEdit();
                            cs.resync();
                        }
                        // When the paste is impossible, the position marks are released, the undo
                        // group is closed or the edit named, and the method returns with the range
                        // unchanged.
                        if (!ClipSession.current.canPaste(editor, item, start)) {
                            if (useCDocument) {
                                for (int b1 = posArr.length - 1; b1 >= 0; b1--) {
                                    posMap.release(posArr[b1]);
                                }
                            } else if (useEditor) {
                                posMap.release(caret);
                            }

                            ChartModel.setBusy(false);
                            if (!uiOnTop && at != null) {
                                at.end();
                                ((ShapeEditor) action).finishEdit();
                            } else if (!skipUpdate && !restoring) {
                                editor.setEditName("\u81ea\u52a8\u66f4\u65b0\u94fe\u63a5");
                            }

                            return;
                        }
                        if (ClipSession.current.getPasteEnd() > start) {
                            length = ClipSession.current.getPasteEnd() - start;
                        } else {
                            if (text == null || text.length() == 0) {
                                text = " ";
                            }
                            length = text.length();
                        }
                    }
                    ChartModel.setBusy(false);
                    if (item.getAssistant() instanceof ObjectNode) {
                        length = ((ObjectNode) item.getAssistant()).getTextLength();
                    }
                }
            }
            // Moves the pair's start index to the new content, as in insertClipAt.
            doc.getLayoutCache().update((Integer) ranges.get(i), start);
            if (!okInsert) {
                app.style2.AttrStyleManager cf = (app.style2.AttrStyleManager) doc.getStyleManager();
                cf.applyLinkStyle(attrs, getSlot());
                cf.applyDefaults(attrs, null);
                doc.applyAttributes(start, length, attrs);

                if (isWriterText) {
                    // In word documents the numbering of lists inside the new content is
                    // re-applied, unless the type at start is 5.
                    ArrayList list = SelectionUtil.typeOf(start) == 5 ? null : ListNumbering.collectLists(doc, start, start + length, null);
                    if (list != null && list.size() > 0) {
                        NumberingFormatter fmt = (NumberingFormatter) doc.getHandler(6);
                        long[] listRanges = new long[]{start};
                        ListNumbering.applyNumbering(doc, fmt, listRanges, list, false, true);
                        fmt.applyListRanges(list, false, listRanges, true);
                    }
                }

                boolean oldSuppressed = UndoRedoManager.isRunning();
                UndoRedoManager.setSuppressed(false);
                // Old text is removed only if something was inserted or start is editable. The
                // removal deletes end-start characters after the new content: range [10,20) with 4
                // new characters removes [14,24).
                boolean isDiffRangesOK = (length == 0L && !editor.canEdit(start, 0L)) ? false : true;
                if (isDiffRangesOK) {
                    doc.removeText(start + length, end - start);
                }

                //刷新OA选中态
                TextEditor cEditor = EditorHelper.getActiveEditor(host);
                // Shape selection is synchronised only when the host's active editor is this
                // editor, matched by hashCode, and the view mode is 1.
                if (cEditor != null && host.getViewMode() == 1 && cEditor.hashCode() == editor.hashCode()) {
                    editor.getShapeEditor().synchronizeState(editor.getShapeEditor().getSelectedObjects());
                }

                // Caret updates stay off while the selection is rebuilt and are switched back on
                // afterwards.
                cs.setUpdate(false);
                cs.setUpdate(false);
                // The old selection ranges are taken out and each is passed to the field and
                // comment models. Then every mark is read back as its moved position, released,
                // and applied as the new selection.
                if (useCDocument) {
                    long[] oldRange = new long[posArr.length];
                    TextSelection rs = (TextSelection) editor.getCaret();
                    boolean shouldRefreshHdrModel = isWriterText && DocumentHelper2.hasFieldModel(doc);
                    boolean shouldRefreshVbarModel = isWriterText && ChartModel.isFlagSet(doc, 0);
                    TextSelection rsCopy = (TextSelection) editor.getSecondarySelection();
                    for (int b1 = (int) selInfo[0]; b1 > 0 && b1 * 2 + 1 < selInfo.length; b1--) {
                        oldRange[b1 * 2 - 2] = selInfo[b1 * 2];
                        oldRange[b1 * 2 - 1] = selInfo[b1 * 2 + 1];
                        if (shouldRefreshHdrModel) {
                            FieldManager fm = (FieldManager) doc.getHandler(5);
                            fm.paintRangeBounds(selInfo[b1 * 2], selInfo[b1 * 2 + 1], rsCopy);
                        }
                        if (shouldRefreshVbarModel) {
                            CommentManager cba = (CommentManager) doc.getHandler(1);
                            cba.applyLinkRange(selInfo[b1 * 2], selInfo[b1 * 2 + 1], rsCopy);
                        }
                    }
                    rs.removeRanges(oldRange);
                    for (int b1 = posArr.length - 1; b1 >= 0; b1--) {
                        oldRange[b1] = posMap.positionOf(posArr[b1]);
                        posMap.release(posArr[b1]);
                    }
                    cs.applySelection(oldRange, 0, false, true);
                } else if (useEditor) {
                    // Puts the caret on the moved mark with its saved direction and releases the
                    // mark.
                    cs.moveTo(posMap.positionOf(caret), isForward);
                    posMap.release(caret);
                }

                cs.setUpdate(true);
                cs.setUpdate(true);

                UndoRedoManager.setSuppressed(oldSuppressed);
            }

            // A reopened group is ended and finished. Otherwise the new edit gets the name that
            // later pairs look for when deciding to reuse it.
            if (!uiOnTop && at != null) {
                at.end();
                ((ShapeEditor) action).finishEdit();
            } else if (!skipUpdate && !restoring && !isTextBox) {
                editor.setEditName("\u81ea\u52a8\u66f4\u65b0\u94fe\u63a5");
            }

        } else if (kind == 9) {
            // Kind 9 works on the viewport entry in table 86 at this slot. A flag of
            // Integer.MAX_VALUE is replaced by the index, in table 96, of a CellRange built from
            // the viewport's left, width, right and height.
            Object obj = doc.getDocument().getEntry(86, getSlot());
            if (obj instanceof SheetViewport) {
                SheetViewport sv = (SheetViewport) obj;
                if (sv.getFlagValue() == Integer.MAX_VALUE) {
                    sv.setFlagValue(doc.getDocument().indexOfValue(96, new CellRange(sv.getLeft(), sv.getWidthPx(), sv.getRight(), sv.getHeightPx())));
                }
                Object p = handle.getPayload();
                // A CellRange payload's bounds are copied into the viewport, the handle is
                // attached to it, and the entry is stored again.
                if (p instanceof CellRange) {
                    CellRange cr = (CellRange) p;
                    sv.setTop(cr.getTop());
                    sv.setRight(cr.getRight());
                    sv.setLeft(cr.getLeft());
                    sv.setBottom(cr.getBottom());
                    sv.attachHandle(handle);
                    doc.getDocument().replaceItem(86, getSlot(), sv);
                }
            }
            // With an editor, attributes at start are reset for one character and a two-character
            // range is marked.
            if (editor != null) {
                doc.applyAttributes(start, 1L, new AttributeSet2());
                SelectionUtil.markRange(editor, start, 2L);
            }
        } else {
            if (kind == 7 || kind == 13) {
                CrossRefController crc = (CrossRefController) doc.getHandler(16);
                crc.refreshRefs(start);
            }
        }
    }

    /**
     * Tells a ShapeEditor controller that this link's range changed, then flushes the session
     * manager of the document's app.
     */
    private void refreshLinkState(DocumentModel doc) {
        DocumentController ctrl = doc.getController();
        if (ctrl instanceof ShapeEditor) {
            ((ShapeEditor) ctrl).notifyRangeChanged(doc, this.getDisplayName(), this.getPageNo());
        }
        doc.getDocument().getData().getApp().getSessionManager().flush();
    }

    /**
     * Shows pair i through the comment manager. The binder is applied first, and kind 6 drops its
     * cached object. It returns when there is no document or no ranges, or when i is outside 0 to
     * pairs-1.
     */
    @Override
    public void setIndex(int i) {
        if (host != null) {
            this.applyBinder(host);
        }
        if (this.getKind() == 6) {
            solidObject = null;
        }
        DocumentModel doc = this.resolveDocument(host);
        boolean wasDetached = detached;
        if (doc == null || ranges == null || i < 0 || i >= ranges.size() / 2) {
            return;
        }

        long start = doc.getPosition((Integer) ranges.get(i * 2));
        long end = doc.getPosition((Integer) ranges.get(i * 2 + 1));

        // For a bound object at a position with these type bits, bits 32-59 of start must match
        // the same bits of the text content's key. Start (7<<32)+100 gives 7, so a key from any
        // other value returns early.
        if (this.getSolidObject() != null && TextEditUtil.getTypeBits(start) == 5764607523034234880L) {
            SolidContentInterface content = this.getSolidObject().getDataByPointer();
            if (content instanceof TextContent) {
                int version = (int) ((((TextContent) content).getKey() & 0xfffffffffffffffL) >> 32);
                int version2 = (int) ((start & 0xfffffffffffffffL) >> 32);
                if (version != version2) {
                    return;
                }
            }
        }

        CommentManager cba = (CommentManager) doc.getHandler(1);
        // The range is applied only when both ends resolve to something other than -1.
        if (start != -1 && end != -1) {
            cba.applyRange(ClipUtils.getMediator(host, getDisplayName(), getPageNo()), this.getSolidObject(), getPageNo(), start, end);
        }
        releaseDocument(doc, wasDetached);
    }

    /**
     * Breaks pair i; values outside 0 to pairs-1 are ignored.
     */
    @Override
    public void setPageNo2(int i) {
        if (i < 0 || i >= ranges.size() / 2) {
            return;
        }
        breakLink((Integer) ranges.get(i * 2), (Integer) ranges.get(i * 2 + 1));
    }

    /**
     * Breaks the pair that indexOfRange returns for pos.
     */
    public void removeRangeAtPos(long pos) {
        if (ranges == null || ranges.size() <= 0) {
            return;
        }
        int idx = indexOfRange(pos);
        if (idx < 0 || idx >= ranges.size() / 2) {
            return;
        }

        breakLink((Integer) ranges.get(idx * 2), (Integer) ranges.get(idx * 2 + 1));
    }

    /**
     * Returns the pair number whose range holds pos, using start <= pos < end. With pairs [10,20)
     * and [30,40), pos 35 gives 1. It returns 0 when nothing matches or there is no document, the
     * same value as the first pair.
     */
    public int indexOfRange(long pos) {
        if (ranges == null || ranges.size() <= 0) {
            return 0;
        }
        DocumentModel doc = this.getDocument();
        boolean wasDetached = detached;
        if (doc == null) {
            return 0;
        }
        for (int i = 0; i < ranges.size(); i += 2) {
            if (doc.getPosition((Integer) ranges.get(i)) <= pos && doc.getPosition((Integer) ranges.get(i + 1)) > pos) {
                releaseDocument(doc, wasDetached);
                return i / 2;
            }
        }
        releaseDocument(doc, wasDetached);
        return 0;
    }

    //设置断开链接属性
    private void breakLink(int start1, int end1) {
        // Every early return resets AppOptions' skip-refresh flag. The editor comes from the solid
        // object's text content or from ClipUtils, and a range that isn't editable is left alone.
        DocumentModel doc = this.getDocument();
        boolean wasDetached = detached;
        if (doc == null) {
            AppOptions.setSkipRefresh(false);
            return;
        }

        long start = doc.getPosition(start1);
        long end = doc.getPosition(end1);

        TextEditor editor = null;
        if (this.getSolidObject() != null && solidObject.getDataByPointer() instanceof TextContent) {
            editor = ((TextContent) solidObject.getDataByPointer()).getEditor();
        } else {
            editor = ClipUtils.getEditorFor(this.getDisplayName(), this.getPageNo(), start, getObjectId(), host);
        }
        if (editor == null) {
            AppOptions.setSkipRefresh(false);
            return;
        }

        if (!LockedTextHelper.isRangeEditable(editor, start, end - start)) {
            AppOptions.setSkipRefresh(false);
            return;
        }

        // For text content, a RefreshAction with false is added before the changes and one with
        // true after them, so both ends of the edit refresh.
        editor.beginEdit();
        if (this.getSolidObject() != null && solidObject.getDataByPointer() instanceof TextContent) {
            doc.addAction(new RefreshAction(doc, (TextContent) solidObject.getDataByPointer(), false));
        }
        Object entry = null;
        // Kind 9 hands the range to LinkRemover and ends without range commands.
        if (this.getKind() == 9) {
            LinkRemover.removeLinkRange(editor, doc, start, end);
            if (this.getSolidObject() != null && solidObject.getDataByPointer() instanceof TextContent) {
                doc.addAction(new RefreshAction(doc, (TextContent) solidObject.getDataByPointer(), true));
            }
            editor.setEditName("断开链接");
            releaseDocument(doc, wasDetached);
            if (host.getMainComponent() != null) {
                host.getMainComponent().repaint();
            }
            return;
        }

        AttributeStore fmt = doc.getStyleManager();
        CellCursor cc = doc.createCursor(start);
        CellCursor ccSt = cc;
        DoorData data = doc.getDocument();
        long startPoint = start;
        long endPoint = end;
        // clear the link attributes run by run, keeping runs that belong to kind 9 links
        while (cc != null && cc.getStartPos() < end) {
            // The run's link id, as an absolute value, finds the owning link in table 79. Trace
            // with runs [0,5) plain, [5,8) kind 9, [8,12) plain and end 12: at the kind 9 run,
            // [0,5] is cleared and startPoint jumps to 8 with endPoint 12. After the loop [8,12]
            // is cleared, and [5,8) keeps its attributes.
            entry = data.getEntry(79, Math.abs(fmt.getLinkId(cc.getAttrs())));
            long newNextPos = cc.getEndPos();
            if (entry != null && ((LinkRange) entry).getKind() == 9) {
                if (startPoint != cc.getStartPos()) {
                    this.clearRange(doc, startPoint, endPoint, 0);
                }
                startPoint = newNextPos;
            }
            endPoint = (startPoint == newNextPos) ? end : newNextPos;
            cc = cc.next();
            // ccSt holds the last non-null cursor so the chain can be released after the loop ends
            // on null.
            ccSt = cc != null ? cc : ccSt;
        }
        if (endPoint >= end) {
            this.clearRange(doc, startPoint, endPoint, 0);
        }
        CellCursor.release(ccSt);
        // The pair is removed by value. The clear command fires before the range command and is
        // non-null only when no pairs remain, so the last break removes the link entry too.
        Command command = this.removeRangeOp(start1, end1);

        if (host.getMainComponent() != null) {
            host.getMainComponent().repaint();
        }
        doc.fireCommand(createClearCommand(doc));
        doc.fireCommand(command);
        if (this.getSolidObject() != null && solidObject.getDataByPointer() instanceof TextContent) {
            doc.addAction(new RefreshAction(doc, (TextContent) solidObject.getDataByPointer(), true));
        }
        editor.setEditName("断开链接");
        editor.refreshCaret();
        editor.refresh();
        editor.getCaret().setPosition(editor.getCaret().getDot());
        releaseDocument(doc, wasDetached);
        // The caret and selection refresh below runs only for slide documents with an active
        // mediator, as in updateLinkData.
        if ((host.getActiveMediator() == null) || (!EditorHelper.isSlideType(doc.getDocType()))) {
            return;
        }
        if (editor.getEditorType() == 14) {
            ISolidObject so = TextFormatUtils.objectAt(doc, start);
            if (so != null) {
                TextContent txt = ((TextContent) so.getDataByPointer());
                txt.refreshLinks();
            }
        } else if (host.getActiveMediator().getView().getEditor() != null) {
            TextEditor editor1 = (TextEditor) host.getActiveMediator().getView().getEditor();
            editor1.getCaret().setPosition(editor1.getCaret().getDot());
        }
        //刷新OA选中态
        host.getActiveMediator().synchronizeState(host.getActiveMediator().getSelectedObjects());
    }

    /**
     * version goes to applyLinkStyle as the slot for the style. The suspend state is disabled
     * during the reset and then restored. The reset runs only for 0 <= start < end <= the document
     * end.
     */
    private void clearRange(DocumentModel doc, long start, long end, int version) {
        app.style2.AttrStyleManager fmt = (app.style2.AttrStyleManager) doc.getStyleManager();
        AttributeSet2 as = new AttributeSet2();
        fmt.applyLinkStyle(as, version);
        boolean ok = doc.getSuspendState().isEnabled();
        doc.getSuspendState().setEnabled(false);
        if (start >= 0 && end > start && end <= DocumentViewUtils.getEndPosition(doc, end)) {
            ((WpDocument) doc).resetAttributes(start, end - start, as);
        }
        doc.getSuspendState().setEnabled(ok);
    }

    /**
     * Empty pairs are removed on the way. For example, at i=1 with [a,b] empty, both entries go
     * and i drops to -1, so the next pass starts at 0 again. Kind 9 removes each range through
     * LinkRemover. Kinds 7 and 13 clear the table 79 entry and collect records in one
     * CompoundEdit, which is returned; otherwise null.
     */
    @Override
    public Command unlinkAll() {
        if (ranges == null || ranges.size() < 2) {
            return null;
        }
        DocumentModel doc = this.getDocument();
        boolean wasDetached = detached;
        if (doc == null) {
            return null;
        }

        Command c = null;
        DoorData data = doc.getDocument();
        int k = getKind();
        for (int i = 0; i < ranges.size(); i++) {
            long start = doc.getPosition((Integer) ranges.get(i));
            i++;
            long end = doc.getPosition((Integer) ranges.get(i));
            if (start >= end) {
                ranges.remove(i - 1);
                ranges.remove(i - 1);
                i -= 2;
                continue;
            }
            if (k == 9) {
                TextEditor e = ClipUtils.getEditorFor(
                        getDisplayName(), this.getPageNo(), start, getObjectId(), host);
                LinkRemover.removeLinkRange(e, doc, start, end);
                refreshLinkState(doc);
            } else if (k == 7 || k == 13) {
                if (c == null) {
                    c = new CompoundEdit();
                }

                data.replaceItem(79, getSlot(), null);

                c.add(new RangeCommandRecord(data, false, 79, getSlot(), this, null));

                // needsRefresh is raised only around refreshRefs, so the cross-reference
                // controller refreshes regardless of its own state.
                CrossRefController crc = (CrossRefController) doc.getHandler(16);
                crc.needsRefresh = true;
                crc.refreshRefs(start);
                crc.needsRefresh = false;
            }

        }
        if (c != null) {
            ((CompoundEdit) c).end();
        }
        releaseDocument(doc, wasDetached);
        return c;
    }

    /**
     * A long[] argument removes every pair lying wholly inside [arg[0], arg[1]], a null argument
     * removes all pairs, and any other argument removes nothing. The returned command records the
     * old and new vectors plus the clear command.
     */
    @Override
    public Command removeRanges(Object arg) {
        if (ranges == null) {
            return null;
        }
        DocumentModel doc = this.getDocument();
        boolean wasDetached = detached;
        if (doc == null) {
            return null;
        }
        Vector old = new Vector(ranges.size());
        for (int i = 0; i < ranges.size(); i++) {
            old.add((Integer) ranges.get(i));
        }
        long[] ls = null;
        if (arg instanceof long[]) {
            ls = (long[]) arg;
            for (int i = 0; i < ranges.size(); i++) {
                long start = doc.getPosition((Integer) ranges.get(i));
                i++;
                long end = doc.getPosition((Integer) ranges.get(i));
                if (start >= ls[0] && end <= ls[1]) {
                    ranges.remove(i - 1);
                    ranges.remove(i - 1);
                    i -= 2;
                }
            }
        } else if (arg == null) {
            ranges.removeAllElements();
        }

        CompoundEdit command = new CompoundEdit();
        Vector n = new Vector(ranges.size());
        for (int i = 0; i < ranges.size(); i++) {
            n.add((Integer) ranges.get(i));
        }
        RangeCommandRecord rcr = new RangeCommandRecord(
                doc.getDocument(), this, old, n);
        command.add(rcr);
        command.add(createClearCommand(doc));
        command.end();
        releaseDocument(doc, wasDetached);
        // For kind 9 the live vector goes back to its old contents once the command has been
        // built, so only the command reflects the removal.
        if (this.getKind() == 9) {
            ranges = old;
        }
        return command;
    }

    /**
     * Returns null while any pair remains or while suppressed. Otherwise it records the link
     * manager's command, or closes the current view when the binder is missing, and clears this
     * slot in table 79.
     */
    private Command createClearCommand(DocumentModel doc) {
        if (ranges.size() > 0 || suppressed) {
            return null;
        }
        CompoundEdit command = new CompoundEdit();
        Document2 bd = host.getDocumentManager().findBinder(
                this.getNodeName());
        if (bd != null) {
            command.add(bd.getLinkManager().createCommand(this));
        } else {
            ClipUtils.closeView(host, ClipUtils.getCurrentView(host));
        }
        DoorData data = doc.getDocument();
        data.replaceItem(79, getSlot(), null);
        command.add(new RangeCommandRecord(data,
                false, 79, getSlot(), this, null));
        // Kind 9 also clears the viewport in table 86, plus the positioned frame in table 90 at
        // the index the viewport stores, each with its own undo command.
        if (getKind() == 9) {
            SheetViewport nv = (SheetViewport) data.getEntry(
                    86, this.getSlot());
            int nvVer = nv.getIdIndex(32713);
            PositionedFrame pv = (PositionedFrame) PositionRegistry.lookup(doc.getDocument(), 90, nvVer);
            data.replaceItem(86, getSlot(), null);
            command.add(new LinkUndoCommand(nv, getSlot(), data));
            if (pv != null) {
                data.replaceItem(90, nvVer, null);
                command.add(new LinkRestoreCommand(pv, nvVer, data));
            }
        }
        command.end();
        return command;
    }

    /**
     * Clears link styling over startIndex..endIndex when asked, then appends that pair to ranges
     * and returns the record.
     */
    public Command refreshRange(boolean clear) {
        DocumentModel doc = this.getDocument();
        boolean wasDetached = detached;
        if (doc == null) {
            return null;
        }
        long[] ls = new long[]{
                doc.getPosition(startIndex),
                doc.getPosition(endIndex)};
        if (clear) {
            clearRange(doc, ls[0], ls[1], getSlot());
        }
        releaseDocument(doc, wasDetached);
        return appendRange(startIndex, endIndex);
    }

    /**
     * Creates position indices for start and end. When a link style entry exists and the style
     * index is >= 0, a fresh DocInfo is stored there after its command has fired. The pair is then
     * appended.
     */
    public Command addLinkRange(long start, long end) {
        DocumentModel doc = this.getDocument();
        boolean wasDetached = detached;
        if (doc == null) {
            return null;
        }
        int s = doc.createPosition(start, true);
        int e = doc.createPosition(end, false);
        DoorData dd = doc.getDocument().getData().getDataAt(OfficeConstants.linkStyleKey);
        if (dd != null) {
            if (getStyleIndex() >= 0) {
                DocInfo di = createInfo();
                RangeCommandRecord rcr = new RangeCommandRecord(dd, true, getStyleGroup(),
                        getStyleIndex(), dd.getValue(getStyleGroup(), getStyleIndex()), di);
                doc.fireCommand(rcr);
                dd.putObject(getStyleGroup(), getStyleIndex(), di);
            }
        }
        releaseDocument(doc, wasDetached);
        return appendRange(s, e);
    }

    /**
     * Adds the pair at the end. The returned record holds old and new snapshots, where old is null
     * for the first pair.
     */
    public Command appendRange(int start, int end) {
        DocumentModel doc = this.getDocument();
        boolean wasDetached = detached;
        if (doc == null) {
            return null;
        }
        Object c = null;
        RangeCommandRecord rcr = null;
        if (ranges == null) {
            ranges = new Vector(2);
            ranges.add(start);
            ranges.add(end);
            Vector n = new Vector(ranges.size());
            for (int i = 0; i < ranges.size(); i++) {
                n.add((Integer) ranges.get(i));
            }
            rcr = new RangeCommandRecord(doc.getDocument(),
                    this, null, n);
        } else {
            Vector old = new Vector(ranges.size());
            for (int i = 0; i < ranges.size(); i++) {
                old.add((Integer) ranges.get(i));
            }
            ranges.add(start);
            ranges.add(end);
            Vector n = new Vector(ranges.size());
            for (int i = 0; i < ranges.size(); i++) {
                n.add((Integer) ranges.get(i));
            }
            rcr = new RangeCommandRecord(doc.getDocument(),
                    this, old, n);
        }

        releaseDocument(doc, wasDetached);
        return rcr;
    }

    /**
     * Returns a record of the vector before and after the removal; with no pairs it returns null.
     */
    public Command removeRangeOp(int s, int e) {
        DocumentModel doc = this.getDocument();
        boolean wasDetached = detached;
        if (doc == null) {
            return null;
        }
        Command c = null;
        if (ranges == null || ranges.size() <= 0) {
            releaseDocument(doc, wasDetached);
            return c;
        }
        Vector old = new Vector(ranges.size());
        for (int i = 0; i < ranges.size(); i++) {
            old.add((Integer) ranges.get(i));
        }
        // Vector.remove(Object) matches Integer by value and drops the first equal entry, so s and
        // e must be a stored pair for the vector to stay aligned.
        ranges.remove(new Integer(s));
        ranges.remove(new Integer(e));
        Vector n = new Vector(ranges.size());
        for (int i = 0; i < ranges.size(); i++) {
            n.add((Integer) ranges.get(i));
        }
        return new RangeCommandRecord(doc.getDocument(),
                this, old, n);
    }

    /**
     * Resolves startIndex, or returns -1 without a document. Kind 9 also caches start+1 for
     * getEndTime.
     */
    public long getStartTime() {
        DocumentModel doc = this.getDocument();
        boolean wasDetached = detached;
        if (doc == null) {
            return -1;
        }
        long time = doc.getPosition(startIndex);
        releaseDocument(doc, wasDetached);
        if (this.getKind() == 9) {
            cachedPosition = time + 1;
        }
        return time;
    }

    /**
     * Kind 9 returns the cached value, so getStartTime must run first. Other kinds resolve
     * endIndex, or return -1 without a document.
     */
    public long getEndTime() {
        if (this.getKind() == 9) {
            return cachedPosition;
        }
        DocumentModel doc = this.getDocument();
        boolean wasDetached = detached;
        if (doc == null) {
            return -1;
        }
        long time = doc.getPosition(endIndex);
        releaseDocument(doc, wasDetached);
        return time;
    }

    /**
     * With exactly one pair, the existing indices are moved to start and end. Otherwise a new
     * single pair replaces the whole vector, dropping any other pairs.
     */
    public void setRangeBounds(DocumentModel doc, long start, long end) {
        if (ranges != null && ranges.size() == 2) {
            doc.getLayoutCache().update((Integer) ranges.get(0), start);
            doc.getLayoutCache().update((Integer) ranges.get(1), end);
        } else {
            int s = doc.createPosition(start, true);
            int e = doc.createPosition(end, false);
            ranges = new Vector(2);
            ranges.add(s);
            ranges.add(e);
        }
    }

    /**
     * Replaces startIndex only when a document resolves; releaseDocument is still called with a
     * null document.
     */
    public void setStart(long start) {
        DocumentModel doc = this.getDocument();
        boolean wasDetached = detached;
        if (doc != null) {
            startIndex = doc.createPosition(start, true);
        }
        releaseDocument(doc, wasDetached);
    }

    /**
     * Replaces endIndex only when a document resolves, mirroring setStart.
     */
    public void setEnd(long end) {
        DocumentModel doc = this.getDocument();
        boolean wasDetached = detached;
        if (doc != null) {
            endIndex = doc.createPosition(end, false);
        }
        releaseDocument(doc, wasDetached);
    }

    public int getObjectId() {
        return objectId;
    }

    /**
     * Clears both caches so the object and document are looked up again under the new id.
     */
    public void setObjectId(int objectId) {
        this.objectId = objectId;
        solidObject = null;
        document = null;
    }

    /**
     * Returns resolved positions in vector order and removes any pair with an end that resolves
     * below 0. For kind 9 the second value is the first plus one. Null comes back without a
     * document or ranges, or on an exception.
     */
    public Vector getRangeValues() {
        try {
            DocumentModel doc = this.getDocument();
            boolean wasDetached = detached;
            if (doc == null || ranges == null) {
                releaseDocument(doc, wasDetached);
                return null;
            }

            Vector times = new Vector(ranges.size());
            int i = 0;
            while (i < ranges.size()) {
                // drop the whole pair when one of its ends no longer resolves
                if (doc.getPosition((Integer) ranges.get(i)) < 0) {
                    // An even index removes the pair starting there; an odd index removes the pair
                    // starting one before it. The index is not advanced because the vector has
                    // shifted.
                    if (i % 2 == 0) {
                        ranges.remove(i);
                        ranges.remove(i);
                        continue;
                    }
                    ranges.remove(i - 1);
                    ranges.remove(i - 1);
                    continue;
                }
                if (i == 1 && getKind() == 9) {
                    times.add(((Long) times.get(0)).longValue() + 1L);
                } else {
                    times.add(doc.getPosition(((Integer) ranges.get(i)).intValue()));
                }
                i++;
            }
            releaseDocument(doc, wasDetached);
            return times;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * True when any pair has start < end; false when there are no values or every pair is empty.
     */
    @Override
    public boolean isReady() {
        Vector rv = getRangeValues();
        if ((rv == null)) {
            return false;
        }
        for (int i = 0; i < rv.size(); i++, i++) {
            long s = (Long) rv.get(i);
            long e = (Long) rv.get(i + 1);
            if (s < e) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks the object up only once per cache, by display name, page and objectId.
     */
    protected ISolidObject getSolidObject() {
        if (objectId != -1 && solidObject == null) {
            solidObject = ClipUtils.findObject(this.getDisplayName(),
                    this.getPageNo(), objectId, host);
        }
        return solidObject;
    }

    protected DocumentModel getDocument() {
        return this.resolveDocument(host);
    }

    /**
     * A bound object's text content supplies the document and sets detached. Otherwise the cache
     * is used, or rebuilt through ClipUtils from the binder found by display name.
     */
    protected DocumentModel resolveDocument(AppContext2 app) {
        if (this.getSolidObject() != null) {
            if (solidObject.getDataByPointer() instanceof TextContent) {
                detached = !((TextContent) solidObject.getDataByPointer()).isLive();
                return ((TextContent) solidObject.getDataByPointer()).getDocumentModel();
            }
        }
        if (document != null && (document.getDocument() == null
                || (document.getDocument() != null && document.getDocument().getData() == null))) {
            document = null;
        }

        if (document == null) {
            if (app == null) {
                return null;
            }
            Document2 bd = app.getDocumentManager().findBinder(
                    getDisplayName());
            if (bd != null) {
                DoorData dd = bd.getDataAt(getPageNo());
                if (dd != null && dd.getCopy() != null) {
                    // The position hint comes from the first pair, else from a non-zero
                    // startIndex, else 0, converted with the data's copy.
                    if (ranges != null && ranges.size() > 1) {
                        document = ClipUtils.getDocumentFor(getDisplayName(), this.getPageNo(),
                                SegmentIndex.toPosition((Integer) ranges.get(0), dd.getCopy()), getObjectId(), app);
                    } else if (startIndex != 0) {
                        document = ClipUtils.getDocumentFor(getDisplayName(), this.getPageNo(),
                                SegmentIndex.toPosition(startIndex, dd.getCopy()), getObjectId(), app);
                    } else {
                        document = ClipUtils.getDocumentFor(getDisplayName(),
                                this.getPageNo(), 0L, getObjectId(), app);
                    }
                } else {
                    document = ClipUtils.getDocumentFor(getDisplayName(),
                            this.getPageNo(), 0L, getObjectId(), app);
                }
            }
        }
        return document;
    }

    /**
     * Gives the document back to the text content only when it was detached at resolve time.
     */
    protected void releaseDocument(DocumentModel doc, boolean wasDetached) {
        if (wasDetached && solidObject != null && solidObject.getDataByPointer() instanceof TextContent) {
            ((TextContent) solidObject.getDataByPointer()).attachDocument(doc);
        }
    }

    public void reset() {
        solidObject = null;
        document = null;
    }

    public void setDocument(DocumentModel doc) {
        document = doc;
    }

    public DocumentModel getCachedDocument() {
        return document;
    }

    /**
     * Matches with no object and no objectId, or with the same cached object. The names are
     * compared by reference and the style group and kind must match.
     */
    public boolean matches(ViewHandle handle, ISolidObject obj, int kind) {
        if ((obj == null && objectId == -1) || (obj != null && getSolidObject() == obj)) {
            if (handle.getDisplayName() == getNodeName()
                    && handle.getStyleGroup() == getStyleGroup()
                    && kind == getKind()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Slide updates are suspended at the start and resumed at the end. Pairs with an end below 0
     * are removed. When this binder's link manager knows the link, its handle gets this kind and
     * is re-applied with restoring set.
     */
    @Override
    public void onAttach(Document2 binder, boolean versionDiff) {
        DocumentModel doc = this.resolveDocument(binder.getApp());
        if (doc != null && EditorHelper.isSlideType(doc.getDocType())) {
            TextFormatUtils.suspendUpdates(SlideSupport.getDocumentOf(doc));
        }
        boolean wasDetached = detached;
        if (doc != null && ranges != null) {
            int i = 0;
            while (i < ranges.size()) {
                // Both ends must resolve to 0 or more; otherwise the pair is removed and i stays
                // put.
                if (doc.getPosition((Integer) ranges.get(i)) >= 0 && doc.getPosition((Integer) ranges.get(i + 1)) >= 0) {
                    i += 2;
                    continue;
                }
                ranges.remove(i);
                ranges.remove(i);
            }
        }

        releaseDocument(doc, wasDetached);

        Document2 bd = binder.getApp().getDocumentManager().findBinder(
                this.getNodeName());
        if (bd != null) {
            if (bd.getLinkManager().lookup(this) == null) {
                return;
            }

            ViewHandle vh = bd.getLinkManager().getHandle(this, false);
            if (vh != null) {
                vh.setType(this.getKind());
                // The handle is re-applied when its name is a different instance from this link's
                // display name, or when versionDiff is false.
                if (vh.getDisplayName() != getDisplayName() || !versionDiff) {
                    restoring = true;
                    attachHandle(vh);
                    restoring = false;
                }
            }
        }
        if (!(doc == null || !EditorHelper.isSlideType(doc.getDocType()))) {
            TextFormatUtils.resumeUpdates(SlideSupport.getDocumentOf(doc));
        }
    }

    /**
     * Removes empty pairs using the same index step-back as unlinkAll. Kind 9 also removes each
     * remaining range through LinkRemover and refreshes the link state.
     */
    @Override
    public void onDetach(Document2 binder, boolean versionDiff) {
        if (ranges == null || ranges.size() < 2) {
            return;
        }

        DocumentModel doc = this.getDocument();
        boolean wasDetached = detached;
        if (doc == null) {
            return;
        }

        for (int i = 0; i < ranges.size(); i++) {
            long start = doc.getPosition((Integer) ranges.get(i));
            i++;
            long end = doc.getPosition((Integer) ranges.get(i));
            if (start >= end) {
                ranges.remove(i - 1);
                ranges.remove(i - 1);
                i -= 2;
            } else if (getKind() == 9) {
                TextEditor e = ClipUtils.getEditorFor(
                        getDisplayName(), this.getPageNo(), start, getObjectId(), host);
                LinkRemover.removeLinkRange(e, doc, start, end);
                refreshLinkState(doc);
            }

        }
        releaseDocument(doc, wasDetached);
    }

    @Override
    public int getChildCount() {
        // Reports pairs, not entries: a vector of 6 indices gives 3.
        return ranges == null ? 0 : ranges.size() / 2;
    }

    @Override
    public void setChildren(Vector childList) {
        // Keeps a shallow clone of the given vector; null leaves ranges as it was.
        if (childList != null) {
            ranges = (Vector) childList.clone();
        }
    }

    @Override
    public Vector getChildren() {
        // Returns the live vector, so callers' changes alter this link's pairs.
        return ranges;
    }

    @Override
    public int getDoorsObjectType() {
        return 0x360000;
    }

    @Override
    public void adjustBeforeSave(DoorData data, int len, int version) {
        super.adjustBeforeSave(data, len, version);
        if (this.getKind() == 12) {
            savedRanges = new int[2];
            savedRanges[0] = (int) (position >> 32);
            savedRanges[1] = (int) position;
        } else if (ranges != null) {
            int r = ranges.size();
            if (r <= 0) {
                return;
            }
            savedRanges = new int[r];
            for (int i = 0; i < r; i++) {
                savedRanges[i] = (Integer) ranges.get(i);
            }
        }
    }

    @Override
    public void adjustAfterOpen(DoorData data, int len, int version) {
        super.adjustAfterOpen(data, len, version);
        if (savedRanges != null && savedRanges.length > 0) {
            if (this.getKind() != 12) {
                ranges = new Vector(savedRanges.length);
                for (int i = 0; i < savedRanges.length; i++) {
                    ranges.add(savedRanges[i]);
                }
            } else {
                this.position = (long) savedRanges[0] << 32;
                this.position += savedRanges[1];
            }
        }
        this.getStyleIndex();
    }

    @Override
    public Object clone() {
        if (ranges == null) {
            return null;
        }
        if (AppOptions.isCloneAllowed()) {
            LinkRange lr = (LinkRange) super.clone();
            Vector v = (Vector) ranges.clone();
            lr.setChildren(v);
            lr.solidObject = null;
            lr.document = null;
            return lr;
        }
        return this;
    }

    public void setSuppressed(boolean flag) {
        suppressed = flag;
    }

    @Override
    public void dispose() {
        super.dispose();
        document = null;
        solidObject = null;
    }

    protected boolean isFlagged() {
        return detached;
    }

    public long getPosition() {
        return position;
    }

    public DocumentModel getDocumentHandle() {
        return getDocument();
    }

    @Override
    public void handleEvent(int eventType, Object... args) {
        switch (eventType) {
            case 0:
                setObjectId((Integer) args[0]);
                break;
            case 1: {
                this.reset();
                break;
            }
            case 3: {
                if (this.getKind() == 9) {
                    this.refresh();
                }
                break;
            }
            default:
                break;
        }
    }
}
