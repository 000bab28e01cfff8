/*
 * Collects the string names used when reading chart markup: mostly element and attribute local
 * names from the DrawingML chart schema, plus some of their enumerated values and a set of
 * upper-case field names. Each constant is a bare name with no namespace prefix. Fields of an
 * interface are implicitly public, static and final, so any class that implements ChartTags can
 * use the names unqualified.
 */
package ooxml.chart;

/**
 * 定义图表文档中用到的元素与属性名称
 */
public interface ChartTags {
    /**
     * Differs from CHART_ELEMENT only in the case of the first letter; String.equals tells the two
     * apart, equalsIgnoreCase would not.
     */
    public static final String CHART = "chart";
    /**
     * In the chart schema, autoUpdate, named just below, is a child of this element.
     */
    public static final String EXTERNAL_DATA = "externalData";
    public static final String AUTO_UPDATE = "autoUpdate";
    public static final String STYLE = "style";
    public static final String ROUNDED_CORNERS = "roundedCorners";
    public static final String PIVOT_SOURCE = "pivotSource";
    public static final String ZOOM_TO_FIT = "zoomToFit";
    public static final String USER_SHAPES = "userShapes";
    /**
     * Local name only; in chart markup the id that refers to a relationship is in the
     * relationships namespace, and that prefix is not part of this string.
     */
    public static final String ID = "id";
    public static final String PRINT_SETTINGS = "printSettings";
    public static final String AUTO_TITLE_DELETED = "autoTitleDeleted";
    public static final String TITLE = "title";
    public static final String FLOOR = "floor";
    public static final String SIDE_WALL = "sideWall";
    public static final String BACK_WALL = "backWall";
    public static final String PLOT_AREA = "plotArea";
    public static final String LEGEND = "legend";
    public static final String PLOT_VIS_ONLY = "plotVisOnly";
    public static final String DISP_BLANKS_AS = "dispBlanksAs";
    public static final String LEGEND_POS = "legendPos";
    public static final String LEGEND_ENTRY = "legendEntry";
    /**
     * Unlike ID, idx is a numeric index that picks an entry such as a legend entry, data point or
     * label within its parent.
     */
    public static final String IDX = "idx";
    public static final String DELETE = "delete";
    public static final String TX_PR = "txPr";
    public static final String LST_STYLE = "lstStyle";
    /**
     * p, r and t are single letters, like FORMULA f and VALUE v further down, so the enclosing
     * element decides which meaning a match has.
     */
    public static final String PARAGRAPH = "p";
    public static final String RUN = "r";
    public static final String RUN_PROPERTIES = "rPr";
    public static final String TEXT = "t";
    public static final String PARAGRAPH_PROPERTIES = "pPr";
    public static final String END_PARA_RUN_PROPERTIES = "endParaRPr";
    public static final String DEFAULT_RUN_PROPERTIES = "defRPr";
    public static final String BODY_PROPERTIES = "bodyPr";
    /**
     * rot, vert, anchor and anchorCtr are attributes of bodyPr in DrawingML rather than child
     * elements.
     */
    public static final String ROTATION = "rot";
    public static final String VERTICAL = "vert";
    public static final String ANCHOR = "anchor";
    public static final String ANCHOR_CENTER = "anchorCtr";
    public static final String UNDERLINE_FILL = "uFill";
    /**
     * Font children of run properties: latin for Latin-script text, ea for East Asian text.
     */
    public static final String LATIN = "latin";
    public static final String EA = "ea";
    public static final String LAYOUT = "layout";
    /**
     * Chooses the secondary plot of an ofPieChart; in the schema its values are pie and bar.
     */
    public static final String OF_PIE_TYPE = "ofPieType";

    //chart types
    public static final String CHART_ELEMENT = "Chart";
    /**
     * Each 3D chart type name differs from its flat counterpart only by the inserted 3D, e.g.
     * bar3DChart and barChart.
     */
    public static final String BAR_3D_CHART = "bar3DChart";
    public static final String PIE_CHART = "pieChart";
    public static final String PIE_3D_CHART = "pie3DChart";
    public static final String OF_PIE_CHART = "ofPieChart";
    public static final String BAR_CHART = "barChart";
    public static final String LINE_CHART = "lineChart";
    public static final String LINE_3D_CHART = "line3DChart";
    public static final String BUBBLE_CHART = "bubbleChart";
    public static final String AREA_CHART = "areaChart";
    public static final String AREA_3D_CHART = "area3DChart";
    public static final String DOUGHNUT_CHART = "doughnutChart";
    public static final String RADAR_CHART = "radarChart";
    /**
     * radarStyle and scatterStyle are settings inside their chart type elements, not chart types
     * of their own.
     */
    public static final String RADAR_STYLE = "radarStyle";
    public static final String SCATTER_CHART = "scatterChart";
    public static final String SCATTER_STYLE = "scatterStyle";
    public static final String SURFACE_CHART = "surfaceChart";
    public static final String SURFACE_3D_CHART = "surface3DChart";
    public static final String STOCK_CHART = "stockChart";
    /**
     * hiLowLines and upDownBars, with upBars and downBars inside the latter, appear in line and
     * stock charts.
     */
    public static final String HI_LOW_LINES = "hiLowLines";
    public static final String UP_DOWN_BARS = "upDownBars";
    public static final String UP_BARS = "upBars";
    public static final String DOWN_BARS = "downBars";
    /**
     * Data table under plotArea; the four show flags that follow are its boolean children.
     */
    public static final String D_TABLE = "dTable";
    public static final String SHOW_HORZ_BORDER = "showHorzBorder";
    public static final String SHOW_VERT_BORDER = "showVertBorder";
    public static final String SHOW_OUTLINE = "showOutline";
    public static final String SHOW_KEYS = "showKeys";
    //Axes
    public static final String CAT_AX = "catAx";
    public static final String VAL_AX = "valAx";
    public static final String DATE_AX = "dateAx";
    /**
     * Child of valAx; builtInUnit and dispUnitsLbl are its children.
     */
    public static final String DISP_UNITS = "dispUnits";
    public static final String BUILT_IN_UNIT = "builtInUnit";
    public static final String DISP_UNITS_LBL = "dispUnitsLbl";
    public static final String SER_AX = "serAx";
    public static final String AX_POS = "axPos";
    /**
     * scaling groups logBase, orientation, max and min; here MAX and MIN are element names, not
     * attribute values.
     */
    public static final String SCALING = "scaling";
    public static final String LOG_BASE = "logBase";
    public static final String ORIENTATION = "orientation";
    public static final String MAX = "max";
    public static final String MIN = "min";
    public static final String MAJOR_GRIDLINES = "majorGridlines";
    public static final String MINOR_GRIDLINES = "minorGridlines";
    public static final String NUM_FMT = "numFmt";
    public static final String TICK_LBL_POS = "tickLblPos";
    public static final String CROSS_AX = "crossAx";
    /**
     * crosses takes an enumerated value while crossesAt holds a number; the schema lets an axis
     * use one or the other.
     */
    public static final String CROSSES = "crosses";
    public static final String CROSSES_AT = "crossesAt";
    public static final String TICK_MARK_SKIP = "tickMarkSkip";
    public static final String TICK_LBL_SKIP = "tickLblSkip";
    public static final String LBL_OFFSET = "lblOffset";
    public static final String CROSS_BETWEEN = "crossBetween";
    public static final String AUTO = "auto";
    public static final String LBL_ALGN = "lblAlgn";
    public static final String NO_MULTI_LVL_LBL = "noMultiLvlLbl";
    //bar direction
    public static final String BAR_DIR = "barDir";
    public static final String GROUPING = "grouping";
    public static final String STACKED = "stacked";
    public static final String PERCENT_STACKED = "percentStacked";
    public static final String STANDARD = "standard";
    public static final String SHAPE = "shape";
    public static final String FIRST_SLICE_ANG = "firstSliceAng";
    public static final String HOLE_SIZE = "holeSize";
    public static final String EXPLOSION = "explosion";
    /**
     * splitType, splitPos and secondPieSize configure how an ofPieChart splits points into its
     * second plot.
     */
    public static final String SPLIT_TYPE = "splitType";
    public static final String SPLIT_POS = "splitPos";
    public static final String SECOND_PIE_SIZE = "secondPieSize";
    /**
     * Each chart type element holds its series under ser; cat and val, or xVal, yVal and
     * bubbleSize for scatter and bubble charts, hold a series' data.
     */
    public static final String SER = "ser";
    public static final String AX_ID = "axId";
    public static final String ORDER = "order";
    public static final String SP_PR = "spPr";
    public static final String TX = "tx";
    public static final String RICH = "rich";
    public static final String SMOOTH = "smooth";
    public static final String CAT = "cat";
    public static final String VAL = "val";
    public static final String X_VAL = "xVal";
    public static final String Y_VAL = "yVal";
    public static final String BUBBLE_SIZE = "bubbleSize";
    /**
     * Data comes as a reference with a cached copy (numRef with numCache, strRef with strCache,
     * multiLvlStrRef with multiLvlStrCache) or as a literal (numLit, strLit).
     */
    public static final String NUM_REF = "numRef";
    public static final String STR_REF = "strRef";
    public static final String MULTI_LVL_STR_REF = "multiLvlStrRef";
    public static final String MULTI_LVL_STR_CACHE = "multiLvlStrCache";
    /**
     * f holds the formula text inside a reference and v a single point's value; compare them only
     * together with their parent element.
     */
    public static final String FORMULA = "f";
    public static final String VALUE = "v";
    public static final String NUM_CACHE = "numCache";
    public static final String NUM_LIT = "numLit";
    public static final String STR_CACHE = "strCache";
    public static final String STR_LIT = "strLit";
    public static final String FORMAT_CODE = "formatCode";
    public static final String SOURCE_LINKED = "sourceLinked";
    /**
     * ptCount gives the number of points, and each pt carries an idx attribute, so the listed
     * points can skip positions.
     */
    public static final String PT_COUNT = "ptCount";
    public static final String PT = "pt";
    public static final String GAP_WIDTH = "gapWidth";
    public static final String GAP_DEPTH = "gapDepth";
    public static final String OVERLAP = "overlap";
    //markers
    public static final String MARKER = "marker";
    public static final String FILLED = "filled";
    public static final String LINE_MARKER = "lineMarker";
    public static final String LINE = "line";
    public static final String SMOOTH_MARKER = "smoothMarker";
    public static final String SYMBOL = "symbol";
    /**
     * dPt overrides the formatting of one data point, chosen by its idx.
     */
    public static final String D_PT = "dPt";
    public static final String INVERT_IF_NEGATIVE = "invertIfNegative";
    /**
     * dLbls holds the label settings for a whole series; dLbl entries inside it override the label
     * of one point.
     */
    public static final String D_LBLS = "dLbls";
    public static final String D_LBL = "dLbl";
    public static final String D_LBL_POS = "dLblPos";
    public static final String SHOW_LEGEND_KEY = "showLegendKey";
    public static final String SHOW_SER_NAME = "showSerName";
    public static final String SHOW_CAT_NAME = "showCatName";
    public static final String SHOW_PERCENT = "showPercent";
    public static final String SHOW_BUBBLE_SIZE = "showBubbleSize";
    public static final String SEPARATOR = "separator";
    public static final String SHOW_VAL = "showVal";
    public static final String LEADER_LINES = "leaderLines";
    public static final String TRENDLINE = "trendline";
    public static final String ERR_BARS = "errBars";
    public static final String BUBBLE_SCALE = "bubbleScale";
    public static final String SIZE_REPRESENTS = "sizeRepresents";
    public static final String WIREFRAME = "wireframe";
    /**
     * Time-unit elements of a date axis; DAYS, MONTHS and YEARS below are their values.
     */
    public static final String BASE_TIME_UNIT = "baseTimeUnit";
    public static final String MAJOR_UNIT = "majorUnit";
    public static final String MAJOR_TIME_UNIT = "majorTimeUnit";
    public static final String MINOR_UNIT = "minorUnit";
    public static final String MINOR_TIME_UNIT = "minorTimeUnit";
    public static final String MAJOR_TICK_MARK = "majorTickMark";
    public static final String MINOR_TICK_MARK = "minorTickMark";

    //3D rotation
    public static final String VIEW_3D = "view3D";
    /**
     * Children of view3D that set the rotation, height, depth and perspective of 3D charts.
     */
    public static final String ROT_X = "rotX";
    public static final String ROT_Y = "rotY";
    public static final String H_PERCENT = "hPercent";
    public static final String DEPTH_PERCENT = "depthPercent";
    public static final String PERSPECTIVE = "perspective";
    public static final String R_ANG_AX = "rAngAx";
    /**
     * DrawingML outline element inside spPr; not the same string as LINE, whose value is line.
     */
    public static final String LN = "ln";
    /**
     * When set, each point of a single series gets its own color.
     */
    public static final String VARY_COLORS = "varyColors";
    public static final String NAME = "name";
    public static final String TRENDLINE_TYPE = "trendlineType";
    public static final String INTERCEPT = "intercept";
    public static final String DISP_R_SQR = "dispRSqr";
    public static final String DISP_EQ = "dispEq";
    public static final String TRENDLINE_LBL = "trendlineLbl";
    /**
     * period, forward, backward and intercept are numeric trendline settings, each used only by
     * the trendline types it applies to.
     */
    public static final String PERIOD = "period";
    public static final String FORWARD = "forward";
    public static final String BACKWARD = "backward";
    public static final String DROP_LINES = "dropLines";

    //Series Banding
    public static final String BAND_FMTS = "bandFmts";
    /**
     * Band formats of surface charts, each bandFmt picked by its idx.
     */
    public static final String BAND_FMT = "bandFmt";


    //Data Point 3D Bar Shape
    public static final String BAR = "bar";
    public static final String CONE = "cone";
    public static final String PYRAMID = "pyramid";
    public static final String CYLINDER = "cylinder";

    //Data Label Extensions
    public static final String DLBL_RANGE_CACHE = "dlblRangeCache";

    /**
     * Label Position Definitions
     */
    //Data Labels
    public static final String OUT_END = "outEnd";
    /**
     * OUT_END, IN_END and IN_BASE are values of dLblPos, not element names.
     */
    public static final String IN_END = "inEnd";
    public static final String IN_BASE = "inBase";

    //Axis orientation
    public static final String MAX_MIN = "maxMin";

    //time units
    public static final String DAYS = "days";
    public static final String MONTHS = "months";
    public static final String YEARS = "years";

    /**
     * Layout values rather than element names: inner is a layoutTarget value and edge a position
     * mode in manual layouts.
     */
    public static final String INNER = "inner";
    public static final String EDGE = "edge";

    /**
     * Upper-case field identifiers kept apart from the camel-case element names: VALUE_FIELD is
     * VALUE, while VALUE is v and VAL is val.
     */
    public static final String SERIES_NAME_FIELD = "SERIESNAME";
    public static final String CATEGORY_NAME_FIELD = "CATEGORYNAME";
    public static final String X_VALUE_FIELD = "XVALUE";
    public static final String VALUE_FIELD = "VALUE";
    public static final String Y_VALUE_FIELD = "YVALUE";
    public static final String PERCENTAGE_FIELD = "PERCENTAGE";
    public static final String CELL_RANGE_FIELD = "CELLRANGE";


    /**
     * pictureOptions and its children describe picture fills; stack and stackScale are
     * pictureFormat values, and pictureStackUnit is an element.
     */
    public static final String PICTURE_OPTIONS = "pictureOptions";
    public static final String PICTURE_FORMAT = "pictureFormat";
    public static final String STACK = "stack";
    public static final String STACK_SCALE = "stackScale";
    public static final String PICTURE_STACK_UNIT = "pictureStackUnit";

    public static final String CHART_DATA = "chartData";
}
