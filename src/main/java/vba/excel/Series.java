/*
 * Exposes one data series of a chart to a scripting object model by wrapping a CellVisitState that
 * holds the series' index, axis group, data label settings and selection flag. Most public
 * accessors hand the name of their matching Impl method, its parameter types and arguments to the
 * inherited invoke and cast what comes back; each Impl method logs the call through writeLog
 * before it reads or writes state. Values, x-values, names and deletion go through the parent
 * SeriesCollection's mSerCollection, keyed by this series' index, while chart type is read from or
 * written to the parent's own parent. Border, Interior and the cached data label settings are
 * created or fetched on first use and reused afterward.
 */
package vba.excel;

import emo.chart.control.ChartControl;
import emo.spreadsheet.SheetOps;

import tools.chart.model.CellVisitState;
import app.model.chart.SettingsStore;

import vba.office.OfficeBaseImpl;

/*
 * @功能:代表图表中的一个数据系列
 * @上级对象:SeriesCollection
 */
public class Series extends OfficeBaseImpl {
	private static final short clsid = 2172;
	/**
	 * Backing series model, set once in the constructor; every Impl method that touches real state
	 * reads or writes through it, and its index is the key used for all per-series calls on the
	 * parent collection.
	 */
	private CellVisitState mSeries;
	/**
	 * Created on the first getInteriorImpl call and bound to mSeries; later calls return the same
	 * instance.
	 */
	private Interior interior;
	/**
	 * Created on the first getBorderImpl call and reused afterward.
	 */
	private Border border;
	/**
	 * Cached from mSeries.getDataLabelInfo on the first hasDataLabelsImpl or setHasDataLabelsImpl
	 * call; later calls reuse this object rather than fetching again, so changes
	 * applyDataLabelsImpl writes to the model show up here only if the model hands back this same
	 * object.
	 */
	private SettingsStore dataLabelInfo;
	private DataLabels dataLabels;

	/**
	 * The parent must be a SeriesCollection, because many Impl methods cast getParent() to it and
	 * would throw ClassCastException otherwise.
	 */
	public Series(Object application, Object parent, CellVisitState series) {
		super(application, parent);
		mSeries = series;
	}

	/**
	 * Reads the index straight from the model with no logging and no invoke; setChartTypeImpl,
	 * getNameImpl and setNameImpl use it as the key into the chart or collection.
	 */
	public int getIndex() {
		return mSeries.getIndex();
	}

	public boolean isApplyPictToEnd() {
		// The Object returned by invoke is cast to boolean, which unboxes it; the other primitive
		// getters below follow the same pattern with int.
		return (boolean) invoke(this, "isApplyPictToEndImpl", null, null);
	}

	public boolean isApplyPictToEndImpl() {
		writeLog("Series::isApplyPictToEnd");
		return true;
	}

	public void setApplyPictToEnd(boolean isApplyPictToEnd) {
		invoke(this, "setApplyPictToEndImpl", new Class[]{boolean.class},
				new Object[]{isApplyPictToEnd});
	}

	public void setApplyPictToEndImpl(boolean isApplyPictToEnd) {
		writeLog("Series::setApplyPictToEnd(" + isApplyPictToEnd + ")");
	}

	public boolean isApplyPictToFront() {
		return (boolean) invoke(this, "isApplyPictToFrontImpl", null, null);
	}

	public boolean isApplyPictToFrontImpl() {
		writeLog("Series::isApplyPictToFront");
		return true;
	}

	public void setApplyPictToFront(boolean isApplyPictToFront) {
		invoke(this, "setApplyPictToFrontImpl", new Class[]{boolean.class},
				new Object[]{isApplyPictToFront});
	}

	public void setApplyPictToFrontImpl(boolean isApplyPictToFront) {
		writeLog("Series::setApplyPictToFront(" + isApplyPictToFront + ")");

	}

	public boolean isApplyPictToSides() {
		return (boolean) invoke(this, "isApplyPictToSidesImpl", null, null);
	}

	public boolean isApplyPictToSidesImpl() {
		writeLog("Series::isApplyPictToSides");
		return true;
	}

	public void setApplyPictToSides(boolean isApplyPictToSides) {
		invoke(this, "setApplyPictToSidesImpl", new Class[]{boolean.class},
				new Object[]{isApplyPictToSides});
	}

	public void setApplyPictToSidesImpl(boolean isApplyPictToSides) {
		writeLog("Series::setApplyPictToSides(" + isApplyPictToSides + ")");

	}

	public int getAxisGroup() {
		return (int) invoke(this, "getAxisGroupImpl", null, null);
	}

	/**
	 * Unlike most getters here, the value comes from the series model rather than a fixed
	 * constant.
	 */
	public int getAxisGroupImpl() {
		writeLog("Series::getAxisGroup");
		return mSeries.getAxisGroup();
	}

	public void setAxisGroup(int axisGroup) {
		invoke(this, "setAxisGroupImpl", new Class[]{int.class}, new Object[]{axisGroup});
	}

	public void setAxisGroupImpl(int axisGroup) {
		writeLog("Series::setAxisGroup(" + axisGroup + ")");
		// Writes only when the group actually differs, so setting the current group leaves the
		// model untouched.
		if (mSeries.getAxisGroup() != axisGroup) {
			mSeries.setAxisGroup(axisGroup);
		}

	}

	public int getBarShape() {
		return (int) invoke(this, "getBarShapeImpl", null, null);
	}

	public int getBarShapeImpl() {
		writeLog("Series::getBarShape");
		return 0;
	}

	public void setBarShape(int barShape) {
		invoke(this, "setBarShapeImpl", new Class[]{int.class}, new Object[]{barShape});
	}

	public void setBarShapeImpl(int barShape) {
		writeLog("Series::setBarShape(" + barShape + ")");

	}

	public Border getBorder() {
		return (Border) invoke(this, "getBorderImpl", null, null);
	}

	public Border getBorderImpl() {
		writeLog("Series::getBorder");
		// The third constructor argument is passed as 0; the same Border is returned on every
		// later call.
		if (border == null) {
			border = new Border(getApplication(), this, 0);
		}
		return border;
	}

	public Object getBubbleSizes() {
		return (Object) invoke(this, "getBubbleSizesImpl", null, null);
	}

	public Object getBubbleSizesImpl() {
		writeLog("Series::getBubbleSizes");
		return null;
	}

	public void setBubbleSizes(Object bubbleSizes) {
		invoke(this, "setBubbleSizesImpl", new Class[]{Object.class}, new Object[]{bubbleSizes});
	}

	public void setBubbleSizesImpl(Object bubbleSizes) {
		writeLog("Series::setBubbleSizes(" + bubbleSizes + ")");
	}

	public int getChartType() {
		return (int) invoke(this, "getChartTypeImpl", null, null);
	}

	public int getChartTypeImpl() {
		writeLog("Series::getChartType");
		// Walks up two levels, from SeriesCollection to its parent as a ChartObject, and reports
		// the type of that whole chart rather than anything stored on mSeries.
		ChartObject chartObject = (ChartObject) (((SeriesCollection) getParent()).getParent());
		return chartObject.getChart().getChartType();
	}

	public void setChartType(int _chartType) {
		invoke(this, "setChartTypeImpl", new Class[]{int.class}, new Object[]{_chartType});
	}

	public void setChartTypeImpl(int _chartType) {
		// The index is taken first so the grandparent chart changes the type of this one series
		// only, via setSeriesType(type, index).
		int index = getIndex();
		writeLog("Series::setChartType(" + _chartType + ")------------(SeriesNo::" + index + ")");
		// Here the grandparent is cast to Chart, so the object above the collection must be a
		// Chart for this call to succeed.
		Chart chart = (Chart) (((SeriesCollection) getParent()).getParent());
		chart.setSeriesType(_chartType, index);
	}

	public ErrorBars getErrorBars() {
		return (ErrorBars) invoke(this, "getErrorBarsImpl", null, null);
	}

	public ErrorBars getErrorBarsImpl() {
		writeLog("Series::getErrorBars");
		return null;
	}

	public int getExplosion() {
		return (int) invoke(this, "getExplosionImpl", null, null);
	}

	public int getExplosionImpl() {
		writeLog("Series::getExplosion");
		return 0;
	}

	public void setExplosion(int explosion) {
		invoke(this, "setExplosionImpl", new Class[]{int.class}, new Object[]{explosion});
	}

	public void setExplosionImpl(int explosion) {
		writeLog("Series::setExplosion(" + explosion + ")");
	}

	public ChartFillFormat getFill() {
		return (ChartFillFormat) invoke(this, "getFillImpl", null, null);
	}

	public ChartFillFormat getFillImpl() {
		writeLog("Series::getFill");
		return null;
	}

	public String getFormula() {
		return (String) invoke(this, "getFormulaImpl", null, null);
	}

	public String getFormulaImpl() {
		writeLog("Series::getFormula");
		return null;
	}

	public void setFormula(String formula) {
		invoke(this, "setFormulaImpl", new Class[]{String.class}, new Object[]{formula});
	}

	public void setFormulaImpl(String formula) {
		writeLog("Series::setFormula(" + formula + ")");
	}

	public String getFormulaLocal() {
		return (String) invoke(this, "getFormulaLocalImpl", null, null);
	}

	public String getFormulaLocalImpl() {
		writeLog("Series::getFormulaLocal");
		return null;
	}

	public void setFormulaLocal(String formulaLocal) {
		invoke(this, "setFormulaLocalImpl", new Class[]{String.class}, new Object[]{formulaLocal});
	}

	public void setFormulaLocalImpl(String formulaLocal) {
		writeLog("Series::setFormulaLocal(" + formulaLocal + ")");
	}

	public String getFormulaR1C1() {
		return (String) invoke(this, "getFormulaR1C1Impl", null, null);
	}

	public String getFormulaR1C1Impl() {
		writeLog("Series::getFormulaR1C1");
		return null;
	}

	public void setFormulaR1C1(String formulaR1C1) {
		invoke(this, "setFormulaR1C1Impl", new Class[]{String.class}, new Object[]{formulaR1C1});
	}

	public void setFormulaR1C1Impl(String formulaR1C1) {
		writeLog("Series::setFormulaR1C1(" + formulaR1C1 + ")");
	}

	public String getFormulaR1C1Local() {
		return (String) invoke(this, "getFormulaR1C1LocalImpl", null, null);
	}

	public String getFormulaR1C1LocalImpl() {
		writeLog("Series::getFormulaR1C1Local");
		return null;
	}

	public void setFormulaR1C1Local(String formulaR1C1Local) {
		invoke(this, "setFormulaR1C1LocalImpl", new Class[]{String.class},
				new Object[]{formulaR1C1Local});
	}

	public void setFormulaR1C1LocalImpl(String formulaR1C1Local) {
		writeLog("Series::setFormulaR1C1Local(" + formulaR1C1Local + ")");
	}

	public boolean has3DEffect() {
		return (boolean) invoke(this, "has3DEffectImpl", null, null);
	}

	public boolean has3DEffectImpl() {
		writeLog("Series::has3DEffect");
		return true;
	}

	public void setHas3DEffect(boolean has3DEffect) {
		invoke(this, "setHas3DEffectImpl", new Class[]{boolean.class}, new Object[]{has3DEffect});
	}

	public void setHas3DEffectImpl(boolean has3DEffect) {
		writeLog("Series::setHas3DEffect(" + has3DEffect + ")");

	}

	public boolean hasDataLabels() {
		return (boolean) invoke(this, "hasDataLabelsImpl", null, null);
	}

	public boolean hasDataLabelsImpl() {
		writeLog("Series::hasDataLabels");
		// Fetches the model's label settings once and keeps them in the field for later calls.
		dataLabelInfo = dataLabelInfo == null ? mSeries.getDataLabelInfo() : dataLabelInfo;
		// Returns true if any one of five label kinds is on; for example value off and category on
		// gives true. Leader lines, legend key and separator are not considered.
		if (!dataLabelInfo.hasValueLabels() && !dataLabelInfo.hasCategoryLabels()
				&& !dataLabelInfo.hasSeriesNameLabels() && !dataLabelInfo.hasPercentLabels()
				&& !dataLabelInfo.hasBubbleSizeLabels()) {
			return false;
		} else {
			return true;
		}
	}

	public void setHasDataLabels(boolean hasDataLabels) {
		invoke(this, "setHasDataLabelsImpl", new Class[]{boolean.class},
				new Object[]{hasDataLabels});
	}

	public void setHasDataLabelsImpl(boolean hasDataLabels) {
		writeLog("Series::setHasDataLabels(" + hasDataLabels + ")");
		// Shares the same cached settings object as hasDataLabelsImpl.
		dataLabelInfo = dataLabelInfo == null ? mSeries.getDataLabelInfo() : dataLabelInfo;
		// Toggles only the value flag, so after setHasDataLabels(false) a series that still shows
		// category labels keeps reporting hasDataLabels true.
		dataLabelInfo.setShowValue(hasDataLabels);
		// The settings are written back to the model and then the chart is flushed so the change
		// reaches the chart.
		mSeries.setDataLabelInfo(dataLabelInfo);
		mSeries.getChart().flush();
	}

	public boolean hasErrorBars() {
		return (boolean) invoke(this, "hasErrorBarsImpl", null, null);
	}

	public boolean hasErrorBarsImpl() {
		writeLog("Series::hasErrorBars");
		return true;
	}

	public void setHasErrorBars(boolean hasErrorBars) {
		invoke(this, "setHasErrorBarsImpl", new Class[]{boolean.class}, new Object[]{hasErrorBars});
	}

	public void setHasErrorBarsImpl(boolean hasErrorBars) {
		writeLog("Series::setHasErrorBars(" + hasErrorBars + ")");
	}

	public boolean hasLeaderLines() {
		return (boolean) invoke(this, "hasLeaderLinesImpl", null, null);
	}

	public boolean hasLeaderLinesImpl() {
		writeLog("Series::hasLeaderLines");
		return true;
	}

	public void setHasLeaderLines(boolean hasLeaderLines) {
		invoke(this, "setHasLeaderLinesImpl", new Class[]{boolean.class},
				new Object[]{hasLeaderLines});
	}

	public void setHasLeaderLinesImpl(boolean hasLeaderLines) {
		writeLog("Series::setHasLeaderLines(" + hasLeaderLines + ")");
	}

	public Interior getInterior() {
		// Calls the Impl method directly instead of going through invoke, unlike most accessors
		// here.
		return (Interior) getInteriorImpl();
	}

	public Interior getInteriorImpl() {
		writeLog("Series::getInterior");
		if (interior == null) {
			// Interior receives the series model itself, so its reads and writes go to this
			// series.
			interior = new Interior(getApplication(), this, mSeries);
		}
		return interior;
	}

	public boolean isInvertIfNegative() {
		return (boolean) invoke(this, "isInvertIfNegativeImpl", null, null);
	}

	public boolean isInvertIfNegativeImpl() {
		writeLog("Series::isInvertIfNegative");
		return true;
	}

	public void setInvertIfNegative(boolean isInvertIfNegative) {
		invoke(this, "setInvertIfNegativeImpl", new Class[]{boolean.class},
				new Object[]{isInvertIfNegative});
	}

	public void setInvertIfNegativeImpl(boolean isInvertIfNegative) {
		writeLog("Series::setInvertIfNegative(" + isInvertIfNegative + ")");

	}

	public LeaderLines getLeaderLines() {
		return (LeaderLines) invoke(this, "getLeaderLinesImpl", null, null);
	}

	public LeaderLines getLeaderLinesImpl() {
		writeLog("Series::getLeaderLines");
		return null;
	}

	public int getMarkerBackgroundColor() {
		return (int) invoke(this, "getMarkerBackgroundColorImpl", null, null);
	}

	public int getMarkerBackgroundColorImpl() {
		writeLog("Series::getMarkerBackgroundColor");
		return 0;
	}

	public void setMarkerBackgroundColor(int markerBackgroundColor) {
		invoke(this, "setMarkerBackgroundColorImpl", new Class[]{int.class},
				new Object[]{markerBackgroundColor});
	}

	public void setMarkerBackgroundColorImpl(int markerBackgroundColor) {
		writeLog("Series::setMarkerBackgroundColor(" + markerBackgroundColor + ")");

	}

	public int getMarkerBackgroundColorIndex() {
		return (int) invoke(this, "getMarkerBackgroundColorIndexImpl", null, null);
	}

	public int getMarkerBackgroundColorIndexImpl() {
		writeLog("Series::getMarkerBackgroundColorIndex");
		return 0;
	}

	public void setMarkerBackgroundColorIndex(int markerBackgroundColorIndex) {
		invoke(this, "setMarkerBackgroundColorIndexImpl", new Class[]{int.class},
				new Object[]{markerBackgroundColorIndex});
	}

	public void setMarkerBackgroundColorIndexImpl(int markerBackgroundColorIndex) {
		writeLog(
				"Series::setMarkerBackgroundColorIndex(" + markerBackgroundColorIndex + ")");
	}

	public int getMarkerForegroundColor() {
		return (int) invoke(this, "getMarkerForegroundColorImpl", null, null);
	}

	public int getMarkerForegroundColorImpl() {
		writeLog("Series::getMarkerForegroundColor");
		return 0;
	}

	public void setMarkerForegroundColor(int markerForegroundColor) {
		invoke(this, "setMarkerForegroundColorImpl", new Class[]{int.class},
				new Object[]{markerForegroundColor});
	}

	public void setMarkerForegroundColorImpl(int markerForegroundColor) {
		writeLog("Series::setMarkerForegroundColor(" + markerForegroundColor + ")");
	}

	public int getMarkerForegroundColorIndex() {
		return (int) invoke(this, "getMarkerForegroundColorIndexImpl", null, null);
	}

	public int getMarkerForegroundColorIndexImpl() {
		writeLog("Series::getMarkerForegroundColorIndex");
		return 0;
	}

	public void setMarkerForegroundColorIndex(int markerForegroundColorIndex) {
		invoke(this, "setMarkerForegroundColorIndexImpl", new Class[]{int.class},
				new Object[]{markerForegroundColorIndex});
	}

	public void setMarkerForegroundColorIndexImpl(int markerForegroundColorIndex) {
		writeLog(
				"Series::setMarkerForegroundColorIndex(" + markerForegroundColorIndex + ")");
	}

	public int getMarkerSize() {
		return (int) invoke(this, "getMarkerSizeImpl", null, null);
	}

	public int getMarkerSizeImpl() {
		writeLog("Series::getMarkerSize");
		return 0;
	}

	public void setMarkerSize(int markerSize) {
		invoke(this, "setMarkerSizeImpl", new Class[]{int.class}, new Object[]{markerSize});
	}

	public void setMarkerSizeImpl(int markerSize) {
		writeLog("Series::setMarkerSize(" + markerSize + ")");

	}

	public int getMarkerStyle() {
		return (int) invoke(this, "getMarkerStyleImpl", null, null);
	}

	public int getMarkerStyleImpl() {
		writeLog("Series::getMarkerStyle");
		return 0;
	}

	public void setMarkerStyle(int markerStyle) {
		invoke(this, "setMarkerStyleImpl", new Class[]{int.class}, new Object[]{markerStyle});
	}

	public void setMarkerStyleImpl(int markerStyle) {
		writeLog("Series::setMarkerStyle(" + markerStyle + ")");
	}

	public String getName() {
		// Calls the Impl method directly, bypassing invoke.
		return getNameImpl();
	}

	public String getNameImpl() {
		writeLog("Series::getName");
		// The name lives in the parent collection and is looked up by this series' index, not
		// stored on mSeries.
		return ((SeriesCollection) getParent()).mSerCollection.getSeriesName(getIndex());
	}

	public void setName(String name) {
		// Calls the Impl method directly, bypassing invoke.
		setNameImpl(name);
	}

	public void setNameImpl(String name) {
		// Stores the name in the parent collection at this series' index.
		writeLog("Series::setName(" + name + ")");
		((SeriesCollection) getParent()).mSerCollection.setSeriesName(getIndex(), name);
	}

	public int getPictureType() {
		return (int) invoke(this, "getPictureTypeImpl", null, null);
	}

	public int getPictureTypeImpl() {
		writeLog("Series::getPictureType");
		return 0;
	}

	public void setPictureType(int pictureType) {
		invoke(this, "setPictureTypeImpl", new Class[]{int.class}, new Object[]{pictureType});
	}

	public void setPictureTypeImpl(int pictureType) {
		writeLog("Series::setPictureType(" + pictureType + ")");
	}

	public int getPictureUnit() {
		return (int) invoke(this, "getPictureUnitImpl", null, null);
	}

	public int getPictureUnitImpl() {
		writeLog("Series::getPictureUnit");
		return 0;
	}

	public void setPictureUnit(int pictureUnit) {
		invoke(this, "setPictureUnitImpl", new Class[]{int.class}, new Object[]{pictureUnit});
	}

	public void setPictureUnitImpl(int pictureUnit) {
		writeLog("Series::setPictureUnit(" + pictureUnit + ")");
	}

	public int getPlotOrder() {
		return (int) invoke(this, "getPlotOrderImpl", null, null);
	}

	public int getPlotOrderImpl() {
		writeLog("Series::getPlotOrder");
		return 0;
	}

	public void setPlotOrder(int plotOrder) {
		invoke(this, "setPlotOrderImpl", new Class[]{int.class}, new Object[]{plotOrder});
	}

	public void setPlotOrderImpl(int plotOrder) {
		writeLog("Series::setPlotOrder(" + plotOrder + ")");
	}

	public boolean isShadow() {
		return (boolean) invoke(this, "isShadowImpl", null, null);
	}

	public boolean isShadowImpl() {
		writeLog("Series::isShadow");
		return true;
	}

	public void setShadow(boolean shadow) {
		invoke(this, "setShadowImpl", new Class[]{boolean.class}, new Object[]{shadow});
	}

	public void setShadowImpl(boolean shadow) {
		writeLog("Series::setShadow(" + shadow + ")");
	}

	public boolean isSmooth() {
		return (boolean) invoke(this, "isSmoothImpl", null, null);
	}

	public boolean isSmoothImpl() {
		writeLog("Series::isSmooth");
		return true;
	}

	public void setSmooth(boolean smooth) {
		invoke(this, "setSmoothImpl", new Class[]{boolean.class}, new Object[]{smooth});
	}

	public void setSmoothImpl(boolean smooth) {
		writeLog("Series::setSmooth(" + smooth + ")");
	}

	public int getType() {
		return (int) invoke(this, "getTypeImpl", null, null);
	}

	public int getTypeImpl() {
		writeLog("Series::getType");
		return 0;
	}

	public void setType(int type) {
		invoke(this, "setTypeImpl", new Class[]{int.class}, new Object[]{type});
	}

	public void setTypeImpl(int type) {
		writeLog("Series::setType(" + type + ")");
	}

	public Object getValues() {
		return (Object) invoke(this, "getValuesImpl", null, null);
	}

	public Object getValuesImpl() {
		writeLog("Series::getValues");
		// The index comes from the model, so the values returned are the collection's entry for
		// this series.
		int seriesIndex = mSeries.getIndex();
		return ((SeriesCollection) getParent()).mSerCollection.getValues(seriesIndex);
	}

	public void setValues(Object values) {
		invoke(this, "setValuesImpl", new Class[]{Object.class}, new Object[]{values});
	}

	public void setValuesImpl(Object values) {
		writeLog("Series::setValues(" + values + ")");
		int seriesIndex = mSeries.getIndex();
		// Only a Range or a double[] is accepted; any other argument type is dropped without a
		// change or an error.
		if (values instanceof Range) {
			// The range's raw values arrive as a grid of rows, each a RangeValue array.
			RangeValue[][] dataValue = (RangeValue[][]) ((Range) values).getValue2();
			// The buffer length is the longer side of the grid, so the input has to be a single
			// row or column: 5 rows by 1 column gives length 5, but a 2 by 3 block has 6 cells and
			// only 3 slots, so the loop throws ArrayIndexOutOfBoundsException at the fourth cell.
			// An empty grid throws at dataValue[0].
			double[] arr = new double[Math.max(dataValue.length, dataValue[0].length)];
			int i = 0;
			// Cells are copied row by row into consecutive slots of the buffer.
			for (RangeValue[] dv : dataValue) {
				for (RangeValue v : dv) {
					// text cells count as zero
					if (v.getValue() instanceof String) {
						arr[i++] = 0;
					} else {
						// Casting an Object to double unboxes through Double, so an Integer cell
						// throws ClassCastException and a null cell throws NullPointerException.
						double d = (double) v.getValue();
						arr[i++] = d;
					}
				}
			}
			((SeriesCollection) getParent()).mSerCollection.setValues(seriesIndex, arr);
		} else if (values instanceof double[]) {
			((SeriesCollection) getParent()).mSerCollection.setValues(seriesIndex,
					(double[]) values);
		}
	}

	public Object getXValues() {
		return (Object) invoke(this, "getXValuesImpl", null, null);
	}

	public Object getXValuesImpl() {
		writeLog("Series::getXValues");
		// Reads the category values from the parent collection by this series' index.
		int seriesIndex = mSeries.getIndex();
		return ((SeriesCollection) getParent()).mSerCollection.getXValues(seriesIndex);
	}

	public void setXValues(Object xValues) {
		invoke(this, "setXValuesImpl", new Class[]{Object.class}, new Object[]{xValues});
	}

	public void setXValuesImpl(Object xValues) {
		writeLog("Series::setXValues(" + xValues + ")");
		int seriesIndex = mSeries.getIndex();
		// A Range is stored by its address text, not by its current contents; a String[] is stored
		// as literal categories; any other type changes nothing.
		if (xValues instanceof Range) {
			// The address is requested with the argument set null, null, 1, true, null, and that
			// text is what the collection keeps for this series.
			String address = ((Range) xValues).getAddress(null, null, 1, true, null);
			((SeriesCollection) getParent()).mSerCollection.setXValuesRange(seriesIndex, address);
		} else if (xValues instanceof String[]) {
			((SeriesCollection) getParent()).mSerCollection.setXValuesArray(seriesIndex,
					(String[]) xValues);
		}
	}

	public void applyCustomType(int customType) {
		invoke(this, "applyCustomTypeImpl", new Class[]{int.class}, new Object[]{customType});
	}

	public void applyCustomTypeImpl(int customType) {
		writeLog("Series::applyCustomType(" + customType + ")");
	}

	public Object applyDataLabels(int type, Object legendKey, Object autoText,
			Object hasLeaderLines, Object showSeriesName, Object showCategoryName, Object showValue,
			Object showPercentage, Object showBubbleSize, Object separator) {
		return (Object) invoke(this, "applyDataLabelsImpl",
				new Class[]{int.class, Object.class, Object.class, Object.class, Object.class,
						Object.class, Object.class, Object.class, Object.class, Object.class},
				new Object[]{type, legendKey, autoText, hasLeaderLines, showSeriesName,
						showCategoryName, showValue, showPercentage, showBubbleSize, separator});
	}

	public Object applyDataLabelsImpl(int type, Object legendKey, Object autoText,
			Object hasLeaderLines, Object showSeriesName, Object showCategoryName, Object showValue,
			Object showPercentage, Object showBubbleSize, Object separator) {
		writeLog("Series::applyDataLabels(" + type + "," + legendKey + "," + autoText + ","
				+ hasLeaderLines + "," + showSeriesName + "," + showCategoryName + "," + showValue
				+ "," + showPercentage + "," + showBubbleSize + "," + separator + ")");
		// Fetches fresh settings from the model instead of the cached field, so this path does not
		// read or update dataLabelInfo.
		SettingsStore dataLabelInfo = mSeries.getDataLabelInfo();

		// The type code only ever turns flags on; flags already set before the call stay set, and
		// codes not listed fall through to the default, which turns on the value flag.
		switch (type) {
		// This code leaves every flag unchanged.
		case -4142:
			break;
		case 2:
			dataLabelInfo.setShowValue(true);
			break;
		case 3:
			dataLabelInfo.setShowPercent(true);
			break;
		case 4:
			dataLabelInfo.setShowCategory(true);
			break;
		// Code 5 turns on both category and percent.
		case 5:
			dataLabelInfo.setShowCategory(true);
			dataLabelInfo.setShowPercent(true);
			break;
		case 6:
			dataLabelInfo.setShowBubbleSize(true);
			break;
		default:
			dataLabelInfo.setShowValue(true);
		}

		// Each optional argument below overrides the flag set by the type only when it was passed
		// as a Boolean, or as a String for the separator; for example type 5 with showPercentage
		// false ends with category on and percent off.
		if (legendKey instanceof Boolean) {
			dataLabelInfo.setLegendKey((Boolean) legendKey);
		}
		if (hasLeaderLines instanceof Boolean) {
			dataLabelInfo.setShowLeaderLines((Boolean) hasLeaderLines);
		}
		if (showSeriesName instanceof Boolean) {
			dataLabelInfo.setShowSeriesName((Boolean) showSeriesName);
		}
		if (showCategoryName instanceof Boolean) {
			dataLabelInfo.setShowCategory((Boolean) showCategoryName);
		}
		if (showValue instanceof Boolean) {
			dataLabelInfo.setShowValue((Boolean) showValue);
		}
		if (showPercentage instanceof Boolean) {
			dataLabelInfo.setShowPercent((Boolean) showPercentage);
		}
		if (showBubbleSize instanceof Boolean) {
			dataLabelInfo.setShowBubbleSize((Boolean) showBubbleSize);
		}
		if (separator instanceof String) {
			dataLabelInfo.setSeparator((String) separator);
		}
		// Writes the settings back but, unlike setHasDataLabelsImpl, does not flush the chart.
		mSeries.setDataLabelInfo(dataLabelInfo);
		// Returns this series so calls can be chained.
		return this;
	}

	public Object clearFormats() {
		return (Object) invoke(this, "clearFormatsImpl", null, null);
	}

	public Object clearFormatsImpl() {
		writeLog("Series::clearFormats");
		return null;
	}

	public Object copy() {
		return (Object) invoke(this, "copyImpl", null, null);
	}

	public Object copyImpl() {
		writeLog("Series::copy");
		return null;
	}

	public Object dataLabels(Object index) {
		return (Object) invoke(this, "dataLabelsImpl", new Class[]{Object.class},
				new Object[]{index});
	}

	public Object dataLabelsImpl(Object index) {
		writeLog("Series::dataLabels(" + index + ")");
		// A null index yields the collection of labels for this series; any other index yields a
		// single label. A new wrapper is built on every call, so two calls never return the same
		// object.
		if (index == null) {
			return new DataLabels((Application) getApplication(), this, mSeries.getDataLabelTarget());
		}
		return new DataLabel((Application) getApplication(), this, mSeries.getDataLabelTarget(), index);
	}

	public Object delete() {
		return (Object) invoke(this, "deleteImpl", null, null);
	}

	public Object deleteImpl() {
		writeLog("Series::delete");
		// The index is read before removal, and the count is compared before and after so the
		// caller learns whether anything was removed.
		int seriesIndex = mSeries.getIndex();
		int count = ((SeriesCollection) getParent()).mSerCollection.getCount();
		((SeriesCollection) getParent()).mSerCollection.removeAt(seriesIndex);
		int count2 = ((SeriesCollection) getParent()).mSerCollection.getCount();
		// The workbook is reloaded whether or not the count changed.
		SheetOps.reloadWorkbook(((Application) getApplication()).getMainControl());
		// deleted only if the series count changed
		if (count != count2) {
			return true;
		} else {
			return false;
		}
	}

	public Object errorBar(int direction, int include, int type, Object amount, Object minusValues) {
		return (Object) invoke(this, "errorBarImpl",
				new Class[]{int.class, int.class, int.class, Object.class, Object.class},
				new Object[]{direction, include, type, amount, minusValues});
	}

	public Object errorBarImpl(int direction, int include, int type, Object amount,
			Object minusValues) {
		writeLog("Series::errorBar(" + direction + "," + include + "," + type + "," + amount + ","
				+ minusValues + ")");
		return null;
	}

	public Object paste() {
		return (Object) invoke(this, "pasteImpl", null, null);
	}

	public Object pasteImpl() {
		writeLog("Series::paste");
		return null;
	}

	public Object points(Object index) {
		return (Object) invoke(this, "pointsImpl", new Class[]{Object.class}, new Object[]{index});
	}

	public Object pointsImpl(Object index) {
		writeLog("Series::points(" + index + ")");
		// A null index yields all points of the series; any other index yields one Point built on
		// the same series model, again as a new object per call.
		if (index == null) {
			return new Points(getApplication(), this, mSeries);
		}
		return new Point(getApplication(), this, mSeries, index);
	}

	public Object select() {
		return (Object) invoke(this, "selectImpl", null, null);
	}

	public Object selectImpl() {
		writeLog("Series::select");
		// The model's chart must be a ChartControl for this cast; both the chart and the series
		// are marked selected, and the method returns true in every case that does not throw.
		ChartControl control = (ChartControl) mSeries.getChart();
		control.setSelected(true);
		mSeries.setSelected(true);
		return true;
	}

	public Object trendlines(Object index) {
		return (Object) invoke(this, "trendlinesImpl", new Class[]{Object.class},
				new Object[]{index});
	}

	public Object trendlinesImpl(Object index) {
		writeLog("Series::trendlines(" + index + ")");
		return null;
	}

	/**
	 * Hands out the backing model without logging or invoke.
	 */
	public CellVisitState getmSeries() {
		return mSeries;
	}
}
