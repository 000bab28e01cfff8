/*
 * Declares a controller that edits shapes passed as DoorData: it places the caret, selects, locks,
 * orders, adds and removes shapes, and switches between ShapeEditor tools. It also reports editing
 * state and size, holds the Swing component used while editing, and offers a generic action call.
 */
package doc.edit;

import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import javax.swing.JComponent;

public interface EditController {
    void setCaretPosition(DoorData shape, int position);

    int getCaretOffset(DoorData shape);

    void setFlagAt(DoorData shape, boolean flag, int index);

    boolean isSelectedShape(DoorData shape);

    void setShapeSelected(DoorData shape, boolean selected);

    boolean isShapeLocked(DoorData shape);

    void setLevel(DoorData shape, int level);

    void setOrder(DoorData shape, int order);

    void setMode(int mode);

    int getMode();

    int getIndexOf(DoorData shape);

    int getDepthOf(DoorData shape);

    void removeShape(DoorData shape);

    void addShape(DoorData shape);

    DoorData getShape();

    DoorData getCurrentShape();

    void setBusy(boolean busy);

    void setTool(ShapeEditor tool);

    /**
     * Kept apart from setTool; nothing in this interface says when a pending tool becomes the
     * current one.
     */
    void setPendingTool(ShapeEditor tool);

    ShapeEditor getTool();
  
    ShapeEditor getToolFor(DoorData shape);

    void setRepaintEnabled(boolean enabled);
  
    void setAutoScroll(boolean autoScroll);

    boolean isAutoScroll();

    void setSnapToGrid(boolean snap);

    /**
     * Returns another EditController, so controllers can be chained.
     */
    EditController getSubController();

    ShapeEditor getActiveTool();

    boolean isEditing();

    void setSolidObject(Object solidObject);

    Object getSolidObject();

    /**
     * Position and size come as floats, the angle as a double and the zoom as a float.
     */
    void beginEdit(JComponent component, float x, float y, float width, float height, double angle, float zoom);

    void setComponent(JComponent component, boolean flag);

    void setVisibleState(boolean visible);

    int getWidth();

    int getHeight();

    boolean isModified();

    void replaceObjects(ISolidObject object, ISolidObject[] replacements);

    AppContext2 getContext();

    /**
     * Takes and returns Object, so the action code fixes both types and callers must cast the
     * result.
     */
    Object callAction(int action, Object argument);
}
