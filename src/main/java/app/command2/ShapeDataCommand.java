/*
 * The constructor records the shape's data object and pointer, plus its object type when the
 * placeholder type is 20. Redo restores that pointer and type. Undo sets the pointer to -1 and,
 * for placeholder type 20, the object type to 3. Both then queue a DropEvent 203 on the parent
 * sheet's document, refresh the shape and request a content-size reset.
 */
package app.command2;

import app.chart.data.ChartObject;
import app.doors.model.ClipUtils;
import sheet.edit.Command;
import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;
import app.view.layout.event.DropEvent;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.interfaces.graphics.ISolidObject;

/**
 * Attaches (redo) or detaches (undo) the data a shape points to. When the
 * command is released while detached, the data entry is removed.
 */
public final class ShapeDataCommand extends Command {

    private ISolidObject shape;

    private Object data;
    private int pointer;
    private int objectType;
    private boolean applied = true;

    public ShapeDataCommand(ISolidObject picture) {
        this.shape = picture;
        this.data = picture.getDataByPointer();
        this.pointer = picture.getDataPointer();
        // For other placeholder types objectType stays 0, which is harmless because redo reads it
        // only for type 20.
        if(picture.getPlaceHolderType() == 20){
            objectType = picture.getObjectType();
        }
    }

    @Override
    public boolean redo() {
        if (super.redo()) {
            applied = false;
            shape.setDataPointer(pointer);
            if(shape.getPlaceHolderType() == 20){
                shape.setObjectType(objectType);
            }
            DropEvent event = new DropEvent((SheetModel)shape.getParent(), 203, shape);
            DocumentModel m_wmgr = ((SheetModel)shape.getParent()).getDocument();
            m_wmgr.addShapeListener(event);
            ClipUtils.refreshShape(shape);
            shape.setWantResetContentSize();
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (super.undo()) {
            applied = true;
            DocumentModel m_wmgr = ((SheetModel)shape.getParent()).getDocument();
            // For chart data, when the mediator has a view, editing is stopped and the selection
            // cleared before the pointer is dropped.
            if(shape.getDataByPointer() instanceof ChartObject && m_wmgr.getMediator().getView() != null){
               m_wmgr.getMediator().stopAll();
               m_wmgr.getMediator().deSelectAll();
            }
            shape.setDataPointer(-1);
            if(shape.getPlaceHolderType() == 20){
                shape.setObjectType(3);
            }
            DropEvent event = new DropEvent((SheetModel)shape.getParent(), 203, shape);
            m_wmgr.addShapeListener(event);
            ClipUtils.refreshShape(shape);
            shape.setWantResetContentSize();
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        super.release();
        // Data is freed only after undo, or before any redo, while the shape's pointer is -1; it
        // is applied and then its entry of type 48 at the recorded pointer is nulled.
        if (applied && shape != null && data != null) {
            DoorData vector = shape.getCellObjectSheet();
            ((DoorsObject) data).apply(vector, 48, vector.size());
            vector.replaceItem(48, pointer, null);
        }
        shape = null;
        data = null;
    }
}
