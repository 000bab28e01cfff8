/*
 * Exposes a chart to VBA-style macros as an Excel-like Chart object, wrapping a ChartFrame that is
 * also treated as a ChartControl. Most public methods pass the name and parameter types of a
 * matching Impl method to the inherited invoke. The Impl method logs the call, then reads or
 * writes the wrapped chart, its 3-D view, an edit task from its shape, or the worksheet holding
 * it. Helper objects such as the axes, legend, chart groups and series collection are built on
 * first request and then cached in fields. Two private switch tables, exact inverses of each
 * other, convert between a numeric chart type code and the chart's (type, subtype) origin pair.
 */
package vba.excel;

import app.chart.data.ChartStyles;
import app.clipboard.ShapeObject;
import app.model.chart.ChartDataLabelInfo;
import app.api.chart.ChartFrame;
import tools.office.save.SaveFailedException;
import emo.chart.control.AuxHandleSet;
import emo.chart.control.ChartControl;
import emo.chart.dialog.wizard.ChartEditTask;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.ss.ma.MWorksheet;
import emo.interfaces.ss.ma.SheetCollection;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Scripts;

/**
 * Many methods branch on the runtime type of getParent: a Workbook for a chart-sheet chart, a
 * ChartObject or a Shape for an embedded one. A parent of any other type usually makes the call a
 * no-op or return null, false or -1.
 */
public class Chart extends OfficeBaseImpl {
	private final static short clsid = (short)2024;

	/**
	 * Set once by the constructor. Much of the class casts this to ChartControl, so the object
	 * passed in must be both a ChartFrame and a ChartControl.
	 */
	ChartFrame mChart = null;

	/**
	 * Each helper field below starts null and is created by the first call of its getter. Later
	 * calls return that same instance, built from whatever mChart supplied at creation time.
	 */
	ChartArea chartArea = null;

	ChartTitle chartTitle = null;

	Axes axes = null;

	DataTable dataTable = null;

	Legend legend = null;

	/**
	 * A single ChartGroups instance is shared by every per-type group accessor, and each of them
	 * returns its item 1. Whichever accessor runs first creates it, passing this chart's parent
	 * rather than this chart.
	 */
	ChartGroups chartGroups = null;

	Floor floor = null;

	PlotArea plotArea = null;

	SeriesCollection seriesCollection = null;

	/**
	 * Non-null only when the chart sits on its own chart sheet. Naming, visibility and selection
	 * check it first and go to that sheet instead of to a ChartObject parent.
	 */
	Worksheet sheetChart = null;

	/**
	 * A chart that is not a ChartControl fails here with ClassCastException. For a chart-sheet
	 * chart the parent must be a Workbook, because the sheet wrapper is looked up in its
	 * Worksheets collection by the sheet model's index.
	 */
	public Chart(Object app, Object parent, ChartFrame chart) {
		super(app, parent);
		this.mChart = chart;
		ChartControl chartControl = (ChartControl) chart;
		// The binder of the chart's selected shape is cast to the sheet model that hosts the
		// chart. Its isChartSheet flag alone decides whether sheetChart is filled in.
		SheetModel2 sheet = (SheetModel2)chartControl.getSelectedShape().getBinder();
		if(sheet.isChartSheet()){
			sheetChart = (Worksheet)((Workbook)getParent()).getWorksheets().item(sheet.getIndex());
		}
	}


	/**
	 * Like the other public wrappers, this names its Impl method and passes its parameter types as
	 * a Class array. The string and the array have to be kept in step with the Impl method's name
	 * and signature.
	 */
	public ChartFrame getMChart(){
		return (ChartFrame) invoke(this, "getMChartImpl", null, null);
	}
	public ChartFrame getMChartImpl(){
		writeLog("Chart::getMChart");
        return this.mChart;
	}

	public ChartGroup getArea3DGroup(){
		return (ChartGroup) invoke(this, "getArea3DGroupImpl", null, null);
	}
	public ChartGroup getArea3DGroupImpl(){
		writeLog("Chart::getArea3DGroup");
        // The test reduces to origin X equal to 5 with origin Y of 3, 4 or 5, because the X != 5
        // clause can never be true once X is 5. For example, origin (5, 4) passes, while (5, 0)
        // and (1, 4) throw.
        if(mChart.getOriginX()==5&&(mChart.getOriginX()!=5 || (mChart.getOriginY()==3||
                mChart.getOriginY()==4||
                mChart.getOriginY()==5)))
        {
            if(this.chartGroups==null)
            {
                // The shared ChartGroups is created here only if no other group accessor has
                // created it yet.
                this.chartGroups=new ChartGroups(getApplication(),getParent(),this.mChart);
            }
            return (ChartGroup)this.chartGroups.item(1);
            }
        else
        {
        // A chart whose type does not match raises MacroRunException in the macro instead of
        // returning null.
        throw new MacroRunException("对象错误");
        }
	}

	public void setAutoScaling(boolean autoScaling){
		invoke(this, "setAutoScalingImpl", new Class[]{boolean.class}, new Object[]{autoScaling});
	}
	public void setAutoScalingImpl(boolean autoScaling){
		writeLog("Chart::setAutoScaling(" + autoScaling + ")");
        return ;
	}

	public boolean isAutoScaling(){
		return (Boolean) invoke(this, "isAutoScalingImpl", null, null);
	}
	public boolean isAutoScalingImpl(){
		writeLog("Chart::isAutoScaling");
        return false;
	}

	public ChartGroup getBar3DGroup(){
		return (ChartGroup) invoke(this, "getBar3DGroupImpl", null, null);
	}
	public ChartGroup getBar3DGroupImpl(){
		writeLog("Chart::getBar3DGroup");
        // This uses the same form of test as the area group, so it passes only for origin X 1 with
        // Y 3, 4 or 5. For example, (1, 3) returns the shared group and (1, 0) throws.
        if(mChart.getOriginX()==1 && (mChart.getOriginX()!= 1 || 
            (mChart.getOriginY()==3||
            mChart.getOriginY()==4||
            mChart.getOriginY()==5)))
        {
            if(this.chartGroups==null)
            {
               this.chartGroups=new ChartGroups(getApplication(),getParent(),this.mChart);
            }
            return (ChartGroup)this.chartGroups.item(1);
            }
        else
        {
            throw new MacroRunException("对象错误");
        }
	}

	public int getBarShape(){
		return (Integer) invoke(this, "getBarShapeImpl", null, null);
	}
	public int getBarShapeImpl(){
		writeLog("Chart::getBarShape");
		return 0;
	}

	public void setBarShape(int barShape){
		invoke(this, "setBarShapeImpl", new Class[]{int.class}, new Object[]{barShape});
	}
	public void setBarShapeImpl(int barShape){
		writeLog("Chart::setBarShape(" + barShape + ")");
        return ;
	}

	public ChartArea getChartArea(){
		return (ChartArea) invoke(this, "getChartAreaImpl", null, null);
	}
	/**
	 * Built from the chart's auxiliary handles, the same source PlotArea and the View3D accessors
	 * use. It receives this chart's parent, not this chart, as its parent.
	 */
	public ChartArea getChartAreaImpl(){
		writeLog("Chart::getChartArea");
        if (this.chartArea == null)
        {
            this.chartArea = new ChartArea(this.getApplication(), this.getParent(),
                this.mChart.getAuxHandles());
        }
        return this.chartArea;
	}

    /**
     * Private lazy builder used only by axesImpl. Unlike most helpers it gets this Chart as its
     * parent. The axis list is read from mChart once, when the Axes is first created.
     */
    private Axes getAxes()
    {
        if (this.axes == null)
        {
            this.axes = new Axes(getApplication(), this, mChart.getAxisList());
        }
        return this.axes;
    }

	public ChartTitle getChartTitle(){
		return (ChartTitle) invoke(this, "getChartTitleImpl", null, null);
	}
	public ChartTitle getChartTitleImpl(){
		writeLog("Chart::getChartTitle");
        // When the chart reports no title owner, ensureTitleHandle runs before getOwner is read
        // again for the ChartTitle constructor. Once cached, later calls skip both steps.
        if (this.chartTitle == null)
        {
            if (this.mChart.getOwner() == null)
            {
                this.mChart.ensureTitleHandle();
            }
            this.chartTitle = new ChartTitle(getApplication(), this,
                this.mChart.getOwner());
        }
        return this.chartTitle;
	}

	public void setChartStyle(Object chartStyle){
		invoke(this, "setChartStyleImpl", new Class[]{Object.class}, new Object[]{chartStyle});
	}
	/**
	 * A null or non-numeric argument falls back to style index 0. A fractional number is truncated
	 * by intValue, so 3.7 applies style 3.
	 */
	public void setChartStyleImpl(Object chartStyle){
		writeLog("Chart::setChartStyle(" + chartStyle + ")");
        int styleIdx = 0;
        if (chartStyle instanceof Number)
            styleIdx = ((Number)chartStyle).intValue();
        // The style is applied through the control's document and chartIndex fields, not through a
        // ChartFrame method, so this relies on the ChartControl cast.
        ChartStyles.applyStyle(((ChartControl)mChart).document, ((ChartControl)mChart).chartIndex, styleIdx);
        return;
	}

    /**
     * 获取当前应用的样式类型索引值
     */
	public Object getChartStyle(){
		return invoke(this, "getChartStyleImpl", null, null);
	}
	public Object getChartStyleImpl(){
		writeLog("Chart::getChartStyle");
        // Returns whatever ChartStyles.styleIndex reports for the control, boxed, so the public
        // getter can hand it back as an Object.
        return ChartStyles.styleIndex((ChartControl)mChart);
	}

	public void setChartType(int ChartType){
		invoke(this, "setChartTypeImpl", new Class[]{int.class}, new Object[]{ChartType});
	}
	public void setChartTypeImpl(int type){
		writeLog("Chart::setChartType(" + type + ")");
        // The numeric code becomes a (type, subtype) pair through transTypeToEIO; for example, 53
        // becomes {0, 2}. A code missing from that table yields {0, 0}, the same pair as 51, so an
        // unknown code does not fail.
        int[]temp = transTypeToEIO(type);
        mChart.setChartType(temp[0],temp[1]);
        return ;
	}

	/**
	 * Unlike most wrappers, this calls the Impl method directly instead of going through invoke.
	 */
	public void setSeriesType(int seriesType, int axis){
		setSeriesTypeImpl( seriesType,  axis);
	}
	public void setSeriesTypeImpl(int seriesType, int axis){
		writeLog("Chart::setSeriesType(" + seriesType + ")");
        int[]temp = transTypeToEIO(seriesType);
        // The code goes through the same conversion as setChartTypeImpl. axis is passed to
        // mChart.setSeriesType unchanged and is not included in the log line.
        mChart.setSeriesType(temp[0],temp[1],axis);
        return ;
	}

	public int getChartType(){
		return (Integer) invoke(this, "getChartTypeImpl", null, null);
	}
	public int getChartTypeImpl(){
		writeLog("Chart::getChartType");
        // Converts the current origin pair back to a single code. For example, origin (3, 4) gives
        // 69, and a pair missing from the table gives 0.
        return transTypeToExcel(mChart.getOriginX(),mChart.getOriginY());
	}

    /**
     * A nested switch maps an origin pair to one chart type code: the outer case picks the type
     * and the inner case picks the subtype. A pair that is not listed leaves the result at 0. Each
     * listed pair is the exact inverse of one entry in transTypeToEIO, so converting a pair to a
     * code and back yields the same pair.
     */
    private int transTypeToExcel(int type,int subType){
        int excelType = 0;
        switch(type){
            case 0:
                switch(subType){
                    case 0:
                        excelType = 51;
                        break;
                    case 1:
                        excelType = 52;
                        break;
                    case 2:
                        excelType = 53;
                        break;
                    case 3:
                        excelType = 54;
                        break;
                    case 4:
                        excelType = 55;
                        break;
                    case 5:
                        excelType = 56;
                        break;
                    // Subtype 6 leaves the 51–56 run and takes a negative code, which
                    // transTypeToEIO carries back to (0, 6).
                    case 6:
                        excelType = -4100;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch(subType){
                    case 0:
                        excelType = 57;
                        break;
                    case 1:
                        excelType = 58;
                        break;
                    case 2:
                        excelType = 59;
                        break;
                    case 3:
                        excelType = 60;
                        break;
                    case 4:
                        excelType = 61;
                        break;
                    case 5:
                        excelType = 62;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch(subType){
                    // Type 2 starts with a single-digit code, 4 for subtype 0, then continues with
                    // 63–67 and ends with a negative code for subtype 6.
                    case 0:
                        excelType = 4;
                        break;
                    case 1:
                        excelType = 63;
                        break;
                    case 2:
                        excelType = 64;
                        break;
                    case 3:
                        excelType = 65;
                        break;
                    case 4:
                        excelType = 66;
                        break;
                    case 5:
                        excelType = 67;
                        break;
                    case 6:
                        excelType = -4101;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch(subType){
                    case 0:
                        excelType = 5;
                        break;
                    case 1:
                        excelType = -4102;
                        break;
                    case 2:
                        excelType = 68;
                        break;
                    // Codes are not in ascending order here: subtype 3 gives 70 and subtype 4
                    // gives 69. transTypeToEIO reverses exactly this crossing, so a round trip
                    // still returns the same pair.
                    case 3:
                        excelType = 70;
                        break;
                    case 4:
                        excelType = 69;
                        break;
                    case 5:
                        excelType = 71;
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch(subType){
                    case 0:
                        excelType = -4169;
                        break;
                    case 1:
                        excelType = 74;
                        break;
                    case 2:
                        excelType = 75;
                        break;
                    // Type 4 has a similar crossing: subtypes 1 and 2 give 74 and 75, while
                    // subtypes 3 and 4 give 72 and 73.
                    case 3:
                        excelType = 72;
                        break;
                    case 4:
                        excelType = 73;
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch(subType){
                    case 0:
                        // Subtype 0 of type 5 gives the code 1, and subtype 3 gives a negative
                        // code. The other subtypes fill 76–79 in order.
                        excelType = 1;
                        break;
                    case 1:
                        excelType = 76;
                        break;
                    case 2:
                        excelType = 77;
                        break;
                    case 3:
                        excelType = -4098;
                        break;
                    case 4:
                        excelType = 78;
                        break;
                    case 5:
                        excelType = 79;
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch(subType){
                    case 0:
                        excelType = -4120;
                        break;
                    case 1:
                        excelType = 80;
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch(subType){
                    case 0:
                        excelType = -4151;
                        break;
                    case 1:
                        excelType = 81;
                        break;
                    case 2:
                        excelType = 82;
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch(subType){
                    case 0:
                        excelType = 15;
                        break;
                    case 1:
                        excelType = 87;
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                switch(subType){
                    case 0:
                        excelType = 88;
                        break;
                    case 1:
                        excelType = 89;
                        break;
                    case 2:
                        excelType = 90;
                        break;
                    case 3:
                        excelType = 91;
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                switch(subType){
                    case 0:
                        excelType = 92;
                        break;
                    case 1:
                        excelType = 93;
                        break;
                    case 2:
                        excelType = 94;
                        break;
                    case 3:
                        excelType = 95;
                        break;
                    case 4:
                        excelType = 96;
                        break;
                    case 5:
                        excelType = 97;
                        break;
                    case 6:
                        excelType = 98;
                        break;
                    default:
                        break;
                }
                break;
            case 11:
                switch(subType){
                    case 0:
                        excelType = 99;
                        break;
                    case 1:
                        excelType = 100;
                        break;
                    case 2:
                        excelType = 101;
                        break;
                    case 3:
                        excelType = 102;
                        break;
                    case 4:
                        excelType = 103;
                        break;
                    case 5:
                        excelType = 104;
                        break;
                    case 6:
                        excelType = 105;
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                switch(subType){
                    case 0:
                        excelType = 106;
                        break;
                    case 1:
                        excelType = 107;
                        break;
                    case 2:
                        excelType = 108;
                        break;
                    case 3:
                        excelType = 109;
                        break;
                    case 4:
                        excelType = 110;
                        break;
                    case 5:
                        excelType = 111;
                        break;
                    case 6:
                        excelType = 112;
                        break;
                    default:
                        break;
                }
                break;
            case 13:
                switch(subType){
                    case 0:
                        excelType = 83;
                        break;
                    case 1:
                        excelType = 84;
                        break;
                    case 2:
                        excelType = 85;
                        break;
                    case 3:
                        excelType = 86;
                        break;
                    default:
                        break;
                }
                break;
            // An unknown type also returns 0. transTypeToEIO does not list 0, so feeding this
            // result back through it gives {0, 0}.
            default:
                break;
        }
        return excelType;
    }
    /**
     * Reverse table: a code becomes a two-element array holding the type and the subtype. The
     * negative and single-digit codes come first, then 51–112 in order. A code that is not listed,
     * such as 0 or 50, takes the default and returns {0, 0}, which is also the pair listed for 51.
     */
    private int[] transTypeToEIO(int type){
        int eioType =0;
        int eioSubtype = 0;
        switch(type){
            case -4169:
                eioType = 4;
                eioSubtype = 0;
                break;
            case -4151:
                eioType = 7;
                eioSubtype = 0;
                break;
            case -4120:
                eioType = 6;
                eioSubtype = 0;
                break;
            case -4102:
                eioType = 3;
                eioSubtype = 1;
                break;
            case -4101:
                eioType = 2;
                eioSubtype = 6;
                break;
            case -4100:
                eioType = 0;
                eioSubtype = 6;
                break;
            case -4098:
                eioType = 5;
                eioSubtype = 3;
                break;
            case 1:
                eioType = 5;
                eioSubtype = 0;
                break;
            case 4:
                eioType = 2;
                eioSubtype = 0;
                break;
            case 5:
                eioType = 3;
                eioSubtype = 0;
                break;
            case 15:
                eioType = 8;
                eioSubtype = 0;
                break;
            case 51: 
                eioType = 0;
                eioSubtype = 0;
                break;
            case 52: 
                eioType = 0;
                eioSubtype = 1;
                break;
            case 53: 
                eioType = 0;
                eioSubtype = 2;
                break;
            case 54: 
                eioType = 0;
                eioSubtype = 3;
                break;
            case 55: 
                eioType = 0;
                eioSubtype = 4;
                break;
            case 56: 
                eioType = 0;
                eioSubtype = 5;
                break;
            case 57: 
                eioType = 1;
                eioSubtype = 0;
                break;
            case 58: 
                eioType = 1;
                eioSubtype = 1;
                break;
            case 59: 
                eioType = 1;
                eioSubtype = 2;
                break;
            case 60: 
                eioType = 1;
                eioSubtype = 3;
                break;
            case 61: 
                eioType = 1;
                eioSubtype = 4;
                break;
            case 62: 
                eioType = 1;
                eioSubtype = 5;
                break;
            case 63: 
                eioType = 2;
                eioSubtype = 1;
                break;
            case 64: 
                eioType = 2;
                eioSubtype = 2;
                break;
            case 65: 
                eioType = 2;
                eioSubtype = 3;
                break;
            case 66: 
                eioType = 2;
                eioSubtype = 4;
                break;
            case 67: 
                eioType = 2;
                eioSubtype = 5;
                break;
            case 68: 
                eioType = 3;
                eioSubtype = 2;
                break;
            case 69: 
                eioType = 3;
                eioSubtype = 4;
                break;
            case 70: 
                eioType = 3;
                eioSubtype = 3;
                break;
            case 71: 
                eioType = 3;
                eioSubtype = 5;
                break;
            case 72: 
                eioType = 4;
                eioSubtype = 3;
                break;
            case 73: 
                eioType = 4;
                eioSubtype = 4;
                break;
            case 74: 
                eioType = 4;
                eioSubtype = 1;
                break;
            case 75: 
                eioType = 4;
                eioSubtype = 2;
                break;
            case 76: 
                eioType = 5;
                eioSubtype = 1;
                break;
            case 77: 
                eioType = 5;
                eioSubtype = 2;
                break;
            case 78: 
                eioType = 5;
                eioSubtype = 4;
                break;
            case 79: 
                eioType = 5;
                eioSubtype = 5;
                break;
            case 80: 
                eioType = 6;
                eioSubtype = 1;
                break;
            case 81:
                eioType = 7;
                eioSubtype = 1;
                break;
            case 82:
                eioType = 7;
                eioSubtype = 2;
                break;
            case 83: 
                eioType = 13;
                eioSubtype = 0;
                break;
            case 84: 
                eioType = 13;
                eioSubtype = 1;
                break;
            case 85: 
                eioType = 13;
                eioSubtype = 2;
                break;
            case 86: 
                eioType = 13;
                eioSubtype = 3;
                break;
            case 87: 
                eioType = 8;
                eioSubtype = 1;
                break;
            case 88: 
                eioType = 9;
                eioSubtype = 0;
                break;
            case 89: 
                eioType = 9;
                eioSubtype = 1;
                break;
            case 90: 
                eioType = 9;
                eioSubtype = 2;
                break;
            case 91: 
                eioType = 9;
                eioSubtype = 3;
                break;
            case 92: 
                eioType = 10;
                eioSubtype = 0;
                break;
            case 93: 
                eioType = 10;
                eioSubtype = 1;
                break;
            case 94: 
                eioType = 10;
                eioSubtype = 2;
                break;
            case 95: 
                eioType = 10;
                eioSubtype = 3;
                break;
            case 96: 
                eioType = 10;
                eioSubtype = 4;
                break;
            case 97: 
                eioType = 10;
                eioSubtype = 5;
                break;
            case 98: 
                eioType = 10;
                eioSubtype = 6;
                break;
            case 99:
                eioType = 11;
                eioSubtype = 0;
                break;
            case 100:
                eioType = 11;
                eioSubtype = 1;
                break;
            case 101:
                eioType = 11;
                eioSubtype = 2;
                break;
            case 102:
                eioType = 11;
                eioSubtype = 3;
                break;
            case 103:
                eioType = 11;
                eioSubtype = 4;
                break;
            case 104:
                eioType = 11;
                eioSubtype = 5;
                break;
            case 105:
                eioType = 11;
                eioSubtype = 6;
                break;
            case 106:
                eioType = 12;
                eioSubtype = 0;
                break;
            case 107:
                eioType = 12;
                eioSubtype = 1;
                break;
            case 108:
                eioType = 12;
                eioSubtype = 2;
                break;
            case 109:
                eioType = 12;
                eioSubtype = 3;
                break;
            case 110:
                eioType = 12;
                eioSubtype = 4;
                break;
            case 111:
                eioType = 12;
                eioSubtype = 5;
                break;
            case 112:
                eioType = 12;
                eioSubtype = 6;
                break;
            default:
                break;
        }
        // A new array is made on every call. Callers read index 0 as the type and index 1 as the
        // subtype.
        int[] temp = new int[2];
        temp[0] = eioType;
        temp[1] = eioSubtype;
        return temp;
    }

	public String getCodeName(){
		return (String) invoke(this, "getCodeNameImpl", null, null);
	}
	public String getCodeNameImpl(){
		writeLog("Chart::getCodeName");
		return "";
	}

	public ChartGroup getColumn3DGroup(){
		return (ChartGroup) invoke(this, "getColumn3DGroupImpl", null, null);
	}
	public ChartGroup getColumn3DGroupImpl(){
		writeLog("Chart::getColumn3DGroup");
        // The test reduces to origin X 0 with Y 3, 4 or 5; any other chart type throws
        // MacroRunException. For example, (0, 5) passes and (0, 1) throws.
        if(this.mChart.getOriginX()==0&&(this.mChart.getOriginX()!=0||(this.mChart.getOriginY()==3||this.mChart.getOriginY()==4||this.mChart.getOriginY()==5)))
        {
            if(this.chartGroups==null)
            {
                this.chartGroups=new ChartGroups(getApplication(),getParent(),this.mChart);
            }
            return (ChartGroup)this.chartGroups.item(1);
            }
        else
        {
            throw new MacroRunException("对象错误");
        }
	}

	public Corners getCorners(){
		return (Corners) invoke(this, "getCornersImpl", null, null);
	}
	public Corners getCornersImpl(){
		writeLog("Chart::getCorners");
		return null;
	}

	public DataTable getDataTable(){
		return (DataTable) invoke(this, "getDataTableImpl", null, null);
	}
	public DataTable getDataTableImpl(){
		writeLog("Chart::getDataTable");
        // Created once from the chart's data-table handle, then reused on later calls.
        if (this.dataTable == null)
        {
            this.dataTable = new DataTable(getApplication(), getParent(),
                this.mChart.getDataTable());
        }
        return this.dataTable;
	}

	public void setDepthPercent(int depthPercent){
		invoke(this, "setDepthPercentImpl", new Class[]{int.class}, new Object[]{depthPercent});
	}
	public void setDepthPercentImpl(int depthPercent){
		writeLog("Chart::setDepthPercent(" + depthPercent + ")");
        return ;
	}

	public int getDepthPercent(){
		return (Integer) invoke(this, "getDepthPercentImpl", null, null);
	}
	public int getDepthPercentImpl(){
		writeLog("Chart::getDepthPercent");
		return 0;
	}

	public void setDisplayBlanksAs(int displayBlanksAs){
		invoke(this, "setDisplayBlanksAsImpl", new Class[]{int.class}, new Object[]{displayBlanksAs});
	}
	/**
	 * The value is shifted down by one on the way in, so 1 reaches setLabelPosition as 0 and 3
	 * reaches it as 2.
	 */
	public void setDisplayBlanksAsImpl(int displayBlanksAs){
		writeLog("Chart::setDisplayBlanksAs(" + displayBlanksAs + ")");
        ShapeObject cp=mChart.getShapeHandle();
        ChartEditTask task = null;
        // An edit task is available only when the chart has a shape handle. Otherwise the
        // setting is dropped without an error.
        if(cp instanceof ShapeObject){
        	// Selector -1 is the edit-task selector every property setter in this class uses;
        	// chartWizardImpl also requests selector 1.
        	task = ((ShapeObject)cp).getEditTask(-1,(ChartControl)mChart,0,null);
        }
        if(null != task){
        	task.setLabelPosition(displayBlanksAs-1);
        }
        return;
	}

	public int getDisplayBlanksAs(){
		return (Integer) invoke(this, "getDisplayBlanksAsImpl", null, null);
	}
	/**
	 * Adds one to the value getLabelPosition2 reports, undoing the setter's shift of one. Returns
	 * 0 when no shape handle or edit task is available.
	 */
	public int getDisplayBlanksAsImpl(){
		writeLog("Chart::getDisplayBlanksAs");
        ShapeObject cp=mChart.getShapeHandle();
        ChartEditTask task = null;
        if(cp instanceof ShapeObject){
        	task = ((ShapeObject)cp).getEditTask(-1,(ChartControl)mChart,0,null);
        }
        if(null != task){
        	return task.getLabelPosition2()+1;
        }
        return 0;
	}

	public void setElevation(int elevation){
		invoke(this, "setElevationImpl", new Class[]{int.class}, new Object[]{elevation});
	}
	/**
	 * Written straight into the 3-D view of the auxiliary handle set. The cast requires
	 * getAuxHandles to return an AuxHandleSet, and the value is not range-checked here.
	 */
	public void setElevationImpl(int elevation){
		writeLog("Chart::setElevation(" + elevation + ")");
        ((AuxHandleSet) this.mChart.getAuxHandles()).getView3D().setElevation(elevation);
        return ;
	}

	public int getElevation(){
		return (Integer) invoke(this, "getElevationImpl", null, null);
	}
	public int getElevationImpl(){
		writeLog("Chart::getElevation");
		// Reads from the same View3D object the setter writes to, through the same AuxHandleSet
		// cast.
		return ((AuxHandleSet) this.mChart.getAuxHandles()).getView3D().getElevation();
	}

	public Floor getFloor(){
		return (Floor) invoke(this, "getFloorImpl", null, null);
	}
	public Floor getFloorImpl(){
		writeLog("Chart::getFloor");
        if (this.floor == null)
        {
            // Unlike ChartArea and PlotArea, Floor gets the whole chart rather than its auxiliary
            // handles.
            this.floor = new Floor(getApplication(), getParent(), this.mChart);
        }
        return this.floor;
	}

	public void setGapDepth(int gapDepth){
		invoke(this, "setGapDepthImpl", new Class[]{int.class}, new Object[]{gapDepth});
	}
	/**
	 * Passed unchanged to the 3-D view, like the other View3D setters in this class.
	 */
	public void setGapDepthImpl(int gapDepth){
		writeLog("Chart::setGapDepth(" + gapDepth + ")");
        ((AuxHandleSet)this.mChart.getAuxHandles()).getView3D().setGapDepth(gapDepth);
        return ;
	}

	public int getGapDepth(){
		return (Integer) invoke(this, "getGapDepthImpl", null, null);
	}
	public int getGapDepthImpl(){
		writeLog("Chart::getGapDepth");
		return ((AuxHandleSet) this.mChart.getAuxHandles()).getView3D().getGapDepth();
	}

	public void setHasAxis(Object index1,Object index2,Object index3){
		invoke(this, "setHasAxisImpl", new Class[]{Object.class,Object.class,Object.class}, new Object[]{index1,index2,index3});
	}
	public void setHasAxisImpl(Object index1,Object index2,Object index3){
		writeLog("Chart::setHasAxis(" + index1+","+index2+","+index3 + ")");
        return ;
	}

	public boolean isHasAxis(int xlAxisType, int xlAxisGroup){
        return (Boolean)invoke(this,"isHasAxisImpl",new Class[]{int.class,int.class},new Object[]{xlAxisType,xlAxisGroup});
	}
	/**
	 * Folds an axis type and axis group into one axis slot for mChart.hasAxis. Types 1 and 3 give
	 * slot 0 for the primary group and 2 for group 2. Type 2 gives slots 1 and 3. For example, (2,
	 * 2) checks slot 3. A group other than 1 or 2 counts as primary, and an unknown type checks
	 * slot 0.
	 */
	public boolean isHasAxisImpl(int xlAxisType, int xlAxisGroup){
        writeLog("Chart::isHasAxis(" + xlAxisType+","+xlAxisGroup+")");
        int hasAxis = 0;

        switch (xlAxisType)
        {
            case 1:
                switch (xlAxisGroup)
                {
                    case 1:
                        hasAxis = 0;
                        break;
                    case 2:
                        hasAxis = 2;
                        break;
                    default:
                        hasAxis = 0;
                        break;
                }
                break;
            case 2:
                switch (xlAxisGroup)
                {
                    case 1:
                        hasAxis = 1;
                        break;
                    case 2:
                        hasAxis = 3;
                        break;
                    default:
                        hasAxis = 1;
                        break;
                }
                break;
            case 3:
                switch (xlAxisGroup)
                {
                    case 1:
                        hasAxis = 0;
                        break;
                    case 2:
                        hasAxis = 2;
                        break;
                    default:
                        hasAxis = 0;
                        break;
                }
                break;
            default:
                break;
        }
        return this.mChart.hasAxis(hasAxis);
	}

	public void setHasDataTable(boolean hasDataTable){
		invoke(this, "setHasDataTableImpl", new Class[]{boolean.class}, new Object[]{hasDataTable});
	}
	/**
	 * The flag reaches the chart only through the edit task's setUnderline call. Without a shape
	 * handle or task, nothing changes.
	 */
	public void setHasDataTableImpl(boolean hasDataTable){
		writeLog("Chart::setHasDataTable(" + hasDataTable + ")");
        ShapeObject cp=mChart.getShapeHandle();
        ChartEditTask task = null;
        if(cp instanceof ShapeObject){
        	task = ((ShapeObject)cp).getEditTask(-1,(ChartControl)mChart,0,null);
        }
        if(null != task){
        	task.setUnderline(hasDataTable);
        }
        return;
	}

	public boolean isHasDataTable(){
		return (Boolean) invoke(this, "isHasDataTableImpl", null, null);
	}
	/**
	 * Reads the task's isFinished result as the data-table state and reports false when no task
	 * can be obtained.
	 */
	public boolean isHasDataTableImpl(){
		writeLog("Chart::isHasDataTable");
        ShapeObject cp=mChart.getShapeHandle();
        ChartEditTask task = null;
        if(cp instanceof ShapeObject){
        	task = ((ShapeObject)cp).getEditTask(-1,(ChartControl)mChart,0,null);
        }
        if(null != task){
        	return task.isFinished();
        }
        return false;
	}

	public void setHasLegend(boolean hasLegend){
		invoke(this, "setHasLegendImpl", new Class[]{boolean.class}, new Object[]{hasLegend});
	}
	/**
	 * Legend visibility is held in the chart's display bit 3, which isHasLegendImpl reads back
	 * directly.
	 */
	public void setHasLegendImpl(boolean hasLegend){
		writeLog("Chart::setHasLegend(" + hasLegend + ")");
        this.mChart.setDisplayBit3(hasLegend);
	}

	public boolean isHasLegend(){
		return (Boolean) invoke(this, "isHasLegendImpl", null, null);
	}
	public boolean isHasLegendImpl(){
		writeLog("Chart::isHasLegend");
		return this.mChart.isDisplayBit3();
	}

	public void setHasPivotFields(boolean hasPivotFields){
		invoke(this, "setHasPivotFieldsImpl", new Class[]{boolean.class}, new Object[]{hasPivotFields});
	}
	public void setHasPivotFieldsImpl(boolean hasPivotFields){
		writeLog("Chart::setHasPivotFields(" + hasPivotFields + ")");
        return;
	}

	public boolean isHasPivotFields(){
		return (Boolean) invoke(this, "isHasPivotFieldsImpl", null, null);
	}
	public boolean isHasPivotFieldsImpl(){
		writeLog("Chart::isHasPivotFields");
		return false;
	}

	public void setHasTitle(boolean hasTitle){
		invoke(this, "setHasTitleImpl", new Class[]{boolean.class}, new Object[]{hasTitle});
	}
	/**
	 * true passes 0 and false passes -1 to the task's setChartTitle. Without a task, the call
	 * changes nothing.
	 */
	public void setHasTitleImpl(boolean hasTitle){
		writeLog("Chart::setHasTitle(" + hasTitle + ")");
        ShapeObject cp=mChart.getShapeHandle();
        ChartEditTask task = null;
        if(cp instanceof ShapeObject){
        	task = ((ShapeObject)cp).getEditTask(-1,(ChartControl)mChart,0,null);
        }
        if(null != task){
        	task.setChartTitle(hasTitle?0:-1);
        }
        return;
	}

	public boolean isHasTitle(){
		return (Boolean) invoke(this, "isHasTitleImpl", null, null);
	}
	/**
	 * A title is reported whenever the chart has a title owner. This does not consult the edit
	 * task that setHasTitleImpl writes to.
	 */
	public boolean isHasTitleImpl(){
		writeLog("Chart::isHasTitle");
        if (this.mChart.getOwner() != null)
        {
            return true;
        }
        return false;
	}

	public void setHeightPercent(int heightPercent){
		invoke(this, "setHeightPercentImpl", new Class[]{int.class}, new Object[]{heightPercent});
	}
	/**
	 * Written straight to the 3-D view, as the elevation and gap depth setters are.
	 */
	public void setHeightPercentImpl(int heightPercent){
		writeLog("Chart::setHeightPercent(" + heightPercent + ")");
        ((AuxHandleSet) this.mChart.getAuxHandles()).getView3D().setHeightPercent(heightPercent);
        return ;
	}

	public int getHeightPercent(){
		return (Integer) invoke(this, "getHeightPercentImpl", null, null);
	}
	public int getHeightPercentImpl(){
		writeLog("Chart::getHeightPercent");
		return ((AuxHandleSet) this.mChart.getAuxHandles()).getView3D().getHeightPercent();
	}

	public Hyperlinks getHyperlinks(){
		return (Hyperlinks) invoke(this, "getHyperlinksImpl", null, null);
	}
	/**
	 * Only a ChartObject parent can supply hyperlinks. Chart-sheet and Shape parents get null.
	 */
	public Hyperlinks getHyperlinksImpl(){
		writeLog("Chart::getHyperlinks");
        if (this.getParent() instanceof ChartObject)
        {
            return ((ChartObject)this.getParent()).getHyperlinks();
        }
        return null;
	}

	public int getIndex(){
		return (Integer) invoke(this, "getIndexImpl", null, null);
	}
	/**
	 * A ChartObject parent supplies its own index. For a Shape parent, the sheet's chart objects
	 * are scanned for the first one whose name equals this chart's name, and its zero-based array
	 * position is returned; for example, a match in the first slot gives 0. No match, no chart
	 * objects, or any other parent gives -1.
	 */
	public int getIndexImpl(){
		writeLog("Chart::getIndex");
        if (this.getParent() instanceof ChartObject)
            return ((ChartObject)this.getParent()).getIndex();
        if (this.getParent() instanceof Shape)
        {
            // The cast assumes the Shape's parent is a Worksheet.
            Worksheet sheet = (Worksheet)((Shape)this.getParent()).getParent();
            ChartObject[] chartObjs = sheet.getChartObjects().getAllChartObjects();
            if(chartObjs==null||chartObjs.length==0){
            	return -1;
            }
            for (int i = 0; i < chartObjs.length; i++)
                if (chartObjs[i].getName().equals(this.getName()))
                    return i;
            return -1;
        }
        return -1;
	}

	public Legend getLegend(){
		return (Legend) invoke(this, "getLegendImpl", null, null);
	}
	public Legend getLegendImpl(){
		writeLog("Chart::getLegend");
        if (this.legend == null)
        {
            // Created once from mChart's legend and reused afterwards.
            this.legend = new Legend(getApplication(), getParent(),
                this.mChart.getLegend());
        }
        return this.legend;
	}

	public ChartGroup getLine3DGroup(){
		return (ChartGroup) invoke(this, "getLine3DGroupImpl", null, null);
	}
	public ChartGroup getLine3DGroupImpl(){
		writeLog("Chart::getLine3DGroup");
        // The test reduces to origin X 2 with Y exactly 6, so only one subtype of type 2 passes.
        if(mChart.getOriginX()==2&&(mChart.getOriginX()!=2||mChart.getOriginY()==6)){
            if(this.chartGroups==null)
            {
                this.chartGroups=new ChartGroups(getApplication(),getParent(),this.mChart);
                }
            return (ChartGroup)this.chartGroups.item(1);
            }
        else
        {
            throw new MacroRunException("对象错误");
        }
	}

	public int getMailEnvelope(){
		return (Integer) invoke(this, "getMailEnvelopeImpl", null, null);
	}
	public int getMailEnvelopeImpl(){
		writeLog("Chart::getMailEnvelope");
		return 0;
	}

	public void setName(String name){
		invoke(this, "setNameImpl", new Class[]{String.class}, new Object[]{name});
	}
	/**
	 * A chart-sheet chart renames its sheet, and an embedded chart renames its ChartObject. For a
	 * Shape parent, or any other parent, no name is changed.
	 */
	public void setNameImpl(String name){
		writeLog("Chart::setName(" + name + ")");
        if(this.sheetChart != null){
        	this.sheetChart.setName(name);
        }else if(this.getParent() instanceof ChartObject){
            ((ChartObject)this.getParent()).setName(name);
        }
	}

	public String getName(){
		return (String) invoke(this, "getNameImpl", null, null);
	}
	/**
	 * Lookup order is the chart sheet, then a ChartObject parent, then a Shape parent. An empty
	 * string comes back when none of them applies.
	 */
	public String getNameImpl(){
		writeLog("Chart::getName");
        if(this.sheetChart != null){
        	return this.sheetChart.getName();
        }
        if (this.getParent() instanceof ChartObject)
        {
            return ((ChartObject)this.getParent()).getName();
        }
        if(this.getParent() instanceof Shape){
        	return ((Shape)this.getParent()).getName();
        }
        return "";
	}

	/**
	 * Finds the worksheet through a Shape or ChartObject parent and returns null when there is
	 * neither. It walks the 1-based ChartObjects, matches this chart by getIndex, and returns the
	 * chart of the following item. For example, a match at item 2 of 3 returns item 3's chart, and
	 * a match at item 3 returns null. This method does not go through invoke.
	 */
	public Object getNext(){
		Object parent = getParent();
        Worksheet sheet=null;
        if(parent instanceof Shape){
        	sheet=(Worksheet)(((Shape) parent).getParent());
        }
        if(parent instanceof ChartObject){
        	sheet=(Worksheet)(((ChartObject) parent).getParent());
        }
        if(sheet==null){
            return null;
        }
        ChartObjects chartObjects=sheet.getChartObjects();
        for (int i=1;i<=chartObjects.getCount();i++ ) {
        	ChartObject chartObject=(ChartObject)chartObjects.item(i);
        	Chart otherChart = chartObject.getChart();
        	// getIndex is evaluated again on each pass and compared with the candidate chart's own
        	// getIndex result.
        	int tmpIndex=getIndex();
        	if(tmpIndex == otherChart.getIndex()){
        		int nextIndex = i+1;
        		// This keeps the lookup inside 1..count. When the match is the last item, there is
        		// no next chart and the loop continues.
        		if(nextIndex > 0 && nextIndex <= chartObjects.getCount()){
        			ChartObject nextChartObject=(ChartObject)chartObjects.item(nextIndex);
        			Chart nextChart = nextChartObject.getChart();
        			return nextChart;
        		}
        	}
		}
		return null;
	}

	public PageSetup getPageSetup(){
		return (PageSetup) invoke(this, "getPageSetupImpl", null, null);
	}
	/**
	 * A page setup exists only for an embedded chart whose ChartObject sits on a Worksheet, and
	 * that worksheet's page setup is returned. Other cases return null.
	 */
	public PageSetup getPageSetupImpl(){
		writeLog("Chart::getPageSetup");
        if (getParent() instanceof ChartObject)
        {
            ChartObject c = (ChartObject)getParent();
            if (c.getParent() instanceof Worksheet)
            {
                Worksheet sh = (Worksheet)c.getParent();
                return sh.getPageSetup();
            }
        }
        return null;
	}

	public void setPerspective(int perspective){
		invoke(this, "setPerspectiveImpl", new Class[]{int.class}, new Object[]{perspective});
	}
	/**
	 * Written to the 3-D view and read back by getPerspectiveImpl from the same object.
	 */
	public void setPerspectiveImpl(int perspective){
		writeLog("Chart::setPerspective(" + perspective + ")");
        ((AuxHandleSet) this.mChart.getAuxHandles()).getView3D().setPerspective(perspective);
        return ;
	}

	public int getPerspective(){
		return (Integer) invoke(this, "getPerspectiveImpl", null, null);
	}
	public int getPerspectiveImpl(){
		writeLog("Chart::getPerspective");
		return ((AuxHandleSet) this.mChart.getAuxHandles()).getView3D().getPerspective();
	}

	public ChartGroup getPie3DGroup(){
		return (ChartGroup) invoke(this, "getPie3DGroupImpl", null, null);
	}
	public ChartGroup getPie3DGroupImpl(){
		writeLog("Chart::getPie3DGroup");
        // The test reduces to origin X 3 with Y equal to 1 or 3. For example, (3, 3) passes and
        // (3, 2) throws.
        if(mChart.getOriginX()==3&&(mChart.getOriginX()!=3||mChart.getOriginY()==1 || mChart.getOriginY()==3))
        {
            if(chartGroups==null)
            {
                this.chartGroups=new ChartGroups(getApplication(),getParent(),this.mChart);
            }
            return (ChartGroup)this.chartGroups.item(1);
            }
        else
        {
            throw new MacroRunException("对象错误");
        }
	}

	public PivotLayout getPivotLayout(){
		return (PivotLayout) invoke(this, "getPivotLayoutImpl", null, null);
	}
	public PivotLayout getPivotLayoutImpl(){
		writeLog("Chart::getPivotLayout");
		return null;
	}

	public PlotArea getPlotArea(){
		return (PlotArea) invoke(this, "getPlotAreaImpl", null, null);
	}
	public PlotArea getPlotAreaImpl(){
		writeLog("Chart::getPlotArea");
        if (this.plotArea == null)
        {
            // Built from the same auxiliary handles as ChartArea, with this chart's parent as its
            // parent.
            this.plotArea = new PlotArea(getApplication(), getParent(),
                this.mChart.getAuxHandles());
        }
        return this.plotArea;
	}

	public void setPlotBy(int plotBy){
		invoke(this, "setPlotByImpl", new Class[]{int.class}, new Object[]{plotBy});
	}
	/**
	 * 1 selects plotting by rows. 2 and every other value, including 0 and negatives, select
	 * plotting by columns.
	 */
	public void setPlotByImpl(int plotBy){
		writeLog("Chart::setPlotBy(" + plotBy + ")");
        switch (plotBy)
        {
        case 1:
            this.mChart.setPlotByRows(true);
            break;
        case 2:
            this.mChart.setPlotByRows(false);
            break;
        default:
            this.mChart.setPlotByRows(false);
            break;
        }
        return ;
	}

	public int getPlotBy(){
		return (Integer) invoke(this, "getPlotByImpl", null, null);
	}
	public int getPlotByImpl(){
		writeLog("Chart::getPlotBy");
		// Returns mChart's getPlotBy result as it stands, without converting it into the 1/2 codes
		// the setter accepts.
		return this.mChart.getPlotBy();
	}

	public void setPlotVisibleOnly(boolean newValue){
		invoke(this, "setPlotVisibleOnlyImpl", new Class[]{boolean.class}, new Object[]{newValue});
	}
	public void setPlotVisibleOnlyImpl(boolean newValue){
		writeLog("Chart::setPlotVisibleOnly(" + newValue + ")");
        return ;
	}

	public boolean isPlotVisibleOnly(){
		return (Boolean) invoke(this, "isPlotVisibleOnlyImpl", null, null);
	}
	public boolean isPlotVisibleOnlyImpl(){
		writeLog("Chart::isPlotVisibleOnly");
		return false;
	}

	/**
	 * Mirror of getNext, but takes the item before the match. A match at item 1 returns null
	 * because index 0 fails the lower bound. For example, a match at item 3 returns item 2's
	 * chart.
	 */
	public Object getPrevious(){
		Object parent = getParent();
        Worksheet sheet=null;
        if(parent instanceof Shape){
        	sheet=(Worksheet)(((Shape) parent).getParent());
        }
        if(parent instanceof ChartObject){
        	sheet=(Worksheet)(((ChartObject) parent).getParent());
        }
        if(sheet==null){
            return null;
        }
        ChartObjects chartObjects=sheet.getChartObjects();
        for (int i=1;i<=chartObjects.getCount();i++ ) {
        	ChartObject chartObject=(ChartObject)chartObjects.item(i);
        	Chart otherChart = chartObject.getChart();
        	int tmpIndex=getIndex();
        	if(tmpIndex == otherChart.getIndex())
        	{
        		int nextIndex = i-1;
        		if(nextIndex > 0 && nextIndex <= chartObjects.getCount()){
        			ChartObject nextChartObject=(ChartObject)chartObjects.item(nextIndex);
        			Chart nextChart = nextChartObject.getChart();
        			return nextChart;
        		}
        	}
		}
		return null;
	}

	public boolean isProtectContents(){
		return (Boolean) invoke(this, "isProtectContentsImpl", null, null);
	}
	/**
	 * Reports the protection of the worksheet holding an embedded chart's ChartObject. Chart-sheet
	 * and Shape parents report false.
	 */
	public boolean isProtectContentsImpl(){
		writeLog("Chart::isProtectContents");
		if (this.getParent() instanceof ChartObject)
        {
            ChartObject c = (ChartObject)this.getParent();
            if (c.getParent() instanceof Worksheet)
            {
                Worksheet sh = (Worksheet)c.getParent();
                return sh.isProtectContents();
            }
        }
        return false;
	}

	public void setProtectData(boolean newValue){
		invoke(this, "setProtectDataImpl", new Class[]{boolean.class}, new Object[]{newValue});
	}
	public void setProtectDataImpl(boolean newValue){
		writeLog("Chart::setProtectData(" + newValue + ")");
        return ;
	}

	public boolean isProtectData(){
		return (Boolean) invoke(this, "isProtectDataImpl", null, null);
	}
	public boolean isProtectDataImpl(){
		writeLog("Chart::isProtectData");
		return false;
	}

	public boolean isProtectDrawingObjects(){
		return (Boolean) invoke(this, "isProtectDrawingObjectsImpl", null, null);
	}
	/**
	 * Uses the same parent chain as isProtectContentsImpl: only a ChartObject on a Worksheet can
	 * report true.
	 */
	public boolean isProtectDrawingObjectsImpl(){
		writeLog("Chart::isProtectDrawingObjects");
        if (this.getParent() instanceof ChartObject)
        {
            ChartObject c = (ChartObject)this.getParent();
            if (c.getParent() instanceof Worksheet)
            {
                Worksheet sh = (Worksheet)c.getParent();
                return sh.isProtectDrawingObjects();
            }
        }
        return false;
	}

	public void setProtectFormatting(boolean newValue){
		invoke(this, "setProtectFormattingImpl", new Class[]{boolean.class}, new Object[]{newValue});
	}
	public void setProtectFormattingImpl(boolean newValue){
		writeLog("Chart::setProtectFormatting(" + newValue + ")");
        return;
	}

	public boolean isProtectFormatting(){
		return (Boolean) invoke(this, "isProtectFormattingImpl", null, null);
	}
	public boolean isProtectFormattingImpl(){
		writeLog("Chart::isProtectFormatting");
		return false;
	}

	public void setProtectGoalSeek(boolean newValue){
		invoke(this, "setProtectGoalSeekImpl", new Class[]{boolean.class}, new Object[]{newValue});
	}
	public void setProtectGoalSeekImpl(boolean newValue){
		writeLog("Chart::setProtectGoalSeek(" + newValue + ")");
        return;
	}

	public boolean isProtectGoalSeek(){
		return (Boolean) invoke(this, "isProtectGoalSeekImpl", null, null);
	}
	public boolean isProtectGoalSeekImpl(){
		writeLog("Chart::isProtectGoalSeek");
		return false;
	}

	public boolean isProtectionMode(){
		return (Boolean) invoke(this, "isProtectionModeImpl", null, null);
	}
	public boolean isProtectionModeImpl(){
		writeLog("Chart::isProtectionMode");
		return false;
	}

	public void setProtectSelection(boolean newValue){
		invoke(this, "setProtectSelectionImpl", new Class[]{boolean.class}, new Object[]{newValue});
	}
	public void setProtectSelectionImpl(boolean newValue){
		writeLog("Chart::setProtectSelection(" + newValue + ")");
        return;
	}

	public boolean isProtectSelection(){
		return (Boolean) invoke(this, "isProtectSelectionImpl", null, null);
	}
	public boolean isProtectSelectionImpl(){
		writeLog("Chart::isProtectSelection");
		return false;
	}

	public void setRightAngleAxes(Object rightAngleAxes){
		invoke(this, "setRightAngleAxesImpl", new Class[]{Object.class}, new Object[]{rightAngleAxes});
	}
	/**
	 * A non-Boolean argument, null included, is written as false rather than being ignored.
	 */
	public void setRightAngleAxesImpl(Object rightAngleAxes){
		writeLog("Chart::setRightAngleAxes(" + rightAngleAxes + ")");
        boolean value = false;
        if (rightAngleAxes instanceof Boolean)
            value = ((Boolean)rightAngleAxes).booleanValue();

        ((AuxHandleSet)this.mChart.getAuxHandles()).getView3D().setRightAngleAxes(value);
        return ;
	}

	public boolean isRightAngleAxes(){
		return (Boolean) invoke(this, "isRightAngleAxesImpl", null, null);
	}
	public boolean isRightAngleAxesImpl(){
		writeLog("Chart::isRightAngleAxes");
		return ((AuxHandleSet)this.mChart.getAuxHandles()).getView3D().isRightAngleAxes();
	}

	public void setRotation(Object rotation){
		invoke(this, "setRotationImpl", new Class[]{Object.class}, new Object[]{rotation});
	}
	/**
	 * A null or non-numeric argument sets the rotation to 20 rather than leaving the current
	 * angle. A number is truncated, so 45.9 becomes 45.
	 */
	public void setRotationImpl(Object rotation){
		writeLog("Chart::setRotation(" + rotation + ")");
        int angle = 20;
        if (rotation instanceof Number)
            angle = ((Number)rotation).intValue();
        ((AuxHandleSet)this.mChart.getAuxHandles()).getView3D().setRotation(angle);
        return ;
	}

	public Object getRotation(){
		return invoke(this, "getRotationImpl", null, null);
	}
	public Object getRotationImpl(){
		writeLog("Chart::getRotation");
		// The View3D value is returned boxed as an Object so it fits the public getter's return
		// type.
		return ((AuxHandleSet)this.mChart.getAuxHandles()).getView3D().getRotation();
	}

	public Scripts getScripts(){
		return (Scripts) invoke(this, "getScriptsImpl", null, null);
	}
	public Scripts getScriptsImpl(){
		writeLog("Chart::getScripts");
		return null;
	}

	public Shapes getShapes(){
		return (Shapes) invoke(this, "getShapesImpl", null, null);
	}
	public Shapes getShapesImpl(){
		writeLog("Chart::getShapes");
		return null;
	}

	public void setShowWindow(boolean newValue){
		invoke(this, "setShowWindowImpl", new Class[]{boolean.class}, new Object[]{newValue});
	}
	public void setShowWindowImpl(boolean newValue){
		writeLog("Chart::setShowWindow(" + newValue + ")");
        return ;
	}

	public boolean isShowWindow(){
		return (Boolean) invoke(this, "isShowWindowImpl", null, null);
	}
	public boolean isShowWindowImpl(){
		writeLog("Chart::isShowWindow");
		return false;
	}

	public void setSizeWithWindow(boolean newValue){
		invoke(this, "setSizeWithWindowImpl", new Class[]{boolean.class}, new Object[]{newValue});
	}
	public void setSizeWithWindowImpl(boolean newValue){
		writeLog("Chart::setSizeWithWindow(" + newValue + ")");
		return ;
	}

	public boolean isSizeWithWindow(){
		return (Boolean) invoke(this, "isSizeWithWindowImpl", null, null);
	}
	public boolean isSizeWithWindowImpl(){
		writeLog("Chart::isSizeWithWindow");
		return false;
	}

	public ChartGroup getSurfaceGroup(){
		return (ChartGroup) invoke(this, "getSurfaceGroupImpl", null, null);
	}
	/**
	 * Unlike the other group accessors, this one checks no chart type and returns item 1 for any
	 * chart.
	 */
	public ChartGroup getSurfaceGroupImpl(){
		writeLog("Chart::getSurfaceGroup");
        if (this.chartGroups == null)
        {
            this.chartGroups = new ChartGroups(getApplication(), getParent(),
                this.mChart);
        }
        return (ChartGroup)this.chartGroups.item(1);
	}

	public Tab getTab(){
		return (Tab) invoke(this, "getTabImpl", null, null);
	}
	public Tab getTabImpl(){
		writeLog("Chart::getTab");
		return null;
	}

	public void setVisible(int newValue){
		invoke(this, "setVisibleImpl", new Class[]{int.class}, new Object[]{newValue});
	}
	/**
	 * A chart sheet receives the value unchanged. An embedded chart is shown only for -1, and
	 * every other value, 1 included, hides it. Shape and other parents ignore the call.
	 */
	public void setVisibleImpl(int newValue){
		writeLog("Chart::setVisible(" + newValue + ")");
        if(this.sheetChart != null){
        	this.sheetChart.setVisible(newValue);
        }else if(this.getParent() instanceof ChartObject){
			((ChartObject) this.getParent()).setVisible(newValue==-1);
        }
        return ;
	}

	public int getVisible(){
		return (Integer) invoke(this, "getVisibleImpl", null, null);
	}
	/**
	 * -1 means visible and 0 means hidden for an embedded chart. A chart sheet reports its sheet's
	 * value. Any other parent reports -1.
	 */
	public int getVisibleImpl(){
		writeLog("Chart::getVisible");
		if(this.sheetChart != null){
			return this.sheetChart.getVisible();
		}else if(this.getParent() instanceof ChartObject){
			if(((ChartObject) this.getParent()).isVisible()){
				return -1;
			}
			return 0;
		}else{
			return -1;
		}
	}

	public Walls getWalls(){
		return (Walls) invoke(this, "getWallsImpl", null, null);
	}

	public Walls getWallsImpl(){
		writeLog("Chart::getWalls");
		return null;

	}

	public void setWallsAndGridlines2D(boolean newValue){
		invoke(this, "setWallsAndGridlines2DImpl", new Class[]{boolean.class}, new Object[]{newValue});
	}
	public void setWallsAndGridlines2DImpl(boolean newValue){
		writeLog("Chart::setWallsAndGridlines2D(" + newValue + ")");
		return;
	}

	public boolean isWallsAndGridlines2D(){
		return (Boolean) invoke(this, "isWallsAndGridlines2DImpl", null, null);
	}
	public boolean isWallsAndGridlines2DImpl(){
		writeLog("Chart::isWallsAndGridlines2D");
		return false;
	}

	public void activate(){
		invoke(this, "activateImpl", null, null);
	}
	/**
	 * Both calls go through the public wrappers. The deselect step acts only for a ChartObject
	 * parent, while select(true) also covers a chart-sheet chart.
	 */
	public void activateImpl(){
		writeLog("Chart::activate");
		//先清除选择，然后再选择这个图表对象
		this.deselect();
		this.select(true);
	}

    public void applyCustomType(int type, String name)
    {
        invoke(this,"applyCustomTypeImpl",new Class[]{int.class,String.class},new Object[]{type,name});
        return;
    }

	public void applyCustomTypeImpl(int type, String name){
		writeLog("Chart::applyCustomType(" + type+","+name + ")");
		return;
	}

	public void applyLayout(int style, Object layout){
		invoke(this, "applyLayoutImpl", new Class[]{int.class,Object.class}, new Object[]{style,layout});
	}
	/**
	 * The layout argument is used as a chart type code and style as the chart style, and the type
	 * is set before the style. A null or non-numeric layout uses 52, which transTypeToEIO turns
	 * into (0, 1). Both setters are public wrappers, so each goes through invoke again.
	 */
	public void applyLayoutImpl(int style, Object layout){
		writeLog("Chart::applyLayout(" + style+","+layout + ")");
        int layoutIdx = 52;
        if (layout instanceof Number)
            layoutIdx = ((Number)layout).intValue();
		setChartType(layoutIdx);
		setChartStyle(style);
        return;
	}

	public void applyChartTemplate(String fileName){
		invoke(this, "applyChartTemplateImpl", new Class[]{String.class}, new Object[]{fileName});
	}
	public void applyChartTemplateImpl(String fileName){
		writeLog("Chart::applyChartTemplate(" + fileName + ")");
		// The file name goes to the chart control unchanged. Failures surface only from
		// loadTemplate itself.
		mChart.loadTemplate(fileName);
		return;
	}

    public void SaveChartTemplate(String fileName)
    {
    	invoke(this, "SaveChartTemplateImpl", new Class[]{String.class}, new Object[]{fileName});
    }

    public void SaveChartTemplateImpl(String fileName)
    {
    	writeLog("Chart::SaveChartTemplate(" + fileName + ")");
    	// Counterpart of applyChartTemplateImpl. It writes the chart's current settings to
    	// fileName through saveTemplate.
    	mChart.saveTemplate(fileName);
        return ;
    }

	public void applyDataLabels(int type, Object legendKey, Object autoText,
			Object hasLeaderLines, Object showSeriesName, Object showCategoryName,
			Object showValue, Object showPercentage, Object showBubbleSize,Object separator){
		// The fourth entry of the Class array is boolean.class to match the Impl method's
		// primitive hasLeaderLines parameter, while the wrapper itself accepts an Object there.
		invoke(this, "applyDataLabelsImpl", new Class[]{int.class,Object.class,Object.class,boolean.class,
				Object.class,Object.class,Object.class,Object.class,
				Object.class,Object.class}, new Object[]{type,legendKey,autoText,hasLeaderLines,
				showSeriesName,showCategoryName,showValue,showPercentage,
				showBubbleSize,separator});
	}
	public void applyDataLabelsImpl(int type, Object legendKey, Object autoText,
			boolean hasLeaderLines, Object showSeriesName, Object showCategoryName,
			Object showValue, Object showPercentage, Object showBubbleSize,Object separator){
	    writeLog("Chart::applyDataLabels(" +type+","+ legendKey+","+autoText+","+hasLeaderLines+","+showSeriesName+","+
	    		showCategoryName+","+showValue+","+showPercentage+","+showBubbleSize +","+separator+")");
	    boolean showLegendKey = false;
	    if(legendKey instanceof Boolean){
	    	showLegendKey = (Boolean) legendKey;
	    }
		// Starts from the chart's current label settings, so an argument not given as a Boolean,
		// or as a String for the separator, leaves its field as it was.
		ChartDataLabelInfo info=getChartDataLabelInfo();
	    if(showSeriesName instanceof Boolean){
	    	info.setShowSeriesName((Boolean) showSeriesName);
	    }
	    if(showCategoryName instanceof Boolean){
	    	info.setShowCategoryName((Boolean) showCategoryName);
	    }
	    if(showValue instanceof Boolean){
	    	info.setShowValue((Boolean) showValue);
	    }
	    if(showPercentage instanceof Boolean){
	    	info.setShowPercentage((Boolean) showPercentage);
	    }
	    if(showBubbleSize instanceof Boolean){
	    	info.setShowBubbleSize((Boolean) showBubbleSize);
	    }
	    if(separator instanceof String){
	    	info.setSeparator((String)separator);
	    }
	    // The legend key and leader lines are always written, so a non-Boolean legendKey turns the
	    // legend key off. The edited info is then handed back to the control with
	    // setDataLabelInfo.
	    info.setShowLegendKey(showLegendKey);
		info.setShowLeaderLines(hasLeaderLines);
		((ChartControl)this.mChart).setDataLabelInfo(info);
		return;
	}

    public ChartDataLabelInfo getChartDataLabelInfo()
    {
    	return (ChartDataLabelInfo) invoke(this,"getChartDataLabelInfoImpl",null,null);
    }
    public ChartDataLabelInfo getChartDataLabelInfoImpl(){
    	writeLog("Chart::getChartDataLabelInfo");
    	// Returns whatever label info mChart currently holds; applyDataLabelsImpl edits this
    	// object before passing it back.
    	return this.mChart.getDataLabelInfo();
    }

    public Object areaGroups(int index)
    {
        return invoke(this,"areaGroupsImpl",new Class[]{int.class},new Object[]{index});
    }

    /**
     * Throws unless origin X is 5, which is a wider test than getArea3DGroupImpl uses. For a
     * matching chart, index 1 returns the shared group and any other index returns null.
     */
    public Object areaGroupsImpl(int index){
        writeLog("Chart::areaGroups("+index+")");
        if(this.mChart.getOriginX() != 5){
            throw new MacroRunException("对象错误");
        }else{
            if(index==1){
                if(this.chartGroups==null){
                    this.chartGroups=new ChartGroups(getApplication(),getParent(),this.mChart);
                }
                return this.chartGroups.item(1);
            }
        }
        return null;
    }

    /**
     * 　Returns a
     * <code>Axes</code>
     * 集合，该对象表示指定图表上的坐标轴或坐标轴组.
     */
	public Object axes(Object index1,int index2){
		return  invoke(this, "axesImpl", new Class[]{Object.class,int.class},new Object[]{index1,index2} );
	}
	/**
	 * A null or non-numeric index1 defaults to axis 1. index2 is passed to Axes.item unchanged.
	 */
	public Object axesImpl(Object index1,int index2){
		writeLog("Chart::axes("+index1+","+index2+")");
		int start = 1;
        if (index1 instanceof Number)
            start = ((Number)index1).intValue();
        return getAxes().item(start,index2);
	}

    public Object barGroups(int index)
    {
        return invoke(this,"barGroupsImpl",new Class[]{int.class},new Object[]{index});
    }

    /**
     * Throws unless origin X is 1. Index 1 returns the shared group and any other index returns
     * null.
     */
    public Object barGroupsImpl(int index){
        writeLog("Chart::barGroups("+index+")");
        if(this.mChart.getOriginX() != 1){
            throw new MacroRunException("对象错误");
        }else{
            if(index==1){
                if(this.chartGroups==null){
                    this.chartGroups=new ChartGroups(getApplication(),getParent(),this.mChart);
                }
                return this.chartGroups.item(1);
            }
        }
        return null;
    }

    public Object chartGroups(Object index)
    {
        return invoke(this,"chartGroupsImpl",new Class[]{Object.class},new Object[]{index});
    }

    /**
     * Only a numeric 1 returns the shared group; 1.0 also counts, because intValue truncates it. A
     * non-numeric index becomes 0 and returns null. No chart type is checked.
     */
    public Object chartGroupsImpl(Object index){
        writeLog("Chart::chartGroups("+index+")");
        int arg=0;
        if(index instanceof Number){
            arg=((Number)index).intValue();
        }
        if(arg==1){
            if(this.chartGroups==null)
            {
                this.chartGroups=new ChartGroups(getApplication(),getParent(),this.mChart);
            }
            return this.chartGroups.item(1);
        }
        return null;
    }

	public Object ChartObjects(Object index){
		return invoke(this, "ChartObjectsImpl", new Class[]{Object.class},new Object[]{index});
	}
	/**
	 * Looks up index in the ChartObjects of the worksheet holding this chart's ChartObject.
	 * Chart-sheet and Shape parents get null.
	 */
	public Object ChartObjectsImpl(Object index){
		writeLog("Chart::ChartObjects("+index+")");
		if(this.getParent() instanceof ChartObject){
			Object parent = ((ChartObject)this.getParent()).getParent();
			if(parent instanceof Worksheet){
				ChartObjects charts = ((Worksheet)parent).getChartObjects();
				return charts.item(index);
			}
		}
		return null;
	}

	/**
	 * 　用于生成图表的步骤
	 */
	public void chartWizard(Object source,Object gallery,Object format,Object plotBy,
							Object categoryLabels,Object seriesLabels,Object hasLegend,Object title,
							Object categoryTitle,Object valueTitle,Object extraTitle){
		invoke(this, "chartWizardImpl", new Class[]{Object.class,Object.class,Object.class,Object.class,
				Object.class,Object.class,Object.class,Object.class,
				Object.class,Object.class,Object.class}, new Object[]{source,gallery,format,plotBy,
				categoryLabels,seriesLabels,hasLegend,title,
				categoryTitle,valueTitle,extraTitle});
	}

	/**
	 * Requires the chart's shape handle, because the first getEditTask call uses it without
	 * checking. Nothing is applied when that reference-edit task is null.
	 */
	public void chartWizardImpl(Object source,Object gallery,Object format,Object plotBy,
								Object categoryLabels,Object seriesLabels,Object hasLegend,Object title,
								Object categoryTitle,Object valueTitle,Object extraTitle){
		writeLog("Chart::chartWizard(" + source+","+gallery+","+format+","+plotBy+","+
				categoryLabels+","+seriesLabels+","+hasLegend+","+title+","+
				categoryTitle+","+valueTitle+","+extraTitle + ")");
		ShapeObject cp = mChart.getShapeHandle();
        ChartEditTask task = null;
        ChartEditTask refTask = ((ShapeObject)cp).getEditTask(1,(ChartControl)mChart,0,null);
        if(refTask != null){
            // A Range source is turned into text by putting the sheet name in front of each
            // comma-separated area of its relative address. For example, areas A1:B3,D1:D3 on
            // Sheet1 become Sheet1!A1:B3,Sheet1!D1:D3, without quotes around the sheet name.
            if(source instanceof Range){
                String ref = "";
                String sheetName = ((Range)source).getWorksheet().getName();
                String address = ((Range)source).getAddress(false, false, 1, null, null);
                String[] arr = address.split(",");
                for(int i=0;i<arr.length;i++){
                	//每一项前加上工作表名
                	arr[i] = sheetName+"!"+arr[i];
                }
                source = StringUtils.join(arr , ",");
            }
            // A missing plotBy defaults to 2. A plotBy given as another Number type, such as
            // Double, fails the Integer test below and skips the formula step.
            if(null == plotBy){
            	plotBy = 2;
            }
            // A source that is neither a Range nor a String skips the formula step. When the
            // formula is applied, the legend is switched on first and the view is refreshed right
            // after.
            if(source instanceof String && plotBy instanceof Integer){
            	this.setHasLegend(true);
                // Adding the char '=' to a String concatenates, so the formula reads, for example,
                // =Sheet1!A1:B3.
                refTask.setFormula('='+(String)source,(Integer)plotBy, false);
                refTask.refreshView();
            }
            if(cp instanceof ShapeObject){
            	// A second edit task, with selector -1, carries the remaining options. Each option
            	// is applied only when its argument has the expected type, so a null leaves that
            	// setting alone.
            	task = ((ShapeObject)cp).getEditTask(-1,(ChartControl)mChart,0,null);
            }
            if(null != task){
                if(gallery instanceof Integer){
                    // Goes through the public setChartType, so gallery is converted by the same
                    // code-to-pair table; an unknown code becomes (0, 0).
                    setChartType((Integer)gallery);
                }
                boolean hasFormat = format instanceof Integer;
                if(categoryLabels instanceof Integer){
                    task.resizeTrailing((Integer)categoryLabels);
                }
                if(seriesLabels instanceof Integer){
                    task.resizeLeading((Integer)seriesLabels);
                }
                if(hasLegend instanceof Boolean){
                    task.setFrameVisible((Boolean)hasLegend);
                }
                if(title instanceof String){
                	// The title is switched on through the edit task first. The caption then goes
                	// to the cached ChartTitle, which getChartTitle creates on first use.
                	this.setHasTitle(true);
                	getChartTitle().setCaption((String)title);
                }
                if(categoryTitle instanceof String){
                    task.setPrimaryTitleText((String)categoryTitle);
                }
                if(valueTitle instanceof String){
                  task.setBodyText((String)valueTitle);
                }
                if(extraTitle instanceof String){
                    task.setHeaderText((String)extraTitle);
                }
            }
        }
    }

	public Object lineGroups(int index){
		return  invoke(this, "lineGroupsImpl", new Class[]{int.class}, new Object[]{index} );
	}
	public Object lineGroupsImpl(int index){
		writeLog("Chart::lineGroups("+index+")");
		// Throws unless origin X is 2, a wider test than getLine3DGroupImpl's. For a matching
		// chart, index 1 returns the shared group and other indexes return null.
		if(this.mChart.getOriginX()==2){
			if(index==1){
				if(this.chartGroups==null){
					this.chartGroups = new ChartGroups(getApplication(),getParent(),this.mChart);
				}
				return this.chartGroups.item(1);
			}
			else{
				return null;
			}
		}
		else{
			throw new MacroRunException("对象错误");
		}
	}

	/**
	 * 　Checks the spelling of the specified object.
	 */
	public void checkSpelling(Object customDictionary,Object ignoreUppercase,Object alwaysSuggest,Object ignoreMixedDigits){
		invoke(this, "checkSpellingImpl", new Class[]{Object.class,Object.class,Object.class,Object.class},
				new Object[]{customDictionary,ignoreUppercase,alwaysSuggest,ignoreMixedDigits});
	}

	public void checkSpellingImpl(Object customDictionary,Object ignoreUppercase,Object alwaysSuggest,Object ignoreMixedDigits){
		writeLog("Chart::checkSpelling(" + customDictionary +","+ignoreUppercase +","+
				alwaysSuggest +","+ignoreMixedDigits + ")");
		return;
	}

	public void copy(Object destination,Object true1){
		invoke(this, "copyImpl", new Class[]{Object.class,Object.class}, new Object[]{destination,true1});
	}
	/**
	 * Delegates to copy on the worksheet that holds the ChartObject, passing both arguments
	 * unchanged. Chart-sheet and Shape parents do nothing.
	 */
	public void copyImpl(Object destination,Object true1){
		writeLog("Chart::copy(" + destination+","+true1+")");
		if(getParent() instanceof ChartObject){
	        Object parent = ((ChartObject)getParent()).getParent();
	        if(parent instanceof Worksheet){
	        	((Worksheet)parent).copy(destination,true1);
	        }
		}
		return;
	}

	public void copyPicture(int Appearance,int format,int size){
		invoke(this, "copyPictureImpl", new Class[]{int.class,int.class,int.class}, new Object[]{Appearance,format,size});
	}
	public void copyPictureImpl(int Appearance,int format,int size){
		writeLog("Chart::copyPicture(" + Appearance+","+format+","+size+")");
		return;
	}

	public void createPublisher(Object Edition,int Appearance,int size,Object ContainsPICT,
			Object ContainsBIFF,Object ContainsRTF,Object ContainsVALU){
		invoke(this, "createPublisherImpl", new Class[]{Object.class,int.class,int.class,Object.class,
				Object.class,Object.class,Object.class}, new Object[]{Edition,Appearance,size,ContainsPICT,
				ContainsBIFF,ContainsRTF,ContainsVALU});
	}
	public void createPublisherImpl(Object Edition,int Appearance,int size,Object ContainsPICT,
			Object ContainsBIFF,Object ContainsRTF,Object ContainsVALU){
		writeLog("Chart::createPublisher(" + Edition+","+Appearance+","+size+","+
				ContainsPICT+","+ContainsBIFF+","+ContainsRTF+","+ContainsVALU+")");
		return;
	}

	public Object columnGroups(int index){
		return  invoke(this, "columnGroupsImpl", new Class[]{int.class}, new Object[]{index} );
	}
	public Object columnGroupsImpl(int index){
		writeLog("Chart::columnGroups("+index+")");
		// Throws unless origin X is 0. Index 1 returns the shared group and other indexes return
		// null.
		if(this.mChart.getOriginX()==0){
			if(index==1){
				if(this.chartGroups==null){
					this.chartGroups = new ChartGroups(getApplication(),getParent(),this.mChart);
				}
				return this.chartGroups.item(1);
			}
			else{
				return null;
			}
		}
		else{
			throw new MacroRunException("对象错误");
		}
	}

	public void delete(){
		invoke(this, "deleteImpl", null, null);
	}
	/**
	 * deleteChart's result decides whether the ChartObject fallback below runs. A ChartFrame that
	 * is not a ChartControl skips straight to that fallback.
	 */
	public void deleteImpl(){
		writeLog("Chart::delete");
        boolean success = false;
        if (this.mChart instanceof ChartControl){
            success = ((ChartControl)this.mChart).deleteChart();
            if(this.getParent() instanceof Workbook){
            	// For a chart-sheet chart, every sheet flagged as a chart sheet is checked, and
            	// the one whose first chart equals mChart is removed by name. This runs whether
            	// deleteChart succeeded or not.
            	SheetCollection collection = ((Workbook)this.getParent()).getMWorkbook().getRowStore();
            	MWorksheet[] sheets = collection.getAllSheets();
            	int n = 0;
            	for(int i=0;i<sheets.length;i++){
            		if(sheets[i].getSheetChartFlag()){
            			n++;
            			if(mChart.equals(sheets[i].getCharts()[0])){
            				collection.removeSheets(new String[]{sheets[i].getName()});
            			}
            		}
            	}
            }
        }
        // The ChartObject is deleted only as a fallback, when deleteChart reported failure or was
        // not called.
        if (!success && this.getParent() instanceof ChartObject){
            ((ChartObject)this.getParent()).delete();
        }
	}

	public void deselect(){
		invoke(this, "deselectImpl", null, null);
	}
	public void deselectImpl(){
		writeLog("Chart::deselect");
		// Only a ChartObject parent can be unselected; a chart-sheet chart is left selected.
		if(this.getParent() instanceof ChartObject){
	        ChartObject c = (ChartObject)this.getParent();
	        c.unSelect();
		}
		return;
	}

	public Object doughnutGroups(int index){
		return  invoke(this, "doughnutGroupsImpl", new Class[]{int.class}, new Object[]{index} );
	}
	public Object doughnutGroupsImpl(int index){
		writeLog("Chart::doughnutGroups("+index+")");
		// Throws unless origin X is 6. Index 1 returns the shared group and other indexes return
		// null.
		if(this.mChart.getOriginX()==6){
			if(index==1){
				if(this.chartGroups==null){
					this.chartGroups = new ChartGroups(getApplication(),getParent(),this.mChart);
				}
				return this.chartGroups.item(1);
			}
			else{
				return null;
			}
		}
		else{
			throw new MacroRunException("对象错误");
		}
	}

	public void getChartElement(int x, int y, int elementId, int arg1, int arg2){
		invoke(this, "getChartElementImpl", new Class[]{int.class,int.class,int.class,int.class,int.class}, new Object[]{x,y,elementId,arg1,arg2});
	}
	public void getChartElementImpl(int x, int y, int elementId, int arg1, int arg2){
		writeLog("Chart::getChartElement(" + x+","+y+","+elementId+","+arg1+","+arg2+")");
		return;
	}

    public Object evaluate(Object name){
            return invoke(this, "evaluateImpl", new Class[]{Object.class},new Object[]{name});
    }

    public Object evaluateImpl(Object name){
            writeLog("Chart::evaluate("+name+")");
            return null;
    }

    public boolean export(String fileName,Object filterName,Object interactive){
    	return (Boolean) invoke(this, "exportImpl", new Class[]{String.class,Object.class,Object.class},new Object[]{fileName,filterName,interactive});
    }

    /**
     * The result is file.exists() after exportToFile returns, so any file already at that path
     * also yields true. A relative fileName resolves against the working directory, as
     * java.io.File does.
     */
    public boolean exportImpl(String fileName,Object filterName,Object interactive){
    	writeLog("Chart::export(" + fileName+","+filterName+","+interactive+")");
        boolean rst = false;
        File file = new File(fileName);
        ((ChartControl)mChart).exportToFile(file);
        rst=file.exists();
        return rst;
    }

	/**
	 * This method does not go through invoke. where 1 moves the chart to a new sheet, and 2 or 3
	 * move it to an existing sheet. Other values leave it in place. A non-String name becomes
	 * null. It returns this, so calls can be chained.
	 */
	public Chart location(int where, Object name){
		String sheetName = name instanceof String ? String.valueOf(name) : null;
		switch(where){
			case 1:
				mChart.moveToNewSheet(sheetName);
				break;
			case 2:
				mChart.moveToSheet(sheetName);
				break;
			case 3:
				mChart.moveToSheet(sheetName);
				break;
			default:
				break;
		}
		return this;
	}

	public Object OLEObjects(Object index){
		return invoke(this, "OLEObjectsImpl", new Class[]{Object.class},new Object[]{index});
	}
	public Object OLEObjectsImpl(Object index){
		writeLog("Chart::OLEObjects("+index+")");
		return null;
	}

	public Object pieGroups(int index){
		return  invoke(this, "pieGroupsImpl", new Class[]{int.class}, new Object[]{index} );
	}
	public Object pieGroupsImpl(int index){
		writeLog("Chart::pieGroups("+index+")");
		// Throws unless origin X is 3. Index 1 returns the shared group and other indexes return
		// null.
		if(this.mChart.getOriginX()==3){
			if(index==1){
				if(this.chartGroups==null){
					this.chartGroups = new ChartGroups(getApplication(),getParent(),this.mChart);
				}
				return this.chartGroups.item(1);
			}
			else{
				return null;
			}
		}
		else{
			throw new MacroRunException("对象错误");
		}
	}

	public void move(Object before, Object after){
		invoke(this, "moveImpl", new Class[]{Object.class,Object.class},new Object[]{before,after});
	}
	/**
	 * Moves the worksheet holding the ChartObject, with before and after passed unchanged. Other
	 * parents do nothing.
	 */
	public void moveImpl(Object before, Object after){
		writeLog("Chart::move("+before+","+after+")");
		if(this.getParent() instanceof ChartObject){
	        Object parent = ((ChartObject)getParent()).getParent();
	        if(parent instanceof Worksheet){
	        	((Worksheet)parent).move(before, after);
	        }
        }
		return;
	}

	public void paste(Object destination){
		invoke(this, "pasteImpl", new Class[]{Object.class},new Object[]{destination});
	}
	public void pasteImpl(Object destination){
		writeLog("Chart::paste("+destination+")");
		return;
	}

	public void printOut(Object from, Object to, Object copies, Object preview,Object activePrinter, Object printToFile, Object collate, Object printToFileName){
		invoke(this, "printOutImpl", new Class[]{Object.class,Object.class,Object.class,Object.class,Object.class,Object.class,Object.class,Object.class},
				new Object[]{from,to,copies,preview,activePrinter, printToFile,collate,printToFileName});
	}
	/**
	 * All eight print arguments go unchanged to the holding worksheet's printOut. Chart-sheet and
	 * Shape parents print nothing.
	 */
	public void printOutImpl(Object from, Object to, Object copies, Object preview,Object activePrinter, Object printToFile, Object collate, Object printToFileName){
		writeLog("Chart::printOut("+from+","+to+","+copies+","+preview+","+
				activePrinter+","+printToFile+","+collate+","+printToFileName+")");
		if(this.getParent() instanceof ChartObject){
	        Object parent = ((ChartObject)this.getParent()).getParent();
	        if(parent instanceof Worksheet){
	        	((Worksheet)parent).printOut(from, to, copies, preview,activePrinter, printToFile, collate, printToFileName);
	        }
        }
		return;
	}

	public void exportAsFixedFormat(int arg0,Object arg1,Object arg2,Object arg3,Object arg4,Object arg5,Object arg6,Object arg7,Object arg8){
		invoke(this, "exportAsFixedFormatImpl", new Class[]{int.class,Object.class,Object.class,Object.class,Object.class,Object.class,Object.class,Object.class,Object.class},
				new Object[]{arg0,arg1,arg2,arg3,arg4,arg5,arg6,arg7,arg8});
	}
	/**
	 * Forwards all nine arguments to the holding worksheet, using the same
	 * ChartObject-then-Worksheet parent chain as printing and saving.
	 */
	public void exportAsFixedFormatImpl(int arg0,Object arg1,Object arg2,Object arg3,Object arg4,Object arg5,Object arg6,Object arg7,Object arg8){
		writeLog("Chart::exportAsFixedFormat("+arg0+","+arg1+","+arg2+","+arg3+","+arg4+","+
				arg5+","+arg6+","+arg7+","+arg8+")");
		if(this.getParent() instanceof ChartObject){
	        Object parent = ((ChartObject)this.getParent()).getParent();
	        if(parent instanceof Worksheet){
	        	((Worksheet)parent).exportAsFixedFormat(arg0, arg1, arg2, arg3,arg4, arg5, arg6, arg7, arg8);
	        }
        }
		return;
	}

	public void printPreview(Object arg0){
		invoke(this, "printPreviewImpl", new Class[]{Object.class},new Object[]{arg0});
	}
	/**
	 * A non-Boolean argument, null included, becomes false before the worksheet preview is
	 * requested.
	 */
	public void printPreviewImpl(Object arg0){
		writeLog("Chart::printPreview("+arg0+")");
		boolean b = false;
		if(arg0 instanceof Boolean){
			b = (Boolean)arg0;
		}
		if(this.getParent() instanceof ChartObject){
	        Object parent = ((ChartObject)this.getParent()).getParent();
	        if(parent instanceof Worksheet){
	        	((Worksheet)parent).printPreview(b);
	        }
        }
		return;
	}

	public void protect(Object arg0,Object arg1,Object arg2,Object arg3,Object arg4){
		invoke(this, "protectImpl", new Class[]{Object.class,Object.class,Object.class,Object.class,Object.class},
				new Object[]{arg0,arg1,arg2,arg3,arg4});
	}
	/**
	 * The five protection arguments fill the first slots of the worksheet's sixteen-parameter
	 * protect, and the remaining eleven are passed as null.
	 */
	public void protectImpl(Object arg0,Object arg1,Object arg2,Object arg3,Object arg4){
		writeLog("Chart::protect("+arg0+","+arg1+","+arg2+","+arg3+","+arg4+")");
		if(this.getParent() instanceof ChartObject){
	        Object parent = ((ChartObject)this.getParent()).getParent();
	        if(parent instanceof Worksheet){
	        	((Worksheet)parent).protect(arg0, arg1, arg2, arg3,arg4,null,null,null,null,null,
	        			null,null,null,null,null,null);
	        }
        }
		return;
	}

    public Object radarGroups(int index)
    {
        return invoke(this,"radarGroupsImpl",new Class[]{int.class},new Object[]{index});
    }

    public Object radarGroupsImpl(int index){
        writeLog("Chart::radarGroups("+index+")");
        // Throws unless origin X is 7. Any index other than 1 returns null before the shared group
        // is created.
        if(this.mChart.getOriginX() != 7){
            throw new MacroRunException("对象错误");
        }else{
            if(index != 1){
                return null;
            }
            if(this.chartGroups == null){
                this.chartGroups=new ChartGroups(getApplication(),getParent(),mChart);
            }
            return this.chartGroups.item(1);
        }
    }

	public void refresh(){
		invoke(this, "refreshImpl", null, null);
	}
	public void refreshImpl(){
		writeLog("Chart::refresh");
		((ChartControl)mChart).flush();
		return;
	}

	public void saveAs(String fileName, Object fileFormat, Object accessPassword,Object WriteResPassword, Object ReadOnlyRecommended,Object CreateBackup, Object AddToMru,
			Object TextCodepage, Object TextVisualLayout, Object Local)  throws SaveFailedException, IOException{
		invoke(this, "saveAsImpl", new Class[]{String.class,Object.class,Object.class,Object.class,Object.class,Object.class,Object.class,Object.class,Object.class,Object.class},
				new Object[]{fileName,fileFormat,accessPassword,WriteResPassword,ReadOnlyRecommended,CreateBackup,
				AddToMru,TextCodepage,TextVisualLayout,Local});
	}
	/**
	 * Saves through the worksheet that holds the ChartObject, passing all ten arguments unchanged.
	 * A SaveFailedException or IOException from that call propagates to the caller.
	 */
	public void saveAsImpl(String fileName, Object fileFormat, Object accessPassword,Object WriteResPassword, Object ReadOnlyRecommended,Object CreateBackup, Object AddToMru,
			Object TextCodepage, Object TextVisualLayout, Object Local)  throws SaveFailedException, IOException{
		writeLog("Chart::saveAs("+fileName+","+fileFormat+","+accessPassword+","+WriteResPassword+","+ReadOnlyRecommended+","+CreateBackup+","+
				AddToMru+","+TextCodepage+","+TextVisualLayout+","+Local+")");
		if(this.getParent() instanceof ChartObject){
	        Object parent = ((ChartObject)this.getParent()).getParent();
	        if(parent instanceof Worksheet){
	        	((Worksheet)parent).saveAs(fileName,fileFormat,accessPassword,WriteResPassword,ReadOnlyRecommended,CreateBackup,
	    				AddToMru,TextCodepage,TextVisualLayout,Local);
	        }
        }
		return;
	}

	public void select(Object replace){
		invoke(this, "selectImpl", new Class[]{Object.class},new Object[]{replace});
	}
	public void selectImpl(Object replace){
		writeLog("Chart::select("+replace+")");
		// For a chart sheet, the sheet is selected and the chart is marked selected: a Boolean
		// replace supplies the flag, and anything else marks it true. An embedded chart passes
		// replace to its ChartObject.
		if(this.sheetChart != null){
			this.sheetChart.select(replace);
			mChart.setSelected(replace instanceof Boolean ? ((Boolean) replace) : true);
		}else if(this.getParent() instanceof ChartObject){
			((ChartObject)this.getParent()).select(replace);
		}
		return;
	}

	public Object seriesCollection(Object index){
		return invoke(this, "seriesCollectionImpl", new Class[]{Object.class},new Object[]{index});
	}
	public Object seriesCollectionImpl(Object index){
		writeLog("Chart::seriesCollection("+index+")");
		// A numeric index returns that item, truncated by intValue. Any other argument, null
		// included, returns the whole cached collection.
		if(this.seriesCollection == null){
			this.seriesCollection = new SeriesCollection(getApplication(),getParent(),mChart.getSeriesList());
		}
		if(index instanceof Number){
			return this.seriesCollection.item(((Number)index).intValue());
		}
		else{
			return this.seriesCollection;
		}
	}

	public void setBackgroundPicture(String fileName){
		invoke(this, "setBackgroundPictureImpl", new Class[]{String.class},new Object[]{fileName});
	}
	public void setBackgroundPictureImpl(String fileName){
		writeLog("Chart::setBackgroundPicture("+fileName+")");
		return;
	}

	public void setSourceData(Range source,Object plotBy){
		invoke(this, "setSourceDataImpl", new Class[]{Range.class,Object.class},new Object[]{source,plotBy});
	}
	/**
	 * Unlike chartWizardImpl, this builds an absolute address, strips every $ from it and quotes
	 * the sheet name. For example, sheet Data with $A$1:$C$4 gives ='Data'!A1:C4. A null or
	 * non-numeric plotBy passes 0.
	 */
	public void setSourceDataImpl(Range source,Object plotBy){
		writeLog("Chart::setSourceData("+source+","+plotBy+")");
		int plot = 0;
		if(plotBy instanceof Number){
			plot = ((Number)plotBy).intValue();
		}
		ShapeObject cp=mChart.getShapeHandle();
        ChartEditTask task = null;
        if(cp instanceof ShapeObject){
        	task = ((ShapeObject)cp).getEditTask(-1,(ChartControl)mChart,0,null);
        }
        if(null != task){
        	String sheetName = source.getWorksheet().getName();
            String address = source.getAddress(true, true, 0, null, null);
            address = address.replace("$", "");
            task.setFormula("='"+sheetName+"'!"+address, plot, false);
        }
		return;
	}

	public void unprotect(Object password){
		invoke(this, "unprotectImpl", new Class[]{Object.class},new Object[]{password});
	}
	public void unprotectImpl(Object password){
		writeLog("Chart::unprotect("+password+")");
		// The password reaches the holding worksheet's unprotect unchanged. Other parents do
		// nothing.
		if(this.getParent() instanceof ChartObject){
	        Object parent = ((ChartObject)this.getParent()).getParent();
	        if(parent instanceof Worksheet){
	        	((Worksheet)parent).unprotect(password);
	        }
        }
		return;
	}

	public Object xYGroups(int index){
		return invoke(this, "xYGroupsImpl", new Class[]{int.class}, new Object[]{index});
	}
	public Object xYGroupsImpl(int index){
		writeLog("Chart::xYGroups("+index+")");
        // Throws unless origin X is 4. Any index other than 1 returns null.
        if(this.mChart.getOriginX()!= 4){
            throw new MacroRunException("对象错误");
        }else{
            if(index != 1){
                return null;
            }
            if(this.chartGroups == null){
            	this.chartGroups = new ChartGroups(getApplication(),getParent(),this.mChart);
            }
            return this.chartGroups.item(1);
        }
	}

	public Object surfaceGroups(int index){
		return invoke(this, "surfaceGroupsImpl", new Class[]{int.class}, new Object[]{index});
	}
	public Object surfaceGroupsImpl(int index){
		writeLog("Chart::surfaceGroups("+index+")");
		// Throws unless origin X is 13, while getSurfaceGroupImpl checks no type at all. For a
		// matching chart, index 1 returns the shared group.
		if(this.mChart.getOriginX()==13){
			if(index==1){
				if(this.chartGroups==null){
					this.chartGroups = new ChartGroups(getApplication(),getParent(),this.mChart);
				}
				return this.chartGroups.item(1);
			}
			else{
				return null;
			}
		}
		else{
			throw new MacroRunException("对象错误");
		}
	}
}
