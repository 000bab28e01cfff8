package vba.excel;

import app.model.chart.ActionTarget2;

import vba.office.OfficeBaseImpl;

/**
 * The Class DataTable.
 */
public class DataTable extends OfficeBaseImpl
{
    /** The Constant clsid. */
    private static final short clsid  = (short) 0x0806;

    /** The data table. */
    ActionTarget2 mDataTable;

    /** The parent. */
    Object parent;

    /** The app. */
    Object app;
    
    /**
     * Instantiates a new data table.
     *
     * @param app the app
     * @param parent the parent
     * @param apDataTable the data table
     */
    public DataTable(Object app, Object parent, ActionTarget2 apDataTable)
    {
        // The app and the parent are also kept in fields of this class.
        super(app, parent);
        this.app = app;
        this.parent = parent;
        mDataTable =apDataTable;
    }

    /**
     * Returns or sets a value indicating whether text in the specified data label automatically resizes when the data label size changes.
     *
     * @param autoScaleFont the new auto scale font
     */
    public void setAutoScaleFont(boolean autoScaleFont)
    {
        // TODO implement Method DataTable.setAutoScaleFont()
        invoke(this, "setAutoScaleFontImpl", new Class<?>[] { boolean.class }, new Object[] { autoScaleFont });
    }

    /**
     * Returns or sets a value indicating whether text in the specified data label automatically resizes when the data label size changes.
     *
     * @param autoScaleFont the new auto scale font Impl
     */
    public void setAutoScaleFontImpl(boolean autoScaleFont)
    {
        // Only logs; the value is not stored, so isAutoScaleFont keeps returning false.
        writeLog("DataTable::setAutoScaleFont(" + autoScaleFont + ")");
    }

    /**
     * Returns or sets a value indicating whether text in the specified data label automatically resizes when the data label size changes.
     *
     * @return true, if is auto scale font
     */
    public boolean isAutoScaleFont()
    {
        return (Boolean) invoke(this, "isAutoScaleFontImpl", null, null);
    }

    /**
     * Returns or sets a value indicating whether text in the specified data label automatically resizes when the data label size changes.
     *
     * @return true, if is auto scale font Impl
     */
    public boolean isAutoScaleFontImpl()
    {
        // TODO implement Method DataTable.isAutoScaleFont()
        writeLog("DataTable::isAutoScaleFont");
        // Always false, whatever was passed to setAutoScaleFont.
        return false;
    }

    /**
     * Gets the border.
     *
     * @return the border
     */
    public Border getBorder()
    {
        return (Border) invoke(this, "getBorderImpl", null, null);
    }

    /**
     * Gets the border Impl.
     *
     * @return the border Impl
     */
    public Border getBorderImpl()
    {
        // TODO implement Method DataTable.getBorder()
        writeLog("DataTable::getBorder");
        // Always null, so callers must check for null before using the border.
        return null;
    }

    /**
     * Deletes the object.
     */
    public void delete()
    {
        invoke(this, "deleteImpl", null, null);
    }

    /**
     * Deletes the object Impl.
     */
    public void deleteImpl()
    {
        writeLog("DataTable::delete");
        // Clears the table object with argument 0.
        mDataTable.clear(0);
    }

    /**
     * Returns an object that represents the font for a Characters, Chart, Axis, Hyperlink, Legend, Shape, Control, or TextFrame object.
     *
     * @return the font
     */
    public Font getFont()
    {
        return (Font) invoke(this, "getFontImpl", null, null);
    }

    /**
     * Returns an object that represents the font for a Characters, Chart, Axis, Hyperlink, Legend, Shape, Control, or TextFrame object.
     *
     * @return the font Impl
     */
    public Font getFontImpl()
    {
        writeLog("DataTable::getFont");
        // A new Font is made on each call and wraps the same table object.
        return new Font(getApplication(), getParent(), mDataTable);
    }

    /**
     * Sets the horizontal border.
     * 
     * @param value the new horizontal border
     */
    public void setHasBorderHorizontal(boolean value)
    {
        invoke(this, "setHasBorderHorizontalImpl", new Class<?>[] { boolean.class }, new Object[] { value });
    }

    /**
     * Sets the horizontal border Impl.
     * 
     * @param value the new horizontal border Impl
     */
    public void setHasBorderHorizontalImpl(boolean value)
    {
        writeLog("DataTable::setHasBorderHorizontal(" + value + ")");
        // Border flags use one bit per edge: 0x2 horizontal, 0x4 vertical and 0x8 outline.
        int newFlags = mDataTable.getBorderFlags();
        if (value) {
            newFlags = newFlags | 0x0002;
            mDataTable.setBorderFlags(newFlags);
        }else {
            // Clearing keeps every other bit in the low four; flags 0xE become 0xC, and bits above
            // 0xF are dropped as well.
            newFlags = newFlags & 0x000D;
            mDataTable.setBorderFlags(newFlags);
        }
    }

    /**
     * Checks for horizontal border.
     * 
     * @return true, if successful
     */
    public boolean hasBorderHorizontal()
    {
        return (Boolean) invoke(this, "hasBorderHorizontalImpl", null, null);
    }

    /**
     * Checks for horizontal border Impl.
     * 
     * @return true, if successful
     */
    public boolean hasBorderHorizontalImpl()
    {
        writeLog("DataTable::hasBorderHorizontal");
        int flags = mDataTable.getBorderFlags();
        // Tests only bit 0x2, so the other bits have no effect on the result.
        if ((flags & 0x0002) == 0x0002) return true;
        return false;
    }

    /**
     * Sets the vertical border.
     * 
     * @param value the new vertical border
     */
    public void setHasBorderVertical(boolean value)
    {
        invoke(this, "setHasBorderVerticalImpl", new Class<?>[] { boolean.class }, new Object[] { value });
    }

    /**
     * Sets the vertical border Impl.
     * 
     * @param value the new vertical border Impl
     */
    public void setHasBorderVerticalImpl(boolean value)
    {
        writeLog("DataTable::setHasBorderVertical(" + value + ")");
        int newFlags = mDataTable.getBorderFlags();
        if (value) {
            newFlags = newFlags | 0x0004;
            mDataTable.setBorderFlags(newFlags);
        }else {
            // 0xB keeps bits 0x1, 0x2 and 0x8; flags 0xE become 0xA, and bits above 0xF are
            // dropped.
            newFlags = newFlags & 0x000B;
            mDataTable.setBorderFlags(newFlags);
        }
    }

    /**
     * Checks for vertical border.
     * 
     * @return true, if successful
     */
    public boolean hasBorderVertical()
    {
        return (Boolean) invoke(this, "hasBorderVerticalImpl", null, null);
    }

    /**
     * Checks for vertical border Impl.
     * 
     * @return true, if successful
     */
    public boolean hasBorderVerticalImpl()
    {
        writeLog("DataTable::hasBorderVertical");
        int flags = mDataTable.getBorderFlags();
        // Tests only bit 0x4.
        if ((flags & 0x0004) == 0x0004) return true;
        return false;
    }

    /**
     * Sets the border outline.
     * 
     * @param value the new border outline
     */
    public void setHasBorderOutline(boolean value)
    {
        invoke(this, "setHasBorderOutlineImpl", new Class<?>[] { boolean.class }, new Object[] { value });
    }

    /**
     * Sets the border outline Impl.
     * 
     * @param value the new border outline Impl
     */
    public void setHasBorderOutlineImpl(boolean value)
    {
        writeLog("DataTable::setHasBorderOutline(" + value + ")");
        int newFlags = mDataTable.getBorderFlags();
        if (value) {
            newFlags = newFlags | 0x0008;
            mDataTable.setBorderFlags(newFlags);
        }else {
            // 0x7 keeps the three low bits; flags 0xE become 0x6, and bits above 0xF are dropped.
            newFlags = newFlags & 0x0007;
            mDataTable.setBorderFlags(newFlags);
        }
    }

    /**
     * Checks for border outline.
     * 
     * @return true, if successful
     */
    public boolean hasBorderOutline()
    {
        return (Boolean) invoke(this, "hasBorderOutlineImpl", null, null);
    }

    /**
     * Checks for border outline Impl.
     * 
     * @return true, if successful
     */
    public boolean hasBorderOutlineImpl()
    {
        writeLog("DataTable::hasBorderOutline");
        int flags = mDataTable.getBorderFlags();
        // Tests only bit 0x8.
        if ((flags & 0x0008) == 0x0008) return true;
        return false;
    }

    /**
     * Selects the object.
     */
    public void select()
    {
        invoke(this, "selectImpl", null, null);
    }

    /**
     * Selects the object Impl.
     */
    public void selectImpl()
    {
        writeLog("DataTable::select");
        // Selects only when the parent is a Chart; with any other parent the call does nothing.
        if (getParent() instanceof Chart) {
            ((Chart)getParent()).select(true);
        }
    }

    /**
     * Sets the show legend key.
     * 
     * @param value the new show legend key
     */
    public void setShowLegendKey(boolean value)
    {
        invoke(this, "setShowLegendKeyImpl", new Class<?>[] { boolean.class }, new Object[] { value });
    }

    /**
     * Sets the show legend key Impl.
     * 
     * @param value the new show legend key Impl
     */
    public void setShowLegendKeyImpl(boolean value)
    {
        writeLog("DataTable::setShowLegendKey(" + value + ")");
        // The legend-key flag is stored on the table object itself, not in a settings store.
        mDataTable.setShowLegendKey(value);
    }

    /**
     * Checks if is show legend key.
     * 
     * @return true, if is show legend key
     */
    public boolean isShowLegendKey()
    {
        return (Boolean) invoke(this, "isShowLegendKeyImpl", null, null);
    }

    /**
     * Checks if is show legend key Impl.
     * 
     * @return true, if is show legend key Impl
     */
    public boolean isShowLegendKeyImpl()
    {
        writeLog("DataTable::isShowLegendKey");
        return mDataTable.isShowLegendKey();
    }
}
