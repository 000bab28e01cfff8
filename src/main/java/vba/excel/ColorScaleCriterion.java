/*
 * Wraps one stop of a colour scale so that macros can read its colour, index, type and value and
 * change its type and value. Type codes are translated between the macro numbering and the
 * engine's through FormatConditions, and setType allows only the engine types it lists for the
 * stop's position.
 */
package vba.excel;

import java.awt.Color;

import engine.macro.format.condition.ColorScaleCriterionRule;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class ColorScaleCriterion extends OfficeBaseImpl
{

    private static final short clsid = 2037;

    public ColorScaleCriterion(Application app, Object parent, ColorScaleCriterionRule colorScaleCriterion)
    {
        super(app, parent);
        this.app = app;
        this.parent = parent;
        this.colorScaleCriterion = colorScaleCriterion;
    }

    protected ColorScaleCriterionRule getMColorScaleCriterion()
    {
        return colorScaleCriterion;
    }

    public FormatColor getFormatColor()
    {
        return (FormatColor)invoke(this, "getFormatColorImpl", null, null);
    }

    public FormatColor getFormatColorImpl()
    {
        writeLog("ColorScaleCriterion::getFormatColor");
        Color c = colorScaleCriterion.getColor();
        // A stop with no colour is reported as white; the FormatColor receives the packed colour
        // and the colour-scale marker constant from FormatConditions.
        return new FormatColor(app, this, c != null ? c.getRGB() : Color.white.getRGB(), vba.excel.FormatConditions.colorScaleFormatColor);
    }

    public int getIndex()
    {
        return ((Integer)invoke(this, "getIndexImpl", null, null)).intValue();
    }

    public int getIndexImpl()
    {
        writeLog("ColorScaleCriterion::getIndex");
        // Stored positions are 0-based and macro indices are 1-based, e.g. position 2 is index 3.
        return colorScaleCriterion.getPosition() + 1;
    }

    public int getType()
    {
        return ((Integer)invoke(this, "getTypeImpl", null, null)).intValue();
    }

    public int getTypeImpl()
    {
        writeLog("ColorScaleCriterion::getType");
        return vba.excel.FormatConditions.transConditionValueTypesToMS(colorScaleCriterion.getValueType());
    }

    public void setType(int type)
    {
        invoke(this, "setTypeImpl", new Class[] {
            Integer.TYPE
        }, new Object[] {
            Integer.valueOf(type)
        });
    }

    public void setTypeImpl(int type)
    {
        writeLog((new StringBuilder("ColorScaleCriterion::setType(")).append(type).append(")").toString());
        int eioType = vba.excel.FormatConditions.transConditionValueTypesToEio(type);
        // getIndex goes through invoke and returns the stored position plus one.
        int index = getIndex();
        int valueType = -1;
        // Engine types 0, 1, 8 and 9 are accepted at any position. For index 1 nothing else is
        // allowed; for other indices the type must equal valueType, which is 38 for index 0, 39
        // for index 2 and -1 otherwise. A rejected type throws MacroRunException and leaves the
        // stop's type unchanged.
        if(index == 0)
            valueType = 38;
        else
        if(index == 2)
            valueType = 39;
        if(eioType == 0 || eioType == 1 || eioType == 8 || eioType == 9)
            colorScaleCriterion.setValueType(eioType);
        else
            if(index == 1)
                throw new MacroRunException((new StringBuilder("常量不存在: ")).append(eioType).toString());
            else
                if(eioType == valueType)
                    colorScaleCriterion.setValueType(eioType);
                else
                    throw new MacroRunException((new StringBuilder("常量不存在: ")).append(eioType).toString());
    }

    public Object getValue()
    {
        return invoke(this, "getValueImpl", null, null);
    }

    public Object getValueImpl()
    {
        writeLog("ColorScaleCriterion::getValue");
        Object v = colorScaleCriterion.getValue();
        // A stop with no value reads as Integer 0.
        return v != null ? ((Object) (v)) : Integer.valueOf(0);
    }

    public void setValue(Object value)
    {
        invoke(this, "setValueImpl", new Class[] {
            java.lang.Object.class
        }, new Object[] {
            value
        });
    }

    public void setValueImpl(Object value)
    {
        writeLog((new StringBuilder("ColorScaleCriterion::setValue(")).append(value).append(")").toString());
        // The value is handed to the rule as received, with no check on its type here.
        colorScaleCriterion.setValue(value);
    }

    ColorScaleCriterionRule colorScaleCriterion;
    Application app;
    Object parent;
}
