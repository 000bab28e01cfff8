/*
 * Wraps a ShapeObject on a worksheet as a scriptable OLE object. Every public property or action
 * hands the inherited invoke call the name of a matching ...Impl method, its parameter types and
 * the boxed arguments, and the Impl method does the work. Most Impl methods only log and return a
 * fixed default such as false, 0, 0.0, an empty string or null. Name, print flag, visibility,
 * ProgID, object id, delete, duplicate and select read or change the wrapped shape. The
 * constructor must run first, because it stores the shape and registers a native handle on it that
 * the handle accessors later read.
 */
package vba.excel;

import app.clipboard.ShapeObject;

import tools.graphics.shape.ShapeBase;

import java.awt.geom.Point2D;

import vba.excel.event.OLEObjectListener;
import vba.office.COMAPIUtil;
import vba.office.OfficeBaseImpl;

/**
 * Every scripted call goes through a public/Impl pair, and both halves must be kept in step. The
 * Impl method's name and parameter list must match the string and the Class array that its public
 * method hands to invoke.
 */
public class OLEObject extends OfficeBaseImpl
{

    /**
     * Requires parent to be an Application, excel to be a Worksheet and s to be a ShapeObject.
     * Otherwise one of the casts throws ClassCastException before the handle is created.
     */
    public OLEObject(Object parent, Object excel, ShapeBase s)
    {
        super(parent, excel);
        // The shape is stored before the handle call on the next lines, because that call sets the
        // handle on this same shape.
        shape = (ShapeObject)s;
        Application app = (Application)parent;
        // The new handle is built from the application's main control, the worksheet's own native
        // handle and the application's global info. This wrapper is passed in too, and the result
        // is stored on the shape that getNativeHandle reads.
        shape.setNativeHandle(COMAPIUtil.createHandle(app.getMainControl(), 
                0, 4, 
                ((Worksheet)excel).getNativeHandle(), app.getGlobalInfo(), this));
    }

    public boolean isAutoLoad()
    {
        // The result of invoke is cast to Boolean and unboxed. A null result would throw
        // NullPointerException here, and a result of another type would throw ClassCastException.
        return ((Boolean)invoke(this, "isAutoLoadImpl", null, null)).booleanValue();
    }

    public boolean isAutoLoadImpl()
    {
        writeLog("OLEObject::isAutoLoad");
        // Returns a fixed false. setAutoLoadImpl stores nothing, so this result does not depend on
        // earlier calls.
        return false;
    }

    public void setAutoLoad(boolean autoLoad) {
        // Boolean.TYPE names the primitive boolean parameter of setAutoLoadImpl, so the type list
        // matches its declared signature. The value itself travels boxed in the Object array.
        invoke(this, "setAutoLoadImpl", new Class[] {
            Boolean.TYPE
        }, new Object[] {
            Boolean.valueOf(autoLoad)
        });
    }

    public void setAutoLoadImpl(boolean autoLoad)
    {
        // Builds the log text from the argument. For example, setAutoLoad(true) logs
        // "OLEObject::setAutoLoad(true)".
        writeLog((new StringBuilder()).append("OLEObject::setAutoLoad(").append(autoLoad).append(")").toString());
    }

    
    public boolean isAutoUpdate()
    {
        // Follows the same pattern as isAutoLoad: the Boolean from invoke is unboxed, so the Impl
        // method must return a non-null Boolean.
        return ((Boolean)invoke(this, "isAutoUpdateImpl", null, null)).booleanValue();
    }

    public boolean isAutoUpdateImpl()
    {
        writeLog("OLEObject::isAutoUpdate");
        return false;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        invoke(this, "setAutoUpdateImpl", new Class[] {
            Boolean.TYPE
        }, new Object[] {
            Boolean.valueOf(autoUpdate)
        });
    }

    public void setAutoUpdateImpl(boolean autoUpdate)
    {
        // Only logs the requested value; nothing is stored on this wrapper or on the shape.
        writeLog((new StringBuilder()).append("OLEObject::setAutoUpdate(").append(autoUpdate).append(")").toString());
    }

    
    public Border getBorder()
    {
        return (Border)invoke(this, "getBorderImpl", null, null);
    }

    public Border getBorderImpl()
    {
        writeLog("OLEObject::getBorder");
        // Returns null, so a caller that chains a call onto getBorder() gets a
        // NullPointerException.
        return null;
    }

    public Range getBottomRightCell()
    {
        return (Range)invoke(this, "getBottomRightCellImpl", null, null);
    }

    public Range getBottomRightCellImpl()
    {
        writeLog("OLEObject::getBottomRightCell");
        // Returns null; no cell lookup is made from the shape's position.
        return null;
    }

    public boolean isEnabled()
    {
        return ((Boolean)invoke(this, "isEnabledImpl", null, null)).booleanValue();
    }

    public boolean isEnabledImpl()
    {
        writeLog("OLEObject::isEnabled");
        return false;
    }

    public void setEnabled(boolean enabled) {
        invoke(this, "setEnabledImpl", new Class[] {
            Boolean.TYPE
        }, new Object[] {
            Boolean.valueOf(enabled)
        });
    }

    public void setEnabledImpl(boolean enabled)
    {
        // Only logs; the shape's state is not changed here.
        writeLog((new StringBuilder()).append("OLEObject::setEnabled(").append(enabled).append(")").toString());
    }

    public double getHeight()
    {
        // Unboxes a Double, so getHeightImpl's primitive double must come back from invoke boxed
        // as a Double.
        return ((Double)invoke(this, "getHeightImpl", null, null)).doubleValue();
    }

    public double getHeightImpl()
    {
        writeLog("OLEObject::getHeight");
        return 0.0D;
    }

    public void setHeight(double height) {
        // Double.TYPE matches the primitive double parameter of setHeightImpl.
        invoke(this, "setHeightImpl", new Class[] {
            Double.TYPE
        }, new Object[] {
            Double.valueOf(height)
        });
    }

    public void setHeightImpl(double height)
    {
        // Only logs the height; getHeightImpl keeps returning 0.0 whatever was set.
        writeLog((new StringBuilder()).append("OLEObject::setHeight(").append(height).append(")").toString());
    }

    
    public int getIndex()
    {
        return ((Integer)invoke(this, "getIndexImpl", null, null)).intValue();
    }

    public int getIndexImpl()
    {
        writeLog("OLEObject::getIndex");
        // Returns a fixed 0 and does not look up this object's position in any collection.
        return 0;
    }

    public Interior getInterior()
    {
        return (Interior)invoke(this, "getInteriorImpl", null, null);
    }

    public Interior getInteriorImpl()
    {
        writeLog("OLEObject::getInterior");
        return null;
    }

    public double getLeft()
    {
        return ((Double)invoke(this, "getLeftImpl", null, null)).doubleValue();
    }

    public double getLeftImpl()
    {
        writeLog("OLEObject::getLeft");
        // The geometry getters for left, top, width and height all return 0.0 and do not read the
        // shape's location.
        return 0.0D;
    }

    public void setLeft(double left) {
        invoke(this, "setLeftImpl", new Class[] {
            Double.TYPE
        }, new Object[] {
            Double.valueOf(left)
        });
    }

    public void setLeftImpl(double left)
    {
        // Only logs the value; the shape is not moved.
        writeLog((new StringBuilder()).append("OLEObject::setLeft(").append(left).append(")").toString());
    }

    
    public String getLinkedCell()
    {
        return (String)invoke(this, "getLinkedCellImpl", null, null);
    }

    public String getLinkedCellImpl()
    {
        writeLog("OLEObject::getLinkedCell");
        // Returns an empty string rather than null, so a caller can use the result as a string
        // without a null check.
        return "";
    }

    public void setLinkedCell(String linkedCell) {
        // String.class is used because setLinkedCellImpl takes a reference type; a null argument
        // still fits the String parameter.
        invoke(this, "setLinkedCellImpl", new Class[] {
            java.lang.String.class
        }, new Object[] {
            linkedCell
        });
    }

    public void setLinkedCellImpl(String linkedCell)
    {
        // A null linkedCell is appended by StringBuilder as the text "null", so the log then reads
        // "OLEObject::setLinkedCell(null)".
        writeLog((new StringBuilder()).append("OLEObject::setLinkedCell(").append(linkedCell).append(")").toString());
    }

    
    public String getListFillRange()
    {
        return (String)invoke(this, "getListFillRangeImpl", null, null);
    }

    public String getListFillRangeImpl()
    {
        writeLog("OLEObject::getListFillRange");
        // Returns an empty string, the same as getLinkedCellImpl, and nothing set through
        // setListFillRange is kept.
        return "";
    }

    public void setListFillRange(String listFillRange) {
        invoke(this, "setListFillRangeImpl", new Class[] {
            java.lang.String.class
        }, new Object[] {
            listFillRange
        });
    }

    public void setListFillRangeImpl(String listFillRange)
    {
        writeLog((new StringBuilder()).append("OLEObject::setListFillRange(").append(listFillRange).append(")").toString());
    }

    
    public boolean isLocked()
    {
        return ((Boolean)invoke(this, "isLockedImpl", null, null)).booleanValue();
    }

    public boolean isLockedImpl()
    {
        writeLog("OLEObject::isLocked");
        // Returns a fixed false; setLockedImpl changes nothing that this method reads.
        return false;
    }

    public void setLocked(boolean locked) {
        invoke(this, "setLockedImpl", new Class[] {
            Boolean.TYPE
        }, new Object[] {
            Boolean.valueOf(locked)
        });
    }

    public void setLockedImpl(boolean locked)
    {
        writeLog((new StringBuilder()).append("OLEObject::setLocked(").append(locked).append(")").toString());
    }

    
    public String getName()
    {
        return (String)invoke(this, "getNameImpl", null, null);
    }

    public String getNameImpl()
    {
        writeLog("OLEObject::getName");
        // The name is read straight from the wrapped shape, so a name set through setName is what
        // this returns next.
        return shape.getName();
    }

    public void setName(String name) {
        invoke(this, "setNameImpl", new Class[] {
            java.lang.String.class
        }, new Object[] {
            name
        });
    }

    public void setNameImpl(String name)
    {
        writeLog((new StringBuilder()).append("OLEObject::setName(").append(name).append(")").toString());
        // A null name is logged and then ignored, so the shape keeps its current name instead of
        // being given null.
        if(name == null)
            return;
        else
        {
            shape.setName(name);
            return;
        }
    }

    public Object getObject()
    {
        // Returns the Object from invoke as it is, with no cast, so null can come through without
        // error.
        return invoke(this, "getObjectImpl", null, null);
    }

    public Object getObjectImpl()
    {
        writeLog("OLEObject::getObject");
        // This is the only Impl method that guards against a null shape; the others dereference
        // shape directly.
        if(shape != null)
        {
            long objId = shape.getObjectId();
            // The shape's object id is boxed as a Long, except -1, which becomes null. For
            // example, id 42 gives Long 42 and id -1 gives null.
            return objId != -1L ? ((Object) (Long.valueOf(objId))) : null;
        } else
        {
            return null;
        }
    }

    public Object getOLEType()
    {
        return invoke(this, "getOLETypeImpl", null, null);
    }

    public Object getOLETypeImpl()
    {
        writeLog("OLEObject::getOLEType");
        // Always a boxed Integer 0, returned as Object.
        return Integer.valueOf(0);
    }

    public Object getPlacement()
    {
        return invoke(this, "getPlacementImpl", null, null);
    }

    public Object getPlacementImpl()
    {
        writeLog("OLEObject::getPlacement");
        // Returns null, and setPlacementImpl keeps no value for this to return.
        return null;
    }

    public void setPlacement(Object placement) {
        // Object.class lets any placement value, including null, reach setPlacementImpl.
        invoke(this, "setPlacementImpl", new Class[] {
            java.lang.Object.class
        }, new Object[] {
            placement
        });
    }

    public void setPlacementImpl(Object placement)
    {
        writeLog((new StringBuilder()).append("OLEObject::setPlacement(").append(placement).append(")").toString());
    }

    
    public boolean isPrintObject()
    {
        return ((Boolean)invoke(this, "isPrintObjectImpl", null, null)).booleanValue();
    }

    public boolean isPrintObjectImpl()
    {
        writeLog("OLEObject::isPrintObject");
        // Reads the print flag from the shape, so it reflects the last setPrintObjectImpl call and
        // any other change made to the shape.
        return shape.isPrintObject();
    }

    public void setPrintObject(boolean printObject) {
        invoke(this, "setPrintObjectImpl", new Class[] {
            Boolean.TYPE
        }, new Object[] {
            Boolean.valueOf(printObject)
        });
    }

    public void setPrintObjectImpl(boolean printObject)
    {
        writeLog((new StringBuilder()).append("OLEObject::setPrintObject(").append(printObject).append(")").toString());
        // Writes the flag to the shape after logging, so the log entry comes before the change.
        shape.setPrintObject(printObject);
    }

    public String getProgID()
    {
        return (String)invoke(this, "getProgIDImpl", null, null);
    }

    public String getProgIDImpl()
    {
        writeLog("OLEObject::getProgID");
        // The ProgID is the shape's class type string, returned without any change.
        return shape.getClassType();
    }

    public boolean isShadow()
    {
        return ((Boolean)invoke(this, "isShadowImpl", null, null)).booleanValue();
    }

    public boolean isShadowImpl()
    {
        writeLog("OLEObject::isShadow");
        // Returns a fixed false; setShadowImpl only logs.
        return false;
    }

    public void setShadow(boolean shadow) {
        invoke(this, "setShadowImpl", new Class[] {
            Boolean.TYPE
        }, new Object[] {
            Boolean.valueOf(shadow)
        });
    }

    public void setShadowImpl(boolean shadow)
    {
        writeLog((new StringBuilder()).append("OLEObject::setShadow(").append(shadow).append(")").toString());
    }

    public ShapeRange getShapeRange()
    {
        return (ShapeRange)invoke(this, "getShapeRangeImpl", null, null);
    }

    public ShapeRange getShapeRangeImpl()
    {
        writeLog("OLEObject::getShapeRange");
        // Returns null; no ShapeRange is built around the wrapped shape.
        return null;
    }

    public String getSourceName()
    {
        return (String)invoke(this, "getSourceNameImpl", null, null);
    }

    public String getSourceNameImpl()
    {
        writeLog("OLEObject::getSourceName");
        // Returns an empty string; the value given to setSourceName is only logged.
        return "";
    }

    public void setSourceName(String sourceName) {
        invoke(this, "setSourceNameImpl", new Class[] {
            java.lang.String.class
        }, new Object[] {
            sourceName
        });
    }

    public void setSourceNameImpl(String sourceName)
    {
        writeLog((new StringBuilder()).append("OLEObject::setSourceName(").append(sourceName).append(")").toString());
    }

    public double getTop()
    {
        return ((Double)invoke(this, "getTopImpl", null, null)).doubleValue();
    }

    public double getTopImpl()
    {
        writeLog("OLEObject::getTop");
        // Returns a fixed 0.0; it does not use shape.getLocation, which duplicateImpl reads.
        return 0.0D;
    }

    public void setTop(double top) {
        invoke(this, "setTopImpl", new Class[] {
            Double.TYPE
        }, new Object[] {
            Double.valueOf(top)
        });
    }

    public void setTopImpl(double top)
    {
        writeLog((new StringBuilder()).append("OLEObject::setTop(").append(top).append(")").toString());
    }

    public Range getTopLeftCell()
    {
        return (Range)invoke(this, "getTopLeftCellImpl", null, null);
    }

    public Range getTopLeftCellImpl()
    {
        writeLog("OLEObject::getTopLeftCell");
        // Returns null, the same as getBottomRightCellImpl.
        return null;
    }

    public boolean isVisible()
    {
        return ((Boolean)invoke(this, "isVisibleImpl", null, null)).booleanValue();
    }

    public boolean isVisibleImpl()
    {
        writeLog("OLEObject::isVisible");
        // Visibility is read from the shape and written back by setVisibleImpl, so the two stay
        // consistent.
        return shape.isVisible();
    }

    public void setVisible(boolean visible) {
        invoke(this, "setVisibleImpl", new Class[] {
            Boolean.TYPE
        }, new Object[] {
            Boolean.valueOf(visible)
        });
    }

    public void setVisibleImpl(boolean  visible)
    {
        writeLog((new StringBuilder()).append("OLEObject::setVisible(").append(visible).append(")").toString());
        // Changes the shape's visibility after logging the request.
        shape.setVisible(visible);
    }

    public double getWidth()
    {
        return ((Double)invoke(this, "getWidthImpl", null, null)).doubleValue();
    }

    public double getWidthImpl()
    {
        writeLog("OLEObject::getWidth");
        // Returns a fixed 0.0, and setWidthImpl does not resize the shape.
        return 0.0D;
    }

    public void setWidth(double width) {
        invoke(this, "setWidthImpl", new Class[] {
            Double.TYPE
        }, new Object[] {
            Double.valueOf(width)
        });
    }

    public void setWidthImpl(double width)
    {
        writeLog((new StringBuilder()).append("OLEObject::setWidth(").append(width).append(")").toString());
    }

    public int getZOrder()
    {
        return ((Integer)invoke(this, "getZOrderImpl", null, null)).intValue();
    }

    public int getZOrderImpl()
    {
        writeLog("OLEObject::getZOrder");
        // Returns a fixed 0, and bringToFront and sendToBack do not change it.
        return 0;
    }

    public Object activate()
    {
        return invoke(this, "activateImpl", null, null);
    }

    public Object activateImpl()
    {
        writeLog("OLEObject::activate");
        // Returns null and does nothing beyond logging.
        return null;
    }

    public Object bringToFront()
    {
        return invoke(this, "bringToFrontImpl", null, null);
    }

    public Object bringToFrontImpl()
    {
        writeLog("OLEObject::bringToFront");
        return null;
    }

    public Object copy()
    {
        return invoke(this, "copyImpl", null, null);
    }

    public Object copyImpl()
    {
        writeLog("OLEObject::copy");
        return null;
    }

    public Object copyPicture(int format, int size) {
        // Both int arguments are boxed as Integer, and Integer.TYPE marks both parameters as
        // primitive ints to match copyPictureImpl.
        return invoke(this, "copyPictureImpl", new Class[] {
            Integer.TYPE, Integer.TYPE
        }, new Object[] {
            Integer.valueOf(format), Integer.valueOf(size)
        });
    }

    public Object copyPictureImpl(int format, int size)
    {
        // The log lists both arguments separated by a comma. For example, format 1 and size 2 give
        // "OLEObject::copyPicture(1,2)".
        writeLog((new StringBuilder()).append("OLEObject::copyPicture(").append(format).append(",").append(size).append(")").toString());
        return null;
    }

    public Object cut()
    {
        return invoke(this, "cutImpl", null, null);
    }

    public Object cutImpl()
    {
        writeLog("OLEObject::cut");
        return null;
    }

    public Object delete()
    {
        return invoke(this, "deleteImpl", null, null);
    }

    public Object deleteImpl()
    {
        writeLog("OLEObject::delete");
        // Returns whatever shape.delete returns. This wrapper keeps its reference to the shape
        // afterwards.
        return shape.delete();
    }

    public Object duplicate()
    {
        return invoke(this, "duplicateImpl", null, null);
    }

    /**
     * Returns a new Shape wrapper, not an OLEObject, built on the copied ShapeBase with the same
     * parent.
     */
    public Object duplicateImpl()
    {
        writeLog("OLEObject::duplicate");
        // The copy is placed 15 units right of and below the original.
        Point2D pt = shape.getLocation();
        // For example, an original at (100, 40) is copied to (115, 55).
        ShapeBase dup = shape.duplicateAt(pt.getX() + 15D, pt.getY() + 15D);
        // A null result from duplicateAt is passed back to the caller as null.
        if(dup != null)
            return new Shape((Application)getApplication(), getParent(), dup);
        else
            return null;
    }

    public Object select(Object replace) {
        // Object.class lets replace be any value or null; selectImpl turns it into a flag.
        return invoke(this, "selectImpl", new Class[] {
            java.lang.Object.class
        }, new Object[] {
            replace
        });
    }

    public Object selectImpl(Object replace)
    {
        writeLog((new StringBuilder()).append("OLEObject::select(").append(replace).append(")").toString());
        // Only a Boolean argument is read. null, numbers, strings and any other value count as
        // false, and Boolean.TRUE passes true to shape.select.
        boolean ctrlKey = (replace instanceof Boolean) ? ((Boolean)replace).booleanValue() : false;
        shape.select(ctrlKey);
        // Always returns Boolean.TRUE, whatever flag was passed to the shape.
        return Boolean.valueOf(true);
    }

    public Object sendToBack()
    {
        return invoke(this, "sendToBackImpl", null, null);
    }

    public Object sendToBackImpl()
    {
        writeLog("OLEObject::sendToBack");
        return null;
    }

    public Object update()
    {
        return invoke(this, "updateImpl", null, null);
    }

    public Object updateImpl()
    {
        writeLog("OLEObject::update");
        // Returns null and does not refresh the shape.
        return null;
    }

    public Object verb(int verb) {
        return invoke(this, "verbImpl", new Class[] {
            Integer.TYPE
        }, new Object[] {
            Integer.valueOf(verb)
        });
    }

    public Object verbImpl(int verb)
    {
        writeLog((new StringBuilder()).append("OLEObject::verb(").append(verb).append(")").toString());
        // The verb number is only logged; nothing is run on the shape.
        return null;
    }

    public void addOLEObjectListener(OLEObjectListener listener) {
        // The listener's interface type is used as the parameter type, so null is also accepted.
        invoke(this, "addOLEObjectListenerImpl", new Class[] {
            vba.excel.event.OLEObjectListener.class
        }, new Object[] {
            listener
        });
    }

    public void addOLEObjectListenerImpl(OLEObjectListener listener)
    {
        // Only logs the listener; no listener is kept here, so removing it later has nothing to
        // undo.
        writeLog((new StringBuilder()).append("OLEObject::addOLEObjectListener(").append(listener).append(")").toString());
    }

    public void removeOLEObjectListener(OLEObjectListener listener) {
        invoke(this, "removeOLEObjectListenerImpl", new Class[] {
            vba.excel.event.OLEObjectListener.class
        }, new Object[] {
            listener
        });
    }

    public void removeOLEObjectListenerImpl(OLEObjectListener listener)
    {
        writeLog((new StringBuilder()).append("OLEObject::removeOLEObjectListener(").append(listener).append(")").toString());
    }

    /**
     * Skips invoke and writes straight to the shape, replacing the handle that the constructor
     * registered.
     */
    public void setNativeHandle(int handle)
    {
        shape.setNativeHandle(handle);
    }

    public int getNativeHandle()
    {
        // Reads straight from the shape without invoke, so it returns the handle from the
        // constructor or from the last setNativeHandle call.
        return shape.getNativeHandle();
    }
    
    /**
     * Set once in the constructor and read by every method that passes through to the shape.
     */
    private ShapeObject shape;
    private static final short clsid = 2130;
}
