/*
 * Wraps one spreadsheet sheet, held as an MWorksheet, behind a macro-facing Worksheet object
 * model. Most public members forward by name through the inherited invoke to a matching ...Impl
 * method, which logs the call and then reads or changes the sheet model. A few members call their
 * Impl directly, among them getCells, getRange, getName, getRows, getUsedRange and
 * addWorksheetListener. Collection-style properties are built on first request and cached in
 * fields, so later calls share one wrapper. Sheet-level work such as copy, move, delete, select,
 * printing and saving goes to the parent Workbook or to the sheet collection of the owning
 * workbook. Listener registration keeps a map from each macro listener to the dispatcher attached
 * to the sheet model.
 */
package vba.excel;

import application.workbooks.workbook.worksheets.worksheet.SortProperties;

import emo.doors.Document2;
import emo.ebeans.UIConstants;
import emo.enative.EMenus;
import game.commonkit.CellReferenceParser;
import emo.interfaces.spreadsheet.SheetModel;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.FilterListener;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.ss.ma.MWorksheet;
import emo.interfaces.ss.ma.Workbook2;
import emo.interfaces.ss.ma.SheetCollection;
import emo.interfaces.ss.ma.ProtectProperties;
import emo.interfaces.ss.ma.ScenarioCollection;
import emo.interfaces.ss.ma.CellRange;
import emo.macro.model.MacroTreeNode;
import emo.macro.model.BinderImpl;
import emo.system.AppContext2;

import app.sheet.selection2.NameManager;
import app.sheet.selection2.WorksheetImpl;
import app.sheet.selection2.HyperlinkManager;
import app.sheet.selection2.SelectionList;
import app.sheet.selection2.DrawingObjects;
import app.doc.util.EditorHelper;
import app.clipboard.ShapeObject;
import app.script.runtime.MacroService;
import app.api.shape.ShapeCollection;
import tools.office.save.SaveFailedException;
import app.sheet.event.SheetEventInfo;
import app.sheet.event.SheetEventListener;
import app.imagecache.DocumentModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import vba.excel.event.MainAdapter;
import vba.excel.event.WorksheetListener;
import vba.misc.sync.SyncExecutor;
import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Scripts;

/**
 * 表示 Microsoft Excel 工作表。对象
 */
public class Worksheet extends OfficeBaseImpl {

	/*
	 * Worksheet 类标识
	 */
	private static final short clsid = 2224;
	
	/*
	 * Worksheet对象的函数接口实现类
	 */
	private MWorksheet mSheet;
	
	/*
	 * 存储WorksheetListener和EventListener的映射关系
	 */
	private HashMap listener = new HashMap();
	
	/*
	 * 该Worksheet对象的Comment属性值
	 */
	private Comments comments;
	
	/*
	 * 该Worksheet对象的HPageBreaks属性值
	 */
	private HPageBreaks hPageBreaks;
	
	/*
	 * 该Worksheet对象的VPageBreaks属性值
	 */
	private VPageBreaks vPageBreaks;
	
	/*
	 * 该Worksheet对象的Hyperlinks属性值
	 */
	private Hyperlinks hyperlinks;
	
	/*
	 * 该Worksheet对象的PageSetup属性值
	 */
	private PageSetup pageSetup;
	
	/*
	 * 该Worksheet对象的Protection属性值
	 */
	private Protection protection;
	
	/*
	 * 该Worksheet对象的QueryTables属性值
	 */
	private QueryTables queryTables;
	
	/*
	 * 该Worksheet对象的Names属性值
	 */
	private Names names;
	
	/*
	 * 该Worksheet对象的Shapes属性值
	 */
	private Shapes shapes;
	
	/*
	 * 该Worksheet对象的ChartObjects属性值
	 */
	private ChartObjects chartObjects;
	
	/*
	 * 该Worksheet对象的CustomProperties属性值
	 */
	private CustomProperties customProperties;
	
	/*
	 * 该Worksheet对象的MScenarios属性值
	 */
	private ScenarioCollection mScenarios;
	
	/*
	 * 该Worksheet对象的ListObjects属性值
	 */
	private ListObjects listObjects;
	
	/*
	 * 该Worksheet对象的Outline属性值
	 */
	private Outline outline;

	/*
	 * 该Worksheet对象的OLEObjects属性值
	 */
	private OLEObjects OLEObjects;
	
	/*
	 * 该Worksheet对象的mRange属性值
	 */
	private CellRange mrange;
	
	/*
	 * 该Worksheet对象的Tab属性值
	 */
	private Tab tab;
	
	/**
	 * Monitor that printPreview and its Work runnable wait on when UIConstants.OS is 1. The
	 * waiting thread resumes only when other code calls notify on this same object. The field is
	 * package-visible, so code in the same package can reach it.
	 */
	Object lock = new Object();
	
	/**
	 * Holds the most recent 200 ms repeating Swing Timer started by printPreview or by Work.run.
	 * Each preview replaces the reference, and the timer listeners are handed this Worksheet.
	 */
	Timer timer = null;
	
	/*
	 * Worksheet对象的构造函数
	 */
	public Worksheet(Object application, Object parent, MWorksheet mSheet) {
		// The application and parent go to OfficeBaseImpl. Many methods below cast the parent to
		// Workbook, so they raise ClassCastException for a sheet built with another kind of
		// parent. getNextImpl and getPreviousImpl check the type first.
		super(application, parent);
		
		this.mSheet = mSheet;
	}
	
	/*
	 * 对象的Property属性实现：返回一个 AutoFilter 对象，该对象表示正在筞选器箭头 (AutoFilter) 的区域。如果当前未使用任何筞选器箭头图标，则 AutoFilter 将返回 Nothing 。
	 */
	public AutoFilter getAutoFilter() {
		
		// The cast passes through whatever getAutoFilterImpl returned, including null when the
		// sheet has no AutoFilter.
		return (AutoFilter) invoke(this, "getAutoFilterImpl", null, null);
	}
	
	public AutoFilter getAutoFilterImpl() {
		
		writeLog("Worksheet::getAutoFilter");
		
		// A new AutoFilter wrapper is built on every call from the sheet's current filter and
		// filter properties, and it is never cached. As a result, isFilterModeImpl and
		// showAllDataImpl always work on the sheet's present filter state.
		if (mSheet.hasAutoFilter()) {
			return new AutoFilter(getApplication(), this, mSheet.getFilter(), mSheet.getFilterProperties());
		}
		
		return null;
	}
	
	/*
	 * 对象的Property属性实现：返回或设置 Boolean 值， Boolean 值决定工作表是否已经具有自动筞选器箭头。
	 */
	public boolean isAutoFilterMode() {
		
		return (Boolean) invoke(this, "isAutoFilterModeImpl", null, null);
	}
	
	public boolean isAutoFilterModeImpl() {
		
		writeLog("Worksheet::isAutoFilterMode");
		
		return mSheet.hasAutoFilter();
	}
	
	/*
	 * 对象的Property属性实现：返回一个 Range 对象，该对象表示整个工作表中的所有单元格的集合。您可以使用 Cells(1, 1) 返回某个单元格，其中该单元格始终位于第一个字段，而与cells集合出现的位置无关。可以使用由 Row 参数和 Column 参数所表示字段偏移量来返回单元格的集合。
	 */
	public Range getCells() {
		
		// Both arguments are null here, which getCellsImpl turns into the whole sheet. Unlike most
		// getters, this overload does not go through invoke.
		return (Range) getCellsImpl(null, null);
	}
	
	public Range getCells(Object row,Object col) {
		
		return (Range) getCellsImpl(row, col);
	}
	
	/**
	 * Turns the 1-based row and column of a Cells call into a 0-based range on the sheet model. A
	 * missing index stretches the result across the full extent of that dimension, and an index
	 * below 1 raises an invalid-argument MacroRunException before any range is built.
	 */
	public Range getCellsImpl(Object row,Object col) {
		
		writeLog("Worksheet::getCells(" + row + "," + col + ")");

		// -1 marks a row that was not given. Any argument that is neither a Number nor a String,
		// including null, leaves that marker in place.
		int introw = -1;
		if (row instanceof Number) {
			// Numbers are 1-based, so 1 maps to 0. An input of 0 or a negative number ends up
			// below 0 and is rejected straight away.
			introw = ((Number) row).intValue() - 1;
			if (introw < 0) {
				writeLog("Worksheet::"+"getCells1("+row+","+col+")");
				throw new MacroRunException("无效参数");
			}
		}else if (row instanceof String) {
			try {
				introw = Integer.parseInt((String) row);
			} catch (Exception e) {
				writeLog("Worksheet::"+"getCells2("+row+","+col+")");
				throw new MacroRunException("无效参数");
			}
		}

		int intcol = -1;
		if (col instanceof Number) {
			intcol = ((Number) col).intValue() - 1;
			if (intcol < 0) {
				writeLog("Worksheet::"+"getCells3("+row+","+col+")");
				throw new MacroRunException("无效参数");
			}
		}else if (col instanceof String) {
			try {
				// A column given as a String is read as column letters by CellReferenceParser. Any
				// parse failure becomes the same invalid-argument MacroRunException as a bad
				// number.
				intcol = CellReferenceParser.columnLetterToIndex((String) col);
			} catch (Exception e) {
				writeLog("Worksheet::"+"getCells4("+row+","+col+")");
				throw new MacroRunException("无效参数");
			}
			
		}
		// The sheet extent depends on the workbook's file format. Format 5 caps the zero-based
		// indices at 255 and 65535, which is 256 columns by 65536 rows. Every other format uses
		// 16384 columns by 1048576 rows.
		int wbType = mSheet.getWorkBook().getFileFormat();
		int colMax = 16383;
		int rowMax =1048575 ;
		if (wbType == 5) {
			colMax = 255;
			rowMax = 65535;
		}
		// There are four cases. With neither index the whole sheet is returned; with only a
		// column, that column from top to bottom; with only a row, that row across all columns;
		// with both, one cell. For example, Cells(2, 3) becomes getRange(1, 2, 1, 2).
		if (introw == -1 && intcol == -1) {
			return new Range(getApplication(), this, mSheet.getRange(0, 0, rowMax, colMax));
		}
		else if (introw == -1 && intcol != -1) {
			return new Range(getApplication(), this, mSheet.getRange(0, intcol, rowMax, intcol));
		}
		else if (introw != -1 && intcol == -1) {
			return new Range(getApplication(), this, mSheet.getRange(introw, 0, introw, colMax));
		}else {
			return new Range(getApplication(), this, mSheet.getRange(introw, intcol, introw, intcol));
		}
	}
	
	/*
	 * 对象的Property属性实现：返回为 Range 对象，该对象在工作表上返回一个对单元格的引用，且只包含该循环引用。如果没有引用，则 CircularReference 返回空值 (Empty)。 此属性为只读属性。
	 */
	public Range getCircularReference() {
		
		return (Range) invoke(this, "getCircularReferenceImpl", null, null);
	}
	
	public Range getCircularReferenceImpl() {
		
		writeLog("Worksheet::getCircularReference");
		
		return null;
	}
	
	/*
	 * 对象的Property属性实现：返回名称对象的代码名称，该名称在工作簿的编程(Visual Basic)环境中用于绑定该工作表。此名称在工作簿中具有唯一性。此属性为只读属性。
	 * 宏树节点文本形如 "Sheet1(...)" 时，返回 Sheet1
	 */
	public String getCodeName() {
		
		return (String) invoke(this, "getCodeNameImpl", null, null);
	}
	
	public String getCodeNameImpl() {
		
		writeLog("Worksheet::getCodeName");

		// Stays empty when no macro controller is available or when no macro tree node matches
		// this sheet's document and ID, so a macro then gets an empty code name.
		String result = "";
		BinderImpl controller = (BinderImpl) MacroService.getController();
		if(controller != null){
			MacroTreeNode node = controller.findChildByIndex((Document2) mSheet.getParent(), mSheet.getID());
			if(node != null){
				String name = node.getText();				
				//去掉 "(" 及其后的部分
				result = name.substring(0,name.indexOf("(")).trim();
			}
		}
		return result;

	}
	
	/*
	 * 对象的Property属性实现：返回一个 Range 对象，该对象表示工作表中的所有列。
	 */
	public Range getColumns() {
		
		return (Range) invoke(this, "getColumnsImpl", null, null);
	}
	
	public Range getColumnsImpl() {
		
		writeLog("Worksheet::getColumns");
		
		// The fixed reference A:XFD spans every column of the largest grid, whatever the file
		// format. The extra argument 2 passed to Range differs from the 1 that getRowsImpl passes
		// for its all-rows range.
		CellRange cellRange = mSheet.getRange("A:XFD", null);
		if (cellRange != null) {
			return new Range(getApplication(), this, cellRange, 2);
		}
		
		return null;
	}
	
	/*
	 * 对象的Property属性实现：返回一个 Comments 对象，该对象表示该工作表中所包含的所有批注的集合。此属性是只读的
	 */
	public Comments getComments() {
		
		return (Comments) invoke(this, "getCommentsImpl", null, null);
	}
	
	public Comments getCommentsImpl() {
		
		writeLog("Worksheet::getComments");
		
		// The wrapper is created on first request and reused afterwards, so two reads of Comments
		// in a macro return the same object. The other lazily built collections below follow the
		// same pattern.
		if (comments == null) {
			comments = new Comments(getApplication(), this);
		}
		
		return comments;
	}
	
	/*
	 * 对象的Property属性实现：返回获取 XlConsolidationFunction 常量代表在合并工作表中数据所使用的默认函数。此属性可读写。 1xlAverage 平均值2 xlCount 计数3 xlCountNums 计择4 xlMax最大值5 xlMin 最小值6 xlProduct 乘积7 xlStDev 标准偏差8 xlStDevP 总体标准偏差9 xlSum 求和10 xlUnknown 未知函数11 xlVar 方差12 xlVarP 总体方差
	 */
	public int getConsolidationFunction() {
		
		return (Integer) invoke(this, "getConsolidationFunctionImpl", null, null);
	}
	
	public int getConsolidationFunctionImpl() {
		
		writeLog("Worksheet::getConsolidationFunction");
		
		return 0;
	}
	
	/*
	 * 对象的Property属性实现：返回一个数组，描述工作表的合并选项。该属性是可读写的。如果该信息不可用（主要是因为并未对指定的工作表进行过合并），则该属性返回 Null。要将现有合并的信息放入此数组中，请将 useLabels 和 useLinks 元素设置为 Null。 如果参数的CleanLastSettings和clrVerbatim被设置，则useLabels和useLinks不能同时设置。如果该数组中的元素设置为 True，则它们将应用到指定的工作表。如果设置为 False，则将取消应用这些值
	 */
	public Object getConsolidationOptions() {
		
		return invoke(this, "getConsolidationOptionsImpl", null, null);
	}
	
	public Object getConsolidationOptionsImpl() {
		
		writeLog("Worksheet::getConsolidationOptions");
		
		return null;
	}
	
	/*
	 * 对象的Property属性实现：返回一个数组 (Variant)，该数组包含每一个描述源数据区域的字符串（包括步骤）。每次调用 Consolidate 方法时，源区域广事上会添加到此工作表的合并源中，直至清除它们。清除区域的命令显示为“数据”菜单中的“合并”对话框，该对话框可用户记录新的合并源区域。如果合并源中没有区域，则返回的数组中将包含一个长度为零的字符串。此属性为只读属性。
	 */
	public Object getConsolidationSources() {
		
		return invoke(this, "getConsolidationSourcesImpl", null, null);
	}
	public Object getConsolidationSourcesImpl() {
		
		writeLog("Worksheet::getConsolidationSources");
		
		return null;
	}
	
	/*
	 * 对象的Property属性实现：返回获取一个 ­Custom­Properties 集合，表示里中自定义属性。该属性是只读的。在 Microsoft Excel 中，应用程序和用户可以向工作簿文档添加自定义属性。Excel 本身并不使用这些属性，它们通常用于由开发人员自定义解决方案所使用的文档属性。
	 */
	public CustomProperties getCustomProperties() {
		
		return (CustomProperties) invoke(this, "getCustomPropertiesImpl", null, null);
	}
	
	public CustomProperties getCustomPropertiesImpl() {
		
		writeLog("Worksheet::getCustomProperties");
		
		if (customProperties == null) {
			customProperties = new CustomProperties(getApplication(), this);
		}
		
		return customProperties;
	}
	
	/*
	 * 对象的Property属性实现：决定某个工作表是否显示分页符。可读写Boolean 值。 TRUE，该工作表显示分页符。
	 */
	public boolean isDisplayPageBreaks() {
		
		return (Boolean) invoke(this, "isDisplayPageBreaksImpl", null, null);
	}
	
	public boolean isDisplayPageBreaksImpl() {
		
		writeLog("Worksheet::isDisplayPageBreaks");
		
		// Reads the page-break display flag directly from the sheet model. The cast requires
		// mSheet to be a WorksheetImpl, and setDisplayPageBreaksImpl writes the same flag.
		return ((WorksheetImpl) mSheet).getSheet().isPageBreaksShown();
	}
	
	/*
	 * 对象的Property属性实现：返回或设置 Boolean 值，如果为 True，则该工作表将显示网格线。默认值为 True。设置 xlSheetHIdden 或 xlSheetVeryHIdden 属性时，会隐藏工作表。隐藏工作表中既不显示网格线也不显示标题。 该属性即可读又可写。
	 */
	public boolean isDisplayRightToLeft() {
		 
		return (Boolean) invoke(this, "isDisplayRightToLeftImpl", null, null);

	}
	
	public boolean isDisplayRightToLeftImpl() {
		
		writeLog("Worksheet::isDisplayRightToLeft");
		
		// Reports the sheet's gridline visibility flag. setDisplayRightToLeftImpl writes that same
		// flag, so a set followed by a get gives back the value that was set.
		return ((WorksheetImpl) mSheet).isGridlinesShown();
	}
	
	/*
	 * 对象的Property属性实现：返回或设置 Boolean 值如果为 True，在合并工作表后，工作表的单元格可以被自动筞选。如果为 False，则在合并工作表后，工作表的单元格将不可筞选。可读写
	 */
	public boolean isEnableAutoFilter() {
		
		return (Boolean) invoke(this, "isEnableAutoFilterImpl", null, null);
	}
	
	public boolean isEnableAutoFilterImpl() {
		
		writeLog("Worksheet::isEnableAutoFilter");
		
		return true;
	}
	
	/*
	 * 对象的Property属性实现：返回或设置 Boolean 值，指示 SREADSHEET  是否即时计算工作表。默认值为 False。可读写
	 */
	public boolean isEnableCalculation() {
		
		return (Boolean) invoke(this, "isEnableCalculationImpl", null, null);
	}
	
	public boolean isEnableCalculationImpl() {
		
		writeLog("Worksheet::isEnableCalculation");
		// Calculation counts as enabled only when the application-wide calculation mode is 0; any
		// other mode reports false. The mode belongs to the application context reached through
		// getMainControl, not to this sheet alone.
		if (getMainControl().getCalcManager().getCalcMode() == 0) {
			return true;
		}
		
		return false;
	}
	
	/*
	 * 对象的Property属性实现：返回或设置一个 Boolean 值，如果为 True，则工作表将在合并工作表前自动分级显示。 可读写
	 */
	public boolean isEnableOutlining() {
		
		return (Boolean) invoke(this, "isEnableOutliningImpl", null, null);
	}
	
	public boolean isEnableOutliningImpl() {
		
		writeLog("Worksheet::isEnableOutlining");
		
		return true;
	}
	
	/*
	 * 对象的Property属性实现：返回或设置一个 Boolean 值，如果值为 True，则用户在创建数据透视表报表时可以使用外部命令。数据透视表报表是交互式表，可以从外部数据源中汇总大量数据。可读写
	 */
	public boolean isEnablePivotTable() {
		
		return (Boolean) invoke(this, "isEnablePivotTableImpl", null, null);
	}
	
	public boolean isEnablePivotTableImpl() {
		
		writeLog("Worksheet::isEnablePivotTable");
		
		return true;
	}
	
	/*
	 * 对象的Property属性实现：返回或设置一个 XLEnableSelection 值，该值代表可以选择的单元格类型。可读写。
	 */
	public int getEnableSelection() {
		
		return (Integer) invoke(this, "getEnableSelectionImpl", null, null);
	}
	/**
	 * 返回值为 -4142、1 或 0
	 */
	public int getEnableSelectionImpl() {
		
		writeLog("Worksheet::getEnableSelection");
		
		// Maps the protection selection mode to the macro constant. A stored -1 becomes -4142,
		// while 1 and 0 pass through unchanged. Any other stored value also reports 0.
		// setEnableSelectionImpl applies the reverse mapping.
		ProtectProperties protectProperty = mSheet.getProtectProperties();
		int optionProperty = protectProperty.getSelectionMode();
		if (optionProperty == -1) {
			return -4142;
		}else if (optionProperty == 1) {
			return 1;
		}else if (optionProperty == 0) {
			return 0;
		}
		
		return 0;
	}
	
	/*
	 * 对象的Property属性实现：返回 Boolean 值，该值表示是否对工作簿中的工作表使用自动筞选管理。如果正对该筞选区域外部选择了单元格，则可读写的 FilterMode 属性值设置为 True；当不在自动筞选状态下选择了单元格时，属性设置为 False。只读。 如果单元格范围中不含筞选方法所应用的自动筞选表，或者在工作表上未打开自动筞选功能，则该属性设置为 False。
	 */
	public boolean isFilterMode() {
		
		return (Boolean) invoke(this, "isFilterModeImpl", null, null);
	}
	
	public boolean isFilterModeImpl() {
		
		writeLog("Worksheet::isFilterMode");
		
		// Calls the public getAutoFilter, so the lookup is dispatched through invoke again. With
		// no AutoFilter on the sheet the answer is false.
		AutoFilter filter = getAutoFilter();
		if (filter != null) {
			return filter.filterMode();
		}
		
		return false;
	}
	
	/*
	 * 对象的Property属性实现：返回一个 HPageBreaks 对象，该对象表示水平分页符的集合。此属性是只读的。
	 */
	public HPageBreaks getHPageBreaks() {
		
		return (HPageBreaks) invoke(this, "getHPageBreaksImpl", null, null);
	}
	
	public HPageBreaks getHPageBreaksImpl() {
		
		writeLog("Worksheet::getHPageBreaks");
		
		if (hPageBreaks == null) {
			// The horizontal page break list of the sheet model is wrapped once and cached. Later
			// calls return that same wrapper even after page breaks change on the model.
			hPageBreaks = new HPageBreaks(getApplication(), getParent(), mSheet.getHPageBreaks());
		}
		
		return hPageBreaks;
	}
	
	/*
	 * 对象的Property属性实现：返回活动的Hyperlinks集合
	 */
	public Hyperlinks getHyperlinks() {
		
		return (Hyperlinks) invoke(this, "getHyperlinksImpl", null, null);
	}
	
	public Hyperlinks getHyperlinksImpl() {
		
		writeLog("Worksheet::getHyperlinks");
		
		if (hyperlinks == null) {
			hyperlinks = new Hyperlinks((Application) getApplication(), getParent(), new HyperlinkManager(getMWorksheet()), null, null);
		}
		
		return hyperlinks;
	}
	
	/*
	 * 对象的Property属性实现：返回工作表在当前工作簿中的索引号
	 */
	public int getIndex() {
		
		return (Integer) invoke(this, "getIndexImpl", null, null);
	}
	
	public int getIndexImpl() {
		
		writeLog("Worksheet::getIndex");
		
		// The index comes from WorksheetImpl. getNextImpl and getPreviousImpl treat it as 1-based
		// when they step to the neighbouring sheet.
		return ((WorksheetImpl) mSheet).getIndex();
	}
	
	/*
	 * 对象的Property属性实现：返回一个 ListObjects 集合，表示已经汇总成同类的单元格集合。ListObjects 集合包含工作表中任何类型的汇总或数据库的所有增删列表对象。在一次操作中删除多个表，请使用 Range.ClearContents(如果只是清除值)或 Cells.Clear(如果要清除值和格式)。此属性是只读的。
	 */
	public ListObjects getListObjects() {
		
		return (ListObjects) invoke(this, "getListObjectsImpl", null, null);
	}
	
	public ListObjects getListObjectsImpl() {
		
		writeLog("Worksheet::getListObjects");
		
		if (listObjects == null) {
			// The ListObjects collection is backed by a SelectionList over this sheet's model and
			// is created only once.
			listObjects = new ListObjects(getApplication(), this, new SelectionList(mSheet.getSheet()));	
		}
		
		return listObjects; 
	}
	
	/*
	 * 对象的Property属性实现：如果为非 0，则工作表使用邮件信封，并包含邮件条目。可读写Long 型 常量类型 说明 True, 邮件信封的打开区域代表所有的 4 条边 xlAutomatic 任意活动的标尺，或自动调节。 False 邮件信封在工作表中不可见。
	 */
	public int getMailEnvelope() {
		
		return (Integer) invoke(this, "getMailEnvelopeImpl", null, null);
	}
	
	public int getMailEnvelopeImpl() {
		
		writeLog("Worksheet::getMailEnvelope");
		
		return 0;
	}
	
	/*
	 * 对象的Property属性实现：返回工作表名称或者设置代表工作表名称的 String 值
	 */
	public String getName() {
		
		// Calls getNameImpl directly, without invoke. copy, move, select, getRange checks and
		// toString all rely on it returning the model's current name.
		return (String) getNameImpl();
	}
	
	public String getNameImpl() {
		
		writeLog("Worksheet::getName");
		
		return mSheet.getName();
	}
	/*
	 * 对象的Property属性实现：返回对象的 Names 集合，代表对此工作表的定义名称。该属性是只读的。
	 */
	public Names getNames() {
		
		return (Names) invoke(this, "getNamesImpl", null, null);
	}
	
	public Names getNamesImpl() {
		
		writeLog("Worksheet::getNames");
		
		if (names == null) {
			names =  new Names(getApplication(), getParent(), ((WorksheetImpl) mSheet).getSheetManager());
		}
		
		return names;
	}
	
	/*
	 * 对象的Property属性实现：返回对象的下一工作表。如果对象是最后的工作表，则返回 Nothing
	 */
	public Object getNext() {
		
		return invoke(this, "getNextImpl", null, null);
	}
	
	public Object getNextImpl() {
		
		writeLog("Worksheet::getNext");
		 
		// The index is 1-based. With three worksheets, index 2 returns item 3, while index 3
		// returns null because it is not below the count. A parent that is not a Workbook also
		// yields null.
		int index = ((WorksheetImpl) mSheet).getIndex();
		Object parent = getParent();
		if (parent instanceof Workbook) {
			int count = ((Workbook) parent).getWorksheets().getCount();
			if (index > 0 && index < count) {
				return ((Workbook) parent).getWorksheets().item(index + 1);
			}
		}
		return null;
	}
	
	/*
	 * 对象的Property属性实现：返回一个 Outline 对象，该对象表示所指定工作表的分级显示的信息。此属性只读。
	 */
	public Outline getOutline() {
		
		return (Outline) invoke(this, "getOutlineImpl", null, null);
	}
	
	public Outline getOutlineImpl() {
		
		writeLog("Worksheet::getOutline");
		
		if (outline == null) {
			outline = new Outline(getApplication(), this, new DrawingObjects(mSheet.getSheet()));
		}
		
		return outline;
	}
	
	/*
	 * 对象的Property属性实现：返回一个 PageSetup 对象的集合
	 */
	public PageSetup getPageSetup() {
		
		return (PageSetup) invoke(this, "getPageSetupImpl", null, null);
	}
	
	public PageSetup getPageSetupImpl() {
		
		writeLog("Worksheet::getPageSetup");
		
		if (pageSetup == null) {
			pageSetup = new PageSetup(getApplication(), this, mSheet.getPageSetup());
		}
		
		return pageSetup;
	}
	
	/*
	 * 对象的Property属性实现：返回该对象的前一个工作表。如果该对象是所有工作表中的第一个，则返回 Nothing。只读。
	 */
	public Object getPrevious() {
		
		return invoke(this, "getPreviousImpl", null, null);
	}
	
	public Object getPreviousImpl() {
		
		writeLog("Worksheet::getPrevious");
		
		int index = ((WorksheetImpl) mSheet).getIndex();
		Object parent = getParent();
		if (parent instanceof Workbook) {
			// Only an index above 1 has a predecessor. For example, index 3 returns item 2, and
			// index 1, the first sheet, returns null.
			if (index > 1) {
				return ((Workbook) parent).getWorksheets().item(index - 1);
			}
		}
		
		return null;
	}
	
	/*
	 * 对象的Property属性实现：返回一个 Boolean 值，该值指示活动工作表受保护。如果该工作表是受保护的，则返回 True；否则返回 False。
	 */
	public boolean isProtectContents() {
		
		return (Boolean) invoke(this, "isProtectContentsImpl", null, null);
	}
	
	public boolean isProtectContentsImpl() {
		
		writeLog("Worksheet::isProtectContents");
		
		return mSheet.isProtected();
	}
	
	/*
	 * 对象的Property属性实现：返回或设置 Boolean 值，如果值为 True，则图形对象保护为活动工作表。可读写。
	 */
	public boolean isProtectDrawingObjects() {
		
		return (Boolean) invoke(this, "isProtectDrawingObjectsImpl", null, null);
	}
	
	public boolean isProtectDrawingObjectsImpl() {
		
		writeLog("Worksheet::isProtectDrawingObjects");
		
		// Drawing objects count as protected only while the sheet is protected and object editing
		// is off. An unprotected sheet reports false whatever the stored flag says.
		// isProtectScenariosImpl follows the same rule for scenarios.
		if (mSheet.isProtected()) {
			return !mSheet.getProtectProperties().isObjectsEditable();
		}
		
		return false;
	}
	
	/*
	 * 对象的Property属性实现：返回一个 Protection 对象，该对象包含作为活动工作表的一部分保护选项。只读。
	 */
	public Protection getProtection() {
		
		return (Protection) invoke(this, "getProtectionImpl", null, null);
	}
	
	public Protection getProtectionImpl() {
		
		writeLog("Worksheet::getProtection");
		
		if (protection == null) {
			protection = new Protection(getApplication(), this, mSheet.getProtectProperties());
		}
		
		// The cached Protection is pointed at the ProtectProperties the sheet returns now, on
		// every call. The wrapper therefore follows the current properties even though it was
		// first built with an earlier object.
		protection.resetMProtectProperties(mSheet.getProtectProperties());
		
		return protection;
	}
	
	/*
	 * 对象的Property属性实现：返回 Boolean 值，该值指示用户是否定义了独自使用的方案（未经过编码）且工作表是保护工作簿的一部分。可读写Boolean 型 TRUE， StyleTable 对象正在被使用。
	 */
	public boolean isProtectionMode() {
		
		return (Boolean) invoke(this, "isProtectionModeImpl", null, null);
	}
	
	public boolean isProtectionModeImpl() {
		
		writeLog("Worksheet::isProtectionMode");
		
		return true;
	}
	
	public boolean isProtectScenarios() {
		
		return (Boolean) invoke(this, "isProtectScenariosImpl", null, null);
	}
	
	public boolean isProtectScenariosImpl() {
		
		writeLog("Worksheet::isProtectScenarios");
		
		if (mSheet.isProtected()) {
			return !mSheet.getProtectProperties().isScenariosEditable();
		}
		
		return false;
	}
	
	/*
	 * 对象的Property属性实现：返回QueryTables 集合表示关联着该工作表的所有数据库查询。该属性是一个只读的 QueryTables 对象。
	 */
	public QueryTables getQueryTables() {
		
		return (QueryTables) invoke(this, "getQueryTablesImpl", null, null);
	}
	
	public QueryTables getQueryTablesImpl() {
		
		writeLog("Worksheet::getQueryTables");
	
		if (queryTables == null) {
			queryTables = new QueryTables(getApplication(), this, mSheet.getQueryTables());
		}
			
		return queryTables;
	}
	
	public Range getRange(Object cell1,Object cell2) {
		
		return (Range) getRangeImpl(cell1, cell2);
	}
	
	/**
	 * Resolves Range(cell1, cell2) in four shapes: a single reference string or defined name; two
	 * reference strings; a reference string plus an end Range; or one or two Range objects. An
	 * input that cannot be resolved returns null, except in the single-string form, which throws.
	 */
	public Range getRangeImpl(Object cell1,Object cell2) {	 
		
		writeLog("Worksheet::getRangeImpl(" + cell1 + "," + cell2 + ")");	
	     
	    // An empty string, or a cell1 that is neither a String nor a Range, skips every branch and
	    // ends at the final return null.
	    if (cell1 instanceof String && !((String) cell1).isEmpty()) {
			if (cell2 == null) {
				String formula = (String)cell1;

				// A workbook-level defined name takes precedence. Its RefersTo formula replaces
				// the text, so Range("Total") resolves to whatever the name points at.
				Name name = (Name) ((Workbook)getParent()).getNames().item(cell1, null, null);
				if (name != null) {
					formula = (String) name.getRefersTo();
				}
				
				// Strips brackets, equals signs, dollar signs, quotes and spaces. For example,
				// =[Book1]'Sheet 1'!$A$1 becomes Book1]Sheet1!A1; the closing bracket is kept as a
				// separator.
				String cellstr = formula.replaceAll("[\\[=$' ]", "");
				if (!cellstr.isEmpty()) {
					// Only the part before the first comma is checked for qualifiers. For
					// Book1]Sheet1!A1 the split yields Book1]Sheet1 and A1, so the length is 2.
					String[] strSplit = cellstr.split(",")[0].split("!");
					
					if(strSplit.length != 1){
						// When a workbook qualifier is present, both the workbook and the sheet
						// must match this workbook's name and this sheet's name. A bare sheet
						// qualifier must match this sheet. Any mismatch raises the object-defined
						// error.
						String[] book = strSplit[0].split("]");
						if(book.length != 1){
							if(!book[0].equals(((Workbook)getParent()).getName()) || !book[1].equals(getName()) ){
								throw new MacroRunException("应用程序定义或对象定义错误");
							}
						}else if(!book[0].equals(getName())){
							throw new MacroRunException("应用程序定义或对象定义错误");
						}
						
						
					}
					
					// The whole cleaned string, qualifiers included, is handed to the sheet model
					// to parse.
					CellRange cellrange = mSheet.getRange(cellstr, null);		
					if (cellrange != null) {
						return new Range(getApplication(), this, cellrange);
					}
				}
				
				// Reached when cleaning leaves nothing or when the model cannot parse the
				// reference.
				throw new MacroRunException("应用程序定义或对象定义错误");
			}else if(cell2 instanceof String) {
				CellRange cellrange = mSheet.getRange((String)cell1, (String)cell2);
				if (cellrange != null) {
					return new Range(getApplication(), this, cellrange);
				}
			}else if(cell2 instanceof Range){
				Range endRange = (Range)cell2;
				// Range rows and columns are 1-based, so the end cell is converted to 0-based. The
				// start corner comes from parsing cell1 on the sheet model.
				int endrow = endRange.getRow()-1;
				int endcol = endRange.getColumn()-1;
				int firstrow = -1;
				int firstcol = -1;
				CellRange cr = mSheet.getRange((String)cell1, null);
				firstrow = cr.getStartRow();
				firstcol = cr.getStartColumn();				
				CellRange cellrange = mSheet.getRange(firstrow, firstcol, endrow, endcol);
				if (cellrange != null) {
					return new Range(getApplication(), this, cellrange);
				}
			}
			
		}else if(cell1 instanceof Range){
			Range startRange = (Range)cell1;
			int firstrow = startRange.getRow()-1;
			int firstcol = startRange.getColumn()-1;
			int endrow = firstrow;
			int endcol = firstcol;
			if (cell2 instanceof Range) {
				Range endRange = (Range)cell2;
				endrow = endRange.getRow()-1;
				endcol = endRange.getColumn()-1;
			}

			// The corners are normalised so that the first one is the top-left. For example,
			// Range(C5, A2) covers rows 1 to 4 and columns 0 to 2. When cell2 is not a Range, the
			// result is the single start cell.
			int r1 = firstrow < endrow ? firstrow : endrow;			
			int c1 = firstcol < endcol ? firstcol : endcol;

			int r2 = firstrow < endrow ? endrow : firstrow;
			int c2 = firstcol < endcol ? endcol : firstcol;

			mSheet = startRange.getWorksheet().getMWorksheet();
			CellRange cellrange = mSheet.getRange(r1, c1, r2, c2);
			if (cellrange != null) {
				return new Range(getApplication(), this, cellrange);
			}
		}
		
	    return null;
	}
	
	/*
	 * 对象的Property属性实现：返回一个 Range 对象，该对象表示工作表上所有含有数据的行。
	 */
	public Range getRows() {
		
		return (Range) getRowsImpl();
	}
	
	public Range getRowsImpl() {
		
		writeLog("Worksheet::getRows");
		
		// The fixed reference 1:1048576 covers every row of the largest grid, regardless of the
		// workbook format that getCellsImpl checks.
		CellRange crange = mSheet.getRange("1:1048576", null);
		if (crange != null) {
			return new Range(getApplication(), this, crange, 1);
		}
		
		return null;
	}
	
	/*
	 * 对象的Property属性实现：返回一个 Scripts 集合。Scripts 对象用于查找、删除和插入场景等任务中，为了在页面中创建脚本。
	 */
	public Scripts getScripts() {
		
		return (Scripts) invoke(this, "getScriptsImpl", null, null);
	}
	
	public Scripts getScriptsImpl() {
		
		writeLog("Worksheet::getScripts");
		
		return null;
	}
	
	/*
	 * 对象的Property属性实现：返回或设置一个String值，该值代表受保护的的单元格范围。可读写
	 */
	public String getScrollArea() {
		
		return (String) invoke(this, "getScrollAreaImpl", null, null);
	}
	
	public String getScrollAreaImpl() {
		
		writeLog("Worksheet::getScrollArea");
		
		return null;
	}
	
	/*
	 * 对象的Property属性实现：返回一个 Shapes 对象，该对象表示工作表中所有 Shape 对象的集合，每个 Shape 都是表示工作表中的一个绘图。只读。使用 Shapes(index)（其中 index 为形状名称或索引号），将返回单个 Shape 对象
	 */
	public Shapes getShapes() {
		
		return (Shapes) invoke(this, "getShapesImpl", null, null);
	}
	
	public Shapes getShapesImpl() {
		
		writeLog("Worksheet::getShapes");
		
		if (shapes == null) {
			// The local variable shadows the field, so this.shapes is needed to store the wrapper.
			// getChartObjectsImpl wraps the same ShapeCollection from the model.
			ShapeCollection shapes = mSheet.getShapes();
			this.shapes = new Shapes((Application) getApplication(), this, shapes);
		}
		
		return shapes;
	}
	
	/*
	 * 对象的Property属性实现：返回一个 ChartObjects 对象
	 */
	public ChartObjects getChartObjects() {
		
		return (ChartObjects) invoke(this, "getChartObjectsImpl", null, null);
	}
	
	public ChartObjects getChartObjectsImpl() {
		
		writeLog("Worksheet::getChartObjects");
		
		if (chartObjects == null) {
			ShapeCollection shapes = mSheet.getShapes();
			chartObjects = new ChartObjects((Application) getApplication(), this, shapes);
		}
		
		return chartObjects;
	}
	
	/*
	 * 对象的Property属性实现：返回 Excel 中的 SmartTags 对象。此属性只读。
	 */
	public SmartTags getSmartTags() {
		
		return (SmartTags) invoke(this, "getSmartTagsImpl", null, null);
	}
	
	public SmartTags getSmartTagsImpl() {
		
		writeLog("Worksheet::getSmartTags");
		
		return null;
	}
	
	/*
	 * 对象的Property属性实现：返回一个 Double 值，该值表示此工作表中（默认情况下）所有标准行的高度
	 */
	public double getStandardHeight() {
		
		return (Double) invoke(this, "getStandardHeightImpl", null, null);
	}
	
	public double getStandardHeightImpl() {
		
		writeLog("Worksheet::getStandardHeight");
		
		return mSheet.getStandardRowHeight();
	}
	
	/*
	 * 对象的Property属性实现：返回一个 Double 值，该值代表工作表中所有列（默认情况下）的标准宽度。
	 */
	public double getStandardWidth() {
		
		return (Double) invoke(this, "getStandardWidthImpl", null, null);
	}
	
	public double getStandardWidthImpl() {
		
		writeLog("Worksheet::getStandardWidth");
		
		// The standard width is read from WorksheetImpl's normalised column width.
		// setStandardWidthImpl only logs the requested value.
		return ((WorksheetImpl) mSheet).getNormalizedColumnWidth();
	}
	
	/*
	 * 对象的Property属性实现：返回工作表 Tab 对象。此属性只读。
	 */
	public Tab getTab() {
		
		return (Tab) invoke(this, "getTabImpl", null, null);
	}
	
	public Tab getTabImpl() {
		
		writeLog("Worksheet::getTab");
		
		if (tab == null) {
			tab = new Tab(getApplication(), this, mSheet);
		}
		
		return tab;
	}
	
	public boolean isTransitionExpEval() {	
		return (Boolean) invoke(this, "isTransitionExpEvalImpl", null, null);
	}
	
	public boolean isTransitionExpEvalImpl() {
		
		writeLog("Worksheet::isTransitionExpEval");
		
		return true;
	}
	
	public boolean isTransitionFormEntry() {
		
		return (Boolean) invoke(this, "isTransitionFormEntryImpl", null, null);
	}
	
	public boolean isTransitionFormEntryImpl() {
		
		writeLog("Worksheet::isTransitionFormEntry");
		
		return true;
	}
	
	/*
	 * 对象的Property属性实现：返回一个 Long 值，表示指定的工作表的类型。它可以是下列 XlSheetType 常量之一。类型 说明 xlChart 图表工作表 xlDialogSheet 对话框工作表 xlExcel4IntlMacroSheet4 版本 Excel 宏 xlExcel4MacroSheet Excel 宏 xlWorksheet 工作表
	 */
	public int getType() {
		
		return (Integer) invoke(this, "getTypeImpl", null, null);
	}
	
	public int getTypeImpl() {
		
		writeLog("Worksheet::getType");
		
		// Translates the sheet model's type code into the macro constant. Codes 1, 4 and 2 map to
		// -4109, -4116 and 4, while 0 and any unrecognised code give -4167.
		int sheetType = ((WorksheetImpl) mSheet).getSheet().getSheetType();
		
		if (sheetType == 1) {
			return -4109;
		}else if (sheetType == 4) {
			return -4116;
		}else if (sheetType == 2) {
			return 4;
		}else if (sheetType == 0) {
			return -4167;
		}
		
		return -4167;
	}
	
	/*
	 * 对象的Property属性实现：返回一个 Range 对象，该对象表示指定工作表上的已用区域。注意 如果最后一个单元格超出了指定范围（例如，如果第一个单元格位于第 10 行第 10 列，而最后一个单元格位于第 3 行第 3 列），则 UsedRange 返回空闲范围。在这种情况下，该范围至少为一个单元格。 此属性为只读属性。
	 */
	public Range getUsedRange() {
		
		return (Range) getUsedRangeImpl();
	}
	
	public Range getUsedRangeImpl() {
		
		writeLog("Worksheet::getUsedRange");
		
		// This getter is neither routed through invoke nor cached. Each call returns a new Range
		// over the model's current used area and logs it.
		CellRange usedRange = mSheet.getUsedRange();
		Range result = new Range(getApplication(), this, usedRange);
		
		writeLog("Worksheet::getUsedRange()::usedRange="+result);
		
		return result;
	}
	
	/*
	 * 对象的Property属性实现：返回或设置工作表的可视状态。可读写。
	 */
	public int getVisible() {
		
		return (Integer) invoke(this, "getVisibleImpl", null, null);
	}
	
	public int getVisibleImpl() {
		
		writeLog("Worksheet::getVisible");
		
		// A hidden sheet reports 0 and a shown sheet reports -1. setVisibleImpl hides on 0 or 2,
		// so a sheet hidden with 2 reads back as 0.
		if (mSheet.isHide()) {
			return 0;
		}else {
			return -1;
		}
	}
	
	/*
	 * 对象的Property属性实现：返回一个 VPageBreaks 对象，该对象表示工作表中垂直方向分页符的集合。
	 */
	public VPageBreaks getVPageBreaks() {
		
		return (VPageBreaks) invoke(this, "getVPageBreaksImpl", null, null);
	}
	
	public VPageBreaks getVPageBreaksImpl() {
		
		writeLog("Worksheet::getVPageBreaks");
		
		if (vPageBreaks == null) {
			vPageBreaks = new VPageBreaks(getApplication(), this, mSheet.getVPageBreaks());
		}
		
		return vPageBreaks;
	}
	
	/*
	 * 只支持传入 false；传入 true 时抛出无效参数异常
	 */
	public void setAutoFilterMode(boolean mode) {
		
		invoke(this, "setAutoFilterModeImpl", new Class[]{boolean.class}, new Object[]{mode});
	}
	
	public void setAutoFilterModeImpl(boolean mode) {
		
		writeLog("Worksheet::setAutoFilterMode(" + mode + ")");
		
		if (mode == true) {
			throw new MacroRunException("无效参数");
		}
		
		((WorksheetImpl) mSheet).applyAutoFilter();
	}
	
	public void setDisplayPageBreaks(boolean adisplayPageBreaks) {
		
		invoke(this, "setDisplayPageBreaksImpl", new Class[]{boolean.class}, new Object[]{adisplayPageBreaks});
	}
	
	public void setDisplayPageBreaksImpl(boolean adisplayPageBreaks) {
		
		writeLog("Worksheet::setDisplayPageBreaks(" + adisplayPageBreaks + ")");
		
		((WorksheetImpl) mSheet).getSheet().setPageBreaksShown(adisplayPageBreaks);
	}

	public void setDisplayRightToLeft(boolean gridline) {
		
		invoke(this, "setDisplayRightToLeftImpl", new Class[]{boolean.class}, new Object[]{gridline});
	}
	
	public void setDisplayRightToLeftImpl(boolean gridline) {
		
		writeLog("Worksheet::setDisplayRightToLeft(" + gridline + ")");
		
		((WorksheetImpl) mSheet).setGridlinesShown(gridline);
	}
	
	public void setEnableAutoFilter(boolean mode) {
		
		invoke(this, "setEnableAutoFilterImpl", new Class[]{boolean.class}, new Object[]{mode});
	}
	
	public void setEnableAutoFilterImpl(boolean mode) {
		
		writeLog("Worksheet::setEnableAutoFilter(" + mode + ")");
	}
	
	public void setEnableCalculation(boolean mode) {
	
		invoke(this, "setEnableCalculationImpl", new Class[]{boolean.class}, new Object[]{mode});
	}
	
	public void setEnableCalculationImpl(boolean mode) {
		
		writeLog("Worksheet::setEnableCalculation(" + mode + ")");
		
		AppContext2 mainControl = getMainControl();
		// true maps to calculation mode 0 and false to mode 1, the inverse of the test in
		// isEnableCalculationImpl. The change applies to the whole application context, not to
		// this sheet alone.
		int m = mode ? 0 : 1;
		mainControl.getCalcManager().setCalcMode(mainControl, m);
	}

	/**
	 * Walks from the sheet model to its workbook, then to that workbook's document, then to the
	 * document's application context.
	 */
	private AppContext2 getMainControl(){
		return mSheet.getWorkBook().getDocument().getApp();
	}

	public void setEnableOutlining(boolean mode) {
		
		invoke(this, "setEnableOutliningImpl", new Class[]{boolean.class}, new Object[]{mode});
	}
	
	public void setEnableOutliningImpl(boolean mode) {
		
		writeLog("Worksheet::setEnableOutlining(" + mode + ")");
	}
	
	public void setEnablePivotTable(boolean mode) {
		
		invoke(this, "setEnablePivotTableImpl", new Class[]{boolean.class}, new Object[]{mode});
	}
	
	public void setEnablePivotTableImpl(boolean mode) {
		
		writeLog("Worksheet::setEnablePivotTable(" + mode + ")");
	}
	
	public void setEnableSelection(int option) {
		
		invoke(this, "setEnableSelectionImpl", new Class[]{int.class}, new Object[]{option});
	}
	
	/**
	 * option 取值为 -4142、1 或 0，其余值不做处理
	 */
	public void setEnableSelectionImpl(int option) {
		
		writeLog("Worksheet::setEnableSelection(" + option + ")");

		ProtectProperties pp = mSheet.getProtectProperties();
		// -4142 is stored as the model's -1, while 1 and 0 are stored as they are, mirroring
		// getEnableSelectionImpl.
		if (option == -4142) {
			pp.setSelectionMode(-1);
		} else if (option == 1) {
			pp.setSelectionMode(1);
		} else if (option == 0) {
			pp.setSelectionMode(0);
		}
	}
	
	/*
	 * 对象的Property属性实现：设置工作表名称代表工作表名称的 String 值
	 */
	public void setName(String name) {
		
		invoke(this, "setNameImpl", new Class[]{String.class}, new Object[]{name});
	}
	
	public void setNameImpl(String name) {
		
		writeLog("Worksheet::setName(" + name + ")");
		
		mSheet.setName(name);
	}
	
	public void setScrollArea(String range) {
		
		invoke(this, "setScrollAreaImpl", new Class[]{String.class}, new Object[]{range});
	}
	
	public void setScrollAreaImpl(String range) {
		
		writeLog("Worksheet::setScrollArea("+ range + ")");
	}
	
	public void setStandardWidth(double cwidth) {
		
		invoke(this, "setStandardWidthImpl", new Class[]{double.class}, new Object[]{cwidth});
	}
	
	public void setStandardWidthImpl(double cwidth) {
		
		writeLog("Worksheet::setStandardWidth("+ cwidth + ")");
	}
	
	public void setTransitionExpEval(boolean mode) {
		
		invoke(this, "setTransitionExpEvalImpl", new Class[]{boolean.class}, new Object[]{mode});
	}
	
	public void setTransitionExpEvalImpl(boolean mode) {
		
		writeLog("Worksheet::setTransitionExpEval(" + mode + ")");
	}
	
	public void setTransitionFormEntry(boolean mode) {
		
		invoke(this, "setTransitionFormEntryImpl", new Class[]{boolean.class}, new Object[]{mode});
	}
	
	public void setTransitionFormEntryImpl(boolean mode) {
		
		writeLog("Worksheet::setTransitionFormEntry(" + mode + ")");
	}
	
	/*
	 * 对象的Property属性实现：设置工作表的可视状态。可读写。
	 */
	public void setVisible(int visible) {
		
		invoke(this, "setVisibleImpl", new Class[]{int.class}, new Object[]{visible});
	}
	
	public void setVisibleImpl(int visible) {
		
		writeLog("Worksheet::setVisible(" + visible + ")");
		
		// Any value other than 0, 2 or -1 leaves the sheet's visibility unchanged.
		if (visible == 0 || visible == 2) {
			mSheet.setHide(true);
		}else if (visible == -1) {
			mSheet.setHide(false);
		}
	}
	
	/*
	 * 对象的Method方法实现：激活工作表, 等同控制点击标签。
	 */
	public void activate() {
		
		invoke(this, "activateImpl", null, null);
	}
	
	public void activateImpl() {
		
		writeLog("Worksheet::activate");
		
		mSheet.activate();
	}
	
	public void calculate() {
		
		invoke(this, "calculateImpl", null, null);
	}
	
	public void calculateImpl() {
		
		writeLog("Worksheet::calculate");
		
		mSheet.caclulate();
	}
	
	/*
	 * 非VBA方法实现：返回一个 ChartObjects 对象，该对象代表应用程序中的图表。
	 */
	public Object chartObjects(Object index) {
		
		return invoke(this, "chartObjectsImpl", new Class[]{Object.class}, new Object[]{index});
	}
	
	public Object chartObjectsImpl(Object index) {
		
		writeLog("Worksheet::chartObjects(" + index + ")");
		
		return null;
	}
	
	public void checkSpelling(Object customDictionary, Object ignoreUppercase, Object alwaysSuggest, Object spellLang) {
		
		invoke(this, "checkSpellingImpl", new Class[]{Object.class, Object.class, Object.class, Object.class}, new Object[]{customDictionary, ignoreUppercase, alwaysSuggest, spellLang});
	}
	
	public void checkSpellingImpl(Object customDictionary, Object ignoreUppercase, Object alwaysSuggest, Object spellLang) {
		
		writeLog("Worksheet::checkSpelling(" + customDictionary + "," + ignoreUppercase + "," + alwaysSuggest + "," + spellLang + ")");
		
		mSheet.spellingGrammar();
	}
	
	/*
	 * 圈释无效数据
	 */
	public void circleInvalid() {
		
		invoke(this, "circleInvalidImpl", null, null);
	}
	
	public void circleInvalidImpl() {
		
		writeLog("Worksheet::circleInvalid");
		
		mSheet.circleInvalid();
	}
	
	public void clearArrows() {
		
		invoke(this, "clearArrowsImpl", null, null);
	}
	
	public void clearArrowsImpl() {
		
		writeLog("Worksheet::clearArrows");
		
		mSheet.clearArrows();
	}
	
	/*
	 * 圈释清除
	 */
	public void clearCircles() {
		
		invoke(this, "clearCirclesImpl", null, null);
	}
	
	public void clearCirclesImpl() {
		
		writeLog("Worksheet::clearCircles");
		
		mSheet.clearCircles();
	}
	
	/*
	 * 复制工作表
	 */
	public void copy(Object before, Object after) {
		
		invoke(this, "copyImpl", new Class[]{Object.class, Object.class}, new Object[]{before, after});
	}
	
	public void copyImpl(Object before, Object after) {
		
		writeLog("Worksheet::copy(" + before + "," + after + ")");
		
		// Copies only this sheet, identified by its current name, through the sheet collection of
		// the workbook that owns it. With a before sheet the copy goes at that sheet's position,
		// and with an after sheet it goes just past it. Each copy made next to a target is wrapped
		// through the application's createWorksheet.
		String[] worksheets = new String[]{getName()};
		SheetCollection sheetCollection = mSheet.getParent().getRowStore();
		
		if (before instanceof Worksheet) {			//复制到指定位置
			MWorksheet beforeWorksheet = ((Worksheet) before).getMWorksheet();
			
			SpreadsheetView wb = beforeWorksheet.getWorkBook();
			// index is the zero-based position of the before sheet, and the sheet at that index
			// supplies the anchor name. The sheet found afterwards at that same index is taken as
			// the copy.
			int index = wb.indexOfSheet(beforeWorksheet.getSheet());
			SheetModel2 afterModel = wb.getSheetByIndex(index);
			sheetCollection.copySheets(worksheets,wb.getDocument().getTitle() ,afterModel.getName());
			
			MWorksheet copySheetModel =  sheetCollection.getSheetAt(index);
			if (copySheetModel != null) {
				((Application)getApplication()).getWorksheets().createWorksheet(copySheetModel);
			}
			return;
		}else if (after instanceof Worksheet) {
			MWorksheet afterWorksheet = ((Worksheet) after).getMWorksheet();

			SpreadsheetView wb = afterWorksheet.getWorkBook();
			int index = wb.indexOfSheet(afterWorksheet.getSheet());
			int size = wb.getSheets().size();		

			// The anchor is the sheet after the target. For example, with five sheets and a target
			// at index 2, the anchor is index 3. When the target is last, index becomes the size,
			// and a null model there passes null as the anchor name.
			if (index < size - 1) {
				index ++;
			} else {
				index = size;
			}
			SheetModel2 afterModel = wb.getSheetByIndex(index);
			sheetCollection.copySheets(worksheets,wb.getDocument().getTitle(), afterModel != null ? afterModel.getName() : null);
			MWorksheet copySheetModel =  sheetCollection.getSheetAt(index);
			if (copySheetModel != null) {
				((Application)getApplication()).getWorksheets().createWorksheet(copySheetModel);
			}
			return;
		}
		
		//复制到新工作簿
		Workbook2 workbook = sheetCollection.copySheetsToNew(worksheets);
		if (workbook != null) {
			Workbook workbook1 = ((Application)getApplication()).getWorkbooks().createWorkbook(workbook);
			
			MWorksheet mWorksheet = workbook.getRowStore().getCurrentSheet();
			workbook1.getWorksheets().createWorksheet(mWorksheet);
		}
	}
	
	/*
	 * 删除工作表
	 */
	public void delete() {
		
		invoke(this, "deleteImpl", null, null);
	}
	
	public void deleteImpl() {
		
		writeLog("Worksheet::delete");
		
		// Removes the sheet by its name through the sheets model of the parent workbook's
		// Worksheets collection.
		Sheets sheets = (Sheets) ((Workbook)getParent()).getWorksheets();
        sheets.mSheets.removeSheets(new String[]{mSheet.getName()});
	}
	
	/*
	 * 该方法返回一个代表应用程序中区域、单元格或值的 Range 对象。名称中的参数可以是任何引用样式 记住下列准则：返回位于不同工作簿中的单元格区域的公式必须遵守外部引用规则。
	 */
	public Object evaluate(Object name) {
		
		 return invoke(this, "evaluateImpl", new Class[]{Object.class}, new Object[]{name});
	}
	
	/**
	 * Resolves names and references like getRangeImpl, with some differences. A workbook-qualified
	 * reference is looked up among the open workbooks, and a sheet-qualified one among this
	 * workbook's sheets. An unqualified string containing parentheses is calculated as a formula.
	 * A Range argument yields only the single cell it starts at.
	 */
	public Object evaluateImpl(Object name) {
		
		writeLog("Worksheet::evaluateImpl("+ name + ")");
		
		if (name instanceof String) {
			String key = (String)name;
			Name uinName = (Name) ((Workbook)getParent()).getNames().item(name, null, null);
			if (uinName != null) {
				key = (String) uinName.getRefersTo();
			} 
			
			key = key.replaceAll("[\\[=$' ]", "");
			if (!key.isEmpty()) {
				String[] strSplit = key.split(",")[0].split("!");
				if(strSplit.length != 1){
					String[] book = strSplit[0].split("]");
					if(book.length != 1){
						// For [Book2]Sheet3!A1 the cleaned text is Book2]Sheet3!A1, so book[0] is
						// Book2 and book[1] is Sheet3. An unknown workbook raises the
						// object-defined error.
						Workbook2 workBook = ((Application)getApplication()).getWorkbooks().getMWorkbooks().find(book[0], true);
						if (workBook != null) {
							mSheet = workBook.getRowStore().getCellByName(book[1]);					
							CellRange crange = mSheet.getRange(key, null);
							return crange != null ? new Range(getApplication(), this, crange):null;
						}else{							
							throw new MacroRunException("应用程序定义或对象定义错误");
						}
					}else{
						// A sheet-only qualifier is looked up by name among the sheets of this
						// sheet's own workbook. An unknown sheet name raises the object-defined
						// error.
						mSheet = mSheet.getParent().getRowStore().getCellByName(book[0]);
						if(mSheet != null){
							mrange = mSheet.getRange(key, null);
							return mrange != null ? new Range(getApplication(), this, mrange):null;
						}
						throw new MacroRunException("应用程序定义或对象定义错误");
					}
				
				}else {
					//含括号时按公式计算并返回结果
					Pattern pattern = Pattern.compile("[\\(\\)]");
					if(pattern.matcher(key).find()){
						SheetModel2 model = mSheet.getSheet();
						// Parsing and calculation both use the same two fixed numeric arguments on
						// this sheet's model. The raw payload is returned instead of a Range, so
						// =SUM(1, 2), cleaned to SUM(1,2), comes back as a computed value.
						SheetStorage ss = model.parseFormula(key, 36350, 250);
						model.calculateFormula(ss, 36350, 250);
						return ss.getPayload();
					}
					mrange = mSheet.getRange(key, null);
					return mrange != null ? new Range(getApplication(), this, mrange):null;
				}				
			}
			
			// Reached only when cleaning leaves an empty string, for example with an input of "=$"
			// or of spaces alone.
			throw new MacroRunException("要求对象");
			
		}else if (name instanceof Range) {
			Range crange = (Range)name;
			// Only the top-left cell of the given Range is used, converted from 1-based to
			// 0-based, and it is looked up on this sheet's model.
			int row = crange.getRow()-1;
			int col = crange.getColumn()-1;
			CellRange result = mSheet.getRange(row, col, row, col);
			 if (result != null) {
				 return new Range(getApplication(), this, result);
			}
		}
		
		return null;
	}
	
	/*
	 * 非VBA方法实现:该方法导出了一个指定格式的输出文件。其范围由一期或数据表中布置的一来额单元格组成。参数中有一项指示其格式（当为 True 时） Type、Filename、Quality、IncludeDocProperties、IgnorePrintAreas、From 和 To 参数对应于有 ExportAsFixedFormat 方法的 Workbook 的参数。
	 */
	public void exportAsFixedFormat(int type, Object filename, Object quality, Object includeDocProperties, Object ignorePrintAreas, Object from, Object to, Object openAfterPublish, Object fixedFormatExtClassPtr) {
		
		invoke(this, "exportAsFixedFormatImpl",
				new Class[]{int.class, Object.class, Object.class, 
							Object.class, Object.class, Object.class, 
							Object.class, Object.class, Object.class}, 
				new Object[]{type, filename, quality, includeDocProperties, 
							 ignorePrintAreas, from, to, openAfterPublish, fixedFormatExtClassPtr});
	}
	
	/**
	 * Nothing here is worksheet-specific: every argument goes unchanged to the parent workbook's
	 * exportAsFixedFormat.
	 */
	public void exportAsFixedFormatImpl(int type, Object filename, Object quality, Object includeDocProperties, Object ignorePrintAreas, Object from, Object to, Object openAfterPublish, Object fixedFormatExtClassPtr) {
		
		writeLog("Worksheet::exportAsFixedFormat(" + type + "," + filename + ","
				   + quality + "," + includeDocProperties + ","
				   + ignorePrintAreas + "," + from + "," 
				   + to + "," + openAfterPublish + ","
				   + fixedFormatExtClassPtr + ")");
		
		((Workbook)getParent()).exportAsFixedFormat(type, filename, quality, includeDocProperties, ignorePrintAreas, from, to, openAfterPublish, fixedFormatExtClassPtr);
	}
	
	public void move(Object before, Object after) {
		
		invoke(this, "moveImpl", new Class[]{Object.class, Object.class}, new Object[]{before, after});
	}
	
	public void moveImpl(Object before, Object after) {
		
		writeLog("Worksheet::move(" + before + "," + after + ")");
		
		String[] worksheetName = new String[]{getName()};
		SheetCollection sheetCollect = mSheet.getParent().getRowStore();
		// size is the source workbook's sheet count. It equals the one-element name array only
		// when this is the workbook's last sheet, and that case switches from move to copy
		// followed by closing the source workbook.
		int size = sheetCollect.getSheetCount();
		if (before instanceof Worksheet) {
			MWorksheet beforeWorksheet = ((Worksheet) before).getMWorksheet();
			
			String bookName = beforeWorksheet.getWorkBook().getDocument().getTitle();
			//移走全部工作表时改为复制并关闭原工作簿
			if (size == worksheetName.length) {
				sheetCollect.copySheets(worksheetName, bookName, ((Worksheet) before).getName());
				mSheet.getParent().close(false, true);
			}else {
				sheetCollect.moveSheets(worksheetName, bookName, ((Worksheet) before).getName());
			}
		}else if (after instanceof Worksheet) {
			MWorksheet afterWorksheet = ((Worksheet) after).getMWorksheet();
			
			SpreadsheetView wb = afterWorksheet.getWorkBook();
			int index = wb.indexOfSheet(afterWorksheet.getSheet());
			SheetModel2 afterModel = null;
			String afterName = null;
			// The anchor is the sheet that follows the target, so the moved sheet lands after the
			// target. When the target is the last sheet, afterName stays null.
			if (index + 1 < wb.getSheets().size()) {
				afterModel = wb.getSheetByIndex(index + 1);
				if (afterModel != null) {
					afterName = afterModel.getName();
				}
			}
			
			if (size == worksheetName.length) {
				sheetCollect.copySheets(worksheetName, wb.getDocument().getTitle(), afterName);
				mSheet.getParent().close(false, true);
			}else {
				sheetCollect.moveSheets(worksheetName, wb.getDocument().getTitle(), afterName);
			}
		}else {
			sheetCollect.moveToNewWorkbook(worksheetName);
		}
	}
	
	/*
	 * 非VBA方法实现:该方法返回一个 OleObjects 对象，该对象代表工作表中的 OLE 对象
	 */
	public Object OLEObjects(Object index) {
		
		return invoke(this, "OLEObjectsImpl", new Class[]{Object.class}, new Object[]{index});
	}
	
	public Object OLEObjectsImpl(Object index) {
		
		writeLog("Worksheet::OLEObjects(" + index + ")");
		
		// The collection is built once from the sheet's shapes cast to ShapeObject. A null index
		// returns the whole collection, and any other index selects one item through it.
		if (OLEObjects == null) {
			OLEObjects = new OLEObjects(getApplication(), this, (ShapeObject)mSheet.getShapes());
		}
		
		if (index == null) {
			return OLEObjects;
		}else {
			return OLEObjects.item(index);
		}
	}

	/*
	 * 非VBA方法实现:该方法使指定的区域或单元格与剪切板内容粘贴在一起
	 */
	public void paste(Object link, Object display) {
		
		invoke(this, "pasteImpl", new Class[]{Object.class, Object.class}, new Object[]{link, display});
	}
	
	public void pasteImpl(Object link, Object display) {
		
		writeLog("Worksheet::paste(" + link + "," + display + ")");
		
		// A Range passed as link is used as the destination and gets a plain paste. Otherwise, an
		// Integer display of -1 or 1 pastes a link into the active range, and every other case
		// pastes normally into the active range.
		if (link instanceof Range) {
			((Range) link).getMRange().getClipboard().paste();
			return;
		}
		
		if (display instanceof Integer) {
			int displayType = (Integer) display;
			if (displayType == -1 || displayType == 1) {
				mSheet.getActiveRange().getClipboard().pasteLink();
				return;
			}
		}
		
		mSheet.getActiveRange().getClipboard().paste();
	}
	
	/*
	 * 非VBA方法实现:该方法使指定的区域或单元格与剪切板内容粘贴在一起
	 */
	public void pasteSpecial(Object format, Object link, Object display, Object dataType, Object plaintext1, Object plaintext2, Object plaintext3) {
		
		invoke(this, "pasteSpecialImpl", 
				new Class[]{Object.class, Object.class, Object.class,
							Object.class, Object.class, Object.class, 
							Object.class}, 
				new Object[]{format, link, display, dataType, plaintext1, plaintext2, plaintext3});
	}
	
	public void pasteSpecialImpl(Object format, Object link,  Object display, Object dataType, Object plaintext1, Object plaintext2, Object plaintext3) {
		
		writeLog("Worksheet::pasteSpecial(" + format + "," + link + "," + display + "," + dataType + ","
				   + plaintext1 + "," + plaintext2 + "," + plaintext3 + ")");
		mSheet.getActiveRange().getClipboard().paste();
	}
	
	/*
	 * 非VBA方法实现:返回一个 PivotTables 对象，该对象代表应用程序中的数据透视表。
	 */
	public Object pivotTables(Object index) {
		
		return invoke(this, "pivotTablesImpl", new Class[]{Object.class}, new Object[]{index});
	}
	
	public Object pivotTablesImpl(Object index) {
		
		writeLog("Worksheet::pivotTables(" + index + ")");
		
		return null;
	}
	
	public PivotTable pivotTableWizard(Object sourceType, Object sourceData, Object tableDestination, Object tableName, Object rowGrand, Object columnGrand, Object saveData, Object hasAutoFormat, Object autoPage, Object reserved, Object backgroundQuery, Object optimizeCache, Object pageFieldOrder, Object pageFieldWrapCount, Object readData, Object connection) {
		
		return (PivotTable) invoke(this, "pivotTableWizardImpl",
							new Class[]{Object.class, Object.class, Object.class, Object.class, 
										Object.class, Object.class, Object.class, Object.class, 
										Object.class, Object.class, Object.class, Object.class, 
										Object.class, Object.class, Object.class, Object.class}, 
							new Object[]{sourceType, sourceData, tableDestination, tableName, 
										 rowGrand, columnGrand, saveData, hasAutoFormat, 
										 autoPage, reserved, backgroundQuery, optimizeCache, 
										 pageFieldOrder, pageFieldWrapCount, readData, connection});
	}
	
	public PivotTable pivotTableWizardImpl(Object sourceType, Object sourceData, Object tableDestination, Object tableName, Object rowGrand, Object columnGrand, Object saveData, Object hasAutoFormat, Object autoPage, Object reserved, Object backgroundQuery, Object optimizeCache, Object pageFieldOrder, Object pageFieldWrapCount, Object readData, Object connection) {
		
		writeLog("Worksheet::pivotTableWizard(" + sourceType + "," + sourceData + ","
				   + tableDestination + "," + tableName + ","
				   + rowGrand + "," + columnGrand + ","
				   + saveData + "," + hasAutoFormat + ","
				   + autoPage + "," + reserved + ","
				   + backgroundQuery + "," + optimizeCache + ","
				   + pageFieldOrder + "," + pageFieldWrapCount + ","
				   + readData + "," + connection + ")");
		
		return null;
	}
	
	public void printOut(Object from, Object to, Object copies, Object preview, Object activePrinter, Object printToFile, Object collate,Object prToFileName) {
		
		// Passes false for isShowDialog, so both overloads reach the same nine-argument
		// printOutImpl through invoke.
		invoke(this, "printOutImpl",
				new Class[]{Object.class, Object.class, Object.class, 
							Object.class, Object.class, Object.class, 
							Object.class, Object.class, Object.class}, 
				new Object[]{from, to, copies, preview, activePrinter, 
							 printToFile, collate, prToFileName, false});
	}

	public void printOut(Object from, Object to, Object copies, Object preview, Object activePrinter, Object printToFile, Object collate,Object prToFileName,Object isShowDialog) {
		
		invoke(this, "printOutImpl",
				new Class[]{Object.class, Object.class, Object.class, 
							Object.class, Object.class, Object.class, 
							Object.class, Object.class,Object.class}, 
				new Object[]{from, to, copies, preview, activePrinter, 
							 printToFile, collate, prToFileName, isShowDialog});
	}
	
	public void printOutImpl(Object from, Object to, Object copies, Object preview, Object activePrinter, Object printToFile, Object collate,Object prToFileName,Object isShowDialog) {
		
		writeLog("Worksheet::printOut(" + from + "," + to + ","
				   + copies + "," + preview + ","
				   + activePrinter + "," + printToFile + ","
				   + collate + "," + prToFileName + "," + isShowDialog + ")");
		// Selects this sheet, replacing the current sheet selection, before calling the parent
		// workbook's printOut1 with the first eight arguments.
		select(null);
		
		((Workbook)getParent()).printOut1(from, to, copies, preview, activePrinter, printToFile, collate, prToFileName);
	}
	
	/*
	 * 在事件分发线程中交由 SyncExecutor 执行；否则打开预览后阻塞等待，直到定时器释放
	 */
	public void printPreview(Object enableChanges) {
		writeLog("Worksheet::printPreview()::isEventDispatchThread="+SwingUtilities.isEventDispatchThread()) ;
		if(SwingUtilities.isEventDispatchThread()){
			writeLog("Worksheet::printPreview()::start" ) ;
			// On the event dispatch thread, the blocking sequence runs inside a Work runnable
			// handed to SyncExecutor.exec instead of running inline.
			SyncExecutor syncExecutor = new  SyncExecutor();
			syncExecutor.exec(new Work(enableChanges)); 
			writeLog("Worksheet::printPreview()::end" ) ;
		}
		else {
			// Off the event thread, the preview is opened first through invoke, and then the
			// calling thread is held inside one of the two blocking branches below.
			invoke(this, "printPreviewImpl", new Class[]{Object.class}, new Object[]{enableChanges});
			 // block2(0L, 0) returns a handle t. On OS 0, t is given to the timer listener, and a
			 // nonzero t is passed back to block2 after the timer has started.
			 long t = EMenus.block2(0L, 0) ;
			writeLog("Worksheet::printPreview thread=" + t) ;  
			if(UIConstants.OS == 0){
				// The timer fires every 200 ms and repeats. It is started before the thread
				// blocks, so it keeps running while this thread waits.
				timer = new Timer(200, new PrintPreviewTimerListener(this,t)); 
				writeLog("Worksheet::printPreview timer start!") ;  
				timer.setRepeats(true); 
				timer.start();
				writeLog("Worksheet::printPreview block2 start!") ;  
				if(t !=0  ) EMenus.block2(t, 0) ;
			}
			else if(UIConstants.OS == 1){
				timer = new Timer(200, new PrintPreviewTimerListener2(this)); // 定时刷新Timer
				writeLog("Worksheet::printPreview timer start!") ;  
				timer.setRepeats(true); 
				timer.start();
				writeLog("Worksheet::printPreview wait start!") ;
				// The thread waits on lock until other code notifies that object. An exception
				// during the wait is only logged, and the method then returns.
				synchronized(lock){
					try {
						lock.wait();
					} catch (Exception e) {
						writeLog(e);
					}
				}
			}
			writeLog("Worksheet::printPreview end!") ; 
		}
	}
	
	/**
	 * An inner class, so run can assign the enclosing timer field, wait on the enclosing lock and
	 * pass Worksheet.this to the timer listeners.
	 */
	class Work  implements Runnable {
		Object enableChanges;
		public Work (Object enableChanges){
			this.enableChanges = enableChanges ;
		}
		@Override
		public void run() {
			 long t = EMenus.block2(0L, 0) ;
			writeLog("Worksheet::printPreview thread=" + t) ;  
			if(UIConstants.OS == 0){
				timer = new Timer(200, new PrintPreviewTimerListener(Worksheet.this,t)); 
				writeLog("Worksheet::printPreview timer start!") ;  
				timer.setRepeats(true); 
				timer.start();
				writeLog("Worksheet::printPreview block2 start!") ;  
				if(t !=0  ) EMenus.block2(t, 0) ;
			}
			else if(UIConstants.OS == 1){
				timer = new Timer(200, new PrintPreviewTimerListener2(Worksheet.this)); // 定时刷新Timer
				writeLog("Worksheet::printPreview timer start!") ;  
				timer.setRepeats(true); 
				timer.start();
				writeLog("Worksheet::printPreview wait start!") ;
				synchronized(lock){
					try {
						lock.wait();
					} catch (Exception e) {
						writeLog(e);
					}
				}
			}
			writeLog("Worksheet::printPreview end!") ; 			
		}
	}
	
	public void printPreviewImpl(Object enableChanges) {
		
		writeLog("Worksheet::printPreview(" + enableChanges + ")");
		
		mSheet.printPreview();
	}
	
	public void protect(Object password, Object drawingObjects, Object contents, Object scenarios, Object userInterFaceOnly, Object allowFormattingCells, Object allowFormattingColumns, Object allowFormattingRows, Object allowInsertingColumns, Object allowInsertingRows, Object allowInsertingHyperlinks, Object allowDeletingColumns, Object allowDeletingRows, Object enableSelection, Object pivotTables, Object autoFilter) {
		
		invoke(this, "protectImpl",
				new Class[]{Object.class, Object.class, Object.class, 
							Object.class, Object.class, Object.class, 
							Object.class, Object.class, Object.class, 
							Object.class, Object.class, Object.class, 
							Object.class, Object.class, Object.class, 
							Object.class}, 
				new Object[]{password, drawingObjects, contents, scenarios, 
							 userInterFaceOnly, allowFormattingCells, allowFormattingColumns, allowFormattingRows, 
							 allowInsertingColumns, allowInsertingRows, allowInsertingHyperlinks, allowDeletingColumns, 
							 allowDeletingRows, enableSelection, pivotTables, autoFilter});
	}
	
	/**
	 * Cell editing on the parent workbook is ended first, and then every option is written into
	 * the sheet's ProtectProperties before protection is applied. Missing or non-Boolean
	 * DrawingObjects and Scenarios default to protected, stored as not editable. Each allow option
	 * and EnableSelection defaults to false. For example, protect("pw") locks objects and
	 * scenarios and allows none of the listed actions.
	 */
	public void protectImpl(Object password, Object drawingObjects, Object contents, Object scenarios, Object userInterFaceOnly, Object allowFormattingCells, Object allowFormattingColumns, Object allowFormattingRows, Object allowInsertingColumns, Object allowInsertingRows, Object allowInsertingHyperlinks, Object allowDeletingColumns, Object allowDeletingRows, Object enableSelection, Object pivotTables, Object autoFilter) {
		
		writeLog("Worksheet::protect(" + password + "," + drawingObjects + ","
				   + contents + "," + scenarios + ","
				   + userInterFaceOnly + "," + allowFormattingCells + ","
				   + allowFormattingColumns + "," + allowFormattingRows + ","
				   + allowInsertingColumns + "," + allowInsertingRows + ","
				   + allowInsertingHyperlinks + "," + allowDeletingColumns + ","
				   + allowDeletingRows + "," + enableSelection + ","
				   + pivotTables + "," + autoFilter + ")");
		((Workbook) getParent()).exitEditMode();
		
		ProtectProperties protectProperties = mSheet.getProtectProperties();
		
		// Each Boolean is negated because the model stores whether editing is allowed, while the
		// macro argument says whether the item is protected.
		protectProperties.setObjectsEditable(!(drawingObjects instanceof Boolean ? ((Boolean) drawingObjects) : true));
		protectProperties.setScenariosEditable(!(scenarios instanceof Boolean ? ((Boolean) scenarios) : true));
		protectProperties.setAllowFormatCells(allowFormattingCells instanceof Boolean ? ((Boolean) allowFormattingCells) : false);
		protectProperties.setAllowFormatColumns(allowFormattingColumns instanceof Boolean ? ((Boolean) allowFormattingColumns) : false);
		protectProperties.setAllowFormatRows(allowFormattingRows instanceof Boolean ? ((Boolean) allowFormattingRows) : false);
		protectProperties.setAllowInsertColumns(allowInsertingColumns instanceof Boolean ? ((Boolean) allowInsertingColumns) : false);
		protectProperties.setAllowInsertRows(allowInsertingRows instanceof Boolean ? ((Boolean) allowInsertingRows) : false);
		protectProperties.setAllowInsertHyperlinks(allowInsertingHyperlinks instanceof Boolean ? ((Boolean) allowInsertingHyperlinks) : false);
		protectProperties.setAllowDeleteColumns(allowDeletingColumns instanceof Boolean ? ((Boolean) allowDeletingColumns) : false);
		protectProperties.setAllowDeleteRows(allowDeletingRows instanceof Boolean ? ((Boolean) allowDeletingRows) : false);
		protectProperties.setEnableSelection(enableSelection instanceof Boolean ? ((Boolean) enableSelection) : false);
		protectProperties.setAllowPivotTables(pivotTables instanceof Boolean ? ((Boolean) pivotTables) : false);
		protectProperties.setAllowAutoFilter(autoFilter instanceof Boolean ? ((Boolean) autoFilter) : false);
		
		// A password that is not a String, including null, becomes the empty string passed to
		// protectWorksheet.
		mSheet.protectWorksheet(password instanceof String ? (String) password : "", protectProperties);
	}
	
	/*
	 * 非VBA方法实现:返回 Integer 值，表示工作表上批注的打印输出页数，这里的工作表由 WorkSheet 对象表示。
	 */
	public int getPrintedCommentPages() {
		
		return (Integer) invoke(this, "getPrintedCommentPagesImpl", null, null);
	}
	
	public int getPrintedCommentPagesImpl() {
		
		writeLog("Worksheet::getPrintedCommentPages");
		
		// The result is 0 when the sheet has no comments. It is 1 when comments exist and either
		// the print mode is not 1 or the preview count finds no extra pages.
		int printedCommentPage = 0;
		
		if (mSheet.getCommentCount() > 0) {
			SheetModel2 bookSheet = mSheet.getSheet();
			int printType = bookSheet.getPrintSettings().getCommentPrintMode();
			if (printType == 1) {
				//打开打印预览，用预览总页数减去工作表自身页数得到批注页数
				printPreview(null);
				DocumentModel docModel = EditorHelper.getNavigationService().getDocument(bookSheet.getWorkBook().getDocument().getComponent(22));
				docModel.setPrintComments(true);
				
				SheetModel sheetModel = docModel.getCurrentPage();
				
				// The page count of the current preview page is reduced by the sheet's own print
				// page count. For example, 5 preview pages against 3 sheet pages gives 2 comment
				// pages. A null preview page counts as 0, so the difference becomes negative and
				// falls back to 1.
				printedCommentPage = (sheetModel != null ? sheetModel.getPageCount() : 0) - bookSheet.getPrintPageCount();
				 
				((Application)getApplication()).getMainControl().getPreviewManager().closePreview(null);
				
				if(printedCommentPage > 0){
					return printedCommentPage;
				}
			} 
			 
			return 1;
		}
		
		return 0;
	}
	
	/*
	 * 非VBA方法实现:重新计算工作表中的所有打印分页符
	 */
	public void resetAllPageBreaks() {
		
		invoke(this, "resetAllPageBreaksImpl", null, null);
	}
	
	public void resetAllPageBreaksImpl() {
		
		writeLog("Worksheet::resetAllPageBreaks");
		
		((WorksheetImpl) mSheet).updatePageBreaks();
	}
	
	public void saveAs(String fileName, Object fileFormat, Object password, Object writeResPassword, Object readOnlyRecommended, Object createBackup, Object addToMru, Object textCodePage, Object textVisualLayout, Object local) throws SaveFailedException, IOException {
		
		invoke(this, "saveAsImpl",
				new Class[]{String.class, Object.class, Object.class, Object.class, Object.class, 
							Object.class, Object.class, Object.class, Object.class, Object.class}, 
				new Object[]{fileName, fileFormat, password, writeResPassword, readOnlyRecommended, 
							 createBackup, addToMru, textCodePage, 
							 textVisualLayout, local});
	}
	
	public void saveAsImpl(String fileName, Object fileFormat, Object password, Object writeResPassword, Object readOnlyRecommended, Object createBackup, Object addToMru, Object textCodePage, Object textVisualLayout, Object local) throws SaveFailedException, IOException {
		
		writeLog("Worksheet::saveAs(" + fileName + "," + fileFormat + ","
				   + password + "," + writeResPassword + ","
				   + readOnlyRecommended + "," + createBackup + ","
				   + addToMru + "," + textCodePage + "," + textVisualLayout + "," + local + ")");
		
		// The active sheet is remembered, this sheet is selected for the workbook's saveAs, and
		// the remembered sheet is selected again afterwards. The two -1 values fill workbook
		// saveAs parameters that a worksheet call does not supply.
		Worksheet currentSheet = (Worksheet) ((Workbook) getParent()).getActiveSheet();
		select(null);
		
		((Workbook) getParent()).saveAs(fileName, fileFormat, password, writeResPassword, readOnlyRecommended, createBackup, -1, -1, addToMru, textCodePage, textVisualLayout, local);
		
		currentSheet.select(null);
	}
	
	public Object scenarios(Object index) {
		
		return invoke(this, "scenariosImpl", new Class[]{Object.class}, new Object[]{index});
	}
	
	/**
	 * mScenarios is fetched from the sheet on first use and cached. An index that is neither an
	 * Integer nor a String, including null, returns the whole Scenarios collection.
	 */
	public Object scenariosImpl(Object index) {
		
		writeLog("Worksheet::scenarios(" + index + ")");
		
		Scenario scenario = null;
		
		if (mScenarios == null) {
			mScenarios = mSheet.getScenarios();
		}
		
		emo.interfaces.ss.ma.Scenario item = null;
		// An Integer index is 1-based and is passed to NameManager.get as index minus 1, while a
		// String is looked up by name. Either form raises an invalid-argument error when nothing
		// matches.
		if (index instanceof Integer) {
			int i = (Integer) index;
			
			item = ((NameManager) mScenarios).get(i - 1);
			if (item != null) {
				scenario = new Scenario(getApplication(), this, mScenarios, item);
			}else {
				throw new MacroRunException("无效参数");
			}
			
			return scenario;
		}else if (index instanceof String) {
			item = mScenarios.find((String) index);
			
			if (item != null) {
				scenario = new Scenario(getApplication(), this, mScenarios, item);
			}else {
				throw new MacroRunException("无效参数");
			}
			
			return scenario;
		}
		
		return new Scenarios(getApplication(), this, mScenarios);
	}
	
	/*
	 * 激活或选择工作表。replace 为空时按 true 处理
	 */
	public void select(Object replace) {
		
		invoke(this, "selectImpl", new Class[]{Object.class}, new Object[]{replace});
	}
	
	public void selectImpl(Object replace) {
		
		writeLog("Worksheet::select(" + replace + ")");
		
		if (replace == null) {        
			replace = true;
		}
		
		if (replace instanceof Boolean) {
			boolean checked = (Boolean) replace;
			SheetCollection sheetCollection = ((Workbook) getParent()).getMWorkbook().getRowStore();
			// true makes this sheet the only selected sheet. false appends this sheet's name to
			// the current selection; for example, {Sheet1} plus Sheet3 becomes {Sheet1, Sheet3}. A
			// non-Boolean argument does nothing.
			if (checked) {
				sheetCollection.selectSheet(mSheet.getName());
			}else {
				String[] names = sheetCollection.getSelectedSheetNames();

				// With no current selection, a one-slot array is created and then filled with this
				// sheet's name.
				if (names == null) {
					int size = 0;
					
					names = new String[size + 1];
					
				}else {
					int size = names.length;
					String[] tmp = new String[size + 1];
					System.arraycopy(names, 0, tmp, 0, size);
					names = tmp;
				}
				
				names[names.length - 1] = mSheet.getName();
				sheetCollection.setSelectedSheets(names);
			}
		}
	}
	
	/**
	 * 设置背景图片
	 */
	public void setBackgroundPicture(String fileName) {
		
		invoke(this, "setBackgroundPictureImpl", new Class[]{String.class}, new Object[]{fileName});
	}
	
	public void setBackgroundPictureImpl(String fileName) {
		
		writeLog("Worksheet::setBackgroundPicture(" + fileName + ")");
		mSheet.setBackground(fileName);
	}
	
	public void showAllData() {
		
		invoke(this, "showAllDataImpl", null, null);
	}
	
	public void showAllDataImpl() {
		
		writeLog("Worksheet::showAllData");
		
		// Does nothing when the sheet has no AutoFilter. Otherwise, clearing the filter criteria
		// is left to the AutoFilter wrapper.
		AutoFilter autoFilter = getAutoFilter();
		if (autoFilter != null) {
			autoFilter.showAllData();
		}
	}
	
	public void showDataForm() {
		
		invoke(this, "showDataFormImpl", null, null);
	}
	
	public void showDataFormImpl() {
		
		writeLog("Worksheet::showDataForm");
	}
	
	/*
	 * 对象的Method方法实现：撤消工作表的保护，只要工作表有保护，就必须这样做，才能执行工作表上的某些操作。如果密码不正确，无论执行多少次，措施都将失败。 
	 */
	public void unprotect(Object password) {
		
		// unprotectImpl returns false only when the model rejects the password. That result is
		// turned into the incorrect-password MacroRunException here, outside invoke.
		boolean flag = (Boolean) invoke(this, "unprotectImpl", 
				new Class[]{Object.class}, 
				new Object[]{password});
		if (!flag) {
			throw new MacroRunException("密码不正确！");
		}
	}
	
	public boolean unprotectImpl(Object password) {
		
		writeLog("Worksheet::unprotect(" + password + ")");
		
		if (!mSheet.isProtected()) {
			writeLog("Worksheet::unprotect::工作表未保护！");
			return true;
		}
		
		// null is tried as the empty password. An already unprotected sheet returns true before
		// any password is checked.
		if (password == null) {
			return mSheet.unProtect("");
		}else if (password instanceof String) {
			 return mSheet.unProtect((String) password);
		}
		return true;
	}
	
	public Range xmlDataQuery(String xPath, Object selectionNamespace, Object disableRefresh) {
		
		return (Range) invoke(this, "xmlDataQueryImpl",
				new Class[]{String.class, Object.class, Object.class}, 
				new Object[]{xPath, selectionNamespace, disableRefresh});
	}
	
	public Range xmlDataQueryImpl(String xPath, Object selectionNamespace, Object disableRefresh) {
		
		writeLog("Worksheet::xmlDataQuery(" + xPath + "," + selectionNamespace + ","
				   + disableRefresh + ")");
		
		return null;
	}
	
	/*
	 * 非VBA方法实现:返回一个对象，该对象根据（由 XPath 参数的文字说明）所指定关系的 XstMapping 对象在 XML 数据源中执行查询。XLDataQuery 的类型将是单元格的目标 XstList 地图的列的类型。只写 String 值。
	 */
	public Range xmlMapQuery(String xPath, Object selectionNamespace, Object disableRefresh) {
		
		return (Range) invoke(this, "xmlMapQueryImpl",
				new Class[]{String.class, Object.class, Object.class}, 
				new Object[]{xPath, selectionNamespace, disableRefresh});
	}
	
	public Range xmlMapQueryImpl(String xPath, Object selectionNamespace, Object disableRefresh) {
		
		writeLog("Worksheet::xmlMapQuery(" + xPath + "," + selectionNamespace + ","
				   + disableRefresh + ")");
		
		return null;
	}
	
	/*
	 * 对象的Event事件实现：使用该方法向当前 WorkSheet 加入指定的 WorkSheetListener ，当 WorkSheet 处于活动状态时接收相应的事件响应。
	 */
	public void addWorksheetListener(WorksheetListener l) {
		
		addWorksheetListenerImpl(l);
	}
	
	public void addWorksheetListenerImpl(WorksheetListener l) {
		
		writeLog("Worksheet::addWorksheetListener(" + l + ")");
		
		// The listener map keys each macro listener to the SheetChangeDispatcher made for it, so
		// removal can detach exactly the object that was registered on the model. A listener that
		// is already present is not added twice. This method is not routed through invoke.
		if (!listener.containsKey(l)) {
			SheetChangeDispatcher worksheetListener = new SheetChangeDispatcher(this, l);
			listener.put(l, worksheetListener);
			mSheet.addWorksheetListener(worksheetListener);
		}
	}
	
	/**
	 * 作用：执行该工作表所属的工作簿上的监听；有监听器拒绝事件时返回 true
	 */
	final boolean fireWorkbookEvent(WorksheetListener l, int evt) {
		// Only a MainAdapter listener triggers the workbook's listeners. They are walked from the
		// end of the values array backwards, and the first SheetEventListener whose handleEvent
		// returns false stops the loop and yields true. Other listener types, or acceptance by
		// every listener, give false.
		if (l instanceof MainAdapter) {
			Workbook wb = (Workbook)this.getParent();
			SheetEventInfo e = new SheetEventInfo(wb.getMWorkbook(), this.getMWorksheet().getSheet(), evt);		
			Object[] lls = wb.workbookListener.values().toArray();
			for (int i = lls.length - 1; i >= 0; i--) {
				if(lls[i] instanceof SheetEventListener){
					if(! ((SheetEventListener)lls[i]).handleEvent(e))
						return true;
				}
			}				
		}
		return false;
	}
	
	/*
	 * 对象的Event事件实现：使用该方法向当前 WorkSheet 去除指定的 WorkSheetListener 。
	 */
	public void removeWorksheetListener(WorksheetListener l) {
		
		invoke(this, "removeWorksheetListenerImpl", new Class[]{WorksheetListener.class}, new Object[]{l});
	}
	
	public void removeWorksheetListenerImpl(WorksheetListener l) {
		
		writeLog("Worksheet::removeWorksheetListener(" + l + ")");
		
		if (listener != null) {
			// The stored value is the SheetChangeDispatcher created when the listener was added, cast here
			// to FilterListener. A listener that was never added only has a no-op remove.
			FilterListener sheetListener = (FilterListener) listener.get(l);
			if (sheetListener != null) {
				mSheet.removeWorksheetListener(sheetListener);
			}
			
			// The map entry is dropped even when no dispatcher was stored, so removing a listener
			// that was never added changes neither the map nor the model.
			listener.remove(l);
		}
	}
	
	/*
	 * 非VBA方法实现：返回 MWorksheet 对象本身
	 */
	public MWorksheet getMWorksheet() {
		
		return getMWorksheetImpl();
	}
	
	public MWorksheet getMWorksheetImpl() {
		
		writeLog("Worksheet::getMWorksheet");
		
		return mSheet;
	}
	
	public void setObjectInfo(int info) {
		
		invoke(this, "setObjectInfoImpl", new Class[]{int.class}, new Object[]{info});
	}
	public void setObjectInfoImpl(int info) {
		
		writeLog("Worksheet::setObjectInfo("+info+")");
		
		mSheet.setSheetInfo(info);
	}
	
	public int getObjectInfo() {
		
		return (Integer) invoke(this, "getObjectInfoImpl", null, null);
	}
	
	public int getObjectInfoImpl() {
		
		writeLog("Worksheet::getObjectInfo");
		
		return (int) mSheet.getSheetInfo();
	}
	
	public void setNativeHandle(int handle) {
		
		setNativeHandleImpl(handle);
	}
	
	/**
	 * setObjectInfoImpl and this method write the same sheet-info slot of the model. Setting
	 * either one therefore changes what both getObjectInfo and getNativeHandle read.
	 */
	public void setNativeHandleImpl(int handle) {
		
		writeLog("Worksheet::setNativeHandle("+handle+")");
		mSheet.setSheetInfo(handle);
	}
	
	public int getNativeHandle() {
		
		return getNativeHandleImpl();
	}
	
	public int getNativeHandleImpl() {
		
		writeLog("Worksheet::getNativeHandle " + getName() + " hashcode " + hashCode());
		int handle = (int) mSheet.getSheetInfo();
		writeLog("Worksheet::getNativeHandle " + handle);
		return handle;
	}
	
	/**
	 * 非VBA方法实现：提供指定单元格区域的排序信息。此属性是只读的。
	 */
	public Sort getSort() {
		
		return (Sort) invoke(this, "getSortImpl", null, null);
	}

	public Sort getSortImpl() {
		
		writeLog("Worksheet::getSort");

		// Each call creates a new Sort over the properties of a fresh SortProperties object, not
		// over any state stored for this sheet.
		return new Sort(getApplication(), this, new SortProperties().getMSortProperties());
	}

	public String createPreviewPicForOle(int width,int height,int imgW,int imgH,int track,int locate) { 
		
		return (String) invoke(this, "createPreviewPicForOleImpl",
								new Class[]{int.class, int.class,
											int.class, int.class,
											int.class, int.class}, 
								new Object[]{width, height,
											 imgW,imgH,
											 track,locate});  
	}
	
	public String createPreviewPicForOleImpl(int width,int height,int imgW,int imgH,int track,int locate) {
		
		return mSheet.createPreviewPicForOle(width, height, imgW, imgH,track,locate);
	}
	
	/*
	 * 非VBA方法实现：获取表格焦点
	 */
	public void requestFocus() {
		
		invoke(this, "requestFocusImpl", null, null);
	}
	
	public void requestFocusImpl() {
		
		mSheet.requestFocus();
	}
	
	@Override
	public String toString() {
		
		return toStringImpl();
	}
	
	public String toStringImpl() {
		
		// Produces text such as vba.excel.Worksheet[name=Sheet1]. Going through getName also
		// writes a log line for each call.
		return getClass().getName() + "[name=" + getName() + "]";
	}
	
	public String createPreviewChartForOle() {
		
		return (String) invoke(this, "createPreviewChartForOleImpl", null, null);
	}
	
	public String createPreviewChartForOleImpl() {
		
		writeLog("Worksheet::createPreviewChartForOle");
		
		return mSheet.createPreviewChartForOle();
	}

	/**
	 * Not routed through invoke. The CheckBoxes collection is created on first use; an Integer
	 * index selects one item, and any other index, including null, returns the whole collection.
	 */
	public Object getCheckBoxes(Object index) {
		writeLog("Worksheet::CheckBoxes(" + index + ")");
		if (checkBoxes == null) {
			checkBoxes = new CheckBoxes(getApplication(), this);
		}
		if (index instanceof Integer) {
			return checkBoxes.item(((Integer) index).intValue());
		}
		return checkBoxes;
	}

	private DropDowns dropDowns;
	
	private CheckBoxes checkBoxes;
	/**
	 * Follows the same pattern as getCheckBoxes: the DropDowns collection is created lazily and
	 * cached, and only an Integer index selects a single item.
	 */
	public Object getDropDowns(Object index) {
		writeLog("Worksheet::DropDowns(" + index + ")");
		if (dropDowns == null) {
			dropDowns = new DropDowns(getApplication(), this);
		}
		if (index instanceof Integer) {
			return dropDowns.item(((Integer) index).intValue());
		}
		return dropDowns;
	}
}
