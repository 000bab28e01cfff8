package vba.office;

import app.clipboard.ShapeObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;

/**
 * The adjustment values of a shape's geometry (the yellow handles: the depth of an arrow's head,
 * the rounding of a corner), numbered from 1. A value is read and written as a fraction of the
 * shape's size; the geometry keeps it in units of 21600. Reading takes the first shape of the
 * range, writing sets every shape of it.
 */
public class Adjustments extends OfficeBaseImpl {

    /** The geometry's unit of an adjustment value: the whole width or height of the shape. */
    private static final float UNIT = 21600f;

    private final ShapeObject shape;

    public Adjustments(Object application, Object parent, ShapeObject shape) {
        super(application, parent);
        this.shape = shape;
    }

    /** The adjustment values of the first shape, or null where it has none. */
    private int[] values() {
        ISolidObject[] objects = shape.getSolidObjects();
        if (objects == null || objects.length == 0) {
            return null;
        }
        IBaseShape geometry = objects[0].getShapeByPointer();
        return geometry == null ? null : geometry.getAdj();
    }

    public int getCount() {
        return (Integer) invoke(this, "getCountImpl", null, null);
    }

    public int getCountImpl() {
        writeLog("Adjustments::getCount");
        int[] adj = values();
        return adj == null ? 0 : adj.length;
    }

    /**
     * @param index 1 to getCount()
     * @return the value as a fraction of the shape's size
     */
    public float getItem(int index) {
        return (Float) invoke(this, "getItemImpl", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(index) });
    }

    public float getItemImpl(int index) {
        writeLog("Adjustments::getItem(" + index + ")");
        int[] adj = values();
        if (adj == null || index < 1 || index > adj.length) {
            throw new MacroRunException("数值越界: " + index);
        }
        return adj[index - 1] / UNIT;
    }

    /**
     * @param index 1 to getCount()
     * @param value the value as a fraction of the shape's size
     */
    public void setItem(int index, float value) {
        invoke(this, "setItemImpl", new Class[] { Integer.TYPE, Float.TYPE }, new Object[] { Integer.valueOf(index), Float.valueOf(value) });
    }

    public void setItemImpl(int index, float value) {
        writeLog("Adjustments::setItem(" + index + ", " + value + ")");
        int[] adj = values();
        if (adj == null || index < 1 || index > adj.length) {
            throw new MacroRunException("数值越界: " + index);
        }
        for (ISolidObject object : shape.getSolidObjects()) {
            IBaseShape geometry = object.getShapeByPointer();
            if (geometry != null) {
                geometry.setAdj(index - 1, Math.round(value * UNIT));
            }
        }
    }
}
