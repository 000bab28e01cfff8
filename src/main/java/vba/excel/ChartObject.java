/*
 * Exposes a chart placed on a sheet to macro code as an object with readable and writable
 * properties and a few actions. Each public accessor hands an Impl method's name, parameter types
 * and arguments to the base class's invoke, and the Impl method does the work against the wrapped
 * ShapeBase. Position and size convert between the macro's unit (code 3) and the shape's unit
 * (code 6) with Utilities.changeUnit. Cell anchors, chart access, rounded corners and shadow act
 * only when the shape is in a sheet and has exactly one solid object. Cell, index, hyperlink and
 * protection lookups also need a Worksheet parent and otherwise fall back to null, -1 or false.
 */
package vba.excel;

import emo.chart.control.ChartControl;
import emo.interfaces.graphics.ISolidObject;

import app.sheet.selection2.HyperlinkManager;
import app.clipboard.ShapeObject;
import tools.graphics.shape.ShapeBase;

import java.awt.geom.Point2D;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class ChartObject extends OfficeBaseImpl {

    /**
     * Created on first use by getHyperlinks and cached; it stays null while the parent is not a
     * Worksheet.
     */
    private Hyperlinks hyperlinks;

    /**
     * The wrapped shape behind every property. Several methods cast it to ShapeObject, so those
     * calls throw ClassCastException for any other ShapeBase subtype.
     */
    private ShapeBase mShape;

    public ChartObject(Object app, Object parent, ShapeBase shape) {
        super(app, parent);
        mShape = shape;
    }

    private final static short clsid = 2030;

    public Border getBorder() {
        return (Border) invoke(this, "getBorderImpl", null, null);
    }

    /**
     * Only logs; no border object is built, so callers always get null.
     */
    public Border getBorderImpl() {
        writeLog("ChartObject::getBorder");
        return  null;
    }

    protected ShapeBase getMShape() {
        return mShape;
    }

    public Range getBottomRightCell() {
        return (Range) invoke(this, "getBottomRightCellImpl", null, null);
    }

    /**
     * Returns a one-cell Range at the end row and column of the single solid object. For example,
     * an object ending at row 5, column 3 gives getRange(5, 3, 5, 3). The result is null when the
     * parent is not a Worksheet, the solid object count is not exactly one, or the shape is not in
     * a sheet.
     */
    public Range getBottomRightCellImpl() {
        writeLog("ChartObject::getBottomRightCell");
        Object parent = getParent();
        if((parent instanceof Worksheet)){
            ISolidObject[] objs = ((ShapeObject)mShape).getSolidObjects();
            if(objs.length == 1){
                boolean inSheet = mShape.isInSheet();
                if(inSheet){
                    int row = objs[0].getEndRow();
                    int col = objs[0].getEndColumn();
                    // Passing the same row and column as both corners makes the range exactly one
                    // cell.
                    return new Range(getApplication(), getParent(), ((Worksheet)getParent()).getMWorksheet().getRange(row, col, row, col));
                }
            }
        }
        return null;
    }

    public Range getTopLeftCell() {
        return (Range) invoke(this, "getTopLeftCellImpl", null, null);
    }

    /**
     * Mirrors getBottomRightCellImpl, but reads the start row and column, so an object spanning
     * rows 2..5 and columns 1..3 yields the cell at (2, 1).
     */
    public Range getTopLeftCellImpl() {
        writeLog("ChartObject::getTopLeftCell");
        Object parent = getParent();
        if((parent instanceof Worksheet)){
            ISolidObject[] objs = ((ShapeObject)mShape).getSolidObjects();
            if(objs.length == 1){
                boolean inSheet = mShape.isInSheet();
                if(inSheet){
                    int row = objs[0].getStartRow();
                    int col = objs[0].getStartColumn();
                    return new Range(getApplication(), getParent(), ((Worksheet)getParent()).getMWorksheet().getRange(row, col, row, col));
                }
            }
        }
        return null;
    }

    public Chart getChart() {
        return (Chart) invoke(this, "getChartImpl", null, null);
    }

    /**
     * Builds a Chart around the chart editor of the solid object's data, with this object rather
     * than the worksheet as its parent. It returns null if the single-object and in-sheet checks
     * fail or the data is not chart data.
     */
    public Chart getChartImpl() {
        writeLog("ChartObject::getChart");
        ISolidObject[] objs = ((ShapeObject)mShape).getSolidObjects();
        if(objs.length == 1){
            boolean inSheet = mShape.isInSheet();
            if(inSheet){
                Object data = objs[0].getDataByPointer();
                // The fully qualified name is needed because the simple name ChartObject refers to
                // this class.
                if(data instanceof app.chart.data.ChartObject){
                    ChartControl cc = ((app.chart.data.ChartObject) data).getChartEditor();
                    return new Chart(this.getApplication(), this, cc);
                }
            }
        }
        return null;
    }

    public void setEnabled(boolean enabled) {
        invoke(this, "setEnabledImpl", new Class[]{boolean.class}, new Object[]{enabled});
    }

    /**
     * The flag is only logged and not stored; isEnabledImpl returns false whatever was set.
     */
    public void setEnabledImpl(boolean enabled) {
        writeLog("ChartObject::setEnabled(" + enabled + ")");
    }

    public boolean isEnabled() {
        return ((Boolean) invoke(this, "isEnabledImpl", null, null));
    }

    public boolean isEnabledImpl() {
        writeLog("ChartObject::isEnabled");
        return false;
    }

    public void setHeight(double height) {
        invoke(this, "setHeightImpl", new Class[]{double.class}, new Object[]{height});
    }

    /**
     * Converts from unit code 3 to unit code 6 before storing. getHeightImpl applies the reverse
     * conversion, so a round trip matches apart from float rounding from the (float) narrowing.
     */
    public void setHeightImpl(double height) {
        writeLog("ChartObject::setHeight(" + height + ")");
        mShape.setHeight(Utilities.changeUnit(3, 6, (float) height));
    }

    public double getHeight() {
        return ((Double) invoke(this, "getHeightImpl", null, null)).doubleValue();
    }

    public double getHeightImpl() {
        writeLog("ChartObject::getHeight");
        return Utilities.changeUnit(6, 3, (float) mShape.getHeight());
    }

    /**
     * Creates the Hyperlinks object once, around a manager for the parent's worksheet and this
     * shape, and reuses it on later calls. It returns null while the parent is not a Worksheet.
     */
    protected Hyperlinks getHyperlinks() {
        if((hyperlinks == null) && (getParent() instanceof Worksheet)) {
            hyperlinks = new Hyperlinks((Application) getApplication(), getParent(),
                    new HyperlinkManager(((Worksheet) getParent()).getMWorksheet()),null, mShape);
        }
        return hyperlinks;
    }

    public int getIndex() {
        return ((Integer) invoke(this, "getIndexImpl", null, null)).intValue();
    }

    /**
     * Returns the zero-based position of the first chart object on the parent sheet whose name
     * equals this one's. With names [A, B, C], B gives 1. Matching is by name, so a duplicate name
     * resolves to the earlier entry. The result is -1 for no match, an empty or null list, or a
     * non-Worksheet parent.
     */
    public int getIndexImpl() {
        writeLog("ChartObject::getIndex");
        Object parent = getParent();
        if((parent instanceof Worksheet)) {
            ChartObjects cos = ((Worksheet) parent).getChartObjects();
            ChartObject[] chartObjects = cos.getAllChartObjects();
            if(chartObjects != null && chartObjects.length != 0){
                for(int i = 0; i < chartObjects.length; i++){
                    if(chartObjects[i].getName().equals(getName())){
                        return i;
                    }
                }
                return -1;
            }else {
                return -1;
            }
        }else {
            return -1;
        }
    }

    public Interior getInterior() {
        return (Interior) invoke(this, "getInteriorImpl", null, null);
    }

    public Interior getInteriorImpl() {
        writeLog("ChartObject::getInterior");
        return null;
    }

    public void setLeft( double left) {
        invoke(this, "setLeftImpl", new Class[]{double.class}, new Object[]{left});
    }

    /**
     * Moves the shape horizontally while keeping its top, width and height. setBounds takes the
     * two opposite corners, so the right edge is recomputed as the new left plus the current
     * width.
     */
    public void setLeftImpl( double left) {
        writeLog("ChartObject::setLeft(" + left + ")");
        Point2D p = mShape.getLocation();
        float left_mm = Utilities.changeUnit(3, 6, (float) left);
        mShape.setBounds(left_mm, (float) p.getY(),
                (float) (left_mm + mShape.getWidth()), (float) (p.getY() + mShape.getHeight()));
    }

    public double getLeft() {
        return ((Double) invoke(this, "getLeftImpl", null, null)).doubleValue();
    }

    /**
     * Reads the shape's x location and converts it back from unit code 6 to unit code 3.
     */
    public double getLeftImpl() {
        writeLog("ChartObject::getLeft");
        return Utilities.changeUnit(6, 3, (float) mShape.getLocation().getX());
    }

    public void setLocked(boolean locked) {
        invoke(this, "setLockedImpl", new Class[]{boolean.class}, new Object[]{locked});
    }

    /**
     * Maps the macro's locked flag onto the shape's location lock.
     */
    public void setLockedImpl(boolean locked) {
        writeLog("ChartObject::setLocked(" + locked + ")");
        mShape.setLockLocation(locked);
    }

    public boolean isLocked() {
        return ((Boolean) invoke(this, "isLockedImpl", null, null)).booleanValue();
    }

    public boolean isLockedImpl() {
        writeLog("ChartObject::isLocked");
        return mShape.isLockLocation();
    }

    public void setName(String name) {
        invoke(this, "setNameImpl", new Class[]{String.class}, new Object[]{name});
    }

    /**
     * Null, empty or whitespace-only names such as "  " are ignored, so the shape keeps its
     * current name.
     */
    public void setNameImpl(String name) {
        writeLog("ChartObject::setName(" + name + ")");
        if(name == null || name.trim().length() == 0){
            return;
        }
        mShape.setName(name);
    }

    public String getName() {
        return (String) invoke(this, "getNameImpl", null, null);
    }

    public String getNameImpl() {
        writeLog("ChartObject::getName");
        return mShape.getName();
    }

    public void setPlacement(Object placement) {
        invoke(this, "setPlacementImpl", new Class[]{Object.class}, new Object[]{placement});
    }

    /**
     * A non-Number argument, including null, is treated as 1. Values other than 1, 2 or 3 are
     * silently ignored. An accepted value is stored minus one, so 1, 2 and 3 become cell positions
     * 0, 1 and 2.
     */
    public void setPlacementImpl(Object placement) {
        writeLog("ChartObject::setPlacement(" + placement + ")");
        int position = 1;
        if (placement instanceof Number) {
            position = ((Number) placement).intValue();
        }
        if ((position != 3) && (position != 2) && (position != 1)) {
            return;
        }
        // Unlike the cell and chart getters, this does not check isInSheet; it only needs exactly
        // one solid object.
        ISolidObject[] objs = ((ShapeObject) mShape).getSolidObjects();
        if (objs.length == 1) {
            objs[0].setCellPosition(position - 1);
        }
    }

    public Object getPlacement() {
        return invoke(this, "getPlacementImpl", null, null);
    }

    /**
     * Returns 0 when the shape does not have exactly one solid object. It throws MacroRunException
     * for a stored cell position outside 0..2.
     */
    public Object getPlacementImpl() {
        writeLog("ChartObject::getPlacement");
        ISolidObject[] objs = ((ShapeObject) mShape).getSolidObjects();
        if (objs.length == 1) {
            int v = objs[0].getCellPosition();
            // cell position 0..2 maps to the placement values 3..1
            switch (v) {
                case 0:
                    return 3;
                case 1:
                    return 2;
                case 2:
                    return 1;
                default:
                    throw new MacroRunException("not yet implement");
            }
        }
        return 0;
    }

    public void setPrintObject(boolean val) {
        invoke(this, "setPrintObjectImpl", new Class[]{boolean.class}, new Object[]{val});
    }

    /**
     * Only logs; isPrintObjectImpl returns false regardless of what was set.
     */
    public void setPrintObjectImpl(boolean val) {
        writeLog("ChartObject::setPrintObject(" + val + ")");
    }

    public boolean isPrintObject() {
        return ((Boolean) invoke(this, "isPrintObjectImpl", null, null)).booleanValue();
    }

    public boolean isPrintObjectImpl() {
        writeLog("ChartObject::isPrintObject");
        return false;
    }

    public void setProtectChartObject(boolean val) {
        invoke(this, "setProtectChartObjectImpl", new Class[]{boolean.class}, new Object[]{val});
    }

    /**
     * Applies val through the parent worksheet's protect call, so it acts on the whole sheet
     * rather than on this chart alone. Parents that are not worksheets are ignored.
     */
    public void setProtectChartObjectImpl(boolean val) {
        writeLog("ChartObject::setProtectChartObject(" + val + ")");
        if(getParent() instanceof Worksheet){
            ((Worksheet) getParent()).protect("", val, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
        }
    }

    public boolean isProtectChartObject() {
        return ((Boolean) invoke(this, "isProtectChartObjectImpl", null, null)).booleanValue();
    }

    /**
     * Reads the sheet-wide drawing-object protection, so every chart on the same sheet reports the
     * same value.
     */
    public boolean isProtectChartObjectImpl() {
        writeLog("ChartObject::isProtectChartObject");
        if(getParent() instanceof Worksheet){
            return ((Worksheet) getParent()).isProtectDrawingObjects();
        }
        return false;
    }

    public void setRoundedCorners(boolean val) {
        invoke(this, "setRoundedCornersImpl", new Class[]{boolean.class}, new Object[]{val});
    }

    /**
     * Rounded corners are kept as area bit 2 of the chart editor. The setter does nothing when the
     * single-object, in-sheet or chart-data checks fail.
     */
    public void setRoundedCornersImpl(boolean val) {
        writeLog("ChartObject::setRoundedCorners(" + val + ")");
        ISolidObject[] objs = ((ShapeObject)mShape).getSolidObjects();
        if(objs.length == 1){
            boolean inSheet = mShape.isInSheet();
            if(inSheet){
                Object data = objs[0].getDataByPointer();
                if(data instanceof app.chart.data.ChartObject){
                    ((app.chart.data.ChartObject) data).getChartEditor().setAreaBit2(val);
                }
            }
        }
    }

    public boolean isRoundedCorners() {
        return ((Boolean) invoke(this, "isRoundedCornersImpl", null, null)).booleanValue();
    }

    /**
     * Returns false both when the bit is clear and when the chart editor cannot be reached, so
     * callers cannot tell the two cases apart.
     */
    public boolean isRoundedCornersImpl() {
        writeLog("ChartObject::isRoundedCorners");
        ISolidObject[] objs = ((ShapeObject)mShape).getSolidObjects();
        if(objs.length == 1){
            boolean inSheet = mShape.isInSheet();
            if(inSheet){
                Object data = objs[0].getDataByPointer();
                if(data instanceof app.chart.data.ChartObject){
                    return ((app.chart.data.ChartObject) data).getChartEditor().isAreaBit2();
                }
            }
        }
        return false;
    }

     public void setShadow(boolean val) {
        invoke(this, "setShadowImpl", new Class[]{boolean.class}, new Object[]{val});
    }

    /**
     * Shadow is kept as area bit 1 of the chart editor, behind the same checks as rounded corners;
     * a failed check makes the call a silent no-op.
     */
    public void setShadowImpl(boolean val) {
        writeLog("ChartObject::setShadow(" + val + ")");
        ISolidObject[] objs = ((ShapeObject)mShape).getSolidObjects();
        if(objs.length == 1){
            boolean inSheet = mShape.isInSheet();
            if(inSheet){
                Object data = objs[0].getDataByPointer();
                if(data instanceof app.chart.data.ChartObject){
                    ((app.chart.data.ChartObject) data).getChartEditor().setAreaBit1(val);
                }
            }
        }
    }

    public boolean isShadow() {
        return ((Boolean) invoke(this, "isShadowImpl", null, null)).booleanValue();
    }

    public boolean isShadowImpl() {
        writeLog("ChartObject::isShadow");
        ISolidObject[] objs = ((ShapeObject)mShape).getSolidObjects();
        if(objs.length == 1){
            boolean inSheet = mShape.isInSheet();
            if(inSheet){
                Object data = objs[0].getDataByPointer();
                if(data instanceof app.chart.data.ChartObject){
                    return ((app.chart.data.ChartObject) data).getChartEditor().isAreaBit1();
                }
            }
        }
        return false;
    }

    public ShapeRange getShapeRange() {
        return (ShapeRange) invoke(this, "getShapeRangeImpl", null, null) ;
    }

    /**
     * A ShapeRange is built only for a non-null shape whose type code is 3; any other shape gives
     * null.
     */
    public ShapeRange getShapeRangeImpl() {
        writeLog("ChartObject::getShapeRange");
        if(mShape != null && mShape.getShapeType() == 3){
            return new ShapeRange((Application)this.getApplication(), getParent(),(ShapeObject) mShape);
        }
        return null;
    }

    public void setTop( double top) {
        invoke(this, "setTopImpl", new Class[]{double.class}, new Object[]{top});
    }

    /**
     * Mirrors setLeftImpl on the vertical axis: x, width and height are kept, and the bottom edge
     * becomes the new top plus the current height.
     */
    public void setTopImpl( double top) {
        writeLog("ChartObject::setTop(" + top + ")");
        Point2D p = mShape.getLocation();
        float top_mm = Utilities.changeUnit(3, 6, (float) top);
        mShape.setBounds((float)p.getX(), top_mm,
                (float) (p.getX() + mShape.getWidth()), (float) (top_mm + mShape.getHeight()));
    }

    public double getTop() {
        return ((Double) invoke(this, "getTopImpl", null, null)).doubleValue();
    }

    public double getTopImpl() {
        writeLog("ChartObject::getTop");
        return Utilities.changeUnit(6, 3, (float) mShape.getLocation().getY());
    }

    public void setVisible(boolean val) {
        invoke(this, "setVisibleImpl", new Class[]{boolean.class}, new Object[]{val});
    }

    /**
     * Visibility is passed straight to the shape without unit or state changes.
     */
    public void setVisibleImpl(boolean val) {
        writeLog("ChartObject::setVisible(" + val + ")");
        mShape.setVisible(val);
    }

    public boolean isVisible() {
        return ((Boolean) invoke(this, "isVisibleImpl", null, null)).booleanValue();
    }

    public boolean isVisibleImpl() {
        writeLog("ChartObject::isVisible");
        return mShape.isVisible();
    }

    public void setWidth(double w) {
        invoke(this, "setWidthImpl", new Class[]{double.class}, new Object[]{w});
    }

    /**
     * Same conversion as setHeightImpl, from unit code 3 to unit code 6; getWidthImpl reverses it.
     */
    public void setWidthImpl(double w) {
        writeLog("ChartObject::setWidth(" + w + ")");
        mShape.setWidth(Utilities.changeUnit(3, 6, (float) w));
    }

    public double getWidth() {
        return ((Double) invoke(this, "getWidthImpl", null, null)).doubleValue();
    }

    public double getWidthImpl() {
        writeLog("ChartObject::getWidth");
        return Utilities.changeUnit(6, 3, (float) mShape.getWidth());
    }

    public int getZOrder() {
        return ((Integer)invoke(this,"getZOrderImpl",null,null)).intValue();
    }

    /**
     * Reports the zero-based layer index as a one-based order, so layer 0 gives 1.
     */
    public int getZOrderImpl(){
        writeLog("ChartObject::getZOrder");
        return mShape.getLayerIndex() + 1;
    }

    public Object activate() {
        return invoke(this, "activateImpl", null, null);
    }

    /**
     * Clears the selection flag, then calls the public select with true, so the reselection also
     * goes through invoke and selectImpl.
     */
    public Object activateImpl() {
        writeLog("ChartObject::activate");
        unSelect();
        select(true);
        return true;
    }

    public Object bringToFront() {
        return invoke(this, "bringToFrontImpl", null, null);
    }

    /**
     * Uses order code 4 of changeOrder, where sendToBackImpl uses code 3.
     */
    public Object bringToFrontImpl() {
        writeLog("ChartObject::bringToFront");
        mShape.changeOrder(4);
        return true;
    }

    public Object copy() {
        return invoke(this, "copyImpl", null, null);
    }

    /**
     * Only logs and reports true; no data is placed on a clipboard.
     */
    public Object copyImpl() {
        writeLog("ChartObject::copy");
        return true;
    }

     public Object copyPicture(int appearance, int format) {
        return invoke(this, "copyPictureImpl", new Class[]{int.class, int.class}, new Object[]{appearance, format});
    }

     /**
      * Only logs; both arguments are ignored and null is returned.
      */
     public Object copyPictureImpl(int appearance, int format) {
        writeLog("ChartObject::copyPicture(" + appearance + "," + format + ")");
        return null;
    }

    public Object cut() {
        return invoke(this, "cutImpl", null, null);
    }

    /**
     * Like copyImpl, this only logs and returns true; the shape is not removed.
     */
    public Object cutImpl() {
        writeLog("ChartObject::cut");
        return true;
    }

    public Object delete() {
        return invoke(this, "deleteImpl", null, null);
    }

    /**
     * Returns whatever the shape's delete returns.
     */
    public Object deleteImpl() {
        writeLog("ChartObject::delete");
        return mShape.delete();
    }

    public Object duplicate() {
        return invoke(this, "duplicateImpl", null, null);
    }

    /**
     * Copies the shape 15 units right and down in the shape's own coordinates, so a shape at (100,
     * 40) gets a copy at (115, 55). The copy is wrapped in a new ChartObject that shares this
     * object's application and parent.
     */
    public Object duplicateImpl() {
        writeLog("ChartObject::duplicate");
        Point2D point = mShape.getLocation();
        ShapeBase co = mShape.copyTo(point.getX() + 15.0D, point.getY() + 15.0D);
        return new ChartObject(this.getApplication(), this.getParent(), co);
    }

    public Object select(Object val) {
        return invoke(this, "selectImpl", new Class[]{Object.class}, new Object[]{val});
    }

    /**
     * Anything other than a Boolean, including null, selects the shape; only Boolean.FALSE passes
     * false to the shape.
     */
    public Object selectImpl(Object val) {
        writeLog("ChartObject::select(" + val + ")");
        boolean flag = true;
        if (val instanceof Boolean)
        {
            flag = ((Boolean) val).booleanValue();
        }
        mShape.select(flag);
        return true;
    }

    /**
     * Sets the flag directly, without invoke or logging; activateImpl uses it before reselecting.
     */
    protected void unSelect(){
        mShape.setSelected(false);
    }

    public Object sendToBack() {
        return invoke(this, "sendToBackImpl", null, null);
    }

    public Object sendToBackImpl() {
        writeLog("ChartObject::sendToBack");
        mShape.changeOrder(3);
        return true;
    }
}
