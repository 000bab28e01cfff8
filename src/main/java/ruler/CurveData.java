/*
 * Holds one function curve drawn inside a coordinate system: its X and Y formula texts, the
 * evaluation objects built from them, the parameter and clip ranges, and the CurveLine that draws
 * it. paint can narrow the Graphics clip to the curve's range before it delegates to the parent
 * shape. getBytes appends these fields after the parent's bytes, and adjustAfterOpen rebuilds the
 * transient evaluation labels from the stored formulas. copyFrom, clone and adjustRelation each
 * re-resolve curveShape from the shape pointer. computeTicks derives tick positions from a formula
 * only for formula types 8 to 11.
 */
package ruler;

import emo.doors.AttrTable;
import emo.doors.DoorsObject;

import app.shape.edit.ShapeUtils;
import app.shape.line.CurveLine;

import shape.calc.GraphElement;
import shape.calc.MathUtil;

/**
 * <p>Description: 函数图表的图形、公式数据</p>
 *
 */

public class CurveData extends app.shape.ShapeObject
{
    /**
     * Evaluation objects for row 0 (X) and row 1 (Y). They are transient and are not written by
     * getBytes, so adjustAfterOpen rebuilds their labels from formulaX and formulaY.
     */
    private transient GraphElement dataX = new GraphElement();
    private transient GraphElement dataY = new GraphElement();
    private String formulaX;
    private String formulaY;
    /**
     * Type 8 to 11 turns on computeTicks. MathUtil.isRangeType decides whether paint clips
     * horizontally or vertically.
     */
    private int formulaType;
    private float paramMin;
    private float paramMax;
    /**
     * minX and maxX are clip bounds in axis units. paint multiplies them by the axis pixel scale.
     */
    private float minX;
    private float maxX;
    private boolean degreeMode;
    /**
     * Kept as an int so getBytes can write it directly. Only the value 1 counts as clipped.
     */
    private int clipFlag;

    /**
     * Resolved from the shape pointer, and null until the pointer is bound or after dispose.
     */
    private transient CurveLine curveShape;

    /**
     * Null until computeTicks runs with a formula type from 8 to 11.
     */
    private transient java.util.ArrayList tickValues;

    public CurveData()
    {
        super();
        setObjectType(26);
    }

    public CurveData(emo.doors.DoorData sd)
    {
        super(sd, 26, 0);
        // The cast assumes the pointer refers to a CurveLine. Bend mode 1 is set here and again in
        // adjustAfterOpen and adjustRelation.
        curveShape = (CurveLine)getShapeByPointer();
        curveShape.setBendMode(1);
    }

    /**
     * Returns null for any row other than 0 or 1.
     */
    public GraphElement getData(int row)
    {
        if(row == 0)
            return dataX;
        else if(row == 1)
            return dataY;
        else
            return null;
    }

    /**
     * Rows other than 0 and 1 are ignored. The label goes through GraphElement.setLabel, which
     * trims it, but the raw text is what getBytes writes.
     */
    public void setFormula(int row, String formula)
    {
        if(row == 0)
        {
            formulaX = formula;
            dataX.setLabel(formula);
        }
        else if(row == 1)
        {
            formulaY = formula;
            dataY.setLabel(formula);
        }
    }

    public boolean isDegreeMode()
    {
        return degreeMode;
    }

    public void setDegreeMode(boolean degreeMode)
    {
        this.degreeMode = degreeMode;
    }

    public float getMinX()
    {
        return minX;
    }

    public boolean isClipped()
    {
        // A loaded value other than 0 or 1 reads as not clipped.
        if(clipFlag == 1)
            return true;
        return false;
    }

    public void setClipped(boolean clip)
    {
        clipFlag = clip ? 1 : 0;
    }

    public float getMaxX()
    {
        return maxX;
    }

    public void setXRange(float min, float max)
    {
        minX = min;
        maxX = max;
    }

    public float getParamMin()
    {
        return paramMin;
    }

    public float getParamMax()
    {
        return paramMax;
    }

    public void setParamRange(float min, float max)
    {
        paramMin = min;
        paramMax = max;
    }

    public void setFormulaType(int type)
    {
        formulaType = type;
    }

    public int getFormulaType()
    {
        return formulaType;
    }

    @Override
    public int getInternalType()
    {
        return 1785856;
    }

    @Override
    public int getDoorsObjectType()
    {
        return 1785856;
    }

    @Override
    public void paint(java.awt.Graphics g, double zx, double zy, java.awt.geom.Point2D origin, boolean b, 
        boolean bool, int user, int row, boolean selecteds, boolean bool2)
    {
        paint(g, zx, zy, origin, b, bool, user, row, selecteds, bool2, false);
    }

    @Override
    public void paint(java.awt.Graphics g, double zx, double zy, java.awt.geom.Point2D view, boolean b, 
        boolean bool, int user, int row, boolean selecteds, boolean bool2, boolean scale)
    {
        // The flag is reset in the finally block so it cannot stay set if painting throws.
        PaintContext.setPainting(true);
        try
        {
            java.awt.Shape clip = g.getClip();
            // Offsets are measured from the axis origin, so -x and -y are the system's left and
            // top edges. Example: origin 100 px in, zoom 1, label spacing 50, scale 1 gives scale2
            // = 50. With minX = -1, maxX = 4 and width 300, dx = max(-100, -50) = -50 and dw =
            // min(200, 200) + 50 = 250.
            if(isClipped())
            {
                CoordinateSystem cs = (CoordinateSystem)getParentObject();
                int x = (int)((cs.getOrigin().getX() - cs.getX()) * zx);
                int y = (int)((cs.getOrigin().getY() - cs.getY()) * zy);
                int dx,dy,dw,dh;
                // Range-type curves are clipped along the horizontal axis. Other types are clipped
                // along the vertical axis, where screen y grows downward, so -maxX is the top edge
                // and -minX the bottom.
                if(MathUtil.isRangeType(formulaType))
                {
                    Ruler ruler = cs.getAxis(true);
                    double scale2 = ruler.getLabelSpacing() / ruler.getScale() * zx;
                    dx = (int)Math.max(-x, getMinX() * scale2);
                    dw = (int)Math.min(-x + cs.getWidth() * zx, getMaxX() * scale2) - dx;
                    dy = -y;
                    dh = (int)(cs.getHeight() * zy);
                }
                else
                {
                    Ruler ruler = cs.getAxis(false);
                    double scale2 = ruler.getLabelSpacing() / ruler.getScale() * zy;
                    dx = -x;
                    dy = (int)Math.max(-y, -getMaxX() * scale2);
                    dw = (int)(cs.getWidth() * zx);
                    dh = (int)Math.min(-y + cs.getHeight() * zy, -getMinX() * scale2) - dy;
                }
                g.clipRect(dx, dy, dw, dh);
            }
            // The clip saved above is put back after painting, so other shapes are not drawn with
            // the narrowed region.
            super.paint(g, zx, zy, view, b, bool, user, row, selecteds, bool2, scale);
            if(isClipped())
                g.setClip(clip);
        }
        finally
        {
            PaintContext.setPainting(false);
        }
    }

    @Override
    public void adjustAfterOpen(emo.doors.DoorData sd, int pos, int b)
    {
        super.adjustAfterOpen(sd, pos, b);
        // Rebuilds the labels of the transient evaluation objects from the formula texts restored
        // on open.
        dataX.setLabel(formulaX);
        dataY.setLabel(formulaY);
        
        if(curveShape != null)
        {
            curveShape.setBendMode(1);
        }
    }

    public CurveLine getCurveShape()
    {
        return curveShape;
    }

    @Override
    public void adjustRelation()
    {
        // Rebinds the drawing shape after relations change, then refreshes the object so the view
        // picks up the rebound shape.
        curveShape = (CurveLine)getShapeByPointer();
        curveShape.setBendMode(1);
        ShapeUtils.refreshObject(this);
    }

    @Override
    public DoorsObject clone(emo.doors.DoorData s, emo.doors.DoorData t, int operate, boolean bool)
    {
    	
        CurveData fd = (CurveData)super.clone(s, t, operate, bool);
        // The evaluation objects are cloned, so the copy does not share them with this curve.
        fd.dataX = (GraphElement)dataX.clone();
        fd.dataY = (GraphElement)dataY.clone();
        // For section type 3 the clone gets no drawing shape. Otherwise it resolves its own shape
        // from its own pointer, not from this curve's.
        if(getSectionType(operate) == 3)
        {
            fd.curveShape = null;
        }
        else
        {
            fd.curveShape = (CurveLine)fd.getShapeByPointer();
        }
        return fd;
    }

    @Override
    public void dispose()
    {
        curveShape = null;
        super.dispose();
    }

    @Override
    public byte[] getBytes(emo.doors.DoorData sd, int option)
    {
        // The before-save and after-save calls bracket serialization, and the parent's bytes are
        // taken between them.
        adjustBeforeSave(sd, -1, -1);

        app.storage.ByteWriter bw = new app.storage.ByteWriter();
        byte[] buffer = super.getBytes(sd, option);
        if(buffer != null )
        {
            bw.write(buffer);
        }
        // The layout after the parent bytes is fixed: the two encoded formula strings, then seven
        // 4-byte ints for formulaType, paramMin, paramMax, degreeMode as 0/1, minX, maxX and
        // clipFlag. Floats are written as raw bits. Any reader must use the same order.
        bw.write(app.storage.BinaryCodec.encodeString(formulaX));
        bw.write(app.storage.BinaryCodec.encodeString(formulaY));
        bw.reserve(4);
        app.storage.BinaryCodec.writeInt(bw.buffer, bw.length - 4, formulaType);
        bw.reserve(4);
        app.storage.BinaryCodec.writeInt(bw.buffer, bw.length - 4, Float.floatToIntBits(paramMin));
        bw.reserve(4);
        app.storage.BinaryCodec.writeInt(bw.buffer, bw.length - 4, Float.floatToIntBits(paramMax));
        bw.reserve(4);
        app.storage.BinaryCodec.writeInt(bw.buffer, bw.length - 4, degreeMode ? 1 : 0);
        bw.reserve(4);
        app.storage.BinaryCodec.writeInt(bw.buffer, bw.length - 4, Float.floatToIntBits(minX));
        bw.reserve(4);
        app.storage.BinaryCodec.writeInt(bw.buffer, bw.length - 4, Float.floatToIntBits(maxX));
        bw.reserve(4);
        app.storage.BinaryCodec.writeInt(bw.buffer, bw.length - 4, clipFlag);

        adjustAfterSave(sd, -1, -1);
        return bw.toByteArray();
    }

    public void copyFrom(CurveData curve)
    {
        formulaX = curve.formulaX;
        formulaY = curve.formulaY;
        // The evaluation objects are assigned by reference here, unlike clone, which copies them.
        dataX = curve.dataX;
        dataY = curve.dataY;
        formulaType = curve.formulaType;
        paramMin = curve.paramMin;
        paramMax = curve.paramMax;
        degreeMode = curve.degreeMode;
        minX = curve.minX;
        maxX = curve.maxX;
        clipFlag = curve.clipFlag;

        // Attribute indexes are written into this sheet's table. The line-other attribute is
        // copied across from the source curve's table.
        emo.doors.AttrTable att = getCellObjectSheet().getBinder().getAttrTable();
        int row = getFillAttRow();
        setFillAttLib(getFillInfo().setAntialias(att, row, getFillAttLib(),
            false));

        emo.doors.AttrTable share = curve.getShareAttLib();
        int di = curve.getLineOtherLib();
        setLineOtherLib(AttrTable.copyAttr(share, att, curve.getFillAttRow(), di, curve.getCellObjectSheet().size()));
        setShadowAttLib(app.listformat.ListFormatUtil.setListEnabled(att,
            getShadowAttRow(), getShadowAttLib(), false));
        setLineAttLib(app.listformat.ShapeBorderAttributes.setArrowScale(att,
            getLineAttRow(), getLineAttLib(), app.listformat.ShapeBorderAttributes.getArrowScale(share, curve.getLineAttRow(), curve.getLineAttLib())));
        setLineAttLib(app.listformat.ShapeBorderAttributes.setBeginArrowSize(att,
            getLineAttRow(), getLineAttLib(), app.listformat.ShapeBorderAttributes.getBeginArrowSize(share, curve.getLineAttRow(), curve.getLineAttLib())));

        curveShape = (CurveLine)getShapeByPointer();
        CurveLine cl2 = (CurveLine)curve.getShapeByPointer();
        curveShape.setLineType(cl2.getLineType());
        // The coordinate and point-code arrays are cloned, so later edits to either curve do not
        // reach the other.
        curveShape.setArrays((float[])cl2.getCoords().clone(), (int[])cl2.getPointCodes().clone());
        curveShape.updateBounds();
        // Line type 3 takes its start and end from the first two points, so it needs at least four
        // coordinates.
        if(curveShape.getLineType() == 3)
        {
            float[] fs = curveShape.getCoords();
            curveShape.setStartEnd(fs[0],fs[1],fs[2],fs[3]);
        }
        // Marks the bounds as changed and moves the parent so the copied geometry is laid out
        // again.
        curveShape.setBoundsChange(true);
        changeParentPos();
    }

    /**
     * Row 0 clears X and row 1 clears Y. Any other row clears both.
     */
    public void clearData(int row)
    {
        if(row == 0)
        {
            dataX.reset();
        }
        else if(row == 1)
            dataY.reset();
        else
        {
            dataX.reset();
            dataY.reset();
        }
    }

    /**
     * 计算函数的刻度.
     */
    public void computeTicks()
    {
        // Only formula types 8 to 11 have ticks. For any other type the method returns and
        // tickValues stays as it was.
        if(formulaType < 8 || formulaType > 11)
            return;

        float ex = 0;
        float xt = 0;
        float step = 0;
        float start = 0;

        if(formulaType == 8)
        {
            // ex is the text after "((" up to two characters before the first "x", and xt is the
            // text between "x+(" and "))". If a marker is missing or the text is not a number,
            // substring or Float.valueOf throws.
            ex = Float.valueOf(formulaX.substring(formulaX.indexOf("((") + 2, formulaX.indexOf("x") - 2));
            xt = Float.valueOf(formulaX.substring(formulaX.indexOf("x+(") + 3, formulaX.indexOf("))")));
            // Example: ex = 2 and xt = 1 give step = π/2 ≈ 1.571 and start = 0.785 - 0.5 = 0.285.
            step = (float)(Math.PI / Math.abs(ex));
            start = step / 2 - xt / ex;
        }
        else if(formulaType == 9)
        {
            ex = Float.valueOf(formulaX.substring(formulaX.indexOf("((") + 2, formulaX.indexOf("x") - 2));
            xt = Float.valueOf(formulaX.substring(formulaX.indexOf("x+(") + 3, formulaX.indexOf("))")));
            step = (float)(Math.PI / Math.abs(ex));
            start = step - xt / ex;
        }
        else if (formulaType == 10)
        {
            // ex is read between "x/(" and ")-(", and xt between ")-(" and ")/(". Since step = π /
            // |1/ex| = π·|ex|, ex = 2 gives a step of about 6.283.
            ex = Float.valueOf(formulaX.substring(formulaX.indexOf("x/(") + 3,
                formulaX.indexOf(")-(")));
            xt = Float.valueOf(formulaX.substring(formulaX.indexOf(")-(") + 3,
                formulaX.indexOf(")/(")));
            step = (float)(Math.PI / Math.abs(1f / ex));
            start = step / 2 + xt;
        }
        else if (formulaType == 11)
        {
            ex = Float.valueOf(formulaX.substring(formulaX.indexOf("x/(") + 3,
               formulaX.indexOf(")-(")));
            xt = Float.valueOf(formulaX.substring(formulaX.indexOf(")-(") + 3,
               formulaX.indexOf(")/(")));
            step = (float)(Math.PI / Math.abs(1f / ex));
            start = step + xt;
        }

        float max = paramMax;
        float min = paramMin;
        if(degreeMode)
        {
            // In degree mode both parameter bounds are multiplied by π before they are compared
            // with tick positions.
            max *= Math.PI;
            min *= Math.PI;
        }

        tickValues = new java.util.ArrayList();


        // Shifts start back by whole steps toward min. Example: start 0.285, min -3, step 1.571
        // gives (int)2.09 = 2, so start becomes 0.285 - 3.142 = -2.857. Truncation toward zero
        // leaves a start below min unshifted, which is why the loop also checks the range.
        start -= (int)((start - min) / step) * step;

        // Each run replaces the list, so ticks from an earlier call are dropped.
        for(; start <= max; start += step)
        {
            if(start < min || start > max)
                continue;
            tickValues.add(Float.valueOf(start));
        }
    }

    public java.util.ArrayList getTickValues()
    {
        return tickValues;
    }
}
