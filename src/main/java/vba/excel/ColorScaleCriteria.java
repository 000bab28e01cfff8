/*
 * Gives macros 1-based access to the stops of a colour scale, wrapping each engine criterion in a
 * ColorScaleCriterion. item depends on its parent being the owning ColorScale, so that it can tell
 * a two-stop scale from a three-stop one.
 */
package vba.excel;

import engine.macro.format.condition.ColorScaleCriteriaRule;
import engine.macro.format.condition.ColorScaleCriterionRule;

import vba.office.OfficeBaseImpl;

public class ColorScaleCriteria extends OfficeBaseImpl
{

    private static final short clsid = 2036;

    public ColorScaleCriteria(Application app, Object parent, ColorScaleCriteriaRule colorScaleCriteria)
    {
        super(app, parent);
        this.app = app;
        this.parent = parent;
        this.colorScaleCriteria = colorScaleCriteria;
    }

    public ColorScaleCriterion item(Object index)
    {
        return (ColorScaleCriterion)invoke(this, "itemImpl", new Class[] {
            java.lang.Object.class
        }, new Object[] {
            index
        });
    }

    public ColorScaleCriterion itemImpl(Object index)
    {
        writeLog((new StringBuilder("ColorScaleCriteria::item(")).append(index).append(")").toString());
        // A non-Integer index stays -1 and becomes -2 after the decrement, so item returns null.
        int idx = -1;
        if(index instanceof Integer)
            idx = ((Integer)index).intValue();
        idx--;
        int type = ((ColorScale)getParent()).getType();
        type = vba.excel.FormatConditions.transColorScaleTypeToEio(type);
        // Type 0 after translation accepts indices 1 and 2: index 1 reads stored position 0, and
        // index 2 is moved to position 2, skipping the middle stop. Other types accept indices 1
        // to 3, mapping to positions 0 to 2; getCount reports the config's size, which need not
        // equal the number of indices item accepts.
        if(type == 0)
        {
            if(idx < 0 || idx > 1)
                return null;
            if(idx == 1)  // 中间那个值不显示，异化为vba后，属行变使，为统一处理，也要屏蔽掉
                idx++;

        } else
        if(idx < 0 || idx > 2)
            return null;
        ColorScaleCriterionRule criterion = colorScaleCriteria.getCriterion(idx);
        if(criterion != null)
            return new ColorScaleCriterion(app, this, criterion);
        else
            return null;
    }

    public int getCount()
    {
        return ((Integer)invoke(this, "getCountImpl", null, null)).intValue();
    }

    public int getCountImpl()
    {
        writeLog("ColorScaleCriteria::getCount");
        return colorScaleCriteria.size();
    }

    ColorScaleCriteriaRule colorScaleCriteria;
    Application app;
    Object parent;
}
