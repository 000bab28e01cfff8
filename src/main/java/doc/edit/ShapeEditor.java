/*
 * Declares the tool that draws and edits shapes: it holds stroke, fill, handle, snapping and guide
 * settings, tracks the selected shape and selection indices, and reports drag, hit and edit state.
 * It paints on an AppContext2 that it is attached to and detached from, links back to an
 * EditController, and works through IShapeMediator objects for the live and preview paths.
 */
package doc.edit;

import app.doc.util.TextEditor;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ShapeModel;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.event.MouseEvent;

public interface ShapeEditor {
    void setStrokeWidth(int width);

    int getFillMode();

    /**
     * Links the tool back to its EditController, the type whose getTool returns a ShapeEditor.
     */
    EditController getPainterState();

    void setFillModeValue(int mode);

    void drawAt(DoorData shape, int index);

    int getDrawState();

    void selectShape(DoorData shape);

    DoorData getSelectedShape();

    void setShowHandles(boolean show);

    void setShowGuides(boolean show);

    void setSnapping(boolean snapping);

    void setConstrained(boolean constrained);

    void setMultiSelect(boolean multiSelect);

    void setHandleSize(int size);

    int getHandleSize();

    AttrTable getGeometry();

    /**
     * Paired with commitState; the interface leaves the meaning of each to implementations.
     */
    void resetState();

    void commitState();

    void setLockedState(boolean locked);

    IShapeMediator getMediator();

    void setMediator(IShapeMediator mediator);

    IShapeMediator getPreviewMediator();

    ShapeModel getModel();

    AppContext2 getSurface();

    boolean isReady();

    boolean isEditing();

    /** Finishes the edit in progress and commits it. */
    void stopEditing();

    void paintBackground(AppContext2 context, int index, Color color);

    void paintForeground(AppContext2 context, int index, Color color);

    void drawText(String text, float size, boolean bold, int style, Color color, int align);

    void clearSelection();

    boolean hasSelection();

    boolean isBusy();

    TextEditor getTransform();

    void pack();

    void setAnimated(boolean animated);

    String describeEvent(MouseEvent event, String text);

    /**
     * Paired with detach, which takes the same AppContext2 type.
     */
    void attach(AppContext2 context);

    void setScale(float scale);

    float getScale();

    void setRotationAngle(float angle);

    float getRotationAngle();

    void resetView();

    /**
     * The shape's points come as a flat int array and the probe position as separate x and y.
     */
    boolean hitTest(int[] points, int x, int y);

    void detach(AppContext2 context);

    double[] getCoordinates(int index);

    int getHitIndex();

    boolean isDragging();

    int getDragMode();

    int getSnapMode();

    void applyMode(int mode, boolean flag, int value);

    /**
     * The count is also available on its own through getSelectionCount.
     */
    int[] getSelectionIndices();

    int getSelectionCount();

    void selectIndex(int index);

    boolean canUndo();

    void setTolerance(float tolerance);

    float getTolerance();

    /**
     * Read back through getPrecisionValue.
     */
    void setPrecision(float precision);

    float getPrecisionValue();

    void flush();

    int getOriginX();

    int getOriginY();
}
