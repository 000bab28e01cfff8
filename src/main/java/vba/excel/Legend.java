/*
 * Exposes a chart legend to scripts: the position and size properties read and write the wrapped
 * IChartLegend, while delete and clear switch the legend off on the parent's chart. Each public
 * member routes through the inherited invoke helper by naming its Impl method and, for setters,
 * the primitive parameter class. The other members log the call and return null, an empty name, 0
 * or false, or discard their argument.
 */
package vba.excel;

import engine.shape.chart.IChartLegend;

import vba.office.OfficeBaseImpl;

public class Legend extends OfficeBaseImpl { // C 2100
    
    /**
     * Every geometry getter and setter dereferences this, so it must be non-null for them to work.
     */
    IChartLegend mLegend;
    Object app;
    /**
     * Must be a ChartObject for delete and clear, which cast it to reach the chart.
     */
    Object parent;
    
    private final static short clsid = 2100;

    public Legend(Object _app, Object _parent, IChartLegend obj) {
        super(_app, _parent);
        // app and parent are kept here as well as passed to super; deleteImpl and clearImpl read
        // parent.
        this.app = _app;
        this.parent = _parent;
        this.mLegend = obj;
    }
    
    public Border getBorder() {
        return (Border)invoke(this, "getBorderImpl", null, null);
    }
    
    public Border getBorderImpl() {
        writeLog("Legend::getBorder");
        return null;
    }
    
    public Object delete() {
        return invoke(this, "deleteImpl", null, null);
    }
    
    public Object deleteImpl() {
        writeLog("Legend::delete");
        ((ChartObject)parent).getChart().setHasLegend(false);
        return null;
    }
    
    public Object select() {
        return invoke(this, "selectImpl", null, null);
    }
    
    public Object selectImpl() {
        writeLog("Legend::select");
        return null;
    }
    
    public Object clear() {
        return invoke(this, "clearImpl", null, null);
    }
    
    public Object clearImpl() {
        writeLog("Legend::clear");
        ((ChartObject)parent).getChart().setHasLegend(false);
        return null;
    }
    
    public ChartFillFormat getFill() {
        return (ChartFillFormat)invoke(this, "getFillImpl", null, null);
    }
    
    public ChartFillFormat getFillImpl() {
        writeLog("Legend::getFill");
        return null;
    }
    
    public Font getFont() {
        return (Font)invoke(this, "getFontImpl", null, null);
    }
    
    public Font getFontImpl() {
        writeLog("Legend::getFont");
        return null;
    }
    
    public Interior getInterior() {
        return (Interior)invoke(this, "getInteriorImpl", null, null);
    } 
    
    public Interior getInteriorImpl() {
        writeLog("Legend::getInterior");
        return null;
    } 
    
    public double getLeft() {
        // The Object from invoke is cast to Double and unboxed, so a null result would throw
        // NullPointerException.
        return (Double)invoke(this, "getLeftImpl", null, null);
    }
    
    public double getLeftImpl() {
        writeLog("Legend::getLeft");
        return mLegend.getLeft();
    }
    
    public void setLeft(double value) {
        // double.class, not Double.class, is passed so the lookup matches setLeftImpl(double); the
        // value is autoboxed into the argument array.
        invoke(this, "setLeftImpl", new Class[] {double.class},
                new Object[] {value});
    }
    
    public void setLeftImpl(double value) {
        writeLog(new StringBuffer().append("Legend::setLeft(").append(value).append(
        ")").toString());
        mLegend.setLeft(value);
    }
    
    public String getName() {
        return (String)invoke(this, "getNameImpl", null, null);
    }
    
    public String getNameImpl() {
        writeLog("Legend::getName");
        // Always an empty string, whatever legend is wrapped.
        return "";
    }
    
    public Object legendEntries(Object value) {
        return invoke(this, "legendEntriesImpl", new Class[] {Object.class},
                new Object[] {value});
    }
    
    public Object legendEntriesImpl(Object value) {
        writeLog(new StringBuffer().append("Legend::legendEntries(").append(value).
        append(")").toString());
        return null;
    }
    
    public int getPosition() {
        // Position is not kept: getPositionImpl returns 0 and setPositionImpl only logs.
        return (Integer)invoke(this, "getPositionImpl", null, null);
    }
    
    public int getPositionImpl() {
        writeLog("Legend::getPosition");
        return 0;
    } 
    
    public void setPosition(int value) {
        invoke(this, "setPositionImpl", new Class[] {int.class},
                new Object[] {value});
    }
    
    public void setPositionImpl(int value) {
        writeLog(new StringBuffer().append("Legend::setPosition(").append(value).
        append(")").toString());
    } 
    
    public void setShadow(boolean value) {
        // Shadow is not kept: setShadowImpl only logs and isShadowImpl returns false.
        invoke(this, "setShadowImpl", new Class[] {boolean.class},
                new Object[] {value});
    }
    
    public void setShadowImpl(boolean value) {
        writeLog(new StringBuffer().append("Legend::setShadow(").append(value).append(
        ")").toString());
    }
    
    public boolean isShadow() {
        return (Boolean)invoke(this, "isShadowImpl", null, null);
    }
    
    public boolean isShadowImpl() {
        writeLog("Legend::isShadow");
        return false;
    }
    
    public double getTop() {
        return (Double)invoke(this, "getTopImpl", null, null);
    }
    
    public double getTopImpl() {
        writeLog("Legend::getTop");
        return mLegend.getTop();
    } 
    
    public void setTop(double value) {
        invoke(this, "setTopImpl", new Class[] {double.class},
                new Object[] {value});
    }
    
    public void setTopImpl(double value) {
        writeLog(new StringBuffer().append("Legend::setTop(").append(value).append(")").
        toString());
        mLegend.setTop(value);
    }
    
    public double getWidth() {
        return (Double)invoke(this, "getWidthImpl", null, null);
    }
    
    public double getWidthImpl() {
        writeLog("Legend::getWidth");
        return mLegend.getWidth();
    }
    
    public void setWidth(double value) {
        invoke(this, "setWidthImpl", new Class[] {double.class},
                new Object[] {value});
    }
    
    public void setWidthImpl(double value) {
        writeLog(new StringBuffer().append("Legend::setWidth(").append(value).append(
        ")").toString());
        mLegend.setWidth(value);
    }
    
    public double getHeight() {
        return (Double)invoke(this, "getHeightImpl", null, null);
    }
    
    public double getHeightImpl() {
        writeLog("Legend::getHeight");
        return mLegend.getHeight();
    } 
    
    public void setHeight(double value) {
        invoke(this, "setHeightImpl", new Class[] {double.class},
                new Object[] {value});
    }
    
    public void setHeightImpl(double value) {
        writeLog(new StringBuffer().append("Legend::setHeight(").append(value).append(
        ")").toString());
        mLegend.setHeight(value);
    }  
}
