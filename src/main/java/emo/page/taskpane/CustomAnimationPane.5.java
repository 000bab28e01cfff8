package emo.page.taskpane;

import application.beans.EButton;
import core.common.undo.CompositeEdit;
import core.shape.graphics.event.ShapeSelectionListener;
import app.command2.AnimationEdit;
import app.imagecache.DocumentModel;
import animation.effect.AnimationEffect;
import core.slide.model.event.ModelListener;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.ebeans.taskpane.ETPAnimationList;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import emo.system.AppContext2;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;
import javax.swing.JPanel;

/**
 * 自定义动画任务窗格
 */
public final class CustomAnimationPane extends JPanel implements ActionListener, FocusListener, ICellRenderer,
        ITaskPanel, KeyListener, ShapeSelectionListener, ModelListener, ShapeChangeListener, MouseMotionListener,
        MouseListener {

    private ETPAnimationList list;//特效列表

    private EButton addMenu;

    private DocumentModel model;// 文档模型
    private AnimationItemList animationList;// 动画对象列表
    private AnimationScheme item; // 当前显示的动画项
    public SlideEditorPanel view;
    private EditMediator mediator;

    private boolean notEditPath; //是否不可编辑路径

    private AppContext2 mainControl;

    private float emphCustomScaleSize ;

    public void setListSelected(ISolidObject[] o) {
        boolean unSupport = false;
        ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(o);
        if (objects != null) {
            addMenu.setText("\u6dfb\u52a0\u6548\u679c");
            int size = objects.length;
            for (int i = 0; i < size; i++) {
                if (objects[i] != null) {
                    // For a group, its direct children are checked; a type 8 child blocks
                    // animation for the whole selection.
                    if (objects[i].isGroup()) {
                        ISolidObject[] arr = objects[i].getObjects();
                        if (arr != null) {
                            int l = arr.length;
                            for (int j = 0; j < l; j++) {
                                if (arr[j] != null && arr[j].getObjectType() == 8) {
                                    unSupport = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        if (objects[i].getObjectType() == 8) {
                            unSupport = true;
                            break;
                        }
                    }
                }
            }
        }
        // Some selected object does not support animation: the pane is disabled, but the play
        // button still follows how many animations the current scheme holds.
        if (unSupport) {// 存在不支持动画效果的对象
            addMenu.setEnabled(false);
            setPaneState(false);
            clearList();
            list.setEnabled(false);
            animationList = model.getSheetModel().getAnimationList();
            item = animationList.getCurrentScheme();
            setPlayButtonState(item.getAnimationCount());
        } else {// 可以进行编辑
            boolean coustomPath = false;
            // Only the first entry of o decides whether the selection is a custom path; o must
            // hold at least one element here.
            if (o[0] != null) {
                coustomPath = o[0].getObjectType() == 20;
            }
            if (coustomPath) {// 自定义路径时显示更改按钮
                addMenu.setText("\u66f4\u6539");
            }
            Vector<Integer> m = mediator.findAnimationIndexes(o, coustomPath, animationList);
            if (m != null) {// 存在动画
                int size = m.size();
                // A custom path matched by more than one animation cannot be edited as a path.
                notEditPath = coustomPath && size > 1;
                int[] indexs = new int[size];
                for (int i = 0; i < size; i++) {
                    int k = (Integer) m.get(i);
                    indexs[i] = k;
                }
                list.setSelectedIndex(indexs, false);
                setSelectedState();
            } else {// 不存在动画
                list.setSelectedIndex(null, list.getSelectMode());
                setPaneState(false);
                // Edit mode 3 never allows adding an effect, and neither does a child of a type 21
                // parent that is not JalsaLio.
                boolean hasAnimation = model.getEditMode() != 3;
                if (o[0] != null) {
                    Object parentObject = o[0].getParentObject();//获取所属的父对象
                    if(parentObject != null && ((ISolidObject) parentObject).getObjectType() == 21 &&
                            !((ISolidObject)parentObject).isJalsaLio()){
                        hasAnimation = false;
                    }
                }
                addMenu.setEnabled(hasAnimation);
            }
        }
        // 根据按钮文字设置自定义动画控制状态
        if("\u66f4\u6539".equals(addMenu.getText())){
            mainControl.getActionManager().setState(1017,-1,1);
        }else{
            mainControl.getActionManager().setState(1017,-1,0);
        }
    }


    public void changeToPath(ISolidObject pathObject) {
        //转换动画并更新
        int[] indexs = list.getSelectedIndex();
        // Does nothing when the list has no selection.
        if (indexs == null) {
            return;
        }
        int size = indexs.length;
        DoorData doors = pathObject.getCellObjectSheet();
        CompositeEdit composite = null;
        // Several selected animations are grouped into one composite edit, which is ended and
        // fired once after the loop so they undo as one step; a single change is fired right away.
        if(size>1){
            composite = new CompositeEdit();
        }
        Vector<ISolidObject> objectsV = new Vector<ISolidObject>();
        Vector<AnimationEffect> animationsV = new Vector<AnimationEffect>();
        SheetModel sheetModel = model.getSheetModel();
        // Goes from the last selected index to the first, so the first selected animation (i == 0)
        // is the one that gets the given path object, and every later one gets its own clone.
        for (int i = size - 1; i >= 0; i--) {
            AnimationEffect animation = getSelectedAnimation(indexs[i]);
            ISolidObject object;
            int[] index = {indexs[i]};
            // Indexes above 0xFFFF take the object from the animation's own id; smaller ones look
            // it up through the current scheme's object id at that index.
            if (indexs[i] > 0xFFFF) {
            	object = sheetModel.findObject(animation.getObjectId());
            } else {
            	object = animation == null ? null : sheetModel.findObject(item.getObjectIdAt(indexs[i]));
            }
            if (animation != null) {
                final int oldType = animation.getEffectType();
                int oldId = animation.getEffectId();
                AnimationEdit edit = new AnimationEdit(sheetModel, animation, model, 3);
                // The data is copied before and after the change so the edit keeps separate old
                // and new snapshots for undo and redo.
                edit.setOldData((short[]) animation.getData().clone());
                //设置默认动画效果
                edit.setEffectChange(oldType, oldId, 3, 64, index[0] > 0xFFFF);
                ISolidObject pObj;
                // Each animation needs its own path object, so every one but the first gets a
                // clone; its column number is set to -1 before the clone is added as an animation
                // path.
                if (i > 0) {
                    pObj = (ISolidObject) pathObject.clone(doors, doors, doors.getSheetId(), false);
                    ((ISolidObject)pObj).setColumnNumber(-1);
                } else {
                    pObj = pathObject;
                }
                //过滤原本是路径动画时
                if (animation.getEffectType() == 3) {
                    ISolidObject pathObj = getPathSolidObject(indexs[i]);
                    object.removeAnimationPath(pathObj);
                    edit.addPathObject(pathObj);
                }
                object.addAnimationPath(pObj);
                edit.addPathObject(pObj);
                animation.setSourceId(pObj.getColumnNumber());
                animation.setEffectTypeAndId(3, 64);
                mediator.bindPath(object, pObj, animation);
                edit.setNewData((short[]) animation.getData().clone());
                if(composite != null){
                    composite.addEdit(edit);
                }else{
                    model.fireUndoableEditUpdate(edit, "\u52a8\u753b\u8bbe\u7f6e");
                }
                objectsV.add(object);
                objectsV.add(pathObject);
                animationsV.add(animation);
            }
        }
        mediator.updateAnimations(sheetModel, animationsV, false, false);
        mediator.refreshObjects(objectsV);
        if (composite != null) {
            composite.end();
            model.fireUndoableEditUpdate(composite, "\u52a8\u753b\u8bbe\u7f6e");
        }
        resetList(item.getAnimationCount());
        setSelectedState();
        if (mayAutoPlay()) {
            AnimationScheme scheme = sheetModel.getAnimationList().getCurrentScheme();
            if (scheme != null) {
                int[] old = scheme.getObjectIds();
                int[] oldDly = scheme.getDelays();
                int length = animationsV.size();
                int[] ids = new int[length];
                int[] delays = new int[length];
                // Walks the selection backwards so the result runs in list order: objectsV holds
                // two entries per animation (object, then path), so entry 2*j is the object for
                // animationsV entry j; with three animations, j=0 fills ids[2] and j=2 fills
                // ids[0].
                for (int i = length - 1, j = 0; i >= 0; i--, j++) {
                    ISolidObject so = objectsV.get(2 * j);
                    ids[i] = so.getObjectID();
                    delays[i] = animationsV.get(j).getExtra();
                }
                // The scheme's ids and delays are swapped to cover just the changed animations for
                // playback, then put back after play(6), so the stored scheme ends up as it was.
                scheme.setObjectIds(ids);
                scheme.setDelays(delays);
                view.getAnimationPlayer().play(6);
                scheme.setObjectIds(old);
                scheme.setDelays(oldDly);
            }
        }
    }

    public float getEmphCustomScaleSize() {
        return emphCustomScaleSize;
    }

    public void setEmphCustomScaleSize(float emphCustomScaleSize) {
        this.emphCustomScaleSize = emphCustomScaleSize;
    }
}
