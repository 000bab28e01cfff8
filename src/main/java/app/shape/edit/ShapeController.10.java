package app.shape.edit;

import app.align.BarCodeDialog;
import app.align.BarcodeInfoDialog;
import app.clipboard.SelectionEvent;
import app.dialog.tabs.QrCodeDialog;
import app.doc.model.DocumentModel;
import app.doc.model.ShapeEditHandler;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.layout.page.ShapeNode;
import app.render3.BarcodeData;
import app.shape.ShapeObject;
import app.shape.GroupShape;
import app.shape.GroupShape2;
import app.shape.JalsaLioShape;
import app.shape.connector.ConnectorShape2;
import app.border2.TableHelper;
import app.text.input.TextCursor;
import dialog.secrecy.BarcodeInfo;
import doc.api.kit.control.DocumentController;
import doc.api.kit.control.SmartArtData;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ReflectUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.file.ole.OleDisplay;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;
import sheet.edit.ActionList;
import sheet.edit.Command;
import sheet.edit.CompoundEdit;

public class ShapeController implements Runnable, OleDisplay, ActionListener, IShapeMediator {
   protected AppContext2 application;
   protected ShapeModel model;
   protected ShapeView view;
   /**
    * -1 means no mode is active.
    */
   private int endIndex = -1;
   private Vector yutongVector;

   @Override
    public void resetConnector()
    {
        ISolidObject[] objects = getSelectedObjects();

        // A null selection is treated like an empty one, and nothing is recorded.
        int len = objects == null ? 0 : objects.length;
        if (len == 0) {
            return;
        }
        ISolidObject[] children = ShapeObjectUtils.getSelectedChildren(objects);
        if (children == null) return;

        CompoundEdit compoundEdit = new BarcodeEditCommand(this, children, children);
        // The undo entries are added before any connector is moved, so whatever they capture is
        // taken from the pre-move state. Keep them ahead of the reroute loop.
        compoundEdit.addEdit(ShapeUtils.buildConnectorUndo(children));

        // Only the first child decides whether a smart-art canvas snapshot is added.
        JalsaLioShape sa = BarcodeUtils.toJalsaLioCanvas(children[0]);
        if (sa != null) {
            compoundEdit.addEdit(new ShapeSnapshot(view.getMediator(), new ISolidObject[]{sa}, 7));
        }

        ConnectorShape2 connector;
        ISolidObject obj;

        HashSet<ISolidObject> modifiedObjects = null;
        ISolidObject cobj;
        Enumeration en;
        for (int i = 0; i < len; i++) {
            obj = objects[i];
          if (ObjectRenderUtil.isConnectorType(obj.getShapeType(), false)) {
             // A set, so a connector that is selected and also attached to a selected shape is
             // rerouted only once.
             if (modifiedObjects == null) modifiedObjects = new HashSet<>();
             modifiedObjects.add(obj);
          } else {

            // Connectors hanging off groups and off type-21 shapes are not collected.
            if (!obj.isGroup() && obj.getShapeType() != 21) {
                en = obj.getConnector();
                if (en != null) {
                    while (en.hasMoreElements()) {
                        cobj = (ISolidObject) en.nextElement();
                        if (modifiedObjects == null) modifiedObjects = new HashSet<>();
                        modifiedObjects.add(cobj);
                    }
                }
            }
          }
        }

        if (modifiedObjects != null) {
            for (ISolidObject object : modifiedObjects) {
                // Every collected object must point to a ConnectorShape2, or this cast throws.
                connector = (ConnectorShape2) object.getShapeByPointer();
                // The centre is read before connectNearestPoints, so the animation path is shifted
                // from the connector's position before rerouting.
                Point2D p = connector.getCenterPoint();
                float x = (float) p.getX(), y = (float) p.getY();
                connector.connectNearestPoints(object);
                object.changeAnimationPathPos(connector, x, y);
            }
        }

        // Ended before it is fired, so no later edit is merged into it.
        compoundEdit.end();
        fireUndoableEditUpdate(compoundEdit, "设置连接线格式");

        // The event carries the original selection, not the expanded children.
        getModel().fireStateChangeEvent(SelectionEvent.obtainMulti(view, objects));
    }

    @Override
    public Command getConnectorUndo(ISolidObject[] objects) {
        return ShapeUtils.buildConnectorUndo(objects);
    }


    @Override
    public void addCanvas(boolean auto) {

    }

    @Override
    public ISolidObject addCanvas(boolean auto, float x, float y, float w, float h ){
        return null;
    }

    @Override 
    public void addCanvas(ISolidObject father, boolean auto) {

    }

    @Override
    public JalsaLioShape getCurrentCanvas() {
        ISolidObject[]	objects			= getSelectedObjects(0);

        if(objects != null && objects.length == 1) {
            if (objects[0] instanceof GroupShape2) {
                ISolidObject[]			selcs			= objects[0].getSelectedObjects();
                if (selcs != null && selcs.length > 0) {
                    for (int i = 0; i < selcs.length; i++) {
                        if (selcs[i].isJalsaLioCan()) {
                            // && binds tighter than ||. So this returns null when several objects
                            // are selected and this canvas has no inner selection, or when the
                            // first selection is not a canvas. Otherwise it returns selcs[0], not
                            // selcs[i].
                            return selcs.length != 1 && selcs[i].getSelectedObjects() == null ||
                                    !selcs[0].isJalsaLioCan() ? null : (JalsaLioShape) selcs[0];
                        } else if (selcs[i].isJalsaLio()) {
                            return (JalsaLioShape) selcs[0].getParentObject();
                        }
                    }
                }
            }
            if(objects[0].getObjectType() == 21) return (JalsaLioShape)objects[0];
        }
        return null;
    }

    @Override
    public ShapeModel getRealModel() {
        JalsaLioShape canvas = getCurrentCanvas();
        // A canvas becomes the model only while something inside it is selected. Otherwise the
        // document model is used.
        if (canvas != null && canvas.getSelectedObjects() == null) canvas = null;
        return canvas == null ? model : canvas;
    }

    @Override
    public boolean removeAutoCanvas() {
        JalsaLioShape canvas = getCurrentCanvas();

        if (canvas != null && canvas.isDefaultText() && application.getDocument().mainMenuBar()) {
            canvas.setDefaultText(false);
            ((Component) view).repaint();
        }
        // Always returns false. The default-text flag is cleared only when mainMenuBar() is true.
        return false;
    }

    @Override
    public void adjustCanvasForToolbarMethod() {
        BarcodeUtils.adjustCanvas(this);
    }

    @Override
    public void expandCanvasForToolbarMethod() {
        BarcodeUtils.expandCanvas(this);
    }

    @Override
    public boolean clearSelectForToolbarMethod(ISolidObject old){
        return BarcodeUtils.clearSelectForToolbar(getView(), old);
    }
    @Override
    public void showBarCodeDlg(DocumentController handler) {
        Vector content = new Vector(12); 
        // Slot 0 is true when the dialog opens for a new code. formatBarCode puts false there
        // together with the shape's saved data.
        content.add(0, true); 
        int type = getView().getAppType();
        TextEditor editor = null; 
        // Application type 1 needs an active editor; without one, no dialog opens.
        if (type == 1) {
            editor = EditorHelper.getActiveEditor(application);
            if (editor == null) return; 
            
            EditorHelper.fireEditEvent(editor);
            new BarCodeDialog(application, this.application.getSheetHost(), true, content, handler, 1, editor, null); 
        }
        else {
          new BarCodeDialog(application, this.application.getSheetHost(), true, content, handler, type, null, null);
    }
    }

    @Override
    public void showBarCodeDlgGw(DocumentController handler) {
        Vector content = new Vector(12); 
        content.add(0, true); 
        int type = getView().getAppType();
        TextEditor editor = null; 
        BarcodeInfo info = null; 
        if (type == 1) {
            editor = EditorHelper.getActiveEditor(application);
            if (editor == null) return; 
            
            EditorHelper.fireEditEvent(editor);
            // info is always null here, so the dialog gets a clone of a fresh BarcodeInfo.
            if (info == null) info = new BarcodeInfo();
            new BarcodeInfoDialog(application.getSheetHost(), application, true, (BarcodeInfo)info.clone(), content, handler, 1, null, editor); 
        }
        else {
            if (info == null) info = new BarcodeInfo();
            new BarcodeInfoDialog(application.getSheetHost(), application, true, (BarcodeInfo)info.clone(), content, handler, type, null, null); 
    }
    }

    @Override
    public void showQrCodeDlg(DocumentController handler) {
        Vector content = new Vector(13);
        content.add(0, true);

        // Read before the editor check, so an active cell sheet is needed even when the method
        // returns early.
        AttrTable doAttr = getActiveCellSheet().getData().getAttrTable();
        BarcodeData info = new BarcodeData();
        // Set before the content is saved, so the dialog starts from this tag type.
        info.setTagType(1);
        info.saveContentToVector(content);

       int type = getView().getAppType();
        TextEditor editor = null; 
        if (type == 1) {
            editor = EditorHelper.getActiveEditor(application);
            if (editor == null) return; 
            
            EditorHelper.fireEditEvent(editor);
            new QrCodeDialog(application, this.application.getSheetHost(), true, content, handler, 1, null, null, doAttr);
        }
        else {
            new QrCodeDialog(application, this.application.getSheetHost(), true, content, handler, type, null, null, doAttr); 
        }
    }
    @Override
    public void insertQrCode(Object data) {
        TextEditor editing = getWord(); 
        if (editing != null) {
            long selStart			= editing.getSelectionStart();
            long selEnd				= editing.getSelectionEnd();
            DocumentModel doc			= editing.getDocumentModel();
            ShapeNode beginCell			= TableHelper.getTableAt(selStart, doc);
            // A collapsed selection reuses the start cell. The barcode path instead always looks
            // at selEnd - 1.
            ShapeNode endCell			= selEnd == selStart ? beginCell : TableHelper.getTableAt(selEnd - 1, doc);
            ShapeNode tableCell			= TableHelper.getTableAt(selEnd, doc);
            boolean s			= true;

            if(beginCell != null && endCell != null) {
                s = endCell.getBottomRow() != beginCell.getTopRow()
                        && beginCell.getColumn() != endCell.getColumn();
            }
            // The insert is refused when the selection ends inside a table and s is true. s stays
            // true when the start is outside a table, and otherwise only when the end cell differs
            // from the start in both row and column.
            if(endCell != null && tableCell != null && s) return;
        }
        DoorData doData = getActiveCellSheet();
        AttrTable doAttr = doData.getData().getAttrTable();

        BarcodeData info = new BarcodeData();
        info.loadContentFromVector((Vector) data, doAttr);
        info.renderText();

        // 设置公共信息
        ISolidObject ob = new ShapeObject(getActiveCellSheet(), 24, 1, null, this);
        ob.setLineOtherLib(ob.getLineInfo().resolveAttr(
                ob.getShareAttLib(), ob.getFillAttRow(), ob.getLineOtherLib(), false));
        ob.setFillAttLib(ob.getFillInfo().resolveAttr(
                ob.getShareAttLib(), ob.getFillAttRow(), ob.getFillAttLib(), false));
        ob.setLockRatio(1);

        // 设置私有信息和初始大小
        ob.setDataByPointer(info);
        float px = 0.0F, py = 0.0F;
        float w, h;
        if (view.getEditObject() != null && view.getEditObject().getObjectType() == 23) {
            // Inside an edit object of type 23 the code is inserted at 70% size. For example, 100
            // x 100 becomes 70 x 70.
            w = info.getWidth() * 0.7F;
            h = info.getHeight() * 0.7F;
        }
        else {
            w     = info.getWidth();
            h	  = info.getHeight();
        }

        ob.setSize(w, h);
        ActionList undo= null; 

        JalsaLioShape canvas		= getCurrentCanvas(); 
        if (ob.getApplicationType() == 1) {
            // editing is dereferenced here. Application type 1 therefore relies on getWord()
            // having returned an editor, because the table check above is skipped when it is null.
            ISolidObject[]		objs			= ShapeObjectUtils.getSelectedChildren(editing.getEditingView().getSelectedObjects());
            if (objs != null && objs.length == 1) {
                SmartArtData sa			= editing.getJalsaLioData(); 
                // The canvas command is used only for type 1 with exactly one selected child, a
                // canvas, no smart-art data and a canvas that is not a smart-art canvas. Any other
                // case falls through to the placement below.
                if (canvas != null && sa == null) {
                    if (!canvas.isJalsaLioCan()) undo = BarcodeUtils.createAddCommand(this, canvas, ob);
                    else undo = null;
                } else undo = null;
            } else undo = null;
        } else undo = null;
        
        if (undo == null) { 
            // Both shown overloads of setBarCodePos centre and select the object, then always
            // return false, so one of the else branches always runs. A QR code is always passed
            // autoPosition true.
            if (setBarCodePos(ob, true, info.isCentered())) {}
            else if(canvas != null && !canvas.isJalsaLio()) {
                undo		= BarcodeUtils.createAddCommand(this, canvas, ob);
            } else {
                undo		= addObject(ob);
                select(ob, true);
            }
        }
        // Without an undo entry, nothing is recorded and the state is not synchronised.
        if(undo != null) {
            fireUndoableEditUpdate(undo, "插入二维码");
            synchronizeState(ob);
        }
    }

    @Override
    public void insertBarCode(Object data) {
        TextEditor editing = getWord(); 
        if (editing != null) {
            long selStart			= editing.getSelectionStart();
            long selEnd				= editing.getSelectionEnd();
            DocumentModel doc			= editing.getDocumentModel();
            ShapeNode beginCell			= TableHelper.getTableAt(selStart, doc);
            // With a collapsed selection this looks at the position just before the caret.
            ShapeNode endCell			= TableHelper.getTableAt(selEnd - 1, doc);
            ShapeNode tableCell			= TableHelper.getTableAt(selEnd, doc);
            boolean s			= true;

            if(beginCell != null && endCell != null) {
                s = endCell.getBottomRow() != beginCell.getTopRow()
                        && beginCell.getColumn() != endCell.getColumn();
            }
            if(endCell != null && tableCell != null && s) return;
        }
        BarcodeData info = new BarcodeData();
        info.loadFromVector((Vector) data);
        info.encodeAndLayout();

        // 设置公共信息
        ISolidObject ob = new ShapeObject(getActiveCellSheet(), 24, 1, null, this);
        ob.setLineOtherLib(ob.getLineInfo().resolveAttr(
                ob.getShareAttLib(), ob.getFillAttRow(), ob.getLineOtherLib(), false));
        ob.setFillAttLib(ob.getFillInfo().resolveAttr(
                ob.getShareAttLib(), ob.getFillAttRow(), ob.getFillAttLib(), false));
        ob.setLockRatio(1);

        // 设置私有信息和初始大小
        ob.setDataByPointer(info);
        ob.setSize(info.getWidth(), info.getHeight());

        ActionList undo= null; 

        JalsaLioShape canvas		= getCurrentCanvas(); 
        if (ob.getApplicationType() == 1) {
            ISolidObject[]		objs			= ShapeObjectUtils.getSelectedChildren(editing.getEditingView().getSelectedObjects());
            if (objs != null && objs.length == 1) {
                SmartArtData sa			= editing.getJalsaLioData(); 
                // This checks isJalsaLio, where insertQrCode checks isJalsaLioCan.
                if (canvas != null && sa == null && !canvas.isJalsaLio()) {
                    undo = BarcodeUtils.createAddCommand(this, canvas, ob);
                } else undo = null;
            } else undo = null;
        } else undo = null;
        
        if (undo == null) { 
            if (setBarCodePos(ob, info.isAutoPosition(), info.isCentered())) {}
            else if(canvas != null && !canvas.isJalsaLio()) {
                undo		= BarcodeUtils.createAddCommand(this, canvas, ob);
            } else {
                undo		= addObject(ob);
                select(ob, true);
            }
        }
        if(undo != null) {
            fireUndoableEditUpdate(undo, "插入条码");
            synchronizeState(ob);
        }
    }

    @Override
    public ISolidObject insertBarCode(Object data, long p) {
        BarcodeData info = new BarcodeData();
        info.loadFromVector((Vector) data);
        info.encodeAndLayout();

        // 设置公共信息
        ISolidObject ob = new ShapeObject(getActiveCellSheet(), 24, 1, null, this);
        ob.setLineOtherLib(ob.getLineInfo().resolveAttr(
                ob.getShareAttLib(), ob.getFillAttRow(), ob.getLineOtherLib(), false));
        ob.setFillAttLib(ob.getFillInfo().resolveAttr(
                ob.getShareAttLib(), ob.getFillAttRow(), ob.getFillAttLib(), false));
        ob.setLockRatio(1);

        // 设置私有信息和初始大小
        ob.setDataByPointer(info);
        ob.setSize(info.getWidth(), info.getHeight());

        ActionList undo= null; 

        if (setBarCodePos(ob, p, info.isAutoPosition(), info.isCentered())) {}
        else {
            addObject(ob);
            JalsaLioShape canvas		= getCurrentCanvas(); 
            if(canvas != null && !canvas.isJalsaLio() ) {
                undo		= BarcodeUtils.createAddCommand(this, canvas, ob);
            } else {
                undo		= addObject(ob);
                select(ob, true);
            }
        }
        if(undo != null) {
            fireUndoableEditUpdate(undo, "插入条码");
            synchronizeState(ob);
        }
        return ob;
    }

    public ISolidObject insertBarCodeAt(Object data, TextCursor cursor) {
        BarcodeData info = new BarcodeData();
        info.loadFromVector((Vector) data);
        info.encodeAndLayout();

        // 设置公共信息
        ISolidObject ob = new ShapeObject(getActiveCellSheet(), 24, 1, null, this);
        ob.setLineOtherLib(ob.getLineInfo().resolveAttr(
                ob.getShareAttLib(), ob.getFillAttRow(), ob.getLineOtherLib(), false));
        ob.setFillAttLib(ob.getFillInfo().resolveAttr(
                ob.getShareAttLib(), ob.getFillAttRow(), ob.getFillAttLib(), false));
        ob.setLockRatio(1);

        // 设置私有信息和初始大小
        ob.setDataByPointer(info);
        ob.setSize(info.getWidth(), info.getHeight());

        ActionList undo= null; 
        cursor.insertText("");
        long p = cursor.getCaret().getOffset();
        if (setBarCodePos(ob, p, info.isAutoPosition(), info.isCentered())) {}
        else {
            addObject(ob);
            JalsaLioShape canvas		= getCurrentCanvas(); 
            if(canvas != null && !canvas.isJalsaLio() ) {
                undo		= BarcodeUtils.createAddCommand(this, canvas, ob);
            } else {
                undo		= addObject(ob);
                select(ob, true);
            }
        }
        if(undo != null) {
            fireUndoableEditUpdate(undo, "插入条码");
            synchronizeState(ob);
        }
        return ob;

    }


    @Override
    public boolean setBarCodePos(ISolidObject solid, boolean autoPosition, boolean center) {
        select(solid, true);
        Rectangle bounds = getViewPortSize();
        // Centres the shape in the viewport; autoPosition and center are not read. For example, a
        // viewport at x 0 with width 800 and a shape 200 wide gives x = 300. Float division keeps
        // half units for odd differences.
        solid.setBounds(bounds.x + (bounds.width - solid.getWidth()) / 2.0F,
                        bounds.y + (bounds.height - solid.getHeight()) / 2.0F,
                        solid.getWidth(),solid.getHeight());

        return false;
    }

    @Override
    public boolean setBarCodePos(ISolidObject solid, long p, boolean autoPosition, boolean center) {
        select(solid, true);
        Rectangle bounds = getViewPortSize();
        solid.setBounds(bounds.x + (bounds.width - solid.getWidth()) / 2.0F,
                        bounds.y + (bounds.height - solid.getHeight()) / 2.0F,
                        solid.getWidth(),solid.getHeight());

        return false;
    }

    
    @Override
    public void formatBarCode(ISolidObject sp) {
        Vector content = new Vector(12);

        content.add(0, false);
        ((BarcodeData) sp.getDataByPointer()).saveToVector(content);
        int type = sp.getApplicationType(); 
        DocumentController handler = null;
        TextEditor editor = null; 
        // Application types other than 0 to 3 leave handler null. Only type 1 passes the active
        // editor.
        switch (type) {
        case 2: 
            handler = (DocumentController) ReflectUtil.newInstance2("g.z.f.d");
            break;
        case 0: 
        case 3: 
            handler = (DocumentController) ReflectUtil.newInstance2("g.a4.m.f");
            break;
        case 1: 
            handler = (DocumentController) ReflectUtil.newInstance2("g.a9.g.g");
            editor = EditorHelper.getActiveEditor(application);
            break;
        }
        // saveToVector must put an Integer in slot 1 and, when it is 1, a BarcodeInfo in slot 2.
        // Otherwise the unboxing or the cast fails.
        if ((Integer)content.get(1) == 1) {
            new BarcodeInfoDialog(this.application.getSheetHost(), application, true, (BarcodeInfo)content.get(2), content, handler, type, sp, editor);
        }
        else {
            new BarCodeDialog(application, this.application.getSheetHost(), true, content, handler, type, editor, sp);
        }
    }

    @Override
    public void formatQrCode(ISolidObject sp) {
        Vector content = new Vector(13);

        content.add(0, false);
        ((BarcodeData) sp.getDataByPointer()).saveContentToVector(content);
        int type = sp.getApplicationType(); 
        DocumentController handler = null;
        TextEditor editor = null; 
        DoorData doData = getActiveCellSheet();
        AttrTable doAttr = doData.getData().getAttrTable();

        switch (type) {
        case 2:
            handler = (DocumentController) ReflectUtil.newInstance2("g.z.f.d");
            break;
        case 0:
        case 3:
            handler = (DocumentController) ReflectUtil.newInstance2("g.a4.m.f");
            break;
        case 1:
            handler = (DocumentController) ReflectUtil.newInstance2("g.a9.g.g");
            editor = EditorHelper.getActiveEditor(application);
            break;
        }

        new QrCodeDialog(application, this.application.getSheetHost(), true, content, handler, type, editor, sp, doAttr);
    }


    @Override
    public void formatBarCode() {
        ISolidObject[]		objs			= getSelectedObjects();
        // getSelectedObjects() must not be null here. Only a single selection is handled, either a
        // type-24 object or a group with exactly one selected type-24 child.
        if(objs.length == 1) {
            if(objs[0].getObjectType() == 24) formatBarCode(objs[0]);
            else if(objs[0].isGroup()) {
                objs		= ((GroupShape)objs[0]).getSelectedObjects();
                if(objs != null && objs.length == 1 &&
                        objs[0].getObjectType() == 24) formatBarCode(objs[0]);
            }
        }
    }

    @Override
    public void formatQrCode() {
        ISolidObject[]		objs			= getSelectedObjects();
        if(objs.length == 1) {
            if(objs[0].getObjectType() == 24) formatQrCode(objs[0]);
            else if(objs[0].isGroup()) {
                objs		= ((GroupShape)objs[0]).getSelectedObjects();
                if(objs != null && objs.length == 1 &&
                        objs[0].getObjectType() == 24) formatQrCode(objs[0]);
            }
        }
    }


    @Override
    public void moveBarCode(TextEditor editor, ISolidObject sp) {

    }

    @Override
    public void setYutongMode(int index) {
        if (this instanceof ShapeEditHandler) EditorHelper.resetIndentIfNeeded(getWord());
        // Pending objects are applied under the old mode before it changes. true keeps endIndex so
        // the toggle below can compare against it.
        this.resetYutongMode(true);
        // Selecting the active mode again turns it off. For example, mode 2 followed by
        // setYutongMode(2) gives -1.
        if (index != endIndex) {
            endIndex = index;
        }
        else {
            endIndex = -1;
        }
        this.application.refresh();
        // Ink marking runs only in modes 2 and 6 and is ended for every other value, including -1.
        if (endIndex == 2 || endIndex == 6) this.startInkMark();
        else this.endInkMark();
        this.synchronizeState(getSelectedObjects());
    }

    @Override
    public int getYutongMode() {
        return this.endIndex;
    }

    @Override
    public void resetYutongMode() {
        this.resetYutongMode(false);
    }

    @Override
    public void resetYutongMode(boolean state) {
        if (yutongVector != null && yutongVector.size() > 0) {
            switch (this.endIndex) {
            case 1:   
            case 5:
                setGroupInText(this.yutongVector);
                break;
            case 2:
            case 6:
                int size = yutongVector.size(); 
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        ((ISolidObject)yutongVector.get(i)).setYutong(true);
                    }
                }
                break;
            case 3: 
            case 7: 
                setGroupInText(this.yutongVector);
                // Modes 3 and 7 need at least one selected object.
                this.getSelectedObjects()[0].setRecord(true);
                break;
            }
        }
        // Only a full reset clears the mode; the collected objects are always discarded.
        if (!state) this.endIndex = -1;
        this.resetYutongVector();
    }

    @Override
    public void setYutongCanceled() {
        // The edit is created before the mode reset and the removals below, and is ended only
        // after them.
        CompoundEdit compound = new BarcodeEditCommand(this, getSelectedObjects(), getSelectedObjects());
        // Passing -1 always leaves the mode at -1. It differs from any active mode, and when the
        // mode is already -1 the toggle also yields -1.
        this.setYutongMode(-1);
        // Read after the mode reset on purpose: in modes 2 and 6 resetYutongMode marks the
        // collected objects with setYutong(true), so they are removed by the loop below. Moving
        // this read or the reset changes which objects are deleted.
        ISolidObject[]			objects			= getModel().getCurrentObjects();
        // The selection is cleared before the marked objects are removed from the model.
        deSelectAll();
        if(objects != null && objects.length > 0) {
            for(int i = 0; i < objects.length; i++) {
                if(objects[i].isYutong()) {
                    compound.addEdit(getModel().removeObject(objects[i], 0));
                }
            }
        }
        compound.end();
        model.fireUndoableEditUpdate(compound, "清除");
        synchronizeState(objects);
        getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(getView(), objects, false));
    }

    @Override
    public void setGroupInText(Vector text) {

    }

    @Override
    public void addYutongVector(ISolidObject obj) {
        // Created on first use. Duplicates are kept, so an object added twice is processed twice.
        if (this.yutongVector == null) {
            yutongVector = new Vector();
        }
        yutongVector.add(obj);
    }

    @Override
    public void resetYutongVector() {
        this.resetYutongVector(false);
    }


}
