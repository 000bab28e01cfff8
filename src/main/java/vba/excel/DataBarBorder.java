/*
 * Exposes the border of a data bar rule so that scripts can read its colour and read or write its
 * border type. Each public method hands its Impl counterpart to the inherited invoke. The Impl
 * methods then read or write the DataBarFormat passed to the constructor.
 */
package vba.excel;

import java.awt.Color;

import app.sheet.range.DataBarFormat;

import vba.office.OfficeBaseImpl;

/**
 * 返回DataBarBorder对象
 */
public class DataBarBorder extends OfficeBaseImpl{
    
    private static final short clsid = 0x803;
    
    DataBarFormat dataBarRule;

    /**
     * Kept separately from the base class so that getBarColorImpl can pass them to each new
     * FormatColor.
     */
    Application app;
    Object parent;
    
    public DataBarBorder(Application application, Object parent, DataBarFormat bar){
        super(application, parent);
        this.dataBarRule = bar;
        this.app = application;
        this.parent=parent;
    }
    public FormatColor getBarColor(){
        return (FormatColor) invoke(this, "getBarColorImpl", null, null);
    }
    public FormatColor getBarColorImpl(){
        writeLog("DataBarBorder::getBarColor");
        Color color = dataBarRule.getBorderColor();
        // When the rule has no border colour, white's RGB is reported instead of null, so callers
        // always receive a FormatColor. The value is tagged with FormatConditions.barColorType.
        FormatColor formatColor = new FormatColor(app, parent, (color == null ? Color.WHITE.getRGB() : color.getRGB()), FormatConditions.barColorType);
        return formatColor;
    }
    public int getType(){
        return (Integer) invoke(this, "getTypeImpl", null, null);
    }
    public int getTypeImpl(){
        writeLog("DataBarBorder::getType");
        return dataBarRule.getBorderType();
    }
    public void setType(int type){
        invoke(this, "setTypeImpl", new Class[]{int.class}, new Object[]{type});
    }
    public void setTypeImpl(int type){
        writeLog("DataBarBorder::setType(" + type + ")");
        dataBarRule.setBorderType(type);
    }

}
