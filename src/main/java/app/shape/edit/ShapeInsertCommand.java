/*
 * Undoable command that rebuilds or refreshes the native shape behind an OLE object shape. Undo
 * and redo mirror each other: the mode chooses which direction recreates the native shape through
 * EClient.insertShape, and the other direction calls the OLE object's ensureShape(false). Whenever
 * either path yields a non-zero handle, that handle gets status 0x40 and the object's stored
 * handle is reset to zero. Shapes whose data is not an OleObjectApi are left alone, and both
 * methods return true once the base call succeeds.
 */
package app.shape.edit;

import app.shape.ole.OleObjectApi;
import app.chart.interaction.EmbeddedShapeView;
import sheet.edit.Command;
import emo.enative.EClient;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

public class ShapeInsertCommand extends Command {
    private IShapeMediator mediator;
    private ISolidObject shape;
    // 0: the native shape is created again on undo, 1: on redo
    private int mode;

    public ShapeInsertCommand(IShapeMediator mediator, ISolidObject shape, int mode) {
        this.mediator = mediator;
        this.shape = shape;
        this.mode = mode;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) return false;
        if (mode == 0) {
            // Any other kind of shape data does nothing here.
            if (shape.getDataByPointer() instanceof OleObjectApi) {
                OleObjectApi ole = (OleObjectApi)shape.getDataByPointer();
                ShapeView view = mediator.getView();
                long handle = 0L;
                // A native shape is inserted only when the mediator's view is an
                // EmbeddedShapeView; otherwise the handle stays zero and nothing further happens.
                if (ole != null && view instanceof EmbeddedShapeView) {
                    // Position and size are rounded by adding 0.5 before the cast, so 10.5 becomes
                    // 11 and 10.4 becomes 10 for non-negative values.
                    handle = EClient.insertShape(((EmbeddedShapeView)view).getNativeHandle(true),
                        (int)(ole.getShapeX() + 0.5), (int)(ole.getShapeY() + 0.5),
                        (int)(ole.getWidth() + 0.5), (int)(ole.getHeight() + 0.5),
                        ole.getFilePath(), ole.getImagePath(),
                        ole.getData(), ole.getFlags(), ole);
                }
                // A zero handle means no native shape was produced, and the stored handle is not
                // touched.
                if (handle != 0) {
                    EClient.setStatus(handle, 0x40);
                    ole.setShapeHandle(0L);
                }
            }
        } else if (shape.getDataByPointer() instanceof OleObjectApi) {
            OleObjectApi ole = (OleObjectApi)shape.getDataByPointer();
            if (ole != null) {
                // Any mode other than 0 takes this path on undo.
                long handle = ole.ensureShape(false);
                if (handle != 0) {
                    EClient.setStatus(handle, 0x40);
                    ole.setShapeHandle(0L);
                }
            }
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) return false;
        // Mirrors undo: mode 1 recreates the native shape here, and any other mode calls
        // ensureShape(false).
        if (mode == 1) {
            if (shape.getDataByPointer() instanceof OleObjectApi) {
                OleObjectApi ole = (OleObjectApi)shape.getDataByPointer();
                ShapeView view = mediator.getView();
                long handle = 0L;
                if (ole != null && view instanceof EmbeddedShapeView) {
                    handle = EClient.insertShape(((EmbeddedShapeView)view).getNativeHandle(true),
                        (int)(ole.getShapeX() + 0.5), (int)(ole.getShapeY() + 0.5),
                        (int)(ole.getWidth() + 0.5), (int)(ole.getHeight() + 0.5),
                        ole.getFilePath(), ole.getImagePath(),
                        ole.getData(), ole.getFlags(), ole);
                }
                if (handle != 0) {
                    EClient.setStatus(handle, 0x40);
                    ole.setShapeHandle(0L);
                }
            }
        } else if (shape.getDataByPointer() instanceof OleObjectApi) {
            OleObjectApi ole = (OleObjectApi)shape.getDataByPointer();
            if (ole != null) {
                long handle = ole.ensureShape(false);
                if (handle != 0) {
                    EClient.setStatus(handle, 0x40);
                    ole.setShapeHandle(0L);
                }
            }
        }
        return true;
    }
}
