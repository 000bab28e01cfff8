package app.slide.view;

import app.clip.paste.ClipPaster;
import app.doors.model.ClipUtils;
import app.common.ArrayUtil;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.media.MediaObject2;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.edit.undo.UndoableEdit;
import app.dalsavia.AppState;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeUtils;
import app.shape.GroupShape;
import app.fill2.ObjectTaskPane;
import app.sheet.edit5.AttrApplier;
import app.command2.LayoutCommand;
import app.command2.ObjectPasteCommand;
import app.command2.ObjectSelectAction;
import app.command2.SelectionState;
import app.command2.ShapeArrayAction;
import app.command2.ShapeVisibilityCommand;
import app.slide.command.TemplateEdit;
import app.command2.TextChangeCommand;
import app.command2.UndoManager2;
import app.capture.export.RenameDialog;
import app.slide.model.DocumentModel;
import app.imagecache.SlideUtils;
import app.slide.layout.GridKey;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.paste.ShapeClipHelper;
import app.attrs.ChangeEvent2;
import app.text.style.TableStyleManager;
import app.util.history.recent.SlideDao;
import app.util.shape.ShapeNodeUtil;
import app.view.layout.ApplyScope;
import app.view.layout.event.DropEvent;
import app.view.layout.event.SlideEvent;
import app.layout.page.ShapeNode;
import app.view.table.doc.TableDocument;
import app.view.table.model.SmartArtData;
import app.style2.WpDocument;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.Document2;
import emo.doors.DoorsUtil;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public final class SlideEditor {
    private SlideEditorPanel editor;
    private DocumentModel document;
    /**
     * Static, so the flag is shared by every editor instance.
     */
    private static boolean suppressed = false;

    /**
     * Clones each source object onto the slide, scaled by the two factors. A group holding a
     * non-empty free table is rebuilt, a bare free table is rebuilt from its style, and anything
     * else is cloned and then scaled.
     */
    private void scaleCopyObjects(SlideLayout slide, CompoundEdit compoundEdit,
                                  ISolidObject[] srcObject, DoorData data, float docScaleXTheTo, float docScaleYTheTo) {

        ISolidObject[] objs = new ISolidObject[srcObject.length];
        boolean hasTablePass = false;
        for (int i = 0, length = srcObject.length; i < length; i++) {
            // Reset per object so a table found in one group does not send the next object down
            // the group path.
            hasTablePass = false;
            if (srcObject[i].isComposite()) {
                ISolidObject[] tobjs = ShapeObjectUtils.flattenGroupArray(new ISolidObject[]{srcObject[i]});
                for (int j = 0, c = tobjs.length; j < c; j++) {
                    if (tobjs[j].isPGFreeTable() && tobjs[j].hasContent()) {
                        hasTablePass = true;
                    }
                }
            }
            if (hasTablePass) {
                objs[i] = cloneCompositeScaled(document, srcObject[i], docScaleXTheTo, docScaleYTheTo, compoundEdit);
                slide.appendObject(objs[i]);
                slide.addObject(objs[i]);
                // The rebuilt group is flattened, not the source, so the new table objects inside
                // it are the ones registered with the slide.
                ISolidObject[] flattened = ShapeObjectUtils.flattenGroupArray(new ISolidObject[]{objs[i]});
                for (ISolidObject ot : flattened) {
                    slide.addObject(ot);
                }
            } else if (srcObject[i].isPGFreeTable()) {
                objs[i] = createTableObject(document, srcObject[i], docScaleXTheTo, docScaleYTheTo);
                objs[i].setTemplateObj(false);
                slide.appendObject(objs[i]);
                slide.addObject(objs[i]);
            } else {
                objs[i] = (ISolidObject) srcObject[i].clone(data,
                        data, 0, false);
                objs[i].setTemplateObj(false);
                // A media clone keeps its own source URL and takes the source's only when it has
                // none.
                if (objs[i].getObjectType() == 6
                        && objs[i].getDataByPointer() instanceof MediaObject2
                        && srcObject[i].getDataByPointer() instanceof MediaObject2) {
                    MediaObject2 mob = (MediaObject2) objs[i].getDataByPointer();
                    MediaObject2 old = (MediaObject2) srcObject[i].getDataByPointer();
                    if (mob.getSourceUrl() == null) {
                        mob.setSourceUrl(old.getSourceUrl(), false);

                    }

                }

                // Position and size are both scaled. For example x 100 and width 200 at a factor
                // of 0.75 become 75 and 150.
                objs[i].setBounds(objs[i].getX() * docScaleXTheTo, objs[i].getY() * docScaleYTheTo,
                        objs[i].getWidth() * docScaleXTheTo, objs[i].getHeight() * docScaleYTheTo);
                slide.appendObject(objs[i]);
            }
        }
    }

    /**
     * Rebuilds a group at the scaled bounds. Children that are groups or non-empty free tables are
     * rebuilt separately, and the originals are removed from the source group. Each removal is
     * added to compoundEdit so undo puts them back.
     */
    private ISolidObject cloneCompositeScaled(DocumentModel document,
                                              ISolidObject layoutObj, float docScaleXTheTo,
                                              float docScaleYTheTo, CompoundEdit compoundEdit) {
        // Bounds are read before the loop removes any child of layoutObj.
        float x = layoutObj.getX() * docScaleXTheTo;
        float y = layoutObj.getY() * docScaleYTheTo;
        float w = layoutObj.getWidth() * docScaleXTheTo;
        float h = layoutObj.getHeight() * docScaleYTheTo;
        ISolidObject[] chillds = layoutObj.getDirectChild();
        List<ISolidObject> childList = new ArrayList<ISolidObject>();
        for (ISolidObject io : chillds) {
            if (io.isComposite()) {
                ISolidObject gs =cloneCompositeScaled(document, io, docScaleXTheTo, docScaleYTheTo, compoundEdit);
                childList.add(gs);
                compoundEdit.add(((GroupShape)layoutObj).removeObjects( new ISolidObject[]{io},0));
            }
            if (io.isPGFreeTable() && io.hasContent()) {

                ISolidObject obj = createTableObject(document, io, docScaleXTheTo, docScaleYTheTo);
                childList.add(obj);
                compoundEdit.add(((GroupShape)layoutObj).removeObjects( new ISolidObject[]{io},0));
            }

        }
        // The clone is taken after the removals, so it holds only the children that were not
        // rebuilt. The rebuilt ones are attached next without duplicates.
        ISolidObject obj = (ISolidObject)layoutObj.clone(document.getDocumentRef(),
                document.getDocumentRef(), 0, false);
        for (int i=0, count = childList.size(); i<count;i++){
            ((GroupShape)obj).addChild(childList.get(i),false);
        }
        obj.setTemplateObj(false);
        obj.setBounds(x, y, w, h);
        return obj;
    }

    /**
     * Builds a fresh table object from its style document through a clip paste, not a clone. It
     * then copies the source's attribute libraries and order and sets scaled bounds. The object's
     * data must be SmartArtData, or the cast throws.
     */
    private ISolidObject createTableObject(DocumentModel document,
                                           ISolidObject layoutObj, float docScaleXTheTo, float docScaleYTheTo) {

        SmartArtData data = (SmartArtData) layoutObj.getDataByPointer();
        TableDocument odr = TableStyleManager.getInstance()
                .getStyleFor(document.getDocumentRef(), data.getNodeKey()).getDocumentOf();
        ShapeNode node = ShapeNodeUtil.getNodeOf(layoutObj);
        long[] clipdata = new long[]{1, 0,
                node.getWidthValue(),
                node.getHeightValue()};
        ClipItem item = ClipPaster.buildClipItem(
                clipdata, odr, data.getLayoutIndex());
        item.setSourceObjectType(5);
        ISolidObject obj = ShapeClipHelper.pasteSolidObject(document,
                item,0);
        obj.setTemplateObj(false);
        obj.setBounds(layoutObj.getX() * docScaleXTheTo,
                layoutObj.getY() * docScaleYTheTo,
                layoutObj.getWidth() * docScaleXTheTo,
                layoutObj.getHeight() * docScaleYTheTo);
        obj.setLineAttLib(layoutObj.getLineAttLib());
        obj.setFillAttLib(layoutObj.getFillAttLib());
        obj.setLineOtherLib(layoutObj.getLineOtherLib());
        obj.setShareAttLib(layoutObj.getShadowAttLib());

        ((DoorObject)obj).setAttributes(((DoorObject)layoutObj).getOrder());
        // The bounds were just changed, so the text size is marked for recalculation.
        obj.setWantRecalTextSize();
        return obj;
    }


    /**
     * 将新的设计模板的版式，指定给各幻灯片
     */
    private void assignToPages(GridKey layout,
                               PresentationSlide[] slides, Hashtable idMap, Hashtable constraintsMap,
                               CompoundEdit compoundEdit) {
        int len = slides.length;
        SlideLayout ps;
        int masterId;
        int slotIndex;
        int key;
        boolean isAutoFit = document.getAutoFit();
        for (int i = 0; i < len; i++) {
            masterId = slides[i].getLayout().getGridKey().getId();
            slotIndex = slides[i].getSlotRef().getIndex();
            // 母版id放在高16位，版式索引放在低16位
            key = (masterId << 16) | slotIndex;
            if (idMap.containsKey(key)) {
                ps = document.getLayoutAt(layout, (Integer) idMap.get(key));
            } else {
                // With no mapping, the same slot index is tried in the new design. If the design
                // has none, a layout is built from the slide's current one and given the
                // constraint formats.
                ps = document.getLayoutAt(layout, slotIndex);
                if (ps == null) {
                    ps = SlideUtils.createLayout(layout,
                            slides[i].getLayout(), -1, true, compoundEdit);
                    if (constraintsMap != null) {
                        applyShapeFormat(ps, constraintsMap, isAutoFit, null);
                    }

                }
                int newIndex = ps.getSlotIndexValue();
                // Only a differing index is stored. When it matches, the next slide with this key
                // finds the same layout through getLayoutAt anyway.
                if (slotIndex != newIndex) {
                    idMap.put(key, newIndex);
                }

            }

            // A batch is opened only for an editable document. Its depth-2 compound captures what
            // changeLayoutOpt changed, so the layout swap is undone with the template. With a null
            // compoundEdit that capture is dropped.
            UndoManager2 undoBatch = null;
            if (document.isEditable()) {
                undoBatch = document.getUndoManager().newBatch();
                undoBatch.setDepth(2);
            }
            slides[i].changeLayoutOpt(ps, true);
            if (undoBatch != null && compoundEdit != null) {
                CompoundEdit ce = undoBatch.createCompound(2);
                ce.end();
                compoundEdit.add(ce);
            }
        }
    }

    public void doNothing() {

    }

    private void setTemplateApplying(boolean apply) {
        suppressed = apply;
        editor.getEditorView().setPaintSuspended(!apply);
    }

    /**
     * 将模板文件中的设计模板指定到幻灯片母版中，
     *
     * @param file   模板文件，
     * @param mode   模板关联的幻灯片，可能是全部或选中的，
     * @param isFile 是否需要先校验参数file，
     */
    public void applyTemplate(File file, ApplyScope mode, boolean isFile) {
        this.applyTemplateToObjects(file, mode, isFile, document.getSelectedShapes());
        if (editor.hasEventListener()) {
            editor.getEventListener().importTemplate(editor, file, 0, mode);
        }
    }

    public void applyTemplateToObjects(File file, ApplyScope mode, boolean isFile,
                                       PresentationSlide[] slides) {
        applyTemplateToPages(file, mode, isFile, slides, -1);
    }

    /**
     * Applies the template in the file to layouts chosen by mode. Nothing changes when isFile is
     * set and the file fails the check; the message is shown first. Painting and the batch state
     * are always restored in the finally block, even if the work throws.
     */
    public void applyTemplateToPages(File file, ApplyScope mode, boolean isFile,
                                     PresentationSlide[] slides, int pageIndex) {
        if (isFile && !AppState.isEmbeddedFile(file)) {
            MessageBox.show("w10612");
            return;
        }

        ApplyScope mt = mode;
        setTemplateApplying(true);
        AppState appState = null;
        Document2 doc2 = document.getDoorsDocument().getRoot();
        if (doc2 != null) {
            appState = doc2.getAppState();
            // A batch is begun only if none is open. appState is nulled otherwise so the finally
            // block ends only a batch this call started and never closes an outer caller's batch.
            if (!appState.isBatching()) {
                appState.beginBatch();
            } else {
                appState = null;
            }
        }
        try {
            List deleting = null;
            boolean isRunning = editor.isRunning();
            PresentationSlide[] selected = null;
            // Select covering every slide becomes All: either the deck has one slide or the
            // selection count equals the slide count. The count check assumes the array holds no
            // duplicates.
            if (mt == ApplyScope.Select && !isRunning) {
                int slideCount = document.getSlideCount();
                if (slideCount == 1) {
                    mt = ApplyScope.All;
                } else if (slides != null && slideCount == slides.length) {
                    mt = ApplyScope.All;
                }
            }
            List dstLayouts;
            if (mt == ApplyScope.Select) {
                // 放映时只使用第一张幻灯片
                selected = isRunning && slides != null && slides.length > 0 && slides[0] != null
                        ? new PresentationSlide[]{slides[0]} : slides;

                int len = selected.length;
                int[] slideIds = new int[len];
                for (int i = 0; i < len; i++) {
                    slideIds[i] = selected[i].getId();
                }

                PresentationSlide slides2[] = document.getSlides();
                len = slides2.length;
                dstLayouts = new ArrayList();
                deleting = new ArrayList();
                GridKey spl = null;
                // A master used by both selected and unselected slides lands in both dstLayouts
                // and deleting, since each list is filled per slide. Each list keeps one entry per
                // master.
                for (int i = 0; i < len; i++) {
                    spl = slides2[i].getLayout().getGridKey();
                    if (ArrayUtil.indexOf(slideIds, slides2[i].getId()) != -1) {
                        if (!dstLayouts.contains(spl)) {
                            dstLayouts.add(spl);
                        }
                    } else {
                        if (!deleting.contains(spl)) {
                            deleting.add(spl);
                        }
                    }
                }

            } else if (mt == ApplyScope.Master) {

                SlideLayout[] ml;
                dstLayouts = new ArrayList();
                // Only the layout at pageIndex is used when pageIndex is non-negative and that
                // layout exists; otherwise every displayed layout is used, with null entries
                // skipped.
                if (pageIndex >= 0 && document.getSlideLayoutAt(pageIndex) != null) {
                    ml = new SlideLayout[]{document.getSlideLayoutAt(pageIndex)};
                } else {
                    ml = document.getDisplayObjects();
                }
                int len = ml.length;
                for (int i = 0; i < len; i++) {
                    if (ml[i] != null) {
                        dstLayouts.add((GridKey) ml[i]);
                    }
                }
            } else {
                dstLayouts = new ArrayList();
                SlideLayout[] ml = document.getAllLayouts();
                for (SlideLayout l : ml) {
                    dstLayouts.add(l);
                }
            }
            SelectionState ss = document.openEditSession(true);

            CompoundEdit compoundEdit = new TemplateEdit(document);
            GridKey master = (GridKey) importSlideFile(file, compoundEdit);
            ShapeController controller = document.getShapeController();
            ShapeView curview = controller != null ? controller.getView() : null;
            // During a show with a picture-clip view, the view is flagged before the designs are
            // replaced. It is restored and a change event is fired once the work is done.
            if (curview != null && curview.isPictureClip() && editor.isRunning()) {
                curview.setIsPCChange(true);
            }
            this.replaceDesigns(master, dstLayouts, selected, deleting, compoundEdit);
            // The flag is cleared before the change notifications below so they run with it off.
            // The finally block clears it again on the error path.
            this.setTemplateApplying(false);
            WpDocument docs = (WpDocument) document.getWpDocument();
            if (selected != null) {
                for (int i = 0; i < selected.length; i++) {

                    if (selected[i] != null) {
                        int index = document.indexOfShape(selected[i]);
                        long[] offs = AttrApplier.getOffsetRange(docs, index, index);
                        if (offs != null) {
                            // The offset range is inclusive, so offs {10, 14} gives a length of 5.
                            docs.fireChangedUpdate(new ChangeEvent2(docs, offs[0], offs[1] - offs[0] + 1, 4, 0));
                        }
                    }
                }
            } else {
                docs.fireChangedUpdate(new ChangeEvent2(docs, 0, docs.getLengthAt(0), 4, 0));

            }

            if (!editor.isRunning() && document.getMode() == 0 &&
                    document.getSelectionCount() == 0) {
                TextFormatUtils.unlinkEditorPair(document);
                editor.getEditorView().refreshContent();
                TextFormatUtils.linkEditorPair(document);
            }
            SlideEvent event = new SlideEvent(document, 101);
            event.setScope(mt);
            document.addEvent(event);
            // The edit is closed before it is published. It is fired only if it holds edits, so an
            // apply that changed nothing adds no undo step.
            compoundEdit.end();
            if (ss != null && !editor.isRunning()) {
                ss.reapply(document, 101);
            }
            if (compoundEdit.getEdits().size() > 0) {
                document.fireUndoableEditUpdate(compoundEdit, "应用设计模板");
            }
            if (!editor.isRunning()) {
                ITaskPanel page = document.getPanelHost().taskPanels.getPanel(67);
                if (page instanceof ObjectTaskPane) {
                    ((ObjectTaskPane) page).rebuildPanels();
                }
            }
            if (curview != null && curview.isPCChange() && editor.isRunning()) {
                curview.setPictureClip(true);
                curview.setIsPCChange(false);
                controller.fireChangeEvent(controller.getSelectedObjectsAndComment(2), true, -1);
            }

            SlideDao.recordOpened(document.getPanelHost(), file);
        } finally {
            if (appState != null) {
                appState.endBatch();
            }
            setTemplateApplying(false);
        }
    }

    /**
     * 保留母版，即将选中的版式设置为是否显示
     */
    public void keepMasterPages(int keep) {
        boolean toDisplay = keep == 1;
        SlideLayout[] hideObjects = document.getSelectedLayoutArray();
        int count = hideObjects.length;
        boolean[] old = new boolean[hideObjects.length];
        for (int i = 0; i < count; i++) {
            old[i] = hideObjects[i].isExpanded();
            hideObjects[i].setPresentationFlag(toDisplay);
            hideObjects[i].justSave(document.getDoorsDocument().getRoot().getAppState(), document.getDoorsDocument(), hideObjects[i].
                    getPageRef(), hideObjects[i].getLayoutData(), false, 1);

        }
        UndoableEdit hideCommand = new ShapeVisibilityCommand(document, hideObjects, old, toDisplay);
        CompoundEdit ce = null;
        // Hiding with more than one group may also delete the selected text-editable layouts after
        // the user confirms.
        if (!toDisplay && document.getGroupCount() > 1) {
            int count2 = 0;
            Vector et = new Vector();
            for (SlideLayout layout : hideObjects) {
                if (layout.supportsTextEdit()) {
                    et.add(layout);
                    count2++;
                }
            }
            int groupCount = document.getGroupCount();
            if (count2 > 0 && MessageBox.show("q50952") == 0) {
                // 至少保留一个
                if (count2 >= groupCount) {
                    et.remove(0);
                }
                if (et.size() > 0) {
                    SlideLayout[] removedLayouts = new SlideLayout[et.size()];
                    ce = new CompoundEdit();
                    int removedCount = et.size();
                    for (int i = 0; i < removedCount; i++) {
                        removedLayouts[i] = (SlideLayout) et.get(i);
                        // Clip entries, indexes and display ids are all taken before
                        // deleteObjects, so undo can restore the objects and the order.
                        ce.add(ClipUtils.createClipEntry(document.getDocumentRef(), -1,
                                removedLayouts[i].getObjects()));
                    }
                    int[] indexes = document.indexesOf(removedLayouts);
                    int[] prev = document.getDisplayIds();
                    int[] subPrev = document.getDisplaySubIds();
                    ce.add(new LayoutCommand(document, removedLayouts, indexes, prev, subPrev, true));
                    ce.end();
                    // The position is read from the last removed layout before deletion, and
                    // selection moves there afterward.
                    int pos = document.getOffsetOf(removedLayouts[removedLayouts.length - 1]);
                    document.deleteObjects(removedLayouts);
                    document.selectAt(pos, true);
                    document.refreshSelection();

                    SlideEvent event = new SlideEvent(document, 109);
                    event.setList(removedLayouts);
                    event.setPosition(document.getActivePosition());
                    document.addEvent(event);
                }
            }
        }
        // Hide and delete are fired as one undo step, with the hide first.
        if (ce != null) {
            CompoundEdit se = new CompoundEdit();
            se.add(hideCommand);
            se.add(ce);
            se.end();
            hideCommand = se;
        }
        document.fireUndoableEditUpdate(hideCommand, "保留母版");
        editor.getOutlinePanel().getSelectionBinder().notifyObjects(hideObjects);
    }

    public void showMasterDialog() {
        new RenameDialog(editor.getApp().getParentFrame(), this).show();
    }

    public void renameMaster(SlideLayout layout, String newName) {
        String lastName = layout.getLayoutName();
        int type = layout.getTypeCode();
        // The command holds both names; lastName is read before setLayoutName overwrites it.
        TextChangeCommand command = new TextChangeCommand(layout, lastName, newName, type);
        document.fireUndoableEditUpdate(command, "重命名母版");
        layout.setLayoutName(newName);
        SlideEvent event = new SlideEvent(document, 100);
        event.setLayout(layout);
        event.setPosition(document.getCurrentIndex());
        document.addEvent(event);
    }

    /**
     * Copies a layout to pos and returns its undo edit. Display ids, current id and last tag id
     * are read before any id is allocated so the undo action can restore them. New masters are
     * appended to slideLayouts.
     */
    private ActionList duplicateSlide(SlideLayout layout, int pos,
                                      List slideLayouts) {
        CompoundEdit compoundEdit = new CompoundEdit();
        int[] displayIds = document.getDisplayIds();
        int[] displaySubIDs = document.getDisplaySubIds();
        int currentID = document.getCurrentId();
        int lastTagID = document.getLastTagId();
        int oid;
        SlideLayout ns;
        if (layout.isMaster()) {
            oid = document.allocateId();
            ns = (SlideLayout) DoorsUtil.createObject(document.getDoorsDocument(), 101,
                    layout.getLayoutData(), document.getDoorsDocument(), 101, oid, 536870912);
            ns.setName(SlideUtils.resolveName(document, layout.getLayoutName()));
            ns.setPresentationFlag(true);
            ns.setSource(null);
            document.moveObjectTo(pos, oid);
        } else {
            oid = document.allocateIndex();
            ns = (SlideLayout) DoorsUtil.createObject(document.getDoorsDocument(), 106,
                    layout.getLayoutData(), document.getDoorsDocument(), 106, oid, 536870912);
            document.removeFlatAt(oid);
        }
        int cnt = layout.getObjectCount();
        ISolidObject so = null;
        ISolidObject o1 = null;
        // Relies on the copy holding the same objects in the same order as the source. Parents are
        // repointed to the copy, including each group's direct children.
        for (int i = 0; i < cnt; i++) {
            so = layout.getObjectAt(i);
            o1 = ns.getObjectAt(i);
            o1.setParent(ns);
            if (so.isComposite()) {
                ISolidObject[] cs = o1.getObjects();
                for (ISolidObject c : cs) {
                    c.setParent(ns);
                }
            }
            if (ShapeUtil.isPlaceholderOfMaster(o1)) {
                o1.setIsMasterHolder(true);
            }
            ShapeUtils.attachToView(o1, document.getShapeController().getView());
        }
        AttrApplier.refreshObjectsFlag(ns, layout.isMaster());
        document.getIdsCopy();

        ISolidObject[] o0 = layout.getObjects();
        ISolidObject[] o2 = ns.getObjects();
        ShapeUtils.copyObjectLinks(o0, o2);
        ActionList al = ClipUtils.buildClipDiff(o0, o2);
        if (al != null) {
            compoundEdit.add(al);
        }
        document.getShapeController().updateLayoutRef(layout, ns);

        // A master's default steps are copied as child layouts of the new master. Each copy takes
        // its source's slot index as its owner id.
        if (layout.isMaster() && layout.getDefaultStep() != null) {

            for (int i = 0, l = layout.getDefaultStep().length; i < l; i++) {
                int stepOid = document.allocateIndex();
                SlideLayout sl = document.getLayoutByIndex(layout.getDefaultStep()[i]);
                SlideLayout ns2 = (SlideLayout) DoorsUtil.createObject(document.getDoorsDocument(), 106,
                        sl.getLayoutData(), document.getDoorsDocument(), 106, stepOid,
                        536870912);

                document.removeFlatAt(stepOid);
                ns2.setOwnerId(sl.getSlotIndexValue());
                ns.addChildLayout(ns2);
                ns2.setParentId(ns.getId());
                ns2.attachDocument(document);

                int cnt2 = sl.getObjectCount();
                for (int i2 = 0; i2 < cnt2; i2++) {
                    so = sl.getObjectAt(i2);
                    o1 = ns2.getObjectAt(i2);
                    o1.setParent(ns2);
                    if (so.isComposite()) {
                        ISolidObject[] cs = o1.getObjects();
                        for (ISolidObject c : cs) {
                            c.setParent(ns2);
                        }
                    }
                    if (ShapeUtil.isPlaceholderOfMaster(o1)) {
                        o1.setIsMasterHolder(true);
                    }
                    ShapeUtils.attachToView(o1, document.getShapeController().getView());
                }
                AttrApplier.refreshObjectsFlag(ns2, layout.isMaster());

                o0 = sl.getObjects();
                o2 = ns2.getObjects();
                ShapeUtils.copyObjectLinks(o0, o2);
                al = ClipUtils.buildClipDiff(o0, o2);
                if (al != null) {
                    compoundEdit.add(al);
                }
                document.getShapeController().updateLayoutRef(sl, ns2);
            }
            if (ns.isMaster() && slideLayouts != null) {
                ns.attachDocument(document);
                slideLayouts.add(ns);
            }
        } else {

            // A non-master copy is attached under the same master as its source.
            SlideLayout master = layout.getGridKey();
            int slotIndex = ns.getSlotIndexValue();
            ns.setOwnerId(master.getCodeValue());
            ns.setParentId(master.getId());
            ns.attachDocument(document);
            master.addChildLayout(ns);
            document.removeFlat(oid);
            SlideUtils.attachLayout(document, master.getId(),
                    slotIndex, ns);
        }
        SlideLayout[] layouts = new SlideLayout[]{ns};
        ShapeArrayAction action = new ShapeArrayAction(document, layouts, layout.isMaster(),
                     displayIds, displaySubIDs, currentID, lastTagID);
        compoundEdit.add(action);
        compoundEdit.end();
        return compoundEdit;
    }

    /**
     * Requires a non-empty selection of layouts, since the last one fixes the index. A master is
     * followed by its default steps, so the copies go after them. For example position 4 with 3
     * steps gives index 8.
     */
    public void insertSlideCopies() {
        java.util.List gs = document.collectSelection();
        SlideLayout lastLayout = (SlideLayout) gs.get(gs.size() - 1);
        int index = document.getPositionOf(lastLayout) + 1 + (lastLayout.isMaster() ? lastLayout.getDefaultStep().length : 0);
        // Selection and running activity are stopped before any copy is made.
        document.getShapeController().deSelectAll();
        document.getShapeController().stopAll();
        CompoundEdit ce = new CompoundEdit();
        Vector layouts = new Vector();
        int count = gs.size();
        SlideLayout layout;
        for (int i = 0; i < count; i++) {
            layout = (SlideLayout) gs.get(i);
            ActionList cp = this.duplicateSlide(layout, index, layouts);
            ce.add(cp);
        }
        document.refreshSelection();
        SlideEvent event = new SlideEvent(document, 108);

        event.setLayouts(layouts);
        document.addEvent(event);
        ce.end();
        document.fireUndoableEditUpdate(ce, "插入幻灯片副本");
    }

    /**
     * ids and exists are parallel; exists[i] true means the object should be on the page. Only
     * real differences are applied, and with none the method returns before any undo entry or
     * event.
     */
    public void syncObjectsToPage(SheetModel layout, int[] ids, boolean[] exists) {
        java.util.List added = new LinkedList();
        java.util.List removed = new LinkedList();
        Integer id;
        for (int i = 0, length = ids.length; i < length; i++) {
            if (exists[i]) {
                if (layout.getObjectById(ids[i]) == null) {
                    id = Integer.valueOf(ids[i]);
                    added.add(id);
                }
            } else {
                if (layout.getObjectById(ids[i]) != null) {
                    id = Integer.valueOf(ids[i]);
                    removed.add(id);
                }
            }
        }
        if (added.size() <= 0 && removed.size() <= 0) {
            return;
        }
        CompoundEdit ce = new CompoundEdit();
        ISolidObject[] objects;
        ObjectSelectAction action = null;
        if (added.size() > 0) {
            objects = new ISolidObject[added.size()];
            for (int i = 0, length = objects.length; i < length; i++) {
                objects[i] = layout.getChildObject((Integer) added.get(i));
            }
            layout.addChildren(objects);
            action = new ObjectSelectAction(layout, objects, 0);
            DropEvent event = new DropEvent(layout, 200, objects);
            document.fireEvent(event);
        }
        if (action != null) {
            ce.add(action);
        }
        if (removed.size() > 0) {
            if (layout.isEditableContent() && !((ShapeCollection) layout).getParentObject().isLinkedToMaster()) {
                for (int i = 0, length = removed.size(); i < length; i++) {
                    if (((Integer) removed.get(i)).intValue() == 12) {
                        ce.add(document.getShapeController().clearContent(layout.getObjectById(12)));
                    }
                }
            }
            // An object being edited is stopped before removal. Child ids are read before and
            // after removal so the undo command can restore the order.
            objects = new ISolidObject[removed.size()];
            for (int i = 0, length = objects.length; i < length; i++) {
                objects[i] = layout.getObjectById((Integer) removed.get(i));
                if (objects[i].isEditing()) {
                    document.getShapeController().getView().stopEdit(objects[i]);
                }
            }
            int[] ps = layout.getChildObjectIds();
            layout.removeChildren(objects);
            int[] cs = layout.getChildObjectIds();
            ce.add(new ObjectPasteCommand(layout, objects, ps, cs, 0));
            DropEvent event = new DropEvent(layout, 201, objects);
            document.fireEvent(event);
        }
        ce.end();
        // The undo title depends on document mode; an empty edit is never fired.
        if (ce.getEdits().size() > 0) {
            String title;
            if (document.getMode() == 9) {
                title = "备注版式";
            } else {
                title = "母版版式";
            }
            document.fireUndoableEditUpdate(ce, title);
        }
        editor.getMediator().synchronizeState(editor.getMediator().getSelectedObjects());
    }
}
