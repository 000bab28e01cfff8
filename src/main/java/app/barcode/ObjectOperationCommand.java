/*
 * Records a drawing object's layer slot, attribute-table column, position handle and saved
 * attributes, so undo and redo can put the object back into, or take it out of, the document, the
 * editor's layer list and the cell lookup. Both redo and undo go through applyOperation, which
 * branches on the mode and the direction flag. It disables document events while it works, then
 * resynchronises the selection and the view flags. The applied flag tracks whether the last step
 * left the object taken out. release, reached through die, uses that flag to decide whether to
 * dispose the shape, then drops every reference, after which applyOperation returns at once.
 */
package app.barcode;

import app.attrs.AttributeSet2;
import app.doc.attrs.undo.UndoableCommand;
import media.open.MediaOpener;
import app.clipboard.SelectionEvent;
import emo.system.AppContext2;
import app.shape.ole.OleObject2;
import app.style2.CellLookup;
import app.style2.WpDocument;
import app.editor.input.TextContent;
import game.commonkit.ChartUtils;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.enative.EClient;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;

/**
 * <p>在绘图对象进行插入、删除、移动、改变大小等操作后，记录操作发生后的状态，
 * 供用户执行恢复和重做操作时使用。</p>
 */
public class ObjectOperationCommand extends UndoableCommand {

    /**
     * Editor that owns the layer list and view; the constructor also reads the document from it,
     * so it cannot be null there.
     */
    private Config editor;

    /**
     * Cast from the editor's document; the constructor throws ClassCastException if it is not a
     * WpDocument.
     */
    private WpDocument document;

    /**操作的对象*/
    protected ISolidObject shape;

    /**绘图对象在引擎中的层*/
    private int layer;

    /**
     * Column of the shape in the attribute container, used both as the layer entry and as the cell
     * lookup key.
     */
    private int column;

    /**操作模式*/
    private int mode;

    /**对象操作前其在图层中的位置*/
    private long handle;

    /**对象原来的属性*/
    private AttributeSet2 attributes;

    /**判断操作是否操作了门数据，true则需要对象dispose*/
    private boolean applied = true;

    /**状态不变化*/
    private boolean keepState = false;

    /**
     * Captured only for a composite in MODE_MOVE; in other cases it stays null and the move loops
     * skip it.
     */
    private ISolidObject[] children;//组合对象的组成对象数组

    /**
     * 0 (the default) makes applyOperation post a selection event after every call, MODE_MOVE
     * makes redo fire one, MODE_RESIZE makes undo fire one; other values give none.
     */
    byte refreshMode = 0;

    /**
     * Values for mode; applyOperation also handles 4, 5 and 6, which have no named constant.
     */
    protected static final byte MODE_INSERT = 0;
    protected static final byte MODE_DELETE = 1;
    protected static final byte MODE_MOVE = 2;
    protected static final byte MODE_RESIZE = 3;

    /**
     *
     * @param column int 绘图对象在属性容器中的序号
     * @param hdl long 该操作的图层容器属性索引
     * @param mode int 操作模式
     */
    public ObjectOperationCommand(ISolidObject s, int column, int index, Config editor, int mode, long hdl) {
        shape = s;
        if(shape != null && shape.isComposite() && mode == MODE_MOVE){
            children = s.getObjects();
        }

        this.column = column;
        this.layer = index;
        this.editor = editor;
        this.document = (WpDocument)editor.getDocument();
        this.mode = mode;
        this.handle = hdl;

        if(mode == MODE_INSERT || mode == MODE_DELETE || mode==MODE_RESIZE || mode==5){
            applied = false;
        }
    }

    /**
     * Adds the saved attributes that steps re-read into the attribute table and pass to
     * insertShape; without this constructor those calls get null.
     */
    public ObjectOperationCommand(ISolidObject shape, int column, int index,
            Config editor, int mode, long hdl, AttributeSet2 attr){
        this(shape,column,index,editor,mode,hdl);
        attributes = attr;
    }

    /**
     * Same, plus the refresh mode that decides which selection event follows a step.
     */
    public ObjectOperationCommand(ISolidObject shape, int column, int index,
            Config editor, int mode, long hdl, AttributeSet2 attr,final byte refreshMode) {
        this(shape, column, index, editor, mode, hdl, attr);
        this.refreshMode = refreshMode;
    }

    /**
     * When true, a forward delete leaves applied unchanged, so release does not dispose the shape
     * on that account.
     */
    protected void setKeepState(boolean keep){
        keepState = keep;
    }

    @Override
    public boolean redo() {
        // Forward direction; the immediate selection event is fired only when refreshMode is
        // MODE_MOVE.
        boolean flag = applyOperation(true);
        if(refreshMode==MODE_MOVE){
            ShapeView plate = editor.getView();
            if (plate != null) {
                editor.fireSelectionEvent(SelectionEvent.obtainSingleFlagged(plate, shape, true));
            }
        }
        return flag;
    }

    @Override
    public boolean undo() {
        // Reverse direction; the immediate selection event here is tied to refreshMode
        // MODE_RESIZE.
        boolean flag = applyOperation(false);
        if(refreshMode==MODE_RESIZE){
            ShapeView plate = editor.getView();
            if (plate != null) {
                editor.fireSelectionEvent(SelectionEvent.obtainSingleFlagged(plate, shape, true));
            }
        }
        return flag;
    }

    /**
     * Runs the mode's step forward when is is true and backward when false, and always returns
     * true. level becomes 2 for steps that take the object out and 1 for steps that put it in; it
     * stays -1 only for mode 5 or an unknown mode, and is passed to the posted selection event.
     */
    public boolean applyOperation(boolean is){
        // A released command has no shape and does nothing.
        if(shape == null){
            return true;
        }

        // Mask used for every cell lookup write below; release and the mode 4 record scan use the
        // same literal 49.
        int mask = 49;
        SolidContentInterface sc;
        DoorData doors = document.getDocument();

        // Document events stay off until every write of the chosen branch is done and are turned
        // back on after the branches.
        document.getEventSupport().setEnabled(false);
        int level = -1;

        if (mode == MODE_INSERT) {//插入
            // Forward MODE_INSERT takes the object out: the layer entry, shape record and cell
            // lookup entry are removed before type-specific cleanup.
            if (is) {//location:handle,column:rec
                level = 2;
                editor.removeFromLayer(column);
                document.removeShape(handle);

                CellLookup.setValue(document,doors,mask,column,null);

                document.getSystem().getMainFrame().getShapeMonitor().shapeRemoved(shape);
                // Type 3 objects also go through the chart helper; type 8 objects are detached
                // from the document and suspended.
                if(shape.getObjectType() == 3){
                    ChartUtils.bringChartEditorToFront(shape);
                }

                if(shape.getObjectType() == 8){
                    AppContext2.detachObject(document,shape);
                    AppContext2.suspendObject(shape);
                }
                sc = shape.getDataByPointer();

                // Content is released by class: text content is flagged for refresh and drops its
                // layout, an OleObject gets operation 3, and an OleObject2 has its native shape
                // given zero bounds and status 64, then unlinked by setting its handle to 0.
                if (sc instanceof TextContent) {
                    TextContent tp = (TextContent) sc;
                    tp.setRefreshNeeded(true);
                    tp.releaseLayout();
                }
                else if (sc instanceof OleObject) {
                    OleObject oleObject = (OleObject) sc;
                    if(oleObject != null){
                        oleObject.opOleObject(3);
                    }
                }
                else if (sc instanceof OleObject2) {

                    OleObject2 oleObject = (OleObject2) sc;
                    if(oleObject != null){
                        long sdHandle = oleObject.ensureShape(false);
                        EClient.setShapeBounds(sdHandle, 0, 0, 0, 0);
                        EClient.setStatus(sdHandle, 64);
                        oleObject.setShapeHandle(0);
                    }
                }

                // The object is out of the document now, so release may dispose it.
                applied = true;
            } else {
                // Backward step restores in reverse: cell lookup entry first, attach for type 8,
                // then the layer entry, attributes and shape record, and last the position
                // binding.
                int shapeType = shape.getObjectType();

                level = 1;

                CellLookup.setValue(document,doors,mask,column,shape);

                if(shapeType == 8){
                    AppContext2.attachObject(document,shape);
                }

                sc = shape.getDataByPointer();

                if (sc instanceof TextContent) {
                    TextContent tp = (TextContent) sc;
                    tp.setRefreshNeeded(false);
                }

                editor.addToLayer(layer,column);

                // Saved attributes are loaded into the attribute table at this column before
                // insertShape stores them under the handle.
                document.getAttrTable().readAttributes(attributes,column);

                document.insertShape(handle,attributes);

                // Links the shape's position ID to the handle so the restored record is found
                // again.
                int id = shape.getPositionID();
                document.bindPosition(id,handle);

                // For type 35, when ensureShape(false) returns 0 (no native handle), one is
                // created with ensureShape(true) and the object is attached to the view again.
                if(shape.getObjectType() == 35){
                    OleObject2 oleObject = (OleObject2) shape.getDataByPointer();
                    if(oleObject != null){
                        long sdHandle = oleObject.ensureShape(false);
                        if(sdHandle == 0){
                            oleObject.ensureShape(true);
                            ((CellVisitState)editor.getView()).attachOleObject(oleObject);
                        }
                    }
                }

                applied = false;
            }
        } else if (mode == MODE_DELETE) {//删除
            // Forward delete removes only the handle from the layer container, not the whole shape
            // record, and leaves the cell lookup entry in place.
            if (is) {
                level = 2;
                editor.removeFromLayer(column);
                document.removeHandle(handle);//删除图层中对象的索引

                if(shape.getObjectType() == 8){
                    AppContext2.detachObject(document,shape);
                    AppContext2.suspendObject(shape);
                }else if(shape.isComposite()){
                    ISolidObject[] gisOBJs = shape.getObjects();
                    for(int i=0;i<gisOBJs.length;i++){
                        if(gisOBJs[i].getObjectType() == 8){
                            AppContext2.detachObject(document,gisOBJs[i]);
                            AppContext2.suspendObject(gisOBJs[i]);
                        }
                    }
                }

                sc = shape.getDataByPointer();
                if (sc instanceof TextContent) {
                    TextContent tp = (TextContent) sc;
                    tp.setRefreshNeeded(true);
                    tp.releaseLayout();
                }
                // keepState stops this step from marking the object for disposal.
                if(!keepState)
                	applied = true;
            } else {
                // Backward delete reinserts the layer entry and shape record and reattaches type 8
                // objects or children, but binds no position.
                level = 1;

                editor.addToLayer(layer,column);

                document.getAttrTable().readAttributes(attributes,column);

                document.insertShape(handle,attributes);

                if(shape.getObjectType() == 8){
                    AppContext2.attachObject(document,shape);
                }else if(shape.isComposite()){
                    ISolidObject[] gisOBJs = shape.getObjects();
                    for(int i=0;i<gisOBJs.length;i++){
                        if(gisOBJs[i].getObjectType() == 8){
                            AppContext2.attachObject(document,gisOBJs[i]);
                        }
                    }
                }

                sc = shape.getDataByPointer();
                if (sc instanceof TextContent) {
                    TextContent tp = (TextContent) sc;
                    tp.setRefreshNeeded(false);
                }

                // Clears the parent link; release only disposes shapes that have no parent.
                shape.setParentObject(null);
                applied = false;
            }
        } else if (mode == MODE_MOVE) {//移动
            // Forward move writes each captured child back into the cell lookup under its own
            // column before the composite, then restores the composite's layer entry, record and
            // position binding.
            if (is) {
                level = 1;
                for(int i=0;children != null && i < children.length;i++){
                    CellLookup.setValue(document,doors,mask,children[i].getColumnNumber(),children[i]);//将组成对象重新写入文档
                    if(	children[i].getObjectType() == 8){
                        AppContext2.attachObject(document,children[i]);
                    }

                    sc = children[i].getDataByPointer();
                    if (sc instanceof TextContent) {
                        TextContent tp = (TextContent) sc;
                        tp.setRefreshNeeded(false);
                    }
                }

                CellLookup.setValue(document,doors,mask,column,shape);//将组合对象重新写入文档
                if(	shape.getObjectType() == 8){
                    AppContext2.attachObject(document,shape);
                }

                editor.addToLayer(layer,column);

                document.getAttrTable().readAttributes(attributes,column);

                document.insertShape(handle,attributes);

                int id = shape.getPositionID();
                document.bindPosition(id,handle);

                applied = false;
            } else {
                // Backward move clears the children first, writes the composite under column and
                // detaches it, removes its layer entry and record, and finally clears that same
                // column in the cell lookup.
                level = 2;
                for(int i=0;children != null && i < children.length;i++){
                    CellLookup.setValue(document,doors,mask,children[i].getColumnNumber(),null);//从文档中删除组成对象
                    if(	children[i].getObjectType() == 8){
                        AppContext2.detachObject(document,children[i]);
                        AppContext2.suspendObject(children[i]);
                    }

                    sc = children[i].getDataByPointer();
                    if (sc instanceof TextContent) {
                        TextContent tp = (TextContent) sc;
                        tp.setRefreshNeeded(true);
                        tp.releaseLayout();
                    }
                }

                CellLookup.setValue(document,doors,mask,column,shape);
                if(	shape.getObjectType() == 8){
                    AppContext2.detachObject(document,shape);
                    AppContext2.suspendObject(shape);
                }

                editor.removeFromLayer(column);

                document.removeShape(handle);

                CellLookup.setValue(document,doors,mask,column,null);//将组合对象从文档中删除

                applied = true;
            }
        } else if (mode == MODE_RESIZE) {
            applied = false;
            if (is) {
                level = 1;

                editor.addToLayer(layer,column);

                document.getAttrTable().readAttributes(attributes,column);

                document.insertShape(handle,attributes);

                int id = shape.getPositionID();
                document.bindPosition(id,handle);

                shape.setParentObject(null);
            } else {
                level = 2;
                editor.removeFromLayer(column);
                document.removeShape(handle);
            }
        } else if (mode == 4) {
            applied = false;

            if (is) {
                CellLookup.setValue(document,doors,mask,column,shape);

                if(shape.getObjectType() == 8){
                    AppContext2.attachObject(document,shape);
                }

                sc = shape.getDataByPointer();

                if (sc instanceof TextContent) {
                    TextContent tp = (TextContent) sc;
                    tp.setRefreshNeeded(false);
                }

                if (editor.getLayerIndex(column) < 0) {
                    editor.addToLayer(layer, column);
                }

                int id = shape.getPositionID();
                document.bindPosition(id , handle);
                shape.setParentObject(null);

                // data is scanned in steps of three; the first entry whose mask is 49 gets column
                // written from offset i+1 (mask at data[3] means a write at offset 4), and the
                // scan stops there.
                short[] data = document.getPosition(handle).getData();
                int cmd;
                // 将记录中图形项所指向的序号改为当前对象
                for(int i = 0;data != null && i < data.length;i += 3){
                    cmd = DoorsUtil.getMask(data[i]);
                    if(cmd == 49){
                        DoorsUtil.putInt(data, i + 1, column);
                        break;
                    }
                }

                level = 1;
            }
            else {
                // Backward mode 4 removes the layer entry and the cell lookup entry but keeps the
                // shape record; applied stays false.
                editor.removeFromLayer(column);
                CellLookup.setValue(document, doors, mask, column, null);//删除文档中对象
                if(shape.getObjectType() == 8){
                    AppContext2.detachObject(document,shape);
                    AppContext2.suspendObject(shape);
                }

                sc = shape.getDataByPointer();
                if (sc instanceof TextContent) {
                    TextContent tp = (TextContent) sc;
                    tp.setRefreshNeeded(true);
                    tp.releaseLayout();
                }

                level = 2;
            }
        }
        else if (mode == 5){
            // Mode 5 changes nothing but clears applied, and level stays -1.
            applied = false;
        }
        else if (mode == 6){
            // Mode 6 forward restores the cell lookup entry, layer entry, attributes, record and
            // position; backward removes them all and marks the object for disposal.
            if (is) {
                CellLookup.setValue(document,doors,mask,column,shape);

                editor.addToLayer(layer, column);

                document.getAttrTable().readAttributes(attributes,column);

                document.insertShape(handle,attributes);

                int id = shape.getPositionID();
                document.bindPosition(id , handle);
                applied = false;
                level = 1;
            }
            else {
                editor.removeFromLayer(column);
                document.removeShape(handle);
                CellLookup.setValue(document, doors, mask, column, null);//删除文档中对象
                applied = true;
                level = 2;
            }
        }

        // Runs for every mode, including 5: events come back on, the editor resynchronises with
        // its current selection, and line edit and picture clip are switched off.
        document.getEventSupport().setEnabled(true);
        //selection state
        editor.synchronizeState(editor.getSelectedObjects());

        editor.getView().setLineEdit(false);
        editor.getView().setPictureClip(false);

        // A media dialog showing this shape is closed, since the shape may have just left or
        // re-entered the document.
        if(MediaOpener.isCurrentObject(shape)){
            MediaOpener.closeDialog();
        }
        // With the default refreshMode, a selection event carrying level is posted after each
        // step, whichever direction ran.
        if(refreshMode==MODE_INSERT){
            ShapeView plate = editor.getView();

            if (plate != null) {
                editor.postSelectionEvent(SelectionEvent.obtainSingleFlaggedAtLevel(plate,
                        shape, true, level), false);
            }
        }

        return true;
    }

    /**
     * Disposes the shape only if the last step took it out (applied), the editor no longer lists
     * its column and it has no parent. In that case it applies itself to the door data with mask
     * 49 over the full size, is disposed, and its cell lookup entry is cleared.
     */
    public void release() {
        if(shape == null){
            return;
        }
        DoorData doors = document.getDocument();

        if (applied && editor.getLayerIndex(shape.getColumnNumber()) < 0
                && shape.getParentObject() == null) {//如果有图形容器和门数据中删除的对象，则释放图属性记和图形容器中的对象
            ((DoorsObject) shape).apply(doors, 49,
                    doors.size());
            shape.dispose();
            CellLookup.setValue(document, doors,
                    49, shape.getColumnNumber(), null);
        }

        // References are dropped whether or not the shape was disposed, so later steps return at
        // once.
        shape = null;
        children = null;
        editor = null;
        document = null;
    }

    @Override
    public void die() {
        // End-of-life hook from UndoableCommand; delegates to release.
        release();
    }
    @Override
    public long getHandle() {
        return handle;
    }
    @Override
    public void setHandle(long hdl) {
        // Later undo and redo steps use whatever handle was set last.
        handle = hdl;
    }
}
