/*
 * Runs a chart wizard edit over two copies of one chart record: a working copy in chartDocument at
 * objectIndex, which every setter rewrites through CommonKit and ChartUtil calls, and the sheet's
 * own record in document at baseIndex. Constructors pick each document's role from the mode and
 * the caller's ChartControl. They then load the series, the categories, the packed type in
 * attribute 16209, the title objects and the flag bits into fields. applyRange,
 * applyFormulaInternal and applyChange rebuild the series or the type and recompute chartMode,
 * which isInvalidState, drawLabel and createPreview check. The insert and commit methods copy the
 * working record onto a sheet and record macro steps chosen by the dirtyFlags bits.
 */
package emo.chart.dialog.wizard;

import app.chart.data.ChartObject;
import app.chart.data.ChartStyles;
import app.chart.data.ChartUtil;
import doc.edit.ShapeFactory;
import app.jalsalio.JalsaLioData;
import app.clipboard.SelectionEvent;
import app.shape.edit.ShapeController;
import app.attrs.TextLeaf;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;
import game.commonkit.DlgUtility;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.MessageBox;
import java.util.Vector;
import app.attr.AdjustAttr;
import app.attr.CountAttr;
import app.attr.FlagsAttr;
import app.attr.SeriesRefAttr;
import app.chart.data.BorderEditor;
import app.props.CellAddress;
import game.commonkit.RangeFilter;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.chart.control.AuxHandleSet;
import emo.chart.control.ChartEditUtil;
import emo.chart.control.ChartEffectController;
import emo.chart.control.ChartHelper;
import game.commonkit.ObjectRenderUtil;
import emo.doors.DoorFrame;
import emo.doors.DoorUtil;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.chart.mouse.ChartEditController;
import app.chart.props.BorderStyle;
import app.chart.style.ChartScript;
import doc.edit.EditController;
import app.macro.record.chart.MacroRecorder;
import app.office.labels.ChartDialogLabels;
import app.script.record.ScriptContext;
import app.clipboard.ShapeEditView;
import app.shape.edit.ShapeUtils;
import sheet.edit.ActionList;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import javax.swing.JComponent;
import app.chart.props.ChartScriptBuilder;
import emo.file.print.DocumentHandle;
import app.doc.object.EmbeddedObject;
import app.doc.util.EditorHelper;
import app.editor.input.DocumentPane;
import app.record.chart.support.MacroSupport;
import app.script.runtime.ScriptRecorder;
import app.fill2.ObjectTaskPane;
import game.commonkit.ChartUtils;
import game.commonkit.SheetFormulaUtil;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.ss.ma.SheetCollection;
import app.macro.chart.record.MacroContext;
import app.scripting.base.ScriptWriter;
import app.sheet.view.SheetView;
import emo.chart.control.ChartRefresher;
import game.commonkit.UndoSupport;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.ActionCancelListener;
import emo.interfaces.spreadsheet.DataCell;
import emo.chart.control.ChartActions;
import emo.doors.CoreUtils;
import app.chart.edit.ChartEditAction;
import app.chart.model.ChartDefaults;
import app.data.attr.DataAttr;
import sheet.edit.CompoundEdit;
import emo.interfaces.spreadsheet.WorkbookModel;
import emo.chart.control.LabelUtil;
import java.util.ArrayList;

/**
 * Implements ShapeFactory through createShape, createShapeAt, drawLabel and createShapeWith. The
 * field mode takes 0, 1, 2, 4 or 6 in this class, and the sheet-only constructors set 4. In the
 * control-based constructor, modes 0, 6 and 1 make document the control's document and
 * chartDocument a fresh copy, and any other mode swaps the two roles. chartSubtype 0, 1 and 2 tell
 * the commit paths whether the chart comes from solidObject, from the active cell or from the
 * sheet's own chart object.
 */
public class ChartEditTask implements ShapeFactory {
	
	/**
     * 模式
     */
    protected int mode;
	
	/**
	 * Sheet the chart takes its data from. applyRange and the reference parsers use it and fall
	 * back to currentObject where it is null, and applyFormulaInternal replaces it with the sheet
	 * a parsed formula names.
	 */
	protected SheetModel2 sheetView = null;
	
	// 图表的数据来源表格
    protected int activeIndex = -1;
	
	/**
     * 当前编辑的图表所在的sheet
     */
    protected SheetModel2 currentObject;
	
	/**
     * 活动工作文档
     */
    protected DoorData document;
	
	/**
     * 当前编辑的图表图表文档
     */
    public DoorData chartDocument;
	
	/**
     * 当前工作簿的索引
     */
    protected int baseIndex = -1;
	
	/**
     * 当前编辑的图表对象的id
     */
    public int objectIndex = -1;
	
	/**
     * 当前编辑的图表所属的image的id
     */
    protected int cachedIndex = -1;
	
	/**
	 * Set only by loadChartData. While it is false, applyFormulaInternal applies new series
	 * against document at baseIndex outside mode 0, and resets the series when baseIndex is
	 * negative.
	 */
	protected boolean dirty3;
	
	/**
	 * Workbook title at first. loadProperties replaces it with the book name, and insertChartAt
	 * refuses a target in another book whose sheet name differs from it.
	 */
	private String sheetName;
	
	/**
     * 进行图表应用时的自定义图表标题
     */
    private String customTitle;
	
	/**
	 * Copied from the app settings. At 0, commitEdit and insertObject may copy the chart onto
	 * another sheet named by the caller; other values keep the chart on the current sheet.
	 */
	protected int dataType;
	
	/**
     * 图表控制器
     */
    protected ChartControl chartControl2;
	
	/**
     * 图表类型
     */
    protected int rowIndex;
	
	/**
     * 图表样式（子类型）
     */
    protected int subType;
	
	//子类型
    private int altType;
	
	// 记录修改图表类型前两者的类型和子类型
    private int altSub = -1;
	
	/**
     * 是否自动进行格式选择
     */
    protected boolean autoFormat = true;
	
	/**
     * 图表标题
     */
    private String title = "";
	
	/**
     * 子标题
     */
    private String subtitle = "";
	
	/**
     * 分类轴（x轴）标题
     */
    private String xAxisTitle = "";
	
	/**
     * 刻度线轴（y轴）标题
     */
    private String yAxisTitle = "";
	
	/**
     * 系列轴（z轴）标题
     */
    private String zAxisTitle = "";
	
	/**
     * 图例标题
     */
    private String legendText = "";
	
	/**
     * 每个series对应的DoorObject
     */
    private Object[] items;
	
	/**
     * 每个categoreis对应的doorObject
     */
    private Object[] cachedFormats;
	
	/**
     * 分类轴标签
     */
    private String[] labels;
	
	/**
     * series数组在文档中的索引
     **/
    private int rowCount;
	
	/**
     * categoreis数组在文档中的索引
     **/
    private int cachedIndex2;
	
	/**
	 * Data source text shown in the wizard. After every series setter, an empty text forces
	 * hasFormula to false, so a true hasFormula goes with a non-empty text.
	 */
	protected String formulaText = "";
	
	/**
     * 用来判断是否已经有公式
     */
    protected boolean hasFormula;
	
	private boolean inUpdate;
	
	/**
     * 是否显示网格线
     */
    private boolean showGrid = true;
	
	/**
     * y刻度轴是否根据数据自动伸缩
     */
    private boolean autoScaleY = true;
	
	/**
	 * Mirrors bit 6 of attribute -197 in group 196608: readFlags reads it, setBold writes it and
	 * isBusy returns it.
	 */
	private boolean dirty;
	
	/**
	 * Mirrors bit 7 of attribute -197: setItalic writes it and isLabelVisible returns it.
	 */
	private boolean italic;
	
	/**
     * 是否显示数据表
     */
    private boolean dataTableVisible;
	
	/**
	 * Returned by isAutoScale. readFlags clears it when the primary axis type is 7, 6 or 3, and
	 * applyChange sets it to rowIndex != 7.
	 */
	private boolean firstPass = true;
	
	/**
     * 默认x轴刻度是否自动
     */
    private boolean autoScale = true;
	
	/**
	 * Returned by isLocked. readFlags clears it for a single axis group, and for a secondary group
	 * whose type is 7, 6 or 3.
	 */
	private boolean allowClear = true;
	
	private boolean autoSize = true;
	
	/**
	 * Bit 1 of attribute -190 on slot 0 of group 131072. setBorderEdge with edge 0 writes it, and
	 * macros record it as border 2.
	 */
	private boolean changed;
	
	/**
	 * Bit 1 of -190 on slot 1, written by setBorderEdge with edge 2 and returned by isExplodedPie.
	 * applyRange turns this bit on in every new working record.
	 */
	private boolean bottomBorderOn;
	
	/**
	 * Bit 1 of -190 on slot 4, written by setBorderEdge with edge 4 and returned by isGridShown.
	 */
	private boolean invertedColors;
	
	/**
	 * Bit 6 of -190 on slot 0, written by setBorderEdge with edge 1 and returned by isDropLines.
	 */
	private boolean busy;
	
	/**
	 * Bit 6 of -190 on slot 1, written by setBorderEdge with edge 3 and returned by isHiLoLines.
	 */
	private boolean borderInner;
	
	/**
	 * Bit 6 of -190 on slot 4, written by setBorderEdge with edge 5 and returned by
	 * isAdvancedMode.
	 */
	private boolean borderOuter;
	
	/**
	 * Bit 1 of -190 on slot 2, written by setDashedEdge with edge 0 and returned by isErrorBars.
	 */
	private boolean locked;
	
	/**
	 * Bit 1 of -190 on slot 3, written by setDashedEdge with edge 2 and returned by hasChanges.
	 */
	private boolean blank;
	
	/**
	 * Bit 6 of -190 on slot 2, written by setDashedEdge with edge 1 and returned by isDirty.
	 */
	private boolean rightBorderDash;
	
	/**
	 * Bit 6 of -190 on slot 3, written by setDashedEdge with edge 3 and returned by isAxisShown.
	 */
	private boolean bottomRightDash;
	
	/**
	 * Bit 3 of attribute -197, written by setFrameVisible. insertObject records alignment only
	 * while this is true and records 0 otherwise.
	 */
	private boolean active = true;
	
	/**
	 * True when attribute 16628 of group 458752 equals 1. setShadow writes both, and hasSelection
	 * returns it.
	 */
	private boolean allowAutoFit;
	
	/**
	 * Value of attribute 16220, which loadFlags takes only while the four floats 16221–16224 are
	 * all -1 and otherwise replaces with 0. It stays 4 until loadFlags or setLineStyle runs.
	 */
	private int alignment = 4;
	
	/**
	 * Bit 2 of attribute -197, written by setUnderline. Together with autoFit it picks the
	 * recorded size type: 0 when clear, 2 with autoFit, 1 without.
	 */
	private boolean busy2;
	
	/**
	 * Bit 0 of attribute -192 in group 393216, written by setWrapText and returned by isLogScale.
	 */
	private boolean autoFit = true;
	
	/** 图表标题 */
	private DoorObject titleObject;
	
	/**
	 * Title object in slot 1 of group 786432, with its text kept in subtitle. Null means the slot
	 * holds no title.
	 */
	private DoorObject cellDoor;
	
	/**
	 * Title object in slot 2, with its text in yAxisTitle. setBodyText, setAxisTitle and the
	 * axis-title setters create, replace or clear it.
	 */
	private DoorObject bodyObject;
	
	/**
	 * Title object in slot 4, with its text in zAxisTitle. setSelectedIndex2 and
	 * setLegendTitleStyle create and remove it.
	 */
	private DoorObject categoryBinding;
	
	/**
	 * Title object in slot 9, with its text in legendText. setDataType(int) creates and removes
	 * it, and attachChart disposes the control's grid while it is null.
	 */
	private DoorObject backupDoc;
	
	/**
     * 组合标志
     */
    private int combinedFlags;
	
	/**
     * 与共同标志不同的标志位
     */
    private int columnCount;
	
	/**
     * 所有series共同的doors字符串
     */
    private String commonText = "";
	
	/**
	 * Records what changed, for macro recording. Bit 0 is titles, 1 the grid and axis flags, 3
	 * alignment and frame, 4 label format, 5 the size type, 6 a type change outside mode 4 and 7 a
	 * new formula. The recorders also test bit 2.
	 */
	private int dirtyFlags;
	
	/**
     * 上次应用图表采用的 formula 公式
     */
    private String currentFormula;
	
	/**
     * 共同的图表标记
     */
    private int baseFlags;
	
	/**
	 * Series ids from ChartUtil.getItemIds, kept parallel to categoryIndexes.
	 */
	private int[] childIds;
	
	/**
	 * Style ids from ChartUtil.getStyleIds. The high 16 bits of each id are matched against
	 * childIds to find the owning series.
	 */
	private int[] attachIds;
	
	/**
	 * Value of attribute 31/-134 for each entry of childIds. Entries equal to 0 are skipped when
	 * format flags are applied.
	 */
	private int[] categoryIndexes;
	
	/**
	 * Value of attribute 31/-134 for each entry of attachIds. A 0 skips that style when format
	 * flags are applied.
	 */
	private int[] attachAttributes;
	
	/**
	 * Set by loadFlags when any of the floats 16221–16224 is not -1.
	 */
	private boolean appliedFlag;
	
	private float x1 = -1.0F;
	
	private float minValue = -1.0F;
	
	private float anchorX = -1.0F;
	
	private float anchorY = -1.0F;
	
	/**
	 * State left by the last data or type change. -1 means no usable series, 0 fine, 1 a type 8
	 * chart whose one series is empty, 2 a series change involving type 8, and 3 a type 9 series
	 * count that does not fit the subtype. 4 to 6 are per-series changes to type 9, changes
	 * refused for fixed types, and changes no group accepts. isInvalidState turns this into a yes
	 * or no.
	 */
	protected int chartMode = 0;
	
	/**
	 * Series edited in mode 6, taken from the high 16 bits of the control's handle size minus one.
	 * At -1 (outside mode 6), countRows and countColumns report the chart-wide type.
	 */
	protected int selectedIndex = -1;
	
	/** 插入到工作表中的图表对象 */
	private ISolidObject solidObject = null;
	
	/**
	 * Becomes 1 on the first applyChange. reloadChartData() acts only once it is nonzero and mode
	 * is 6.
	 */
	private int cacheVersion = 0;
	
	// 任务类型
    private int chartSubtype;
	
	/**
     * 坐标轴组的数量
     */
    public int scale = 1;
	
	/**
	 * Axis group that setBold and setItalic pass to getVisibleIds. readFlags sets it to scale - 1
	 * when there are several axis groups but no secondary ids.
	 */
	protected int hoverIndex = -1;
	
	/**
     * shapeMediator
     */
    private IShapeMediator mediator;
	
	/** 图表控件*/
    protected ChartControl chartControl;
	
	/**
     * 坐标轴刻度轴类型 1 or 2
     */
    private int axisMode;
	
	/**
	 * Returned by isEditable. readChartState sets it when a group of a type outside 10–13 exists
	 * and combinedFlags is neither 0 nor 32, and the flag setters set it to combinedFlags != 0.
	 */
	private boolean hasAxis = true;
	
	/**
	 * Returned by isReadOnly. readChartState sets it when the primary or the secondary group has a
	 * type outside 10–13.
	 */
	private boolean dirty2;
	
	/**
	 * Set by startSaveTask and startRefreshTask before their threads start; finishPendingSave
	 * returns at once while it is false.
	 */
	private boolean dirtyLayout;
	
	public AppContext2 settings;
	
	public int[] leftIndices;
	
	public int[] rightIndices;
	/**
	 * Returned by isPendingUpdate; the control-based constructor sets it when the control had
	 * selected objects at the time.
	 */
	private boolean busy3;
    /**
     * 默认y轴刻度是否自动
     */
    private boolean firstPassAlt = true;
    private boolean useDefaults = true;
	protected int resultIndex = -1;
	private String caption;
	protected int sourceIndex;
	protected int sourceType;
	private String extraTitle = "";
	private int styleIndex;
    protected int typeIndex;
	protected String sourceText = "";
	protected boolean modified;
	private boolean editing;
	private boolean hidden;
	private boolean enabled = true;
	private boolean visible = true;
	private boolean dataChanged;
	private boolean typeChanged;
	private boolean rangeChanged;
	private boolean sizeChanged;
	private boolean seriesChanged;
	private boolean firstTime = true;
	private boolean finished;
	private int chartType;
	private int layoutIndex;
	private int[] selectedIndices;
	private boolean initialized;
	private float chartWidth = -1.0F;
	private float chartHeight = -1.0F;
	private float chartDepth = -1.0F;
	private int startMode;
	private boolean created;
	private boolean pending;
	private boolean controlChanged;
    /**
     * Index of the series row after applyFormulaInternal or refreshFromSelection. It is -1 while
     * the series are cleared and goes back to the saved copy when series creation fails.
     */
    private int itemsIndex;
    /**
     * Index of the category row after applyFormulaInternal; it is refilled from a null list when
     * the source is cleared.
     */
    private int formatsIndex;
    private boolean busy1;
    private DoorsObject legendObject;
    private DoorsObject backupObject;
    private int categoryCount;
    private float savedWidth = -1.0F;
    private float savedHeight = -1.0F;
    private boolean rowHeaderFlag;
   /**
    * Used as chartMode 6, which applyChartType sets when no axis group accepts the new series
    * type.
    */
   private final static int CHART_TYPE_LEGEND = 6;
   /**
    * Compared with rowIndex and with a requested type. Charts of this type need 3, 4, 4 or 5
    * series for subtypes 0–3, and a per-series change to it sets chartMode 4.
    */
   private final static int CHART_TYPE_PIE = 9;
   /**
    * Compared with altType in buildChartData: a new series for this type gets no copied category
    * labels.
    */
   private final static int CHART_TYPE_SCATTER = 4;
   /**
    * Key of the packed type attribute, the same 16209 written as a literal elsewhere: the type
    * sits in the high 16 bits and the subtype in the low 16.
    */
   private final static int CHART_TYPE = 16209;
   /**
    * Key that holds the category row index, read back into cachedIndex2.
    */
   private final static int COLUMN_IDS = 16203;
   /**
    * Key that holds the series row index, read back into rowCount.
    */
   private final static int ROW_IDS = 16208;
   /**
    * Type value checked against type, currentType and altType. A per-series change to or from it
    * gives chartMode 2, and buildChartData writes 32761 values of {0} for it.
    */
   private final static int CHART_MODE8 = 8;
   /**
    * Reference key copied from the first series into a new series in buildChartData.
    */
   private final static int DATA_RANGE_ID = 16237;
   /**
    * Style key read from slots 0 and 2 of group 131072 in applyChartType.
    */
   private final static int ANGLE = 29;
   /**
    * chartMode value for a per-series change to the type in CHART_TYPE_PIE.
    */
   private final static int CHART_MODE4 = 4;
   /**
    * Type that isInvalidState rejects with fewer than two visible series.
    */
   private static final int CHART_TYPE_SURFACE = 13;
   /**
    * Slot 2 of group 131072, handled next to slot 0 in applyChartType.
    */
   private final static int OLD_ANGLE2 = 2;
   /**
    * applyChartType uses these four keys in pairs: ITEM_ID3 typed actions with ITEM_ID style
    * actions, and ITEM_ID4 with ITEM_ID2.
    */
   private final static int ITEM_ID = 16426;
   private final static int ITEM_ID2 = 16427;
   private final static int ITEM_ID3 = 16424;
   private final static int ITEM_ID4 = 16425;
	private boolean roundedCorners = true;
    private String bodyText = "";
    private String headerText = "";
    private String footerText = "";
    private boolean bold;
    private boolean leftBorder;
    private boolean bottomBorder;
    private boolean diagonal;
    private boolean topBorder;
    private boolean rightBorder;
    private boolean outerBorder;
    private boolean leftDash;
    private boolean bottomDash;
    private boolean topDash;
    private boolean rightDash;
    private boolean frameVisible = true;
    private boolean shadow;
    private boolean underline;
    private boolean wrapText = true;
    private DoorObject headerObject;
    private DoorObject footerObject;
    private int formatLevel;
    private int seriesCount;
    private String formatCode = "";
    private boolean hasFormat;
    private boolean pendingApply;
    private boolean ready = true;
	/**
	 * Tells commitChart where the chart lives: 0 is solidObject, 1 the active cell and 2 the chart
	 * registered for the sheet. The sheet-only constructor sets 0.
	 */
	private int editKind;
	private boolean pendingRefresh = true;
    private int pendingIndex;
    private boolean pendingFlag = true;
	
	/**
	 * Starts a new-chart task on sheet. The working copy goes into a chart document taken for the
	 * sheet document's size, mode becomes 4, and the shape mediator comes from context.
	 */
	public ChartEditTask(AppContext2 context, SheetModel2 sheet, boolean embedded, boolean editable, ISolidObject object) {
		this.solidObject = object;
		this.currentObject = sheet;
		this.sheetView = this.currentObject;
		this.document = this.currentObject.getDoorData();
		this.chartDocument = sheet.getSheet().getChartDocs().getChartDoc(this.document.size());
		this.sheetName = sheet.getSheet().getDocument().getTitle();
		this.customTitle = sheet.getName();
		this.settings = context;
		this.dataType = this.settings.getDataType();
		this.mode = 4;
		// Only a non-embedded task whose document's duplicate is a SheetModel2 binds the settings
		// to the sheet's pane, updates status slot 5 and chooses chartSubtype; otherwise
		// chartSubtype keeps 0.
		if (!embedded && this.document.duplicate() instanceof SheetModel2) {
			sheet.getPane().bindContext(this.settings);
			this.settings.getStatusModel().update(5, ColorUtil.fromIndex(sheet.size()));
			// chartSubtype is 0 when the task is not editable and the options ask for the default
			// chart, and 2 otherwise.
			this.chartSubtype = !editable && this.settings.getOptions().useDefaultChart(this.settings) ? 0 : 2;
		}

		this.mediator = context.getShapeMediator();
		// The status bar is reset to its ready message as the last step.
		sheet.getStatusBar().setMessage("就绪");
	}

	/**
	 * Same as the context constructor, except that settings come from the sheet's own app context.
	 */
	public ChartEditTask(SheetModel2 sheet, boolean embedded, boolean editable, ISolidObject object) {
		this.solidObject = object;
		this.currentObject = sheet;
		this.sheetView = this.currentObject;
		this.document = this.currentObject.getDoorData();
		this.chartDocument = sheet.getSheet().getChartDocs().getChartDoc(this.document.size());
		this.sheetName = sheet.getSheet().getDocument().getTitle();
		this.customTitle = sheet.getName();
		// Taking settings from the sheet means dataType and the options used for chartSubtype
		// follow that workbook.
		this.settings = sheet.getSheet().getAppContext();
		this.dataType = this.settings.getDataType();
		this.mode = 4;
		if (!embedded && this.document.duplicate() instanceof SheetModel2) {
			sheet.getPane().bindContext(this.settings);
			this.settings.getStatusModel().update(5, ColorUtil.fromIndex(sheet.size()));
			this.chartSubtype = !editable && this.settings.getOptions().useDefaultChart(this.settings) ? 0 : 2;
		}

		this.mediator = this.settings.getShapeMediator();
		sheet.getStatusBar().setMessage("就绪");
	}

	/**
	 * Builds a task from an explicit document, active index, source sheet and mode. The chart
	 * document comes from the duplicate's binder, and no pane binding, status update or
	 * chartSubtype choice is made.
	 */
	public ChartEditTask(DoorData document, int activeIndex, SheetModel2 sheetView, int mode, boolean embedded, boolean editable, ISolidObject object) {
		this.solidObject = object;
		this.activeIndex = activeIndex;
		this.sheetView = sheetView;
		this.document = document;
		// The working chart document is sized by document.size(), like the other sheet-level
		// constructors.
		this.chartDocument = document.duplicate().getBinder().getChartDocs().getChartDoc(this.document.size());
		this.sheetName = document.getBinder().getTitle();
		this.customTitle = document.getName();
		this.settings = document.getBinder().getApp();
		this.dataType = this.settings.getDataType();
		this.mode = mode;
		this.mediator = this.settings.getShapeMediator();
	}

	/**
	 * Delegates as a non-embedded task with no object, then repeats the chartSubtype rule so it
	 * holds even when the delegate's duplicate check skipped it.
	 */
	public ChartEditTask(AppContext2 context, SheetModel2 sheet, boolean editable) {
		this(context, sheet, false, editable, (ISolidObject)null);
		this.chartSubtype = !editable && context.getOptions().useDefaultChart(context) ? 0 : 2;
	}

	/**
	 * Same as the six-argument form with a null shape controller, so mediator stays null.
	 */
	public ChartEditTask(int mode, SheetModel2 sheet, ChartControl control, int subtype, ISolidObject object) {
		this(mode, sheet, control, subtype, object, (ShapeController)null);
	}

	/**
	 * Opens an existing chart shown by control. Depending on mode it copies the chart record into
	 * a second document and then loads title, type, series, categories and flags from the working
	 * copy.
	 */
	public ChartEditTask(int mode, SheetModel2 sheet, ChartControl control, int subtype, ISolidObject object, ShapeController controller) {
		// busy3 records whether the control had any objects selected when the task started;
		// isPendingUpdate reports it.
		ISolidObject[] currentObjects = control.getSelection().getCurrentObjects();
		if (currentObjects != null) {
			int count = currentObjects.length;
			if (currentObjects != null && count > 0) {
				this.busy3 = true;
			}
		}

		this.activeIndex = control.getChartEditor().getActiveIndex();
		// The shape controller becomes the mediator used later to stop editing and delete shapes.
		this.mediator = controller;
		this.solidObject = object;
		this.currentObject = sheet;
		if (sheet != null) {
			this.customTitle = sheet.getName();
		}

		// paneIndex picks which chart document slot receives the copy; it stays -1 unless the
		// control document's duplicate is a sheet.
		DoorData owner = control.document.duplicate();
		int paneIndex = -1;
		if (owner != null && owner instanceof SheetModel2) {
			paneIndex = owner.getBinder().getPaneIndex(((SheetModel2)owner).getPane());
		}

		// Modes 0, 6 and 1 keep the original in the control's document at control.chartIndex and
		// edit a copy in a new chart document; any other mode edits the control's own record and
		// keeps a copy in document at baseIndex.
		if (mode == 0 || mode == 6 || mode == 1) {
			this.document = control.document;
			this.chartDocument = this.document.getBinder().getChartDocs().getChartDocAt(paneIndex, this.document.size());
			this.baseIndex = control.chartIndex;
			// objectIndex is still -1 here, and copyRow returns the index of the copied record in
			// chartDocument, which later calls edit.
			this.objectIndex = DoorsUtil.copyRow(this.document, this.baseIndex, this.chartDocument, this.objectIndex, 33554432);
			// A second copy of the working record is made, and its index is kept in cachedIndex.
			this.cachedIndex = DoorsUtil.copyRow(this.chartDocument, this.objectIndex, this.chartDocument, -1, 33554432);
			// Chart bindings are copied separately from the record row, so both copies point at
			// the same bound data.
			ChartAccess.copyChartBindings(this.document, this.baseIndex, this.chartDocument, this.objectIndex);
			// A new ChartControl is bound to the working copy, while chartControl keeps the
			// caller's control for setBold, setItalic and the layout setters.
			this.chartControl2 = new ChartControl(this.chartDocument, this.objectIndex);
			this.mode = mode;
			this.chartControl = control;
		} else {
			// Here the caller's control already points at the working record, so it becomes
			// chartControl2 and chartControl stays null.
			this.chartDocument = control.document;
			this.document = this.chartDocument.getBinder().getChartDocs().getChartDocAt(paneIndex, this.chartDocument.size());
			this.objectIndex = control.chartIndex;
			this.baseIndex = DoorsUtil.copyRow(this.chartDocument, this.objectIndex, this.document, this.baseIndex, 33554432);
			this.cachedIndex = DoorsUtil.copyRow(this.document, this.baseIndex, this.document, -1, 33554432);
			ChartAccess.copyChartBindings(this.chartDocument, this.objectIndex, this.document, this.baseIndex);
			this.mode = mode;
			this.chartControl2 = control;
		}
		
		// items are the series (group 720896) and cachedFormats the categories (group 655360) of
		// the working copy.
		this.items = ChartUtil.getObjects(this.chartDocument, this.objectIndex, 720896);
		// hasPendingChanges is true without visible series, so a chart with no data starts in
		// chartMode -1.
		this.chartMode = hasPendingChanges() ? -1 : 0;
		this.cachedFormats = ChartUtil.getObjects(this.chartDocument, this.objectIndex, 655360);
		// The source sheet is looked up from the control's original document and index, not from
		// the working copy.
		this.sheetView = ChartUtil.getSourceSheet(control.document, control.chartIndex);
		this.scale = CommonKit.getScale(this.chartDocument, this.objectIndex);
		this.chartSubtype = subtype;
		// Slot 0 of group 786432 holds the chart title object, which may be null.
		this.titleObject = ChartUtil.getObject(this.chartDocument, this.objectIndex, 786432, 0);
		if (this.titleObject != null) {
			// Type code 4325376 is read as a TextLeaf. Its chars end with one extra character that
			// substring drops, so chars "Sales\n" give the title "Sales".
			if (this.titleObject.getDoorsObjectType() == 4325376) {
				this.title = String.valueOf(((TextLeaf)this.titleObject).getChars());
				this.title = this.title.substring(0, this.title.length() - 1);
			} else if (this.titleObject.getDoorsObjectType() == 3670016) {
				this.title = ((JalsaLioData)this.titleObject).getContentText();
				// JalsaLio text may be null, which becomes "". Non-null text is trimmed the same
				// way as leaf text, so it must also end with one extra character.
				if (this.title == null) {
					this.title = "";
				} else {
					this.title = this.title.substring(0, this.title.length() - 1);
				}
			}
		}

		// Slots 1, 2 and 4 are cached too, so finishPendingSave and attachChart can tell which
		// title parts are gone.
		this.cellDoor = ChartUtil.getObject(this.chartDocument, this.objectIndex, 786432, 1);
		this.bodyObject = ChartUtil.getObject(this.chartDocument, this.objectIndex, 786432, 2);
		this.categoryBinding = ChartUtil.getObject(this.chartDocument, this.objectIndex, 786432, 4);
		// loadArrays fills baseFlags and the per-series and per-style format caches before any
		// flags are read.
		this.loadArrays();
		// High 16 bits hold the chart type, low 16 bits the subtype.
		int typeInfo = CommonKit.read(this.chartDocument, this.objectIndex, 196608, 16209);
		// Example: a packed value of 589826 (9 << 16 | 2) gives rowIndex 9 and subType 2.
		this.rowIndex = typeInfo >> 16;
		this.subType = typeInfo & '\uffff';
		// Mode 6 edits one series. The control's handle size carries the series position in its
		// high 16 bits, so 0x30000 selects index 2.
		if (mode == 6) {
			this.selectedIndex = (control.getHandleSize() >> 16) - 1;
			int seriesType = CommonKit.getItemAttr(this.chartDocument, this.objectIndex, 655360, this.selectedIndex, 16243, false);
			// Integer.MAX_VALUE means the series has no own type in 16243, so it takes the
			// chart-wide type and subtype.
			if (seriesType == Integer.MAX_VALUE) {
				this.altType = this.rowIndex;
				this.altSub = this.subType;
			} else {
				this.altType = seriesType >> 16;
				this.altSub = seriesType & '\uffff';
			}
		}

		// An unsupported type becomes 0, and an unsupported subtype of the resulting type becomes
		// 0, before counts and properties are read.
		if (ChartHelper.isUnsupportedType(this.rowIndex)) {
			this.rowIndex = 0;
		}

		if (ChartHelper.isUnsupportedSubType(this.rowIndex, this.subType)) {
			this.subType = 0;
		}

		// rowCount and cachedIndex2 hold CommonKit.getCount results for the series and category
		// groups here, while applyRange later stores row indexes in them.
		this.rowCount = CommonKit.getCount(this.chartDocument, this.objectIndex, 720896);
		this.cachedIndex2 = CommonKit.getCount(this.chartDocument, this.objectIndex, 655360);
		// loadProperties fills sheetName, dataType, autoFormat, the category labels and the
		// formula before any flags are read.
		this.loadProperties();
		// Both branches call loadFlags, so modes 0, 2 and 4 load titles, border bits and the
		// format state; modes 1 and 6 keep the field defaults for those.
		if (mode == 2) {
			this.loadFlags();
		} else if (mode == 0 || mode == 4) {
			this.loadFlags();
		}
		
	} 

	/**
	 * Builds a minimal task over an existing working record. It reads only the packed type, the
	 * series and the categories; document, settings, mediator and the sheet fields stay unset.
	 */
	public ChartEditTask(DoorData chartDocument, int objectIndex) {
		this.chartDocument = chartDocument;
		this.objectIndex = objectIndex;
		// The same high/low 16-bit split as the other constructors, without the fallback for
		// unsupported types.
		int typeInfo = CommonKit.read(chartDocument, objectIndex, 196608, 16209);
		this.rowIndex = typeInfo >> 16;
		this.subType = typeInfo & '\uffff';
		this.items = ChartUtil.getObjects(chartDocument, objectIndex, 720896);
		this.cachedFormats = ChartUtil.getObjects(chartDocument, objectIndex, 655360);
	}

	/**
	 * Places a new chart 100 by 100 pixels from the origin, with both values passed through
	 * UIConstants.DPIAdjust.
	 */
	@Override
	public ISolidObject createShape(Vector selection) {
		int x = UIConstants.DPIAdjust(100);
		int y = UIConstants.DPIAdjust(100);
		return this.createShapeAt(selection, (float)x, (float)y);
	}

	/**
	 * Edits the chart that control shows. control.document is the working document, and a chart
	 * document sized like it receives a copy at baseIndex. No cachedIndex copy or binding copy is
	 * made here.
	 */
	public ChartEditTask(AppContext2 context, ChartControl control, SheetModel2 sheet) {
		this.settings = context;
		this.activeIndex = control.getChartEditor().getActiveIndex();
		this.chartDocument = control.document;
		this.document = this.chartDocument.getBinder().getChartDocs().getChartDoc(this.chartDocument.size());
		this.objectIndex = control.chartIndex;
		// baseIndex is still -1 here, so copyRow returns the index of the new copy in document.
		this.baseIndex = DoorsUtil.copyRow(this.chartDocument, this.objectIndex, this.document, this.baseIndex, 33554432);
		this.currentObject = sheet;
		int typeInfo = CommonKit.read(this.chartDocument, this.objectIndex, 196608, 16209);
		this.rowIndex = typeInfo >> 16;
		this.subType = typeInfo & '\uffff';
		this.chartControl2 = control;
		this.items = ChartUtil.getObjects(this.chartDocument, this.objectIndex, 720896);
		this.cachedFormats = ChartUtil.getObjects(this.chartDocument, this.objectIndex, 655360);
		// The source sheet comes from the control's document, which here is also the working
		// document.
		this.sheetView = ChartUtil.getSourceSheet(control.document, control.chartIndex);
		this.titleObject = ChartUtil.getObject(this.chartDocument, this.objectIndex, 786432, 0);
		// loadProperties runs before loadFlags because loadFlags reads the series and categories
		// loaded above.
		this.loadProperties();
		this.loadFlags();
	}

	/**
	 * Same as the context constructor but always with chartSubtype 0 and no pane binding or status
	 * update.
	 */
	public ChartEditTask(AppContext2 context, SheetModel2 sheet, ISolidObject object) {
		this.solidObject = object;
		this.currentObject = sheet;
		this.sheetView = this.currentObject;
		this.document = this.currentObject.getDoorData();
		this.chartDocument = sheet.getSheet().getChartDocs().getChartDoc(this.document.size());
		this.sheetName = sheet.getSheet().getDocument().getTitle();
		this.customTitle = sheet.getName();
		this.settings = context;
		this.dataType = this.settings.getDataType();
		this.mode = 4;
		this.chartSubtype = 0;
		this.mediator = context.getShapeMediator();
		sheet.getStatusBar().setMessage("就绪");
	}

	/**
	 * Builds a floating chart from selection at x, y and adds it to the sheet's shape model;
	 * returns null when the selection cannot be charted.
	 */
	@Override
	public ISolidObject createShapeAt(Vector selection, float x, float y) {
		// applyRange runs over the selection first and has already shown any warning when it
		// returns false.
		if (!this.canUseSelection(selection)) {
			return null;
		}
		else {
			// setChartTitle(0) also resets the title's layout floats and starts a refresh thread.
			this.setChartTitle(0);
			// Resets the packed type to 0, so the created chart has type 0 and subtype 0 whatever
			// rowIndex held.
			CommonKit.setAttribute(this.chartDocument, this.objectIndex, 196608, 16209, 0);
			// The sheet's current document is fetched again, and transferObject moves the working
			// record into it and returns the new index.
			this.document = this.currentObject.getDoorData();
			this.baseIndex = DoorsUtil.transferObject(this.chartDocument, this.objectIndex, this.document, this.baseIndex, this.chartDocument.size(), this.document.size());
			ChartObject chartObject = new ChartObject(this.document, this.baseIndex);
			chartObject.removeShape(this.document);
			// The shape mediator wraps the chart object in an ISolidObject for the sheet.
			ISolidObject shape = this.mediator.getSolidObject(this.document, chartObject);
			// Right-to-left sheets place the chart mirrored from the right edge.
			if (this.currentObject.isRightToLeft()) {
				// Example: with a view width of 1000, x of 100 and a POINT_TO_PIXEL of 1, the left
				// edge is 1000 - 100 - 360 = 540. The chart is 360 by 216 points in every case.
				shape.setBounds(this.currentObject.getViewWidth() - x - 360.0F * DlgUtility.POINT_TO_PIXEL, y, (int)(360.0F * DlgUtility.POINT_TO_PIXEL), (int)(216.0F * DlgUtility.POINT_TO_PIXEL));
			} else {
				shape.setBounds(x, y, (int)(360.0F * DlgUtility.POINT_TO_PIXEL), (int)(216.0F * DlgUtility.POINT_TO_PIXEL));
			}

			// The shape is added to the model, the record is marked modified twice over by later
			// refreshes, and a single-selection event fires so the new chart appears selected.
			this.currentObject.getShapeModel().addObject(shape);
			CommonKit.setModified(this.document, this.baseIndex, true);
			this.currentObject.getShapeModel().fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(this.currentObject.getSheet().getAppContext().getShapeMediator().getView(),
					shape, true));
			// Command refresh flag 8388608 is the same one canEdit and insertObject use after a
			// chart change.
			this.currentObject.getSheet().getAppContext().getCommands().refresh(8388608);
			this.refreshAfterCreate();
			return shape;
		}
	}

	/**
	 * Copies the working record into document, wraps it in a ChartObject with empty sheet text and
	 * builds a solid object for it. It returns false only when chartSubtype 2 meets locked sheet
	 * protection, after message w11414.
	 */
	protected boolean canEdit() {
		int index;
		if (this.chartSubtype == 2) {
			if (this.currentObject.getSheet().getProtection().isLocked()) {
				MessageBox.show("w11414");
				return false;
			}
		}
		// chartObject and target both start as null, so target is document and a new ChartObject
		// is made every time.
		ChartObject chartObject = null;
		AppContext2 context = this.document.duplicate().getBinder().getApp();
		DoorData target = null;
		if (target == null) {
			target = this.document;
		}

		index = DoorsUtil.copyRow(this.chartDocument, this.objectIndex, target, -1, 33554432);
		if (chartObject == null) {
			chartObject = new ChartObject(target, index);
			chartObject.setSheetText("");
		} else {
			chartObject.setObjectPointer(index);
			chartObject.removeShape(target);
		}

		ChartControl editor = chartObject.getChartEditor();
		// When the options do not allow editing, the editor is switched to edit mode 0 with false
		// as its second argument.
		if (!context.getOptions().allowEditing(context)) {
			editor.setEditMode(0, false);
		}

		// A pending layout is marked on the new chart before its solid object is built.
		chartObject.markPendingLayout(true);
		this.solidObject = this.mediator.getSolidObject(chartObject);
		// Enables action 64 and refreshes commands with 8388608.
		context.actions.setEnabled(64, true);
		context.getCommands().refresh(8388608);
		return true;
	}

	/**
	 * Caches the chart-wide value of attribute 31/-134 in baseFlags, and the same attribute for
	 * every series id and every style id. setFormatFlags and applyLabelFlags walk these arrays in
	 * parallel with childIds and attachIds.
	 */
	private void loadArrays() {
		// Both arrays are cleared first, so each stays null when there are no ids.
		this.attachAttributes = null;
		this.categoryIndexes = null;
		// The six-argument read takes group 196608, keys 31 and -134.
		this.baseFlags = CommonKit.read(this.chartDocument, this.objectIndex, 196608, 31, -134);
		this.childIds = ChartUtil.getItemIds(this.chartDocument, this.objectIndex);
		int count;
		if (this.childIds != null && this.childIds.length > 0) {
			count = this.childIds.length;
			this.categoryIndexes = new int[count];

			for (int index = 0; index < count; ++index) {
				// Entry i belongs to childIds[i]; setFormatFlags relies on that pairing.
				this.categoryIndexes[index] = CommonKit.read(this.chartDocument, this.objectIndex, 655360, this.childIds[index], 31, -134);
			}
		}

		this.attachIds = ChartUtil.getStyleIds(this.chartDocument, this.objectIndex);
		if (this.attachIds != null && this.attachIds.length > 0) {
			count = this.attachIds.length;
			this.attachAttributes = new int[count];

			for (int index = 0; index < count; ++index) {
				// Entry i belongs to attachIds[i] in group 327680.
				this.attachAttributes[index] = CommonKit.read(this.chartDocument, this.objectIndex, 327680, this.attachIds[index], 31, -134);
			}
		}

	}

	/**
	 * Refreshes sheetName to the book name, dataType, autoFormat from bit 8 of -197, the category
	 * labels and the formula text.
	 */
	private void loadProperties() {
		this.sheetName = this.document.getBinder().getBookName();
		this.dataType = this.document.getBinder().getApp().getDataType();
		int flags = CommonKit.read(this.chartDocument, this.objectIndex, 196608, -197);
		this.autoFormat = CommonKit.isBitSet(flags, 8);
		this.loadCategoryLabels();
		// Without a source sheet, formulaText keeps its previous value.
		if (this.sheetView != null) {
			this.formulaText = ChartHelper.getSourceText(this.chartDocument, this.objectIndex, this.activeIndex);
		}

		// hasFormula needs both a source found by ChartHelper.findSource and a non-empty formula
		// text.
		this.hasFormula = ChartHelper.findSource(this.sheetView, this.chartDocument, this.objectIndex, true) != null;
		if (this.hasFormula && this.formulaText.equals("")) {
			this.hasFormula = false;
		}

	}

	/**
	 * Re-reads the title objects and texts in slots 1, 2, 4 and 9, the border bits of slots 0–4,
	 * alignment and autofit, then the -197 flags and the combined format state. In modes 1 and 4
	 * it also resets the title.
	 */
	private void loadFlags() {
		this.cellDoor = ChartUtil.getObject(this.chartDocument, this.objectIndex, 786432, 1);
		// Each title is handled the same way: a TextLeaf (4325376) or a JalsaLio object (3670016)
		// has its trailing character dropped, a null JalsaLio text becomes "", and a missing
		// object clears the text so no stale string survives.
		if (this.cellDoor != null) {
			if (this.cellDoor.getDoorsObjectType() == 4325376) {
				this.subtitle = String.valueOf(((TextLeaf)this.cellDoor).getChars());
				this.subtitle = this.subtitle.substring(0, this.subtitle.length() - 1);
			} else if (this.cellDoor.getDoorsObjectType() == 3670016) {
				this.subtitle = ((JalsaLioData)this.cellDoor).getContentText();
				if (this.subtitle == null) {
					this.subtitle = "";
				} else {
					this.subtitle = this.subtitle.substring(0, this.subtitle.length() - 1);
				}
			}
		} else {
			this.subtitle = "";
		}

		this.bodyObject = ChartUtil.getObject(this.chartDocument, this.objectIndex, 786432, 2);
		if (this.bodyObject != null) {
			if (this.bodyObject.getDoorsObjectType() == 4325376) {
				this.yAxisTitle = String.valueOf(((TextLeaf)this.bodyObject).getChars());
				this.yAxisTitle = this.yAxisTitle.substring(0, this.yAxisTitle.length() - 1);
			} else if (this.bodyObject.getDoorsObjectType() == 3670016) {
				this.yAxisTitle = ((JalsaLioData)this.bodyObject).getContentText();
				if (this.yAxisTitle == null) {
					this.yAxisTitle = "";
				} else {
					this.yAxisTitle = this.yAxisTitle.substring(0, this.yAxisTitle.length() - 1);
				}
			}
		} else {
			this.yAxisTitle = "";
		}

		this.categoryBinding = ChartUtil.getObject(this.chartDocument, this.objectIndex, 786432, 4);
		if (this.categoryBinding != null) {
			if (this.categoryBinding.getDoorsObjectType() == 4325376) {
				this.zAxisTitle = String.valueOf(((TextLeaf)this.categoryBinding).getChars());
				this.zAxisTitle = this.zAxisTitle.substring(0, this.zAxisTitle.length() - 1);
			} else if (this.categoryBinding.getDoorsObjectType() == 3670016) {
				this.zAxisTitle = ((JalsaLioData)this.categoryBinding).getContentText();
				if (this.zAxisTitle == null) {
					this.zAxisTitle = "";
				} else {
					this.zAxisTitle = this.zAxisTitle.substring(0, this.zAxisTitle.length() - 1);
				}
			}
		} else {
			this.zAxisTitle = "";
		}

		this.backupDoc = ChartUtil.getObject(this.chartDocument, this.objectIndex, 786432, 9);
		if (this.backupDoc != null) {
			if (this.backupDoc.getDoorsObjectType() == 4325376) {
				this.legendText = String.valueOf(((TextLeaf)this.backupDoc).getChars());
				this.legendText = this.legendText.substring(0, this.legendText.length() - 1);
			} else if (this.backupDoc.getDoorsObjectType() == 3670016) {
				this.legendText = ((JalsaLioData)this.backupDoc).getContentText();
				if (this.legendText == null) {
					this.legendText = "";
				} else {
					this.legendText = this.legendText.substring(0, this.legendText.length() - 1);
				}
			}
		} else {
			this.legendText = "";
		}

		// Slots 0–4 of group 131072 each keep bits 1 and 6 in -190. Slot 0 fills changed and busy,
		// and slots 1, 4, 2 and 3 fill the other border fields in the same pairs.
		int flags = CommonKit.read(this.chartDocument, this.objectIndex, 131072, 0, -190);
		this.changed = CommonKit.isBitSet(flags, 1);
		this.busy = CommonKit.isBitSet(flags, 6);
		int flags1 = CommonKit.read(this.chartDocument, this.objectIndex, 131072, 1, -190);
		this.bottomBorderOn = CommonKit.isBitSet(flags1, 1);
		this.borderInner = CommonKit.isBitSet(flags1, 6);
		int flags4 = CommonKit.read(this.chartDocument, this.objectIndex, 131072, 4, -190);
		this.invertedColors = CommonKit.isBitSet(flags4, 1);
		this.borderOuter = CommonKit.isBitSet(flags4, 6);
		int flags2 = CommonKit.read(this.chartDocument, this.objectIndex, 131072, 2, -190);
		this.locked = CommonKit.isBitSet(flags2, 1);
		this.rightBorderDash = CommonKit.isBitSet(flags2, 6);
		int flags3 = CommonKit.read(this.chartDocument, this.objectIndex, 131072, 3, -190);
		this.blank = CommonKit.isBitSet(flags3, 1);
		this.bottomRightDash = CommonKit.isBitSet(flags3, 6);
		// Attribute 16220 is trusted only while the four floats 16221–16224 are all -1. Any other
		// value marks appliedFlag and forces alignment to 0, and setLineStyle runs actions on
		// those floats whenever it writes 16220.
		if (CommonKit.getFloatAttr(this.chartDocument, this.objectIndex, 458752, 16221) == -1.0F && CommonKit.getFloatAttr(this.chartDocument, this.objectIndex, 458752, 16222) == -1.0F && CommonKit.getFloatAttr(this.chartDocument, this.objectIndex, 458752, 16223) == -1.0F && CommonKit.getFloatAttr(this.chartDocument, this.objectIndex, 458752, 16224) == -1.0F) {
			this.alignment = CommonKit.read(this.chartDocument, this.objectIndex, 458752, 16220);
		} else {
			this.appliedFlag = true;
			this.alignment = 0;
		}

		// flags is reused for the -192 attribute of group 393216, whose bit 0 is autoFit.
		flags = CommonKit.read(this.chartDocument, this.objectIndex, 393216, -192);
		this.autoFit = CommonKit.isBitSet(flags, 0);
		// allowAutoFit holds only for the exact value 1.
		this.allowAutoFit = CommonKit.read(this.chartDocument, this.objectIndex, 458752, 16628) == 1;
		// readFlags needs items and cachedFormats loaded, and readChartState needs the id arrays
		// it rebuilds itself.
		this.readFlags();
		this.readChartState();
		if (this.mode == 1) {
			// Mode 1 resets the title only when bit 0 of its -187 flags is clear and a title
			// object exists.
			if ((CommonKit.read(this.chartDocument, this.objectIndex, 786432, 0, -187) & 1) == 0 && this.titleObject != null) {
				this.setChartTitle(0);
			}
		}

		// Mode 4 always resets the title and reapplies style 0, so clearState in mode 4 undoes
		// title edits.
		if (this.mode == 4) {
			this.setChartTitle(0);
			ChartStyles.applyStyle(this.chartDocument, this.objectIndex, 0);
			// No categories, or at most one category when rowIndex is neither 6 nor 3, sets active
			// false and clears bit 3 of -197.
			if (this.cachedFormats == null || this.cachedFormats.length <= 1 && this.rowIndex != 6 && this.rowIndex != 3) {
				this.active = false;
				int cleared = CommonKit.setBit(CommonKit.read(this.chartDocument, this.objectIndex, 196608, -197), false, 3);
				CommonKit.setAttribute(this.chartDocument, this.objectIndex, 196608, -197, cleared);
			} else if (this.rowIndex == 9) {
				if (this.subType == 0 && this.cachedFormats.length == 3) {
					CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 655360, 2, 30, -163, 2);
					CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 655360, 2, 30, -162, 6);
					CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 655360, 2, 30, -161, 3);
				}

				if (this.subType == 2 && this.cachedFormats.length == 4) {
					CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 655360, 3, 30, -163, 2);
					CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 655360, 3, 30, -162, 6);
				}
			}
		}

	}

	/**
	 * Re-reads only the series, categories, title object and packed type; flag fields keep their
	 * values until loadFlags or clearState runs.
	 */
	public void reload() {
		this.items = ChartUtil.getObjects(this.chartDocument, this.objectIndex, 720896);
		this.cachedFormats = ChartUtil.getObjects(this.chartDocument, this.objectIndex, 655360);
		this.titleObject = ChartUtil.getObject(this.chartDocument, this.objectIndex, 786432, 0);
		int typeInfo = CommonKit.read(this.chartDocument, this.objectIndex, 196608, 16209);
		this.rowIndex = typeInfo >> 16;
		this.subType = typeInfo & '\uffff';
	}

	/**
	 * Runs loadFlags again; in mode 4 that also resets the title and reapplies style 0.
	 */
	public void clearState() {
		this.loadFlags();
	}

	/**
	 * dirty2 is set by readChartState when a group has a type outside 10–13.
	 */
	protected boolean isReadOnly() {
		return this.dirty2;
	}

	/**
	 * axisMode is -1 without such groups, otherwise 1 or 2 as readChartState decides, or whatever
	 * applyMode stored last.
	 */
	protected int getDisplayMode() {
		return this.axisMode;
	}

	/**
	 * Mode 0 writes 0 to keys 16422 and 16423, mode 1 runs typed actions on both, and mode 2
	 * copies both values from the original record at baseIndex. Other values only change the
	 * field.
	 */
	protected void applyMode(int axisMode) {
		this.axisMode = axisMode;
		if (axisMode == 0) {
			CommonKit.setAttribute(this.chartDocument, this.objectIndex, 196608, 16422, 0);
			CommonKit.setAttribute(this.chartDocument, this.objectIndex, 196608, 16423, 0);
		} else if (axisMode == 1) {
			ChartUtil.applyTypedAction(this.chartDocument, this.objectIndex, 196608, -1, -1, 16422, false);
			ChartUtil.applyTypedAction(this.chartDocument, this.objectIndex, 196608, -1, -1, 16423, false);
		} else if (axisMode == 2) {
			// Mode 2 needs baseIndex to be a valid record in document.
			int xValue = CommonKit.read(this.document, this.baseIndex, 196608, 16422);
			CommonKit.setAttribute(this.chartDocument, this.objectIndex, 196608, 16422, xValue);
			int yValue = CommonKit.read(this.document, this.baseIndex, 196608, 16423);
			CommonKit.setAttribute(this.chartDocument, this.objectIndex, 196608, 16423, yValue);
		}

	}

	/**
	 * hasAxis is recomputed by readChartState and by the format-flag setters.
	 */
	protected boolean isEditable() {
		return this.hasAxis;
	}


    /**
     * 读取图表基本标记
     */
    private void readFlags(){
        // Bits 2–7 and 9 of -197 fill busy2, active, showGrid, autoScaleY, dirty, italic and
        // dataTableVisible.
        int baseFlags = CommonKit.read(chartDocument, objectIndex, 196608, -197);
        busy2 = CommonKit.isBitSet(baseFlags, 2);
        active = CommonKit.isBitSet(baseFlags, 3);
        showGrid = CommonKit.isBitSet(baseFlags, 4);
        autoScaleY = CommonKit.isBitSet(baseFlags, 5);
        dirty = CommonKit.isBitSet(baseFlags, 6);
        italic = CommonKit.isBitSet(baseFlags, 7);
        dataTableVisible = CommonKit.isBitSet(baseFlags, 9);
        // All four axis-choice flags start true and stay so when there are no series or no
        // categories.
        allowClear = true;
        firstPassAlt = true;
        firstPass = true;
        autoScale = true;
        if (items != null && items.length != 0 && cachedFormats != null && cachedFormats.length != 0){
            // scale counts axis groups; above 1, the primary and secondary groups are examined
            // separately.
            scale = CommonKit.getAxisCount(chartDocument, objectIndex);
            if(scale > 1){ // 多轴，取最小的那个轴
                // Among the primary group ids, every later id whose 16242 value is below the first
                // id's replaces minIndex, and that series' effective type then decides the x-axis
                // choice.
                int[] dataGroupIds = ChartUtil.selectIndices(chartDocument, objectIndex, true, false, false);
                int minValue = CommonKit.read(chartDocument, objectIndex, 655360, dataGroupIds[0], 16242);
                int minIndex = dataGroupIds[0];
                for (int i = 1; i < dataGroupIds.length; i++) {
                    if(minValue > CommonKit.read(chartDocument, objectIndex, 655360, dataGroupIds[i], 16242)){
                        minIndex = dataGroupIds[i];
                    }
                }
                // The effective type is packed like 16209, so shifting by 16 leaves the type.
                int type = ChartUtil.getEffectiveType(chartDocument, objectIndex, minIndex) >> 16;//获取x轴类型

                // Types 7, 6 and 3 clear firstPass, and autoScale stays true only for type 7; any
                // other type keeps both true.
                if(type == 7 || type == 6 || type == 3){//时间轴 || 日期轴 || 类别轴
                    autoScale = type == 7; // 是否勾选自动
                    firstPass = false;  // 是否使用类别轴
                }
                int maxValue = CommonKit.read(chartDocument, objectIndex, 655360, dataGroupIds[0], 16242);
                int maxIndex = dataGroupIds[0];
                for (int i = 1; i < dataGroupIds.length; i++) {
                    if(maxValue < CommonKit.read(chartDocument, objectIndex, 655360, dataGroupIds[i], 16242)){
                        maxIndex = dataGroupIds[i];
                    }
                }
                // When a secondary group exists, its lowest-16242 series' own type, or the chart
                // type when it has none, sets firstPassAlt (true only for 7) and clears allowClear
                // for types 7, 6 and 3.
                dataGroupIds = ChartUtil.selectIndices(chartDocument, objectIndex, false, false, false);
                if(dataGroupIds != null){
                    minValue = CommonKit.read(chartDocument, objectIndex, 655360, dataGroupIds[0], 16242);
                    minIndex = dataGroupIds[0];
                    for (int i = 1; i < dataGroupIds.length; i++) {
                        if(minValue > CommonKit.read(chartDocument, objectIndex, 655360, dataGroupIds[i], 16242)){
                            minIndex = dataGroupIds[i];
                        }
                    }
                    int id = CommonKit.getItemAttr(chartDocument, objectIndex, 655360, minIndex, 16243, false);
                    if(id == Integer.MAX_VALUE){
                        id = CommonKit.read(chartDocument, objectIndex, 196608, 16209);
                    }
                    type = id >> 16;
                    if(type == 7 || type == 6 || type == 3){//时间轴 || 日期轴 || 类别轴
                        firstPassAlt = type == 7; // 是否自动-sy
                        allowClear = false;
                    }
                }else {
                    // Without secondary ids, hoverIndex points at the last group and the secondary
                    // flags copy the primary ones.
                    hoverIndex = scale - 1;
                    firstPassAlt = autoScale;
                    allowClear = firstPass;
                }

            }else{ // x轴
                // 单轴类型决定轴的默认选择
                int type = CommonKit.read(chartDocument, objectIndex, 196608, 16209) >> 16;
                // With one axis group the packed chart type alone decides; for example, type 7
                // keeps autoScale true and clears firstPass.
                if(type == 7 || type == 6 || type == 3){//时间轴 || 日期轴 || 类别轴
                    autoScale = type == 7; // 是否勾选自动
                    firstPass = false;  // 是否使用类别轴
                }
                firstPassAlt = false; // y轴不需要勾选自动, 单轴默认
                allowClear = false;// y轴不需要勾选类别, 单轴由类型决定
            }
        }
    }

    /**
     * 执行变化处理
     *
     * @param type
     *            空白、向导图表：0、现有图表：2
     */
    public void applyType(int type)
    {
        // Re-runs drawLabel with the current type and subtype, no custom title and no anchor, so
        // type 0 inserts a new chart and type 2 commits onto the existing one.
        drawLabel(rowIndex, subType, type, null, null);
    }

    /**
     * 绘图、新图表(向导图表), 即：新向导图表
     *
     * @param rowIndex
     *            图表类型
     * @param subType
     *            图表子类型
     * @param type
     *            空白、向导图表：0、现有图表：2、其他：按锚点插入
     * @param address
     *            锚点对象
     */
    @Override
    public void drawLabel(int rowIndex, int subType, int type, String customTitle, CellAddress address)
    {
        // An unsupported type falls back to 0, and then an unsupported subtype of the final type
        // to 0, before either is stored.
        if (ChartHelper.isUnsupportedType(rowIndex))
        {
            rowIndex = 0;
        }

        if (ChartHelper.isUnsupportedSubType(rowIndex, subType))
        {
            subType = 0;
        }

        this.rowIndex = rowIndex;
        this.subType = subType;

        // applyRange rebuilds the working record from the sheet's current selection; a false
        // result has already shown its warning.
        if (!canUseSelection(sheetView.getSelectionList()))
        {
            return;
        }

        // Type 13 needs at least two visible series; otherwise message c12051 shows and nothing is
        // inserted.
        if (this.rowIndex == 13)
        {
            if (getSeriesCount() < 2)
            {
                MessageBox.show("c12051");
                return;
            }
        }

        // chartMode 3 is left by applyRange when a type 9 selection had the wrong series count.
        // The message follows the requested subtype: c10232, c10663, c10233 or c10664 for 0–3, and
        // w10079 for others.
        if (chartMode == 3)
        {
            if (subType == 0) {
                MessageBox.show("c10232");
            }
            else if (subType == 1) {
                MessageBox.show("c10663");
            }
            else if (subType == 2) {
                MessageBox.show("c10233");
            }
            else if (subType == 3) {
                MessageBox.show("c10664");
            }
            else {
                MessageBox.show("w10079");
            }
            return;
        }

        // Type 9 also needs the visible series count to match the subtype (3, 4, 4 and 5 for
        // subtypes 0–3), and chartMode -1 fails too. For example, subtype 1 with 4 series passes,
        // while subtype 3 with 4 series shows c10664.
        if (this.rowIndex == 9)
        {
            int a1 = getSeriesCount();

            if (subType == 0 && (a1 != 3 || chartMode == -1))
            {
                MessageBox.show("c10232");
                return;
            }
            else if (subType == 1 && (a1 != 4 || chartMode == -1))
            {
                MessageBox.show("c10663");
                return;
            }
            else if (subType == 2 && (a1 != 4 || chartMode == -1))
            {
                MessageBox.show("c10233");
                return;
            }
            else if (subType == 3 && (a1 != 5 || chartMode == -1))
            {
                MessageBox.show("c10664");
                return;
            }
        }

        setChartTitle(0);

        // Fewer than two categories clear bit 3 of -197 before style 0 is applied, as in
        // loadFlags.
        if (cachedFormats == null || (cachedFormats != null && cachedFormats.length <= 1))
        {
            int baseFlags = CommonKit.read(chartDocument, objectIndex, 196608, -197);
            baseFlags = CommonKit.setBit(baseFlags, false, 3);
            CommonKit.setAttribute(chartDocument, objectIndex, 196608, -197, baseFlags);
        }

        ChartStyles.applyStyle(chartDocument, objectIndex, 0);

        // For type 9 the same per-category style values as loadFlags are written, but without the
        // mode 4 guard.
        if (this.rowIndex == 9)
        {
            if (this.subType == 0)
            {
                if(cachedFormats.length == 3){
                    CommonKit.setSubAttr(chartDocument, objectIndex, 655360, 2, 30, -163, 2);
                    CommonKit.setSubAttr(chartDocument, objectIndex, 655360, 2, 30, -162, 6);
                    CommonKit.setSubAttr(chartDocument, objectIndex, 655360, 2, 30, -161, 3);
                }
            }
            if (this.subType == 2)
            {
                if(cachedFormats.length == 4){
                    CommonKit.setSubAttr(chartDocument, objectIndex, 655360, 3, 30, -163, 2);
                    CommonKit.setSubAttr(chartDocument, objectIndex, 655360, 3, 30, -162, 6);
                }
            }

            // Bits 4–7 of -189 on slot 0 become 0, 1, 0, 0, the pattern applyBorderDefaults also
            // writes: a value of 0xFF ends as 0x2F.
            int id = CommonKit.read(chartDocument, objectIndex, 131072, 0, -189);
            id = CommonKit.setBit(id, false, 4);
            id = CommonKit.setBit(id, true, 5);
            id = CommonKit.setBit(id, false, 6);
            id = CommonKit.setBit(id, false, 7);

            CommonKit.setSubValue(chartDocument, objectIndex, 131072, 0, -189, id);
        }

        // type 2 commits onto the existing chart through commitEdit, type 0 inserts through
        // insertObject, and any other value places the chart at address through insertChartAt.
        if (type == 2)
        {
            // Without a custom title, describeRange supplies the sheet name for a mode-0 sheet
            // chart, or else the area text.
            if (customTitle == null)
            {
                this.customTitle = describeRange();
            }
            else
            {
                this.customTitle = customTitle;
            }
            commitEdit(this.customTitle);
        }
        else if (type == 0)
        {
            if (customTitle != null)
            {
                this.customTitle = customTitle;
            }
            insertObject(this.customTitle);
        }
        else
        {
            // insertChartAt needs a non-null address; only this branch uses it.
            insertChartAt(address);
        }

    }

    /**
     * 判断选择的区域是否可以用于制图
     *
     * @param v
     *            选择区域
     * @return 是否可以制图
     */
    public boolean canUseSelection(Vector v)
    {
        // Delegates with isRectChart true, so invalid ranges show a warning.
        return validateSelection(v, true);
    }

    /**
     * @param isRectChart 区域无效时是否提示
     */
    protected boolean validateSelection(Vector v, boolean isRectChart)
    {
        // Delegates with options 0, the value createShapeWith replaces with 1.
        return applyRange(v, isRectChart, 0);
    }

    /**
     * Applies the selected ranges to the chart.
     *
     * @param vRanges
     *            selected ranges.
     * @param isRectChart
     *            whether to show a message when the ranges can not be used.
     * @param options
     *            options of applying selection to chart.
     *
     * @return whether the applied range is valid.
     */
    public boolean applyRange(Vector vRanges, boolean isRectChart, int options)
    {
        // objectIndex is replaced by the index chartDocument.indexOfAll returns for a row holding
        // a new FlagsAttr, and the rest of this call edits that record.
        objectIndex = chartDocument.indexOfAll(new FlagsAttr[]{new FlagsAttr()});

        // Bit 1 of -190 on slot 1 is turned on, then the fixed values 0 and 201 go into 16629 and
        // 16630.
        int baseFlags = CommonKit.read(chartDocument, objectIndex, 131072, 1, -190);
        baseFlags = CommonKit.setBit(baseFlags, true, 1);
        CommonKit.setSubValue(chartDocument, objectIndex, 131072, 1, -190, baseFlags);

        CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16629, 0);
        CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16630, 201);

        // Packs type and subtype: rowIndex 9 with subType 2 gives 9 * 65536 + 2 = 589826.
        CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16209, (rowIndex << 16) + subType);
        // The active index is stored in 16697; loadCategoryLabels reads it back as the label type.
        CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16697, activeIndex);

        // chartControl2 is replaced by a new control over the new record, in edit mode.
        chartControl2 = new ChartControl(chartDocument, objectIndex);
        chartControl2.setEditMode(true);

        // A duplicate of the fresh record goes to cachedIndex before any series are added.
        cachedIndex = DoorsUtil.copyRow(chartDocument, objectIndex, chartDocument, -1, 33554432);

        Vector m = null;
        // A null range list is accepted as a chart without data: chartMode -1 and true, before
        // anything is filtered.
        if (vRanges == null)
        {
            chartMode = -1;
            return true;
        }

        m = new Vector<>();

        // Removes the sub ranges of other ranges.
        int size = vRanges.size();
        // RangeFilter.filterRanges is run against each range in turn. When the list shrinks, size
        // is updated and i goes back to 0, so the remaining ranges are filtered again against the
        // smaller list.
        for (int i = 0; i < size; i++)
        {
            vRanges = RangeFilter.filterRanges(vRanges, (CellRange) vRanges.get(i));
            if (size != vRanges.size())
            {
                size = vRanges.size();
                i = 0;
            }
        }

        // Ranges are sorted before merged cells are collapsed, so series follow the order
        // ChartHelper.sortRanges gives.
        ChartHelper.sortRanges(vRanges);

        /*
         * 规范化选择区域范围
         */
        vRanges = SheetUtils.collapseMergedRanges(sheetView, vRanges);

        // 只选中一个cell时的区域处理
        if(vRanges.size() == 1){
            // A lone single cell is passed to ChartHelper.expandCellRange, which can change
            // vRanges.
            CellRange cellRange = (CellRange) vRanges.elementAt(0);
            int startRow = cellRange.getStartRow();
            int startColumn = cellRange.getStartColumn();
            int endRow = cellRange.getEndRow();
            int endColumn = cellRange.getEndColumn();
            if (startRow == endRow && startColumn == endColumn)
            {
                ChartHelper.expandCellRange(sheetView, startRow, startColumn, vRanges);
            }
        }

        if(vRanges != null && vRanges.size() == 1){
            CellRange range = (CellRange) vRanges.get(0);
            // If the list is still one single cell and that cell has no object, the chart is
            // accepted without data (chartMode -1).
            if (range.getStartColumn() == range.getEndColumn() && range.getStartRow() == range.getEndRow()) {//只选中一个cell
                if(sheetView.getCellObject(range.getStartRow(), range.getStartColumn()) == null){//未输入数据
                    chartMode = -1;
                    return true;
                }
            }
        }

        // archive is true when the source sheet belongs to another book than the chart document or
        // its parent binder; ChartHelper.applyRanges receives it.
        boolean archive = false;
        if (this.chartDocument.getBinder().hasParent())
        {
            archive = this.chartDocument.getBinder().getParent().getBookId() != this.sheetView.getBookData().getBookId();
        }
        else {
            archive = this.chartDocument.getBinder().getBookId() != this.sheetView.getBookData().getBookId();
        }
        int value = ChartHelper.applyRanges(chartDocument, objectIndex, rowIndex, vRanges, options,
                activeIndex, sheetView, document, archive);
        // A positive result is a message number; with isRectChart, 10071 is shown as "W10071", and
        // the range is rejected either way.
        if ((value) > 0)
        {
            if (isRectChart)
            {
                MessageBox.show("W" + value);
            }
            return false;
        }

        items = ChartHelper.getSeriesAttrs();

        // With no series, hasPendingChanges is true, so chartMode becomes -1 and the range is
        // still accepted.
        if (items == null)
        {
            chartMode = hasPendingChanges() ? -1 : chartMode;
            return true;
        }

        int code = (rowIndex << 16) + subType;
        CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16209, code);

        // For every type except 9, series i gets value i and a CountAttr i whose order holds 16244
        // = i. Both rows are stored and their indexes kept in rowCount and cachedIndex2, which go
        // into 16208 and 16203.
        if (rowIndex != 9)
        {
            int length = items.length;
            for (int i = 0; i < length; i++)
            {
                AdjustAttr fa = (AdjustAttr)items[i];
                fa.setValue(i);
            }

            cachedFormats = new CountAttr[length];
            for (int i = 0; i < length; i++)
            {
                cachedFormats[i] = new CountAttr(i);
                CountAttr format = (CountAttr)cachedFormats[i];
                format.setAttributes(DoorsUtil.setValue(format.getOrder(), 16244, i, false));
            }

            rowCount = chartDocument.indexOfAll(items);
            cachedIndex2 = chartDocument.indexOfAll(cachedFormats);
            CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16203, cachedIndex2);
            CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16208, rowCount);

            // applyDefaults then fills or removes the automatic title from the first series' name.
            applyDefaults();

            ChartHelper.refreshShapes(chartDocument, objectIndex, -1);
        }
        else
        {
            // Type 9 arranges the series only when the count fits the subtype (3, 4, 4 or 5 for
            // subtypes 0–3). Otherwise the series are bound to the original record and chartMode 3
            // is set, which drawLabel reports.
            int length = items.length;
            if ((subType == 0 && length == 3) || ((subType == 1 || subType == 2) && length == 4) ||
                    (subType == 3 && length == 5))
            {
                ChartHelper.arrangeSeries(chartDocument, objectIndex, items, subType);
                // After arranging, series, categories and their group indexes are re-read from the
                // record rather than kept from before.
                items = ChartUtil.getObjects(chartDocument, objectIndex, 720896);
                cachedFormats = ChartUtil.getObjects(chartDocument, objectIndex, 655360);

                rowCount = CommonKit.findGroupIndex(chartDocument, objectIndex, 720896);
                cachedIndex2 = CommonKit.findGroupIndex(chartDocument, objectIndex, 655360);
            }
            else
            {
                ChartHelper.bindSeries(chartDocument, objectIndex, document, baseIndex, items, false);
                chartMode = 3;
            }
        }

        loadCategoryLabels();

        // autoFormat comes from ChartHelper.isAutoFormat and is stored in bit 8 of -197.
        int baseFlags1 = CommonKit.read(chartDocument, objectIndex, 196608, -197);
        autoFormat = ChartHelper.isAutoFormat();
        baseFlags1 = CommonKit.setBit(baseFlags1, autoFormat, 8);
        CommonKit.setAttribute(chartDocument, objectIndex, 196608, -197, baseFlags1);

        // currentFormula keeps the formula as applied here; the insert methods record it in
        // macros.
        formulaText = ChartHelper.getFormula();
        hasFormula = formulaText.length() > 0 ? true : false;
        currentFormula = formulaText;

        // Chart option 1 applies line style 5 and turns on bit 7 of slot 0's style-29 -140 value
        // when it is not already set.
        if (settings.getOptions().getChartOption() == 1)
        {
            setLineStyle(5);
            int flags1 = CommonKit.read(chartDocument, objectIndex, 131072, 0, 29, -140);
            if (!CommonKit.isBitSet(flags1, 7))
            {
                flags1 = CommonKit.setBit(flags1, true, 7);
                CommonKit.setSubAttr(chartDocument, objectIndex, 131072, 0, 29, -140, flags1);
            }
        }

        // Ending with hasPendingChanges means a selection whose series are all read-only still
        // reports chartMode -1.
        chartMode = hasPendingChanges() ? -1 : chartMode;
        return true;
    }

    /**
     * 读取分类轴标签
     */
    private void loadCategoryLabels()
    {
        // labels becomes null without series, without categories, or with a category count of 0 or
        // less.
        if (items == null || items.length == 0 || cachedFormats == null || cachedFormats.length == 0)
        {
            labels = null;
            return;
        }

        int count = CommonKit.getCategoryCount(chartDocument, objectIndex);
        if (count <= 0)
        {
            labels = null;
            return;
        }

        // The array is reused when its length matches the count, and replaced otherwise.
        if (labels == null || labels.length != count)
        {
            labels = new String[count];
        }

        int[] ids = ChartUtil.getItemIds(chartDocument, objectIndex);
        // formulaId (16210), the type in 16697 and the string in 16698 are passed on to
        // BorderEditor.formatCategoryLabel.
        int formulaId = CommonKit.read(chartDocument, objectIndex, 196608, 16210);
        int type = CommonKit.read(chartDocument, objectIndex, 196608, 16697);
        String ani = CommonKit.getAttrString(chartDocument, objectIndex, 196608, 16698);

        SeriesRefAttr[] series = new SeriesRefAttr[count];
        // When a 16210 row exists, each category's label item points into it through 16236. Only
        // in-range, non-null entries are taken, and series[i] stays null otherwise.
        if (formulaId != -1)
        {
            Object[] commonTexts = chartDocument.getRow(formulaId);

            if (commonTexts != null && ids != null)
            {
                for (int i = 0; i < count; i++)
                {
                    AdjustAttr atomList = ChartUtil.getLabelItem(chartDocument, objectIndex, ids[i]);
                    if (atomList != null)
                    {
                        int spPrId = DoorsUtil.getValue(atomList.getOrder(), 16236);
                        if (spPrId != Integer.MAX_VALUE && spPrId >= 0 && spPrId < commonTexts.length)
                        {
                            Object obj = commonTexts[spPrId];
                            if (obj != null)
                            {
                                series[i] = (SeriesRefAttr) obj;
                            }
                        }
                    }
                }
            }
        }

        for (int i = 0; i < count; i++)
        {
            // Each label gets its own id and position i, together with the whole id list and the
            // resolved references.
            labels[i] = BorderEditor.formatCategoryLabel(chartDocument, objectIndex, ids, ids[i], 2, formulaId, series, type, ani, i);
        }
    }

    /**
     * 按排序后的系列重新读取分类轴标签
     */
    public void clearCache()
    {
        // Same guards and array reuse as loadCategoryLabels, but ids come sorted from
        // getSortedSeriesIds and each label uses BorderEditor.getCategoryLabel without formula
        // references.
        if (items == null || items.length == 0 || cachedFormats == null || cachedFormats.length == 0)
        {
            labels = null;
            return;
        }

        int count = CommonKit.getCategoryCount(chartDocument, objectIndex);
        if (count <= 0)
        {
            labels = null;
            return;
        }

        if (labels == null || labels.length != count)
        {
            labels = new String[count];
        }

        int[] ids = ChartUtil.getSortedSeriesIds(chartDocument, objectIndex, true);

        for (int i = 0; i < count; i++)
        {
            int seriesId = ids[i];
            String catString = BorderEditor.getCategoryLabel(chartDocument, objectIndex, seriesId, 2);
            labels[i] = catString;
        }
    }

    /**
     * 根据当前的引用区域和默认标志，设置图表的默认标志
     */
    private void applyDefaults()
    {
        // Without series the title is left alone.
        if (items == null)
        {
            return;
        }

        int length = items.length;

        titleObject = ChartUtil.getObject(chartDocument, objectIndex, 786432, 0);
        // A JalsaLio title is left as it is and the title text is not read.
        if (titleObject != null && titleObject.getDoorsObjectType() == 3670016){//smartart图形
            // A JalsaLio title is left as it is, and the title text is not refreshed.
            return;
        }

        // The title is filled automatically only when bit 0 of the title's -187 flags is set and
        // there is one series or rowIndex is 3. Otherwise a set bit 0 means the automatic title is
        // removed.
        if (!((length == 1 || rowIndex == 3) &&
                CommonKit.isBitSet(CommonKit.read(chartDocument, objectIndex, 786432, 0, -187), 0)))
        {
            if (CommonKit.isBitSet(CommonKit.read(chartDocument, objectIndex, 786432, 0, -187),
                    0))
            { // 清除图表标题
                titleObject = null;
                title = "";
                // The -187 value is read before applyAction and written back afterwards unless it
                // was Integer.MAX_VALUE, so the flag survives the title removal.
                int id = CommonKit.getItemAttr(chartDocument, objectIndex, 786432, 0, -187, false);

                ChartUtil.applyAction(chartDocument, objectIndex, 786432, 0);
                if (id != Integer.MAX_VALUE)
                {
                    CommonKit.setSubValue(chartDocument, objectIndex, 786432, 0, -187, id);
                }
            }
        }
        else
        {
            String seriesName = null;

            // Bit 0 of the first series' 16240 value picks the name source: clear means a literal
            // name (32758), while set or Integer.MAX_VALUE means a reference (16236).
            int refFlags = DoorsUtil.getValue(((AdjustAttr) items[0]).getOrder(), 16240);
            SeriesRefAttr textParagraph = null;

            if (refFlags != Integer.MAX_VALUE && (refFlags & 1) == 0)
            {
                seriesName = (String) DoorsUtil.getObjectAttr(((AdjustAttr) items[0]).getOrder(), 32758, chartDocument);
            }
            else
            {
                textParagraph = ChartHelper.getRefAttr((AdjustAttr) items[0], 16236, chartDocument, objectIndex);
            }

            // With neither a literal nor a reference name, the control's title and slot 0 are both
            // cleared.
            if (seriesName == null && textParagraph == null)
            {
                titleObject = null;
                title = "";

                chartControl2.clearTitle();

                ChartUtil.applyAction(chartDocument, objectIndex, 786432, 0);
                return;
            }

            // The title text is the series title of the first category's value; a null leaves the
            // title object unchanged.
            String idText = BorderEditor.getSeriesTitle(chartDocument, objectIndex, ((CountAttr) cachedFormats[0]).getValue());
            if (idText != null)
            {
                this.setChartTitleText(idText, true);
            }
        }

        // title is then recomputed from whatever object slot 0 now holds, dropping the trailing
        // character.
        if (titleObject == null)
        {
            title = "";
        }
        else
        {
            if(titleObject.getDoorsObjectType() == 4325376){
                title = String.valueOf(((TextLeaf) titleObject).getChars());
                title = title.substring(0, title.length()-1);
            }else if (titleObject.getDoorsObjectType() == 3670016){//smartart图形
                title = ((JalsaLioData) titleObject).getContentText();
                if (title == null) {
                    title = "";
                }else {
                    // The last character of the JalsaLio text is dropped too; an empty string here
                    // would throw.
                    title = title.substring(0, title.length()-1);
                }
            }
        }
    }

    /**
     * Read chart state.
     */
    public void readChartState()
    {
        // Every summary field is reset first, so a chart without ids ends with empty commonText,
        // combinedFlags equal to the chart-wide value and columnCount 0.
        dirty2 = false;
        axisMode = -1;
        hasAxis = false;

        columnCount = 0;
        combinedFlags = 0;
        commonText = "";

        // commonText starts as the chart-wide 125 string; any series or style with a different
        // string blanks it.
        commonText = CommonKit.getObjectSubText(chartDocument, objectIndex, 196608, 31, 125);
        if (commonText == null)
        {
            commonText = "";
        }

        // combinedFlags and baseFlags both start as the chart-wide 31/-134 value.
        combinedFlags = CommonKit.read(chartDocument, objectIndex, 196608, 31, -134);
        baseFlags = combinedFlags;
        Object combinedText = null;

        childIds = ChartUtil.getItemIds(chartDocument, objectIndex);

        if(childIds != null && childIds.length > 0){
            int flag = 0;
            int length = childIds.length;
            for (int i = 0; i < length; i++)
            {
                // Example: with baseFlags 0b0101 and a series flag of 0b0010 whose bit 6 is clear,
                // flag becomes 0b0111; combinedFlags gains 0b0010, and columnCount gains 0101 ^
                // 0111 = 0b0010.
                flag = CommonKit.findStyleValue(chartDocument, objectIndex, 655360, childIds[i], 31, -134, false);

                // Integer.MAX_VALUE means the series has no own value and adds nothing.
                if (flag != Integer.MAX_VALUE)
                {
                    if ((flag >> 6 & 0x1) == 0)
                    {
                        flag |= baseFlags;
                    }
                    combinedFlags |= flag;
                    columnCount |= baseFlags ^ flag;
                }

                // A series with no string leaves commonText as it is; a different string blanks
                // it.
                String str = CommonKit.getStringValue(chartDocument, objectIndex, 655360, childIds[i], 31, 125);
                if (str != null)
                {
                    if (!commonText.equals(str))
                    {
                        commonText = "";
                    }
                }
            }
        }


        attachIds = ChartUtil.getStyleIds(chartDocument, objectIndex);
        if (attachIds != null && attachIds.length > 0)
        {
            int length = attachIds.length;
            int flag = 0;
            if (attachIds != null && length > 0)
            {
                for (int i = 0; i < length; i++)
                {
                    flag = CommonKit.findStyleValue(chartDocument, objectIndex, 327680, attachIds[i], 31, -134, false);

                    if (flag != Integer.MAX_VALUE)
                    {
                        if ((flag >> 6 & 0x1) == 0)
                        {
                            // With bit 6 clear, a style inherits from its owning series, whose id
                            // is the style id's high 16 bits.
                            flag |= CommonKit.read(chartDocument, objectIndex, 655360, attachIds[i] >> 16, 31, -134);
                        }
                        combinedFlags |= flag;
                        columnCount |= baseFlags ^ flag;
                    }

                    String str = CommonKit.getStringValue(chartDocument, objectIndex, 327680, attachIds[i], 31, 125);
                    // Unlike a series, a style with no string counts as "" and blanks any
                    // non-empty common text.
                    if (str == null)
                    {
                        str = "";
                    }
                    if (!commonText.equals(str))
                    {
                        commonText = "";
                    }
                }
            }
        }

        // A primary group whose type is outside 10–13 sets dirty2, sets hasAxis when combinedFlags
        // is neither 0 nor only bit 5 (32), and takes axisMode from 16422, reading -1 as 1.
        int[] dataGroupIds = ChartUtil.selectIndices(chartDocument, objectIndex, true, false, false);
        if (dataGroupIds != null)
        {
            int type1 = ChartUtil.getEffectiveType(chartDocument, objectIndex, dataGroupIds[0]) >> 16;

            if (type1 != 13 && type1 != 11 && type1 != 10
                    && type1 != 12)
            {

                dirty2 = true;
                if (combinedFlags != 0 && combinedFlags != (1 << 5))
                {
                    hasAxis = true;
                }

                axisMode = CommonKit.read(chartDocument, objectIndex, 196608, 16422);
                if (axisMode == -1)
                {
                    axisMode = 1;
                }
            }

            // A secondary group outside 10–13 adjusts axisMode with its 16423 value, where -1
            // reads as 1. A primary type other than 3 with value 1 gives 1, and a primary type 3
            // whose value differs from axisMode gives 2; for example, primary 3, axisMode 1 and
            // 16423 = 2 give axisMode 2.
            dataGroupIds = ChartUtil.selectIndices(chartDocument, objectIndex, false, false, false);
            if (dataGroupIds != null)
            {
                int type3 = ChartUtil.getEffectiveType(chartDocument, objectIndex, dataGroupIds[0]) >> 16;

                if (type3 != 13 && type3 != 11
                        && type3 != 10 && type3 != 12)
                {

                    dirty2 = true;
                    if (combinedFlags != 0 && combinedFlags != (1 << 5))
                    {
                        hasAxis = true;
                    }
                    int axisValue = CommonKit.read(chartDocument, objectIndex, 196608, 16423);

                    if (axisValue == -1)
                    {
                        axisValue = 1;
                    }

                    if (type1 != 3 && axisValue == 1)
                    {
                        axisMode = 1;
                    }
                    if (type1 == 3 && axisValue != axisMode)
                    {
                        axisMode = 2;
                    }
                }
            }
        }
    }

    /**
     * 统计非只读系列的数量
     */
    private int countVisible()
    {
         // Counts the series BorderEditor.isReadOnly does not report; for example, four series
         // with one read-only give 3, and null or empty items give 0.
         if(items != null && items.length != 0){
             int length = items.length;
             length = items.length;
             for (int i = 0; i < items.length; i++)
             {
                 AdjustAttr elementAt = (AdjustAttr) items[i];
                 if (BorderEditor.isReadOnly(chartDocument, objectIndex, elementAt))
                 {
                     length--;
                 }
             }
             return length;
         }
        return 0;
    }

    /**
     * True when items is null or every series is read-only. Callers map true to chartMode -1, and
     * getSeriesCount gives 0 in the same cases.
     */
    public boolean hasPendingChanges(){
         if (items == null || countVisible() == 0){
             return true;
         }
        int length = items.length;
        length = items.length;
        for (int i = 0; i < items.length; i++)
        {
            AdjustAttr elementAt = (AdjustAttr) items[i];
            if (BorderEditor.isReadOnly(chartDocument, objectIndex, elementAt))
            {
                length--;
            }
        }
        if (length == 0)
        {// 均为只读
            return true;
        }
        return false;
    }

    /**
     * 按名称查找工作表并检查其是否具有数据
     *
     * @param ref
     *            工作表名称
     * @return 是否具有数据
     */
    protected boolean hasValue(String ref)
    {
        // An unknown sheet name gives false instead of an error.
        SheetModel2 sheet = currentObject.getSheet().getSheetByName(ref);

        if (sheet == null)
        {
            return false;
        }

        return sheet.hasData();
    }

    /**
     * 名称重复
     *
     * @param name
     *            名称
     */
    protected boolean isNameTaken(String name){

        // The chart's own name counts as free while it is edited on the active sheet in mode 0
        // with chartSubtype 2; otherwise any existing sheet name equal after
        // SheetUtils.equalsNormalized counts as taken.
        if (name.equals(customTitle) && currentObject.isActive() && mode == 0 &&
                chartSubtype == 2)
        {
            return false;
        }

        String[] bg = currentObject.getSheet().getSheetNames();
        for (String sheetName : bg)
        {// 匹配是否有相同的
            if (SheetUtils.equalsNormalized(name, sheetName))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * 检验数据的有效性
     * @return 数据是否有效
     */
    protected boolean hasValidData(){
        // Validity is decided by the source sheet's workbook, so it needs sheetView to be set.
        return sheetView.getSheet().isValid();
    }

// Places the chart into the named sheet, wires up its chart control and selection,
// records the macro steps when needed and restores the rendering state afterwards.
protected boolean insertObject(String sheetNameParam)
{
    // chartSubtype 2 on a legacy workbook is refused with w11414 before anything changes.
    if (chartSubtype == 2 && currentObject.getSheet().getOptions().isLegacy()) {
        emo.system.MessageBox.show("w11414");
        return false;
    }
    ChartObject chartObject = null;
    SpreadsheetView spreadsheetView = currentObject.getSpreadsheetView();
    AppContext2 appContext = currentObject.getSheet().getAppContext();
    ChartControl chartEditor = null;
    Rectangle targetBounds = new Rectangle();
    SheetModel2 targetSheet = null;
    DoorData targetDoor = null;
    int styleIndex = -1;
    int sheetIndex = 0;
    ISolidObject[] existingObjects = null;
    boolean selectObj = false;

    // With dataType 0 and a named sheet other than the current one, the chart moves there. A
    // target whose shapes are selected without protection bit 8192 is refused with w11393, and
    // attribute 32703 is carried into the target document through locateAttribute.
    if (!(dataType != 0 || spreadsheetView.getSheetByName(sheetNameParam).getIndex() == currentObject.getIndex())) {
        targetSheet = spreadsheetView.getSheetByName(sheetNameParam);
        if (targetSheet != null && targetSheet.isShapeSelected() && (targetSheet.getProtectionFlags() & 8192) == 0) {
            MessageBox.show("w11393");
            return false;
        }
        targetDoor = targetSheet.getDoorData();
        styleIndex = DoorUtil.locateAttribute(32703, CommonKit.read(document, baseIndex, 196608, 32703), document, targetSheet.getDoorData(), 1);
        // A linked source sheet that is the target itself ends the insert early with true, before
        // any state changes.
        if (sheetView != null && ChartWizardUtil.isLinked(sheetView) && sheetView.getIndex() == targetSheet.getIndex() && sheetView.getSheet().getDocument().getTitle() == targetSheet.getSheet().getDocument().getTitle()) {
            return true;
        }
    } else if (!(spreadsheetView == null || spreadsheetView.getSheetByName(sheetNameParam) == null || !spreadsheetView.getSheetByName(sheetNameParam).isShapeSelected() || (spreadsheetView.getSheetByName(sheetNameParam).getProtectionFlags() & 8192) != 0)) {
        MessageBox.show("w11393");
        return false;
    }
    if (sheetView != null && ChartWizardUtil.isLinked(sheetView) && sheetView.getIndex() == currentObject.getIndex() && sheetView.getSheet().getDocument().getTitle() == currentObject.getSheet().getDocument().getTitle()) {
        return true;
    }
    // Mode 0 reuses the existing chart object: chartSubtype 1 takes it from the active cell, 2
    // from the active sheet's object (with a placement rectangle), and anything else from
    // solidObject.
    if (mode == 0) {
        if (chartSubtype == 1) {
            chartObject = (ChartObject) currentObject.getCellObject(currentObject.getActiveRow(), currentObject.getActiveColumn());
        } else if (chartSubtype == 2) {
            chartObject = (ChartObject) spreadsheetView.getObjectAt(currentObject.getActiveSheet().getSheetId());
            existingObjects = CommonKit.getObjectsOf(chartObject.getShape(), chartObject.getObjectPointer());
            chartEditor = chartObject.getChartEditor();
            // When the existing objects include a chart object (type 3) nothing is re-homed: the
            // message is shown and the method returns success before any state is changed.
            if (ChartAccess.containsProtectedObject(existingObjects)) {
                return true;
            }
            AuxHandleSet auxHandles = chartEditor.getAuxHandles();
            Rectangle auxRect = auxHandles.getPlotBounds();
            if (existingObjects != null) {
                selectObj = ChartAccess.hasOverlap(existingObjects, auxHandles.getRowStart(), auxHandles.getRowEnd(), auxHandles.getColStart());
            }
            // An empty plot rectangle, or existing objects that overlap the handles, fall back to
            // the full editor size at 0,0; otherwise the plot rectangle is shifted by the handles'
            // width3 and height2.
            if (auxRect.width * auxRect.height == 0 || selectObj) {
                targetBounds.setBounds(0, 0, chartEditor.getWidthPixels(), chartEditor.getHeightPixels());
            } else {
                targetBounds.setBounds((int) (auxRect.getX() + auxHandles.getWidth3()), (int) (auxRect.getY() + auxHandles.getHeight2()), (int) auxRect.getWidth(), (int) auxRect.getHeight());
            }
        } else {
            chartObject = (ChartObject) solidObject.getDataByPointer();
            sheetIndex = solidObject.getCellPosition();
            existingObjects = CommonKit.getObjectsOf(chartObject.getShape(), chartObject.getObjectPointer());
        }
    }
    // Rendering is switched off from here and restored to its earlier value just before the final
    // return; all early returns happen above this point.
    boolean wasRendering = appContext.isRendering();
    appContext.setRendering(false);
    if (targetDoor == null) {
        targetDoor = document;
    }
    int newIndex = DoorUtil.allocateSlot(chartDocument, this.objectIndex, targetDoor, -1, 33554432);
    // With a carried 32703 value, the new record gets it and is linked to the original.
    if (styleIndex != -1) {
        CommonKit.setAttribute(targetDoor, newIndex, 196608, 32703, styleIndex);
        ChartAccess.linkToDoor(document, baseIndex, targetDoor, newIndex);
    }
    // The new record's shapes are linked to the old group's shapes, so the group survives the
    // move.
    ISolidObject[] newObjects = CommonKit.getObjectsFromDoc(targetDoor, newIndex, true);
    if (existingObjects != null && newObjects != null) {
        ShapeUtils.linkObjects(existingObjects, newObjects);
    }
    // In mode 0 the old chart is detached: chartSubtype 1 clears the cell's object, 2 reselects
    // the current sheet, and the remaining cases write flags for the original record, also
    // stopping shape editing when the sheet changes.
    if (mode == 0) {
        if (chartSubtype == 1) {
            Container parent = chartObject.getChartEditor().getParent();
            if (parent instanceof ObjectMediatorHub) {
                ((ObjectMediatorHub) parent).invoke(46, null);
            }
            DoorUtil.writeFlags(document, baseIndex, document.size());
            currentObject.setCellAt(currentObject.getActiveRow(), currentObject.getActiveColumn(), currentObject.getCellSheet(currentObject.getActiveRow(), currentObject.getActiveColumn()).setValue(null));
            currentObject.updateRow(currentObject.getActiveRow(), true, null);
        } else if (chartSubtype == 2) {
            spreadsheetView.getSelectionModel().getSheetSelection().setSheets(new SheetModel2[]{currentObject});
            int[] selectedSheets = {currentObject.getIndex()};
            spreadsheetView.setRowSelection(selectedSheets);
            if (CommonKit.getItemAttr(targetDoor, newIndex, 196608, 19, -210, false) == 1) {
                ChartUtil.applyTypedAction(targetDoor, newIndex, 196608, -1, -1, 19, true);
            }
        } else if (dataType == 0 && currentObject.getIndex() != spreadsheetView.getSheetByName(sheetNameParam).getIndex()) {
            if (mediator != null) {
                chartObject.stopEdit((ShapeEditView) mediator.getView());
                mediator.deleteSelectObjects();
            }
            DoorUtil.writeFlags(document, baseIndex, document.size() | 0x2000000);
            DoorUtil.writePointer(document, 48, solidObject.getDataPointer(), document.size());
            DoorUtil.writePointer(document, 26, solidObject.getShapePointer(), document.size());
        } else if (dataType == 0 && currentObject.getIndex() == spreadsheetView.getSheetByName(sheetNameParam).getIndex()) {
            DoorUtil.writeFlags(document, baseIndex, document.size());
        } else if (dataType > 0 || currentObject.getIndex() == spreadsheetView.getSheetByName(sheetNameParam).getIndex()) {
            DoorUtil.writeFlags(document, baseIndex, document.size());
        }
    }
    // A chart object exists from mode 0; otherwise a new one is built over the allocated record.
    if (chartObject == null) {
        chartObject = new ChartObject(targetDoor, newIndex);
    } else {
        chartObject.setObjectPointer(newIndex);
        chartObject.setShape(targetDoor);
    }
    ChartControl chartControl = chartObject.getChartEditor();
    // When mode settings do not enable this app context, the control is put in edit mode 0 with
    // false.
    if (!appContext.getModeSettings().isEnabledFor(appContext)) {
        chartControl.setEditMode(0, false);
    }
    // The control is marked dirty and reset before the placement rectangle from mode 0
    // (chartSubtype 2) is applied.
    chartControl.setDirty(true);
    chartControl.resetState();
    if (chartEditor != null) {
        chartControl.setFlagBi(selectObj);
        chartControl.setFlagBf(true);
        chartControl.setBounds2(targetBounds);
    }
    // Every chart selected in the shape controller stops auto-scrolling before the view switches.
    ShapeController shapeController = (ShapeController) appContext.getMediatorHub().invoke(21, null);
    ISolidObject[] currentObjects = shapeController.getModel().getCurrentObjects();
    if (currentObjects != null) {
        int count = currentObjects.length;
        for (int i = 0; i < count; i++) {
            if (currentObjects[i] != null && currentObjects[i].getObjectType() == 3 && (currentObjects[i].getDataByPointer() instanceof ChartObject)) {
                ((ChartObject) currentObjects[i].getDataByPointer()).setAutoScroll(false);
            }
        }
    }
    SheetModel2 targetActiveSheet = targetSheet != null ? targetSheet : currentObject;
    // With dataType 0 the editor is attached to the spreadsheet's selection model before the
    // target sheet becomes current.
    if (this.dataType == 0) {
        appContext.getEditor().attachSheet(spreadsheetView.getSelectionModel(), null);
    }
    spreadsheetView.setCurrentRow(targetActiveSheet.getIndex());
    spreadsheetView.refreshCellsWithFlags(new int[]{spreadsheetView.indexOfSheet(targetActiveSheet)}, 1048576L);
    ObjectMediatorHub objectMediatorHub = appContext.getMediatorHub();
    ((JComponent) objectMediatorHub).getLayout().layoutContainer((JComponent) objectMediatorHub);
    ShapeView shapeView = shapeController.getView();
    // A brand-new chart (no solidObject) is 360 by 216 points. A floating sheet centres it in the
    // active editor's chart; other sheets place it near the visible area.
    if (solidObject == null) {
        int widthPixels = (int) (360.0f * DlgUtility.POINT_TO_PIXEL);
        int heightPixels = (int) (216.0f * DlgUtility.POINT_TO_PIXEL);
        Rectangle bounds = null;
        Point2D point;
        boolean floating = targetActiveSheet.isFloating();
        if (floating) {
            // On a floating sheet the size is stored in points in 16198 (height) and 16197
            // (width), and the bounds are clipped to the host's own 16197/16198 values; for
            // example, a host width of 300 and a chart width of 480 give 300.
            CommonKit.setAttribute(targetDoor, newIndex, 196608, 16198, (int) (((float) heightPixels) / DlgUtility.POINT_TO_PIXEL));
            CommonKit.setAttribute(targetDoor, newIndex, 196608, 16197, (int) (((float) widthPixels) / DlgUtility.POINT_TO_PIXEL));
            ChartControl chartControl2 = (ChartControl) targetActiveSheet.getActiveEditor().getTool();
            chartControl.applyPageOffset(targetDoor);
            solidObject = shapeController.getSolidObject(chartObject);
            chartControl2.getShapeMediator().deSelectAll();
            if (!appContext.getModeSettings().isEnabledFor(appContext)) {
                solidObject.setSelected((ShapeView) objectMediatorHub.invoke(22, null), true);
            }
            int attribute = CommonKit.read(targetDoor, chartControl2.chartIndex, 196608, 16198);
            int attribute2 = CommonKit.read(targetDoor, chartControl2.chartIndex, 196608, 16197);
            solidObject.setBounds((chartControl2.getWidth() / 2) - (widthPixels / 2), (chartControl2.getHeight() / 2) - (heightPixels / 2), widthPixels > attribute2 ? attribute2 : widthPixels, heightPixels > attribute ? attribute : heightPixels);
            chartControl2.getShapeModel().addObject(solidObject);
            chartControl2.getShapeMediator().synchronizeState(solidObject);
            chartControl.setScale(1.0f);
            chartControl.setRotationAngle(1.0f);
            chartObject.beginEdit(chartControl2.getChartView(), (chartControl2.getWidth() / 2) - (widthPixels / 2), (chartControl2.getHeight() / 2) - (heightPixels / 2), widthPixels, heightPixels, 0.0d, 1.0f);
            chartControl.setZoomScale(1.0f);
            chartObject.getChartEditor().setMediator(chartControl2.getShapeMediator());
        } else {
            solidObject = ((IShapeMediator) objectMediatorHub.invoke(21, null)).getSolidObject(chartObject);
            solidObject.setCellPosition(sheetIndex);
            ActionList addObject = targetActiveSheet.getObjectList().addObject(solidObject);
            this.mediator.fireUndoableEditUpdate(addObject, ChartDialogLabels.chartMenuLabels[3]);
            solidObject.setSelected((ShapeView) objectMediatorHub.invoke(22, null), true);
            // Directions 4, 8 and 12 use panes 2, 1 and 3 and add the view location's absolute
            // offsets; any other direction uses pane 0 plus the scroll offsets from hub calls 32
            // and 31.
            int intValue = ((Integer) objectMediatorHub.invoke(12, null)).intValue();
            SheetModel2 view = targetDoor.getBinder().getOptions().getView();
            int direction = view.getDirection(intValue);
            if (shapeView.getAppType() == 0) {
                if (direction == 4) {
                    bounds = (Rectangle) objectMediatorHub.invoke(30, ColorUtil.box(2));
                    point = shapeView.getViewLocation(objectMediatorHub, view, 2);
                    bounds.x = (int) (((double) bounds.x) + Math.abs(point.getX()));
                    bounds.y = (int) (((double) bounds.y) + Math.abs(point.getY()));
                } else if (direction == 8) {
                    bounds = (Rectangle) objectMediatorHub.invoke(30, ColorUtil.box(1));
                    point = shapeView.getViewLocation(objectMediatorHub, view, 1);
                    bounds.x = (int) (((double) bounds.x) + Math.abs(point.getX()));
                    bounds.y = (int) (((double) bounds.y) + Math.abs(point.getY()));
                } else if (direction == 12) {
                    bounds = (Rectangle) objectMediatorHub.invoke(30, ColorUtil.box(3));
                    point = shapeView.getViewLocation(objectMediatorHub, view, 3);
                    bounds.x = (int) (((double) bounds.x) + Math.abs(point.getX()));
                    bounds.y = (int) (((double) bounds.y) + Math.abs(point.getY()));
                } else {
                    bounds = (Rectangle) objectMediatorHub.invoke(30, ColorUtil.box(0));
                    bounds.x += ((Integer) objectMediatorHub.invoke(32, ColorUtil.box(0))).intValue();
                    bounds.y += ((Integer) objectMediatorHub.invoke(31, ColorUtil.box(0))).intValue();
                }
            }
            // Width is the sheet's width limit when that is below 360 points, otherwise 360
            // points, and a negative limit falls back to 360 points; height works the same with
            // 216 points.
            widthPixels = targetActiveSheet.getWidthLimit() < 360.0f * DlgUtility.POINT_TO_PIXEL ? targetActiveSheet.getWidthLimit() : (int) (360.0f * DlgUtility.POINT_TO_PIXEL);
            if (widthPixels < 0) {
                widthPixels = (int) (360.0f * DlgUtility.POINT_TO_PIXEL);
            }
            heightPixels = targetActiveSheet.getHeightLimit() < 216.0f * DlgUtility.POINT_TO_PIXEL ? targetActiveSheet.getHeightLimit() : (int) (216.0f * DlgUtility.POINT_TO_PIXEL);
            if (heightPixels < 0) {
                heightPixels = (int) (216.0f * DlgUtility.POINT_TO_PIXEL);
            }
            // The bounds leave view scale: x and width divide by viewScale, and y and height by
            // viewScale / WHScale. With viewScale 2 and WHScale 1, an x of 400 becomes 200.
            double viewScale = shapeView.getViewScale();
            double wHScale = viewScale / shapeView.getWHScale();
            bounds.x = (int) (((double) bounds.x) / viewScale);
            bounds.y = (int) (((double) bounds.y) / wHScale);
            bounds.width = (int) (((double) bounds.width) / viewScale);
            bounds.height = (int) (((double) bounds.height) / wHScale);
            Rectangle2D.Float bounds2 = appContext.getPageLayout().getBounds(shapeView);
            // The chart starts 40 by 26 DPI-adjusted pixels inside the visible area, moves to 1 if
            // negative, and is pulled back so that it fits within the page bounds.
            double x = bounds.getX() + ((double) UIConstants.DPIAdjust(40));
            if (x < 0.0d) {
                x = 1.0d;
            }
            if (((double) widthPixels) + x > ((double) bounds2.width)) {
                x = ((double) bounds2.width) - ((double) widthPixels);
            }
            double y = bounds.getY() + ((double) UIConstants.DPIAdjust(26));
            if (y < 0.0d) {
                y = 1.0d;
            }
            if (((double) heightPixels) + y > ((double) bounds2.height)) {
                y = ((double) bounds2.height) - ((double) heightPixels);
            }
            // A mirrored sheet measures x from the right: with a width limit of 1000, x of 100 and
            // width 480, the left edge is 420.
            if (targetActiveSheet.isMirrored()) {
                solidObject.setBounds((int) ((((double) targetActiveSheet.getWidthLimit()) - x) - ((double) widthPixels)), (int) y, widthPixels, heightPixels);
            } else {
                solidObject.setBounds((int) x, (int) y, widthPixels, heightPixels);
            }
            // The final size is stored in points, and the control gets the pixel size.
            CommonKit.setAttribute(targetDoor, newIndex, 196608, 16198, (int) (((float) heightPixels) / DlgUtility.POINT_TO_PIXEL));
            CommonKit.setAttribute(targetDoor, newIndex, 196608, 16197, (int) (((float) widthPixels) / DlgUtility.POINT_TO_PIXEL));
            chartControl.setWidthUnits(widthPixels);
            chartControl.setHeightUnits(heightPixels);
            if (mode == 0) {
                DoorFrame findFrame = CommonKit.findFrame(chartControl.document, chartControl.chartIndex);
                if (findFrame != null) {
                    ((ChartEditController) chartControl.getShapeModel()).attachFrame(findFrame);
                    chartControl.getShapeMediator().deSelectAll();
                }
            }
            ((IShapeMediator) objectMediatorHub.invoke(21, null)).synchronizeState(solidObject);
            ((IShapeMediator) objectMediatorHub.invoke(21, null)).setObjectSelected(false);
            appContext.getRenderer().setFlags(8388608);
        }
    }
    // The chart is saved against the shape's data pointer (entry 48) before defaults are resolved
    // and the layout refreshed.
    chartObject.justSave(targetDoor.getBinder().getAppState(), solidObject.getCellObjectSheet(), 48, solidObject.getDataPointer(), false, 0);
    CommonKit.defaultGet4k(targetDoor, newIndex, true);
    CommonKit.defaultResolve(targetDoor, newIndex, true);
    targetActiveSheet.getSheet().refreshLayout();
    // When mode settings do not enable this app context, the control snaps, shows its handles,
    // packs itself, stops animating and shows its element name.
    if (!appContext.getModeSettings().isEnabledFor(appContext)) {
        chartControl.setSnapping(true);
        chartControl.setShowHandles(true);
        chartControl.pack();
        chartControl.setAnimated(false);
        ChartEditUtil.showSurface(appContext, chartControl, "\u56fe\u8868\u533a", false);
    }
    targetActiveSheet.getObjectList().fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(shapeView, solidObject, true));
    EditController activeEditor = targetActiveSheet.getActiveEditor();
    if (activeEditor != null) {
        activeEditor.getTool().setStrokeWidth(-1);
    }
    // Preview is switched off around the select call and switched back on afterwards.
    boolean wasPreviewing = appContext.isPreviewing();
    if (wasPreviewing) {
        appContext.setPreviewing(false);
    }
    if (!(appContext.getModeSettings().isEnabledFor(appContext) || targetActiveSheet.isFloating())) {
        ((IShapeMediator) objectMediatorHub.invoke(21, null)).select(solidObject, true, true, true);
    }
    if (wasPreviewing) {
        appContext.setPreviewing(true);
    }
    if (!appContext.getModeSettings().isEnabledFor(appContext)) {
        if (!ObjectRenderUtil.isInsideFrame(solidObject)) {
            chartControl.setEditMode(0, false);
            chartControl.getShapeMediator().deSelectAll(false);
        }
        ChartWizardUtil.refreshLinked(appContext, chartControl);
    }
    appContext.options.setOption(64, true);
    ChartEffectController.getInstance(appContext).updateChartState(chartControl);
    appContext.setCursor(-3);
    ChartHelper.repaintCharts(appContext, spreadsheetView, true);
    // Recording writes the type and the formula, with autoFormat as 1 or 2, then one group per
    // dirtyFlags bit: 0 titles, 1 grid and axis flags, 2 borders, 3 alignment, 4 border style and
    // 5 size type.
    if (appContext.isPreviewing() && mode == 4) {
        if (mode == 4) {
            MacroRecorder.recordRange(appContext, this.rowIndex, this.subType, targetActiveSheet.getRowIndex());
        } else if (CommonKit.isBitSet(dirtyFlags, 6)) {
            MacroRecorder.recordCell(appContext, this.rowIndex, this.subType);
        }
        MacroRecorder.recordFormula(appContext, this.currentFormula, autoFormat ? 1 : 2);
        ScriptContext.setScript(ChartScript.takeScript());
        if (CommonKit.isBitSet(dirtyFlags, 0)) {
            MacroRecorder.recordText(appContext, 0, this.title);
            MacroRecorder.recordText(appContext, 1, this.subtitle);
            MacroRecorder.recordText(appContext, 2, this.yAxisTitle);
            MacroRecorder.recordText(appContext, 5, this.zAxisTitle);
        }
        if (CommonKit.isBitSet(dirtyFlags, 1)) {
            MacroRecorder.recordFlag(appContext, 0, showGrid);
            MacroRecorder.recordFlag(appContext, 1, autoScaleY);
        }
        if (CommonKit.isBitSet(dirtyFlags, 2)) {
            MacroRecorder.recordBorder(0, bottomBorderOn);
            MacroRecorder.recordBorder(2, changed);
        }
        if (CommonKit.isBitSet(dirtyFlags, 3)) {
            MacroRecorder.recordAlignment(active ? alignment : 0);
        }
        if (CommonKit.isBitSet(dirtyFlags, 4)) {
            MacroRecorder.recordStyle((BorderStyle) chartControl.getBorderData());
        }
        if (CommonKit.isBitSet(dirtyFlags, 5)) {
            // Size type: busy2 clear gives 0, busy2 with autoFit gives 2, and busy2 without
            // autoFit gives 1.
            MacroRecorder.recordType(busy2 ? autoFit ? 2 : 1 : 0);
        }
    }
    appContext.setRendering(wasRendering);
    return true;
}

	protected void commitEdit(String sheetName) {
		// Undo is turned off during the move and restored near the end, while the undo manager's
		// beginEdit and endEdit bracket the changes.
		boolean canUndo = this.settings.isUndoEnabled();
		this.settings.setUndoEnabled(false);
		SheetModel2 newModel = this.currentObject;
		DoorData targetDoc = this.document;
		SpreadsheetView xssView = this.currentObject.getSpreadsheetView();
		int index = objectIndex;

		// With dataType 0 and a name other than the current sheet's, the current sheet is copied,
		// added under sheetName and used as the target; a null copy ends the method.
		if (dataType == 0) {
			SheetModel2 sheet = xssView.getSheetByName(sheetName);
			if (sheet == null || sheet.getIndex() != currentObject.getIndex()) {
				newModel = xssView.copySheet(currentObject);
				if (newModel == null) return;
				xssView.addSheet(newModel, sheetName);
				targetDoc = newModel.getDoorData();
			}
		}

		int dataIndex = -1;
		// A mode-0 move to another sheet copies attribute 32703 into the new binder.
		if (mode == 0) {
			if (currentObject.getIndex() != newModel.getIndex()) {
				dataIndex = DoorsUtil.copyAttributeValue(
						32703, CommonKit.read(
								document, baseIndex, 196608,
								32703),
								document, newModel.getBinder(), 1);
			}
		}

		// The working record is copied into the target document with 0x2000000.
		int newIndex = DoorsUtil.copyRow(chartDocument, index, targetDoc, -1, 0x2000000);

		// 新表设置数据属性
		if (dataIndex != -1) {
			CommonKit.setAttribute(targetDoc, newIndex,
					196608, 32703, dataIndex);
			ChartAccess.copyChartBindings(document, baseIndex, targetDoc, newIndex);
		}
		ShapeController shapeController = (ShapeController) this.settings.getMediatorHub().invoke(21, null);

		ChartObject chartObject = null;
		ISolidObject[] arrShapeIds = null;

		// Mode 0 finds the existing chart per chartSubtype and, for 0 and 2, remembers its group
		// shapes so they can be matched with the new ones.
		if (mode == 0) {
			if (chartSubtype == 0) {
				chartObject = (ChartObject) this.solidObject.getDataByPointer();
				// 记录组合的id
				arrShapeIds = CommonKit.getGroupShapes(chartObject.getShape(), chartObject.getObjectPointer());
			} else if (chartSubtype == 1) {
				chartObject = (ChartObject) this.currentObject.getCellObject(this.currentObject.getActiveRow(), this.currentObject.getActiveColumn());
			} else if (chartSubtype == 2) {
				chartObject = (ChartObject) this.currentObject.getActiveObject();
				arrShapeIds = CommonKit.getGroupShapes(chartObject.getShape(), chartObject.getObjectPointer());
			}
		}

		// 获取新形状索引
		final ISolidObject[] newArrShapeIds = CommonKit.getShapes(targetDoc, newIndex, true);

		// Old and new shapes are matched so grouped shapes stay together after the copy.
		if (arrShapeIds != null && newArrShapeIds != null) {
			ShapeUtils.matchShapes(arrShapeIds, newArrShapeIds);
		}
		boolean reSelect = false;
		boolean bounds_overlap = false;
		Rectangle r = new Rectangle();
		SheetFormulaUtil.getCurrentUndoManager(this.settings).beginEdit();
		// Mode 0 removes the old chart per chartSubtype; chartSubtype 0 also works out where to
		// reselect it afterwards.
		if (mode == 0) {
			if (chartSubtype == 1) {
				Container c = chartObject.getChartEditor().getParent();
				if (c instanceof ObjectMediatorHub) {
					((ObjectMediatorHub) c).invoke(46, null);
				}

				DoorsUtil.removeRow(document, baseIndex, document.size());
				this.currentObject.setCellContent(this.currentObject.getActiveRow(), this.currentObject.getActiveColumn(),
						this.currentObject.getCellContent(this.currentObject.getActiveRow(), this.currentObject.getActiveColumn())
								.replaceObject(null));
			} else if (chartSubtype == 0) {
				if (this.mediator != null) {
					chartObject.stopEdit((ShapeEditView) this.mediator.getView());
					this.mediator.deleteSelectObjects();
					reSelect = true;
					AuxHandleSet ah = chartObject.getChartEditor().getAuxHandles();
					Rectangle rec = ah.getBounds();
					if (arrShapeIds != null) {
						bounds_overlap = ChartAccess.overlapsGroup(
								arrShapeIds, ah.getGroupLeft(), ah.getGroupTop(), ah.getGroupScale());
					}
					// Placement is the aux bounds shifted by width3 and height2, or the full
					// editor size at 0,0 when the bounds are empty or overlap the group.
					if (rec.width * rec.height != 0 && !bounds_overlap) {
						r.setBounds((int) (rec.getX() + ah.getWidth3()), (int) (rec.getY() + ah.getHeight2()), (int) rec.getWidth(), (int) rec.getHeight());
					} else {
						r.setBounds(0, 0, chartObject.getChartEditor().getWidthPixels(),
								chartObject.getChartEditor().getHeightPixels());
					}
				}
				DoorsUtil.removeRow(document, baseIndex, document.size() | 0x2000000);

				DoorsUtil.removeEntry(document, 48,
						this.solidObject.getDataPointer(), document.size());

				DoorsUtil.removeEntry(document, 26,
						this.solidObject.getShapePointer(), document.size());

			} else if (dataType == 0
					&& this.currentObject.getIndex() == xssView.getSheetByName(sheetName).getIndex()) {
				DoorsUtil.removeRow(document, baseIndex, document.size());
			} else {
				xssView.removeSheetsByIds(new int[] { this.currentObject.getIndex() });
			}
		}

		// The view is recalculated (dataType 0) and switched to the target sheet in all cases
		// except chartSubtype 2 outside mode 4.
		if (mode == 4 || chartSubtype != 2) {
			if (dataType == 0) {
				this.settings.getRecalcManager().recalculate(xssView.getRecalcTarget(), null);
			}
			xssView.setActiveSheet(newModel.getIndex());
			xssView.refreshCellsWithFlags(
					new int[] { xssView.indexOfSheet(newModel) },
					1048576L);
		}

		// A new chart gets a new ChartObject; an existing one is pointed at the new record.
		if (chartObject == null) { // 新建的时候
			chartObject = new ChartObject(targetDoc, newIndex);
		} else {
			chartObject.setObjectPointer(newIndex);
			chartObject.removeShape(targetDoc);
		}
		chartObject.setSolidObject(null);
		if (chartSubtype != 2) {
			chartObject.setShapeSelected(targetDoc, false);
		}
		if (shapeController.getAppType() == 0) {
			shapeController.deSelectAll();
			shapeController.setObjectSelected(false);
		}

		// The control is bound to the target document, editable, resizable, unscaled and
		// unmodified before layout.
		ChartControl control = chartObject.getChartEditor();
		control.setDocument(targetDoc);
		control.setViewState(0, false);
		control.setEditable(true);
		control.setResizable(true);
		control.setScaleX(1.0F);
		control.setScaleY(1.0F);
		control.setModified(false);

		// r is always created above, so the overlap flag, the reselect flag and the rectangle are
		// always handed to the control.
		if (r != null) {
			control.setOverlap(bounds_overlap);
			control.setReselect(reSelect);
			control.setBounds2(r);
		}

		control.layoutChart();
		control.updateChart();

		ObjectMediatorHub hub = this.settings.getMediatorHub();
		Rectangle objectBounds = new Rectangle();
		// The sheet's view bounds come from ChartHelper.computeBounds, which also fills
		// objectBounds with the size stored below in points.
		newModel.setViewBounds(ChartHelper.computeBounds(objectBounds, hub, false));

		// 设置空间大小,单位为磅
		CommonKit.setAttribute(targetDoc, newIndex,
				196608, 16197,
				(int) (objectBounds.width / DlgUtility.POINT_TO_PIXEL));

		CommonKit.setAttribute(targetDoc, newIndex,
				196608, 16198,
				(int) (objectBounds.height / DlgUtility.POINT_TO_PIXEL));

		control.setWidthPixels(objectBounds.width);
		control.setHeightPixels(objectBounds.height);

		if (mode == 0 && CommonKit.getSolidObject(control.document, control.chartIndex) != null) {
			control.getShapeController().deSelectAll();
		}

		xssView.setGraphicAt(newModel.getIndex(), chartObject);
		control.document.getBinder().refreshView();
		CommonKit.setModified(targetDoc, newIndex, true);
		CommonKit.setModified(targetDoc, newIndex, true);

		// Selected tab indices are taken before hub call 44, and the first of them is selected
		// again in the tab bar.
		int oldSelect[] = xssView.getSelectedIndices();

		hub.invoke(44, null);
		((SheetCollection) hub.invoke(27, null)).getTabBar().select(oldSelect[0]);

		if (!ChartUtils.isChartActive(this.settings)) {
			this.settings.actionFlags.setFlag(64, true);
		}

		ChartEffectController.getInstance(this.settings).apply(control);
		this.settings.getEditorView().refresh(8388608);
		this.settings.fireEvent(-3);
		ChartHelper.repaintCharts(this.settings, xssView, true);

		// Recording follows the same dirtyFlags groups as insertObject, using MacroSupport and the
		// formulaText field.
		if (this.settings.isRecording() && mode == 4) {
			if (mode == 4) {
				MacroSupport.recordCreate(settings, sourceIndex, sourceType, sheetName);
			} else if (CommonKit.isBitSet(dirtyFlags, 6)) {
				MacroSupport.recordData(settings, sourceIndex, sourceType);
			}
			MacroSupport.recordSource(this.settings, formulaText, this.autoFormat ? 1 : 2);
			String script = ChartScriptBuilder.takeScript();
			ScriptRecorder.append(script);

			if (CommonKit.isBitSet(dirtyFlags, 0)) {
				MacroSupport.recordText(settings, 0, title);
				MacroSupport.recordText(settings, 1, subtitle);
				MacroSupport.recordText(settings, 2, yAxisTitle);
				MacroSupport.recordText(settings, 5, zAxisTitle);
			}

			if (CommonKit.isBitSet(dirtyFlags, 1)) {
				MacroSupport.recordAxis(settings, 0, showGrid);
				MacroSupport.recordAxis(settings, 1, autoScaleY);
			}

			if (CommonKit.isBitSet(dirtyFlags, 2)) {
				MacroSupport.recordWall(0, this.bottomBorderOn);
				MacroSupport.recordWall(2, this.changed);
			}

			if (CommonKit.isBitSet(dirtyFlags, 3)) {
				MacroSupport.recordLegend(alignment);
			}

			if (CommonKit.isBitSet(dirtyFlags, 4)) {
				MacroSupport.recordBorder((BorderStyle) control.getBorder());
			}
			if (CommonKit.isBitSet(dirtyFlags, 5)) {
				MacroSupport.recordSize(this.busy2 ? (this.autoFit ? 2 : 1)
						: 0);
			}
		}

		// Undo is re-enabled before endEdit closes the compound edit under the workbook title and
		// sheet index.
		this.settings.setUndoEnabled(canUndo);

		SheetFormulaUtil.getCurrentUndoManager(this.settings)
				.endEdit(xssView.getDocument().getTitle(),
						currentObject.getIndex());

		// When the hub holds a current chart control and a reselect was requested, that control
		// gets the same placement.
		ChartControl ctl = (ChartControl) hub.invoke(26, null);

		if (reSelect && ctl != null && r != null) {
			ctl.setOverlap(bounds_overlap);
			ctl.setReselect(reSelect);
			ctl.setBounds2(r);
		}
	}

	protected void flushPending() {
		ChartControl control = null;
		ChartObject chart = null;
		AppContext2 settings;

		// Settings come from the spreadsheet view when the binder is a sheet, otherwise from the
		// binder's app.
		if (this.document.getBinder() instanceof SheetModel2) {
			settings = ((SheetModel2) document.getBinder()).getSpreadsheetView().getAppContext();
		} else {
			settings = document.getBinder().getApp();
		}

		ObjectMediatorHub hub = settings.getMediatorHub();
		ChartEditAction edit = null;
		// The undo label is chartMenuLabels[mode], with mode 6 mapped to entry 0.
		String key = ChartDialogLabels.chartMenuLabels[mode == 6 ? 0 : mode];

		// Each chartSubtype finds its chart and registers a ChartEditAction against
		// getActiveDocument(): 2 and drawing-layer charts through SheetFormulaUtil.applyFormula, 1
		// through fireFloatEdit, and 0 through the shape mediator otherwise.
		if (chartSubtype == 2) {
			int row = this.currentObject.getIndex();
			EmbeddedObject shape = this.currentObject.getSheet().getSpreadsheetView().getSheetObject(row);
			if (shape instanceof EmbeddedObject) {
				chart = (ChartObject) shape;
				control = chart.getChartEditor();
				edit = new ChartEditAction(getActiveDocument(), this.document,
						new int[]{this.baseIndex}, 0, 0, true);
			}
			SpreadsheetView sv = this.currentObject.getSheet().getSpreadsheetView();
			SheetFormulaUtil.applyFormula(settings, edit, key, sv.getDocument().getTitle(), sv.getSelectedIndices(), true, true, true);
		} else if (chartSubtype == 1) {
			int row = this.currentObject.getIndex();
			Object temp = this.currentObject.getSheet().getSpreadsheetView().getCellObject(row, this.currentObject.getActiveRow(), this.currentObject.getActiveColumn());
			if (temp instanceof ChartObject) {
				chart = (ChartObject) temp;
				chart.setObjectPointer(this.baseIndex);
				control = chart.getChartEditor();

				edit = new ChartEditAction(getActiveDocument(),
						this.document, new int[]{this.baseIndex}, 0, 0, true,
						((Integer) hub.invoke(10, null)).intValue(),
						((Integer) hub.invoke(8, null)).intValue());

				ChartHelper.fireFloatEdit(settings, control.getHostView(), edit, key);
			}
		} else if (chartSubtype == 0) {
			chart = (ChartObject) this.solidObject.getDataByPointer();
			control = chart.getChartEditor();
			edit = new ChartEditAction(getActiveDocument(), this.document, new int[]{this.baseIndex}, 0, 0, this.solidObject, true);
			SpreadsheetView sv = document.getBinder().getActiveSheet();
			if (control.isDrawingLayer()) {
				SheetFormulaUtil.applyFormula(settings, edit, key, sv.getDocument().getTitle(), sv.getSelectedIndices(), true, true, true);
			} else {
				control.getAppContext().getShapeMediator().fireUndoableEditUpdate(edit, key);
			}
		}

		// After the analyzer is disposed, the original record's FlagsAttr applies itself at
		// baseIndex, and then the working copy's shape and bindings are copied onto baseIndex.
		control.disposeAnalyzer();

		((FlagsAttr) (this.document.getRow(this.baseIndex)[0]))
				.apply(this.document, this.baseIndex, this.document.size());
		ChartEditAction.copyShape(
				this.chartDocument, this.objectIndex,
				this.document, this.baseIndex);

		ChartAccess.copyChartBindings(
				this.chartDocument, this.objectIndex, this.document,
				this.baseIndex);

		// The record is saved per chartSubtype: 0 through the chart's justSave, 1 through the
		// FlagsAttr and the cell, and 2 by putting the chart back on the sheet.
		if (chartSubtype == 0) {
			chart.justSave(this.document.getBinder().getAppState(), this.solidObject.getCellObjectSheet(), 48, this.solidObject.getDataPointer(), false, 0);
		} else if (chartSubtype == 1) {
			((FlagsAttr) (this.document.getRow(this.baseIndex)[0])).justSave(this.currentObject.getSheet().getAppState(), document, this.baseIndex, 0, false, 0);
			this.currentObject.setCellObject(
					this.currentObject.getActiveRow(), this.currentObject.getActiveColumn(),
					chart);
		} else if (chartSubtype == 2) {
			this.currentObject.getSpreadsheetView().setGraphicAt(
					this.currentObject.getIndex(), chart);
		}

		CommonKit.setModified(
				this.document, this.baseIndex, true);
		CommonKit.setModified(
				this.document, this.baseIndex, true);

		// Edit mode 0 ends the wizard editing on the control.
		control.setEditMode(0);

		control.performCommand(4, false, -1);
		control.performCommand(5, true, -1);
		// Command 7 is switched on only when there are no categories.
		control.performCommand(7, !(cachedFormats != null && cachedFormats.length > 0), -1);

		// Toolbars, task pane 67, popups, the element name and the menus are refreshed before the
		// repaint.
		ChartAccess.updateToolbars(settings);
		ITaskPanel svp = settings.getMainFrame().getTaskPanel(67);

		if (svp instanceof ObjectTaskPane) {
			((ObjectTaskPane) svp).rebuildPanels();
		}

		if (control.getAppContext().getMenuMode() == 1
				&& control.getParent() instanceof DocumentPane) {
			((DocumentPane) control.getParent()).refreshPopups();
		}

		ChartEditUtil.showElementName(settings, control, "\u56fe\u8868\u533a");
		// 给Menu赋值
		ChartUtils.refreshChartMenus(control);

		control.getRenderer().setDirty(true);
		ChartEffectController.getInstance(settings).apply(control);

		ChartHelper.repaintCharts(settings, this.document.getBinder().getActiveSheet(), true);

		this.document.getBinder().refreshView();
	}

	// 编辑图表时刷新界面
	protected void finishPendingSave() {
		// 仅在已请求刷新时执行
		if (!dirtyLayout)
			return;
		// Registers the same undo edit per chartSubtype as flushPending but does not copy the
		// record back. It then disposes the control parts whose title objects are gone: title to
		// legend, slot 1 to title, slot 2 to axis and slot 4 to tick.
		ChartControl control = null;
		Object source = null;
		AppContext2 settings = document.getBinder().getApp();
		ObjectMediatorHub hub = settings.getMediatorHub();
		Object target = null;

		// Same label rule as flushPending: mode 6 maps to entry 0.
		String key = ChartDialogLabels.chartMenuLabels[mode == 6 ? 0 : mode];

		if (chartSubtype == 2) {
			int row = this.currentObject.getIndex();
			EmbeddedObject obj = currentObject.getSheet().getSpreadsheetView().getSheetObject(row);
			if (obj instanceof EmbeddedObject) {
				control = ((ChartObject) obj).getChartEditor();
				ChartEditAction edit = new ChartEditAction(getActiveDocument(), this.document,
						new int[]{this.baseIndex}, 0, 0, true);
				SpreadsheetView sv = currentObject.getSheet().getSpreadsheetView();
				SheetFormulaUtil.applyFormula(settings, edit, key, sv.getDocument().getTitle(), sv.getSelectedIndices(), true, true, true);
			}
		} else if (chartSubtype == 1) {
			int row = this.currentObject.getIndex();
			Object temp = currentObject.getSheet().getSpreadsheetView().getCellObject(row, this.currentObject.getActiveRow(), this.currentObject.getActiveColumn());
			if (temp instanceof ChartObject) {
				control = ((ChartObject) temp).getChartEditor();
				ChartEditAction edit = new ChartEditAction(getActiveDocument(),
						this.document, new int[]{this.baseIndex}, 0, 0, true,
						((Integer) hub.invoke(10, null)).intValue(),
						((Integer) hub.invoke(8, null)).intValue());
				ChartHelper.fireFloatEdit(settings, control.getHostView(), edit, key);
			}
		} else if (chartSubtype == 0) {
			control = ((ChartObject) this.solidObject.getDataByPointer()).getChartEditor();
			ChartEditAction edit = new ChartEditAction(getActiveDocument(), this.document, new int[]{this.baseIndex}, 0, 0, this.solidObject, true);
			if (control.isDrawingLayer()) {
				SpreadsheetView sv = currentObject.getSheet().getSpreadsheetView();
				SheetFormulaUtil.applyFormula(settings, edit, key, sv.getDocument().getTitle(), sv.getSelectedIndices(), true, true, true);
			} else {
				control.getAppContext().getShapeMediator().fireUndoableEditUpdate(edit, key);
			}
		}

		// A null field means that title was removed during the edit, so its control part is
		// disposed.
		if (this.titleObject == null) {
			control.disposeLegend();
		}

		if (this.cellDoor == null) {
			control.disposeTitle();
		}

		if (this.bodyObject == null) {
			control.disposeAxis();
		}

		if (this.categoryBinding == null) {
			control.disposeTick();
		}

		CommonKit.setModified(
				this.document, this.baseIndex, true);
		CommonKit.setModified(
				this.document, this.baseIndex, true);

		// The analyzer is disposed only when one exists, unlike flushPending.
		if (control.hasAnalyzer()) { // 需要释放分析器
			control.disposeAnalyzer();
		}

		control.setEditMode(0);
		ITaskPanel svp = settings.getMainFrame().getTaskPanel(67);

		if (svp instanceof ObjectTaskPane) {
			((ObjectTaskPane) svp).rebuildPanels();
		}

		// Without a current sheet, charts are repainted with a null view.
		if (currentObject != null) {
			ChartHelper.repaintCharts(settings, this.currentObject.getSheet().getSpreadsheetView(), true);
		} else {
			ChartHelper.repaintCharts(settings, null, true);
		}

		ChartEffectController.getInstance(settings).apply(control);

		ChartEditUtil.showElementName(settings, control, "\u56fe\u8868\u533a");

		// 给Menu赋值
		ChartUtils.refreshChartMenus(control);

		document.getBinder().refreshView();
	}

	/**
	 * Disposes the control parts whose title objects are gone (title to legend, slot 1 to title,
	 * slot 2 to axis, slot 4 to tick, slot 9 to grid), resets edit state, repaints and shows the
	 * selected element's name.
	 */
	public void attachChart(ChartControl control) {

		if (this.titleObject == null) {
			control.disposeLegend();
		}

		if (this.cellDoor == null) {
			control.disposeTitle();
		}

		if (this.bodyObject == null) {
			control.disposeAxis();
		}

		if (this.categoryBinding == null) {
			control.disposeTick();
		}

		if (backupDoc == null) {
			control.disposeGrid();
		}

		control.resetEditState();

		CommonKit.setModified(
				control.document, control.chartIndex, true);
		CommonKit.setModified(
				control.document, control.chartIndex, true);

		control.repaint();

		// The element name comes from the control's current selection type and index.
		String des = ChartEditUtil.getElementName(control, control.getSelectedType(), control.getSelectedIndex());
		ChartEditUtil.showElementName(control.getAppContext(), control, des);

		// 给Menu赋值
		ChartUtils.refreshMenus(this.settings);

		// A refresh thread starts only when the control is in an editor or a live document panel
		// exists.
		DocumentHandle handle = EditorHelper.getDocumentPanel(this.settings);
		if (control.isInEditor() || handle != null && !handle.isDisposed()) {
			this.startRefreshTask();
		}
		ITaskPanel svp = control.getAppContext().getMainFrame().getTaskPanel(67);

		if (svp instanceof ObjectTaskPane) {
			((ObjectTaskPane) svp).rebuildPanels();
		}
	}

	protected void startSaveTask() {
		// dirtyLayout is set before the thread starts; finishPendingSave returns early without it.
		dirtyLayout = true;
		Thread t = new Thread(new ApplyChartTask(this));
		t.start();
	}

	/**
	 * Each call starts a new thread, and most title setters call this at their end.
	 */
	protected void startRefreshTask() {
		dirtyLayout = true;
		Thread t = new Thread(new RefreshChartTask(this));
		t.start();
	}

// 应用上下文对象

    /**
     * 把图表插入到目标单元格
     * @param target 目标单元格
     * @return 插入成功时为 true
     */
    protected boolean insertChartAt(CellAddress target) {
        // A target in another book whose sheet name differs from sheetName is refused with w10112,
        // and chartSubtype 2 is always refused with w11414.
        if (target.getBookName() != null && target.getBookName().length() != 0
                && !sheetName.equals(target.getSheetName())) {
            MessageBox.show("w10112");
            return false;
        }
        if (chartSubtype == 2) {
            MessageBox.show("w11414");
            return false;
        }
        SpreadsheetView spv = currentObject.getSpreadsheetView();
        AppContext2 appContext = spv.getDocument().getApp();
        SheetModel2 model = spv.getSheetById(target.resolveStartIndex(appContext));
        // A target sheet whose shapes are selected without protection bit 0x2000 is refused with
        // w11393.
        if (model != null && model.isShapeSelected() && (model.getProtectionFlags() & 0x2000) == 0) {
            MessageBox.show("w11393");
            return false;
        }
        int row = target.getRow();
        int column = target.getColumn();
        // A target cell that already holds a value (query 70) refuses the insert without a
        // message.
        if (spv.getCellValue(model, new CellRange(row, column, row, column), 70) != null) {
            return false;
        }
        if (solidObject != null) {
            solidObject.removeAllConnector();
        }
        // Pending undo is flushed before the old chart is taken apart.
        UndoSupport.getUndoManager(appContext).flush();
        ChartObject chart = null;
        // Mode 0 detaches the chart from where it was. Subtype 0 removes the shape and its record
        // entries 48 and 26, 1 clears the cell's object, and 2 detaches and removes the chart
        // sheet and drops 16198 and 16197 from the working copy.
        if (mode == 0) {
            if (chartSubtype == 0) {
                IShapeMediator view1 = (IShapeMediator) appContext.getMediatorHub().invoke(21, null);
                if (currentObject.isEmbedded()) {
                    view1 = currentObject.getHost().getEditor().getShapeMediator();
                }
                chart = (ChartObject) solidObject.getDataByPointer();
                chart.stopEdit((ShapeEditView) mediator.getView());
                view1.getModel().removeObject(solidObject, 0);
                view1.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(view1.getView(), solidObject));
                DoorsUtil.removeRow(document, chart.getObjectPointer(), document.size());
                DoorsUtil.removeEntry(document, 48, solidObject.getDataPointer(), document.size());
                DoorsUtil.removeEntry(document, 26, solidObject.getShapePointer(), document.size());
            } else if (chartSubtype == 1) {
                // 单元格中的图表
                chart = (ChartObject) currentObject.getCellObject(
                        currentObject.getActiveRow(),
                        currentObject.getActiveColumn());
                DoorsUtil.removeRow(document, baseIndex, document.size());
                currentObject.setCellValue(
                        currentObject.getActiveRow(),
                        currentObject.getActiveColumn(),
                        currentObject.getCellObject(
                                currentObject.getActiveRow(),
                                currentObject.getActiveColumn()).withObject(null));
            } else if (chartSubtype == 2) {
                spv.getDocument().getSheetManager().detach(new SheetModel2[]{currentObject});
                chart = (ChartObject) spv.getChartSheetObject(currentObject.getIndex());
                spv.removeSheetsByIds(new int[]{currentObject.getIndex()});
                if (CommonKit.getItemAttr(chartDocument, objectIndex, 196608, 19, -210, false) == 1) {
                    CommonKit.setSubValue(chartDocument, objectIndex, 196608, 19, -210, 0);
                }
                ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, 16198, false);
                ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, 16197, false);
            }
            // baseIndex goes to -1 because the old record was removed.
            baseIndex = -1;
        }
        // A different target sheet becomes currentObject, and its document becomes document.
        if (currentObject.getIndex() != target.resolveStartIndex(appContext)) {
            currentObject = model;
            document = currentObject.getDoorData();
            ChartHelper.resetCache(appContext);
        }
        boolean merged = false;
        int columnWidth = 0;
        int rowHeight = 0;
        // A target inside a merged range keeps the sheet's row and column sizes; otherwise a
        // column narrower than 360 points or a row shorter than 216 points is widened to that
        // size.
        Vector vec = currentObject.getMergedRanges();
        int chartWidth = (int) (360.0F * DlgUtility.POINT_TO_PIXEL);
        int chartHeight = (int) (216.0F * DlgUtility.POINT_TO_PIXEL);
        if (vec != null) {
            for (int i = 0; i < vec.size(); i++) {
                CellRange merge = (CellRange) vec.elementAt(i);
                int mergeTop = merge.getStartRow();
                int mergeLeft = merge.getStartColumn();
                int mergeBottom = merge.getEndRow();
                int mergeRight = merge.getEndColumn();
                if (row >= mergeTop && row <= mergeBottom
                        && column >= mergeLeft && column <= mergeRight) {
                    // 目标格在合并区中
                    merged = true;
                    break;
                }
            }
        }
        if (!merged) {
            rowHeight = currentObject.getRowHeight(row);
            columnWidth = currentObject.getColumnWidthAt(column);
        }
        // Auto refresh is off while the record is rebuilt and restored before returning true.
        boolean autoRefresh = appContext.isAutoRefresh();
        appContext.setAutoRefresh(false);
        // Any record at baseIndex is removed, and the working copy is copied into document, giving
        // the new baseIndex.
        DoorsUtil.removeRow(document, baseIndex, document.size());
        baseIndex = DoorsUtil.copyRow(chartDocument, objectIndex, document, baseIndex, 33554432);
        if (chart == null) {
            chart = new ChartObject(document, baseIndex);
        } else {
            chart.setRecordIndex(baseIndex);
            chart.setDocument(document);
        }
        // Typed actions run on -198 (true) and 32703 (false) on the new record.
        ChartUtil.applyTypedAction(document, baseIndex, 196608, -1, -1, -198, true);
        ChartUtil.applyTypedAction(document, baseIndex, 196608, -1, -1, 32703, false);
        ChartControl chartEditor = chart.getChartEditor();
        chartEditor.setDirty(true);
        chartEditor.reset();
        chartEditor.setSelection(-1);
        // Only unmerged targets are resized, and only upward.
        if (!merged && columnWidth < chartWidth) {
            currentObject.setColumnWidth(column, chartWidth, false, null);
        }
        if (!merged && rowHeight < chartHeight) {
            currentObject.setRowHeight(row, chartHeight, false, null);
        }
        // The chart becomes the cell's object, and its FlagsAttr saves against the sheet's
        // attribute context.
        currentObject.setCellObject(row, column, chart);
        ((FlagsAttr) document.getValue(chart.getObjectPointer(), 0)).justSave(
                currentObject.getSheet().getAttrContext(), document, baseIndex, 0, false, 0);
        // The target cell is selected, and the hub is told about the sheet and the cell position.
        spv.setSelection(spv, currentObject, row, column, row, column);
        ObjectMediatorHub hub = appContext.getMediatorHub();
        hub.invoke(40, ColorUtil.valueOf(currentObject.getIndex()));
        ((ActionCancelListener) hub.invoke(25, null)).moveTo(row, column);
        hub.invoke(51, new int[]{(Integer) hub.invoke(9, null), row, column});
        // Sheet, document and record are all marked modified before the chart state and view
        // refresh.
        currentObject.getSheet().setModified();
        currentObject.markDirty(33554432L);
        CommonKit.setModified(document, baseIndex, true);
        CommonKit.setModified(document, baseIndex, true);
        currentObject.getShapeModel().call(21, null);
        ChartEffectController.getInstance(chartEditor.getSurface()).updateChartState(chartEditor);
        ChartRefresher.refresh(chartEditor.getSurface(), spv, true);
        // 录制宏
        if (appContext.isRecording() && mode == 4) {
            // Recording uses MacroContext with the sheet name, row and column of the target cell,
            // then the dirtyFlags groups.
            if (mode == 4) {
                MacroContext.recordCreate(appContext, rowIndex, subType, currentObject.getSheetName(), row, column);
            } else if (CommonKit.isBitSet(dirtyFlags, 6)) {
                MacroContext.recordType(appContext, rowIndex, subType);
            }
            MacroContext.recordSource(appContext, currentFormula, autoFormat ? 1 : 2);
            ScriptWriter.write(ChartScriptBuilder.takeScript());
            if (CommonKit.isBitSet(dirtyFlags, 0)) {
                MacroContext.recordTitle(appContext, 0, title);
                MacroContext.recordTitle(appContext, 1, subtitle);
                MacroContext.recordTitle(appContext, 2, yAxisTitle);
                MacroContext.recordTitle(appContext, 5, zAxisTitle);
            }
            if (CommonKit.isBitSet(dirtyFlags, 1)) {
                MacroContext.recordAxisOption(appContext, 0, showGrid);
                MacroContext.recordAxisOption(appContext, 1, autoScaleY);
            }
            if (CommonKit.isBitSet(dirtyFlags, 2)) {
                MacroContext.recordLegendOption(0, bottomBorderOn);
                MacroContext.recordLegendOption(2, changed);
            }
            if (CommonKit.isBitSet(dirtyFlags, 3)) {
                MacroContext.recordAlignment(alignment);
            }
            if (CommonKit.isBitSet(dirtyFlags, 4)) {
                MacroContext.recordBorder((BorderStyle) chartEditor.getBorder());
            }
            if (CommonKit.isBitSet(dirtyFlags, 5)) {
                MacroContext.recordAutoSize(busy2 ? autoFit ? 2 : 1 : 0);
            }
        }
        appContext.setAutoRefresh(autoRefresh);
        return true;
    }

    /**
     * 保存图表的宽度和高度
     * @param w 宽度
     * @param h 高度
     */
    protected void adjustSize(int w, int h) {
        // Packs w * 100 + h into option (0, 8, 3); for example, w 360 and h 216 store 36216.
        document.getBinder().getApp().getOptions().setValue(0, 8, 3, w * 100 + h);
    }

    /**
     * 返回检测数据源的结果
     */
    protected boolean checkFormula(
    	SheetModel2 model,
    	String formula) {
        // Passes false as the third argument to ChartHelper.validateFormula.
        return ChartHelper.validateFormula(model, formula, false);
    }

    /**
     * 重置数据源
     * @param formulaText 数据源字符串
     * @param flag 数据系列产生方式
     * @param autoFit 数据源未改变时是否仍然重新设置
     * @return 0 时为正确,非0为错误代码
     */
    public int setFormula(
    	String formulaText,
    	int flag,
    	boolean autoFit) {
        // Delegates with chartType -1.
        return applyFormulaInternal(
        		formulaText,
        		flag, autoFit, -1);
    }

    /**
     * 修改图表数据源
     * @param formulaText 数据源字符串
     * @param flag 数据系列产生方式
     * @param autoFit 数据源未改变时是否仍然重新设置
     * @param chartType 传给系列创建的图表类型
     * @return 0 时为正确,非0为错误代码
     */
    public int applyFormulaInternal(
    	String formulaText,
    	int flag,
    	boolean autoFit,
    	int chartType) {
        // An unchanged text with the same orientation (1 when autoFormat is true, 2 when false)
        // returns 0 without work, unless autoFit forces a rebuild.
        if (this.formulaText.equals(formulaText)
        		&& flag == (autoFormat ? 1 : 2)
                && !autoFit) {
            // 数据源和系列产生方式都没改
            return 0;
        }
        this.formulaText = formulaText;
        ChartScriptBuilder.clearScript();
        // Bit 7 of dirtyFlags marks that a new formula was applied.
        dirtyFlags = CommonKit.setBit(dirtyFlags, true, 7);
        if (formulaText != null && !formulaText.equals("")) {
            Vector refs = new Vector<>();
            // Without a source sheet, the active sheet of the subChartEditor context, or else of
            // the app's own sheet view, becomes sheetView.
            if (sheetView == null && chartDocument != null) {
                AppContext2 appContext = chartDocument.getBinder().getApp();
                Object subEditor = appContext.getAttribute("subChartEditor");
                if (subEditor != null) {
                    SheetView sv = (SheetView) ((AppContext2) subEditor).getMediatorHub();
                    sheetView = sv == null ? null : sv.getSheet().getActiveSheet();
                } else {
                    SheetView sv = (SheetView) appContext.getMediatorHub();
                    sheetView = sv == null ? null : sv.getSheet().getActiveSheet();
                }
            }
            // parseFormula fills refs and returns the sheet the formula names; a null sheet gives
            // error 10071.
            sheetView = ChartHelper.parseFormula(formulaText, refs,
            		sheetView != null ? sheetView : currentObject);
            if (sheetView == null) {
                return 10071;
            }
            // With more than one axis group, bit 3 of -189 on slot 0 or 2 makes the series be
            // built as type 0.
            int mainType = rowIndex;
            if (scale > 1) {
                int xAxisFlags = CommonKit.read(chartDocument, objectIndex, 131072, 0, -189);
                int zAxisFlags = CommonKit.read(chartDocument, objectIndex, 131072, 2, -189);
                if (CommonKit.isBitSet(xAxisFlags, 3) || CommonKit.isBitSet(zAxisFlags, 3)) {
                    mainType = 0;
                }
            }
            // The current series row and the group 589824 row are copied aside before 16210 and
            // 16208 are dropped, so a failed createSeries can point back at the copies.
            int itemsRef = CommonKit.findGroupIndex(chartDocument, objectIndex, 720896);
            int formatsRef = CommonKit.findGroupIndex(chartDocument, objectIndex, 589824);
            if (items != null) {
                // 备份原有的数据记录
                itemsRef = DoorsUtil.copyRow(chartDocument, itemsRef, chartDocument, -1, 33554432);
                formatsRef = DoorsUtil.copyRow(chartDocument, formatsRef, chartDocument, -1, 33554432);
                ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, 16210, false);
                ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, 16208, false);
                items = null;
                itemsIndex = -1;
            }
            // An empty single cell as the whole source clears the data like the no-source path
            // below, also drops 16205, and returns 0.
            if (refs != null && refs.size() == 1) {
                CellRange range = (CellRange) refs.get(0);
                if (range.getStartColumn() == range.getEndColumn()
                        && range.getStartRow() == range.getEndRow()) {
                    DataCell cell = sheetView.getCellObject(range.getStartRow(), range.getStartColumn());
                    if (cell == null || cell.getContent() == null) {
                        // 数据源只是一个空单元格
                        items = null;
                        chartMode = -1;
                        labels = null;
                        hasFormula = false;
                        autoFormat = flag == 1;
                        cachedFormats = null;
                        currentFormula = "";
                        itemsIndex = chartDocument.fillFrom(itemsIndex, items);
                        formatsIndex = chartDocument.fillFrom(formatsIndex, cachedFormats);
                        ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, 16208, false);
                        ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, 16210, false);
                        ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, 16203, false);
                        ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, 16205, false);
                        CommonKit.setModified(chartDocument, objectIndex, true);
                        CommonKit.setModified(chartDocument, objectIndex, true);
                        return 0;
                    }
                }
            }
            // otherBook is true when the source sheet belongs to another app context than the
            // chart, using the origin binder for copies.
            boolean otherBook;
            if (chartDocument.getBinder().isCopyFlag()) {
                otherBook = chartDocument.getBinder().getOrigin().getApp()
                        != sheetView.getSheet().getAppContext();
            } else {
                otherBook = chartDocument.getBinder().getApp() != sheetView.getSheet().getAppContext();
            }
            int result = ChartHelper.createSeries(chartDocument, objectIndex, mainType, refs, flag,
                    activeIndex, sheetView, currentObject, otherBook, chartType);
            // A positive result is an error code: 16208 and 16210 point back at the saved copies,
            // items is re-read, and cachedFormats is left unchanged.
            if (result > 0) {
                // 恢复备份的数据记录
                CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16208, itemsRef);
                CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16210, formatsRef);
                items = ChartUtil.getObjects(chartDocument, objectIndex, 720896);
                itemsIndex = itemsRef;
                return result;
            }
            items = ChartHelper.takeSeries();
            // flag is overwritten here with the -197 bits when there are several series, and the
            // type 9 mismatch branch below reads this value.
            if (items != null && items.length > 1) {
                flag = CommonKit.read(chartDocument, objectIndex, 196608, -197);
                if ((flag >> 3 & 1) == 1) {
                    flag = CommonKit.setBit(flag, true, 3);
                    CommonKit.setAttribute(chartDocument, objectIndex, 196608, -197, flag);
                }
            }
            if (items != null && items.length != 0) {
                // Type 9 whose series count does not fit the subtype (3, 4, 4, 5) still applies
                // the series and returns 0 with chartMode 3; a fitting count arranges them and
                // re-reads the axis flags.
                if (rowIndex == 9) {
                    int length = items.length;
                    if (subType == 0 && length != 3
                            || (subType == 1 || subType == 2) && length != 4
                            || subType == 3 && length != 5) {
                        // 系列个数不适合此子图类型
                        ChartHelper.applySeries(chartDocument, objectIndex, document, baseIndex, items, false);
                        items = ChartUtil.getObjects(chartDocument, objectIndex, 720896);
                        cachedFormats = ChartUtil.getObjects(chartDocument, objectIndex, 655360);
                        itemsIndex = CommonKit.findGroupIndex(chartDocument, objectIndex, 720896);
                        formatsIndex = CommonKit.findGroupIndex(chartDocument, objectIndex, 655360);
                        loadCategoryLabels();
                        autoFormat = flag == 0 ? ChartHelper.getAutoFormat() : flag == 1;
                        int flags = CommonKit.setBit(
                                CommonKit.read(chartDocument, objectIndex, 196608, -197), autoFormat, 8);
                        CommonKit.setAttribute(chartDocument, objectIndex, 196608, -197, flags);
                        hasFormula = ChartHelper.hasDataSource(autoFormat, chartDocument, sheetView, objectIndex);
                        chartMode = hasPendingChanges() ? -1 : 3;
                        return 0;
                    }
                    chartMode = hasPendingChanges() ? -1 : 0;
                    ChartHelper.adjustSeries(chartDocument, objectIndex, items, subType);
                    readFlags();
                } else {
                    chartMode = hasPendingChanges() ? -1 : 0;
                    // Outside mode 0, and until loadChartData has run, series are applied against
                    // the original record; otherwise against the working copy.
                    if (mode != 0 && !dirty3) {
                        ChartHelper.applySeries(chartDocument, objectIndex, document, baseIndex, items, false);
                    } else {
                        ChartHelper.applySeries(chartDocument, objectIndex, chartDocument, objectIndex, items, false);
                    }
                    if (baseIndex < 0 && !dirty3) {
                        ChartHelper.resetSeries(chartDocument, objectIndex, -1);
                    }
                    // Type 8 with one series that has neither 32761 values nor a 16239 reference
                    // gets chartMode 1.
                    if (rowIndex == 8 && items.length == 1
                            && ChartHelper.getValues(chartDocument, (AdjustAttr) items[0], 32761) == null
                            && ChartHelper.getRefAttr((AdjustAttr) items[0], 16239, chartDocument, objectIndex) == null) {
                        chartMode = hasPendingChanges() ? -1 : 1;
                    }
                }
                // Mode 0 syncs the working copy with itself; other modes sync it with the
                // original.
                if (mode == 0) {
                    ChartHelper.syncDocument(chartDocument, objectIndex, chartDocument, objectIndex);
                } else {
                    ChartHelper.syncDocument(chartDocument, objectIndex, document, baseIndex);
                }
                // Series, categories and group indexes are re-read after the sync, because
                // arranging and syncing can replace the rows.
                items = ChartUtil.getObjects(chartDocument, objectIndex, 720896);
                cachedFormats = ChartUtil.getObjects(chartDocument, objectIndex, 655360);
                itemsIndex = CommonKit.findGroupIndex(chartDocument, objectIndex, 720896);
                formatsIndex = CommonKit.findGroupIndex(chartDocument, objectIndex, 655360);
                autoFormat = ChartHelper.getAutoFormat();
                int flags = CommonKit.setBit(
                        CommonKit.read(chartDocument, objectIndex, 196608, -197), autoFormat, 8);
                CommonKit.setAttribute(chartDocument, objectIndex, 196608, -197, flags);
                // 图表类型: 高16位为一级索引,低位为二级索引
                int typeValue = (rowIndex << 16) + subType;
                // The packed type is written back from the fields so the type survives the
                // rebuild.
                CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16209, typeValue);
                // formulaText and currentFormula both take the normalised formula from
                // ChartHelper.getFormula.
                this.formulaText = ChartHelper.getFormula();
                hasFormula = this.formulaText.length() > 0;
                currentFormula = this.formulaText;
                loadCategoryLabels();
                applyDefaults();
                loadFlags();
                loadArrays();
                chartControl2.chartIndex = objectIndex;
                CommonKit.setModified(chartDocument, objectIndex, true);
                CommonKit.setModified(chartDocument, objectIndex, true);
                return 0;
            }
            // 没有有效的数据系列
            this.formulaText = "";
            // With no valid series, the working record is removed and replaced by an empty
            // FlagsAttr row with a fresh duplicate, and 10071 is returned.
            chartMode = -1;
            labels = null;
            hasFormula = false;
            currentFormula = "";
            autoFormat = flag == 0;
            DoorsUtil.removeRow(chartDocument, objectIndex, chartDocument.size());
            objectIndex = chartDocument.indexOfAll(new FlagsAttr[]{new FlagsAttr()});
            cachedIndex = DoorsUtil.copyRow(chartDocument, objectIndex, chartDocument, -1, 33554432);
            chartControl2.chartIndex = objectIndex;
            return 10071;
        }
        // 图表无数据源
        items = null;
        // An empty formula clears series and categories, drops 16208, 16210 and 16203, and returns
        // 0.
        chartMode = -1;
        labels = null;
        hasFormula = false;
        autoFormat = flag == 1;
        cachedFormats = null;
        currentFormula = "";
        itemsIndex = chartDocument.fillFrom(itemsIndex, items);
        formatsIndex = chartDocument.fillFrom(formatsIndex, cachedFormats);
        ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, 16208, false);
        ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, 16210, false);
        ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, 16203, false);
        CommonKit.setModified(chartDocument, objectIndex, true);
        CommonKit.setModified(chartDocument, objectIndex, true);
        return 0;
    }

    /**
     * 按给定的数据区域重新生成数据系列
     */
    public void refreshFromSelection(Vector ranges) {
        // Orientation comes from bit 8 of -197: set gives flag 1, clear gives 2.
        autoFormat = CommonKit.isBitSet(CommonKit.read(chartDocument, objectIndex, 196608, -197), 8);
        int flag = autoFormat ? 1 : 2;
        int itemsRef = CommonKit.findGroupIndex(chartDocument, objectIndex, 720896);
        int formatsRef = CommonKit.findGroupIndex(chartDocument, objectIndex, 589824);
        // The current rows are copied aside and dropped, as in applyFormulaInternal.
        if (items != null) {
            itemsRef = DoorsUtil.copyRow(chartDocument, itemsRef, chartDocument, -1, 33554432);
            formatsRef = DoorsUtil.copyRow(chartDocument, formatsRef, chartDocument, -1, 33554432);
            ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, 16210, false);
            ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, 16208, false);
            items = null;
            itemsIndex = -1;
        }
        boolean otherBook;
        if (chartDocument.getBinder().isCopyFlag()) {
            otherBook = chartDocument.getBinder().getOrigin().getApp()
                    != sheetView.getSheet().getAppContext();
        } else {
            otherBook = chartDocument.getBinder().getApp() != sheetView.getSheet().getAppContext();
        }
        // On failure 16208 and 16210 point back at the saved copies; in either case items is then
        // replaced by ChartHelper.takeSeries() and applied to the original record.
        if (ChartHelper.createSeries(chartDocument, objectIndex, rowIndex, ranges, flag,
                activeIndex, sheetView, currentObject, otherBook, -1) > 0) {
            CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16208, itemsRef);
            CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16210, formatsRef);
            items = ChartUtil.getObjects(chartDocument, objectIndex, 720896);
            itemsIndex = itemsRef;
        }
        items = ChartHelper.takeSeries();
        ChartHelper.applySeries(chartDocument, objectIndex, document, baseIndex, items, false);
    }

    /**
     * 重设数据源对应的一些成员变量为初始状态
     */
    protected void resetFormulaState() {
        // Clears the data-source fields only; the record itself is not changed.
        labels = null;
        items = null; // 数据源数据记录
        hasFormula = false; // 默认为无数据源
        formulaText = "";
    }

    /**
     * 修改指定系列的名称引用
     * @param text 名称引用字符串,为空时删除系列名称
     * @param index 系列编号
     * @return 出错时为错误代码,否则为空串
     */
    protected String setItemText(String text, int index) {
        int seriesNum = index; // 系列编号
        // index selects a series id through getItemIds, and the loop finds the AdjustAttr whose
        // value equals it; with no match, attr ends as the last series.
        int attrId = ChartUtil.getItemIds(chartDocument, objectIndex)[index];
        int length = items.length;
        if (attrId >= 0 && seriesNum <= length) {
            // 从数据记录中找到指定系列的 AdjustAttr
            AdjustAttr attr = null;
            for (int i = 0; i < length; i++) {
                attr = (AdjustAttr) items[i];
                if (attr.getValue() == attrId) {
                    break;
                }
            }
            // A non-empty text is parsed as a reference in parse mode 0; a positive code returns
            // "W" plus the code, such as "W10071". Otherwise bit 0 of the series flags is set and
            // the reference stored in 16236.
            if (text != null && text.length() != 0) {
                SeriesRefAttr attr2 = new SeriesRefAttr(document.getBinder().getApp());
                int code = ChartHelper.parseReference(text, 0, attr2,
                		sheetView != null ? sheetView : currentObject);
                if (code > 0) {
                    return "W" + code;
                }
                // Bit 0 of the series flags marks a reference name.
                ChartHelper.setFlags(
                        attr, CommonKit.setBit(ChartHelper.getFlags(attr), true, 0));
                ChartHelper.setRefAttr(attr, 16236, chartDocument, objectIndex, attr2);
            } else {
                // 删除系列名称
                ChartHelper.setFlags(
                        attr, CommonKit.setBit(ChartHelper.getFlags(attr), false, 0));
                ChartHelper.setSeriesName(chartDocument, attr, null);
            }
            // applyDefaults may fill or remove the automatic title from the new name.
            applyDefaults();
            loadCategoryLabels();
            // When the chart still has a source, the formula text and orientation are rebuilt from
            // the record, and an empty text turns hasFormula off.
            hasFormula = ChartHelper.hasDataSource(autoFormat, chartDocument, sheetView, objectIndex);
            if (hasFormula) {
                if (sheetView != null) {
                    formulaText = ChartHelper.buildFormula(chartDocument, objectIndex, activeIndex);
                    autoFormat = ChartHelper.readAutoFormat(chartDocument, objectIndex);
                    int flagsValue = CommonKit.setBit(
                            CommonKit.read(chartDocument, objectIndex, 196608, -197), autoFormat, 8);
                    CommonKit.setAttribute(chartDocument, objectIndex, 196608, -197, flagsValue);
                }
                if (formulaText.equals("")) {
                    hasFormula = false;
                }
            } else {
                formulaText = "";
            }
            // The series row (16208) and the 16210 row are removed and the series list added
            // again; only 16208 gets the new index. The setters below repeat this.
            chartDocument.removeAt(CommonKit.read(chartDocument, objectIndex, 196608, 16208));
            chartDocument.removeAt(CommonKit.read(chartDocument, objectIndex, 196608, 16210));
            itemsIndex = chartDocument.indexOfAll(items);
            CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16208, itemsIndex);
            CommonKit.setModified(chartDocument, objectIndex, true);
            CommonKit.setModified(chartDocument, objectIndex, true);
            // The script recorder gets the series number and the text, which may be empty.
            if (document.getBinder().getApp().isRecording()) {
                ChartScriptBuilder.changeSeriesName2(seriesNum, text);
            }
            return "";
        }
        return "";
    }

    /**
     * Sets a literal name on the series whose value equals i; unlike setItemText, i is matched
     * directly and not mapped through getItemIds.
     */
    protected void setText(String label, int i) {
        AdjustAttr child;
        int len = items.length;
        // The guard lets i go up to items.length inclusive.
        if (label != null && label.length() != 0 && i >= 0 && i <= len) {
            child = null;
            for (int j = 0; j < len; j++) {
                child = (AdjustAttr) items[j];
                if (child.getValue() == i) {
                    break;
                }
            }

            // Clearing bit 0 marks the name as literal instead of a reference.
            int flags = ChartHelper.getFlags(child);
            flags = CommonKit.setBit(flags, false, 0);
            ChartHelper.setFlags(child, flags);
            ChartHelper.setSeriesName(chartDocument, child, label);

            applyDefaults();
            loadCategoryLabels();
            chartDocument.removeAt(CommonKit.read(chartDocument, objectIndex, 196608, 16208));
            chartDocument.removeAt(CommonKit.read(chartDocument, objectIndex, 196608, 16210));
            rowCount = chartDocument.indexOfAll(items);
            CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16208, rowCount);

            hasFormula = ChartHelper.checkFormula(autoFormat, chartDocument, sheetView, objectIndex);
            if (hasFormula) {
                if (sheetView != null) {
                    formulaText = ChartHelper.getFormulaText(chartDocument, objectIndex,  activeIndex);
                    autoFormat = ChartHelper.isAutoFormat(chartDocument, objectIndex);
                    int opts = CommonKit.read(chartDocument, objectIndex, 196608, -197);
                    opts = CommonKit.setBit(opts, autoFormat, 8);
                    CommonKit.setAttribute(chartDocument, objectIndex, 196608, -197, opts);
                }
                if (formulaText.equals("")) {
                    hasFormula = false;
                }
            } else {
                formulaText = "";
            }
            CommonKit.setModified(chartDocument, objectIndex, true);
            CommonKit.setModified(chartDocument, objectIndex, true);
            // The control's state is reset so the new name shows.
            chartControl2.resetState();

            if(document.getBinder().getActiveSheet().isRecording()) {
                ChartScriptBuilder.changeSeriesNameByValue(i, label);
            }
        }
    }

    protected void setNumbers(double[] values, int id) {
        // id maps to a series id through getItemIds; the series with that value gets literal
        // values in 32760 and bit 2 cleared.
        int target = ChartUtil.getItemIds(chartDocument, objectIndex)[id];
        int len = items.length;

        if (values != null) {
            if (target >= 0 && id <= len) {
                AdjustAttr child = null;
                for (int i = 0; i < len; i++) {
                    child = (AdjustAttr) items[i];
                    if (child.getValue() == target) {
                        break;
                    }
                }
                // A null child is skipped, but the rows are rebuilt anyway.
                if (child != null ) {
                    int flags = ChartHelper.getFlags(child);
                    flags = CommonKit.setBit(flags, false, 2);
                    ChartHelper.setFlags(child, flags);
                    ChartHelper.setValues(chartDocument, child, 32760, values);
                }

                // The rows are rebuilt and the formula state refreshed as in setItemText.
                chartDocument.removeAt(CommonKit.read(chartDocument, objectIndex, 196608, 16208));
                chartDocument.removeAt(CommonKit.read(chartDocument, objectIndex, 196608, 16210));
                rowCount = chartDocument.indexOfAll(items);
                CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16208, rowCount);

                hasFormula = ChartHelper.checkFormula(autoFormat, chartDocument, sheetView, objectIndex);
                if (hasFormula) {
                    if (sheetView != null) {
                        formulaText = ChartHelper.getFormulaText(chartDocument, objectIndex,  activeIndex);
                        autoFormat = ChartHelper.isAutoFormat(chartDocument, objectIndex);
                        int opts = CommonKit.read(chartDocument, objectIndex, 196608, -197);
                        opts = CommonKit.setBit(opts, autoFormat, 8);
                        CommonKit.setAttribute(chartDocument, objectIndex, 196608, -197, opts);
                    }
                    if (formulaText.equals("")) {
                        hasFormula = false;
                    }
                } else {
                    formulaText = "";
                }
                CommonKit.setModified(chartDocument, objectIndex, true);
                CommonKit.setModified(chartDocument, objectIndex, true);

                if(document.getBinder().getActiveSheet().isRecording()) {
                    ChartScriptBuilder.changeSeriesYValues(id, values);
                }
            }
        }
    }

    /**
     * Parses value as a reference in parse mode 1 into 16238 with bit 2 set; an empty value clears
     * bit 2 and the literal 32760 values. Returns "W" plus the code on a parse error, otherwise
     * "".
     */
    protected String formatLabel(String value, int id) {
        AdjustAttr child;
        int target = ChartUtil.getItemIds(chartDocument, objectIndex)[id];
        int len = items.length;
        if (target >= 0 && id <= len) {
            child = null;
            for (int i = 0; i < len; i++) {
                child = (AdjustAttr) items[i];
                if (child.getValue() == target) {
                    break;
                }
            }

            if (value != null && value.length() != 0) {
                SeriesRefAttr attr = new SeriesRefAttr(document.getBinder().getApp());
                SheetModel2 source = sheetView != null ? sheetView : currentObject;
                int errorCode = ChartHelper.parseReference(value, 1, attr, source);
                // 引用无效时返回错误码
                if (errorCode > 0) {
                    return "W" + errorCode;
                }

                // Bit 2 marks the values as a reference.
                int flags = ChartHelper.getFlags(child);
                flags = CommonKit.setBit(flags, true, 2);
                ChartHelper.setFlags(child, flags);
                ChartHelper.setRefAttr(child, 16238, chartDocument, objectIndex, attr);
            } else {
                int flags = ChartHelper.getFlags(child);
                flags = CommonKit.setBit(flags, false, 2);
                ChartHelper.setFlags(child, flags);
                ChartHelper.setValues(chartDocument, child, 32760, null);
            }

            chartDocument.removeAt(CommonKit.read(chartDocument, objectIndex, 196608, 16208));
            chartDocument.removeAt(CommonKit.read(chartDocument, objectIndex, 196608, 16210));
            rowCount = chartDocument.indexOfAll(items);
            CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16208, rowCount);
            hasFormula = ChartHelper.checkFormula(autoFormat, chartDocument, sheetView, objectIndex);

            if (hasFormula) {
                if (sheetView != null) {
                    formulaText = ChartHelper.getFormulaText(chartDocument, objectIndex,  activeIndex);
                    autoFormat = ChartHelper.isAutoFormat(chartDocument, objectIndex);
                    int opts = CommonKit.read(chartDocument, objectIndex, 196608, -197);
                    opts = CommonKit.setBit(opts, autoFormat, 8);
                    CommonKit.setAttribute(chartDocument, objectIndex, 196608, -197, opts);
                }

                if (formulaText.equals("")) {
                    hasFormula = false;
                }
            } else {
                formulaText = "";
            }

            CommonKit.setModified(chartDocument, objectIndex, true);
            CommonKit.setModified(chartDocument, objectIndex, true);

            if(document.getBinder().getActiveSheet().isRecording()) {
                ChartScriptBuilder.changeSeriesYValue2(id, value);
            }
            return "";
        }

        return "";
    }

    /**
     * Gives the selected series literal strings through setDefaultStringArray and clears bit 1;
     * null strings do nothing.
     */
    protected void fillNames(String[] newNames, int name) {
        int sort = ChartUtil.getItemIds(chartDocument, objectIndex)[name];
        int sort2 = items.length;

        if (newNames != null) {
            if (sort >= 0 && name <= sort2) {

                AdjustAttr child = null;
                for (int i = 0; i < sort2; i++) {
                    child = (AdjustAttr) items[i];
                    if (child.getValue() == sort) {
                        break;
                    }
                }
                int flags = ChartHelper.getFlags(child);
                flags = CommonKit.setBit(flags, false, 1);
                ChartHelper.setFlags(child, flags);
                ChartHelper.setDefaultStringArray(chartDocument, child, newNames);

                chartDocument.removeAt(CommonKit.read(chartDocument, objectIndex, 196608, 16208));
                chartDocument.removeAt(CommonKit.read(chartDocument, objectIndex, 196608, 16210));
                rowCount = chartDocument.indexOfAll(items);
                CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16208, rowCount);
                hasFormula = ChartHelper.checkFormula(autoFormat, chartDocument, sheetView, objectIndex);

                if (hasFormula) {
                    if (sheetView != null) {
                        formulaText = ChartHelper.getFormulaText(chartDocument, objectIndex, activeIndex);
                        autoFormat = ChartHelper.isAutoFormat( chartDocument, objectIndex);
                        int opts = CommonKit.read(chartDocument, objectIndex, 196608, -197);
                        opts = CommonKit.setBit(opts, autoFormat, 8);
                        CommonKit.setAttribute(chartDocument, objectIndex, 196608, -197, opts);
                    }
                    if (formulaText.equals("")) {
                        hasFormula = false;
                    }
                } else {
                    formulaText = "";
                }
                CommonKit.setModified( chartDocument, objectIndex, true);
                CommonKit.setModified( chartDocument, objectIndex, true);

                if(document.getBinder().getActiveSheet().isRecording()) {
                    ChartScriptBuilder.changeSeriesXValues(name, newNames);
                }
            }
        }
    }

    /**
     * Parses value in parse mode 2 into 16237 with bit 1 set; an empty value clears bit 1 and the
     * literal strings. Returns "W" plus the code on a parse error.
     */
    protected String buildLabel(String value, int id) {
        int target = ChartUtil.getItemIds(chartDocument, objectIndex)[id];
        int len = items.length;

        if (target >= 0 && id <= len) {
            AdjustAttr child = null;

            for (int i = 0; i < len; i++) {
                child = (AdjustAttr) items[i];
                if (child.getValue() == target) {
                    break;
                }
            }

            if (value != null && value.length() != 0) {
                SeriesRefAttr target2 = new SeriesRefAttr(document.getBinder().getApp());
                SheetModel2 result = sheetView != null ? sheetView : currentObject;
                int result2 = ChartHelper.parseReference(value, 2, target2, result);
                // 引用无效时返回错误码
                if (result2 > 0) {
                    return "W" + result2;
                }
                int flags = ChartHelper.getFlags(child);
                flags = CommonKit.setBit(flags, true, 1);
                ChartHelper.setFlags(child, flags);
                ChartHelper.setRefAttr(child, 16237, chartDocument, objectIndex, target2);
            } else {
                int flags = ChartHelper.getFlags(child);
                flags = CommonKit.setBit(flags, false, 1);
                ChartHelper.setFlags(child, flags);
                ChartHelper.setDefaultStringArray(chartDocument, child, null);
            }
            chartDocument.removeAt(CommonKit.read(chartDocument, objectIndex, 196608, 16208));
            chartDocument.removeAt(CommonKit.read(chartDocument, objectIndex, 196608, 16210));
            rowCount = chartDocument.indexOfAll(items);
            CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16208, rowCount);
            hasFormula = ChartHelper.checkFormula(autoFormat, chartDocument, sheetView, objectIndex);
            if (hasFormula) {
                if (sheetView != null) {
                    formulaText = ChartHelper.getFormulaText(chartDocument, objectIndex,  activeIndex);
                    autoFormat = ChartHelper.isAutoFormat(chartDocument, objectIndex);
                    int opts = CommonKit.read(chartDocument, objectIndex, 196608, -197);
                    opts = CommonKit.setBit(opts, autoFormat, 8);
                    CommonKit.setAttribute(chartDocument, objectIndex, 196608, -197, opts);
                }

                if (formulaText.equals("")) {
                    hasFormula = false;
                }
            } else {
                formulaText = "";
            }

            CommonKit.setModified(chartDocument, objectIndex, true);
            CommonKit.setModified(chartDocument, objectIndex, true);
            if(document.getBinder().getActiveSheet().isRecording()) {
                ChartScriptBuilder.changeSeriesXValue2(id, value);
            }
        }
        return "";
    }

    /**
     * Parses value in parse mode 1 into 16239 with bit 3 set; an empty value clears bit 3 and the
     * 16239 values.
     */
    protected String buildValueText(String value, int id) {
        AdjustAttr child;
        int target = ChartUtil.getItemIds(chartDocument, objectIndex)[id];
        int len = items.length;

        if (target >= 0 && id <= len) {
            child = null;
            for (int i = 0; i < len; i++) {
                child = (AdjustAttr) items[i];
                if (child.getValue() == target) {
                    break;
                }
            }

            if (value != null && value.length() != 0) {
                SeriesRefAttr newValue = new SeriesRefAttr(document.getBinder().getApp());
                SheetModel2 target2 = sheetView != null ? sheetView : currentObject;

                int result = ChartHelper.parseReference(value, 1, newValue, target2);
                // 引用无效时返回错误码
                if (result > 0) {
                    return "W" + result;
                }
                int flags = ChartHelper.getFlags(child);
                flags = CommonKit.setBit(flags, true, 3);
                ChartHelper.setFlags(child, flags);
                ChartHelper.setRefAttr(child, 16239, chartDocument, objectIndex, newValue);
            } else {
                int flags = ChartHelper.getFlags(child);
                flags = CommonKit.setBit(flags, false, 3);
                ChartHelper.setFlags(child, flags);
                ChartHelper.setValues(chartDocument, child, 16239, null);
            }
            chartDocument.removeAt(CommonKit.read(chartDocument, objectIndex, 196608, 16208));
            chartDocument.removeAt(CommonKit.read(chartDocument, objectIndex, 196608, 16210));
            rowCount = chartDocument.indexOfAll(items);
            CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16208, rowCount);
            hasFormula = ChartHelper.checkFormula(autoFormat, chartDocument, sheetView, objectIndex);
            if (hasFormula) {
                if (sheetView != null) {
                    formulaText = ChartHelper.getFormulaText(chartDocument, objectIndex, activeIndex);
                    autoFormat = ChartHelper.isAutoFormat(chartDocument, objectIndex);
                    int opts = CommonKit.read(chartDocument, objectIndex, 196608, -197);
                    opts = CommonKit.setBit(opts, autoFormat, 8);
                    CommonKit.setAttribute(chartDocument, objectIndex, 196608, -197, opts);
                }

                if (formulaText.equals("")) {
                    hasFormula = false;
                }
            } else {
                formulaText = "";
            }

            CommonKit.setModified(chartDocument, objectIndex, true);
            CommonKit.setModified(chartDocument, objectIndex, true);

            if(document.getBinder().getActiveSheet().isRecording()) {
                ChartScriptBuilder.changeSeriesZValue2(id, value);
            }
        }
        return "";
    }

    /**
     * Stores literal values in 32761 for the selected series and clears bit 3; null values do
     * nothing.
     */
    protected void fillValues(double[] values, int name) {
        int target = ChartUtil.getItemIds(chartDocument, objectIndex)[name];
        int len = items.length;

        if (values != null) {
            if (target >= 0 && name <= len) {

                AdjustAttr child = null;
                for (int i = 0; i < len; i++) {
                    child = (AdjustAttr) items[i];
                    if (child.getValue() == target) {
                        break;
                    }
                }

                if (child != null) {
                    int flags = ChartHelper.getFlags(child);
                    flags = CommonKit.setBit(flags, false, 3);
                    ChartHelper.setFlags(child, flags);
                    ChartHelper.setValues(chartDocument, child, 32761, values);
                }

                chartDocument.removeAt(CommonKit.read(chartDocument, objectIndex, 196608, 16208));
                chartDocument.removeAt(CommonKit.read(chartDocument, objectIndex, 196608, 16210));
                rowCount = chartDocument.indexOfAll(items);
                CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16208, rowCount);
                hasFormula = ChartHelper.checkFormula(autoFormat, chartDocument, sheetView, objectIndex);

                if (hasFormula) {
                    if (sheetView != null) {
                        formulaText = ChartHelper.getFormulaText(chartDocument, objectIndex,  activeIndex);
                        autoFormat = ChartHelper.isAutoFormat(chartDocument, objectIndex);
                        int opts = CommonKit.read(chartDocument, objectIndex, 196608, -197);
                        opts = CommonKit.setBit(opts, autoFormat, 8);
                        CommonKit.setAttribute(chartDocument, objectIndex, 196608, -197, opts);
                    }
                    if (formulaText.equals("")) {
                        hasFormula = false;
                    }
                } else {
                    formulaText = "";
                }
                CommonKit.setModified(chartDocument, objectIndex, true);
                CommonKit.setModified(chartDocument, objectIndex, true);

                if(document.getBinder().getActiveSheet().isRecording()) {
                    ChartScriptBuilder.changeSeriesZValues(name, values);
                }
            }
        }
    }

    /**
     * Applies one reference (16237) to every series whose 16242 value equals the selected series'.
     * Returns "W" plus the code on a parse error.
     */
    protected String setAllFormulas(String label, int i) {
        int target = ChartUtil.getItemIds(chartDocument, objectIndex)[i];
        int len = items.length;

        if (target >= 0 && i <= len) {
            int father = CommonKit.read(chartDocument, objectIndex, 655360, target, 16242);

            SeriesRefAttr target2 = null;
            if (label != null && label.length() != 0) {
                target2 = new SeriesRefAttr(document.getBinder().getApp());
                SheetModel2 result = sheetView != null ? sheetView : currentObject;
                int result2 = ChartHelper.parseReference(label, 2, target2, result);
                // 引用无效时返回错误码
                if (result2 > 0) {
                    return "W" + result2;
                }
            }

            len = items.length;
            for (int j = 0; j < len; j++) {
                // Each pass after the first clones the parsed reference, so no two series share
                // one object; with three series, the first gets the original and the next two get
                // clones.
                if (j > 0 && target2 != null) {
                    target2 = (SeriesRefAttr) target2.clone(chartDocument, objectIndex, chartDocument, objectIndex, 268435456);
                }
                AdjustAttr child = (AdjustAttr) items[j];
                int id2 = CommonKit.read(chartDocument, objectIndex, 655360, child.getValue(), 16242);
                // Only series in the same 16242 group change; an empty label clears bit 1, the
                // reference, the literal strings and 32619.
                if (id2 == father) {
                    int flags = ChartHelper.getFlags(child);
                    flags = CommonKit.setBit(flags, target2 != null, 1);
                    ChartHelper.setFlags(child, flags);
                    ChartHelper.setRefAttr(child, 16237, chartDocument, objectIndex, target2);
                    if (target2 == null) {
                        ChartHelper.setDefaultStringArray(chartDocument, child, null);
                        ChartHelper.setSeriesData(chartDocument, child, 32619, null);
                    }
                }
            }

            chartDocument.removeAt(CommonKit.read(chartDocument, objectIndex, 196608, 16208));
            chartDocument.removeAt(CommonKit.read(chartDocument, objectIndex, 196608, 16210));
            rowCount = chartDocument.indexOfAll(items);
            CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16208, rowCount);

            hasFormula = ChartHelper.checkFormula(autoFormat, chartDocument, sheetView, objectIndex);
            if (hasFormula) {
                if (sheetView != null) {
                    formulaText = ChartHelper.getFormulaText(chartDocument, objectIndex, activeIndex);
                    autoFormat = ChartHelper.isAutoFormat(chartDocument, objectIndex);
                    int opts = CommonKit.read(chartDocument, objectIndex, 196608, -197);
                    opts = CommonKit.setBit(opts, autoFormat, 8);
                    CommonKit.setAttribute(chartDocument, objectIndex, 196608, -197, opts);
                }
                if (formulaText.equals("")) {
                    hasFormula = false;
                }
            } else {
                formulaText = "";
            }

            CommonKit.setModified(chartDocument, objectIndex, true);
            CommonKit.setModified(chartDocument, objectIndex, true);

            if(document.getBinder().getActiveSheet().isRecording()) {
                ChartScriptBuilder.setCategoryLabel2(label);
            }
        }
        return "";
    }

    /**
     * Gives every series the same literal strings and clears bit 1; name is only range-checked,
     * from 0 to items.length.
     */
    protected void setAllLists(String[] newNames, int name) {
        int len = items.length;

        if (name >= 0 && name <= len) {
            for (int i = 0; i < len; i++) {
                AdjustAttr child = (AdjustAttr) items[i];
                int flags = ChartHelper.getFlags(child);
                flags = CommonKit.setBit(flags, false, 1);
                ChartHelper.setFlags(child, flags);
                ChartHelper.setDefaultStringArray(chartDocument, child, newNames);
            }

            chartDocument.removeAt(CommonKit.read(chartDocument, objectIndex, 196608, 16208));
            chartDocument.removeAt(CommonKit.read(chartDocument, objectIndex, 196608, 16210));
            rowCount = chartDocument.indexOfAll(items);
            CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16208, rowCount);
            hasFormula = ChartHelper.checkFormula(autoFormat, chartDocument, sheetView, objectIndex);

            if (hasFormula) {
                if (sheetView != null) {
                    formulaText = ChartHelper.getFormulaText(chartDocument, objectIndex, activeIndex);
                    autoFormat = ChartHelper.isAutoFormat(chartDocument, objectIndex);
                    int opts = CommonKit.read(chartDocument, objectIndex, 196608, -197);
                    opts = CommonKit.setBit(opts, autoFormat, 8);
                    CommonKit.setAttribute(chartDocument, objectIndex, 196608, -197, opts);
                }
                if (formulaText.equals("")) {
                    hasFormula = false;
                }
            } else {
                formulaText = "";
            }

            CommonKit.setModified(chartDocument, objectIndex, true);
            CommonKit.setModified(chartDocument, objectIndex, true);

            if(document.getBinder().getActiveSheet().isRecording()) {
                ChartScriptBuilder.setCategoryLabels(newNames);
            }
        }
    }

    public String getResultText() {
        return formulaText;
    }

    /**
     * While a series is selected (selectedIndex >= 0), its own type is reported instead of the
     * chart's.
     */
    public int countRows() {
        return selectedIndex < 0 ? rowIndex : altType;
    }

    /**
     * Same rule as countRows for the subtype.
     */
    public int countColumns() {
        return selectedIndex < 0 ? subType : altSub;
    }

    /**
     * 计算图表变化
     * @param type 主类型
     * @param sub 子类型
     */
    protected int calculate(int type, int sub) {
        // Delegates with option false.
        return applyChange(type, sub, false);
    }

    /**
     * Changes the chart type, or one series' type in mode 6, and returns the resulting chartMode.
     */
    protected int applyChange(int type, int sub, boolean option) {
        if (ChartHelper.isInvalidType(type)) {
            type = 0;
        }

        if (ChartHelper.isInvalidSubType(type, sub)) {
            sub = 0;
        }

        // cacheVersion 1 lets reloadChartData() restore the original record after this type
        // change.
        if (cacheVersion == 0) {
            cacheVersion++;
        }

        chartMode = hasPendingChanges() ? -1 : 0;

        // single is true when exactly one series is selected.
        int[] values = ChartUtil.getSelectedSeries(chartDocument, objectIndex, true);

        boolean single;
        single = values != null && values.length == 1;

        boolean complex = false;
        // complex is a mode-6 change from type 8 to type 9.
        complex = mode == 6 && rowIndex == 8 && type == 9;

        boolean operate = false;
        // A per-series change (applyChartType) happens only in mode 6 and when neither single nor
        // complex applies.
        if (!complex && !single) {
            operate = mode == 6;
        }

        boolean pass = false;

        if (operate) {
            applyChartType(type, sub);
            altSub = sub;
        } else {
            // Otherwise ChartHelper.changeChartType changes the whole chart. A status of -1 or 0
            // re-reads series and categories, and 1 creates new series with chartMode 3.
            int status = ChartHelper.changeChartType(chartControl2, type, sub, mode,
                    activeIndex, sheetView, document, baseIndex, false, option);
            // pass keeps whether the chart was type 9 before the change and is handed to
            // applyTypeChange.
            pass = rowIndex == 9;

            // 高16位为主类型，低16位为子类型
            int values2 = CommonKit.read(chartDocument, objectIndex, 196608, 16209);
            rowIndex = values2 >> 16;
            subType = values2 & '\uffff';
            if (status == -1 || status == 0) {
                items = ChartUtil.getObjects(chartDocument, objectIndex, 720896);
                cachedFormats = ChartUtil.getObjects(chartDocument, objectIndex, 655360);
                rowCount = CommonKit.findGroupIndex(chartDocument, objectIndex, 720896);
                cachedIndex2 = CommonKit.findGroupIndex(chartDocument, objectIndex, 655360);
            } else if (status == 1) {
                items = ChartHelper.createSeries();
                chartMode = hasPendingChanges() ? -1 : 3;
            }

            // For status 0, a type 9 result re-reads the axis flags, and chartMode is set to -1
            // when nothing is visible.
            if (status == 0) {
                if (rowIndex == 9) {
                    readFlags();
                }
                chartMode = hasPendingChanges() ? -1 : chartMode;
            }

            loadCategoryLabels();
            // Every type but 9 gets ChartUtil.applyTypeChange.
            if (rowIndex != 9) {
                ChartUtil.applyTypeChange(chartDocument, objectIndex, pass);
            }
        }


        // Titles, flags and format caches are reloaded in every case, so fields match the changed
        // record.
        applyDefaults();
        loadFlags();
        loadArrays();

        // initTemplate compares against the original record's type.
        initTemplate();
        CommonKit.setModified(chartDocument, objectIndex, true);
        // scale is reset from CommonKit.getFontScale here, while the constructors read
        // CommonKit.getScale.
        scale = CommonKit.getFontScale(chartDocument, objectIndex);
        CommonKit.setModified(chartDocument, objectIndex, true);
        chartControl2.resetState();
        // firstPass becomes false only for type 7.
        firstPass = rowIndex != 7;

        // Outside mode 4, bit 6 of dirtyFlags marks the type change for recording.
        if (mode != 4) {
            dirtyFlags = CommonKit.setBit(dirtyFlags, true, 6);
        }

        // A type 8 to 9 change in mode 6 ends with chartMode 4 and altSub set to the current
        // subtype.
        if (complex) {
            chartMode = 4;
            altSub = subType;
        }
        return chartMode;
    }

    /**
     * Runs typed action 25 on slots 1 and 3 of group 131072 when the original type and the new
     * type differ in group membership.
     */
    private void initTemplate() {
        int flag = CommonKit.read(document, baseIndex, 196608, 16209);
        int prevType = flag >> 16;
        int prevSub = flag & '\uffff';

        // A type is in the group when its subtype is 2 or 5 and the type is below 3, or is 5, 10,
        // 11 or 12. Type 0 with subtype 2 is in; type 1 with subtype 0 is not.
        boolean prevStacked = !((prevType >= 3
                && prevType != 5 || prevSub != 2 && prevSub != 5)
                && (prevType != 10 && prevType != 11 && prevType != 12
                || prevSub != 2 && prevSub != 5));


        boolean currentStacked = !((rowIndex >= 3
                && rowIndex != 5 || subType != 2 && subType != 5)
                && (rowIndex != 10
                && rowIndex != 11
                && rowIndex != 12
                || subType != 2
                && subType != 5));

        // The action runs whenever the two memberships differ, in either direction.
        if (prevStacked == false && currentStacked || prevStacked && !currentStacked) {
            ChartUtil.applyTypedAction(chartDocument, objectIndex, 131072, 1, -1, 25, true);
            ChartUtil.applyTypedAction(chartDocument, objectIndex, 131072, 3, -1, 25, true);
        }
    }

	private void applyChartType(int type, int sub) {
        // The selected series' packed type comes from the original record, or the chart type when
        // it has none.
        int packed = CommonKit.getItemAttr(document, baseIndex, 655360, selectedIndex, 16243, false);
        if (packed==Integer.MAX_VALUE)
            packed = CommonKit.read(document, baseIndex, 196608, CHART_TYPE);
        int currentSub = packed & 0xFFFF;
        int currentType = (packed >> 16);

		// An unchanged type and subtype leave everything as it is, including chartMode.
		if (type == currentType && sub == currentSub) {
			return;
		}

		// Fixed types on either side give chartMode 5 without any change.
		if (ChartUtil.isFixedType(type, sub) || ChartUtil.isFixedType(currentType, currentSub)) {
            chartMode = hasPendingChanges() ? -1 : 5;
            return;
        }

        // Type 9 gives chartMode 4 and picks altSub from the category count: 3 gives 0, 4 gives 1
        // and 5 gives 3.
        if (type == CHART_TYPE_PIE) {
            chartMode = hasPendingChanges() ? -1 : CHART_MODE4;
            int length = cachedFormats.length;
            if (length==3) {
                altSub = 0;
            } else if (length==4) {
                altSub = 1;
            } else if (length==5) {
                altSub = 3;
            }
            return;
        }

        // Type 8 on either side gives chartMode 2.
        if (type==CHART_MODE8 || currentType==CHART_MODE8) {
            chartMode = hasPendingChanges() ? -1 : 2;
            return;
        }

		int seriesCount = ChartUtil.getGroupCount(chartDocument, objectIndex);
		int horizontal = -1;
		int vertical = -1;

		// For each group's first visible series, if the selected series is alone there and is type
		// 3 or 6, the new type counts instead. The first 3 or 6 seen sets horizontal (1 or 0), and
		// the first 0 or 1 sets vertical (1 or 0).
		for (int i = 0; i < seriesCount; i++) {
			int[] relatedSeries = ChartUtil.getVisibleIds(chartDocument, objectIndex, i);
			int seriesType = ChartUtil.getEffectiveType(chartDocument, objectIndex, relatedSeries[0]) >> 16;
			if (selectedIndex == relatedSeries[0] && relatedSeries.length == 1) {
				if (seriesType == 3 || seriesType == 6) {
					seriesType = type;
				}
			}

			if (horizontal == -1) {
				if (seriesType == 3) {
					horizontal = 1;
				} else if (seriesType == 6) {
					horizontal = 0;
				}
			}
			if (vertical == -1) {
				if (seriesType == 0) {
					vertical = 1;
				} else if (seriesType == 1) {
					vertical = 0;
				}
			}
		}

		// Without a match in the groups, the new type decides horizontal and vertical; they stay
		// -1 otherwise.
		if (horizontal == -1) {
			if (type == 3) {
				horizontal = 1;
			} else if (type == 6) {
				horizontal = 0;
			}
		}
		if (vertical == -1) {
			if (type == 0) {
				vertical = 1;
			} else if (type == 1) {
				vertical = 0;
			}
		}

        boolean movedSeries = false;
		boolean updateMainType = true;
        int number;
        // This local mode shadows the field and holds the selected series' -180 value; 1 selects
        // ids with selectIndices' first argument true.
        int mode = CommonKit.read(chartDocument, objectIndex, 655360, selectedIndex, -180);
        int[] array = ChartUtil.selectIndices(chartDocument, objectIndex, mode==1, false, false);
		// With -180 equal to 1, a series alone in its list, or a type the list's first id accepts,
		// only gets the new packed type (plus ITEM_ID3/ITEM_ID actions for types 3 and 6).
		if (mode==1) {
			if (array != null && array.length == 1
                    && array[0] == selectedIndex) {
                CommonKit.setSubValue(chartDocument, objectIndex, 655360, selectedIndex, 16243, (type << 16) + sub);
				if (type == 3 || type == 6) {
                    ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, ITEM_ID3, false);
					ChartUtil.applyStyleAction(chartDocument, objectIndex, ITEM_ID);
				}

			} else if (ChartUtil.isAcceptableItemType(chartDocument, objectIndex, type, array[0])) {
                CommonKit.setSubValue(chartDocument, objectIndex, 655360, selectedIndex, 16243, (type << 16) + sub);
				if (type == 3 || type == 6) {
                    ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, ITEM_ID3, false);
					ChartUtil.applyStyleAction(chartDocument, objectIndex, ITEM_ID);
				}

			} else {
				// Otherwise, when the other list exists and accepts the type, the series moves
				// there with -180 set to 1 when the first list then has one id, else 0. A refusal
				// sets chartMode 6 and changes nothing.
				if (ChartUtil.hasChartData(chartDocument, objectIndex)) {
					array = ChartUtil.selectIndices(chartDocument, objectIndex, false, false, false);
					if (!ChartUtil.isAcceptableItemType(chartDocument, objectIndex, type, array[0])) {
						movedSeries = false;
                        chartMode = hasPendingChanges() ? -1 : CHART_TYPE_LEGEND;
						return;
					}

                    CommonKit.setSubValue(chartDocument, objectIndex, 655360, selectedIndex, 16243, (type << 16) + sub);
					if (type == 3 || type == 6) {
                        ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, ITEM_ID4, false);
						ChartUtil.applyStyleAction(chartDocument, objectIndex, ITEM_ID2);
					}

					int[] array1 = ChartUtil.selectIndices(chartDocument, objectIndex, true, false, false);
                    CommonKit.setSubValue(chartDocument, objectIndex, 655360, selectedIndex, -180, array1.length == 1 ? 1 : 0);
					movedSeries = false;
				} else {
                    // With no chart data the series takes the new type with -180 set to 0.
                    CommonKit.setSubValue(chartDocument, objectIndex, 655360, selectedIndex, 16243, (type << 16) + sub);
                    CommonKit.setSubValue(chartDocument, objectIndex, 655360, selectedIndex, -180, 0);
					if (type == 3 || type == 6) {
                        ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, ITEM_ID4, false);
						ChartUtil.applyStyleAction(chartDocument, objectIndex, ITEM_ID2);
					}
					movedSeries = false;
				}
			}

		} else {
			// With -180 not 1, a series alone in its list takes the new type with
			// ITEM_ID4/ITEM_ID2 actions, and the main type is not updated at the end.
			if (array != null && array.length == 1
                    && array[0] == selectedIndex) {
				array = ChartUtil.selectIndices(chartDocument, objectIndex, true, false, false);
				updateMainType = false;
                CommonKit.setSubValue(chartDocument, objectIndex, 655360, selectedIndex, 16243, (type << 16) + sub);
				if (type == 3 || type == 6) {
                    ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, ITEM_ID4, false);
					ChartUtil.applyStyleAction(chartDocument, objectIndex, ITEM_ID2);
				}

				array = ChartUtil.selectIndices(chartDocument, objectIndex, false, false, false);
				movedSeries = true;
			} else if (ChartUtil.isAcceptableItemType(chartDocument, objectIndex, type, array[0])) {
                CommonKit.setSubValue(chartDocument, objectIndex, 655360, selectedIndex, 16243, (type << 16) + sub);
				if (type == 3 || type == 6) {
                    ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, ITEM_ID4, false);
					ChartUtil.applyStyleAction(chartDocument, objectIndex, ITEM_ID2);
				}

				movedSeries = true;
			} else {
				// When the first id does not accept the type, the other list is tried; a refusal
				// sets chartMode 6, and acceptance moves the series with -180 set to 1.
				array = ChartUtil.selectIndices(chartDocument, objectIndex, true, false, false);
				if (!ChartUtil.isAcceptableItemType(chartDocument, objectIndex, type, array[0])) {
					movedSeries = false;
                    chartMode = hasPendingChanges() ? -1 : CHART_TYPE_LEGEND;
					return;
				} else {
					movedSeries = true;
				}

                CommonKit.setSubValue(chartDocument, objectIndex, 655360, selectedIndex, 16243, (type << 16) + sub);
                CommonKit.setSubValue(chartDocument, objectIndex, 655360, selectedIndex, -180, 1);
				if (type == 3 || type == 6) {
                    ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, ITEM_ID3, false);
					ChartUtil.applyStyleAction(chartDocument, objectIndex, ITEM_ID);
				}
			}
		}

        chartMode = hasPendingChanges() ? -1 : 0;
        // LineChain receives the affected ids and the old and new packed types; for example, type
        // 0 subtype 1 is 1 and type 3 subtype 0 is 196608.
        LineChain.changeChartType(chartDocument, objectIndex,
                array, (rowIndex << 16) + subType, (type << 16) + sub);

		// hasBinding starts from bit 6 of -197 and becomes true when a moved series becomes type
		// 1.
		boolean hasBinding = CommonKit.isBitSet(CommonKit.read(chartDocument, objectIndex, 196608, -197), 6);
		// A moved series to type 0, 2, 3, 4, 5 or 6, or any unmoved series, re-applies the
		// orientation found above.
		if (movedSeries) {
			if (type == 1) {
				hasBinding = true;
			} else if (type == 0 || type == 4 || type == 2 || type == 5 || type == 3 || type == 6) {
                ChartUtil.applyOrientation(chartDocument, objectIndex, horizontal, vertical);
			}
		} else {
            ChartUtil.applyOrientation(chartDocument, objectIndex, horizontal, vertical);
        }

        int id;

        // For slots 0 and 2, bit 9 of the -140 value behind style key 29 is set in the style table
        // 268435489, and the returned id is stored back on the slot.
        id = CommonKit.read(chartDocument, objectIndex, 131072, 0, ANGLE);
        number = CommonKit.setBit(CommonKit.read(chartDocument, 268435489, id, -140),
                true, 9);
        number = CommonKit.setStyleAttr(chartDocument, 268435489, id, -140, number);
        CommonKit.setSubValue(chartDocument, objectIndex, 131072, 0, ANGLE, number);

        id = CommonKit.read(chartDocument, objectIndex, 131072, OLD_ANGLE2, ANGLE);
        number = CommonKit.setBit(CommonKit.read(chartDocument, 268435489, id, -140),
                true, 9);
        number = CommonKit.setStyleAttr(chartDocument, 268435489, id, -140, number);
        CommonKit.setSubValue(chartDocument, objectIndex, 131072, OLD_ANGLE2, ANGLE, number);

        LineChain.refreshSeries(chartDocument, objectIndex, selectedIndex);

        ChartUtil.applyAxisFlag(chartDocument, objectIndex, hasBinding);

        // The selected series is synced from the original record, then updated in the working
        // copy.
        ChartUtil.syncSeries(document, baseIndex, chartDocument, objectIndex, selectedIndex);
        ChartUtil.updateSeries(chartDocument, objectIndex, selectedIndex);

        // When the series' list allows it, the main type is recomputed; a result of type 3 runs
        // all four ITEM_ID actions.
        int keyObject = ChartUtil.getMainType(chartDocument, objectIndex);
		if (keyObject != -1 && updateMainType) {
            CommonKit.setAttribute(chartDocument, objectIndex, 196608, CHART_TYPE, keyObject);
			if ((keyObject >> 16) == 3) {
                ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, ITEM_ID3, false);
                ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, ITEM_ID4, false);
				ChartUtil.applyStyleAction(chartDocument, objectIndex, ITEM_ID);
				ChartUtil.applyStyleAction(chartDocument, objectIndex, ITEM_ID2);
			}
		}
	}

	/**
	 * Adds one series: values {1} in 32760, plus {0} in 32761 when altType is 8. For types other
	 * than 4 and 8, it copies the first sorted series' category reference (bit 1) or its literal
	 * labels.
	 */
	protected void buildChartData() {
		AdjustAttr adjustAttr;
		// With existing series, the first sorted series is the template for the category labels.
		if (items != null) {
            int[] indices = ChartUtil.collectSortedIds(chartDocument, objectIndex, 0, false);
			adjustAttr = ChartUtil.getSeriesData(chartDocument, objectIndex, indices[0]);

            int iId = CommonKit.getItemAttr(chartDocument, objectIndex, 655360, indices[0], 16243, false);
            if (iId == Integer.MAX_VALUE) {
                iId = CommonKit.read(chartDocument, objectIndex, 196608, CHART_TYPE);
            }

		} else {
			adjustAttr = null;
		}

		AdjustAttr attr = new AdjustAttr();

		LineChain.setValues(chartDocument, attr, 32760, new double[]{1});
        if (altType==CHART_MODE8) {
            LineChain.setValues(chartDocument, attr, 32761, new double[]{0});
        }

        int flag = 0;
		if (items != null && altType != CHART_TYPE_SCATTER && altType!=CHART_MODE8) {
			int opt = LineChain.getDataFlags(adjustAttr);

            // Bit 1 of the template's flags says whether categories are a reference (cloned into
            // DATA_RANGE_ID) or literal strings (copied as an array).
            if (CommonKit.isBitSet(opt, 1)) {
				SeriesRefAttr refAttr = LineChain.getRefAttr(adjustAttr, DATA_RANGE_ID, chartDocument, objectIndex);
				if (refAttr != null) {
                    flag = CommonKit.setBit(flag, true, 1);
					SeriesRefAttr refAttr1 = (SeriesRefAttr) refAttr.clone(chartDocument, -1, chartDocument, -1, 268435456);
					LineChain.setRefAttr(attr, DATA_RANGE_ID, chartDocument, objectIndex, refAttr1);
				}
            } else {
				String[] ids1 = LineChain.getTextValues(chartDocument, adjustAttr);
				if (ids1 != null) {
                    flag = CommonKit.setBit(flag, false, 1);
					String[] ids2 = ids1.clone();
					LineChain.setTextValues(chartDocument, attr, ids2);
				}
			}
		}

		LineChain.setDataFlags(attr, flag);

		// The new series is added through ChartUtil.applySeriesData with true.
		ChartUtil.applySeriesData(chartDocument, objectIndex, attr, true);

		// rowID, colID
        rowCount = CommonKit.read(chartDocument, objectIndex, 196608, ROW_IDS);
        // items and cachedFormats are re-read from rows 16208 and 16203, keeping only non-empty
        // entries.
        items = CommonKit.nonEmptyEntries(chartDocument.getRow(rowCount));

        cachedIndex2 = CommonKit.read(chartDocument, objectIndex, 196608, COLUMN_IDS);
        cachedFormats = CommonKit.nonEmptyEntries(chartDocument.getRow(cachedIndex2));

		loadCategoryLabels();

        applyDefaults();

		// The source flag and formula are refreshed as in the series setters.
		hasFormula = LineChain.hasSourceFormula(autoFormat, chartDocument, sheetView, objectIndex);
		if (hasFormula) {
			if (sheetView != null) {
                formulaText = LineChain.getSourceFormula(chartDocument, objectIndex, activeIndex);
			}
			if (formulaText.equals("")) {
				hasFormula = false;
			}

		} else {
			formulaText = "";
		}

		// The CHART_TYPE_PIE check needs 3, 4, 4 or 5 categories for subtypes 0–3; a fit arranges
		// the series, and any other count gives chartMode 3.
		if (rowIndex == CHART_TYPE_PIE) {
			int count = cachedFormats.length;

			if (subType == 0 && count == 3 ||
					subType == 1 && count == 4 ||
					subType == 2 && count == 4 ||
					subType == 3 && count == 5) {
                chartMode = hasPendingChanges() ? -1 : 0;
                LineChain.arrangeSeries(chartDocument, objectIndex, items, subType);

			} else {
                chartMode = hasPendingChanges() ? -1 : 3;
            }

		} else {
			// Other types get chartMode 0 (or -1 with nothing visible) and the new series' values
			// applied.
			chartMode = hasPendingChanges() ? -1 : 0;
            LineChain.applyValues(chartDocument, objectIndex, attr.getValue(), -1, false);
		}

        rowCount = CommonKit.read(chartDocument, objectIndex, 196608, ROW_IDS);
        cachedIndex2 = CommonKit.read(chartDocument, objectIndex, 196608, COLUMN_IDS);

        // Flags, format caches and labels are reloaded after the rows settle.
        loadFlags();
        loadArrays();
		loadCategoryLabels();

        chartControl2.chartIndex = objectIndex;

        CommonKit.setModified(chartDocument, objectIndex, true);
        CommonKit.setModified(chartDocument, objectIndex, true);

        // Recording adds the script step only when the binder's settings are recording.
        if (document.getBinder().getSettings().isRecording()) {
            ChartScriptBuilder.addSeries2();
        }
    }

	protected void reloadChartData(int index) {
		// A negative index is ignored, and nothing is removed.
		if (index < 0) {
			return;
		}
		LineChain.removeSeries(chartDocument, objectIndex, index);

        rowCount = CommonKit.read(chartDocument, objectIndex, 196608, ROW_IDS);
        cachedIndex2 = CommonKit.read(chartDocument, objectIndex, 196608, COLUMN_IDS);
		// With both row indexes present, items and cachedFormats are rebuilt from the first
		// countItems entries of each row.
		if (rowCount != -1 && cachedIndex2 != -1) {
            Object[] rows = chartDocument.getRow(rowCount);
			int len = CommonKit.countItems(rows);
			items = new AdjustAttr[len];
			for (int i = 0; i < len; i++) {
				items[i] = (AdjustAttr) rows[i];
			}
			rows = chartDocument.getRow(cachedIndex2);
			len = CommonKit.countItems(rows);
			cachedFormats = new CountAttr[len];
			for (int i = 0; i < len; i++) {
				cachedFormats[i] = (CountAttr) rows[i];
			}
			loadCategoryLabels();
			hasFormula = LineChain.hasSourceFormula(autoFormat, chartDocument, sheetView, objectIndex);
			if (hasFormula) {
				if (sheetView != null) {
                    formulaText = LineChain.getSourceFormula(chartDocument, objectIndex, activeIndex);
				}
				if (formulaText.equals("")) {
					hasFormula = false;
				}
			} else {
				formulaText = "";
			}
            chartMode = hasPendingChanges() ? -1 : 0;
			// The CHART_TYPE_PIE check again needs 3, 4, 4 or 5 categories, and arranges the
			// series only on a match.
			if (rowIndex == CHART_TYPE_PIE) {
				int count = cachedFormats.length;
				if (subType == 0 && count == 3
						|| subType == 1 && count == 4
						|| subType == 2 && count == 4
						|| subType == 3 && count == 5) {
                    LineChain.arrangeSeries(chartDocument, objectIndex, items, subType);
				} else {
					chartMode = hasPendingChanges() ? -1 : 3;
				}
			}
		} else {
			// Without rows, every data field is cleared, and chartMode becomes -1.
			labels = null;
			items = null;
			cachedFormats = null;
			chartMode = -1;
			rowCount = -1;
			cachedIndex2 = -1;
			hasFormula = false;
			formulaText = "";
		}

		// loadChartData then re-reads everything from the record and recomputes chartMode, so the
		// values set above are replaced.
		loadChartData();

        CommonKit.setModified(chartDocument, objectIndex, true);
        CommonKit.setModified(chartDocument, objectIndex, true);

        // The control's state is reset so the removal shows.
        chartControl2.resetState();

        if (document.getBinder().getSettings().isRecording()) {
            ChartScriptBuilder.removeSeries(index);
        }
    }

	/**
	 * Turns chartMode into a yes or no: type 13 with fewer than two visible series is always
	 * invalid, and a rejected mode or a series count that does not fit type 9 is too.
	 */
	protected boolean isInvalidState() {
        int chartState = chartMode;
        int seriesCount = getSeriesCount();

        if (rowIndex == CHART_TYPE_SURFACE && seriesCount < 2) {
            return true;
        }
        boolean result = false;
        // chartMode 0 fails only for a type 9 count that does not fit: subtype 1 with 3 series
        // gives true.
        if (chartState == 0) {
            if (rowIndex == CHART_TYPE_PIE) {
                if (subType == 0 && seriesCount != 3 ||
                        subType == 1 && seriesCount != 4 ||
                        subType == 2 && seriesCount != 4 ||
                        subType == 3 && seriesCount != 5) {
                    result = true;
                }
            }
            return result;
        }

        // Mode 2 always fails; mode 3, or -1 on a type 9 chart, fails on a count mismatch or -1;
        // modes 4–6 fail; 1 and other -1 cases pass.
        if (chartState == 2) {
            result = true;

        } else if (chartState == 3 || chartState == -1 && rowIndex == CHART_TYPE_PIE) {
            if (subType == 0 && (seriesCount != 3 || chartState == -1)) {
                result = true;
            } else if (subType == 1 && (seriesCount != 4 || chartState == -1)) {
                result = true;
            } else if (subType == 2 && (seriesCount != 4 || chartState == -1)) {
                result = true;
            } else if (subType == 3 && (seriesCount != 5 || chartState == -1)) {
                result = true;
            }

        } else if (chartState >= CHART_MODE4 && chartState <= CHART_TYPE_LEGEND) {
            result = true;
        }
        return result;
    }

	/**
	 * LineChain builds the names from dataType, mode, chartSubtype and the current sheet.
	 */
	protected String[] getSeriesNames() {
        return LineChain.getSeriesNames(dataType, mode, chartSubtype, currentObject);
	}

	/**
	 * A mode-0 edit with chartSubtype 2 reports customTitle, or the sheet's name when that is
	 * null; otherwise the current area's text.
	 */
	protected String describeRange() {
		if (mode==0 &&
				chartSubtype==2) {
			return customTitle==null ? currentObject.getName() : customTitle;
		}
		return currentObject.getArea().getText();
	}

	protected String describeSeries() {
        return LineChain.getSeriesText(mode, chartSubtype, currentObject);
	}

	/**
	 * Addresses the current sheet's current row and column.
	 */
	protected CellAddress createFormat() {
		CellAddress info = new CellAddress();
		info.setSheet(currentObject.getIndex());
		info.setRow(currentObject.getRow());
		info.setColumn(currentObject.getColumn());
		return info;
	}

	/**
	 * chartSubtype 2 gives 0, 1 gives 2, and anything else gives 1.
	 */
	protected int getLayoutType() {
		if (chartSubtype==2) {
			return 0;
		} else if (chartSubtype==1) {
			return 2;
		} else {
			return 1;
		}
	}

	public Object[] getCurrentValues() {
		return items;
	}

	/**
	 * Counts only visible series; null items give 0.
	 */
	public int getSeriesCount() {
		return items==null ?
				0 :
				countVisible();
	}

	public boolean isLegendVisible() {
		return inUpdate;
	}

	/**
	 * showGrid mirrors bit 4 of -197, as readFlags reads it or setGridVisible writes it.
	 */
	public boolean isGridVisible() {
		return showGrid;
	}

	/**
	 * autoScaleY mirrors bit 5 of -197, as readFlags reads it or setAxisVisible writes it.
	 */
	public boolean isAxisVisible() {
		return autoScaleY;
	}

	public boolean isBusy() {
		return dirty;
	}

	public boolean isLabelVisible() {
		return italic;
	}

	public boolean isDataTableVisible() {
		return dataTableVisible;
	}

	/**
	 * firstPass is set by readFlags and applyChange.
	 */
	public boolean isAutoScale() {
		return firstPass;
	}

	/**
	 * autoScale is true unless the primary axis type is 6 or 3.
	 */
	public boolean isMarkersVisible() {
		return autoScale;
	}

	/**
	 * allowClear is set by readFlags.
	 */
	public boolean isLocked() {
		return allowClear;
	}

	/**
	 * Whether the secondary value axis can be switched on, as readFlags works it out from the axis
	 * groups and their chart types.
	 */
	public boolean isLabelAllowed() {
		return firstPassAlt;
	}

	public boolean isRoundedCorners() {
		return roundedCorners;
	}

	/**
	 * The getters from here down return the border bits loaded by loadFlags or written by
	 * setBorderEdge and setDashedEdge.
	 */
	public boolean isChartLinked() {
		return changed;
	}

	public boolean isDropLines() {
		return busy;
	}

	public boolean isHiLoLines() {
		return borderInner;
	}

	public boolean isExplodedPie() {
		return bottomBorderOn;
	}

	public boolean isAdvancedMode() {
		return borderOuter;
	}

	public boolean isGridShown() {
		return invertedColors;
	}

	public boolean isErrorBars() {
		return locked;
	}

	public boolean isDirty() {
		return rightBorderDash;
	}

	public boolean isAxisShown() {
		return bottomRightDash;
	}

	public boolean hasChanges() {
		return blank;
	}

	public boolean hasSelection() {
		return allowAutoFit;
	}

	public boolean isOpen() {
		return active;
	}

	/**
	 * alignment is the 16220 value, or 0 when custom floats are set.
	 */
	public int getLabelPosition() {
		return alignment;
	}

	public boolean isFinished() {
		return busy2;
	}

	public boolean isLogScale() {
		return autoFit;
	}

	/**
	 * Writes bit 4 of -197 and sets dirtyFlags bit 1. Turning it on resets slot 0's borders
	 * through clearBorderStyle, resetBorderFlags and applyBorderDefaults.
	 */
	public void setGridVisible(boolean visible) {
        int flagBits = CommonKit.setBit(CommonKit.read(chartDocument,
                objectIndex, 196608, -197), visible, 4);
        CommonKit.setAttribute(chartDocument,
                objectIndex, 196608, -197, flagBits);

        dirtyFlags = CommonKit.setBit(dirtyFlags, true, 1);
        CommonKit.setModified(chartDocument, objectIndex, true);

		if (visible) {
			clearBorderStyle(0);
			resetBorderFlags(0);
			applyBorderDefaults(0);
		}
		// The primary handle's visibility follows, when the control and handle exist.
		if (chartControl2 != null
				&& chartControl2.getAuxHandles().getPrimaryHandle(0) != null) {
			chartControl2.getAuxHandles().getPrimaryHandle(0).setVisible(visible);
		}

		showGrid = visible;
	}

	/**
	 * Same as setGridVisible for bit 5, slot 1 and the secondary handle.
	 */
	public void setAxisVisible(boolean visible) {
        int flagBits = CommonKit.setBit(CommonKit.read(chartDocument,
                objectIndex, 196608, -197), visible, 5);
        CommonKit.setAttribute(chartDocument,
                objectIndex, 196608, -197, flagBits);

        dirtyFlags = CommonKit.setBit(dirtyFlags, true, 1);
        CommonKit.setModified(chartDocument, objectIndex, true);

		if (visible) {
			clearBorderStyle(1);
			resetBorderFlags(1);
			applyBorderDefaults(1);
		}

		if (chartControl2 != null
				&& chartControl2.getAuxHandles().getSecondaryHandle(0) != null) {
			chartControl2.getAuxHandles().getSecondaryHandle(0).setVisible(visible);
		}

		autoScaleY = visible;
	}

	/**
	 * Writes bit 9 of -197 and, when on, resets slot 4's borders; no dirtyFlags bit is set.
	 */
	public void setDataTableVisible(boolean visible) {
        int flagBits = CommonKit.setBit(CommonKit.read(chartDocument,
                objectIndex, 196608, -197), visible, 9);
        CommonKit.setAttribute(chartDocument,
                objectIndex, 196608, -197, flagBits);

        CommonKit.setModified(chartDocument, objectIndex, true);

		if (visible) {
			clearBorderStyle(4);
			resetBorderFlags(4);
			applyBorderDefaults(4);
		}

		dataTableVisible = visible;
	}

    public void setBold(boolean value)
    {
        // 131072 * 1 + 65536 * 1 is 196608, the group the other -197 reads use; bit 6 is written.
        int i = CommonKit.setBit(CommonKit.read(chartDocument, objectIndex,
                131072 * 1 + 65536 * 1, -197), value, 6);
        CommonKit.setAttribute(chartDocument, objectIndex,
                131072 * 1 + 65536 * 1, -197, i);
        // bol is the original record's bit 6 when baseIndex > 0, or else the field.
        boolean bol = dirty;
        if(baseIndex > 0)
        {
            bol = CommonKit.isBitSet(CommonKit.read(document, baseIndex,
                    131072 * 1 + 65536 * 1, -197), 6);
        }

        // A value equal to the original copies the hover group's -180 values and attribute 59 back
        // from the original; a different value clears -180 on the hover group and copies the
        // original's attribute 58 into 59.
        if(value == bol)
        {
            // The copy-back runs only when bit 7 is off in the new flags.
            if(hoverIndex >= 0 && !CommonKit.isBitSet(i, 7))
            {
                int[] arr = ChartUtil.getVisibleIds(chartDocument, objectIndex, hoverIndex);
                int cs = 0;
                for(int r = 0; r < arr.length; r++)
                {
                    // 65536 * 10 is 655360, the series group.
                    cs = CommonKit.read(document, baseIndex,
                            65536 * 10, arr[r], -180);
                    CommonKit.setSubValue(chartDocument, objectIndex,
                            65536 * 10, arr[r], -180, cs);
                }
                cs = CommonKit.read(document, baseIndex, 131072 * 1 + 65536 * 1, 59);
                // copyAttribute carries the value between attribute tables with key 268435375 +
                // 128 = 268435503.
                cs = CoreUtils.copyAttribute(document.getBinder().getAttrTable(), chartDocument.getBinder().getAttrTable(),
                        268435375 + 128, cs, chartDocument.size());
                CommonKit.setAttribute(chartDocument, objectIndex,
                        131072 * 1 + 65536 * 1, 59, cs);
            }

            applyBorderToSeries(false);
        }
        else
        {
            if(hoverIndex >= 0)
            {
                int[] arr = ChartUtil.getVisibleIds(chartDocument, objectIndex, hoverIndex);
                for(int r = 0; r < arr.length; r++)
                {
                    CommonKit.setSubValue(chartDocument, objectIndex,
                            65536 * 10, arr[r], -180, 0);
                }
                int cs = CommonKit.read(document, baseIndex, 131072 * 1 + 65536 * 1, 58);
                cs = CoreUtils.copyAttribute(document.getBinder().getAttrTable(), chartDocument.getBinder().getAttrTable(),
                        268435375 + 128, cs, chartDocument.size());
                CommonKit.setAttribute(chartDocument, objectIndex,
                        131072 * 1 + 65536 * 1, 59, cs);
            }

            applyBorderToSeries(false);
            if(value)
            {
                i = CommonKit.read(chartDocument, objectIndex, 131072, 3, 29, -140);
                i = CommonKit.setBit(i, true, 8);
                CommonKit.setSubAttr(chartDocument, objectIndex,
                        131072, 3, 29, -140, i);
            }
        }

        CommonKit.setModified(chartDocument, objectIndex, true);
        // Turning it on sets bit 8 of slot 3's style-29 -140 value and resets slot 2's borders.
        if(value)
        {
            i = CommonKit.read(chartDocument, objectIndex, 131072, 3, 29, -140);
            i = CommonKit.setBit(i, true, 8);
            CommonKit.setSubAttr(chartDocument, objectIndex,
                    131072, 3, 29, -140, i);
            clearBorderStyle(2);
            resetBorderFlags(2);
            applyBorderDefaults(2);
        }
        // The bold menu item follows when the caller's control has one.
        if(chartControl != null && chartControl.getModel().getBoldItem(1) != null)
            chartControl.getModel().getBoldItem(1).setSelected(value);
        dirty = value;
    }

    /**
     * Same as setBold for bit 7 of -197, checking bit 6 of the new flags before copying back, and
     * setting bit 8 on slot 2 and resetting slot 3's borders when on.
     */
    public void setItalic(boolean value)
    {
        int i = CommonKit.setBit(CommonKit.read(chartDocument, objectIndex,
                131072 * 1 + 65536 * 1, -197), value, 7);
        CommonKit.setAttribute(chartDocument, objectIndex,
                131072 * 1 + 65536 * 1, -197, i);
        boolean bol = italic;
        if(baseIndex > 0)
        {
            bol = CommonKit.isBitSet(CommonKit.read(document, baseIndex,
                    131072 * 1 + 65536 * 1, -197), 7);
        }

        if(value == bol)
        {
            if(hoverIndex >= 0 && !CommonKit.isBitSet(i, 6))
            {
                int[] arr = ChartUtil.getVisibleIds(chartDocument, objectIndex, hoverIndex);
                int cs = 0;

                for(int r = 0; r < arr.length; r++)
                {
                    cs = CommonKit.read(document, baseIndex,
                            65536 * 10, arr[r], -180);
                    CommonKit.setSubValue(chartDocument, objectIndex,
                            65536 * 10, arr[r], -180, cs);
                }
                cs = CommonKit.read(document, baseIndex, 131072 * 1 + 65536 * 1, 59);
                cs = CoreUtils.copyAttribute(document.getBinder().getAttrTable(), chartDocument.getBinder().getAttrTable(),
                        268435375 + 128, cs, chartDocument.size());
                CommonKit.setAttribute(chartDocument, objectIndex,
                        131072 * 1 + 65536 * 1, 59, cs);
            }

            applyBorderToSeries(false);
        }
        else
        {
            if(hoverIndex >= 0)
            {
                int[] arr = ChartUtil.getVisibleIds(chartDocument, objectIndex, hoverIndex);
                for(int r = 0; r < arr.length; r++)
                {
                    CommonKit.setSubValue(chartDocument, objectIndex,
                            65536 * 10, arr[r], -180, 0);
                }
                int cs = CommonKit.read(document, baseIndex, 131072 * 1 + 65536 * 1, 58);
                cs = CoreUtils.copyAttribute(document.getBinder().getAttrTable(), chartDocument.getBinder().getAttrTable(),
                        268435375 + 128, cs, chartDocument.size());
                CommonKit.setAttribute(chartDocument, objectIndex,
                        131072 * 1 + 65536 * 1, 59, cs);
            }

            applyBorderToSeries(false);
            if(value)
            {
                i = CommonKit.read(chartDocument, objectIndex, 131072, 2, 29, -140);
                i = CommonKit.setBit(i, true, 8);
                CommonKit.setSubAttr(chartDocument, objectIndex,
                        131072, 2, 29, -140, i);
            }
        }
        CommonKit.setModified(chartDocument, objectIndex, true);

        if(value)
        {
            clearBorderStyle(3);
            resetBorderFlags(3);
            applyBorderDefaults(3);
        }
        if(chartControl != null && chartControl.getModel().getItalicItem(1) != null)
            chartControl.getModel().getItalicItem(1).setSelected(value);
        italic = value;
    }

    /**
     * Clears bit 7 of the slot's style-29 -140 value, writing only when it was set.
     */
    public void clearBorderStyle(int index)
    {
        int i = CommonKit.read(chartDocument, objectIndex, 131072, index, 29, -140);
        if(CommonKit.isBitSet(i, 7))
        {
            i = CommonKit.setBit(i, false, 7);
            CommonKit.setSubAttr(chartDocument, objectIndex,
                    131072, index, 29, -140, i);
        }
    }

    public void resetBorderFlags(int index)
    {
        int i = CommonKit.read(chartDocument, objectIndex,
                131072, index, -189);

        // Unless bit 15 of -189 is already set, bits 12–14 are cleared and 15 set: 0x7000 becomes
        // 0x8000.
        if(!CommonKit.isBitSet(i, 15))
        {
            int bol = CommonKit.setBit(CommonKit.setBit(CommonKit.setBit(CommonKit.setBit(i, false, 12),
                    false, 13), false, 14), true, 15);
            CommonKit.setSubValue(chartDocument, objectIndex,
                    131072, index, -189, bol);
        }
    }

    public void applyBorderDefaults(int index)
    {
        // Only slots 0 and 2 change, and only when ChartUtil.isFormatLocked is false; bits 4–7
        // become 0, 1, 0, 0.
        if(!ChartUtil.isFormatLocked(chartDocument, objectIndex))
        {
            if(index == 0 || index == 2)
            {
                int i = CommonKit.read(chartDocument, objectIndex,
                        131072, index, -189);
                i = CommonKit.setBit(i, false, 4);
                i = CommonKit.setBit(i, true, 5);
                i = CommonKit.setBit(i, false, 6);
                i = CommonKit.setBit(i, false, 7);
                CommonKit.setSubValue(chartDocument, objectIndex,
                        131072, index, -189, i);
            }
        }
    }

    /**
     * Edge 0 writes slot 0 bit 1, 2 writes slot 1 bit 1, 1 writes slot 0 bit 6, 3 writes slot 1
     * bit 6, 4 writes slot 4 bit 1 and 5 writes slot 4 bit 6, each with its field. Other edges
     * only mark the record modified.
     */
    public void setBorderEdge(int edge, boolean value)
    {
        if(edge == 0)
        {
            changed = value;
            int i = CommonKit.setBit(CommonKit.read(chartDocument, objectIndex,
                    131072, 0, -190), value, 1);
            CommonKit.setSubValue(chartDocument, objectIndex,
                    131072, 0, -190, i);
        }
        else if(edge == 2)
        {
            bottomBorderOn = value;
            int i = CommonKit.setBit(CommonKit.read(chartDocument, objectIndex,
                    131072, 1, -190), value, 1);
            CommonKit.setSubValue(chartDocument, objectIndex,
                    131072, 1, -190, i);
        }
        else if(edge == 1)
        {
            busy = value;
            int i = CommonKit.setBit(CommonKit.read(chartDocument, objectIndex,
                    131072, 0, -190), value, 6);
            CommonKit.setSubValue(chartDocument, objectIndex,
                    131072, 0, -190, i);
        }
        else if(edge == 3)
        {
            borderInner = value;
            int i = CommonKit.setBit(CommonKit.read(chartDocument, objectIndex,
                    131072, 1, -190), value, 6);
            CommonKit.setSubValue(chartDocument, objectIndex,
                    131072, 1, -190, i);
        }
        else if(edge == 4)
        {
            invertedColors = value;
            int i = CommonKit.setBit(CommonKit.read(chartDocument, objectIndex,
                    131072, 4, -190), value, 1);
            CommonKit.setSubValue(chartDocument, objectIndex,
                    131072, 4, -190, i);
        }
        else if(edge == 5)
        {
            borderOuter = value;
            int i = CommonKit.setBit(CommonKit.read(chartDocument, objectIndex,
                    131072, 4, -190), value, 6);
            CommonKit.setSubValue(chartDocument, objectIndex,
                    131072, 4, -190, i);
        }

        CommonKit.setModified(chartDocument, objectIndex, true);
    }

    /**
     * Edge 0 writes slot 2 bit 1, 2 writes slot 3 bit 1, 1 writes slot 2 bit 6 and 3 writes slot 3
     * bit 6, each with its field.
     */
    public void setDashedEdge(int edge, boolean value)
    {
        if(edge == 0)
        {
            locked = value;
            int i = CommonKit.setBit(CommonKit.read(chartDocument, objectIndex,
                    131072, 2, -190), value, 1);
            CommonKit.setSubValue(chartDocument, objectIndex,
                    131072, 2, -190, i);
        }
        else if(edge == 2)
        {
            blank = value;
            int i = CommonKit.setBit(CommonKit.read(chartDocument, objectIndex,
                    131072, 3, -190), value, 1);
            CommonKit.setSubValue(chartDocument, objectIndex,
                    131072, 3, -190, i);
        }
        else if(edge == 1)
        {
            rightBorderDash = value;
            int i = CommonKit.setBit(CommonKit.read(chartDocument, objectIndex,
                    131072, 2, -190), value, 6);
            CommonKit.setSubValue(chartDocument, objectIndex,
                    131072, 2, -190, i);
        }
        else if(edge == 3)
        {
            bottomRightDash = value;
            int i = CommonKit.setBit(CommonKit.read(chartDocument, objectIndex,
                    131072, 3, -190), value, 6);
            CommonKit.setSubValue(chartDocument, objectIndex,
                    131072, 3, -190, i);
        }

        CommonKit.setModified(chartDocument, objectIndex, true);
    }

    public void setFrameVisible(boolean visible)
    {
        int i = CommonKit.setBit(CommonKit.read(chartDocument, objectIndex,
                131072 * 1 + 65536 * 1, -197), visible, 3);
        CommonKit.setAttribute(chartDocument, objectIndex,
                131072 * 1 + 65536 * 1, -197, i);
        // dirtyFlags bit 3 makes the insert methods record alignment.
        dirtyFlags = CommonKit.setBit(dirtyFlags, true, 3);
        CommonKit.setModified(chartDocument, objectIndex, true);

        active = visible;
        // Hiding the frame without manual layout resets the plot rectangle to -1 on all four
        // sides; it uses chartControl, which stays null for some constructors.
        if(!chartControl.isManualLayout() && !visible)
        {
            chartControl.getModel().setPlotLeft(-1);
            chartControl.getModel().setPlotTop(-1);
            chartControl.getModel().setPlotWidth(-1);
            chartControl.getModel().setPlotHeight(-1);
        }
    }

    public void setLineStyle(int style)
    {
        alignment = style;
        // 65536 * 7 is 458752, the group loadFlags reads 16220 from.
        CommonKit.setAttribute(chartDocument, objectIndex,
                65536 * 7, 16220, style);
        // Typed actions run on 16221–16224, the four keys loadFlags checks before it trusts 16220.
        ChartUtil.applyTypedAction(chartDocument, objectIndex,
                65536 * 7, -1, -1, 16221, false);
        ChartUtil.applyTypedAction(chartDocument, objectIndex,
                65536 * 7, -1, -1, 16222, false);
        ChartUtil.applyTypedAction(chartDocument, objectIndex,
                65536 * 7, -1, -1, 16223, false);
        ChartUtil.applyTypedAction(chartDocument, objectIndex,
                65536 * 7, -1, -1, 16224, false);
        // Styles 1 and 3 write 0 to 16225, styles 2, 4 and 5 write 1, and other styles leave it
        // unchanged.
        if(style != 1 && style != 3)
        {
            if(style == 4 || style == 2 || style == 5)
                CommonKit.setAttribute(chartDocument, objectIndex,
                        65536 * 7, 16225, 1);
        }
        else
        {
            CommonKit.setAttribute(chartDocument, objectIndex,
                    65536 * 7, 16225, 0);
        }
        // Without manual layout, 16211–16214 in group 262144 (131072 * 2) become -1.
        if(!chartControl.isManualLayout())
        {
            CommonKit.setAttribute(chartDocument, objectIndex,
                    131072 * 2, 16211, -1);
            CommonKit.setAttribute(chartDocument, objectIndex,
                    131072 * 2, 16212, -1);
            CommonKit.setAttribute(chartDocument, objectIndex,
                    131072 * 2, 16213, -1);
            CommonKit.setAttribute(chartDocument, objectIndex,
                    131072 * 2, 16214, -1);
        }
        dirtyFlags = CommonKit.setBit(dirtyFlags, true, 3);
        CommonKit.setModified(chartDocument, objectIndex, true);
    }

    /**
     * Writes 16628 as 1 or 0; no dirtyFlags bit is set.
     */
    public void setShadow(boolean shadow) {
        this.allowAutoFit = shadow;
        CommonKit.setAttribute(chartDocument, objectIndex,
                65536 * 7, 16628, shadow ? 1 : 0);
    }

    /**
     * Writes bit 2 of -197 and sets dirtyFlags bit 5.
     */
    public void setUnderline(boolean underline)
    {
        int i = CommonKit.setBit(CommonKit.read(chartDocument, objectIndex,
                131072 * 1 + 65536 * 1, -197), underline, 2);
        CommonKit.setAttribute(chartDocument, objectIndex,
                131072 * 1 + 65536 * 1, -197, i);
        dirtyFlags = CommonKit.setBit(dirtyFlags, true, 5);
        CommonKit.setModified(chartDocument, objectIndex, true);
        this.busy2 = underline;
    }

    /**
     * 131072 * 3 is 393216; bit 0 of -192 is written, and dirtyFlags bit 5 is set.
     */
    public void setWrapText(boolean wrap)
    {
        int i = CommonKit.setBit(CommonKit.read(chartDocument, objectIndex,
                131072 * 3, -192), wrap, 0);
        CommonKit.setAttribute(chartDocument, objectIndex,
                131072 * 3, -192, i);
        dirtyFlags = CommonKit.setBit(dirtyFlags, true, 5);
        CommonKit.setModified(chartDocument, objectIndex, true);
        autoFit = wrap;
    }

    /**
     * combinedFlags is the OR of the chart, series and style format flags, as loaded or last set.
     */
    public int getFormatLevel()
    {
        return combinedFlags;
    }

    public String getFormatCode()
    {
        return commonText;
    }

    /**
     * columnCount holds the bits that differ from the chart-wide flags, or the last keep mask.
     */
    public int countSeries()
    {
        return columnCount;
    }

    public void setFormatFlags(int level, int left)
    {
        // level 0 resets format flags on the chart, every series and every style. A non-empty
        // common string is written back on the chart, and series formats are cleared.
        if(level == 0)
        {
            // Nothing is reset when combinedFlags is already 0.
            if(combinedFlags != 0)
            {
                ChartUtil.applyTypedAction(chartDocument, objectIndex,
                        131072 * 1 + 65536 * 1, -1, -1, 31, true);
                if(!"".equals(commonText))
                    CommonKit.setFormatString(chartDocument,
                            objectIndex, 131072 * 1 + 65536 * 1, 31, 125, commonText);
                if(childIds != null)
                {
                    int cs = childIds.length;
                    for(int r = 0; r < cs; r++)
                    {
                        ChartUtil.applyTypedAction(chartDocument, objectIndex,
                                65536 * 10,
                                childIds[r], -1, 31, true);
                        ChartActions.clearSeriesFormat(chartDocument, objectIndex,
                                childIds[r], 0, 0);
                    }
                }
                if(attachIds != null)
                {
                    int cs = attachIds.length;
                    for(int r = 0; r < cs; r++)
                    {
                        ChartUtil.applyTypedAction(chartDocument, objectIndex,
                                65536 * 5,
                                attachIds[r], -1, 31, true);
                    }
                }
            }
        }
        else if(left == 0)
        {
            // A left of 0 resets series and styles and stores level as the chart-wide value.
            if(childIds != null)
            {
                int cs = childIds.length;
                for(int r = 0; r < cs; r++)
                {
                    ChartUtil.applyTypedAction(chartDocument, objectIndex,
                            65536 * 10,
                            childIds[r], -1, 31, true);
                }
            }
            if(attachIds != null)
            {
                int cs = attachIds.length;
                for(int r = 0; r < cs; r++)
                {
                    ChartUtil.applyTypedAction(chartDocument, objectIndex,
                            65536 * 5,
                            attachIds[r], -1, 31, true);
                }
            }
            CommonKit.setSubValue(chartDocument, objectIndex, 131072 * 1 +
                    65536 * 1, 31, -134, level);
        }
        else
        {
            // each bit set in the mask takes its value from baseFlags, the others from level
            int cs = 0;

            // Example: left 3, baseFlags 5 and level 6 take bits 0–1 from baseFlags (1) and bits
            // 2–5 from level (4), so cs is 5.
            if(((left >> 0) & 1) == 1)
                cs |= (baseFlags & 1);
            else
                cs |= (level & 1);

            if(((left >> 1) & 1) == 1)
                cs |= (baseFlags & 2);
            else
                cs |= (level & 2);

            if(((left >> 2) & 1) == 1)
                cs |= (baseFlags & 4);
            else
                cs |= (level & 4);

            if(((left >> 3) & 1) == 1)
                cs |= (baseFlags & 8);
            else
                cs |= (level & 8);

            if(((left >> 4) & 1) == 1)
                cs |= (baseFlags & 0x10);
            else
                cs |= (level & 0x10);

            if(((left >> 5) & 1) == 1)
                cs |= (baseFlags & 0x20);
            else
                cs |= (level & 0x20);

            CommonKit.setSubValue(chartDocument, objectIndex, 131072 * 1 +
                    65536 * 1, 31, -134, cs);

            if(childIds != null)
            {
                int length = childIds.length;
                for(int r = 0; r < length; r++)
                {
                    // Series whose cached value is 0 are skipped.
                    if(categoryIndexes[r] != 0)
                        ChartActions.applySeriesFormat(chartDocument,
                                objectIndex, categoryIndexes[r], level, cs, left, childIds[r], true);
                }
            }
            if(attachIds != null)
            {
                int length = attachIds.length;
                for(int r = 0; r < length; r++)
                {
                    // The owning series index k defaults to 0 when no childIds entry matches the
                    // style's high 16 bits.
                    int k = 0;
                    for(int j = 0; j < childIds.length; j++)
                    {
                        if((attachIds[r] >> 16) == childIds[j])
                            k = j;
                    }
                    int cc = categoryIndexes[k];
                    // A style's value inherits the merged flags only when its bit 6 is clear and
                    // it is not Integer.MAX_VALUE.
                    if(cc != Integer.MAX_VALUE &&
                            (((cc >> 6) & 1) == 0))
                        cc |= cs;
                    if(attachAttributes[r] != 0)
                        ChartActions.applySeriesFormat(chartDocument,
                                objectIndex, attachAttributes[r], level, cc, left, attachIds[r], false);
                }
            }
        }
        // The fields follow the call: combinedFlags takes level, columnCount takes left, and
        // hasAxis is level != 0.
        dirtyFlags = CommonKit.setBit(dirtyFlags, true, 4);
        combinedFlags = level;
        columnCount = left;
        hasAxis = combinedFlags != 0;
        CommonKit.setModified(chartDocument, objectIndex, true);
    }

    public void setFormatCode(String code)
    {
        // The id lists are re-read before the string is written to the chart and typed actions run
        // for every series and style.
        attachIds = ChartUtil.getStyleIds(chartDocument, objectIndex);
        childIds = ChartUtil.getItemIds(chartDocument, objectIndex);
        CommonKit.setFormatString(chartDocument, objectIndex,
                131072 * 1 + 65536 * 1, 31, 125, code);

        if(childIds != null)
        {
            int length = childIds.length;
            for(int r = 0; r < length; r++)
            {
                ChartUtil.applyTypedAction(chartDocument, objectIndex,
                        65536 * 10,
                        childIds[r], 31, 125, true);

            }
        }

        if(attachIds != null)
        {
            int length = attachIds.length;
            for(int r = 0; r < length; r++)
            {
                ChartUtil.applyTypedAction(chartDocument, objectIndex,
                        65536 * 5,
                        attachIds[r], 31, 125, true);
            }
        }
        dirtyFlags = CommonKit.setBit(dirtyFlags, true, 4);
        commonText = code;
        CommonKit.setModified(chartDocument, objectIndex, true);
    }

    /**
     * Reports the series orientation bit (autoFormat).
     */
    public boolean isEnabled()
    {
        return autoFormat;
    }

    public void setHeaderText(String text)
    {
        // A null or changed text triggers the update, while an equal text does nothing; empty or
        // null removes slot 4 of group 786432 (262144 * 3).
        if(text == null || !text.equals(headerText))
        {
            if(text == null || text.length() == 0)
            {
                headerObject = null;
                ChartUtil.applyAction(chartDocument, objectIndex,
                        262144 * 3, 4);
            }
            else
            {
                if(headerObject == null)
                {
                    // A new header is a TextLeaf with attribute 10's value, the text plus a
                    // newline, and rotation -255 set to 90 on style 26.
                    headerObject = new TextLeaf(CommonKit.read(
                            chartDocument, objectIndex, 131072 * 1 + 65536 * 1, 10),
                            text.concat("\n").toCharArray(), chartDocument);
                    app.chart.data.BinderImpl.setObjectValue(chartDocument, objectIndex,
                            262144 * 3, 4, headerObject);
                    CommonKit.setSubAttr(chartDocument, objectIndex,
                            262144 * 3, 4, 26, -255, 90);
                }
                else if(headerObject.getDoorsObjectType() == 4325376)
                {
                    ((TextLeaf)headerObject).setText(text.concat("\n").toCharArray());
                }
                else
                {
                    // A JalsaLio header with a negative attribute 10 first calls
                    // CommonKit.getDefaultAttr.
                    if(CommonKit.read(chartDocument, objectIndex,
                            131072 * 1 + 65536 * 1, 10) < 0)
                        CommonKit.getDefaultAttr(chartDocument);
                    ChartUtil.updateText(chartDocument, objectIndex, 262144 * 3,
                            4, text.concat("\n"), ((JalsaLioData)headerObject).getTextAttributes());
                }
            }
            // headerText keeps the caller's text, and dirtyFlags bit 0 marks a title change.
            CommonKit.setModified(chartDocument, objectIndex, true);
            headerText = text;
            dirtyFlags = CommonKit.setBit(dirtyFlags, true, 0);
        }
    }

    protected String getHeaderText() {
        return headerText;
    }

    protected void setFooterText(String text) {
        if(text == null || !text.equals(footerText))
        {
            // Same flow for slot 9, plus -1 in 16215–16218 after a write; no dirtyFlags bit is
            // set.
            if(text == null || text.length() == 0)
            {
                footerObject = null;
                ChartUtil.applyAction(chartDocument, objectIndex,
                        262144 * 3, 9);
            }
            else
            {
                if(footerObject == null)
                {
                    footerObject = new TextLeaf(CommonKit.read(chartDocument,
                            objectIndex, 131072 * 1 + 65536 * 1, 10),
                            text.concat("\n").toCharArray(), chartDocument);
                    app.chart.data.BinderImpl.setObjectValue(chartDocument, objectIndex,
                            262144 * 3, 9, footerObject);
                }
                else if(footerObject.getDoorsObjectType() == 4325376)
                {
                    ((TextLeaf)footerObject).setText(text.concat("\n").toCharArray());
                }
                else
                {
                    ChartUtil.updateText(chartDocument, objectIndex, 262144 * 3,
                            9, text.concat("\n"), ((JalsaLioData)footerObject).getTextAttributes());
                }
                CommonKit.setSubValue(chartDocument,
                        objectIndex, 262144 * 3, 9, 16215, -1);
                CommonKit.setSubValue(chartDocument,
                        objectIndex, 262144 * 3, 9, 16216, -1);
                CommonKit.setSubValue(chartDocument,
                        objectIndex, 262144 * 3, 9, 16217, -1);
                CommonKit.setSubValue(chartDocument,
                        objectIndex, 262144 * 3, 9, 16218, -1);
            }
            CommonKit.setModified(chartDocument, objectIndex, true);
            footerText = text;
        }
    }

    /**
     * Same flow for slot 2; a new object is rotated 90 unless ChartUtil.isHorizontal holds for the
     * chart kind.
     */
    public void setBodyText(String text)
    {
        if(text == null || !text.equals(bodyText))
        {
            if(text == null || text.length() == 0)
            {
                bodyObject = null;
                ChartUtil.applyAction(chartDocument, objectIndex,
                        262144 * 3, 2);
            }
            else
            {
                if(bodyObject == null)
                {
                    bodyObject = new TextLeaf(CommonKit.read(chartDocument,
                            objectIndex, 131072 * 1 + 65536 * 1, 10),
                            text.concat("\n").toCharArray(), chartDocument);
                    if(!ChartUtil.isHorizontal(
                            LineChain.getChartKind(chartDocument, objectIndex, true, rowIndex, subType)))
                    {
                        CommonKit.setSubAttr(chartDocument, objectIndex,
                                262144 * 3, 2, 26, -255, 90);
                    }
                    app.chart.data.BinderImpl.setObjectValue(chartDocument, objectIndex,
                            262144 * 3, 2, bodyObject);
                }
                else if(bodyObject.getDoorsObjectType() == 4325376)
                {
                    ((TextLeaf)bodyObject).setText(text.concat("\n").toCharArray());
                }
                else
                {
                    ChartUtil.updateText(chartDocument, objectIndex, 262144 * 3,
                            2, text.concat("\n"), ((JalsaLioData)bodyObject).getTextAttributes());
                }
                // Each write resets the object's layout values 16215–16218 to -1.
                CommonKit.setSubValue(chartDocument,
                        objectIndex, 262144 * 3, 2, 16215, -1);
                CommonKit.setSubValue(chartDocument,
                        objectIndex, 262144 * 3, 2, 16216, -1);
                CommonKit.setSubValue(chartDocument,
                        objectIndex, 262144 * 3, 2, 16217, -1);
                CommonKit.setSubValue(chartDocument,
                        objectIndex, 262144 * 3, 2, 16218, -1);
            }

            CommonKit.setModified(chartDocument, objectIndex, true);
            bodyText = text;
            dirtyFlags = CommonKit.setBit(dirtyFlags, true, 0);
        }
    }

    /**
     * Returns the text of slot 2.
     */
    protected String getTitleText() {
        return this.yAxisTitle;
    }

    protected String getCategoryTitleText() {
        return this.xAxisTitle;
    }

    /**
     * Returns the text of slot 9.
     */
    protected String getSubtitleText() {
        return this.legendText;
    }

    public void setPrimaryTitleText(String title) {
        // A null or changed title triggers the update; empty or null removes slot 1.
        if (title == null || !(title.equals(this.subtitle))) {
            if (title == null || title.length() == 0) {
                // 删除标题
                this.cellDoor = null;
                ChartUtil.applyAction(this.chartDocument, this.objectIndex, 786432, 1);
            } else {
                if (this.cellDoor == null) {
                    // 创建新的标题
                    this.cellDoor = new TextLeaf(CommonKit.read(this.chartDocument, this.objectIndex, 196608, 10), (title + '\n').toCharArray(), this.chartDocument);
                    // A new slot-1 title is rotated 90 when the chart kind has swapped axes.
                    if (ChartUtil.isAxisSwapped(ChartHelper.getChartKind(this.chartDocument, this.objectIndex, true, this.rowIndex, this.subType))) {
                        CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 1, 26, -255, 90);
                    }
                    app.chart.data.BinderImpl.setObjectValue(this.chartDocument, this.objectIndex, 786432, 1, this.cellDoor);
                } else {
                    // 4325376 marks a TextLeaf, whose chars are replaced in place. Any other
                    // object is treated as JalsaLioData, and its text is rewritten with its own
                    // text attributes.
                    if (this.cellDoor.getDoorsObjectType() == 4325376) {
                        ((TextLeaf) this.cellDoor).setText((title + '\n').toCharArray());
                    } else {
                        ChartUtil.setPartText(this.chartDocument, this.objectIndex, 786432, 1, title + '\n', ((JalsaLioData) this.cellDoor).getTextAttributes());
                    }
                }
                // Only 16215 and 16216 are reset to -1 here.
                CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 1, 16215, -1.0f);
                CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 1, 16216, -1.0f);
            }
            CommonKit.setModified(this.chartDocument, this.objectIndex, true);
            this.subtitle = title;
            this.dirtyFlags = CommonKit.setBit(this.dirtyFlags, true, 0);
        }
    }

    protected String getPrimaryTitleText() {
        return this.subtitle;
    }

    protected void setChartTitleText(String title, boolean isVisible) {
        // A null title removes slot 0; otherwise the title is created, replaced in place, or
        // written through its JalsaLio text attributes.
        if (title == null) { // 无标题
            this.titleObject = null;
            this.title = "";
            ChartUtil.applyAction(this.chartDocument, this.objectIndex, 786432, 0);
        } else if (this.titleObject == null) { // 无标题创建
            this.titleObject = new TextLeaf(CommonKit.read(this.chartDocument, this.objectIndex, 196608, 10), (title + '\n').toCharArray(), this.chartDocument);
            app.chart.data.BinderImpl.setObjectValue(this.chartDocument, this.objectIndex, 786432, 0, this.titleObject);
        } else if (this.titleObject.getDoorsObjectType() == 4325376) { // 修改图表标题
            ((TextLeaf) this.titleObject).setText((title + '\n').toCharArray());
        } else {
            // A negative attribute 10 leads to a call to ensureDefaults before the JalsaLio text
            // is written.
            if (CommonKit.read(this.chartDocument, this.objectIndex, 196608, 10) < 0) {
                CommonKit.getDefaultAttr(this.chartDocument);
            }
            ChartUtil.setPartText(this.chartDocument, this.objectIndex, 786432, 0, title + '\n', ((JalsaLioData) this.titleObject).getTextAttributes());
        }
        // Bit 0 of the title's -187 flags takes isVisible.
        int flags = CommonKit.read(this.chartDocument, this.objectIndex, 786432, 0, -187);
        flags = CommonKit.setBit(flags, isVisible, 0);
        CommonKit.setSubValue(this.chartDocument, this.objectIndex, 786432, 0, -187, flags);
        CommonKit.setModified(this.chartDocument, this.objectIndex, true);
        this.title = title;
        this.dirtyFlags = CommonKit.setBit(this.dirtyFlags, true, 0);
    }

    protected void loadChartData() {
        // dirty3 changes how applyFormulaInternal applies later series.
        this.dirty3 = true;
        this.items = ChartUtil.getObjects(this.chartDocument, this.objectIndex, 720896);
        this.cachedFormats = ChartUtil.getObjects(this.chartDocument, this.objectIndex, 655360);
        this.rowCount = CommonKit.getCount(this.chartDocument, this.objectIndex, 720896);
        this.cachedIndex2 = CommonKit.getCount(this.chartDocument, this.objectIndex, 655360);
        int type = CommonKit.read(this.chartDocument, this.objectIndex, 196608, 16209);
        this.rowIndex = type >> 16;
        this.subType = type & 0xFFFF;
        // An invalid type falls back to 0, and an invalid subtype of the final type to 0.
        if (ChartHelper.isInvalidType(this.rowIndex)) {
            // 对于错误的类型，只能用柱形图解决
            this.rowIndex = 0;
        }
        if (ChartHelper.isInvalidSubType(this.rowIndex, this.subType)) {
            this.subType = 0;
        }
        this.chartMode = 0;
        // Type 9 with visible series checks the count against the subtype.
        if (this.rowIndex == 9 && !hasPendingChanges()) {// 股价类型图
            boolean hasError; // 数据系列个数与子类型不匹配
            int i = this.items.length;
            // Example: subtype 2 with 4 series makes the first test true and the second false, so
            // hasError is false and chartMode 0.
            hasError = this.subType != 0 || i != 3;
            hasError = hasError && ((this.subType != 1 && this.subType != 2) || i != 4);
            hasError = hasError && (this.subType != 3 || i != 5);
            this.chartMode = hasError ? 3 : 0;
        } else if (this.items != null && this.rowIndex == 8 && this.items.length == 1) {
            // 只有一组值，且两个引用都为空
            Object Series = ChartHelper.getSeriesObject(this.chartDocument, (AdjustAttr) this.items[0], 32761);
            // Type 8 with one series gets chartMode 1 when it has neither 32761 values nor a 16239
            // reference.
            SeriesRefAttr reference = Series == null
                    ? ChartHelper.getRefAttr((AdjustAttr) this.items[0], 16239, this.chartDocument, this.objectIndex)
                    : null;
            this.chartMode = Series == null && reference == null ? (hasPendingChanges() ? -1 : 1) : (hasPendingChanges() ? -1 : 0);
        } else {
            this.chartMode = hasPendingChanges() ? -1 : 0;
        }
        loadCategoryLabels();
        applyDefaults();
        loadFlags();
        loadArrays();
        // chartControl2 is pointed at the reloaded record index.
        this.chartControl2.chartIndex = this.objectIndex;
    }

    protected void reloadChartData() {
        // Only in mode 6 after a type change: the working record is truncated and the original
        // from document at baseIndex copied back in.
        if (this.cacheVersion != 0 && this.mode == 6) {
            DoorsUtil.truncate(chartDocument, objectIndex, chartDocument.size());
            this.objectIndex = DoorsUtil.copyRow(this.document, this.baseIndex, this.chartDocument, this.objectIndex, 33554432);
            this.items = ChartUtil.getObjects(this.chartDocument, this.objectIndex, 720896);
            this.cachedFormats = ChartUtil.getObjects(this.chartDocument, this.objectIndex, 655360);
            this.rowCount = CommonKit.getCount(this.chartDocument, this.objectIndex, 720896);
            this.cachedIndex2 = CommonKit.getCount(this.chartDocument, this.objectIndex, 655360);
            this.titleObject = ChartUtil.getObject(this.chartDocument, this.objectIndex, 786432, 0);
            if (this.titleObject != null) {
                if (this.titleObject.getDoorsObjectType() == 4325376) {
                    this.title = String.valueOf(((TextLeaf) this.titleObject).getChars());
                    this.title = this.title.substring(0, this.title.length() - 1);
                } else if (this.titleObject.getDoorsObjectType() == 3670016) {
                    this.title = ((JalsaLioData) this.titleObject).getContentText();
                    this.title = this.title == null ? "" : this.title.substring(0, this.title.length() - 1);
                }
            }
            // The format caches and the type are re-read as in the constructor, including altType
            // and altSub for the selected series.
            this.baseFlags = CommonKit.read(this.chartDocument, this.objectIndex, 196608, 31, -134);
            this.childIds = ChartUtil.getItemIds(this.chartDocument, this.objectIndex);
            if (this.childIds != null && this.childIds.length > 0) {
                int len = this.childIds.length;
                this.categoryIndexes = new int[len];
                for (int i = 0; i < len; i++) {
                    this.categoryIndexes[i] = CommonKit.read(this.chartDocument, this.objectIndex, 655360, this.childIds[i], 31, -134);
                }
            }
            this.attachIds = ChartUtil.getStyleIds(this.chartDocument, this.objectIndex);
            if (this.attachIds != null && this.attachIds.length > 0) {
                int len = this.attachIds.length;
                this.attachAttributes = new int[len];
                for (int i = 0; i < len; i++) {
                    this.attachAttributes[i] = CommonKit.read(this.chartDocument, this.objectIndex, 327680, this.attachIds[i], 31, -134);
                }
            }
            int type = CommonKit.read(this.chartDocument, this.objectIndex, 196608, 16209);
            this.rowIndex = type >> 16;
            this.subType = type & 0xFFFF;
            type = CommonKit.getItemAttr(this.chartDocument, this.objectIndex, 655360, this.selectedIndex, 16243, false);
            if (type == Integer.MAX_VALUE) {
                this.altType = this.rowIndex;
                this.altSub = this.subType;
            } else {
                this.altType = type >> 16;
                this.altSub = type & 0xFFFF;
            }
            if (ChartHelper.isInvalidType(this.rowIndex)) {
                // 对于错误的类型，只能用柱形图解决
                this.rowIndex = 0;
            }
            if (ChartHelper.isInvalidSubType(this.rowIndex, this.subType)) {
                this.subType = 0;
            }
            this.chartControl2.chartIndex = this.objectIndex;
        }
    }

    protected String getChartTitleText() {
        return this.title;
    }

    protected String[] getSeriesNames2() {
        return this.labels;
    }

    protected void setBorderStyle(int selectedIndex, int defaultIndex) {
        int flag = CommonKit.read(this.chartDocument, this.objectIndex, 131072, defaultIndex, -189);
        // selectedIndex 0 sets bit 16 and bit 3, 1 clears 16 and sets 3, and other values clear 16
        // and set bit 2; the other bits of 0–3 are cleared. For example, 0b0101 with selectedIndex
        // 2 ends with bits 0–3 as 0b0100.
        if (selectedIndex == 0) { // 四边框
            flag = CommonKit.setBit(flag, true, 16);
            for (int j = 0; j < 4; j++) {
                if (j == 3) {
                    flag = CommonKit.setBit(flag, true, j);
                } else {
                    flag = CommonKit.setBit(flag, false, j);
                }
            }
        } else {
            flag = CommonKit.setBit(flag, false, 16);
            if (selectedIndex == 1) { // 顶边框
                for (int j = 0; j < 4; j++) {
                    if (j == 3) {
                        flag = CommonKit.setBit(flag, true, j);
                    } else {
                        flag = CommonKit.setBit(flag, false, j);
                    }
                }
            } else { // 底边框
                for (int j = 0; j < 4; j++) {
                    if (j == 2) {
                        flag = CommonKit.setBit(flag, true, j);
                    } else {
                        flag = CommonKit.setBit(flag, false, j);
                    }
                }
            }
        }
        CommonKit.setSubValue(this.chartDocument, this.objectIndex, 131072, defaultIndex, -189, flag);
        CommonKit.setModified(this.chartDocument, this.objectIndex, true);
    }

    /**
     * 获取边线位置
     *
     * @return 0表示所有边框都显示，其余的单边框显示，1：顶边框，2：底边框，默认0。
     */
    public int getBorderPosition(int defaultIndex) {
        // Bit 16 wins, then bit 2 gives 2, then bit 3 gives 1, and none gives 0.
        int flag = CommonKit.read(this.chartDocument, this.objectIndex, 131072, defaultIndex, -189);
        if (((flag >> 16) & 1) == 1) { // 四边同时显示
            return 0;
        }
        if (((flag >> 2) & 1) == 1) {
            return 2;
        }
        if (((flag >> 3) & 1) == 1) {
            return 1;
        }
        return 0;
    }

    public boolean isPendingUpdate() {
        return this.busy3;
    }

    /**
     * Acts only when some child has a type other than 4. It keeps one of bits 0–3 on the slot,
     * slot 0 for bars and 2 otherwise.
     */
    private void applyBorderToSeries(boolean isBar) {
        int[] children = ChartUtil.getChildren(this.chartDocument, this.objectIndex, isBar);
        if (children == null) {
            return;
        }
        int len = children.length;
        boolean sign = false;
        int defalutIndex = isBar ? 0 : 2;
        for (int i = 0; i < len; i++) {
            if (CommonKit.getChildType(this.chartDocument, this.objectIndex, children[i]) >> 16 != 4) {
                sign = true;
                break;
            }
        }
        if (sign) {
            int flag = CommonKit.read(this.chartDocument, this.objectIndex, 131072, defalutIndex, -189);
            int shown = 3;
            // Bit 3 is kept when bit 16 or bit 3 is set, bit 2 when only bit 2 is set, and bit 3
            // otherwise.
            if (((flag >> 16) & 1) == 0) {
                shown = ((flag >> 3) & 1) == 1 ? 3 : (((flag >> 2) & 1) == 1 ? 2 : 3);
            }
            for (int j = 0; j < 4; j++) {
                if (j == shown) {
                    flag = CommonKit.setBit(flag, true, j);
                } else {
                    flag = CommonKit.setBit(flag, false, j);
                }
            }
            CommonKit.setSubValue(this.chartDocument, this.objectIndex, 131072, defalutIndex, -189, flag);
            // A missing -140 value (Integer.MAX_VALUE) is written back with bit 9 set.
            int fillStyle = CommonKit.findStyleValue(this.chartDocument, this.objectIndex, 131072, defalutIndex, 29, -140, false);
            if (fillStyle == Integer.MAX_VALUE) {
                int defaultFillAttr = 65151;
                fillStyle = CommonKit.setBit(fillStyle, true, 9);
                CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 131072, defalutIndex, 29, -140, fillStyle);
            }
        }
    }

    /**
     * Sets the fields only; the record is not written.
     */
    protected void setPartType(int selectedIndex, int defaultIndex, int scale) {
        this.rowIndex = selectedIndex;
        this.subType = defaultIndex;
        this.scale = scale;
    }

    private void syncAxisTypes(int defaultIndex) {
        // Works on the other series that share the selected series' 16242 group, stopping at the
        // first whose type (own, or the original's chart type) is not 7.
        int position = CommonKit.read(this.chartDocument, this.objectIndex, 655360, this.selectedIndex, 16242);
        int[] seriesIndexes = ChartUtil.collectSortedIds(this.chartDocument, this.objectIndex, position, false);
        if (seriesIndexes == null || seriesIndexes.length <= 1) {
            return;
        }
        int len = seriesIndexes.length;
        for (int i = 0; i < len; i++) {
            if (seriesIndexes[i] != this.selectedIndex) {
                int type = CommonKit.getItemAttr(this.document, this.baseIndex, 655360, seriesIndexes[i], 16243, false);
                if (type == Integer.MAX_VALUE) {
                    type = CommonKit.read(this.document, this.baseIndex, 196608, 16209);
                }
                int lineType = type >> 16;
                if (lineType != 7) {
                    break;
                }
                type = type & 0xFFFF;
                // A type-7 series with a different subtype is set to 458752 + defaultIndex (458752
                // is 7 << 16) when defaultIndex is 2 or its subtype is 2; defaultIndex 2 writes
                // 458754.
                if (type != defaultIndex) {
                    if (defaultIndex == 2) {
                        CommonKit.setSubValue(this.chartDocument, this.objectIndex, 655360, seriesIndexes[i], 16243, 458752 + defaultIndex);
                    } else if (type == 2) {
                        CommonKit.setSubValue(this.chartDocument, this.objectIndex, 655360, seriesIndexes[i], 16243, 458752 + defaultIndex);
                    }
                }
            }
        }
    }

    /**
     * 获取标签位置
     */
    public int getLabelPosition2() {
        return CommonKit.read(this.chartDocument, this.objectIndex, 196608, -196);
    }

    /**
     * 数值标志是否有效
     *
     * @return 是否有效
     */
    public boolean isLabelVisible2() {
        // Bit 0 of -197.
        if ((CommonKit.read(this.chartDocument, this.objectIndex, 196608, -197) & 1) == 1) {
            return true;
        }
        return false;
    }

    /**
     * 设置标签位置
     *
     * @param position 标签位置
     */
    public void setLabelPosition(int position) {
        CommonKit.setAttribute(this.chartDocument, this.objectIndex, 196608, -196, position);
        CommonKit.setModified(this.chartDocument, this.objectIndex, true);
    }

    /**
     * 设置是否显示数值标签
     * @param enabled 是否显示
     */
    public void setLabelVisible(boolean enabled) {
        // Writes bit 0 of -197, the bit isLabelVisible2 reads.
        int flag = CommonKit.read(this.chartDocument, this.objectIndex, 196608, -197);
        CommonKit.setAttribute(this.chartDocument, this.objectIndex, 196608, -197, CommonKit.setBit(flag, enabled, 0));
        CommonKit.setModified(this.chartDocument, this.objectIndex, true);
        CommonKit.setModified(this.chartDocument, this.objectIndex, true);
    }

    /**
     * 图表标题的角度
     *
     * @return -1：表示没有标题
     */
    public int getTitleRotation() {
        // 16606 is 1 only when the title was set with index 1.
        return this.titleObject == null ? -1 : CommonKit.read(this.chartDocument, this.objectIndex, 196608, 16606);
    }

    /**
     * 设置图表标题显示
     *
     * @param index 小于0时删除标题
     */
    public void setChartTitle(int index) {
        // index < 0 removes the title; otherwise a missing title is created with the default text.
        if (index < 0) { // 无标题
            this.titleObject = null;
            ChartUtil.applyAction(this.chartDocument, this.objectIndex, 786432, 0);
        } else if (this.titleObject == null) { // 无标题创建
            this.titleObject = new TextLeaf(CommonKit.read(this.chartDocument, this.objectIndex, 196608, 10), ("图表标题" + '\n').toCharArray(), this.chartDocument);
            app.chart.data.BinderImpl.setObjectValue(this.chartDocument, this.objectIndex, 786432, 0, this.titleObject);
        }
        // 16606 becomes 1 only for index 1.
        CommonKit.setAttribute(this.chartDocument, this.objectIndex, 196608, 16606, index == 1 ? 1 : 0);
        int flags = CommonKit.read(this.chartDocument, this.objectIndex, 786432, 0, -187);
        // Bit 0 of -187 is set when the first series has a reference or literal name, there is one
        // series or rowIndex is 3, and index is not -1.
        Object[] prop = ChartUtil.getObjects(this.chartDocument, this.objectIndex, 720896);
        if (prop != null) {
            SeriesRefAttr prop1 = ChartHelper.getRefAttr((AdjustAttr) prop[0], 16236, this.chartDocument, this.objectIndex);
            String prop2 = (String) DoorsUtil.getObjectAttr(((AdjustAttr) prop[0]).getOrder(), 32758, this.chartDocument);
            if ((prop1 != null || prop2 != null)) {
                if ((prop.length == 1 || this.rowIndex == 3) && index != -1) {
                    flags = CommonKit.setBit(flags, true, 0);
                } else {
                    flags = CommonKit.setBit(flags, false, 0);
                }
            } else {
                flags = CommonKit.setBit(flags, false, 0);
            }
        } else {
            flags = CommonKit.setBit(flags, false, 0);
        }
        CommonKit.setSubValue(this.chartDocument, this.objectIndex, 786432, 0, -187, flags);
        // applyDefaults then fills or removes the automatic title text according to that bit.
        applyDefaults();
        CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16215, -1.0f);
        CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16216, -1.0f);
        CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16217, -1.0f);
        CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16218, -1.0f);
        CommonKit.setModified(this.chartDocument, this.objectIndex, true);
        // Each call starts a new refresh thread.
        startRefreshTask();
    }

    /**
     * 设置图表标题显示
     *
     * @param index 小于0时删除标题
     */
    public void setChartTitleStyle(int index) {
        // Same as setChartTitle without the automatic-title bit, and the plot values 16211–16214
        // become -1 unless chartControl2 is locked.
        if (index < 0) { // 无标题
            this.titleObject = null;
            ChartUtil.applyAction(this.chartDocument, this.objectIndex, 786432, 0);
        } else if (this.titleObject == null) { // 无标题创建
            this.titleObject = new TextLeaf(CommonKit.read(this.chartDocument, this.objectIndex, 196608, 10), "图表标题".concat("\n").toCharArray(), this.chartDocument);
            app.chart.data.BinderImpl.setObjectValue(this.chartDocument, this.objectIndex, 786432, 0, this.titleObject);
        }
        CommonKit.setAttribute(this.chartDocument, this.objectIndex, 196608, 16606, index == 1 ? 1 : 0);
        applyDefaults();
        CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16215, -1.0f);
        CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16216, -1.0f);
        CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16217, -1.0f);
        CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16218, -1.0f);
        if (!this.chartControl2.isLocked()) {
            CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16211, -1.0f);
            CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16212, -1.0f);
            CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16213, -1.0f);
            CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16214, -1.0f);
        }
        CommonKit.setModified(this.chartDocument, this.objectIndex, true);
        startRefreshTask();
    }

    public int getTitleAttachment() {
        // Swapped axes report slot 2, and others slot 1: -1 when it is missing, 0 when present.
        if (ChartUtil.isAxisSwapped(ChartHelper.getChartKind(this.chartDocument, this.objectIndex, true, this.rowIndex, this.subType))) {
            return this.bodyObject == null ? -1 : 0;
        }
        return this.cellDoor == null ? -1 : 0;
    }

    public void setAxisTitle(int index) {
        // With swapped axes slot 2 is created or removed and the plot values reset; otherwise slot
        // 1, without touching the plot values.
        if (ChartUtil.isAxisSwapped(ChartHelper.getChartKind(this.chartDocument, this.objectIndex, true, this.rowIndex, this.subType))) {
            if (index < 0) { // 无标题
                this.bodyObject = null;
                this.chartControl2.disposeAxis();
                ChartUtil.applyAction(this.chartDocument, this.objectIndex, 786432, 2);
            } else if (this.bodyObject == null) { // 无标题创建
                // New axis titles get a default text and no rotation change.
                this.bodyObject = new TextLeaf(CommonKit.read(this.chartDocument, this.objectIndex, 196608, 10), ("坐标轴标题" + '\n').toCharArray(), this.chartDocument);
                app.chart.data.BinderImpl.setObjectValue(this.chartDocument, this.objectIndex, 786432, 2, this.bodyObject);
            }
            CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 2, 16215, -1.0f);
            CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 2, 16216, -1.0f);
            CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 2, 16217, -1.0f);
            CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 2, 16218, -1.0f);
            CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16211, -1.0f);
            CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16212, -1.0f);
            CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16213, -1.0f);
            CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16214, -1.0f);
        } else {
            if (index < 0) { // 无标题
                this.cellDoor = null;
                this.chartControl2.disposeTitle();
                ChartUtil.applyAction(this.chartDocument, this.objectIndex, 786432, 1);
            } else if (this.cellDoor == null) { // 无标题创建
                this.cellDoor = new TextLeaf(CommonKit.read(this.chartDocument, this.objectIndex, 196608, 10), ("坐标轴标题" + '\n').toCharArray(), this.chartDocument);
                app.chart.data.BinderImpl.setObjectValue(this.chartDocument, this.objectIndex, 786432, 1, this.cellDoor);
            }
            CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 1, 16215, -1.0f);
            CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 1, 16216, -1.0f);
            CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 1, 16217, -1.0f);
            CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 1, 16218, -1.0f);
        }
        CommonKit.setModified(this.chartDocument, this.objectIndex, true);
        startRefreshTask();
    }

    public int getAxisTitlePosition() {
        if (ChartUtil.isAxisSwapped(ChartHelper.getChartKind(this.chartDocument, this.objectIndex, true, this.rowIndex, this.subType))) {
            if (this.cellDoor == null) {
                return -1;
            } else {
                // Returns -1 without the title, 1 when -256 is 1, else 2 for rotation 0, 0 for
                // rotation 90 and 3 for any other rotation. Swapped axes read slot 1, others slot
                // 2.
                if (CommonKit.read(this.chartDocument, this.objectIndex, 786432, 1, 26, -256) == 1) {
                    return 1;
                }
                int d = CommonKit.read(this.chartDocument, this.objectIndex, 786432, 1, 26, -255);
                if (d == 0) {
                    return 2;
                } else if (d == 90) {
                    return 0;
                } else {
                    return 3;
                }
            }
        } else {
            if (this.bodyObject == null) {
                return -1;
            } else {
                if (CommonKit.read(this.chartDocument, this.objectIndex, 786432, 2, 26, -256) == 1) {
                    return 1;
                }
                int d = CommonKit.read(this.chartDocument, this.objectIndex, 786432, 2, 26, -255);
                if (d == 0) {
                    return 2;
                } else if (d == 90) {
                    return 0;
                } else {
                    return 3;
                }
            }
        }
    }

	/**
	 * 设置坐标轴标题
	 * @param value 小于0时删除标题
	 */
	public void setXAxisTitle(int value) {
		// ChartUtil.isPrimaryAxis picks slot 1 (cellDoor) or slot 2 (bodyObject).
		if(ChartUtil.isPrimaryAxis(ChartHelper.getAxis(chartDocument, objectIndex, true, rowIndex, subType))) {
			if (value < 0) {
				this.cellDoor = null;
				this.chartControl2.disposeTitle();
				ChartUtil.applyAction(this.chartDocument, this.objectIndex, 786432, 1);
			} else {
				if (this.cellDoor == null) {
					this.cellDoor = new TextLeaf(CommonKit.read(this.chartDocument, this.objectIndex, 196608, 10), "\u5750\u6807\u8f74\u6807\u9898".concat("\n").toCharArray(), this.chartDocument);
					app.chart.data.BinderImpl.setObjectValue(this.chartDocument, this.objectIndex, 786432, 1, this.cellDoor);
				}
				// value 0 sets rotation 90 and -256 to 0, 1 sets 0 and 1, 2 sets 0 and 0, and
				// other non-negative values keep both. The position getters read these back: 0
				// gives 0, 1 gives 1, 2 gives 2.
				if (value == 0) {
					CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 1, 26, -255, 90);
					CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 1, 26, -256, 0);
				} else {
					if (value == 1) {
						CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 1, 26, -255, 0);
						CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 1, 26, -256, 1);
					} else {
						if (value == 2) {
							CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 1, 26, -255, 0);
							CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 1, 26, -256, 0);
						}
					}
				}
			}
			// Slot 1 also resets the plot values 16211–16214; slot 2 resets only its own layout
			// values.
			CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 1, 16215, -1.0F);
			CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 1, 16216, -1.0F);
			CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 1, 16217, -1.0F);
			CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 1, 16218, -1.0F);
			CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16211, -1.0F);
			CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16212, -1.0F);
			CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16213, -1.0F);
			CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16214, -1.0F);
		} else {
			if (value < 0) {
				this.bodyObject = null;
				this.chartControl2.disposeAxis();
				ChartUtil.applyAction(this.chartDocument, this.objectIndex, 786432, 2);
			} else {
				if (this.bodyObject == null) {
					this.bodyObject = new TextLeaf(CommonKit.read(this.chartDocument, this.objectIndex, 196608, 10), "\u5750\u6807\u8f74\u6807\u9898".concat("\n").toCharArray(), this.chartDocument);
					app.chart.data.BinderImpl.setObjectValue(this.chartDocument, this.objectIndex, 786432, 2, this.bodyObject);
				}	
				if (value == 0) {
					CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 2, 26, -255, 90);
					CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 2, 26, -256, 0);
				} else {
					if (value == 1) {
						CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 2, 26, -255, 0);
						CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 2, 26, -256, 1);
					} else {
						if (value == 2) {
							CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 2, 26, -255, 0);
							CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 2, 26, -256, 0);
						}
					}
				}
			}
			CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 2, 16215, -1.0F);
			CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 2, 16216, -1.0F);
			CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 2, 16217, -1.0F);
			CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 2, 16218, -1.0F);
		}
		CommonKit.setModified(this.chartDocument, this.objectIndex, true);
		startRefreshTask();
	}

	/**
	 * Slot 4 present gives 0, missing gives -1.
	 */
	public int getLegendTitleState() {
		if (this.categoryBinding == null) {
			return -1;
		}
		return 0;
	}

	public void setSelectedIndex2(int value) {
		// Creates or removes slot 4 without changing its rotation.
		if (value < 0) {
			this.categoryBinding = null;
			this.chartControl2.disposeSeries();
			ChartUtil.applyAction(this.chartDocument, this.objectIndex, 786432, 4);
		} else {
			if (this.categoryBinding == null) {
				this.categoryBinding = new TextLeaf(CommonKit.read(this.chartDocument, this.objectIndex, 196608, 10), "\u5750\u6807\u8f74\u6807\u9898".concat("\n").toCharArray(), this.chartDocument);
				app.chart.data.BinderImpl.setObjectValue(this.chartDocument, this.objectIndex, 786432, 4, this.categoryBinding);
			}	
		}
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 4, 16215, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 4, 16216, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 4, 16217, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 4, 16218, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16211, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16212, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16213, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16214, -1.0F);
		CommonKit.setModified(this.chartDocument, this.objectIndex, true);
		startRefreshTask();
	}

	public int getLegendTitleStyle() {
		if (this.categoryBinding == null) {
			return -1;
		}
		// Same encoding as getAxisTitlePosition for slot 4.
		if (CommonKit.read(this.chartDocument, this.objectIndex, 786432, 4, 26, -256) == 1) {
			return 1;
		}
		int i = CommonKit.read(this.chartDocument, this.objectIndex, 786432, 4, 26, -255);
		if (i == 0) {
			return 2;
		}
		if (i == 90) {
			return 0;
		}
		return 3;
	}

	/**
	 * Slot 4 with the rotation values of setXAxisTitle.
	 */
	public void setLegendTitleStyle(int value) {
		if (value < 0) {
			this.categoryBinding = null;
			this.chartControl2.disposeSeries();
			ChartUtil.applyAction(this.chartDocument, this.objectIndex, 786432, 4);
		} else {
			if (this.categoryBinding == null) {
				this.categoryBinding = new TextLeaf(CommonKit.read(this.chartDocument, this.objectIndex, 196608, 10), "\u5750\u6807\u8f74\u6807\u9898".concat("\n").toCharArray(), this.chartDocument);
				app.chart.data.BinderImpl.setObjectValue(this.chartDocument, this.objectIndex, 786432, 4, this.categoryBinding);
			}
			if (value == 0) {
				CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 4, 26, -255, 90);
				CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 4, 26, -256, 0);
			} else if (value == 1) {
				CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 4, 26, -255, 0);
				CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 4, 26, -256, 1);
			} else if (value == 2) {
				CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 4, 26, -255, 0);
				CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 4, 26, -256, 0);
			}
		}
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 4, 16215, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 4, 16216, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 4, 16217, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 4, 16218, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16211, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16212, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16213, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16214, -1.0F);
		CommonKit.setModified(this.chartDocument, this.objectIndex, true);
		startRefreshTask();
	}

	/**
	 * Same encoding for slot 9.
	 */
	public int getTrendTitleStyle() {
		if (this.backupDoc == null) {
			return -1;
		}
		if (CommonKit.read(this.chartDocument, this.objectIndex, 786432, 9, 26, -256) == 1) {
			return 1;
		}
		int i = CommonKit.read(this.chartDocument, this.objectIndex, 786432, 9, 26, -255);
		if (i == 0) {
			return 2;
		}
		if (i == 90) {
			return 0;
		}
		return 3;
	}

	/**
	 * Writes title slot 9 with the setXAxisTitle rotation values; the dataType field is not
	 * touched.
	 */
	public void setDataType(int value) {
		if (value < 0) {
			this.backupDoc = null;
			this.chartControl2.disposeGrid();
			ChartUtil.applyAction(this.chartDocument, this.objectIndex, 786432, 9);
		} else {
			if (this.backupDoc == null) {
				this.backupDoc = new TextLeaf(CommonKit.read(this.chartDocument, this.objectIndex, 196608, 10), "\u5750\u6807\u8f74\u6807\u9898".concat("\n").toCharArray(), this.chartDocument);
				app.chart.data.BinderImpl.setObjectValue(this.chartDocument, this.objectIndex, 786432, 9, this.backupDoc);
			}
			if (value == 0) {
				CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 9, 26, -255, 90);
				CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 9, 26, -256, 0);
			} else if (value == 1) {
				CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 9, 26, -255, 0);
				CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 9, 26, -256, 1);
			} else if (value == 2) {
				CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 9, 26, -255, 0);
				CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 786432, 9, 26, -256, 0);
			}
		}
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 9, 16215, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 9, 16216, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 9, 16217, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 9, 16218, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16211, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16212, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16213, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16214, -1.0F);
		CommonKit.setModified(this.chartDocument, this.objectIndex, true);
		startRefreshTask();
	}

	public ISolidObject getInsertedObject() {
		return this.solidObject;
	}

	/**
	 * Lets go of what the task holds once its wizard dialog has closed: the chart controls, the
	 * inserted object, the shape mediator and the series, category and label lists read from
	 * the chart. The chart document itself stays with the sheet.
	 */
	public void release() {
		// Only references are dropped; the records in document and chartDocument stay as they are.
		this.chartControl = null;
		this.chartControl2 = null;
		this.solidObject = null;
		this.mediator = null;
		this.items = null;
		this.cachedFormats = null;
		this.labels = null;
	}

	/**
	 * Undo edits are recorded against document in modes 0, 6 and 1, and against chartDocument
	 * otherwise.
	 */
	private DoorData getActiveDocument() {
		if (this.mode == 0 || this.mode == 6 || this.mode == 1) {
			return this.document;
		}
		return this.chartDocument;
	}

	/**
	 * Sets activeIndex, the source index stored in 16697, not selectedIndex.
	 */
	public void setSelectedIndex(int index) {
		this.activeIndex = index;
	}

	public int getSelectedIndex() {
		return this.activeIndex; 
	}

	/**
	 * 新建图表使用的对象
	 */
	public ChartEditTask(SheetModel2 sheetView2) {
		this.currentObject = sheetView2;
		this.sheetView = sheetView2;
		
		this.document = this.currentObject.getDoorData();
		// The working document comes from the binder's chart store, sized like the sheet document.
		this.chartDocument = sheetView2.getBinder().getChartStore().createDocument(this.document.size());
		this.sheetName = sheetView2.getBinder().getTitle();
		this.customTitle = sheetView2.getName();
		this.settings = sheetView2.getBinder().getApp();
		this.dataType = this.settings.getDataType();
		this.mode = 4;
		// editKind 0 makes commitChart take the chart from solidObject.
		this.editKind = 0;
	}

	/**
	 * 生成图表并插入到工作表中
	 * @return 插入的图表对象, 不能生成时返回提示信息的键或null
	 */
	public Object createPreview(CompoundEdit ce, ShapeController shapeController, int currentIndex, int pointX, int pointY, int pointZ) {
		// currentIndex and pointX are the type and subtype; pointY and pointZ offset the chart
		// from 78, 44.
		if (ChartHelper.isInvalidType(currentIndex)) {
			currentIndex = 0;
		}
		if (ChartHelper.isInvalidSubType(currentIndex, pointX)) {
			pointX = 0;
		}
		this.rowIndex = currentIndex;
		this.subType = pointX;
		// initData returning false yields null.
		if (!initData(this.sheetView.getSelectedRanges())) {
			return null;
		}
		// chartMode 3 returns the message key for the subtype, c10232, c10663, c10233 or c10664,
		// or w10079 for others.
		if (this.chartMode == 3) {
			if (pointX == 0) {
				return "c10232";
			}
			if (pointX == 1) {
				return "c10663";
			}
			if (pointX == 2) {
				return "c10233";
			}
			if (pointX == 3) {
				return "c10664";
			}
			return "w10079";
		}
		if (this.rowIndex == 9) {
			// 系列数与子类型不符时返回提示信息的键
			int seriesCount = getSeriesCount();
			// Type 9 returns the same keys when the series count does not fit or chartMode is -1.
			if (pointX == 0 && (seriesCount != 3 || this.chartMode == -1)) {
				return "c10232";
			}
			if (pointX == 1 && (seriesCount != 4 || this.chartMode == -1)) {
				return "c10663";
			}
			if (pointX == 2 && (seriesCount != 4 || this.chartMode == -1)) {
				return "c10233";
			}
			if (pointX == 3 && (seriesCount != 5 || this.chartMode == -1)) {
				return "c10664";
			}
		}
		// A missing title gets the default text.
		if (this.titleObject == null) {
			this.titleObject = new TextLeaf(CommonKit.read(this.chartDocument, this.objectIndex, 196608, 10), "\u56fe\u8868\u6807\u9898".concat("\n").toCharArray(), this.chartDocument);
			app.chart.data.BinderImpl.setObjectValue(this.chartDocument, this.objectIndex, 786432, 0, this.titleObject);
		}
		CommonKit.setAttribute(this.chartDocument, this.objectIndex, 196608, 16606, 0);
		int flags = CommonKit.read(this.chartDocument, this.objectIndex, 786432, 0, -187);
		Object[] objects = ChartUtil.getObjects(this.chartDocument, this.objectIndex, 720896);
		int newFlags;
		if (objects != null) {
			// The automatic-title bit is set only when the first series has a 16236 attribute and
			// there is one series or rowIndex is 3.
			if (ChartHelper.findAttribute((DataAttr) objects[0], 16236, this.chartDocument, this.objectIndex) != null && (objects.length == 1 || this.rowIndex == 3)) {
				newFlags = CommonKit.setBit(flags, true, 0);
			} else {
				newFlags = CommonKit.setBit(flags, false, 0);
			}
		} else {
			newFlags = CommonKit.setBit(flags, false, 0);
		}
		CommonKit.setSubValue(this.chartDocument, this.objectIndex, 786432, 0, -187, newFlags);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16215, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16216, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16217, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16218, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16211, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16212, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16213, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16214, -1.0F);
		CommonKit.setModified(this.chartDocument, this.objectIndex, true);
		// Fewer than two categories clear bit 3 of -197.
		if (this.cachedFormats == null || this.cachedFormats.length <= 1) {
			int value = CommonKit.setBit(CommonKit.read(this.chartDocument, this.objectIndex, 196608, -197), false, 3);
			CommonKit.setAttribute(this.chartDocument, this.objectIndex, 196608, -197, value);
		}
		ChartDefaults.apply(this.chartDocument, this.objectIndex, 0);
		if (this.rowIndex == 9) {
			if (this.subType == 0 && this.cachedFormats.length == 3) {
				CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 655360, 2, 30, -163, 2);
				CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 655360, 2, 30, -162, 6);
				CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 655360, 2, 30, -161, 3);
			}
			if (this.subType == 2 && this.cachedFormats.length == 4) {
				CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 655360, 3, 30, -163, 2);
				CommonKit.setSubAttr(this.chartDocument, this.objectIndex, 655360, 3, 30, -162, 6);
			}
		}
		WorkbookModel book = this.currentObject.getSheet();
		AppContext2 appSettings = this.currentObject.getBinder().getApp();
		SheetModel2 targetSheet = null;
		DoorData targetDocument = null;
		int cellPosition = 0;
		// A protected sheet named customTitle without protection bit 0x2000 returns w11393.
		if (book != null && book.getSheet(this.customTitle) != null && book.getSheet(this.customTitle).isProtected() && (book.getSheet(this.customTitle).getProtection() & 0x2000) == 0) {
			return "w11393";
		}
		// A chart-sheet source equal to the current sheet in the same binder returns null.
		if (this.sheetView != null && ChartHelper.isChartSheet(this.sheetView) && this.sheetView.getIndex() == this.currentObject.getIndex() && this.sheetView.getBinder().getId() == this.currentObject.getBinder().getId()) {
			return null;
		}
		DoorData doc = targetDocument == null ? this.document : targetDocument;
		// The working record is copied into the sheet document, and the new chart control is reset
		// as new.
		int index = DoorUtil.copyObject(this.chartDocument, this.objectIndex, doc, -1, 33554432);
		ChartObject chartObject = new ChartObject(doc, index);
		ChartControl control = chartObject.getChartEditor();
		control.setNewChart(true);
		control.reset();
		// Every chart currently selected on the sheet is deselected.
		ISolidObject[] currentObjects = this.currentObject.getShapeModel().getCurrentObjects();
		if (currentObjects != null) {
			int length = currentObjects.length;
			for (int n = 0; n < length; n++) {
				if (currentObjects[n] != null && currentObjects[n].getObjectType() == 3
						&& currentObjects[n].getDataByPointer() instanceof ChartObject) {
					((ChartObject) currentObjects[n].getDataByPointer()).setSelected(false);
				}
			}
		}
		SheetModel2 sheet = targetSheet == null ? this.currentObject : targetSheet;
		if (this.dataType == 0) {
			appSettings.getSelectionState().setSelection(book.getSelection(), null);
		}
		book.setActiveSheet(sheet.getIndex());
		book.setSheetFlags(new int[]{book.indexOf(sheet)}, 1048576L);
		int width = (int) (360.0F * DlgUtility.POINT_TO_PIXEL);
		int height = (int) (216.0F * DlgUtility.POINT_TO_PIXEL);
		this.solidObject = shapeController.getSolidObject(chartObject);
		this.solidObject.setCellPosition(cellPosition);
		// The add is recorded in ce, so the caller can undo the insertion.
		ce.addEdit(sheet.getShapeModel().addObject(this.solidObject));
		int chartWidth = (int) (360.0F * DlgUtility.POINT_TO_PIXEL);
		int chartHeight = (int) (216.0F * DlgUtility.POINT_TO_PIXEL);
		// Bounds start at 78 + pointY, 44 + pointZ: pointY 10 and pointZ 0 place the chart at 88,
		// 44.
		this.solidObject.setBounds(78 + pointY, 44 + pointZ, chartWidth, chartHeight);
		// The size is stored in points in 16198 and 16197.
		CommonKit.setAttribute(doc, index, 196608, 16198, (int) (chartHeight / DlgUtility.POINT_TO_PIXEL));
		CommonKit.setAttribute(doc, index, 196608, 16197, (int) (chartWidth / DlgUtility.POINT_TO_PIXEL));
		chartObject.justSave(doc.getBinder().getAppState(), this.solidObject.getCellObjectSheet(), 48, this.solidObject.getDataPointer(), false, 0);
		// The binder commits and the sheet refreshes before event -3 is sent.
		sheet.getBinder().commit();
		sheet.refresh();
		appSettings.sendEvent(-3);
		return this.solidObject;
	}

	public void commitChart(CompoundEdit ce) {
		ChartObject chartObject = null;
		ObjectMediatorHub objectMediatorHub = this.currentObject.getBinder().getSettings().getMediator();
		ChartEditAction editAction  = null;
		// editKind 2 takes the chart registered for the sheet, 1 the chart in the active cell and
		// 0 solidObject, each with its own ChartEditAction.
		if (editKind == 2) {
			int sheetIndex = this.currentObject.getIndex();
			EditController altData = this.currentObject.getBinder().getChartRegistry().getSheetChart(sheetIndex);
			if(altData instanceof EditController) {
				chartObject = (ChartObject)altData;
				chartObject.getChartEditor();
				editAction = new ChartEditAction(this.currentObject, this.document, new int[] {this.baseIndex}, 0, 0, true);
			}
		} else if (editKind == 1) {
			int sheetIndex = this.currentObject.getIndex();
			Object editAction2 = this.currentObject.getBinder().getChartRegistry().getCellChart(sheetIndex, this.currentObject.getActiveRow(), this.currentObject.getActiveColumn());
			if (editAction2 instanceof ChartObject) {
				chartObject = (ChartObject) editAction2;
				chartObject.setObjectPointer(this.baseIndex);
				chartObject.getChartEditor();
				editAction = new ChartEditAction(this.currentObject, this.document, new int[] {this.baseIndex}, 0, 0, true, ((Integer) objectMediatorHub.invoke(10, null)).intValue(), ((Integer) objectMediatorHub.invoke(8, null)).intValue());
			}
		} else if (editKind == 0) {
			chartObject = (ChartObject)this.solidObject.getDataByPointer();
			chartObject.getChartEditor();
			editAction = new ChartEditAction(this.currentObject, this.document, new int[] {this.baseIndex}, 0, 0, this.solidObject, true);
		}
		// The edit goes into ce before the original record's FlagsAttr updates and the working
		// copy is synced into baseIndex.
		ce.addEdit(editAction);
		((FlagsAttr) this.document.getRow(this.baseIndex)[0]).update(this.document, this.baseIndex, this.document.size());
		ChartEditAction.syncData(this.chartDocument, this.objectIndex, this.document, this.baseIndex);
		ChartAccess.copyChartBindings(this.chartDocument, this.objectIndex, this.document, this.baseIndex);
		// The save follows editKind: 0 through the chart, 1 through the FlagsAttr and the cell,
		// and others by putting the chart on the sheet.
		if (editKind == 0) {
			chartObject.justSave(this.currentObject.getBinder().getStorage(), this.solidObject.getCellObjectSheet(), 48, this.solidObject.getDataPointer(), false, 0);
		} else if (editKind == 1) {
			((FlagsAttr)this.document.getRow(this.baseIndex)[0]).justSave(this.currentObject.getBinder().getStorage(), this.document, this.baseIndex, 0, false, 0);
			
			this.currentObject.setCellObject(this.currentObject.getActiveRow(), this.currentObject.getActiveColumn(), chartObject);
		} else {
			this.currentObject.getSheet().setGraphicAt(this.currentObject.getIndex(), chartObject);
		}
		this.currentObject.getBinder().commit();
	}

	public void setTitleText(int pos, String text) {
		// A new TextLeaf replaces any title, even an existing one.
		titleObject = new TextLeaf(CommonKit.read(chartDocument, objectIndex, 196608, 10),(text.concat("\n")).toCharArray(), chartDocument);
		app.chart.data.BinderImpl.setObjectValue(chartDocument, objectIndex, 786432, 0, titleObject);
		CommonKit.setAttribute(this.chartDocument, this.objectIndex, 196608, 16606, pos == 1 ? 1 : 0);
		int i = CommonKit.read(this.chartDocument, this.objectIndex, 786432, 0, -187);
		// The automatic-title bit is cleared, so applyDefaults keeps this text.
		int j = CommonKit.setBit(i, false, 0);
		CommonKit.setSubValue(this.chartDocument, this.objectIndex, 786432, 0, -187, j);
		applyDefaults();
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16215, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16216, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16217, -1.0F);
		CommonKit.setObjectFloat(this.chartDocument, this.objectIndex, 786432, 0, 16218, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16211, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16212, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16213, -1.0F);
		CommonKit.setFloat(this.chartDocument, this.objectIndex, 262144, 16214, -1.0F);
		CommonKit.setModified(this.chartDocument, this.objectIndex, true);
		startRefreshTask();
	}

    public void setCategoryAxisTitle(int option, String text) {
        // For horizontal types, slot 2 is created only when missing, so an existing title keeps
        // its text; otherwise slot 1 is replaced with text on every non-negative option.
        if (ChartUtil.isHorizontalType(ChartHelper.getChartType(chartDocument, objectIndex, true, rowIndex, subType))) {
            if (option < 0) {
                bodyObject = null;
                ChartUtil.applyAction(chartDocument, objectIndex, 786432, 2);
            } else if (bodyObject == null) {
                bodyObject = new TextLeaf(CommonKit.read(chartDocument, objectIndex, 196608, 10), text.concat("\n").toCharArray(), chartDocument);
                app.chart.data.BinderImpl.setObjectValue(chartDocument, objectIndex, 786432, 2, bodyObject);
            }
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 2, 16215, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 2, 16216, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 2, 16217, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 2, 16218, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16211, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16212, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16213, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16214, -1.0F);
        } else {
            if (option < 0) {
                cellDoor = null;
                ChartUtil.applyAction(chartDocument, objectIndex, 786432, 1);
            } else {
                cellDoor = new TextLeaf(CommonKit.read(chartDocument, objectIndex, 196608, 10), text.concat("\n").toCharArray(), chartDocument);
                app.chart.data.BinderImpl.setObjectValue(chartDocument, objectIndex, 786432, 1, cellDoor);
            }
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 1, 16215, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 1, 16216, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 1, 16217, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 1, 16218, -1.0F);
        }
        CommonKit.setModified(chartDocument, objectIndex, true);
        startRefreshTask();
    }

    public void setValueAxisTitle(int option, String text) {
        // For horizontal types slot 1 is created only when missing; otherwise slot 2 is replaced
        // every time. Option 0, 1 or 2 sets the rotation values as in setXAxisTitle.
        if (ChartUtil.isHorizontalType(ChartHelper.getChartType(chartDocument, objectIndex, true, rowIndex, subType))) {
            if (option < 0) {
                cellDoor = null;
                ChartUtil.applyAction(chartDocument, objectIndex, 786432, 1);
            } else {
                if (cellDoor == null) {
                    cellDoor = new TextLeaf(CommonKit.read(chartDocument, objectIndex, 196608, 10), text.concat("\n").toCharArray(),
                            chartDocument);
                    app.chart.data.BinderImpl.setObjectValue(chartDocument, objectIndex, 786432, 1, cellDoor);
                }
                // 根据 option 设置标题文字方向
                if (option == 0) {
                    CommonKit.setSubAttr(chartDocument, objectIndex, 786432, 1, 26, -255, 90);
                    CommonKit.setSubAttr(chartDocument, objectIndex, 786432, 1, 26, -256, 0);
                } else if (option == 1) {
                    CommonKit.setSubAttr(chartDocument, objectIndex, 786432, 1, 26, -255, 0);
                    CommonKit.setSubAttr(chartDocument, objectIndex, 786432, 1, 26, -256, 1);
                } else if (option == 2) {
                    CommonKit.setSubAttr(chartDocument, objectIndex, 786432, 1, 26, -255, 0);
                    CommonKit.setSubAttr(chartDocument, objectIndex, 786432, 1, 26, -256, 0);
                }
            }
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 1, 16215, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 1, 16216, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 1, 16217, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 1, 16218, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16211, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16212, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16213, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16214, -1.0F);
        } else {
            if (option < 0) {
                bodyObject = null;
                ChartUtil.applyAction(chartDocument, objectIndex, 786432, 2);
            } else {
                bodyObject = new TextLeaf(CommonKit.read(chartDocument, objectIndex, 196608, 10), text.concat("\n").toCharArray(), chartDocument);
                app.chart.data.BinderImpl.setObjectValue(chartDocument, objectIndex, 786432, 2, bodyObject);
                if (option == 0) {
                    CommonKit.setSubAttr(chartDocument, objectIndex, 786432, 2, 26, -255, 90);
                    CommonKit.setSubAttr(chartDocument, objectIndex, 786432, 2, 26, -256, 0);
                } else if (option == 1) {
                    CommonKit.setSubAttr(chartDocument, objectIndex, 786432, 2, 26, -255, 0);
                    CommonKit.setSubAttr(chartDocument, objectIndex, 786432, 2, 26, -256, 1);
                } else if (option == 2) {
                    CommonKit.setSubAttr(chartDocument, objectIndex, 786432, 2, 26, -255, 0);
                    CommonKit.setSubAttr(chartDocument, objectIndex, 786432, 2, 26, -256, 0);
                }
            }
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 2, 16215, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 2, 16216, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 2, 16217, -1.0F);
            CommonKit.setObjectFloat(chartDocument, objectIndex, 786432, 2, 16218, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16211, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16212, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16213, -1.0F);
            CommonKit.setFloat(chartDocument, objectIndex, 262144, 16214, -1.0F);
        }
        CommonKit.setModified(chartDocument, objectIndex, true);
        startRefreshTask();
    }

    public void applyLabelFlags(int flags, int keepMask) {
        // Same three cases as setFormatFlags using LabelUtil.applyFlags: flags 0 resets
        // everything, keepMask 0 stores flags chart-wide, and otherwise bits merge.
        if (flags == 0) {
            ChartUtil.applyTypedAction(chartDocument, objectIndex, 196608, -1, -1, 31, true);
            if (!"".equals(commonText)) {
                CommonKit.setFormatString(chartDocument, objectIndex, 196608, 31, 125, commonText);
            }
            if (childIds != null) {
                for (int x = 0; x < childIds.length; x++) {
                    ChartUtil.applyTypedAction(chartDocument, objectIndex, 655360, childIds[x], -1, 31, true);
                }
            }
            if (attachIds != null) {
                for (int x = 0; x < attachIds.length; x++) {
                    ChartUtil.applyTypedAction(chartDocument, objectIndex, 327680, attachIds[x], -1, 31, true);
                }
            }
        } else if (keepMask == 0) {
            if (childIds != null) {
                for (int x = 0; x < childIds.length; x++) {
                    ChartUtil.applyTypedAction(chartDocument, objectIndex, 655360, childIds[x], -1, 31, true);
                }
            }
            if (attachIds != null) {
                for (int x = 0; x < attachIds.length; x++) {
                    ChartUtil.applyTypedAction(chartDocument, objectIndex, 327680, attachIds[x], -1, 31, true);
                }
            }
            CommonKit.setSubValue(chartDocument, objectIndex, 196608, 31, -134, flags);
        } else {
            // 逐位合并：keepMask 中置位的位取原有标志，其余取新标志
            int merged = 0;
            // Example: keepMask 32, baseFlags 32 and flags 1 give merged = 1 | 32 = 33.
            for (int bit = 0; bit < 6; bit++) {
                int mask = 1 << bit;
                if ((keepMask >> bit & 1) == 1) {
                    merged |= baseFlags & mask;
                } else {
                    merged |= flags & mask;
                }
            }
            CommonKit.setSubValue(chartDocument, objectIndex, 196608, 31, -134, merged);
            if (childIds != null) {
                for (int x = 0; x < childIds.length; x++) {
                    // Series whose cached value is 0 are skipped.
                    if (categoryIndexes[x] != 0) {
                        LabelUtil.applyFlags(chartDocument, objectIndex, categoryIndexes[x], flags, merged, keepMask, childIds[x], true);
                    }
                }
            }
            if (attachIds != null) {
                for (int x = 0; x < attachIds.length; x++) {
                    // 查找所属系列
                    int owner = 0;
                    for (int y = 0; y < childIds.length; y++) {
                        if (attachIds[x] >> 16 == childIds[y]) {
                            owner = y;
                        }
                    }
                    // A style with no matching series uses series 0's cached value.
                    int ownerFlags = categoryIndexes[owner];
                    if (ownerFlags != Integer.MAX_VALUE && (ownerFlags >> 6 & 1) == 0) {
                        ownerFlags |= merged;
                    }
                    if (attachAttributes[x] != 0) {
                        LabelUtil.applyFlags(chartDocument, objectIndex, attachAttributes[x], flags, ownerFlags, keepMask, attachIds[x], false);
                    }
                }
            }
        }
        // The fields follow the call as in setFormatFlags.
        dirtyFlags = CommonKit.setBit(dirtyFlags, true, 4);
        combinedFlags = flags;
        columnCount = keepMask;
        hasAxis = combinedFlags != 0;
        CommonKit.setModified(chartDocument, objectIndex, true);
    }

    public ChartEditTask(DoorData document, ISolidObject solidObject,ChartControl chartEditor) {
        this.solidObject = solidObject;
        chartControl2 = chartEditor;
        this.document = chartEditor.document;
        // The working copy goes into a new document from the binder's pool; the document parameter
        // supplies only the title and settings.
        chartDocument=this.document.getBinder().getDocumentPool().create(this.document.size());
        baseIndex = chartEditor.chartIndex;
        // objectIndex is still -1 here, and copyRow returns the copy's index.
        objectIndex = DoorsUtil.copyRow(this.document, baseIndex, chartDocument,
				objectIndex, 0x02000000);
        cachedIndex = DoorsUtil.copyRow(chartDocument, objectIndex, chartDocument,
				-1, 0x02000000);
        ChartAccess.copyChartBindings(this.document, baseIndex, chartDocument,
				objectIndex);
        // chartControl2 is bound to the working copy, replacing the editor assigned above, which
        // is kept in chartControl.
        chartControl2 = new ChartControl(chartDocument, objectIndex);
        this.chartControl = chartEditor;

        this.sheetName = document.getBinder().getTitle();
        this.settings = document.getBinder().getApp();
        // mode comes from the settings; dataType and pendingIndex are fixed at 0.
        mode =settings.getMode();

        dataType=0;
        pendingIndex=0;
    }

    @Override
    public ISolidObject createShapeWith(Vector data, int row, IShapeMediator mediator) {
        // row packs the type in its high 16 bits and the subtype in the low 16.
        this.rowIndex = row >> 16;
        this.subType = row & 0xFFFF;
        // 先应用数据区域，检验数据是否有效
        if (!applyRange(data, true, 1)) {
            // applyRange runs with options 1 and shows warnings; a failure returns null.
            return null;
        }
        setChartTitle(0);
        // 设置图形对象创建图表的类型
        CommonKit.setAttribute(chartDocument, objectIndex, 196608, 16209, row);
        // 复制创建的图表到文档
        baseIndex = DoorsUtil.replaceObject(chartDocument, objectIndex,
				document, baseIndex, chartDocument.size(), document.size());
        // 刷新图表
        ChartObject co = new ChartObject(document, baseIndex);
        // Empty sheet text and the active index are set on the chart object.
        co.setSheetText("");
        co.setSheetRow(activeIndex);
        ChartControl et = co.getChartEditor();
        AppContext2 cd = document.duplicate().getBinder().getApp();
        // Without edit permission, the editor goes to edit mode 0.
        if (!cd.getEditPolicy().allowsEdit(cd)) {
            et.setEditMode(0, false);
        }

        // 获取相应的shapeView
        solidObject = mediator.getSolidObject(co);
        // The record is marked modified before a refresh thread starts.
        CommonKit.setModified(document, baseIndex, true);
        startRefreshTask();

        return solidObject;
    }

    public boolean tryRemove(int row,int col) {
        // calculate applies the type, then refreshView copies the result into the original record.
        int result = calculate(row, col);
        refreshView();
        // True only when chartMode is -1 (no usable series).
        if(result==-1){
            return true;
        }
        return false;
    }

    /**
     * 刷新视图
     */
    public void refreshView(){
        // The working copy and its bindings are copied onto baseIndex, which must be a valid
        // record.
        ChartEditAction.copyToChart(chartDocument, objectIndex,
				document, baseIndex);
        ChartAccess.copyChartBindings(chartDocument, objectIndex,
                document, baseIndex);
        CommonKit.setModified(document, baseIndex, true);
        // 最后是刷新Chart对象，使图表更新显示效果
        CommonKit.setModified(document, baseIndex, true);
    }

    /**
     * 在编辑图表的过程中，不同行列时使用
     * @param newLead 新的前导行（列）数
     * */
    public void resizeLeading(int newLead) {
        // Nothing changes without a formula or series.
        if(!hasFormula){
            return;
        }
        if(items==null||items.length==0){
            return;
        }
        // Works on the first series' name reference (16236) and data reference (16238).
        SeriesRefAttr firstValue = ChartHelper.getRefAttr((AdjustAttr)items[0], 16236, chartDocument, objectIndex);
        SeriesRefAttr dataRange = ChartHelper.getRefAttr((AdjustAttr)items[0], 16238, chartDocument, objectIndex);
        SeriesRefAttr catRefs = null;
        SeriesRefAttr category = null;
        int firstLength=0;
        int catLength=0;
        // autoFormat picks the varying dimension: extra minus secondary when true, tertiary minus
        // primary when false; for example, secondary 2 and extra 6 give a length of 5.
        if(autoFormat){
            catLength = dataRange.getExtraIndexes()[0] - dataRange.getSecondaryIndexes()[0] + 1;
        } else {
            catLength = dataRange.getTertiaryIndexes()[0] - dataRange.getPrimaryIndexes()[0] + 1;
        }
        if(firstValue!=null){
            // 有第一个系列
            if(autoFormat){
                firstLength = firstValue.getExtraIndexes()[0] - firstValue.getSecondaryIndexes()[0] + 1;
            } else {
                firstLength = firstValue.getTertiaryIndexes()[0] - firstValue.getPrimaryIndexes()[0] + 1;
            }
            // Unchanged when the name part already spans newLead, or when newLead would cover all
            // the data (firstLength + catLength <= newLead).
            if(firstLength==newLead){
                return;
            } else {
                if(firstLength+catLength<=newLead){
                    return;
                }
            }
        } else {
            // 没有第一个系列
            if(catLength<=newLead||newLead==0){
                return;
            }
        }

        // change is how far the data start moves: firstLength 1 and newLead 2 give change 1.
        int change = newLead-firstLength;

        int len =items.length;
        //需要删除或增加系列
        AdjustAttr a = null;
        SeriesRefAttr cat = null;
        SeriesRefAttr cat1 = null;
        SeriesRefAttr val = null;
        for(int x = 0;x<len;x++){
            if(items[x]!=null){
                a = (AdjustAttr)items[x];
                val = ChartHelper.getRefAttr(a, 16237, chartDocument, objectIndex); 
                cat = ChartHelper.getRefAttr(a, 16236, chartDocument, objectIndex);
                cat1 = ChartHelper.getRefAttr(a, 16238, chartDocument, objectIndex);
                // Without name references, each series gets one cloned from its data reference and
                // cut to change cells: start 4 and change 2 give end 5.
                if(firstValue==null){
                    if(cat== null){
                        cat = (SeriesRefAttr)cat1.clone(chartDocument, objectIndex, chartDocument, objectIndex, 268435456);
                        if(autoFormat){
                            cat.getExtraIndexes()[0]=cat.getSecondaryIndexes()[0]+change-1;
                        } else {
                            cat.getTertiaryIndexes()[0]=cat.getPrimaryIndexes()[0]+change-1;
                        }
                    }
                    int type = ChartHelper.getFlags(a);
                    //添加引用类型;
                    type = CommonKit.setBit(type, true, 0);
                    ChartHelper.setFlags(a, type);
                    ChartHelper.setRefAttr(a, 16236, chartDocument, objectIndex, cat);
                } else {
                    // newLead 0 drops the names and the leading data.
                    if(newLead==0){
                        int type = ChartHelper.getFlags(a);
                        ChartHelper.setRefAttr(a, 16236, chartDocument, objectIndex, null);
                        type = CommonKit.setBit(type, false, 0);
                        ChartHelper.setFlags(a, type);
                        ChartHelper.setLeadingData(chartDocument, a, null);
                    } else {
                        if(autoFormat){
                            cat.getExtraIndexes()[0]+=change;
                        } else {
                            cat.getTertiaryIndexes()[0]+=change;
                        }
                    }
                }
                // The data reference start moves by change, and so does the 16237 reference when
                // present.
                if (autoFormat) {
                    cat1.getSecondaryIndexes()[0]+=change;
                } else {
                    cat1.getPrimaryIndexes()[0]+=change;
                }
                if(val!=null){
                    if (autoFormat) {
                        val.getSecondaryIndexes()[0]+=change;
                    } else {
                        val.getPrimaryIndexes()[0]+=change;
                    }
                }
            }
        }
    }

    /**
     * 在编辑图表的过程中，不同行列时使用
     * @param newTail 新的尾部行（列）数
     * */
    public void resizeTrailing(int newTail) {
        if(!hasFormula){
            return;
        }
        if(items==null||items.length==0){
            return;
        }
        // Works on the first series' category reference (16237).
        SeriesRefAttr dataRange = ChartHelper.getRefAttr((AdjustAttr)items[0], 16237, chartDocument, objectIndex);
        SeriesRefAttr catRefs = null;
        SeriesRefAttr category = null;
        SeriesRefAttr valueRef=null;
        SeriesRefAttr catValueRef=null;
        int catLength=0;
        int len =items.length;
        if(dataRange!=null){
            if(autoFormat){
                catLength = dataRange.getTertiaryIndexes()[0] - dataRange.getPrimaryIndexes()[0] + 1;
            } else {
                catLength = dataRange.getExtraIndexes()[0] - dataRange.getSecondaryIndexes()[0] + 1;
            }
            // Unchanged when the category part already spans newTail, or when newTail covers all
            // series.
            if(catLength==newTail){
                return;
            } else {
                if(catLength+len<=newTail){
                    return;
                }
            }
        } else {
            // 没有该引用
            if(len<=newTail||newTail==0){
                return;
            }
        }
        // change is how far the category part grows; the series count shrinks by the same amount.
        int change = newTail-catLength;
        SeriesRefAttr val = null;
        ArrayList<Integer> ar = new ArrayList<Integer>();
        //需要删除或增加系列
        AdjustAttr a = null;
        // oldIndex counts the series still to keep: with 4 series and change 1, series 0–2 are
        // shifted and series 3 is queued for removal.
        int oldIndex=len-change;
        for(int x = 0;x<len;x++){
            if(items[x]!=null){
                a = (AdjustAttr)items[x];
                if(oldIndex<=0){
                    ar.add(a.getValue());
                    oldIndex-=1;
                    continue;
                }
                val = ChartHelper.getRefAttr(a, 16238, chartDocument, objectIndex); 
                catRefs = ChartHelper.getRefAttr(a, 16236, chartDocument, objectIndex);
                if(dataRange==null){
                    if(category== null){
                        // Without category references, each series gets one cloned from its data
                        // reference and cut to change cells.
                        category = (SeriesRefAttr)val.clone(chartDocument, objectIndex, chartDocument, objectIndex, 268435456);
                        if(autoFormat){
                            category.getTertiaryIndexes()[0]=category.getTertiaryIndexes()[0]+change-1;
                        } else {
                            category.getExtraIndexes()[0]=category.getExtraIndexes()[0]+change-1;
                        }
                    }
                    int type = ChartHelper.getFlags(a);
                    //添加引用类型;
                    type = CommonKit.setBit(type, true, 1);
                    ChartHelper.setFlags(a, type);
                    SeriesRefAttr as =(SeriesRefAttr) category.clone(chartDocument, objectIndex, chartDocument, objectIndex, 268435456);
                    ChartHelper.setRefAttr(a, 16237,chartDocument, objectIndex, as);
                } else {
                    category = ChartHelper.getRefAttr(a, 16237, chartDocument, objectIndex);
                    // newTail 0 drops the category references and the trailing data.
                    if(newTail==0){
                        int type = ChartHelper.getFlags(a);
                        ChartHelper.setRefAttr(a, 16237,chartDocument, objectIndex, null);
                        type = CommonKit.setBit(type, false, 1);
                        ChartHelper.setFlags(a, type);
                        ChartHelper.setTrailingData(chartDocument, a, null);
                    } else {
                        if(autoFormat){
                            category.getTertiaryIndexes()[0]+=change;
                        } else {
                            category.getExtraIndexes()[0]+=change;
                        }
                    }
                }
                // Data and name references shift by change in both bounds.
                if (autoFormat) {
                    val.getPrimaryIndexes()[0]+=change;
                    val.getTertiaryIndexes()[0]+=change;
                } else {
                    val.getSecondaryIndexes()[0]+=change;
                    val.getExtraIndexes()[0]+=change;
                }
                if(catRefs!=null){
                    if (autoFormat) {
                        catRefs.getPrimaryIndexes()[0]+=change;
                        catRefs.getTertiaryIndexes()[0]+=change;
                    } else {
                        catRefs.getSecondaryIndexes()[0]+=change;
                        catRefs.getExtraIndexes()[0]+=change;
                    }
                }
                oldIndex-=1;
            }
        }
        // Queued series are removed after the loop, so the loop's indexes stay valid.
        for(Integer inte:ar){
            ChartHelper.removeSeries(chartDocument, objectIndex, inte);
        }
        // A negative change adds -change series, each x cells past the last processed series'
        // references: change -2 adds two series at offsets 1 and 2.
        if(change<0 &&oldIndex>0){
            for(int x = 1;x<=-change;x++){
                a=new AdjustAttr();
                int type = ChartHelper.getFlags(a);
                if(catRefs!=null){
                    valueRef = (SeriesRefAttr)catRefs.clone(chartDocument, objectIndex, chartDocument, objectIndex, 268435456);
                    if (autoFormat) {
                        valueRef.getPrimaryIndexes()[0]+=x;
                        valueRef.getTertiaryIndexes()[0]+=x;
                    } else {
                        valueRef.getSecondaryIndexes()[0]+=x;
                        valueRef.getExtraIndexes()[0]+=x;
                    }
                    ChartHelper.setRefAttr(a, 16236, chartDocument, objectIndex, valueRef);
                    type = CommonKit.setBit(type, true, 0);
                }
                if (category != null&&newTail>0) {
                    catValueRef = (SeriesRefAttr)category.clone(chartDocument, objectIndex, chartDocument, objectIndex, 268435456);
                    ChartHelper.setRefAttr(a, 16237, chartDocument, objectIndex, catValueRef);
                    type = CommonKit.setBit(type, true, 1);
                }
                if(val!=null){
                    SeriesRefAttr dataRef = (SeriesRefAttr)val.clone(chartDocument, objectIndex, chartDocument, objectIndex, 268435456);
                    if (autoFormat){
                        dataRef.getPrimaryIndexes()[0]+=x;
                        dataRef.getTertiaryIndexes()[0]+=x;
                    } else {
                        dataRef.getSecondaryIndexes()[0]+=x;
                        dataRef.getExtraIndexes()[0]+=x;
                    }
                    ChartHelper.setRefAttr(a, 16238, chartDocument, objectIndex, dataRef);
                    type = CommonKit.setBit(type, true, 2);
                }
               
                // Flags mark which references were set, and the new series is added through
                // ChartUtil.rebuildGroups.
                ChartHelper.setFlags(a, type);
                ChartUtil.rebuildGroups(chartDocument, objectIndex, a, false);
            }  
        }
    }
}
