package emo.page.taskpane;

import animation.effect.AnimationEffect;
import app.animation.AnimationPane;
import app.command2.AnimationEdit;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.layout4.JalsaLioUtil;
import app.render.anim.AnimationPaneListener;
import app.transition.AnimationUtils;
import app.transition.PageRenderer;
import app.sheet.edit5.TextLayouts;
import app.shape.edit.ArrowHelper;
import app.shape.draw.ShapeUtil;
import app.clipboard.SelectionEvent;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import sheet.edit.CompoundEdit;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil2;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.ebeans.ELabel;
import emo.ebeans.taskpane.ETPAnimationList;
import emo.ebeans.taskpane.ETPComboBox;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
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
public final class CustomAnimationPane extends JPanel implements ActionListener, FocusListener, ICellRenderer, ITaskPanel, KeyListener, AnimationPaneListener, AnimationPane, ShapeChangeListener, MouseMotionListener, MouseListener {

    private ETPAnimationList list;                    // 自定义动画列表
    private ELabel title;                            // 标题标签
    private ETPComboBox startCombo;                  // 开始选项下拉框
    private ETPComboBox attributeCombo;              // 属性选项下拉框
    private ETPComboBox speedCombo;                  // 速度下拉框
    private DocumentModel model;                    // 文档模型
    private AnimationItemList animationList;          // 动画列表模型，保存动画效果和对应的对象
    private ISolidObject[] solidObject;               // 选择中的对象
    private Vector listVector;                        // 列表数据源,用以修改列表的渲染器
    private AnimationScheme item;                          // 保存效果信息的对象
    public static int[][] stressState;               // 强调动画的属性选项参照表
    private int animationType = -1;                   // 动画类型
    private int effectIndex = -1;                     // 动画效果
    private boolean isAttributeEnable;               // 属性下拉框可用状态
    private boolean isSpeedEnable;                   // 速度下拉框可用状态
    private int speedCount;                          // 速度列表中的个数
    public SlideEditorPanel view;                        // 主视图
    private int[] selectState;                     // 选择状态
    private boolean isEdit;                          // 是否编辑
    private ColorCellRenderer colorCombo;             // 颜色选择器
    private int colorIndex = -1;                     // 颜色选择的ID
    private boolean[] fontStyle = new boolean[3];    // 准备显示的字体样式
    public int value;                                 // 文字动画样式
    private EditMediator mediator;                    // 中介者
    private float emphCustomScaleSize;                // 强调之-其他效果 透明度
    private static boolean isUpdateAni = false;       //动画,更新
    private Vector aniPath;                           //修改线条动画路径之前的路径

    /**
     * Applies the chosen effect (type, id) from the pane. If the selection is not a new addition,
     * it rewrites each selected list entry in place. It then creates effects for the objects that
     * still need them and records everything as one undoable edit. Returns true on the early exits
     * and after auto-play, and false otherwise.
     */
    public boolean setListDate(int type, int id, String name, boolean isRecorder, boolean isSubceIsOne) {

        int i;
        SheetModel sheet = model.getSheet();
        if (sheet != null) {
            this.setAnimationInfo();
        }
        // Clears the active entry first, so the rebuilt list does not keep pointing at a row that
        // may be removed below.
        mediator.setActiveIndex(-1);
        animationType = type;                  // 设置类型
        effectIndex = id;                  // 设置效果类型
        this.setPaneState(true);
        DoorData doorData = model.getSheet().getDoorData();
        // 标题设置
        if (name != null) {
            title.setText("修改:" + " " + name);
        }

        int addMax = 0;
        ISolidObject[] selectObjectes = mediator.getSelectedObjects();  // 获取选择的对象
        Vector selectedObjectsA = new Vector();
        // 判断否是添加动画
        boolean isAddAnimation = isAddAnimation(isSubceIsOne, selectedObjectsA, selectObjectes);

        Vector animationVector = new Vector();
        Vector updateObject = new Vector();    // 添加图形动画后需要更新的线条
        CompoundEdit ce = new CompoundEdit();   // 复合的编辑
        Vector temView = new Vector();    // 临时作为图形线条对象--用于动画线条的删除

        if (!isAddAnimation) {
            // Static flag, so it is shared by every pane instance.
            isUpdateAni = true;
            if (isEdit && view.getApp().getActiveEditor() != null && view.getApp().getActiveEditor().getView() != null) {
                view.getApp().getActiveEditor().getView().setLineEdit(false);  // 退出编辑线条状态
            }

            PageRenderer eveMode = view.getChartEditor();       // 获取当前的编辑模式
            // A pending input or mode 2 is finished before the effects change, so the editor does
            // not commit against an effect that is being replaced.
            if (eveMode != null && (eveMode.isBusy() || eveMode.getMode() == 2)) {
                eveMode.finishInput(false);                 // 停止当前编辑动作
            }

            this.changeComboState(type, id);
            int[] interuptedId = list.getSelectedIndex();        // 获取选择列表ID
            // With no list rows selected there is nothing to modify, and nothing is recorded for
            // undo.
            if (interuptedId == null) {
                return true;     // 判断是否选择动画效果
            }

            CompoundEdit oce = null;
            AnimationEdit aec = null;
            int length = interuptedId.length;        // 获取选择个数
            // oce gathers every per-row change, so that one undo step reverts all rows together.
            if (length >= 1) {
                oce = new CompoundEdit();
            }
            AnimationEdit WordCE = null;            // 文字的编辑
            int preTargetIndex = -1;
            int preGroupID = -1;
            int preSeparateMode = -1;
            Vector vec = new Vector();              // 相同的对象，相同的来源 Vector[Integer]
            Vector tmpVec = new Vector();           // 作为判断是否相同来源的对象 Vector[String]
            int listIndex = length;
            // Walks the selection from last to first. Because each result is inserted at the front
            // of animationVector (see the add(0, ...) below), the vector still ends up in
            // selection order.
            while (listIndex-- > 0) {
                ISolidObject solidObject2 = null;
                ISolidObject solidObject3 = null;
                int oldEffectMode = 0;

                int selItem = interuptedId[listIndex];
                int[] selExIDs = new int[1];
                selExIDs[0] = selItem;

                AnimationEffect effectPic = null;  // 保存修改的效果
                // List keys above 0xFFFF are JalsaLio group entries: the high part minus 1 is the
                // group, and the low 16 bits are the item. For example, 0x20003 gives group 1,
                // item 3. Keys up to 0xFFFF index the plain scheme.
                if (selItem > 0xFFFF) {
                    int groupId = selItem / 0x10000 - 1;
                    effectPic = animationList.getEffect(groupId, (short) selItem);
                } else {
                    effectPic = this.getSelectedAnimation(selItem);
                }
                // Step count, start stamp and begin index are read before the effect is rewritten,
                // so they can be restored at the end of the iteration.
                int smartStep = effectPic.getStepCount();
                int sartTime = effectPic.getFlag16575();
                int beginIndex = effectPic.getFlag16578();

                int eveType = effectPic.getEffectType();   //   获取之前的动画类型
                int eveEffect = effectPic.getEffectId();          // 获取之间的动画效果

                //记录动画效果操作状态 ，登记上一状态
                aec = new AnimationEdit(sheet, effectPic, model, 3);
                // The attribute array is cloned, so the old state stays fixed while tmpEffect is
                // edited in place.
                aec.setOldAttributes((short[]) effectPic.getAttributes().clone());
                // For an old path effect (type 3), the current path shape is added to the edit, so
                // undo can put it back.
                if (eveType == 3) {
                    ISolidObject solidObjectBase = null;
                    if (selItem > 0xFFFF) {
                        //获取原来线条赋值到待添加的线条
                        solidObjectBase = model.getSheet().getObject(effectPic.getOrder2());
                    } else {
                        //SelectObject
                        solidObjectBase = model.getSheet().getObject(item.getObjectId(selItem));
                    }
                    //若为SmartArt中的动画效果还要获取
                    if (solidObjectBase.isJalsaLio()) {
                        aec.addPath(JalsaLioUtil.getRoot(solidObjectBase).getAnimationPath(effectPic.getSourceId()));
                    } else {
                        aec.addPath(solidObjectBase.getAnimationPath(effectPic.getSourceId()));
                    }
                }

                //设置新动画类型后，自动删除之前的线条，添加新的线条
                //设置修改后的动画类型,返回修改后的线条
                aec.setEffectChange(eveType, eveEffect, type, id, selItem > 0xFFFF);

                //删除之前的动画效果
                AnimationEffect tmpEffect = null;
                if (selItem > 0xFFFF) {
                    int groupId = selItem / 0x10000 - 1;
                    tmpEffect = animationList.getEffect(groupId, (short) selItem);
                    int orderId = tmpEffect.getOrder2();
                    ISolidObject solidObject = model.getSheet().getObject(orderId);

                    int solidObjType = solidObject.getObjectType();
                    if (solidObject != null) {
                        // A type 4 effect on an object of type 5 or 6 inside a group is removed
                        // rather than modified. The object is queued in updateObject, so the add
                        // phase creates a fresh effect for it.
                        if (tmpEffect.getEffectType() == 4 && (solidObjType == 6 || solidObjType == 5)) {
                            if (model != null && model.getSheet() != null) {
                                int[][] groupRelation = model.getSheet().getGroupTable();
                                if (groupRelation != null) {
                                    int order = groupId;
                                    int groupNO = groupRelation[order][0];
                                    // With several rows selected the low 16 bits are used as they
                                    // are; with a single row they are shifted by one.
                                    int exNO = length > 1 ? (short) selItem : (short) selItem + 1;
                                    oce.addEdit(animationList.removeEffect(groupNO, groupId, exNO));//删除动画效果
                                    if (!updateObject.contains(solidObject2)) {
                                        updateObject.add(solidObject);
                                    }
                                    continue;
                                }
                            }
                        }
                    }
                } else {
                    tmpEffect = this.item.getEffect(selItem);
                    ItemCaptionCell cell = (ItemCaptionCell) listVector.get(selItem);
                    // Updates the row icon at once, so the list shows the new effect before the
                    // full refresh.
                    cell.setRightIcon(this.getImageIcon(type, id));
                }
                if (tmpEffect == null) {
                    return true;
                }
                ISolidObject solidObject = null;
                if (selItem > 0xFFFF) {
                    //SmartArt动画
                    int orderId = tmpEffect.getOrder2();
                    solidObject = model.getSheet().getObject(orderId);
                } else {
                    //SelectObject
                    solidObject = model.getSheet().getObject(animationList.getScheme().getObjectId(selItem));
                }
                int soType = solidObject.getObjectType();     //获取对象类型
                // Only a real change of type or id resets the text style and attributes, and keeps
                // the object out of the re-add queue.
                if (tmpEffect.getEffectType() != type || tmpEffect.getEffectId() != id) {
                    oldEffectMode = tmpEffect.getLevel3();
                    this.setDefaultTextStyle(tmpEffect, type, id);// 设置文字属性(字体，颜色、形状等)
                    tmpEffect.copyAttrsFrom();
                    if (soType == 6 || soType == 5) {
                        if (updateObject.contains(solidObject)) {
                            updateObject.remove(solidObject);
                        }
                    }
                }

                // An old path effect loses its path shape here. The object is remembered in
                // temView, so it is repainted after recording.
                if (tmpEffect.getEffectType() == 3) {
                    if (solidObject.isJalsaLio()) {
                        JalsaLioUtil.getRoot(solidObject).removeAnimationPath(this.getPathSolidObject(selItem));
                        temView.add(solidObject);
                    } else {
                        solidObject.removeAnimationPath(this.getPathSolidObject(selItem));
                        temView.add(solidObject);
                    }
                }

                // A new path effect (type 3) gets a freshly built path shape unless the object is
                // already queued for re-adding.
                if (type == 3) {
                    if (!updateObject.contains(solidObject)) {
                        Dimension rect0 = model.getPageSize();
                        int width = (int) rect0.getWidth();
                        int height = (int) rect0.getHeight();
                        // The path is sized to a 4:3 box inside the page. For example, 1280x720
                        // becomes 960x720, and 768x1024 becomes 768x576.
                        if (width >= height) {
                            width = height * 4 / 3;
                        } else {
                            height = width * 3 / 4;
                        }
                        ISolidObject smileShape = ArrowHelper.createShape(doorData.copy(), AnimationUtils.getAnimationPathName(id), width, height);
                        // Path ids 17 to 47 get path info 1; every other id gets 9.
                        if (id >= 17 && id <= 47) {
                            smileShape.setPathObjectInfo(1);
                        } else {
                            smileShape.setPathObjectInfo(9);
                        }

                        //设置动画路径参数
                        if (aec != null) {
                            aec.addPath(smileShape);    // 记录刚生成线条
                        }
                        // A JalsaLio part that cannot hold its own path attaches the path to the
                        // JalsaLio root instead.
                        if (solidObject.isJalsaLio() && !solidObject.isJalsaLioCan()) {
                            ISolidObject smartShape = JalsaLioUtil.getRoot(solidObject);
                            smartShape.addAnimationPath(smileShape);
                            tmpEffect.setSourceId(smileShape.getColumnNumber());
                            mediator.attachAnimationPath(smartShape, smileShape, tmpEffect);
                            temView.add(smartShape);
                            temView.add(smileShape);
                        } else {
                            solidObject.addAnimationPath(smileShape);
                            tmpEffect.setSourceId(smileShape.getColumnNumber());
                            mediator.attachAnimationPath(solidObject, smileShape, tmpEffect);
                            temView.add(solidObject);
                            temView.add(smileShape);
                        }
                    }
                }

                tmpEffect.setEffectTypeAndId(type, id);
                if (solidObject.isJalsaLio()) {     //SmartArt动画
                    tmpEffect.setSplitMode(0);
                }

                // For type 0 or 2 with id 32, split mode 2 is forced; this also overrides the
                // JalsaLio value set just above.
                if ((type == 0 || type == 2) && id == 32) {
                    tmpEffect.setSplitMode(2);
                }

                // While objects are selected, the start time and easing are reset to 0, and each
                // reset is recorded with its old value for undo.
                if (selectObjectes != null) {
                    float btime = tmpEffect.getStartTime();
                    tmpEffect.setStartTime(0);
                    WordCE = new AnimationEdit(tmpEffect, model);
                    WordCE.setFloatChange(11, -1, btime, 0);
                    oce.addEdit(WordCE);

                    int smooth = tmpEffect.getEasing();
                    tmpEffect.setEasing(0);
                    WordCE = new AnimationEdit(tmpEffect, model);
                    WordCE.setIntChange(4, -1, smooth, 0);
                    oce.addEdit(WordCE);

                    // An effect aimed at a paragraph (target index above -1) gets a max count of
                    // 2. The previous count is recorded first.
                    if (tmpEffect.getTargetIndex() > -1) {
                        WordCE = new AnimationEdit(tmpEffect, model);
                        WordCE.setIntChange(16142, -1, tmpEffect.getMaxCount(), 2); //0x3f0e
                        oce.addEdit(WordCE);
                        tmpEffect.setMaxCount(2);
                    }
                }

                // 设置属性
                if (this.isAttributeEnable) {
                    if (type == 1) {
                        if (oldEffectMode != 0) {
                            if (oce == null) {
                                oce = new CompoundEdit();
                            }
                            WordCE = new AnimationEdit(tmpEffect, model);
                            WordCE.setIntChange(1, -1, oldEffectMode, 0);
                            oce.addEdit(WordCE);
                        }
                        // stressState[id][0] picks which kind of attribute the emphasis effect
                        // takes: 0 a size or style, 1 a colour, 2 the combo text.
                        switch (stressState[id][0]) {
                            case 0:
                                int nAttribute = this.attributeCombo.getIndex(this.attributeCombo.getSelectedItem());
                                if (id == 0) {
                                    // Attribute index 4 is the custom entry. It is stored as fill
                                    // type -1 and uses the custom scale instead of a preset size.
                                    tmpEffect.setFillType(nAttribute == 4 ? -1 : nAttribute);
                                    if (nAttribute == 4) {
                                        tmpEffect.setOpacityScale(emphCustomScaleSize);
                                    } else {
                                        tmpEffect.setOpacityScale(getSize(nAttribute, id));
                                    }
                                    // The colour mode is the second select state shifted down by
                                    // 5.
                                    tmpEffect.setColorMode(this.selectState[1] - 5);
                                } else if (id == 3 || id == 7) {
                                    tmpEffect.setFillType(nAttribute);
                                    tmpEffect.setOpacityScale(getSize(nAttribute, id));
                                } else if (id == 6) { // fonts
                                    this.setBold(fontStyle[0]);
                                    this.setItalic(fontStyle[1]);
                                    this.setUnline(fontStyle[2]);
                                    tmpEffect.setFlagsRaw(value);
                                } else if (id == 8) {
                                    tmpEffect.setFillType(nAttribute == 4 ? -1 : nAttribute);
                                    if (nAttribute == 4) {
                                        tmpEffect.setOpacityScale(emphCustomScaleSize);
                                    } else {
                                        tmpEffect.setOpacityScale(getSize(nAttribute, id));
                                    }
                                    tmpEffect.setColorMode(this.selectState[1] - 5);
                                }
                                break;
                            case 1:
                                // Colour index 0 to 11 is stored as a clip id. Index 64 and up, or
                                // -1 (custom), clears the clip id and stores an RGB value instead.
                                // Indexes 12 to 63 change nothing.
                                if (colorIndex >= 0 && colorIndex <= 11) {  //普通颜色
                                    tmpEffect.setClipId(colorIndex);
                                } else if (colorIndex >= 64) {      //标准颜色
                                    tmpEffect.setClipId(-1);
                                    Color cs = ColorUtil2.paletteColor(colorIndex);
                                    tmpEffect.setStrokeId(cs.getRGB());
                                } else if (colorIndex == -1) { //自定义颜色
                                    tmpEffect.setClipId(-1);
                                    if (this.colorCombo != null) {
                                        tmpEffect.setStrokeId(this.colorCombo.getBackgroundColor().getRGB());
                                    }
                                }
                                break;
                            case 2:
                                tmpEffect.setText((String) this.attributeCombo.getSelectedItem());
                                break;
                        }
                    } else {
                        //对象,文本,jalsalio,传送带 等动画
                        int nAttribute = this.attributeCombo.getIndex(this.attributeCombo.getSelectedItem());
                        // The level change is recorded only when it differs, which keeps the undo
                        // list free of no-op steps.
                        if (oldEffectMode != nAttribute) {
                            if (oce == null) {
                                oce = new CompoundEdit();
                            }
                            WordCE = new AnimationEdit(tmpEffect, model);
                            WordCE.setIntChange(1, -1, oldEffectMode, nAttribute);
                            oce.addEdit(WordCE);
                        }
                        tmpEffect.setLevel3(nAttribute);
                    }
                } else {
                    // With the attribute combo disabled, the level is always cleared to -1 and the
                    // old value is recorded.
                    if (oce == null) {
                        oce = new CompoundEdit();
                    }
                    WordCE = new AnimationEdit(tmpEffect, model);
                    WordCE.setIntChange(1, -1, oldEffectMode, -1);
                    oce.addEdit(WordCE);
                    tmpEffect.setLevel3(-1);
                }

                if (isSpeedEnable) {
                    int nSpeed = this.speedCombo.getIndex(this.speedCombo.getSelectedItem());
                    // These emphasis ids use the long speed list. With exactly 7 entries, the
                    // combo index is the timing. A longer list has an extra first entry, so the
                    // index is shifted down by one.
                    if (type == 1 && (id == 4 || id == 6 || id == 7 || id == 28 || id == 30)) {
                        int timing;
                        if (this.speedCount == 7) {
                            timing = nSpeed;
                        } else {
                            timing = nSpeed - 1;
                        }
                        if (timing != tmpEffect.getTiming()) {
                            if (oce == null) {
                                oce = new CompoundEdit();
                            }
                            WordCE = new AnimationEdit(tmpEffect, model);
                            WordCE.setIntChange(3, -1, tmpEffect.getTiming(), timing);
                            oce.addEdit(WordCE);
                            // Leaving timing -1 also records the old duration (end minus start),
                            // so undo can restore the explicit length.
                            if (tmpEffect.getTiming() == -1) {
                                WordCE = new AnimationEdit(tmpEffect, model);
                                WordCE.setFloatChange(-1, -1, tmpEffect.getEnd() - tmpEffect.getStart(), 0);
                                oce.addEdit(WordCE);
                            }
                        }
                        tmpEffect.setTiming(timing);
                        // Picking the extra first entry reads a leading number from its text, up
                        // to the first space, as a length. For example, a leading "2.5" sets end =
                        // start + 2.5. Text without a space leaves the range unchanged.
                        if (this.speedCount > 7 && nSpeed == 0) {
                            String speedName = (String) this.speedCombo.getSelectedItem();
                            int idx = speedName.indexOf(" ");
                            if (idx != -1) {
                                // parseFloat throws NumberFormatException if the text before the
                                // space is not a number.
                                float value1 = Float.parseFloat(speedName.substring(0, idx));
                                tmpEffect.setRange(tmpEffect.getStart(), tmpEffect.getStart() + value1);
                            }
                        }
                    } else {
                        int timing;
                        // The same rule as above for the short speed list, where exactly 5 entries
                        // means no extra first entry.
                        if (this.speedCount == 5) {
                            timing = nSpeed;
                        } else {
                            timing = nSpeed - 1;
                        }

                        if (timing != tmpEffect.getTiming()) {
                            if (oce == null) {
                                oce = new CompoundEdit();
                            }
                            WordCE = new AnimationEdit(tmpEffect, model);
                            WordCE.setIntChange(3, -1, tmpEffect.getTiming(), timing);
                            oce.addEdit(WordCE);
                            if (tmpEffect.getTiming() == -1) {
                                WordCE = new AnimationEdit(tmpEffect, model);
                                WordCE.setFloatChange(-1, -1, tmpEffect.getEnd() - tmpEffect.getStart(), 0);
                                oce.addEdit(WordCE);
                            }
                        }
                        tmpEffect.setTiming(timing);
                        if (this.speedCount > 5 && nSpeed == 0) {
                            String speedName = (String) this.speedCombo.getSelectedItem();
                            int idx = speedName.indexOf(" ");
                            if (idx != -1) {
                                float value1 = Float.parseFloat(speedName.substring(0, idx));
                                tmpEffect.setRange(tmpEffect.getStart(), tmpEffect.getStart() + value1);
                            }
                        }
                    }
                }

                // For JalsaLio, the earlier step count and start stamp are restored, so parts
                // created together stay grouped; -1 means there was none.
                if (solidObject.isJalsaLio()) {
                    // 保留原有设置
                    if (smartStep != -1) {
                        tmpEffect.setStepCount(smartStep);
                    }
                    if (sartTime != -1) {
                        tmpEffect.setFlag16575(sartTime);
                    }
                }
                if (selItem > 0xFFFF) {
                    //SmartArt动画
                    setSpringList();
                }
                // The begin index is always restored, whatever the changes above did.
                tmpEffect.setFlag16578(beginIndex);

                // Inserted at the front to undo the reverse loop order.
                animationVector.add(0, tmpEffect);

                if (tmpEffect != null) {
                    aec.setNewAttributes((short[]) tmpEffect.getAttributes().clone());
                }
                // The per-effect attribute edit joins the compound edit only once it exists.
                if (oce != null) {
                    oce.addEdit(aec);
                }
            }

            //删除
            for (i = 0; i < length; i++) {
                ISolidObject solidObjectBase = null;
                int keyID = interuptedId[i];
                AnimationEffect effectPic = null;
                if (keyID > 0xFFFF) {
                    int groupId = keyID / 0x10000 - 1;         //keyID / 0x10000 组ID
                    effectPic = animationList.getEffect(groupId, (short) keyID);
                } else {
                    effectPic = item.getEffect(keyID);
                }
                if (effectPic != null) {
                    // The key is the target index and the object id joined as text.
                    if (!tmpVec.contains(effectPic.getTargetIndex() + "" + effectPic.getFlagBits16384())) {
                        tmpVec.add(effectPic.getTargetIndex() + "" + effectPic.getFlagBits16384());
                    } else {
                        vec.add(keyID);
                    }
                }
            }

            if (vec != null) { // 删除相同的对象
                if (vec.size() > 0 && mediator.getSelectedObjects() != null) {
                    ISolidObject solidObject2 = null;
                    int preItemID = -1;
                    int j = vec.size();
                    // Removes the duplicates from last to first, so earlier keys still point at
                    // the same rows while later ones go.
                    while (j-- > 0) {
                        int keyID = (Integer) vec.get(j);
                        AnimationEffect effectPic = null;
                        if (keyID > 0xFFFF) {
                            //SmartArt动画
                            int groupId = keyID / 0x10000 - 1;
                            effectPic = animationList.getEffect(groupId, (short) keyID);
                        } else {
                            effectPic = item.getEffect(keyID);
                        }
                        int sizeA = animationVector.size();
                        // The removed effect is also dropped from animationVector, so it is not
                        // repainted or played.
                        while (sizeA-- > 0) {
                            if (animationVector.get(sizeA) == effectPic) {
                                animationVector.remove(sizeA);  //删除效果不存在
                            }
                        }

                        // Order and group state are captured before and after each removal, so
                        // undo can restore list order exactly.
                        AnimationEdit repaceCE = new AnimationEdit(animationList, model, 2);
                        repaceCE.setOldState(this.animationList.getScheme().getOrderState(), this.animationList.getScheme().getGroupState());
                        this.refreshAnimationScheme(item, keyID);   //-刷新当前选择的动画单元

                        if (effectPic.getEffectType() == 3) {
                            ISolidObject solid = null;
                            if (keyID > 0xFFFF) {
                                //SmartArt动画
                                int orderId = effectPic.getOrder2();
                                solid = model.getSheet().getObject(orderId);
                            } else {
                                //SelectObject 
                                solid = model.getSheet().getObject(item.getObjectId(keyID));
                            }
                            // Standalone effects, or a scheme with a single item, take the path
                            // from the JalsaLio root rather than from the part.
                            if (effectPic.getStepCount() == 0 || item.getCount() == 1) {
                                solid = solid.isJalsaLio() ? JalsaLioUtil.getRoot(solid) : solid;
                            }
                            if (solid != null) {
                                repaceCE.addPath(solid.getAnimationPath(effectPic.getSourceId()));
                                solid.removeAnimationPath(effectPic.getSourceId());
                                if (!AppContext2.batchMode) {
                                    view.getApp().getActiveEditor().getView().setLineEdit(false);
                                    Component c = (Component) mediator.getView();
                                    c.repaint();
                                }
                            }
                        }
                        if (keyID > 0xFFFF) {
                            int exItemID = keyID;
                            int[][] drv = this.animationList.getGroups();
                            int groupId = keyID / 0x10000 - 1;
                            int groupNO = drv[groupId][0];
                            // Here the low 16 bits are always shifted by one.
                            int eNo = (short) exItemID + 1;
                            oce.addEdit(animationList.removeEffect(groupNO, groupId, eNo)); // 删除动画效果
                        } else {
                            this.item.removeEffect(keyID);
                        }
                        this.resetList(this.item.getCount());
                        repaceCE.setNewState(this.animationList.getScheme().getOrderState(), this.animationList.getScheme().getGroupState());
                        oce.addEdit(repaceCE);
                    }

                    // Shrinks the list selection by the number of removed rows, keeping the first
                    // entries of the old selection.
                    int[] arr = list.getSelectedIndex();
                    int[] state = new int[arr.length - vec.size()];
                    for (int ii = 0; ii < state.length; ii++) {
                        state[ii] = arr[ii];
                    }
                    list.setSelectedIndex(state, list.getSelectMode());
                }
            }
            this.resetList(this.item.getCount());
            this.refreshAnimationScheme(this.item, interuptedId[0]);

            // Without a compound edit only the last row's attribute edit is recorded.
            if (oce == null) {
                ce.addEdit(aec);
            } else if (oce != null) {
                oce.end();
                ce.addEdit(oce);
            }
        }

        // The add phase runs for a new addition, for selected objects not yet animated, and for
        // objects queued in updateObject above.
        if (isAddAnimation || selectedObjectsA != null && selectedObjectsA.size() > 0 || updateObject != null && updateObject.size() > 0) {

            AnimationEdit localCE = new AnimationEdit(animationList, model, 1);
            localCE.setOldState(this.animationList.getScheme().getOrderState(), this.animationList.getScheme().getGroupState());
            // Re-read after the modifications above, so the add phase works on the sheet's current
            // list.
            animationList = model.getSheet().getAnimationList();

            int[] selIndex = null;
            int[] selId = null;
            // Queued objects are merged into selectedObjectsA, so they get new effects just like
            // the newly selected ones.
            if (updateObject != null && updateObject.size() > 0) {
                i = 0;
                int size = updateObject.size();
                while (i < size) {
                    selectedObjectsA.add((ISolidObject) updateObject.get(i++));
                }
            }
            if (selectedObjectsA != null && selectedObjectsA.size() > 0) {
                solidObject = null;
                solidObject = new ISolidObject[selectedObjectsA.size()];
                int length1 = solidObject.length;
                for (i = 0; i < length1; i++) {
                    solidObject[i] = (ISolidObject) selectedObjectsA.get(i);
                }
            } else {
                solidObject = mediator.getSelectedObjects();
            }
            // With no selected objects, the objects are taken from the selected list rows; each
            // object is added once per run of consecutive rows.
            if (solidObject == null) { // 判断是否并行的动画选择
                selIndex = mediator.getSelectedParagraphs();
                selId = list.getSelectedIndex();
                ISolidObject solidObject4 = null;
                int itemKeyID = -1;
                int length1 = selId.length;
                for (i = 0; i < length1; i++) {
                    int keyID = selId[i] > 0xFFFF ? selId[i] : selId[i];
                    AnimationEffect effectPic = null;
                    if (keyID > 0xFFFF) {
                        int groupId = keyID / 0x10000 - 1;
                        effectPic = animationList.getEffect(groupId, (short) keyID);
                    } else {
                        effectPic = getSelectedAnimation(keyID);
                    }

                    if (itemKeyID != effectPic.getFlagBits16384()) {
                        selectedObjectsA.add(this.model.getSheet().getObject(effectPic.getFlagBits16384()));
                    }
                    itemKeyID = effectPic.getFlagBits16384();
                }

                if (selectedObjectsA != null && selectedObjectsA.size() > 0) {
                    solidObject = null;
                    solidObject = new ISolidObject[selectedObjectsA.size()];
                    int length2 = solidObject.length;
                    for (i = 0; i < length2; i++) {
                        solidObject[i] = (ISolidObject) selectedObjectsA.get(i);
                    }
                }
            }

            // Still null means nothing can be animated, and nothing is recorded for undo.
            if (solidObject == null) {
                // 在SelectObject列表中选择 SelectObject 则 solidObject 为 null
                return true;
            }

            solidObject = this.adjustSolidObject(solidObject); // 调整组中对象

            AnimationEffect effectPic = null;
            // The first new effect starts with start option 0. Later effects switch to option 1
            // where the rules below decide.
            this.startCombo.setSelectedItem(0);
            this.changeComboState(type, id);

            ISolidObject solidObject2 = null;
            Vector cid1 = new Vector();
            ISolidObject solidObject3 = null;
            int length1 = solidObject.length;
            for (i = 0; i < length1; i++) {
                if (selIndex == null) { // 判断是否选择的相同类型的动画。
                    selIndex = mediator.getSelectedParagraphs();
                    selId = list.getSelectedIndex();
                }

                // Read on every pass, so each object gets the group id that is current once the
                // previous objects have been added.
                int lastGroupID = getLastGroupID(model);
                solidObject2 = solidObject[i];
                boolean isObjectAni = this.hasAsAnObjectAni(solidObject2);
                //获取容器对象
                if (solidObject2.getObjectType() == 0x14) {
                    solidObject2 = (ISolidObject) solidObject2.getParentObject();
                }
                // 获取当前动画
                effectPic = null;
                int listIndex = -1;
                boolean isExist = false;
                if (selId != null && selIndex != null) {
                    // 从选择中查找效果
                    int keyID = selId[i] > 0xFFFF ? selId[i] : selId[i];
                    if (keyID > 0xFFFF) {
                        int groupId = keyID / 0x10000 - 1;
                        effectPic = animationList.getEffect(groupId, (short) keyID);
                    } else {
                        effectPic = getSelectedAnimation(keyID);
                    }
                }
                if (effectPic != null) {
                    listIndex = effectPic.getTargetIndex();
                    int j = 0, jend = selId.length;
                    while (j < jend) {
                        // Marks the case where the effect's target index also appears among the
                        // selected keys and lies below the first key.
                        if (selId[j] == listIndex && selId[0] > listIndex) {
                            isExist = true;
                            break;
                        }
                        j++;
                    }
                }

                if (addMax != 0) {
                    this.delAction();
                    this.startCombo.setSelectedItem(0);
                    this.changeComboState(type, id);
                }

                if (selIndex != null && !solidObject2.isJalsaLio()) {
                    if (solidObject != null) {
                        if (!SlideUtils.isTitleType(solidObject2.getPlaceHolderType())) {
                            //--列表、文本框等可编辑文本的文本框
                            int k = 0, iend = selIndex.length;
                            while (k < iend) {
                                // cid1 records the list row each new effect will take, so the new
                                // rows can be selected afterwards.
                                cid1.add(listVector.size());

                                if (k > 0 || (selId != null && effectPic != null && isExist)) {
                                    this.startCombo.setSelectedItem(1);
                                }
                                String wordString = TextLayouts.getParagraphText(solidObject2, selIndex[k]);

                                // Skips empty paragraphs, a lone bare carriage return, and
                                // single-character text in an object that has content.
                                if (wordString != null && (wordString.length() != 1 || !solidObject2.hasContent()) && !wordString.equals("\r")) {
                                    effectPic = new AnimationEffect(doorData);
                                    effectPic.setTargetIndex(selIndex[k]);
                                    effectPic.setMaxCount(1);
                                    effectPic.setEffectTypeAndId(type, id);
                                    effectPic.setFlagBits16384(solidObject[i].getObjectID());
                                    effectPic.setScalePercent(10);      // 线条
                                    if ((type == 0 || type == 2) && id == 32) {
                                        effectPic.setSplitMode(2);
                                    } else {
                                        this.setDefaultTextStyle(effectPic, type, id);// 设置文字属性(字体，颜色、形状等)
                                    }
                                    this.createAnimationComp(solidObject[i], true, wordString, type, id, effectPic, true);
                                    animationVector.add(effectPic);
                                }
                                k++;
                            }
                            // Text placeholders force order mode 1 whenever the current mode is
                            // above 1.
                            if (SlideUtils.isTextType(solidObject2.getPlaceHolderType())) {
                                if (model.getSheet().getOrderMode() > 1) {
                                    model.getSheet().setOrderMode(1, -1);
                                }
                            }
                            continue;
                        }
                        cid1.add(listVector.size());
                        effectPic = new AnimationEffect(doorData);
                        effectPic.setMaxCount(0);
                        effectPic.setTargetIndex(-1);
                        effectPic.setEffectTypeAndId(type, id);
                        effectPic.setFlagBits16384(solidObject2.getObjectID());
                        effectPic.setScalePercent(10);      // 线条（效果）
                        if ((type == 0 || type == 2) && id == 32) {
                            effectPic.setMaxCount(0);
                            effectPic.setTargetIndex(-1);
                            effectPic.setSplitMode(2);
                        } else {
                            this.setDefaultTextStyle(effectPic, type, id);// 设置文字属性(字体，颜色、形状等)
                        }
                        this.createAnimationComp(solidObject2, false, null, type, id, effectPic, true);
                        if (model.getSheet().getOrderMode() > 1) {
                            model.getSheet().setOrderMode(1, -1);
                        }
                        animationVector.add(effectPic);
                    }
                } else if (SlideUtils.isTitleType(solidObject2.getPlaceHolderType())) {
                    //Title
                    cid1.add(listVector.size());
                    effectPic = new AnimationEffect(doorData);
                    effectPic.setMaxCount(0);
                    effectPic.setTargetIndex(-1);
                    effectPic.setEffectTypeAndId(type, id);
                    effectPic.setFlagBits16384(solidObject2.getObjectID());
                    effectPic.setScalePercent(10);      // 线条（效果）
                    effectPic.setFlag16578(lastGroupID);
                    if ((type == 0 || type == 2) && id == 32) {
                        effectPic.setMaxCount(0);
                        effectPic.setTargetIndex(-1);
                        effectPic.setSplitMode(2);
                    } else {
                        this.setDefaultTextStyle(effectPic, type, id);// 设置文字属性(字体，颜色、形状等)
                    }
                    if (!isAddAnimation) {
                        this.startCombo.setSelectedItem(1);
                    }
                    this.createAnimationComp(solidObject2, false, null, type, id, effectPic, true);
                    if (model.getSheet().getOrderMode() > 1) {
                        model.getSheet().setOrderMode(1, -1);
                    }
                    animationVector.add(effectPic);
                } else if ((SlideUtils.isTextType(solidObject2.getPlaceHolderType())
                        && solidObject2.getObjectType() == 0x24) || (SlideUtils.isTextType(solidObject2.getPlaceHolderType())
                        && solidObject2.getObjectType() == 7 && !solidObject2.isPGFreeTable())) {

                    // An object that already has an object animation gets one effect for the whole
                    // object instead of one per paragraph.
                    int len = isObjectAni ? 1 : TextLayouts.getParagraphCount(solidObject2);
                    boolean isAddObject = false;
                    if (!isOnlyWordsAnimation(type, id, true)) {
                        AttrTable table = solidObject2.getShareAttLib();
                        int fillAttLibIndex = solidObject2.getFillAttRow();
                        // 判断是否设置线条或是无填充
                        if ((CellAttributes3.isFlag(table, fillAttLibIndex, solidObject2.getFillAttLib()) || CellAttributes3.isFlag(table, fillAttLibIndex, solidObject2.getLineOtherLib())
                                || (type == 1 && (id == 2 || id == 1))) && !isObjectAni) {
                            isAddObject = true;
                            effectPic = new AnimationEffect(doorData);
                            effectPic.setTargetIndex(-1);
                            effectPic.setMaxCount(-1);
                            effectPic.setEffectTypeAndId(type, id);
                            effectPic.setFlagBits16384(solidObject2.getObjectID());
                            effectPic.setScalePercent(10);      // 线条（效果）
                            effectPic.setFlag16578(lastGroupID);
                            this.setDefaultTextStyle(effectPic, type, id);// 设置文字属性(字体，颜色、形状等)
                            cid1.add(listVector.size());
                            if (animationVector.size() > 0) {
                                this.startCombo.setSelectedItem(1);
                            }
                            this.createAnimationComp(solidObject2, false, null, type, id, effectPic, true);
                            animationVector.add(effectPic);
                        }
                    }
                    // 判断是否为文字/效果
                    if (type != 1 || (id != 1 && id != 2)) {
                        // 顺序动画
                        int index;
                        for (index = 0; index < len; index++) {
                            effectPic = new AnimationEffect(doorData);
                            String wordString = animationList.getText(solidObject2);

                            // 设置动画效果的顺序号
                            cid1.add(listVector.size());

                            // 判断是否为首段
                            boolean isEnter = false;
                            if (wordString != null) {
                                isEnter = wordString.trim().length() == 0 && (wordString.charAt(0) == '\r' || wordString.charAt(0) == '\n');  // 获取是否为空行
                            }

                            String paragraphText = TextLayouts.getParagraphText(solidObject2, index);
                            // Paragraphs with no text, or a single character in an object with
                            // content, get no effect, but their row index was already pushed onto
                            // cid1.
                            if (paragraphText == null || (paragraphText.length() == 1 && solidObject2.hasContent())) {
                                continue;
                            }

                            effectPic.setFlag16578(lastGroupID);
                            if (isObjectAni) {
                                paragraphText = wordString;
                                effectPic.setTargetIndex(-1);
                                effectPic.setMaxCount(0);
                            } else {
                                effectPic.setTargetIndex(index);
                                effectPic.setMaxCount(2);                       // 设置文本对象
                            }

                            effectPic.setEffectTypeAndId(type, id);
                            effectPic.setFlagBits16384(solidObject2.getObjectID());
                            effectPic.setScalePercent(10);                      // 设置线条（效果）
                            if ((type == 0 || type == 2) && id == 32) {
                                effectPic.setSplitMode(2);
                            } else {
                                this.setDefaultTextStyle(effectPic, type, id);// 设置文字属性(字体，颜色、形状等)
                            }
                            // Sub-level paragraphs (level above 1) start with the one before them.
                            if (TextLayouts.getParagraphLevel(solidObject2, index) > 1) {
                                this.startCombo.setSelectedItem(1);
                            } else if (isAddObject == true) {
                            } else if (index == 0 && animationVector.size() > 0) {
                                this.startCombo.setSelectedItem(1);
                            }
                            this.createAnimationComp(solidObject2, isEnter == false && !isObjectAni, paragraphText, type, id, effectPic, true);
                            animationVector.add(effectPic);
                        }
                    }

                    if (model.getSheet().getOrderMode() > 1) {
                        model.getSheet().setOrderMode(1, -1);
                    }
                } else if (solidObject2.isJalsaLio()) {
                    // Waits one millisecond, so that JalsaLio objects handled in the same call do
                    // not share the stamp read on the next line.
                    try {
                        Thread.sleep(1);    // 暂停
                    } catch (InterruptedException ex) {
                    }
                    long mtime = System.currentTimeMillis();
                    boolean isPerspective = false;
                    // These emphasis ids always animate JalsaLio part by part.
                    if (type == 1 && (id == 1 || id == 2 || id == 9 || id == 12 || id == 15 || id == 19)) {
                        isPerspective = true;
                    }

                    ISolidObject solidObjectBase = JalsaLioUtil.getRoot(solidObject2);
                    int size = 0;
                    int stepCout = -1;
                    // Collects the scheme effects and every group effect, to see whether a part of
                    // this JalsaLio already has a step setting.
                    Vector vecTemp = item.getEffects();
                    int groupSize = animationList.getGroupCount();
                    int[] groupLength = new int[groupSize];
                    for (int j = 0; j < groupSize; j++) {
                        groupLength[j] = animationList.getGroupSize(j);
                        if (groupLength[j] == 0) {
                        } else {
                            for (int l = 0; l < groupLength[j]; l++) {
                                vecTemp.add(animationList.getEffect(j, l));
                            }
                        }
                    }
                    size = vecTemp != null ? vecTemp.size() : 0;
                    if (size > 0) {
                        for (int l = 0; l < size; l++) {
                            AnimationEffect objTemp = (AnimationEffect) vecTemp.get(l);
                            // 判断效果的对象是否在容器对象中
                            ISolidObject[] subList = solidObjectBase.getDirectChild();
                            if (subList != null) {
                                int m = 0;
                                int mLength = subList.length;
                                for (m = 0; m < mLength; m++) {
                                    if (objTemp.getFlagBits16384() == subList[m].getObjectID()) {
                                        stepCout = objTemp.getStepCount();// 获取上一设置的步骤
                                    }
                                }
                            }
                        }
                        // A positive earlier step count keeps part-by-part mode.
                        if (stepCout > 0) {
                            isPerspective = true;
                        }
                    }
                    if (!isPerspective && this.item != null) {
                        int keyID;
                        int k = 0;
                        int selOjbNo = this.item.getCount();
                        for (; k < selOjbNo; k++) {
                            keyID = this.item.getEffect(k).getFlagBits16384();
                            ISolidObject[] sol = solidObject2.getDirectChild();
                            if (sol != null) {
                                int ii = 0;
                                int iim = sol.length;
                                // Only the first child is compared, because the loop breaks after
                                // one pass.
                                for (; ii < iim && !isPerspective; ii++) {
                                    isPerspective = (sol[ii].getObjectID() == keyID) ? true : false;
                                    break;
                                }
                            }
                        }
                    }

                    // In part-by-part mode each part gets its own effect, all sharing the same
                    // millisecond stamp cast to int. Every part after the first starts with the
                    // previous one.
                    if (isPerspective) {
                        Vector jalsalioObjects = this.getJalsalioAllObject(solidObject2);
                        int size2 = jalsalioObjects.size();
                        int[] idArr = new int[size2];
                        ISolidObject objTemp;
                        AnimationEffect objTemp1[] = new AnimationEffect[size2];
                        for (stepCout = 0; stepCout < size2; stepCout++) {
                            cid1.add(listVector.size());
                            if (stepCout > 0) {
                                this.startCombo.setSelectedItem(1);
                            }
                            objTemp = (ISolidObject) jalsalioObjects.get(stepCout);
                            effectPic = new AnimationEffect(doorData);
                            effectPic.setStepCount(1);
                            effectPic.setFlagBits16384(objTemp.getObjectID());
                            effectPic.setMaxCount(0);
                            effectPic.setTargetIndex(-1);

                            effectPic.setEffectTypeAndId(type, id);
                            effectPic.setScalePercent(10);      // 线条（效果）
                            effectPic.setFlag16575((int) mtime);  // 时间
                            effectPic.setSplitMode(0);          // JalsaLio

                            this.createAnimationComp(objTemp, false, null, type, id, effectPic, true);
                            animationVector.add(effectPic);
                            idArr[stepCout] = objTemp.getObjectID();
                            objTemp1[stepCout] = effectPic;
                        }

                    } else {
                        // 容器形状
                        solidObject3 = JalsaLioUtil.getRoot(solidObject2);
                        cid1.add(listVector.size());
                        effectPic = new AnimationEffect(doorData);
                        effectPic.setStepCount(0);               // JalsaLio
                        effectPic.setMaxCount(0);
                        effectPic.setTargetIndex(-1);
                        effectPic.setEffectTypeAndId(type, id);
                        effectPic.setFlagBits16384(solidObject3.getObjectID());
                        effectPic.setScalePercent(10);      // 线条（效果）
                        effectPic.setFlag16575((int) mtime);  // 时间
                        effectPic.setSplitMode(0);          // JalsaLio
                        this.createAnimationComp(solidObject3, false, null, type, id, effectPic, true);
                        animationVector.add(effectPic); // 保存动画效果
                    }
                    if (isAddAnimation && animationVector.size() <= 0) {
                    } else {
                        this.startCombo.setSelectedItem(1);
                    }

                } else if (!solidObject2.isPGFreeTable() && animationList.getText(solidObject2) != null) {
                    // 图片动画效果
                    cid1.add(listVector.size());
                    effectPic = new AnimationEffect(doorData);

                    effectPic.setFlag16578(lastGroupID);
                    effectPic.setMaxCount(0);
                    effectPic.setTargetIndex(-1);
                    effectPic.setEffectTypeAndId(type, id);
                    effectPic.setFlagBits16384(solidObject2.getObjectID());
                    effectPic.setScalePercent(10);      // 图片
                    // Split mode 2 applies here only when the object has content.
                    if ((type == 0 || type == 2) && id == 32 && solidObject2.hasContent()) {
                        effectPic.setSplitMode(2);
                    } else {
                        this.setDefaultTextStyle(effectPic, type, id);// 设置文字属性(字体，颜色、形状等)
                    }
                    if (!isAddAnimation) {
                        this.startCombo.setSelectedItem(1);
                    } else if (animationVector.size() > 0) {
                        this.startCombo.setSelectedItem(1);
                    }
                    this.createAnimationComp(solidObject2, false, null, type, id, effectPic, true);
                    animationVector.add(effectPic);
                } else {

                    cid1.add(listVector.size());
                    effectPic = new AnimationEffect(doorData);
                    effectPic.setMaxCount(-1);
                    effectPic.setTargetIndex(-1);
                    effectPic.setFlag16578(lastGroupID);
                    effectPic.setEffectTypeAndId(type, id);
                    effectPic.setFlagBits16384(solidObject2.getObjectID());
                    effectPic.setScalePercent(10);      // 图形/组
                    this.setDefaultTextStyle(effectPic, type, id);// 设置文字属性(字体，颜色、形状等)

                    // Queued objects that are being re-added keep start option 0.
                    if (!isAddAnimation || animationVector.size() > 0) {
                        if (!updateObject.contains(solidObject2)) {
                            this.startCombo.setSelectedItem(1);
                        }
                    }
                    this.createAnimationComp(solidObject2, false, null, type, id, effectPic, true);
                    animationVector.add(effectPic); // 保留动画效果
                }
            }

            // Selects all newly created rows, so the pane shows the settings of what was just
            // added.
            if (cid1.size() > 0) {
                int[] arr = new int[cid1.size()];
                for (i = 0; i < cid1.size(); i++) {
                    arr[i] = (Integer) cid1.get(i);
                }
                list.setSelectedIndex(arr, list.getSelectMode());
            }
            // 获取列表信息，写入到列表框中
            this.setList(isRecorder);
            this.setPlayButtonState(item.getCount());
            model.refresh();
            if (!AppContext2.batchMode) {
                setAnimationImage();
            }
            // Path shapes remembered from before the change are added to the edit. They are
            // released only when this call records undo.
            if (aniPath != null) {
                int size = aniPath.size();
                int l = 0;
                for (; l < size; l++) {
                    if (aniPath != null) {
                        localCE.addPath((ISolidObject) aniPath.get(l));
                    }
                }
                if (isRecorder) {
                    aniPath.clear();
                    aniPath = null;
                }
            }

            // Only a recording call closes the add edit; otherwise the state change is applied
            // without an undo step.
            if (isRecorder) {
                localCE.setNewState(this.animationList.getScheme().getOrderState(), this.animationList.getScheme().getGroupState());
                ce.addEdit(localCE);
            }
        }
        // Undo registration, path redraw and repaint all depend on isRecorder, so a non-recording
        // call leaves them to the caller.
        if (isRecorder) {
            model.fireUndoableEditUpdate(ce, "动画设置");       // 添加撤销编辑对象
            mediator.updateAnimationPaths(model.getSheet(), animationVector, true, false); // 动画线条
            mediator.repaintObjects(temView);
        }
        if (isRecorder) {
            // The updating flag brackets the selection event, so shape listeners can tell this
            // notice from a user change.
            ShapeUtil.setUpdating(true);
            mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(mediator.getView(), solidObject, true));
            ShapeUtil.setUpdating(false);
        }
        // 播放动画
        if (mayAutoPlay() && isRecorder) {
            this.justShowOneAni(animationVector);
            return true;
        }
        return false;
    }

}
