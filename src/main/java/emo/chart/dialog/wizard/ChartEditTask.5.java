package emo.chart.dialog.wizard;

import app.attr.AdjustAttr;
import app.attr.FlagsAttr;
import app.attr.SeriesRefAttr;
import app.chart.props.BorderStyle;
import app.chart.props.ChartScriptBuilder;
import app.chart.data.ChartObject;
import app.chart.data.ChartUtil;
import app.macro.chart.record.MacroContext;
import app.props.CellAddress;
import app.resource.chart.ChartConsts;
import app.scripting.base.ScriptWriter;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeEditView;
import app.sheet.view.SheetView;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEffectController;
import emo.chart.control.ChartRefresher;
import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;
import game.commonkit.DlgUtility;
import game.commonkit.UndoSupport;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ActionCancelListener;
import emo.interfaces.spreadsheet.DataCell;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;
import java.util.Vector;

/**
 * 图表向导中插入图表及编辑数据源的处理
 */
public class ChartEditTask implements ChartConsts {
    protected int mode; // 任务类型
    private int chartSubtype;
    protected SheetModel2 sheetView; // 图表的数据来源表格
    protected int activeIndex = -1;
    protected SheetModel2 currentObject; // 图表所在的表格
    protected DoorData document; // 被修改的文档
    public DoorData chartDocument; // 图表数据所在的文档
    protected int baseIndex = -1; // 图表在文档中的索引
    public int objectIndex = -1; // 图表对象索引
    protected int cachedIndex = -1;
    protected boolean dirty3;
    private String sheetName;
    protected int typeIndex;
    protected ChartControl chartControl2; // 图表控制器
    protected int rowIndex; // 图表类型集合中的一级索引
    protected int subType; // 图表类型集合中的二级索引
    protected boolean autoFormat = true;
    private String title = ""; // 标题
    private String subtitle = ""; // 副标题
    private String yAxisTitle = "";
    private String zAxisTitle = "";
    private Object[] items; // 数据源数据记录
    private Object[] cachedFormats;
    private String[] labels;
    private int itemsIndex;
    private int formatsIndex;
    protected String formulaText = ""; // 数据源公式字符串
    protected boolean hasFormula; // 是否有数据源
    private boolean showGrid = true;
    private boolean autoScaleY = true;
    private boolean busy;
    private boolean borderInner;
    private boolean borderOuter;
    private boolean hasAxis = true;
    private boolean firstPass = true;
    private boolean autoScale = true;
    private boolean allowClear = true;
    private boolean changed;
    private boolean bottomBorderOn;
    private boolean dataTableVisible;
    private boolean italic;
    private boolean busy1;
    private boolean dirty;
    private boolean allowAutoFit;
    private int alignment = 4;
    private boolean busy2;
    private boolean autoFit = true;
    private DoorsObject titleObject;
    private DoorsObject legendObject;
    private DoorsObject backupObject;
    private int categoryCount;
    private int dirtyFlags; // 已修改部分的位标志
    private String currentFormula; // 上一次的数据源公式
    private int columnCount;
    private float savedWidth = -1.0F;
    private float savedHeight = -1.0F;
    protected int chartMode = 0; // 图表创建模式
    private ISolidObject solidObject; // 图表图形对象
    public int scale = 1;
    private IShapeMediator mediator; // 图表中介者
    private int axisMode;
    private boolean dirty2;
    private boolean rowHeaderFlag;
    public AppContext2 settings; // 应用上下文对象

    /**
     * 把图表插入到目标单元格
     * @param target 目标单元格
     * @return 插入成功时为 true
     */
    protected boolean insertChartAt(CellAddress target) {
        // A target that names a book is rejected when its sheet name differs from this chart's
        // sheet.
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
        AppContext2 appContext = spv.getBook().getAppContext();
        SheetModel2 model = spv.getSheet(target.getSheetIndex(appContext));
        // A protected sheet accepts the chart only when bit 0x2000 is set in its protection
        // options.
        if (model != null && model.isProtected() && (model.getProtectionOptions() & 0x2000) == 0) {
            MessageBox.show("w11393");
            return false;
        }
        int row = target.getRow();
        int column = target.getColumn();
        // A non-null result from the range check means the target cell can't take the object, so
        // insertion stops without a message here.
        if (spv.checkRange(model, new CellRange(row, column, row, column), 70) != null) {
            return false;
        }
        if (solidObject != null) {
            solidObject.removeAllConnector();
        }
        UndoSupport.getUndoManager(appContext).flush();
        ChartObject chart = null;
        // In mode 0 the existing chart is first taken out of its old place: a floating shape, a
        // cell, or a chart sheet, depending on chartSubtype. The same ChartObject is then reused
        // for the new cell.
        if (mode == 0) {
            if (chartSubtype == 0) {
                IShapeMediator view1 = (IShapeMediator) appContext.getMediatorHub().request(21, null);
                if (currentObject.isEmbedded()) {
                    view1 = currentObject.getHost().getEditor().getShapeMediator();
                }
                chart = (ChartObject) solidObject.getDataByPointer();
                chart.stopEdit((ShapeEditView) mediator.getView());
                view1.getModel().removeObject(solidObject, 0);
                view1.getModel().fireStateChangeEvent(SelectionEvent.of(view1.getView(), solidObject));
                DoorsUtil.removeRecord(document, chart.getRecordIndex(), document.size());
                DoorsUtil.removeEntry(document, 48, solidObject.getDataPointer(), document.size());
                DoorsUtil.removeEntry(document, 26, solidObject.getShapePointer(), document.size());
            } else if (chartSubtype == 1) {
                // 单元格中的图表
                chart = (ChartObject) currentObject.getCellObject(
                        currentObject.getActiveRow(),
                        currentObject.getActiveColumn());
                DoorsUtil.removeRecord(document, baseIndex, document.size());
                currentObject.setCell(
                        currentObject.getActiveRow(),
                        currentObject.getActiveColumn(),
                        currentObject.getCell(
                                currentObject.getActiveRow(),
                                currentObject.getActiveColumn()).withObject(null));
            } else if (chartSubtype == 2) {
                spv.getBook().getSheetManager().detach(new SheetModel2[]{currentObject});
                chart = (ChartObject) spv.getChartSheetObject(currentObject.getSheetIndex());
                spv.removeSheets(new int[]{currentObject.getSheetIndex()});
                if (CommonKit.getAttrValue(chartDocument, objectIndex, 196608, 19, -210, false) == 1) {
                    CommonKit.setAttrValue(chartDocument, objectIndex, 196608, 19, -210, 0);
                }
                ChartUtil.setProperty(chartDocument, objectIndex, 196608, -1, -1, 16198, false);
                ChartUtil.setProperty(chartDocument, objectIndex, 196608, -1, -1, 16197, false);
            }
            // The old record has been removed above, and -1 marks that no record is held in the
            // target document.
            baseIndex = -1;
        }
        // When the target lies on another sheet, the current sheet and document switch to it
        // before the record is copied there.
        if (currentObject.getSheetIndex() != target.getSheetIndex(appContext)) {
            currentObject = model;
            document = currentObject.getDocument();
            ChartHelper.resetCache(appContext);
        }
        boolean merged = false;
        int columnWidth = 0;
        int rowHeight = 0;
        Vector vec = currentObject.getMergedRanges();
        // 360 x 216 points converted to pixels is the minimum cell size for the chart. Cells are
        // only enlarged and never shrunk, and merged targets are left at their size.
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
            columnWidth = currentObject.getColumnWidth(column);
        }
        // Auto refresh is off while records are moved and views rebuilt. The caller's setting is
        // put back on the single return path after this point.
        boolean autoRefresh = appContext.isAutoRefresh();
        appContext.setAutoRefresh(false);
        DoorsUtil.removeRecord(document, baseIndex, document.size());
        // The chart record is copied from the chart document into the target document, and the new
        // index becomes baseIndex.
        baseIndex = DoorsUtil.copyRecord(chartDocument, objectIndex, document, baseIndex, 33554432);
        // A reused ChartObject is re-pointed at the new record and document instead of being
        // created again.
        if (chart == null) {
            chart = new ChartObject(document, baseIndex);
        } else {
            chart.setRecordIndex(baseIndex);
            chart.setDocument(document);
        }
        ChartUtil.setProperty(document, baseIndex, 196608, -1, -1, -198, true);
        ChartUtil.setProperty(document, baseIndex, 196608, -1, -1, 32703, false);
        ChartControl chartEditor = chart.getChartControl();
        chartEditor.setDirty(true);
        chartEditor.reset();
        chartEditor.setSelection(-1);
        if (!merged && columnWidth < chartWidth) {
            currentObject.setColumnWidth(column, chartWidth, false, null);
        }
        if (!merged && rowHeight < chartHeight) {
            currentObject.setRowHeight(row, chartHeight, false, null);
        }
        currentObject.setCellObject(row, column, chart);
        ((FlagsAttr) document.getAttribute(chart.getRecordIndex(), 0)).justSave(
                currentObject.getBook().getAttrContext(), document, baseIndex, 0, false, 0);
        spv.setSelection(spv, currentObject, row, column, row, column);
        ObjectMediatorHub hub = appContext.getMediatorHub();
        hub.request(40, ColorUtil.valueOf(currentObject.getSheetIndex()));
        ((ActionCancelListener) hub.request(25, null)).moveTo(row, column);
        hub.request(51, new int[]{(Integer) hub.request(9, null), row, column});
        currentObject.getBook().setModified();
        currentObject.markChanged(33554432L);
        CommonKit.invalidateView(document, baseIndex, true);
        CommonKit.invalidateData(document, baseIndex, true);
        currentObject.getEventHandler().call(21, null);
        ChartEffectController.getInstance(chartEditor.getSurface()).updateChartState(chartEditor);
        ChartRefresher.refresh(chartEditor.getSurface(), spv, true);
        // 录制宏
        if (appContext.isMacroRecording() && mode == 4) {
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
                // Auto size is recorded as 0 when busy2 is false, otherwise 2 when autoFit is set
                // and 1 when it is not.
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
        // Width and height are packed into one value as w * 100 + h, so w = 4, h = 3 is stored as
        // 403. The pair can only be split back apart while h stays below 100.
        document.getBook().getAppContext().getSettings().setValue(0, 8, 3, w * 100 + h);
    }

    /**
     * 返回检测数据源的结果
     */
    protected boolean checkFormula(
    	SheetModel2 model,
    	String formula) {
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
        // Nothing is rebuilt when the text and series mode both match and autoFit is false. Flag 1
        // corresponds to autoFormat true and flag 2 to autoFormat false, so passing autoFit = true
        // forces a rebuild of an unchanged source.
        if (this.formulaText.equals(formulaText)
        		&& flag == (autoFormat ? 1 : 2)
                && !autoFit) {
            // 数据源和系列产生方式都没改
            return 0;
        }
        this.formulaText = formulaText;
        ChartScriptBuilder.clearScript();
        // Bit 7 of dirtyFlags marks that the data source has been touched.
        dirtyFlags = CommonKit.setBit(dirtyFlags, true, 7);
        if (formulaText != null && !formulaText.equals("")) {
            Vector refs = new Vector<>();
            // With no source sheet yet, the active model is taken from the sub chart editor's
            // context if one is registered, otherwise from the main context.
            if (sheetView == null && chartDocument != null) {
                AppContext2 appContext = chartDocument.getBook().getAppContext();
                Object subEditor = appContext.getProperty("subChartEditor");
                if (subEditor != null) {
                    SheetView sv = (SheetView) ((AppContext2) subEditor).getMediatorHub();
                    sheetView = sv == null ? null : sv.getSheet().getActiveModel();
                } else {
                    SheetView sv = (SheetView) appContext.getMediatorHub();
                    sheetView = sv == null ? null : sv.getSheet().getActiveModel();
                }
            }
            sheetView = ChartHelper.parseFormula(formulaText, refs,
            		sheetView != null ? sheetView : currentObject);
            // The source could not be resolved to a sheet, so 10071 is returned.
            if (sheetView == null) {
                return 10071;
            }
            int mainType = rowIndex;
            // When scale is above 1 and bit 3 is set in either the x-axis or the z-axis item
            // flags, the series are built with main type 0 instead of rowIndex.
            if (scale > 1) {
                int xAxisFlags = CommonKit.getItemValue(chartDocument, objectIndex, 131072, 0, -189);
                int zAxisFlags = CommonKit.getItemValue(chartDocument, objectIndex, 131072, 2, -189);
                if (CommonKit.isBitSet(xAxisFlags, 3) || CommonKit.isBitSet(zAxisFlags, 3)) {
                    mainType = 0;
                }
            }
            int itemsRef = CommonKit.getRecordIndex(chartDocument, objectIndex, 720896);
            int formatsRef = CommonKit.getRecordIndex(chartDocument, objectIndex, 589824);
            // The current item and format records are copied before createSeries replaces them. If
            // createSeries fails (result > 0), the copies are written back to 16208 and 16210 so
            // the chart keeps its old data.
            if (items != null) {
                // 备份原有的数据记录
                itemsRef = DoorsUtil.copyRecord(chartDocument, itemsRef, chartDocument, -1, 33554432);
                formatsRef = DoorsUtil.copyRecord(chartDocument, formatsRef, chartDocument, -1, 33554432);
                ChartUtil.setProperty(chartDocument, objectIndex, 196608, -1, -1, 16210, false);
                ChartUtil.setProperty(chartDocument, objectIndex, 196608, -1, -1, 16208, false);
                items = null;
                itemsIndex = -1;
            }
            // A source that is one single cell with no content is handled like an empty formula.
            // The chart is cleared and the call returns 0 rather than an error.
            if (refs != null && refs.size() == 1) {
                CellRange range = (CellRange) refs.get(0);
                if (range.getStartColumn() == range.getEndColumn()
                        && range.getStartRow() == range.getEndRow()) {
                    DataCell cell = sheetView.getCell(range.getStartRow(), range.getStartColumn());
                    if (cell == null || cell.getContent() == null) {
                        // 数据源只是一个空单元格
                        items = null;
                        chartMode = -1;
                        labels = null;
                        hasFormula = false;
                        autoFormat = flag == 1;
                        cachedFormats = null;
                        currentFormula = "";
                        itemsIndex = chartDocument.replace(itemsIndex, items);
                        formatsIndex = chartDocument.replace(formatsIndex, cachedFormats);
                        ChartUtil.setProperty(chartDocument, objectIndex, 196608, -1, -1, 16208, false);
                        ChartUtil.setProperty(chartDocument, objectIndex, 196608, -1, -1, 16210, false);
                        ChartUtil.setProperty(chartDocument, objectIndex, 196608, -1, -1, 16203, false);
                        ChartUtil.setProperty(chartDocument, objectIndex, 196608, -1, -1, 16205, false);
                        CommonKit.invalidateData(chartDocument, objectIndex, true);
                        CommonKit.invalidateView(chartDocument, objectIndex, true);
                        return 0;
                    }
                }
            }
            // otherBook is true when the source sheet belongs to another application instance. A
            // sub book is compared through its parent book.
            boolean otherBook;
            if (chartDocument.getBook().isSubBook()) {
                otherBook = chartDocument.getBook().getParentBook().getApplication()
                        != sheetView.getBook().getApplication();
            } else {
                otherBook = chartDocument.getBook().getApplication() != sheetView.getBook().getApplication();
            }
            int result = ChartHelper.createSeries(chartDocument, objectIndex, mainType, refs, flag,
                    activeIndex, sheetView, currentObject, otherBook, chartType);
            // A positive result is an error code. The backed-up record indexes are restored and
            // the code is returned without touching the series.
            if (result > 0) {
                // 恢复备份的数据记录
                CommonKit.setIntValue(chartDocument, objectIndex, 196608, 16208, itemsRef);
                CommonKit.setIntValue(chartDocument, objectIndex, 196608, 16210, formatsRef);
                items = ChartUtil.getRecords(chartDocument, objectIndex, 720896);
                itemsIndex = itemsRef;
                return result;
            }
            // The series produced by createSeries are collected here.
            items = ChartHelper.takeSeries();
            if (items != null && items.length > 1) {
                flag = CommonKit.getFlags(chartDocument, objectIndex, 196608, -197);
                if ((flag >> 3 & 1) == 1) {
                    flag = CommonKit.setBit(flag, true, 3);
                    CommonKit.setFlags(chartDocument, objectIndex, 196608, -197, flag);
                }
            }
            if (items != null && items.length != 0) {
                // Type 9 needs a fixed number of series per subtype: 3 for subtype 0, 4 for
                // subtypes 1 and 2, and 5 for subtype 3. With any other count the series are still
                // applied, but chartMode becomes 3 and the call returns early, skipping the type
                // write and defaults below.
                if (rowIndex == 9) {
                    int length = items.length;
                    if (subType == 0 && length != 3
                            || (subType == 1 || subType == 2) && length != 4
                            || subType == 3 && length != 5) {
                        // 系列个数不适合此子图类型
                        ChartHelper.applySeries(chartDocument, objectIndex, document, baseIndex, items, false);
                        items = ChartUtil.getRecords(chartDocument, objectIndex, 720896);
                        cachedFormats = ChartUtil.getRecords(chartDocument, objectIndex, 655360);
                        itemsIndex = CommonKit.getRecordIndex(chartDocument, objectIndex, 720896);
                        formatsIndex = CommonKit.getRecordIndex(chartDocument, objectIndex, 655360);
                        loadCategoryLabels();
                        autoFormat = flag == 0 ? ChartHelper.getAutoFormat() : flag == 1;
                        int flags = CommonKit.setBit(
                                CommonKit.getFlags(chartDocument, objectIndex, 196608, -197), autoFormat, 8);
                        CommonKit.setFlags(chartDocument, objectIndex, 196608, -197, flags);
                        hasFormula = ChartHelper.hasDataSource(autoFormat, chartDocument, sheetView, objectIndex);
                        // Pending changes always force chartMode to -1, whatever mode the series
                        // alone would give.
                        chartMode = hasPendingChanges() ? -1 : 3;
                        return 0;
                    }
                    chartMode = hasPendingChanges() ? -1 : 0;
                    ChartHelper.adjustSeries(chartDocument, objectIndex, items, subType);
                    readFlags();
                } else {
                    chartMode = hasPendingChanges() ? -1 : 0;
                    // Outside mode 0, and unless dirty3 is set, the series go to the target
                    // document's record at baseIndex. Otherwise they stay on the chart document's
                    // own record.
                    if (mode != 0 && !dirty3) {
                        ChartHelper.applySeries(chartDocument, objectIndex, document, baseIndex, items, false);
                    } else {
                        ChartHelper.applySeries(chartDocument, objectIndex, chartDocument, objectIndex, items, false);
                    }
                    if (baseIndex < 0 && !dirty3) {
                        ChartHelper.resetSeries(chartDocument, objectIndex, -1);
                    }
                    // A type 8 chart with one series that lacks both attributes 32761 and 16239
                    // switches to chartMode 1.
                    if (rowIndex == 8 && items.length == 1
                            && ChartHelper.findAttr(chartDocument, (AdjustAttr) items[0], 32761) == null
                            && ChartHelper.findSeriesAttr((AdjustAttr) items[0], 16239, chartDocument, objectIndex) == null) {
                        chartMode = hasPendingChanges() ? -1 : 1;
                    }
                }
                // Mode 0 syncs the chart document with itself. Other modes copy into the target
                // record at baseIndex.
                if (mode == 0) {
                    ChartHelper.syncDocument(chartDocument, objectIndex, chartDocument, objectIndex);
                } else {
                    ChartHelper.syncDocument(chartDocument, objectIndex, document, baseIndex);
                }
                // The item and format records are re-read after syncing, since syncing may move
                // them to new indexes.
                items = ChartUtil.getRecords(chartDocument, objectIndex, 720896);
                cachedFormats = ChartUtil.getRecords(chartDocument, objectIndex, 655360);
                itemsIndex = CommonKit.getRecordIndex(chartDocument, objectIndex, 720896);
                formatsIndex = CommonKit.getRecordIndex(chartDocument, objectIndex, 655360);
                autoFormat = ChartHelper.getAutoFormat();
                int flags = CommonKit.setBit(
                        CommonKit.getFlags(chartDocument, objectIndex, 196608, -197), autoFormat, 8);
                CommonKit.setFlags(chartDocument, objectIndex, 196608, -197, flags);
                // 图表类型: 高16位为一级索引,低位为二级索引
                int typeValue = (rowIndex << 16) + subType;
                CommonKit.setIntValue(chartDocument, objectIndex, 196608, 16209, typeValue);
                // The stored formula is the normalised text from the helper, not the caller's
                // text.
                this.formulaText = ChartHelper.getFormula();
                hasFormula = this.formulaText.length() > 0;
                currentFormula = this.formulaText;
                loadCategoryLabels();
                applyDefaults();
                loadFlags();
                loadArrays();
                chartControl2.chartIndex = objectIndex;
                CommonKit.invalidateData(chartDocument, objectIndex, true);
                CommonKit.invalidateView(chartDocument, objectIndex, true);
                return 0;
            }
            // 没有有效的数据系列
            this.formulaText = "";
            chartMode = -1;
            labels = null;
            hasFormula = false;
            currentFormula = "";
            autoFormat = flag == 0;
            DoorsUtil.removeRecord(chartDocument, objectIndex, chartDocument.size());
            objectIndex = chartDocument.append(new FlagsAttr[]{new FlagsAttr()});
            cachedIndex = DoorsUtil.copyRecord(chartDocument, objectIndex, chartDocument, -1, 33554432);
            chartControl2.chartIndex = objectIndex;
            return 10071;
        }
        // 图表无数据源
        items = null;
        chartMode = -1;
        labels = null;
        hasFormula = false;
        autoFormat = flag == 1;
        cachedFormats = null;
        currentFormula = "";
        itemsIndex = chartDocument.replace(itemsIndex, items);
        formatsIndex = chartDocument.replace(formatsIndex, cachedFormats);
        ChartUtil.setProperty(chartDocument, objectIndex, 196608, -1, -1, 16208, false);
        ChartUtil.setProperty(chartDocument, objectIndex, 196608, -1, -1, 16210, false);
        ChartUtil.setProperty(chartDocument, objectIndex, 196608, -1, -1, 16203, false);
        CommonKit.invalidateData(chartDocument, objectIndex, true);
        CommonKit.invalidateView(chartDocument, objectIndex, true);
        return 0;
    }

    /**
     * 按给定的数据区域重新生成数据系列
     */
    public void refreshFromSelection(Vector ranges) {
        // The series mode comes from bit 8 of the -197 flags: 1 when set, 2 otherwise.
        autoFormat = CommonKit.isBitSet(CommonKit.getFlags(chartDocument, objectIndex, 196608, -197), 8);
        int flag = autoFormat ? 1 : 2;
        int itemsRef = CommonKit.getRecordIndex(chartDocument, objectIndex, 720896);
        int formatsRef = CommonKit.getRecordIndex(chartDocument, objectIndex, 589824);
        // The old records are backed up here as in applyFormulaInternal, so a failed createSeries
        // can restore them.
        if (items != null) {
            itemsRef = DoorsUtil.copyRecord(chartDocument, itemsRef, chartDocument, -1, 33554432);
            formatsRef = DoorsUtil.copyRecord(chartDocument, formatsRef, chartDocument, -1, 33554432);
            ChartUtil.setProperty(chartDocument, objectIndex, 196608, -1, -1, 16210, false);
            ChartUtil.setProperty(chartDocument, objectIndex, 196608, -1, -1, 16208, false);
            items = null;
            itemsIndex = -1;
        }
        boolean otherBook;
        if (chartDocument.getBook().isSubBook()) {
            otherBook = chartDocument.getBook().getParentBook().getApplication()
                    != sheetView.getBook().getApplication();
        } else {
            otherBook = chartDocument.getBook().getApplication() != sheetView.getBook().getApplication();
        }
        if (ChartHelper.createSeries(chartDocument, objectIndex, rowIndex, ranges, flag,
                activeIndex, sheetView, currentObject, otherBook, -1) > 0) {
            CommonKit.setIntValue(chartDocument, objectIndex, 196608, 16208, itemsRef);
            CommonKit.setIntValue(chartDocument, objectIndex, 196608, 16210, formatsRef);
            items = ChartUtil.getRecords(chartDocument, objectIndex, 720896);
            itemsIndex = itemsRef;
        }
        // The new series are taken and applied to the target record at baseIndex.
        items = ChartHelper.takeSeries();
        ChartHelper.applySeries(chartDocument, objectIndex, document, baseIndex, items, false);
    }

    /**
     * 重设数据源对应的一些成员变量为初始状态
     */
    protected void resetFormulaState() {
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
        // index is used both to pick the series id and as the series number written to the macro.
        int seriesNum = index; // 系列编号
        int attrId = ChartUtil.getSeriesIds(chartDocument, objectIndex)[index];
        int length = items.length;
        // Nothing is changed when the series id is negative or the number is past the item count.
        // Either way the result is the empty string.
        if (attrId >= 0 && seriesNum <= length) {
            // 从数据记录中找到指定系列的 AdjustAttr
            AdjustAttr attr = null;
            for (int i = 0; i < length; i++) {
                attr = (AdjustAttr) items[i];
                if (attr.getAttributeId() == attrId) {
                    break;
                }
            }
            // Non-empty text must parse as a reference. A parse code above 0 comes back as "W"
            // followed by the code, and on success bit 0 of the series flags is set.
            if (text != null && text.length() != 0) {
                SeriesRefAttr attr2 = new SeriesRefAttr(document.getBook().getAppContext());
                int code = ChartHelper.parseReference(text, 0, attr2,
                		sheetView != null ? sheetView : currentObject);
                if (code > 0) {
                    return "W" + code;
                }
                ChartHelper.setSeriesFlags(
                        attr, CommonKit.setBit(ChartHelper.getSeriesFlags(attr), true, 0));
                ChartHelper.setSeriesName(attr, 16236, chartDocument, objectIndex, attr2);
            } else {
                // 删除系列名称
                ChartHelper.setSeriesFlags(
                        attr, CommonKit.setBit(ChartHelper.getSeriesFlags(attr), false, 0));
                ChartHelper.setSeriesText(chartDocument, attr, null);
            }
            applyDefaults();
            loadCategoryLabels();
            hasFormula = ChartHelper.hasDataSource(autoFormat, chartDocument, sheetView, objectIndex);
            // hasFormula stays true only if a non-empty formula can be rebuilt. The formula is
            // rebuilt only when a source sheet is known.
            if (hasFormula) {
                if (sheetView != null) {
                    formulaText = ChartHelper.buildFormula(chartDocument, objectIndex, activeIndex);
                    autoFormat = ChartHelper.readAutoFormat(chartDocument, objectIndex);
                    int flagsValue = CommonKit.setBit(
                            CommonKit.getFlags(chartDocument, objectIndex, 196608, -197), autoFormat, 8);
                    CommonKit.setFlags(chartDocument, objectIndex, 196608, -197, flagsValue);
                }
                if (formulaText.equals("")) {
                    hasFormula = false;
                }
            } else {
                formulaText = "";
            }
            // The old item and format records are removed, then the current items are appended as
            // a new record. Only the new item index is stored back under 16208.
            chartDocument.remove(CommonKit.getIntValue(chartDocument, objectIndex, 196608, 16208));
            chartDocument.remove(CommonKit.getIntValue(chartDocument, objectIndex, 196608, 16210));
            itemsIndex = chartDocument.append(items);
            CommonKit.setIntValue(chartDocument, objectIndex, 196608, 16208, itemsIndex);
            CommonKit.invalidateData(chartDocument, objectIndex, true);
            CommonKit.invalidateView(chartDocument, objectIndex, true);
            if (document.getBook().getAppContext().isMacroRecording()) {
                ChartScriptBuilder.appendSeriesName(seriesNum, text);
            }
            return "";
        }
        return "";
    }
}
