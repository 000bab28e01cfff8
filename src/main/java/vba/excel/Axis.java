/*
 * Exposes one chart axis to macro code as a scriptable object with a getter and usually a setter
 * per property. Each public accessor passes the name of its Impl counterpart, the parameter types
 * and the arguments to the inherited invoke, then casts the returned Object. The Impl method logs
 * the call and does the work. Some properties read and write the AxisModel, usually followed by a
 * flush of the chart control. Others drive the plot area's gridlines or a chart edit task, and the
 * rest live only in fields of this object. Major and minor unit values go through a ScalesInfo
 * fetched from the model on first use and then reused.
 */
package vba.excel;

import vba.office.MacroRunException;

import core.model.chart.AxisModel;
import emo.chart.control.ChartElement;
import app.api.chart.ChartFrame;
import core.model.chart.ScalesInfo;
import core.model.draw.Drawable;
import app.clipboard.ShapeObject;

import emo.chart.control.AxisDescriptor;
import emo.chart.control.ChartControl;
import emo.chart.dialog.wizard.ChartEditTask;

import vba.office.OfficeBaseImpl;

/**
 * A new Axis starts with every locally stored property at its Java default (false, 0, 0.0 or
 * null). Getters for those properties report that default until the matching setter is called on
 * this same object.
 */
public class Axis extends OfficeBaseImpl {
    private static final short clsid = 2013;
	
    /**
     * Model for this axis. The constructor also requires it to be an AxisDescriptor, whose mode
     * becomes axisType.
     */
    AxisModel mAxis;
    Object app;
    Object parent;
    ChartFrame mChart;
    ScalesInfo maScalesInfo;
    TickLabels tickLabels;
    Gridlines gridlines;
    /**
     * The unit methods fetch this from mAxis on first use and reuse it afterwards, so they edit
     * one object and hand it back through setScalesInfo. The maximum and minimum methods ignore it
     * and call mAxis.getScalesInfo() on every call.
     */
    ScalesInfo axisScalesInfo;
    /**
     * Selects which plot-area gridline this axis drives: 1 uses gridline index 2 and 2 uses index
     * 0. With any other value the major-gridline methods work on the local field only.
     */
    private int axisFlag;
    /**
     * Mode copied from the AxisDescriptor. It picks the title handle in getAxisTitleImpl and the
     * edit-task setter in setHasTitleImpl; only the values 0 to 4 are handled.
     */
    private int axisType;
	
    private boolean AxisBetweenCategories;
    private int BaseUnit;
    private boolean BaseUnitIsAuto;
	// Value of the Microsoft.Office.Interop.Excel.XlCategoryType enumeration.
    private int CategoryType;
    private int Crosses;
    private double CrossesAt;
    /**
     * Created by getBorderImpl on first request, and that same instance is returned on every later
     * call.
     */
    private Border border;
    private int DisplayUnit;
    private double DisplayUnitCustom;
    private Object CategoryNames;
    private boolean HasDisplayUnitLabel;
    private boolean HasMajorGridlines;
    private boolean HasMinorGridlines;
    private boolean HasTitle;
    private int MajorTickMark;
    private double MajorUnit;
    private boolean MajorUnitIsAuto;
    private int MajorUnitScale;
    private double MaximumScale;
    private boolean MaximumScaleIsAuto;
    private double MinimumScale;
    private boolean MinimumScaleIsAuto;
    private int MinorTickMark;
    private double MinorUnit;
    private boolean MinorUnitIsAuto;
    private int MinorUnitScale;
    private boolean ReversePlotOrder;
    private int ScaleType;
    
    private int TickLabelPosition;
    private int TickLabelSpacing;
    
    private int TickMarkSpacing;
    
	private int Type;
	
	public ChartFrame getmChart() {
		return mChart;
	}
	
	/**
	 * The parent must be a Chart and mAxis an AxisDescriptor, or the casts throw
	 * ClassCastException. The chart frame, the scales info and the mode are captured once here and
	 * never refreshed.
	 */
	public Axis(Object app, Object parent, AxisModel mAxis, int axisFlag) {
		super(app, parent);
		this.app = app;
		this.parent = parent;
		this.mAxis = mAxis;
		this.axisFlag = axisFlag;
		this.mChart = ((Chart) this.parent).getMChart();
		this.maScalesInfo = mAxis.getScalesInfo();
		axisType = ((AxisDescriptor)mAxis).mode;
	}
	
	/**
	 * Every public accessor has this shape: invoke receives the Impl method's name, its parameter
	 * types and the arguments, and the result is cast to the declared return type.
	 */
	public int getAxisGroup() {
		Object __obj =  this.invoke(this, "getAxisGroupImpl", null, null);
		return (Integer) __obj;
	}
	
	/**
	 * Always reports group 0, whichever axis this is.
	 */
	public int getAxisGroupImpl() {
		writeLog("Axis::getAxisGroup");
		return 0;		
	}
		
	public AxisTitle getAxisTitle() {
		Object __obj =  this.invoke(this, "getAxisTitleImpl", null, null);
		return (AxisTitle) __obj;
	}
	
	/**
	 * Maps axisType to a handle on the chart: 0 takes the X-axis handle, 1 and 4 the Y-axis
	 * handle, and 2 and 3 the plot handle. Any other mode, or a null handle, yields null. Each
	 * non-null handle is wrapped in a new AxisTitle, so two calls return two distinct wrappers.
	 */
	public AxisTitle getAxisTitleImpl() {
		writeLog("Axis::getAxisTitle");
		emo.chart.control.ChartTitle title = null;
		if (axisType == 0) {
			title = mChart.getXAxisHandle();
			
		} else if (axisType == 1) {
			title = mChart.getYAxisHandle();
		} else if (axisType == 4) {
			title = mChart.getYAxisHandle();
		} else if (axisType == 2) {
			title = ((ChartControl)mChart).getPlotHandle();
		} else if (axisType == 3) {
			title = ((ChartControl)mChart).getPlotHandle();
		}
		if (title != null) {
			AxisTitle axisTitle = new AxisTitle(this.getApplication(), this, title);
			return axisTitle;
		}
		return null;		
	}
	
	public Border getBorder() {
		Object __obj =  this.invoke(this, "getBorderImpl", null, null);
		return (Border) __obj;
	}
	
	public Border getBorderImpl() {
		writeLog("Axis::getBorder");
		if (border == null)
			border = new Border(this.getApplication(), this, 0);
		return border;
	}
	
	public DisplayUnitLabel getDisplayUnitLabel() {
		Object __obj =  this.invoke(this, "getDisplayUnitLabelImpl", null, null);
		return (DisplayUnitLabel) __obj;
	}
	
	public DisplayUnitLabel getDisplayUnitLabelImpl() {
		writeLog("Axis::getDisplayUnitLabel");
		return null;			
	}
	
	public double getHeight() {
		Object __obj =  this.invoke(this, "getHeightImpl", null, null);
		return (Double)__obj;
	}
	
	/**
	 * Height, left, top and width are read straight from the model on each call, with nothing
	 * cached here.
	 */
	public double getHeightImpl() {
		writeLog("Axis::getHeight");
		return mAxis.getHeight();		
	}
	
	public double getLeft() {
		Object __obj =  this.invoke(this, "getLeftImpl", null, null);
		return (Double)__obj;
	}
	
	public double getLeftImpl() {
		writeLog("Axis::getLeft");
		return mAxis.getLeft();		
	}
		
	public boolean isAxisBetweenCategories() {
		Object __obj =  this.invoke(this, "isAxisBetweenCategoriesImpl", null, null);
		return (Boolean) __obj;
	}

	/**
	 * This flag lives only in this object; neither this getter nor its setter touches mAxis.
	 */
	public boolean isAxisBetweenCategoriesImpl() {
		writeLog("Axis::isAxisBetweenCategories");
		return this.AxisBetweenCategories;		
	}
	
	public void setAxisBetweenCategories(boolean value) {
		Object __obj =  this.invoke(this, "setAxisBetweenCategoriesImpl", new Class[]{boolean.class}, new Object[]{value});
	}
	
	public void setAxisBetweenCategoriesImpl(boolean value) {
		writeLog("Axis::setAxisBetweenCategories(" + value + ")");
		this.AxisBetweenCategories =  value;		
	}
	
	public int getBaseUnit() {
		Object __obj =  this.invoke(this, "getBaseUnitImpl", null, null);
		return (Integer) __obj;
	}
	
	public int getBaseUnitImpl() {
		writeLog("Axis::getBaseUnit");
		return mAxis.getBaseUnit();		
	}
	
	public void setBaseUnit(int value) {
		Object __obj =  this.invoke(this, "setBaseUnitImpl", new Class[]{int.class}, new Object[]{value});
	}
	
	public void setBaseUnitImpl(int value) {
		writeLog("Axis::setBaseUnit(" + value + ")");
		mAxis.setBaseUnit(value);		
	}

	public boolean isBaseUnitIsAuto() {
		Object __obj =  this.invoke(this, "isBaseUnitIsAutoImpl", null, null);
		return (Boolean) __obj;
	}
	
	public boolean isBaseUnitIsAutoImpl() {
		writeLog("Axis::isBaseUnitIsAuto");
		return mAxis.isBaseUnitAuto();		
	}
	
	public void setBaseUnitIsAuto(boolean value) {
		Object __obj =  this.invoke(this, "setBaseUnitIsAutoImpl", new Class[]{boolean.class}, new Object[]{value});
	}
	
	public void setBaseUnitIsAutoImpl(boolean value) {
		writeLog("Axis::setBaseUnitIsAuto(" + value + ")");
		mAxis.setBaseUnitAuto(value);		
	}
	
	public int getCategoryType() {
		Object __obj =  this.invoke(this, "getCategoryTypeImpl", null, null);
		return (Integer)(__obj);
	}
	
	/**
	 * Translates the model's category code to the macro-facing value: 0 gives -4105, 1 gives 2 and
	 * 2 gives 3. Any other stored code raises MacroRunException carrying that code.
	 */
	public int getCategoryTypeImpl() {
		writeLog("Axis::getCategoryType");
		int category = mAxis.getCategoryType();
		if (category == 0)
			return -4105;
		else if (category == 1)
			return 2;
		else if (category ==2)
			return 3;
		else	
			throw new MacroRunException("数值越界: " + category);
	}
	
	public void setCategoryType(int value) {
		Object __obj =  this.invoke(this, "setCategoryTypeImpl", new Class[]{int.class}, new Object[]{value});
	}
	
	/**
	 * Inverse of getCategoryTypeImpl: -4105 stores 0, 2 stores 1 and 3 stores 2. Unlisted values
	 * throw before the model is touched, so a rejected call leaves the axis unchanged. Example:
	 * setCategoryType(3) writes 2, and getCategoryType then returns 3 again.
	 */
	public void setCategoryTypeImpl(int value) {
		writeLog("Axis::setCategoryType(" + value + ")");
		int category = 0;
		if (value == -4105)
			category = 0;
		else if (value == 2)
			category = 1;
		else if (value  ==3)
			category = 2;
		else	
			throw new MacroRunException("数值越界: " + value);
		mAxis.setCategoryType(category);		
	}
	
	public int getCrosses() {
		Object __obj =  this.invoke(this, "getCrossesImpl", null, null);
		return (Integer) __obj;
	}
	
	/**
	 * Crosses and CrossesAt are kept only in fields of this object; nothing here passes them to
	 * mAxis.
	 */
	public int getCrossesImpl() {
		writeLog("Axis::getCrosses");
		return this.Crosses;		
	}
	
	public void setCrosses(int value) {
		Object __obj =  this.invoke(this, "setCrossesImpl", new Class[]{int.class}, new Object[]{value});
	}
	
	public void setCrossesImpl(int value) {
		writeLog("Axis::setCrosses(" + value + ")");
		this.Crosses = value;		
	}
	
	public double getCrossesAt() {
		Object __obj =  this.invoke(this, "getCrossesAtImpl", null, null);
		return (Double) __obj;
	}
	
	public double getCrossesAtImpl() {
		writeLog("Axis::getCrossesAt");
		return this.CrossesAt;		
	}
	
	public void setCrossesAt(double value) {
		Object __obj =  this.invoke(this, "setCrossesAtImpl", new Class[]{double.class}, new Object[]{value});
	}
	
	public void setCrossesAtImpl(double value) {
		writeLog("Axis::setCrossesAt(" + value + ")");
		this.CrossesAt = value;		
	}
	
	public int getDisplayUnit() {
		Object __obj =  this.invoke(this, "getDisplayUnitImpl", null, null);
		return (Integer) __obj;
	}
	
	public int getDisplayUnitImpl() {
		writeLog("Axis::getDisplayUnit");
		return mAxis.getDisplayUnit();		
	}
	
	public void setDisplayUnit(int value) {
		Object __obj =  this.invoke(this, "setDisplayUnitImpl", new Class[]{int.class}, new Object[]{value});
	}
	
	/**
	 * Writes the unit to the model, then flushes the chart control. For that flush, mChart must
	 * also be a ChartControl or the cast throws.
	 */
	public void setDisplayUnitImpl(int value) {
		writeLog("Axis::setDisplayUnit(" + value + ")");
		mAxis.setDisplayUnit(value);
		((ChartControl)mChart).flush();
	}
	
	public double getDisplayUnitCustom() {
		Object __obj =  this.invoke(this, "getDisplayUnitCustomImpl", null, null);
		return (Double) __obj;
	}
	
	/**
	 * The custom unit is held only in this object and is not forwarded to mAxis.
	 */
	public double getDisplayUnitCustomImpl() {
		writeLog("Axis::getDisplayUnitCustom");
		return this.DisplayUnitCustom;		
	}
	
	public void setDisplayUnitCustom(double value) {
		Object __obj =  this.invoke(this, "setDisplayUnitCustomImpl", new Class[]{double.class}, new Object[]{value});
	}
	
	public void setDisplayUnitCustomImpl(double value) {
		writeLog("Axis::setDisplayUnitCustom(" + value + ")");
		this.DisplayUnitCustom = value;		
	}
		
	public Object getCategoryNames() {
		Object __obj =  this.invoke(this, "getCategoryNamesImpl", null, null);
		return __obj;
	}
	
	/**
	 * Stores and returns whatever object was passed, unchecked and without copying; null is
	 * accepted.
	 */
	public Object getCategoryNamesImpl() {
		writeLog("Axis::getCategoryNames");
		return this.CategoryNames;		
	}
	
	public void setCategoryNames(Object object) {
		this.invoke(this, "setCategoryNamesImpl", new Class[]{Object.class}, new Object[]{object});
	}
	
	public void setCategoryNamesImpl(Object object) {
		writeLog("Axis::setCategoryNames(" + object + ")");
		this.CategoryNames = object;		
	}
	
	public boolean isHasDisplayUnitLabel() {
		Object __obj =  this.invoke(this, "isHasDisplayUnitLabelImpl", null, null);
		return (Boolean) __obj;
	}
	
	/**
	 * Backed by the model in both directions, with no local copy.
	 */
	public boolean isHasDisplayUnitLabelImpl() {
		writeLog("Axis::isHasDisplayUnitLabel");
		return mAxis.hasDisplayUnitLabel();		
	}
	
	public void setHasDisplayUnitLabel(boolean value) {
		Object __obj =  this.invoke(this, "setHasDisplayUnitLabelImpl", new Class[]{boolean.class}, new Object[]{value});
	}
	
	public void setHasDisplayUnitLabelImpl(boolean value) {
		writeLog("Axis::setHasDisplayUnitLabel(" + value + ")");
		mAxis.setHasDisplayUnitLabel(value);		
	}
	
	public boolean isHasMajorGridlines() {
		Object __obj =  this.invoke(this, "isHasMajorGridlinesImpl", null, null);
		return (Boolean) __obj;
	}
	
	/**
	 * For axisFlag 1 or 2 the answer is the live visibility of the matching plot-area gridline, so
	 * it also reflects changes made outside this object. Other flags fall back to the field last
	 * written by the setter.
	 */
	public boolean isHasMajorGridlinesImpl() {
		writeLog("Axis::isHasMajorGridlines");
		if (axisFlag == 1) {
			ChartElement gridline = this.mChart.getPlotArea().getGridline(2);
			return gridline.isVisible();
		}
		if (axisFlag == 2) {
			ChartElement gridline = this.mChart.getPlotArea().getGridline(0);
			return gridline.isVisible();
		}
			
		return this.HasMajorGridlines;		
	}
	
	public void setHasMajorGridlines(boolean value) {
		Object __obj =  this.invoke(this, "setHasMajorGridlinesImpl", new Class[]{boolean.class}, new Object[]{value});
	}
	
	/**
	 * Toggles the matching gridline for flags 1 and 2 and also records the value in the field in
	 * every case, so the getter answers consistently for other flags.
	 */
	public void setHasMajorGridlinesImpl(boolean value) {
		writeLog("Axis::setHasMajorGridlines(" + value + ")");
		if (axisFlag == 1) {
			ChartElement gridline = this.mChart.getPlotArea().getGridline(2);
			gridline.setVisible(value);
		}
		if (axisFlag == 2) {
			ChartElement gridline = this.mChart.getPlotArea().getGridline(0);
			gridline.setVisible(value);
		}
		
		this.HasMajorGridlines = value;		
	}
	
	public boolean isHasMinorGridlines() {
		Object __obj =  this.invoke(this, "isHasMinorGridlinesImpl", null, null);
		return (Boolean) __obj;
	}
	
	/**
	 * Minor gridlines are tracked only in this field; no chart element is changed.
	 */
	public boolean isHasMinorGridlinesImpl() {
		writeLog("Axis::isHasMinorGridlines");
		return this.HasMinorGridlines;		
	}
	
	public void setHasMinorGridlines(boolean value) {
		Object __obj =  this.invoke(this, "setHasMinorGridlinesImpl", new Class[]{boolean.class}, new Object[]{value});
	}
	
	public void setHasMinorGridlinesImpl(boolean value) {
		writeLog("Axis::setHasMinorGridlines(" + value + ")");
		this.HasMinorGridlines = value;		
	}
	
	public boolean isHasTitle() {		
		Object __obj =  this.invoke(this, "isHasTitleImpl", null, null);
		return (Boolean) __obj;
	}
	
	/**
	 * True whenever getAxisTitle finds a handle for this axis type. Because it calls the public
	 * getter, the request goes through invoke a second time and builds an AxisTitle that is then
	 * discarded.
	 */
	public boolean isHasTitleImpl() {
		writeLog("Axis::isHasTitle");
		AxisTitle title = this.getAxisTitle();
		if (title != null)
			return true;
		return false;		
	}
	
	public void setHasTitle(boolean value) {
		Object __obj =  this.invoke(this, "setHasTitleImpl", new Class[]{boolean.class}, new Object[]{value});
	}
	
	public void setHasTitleImpl(boolean value) {
		writeLog("Axis::setHasTitle(" + value + ")");
		// A chart edit task is created only when the chart's drawable is a ShapeObject; otherwise
		// task stays null and the whole call has no effect.
		Drawable drawable = mChart.getDrawable();
		ChartEditTask task = null;
		if (drawable instanceof ShapeObject) {
			task = ((ShapeObject) drawable).createChartEditTask(-1, (ChartControl)mChart, 0, null);					
		}
		
		if (task != null) {
			// A code of 0 requests a title and -1 removes it; the task setter chosen below
			// receives this code.
			int type = 0;
			
			if (!value) {
				type = -1;
			}
			// Each axisType has its own task setter. For a type outside 0 to 4 no setter runs, but
			// the axis handles are still created again afterwards.
			if (axisType == 0) {
				task.setAxisTitle(type);
			} else if (axisType == 1) {
				task.setXAxisTitle(type);
			} else if (axisType == 4) {
				task.setDataType(type);
			} else if (axisType == 2) {
				task.setSelectedIndex2(type);
			} else if (axisType == 3) {
				task.setLegendTitleStyle(type);
			}
			((ChartControl)mChart).createAxisHandles();
		}
		
	}
	
	public Gridlines getMajorGridlines() {
		Object __obj =  this.invoke(this, "getMajorGridlinesImpl", null, null);
		return (Gridlines) __obj;
	}
	
	/**
	 * With axisFlag 1 or 2 while gridlines is null, each call switches the matching gridline on
	 * and returns a new Gridlines around it, so merely reading this property makes the gridline
	 * visible. For other flags the gridlines field is returned as is.
	 */
	public Gridlines getMajorGridlinesImpl() {
		writeLog("Axis::getMajorGridlines");
		if (gridlines == null) {
			if (axisFlag == 1) {
				ChartElement gridline = this.mChart.getPlotArea().getGridline(2);
				gridline.setVisible(true);
				return new Gridlines(this.getApplication(), this.getmChart().getPlotArea().getGridline(2));
			} else if (axisFlag == 2) {
				ChartElement gridline = this.mChart.getPlotArea().getGridline(0);
				gridline.setVisible(true);
				return new Gridlines(this.getApplication(), this.getmChart().getPlotArea().getGridline(0));
			}
		}
		return gridlines;		
	}
	
	public int getMajorTickMark() {
		Object __obj =  this.invoke(this, "getMajorTickMarkImpl", null, null);
		return (Integer) __obj;
	}
	
	/**
	 * Converts the model code to the macro value: 3 becomes 4, 2 stays 2, 0 becomes -4142 and 1
	 * becomes 3. Any other code throws MacroRunException.
	 */
	public int getMajorTickMarkImpl() {
		writeLog("Axis::getMajorTickMark");
		int tickMark = mAxis.getMajorTickMark();
		if (tickMark == 3) {
			tickMark = 4;
		} else if (tickMark == 2) {
			tickMark = 2;
		} else if (tickMark == 0) {
			tickMark = -4142;
		} else if (tickMark == 1) {
			tickMark = 3;
		} else {
			throw new MacroRunException("数值越界: " + tickMark);
		}
		return tickMark;
	}
	
	public void setMajorTickMark(int value) {
		Object __obj =  this.invoke(this, "setMajorTickMarkImpl", new Class[]{int.class}, new Object[]{value});
	}
	
	/**
	 * Inverse of getMajorTickMarkImpl; for example 4 stores 3 and -4142 stores 0. An unknown value
	 * throws before mAxis is changed.
	 */
	public void setMajorTickMarkImpl(int value) {
		writeLog("Axis::setMajorTickMark(" + value + ")");
		int tickMark = 0;
		if (value == 4) {
			tickMark = 3;
		} else if (value == 2) {
			tickMark = 2;
		} else if (value == -4142) {
			tickMark = 0;
		} else if (value == 3) {
			tickMark = 1;
		} else {
			throw new MacroRunException("数值越界: " + value);
		}
		
		mAxis.setTickMark(tickMark);		
	}
	
	public double getMajorUnit() {
		Object __obj =  this.invoke(this, "getMajorUnitImpl", null, null);
		return (Double) __obj;
	}
	
	/**
	 * Loads axisScalesInfo from the model if it is still null, then reads the major unit from that
	 * cached object.
	 */
	public double getMajorUnitImpl() {
		writeLog("Axis::getMajorUnit");
		this.axisScalesInfo = axisScalesInfo == null ? mAxis.getScalesInfo() : axisScalesInfo;
		return axisScalesInfo.getMajorUnit();		
	}
	
	public void setMajorUnit(double value) {
		Object __obj =  this.invoke(this, "setMajorUnitImpl", new Class[]{double.class}, new Object[]{value});
	}
	
	public void setMajorUnitImpl(double value) {
		writeLog("Axis::setMajorUnit(" + value + ")");
		this.axisScalesInfo = axisScalesInfo == null ? mAxis.getScalesInfo() : axisScalesInfo;
		
		// Only a positive unit is applied: it is stored with auto turned off, the scales object
		// goes back to the model, and the chart is flushed. Example: 5.0 leaves major unit 5 and
		// auto false. A value of 0 or -2 returns with nothing changed, not even the field.
		if (value > 0.0) {
        	axisScalesInfo.setMajorUnit(value);
            axisScalesInfo.setMajorUnitAuto(false);
            mAxis.setScalesInfo(axisScalesInfo);
            ((ChartControl)mChart).flush();
        }
	}
	
	public boolean isMajorUnitIsAuto() {
		Object __obj =  this.invoke(this, "isMajorUnitIsAutoImpl", null, null);
		return (Boolean) __obj;
	}
	
	public boolean isMajorUnitIsAutoImpl() {
		writeLog("Axis::isMajorUnitIsAuto");
		axisScalesInfo = axisScalesInfo == null ? mAxis.getScalesInfo() : axisScalesInfo;
		boolean auto = axisScalesInfo.isMajorUnitAuto();
		return auto;		
	}
	
	public void setMajorUnitIsAuto(boolean value) {
		Object __obj =  this.invoke(this, "setMajorUnitIsAutoImpl", new Class[]{boolean.class}, new Object[]{value});
	}
	
	/**
	 * Writes the field, then the cached scales object, then the model, and finally flushes. The
	 * getter does not read this field; it asks the scales object.
	 */
	public void setMajorUnitIsAutoImpl(boolean value) {
		writeLog("Axis::setMajorUnitIsAuto(" + value + ")");
		this.MajorUnitIsAuto = value;
		axisScalesInfo = axisScalesInfo == null ? mAxis.getScalesInfo() : axisScalesInfo;
		axisScalesInfo.setMajorUnitAuto(value);
		mAxis.setScalesInfo(axisScalesInfo);
        ((ChartControl)mChart).flush();
	}
	
	public int getMajorUnitScale() {
		Object __obj =  this.invoke(this, "getMajorUnitScaleImpl", null, null);
		return (Integer) __obj;
	}
	
	/**
	 * The unit scale is held only here and does not affect mAxis.
	 */
	public int getMajorUnitScaleImpl() {
		writeLog("Axis::getMajorUnitScale");
		return MajorUnitScale;		
	}
	
	public void setMajorUnitScale(int value) {
		Object __obj =  this.invoke(this, "setMajorUnitScaleImpl", new Class[]{int.class}, new Object[]{value});
	}
	
	public void setMajorUnitScaleImpl(int value) {
		writeLog("Axis::setMajorUnitScale(" + value + ")");
		this.MajorUnitScale = value;		
	}
		
	public double getMaximumScale() {
		Object __obj =  this.invoke(this, "getMaximumScaleImpl", null, null);
		return (Double) __obj;
	}
	
	/**
	 * Reads from a scales object requested from the model on this call, not from axisScalesInfo.
	 */
	public double getMaximumScaleImpl() {
		writeLog("Axis::getMaximumScale");
		return mAxis.getScalesInfo().getMaximum();		
	}
	
	public void setMaximumScale(double value) {
		Object __obj =  this.invoke(this, "setMaximumScaleImpl", new Class[]{double.class}, new Object[]{value});
	}
	
	public void setMaximumScaleImpl(double value) {
		writeLog("Axis::setMaximumScale(" + value + ")");
		// Auto is turned off before the value is set. The object is then passed back to the model,
		// mirrored in MaximumScale, and the chart flushed. Example: setMaximumScale(100) leaves a
		// maximum of 100 with auto off.
		ScalesInfo scalesInfo = mAxis.getScalesInfo();
		scalesInfo.setMaximumAuto(false);
		scalesInfo.setMaximum(value);
		mAxis.setScalesInfo(scalesInfo);
		MaximumScale = value;
		((ChartControl)mChart).flush();
	}
	
	public boolean isMaximumScaleIsAuto() {
		Object __obj =  this.invoke(this, "isMaximumScaleIsAutoImpl", null, null);
		return (Boolean) __obj;
	}
	
	/**
	 * Reports only the value last passed to setMaximumScaleIsAuto, false by default.
	 * setMaximumScaleImpl turns auto off in the scales object but leaves this field as it was.
	 */
	public boolean isMaximumScaleIsAutoImpl() {
		writeLog("Axis::isMaximumScaleIsAuto");
		return MaximumScaleIsAuto;		
	}
	
	public void setMaximumScaleIsAuto(boolean value) {
		Object __obj =  this.invoke(this, "setMaximumScaleIsAutoImpl", new Class[]{boolean.class}, new Object[]{value});
	}
	
	public void setMaximumScaleIsAutoImpl(boolean value) {
		writeLog("Axis::setMaximumScaleIsAuto(" + value + ")");
		// The model is updated and flushed before the field is written, so if either call throws,
		// the field keeps its old value.
		mAxis.setMaximumScaleAuto(value);
		((ChartControl)mChart).flush();
		this.MaximumScaleIsAuto = value;		
	}
	
	public double getMinimumScale() {
		Object __obj =  this.invoke(this, "getMinimumScaleImpl", null, null);
		return (Double) __obj;
	}
	
	/**
	 * Like the maximum getter, this asks the model for its scales info on each call.
	 */
	public double getMinimumScaleImpl() {
		writeLog("Axis::getMinimumScale");
		return mAxis.getScalesInfo().getMinimum();		
	}
	
	public void setMinimumScale(double value) {
		Object __obj =  this.invoke(this, "setMinimumScaleImpl", new Class[]{double.class}, new Object[]{value});
	}
	
	public void setMinimumScaleImpl(double value) {
		writeLog("Axis::setMinimumScale(" + value + ")");
		// Same order as the maximum setter: auto off, value set, object handed back, field
		// mirrored, chart flushed.
		ScalesInfo scalesInfo = mAxis.getScalesInfo();
		scalesInfo.setMinimumAuto(false);
		scalesInfo.setMinimum(value);
		mAxis.setScalesInfo(scalesInfo);
		MinimumScale = value;
		((ChartControl)mChart).flush();
	}
	
	public boolean isMinimumScaleIsAuto() {
		Object __obj =  this.invoke(this, "isMinimumScaleIsAutoImpl", null, null);
		return (Boolean) __obj;
	}
	
	/**
	 * Returns only what setMinimumScaleIsAuto last stored, false by default; setting a minimum
	 * does not change it.
	 */
	public boolean isMinimumScaleIsAutoImpl() {
		writeLog("Axis::isMinimumScaleIsAuto");
		return MinimumScaleIsAuto;		
	}
	
	public void setMinimumScaleIsAuto(boolean value) {
		Object __obj =  this.invoke(this, "setMinimumScaleIsAutoImpl", new Class[]{boolean.class}, new Object[]{value});
	}
	
	/**
	 * The model and flush come first, the field last, as in the maximum variant.
	 */
	public void setMinimumScaleIsAutoImpl(boolean value) {
		writeLog("Axis::setMinimumScaleIsAuto(" + value + ")");
		mAxis.setMinimumScaleAuto(value);
		((ChartControl)mChart).flush();
		this.MinimumScaleIsAuto = value;		
	}
	
	public Gridlines getMinorGridlines() {
		Object __obj =  this.invoke(this, "getMinorGridlinesImpl", null, null);
		return (Gridlines) __obj;
		
	}
	
	/**
	 * Always returns null; no minor gridline wrapper is built.
	 */
	public Gridlines getMinorGridlinesImpl() {
		writeLog("Axis::getMinorGridlines");
		return null;				
	}
	
	public TickLabels getTickLabels() {
		Object __obj =  this.invoke(this, "getTickLabelsImpl", null, null);
		return (TickLabels) __obj;
	}
	
	/**
	 * While tickLabels is null, each call builds a new TickLabels over mAxis, so callers get a
	 * different instance each time.
	 */
	public TickLabels getTickLabelsImpl() {
		writeLog("Axis::getTickLabels");
		if (tickLabels == null) {
			return new TickLabels(this.getApplication(), this, mAxis);
		}
		return tickLabels;		
	}
		
	public double getTop() {
		Object __obj =  this.invoke(this, "getTopImpl", null, null);
		return (Double)__obj;
	}
	
	public double getTopImpl() {
		writeLog("Axis::getTop");
		return mAxis.getTop();		
	}
	
	public double getWidth() {
		Object __obj =  this.invoke(this, "getWidthImpl", null, null);
		return (Double)__obj;
	}
	
	public double getWidthImpl() {
		writeLog("Axis::getWidth");
		return mAxis.getWidth();		
	}
    
	public Object delete() {
		Object __obj =  this.invoke(this, "deleteImpl", null, null);
		return __obj;
	}
	
	/**
	 * Logs and returns null; the chart is left unchanged.
	 */
	public Object deleteImpl() {
		writeLog("Axis::delete");
		return null;
	}

	public Object select() {
		Object __obj =  this.invoke(this, "selectImpl", null, null);
		return __obj;
	}
	
	/**
	 * Logs and returns null without selecting anything.
	 */
	public Object selectImpl() {
		writeLog("Axis::select");
		return null;
	}
	
	public int getMinorTickMark() {
		Object __obj =  this.invoke(this, "getMinorTickMarkImpl", null, null);
		return (Integer) __obj;
	}
	
	/**
	 * Same code mapping as getMajorTickMarkImpl, applied to the model's minor tick mark.
	 */
	public int getMinorTickMarkImpl() {
		writeLog("Axis::getMinorTickMark");
		int tickMark = mAxis.getMinorTickMark();
		if (tickMark == 3) {
			tickMark = 4;
		} else if (tickMark == 2) {
			tickMark = 2;
		} else if (tickMark == 0) {
			tickMark = -4142;
		} else if (tickMark == 1) {
			tickMark = 3;
		} else {
			throw new MacroRunException("数值越界: " + tickMark);
		}
		return tickMark;		
	}
	
	public void setMinorTickMark(int value) {
		Object __obj =  this.invoke(this, "setMinorTickMarkImpl", new Class[]{int.class}, new Object[]{value});
	}
	
	/**
	 * Same value mapping and rejection as setMajorTickMarkImpl, and the result goes to
	 * mAxis.setTickMark.
	 */
	public void setMinorTickMarkImpl(int value) {
		writeLog("Axis::setMinorTickMark(" + value + ")");
		int tickMark = 0;
		if (value == 4) {
			tickMark = 3;
		} else if (value == 2) {
			tickMark = 2;
		} else if (value == -4142) {
			tickMark = 0;
		} else if (value == 3) {
			tickMark = 1;
		} else {
			throw new MacroRunException("数值越界: " + value);
		}
		
		mAxis.setTickMark(tickMark);		
	}
		
	public double getMinorUnit() {
		Object __obj =  this.invoke(this, "getMinorUnitImpl", null, null);
		return (Double) __obj;
	}
	
	public double getMinorUnitImpl() {
		writeLog("Axis::getMinorUnit");
		this.axisScalesInfo = axisScalesInfo == null ? mAxis.getScalesInfo() : axisScalesInfo;
		return axisScalesInfo.getMinorUnit();		
	}
	
	public void setMinorUnit(double value) {
		Object __obj =  this.invoke(this, "setMinorUnitImpl", new Class[]{double.class}, new Object[]{value});
	}
	
	/**
	 * MinorUnit is recorded even when the value is rejected. Only a positive value reaches the
	 * scales object, with auto turned off first, then the model and a flush. Example: 0.5 updates
	 * both the field and the chart; 0 updates only the field.
	 */
	public void setMinorUnitImpl(double value) {
		writeLog("Axis::setMinorUnit(" + value + ")");
		MinorUnit = value;
		this.axisScalesInfo = axisScalesInfo == null ? mAxis.getScalesInfo() : axisScalesInfo;
		if (value > 0.0) {
        	axisScalesInfo.setMinorUnitAuto(false);
            axisScalesInfo.setMinorUnit(value);
            mAxis.setScalesInfo(axisScalesInfo);
            ((ChartControl)mChart).flush();
        }
	}
	
	public boolean isMinorUnitIsAuto() {
		Object __obj =  this.invoke(this, "isMinorUnitIsAutoImpl", null, null);
		return (Boolean) __obj;
	}
	
	public boolean isMinorUnitIsAutoImpl() {
		writeLog("Axis::isMinorUnitIsAuto");
		this.axisScalesInfo = axisScalesInfo == null ? mAxis.getScalesInfo() : axisScalesInfo;
		boolean auto = axisScalesInfo.isMinorUnitAuto();
		return auto;		
	}
	
	public void setMinorUnitIsAuto(boolean value) {
		Object __obj =  this.invoke(this, "setMinorUnitIsAutoImpl", new Class[]{boolean.class}, new Object[]{value});
	}
	
	/**
	 * Mirrors the major-unit variant: field, cached scales object, model, then flush. The getter
	 * reads the scales object, not this field.
	 */
	public void setMinorUnitIsAutoImpl(boolean value) {
		writeLog("Axis::setMinorUnitIsAuto(" + value + ")");
		this.MinorUnitIsAuto = value;
		this.axisScalesInfo = axisScalesInfo == null ? mAxis.getScalesInfo() : axisScalesInfo;
		axisScalesInfo.setMinorUnitAuto(value);
		mAxis.setScalesInfo(axisScalesInfo);
        ((ChartControl)mChart).flush();		
	}
	
	public int getMinorUnitScale() {
		Object __obj =  this.invoke(this, "getMinorUnitScaleImpl", null, null);
		return (Integer) __obj;
	}
	
	/**
	 * The minor unit scale is held only in this object.
	 */
	public int getMinorUnitScaleImpl() {
		writeLog("Axis::getMinorUnitScale");
		return this.MinorUnitScale;		
	}
	
	public void setMinorUnitScale(int value) {
		Object __obj =  this.invoke(this, "setMinorUnitScaleImpl", new Class[]{int.class}, new Object[]{value});
	}
	
	public void setMinorUnitScaleImpl(int value) {
		writeLog("Axis::setMinorUnitScale(" + value + ")");
		this.MinorUnitScale = value;		
	}
		
	public boolean isReversePlotOrder() {
		Object __obj =  this.invoke(this, "isReversePlotOrderImpl", null, null);
		return (Boolean) __obj;
	}
	
	/**
	 * Reverse plot order is kept only in this field and never passed to mAxis.
	 */
	public boolean isReversePlotOrderImpl() {
		writeLog("Axis::isReversePlotOrder");
		return ReversePlotOrder;		
	}
	
	public void setReversePlotOrder(boolean value) {
		Object __obj =  this.invoke(this, "setReversePlotOrderImpl", new Class[]{boolean.class}, new Object[]{value});
	}
	
	public void setReversePlotOrderImpl(boolean value) {
		writeLog("Axis::setReversePlotOrder(" + value + ")");
		this.ReversePlotOrder = value;		
	}
		
	public int getScaleType() {
		Object __obj =  this.invoke(this, "getScaleTypeImpl", null, null);
		return (Integer) __obj;
	}
	
	/**
	 * Scale type is stored locally only; the axis model is not changed.
	 */
	public int getScaleTypeImpl() {
		writeLog("Axis::getScaleType");
		return ScaleType;		
	}
	
	public void setScaleType(int value) {
		Object __obj =  this.invoke(this, "setScaleTypeImpl", new Class[]{int.class}, new Object[]{value});
	}
	
	public void setScaleTypeImpl(int value) {
		writeLog("Axis::setScaleType(" + value + ")");
		this.ScaleType = value;		
	}	
	
	public int getTickLabelPosition() {
		Object __obj =  this.invoke(this, "getTickLabelPositionImpl", null, null);
		return (Integer) __obj;
	}
	
	/**
	 * Tick label position, label spacing and tick mark spacing below are all kept only in fields
	 * of this object.
	 */
	public int getTickLabelPositionImpl() {
		writeLog("Axis::getTickLabelPosition");
		return TickLabelPosition;		
	}
	
	public void setTickLabelPosition(int value) {
		Object __obj =  this.invoke(this, "setTickLabelPositionImpl", new Class[]{int.class}, new Object[]{value});
	}
	
	public void setTickLabelPositionImpl(int value) {
		writeLog("Axis::setTickLabelPosition(" + value + ")");
		this.TickLabelPosition = value;		
	}	
	
	public int getTickLabelSpacing() {
		Object __obj =  this.invoke(this, "getTickLabelSpacingImpl", null, null);
		return (Integer) __obj;
	}
	
	public int getTickLabelSpacingImpl() {
		writeLog("Axis::getTickLabelSpacing");
		return TickLabelSpacing;		
	}
	
	public void setTickLabelSpacing(int value) {
		Object __obj =  this.invoke(this, "setTickLabelSpacingImpl", new Class[]{int.class}, new Object[]{value});
	}
	
	public void setTickLabelSpacingImpl(int value) {
		writeLog("Axis::setTickLabelSpacing(" + value + ")");
		this.TickLabelSpacing = value;		
	}

	public int getTickMarkSpacing() {
		Object __obj =  this.invoke(this, "getTickMarkSpacingImpl", null, null);
		return (Integer) __obj;
	}
	
	public int getTickMarkSpacingImpl() {
		writeLog("Axis::getTickMarkSpacing");
		return TickMarkSpacing;		
	}
	
	public void setTickMarkSpacing(int value) {
		Object __obj =  this.invoke(this, "setTickMarkSpacingImpl", new Class[]{int.class}, new Object[]{value});
	}
	
	public void setTickMarkSpacingImpl(int value) {
		writeLog("Axis::setTickMarkSpacing(" + value + ")");
		this.TickMarkSpacing = value;		
	}
		
	public int getType() {
		Object __obj =  this.invoke(this, "getTypeImpl", null, null);
		return (Integer) __obj;
	}
	
	public int getTypeImpl() {
		writeLog("Axis::getType");
		return Type;		
	}
	
	public AxisModel getmAxis() {
		return mAxis;
	}
}
