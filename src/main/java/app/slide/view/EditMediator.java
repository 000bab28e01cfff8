package app.slide.view;

import app.chart.style.LayoutRecord;
import app.doc.util.EditorHelper;
import app.shape.draw.ShapeUtil;
import app.editor.input.TextContent;
import app.macro.support.link.AutoLinkHelper;
import app.media.MediaObject2;
import app.shape.edit.AttLibUtil;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeController;
import app.layout4.JalsaLioUtil;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.slide.command.ActiveIndexAction;
import app.command2.AnimationEdit;
import app.command2.CellEditAction;
import app.command2.ObjectSelectAction;
import app.command2.UndoManager2;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.sheet.edit5.AttrApplier;
import app.sheet.edit5.TextLayouts;
import app.view.layout.event.DropEvent;
import game.commonkit.CellAttributes3;
import emo.commonkit.mediaplayer.FrameListener;
import emo.doors.AttrTable;
import emo.ebeans.EDialog;
import emo.ebeans.InstantBar;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

public final class EditMediator extends ShapeController implements PropertyChangeListener {
    private DocumentModel document;
    private EDialog dialog;
    private boolean refreshing;
    private boolean inSync;
    private boolean mediaStopped;
    private float pointX;
    private float pointY;
    private int[] selectedColumns;
    private boolean inserting;
    private boolean busy;
    private boolean keepPath;

    /**
     * Registers this mediator as the document's view context before registering the model.
     */
    public EditMediator(DocumentModel doc, AppContext2 context) {
        super(doc, context);
        this.document = doc;
        doc.setViewContext(this);
        this.registerModel(doc);
    }

    @Override
    public int getAppType() {
        return 2;
    }

    @Override
    public void dispose() {
        super.dispose();
        this.dialog = null;
        this.document = null;
    }

    public void setDocument(DocumentModel doc) {
        this.document = doc;
    }

    public DocumentModel getDocument() {
        return this.document;
    }

    /**
     * Inserts objects into the current slide as one undoable compound edit. When notify is true, a
     * 200 DropEvent is fired. The objects are also appended to the document's inserted-objects
     * list when that list exists.
     */
    public ActionList insertObjects(ISolidObject[] objects, boolean notify) {
        if (this.document.getInsertedObjects() != null) {
            int length = objects.length;

            for (int i = 0; i < length; ++i) {
                this.document.getInsertedObjects().add(objects[i]);
            }
        }

        SheetModel slide = this.document.getCurrentSlide();
        int index = this.document.getCurrentIndex();
        CompoundEdit edit = new CompoundEdit();
        // The previous selection is cleared first, so the recorded selection action holds only the
        // inserted objects.
        this.deSelectAll();
        edit.addEdit(new ObjectSelectAction(slide, objects, slide.getSelectionState()));
        edit.addEdit(new ActiveIndexAction(this.document, index, true));
        SlideEditorPanel panel = this.document.getEditorPanel();
        UndoManager2 undoManager = panel != null ? panel.getController() : null;
        if (undoManager != null) {
            undoManager.beginGroup(2);
        }

        int length = objects.length;

        for (int i = 0; i < length; ++i) {
            if (slide.isPresentationSlide()) {
                this.clearPlaceholderLayout((PresentationSlide) slide, objects[i]);
            }

            // The object's column is reserved before the insert so the slide does not assign it
            // elsewhere.
            slide.reserveColumn(objects[i].getColumnNumber());
            slide.insertObject(objects[i]);
        }

        SlideUtils.refreshObjects(objects);
        // On the last slide index + 1 would be past the end, so the current slide is refilled
        // instead.
        if (index == this.document.getSlideCount() - 1) {
            AttrApplier.fillCells(index, this.document, true);
        } else {
            AttrApplier.fillCells(index + 1, this.document, true);
        }

        CompoundEdit groupEdit = null;
        if (undoManager != null) {
            groupEdit = undoManager.endGroup(2);
        }

        // groupEdit wraps everything the undo manager captured between beginGroup(2) and
        // endGroup(2), including the cell refill. It is null when the slide has no editor panel or
        // controller.
        edit.addEdit(groupEdit);
        // The active-index actions are added before and after the group, so both undo and redo
        // restore the current slide index.
        edit.addEdit(new ActiveIndexAction(this.document, index, false));
        if (notify) {
            DropEvent event = new DropEvent(slide, 200, objects);
            this.document.fireEvent(event);
        }

        edit.end();
        return edit;
    }

    private void clearPlaceholderLayout(PresentationSlide slide, ISolidObject object) {
        int placeHolderType = object.getPlaceHolderType();
        if (ShapeUtil.isValidPlaceHolder(placeHolderType)) {
            ISolidObject placeHolder = slide.findPlaceHolder(placeHolderType, object.getLayoutPosition());
            if (placeHolder != null) {
                // When the slide already has a placeholder at this type and position, the inserted
                // object is detached from that layout slot with -1 rather than competing for it.
                object.setLayoutPosition(-1);
            }

        }
    }

    @Override
    public int getDefaultColumn() {
        return 21;
    }

    /**
     * Returns null when there is no current slide. Otherwise the edit records the previous
     * selection alongside the new object.
     */
    @Override
    public ActionList addObject(ISolidObject object) {
        if (this.document.getCurrentSlide() == null) {
            return null;
        } else {
            if (this.document.getInsertedObjects() != null) {
                this.document.getInsertedObjects().add(object);
            }

            CompoundEdit edit = new BarcodeEditCommand(this, this.getSelectedObjects(), new ISolidObject[] { object});
            AttrTable attrTable = this.document.getAttrTable();
            // Both flags are looked up with the fill attribute row. This applies only to new
            // type-7 objects, with object id -1, that lack default attributes.
            if (object.getObjectID() == -1 && !object.hasDefaultAttr() && object.getObjectType() == 7) {
                object.setFillAttLib(CellAttributes3.setFlag(attrTable, object.getFillAttRow(), object.getFillAttLib(), false));
                object.setLineOtherLib(CellAttributes3.setFlag(attrTable, object.getFillAttRow(), object.getLineOtherLib(), false));
            }

            if (SlideApplication.isAutoLinkEnabled()) {
                AutoLinkHelper.attach(this, object);
            }

            if (this.getYutongMode() > -1) {
                this.getYutongVector().add(object);
            }

            edit.addEdit(this.document.addObject(object));
            if (object.isMasterHolder()) {
                SlideLayout layout = (SlideLayout) object.getParent();
                LayoutRecord lay = SlideUtils.getLayoutRecord(layout);
                PresentationSlide[] presses = layout.getSlides();
                if (presses != null && presses.length > 0) {
                    PresentationSlide[] aone = presses;
                    int ilen = presses.length;
                    for(int i = 0; i< ilen; i++) {
                        PresentationSlide presentationSlide = aone[i];
                        LayoutRecord preLayout = presentationSlide.getLayoutRecord();
                        int oldLayoutId = presentationSlide.getLayoutId();

                        // Every slide built on this layout whose record differs takes the new
                        // record. The old and new layout ids are recorded so undo can restore each
                        // slide.
                        if(!preLayout.equals(lay)) {
                            presentationSlide.setLayoutRecord(lay);
                            int newLayoutId = presentationSlide.getLayoutId();
                            edit.addEdit(new CellEditAction(presentationSlide,oldLayoutId, newLayoutId, 0));
                        }

                    }
                }

                // Content size is recomputed only for master holders, at the current view scale.
                object.resetContentSize(this.document.getViewScale());
            }

            // In addObject the event fires before edit.end(), while addObjectsWithUndo ends the
            // edit first.
            DropEvent event = new DropEvent(this.document.getCurrentSlide(), 200, object);
            this.document.fireEvent(event);
            edit.end();
            return edit;
        }
    }

    @Override
    public ActionList addObjects(ISolidObject[] objects) {
        return this.addObjectsWithUndo(objects, true);
    }

    /**
     * Returns null unless both a model and a current slide exist. The edit records no previous
     * selection.
     */
    public ActionList addObjectsWithUndo(ISolidObject[] objects, boolean notify) {
        if (this.getModel() != null && this.document.getCurrentSlide() != null) {
            if (this.document.getInsertedObjects() != null) {
                int length = objects.length;

                for (int i = 0; i < length; ++i) {
                    this.document.getInsertedObjects().add(objects[i]);
                }
            }

            // Playback is stopped before any object is added.
            this.stopAll();
            CompoundEdit edit = new BarcodeEditCommand(this, (ISolidObject[]) null, objects);
            int length = objects.length;

            for (int i = 0; i < length; ++i) {
                // Unlike addObject, this skips PG free tables and does not check hasDefaultAttr.
                if (objects[i].getObjectID() == -1 && objects[i].getObjectType() == 7 && !objects[i].isPGFreeTable()) {
                    objects[i].setFillAttLib(CellAttributes3.setFlag(this.document.getAttrTable(), objects[i].getFillAttRow(), objects[i].getFillAttLib(), false));
                    objects[i].setLineOtherLib(CellAttributes3.setFlag(this.document.getAttrTable(), objects[i].getFillAttRow(), objects[i].getLineOtherLib(), false));
                }

                edit.addEdit(this.document.addObject(objects[i]));
            }

            edit.end();
            if (notify) {
                DropEvent event = new DropEvent(this.document.getCurrentSlide(), 200, objects);
                this.document.fireEvent(event);
            }

            return edit;
        } else {
            return null;
        }
    }

    @Override
    public ActionList deleteSelectObjects(boolean record) {
        ISolidObject[] selected = this.getSelectedObjects();
        ISolidObject[] objs = selected;
        // With a single group selected, the first matching child decides the target set. A
        // JalsaLio container with a selection of its own gives that selection. A JalsaLio node
        // gives all selected children of the group. Otherwise the selection itself is deleted.
        if (selected != null && selected.length == 1 && selected[0].isGroup()) {
            ISolidObject[] children = selected[0].getSelectedObjects();
            if (children != null) {
                for (int i = 0; i < children.length; ++i) {
                    if (children[i].isJalsaLioCan() && children[i].getSelectedObjects() != null) {
                        objs = children[i].getSelectedObjects();
                        break;
                    }

                    if (children[i].isJalsaLio() && !children[i].isJalsaLioCan()) {
                        objs = children;
                        break;
                    }
                }
            }
        }

        return this.deleteObjects(objs, record);
    }

    /**
     * Removes the objects together with their animation effects, paths and timing cells. The
     * result is returned as one compound edit, or null when nothing was recorded.
     */
    public ActionList deleteObjects(ISolidObject[] objects, boolean record) {
        // Dialogs and any drawing in progress are only closed outside silent mode.
        if (!AppContext2.silentMode) {
            EditorHelper.getDialogFactoryAlt().closeAll();
            EditorHelper.getDrawingService().cancel();
        }

        InstantBar bar = this.document.getEditorPanel() != null ? this.document.getEditorPanel().showInstantBar(-1, null) : null;
        if (bar != null) {
            bar.close();
        }

        SheetModel slide = this.document.getCurrentSlide();
        // Without a current slide nothing is removed and null is returned. The same holds for a
        // null or empty objects array.
        if (slide == null) {
            return null;
        }
        if (objects != null && objects.length != 0) {
            CompoundEdit edit = new CompoundEdit();
            AnimationItemList animationList = slide.getAnimationList();
            int count = objects.length;
            ISolidObject[] deleted = new ISolidObject[count];
            // The copy is needed because objects is reassigned below to the animation targets. The
            // connector update and the 201 DropEvent at the end must still see the full list the
            // caller passed in.
            System.arraycopy(objects, 0, deleted, 0, count);
            ISolidObject[] objs = slide.getObjects();
            Vector<ISolidObject> vector = new Vector<ISolidObject>();
            // This snapshot is taken before removal. Comparing it with the list taken after
            // removal finds every object that disappeared as a side effect, not just the ones
            // named in objects.
            this.collectVisibleObjects(objs, vector);
            // Runs before removal, with a null object, so the task pane no longer refers to any
            // object being deleted.
            this.updateTaskPaneForObject((ISolidObject) null, true);
            Vector<ISolidObject> vector2 = new Vector<ISolidObject>();
            // Maps each deleted JalsaLio node to its JalsaLio, and each direct child of a deleted
            // JalsaLio container to that container. The animation cleanup uses it to find the
            // object that actually owns a node's path.
            Hashtable<ISolidObject, ISolidObject> nodeObjMap = new Hashtable<ISolidObject, ISolidObject>();

            // 删除SmartArt子对象时，设置父对象节点和child
            for (int i = 0; i < objects.length; ++i) {
                ISolidObject object = objects[i];
                if (object.isJalsaLio() && !object.isJalsaLioCan()) {
                    nodeObjMap.put(object, JalsaLioUtil.jalsaLioOf(object));
                } else if (object.isJalsaLioCan()) {
                    ISolidObject[] directChild = object.getDirectChild();
                    if (directChild != null) {
                        for (int j = 0; j < directChild.length; ++j) {
                            nodeObjMap.put(directChild[j], object);
                        }
                    }
                }

                if (object.getPlaceHolderType() == 25 && object.hasContent()) {
                    vector2.add(object);
                }

                if (object.isChartType()) {
                    this.setObjectSelected(false);
                }
            }

            edit.addEdit(this.getUndoEditKit().removeObjects(objects, this.document, true, record));
            ISolidObject[] remainingObjs = slide.getObjects();
            Vector<ISolidObject> remaining = new Vector<ISolidObject>();
            this.collectVisibleObjects(remainingObjs, remaining);
            // objects that vanished along with the deleted ones
            for (int i = 0; i < vector.size(); ++i) {
                if (!remaining.contains(vector.get(i))) {
                    vector2.add(vector.get(i));
                }
            }

            // Animation cleanup targets the vanished objects plus type-25 placeholders with
            // content. Only when there are none of these does it fall back to the type-20 objects
            // among those passed in.
            int size = vector2.size();
            int[] ids;
            if (size > 0) {
                ISolidObject[] targets = new ISolidObject[size];
                ids = new int[size];

                for (int i = 0; i < size; ++i) {
                    targets[i] = vector2.get(i);
                    ids[i] = vector2.get(i).getObjectID();
                }

                objects = targets;
            } else {
                // When no passed object has type 20, size stays 0. objects keeps the caller's
                // array, and every size-bounded loop below then matches nothing.
                int length = objects.length;
                ids = new int[length];
                Vector<ISolidObject> groups = new Vector<ISolidObject>();

                for (int i = 0; i < length; ++i) {
                    if (objects[i].getObjectType() == 20) {
                        groups.add(objects[i]);
                    }
                }

                size = groups.size();
                if (size > 0) {
                    ISolidObject[] targets = new ISolidObject[size];
                    ids = new int[size];

                    for (int i = 0; i < size; ++i) {
                        targets[i] = groups.get(i);
                        ids[i] = groups.get(i).getObjectID();
                    }

                    objects = targets;
                }
            }

            if (animationList != null) {
                if (animationList.getSchemeCount() > 0) {
                    boolean changed = false;
                    AnimationScheme scheme;
                    // The first target decides the mode for all of them. Type-20 targets are
                    // matched by column number against an effect's path id, while other targets
                    // are matched by object id.
                    if (objects[0].getObjectType() == 20) {
                        int[] columns = new int[size];

                        for (int i = 0; i < size; ++i) {
                            columns[i] = objects[i].getColumnNumber();
                        }

                        scheme = animationList.getScheme();
                        int removed = 0;
                        int effectCount = scheme.getEffectCount();

                        // Effects are walked from the end so that removeEffect(k) only shifts
                        // indices that have already been visited.
                        for (int k = effectCount - 1; k >= 0; --k) {
                            AnimationEffect effect = scheme.getEffect(k);
                            if (effect != null) {
                                AnimationEdit animationEdit = null;
                                if (effect.getEffectType() == 3) {
                                    int pathId = effect.getPathId();

                                    for (int i = 0; i < size; ++i) {
                                        if (pathId == columns[i]) {
                                            if (animationEdit == null) {
                                                animationEdit = new AnimationEdit(animationList, this.document, 2);
                                                animationEdit.setBefore(scheme.getOrders(), scheme.getEffects());
                                            }

                                            if (this.getView() != null) {
                                                this.getView().setLineEdit(false);
                                            }

                                            animationEdit.addPath(objects[i]);
                                            scheme.removeEffect(k);
                                            ((ISolidObject) objects[i].getParentObject()).removeAnimationPath(objects[i]);
                                            ++removed;
                                            changed = true;
                                            this.refreshPlaceHolder((ISolidObject) objects[i].getParentObject());
                                            break;
                                        }
                                    }
                                }

                                if (animationEdit != null) {
                                    animationEdit.setAfter(scheme.getOrders(), scheme.getEffects());
                                    edit.addEdit(animationEdit);
                                }

                                // Each target matches at most one path effect. Once every target
                                // has been handled, the remaining effects are not scanned.
                                if (removed >= size) {
                                    break;
                                }
                            }
                        }

                        this.resetCursor();
                    } else {
                        scheme = animationList.getScheme();
                        int effectCount = scheme.getEffectCount();
                        AnimationEdit animationEdit = null;

                        for (int k = effectCount - 1; k >= 0; --k) {
                            AnimationEffect effect = scheme.getEffect(k);
                            if (effect != null) {
                                int objectId = scheme.getObjectId(k);

                                for (int i = 0; i < size; ++i) {
                                    if (objectId == ids[i]) {
                                        if (animationEdit == null) {
                                            animationEdit = new AnimationEdit(animationList, this.document, 2);
                                            animationEdit.setBefore(scheme.getOrders(), scheme.getEffects());
                                        }

                                        int lineCount = -1;
                                        if (objects[i].hasContent() && objects[i].getDataByPointer() instanceof TextContent) {
                                            lineCount = TextLayouts.getLineCount(objects[i]);
                                        }

                                        int textIndex = effect.getTextIndex();
                                        // lineCount stays -1 unless the object holds TextContent.
                                        // So this branch is taken only for an effect with a text
                                        // index that does not exceed the object's current line
                                        // count.
                                        if (textIndex > -1 && lineCount >= textIndex) {
                                            if (effect.getEffectType() == 3) {
                                                int pathId = effect.getPathId();
                                                animationEdit.addPath(objects[i].getAnimationPath(pathId));
                                                objects[i].removeAnimationPath(pathId);
                                            }

                                            animationList.getScheme().removeEffect(k);
                                            animationList.getScheme();
                                            changed = true;
                                            this.refreshPlaceHolder(objects[i]);
                                        } else {
                                            // 在删除SmartArt子对象时，需要找到父对象进行删除
                                            if (effect.getEffectType() == 3) {
                                                int pathId = effect.getPathId();
                                                animationEdit.addPath(objects[i].getAnimationPath(pathId));
                                                if (objects[i].isJalsaLio()) {
                                                    // A JalsaLio node's path is removed from the owner
                                                    // found in nodeObjMap. If the node has no entry, no
                                                    // path is removed here.
                                                    ISolidObject parent = nodeObjMap.get(objects[i]);
                                                    if (parent != null) {
                                                        parent.removeAnimationPath(pathId);
                                                    }
                                                } else {
                                                    objects[i].removeAnimationPath(pathId);
                                                }

                                                if (this.getView() != null) {
                                                    ((Component) this.getView()).repaint();
                                                }
                                            }

                                            this.refreshPlaceHolder(objects[i]);
                                            scheme.removeEffect(k);
                                            changed = true;
                                        }
                                    }
                                }
                            }
                        }

                        if (animationEdit != null) {
                            animationEdit.setAfter(scheme.getOrders(), scheme.getEffects());
                            edit.addEdit(animationEdit);
                        }
                    }

                    // The scheme is only persisted when at least one effect was actually removed.
                    if (changed) {
                        scheme.justSave(scheme.getOwner().getBook().getId(), scheme.getOwner(), animationList.getIndex(), 0, false, 0);
                    }
                }

                if (animationList.getTimingTable() != null) {
                    if (objects[0].getObjectType() == 20) {
                        int[] columns = new int[size];

                        for (int i = 0; i < size; ++i) {
                            columns[i] = objects[i].getColumnNumber();
                        }

                        int[][] timings = animationList.getTimingTable();
                        int timingCount = animationList.getTimingCount();
                        int removed = 0;

                        for (int row = timingCount - 1; row >= 0; --row) {
                            // A timing row keeps its target object id in slot 0 and its effects
                            // after it, so effect column col is stored at col + 1. For a row of
                            // length 4, col runs 2, 1, 0, and removeTiming gets 3, 2, 1.
                            for (int col = timings[row].length - 1 - 1; col >= 0; --col) {
                                AnimationEffect effect = animationList.getTimingEffect(row, col);
                                if (effect != null && effect.getEffectType() == 3) {
                                    int pathId = effect.getPathId();

                                    for (int i = 0; i < size; ++i) {
                                        if (pathId == columns[i]) {
                                            ((ISolidObject) objects[i].getParentObject()).removeAnimationPath(objects[i]);
                                            ActionList timingEdit = animationList.removeTiming(timings[row][0], row, col + 1);
                                            ((AnimationEdit) timingEdit).addPath(objects[i]);
                                            edit.addEdit(timingEdit);
                                            ++removed;
                                            break;
                                        }
                                    }
                                }
                            }

                            if (removed >= size) {
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < size; ++i) {
                            ids[i] = objects[i].getObjectID();
                        }

                        int[][] timings = animationList.getTimingTable();
                        int timingCount = animationList.getTimingCount();
                        AnimationScheme scheme = animationList.getScheme();
                        int effectCount = scheme == null ? 0 : scheme.getEffectCount();

                        for (int row = timingCount - 1; row >= 0; --row) {
                            int targetId = timings[row][0];

                            for (int i = 0; i < size; ++i) {
                                if (targetId == ids[i]) {
                                    Vector<ISolidObject> paths = null;

                                    for (int col = timings[row].length - 1 - 1; col >= 0; --col) {
                                        AnimationEffect effect = animationList.getTimingEffect(row, col);
                                        if (effect != null) {
                                            // The row is triggered by a deleted object but holds
                                            // effects of other objects. Effects of objects that
                                            // are also being deleted fall through and lose their
                                            // paths. The rest are kept.
                                            if (targetId != effect.getOrder2()) {
                                                boolean keepEffect = true;

                                                for (int j = 0; j < size; ++j) {
                                                    if (ids[j] == effect.getOrder2()) {
                                                        keepEffect = false;
                                                        break;
                                                    }
                                                }

                                                // an effect of an object that stays moves back into the scheme
                                                if (keepEffect) {
                                                    AnimationEdit animationEdit = new AnimationEdit(animationList, this.document, 1);
                                                    animationEdit.setBefore(animationList.getScheme().getOrders(), animationList.getScheme().getEffects());
                                                    AnimationEffect copy = (AnimationEffect) effect.clone();
                                                    copy.setDocument(slide.getDocument());
                                                    copy.clearOrder();
                                                    // effectCount was read once before the row loop.
                                                    // Every effect moved back into the scheme during
                                                    // this deletion is therefore inserted at that same
                                                    // position, not at the scheme's growing end.
                                                    animationList.getScheme().insertEffect(effect.getOrder2(), copy, effectCount);
                                                    animationEdit.setAfter(animationList.getScheme().getOrders(), animationList.getScheme().getEffects());
                                                    edit.addEdit(animationEdit);
                                                    continue;
                                                }

                                                if (effect.getEffectType() == 3) {
                                                    if (paths == null) {
                                                        paths = new Vector<ISolidObject>();
                                                    }

                                                    ISolidObject owner = slide.findChildById(effect.getOrder2());
                                                    if (owner != null) {
                                                        paths.add(owner.getAnimationPath(effect.getPathId()));
                                                        owner.removeAnimationPath(effect.getPathId());
                                                    }

                                                    if (this.getView() != null) {
                                                        ((Component) this.getView()).repaint();
                                                    }
                                                }
                                                continue;
                                            }

                                            // The target's own path effects only have their paths
                                            // saved for undo when the target is a valid
                                            // placeholder with content.
                                            if (targetId == effect.getOrder2() && ShapeUtil.isValidPlaceHolder(objects[i].getPlaceHolderType()) && objects[i].hasContent() && effect.getEffectType() == 3) {
                                                if (paths == null) {
                                                    paths = new Vector<ISolidObject>();
                                                }

                                                ISolidObject owner = slide.findChildById(effect.getOrder2());
                                                paths.add(owner.getAnimationPath(effect.getPathId()));
                                                owner.removeAnimationPath(effect.getPathId());
                                                if (this.getView() != null) {
                                                    ((Component) this.getView()).repaint();
                                                }
                                            }
                                        }
                                    }

                                    // A col of -1 drops the whole row whose trigger target is
                                    // deleted. The collected paths are attached to its edit so
                                    // undo can restore them.
                                    ActionList timingEdit = animationList.removeTiming(targetId, row, -1);
                                    if (paths != null) {
                                        int pathCount = paths.size();

                                        for (int p = 0; p < pathCount; ++p) {
                                            ((AnimationEdit) timingEdit).addPath(paths.get(p));
                                        }
                                    }

                                    edit.addEdit(timingEdit);
                                } else {
                                    // The trigger stays, so only the single cells whose effect
                                    // belongs to the deleted object are removed. Walking backwards
                                    // keeps the remaining col values valid.
                                    for (int col = timings[row].length - 1 - 1; col >= 0; --col) {
                                        AnimationEffect effect = animationList.getTimingEffect(row, col);
                                        if (effect != null && effect.getOrder2() == ids[i]) {
                                            ISolidObject path = null;
                                            if (effect.getEffectType() == 3) {
                                                ISolidObject owner = null;

                                                for (int j = 0; j < objects.length; ++j) {
                                                    if (objects[j].getObjectID() == effect.getOrder2()) {
                                                        owner = objects[j];
                                                    }
                                                }

                                                path = owner.getAnimationPath(effect.getPathId());
                                                // The path was read from the node first. Removal
                                                // then goes to the JalsaLio that contains the node.
                                                if (owner.isJalsaLio()) {
                                                    owner = JalsaLioUtil.jalsaLioOf(owner);
                                                }

                                                owner.removeAnimationPath(effect.getPathId());
                                                if (this.getView() != null) {
                                                    ((Component) this.getView()).repaint();
                                                }
                                            }

                                            ActionList timingEdit = animationList.removeTiming(targetId, row, col + 1);
                                            if (path != null) {
                                                ((AnimationEdit) timingEdit).addPath(path);
                                            }

                                            edit.addEdit(timingEdit);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            ISolidObject[] removedObjects = deleted;
            this.stopMedia();
            FrameListener player = FrameListener.getInstance();
            if (player != null && player.getView() != null && MediaObject2.nativeMode) {
                player.stopPlayback();
            }

            // The editor view is re-laid out only in edit mode 0 and view mode 0, and only when a
            // panel exists.
            if (this.document.getEditMode() == 0 && this.document.getViewMode() == 0) {
                SlideEditorPanel panel = this.document.getEditorPanel();
                if (panel != null) {
                    panel.getEditorView().updateLayout();
                }
            }

            if (this.view != null && this.view.isLineEdit()) {
                this.view.setLineEdit(false);
            }

            // Connected shapes are updated against the original deleted objects, not the animation
            // targets.
            AttLibUtil.updateConnectedShapes(removedObjects);
            DropEvent event = new DropEvent(this.document.getCurrentSlide(), 201, removedObjects);
            this.document.fireEvent(event);
            // The selection state is resynchronised after the delete event has been fired.
            this.synchronizeState(this.getSelectedObjects());
            edit.end();
            // A deletion that produced no undoable edits returns null, the same as an empty or
            // missing input.
            if (edit.getEdits() != null && edit.getEdits().size() > 0) {
                return edit;
            }

            return null;
        }
        return null;
    }

    /**
     * Adds every given object, whether hidden or not. Direct children of JalsaLio containers are
     * added only when getHide() is 0, and only one level deep.
     */
    private void collectVisibleObjects(ISolidObject[] objects, Vector<ISolidObject> vector) {
        if (objects != null) {
            for (int i = 0; i < objects.length; ++i) {
                vector.add(objects[i]);
                if (objects[i].isJalsaLioCan()) {
                    ISolidObject[] directChild = objects[i].getDirectChild();
                    if (directChild != null) {
                        for (int j = 0; j < directChild.length; ++j) {
                            if (directChild[j].getHide() == 0) {
                                vector.add(directChild[j]);
                            }
                        }
                    }
                }
            }

        }
    }
}
