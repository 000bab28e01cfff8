package app.chart.axis;

import app.chart.data.ChartUtil;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.system.AppContext2;

import java.awt.Color;

/**
 * What the chart format dialogs show and edit for one element of a chart (the chart area, an
 * axis, a series, its labels, markers, trend lines, fills and lines): one property per control.
 * The panels read and set the properties; the subclasses (StyleAttributes for a series section,
 * ElementStyle for an axis element) load them from the chart's attributes and write each change
 * back. The element is given by the chart's sheet (data), the chart index and the section.
 */
public abstract class AxisSettings {

	/** Set when a property was changed since the settings were loaded. */
	protected boolean modified;
	/** Cleared when the layout of the element must be worked out again. */
	protected boolean layoutValid = true;
	/** The style values last applied from a texture or style gallery. */
	protected Object[] appliedStyle;

	protected boolean axisChoiceEnabled;
	protected int formatCode;
	protected int category;
	protected DoorData document;
	protected int chartIndex;
	protected DoorData ownerDocument;
	protected int ownerChartIndex;
	protected boolean secondaryEnabled;
	protected Object chartDef;
	protected int subType;
	protected Object chartObj;
	protected boolean noneStyleAllowed;
	protected int pictureOptions;
	protected Color autoColor;
	protected Color areaAutoColor;
	protected Object host;
	protected int defaultColor;
	protected int tileMode;
	protected double offsetX;
	protected double offsetY;
	protected double angle;
	protected double skew;
	protected double ratio;
	protected AttrTable docProps;
	protected DoorData data;
	protected int marker;
	protected int index;
	protected Object historySnapshot;
	protected AppContext2 appContext;
	protected Object imagePaint;
	protected int textLayout;
	protected int section;
	protected int chartType;
	protected int styleFlags;
	protected int markerSize;
	protected int strokeWidth;
	protected int borderWidth;
	protected Color outlineColor;
	protected int layoutMode;
	protected int blurRadius;
	protected float scale;
	protected double opacity;
	protected double scaleX;
	protected double scaleY;
	protected int mode;
	protected Color lineColor;
	protected int placement;
	protected int tickMark;
	protected int borderFlags;
	protected int startOffset;
	protected int padding;
	protected int endOffset;
	protected Color textColor;
	protected Color shadowColor;
	protected int separatorState;
	protected String separator;
	protected boolean useFirst;
	protected int styleIndex;
	protected int patternStyle;
	protected int patternForeground;
	protected int patternBackground;
	protected int patternScale;
	protected int topMargin;
	protected int rightMargin;
	protected int bottomMargin;
	protected boolean singleStop;
	protected int alignCode;
	protected int shapeWidth;
	protected int shapeHeight;
	protected int shapeDepth;
	protected int hatchForeground;
	protected int hatchBackground;
	protected int hatchSpacing;
	protected Object gridInfo;
	protected boolean smooth;
	protected int trendOrder;
	protected double forwardValue;
	protected double backwardValue;
	protected int interceptValue;
	protected int digits;
	protected double customValue;
	protected Color fillColor;
	protected Color computedColor;
	protected int kind;
	protected int separatorDiff;
	protected DoorData sheet;
	protected int sheetIndex;
	protected int chartClass;
	protected int chartSubType;
	protected Object chartData;
	protected Object axisData;
	protected int ownerIndex;
	protected int axisIndex;
	protected Object chartSource;
	protected Object context;
	protected DoorData book;
	protected int highWord;
	protected int styleType;
	protected Object shadowLayout;
	protected Object baseImage;
	protected int fillImage;
	protected int packedKey;
	protected int labelStyleIndex;
	protected int labelDisplay;
	protected int labelInterval;
	protected int labelRotation;
	protected Color labelFontColor;
	protected int titleStyleIndex;
	protected Integer titleFontSize;
	protected float titleAngle;
	protected double titleOpacity;
	protected double titleScaleX;
	protected double titleScaleY;
	protected double titleOffsetX;
	protected int titleDisplay;
	protected Color titleColor;
	protected int scaleStyleIndex;
	protected int tickDrawMode;
	protected int tickWidth;
	protected int tickType;
	protected Color tickCenterColor;
	protected Color tickSideColor;
	protected int tickLineStyle;
	protected boolean showUnit;
	protected int unitStyleIndex;
	protected int unitBarDisplay;
	protected int unitBarBackground;
	protected int unitColor;
	protected int unitBorder;
	protected int unitFontName;
	protected int unitFontSize;
	protected int unitFontStyle;
	protected boolean singleChartGroup;
	protected int logScale;
	protected int unitPosition;
	protected int unitHorizontalPosition;
	protected int unitVerticalPosition;
	protected int unitBarX;
	protected int unitBarY;
	protected int unitBarWidth;
	protected int country;
	protected boolean autoScale;
	protected int splitType;
	protected double splitStart;
	protected double splitEnd;
	protected int splitCount;
	protected int splitIndex;
	protected double splitValue;
	protected Object textStyle;
	protected Color defaultTextColor;
	protected Color defaultLabelColor;
	protected boolean verticalText;
	protected Color alternateColor;
	protected boolean hasSecondary;
	protected DoorData ownerDoc;
	protected Object baseSpec;
	protected Object defaultSpec;
	protected Object colorSource;

	protected int selectedIndex;
	protected int optionMode;
	protected boolean changeAllowed;
	protected int axisGroup;
	protected boolean sourceFormat;
	protected int weight;
	protected String label;
	protected boolean sourceLinked;
	protected String formatCodeValue;
	protected boolean formatIndeterminate;
	protected boolean chart;
	protected int sourceType;
	protected boolean showLeaderLines;
	protected int mixedFlags;
	protected boolean labelShown;
	protected int labelPosition;
	protected int labelFlags;
	protected int chartSubtype;
	protected boolean linked;
	protected int formatCategory;
	protected int styleKind;
	protected boolean applied;
	protected int bubbleSizeMode;
	protected int bubbleScale;
	protected int negBubbleFlag;
	protected int seriesGap;
	protected int categoryGap;
	protected int depth;
	protected int startAngle;
	protected int donutStartAngle;
	protected int innerDiameter;
	protected int verticalLineFlag;
	protected int highLowLineFlag;
	protected int upDownBarFlag;
	protected int simpleSeriesGap;
	protected int optionFlag;
	protected boolean recordUndo;
	protected int lineMode;
	protected int autoLineStyle;
	protected int lineStyle;
	protected int autoLineWidth;
	protected int lineWidth;
	protected int smoothValue;
	protected int sizeMode;
	protected int size;
	protected int typeIndex;
	protected Color foreColor;
	protected Color backColor;
	protected Color defaultColorValue;
	protected int elementType;
	protected int fillByArea;
	protected int attrIndex;
	protected int fillSource;
	protected int noFill;
	protected int fillStyle;
	protected int fillEffect;
	protected boolean attached;
	protected int effectIndex;
	protected int effectOption;
	protected boolean effectPending;
	protected int targetType;
	protected int fillType;
	protected int objectId;
	protected int pictureIndex;
	protected int fillKind;
	protected int fillIndex;
	protected int changeMode;
	protected Color baseColor = Color.WHITE;
	protected Color effectColor = Color.GRAY;
	protected int degreeValue;
	protected int periodValue;
	protected int trendType;
	protected boolean interceptChecked;
	protected boolean formulaShown;
	protected boolean rSquaredShown;
	protected int chartKind;
	protected double interceptValueValue;
	protected boolean autoMode;
	protected String customFormula;
	protected boolean updatePending;
	protected double majorUnit;
	protected double minorUnit;
	protected boolean minAuto;
	protected boolean maxAuto;
	protected boolean majorAuto;
	protected boolean minorAuto;
	protected boolean reverseOrder;
	protected boolean betweenTicks;
	protected int minimum;
	protected int maximum;
	protected int majorValue;
	protected int minorValue;
	protected int crossDate;
	protected boolean crossAtMaxDate;
	protected boolean autoCross;
	protected int baseUnit;
	protected boolean unitLabelShown;
	protected int unitIndex;
	protected int axisType;
	protected boolean reversed;
	protected boolean maxValueMode;
	protected Object minValueMode;
	protected double maxValue;
	protected double minValue;
	protected Object crossValue;
	protected boolean valueCrossMode;
	protected boolean editable;
	protected double crossPosition;
	protected int typeCode;
	protected float tickInterval;
	protected int majorTickType;
	protected int minorTickType;
	protected int crossing;
	protected float labelIntervalValue;
	protected boolean autoInterval;
	protected Object horizontalAlignmentItem;
	protected Object verticalAlignmentItem;
	protected int axisKind;
	protected int labelOffset;
	protected int orientationMode;
	protected boolean autoOrientation;
	protected int rotation;
	protected int horizontalAlignment;
	protected int verticalAlignment;
	protected boolean liveUpdate;
	protected int splitPosition;
	protected int secondPlotSize;
	protected int gapWidth;
	protected int splitPercent;
	protected int varyColors;
	protected int gridFlags;
	protected int dimension;
	protected int showNegativeBubbles;
	protected boolean varyColorsAvailable;
	protected int overlap;
	protected int firstSliceAngle;
	protected int doughnutFirstSliceAngle;
	protected int doughnutHoleSize;
	protected int verticalLines;
	protected int highLowLines;
	protected int upDownBars;
	protected int defaultLabelDisplay;
	protected int defaultLabelRotation;
	protected int defaultTitleDisplay;
	protected Color defaultTextColorValue;
	protected int defaultTickDrawMode;
	protected int defaultTickWidth;
	protected Color defaultTickColor;
	protected int defaultUnitColor;
	protected int defaultUnitBorder;
	protected int defaultUnitFontName;
	protected int defaultUnitFontSize;
	protected int defaultUnitFontStyle;
	protected int defaultLogScale;
	protected int defaultUnitPosition;
	protected int defaultUnitHorizontalPosition;
	protected int defaultUnitVerticalPosition;
	protected int standardTickWidth;
	protected int attributes;
	protected int changeType;
	protected int selectionKind;
	protected int targetKind;
	protected int targetSubtype;
	protected int lineStyleLow;
	protected int lineStyleHigh;
	protected int widthLow;
	protected int widthHigh;
	protected boolean roundCorner;
	protected int styleCode;
	protected int widthCode;
	protected int applyMode;
	protected int widthIndex;
	protected int horizontalAlign;
	protected int verticalAlign;
	protected int chartSubTypeValue;
	protected boolean autoDirection;
	protected int offset;
	protected int directionMode;
	protected int degree;
	protected boolean autoName;
	protected double forward;
	protected double backward;
	protected boolean interceptSet;
	protected boolean showEquation;
	protected boolean showRSquared;
	protected double intercept;
	protected String name;
	protected boolean optionEnabled;
	protected int labelBase;
	protected double percent;
	protected int base;
	protected int interval;
	protected int direction;
	protected boolean flagState;
	protected int zoomLevel;
	protected double scaleFactor;
	protected int opacityLevel;
	protected int hatchStyle;

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setOptionMode(int optionMode) {
		this.optionMode = optionMode;
	}

	public boolean isChangeAllowed() {
		return changeAllowed;
	}

	public int getAxisGroup() {
		return axisGroup;
	}

	public void setAxisGroup(int axisGroup) {
		this.axisGroup = axisGroup;
	}

	public boolean isSourceFormat() {
		return sourceFormat;
	}

	public void setSourceFormat(boolean sourceFormat) {
		this.sourceFormat = sourceFormat;
	}

	public int getWeight() {
		return weight;
	}

	public String getLabel() {
		return label;
	}

	public boolean isSourceLinked() {
		return sourceLinked;
	}

	public void setSourceLinked(boolean sourceLinked) {
		this.sourceLinked = sourceLinked;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getFormatCode() {
		return formatCodeValue;
	}

	public void setFormatCode(String formatCode) {
		this.formatCodeValue = formatCode;
	}

	public void setFormatIndeterminate(boolean formatIndeterminate) {
		this.formatIndeterminate = formatIndeterminate;
	}

	public boolean hasChart() {
		return chart;
	}

	public int getSourceType() {
		return sourceType;
	}

	public int getChartType() {
		return chartType;
	}

	public boolean isShowLeaderLines() {
		return showLeaderLines;
	}

	public void setShowLeaderLines(boolean showLeaderLines) {
		this.showLeaderLines = showLeaderLines;
	}

	public int getSubType() {
		return subType;
	}

	public int getMixedFlags() {
		return mixedFlags;
	}

	public boolean isLabelShown() {
		return labelShown;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public boolean isModified() {
		return modified;
	}

	public int getLabelPosition() {
		return labelPosition;
	}

	public void setLabelPosition(int labelPosition) {
		this.labelPosition = labelPosition;
	}

	public int getLabelFlags() {
		return labelFlags;
	}

	public int getChartSubtype() {
		return chartSubtype;
	}

	public boolean isLinked() {
		return linked;
	}

	public int getFormatCategory() {
		return formatCategory;
	}

	public int getStyleKind() {
		return styleKind;
	}

	public boolean isApplied() {
		return applied;
	}

	public int getBubbleSizeMode() {
		return bubbleSizeMode;
	}

	public void setBubbleSizeMode(int bubbleSizeMode) {
		this.bubbleSizeMode = bubbleSizeMode;
	}

	public int getBubbleScale() {
		return bubbleScale;
	}

	public void setBubbleScale(int bubbleScale) {
		this.bubbleScale = bubbleScale;
	}

	public int getNegBubbleFlag() {
		return negBubbleFlag;
	}

	public void setNegBubbleFlag(int negBubbleFlag) {
		this.negBubbleFlag = negBubbleFlag;
	}

	public int getSeriesGap() {
		return seriesGap;
	}

	public void setSeriesGap(int seriesGap) {
		this.seriesGap = seriesGap;
	}

	public int getCategoryGap() {
		return categoryGap;
	}

	public void setCategoryGap(int categoryGap) {
		this.categoryGap = categoryGap;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public int getStartAngle() {
		return startAngle;
	}

	public void setStartAngle(int startAngle) {
		this.startAngle = startAngle;
	}

	public int getDonutStartAngle() {
		return donutStartAngle;
	}

	public void setDonutStartAngle(int donutStartAngle) {
		this.donutStartAngle = donutStartAngle;
	}

	public int getInnerDiameter() {
		return innerDiameter;
	}

	public void setInnerDiameter(int innerDiameter) {
		this.innerDiameter = innerDiameter;
	}

	public int getVerticalLineFlag() {
		return verticalLineFlag;
	}

	public void setVerticalLineFlag(int verticalLineFlag) {
		this.verticalLineFlag = verticalLineFlag;
	}

	public int getHighLowLineFlag() {
		return highLowLineFlag;
	}

	public void setHighLowLineFlag(int highLowLineFlag) {
		this.highLowLineFlag = highLowLineFlag;
	}

	public int getUpDownBarFlag() {
		return upDownBarFlag;
	}

	public void setUpDownBarFlag(int upDownBarFlag) {
		this.upDownBarFlag = upDownBarFlag;
	}

	public int getSimpleSeriesGap() {
		return simpleSeriesGap;
	}

	public void setSimpleSeriesGap(int simpleSeriesGap) {
		this.simpleSeriesGap = simpleSeriesGap;
	}

	public void setOptionFlag(int optionFlag) {
		this.optionFlag = optionFlag;
	}

	public boolean isRecordUndo() {
		return recordUndo;
	}

	public int getLineMode() {
		return lineMode;
	}

	public void setLineMode(int lineMode) {
		this.lineMode = lineMode;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	/** The automatic colour of the element, the one a null line or fill colour stands for. */
	public Color getAutoColor() {
		return autoColor;
	}

	public int getAutoLineStyle() {
		return autoLineStyle;
	}

	public int getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	public int getAutoLineWidth() {
		return autoLineWidth;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public int getSmooth() {
		return smoothValue;
	}

	public void setSmooth(int smooth) {
		this.smoothValue = smooth;
	}

	public boolean hasChanges() {
		return modified;
	}

	public int getSizeMode() {
		return sizeMode;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getTypeIndex() {
		return typeIndex;
	}

	public void setTypeIndex(int typeIndex) {
		this.typeIndex = typeIndex;
	}

	public Color getForeColor() {
		return foreColor;
	}

	public void setForeColor(Color foreColor) {
		this.foreColor = foreColor;
	}

	public Color getBackColor() {
		return backColor;
	}

	public void setBackColor(Color backColor) {
		this.backColor = backColor;
	}

	public Color getDefaultColor() {
		return defaultColorValue;
	}

	public int getStyleIndex() {
		return styleIndex;
	}

	public void setStyleIndex(int styleIndex) {
		this.styleIndex = styleIndex;
	}

	public int getElementType() {
		return elementType;
	}

	public int getFillByArea() {
		return fillByArea;
	}

	public void setFillByArea(int fillByArea) {
		this.fillByArea = fillByArea;
	}

	public int getAttrIndex() {
		return attrIndex;
	}

	public int getFillSource() {
		return fillSource;
	}

	public void setNoFill(int noFill) {
		this.noFill = noFill;
	}

	public int getFillStyle() {
		return fillStyle;
	}

	public void setFillEffect(int fillEffect) {
		this.fillEffect = fillEffect;
	}

	public boolean isAttached() {
		return attached;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public int getNoFill() {
		return noFill;
	}

	public void setEffectIndex(int effectIndex) {
		this.effectIndex = effectIndex;
	}

	public void setEffectOption(int effectOption) {
		this.effectOption = effectOption;
	}

	public boolean isEffectPending() {
		return effectPending;
	}

	public int getTargetType() {
		return targetType;
	}

	public int getFillType() {
		return fillType;
	}

	public int getObjectId() {
		return objectId;
	}

	public void setPictureIndex(int pictureIndex) {
		this.pictureIndex = pictureIndex;
	}

	public void setFillKind(int fillKind) {
		this.fillKind = fillKind;
	}

	public boolean hasChanged() {
		return modified;
	}

	public int getFillIndex() {
		return fillIndex;
	}

	public void setFillIndex(int fillIndex) {
		this.fillIndex = fillIndex;
	}

	public void setChangeMode(int changeMode) {
		this.changeMode = changeMode;
	}

	public Color getBaseColor() {
		return baseColor;
	}

	public Color getEffectColor() {
		return effectColor;
	}

	public int getDegreeValue() {
		return degreeValue;
	}

	public void setDegreeValue(int degreeValue) {
		this.degreeValue = degreeValue;
	}

	public int getPeriodValue() {
		return periodValue;
	}

	public void setPeriodValue(int periodValue) {
		this.periodValue = periodValue;
	}

	public double getForwardValue() {
		return forwardValue;
	}

	public void setForwardValue(double forwardValue) {
		this.forwardValue = forwardValue;
	}

	public double getBackwardValue() {
		return backwardValue;
	}

	public void setBackwardValue(double backwardValue) {
		this.backwardValue = backwardValue;
	}

	public int getTrendType() {
		return trendType;
	}

	public boolean isInterceptChecked() {
		return interceptChecked;
	}

	public void setInterceptChecked(boolean interceptChecked) {
		this.interceptChecked = interceptChecked;
	}

	public boolean isFormulaShown() {
		return formulaShown;
	}

	public void setFormulaShown(boolean formulaShown) {
		this.formulaShown = formulaShown;
	}

	public boolean isRSquaredShown() {
		return rSquaredShown;
	}

	public void setRSquaredShown(boolean rSquaredShown) {
		this.rSquaredShown = rSquaredShown;
	}

	public int getChartKind() {
		return chartKind;
	}

	public void setChartKind(int chartKind) {
		this.chartKind = chartKind;
	}

	public double getInterceptValue() {
		return interceptValueValue;
	}

	public void setInterceptValue(double interceptValue) {
		this.interceptValueValue = interceptValue;
	}

	public boolean isAutoMode() {
		return autoMode;
	}

	public void setAutoMode(boolean autoMode) {
		this.autoMode = autoMode;
	}

	public String getCustomFormula() {
		return customFormula;
	}

	public void setCustomFormula(String customFormula) {
		this.customFormula = customFormula;
	}

	public boolean isUpdatePending() {
		return updatePending;
	}

	public double getMajorUnit() {
		return majorUnit;
	}

	public void setMajorUnit(double majorUnit) {
		this.majorUnit = majorUnit;
	}

	public double getMinorUnit() {
		return minorUnit;
	}

	public void setMinorUnit(double minorUnit) {
		this.minorUnit = minorUnit;
	}

	public boolean isMinAuto() {
		return minAuto;
	}

	public void setMinAuto(boolean minAuto) {
		this.minAuto = minAuto;
	}

	public boolean isMaxAuto() {
		return maxAuto;
	}

	public void setMaxAuto(boolean maxAuto) {
		this.maxAuto = maxAuto;
	}

	public boolean isMajorAuto() {
		return majorAuto;
	}

	public void setMajorAuto(boolean majorAuto) {
		this.majorAuto = majorAuto;
	}

	public boolean isMinorAuto() {
		return minorAuto;
	}

	public void setMinorAuto(boolean minorAuto) {
		this.minorAuto = minorAuto;
	}

	public boolean isReverseOrder() {
		return reverseOrder;
	}

	public void setReverseOrder(boolean reverseOrder) {
		this.reverseOrder = reverseOrder;
	}

	public boolean isBetweenTicks() {
		return betweenTicks;
	}

	public void setBetweenTicks(boolean betweenTicks) {
		this.betweenTicks = betweenTicks;
	}

	public int getMinimum() {
		return minimum;
	}

	public void setMinimum(int minimum) {
		this.minimum = minimum;
	}

	public int getMaximum() {
		return maximum;
	}

	public void setMaximum(int maximum) {
		this.maximum = maximum;
	}

	public int getMajorValue() {
		return majorValue;
	}

	public void setMajorValue(int majorValue) {
		this.majorValue = majorValue;
	}

	public int getMinorValue() {
		return minorValue;
	}

	public void setMinorValue(int minorValue) {
		this.minorValue = minorValue;
	}

	public int getCrossDate() {
		return crossDate;
	}

	public void setCrossDate(int crossDate) {
		this.crossDate = crossDate;
	}

	public boolean isCrossAtMaxDate() {
		return crossAtMaxDate;
	}

	public void setCrossAtMaxDate(boolean crossAtMaxDate) {
		this.crossAtMaxDate = crossAtMaxDate;
	}

	public boolean isAutoCross() {
		return autoCross;
	}

	public void setAutoCross(boolean autoCross) {
		this.autoCross = autoCross;
	}

	public int getBaseUnit() {
		return baseUnit;
	}

	public boolean isUnitLabelShown() {
		return unitLabelShown;
	}

	public void setUnitLabelShown(boolean unitLabelShown) {
		this.unitLabelShown = unitLabelShown;
	}

	public int getUnitIndex() {
		return unitIndex;
	}

	public void setUnitIndex(int unitIndex) {
		this.unitIndex = unitIndex;
	}

	public int getAxisType() {
		return axisType;
	}

	public boolean isReversed() {
		return reversed;
	}

	public boolean isMaxValueMode() {
		return maxValueMode;
	}

	public void setMaxValueMode(boolean maxValueMode) {
		this.maxValueMode = maxValueMode;
	}

	public Object isMinValueMode() {
		return minValueMode;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public Object getCrossValue() {
		return crossValue;
	}

	public void setValueCrossMode(boolean valueCrossMode) {
		this.valueCrossMode = valueCrossMode;
	}

	public boolean isEditable() {
		return editable;
	}

	public double getCrossPosition() {
		return crossPosition;
	}

	public void setCrossPosition(double crossPosition) {
		this.crossPosition = crossPosition;
	}

	public int getTypeCode() {
		return typeCode;
	}

	public float getTickInterval() {
		return tickInterval;
	}

	public void setTickInterval(float tickInterval) {
		this.tickInterval = tickInterval;
	}

	public int getMajorTickType() {
		return majorTickType;
	}

	public void setMajorTickType(int majorTickType) {
		this.majorTickType = majorTickType;
	}

	public int getMinorTickType() {
		return minorTickType;
	}

	public void setMinorTickType(int minorTickType) {
		this.minorTickType = minorTickType;
	}

	public int getCrossing() {
		return crossing;
	}

	public float getLabelInterval() {
		return labelIntervalValue;
	}

	public void setLabelInterval(float labelInterval) {
		this.labelIntervalValue = labelInterval;
	}

	public boolean isAutoInterval() {
		return autoInterval;
	}

	public void setAutoInterval(boolean autoInterval) {
		this.autoInterval = autoInterval;
	}

	public Object getHorizontalAlignmentItem() {
		return horizontalAlignmentItem;
	}

	public Object getVerticalAlignmentItem() {
		return verticalAlignmentItem;
	}

	public int getAxisKind() {
		return axisKind;
	}

	public int getLabelOffset() {
		return labelOffset;
	}

	public void setLabelOffset(int labelOffset) {
		this.labelOffset = labelOffset;
	}

	public int getOrientationMode() {
		return orientationMode;
	}

	public void setOrientationMode(int orientationMode) {
		this.orientationMode = orientationMode;
	}

	public boolean isAutoOrientation() {
		return autoOrientation;
	}

	public void setAutoOrientation(boolean autoOrientation) {
		this.autoOrientation = autoOrientation;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public void setHorizontalAlignment(int horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public void setVerticalAlignment(int verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	public boolean isLiveUpdate() {
		return liveUpdate;
	}

	public int getPlacement() {
		return placement;
	}

	public void setPlacement(int placement) {
		this.placement = placement;
	}

	public int getSplitType() {
		return splitType;
	}

	public void setSplitType(int splitType) {
		this.splitType = splitType;
	}

	public int getSplitPosition() {
		return splitPosition;
	}

	public void setSplitPosition(int splitPosition) {
		this.splitPosition = splitPosition;
	}

	public int getSecondPlotSize() {
		return secondPlotSize;
	}

	public void setSecondPlotSize(int secondPlotSize) {
		this.secondPlotSize = secondPlotSize;
	}

	public int getGapWidth() {
		return gapWidth;
	}

	public void setGapWidth(int gapWidth) {
		this.gapWidth = gapWidth;
	}

	public double getSplitValue() {
		return splitValue;
	}

	public void setSplitValue(double splitValue) {
		this.splitValue = splitValue;
	}

	public int getSplitPercent() {
		return splitPercent;
	}

	public void setSplitPercent(int splitPercent) {
		this.splitPercent = splitPercent;
	}

	public int getVaryColors() {
		return varyColors;
	}

	public void setVaryColors(int varyColors) {
		this.varyColors = varyColors;
	}

	public int getGridFlags() {
		return gridFlags;
	}

	public int getDimension() {
		return dimension;
	}

	public int getShowNegativeBubbles() {
		return showNegativeBubbles;
	}

	public void setShowNegativeBubbles(int showNegativeBubbles) {
		this.showNegativeBubbles = showNegativeBubbles;
	}

	public boolean isVaryColorsAvailable() {
		return varyColorsAvailable;
	}

	public int getOverlap() {
		return overlap;
	}

	public void setOverlap(int overlap) {
		this.overlap = overlap;
	}

	public int getFirstSliceAngle() {
		return firstSliceAngle;
	}

	public void setFirstSliceAngle(int firstSliceAngle) {
		this.firstSliceAngle = firstSliceAngle;
	}

	public int getDoughnutFirstSliceAngle() {
		return doughnutFirstSliceAngle;
	}

	public void setDoughnutFirstSliceAngle(int doughnutFirstSliceAngle) {
		this.doughnutFirstSliceAngle = doughnutFirstSliceAngle;
	}

	public int getDoughnutHoleSize() {
		return doughnutHoleSize;
	}

	public void setDoughnutHoleSize(int doughnutHoleSize) {
		this.doughnutHoleSize = doughnutHoleSize;
	}

	public int getVerticalLines() {
		return verticalLines;
	}

	public void setVerticalLines(int verticalLines) {
		this.verticalLines = verticalLines;
	}

	public int getHighLowLines() {
		return highLowLines;
	}

	public void setHighLowLines(int highLowLines) {
		this.highLowLines = highLowLines;
	}

	public int getUpDownBars() {
		return upDownBars;
	}

	public void setUpDownBars(int upDownBars) {
		this.upDownBars = upDownBars;
	}

	public int getDefaultLabelDisplay() {
		return defaultLabelDisplay;
	}

	public int getDefaultLabelRotation() {
		return defaultLabelRotation;
	}

	public int getDefaultTitleDisplay() {
		return defaultTitleDisplay;
	}

	public Color getDefaultTextColor() {
		return defaultTextColorValue;
	}

	public int getDefaultTickDrawMode() {
		return defaultTickDrawMode;
	}

	public int getDefaultTickWidth() {
		return defaultTickWidth;
	}

	public Color getDefaultTickColor() {
		return defaultTickColor;
	}

	public int getDefaultUnitColor() {
		return defaultUnitColor;
	}

	public int getDefaultUnitBorder() {
		return defaultUnitBorder;
	}

	public int getDefaultUnitFontName() {
		return defaultUnitFontName;
	}

	public int getDefaultUnitFontSize() {
		return defaultUnitFontSize;
	}

	public int getDefaultUnitFontStyle() {
		return defaultUnitFontStyle;
	}

	public int getDefaultLogScale() {
		return defaultLogScale;
	}

	public int getDefaultUnitPosition() {
		return defaultUnitPosition;
	}

	public int getDefaultUnitHorizontalPosition() {
		return defaultUnitHorizontalPosition;
	}

	public int getDefaultUnitVerticalPosition() {
		return defaultUnitVerticalPosition;
	}

	public int getStandardTickWidth() {
		return standardTickWidth;
	}

	public void setAttributes(int attributes) {
		this.attributes = attributes;
	}

	public void setChangeType(int changeType) {
		this.changeType = changeType;
	}

	public int getSelectionKind() {
		return selectionKind;
	}

	public int getTargetKind() {
		return targetKind;
	}

	public int getTargetSubtype() {
		return targetSubtype;
	}

	public int getLineStyleLow() {
		return lineStyleLow;
	}

	public int getLineStyleHigh() {
		return lineStyleHigh;
	}

	public int getWidthLow() {
		return widthLow;
	}

	public int getWidthHigh() {
		return widthHigh;
	}

	public boolean isRoundCorner() {
		return roundCorner;
	}

	public void setRoundCorner(boolean roundCorner) {
		this.roundCorner = roundCorner;
	}

	public void setStyleCode(int styleCode) {
		this.styleCode = styleCode;
	}

	public void setWidthCode(int widthCode) {
		this.widthCode = widthCode;
	}

	public void setApplyMode(int applyMode) {
		this.applyMode = applyMode;
	}

	public void setWidthIndex(int widthIndex) {
		this.widthIndex = widthIndex;
	}

	public int getHorizontalAlign() {
		return horizontalAlign;
	}

	public void setHorizontalAlign(int horizontalAlign) {
		this.horizontalAlign = horizontalAlign;
	}

	public int getVerticalAlign() {
		return verticalAlign;
	}

	public void setVerticalAlign(int verticalAlign) {
		this.verticalAlign = verticalAlign;
	}

	public int getChartSubType() {
		return chartSubTypeValue;
	}

	public boolean isAutoDirection() {
		return autoDirection;
	}

	public void setAutoDirection(boolean autoDirection) {
		this.autoDirection = autoDirection;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getDirectionMode() {
		return directionMode;
	}

	public void setDirectionMode(int directionMode) {
		this.directionMode = directionMode;
	}

	public int getDegree() {
		return degree;
	}

	public void setDegree(int degree) {
		this.degree = degree;
	}

	public boolean isAutoName() {
		return autoName;
	}

	public void setAutoName(boolean autoName) {
		this.autoName = autoName;
	}

	public double getForward() {
		return forward;
	}

	public void setForward(double forward) {
		this.forward = forward;
	}

	public double getBackward() {
		return backward;
	}

	public void setBackward(double backward) {
		this.backward = backward;
	}

	public boolean isInterceptSet() {
		return interceptSet;
	}

	public void setInterceptSet(boolean interceptSet) {
		this.interceptSet = interceptSet;
	}

	public boolean isShowEquation() {
		return showEquation;
	}

	public void setShowEquation(boolean showEquation) {
		this.showEquation = showEquation;
	}

	public boolean isShowRSquared() {
		return showRSquared;
	}

	public void setShowRSquared(boolean showRSquared) {
		this.showRSquared = showRSquared;
	}

	public double getIntercept() {
		return intercept;
	}

	public void setIntercept(double intercept) {
		this.intercept = intercept;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFormatCode(int formatCode) {
		this.formatCode = formatCode;
	}

	/** Sets the number format code of the element and the locale (country) it is shown for. */
	public void setNumberFormat(int format, int loc) {
		this.formatCode = format;
		this.country = loc;
	}

	public void setLabelFontColor(Color labelFontColor) {
		this.labelFontColor = labelFontColor;
	}

	public Color getDefaultLabelColor() {
		return defaultLabelColor;
	}

	public void setLabelInterval(int labelInterval) {
		this.labelInterval = labelInterval;
	}

	public void setLabelDisplay(int labelDisplay) {
		this.labelDisplay = labelDisplay;
	}

	public void setLabelRotation(int labelRotation) {
		this.labelRotation = labelRotation;
	}

	/**
	 * Takes the title values: vs[1] an Integer font size, vs[2] a double[] of opacity, scaleX,
	 * scaleY and offsetX, vs[3] a Float angle; a null entry leaves that value unchanged.
	 */
	public void setTitleAttributes(Object[] vs) {
		if (vs[1] != null) {
			titleFontSize = (Integer) vs[1];
		}
		if (vs[2] != null) {
			double[] vl = (double[]) vs[2];
			titleOpacity = vl[0];
			titleScaleX = vl[1];
			titleScaleY = vl[2];
			titleOffsetX = vl[3];
		}
		if (vs[3] != null) {
			titleAngle = (Float) vs[3];
		}
	}

	public void setTitleDisplay(int titleDisplay) {
		this.titleDisplay = titleDisplay;
	}

	public void setTitleStyleIndex(int titleStyleIndex) {
		this.titleStyleIndex = titleStyleIndex;
	}

	public void setTickDrawMode(int tickDrawMode) {
		this.tickDrawMode = tickDrawMode;
	}

	public void setTickType(int tickType) {
		this.tickType = tickType;
	}

	public void setTickWidth(int tickWidth) {
		this.tickWidth = tickWidth;
	}

	public void setTickCenterColor(Color tickCenterColor) {
		this.tickCenterColor = tickCenterColor;
	}

	public void setTickSideColor(Color tickSideColor) {
		this.tickSideColor = tickSideColor;
	}

	public void setOptionEnabled(boolean optionEnabled) {
		this.optionEnabled = optionEnabled;
	}

	public void setLabelBase(int labelBase) {
		this.labelBase = labelBase;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	public void setBase(int base) {
		this.base = base;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setUnitStyleIndex(int unitStyleIndex) {
		this.unitStyleIndex = unitStyleIndex;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setOutlineColor(Color outlineColor) {
		this.outlineColor = outlineColor;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public void setMarkerSize(int markerSize) {
		this.markerSize = markerSize;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public void setLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
	}

	/**
	 * Takes the effect values: props[1] an Integer blur radius, props[2] a double[] of opacity,
	 * scaleX, scaleY and offsetX, props[3] a Float scale; a null entry leaves that value unchanged.
	 */
	public void applyProperties(Object[] props) {
		if (props[1] != null) {
			blurRadius = (int) props[1];
		}
		if (props[2] != null) {
			double[] doubles = (double[]) props[2];
			opacity = doubles[0];
			scaleX = doubles[1];
			scaleY = doubles[2];
			offsetX = doubles[3];
		}
		if (props[3] != null) {
			scale = (float) props[3];
		}
	}

	public void setSizeMode(int sizeMode) {
		this.sizeMode = sizeMode;
	}

	public void setFrameStyle(int frameStyle) {
		this.styleIndex = frameStyle;
	}

	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	public void setEndOffset(int endOffset) {
		this.endOffset = endOffset;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}

	public void setShadowColor(Color shadowColor) {
		this.shadowColor = shadowColor;
	}

	public void setFlagState(boolean flagState) {
		this.flagState = flagState;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public void setScaleFactor(double scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public void setOpacityLevel(int opacityLevel) {
		this.opacityLevel = opacityLevel;
	}

	public void setHatchStyle(int hatchStyle) {
		this.hatchStyle = hatchStyle;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	/** Takes the offset and border width the element is placed with. */
	public void adjustBounds(int offset, int borderWidth) {
		this.offset = offset;
		this.borderWidth = borderWidth;
	}

	/** The label text of the section is its separator. */
	public void setLabelText(String text) {
		this.separator = text;
	}

	// ------------------------------------------------------------------ changes

	/** A property changed: the settings are marked modified. */
	protected void fireChanged() {
		modified = true;
	}

	/** A property was written back: the element list of the dialog shows the change. */
	protected void refreshList() {
		modified = true;
		layoutValid = false;
	}

	public void invalidateLayout() {
		layoutValid = false;
	}

	public void update() {
		modified = true;
		layoutValid = false;
	}

	public void refreshPreview() {
		layoutValid = false;
	}

	/** Before the series options show, the layout is worked out again for the current series. */
	public void prepareSeriesOptions() {
		layoutValid = false;
	}

	/** Takes the values of a texture or style gallery entry. */
	public void applyStyle(Object[] values) {
		this.appliedStyle = values;
		modified = true;
	}

	/** Sets the label flags given by mask to the bits of flags. */
	public void setLabelFlags(int flags, int mask) {
		this.labelFlags = (this.labelFlags & ~mask) | (flags & mask);
		modified = true;
	}

	/** Drops a stored style attribute of the section, so the default applies again. */
	protected void clearStyle(int key) {
		ChartUtil.applyTypedAction(data, index, 655360, section, -1, key, true);
	}

	/** Drops a stored effect attribute of the section. */
	protected void clearEffects(int key) {
		ChartUtil.applyTypedAction(data, index, 655360, section, -1, key, true);
	}

	// ------------------------------------------------------------------ defaults

	protected int defaultMarkerSize() {
		return 7;
	}

	protected int defaultBorderWidth() {
		return 1;
	}

	protected int defaultMode() {
		return 0;
	}

	protected int defaultStartOffset() {
		return 0;
	}

	protected int defaultPadding() {
		return 0;
	}

	protected int defaultEndOffset() {
		return 0;
	}

	protected Color defaultTextColor() {
		return Color.BLACK;
	}

	protected int defaultPatternStyle() {
		return 0;
	}

	protected int defaultPatternForeground() {
		return 0x000000;
	}

	protected int defaultPatternBackground() {
		return 0xFFFFFF;
	}

	protected int defaultPatternScale() {
		return 100;
	}

	protected int defaultTopMargin() {
		return 4;
	}

	protected int defaultRightMargin() {
		return 7;
	}

	protected int defaultBottomMargin() {
		return 4;
	}

	protected int defaultAlignCode() {
		return 0;
	}

	protected int defaultShapeWidth() {
		return 100;
	}

	protected int defaultShapeHeight() {
		return 100;
	}

	protected int defaultShapeDepth() {
		return 100;
	}

	protected int defaultHatchForeground() {
		return 0x000000;
	}

	protected int defaultHatchBackground() {
		return 0xFFFFFF;
	}

	protected int defaultHatchSpacing() {
		return 4;
	}
}
