/*
 * Keeps the link entries stored in one DocumentModel's DoorData in step with edits to that model's
 * text: rows of table 79 are read as LinkRange objects, each holding flat start/end offset pairs,
 * and rows of table 80 as CellLink objects with a start and end time. refreshRangeLinks records
 * into a ViewFilter the links lying inside a span, and applyRange later reads that filter back to
 * rebind, copy or strip the links on each linked run of the span it is given. The range-listener
 * callbacks shift, remove or mark links and invalidate paste-link state as text changes, while
 * createShape, attachShape and addEntry write new entries and return undoable edits. The remaining
 * methods test offsets and selections against the stored pairs, open or jump to link targets, and
 * report spans. All of them read through the shared view and appContext fields, which dispose
 * clears, and createCellLink toggles skipCreate around its attachShape call.
 */
package app.link;

import game.commonkit.DocumentFileKit;
import game.commonkit.ReflectUtil;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetController;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.office.format.OfficeConstants;
import app.doors.model.AppOptions;
import app.doors.model.ClipUtils;
import app.doors.model.DocInfo;
import app.common.doors.model.LinkTable;
import app.doors.model.NamedEntry;
import app.doors.model.RangeCommandRecord;
import app.doors.model.ViewHandle;
import app.rentavia.DocumentConverter;
import app.attrs.AttributeSet2;
import app.doc.util.EditorHelper;
import app.doc.util.PointerState;
import app.doc.util.TextEditor;
import app.chart.style2.PositionedFrame;
import app.io.filter.ImportSettings;
import doc.edit.EditController;
import app.view.layout.SheetContext;
import app.office.text.model.CodePoint;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.model.ViewFilter;
import app.text.core.edit.SelectionLayer;
import app.sheet.io.open.SheetOpener;
import app.sheet.view.SheetEditSupport;
import app.editor.input.DocumentViewUtils;
import app.text.edit.EditPermission;
import app.editor.input.LockedTextHelper;
import app.editor.input.RangeSelection;
import app.editor.input.SelectionUtil;
import app.doc.layout.DefaultLayerSource;
import app.text.layout.linking.LinkRemover;
import app.text.layout.linking.LinkRestoreCommand;
import app.text.layout.linking.LinkUndoCommand;
import app.text.layout.marks.MarkerScanner;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.text.style.RangeListener;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import sheet.edit.CompoundEdit;
import sheet.edit.ActionList;
import app.util.EditorLookup;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One instance serves one model. Both getPriority and getKind return 1, and refreshRanges casts
 * the model's handler 1 to this class.
 */
public class CommentManager extends DefaultLayerSource implements RangeListener {
    /**
     * Context cached from the model at construction. It is used to find open documents, editors
     * and paste state, and only dispose sets it to null.
     */
    private AppContext2 appContext;
    /**
     * Model whose tables 79 and 80 every query reads. dispose sets it to null, and a later dispose
     * then returns at once.
     */
    private DocumentModel view;
    /**
     * When true, createShape still writes the table 79 entry and its undo record but skips
     * linkRange.register. createCellLink sets it only around its own attachShape call.
     */
    private boolean skipCreate;

    /**
     * The model must already have its context, because it is read once here.
     */
    public CommentManager(DocumentModel model) {
        this.view = model;
        this.appContext = model.getAppContext();
    }

    @Override
    public int[][] refreshRangeLinks(DocumentModel model, long start, long length, ViewFilter filter) {
        // While the suspended option is on, no link data is recorded.
        if (AppOptions.isSuspended()) {
            return null;
        }
        DoorData doorData = model.getDocument();
        int npty_cnt = doorData.getRowLength(79);
        // Nothing to record when table 79 has no rows and table 80 is empty.
        if (npty_cnt <= 0 && doorData.getRowLength(80) == 0) {
            return null;
        }
        // Copied entries go into the data the filter's source document keeps for this model's view
        // type. Without that data there is nowhere to put them.
        DoorData targetData = filter.getSourceDocument().getDoorDataFor(model.getView().getViewType());
        if (targetData == null) {
            return null;
        }
        // Mode 0 picks cell links that lie wholly within [start, end].
        Vector cellLinks = getSpanHits(start, start + length, 0);
        int hitCount = cellLinks == null ? 0 : cellLinks.size();
        if (hitCount > 0) {
            ArrayList offsets = new ArrayList();
            filter.setCellLinks(cellLinks);
            filter.setFlag(true, 1);
            for (int i = 0; i < hitCount; i++) {
                Object obj = cellLinks.get(i);
                if (obj instanceof CellLink) {
                    CellLink cellLink = (CellLink) obj;
                    long startTime = cellLink.getStartTime();
                    long endTime = cellLink.getEndTime();
                    // Offsets are stored relative to start so applyRange can rebase them onto the
                    // position it works on. For example, start 100 with a link at 120..130 stores
                    // {20, 30}.
                    offsets.add(new long[]{startTime - start, endTime - start});
                }
            }
            // getSpanHits adds only CellLink objects, so this array stays index-aligned with
            // cellLinks. applyRange relies on that when it looks a link up with cellLinks.indexOf.
            filter.setLinkOffsets((long[][]) offsets.toArray(new long[offsets.size()][]));
        }
        ArrayList linkIds = new ArrayList();
        ArrayList linkLengths = new ArrayList();
        long end = start + length;
        for (int i = 0; i < npty_cnt; i++) {
            Object obj = doorData.getValue(79, i);
            if (obj instanceof LinkRange) {
                LinkRange linkRange = (LinkRange) obj;
                Vector rangeValues = linkRange.getRangeValues();
                if (rangeValues != null && rangeValues.size() > 0) {
                    int size = rangeValues.size();
                    // Range values are flat start/end pairs, so the index advances by two; pair i2
                    // covers values[i2]..values[i2+1].
                    for (int i2 = 0; i2 < size; i2++, i2++) {
                        long rangeStart = (Long) rangeValues.get(i2);
                        long rangeEnd = (Long) rangeValues.get(i2 + 1);
                        // Only pairs wholly inside the span count, and a pair straddling either
                        // edge is ignored. For example, span 10..20 takes pair 12..18 but not
                        // 8..15.
                        if (start <= rangeStart && end >= rangeEnd) {
                            // Slot and length go into parallel lists. applyRange finds a run's
                            // link index in linkIds and reads the length at the same position to
                            // know where that link ends.
                            linkIds.add(Integer.valueOf(linkRange.getSlot()));
                            linkLengths.add(Integer.valueOf((int) (rangeEnd - rangeStart)));
                            targetData.setValue(79, linkRange.getSlot(), linkRange);
                            // A kind 9 entry has a SheetViewport in table 86 at the same slot. Its
                            // int property 32713 holds the id of a PositionedFrame row in table
                            // 90, and both are copied along with the entry.
                            if (linkRange.getKind() == 9) {
                                Object viewportObj = doorData.getValue(86, linkRange.getSlot());
                                if (viewportObj instanceof SheetViewport) {
                                    targetData.setValue(86, linkRange.getSlot(), viewportObj);
                                    // Flag 13 tells consumers of the filter that a viewport was
                                    // carried.
                                    filter.setFlag(13, true);
                                    int frameId = ((SheetViewport) viewportObj).getInt(32713);
                                    PositionedFrame frame = (PositionedFrame) CellLookup.getValueAt(model.getDocument(), 90, frameId);
                                    if (frame != null) {
                                        targetData.setValue(90, frameId, frame);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (linkIds.size() > 0) {
            filter.setLinkIds(linkIds);
            filter.setLinkLengths(linkLengths);
            filter.setFlag(true, 1);
        } else {
            // With no wholly contained link, the filter is still flagged when the first or last
            // character is linked; last is start+length-1, so 5 characters from 100 probe 100 and
            // 104. probeCellTag may also select and show the link it finds.
            long last = length > 1L ? start + length - 1L : start;
            if (probeCellTag(start, start) != 0 || probeCellTag(last, last) != 0) {
                filter.setFlag(true, 1);
            }
        }
        // In cell-link mode each hit link is moved to its offset relative to start and cleared of
        // its sheet. applyRange later writes it back and attaches it at the new start. The list is
        // walked from the end.
        if (AppOptions.isCellLinkMode() && cellLinks != null && cellLinks.size() > 0) {
            for (int i = cellLinks.size() - 1; i >= 0; i--) {
                CellLink cellLink = (CellLink) cellLinks.get(i);
                cellLink.shiftTo(cellLink.getStartTime() - start);
                cellLink.clearSheet();
            }
            filter.setFlag(true, 1);
            return null;
        }
        return null;
    }

    @Override
    public int[][] refreshRanges(DocumentModel model, long start, long length, ViewFilter filter) {
        refreshRangeLinks(model, start, length, filter);
        if (model.hasHandler(1)) {
            ((CommentManager) model.getHandler(1)).onRangeChanged(start, length);
        }
        return null;
    }

    @Override
    public void applyRange(DocumentModel model, long start, long length, ViewFilter filter) {
        // Nothing happens while link tracking is suspended or restoring.
        if (!AppOptions.isSuspended() && !AppOptions.isRestoring()) {
            Vector cellLinks = filter.getCellLinks();
            long[][] linkOffsets = filter.getLinkOffsets();
            // The filter's source id is compared with the model's identity hash, so carried cell
            // links are written back only into the model that produced them.
            if (AppOptions.isCellLinkMode() && cellLinks != null && System.identityHashCode(model) == filter.getSourceId()) {
                for (int i = cellLinks.size() - 1; i >= 0; i--) {
                    CellLink cellLink = (CellLink) cellLinks.get(i);
                    // The link goes back into table 80 at its slot. When the model is listening,
                    // an undo record with a null old value is fired.
                    model.getDocument().put(80, cellLink.getSlot(), cellLink);
                    if (model.isListening()) {
                        model.fireCommand(new RangeCommandRecord(model.getDocument(), false, 80, cellLink.getSlot(), null, cellLink));
                    }
                    ((CellLink) cellLinks.get(i)).attach(model, start);
                }
            }
            // copies of cell links already made for this edit, keyed by their source
            Hashtable copiedLinks = new Hashtable();
            ISolidObject activeObject = ClipUtils.getActiveObject(this.appContext);
            int kind = model.getDocType();
            // All of these must hold: view type not 265537, doc type not 12, no paste-state
            // source, no paste-link operation in progress, active object not type 10 or 23, view
            // mode not 3, and source and target sharing one context. Otherwise control drops to
            // markRange for the whole span.
            if (model.getView().getViewType() != 265537 && kind != 12 && this.appContext.getPasteState().source == null && !PasteLinkUtil.isPasting()
                    && (activeObject == null || activeObject.getObjectType() != 10 && activeObject.getObjectType() != 23)
                    && model.getView().getMode() != 3 && filter.getSourceDocument().getContext() == model.getView().getDocument().getContext()) {
                DoorData sourceData = filter.getSourceDocument().getDoorDataFor(filter.getSourceViewType());
                // With no source data, or with model state flag 1, the method returns without
                // touching attributes.
                if (sourceData != null && (model.getState() == null || !model.getState().hasFlag(1))) {
                    // Doc kinds 13 and 14 are grouped with the sheet and slide kinds.
                    boolean sheetKind = EditorHelper.isSheetKind(kind) || kind == 13;
                    boolean slideKind = EditorHelper.isSlideKind(kind) || kind == 14;
                    ISolidObject targetObject = null;
                    if (sheetKind) {
                        // For sheet kinds a target object is looked up only when the type bits of
                        // start equal this constant. Other kinds take the paste-link target
                        // object.
                        if (TextEditUtil.getTypeBits(start) == 5764607523034234880L) {
                            targetObject = TextFormatUtils.findObjectAt(model.getDocument(), start);
                        }
                    } else {
                        targetObject = PasteLinkUtil.getTargetObject();
                    }
                    AttrStyleManager styleManager = (AttrStyleManager) model.getStyleManager();
                    // Editor at the target position. It is checked later so that a link is not
                    // attached through a locked editor.
                    TextEditor editor = ClipUtils.findEditor(model.getView().getDocument().getName(), model.getView().getViewType(), start, -1, this.appContext);
                    ArrayList linkIds = filter.getLinkIds();
                    ArrayList linkLengths = filter.getLinkLengths();
                    String docName = model.getView().getDocument().getName();
                    long offset = start;
                    // Walks the span run by run. Each branch moves offset either to the next run
                    // or to linkEnd, the end of the link just handled.
                    while (offset < start + length) {
                        LinkRange newRef = null;
                        CodePoint codePoint = model.getLeafElement(offset).asCursor();
                        long nextOffset = model.getNextOffset(offset);
                        // Indices below 1, including negative ones, are left as they are and the
                        // walk moves on one run.
                        if (styleManager.getLinkIndex(codePoint) < 1) {
                            offset = nextOffset;
                            continue;
                        }
                        int linkIndex = styleManager.getLinkIndex(codePoint);
                        if (linkIds != null && linkIds.size() != 0 && linkIds.contains(linkIndex)) {
                            // linkEnd is the run offset plus the recorded length. For example, a
                            // link recorded with length 7 and found at offset 40 ends at 47.
                            long linkEnd = offset + ((Integer) linkLengths.get(linkIds.indexOf(linkIndex))).intValue();
                            String sourceName = filter.getSourceName();
                            Document2 sourceDoc = this.appContext.getDocumentManager().findByPath(sourceName);
                            // If the source document is not open, it is loaded for a moment. Any
                            // table 86 viewport for this index is removed through LinkRemover, the
                            // document is released, and the whole link length is skipped. If
                            // loading fails, the run is stripped at the markRange after this
                            // block.
                            if (sourceDoc == null) {
                                Document2 loadedDoc = EditorHelper.loadDocument(this.appContext, sourceName);
                                if (loadedDoc != null) {
                                    Object viewportObj = sourceData.getValue(86, linkIndex);
                                    if (viewportObj instanceof SheetViewport) {
                                        LinkRemover.removeLink(EditorHelper.getMainView(this.appContext), model, offset, (SheetViewport) viewportObj);
                                    }
                                    this.appContext.getDocumentManager().release(loadedDoc.getTitle());
                                    offset = linkEnd;
                                    continue;
                                }
                            }
                            if (sourceDoc != null) {
                                DoorData sourceDocData = sourceDoc.getDoorDataFor(filter.getSourceViewType());
                                if (sourceDocData != null) {
                                    // The live entry in the open source document wins. The copy
                                    // placed in the filter's source data by refreshRangeLinks is
                                    // the fallback.
                                    Object obj = sourceDocData.getValue(79, linkIndex);
                                    if (obj instanceof LinkRange) {
                                        newRef = (LinkRange) obj;
                                    }
                                }
                                if (newRef == null) {
                                    // With no entry in either place, the link attributes are
                                    // stripped from this link's span.
                                    if (sourceData.getValue(79, linkIndex) == null) {
                                        markRange(offset, linkEnd);
                                        offset = linkEnd;
                                        continue;
                                    }
                                    newRef = (LinkRange) sourceData.getValue(79, linkIndex);
                                }
                                // A kind 9 link is stripped instead of rebuilt when a cell link
                                // span with style level above 2 covers linkEnd; findSpanStartAt
                                // returns -1 when none does.
                                if (newRef.getKind() == 9 && findSpanStartAt(linkEnd) != -1L) {
                                    markRange(offset, linkEnd);
                                    offset = linkEnd;
                                    continue;
                                }
                                // Rebinding in place requires the same sheet name, cached model,
                                // view type and active object id, not an external kind 9 link, and
                                // no target object. Any mismatch takes the copy branch instead.
                                if (newRef.getSheetName() == model.getView().getDocument().getName() && newRef.getCachedDocument() == model
                                        && newRef.getViewType() == model.getView().getViewType()
                                        && newRef.getObjectId() == ClipUtils.getActiveObjectId(this.appContext)
                                        && (newRef.getKind() != 9 || !newRef.isExternal()) && targetObject == null) {
                                    // the range is pasted back into the document it came from
                                    Document2 linkDoc = this.appContext.getDocumentManager().findByPath(newRef.getDocumentName());
                                    if (linkDoc != null) {
                                        ViewHandle target = linkDoc.getLinkTable().findTarget(newRef, false);
                                        // A target cell link with a negative start or end, or a
                                        // missing target for kind 9, means there is nothing left
                                        // to link to, so the span is stripped.
                                        if (isRangeInvalid(target) || newRef.getKind() == 9 && target == null) {
                                            markRange(offset, linkEnd);
                                            offset = linkEnd;
                                            continue;
                                        }
                                    }
                                    Object previous = null;
                                    // Kind 9 rebinding puts the viewport back into this document's
                                    // table 86. If it has a frame, a clone is added to table 90
                                    // under a new id, placed 10 units right and down of the source
                                    // frame, and the viewport is pointed at that id.
                                    if (newRef.getKind() == 9) {
                                        newRef.bind(model, offset, linkEnd);
                                        Object viewportObj = sourceData.getValue(86, linkIndex);
                                        LinkRestoreCommand restoreCommand = null;
                                        if (viewportObj instanceof SheetViewport) {
                                            model.getDocument().setValue(86, linkIndex, viewportObj);
                                            SheetViewport viewport = (SheetViewport) viewportObj;
                                            PositionedFrame frame = (PositionedFrame) CellLookup.getValueAt(sourceData, 90, viewport.getInt(32713));
                                            if (frame != null) {
                                                PositionedFrame frameCopy = (PositionedFrame) frame.clone();
                                                if (frameCopy != null) {
                                                    int frameId = model.getDocument().addObject(90, frameCopy);
                                                    // The restore command is built before the frame is
                                                    // moved. It is fired only after the table 79 and
                                                    // table 86 records.
                                                    restoreCommand = new LinkRestoreCommand(frameCopy, frameId, model.getDocument(), 1);
                                                    frameCopy.moveTo(frame.getX() + 10.0F, frame.getY() + 10.0F);
                                                    viewport.setInt(32713, frameId);
                                                }
                                            } else {
                                                // Without a frame, a run at list level 1 that has a
                                                // list gets new attributes with the list flag off,
                                                // and the style manager is reset.
                                                TextRun run = model.getShapeAt(offset);
                                                if (run != null && styleManager.getListLevel(run.getCellRef()) == 1) {
                                                    AttributeSet2 attributes = new AttributeSet2();
                                                    styleManager.setListFlag(attributes, false);
                                                    if (styleManager.hasList(run.getCellRef())) {
                                                        run.setPosition(styleManager.createAttributes(run, null, attributes), model);
                                                        styleManager.reset();
                                                    }
                                                }
                                            }
                                        }
                                        model.fireCommand(new RangeCommandRecord(model.getDocument(), false, 79, linkIndex, null, newRef));
                                        model.fireCommand(new RangeCommandRecord(model.getDocument(), false, 86, linkIndex, null, viewportObj));
                                        if (restoreCommand != null) {
                                            model.fireCommand(restoreCommand);
                                        }
                                    } else {
                                        // For other kinds the old table 79 value is kept so the
                                        // final record below can restore it on undo, and the range
                                        // is moved to offset..linkEnd.
                                        previous = model.getDocument().getValue(79, linkIndex);
                                        model.fireCommand(newRef.setRange(offset, linkEnd));
                                    }
                                    // Fired in both branches, followed by the direct write to
                                    // table 79.
                                    model.fireCommand(new RangeCommandRecord(model.getDocument(), false, 79, linkIndex, previous, newRef));
                                    model.getDocument().setValue(79, linkIndex, newRef);
                                } else {
                                    // Copy branch: a new LinkRange is built against the same
                                    // target in the document that the source entry points to.
                                    String linkDocName = newRef.getDocumentName();
                                    Document2 linkDoc = this.appContext.getDocumentManager().findByPath(linkDocName);
                                    if (linkDoc != null) {
                                        ViewHandle target = linkDoc.getLinkTable().findTarget(newRef, false);
                                        if (isRangeInvalid(target) || newRef.getKind() == 9 && target == null) {
                                            markRange(offset, linkEnd);
                                            offset = linkEnd;
                                            continue;
                                        }
                                        ISolidObject linkObject;
                                        if (sheetKind) {
                                            linkObject = targetObject;
                                        } else {
                                            linkObject = ClipUtils.getActiveObject(this.appContext);
                                        }
                                        ViewHandle handle;
                                        // The original target handle is reused, unless this is a
                                        // sheet or slide document and the target is one of the
                                        // carried cell links. In that case a new CellLink is built
                                        // at the new position, once per carried link, and kept in
                                        // copiedLinks for later runs.
                                        if (!sheetKind && !slideKind || cellLinks == null || !cellLinks.contains(target)) {
                                            handle = target;
                                        } else if (copiedLinks.containsKey(target)) {
                                            handle = (CellLink) copiedLinks.get(target);
                                        } else {
                                            // The stored relative offsets are rebased on start and
                                            // turned into cell indices. For example, offsets {20,
                                            // 30} with start 500 give the cells at 520 and 530.
                                            long[] offsets = linkOffsets[cellLinks.indexOf(target)];
                                            long linkStart = start + offsets[0];
                                            long linkStop = start + offsets[1];
                                            int startCell = model.cellIndexAt(linkStart, false);
                                            int endCell = model.cellIndexAt(linkStop, false);
                                            CellLink cellLink = new CellLink(model, docName, model.getView().getViewType(), -1, startCell, endCell);
                                            handle = cellLink;
                                            copiedLinks.put(target, cellLink);
                                        }
                                        // createLinkRange may return an existing matching entry,
                                        // and it starts with an empty span at offset. The explicit
                                        // setters then widen it to offset..linkEnd and tie it to
                                        // this model.
                                        LinkRange linkRange = createLinkRange(handle, offset, offset, newRef.getKind(), linkObject);
                                        linkRange.setStart(offset);
                                        linkRange.setEnd(linkEnd);
                                        linkRange.setDocument(model);
                                        // Style level 0 means the copy is registered through the
                                        // link table. Any other level applies the link index as
                                        // text attributes and stores the entry directly.
                                        if (linkRange.getStyleLevel() == 0) {
                                            // With no handle, linkShapes creates the copy and
                                            // gives it its style from the source entry.
                                            if (handle == null) {
                                                linkShapes(newRef, linkRange, linkDoc);
                                            } else if (!linkDoc.getLinkTable().hasLink(handle, linkRange)) {
                                                Object viewportObj = sourceData.getValue(86, linkIndex);
                                                if (viewportObj instanceof SheetViewport) {
                                                    SheetViewport viewportCopy = (SheetViewport) ((DoorsObject) viewportObj).clone();
                                                    // The cloned viewport is attached first, and its
                                                    // frame id is set once the frame clone has been
                                                    // added to table 90.
                                                    attachShape(handle, linkRange, false, viewportCopy);
                                                    PositionedFrame frame = (PositionedFrame) CellLookup.getValueAt(sourceData, 90, ((SheetViewport) viewportObj).getInt(32713));
                                                    if (frame != null) {
                                                        PositionedFrame frameCopy = (PositionedFrame) frame.clone();
                                                        if (frameCopy != null) {
                                                            int frameId = model.getDocument().addObject(90, frameCopy);
                                                            model.fireCommand(new LinkRestoreCommand(frameCopy, frameId, model.getDocument(), 1));
                                                            frameCopy.moveTo(frame.getX() + 10.0F, frame.getY() + 10.0F);
                                                            viewportCopy.setInt(32713, frameId);
                                                        }
                                                    } else {
                                                        TextRun run = model.getShapeAt(offset);
                                                        if (run != null && styleManager.getListLevel(run.getCellRef()) == 1) {
                                                            AttributeSet2 attributes = new AttributeSet2();
                                                            styleManager.setListFlag(attributes, false);
                                                            if (styleManager.hasList(run.getCellRef())) {
                                                                run.setPosition(styleManager.createAttributes(run, null, attributes), model);
                                                                styleManager.reset();
                                                            }
                                                        }
                                                    }
                                                } else if (editor != null && !editor.isLocked()) {
                                                    attachShape(handle, linkRange, false, null);
                                                }
                                            }
                                        } else {
                                            AttributeSet2 attributes = new AttributeSet2();
                                            styleManager.setLinkIndex(attributes, linkRange.getSlot());
                                            // The busy flag is on during the attribute change, so
                                            // this class's listener methods, which test isBusy,
                                            // skip their link updates for it.
                                            UndoRedoManager.setBusy(true);
                                            // Attributes are applied only when offset..linkEnd is
                                            // non-empty and does not pass the area end at linkEnd.
                                            if (offset >= 0L && linkEnd > offset && linkEnd <= model.getAreaEnd(linkEnd)) {
                                                ((WpDocument) model).applyLinkAttributes(offset, linkEnd - offset, attributes);
                                            }
                                            UndoRedoManager.setBusy(false);
                                            model.fireCommand(linkRange.setRange(offset, linkEnd));
                                            model.getDocument().setValue(79, linkRange.getSlot(), linkRange);
                                            if (linkRange.getKind() == 9) {
                                                Object viewportObj = sourceData.getValue(86, linkIndex);
                                                if (viewportObj instanceof SheetViewport) {
                                                    // A kind 9 copy keeps a clone of the source viewport
                                                    // under the source link index.
                                                    model.getDocument().setValue(86, linkIndex, ((DoorsObject) viewportObj).clone());
                                                }
                                            }
                                        }
                                    } else {
                                        ISolidObject linkObject;
                                        if (sheetKind) {
                                            linkObject = targetObject;
                                        } else {
                                            linkObject = ClipUtils.getActiveObject(this.appContext);
                                        }
                                        // If the link document is not open, a kind 9 link is
                                        // stripped. Other kinds get a new entry that keeps the
                                        // source style index, has style level MIN_VALUE, and is
                                        // registered through createShape.
                                        if (newRef.getKind() == 9) {
                                            markRange(offset, linkEnd);
                                        } else {
                                            LinkRange linkRange = new LinkRange(this.appContext, model, offset, linkEnd, newRef.getKind(), linkObject);
                                            linkRange.setStyleIndex(newRef.getStyleIndex());
                                            linkRange.setStyleLevel(Integer.MIN_VALUE);
                                            model.fireCommand(createShape(linkRange, false, linkDocName));
                                        }
                                    }
                                }
                                // Each handled link advances past its whole recorded length.
                                offset = linkEnd;
                                continue;
                            }
                            // Reached when the source document could not be found or loaded.
                            markRange(offset, linkEnd);
                            offset = linkEnd;
                            continue;
                        }
                        // A run whose link index was not recorded by refreshRangeLinks is
                        // stripped, one run at a time.
                        markRange(offset, nextOffset);
                        offset = nextOffset;
                    }
                    // Once the walk is over, the clip state read from the context is applied
                    // again.
                    ClipUtils.applyState(this.appContext, ClipUtils.getState(this.appContext));
                    return;
                }
                return;
            }
            // The paste conditions failed, so the whole span loses its link attributes.
            markRange(start, start + length);
            return;
        }
    }

    /**
     * True only for a CellLink whose start or end time is negative. Any other handle, including
     * null, passes.
     */
    private boolean isRangeInvalid(ViewHandle handle) {
        if (handle instanceof CellLink) {
            CellLink cellLink = (CellLink) handle;
            if (cellLink.getStartTime() < 0L || cellLink.getEndTime() < 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strips link state from [start, end) in a WpDocument. Link index 0 is set on the whole span,
     * then each run covering it has a set list level reset to MIN_VALUE with the list flag off;
     * runs with only a list get just the flag cleared. Other model types are left unchanged.
     */
    private void markRange(long start, long end) {
        if (this.view instanceof WpDocument) {
            AttrStyleManager styleManager = (AttrStyleManager) this.view.getStyleManager();
            AttributeSet2 linkAttributes = new AttributeSet2();
            styleManager.setLinkIndex(linkAttributes, 0);
            ((WpDocument) this.view).applyRange(start, end - start, linkAttributes);
            AttributeSet2 listAttributes = new AttributeSet2();
            styleManager.setListLevel(listAttributes, Integer.MIN_VALUE);
            styleManager.setListFlag(listAttributes, false);
            AttributeSet2 plainAttributes = new AttributeSet2();
            styleManager.setListFlag(plainAttributes, false);
            // last is the final character offset, and an empty span still visits the run at start.
            // For example, 10..15 gives last 14, and 10..10 gives 10.
            long last = start + (end - start > 0L ? end - start - 1L : 0L);
            long position = start;
            while (position <= last) {
                TextRun run = this.view.getShapeAt(position);
                if (run == null) {
                    // The walk stops early when there is no run at the position.
                    break;
                }
                // Moving to the run end before the checks ensures each run is handled once and the
                // loop ends.
                position = run.getEndOffset(this.view);
                if (styleManager.getRunListLevel(run) != Integer.MIN_VALUE) {
                    ((WpDocument) this.view).applyParagraphAttributes(run.getStartOffset(this.view), run.getLength(this.view), listAttributes);
                    continue;
                }
                if (styleManager.runHasList(run)) {
                    ((WpDocument) this.view).applyParagraphAttributes(run.getStartOffset(this.view), run.getLength(this.view), plainAttributes);
                }
            }
            return;
        }
    }

    @Override
    public void onRangeChanged(long start, long length) {
        PasteLinkUtil.invalidatePasteLink(this.appContext, this.view, start, length);
        if (!UndoRedoManager.isBusy() && !AppOptions.isSuspended()) {
            DoorData doorData = this.view.getDocument();
            Vector entries = collectShapesIn(doorData, start, length);
            if (entries != null && entries.size() > 0) {
                // Entries are handled last first. collectShapesIn adds an entry once per contained
                // pair, so an entry with two such pairs is shifted twice.
                for (int i = entries.size() - 1; i >= 0; i--) {
                    ActionList edit = ((NamedEntry) entries.get(i)).shiftRange(new long[]{start, start + length});
                    if (this.view.isListening()) {
                        this.view.fireCommand(edit);
                    }
                }
            }
            boolean inTextArea = false;
            int count = doorData.getRowLength(80);
            for (int i = 0; i < count; i++) {
                Object obj = doorData.getValue(80, i);
                if (obj instanceof CellLink) {
                    CellLink cellLink = (CellLink) obj;
                    // The slot is reset to the row index so later lookups by slot reach this row.
                    cellLink.setSlot(i);
                    long startTime = cellLink.getStartTime();
                    long endTime = cellLink.getEndTime();
                    // A half-open overlap test, plus the case of an empty link sitting exactly at
                    // start. For example, a change at 10 of length 10 hits link 15..25 but not
                    // link 20..20, while a change at 20 does hit 20..20.
                    if (start + length > startTime && start < endTime || startTime == endTime && start == startTime) {
                        // Links wholly inside the change are rebuilt or deleted. Links only partly
                        // covered just get a marker {row, start, end} in the layout cache.
                        if (startTime >= start && endTime <= start + length) {
                            if (!AppOptions.isCellLinkMode()) {
                                ActionList edit = cellLink.createView();
                                if (this.view.isListening()) {
                                    this.view.fireCommand(edit);
                                }
                            } else {
                                doorData.put(80, cellLink.getSlot(), null);
                                if (this.view.isListening()) {
                                    this.view.fireCommand(new RangeCommandRecord(doorData, false, 80, cellLink.getSlot(), cellLink, null));
                                }
                                // A deleted cell link still leaves a marker when MarkerScanner
                                // finds markers in its old span.
                                if (MarkerScanner.findMarkers(this.view, startTime, endTime, null).size() > 0) {
                                    this.view.getLayoutCache().addMarker(new long[]{i, startTime, endTime});
                                }
                            }
                        } else {
                            this.view.getLayoutCache().addMarker(new long[]{i, startTime, endTime});
                        }
                    }
                } else if (TextEditUtil.getTypeBits(start) == 5764607523034234880L) {
                    inTextArea = true;
                }
            }
            if (inTextArea) {
                this.view.getLayoutCache().updateMarkers(start, start + length, 2);
            }
            return;
        }
    }

    /**
     * Builds one compound edit that removes every LinkRange cell-index pair whose offsets fall in
     * [start, end]. Each CellLink wholly inside is cleared from table 80 at once and removed from
     * the binder's link table. The edit is closed before it is returned.
     */
    public ActionList collectSpanChanges(long start, long end) {
        CompoundEdit compoundEdit = new CompoundEdit();
        DoorData doorData = this.view.getDocument();
        int npty_cnt = doorData.getRowLength(79);
        for (int i = 0; i < npty_cnt; i++) {
            Object obj = doorData.getValue(79, i);
            if (obj instanceof LinkRange) {
                LinkRange linkRange = (LinkRange) obj;
                Vector cellIndices = linkRange.getCellIndices();
                if (cellIndices != null && cellIndices.size() > 0) {
                    int i2 = 0;
                    // Cell indices form pairs that offsetOf turns into offsets. After a match the
                    // index is not advanced, so the pair now at that position is tested next.
                    while (i2 < cellIndices.size()) {
                        if (start <= this.view.offsetOf((Integer) cellIndices.get(i2)) && end >= this.view.offsetOf((Integer) cellIndices.get(i2 + 1))) {
                            compoundEdit.add(linkRange.removeRange((Integer) cellIndices.get(i2), (Integer) cellIndices.get(i2 + 1)));
                            continue;
                        }
                        i2 += 2;
                    }
                }
            }
        }
        int count = doorData.getRowLength(80);
        for (int i = 0; i < count; i++) {
            Object obj = doorData.getValue(80, i);
            if (obj instanceof CellLink) {
                CellLink cellLink = (CellLink) obj;
                long startTime = cellLink.getStartTime();
                long endTime = cellLink.getEndTime();
                if (startTime >= start && endTime <= end) {
                    doorData.put(80, cellLink.getSlot(), null);
                    compoundEdit.add(new RangeCommandRecord(doorData, false, 80, cellLink.getSlot(), cellLink, null));
                    compoundEdit.add(doorData.getBinder().getLinkTable().removeTarget(cellLink));
                }
            }
        }
        compoundEdit.end();
        return compoundEdit;
    }

    /**
     * Sets shape id -1 on every cell link, and object id -1 on every link range, whose id is in
     * shapeIds. No undo record is made for these changes.
     */
    public void clearShapeIds(Vector shapeIds) {
        DoorData doorData = this.view.getDocument();
        int count = doorData.getRowLength(80);
        for (int i = 0; i < count; i++) {
            Object obj = doorData.getValue(80, i);
            if (obj instanceof CellLink && shapeIds.contains(((CellLink) obj).getShapeID())) {
                ((CellLink) obj).setShapeID(-1);
            }
        }
        int npty_cnt = doorData.getRowLength(79);
        for (int i = 0; i < npty_cnt; i++) {
            Object obj = doorData.getValue(79, i);
            if (obj instanceof LinkRange && shapeIds.contains(((LinkRange) obj).getObjectId())) {
                ((LinkRange) obj).setObjectId(-1);
            }
        }
    }

    /**
     * Does nothing unless the document named by the handle is open. Otherwise it fires one
     * compound edit that stores the range in table 79, adds the handle and range to that
     * document's link table, and, for link type 9, stores a viewport in table 86. The range is
     * then written again at its slot.
     */
    public void attachShape(ViewHandle handle, LinkRange linkRange, boolean silent, SheetViewport viewport) {
        Document2 linkDoc = this.appContext.getDocumentManager().findByPath(handle.getDisplayName());
        if (linkDoc != null) {
            CompoundEdit compoundEdit = new CompoundEdit();
            compoundEdit.add(createShape(linkRange, silent, null));
            compoundEdit.add(linkDoc.getLinkTable().addLink(handle, linkRange));
            compoundEdit.add(createViewport(handle, linkRange, viewport));
            compoundEdit.end();
            this.view.fireCommand(compoundEdit);
            // createShape has already chosen the slot, so this writes the row just filled.
            this.view.getDocument().setValue(79, linkRange.getSlot(), linkRange);
        }
    }

    /**
     * Does nothing when source and copy are the same object or either is null. The copy becomes a
     * new entry with the source's style index; when the link document has style data under
     * LINK_STYLE_KEY and its link table knows source, the copy also takes the style level stored
     * there and gets a new info entry with an undo record. In every other case its level is
     * MIN_VALUE.
     */
    private void linkShapes(LinkRange source, LinkRange copy, Document2 linkDoc) {
        if (copy != source && source != null && copy != null) {
            CompoundEdit compoundEdit = new CompoundEdit();
            compoundEdit.add(createShape(copy, false, null));
            if (linkDoc != null) {
                DoorData styleData = linkDoc.getDoorDataByKey(OfficeConstants.LINK_STYLE_KEY);
                if (styleData != null) {
                    if (linkDoc.getLinkTable().findEntry(source) != null) {
                        int styleIndex = source.getStyleIndex();
                        copy.setStyleIndex(styleIndex);
                        copy.setStyleLevel(styleData.getValue(styleIndex));
                        DocInfo info = copy.createInfo();
                        compoundEdit.add(new RangeCommandRecord(styleData, true, copy.getStyleIndex(), copy.getStyleLevel(),
                                styleData.getEntry(copy.getStyleIndex(), copy.getStyleLevel()), info));
                        styleData.setEntry(copy.getStyleIndex(), copy.getStyleLevel(), info);
                    } else {
                        copy.setStyleIndex(source.getStyleIndex());
                        copy.setStyleLevel(Integer.MIN_VALUE);
                    }
                } else {
                    copy.setStyleIndex(source.getStyleIndex());
                    copy.setStyleLevel(Integer.MIN_VALUE);
                }
            } else {
                copy.setStyleIndex(source.getStyleIndex());
                copy.setStyleLevel(Integer.MIN_VALUE);
            }
            compoundEdit.end();
            this.view.fireCommand(compoundEdit);
            this.view.getDocument().setValue(79, copy.getSlot(), copy);
            return;
        }
    }

    /**
     * Writes the range into table 79 and returns its undo record. The range's own slot is reused
     * only when it is positive and empty; otherwise the current row length is used, with 0 raised
     * to 1. For example, with 5 rows and slot 3 taken, the range gets slot 5.
     */
    public ActionList createShape(LinkRange linkRange, boolean silent, String docName) {
        DoorData doorData = this.view.getDocument();
        int slot;
        if (linkRange.getSlot() > 0 && doorData.getValue(79, linkRange.getSlot()) == null) {
            slot = linkRange.getSlot();
        } else {
            slot = doorData.getRowLength(79);
            if (slot == 0) {
                slot = 1;
            }
            linkRange.setSlot(slot);
        }
        CompoundEdit compoundEdit = new CompoundEdit();
        // register is called with !silent, and is skipped while skipCreate is set.
        if (!this.skipCreate) {
            compoundEdit.add(linkRange.register(!silent));
        }
        doorData.setValue(79, slot, linkRange);
        compoundEdit.add(new RangeCommandRecord(doorData, false, 79, slot, null, linkRange));
        compoundEdit.end();
        return compoundEdit;
    }

    /**
     * Gives the entry the first empty slot from 1 up to the row length and returns its undo
     * record. Because of the i == 1 test, slot 1 is checked even when the table is empty; if every
     * checked slot is filled, the entry goes to slot 0.
     */
    public ActionList addEntry(NamedEntry entry) {
        int slot = 0;
        DoorData doorData = this.view.getDocument();
        int limit = doorData.getRowLength(79) + 1;
        for (int i = 1; i == 1 || i < limit; i++) {
            if (doorData.getValue(79, i) == null) {
                slot = i;
                break;
            }
        }
        entry.setSlot(slot);
        doorData.put(79, slot, entry);
        return new RangeCommandRecord(this.view.getDocument(), false, 79, slot, null, entry);
    }

    /**
     * Acts only for link type 9 and returns null otherwise; callers add that null to their
     * compound edits. If no viewport is given, the handle's type is set to 9, and a CellRange
     * content gets a new hidden, linked viewport aimed at the handle. Whatever viewport results is
     * put into table 86 at the entry's slot, with an undo command for that slot.
     */
    private ActionList createViewport(ViewHandle handle, NamedEntry entry, SheetViewport viewport) {
        if (entry.getLinkType() == 9) {
            if (viewport == null) {
                handle.setType(9);
                Object content = handle.getContent();
                if (content instanceof CellRange) {
                    CellRange cellRange = (CellRange) content;
                    // Built reflectively from the class named by this string. It receives the
                    // binder's context, the handle's name and page, and the four range corners.
                    viewport = (SheetViewport) ReflectUtil.newInstanceWithArgs("g.a4.n.b.b", this.view.getDocument().getBinder().getContext(),
                            handle.getDisplayName(), handle.getPageNo(), cellRange.getStartRow(), cellRange.getStartColumn(),
                            cellRange.getEndRow(), cellRange.getEndColumn());
                    viewport.setTarget(handle);
                    viewport.setVisible(false);
                    viewport.setLinked(true);
                }
            }
            this.view.getDocument().put(86, entry.getSlot(), viewport);
            return new LinkUndoCommand(entry.getSlot(), this.view.getDocument());
        }
        return null;
    }

    /**
     * Exact-match form of findCellLink.
     */
    public CellLink getCellLink(int startCell, int endCell, int linkType, ISolidObject object) {
        return findCellLink(startCell, endCell, linkType, object, true);
    }

    /**
     * Returns the first table 80 cell link with the same link type whose cell indexes match, and
     * updates its slot to that row. Otherwise it returns a new CellLink that is not yet stored,
     * with a negative link type saved as 0. A slide-holder object is treated as no object.
     */
    public CellLink findCellLink(int startCell, int endCell, int linkType, ISolidObject object, boolean exact) {
        if (object != null && object.isSlideHolder()) {
            object = null;
        }
        DoorData doorData = this.view.getDocument();
        int count = doorData.getRowLength(80);
        for (int i = 0; i < count; i++) {
            Object obj = doorData.getValue(80, i);
            if (obj instanceof CellLink) {
                CellLink cellLink = (CellLink) obj;
                if (cellLink != null && linkType == cellLink.getLinkType() && cellLink.matchesCellIndexes(object, startCell, endCell, exact)) {
                    cellLink.setSlot(i);
                    return cellLink;
                }
            }
        }
        CellLink cellLink = new CellLink(this.view, startCell, endCell, object, exact);
        cellLink.setLinkType(linkType < 0 ? 0 : linkType);
        return cellLink;
    }

    /**
     * Outside sheet kinds, an active paste-link target object always yields a new range on that
     * object. For other link types with a handle, it reuses the first table 79 range that the
     * handle's link table knows, or any range when that document is not open, and that matches
     * handle, object and type. Its start, end and slot are reset. Otherwise a new, unstored range
     * is returned.
     */
    public LinkRange createLinkRange(ViewHandle handle, long start, long end, int linkType, ISolidObject object) {
        int kind = this.view.getDocType();
        if (!EditorHelper.isSheetKind(kind) && kind != 13 && PasteLinkUtil.getTargetObject() != null) {
            ISolidObject targetObject = PasteLinkUtil.getTargetObject();
            return new LinkRange(this.appContext, this.view, start, end, linkType, targetObject);
        }
        if (object != null && object.isSlideHolder()) {
            object = null;
        }
        if (linkType != 9 && handle != null) {
            LinkTable linkTable = null;
            if (handle != null && handle.getDisplayName() != null) {
                Document2 linkDoc = this.appContext.getDocumentManager().findByPath(handle.getDisplayName());
                if (linkDoc != null) {
                    linkTable = linkDoc.getLinkTable();
                }
            }
            DoorData doorData = this.view.getDocument();
            int npty_cnt = doorData.getRowLength(79);
            for (int i = 0; i < npty_cnt; i++) {
                Object obj = doorData.getValue(79, i);
                if (obj instanceof LinkRange) {
                    LinkRange linkRange = (LinkRange) obj;
                    if (linkTable == null || linkTable.findEntry(linkRange) != null) {
                        // In type 2 data with no object, a range whose first start has a different
                        // style index from start is skipped.
                        if (object == null && doorData.getType() == 2) {
                            Vector rangeValues = linkRange.getRangeValues();
                            if (rangeValues != null && rangeValues.size() > 0
                                    && EditorHelper.getStyleIndex(((Long) rangeValues.get(0)).longValue()) != EditorHelper.getStyleIndex(start)) {
                                continue;
                            }
                        }
                        if (linkRange.matches(handle, object, linkType)) {
                            linkRange.setStart(start);
                            linkRange.setEnd(end);
                            linkRange.setSlot(i);
                            return linkRange;
                        }
                    }
                }
            }
        }
        return new LinkRange(this.appContext, this.view, start, end, linkType, object);
    }

    /**
     * Selects start..end in the view kind that viewType maps to. Kind 0 puts the object into edit
     * mode and selects in its text editor; kind 1 selects text in the document editor after
     * permission and paragraph checks; kind 2 shows the range in the sheet context. Negative
     * offsets do nothing.
     */
    public void activateLink(IShapeMediator mediator, ISolidObject object, int viewType, long start, long end) {
        if (start >= 0L && end >= 0L) {
            int viewKind = DoorsUtil.getViewKind(viewType);
            if (viewKind == 0) {
                if (mediator == null || mediator.getView() == null) {
                    return;
                }
                SheetModel2 sheet = (SheetModel2) mediator.getModel().call(0, null);
                // A selected shape on a sheet whose protection flags lack bit 0x2000 shows message
                // w11393 and stops.
                if (sheet != null && sheet.isShapeSelected() && (sheet.getProtectionFlags() & 0x2000) == 0) {
                    MessageBox.show("w11393");
                    return;
                }
                ISolidObject editingObject = mediator.getEditObject();
                LockedTextHelper lockedTextHelper = null;
                if (editingObject != null && editingObject.isEditing() && editingObject.getDataByPointer() instanceof LockedTextHelper) {
                    lockedTextHelper = (LockedTextHelper) editingObject.getDataByPointer();
                }
                // An object already being edited through a LockedTextHelper is stopped and
                // deselected first.
                if (lockedTextHelper != null) {
                    mediator.getView().stopEdit(editingObject);
                    editingObject.setSelected(mediator.getView(), false);
                }
                if (object != null) {
                    Document2 document = this.view.getView().getDocument();
                    if (document != null) {
                        SheetController controller = document.getSheetController();
                        if (controller != null) {
                            SheetModel2 activeSheet = controller.getActiveSheet();
                            if (activeSheet != null && activeSheet.isEditing()) {
                                EditController editController = controller.getEditController(viewType);
                                if (editController != null && editController instanceof EditController) {
                                    ((EditController) editController).getCursor().setPosition(-1);
                                }
                            }
                        }
                        // A protected sheet lets only type 10 objects through.
                        if (controller.isProtected() && (object == null || object.getObjectType() != 10)) {
                            return;
                        }
                    }
                    mediator.select(object, true);
                    mediator.getView().beginEdit(object);
                    LockedTextHelper dataByPointer = (LockedTextHelper) object.getDataByPointer();
                    if (dataByPointer != null) {
                        TextEditor editor = dataByPointer.getEditor();
                        SelectionUtil.selectRange(editor, start, end, true);
                        // The caret goes to end after the selection, then the editor repaints.
                        editor.getCaret().setPosition(end);
                        editor.refresh();
                    }
                }
            } else if (viewKind == 1) {
                TextEditor editor = ClipUtils.findEditor(this.view.getView().getDocument().getName(), viewType, start, -1, this.appContext);
                // A hosted editor is swapped for its host's editor.
                if (EditorHelper.getHost(editor) != null) {
                    editor = EditorHelper.getHost(editor).getEditor();
                }
                if (editor != null) {
                    if (editor.getEditorType() == 23) {
                        SheetEditSupport.prepare(editor);
                    }
                    if (!EditPermission.canEdit(editor, start, end - start)) {
                        return;
                    }
                }
                // Both ends must lie on a line, and the span must stay within the paragraph at
                // start. For example, paragraph 100..150 accepts 110..140 but not 110..160.
                if (this.view.getLineAt(start) == null || this.view.getLineAt(end) == null) {
                    return;
                }
                long paragraphStart = this.view.getParagraphAt(start).getStart(this.view, start);
                long paragraphEnd = this.view.getParagraphAt(start).getEnd(this.view, start);
                if (start < paragraphStart || end < start || end > paragraphEnd) {
                    return;
                }
                SelectionUtil.selectRange(editor, start, end, true);
                editor.getActionHandler().updateView(editor, 15);
            } else if (viewKind == 2) {
                SheetContext sheetContext = ShapeUtil.getSheetContext(this.view.getView().getDocument().getDoorDataFor(viewType));
                TextEditor editor = EditorLookup.getEditor(sheetContext.getEditorKey());
                if (editor != null) {
                    // Any pointer state of that editor is switched off before the range is shown.
                    PointerState pointerState = editor.getMarker().getPointerState();
                    if (pointerState != null) {
                        pointerState.setActive(false);
                    }
                }
                sheetContext.showRange(this.view.getView().getDocument(), viewType, start, end - start, object);
            }
            return;
        }
    }

    /**
     * Returns 0 when the run at start has no link index or the last character has a different one.
     * Otherwise it returns 1 for a negative index and 2 for a positive one. A positive index also
     * needs an editable LinkRange in table 79, and as a side effect that range is selected and its
     * position shown.
     */
    public int probeCellTag(long start, long end) {
        AttrStyleManager styleManager = (AttrStyleManager) this.view.getStyleManager();
        TextRun run = this.view.getLeafElement(start);
        if (run == null) {
            return 0;
        }
        int linkIndex = styleManager.getLinkIndex(run.getCellRef());
        // The last character is end-1 when end is past start, and end stays as is when it equals
        // start or is 0. For example, probing 30..35 compares 30 with 34.
        if (end != 0L && end - start >= 1L) {
            end -= 1L;
        }
        if (linkIndex != 0 && linkIndex == styleManager.getLinkIndex(this.view.getLeafElement(end).asCursor())) {
            if (linkIndex > 0) {
                Object obj = this.view.getDocument().getValue(79, linkIndex);
                if (!(obj instanceof LinkRange)) {
                    return 0;
                }
                LinkRange linkRange = (LinkRange) obj;
                if (!ClipUtils.isEditable(linkRange)) {
                    return 0;
                }
                ClipUtils.select(linkRange);
                ClipUtils.showPosition(linkRange.getPosition(start));
            }
            return linkIndex < 0 ? 1 : 2;
        }
        return 0;
    }

    /**
     * Moves offset past a covering cell link span, then past any range pair that holds the result.
     * It returns offset unchanged when neither covers it.
     */
    public long skipLinkedSpan(long offset) {
        return findRangeEnd(findSpanEndAt(offset));
    }

    /**
     * True when some pair [s, e) holds offset, because findRangeEnd then returns e, which differs
     * from offset.
     */
    public boolean isInsideRange(long offset) {
        if (offset == findRangeEnd(offset)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the start of the first pair that strictly contains offset (s < offset < e), else
     * offset itself. For example, pair 10..20 maps 15 to 10, and leaves 10 and 20 as they are.
     */
    public long findRangeStart(long offset) {
        DoorData doorData = this.view.getDocument();
        int npty_cnt = doorData.getRowLength(79);
        for (int i = 0; i < npty_cnt; i++) {
            Object obj = doorData.getValue(79, i);
            if (obj instanceof LinkRange) {
                Vector rangeValues = ((LinkRange) obj).getRangeValues();
                if (rangeValues != null && rangeValues.size() > 0) {
                    int size = rangeValues.size();
                    for (int i2 = 0; i2 < size; i2++, i2++) {
                        if (offset > (Long) rangeValues.get(i2) && offset < (Long) rangeValues.get(i2 + 1)) {
                            return (Long) rangeValues.get(i2);
                        }
                    }
                }
            }
        }
        return offset;
    }

    /**
     * Returns the end of the first pair with s <= offset < e, else offset. For example, pair
     * 10..20 maps both 10 and 15 to 20, while 20 stays 20.
     */
    public long findRangeEnd(long offset) {
        DoorData doorData = this.view.getDocument();
        int npty_cnt = doorData.getRowLength(79);
        for (int i = 0; i < npty_cnt; i++) {
            Object obj = doorData.getValue(79, i);
            if (obj instanceof LinkRange) {
                Vector rangeValues = ((LinkRange) obj).getRangeValues();
                if (rangeValues != null && rangeValues.size() > 0) {
                    int size = rangeValues.size();
                    for (int i2 = 0; i2 < size; i2++, i2++) {
                        if (offset >= (Long) rangeValues.get(i2) && offset < (Long) rangeValues.get(i2 + 1)) {
                            return (Long) rangeValues.get(i2 + 1);
                        }
                    }
                }
            }
        }
        return offset;
    }

    /**
     * True when a cell link span with style level above 2 covers offset.
     */
    public boolean isInsideCellLink(long offset) {
        if (offset == findSpanEndAt(offset)) {
            return false;
        }
        return true;
    }

    /**
     * True when any cell link starts exactly at offset, whatever its style level.
     */
    public boolean isCellLinkStart(long offset) {
        DoorData doorData = this.view.getDocument();
        int count = doorData.getRowLength(80);
        for (int i = 0; i < count; i++) {
            Object obj = doorData.getValue(80, i);
            if (obj instanceof CellLink && offset == ((CellLink) obj).getStartTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the start of the first cell link holding offset whose style entry under
     * LINK_STYLE_KEY is above 2. It returns -1 when there is none or the binder has no style data,
     * and applyRange reads -1 as no covering span.
     */
    public long findSpanStartAt(long offset) {
        DoorData doorData = this.view.getDocument();
        DoorData styleData = doorData.getBinder().getDoorDataByKey(OfficeConstants.LINK_STYLE_KEY);
        int count = doorData.getRowLength(80);
        for (int i = 0; i < count; i++) {
            Object obj = doorData.getValue(80, i);
            if (obj instanceof CellLink) {
                CellLink cellLink = (CellLink) obj;
                if (styleData != null && styleData.getValue(cellLink.getStyleIndex()) > 2 && offset >= cellLink.getStartTime() && offset < cellLink.getEndTime()) {
                    return cellLink.getStartTime();
                }
            }
        }
        return -1L;
    }

    /**
     * Same test as findSpanStartAt, but returns the link's end, or offset itself when nothing
     * covers it, so callers can compare the result with offset.
     */
    public long findSpanEndAt(long offset) {
        DoorData doorData = this.view.getDocument();
        DoorData styleData = doorData.getBinder().getDoorDataByKey(OfficeConstants.LINK_STYLE_KEY);
        int count = doorData.getRowLength(80);
        for (int i = 0; i < count; i++) {
            Object obj = doorData.getValue(80, i);
            if (obj instanceof CellLink) {
                CellLink cellLink = (CellLink) obj;
                if (styleData != null && styleData.getValue(cellLink.getStyleIndex()) > 2 && offset >= cellLink.getStartTime() && offset < cellLink.getEndTime()) {
                    return cellLink.getEndTime();
                }
            }
        }
        return offset;
    }

    /**
     * Mode 0: links inside [start, end]; mode 1: links around the position or end;
     * mode 2: links overlapping the range.
     */
    public Vector getSpanHits(long start, long end, int mode) {
        // Returns null rather than an empty vector when nothing matches. In mode 1 with start !=
        // end, end must lie in [startTime, endTime) and start must be at most endTime. For
        // example, link 10..20 is hit by 5..15 but not by 5..20.
        DoorData doorData = this.view.getDocument();
        Vector vector = new Vector(0);
        int count = doorData.getRowLength(80);
        for (int i = 0; i < count; i++) {
            Object obj = doorData.getValue(80, i);
            if (obj instanceof CellLink) {
                CellLink cellLink = (CellLink) obj;
                long startTime = cellLink.getStartTime();
                long endTime = cellLink.getEndTime();
                if (mode == 0 && start <= startTime && end >= cellLink.getEndTime()) {
                    vector.add(cellLink);
                } else if (mode == 1 && (start == end && start >= startTime && start < endTime
                        || start != end && start <= endTime && end < endTime && end >= startTime)) {
                    vector.add(cellLink);
                } else if (mode == 2 && start < endTime && end >= startTime) {
                    vector.add(cellLink);
                }
            }
        }
        if (vector.size() > 0) {
            return vector;
        }
        return null;
    }

    /**
     * Adds each LinkRange once for every pair lying wholly in [start, start+length], so one range
     * can appear more than once. Returns null when there is none.
     */
    public Vector collectShapesIn(DoorData doorData, long start, long length) {
        Vector vector = new Vector(0);
        int npty_cnt = doorData.getRowLength(79);
        for (int i = 0; i < npty_cnt; i++) {
            Object obj = doorData.getValue(79, i);
            if (obj instanceof LinkRange) {
                LinkRange linkRange = (LinkRange) obj;
                Vector rangeValues = linkRange.getRangeValues();
                if (rangeValues != null && rangeValues.size() > 0) {
                    int size = rangeValues.size();
                    for (int i2 = 0; i2 < size; i2++, i2++) {
                        if (start <= (Long) rangeValues.get(i2) && start + length >= (Long) rangeValues.get(i2 + 1)) {
                            vector.add(linkRange);
                        }
                    }
                }
            }
        }
        if (vector.size() > 0) {
            return vector;
        }
        return null;
    }

    /**
     * Opens the link whose index is on the run at offset.
     */
    public void openLinkAt(long offset) {
        openLink(((AttrStyleManager) this.view.getStyleManager()).getLinkIndex(this.view.getLeafElement(offset).asCursor()));
    }

    /**
     * Opens the document of table 79 entry linkIndex and asks its link table to navigate there. If
     * that fails, a table 86 viewport at the same index is opened instead; otherwise w10507 is
     * shown. A missing entry or document name also shows w10507, and a document that cannot be
     * opened shows w10685 with its name.
     */
    public void openLink(int linkIndex) {
        Object obj = this.view.getDocument().getValue(79, linkIndex);
        if (obj instanceof LinkRange) {
            LinkRange linkRange = (LinkRange) obj;
            linkRange.setSlot(linkRange.getSlot());
            String docName = linkRange.getDocumentName();
            if (docName == null) {
                MessageBox.show("w10507");
                return;
            }
            // openDoc records whether the document was open before openDocument. On failure only a
            // freshly opened document is closed, and never the binder itself.
            Document2 openDoc = this.view.getDocument().getBinder().getContext().getDocumentManager().findByPath(docName);
            Document2 linkDoc = ClipUtils.openDocument(this.appContext, docName);
            if (linkDoc != null) {
                if (!linkDoc.getLinkTable().navigate(linkRange, false)) {
                    Object viewportObj = this.view.getDocument().getValue(86, linkIndex);
                    if (viewportObj instanceof SheetViewport) {
                        SheetViewport viewport = (SheetViewport) viewportObj;
                        this.appContext.getSelectionState().setActive(null);
                        viewport.open();
                    } else {
                        if (openDoc == null && this.view.getDocument().getBinder() != linkDoc) {
                            linkDoc.getContext().closeDocument(linkDoc, false, false);
                        }
                        MessageBox.show("w10507");
                    }
                    return;
                }
            } else {
                MessageBox.showMessage("w10685", docName, "");
            }
        } else {
            MessageBox.show("w10507");
        }
    }

    /**
     * Jumps to the link on the run at offset.
     */
    public void goToLinkAt(long offset) {
        goToLink(((AttrStyleManager) this.view.getStyleManager()).getLinkIndex(this.view.getLeafElement(offset).asCursor()), offset);
    }

    /**
     * Refreshes the link on the run at offset from its target. The index sign is dropped, so a
     * negative index reaches the same table 79 row. Entries unknown to the link document's table
     * are skipped, and an unopened document shows w10685.
     */
    public void updateLinkAt(TextEditor editor, long offset) {
        int linkIndex = ((AttrStyleManager) this.view.getStyleManager()).getLinkIndex(this.view.getLeafElement(offset).asCursor());
        Object obj = this.view.getDocument().getValue(79, Math.abs(linkIndex));
        if (obj instanceof LinkRange) {
            LinkRange linkRange = (LinkRange) obj;
            String docName = linkRange.getDocumentName();
            Document2 linkDoc = this.appContext.getDocumentManager().findByPath(docName);
            if (linkDoc != null) {
                if (linkDoc.getLinkTable().findEntry(linkRange) == null) {
                    return;
                }
                linkRange.update(editor, linkDoc.getLinkTable().findTarget(linkRange, true), offset);
            } else {
                MessageBox.showMessage("w10685", docName, "");
            }
        }
    }

    /**
     * Calls goTo on the table 79 entry at the absolute index. An empty row does nothing.
     */
    public void goToLink(int linkIndex, long offset) {
        Object obj = this.view.getDocument().getValue(79, Math.abs(linkIndex));
        if (obj != null) {
            LinkRange linkRange = (LinkRange) obj;
            linkRange.setSlot(linkRange.getSlot());
            linkRange.goTo(offset);
        }
    }

    /**
     * Creates a cell link for start..end on the given shape, and a LinkRange for
     * textStart..textEnd pointing at this same document. It attaches them with register skipped,
     * then marks the text with the new slot as its link index. Only textStart is converted with
     * cellIndexAt(..., true).
     */
    public void createCellLink(int shapeId, long start, long end, int linkType, int styleIndex, long textStart, long textEnd) {
        String docName = this.view.getView().getDocument().getName();
        int viewType = this.view.getView().getViewType();
        int startCell = this.view.cellIndexAt(start, false);
        int endCell = this.view.cellIndexAt(end, false);
        CellLink cellLink = new CellLink(this.view, docName, viewType, shapeId, startCell, endCell);
        int textStartCell = this.view.cellIndexAt(textStart, true);
        int textEndCell = this.view.cellIndexAt(textEnd, false);
        LinkRange linkRange = new LinkRange(this.appContext, this.view, docName, docName, viewType, linkType, styleIndex, (short) 1,
                new int[]{textStartCell, textEndCell});
        // skipCreate keeps createShape from calling register during this single attach.
        this.skipCreate = true;
        attachShape(cellLink, linkRange, false, null);
        this.skipCreate = false;
        AttrStyleManager styleManager = (AttrStyleManager) this.view.getStyleManager();
        AttributeSet2 attributes = new AttributeSet2();
        styleManager.setLinkIndex(attributes, linkRange.getSlot());
        // Uses the slot chosen inside createShape, so the attribute points at the row just
        // written.
        this.view.applyAttributes(textStart, textEnd - textStart, attributes);
    }

    /**
     * One {start, end, -1, -1, -1} entry per cell link. This is the same five-value layout as
     * getLinkSpans, with the range part left empty.
     */
    public Vector getCellLinkSpans() {
        DoorData doorData = this.view.getDocument();
        int count = doorData.getRowLength(80);
        Vector vector = new Vector();
        for (int i = 0; i < count; i++) {
            Object obj = doorData.getValue(80, i);
            if (obj instanceof CellLink) {
                vector.add(new long[]{((CellLink) obj).getStartTime(), ((CellLink) obj).getEndTime(), -1L, -1L, -1L});
            }
        }
        return vector;
    }

    /**
     * For each kind 0 or 1 range, adds {targetStart, targetEnd, rangeStart, rangeEnd, kind} per
     * pair. Links into this document are reported only when table 80 holds a cell link that
     * isSameAs their target. Links into other documents open or load that document to read the
     * target.
     */
    public Vector getLinkSpans() {
        DoorData doorData = this.view.getDocument();
        Document2 document = doorData.getBinder();
        int npty_cnt = doorData.getRowLength(79);
        Vector vector = new Vector();
        for (int i = 0; i < npty_cnt; i++) {
            Object obj = doorData.getValue(79, i);
            if (obj instanceof LinkRange) {
                LinkRange linkRange = (LinkRange) obj;
                if (linkRange.getKind() == 0 || linkRange.getKind() == 1) {
                    String docName = linkRange.getDocumentName();
                    // The binder title decides whether the link points into this same document.
                    if (doorData.getBinder().getTitle().equals(docName)) {
                        ViewHandle target = document.getLinkTable().findTarget(linkRange, false);
                        if (hasCellLinkFor(target)) {
                            Vector rangeValues = linkRange.getRangeValues();
                            if (rangeValues != null && rangeValues.size() > 0) {
                                int size = rangeValues.size();
                                for (int i2 = 0; i2 < size; i2++, i2++) {
                                    vector.add(new long[]{((CellLink) target).getStartTime(), ((CellLink) target).getEndTime(),
                                            ((Long) rangeValues.get(i2)).longValue(),
                                            ((Long) rangeValues.get(i2 + 1)).longValue(), linkRange.getKind()});
                                }
                            }
                        }
                    } else {
                        Vector rangeValues = linkRange.getRangeValues();
                        if (rangeValues != null && rangeValues.size() > 0) {
                            int size = rangeValues.size();
                            // Fallbacks used when no valid target is found; found stays false
                            // unless both target times differ from -1.
                            long targetStart = 0L;
                            long targetEnd = 1L;
                            boolean found = false;
                            Document2 linkDoc = this.appContext.getDocumentManager().findByPath(docName);
                            if (linkDoc == null) {
                                File file = new File(docName);
                                String path = file.getPath();
                                int fileType = DocumentFileKit.detectFileFormat(file);
                                try {
                                    // An unopened document is loaded by its detected format: types
                                    // 2 and 8 through SheetOpener; 1, 7, 13, 28 and 31 through
                                    // DocumentConverter. Any other type is reported as
                                    // unsupported. A failure shows w10418 and leaves linkDoc null.
                                    if (fileType != 1 && fileType != 7 && fileType != 28 && fileType != 8 && fileType != 31 && fileType != 13) {
                                        if (fileType == 2) {
                                            linkDoc = SheetOpener.open(this.appContext, path, false);
                                        } else {
                                            DocumentFileKit.reportUnsupported(file);
                                        }
                                    } else if (fileType == 1) {
                                        // Strict import is switched off only for type 1, and
                                        // switched on again after the load.
                                        ImportSettings.setStrict(false);
                                        linkDoc = DocumentConverter.loadDocument(this.appContext, file, 1, 2, false);
                                        ImportSettings.setStrict(true);
                                    } else if (fileType == 7) {
                                        linkDoc = DocumentConverter.loadDocument(this.appContext, file, 7, 2, false);
                                    } else if (fileType == 31) {
                                        linkDoc = DocumentConverter.loadDocument(this.appContext, file, 31, 2, false);
                                    } else if (fileType == 13) {
                                        linkDoc = DocumentConverter.loadDocument(this.appContext, file, 13, 2, false);
                                    } else if (fileType == 8) {
                                        linkDoc = SheetOpener.open(this.appContext, path, false);
                                    } else {
                                        linkDoc = DocumentConverter.loadDocument(this.appContext, file, 28, 2, false);
                                    }
                                } catch (Exception e) {
                                    MessageBox.show("w10418");
                                }
                            }
                            if (linkDoc != null) {
                                ViewHandle target = linkDoc.getLinkTable().findTarget(linkRange, false);
                                if (target != null) {
                                    targetStart = ((CellLink) target).getStartTime();
                                    targetEnd = ((CellLink) target).getEndTime();
                                    if (targetStart != -1L && targetEnd != -1L) {
                                        found = true;
                                    }
                                }
                            }
                            for (int i2 = 0; i2 < size; i2++, i2++) {
                                // Without a target, the first two values are 0 and the pair
                                // length, at least 1. For example, pair 40..40 gives {0, 1, 40,
                                // 40, kind} and pair 40..52 gives {0, 12, 40, 52, kind}.
                                vector.add(new long[]{found ? targetStart : 0L,
                                        found ? targetEnd
                                                : Math.max(1L, ((Long) rangeValues.get(i2 + 1)).longValue() - ((Long) rangeValues.get(i2)).longValue()),
                                        ((Long) rangeValues.get(i2)).longValue(), ((Long) rangeValues.get(i2 + 1)).longValue(),
                                        linkRange.getKind()});
                            }
                        }
                    }
                }
            }
        }
        return vector;
    }

    /**
     * True when some table 80 cell link isSameAs the handle.
     */
    private boolean hasCellLinkFor(ViewHandle handle) {
        DoorData doorData = this.view.getDocument();
        int count = doorData.getRowLength(80);
        for (int i = 0; i < count; i++) {
            Object obj = doorData.getValue(80, i);
            if (obj instanceof CellLink && ((CellLink) obj).isSameAs(handle)) {
                return true;
            }
        }
        return false;
    }

    /** ranges[0] holds the pair count, followed by start/end pairs from index 2. */
    public boolean intersectsTrackedLinks(long[] ranges) {
        // At least four values are needed. For each of ranges[0] pairs, cell links of types other
        // than 6 and 7 are checked, but only those the binder's link table tracks and has a source
        // for. It returns true on the first link where pair start < link end and pair end >= link
        // start; for example {1, x, 10, 20} hits a tracked link 15..30.
        if (ranges != null && ranges.length >= 4) {
            DoorData doorData = this.view.getDocument();
            for (int i = 0; i < ranges[0]; i++) {
                int count = doorData.getRowLength(80);
                for (int i2 = 0; i2 < count; i2++) {
                    Object obj = doorData.getValue(80, i2);
                    if (obj instanceof CellLink) {
                        CellLink cellLink = (CellLink) obj;
                        if (cellLink.getLinkType() != 7 && cellLink.getLinkType() != 6 && doorData.getBinder().getLinkTable().isTracked(cellLink)
                                && doorData.getBinder().getLinkTable().getSource(cellLink) != null) {
                            long startTime = cellLink.getStartTime();
                            long endTime = cellLink.getEndTime();
                            if (ranges[i * 2 + 2] < endTime && ranges[i * 2 + 3] >= startTime) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * True when start..end shares exactly one edge with a pair and lies inside it: the same start
     * with the pair ending after end, or the same end with the pair starting before start. For
     * example, pair 10..30 makes 10..20 and 20..30 partial but not 10..30.
     */
    public boolean isPartialRange(long start, long end) {
        if (start == end) {
            return false;
        }
        DoorData doorData = this.view.getDocument();
        int npty_cnt = doorData.getRowLength(79);
        for (int i = 0; i < npty_cnt; i++) {
            Object obj = doorData.getValue(79, i);
            if (obj instanceof LinkRange) {
                Vector rangeValues = ((LinkRange) obj).getRangeValues();
                if (rangeValues != null && rangeValues.size() > 0) {
                    int size = rangeValues.size();
                    // An entry holding a single range value ends the search with false.
                    if (size == 1) {
                        return false;
                    }
                    for (int i2 = 0; i2 < size; i2++, i2++) {
                        if (((Long) rangeValues.get(i2)).longValue() == start && (Long) rangeValues.get(i2 + 1) > end
                                || (Long) rangeValues.get(i2) < start && ((Long) rangeValues.get(i2 + 1)).longValue() == end) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Lists the start of every pair of each kind 0, 1 or 9 range. A pair is left out when its two
     * stored values are the same object.
     */
    public Vector getRangeStarts() {
        Vector vector = new Vector(0);
        DoorData doorData = this.view.getDocument();
        int npty_cnt = doorData.getRowLength(79);
        for (int i = 0; i < npty_cnt; i++) {
            Object obj = doorData.getValue(79, i);
            if (obj instanceof LinkRange) {
                LinkRange linkRange = (LinkRange) obj;
                int linkType = linkRange.getKind();
                if (linkType == 0 || linkType == 1 || linkType == 9) {
                    Vector rangeValues = linkRange.getRangeValues();
                    if (rangeValues != null && rangeValues.size() > 0) {
                        int size = rangeValues.size();
                        for (int i2 = 0; i2 < size; i2++, i2++) {
                            if (rangeValues.get(i2) != rangeValues.get(i2 + 1)) {
                                vector.add((Long) rangeValues.get(i2));
                            }
                        }
                    }
                }
            }
        }
        return vector;
    }

    /**
     * Adds to the layer each kind 0 or 1 pair that overlaps low..high, with from and to taken in
     * either order. A caret (low == high) selects a pair only when it sits exactly on the pair's
     * start.
     */
    public void selectRanges(long from, long to, SelectionLayer layer) {
        long low = from <= to ? from : to;
        long high = from <= to ? to : from;
        DoorData doorData = this.view.getDocument();
        int npty_cnt = doorData.getRowLength(79);
        for (int i = 0; i < npty_cnt; i++) {
            Object obj = doorData.getValue(79, i);
            if (obj instanceof LinkRange) {
                LinkRange linkRange = (LinkRange) obj;
                if (linkRange.getKind() == 0 || linkRange.getKind() == 1) {
                    Vector rangeValues = linkRange.getRangeValues();
                    if (rangeValues == null) {
                        return;
                    }
                    int size = rangeValues.size();
                    for (int i2 = 0; i2 < size; i2++, i2++) {
                        if (low < (Long) rangeValues.get(i2 + 1) && high > (Long) rangeValues.get(i2)
                                || low == high && low == ((Long) rangeValues.get(i2)).longValue()) {
                            layer.updateSelection(true, (Long) rangeValues.get(i2), (Long) rangeValues.get(i2 + 1), false, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same matching as selectRanges, but gathers the matching pairs into a flat start/end
     * array and hands it to the layer. The layer must be a RangeSelection.
     */
    public void collectRanges(long from, long to, SelectionLayer layer) {
        long low = from <= to ? from : to;
        long high = from <= to ? to : from;
        DoorData doorData = this.view.getDocument();
        int npty_cnt = doorData.getRowLength(79);
        ArrayList bounds = new ArrayList();
        for (int i = 0; i < npty_cnt; i++) {
            Object obj = doorData.getValue(79, i);
            if (obj instanceof LinkRange) {
                LinkRange linkRange = (LinkRange) obj;
                if (linkRange.getKind() == 0 || linkRange.getKind() == 1) {
                    Vector rangeValues = linkRange.getRangeValues();
                    if (rangeValues == null) {
                        return;
                    }
                    int size = rangeValues.size();
                    for (int i2 = 0; i2 < size; i2++, i2++) {
                        if (low < (Long) rangeValues.get(i2 + 1) && high > (Long) rangeValues.get(i2)
                                || low == high && low == ((Long) rangeValues.get(i2)).longValue()) {
                            bounds.add((Long) rangeValues.get(i2));
                            bounds.add((Long) rangeValues.get(i2 + 1));
                        }
                    }
                }
            }
        }
        int size = bounds.size();
        long[] ranges = new long[size];
        for (int i = 0; i < size; i++) {
            ranges[i] = (Long) bounds.get(i);
        }
        ((RangeSelection) layer).setRanges(ranges);
    }

    /**
     * Moves offset out of a kind 0 or 1 pair it lies strictly inside, unless the caret selection
     * is wholly within that pair. It goes to the pair start when offset is before the selection
     * end, else to the pair end. For example, pair 10..20 with selection 5..5 moves 15 to 20, and
     * selection 12..18 leaves 15.
     */
    public long adjustOffset(TextEditor editor, long offset) {
        long selectionStart = editor.getCaret().getStart();
        long selectionEnd = editor.getCaret().getEnd();
        DoorData doorData = this.view.getDocument();
        int npty_cnt = doorData.getRowLength(79);
        for (int i = 0; i < npty_cnt; i++) {
            Object obj = doorData.getValue(79, i);
            if (obj instanceof LinkRange) {
                LinkRange linkRange = (LinkRange) obj;
                if (linkRange.getKind() == 0 || linkRange.getKind() == 1) {
                    Vector rangeValues = linkRange.getRangeValues();
                    if (rangeValues != null) {
                        int size = rangeValues.size();
                        for (int i2 = 0; i2 < size; i2++, i2++) {
                            if ((selectionStart < (Long) rangeValues.get(i2) || selectionStart > (Long) rangeValues.get(i2 + 1)
                                    || selectionEnd < (Long) rangeValues.get(i2) || selectionEnd > (Long) rangeValues.get(i2 + 1))
                                    && offset > (Long) rangeValues.get(i2) && offset < (Long) rangeValues.get(i2 + 1)) {
                                if (offset < selectionEnd) {
                                    offset = (Long) rangeValues.get(i2);
                                } else {
                                    offset = (Long) rangeValues.get(i2 + 1);
                                }
                            }
                        }
                    }
                }
            }
        }
        return offset;
    }

    /**
     * Changes the array in place so neither end lies strictly inside a kind 0 or 1 pair that the
     * selection is not wholly within. A forward selection moves its start back and its end
     * forward; a backward one does the reverse. For example, pair 10..20 turns {15, 25} into {10,
     * 25} and {25, 15} into {25, 10}.
     */
    public long[] adjustSelection(long[] selection) {
        DoorData doorData = this.view.getDocument();
        int npty_cnt = doorData.getRowLength(79);
        for (int i = 0; i < npty_cnt; i++) {
            Object obj = doorData.getValue(79, i);
            if (obj instanceof LinkRange) {
                LinkRange linkRange = (LinkRange) obj;
                if (linkRange.getKind() == 0 || linkRange.getKind() == 1) {
                    Vector rangeValues = linkRange.getRangeValues();
                    if (rangeValues != null) {
                        int size = rangeValues.size();
                        for (int i2 = 0; i2 < size; i2++, i2++) {
                            if (selection[0] < (Long) rangeValues.get(i2) || selection[0] > (Long) rangeValues.get(i2 + 1)
                                    || selection[1] < (Long) rangeValues.get(i2) || selection[1] > (Long) rangeValues.get(i2 + 1)) {
                                if (selection[0] > (Long) rangeValues.get(i2) && selection[0] < (Long) rangeValues.get(i2 + 1)) {
                                    if (selection[0] < selection[1]) {
                                        selection[0] = (Long) rangeValues.get(i2);
                                    } else {
                                        selection[0] = (Long) rangeValues.get(i2 + 1);
                                    }
                                }
                                // The direction test for the second end uses the first end as
                                // already moved.
                                if (selection[1] > (Long) rangeValues.get(i2) && selection[1] < (Long) rangeValues.get(i2 + 1)) {
                                    if (selection[0] < selection[1]) {
                                        selection[1] = (Long) rangeValues.get(i2 + 1);
                                    } else {
                                        selection[1] = (Long) rangeValues.get(i2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return selection;
    }

    @Override
    public long measureRange(long start, long length) {
        return start;
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public void dispose() {
        if (this.view == null) {
            return;
        }
        DoorData doorData = this.view.getDocument();
        if (doorData != null && doorData.size() != -1 && doorData.getTableCount() >= 80) {
            int count = doorData.getRowLength(80);
            for (int i = 0; i < count; i++) {
                Object obj = doorData.getValue(80, i);
                if (obj instanceof CellLink) {
                    ((CellLink) obj).dispose();
                }
            }
            int npty_cnt = doorData.getRowLength(79);
            for (int i = 0; i < npty_cnt; i++) {
                Object obj = doorData.getValue(79, i);
                if (obj instanceof LinkRange) {
                    ((LinkRange) obj).dispose();
                }
            }
            this.view = null;
            this.appContext = null;
            return;
        }
    }

    @Override
    public int getFlags() {
        return 0;
    }

    @Override
    public void onRangeNoop(long start, long length) {
    }

    @Override
    public void onRangeRemoved(long start, long length) {
        if (!UndoRedoManager.isBusy() && !AppOptions.isSuspended()) {
            this.view.getLayoutCache().updateMarkers(start, start + length, 7);
        }
        PasteLinkUtil.invalidatePasteLink(this.appContext, this.view, start, length);
    }

    @Override
    public void onRangeNoop2(long start, long length) {
    }

    @Override
    public void onRangeInserted(long start, long length) {
        if (!UndoRedoManager.isBusy() && !AppOptions.isSuspended()) {
            this.view.getLayoutCache().updateMarkers(start, start + length, 0);
        }
        PasteLinkUtil.invalidatePasteLink(this.appContext, this.view, start, length);
    }

    @Override
    public void onRangeRefresh(long start, long length) {
        PasteLinkUtil.invalidatePasteLink(this.appContext, this.view, start, length);
    }

    @Override
    public void onRangeFlagged(long start, long length) {
        if (!UndoRedoManager.isBusy() && !AppOptions.isSuspended()) {
            this.view.getLayoutCache().updateMarkers(start, start + length, 2);
        }
        PasteLinkUtil.invalidatePasteLink(this.appContext, this.view, start, length);
    }
}
