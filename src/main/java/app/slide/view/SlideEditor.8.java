package app.slide.view;

import app.command2.ObjectPasteCommand;
import app.command2.ObjectSelectAction;
import app.command2.PlayModeCommand;
import app.command2.PrintCountCommand;
import app.command2.PrintPageCommand;
import app.command2.ScaleAction;
import app.command2.SelectionCommand3;
import app.command2.ShapeAttributeCommand;
import app.command2.ToggleFlagCommand2;
import app.doors.model.AppOptions;
import app.doors.model.UndoMarker;
import app.imagecache.DocumentModel;
import app.imagecache.ObjectStyle;
import app.imagecache.SlideUtils;
import app.shape.ShapeObject;
import app.shape.draw.ShapeUtil;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SlideLayout;
import app.view.layout.ApplyScope;
import app.view.layout.event.DropEvent;
import app.view.layout.event.SlideEvent;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Applies style attribute tables, play modes and page setup to the document, recording each change
 * as an undoable edit.
 */
public final class SlideEditor {

    private SlideEditorPanel editor;
    private DocumentModel   document;

    /**
     * Builds up to two attribute tables from objectStyle. applyAttrs exists only when getTextual()
     * is true and goes to layouts, placeholders or the given objects. textAttrs exists only when
     * getShaped() is true and goes to every shape collection plus the master and background
     * shapes. Event 112 is posted with the scope even when no edit was recorded.
     */
    public void applyFormat(ObjectStyle objectStyle,
                            ApplyScope applyTarget,
                            SheetModel[] objs) {
        Hashtable   applyAttrs = null;
        if (objectStyle.getTextual()) {
            applyAttrs = new Hashtable();
            applyAttrs.put(16061, objectStyle.getFilled());
            applyAttrs.put(16062, objectStyle.getShadowed());
            applyAttrs.put(16063, objectStyle.getWidth());
            applyAttrs.put(16067, objectStyle.getLeft());
            // Key 32742 is stored only when the 16062 value is false. applyShapeFormat reads 32742
            // only in that same case, so the two conditions must stay in step.
            if(objectStyle.getShadowed() == false){
                applyAttrs.put(32742, objectStyle.getTitle());
            }
            applyAttrs.put(16066, objectStyle.getItalic());
            applyAttrs.put(16065, objectStyle.getWrapped());
            applyAttrs.put(32743, objectStyle.getCaption());
        }
        Hashtable   textAttrs = null;
        if (objectStyle.getShaped()) {
            textAttrs = new Hashtable();
            textAttrs.put(16061, objectStyle.getGradient());
            textAttrs.put(16062, objectStyle.getOutlined());
            textAttrs.put(16063, objectStyle.getHeight());
            textAttrs.put(16067, objectStyle.getTop());
            // Same pairing as in applyAttrs: 32742 is present only when the 16062 value
            // (getOutlined) is false.
            if(objectStyle.getOutlined() == false){
                textAttrs.put(32742, objectStyle.getLabel());
            }
            textAttrs.put(16066, objectStyle.getUnderlined());
            // Any nonzero angle, positive or negative, stores true. Only textAttrs carries 16099
            // and 32744.
            textAttrs.put(16099, objectStyle.getAngle() == 0 ? false : true);
            textAttrs.put(32744, objectStyle.getFontName());
            textAttrs.put(16065, objectStyle.getRotated());
            textAttrs.put(32743, objectStyle.getComment());
        }
        EditMediator em = document.getEditMediator();
        boolean picClipped = false;
        ShapeView pview = em.getView();
        if (pview != null) {
            picClipped = pview.isPictureClip();
        }
        // With picture clipping active, all editing is stopped; otherwise only the selection is
        // cleared. Both happen before any edit is recorded.
        if (picClipped) {
            em.stopAll();
        } else {
            em.deSelectAll();
        }

        CompoundEdit cedit = new CompoundEdit();
        // Added first, so the selection state is part of the same undo step as the attribute
        // changes.
        cedit.addEdit(new SelectionCommand3(document, document.getSelectionMode(), true));

        boolean locked = objectStyle.getLocked();
        if (applyTarget == ApplyScope.All) {
            if (objectStyle.getTextual()) {
                // A primary sub id of -1 means no default target exists yet, so one is created
                // before the layouts are walked.
                if (document.getPrimarySubId() == -1) {
                    SlideUtils.ensureDefaultTarget(document, false);
                }
                SlideLayout[] layouts = document.getAllLayouts();
                // For each layout, the placeholders of each cell-row child are formatted before
                // that child, and the children before the layout itself.
                for(SlideLayout lt : layouts) {
                    SlideLayout[] lts = document.getCellRow(lt.getId());
                    if (lts != null && lts.length > 0) {
                        for (SlideLayout cellSubchild : lts) {
                            PresentationSlide[] pss = cellSubchild.getPlaceholderObjects();
                            if (pss != null && pss.length > 0) {
                                for (PresentationSlide slide : pss) {
                                    applyShapeFormat(slide, applyAttrs, locked, cedit);
                                }
                            }
                            applyShapeFormat(cellSubchild, applyAttrs, locked, cedit);
                        }
                    }
                    applyShapeFormat(lt, applyAttrs, locked, cedit);
                }
            }
        } else {
            if (objectStyle.getTextual()) {
                // Returns before anything is fired, so the selection command already added to
                // cedit is dropped and event 112 is not posted.
                if (objs == null) {//选定范围为空，退出
                    return;
                }
                Object marks = null;
                for (int i = 0, size = objs.length; i < size; i++) {
                    if (objs[i].isLayoutObject()) {
                        applyShapeFormat(objs[i], applyAttrs, locked, cedit);
                    } else {
                        if (objs[0].isGroupType()) {
                            if (objs[0].isRootLayout()) {
                                SlideLayout[] layouts = document.getCellRow(objs[0].getId());
                                if (layouts != null && layouts.length > 0) {
                                    for (SlideLayout cellSubchild : layouts) {
                                        PresentationSlide[] pss = cellSubchild.getPlaceholderObjects();
                                        if (pss != null && pss.length > 0) {
                                            for (PresentationSlide slide : pss) {
                                                applyShapeFormat(slide, applyAttrs, locked, cedit);
                                            }
                                        }
                                        applyShapeFormat(cellSubchild, applyAttrs, locked, cedit);
                                    }
                                }
                                applyShapeFormat(objs[0], applyAttrs, locked, cedit);
                            } else {
                                PresentationSlide[] pss = ((SlideLayout) objs[i]).getPlaceholderObjects();
                                if (pss != null && pss.length > 0) {
                                    for (PresentationSlide slide : pss) {
                                        applyShapeFormat(slide, applyAttrs, locked, cedit);
                                    }
                                }
                                applyShapeFormat(objs[i], applyAttrs, locked, cedit);
                            }
                        }
                    }
                }
            }
        }
        // Passing false as autofit means a locked model ends with 16061, 16066 and 16065 off,
        // whatever the style requests.
        if (objectStyle.getShaped()) {
            int size = document.getShapeCount();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    // Indexes with a null shape ref are skipped, and getCollectionAt may still
                    // return null.
                    if (document.getShapeRef(i) != null) {
                        ShapeCollection cell = document.getCollectionAt(i);
                        if (cell != null) {
                            applyShapeFormat(cell, textAttrs, false, cedit);
                        }
                    }
                }
            }
            applyShapeFormat(document.getMasterShape(), textAttrs, false, cedit);
            applyShapeFormat(document.getBackgroundShape(), textAttrs, false, cedit);
        }
        // Auto-fit is recorded and changed only when it differs from getLocked(), so reapplying
        // the same value adds no edit.
        if (objectStyle.getLocked() != document.getAutoFit()) {
            cedit.addEdit(new ToggleFlagCommand2(document, document.getAutoFit(), objectStyle.getLocked()));
            document.setAutoFit(objectStyle.getLocked());
        }
        // An empty compound edit is not fired, so a format that changes nothing leaves no undo
        // entry.
        if (!cedit.isEmpty()) {
            cedit.end();
            document.fireUndoableEditUpdate(cedit, "页眉和页脚");
        }
        SlideEvent te = new SlideEvent(document, 112);
        te.setScope(applyTarget);
        document.postEvent(te);
    }

    /**
     * 将属性表中的设置应用到单个对象
     * @param cedit 修改的内容记录，可为空
     */
    private void applyShapeFormat(SheetModel sheetModel, Hashtable applyAttrs, boolean autofit, CompoundEdit cedit) {
        // master covers layout and placeholder models and works through child shapes with codes 30
        // to 33. Other models use codes 6 to 9 and, apart from the 31/7 and 32/8 shapes, change
        // only flags. subchild covers placeholder and collection models, so a placeholder is both.
        boolean master = false;
        if(sheetModel.isLayoutObject()||sheetModel.isPlaceholderObject()){
            master = true;
        }
        boolean subchild = false;
        if(sheetModel.isPlaceholderObject()||sheetModel.isCollectionType()){
            subchild = true;
        }
        boolean isCustomObject = sheetModel.isAnimated();
        // Master models take their lock state from isFixed, others from isLinked. A true autofit
        // overrides the lock.
        boolean locked = master ? sheetModel.isFixed() : sheetModel.isLinked();
        boolean lock = !locked || autofit;
        // The casts unbox, so applyAttrs must hold non-null values under 16061, 16062, 16063,
        // 16067, 16066 and 16065.
        boolean lockvisible = lock && (Boolean) applyAttrs.get(16061);
        boolean originLock = sheetModel.isFlag16061();
        ISolidObject lockverifyobject = sheetModel.getShapeByCode(master ? 30 : 6);
        //需要写入dropevent的数据
        ArrayList  basicShapeList = new ArrayList ();
        // Snapshot taken before any change. It is paired with the snapshot taken at the end in
        // ShapeAttributeCommand.
        short[] rOffset = sheetModel.getShortAttrs();
        if(master){
            if (lockvisible) {
                if (lockverifyobject == null) {
                    // The shape is created only when it is missing. If creation returns null, bit
                    // 16061 is cleared instead of set.
                    lockverifyobject = subchild? ((ShapeCollection) sheetModel).addLayoutItem(30): ((PresentationSlide) sheetModel).addPlaceholder(30);
                    if (cedit != null && lockverifyobject != null) {
                        cedit.addEdit(new ObjectSelectAction(sheetModel, lockverifyobject));
                    }
                }
                if(lockverifyobject != null){
                    basicShapeList.add(lockverifyobject);
                    sheetModel.setFlag16061(true);
                } else {
                    sheetModel.clearAttrBit(16061);
                }
            } else {//隐藏对象
                if (lockverifyobject != null) {//移除母板对象
                    basicShapeList.add(lockverifyobject);
                    // Child ids are read before and after removal, and both lists go into the
                    // ObjectPasteCommand.
                    int[] childObjectIds = sheetModel.getChildObjectIds();
                    sheetModel.removeChild(lockverifyobject);
                    if (cedit != null) {
                        cedit.addEdit(new ObjectPasteCommand(sheetModel, new ISolidObject[]{lockverifyobject}, childObjectIds, sheetModel.getChildObjectIds(), 0));
                    }
                    lockverifyobject = null;
                    sheetModel.setFlag16061(lockvisible);
                } else //已经不存在
                    sheetModel.clearAttrBit(16061);
            }
        } else {
            if(lockvisible != originLock){
                sheetModel.setFlag16061(lockvisible);
            }
        }
        // A master without its code-30 shape drops these bits instead of taking the new values.
        if (lockverifyobject == null && master) {
            sheetModel.clearAttrBit(16062);
            sheetModel.clearAttrBit(16063);
            sheetModel.clearAttrBit(32742);
            sheetModel.clearAttrBit(16067);
            sheetModel.clearAttrBit(32742);
        } else {
            boolean outLine = (Boolean) applyAttrs.get(16062);
            boolean outLineOriginal = sheetModel.getFlag16062();
            if(outLine != outLineOriginal){
                sheetModel.setFlag16062(outLine);
            }
            int level = (Integer) applyAttrs.get(16063);
            int levelOriginal = sheetModel.getLevel16063();
            if (level != levelOriginal)
                sheetModel.setLevel16063(level);
            int index = (Integer) applyAttrs.get(16067);
            int indexOriginal = sheetModel.getIndex16067();
            if (index != indexOriginal)
                sheetModel.setIndex16067(index);
            String lable = sheetModel.getLabel();

            String labelTemp = "";
            boolean hasChangedLabel = false;
            // When outLine is true, key 32742 is not read and labelTemp stays at its initial
            // value.
            if(!outLine){
                //对象标签存在，判断是否有修改
                labelTemp = (String) applyAttrs.get(32742);
                // Comparing in both directions handles null: exactly one null, or two unequal
                // strings, counts as a change, while both null does not. A flip of 16062 also
                // forces the label update.
                if ((outLine != outLineOriginal) || (labelTemp != null && !labelTemp.equals(lable))
                        || (lable != null && !lable.equals(labelTemp)))
                    hasChangedLabel = true;
            } else {
                // outLine is true in this branch, so the label update always runs here.
                if(level != levelOriginal || index != indexOriginal || outLine)
                    hasChangedLabel = true;
            }
            if(hasChangedLabel){
                if(lockverifyobject != null){
                    SlideUtils.applyLabelChange(lockverifyobject,sheetModel,labelTemp,cedit);
                }
            }
        }
        // Only subchild or animated models handle the 33/9 shape and the 16099 and 32744 values.
        // lineFillsOriginal holds the requested 16099 value, lineFills the current one.
        if(subchild || isCustomObject){
            boolean lineFills = sheetModel.isGroup();
            boolean lineFillsOriginal = (Boolean) applyAttrs.get(16099);
            ISolidObject lineFillsobject = sheetModel.getShapeByCode(master ? 33 : 9);
            if (master) {
                if (lineFillsOriginal) {
                    if (lineFillsobject == null) {
                        lineFillsobject = ((ShapeCollection) sheetModel).addLayoutItem(33);
                        if (cedit != null && lineFillsobject != null) {
                            cedit.addEdit(new ObjectSelectAction(sheetModel, lineFillsobject));
                        }
                    }
                    if (lineFillsobject != null) {
                        sheetModel.setFlag16099(true);
                        basicShapeList.add(lineFillsobject);
                    } else
                        sheetModel.clearAttrBit(16099);
                } else {
                    if (lineFillsobject != null) {
                        int[] childObjectIds = sheetModel.getChildObjectIds();
                        sheetModel.removeChild(lineFillsobject);
                        basicShapeList.add(lineFillsobject);//修改了，就记录
                        if (cedit != null) {
                            cedit.addEdit(new ObjectPasteCommand(sheetModel, new ISolidObject[]{lineFillsobject}, childObjectIds, sheetModel.getChildObjectIds(), 0));
                        }
                        sheetModel.setFlag16099(false);
                    } else
                        sheetModel.clearAttrBit(16066);
                }
            } else {
                if (lineFillsOriginal != lineFills) {
                    sheetModel.setFlag16099(lineFillsOriginal);
                }
            }
            if(lineFillsobject != null){
                String name = (String) applyAttrs.get(32744);
                String originalName = sheetModel.getName();
                // Same two-way null-safe comparison as for the label.
                if((name != null && !name.equals(originalName)) || (originalName != null && !originalName.equals(name))){
                    SlideUtils.applyTitleChange(lineFillsobject, sheetModel, name,cedit);
                }
            } else
                sheetModel.clearAttrBit(32744);
        }
        // Same lock rule as for 16061: a true autofit forces it on, otherwise a lock keeps it off.
        boolean grip = (!locked || autofit) && (Boolean) applyAttrs.get(16066);
        boolean originalgrip = sheetModel.isFlag16066();

        ISolidObject supportobj = (ShapeObject)sheetModel.getShapeByCode(master ? 31 : 7);
        if(master){
            if(grip){
                if(supportobj == null){
                    supportobj = subchild? ((ShapeCollection) sheetModel).addLayoutItem(31) : ((PresentationSlide) sheetModel).addPlaceholder(31);
                    if (cedit != null && supportobj != null) {
                        cedit.addEdit(new  ObjectSelectAction(sheetModel, supportobj));
                    }
                }
                if (supportobj != null) {
                    sheetModel.setFlag16066(true);
                    basicShapeList.add(supportobj);
                } else
                    sheetModel.clearAttrBit(16066);
            } else {//隐藏对象
                if (supportobj != null) {
                    int[] childObjectIds = sheetModel.getChildObjectIds();
                    sheetModel.removeChild(supportobj);
                    basicShapeList.add(supportobj);//隐藏了，就记录
                    if (cedit != null) {
                        cedit.addEdit(new ObjectPasteCommand(sheetModel, new ISolidObject[]{supportobj}, childObjectIds, sheetModel.getChildObjectIds(), 0));
                    }
                    sheetModel.setFlag16066(false);
                    supportobj=null;
                } else
                    sheetModel.clearAttrBit(16066);
            }
        } else
            if(grip != originalgrip) {
                sheetModel.setFlag16066(grip);
            }
        // syncPlaceholder runs on every call while the 31/7 shape exists, not only when it was
        // just created.
        if(supportobj != null){
            SlideUtils.syncPlaceholder(document, sheetModel, supportobj);
        } else{
            sheetModel.clearAttrBit(16066);
        }

        boolean nolines = (!locked || autofit) && (Boolean) applyAttrs.get(16065);
        boolean nolinesOriginal = sheetModel.isFlag16065();
        ISolidObject nolinesobject = (ShapeObject)sheetModel.getShapeByCode(master ? 32 : 8);
        if(master){
            if(nolines) {
                if (nolinesobject == null) {
                    nolinesobject = subchild? ((ShapeCollection) sheetModel).addLayoutItem(32) : ((PresentationSlide) sheetModel).addPlaceholder(32);
                    if (cedit != null && nolinesobject != null) {
                        cedit.addEdit(new  ObjectSelectAction(sheetModel, nolinesobject));
                    }
                }
                if (nolinesobject != null) {
                    sheetModel.setFlag16065(true);
                    basicShapeList.add(nolinesobject);
                } else
                    sheetModel.clearAttrBit(16065);
            } else {//隐藏对象
                if (nolinesobject != null) {
                    int[] childObjectIds = sheetModel.getChildObjectIds();
                    sheetModel.removeChild(nolinesobject);
                    basicShapeList.add(nolinesobject);//更新过了，就记录
                    if (cedit != null) {
                        cedit.addEdit(new ObjectPasteCommand(sheetModel, new ISolidObject[]{nolinesobject}, childObjectIds, sheetModel.getChildObjectIds(), 0));
                    }
                    nolinesobject=null;
                    sheetModel.setFlag16065(false);
                } else
                    sheetModel.clearAttrBit(16065);
            }
        } else{
            if(nolines != nolinesOriginal) {
                sheetModel.setFlag16065(nolines);
            }
        }
        if(nolinesobject != null){
            String str =  (String) applyAttrs.get(32743);
            String originalStr = sheetModel.getTitle();
            // Updated only when the text changed, using the same two-way null-safe comparison.
            if ((str != null && !str.equals(originalStr))||(originalStr != null && !originalStr.equals(str))) {
                SlideUtils.applyCommentChange(nolinesobject,sheetModel,str,cedit);
            }//有修改才更新
        } else
            sheetModel.clearAttrBit(32743);
        // With a null cedit, all changes still apply but nothing is recorded. Otherwise the
        // attribute command is added even when no attribute changed.
        if (cedit != null) {
            short[] nattrset = sheetModel.getShortAttrs();
            cedit.addEdit(new  ShapeAttributeCommand(sheetModel, nattrset, rOffset, document));
        }
        // Every shape created, kept visible or removed is reported in one DropEvent of type 201.
        // Nothing is posted when the list is empty.
        if(basicShapeList.size()>0){
            ISolidObject[] childs = (ISolidObject[])basicShapeList.toArray(new ISolidObject[basicShapeList.size()]);
            DropEvent document = new DropEvent(sheetModel,201,childs);
            // The local DropEvent named document shadows the field, hence this.document.
            this.document.addDropEvent(document);
        }
    }

    public void setPlayModes(short[] playMode) {
        // The command is created while the old settings are still in place, so keep it ahead of
        // applyAttributes.
        PlayModeCommand edit = new PlayModeCommand(document, playMode);
        document.applyAttributes(playMode);
        document.fireUndoableEditUpdate(edit, "设置放映方式");
    }

    /**
     * 设置页面参数
     */
    public void setPageParams(int width, int height, boolean scale, int curPage,
                              int prntcnt) {
        // Passes true as orientation. Only this variant updates the ribbon zoom state.
        applyPageParams(width, height, scale, curPage, prntcnt, true);
        RibbonController.updateZoomState(document);
    }

    /**
     * 设置页面参数
     */
    public void setPageParamsNoSize(int width, int height, boolean scale, int curPage,
                                    boolean landscape) {
        // -1 is passed as the print count. applyPageParams compares it with getPageCount()
        // whenever the count flag is enabled.
        applyPageParams(width, height, scale, curPage, -1, landscape);
    }

    /**
     * Rescales the document when width, height or sharp_point differ from the current values, and
     * tracks page and count changes separately. At most one undo entry is fired.
     */
    public void applyPageParams(int skiptab_width, int height, boolean sharp_point, int curr_page,
                                int print_num,  boolean orientation) {
        PrintPageCommand page = null;
        PrintCountCommand count = null;

        boolean sizeChanged = false;
        boolean pageChanged = false;
        boolean countChanged = false;

        boolean oldOrientation = document.isFlagSet();
        int oldWidth = document.getPageWidth();
        int oldHeight = document.getPageHeight();

        CompoundEdit cedit = new CompoundEdit();
        ScaleAction action = null;
        ActionList list = null;

        // sharp_point is compared with isFlagSet(); orientation is not compared here and only
        // reaches resizeTo.
        if (skiptab_width != oldWidth || height != oldHeight||sharp_point != oldOrientation) {
            int[] ids = document.getObjectIdsCopy();
            if (ids != null) {
                for (int i = 0, size = ids.length; i < size; i++) {
                    document.getCellRow(ids[i]);
                }
            }
            // Editing is stopped and the selection cleared before the old positions are captured.
            document.getEditMediator().stopAll();
            document.getEditMediator().deSelectAll();
            // The position map is held on the document only while scaling runs and is cleared with
            // setProperties(null) afterwards. The action keeps its own reference through
            // setTempMap.
            HashMap oldData = ShapeUtil.buildPositionMap(document);
            document.setProperties(oldData);
            sizeChanged = true;
            action = new ScaleAction(document, oldWidth, oldHeight, oldOrientation, skiptab_width, height, sharp_point);
            action.setTempMap(oldData);
            action.addEdit(document.resizeTo(skiptab_width, height, sharp_point, orientation));

            // The global flag is saved, forced to true while layouts scale, then restored.
            boolean flag = AppOptions.getFlag();

            // UndoMarker(true) and UndoMarker(false) bracket the scale and layout edits inside the
            // action.
            action.addEdit(new UndoMarker(true));
            AppOptions.setFlag(true);
            SlideUtils.scaleLayout(document, oldWidth, oldHeight,false, action);
            action.addEdit(SlideUtils.createLayoutEdit(document, oldWidth, oldHeight, false));
            action.addEdit(new UndoMarker(false));

            action.end();

            document.setProperties(null);
            AppOptions.setFlag(flag);
            SlideEvent te = new SlideEvent(document, 125);
            document.postEvent(te);
        }
        // action is null when the size is unchanged, but cedit is fired only when sizeChanged is
        // true.
        cedit.addEdit(action);
        cedit.addEdit(list);
        cedit.end();

        int old = document.getCurrentPage();

        if (old != curr_page) {
            pageChanged = true;
            document.updateLevel(curr_page);
            page = new PrintPageCommand(document, old, curr_page);
        }

        if (document.isEnabledFlag()) {
            old = document.getPageCount();
            if (old != print_num) {
                countChanged = true;
                document.updateIndex(print_num);
                count = new PrintCountCommand(document, old, print_num);
            }
        }

        // Edits are combined only when both size and page changed; the count edit joins only if it
        // changed too. Otherwise a single entry fires, checked in order: size, then page, then
        // count.
        if (sizeChanged && pageChanged) {
            CompoundEdit ce = new CompoundEdit();
            ce.addEdit(cedit);//页面设置
            ce.addEdit(page);//并且切换
            if (countChanged) {
                ce.addEdit(count);
            }
            ce.end();
            document.fireUndoableEditUpdate(ce, "页面设置");
        } else if (sizeChanged) {
            document.fireUndoableEditUpdate(cedit, "页面设置");
        } else if (pageChanged) {
            document.fireUndoableEditUpdate(page, "页面设置");
        } else if (countChanged) {
            document.fireUndoableEditUpdate(count, "页面设置");
        }
    }

    public void showPage(int id) {
        int index = document.indexOfId(id);
        // indexOfId's result is passed unchecked. selectPage ignores a negative index for the
        // slide change but still deselects, posts and refreshes.
        selectPage(index);
    }

    public void selectPage(int index) {
        // Selection is cleared first. If anything is still selected afterwards, the editor
        // switches to mode 0.
        document.getEditMediator().deSelectAll();
        if (document.getSelectedCount() != 0)
            editor.switchMode(0);

        // A negative index keeps the current slide and its selected indexes; event 105 and the
        // refresh still run.
        if (index >= 0) {
            document.setCurrentSlide(index);
            document.setSelectedIndexes(null);
        }
        if(document.getCurrentView() != null && document.getCurrentView().getViewPanel() != null){
            document.getCurrentView().getViewPanel().setShown(true);
        }

        document.postEvent(new SlideEvent(document,
                105));

        editor.refreshCurrentPanel();

    }
}
