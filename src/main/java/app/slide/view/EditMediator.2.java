package app.slide.view;

import app.chart.style.ChartElement;
import app.chart.style.ColorPalette;
import app.media.CdMediaObject;
import app.media.MediaInserter;
import app.media.MediaObject2;
import app.doc.util.EditorHelper;
import app.macro.support.core.AutoLinkHelper;
import app.macro.support.core.SlideDao;
import app.clipboard.SelectionEvent;
import app.shape.ShapeUtil;
import app.shape.JalsaLioShape;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ConnectorStateAction;
import app.shape.edit.ShapeController;
import app.align.ShapeAttrState;
import app.align.ShapeStyleDialog;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.command2.AnimationEdit;
import app.imagecache.DocumentModel;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import app.view.layout.event.DropEvent;
import game.commonkit.CellAttributes3;
import emo.commonkit.mediaplayer.FlashPlayerPanel;
import emo.commonkit.mediaplayer.FrameListener;
import emo.doors.AttrTable;
import emo.ebeans.EDialog;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

/**
 * Slide editing controller. It keeps animations, media placeholders, grouping and connectors
 * consistent with shape edits, and it reports each edit as one undo step.
 */
public final class EditMediator
    extends ShapeController
    implements PropertyChangeListener {

    private DocumentModel document;
    private EDialog dialog;
    private boolean dialogMode;
    private boolean inSync;
    private boolean mediaStopped;
    private float pointX;
    private float pointY;
    private int[] objectIds;
    private boolean insertPending;
    private boolean formatPending;
    private boolean refreshPending;

    // 删除对象时一并删除动画方案和自定义动画中与该对象相关的动画，返回撤消记录
    public CompoundEdit deleteObject(ISolidObject obj) {
        ISolidObject[] objs = new ISolidObject[1];
        objs[0] = obj;

        // Open dialogs are closed only when a UI exists. In headless mode this step is skipped.
        if (!AppContext2.headless) {
            EditorHelper.getDialogFactoryAlt().closeDialogs();
        }

        SheetModel sheet = document.getCurrentSheet();
        // With no current sheet the method returns null instead of an empty record, so callers
        // must handle null.
        if (sheet == null)
            return null;
        if (objs == null || objs.length == 0)
            return null;
        CompoundEdit edit = new CompoundEdit();

        //修改动画方案
        AnimationItemList itemList = document.getCurrentSheet().getAnimationItems();

        if (itemList != null) {
            if (itemList.getItemCount() > 0) {
                int size = objs.length;
                boolean remove = false;
                AnimationEdit edit1 = null;
                int[] objectIDs = new int[size];
                for (int i = 0; i < size; i++) {
                    objectIDs[i] = objs[i].getObjectID();
                }
                AnimationScheme scheme;
                scheme = itemList.getScheme();
                int count = scheme.getEffectCount();
                // Walks the effects from last to first because removeEffectAt shifts the later
                // indices down, so earlier indices stay valid while effects are removed.
                for (int effectIndex = count - 1; effectIndex >= 0; effectIndex--) {
                    AnimationEffect effect = scheme.getEffectAt(effectIndex);
                    if (effect != null) {
                        int targetId = scheme.getObjectIdAt(effectIndex);
                        for (int i = 0; i < size; i++) {
                            if (targetId == objectIDs[i]) {
                                // The "before" snapshot is taken once, just before the first
                                // removal, and the "after" snapshot once after the loop. The undo
                                // record then holds the whole effect list as it was before any
                                // effect of this object was removed.
                                if (edit1 == null) {
                                    edit1 = new AnimationEdit(itemList, document, 2);
                                    edit1.saveBefore(scheme.getEffectList(), scheme.getObjectIdList());
                                }

                                int arrCount = -1;
                                int targId = effect.getTargetId();
                                // arrCount is fixed at -1 here, so for a non-negative targId this
                                // test is false and the else branch runs.
                                if (targId > -1 && arrCount >= targId) {
                                    if (effect.getEffectType() == 3) {
                                        int pathID = effect.getPathId();
                                        edit1.addPath(objs[i].getAnimationPath(pathID));//保存动作路径
                                        objs[i].removeAnimationPath(pathID);
                                    }
                                    itemList.getScheme().removeEffectAt(effectIndex);
                                    itemList.getScheme();
                                    remove = true;
                                    refreshPlaceHolder(objs[i]);
                                } else {
                                    // 删除作为对象的动作路径
                                    if (effect.getEffectType() == 3) {
                                        int pathID = effect.getPathId();
                                        edit1.addPath(objs[i].getAnimationPath(pathID));//保存动作路径
                                        objs[i].removeAnimationPath(pathID);
                                        if (getView() != null)
                                            ((Component) getView()).repaint();
                                    }
                                    refreshPlaceHolder(objs[i]);
                                    scheme.removeEffectAt(effectIndex);
                                    remove = true;
                                }
                            }
                        }
                    }
                }
                if (edit1 != null) {
                    edit1.saveAfter(scheme.getEffectList(), scheme.getObjectIdList());
                    edit.addEdit(edit1);
                }
                // The scheme is written back only when at least one effect was removed, so an
                // object with no effects leaves the stored scheme untouched.
                if (remove) {
                    scheme.justSave(scheme.getSheet().getBook().getSharedAttributes(), scheme.getSheet(),
                            itemList.getSlideIndex(), 0, false, 0);
                }
            }
            if (itemList.getTimeNodes() != null) {
                int size = objs.length;
                int[] objectIDs = new int[size];
                for (int i = 0; i < size; i++) {
                    objectIDs[i] = objs[i].getObjectID();
                }
                int[][] timeNodeInfo = itemList.getTimeNodes();
                int count = itemList.getTimeNodeCount();
                for (int layoutIndex = count - 1; layoutIndex >= 0; layoutIndex--) {
                    // Column 0 of each time-node row holds the node ID. Effects sit in columns 1
                    // to length-1, which is why removal is given j + 1.
                    int timeNodeID = timeNodeInfo[layoutIndex][0];
                    for (int i = 0; i < size; i++) {
                        // For a row of length 4, timePoses is 3, j runs 2, 1, 0 and removes
                        // columns 3, 2, 1. Going backwards keeps the remaining columns in place.
                        int timePoses = timeNodeInfo[layoutIndex].length - 1;
                        for (int j = timePoses - 1; j >= 0; j--) {
                            AnimationEffect effect = itemList.getTimeNodeEffect(layoutIndex, j);
                            if (effect == null) {
                                continue;
                            }
                            if (effect.getObjectId() == objectIDs[i]) {
                                ISolidObject path = null;
                                if (effect.getEffectType() == 3) {
                                    // The source object is looked up by the effect's own object
                                    // ID, not taken from objs. Its path is detached before the
                                    // node effect is removed.
                                    ISolidObject srcObj = sheet.findChildById(effect.getObjectId());
                                    path = srcObj.getAnimationPath(effect.getPathId());//路径
                                    srcObj.removeAnimationPath(effect.getPathId());
                                    if (getView() != null)
                                        ((Component) getView()).repaint();
                                }
                                ActionList undoRoot = itemList.removeTimeNodeEffect(timeNodeID, layoutIndex,
                                        j + 1);
                                // The removed path goes into the undo record returned by
                                // removeTimeNodeEffect, which is cast to AnimationEdit for this.
                                if (path != null) {
                                    ((AnimationEdit) undoRoot).addPath(path);
                                }
                                edit.addEdit(undoRoot);
                            }
                        }
                    }
                }
            }
        }
        // Line-edit mode is turned off because the edited object may have been deleted.
        if (view != null && view.isLineEdit())
            view.setLineEdit(false);

        // 重置任务窗格的状态
        synchronizeState(getSelectedObjects());
        edit.end();
        return edit;
    }

    /**
     * 对相应被选中的wordArt对象进行添加
     */
    @Override
    public void addWordArtObject(ISolidObject shapeObj) {
        SlideEditorPanel tempPanel = document.getEditorPanel();
        if (tempPanel != null) {
            // Modes 0, 1 and 3 are switched to 2 and mode 6 to 5. Any other view mode is left
            // unchanged.
            if (tempPanel.getViewMode() == 1 || tempPanel.getViewMode() == 3 || tempPanel.getViewMode() == 0) {
                tempPanel.setViewMode(2);
            } else if (tempPanel.getViewMode() == 6) {
                tempPanel.setViewMode(5);
            }
        }

        Rectangle2D bounds = shapeObj.getRectBounds();
        JalsaLioShape current2D = getCurrentCanvas();
        // The current canvas is replaced only when it is strictly larger than the WordArt in both
        // width and height and is not JalsaLio.
        if (current2D != null
                && current2D.getWidth() > bounds.getWidth() &&
                current2D.getHeight() > bounds.getHeight() && !current2D.isJalsaLio()) {
            model.fireUndoableEditUpdate(BarcodeUtils.createReplaceEdit(this, current2D, shapeObj), "插入艺术字");
        }

        AutoLinkHelper.linkShape(this, shapeObj);

        deSelectAll(shapeObj);
        shapeObj.setSelected(this.view, true);
        // Only a top-level object is centred and added. For a 720 x 540 page and a 200 x 100
        // shape, the origin becomes (260, 220).
        if (shapeObj != null && shapeObj.getParentObject() == null) {
            Dimension pageSize = getPageSize();
            shapeObj.setXY((float) (pageSize.width - bounds.getWidth()) / 2, (float) (pageSize.height - bounds.getHeight()) / 2);
            ActionList action = addObject(shapeObj);
            model.fireUndoableEditUpdate(action, "插入艺术字");
        }
        synchronizeState(shapeObj);
    }


    /**
     * 对相应被选中的mediaFile对象进行添加
     *
     * @param mediaFile   对应文件的路径名称
     * @param coordinateX X坐标
     * @param coordinateY Y坐标
     */
    public ActionList addMediaFile(String mediaFile, float coordinateX, float coordinateY) {
        CompoundEdit compound = new CompoundEdit();

        SlideEditorPanel p = ((DocumentModel) model).getEditorPanel();
        if (mediaFile != null) {
            ActionList edit = p.getMediaManager().insertMediaFile(mediaFile);
            compound.addEdit(edit);
            //刷新媒体播放器
            if (view != null) {
                // Index 0 assumes the inserted media is selected. An empty selection would throw
                // here.
                this.getModel().fireStateChangeEvent(SelectionEvent.createEvent(view, getSelectedObjects()[0], 103));
            }
            SlideDao.addRecentMedia(mediaFile);
        } else {
            MessageBox.show("w10418");
        }

        p.getTaskPanel().panes.setVisible(9, true);

        compound.end();

        if (p.getViewMode() == 1 || p.getViewMode() == 3 || p.getViewMode() == 0) {
            p.setViewMode(2);
        } else if (p.getViewMode() == 6) {
            p.setViewMode(5);
        }
        return compound;
    }

    public void playMediaFile(String mediaFile, boolean inBackGround, boolean inSilde, boolean inSync) {
        this.inSync = inSync;
        loadMedia(mediaFile, inBackGround, inSilde, null);
    }

    public void playMediaWithDialog(EDialog dialog, String mediaFile, boolean inBackGround) {
        this.dialog = dialog;
        this.dialogMode = true;
        loadMedia(mediaFile, inBackGround, true, null);
    }

    @Override
    public void insertMedia(String fileName, boolean inBackGround, boolean inSilde) {
        loadMedia(fileName, inBackGround, inSilde, null);
    }

    /**
     * 插入媒体文件（声音、视频）
     *
     * @param fileName     媒体文件
     * @param inBackGround 决定出错时显示的提示
     * @param showAni      写入媒体对象的缓存标志
     * @param imagekey     图片的key
     */
    public void loadMedia(String fileName, boolean inBackGround, boolean showAni, String imagekey) {
        // Any playing media is stopped before the new file is loaded.
        stopAll();

        // 先插入图片作为占位符
        if (MediaInserter.getMediaType(fileName) == 2 ||
                MediaInserter.getMediaType(fileName) == 4) {
            ISolidObject rtn = getSolidObject(5);

            MediaObject2 media = (MediaObject2) rtn.getDataByPointer();

            // For types 2 and 4 the player is only a probe. An unavailable player aborts the
            // insert for type 2, but type 4 continues.
            if (media != null && MediaObject2.hasXuggleJar()) {
                FlashPlayerPanel player = new FlashPlayerPanel(fileName, MediaInserter.getMediaType(fileName));
                if (!player.isAvailable() && MediaInserter.getMediaType(fileName) != 4) {
                    player.release();
                    player = null;
                    MessageBox.show("w10406");
                    return;
                }
            }

            if (media != null) {
                try {
                    media.openFile(fileName, true);
                } catch (Exception ex) {
                    // 打开失败时仍保留占位符
                }
                media.setMainDocument(document.getMainDocument());
                media.updateSizeFromImage();
                media.setSourcePath(fileName);
                if (MediaInserter.getMediaType(fileName) == 2 || MediaInserter.getMediaType(fileName) == 4) {
                    media.cacheFlag = showAni;
                }
            }

            AttrTable sharelib = rtn.getShareAttLib();
            // Fill and line attributes are resolved against the shared attribute table before the
            // object is inserted.
            rtn.setFillAttLib(CellAttributes3.resolveAttribute(sharelib,
                    rtn.getFillAttRow(), rtn.getFillAttLib(), false));

            rtn.setLineOtherLib(CellAttributes3.resolveAttribute(sharelib,
                    rtn.getFillAttRow(), rtn.getLineOtherLib(), false));

            ChartElement action = new ChartElement(rtn
                    .getCellObjectSheet(), 0);
            ChartElement action2 = new ChartElement(rtn
                    .getCellObjectSheet(), 1);

            // Clicking gets a play action of type 4. The move action (kind 1) gets no action type.
            action.setActionType(4);
            action.setActionName("播放");
            rtn.setActionClickByPointer(action);
            rtn.setActionMoveByPointer(action2);

            FrameListener listener = FrameListener.getInstance();
            if (listener != null) {
                // The shared volume control is reset to 50 and unmuted on every insert.
                listener.getVolumeSlider().setValue(50);
                listener.setMuted(false);
                listener.updateDisplay();
            }

            insertAudio(rtn, imagekey);
        } else if (MediaInserter.getMediaType(fileName) == 1 ||
                MediaInserter.getMediaType(fileName) == 3) {
            try {
                // .rm and .dat files are rejected before any player is probed.
                if (fileName != null && (fileName.toLowerCase().endsWith(".rm") || fileName.toLowerCase().endsWith(".dat"))) {
                    MessageBox.show("c10387");
                    return;
                }
                // The file is loaded directly when native media is enabled, or when neither Xuggle
                // nor native mode is present. Otherwise a player must report available first.
                if (MediaObject2.isNativeMediaEnabled() ||
                        (!MediaObject2.hasXuggleJar() && !MediaObject2.nativeMode)) {
                    loadMediaObject(fileName, showAni, imagekey);
                } else if (MediaObject2.nativeMode) {
                    FlashPlayerPanel player = new FlashPlayerPanel(fileName,
                            MediaInserter.getMediaType(fileName));
                    if (!player.isAvailable()) {
                        // 外部播放器不可用时不能插入媒体文件
                        MessageBox.show("w10406");
                        return;
                    }
                    // The probe player is released only after the media object has been loaded.
                    loadMediaObject(fileName, showAni, imagekey);
                    player.release();
                } else {
                    if (!new FlashPlayerPanel(fileName,
                            MediaInserter.getMediaType(fileName)).isAvailable()) {
                        MessageBox.show("w10406");
                        return;
                    }
                    loadMediaObject(fileName, showAni, imagekey);
                }
            } catch (Exception ex) {
                // Any failure while loading shows a message that depends on inBackGround, and
                // skips the view refresh below.
                if (inBackGround)
                    MessageBox.show("c10386");
                else
                    MessageBox.show("c10387");
                return;
            }
        } else if (inBackGround)
            MessageBox.show("c10386");
        else
            MessageBox.show("c10387");

        SlideEditorPanel tempPanel = document.getEditorPanel();
        if (tempPanel != null) {
            if (tempPanel.getViewMode() == 1 || tempPanel.getViewMode() == 3 || tempPanel.getViewMode() == 0) {
                tempPanel.setViewMode(2);
            } else if (tempPanel.getViewMode() == 6) {
                tempPanel.setViewMode(5);
            }
            // The media player is refreshed only when the panel is in mode 2 after the switch
            // above.
            if (tempPanel.getViewMode() == 2) {
                refreshMediaPlayer();
            }
        }
        document.getMediaTabBar().toolbar.refresh();
        // The media toolbar is refreshed after every attempt, including failed ones that reach
        // this point.
        document.getMediaTabBar().getActionState().update(8388608);
    }

    /**
     * 导入视频控件
     */
    private void loadMediaObject(String file, boolean inBackGround, String imagekey) throws Exception {
        //执行等待光标
        getView().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        MediaObject2 media = new MediaObject2(file, true, true);
        // The wait cursor covers only the construction of MediaObject2.
        getView().setCursor(Cursor.getDefaultCursor());
        // When no image is ready, nothing is inserted and no listener is registered.
        if (!media.imageReady) {
            MessageBox.show("c10387");
            return;
        }
        FrameListener listener = FrameListener.getInstance();
        if (listener != null) {
            listener.getVolumeSlider().setValue(50);
            listener.setMuted(false);
            listener.updateDisplay();
        }

        media.setMainDocument(document.getMainDocument());
        media.setSourcePath(file);
        // loadMedia passes its showAni flag into this parameter, so cacheFlag matches the
        // placeholder branch.
        media.cacheFlag = inBackGround;

        // When Xuggle and native mode are both present and the media has finished loading, only
        // this controller is registered as a listener and no shape is inserted.
        if (MediaObject2.hasXuggleJar() && MediaObject2.nativeMode && !media.isLoading()) {
            // 只注册监听，不插入占位符
            if (MediaObject2.hasXuggleJar()) {
                media.addListener(this);
            }
        } else {
            ISolidObject o = getSolidObject(media);

            AttrTable sharelib = o.getShareAttLib();
            o.setLineOtherLib(CellAttributes3.resolveAttribute(sharelib,
                    o.getFillAttRow(), o.getLineOtherLib(), false));
            // Objects of type 33 keep their own fill attributes; only the line attributes are
            // resolved.
            if (o.getObjectType() != 33) {
                o.setFillAttLib(CellAttributes3.resolveAttribute(sharelib,
                        o.getFillAttRow(), o.getFillAttLib(), false));
            }
            insertVideo(o, imagekey);
            ChartElement action = new ChartElement(o.getCellObjectSheet(),
                    0);
            ChartElement action2 = new ChartElement(o.getCellObjectSheet(),
                    1);
            action.setActionType(4);
            action.setActionName("播放");
            o.setActionClickByPointer(action);
            o.setActionMoveByPointer(action2);
        }
    }

    public ActionList insertMediaAtPoint(String fileName, float x, float y) {
        mediaStopped = true;
        Point2D atf = getView().getViewLocation();
        double scale = getView().getViewScale();
        // Converts a view point to model units. For x = 500, a view origin of 100 and a scale of
        // 2, pointX becomes 200.
        this.pointX = (float) ((x - atf.getX()) / scale);
        this.pointY = (float) ((y - atf.getY()) / scale);

        // inBackGround is true only for media type 2, which selects the background error message.
        loadMedia(fileName, MediaInserter.getMediaType(fileName) == 2, true, null);

        // pointX, pointY and mediaStopped hold their values only while loadMedia runs and are
        // reset afterwards. The method always returns null.
        this.pointX = 0;
        this.pointY = 0;
        mediaStopped = false;
        return null;
    }


    public void insertCdAudio(CdMediaObject audio) {
        stopAll();
        audio.attachDocument(document.getMainDocument());
        audio.initSize();
        ISolidObject o = getSolidObject(audio);
        o.setLockRatio(1);
        AttrTable sharelib = o.getShareAttLib();
        o.setFillAttLib(CellAttributes3.resolveAttribute(sharelib,
                o.getFillAttRow(), o.getFillAttLib(), false));

        o.setLineOtherLib(CellAttributes3.resolveAttribute(sharelib,
                o.getFillAttRow(), o.getLineOtherLib(), false));
        DocumentModel doc = (DocumentModel) getModel();

        // The object is drawn at twice the image size and centred. A 100 x 50 image on a 720 x 540
        // slide gives a 200 x 100 box at (260, 220).
        double w = audio.getImageWidth() * 2;
        double h = audio.getImageHeight() * 2;
        Dimension size = document.getSlideSize();
        double xx = (size.width - w) / 2;
        double tmp = w / h;
        // When the doubled width does not fit, a 40-unit margin is kept on each side and the
        // height follows the ratio. For w = 800, h = 400 and width 720, this gives w = 640 and h =
        // 320.
        if (xx <= 0) {
            xx = 40;
            w = size.width - 80;
            h = w / tmp;

        }
        double yy = (size.height - h) / 2;
        // The height check uses the height after any width clamp. It keeps a 30-unit margin and
        // rescales the width by the same ratio.
        if (yy <= 0) {
            yy = 30;
            h = size.height - 60;
            w = h * tmp;
        }
        o.setStartEnd((float) xx, (float) yy, (float) (xx + w), (float) (yy + h));

        ActionList action = doc.addObject(o);
        select(o, true, false);
        CompoundEdit ct = new CompoundEdit();
        ct.addEdit(action);
        // Answer 0 adds a scheme effect with event time type 2. Any other answer makes a trigger
        // effect that starts when the object itself is clicked.
        int value = MessageBox.show("q50388");
        AnimationEffect effect = new AnimationEffect(document.getCurrentSheet().getSlideId());
        effect.setEffect(4, 0);
        effect.setObjectId(o.getObjectID());
        AnimationItemList list = document.getCurrentSheet().getAnimationItems();
        if (value == 0) {
            AnimationScheme scheme = list.getScheme();
            AnimationEdit edit = new AnimationEdit(list, document, 1);
            edit.saveBefore(scheme.getEffectList(), scheme.getObjectIdList());
            effect.setEventTimeType(2);
            scheme.addEffect(o.getObjectID(), effect);
            edit.saveAfter(scheme.getEffectList(), scheme.getObjectIdList());
            ct.addEdit(edit);
        } else {
            effect.setEventTimeType(0); // 点击播放
            effect.setTriggerShape(o.getObjectID());
            ActionList item = list.addTriggerEffect(o.getObjectID(), effect);
            ct.addEdit(item);
        }
        ct.end();

        // Adding the object and its animation are fired together as one undo step.
        doc.fireUndoableEditUpdate(ct, "播放 CD 乐曲");
        int MODE_INTERVAL_200 = 200;
        DropEvent ev = new DropEvent(doc.getCurrentSheet(), MODE_INTERVAL_200, o);
        document.dispatchDropEvent(ev);
        synchronizeState(o);
        // 产生播放动作
        ChartElement action2 = new ChartElement(o.getCellObjectSheet(),
                0);
        ChartElement action3 = new ChartElement(o.getCellObjectSheet(),
                1);
        action2.setActionType(4);
        action2.setActionName("播放");
        o.setActionClickByPointer(action2);
        o.setActionMoveByPointer(action3);
        SlideEditorPanel tempPanel = document.getEditorPanel();
        if (tempPanel != null) {
            if (tempPanel.getViewMode() == 1 || tempPanel.getViewMode() == 3 || tempPanel.getViewMode() == 0) {
                tempPanel.setViewMode(2);
            } else if (tempPanel.getViewMode() == 6) {
                tempPanel.setViewMode(5);
            }
        }
    }

    /**
     * 设置组合后需要刷新演示窗口
     */
    @Override
    public void setGroup() {
        // The drop event is built after super.setGroup(), so it carries the selection as it stands
        // after grouping.
        super.setGroup();

        ISolidObject[] shapes = getSelectedObjects();

        DropEvent ev = new DropEvent(document.getCurrentSheet(), 200, shapes);
        // The event is marked as not deleted, because grouping keeps the shapes on the slide.
        ev.setDeleted(false);
        document.dispatchDropEvent(ev);

    }

    /**
     * 取消组合后需要刷新演示窗口
     */
    @Override
    public void setUnGroup() {
        super.setUnGroup();

        ISolidObject[] shapes = getSelectedObjects();

        DropEvent ev = new DropEvent(document.getCurrentSheet(), 200, shapes);
        ev.setDeleted(false);
        document.dispatchDropEvent(ev);
    }

    @Override
    public void formatAutoShape() {
        formatAutoShape(false);
    }

    @Override
    public void formatAutoShape(boolean notDisplayAniPane) {

        // No format dialog is opened while the editor panel has an event listener.
        if (document.getEditorPanel().hasEventListener()) {
            return;
        }

        ISolidObject[] shapes = getSelectedObjects();
        // Only a single selected free table that has content goes to applyObjectFormat. All other
        // selections use the inherited dialog.
        if (shapes != null && shapes.length == 1 && shapes[0] != null && shapes[0].isPGFreeTable() && shapes[0].hasContent()) {
            applyObjectFormat(shapes);
        } else {
            super.formatAutoShape(notDisplayAniPane);
        }
    }

    public void applyObjectFormat(ISolidObject[] shapes) {

        if (document.getEditorPanel().hasEventListener()) {
            return;
        }

        if (shapes != null && shapes.length == 1 && shapes[0] != null && shapes[0].isPGFreeTable()) {
            // The length check above limits this loop to a single shape. Formatting stops if that
            // shape cannot be formatted.
            for (int i = 0; i < shapes.length; i++) {
                if (!shapes[i].isCanFormat()) {
                    return;
                }
            }

            ShapeStyleDialog dlg = new ShapeStyleDialog(application, application.getMainFrame(), true);
            dlg.setController(this);

            dlg.setPreviewEnabled(false);
            AttrTable attrTable = getActiveCellSheet().getBook().getAttributeTable();
            dlg.setSelectedTab(0);
            ShapeAttrState state = new ShapeAttrState(attrTable, view);
            dlg.init(attrTable, state, shapes, true, 2,
                    (ColorPalette) getMainControl().getResourceTable().getResource(38, null));
            //菜单“格式“|”对象“
            application.commands.setSelected(67, true);
            // An undo record is produced only when the dialog is confirmed. The style edits are
            // added before the undo command built from the state.
            if (dlg.isConfirmed()) {
                CompoundEdit action = new BarcodeEditCommand(this, shapes, shapes, true);
                ActionList action2 = state.applyEdits(dlg, dlg.getLayoutPanel(), shapes);
                action.addEdit(action2);
                ActionList undoTarget = state.createUndoCommand(this, shapes);
                action.addEdit(undoTarget);

                action.end();
                getModel().fireUndoableEditUpdate(action, "对象格式");
                getModel().fireStateChangeEvent(SelectionEvent.createMultiEvent(view, shapes, true, 147));
                synchronizeState(shapes);
                view.resetEditorBounds();

            }
            return;
        }
    }

    // 清除选中的连接线
    public void clearConnectors() {
        if (view != null) {
            view.stopEdit();
        }

        ActionList uedit = removeConnectors(model);

        if (uedit != null) {
            synchronizeState(getSelectedObjects());

            fireUndoableEditUpdate(uedit, "清除");
        }

        if (view != null) {
            ((SlideView) this.view).requestFocus();
        }

        SlideDao.refreshToolbox();

    }

    private ActionList removeConnectors(ShapeModel imodel) {
        CompoundEdit compoundEdit = null;
        ISolidObject[] currentObjects = imodel.getCurrentObjects();
        Vector<ISolidObject> connectors = new Vector<ISolidObject>();
        if (currentObjects == null) {
            // Returns null when there are no current objects, and also when no selected connector
            // is found. clearConnectors then fires no undo event.
            return compoundEdit;
        }

        int leng = currentObjects.length;
        for (int i = 0; i < leng; i++) {
            // Only selected objects of type 10 are collected as connectors.
            if (currentObjects[i].isSelected() && currentObjects[i].getObjectType() == 10) {
                connectors.add(currentObjects[i]);
            }
        }
        if (connectors.size() > 0) {
            HashSet<ISolidObject> connectedSet = null;
            int connectorSize = connectors.size();
            for (int i = 0; i < connectorSize; i++) {
                ISolidObject obj = connectors.get(i);
                // Connected shapes are recorded when they are grouped or not selected. A connector
                // whose shape type is a texture shape records itself instead.
                if (!ShapeUtil.isTextureShapeType(obj.getShapeType())) {
                    Enumeration connections = obj.getConnector();
                    while (connections.hasMoreElements()) {
                        ISolidObject connected = (ISolidObject) connections.nextElement();
                        //保存连接但没有选中的对象
                        if (connected.getGroup() != null || !connected.isSelected()) {
                            if (connectedSet == null) {
                                connectedSet = new HashSet<ISolidObject>();
                            }
                            connectedSet.add(connected);
                        }
                    }
                } else {
                    if (connectedSet == null) {
                        connectedSet = new HashSet<ISolidObject>();
                    }
                    connectedSet.add(obj);
                }
            }

            // The connectors are copied to an array for the edit command before any of them is
            // removed.
            currentObjects = new ISolidObject[connectors.size()];
            connectors.copyInto(currentObjects);
            compoundEdit = new BarcodeEditCommand(this, currentObjects, null);
            //保存连接但没有选中的对象
            if (connectedSet != null) {
                // The connection state of the recorded shapes is added before the removals within
                // the same compound edit.
                ConnectorStateAction statuAction = new ConnectorStateAction(connectedSet.toArray(new ISolidObject[0]));
                compoundEdit.addEdit(statuAction);
            }
            leng = connectors.size();
            for (int i = 0; i < leng; i++) {
                ActionList action = imodel.removeObject(connectors.get(i), 0);
                compoundEdit.addEdit(action);
            }
            compoundEdit.end();

            connectors.removeAllElements();
            connectors = null;

            return compoundEdit;
        }
        return compoundEdit;
    }

    @Override
    public void synchronizeState(ISolidObject[] select) {
        // The task pane state is always updated with the flag set to true.
        updateTaskPaneState(select, true);
    }
}
