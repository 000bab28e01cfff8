/*
 * Exposes one colour-scale conditional format to macros. Each public member routes through invoke
 * to its matching Impl method, which logs the call and reads or writes the ColorScaleConfig.
 * Formula, priority, stop-if-true, deletion, reordering and the applied range all go to the
 * config, and getColorScaleCriteria wraps its criteria so that individual stops can be read and
 * edited. Type codes are translated from the config's values through FormatConditions, and the
 * pivot-table and scope properties hold no state and return fixed values.
 */
package vba.excel;

import emo.interfaces.ss.ma.CellRange;

import tools.sheet.condition.rule.ColorScaleConfig;

/**
 * Conditional-format colour scale that wraps a ColorScaleConfig, with app and parent kept for
 * building child objects.
 */
public class ColorScale extends FormatCondition
{

    private static final short clsid = 2035;

    public ColorScale(Application app, Object parent, ColorScaleConfig colorScale)
    {
        // The config goes both to FormatCondition and to mcs; the overrides in this class read
        // only mcs.
        super(app, parent, colorScale);
        mcs = colorScale;
        this.app = app;
        this.parent = parent;
    }

    public ColorScaleCriteria getColorScaleCriteria()
    {
        // The name string and the parameter Class arrays passed to invoke must match the Impl
        // method's signature, here and in every other wrapper in this class.
        return (ColorScaleCriteria)invoke(this, "getColorScaleCriteriaImpl", null, null);
    }

    public ColorScaleCriteria getColorScaleCriteriaImpl()
    {
        writeLog("ColorScale::getColorScaleCriteria");
        // A new wrapper is built on each call; ColorScaleCriteria later casts its parent back to
        // ColorScale to learn the type, so this object must be the parent passed.
        return new ColorScaleCriteria(app, this, mcs.getCriteria());
    }

    public Range appliesTo()
    {
        return (Range)invoke(this, "appliesToImpl", null, null);
    }

    public Range appliesToImpl()
    {
        writeLog("ColorScale::appliesTo");
        // A config with no applied range yields null instead of a Range.
        CellRange range = mcs.getAppliesTo();
        if(range != null)
            return new Range(app, parent, range);
        else
            return null;
    }

    @Override
    public void delete()
    {
        invoke(this, "deleteImpl", null, null);
    }

    @Override
    public void deleteImpl()
    {
        writeLog("ColorScale::delete");
        mcs.remove();
    }

    public String getFormula()
    {
        return (String)invoke(this, "getFormulaImpl", null, null);
    }

    public String getFormulaImpl()
    {
        writeLog("ColorScale::getFormula");
        // The stored text has no leading equals sign, so one is prepended, e.g. A1>0 is returned
        // as =A1>0; setFormula stores its argument as given.
        return (new StringBuilder("=")).append(mcs.getFormulaText()).toString();
    }

    public void setFormula(String value)
    {
        invoke(this, "setFormulaImpl", new Class[] {
            java.lang.String.class
        }, new Object[] {
            value
        });
    }

    public void setFormulaImpl(String value)
    {
        writeLog((new StringBuilder("ColorScale::setFormula(")).append(value).append(")").toString());
        mcs.setFormulaText(value);
    }

    @Override
    public void modifyAppliesToRange(Range applyTo)
    {
        invoke(this, "modifyAppliesToRangeImpl", new Class[] {
            Range.class
        }, new Object[] {
            applyTo
        });
    }

    @Override
    public void modifyAppliesToRangeImpl(Range applyTo)
    {
        writeLog((new StringBuilder("ColorScale::modifyAppliesToRange(")).append(applyTo).append(")").toString());
        // The new range is applied only when this object's parent is a Range; under any other
        // parent the call only logs.
        if(parent instanceof Range)
            mcs.setAppliesToRange(applyTo.getMRange());
    }

    @Override
    public int getPriority()
    {
        return ((Integer)invoke(this, "getPriorityImpl", null, null)).intValue();
    }

    @Override
    public int getPriorityImpl()
    {
        writeLog("ColorScale::getPriority");
        return mcs.getPriority();
    }

    @Override
    public void setPriority(int priority)
    {
        invoke(this, "setPriorityImpl", new Class[] {
            Integer.TYPE
        }, new Object[] {
            Integer.valueOf(priority)
        });
    }

    @Override
    public void setPriorityImpl(int priority)
    {
        writeLog((new StringBuilder("ColorScale::setPriority(")).append(priority).append(")").toString());
        mcs.setPriority(priority);
    }

    public boolean getPTCondition()
    {
        return ((Boolean)invoke(this, "getPTConditionImpl", null, null)).booleanValue();
    }

    public boolean getPTConditionImpl()
    {
        writeLog("ColorScale::getPTCondition");
        return false;
    }

    public int getScopeType()
    {
        return ((Integer)invoke(this, "getScopeTypeImpl", null, null)).intValue();
    }

    public int getScopeTypeImpl()
    {
        writeLog("ColorScale::getScopeType");
        // Scope is not stored: getScopeType always returns -1 and setScopeType only logs.
        return -1;
    }

    public void setScopeType(int scopeType)
    {
        invoke(this, "setScopeTypeImpl", new Class[] {
            Integer.TYPE
        }, new Object[] {
            Integer.valueOf(scopeType)
        });
    }

    public void setScopeTypeImpl(int scopeType)
    {
        writeLog((new StringBuilder("ColorScale::setScopeType(")).append(scopeType).append(")").toString());
    }

    @Override
    public void setFirstPriority()
    {
        invoke(this, "setFirstPriorityImpl", null, null);
    }

    @Override
    public void setFirstPriorityImpl()
    {
        writeLog("ColorScale::setFirstPriority");
        mcs.moveToFirst();
    }

    @Override
    public void setLastPriority()
    {
        invoke(this, "setLastPriorityImpl", null, null);
    }

    @Override
    public void setLastPriorityImpl()
    {
        writeLog("ColorScale::setLastPriority");
        mcs.moveToLast();
    }

    @Override
    public boolean getStopIfTrue()
    {
        return ((Boolean)invoke(this, "getStopIfTrueImpl", null, null)).booleanValue();
    }

    @Override
    public boolean getStopIfTrueImpl()
    {
        writeLog("ColorScale::getStopIfTrue");
        return mcs.isStopIfTrue();
    }

    @Override
    public void setStopIfTrue(boolean stop)
    {
        invoke(this, "setStopIfTrueImpl", new Class[] {
            java.lang.Boolean.TYPE
        }, new Object[] {
            Boolean.valueOf(stop)
        });
    }

    @Override
    public void setStopIfTrueImpl(boolean stop)
    {
        writeLog((new StringBuilder("ColorScale::setStopIfTrue(")).append(stop).append(")").toString());
        mcs.setStopIfTrue(stop);
    }

    @Override
    public int getType()
    {
        return ((Integer)invoke(this, "getTypeImpl", null, null)).intValue();
    }

    @Override
    public int getTypeImpl()
    {
        writeLog("ColorScale::getType");
        // The config's type is mapped to the macro numbering by FormatConditions;
        // ColorScaleCriteria maps it back to decide how many stops item exposes.
        return vba.excel.FormatConditions.transFormatConditionTypeToMs(mcs.getType());
    }

    /**
     * Same config the superclass received; every override in this class works on it.
     */
    ColorScaleConfig mcs;
    Application app;
    Object parent;
}
