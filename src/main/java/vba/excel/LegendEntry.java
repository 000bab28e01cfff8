/*
 * Represents one legend entry but stores nothing: each member logs its call, setters drop their
 * value, and getters return null, false, 0 or 0.0, so position and size always read as zero.
 */
package vba.excel;

import vba.office.OfficeBaseImpl;

public class LegendEntry extends OfficeBaseImpl { // C 2101
    
    private final static short clsid = 2101;
    
    /**
     * Like LegendEntries, takes a vba.word.Application.
     */
    public LegendEntry(vba.word.Application _app, Object _parent) {
        super(_app, _parent);
    }
    
    public Object delete() {
        return invoke(this, "deleteImpl", null, null);
    }
    
    public Object deleteImpl() {
        writeLog("LegendEntry::delete");
        return null;
    }
    
    public Object select() {
        return invoke(this, "selectImpl", null, null);
    }
    
    public Object selectImpl() {
        writeLog("LegendEntry::select");
        return null;
    }
    
    public void setAutoScaleFont(boolean value) {
        // boolean.class is given so invoke matches the primitive-parameter Impl;
        // isAutoScaleFontImpl returns false whatever was set.
        invoke(this, "setAutoScaleFontImpl", new Class[] {boolean.class},
                new Object[] {value});
    }
    
    public void setAutoScaleFontImpl(boolean value) {
        writeLog(new StringBuffer().append("LegendEntry::setAutoScaleFont(").append(
        value).append(")").toString());
    }
    
    public boolean isAutoScaleFont() {
        return (Boolean)invoke(this, "isAutoScaleFontImpl", null, null);
    }
    
    public boolean isAutoScaleFontImpl() {
        writeLog("LegendEntry::isAutoScaleFont");
        return false;
    }
    
    public Font getFont() {
        return (Font)invoke(this, "getFontImpl", null, null);
    }
    
    public Font getFontImpl() {
        writeLog("LegendEntry::getFont");
        return null;
    }
    
    public double getWidth() {
        // Unboxes the Double from invoke; getWidthImpl, like the other geometry Impl methods,
        // returns 0.0.
        return (Double)invoke(this, "getWidthImpl", null, null);
    }
    
    public double getWidthImpl() {
        writeLog("LegendEntry::getWidth");
        return 0.0;
    }
    
    public double getHeight() {
        return (Double)invoke(this, "getHeightImpl", null, null);
    }
    
    public double getHeightImpl() {
        writeLog("LegendEntry::getHeight");
        return 0.0;
    }
    
    public double getTop() {
        return (Double)invoke(this, "getTopImpl", null, null);
    }
    
    public double getTopImpl() {
        writeLog("LegendEntry::getTop");
        return 0.0;
    }
    
    public double getLeft() {
        return (Double)invoke(this, "getLeftImpl", null, null);
    }
    
    public double getLeftImpl() {
        writeLog("LegendEntry::getLeft");
        return 0.0;
    }
    
    public LegendKey getLegendKey() {
        return (LegendKey)invoke(this, "getLegendKeyImpl", null, null);
    }
    
    public LegendKey getLegendKeyImpl() {
        writeLog("LegendEntry::getLegendKey");
        return null;
    }
    
    public int getIndex() {
        // Always 0 for every entry.
        return (Integer)invoke(this, "getIndexImpl", null, null);
    }
    
    public int getIndexImpl() {
        writeLog("LegendEntry::getIndex");
        return 0;
    }
    
}
