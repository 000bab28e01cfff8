package app.slide.view;

import game.commonkit.CellAttributes;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ReflectUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageStyleEdit;
import emo.commonkit.mediaplayer.FrameListener;
import emo.doors.AttrTable;
import emo.ebeans.EDialog;
import emo.ebeans.InstantBar;
import emo.ebeans.UIConstants;
import emo.enative.EClient;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import animation.effect.AnimationEffect;
import app.assistant.ItemAssistant;
import app.format2.PictureObject;
import app.chart.style.ClipAssistant;
import app.command2.AnimationEdit;
import app.command2.SelectionCommand2;
import app.command2.UndoManager2;
import app.doc.model.CaretState;
import app.doc.event.DropEvent;
import app.doc.event.SlideEvent;
import app.sheet.edit5.LayoutNotifier;
import app.doc.model.JalsaLioData;
import app.doc.util.EditorHelper;
import app.doc.util.SelectionStyler;
import app.doc.util.TextEditor;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.media.MediaInserter;
import app.placeholder.PlaceholderUtil;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeEditView;
import app.clipboard.ShapeFactory;
import app.clipboard.ShapeMouseHandler;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ObjectBoundsAction;
import app.shape.edit.ShapeCombiner;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeSnapshot;
import app.shape.edit.ShapeSnapshotTask;
import app.shape.edit.ShapeUtils;
import app.shape.line.CurveLine;
import app.shape.ShapeObject;
import app.shape.object.ShapeUtil;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.sheet.edit5.AttrApplier;
import app.slide.text.LayoutLoader;
import chart.toolbar.ChartMenuRegistry;
import app.transition.AnimationUtils;
import app.editor.input.FormatController;
import app.editor.input.StyleDefaults;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import java.awt.Component;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.List;

/**
 * Edit mediator for slide shapes: creation, merging, text and animation bookkeeping.
 */
public final class EditMediator extends ShapeController implements PropertyChangeListener{

    private DocumentModel document;

    private boolean keepPath;

    private EDialog dialog;

    private boolean inserting;


    protected void updateAnimationPaths(CompoundEdit compoundMode, ISolidObject[] newObjects) {
        DocumentModel model = (DocumentModel) this.model;
        AnimationItemList list = model.getSheet().getBindings();
        ISolidObject[] objectList = AnimationUtils.flattenJalsaLio(newObjects);
        if (objectList == null || list == null) {
            return;
        }
        int l = objectList.length;
        int[] idList = new int[l];
        for(int i = 0; i < l; i ++){
            idList[i] = objectList[i].getObjectID();
        }

        if (list.size() > 0) {
            AnimationScheme scheme = list.getScheme();
            int s = scheme.size();
            AnimationEdit edit = new AnimationEdit(list, model, 2);
            edit.recordBefore(scheme.getStartIndex(), scheme.getEndIndex());
            // Walk the scheme from its end so that removeAt(i2) only shifts entries that have
            // already been visited.
            for (int i2 = s-1; i2 >= 0; i2--) {
                int id = scheme.getTargetIdAt(i2);
                for(int i = 0; i < l; i ++){
                    if (id == idList[i]) {
                        AnimationEffect path = scheme.getEffectAt(i2);
                        // 删除最先的轨迹父效果，同时删除路径
                        if (path.getEffectType() == 3) {
                            // Fetch the path before it is removed from the object, so the edit
                            // holds it and undo can put it back.
                            ISolidObject linePath = objectList[i].getAnimationPath(path.getSourceId());
                            edit.addRemovedPath(linePath);
                            objectList[i].removeAnimationPath(path.getSourceId());
                        }
                        list.getScheme().removeAt(i2);
                    }
                }
            }
            edit.recordAfter(scheme.getStartIndex(), scheme.getEndIndex());
            compoundMode.add(edit);
        }
        if(list.getRanges() != null){

            int[][] ranges = list.getRanges();
            int[] range = null;
            int size = list.getRangeCount();
            AnimationScheme scheme = list.getScheme();
            // Taken once, before any insertAt below, so every cloned effect is inserted against
            // the scheme size as it was before this loop.
            int orign = scheme == null ? 0 : scheme.size();
            for(int i = size-1; i >= 0; i--){
                range = ranges[i];
                int id = range[0];

                for(int j = 0; j < l; j ++){
                    // test path and anim-group
                    int offset = range.length -1;
                    boolean havePath = false;
                    for (int k = offset-1; k >= 0; k--) { // 效果顺序
                        AnimationEffect effect = list.getEffect(i, k);
                        if (effect != null) {
                            if (id == idList[j]) {
                                havePath = true;
                                // 查看动画效果所属：取决于effect的放置，先looking for ancestor
                                boolean isDeep = true;
                                ISolidObject target = null;
                                for(int n = 0; n < l; n ++){
                                    if(objectList[n].getObjectID() == effect.getOrder2()){
                                        target = objectList[n];
                                        isDeep = false;
                                        break;
                                    }
                                }
                                if (isDeep) {
                                    AnimationEdit edit = new AnimationEdit(list, model, 1);
                                    edit.recordBefore(list.getScheme().getStartIndex(),
                                            list.getScheme().getEndIndex());
                                    AnimationEffect newEffect = (AnimationEffect) effect.clone();
                                    newEffect.setDocument(model.getSheet().getDoorData());
                                    newEffect.clearOrder();
                                    list.getScheme().insertAt(effect.getOrder2(), newEffect, orign);
                                    edit.recordAfter(list.getScheme().getStartIndex(), list.getScheme().getEndIndex());
                                    compoundMode.add(edit);
                                } else {
                                    // A handled effect clears the flag, but a later effect in the
                                    // same range can set it again, so only the last matching
                                    // effect decides the whole-range action below.
                                    havePath = false;
                                    ISolidObject pt = null;
                                    if (effect.getEffectType() == 3) {
                                        pt = target.getAnimationPath(effect.getSourceId());
                                        target.removeAnimationPath(effect.getSourceId());
                                    }
                                    ActionList action = list.getAction(id, i, k+1);
                                    if(pt != null){
                                        ((AnimationEdit)action).addRemovedPath(pt);
                                    }
                                    compoundMode.add(action);
                                }
                            } else if (effect.getOrder2() == idList[j]){
                                ISolidObject pt = null;
                                if (effect.getEffectType() == 3) {
                                    pt = objectList[j].getAnimationPath(effect.getSourceId());
                                    objectList[j].removeAnimationPath(effect.getSourceId());
                                    ((Component)getView()).repaint();
                                }
                                ActionList action = list.getAction(id, i, k+1);
                                if (pt != null) {
                                    ((AnimationEdit)action).addRemovedPath(pt);
                                }
                                compoundMode.add(action);
                            }
                        }
                    }

                    // Position -1 requests the action for the whole range rather than for a single
                    // effect.
                    if (havePath) {
                        compoundMode.add(list.getAction(id, i, -1));
                    }
                }
            }
        }
    }

    /**
     * Maps the ids of the source objects (and of their animation paths) to the ids of the
     * copied objects, and relinks the animation references accordingly.
     */
    private void remapObjectIds(CompoundEdit compoundEdit, ISolidObject[] objects, ISolidObject[] sources) {
        int type = getDocument().getEditSession().getSelectionType();
        // Remapping only applies to selection types 2 and 5; every other selection returns without
        // adding an edit.
        if (type != 2 && type != 5){

            return;
        }
        SheetModel model = getDocument().getSheet();
        ClipAssistant helper = new ClipAssistant();
        // objects[0] supplies the sheet, so objects must not be empty.
        mapCloneReferences(helper, model, sources, objects, objects[0].getCellObjectSheet());
        Hashtable<Integer, Integer> table = new Hashtable<Integer, Integer>();
        int count = sources.length;
        for(int i = 0; i < count; i++){
            // sources[i] and objects[i] must describe the same object; the table maps each old id
            // to its new id.
            table.put(sources[i].getObjectID(), objects[i].getObjectID());
            int[] oldAnim = sources[i].getAnimationPathByPointer();
            int[] newAnim = objects[i].getAnimationPathByPointer();
            if (oldAnim == null || newAnim == null){
                continue;
            }

            int n = oldAnim.length;
            int column = objects[i].getColumnNumber();
            // Path ids are keyed by column*10000 plus the old path id, so paths from different
            // columns map separately; for example column 3 with path id 17 gives key 30017.
            int multi = column*10000;
            for (int k = 0; k < n; k++) {
                table.put(multi + oldAnim[k] , newAnim[k]);
            }
        }

        DocumentModel model2 = getDocument();
        SheetModel sheet = model2.getSheet();
        AnimationEdit edit = new AnimationEdit(sheet.getBindings(), model2, 1);
        // Recorded before relinking so undo restores the scheme range that existed before the
        // references changed.
        edit.recordBefore(sheet.getBindings().getScheme().getStartIndex(),
                sheet.getBindings().getScheme().getEndIndex());

        relinkReferences(model, helper.getReferences(), table, model.getDoorData());

        AnimationScheme scheme = sheet.getBindings().getScheme();
        edit.recordAfter(scheme.getStartIndex(), scheme.getEndIndex());
        compoundEdit.add(edit);
    }

    /**
     * 去掉选中对象的文本内容
     */
    @Override
    public ActionList clearContent(ISolidObject select) {
        return SlideUtils.removeContent(select);
    }

    /**
     * 去掉应用到选中对象的属性
     */
    @Override
    public CompoundEdit clearFormat(ISolidObject select) {
        return AttrApplier.layoutTextObject(select);
    }

    @Override
    public void selectAll(){
        if(document.getEditSession().isReadOnly()){

            return;
        }
        super.selectAll();
    }

    public void clearPendingEdit() {
        ItemAssistant cash = document.getCache();
        if (cash == null){
            return;
        }
        // The old index is captured before the current item is cleared, so the event carries the
        // cleared current index together with the previous one.
        int index = cash.getCurrentIndex();
        if (index < 0){
            return;
        }
        cash.setCurrentItem(null);
        SlideEvent slide = new SlideEvent(this, 353);
        slide.setCurrentIndex(cash.getCurrentIndex());
        slide.setNewIndex(index);
        document.dispatch(slide);
        view.repaintDelay();
    }

    @Override
    public void method_formatLineWidth(int i) {
        super.method_formatLineWidth(i);
        // Each format setter applies through super first, then forwards to the active handler if
        // there is one, and then records under its own queue code: 13 width, 12 dash, 11 arrow, 9
        // 3-D type, 10 shadow.
        if (document.getEditSession().hasActiveHandler()){
            document.getEditSession().getActiveHandler().applyLineWidth(document.getEditSession(), i);
        }
        document.getEditSession().getCommandQueue().record(13, i);
    }

    @Override
    public void method_formatLineDash(int i) {
        super.method_formatLineDash(i);
        if (document.getEditSession().hasActiveHandler()){
            document.getEditSession().getActiveHandler().applyLineDash(document.getEditSession(), i);
        }
        document.getEditSession().getCommandQueue().record(12, i);
    }

    @Override
    public void method_formatLineArrow(int i) {
        super.method_formatLineArrow(i);
        if (document.getEditSession().hasActiveHandler()){
            document.getEditSession().getActiveHandler().applyLineArrow(document.getEditSession(), i);
        }
        document.getEditSession().getCommandQueue().record(11, i);
    }

    @Override
    public void method_setThreeDType(int i) {
        super.method_setThreeDType(i);
        if (document.getEditSession().hasActiveHandler()){
            document.getEditSession().getActiveHandler().applyThreeDType(document.getEditSession(), i);
        }
        document.getEditSession().getCommandQueue().record(9, i);
    }

    @Override
    public void method_shadowType(int i) {
        super.method_shadowType(i);
        if (document.getEditSession().hasActiveHandler()){
            document.getEditSession().getActiveHandler().applyShadowType(document.getEditSession(), i);
        }
        document.getEditSession().getCommandQueue().record(10, i);
    }

    @Override
    public CaretState getCaretState(){
        return document.getEditSession().getState();
    }

    /**
     * 创建对象
     * @param createInfo 形状的插入信息
     * @param points 点的轨迹
     */
    @Override
    public ISolidObject createOject(int[] createInfo, List points) {
        int objectType = createInfo[0];
        int shapeId = createInfo[1];
        float x,y,w,h;

        x = (float) ((Point2D.Float)points.get(0)).getX();
        y = (float) ((Point2D.Float)points.get(0)).getY();
        // w and h are the far corner of the drag, not a size; with a single point the box defaults
        // to 96 by 96, so (100, 50) becomes (100, 50)-(196, 146).
        w = points.size() >= 2 ? (float)((Point2D.Float)points.get(1)).getX() : x + 96;
        h = points.size() >= 2 ? (float)((Point2D.Float)points.get(1)).getY() : y + 96;

        application.prepareCreate(createInfo);

        IBaseShape shape = ShapeFactory.createShape(application, shapeId);

        CompoundEdit compoundEdit = new CompoundEdit();
        if (ObjectRenderUtil.isLineShapeType(shapeId)) {
            int type = ((CurveLine)shape).getLineType();
            if(type == 3) {
                shape.setStartPoint(x, y);
                shape.setEndPoint(w, h);
            }
            ((CurveLine)shape).addPoint((Point2D)points.get(1), 4);
        } else if (shapeId == 19) {
            shape.setStartPoint(x, y);
            shape.setEndPoint(w, h);
        }

        shape.insertFinish(1.0, 1.0, new Point2D.Float(0, 0));
        ISolidObject select = new ShapeObject(document.getRoot(), objectType, shape, null, this);
        select.changeParentPos();
        compoundEdit.add(BarcodeUtils.wrapCommand(this, select, null));

        // 设置属性
        {
            AttrTable attrTable = select.getShareAttLib();
            int row = select.getFillAttRow();
            int oldFillAttr = select.getFillAttLib();
            if (select.getObjectType() != 7) {
                // Fill is resolved again when the row lacks key -233 or the shape has no fill;
                // type 7 objects keep their attributes as they are.
                if (!attrTable.hasValue(row, oldFillAttr, -233)
                        || !shape.hasFill()) {
                    oldFillAttr = select.getFillInfo().resolveAttr(attrTable, row, oldFillAttr, shape.hasFill());
                    select.setFillAttLib(oldFillAttr);
                }
                int oldLineAttr = select.getLineOtherLib();
                if (!attrTable.hasValue(row, oldLineAttr, -233)
                        || !shape.hasStroke()) {
                    oldLineAttr = select.getLineInfo().resolveAttr(attrTable, row, oldLineAttr, shape.hasStroke());
                    select.setLineOtherLib(oldLineAttr);
                }
            }
        }

        boolean createText = false;
        if (select.getObjectType() == 7
                || ShapeUtil.checkShapeTypeFlags(select.getShapeType(), true, false)) {

            if (select.getDataByPointer() == null) {
                JalsaLioData smart = (JalsaLioData) ReflectUtil.newInstanceWithArgs("g.a9.c.ah", select.getCellObjectSheet(), 14);
                select.setDataByPointer(smart);
            }
            createText = true;
        }

        if (ObjectRenderUtil.isLineShapeType(shapeId)) {
            shape.getCutLine(select);
        } else if (objectType == 7 || objectType == 1
                && select.getLayoutByPointer() != null) {
            AttrTable attrTable = select.getShareAttLib();

            select.setTextAttLib(CellAttributes.setChecked(attrTable, select.getTextAttRow(), select.getTextAttLib(), true));
            select.setTextAttLib(CellAttributes.setEnabled(attrTable, select.getTextAttRow(), select.getTextAttLib(), true));
            select.setTextAttLib(CellAttributes.setSelected(attrTable, select.getTextAttRow(), select.getTextAttLib(), false));
        }

        // Added before setBounds, so it is built while the object still has its initial bounds.
        ObjectBoundsAction action2 = new ObjectBoundsAction(this, new ISolidObject[]{select});
        compoundEdit.add(action2);

        // The two corners are ordered with min and abs, so a drag toward the upper left also
        // works: (200, 150) to (120, 90) gives x 120, y 90, width 80, height 60.
        select.setBounds(x < w ? x : w, y < h ? y : h, Math.abs(w - x), Math.abs(h - y));

        select.setSelected(view, true);

        synchronizeState(select);

        // The creation edit is closed and fired before text editing starts, so typing into the new
        // shape is not part of that undo step.
        compoundEdit.end();

        fireUndoableEditUpdate(compoundEdit, ObjectRenderUtil.getUndoKey(select));

        if (createText) {
            AttrApplier.applyShapeTextAttr(select, view, true);
            ShapeUtils.bindView(select, view);
            if (view != null) {
                view.beginEdit(select);
                g.a9.c.ah text = (g.a9.c.ah) select.getDataByPointer();
                text.getLayer().getEditor().setRange(text.getOrCreateModel().resolveRange(text.getLayer().getController()));
                SelectionEvent selectEvent = SelectionEvent.obtainSingleFlaggedAtLevel(view, select, false, 1);
                getModel().fireStateChangeEvent(selectEvent);
            }
        }

        // Recorded under code 5 only after the object is fully set up and selected.
        document.getEditSession().getCommandQueue().record(5, select);

        // The create state is cleared before it is refreshed.
        application.clearCreateState();

        application.refreshCreateState();

        return select;
    }

    /**
     * shape add text
     */
    @Override
    public void addText(ISolidObject select) {
        if (!ShapeObjectUtils.isSupportedObject(select)) {
            return;
        }
        // Text is added only once; a shape that already has data is left unchanged.
        if (select.getDataByPointer() == null) {
            JalsaLioData jalsaLio = (JalsaLioData) ReflectUtil.newInstanceWithArgs("g.a9.c.ah", select.getCellObjectSheet(), 14);
            select.setDataByPointer(jalsaLio);
            // State flag 2 stays set for the whole setup and is cleared at the end of this block.
            document.getEditSession().getState().setStateFlag(2, true);
            AttrTable attrTable = select.getShareAttLib();

            select.setTextAttLib(CellAttributes.setChecked(attrTable, select.getTextAttRow(), select.getTextAttLib(), true));
            select.setTextAttLib(CellAttributes.setEnabled(attrTable, select.getTextAttRow(), select.getTextAttLib(), true));
            select.setTextAttLib(CellAttributes.setSelected(attrTable, select.getTextAttRow(), select.getTextAttLib(), false));
            // Unlike createOject, this path also sets the text index to 1.
            select.setTextAttLib(CellAttributes.setIndex(attrTable, select.getTextAttRow(), select.getTextAttLib(), 1));

            jalsaLio.render(EditorHelper.createStyleWithLevel(jalsaLio.getLayer(), 1));
            AttrApplier.refreshTextFormat((g.a9.c.ah) jalsaLio);
            ShapeUtils.bindText(select, jalsaLio);
            synchronizeState(select);
            select.setWantResetContentSize();

            TextEditor layer = jalsaLio.getLayer();
            if (layer.getEditor() == null) {
                LayoutNotifier notifier = layer.createLoader();
                // In embedded mode the loader only notifies layout instead of loading.
                if (!AppContext2.embedded) {
                    notifier.load();
                } else {
                    ((LayoutLoader) notifier).notifyLayout();
                }
            }
            // Styler, format controller and state holder are attached only when they are missing,
            // so existing ones are kept.
            if (layer.getSelectionStyler() == null) {
                layer.setSelectionStyler(new SelectionStyler(layer));
            }
            if (layer.getFormatController() == null) {
                layer.setFormatController(new FormatController(layer.getOwner()));
            }
            if (layer.getStateHolder() == null) {
                layer.setStateHolder(document.getEditSession().getState());
                layer.getController().bindState(document.getEditSession().getState());
            }

            document.getEditSession().getState().setStateFlag(2, false);
        }
    }

    @Override
    public ISolidObject insertMasterHolder(IBaseShape shape, int option) {
        SlideLayout slide = document.getActiveObjectOrSelected();
        int type = 0;
        // Options 1 and 2 both map to 26; any option outside 1 to 5 leaves the type at 0.
        switch (option) {
            case 1:
                type = 26;
                break;
            case 2:
                type = 26;
                break;
            case 3:
                type = 2;
                break;
            case 4:
                type = 28;
                break;
            case 5:
                type = 29;
                break;
        }

        ISolidObject select = SlideUtils.createPlaceholder(slide, shape, type);
        // Options 2 and 4 merge the text attributes into a new column with mode 1 instead of
        // sharing the existing one.
        if (option == 2 || option == 4) {
            AttrTable attrTable = slide.getAttrTable();
            int row = select.getTextAttRow();
            int col = select.getTextAttLib();
            int oldAttrCol = AttrTable.mergeAttr(attrTable, attrTable, row, col, select.getCellObjectSheet().size());
            CellAttributes.setMode(slide.getAttrTable(), row, oldAttrCol, 1);
            select.setTextAttLib(oldAttrCol);
        }
        select.setWantResetContentSize();
        return select;
    }

    @Override
    public ISolidObject getEditObject(){
        ISolidObject result = null;
        // When a view exists, it alone decides the edit object.
        if (view != null){
            return view.getEditObject();
        }
        ISolidObject[] objArray = ShapeObjectUtils.getSelectedChildren(getSelectedObjects());
        if (objArray == null || objArray.length == 0) {
            result = null;
        } else {
            int k = 0;
            // if select many, but at most one EditObject
            for (k = 0; k < objArray.length; k++) {
                SolidContentInterface data = objArray[k].getDataByPointer();
                if (data instanceof g.a9.c.ah) {
                    if (((g.a9.c.ah)data).isEditing()) {
                        return objArray[k];
                    }
                }
            }
        }
        return result;
    }

    @Override
    public InstantBar getInstantBar(){
        return null;
    }

    public FrameListener getMediaPlayer() {
        // Returns null when no player exists rather than creating one.
        if (FrameListener.hasInstance()) {
            return FrameListener.getInstance();
        }
        return null;
    }

    public void setLocked(boolean b) {
        keepPath = b;
    }

    public boolean isAllEmptyFreeTables(ISolidObject[] brTables) {
        boolean result = false;
        // A null array gives false and an empty array gives true; null entries are skipped, and
        // any entry that is not a free table or has no content gives false.
        if (brTables != null) {
            for (ISolidObject ob : brTables) {
                if (ob != null && (!ob.isPGFreeTable() || !ob.hasContent())) {
                    return false;
                }
            }
            return true;
        }
        return result;
    }

    public void insertMedia3(int x, int y, String fileName, int mode) {
        byte index = MediaInserter.getMediaType(fileName);
        ActionList edit = null;
        // Type 0 is inserted only when the image service finds the file; types 1 to 4 also require
        // canInsertMedia, and other types add nothing.
        if (CachedImageLoader.getService().findImage(fileName) != null
                && index == 0) {
            edit = addMediaFile(fileName, x, y);
        } else if (index == 1 || index == 4 || index == 2 || index == 3) {
            boolean insertable = application.canInsertMedia();
            if (!insertable) {
                return;
            }
            edit = insertMediaAtPoint(fileName, x, y);
        }
        if (edit != null) {
            UndoManager2 managerI2 = document.getEditSession().getState();
            // A batch is opened first if the queue has none, so the edit always has a place to go.
            if (managerI2.getQueue() == null) {
                managerI2.addBatch(new CompoundEdit());
            }
            managerI2.getQueue().add(edit);
            synchronizeState(getSelectedObjects());
        }
    }

    @Override
    public void cancelRightPopup(boolean repaint) {
        ShapeMouseHandler mouseHandler = getMarkState();
        getView().setDndDragging(false);
        if (ShapeUtils.activeView != null) {
            // An active view's mouse handler replaces this view's own handler for the reset.
            mouseHandler = ((ShapeEditView)(ShapeUtils.activeView)).getMouseHandler();
            ShapeUtils.activeView.setDndDragging(false);
        }
        mouseHandler.drawShapes(null);
        mouseHandler.resetState();
        mouseHandler.resetAll(true, true);
        if (repaint){
            getView().getComponent().repaint();
            if (ShapeUtils.activeView != null) {
                ShapeUtils.activeView.getComponent().repaint();
            }
        }
        application.stopEditing();
        application.pendingEdit = false;
        // The active view is cleared only after it has been repainted.
        ShapeUtils.activeView = null;
        ChartMenuRegistry.getInstance(application).handleEvent(0, getEditObject());
    }


    @Override
    public void exitOleCtrlEdit(){
        if (AppContext2.embedded){
            return;
        }
        if ( this.getView() == null) {
            return;
        }
        // This only runs on OS 0 and only for a SlideView2.
        if(UIConstants.OS == 0 && this.view != null && this.view instanceof SlideView2) {
            int status = ((SlideView2)getView()).getOleStatus(false);
            EClient.setStatus(status, 0x21);

            // 退出编辑
            ISolidObject[] obs = getSelectedObjects();
            // The exit event is posted only when OLE editing was on, but command 67 is posted for
            // every type 35 selection.
            if (obs != null && obs[0].getObjectType() == 35) {
                if (obs[0].getOleEditStatus()){
                    obs[0].setOleEditStatus(false);
                    DropEvent event = new DropEvent(document.getSheet(), 203, obs[0]);
                    this.document.postEvent(event);
                }

                application.commands.post(67, 8192, null);
            }
        }
    }

    @Override
    public ActionList mergeShape(ISolidObject[] selects, int type){
        // Merging needs at least two objects; otherwise null is returned and nothing is recorded.
        if (selects == null || selects.length < 2){
            return null;
        }
        // needReComb is true for type 2 or when the first object is not a valid placeholder;
        // otherwise the first object is kept and combined in place.
        boolean needReComb = !(type != 2
                && PlaceholderUtil.isValidPlaceHolder(selects[0].getPlaceHolderType()));
        CompoundEdit compoundEdit = new BarcodeEditCommand(this, selects, null);
        SheetModel sheet = document.getSheet();
        int indexStart = sheet.indexOfObject(selects[0]);
        ISolidObject[] combObject = null;

        // The combiner is enabled only between here and the reset after both branches.
        ShapeCombiner.enabled = true;

        compoundEdit.add(new ShapeSnapshot(this, selects, 10));

        if(!needReComb){
            ISolidObject first = selects[0];
            compoundEdit.add(new ShapeSnapshotTask(new ISolidObject[]{first}));

            // The shadow values are read before combining so the edits below record both the old
            // and the new values.
            float sx = 0, sy = 0, tx = 0, ty = 0;
            if (first.getDataByPointer() instanceof PictureObject){
                PictureObject pt = (PictureObject)first.getDataByPointer();
                sx = pt.getShadowSizeX();
                tx = pt.getShadowOffsetX();
                sy = pt.getShadowSizeY();
                ty = pt.getShadowOffsetY();
            }

            combObject = ShapeCombiner.getInstance(this).applyCombine(selects, type);

            if(combObject != null && combObject.length >= 1){
                if (combObject[0] != null && combObject[0].getDataByPointer() instanceof PictureObject){
                    PictureObject pt = (PictureObject)combObject[0].getDataByPointer();
                    compoundEdit.add(new ImageStyleEdit(combObject[0],
                            16185, sx, pt.getShadowSizeX()));

                    compoundEdit.add(new ImageStyleEdit(combObject[0],
                            16186, sy, pt.getShadowSizeY()));

                    compoundEdit.add(new ImageStyleEdit(combObject[0],
                            16183, tx, pt.getShadowOffsetX()));

                    compoundEdit.add(new ImageStyleEdit(combObject[0],
                            16184, ty, pt.getShadowOffsetY()));
                }
            }

            ISolidObject[] others = selects;
            // When the combine succeeds, the first object survives and only the rest are deleted;
            // when it returns null, all selected objects are passed to the delete edit.
            if (combObject != null) {
                others = new ISolidObject[selects.length - 1];
                System.arraycopy(selects, 1, others, 0, others.length);
            }

            compoundEdit.add(getUndoEditKit().createEdit(others, this.document, true, false));
        } else {
            combObject = ShapeCombiner.getInstance(this).applyCombine(selects, type);
            compoundEdit.add(deleteSelectObjects());

            if (combObject != null && combObject.length > 0) {
                // 添加对象
                for (ISolidObject ob : combObject) {
                    compoundEdit.add(model.addObject(ob));
                    if (!application.inlineMode) {
                        ob.setSelected(view, true);
                    }
                }

                // 调整Z序
                int[] oldZ = sheet.getChildObjectIds();
                for (ISolidObject ob : combObject) {
                    sheet.moveChildTo(ob, indexStart);
                    indexStart ++;
                }
                int[] newZ = sheet.getChildObjectIds();
                compoundEdit.add(new SelectionCommand2(sheet, combObject, oldZ, newZ));
            }
        }

        ShapeCombiner.enabled = false;

        compoundEdit.end();

        model.fireUndoableEditUpdate(compoundEdit,  ShapeCombiner.getOperationName(type));

        // Recalculation and the events happen after the edit is fired; event 200 carries the
        // combined objects, and event 201 carries the originals when nothing was produced.
        if (combObject != null && combObject.length > 0) {
            for (ISolidObject ob : combObject) {
                ((ShapeObject) ob).reCalcul(application);
            }
            DropEvent event = new DropEvent(document.getSheet(), 200, combObject);
            document.postEvent(event);
            synchronizeState(combObject);
            return compoundEdit;
        } else {
            DropEvent event = new DropEvent(document.getSheet(), 201, selects);
            document.postEvent(event);
        }

        return compoundEdit;
    }

    @Override
    public void setShapeMode(int type, int subType){
        // Sticky style defaults are turned off only when option 321 is both available and set, and
        // this happens before the mode changes.
        if (application.getOptions().isFeatureOn(321) && application.getOptions()
                .isSetting(321)) {
            StyleDefaults.applySticky(application, false);
        }
        super.setShapeMode(type, subType);
    }
}
