package emo.system;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

import javax.swing.JComponent;

/**
 * A component's part in drag and drop: as a drop target it follows the drag over it and takes the
 * drop; as a source it makes what is dragged and hears how the drag ends. DndManager hands the
 * events of the component to its handler.
 */
public interface DragDropHandler {

    JComponent getComponent();

    boolean isDragEnabled();

    int getDragAction();

    void setDragAction(int action);

    boolean isDragging();

    Insets getDragInsets();

    void setDragPoint(Point p);

    Rectangle getDragBounds();

    void clearDrag();

    void resetDrag();

    DataFlavor[] getFlavors();

    boolean canImport(Transferable t);

    boolean canDropAt(Point p, Transferable t);

    /** True when what is dragged from source may be dropped on dest. */
    boolean canDrop(DragDropHandler source, DragDropHandler dest);

    void dragEnter(DropTargetDragEvent e);

    void dragOver(DropTargetDragEvent e);

    void dragExit(DropTargetEvent e);

    boolean acceptDrop(DropTargetDropEvent e);

    boolean handleDrop(DropTargetDropEvent e);

    Transferable createTransferable(DragGestureEvent e);

    Object getTransferData2(Transferable t, DataFlavor f);

    void onDragMotion(DragSourceDragEvent e);

    void onDragEnd(DragSourceDropEvent e);

    /** A request by number, with its sender and data; null when it is not handled. */
    Object dispatch(int id, Object sender, Object data);
}
