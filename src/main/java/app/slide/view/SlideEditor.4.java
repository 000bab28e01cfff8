package app.slide.view;

import app.chart.data.ChartObject;
import app.chart.style.LayoutRecord;
import app.command2.LayoutCommand;
import app.command2.ObjectTypeAction;
import app.command2.PropertyChangeAction;
import app.command2.SelectionAction;
import app.command2.SelectionState;
import app.command2.ShapeApplyCommand;
import app.command2.ShapeArrayAction;
import app.doc.util.TextEditor;
import app.dalsavia.AppState;
import app.format2.PictureObject;
import app.imagecache.ChartSheet;
import app.imagecache.DocumentModel;
import app.imagecache.ShapeStyleSnapshot;
import app.imagecache.SlideUtils;
import app.macro.support.record.SlideDao;
import app.paste.ShapeClipHelper;
import app.sheet.edit5.AttrApplier;
import app.sheet.edit5.EditorHelper;
import app.shape.draw.ArrayUtils2;
import app.shape.draw.TextFormatUtils;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeSnapshot;
import app.slide.layout.GridKey;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.view.layout.ApplyScope;
import app.view.layout.event.DropEvent;
import app.view.layout.event.SlideEvent;
import game.commonkit.AttrStyleApplier;
import game.commonkit.ChartUtils;
import emo.commonkit.image.ImageUtils;
import emo.commonkit.mediaplayer.ProgressListener;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.MessageBox;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

public final class SlideEditor {

    private SlideEditorPanel editor;

    private DocumentModel document;

    /**
     * 插入图片。
     * @param path String
     * @param isLoagPic boolean
     * @param selectShep boolean
     * @return ActionList
     */
    public ActionList insertPicture(String path, boolean isLoagPic, boolean selectShep) {
        // With a layout, an empty content or picture placeholder (type 25 or 22) receives the
        // picture instead of a new shape being added. A selected one is preferred over the first
        // empty one found.
        DoorData slide = document.getDoorData();
        EditMediator mediator = document.getMediator();
        SheetModel modle = document.getSheetModel();
        if (modle.hasLayout()) {
            //查看是否选中了内容占位符并且是空的
            ISolidObject textReShape = null;
            ISolidObject[] ret = mediator.getSelectedObjects();
            // Only a single, non-composite selected object counts.
            boolean isTextReShape = ret != null && ret.length == 1 && !ret[0].isComposite()
                    && (ret[0].getPlaceHolderType() == 25
                    || ret[0].getPlaceHolderType() == 22) && !ret[0].hasContent();
            if (isTextReShape) {
                textReShape = ret[0];
            } else {
                //没有选中内容占位符，查看有没有内容占位符
                ISolidObject[] children = modle.getPlaceholderChildren();
                if (children != null && children.length > 0) {
                    for (ISolidObject child : children) {
                        //查找内容占位符或者是图片占位符并且没数据
                        if (!child.hasContent() && (child.getPlaceHolderType() == 25
                                || child.getPlaceHolderType() == 22)) {
                            textReShape = child;
                            break;
                        }
                    }
                }
            }
            if (textReShape != null) {
                mediator.select(textReShape, true, false);
                CompoundEdit ce = new CompoundEdit();
                ISolidObject[] solidObjects = new ISolidObject[]{textReShape};
                // Both snapshots are taken before the placeholder is changed, so undo can restore
                // its prior state.
                ce.addEdit(new ShapeSnapshot(mediator, solidObjects, 0));
                ce.addEdit(new ShapeSnapshot(mediator, solidObjects, 2));
                PictureObject np = new PictureObject(mediator.getMainControl(), path, textReShape.getCellObjectSheet());
                SolidContentInterface cs = null;
                if ((cs = textReShape.getDataByPointer()) instanceof ChartSheet || textReShape.getPlaceHolderType() == 25) {
                    ce.addEdit(mediator.deleteObject(textReShape));
                    ce.addEdit(new PropertyChangeAction(textReShape));
                    ChartSheet chartSheet = (ChartSheet) cs;
                    // For data type 10 the old content is recorded for undo, then cleared, and the
                    // type switched to 14.
                    if (chartSheet.getDataType() == 10) {
                        ce.addEdit(new PropertyChangeAction(textReShape.getCellObjectSheet(), textReShape, 9,
                                chartSheet.getDataType(),
                                textReShape.getDataPointer(), chartSheet.getContentData()));
                        ce.addEdit(AttrApplier.buildRemoveLayoutEdit(document, textReShape));
                        chartSheet.setContent(chartSheet.getContent(), null);
                        chartSheet.setDataType(14);
                    }

                    // The style snapshot is captured before the data and style are replaced, and
                    // the after snapshot once the reset style is applied. ShapeApplyCommand holds
                    // both.
                    final ShapeStyleSnapshot beforeSnapshot = new ShapeStyleSnapshot(36)
                            .capture(textReShape);

                    np.setSheet(textReShape.getCellObjectSheet());
                    textReShape.setDataByPointer(np);
                    textReShape.setObjectType(0);
                    textReShape.setShapeStyleType(-1);
                    textReShape.setShapeStyleIndex(-1);
                    AttrStyleApplier.applyStyleToObject(AttrStyleApplier.getSheetFor(textReShape),
                            textReShape, -1, -1, null);

                    final ShapeStyleSnapshot afterSnapshot = new ShapeStyleSnapshot(0)
                            .capture(textReShape);
                    ce.addEdit(new ShapeApplyCommand(document, textReShape, beforeSnapshot, afterSnapshot));

                    ce.addEdit(new ShapeApplyCommand().newToggleCommand(document));
                    if (document.getViewMode() == 0 && document.getSubViewMode() == 0) {
                        editor.getEditorView().refresh();
                    }
                }

                ce.addEdit(new ObjectTypeAction(textReShape, path));
                PictureObject mp = (PictureObject) textReShape.getDataByPointer();
                if (mp != null) {
                    mp.setPath(path);
                } else {
                    mp = new PictureObject(mediator.getMainControl(), path, textReShape.getCellObjectSheet());
                    textReShape.setDataByPointer(mp);
                }
                ce.addEdit(new ShapeSnapshot(document.getMediator(), new ISolidObject[]{textReShape}, 10, true));
                // Fits the placeholder to the picture. If no bounds come back, the placeholder
                // keeps its size. The aspect ratio is locked afterwards either way.
                Rectangle2D bound = SlideUtils.getFittedBounds(mp, solidObjects[0]);
                if (bound != null) {
                    textReShape.setBounds((float) bound.getX(), (float) bound.getY(), (float) bound.getWidth(), (float) bound.getHeight());
                }
                textReShape.setLockRatio(1);

                // The zoom mode is switched before the clip check, so modes 0, 1 and 3 end in mode
                // 2 and mode 6 in mode 5, and picture clipping is turned off in the new mode.
                if (editor.getCurrentMode() == 1
                        || editor.getCurrentMode() == 3
                        || editor.getCurrentMode() == 0) {
                    editor.setModeZoom(2);
                } else if (editor.getCurrentMode() == 6) {
                    editor.setModeZoom(5);
                }
                if (editor.getCurrentMode() == 2) {
                    editor.getViewPanel().setPictureClip(false);
                } else if (editor.getCurrentMode() == 5) {
                    editor.getOutlineView().getContentView().setPictureClip(false);
                }

                // The selection is read before the drop event and synchronized again after it,
                // because listeners may change it.
                if (selectShep) {
                    ISolidObject[] sss = mediator.getSelectedObjects();
                    DropEvent place = new DropEvent(modle, 203, textReShape);
                    document.fireDropEvent(place);
                    document.getMediator().synchronizeState(sss);
                } else {
                    DropEvent place = new DropEvent(modle, 203, textReShape);
                    document.fireDropEvent(place);
                }
                document.getMainControl().viewUpdater.update();
                document.getMainControl().getStateManager().refresh(8388608);
                SlideDao.recordInsertPicture(path);
                // The edit is ended before it is returned, so no later edits join it.
                ce.end();
                return ce;
            }
        }

        ISolidObject so = mediator.getSolidObject(0);

        PictureObject cdPicData = (PictureObject) so.getDataByPointer();

        if (cdPicData == null) {

            cdPicData = new PictureObject(document.getMainControl(), path);

        } else {

            cdPicData.setPath(path);

        }

        cdPicData.setSheet(slide);

        // lastIndexOf returns -1 when there is no separator, so the +1 starts the name at 0.
        // "/a/b/pic.png" gives the name "pic". A path with no dot keeps the whole path as its
        // name.
        int fseparatorIndex = path.lastIndexOf(File.separator) + 1;

        int separatorIndex = path.lastIndexOf(".");

        // An existing reference name is kept when the picture data is reused.
        if (cdPicData.getReferenceName(slide) == null) {
            if (separatorIndex < 0) {
                cdPicData.setReferenceName(slide, path);
            } else {
                cdPicData.setReferenceName(slide, path.substring(fseparatorIndex, separatorIndex));
            }
        }
        double w = cdPicData.getPhysicalWidth();

        double h = cdPicData.getPhysicalHeight();
        Dimension pageSize = document.getPageSize();

        // The shape starts at the origin at the picture's physical size. fitObjectToSlide returns
        // the object to use from here on.
        so.setBounds(0, 0, (float) w, (float) h);
        so = ShapeClipHelper.fitObjectToSlide(document, pageSize, so, -1, -1, false);

        ActionList ret = null;

        if (ret == null) {
            ret = document.addObject(so);
            document.getMediator().select(so, selectShep, false);
        }

        // In batch mode the call returns right after adding, skipping zoom, layout, events and
        // view refresh.
        if (AppContext2.batchMode) {
            return ret;
        } else {
            if (editor.getCurrentMode() == 1
                    || editor.getCurrentMode() == 3
                    || editor.getCurrentMode() == 0) {
                editor.setModeZoom(2);
            } else if (editor.getCurrentMode() == 6) {
                editor.setModeZoom(5);
            }
            if (editor.getCurrentMode() == 2) {
                editor.getViewPanel().setPictureClip(false);
            } else if (editor.getCurrentMode() == 5) {
                editor.getOutlineView().getContentView().setPictureClip(false);
            }
            ShapeClipHelper.layoutObjectsAfterPaste(new ISolidObject[]{so}, document);
            editor.getMediator().synchronizeState(so);

            if (selectShep) {
                ISolidObject[] sss = document.getMediator().getSelectedObjects();
                DropEvent place = new DropEvent(modle, 200, sss);
                document.fireDropEvent(place);
                document.getMediator().synchronizeState(sss);
            } else {
                DropEvent place = new DropEvent(modle, 200, so);
                document.fireDropEvent(place);
            }
            document.getMainControl().viewUpdater.update();
            document.getMainControl().getStateManager().refresh(8388608);
            return ret;
        }
    }

    /**
     * 批量插入图片，所有插入合并为一个撤销操作。
     * @param path String[]
     * @param docaType int
     * @return 最后插入的 ISolidObject
     */
    public Object insertPictures(String[] path, int docaType) {
        // Each path is inserted on its own, but all edits share one compound edit, so a single
        // undo removes them all. A null path shows a message and is skipped. The return value is
        // the shape of the last inserted path, or null if none was inserted.
        Object[] ret = null;
        if (path != null) {
            CompoundEdit ce = new CompoundEdit();

            int sz = path.length;

            for (int i = 0; i < sz; i++) {
                if (path[i] != null) {
                    ret = insertPictureObjects(path[i]);
                    ce.addEdit((ActionList) ret[0]);
                    SlideDao.recordInsertPictures(path[i]);
                } else {
                    MessageBox.showMessage("w10418");
                }
            }

            document.updateSelection(null);
            ce.end();
            // docaType 5 labels the undo entry as a change rather than an insert.
            document.getMediator().fireUndoableEditUpdate(ce, docaType == 5 ? "更改图片" : "插入图片");
            if (editor.getCurrentMode() == 1
                    || editor.getCurrentMode() == 3
                    || editor.getCurrentMode() == 0) {
                editor.setModeZoom(2);
            } else if (editor.getCurrentMode() == 6) {
                editor.setModeZoom(5);
            }
        }
        return ret != null ? (ISolidObject) ret[1] : null;
    }

    /**
     * 插入图片
     *
     * @param path String 路径
     * @return Object[] [0]:Action[1]:ISolidObject
     */
    public Object[] insertPictureObjects(String path) {
        DoorData slide = document.getDoorData();

        ISolidObject so = document.getMediator().getSolidObject(0);

        PictureObject cdPicData = (PictureObject) so.getDataByPointer();

        if (cdPicData == null) {

            cdPicData = new PictureObject(document.getMainControl(), path);

        } else {

            cdPicData.setPath(path);

        }

        cdPicData.setSheet(slide);

        int fseparatorIndex = path.lastIndexOf(File.separator) + 1;

        int separatorIndex = path.lastIndexOf(".");

        if (cdPicData.getReferenceName(slide) == null) {
            if (separatorIndex < 0) {
                cdPicData.setReferenceName(slide, path);
            } else {
                cdPicData.setReferenceName(slide, path.substring(fseparatorIndex, separatorIndex));
            }
        }
        double w = cdPicData.getPhysicalWidth();

        double h = cdPicData.getPhysicalHeight();
        Dimension pageSize = document.getPageSize();

        // Centres the picture and shrinks it to the page while keeping w/h. With a 960x540 page
        // and a 1200x600 picture, x is -120, so x becomes 40, w becomes 880 and h becomes 440
        // (ratio 2), and y then comes out at 50.
        double x = (pageSize.width - w) / 2;
        // 缩放到页面内时保持宽高比
        double ratio = w / h;
        // A picture exactly as wide as the page also counts as too wide and gets a 40-unit margin
        // on each side.
        if (x <= 0) {
            x =  40;
            w = pageSize.width - 80;
            h = w / ratio;
        }

        double y = (pageSize.height - h) / 2;

        // The height check runs after any width shrink, so both can apply. With a 400x800 picture
        // on 960x540, y is -130, so h becomes 480, w becomes 240 and x is centred again at 360.
        if (y <= 0) {
            y =  30;
            h = pageSize.height - 60;
            w = h * ratio;
            x = (pageSize.width - w) / 2;
        }

        so.setBounds((float)x, (float)y, (float) w, (float)h);

        SheetModel modle = document.getSheetModel();

        ActionList ret =  document.addObject(so);

        if (editor.getCurrentMode() == 1
                || editor.getCurrentMode() == 3
                || editor.getCurrentMode() == 0) {
            editor.setModeZoom(2);
        } else if (editor.getCurrentMode() == 6) {
            editor.setModeZoom(5);
        }
        if (editor.getCurrentMode() == 2) {
            if (editor.getViewPanel() != null) {
                editor.getViewPanel().setPictureClip(false);
            }
        } else if (editor.getCurrentMode() == 5) {
            editor.getOutlineView().getContentView().setPictureClip(false);
        }

        document.getMediator().select(so, true, false);
        editor.getMediator().synchronizeState(so);
        DropEvent dropEvent = new DropEvent(modle, 200, so);
        document.fireDropEvent(dropEvent);
        document.getMainControl().viewUpdater.update();
        document.getMainControl().getStateManager().refresh(8388608);
        // Element 0 is the add action and element 1 is the shape owning the picture data.
        return new Object[]{ret, cdPicData.getSolidObject()};
    }

    public void updatePictures(String[] path, int docaType, ISolidObject textReShape) {
        // Acts only on a shape holding chart data and adds one text box per path. An undo entry is
        // fired only if something was recorded.
        if (textReShape != null && (textReShape.getDataByPointer() instanceof ChartObject)) {
            ChartObject chartObject = (ChartObject) textReShape.getDataByPointer();
            if (chartObject != null && path != null) {
                CompoundEdit ce = new CompoundEdit();
                for (int i = 0; i < path.length; i++) {
                    ChartUtils.createTextBox(chartObject, path[i], ce);
                }
                ce.end();
                if (!ce.isEmpty()) {
                    document.getMediator().fireUndoableEditUpdate(ce, docaType == 5 ? "更改图片" : "插入图片");
                }
            }
        }
    }

    public void insertTitleMaster() {
        ArrayList<SlideLayout> models = document.getSelectedLayouts();
        SlideLayout sm;
        if (models == null || models.size() == 0) {
            // Falls back to the current layout when none is selected, otherwise uses the last
            // selected one.
            sm = document.getCurrentLayout();
        } else {
            sm = models.get(models.size() - 1);
        }

        // The master state is read before the new layout is created, so the undo action can
        // restore it.
        int[] mastersIdx = document.getMasterIndexes();
        int[] mastersSlidesIdx = document.getMasterSlideIndexes();
        int main = document.getMainMasterIndex();
        int index = document.getCurrentMasterIndex();
        boolean sortSlide = false;
        // With no current master the selected layout itself is the parent; otherwise its master
        // is.
        boolean topLevel = index == -1;
        if (topLevel && models.size() == 1 && editor.getSidePanel() != null) {
            SlideSidePanel sidePanel = editor.getSidePanel();
            if (sidePanel.getSideView() != null) {
                sortSlide = sidePanel.getSideView().getSelectionModel().isActive();
            }
        }

        document.getMediator().deSelectAll();
        int index3 = 0;
        int parent = topLevel ? sm.getId() : sm.getMaster().getId();
        int index2 = document.indexOfLayout(sm);
        // index2 is the new layout's slot in the document list and index3 its slot among its
        // siblings. For a top-level layout at index 4 with 3 children, index2 becomes 8 and index3
        // becomes 4. When slides are being sorted, index3 stays 0 and only index2 moves past the
        // layout.
        if (!sortSlide) {
            if (topLevel) {
                int[] children = sm.getLayoutIds();
                if (children != null) {
                    index2 += children.length;
                    index3 = children.length;
                }
            } else {
                index3 = ArrayUtils2.indexOf(sm.getMaster().getLayoutIds(), sm.getId());
            }
            index3++;
        }
        index2++;

        SlideLayout newMaster = document.createLayout(parent, index2, index3);
        document.setActiveLayout(parent, newMaster.getId());
        SlideEvent slideEvent = new SlideEvent(document, 126);
        slideEvent.setIndex(index2);
        slideEvent.setLayout(newMaster);
        document.fireSlideEvent(slideEvent);
        document.fireUndoableEditUpdate(new ShapeArrayAction(document, new SlideLayout[]{newMaster}, false, mastersIdx, mastersSlidesIdx, main, index), "插入新标题母版");
        SlideDao.recordInsertTitleMaster();
    }

    public void insertClipboardPicture() {
        // Does nothing when the document cannot be edited. A cancelled dialog returns null and
        // loads nothing.
        if (!editor.getMainControl().isEditable()) return;
        String filePath = ImageUtils.chooseMediaFileInDialog(editor.getMainControl(), 1);
        if (filePath != null) {
            document.getMediator().loadMedia(filePath, true, true, null);
        }
    }

    public void applySlideEffect(int idx, ApplyScope type) {
        editor.ensureEditorPane();
        LayoutRecord kind = SlideUtils.getLayoutRecord(editor.getDocument(), idx);
        if (kind == null) {
            return;
        }
        AppState se = null;
        Document2 doc = editor.getMainControl().getWorkspace().getActiveDocument();
        if (doc != null) {
            se = doc.getAppState();
            // A batch is begun only if none is running. se is set to null otherwise, so the
            // finally block ends only a batch this call started.
            if (!se.isBatching()) {
                se.beginBatch();
            } else {
                se = null;
            }
        }
        try {
            SelectionState selectionState = document.openEditSession(true);
            CompoundEdit ce = new CompoundEdit();
            document.recordEdit(ce);
            if (type == ApplyScope.Select) {
                // Record types of 100 or more always proceed. Below 100, the call stops when no
                // shapes are selected or the type is negative, above 18 (except 99), or in 2 to 6.
                // The finally block still ends any batch begun here.
                if (kind.getType() < 100
                        && (document.getSelectedShapes() == null || kind.getType() < 0
                        || kind.getType() > 18 && kind.getType() != 99
                        || kind.getType() >= 2 && kind.getType() <= 6)) {
                    return;
                }
                document.getMediator().stopAll();
                document.getMediator().deSelectAll();
                PresentationSlide[] shapes = document.getSelectedShapes();
                List<GridKey> allNew = new ArrayList<>();
                LayoutRecord newState = null;
                for (int j = 0, sz = shapes.length; j < sz; j++) {
                    PresentationSlide obj = shapes[j];
                    if (obj == null) {
                        return;
                    }
                    if (obj.getLayout() != null) {
                        // Each distinct master of the slides' current layouts is collected once,
                        // before the slides are switched to the new record.
                        GridKey fromM = obj.getLayout().getMaster();
                        if (fromM != null && !allNew.contains(fromM)) {
                            allNew.add(fromM);
                        }
                    }
                    // The first slide takes the record itself and every later slide takes a clone,
                    // so no two slides share one record instance.
                    if (j == 0) {
                        newState = kind;
                    } else {
                        newState = (LayoutRecord) kind.clone();
                    }
                    obj.updateFromLayout(newState, ce);
                }

                GridKey fmM = document.getMaster(newState != null ? newState.getMasterId() : kind.getMasterId());
                // Iterates backwards so removing an entry does not shift entries not yet visited.
                // Masters that have an owner or are locked are kept.
                for (int i = allNew.size() - 1; i >= 0; i--) {
                    if (allNew.get(i).getOwner() != null || allNew.get(i).isLocked()) {
                        allNew.remove(i);
                    }
                }

                if (allNew.size() > 0) {
                    SlideLayout[] shps = allNew.toArray(new SlideLayout[allNew.size()]);
                    int[] idxs = document.getLayoutIndexes(shps);
                    // The removal is recorded with its indexes before the layouts are removed, so
                    // undo can put them back in place.
                    ce.addEdit(new LayoutCommand(document, shps, idxs, null, null,
                            true));
                    document.removeLayouts(shps);

                    SlideEvent event = new SlideEvent(document, 109);
                    document.fireSlideEvent(event);

                    SlideLayout newMaster = document.getLayout(fmM, idx);
                    document.setCurrentLayoutIndex(newMaster != null ? newMaster.getId() : -1);
                    document.setActiveLayout(fmM.getMasterIndex(), -1);
                }
                SlideEvent event = new SlideEvent(document, 119);
                event.setScope(type);
                document.fireSlideEvent(event);
                if (document.getViewMode() == 0 && document.getSubViewMode() == 0) {
                    // The view refresh is wrapped in a begin/end text update pair.
                    TextFormatUtils.beginUpdate(document);
                    editor.getEditorView().refresh();
                    TextFormatUtils.endUpdate(document);
                }
            }
            ce.end();
            // The earlier selection is restored only while the editor is not busy.
            if (selectionState != null && !editor.isBusy()) {
                selectionState.reapply(document, 119);
            }
            document.closeEditSession(ce, "幻灯片版式", true);
            SlideDao.recordApplyLayout(document.getMainControl(), idx);
        } finally {
            if (se != null) {
                se.endBatch();
            }
        }
        // Runs after the batch has ended. It stops media in the view and releases all progress
        // listeners.
        ShapeView sv = document.getMediator().getView();
        if (sv != null) {
            sv.stopMedia(true);
            ProgressListener.releaseAll();
        }
    }

    public void resetSlides() {
        editor.ensureEditorPane();
        SelectionState selectionState = document.openEditSession(true);
        document.getMediator().stopAll();
        document.getMediator().deSelectAll();
        int[] idxs = document.getSelectedSlideIndexes();
        // Returns when no slide is selected. Slides are deselected by then.
        if (idxs == null || idxs.length <= 0) {
            return;
        }
        CompoundEdit ce = new CompoundEdit();

        for (int i = 0, sz = idxs.length; i < sz; i++) {
            ce.addEdit(document.getSlide(idxs[i]).resetToLayout());
        }
        if (document.getViewMode() == 0 && document.getSubViewMode() == 0) {
            editor.getEditorView().refresh();
            document.updateSelection(null);
        }

        ShapeController pmedia = document.getMediator();
        if (pmedia != null && pmedia.getView() != null) {
            ((SlideView2) pmedia.getView()).updateBoundsIfNeeded();
        }

        SlideEvent event = new SlideEvent(document, 119);
        event.setSlideIndexes(idxs);
        document.fireSlideEvent(event);

        if (selectionState != null && !editor.isBusy()) {
            selectionState.reapply(document, 119);
        }

        // An undo entry is fired only when at least one slide actually changed.
        if (!ce.isEmpty()) {
            ce.end();
            document.fireUndoableEditUpdate(ce, "重设幻灯片");
        }
    }

    public void insertSlide(int idx) {
        document.getMediator().stopAll();
        document.getMediator().deSelectAll();
        PresentationSlide sheet = new PresentationSlide();
        int id = 0;
        // 高16位为母版编号，低16位为版式编号
        id = idx >> 16;
        int sz = document.getSlideCount();
        int[] selection = document.getSelectedSlideIndexes();
        // The new slide is appended after the last one. The old count and the selection read
        // before addSlide go into the undo action.
        int index = sz + 1;
        GridKey m = document.getMaster(id);
        // The short cast keeps the low 16 bits, so idx 0x00020003 picks master 2 and layout 3.
        SlideLayout model = document.getLayout(m, (short) idx);
        document.addSlide(index, sheet);
        sheet.setLayoutModel(model);
        sheet.applyLayoutTo(index, idx, true);
        document.setCurrentSlideIndex(index);
        document.updateSelection(null);
        SlideEvent evnt = new SlideEvent(document, 103);
        document.fireSlideEvent(evnt);
        document.fireUndoableEditUpdate(new SelectionAction(document, new PresentationSlide[]{sheet}, sz, selection), "新幻灯片");
        if (editor.getCurrentMode() == 3) {
            TextEditor editor = TextFormatUtils.getTextEditor(document);
            PresentationSlide slide = document.getCurrentSlide();
            EditorHelper.updateEditorSize(editor, slide.getTextContent());
            long start = slide.getTextContent().getStartOffset(editor.getDocId());
            if (slide.isLinkedToMaster()) {
                // On a slide linked to its master, all text except the final character is removed
                // before the caret is placed at the start.
                editor.removeRange(start, slide.getTextContent().getEndOffset(editor.getDocId()) - start - 1);
                editor.refresh();
            }
            editor.getCaret().moveTo(start);
        }
    }

    public void insertSlideMaster() {
        document.getMediator().deSelectAll();
        document.getMediator().stopAll();

        // The master state is captured before the new master is added, for the undo action.
        int[] mastersIdx = document.getMasterIndexes();
        int[] mastersSlidesIdx = document.getMasterSlideIndexes();
        int main = document.getMainMasterIndex();
        int index = document.getCurrentMasterIndex();
        int max = 0;
        // The new master goes one past the end of the last master's range, or one past the master
        // count when there are none.
        if (mastersIdx.length > 0) {
            max = document.getMasterEndIndex(mastersIdx[mastersIdx.length - 1]);
        } else {
            max = document.getMasterCount();
        }
        max++;
        GridKey newMaster = new GridKey();
        document.addMaster(newMaster, max);
        newMaster.setCustom(true);
        newMaster.initDefaults();
        newMaster.setUserModified(true);
        String md5 = SlideUtils.createUniqueName(document, "自定义设计方案");
        newMaster.setName(md5);
        document.setActiveLayout(document.getMasterIdAt(max), -1);
        document.setCurrentMaster(newMaster);
        SlideUtils.initMaster(document, newMaster);
        SlideEvent event = new SlideEvent(document, 108);
        event.setSlideIndexes(new int[]{newMaster.getId()});
        event.setLayouts(new SlideLayout[]{newMaster});
        document.fireSlideEvent(event);
        editor.getMainControl().getActionManager().setActionFlag(89, true);
        document.fireUndoableEditUpdate(new ShapeArrayAction(document, new SlideLayout[]{newMaster}, true, mastersIdx, mastersSlidesIdx, main, index), "插入新幻灯片母版");
    }

}
