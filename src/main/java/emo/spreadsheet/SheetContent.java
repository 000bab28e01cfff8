package emo.spreadsheet;

import emo.chart.control.ChartAccess;
import game.commonkit.DlgUtility;
import emo.doors.Anchored;
import emo.doors.BaseSheet;
import emo.doors.Binder;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.ProxyNode;
import emo.doors.TableData;
import emo.ebeans.UIConstants;
import emo.file.print.PageSetup;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetService;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.layout.region.ClickRegion;
import app.layout.region.RegionSnapshot;
import app.sheet.calc.TiledCache;
import formula.eval.CellTimeline;
import app.sheet.cellrender.RenderSnapshot;
import app.chart.interaction.SheetShapeModel;
import app.sheet.drawing2.AttributeTable;
import app.sheet.drawing2.ShapeAnchor;
import app.export.html.MailCallback;
import app.bitset.RangeIterator;
import app.layout.BorderMatcher;

import java.awt.Color;
import java.awt.Image;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import app.format2.DataSeries;
import app.shape.edit.ShapeUtils;
import sheet.formula.text.RefItem;
import app.sheet.edit2.DoorStateCache;
import app.sheet.edit2.MergeRegionManager;
import app.sheet.drawing2.LayoutSettings;
import app.sheet.fill.PageBreakEditor;
import app.sheet.viewdialog.SheetViewDialog;
import app.task.RangeData;
import app.task.ScaleTask;
import app.task.TaskFactory;
import app.layout.RowAutoFit;
import app.value.CellValue;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.SheetUtils;
import emo.doors.AttrTable;
import emo.interfaces.graphics.ISolidObject;
import game.commonkit.CellFactory;
import app.sheet.edit.SheetUtil;
import emo.doors.DataStore;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.Cell;
import office.doc.model.core.AttributeSet;
import office.doc.model.core.Document;
import office.doc.model.core.Element;
import app.attrs.CellFormat;
import office.format.names.NameRules;
import office.model.area.edit.GroupMoveEdit;
import office.model.area.edit.StructureEdit;
import office.model.shape.impl.ShapeModelImpl;
import office.model.text.TextUtil;
import office.richtext.core.AttributeManager;
import office.richtext.core.MutableAttributeSet;
import office.richtext.core.RichText;
import office.richtext.core.RichTextUtil;
import app.doc.model.TextRun;
import office.sheet.ops.FormatOps;
import office.sheet.ops.SheetAdjuster;
import office.sheet.undo.CellRangeEdit;
import office.sheet.undo.ColumnsEdit;
import office.sheet.undo.RangeChange;
import office.sheet.undo.RangeChanges;
import office.sheet.undo.RegionEdit;
import office.sheet.undo.RowsEdit;
import office.sheet.undo.WholeSheetEdit;
import game.commonkit.CellPool;
import emo.commonkit.font.FontFileParseKit;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetNumber;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.system.MessageBox;
import app.layout.CalcFactory;
import app.layout.RangeStyler;
import app.bitset.SpanCollector;
import app.task.CellRangeUndo;
import app.doc.model.DocumentModel;
import app.docs.model.text.RunAttributes;
import app.hyperlink.dialog.BorderState;
import app.format2.CellStyle2;
import formula.eval.CellEvaluator;
import app.sheet.border2.SheetStateUndo;
import app.sheet.edit.ProtectionHandler;
import app.shape.sync.RangeHelper;
import app.attrs.AttributeSet2;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import java.util.List;
import app.layout.RangeExpander;
import app.sheet.border2.CellFlagUndo;
import app.ui.table.header.ColumnHeaderNotifier;
import app.ui.table.header.RowHeaderNotifier;
import app.dalsavia.CellSyncSender;
import app.macro.support.events.ColorSetter;
import sheet.formula.text.FormulaUtil;
import app.tablestyle.StyleManager;
import java.awt.Rectangle;
import emo.file.print.PrintSettings;
import emo.interfaces.spreadsheet.FilterListener;
import emo.interfaces.spreadsheet.PanelContext;
import app.view.common.model.ViewModel;
import app.task.LineColorUndo;
import app.names.RangeSelection;
import app.util.text.ContentHelper;
import java.io.File;
import game.commonkit.ColorUtil;
import app.sheet.view.SheetView;
import emo.system.AppContext2;
import app.chart.data.ChartObject;
import app.numfmt.FormulaException;
import app.doc.util.EditorHelper;
import app.dalsavia.AppState;
import doc.edit.EditController;
import app.props.CellAddress;
import app.props.text.TextItem;
import app.sheet.cells.FillTaskBase;
import app.sheet.format.ToolSelector;
import formula.eval.CellDrawing;
import app.sheet.formula.eval.FormulaRefs;
import formula.eval.FormulaFormatter;
import app.sheet.range.CellLookup;
import app.sheet.range.ConditionalFormat;
import app.sheet.edit.CellTextBuilder;
import game.commonkit.CommonKit;
import emo.interfaces.graphics.SolidContentInterface;
import app.layout.CellRangeUtil;
import app.chart.data.ChartUtil;
import app.sheet.input.EditHandler;
import app.solver.SolverModel;
import app.shape.GroupShape;
import app.shape.ShapeObject;
import app.editor.input.TextContent;
import java.util.ArrayList;
import java.util.Iterator;

public class SheetContent extends BaseSheet implements Anchored, Disposable, SheetModel2 {
    /**
	 * 拥有这个工作表的视图.我们要通过它获取默认属性
	 */
	public SpreadsheetView sheet;
    // 所属的工作簿视图
    private DoorData attributeStore;
    // 单元格属性表存储
    public CellGrid cellTable;
    // 单元格表存储
    public int sheetIndex;
    /**
	 * 缓存的工作表名字
	 */
	private String name;
    private byte displayMode;
    private byte flags;
    private byte anchorType;
    /** The kind of sheet: 0 a worksheet, 1 a chart sheet, 2 a macro sheet, 4 a dialog sheet. */
    private byte sheetType;
    // 工作表位
    private int lastEditIndex = -1;
    /**
	 * 默认列宽, -1 表示使用所属视图的默认值
	 */
	private int borderWidth = -1;
    public int cachedHeight = -1;
    public int cachedCol = -1;
    public int activeId = -1;
    private boolean autoRecalc;
    private Image image;
    private boolean editable;
    private Vector listA, links, commentRanges, guides;
    private float scaleX = 1.0F, scaleY = 1.0F;
    private byte alignment;
    public TiledCache paintState;
    public int activeIndex = -1;
    public CellTimeline ruler;
    private boolean hidden;
    private ClickRegion[] fillStyles;
    private ShapeModel shapeModel;
    private PageSetup printer;
    private CellArea[] hyperlinks;
    private AttributeTable[] cellGroups;
    public boolean updating, frozen;
    public byte rowScanState, colScanState;
    public int cachedRowCount, cachedColCount;
    public int anchorIndex;
    private int anchorState;
    private RegionSnapshot bounds;
    private EventListenerList listenerList;
    private long dirtyFlags;
    private Vector dirtyRects, dirtyRectsCopy;
    private static int defaultWidth = DlgUtility.scale(409.0F);
    private static int largeSize = DlgUtility.scale(1530.0F);
    private int[] intArrayA;
    private int[] colIndexes;
    private Vector stringList, extensions;
    public boolean fixedFlag;
    /** Whether the invalid cells of the sheet's validation ranges are circled (DataValidation). */
    public boolean defaultFormat;
    private boolean autoFit = false;
    private Vector customNames;
    private boolean dirtyFlag;
    private RenderSnapshot[] styleArray;
    private byte anchorCode = -1;
    private Vector chartList;

    private CellRange activeObject;
    private Vector filters, columnVector, frames, breaks, insertVector, comments;
    /** The page breaks of the sheet (Integer lists), see getHorizontalBreaks and the others. */
    private Vector horizontalBreaks, verticalBreaks, autoHorizontalBreaks, autoVerticalBreaks, horizontalAreaBreaks, verticalAreaBreaks, autoHorizontalAreaBreaks, autoVerticalAreaBreaks, horizontalAreaPageStarts, verticalAreaPageStarts;
    /** The print area: first row and column, and the row and column after its last; -1 when unset. */
    private int printStartRow = -1, printEndRow = -1, printStartColumn = -1, printEndColumn = -1;
    private boolean printAreaDefined;
    /** Whether an auto filter is on in the sheet; filtered rows are then skipped as hidden. */
    private boolean filterMode;
    private boolean dirty;
	private Vector objectList;
	private int[] rowIndexes;
	private DoorData doorData;
    private float viewScale = 1.0F;
    private static int defaultExtent = DlgUtility.scaleSize(409.0F);
	private DoorData docData;
	public ViewModel viewModel;
	private boolean viewFlag;

    public SheetContent(SpreadsheetView sheet, int i) {
        this(sheet, i, false);
    }

    public SheetContent(SpreadsheetView sheet, int i, int i2) {
        this(sheet, i, false, i2);
    }

    /**
     * 创建工作表。
     *
     * @param spreadsheetView 所属对象。
     * @param i               工作表的索引。
     */
    SheetContent(SpreadsheetView spreadsheetView, int i, boolean b) {
        this(spreadsheetView, i, -1, -1, b);
    }

    SheetContent(SpreadsheetView spreadsheetView, int i, boolean z, int listIndex) {
        this(spreadsheetView, i, -1, -1, z, listIndex);
    }

    /**
     * 创建指定行列数的工作表。
     *
     * @param r int 指定行数。
     * @param c int 指定列数。
     */
    SheetContent(SpreadsheetView spreadsheetView, int i, int r, int c, byte b) {
        // The data id is 100000 plus the sheet index. For example, sheet 3 uses id 100003, so
        // indexes must stay unique to keep ids distinct.
        this(spreadsheetView, "\u5de5\u4f5c\u8868".concat(String.valueOf(i)), i, spreadsheetView.getDocument().newSheetData(100000 + i, r, c), true, false, b);
    }

    /**
     * 创建指定行列数的工作表。
     *
     * @param r        int 指定行数。
     * @param c        int 指定列数。
     */
    SheetContent(SpreadsheetView spreadsheetView, int i, int r, int c, boolean bVisible) {
        this(spreadsheetView, "\u5de5\u4f5c\u8868".concat(String.valueOf(i)), i, r, c, bVisible);
    }

    SheetContent(SpreadsheetView spreadsheetView, int i, int r, int c, boolean bVisible, int listIndex) {
        this(spreadsheetView, "\u5de5\u4f5c\u8868".concat(String.valueOf(i)), i, r, c, bVisible, listIndex);
    }

    private SheetContent(SpreadsheetView spreadsheetView, String s, int i, int r, int c, boolean b) {
        this(spreadsheetView, s, i, spreadsheetView.getDocument().newSheetData(100000 + i, r, c), true, b, (byte) 0);
    }

    private SheetContent(SpreadsheetView spreadsheetView, String s, int i, int r, int c, boolean z, int listIndex) {
        // Same id scheme as above, but the data is inserted at listIndex in the document's list
        // instead of being appended.
        this(spreadsheetView, s, i, spreadsheetView.getDocument().newSheetDataAt(listIndex, 100000 + i, r, c), true, z, (byte) 0);
    }

    SheetContent(SpreadsheetView spreadsheetView, int i, DoorData proxyNode, byte b) {
        this(spreadsheetView, "\u5de5\u4f5c\u8868".concat(String.valueOf(i)), i, proxyNode, true, false, b);
    }

    public SheetContent(SpreadsheetView sheet,
                        String s,
                        int i, DoorData attributeStore,
                        boolean createShape,
                        boolean b,
                        byte displayMode) {
        // Display mode 20 neither marks the book modified nor creates a shape model. Code that
        // reaches shapeModel must allow for that mode.
        super((Binder) sheet.getDocument(), 0, i);
        if (displayMode != 20)
            sheet.getDocument().markModified();
        // Set before setModel so that the owner registration sees the initial state flags.
        this.stateFlags = 8192;
        this.displayMode = displayMode;
        this.sheet = sheet;
        this.setModel(attributeStore);
        if (createShape)
            this.cellTable = new CellGrid(this);
        this.setStyle(i);
        this.setName(s);
        // Unless b is set, the flag is true only when the book already holds at least one sheet,
        // which makes it false for the first sheet created.
        if (!b)
            this.setFlagged2(sheet.getDocument().getSheetList().getCount() > 0);
        if (this.displayMode != 20)
            this.initShape();
        // Overrides the default of -1 for views that use the default index.
        if (sheet.usesDefaultIndex())
            this.activeIndex = 0;
    }

    @Override
    public void initShape() {
        this.shapeModel = new SheetShapeModel(this);
    }

    /**
     * 返回所属对象。
     *
     * @return SpreadsheetView 返回所属对象。
     */
    @Override
    public SpreadsheetView getSheet() {
        return this.sheet;
    }

    /** The owning workbook's embedded state; a sheet with no workbook is not embedded. */
    @Override
    public boolean isEmbedded() {
        return this.sheet != null && this.sheet.isEmbedded();
    }

    @Override
    public Document2 getBookModel() {
        return this.sheet != null ? this.sheet.getDocument() : null;
    }

    /** The book's cell style table, which the style indexes of this sheet's cells point into. */
    @Override
    public SheetFlags getSheetFlags() {
        return this.sheet != null ? this.sheet.getSheetFlags() : null;
    }

    @Override
    public SheetService getSheetService() {
        // Assumes the view is a DefaultSpreadsheetView; any other implementation throws a
        // ClassCastException.
        return ((DefaultSpreadsheetView) this.sheet).service;
    }

    private void setModel(DoorData attributeStore) {
        // The owner is set by a cast, so the store must be a ProxyNode or a ClassCastException is
        // thrown.
        this.attributeStore = attributeStore;
        ((ProxyNode) this.attributeStore).setOwner(this);
    }

    /**
     * 返回代理属性容器。
     *
     * @return DoorData 返回代理数据容器。
     */
    @Override
    public DoorData copy() {
        return (this.attributeStore);
    }

    /**
     * 设置网格实例。
     *
     * @param cellTable CellGrid 指定网格实例。
     */
    @Override
    public void setGrid(CellGrid cellTable) {
        this.cellTable = cellTable;
        // Back-links the grid to this sheet; cellTable must not be null.
        cellTable.setSheet(this);
    }

    /**
     * 返回网格实例。
     *
     * @return CellGrid 返回网格实例。
     */
    @Override
    public CellGrid getCellTable() {
        return (this.cellTable);
    }

    /**
     * 设置工作表属性。
     */
    @Override
    public void loadProperties() {
        this.loadProperties(null);
    }

    @Override
    public void loadProperties(MailCallback mailCallback) {
        // loadProperties runs at most once per instance: autoFit is set only at the very end, so a
        // second call returns here without reading anything. Use reloadProperties to re-read a
        // loaded sheet.
        if (this.autoFit) return;

        // Every read follows one rule: a value of the expected type is applied, a value of any
        // other type is cleared with setProperty(..., null), and null is left alone. Any exception
        // from one step skips all the later steps in the block but still reaches the layer load
        // and callback below.
        try {
            Object value = getProperty(201, 1);
            if (value instanceof Number) {
                // 读取工作表序号。
                this.sheetIndex = ((Number) value).intValue();
            } else if (value != null)
                this.setProperty(201, 1, null);

            value = this.getProperty(201, 3);
            if (value instanceof Number) {
                // 显示模式
                this.displayMode = ((Number) value).byteValue();
            } else if (value != null)
                this.setProperty(201, 3, null);

            value = this.getProperty(201, 4);
            if (value instanceof Integer)
                // 读取标记。
                this.flags = ((Integer) value).byteValue();
            else if (value != null)
                this.setProperty(201, 4, null);

            value = this.getProperty(201, 5);
            if (value instanceof Number) {
                // 读取錨點。
                this.anchorType = ((Number) value).byteValue();
            } else if (value != null)
                this.setProperty(201, 5, null);

            value = this.getProperty(201, 6);
            if (value instanceof Number)
                // 读取编辑位置。
                this.lastEditIndex = (int) (((Number) value).floatValue() * DlgUtility.POINT_TO_PIXEL + 0.5);
            else if (value != null)
                this.setProperty(201, 6, null);

            value = this.getProperty(201, 7);
            if (value instanceof Number)
                // 读取边界位置。
                this.borderWidth = (int) (((Number) value).floatValue() * DlgUtility.POINT_TO_PIXEL + 0.5);
            else if (value != null)
                this.setProperty(201, 7, null);

            value = this.getProperty(201, 10);
            // Falls back in order: property 201/10, then values 214, then property 201/11. The
            // first one that is not null is passed on without a type check.
            if (value == null) {
                if ((value = this.getValues(214)) == null)
                    value = this.getProperty(201, 11);
            }
            if (value != null) {
                Class.forName("g.a4.j.d").getConstructor(SheetModel2.class, Object.class).newInstance(this, value);
            }

            value = this.getProperty(201, 17);
            if (value instanceof CellRange[]) {
                Class.forName("g.a4.n.a7").getConstructor(SheetModel2.class, Object.class).newInstance(this, value);
            } else if (value != null)
                this.setProperty(201, 17, null);

            value = this.getProperty(201, 19);
            if (value instanceof Boolean)
                // 读取自动重算。
                this.autoRecalc = ((Boolean) value).booleanValue();
            else if (value != null)
                this.setProperty(201, 19, null);

            value = this.getProperty(201, 18);
            if (value instanceof Integer)
                // 读取活动索引。
                this.activeId = ((Integer) value).intValue();
            else if (value != null)
                this.setProperty(201, 18, null);

            value = this.getProperty(201, 30);
            if (value instanceof int[])
                // 读取集合参数。
                this.listA = BorderMatcher.toVector((int[]) value);
            else if (value != null)
                this.setProperty(201, 30, null);

            value = this.getProperty(201, 31);
            if (value instanceof int[])
                // 读取超链接集合参数。
                this.links = BorderMatcher.toVector((int[]) value);
            else if (value != null)
                this.setProperty(201, 31, null);

            value = this.getProperty(201, 32);
            if (value instanceof int[])
                // 读取注释范围参数。
                this.commentRanges = BorderMatcher.toVector((int[]) value);
            else if (value != null)
                this.setProperty(201, 32, null);

            value = this.getProperty(201, 33);
            if (value instanceof int[])
                // 读取参考线参数。
                this.guides = BorderMatcher.toVector((int[]) value);
            else if (value != null)
                this.setProperty(201, 33, null);

            value = this.getProperty(201, 44);
            if (value instanceof Vector)
                // 读取边框集合。
                this.frames = (Vector) value;
            else if (value != null)
                this.setProperty(201, 44, null);

            value = this.getProperty(201, 45);
            if (value instanceof Vector)
                // 读取分页符集合。
                this.breaks = (Vector) value;
            else if (value != null)
                this.setProperty(201, 45, null);

            value = this.getProperty(202, 11);
            if (value instanceof long[]) {
                Class.forName("g.a4.d.d").getConstructor(SheetModel2.class, Object.class).newInstance(this, value);
            } else if (value != null)
                this.setProperty(202, 11, null);

            value = this.getProperty(202, 16);
            if (value instanceof Float)
                // 读取缩放系数。
                this.scaleX = ((Float) value).floatValue();
            else if (value != null)
                this.setProperty(202, 16, null);

            value = this.getProperty(202, 17);
            if (value instanceof Float)
                // 读取缩放系数。
                this.scaleY = ((Float) value).floatValue();
            else if (value != null)
                this.setProperty(202, 17, null);

            value = this.getProperty(202, 21);
            if (value instanceof Integer)
                // 读取状态标记。
                this.alignment |= ((Integer) value).byteValue();
            else if (value != null)
                this.setProperty(202, 21, null);

            int fileId = sheet.getFileType();
            if (UIConstants.OS != 0) {
            }
            // For these file types, the width of column 0 is reset from getWidth(). Widths above
            // 30000 are capped to 1999 rather than to 30000. For example, 30001 becomes 1999,
            // while 30000 is kept as 30000.
            if (fileId == 24 || fileId == 5 || fileId == 27) {
                // 宽度过大时改用固定宽度。
                int wigth = this.getWidth();
                if (wigth > 30000)
                    this.setColumnWidth(0, 1999);
                else
                    this.setColumnWidth(0, wigth);
            }

            value = this.getProperty(210, 1);
            // The cell-group ids can be missing until the sheet data is loaded. Loading and saving
            // the cell ids first, then reading 210/1 again, lets the loop below see ids that were
            // just created.
            if (value == null && this.needsLoading()) {
                loadData(this.sheetIndex);
                this.saveCellIds();
                value = this.getProperty(210, 1);
            }

            // Each id gets its own AttributeTable, with the index set before load() is called. The
            // array is replaced outright, so tables from an earlier load are dropped. An empty id
            // array leaves cellGroups empty rather than null.
            if (value instanceof int[]) {
                // 读取样式索引。
                int[] ids = (int[]) value;
                final int length = ids.length;
                this.cellGroups = new AttributeTable[length];
                for (int i = 0; i < length; ++i) {
                    this.cellGroups[i] = new AttributeTable(this);
                    this.cellGroups[i].setIndex(ids[i]);
                    this.cellGroups[i].ensurePanes();
                }
            } else if (value != null)
                this.setProperty(210, 1, null);

            // Unlike the neighbouring reads, a non-int[] value here is left in place rather than
            // cleared. The same holds for 210/14 and 210/16, whose values are only tested and
            // never passed on.
            value = this.getProperty(210, 7);
            if (value instanceof int[])
                Class.forName("g.a4.e.h").getConstructor(SheetModel2.class, Object.class).newInstance(this, value);

            value = this.getProperty(210, 9);
            if (value instanceof int[])
                Class.forName("g.a4.a.g").getConstructor(SheetModel2.class, Object.class).newInstance(this, value);
            else if (value != null)
                this.setProperty(210, 9, null);

            value = this.getProperty(210, 10);
            if (value instanceof int[])
                Class.forName("g.a4.g.d").getConstructor(SheetModel2.class, Object.class).newInstance(this, value);
            else if (value != null)
                this.setProperty(210, 10, null);

            value = getProperty(210, 19);
            if (value instanceof int[])
                Class.forName("g.a4.g.g").getConstructor(SheetModel2.class, Object.class).newInstance(this, value);
            else if (value != null)
                this.setProperty(210, 19, null);

            value = this.getProperty(210, 14);
            if (value instanceof int[])
                Class.forName("g.a4.n.x").getConstructor(SheetModel2.class).newInstance(this);

            value = this.getProperty(210, 16);
            if (value instanceof int[])
                Class.forName("g.a4.k.g").getConstructor(SheetModel2.class).newInstance(this);

            // One instance is built per rule id, in array order. An empty array creates none.
            value = this.getProperty(210, 18);
            if (value instanceof int[]) {
                int[] ruleIds = (int[]) value;
                for (int i = 0; i < ruleIds.length; i++)
                    Class.forName("g.a4.n.g.d").getConstructor(SheetModel2.class, int.class).newInstance(this, ruleIds[i]);
            } else if (value != null)
                this.setProperty(210, 18, null);

            value = this.getValues(213);
            if (value != null)
                Class.forName("g.a4.n.s").getConstructor(SheetModel2.class).newInstance(this);

            // Property 217/2 takes priority; 218/2 is consulted only when 217/2 is absent.
            value = this.getProperty(217, 2);
            if (value == null)
                value = this.getProperty(218, 2);
            if (value != null)
                Class.forName("g.a4.b.b.e").getConstructor(SheetModel2.class).newInstance(this);

            value = this.getValues(219);
            if (value != null)
                Class.forName("g.a4.h.m.an").getConstructor(SheetModel2.class, Object.class).newInstance(this, value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Layers and chart updates are skipped for a detached sheet. They run even when the
        // property reads above threw.
        if (!isDetached()) {
            ((SheetShapeModel) this.shapeModel).loadLayers();
            ChartAccess.update(this.copy());
        }
        if (mailCallback != null)
            mailCallback.onItem(this);
        // Set last, after the catch, so a load that failed partway through still counts as done
        // and is not retried by the next call.
        this.autoFit = true;
    }

    @Override
    public void loadExtras() {

        Object value = this.getProperty(210, 6);
        if (value instanceof int[] && isExtrasEnabled())
            try {
                Class.forName("g.a4.p.e.c")
                        .getConstructor(SheetModel2.class).newInstance(this);
            } catch (Exception e) {

            }

    }

    /**
     * Re-reads a subset of the properties without the one-shot guard, and then always reloads
     * layers, notifies layer objects and refreshes formulas. It needs shapeModel and cellTable to
     * be non-null; both are absent for display mode 20 or when no shape was created.
     */
    public void reloadProperties() {
        try {

            Object value = this.getProperty(201, 4);
            if (value instanceof Integer)
                // 读取标记。
                this.flags = ((Integer) value).byteValue();
            else if (value != null)
                this.setProperty(201, 4, null);

            value = this.getProperty(201, 17);
            if (value instanceof CellRange[])
                Class.forName("g.a4.n.a7").getConstructor(SheetModel2.class, Object.class).newInstance(this, value);
            else if (value != null)
                this.setProperty(201, 17, null);

            value = this.getProperty(201, 19);
            if (value instanceof Boolean)
                // 读取自动重算。
                this.autoRecalc = ((Boolean) value).booleanValue();
            else if (value != null)
                this.setProperty(201, 19, null);

            value = this.getProperty(201, 18);
            if (value instanceof Integer)
                // 读取活动索引。
                this.activeId = ((Integer) value).intValue();
            else if (value != null)
                this.setProperty(201, 18, null);

            value = this.getProperty(202, 16);
            if (value instanceof Float)
                // 读取缩放系数。
                this.scaleX = ((Float) value).floatValue();
            else if (value != null)
                this.setProperty(202, 16, null);

            // Unlike the other reads, a non-Float value for scaleY is not cleared here.
            value = this.getProperty(202, 17);
            if (value instanceof Float)
                // 读取缩放系数。
                this.scaleY = ((Float) value).floatValue();

            // There is no lazy data load here, unlike loadProperties, so missing ids leave
            // cellGroups unchanged.
            value = this.getProperty(210, 1);

            if (value instanceof int[]) {
                // 读取样式索引。
                int[] ids = (int[]) value;
                final int length = ids.length;
                this.cellGroups = new AttributeTable[length];
                for (int i = 0; i < length; ++i) {
                    this.cellGroups[i] = new AttributeTable(this);
                    this.cellGroups[i].setIndex(ids[i]);
                    this.cellGroups[i].ensurePanes();
                }

            } else if (value != null)
                this.setProperty(210, 1, null);

            value = this.getProperty(210, 7);
            if (value instanceof int[])
                Class.forName("g.a4.e.h").getConstructor(SheetModel2.class, Object.class).newInstance(this, value);

            value = this.getProperty(210, 9);
            if (value instanceof int[])
                Class.forName("g.a4.a.g").getConstructor(SheetModel2.class, Object.class).newInstance(this, value);
            else if (value != null)
                this.setProperty(210, 9, null);

            value = this.getProperty(210, 10);
            if (value instanceof int[])
                Class.forName("g.a4.g.d").getConstructor(SheetModel2.class, Object.class).newInstance(this, value);
            else if (value != null)
                this.setProperty(210, 10, null);

        } catch (Exception e) {
        }
        ((SheetShapeModel) this.shapeModel).loadLayers();
        ((SheetShapeModel) this.shapeModel).notifyLayerObjects();
        this.cellTable.refreshFormulas();

    }

    /**
     * 返回属性容器的设置。
     *
     * @return TableData 返回属性容器的设置。
     */
    @Override
    public TableData getSettings() {
        return this.attributeStore.getSettings();
    }

    /**
     * 在当前的工作表中增加一个对象的集合。
     *
     * @param objects java.util.Vector 指定对象的集合。
     */
    @Override
    public void addObjects(Vector objects) {
        this.addObjects(objects, false);
    }

    /**
     * 在当前的工作表中增加一个对象的集合。
     *
     * @param objects java.util.Vector 指定对象的集合。
     * @param bPost   boolean 指定是否引发绑定的事件。
     */
    @Override
    public void addObjects(Vector objects, boolean bPost) {
        this.addObjects(objects, sheet.getActiveLayer(), bPost);
    }

    /**
     * 在当前的工作表中增加一个对象的集合。
     *
     * @param objects java.util.Vector 指定对象的集合。
     * @param bPost   boolean 指定是否引发绑定的事件。
     */
    @Override
    public void addObjects(Vector objects, int attributeIndex, boolean bPost) {
        AttributeTable array = this.getAttributeTable(attributeIndex);
        if (array != null) {
            // When either bit 4 or bit 8 is set, the objects go into all four slots 0 to 3.
            // Otherwise they go only into the current slot.
            if ((array.getFlags() & 12) != 0) {
                // 一次添加所有组件。
                array.addObjects(0, objects);
                array.addObjects(1, objects);
                array.addObjects(2, objects);
                array.addObjects(3, objects);
            } else
                array.addObjects(array.getCurrentIndex(), objects);
        }
        // Fired even when no attribute table exists for the index, so listeners can be notified
        // with nothing added.
        if (bPost)
            // 激发数据表发生变化的事件。
            this.sheet.fireDataChanged(this, attributeIndex, 262144L);
    }

    /**
     * 在当前的工作表中增加一个对象的集合。
     *
     * @param objects java.util.Vector 指定对象的集合。
     * @param nRow    int 指定增加对象的行索引。
     * @param nColumn int 指定增加对象的列索引。
     * @param bPost   boolean 指定是否引发绑定的事件。
     */
    @Override
    public void addObjectsAt(Vector objects, int nRow, int nColumn, boolean bPost) {
        this.addObjectsAt(objects, nRow, nColumn, -1, bPost);
    }

    /**
     * 在当前的工作表中增加一个对象的集合。
     *
     * @param objects java.util.Vector 指定对象的集合。
     * @param nRow    int 指定增加对象的行索引。
     * @param nColumn int 指定增加对象的列索引。
     * @param bPost   boolean 指定是否引发绑定的事件。
     */
    @Override
    public void addObjectsAt(Vector objects, int nRow, int nColumn, int attributeIndex, boolean bPost) {
        AttributeTable array = this.getAttributeTable(attributeIndex);
        if (array != null) {
            if ((array.getFlags() & 12) != 0) {
                // 一次添加所有组件。
                array.addObjects(0, objects);
                array.addObjects(1, objects);
                array.addObjects(2, objects);
                array.addObjects(3, objects);
                // Every slot that received the objects gets the same row and column position.
                array.setPosition(0, nRow, nColumn);
                array.setPosition(1, nRow, nColumn);
                array.setPosition(2, nRow, nColumn);
                array.setPosition(3, nRow, nColumn);
            } else {
                int nIndex = array.getCurrentIndex();
                array.addObjects(nIndex, objects);
                array.setPosition(nIndex, nRow, nColumn);
            }
        }
        if (bPost)
            // 激发数据表发生变化的事件。
            this.sheet.fireDataChanged(this, attributeIndex, 262144L);
    }

    /**
     * 获取指定索引的布局锚点对象。
     *
     * @param attributeIndex int 指定锚点索引。
     * @return ShapeAnchor 返回布局锚点对象。
     */
    public ShapeAnchor getCellObject2(int attributeIndex) {
        AttributeTable array = this.getAttributeTable(attributeIndex);
        return array != null ? (ShapeAnchor) array.getPane(array.getCurrentIndex()) : null;
    }

    /**
     * 获取当前数据表中指定的布局区域集合。
     *
     * @return CellRange[] 以数组形式返回布局区域集合。
     */
    @Override
    public CellRange[] getSelectedRanges() {
        return this.getSelectedRangesAt(-1);
    }

    /**
     * 获取当前数据表中指定的布局区域集合。
     *
     * @return CellRange[] 以数组形式返回布局区域集合。
     */
    @Override
    public CellRange[] getSelectedRangesAt(int attributeIndex) {
        Vector rects = this.getRangesFor(attributeIndex);
        // Returns null, not an empty array, when the list is missing or empty. Callers must check
        // for null.
        CellRange[] rangees = rects == null || rects.size() <= 0 ? null : new CellRange[rects.size()];
        if (rangees != null)
            rects.toArray(rangees);
        return rangees;
    }

    /**
     * 获取当前数据表中指定的布局区域集合。
     *
     * @return Vector 返回布局区域集合。
     */
    @Override
    public Vector getObjectList() {
        return this.getRangesFor(-1);
    }

    /**
     * 获取当前数据表中指定的布局区域集合。
     *
     * @return Vector 返回布局索引集合对象。
     */
    @Override
    public Vector getRangesFor(int attributeIndex) {
        AttributeTable array = this.getAttributeTable(attributeIndex);
        if (array != null) {
            ShapeAnchor del = (ShapeAnchor) array.getPane(array.getCurrentIndex());
            return (del != null ? del.getRects() : null);
        }
        return (null);
    }

    /*
     * The selection of the sheet under the names SheetModel2 gives it: the ranges of the current
     * pane (addObjects, addObjectsAt, getObjectList) and the active cell of that pane.
     */
    @Override
    public void setSelectionList(Vector ranges) {
        this.addObjects(ranges);
    }

    @Override
    public void applySelections(Vector ranges, boolean bPost) {
        this.addObjects(ranges, bPost);
    }

    @Override
    public void applySelectionsAt(Vector ranges, int attributeIndex, boolean bPost) {
        this.addObjects(ranges, attributeIndex, bPost);
    }

    @Override
    public void applySelectionRange(Vector ranges, int nRow, int nColumn, boolean bPost) {
        this.addObjectsAt(ranges, nRow, nColumn, bPost);
    }

    @Override
    public void applySelectionBlock(Vector ranges, int nRow, int nColumn, int attributeIndex, boolean bPost) {
        this.addObjectsAt(ranges, nRow, nColumn, attributeIndex, bPost);
    }

    @Override
    public Vector getSelectionList() {
        return this.getObjectList();
    }

    @Override
    public int getActiveRow() {
        AttributeTable array = this.getAttributeTable(-1);
        return array != null ? array.getPositionRow(array.getCurrentIndex()) : 0;
    }

    @Override
    public int getActiveColumn() {
        AttributeTable array = this.getAttributeTable(-1);
        return array != null ? array.getPositionColumn(array.getCurrentIndex()) : 0;
    }

    /** The sheet keeps its own records (shapes under type 49, properties under 201 and the rest). */
    @Override
    public DoorData getDoorData() {
        return this;
    }

    @Override
    public void setActiveCell(int row, int column) {
        AttributeTable array = this.getAttributeTable(-1);
        if (array != null) {
            array.setPosition(array.getCurrentIndex(), row, column);
        }
    }

    @Override
    public int getMinRow() {
        AttributeTable array = this.getAttributeTable(-1);
        return array != null ? array.getTopRow() : 0;
    }

    @Override
    public int getMinColumn() {
        AttributeTable array = this.getAttributeTable(-1);
        return array != null ? array.getLeftColumn() : 0;
    }

    /**
     * 获取当前数据表中指定的数据标注区域集合。
     *
     * @return Vector 返回数据标注区域集合。
     */
    @Override
    public Vector getPoints() {
        g.a4.e.h dgl = (g.a4.e.h) this.getOperations(4);
        return dgl != null ? dgl.getRules() : null;
    }

    /**
     * 获取当前数据表中指定的线条范围集合。
     *
     * @return Vector 返回数据标注区域集合。
     */
    @Override
    public Vector getLines() {
        g.a4.g.d dgl = (g.a4.g.d) this.getOperations(6);
        return dgl != null ? dgl.getRanges() : null;
    }

    /**
     * 判断是否含有指定区域的布局对象。
     *
     * @param nBeginRow    int 指定启始行索引。
     * @param nBeginColumn int 指定启始列索引。
     * @param nEndRow      int 指定结束行索引。
     * @param nEndColumn   int 指定结束列索引。
     * @return boolean 如果含有布局则返回true，否则返回false。
     */
    @Override
    public boolean hasObjectAt(int nBeginRow, int nBeginColumn, int nEndRow, int nEndColumn) {
        return (this.getRangeAt(nBeginRow, nBeginColumn, nEndRow, nEndColumn) != null);
    }

    /**
     * 获取包含指定区域的布局对象。
     *
     * @param nBeginRow    int 指定启始行索引。
     * @param nBeginColumn int 指定启始列索引。
     * @param nEndRow      int 指定结束行索引。
     * @param nEndColumn   int 指定结束列索引。
     * @return CellRange 返回指定的CellRange对象，如果不存在则返回null。
     */
    @Override
    public CellRange getRangeAt(int nBeginRow, int nBeginColumn, int nEndRow, int nEndColumn) {
        g.a4.n.a7 merges = this.getMergeManager(false);
        // Returns null when no range store exists; getMergeManager(false) is called so that the
        // lookup never creates one.
        return merges != null ? merges.findMergeContaining(nBeginRow, nBeginColumn, nEndRow, nEndColumn) : null;
    }

    /**
     * 判断指定区域是否包含选中图形。
     *
     * @param nBeginRow    int 指定启始行索引。
     * @param nBeginColumn int 指定启始列索引。
     * @param nEndRow      int 指定结束行索引。
     * @param nEndColumn   int 指定结束列索引。
     * @return int 返回判断的值。
     */
    @Override
    public int getOverlapType(int nBeginRow, int nBeginColumn, int nEndRow, int nEndColumn) {
        // 判断是否有可用的布局对象
        if (!this.isShapeSelected())
            return (0);
        // 判断是否含有活动单元格。
        boolean bActive = this.hasActiveCellIn(nBeginRow, nBeginColumn, nEndRow, nEndColumn);
        // 判断是否含有选中单元格。
        boolean bSelect = this.hasSelectedCellIn(nBeginRow, nBeginColumn, nEndRow, nEndColumn);
        // Returns 1 for active only, 2 for selected only, and 3 for both. It returns 0 when
        // neither holds or when no shape is selected.
        if (bActive && !bSelect)
            return (1);
        if (!bActive && bSelect)
            return (2);
        // 如果同时含有活动单元格和选中单元格，则返回重叠标志。
        if (bActive && bSelect)
            return (3);
        // 如果这两个条件全部为false则返回0。
        return (0);
    }

    /**
     * 判断给定区域中是否含有活动的单元格。
     *
     * @param nBeginRow    int 指定启始行索引。
     * @param nBeginColumn int 指定启始列索引。
     * @param nEndRow      int 指定结束行索引。
     * @param nEndColumn   int 指定结束列索引。
     * @return boolean 如果含有则返回true，否则返回false。
     */
    @Override
    public boolean hasActiveCellIn(int nBeginRow, int nBeginColumn, int nEndRow, int nEndColumn) {
        int nRowSize = nEndRow - nBeginRow + 1;
        int nColSize = nEndColumn - nBeginColumn + 1;
        // Regions under 1000 rows and under 500 columns are scanned cell by cell. For example, a
        // 999x499 region takes up to 498501 lookups. Larger regions use row and column styles plus
        // a range iterator instead.
        if (nRowSize < 1000 && nColSize < 500) {
            // 适应局部方式。
            for (int nRow = nBeginRow; nRow <= nEndRow; ++nRow)
                for (int nColumn = nBeginColumn; nColumn <= nEndColumn; ++nColumn)
                    if (this.getCellStyleFromDict(nRow, nColumn).active)
                        return (true);
        } else {
            // 适应全表方式。
            if (nBeginRow == 0 && nEndRow == 1048575) {
                // 适应整行上的活动区域。
                for (int nColumn = nBeginColumn; nColumn <= nEndColumn; ++nColumn)
                    if (this.getCellStyleFromDict(-1, nColumn).active)
                        return (true);
            }
            // Only a region spanning columns 0 to 16383 checks the per-row styles, using column
            // -1.
            if (nBeginColumn == 0 && nEndColumn == 16383) {
                // 适应整列上的活动区域。
                for (int nRow = nBeginRow; nRow <= nEndRow; ++nRow)
                    if (this.getCellStyleFromDict(nRow, -1).active)
                        return (true);
            }
            RangeIterator iterator = this.getRangeView(nBeginRow, nBeginColumn, nEndRow, nEndColumn);
            for (; iterator.hasNext(); )
                if (this.getCellStyleFromDict(iterator.startIndex(), iterator.endIndex()).active)
                    return (true);
        }
        return (false);
    }

    /**
     * 判断给定区域中是否含有选中的单元格。
     *
     * @param nBeginRow    int 指定启始行索引。
     * @param nBeginColumn int 指定启始列索引。
     * @param nEndRow      int 指定结束行索引。
     * @param nEndColumn   int 指定结束列索引。
     * @return boolean 如果含有则返回true，否则返回false。
     */
    @Override
    public boolean hasSelectedCellIn(int nBeginRow, int nBeginColumn, int nEndRow, int nEndColumn) {
        // Always scans every cell with no size limit, so a full-sheet range costs one lookup per
        // cell.
        for (int nRow = nBeginRow; nRow <= nEndRow; ++nRow)
            for (int nColumn = nBeginColumn; nColumn <= nEndColumn; ++nColumn)
                if (this.getCellStyleFromDict(nRow, nColumn).selected)
                    return (true);
        return (false);
    }

    /**
     * 判断是否可见。
     *
     * @return boolean 如果可见则返回true，否则返回false。
     */
    @Override
    public boolean isVisible3() {
        return this.isVisible(-1);
    }

    /**
     * 判断是否可见。<b>带有索引参数时使用此方法。</b>
     *
     * @return boolean 如果可见则返回true，否则返回false。
     */
    @Override
    public boolean isVisible(int attributeIndex) {
        AttributeTable array = this.getAttributeTable(attributeIndex);
        // A missing attribute table counts as visible.
        return array == null ? true : array.isVisible();
    }

    /**
     * 设置是否可见。
     *
     * @param bVisible boolean 指定可见性。
     */
    @Override
    public void setVisible2(boolean bVisible) {
        this.setVisible(bVisible, -1);
    }

    /**
     * 设置是否可见。<b>带有索引参数时使用此方法。</b>
     *
     * @param bVisible       boolean 指定可见性。
     * @param attributeIndex int 指定属性索引。
     */
    @Override
    public void setVisible(boolean bVisible, int attributeIndex) {
        AttributeTable array = this.getAttributeTable(attributeIndex);
        if (array != null)
            array.setVisible(bVisible);
    }

    /**
     * 获取渲染的填充色。
     *
     * @return Color 返回色彩对象。
     */
    @Override
    public Color getColor() {
        // 获取图形背景渲染的填充色。
        return this.getColor(-1);
    }

    /**
     * 获取渲染的填充色。<b>带有索引参数时使用此方法。</b>
     *
     * @param attributeIndex int 指定属性索引。
     * @return Color 返回色彩对象。
     */
    @Override
    public Color getColor(int attributeIndex) {
        AttributeTable array = this.getAttributeTable(attributeIndex);
        // A missing attribute table yields a null colour, and setColor is then a no-op.
        return array == null ? null : array.getColor();
    }

    /**
     * 设置渲染的填充色。
     *
     * @param color Color 指定色彩对象。
     */
    @Override
    public void setColor(Color color) {
        // 设置图形背景渲染的填充色。
        this.setColor(color, -1);
    }

    /**
     * 设置渲染的填充色。<b>带有索引参数时使用此方法。</b>
     *
     * @param color          Color 指定色彩对象。
     * @param attributeIndex int 指定属性索引。
     */
    @Override
    public void setColor(Color color, int attributeIndex) {
        AttributeTable array = this.getAttributeTable(attributeIndex);
        if (array != null)
            array.setColor(color);
    }

    /**
     * 判断是否锁定。
     *
     * @return boolean 如果锁定则返回true，否则返回false。
     */
    @Override
    public boolean isLocked6() {
        // 获取布局锁定标志。
        return this.isLocked(-1);
    }



	@Override
	public boolean isLocked(int index) {
		AttributeTable table = getAttributeTable(index);
		// When there is no table for the index, it is treated as locked.
		return table == null ? true : table.isLocked();
	}

	/** Locks or unlocks the layer (attribute table) at index; -1 is the active one. */
	@Override
	public void setLocked(boolean locked, int index) {
		AttributeTable table = getAttributeTable(index);
		if (table != null) {
			table.setLocked(locked);
		}
	}

	/** Whether the layer (attribute table) at index is marked to shrink; -1 is the active one. */
	@Override
	public boolean isShrink(int index) {
		AttributeTable table = getAttributeTable(index);
		return table != null && table.isShrink();
	}

	/** Marks the layer (attribute table) at index to shrink or not; -1 is the active one. */
	@Override
	public void setShrink(boolean shrink, int index) {
		AttributeTable table = getAttributeTable(index);
		if (table != null) {
			table.setShrink(shrink);
		}
	}

	/** Whether the layer (attribute table) at index is marked merged; -1 is the active one. */
	@Override
	public boolean isMerged(int index) {
		AttributeTable table = getAttributeTable(index);
		return table != null && table.isMerged();
	}

	/** Marks the layer (attribute table) at index merged or not; -1 is the active one. */
	@Override
	public void setMerged(boolean merged, int index) {
		AttributeTable table = getAttributeTable(index);
		if (table != null) {
			table.setMerged(merged);
		}
	}

	@Override
	public void setVisible3(boolean visible) {
		setVisibleAt(visible, -1);
	}

	@Override
	public void setVisibleAt(boolean visible, int index) {
		AttributeTable table = getAttributeTable(index);
		if (table != null) {
			table.setVisible(visible);
			sheet.refresh();
		}
	}

	@Override
	public int getValue() {
		return getValueAt(-1);
	}

	@Override
	public int getValueAt(int index) {
		AttributeTable table = getAttributeTable(index);
		return table == null ? 0 : table.getValue();
	}

	/**
	 * Replaces series values; the map holds pairs of (series id, new value).
	 */
	@Override
	public void applyValueMap(int[] valueMap) {

		// A null map leaves every series unchanged.
		if (valueMap == null) {

			return;
		}

		int length = valueMap.length;

		// The outer loop runs from 0 to getWidth() - 1 and calls that index a row; each row's own
		// column count bounds the inner loop.
		int endRow = getWidth() - 1;

		for(int rowIndex = 0; rowIndex <= endRow; ++rowIndex) {

			int colCount = getColumnSize(rowIndex);

			for(int colIndex = 0; colIndex < colCount; ++colIndex) {

				Object cellValue = getCellObject2(rowIndex, colIndex);

				if (cellValue instanceof DataSeries) {

					DataSeries dataSeries = (DataSeries)cellValue;

					int dataId = dataSeries.getSeriesId();

					// The map is read as consecutive (id, value) pairs, so an odd trailing entry
					// is never used as an id. The first matching pair wins; later duplicates of
					// the same id are ignored.
					for(int pairIndex = 0; pairIndex < length; pairIndex += 2) {

						if (dataId == valueMap[pairIndex]) {

							dataSeries.setSeriesValue(valueMap[pairIndex + 1]);

							break;
						}
					}
				}
			}
		}
	}

	@Override
	public Object duplicate(SpreadsheetView targetSheet, int sheetIdx,
			SpreadsheetView sourceSheet) {

		DoorData attrStore;

		if (targetSheet.isExternal()) {
			// The new attribute store is keyed as 100000 plus the target sheet index, for example
			// 100003 for sheet index 3.
			attrStore = this.attributeStore.withDataAndFlags((100000
					+ sheetIdx), targetSheet.getAppContext().getMediator().getView(),
					targetSheet.getAppContext().getMediator().getView().getSource(targetSheet));
		} else {
			attrStore = this.attributeStore.withData((100000
					+ sheetIdx), targetSheet.getAppContext().getMediator().getView());
		}

		SheetModel2 newSheet = new SheetContent(targetSheet, getName(), sheetIdx,
				attrStore, false, false, this.displayMode);


		if (targetSheet.isExternal()) {
			((SheetContent)newSheet).cellTable = ((CellGrid)this.cellTable.copyWithStyle(
					sourceSheet, targetSheet, newSheet));
		} else {
			((SheetContent)newSheet).cellTable = ((CellGrid)this.cellTable.duplicate(newSheet));
		}

		((SheetContent)newSheet).displayMode = this.displayMode;
		((SheetContent)newSheet).autoRecalc = this.autoRecalc;
		((SheetContent)newSheet).flags = this.flags;
		((SheetContent)newSheet).anchorType = this.anchorType;
		((SheetContent)newSheet).sheetType = this.sheetType;
		// The line width is pushed through the setter only when it differs from the target's; when
		// they match, the cached edit index and height are copied directly.
		if (targetSheet.getLineWidthOf() != getLineWidth()) {
			newSheet.setLineWidth(getLineWidth());
		} else {
			((SheetContent)newSheet).lastEditIndex = this.lastEditIndex;
			((SheetContent)newSheet).cachedHeight = this.cachedHeight;
		}

		// The same rule applies to the border width: the setter runs only on a mismatch, otherwise
		// the raw value and cached column are copied.
		if (targetSheet.getBorderWidthOf() != getColumnWidthDefault()) {
			newSheet.updateBorderWidth(getColumnWidthDefault(), null);
		} else {
			((SheetContent)newSheet).borderWidth = this.borderWidth;
			((SheetContent)newSheet).cachedCol = this.cachedCol;
		}

		((SheetContent)newSheet).image = ((Image)SheetUtils.deepCopy(this.image));
		((SheetContent)newSheet).editable = this.editable;
		((SheetContent)newSheet).objectList = ((Vector)SheetUtils.deepCopy(this.objectList));
		((SheetContent)newSheet).links = ((Vector)SheetUtils.deepCopy(this.links));
		((SheetContent)newSheet).commentRanges = ((Vector)SheetUtils.deepCopy(this.commentRanges));
		((SheetContent)newSheet).guides = ((Vector)SheetUtils.deepCopy(this.guides));
		((SheetContent)newSheet).columnVector = ((Vector)SheetUtils.deepCopy(this.columnVector));
		((SheetContent)newSheet).frames = ((Vector)SheetUtils.deepCopy(this.frames));
		((SheetContent)newSheet).horizontalBreaks = this.horizontalBreaks == null ? null : new Vector(this.horizontalBreaks);
		((SheetContent)newSheet).verticalBreaks = this.verticalBreaks == null ? null : new Vector(this.verticalBreaks);
		((SheetContent)newSheet).scaleX = this.scaleX;
		((SheetContent)newSheet).scaleY = this.scaleY;
		((SheetContent)newSheet).alignment = this.alignment;
		((SheetContent)newSheet).hidden = this.hidden;
		((SheetContent)newSheet).autoFit = this.autoFit;
		((SheetContent)newSheet).fillStyles = ((ClickRegion[])SheetUtils.deepCopy(this.fillStyles));

		// The shape model is copied only when present and is then rebound to the target view and
		// new sheet.
		if (this.shapeModel != null) {
			((SheetContent)newSheet).shapeModel = ((SheetShapeModel)SheetUtils.deepCopy(this.shapeModel));
			((SheetShapeModel)((SheetContent)newSheet).shapeModel).setSheet(targetSheet, newSheet);
		}

		((SheetContent)newSheet).printer = null;

		copyObjectsTo(newSheet);


		// Only an active id of 1 or more is carried over. When copying to a different view, the
		// attribute index is merged into the target document and may be remapped before it is set.
		if (this.activeId >= 1) {
			if (this.sheet != targetSheet) {
				int attrIndex = getSheet().getAttributes().findIndex(this.activeId);

				int adjustedStyleIndex = AttrTable.mergeAttrs(this.sheet
						.getDocRef(), targetSheet.getDocRef(), 268435484,
						this.activeId, 0);

				// A negative attribute index means no match was found, so the merged index is used
				// unchanged.
				if (attrIndex >= 0) {
					adjustedStyleIndex = this.sheet.getAttributes().replaceIndex(
							adjustedStyleIndex, attrIndex);
				}

				newSheet.setActiveIndex(adjustedStyleIndex);
			} else {
				((SheetContent)newSheet).activeId = this.activeId;
			}

		}

		((SheetContent)newSheet).cellTable.applyStyleToRange(this.sheet,
				targetSheet, this.sheetIndex, sheetIdx);

		// Cell groups are reapplied and rebuilt only when the target is not in comment mode.
		if (!targetSheet.isCommentMode()) {

			if (this.cellGroups != null) {
				// Groups are applied in reverse order, from last to first.
				for (int i = this.cellGroups.length-1; i >= 0; --i) {
					if (this.cellGroups[i] != null) {
						this.cellGroups[i].applyTo(newSheet);
					}
				}
			}

			((SheetContent)newSheet).cellGroups = createCellInfos(
					targetSheet, newSheet);

			newSheet.saveCellIds();

		}

		ObjectRenderUtil.relayoutObjects(attrStore);
		ObjectRenderUtil.resetObjectShapes(attrStore);
		// This reads this.shapeModel without a null check, so it expects the source to have a
		// shape model.
		ShapeUtils.transferObjects(
				(ISolidObject[]) this.shapeModel.call(1, null),
				(ISolidObject[]) newSheet.getShapeModel().call(1, null));

		((SheetShapeModel)((SheetContent)newSheet).shapeModel).updateAutoLoad(true, true);

		// Listeners receive the source and the new sheet together with event code 82 after the
		// copy is complete.
		sheet.fireOperateAction(new SheetModel2[]{this}, null,
				new SheetModel2[]{newSheet}, null, 82, false, null);

		return newSheet;
	}

	/**
	 * Builds the attribute tables for a copied sheet. A detached model gets a clone of every
	 * table; otherwise there is one table per layout whose row limit type is 0, or a single table
	 * when no layout qualifies.
	 */
	private AttributeTable[] createCellInfos(SpreadsheetView sheetView,
			SheetModel2 model) {

		AttributeTable[] cellGroupsArr = getAttributeTables();

		int cellGroupsCount = cellGroupsArr != null ? cellGroupsArr.length : 0;


		if (model.isDetached()) {

			AttributeTable[] resultA1 = new AttributeTable[cellGroupsCount];

			for(int i = 0; i < cellGroupsCount; ++i) {

				resultA1[i] = ((AttributeTable)cellGroupsArr[i].clone());
				resultA1[i].bindSheet(model);
				// Every clone in a detached model receives the same index, model.size(), taken at
				// bind time.
				resultA1[i].setIndex(model.size());
			}

			return resultA1;
		} else {

			LayoutSettings[] layoutArr = (LayoutSettings[])sheetView.getLayouts();

			int rowLimitCount = 0;

			if (layoutArr != null) {
				for(int i = 0; i < layoutArr.length; ++i) {
					if (SheetUtils.getRowLimitType(layoutArr[i].getMode()) == 0) {
						++rowLimitCount;
					}
				}
			}

			if (rowLimitCount == 0) {
				AttributeTable[] infoList = new AttributeTable[1];
				AttributeTable[] infoTemp = getAttributeTables();

				// The null test is on cellGroupsArr but the clone is taken from a second
				// getAttributeTables() call. The code relies on both calls returning the same
				// array.
				if (cellGroupsArr != null) {
					infoList[0] = ((AttributeTable)infoTemp[0].clone());
				} else {
					infoList[0] = new AttributeTable();
				}

				infoList[0].bindSheet(model);
				infoList[0].setIndex(0);
				return infoList;
			} else {

				int layoutIndex = layoutArr.length;

				AttributeTable[] infoList = new AttributeTable[rowLimitCount];

				for(int k = 0, limitIndex = 0; k < rowLimitCount; ++k) {

					// This advances limitIndex to the next layout whose row limit type is 0.
					for(; (limitIndex < layoutIndex)
							&& (SheetUtils.getRowLimitType(layoutArr[limitIndex].getMode()) != 0); ++limitIndex) {
					}

					// If the scan runs past the last layout, the active index of the view is used
					// instead.
					if (limitIndex >= layoutIndex) {
						limitIndex = sheetView.getActiveIndex();
					}

					// Existing tables are cloned in order. Any extra slots are filled from the
					// table at index -1, or with a new empty table.
					if (k < cellGroupsCount) {
						infoList[k] = ((AttributeTable)cellGroupsArr[k].clone());
						infoList[k].bindSheet(model);
						infoList[k].setIndex(layoutArr[limitIndex].getCode());
					} else {
						AttributeTable infoTemp = getAttributeTable(-1);
						infoList[k] = (infoTemp != null ? (AttributeTable)infoTemp
								.clone() : new AttributeTable());
						infoList[k].bindSheet(model);
						infoList[k].setIndex(layoutArr[limitIndex].getCode());
					}

					++limitIndex;
				}

				return infoList;
			}
		}
	}

	@Override
	public void setScale(float zoomFactor) {
		setScaleFactorAt(zoomFactor, -1, null);
	}

	@Override
	public void setScaleFactorAt(float zoomFactor, int rows, CompoundEdit spans) {
		// An index of -1 stands for the view's active index.
		if (rows == -1) {
			rows = sheet.getActiveIndex();
		}

		AttributeTable zoomCell = getAttributeTable(rows);

		// Without a table for the index nothing changes and no undo step is recorded.
		if (zoomCell == null) {
			return;
		}

		// The old scale is recorded before it is overwritten so the edit can be undone.
		if (spans != null) {
			spans.add(new ScaleTask(this, zoomCell.getScale(), rows));
		}

		zoomCell.setScale(zoomFactor);
		sheet.getAppContext().getMediator().getView().markDirty(true);
		sheet.notifyChanged(this, rows);
	}


	@Override
	public float getScale() {
		return getScaleFactorAt(-1);
	}

	@Override
	public float getScaleFactorAt(int compress) {
		AttributeTable attrTable = getAttributeTable(compress);
		// When there is no table, scale and sizes default to 1.0.
		return attrTable == null ? 1.0f : attrTable.getScale();
	}


	@Override
	public float getSizeX() {
		return getSizeXAt(-1);
	}

	@Override
	public float getSizeXAt(int compress) {
		AttributeTable attrTable = getAttributeTable(compress);
		return attrTable == null ? 1.0f : attrTable.getSizeX();
	}

	@Override
	public float getSizeY() {
		return getSizeYAt(-1);
	}

	@Override
	public float getSizeYAt(int compress) {
		AttributeTable attrTable = getAttributeTable(compress);
		return attrTable == null ? 1.0F : attrTable.getSizeY();
	}

	@Override
	public boolean containsPoint(int r, int c) {
		RefItem[] wallRects = DoorStateCache.getWallRects(
				sheet.getRangeTable(), sheet.getRowTable(), sheetIndex);
		if (wallRects == null) {
			return false;
		}
		for (RefItem wallRect : wallRects) {
			if (wallRect != null) {

				int topRow = wallRect.getStartRow();
				int bottomRow = wallRect.getEndRow();
				int leftCol = wallRect.getStartCol();
				int rightCol = wallRect.getEndCol();
				// A kind 2 rectangle includes all of its edges. A kind 1 rectangle excludes its
				// top row and left column, so with rows 2 to 5 a point in row 2 does not match.
				if (wallRect.getKind() == 2
						&& ((r >= topRow) && (r <= bottomRow))
						&& ((c >= leftCol) && (c <= rightCol))) {
					return true;
				} else if (wallRect.getKind() == 1
						&& ((r > topRow) && (r <= bottomRow))
						&& ((c > leftCol) && (c <= rightCol))) {
					return true;
				}
			}

		}

		return false;
	}

	@Override
	public boolean isSinglePoint(int r, int c) {
		RefItem[] wallRects = DoorStateCache.getWallRects(
				sheet.getRangeTable(), sheet.getRowTable(), sheetIndex);
		if (wallRects == null) {
			return false;
		}
		for (RefItem wallRect : wallRects) {
			if (wallRect != null) {
				int topRow = wallRect.getStartRow();
				int bottomRow = wallRect.getEndRow();
				int leftCol = wallRect.getStartCol();
				int rightCol = wallRect.getEndCol();
				// Only kind 2 rectangles that span exactly one cell count as a single point.
				if (wallRect.getKind() == 2 && topRow == r && bottomRow == r
						&& leftCol == c && rightCol == c) {
					return true;
				}
			}

		}

		return false;
	}

	@Override
	public void setMargins(int top, int left, int w, int h) {
		// Arguments are shifted by one before they are passed on, for example a top of 0 becomes
		// 1.
		cellTable.fillRange(top + 1, left + 1, w + 1, h + 1);
	}

	@Override
	public void fillRange(int top, int left, int h, int w, CompoundEdit spans) {
		// Height and width become inclusive end coordinates: a top of 4 and a height of 3 end at
		// row 6.
		fillArea(top, left, top + h - 1, left + w - 1, false, spans);
	}

	@Override
	public void fillArea(int top, int left, int right, int bottom,
			boolean merge, CompoundEdit spans) {

		// If the range store is absent the call does nothing.
		MergeRegionManager rangeStore = getMergeManager(false);

		if (rangeStore != null) {
			rangeStore.unmergeRange(top, left, right, bottom, merge, spans);
		}
	}

	private void adjustRows(int start, int end, CompoundEdit edit) {

		// The span is inclusive, so rows 5 to 7 give a delta of 3. It is applied across 16384
		// columns.
		int delta = end - start + 1;

		applyRect(start, 0, delta, 16384, true, edit);

		// Page break edits are built only while recording or tracking, and are added only when an
		// edit container is given.
		if (getSheet().getAppState().isRecording() || getSheet().getAppState().isTracking()) {

			PageBreakEditor pbEditor = PageBreakEditor.create(this);

			ActionList actionList = pbEditor.insertColumns(start, 0, delta, 16384);

			if (edit != null) {
				edit.add(actionList);
			}
		}

		SheetViewDialog.adjustViewRanges(sheet, sheetIndex, start, delta,true, true);
	}

	private void adjustColumns(int startCol, int endCol, CompoundEdit edit) {
		int delta = endCol - startCol + 1;
		// Column changes cover 1048576 rows.
		applyRect(0, startCol, 1048576, delta, false, edit);
		if (getSheet().getAppState().isRecording() || getSheet().getAppState().isTracking()) {

			PageBreakEditor pbEditor = PageBreakEditor.create(this);

			ActionList actionList = pbEditor.insertRows(0, startCol, 1048576, delta);

			if (edit != null) {
				edit.add(actionList);
			}
		}

		SheetViewDialog.adjustViewRanges(sheet, sheetIndex, startCol, delta, false, true);
	}

	private void adjustRegion(int left, int top, int right, int bottom, int delta, CompoundEdit edit) {

		int width = right - left + 1;

		int height = bottom - top + 1;

		applyRectAdjust(left, top, width, height, true, delta, edit);
		if (getSheet().getAppState().isRecording() || getSheet().getAppState().isTracking()) {

			PageBreakEditor pbEditor = PageBreakEditor.create(this);

			ActionList actionList = pbEditor.insertColumns(left, top, width, height);

			if (edit != null) {
				edit.add(actionList);
			}
		}
	}

	private void adjustCells(int left, int top, int right, int bottom, CompoundEdit edit) {
		int width = right - left + 1;
		int height = bottom - top + 1;
		applyRect(left, top, width, height, false, edit);
		if (getSheet().getAppState().isRecording() || getSheet().getAppState().isTracking()) {

			PageBreakEditor pbEditor = PageBreakEditor.create(this);

			ActionList actionList = pbEditor.insertRows(left, top, width, height);

			if (edit != null) {
				edit.add(actionList);
			}
		}

	}

	@Override
	public void adjustForInsert(int startRow, int endRow, int b, int i1,
			CellRange[] aRefItem, int op, int p, CompoundEdit spans) {
		switch (op) {
			case 101:
				this.sheet.fireValueActionOnCells(new SheetModel2[]{this},
						getSelectedRanges(), "ADJUST_INSERT_COMMENT", 106, true,
						spans);

				// The number of passes is ceil(rows / b) + 1. For rows 1 to 10 with b = 4 that is
				// ceil(10/4) + 1 = 4. On each pass i1 rows are inserted after every b rows.
				int count = (int) Math.ceil(1.0D * (endRow - startRow + 1)
						/ b) + 1;

				for (int i = 0; i < count; i++) {
					CellRange[] range = new CellRange[]{new CellRange(startRow + b - 1,
							0, startRow + b - 1 + i1 - 1, 1048576)};

					this.sheet.fireActionOnCellsPrompt(new SheetModel2[]{this}, range, 101, true,
							spans);

					adjustRows(startRow + b - 1, startRow + b - 1 + i1 - 1,
							spans);

					this.sheet.fireActionOnCells(new SheetModel2[]{this}, range,
							101, spans);

					// The cursor moves past both the group and the rows just inserted, so later
					// offsets include the earlier insertions.
					startRow += b + i1;
				}

				// getSelectedRanges()[0] must exist here, because an empty array would throw.
				this.sheet.fireValueActionOnCells(new SheetModel2[]{this},
						new CellRange[]{new CellRange(
								getSelectedRanges()[0].getLeft(), 0, endRow, 1048576)},
						"ADJUST_INSERT_COMMENT", 106, false, spans);

				break;
			case 102:
				this.sheet.fireValueActionOnCells(new SheetModel2[]{this},
						getSelectedRanges(), "ADJUST_INSERT_COMMENT", 106, true,
						spans);

				// Rows in column b are compared by their dependent value when the cell holds a
				// CellValue.
				Object f = getCellObject2(startRow - 1, b);

				if ((f instanceof CellValue)) {
					f = ((CellValue) f).getPayload();
				}

				for (int i = startRow + 1; i <= endRow; i++) {
					Object f1 = getCellObject2(i - 1, b);
					if ((f1 instanceof CellValue)) {
						f1 = ((CellValue) f1).getPayload();
					}
					if ((f != null) || (f1 != null)) {
						// Same group as the previous row: no separator rows are inserted here
						if ((f != null)
								&& (((f1 == null) && (containsCell(i - 1, b))) || ((f1 != null) && (f
								.toString().equals(f1.toString())))))
							continue;
						f = f1;
						CellRange[] aRef = new CellRange[]{new CellRange(i
								- 1, 0, i - 1 + i1 - 1, 1048576)};
						this.sheet.fireActionOnCellsPrompt(new SheetModel2[]{this}, aRef, 102,
								true, spans);
						adjustRows(i - 1, i - 1 + i1 - 1, spans);
						this.sheet.fireActionOnCells(new SheetModel2[]{this}, aRef,
								102, spans);
						// After inserting i1 rows, the loop index and endRow both shift by i1 so
						// the loop continues past the inserted block.
						i += i1;
						endRow += i1;
					}
				}

				this.sheet.fireValueActionOnCells(new SheetModel2[]{this},
						new CellRange[]{new CellRange(
								getSelectedRanges()[0].getLeft(), 0, endRow, 1048576)},
						"ADJUST_INSERT_COMMENT", 106, false, spans);

				break;
			default:
				break;
		}
	}

	@Override
	public void applyRangeAction(CellRange[] aRefItem, int action,
								 int targetCol, CompoundEdit spans) {
		SheetModel2[] sheets = new SheetModel2[]{this};

		switch (action) {
			case 2:
				// For action 2, listeners are notified once for the whole batch. For actions 4 and
				// 8 they are notified once per range.
				int count = aRefItem.length;

				this.sheet.fireActionOnCellsPrompt(sheets, aRefItem, 2, true, spans);

				for (int i = 0; i < count; i++) {
					CellRange range = aRefItem[i];
					adjustRows(range.getLeft(), range.getRight(), spans);
				}

				this.sheet.fireActionOnCells(sheets, aRefItem, 2, spans);

				break;
			default:
				break;
			case 4:
				for (CellRange col : aRefItem) {
					this.sheet.fireActionOnCellsPrompt(sheets, new CellRange[]{col}, 4, true,
							spans);

					adjustColumns(col.getTop(), col.getBottom(), spans);

					this.sheet.fireActionOnCells(sheets, new CellRange[]{col}, 4,
							spans);
				}
				break;
			case 6:
				int count1 = aRefItem.length;
				CellRange[] bRef = new CellRange[count1];

				for (int i = 0; i < count1; i++) {
					CellRange range = aRefItem[i];

					this.sheet.fireValueActionOnCells(sheets, new CellRange[]{range}, null, 6, true,
							spans);

					adjustRegion(range.getLeft(), range.getTop(),
							range.getRight(), range.getBottom(), targetCol, spans);

					this.sheet.fireValueActionOnCells(sheets, new CellRange[]{range},
							targetCol, 6, false, spans);

					// A negative result from findRowEnd falls back to the last row plus the span.
					int last = findRowEnd(range.getStartRow(),
							range.getEndRow()) - 1;

					if (last < 0) {
						last = range.getLastRow() + range.getRowCount();
					}

					bRef[i] = new CellRange(range.getSheetIndex(),
							range.getStartRow(), last, range.getEndRow());
				}

				// Rows are refit over the recomputed ranges instead of the input ranges.
				RowAutoFit.fitRowsAndRefresh(this, bRef, spans);

				break;
			case 8:
				for (CellRange adjustRef : aRefItem) {
					this.sheet.fireValueActionOnCells(sheets, new CellRange[]{adjustRef}, null,
							8, true, spans);

					adjustCells(adjustRef.getLeft(), adjustRef.getTop(),
							adjustRef.getRight(), adjustRef.getBottom(), spans);

					this.sheet.fireActionOnCells(sheets, new CellRange[]{adjustRef},
							8, spans);
				}

				RowAutoFit.fitRowsAndRefresh(this, aRefItem, spans);
		}
	}

	@Override
	public void applyRect(int r, int c, int h, int w, boolean b, CompoundEdit spans) {
		// A plain rect adjust passes a parameter of 0.
		applyRectAdjust(r, c, h, w, b, 0, spans);
	}

	private void applyRectAdjust(int startRow, int startColumn, int h, int w, boolean insert,
			int p,CompoundEdit spans) {

		RangeData rgData = TaskFactory.createByType(this, startRow, startColumn, h, w, false);

		dispatchEdit(rgData, insert, p, spans);
	}

    /**
     * Applies the reverse direction of a RangeChange. Type 10 shifts groups down and calls
     * setRowSize, type 30 shifts groups right, and type 50 covers the whole sheet. Any other type
     * is a plain region. Types 30 and 50 fall through to the shared tail after the switch. Types
     * 10 and default return early.
     */
    private void dispatchEdit(RangeChange range, boolean undoable, int mode, CompoundEdit edit) {
        int type = range.getType();
        int left = range.getLeft();
        int width = range.getWidth();
        int top = range.getTop();
        int height = range.getHeight();

        switch (type) {
            case 10:
                if (cellGroups != null) {
                    int n = cellGroups.length;
                    int[] oldRows = new int[n];
                    int[] newRows = new int[n];
                    for (int i = 0; i < n; i++) {
                        // Only groups with either bit of mask 12 set take part. The others get -1
                        // in both arrays, so the GroupMoveEdit can tell them apart from groups
                        // that did not move.
                        if ((cellGroups[i].getFlags() & 12) != 0) {
                            newRows[i] = cellGroups[i].getRowIndex();
                            oldRows[i] = newRows[i];
                            if (newRows[i] > top) {
                                // Groups after the insertion row shift down by the inserted height
                                // and are capped at CellRange.MAX_ROW. For example, row 12 with
                                // top 10 and height 3 becomes 15. A group exactly on row top does
                                // not move.
                                newRows[i] = newRows[i] + height;
                                if (newRows[i] > CellRange.MAX_ROW) {
                                    newRows[i] = CellRange.MAX_ROW;
                                }
                                cellGroups[i].setRowIndex(newRows[i]);
                            }
                        } else {
                            oldRows[i] = -1;
                            newRows[i] = -1;
                        }
                    }
                    if (edit != null) {
                        edit.add(new GroupMoveEdit(this, true, range, oldRows, newRows));
                    }
                }
                setRowSize(top, height);
                if (edit != null) {
                    edit.add(new StructureEdit(null, new RowsEdit(this, top, height, false), true));
                }
                return;

            case 30:
                if (cellGroups != null) {
                    int n = cellGroups.length;
                    int[] oldCols = new int[n];
                    int[] newCols = new int[n];
                    for (int i = 0; i < n; i++) {
                        if ((cellGroups[i].getFlags() & 12) != 0) {
                            newCols[i] = cellGroups[i].getColumnIndex();
                            oldCols[i] = newCols[i];
                            if (newCols[i] > left) {
                                // This mirrors the row case: groups to the right of left shift by
                                // width and are capped at CellRange.MAX_COLUMN.
                                newCols[i] = newCols[i] + width;
                                if (newCols[i] > CellRange.MAX_COLUMN) {
                                    newCols[i] = CellRange.MAX_COLUMN;
                                }
                                cellGroups[i].setColumnIndex(newCols[i]);
                            }
                        } else {
                            oldCols[i] = -1;
                            newCols[i] = -1;
                        }
                    }
                    if (edit != null) {
                        edit.add(new GroupMoveEdit(this, true, range, oldCols, newCols));
                    }
                }
                break;

            case 50:
                break;

            default:
                if (undoable) {
                    setRegionAttrs(left, top, width, height, mode);
                } else {
                    setRegionFlags(left, top, width, height);
                }
                if (edit != null) {
                    edit.add(new StructureEdit(null, new RegionEdit(this, left, top, width, height, false), undoable));
                }
                return;
        }

        // Inserting/deleting rows or columns
        deleteRows(left, width);
        if (edit != null) {
            edit.add(new StructureEdit(null, new ColumnsEdit(this, left, width, true), true));
        }
        if (type == 50) {
            if (isWrapRows()) {
                if (edit != null) {
                    edit.add(new WrapEdit(this, flags, true));
                }
                setWrapRows(false);
            }
            if (isWrapColumns()) {
                if (edit != null) {
                    edit.add(new WrapEdit(this, flags, false));
                }
                setWrapColumns(false);
            }
        }
    }

    @Override
    public void applyDoorsAction(CellRange[] targets, int action, CompoundEdit edit) {
        int n = targets.length;
        switch (action) {
            case 3: {
                SheetModel2[] views = {this};
                // For action 3 the views are notified before the row ranges change, and
                // commitViews runs after all of them have changed.
                sheet.fireValueActionOnCells(views, targets, null, 3, true, edit);
                for (int i = 0; i < n; i++) {
                    CellRange t = targets[i];
                    updateRowRange(t.getStartRow(), t.getEndRow(), edit);
                }
                sheet.fireActionOnCells(views, targets, 3, edit);
                break;
            }
            case 5:
                for (int i = 0; i < n; i++) {
                    CellRange t = targets[i];
                    updateColumnRange(t.getStartColumn(), t.getEndColumn(), edit);
                }
                break;
            case 7:
                for (int i = 0; i < n; i++) {
                    CellRange t = targets[i];
                    updateRectangleWithAnchor(t.getStartRow(), t.getStartColumn(), t.getEndRow(), t.getEndColumn(), edit);
                }
                break;
            case 9:
                for (int i = 0; i < n; i++) {
                    CellRange t = targets[i];
                    updateRectangle(t.getStartRow(), t.getStartColumn(), t.getEndRow(), t.getEndColumn(), edit);
                }
                break;
        }
        if (action == 5) {
            SheetAdjuster.refresh(this, edit);
            // This assumes shapeModel is a ShapeModelImpl. The anchor edit is created even when
            // edit is null.
            ActionList anchorEdit = ((ShapeModelImpl) shapeModel).getAnchors().createEdit();
            if (edit != null) {
                edit.add(anchorEdit);
            }
        }
    }

    private void applyRangeEdit(int left, int top, int width, int height, boolean undoable, CompoundEdit edit) {
        applyEdit(RangeChanges.create(this, left, top, width, height, false), undoable, edit);
    }

    /**
     * Applies a RangeChange in the removing direction, the counterpart of dispatchEdit. Here the
     * undo records are added to edit before the sheet is changed.
     */
    public void applyEdit(RangeChange range, boolean directUndo, CompoundEdit edit) {
        int type = range.getType();
        int left = range.getLeft();
        int width = range.getWidth();
        int top = range.getTop();
        int height = range.getHeight();

        switch (type) {
            case 10: {
                if (cellGroups != null) {
                    int n = cellGroups.length;
                    int[] oldRows = new int[n];
                    int[] newRows = new int[n];
                    for (int i = 0; i < n; i++) {
                        if ((cellGroups[i].getFlags() & 12) != 0) {
                            newRows[i] = cellGroups[i].getRowIndex();
                            oldRows[i] = newRows[i];
                            if (newRows[i] > top) {
                                // A group past the removed block moves up by height, and a group
                                // inside it snaps to top. For example, top 10 and height 3 moves
                                // row 15 to 12 and row 11 to 10.
                                if (newRows[i] > top + height - 1) {
                                    newRows[i] -= height;
                                } else {
                                    newRows[i] = top;
                                }
                                int row = cellGroups[i].getTopRow(0);
                                // The index is kept strictly after the group's first row. If row 0
                                // of the group is 10 and the computed index is 10, it becomes 11,
                                // so a group never covers zero rows.
                                if (newRows[i] <= row) {
                                    newRows[i] = row + 1;
                                }
                                cellGroups[i].setRowIndex(newRows[i]);
                            }
                        } else {
                            oldRows[i] = -1;
                            newRows[i] = -1;
                        }
                    }
                    if (edit != null) {
                        // The arrays are passed as new then old here, the reverse of
                        // dispatchEdit's order, because this edit records a removal.
                        edit.add(new GroupMoveEdit(this, false, range, newRows, oldRows));
                    }
                }
                if (edit != null) {
                    edit.add(new StructureEdit(new RowsEdit(this, top, height, true), null, directUndo));
                }
                setColumnSize(top, height);
                break;
            }

            case 30: {
                if (cellGroups != null) {
                    int n = cellGroups.length;
                    int[] oldCols = new int[n];
                    int[] newCols = new int[n];
                    for (int i = 0; i < n; i++) {
                        if ((cellGroups[i].getFlags() & 12) != 0) {
                            newCols[i] = cellGroups[i].getColumnIndex();
                            oldCols[i] = newCols[i];
                            if (newCols[i] > left) {
                                if (newCols[i] > left + width - 1) {
                                    newCols[i] -= width;
                                } else {
                                    newCols[i] = left;
                                }
                                int col = cellGroups[i].getLeftColumn(0);
                                // The same floor is applied to columns: the index stays at least
                                // one past the group's first column.
                                if (newCols[i] <= col) {
                                    newCols[i] = col + 1;
                                }
                                cellGroups[i].setColumnIndex(newCols[i]);
                            }
                        } else {
                            oldCols[i] = -1;
                            newCols[i] = -1;
                        }
                    }
                    if (edit != null) {
                        edit.add(new GroupMoveEdit(this, false, range, newCols, oldCols));
                    }
                }
                if (edit != null) {
                    edit.add(new CellRangeEdit(this, left, -1, left + width - 1, 16383));
                    edit.add(new StructureEdit(new ColumnsEdit(this, left, width, false), null, directUndo));
                }
                // The row limit is capped at min(lastRow, 1048575 + width) + 1 and set before
                // deleteColumns runs.
                cellTable.setRowLimit(1048577, Math.min(cellTable.getLastRow(), 1048575 + width) + 1);
                deleteColumns(left, width);
                break;
            }

            case 50: {
                if (edit != null) {
                    // The whole-sheet snapshot spans rows 0 to 1048575 and columns 0 to 16383.
                    edit.add(new CellRangeEdit(this, 0, 0, 1048575, 16383));
                    edit.add(new StructureEdit(new WholeSheetEdit(this, false), null, directUndo));
                }
                cellTable.setRowLimit(1048577, Math.min(cellTable.getLastRow(), 1048575 + width) + 1);
                deleteColumns(-1, width);
                setColumnSize(-1, height);
                if (isWrapRows()) {
                    if (edit != null) {
                        edit.add(new WrapEdit(this, flags, true));
                    }
                    setWrapRows(false);
                }
                if (isWrapColumns()) {
                    if (edit != null) {
                        edit.add(new WrapEdit(this, flags, false));
                    }
                    setWrapColumns(false);
                }
                break;
            }

            default: {
                // Both branches record the same RegionEdit. Only the mutation differs:
                // insertColumns is used for direct undo, and setRegionWidth otherwise.
                if (directUndo) {
                    if (edit != null) {
                        edit.add(new StructureEdit(new RegionEdit(this, left, top, width, height, true), null, directUndo));
                    }
                    insertColumns(left, top, width, height);
                    break;
                }
                if (edit != null) {
                    edit.add(new StructureEdit(new RegionEdit(this, left, top, width, height, true), null, directUndo));
                }
                setRegionWidth(left, top, width, height);
                break;
            }
        }
    }

    @Override
    public void fillRange(int row, int col, int endRow, int endCol, Object value, CompoundEdit edit) {
        if (edit != null) {
            edit.add(new CellRangeEdit(this, row, col, endRow, endCol));
        }
        // One new Cell instance is shared by every empty position and by every position whose
        // existing object has type 2818048.
        Cell cell = CellFactory.createCell(value);
        for (int r = endRow; r >= row; r--) {
            for (int c = endCol; c >= col; c--) {
                Cell existing = getCellObject(r, c);
                if (existing != null && ((DoorsObject) existing).getDoorsObjectType() != 2818048) {
                    // Other existing cells keep their own object and take only the new value.
                    setCellObject(r, c, existing.withValue(value));
                } else {
                    setCellObject(r, c, cell);
                }
            }
        }
        // This marks the sheet dirty with bit 2 once, after the whole range is filled.
        markDirty(2L);
    }

    @Override
    public void applyFormatAt(int row, int col, CellFormat format, CompoundEdit edit) {
        FormatOps.applyFormat(sheet, this, row, col, row, col, format, edit);
    }

    @Override
    public void clearCellAt(int row, int col, CompoundEdit edit) {
        FormatOps.clearFormat(this, row, col, row, col, edit);
    }

    @Override
    public void applyFormatRange(int startRow, int startCol, int endRow, int endCol, CellFormat format, CompoundEdit edit) {
        FormatOps.applyFormat(sheet, this, startRow, startCol, endRow, endCol, format, edit);
    }

    @Override
    public void applyFormatToObjects(CellRange[] targets, int type, CellFormat format, boolean adjustHeight, boolean fillBackground, CompoundEdit edit) {
        // Targets are processed from last to first. View updates, height changes and background
        // fills run once, after every target has been formatted.
        for (int i = targets.length - 1; i >= 0; i--) {
            CellRange t = targets[i];
            FormatOps.applyObjectFormat(sheet, this, t.getFirstRow(), t.getFirstColumn(), t.getLastRow(), t.getLastColumn(), type, format, edit, false);
        }
        sheet.fireValueActionOnCells(new SheetModel2[]{this}, targets, format, 24, false, edit);
        if (adjustHeight && format.changesHeight()) {
            SheetAdjuster.adjustHeights(this, targets, edit);
        }
        if (fillBackground && format.hasBackground()) {
            SheetAdjuster.fillBackground(this, targets, format, edit);
        }
    }

    @Override
    public void applyAttributesToObjects(CellRange[] targets, int type, CellFormat format, int flags, boolean adjustHeight, boolean fillBackground, CompoundEdit edit) {
        int n = targets.length;
        // The wildcard and reserved checks are computed once for the format name and shared across
        // all targets.
        boolean hasWildcard = SheetUtil.hasWildcard(format.name);
        boolean hasReserved = SheetUtil.hasReserved(format.name);
        for (int i = 0; i < n; i++) {
            CellRange t = targets[i];
            applyCellAttributes(t.getStartRow(), t.getStartColumn(), t.getEndRow(), t.getEndColumn(), type, format, hasWildcard, hasReserved, flags, edit);
        }
        sheet.fireValueActionOnCells(new SheetModel2[]{this}, targets, format, 24, false, edit);
        if (adjustHeight && format.changesHeight()) {
            SheetAdjuster.adjustHeights(this, targets, edit);
        }
        if (fillBackground && format.hasBackground()) {
            SheetAdjuster.fillBackground(this, targets, format, edit);
        }
    }

    /**
     * For every type except 1, each cell's text is updated to carry the new character attributes
     * before the cell format is applied to the range. Type 1 applies the cell format only.
     */
    private void applyCellAttributes(int startRow, int startCol, int endRow, int endCol, int type, CellFormat format, boolean hasWildcard, boolean hasReserved, int flags, CompoundEdit edit) {
        if (edit != null) {
            edit.add(new CellRangeEdit(this, startRow, startCol, endRow, endCol, false, true));
        }
        if (type != 1) {
            Cell lastOld = null;
            Cell lastNew = null;
            // The last row scanned is min(getWidth(), endRow), and each row stops at its own
            // length, so cells beyond the stored data are never visited.
            int maxRow = Math.min(getWidth(), endRow);
            Document doc = SheetUtil.getDocument(this);
            for (int r = maxRow; r >= startRow; r--) {
                int lastCol = getRowLength(r) - 1;
                if (lastCol > endCol) {
                    lastCol = endCol;
                }
                for (int c = lastCol; c >= startCol; c--) {
                    Cell cell = getCellObject(r, c);
                    Object obj = cell != null ? cell.getValue() : null;
                    if (obj instanceof RichText) {
                        // Cells sharing the previous cell's rich text and style reuse its result
                        if (cell == lastOld || (lastOld != null && cell != null
                                && lastOld.getValue() == obj && cell.getStyleId() == lastOld.getStyleId())) {
                            setCellObject(r, c, lastNew);
                        } else if (!tryReuseCell(doc, (RichText) obj, format, hasWildcard, hasReserved, r, c)) {
                            cell = getCellObject(r, c);
                            obj = cell != null ? cell.getValue() : null;
                            lastOld = cell;
                            if (obj instanceof RichText) {
                                // The clone is given the attribute store, so the attributes are
                                // applied to the copy and the original RichText is left unchanged.
                                RichText span = (RichText) ((RichText) obj).clone(attributeStore, -1, attributeStore, -1, 0);
                                TextUtil.applyAttributes(this, span.getStartOffset(doc), span.getEndOffset(doc), buildAttributeSet(this, format, flags));
                                lastNew = cell.withValue(span);
                                setCellObject(r, c, lastNew);
                            }
                        }
                    } else if (obj instanceof String) {
                        String text = (String) obj;
                        // Plain strings get a trailing "\r" so they end the same way as the
                        // paragraph text that rich text returns.
                        if (!text.endsWith("\r")) {
                            text = text.concat("\r");
                        }
                        applyStringValue(doc, text, format, hasWildcard, hasReserved, flags, r, c);
                    }
                }
            }
        }
        FormatOps.applyCellFormat(sheet, this, startRow, startCol, endRow, endCol, type, format, null);
    }

    /**
     * Returns null when format is null. Only the properties marked as set are copied. flags
     * selects which fonts are set: 0 sets the single font, 1 the ASCII and high-ANSI pair, and 2
     * the East Asian and complex-script pair. Any other value sets no font.
     */
    private AttributeSet buildAttributeSet(SheetModel2 sheet, CellFormat format, int flags) {
        if (format == null) {
            return null;
        }
        AttributeManager attrType = SheetUtil.getDocument(sheet).getAttributeManager();
        MutableAttributeSet attrs = new MutableAttributeSet();
        if (format.fontSet) {
            if (flags == 0) {
                attrType.setFont(attrs, format.font);
            } else if (flags == 1) {
                attrType.setAsciiFont(attrs, format.asciiFont);
                attrType.setHighAnsiFont(attrs, format.asciiFont);
            } else if (flags == 2) {
                attrType.setEastAsianFont(attrs, format.asianFont);
                attrType.setComplexScriptFont(attrs, format.asianFont);
            }
        }
        if (format.sizeSet) {
            attrType.setFontSize(attrs, format.size);
            attrType.setComplexFontSize(attrs, format.size);
        }
        if (format.styleSet) {
            attrType.setFontStyle(attrs, format.style);
        }
        if (format.colorSet) {
            attrType.setColor(attrs, format.color);
        }
        if (format.underlineSet) {
            attrType.setUnderline(attrs, format.underline);
        }
        if (format.strikethroughSet) {
            attrType.setStrikethrough(attrs, format.strikethrough);
        }
        if (format.superscriptSet) {
            attrType.setSuperscript(attrs, format.superscript);
        }
        if (format.subscriptSet) {
            attrType.setSubscript(attrs, format.subscript);
        }
        if (format.shadowSet) {
            attrType.setShadow(attrs, format.shadow);
        }
        return attrs;
    }

    private void applyStringValue(Document doc, String text, CellFormat format, boolean hasWildcard, boolean hasReserved, int flags, int row, int col) {
        CellFormat existing = getCellStyleFromDict(row, col);
        // Nothing happens unless the name changes. A wildcard name leaves the cell untouched.
        if (format.nameSet && !format.name.equals(existing.name)) {
            if (hasWildcard) {
                return;
            }
            AttributeSet existingAttrs = buildAttributeSet(this, existing, flags);
            Vector parts = splitTextRuns(doc, text, format, hasWildcard, hasReserved, existing, existingAttrs);
            // The cell becomes rich text only when the split produced more than one run. With one
            // run the plain string is kept.
            if (parts != null && parts.size() > 1) {
                TextRun[] arr = new TextRun[parts.size()];
                parts.toArray(arr);
                RichText span = TextUtil.createRichText(doc, arr);
                Cell cell = getCellObject(row, col);
                cell = cell.withValue(span);
                setCellObject(row, col, cell);
            }
        }
    }

    // Returns true when the cell's rich text was replaced by plain text.
    private boolean tryReuseCell(Document doc, RichText span, CellFormat format, boolean hasWildcard, boolean hasReserved, int row, int col) {
        // A null style is treated as the name "". A matching name with uniform attributes leaves
        // the cell alone.
        CellFormat existing = getCellStyleFromDict(row, col);
        String existingName = existing == null ? "" : existing.name;
        if (format.nameSet && format.name.equals(existingName)) {
            if (isUniformRange(span)) {
                return false;
            }
        }
        if (!format.nameSet) {
            return false;
        }
        int startRow = span.getFirstParagraph(doc);
        int endRow = span.getEndParagraph(doc);
        boolean stringCell = SheetUtil.isText(span.getText());
        // For text cells the query starts one position later, past the leading position.
        long[] queryArgs = new long[]{1L, 0L,
                stringCell ? span.getStartOffset(doc) + 1L : span.getStartOffset(doc),
                span.getEndOffset(doc)};
        if (TextUtil.matchesFormat(doc, queryArgs, format)) {
            if (format.nameSet) {
                // Text that matches the format, has a standard name and a single paragraph is
                // turned back into a plain string without its trailing "\r". This is the only path
                // that returns true.
                if (NameRules.isStandard(format.name) && endRow - startRow == 1) {
                    Cell cell = getCellObject(row, col);
                    String text = span.getText();
                    if (text.endsWith("\r")) {
                        text = text.substring(0, text.length() - 1);
                    }
                    cell = cell.withValue(text);
                    setCellObject(row, col, cell);
                    return true;
                }
            }
        }
        DataStore store = span.getStore();
        Vector parts = new Vector();
        // Otherwise the runs are rebuilt paragraph by paragraph. Entry 0 of each paragraph is
        // skipped, and a null run ends that paragraph.
        for (int r = startRow; r < endRow; r++) {
            int len = store.getRowLength(r);
            if (len > 1) {
                Object[] paras = store.getRow(r);
                for (int c = 1; c < len; c++) {
                    TextRun ref = (TextRun) paras[c];
                    if (ref == null) {
                        break;
                    }
                    Vector sub = splitTextRuns(doc, ref.getText(), format, hasWildcard, hasReserved, existing, ref.getCellRef());
                    if (sub != null) {
                        parts.addAll(sub);
                    } else {
                        parts.add(ref);
                    }
                }
            }
        }
        TextRun[] arr = new TextRun[parts.size()];
        parts.toArray(arr);
        RichText result = TextUtil.createRichText(doc, arr);
        setCellObject(row, col, getCellObject(row, col).withValue(result));
        // The false result also covers this branch, where the rich text has just been replaced.
        // Callers then read the cell again.
        return false;
    }

    // True when neighbouring elements of the rich text carry the same character attributes.
    public boolean isUniformRange(RichText span) {
        Document doc = SheetUtil.getDocument(this);
        Element[] refs = RichTextUtil.getElements(doc, span);
        AttributeManager attrType = doc.getAttributeManager();
        // Adjacent pairs are compared, so text with zero or one element counts as uniform.
        for (int i = 0; i < refs.length - 1; i++) {
            if (!attrType.getFontName(refs[i].getAttributes()).equals(attrType.getFontName(refs[i + 1].getAttributes()))) {
                return false;
            }
            if (attrType.getComplexScriptFont(refs[i].getAttributes()) != attrType.getComplexScriptFont(refs[i + 1].getAttributes())) {
                return false;
            }
            if (attrType.getFont(refs[i].getAttributes()) != attrType.getFont(refs[i + 1].getAttributes())) {
                return false;
            }
            if (attrType.getStrikethrough(refs[i].getAttributes()) != attrType.getStrikethrough(refs[i + 1])) {
                return false;
            }
            if (attrType.getCharSpacing(refs[i].getAttributes()) != attrType.getCharSpacing(refs[i + 1])) {
                return false;
            }
            if (attrType.getUnderline(refs[i].getAttributes()) != attrType.getUnderline(refs[i + 1])) {
                return false;
            }
            if (attrType.getComplexFontSize(refs[i]) != null
                    && !attrType.getComplexFontSize(refs[i].getAttributes()).equals(attrType.getComplexFontSize(refs[i + 1]))) {
                return false;
            }
        }
        return true;
    }

	/**
	 * Divides a string into contiguous sequences of wide and narrow characters in preparation for assigning a font to each portion.
	 */
	private static Vector splitTextRuns(DocumentModel document, String text, CellStyle2 style, boolean useDefaultFont, boolean isHyperlink, CellStyle2 fallbackStyle, RunAttributes sourceRange) {
	    CellFormat formatter = document.getEditor();
	    boolean hasCJKOverride = SheetUtils.isLegalName(fallbackStyle.fontName);
	    boolean isCJKOverridePrivate = SheetUtils.isReservedName(fallbackStyle.fontName);
	    int segmentBegin = 0;
	    // Precondition: text must not be empty, because charAt(0) would throw. The first character
	    // decides whether the first run is a wide run or a narrow run.
	    boolean isCJKSegment = SheetUtils.isWideChar(text.charAt(0)); 
	    int pos = 1;
	    Vector sentences = new Vector();
	    int length = text.length();
	    for (; pos < length; pos++) {
	        if (SheetUtils.isWideChar(text.charAt(pos))) {
	            if (!isCJKSegment) {
	                String sentence = text.substring(segmentBegin, pos);
	                // If the run would cover the whole string, there is nothing to split and the
	                // method returns null. Callers must handle null as "one font covers all of the
	                // text".
	                if (sentence.length() == length) return null;
	                isCJKSegment = true;
	                AttributeSet2 attrs = null;
	                if (sourceRange != null) {
		            	attrs = new AttributeSet2(sourceRange, document);
	            	} else {
		            	attrs = new AttributeSet2();
	            	}
		            formatter.setFontName(attrs, style.fontName);
	                if (isHyperlink) formatter.setSymbolFontName(attrs, style.fontName);
	                // A wide run that ends keeps style.fontName as its main font. The fallback
	                // font is used as its Asian font only when the fallback name passes the
	                // isLegalNameCached check.
	                if (hasCJKOverride) formatter.setAsianFontName(attrs, fallbackStyle.fontName);
	                // 268435470 is the attribute pool key used for text runs
	                int index = formatter.register(attrs.getRawAttributes(document), 268435470);
	                TextLeaf attr = new TextLeaf(index, sentence, null, document);
	                sentences.add(attr);
	                segmentBegin = pos;
	            }
	        } else if (isCJKSegment) {
	            String sentence = text.substring(segmentBegin, pos);
	            if (sentence.length() == length) return null;
	            isCJKSegment = false;
	            AttributeSet2 attrs = null;
	            if (sourceRange != null) {
	            	attrs = new AttributeSet2(sourceRange, document);
	            } else {
	            	attrs = new AttributeSet2();
	            }
	            // A narrow run that ends follows these rules. With useDefaultFont, every font slot
	            // gets style.fontName. Otherwise a fallback name that passes the check fills the
	            // font slots, and it also fills the symbol slot when isReservedNameCached is true.
	            if (useDefaultFont) {
	                formatter.setFontName(attrs, style.fontName);
		            formatter.setAsianFontName(attrs, style.fontName);
	                if (isHyperlink) formatter.setSymbolFontName(attrs, style.fontName);
	            } else if (hasCJKOverride) {
	                formatter.setFontName(attrs, fallbackStyle.fontName);
	                formatter.setAsianFontName(attrs, fallbackStyle.fontName);
	                if (isCJKOverridePrivate) formatter.setSymbolFontName(attrs, fallbackStyle.fontName);
	            }
	            int index = formatter.register(attrs.getRawAttributes(document), 268435470);
	            TextLeaf attr = new TextLeaf(index, sentence, null, document);
	            sentences.add(attr);
	            segmentBegin = pos;
	        }
	    }

	    // The tail run after the last boundary is always emitted, so the whole text is covered.
	    // For example, "ab中" gives a narrow run "ab" and a wide run "中".
	    String sentence = text.substring(segmentBegin);
	    if (sentence.length() > 0) {
	    	AttributeSet2 attrs = null;
	        if (sourceRange != null) {
	        	attrs = new AttributeSet2(sourceRange, document);
	        } else {
	        	attrs = new AttributeSet2();
	        }
	        if (isCJKSegment) {
	                formatter.setFontName(attrs, style.fontName);
	            if (!useDefaultFont) {
	                formatter.setAsianFontName(attrs, fallbackStyle.fontName);
	            } else {
	                formatter.setAsianFontName(attrs, style.fontName);
	            }
	            if (isHyperlink) formatter.setSymbolFontName(attrs, style.fontName);
	        } else {
	                formatter.setFontName(attrs, style.fontName);
	                if (isHyperlink) formatter.setSymbolFontName(attrs, style.fontName);
	            if (useDefaultFont) formatter.setAsianFontName(attrs, style.fontName);
	            // For Hindi, Tibetan and Mongolian fonts the style font is also set as the symbol
	            // font on narrow runs.
	            if (FontFileParseKit.isHindiFont(style.fontName) || FontFileParseKit.isTibetanFont(style.fontName) || FontFileParseKit.isMongoFont(style.fontName)) formatter.setSymbolFontName(attrs, style.fontName);
	        }
	        int index2 = formatter.register(attrs.getRawAttributes(document), 268435470);
	        TextLeaf attr = new TextLeaf(index2, sentence, null, document);
	        sentences.add(attr);
	    }
	    return sentences;
	}

	@Override
	public boolean isShapeSelected() {
	    if (this.sheet.isLocked()) return false;
	    ProtectionHandler st = (ProtectionHandler)this.getOperations(0);
	    if (st == null) return false;
	    return st.hasPasswordData();
	}

	@Override
	public boolean hitTestShape(int row, int col, int type, int anchorC, boolean critical) {
		if(this.sheet.isLocked()) return false;
		ProtectionHandler st = (ProtectionHandler)this.getOperations(0);
		if(st == null || !st.checkCells(row, col, type, anchorC, 0, false, false)) return false;
		if(critical) MessageBox.show("w11392");
		return true;
	}

	@Override
	public boolean isProtectedFor(int flagBits) {
	    if (!this.isShapeSelected()) return false;
	    // Protection applies only when none of flagBits is set in the flags, and only if the
	    // selection contains locked cells.
	    if ((this.getProtectionFlags() & flagBits) == 0) {
	        return ProtectionHandler.hasLockedSelection(this.sheet);
	    }
	    return false;
	}

	@Override
	public boolean isFlagEnabled() {
		// This method checks the whole Long value for zero, while getProtectionFlags reads only
		// its upper half.
		Object obj = getProperty(201, 10);
		if (!(obj instanceof Long)) return false;
		return ((Long)obj).intValue() != 0;
	}

	@Override
	public int getProtectionFlags() {
	    Object obj = getProperty(201, 10);
	    // A Long keeps the flags in its upper 32 bits
	    if (obj instanceof Long) return (int) ((Long)obj >> 32);
	    return obj == null ? 3 : (Integer)obj;
	}

	@Override
	public void putObject(int token, int width, Object data) {
	    setCellObject(token, width, (CellData)data);
	}

	@Override
	public void putObjectAt(int line, int scaleT, Object data, int width) {
	    setCellObject(line, scaleT, (CellData)data);
	}

	@Override
	public Object getValue(int token, int width) {
	    return getCellObject(token, width);
	}

	@Override
	public void setCellData(int index, int lineIndex, CellData newValue) {
		// Callers pass 0-based indices, and cellTable is 1-based, hence the +1. The find methods
		// below subtract 1 from the results to convert back.
		cellTable.putCell(index + 1, lineIndex + 1, newValue);
	}


	@Override
	public Object getCellData(int row, int col, boolean allocate) {
		if (allocate) {
			cellTable.allocated = true;
		}
		return cellTable.fetchCell(row, col, allocate);
	}

	@Override
	public void clearCells(int fromL, int toL, int fromT, int toT) {
		cellTable.clearRegion(fromL + 1, toL + 1, fromT + 1, toT + 1);
	}


	@Override
	public void setCellObject(int row, int col, CellData value) {
		cellTable.setCell(row + 1, col + 1, value);
	}

	@Override
	public void updateCell(int row, int col, CellData value) {
		// The old format index and old value are read before the cell is replaced. They are needed
		// afterwards to decide whether the old content also affects the row height.
		int oldFormatIndex = this.getCellFormatIndex(row, col);
		Object old = this.getCellObject2(row, col);
		this.cellTable.setCell(row + 1, col + 1, value);
		MergeRegionManager rangeStore = this.getMergeManager(false);
		int code = 3;
		if (rangeStore != null) code = rangeStore.getMergeType(row, col);
		// Rows that are hidden, and cells whose merge type is 1 or 2, never get their height
		// recomputed. With no range store the code is 3, which counts as not merged.
		if (this.isRowHidden(row) || code == 1 || code == 2) return;
		boolean needsUpdate = false;
		if (value != null) {
			Object obj = value.getObject();
			// A height refit is needed when either the new value or the old value is a
			// RowSpanElement or a SheetStorage holding a SheetViewport. It is also needed when the
			// new or the old format is effective.
			if (obj instanceof RowSpanElement|| obj instanceof SheetStorage && (((SheetStorage)obj).getPayload() instanceof SheetViewport)) {
				needsUpdate = true;
			} else if (obj instanceof SheetStorage && (((SheetStorage)obj).getPayload() instanceof SheetViewport)) {
				if (((SheetStorage)obj).getSize() == 1) needsUpdate = true;
			}
		} 
		if (!needsUpdate) { 
			if (old instanceof RowSpanElement|| old instanceof SheetStorage && (((SheetStorage)old).getPayload() instanceof SheetViewport)) {
				needsUpdate = true;
			} else if (old instanceof SheetStorage && (((SheetStorage)old).getPayload() instanceof SheetViewport)) {
				if (((SheetStorage)old).getSize() == 1) needsUpdate = true;
			} else {
				int formatIndex = this.getCellFormatIndex(row, col);
				CellStyle2 style = this.sheet.getSheetFlags().styleAt(formatIndex);
				if (style != null && style.isDefined()) {
					needsUpdate = true;
				} else {
					style = this.sheet.getSheetFlags().styleAt(oldFormatIndex);
					if (style != null && style.isDefined()) {
						needsUpdate = true;
					} else if (this.sheet.getOwnerDoc() != null) {
						CellStyle2 autoStyle = (CellStyle2) ((CellEditor2)this.sheet).children.clone(); 
						autoStyle.copyFrom(style);
						if (autoStyle.isDefined()) needsUpdate = true;
					}
				}
			}
		}
		if (!needsUpdate) return;
		// A result of -1 means no new height was computed, so the row is left unchanged.
		int height = RowAutoFit.computeShrinkHeight(this, row, col, col);
		if (height != -1) {
			this.setRowHeight(row, height, false, null);
			RangeHelper.refreshRows(row, row, this);
		}
	}

	@Override
	public CellData getCellObject(int row, int col) {
		return (CellData)this.cellTable.getCell(row + 1, col + 1);
	}

	@Override
	public CellData getCellWithDefaults(int row, int col) {
		CellData cd = this.getCellObject(row, col);
		if (cd != null) {
			// A cell that has its own attribute index is returned as it is. Otherwise the format
			// comes from the row, then the column, then the sheet default, where -1 means none was
			// found at that level.
			if (cd.getAttrIndex() != -1) return cd;
			int format = this.getRowFormatIndex(row);
			if (format == -1) format = this.getColumnFormatIndex(col);
			if (format == -1) format = this.getActiveIndex();
			if (format != -1) {
				if (cd instanceof StyledCell) {
					// A StyledCell is rebuilt with the inherited format and keeps its extra bits.
					// Other cells, and empty positions, come from the shared CellPool.
					StyledCell ucd = new StyledCell(cd.getObject(), format);
					ucd.setExtraBits(cd.getExtra());
					return ucd;
				} else
					return CellPool.findOrCreateCell(cd.getObject(), format);
			}
			return cd;
		} else {
			int format = this.getRowFormatIndex(row);
			if (format == -1) format = this.getColumnFormatIndex(col);
			if (format == -1) format = this.getActiveIndex();
			if (format != -1) return CellPool.findOrCreateCell(null, format);
			else return null;
		}
	}

	@Override
	public void setCellValue(int row, int col, Object value) {
		// Unlike most accessors here, this method passes row and col to cellTable without adding
		// 1.
		this.cellTable.setValue(row, col, value);
	}

	@Override
	public void setCellWithUndo(int row, int col, Object value, CompoundEdit undo) {
		if (undo != null) undo.add(new CellRangeUndo(this, row, col, row, col));
		this.cellTable.setValue(row, col, value);
	}

	@Override
	public Object getCellObject2(int token, int width) {
		if (this.cellTable != null) {
			return this.cellTable.getValue(token, width);
		}
		return null;
	}

	@Override
	public List getCellsInRange(int startRow, int startCol, int endRow, int endCol) {
		return this.cellTable.collectCells(startRow + 1, startCol + 1, endRow + 1, endCol + 1);
	}

	@Override
	public void restoreCells( List data ) {
		this.cellTable.restoreCellList(data);
		this.sheet.refreshViews();
	}

	@Override
	public void setBorderState(int row, int col, BorderState fs) {
		if(fs == null) {
			clearCellFormat(row, col);
		} else {
			setCellAttributeWithKey(row, col, indexOfBorderState(fs));
		}
	}

	private void setCellAttributeWithKey(int row, int col, int valIndex) {
		setCellAttributeRange(row, col, 0x7FCB, valIndex);
	}

	@Override
	public void clearCellFormat(int row, int col) {
		setCellAttributeValue(row, col, 0x7FCB);
	}

	@Override
	public BorderState getCellFormat(int row, int col) {
		int index = findCellIndex(row, col, 0x7FCB);
		if (SheetUtils.isValidIndex(index)) {
			return this.getBorderStateAt(index);
		}
		return null;
	}

	@Override
	public ISolidObject getShapeAt(int row, int col) {
		int index = findCellIndex(row, col, 0x7FC5);
		// The lookup tries key 0x7FC5 first and falls back to 0x7FCC.
		if(!SheetUtils.isValidIndex(index)) index = findCellIndex(row, col, 0x7FCC);
		if(SheetUtils.isValidIndex(index)) return this.getSolidObject(index);
		return null;
	}


	@Override
	public Object evaluateValue(Object obj, CellEvaluator params) {
		// When activeIndex is 0 the raw cell value is copied, without being evaluated or trimmed.
		if (this.activeIndex == 0) return SheetUtils.copyCellValue(obj);
		if (obj instanceof CellValue) return ((CellValue)obj).getValue(params);
		if (obj instanceof TextRun) {
			obj = SheetUtils.getTrimmedText((TextRun)obj);
		}
		return obj;
	}

	@Override
	public Object getCellContent(int row, int col) {
	    return this.evaluateValue(
	        this.cellTable.getValue(row, col),
	        CalcFactory.getEvaluator(this.getSheet(), null));
	}

	@Override
	public Object evaluateCell(int row, int col, CellEvaluator ctx) {
		return this.evaluateValue(this.cellTable.getValue(row, col), ctx);
	}

	@Override
	public int findRowAtPoint(int x, int y) {
		return this.cellTable.findRow(x + 1, y + 1) - 1;
	}

	@Override
	public int findColumnAtPoint(int x, int y) {
		return this.cellTable.findColumn(x + 1, y + 1) - 1;
	}

	@Override
	public int findColumnIndex(int x) {
	    return this.cellTable.findColumnIndex(x + 1) - 1;
	}

	@Override
	public int findPrevVisibleRow(int data) {
		return this.cellTable.previousBit(data + 1, this.isFilterMode()) - 1;
	}

	@Override
	public int findNextVisibleRow(int data) {
		return this.cellTable.nextBit(data + 1, this.isFilterMode()) - 1;
	}

	@Override
	public RangeIterator getRangeView(int startRow, int startCol, int endRow, int endCol) {
		return this.cellTable != null ? this.cellTable.rectIterator(startRow + 1, startCol + 1, endRow + 1, endCol + 1) : null;
	}

	@Override
	public RangeIterator getRangeViewWithFlag(int a, int b, int c, int d, boolean e) {
		return this.cellTable.rectIteratorBy(a + 1, b + 1, c + 1, d + 1, e);
	}

	@Override
	public RangeIterator getSelectionRange() {
		return this.cellTable.iterator();
	}

	@Override
	public RangeIterator getActiveRange() {
	    return this.cellTable.orderedIterator();
	}

	@Override
	public SpanCollector getRangeBounds(int row, int col, int width, int height) {
		return this.cellTable.newRange(row + 1, col + 1, width + 1, height + 1);
	}

	@Override
	public void clearRanges(CellRange[] ranges, CompoundEdit compedit) {
		boolean canDispatch = sheet.getDocument().isUpdatesEnabled();
		sheet.getDocument().setUpdatesEnabled(false);
		try {
			CellRange range;
			for (int i = ranges.length - 1; i >= 0; i--) {
				range = ranges[i];
				int size = RangeExpander.getDefaultSize(range.getRowCount(),
						range.getColumnCount());
				// Sizes 50 and 30 turn column wrapping off. The old flags are recorded first so an
				// undo can restore them.
				if ((size == 50 || size == 30) && isWrapColumns()) {
					if (compedit != null) {
						compedit.addEdit(new WrapEdit(this, flags, false));
					}
					setWrapColumns(false);
				}
				updateRowHeightRange(range.getStartColumn(), range.getStartRow(),
						range.getEndColumn(), getRowCount() - 1, compedit);
			}
            sheet.fireActionInRanges(this, ranges, 15, compedit);
		} finally {
			sheet.getDocument().setUpdatesEnabled(canDispatch);
		}
	}

	private void clearRegionWithUndo(int a, int b, int c, int d, CompoundEdit undo) {
		if (undo != null) {
			undo.add(new CellRangeUndo(this, a, b, c, d));
		}
		this.cellTable.clearRange(a + 1, b + 1, c + 1, d + 1);
	}

	@Override
	public void applyRangeStyle(CellRange[] rangesArray, CompoundEdit editor) {
	    // If filtering returns null, the original ranges are used. An empty result returns before
	    // any styling or dispatch happens.
	    CellRange filteredRanges[] = this.sheet.getDataRanges(this, rangesArray, null, 21);
	    if (filteredRanges == null) {
	        filteredRanges = rangesArray;
	    }
	    int count = (filteredRanges != null) ? filteredRanges.length : 0;
	    if (count == 0) return;
	    for (int i = 0; i < count; i++) {
	        CellRange ar = filteredRanges[i];
	        RangeStyler.applyStyle(this, (short)255, ar.getStartRow(), ar.getStartColumn(), ar.getEndRow(), ar.getEndColumn(), editor);
	    }
	    this.sheet.fireActionOnCells(new SheetModel2[]{this}, filteredRanges, 21, editor);
		RowAutoFit.fitRowsAndRefresh(this, filteredRanges, editor);
	}

	@Override
	public void applyRectStyle(int startRow, int endRow, int startCol, int endCol, CompoundEdit undo) {
	    CellRange range = new CellRange(startRow, endRow, startCol, endCol);
	    this.applyRangeStyle(new CellRange[]{range}, undo);
	}

	@Override
	public Object removeRanges(CellRange[] range, boolean needAutoFit, CompoundEdit undo) {
	    CellRange[] filteredRanges = this.sheet.getDataRanges(this, range, null, 20);
	    boolean autoFit = needAutoFit;
	    if (filteredRanges == null) filteredRanges = range;
	    SheetModel2[] targets = new SheetModel2[] { this };
	    // A non-null result from getValuesWithData cancels the removal and is returned to the
	    // caller before any cell is changed.
	    Object ret = this.sheet.getValuesWithData(targets, filteredRanges, range, 20);
	    if (ret != null) return ret;
	    // The ranges are announced before the removal (true) and after it (false). The undo step
	    // for each range is recorded before its cells are removed.
	    this.sheet.fireValueActionOnCells(targets, filteredRanges, range, 20, true, undo);
	    int count = filteredRanges.length;
	    for (int index = 0; index < count; index++) {
	        CellRange range2 = filteredRanges[index];
	        int firstRow = range2.getFirstRow();
	        int firstCol = range2.getFirstColumn();
	        int lastRow = range2.getLastRow();
	        int lastCol = range2.getLastColumn();
	        if (undo != null) {
	            undo.add(new CellRangeUndo(this, firstRow, firstCol, lastRow, lastCol));
	        }
	        this.cellTable.removeRange(firstRow + 1, firstCol + 1, lastRow + 1, lastCol + 1);
	    }
	    if (autoFit) RowAutoFit.fitRowsAndRefresh(this, filteredRanges, undo);
	    CellEvaluator params = CalcFactory.getEvaluator(this.getSheet(), null);
	    if (params.isSuppressed()) params.setSuppressed(false);
	    this.sheet.fireValueActionOnCells(targets, filteredRanges, range, 20, false, undo);
	    this.markDirty(2L);
		return null;
	}

	@Override
	public void setRowFormat(int row, CellStyle2 style) {
		RangeStyler.setRowStyle(this.sheet, this, row, style, null);
	}

	@Override
	public void setRangeFormat(int row, int col, CellStyle2 format, boolean expandSelection) {
		this.setRangeFormatFull(row, col, format, expandSelection, null);
	}

	@Override
	public void applyCellStyle(int row, int col, CellStyle2 format, CompoundEdit undo) {
		this.setRangeFormatFull(row, col, format, false, undo);
	}

	@Override
	public void setRangeFormatFull(int row, int col, CellStyle2 format, boolean expandSelection, CompoundEdit undo) {
		RangeStyler.applyCellFormat(this.sheet, this, row, col, format, expandSelection, undo);
	}

	@Override
	public int findCellIndex(int row, int col, int key) {
		CellData cd = this.getCellObject(row, col);
		// An empty cell reports 0x7FFFFFFF for any key.
		return cd != null ? cd.getFlagValue(key) : 0x7FFFFFFF;
	}

	@Override
	public void setCellAttributeRange(int row, int col, int key, int value) {
		CellData cd = this.getCellObject(row, col);
		// Setting an attribute on an empty position creates a StyledCell with no value and
		// attribute index -1.
		if (cd == null) cd = new StyledCell(null, -1);
		this.setCellObject(row, col, cd.withBits(key, value));
	}

	@Override
	public void removeAttribute(int row, int col, int key) {
		CellData cd = this.getCellObject(row, col);
		if (cd != null) this.setCellObject(row, col, (CellData) cd.removeProperty(key));
	}

	@Override
	public void setCellAttributeValue(int row, int col, int attrs) {
		CellData cd = this.getCellObject(row, col);
		// Clearing attributes on an empty position does nothing and creates no cell.
		if (cd != null) this.setCellObject(row, col, cd.withFlags(attrs));
	}

	@Override
	public CellStyle2 getRowFormat(int row) {
	    return this.sheet.getSheetFlags().styleAt(this.getRowFormatIndex(row));
	}

	@Override
	public CellStyle2 getColumnFormat(int col) {
	    return this.sheet.getSheetFlags().styleAt(this.getColumnFormatIndex(col));
	}

	@Override
	public CellStyle2 getCellFormatInfo(int row, int col) {
		return RangeStyler.getCellFormatInfo(this.sheet, this, row, col);
	}

	@Override
	public CellStyle2 getCellStyle(int row, int col) {
		return RangeStyler.getEffectiveFormat(this.sheet, this, row, col);
	}

	@Override
	public CellStyle2 getCellStyleFromDict(int row, int col) {
		return RangeStyler.getStyleFromDict(this.sheet.getSheetFlags(), this, row, col);
	}

	private boolean setRowHeightInternal(int row, int height, CompoundEdit undo) {
		// Heights above defaultWidth are capped. No undo step is recorded and nothing is marked
		// dirty when the height does not change.
		if (height > defaultWidth) height = defaultWidth;
		int old = this.getRowHeightAt(row, true);
		if (old == height) return false;
		if (undo != null) {
			undo.add(new SheetStateUndo(this, row, row, (byte)4));
		}
		this.cellTable.setRowHeightValue(row, height);
		this.cachedHeight = -1;
		this.markDirty(4L);
		return true;
	}

	@Override
	public boolean setRowHeight(int row, int height, boolean hidden, CompoundEdit undo) {
		return this.setRowHeightFull(row, height, hidden, undo, true);
	}

	@Override
	public boolean setRowHeightFull(int row, int height, boolean hidden, CompoundEdit undo, boolean notifyChanged) {
		if (height > defaultWidth) height = defaultWidth;
		int old = this.getRowHeightAt(row, true);
		// A call that changes neither the height nor the hidden state is a no-op and returns
		// false. The cached height is reset only when the row actually changes.
		if (old == height && hidden == this.isRowHidden(row)) return false;
		if (undo != null) {
			undo.add(new SheetStateUndo(this, row, row, (byte)4));
		}
		this.cellTable.setHeightAndHidden(row, height, hidden);
		this.cachedHeight = -1;
		if (notifyChanged) {
			this.markDirty(4L);
		}
		return true;
	}

	@Override
	public void setRowFlag(int row, boolean flag, CompoundEdit undo) {
		if (undo != null) {
			undo.add(new SheetStateUndo(this, row, row, (byte)16));
		}
		this.cellTable.setRowFlag(row, flag);
	}

	@Override
	public void setRangeHeight(CellRange[] range, int height, boolean hidden, CompoundEdit undo) {
	    boolean isSuspend = this.sheet.isSuspended();
	    this.sheet.setSuspended(false);
	    try {
	        int index = range.length;
	        // Ranges are processed from the last to the first. The suspended state is forced off
	        // for the loop and always restored by the finally block, even if a row update throws.
	        while (index-- > 0) {
	            CellRange ar = range[index];
	            // Every row of the sheet is selected
	            if (ar.getStartRow() == 0 && ar.getEndRow() == 1048575) {
	                if (undo != null) {
	                    undo.add(new DefaultWidthUndo(this, this.lastEditIndex, this.anchorType, true));
	                }
	                this.setFlagBit(hidden);
	                int size = this.getWidth();
	                while (size-- > 0) {
	                    if (this.cellTable.getRow(size) != null) {
	                        this.setRowHeight(size, height, hidden, undo);
	                    }
	                }
	                this.setLineWidth(height);
	                break;
	            }
	            int r1 = ar.getFirstRow();
	            int r2 = ar.getLastRow();
	            int actRCount = r2 - r1 + 1;
	            // Large range: pin the rows outside it to the old default height,
	            // clear custom heights inside it, then change the default height
	            if (actRCount > 524287) {
	                if (undo != null) {
	                    undo.add(new CellRangeUndo(this, -1, 0, -1, 1048575));
	                    undo.add(new DefaultWidthUndo(this, this.lastEditIndex, this.anchorType, true));
	                }
	                // The old default height and hidden state are read before updateLineWidth
	                // changes them. Rows outside the range that have no custom height are pinned
	                // to these old values, so they do not move when the default changes.
	                int defaultHeight = this.getLineWidth();
	                boolean defaultHide = this.isDefaultHidden();
	                int row = 1048575;
	                while (true) {
	                    if (row <= r2) break;
	                    SheetNumber cd = this.getRowInfo(row);
	                    if (cd == null || cd.getCustomHeight(true) == -1) {
	                        this.cellTable.setHeightAndHidden(row, defaultHeight, (cd != null) ? cd.isHidden() : defaultHide);
	                    }
	                    row--;
	                }
	                row = r1 - 1;
	                while (true) {
	                    if (row < 0) break;
	                    SheetNumber cd = this.getRowInfo(row);
	                    if (cd == null || cd.getCustomHeight(true) == -1) {
	                        this.cellTable.setHeightAndHidden(row, defaultHeight, (cd != null) ? cd.isHidden() : defaultHide);
	                    }
	                    row--;
	                }
	                // Inside the range, any row with a custom height is reset to -1, with the new
	                // hidden state, so that it follows the new default height.
	                row = r2;
	                while (true) {
	                    if (row < r1) break;
	                    SheetNumber cd = this.getRowInfo(row);
	                    if (cd != null && cd.getCustomHeight(true) != -1) {
	                        this.cellTable.setHeightAndHidden(row, -1, hidden);
	                    }
	                    row--;
	                }
	                this.updateLineWidth(height, null);
	                this.setFlagBit(hidden);
	                continue;
	            }
	            int offset = ar.getEndRow();
	            while (offset >= ar.getStartRow()) {
	                this.setRowHeight(offset, height, hidden, undo);
	                offset--;
	            }
	        }
	        this.sheet.fireValueActionOnCells(new SheetModel2[]{this}, range, new int[]{height, hidden ? 1 : 0}, 13, false, undo);
	        this.markDirty(4L);
	    } finally {
	        this.sheet.setSuspended(isSuspend);
	    }
	}

    /**
     * Compute the total pixel height of the given row range.
     *
     * @param startRow first row (0-based)
     * @param endRow   last row (0-based)
     * @param scale    zoom factor
     * @return total pixel height
     */
    @Override
    public int getRowsHeight(int startRow, int endRow, float scale) {
        if (scale == 0) scale = scaleX;
        int rowPx = (int) (getLineWidth() * scale + 0.5);
        int limit = getRowOffset(-1) - 1;

        // When the whole range lies past the last used row, every row has the default height, or 0
        // when rows not listed in the table are hidden.
        if (limit < startRow) {
            // Entire range below last used row
            if (isWrapRows()) return 0;
            return (endRow - startRow + 1) * rowPx;
        }

        int extra = 0;
        // With hidden default rows the tail past the limit adds nothing, so endRow is kept and the
        // loop covers the full range.
        if (limit < endRow && !isWrapRows()) {
            extra = (endRow - limit) * rowPx;
            endRow = limit;
        }

        // Rows past the last used row all share the default height, so only the used part is
        // summed through the cached offsets; the rest is counted as extra. Example: default 20 px
        // at scale 1, limit 9, rows 5..14 gives 5 * 20 plus offset(9) - offset(4).
        return extra + (computeRowOffset(endRow, scale) - computeRowOffset(startRow - 1, scale));
    }

    /**
     * Compute cumulative pixel offset for a row (no wrap check).
     *
     * @param row   the 0-based row
     * @param scale zoom factor
     * @return pixel offset
     */
    private int computeRowOffset(int row, float scale) {
        if (row < 0) return 0;

        // The cache holds one (row, offset) pair; walking from it up or down costs only the
        // distance between the rows instead of a full sum from row 0.
        int[] cached = cellTable.lookupCache(row, scale);
        if (cached != null) {
            if (cached[0] == row) return cached[1];

            int offset = cached[1];
            // The cached row lies before the requested one: add the heights of the rows after it,
            // up to and including the requested row.
            if (cached[0] - row < 0) {
                for (int i = cached[0] + 1; i <= row; i++) {
                    offset += (int) (getRowHeight(i) * scale + 0.5);
                }
            } else {
                // The cached row lies after the requested one: remove heights from the cached row
                // down to the row just past the requested one, since an offset includes its own
                // row.
                for (int i = cached[0]; i > row; i--) {
                    offset -= (int) (getRowHeight(i) * scale + 0.5);
                }
            }
            // The cache is moved to the row just computed, so scanning nearby rows next stays
            // cheap.
            cellTable.storeCache(row, offset);
            return offset;
        }

        // With no cache entry the offset is summed from row 0, each row rounded on its own so the
        // result matches the incremental walk above.
        int offset = 0;
        for (int i = 0; i <= row; i++) {
            offset += (int) (getRowHeight(i) * scale + 0.5);
        }
        cellTable.storeCache(row, offset);
        return offset;
    }

    /**
     * Returns the height of a row at the given zoom factor (0 uses the sheet's own).
     *
     * @param row   the row
     * @param scale the zoom factor
     * @return the row height in pixels
     */
    @Override
    public int getRowHeight(int row, float scale) {
        int heightValue = -1;

        if (cellTable != null) {
            SheetNumber attr = cellTable.getRowHeader(row);
            if (attr != null) {
                heightValue = attr.getPrecision();
                // An explicit height of 0 means the row is collapsed, whatever the scale.
                if (heightValue == 0) return 0;
            } else if ((flags & 0x01) != 0) {
                return 0;
            }
        }
        return (int) ((heightValue < 0 ? getLineWidth() : heightValue)
                * (scale == 0 ? scaleX : scale) + 0.5);
    }

    /**
     * Getter for scaled row height.
     *
     * @param row  the row
     * @param pane the pane
     * @return the scaled row height
     */
    @Override
    public int getRowHeightFor(int row, int pane) {
        return (int) (getRowHeight(row) * Math.min(scaleX, scaleY) * getScaleFactorAt(pane) + 0.5);
    }

    /**
     * Getter for the height of a row.
     *
     * @param r the row
     * @return the row height, 0 for hidden rows
     */
    @Override
    public int getRowHeight(int r) {
        return getRowHeightAt(r, false);
    }

    @Override
    public int getRowHeightAt(int row, boolean raw) {
        SheetNumber attr = cellTable.getRowHeader(row);
        if (attr == null) {
            // Rows not listed take the default height, or 0 when default rows are hidden; raw
            // skips that hidden check.
            return !raw && isWrapRows() ? 0 : getLineWidth();
        }
        return attr.getScale(raw) == -1 ? getLineWidth() : attr.getScale(raw);
    }

    /**
     * Returns the row height shared by all selected ranges, or -1 if they differ.
     *
     * @return the common row height
     */
    @Override
    public int getCommonRowHeight() {
        // Each range's height is checked inside the range first, then against the heights of all
        // earlier ranges; the first mismatch returns -1.
        Vector ranges = getObjectList();
        int[] heights = new int[ranges.size()];
        int h = 0;
        boolean uniform = true, hidden = false;
        int count = ranges.size();

        for (int k = 0; k < count; k++) {
            CellRange range = (CellRange) ranges.elementAt(k);
            int start = range.getStartRow();
            int span = range.getRowCount();
            int opType = RangeExpander.getDefaultSize(span, range.getColumnCount());
            switch (opType) {
                case 10:
                case 50:
                    if (!isWrapRows()) {
                        h = getRowHeight(0);
                        // The whole-sheet scan stops at the last table row, and never past row
                        // 1048575.
                        int last = Math.min(cellTable.getMaxRows(), 1048575);
                        for (int j = 1; j <= last; j++) {
                            if (getRowHeight(j) != h) {
                                uniform = false;
                                break;
                            }
                        }
                    }
                    break;
                case 20:
                case 30:
                case 40:
                    if (cellTable.getRowHeader(start) != null) {
                        hidden = isRowHidden(start);
                        // A hidden row counts as height 0, so mixing hidden and shown rows always
                        // breaks the match, even if their stored heights are equal.
                        if (hidden) h = 0;
                        else h = getRowHeight(start);
                    } else {
                        h = getLineWidth();
                    }
                    for (int j = start + 1; j < start + span; j++) {
                        if (cellTable.getRowHeader(j) != null) {
                            boolean jHidden = isRowHidden(j);
                            int jH = getRowHeight(j);
                            if (jHidden != hidden) {
                                uniform = false;
                                break;
                            }
                            if (jHidden) jH = 0;
                            if (jH != h) {
                                uniform = false;
                                break;
                            }
                        } else if (getLineWidth() != h) {
                            uniform = false;
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
            if (uniform == false) return -1;
            for (int j = 0; j < k; j++) {
                if (h != heights[j]) return -1;
            }
            heights[k] = h;
        }
        return h;
    }

    /**
     * Updates anchor flag.
     *
     * @param anchored the anchored
     */
    private void updateAnchorFlag(boolean anchored) {
        if (anchored) {
            // Bit 2 of anchorType is the auto-fit flag read by isAutoFitFlag; 0xfd clears only
            // that bit.
            anchorType |= 2;
        } else {
            anchorType &= 0xfd;
        }
        setEntryInt(0xc9, 5, anchorType);
    }

    /**
     * Setter for column width.
     * @param columnIndex the column index
     * @param width the column width
     * @param animated the flag kept with the width
     * @param compoundEdit the compound edit
     */
    @Override
    public void setColumnWidth(int columnIndex, int width, boolean animated, CompoundEdit compoundEdit) {
        // Widths are capped at largeSize before the compare, so asking for a wider value twice
        // adds no second edit.
        if (width > largeSize) width = largeSize;

        int oldWidth = getColumnWidthAt(columnIndex, true);
        // Equal widths return early, so no undo entry or dirty mark is left for a no-op.
        if (oldWidth == width) return;

        boolean hidden = isColumnAutoFit(columnIndex);
        cellTable.setColumnWidth(columnIndex, width, animated);
        cachedCol = -1;
        markDirty(8L);

        if (compoundEdit != null) {
            // Columns go into the undo entry as -columnIndex - 1, so column 0 becomes -1 and never
            // meets the positive row numbers that setRowHidden records.
            compoundEdit.addEdit(new CellFlagUndo(this, -columnIndex - 1, false, oldWidth, hidden, false));
        }
    }

    /**
     * Sets the height of the row and the flag kept with it, as setColumnWidth does for a column;
     * the old height and hidden state go into the undo entry.
     */
    public void changeRowHeight(int row, int height, boolean flag, CompoundEdit compoundEdit) {
        if (height > defaultWidth) height = defaultWidth;

        int oldHeight = getRowHeightAt(row, true);
        if (oldHeight == height) return;

        boolean hidden = isRowHidden(row);
        cellTable.setRowSize(row, height, flag);
        cachedHeight = -1;
        markDirty(4L);

        if (compoundEdit != null) {
            // Rows go into the undo entry as row + 1, the positive counterpart of the columns.
            compoundEdit.addEdit(new CellFlagUndo(this, row + 1, false, oldHeight, hidden, false));
        }
    }

    /**
     * Setter for column widths.
     * @param ranges the cell ranges
     * @param width the column width
     * @param animated the flag kept with the width
     * @param compoundEdit the compound edit
     */
    @Override
    public void setColumnWidths(CellRange[] ranges, int width, boolean animated, CompoundEdit compoundEdit) {
        for (int k = ranges.length - 1; k >= 0; k--) {
            CellRange range = ranges[k];
            // A range over all 16384 columns changes the default width and then sets every listed
            // column to it.
            if (range.getStartColumn() == 0 && range.getEndColumn() == 16383) {
                if (compoundEdit != null) {
                    compoundEdit.addEdit(new DefaultWidthUndo(this, borderWidth, anchorType, false));
                }
                updateBorderWidth(width, null);
                updateAnchorFlag(animated);
                for (int c = getColumnCount() - 1; c >= 0; c--) {
                    setColumnWidth(c, width, animated, compoundEdit);
                }
                break;
            }

            int first = range.getFirstColumn();
            int last = range.getLastColumn();
            // For ranges wider than 8191 columns it is cheaper to turn the new width into the
            // default than to touch each column inside.
            if (last - first + 1 > 8191) {
                // Wide range: make its width the default, pin the columns outside it
                // to the old default and clear explicit widths inside it
                if (compoundEdit != null) {
                    compoundEdit.addEdit(new CellRangeUndo(this, -1, 0, -1, 16383));
                    compoundEdit.addEdit(new DefaultWidthUndo(this, borderWidth, anchorType, false));
                }
                int defaultWidth = getColumnWidthDefault();
                boolean autoFit = isAutoFitFlag();
                // Columns outside the range that use the default keep the old width by being
                // pinned to it before the default changes. This must run before updateBorderWidth.
                for (int c = 16383; c > last; c--) {
                    SheetNumber attr = getCellAttribute(c);
                    if (attr == null || attr.getAlign(true) == -1) {
                        cellTable.setColumnWidth(c, defaultWidth, attr != null ? attr.isItalic() : autoFit);
                    }
                }
                for (int c = first - 1; c >= 0; c--) {
                    SheetNumber attr = getCellAttribute(c);
                    if (attr == null || attr.getAlign(true) == -1) {
                        cellTable.setColumnWidth(c, defaultWidth, attr != null ? attr.isItalic() : autoFit);
                    }
                }
                // Explicit widths inside the range are cleared with -1 so those columns take the
                // new default.
                for (int c = last; c >= first; c--) {
                    SheetNumber attr = getCellAttribute(c);
                    if (attr != null && attr.getAlign(true) != -1) {
                        cellTable.setColumnWidth(c, -1, animated);
                    }
                }
                updateBorderWidth(width, null);
                updateAnchorFlag(animated);
            } else {
                for (int c = last; c >= first; c--) {
                    setColumnWidth(c, width, animated, compoundEdit);
                }
            }
        }
        sheet.fireValueActionOnCells(new SheetModel2[]{this}, ranges,
                new int[]{width, animated ? 1 : 0}, 15, false, compoundEdit);
        markDirty(8L);
    }

    // Sum of all column widths in range
    @Override
    public int getColumnsWidth(int startCol, int endCol, float scale) {
        if (scale == 0) scale = scaleY;
        // At scale 1 a full-width span comes from the cached total width.
        if (scale == 1f && endCol - startCol == 16383) return getCachedWidth();
        int limit = getColumnCountForRow(-1);
        if (limit < startCol) {
            // Past the last used column every column has the same width, so one width times the
            // count gives the total.
            return (endCol - startCol + 1) * (int) (getColumnWidthAt(startCol) * scale + 0.5);
        }
        int total = 0;
        if (limit < endCol) {
            // The tail past the limit is counted with one column's width, and the loop below then
            // sums only the used columns.
            total = (endCol - limit) * (int) (getColumnWidthAt(endCol) * scale + 0.5);
            endCol = limit;
        }
        for (int c = startCol; c <= endCol; c++) {
            total += (int) (getColumnWidthAt(c) * scale + 0.5);
        }
        return total;
    }

    @Override
    public float getScaledWidth(int col, float scale) {
        int width = -1;
        if (cellTable != null) {
            SheetNumber attr = cellTable.getColumnHeader(col);
            if (attr != null) {
                width = attr.getWidth();
                if (width == 0) return 0;
            } else if ((flags & 0x02) != 0) {
                return 0;
            }
        }
        return (width < 0 ? getColumnWidthDefault() : width) * (scale == 0 ? scaleY : scale);
    }

    @Override
    public int getScaledColumnWidth(int col, int pane) {
        return (int) (getColumnWidthAt(col) * Math.min(scaleX, scaleY) * getScaleFactorAt(pane) + 0.5);
    }

    @Override
    public int getColumnWidthAt(int col) {
        return getColumnWidthAt(col, false);
    }

    /**
     * Getter for the width of a column.
     * @param col the column
     * @param raw whether to use the raw column value
     * @return the column width
     */
    @Override
    public int getColumnWidthAt(int col, boolean raw) {
        if (cellTable == null) {
            return getColumnWidthDefault();
        }
        SheetNumber attr = cellTable.getColumnHeader(col);
        if (attr == null) {
            // Columns not listed take the default width, or 0 when default columns are hidden; raw
            // skips that hidden check.
            return !raw && isWrapColumns() ? 0 : getColumnWidthDefault();
        }
        return attr.getAlign(raw) == -1 ? getColumnWidthDefault() : attr.getAlign(raw);
    }

    @Override
    public void setRowHidden(int row, boolean hidden, CompoundEdit compoundEdit) {
        boolean wasHidden = isRowHidden(row);
        if (wasHidden == hidden) {
            return;
        }
        // Changing one row drops the cached row count and height, so they are worked out again on
        // the next read.
        rowScanState = hidden ? (byte) 1 : 0;
        cachedRowCount = 0;
        cellTable.setRowHeaderState(row, hidden);
        cachedHeight = -1;
        markDirty(16L);
        if (compoundEdit != null) {
            // Rows go into the undo entry as row + 1, so row 0 becomes 1 and stays clear of the
            // negative column numbers.
            compoundEdit.addEdit(new CellFlagUndo(this, row + 1, wasHidden, 0, false, true));
        }
    }

    /**
     * Setter for rows hidden.
     * @param ranges the cell ranges
     * @param hidden whether to hide the rows
     * @param compoundEdit the compound edit
     */
    @Override
    public void setRangesRowHidden(CellRange[] ranges, boolean hidden, CompoundEdit compoundEdit) {
        // Events stay off while many rows change and come back in finally, even when a call
        // throws.
        boolean prev = sheet.isEventsEnabled();
        sheet.getDocument().setUpdatesEnabled(false);

        try {
            for (int k = ranges.length - 1; k >= 0; k--) {
                CellRange range = ranges[k];
                // For all 1048576 rows the hidden state of default rows flips with one flag, and
                // then only the listed rows are set one by one.
                if (range.getStartRow() == 0 && range.getEndRow() == 1048575) {
                    if (isWrapRows() != hidden) {
                        if (compoundEdit != null) {
                            compoundEdit.addEdit(new WrapEdit(this, flags, true));
                        }
                        setWrapRows(hidden);
                    }
                    int i = cellTable.getRowHeaderCount() - 1;
                    while (true) {
                        if (i < 0) {
                            // On unhide, rows up to the max row that still read as hidden are
                            // shown one at a time.
                            if (!hidden) {
                                for (int last = Math.min(range.getEndRow(), getMaxRow()); last >= range.getStartRow(); last--) {
                                    if (isRowHidden(last) != hidden) {
                                        setRowHidden(last, hidden, compoundEdit);
                                    }
                                }
                            }
                            // This branch returns straight away, so the event and dirty mark are
                            // sent here and not by the code after the loop.
                            sheet.fireValueActionOnCells(new SheetModel2[]{this}, ranges, hidden, 10, false, compoundEdit);
                            markDirty(16L);
                            return;
                        }
                        if (cellTable.getRowHeader(i) != null) {
                            setRowHidden(i, hidden, compoundEdit);
                        }
                        i--;
                    }
                } else {
                    if (compoundEdit != null) {
                        // Partial ranges store one range-wide undo entry; the rows inside are
                        // changed with a null edit, so they add no entry of their own.
                        compoundEdit.addEdit(new SheetStateUndo(this, range.getStartRow(), range.getEndRow(), (byte) 1));
                    }
                    int start = range.getStartRow();
                    for (int r = range.getEndRow(); r >= start; r--) {
                        if (isRowHidden(r) != hidden) {
                            setRowHidden(r, hidden, null);
                        }
                    }
                }
            }
            sheet.fireValueActionOnCells(new SheetModel2[]{this}, ranges, hidden, 10, false, compoundEdit);
            markDirty(16L);
        } finally {
            sheet.getDocument().setUpdatesEnabled(prev);
        }
    }

    /**
     * Returns whether row hidden.
     * @param row the row
     * @return true if row hidden
     */
    @Override
    public boolean isRowHidden(int row) {
        // Rows outside 0..1048575, or no cell table, read as shown.
        if (cellTable != null && row >= 0 && row <= 1048575) {
            SheetNumber attr = cellTable.getRowHeader(row);
            return attr != null ? attr.isBold() : isWrapRows();
        } else {
            return false;
        }
    }

    /**
     * Setter for column hidden.
     * @param col the column
     * @param hidden whether to hide the column
     * @param compoundEdit the compound edit
     */
    @Override
    public void setColumnHidden(int col, boolean hidden, CompoundEdit compoundEdit) {
        boolean wasHidden = isColumnHidden(col);
        if (wasHidden == hidden) {
            return;
        }
        colScanState = hidden ? (byte) 1 : 0;
        cachedColCount = 0;
        cellTable.setColumnAttribute(col, hidden);
        cachedCol = -1;
        RangeHelper.onColumnHidden(col, this);
        markDirty(32L);
        if (compoundEdit != null) {
            compoundEdit.addEdit(new CellFlagUndo(this, -col - 1, wasHidden, 0, false, true));
        }
    }

    /**
     * Setter for columns hidden.
     * @param ranges the cell ranges
     * @param hidden whether to hide the columns
     * @param compoundEdit the compound edit
     */
    @Override
    public void setColumnsHidden(CellRange[] ranges, boolean hidden, CompoundEdit compoundEdit) {
        for (int k = ranges.length - 1; k >= 0; k--) {
            CellRange range = ranges[k];
            if (range.getStartColumn() == 0 && range.getEndColumn() == 16383) {
                if (compoundEdit != null) {
                    compoundEdit.addEdit(new WrapEdit(this, flags, false));
                }
                // For all columns the hidden state of default columns flips with one flag, and
                // then the listed columns are set.
                setWrapColumns(hidden);
                int i = cellTable.getColumnHeaderCount() - 1;
                while (true) {
                    if (i < 0) {
                        if (!hidden) {
                            for (int last = Math.min(range.getEndColumn(), getColumnCount() - 1); last >= range.getStartColumn(); last--) {
                                setColumnHidden(last, hidden, compoundEdit);
                            }
                        }
                        sheet.fireValueActionOnCells(new SheetModel2[]{this}, ranges, hidden, 12, false, compoundEdit);
                        return;
                    }
                    if (cellTable.getColumnHeader(i) != null) {
                        setColumnHidden(i, hidden, compoundEdit);
                    }
                    i--;
                }
            } else if (hidden) {
                for (int c = range.getEndColumn(); c >= range.getStartColumn(); c--) {
                    setColumnHidden(c, hidden, compoundEdit);
                }
            } else {
                // This bound is getColumnCount(), while the whole-sheet branch above uses
                // getColumnCount() - 1.
                for (int last = Math.min(range.getEndColumn(), getColumnCount()); last >= range.getStartColumn(); last--) {
                    setColumnHidden(last, hidden, compoundEdit);
                }
            }
        }
        sheet.fireValueActionOnCells(new SheetModel2[]{this}, ranges, hidden, 12, false, compoundEdit);
    }

    /**
     * Returns whether column hidden.
     * @param col the column
     * @return true if column hidden
     */
    @Override
    public boolean isColumnHidden(int col) {
        if (cellTable != null && col >= 0 && col <= 16383) {
            SheetNumber attr = cellTable.getColumnHeader(col);
            return attr != null ? attr.isBold() : isWrapColumns();
        } else {
            return false;
        }
    }

    /**
     * Checks if row auto fit.
     *
     * @param row the row
     * @return true if row auto fit
     */
    @Override
    public boolean isRowAutoFit(int row) {
        return cellTable.isRowAutoFit(row);
    }

    /**
     * Returns whether auto fit flag.
     *
     * @return true if auto fit flag
     */
    @Override
    public boolean isAutoFitFlag() {
        // True only while bit 2 of anchorType is set.
        if ((anchorType & 2) != 0) return true;
        return false;
    }

    /**
     * Checks if column auto fit.
     *
     * @param col the column
     * @return true if column auto fit
     */
    @Override
    public boolean isColumnAutoFit(int col) {
        return cellTable.isColumnAutoFit(col);
    }

    /**
     * Reset row heights.
     * @param compoundEdit the compound edit
     */
    @Override
    public void resetRowHeights(CompoundEdit compoundEdit) {
        Vector ranges = getObjectList();
        for (int k = ranges.size() - 1; k >= 0; k--) {
            CellRange range = (CellRange) ranges.elementAt(k);
            // Resetting the whole row span also clears the flag that hides default rows.
            if (range.getStartRow() == 0 && range.getEndRow() == 1048575 && isWrapRows()) {
                if (compoundEdit != null) {
                    compoundEdit.addEdit(new WrapEdit(this, flags, true));
                }
                setWrapRows(false);
            }
            for (int r = range.getEndRow(); r >= range.getStartRow(); r--) {
                // Only listed rows can hold a height that differs from the default, so the rest
                // are skipped.
                if (cellTable.getRowHeader(r) != null) {
                    setRowHeight(r, getLineWidth(), true, compoundEdit);
                }
            }
        }
        RangeHelper.onRowHeightsReset(ranges, this);
        RowHeaderNotifier.refresh(sheet.getDocument());
    }

    /**
     * Reset column widths.
     * @param compoundEdit the compound edit
     */
    @Override
    public void resetColumnWidths(CompoundEdit compoundEdit) {
        Vector ranges = getObjectList();
        for (int k = ranges.size() - 1; k >= 0; k--) {
            CellRange range = (CellRange) ranges.elementAt(k);
            if (range.getStartColumn() == 0 && range.getEndColumn() == 16383 && isWrapColumns()) {
                if (compoundEdit != null) {
                    compoundEdit.addEdit(new WrapEdit(this, flags, false));
                }
                setWrapColumns(false);
            }
            for (int c = range.getEndColumn(); c >= range.getStartColumn(); c--) {
                // Columns already at the default width are skipped, so they add no undo entry.
                if (getColumnWidthAt(c, true) != getColumnWidthDefault()) {
                    setColumnWidth(c, getColumnWidthDefault(), true, compoundEdit);
                }
            }
        }
        RangeHelper.onColumnWidthsReset(ranges, this);
        ColumnHeaderNotifier.refresh(sheet.getDocument());
    }

    /**
     * Setter for border width.
     * @param width the column width
     * @param compoundEdit the compound edit
     */
    @Override
    public void setColumnWidth(int width, CompoundEdit compoundEdit) {
        if (width != getColumnWidthDefault()) {
            updateBorderWidth(width, compoundEdit);
        }
    }

    // Re-applies the saved default row height and column width
    protected void restoreDefaults() {
        // lastEditIndex and borderWidth hold the saved default row height and column width.
        setLineWidth(lastEditIndex);
        updateBorderWidth(borderWidth, null);
    }

    @Override
    public int getLastRow() {
        return cellTable.getMaxRows() - 1;
    }

    @Override
    public int getLastColumn() {
        return cellTable.getColumnExtent();
    }

    @Override
    public int getLastColumnInRow(int row) {
        return cellTable.getColumnsInRow(row + 1);
    }

    /** The first used column of the row, counted from 1 as the grid stores it; -1 when the row is empty. */
    @Override
    public int getColumnStart(int row) {
        return cellTable.firstYAt(row + 1);
    }

    /** The row and column of the first cell with content, row by row; null on an empty sheet. */
    @Override
    public int[] getStartCell() {
        return cellTable.findFirstCell();
    }

    @Override
    public int getUsedRowCount() {
        return cellTable.getLastRowWithData();
    }

    /** The sheet rows up to the last one that holds a cell (the grid counts rows from 1). */
    @Override
    public int getContentRowCount() {
        return Math.max(cellTable.getMaxRows(), 0);
    }

    /**
     * -1 for a hidden row; else the columns up to the last one of the row that holds content
     * (0 for an empty row).
     */
    @Override
    public int getRowState(int row) {
        if (isRowHidden(row)) {
            return -1;
        }
        // The grid counts rows and columns from 1, so its last column is the sheet's count.
        return Math.max(cellTable.getLastColumnInRow(row + 1), 0);
    }

    @Override
    public int findRow(int row) {
        return findRow(row, row);
    }

    @Override
    public int findRow(int startRow, int endRow) {
        return findRow(startRow, endRow, true);
    }

    /**
     * Find row.
     * @param startRow the start row
     * @param endRow the end row
     * @param forward whether the search is forward
     * @return the found row index
     */
    @Override
    public int findRow(int startRow, int endRow, boolean forward) {
        // The cell table counts from 1, so every index passed to it here is shifted by one.
        return cellTable.findRowBoundary(startRow + 1, endRow + 1, forward);
    }

    /** The first row at or below row that holds a cell; -1 when no row below holds one. */
    @Override
    public int nextRow(int row) {
        // The grid stores row r at r + 1 and keeps the row format records at column 0.
        int x = cellTable.firstXFrom(Math.max(row, 0) + 1);
        return x < 1 ? -1 : x - 1;
    }

    /** The first column at or right of col in the row that holds a cell; -1 when none does. */
    @Override
    public int nextCol(int row, int col) {
        int y = cellTable.firstYFrom(row + 1, Math.max(col, 0) + 1);
        return y < 1 ? -1 : y - 1;
    }

    @Override
    public int getWidth() {
        return cellTable.getRowHeaderCount();
    }

    @Override
    public int getRowOffset(int row) {
        return cellTable.getRowOffset(row + 1);
    }

    @Override
    public int getMaxRow() {
        return cellTable.getMaxRows();
    }

    /** The number of columns up to the last one that holds a cell. */
    public int getMaxColumn() {
        return cellTable.getMaxColumns();
    }

    /** The sheet's bounds as a range: rows 0 to the row limit, columns 0 to the column limit. */
    @Override
    public CellRange getLimits() {
        return new CellRange(0, 0, getRowLimit(), getColumnLimit());
    }

    @Override
    public int getRowLimit() {
        // While activeId is 1 or more the full sheet bound is used in place of the table's own
        // limit.
        return activeId >= 1 ? 1048575 : cellTable.getRowLimit();
    }

    /**
     * Find last row in range.
     * @param startRow the start row
     * @param endRow the end row
     * @return the found row index
     */
    @Override
    public int findLastRowInRange(int startRow, int endRow) {
        int last;
        if (startRow < 0) {
            if (endRow < 0) {
                last = cellTable.getLastRowWithData();
            } else {
                last = cellTable.findRowBoundary(1, endRow + 1, true);
            }
        } else {
            int e = endRow < 0 ? 16384 : endRow + 1;
            last = cellTable.findRowBoundary(startRow + 1, e, true);
        }
        // Results at or past the last sheet row are capped there, and extensions are not asked.
        if (last >= 1048575) return 1048575;

        // Extensions can only make the result larger, and a negative bound means the full sheet
        // span.
        if (extensions != null) {
            if (startRow < 0) startRow = 0;
            if (endRow < 0) endRow = 1048575;
            for (int k = extensions.size() - 1; k >= 0; k--) {
                int extent = ((CellOperations) extensions.get(k)).countRows(this, startRow, endRow);
                if (extent > last) last = extent;
            }
            return last;
        }
        return last;
    }

    @Override
    public int getContentSpan(int row, int col) {
        return cellTable.getContentSpan(row + 1, col + 1);
    }

    @Override
    public int findContentRow(int startRow, int endRow, int startCol, int endCol) {
        return cellTable.findContentRow(startRow + 1, endRow + 1, startCol + 1, endCol + 1);
    }

    // Same as getContentSpan
    @Override
    public int getOccupiedSpan(int row, int col) {
        return cellTable.getContentSpan(row + 1, col + 1);
    }

    /**
     * Find last row in.
     * @param row the row
     * @param col the column
     * @return the found row index
     */
    @Override
    public int findLastRowIn(int row, int col) {
        return cellTable.findLastRowIn(row + 1, col + 1);
    }

    @Override
    public int getUsedColumns() {
        return cellTable.getLastColumnWithData();
    }

    /**
     * Find column.
     * @param row the row
     * @param col the column
     * @return the found column index
     */
    @Override
    public int findColumn(int row, int col) {
        return findColumn(row, col, true);
    }

    /**
     * Find column.
     * @param row the row
     * @param col the column
     * @param forward whether the search is forward
     * @return the found column index
     */
    @Override
    public int findColumn(int row, int col, boolean forward) {
        return cellTable.findColumnBoundary(row + 1, col + 1, forward);
    }

    @Override
    public int findColumn(int col) {
        return findColumn(col, col);
    }

    @Override
    public int getColumnCount() {
        return cellTable.getColumnHeaderCount();
    }

    /**
     * Getter for column count for row.
     * @param row the row
     * @return the column count for row
     */
    @Override
    public int getColumnCountForRow(int row) {
        return cellTable.getColumnCountForRow(row + 1);
    }

    @Override
    public int getOccupiedColumns(int row, int col) {
        return cellTable.getOccupiedColumns(row + 1, col + 1);
    }

    @Override
    public int getMaxSize() {
        return cellTable.getMaxColumns();
    }

    @Override
    public int getColumnLimit() {
        return activeId >= 1 ? 16383 : cellTable.getColumnLimit();
    }

    /**
     * Find column in range.
     * @param row the row
     * @param col the column
     * @return the found column index
     */
    @Override
    public int findColumnInRange(int row, int col) {
        int found;
        if (row < 0) {
            if (col < 0) {
                found = cellTable.getLastColumnWithData();
            } else {
                found = cellTable.findColumnBoundary(1, col + 1, true);
            }
        } else {
            int e = col < 0 ? 1048576 : col + 1;
            found = cellTable.findColumnBoundary(row + 1, e, true);
        }
        // Results at or past the last sheet column are capped there, and extensions are not asked.
        if (found >= 16383) return 16383;

        if (extensions != null) {
            if (row < 0) row = 0;
            if (col < 0) col = 16383;
            for (int k = extensions.size() - 1; k >= 0; k--) {
                int extent = ((CellOperations) extensions.get(k)).countColumns(this, row, col);
                if (extent > found) found = extent;
            }
            return found;
        }
        return found;
    }

    /**
     * Getter for max column in.
     * @param row the row
     * @param col the column
     * @param startRow the start row
     * @param endRow the end row
     * @return the max column in
     */
    @Override
    public int getMaxColumnIn(int row, int col, int startRow, int endRow) {
        return cellTable.getMaxColumnIn(row + 1, col + 1, startRow + 1, endRow + 1);
    }

    @Override
    public int getRangeSize(int row, int col) {
        return cellTable.getRangeSize(row + 1, col + 1);
    }

    @Override
    public int getRowSize(int row) {
        return cellTable.getRowSize(row + 1);
    }

    /**
     * Getter for row slot count.
     * @param row the row
     * @return the row slot count
     */
    @Override
    public int getRowSlotCount(int row) {
        return cellTable.getRowSlotCount(row + 1);
    }

    @Override
    public int getColumnsInRowCount(int row) {
        return cellTable.getRowSize( row + 1);
    }

    // Level of the anchor stored for the cell, or 0 if there is none
    @Override
    public int getShapeLevel(int row, int col) {
        AttributeTable table = getAttributeTable(row);
        if (table != null) {
            ShapeAnchor anchor =
                    (ShapeAnchor) table.getEntry(col);
            return anchor == null ? 0 : anchor.getLevel();
        }
        return 0;
    }

    @Override
    public int getShapePosition(int row, int col) {
        AttributeTable table = getAttributeTable(row);
        if (table != null) {
            ShapeAnchor anchor =
                    (ShapeAnchor) table.getEntry(col);
            return anchor == null ? 0 : anchor.getPosition();
        }
        return 0;
    }

    @Override
    public int getShapeStartIndex(int row, int col) {
        AttributeTable table = getAttributeTable(row);
        if (table != null) {
            ShapeAnchor anchor =
                    (ShapeAnchor) table.getEntry(col);
            return anchor == null ? 0 : anchor.getStartIndex();
        }
        return 0;
    }

    @Override
    public void setShapeAttributeRange(int row, int start, int end) {
        AttributeTable table = getAttributeTable(row);
        // The table is used without a null check, unlike the shape getters above.
        table.setRange(start, end);
    }

    @Override
    public int[] getMaxExtent() {
        if(fillStyles == null){
            return null;
        }
        int l = fillStyles.length;

        int x_resu = 0;
        int y_resu = 0;

        int x_tmp;
        int y_tmp;

        int[] x;
        int[] y;

        Rectangle[] rects;

        for (int i = 0; i < l; i++) {
            x_tmp = fillStyles[i].getAnchorX();
            if (x_resu < x_tmp) {
                x_resu = x_tmp;
            }

            y_tmp = fillStyles[i].getAnchorY();
            if (y_resu < y_tmp) {
                y_resu = y_tmp;
            }

            x = fillStyles[i].getPointsX();
            y = fillStyles[i].getPointsY();

            if (x != null && x.length > 0) {
                for (int n = x.length - 1; n >= 0; n--) {
                    if (x[n] > x_resu) {
                        x_resu = x[n];
                    }

                    if (y[n] > y_resu) {
                        y_resu = y[n];
                    }
                }
            }

            rects = fillStyles[i].getRects();
            if (rects != null && rects.length > 0) {
                for (int n = rects.length - 1; n >= 0; n--) {
                    if (rects[n].width > x_resu) {
                        x_resu = rects[n].width;
                    }

                    if (rects[n].height > y_resu) {
                        y_resu = rects[n].height;
                    }
                }
            }
        }

        return new int[]{x_resu, y_resu};
    }

    @Override
    public int getCellValue2(int nRow, int nColumn) {
        AttributeTable temp = getAttributeTable(nRow);
        if (temp != null) {
            ShapeAnchor ptemp = ((ShapeAnchor) temp.getEntry(nColumn));
            return (ptemp == null ? 0 : ptemp.getEndIndex());
        }
        return 0;
    }

    /**
     * 设置单元格属性
     */
    @Override
    public void setCellFlags(int row, int column, int nNewFlags) {
        getAttributeTable(row).setFlags(column, nNewFlags);
    }

    /**
     * 获取表格中某行单元格的数目
     */
    @Override
    public int getCellLength(int nRow) {
        return getAttributeTable(nRow).getLength();
    }

    /**
     * 获取表格中某行单元格项的Array长度
     */
    @Override
    public int getCellCapacity(int nRow) {
        return getAttributeTable(nRow).getCapacity();
    }

    /**
     * 获取某单元格属性
     */
    @Override
    public int getCellStatus(int nRow) {
        AttributeTable temp = getAttributeTable(nRow);
        return temp != null ? temp.getStatus() : 0;
    }

    /**
     * 获取某行属性表中信息的长度
     */
    @Override
    public int getCellExtent(int nRow) {
        return getAttributeTable(nRow).getExtent();
    }

    /**
     * 设置表格中的单元格
     */
    @Override
    public void setCellObject(int nRow, SheetNumber oCell) {
        cellTable.setColumnHeader(nRow, oCell);
    }

    /**
     * 获取表格中的单元格
     */
    @Override
    public SheetNumber getCellObject(int nRow) {
        return cellTable.getColumnHeader(nRow);
    }

    /**
     * 设置某单元格属性
     */
    @Override
    public void setCellAttribute(int nRow, SheetNumber oCellAttr) {
        cellTable.setRowHeader(nRow, oCellAttr);
    }

    /**
     * 获取某单元格属性
     */
    @Override
    public SheetNumber getCellAttribute(int nRow) {
        return cellTable.getRowHeader(nRow);
    }

    // 基本操作

    /**
     * 给出区域中各单元格补充公有属性信息
     *
     * @param aStartRow    区域起始行
     * @param aStartColumn 区域起始列
     * @param aEndRow      区域终止行
     * @param aEndColumn   区域终止列
     * @param aCellAttr    需要添加的单元格属性
     */
    @Override
    public void setRangeBorder(int aStartRow, int aStartColumn, int aEndRow, int aEndColumn,
                          BorderState aCellAttr, CompoundEdit anUndo) {
        if (isRangeLocked(aStartRow, aStartColumn, aEndRow, aEndColumn, false)) {
            return;
        }
        if (aCellAttr == null) {
            return;
        } else {
            int num = (aEndRow - aStartRow + 1) * (aEndColumn - aStartColumn + 1);
            if (num > 256 && MessageBox.prompt("w20493") != 0) {
                return;
            }
        }
        if (anUndo != null) {
            anUndo.addEdit(new CellRangeUndo(this, aStartRow, aStartColumn, aEndRow, aEndColumn));
        }

        String obj = aCellAttr.getText();
        if (obj != null && obj.length() != 0
                && !obj.equals("<<在文档中选定的内容>>")) {   //选定内容不添加到单元格中
            if (!obj.equals(getCellContent(aStartRow, aStartColumn))) {
                try {
                    Object value = sheet.isTextCell(this, aStartRow, aStartColumn)
                            ? obj : FormulaUtil.parseValue(obj, this, aStartRow, aStartColumn);
                    if (value instanceof String) {
                        if (SheetUtils.isTextLiteral((String) value)) {

                            CellStyle2 str_style = new CellStyle2(sheet.getDocument());
                            str_style.forceText = true;
                            str_style.quotePrefix = true;
                            RangeStyler.applyStyle(sheet, this, aStartRow, aStartColumn, aEndRow, aEndColumn,
                                    str_style, null);
                            value = ((String) value).substring(1);
                        }
                    } else if (value instanceof SheetStorage) {
                        //  公式源码值
                        CalcFactory.getEvaluator(this.getSheet(), null);
                        CellEvaluator.recalcCell(((SheetStorage) value), this, aStartRow, aStartColumn);
                    }

                    setCellValue(aStartRow, aStartColumn, value);
                } catch (Exception e) {
                }
            }
        }

        int anAttributeAddOn = this.indexOfBorderState(aCellAttr);
        int nRow, nColumn;
        CellData oCell;
        for (nRow = aEndRow; nRow >= aStartRow; nRow--) {
            for (nColumn = aEndColumn; nColumn >= aStartColumn; nColumn--) {
                oCell = getCellObject(nRow, nColumn);
                if (oCell == null) oCell = new StyledCell(null, -1);
                else {
                    Object content = oCell.getContent();
                    if(content instanceof RowSpanElement){
                        oCell = oCell.withContent(SheetUtils.toPlainContent((RowSpanElement) content));
                    }
                }
                oCell = oCell.withAttribute(32715, anAttributeAddOn);
                setCellObject(nRow, nColumn, oCell);
            }
        }

        ((StyleManager) sheet.findEntry(1)).applyHyperlink(this, aStartRow, aStartColumn, aEndRow, aEndColumn);

        fitRowsWithEdit(aStartRow, aEndRow, anUndo);

        sheet.fireValueAction(this, new CellRange[]{new CellRange(aStartRow, aStartColumn, aEndRow, aEndColumn)},
                "INSERT_HYPERLINK", 25, false, anUndo);

        markDirty(2L);

        CellSyncSender.broadcastIntsGridWith(sheet, String.valueOf('\u0002'), new int[]{sheetIndex},
                new int[][]{{aStartRow, aStartColumn, aEndRow, aEndColumn}},
                null, aCellAttr);

        ColorSetter.apply(sheet.getEventSource(), aCellAttr);
    }

    /**
     * 清除区域内容
     */
    @Override
    public void clearRangeValues(int aStartRow, int aStartColumn, int aEndRow, int aEndColumn, CompoundEdit anUndo) {
        if (anUndo != null) {
            anUndo.addEdit(new CellRangeUndo(this, aStartRow, aStartColumn, aEndRow, aEndColumn));
        }
        int row;
        int column;
        // 行数较多时用区域迭代器遍历
        if (aEndRow - aStartRow + 1 > 16383) {
            for (RangeIterator it = getRangeView(aStartRow, aStartColumn, aEndRow, aEndColumn);
                 it.hasNext(); ) {
                CellData obj = (CellData) it.next();
                if (!SheetUtils.isValidIndex((obj.getAttribute(32715)))) {
                    continue;
                }
                clearCell(it.startIndex(), it.endIndex());
            }
        } else {
            for (row = aEndRow; row >= aStartRow; row--) {
                for (column = aEndColumn; column >= aStartColumn; column--) {
                    if (!SheetUtils.isValidIndex(findCellIndex(row, column, 32715))) {
                        continue;
                    }
                    clearCell(row, column);
                }
            }
        }
        fitRowsWithEdit(aStartRow, aEndRow, anUndo);

        ColorSetter.clear(sheet.getEventSource());
        markDirty(33554432L);
    }

    private void clearCell(int row, int column) {
        CellStyle2 style = null;
        clearCellFormat(row, column);
        style = getCellStyle(row, column);
        int xfIndex1 = -2;
        if (style != null) {
            CellStyle2 tmpStyle = new CellStyle2(sheet.getDocument());
            tmpStyle.locked = style.locked;
            tmpStyle.formulaHidden = style.formulaHidden;
            tmpStyle.quotePrefix = style.quotePrefix;
            tmpStyle.forceText = style.forceText;
            if (keepsAlignment()) {
                tmpStyle.alignment = style.alignment;
                tmpStyle.indent = style.indent;
                tmpStyle.rotation = style.rotation;
                tmpStyle.readingOrder = style.readingOrder;
            }
            if (tmpStyle.isDefined()) {
                xfIndex1 = sheet.getSheetFlags().countStyle(tmpStyle);
            }
        }
        setCellEntry(row, column, xfIndex1);
    }

    @Override
    public void deleteRows(int index, int count) {
        cellTable.deleteColumns(index, count);
        this.rowScanState = 0;
        this.cachedRowCount = 0;
        this.cachedHeight = -1;
        markDirty(64L);
    }

    @Override
    public void deleteColumns(int index, int count) {
        cellTable.deleteColumns2(index, count);
        this.rowScanState = 0;
        this.cachedRowCount = 0;
        this.cachedHeight = -1;
        markDirty(512L);
    }

    private void updateRowRange(int aStartRow, int aEndRow, CompoundEdit anUndo) {
        int anEffectedRows = aEndRow - aStartRow + 1;
        applyRangeEdit(aStartRow, 0, anEffectedRows, 16384, true, anUndo);

        if (hasRowBreaks() || hasColumnBreaks()) {
            ActionList undoAction = PageBreakEditor.create(this).deleteColumns(aStartRow, 0,
                    anEffectedRows, 16384);
            if (anUndo != null) {
                anUndo.addEdit(undoAction);
            }
        }

        SheetViewDialog.updateRange(sheet, sheetIndex, aStartRow, anEffectedRows, true, false);
    }

    private void updateColumnRange(int aStartCol, int aEndCol, CompoundEdit anUndo) {
        int anEffectedCols = aEndCol - aStartCol + 1;

        SheetModel2[] sheetModel = new SheetModel2[1];
        sheetModel[0] = this;
        CellRange[] ranges = new CellRange[1];
        ranges[0] = new CellRange(0, aStartCol, 1048575, aEndCol);
        sheet.fireValueActionOnCells(sheetModel, ranges, null, 5, true, anUndo);

        applyRangeEdit(0, aStartCol, 1048576, anEffectedCols, false, anUndo);

        if (hasRowBreaks() || hasColumnBreaks()) {
            ActionList undoAction = PageBreakEditor.create(this).deleteRows(0, aStartCol,
                    1048576, anEffectedCols);
            if (anUndo != null) {
                anUndo.addEdit(undoAction);
            }
        }

        SheetViewDialog.updateRange(sheet, sheetIndex, aStartCol, anEffectedCols, false, false);
        sheet.fireActionOnCells(sheetModel, ranges, 5, anUndo);
    }

    private void updateRectangle(int aStartRow, int aStartCol, int aEndRow, int aEndCol,
                                 CompoundEdit anUndo) {
        int anEffectedRows = aEndRow - aStartRow + 1;
        int anEffectedCols = aEndCol - aStartCol + 1;

        SheetModel2[] sheetModel = new SheetModel2[1];
        sheetModel[0] = this;
        CellRange[] ranges = new CellRange[1];
        ranges[0] = new CellRange(aStartRow, aStartCol, aEndRow, aEndCol);
        sheet.fireValueActionOnCells(sheetModel, ranges, null,
                9, true, anUndo);

        RangeData editRange = TaskFactory.createByType(this, aStartRow, aStartCol, anEffectedRows, anEffectedCols, false);
        applyEdit(editRange, false, anUndo);

        sheet.fireActionOnCells(sheetModel, ranges,
                9, anUndo);

        if (hasRowBreaks() || hasColumnBreaks()) {
            ActionList undoAction = PageBreakEditor.create(this).deleteRows(aStartRow, aStartCol,
                    anEffectedRows, anEffectedCols);
            if (anUndo != null) {
                anUndo.addEdit(undoAction);
            }
        }
        fitRowsWithEdit(aStartRow, aEndRow, anUndo);
    }

    private void updateRectangleWithAnchor(int aStartRow, int aStartCol, int aEndRow, int aEndCol,
                                           CompoundEdit anUndo) {
        int anEffectedRows = aEndRow - aStartRow + 1;
        int anEffectedCols = aEndCol - aStartCol + 1;

        SheetModel2[] sheetModel = new SheetModel2[1];
        sheetModel[0] = this;
        CellRange[] ranges = new CellRange[1];
        ranges[0] = new CellRange(aStartRow, aStartCol, aEndRow, aEndCol);
        sheet.fireValueActionOnCells(sheetModel, ranges, null,
                7, true, anUndo);

        applyRangeEdit(aStartRow, aStartCol, anEffectedRows, anEffectedCols, true, anUndo);

        sheet.fireActionOnCells(sheetModel, ranges,
                7, anUndo);

        if (hasRowBreaks() || hasColumnBreaks()) {
            ActionList undoAction = PageBreakEditor.create(this).deleteColumns(aStartRow, aStartCol,
                    anEffectedRows, anEffectedCols);
            if (anUndo != null) {
                anUndo.addEdit(undoAction);
            }
        }
        int temp = getLastRowInColumns(aStartCol, aEndCol);
        fitRowsWithEdit(aStartRow, (temp >= 0) ? temp : aStartRow, anUndo);
    }

    /**
     * 设置表格中某行的高度
     */
    @Override
    public void setRowSize(int nRow, int nNewSize) {
        cellTable.setRowSize(nRow, nNewSize);
        colScanState = 0;
        cachedColCount = 0;
        this.cachedCol = -1;
        markDirty(128L);
    }

    /**
     * 设置表格中某列的宽度
     */
    @Override
    public void setColumnSize(int nCol, int nNewSize) {
        cellTable.setColumnSize(nCol, nNewSize);
        colScanState = 0;
        cachedColCount = 0;
        this.cachedCol = -1;
        markDirty(1024L);
    }

    /**
     * 设置表格中一个区域的属性
     */
    @Override
    public void setRegionAttr(int nStartRow, int nStartColumn,
                              int nRows, int nColumns) {
        setRegionAttrs(nStartRow, nStartColumn, nRows, nColumns, 0);
    }

    /**
     * 设置表格中一个区域的属性
     */
    @Override
    public void setRegionAttrs(int nStartRow, int nStartColumn,
                               int nRows, int nColumns, int nAttr) {
        cellTable.setRegionAttrs(nStartRow, nStartColumn, nRows, nColumns, nAttr);
        markDirty(256L);
    }

    /**
     * 插入列
     */
    @Override
    public void insertColumns(int aRow, int aCol, int aCount, int aMaxCol) {
        int maxRow = getLastRow();
        cellTable.shiftRange(aRow + 1, aCol + 1, aRow + aCount, aCol + aMaxCol);
        int startRowIndex = maxRow - aCount;
        if (startRowIndex < aRow) {
            startRowIndex = aRow;
        }
        int attr = activeId;
        if (attr == -1) {
            attr = -2;
        }
        int styleIndex;
        int endColIndex = aCol + aMaxCol - 1;
        for (int i = maxRow - 1; i >= startRowIndex; i--) {
            if (getRowStyle(i) != -1) {
                for (int j = aCol; j <= endColIndex; j++) {
                    styleIndex = getColumnStyle(j);
                    if (styleIndex != -1) {
                        setCellEntry(i, j, styleIndex);
                    } else {
                        setCellEntry(i, j, attr);
                    }
                }
            }
        }
        markDirty(2048L);
    }

    /**
     * Removes the block of rows x count cells at (row, column); the cells right of it move left.
     */
    @Override
    public void deleteColumns(int row, int column, int rows, int count) {
        cellTable.moveBlock(row, column, rows, count);
        markDirty(2048L);
    }

    /**
     * Opens a block of rows x columns cells at (row, column); the cells below it move down and
     * the new cells take the formats of the cells above them.
     */
    @Override
    public void insertCellsShiftDown(int row, int column, int rows, int columns) {
        cellTable.cutPaste(row, column, rows, columns, 0);
        markDirty(2048L);
    }

    /**
     * Removes the block of rows x columns cells at (row, column); the cells below it move up.
     */
    @Override
    public void deleteCellsShiftUp(int row, int column, int rows, int columns) {
        // The grid counts rows and columns from 1.
        cellTable.shiftRowsUp(row + 1, column + 1, row + rows, column + columns);
        markDirty(2048L);
    }

    /**
     * 设置表格中一个区域的标志
     */
    @Override
    public void setRegionFlags(int nStartRow, int nStartColumn,
                               int nRows, int nColumns) {
        cellTable.setRegionFlags(nStartRow + 1, nStartColumn + 1, nStartRow + nRows - 1 + 1, nStartColumn + nColumns - 1 + 1);
        markDirty(256L);
    }

    /**
     * 设置区域宽度
     */
    @Override
    public void setRegionWidth(int aStartRow, int aStartCol, int aWidth, int aHeight) {
        cellTable.setRegionWidth(aStartRow, aStartCol, aWidth, aHeight);
        markDirty(2048L);
    }

    // 计算相关的操作

    /**
     * 在某行输入内容后调整行高
     */
    @Override
    public void adjustRowHeight(int aColumn, int aRow, CompoundEdit anUndo) {

        if (isRowHeightLocked(aRow)) {
            return;
        }

        // 计算输入内容的高度
        int newHeight = RowAutoFit.getCellHeight(this, aColumn, aRow);

        // 必要时调整行高
        if ((newHeight) > getRowHeightAt(aRow, true)) {
            changeRowHeight(aRow, newHeight, false, anUndo);

            ((SheetShapeModel) shapeModel).getShapeLayout().relayout(null);
            ActionList undoAction = ((SheetShapeModel) shapeModel).getShapeLayout().createUndo();
            if (anUndo != null) {
                anUndo.addEdit(undoAction);
            }

            RangeHelper.refreshRows(aRow, aRow, this);
        }
    }

    /**
     * 将行高应用到区域记录中的各行
     *
     * @param aHeight 行高，0 表示隐藏
     * @param ranges  行列区域记录
     */
    @Override
    public void setRowHeights(int aHeight, CellRange[] ranges, CompoundEdit anUndo) {
        for (CellRange range : ranges) {
            int startRow = range.getStartRow();
            int colCount = range.getColumnCount();
            int rowCount = range.getRowCount();
            int type = RangeExpander.getDefaultSize(colCount, rowCount);
            switch (type) {
                case 10:
                    for (int row = startRow; row < startRow + rowCount; row++) {
                        if (aHeight == 0) {
                            setRowHidden(row, true, anUndo);
                        } else {
                            if (isRowHidden(row)) {
                                setRowHidden(row, false, anUndo);
                            }
                            changeRowHeight(row, aHeight, true, anUndo);
                        }
                    }
                    break;
                case 20:
                    for (int row1 = startRow; row1 < startRow + rowCount; row1++) {
                        if (aHeight == 0) {
                            setRowHidden(row1, true, anUndo);
                        } else {
                            if (isRowHidden(row1)) {
                                setRowHidden(row1, false, anUndo);
                            }
                            changeRowHeight(row1, aHeight, true, anUndo);
                        }
                    }
                    break;
                case 40:
                    if (aHeight == 0) {
                        setRowHidden(startRow, true, anUndo);
                    } else {
                        if (isRowHidden(startRow)) {
                            setRowHidden(startRow, false, anUndo);
                        }
                        changeRowHeight(startRow, aHeight, true, anUndo);
                    }
                    break;
                case 30:
                case 50:
                    if (aHeight > 0) {
                        if (isWrapColumns()) {
                            if (anUndo != null) {
                                anUndo.addEdit(new WrapEdit(this, flags, false));
                            }
                            setWrapColumns(false);
                        }
                        if (anUndo != null) {
                            anUndo.addEdit(new DefaultWidthUndo(this, borderWidth, anchorType, false));
                        }
                        setRowFlagBit(true);
                        updateBorderWidth(aHeight, null);
                        for (int row = 0; row < cellTable.getRowCount(); row++) {
                            SheetNumber pcell = cellTable.getRowHeader(row);
                            if (pcell == null) {
                                continue;
                            }
                            if (isRowHidden(row)) {
                                setRowHidden(row, false, anUndo);
                            }
                            changeRowHeight(row, aHeight, true, anUndo);
                        }
                    } else {
                        if (anUndo != null) {
                            anUndo.addEdit(new WrapEdit(this, flags, false));
                        }
                        setWrapColumns(true);

                        for (int row1 = cellTable.getRowCapacity() - 1; row1 >= 0; row1--) {
                            SheetNumber pcell = cellTable.getRowHeader(row1);
                            if (pcell == null) {
                                continue;
                            }
                            setRowHidden(row1, true, anUndo);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        sheet.fireActionOnCells(new SheetModel2[]{this}, ranges, 15, anUndo);
        markDirty(8L);
    }

    @Override
    public int getUniformValue() {
        Vector v = getObjectList();
        int[] sameValue = new int[v.size()];

        int value = 0;
        boolean isUniform = true;
        boolean firstHidden = false;
        for (int i = 0, l = v.size(); i < l; i++) {
            CellRange range = (CellRange) v.elementAt(i);
            int row1 = range.getStartRow();
            int cols = range.getColumnCount();
            int rows = range.getRowCount();
            switch (RangeExpander.getDefaultSize(cols, rows)) {
                case 10:
                case 20:
                case 40:
                    if (cellTable.getRowHeader(row1) != null) {
                        firstHidden = isRowHidden(row1);
                        if (firstHidden) {
                            value = 0;
                        } else {
                            value = getRowHeightAt(row1, true);
                        }
                    } else {
                        value = getLineWidth();
                    }
                    for (int k = row1 + 1; k < row1 + rows; k++) {
                        if (cellTable.getRowHeader(k) == null) {
                            int defaultRowHeight = getLineWidth();
                            if (defaultRowHeight != value) {
                                isUniform = false;
                                break;
                            }
                        } else {
                            boolean isHidden = isRowHidden(k);
                            if (isHidden != firstHidden) {
                                isUniform = false;
                                break;
                            }
                            int content_h = 0;
                            if (!isHidden) {
                                content_h = getRowHeightAt(k, true);
                            }
                            if (content_h != value) {
                                isUniform = false;
                                break;
                            }
                        }
                    }
                    break;
                case 30:
                case 50:
                    if (!isWrapColumns()) {
                        value = getColumnWidthAt(0);

                        for (int i1 = 1; i1 <= 16383; ++i1) {
                            int content_w = getColumnWidthAt(i1);
                            if (content_w != value) {
                                isUniform = false;
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            if (!isUniform) {
                return -1;
            }

            if (i == 0){
                sameValue[i] = value;
            } else {
                for (int n = 0; n < i; n++) {
                    if (value != sameValue[n]) {
                        return -1;
                    }
                    if (n == i - 1) {
                        sameValue[n + 1] = value;
                    }
                }
            }
        }
        return value;
    }

    /**
     * @param aWidth 列宽，0 表示隐藏
     * @param ranges 需要处理的行列范围记录
     */
    @Override
    public void setColumnWidths(int aWidth, CellRange[] ranges, CompoundEdit anUndo) {
        boolean isNotify = sheet.isEnabled();
        sheet.setEnabled(false);
        try {
            for (CellRange range : ranges) {
                int col_start = range.getStartColumn();
                int cols = range.getColumnCount();
                int rows = range.getRowCount();
                int type = RangeExpander.getDefaultSize(cols, rows);
                switch (type) {
                    case 20:
                        for (int column = col_start; column < col_start + cols; column++) {
                            if (aWidth == 0) {
                                setColumnHidden(column, true, anUndo);
                            } else {
                                if (isColumnHidden(column)) {
                                    setColumnHidden(column, false, anUndo);
                                }
                                setColumnWidth(column, aWidth, true, anUndo);
                            }
                        }
                        break;
                    case 30:
                        if (aWidth == 0) {
                            for (int r_c = col_start; r_c < col_start + cols; r_c++) {
                                if (!isColumnHidden(r_c)) {
                                    setColumnHidden(r_c, true, anUndo);
                                }
                            }
                        } else {
                            for (int r_c = col_start; r_c < col_start + cols; r_c++) {
                                if (isColumnHidden(r_c)) {
                                    setColumnHidden(r_c, false, anUndo);
                                }
                                setColumnWidth(r_c, aWidth, true, anUndo);
                            }
                        }
                        break;
                    case 40:
                        if (aWidth == 0) {
                            setColumnHidden(col_start, true, anUndo);
                        } else {
                            if (isColumnHidden(col_start)) {
                                setColumnHidden(col_start, false, anUndo);
                            }
                            setColumnWidth(col_start, aWidth, true, anUndo);
                        }
                        break;
                    case 10:
                    case 50:
                        if (aWidth > 0) {
                            if (isWrapRows()) {
                                if (anUndo != null) {
                                    anUndo.addEdit(new WrapEdit(this, flags, true));
                                }
                                setWrapRows(false);
                            }
                            if (anUndo != null) {
                                anUndo.addEdit(new DefaultWidthUndo(this, lastEditIndex, anchorType, true));
                            }
                            setFlagBit(true);
                            setBaseColumnWidth(aWidth);
                            for (int column = 0, l = cellTable.getColumnCount(); column < l; column++) {
                                SheetNumber pcell = cellTable.getColumnHeader(column);
                                if (pcell == null) {
                                    continue;
                                }
                                if (isColumnHidden(column)) {
                                    setColumnHidden(column, false, anUndo);
                                }
                                setColumnWidth(column, aWidth, true, anUndo);
                            }
                        } else {
                            if (anUndo != null) {
                                anUndo.addEdit(new WrapEdit(this, flags, true));
                            }
                            setWrapRows(true);
                        }
                        break;
                    default:
                        break;
                }
            }
            sheet.fireActionOnCells(new SheetModel2[]{this}, ranges, 13, anUndo);
            markDirty(4L);
        } finally {
            sheet.setEnabled(isNotify);
        }
    }

    @Override
    public void setDefaultRowHeight(int nHeight, CompoundEdit edit) {
        if (nHeight == getLineWidth()) {
            return;
        }
        updateLineWidth(nHeight, edit);
    }

    @Override
    public int getDefaultRowHeight() {
        return getLineWidth();
    }

    @Override
    public void setDefaultColumnWidth(int nWidth, CompoundEdit edit) {
        if (nWidth == getColumnWidthDefault()) {
            return;
        }
        updateBorderWidth(nWidth, edit);
    }

    @Override
    public int getDefaultColumnWidth() {
        return getColumnWidthDefault();
    }

    public RegionSnapshot getOverlay() {
        return bounds;
    }

    public void setOverlay(RegionSnapshot bounds) {
        this.bounds = bounds;
        this.sheet.refresh();
    }

    public ClickRegion[] getRanges() {
        if (this.fillStyles == null)
            this.fillStyles = new ClickRegion[0];
        return this.fillStyles;
    }

    public void setRanges(ClickRegion[] ranges) {
        this.fillStyles = ranges;
        this.sheet.refresh();
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void setHidden(boolean h) {
        hidden = h;
    }

    @Override
    public int getCellWidth(int row) {

        AttributeTable pCellAttr = getAttributeTable(row);

        if (pCellAttr == null) {
            return 0;
        }

        int nAllocated = pCellAttr.getAllocatedCount();

        ShapeAnchor cellObj = (ShapeAnchor) pCellAttr.getEntry(nAllocated);
        return cellObj != null ? cellObj.getTop() : 0;
    }

	/**
	 * 返回所有列的总体宽度，以最高的范围计算
	 * 
	 * @return 总体宽度
	 */
	@Override
	public int getTotalWidth() {
		return computeTotalWidth(sheet.getRevision());
	}

    @Override
    public int getCellHeight(int row) {
        AttributeTable pCellAttr = getAttributeTable(row);
        if (pCellAttr == null) {
            return 0;
        }
        int nAllocated = pCellAttr.getAllocatedCount();
        ShapeAnchor cellObj = (ShapeAnchor) pCellAttr.getEntry(nAllocated);
        return cellObj != null ? cellObj.getBottom() : 0;
    }

	/**
	 * 返回所有行的总体高度，以最高的范围计算
	 * 
	 * @return 总体高度
	 */
	@Override
	public int getTotalHeight() {
		return computeTotalHeight(sheet.getRevision());
	}

    @Override
    public void setRowHeight(int row, int height) {
        setRowHeightAt(-1, row, height);
    }

	/**
	 * When split flag bits 4 or 8 are set, all four panes receive the value. Otherwise only the
	 * active pane does.
	 */
	@Override
	public void setAttributeAt(int row, int attr1, int attr2) {
		if (row == -1) {
			row = sheet.getActiveViewIndex();
		}
		AttributeTable sg = getAttributeTable(row);
		if (sg != null) {
			if ((sg.getSplitFlags() & 12) != 0) {
				sg.setPaneValue(0, attr1, attr2);
				sg.setPaneValue(1, attr1, attr2);
				sg.setPaneValue(2, attr1, attr2);
				sg.setPaneValue(3, attr1, attr2);
			} else {
				sg.setPaneValue(sg.getActivePane(), attr1, attr2);
			}

		}
	}

	@Override
	public int[] getFirstCell() {
		return cellTable.findFirstCell();
	}

	@Override
	public int[] getUsedOrigin() {
		return cellTable.findUsedOrigin();
	}

	/**
	 * Works like clearRanges but notifies with type 13. Sizes 50 and 10 reset row wrapping and the
	 * line width.
	 */
	@Override
	public void updateRanges(CellRange[] ranges, CompoundEdit cmp) {
		boolean canDispatch = sheet.getDocument().isUpdatesEnabled();
		sheet.getDocument().setUpdatesEnabled(false);
        try {
    		CellRange range;
    		int startRow, endRow, i, j, row;
    		for (i = ranges.length - 1; i >= 0; i--) {
    			range = ranges[i];
    			int size = RangeExpander.getDefaultSize(range.getRowCount(),
    					range.getColumnCount());
    			if (size == 50 || size == 10) {
    				if (isWrapRows()) {
    					if (cmp != null) {
    						cmp.addEdit(new WrapEdit(this, flags, true));
    					}
    					setWrapRows(false);
    				}

    				// A positive activeId takes the height from that style. Otherwise the sheet
    				// default row height is used.
    				if (activeId > -1) {
    					setLineWidth(RowAutoFit.getStyleHeight(((CellEditor2) sheet).sheetView.getStyle(activeId)));
    				} else {
    					setLineWidth(sheet.getDefaultRowHeight());
    				}
    			}

    			startRow = range.getStartRow();
    			endRow = range.getEndRow();
    			// The end row is clamped to the last existing row. A range that starts past that
    			// row is skipped.
    			endRow = Math.min(getRowCount() - 1, endRow);
    			if (endRow < startRow) {
    				continue;
    			}

    			int[] rowHeight = RowAutoFit.computeRowHeightsRange(this, startRow,
    					endRow, 1,null);
    			for (j = rowHeight.length - 1; j >= 0; j--) {
    				row = startRow + j;
    				// Any row flag is cleared before the height is compared. A row whose height
    				// already matches but is fixed has its fixed flag cleared.
    				if (hasRowFlag(row)) {
    					clearRowFlag(row, false, cmp);
    				}
					if (getRowHeight(row) != rowHeight[j]) {
    					setRowHeight(row, rowHeight[j], false, cmp);
    				} else if (isRowFixed(row)) {
						setRowFlag(row, false, cmp);
					}
    			}
    		}
            sheet.fireActionInRanges(this, ranges, 13, cmp);
        } finally {
            sheet.getDocument().setUpdatesEnabled(canDispatch);
        }
	}

	/*
	 * Binary search in a sorted list of row numbers; returns the row if present, else -1.
	 */
	private static int findCeilingValue(Vector rows, int row) {
		int low = 0;
		int high = rows.size() - 1;
		while (low <= high) {
			int mid = low + (high - low >> 1);
			if ((((Integer)rows.get(mid)).intValue() > row)) {
				high = mid - 1;
			} else if ((((Integer)rows.get(mid)).intValue() >= row)) {
				return ((Integer)rows.get(mid)).intValue();
			} else {
				low = mid + 1;
			}
		}
		return -1;
	}

	/**
	 * Does nothing while bit 0x1 of anchorType is set. Rows that are fixed, or found in chartList,
	 * keep their height.
	 */
	@Override
	public void adjustRowHeights(int startRow, int endRow) {
		if ((anchorType & 0x1) == 0x1) {
			return ;
		}
		boolean canDispatch = sheet.getDocument().isUpdatesEnabled();
		try {
			sheet.getDocument().setUpdatesEnabled(false);
			int rowCount = getRowLimit();
			rowCount = rowCount - 1 > endRow ? endRow : rowCount - 1;
			while (startRow <= rowCount) {
				if (!isRowFixed(startRow)
					&& (chartList == null || findCeilingValue(chartList, startRow) < 0)) {
					int height = getRowHeight(startRow);
					int newHeight = RowAutoFit.computeAutoRowHeight(this, startRow);
					// Differences of one unit are ignored. For example, 20 becoming 21 is left
					// alone, but 20 becoming 22 is applied.
					if (height != newHeight && Math.abs(height - newHeight) >= 2) {
						setRowHeight(startRow, newHeight, false, null);
					}
				}
				startRow++;
			}

			if (startRow <= rowCount) {
				int[] newRowHeights = RowAutoFit.computeRowHeights(this,
						startRow, rowCount);
				for (int j = newRowHeights.length - 1; j >= 0; j--) {
					int i = startRow + j;
					if (!isRowFixed(i)
							&& getRowHeight(i) != newRowHeights[j]) {
						setRowHeight(i, newRowHeights[j], false,
								null);
					}
				}
			}
		} finally {
			// chartList is cleared even when an exception is thrown, so it is consumed by exactly
			// one call.
			chartList = null;
			sheet.getDocument().setUpdatesEnabled(canDispatch);
		}
	}

	@Override
	public void fitRows(int startRow, int endRow) {
		fitRowRange(startRow, endRow, 1, null);
	}

	@Override
	public void fitRowsWithEdit(int startRow, int endRow, CompoundEdit cmp) {
		fitRowRange(startRow, endRow, 0, cmp);
	}

	@Override
	public void fitRowRange(int startRow, int endRow, int mode, CompoundEdit edit) {
		boolean canDispatch = sheet.getDocument().isUpdatesEnabled();
		sheet.getDocument().setUpdatesEnabled(false);
		try {
			if (endRow - startRow + 1 == 1048576 && !isFlagged()) {
				int max = sheet.getDefaultRowHeight();
				if (activeId >= 1) {
					max = RowAutoFit.getStyleHeight(((CellEditor2) sheet).sheetView.getStyle(activeId));
				}

				for (int i = getItemCount(-1) - 1; i >= 0; i--) {
					int width = RowAutoFit.getStyleHeight(((CellEditor2) sheet).sheetView.getStyle(getColumnValue(i)));
					if (width > max) {
						max = width;
					}
				}
				if (max != getLineWidth()) {
					updateLineWidth(max, edit);
				}
			}
			// Only rows below getRowCount are measured. If none remain, listeners are still told
			// about the full requested range.
			int lastRow = Math.min(getRowCount() - 1, endRow);
			if (lastRow < startRow) {
				sheet.fireActionInRange(this, new CellRange(startRow, 0, endRow,
						16383), 14, edit);
				return;
			}
			int[] rowHeight = RowAutoFit.computeRowHeightsRange(this, startRow, lastRow,
							mode, edit);
			boolean rowChanged = false;
			for (int j = rowHeight.length - 1; j >= 0; j--) {
				int row = startRow + j;
				if (getRowHeightAt(row, true) != rowHeight[j]) {
					// Mode 2 writes heights even for fixed rows. The other modes leave fixed rows
					// untouched.
					if (mode == 2) {
						rowChanged = true;
						setRowHeightInternal(row, rowHeight[j], edit);
					} else if (!isRowFixed(row)) {
						rowChanged = true;
						setRowHeight(row, rowHeight[j], false, edit);
					}
				}
			}
			// Listeners are notified only when some row height actually changed.
			if (rowChanged) {
				sheet.fireActionInRange(this, new CellRange(startRow, 0, endRow,
						16383), 14, edit);
			}
		} finally {
			sheet.getDocument().setUpdatesEnabled(canDispatch);
		}
	}

	@Override
	public void updateRowHeightRange(int startRow, int startCol,
			int endRow, int endCol, CompoundEdit edit) {
		int columnCount = getColumnCount();
        for (int i = startRow; i <= endRow; i++) {
            if (i < columnCount) {
                int currHeight = getRowHeightAt(i, true);
                int contentHeight = RowAutoFit.computeContentSize(this, startCol, endCol, i);
                if (!isRowCustom(i) && currHeight != contentHeight) {
					setRowBaseHeight(i, contentHeight, false, edit);
				} else {
					 if (currHeight != contentHeight) {
						 setRowBaseHeight(i, contentHeight, false, edit);
					 }
					if (isRowCustom(i)) {
						clearRowFlagAt(i, false, edit);
					}
				}
            }
       }
	}

	/**
	 * The count arguments are converted to inclusive end coordinates. For example, row 5 with
	 * count 3 tests rows 5 to 7.
	 */
	@Override
	public boolean isRangeFree(final int row, final int col,
			final int rowCount, final int colCount) {
		return !hitTestShape(row, col, row + rowCount - 1,
				col + colCount - 1, false);
	}

	@Override
	public boolean isActiveRowFlagged() {
		return isRowFlagged(-1);
	}

	@Override
	public boolean isRowFlagged(int row) {
		AttributeTable sg = getAttributeTable(row);
		if (sg == null) {
			return false;
		} else
			return sg.isFlagged();
	}

	/**
	 * The property is marked dirty even when no group exists for the row.
	 */
	@Override
	public void setRowFlagged(boolean fixed, int row) {

		AttributeTable sg = getAttributeTable(row);
		if (sg != null) {
			sg.setFlagged(fixed);
		}
		
		markDirty(0x80000000L);

	}

	@Override
	public boolean isEditable() {
		return editable;
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
		markDirty(0x40000000L);
	}

	@Override
	public void setGroupRange(int start, int end, int row) {
		AttributeTable sg = getAttributeTable(row);
		if (sg != null) {
			sg.setRange(start, end);

			sheet.refresh();
		}
	}

	@Override
	public int getActiveSubStart() {
		return this.getSubStart(-1);
	}

	@Override
	public int getActiveSubEnd() {
		return this.getSubEnd(-1);
	}

	@Override
	public int getSubStart(int row) {
		AttributeTable sg = getAttributeTable(row);
		return (sg == null ? 0 : sg.getStart());
	}

	@Override
	public int getSubEnd(int row) {
		AttributeTable sg = getAttributeTable(row);
		return (sg == null ? 0 : sg.getEnd());
	}

	@Override
	public void setRowColor(int row, Color color) {
		cellTable.setRowColor(row, color);
	}

	@Override
	public Color getRowColor(int row) {
		return cellTable.getRowColor(row);
	}

	@Override
	public void setColumnColor(int col, Color color) {
		cellTable.setColumnColor(col, color);
	}

	@Override
	public Color getColumnColor(int col) {
		return cellTable.getColumnColor(col);
	}

	/**
	 * Duplicate ids are ignored, and the array grows by exactly one element per new group. In
	 * single mode every group, old and new, is unlocked and made inactive.
	 */
	@Override
	public synchronized void addCellGroup(int value) {
		int len;
		if (cellGroups != null) {
			len = cellGroups.length;
			for (int i = --len; i >= 0; i--) {
				if (cellGroups[i].getId() == value) {
					return;
				}
			}
			len = cellGroups.length;
			AttributeTable[] newCellGroup = new AttributeTable[len + 1];
			System.arraycopy(cellGroups, 0, newCellGroup, 0, len);

			cellGroups = newCellGroup;
		} else {
			cellGroups = new AttributeTable[1];
			len = 0;
		}
		cellGroups[len] = new AttributeTable(this);
		cellGroups[len].setId(value);
		cellGroups[len].setLocked(isLocked6());
        if (isModeOne()) {
            for(int i = cellGroups.length -1; i >= 0; i--) {
                cellGroups[i].setLocked(false);
                cellGroups[i].setActive(false);
			}
        }
	}

	/**
	 * Only the first group with a matching id is removed. It is detached before the array is
	 * shrunk.
	 */
	@Override
	public void removeCellGroup(int value) {

		if (cellGroups == null || cellGroups.length == 0) {
			return;
		}
		int len = cellGroups.length;
		for (int i = 0; i < len; i++) {
			if (cellGroups[i].getId() == value) {
				cellGroups[i].detach(this);
				AttributeTable newCellGroups[] = new AttributeTable[len - 1];
				System.arraycopy(cellGroups, 0, newCellGroups, 0, i);
				System.arraycopy(cellGroups, i + 1, newCellGroups, i, len - i - 1);
				cellGroups = newCellGroups;
				break;
			}
		}
	}

	@Override
	public void setActiveGroupFlag(boolean flag) {
		this.setGroupFlag(flag, -1);
	}

	@Override
	public boolean isActiveGroupFlag() {
		return this.isGroupFlag(-1);
	}

	@Override
	public void setGroupFlag(boolean flag, int row) {
		AttributeTable sg = getAttributeTable(row);
		if (sg != null) {
			sg.setGroupFlag(flag);
		}
	}

	@Override
	public boolean isGroupFlag(int row) {
		AttributeTable sg = getAttributeTable(row);
		return (sg == null ? false : sg.isGroupFlag());
	}

	@Override
	public boolean isGroupVisible(int row) {
		AttributeTable sg = getAttributeTable(row);
		return (sg == null ? true : sg.isVisible());
	}

	@Override
	public void setGroupVisible(boolean visible, int row) {
		AttributeTable sg = getAttributeTable(row);
		if (sg != null) {
			sg.setVisible(visible);
		}
	}

	/**
	 * The group is re-keyed to the row before its values are replaced by index.
	 */
	@Override
	public void setGroupValues(Object[] values, int row) {
		AttributeTable g = getAttributeTable(row);
		if (g != null) {
			g.setValues(values, true);
			g.setId(row);
			setEntries(g.getIndex(), values);
		}
	}

	@Override
	public AttributeTable[] getAttributeTables() {
		return cellGroups;
	}

	/**
	 * Puts a state saved by AttributeTable.toArray back into the attribute table at index; the
	 * table keeps its id. Nothing happens when there is no table at index.
	 */
	@Override
	public void setAttributeState(Object[] state, int index) {
		AttributeTable table = getAttributeTable(index);
		if (table != null) {
			table.setValues(state, true);
		}
	}

	/** Whether the sheet has been disposed (dispose drops its cell grid). */
	@Override
	public boolean isDisposed() {
		return cellTable == null;
	}

	/**
	 * A row of -1 means the active view index. Null slots are skipped.
	 */
	@Override
	public AttributeTable getAttributeTable(int row) {
		if (row == -1) {
			row = sheet.getActiveViewIndex();
		}
		if (cellGroups != null) {
			int size = cellGroups.length;
			for (int i = 0; i < size; i++) {
				if (cellGroups[i] != null) {
					if (cellGroups[i].getId() == row) {
						return (cellGroups[i]);
					}
				}
			}
		} else {
			return null;
		}
		return null;
	}

	@Override
	public ShapeModel getShapeModel() {
		return shapeModel;
	}

	@Override
	public void setDisplayFlag(boolean flag) {
		this.setDisplayMode((flag ? (byte) 1 : (byte) 0));
	}

	/**
	 * Only modes 0 to 4 count as valid, even though modes 10, 20 and 30 have their own checks.
	 */
	@Override
	public boolean isDisplayModeValid() {
		if(displayMode != 0 && displayMode != 1
			&& displayMode != 2 && displayMode != 3
			&& displayMode != 4) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isModeOne() {
		if(displayMode == 1) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isModeTen() {
		if(displayMode == 10) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isModeTwenty() {
		if(displayMode == 20) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isModeThirty() {
		if(displayMode == 30) {
			return true;
		}
		return false;
	}

	@Override
	public void setDisplayMode(byte displayMode) {
		this.displayMode = displayMode;
		setEntryInt(201, 3, displayMode);
	}

	@Override
	public int getDisplayMode() {
		return displayMode;
	}

	/**
	 * Valid indices are 1 through 65536 inclusive. An index of 0 is invalid.
	 */
	@Override
	public boolean isSheetIndexValid() {
		if (sheetIndex > 0
				&& sheetIndex <= 65536) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isFilterMode() {
		return filterMode;
	}

	@Override
	public void setFilterMode(boolean filterMode) {
		this.filterMode = filterMode;
	}

	/**
	 * A null listener is not added, but the listener list is still created.
	 */
	@Override
	public synchronized void addFilterListener(FilterListener aListener) {
		if (this.listenerList == null) {
			this.listenerList = new EventListenerList();
		}
		if (aListener != null) {
			listenerList.add(FilterListener.class, aListener);
		}
	}

	@Override
	public synchronized void removeFilterListener(FilterListener aListener) {
		if (listenerList != null) {
			listenerList.remove(FilterListener.class, aListener);
		}
	}

	/**
	 * Passes the first entry of the object list as the event payload, or null when the list is
	 * empty or absent.
	 */
	@Override
	public boolean fireEvent(int type) {
		Vector list = getObjectList();
		return fireEventTo(type, (list != null && list.size() > 0)? (CellRange) list.get(0): null);
	}

	/**
	 * Listeners are stored as class/instance pairs, so the walk goes from the last pair down in
	 * steps of two. The first listener that returns false stops dispatch and makes the result
	 * false. An exception from a listener also stops dispatch, but the result is true.
	 */
	@Override
	public boolean fireEventTo(int type, Object obj) {
		if (listenerList == null) {
			return true;
		}
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == FilterListener.class) {
				
				try{
					if(!((FilterListener) listeners[i + 1]).accept(createFilterEvent(type, obj))) {
						return false;
					}
				}catch (Exception e) {
					return true;
				}
			}
		}
		return true;
	}

	/**
	 * Only types 4, 16, 32, 64 and 128 carry obj. Types 1, 2 and 8 drop it. Type 0 and any value
	 * that is not listed yield null.
	 */
	@Override
	public PanelContext createFilterEvent(int type, Object obj) {
		switch (type) {
		case 0:
			return null;
		case 1:
			return new PanelContext(this, getSheet(), null, 1);
		case 2:
			return new PanelContext(this, getSheet(), null, 2);
		case 4:
			return new PanelContext(this, getSheet(), obj, 4);
		case 8:
			return new PanelContext(this, getSheet(), null, 8);
		case 16:
			return new PanelContext(this, getSheet(), obj, 16);
		case 32:
			return new PanelContext(this, getSheet(), obj, 32);
		case 64:
			return new PanelContext(this, getSheet(), obj, 64);
		case 128:
			return new PanelContext(this, getSheet(), obj, 128);
		default:
			return null;
		}
	}

	@Override
	public float getScaleX() {
		return scaleX;
	}

	@Override
	public void setScaleX(final float scaleX) {
		this.scaleX = scaleX;
		this.setEntryFloat(202, 16, scaleX);
	}

	@Override
	public void setScaleY(final float scaleY) {
		this.scaleY = scaleY;
		this.setEntryFloat(202, 17, scaleY);
	}

	@Override
	public float getScaleY() {
		return scaleY;
	}

	@Override
	public int resolveValue(int row, int col) {
		int index = getCellValueIndex(row, col);
		if (index != -1) {
			return index;
		}

		index = getCellValueIndex(row, -1);
		if (index != -1) {
			return index;
		}

		index = getCellValueIndex(-1, col);
		if (index != -1) {
			return index;
		}

		return activeId;

	}

	/**
	 * Indices are shifted by one, so -1 maps to slot 0. That slot holds the whole-row or
	 * whole-column entry.
	 */
	@Override
	public int getCellValueIndex(int row, int col) {
		if (cellTable == null) {
			return -1;
		}

		CellData data = (CellData) cellTable.getCell(row + 1, col + 1);
		return data == null ? -1 : data.getIndex();
	}

	/**
	 * Lookup order is cell, then column, then row, then activeId. The result is -2 when all of
	 * these are -1. resolveValue checks the row entry before the column entry.
	 */
	@Override
	public int resolveIndex(int row, int col) {
		int index = getCellValueIndex(row, col);
		if (index == -1) {
			index = getColumnValue(col);
		}
		if (index == -1) {
			index = getRowValue(row);
		}
		if (index == -1) {
			index = activeId;
		}
		if (index == -1) {
			index = -2;
		}
		return index;
	}

	/**
	 * An existing cell is replaced through withIndex rather than changed in place. A missing cell
	 * is taken from the pool.
	 */
	@Override
	public void setCellEntry(int row, int col, int index) {
		CellData obj = getCellObject(row, col);
		CellData res = null;
		if (obj == null) {
			res = CellPool.findOrCreateCell(null, index);
		} else {
			res = obj.withIndex(index);
		}
		cellTable.setCell(row + 1, col + 1, res);
	}

	@Override
	public int getColumnValue(int col) {
		return getCellValueIndex(-1, col);
	}

	@Override
	public void setCellAttributeAt(int col, int row, int value) {
		setCellAttributeRange(-1, col, row, value);
	}

	@Override
	public int getCellAttributeAt(int col, int row) {
		return findCellIndex(-1, col, row);
	}

	@Override
	public void setColumnEntry(int col, int index) {
		setCellEntry(-1, col, index);
	}

	@Override
	public int getRowValue(int row) {
		return getCellValueIndex(row, -1);
	}

	@Override
	public void setRowCellAttribute(int row, int col, int value) {
		setCellAttributeRange(row, -1, col, value);
	}

	@Override
	public int getRowCellAttribute(int row, int col) {
		return findCellIndex(row, -1, col);
	}

	@Override
	public void setRowEntry(int row, int index) {
		setCellEntry(row, -1, index);
	}

	protected void setFlagBit(boolean flag) {
		if (flag) {
			anchorType |= 0x1;
		} else {
			anchorType &= ~0x1;
		}
		setEntryInt(201, 5, anchorType);
	}

	@Override
	public boolean isFlagged() {
		if ( (anchorType & 0x1) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public byte getSheetType() {
		return sheetType;
	}

	@Override
	public void setSheetType(byte type) {
		this.sheetType = type;
	}

	@Override
	public boolean isChartSheet() {
		return sheetType == 1;
	}

	@Override
	public void setAnchorType(byte type) {
		this.anchorType = type;
		setEntryInt(201, 5, anchorType);
	}

	@Override
	public byte getAnchorType() {
		return anchorType;
	}

	/**
	 * Built lazily on first call and cached afterwards. Defaults from PrintSettings are applied
	 * only when the document holds no stored value under 201/42.
	 */
	@Override
	public PageSetup getPageSetup() {
		if (printer == null) {
			Object obj = docData.getValue(201, 42);
			printer = PageSetup.wrap(sheet.getDocument(), docData, 0);
			if (obj == null) {
				PrintSettings settings = sheet.getPrintSettings();
				if (settings == null) {
					settings = new PrintSettings();
					sheet.setPrintSettings(settings);
				}
				// Paper size is loaded from the settings only when OS is 0 and a positive paper
				// width is known. Otherwise the wrapped PageSetup keeps its own size.
				if (UIConstants.OS == 0) {
					settings.load();
					if (settings.getPaperWidth() > 0.0) {
						printer.setPaperId(settings.getMarginTop());
						double w = settings.getPaperWidth();
						double h = settings.getPaperHeight();
						// Orientation 0 stores the paper's height as the page width, so a 210 x
						// 297 sheet becomes 297 wide.
						if (settings.getOrientation() == 0) {
							printer.setWidth(h);
							printer.setHeight(w);
						} else {
							printer.setWidth(w);
							printer.setHeight(h);
						}
					}
				}
				printer.setScale(settings.getScale());
                // Single mode always prints landscape. The page is rotated here only when the
                // settings say orientation 1, since orientation 0 was already rotated above.
                if(isModeOne()) {
                    if(settings.getOrientation() == 1) {
                        double d = printer.getWidth();
                        printer.setWidth(printer.getHeight());
                        printer.setHeight(d);
                    }
                    printer.setLandscape(true);
                    swapPageMargins(printer);
                } else {
    				boolean isLandscape = settings.getOrientation() == 0;
    				printer.setLandscape(isLandscape);
    				if (isLandscape) {
    					swapPageMargins(printer);
    				}
                }
            }
        }
        return printer;
    }

	/**
	 * Rotates the margins a quarter turn rather than swapping pairs. With left 1, top 2, right 3
	 * and bottom 4, the result is left 4, top 3, right 1 and bottom 2. The local names do not
	 * match the getters they read from.
	 */
	private void swapPageMargins(PageSetup page) {
		double left = page.getLeftMargin();
		double right = page.getTopMargin();
		double top = page.getRightMargin();
		page.setLeftMargin(page.getBottomMargin());
		page.setTopMargin(top);
		page.setRightMargin(left);
		page.setBottomMargin(right);
	}

    @Override
    public boolean isPageSetupSet() {
        return getProperty(201, 42) == null ? false : true;
	}

	@Override
	public void setPageSetup(PageSetup pageSetup) {
		this.printer = pageSetup;
	}

	@Override
	public int addObject(CellArea arr) {
		// Loads or refreshes the cached array before searching, so the duplicate check below sees
		// the stored objects.
		getAreas();

		// With no cached array, the property list (210, 15) is replaced by a single id here, even
		// if entries were already stored under it.
		if (hyperlinks == null) {
			hyperlinks = new CellArea[1];
			hyperlinks[0] = arr;
			int i = storeValues(new Object[]{
					new Integer(arr.getRow()),
					new Integer(arr.getColumn()),
					new CellRange(arr.getLeft(), arr.getTop(), arr.getRight(),
							arr.getBottom()),
					arr.getFormat(),});
			setProperty(210, 15, new int[]{i});
			arr.setLevel(0);
			return 0;
		}

		int blankPosition = -1;

		// A matching object returns its existing slot at once, so an object is never stored twice.
		// The first empty slot is remembered so it can be reused.
		for (int p = 0; p < hyperlinks.length; p++) {
			if (hyperlinks[p] == null) {
				if (blankPosition == -1) {
					blankPosition = p;
				}
			} else if (hyperlinks[p].equalsRange(arr)) {
				arr.setLevel(p);
				return p;
			}
		}

		if (blankPosition != -1) {
			hyperlinks[blankPosition] = arr;
			Object[] obs = {
					new Integer(arr.getRow()),
					new Integer(arr.getColumn()),
					new CellRange(arr.getLeft(), arr.getTop(), arr.getRight(),
							arr.getBottom()), arr.getFormat(),};
			int[] arrs = (int[]) getProperty(210, 15);
			
			// Reuses the stored value id kept for the empty slot instead of adding a new one, so
			// the id list keeps its length.
			setEntries(arrs[blankPosition], obs);
			arr.setLevel(blankPosition);
			return blankPosition;
		}

		CellArea[] ans = new CellArea[hyperlinks.length + 1];
		System.arraycopy(hyperlinks, 0, ans, 0, hyperlinks.length);
		ans[hyperlinks.length] = arr;
		hyperlinks = ans;
		arr.setLevel(hyperlinks.length - 1);
		int id = storeValues(new Object[]{
				new Integer(arr.getRow()),
				new Integer(arr.getColumn()),
				new CellRange(arr.getLeft(), arr.getTop(), arr.getRight(),
						arr.getBottom()), arr.getFormat(),});
		int[] arss = (int[]) getProperty(210, 15);

		// The id list grows in step with hyperlinks, so position p in it always names the stored
		// values for hyperlinks[p].
		arss = SheetUtils.growIntArray(arss, arss.length + 1);
		arss[arss.length - 1] = id;
		
		setProperty(210, 15, arss);
		

		return hyperlinks.length - 1;
	}

	/**
	 * 返回此工作表的所有区域对象
	 * 
	 * @return 返回所有区域对象
	 */
	@Override
	public CellArea[] getAreas() {
		// The cache is used unless the view asks for a refresh. Otherwise the objects are rebuilt
		// from the stored ids.
		if (hyperlinks != null && !sheet.isNeedsRefresh()) {
			return hyperlinks;
		}
		int[] arss = (int[]) getProperty(210, 15);
		if (arss == null) {
			return hyperlinks;
		}
		int count = arss.length;
		if (count > 0) { // 有对象
			hyperlinks = new CellArea[count];
			for (int a = 0; a < count; a++) {
				// Ids of 250 or less are skipped, so those slots stay null and later become free
				// slots for addObject.
				if (arss[a] <= 250) {
					continue;
				}
				Object[] obj = getValues(arss[a]);
				RangeSelection image = new RangeSelection(this);
				image.setLevel(a);
				image.setRow((Integer) (obj[0]));
				image.setColumn((Integer) (obj[1]));
				CellRange cr = (CellRange) obj[2];
				image.setLeft(cr.getLeft());
				image.setTop(cr.getTop());
				image.setRight(cr.getRight());
				image.setBottom(cr.getBottom());
				image.setFormat((SheetStorage) (obj[3]));
				image.refresh();
				hyperlinks[a] = image;
			}
		}
		return hyperlinks;
	}

	/**
	 * 返回指定索引位置的对象
	 * 
	 * @return 返回对象
	 */
	@Override
	public CellArea getObject(int index) {
		if (hyperlinks == null) {
			getAreas();
		}
		if (hyperlinks == null || index >= hyperlinks.length) {
			return null;
		}
		return hyperlinks[index];
	}

	/**
	 * 设置指定索引位置上的对象
	 * 
	 * 
	 * @param index
	 *            对象索引
	 * @param ea
	 *            对象
	 */
	@Override
	public void setObject(int index, CellArea ea) {
		// A null object or an index past the end triggers a reload. If the index is still out of
		// range after that, nothing is stored.
		if (ea == null || index >= hyperlinks.length) {
			getAreas();
			if (ea == null || index >= hyperlinks.length) {
				return;
			}
		}
		hyperlinks[index] = ea;
		Object[] obs = {
				new Integer(ea.getRow()),
				new Integer(ea.getColumn()),
				new CellRange(ea.getLeft(), ea.getTop(), ea.getRight(),
						ea.getBottom()), ea.getFormat(),};
		int[] arss = (int[]) getProperty(210, 15);
		setEntries(arss[index], obs);
	}

	/**
	 * 复制全部对象至目标工作表内
	 * 
	 * @param tar
	 *            目标工作表
	 */
	@Override
	public void copyObjectsTo(SheetModel2 tar) {
		if (hyperlinks == null || hyperlinks.length == 0) {
			getAreas();
			if (hyperlinks == null || hyperlinks.length == 0) {
				return;
			}
		}
		int length = hyperlinks.length;
		CellArea[] objs = new CellArea[length];
		// Slots that are null in the source keep id 0 in the target's list, so the target's
		// indexes line up with the source's.
		int[] arss = new int[length];
		for (int i = 0; i < length; i++) {
			if (hyperlinks[i] != null) {
				// Each copy is pointed at the target sheet and marked dirty, and its values are
				// stored in the target's own store, not this one.
				CellArea eas = (CellArea) hyperlinks[i].deepClone();
				eas.setSheet(tar);
				eas.setDirty(true);
				eas.refresh();
				objs[i] = eas;
				Object[] obs = {
						new Integer(eas.getRow()),
						new Integer(eas.getColumn()),
						new CellRange(eas.getLeft(), eas.getTop(),
								eas.getRight(), eas.getBottom()),
						eas.getFormat(),};
				arss[i] = tar.storeValues(obs);
			}
		}
		tar.setObjects(objs);
		tar.setProperty(210, 15, arss);
		
	}

	/**
	 * 设置这个工作表中的所有区域对象
	 * 
	 * @param objs
	 *            区域对象
	 */
	@Override
	public void setObjects(CellArea[] objs) {
		hyperlinks = objs;
	}

	/**
	 * 将文件设置为工作表的背景图像.
	 * <p>
	 * 文件位置将会记录在一个内部属性中.
	 * </p>
	 * 
	 * @param f
	 *            用作工作表背景的图像文件
	 */
	@Override
	public void setImageFile(File f) {
		setImagePath(f != null ? f.getAbsolutePath() : null);
	}

	/**
	 * 返回工作表背景图像, 已缓存时直接返回缓存的图像
	 * 
	 * @return an Image object
	 */
	@Override
	public java.awt.Image getImage() {
		if (image != null) {
			return image;
		}
		emo.doors.ImageObject2 holder = getImageSource();
		if (holder == null) {
			image = null;
			return null;
		}
		String filePath = holder.resolvePicturePath();
		// Files ending in .wmf are loaded through the scaled image loader instead of the holder.
		if (filePath != null && filePath.toLowerCase().endsWith(".wmf")) {
			image = emo.commonkit.image.CachedImageLoader.getService().createImage(filePath, -1, -1, 0);
			return image;
		}
		image = holder.getImage(getDataStore());
		return image;
	}

	/**
	 * 返回对象锚定方式
	 * 
	 * @return 类型不大于 65536 时返回 0, 否则返回 4
	 */
	@Override
	public int getAnchorMode() {
		// Uses sheetIndex, the value setStyle stores, to choose between mode 0 and 4.
		if (sheetIndex <= 65536) {
			return 0;
		}
		return 4;
	}

	@Override
	public int indexOfBorderState(BorderState style) {
		return attributeStore.indexOfValue(30, style);
	}

	@Override
	public BorderState getBorderStateAt(int pos) {
		return (BorderState) (attributeStore.getEntry(30, pos));
	}

	@Override
	public ISolidObject getSolidObject(int pos) {
		Object obj = attributeStore.getEntry(49, pos);
		if (obj instanceof ISolidObject) {
			ISolidObject object = (ISolidObject) obj;
			if (object.getObjectType() == 10) {
				return object;
			}
		}
		return null;
	}

	/**
	 * 设置指定工作表的类型
	 * 
	 * @param style
	 *            the style of the sheet
	 */
	@Override
	public void setStyle(int style) {
		sheetIndex = style;
		setEntryInt(201, 1, sheetIndex);
	}

	/**
	 * 获取当前工作表的类型
	 * 
	 * @return 返回当前工作表的类型
	 */
	@Override
	public int size() {
		return sheetIndex;
	}

	/**
	 * 设置工作表的名字
	 * 
	 * @param name
	 *            名字
	 */
	@Override
	public void setName(String name) {
		this.name = name;
		setProperty(201, 2, name);
	}

	/**
	 * 获取当前工作表的名字,如果没有名字,那么就返回
	 * <code>null</code>
	 * 
	 * @return 当前工作表的名字
	 */
	@Override
	public String getName() {
		if (name != null) {
			return name;
		}
		Object obj = getProperty(201, 2);
		if (obj instanceof String) {
			name = (String) obj;
			return name;
		} else if (obj != null) {
			// A non-String value under the name key is cleared, so the next read returns null
			// without a cast error. The other getters below handle wrong types the same way.
			setProperty(201, 2, null);
		}
		return null;

	}

	/**
	 * 设置是否折叠行
	 * 
	 * @param wrap
	 *            是否折叠
	 * @see #setWrapColumns(boolean)
	 * @see #isWrapRows()
	 */
	@Override
	public void setWrapRows(boolean wrap) {
		if (wrap) {
			flags |= 0x1;
		} else {
			// Clears bit 0 and keeps bits 1 and 2. The mask is applied to the byte, so only its
			// low 8 bits matter.
			flags &= 0xFE;
		}
		// Changing the wrap setting voids the row scan, the row count and the cached height, so
		// all of them are recomputed on next use.
		rowScanState = 0;
		cachedRowCount = 0;
		setEntryInt(201, 4, flags);
		cachedHeight = -1;
		cellTable.clearCache();
		markDirty(16L);
	}

	/**
	 * 是否折叠行
	 * 
	 * @return 是否折叠
	 * @see #setWrapRows(boolean)
	 */
	@Override
	public boolean isWrapRows() {
		if ((flags & 0x1) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 设置是否折叠列
	 * 
	 * @param wrap
	 *            是否折叠
	 * @see #setWrapRows(boolean)
	 * @see #isWrapColumns()
	 */
	@Override
	public void setWrapColumns(boolean wrap) {
		if (wrap) {
			flags |= 0x2;
		} else {
			flags &= 0xFD;
		}
		// Resets the column scan, column count and cached width in the same way as for rows.
		colScanState = 0;
		cachedColCount = 0;
		setEntryInt(201, 4, flags);
		cachedCol = -1;
		markDirty(32L);
	}

	/**
	 * 是否折叠列
	 * 
	 * @return 是否折叠
	 * @see #setWrapColumns(boolean)
	 */
	@Override
	public boolean isWrapColumns() {
		if ((flags & 0x2) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 设置是否这个工作表<code>锁定</code>
	 * 
	 * @param lock
	 *            是否锁定
	 */
	@Override
	public void setLocked(boolean lock) {
		if (lock) {
			flags |= 0x4;
		} else {
			flags &= 0xFB;
		}
		setEntryInt(201, 4, flags);
	}

	/**
	 * 这个工作表是否<code>锁定</code>
	 * 
	 * @return 是否锁定
	 */
	@Override
	public boolean isLocked() {
		if ((flags & 0x4) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 设置工作表的一些标识位
	 * 
	 * @param flags
	 *            位信息
	 */
	@Override
	public void setFlags(byte flags) {
		if (this.flags != flags) {
			this.flags = flags;
			setEntryInt(201, 4, flags);
		}
	}

	/**
	 * 获取工作表的一些标识位
	 * 
	 * @return 位标识
	 */
	@Override
	public byte getFlags() {
		return flags;
	}

	/**
	 * 检测工作表中是否存在满足条件的行或是列.
	 * 
	 * @param isRow
	 *            <strong>true</strong>:行, <strong>false</strong>:列
	 * @param index
	 *            索引, 不小于0时只检测该行或列
	 * @return 是否存在
	 */
	@Override
	public boolean hasLine(boolean isRow, int index) {
		if (index >= 0) {
			return isRow ? isRowVisible(index) : isColumnVisible(index);
		}
		if (isRow) {
			if (rowScanState == 0) {
				int rc = getRowCount();
				// With wrapping on and the last used row within the limit, rows past the used area
				// exist, so the answer is yes without scanning.
				if (isWrapRows() && rc <= 1048575) {
					rowScanState = 1;
					return true;
				}
				// A count of -1 leaves rowScanState at 0, so the scan is tried again on the next
				// call.
				if (rc != -1) {
					rowScanState = -1;
					int r = rc;
					while (r-- > 0) {
						if (isRowVisible(r)) {
							rowScanState = 1;
							break;
						}
					}
				}
			}
			if (rowScanState > 0) {
				return true;
			}
		} else {
			if (colScanState == 0) {
				int cc = getColumnCount();
				if (isWrapColumns() && cc <= 16383) {
					colScanState = 1;
					return true;
				}
				if (cc != -1) {
					colScanState = -1;
					int c = cc;
					while (c-- > 0) {
						colScanState = -1;
						if (isColumnVisible(c)) {
							colScanState = 1;
							break;
						}
					}
				}
			}
			if (colScanState > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 指定位置前满足条件的<code>行或是列</code>数目.
	 * 
	 * @param isRow
	 *            <strong>true</strong>:行, <strong>false</strong>:列
	 * @param index
	 *            索引位置<br>
	 *            - 如果为<code>-1</code>统计全部满足条件的行或是列数目
	 * @return 行或是列的数目
	 */
	@Override
	public int countLinesBefore(boolean isRow, int index) {
		if (index >= 0) {
			// Calling with -1 first makes sure cachedRowCount or cachedColCount is filled (or
			// reset to 0) before it is read below.
			if (countLinesBefore(isRow, -1) <= 0) {
				return 0;
			}
			int count = isRow ? getRowCount() : getColumnCount();
			int visible = isRow ? cachedRowCount : cachedColCount;
			if (visible < 0) {
				visible = 0;
			}
			if (index < count) {
				if (visible == 0) {
					return 0;
				} else if (index < count / 2) {
					int countVisible = 0;
					while (index-- > 0) {
						if (hasLine(isRow, index)) {
							countVisible++;
							if (countVisible >= visible) {
								return visible;
							}
						}
					}
					return countVisible;
				} else {
					while (true) {
						if (index >= count) {
							break;
						}
						// 要包含index所占一行的影响
						if (hasLine(isRow, index++)) {
							visible--;
							if (visible == 0) {
								return 0;
							}
						}
					}
					return visible;
				}
			} else {
				boolean wrap = isRow ? isWrapRows() : isWrapColumns();
				if (wrap) {
					// When wrapping is on, every position past count counts as visible; e.g.
					// visible = 5, count = 10, index = 14 gives 5 + 14 - 10 = 9.
					return visible + index - count;
				}
				return visible;
			}
		}
		boolean triRow = hasLine(isRow, -1);
		if (isRow) {
			if (!triRow) {
				cachedRowCount = 0;
				return 0;
			}
			int visible = cachedRowCount;
			int count = getRowCount();
			// A cached -1 means a scan already found no visible lines, so it is treated as 0
			// without rescanning. A cached 0 means the count has not been computed yet.
			if (visible < 0) {
				visible = 0;
			} else if (visible == 0) {
				int i = count;
				while (i-- > 0) {
					if (isRowVisible(i)) {
						visible++;
					}
				}
				// Stores -1 instead of 0 so that "scanned and empty" can be told apart from "not
				// scanned" next time.
				cachedRowCount = (visible == 0) ? -1 : visible;
			}
			if (isWrapRows() && count <= 1048575) {
				// With row wrap on, all rows from count up to 1048576 count as visible; e.g. 7
				// visible of count 100 gives 7 + 1048576 - 100.
				return visible + 1048576 - count;
			}
			return visible;
		} else {
			if (!triRow) {
				cachedColCount = 0;
				return 0;
			}
			int count = getColumnCount();
			int visible = cachedColCount;
			if (visible < 0) {
				visible = 0;
			} else if (visible == 0) {
				int i = count;
				while (i-- > 0) {
					if (isColumnVisible(i)) {
						visible++;
					}
				}
				cachedColCount = (visible == 0) ? -1 : visible;
			}
			if (isWrapColumns() && count <= 16383) {
				// Same rule for columns: rows are capped at 1048576 and columns at 16384.
				return visible + 16384 - count;
			}
			return visible;
		}
	}

	/**
	 * 设置行高的默认值
	 * 
	 * @param lw
	 *            行高
	 */
	@Override
	public void setLineWidth(int lw) {
		updateLineWidth(lw, null);
	}

	/**
	 * 设置行高的默认值
	 * 
	 * @param lw
	 *            行高
	 * @param ce
	 *            用于记录操作的事务
	 * @return 如果行高有变化，返回 true
	 */
	@Override
	public boolean updateLineWidth(int lw, CompoundEdit ce) {
		// An unchanged value returns false with no undo entry and no property write.
		if (lw == lastEditIndex) {
			return false;
		}
		if (ce != null) {
			// The undo entry records the old value before it is overwritten.
			DefaultWidthUndo esa = new DefaultWidthUndo(this, lastEditIndex, anchorType, true);
			ce.add(esa);
		}
		lastEditIndex = lw;
		// A value of -1 removes the stored property, so the view's default is used again.
		if (lastEditIndex == -1) {
			setProperty(201, 6, null);
		} else {
			// Stored in points; the pixel value is divided by POINT_TO_PIXEL.
			setEntryFloat(201, 6, lastEditIndex / DlgUtility.POINT_TO_PIXEL);
		}
		cachedHeight = -1;
		cellTable.clearCache();
		markDirty(4L);
		return true;
	}

	/**
	 * 获取行高的默认值
	 * 
	 * @return 行高
	 */
	@Override
	public int getLineWidth() {
		// Any value of 0 or less falls back to the owning view's default.
		return (lastEditIndex > 0) ? lastEditIndex : ((CellEditor2) sheet).defaultLineWidth;
	}

	/**
	 * 直接赋予工作表的默认行高
	 * 
	 * @param width
	 *            指定行高
	 */
	@Override
	public void assignLineWidth(int width) {
		lastEditIndex = width;
	}

	/**
	 * 设置默认列宽
	 * 
	 * @param cw
	 *            列宽
	 * @param ce
	 *            用于记录操作的事务
	 */
	@Override
	public void updateBorderWidth(int cw, CompoundEdit ce) {
		if (this.borderWidth == cw) {
			return;
		}
		if (ce != null) {
			DefaultWidthUndo esa = new DefaultWidthUndo(this, borderWidth, anchorType, false);
			ce.add(esa);
		}
		borderWidth = cw;
		if (borderWidth == -1) {
			setProperty(201, 7, null);
		} else {
			setEntryFloat(201, 7, borderWidth / DlgUtility.POINT_TO_PIXEL);
		}
		cachedCol = -1;
		markDirty(8L);
	}

	/**
	 * 获取默认列宽
	 * 
	 * @return 返回默认列宽
	 */
	@Override
	public int getColumnWidthDefault() {
		return (borderWidth > 0) ? borderWidth : ((CellEditor2) sheet).defaultBorderWidth;
	}

	/**
	 * 返回所有行的总体高度，以最高的范围计算
	 * 
	 * @param init
	 *            传给行高计算的参数
	 * @return 总体高度
	 */
	private int computeTotalHeight(int init) {
		int rc = getRowCount();
		if (rc < 0) {
			rc = 0;
		}
		// Every row from rc through 1048575 is charged the height reported for row rc; e.g. rc = 0
		// gives 1048576 * getRowHeightMode(0, init).
		int total = (1048575 - rc + 1) * getRowHeightMode(rc, init);
		for (int i = rc - 1; i >= 0; i--) {
			total += getRowHeightMode(i, init);
		}
		return total;
	}

	/**
	 * 返回所有行的总体高度，以最高的范围计算
	 * 
	 * @return 总体高度
	 */
	@Override
	public int getCachedHeight() {
		if (cachedHeight < 0) {
			cacheHeight();
		}
		return cachedHeight;
	}

	private void cacheHeight() {
		int rc = getRowCount();
		if (rc < 0) {
			rc = 0;
		}
		// 折叠行时不计入末尾按默认行高计算的行
		cachedHeight = isWrapRows() ? 0 : (1048575 - rc + 1) * getLineWidth();
		for (int i = rc - 1; i >= 0; i--)
			cachedHeight += getRowHeight(i);
	}

	/**
	 * 返回所有列的总体宽度，以最高的范围计算
	 * 
	 * @param init
	 *            传给列宽计算的参数
	 * @return 总体宽度
	 */
	private int computeTotalWidth(int init) {
		int cc = getColumnCount();
		if (cc < 0) {
			cc = 0;
		}
		// Every column from cc through 16383 is charged the width reported for column cc.
		int total = (16383 - cc + 1) * getColumnWidthMode(cc, init);
		for (int i = cc - 1; i >= 0; i--)
			total += getColumnWidthMode(i, init);
		return total;
	}

	/**
	 * 返回所有列的总体宽度，以最高的范围计算
	 * 
	 * @return 总体宽度
	 */
	@Override
	public int getCachedWidth() {
		if (cachedCol < 0) {
			cacheWidth();
		}
		return cachedCol;
	}

	private void cacheWidth() {
		int cc = getColumnCount();
		if (cc < 0) {
			cc = 0;
		}
		// 折叠列时不计入末尾按默认列宽计算的列
		cachedCol = isWrapColumns() ? 0 : (16383 - cc + 1) * getColumnWidthDefault();
		for (int i = cc - 1; i >= 0; i--)
			cachedCol += getColumnWidthAt(i);
	}

	/**
	 * 返回与工作表相连的表格单元合并区域的管理器。
	 * 
	 * @param force
	 *            没有管理器时是否创建
	 * @return 范围管理器
	 */
	@Override
	public MergeRegionManager getMergeManager(boolean force) {
		MergeRegionManager ranges = (MergeRegionManager) getOperations(2);
		// With force set, a new manager is created when none exists. It is not registered here.
		if (force && ranges == null) {
			ranges = new MergeRegionManager(this);
		}
		return ranges;
	}

	/**
	 * 获取在指定位置的合并区域的范围
	 * 
	 * @param r
	 *            检测的行索引
	 * @param c
	 *            检测的列索引
	 * @return 返回指定位置的合并区域的范围, 如果为空则返回<code>null</code>
	 */
	@Override
	public CellRange getRangeAt(int r, int c) {
		MergeRegionManager ranges = (MergeRegionManager) getOperations(2);
		if (ranges == null) {
			return null;
		} else {
			return ranges.findMergeAt(r, c);
		}
	}

	/**
	 * 设置本工作表的单元格范围
	 * 
	 * @param ranges
	 *            单元格范围集合
	 */
	@Override
	public void setRangeList(Vector ranges) {
		MergeRegionManager rangeStore = getMergeManager(true);
		rangeStore.setMerges(ranges);
	}

	/**
	 * 测试指定的位置是否已经和其它的单元相合并
	 * 
	 * @param r
	 *            检测的行索引
	 * @param c
	 *            检测的列索引
	 * @return 返回是否已经和其它的单元相合并
	 */
	@Override
	public boolean containsCell(int r, int c) {
		MergeRegionManager ranges = (MergeRegionManager) getOperations(2);
		if (ranges == null) {
			return false;
		}
		return ranges.containsMerge(r, c);
	}

	/**
	 * 获取本工作表的单元格范围
	 * 
	 * @return 返回单元格范围集合
	 */
	@Override
	public Vector getRangeList() {
		MergeRegionManager ranges = (MergeRegionManager) getOperations(2);
		if (ranges == null) {
			return null;
		}
		return ranges.getMerges();
	}

	@Override
	public void setActiveIndex(int index) {
		if (activeId != index) {
			// Under single selection, choosing the view's active sheet stores -1 instead of the
			// index.
			activeId = isSingleSelection() && sheet.getActiveSheetIndex() == index ? -1 : index;
			setEntryInt(201, 18, activeId);
		}
	}

	@Override
	public int getActiveIndex() {
		// activeId is re-read from storage only when the view asks for a refresh; otherwise the
		// cached field is returned.
		if (sheet.isNeedsRefresh()) {
			Object obj = getProperty(201, 18);
			if (obj instanceof Integer) {
				activeId = (Integer) obj;
			}
		}
		return activeId;
	}

	@Override
	public void setAutoRecalc(boolean autoRecalc) {
		if (autoRecalc != this.autoRecalc) {
			this.autoRecalc = autoRecalc;
			setEntryFlag(201, 19, autoRecalc);
			markDirty(8796093022208L);
		}
	}

	@Override
	public boolean isAutoRecalc() {
		return autoRecalc;
	}

	/**
	 * 直接设置工作表的背景图片，{@link #getImage()}将直接返回该图像
	 * 
	 * @param image
	 *            工作表的背景图片
	 */
	@Override
	public void setImage(java.awt.Image image) {
		this.image = image;
	}

	/**
	 * 设置工作表的背景图片
	 * 
	 * @param file
	 *            背景图片文件所在路径
	 */
	@Override
	public void setImagePath(String file) {
		// Clears both caches before changing the path, so getImage reloads on its next call.
		sheet.resetImageCache();
		image = null;
		if (file == null) {
			setProperty(201, 26, null);
		} else {
			setProperty(201, 26, new emo.doors.ImageObject2(file));
		}
	}

	/**
	 * 以当前显示方式返回工作表背景图像对应的文件
	 * 
	 * @return 工作表背景图像对应的文件，如果不存在背景图片，返回null
	 */
	@Override
	public String getImageName() {
		emo.doors.ImageObject2 holder = getImageSource();
		return holder != null
				? ContentHelper.displayName(holder.getLinkPath(), holder.resolvePicturePath())
				: null;
	}

	private emo.doors.ImageObject2 getImageSource() {
		Object o = getProperty(201, 26);
		if (o instanceof emo.doors.ImageObject2) {
			return (emo.doors.ImageObject2) o;
		} else if (o instanceof String) {
			// A plain String path is upgraded to an image object and stored. The recursive call
			// then finds that object and returns it.
			setImagePath((String) o);
			return getImageSource();
		} else {
			return null;
		}
	}

	/**
	 * 设置工作表的背景颜色
	 * 
	 * @param color
	 *            背景颜色
	 * @param ce
	 *            复合事务
	 */
	@Override
	public void setFillColor(java.awt.Color color, CompoundEdit ce) {
		if (ce != null) {
			app.task.FillColorUndo esa = new app.task.FillColorUndo(this);
			ce.add(esa);
		}
		setProperty(201, 27, color != null ? color.getRGB() : null);
		sheet.notifyChanged(11, sheet.getRevision());
	}

	/**
	 * 获取工作表的背景颜色,未使用{@link #setFillColor}方法设置时将返回
	 * <code>null</code>
	 * 
	 * @return 工作表的背景颜色
	 */
	@Override
	public java.awt.Color getFillColor() {
		Object obj = getProperty(201, 27);
		if (obj instanceof Integer) {
			return game.commonkit.ColorUtil.toColor((Integer) obj);
		} else if (obj != null) {
			setProperty(201, 27, null);
		}
		return null;
	}

	/**
	 * 设置工作表网格分割线色
	 * 
	 * @param c
	 *            网格分割线颜色
	 * @param ce
	 *            复合事务
	 */
	@Override
	public void dispatchCommand(java.awt.Color c, CompoundEdit ce) {
		if (ce != null) {
			LineColorUndo esa = new LineColorUndo(this);
			ce.add(esa);
		}
		setProperty(201, 28, c != null ? c.getRGB() : null);
		ColorSetter.apply(sheet.getColorScheme(), c);
		sheet.notifyChanged(11, sheet.getRevision());
	}

	/**
	 * 返回工作表网格分割线色
	 * 
	 * @return 网格分割线颜色, 未设置时返回<code>null</code>
	 */
	@Override
	public Color getLineColor() {
		Object obj = getProperty(201, 28);
		if (obj instanceof Integer) {
			return game.commonkit.ColorUtil.toColor((Integer) obj);
		} else if (obj != null) {
			setProperty(201, 28, null);
		}
		return null;
	}

	/**
	 * 如果增加的范围使此工作表的行或列数目超出界限,那么会给出一个超出界限的警告
	 * 
	 * @param cr
	 *            增加的范围
	 * @return 正常时返回<code>null</code>,超出界限时返回警告信息的<code>key</code>.
	 *         如果系统不需要进行验证或范围无效,那么则返回<code>false</code>.
	 */
	public Object validateRanges(CellRange[] cr, int type, boolean isHint) {

		// Returns Boolean false, not null, when neither check is enabled. Callers must tell false
		// ("not checked or invalid range"), null ("within bounds") and a String key ("over the
		// limit") apart.
		if (!isValidationEnabled() && !isBoundsCheckEnabled()) {
			return false;
		}
		int ccol = 0;
		int cr2 = 0;
		int ncc = 0;
		int ncr = 0;
		CellRange crt;
		int c11, c12, c21, c22, mc, mr;
		for (int i = 0; i < cr.length; i++) {
			crt = cr[i];
			c11 = crt.getLeft();
			c12 = crt.getTop();
			c21 = crt.getRight();
			c22 = crt.getBottom();
			// Assumes ccol still holds the previous range's right edge, so the span of range i is
			// measured from where range i-1 ended; e.g. a previous right of 4 and a current right
			// of 9 give 9 - 4 + 1 = 6. For the first range the start is 0, so a right edge of 9
			// counts 10.
			ccol = c21 - ccol + 1;
			// Row spans use the same carry-over as columns: cr2 holds the previous range's bottom
			// edge, and the span is bottom - cr2 + 1.
			cr2 = c22 - cr2 + 1;
			mc = crt.getMaxColumns();
			mr = crt.getMaxRows();
			// Any negative edge makes the whole batch invalid and returns false, even if earlier
			// ranges were already counted.
			if (c11 < 0 || c12 < 0 || c21 < 0 || c22 < 0) {
				return false;
			}

			// Each span is capped at the range's own getMaxColumns() before it is added, so one
			// oversized range adds at most mc to the running total.
			if (ccol < mc) {
				ncc += ccol;
			} else {
				ncc += mc;
			}
			if (cr2 < mr) {
				ncr += cr2;
			} else {
				ncr += mr;
			}
			// Saves this range's far edges so the next iteration measures its span from them.
			ccol = c21;
			cr2 = c22;
			// The check runs once per range against the running totals ncc/ncr, so the first range
			// that pushes past the limit decides the result. An unknown type returns null right
			// after the first range, without checking the rest.
			switch (type) {
			case 2 :
				// Type 2 adds the running column span to the extent across the full column range
				// 0..16383 and compares the sum with 1048576.
				if (findRow(0, 16383, false) + ncc > 1048576) {
					if (isHint) {
						MessageBox.show("w10004");
					}
					return "w10004";
				}
				break;
			case 4 :
				// Type 4 adds the running row span to the extent across the full row range
				// 0..1048575 and compares the sum with 16384.
				if (findColumn(0, 1048575, false) + ncr > 16384) {
					if (isHint) {
						MessageBox.show("w10004");
					}
					return "w10004";
				}
				break;
			case 6 :
				// Types 6 and 8 use only the current range's own rows (c12..c22) or columns
				// (c11..c21) as the base, not the whole sheet.
				if (findRow(c12, c22, false) + ncc > 1048576) {
					if (isHint) {
						MessageBox.show("w10004");
					}
					return "w10004";
				}
				break;
			case 8 :
				if (findColumn(c11, c21, false) + ncr > 16384) {
					if (isHint) {
						MessageBox.show("w10004");
					}
					return "w10004";
				}
				break;
			default :
				return null;
			}

		}
		return null;
	}

	@Override
	public void setTagList(Vector bf) {
		setList(bf, true);
	}

	@Override
	public Vector getTagList() {
		return listA;
	}

	/** The sheet's list, kept in property (201, 30). */
	public Vector getList() {
		return listA;
	}

	/** Sets the sheet's list; with store it is written to property (201, 30) too. */
	public void setList(Vector list, boolean store) {
		listA = list;
		if (store) {
			setProperty(201, 30, app.layout.BorderMatcher.wrap(list));
		}
	}

	@Override
	public void setLinks(Vector ir) {
		links = ir;
		setProperty(201, 31, app.layout.BorderMatcher.wrap(ir));
	}

	@Override
	public Vector getLinks() {
		return links;
	}

	@Override
	public void setEdges(Vector bh) {
		commentRanges = bh;
		setProperty(201, 32, app.layout.BorderMatcher.wrap(bh));
	}

	@Override
	public Vector getEdges() {
		return commentRanges;
	}

	@Override
	public void setGuides(Vector bi) {
		guides = bi;
		setProperty(201, 33, app.layout.BorderMatcher.wrap(bi));
	}

	@Override
	public Vector getGuides() {
		return guides;
	}

	/** The proxy data container of the sheet: its properties, stored values and objects (row 49). */
	public DoorData getDoors() {
		return attributeStore;
	}

	/** Frees the row of a stored record; id 0 (never stored) leaves the header row alone. */
	public void releaseStoreId(int id) {
		if (id > 0) {
			clearRow(id);
		}
	}

	@Override
	public void setRowIndexes(int[] rowIndexes) {
		this.rowIndexes = rowIndexes;
	}

	@Override
	public void setColIndexes(int[] colIndexes) {
		this.colIndexes = colIndexes;
	}

	@Override
	public int[] getRowIndexes() {
		return rowIndexes;
	}

	@Override
	public int[] getColumnIndexes() {
		return colIndexes;
	}

	@Override
	public void setSelectable(boolean isSelectable) {
		setEntryFlag(201, 35, isSelectable);
	}

	@Override
	public boolean isSelectable() {
		Object obj = getProperty(201, 35);
		if (obj instanceof Boolean) {
			return (Boolean) obj;
		} else if (obj != null) {
			setProperty(201, 35, null);
		}
		return false;
	}

	@Override
	public void setSortIndex(int sortIndex) {
		setEntryInt(201, 36, sortIndex);
	}

	@Override
	public int getSortIndex() {
		Object obj = getProperty(201, 36);
		if (obj instanceof Integer) {
			return (Integer) obj;
		} else if (obj != null) {
			setProperty(201, 36, null);
		}
		return -1;
	}

	@Override
	public void setGroupIndex(int groupIndex) {
		setEntryInt(201, 37, groupIndex);
	}

	@Override
	public int getGroupIndex() {
		Object obj = getProperty(201, 37);
		if (obj instanceof Integer) {
			return (Integer) obj;
		} else if (obj != null) {
			setProperty(201, 37, null);
		}
		return -1;
	}

	@Override
	public void setLayerIndex(int layerIndex) {
		setEntryInt(201, 38, layerIndex);
	}

	@Override
	public int getLayerIndex() {
		Object obj = getProperty(201, 38);
		if (obj instanceof Integer) {
			return (Integer) obj;
		} else if (obj != null) {
			setProperty(201, 38, null);
		}
		return -1;
	}

	@Override
	public void setSpan(int var) {
		setEntryInt(201, 39, var);
	}

	@Override
	public int getSpan() {
		// Only an Integer counts as a span. Any other stored value is removed, and -1 means "no
		// span".
		Object obj = getProperty(201, 39);
		if (obj instanceof Integer) {
			return ((Integer) obj);
		}
		if (obj != null) {
			setProperty(201, 39, null);
		}
		return -1;
	}

	/**
	 * 设置图表数据
	 */
	public void setDataObject(ChartObject chart) {
		// The chart is stored only while the sheet is valid; otherwise the call does nothing, and
		// justSave is not reached either.
		if (isValid()) {
			setProperty(202, 1, chart);
			chart.justSave(sheet.getAppState(), attributeStore, 202, 1, false, 0);
		}
	}

	/**
	 * 获取图表数据
	 */
	public ChartObject getDataObject() {
		Object obj = getProperty(202, 1);
		// A stored value of the wrong type, or any value read while the sheet is invalid, is
		// cleared so later reads return null at once.
		if (obj instanceof ChartObject && isValid()) {
			return (ChartObject) obj;
		} else if (obj != null) {
			setProperty(202, 1, null);
		}
		return null;
	}

	@Override
	public void setDataValue(EditController d) {
		setDataObject((ChartObject) d);
	}

	@Override
	public void setBookEditable(boolean v) {
		sheet.setEditable(v);
	}

	@Override
	public boolean isBookEditable() {
		return sheet.isEditable();
	}

	@Override
	public void setBookVisible(boolean v) {
		sheet.setVisible(v);
	}

	@Override
	public boolean isBookVisible() {
		return sheet.isVisible();
	}

	@Override
	public void setFlag1(boolean var) {
		if (var) {
			alignment |= 1;
		} else {
			alignment &= 0xfe;
		}
		setEntryInt(202, 21, alignment);
	}

	@Override
	public boolean isFlag1() {
		if ((alignment & 1) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isFlag2() {
		if ((alignment & 2) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void setFlag2(boolean var) {
		if (var) {
			alignment |= 2;
		} else {
			alignment &= 253;
		}
		setEntryInt(202, 21, alignment);
	}

	@Override
	public boolean isFlag3() {
		if ((alignment & 4) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void setFlag3(boolean var) {
		if(((alignment & 4) != 0) ^ var){
			if (var) {
				alignment |= 4;
			} else {
				alignment &= 251;
			}
			setEntryInt(202, 21, alignment);
		}
	}

	@Override
	public void setFlag4(boolean var) {
		if (var) {
			alignment |= 8;
		} else {
			alignment &= ~8;
		}
	}

	@Override
	public boolean isFlag4() {
		if ((alignment & 8) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void markDirty(long mask) {
		dirtyFlags |= mask;
		sheet.getDocument().markModified();

	}

	@Override
	public void addDirtyRect(int left, int top, int right, int bottom, long type) {
		if (dirtyRects == null)
			dirtyRects = new Vector();
		dirtyRects.add(new CellRange(left, top, right, bottom));
		dirtyRectsCopy = (Vector) dirtyRects.clone();
		markDirty(type);
	}

	@Override
	public long getDirtyFlags() {
		return dirtyFlags;
	}

	@Override
	public Vector getDirtyRects() {
		return dirtyRectsCopy;
	}

	@Override
	public void repaintDirtyRegions() {
		boolean height = (dirtyFlags & 0x14) != 0;
		boolean col = (dirtyFlags & 0x28) != 0;
		boolean range = (dirtyFlags & 0x18000242f003L) != 0;
		boolean nsrc = (dirtyFlags & 0xfc0) != 0;
		if (height)
			cachedHeight = -1;
		if (col)
			cachedCol = -1;
		// The union starts at -1 when nothing is selected. In that case "startRow < left" never
		// fires, so left and top stay -1 unless a selection seeds them.
		int left = -1, top = -1, right = -1, bottom = -1;
		Vector selectedRanges = getSelectionList();
		int selCount = selectedRanges != null ? selectedRanges.size() : 0;
		if (selCount > 0) {
			CellRange selection = (CellRange) selectedRanges.get(0);
			left = selection.getFirstRow();
			top = selection.getFirstCol();
			right = selection.getLastRow();
			bottom = selection.getLastCol();
		}
		// Selections are walked from last to first. A dirty rect inside a selection is dropped. A
		// dirty rect that encloses the selection replaces it and is dropped too, so the area is
		// painted once.
		for (int selIndex = selCount - 1; selIndex >= 0; selIndex--) {
			CellRange selection = (CellRange) selectedRanges.get(selIndex);
			int dirtySize = dirtyRects != null ? dirtyRects.size() : 0;
			for (int index = dirtySize - 1; index >= 0; index--) {
				CellRange item = (CellRange) dirtyRects.get(index);
				if (selection.contains(item)) {
					dirtyRects.remove(item);
				} else if (item.contains(selection)) {
					selection = item;
					dirtyRects.remove(item);
				}
			}
			int startRow = selection.getStartRow();
			int startCol = selection.getStartCol();
			int endRow = selection.getEndRow();
			int endCol = selection.getEndCol();
			if (startRow < left)
				left = startRow;
			if (startCol < top)
				top = startCol;
			if (right < endRow)
				right = endRow;
			if (bottom < endCol)
				bottom = endCol;
			// A selection is repainted here only once every dirty rect has been absorbed; any
			// dirty rects left over are painted in the loop below.
			if (dirtyRects == null || dirtyRects.size() == 0) {
				if (range) {
					// The width and height are inclusive counts: rows 3..5 give 5 - 3 + 1 = 3.
					RangeHelper.repaintRange(startRow, startCol, endRow - startRow + 1, endCol - startCol + 1, this);
				}
			}
			if (height || col)
				RangeHelper.updateSizes(this, startRow, startCol, endRow, endCol);
		}
		int dirtySize = dirtyRects != null ? dirtyRects.size() : 0;
		for (int index = 0; index < dirtySize; index++) {
			CellRange dirty = (CellRange) dirtyRects.get(index);
			int startRow = dirty.getStartRow();
			int startCol = dirty.getStartCol();
			int endRow = dirty.getEndRow();
			int endCol = dirty.getEndCol();
			if (startRow < left)
				left = startRow;
			if (startCol < top)
				top = startCol;
			if (right < endRow)
				right = endRow;
			if (bottom < endCol)
				bottom = endCol;
			if (range) {
				RangeHelper.repaintRange(startRow, startCol, endRow - startRow + 1, endCol - startCol + 1, this);
			}
		}
		if (nsrc) {
			RangeHelper.repaint(left, top, getWidth() - 1, getColumnCount() - 1, this);
		}
	}

	@Override
	public void clearDirty() {
		dirtyFlags = 0;
		if (dirtyRects != null)
			dirtyRects.clear();
	}

	@Override
	public void setEntryFlag(int tag, int attr, boolean val) {
		setProperty(tag, attr, Boolean.valueOf(val));
	}

	@Override
	public void setEntryInt(int tag, int attr, int val) {
		setProperty(tag, attr, ColorUtil.box(val));
	}

	@Override
	public void setEntryFloat(int tag, int attr, float val) {
		setProperty(tag, attr, val);
	}

	@Override
	public void setProperty(int tag, int attr, Object val) {
		if (tag >= 201 && tag <= 250) {
			attributeStore.putObjectAt(tag, attr, val, 1);
		} else if (tag > 250) {
			attributeStore.setValueAt(tag, attr, val);
		}
	}

	@Override
	public Object getProperty(int tag, int attr) {
		if (tag >= 201 && tag <= 250) {
			return attributeStore.getValue(tag, attr);
		} else if (tag > 250) {
			return attributeStore.getItem(tag, attr);
		}
		return null;
	}

	@Override
	public int storeValues(Object[] var) {
		return attributeStore.indexOfAll(var);
	}

	@Override
	public void setEntries(int tag, Object[] var) {
		if (tag > 250) {
			attributeStore.fillFrom(tag, var);
		}
	}

	@Override
	public Object[] getValues(int tag) {
		if (tag >= 201 && tag <= 250) {
			// A count of zero or less gives null, not an empty array.
			int count = attributeStore.getIndexAt(tag);
			if (count <= 0)
				return null;
			Object[] array = new Object[count];
			for (int i = 0; i < count; i++) {
				array[i] = attributeStore.getValue(tag, i);
			}
			return array;
		} else if (tag > 250) {
			return attributeStore.getRow(tag);
		}
		return null;
	}

	@Override
	public int getEntryCount(int tag) {
		return storeValues(getValues(tag));
	}

	@Override
	public void removeValues(int tag) {
		if (tag > 250) {
			attributeStore.removeRange(tag);
		}
	}

	@Override
	public void flushToBook() {
		int row, col;
		AppState appState = sheet.getAppState();
		int offset = attributeStore.getRowCount(), length = attributeStore.getMaxSize(), type = attributeStore.size();
		for (row = 0; row < offset; row++) {
			for (col = 0; col < length; col++) {
				Object obj = attributeStore.getEntry(row, col);
				if (obj == null)
					continue;
				appState.putAttribute(type, row, col, obj);
			}
		}

		offset = getWidth();
		for (row = 0; row <= offset; row++) {
			length = getColumnCountForRow(row);
			for (col = 0; col <= length; col++) {
				CellData obj = getCellObject(row - 1, col - 1);
				if (obj == null)
					continue;
				appState.putCell(sheetIndex, row, col, obj);
			}
		}
	}

	@Override
	public void saveCellIds() {
		if (cellGroups == null) {
			return;
		}
		int len = cellGroups.length;
		int[] ids = new int[len];
		for (int i = 0; i < len; i++) {
			ids[i] = cellGroups[i].getId();
		}
		attributeStore.putObject(210, 1, ids);
	}

	@Override
	public void onInit() {

	}

	@Override
	public void dispose() {
		if (sheet != null) {
			sheet.notifySheets(new SheetContent[] { this }, null, 83, null);
		}

		super.dispose();
		SheetUtils.disposeAll(cellTable);
		cellTable = null;
		if (attributeStore != null) {
			attributeStore.dispose();
			// sheet must still be set here to reach the data pool; it is cleared only afterwards.
			if (sheet.getDataPool() != null) {
				sheet.getDataPool().release(attributeStore);
			}
			attributeStore = null;
		}
		sheet = null;
		SheetUtils.disposeAll(image);
		image = null;
		SheetUtils.disposeAll(objectList);
		objectList = null;
		SheetUtils.disposeAll(links);
		links = null;
		SheetUtils.disposeAll(commentRanges);
		commentRanges = null;
		SheetUtils.disposeAll(guides);
		guides = null;
		SheetUtils.disposeAll(frames);
		frames = null;
		SheetUtils.disposeAll(breaks);
		breaks = null;
		SheetUtils.disposeAll(fillStyles);
		fillStyles = null;
		SheetUtils.disposeAll(shapeModel);
		shapeModel = null;
		SheetUtils.disposeAll(printer);
		printer = null;
		SheetUtils.disposeAll(hyperlinks);
		hyperlinks = null;
		SheetUtils.disposeAll(cellGroups);
		cellGroups = null;
		SheetUtils.disposeAll(bounds);
		bounds = null;
		SheetUtils.disposeAll(listenerList);
		listenerList = null;
		dirtyRects = null;
		dirtyRectsCopy = null;
		// A detached sheet keeps its paint state.
		if (!isDetached())
			paintState = null;
		extensions = null;
		chartList = null;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// -1 means the cell has no entry. When the indexed entry is empty, a RowSpanElement held
		// directly in the cell is returned instead.
		int ref = findCellIndex(row, col, 32708);
		if (ref == -1)
			return null;
		Object value = copy().getEntry(23, ref);
		if (value == null) {
			Object obj = getCellObject2(row, col);
			if (obj instanceof RowSpanElement) {
				value = obj;
			}
		}
		return value;
	}

	@Override
	public Object getIndexed(int row, int col) {
		return getValueAt(row, col);
	}

	@Override
	public int getIndexAt(int row) {
		return getRowSize(row);
	}

	@Override
	public void putIndexed(int row, int col, Object obj) {
		setCellObject(row, col, obj);
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public void recalculateRange(DocumentModel model, int startRow, int startCol, int endRow, int endCol) {
		CellGrid cellTable = getCellTable();
		DoorData table = copy();
		// Cells are visited from the bottom-right corner backwards. The grid is read at (row + 1,
		// col + 1), but values are written with the unshifted indices.
		for (int row = endRow; row >= startRow; row--) {
			for (int col = endCol; col >= startCol; col--) {
				CellData cell = (CellData) cellTable.getCell(row + 1, col + 1);
				int entryIndex = cell != null ? cell.e(32708) : Integer.MAX_VALUE;
				RowSpanElement entry = SheetUtils.isValidIndex(entryIndex) ? (RowSpanElement) table.getEntry(23, entryIndex) : null;
				if (entry == null)
					continue;
				String text = null;
				// The span length less one is used as the text length, so a span of length 1 or
				// less yields no text, and the cell is cleared.
				long runLength = entry.getLength(model) - 1;
				if (runLength > 0) {
					text = EditorHelper.getText(model, entry.getStart(model), runLength, (int) runLength);
				}
				if (text == null || text.length() <= 0) {
					cellTable.setValue(row, col, null);
					continue;
				}
				// The shared note tool is reset for every cell, so no style from the previous cell
				// carries over.
				ToolSelector.initTools(this);
				CellStyle2 format = ToolSelector.noteTool;
				format.reset();
				format.modified = true;
				boolean isText = SheetUtils.isTextLiteral(text);
				Object value;
				if (isText) {
					format.quotePrefix = isText;
					value = entry;
				} else {
					value = FormulaUtil.parseValue(text, this, row, col);
					// A non-empty string may itself be quoted. An empty parse result becomes null.
					if (value instanceof String) {
						if (((String) value).length() != 0)
							format.quotePrefix = SheetUtils.isTextLiteral((String) value);
						else
							value = null;
					} else if (value instanceof SheetStorage) {
						CellEvaluator.recalcCell((SheetStorage) value, this, row, col);
					} else if (value == null && text != null) {
						value = text;
						format.quotePrefix = true;
					}
					applyCellStyle(row, col, FormulaUtil.getDefaultFormat(this), null);
				}
				if (format.quotePrefix) {
					// For a quoted string the first character is dropped: "'12" is stored as "12".
					if (value instanceof String) {
						value = ((String) value).substring(1);
					} else if (value instanceof RowSpanElement) {
						CellTextBuilder.bindText(this, (RowSpanElement) value);
					}
				}
				storeCell(row, col, format, value);
			}
		}
	}

	/**
	 * A cell that already holds a formula is left untouched. A new formula value is not stored
	 * here; the cell is set to null instead, since the formula was registered earlier.
	 */
	private void storeCell(int row, int col, CellStyle2 format, Object value) {
		if (!isFormulaAt(row, col)) {
			if (value == null || !(value instanceof SheetStorage)) {
				setCellObject(row, col, value);
				applyCellStyle(row, col, format, null);
			} else {
				setCellObject(row, col, null);
			}
		}
	}

	private boolean isFormulaAt(int row, int col) {
		return getCellObject2(row, col) instanceof SheetStorage;
	}

	@Override
	public void onSheetChanged(AppContext2 context) {
		if (context.getFrame().getModel().getId() == getBinder().getId()) {
			SpreadsheetView view = getSheet();
			// The editor is refreshed only when the active sheet's size differs from this one, or
			// when the book has more than one sheet.
			if (view.getActiveSheet().size() != size() || view.getSheets().length > 1) {
				getCellEditor().refresh(false, false, context);
				getCellEditor().scrollTo(context.getActiveIndex(), 0);
			}
		}
	}

	@Override
	public void markRange(int startRow, int startCol, int endRow, int endCol) {
		RangeHelper.repaint(startRow, startCol, endRow, endCol, this);
	}

	@Override
	public String getRangeText(int startRow, int startCol, int endRow, int endCol) {
		return RangeHelper.getText(this, startRow, startCol, endRow, endCol);
	}

	@Override
	public CellStyle2 getStyleAt(int row, int col) {
		return CellLookup.getFormat(this, row, col);
	}

	@Override
	public int[] getCellOffsets(int row, int col, int displayFlags) {
		return FillTaskBase.getOffsets(this, row, col, displayFlags);
	}

	@Override
	public SheetStorage getStorage(String text, int row, int col) {
		return FormulaUtil.evaluateRange(text, this, row, col);
	}

	@Override
	public double getNumber(String expression) {
		return FormulaUtil.evaluate(expression, this);
	}

	@Override
	public CellRange[] parseRanges(String text) {
		return FormulaUtil.evaluateNumberArray(text, this);
	}

	@Override
	public Object evaluateFormula(String expression, int row, int col) {
		return FormulaUtil.parseValue(expression, this, row, col);
	}

	@Override
	public Object evaluateText(String expression, int row, int col) {
		return FormulaUtil.parseText(expression, this, row, col);
	}

	@Override
	public Object evaluateRaw(String expression) throws FormulaException {
		return FormulaUtil.parseExpression(expression, this);
	}

	@Override
	public CellStyle2 getDefaultFormat() {
		return FormulaUtil.getDefaultFormat(this);
	}

	@Override
	public double computeNumber(String expression, SheetModel2 context, int flags) {
		return FormulaUtil.evaluateNumberWith(expression, context, flags);
	}

	@Override
	public Object evaluateNamed(String name, int row, int col) {
		return FormulaUtil.evaluateName(name, this, row, col);
	}

	@Override
	public void applyFormat(SheetStorage storage, int row, int col) {
		CalcFactory.getEvaluator(getSheet(), null).recalc(storage, this, row, col);
	}

	@Override
	public CellRange[] getStorageRanges(SheetStorage data, int row, int col) {
		CalcFactory.getEvaluator(getSheet(), null);
		return CellEvaluator.getCellValues(data, this, row, col);
	}

	@Override
	public void applyStyle(SheetStorage data, int row, int col) {
		CellEvaluator.recalcCell(data, this, row, col);
	}

	@Override
	public String formatIndex(int value) {
		return FormulaFormatter.indexToText(value);
	}

	@Override
	public String getRangeText(CellRange refs, int row, int col) {
		return FormulaFormatter.renderReference(refs, this, row, col);
	}

	@Override
	public String getAddressText(AppContext2 context, CellAddress address, int row, int col) {
		return FormulaFormatter.toTextFromDocument(context, address, row, col);
	}

	@Override
	public String getStorageText(SheetStorage data, int row, int col) {
		return FormulaFormatter.toText(data, this, row, col);
	}

	@Override
	public String getStorageTextWith(SheetStorage data, int row, int col, boolean flag, boolean verbose) {
		return FormulaFormatter.toTextForExport(data, this, row, col, flag, verbose);
	}

	@Override
	public SheetView getCellEditor() {
		return sheet.getAppContext().getCellEditor();
	}

	/** Whether a cell of this sheet is open in the cell editor. */
	public boolean isEditing() {
		SheetView view = getCellEditor();
		return view != null && view.getEditingSheet() == this;
	}

	@Override
	public int findRowBreak(int row, int col, boolean up) {
		return SheetUtil.getAutoFitWidth(this, row, col, up);
	}

	@Override
	public String getCellText(CellRange range, SheetModel2 model, int row, int col) {
		return FormulaFormatter.renderReference(range, model, row, col);
	}

	@Override
	public int readInt(byte[] data, int offset) {
		return CellDrawing.readByteAt(data, offset);
	}

	@Override
	public short readShort(byte[] data, int offset) {
		return CellDrawing.readShortAt(data, offset);
	}

	@Override
	public Vector getStringList() {
		if (stringList != null) {
			return stringList;
		}
		Object val = getProperty(210, 17);
		if (val instanceof Integer) {
			Object[] obj = getValues((Integer) val);
			int len;
			if (obj != null && (len = obj.length) > 0) {
				stringList = new Vector();
				for (int i = 0; i < len; i++) {
					if (obj[i] instanceof TextItem) {
						stringList.add(((TextItem) obj[i]).getText());
					}
				}
			}
		}
		return stringList;
	}

	@Override
	public void setStringList(Vector list) {
		this.stringList = list;
		Object value = getProperty(210, 17);
		if (value == null) {
			int len;
			if (list == null || (len = list.size()) <= 0) {
				return;
			}
			TextItem[] obj = new TextItem[len];
			for (int i = 0; i < len; i++) {
				obj[i] = new TextItem((String) list.get(i));
			}
			int val = storeValues(obj);
			setEntryInt(210, 17, val);
		} else if (value instanceof Integer) {
			int val = (Integer) value, len;
			if (list == null || (len = list.size()) == 0) {
				removeValues(val);
				setProperty(210, 17, null);
				return;
			}
			TextItem[] obj = new TextItem[len];
			for (int i = 0; i < len; i++) {
				obj[i] = new TextItem((String) list.get(i));
			}
			setEntries(val, obj);
		}
	}

	@Override
	public TextItem getStringAt(int index) {
		Object val = getProperty(210, 17);
		if (val instanceof Integer) {
			Object[] obj = getValues((Integer) val);
			if (obj != null && obj.length > 0) {
				// index is not checked, so a value outside 0..length-1 throws.
				return (TextItem) obj[index];
			}
		}
		return null;
	}

	/**
	 * Keeps observers sorted by layout mode; an observer goes after those with an equal or lower mode.
	 */
	@Override
	public void addOperations(CellOperations observer) {
		// Insertion is stable. With modes [1, 2, 2, 5], a new observer of mode 2 goes after the
		// second 2, at position 3. A mode lower than every existing one goes first.
		if (extensions != null) {
			int rating = observer.getLayoutMode();
			for (int i = extensions.size() - 1; i >= 0; i--) {
				if (rating >= ((CellOperations) extensions.get(i)).getLayoutMode()) {
					extensions.insertElementAt(observer, i + 1);
					return;
				}
			}
			extensions.insertElementAt(observer, 0);
		} else {
			extensions = new Vector();
			extensions.add(observer);
		}
	}

	@Override
	public void removeObserver(CellOperations observer) {
		if (extensions != null) {
			extensions.remove(observer);
		}
	}

	/**
	 * Removes the extension of the given layout mode.
	 */
	@Override
	public void removeOperations(int index) {
		if (extensions != null) {
			for (int i = (extensions.size() - 1); i >= 0; i--) {
				if (index == ((CellOperations) extensions.get(i)).getLayoutMode()) {
					extensions.removeElementAt(i);
					return;
				}
			}
		}
	}

	/**
	 * The merged regions of the sheet (CellRange each), kept by its merge manager; null when the
	 * sheet has none.
	 */
	@Override
	public Vector getMergedRanges() {
		MergeRegionManager merges = (MergeRegionManager) getOperations(MergeRegionManager.LAYOUT_MODE);
		return merges != null ? merges.getMerges() : null;
	}

	/**
	 * The conditional format rules of the sheet (RectRegion each), kept by its conditional format
	 * (operation 4); null when the sheet has none.
	 */
	@Override
	public Vector getRegions() {
		ConditionalFormat format = (ConditionalFormat) getOperations(4);
		return format != null ? format.getRules() : null;
	}

    @Override
    public CellOperations getOperations(int operationId) {
        // Scans from the end, so when several extensions share a mode number the last one added
        // wins; null when none matches.
        if (extensions != null) {
            for (int i = extensions.size() - 1; i >= 0; i--) {
                if (operationId == ((CellOperations) extensions.get(i)).getLayoutMode())
                    return (CellOperations) extensions.get(i);
            }
            return null;
        }
        return null;
    }

    @Override
    public Object getEventValue(CalcEvent actionTarget, boolean isValid) {
        // Built-in target rules are checked before any extension, and the first non-null extension
        // answer wins.
        Object object = resolveSpecialValue(actionTarget, isValid);
        if (object != null)
            return object;
        if (extensions != null) {
            int size = extensions.size();
            for (int i = 0; i < size; i++) {
                Object returnObject = ((CellOperations) extensions.get(i)).fetchValue(actionTarget, isValid);
                if (returnObject != null)
                    return returnObject;
            }
        } else
            return null;
        return null;
    }

    // 得到一些特殊的事件操作区域特殊关系
    private Object resolveSpecialValue(CalcEvent actionTarget, boolean isValid) {
        int actionId = actionTarget.getActionId();
        CellRange[] ref = actionTarget.getRanges();
        Object returnObj = null;
        switch (actionId) {
            // Target types 2, 4, 6 and 8 are checked against the given ranges; the other cases
            // decide from sheet state alone.
            case 2:
            case 4:
            case 6:
            case 8:
                returnObj = validateRanges(ref, actionId, isValid);
                break;
            case 16:
                if (isValid()) {
                    return Boolean.FALSE;
                } else {
                    if (getWidth() < 0 && getColumnCount() < 0)
                        returnObj = null;
                    else
                        return Boolean.FALSE;
                }
                break;
            case 60:
                if (isFlagged()) {
                    return Boolean.FALSE;
                } else {
                    returnObj = null;
                }
                break;
            // Type 70 on a valid sheet returns the message key and shows it only when isValid is
            // true. Otherwise it falls through to the default null.
            case 70:
                if (isValid()) {
                    if (isValid)
                        MessageBox.show("w10112");
                    return "w10112";
                }

            default:
                returnObj = null;
        }
        return returnObj;
    }

    @Override
    public void fireEvent(CalcEvent actionTarget, CompoundEdit compoundEdit) {
        if (extensions != null)
            for (int i = extensions.size() - 1; i >= 0; i--) {
                ((CellOperations) extensions.get(i)).applyStyle(actionTarget, compoundEdit);
            }
        else
            return;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void fillCells(SheetModel2 sheetModel , CellRange[] ranges, int fillType, int target, int operation, Object value) {
        if (extensions != null) {
            int size = extensions.size();
            for (int i = 0; i < size; i++) {
                ((CellOperations) extensions.get(i)).fillRange(sheetModel , ranges, fillType, target, operation, value);
            }
        } else
            return;
    }

    @Override
    public CellStyle2 resolveBoundsAt(int row, int col, CellStyle2 style2, int operationId) {
        if (extensions != null) {
            for (int i = extensions.size() - 1; i >= 0; i--) {
                CellOperations ext = (CellOperations) extensions.get(i);
                // 依次检测模式的编号，如果编号小于参数，则直接返回
                int mode = ext.getLayoutMode();
                // Relies on extensions being sorted by ascending mode: scanning down, a smaller
                // mode means no later entry can match.
                if (mode < operationId)
                    return null;
                if (mode == operationId)
                    return ext.resolveBounds(this, row, col, style2);
            }
            return null;
        } else {
            return null;
        }
    }

    @Override
    @SuppressWarnings("rawtypes")
    public CellRange[] mapCellsAll(SheetModel2 sheetModel, CellRange[] ranges, Object selectedObject, int mapIndex) {
        if (extensions != null) {
            for (int i = extensions.size() - 1; i >= 0; i--) {
                CellRange[] returnRanges = ((CellOperations) extensions.get(i)).mapCells(this, ranges, selectedObject, mapIndex);
                if (returnRanges != null)
                    return returnRanges;
            }
            return null;
        } else
            return null;
    }

    /**
     * 标记单元公式中引用到的内容
     */
    @Override
    public void markRefs(boolean[][] referenced) {
        boolean[][] nameReferece = null;
        RangeIterator iterator = getSelectionRange();
        SheetStorage herRef;
        CellValue oNCD;
        while (iterator.hasNext()) {
            CellData cell = (CellData) iterator.next();
            Object object = ((CellData) cell).getValueObject();
            if (!(object instanceof DoorsObject))
                continue;
            if (((DoorsObject) object).getDoorsObjectType() == 2883584) {
                herRef = (CellValue) object;
                if (herRef.getSize() == 1) {
                    CellArea NO = getObject(herRef.getCount());
                    if (NO == null)
                        continue;
                    herRef = NO.getFormat();
                }
                oNCD = (CellValue) herRef;
                FormulaRefs.markReferenced(oNCD.getItems(), sheet, sheetIndex, referenced, nameReferece);
            }
        }
    }

    @Override
    public void updateDependents(int iCom[], boolean[][] depend) {
        boolean modify = updating;
        updating = true;
        if (iCom != null) {
            if (!isDetached())
                compactCells(iCom, depend);
            // Re-tested after compaction because compactCells may change the detached state.
            if (isDetached()) {
                CellRangeUtil.applyToAllCells(getDocumentData());
            }
        } else {
            assignCellNames();
        }
        if (isUpdatePending() || isValid() || isFlagged() || isLocked()) {
            setRanges(null);
            refreshViews();
            saveCellIds();
            ((SheetShapeModel) getShapeModel()).refreshLayers();
        }
        if (extensions != null) {
            int size = extensions.size();
            for (int i = 0; i < size; i++) {
                ((CellOperations) extensions.get(i)).markFlags(iCom, depend);
            }
        }
        updating = modify;
    }

    /**
     * Replaces each cell holding link content that yields text with a text cell, then applies the
     * style built from that link.
     */
    private void assignCellNames() {
        CellStyle2 style2 = new CellStyle2(this);
        CellFormat stylem = SheetUtils.getCellStyle(this);
        DocumentModel model = SheetUtils.getCellStyleHolder(this);
        CellData cell;
        RangeIterator iterator = getSelectionRange();
        while (iterator.hasNext()) {
            cell = (CellData) iterator.next();
            Object object = ((CellData) cell).getValueObject();
            if (object instanceof RowSpanElement) {
                String text = CellTextBuilder.readLinkText((RowSpanElement) object);
                if (text != null) {
                    int r = iterator.startIndex();
                    int c = iterator.endIndex();
                    cell = cell.withText(text);
                    cellTable.setCellRaw(r + 1, c + 1, cell);
                    if (style2 != null) {
                        style2.flush();
                    }
                    style2 = CellTextBuilder.buildText(model, stylem, (RowSpanElement) object, style2);
                    if (style2 != null) {
                        applyCellStyle(r, c, style2, null);
                    }
                }
            }
        }
    }

    private void compactCells(int[] styleCounts, boolean[][] markers) {
        int styleLength = styleCounts.length;
        // The active style counts as one extra use before any cells are tallied; indices below 1
        // or past the counts array are not counted, here or in the cell loop.
        if (activeId >= 1 && activeId < styleLength)
            styleCounts[activeId]++;
        Object object = getProperty(210, 15);
        int[] valueIds = object instanceof int[] ? (int[]) object : null;
        int valueIdLength = valueIds != null ? valueIds.length : 0;
        // 记录仍在使用的取值对象
        boolean[] valueEdited = new boolean[valueIdLength];
        // Detached sheets skip the slot-23 and slot-30 scans: the lengths become 0, so the marker
        // arrays are empty and the cleanup loops for those slots never run.
        int chartLength = isDetached() ? 0 : attributeStore.getIndexAt(23);
        boolean[] activeElements = new boolean[chartLength];
        int structureLength = isDetached() ? 0 : attributeStore.getIndexAt(30);
        boolean[] structureMarks = new boolean[structureLength];
        int objectLength = attributeStore.getIndexAt(49);
        boolean[] markIndex = new boolean[objectLength];
        // Drops to 0 once any formula value found in the scan reports itself encrypted; setFlag2
        // then receives true.
        int integerMark = 1;
        ISolidObject[] objectArr = null;
        SheetShapeModel shapeModel = (SheetShapeModel) getShapeModel();
        if (shapeModel != null) {
            markUsedObjects(shapeModel.getSelectedObject(), activeElements);
            objectArr = shapeModel.getAllLayerObjects();
        }
        SheetNumber markers1 = CellPool.getBorderStyle(getColumnWidthDefault(), 0, 0, UIConstants.MENU_FONTCOLOR.getRGB());
        // 从后向前扫描第0行的表头单元，清除与默认风格或默认取值相同的内容
        int maxRow = cellTable.lastYInColumn(0);
        CellData cell;
        int[] rowMarkers = null;
        int sRow, c;
        for (int r = maxRow; r >= 0; r--) {
            cell = (CellData) cellTable.getCell(0, r);
            if (cell == null)
                continue;
            sRow = cell.getStyleIndex();
            boolean equ = markers1.equals(cell.getValueObject());
            // A header cell with the active style and the default border value carries nothing, so
            // it is removed outright and marked -1.
            if (sRow == activeId && equ) {
                cellTable.setCellRaw(0, r, null);
                if (rowMarkers != null)
                    rowMarkers[r] = -1;
                continue;
            }
            // A header cell that only repeats the active style loses its style index, keeping any
            // value, and is marked -1 so cells below it are not compared against it.
            if (sRow == activeId) {
                if (sRow != -1) {
                    cell = cell.withStyleIndex(-1);
                    cellTable.setCellRaw(0, r, cell);
                }
                if (rowMarkers != null)
                    rowMarkers[r] = -1;
                continue;
            }
            if (equ) {
                cell = cell.withText(null);
                cellTable.setCellRaw(0, r, cell);
            }
            if (rowMarkers == null)
                rowMarkers = new int[r + 1];
            rowMarkers[r] = sRow;
        }
        // 从后向前扫描第0列的表头单元，清除与默认风格或默认取值相同的内容
        maxRow = cellTable.lastXAtY(0);
        int[] columnMarkers = null;
        SheetNumber markers2 = CellPool.getBorderStyle(getLineWidth(), 0, 0, UIConstants.MENU_FONTCOLOR.getRGB());
        for (int col = maxRow; col >= 0; col--) {
            cell = (CellData) cellTable.getCell(col, 0);
            if (cell == null)
                continue;
            sRow = cell.getStyleIndex();
            boolean equ = markers2.equals(cell.getValueObject());
            // Once any row header has kept a style, column headers only clear default values and
            // record their style. They are never removed or reset against the active style.
            if (rowMarkers != null) {
                if (equ) {
                    cell = cell.withText(null);
                    cellTable.setCellRaw(col, 0, cell);
                }
                // A style of -1 does not allocate the column array, so trailing unstyled column
                // headers leave it null.
                if (columnMarkers == null && sRow != -1)
                    columnMarkers = new int[col + 1];
                if (columnMarkers != null)
                    columnMarkers[col] = sRow;
                continue;
            }
            if (sRow == activeId && equ) {
                cellTable.setCellRaw(col, 0, null);
                if (columnMarkers != null)
                    columnMarkers[col] = sRow;
                continue;
            }
            if (sRow == activeId) {
                if (sRow != -1) {
                    cell = cell.withStyleIndex(-1);
                    cellTable.setCellRaw(col, 0, cell);
                }
                if (columnMarkers != null)
                    columnMarkers[col] = sRow;
                continue;
            }
            if (equ) {
                cell = cell.withText(null);
                cellTable.setCellRaw(col, 0, cell);
            }
            if (columnMarkers == null)
                columnMarkers = new int[col + 1];
            columnMarkers[col] = sRow;
        }
        CellStyle2 styleCache = new CellStyle2(this);
        getBinder().getColumnCount();
        CellFormat stylem = SheetUtils.getCellStyle(this);
        DocumentModel model = SheetUtils.getCellStyleHolder(this);
        int columns, rows;
        {
            // Lengths of the header marker arrays; 0 when no header kept a style. They bound the
            // lookups in the main scan.
            columns = columnMarkers != null ? columnMarkers.length : 0;
            rows = rowMarkers != null ? rowMarkers.length : 0;
        }
        RangeIterator iter = getSelectionRange();
        while (iter.hasNext()) {
            cell = (CellData) iter.next();
            sRow = cell.getStyleIndex();
            if (sRow >= 1 && sRow < styleLength)
                styleCounts[sRow]++;
            if (cell.getExtra() != null) {
                if (objectArr != null) {
                    // Attribute 32716 is tried first and 32709 only when 32716 is not a valid
                    // index. An index outside slot 49's length is ignored, not marked.
                    int attrIndex = cell.getAttrInt(32716);
                    if (!SheetUtils.isValidIndex(attrIndex))
                        attrIndex = cell.getAttrInt(32709);
                    if (SheetUtils.isValidIndex(attrIndex)) {
                        if (attrIndex >= 0 && attrIndex < objectLength)
                            markIndex[attrIndex] = true;
                    }
                }
                int attrIndex = cell.getAttrInt(32715);
                if (SheetUtils.isValidIndex(attrIndex)) {
                    if (attrIndex >= 0 && attrIndex < structureLength)
                        structureMarks[attrIndex] = true;
                }
            }
            Object tempRef;
            tempRef = cell.getValueObject();
            if (!(tempRef instanceof DoorsObject))
                continue;
            int doorsObjectType = ((DoorsObject) tempRef).getDoorsObjectType();
            SheetStorage ore;
            if (doorsObjectType == 2883584) {
                ore = (CellValue) tempRef;
                // A size-1 value is an indirect reference: its count is an id into the shared
                // object table, and the referenced content is the one whose references get marked.
                // A dangling id skips the cell entirely, including the style compaction below.
                if (ore.getSize() == 1) {
                    int valueId = ore.getCount();
                    CellArea ref = getObject(valueId);
                    if (ref == null)
                        continue;
                    ore = ref.getFormat();
                    // Ids at or past the stored list length are still followed but are not
                    // recorded as used.
                    if (valueId < valueIdLength)
                        valueEdited[valueId] = true;
                }
                FormulaRefs.markReferenced(((CellValue) ore).getItems(), sheet, sheetIndex, markers, null);
                if (integerMark != 0 && (ore.isEncrypted()))
                    integerMark = 0;
            } else if (doorsObjectType == 995328) {
                RowSpanElement html = (RowSpanElement) tempRef;
                String newText = CellTextBuilder.readLinkText(html);
                if (newText != null) {
                    // Iterator indices are zero-based here while the grid is addressed one higher,
                    // hence the +1 when the rewritten cell is stored.
                    int row = iter.startIndex();
                    int col = iter.endIndex();
                    cell = cell.withText(newText);
                    cellTable.setCellRaw(row + 1, col + 1, cell);
                    // The previous style object is flushed before being reused as the builder's
                    // scratch object for the next link cell.
                    if (styleCache != null)
                        styleCache.flush();
                    styleCache = CellTextBuilder.buildText(model, stylem, html, styleCache);
                    if (styleCache != null) {
                        applyCellStyle(row, col, styleCache, null);
                    }
                } else {
                    int linkRef = html.getLinkRef();
                    if (linkRef >= 0 && linkRef < chartLength) {
                        activeElements[linkRef] = true;
                    }
                }
            } else if (doorsObjectType == 65536) {
                ChartUtil.collectChartRefs(attributeStore, (ChartObject) tempRef, activeElements);
            }
            if (sRow == -1)
                continue;
            // 与所在行或列表头风格相同的单元不再单独保存风格
            int r = iter.startIndex() + 1;
            c = iter.endIndex() + 1;
            if (r == 0 || c == 0)
                continue;
            // The column header style takes precedence: the row header is only consulted when the
            // column has no recorded header style. When neither exists, the active style is the
            // default. A cell whose style equals the applicable default stores -1 instead.
            if (r < columns && columnMarkers[r] != -1) {
                if (columnMarkers[r] == sRow) {
                    cell = cell.withStyleIndex(-1);
                    cellTable.setCellRaw(r, c, cell);
                }
            } else {
                if (c < rows && rowMarkers[c] != -1) {
                    if (rowMarkers[c] == sRow) {
                        cell = cell.withStyleIndex(-1);
                        cellTable.setCellRaw(r, c, cell);
                    }
                } else {
                    if (activeId == sRow) {
                        cell = cell.withStyleIndex(-1);
                        cellTable.setCellRaw(r, c, cell);
                    }
                }
            }
        }
        // 一列中同一风格的单元超过524287个时，把该风格移到列头单元保存
        maxRow = 524287;
        for (int r = styleCounts.length - 1; r >= 0; r--) {
            if (styleCounts[r] > maxRow) {
                // Each column is counted again exactly, so the per-sheet total in styleCounts is
                // only a trigger for this check.
                for (int col = cellTable.getRowCount(); col > 0; col--) {
                    int lastIndex = cellTable.lastXAtY(col);
                    if (lastIndex > maxRow) {
                        c = 0;
                        for (sRow = lastIndex; sRow > 0; sRow--) {
                            cell = (CellData) cellTable.getCell(sRow, col);
                            if (cell == null)
                                continue;
                            if (cell.getStyleIndex() == r)
                                c++;
                        }
                        if (c > maxRow) {
                            cell = (CellData) cellTable.getCell(0, col);
                            // -2 stands for "no header style"; a header already at -1 is treated
                            // the same so the old default can be written back explicitly.
                            int headStyle = cell != null ? cell.getStyleIndex() : -2;
                            if (headStyle == -1) {
                                headStyle = -2;
                            }
                            cell = cell != null ? cell.withStyleIndex(r) : CellPool.findOrCreateCell(null, r);
                            cellTable.setCellRaw(0, col, cell);
                            CellData backup = null;
                            // Cells are rewritten from the bottom up. Cells that inherited the old
                            // header default receive that default explicitly, and empty cells are
                            // filled with a pooled cell carrying it. Cells of the promoted style
                            // become -1 because they now inherit from the header.
                            CellData backup2 = CellPool.findOrCreateCell(null, headStyle);
                            for (sRow = lastIndex; sRow > 0; sRow--) {
                                cell = (CellData) cellTable.getCell(sRow, col);
                                // Repeats of the cell object just rewritten reuse the same
                                // replacement, so each distinct pooled cell is converted only once
                                // per run.
                                if (cell == backup) {
                                    cellTable.setCellRaw(sRow, col, backup2);
                                    continue;
                                }
                                if (cell == null) {
                                    backup = cell;
                                    backup2 = CellPool.findOrCreateCell(null, headStyle);
                                    cellTable.setCellRaw(sRow, col, backup2);
                                    continue;
                                }
                                if (cell.getStyleIndex() == r) {
                                    backup = cell;
                                    backup2 = cell.withStyleIndex(-1);
                                    cellTable.setCellRaw(sRow, col, backup2);
                                } else if (cell.getStyleIndex() == -1) {
                                    backup = cell;
                                    backup2 = cell.withStyleIndex(headStyle);
                                    cellTable.setCellRaw(sRow, col, backup2);
                                }
                            }
                            // The extra 1 accounts for the header cell that now carries the style.
                            styleCounts[r] -= c + 1;
                        }
                    }
                }
            }
        }
        setFlag2(integerMark == 0 ? true : false);
        Vector solverCells = SolverModel.loadStoredCells(this);
        if (solverCells != null)
            for (int r = solverCells.size() - 1; r >= 0; r--) {
                CellValue temp = (CellValue) solverCells.get(r);
                FormulaRefs.markReferenced(temp.getItems(), sheet, sheetIndex, markers, null);
            }
        int[] valueMaps = null;
        // Rebuilt backwards so the new array is just long enough to hold the highest used id.
        // Entries below it are copied even if unused. Unused trailing ids above 250 are passed to
        // removeValues, and the trimmed list, possibly null, is stored back.
        for (int r = valueIdLength - 1; r >= 0; r--) {
            if (valueEdited[r]) {
                if (valueMaps == null)
                    valueMaps = new int[r + 1];
                valueMaps[r] = valueIds[r];
            } else if (valueMaps != null)
                valueMaps[r] = valueIds[r];
            else if (valueIds[r] > 250)
                removeValues(valueIds[r]);
        }
        setProperty(210, 15, (Object) valueMaps);
        setObjects(null);
        // 删除没有单元再引用的对象
        for (int r = 0; r < objectLength; r++) {
            if (markIndex[r])
                continue;
            Object ca = attributeStore.getEntry(49, r);
            if (ca instanceof ShapeObject && ((ShapeObject) ca).getObjectType() == 10) {
                ShapeObject shape = (ShapeObject) ca;
                shape.detachFromSheet(shape.getCellObjectSheet(), 49, shape.getCellObjectSheet().size());
                shape.dispose();
                attributeStore.replaceItem(49, r, null);
                shapeModel.removeLayer(r);
            }
        }
        ChartObject chart = getDataObject();
        if (chart != null) {
            ChartUtil.collectChartRefs(attributeStore, chart, activeElements);
            // When a data chart or shape objects exist, the slot-30 border cleanup is skipped by
            // zeroing its length.
            structureLength = 0;
        }
        if (objectArr != null) {
            markUsedObjects(objectArr, activeElements);
            structureLength = 0;
        }
        // A store with exactly 4 slots is not searched for edit controllers. Failures while
        // collecting from one controller are ignored so the remaining ones are still marked.
        ArrayList collector = attributeStore.getSlotCount() == 4 ? null : CommonKit.collectRefs(attributeStore);
        if (collector != null) {
            int max = collector.size();
            for (int r = 0; r < max; r++) {
                try {
                    ChartUtil.collectChartRefs(((EditController) collector.get(r)).getCurrentShape(), (ChartObject) collector.get(r), activeElements);
                } catch (Exception e) {
                }
            }
        }
        // Slot-23 link entries that no cell, shape or chart marked are disposed and cleared.
        for (int r = 0; r < chartLength; r++) {
            if (activeElements[r])
                continue;
            Object ca = attributeStore.getEntry(23, r);
            if (ca instanceof RowSpanElement) {
                ((RowSpanElement) ca).dispose();
                attributeStore.replaceItem(23, r, null);
            }
        }
        for (int r = 0; r < structureLength; r++) {
            if (structureMarks[r])
                continue;
            Object ca = attributeStore.getEntry(30, r);
            if (ca instanceof BorderState) {
                ((BorderState) ca).release(attributeStore, 30, -1);
                attributeStore.replaceItem(30, r, null);
            }
        }
    }

    /**
     * Recursively marks link references held by shapes, groups and shape arrays. Link indices
     * outside the marker array are ignored.
     */
    private void markUsedObjects(Object object, boolean[] markers) {
        if (object instanceof GroupShape) {
            markUsedObjects(((GroupShape) object).getDirectChild(), markers);
        } else if (object instanceof ShapeObject) {
            SolidContentInterface value = ((ShapeObject) object).getDataByPointer();
            if (value instanceof TextContent) {
                RowSpanElement obj = ((TextContent) value).getContent();
                if (obj instanceof RowSpanElement) {
                    int index = ((RowSpanElement) obj).getLinkRef();
                    if (index >= 0 && index < markers.length)
                        markers[index] = true;
                }
            } else if (value instanceof ChartObject) {
                ChartUtil.collectChartRefs(attributeStore, (ChartObject) value, markers);
            }
        } else if (object instanceof ISolidObject[]) {
            ISolidObject[] array = (ISolidObject[]) object;
            for (int r = array.length - 1; r >= 0; r--) {
                markUsedObjects(array[r], markers);
            }
        }
    }

    @Override
    public synchronized void setVisibleState(boolean visible) {
        super.setVisibleState(visible);
        if (sheet != null) {
            sheet.setActive(visible);
        }
    }

    @Override
    public boolean hasStorageItems() {
        if (cellTable == null)
            return false;
        CellData cell = null;
        Iterator iterator = getSelectionRange();
        while (iterator.hasNext()) {
            cell = (CellData) iterator.next();
            // True as soon as one cell in the selection range holds stored content; an absent cell
            // table means none.
            if (((CellData) cell).getValueObject() instanceof SheetStorage) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getAnchorState() {
        return anchorState;
    }

    @Override
    public void setAnchorState(int code) {
        anchorState = code;
    }

    @Override
    public boolean isAutoFit() {
        return autoFit;
    }

    @Override
    public void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    @Override
    public void setCustomNames(Vector customNames) {
        this.customNames = customNames;
    }

    @Override
    public Vector getCustomNames() {
        return customNames;
    }

    @Override
    public boolean isDirtyFlag() {
        return dirtyFlag;
    }

    @Override
    public void setDirtyFlag(boolean dirtyFlag) {
        this.dirtyFlag = dirtyFlag;
    }

    @Override
    public void attachContext(AppContext2 ar) {
        if (extensions == null)
            return;
        Iterator it = extensions.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof EditHandler) {
                ((EditHandler) obj).setContext(ar);
            }
        }
    }

    @Override
    public RenderSnapshot[] getSnapshots() {
        return styleArray;
    }

    @Override
    public void setSnapshots(RenderSnapshot[] styleArray) {
        this.styleArray = styleArray;
    }

    @Override
    public byte getAnchorCode() {
        return anchorCode;
    }

    @Override
    public void setAnchorCode(byte anchorCode) {
        this.anchorCode = anchorCode;
    }

    public boolean isDirty2() {
        return dirty;
    }

    public void setDirty2(boolean dirty) {
        this.dirty = dirty;
    }

    public Vector getPendingIds() {
        return chartList;
    }

    public void addPendingId(Integer id) {
        // The list is created lazily on the first add, so the getter returns null until then.
        if (chartList == null)
            chartList = new Vector();
        chartList.add(id);
    }

    @Override
    public CellRange getActiveObject() {
        return activeObject;
    }

    @Override
    public void setCurrentRange(CellRange activeObject) {
        this.activeObject = activeObject;
    }

    @Override
    public Vector getFilters() {
        return filters;
    }

    @Override
    public void setFilters(Vector filters) {
        this.filters = filters;
    }

    @Override
    public Vector getColumnVector() {
        return columnVector;
    }

    @Override
    public void setColumnVector(Vector columnVector) {
        this.columnVector = columnVector;
    }

    @Override
    public Vector getFrames() {
        return frames;
    }

    @Override
    public void setFrames(Vector frames) {
        // The field and sheet property 201/44 are set together; setBreaks uses 201/45 the same
        // way.
        this.frames = frames;
        setProperty(201, 44, frames);
    }

    @Override
    public int getPrintStartRow() {
        return printStartRow;
    }

    @Override
    public void setPrintStartRow(int row) {
        printStartRow = row;
    }

    @Override
    public int getPrintEndRow() {
        return printEndRow;
    }

    @Override
    public void setPrintEndRow(int row) {
        printEndRow = row;
    }

    @Override
    public int getPrintStartColumn() {
        return printStartColumn;
    }

    @Override
    public void setPrintStartCol(int column) {
        printStartColumn = column;
    }

    @Override
    public int getPrintEndColumn() {
        return printEndColumn;
    }

    @Override
    public void setPrintEndCol(int column) {
        printEndColumn = column;
    }

    @Override
    public boolean isPrintAreaDefined() {
        return printAreaDefined;
    }

    @Override
    public void setPrintAreaDefined(boolean defined) {
        printAreaDefined = defined;
    }

    @Override
    public Vector getHorizontalBreaks() {
        return horizontalBreaks;
    }

    @Override
    public void setHorizontalBreaks(Vector list) {
        horizontalBreaks = list;
    }

    @Override
    public Vector getVerticalBreaks() {
        return verticalBreaks;
    }

    @Override
    public void setVerticalBreaks(Vector list) {
        verticalBreaks = list;
    }

    @Override
    public Vector getAutoHorizontalBreaks() {
        return autoHorizontalBreaks;
    }

    @Override
    public void setAutoHorizontalBreaks(Vector list) {
        autoHorizontalBreaks = list;
    }

    @Override
    public Vector getAutoVerticalBreaks() {
        return autoVerticalBreaks;
    }

    @Override
    public void setAutoVerticalBreaks(Vector list) {
        autoVerticalBreaks = list;
    }

    @Override
    public Vector getHorizontalAreaBreaks() {
        return horizontalAreaBreaks;
    }

    @Override
    public void setHorizontalAreaBreaks(Vector list) {
        horizontalAreaBreaks = list;
    }

    @Override
    public Vector getVerticalAreaBreaks() {
        return verticalAreaBreaks;
    }

    @Override
    public void setVerticalAreaBreaks(Vector list) {
        verticalAreaBreaks = list;
    }

    @Override
    public Vector getAutoHorizontalAreaBreaks() {
        return autoHorizontalAreaBreaks;
    }

    @Override
    public void setAutoHorizontalAreaBreaks(Vector list) {
        autoHorizontalAreaBreaks = list;
    }

    @Override
    public Vector getAutoVerticalAreaBreaks() {
        return autoVerticalAreaBreaks;
    }

    @Override
    public void setAutoVerticalAreaBreaks(Vector list) {
        autoVerticalAreaBreaks = list;
    }

    @Override
    public Vector getHorizontalAreaPageStarts() {
        return horizontalAreaPageStarts;
    }

    @Override
    public void setHorizontalAreaPageStarts(Vector list) {
        horizontalAreaPageStarts = list;
    }

    @Override
    public Vector getVerticalAreaPageStarts() {
        return verticalAreaPageStarts;
    }

    @Override
    public void setVerticalAreaPageStarts(Vector list) {
        verticalAreaPageStarts = list;
    }

    /** Whether the sheet holds manual page breaks between rows, in the sheet or in a print area. */
    private boolean hasRowBreaks() {
        return horizontalBreaks != null && !horizontalBreaks.isEmpty()
                || horizontalAreaBreaks != null && !horizontalAreaBreaks.isEmpty();
    }

    /** Whether the sheet holds manual page breaks between columns, in the sheet or in a print area. */
    private boolean hasColumnBreaks() {
        return verticalBreaks != null && !verticalBreaks.isEmpty()
                || verticalAreaBreaks != null && !verticalAreaBreaks.isEmpty();
    }

    @Override
    public Vector getBreaks() {
        return breaks;
    }

    @Override
    public void setBreaks(Vector breaks) {
        this.breaks = breaks;
        setProperty(201, 45, breaks);
    }

    @Override
    public Vector getInsertVector() {
        return insertVector;
    }

    @Override
    public void setInsertVector(Vector insertVector) {
        this.insertVector = insertVector;
    }

    @Override
    public Vector getCommentList() {
        return comments;
    }

    @Override
    public void setCommentList(Vector comments) {
        this.comments = comments;
    }
}
