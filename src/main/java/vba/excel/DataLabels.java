package vba.excel;

import app.model.chart.AlignmentSettings;
import app.model.chart.CheckBoxUtility;
import app.model.chart.LineChain;
import app.model.chart.SettingsStore;
import app.chart.props.PanelStyleSet;

import vba.office.OfficeBaseImpl;

/**
 * The Class DataLabels.
 */
public class DataLabels extends OfficeBaseImpl
{
    
    /** The parent. */
    private Object parent;
    
    /** The Constant clsid. */
    private static final short clsid  = (short) 0x0805;

    /** The m data labels. */
    private CheckBoxUtility mDataLabels;

    /**
     * Instantiates a new data labels.
     *
     * @param app the app
     * @param parent the parent
     * @param dataLabels the data labels
     */
    public DataLabels(Object app, Object parent, CheckBoxUtility dataLabels)
    {
        // The parent is kept in a field of its own because selectImpl casts it to Series to reach
        // the owning chart.
        super(app, parent);
        this.parent = parent;
        mDataLabels = dataLabels;
    }

    /**
     * Returns or sets a value indicating whether text in the specified data label automatically resizes when the data label size changes.
     *
     * @param autoScaleFont the new auto scale font
     */
    public void setAutoScaleFont(boolean autoScaleFont)
    {
        // Every public accessor forwards to its Impl method by name through invoke, so renaming an
        // Impl method or changing its parameter types breaks the call at run time, not at compile
        // time.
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
        writeLog("DataLabels::setAutoScaleFont(" + autoScaleFont + ")");
    }

    /**
     * Returns or sets a value indicating whether text in the specified data label automatically resizes when the data label size changes.
     *
     * @return true, if is auto scale font
     */
    public boolean isAutoScaleFont()
    {
        // The cast unboxes the result of invoke, so a null result would throw a
        // NullPointerException here.
        return (Boolean) invoke(this, "isAutoScaleFontImpl", null, null);
    }

    /**
     * Returns or sets a value indicating whether text in the specified data label automatically resizes when the data label size changes.
     *
     * @return true, if is auto scale font Impl
     */
    public boolean isAutoScaleFontImpl()
    {
        writeLog("DataLabels::isAutoScaleFont");
        // Always false, whatever was passed to setAutoScaleFont.
        return false;
    }

    /**
     * Returns or sets a value indicating whether text in the specified data label can be generated automatically.
     *
     * @param autoText the new auto text
     */
    public void setAutoText(boolean autoText)
    {
        invoke(this, "setAutoTextImpl", new Class<?>[] { boolean.class }, new Object[] { autoText });
    }

    /**
     * Returns or sets a value indicating whether text in the specified data label can be generated automatically.
     *
     * @param autoText the new auto text Impl
     */
    public void setAutoTextImpl(boolean autoText)
    {
        // Only logs; the value is not stored anywhere.
        writeLog("DataLabels::setAutoText(" + autoText + ")");
    }

    /**
     * Returns or sets a value indicating whether text in the specified data label can be generated automatically.
     *
     * @return true, if is auto text
     */
    public boolean isAutoText()
    {
        return (Boolean) invoke(this, "isAutoTextImpl", null, null);
    }

    /**
     * Returns or sets a value indicating whether text in the specified data label can be generated automatically.
     *
     * @return true, if is auto text Impl
     */
    public boolean isAutoTextImpl()
    {
        writeLog("DataLabels::isAutoText");
        // Always false, whatever was passed to setAutoText.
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
     * Gets the border.
     *
     * @return the border Impl
     */
    public Border getBorderImpl()
    {
        writeLog("DataLabels::getBorder");
        // Always null, so callers must check for null before using the border.
        return null;
    }

    /**
     * Returns the number of data labels.
     *
     * @return the int
     */
    public int getCount()
    {

        // The cast to int unboxes the result, so a null result would throw here.
        return (int) invoke(this, "getCountImpl", null, null);

    }

    /**
     * Returns the number of data labels.
     *
     * @return the int Impl
     */
    public int getCountImpl()
    {
        writeLog("DataLabels::getCount");
        // Always 0, even though item builds labels for any index.
        return 0;
    }

    /**
     * Deletes the object.
     */
    public Object delete()
    {
        return invoke(this, "deleteImpl", null, null);
    }

    /**
     * Deletes the object.
     *
     * @return the object Impl
     */
    public Object deleteImpl()
    {
        writeLog("DataLabels::delete");
        // Nothing is removed; the call only logs and returns null.
        return null;
    }

    /**
     * Fill.
     *
     * @return the fill format
     */
    public FillFormat getFill()
    {
        return (FillFormat) invoke(this, "getFillImpl", null, null);
    }

    /**
     * Fill.
     *
     * @return the fill format Impl
     */
    public FillFormat getFillImpl()
    {
        writeLog("DataLabels::getFill");
        // Always null, so callers must check for null before using the fill.
        return null;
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
        writeLog("DataLabels::getFont");
        // Always null, so callers must check for null before using the font.
        return null;
    }

    /**
     * Returns or sets a constant that indicates where horizontal alignment is positioned in the data label.
     *
     * @return the horizontal alignment
     */
    public Object getHorizontalAlignment()
    {

        return invoke(this, "getHorizontalAlignmentImpl", null, null);

    }

    /**
     * Returns or sets a constant that indicates where horizontal alignment is positioned in the data label.
     *
     * @return the horizontal alignment Impl
     */
    public Object getHorizontalAlignmentImpl()
    {
        writeLog("DataLabels::getHorizontalAlignment");
        // Returns the boxed Integer 0; the value passed to setHorizontalAlignment is never stored.
        return 0;
    }

    /**
     * Returns or sets a constant that indicates where horizontal alignment is positioned in the data label.
     *
     * @param align the new horizontal alignment
     */
    public void setHorizontalAlignment(Object align)
    {
        invoke(this, "setHorizontalAlignmentImpl", new Class<?>[] { Object.class }, new Object[] { align });
    }

    /**
     * Returns or sets a constant that indicates where horizontal alignment is positioned in the data label.
     *
     * @param align the new horizontal alignment Impl
     */
    public void setHorizontalAlignmentImpl(Object align)
    {
        // Only logs; the alignment is not applied.
        writeLog("DataLabels::setHorizontalAlignment(" + align + ")");
    }

    /**
     * Interior.
     *
     * @return the interior
     */
    public Interior getInterior()
    {
        return (Interior) invoke(this, "getInteriorImpl", null, null);
    }

    /**
     * Interior.
     *
     * @return the interior Impl
     */
    public Interior getInteriorImpl()
    {
        writeLog("DataLabels::getInterior");
        // Always null, so callers must check for null before using the interior.
        return null;
    }

    /**
     * Returns a single object from a collection.
     *
     * @param index the index
     * @return the data label
     */
    public DataLabel item(Object index)
    {
        return (DataLabel) invoke(this, "itemImpl", new Class<?>[] { Object.class }, new Object[] { index });
    }

    /**
     * Returns a single object from a collection.
     *
     * @param index the index
     * @return the data label Impl
     */
    public DataLabel itemImpl(Object index)
    {
        // The index is not checked against getCount, which always returns 0.
        writeLog("DataLabels::item(" + index + ")");
        // A new DataLabel is made on every call and wraps the same mDataLabels, so two calls with
        // the same index give two distinct objects.
        return new DataLabel((Application)getApplication(), this, mDataLabels, index);
    }

    /**
     * Returns the name of an object.
     *
     * @return the name
     */
    public String getName()
    {
        return (String) invoke(this, "getNameImpl", null, null);
    }

    /**
     * Returns the name of an object.
     *
     * @return the name Impl
     */
    public String getNameImpl()
    {
        writeLog("DataLabels::getName");
        return "";
    }

    /**
     * Returns or sets the format code for the object.
     *
     * @return the number format
     */
    public String getNumberFormat()
    {
        return (String) invoke(this, "getNumberFormatImpl", null, null);
    }

    /**
     * Returns or sets the format code for the object.
     *
     * @return the number format Impl
     */
    public String getNumberFormatImpl()
    {
        writeLog("DataLabels::getNumberFormat");
        // Fails with a NullPointerException if the line chain is null.
        String string = mDataLabels.getLineChain().getNumberFormat();
        // A null format is reported as "General" so callers always get a usable format code.
        if (string == null) string = "General";
        return string;
    }

    /**
     * Returns or sets the format code for the object.
     *
     * @param format the format
     */
    public void setNumberFormat(String format)
    {
        invoke(this, "setNumberFormatImpl", new Class<?>[] { String.class }, new Object[] { format });
    }

    /**
     * Returns or sets the format code for the object.
     *
     * @param format the format
     */
    public void setNumberFormatImpl(String format)
    {
        writeLog("DataLabels::setNumberFormat(" + format + ")");
        // The chain is read, changed and written back so the stored labels take the new settings.
        LineChain line = mDataLabels.getLineChain();
        line.setNumberFormat(format);
        // Type 11 marks the format as a custom code given by the caller.
        line.setFormatType(11);
        // An explicit format replaces any format linked to the source, so the link flag is
        // cleared.
        line.setLinked(false);
        // Writing the chain back is needed for the change to reach the stored labels.
        mDataLabels.setLineChain(line);
    }

    /**
     * Sets the number format linked.
     *
     * @param linked the new number format linked
     */
    public void setNumberFormatLinked(boolean linked)
    {
        invoke(this, "setNumberFormatLinkedImpl", new Class<?>[] { boolean.class }, new Object[] { linked });
    }

    /**
     * Sets the number format linked Impl.
     *
     * @param linked the new number format linked Impl
     */
    public void setNumberFormatLinkedImpl(boolean linked)
    {
        writeLog("DataLabels::setNumberFormatLinked(" + linked + ")");
        // Only the link flag changes; the stored format code stays as it was.
        LineChain line = mDataLabels.getLineChain();
        line.setLinked(linked);
        mDataLabels.setLineChain(line);
    }

    /**
     * Checks if is number format linked.
     *
     * @return true, if is number format linked
     */
    public boolean isNumberFormatLinked()
    {

        return (Boolean) invoke(this, "isNumberFormatLinkedImpl", null, null);
    }

    /**
     * Checks if is number format linked Impl.
     *
     * @return true, if is number format linked Impl
     */
    public boolean isNumberFormatLinkedImpl()
    {
        writeLog("DataLabels::isNumberFormatLinked");
        LineChain line = mDataLabels.getLineChain();
        // Reads the same flag that setNumberFormat clears, so it is false after any call to
        // setNumberFormat.
        return line.isLinked();
    }

    /**
     * Returns or sets the format code for the object, using the language set in Microsoft Excel. This property is available only for objects that implement Value.
     *
     * @return the number format local
     */
    public Object getNumberFormatLocal()
    {

        return invoke(this, "getNumberFormatLocalImpl", null, null);

    }

    /**
     * Returns or sets the format code for the object, using the language set in Microsoft Excel. This property is available only for objects that implement Value.
     *
     * @return the number format local Impl
     */
    public Object getNumberFormatLocalImpl()
    {
        writeLog("DataLabels::getNumberFormatLocal");
        // Always null; the local format is neither stored nor derived from NumberFormat.
        return null;
    }

    /**
     * Returns or sets the format code for the object, using the language set in Microsoft Excel. This property is available only for objects that implement Value.
     *
     * @param fmt the fmt
     */
    public void setNumberFormatLocal(Object fmt)
    {
        invoke(this, "setNumberFormatLocalImpl", new Class<?>[] { Object.class }, new Object[] { fmt });
    }

    /**
     * Returns or sets the format code for the object, using the language set in Microsoft Excel. This property is available only for objects that implement Value.
     *
     * @param fmt the fmt
     */
    public void setNumberFormatLocalImpl(Object fmt)
    {
        // Only logs; the value is not stored.
        writeLog("DataLabels::setNumberFormatLocal(" + fmt + ")");
    }

    /**
     * Returns or sets the text orientation of the data labels.
     *
     * @return the orientation
     */
    public Object getOrientation()
    {

        return invoke(this, "getOrientationImpl", null, null);

    }

    /**
     * Returns or sets the text orientation of the data labels.
     *
     * @return the orientation Impl
     */
    public Object getOrientationImpl()
    {
        writeLog("DataLabels::getOrientation");
        // Fails with a NullPointerException if no alignment settings are stored.
        AlignmentSettings align = mDataLabels.getAlignment();
        // The stored orientation has the opposite sign to the one this object exposes, so it is
        // negated on the way out; a stored -45 is returned as 45.
        return -align.getOrientation();
    }

    /**
     * Returns or sets the text orientation of the data labels.
     *
     * @param orientation the orientation
     */
    public void setOrientation(Object orientation)
    {
        invoke(this, "setOrientationImpl", new Class<?>[] { Object.class }, new Object[] { orientation });
    }

    /**
     * Returns or sets the text orientation of the data labels.
     *
     * @param orientation the orientation
     */
    public void setOrientationImpl(Object orientation)
    {
        writeLog("DataLabels::setOrientation(" + orientation + ")");
        // Values that are not numbers are ignored, and the alignment is then not written back.
        if (orientation instanceof Number) {
            AlignmentSettings align = mDataLabels.getAlignment();
            // Negated on the way in to match getOrientationImpl; 45 is stored as -45, and doubles
            // are truncated first, so 30.7 is stored as -30.
            align.setOrientation(-((Number)orientation).intValue());
            mDataLabels.setAlignment(align);
        }
    }

    /**
     * Gets the position.
     *
     * @return the position
     */
    public int getPosition()
    {
        return (int) invoke(this, "getPositionImpl", null, null);
    }

    /**
     * Gets the position Impl.
     *
     * @return the position Impl
     */
    public int getPositionImpl()
    {
        writeLog("DataLabels::getPosition");
        // Always 0; the value passed to setPosition is never stored.
        return 0;
    }

    /**
     * Sets the position.
     *
     * @param pos the new position
     */
    public void setPosition(int pos)
    {

        invoke(this, "setPositionImpl", new Class<?>[] { int.class }, new Object[] { pos });
    }

    /**
     * Sets the position Impl.
     *
     * @param pos the new position Impl
     */
    public void setPositionImpl(int pos)
    {
        // Only logs; the position is not applied.
        writeLog("DataLabels::setPosition(" + pos + ")");
    }

    /**
     * Returns or sets a constant that determines the reading order for text in a chart.
     *
     * @return the reading order
     */
    public int getReadingOrder()
    {

        return (int) invoke(this, "getReadingOrderImpl", null, null);

    }

    /**
     * Returns or sets a constant that determines the reading order for text in a chart.
     *
     * @return the reading order Impl
     */
    public int getReadingOrderImpl()
    {
        writeLog("DataLabels::getReadingOrder");
        // Always 0; the value passed to setReadingOrder is never stored.
        return 0;
    }

    /**
     * Returns or sets a constant that determines the reading order for text in a chart.
     *
     * @param order the order
     */
    public void setReadingOrder(int order)
    {

        invoke(this, "setReadingOrderImpl", new Class<?>[] { int.class }, new Object[] { order });

    }

    /**
     * Returns or sets a constant that determines the reading order for text in a chart.
     *
     * @param order the order
     */
    public void setReadingOrderImpl(int order)
    {
        // Only logs; the reading order is not applied.
        writeLog("DataLabels::setReadingOrder(" + order + ")");
    }

    /**
     * Selects the specified object.
     *
     * @return the object
     */
    public Object select()
    {

        return invoke(this, "selectImpl", null, null);

    }

    /**
     * Selects the specified object.
     *
     * @return the object Impl
     */
    public Object selectImpl()
    {
        writeLog("DataLabels::select");
        // Assumes the parent is a Series inside a SeriesCollection owned by a Chart; any other
        // parent fails here with a ClassCastException.
        SeriesCollection series = (SeriesCollection)((Series)parent).getParent();
        Chart chart = (Chart)series.getParent();
        // The chart is selected first so that the labels are selected inside an active chart.
        chart.select(true);
        mDataLabels.setSelected(true);
        // Always returns TRUE; no failure is ever reported through the return value.
        return Boolean.TRUE;
    }

    /**
     * Returns or sets the separator for the data label text.
     *
     * @return the separator
     */
    public Object getSeparator()
    {

        return invoke(this, "getSeparatorImpl", null, null);

    }

    /**
     * Returns or sets the separator for the data label text.
     *
     * @return the separator Impl
     */
    public Object getSeparatorImpl()
    {
        writeLog("DataLabels::getSeparator");
        // Assumes the wrapped labels object is also a PanelStyleSet; otherwise the cast throws a
        // ClassCastException.
        SettingsStore settings = ((PanelStyleSet) mDataLabels).getSettings();
        return settings.getSeparator();
    }

    /**
     * Returns or sets the separator for the data label text.
     *
     * @param separator the separator
     */
    public void setSeparator(Object separator)
    {

        invoke(this, "setSeparatorImpl", new Class<?>[] { Object.class }, new Object[] { separator });

    }

    /**
     * Returns or sets the separator for the data label text.
     *
     * @param separator the separator
     */
    public void setSeparatorImpl(Object separator)
    {
        writeLog("DataLabels::setSeparator(" + separator + ")");
        SettingsStore settings = ((PanelStyleSet) mDataLabels).getSettings();
        // Values that are not strings leave the separator as it was, but the settings are still
        // written back.
        if (separator instanceof String) {
            String sepa = (String) separator;
            settings.setSeparator(sepa);
        }
        ((PanelStyleSet) mDataLabels).setSettings(settings);
    }

    /**
     * Sets the shadow.
     *
     * @param shadow the new shadow
     */
    public void setShadow(boolean shadow)
    {
        invoke(this, "setShadowImpl", new Class<?>[] { boolean.class }, new Object[] { shadow });
    }

    /**
     * Sets the shadow Impl.
     *
     * @param shadow the new shadow Impl
     */
    public void setShadowImpl(boolean shadow)
    {
        writeLog("DataLabels::setShadow(" + shadow + ")");
        mDataLabels.setShadow(shadow);
    }

    /**
     * Gets the shadow.
     *
     * @return the shadow
     */
    public boolean isShadow()
    {
        return (Boolean) invoke(this, "isShadowImpl", null, null);
    }

    /**
     * Gets the shadow Impl.
     *
     * @return the shadow Impl
     */
    public boolean isShadowImpl()
    {
        writeLog("DataLabels::isShadow");
        return mDataLabels.isShadow();
    }

    /**
     * Sets the show bubble size.
     *
     * @param show the new show bubble size
     */
    public void setShowBubbleSize(boolean show)
    {
        invoke(this, "setShowBubbleSizeImpl", new Class<?>[] { boolean.class }, new Object[] { show });
    }

    /**
     * Sets the show bubble size Impl.
     *
     * @param show the new show bubble size Impl
     */
    public void setShowBubbleSizeImpl(boolean show)
    {
        writeLog("DataLabels::setShowBubbleSize(" + show + ")");
        // Each show flag is changed on the fetched settings, which are then stored again so the
        // change takes effect.
        SettingsStore settings = ((PanelStyleSet) mDataLabels).getSettings();
        settings.setShowBubbleSize(show);
        ((PanelStyleSet) mDataLabels).setSettings(settings);
    }

    /**
     * Gets the show bubble size.
     *
     * @return the show bubble size
     */
    public boolean isShowBubbleSize()
    {
        return (Boolean) invoke(this, "isShowBubbleSizeImpl", null, null);
    }

    /**
     * Checks if is show bubble size Impl.
     *
     * @return true, if is show bubble size Impl
     */
    public boolean isShowBubbleSizeImpl()
    {
        writeLog("DataLabels::isShowBubbleSize");
        SettingsStore settings = ((PanelStyleSet) mDataLabels).getSettings();
        return settings.isShowBubbleSize();
    }

    /**
     * Sets the show category name.
     *
     * @param show the new show category name
     */
    public void setShowCategoryName(boolean show)
    {
        invoke(this, "setShowCategoryNameImpl", new Class<?>[] { boolean.class }, new Object[] { show });
    }

    /**
     * Sets the show category name Impl.
     *
     * @param show the new show category name Impl
     */
    public void setShowCategoryNameImpl(boolean show)
    {
        writeLog("DataLabels::setShowCategoryName(" + show + ")");
        SettingsStore settings = ((PanelStyleSet) mDataLabels).getSettings();
        settings.setShowCategoryName(show);
        ((PanelStyleSet) mDataLabels).setSettings(settings);
    }

    /**
     * Checks if is show category name.
     *
     * @return true, if is show category name
     */
    public boolean isShowCategoryName()
    {
        return (Boolean) invoke(this, "isShowCategoryNameImpl", null, null);
    }

    /**
     * Checks if is show category name Impl.
     *
     * @return true, if is show category name Impl
     */
    public boolean isShowCategoryNameImpl()
    {
        writeLog("DataLabels::isShowCategoryName");
        SettingsStore settings = ((PanelStyleSet) mDataLabels).getSettings();
        return settings.isShowCategoryName();
    }

    /**
     * Sets the show legend key.
     *
     * @param show the new show legend key
     */
    public void setShowLegendKey(boolean show)
    {
        invoke(this, "setShowLegendKeyImpl", new Class<?>[] { boolean.class }, new Object[] { show });
    }

    /**
     * Sets the show legend key Impl.
     *
     * @param show the new show legend key Impl
     */
    public void setShowLegendKeyImpl(boolean show)
    {
        writeLog("DataLabels::setShowLegendKey(" + show + ")");
        SettingsStore settings = ((PanelStyleSet) mDataLabels).getSettings();
        settings.setShowLegendKey(show);
        ((PanelStyleSet) mDataLabels).setSettings(settings);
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
        writeLog("DataLabels::isShowLegendKey");
        SettingsStore settings = ((PanelStyleSet) mDataLabels).getSettings();
        return settings.isShowLegendKey();
    }

    /**
     * Returns or sets a Boolean value that determines whether data labels show the percentage of an individual value in relation to the total of all data series values for the total in stacked charts; the total is always 100%.
     *
     * @param show the new show percentage
     */
    public void setShowPercentage(boolean show)
    {
        invoke(this, "setShowPercentageImpl", new Class<?>[] { boolean.class }, new Object[] { show });
    }

    /**
     * Returns or sets a Boolean value that determines whether data labels show the percentage of an individual value in relation to the total of all data series values for the total in stacked charts; the total is always 100%.
     *
     * @param show the new show percentage Impl
     */
    public void setShowPercentageImpl(boolean show)
    {
        // Only logs; the value is not stored, so isShowPercentage stays false.
        writeLog("DataLabels::setShowPercentage(" + show + ")");
    }

    /**
     * Returns or sets a Boolean value that determines whether data labels show the percentage of an individual value in relation to the total of all data series values for the total in stacked charts; the total is always 100%.
     *
     * @return true, if is show percentage
     */
    public boolean isShowPercentage()
    {
        return (Boolean) invoke(this, "isShowPercentageImpl", null, null);
    }

    /**
     * Returns or sets a Boolean value that determines whether data labels show the percentage of an individual value in relation to the total of all data series values for the total in stacked charts; the total is always 100%.
     *
     * @return true, if is show percentage Impl
     */
    public boolean isShowPercentageImpl()
    {
        writeLog("DataLabels::isShowPercentage");
        // Always false, whatever was passed to setShowPercentage.
        return false;
    }

    /**
     * Returns or sets a value indicating whether the series name is displayed in the data label.
     *
     * @param show the new show series name
     */
    public void setShowSeriesName(boolean show)
    {
        invoke(this, "setShowSeriesNameImpl", new Class<?>[] { boolean.class }, new Object[] { show });
    }

    /**
     * Returns or sets a value indicating whether the series name is displayed in the data label.
     *
     * @param show the new show series name Impl
     */
    public void setShowSeriesNameImpl(boolean show)
    {
        writeLog("DataLabels::setShowSeriesName(" + show + ")");
        SettingsStore settings = ((PanelStyleSet) mDataLabels).getSettings();
        settings.setShowSeriesName(show);
        ((PanelStyleSet) mDataLabels).setSettings(settings);
    }

    /**
     * Returns or sets a value indicating whether the series name is displayed in the data label.
     *
     * @return true, if is show series name
     */
    public boolean isShowSeriesName()
    {
        return (Boolean) invoke(this, "isShowSeriesNameImpl", null, null);
    }

    /**
     * Returns or sets a value indicating whether the series name is displayed in the data label.
     *
     * @return true, if is show series name Impl
     */
    public boolean isShowSeriesNameImpl()
    {
        writeLog("DataLabels::isShowSeriesName");
        SettingsStore settings = ((PanelStyleSet) mDataLabels).getSettings();
        return settings.isShowSeriesName();
    }

    /**
     * Returns or sets a value indicating whether the value of the data marker is displayed as the data label text.
     *
     * @param show the new show value
     */
    public void setShowValue(boolean show)
    {
        invoke(this, "setShowValueImpl", new Class<?>[] { boolean.class }, new Object[] { show });
    }

    /**
     * Returns or sets a value indicating whether the value of the data marker is displayed as the data label text.
     *
     * @param show the new show value Impl
     */
    public void setShowValueImpl(boolean show)
    {
        writeLog("DataLabels::setShowValue(" + show + ")");
        SettingsStore settings = ((PanelStyleSet) mDataLabels).getSettings();
        settings.setShowValue(show);
        ((PanelStyleSet) mDataLabels).setSettings(settings);
    }

    /**
     * Returns or sets a value indicating whether the value of the data marker is displayed as the data label text.
     *
     * @return true, if is show value
     */
    public boolean isShowValue()
    {
        return (Boolean) invoke(this, "isShowValueImpl", null, null);
    }

    /**
     * Returns or sets a value indicating whether the value of the data marker is displayed as the data label text.
     *
     * @return true, if is show value Impl
     */
    public boolean isShowValueImpl()
    {
        writeLog("DataLabels::isShowValue");
        SettingsStore settings = ((PanelStyleSet) mDataLabels).getSettings();
        return settings.isShowValue();
    }

    /**
     * Returns or sets the type of label used in the chart.
     *
     * @return the type
     */
    public int getType()
    {

        return (int) invoke(this, "getTypeImpl", null, null);

    }

    /**
     * Returns or sets the type of label used in the chart.
     *
     * @return the type Impl
     */
    public int getTypeImpl()
    {
        writeLog("DataLabels::getType");
        // Always 0; the value passed to setType is never stored.
        return 0;
    }

    /**
     * Returns or sets the type of label used in the chart.
     *
     * @param type the type
     */
    public void setType(int type)
    {

        invoke(this, "setTypeImpl", new Class<?>[] { int.class }, new Object[] { type });

    }

    /**
     * Returns or sets the type of label used in the chart.
     *
     * @param type the type
     */
    public void setTypeImpl(int type)
    {
        // Only logs; the type is not applied.
        writeLog("DataLabels::setType(" + type + ")");

    }

    /**
     * Returns or sets a constant that indicates where vertical alignment is positioned in the data label.
     *
     * @return the vertical alignment
     */
    public Object getVerticalAlignment()
    {

        return invoke(this, "getVerticalAlignmentImpl", null, null);

    }

    /**
     * Returns or sets a constant that indicates where vertical alignment is positioned in the data label.
     *
     * @return the vertical alignment Impl
     */
    public Object getVerticalAlignmentImpl()
    {
        writeLog("DataLabels::getVerticalAlignment");
        AlignmentSettings align = mDataLabels.getAlignment();
        // Returns the stored constant unchanged, with no negation, unlike orientation.
        return (Object) align.getVerticalAlignment();
    }

    /**
     * Returns or sets a constant that indicates where vertical alignment is positioned in the data label.
     *
     * @param align the new vertical alignment
     */
    public void setVerticalAlignment(Object align)
    {

        invoke(this, "setVerticalAlignmentImpl", new Class<?>[] { Object.class }, new Object[] { align });
    }

    /**
     * Returns or sets a constant that indicates where vertical alignment is positioned in the data label.
     *
     * @param align the new vertical alignment Impl
     */
    public void setVerticalAlignmentImpl(Object align)
    {
        writeLog("DataLabels::setVerticalAlignment(" + align + ")");
        AlignmentSettings obj = mDataLabels.getAlignment();
        // Values that are not numbers leave the alignment as it was, but the settings are still
        // written back.
        if (align instanceof Number) {
            // Doubles are truncated to int, so 2.9 is stored as 2.
            obj.setVerticalAlignment(((Number) align).intValue());
        }
        mDataLabels.setAlignment(obj);
    }
}
