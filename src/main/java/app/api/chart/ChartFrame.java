package app.api.chart;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.File;

import app.clipboard.ShapeObject;
import app.model.attr.AttributeSink;
import app.text.attrs.FontAttributes;
import emo.chart.control.AuxHandleSet;
import emo.chart.control.ChartLegend;
import emo.chart.control.ChartTitle;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.system.AppContext2;

/**
 * A chart as the sheets, the dialogs and the macro model reach it: its document and data source,
 * its titles, legend and axes, its formats (font, lines, borders, fill), its templates, its place
 * on the sheets, and the commands and dialogs that change it. The chart control implements it.
 */
public interface ChartFrame {
	void applyWizardChange(int kind, int index, int value);
	boolean isReadOnly();
	ChartLegend getHeaderHandle();
	ChartTitle getOwner();
	void ensureTitleHandle();
	ChartTitle getXAxisHandle();
	ChartTitle getYAxisHandle();
	ChartTitle getSeriesHandle();
	ChartTitle getLabelHandle();
	AuxHandleSet getAuxHandles();
	void endEdit();
	boolean hasActiveEdit();
	void setDocument(DoorData document);
	void setChartFont(FontAttributes fontAttr);
	FontAttributes getChartFont();
	LineFormat getLineFormat();
	void setLineFormat(LineFormat data);
	AttributeSink getTextStyle();
	void setTextStyle(AttributeSink sa);
	BorderFormat getBorderFormat();
	void setBorderFormat(BorderFormat data);
	void setAreaBit1(boolean b);
	boolean isAreaBit1();
	void setAreaBit2(boolean b);
	boolean isAreaBit2();
	AuxHandleSet getSettings();
	void setChartType(int dataRow, int seriesCount);
	/** The chart type (the high half of the chart's type attribute). */
	int getOriginX();
	/** The chart subtype (the low half of the chart's type attribute). */
	int getOriginY();
	int setDataSource(String dataRange, int seriesCount);
	String getDataSource();
	void setSeriesOption(boolean b);
	int getSeriesOrientation();
	void setTitle(int chartElementType, String captionText);
	AuxHandleSet getOutline();
	void setDisplayBit2(boolean b);
	boolean isDisplayBit3();
	void setDisplayBit3(boolean b);
	boolean isDisplayOption(int enum_);
	void setDisplayOption(int enum_, boolean b);
	AuxHandleSet getFlags();
	void setFillEnabled(boolean b);
	boolean isFillEnabled();
	void resetData();
	ShapeObject getShapeHandle();
	void moveToCell(String chartName, int row, int col);
	void moveToSheet(String chartName);
	void moveToNewSheet(String chartName);
	void loadTemplate(String filePath);
	void addChartListener(ChartListener lis);
	void removeChartListener(ChartListener lis);
	void saveTemplate(String templateName);
	void exportToFile(File file);
	void onStateChanged(int countPage);
	int getStyleFlags();
	void setStyleFlags(int childStatesFlags);
	int getStyleFlagsAlt();
	void setStyleFlagsAlt(int childStatesFlags);
	String getTemplatesPath();
	int getScaledWidth();
	int getScaledHeight();
	String getTopLeftCell();
	String getBottomRightCell();
	AppContext2 getAppContext();
	void setChartIndex(int chartIndex);
	int getChartIndex();
	DoorData getDocument();
	void setParentMediator(IShapeMediator mediator);
	IShapeMediator getParentMediator();
	AttrTable getAttrTable();
	void openFormatDialog(boolean flag);
	void applyFillColor(AppContext2 context, int type, Color color);
	void applyFont(String name, float size, boolean flag, int style, Color color, int type);
	void resetFont();
	boolean isFirstAxisShown();
	boolean isSecondAxisShown();
	String getTipText(MouseEvent event, String text);
	void showWizard(AppContext2 context);
	boolean applySelection(int[] ids, int from, int to);
	void showOptionsDialog(AppContext2 context);
	int[] getSelectedSeries();
	int getActiveSeries();
	void setActiveSeries(int series);
	void applyLineColor(AppContext2 context, int type, Color color);
	void performCommand(int command, boolean flag, int value);
}
