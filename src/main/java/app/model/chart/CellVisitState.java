package app.model.chart;

import app.model.attr.AttributeSink;
import app.text.attrs.FontAttributes;
import doc.edit.ShapeEditor;

/**
 * One series of a chart as its binder (app.chart.props.BinderImpl) reads and writes it through
 * the editor of the chart: the series' line, fill, format and font, the same per point (item),
 * its selection in the chart and the data labels it hands out (toCheckBoxUtility). The macro
 * objects of a series (Series, Border) hold one.
 */
public interface CellVisitState {

    /** The index of the series in the chart. */
    int getSheetIndex();

    LegendStyle getLineStyle();

    void setLineStyle(LegendStyle surface);

    void setFormat(AttributeSink attributes);

    AttributeSink getFormat();

    boolean isShown();

    void setShown(boolean shown);

    /** The data labels of the series. */
    CheckBoxUtility toCheckBoxUtility();

    /** Selects the series in the chart (false clears the selection). */
    void setSelectionMode(boolean selected);

    boolean isSelectionMode();

    /** Applies the settings, line and format given (null where unchanged) to the point. */
    void applyCell(int item, SettingsStore settings, LegendStyle surface, AttributeSink attributes, boolean flag);

    void setFontAttributes(FontAttributes font);

    FontAttributes getFontAttributes();

    void setLocked(boolean locked);

    boolean isLocked();

    LegendStyle getLineStyleAlt();

    void setLineStyleAlt(LegendStyle surface);

    AttributeSink getFormatAlt();

    void setFormatAlt(AttributeSink attributes);

    FillInfo getFillInfo();

    void setFillInfo(FillInfo fill);

    /** Applies line, format, font and fill given (null where unchanged) to the point. */
    void applyCellFormat(int item, LegendStyle surface, AttributeSink attributes, boolean flag, FontAttributes font, FillInfo fill);

    LegendStyle getLineStyleAt(int item);

    FillInfo getFillInfoAt(int item);

    SettingsStore getBorderAt(int item);

    AttributeSink getFormatAt(int item);

    FontAttributes getFontAtIndex(int item);

    AttributeSink getFormatAltAt(int item);

    LegendStyle getLineStyleTemp(int item);

    void setAltSelectionMode(boolean selected);

    boolean isAltSelectionMode();

    /** The editor of the chart the series belongs to. */
    ShapeEditor getContext();

    int getMode();

    void setMode(int mode);
}
